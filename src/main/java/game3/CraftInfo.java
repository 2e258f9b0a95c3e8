/*
 * Holds the state of one crafting screen and runs the request and reply exchanges that fill and
 * update it. requestCraftInfo sends the selected id, decodes the reply into a new CraftInfo and
 * passes it to Screen.openAccountScreen. open and craft then take the CraftInfo held by the
 * screen's PageBrowser and overwrite its fields from later replies. ActionDispatcher2.forgeType
 * carries the id stored by requestCraftInfo into every later packet, so that call has to come
 * first. Every reply is read strictly in field order, and recipe lists arrive as a byte count
 * followed by records that readRecipe decodes.
 */
package game3;

import java.util.Vector;

public final class CraftInfo {

   public byte level;

   public byte quality;

   public int count;

   public int maxCount;

   public int cost;

   public byte rank;

   public int exp;

   public int maxExp;

   public int bonus;

   /**
    * Amount offered and charged when craft buys extra attempts; only requestCraftInfo sets it, so
    * later replies leave it unchanged.
    */
   private int price;

   public Item3 item;

   public String label;

   /**
    * Value shown as the first placeholder in craft's buy-attempts dialog, next to price.
    */
   private byte option;

   /**
    * Text appended to the first-use currency confirmation in craft.
    */
   private String hint;

   /**
    * craft uses kind to pick the currency: 0, 1 and 2 each check a different checkCost slot, and
    * any other value skips the check.
    */
   public byte kind;

   /**
    * Sent with kind in the craft packet and checked against the currency that kind selects.
    */
   public int amount;

   /**
    * Holds AchievementRecord entries; replies to open and craft replace the whole list instead of
    * merging into it.
    */
   public Vector recipes;

   /**
    * Only getMaterial reads this list, and nothing shown here fills it.
    */
   public Vector materials;

   /**
    * Kept per instance. craft clears it before showing the dialog, so declining the prompt still
    * stops it from appearing on the next craft.
    */
   private boolean firstPrompt = true;

   /**
    * Returns false at the first non-null recipe that is disabled and skips null entries; a null or
    * empty list counts as ready. For example, [enabled, null] returns true and [enabled, disabled]
    * returns false.
    */
   public final boolean allRecipesReady() {
      if (this.recipes != null && this.recipes.size() > 0) {
         for (int i = 0; i < this.recipes.size(); i++) {
            AchievementRecord recipe =
               (AchievementRecord) this.recipes.elementAt(i);
            if (recipe != null && !recipe.enabled) {
               return false;
            }
         }
         return true;
      } else {
         return true;
      }
   }

   /**
    * Decodes the reply in a fixed order: ten header fields, label, the recipe list, an optional
    * item, then option and hint. If the send fails or no reply comes back, the screen is not
    * opened, but forgeType has already been updated.
    */
   public static void requestCraftInfo(short craftId) {
      Packet packet = new Packet(11514);
      packet.write(craftId);
      // Stored before sending so that open and craft can send the same id in their own packets.
      ActionDispatcher2.forgeType = craftId;
      if (!PacketFactory.sendSimple(packet)) {
         return;
      } else {
         Packet response = PacketFactory.getCurrentRequest();
         if (response == null) {
            return;
         } else {
            CraftInfo info = new CraftInfo();
            info.level = response.readByte();
            info.quality = response.readByte();
            info.count = response.readInt();
            info.maxCount = response.readInt();
            info.cost = response.readInt();
            info.rank = response.readByte();
            info.exp = response.readInt();
            info.maxExp = response.readInt();
            info.bonus = response.readInt();
            info.price = response.readInt();
            info.label = response.readString();
            info.recipes = new Vector();
            // A count of zero leaves recipes as an empty Vector, not null, so allRecipesReady
            // returns true.
            byte recipeCount = response.readByte();
            for (int i = 0; i < recipeCount; i++) {
               AchievementRecord recipe = readRecipe(response);
               info.recipes.addElement(recipe);
            }
            boolean hasItem = response.readBoolean();
            if (hasItem) {
               // Exceptions from item decoding or the item-info request are ignored, and reading
               // continues with option from the packet's current position.
               try {
                  Vector items = new Vector();
                  info.item = new Item3();
                  Item3.decodeDetails(info.item, response);
                  info.item.durability = info.item.price;
                  items.addElement(info.item);
                  ActionDispatcher2.requestItemInfo(items);
               } catch (Exception ex) {
               }
            }
            info.option = response.readByte();
            info.hint = response.readString();
            Screen.openAccountScreen(info);
         }
      }
   }

