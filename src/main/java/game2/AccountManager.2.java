/*
 * Client-side helpers that act on the shared static player and a set of static UI and session
 * fields. Most request methods follow one pattern: build a Packet, block in
 * PacketFactory.sendAndWait, read the reply from PacketFactory.getCurrent, and report through
 * ScreenBuilder dialogs. A false send or a null reply ends the method silently. The star flow
 * loops: upgradeStar with command 1 shows a preview whose "Thăng sao" option reaches
 * handleUpgradeAction, which calls upgradeStar with command 2. A finished upgrade then calls
 * upgradeStar with command 1 again to redraw the preview. cinitclone gives the static fields their
 * starting values, and clears sets every static field to null, zero or false.
 */
package game2;

import java.util.Hashtable;
import java.util.Vector;

// Marriage requests, item star upgrades with their stat previews, packet replies,
// and the routines that reset the shared state.
public final class AccountManager {
    public static int[] cachedInts;
    public static boolean statusFlag;
    private static int stateIndex;
    private static int[] indexTable;
    public static Connection connection;
    private static byte mode;
    public static int selectedIndex;
    public static int phase;
    public static String errorText;
    public static String dialogText;
    public static String noticeText;
    public static int delay;
    public static int tickCount;
    public static long frameTime;
    public static int stepCount;
    public static String titleText;
    public static String labelText;
    private static String lastKey;
    /** Client active. */
    public static boolean active;
    /**
     * Set from the prompt form's text for action 1 in handlePacket, as lastLoginName is for action
     * 3; cinitclone starts both at "abc".
     */
    public static String lastMessage2;
    public static String lastLoginName;
    public static String inputText;
    public static String hintText;
    private static String cachedText;
    private static String lastLabel;
    private static String extraText;
    public static Vector eventQueue;
    public static short selectedCode;
    public static short targetCode;
    public static int cachedTotal;
    public static int lastX;
    public static int lastY;
    public static byte itemTier;
    public static byte itemTierLevel;
    public static Vector itemList;
    public static Vector decomposeItems;
    /** Local player. */
    public static Player2 player;
    public static TileMap currentDialog;
    public static Hashtable actorTable;
    private static Vector cachedList;
    private static Hashtable pendingMap;
    public static Hashtable effects;
    public static Hashtable flags;
    private static ShopItem[] shopItems;
    private static int shopItemCount;
    public static long lastUpdateTime;
    private static int offsetX;
    private static int offsetY;
    /**
     * gridX and gridY are passed to connectToWorld when handlePacket completes action 3;
     * cinitclone sets both to -1 and clears sets them to 0.
     */
    public static int gridX;
    public static int gridY;
    public static Vector pendingList;
    private static byte defaultTier;
    /**
     * Sent as the only int in the 12030 request built by requestDetail.
     */
    public static int counter;
    /** Client ready. */
    private static boolean ready;

