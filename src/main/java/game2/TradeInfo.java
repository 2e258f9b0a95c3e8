/*
 * Holds a refining session described by the server and runs its request–reply exchanges.
 * requestInfo sends request 11514 for an id, stores that id in AccountManager.bonusB, decodes the
 * reply into a new instance and opens it on a screen. confirmTradeItem (11517) and useItem (11516
 * or 11515) later take the instance back from the screen's Paginator and send bonusB with an
 * amount. They then overwrite its fields and the player's balances from the reply, store it back
 * and refresh the screen. Each reply is read field by field in a fixed order, so adding, dropping
 * or moving a read misaligns everything after it.
 */
package game2;

import java.util.Vector;

/**
 * Refining session data received from the server: payment slots, use counts,
 * costs and the resulting item.
 */
public final class TradeInfo {
   public String name;
   public byte kind;
   public byte subType;
   public byte level;
   public int cost;
   /**
    * useItem compares curCount with maxCount: when they are equal the uses are spent and the
    * buy-more path runs.
    */
   public int curCount;
   public int maxCount;
   public int rate;
   public int bonus;
   public int extra;
   /**
    * price, quality and description are set only by requestInfo and appear in useItem's prompts.
    */
   private int price;
   private byte quality;
   private String description;
   public Vector items;
   public Item2 detail;
   public byte mode;
   public int amount;
   public Vector options;
   /**
    * Cleared on the first normal-path useItem call on this instance, so the currency prompt
    * appears at most once, even if the player declines it.
    */
   private boolean firstUse = true;

