package game3;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher2 {
    public static int[] slots;
    public static boolean busy;
    private static int counter;
    private static int[] hintRect;
    public static BagHelper bagHelper;
    private static byte hintTicks;
    public static int selectedIndex;
    public static int count;
    public static String caption;
    public static String lineTwo;
    public static String headerText;
    public static int count2;
    public static int count3;
    public static long timestamp;
    public static int mode;
    public static String username;
    public static String password;
    private static String email;
    public static boolean paused;
    public static String keyA;
    public static String bgmName;
    public static String hintText;
    public static String detailText;
    private static String partnerText;
    private static String labelB;
    private static String cacheKey;
    public static Vector entries;
    public static short levelLimit;
    public static short forgeType;
    public static int state;
    public static int pendingCount;
    public static int mode2;
    public static byte mode3;
    public static byte hintMode;
    public static Vector candidates;
    public static Vector decomposeItems;
    public static Player2 player;
    public static DialogBox currentDialog;
    public static Hashtable cache;
    private static Vector activeEffects;
    private static Hashtable tickets;
    public static Hashtable itemDefs;
    public static Hashtable cache2;
    private static ObjectEntry[] objects;
    private static int cursor2;
    public static long lastTime;
    private static int cycle;
    private static int fusionCostB;
    public static int battleTimer;
    public static int spawnCount;
    public static Vector bag;
    private static byte buffLevel;
    public static int cursor;
    private static boolean initialized;

    /**
     * Needs access, a local player available for marriage, and a unit of type 3 in the unit list.
     * The first such unit becomes the partner.
     */
    public static void requestMarriage() {
        if (!Access.isAllowed()) {
            return;
        }
        if (player == null) {
            return;
        }
        if (!player.isAvailableForMarriage()) {
            Screen.createErrorWindow("Cần tổ đội 2 người với đối tượng kết hôn mới có thể yêu cầu kết hôn!");
            return;
        }
        if (player.getUnitList() == null || player.getUnitList().isEmpty()) {
            return;
        }
        MapObject partner = null;
        for (int i = 0; i < player.getUnitList().size(); i++) {
            MapObject mapObject;
            if ((mapObject = (MapObject) player.getUnitList().elementAt(i)) != null && mapObject.getType() == 3) {
                partner = mapObject;
                break;
            }
        }
        if (partner == null) {
            return;
        }
        byte result;
        if ((result = Screen.runDialogWithIcon("Kết hôn", Formatter.formatArgs("Mi có đồng ý cùng /c00FF00%U/p kết thành phu thê?\n1.Phu thê đồng thời online, nhận được exp x /cFFFF001.1/p (Bao gồm exp nhiệm vụ).\n2.Giữa phu thê /cFFFF00dịch chuyển/p không cần đá dịch chuyển.\n3.Hai bên kết hôn cần giao: /cFFFF00%U/p.", new String[]{
                partner.getName(),
                getPartnerText()
        }), 6)) == 20) {
            return;
        }
        Packet buf;
        if (!PacketFactory.sendSimple(buf = PacketFactory.newMailboxRequest())) {
            return;
        }
        Screen.createErrorWindow("Yêu cầu kết hôn thành công, hãy đợi đối phương trả lời!");
    }

    /**
     * Rejects null targets and levels below 1. The effect check applies only when the target is
     * the local player.
     */
    public static boolean isValidTarget(Player2 player2) {
        if (player2 == null) {
            return false;
        }
        if (player2.getLevel() < 1) {
            return false;
        }
        if (player2 == player && lacksEffect(player2)) {
            return false;
        }
        return true;
    }

    /**
     * True unless inventory slot 17 holds an item whose expireTime is still in the future. A
     * missing player or inventory counts as lacking it.
     */
    public static boolean lacksEffect(Player2 player2) {
        if (player2 == null) {
            return true;
        }
        if (player2.inventory == null) {
            return true;
        }
        Item3 item3;
        if ((item3 = player2.inventory.getItem(17)) != null && item3.expireTime - System.currentTimeMillis() > 0L) {
            return false;
        }
        return true;
    }

    // Mode 1 previews the star upgrade, mode 2 performs it, mode 3 applies the result after locking.
    public static String upgradeStars(Screen screen, Item3 itemToEnhance, byte enhancementMode, boolean useCurrentDialog) {
        Player2 localPlayer;
        Inventory playerInventory;
        if (itemToEnhance == null || (localPlayer = player) == null || (playerInventory = localPlayer.inventory) == null) {
            return "";
        }
        String windowContent = "";
        // Only the mode that changes the item needs the access check. Preview and lock requests go
        // out without it.
        if (enhancementMode == 2 && !Access.isAllowed()) {
            return "";
        }
        Packet responsePacket;
        (responsePacket = new Packet(11506)).write(itemToEnhance.useType);
        responsePacket.write(itemToEnhance.code);
        responsePacket.write(enhancementMode);
        if (!PacketFactory.sendSimple(responsePacket)) {
            return "";
        }
        Packet currentRequest;
        if ((currentRequest = PacketFactory.getCurrentRequest()) == null) {
            return "";
        }
        byte b;
        // A negative first byte means the request was refused, and no further result fields
        // follow. For -10 the reply carries an item name and a short id. If the player answers 10
        // to the shop prompt, every window closes and the id goes to handleMenuAction. For -7,
        // windows 15 and 49 close before the message is shown.
        if ((b = currentRequest.readByte()) < 0) {
            if (b == -10) {
                String itemName = currentRequest.readString();
                short enhancementCount = currentRequest.readShort();
                byte result;
                if ((result = Screen.runDialogWithIcon(Strings.getText(15), Formatter.fillPlaceholder("%U\n vào tiệm mua không?", itemName), 3)) == 10) {
                    Screen.closeAll();
                    handleMenuAction(enhancementCount, (ObjectEntry) null);
                }
            } else if (b == -7) {
                Screen.closeWindows(15, 49);
                Screen.createErrorWindow(currentRequest.readString());
            } else {
                Screen.createErrorWindow(currentRequest.readString());
            }
            return "";
        }
        if (enhancementMode == 2) {
            // These reads must stay in this order even where a value goes unused, such as the
            // skipped int. Every later read depends on the position in the packet.
            short itemUseType = currentRequest.readShort();
            byte oldStarLevel = currentRequest.readByte();
            currentRequest.readInt();
            // The server reports how many of this use type were spent, and the local inventory is
            // reduced to match. A count of zero or less leaves it as it is.
            if (oldStarLevel > 0) {
                playerInventory.reduceItem(itemUseType, (int) oldStarLevel);
            }
            String notificationMessage = "Trang bị /c00ff00 thăng sao thành công/p!\n";
            if (currentRequest.readBoolean()) {
                // On success the new item data is decoded into the same object the caller passed
                // in, so callers holding that reference see the change.
                Item3.decodeFull(itemToEnhance, currentRequest);
                if (itemToEnhance != null) {
                    localPlayer.inventory.updateItem(itemToEnhance, itemToEnhance.useType);
                }
            } else {
                notificationMessage = "Trangbị /cff0000 thăng sao thất bại! \n";
            }
            ChatLog.clearDialogs();
            ChatLog.addDialog(notificationMessage);
            Screen.showNotice();
            if (screen == null) {
                return "";
            }
            Screen parentScreen;
            if ((parentScreen = screen.getParent()) != null) {
                parentScreen.notifyHandler(50);
            }
            Screen screenToUpdate;
            Screen.applyContact(screenToUpdate = Screen.findWindow(2), (Object) player, false);
            // Runs the upgrade again in preview mode so the open dialog shows the new state and
            // the next cost. Mode 1 never calls back into itself, so this goes only one level
            // deep.
            upgradeStars(screen, itemToEnhance, (byte) 1, true);
        } else {
            if (currentRequest.readBoolean()) {
                // Counted before the reply is parsed, so the token count shown is the one held
                // when the preview was requested.
                int starUpgradeTokenCount = playerInventory.countItem(40021);
                Player2 currentPlayer;
                Inventory currentInventory;
                if (itemToEnhance != null && currentRequest != null && (currentPlayer = player) != null && (currentInventory = currentPlayer.inventory) != null) {
                    StringBuffer enhancementInfo = new StringBuffer();
                    if (enhancementMode == 3) {
                        enhancementInfo.append("Sau khi khóa");
                    }
                    enhancementInfo.append(new StringBuffer().append(itemToEnhance.getShortDescription()).append("\n").toString());
                    // All ten fields are read before any is checked, because the attack block that
                    // follows is read from the position after them.
                    byte newStarLevel = currentRequest.readByte();
                    byte successRate = currentRequest.readByte();
                    short slashDefense = currentRequest.readShort();
                    short pierceDefense = currentRequest.readShort();
                    short magicDefense = currentRequest.readShort();
                    short effect1Value = currentRequest.readShort();
                    short effect2Value = currentRequest.readShort();
                    short effect3Value = currentRequest.readShort();
                    short lockEffect1Value = currentRequest.readShort();
                    short lockEffect2Value = currentRequest.readShort();
                    if (enhancementMode == 1) {
                        enhancementInfo.append(Formatter.formatArgs("Thăng sao: %U --> %U \n", new String[]{
                                starText(itemToEnhance.starLevel, itemToEnhance.maxStars),
                                starText(newStarLevel, itemToEnhance.maxStars)
                        }));
                    } else if (enhancementMode == 3) {
                        enhancementInfo.append("Tính chất thay đổi như sau: \n");
                        enhancementInfo.append(new StringBuffer().append(Strings.getText(212)).append(": ").append(starText(newStarLevel, itemToEnhance.maxStars)).append("\n").toString());
                    }
                    // A zero in the reply means the field does not change, so the line is left
                    // out.
                    if (slashDefense != 0) {
                        enhancementInfo.append(Formatter.formatArgs("Hộ giáp chém:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.slashDefense).append("").toString(),
                                ColorText.highlight(new StringBuffer().append(slashDefense).append("").toString(), compareColor(itemToEnhance.slashDefense, slashDefense))
                        }));
                    }
                    if (pierceDefense != 0) {
                        enhancementInfo.append(Formatter.formatArgs("Hộ giáp đâm:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.pierceDefense).append("").toString(),
                                ColorText.highlight(new StringBuffer().append(pierceDefense).append("").toString(), compareColor(itemToEnhance.pierceDefense, pierceDefense))
                        }));
                    }
                    if (magicDefense != 0) {
                        enhancementInfo.append(Formatter.formatArgs("Hộ giáp ma pháp:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.magicDefense).append("").toString(),
                                ColorText.highlight(new StringBuffer().append(magicDefense).append("").toString(), compareColor(itemToEnhance.magicDefense, magicDefense))
                        }));
                    }
                    // The current figure comes from calcEnhancedValue using the item's present
                    // star level and lock state, so both sides of the arrow are on the same scale.
                    // Effect slots with type 0, or with a code that isNotSpecialCode rejects, are
                    // skipped.
                    if (effect1Value != 0 && itemToEnhance.effect1Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect1Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect1Value, itemToEnhance.maxStars, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect1Type));
                        enhancementInfo.append(Formatter.formatArgs("Hiệu ứng 1:  %U -> %U \n", new String[]{
                                Rules.describePower(itemToEnhance.effect1Type, currentValue),
                                ColorText.highlight(Rules.describePower(itemToEnhance.effect1Type, effect1Value), compareColor(currentValue, effect1Value))
                        }));
                    }
                    if (effect2Value != 0 && itemToEnhance.effect2Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect2Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect2Value, itemToEnhance.maxStars, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect2Type));
                        enhancementInfo.append(Formatter.formatArgs("Hiệu ứng 2:  %U -> %U \n", new String[]{
                                Rules.describePower(itemToEnhance.effect2Type, currentValue),
                                ColorText.highlight(Rules.describePower(itemToEnhance.effect2Type, effect2Value), compareColor(currentValue, effect2Value))
                        }));
                    }
                    if (effect3Value != 0 && itemToEnhance.effect3Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect3Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect3Value, itemToEnhance.maxStars, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect3Type));
                        enhancementInfo.append(Formatter.formatArgs("Hiệu ứng 3:  %U -> %U \n", new String[]{
                                Rules.describePower(itemToEnhance.effect3Type, currentValue),
                                ColorText.highlight(Rules.describePower(itemToEnhance.effect3Type, effect3Value), compareColor(currentValue, effect3Value))
                        }));
                    }
                    if (lockEffect1Value != 0 && itemToEnhance.lockEffect1Type != 0 && Item3.isNotSpecialCode(itemToEnhance.lockEffect1Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.lockEffect1Value, itemToEnhance.maxStars, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.lockEffect1Type));
                        enhancementInfo.append(Formatter.formatArgs("Khóa hiệu ứng1:  %U -> %U \n", new String[]{
                                Rules.describePower(itemToEnhance.lockEffect1Type, currentValue),
                                ColorText.highlight(Rules.describePower(itemToEnhance.lockEffect1Type, lockEffect1Value), compareColor(currentValue, lockEffect1Value))
                        }));
                    }
                    if (lockEffect2Value != 0 && itemToEnhance.lockEffect2Type != 0 && Item3.isNotSpecialCode(itemToEnhance.lockEffect2Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.lockEffect2Value, itemToEnhance.maxStars, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.lockEffect2Type));
                        enhancementInfo.append(Formatter.formatArgs("Khóa hiệu ứng2:  %U -> %U \n", new String[]{
                                Rules.describePower(itemToEnhance.lockEffect2Type, currentValue),
                                ColorText.highlight(Rules.describePower(itemToEnhance.lockEffect2Type, lockEffect2Value), compareColor(currentValue, lockEffect2Value))
                        }));
                    }
                    // Only the star level and the three defenses are written back here. The effect
                    // values are shown but not stored on the item.
                    if (enhancementMode == 3) {
                        itemToEnhance.starLevel = newStarLevel;
                        itemToEnhance.slashDefense = slashDefense;
                        itemToEnhance.pierceDefense = pierceDefense;
                        itemToEnhance.magicDefense = magicDefense;
                    }
                    // The attack pair is present only when this flag is set. The highlight colour
                    // compares only the maximum attack, for example 10~20 -> 12~18 shows red.
                    boolean hasAttackInfo = currentRequest.readBoolean();
                    if (hasAttackInfo) {
                        short newMinAttack = currentRequest.readShort();
                        short newMaxAttack;
                        if ((newMaxAttack = currentRequest.readShort()) != 0) {
                            enhancementInfo.append(Formatter.formatArgs("Tấn công:  %U -> %U \n", new String[]{
                                    new StringBuffer().append(itemToEnhance.minAttack).append("~").append(itemToEnhance.maxAttack).toString(),
                                    ColorText.highlight(new StringBuffer().append(newMinAttack).append("~").append(newMaxAttack).toString(), compareColor(itemToEnhance.maxAttack, newMaxAttack))
                            }));
                        }
                        // In lock mode the inventory copy and the character window are refreshed
                        // after the attack values change.
                        if (enhancementMode == 3) {
                            itemToEnhance.minAttack = newMinAttack;
                            itemToEnhance.maxAttack = newMaxAttack;
                            if (itemToEnhance != null) {
                                currentInventory.updateItem(itemToEnhance, itemToEnhance.useType);
                            }
                            Screen characterWindow;
                            Screen.applyContact(characterWindow = Screen.findWindow(2), (Object) player, false);
                        }
                    }
                    if (enhancementMode == 1) {
                        enhancementInfo.append(Formatter.fillPlaceholder("\nVé Thăng Sao còn dư:  /cFFFF00%U/p  \n", new StringBuffer().append(starUpgradeTokenCount).append("").toString()));
                        enhancementInfo.append(Formatter.fillPlaceholder("Tỉ lệ thành công /cFFFF00%U%/p, thăng sao thất bại không ảnh hưởng tới thuộc tính hiện tại.", new StringBuffer().append(successRate).append("").toString()));
                    }
                    windowContent = enhancementInfo.toString();
                }
                // Only preview mode opens or updates a window. With useCurrentDialog set the
                // existing screen is reused, otherwise a new window of type 49 is created.
                if (enhancementMode == 1) {
                    Vector menuItems;
                    (menuItems = new Vector()).addElement(Strings.getText(4));
                    menuItems.addElement("Thăng sao");
                    if (useCurrentDialog) {
                        if (screen != null) {
                            Screen.updateWindowText(screen, windowContent, Util.toStringArray(menuItems), new Object[]{itemToEnhance, localPlayer});
                        }
                    } else {
                        Screen.createTextWindow(windowContent, Util.toStringArray(menuItems), new Object[]{itemToEnhance, localPlayer}, ActionDispatcher.getInstance(), (byte) 49, screen);
                    }
                }
            }
        }
        return windowContent;
    }

    public static void handleStarButton(Screen screen, Item3 item3, String string, Player2 player2) {
        // Only the "Thăng sao" choice acts, and it runs the real upgrade (mode 2) while reusing
        // the current dialog. The string itself is not null-checked.
        if (screen == null || item3 == null || player2 == null) {
            return;
        }
        if (string.equals("Thăng sao")) {
            upgradeStars(screen, item3, (byte) 2, true);
        }
    }

    /**
     * A max star count of 0 or less gives "Không", and a negative level gives an empty string.
     * Levels 0 to 5 are drawn as symbols, and higher ones use a count, for example 7 gives "★×7".
     */
    public static String starText(byte b, byte b2) {
        if (b2 <= 0) {
            return "Không";
        }
        String string = "";
        if (b < 0) {
            return string;
        }
        String string2;
        switch (b) {
            case 0: {
                string2 = "☆";
                break;
            }
            case 1: {
                string2 = "★";
                break;
            }
            case 2: {
                string2 = "★★";
                break;
            }
            case 3: {
                string2 = "★★★";
                break;
            }
            case 4: {
                string2 = "★★★★";
                break;
            }
            case 5: {
                string2 = "★★★★★";
                break;
            }
            default: {
                string2 = new StringBuffer().append("★×").append(b).toString();
            }
        }
        return string2;
    }

    // Red when the value drops, green when it rises, gold when unchanged.
    private static int compareColor(int n, int n2) {
        if (n > n2) {
            return 16711680;
        }
        if (n < n2) {
            return 65280;
        }
        return 16439945;
    }

    public static void showDialog(final String dialogText) {
        Screen timedWindow;
        (timedWindow = Screen.createTimedWindow(Strings.getText(15), dialogText, Strings.getText(23), Strings.getText(4), 6)).setMode((byte) 7);
        timedWindow.setFlag(false, 512);
    }

    /**
     * Blocked when the player has ability 32768 or ActionPacket reports that it is unavailable.
     */
    public static boolean canUseFeature() {
        MapObject mapObject;
        if ((mapObject = player) == null) {
            return false;
        }
        if (mapObject.hasAbility(32768)) {
            return false;
        }
        if (!ActionPacket.isAvailable()) {
            return false;
        }
        return true;
    }

    public static boolean hasMinLevel() {
        MapObject mapObject;
        if ((mapObject = player) == null) {
            return false;
        }
        if (mapObject.getStrength() < 5) {
            return false;
        }
        return true;
    }

    /**
     * Maps a speed value to a tier: 0 or less gives 0, 1 to 5 gives 1, and above 5 gives 2. For
     * example, speed 3 gives tier 1. With no attribute and no local player, the result is 1 rather
     * than 0.
     */
    public static int computeTier(boolean useAttribute, byte speedAttribute) {
        int tier = 0;
        int starLevel = 0;
        byte speedValue;
        if (!useAttribute) {
            MapObject mapObject;
            if ((mapObject = player) == null) {
                return 1;
            }
            speedValue = mapObject.getSpeed();
        } else {
            speedValue = speedAttribute;
        }
        if (speedValue <= 0) {
            tier = 0;
        } else if (speedValue > 0 && speedValue <= 5) {
            tier = 1;
        } else if (speedValue > 5) {
            starLevel = speedValue;
            tier = 2;
        }
        return tier;
    }

    /**
     * Reads the items, player list, profile, equipment and three scores in the packet's order. An
     * existing inventory is cleared and reused, and a missing one is created.
     */
    public static void applyPlayerData(Packet buf) {
        Inventory inventory;
        if (buf == null) {
            return;
        }
        Player2 player2;
        if ((player2 = player) == null) {
            return;
        }
        if ((inventory = player2.inventory) == null) {
            inventory = new Inventory(player2);
            player2.inventory = inventory;
        } else {
            inventory.clearItems();
        }
        inventory.setItems(PacketFactory.readItemList(buf));
        player2.playerList = PacketFactory.readPlayerList(buf, true);
        player2.readProfile(buf);
        player2.readEquipment(buf);
        player2.setScoreA(buf.readInt());
        player2.setScoreB(buf.readInt());
        player2.setScoreC(buf.readInt());
        player2.refreshView();
        Screen.showNotice();
    }

    /**
     * Checks only that slot 17 is occupied, without the expiry test that lacksEffect uses.
     */
    public static boolean hasBuff() {
        Player2 player2;
        if ((player2 = player) == null) {
            return false;
        }
        Inventory inventory;
        if ((inventory = player2.inventory) == null) {
            return false;
        }
        Item3 item3;
        if ((item3 = inventory.getItem(17)) == null) {
            return false;
        }
        return true;
    }

    /**
     * When no draft comes back, the fallback action depends on whether the form has flag 2 or flag
     * 4, and on the reply code b. Otherwise the string read is stored as keyA (b=1) or bgmName
     * (b=3) before continuing.
     */
    public static void handleServerReply(byte[] array, byte b) {
        ActionForm form;
        Packet buf;
        if ((buf = ActionForm.awaitDraft(form = ActionForm.createCaptchaForm(array))) == null) {
            if (form.hasFlag(2)) {
                switch (b) {
                    case 1: {
                        loginWithMode((byte) 2);
                        break;
                    }
                    case 2: {
                        addEffect(5);
                        break;
                    }
                    case 3: {
                        Screen.openAnonymousChooser();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (form.hasFlag(4)) {
                switch (b) {
                    case 1: {
                        addEffect(11);
                        break;
                    }
                    case 2: {
                        loginWithMode((byte) 1);
                        break;
                    }
                    case 3: {
                        connectAndLogin(battleTimer, spawnCount);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            return;
        }
        String string = buf.readString();
        switch (b) {
            case 1: {
                keyA = string;
                addEffect(11);
                break;
            }
            case 2: {
                loginWithMode((byte) 1);
                break;
            }
            case 3: {
                bgmName = string;
                connectAndLogin(battleTimer, spawnCount);
                break;
            }
        }
    }

    public static void requestStatus() {
        Packet buf;
        if (!PacketFactory.sendSimple(buf = new Packet(12029))) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(PacketFactory.buildStatusText(buf2, 2));
    }

    public static void openMenu() {
        Player2 player2;
        MapObject mapObject;
        // In game state 20, a player with status 1048576 and strength 5 is sent to profile editing
        // instead of the menu.
        if (GameState.state == 20 && (mapObject = player) != null && mapObject.hasStatus(1048576) && (player2 = (Player2) mapObject).getStrength() == 5) {
            promptEditProfile(true, false);
            return;
        }
        Screen.showPlayerMenu(player, -1);
    }

    public static void requestSlotInfo() {
        Packet buf;
        (buf = new Packet(12030)).write(cursor);
        if (!PacketFactory.sendSimple(buf)) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(PacketFactory.buildStatusText(buf2, 2));
    }

    /**
     * Only items whose effect1Type is 109 are used. After use, all windows close and command 11232
     * runs.
     */
    public static void useItemById(short slotId) {
        Player2 player2;
        if ((player2 = player) == null) {
            return;
        }
        Inventory inventory;
        if ((inventory = player2.inventory) == null) {
            return;
        }
        Item3 item3;
        if ((item3 = inventory.getItem(slotId)) == null) {
            return;
        }
        if (item3.effect1Type != 109) {
            return;
        }
        useItem(player2, item3, false, null, null);
        Screen.closeAll();
        ActionDispatcher.handleCommand((Screen) null, 11232, (MapObject) null);
    }

    public static void requestNotice() {
        Packet buf;
        if (!PacketFactory.sendSimple(buf = new Packet(16018))) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(buf2.readString());
    }

    /**
     * All three ints are read before the null check, so the packet is consumed even when there is
     * no player.
     */
    public static void applyPosition(Packet buf) {
        int n2 = buf.readInt();
        int n3 = buf.readInt();
        int n4 = buf.readInt();
        Player2 player2;
        if ((player2 = player) == null) {
            return;
        }
        player2.posX = n2;
        player2.posY = n3;
        player2.posZ = n4;
    }

    /**
     * Sets the working defaults: selectedIndex, forgeType, state, battleTimer and spawnCount start
     * at -1, and the collections are created empty. This differs from clears, which zeroes or
     * nulls every field.
     */
    public static void cinitclone() {
        slots = null;
        busy = false;
        counter = 0;
        selectedIndex = -1;
        count = 0;
        caption = "";
        lineTwo = "";
        headerText = "";
        count2 = 300;
        username = "";
        password = "";
        email = "";
        paused = true;
        keyA = "abc";
        bgmName = "abc";
        hintText = "";
        detailText = "";
        partnerText = "";
        labelB = "";
        cacheKey = "";
        forgeType = -1;
        state = -1;
        player = null;
        currentDialog = null;
        cache = new Hashtable();
        activeEffects = new Vector();
        tickets = new Hashtable();
        itemDefs = new Hashtable();
        cache2 = new Hashtable();
        battleTimer = -1;
        spawnCount = -1;
        bag = new Vector();
        buffLevel = 6;
        initialized = true;
    }

    /**
     * Releases everything. Afterwards the collections are null, so cinitclone must run again
     * before any method that uses them.
     */
    public static void clears() {
        slots = null;
        busy = false;
        counter = 0;
        hintRect = null;
        bagHelper = null;
        hintTicks = 0;
        selectedIndex = 0;
        count = 0;
        caption = null;
        lineTwo = null;
        headerText = null;
        count2 = 0;
        count3 = 0;
        timestamp = 0L;
        mode = 0;
        username = null;
        password = null;
        email = null;
        paused = false;
        keyA = null;
        bgmName = null;
        hintText = null;
        detailText = null;
        partnerText = null;
        labelB = null;
        cacheKey = null;
        entries = null;
        levelLimit = 0;
        forgeType = 0;
        state = 0;
        pendingCount = 0;
        mode2 = 0;
        mode3 = 0;
        hintMode = 0;
        candidates = null;
        decomposeItems = null;
        player = null;
        currentDialog = null;
        cache = null;
        activeEffects = null;
        tickets = null;
        itemDefs = null;
        cache2 = null;
        objects = null;
        cursor2 = 0;
        lastTime = 0L;
        cycle = 0;
        fusionCostB = 0;
        battleTimer = 0;
        spawnCount = 0;
        bag = null;
        buffLevel = 0;
        cursor = 0;
        initialized = false;
    }
}