    /**
     * Checks run in order: session, player, marriage readiness (shown as an error if not met), and
     * then a partner of kind 3. Only after the user confirms does it send the marriage request and
     * show a waiting notice.
     */
    public static void requestMarriage() {
        if (!SessionCheck.verifySession()) {
            return;
        }
        if (player==null)
        { 
            return;
        }
        if (player.isMarriageReady() == false){
            ScreenBuilder.createError("C\u1ea7n t\u1ed5 \u0111\u1ed9i 2 ng\u01b0\u1eddi v\u1edbi \u0111\u1ed1i t\u01b0\u1ee3ng k\u1ebft h\u00f4n m\u1edbi c\u00f3 th\u1ec3 y\u00eau c\u1ea7u k\u1ebft h\u00f4n!");
            return;
        }
        // An absent or empty partner list ends the request without any message.
        if (player.getPartners() == null  || player.getPartners() .isEmpty()) return;
          Piece lover = null;
          // The first partner whose kind is 3 is taken as the other party; later matches are
          // ignored.
          for (int i = 0; i < player.getPartners() .size(); i++) {
            Piece p = null;
            p = (Piece)player.getPartners() .elementAt(i);
            if (p!= null && p.getKind() == 3) {
                lover = p ;
                break;
            }
        }
        if( lover == null) return;
        // Dialog type 6 fills the two %U placeholders in order, with the partner's name and then
        // getPartnerName's text.
        byte action=ScreenBuilder.askWithType( "K\u1ebft h\u00f4n",
                    GameUtil.formatArgs(
                    "Mi c\u00f3 \u0111\u1ed3ng \u00fd c\u00f9ng /c00FF00%U/p k\u1ebft th\u00e0nh phu th\u00ea?\n1.Phu th\u00ea \u0111\u1ed3ng th\u1eddi online, nh\u1eadn \u0111\u01b0\u1ee3c exp x /cFFFF001.1/p (Bao g\u1ed3m exp nhi\u1ec7m v\u1ee5).\n2.Gi\u1eefa phu th\u00ea /cFFFF00d\u1ecbch chuy\u1ec3n/p kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n.\n3.Hai b\u00ean k\u1ebft h\u00f4n c\u1ea7n giao: /cFFFF00%U/p.",
                    new String[] {lover.getName(),AccountManager.getPartnerName()} ),
                    6 );
                        
                // An answer of 20 abandons the request before any packet is sent.
                if(action==20) return;
                // The success notice appears only when sendAndWait reports true.
                if (PacketFactory.sendAndWait( PacketFactory.newMarriageRequest()) == false) return ;
                ScreenBuilder.createError("Y\u00eau c\u1ea7u k\u1ebft h\u00f4n th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng tr\u1ea3 l\u1eddi!");

    }

    /** Check if player is valid relationship candidate. */
    public static boolean isValidPartner(Player2 candidate) {
        if (candidate == null) {
            return false;
        } else if (candidate.getLevel() < 1) {
            return false;
        } else if (candidate == player && isEffectExpired(candidate)) {
            return false;
        }
        return true;
    }

