/*
 * Holds the client's account and session state in static fields and offers static handlers that
 * check the local player, send a request packet, wait for the reply and show the result in
 * MenuScreen windows. Most methods start from AccountManager.player and its inventory and return
 * quietly when either is null. starUpgrade and handleStarAction form a loop: a preview dialog
 * offers an upgrade option, handleStarAction turns that choice into an upgrade request, and a
 * successful upgrade reopens the preview. cinitclone and clears both reset every field: cinitclone
 * sets working defaults and fresh collections, while clears nulls or zeroes them.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

final public class AccountManager {
    public static int[] itemIds;
    public static boolean busy;

    private static int guideStep;

    private static int[] buffer;

    public static Canvas2 connection;

    private static byte retryCount;

    public static int count;

    public static int mode;

    public static String title;

    public static String subtitle;

    public static String message;

    public static int index;

    public static int cachedType;

    public static long timestamp;

    public static int cachedLevel;

    public static String accountName;

    public static String password;

    private static String email;

    public static boolean active;

    public static String chatText;

    public static String chatTarget;

    public static String label;

    public static String hint;

    private static String detailText;

    private static String labelB;

    private static String closeText;

    public static Vector list;

    public static short lastShortA;
    public static short actionId;
    public static int pageIndex;
    public static int pageCount;

    public static int cursorPos;

    public static byte byteA;
    public static byte arrowDir;

    public static Vector pendingItems;
    public static Vector decomposeItems;

    /**
     * Local player that almost every method here reads first; when it is null those methods do
     * nothing or return a neutral value.
     */
    public static Player2 player;
    public static TileMap currentScreen;

    public static Hashtable cache;

    private static Vector pending;

    private static Hashtable lookup;

    public static Hashtable entryCache;

    public static Hashtable cache2;
    private static Quest2[] blocks;
    private static int blockCount;

    public static long lastTime;
    private static int pendingCount;
    private static int pendingIndex;
    /**
     * Map coordinates that handlePacket passes to connectAndEnter; cinitclone sets both to -1 and
     * clears sets them to 0.
     */
    public static int mapX;
    public static int mapY;

    public static Vector history;
    private static byte buffLevel;

    /**
     * Sent as the payload of the 12030 request in requestDetail.
     */
    public static int flags;

    private static boolean dirty;

    /**
     * Sends a marriage request only if the session check passes, the player exists and is in a
     * two-person team; the partner is the first team member whose member type is 3.
     */
    public static void requestMarriage() {
        if (!SessionChecker.checkSession()) return;
        if (AccountManager.player == null) return;
        if (!AccountManager.player.isInPairTeam()) {
            MenuScreen.createHelpWindow("C\u1ea7n t\u1ed5 \u0111\u1ed9i 2 ng\u01b0\u1eddi v\u1edbi \u0111\u1ed1i t\u01b0\u1ee3ng k\u1ebft h\u00f4n m\u1edbi c\u00f3 th\u1ec3 y\u00eau c\u1ea7u k\u1ebft h\u00f4n!");
            return;
        }
        // The partner is the team member of type 3
        Vector vNPC = AccountManager.player.getTeamMembers();
        // A null or empty team list, or no member of type 3, ends the request silently with no
        // message.
        if (vNPC == null || vNPC.isEmpty()) return;
        Unit npc = null;
        for (int i = 0; i < vNPC.size(); i++) {
            Unit tmp = (Unit) vNPC.elementAt(i);
            if (tmp != null && tmp.getMemberType() == 3) {
                npc = tmp;
                break;
            }
        }
        if (npc == null) return;
        // The confirmation text fills the partner's name and the cost text from
        // getMarriageCostText; an answer of 20 cancels, and any other answer sends the request.
        byte k = MenuScreen.showMessageTimed("K\u1ebft h\u00f4n", GameUtils.fillPlaceholders("Mi c\u00f3 \u0111\u1ed3ng \u00fd c\u00f9ng /c00FF00%U/p k\u1ebft th\u00e0nh phu th\u00ea?\n1.Phu th\u00ea \u0111\u1ed3ng th\u1eddi online, nh\u1eadn \u0111\u01b0\u1ee3c exp x /cFFFF001.1/p (Bao g\u1ed3m exp nhi\u1ec7m v\u1ee5).\n2.Gi\u1eefa phu th\u00ea /cFFFF00d\u1ecbch chuy\u1ec3n/p kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n.\n3.Hai b\u00ean k\u1ebft h\u00f4n c\u1ea7n giao: /cFFFF00%U/p.", new String[]{npc.getName(), AccountManager.getMarriageCostText()}), 6);
        if (k == 20) {
            return;
        }
        // The success notice appears only when sendAndWait reports success; the response packet
        // itself is never read.
        Packet p = PacketBuilder.newPacket13539();
        if (!PacketBuilder.sendAndWait(p)) {
            return;
        }
        MenuScreen.createHelpWindow("Y\u00eau c\u1ea7u k\u1ebft h\u00f4n th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng tr\u1ea3 l\u1eddi!");
    }

    /**
     * Decides whether a player can be picked: null and dead players (hp below 1) are rejected, and
     * so is the local player when isReady is true; any other living player passes.
     */
    public static boolean isEligible(Player2 p) {
        if (p == null) return false;

        if (p.getHp() < 1) {
            return false;
        }

        if (p == AccountManager.player && AccountManager.isReady(p)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when there is no player, no inventory, no item in slot 17, or that item's
     * expiry time has passed. Example: expireTime equal to now plus 5000 ms gives 5000 > 0, so the
     * result is false; an expireTime equal to now gives 0 and returns true.
     */
    public static boolean isReady(Player2 p) {
        if (p == null) {
            return true;
        }

        if (p.inventory == null) {
            return true;
        }

        Card bide = p.inventory.getItem(17);

        return bide == null || bide.expireTime - System.currentTimeMillis() <= 0L ? true : false;
    }

    /**
     * @brief thang sao trang bi
     * 1 xem truoc thang sao
     * 2 thang sao
     * 3 khoa thuoc tinh
     * @return 
     */
    public static String starUpgrade(MenuScreen dialog, Card item, byte type, boolean newDialog) {
        // The result string stays empty on every early exit and on every error reply; only a
        // successful type 1 or type 3 reply fills it with the built description.
        String ms = "";
        if (item == null) {
            return ms;
        }
        Player2 player = AccountManager.player;

        if (player == null) {
            return ms;
        }

        Inventory kitbag = player.inventory;
        if (kitbag == null) {
            return ms;
        }

        ms = "";
        // Only the real upgrade (type 2) needs a valid session first; type 1 and type 3 requests
        // go out without that check.
        if (type == 2 && !SessionChecker.checkSession()) {
            return ms;
        }

        // Request 11506 names the item by inventory index and serial, followed by the action type,
        // so the server can match the exact item.
        Packet p = new Packet(11506);
        p.write(item.index);
        p.write(item.serial);
        p.write(type);
        if (!PacketBuilder.sendAndWait(p)) {
            return ms;
        }

        Packet received = PacketBuilder.getResponse();
        if (received == null) {
            return ms;
        }

        // A negative first byte means failure. For -10 the reply also holds a text and an NPC id;
        // if the player answers 10 to the prompt, all menus close and that NPC's command runs. For
        // -7, removeScreens(15, 49) runs before the server's text is shown. Any other negative
        // code only shows the text.
        byte result = received.readByte();
        if (result < 0) {
            if (result == -10) {
                String cmd = received.readString();
                short npcId = received.readShort();
                byte select = MenuScreen.showMessageTimed(TextTable.getText(15), GameUtils.fillPlaceholder("%U\n v\u00e0o ti\u1ec7m mua kh\u00f4ng?", cmd), 3);
                if (select == 10) {
                    MenuScreen.closeAll();
                    AccountManager.handleCommand(npcId, (Quest2) null);
                }
            } else if (result == -7) {
                MenuScreen.removeScreens(15, 49);
                MenuScreen.createHelpWindow(received.readString());
            } else {
                MenuScreen.createHelpWindow(received.readString());
            }
            return ms;
        }

        // Upgrade reply layout: a short item type and a byte count of returned items (added to the
        // inventory when positive), an int that is read and discarded, then a success flag. On
        // success the item is decoded in place from the packet and written back to its slot.
        if (type == 2) {
            short packType = received.readShort();
            byte retStar = received.readByte();
            received.readInt();
            int count = 0;
            if (retStar > 0) {
                kitbag.addItem((short) packType, (int) retStar);
            }

            String msg = "Trang b\u1ecb /c00ff00 th\u0103ng sao th\u00e0nh c\u00f4ng/p!\n";
            boolean flag = received.readBoolean();
            if (flag) {
                Card.decodeInto(item, received);
                if (item != null) {
                    player.inventory.updateItem(item, item.index);
                }
            } else {
                msg = "Trangb\u1ecb /cff0000 th\u0103ng sao th\u1ea5t b\u1ea1i! \n";
            }

            // Replaces any queued notices so only this upgrade result is shown.
            NotificationManager.clearMessages();
            NotificationManager.addMessage(msg);
            MenuScreen.enableOption4();
            // With a dialog, the previous screen is set to mode 50, screen 2 is rebound to the
            // player, and the method calls itself with type 1. That sends a second 11506 request
            // and reopens the preview with the item's new values.
            if (dialog != null) {
                MenuScreen prev = dialog.getPrevious();
                if (prev != null) {
                    prev.setMode(50);
                }

                MenuScreen mn = MenuScreen.findScreen(2);
                MenuScreen.bindItem(mn, AccountManager.player, false);
                starUpgrade(dialog, item, (byte) 1, true);
            }
        } else {
            // For preview and lock, a false flag means nothing changed: no text is built and the
            // empty string is returned.
            boolean itemChanged = received.readBoolean();
            if (itemChanged) {
                // Number of items with id 40021 in the inventory, read before the stats are
                // parsed; only the type 1 text prints it.
                int ticketCount = kitbag.getCount(40021);

                if (item != null && received != null) {
                    Player2 pl = AccountManager.player;
                    if (pl == null) {
                        ms = "";
                    } else {
                        Inventory kitbag2 = pl.inventory;
                        if (kitbag2 == null) {
                            ms = "";
                        } else {
                            StringBuffer msb = new StringBuffer();
                            if (type == 3) {
                                msb.append("Sau khi kh\u00f3a");
                            }

                            msb.append(new StringBuffer().append(item.getDisplayName()).append("\n").toString());

                            // The reads must follow the server's field order: star byte,
                            // success-rate byte, three defence shorts, three effect shorts, two
                            // lock-effect shorts. They all run whatever is appended later, which
                            // keeps the following boolean and attack fields aligned.
                            byte star = received.readByte();
                            byte successRate = received.readByte();
                            short slashDef = received.readShort();
                            short pierceDef = received.readShort();
                            short magicDef = received.readShort();
                            short effect1 = received.readShort();
                            short effect2 = received.readShort();
                            short effect3 = received.readShort();
                            short lockEffect1 = received.readShort();
                            short lockEffect2 = received.readShort();

                            // Preview shows old stars to new stars using the item's grade; lock
                            // shows only the resulting star level under text entry 212.
                            if (type == 1) {
                                msb.append(GameUtils.fillPlaceholders("Th\u0103ng sao: %U --> %U \n",
                                        new String[]{starsText(item.star, item.grade), starsText(star, item.grade)}));
                            } else if (type == 3) {
                                msb.append("T\u00ednh ch\u1ea5t thay \u0111\u1ed5i nh\u01b0 sau: \n");
                                msb.append(new StringBuffer().append(TextTable.getText(212)).append(": ").append(starsText(star, item.grade)).append("\n").toString());
                            }

                            // Each defence line is added only when the new value is non-zero. The
                            // old value is plain text and the new one is coloured by compareColor,
                            // e.g. old 40 and new 55 gives green.
                            if (slashDef != 0) {
                                msb.append(GameUtils.fillPlaceholders("H\u1ed9 gi\u00e1p ch\u00e9m:  %U -> %U \n",
                                        new String[]{new StringBuffer().append(item.slashDefense).append("").toString(), ColorText.colorize(new StringBuffer().append(slashDef).append("").toString(), AccountManager.compareColor(item.slashDefense, slashDef))}));
                            }

                            if (pierceDef != 0) {
                                msb.append(GameUtils.fillPlaceholders("H\u1ed9 gi\u00e1p \u0111\u00e2m:  %U -> %U \n",
                                        new String[]{new StringBuffer().append(item.pierceDefense).append("").toString(), ColorText.colorize(new StringBuffer().append(pierceDef).append("").toString(), AccountManager.compareColor(item.pierceDefense, pierceDef))}));
                            }

                            if (magicDef != 0) {
                                msb.append(GameUtils.fillPlaceholders("H\u1ed9 gi\u00e1p ma ph\u00e1p:  %U -> %U \n",
                                        new String[]{new StringBuffer().append(item.magicDefense).append("").toString(), ColorText.colorize(new StringBuffer().append(magicDef).append("").toString(), AccountManager.compareColor(item.magicDefense, magicDef))}));
                            }

                            // Effect lines need a non-zero new value, a set effect type, and a
                            // type that Card.isScalable accepts. The old value shown is not the
                            // stored base value: it is recomputed with scaleValue from grade, star
                            // and refine level, so it matches what the new value is compared
                            // against.
                            short scaled;
                            if (effect1 != 0 && item.effect1Type != 0 && Card.isScalable(item.effect1Type)) {
                                scaled = Card.scaleValue(item.effect1Value, item.grade, item.star, item.getRefineLevel(), Card.isScalable(item.effect1Type));
                                msb.append(GameUtils.fillPlaceholders("Hi\u1ec7u \u1ee9ng 1:  %U -> %U \n",
                                        new String[]{GameTables.describePower(item.effect1Type, scaled), ColorText.colorize(GameTables.describePower(item.effect1Type, effect1), AccountManager.compareColor(scaled, effect1))}));
                            }

                            if (effect2 != 0 && item.effect2Type != 0 && Card.isScalable(item.effect2Type)) {
                                scaled = Card.scaleValue(item.effect2Value, item.grade, item.star, item.getRefineLevel(), Card.isScalable(item.effect2Type));
                                msb.append(GameUtils.fillPlaceholders("Hi\u1ec7u \u1ee9ng 2:  %U -> %U \n",
                                        new String[]{GameTables.describePower(item.effect2Type, scaled), ColorText.colorize(GameTables.describePower(item.effect2Type, effect2), AccountManager.compareColor(scaled, effect2))}));
                            }

                            if (effect3 != 0 && item.effect3Type != 0 && Card.isScalable(item.effect3Type)) {
                                scaled = Card.scaleValue(item.effect3Value, item.grade, item.star, item.getRefineLevel(), Card.isScalable(item.effect3Type));
                                msb.append(GameUtils.fillPlaceholders("Hi\u1ec7u \u1ee9ng 3:  %U -> %U \n",
                                        new String[]{GameTables.describePower(item.effect3Type, scaled), ColorText.colorize(GameTables.describePower(item.effect3Type, effect3), AccountManager.compareColor(scaled, effect3))}));
                            }

                            if (lockEffect1 != 0 && item.lockEffect1Type != 0 && Card.isScalable(item.lockEffect1Type)) {
                                scaled = Card.scaleValue(item.lockEffect1Value, item.grade, item.star, item.getRefineLevel(), Card.isScalable(item.lockEffect1Type));
                                msb.append(GameUtils.fillPlaceholders("Kh\u00f3a hi\u1ec7u \u1ee9ng1:  %U -> %U \n",
                                        new String[]{GameTables.describePower(item.lockEffect1Type, scaled), ColorText.colorize(GameTables.describePower(item.lockEffect1Type, lockEffect1), AccountManager.compareColor(scaled, lockEffect1))}));
                            }

                            if (lockEffect2 != 0 && item.lockEffect2Type != 0 && Card.isScalable(item.lockEffect2Type)) {
                                scaled = Card.scaleValue(item.lockEffect2Value, item.grade, item.star, item.getRefineLevel(), Card.isScalable(item.lockEffect2Type));
                                msb.append(GameUtils.fillPlaceholders("Kh\u00f3a hi\u1ec7u \u1ee9ng2:  %U -> %U \n",
                                        new String[]{GameTables.describePower(item.lockEffect2Type, scaled), ColorText.colorize(GameTables.describePower(item.lockEffect2Type, lockEffect2), AccountManager.compareColor(scaled, lockEffect2))}));
                            }

                            // Only the lock action (type 3) writes the new star and defences into
                            // the item; the preview (type 1) leaves the item untouched and only
                            // describes the change.
                            if (type == 3) {
                                item.star = star;
                                item.slashDefense = slashDef;
                                item.pierceDefense = pierceDef;
                                item.magicDefense = magicDef;
                            }

                            // The attack range is read only when this flag is set; its line
                            // appears only when the new maximum is non-zero, coloured by comparing
                            // the two maximums.
                            boolean hasAttack = received.readBoolean();
                            if (hasAttack) {
                                short attackMin = received.readShort();
                                short attackMax = received.readShort();
                                if (attackMax != 0) {
                                    msb.append(GameUtils.fillPlaceholders("T\u1ea5n c\u00f4ng:  %U -> %U \n",
                                            new String[]{new StringBuffer().append(item.attackMin).append("~").append(item.attackMax).toString(), ColorText.colorize(new StringBuffer().append(attackMin).append("~").append(attackMax).toString(), AccountManager.compareColor(item.attackMax, attackMax))}));
                                }

                                // For lock, the attack range is committed too. The inventory slot
                                // update and the rebinding of screen 2 happen here, so they run
                                // only when the attack flag was set.
                                if (type == 3) {
                                    item.attackMin = attackMin;
                                    item.attackMax = attackMax;
                                    if (item != null) {
                                        kitbag2.updateItem(item, item.index);
                                    }

                                    MenuScreen mnRef = MenuScreen.findScreen(2);
                                    MenuScreen.bindItem(mnRef, AccountManager.player, false);
                                }
                            }

                            // The preview ends with the ticket count taken earlier and the
                            // server's success rate as a percentage.
                            if (type == 1) {
                                msb.append(GameUtils.fillPlaceholder("\nV\u00e9 Th\u0103ng Sao c\u00f2n d\u01b0:  /cFFFF00%U/p  \n",
                                        new StringBuffer().append(ticketCount).append("").toString()));
                                msb.append(GameUtils.fillPlaceholder("T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng /cFFFF00%U%/p, th\u0103ng sao th\u1ea5t b\u1ea1i kh\u00f4ng \u1ea3nh h\u01b0\u1edfng t\u1edbi thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i.",
                                        new StringBuffer().append(successRate).append("").toString()));
                            }

                            ms = msb.toString();
                        }
                    }
                } else {
                    ms = "";
                }

                // The preview dialog offers two options, text entry 4 and the upgrade label that
                // handleStarAction checks for, and carries the item and player as context. If
                // newDialog is true, the given dialog is refilled (and nothing is shown when it is
                // null); otherwise a new dialog with code 49 is opened through ActionDispatcher,
                // using the given dialog as its parent.
                if (type == 1) {
                    Vector subMenus = new Vector();
                    subMenus.addElement(TextTable.getText(4));
                    subMenus.addElement("Th\u0103ng sao");
                    if (newDialog) {
                        if (dialog != null) {
                            MenuScreen.showDialog(dialog, ms, MathUtil.toArray(subMenus), new Object[]{item, player});
                        }
                    } else {
                        MenuScreen.showDialogWith(ms, MathUtil.toArray(subMenus), new Object[]{item, player}, ActionDispatcher.getInstance(), (byte) 49, dialog);
                    }
                }
            }
        }

        return ms;
    }

    /**
     * Starts the real upgrade (type 2) only when the chosen command is exactly the upgrade label
     * offered by the preview dialog; any other command is ignored.
     */
    public static void handleStarAction(MenuScreen dialog, Card item, String cmd, Player2 player) {
        if (dialog == null || item == null || player == null) {
            return;
        }
        if (cmd.equals("Th\u0103ng sao")) {
            starUpgrade(dialog, item, (byte) 2, true);
        }
    }

    /**
     * A grade of 0 or less gives a fixed word whatever the star value, and a negative star count
     * gives an empty string. Counts 0 to 5 map to fixed symbol strings, and anything above uses a
     * multiplier form, e.g. star 7 gives "★×7".
     */
    public static String starsText(byte p_S, byte grade) {
        if (grade <= 0) {
            return "Kh\u00f4ng";
        }
        String s = "";
        if (p_S < 0) {
            return s;
        }

        String uiStar;
        switch (p_S) {
            case 0:
                uiStar = "☆";
                break;
            case 1:
                uiStar = "★";
                break;
            case 2:
                uiStar = "★★";
                break;
            case 3:
                uiStar = "★★★";
                break;
            case 4:
                uiStar = "★★★★";
                break;
            case 5:
                uiStar = "★★★★★";
                break;
            default:
                uiStar = new StringBuffer().append("★×").append(p_S).toString();
        }
        return uiStar;
    }

    /**
     * Picks the colour for a changed stat, given old (l) and new (r): 0xFF0000 (red) when the
     * value drops, 0x00FF00 (green) when it rises, and the third constant when it is unchanged.
     */
    private static int compareColor(int l, int r) {
        if(l > r){
            return 16711680;
        }else if(l < r){
            return 65280;
        }else{
            return 16439945;
        }
    }

    /**
     * Opens a message window titled with text 15 with options 23 and 4, then sets style 7 and
     * clears flag 512 on it.
     */
    public static void openDialog(String msg) {
        MenuScreen mn = MenuScreen.createMessageWindow(TextTable.getText(15), msg,
                                                      TextTable.getText(23), TextTable.getText(4), 6);
        mn.setStyle((byte) 7);
        mn.setFlag(false, 512);
    }

    /**
     * Available only when a player exists, that player lacks status bit 32768, and
     * NpcHelp.canUseHelp agrees.
     */
    public static boolean isFeatureAvailable() {
        Unit p = AccountManager.player;
        if (p == null) {
            return false;
        }
        if (p.hasStatus(32768)) {
            return false;
        }
        if(!NpcHelp.canUseHelp())  
            return false;
        return true;
    }

    /**
     * True only when a player exists and is level 5 or higher.
     */
    public static boolean hasMinLevel() {
        Unit p = AccountManager.player;
        if (p == null) {
            return false;
        }

        if (p.getLevel() < 5) {
            return false;
        }
        return true;
    }

    /**
     * Maps a rank to a tier: 0 or less gives 0, 1 to 5 gives 1, above 5 gives 2. When useLocal is
     * false the local player's rank is used instead of v, and a missing player returns 1 straight
     * away. Example: rank 7 gives tier 2.
     */
    public static int getTier(boolean useLocal, byte v) {
        int alt = 0;
        Unit p = null;
        byte val;
        if (false == useLocal) {
            p = AccountManager.player;
            if (p == null) {
                return 1;
            }
            val = p.getRank();
        } else {
            val = v;
        }

        int ret;
        if (val <= 0) {
            ret = 0;
        } else if (val > 0 && val <= 5) {
            ret = 1;
        } else {
            if (val > 5) {
                alt = val;
            }
            ret = 2;
        }
        return ret;
    }

    /**
     * Rebuilds the local player from a full data packet. An existing inventory is cleared and
     * reused; if there is none, a new one is created and attached to the player.
     */
    public static void loadPlayerData(Packet pk) {
        if (pk == null) {
            return;
        }
        Player2 p = AccountManager.player;

        if (p == null) {
            return;
        }

        Inventory kitbag = p.inventory;
        if (kitbag == null) {
            kitbag = new Inventory(p);
            Inventory kb = kitbag;
            Player2 p2 = p;
            p.inventory = kb;
        } else {
            kitbag.clear();
        }

        Vector tmp = new Vector();
        Vector tmp2 = null;
        // The read order is fixed by the packet: items, flag field, info block, details block,
        // then three int masks for the primary, secondary and tertiary setters. Changing the order
        // would misread every later field.
        Vector equipArr = PacketBuilder.readItems(pk);
        kitbag.setItems(equipArr);
        p.flagData = PacketBuilder.readFlagsField(pk, true);
        p.readInfo(pk);
        p.readDetails(pk);
        int meridianMask = pk.readInt();
        p.setPrimaryMask(meridianMask);
        meridianMask = pk.readInt();
        p.setSecondaryMask(meridianMask);
        meridianMask = pk.readInt();
        p.setTertiaryMask(meridianMask);
        // Refresh runs after all fields are set, so anything derived from them is computed from
        // the complete new data.
        p.refresh();
        MenuScreen.enableOption4();
    }

    /**
     * Checks only that something occupies slot 17; unlike isReady, it ignores the item's expiry
     * time.
     */
    public static boolean hasCooldownItem() {
        Player2 p = AccountManager.player;
        if (p == null) {
            return false;
        }

        Inventory kitbag = p.inventory;
        if (kitbag == null) {
            return false;
        }

        Card bide = kitbag.getItem(17);
        return bide == null ? false : true;
    }

    /**
     * Shows a verify dialog built from buf and waits for its result packet. Type 1, 2 or 3 selects
     * what follows; any other type does nothing.
     */
    public static void handlePacket(byte[] buf, byte type) {
        GameDialog dialog = GameDialog.createVerifyDialog(buf);
        Packet packet = GameDialog.awaitSession(dialog);
        // With no result packet, dialog flag 2 and flag 4 lead to different follow-ups; if neither
        // flag is set, nothing happens.
        if (packet == null) {
            if (dialog.hasFlag(2)) {
                switch (type) {
                    case 1:
                        AccountManager.loginToServer((byte) 2);
                        break;
                    case 2:
                        AccountManager.queueBox(5);
                        break;
                    case 3:
                        MenuScreen.closeAll2();
                        break;
                }
            } else if (dialog.hasFlag(4)) {
                switch (type) {
                    case 1:
                        AccountManager.queueBox(11);
                        break;
                    case 2:
                        AccountManager.loginToServer((byte) 1);
                        break;
                    case 3:
                        AccountManager.connectAndEnter(AccountManager.mapX, AccountManager.mapY);
                        break;
                }
            }
        } else {
            // With input, type 1 stores the text as chatText and queues box 11, type 2 logs in
            // with mode 1 without using the text, and type 3 stores it as chatTarget and connects
            // to the saved map coordinates.
            String inputValue = packet.readString();
            switch (type) {
                case 1:
                    AccountManager.chatText = inputValue;
                    AccountManager.queueBox(11);
                    return;
                case 2:
                    AccountManager.loginToServer((byte) 1);
                    break;
                case 3:
                    AccountManager.chatTarget = inputValue;
                    AccountManager.connectAndEnter(AccountManager.mapX, AccountManager.mapY);
                    break;
            }
        }

    }

    /**
     * Sends request 12029 and shows the reply, formatted by buildDescription with argument 2, in a
     * help window.
     */
    public static void requestInfo() {
        Packet p = new Packet(12029);
        if (!PacketBuilder.sendAndWait(p)) {
            return;
        }
        Packet received = PacketBuilder.getResponse();
        if (received == null) {
            return;
        }

        MenuScreen.createHelpWindow(PacketBuilder.buildDescription(received, 2));
    }

    /**
     * In canvas state 20, a level 5 player with flag bit 1048576 gets the account edit prompt
     * instead of the player menu. Every other case, including a missing player, opens the player
     * menu with -1.
     */
    public static void onAction() {
        if (GameCanvas.state == 20) {
            Unit cmd = AccountManager.player;
            if (cmd == null) {
                MenuScreen.openPlayerMenu(AccountManager.player, -1);
                return;
            }

            Player2 pl = (Player2) cmd;
            if (cmd.hasFlag(1048576) && cmd.getLevel() == 5) {
                AccountManager.promptAccountEdit(true, false);
                return;
            }
        }

        MenuScreen.openPlayerMenu(AccountManager.player, -1);
    }

    /**
     * Same flow as requestInfo, but sends request 12030 carrying the current flags value.
     */
    public static void requestDetail() {
        Packet p = new Packet(12030);
        p.write(AccountManager.flags);
        if (!PacketBuilder.sendAndWait(p)) {
            return;
        }
        Packet received = PacketBuilder.getResponse();
        if (received == null) {
            return;
        }
        MenuScreen.createHelpWindow(PacketBuilder.buildDescription(received, 2));
    }

    /**
     * Uses an inventory item only when its first effect type is 109. It then closes all menus and
     * dispatches command 11232 with no screen and no unit.
     */
    public static void triggerItem(short itemId) {
        Player2 p = AccountManager.player;
        if (p == null) {
            return;
        }
        Inventory kitbag = p.inventory;
        if (kitbag == null) {
            return;
        }

        Card item = kitbag.getItem((int) itemId);
        if (item == null) {
            return;
        }

        if (item.effect1Type != 109) return;

        AccountManager.useItem(p, item, false, null, null);
        MenuScreen.closeAll();
        ActionDispatcher.handleCommand((MenuScreen) null, 11232, (Unit) null);
    }

    /**
     * Sends request 16018 and shows the single string in the reply as a help window.
     */
    public static void requestNotice() {
        Packet p = new Packet(16018);
        if (!PacketBuilder.sendAndWait(p)) {
            return;
        }

        Packet received = PacketBuilder.getResponse();
        if (received == null) {
            return;
        }
        String content = received.readString();
        MenuScreen.createHelpWindow(content);
    }

    /**
     * All three ints are read before the player check, so the packet is consumed even when no
     * player exists.
     */
    public static void readPosition(Packet pk) {
        int x = pk.readInt();
        int y = pk.readInt();
        int z = pk.readInt();
        Player2 p = AccountManager.player;
        if (p == null) {
            return;
        }
        p.posX = x;
        p.posY = y;
        p.posZ = z;
    }

    /**
     * Sets the working defaults: count -1, index 300, actionId and pageIndex -1, map coordinates
     * -1, buffLevel 6, dirty true, and new empty collections. Fields such as buffer, connection
     * and list are not touched here.
     */
    public static void cinitclone() {
        AccountManager.itemIds = null;
        AccountManager.busy = false;
        guideStep = 0;
        AccountManager.count = -1;
        AccountManager.mode = 0;
        AccountManager.title = "";
        AccountManager.subtitle = "";
        AccountManager.message = "";
        AccountManager.index = 300;
        AccountManager.accountName = "";
        AccountManager.password = "";
        AccountManager.email = "";
        AccountManager.active = true;
        AccountManager.chatText = "abc";
        AccountManager.chatTarget = "abc";
        AccountManager.label = "";
        AccountManager.hint = "";
        AccountManager.detailText = "";
        AccountManager.labelB = "";
        AccountManager.closeText = "";
        AccountManager.actionId = (short) -1;
        AccountManager.pageIndex = -1;
        AccountManager.player = null;
        AccountManager.currentScreen = null;
        AccountManager.cache = new Hashtable();
        AccountManager.pending = new Vector();
        AccountManager.lookup = new Hashtable();
        AccountManager.entryCache = new Hashtable();
        AccountManager.cache2 = new Hashtable();
        AccountManager.mapX = -1;
        AccountManager.mapY = -1;
        AccountManager.history = new Vector();
        AccountManager.buffLevel = (byte) 6;
        AccountManager.dirty = true;
    }

    /**
     * Resets every static field to null, zero or false, including the collections that cinitclone
     * creates, so cinitclone has to run again before code relies on those collections existing.
     */
    public static void clears() {
        AccountManager.itemIds = null;
        AccountManager.busy = false;
        guideStep = 0;
        AccountManager.buffer = null;
        AccountManager.connection = null;
        AccountManager.retryCount = 0;
        AccountManager.count = 0;
        AccountManager.mode = 0;
        AccountManager.title = null;
        AccountManager.subtitle = null;
        AccountManager.message = null;
        AccountManager.index = 0;
        AccountManager.cachedType = 0;
        AccountManager.timestamp = 0L;
        AccountManager.cachedLevel = 0;
        AccountManager.accountName = null;
        AccountManager.password = null;
        AccountManager.email = null;
        AccountManager.active = false;
        AccountManager.chatText = null;
        AccountManager.chatTarget = null;
        AccountManager.label = null;
        AccountManager.hint = null;
        AccountManager.detailText = null;
        AccountManager.labelB = null;
        AccountManager.closeText = null;
        AccountManager.list = null;
        AccountManager.lastShortA = 0;
        AccountManager.actionId = (short) 0;
        AccountManager.pageIndex = 0;
        AccountManager.pageCount = 0;
        AccountManager.cursorPos = 0;
        AccountManager.byteA = (byte) 0;
        AccountManager.arrowDir = (byte) 0;
        AccountManager.pendingItems = null;
        AccountManager.decomposeItems = null;
        AccountManager.player = null;
        AccountManager.currentScreen = null;
        AccountManager.cache = null;
        AccountManager.pending = null;
        AccountManager.lookup = null;
        AccountManager.entryCache = null;
        AccountManager.cache2 = null;
        AccountManager.blocks = null;
        AccountManager.blockCount = 0;
        AccountManager.lastTime = 0L;
        AccountManager.pendingCount = 0;
        AccountManager.pendingIndex = 0;
        AccountManager.mapX = 0;
        AccountManager.mapY = 0;
        AccountManager.history = null;
        AccountManager.buffLevel = (byte) 0;
        AccountManager.flags = 0;
        AccountManager.dirty = false;
    }
}