   /**
    * True when there are no slots or every non-null slot is enabled; null entries are ignored.
    */
   public final boolean allItemsReady() {
      if (this.items != null && this.items.size() > 0) {
         for(int i = 0; i < this.items.size(); ++i) {
            SlotInfo slot;
            if ((slot = (SlotInfo)this.items.elementAt(i)) != null && !slot.enabled) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   public static void requestInfo(short id) {
      Packet request = new Packet(11514);
      request.writeShort(id);
      // Later requests send this id back to identify the session.
      AccountManager.bonusB = id;
      // Nothing happens when the send fails or no reply is current.
      if (PacketFactory.sendAndWait(request)) {
         Packet reply;
         if ((reply = PacketFactory.getCurrent()) == null) {
            return;
         } else {
            TradeInfo info;
            (info = new TradeInfo()).kind = reply.readByte();
            info.subType = reply.readByte();
            info.curCount = reply.readInt();
            info.maxCount = reply.readInt();
            info.cost = reply.readInt();
            info.level = reply.readByte();
            info.rate = reply.readInt();
            info.bonus = reply.readInt();
            info.extra = reply.readInt();
            info.price = reply.readInt();
            info.name = reply.readString();
            info.items = new Vector();
            // Slots follow as a byte count and then one readItem record each.
            byte count = reply.readByte();

            for(int i = 0; i < count; ++i) {
               SlotInfo slot = readItem(reply);
               info.items.addElement(slot);
            }

            // A flag says whether an item record follows. Its durability is set from baseStat
            // before it goes to AccountManager.requestItems, and a decoding failure is swallowed.
            if (reply.readBoolean()) {
               try {
                  Vector list = new Vector();
                  info.detail = new Item2();
                  Item2.decodeDetail(info.detail, reply);
                  info.detail.durability = info.detail.baseStat;
                  list.addElement(info.detail);
                  AccountManager.requestItems(list);
               } catch (Exception e) {
               }
            }

            // quality and description come after the optional item record, so they are read last.
            info.quality = reply.readByte();
            info.description = reply.readString();
            ScreenBuilder.openRecord(info);
         }
      }
   }

   private static SlotInfo readItem(Packet packet) {
      // Reads the fields in the order kind, enabled, count, label, key.
      SlotInfo slot = new SlotInfo();
      slot.kind = packet.readByte();
      slot.enabled = packet.readBoolean();
      slot.count = packet.readInt();
      slot.label = packet.readString();
      slot.key = packet.readString();
      return slot;
   }

   public static void confirmTradeItem(ScreenBuilder screen, SlotInfo slot) {
      // A missing screen, view data, session or player ends the call silently.
      if (screen != null && slot != null) {
         Paginator view;
         if ((view = screen.getViewData()) == null) {
            return;
         } else {
            TradeInfo theme;
            if ((theme = view.getTheme()) == null) {
               return;
            } else {
               Player2 player;
               if ((player = AccountManager.player) == null) {
                  return;
               } else {
                  // Payment goes ahead only when the dialog returns 10, the session check passes
                  // and Piece.checkCostDetail accepts slot.count in its first amount position.
                  if (ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("ti\u1ebfp t\u1ee5c thao t\u00e1c chi tr\u1ea3/cFF0000%Uv\u00e0ng/p, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?", slot.count + ""), 3) != 10) {
                     return;
                  } else if (!SessionCheck.verifySession()) {
                     return;
                  } else if (Piece.checkCostDetail(slot.count, 0, 0, false)) {
                     Packet request;
                     (request = new Packet(11517)).writeShort(AccountManager.bonusB);
                     request.writeInt(slot.count);
                     if (!PacketFactory.sendAndWait(request)) {
                        return;
                     } else {
                        Packet reply;
                        if ((reply = PacketFactory.getCurrent()) == null) {
                           return;
                        } else {
                           if (theme.items == null) {
                              theme.items = new Vector();
                           }

                           // The reply carries the full slot list, so existing slots are replaced,
                           // not merged.
                           theme.items.removeAllElements();
                           byte count = reply.readByte();

                           for(int i = 0; i < count; ++i) {
                              SlotInfo item = readItem(reply);
                              theme.items.addElement(item);
                           }

                           // The gold balance comes before the message string in the reply.
                           player.gold = reply.readInt();
                           ScreenBuilder.createError(reply.readString());
                           view.setTheme(theme);
                           ScreenBuilder.showBattleResult();
                           ScreenBuilder.updateFromRoom(screen, false);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public static void useItem(ScreenBuilder screen, TradeInfo choice) {
      if (screen != null && choice != null) {
         Paginator view;
         if ((view = screen.getViewData()) == null) {
            return;
         } else {
            TradeInfo theme;
            if ((theme = view.getTheme()) == null) {
               return;
            } else {
               Player2 player;
               if ((player = AccountManager.player) == null) {
                  return;
               } else if (!SessionCheck.verifySession()) {
                  return;
               } else if (theme.curCount == theme.maxCount) {
                  // All uses are spent: offer to buy more uses instead.
                  TradeInfo target = theme;
                  ScreenBuilder owner = screen;
                  if (owner != null && target != null) {
                     Paginator view2;
                     TradeInfo current;
                     Player2 player2;
                     // The prompt shows quality and price. Request 11516 is sent only if the
                     // dialog returns 10 and Piece.checkCostDetail accepts price in its first
                     // amount position.
                     if ((view2 = owner.getViewData()) != null && (current = view2.getTheme()) != null && (player2 = AccountManager.player) != null && ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.formatArgs("S\u1ed1 l\u1ea7n c\u1ee7a b\u1ea1n \u0111\u00e3 d\u00f9ng h\u1ebft, c\u1ea7n t\u0103ng s\u1ed1 l\u1ea7n \u0111\u1ec3 ti\u1ebfp t\u1ee5c luy\u1ec7n ch\u1ebf,  gia t\u0103ng/c00FF00%U/p s\u1ed1 l\u1ea7n c\u1ea7n/cFF0000%U/p, c\u00f3 mu\u1ed1n gia t\u0103ng?", new String[]{target.quality + "", target.price + "KNB"}), 3) == 10 && Piece.checkCostDetail(target.price, 0, 0, false)) {
                        Packet request;
                        (request = new Packet(11516)).writeShort(AccountManager.bonusB);
                        request.writeInt(target.price);
                        Packet reply;
                        if (PacketFactory.sendAndWait(request) && (reply = PacketFactory.getCurrent()) != null) {
                           // The reply supplies the new maxCount, then the name and the gold
                           // balance, then a message shown after the refresh.
                           current.maxCount = reply.readInt();
                           current.name = reply.readString();
                           player2.gold = reply.readInt();
                           String message = reply.readString();
                           ScreenBuilder.showBattleResult();
                           view2.setTheme(current);
                           ScreenBuilder.updateFromRoom(owner, false);
                           ScreenBuilder.createError(message);
                        }
                     }

                     return;
                  }

                  return;
               } else {
                  String currency = "";
                  // mode picks which of the three amount positions Piece.checkCostDetail checks
                  // and the currency label used in the prompt. Modes other than 0, 1 and 2 skip
                  // the check and leave the label empty.
                  switch(choice.mode) {
                  case 0:
                     currency = "KNB";
                     if (!Piece.checkCostDetail(choice.amount, 0, 0, false)) {
                        return;
                     }
                     break;
                  case 1:
                     currency = "L\u00e1";
                     if (!Piece.checkCostDetail(0, choice.amount, 0, false)) {
                        return;
                     }
                     break;
                  case 2:
                     currency = "B\u1ea1c";
                     if (!Piece.checkCostDetail(0, 0, choice.amount, false)) {
                        return;
                     }
                  }

                  // firstUse is read from the session held by the screen, not from choice.
                  if (theme.firstUse) {
                     theme.firstUse = false;
                     if (ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.formatArgs("Hi\u1ec7n t\u1ea1i b\u1ea1n m\u1eb7c \u0111\u1ecbnh d\u00f9ng/cFF0000%U/p \u0111\u1ec3 luy\u1ec7n ch\u1ebf, c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c? \n%U", new String[]{currency, theme.description}), 3) != 10) {
                        return;
                     }
                  }

                  Packet request;
                  (request = new Packet(11515)).writeShort(AccountManager.bonusB);
                  // mode and amount come from the chosen option; the session is identified by
                  // bonusB.
                  request.writeByte(choice.mode);
                  request.writeInt(choice.amount);
                  if (!PacketFactory.sendAndWait(request)) {
                     return;
                  } else {
                     Packet reply;
                     if ((reply = PacketFactory.getCurrent()) == null) {
                        return;
                     } else {
                        // An optional message comes first. A second flag can append text from
                        // PacketFactory.readMessageText after a newline, and the message is shown
                        // only after the refresh.
                        boolean hasMessage = reply.readBoolean();
                        String message = null;
                        if (hasMessage) {
                           message = reply.readString();
                           if (reply.readBoolean()) {
                              message = message + "\n" + PacketFactory.readMessageText(reply, 2);
                           }
                        }

                        theme.kind = reply.readByte();
                        theme.subType = reply.readByte();
                        theme.curCount = reply.readInt();
                        theme.maxCount = reply.readInt();
                        theme.cost = reply.readInt();
                        theme.level = reply.readByte();
                        theme.name = reply.readString();
                        if (theme.items == null) {
                           theme.items = new Vector();
                        }

                        theme.items.removeAllElements();
                        byte count = reply.readByte();

                        for(int i = 0; i < count; ++i) {
                           SlotInfo slot = readItem(reply);
                           theme.items.addElement(slot);
                        }

                        // Unlike requestInfo, a reply without an item record clears detail.
                        if (reply.readBoolean()) {
                           try {
                              Vector list = new Vector();
                              theme.detail = new Item2();
                              Item2.decodeDetail(theme.detail, reply);
                              theme.detail.durability = theme.detail.baseStat;
                              list.addElement(theme.detail);
                              AccountManager.requestItems(list);
                           } catch (Exception e) {
                           }
                        } else {
                           theme.detail = null;
                        }

                        // All three balances are replaced, in the order gold, leaves, silver.
                        player.gold = reply.readInt();
                        player.leaves = reply.readInt();
                        player.silver = reply.readInt();
                        if (reply.readBoolean()) {
                           ScreenBuilder.createError(reply.readString());
                        }

                        view.setTheme(theme);
                        ScreenBuilder.showBattleResult();
                        ScreenBuilder.updateFromRoom(screen, false);
                        ScreenBuilder.createError(message);
                     }
                  }
               }
            }
         }
      }
   }

   public final Item2 getOption(int index) {
      // Null when there are no options or when StringUtil.isOutOfRange rejects index.
      if (this.options != null && !this.options.isEmpty()) {
         return StringUtil.isOutOfRange(index, this.options) ? null : (Item2)this.options.elementAt(index);
      } else {
         return null;
      }
   }
}