    /** Check if effect has expired. */
    public static boolean isEffectExpired(Player2 p) {
        // A missing player, inventory or item 17 counts as expired. With item 17 present and
        // expireTime = now + 1000, the difference is positive and the result is false; at exactly
        // now the result is true.
        if (p == null) {
            return true;
        }
        if (p.inventory == null) {
            return true;
        }
        Item2 specialItem;
        if ((specialItem = p.inventory.findItem(17)) != null
              && specialItem.expireTime - System.currentTimeMillis() > 0L) {
            return false;
        }
        return true;
    }
    /**
     * starCmd chooses the exchange: 1 asks for an upgrade preview, 2 performs the upgrade, 3
     * returns a changed set of values that are written into item. The return value is the preview
     * text for commands 1 and 3 when the server sends one, and "" on every error or after command
     * 2.
     */
    public static String upgradeStar(ScreenBuilder parentDialog, Item2 item, byte starCmd, boolean canReselect) {
        if (item == null) {
            return "";
        }
        Player2 currentPlayer;
        if ((currentPlayer = player) == null) {
            return "";
        }
        Inventory inventory;
        if ((inventory = currentPlayer.inventory) == null) {
            return "";
        }

        String result;
        result = "";
        // Only the real upgrade, command 2, needs a verified session; previews go straight to the
        // server.
        if (starCmd == 2) {
            if (!SessionCheck.verifySession()) {
                return "";
            }
        }

        // Request 11506 carries useType, itemCode and starCmd in this order.
        Packet packet;
        (packet = new Packet(11506)).writeInt(item.useType);
        packet.writeInt(item.itemCode);
        packet.writeByte(starCmd);
        if (PacketFactory.sendAndWait(packet) != true) {
            return "";
        }
        Packet res;
        if ((res = PacketFactory.getCurrent()) == null) {
            return "";
        }
        byte actionType;
        // Any negative first byte is an error reply, and every error path returns "".
        if ((actionType = res.readByte()) < 0) {
            // Code -10 carries a message and an item id; answering 10 to the prompt closes all
            // dialogs and passes that id to handleCommand with no shop item.
            if (actionType == -10) {
                String msg=res.readString();
                short itemId = res.readShort();
                
                            // Offer to open the shop for the missing item
                            byte action = ScreenBuilder.askWithType(
                                    GameStrings.getText(15),
                                    GameUtil.fillPlaceholder(
                                            "%U\n v\u00e0o ti\u1ec7m mua kh\u00f4ng?",
                                            msg
                                    ),
                                    3
                            );
                            if ((action ) == 10) {
                                ScreenBuilder.removeAll();
                                handleCommand(itemId, (ShopItem) null);
                            }
                            
            } else if (actionType == -7) {
                 // Code -7 first removes dialogs matched by 15 and 49, the same 49 used for the
                 // preview select dialog below, and then shows the message.
                 ScreenBuilder.removeMatching(15, 49);
                 ScreenBuilder.createError(res.readString());
            } else {
                ScreenBuilder.createError(res.readString());
            }
            return "";
        } else if (starCmd == 2) {
            // The star reply reads a short item code, a byte star and an int that is skipped, and
            // all three must be read to reach the trailing boolean. A star of 0 or less leaves the
            // inventory's star unchanged.
            short starItemCode = res.readShort();
            byte newStar = res.readByte();
            res.readInt();
            if (newStar > 0) {
                inventory.setItemStar(starItemCode, (int) newStar);
            }
            String notice;
            notice = "Trang b\u1ecb /c00ff00 th\u0103ng sao th\u00e0nh c\u00f4ng/p!\n";
            
            
            // True means success, and the item's new data follows in the packet; it is decoded
            // into the same item object and put back in the inventory. False only switches the
            // notice to the failure text.
            if (res.readBoolean()) {
                 Item2.decodeInto(item,res);
                 if (item != null) {
                        currentPlayer.inventory.replaceItem(item, item.useType);
                    }
            }else {
                      notice = "Trangb\u1ecb /cff0000 th\u0103ng sao th\u1ea5t b\u1ea1i! \n";
                  
            }

              MessageBoard.clearPopups();
                        MessageBoard.addPopup(notice);
                        ScreenBuilder.showBattleResult();
                        
            // Without a parent dialog the popup is all the user gets; no preview is redrawn.
            if (parentDialog == null) {
                return "";
            }
            ScreenBuilder parent;
            if ((parent = parentDialog.getParent()) != null) {
                // The parent of parentDialog, when present, is notified with code 50 before the
                // contact dialog found by 2 is rebound to the player.
                parent.notifyHandler(50);
            }
            ScreenBuilder p2;
            ScreenBuilder.bindContact(p2 = ScreenBuilder.find(2), (Object) player, false);
             // Re-runs the preview as command 1 with canReselect true, which sends a new 11506
             // request so the redrawn dialog shows the post-upgrade star and success rate.
             upgradeStar(parentDialog, item, (byte)1, true);
             return  "";
        } else {
            // Commands 1 and 3 land here; a false boolean means no preview, and the method returns
            // "".
            if (res.readBoolean()) {
                int letou;
                // letou holds the count of item 40021 in the inventory; it is printed only in the
                // command 1 preview.
                letou = inventory.countItem(40021);
                String preview;
                Player2 owner;
                if ((owner = player) == null) {
                    preview = "";
                } else {
                    Inventory ownerInventory;
                    if ((ownerInventory = owner.inventory) == null) {
                        preview = "";
                    } else {
                        // Build the preview of the stats before and after the change
                        StringBuffer buffer = new StringBuffer();
                        if (starCmd == 3) {
                            buffer.append("Sau khi kh\u00f3a");
                        }
                        buffer.append(item.getFullName() + "\n");
                        // The reply supplies, in this fixed order, a star byte, a success rate
                        // byte, three defence shorts, three effect shorts and two lock effect
                        // shorts. These reads must stay in this order to match the packet.
                        byte newStar = res.readByte();
                        byte successRate = res.readByte();
                        short newSlashDef = res.readShort();
                        short newPierceDef = res.readShort();
                        short newMagicDef = res.readShort();
                        short newEffect1 = res.readShort();
                        short newEffect2 = res.readShort();
                        short newEffect3 = res.readShort();
                        short newLockEffect1 = res.readShort();
                        short newLockEffect2 = res.readShort();
                        if (starCmd == 1) {
                            buffer.append(GameUtil.formatArgs("Th\u0103ng sao: %U --> %U \n",
                                    new String[]{formatStars(item.star, item.maxStar), formatStars(newStar, item.maxStar)}));
                        } else if (starCmd == 3) {
                            buffer.append("T\u00ednh ch\u1ea5t thay \u0111\u1ed5i nh\u01b0 sau: \n");
                            buffer.append(GameStrings.getText(212) + ": " + formatStars(newStar, item.maxStar) + "\n");
                        }
                        // A value of 0 from the server means that stat is left out of the preview.
                        // The new value is coloured by compareColor against the old one.
                        if (newSlashDef != 0) {
                            buffer.append(GameUtil.formatArgs("H\u1ed9 gi\u00e1p ch\u00e9m:  %U -> %U \n",
                                    new String[]{item.slashDefense + "",
                                    ColorText.colorize(newSlashDef + "", compareColor(item.slashDefense, newSlashDef))}));
                        }
                        if (newPierceDef != 0) {
                            buffer.append(GameUtil.formatArgs("H\u1ed9 gi\u00e1p \u0111\u00e2m:  %U -> %U \n",
                                    new String[]{item.pierceDefense + "",
                                    ColorText.colorize(newPierceDef + "", compareColor(item.pierceDefense, newPierceDef))}));
                        }
                        if (newMagicDef != 0) {
                            buffer.append(GameUtil.formatArgs("H\u1ed9 gi\u00e1p ma ph\u00e1p:  %U -> %U \n",
                                    new String[]{item.magicDefense + "",
                                    ColorText.colorize(newMagicDef + "", compareColor(item.magicDefense, newMagicDef))}));
                        }
                        // An effect line appears only when the server value is non-zero, the item
                        // has that effect, and the effect is scaled. The old value is recomputed
                        // with scaleEffectValue from the current star, max star and grade so both
                        // sides use the same scale.
                        if (newEffect1 != 0 && item.effect1Id != 0 && Item2.isScaledEffect(item.effect1Id)) {
                            short oldValue = Item2.scaleEffectValue(item.effect1Value, item.maxStar, item.star, item.getGrade(), Item2.isScaledEffect(item.effect1Id));
                            buffer.append(GameUtil.formatArgs("Hi\u1ec7u \u1ee9ng 1:  %U -> %U \n",
                                    new String[]{EffectText.describe(item.effect1Id, oldValue),
                                    ColorText.colorize(EffectText.describe(item.effect1Id, newEffect1), compareColor(oldValue, newEffect1))}));
                        }
                        if (newEffect2 != 0 && item.effect2Id != 0 && Item2.isScaledEffect(item.effect2Id)) {
                            short oldValue = Item2.scaleEffectValue(item.effect2Value, item.maxStar, item.star, item.getGrade(), Item2.isScaledEffect(item.effect2Id));
                            buffer.append(GameUtil.formatArgs("Hi\u1ec7u \u1ee9ng 2:  %U -> %U \n",
                                    new String[]{EffectText.describe(item.effect2Id, oldValue),
                                    ColorText.colorize(EffectText.describe(item.effect2Id, newEffect2), compareColor(oldValue, newEffect2))}));
                        }
                        if (newEffect3 != 0 && item.effect3Id != 0 && Item2.isScaledEffect(item.effect3Id)) {
                            short oldValue = Item2.scaleEffectValue(item.effect3Value, item.maxStar, item.star, item.getGrade(), Item2.isScaledEffect(item.effect3Id));
                            buffer.append(GameUtil.formatArgs("Hi\u1ec7u \u1ee9ng 3:  %U -> %U \n",
                                    new String[]{EffectText.describe(item.effect3Id, oldValue),
                                    ColorText.colorize(EffectText.describe(item.effect3Id, newEffect3), compareColor(oldValue, newEffect3))}));
                        }
                        if (newLockEffect1 != 0 && item.lockEffect1Id != 0 && Item2.isScaledEffect(item.lockEffect1Id)) {
                            short oldValue = Item2.scaleEffectValue(item.lockEffect1Value, item.maxStar, item.star, item.getGrade(), Item2.isScaledEffect(item.lockEffect1Id));
                            buffer.append(GameUtil.formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng1:  %U -> %U \n",
                                    new String[]{EffectText.describe(item.lockEffect1Id, oldValue),
                                    ColorText.colorize(EffectText.describe(item.lockEffect1Id, newLockEffect1), compareColor(oldValue, newLockEffect1))}));
                        }
                        if (newLockEffect2 != 0 && item.lockEffect2Id != 0 && Item2.isScaledEffect(item.lockEffect2Id)) {
                            short oldValue = Item2.scaleEffectValue(item.lockEffect2Value, item.maxStar, item.star, item.getGrade(), Item2.isScaledEffect(item.lockEffect2Id));
                            buffer.append(GameUtil.formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng2:  %U -> %U \n",
                                    new String[]{EffectText.describe(item.lockEffect2Id, oldValue),
                                    ColorText.colorize(EffectText.describe(item.lockEffect2Id, newLockEffect2), compareColor(oldValue, newLockEffect2))}));
                        }
                        // For command 3 the new star and defences are written only after all
                        // comparison lines are built, so the preview still shows old values on the
                        // left.
                        if (starCmd == 3) {
                            item.star = newStar;
                            item.slashDefense = newSlashDef;
                            item.pierceDefense = newPierceDef;
                            item.magicDefense = newMagicDef;
                        }
                        // An optional attack block follows. Its min and max are always read when
                        // present, but the line is shown only when the new max is non-zero.
                        if (res.readBoolean()) {
                            short newMinAttack = res.readShort();
                            short newMaxAttack;
                            if ((newMaxAttack = res.readShort()) != 0) {
                                buffer.append(GameUtil.formatArgs("T\u1ea5n c\u00f4ng:  %U -> %U \n",
                                        new String[]{item.minAttack + "~" + item.maxAttack,
                                        ColorText.colorize(newMinAttack + "~" + newMaxAttack, compareColor(item.maxAttack, newMaxAttack))}));
                            }
                            // Command 3 also commits the attack range, replaces the item in the
                            // inventory, and rebinds the contact dialog so it reflects the new
                            // values.
                            if (starCmd == 3) {
                                item.minAttack = newMinAttack;
                                item.maxAttack = newMaxAttack;
                                if (item != null) {
                                    ownerInventory.replaceItem(item, item.useType);
                                }
                                ScreenBuilder p2;
                                ScreenBuilder.bindContact(p2 = ScreenBuilder.find(2), (Object) player, false);
                            }
                        }
                        // Example: with 3 tickets of item 40021 and a rate of 40, the preview ends
                        // with the count 3 and a 40% success rate.
                        if (starCmd == 1) {
                            buffer.append(GameUtil.fillPlaceholder("\nV\u00e9 Th\u0103ng Sao c\u00f2n d\u01b0:  /cFFFF00%U/p  \n",
                                    letou + ""));
                            buffer.append(GameUtil.fillPlaceholder("T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng /cFFFF00%U%/p, th\u0103ng sao th\u1ea5t b\u1ea1i kh\u00f4ng \u1ea3nh h\u01b0\u1edfng t\u1edbi thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i.",
                                    successRate + ""));
                        }
                        preview = buffer.toString();
                    }
                }
                result = preview;
            
                // Only command 1 opens a dialog. Command 3 just returns the text to its caller.
                if (starCmd == 1) {
                    Vector tx2;
                    (tx2 = new Vector()).addElement(GameStrings.getText(4));
                    tx2.addElement("Th\u0103ng sao");
                    // On the reselect path the preview is shown inside the existing parentDialog,
                    // and nothing is shown if that dialog is null. Otherwise a new select dialog
                    // of kind 49 is opened with ActionHandler as its handler.
                    if (canReselect) {
                        if (parentDialog != null) {
                            ScreenBuilder.showMessage(parentDialog, result, StringUtil.toStringArray(tx2), new Object[]{item, currentPlayer});
                        }
                    } else {
                        ScreenBuilder.openSelectDialog(result, StringUtil.toStringArray(tx2), new Object[]{item, currentPlayer}, ActionHandler.getInstance(), (byte) 49, parentDialog);
                    }
                }
            }
        }
        return result;
    }

    /** Handle star upgrade dialog item action. */
    public static void handleUpgradeAction(ScreenBuilder d, Item2 item, String action, Player2 player) {
        if (d == null || item == null || player == null) {
            return;
        }
        if (action.equals("Th\u0103ng sao")) {
            upgradeStar(d, item, (byte) 2, true);
        }
    }

    /** Format star rating as symbols. */
    public static String formatStars(byte star, byte max) {
             
         
        // A max star of 0 or less means the item cannot hold stars, so the fixed "no" text is
        // returned whatever star is.
        if (max <= 0) 
        {
             return "Kh\u00f4ng";
        }
       
        String result;
        result = "";
        // A negative star yields an empty string.
        if (star < 0) {
            return result;
        }
        // From 0 to 5 the result is drawn symbol by symbol, with 0 shown as one hollow star. Above
        // 5 it becomes a star followed by ×n, e.g. star 7 gives "★×7".
        switch (star) {
            case 0:
                result = "\u2606";
                break;
            case 1:
                result = "\u2605";
                break;
            case 2:
                result = "\u2605\u2605";
                break;
            case 3:
                result = "\u2605\u2605\u2605";
                break;
            case 4:
                result = "\u2605\u2605\u2605\u2605";
                break;
            case 5:
                result = "\u2605\u2605\u2605\u2605\u2605";
                break;
            default:
                result = "\u2605\u00d7" + star;
                break;
        }

        return result;
    }

    /** Compare color for stat value. */
    private static int compareColor(int oldVal, int newVal) {
        // The value 16711680 (0xFF0000) marks a drop and 65280 (0x00FF00) a rise, while equal
        // values get 16439945 (0xFADA89). Example: old 10, new 12 gives 65280.
        if (oldVal > newVal) {
            return 16711680;
        }
        if (oldVal < newVal) {
            return 65280;
        }
        return 16439945;
    }

    /** Show a message box on screen. */
    public static void showMessageBox(String msg) {
        ScreenBuilder md;
        // Builds the prompt from texts 15, 23 and 4 with type 6, then sets its kind to 7 and
        // clears flag 512 on it.
        md= ScreenBuilder.createPromptWithText( GameStrings.getText(15), msg, GameStrings.getText(23), GameStrings.getText(4), 6);
        md.setKind((byte) 7);
        md.setFlag(false, 512);
    }

    /** Check if player can operate now. */
    public static boolean canOperate() {
        // All three conditions must hold: a player exists, the player lacks mask 32768, and
        // HelpPanel.hasEnoughLevel is true.
        Piece pp;
        if ((pp = player) == null) {
            return false;
        }
        if (pp.hasMask(32768)) {
            return false;
        }
        if (!HelpPanel.hasEnoughLevel()
            ) {
            return false;
        }
       
      
     
        return true;
    }

    /**
     * Despite its name, the test is on health: true only when a player exists and getHealth is 5
     * or more.
     */
    public static boolean hasMinLevel() {
       
        Piece player;
        if ((player = AccountManager.player) == null) {
            return false;
        }
        if (player.getHealth() < 5) 
        { 
            return false;
        }
        return true;
    }

    /**
     * When getTier is false the argument is ignored and the player's defence value is used
     * instead, with no player giving 1. The value then maps to 0 for 0 or less, 1 for 1 to 5 and 2
     * above 5; for example 7 gives 2.
     */
    public static int getTierLevel(boolean getTier, byte tier) {
        int result;
        result = 0;
        if (false == getTier) {
            Piece p;
            if ((p = player) == null) {
                return 1;
            }
            tier = p.getDefense();
        }
        int tierLevel;
        if (tier <= 0) {
            tierLevel = 0;
        } else if (tier > 0 && tier <= 5) {
            tierLevel = 1;
        } else {
            tierLevel = 2;
        }

        return tierLevel;
    }

    /** Read player data from packet. */
    public static void readPlayerData(Packet p) {
        // The inventory is reused and cleared, or created and attached if absent, before new items
        // are set.
        if (p == null) {
            return;
        }
        Player2 player = AccountManager.player;
       
        if (player == null) {
            return;
        }
        Inventory inv;
        if ((inv = player.inventory) == null) {
            inv = new Inventory(player);
            player.inventory=inv;
        } else {
            inv.clear();
        }
        new Vector();
        // The reads follow a fixed packet order: item list, cards, appearance, buffs, then hp, mp
        // and gold ints. Changing the order breaks every later field.
        inv.setItems(PacketFactory.readItemList(p));
        player.cards=PacketFactory.readCardList(p, true);
        player.readAppearance(p);
        player.readBuffs(p);
        player.setHp(p.readInt());
        player.setMp(p.readInt());
        player.setGold(p.readInt());
        // The view is refreshed only after all fields are set; showBattleResult then runs for the
        // updated state.
        player.refreshView();
        ScreenBuilder.showBattleResult();
    }
    /**
     * Unlike isEffectExpired, only the presence of item 17 counts here; its expireTime is not
     * checked.
     */
    public static boolean hasSpecialEffect() {
        Player2 player = AccountManager.player;
       
        if (player == null) {
            return false;
        }
        Inventory inv;
        if ((inv = player.inventory) == null) 
        {
            return false;
        }
        Item2 item;
        if ((item = inv.findItem(17)) == null) 
        {
            return false;
        }
        return true;
    }
   

    /** Handle the result of a prompt form for the given action. */
    public static void handlePacket(byte[] sessionKey, byte actionType) {
        PromptForm form;
        Packet createPass;
     
        // Builds a captcha form from sessionKey and waits on it. A null result means no input came
        // back, and the form's flags then decide the next step.
        form = PromptForm.createCaptchaForm(sessionKey);

        if((createPass=PromptForm.awaitSession(form)) == null)
        {
            // Flag 2 is checked before flag 4. With neither flag set, nothing happens beyond
            // returning.
            if (form.hasFlag(2)) 
            {
             
                switch (actionType) {
                    case (byte) 1:         
                        loginAccount((byte) 2);
                        break;
                    case (byte) 2:
                        queueEvent(5);
                        break;
                    case (byte) 3:
                        ScreenBuilder.openRoleSelect();
                        break;
                }
            }else if (form.hasFlag(4)) {    
                  switch (actionType) {
                      case (byte) 1:
                      queueEvent(11);
                      break;
                  case (byte) 2:
                      loginAccount((byte) 1);
                    break;
                  case (byte) 3:
                      connectToWorld(gridX, gridY);
                      break;
                }
            }
            return;
        }else {
            // With input returned, the string read from the reply is kept for action 1
            // (lastMessage2) or action 3 (lastLoginName) before continuing. Action 2 logs in with
            // mode 1 here exactly as in the flag 4 case.
            String password=createPass.readString();

            
            
                switch (actionType) {
                    case 1:
                      lastMessage2=password;
                      queueEvent(11);
                      break;
                  case 2:
                      loginAccount((byte) 1);
                    break;
                  case 3:
             lastLoginName=password;
                      connectToWorld(gridX, gridY);
                     break;
                }
          return;
        }
    }

    /** Request player info from server. */
    public static void requestPlayerInfo() {
        // Request 12029 has no payload; the reply text is read with readMessageText using 2 and
        // shown as an error dialog.
        Packet p1;
        if (PacketFactory.sendAndWait(p1 = new Packet(12029)) != true) {
            return;
        }
        Packet p;
        if ((p = PacketFactory.getCurrent()) == null) {
            return;
        }
        ScreenBuilder.createError(PacketFactory.readMessageText(p, 2));
    }

    /** Handle main action button. */
    public static void handleAction() {
     
       Piece testPlayer=player;
       if(MainCanvas.state==20 && (testPlayer!=null) )
       {
        Player2 player2=(Player2)testPlayer;
          if (testPlayer.hasStatus(1048576)) 
          {
            if ((testPlayer.getHealth()) == 5) {
                promptAccountEdit(true, false);
                return ;
            }
          }     
        }   
        ScreenBuilder.createBagView(player, -1);
    }

    /** Request player detail info. */
    public static void requestDetail() {
        // Same flow as requestPlayerInfo, but request 12030 carries counter as its single int.
        Packet p;
        (p = new Packet(12030)).writeInt(counter);
        if (PacketFactory.sendAndWait(p) != true) {
            return;
        }
        Packet p2;
        if ((p2 = PacketFactory.getCurrent()) == null) {
            return;
        }
        ScreenBuilder.createError(PacketFactory.readMessageText(p2, 2));
    }

    /** Use an item by code. */
    public static void useItem(short code) {
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        Inventory inv;
        if ((inv = player.inventory) == null) {
            return;
        }
        Item2 item;
        if ((item = inv.findItem((int) code)) == null) {
            return;
        }
        // Only items whose first effect id is 109 are used; any other code is ignored silently.
        if (item.effect1Id != 109) {
            return;
        }
        // After applying the item, all dialogs are closed and command 11232 is issued with no
        // dialog or target.
        applyItem(player, item, false, null, null);
        ScreenBuilder.removeAll();
        ActionHandler.handleCommand((ScreenBuilder) null, 11232, (Piece) null);
    }

    /** Request server notice. */
    public static void requestNotice() {
        // Request 16018 has no payload, and its reply is a single string shown as a dialog.
        Packet req;
        if (PacketFactory.sendAndWait(req = new Packet(16018)) != true) {
            return;
        }
        Packet res;
        if ((res = PacketFactory.getCurrent()) == null) {
            return;
        }
        String msg;
        ScreenBuilder.createError(msg = res.readString());
    }

    /** Read player stats from packet. */
    public static void readPlayerStats(Packet p) {
        // All three ints are read before the player check, so the packet is consumed even when
        // there is no player to store them on.
        int first = p.readInt();
        int second = p.readInt();
        int third = p.readInt();
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        player.firstStat = first;
        player.secondStat = second;
        player.thirdStat = third;
    }

    /** Initialize with default values. */
    public static void cinitclone() {
        // Sets starting values rather than zeros: selectedIndex, gridX and gridY start at -1,
        // delay at 300, defaultTier at 6, and the hash tables and vectors are created empty.
        // Fields such as connection, eventQueue, itemList, shopItems and counter are left as they
        // are.
        cachedInts = null;
        statusFlag = false;
        stateIndex = 0;
        selectedIndex = -1;
        phase = 0;
        errorText = "";
        dialogText = "";
        noticeText = "";
        delay = 300;
        titleText = "";
        labelText = "";
        lastKey = "";
        active = true;
        lastMessage2 = "abc";
        lastLoginName = "abc";
        inputText = "";
        hintText = "";
        cachedText = "";
        lastLabel = "";
        extraText = "";
        targetCode = -1;
        cachedTotal = -1;
        player = null;
        currentDialog = null;
        actorTable = new Hashtable();
        cachedList = new Vector();
        pendingMap = new Hashtable();
        effects = new Hashtable();
        flags = new Hashtable();
        gridX = -1;
        gridY = -1;
        pendingList = new Vector();
        defaultTier = 6;
        ready = true;
    }

    /** Clear all state. */
    public static void clears() {
        // Every static field goes to null, zero or false, including the player and all
        // collections. After this, methods that read those tables or lists need cinitclone to run
        // again first.
        cachedInts = null;
        statusFlag = false;
        stateIndex = 0;
        indexTable = null;
        connection = null;
        mode = 0;
        selectedIndex = 0;
        phase = 0;
        errorText = null;
        dialogText = null;
        noticeText = null;
        delay = 0;
        tickCount = 0;
        frameTime = 0L;
        stepCount = 0;
        titleText = null;
        labelText = null;
        lastKey = null;
        active = false;
        lastMessage2 = null;
        lastLoginName = null;
        inputText = null;
        hintText = null;
        cachedText = null;
        lastLabel = null;
        extraText = null;
        eventQueue = null;
        selectedCode = 0;
        targetCode = 0;
        cachedTotal = 0;
        lastX = 0;
        lastY = 0;
        itemTier = 0;
        itemTierLevel = 0;
        itemList = null;
        decomposeItems = null;
        player = null;
        currentDialog = null;
        actorTable = null;
        cachedList = null;
        pendingMap = null;
        effects = null;
        flags = null;
        shopItems = null;
        shopItemCount = 0;
        lastUpdateTime = 0L;
        offsetX = 0;
        offsetY = 0;
        gridX = 0;
        gridY = 0;
        pendingList = null;
        defaultTier = 0;
        counter = 0;
        ready = false;
    }
}