   /**
    * Reads one recipe in wire order: byte code, enabled flag, int count and two strings. Callers
    * read the byte count that comes before the records.
    */
   private static AchievementRecord readRecipe(Packet packet) {
      AchievementRecord recipe = new AchievementRecord();
      recipe.code = packet.readByte();
      recipe.enabled = packet.readBoolean();
      recipe.count = packet.readInt();
      recipe.text = packet.readString();
      recipe.extra = packet.readString();
      return recipe;
   }

   /**
    * Pays for one recipe after confirmation. It fills recipe.count into the dialog text, checks
    * readiness and cost, sends forgeType with the count, and rebuilds the recipe list from the
    * reply. A null screen, panel, held CraftInfo or player, a declined dialog, or a failed send
    * ends the call without any change.
    */
   public static void open(
      Screen screen,
      AchievementRecord recipe
   ) {
      if (screen != null && recipe != null) {
         PageBrowser panel = screen.getWindowData();
         if (panel == null) {
            return;
         } else {
            CraftInfo account = panel.getTheme();
            if (account == null) {
               return;
            } else {
               Player4 player = ActionDispatcher2.player;
               if (player == null) {
                  return;
               } else {
                  byte confirm = Screen.runDialogWithIcon(
                     TextTables.getText(15),
                     ScreenUtil.fillPlaceholder(
                        "ti\u1EBFp t\u1EE5c thao t\u00E1c chi tr\u1EA3/cFF0000%Uv\u00E0ng/p, c\u00F3 \u0111\u1ED3ng \u00FD kh\u00F4ng?",
                        recipe.count + ""
                     ),
                     3
                  );
                  // Only a dialog result of 10 continues; any other result cancels.
                  if (confirm != 10) {
                     return;
                  } else {
                     boolean ready = ConnectCheck.checkReady();
                     if (!ready) {
                        return;
                     } else {
                        // The count is checked in the first of checkCost's three amount slots, the
                        // same slot craft uses for kind 0 and for buying attempts.
                        if (!MapObject.checkCost(recipe.count, 0, 0, false)) {
                           return;
                        }
                        Packet deductPacket = new Packet(11517);
                        deductPacket.write(ActionDispatcher2.forgeType);
                        deductPacket.write(recipe.count);
                        boolean sent = PacketFactory.sendSimple(deductPacket);
                        if (!sent) {
                           return;
                        } else {
                           Packet response = PacketFactory.getCurrentRequest();
                           if (response == null) {
                              return;
                           } else {
                              if (account.recipes == null) {
                                 account.recipes = new Vector();
                              }
                              // Clearing before refilling makes the list match the reply exactly;
                              // a reply count of zero leaves it empty.
                              account.recipes.removeAllElements();
                              byte recipeCount = response.readByte();
                              for (int i = 0; i < recipeCount; i++) {
                                 AchievementRecord updated =
                                    readRecipe(response);
                                 account.recipes.addElement(updated);
                              }
                              // The player's ironGoal comes after the recipe records, and the
                              // message string follows it, in that order.
                              player.ironGoal = response.readInt();
                              Screen.createErrorWindow(response.readString());
                              panel.setBinding(account);
                              Screen.showNotice();
                              Screen.fillInfo(screen, false);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Either buys extra attempts when count equals maxCount or makes one craft attempt paid with
    * mode's kind and amount. mode supplies only kind and amount; all other state is read from and
    * written to the CraftInfo held by the panel.
    */
   public static void craft(Screen screen, CraftInfo mode) {
      if (screen != null && mode != null) {
         PageBrowser panel = screen.getWindowData();
         if (panel == null) {
            return;
         } else {
            CraftInfo account = panel.getTheme();
            if (account == null) {
               return;
            } else {
               Player4 player = ActionDispatcher2.player;
               if (player == null) {
                  return;
               } else {
                  boolean ready = ConnectCheck.checkReady();
                  if (!ready) {
                     return;
                  } else {
                     // Only exact equality takes the purchase branch. With count 5 and maxCount 5
                     // the player is offered more attempts; with count 4 and maxCount 5 a craft is
                     // sent.
                     if (account.count == account.maxCount) {
                        // No attempts left: offer to buy more attempts instead of crafting.
                        CraftInfo info2 = account;
                        if (screen != null && info2 != null) {
                           PageBrowser panel2 = screen.getWindowData();
                           if (panel2 != null) {
                              CraftInfo account2 = panel2.getTheme();
                              if (account2 != null) {
                                 Player4 player2 = ActionDispatcher2.player;
                                 if (player2 != null) {
                                    byte confirm = Screen.runDialogWithIcon(
                                       TextTables.getText(15),
                                       ScreenUtil.formatArgs(
                                          "S\u1ED1 l\u1EA7n c\u1EE7a b\u1EA1n \u0111\u00E3 d\u00F9ng h\u1EBFt, c\u1EA7n t\u0103ng s\u1ED1 l\u1EA7n \u0111\u1EC3 ti\u1EBFp t\u1EE5c luy\u1EC7n ch\u1EBF,  gia t\u0103ng/c00FF00%U/p s\u1ED1 l\u1EA7n c\u1EA7n/cFF0000%U/p, c\u00F3 mu\u1ED1n gia t\u0103ng?",
                                          new String[] {
                                             info2.option + "",
                                             info2.price + "KNB"
                                          }
                                       ),
                                       3
                                    );
                                    if (confirm == 10) {
                                       // price is checked in the first cost slot and then sent as
                                       // the purchase amount.
                                       if (MapObject.checkCost(info2.price, 0, 0, false)) {
                                          Packet gachaPacket = new Packet(11516);
                                          gachaPacket.write(ActionDispatcher2.forgeType);
                                          gachaPacket.write(info2.price);
                                          boolean gachaOk = PacketFactory.sendSimple(gachaPacket);
                                          if (gachaOk) {
                                             Packet gachaResponse = PacketFactory.getCurrentRequest();
                                             if (gachaResponse != null) {
                                                // Only maxCount, label and ironGoal change here and
                                                // count is kept, so the craft branch can be reached
                                                // once maxCount no longer equals count.
                                                account2.maxCount = gachaResponse.readInt();
                                                account2.label = gachaResponse.readString();
                                                player2.ironGoal = gachaResponse.readInt();
                                                String msg2 = gachaResponse.readString();
                                                Screen.showNotice();
                                                panel2.setBinding(account2);
                                                Screen.fillInfo(screen, false);
                                                // The reply's message is shown after the panel and
                                                // screen have been refreshed.
                                                Screen.createErrorWindow(msg2);
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     } else {
                        String currencyName = "";
                        // kind decides which checkCost slot receives amount. For example, kind 1
                        // with amount 50 checks checkCost(0, 50, 0, false). A kind outside 0 to 2
                        // skips the check and leaves currencyName empty.
                        switch (mode.kind) {
                           case 0:
                              currencyName = "KNB";
                              if (!MapObject.checkCost(mode.amount, 0, 0, false)) {
                                 return;
                              }
                              break;
                           case 1:
                              currencyName = "L\u00E1";
                              int amt = mode.amount;
                              if (!MapObject.checkCost(0, amt, 0, false)) {
                                 return;
                              }
                              break;
                           case 2:
                              currencyName = "B\u1EA1c";
                              if (!MapObject.checkCost(0, 0, mode.amount, false)) {
                                 return;
                              }
                        }
                        // The currency prompt appears only on the first craft for this instance.
                        if (account.firstPrompt) {
                           account.firstPrompt = false;
                           byte confirm = Screen.runDialogWithIcon(
                              TextTables.getText(15),
                              ScreenUtil.formatArgs(
                                 "Hi\u1EC7n t\u1EA1i b\u1EA1n m\u1EB7c \u0111\u1ECBnh d\u00F9ng/cFF0000%U/p \u0111\u1EC3 luy\u1EC7n ch\u1EBF, c\u00F3 mu\u1ED1n ti\u1EBFp t\u1EE5c? \n%U",
                                 new String[] {
                                    currencyName,
                                    account.hint
                                 }
                              ),
                              3
                           );
                           if (confirm != 10) {
                              return;
                           }
                        }
                        Packet craftPacket = new Packet(11515);
                        craftPacket.write(ActionDispatcher2.forgeType);
                        craftPacket.write(mode.kind);
                        craftPacket.write(mode.amount);
                        boolean craftOk = PacketFactory.sendSimple(craftPacket);
                        if (craftOk) {
                           Packet craftResponse = PacketFactory.getCurrentRequest();
                           if (craftResponse != null) {
                              // msg stays null unless the notice flag is set, and it is still
                              // passed to createErrorWindow at the end.
                              boolean hasNotice = craftResponse.readBoolean();
                              String msg = null;
                              if (hasNotice) {
                                 msg = craftResponse.readString();
                                 boolean hasExtraNotice = craftResponse.readBoolean();
                                 if (hasExtraNotice) {
                                    // If the second flag is set, status text built from the reply
                                    // with argument 2 is added after a newline.
                                    msg = msg + "\n" + PacketFactory.buildStatusText(craftResponse, 2);
                                 }
                              }
                              // Follows the header of requestCraftInfo but leaves out exp, maxExp,
                              // bonus and price, which keep the values from the first reply.
                              account.level = craftResponse.readByte();
                              account.quality = craftResponse.readByte();
                              account.count = craftResponse.readInt();
                              account.maxCount = craftResponse.readInt();
                              account.cost = craftResponse.readInt();
                              account.rank = craftResponse.readByte();
                              account.label = craftResponse.readString();
                              if (account.recipes == null) {
                                 account.recipes = new Vector();
                              }
                              account.recipes.removeAllElements();
                              byte recipeCount = craftResponse.readByte();
                              for (int i = 0; i < recipeCount; i++) {
                                 AchievementRecord updated =
                                    readRecipe(craftResponse);
                                 account.recipes.addElement(updated);
                              }
                              // Unlike requestCraftInfo, a reply with no item sets account.item to
                              // null, so an item from an earlier reply is not kept.
                              boolean hasItem = craftResponse.readBoolean();
                              if (hasItem) {
                                 try {
                                    Vector items = new Vector();
                                    account.item = new Item3();
                                    Item3.decodeDetails(account.item, craftResponse);
                                    account.item.durability = account.item.price;
                                    items.addElement(account.item);
                                    ActionDispatcher2.requestItemInfo(items);
                                 } catch (Exception ex) {
                                 }
                              } else {
                                 account.item = null;
                              }
                              // Three player ints follow in fixed order: ironGoal, battleLog and
                              // taskIds.
                              player.ironGoal = craftResponse.readInt();
                              player.battleLog = craftResponse.readInt();
                              player.taskIds = craftResponse.readInt();
                              // An optional message in the reply is shown right away, before the
                              // refresh and before msg.
                              boolean hasCelebration = craftResponse.readBoolean();
                              if (hasCelebration) {
                                 Screen.createErrorWindow(
                                    craftResponse.readString()
                                 );
                              }
                              panel.setBinding(account);
                              Screen.showNotice();
                              Screen.fillInfo(screen, false);
                              Screen.createErrorWindow(msg);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns null for a null or empty list or when MathUtil.isOutOfRange rejects the index;
    * otherwise it returns the element cast to Item3.
    */
   public final Item3 getMaterial(int index) {
      if (this.materials != null && !this.materials.isEmpty()) {
         if (MathUtil.isOutOfRange(index, this.materials)) {
            return null;
         } else {
            return (Item3) this.materials.elementAt(index);
         }
      } else {
         return null;
      }
   }
}
