/*
 * Holds static game-client state and runs player-facing actions: adding friends, using healing
 * items automatically, answering server prompts, editing character and account data, changing
 * passwords, account recovery, and staging items for decomposition. Most actions follow one
 * sequence. They show a PromptForm, block in PromptForm.awaitSession until it returns the
 * filled-in Packet, build a request with PacketFactory and send it with sendAndWait. They then
 * read the reply from PacketFactory.getCurrent and report the result through ScreenBuilder. Shared
 * static fields carry state between calls: lastKey and lastLabel supply the account name and
 * password for account requests. defaultTier is written by refreshBagSlots and read by
 * getPieceTier. decomposeItems is filled by toggleDecomposeItem and read by confirmDecomposeAll.
 */
package game2;
import java.util.Hashtable;
import java.util.Vector;

public final class Game {
    public static Border connection;
    public static Player2 player;

    /**
     * Tier that getPieceTier returns for the own player. refreshBagSlots resets it to 6 and may
     * then replace it with the effect-111 bonus of the item in slot 15, capped at 24.
     */
    private static byte defaultTier;

    public static long lastUpdateTime;

    /**
     * changeAccount copies the new lastKey here and the new lastLabel into errorText.
     * changePassword also writes the new password into errorText.
     */
    public static String dialogText;
    public static String errorText;

    public static TileMap currentDialog;

    public static Hashtable actorTable;
    public static Hashtable effects;
    public static Vector itemList;

    /**
     * Last address entered in requestEmailVerify. It prefills the next email form.
     */
    private static String cachedText;

    /**
     * Runs only with a valid session. The form reply holds a type byte and a string. Type 1 turns
     * the string into an id with GameTables.parseGridCode, using the own player id. Type 2 sends
     * the string as text. Any exception during parsing or I/O shows an input-format error instead
     * of propagating.
     */
    public static void addFriend(ScreenBuilder savedForm) {
        if (!SessionCheck.verifySession()) {
            return;
        }
        try {
            byte bytePara1;
            String strPara1;
            Packet sendPacket = null;
            Packet reader = null;
            PromptForm addFriend = PromptForm.createAddFriendForm();
            reader = PromptForm.awaitSession(addFriend);
            if (reader == null) {
                return;
            }
            bytePara1 = reader.readByte();//type
            strPara1 = reader.readString();
            switch (bytePara1) {
                case 1:
                    sendPacket = PacketFactory.newFriendByName(
                            (byte) 0, GameTables.parseGridCode(strPara1, getPlayerId()));
                    break;
                case 2:
                    sendPacket = PacketFactory.createTextRequest(
                            (byte) 0, strPara1);
                    break;
                default:
                    break;
            }
            // When sendAndWait reports failure, the method returns silently. The success box and
            // the savedForm notification with code 141 happen only after a successful exchange.
            if (!PacketFactory.sendAndWait(sendPacket)) {
                return;
            }
            ScreenBuilder.createError("Th\u00eam b\u1ea1n th\u00e0nh c\u00f4ng");
            if (savedForm != null) {
                savedForm.notifyHandler(141);
            }
        } catch (Exception e) {
            ScreenBuilder.createError("Nh\u1eadp l\u1ed7i, quy c\u00e1ch kh\u00f4ng ph\u00f9 h\u1ee3p");
        }
    }

