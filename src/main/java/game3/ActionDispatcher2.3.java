package game3;
import java.util.Hashtable;

public final class ActionDispatcher2 {
   public static int[] slots;
   public static int equippedCount;
   public static byte lastItemMode;
   public static Hashtable effectCache;
   /**
    * Asks the server to unequip an item, then refreshes the player's equipment and stats. Returns
    * false on missing input, a locked item, a failed send, or when the item is not in the
    * inventory afterwards.
    */
   public static boolean unequipItem(Player4 player, Item3 item, Pet pet, Screen owner) {
      if(player == null) {
         return false;
      } else {
         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return false;
         } else if(item == null) {
            return false;
         } else if(item.isLocked()) {
            return false;
         } else {
            short useType = 0;
            boolean mounted = false;
            byte mode = 0;
            // Mount items use mode 3 and set-equipped items mode 17; any other item uses mode 0.
            if(item.isMountItem()) {
               mode = 3;
            } else if(item.isSetEquipped()) {
               mode = 17;
            }

            Packet request = PacketFactory.newItemUse(mode, (byte)2, item, (short)-1);
            // Mode 0 is sent without waiting for a reply, so no response is read and mounted stays
            // false.
            if(mode == 0) {
               PacketFactory.send(request);
            } else {
               if(!PacketFactory.sendSimple(request)) {
                  return false;
               }

               Packet response;
               if((response = PacketFactory.getCurrentRequest()) == null) {
                  return false;
               }

               // The reply's first byte overwrites mode, so later checks use the mode the server
               // returned, not the one requested.
               switch(mode = response.readByte()) {
               case 3:
                  mounted = true;
                  useType = response.readShort();
                  player.setActor((Actor)null);
                  if(pet != null) {
                     item.requiredLevel = pet.getStrength();
                  }
                  break;
               case 17:
                  player.applyPacket(response);
                  break;
               default:
                  break;
               }
            }

            int slot;
            // Success is judged by whether the item is now in the inventory; if not, a window
            // reports the failure and nothing is refreshed.
            if((slot = player.inventory.indexOf(item)) < 0) {
               Screen.createWindow(TextTables.getText(14), "Kh\u00f4ng th\u1ec3 g\u1ee1 trang b\u1ecb n\u00e0y, h\u00e3y ki\u1ec3m tra t\u00fai \u0111\u1ed3 c\u00f3 ch\u1ed7 tr\u1ed1ng kh\u00f4ng!", true);
               return false;
            } else {
               // Equipment is not refreshed for a mount reply; the actor was already cleared
               // above.
               if(mode != 3) {
                  player.refreshEquipment();
               }

               Object userData;
               // Only a mounted reply whose owner already holds a Pet gets the new use type and
               // the pet passed in.
               if(owner != null && mounted && (userData = owner.getUserData()) != null && userData instanceof Pet) {
                  pet.itemData.useType = useType;
                  owner.setUserData(pet);
               }

               player.refreshStats();
               Screen.showNotice();
               Screen.showDialog();
               updateBuffLevel();
               return true;
            }
         }
      }
   }

   /**
    * Asks the server to appraise an item and shows the outcome. Returns false without sending if
    * the connection is not ready, the player or inventory is missing, or the item is not
    * appraisable, is consumable or is locked.
    */
   public static boolean appraiseItem(Screen owner, Player4 player, Item3 item, Screen parent) {
      if(!ConnectCheck.checkReady()) {
         return false;
      } else if(player == null) {
         return false;
      } else {
         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return false;
         } else if(item == null) {
            return false;
         } else if(!item.isAppraisable()) {
            return false;
         } else if(item.isConsumable()) {
            Screen.createErrorWindow("Gi\u1ea3i tr\u1eeb trang b\u1ecb m\u1edbi c\u00f3 th\u1ec3 gi\u00e1m \u0111\u1ecbnh!");
            return false;
         } else if(item.isLocked()) {
            Screen.createErrorWindow("Kh\u00f4ng th\u1ec3 d\u00f9ng v\u1eadt ph\u1ea9m trong b\u00e0y b\u00e1n!");
            return false;
         } else {
            Packet request = PacketFactory.newItemUse((byte)5, (byte)5, item, (short)-1);
            if(PacketFactory.sendSimple(request)) {
               Packet response;
               if((response = PacketFactory.getCurrentRequest()) == null) {
                  return false;
               } else {
                  String resultText = "";
                  String ticketText = "";
                  Item3 result = null;
                  byte mode = 0;
                  // Any leading byte other than 5 leaves mode at 0 and result null, and the detail
                  // screen is still shown.
                  switch(response.readByte()) {
                  case 5:
                     mode = response.readByte();
                     byte ticketCount;
                     // A zero count means no ticket id or extra field follows, so those reads are
                     // skipped.
                     if((ticketCount = response.readByte()) != 0) {
                        short ticketId = response.readShort();
                        response.skipField();
                        inventory.setItemCount(ticketId, ticketCount);
                     }

                     int remaining = 0;

                     // Slots from 30 up to and including the inventory size are scanned, and the
                     // grade of each matching item is summed as the remaining count; for example
                     // grades 3 and 2 give 5.
                     for(int index = 30; index <= inventory.size; ++index) {
                        Item3 slotItem;
                        if((slotItem = inventory.getItem(index)) != null && slotItem.isCode40000()) {
                           remaining += slotItem.grade;
                        }
                     }

                     ticketText = ScreenUtil.fillPlaceholder("V\u00e9 c\u00f2n l\u1ea1i/cFFFF00%U c\u00e1i/p\n", remaining + "");
                     // Mode 1 carries a whole new item, while other modes carry only effect lists
                     // to apply onto a duplicate of the current item.
                     if(mode == 1) {
                        result = Item3.parsePacket(response);
                        StringBuffer buffer = new StringBuffer().append(result.getBaseText(false)).append("\n");
                        resultText = ScreenUtil.fillPlaceholder("%U/cFF0000 \u0111\u1ed3ng \u00fd thay \u0111\u1ed5i thu\u1ed9c t\u00ednh kh\u00f4ng?/p(Ti\u1ebfp t\u1ee5c gi\u00e1m \u0111\u1ecbnh kh\u00f4ng thay th\u1ebf thu\u1ed9c t\u00ednh ban \u0111\u1ea7u)", buffer.append(result.getFullDescription(player, -1, false)).toString());
                        // When set, two stat blocks follow in order: first for the result, then
                        // for the existing item.
                        if(response.readBoolean()) {
                           Item3.decodeStatBlock(result, response);
                           Item3.decodeStatBlock(item, response);
                        }
                     } else if(mode == 2) {
                        response.readShort();
                        response.skipField();
                        result = item.duplicate();
                        // the flag tells whether each effect also carries an extra value
                        boolean hasExtra = response.readBoolean();
                        result.effect1Type = MathUtil.decodeType(response.readByte());
                        result.effect1Value = response.readShort();
                        // In mode 2 the extra value after each of the four effects is present only
                        // when the flag is set, so reading it unconditionally would shift every
                        // later field.
                        if(hasExtra) {
                           result.effect1Extra = response.readShort();
                        }

                        result.effect2Type = MathUtil.decodeType(response.readByte());
                        result.effect2Value = response.readShort();
                        if(hasExtra) {
                           result.effect2Extra = response.readShort();
                        }

                        result.lockEffect1Type = MathUtil.decodeType(response.readByte());
                        result.lockEffect1Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect1Extra = response.readShort();
                        }

                        result.lockEffect2Type = MathUtil.decodeType(response.readByte());
                        result.lockEffect2Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect2Extra = response.readShort();
                        }

                        item.copyBase(result);
                        // Mode 2 reads a second flag to decide whether the item's full effect
                        // block follows, while the other branch reuses the earlier flag; the two
                        // layouts must stay distinct.
                        if(response.readBoolean()) {
                           item.effect1Value = response.readShort();
                           item.effect1Extra = response.readShort();
                           item.effect2Value = response.readShort();
                           item.effect2Extra = response.readShort();
                           item.effect3Value = response.readShort();
                           item.effect3Extra = response.readShort();
                           item.lockEffect1Value = response.readShort();
                           item.lockEffect1Extra = response.readShort();
                           item.lockEffect2Value = response.readShort();
                           item.lockEffect2Extra = response.readShort();
                           // The third effect is not in the per-effect list above, so the result
                           // takes it from the item so the comparison text shows matching values.
                           result.effect3Value = item.effect3Value;
                           result.effect3Extra = item.effect3Extra;
                        }

                        resultText = new StringBuffer().append(ColorText.colorize("K\u1ebft qu\u1ea3 gi\u00e1m \u0111\u1ecbnh", 65280)).append("\n").append(Item3.buildCompareText(result, item, (byte)1)).toString();
                        // The effects are copied onto the item only after the comparison text is
                        // built, so the text still contrasts the new values with the old ones.
                        result.copyEffectsTo(item);
                     } else {
                        response.readShort();
                        response.skipField();
                        result = item.duplicate();
                        boolean hasExtra = response.readBoolean();
                        result.effect1Type = MathUtil.decodeType(response.readByte());
                        result.effect1Value = response.readShort();
                        if(hasExtra) {
                           result.effect1Extra = response.readShort();
                        }

                        result.effect2Type = MathUtil.decodeType(response.readByte());
                        result.effect2Value = response.readShort();
                        if(hasExtra) {
                           result.effect2Extra = response.readShort();
                        }

                        result.lockEffect1Type = MathUtil.decodeType(response.readByte());
                        result.lockEffect1Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect1Extra = response.readShort();
                        }

                        result.lockEffect2Type = MathUtil.decodeType(response.readByte());
                        result.lockEffect2Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect2Extra = response.readShort();
                        }

                        item.copyBase(result);
                        if(hasExtra) {
                           item.effect1Value = response.readShort();
                           item.effect1Extra = response.readShort();
                           item.effect2Value = response.readShort();
                           item.effect2Extra = response.readShort();
                           item.effect3Value = response.readShort();
                           item.effect3Extra = response.readShort();
                           item.lockEffect1Value = response.readShort();
                           item.lockEffect1Extra = response.readShort();
                           item.lockEffect2Value = response.readShort();
                           item.lockEffect2Extra = response.readShort();
                           result.effect3Value = item.effect3Value;
                           result.effect3Extra = item.effect3Extra;
                        }

                        resultText = ScreenUtil.fillPlaceholder("%U/cFF0000 \u0111\u1ed3ng \u00fd thay \u0111\u1ed5i thu\u1ed9c t\u00ednh kh\u00f4ng?/p(Ti\u1ebfp t\u1ee5c gi\u00e1m \u0111\u1ecbnh kh\u00f4ng thay th\u1ebf thu\u1ed9c t\u00ednh ban \u0111\u1ea7u)", Item3.buildCompareText(result, item, (byte)1));
                     }
                     break;
                  default:
                     break;
                  }

                  Screen.showNotice();
                  // The owner is notified before the detail screen opens; a null owner skips only
                  // the notification.
                  if(owner != null) {
                     owner.notifyHandler(50);
                  }

                  Screen.showDetail(owner, item, player, parent, result, mode, ticketText + resultText);
                  return true;
               }
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Shortcut that passes null for the last two arguments of the longer overload.
    */
   public static boolean useItem(Player4 player, Item3 item, boolean flag) {
      return useItem(player, item, flag, null, null);
   }

}