    /**
     * Stops early when the given player's stat 2 has already reached stat 29. Otherwise it
     * collects qualifying bag items and applies them one at a time, starting with the smallest
     * effect-50 bonus. It stops once stat 2 reaches stat 29 or applyItem fails, then shows one
     * line per item it tried. Exceptions are swallowed.
     */
    public static void useHpPotion(Player2 player) {
        if (player == null) {
            return;
        }
        try {
            int playerHp = player.getStat(2);
            int playerHpMax = player.getStat(29);
            if (playerHp >= playerHpMax) {
                MessageBoard.addNotice("\u0110i\u1ec3m HP \u0111\u1ea7y, kh\u00f4ng c\u1ea7n d\u00f9ng v\u1eadt ph\u1ea9m h\u1ed3i ph\u1ee5c ");
                return;
            }
            Item3 item = null;
            int hpRe;
            Vector hpV = null;
            Item3 hpItem = null;
            // HP items of the own player's bag, sorted by heal amount, smallest first
            if (Game.player != null && Game.player.inventory != null) {
                Inventory bag = Game.player.inventory;
                hpV = new Vector();
                // Bag slots start at index 30, and the upper bound slotCount is included.
                for (int i = 30; i <= bag.slotCount; i++) {
                    item = bag.getItemAt(i);
                    if (item != null) {
                        hpRe = item.getEffectBonus(50);
                        // An item qualifies only if its effect-50 bonus is positive and
                        // isAllowedFor accepts flag 1 or flag 3.
                        if (hpRe > 0 && (item.isAllowedFor(1) || item.isAllowedFor(3))) {
                            if (hpV.isEmpty()) {
                                hpV.insertElementAt(item, 0);
                            } else {
                                boolean check = false;
                                // Inserts the item before the first entry whose bonus is greater
                                // than or equal to its own, so the list stays ascending. Example:
                                // bonuses 100, 50, 100 in slot order give 50, then the second 100,
                                // then the first 100, because an item with an equal bonus goes
                                // ahead of the existing one.
                                for (int m = 0; m < hpV.size(); m++) {
                                    hpItem = (Item3) hpV.elementAt(m);
                                    if (hpRe <= hpItem.getEffectBonus(50)) {
                                        hpV.insertElementAt(item, m);
                                        check = true;
                                        break;
                                    }
                                }
                                // No existing entry is larger, so this item has the largest bonus
                                // so far and goes last.
                                if (!check) {
                                    hpV.addElement(item);
                                }
                            }
                        }
                    }
                }
            }

            // hpV stays null when Game.player or its inventory is null. That case gets the same
            // notice as finding no qualifying items.
            if (hpV == null || hpV.size() <= 0) {
                MessageBoard.addNotice("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m h\u1ed3i HP ");
                return;
            }
            boolean isFull = false;


            StringBuffer hpRet = new StringBuffer();

            for (int j = 0; j < hpV.size(); j++) {
                Item3 itemRoi = (Item3) hpV.elementAt(j);
                if (itemRoi == null) continue;

                int countUsed = 0;

                // lấy số lượng item
                short countHp = itemRoi.category;

                // The item's category value sets how many applications to try. A value of zero or
                // less tries none and reports 0 used.
                for (int i = 0; i < countHp; i++) {
                    // A false result from applyItem ends the whole run, the same way reaching stat
                    // 29 does.
                    if (!applyItem(Game.player, itemRoi, false)) {
                        isFull = true;
                        break;
                    }

                    playerHp = player.getStat(2);
                    countUsed++;

                    // nếu đủ HP
                    if (playerHp >= playerHpMax) {
                        isFull = true;
                        break;
                    }
                }

                // Every item the loop reaches adds a line built from its base name, GameStrings
                // text 64 and the number used. The line is added even when that number is 0.
                hpRet.append(GameUtil.fillPlaceholder("D\u00f9ng %U",
                        new StringBuffer()
                                .append(itemRoi.getBaseNameLine(true))
                                .append(GameStrings.getText(64))
                                .append(countUsed)
                                .append("\n")
                                .toString()));

                // isFull also ends the outer loop, so items with larger bonuses are left untouched
                // once the target is reached or an application fails.
                if (isFull) {
                    break;
                }
            }

            MessageBoard.addAlert(hpRet.toString(), 0);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns true only when inventory slot 1 is empty and exactly one bag item in slots 30
     * through slotCount has type 32. In that case equipItem is called on that item. Zero matches,
     * several matches or an occupied slot 1 change nothing and return false.
     */
    private static boolean useSingleItemOfType(Player2 player) {
        if (player == null) {
            return false;
        }
        Inventory inv = player.inventory;
        if (inv == null) {
            return false;
        }
        Item3 equippedSlot1 = inv.getItemAt(1);
        if (equippedSlot1 != null) {
            return false;
        }

        int countItem = 0;
        Item3 keyItem = null;
        for (int i = 30; i <= inv.slotCount; i++) {
            Item3 item = inv.getItemAt(i);

            if (item == null ) {
                continue;
            }

            if (item.type == 32) {
                keyItem = item;
                countItem++;
            }
        }

        if (countItem == 1) {
            equipItem(player, keyItem);
            return true;
        }
        return false;

    }

    /**
     * Always reads a leading string first. For type -100 it then reads a short store id and asks a
     * question with askWithType mode 3. If the answer is 10, it clears all screens and passes the
     * id to handleCommand with no NPC. Any other type shows the string in a dialog titled with
     * GameStrings text 14.
     */
    public static void handleServerResponse(Packet pkg, int type) {
        if (pkg == null) {
            return;
        }
        String text = pkg.readString();
        if (type == -100) {
            short storeId = pkg.readShort();
            byte select = ScreenBuilder.askWithType("System",
                    GameUtil.fillPlaceholder("%U c\u00f3 v\u00e0o ti\u1ec7m mua kh\u00f4ng?", new StringBuffer().append(text).append("\n").toString()),
                    3);
            if (select == 10) {
                ScreenBuilder.removeAll();
                handleCommand(storeId, (QuestNpc) null);
            }
            return;

        }
        ScreenBuilder.openDialog(GameStrings.getText(14), text, true);
    }

    /**
     * The piece is compared by reference. Only the own player gets defaultTier; every other piece
     * gets 6.
     */
    public static byte getPieceTier(Piece piece){


        if (piece == player) {
            return defaultTier;
        }


          return 6;
    }

    /**
     * Returns true only when the own player exists and getStatus returns 1.
     */
    public static boolean isCharacterActive(byte nationFlag) {
        if (player == null) {
            return false;
        }
        byte nation = player.getStatus();
        if ( nation == 1) {
            return true;
        }
        return false;
    }

    /**
     * With no player or no inventory, the previous tier stays. Otherwise the tier resets to 6
     * first, so an empty slot 15 or a non-positive bonus leaves it at 6. A positive effect-111
     * bonus becomes the tier, capped at 24. For example, a bonus of 30 gives 24, 10 gives 10 and 3
     * gives 3.
     */
    public static void refreshBagSlots() {
        if (player == null || player.inventory == null) {
            return;
        }

        defaultTier = 6;

        Item3 titleItem = player.inventory.getItemAt(15);
        if (titleItem == null) {
            return;
        }

        int bonus = titleItem.getEffectBonus(111);
        if (bonus >= 24) {
            bonus = 24;
        }
        if (bonus > 0) {
            defaultTier = (byte) bonus;
        }
    }

    /**
     * Shows an error box when the player has neither a buff nor the blessing. The blessing line
     * carries its own color markup. The buff description from GameTables.describeBuff is appended,
     * and colorText then wraps the whole accumulated string: green (0x00ff00) for a positive buff
     * value, red (0xff0000) otherwise. If the text is blank after describeBuff, nothing is shown.
     */
    public static void showBuffInfo() {
        if (player == null) {
            return;
        }
        if (!player.hasBuff() && !player.hasNationBlessing()) {
            ScreenBuilder.createError("Kh\u00f4ng c\u00f3 hi\u1ec7u \u1ee9ng BUFF!");
            return;
        }
        String info = "";

        if (player.hasNationBlessing()) {
            info += "/c00FF00Qu\u1ed1c gia ch\u00fac ph\u00fac (+5% m\u1ecdi thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n)/p\n";
        }

        if (player.hasBuff()) {
            short type = player.buffValueA;
            short value = player.buffValueB;
            info += GameTables.describeBuff(type, value);
            if (StringUtil.isBlank(info)) {
                return;
            }
            info = ColorText.colorText(info, value > 0 ? 0x00ff00 : 0xff0000);
        }
        ScreenBuilder.createError(info);
    }

    /**
     * Full-mode edit; the item key -1 is not read in that mode.
     */
    public static boolean editCharacter() {
        return updateCharacterInfo(true, -1);
    }

    /**
     * In full mode the edit is allowed only when the current name passes isGuestName, and the new
     * name is sent alone. Otherwise the name is sent with itemKey, and one use of the item at that
     * key is consumed after success. The first reply byte decides the outcome. A negative byte
     * shows the following reason string, with the box given kind 101 in full mode, and changes
     * nothing. Zero or positive renames the local player.
     */
    private static boolean updateCharacterInfo(boolean fullMode, int itemKey) {

        if (player == null) {
            ScreenBuilder.createError("H\u00e3y \u0111\u0103ng nh\u1eadp v\u00e0o game!");
            return false;
        }

        String fullName = player.getName();
        if (fullMode && !isGuestName(fullName)) {
            return false;
        }

        PromptForm gdCard = PromptForm.createEditCharacterForm("");
        Packet input = PromptForm.awaitSession(gdCard);
        if (input == null) {
            return false;
        }

        String newName = input.readString();
        if (StringUtil.isBlank(newName)) {
            return false;
        }

        Packet request;
        if (fullMode) {
            request = PacketFactory.stringPacketF(newName);
        } else {
            request = PacketFactory.stringIntPacket(newName, itemKey);
        }

        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }

        Packet result = PacketFactory.getCurrent();
        if (result == null) {
            return false;
        }

        byte code = result.readByte();
        if (code < 0) {
            String errReason = result.readString();
            ScreenBuilder errorBox = ScreenBuilder.createInfo(errReason);
            if (fullMode) {
                errorBox.setKind((byte) 101);
            }
            return false;
        }

        // The local name changes only after the server reply was accepted.
        player.setName(newName);

        if (fullMode) {
            StringBuffer cardInfoBuffer = new StringBuffer();
            // Only reply code 1 carries a card list. It is read into the buffer that becomes part
            // of the success message.
            if (code == 1) {
                PacketFactory.readCardList(result, player, cardInfoBuffer);
            }
            String msg = "S\u1eeda th\u00f4ng tin nh\u00e2n v\u1eadt th\u00e0nh c\u00f4ng!\n"
                    + cardInfoBuffer.toString();

            // Runs with the new name already set, so isGuestName in promptAccountEdit checks the
            // new name.
            promptAccountEdit(true, false);
            ScreenBuilder.createError(msg);
        } else {
            if (player.inventory != null) {
                player.inventory.useItemAt((short) itemKey, 1);
            }
            ScreenBuilder.createError("S\u1eeda th\u00f4ng tin nh\u00e2n v\u1eadt th\u00e0nh c\u00f4ng!");
        }

        return true;
    }

    /**
     * Returns true while an edit is still due: the player's name passes isGuestName, or the stored
     * account name lastKey passes isGdAccount. With showCommand set, a player whose health is
     * below 1 makes it return false at once. With showDialog set, it opens a choice form with
     * action 11254 (kind 15) or 11255 (kind 16), plus a cancel entry with id -1, handled by the
     * shared ActionHandler.
     */
    public static boolean promptAccountEdit(boolean showDialog, boolean showCommand) {


        Piece p = Game.player;
        String name = "";
        if (p != null) {
            name = p.getName();
            if (showCommand && p.getHealth() < 1) {
                return false;
            }
        }

        if (isGuestName(name)) {
            if (showDialog) {
                ScreenBuilder.removeAll();
                String format = GameUtil.fillPlaceholder("Ch\u00e0o %U, h\u00e3y s\u1eeda th\u00f4ng tin nh\u00e2n v\u1eadt s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng phong ph\u00fa!",
                        p.getName());

                Vector labels = new Vector();
                Vector ids = new Vector();

                StringUtil.addOption(labels, "S\u1eeda th\u00f4ng tin nh\u00e2n v\u1eadt", ids, 11254);
                StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                String acts = StringUtil.joinOptions(labels);
                ScreenBuilder.openChoiceForm(format, acts, ids,  ActionHandler.getInstance(), (byte) 15, null);
            }
            return true;
        }

        String accountName = Game.lastKey;
        if (isGdAccount(accountName)) {
            // A screen already matching 15 and 16 counts as the prompt being shown, so no second
            // form opens and true is returned.
            if (ScreenBuilder.findMatch(15, 16) != null) {
                return true;
            }
            if (showDialog) {
                // Existing screens are cleared first only while MainCanvas.state is 20.
                if (MainCanvas.state == 20) {
                    ScreenBuilder.removeAll();
                }
                String format = GameUtil.fillPlaceholder("T\u00e0i kho\u1ea3n %U, h\u00e3y s\u1eeda th\u00f4ng tin t\u00e0i kho\u1ea3n!",
                        accountName);

                Vector labels = new Vector();
                Vector ids = new Vector();

                StringUtil.addOption(labels, "S\u1eeda th\u00f4ng tin t\u00e0i kho\u1ea3n ", ids, 11255);
                StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                String acts = StringUtil.joinOptions(labels);

                ScreenBuilder.openChoiceForm(format, acts, ids, ActionHandler.getInstance(), (byte) 16, null);
            }

            return true;
        }
        return false;
    }

    /**
     * Opens a menu with actions 11258 and 11270 and a cancel entry with id -1, routed to the
     * shared ActionHandler with kind 25.
     */
    public static void showSecurityMenu() {
        Vector labels = new Vector();
        Vector ids = new Vector();

        StringUtil.addOption(labels, "Trang ch\u1ee7", ids, 11258);
        StringUtil.addOption(labels, "S\u1eeda m\u1eadt m\u00e3", ids, 11270);
        StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
        String acts = StringUtil.joinOptions(labels);
        ScreenBuilder.openMenu(acts, ids, -1, ActionHandler.getInstance(), (byte) 25, null);
    }

    /**
     * Acts only when lastKey passes isGdAccount. It sends the current name, the password from
     * lastLabel, the new name and the new mail in one request.
     */
    public static void changeAccount() {

        String userName = lastKey, passWord = lastLabel;
        if (isGdAccount(userName)) {
            Packet reader = null;
            PromptForm gdCard = PromptForm.createEditAccountForm("", "");
            reader = PromptForm.awaitSession(gdCard);
            if (reader == null) {
                return;
            }
            String newName = reader.readString();
            String newMail = reader.readString();
            if (StringUtil.isBlank(newName) || StringUtil.isBlank(newMail)) {
                return;
            }
            Packet sendPacket = PacketFactory.stringPacketQuad(userName, passWord, newName, newMail);
            if (!PacketFactory.sendAndWait(sendPacket)) {
                return;
            }
            Packet retPacket = PacketFactory.getCurrent();
            if (retPacket == null) {
                return;
            }
            byte aRet = retPacket.readByte();
            // A negative code shows the server message with kind 102. Code -4 carries one more
            // string, which is read and discarded.
            if (aRet < 0) {
                String msg = retPacket.readString();
                ScreenBuilder me = ScreenBuilder.createInfo(msg);
                me.setKind((byte) 102);
                if (aRet == -4) {
                    retPacket.readString();
                }
                return;
            }
            // On success lastKey takes the new name and lastLabel the new mail. Both are copied
            // into dialogText and errorText and written out with SaveData.save.
            lastKey = newName;
            lastLabel = newMail;
            dialogText = Game.lastKey;
            errorText  = Game.lastLabel;
            SaveData.save();

            ScreenBuilder.createError("S\u1eeda th\u00f4ng tin t\u00e0i kho\u1ea3n th\u00e0nh c\u00f4ng!");

        }
    }

    /**
     * The credentials come from the form, not from lastKey, so this can change any account. The
     * HTTP link is opened first when isHttpOpen is false; a failed connect stops with a message.
     * The quad request carries an empty third field.
     */
    public static boolean changePassword() {
        Packet cachePacket = null;
        PromptForm passForm = PromptForm.createChangePasswordForm();
        cachePacket = PromptForm.awaitSession(passForm);
        if (cachePacket == null) {
            return false;
        }
        String userName = cachePacket.readString();
        String oldPass = cachePacket.readString();
        String newPass = cachePacket.readString();
        if (!PacketFactory.isHttpOpen() && !PacketFactory.connectHttp()) {
            ScreenBuilder.createError("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return false;
        }
        Packet sendPacket = PacketFactory.stringPacketQuad(userName, oldPass, "", newPass);
        if (!PacketFactory.sendAndWait(sendPacket)) {
            return false;
        }
        Packet retPacket = PacketFactory.getCurrent();
        if (retPacket == null) {
            return false;
        }
        byte aRet = retPacket.readByte();
        if (aRet < 0) {
            String msg = retPacket.readString();
            ScreenBuilder.createInfo(msg);
            return false;
        }
        // After a non-negative reply, a boolean sets or clears player flag bit 1048576 (1 << 20).
        boolean hasMailAuth = retPacket.readBoolean();
        Piece player = Game.player;
        if (player == null) {
            return false;
        }
        if (hasMailAuth) {
            player.setFlagBits(1048576);
        } else {
            player.clearFlagBits(1048576);
        }
        // The saved password is replaced only when the changed account equals lastKey. Changing
        // another account's password leaves the stored credentials as they are.
        if (lastKey != null && lastKey.equals(userName)) {
            lastLabel = newPass;
            errorText = newPass;

            SaveData.save();
        }

        ScreenBuilder.createError("Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * Request 10011 with mode byte 3 asks the server what the form should show. The reply type
     * byte is followed by a content string only when the type is 2. The form's two strings then go
     * into stringPairPacketE. A reply of 1 or 2 selects the message to show. Any other reply shows
     * nothing, yet the method still returns true.
     */
    public static boolean requestRecoveryByEmail() {
        if (!PacketFactory.isHttpOpen() && !PacketFactory.connectHttp()) {
            ScreenBuilder.createError("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return false;
        }

        Packet cachePacket = null;
        Packet reqPacket = new Packet(10011);
        reqPacket.writeByte((byte) 3);
        if (!PacketFactory.sendAndWait(reqPacket)) {
            return false;
        }
        if ((cachePacket = PacketFactory.getCurrent()) == null) {
            return false;
        }
        byte type = cachePacket.readByte();
        String content = "";
        if (type == 2) {
            content = cachePacket.readString();
        }
        PromptForm cardForm = PromptForm.createCancelRegisterForm(type, content);
        cachePacket = PromptForm.awaitSession(cardForm);
        if (cachePacket == null) {
            return false;
        }

        // Java evaluates arguments left to right, so the first string read from the form becomes
        // the first field.
        Packet sendPacket = PacketFactory.stringPairPacketE(cachePacket.readString(), cachePacket.readString());
        if (!PacketFactory.sendAndWait(sendPacket)) {
            return false;
        }

        Packet retPacket = PacketFactory.getCurrent();
        byte aRet = retPacket.readByte();
        if (aRet == 1) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, h\u00e3y \u0111\u1ee3i th\u00f4ng b\u00e1o c\u1ee7a h\u1ec7 th\u1ed1ng.");
        } else if (aRet == 2) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, trong 30 ph\u00fat h\u00e3y v\u00e0o h\u00f2m th\u01b0 \u0111\u1ec3 ti\u1ebfn h\u00e0nh b\u01b0\u1edbc ti\u1ebfp theo.");
        }

        return true;
    }

    /**
     * Same exchange as requestRecoveryByEmail, but uses mode byte 2 and a single form string sent
     * through stringPacketG.
     */
    public static boolean requestRecoveryByCode() {
        if (!PacketFactory.isHttpOpen() && !PacketFactory.connectHttp()) {
            ScreenBuilder.createError("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return false;
        }

        Packet cachePacket = null;
        Packet reqPacket = new Packet(10011);
        reqPacket.writeByte((byte) 2);
        if (!PacketFactory.sendAndWait(reqPacket)) {
            return false;
        }
        if ((cachePacket = PacketFactory.getCurrent()) == null) {
            return false;
        }
        byte type = cachePacket.readByte();
        String content = "";
        if (type == 2) {
            content = cachePacket.readString();
        }

        PromptForm cardForm = PromptForm.createRecoverAccountForm(type, content);
        cachePacket = PromptForm.awaitSession(cardForm);
        if (cachePacket == null) {
            return false;
        }

        String sendMsg = cachePacket.readString();

        Packet sendPacket = PacketFactory.stringPacketG(sendMsg);
        if (!PacketFactory.sendAndWait(sendPacket)) {
            return false;
        }
        Packet retPacket = PacketFactory.getCurrent();
        byte aRet = retPacket.readByte();
        if (aRet == 1) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, h\u00e3y \u0111\u1ee3i th\u00f4ng b\u00e1o c\u1ee7a h\u1ec7 th\u1ed1ng.");
        } else if (aRet == 2) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, h\u00e3y v\u00e0o h\u00f2m th\u01b0 \u0111\u1ec3 xem th\u00f4ng tin.");
        }

        return true;

    }

    /**
     * Same exchange with mode byte 1; the form's two strings go into stringPairPacketD.
     */
    public static boolean requestRecoveryNotice() {
        if (!PacketFactory.isHttpOpen() && !PacketFactory.connectHttp()) {
            ScreenBuilder.createError("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return false;
        }

        Packet cachePacket = null;
        Packet reqPacket = new Packet(10011);
        reqPacket.writeByte((byte) 1);
        if (!PacketFactory.sendAndWait(reqPacket)) {
            return false;
        }
        if ((cachePacket = PacketFactory.getCurrent()) == null) {
            return false;
        }
        byte type = cachePacket.readByte();
        String content = "";
        if (type == 2) {
            content = cachePacket.readString();
        }
        PromptForm cardForm = PromptForm.createRecoveryNoticeForm(type, content);
        cachePacket = PromptForm.awaitSession(cardForm);
        if (cachePacket == null) {
            return false;
        }
        Packet sendPacket = PacketFactory.stringPairPacketD(cachePacket.readString(), cachePacket.readString());
        if (!PacketFactory.sendAndWait(sendPacket)) {
            return false;
        }
        Packet retPacket = PacketFactory.getCurrent();
        byte aRet = retPacket.readByte();
        if (aRet == 1) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, h\u00e3y \u0111\u1ee3i th\u00f4ng b\u00e1o c\u1ee7a h\u1ec7 th\u1ed1ng.");
        } else if (aRet == 2) {
            ScreenBuilder.createError("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, h\u00e3y v\u00e0o h\u00f2m th\u01b0 \u0111\u1ec3 xem th\u00f4ng tin.");
        }

        return true;
    }

    /**
     * The form is prefilled with cachedText, and the request reuses lastKey and lastLabel as the
     * name and password. Only after a successful send do cachedText and savedEmail take the
     * entered address and get persisted by SaveData.save. The confirmation shows that address in
     * color 0xff00.
     */
    public static boolean requestEmailVerify(boolean isIW) {
        String userName = lastKey;
        String passWord = lastLabel;
        PromptForm gdCard = PromptForm.createPhoneOrEmailForm(cachedText, false);
        Packet reader = PromptForm.awaitSession(gdCard);

        if (reader == null) {
            return false;
        }

        String email = reader.readString();
        Packet sendPacket = PacketFactory.stringFlagPacket(userName, passWord, email, false);
        if (!PacketFactory.sendAndWait(sendPacket)) {
            return false;
        }
        //dat lai cache
        cachedText = email;
        savedEmail = email;
        SaveData.save();
        ScreenBuilder.createError(GameUtil.fillPlaceholder("%U h\u00e3y nh\u1edb k\u0129!",
                new StringBuffer().append("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u, trong 30 ph\u00fat h\u00e3y v\u00e0o h\u00f2m th\u01b0 \u0111\u1ec3 ti\u1ebfn h\u00e0nh b\u01b0\u1edbc ti\u1ebfp theo.").append("\n").append(ColorText.colorText(new StringBuffer().append("Email \u0111\u0103ng k\u00ed c\u1ee7a b\u1ea1n l\u00e0 ").append(cachedText).append("!").toString(), 0xff00)).append("\n").toString()));

        return true;
    }

    /**
     * Items staged for decomposition. The vector is created on the first toggle and read by
     * confirmDecomposeAll.
     */
    public static Vector decomposeItems;

    /**
     * Runs only with a valid session. It lists non-null staged items and sums their value fields.
     * The fee is half of that sum using integer division, so values 5 and 8 give 13 / 2 = 6. This
     * method sends nothing itself. Confirming picks action 11182 in a choice form of kind 25, and
     * nHandler is passed along to that form.
     */
    public static boolean confirmDecomposeAll(ScreenBuilder nHandler) {
        if (!SessionCheck.verifySession()) {
            return false;
        }

        Vector ditems = decomposeItems;
        if (ditems == null || ditems.isEmpty()) {
            ScreenBuilder.createError("H\u00e3y \u0111\u1eb7t trang b\u1ecb c\u1ea7n ph\u00e2n gi\u1ea3i v\u00e0o \u00f4 ph\u00e2n gi\u1ea3i!");
            return false;
        }

        String itemNameList = "";
        int itemNhibac = 0;
        Item3 item = null;
        for (int i = 0; i < ditems.size(); i++) {
            item = (Item3) ditems.elementAt(i);
            if (item == null) {
                continue;
            }
            itemNameList += item.getBaseNameLine(true) + "\n";
            itemNhibac += item.value;
        }

        // If every staged entry is null, the name list is blank and gets the same treatment as an
        // empty vector.
        if (StringUtil.isBlank(itemNameList)) {
            ScreenBuilder.createError("H\u00e3y \u0111\u1eb7t trang b\u1ecb c\u1ea7n ph\u00e2n gi\u1ea3i v\u00e0o \u00f4 ph\u00e2n gi\u1ea3i!");
            return false;
        }

        // Integer division rounds down, so a single item worth 1 costs 0.
        itemNhibac = itemNhibac / 2;

        String msg = GameUtil.formatArgs("/cFF0000Ch\u00fa \u00fd sau khi ph\u00e2n gi\u1ea3i kh\u00f4ng th\u1ec3 ho\u00e0n nguy\u00ean!/p\nC\u1ea7n thu ph\u00ed: /cc45712%U/p Danh s\u00e1ch trang b\u1ecb ph\u00e2n gi\u1ea3i nh\u01b0 sau: %U",
                new String[]{
                        new StringBuffer().append("B\u1ea1c").append(itemNhibac).append("\n").toString(),
                        new StringBuffer().append("\n").append(itemNameList).toString()
                });

        Vector labels = new Vector();
        Vector  ids = new Vector();

        StringUtil.addOption(labels, "Ph\u00e2n gi\u1ea3i t\u1ea5t c\u1ea3", ids, 11182);
        StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
        String acts = StringUtil.joinOptions(labels);
        ScreenBuilder.openChoiceForm(msg, acts, ids, ActionHandler.getInstance(), (byte) 25, nHandler);

        return true;
    }

    /**
     * Runs only with a valid session and a non-null item. Adding is refused once 30 entries are
     * staged. Nothing stops the same item from being added twice, which gives two entries. Removal
     * uses removeElement, which drops the first equal entry.
     */
    public static boolean toggleDecomposeItem(ScreenBuilder handler, Item3 item, boolean toAdd) {
        if (!SessionCheck.verifySession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (decomposeItems == null) {
            decomposeItems = new Vector();
        }

        if (toAdd) {
            if (decomposeItems.size() >= 30) {
                ScreenBuilder.createError("V\u1eadt ph\u1ea9m \u00f4 ph\u00e2n gi\u1ea3i kh\u00f4ng qu\u00e1 30 c\u00e1i!");
                return false;
            }
            decomposeItems.addElement(item);
        } else {
            decomposeItems.removeElement(item);
        }
        // The sealed flag follows toAdd even when the item being removed was not in the list. The
        // handler then receives code 150.
        item.setSealed(toAdd);
        if (handler != null) {
            handler.notifyHandler(150);
        }

        return true;
    }


    public static int counter3;
    public static byte flag;
    public static byte byteTwo;
    /**
     * Account name used by the account requests. lastLabel below is sent with it as the password.
     */
    public static String lastKey;
    public static String lastLabel;
    public static int count;
    public static int counter2;
    public static int serverIndex;
    public static int clickCount;
    public static int []cachedInts;
    /**
     * Written by requestEmailVerify just before SaveData.save.
     */
    private static String savedEmail;


}
