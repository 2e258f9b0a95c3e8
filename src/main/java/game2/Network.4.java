/*
 * Builds outgoing request packets for stalls, trading, gold, rewards and many numbered game
 * commands, and decodes the matching server replies. Each `create…` method writes its fields in a
 * fixed order into a new `Packet` and returns it for the caller to send, so that field order is
 * the wire layout. Most reply handlers first read a status of byte, short or int width. A negative
 * status is followed by a message string, which is shown as info or error, and the handler returns
 * without forwarding. Otherwise the handler may update the player's currencies, inventory or
 * characters held in `AccountManager`, then hands the packet to `setCurrent` under its command id.
 * Reads have to follow the server's field order exactly, because each handler consumes the packet
 * sequentially.
 */
package game2;

import java.util.Vector;

/**
 * Every member is static, so the class is used without instances and its fields are shared by all
 * callers.
 */
public final class Network {
    public static String title;
    public static byte platformId;
    public static byte clientType;
    public static byte currentState;
    private static byte flagB;
    private static byte defaultGate;
    public static boolean connected;
    private static byte phase;
    public static String hintText;
    private static int counterT;
    public static int sessionId;
    private static int counterU;
    private static Packet cachedPacket;
    public static long lastSyncTime;
    private static byte flagY;
    public static SceneView listener;

    /**
     * Writes the stall name, a one-byte item count, then each `ShopItem`'s code, its quantity
     * narrowed to a byte, and its three price fields. A null `items` or any null element returns
     * null, and the partly written packet is dropped.
     */
    public static Packet createStallOpenRequest(String stallName, Vector items) {
        if (items == null || items.size() < 0)
            return null;
        Packet p = new Packet(12007);
        p.writeString(stallName);
        // The size is narrowed to a byte, so sizes above 127 wrap negative: 200 becomes -56. The
        // loop then runs zero times, while the header still carries -56.
        byte count = (byte) items.size();
        p.write(count);
        for (int i = 0; i < count; i++) {
            ShopItem si = (ShopItem) items.elementAt(i);
            if (si == null)
                return null;
            p.write(si.itemCode);
            p.write((byte) si.quantity);
            p.write(si.price);
            p.write(si.priceKnb);
            p.write(si.priceBac);
        }
        return p;
    }

    private static void onStallList(Packet packet) {
        byte n;
        // Status byte: a negative value means a message string follows instead of stall data. When
        // it is not negative, the packet goes on with the status already consumed.
        if ((n = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(12007, packet);
    }

    public static Packet createStallEndRequest() {
        Packet p;
        p = new Packet(12008);
        return p;
    }

    /**
     * On success, reads two ints for currencies 11 and 13, then a sales log, and shows them in a
     * dialog before forwarding. Without a logged-in player, it returns after the status and
     * forwards nothing.
     */
    private static void onStallEnded(Packet packet) {
        byte n;
        if ((n = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        Player2 player;
        if ((player = AccountManager.player) == null)
            return;
        int knb = packet.readInt();
        player.setCurrency(11, knb, null);
        int bac = packet.readInt();
        player.setCurrency(13, bac, null);
        StringBuffer sb = new StringBuffer();
        String logText;
        // `formatSalesLog` returns an empty string when the log has no entries, so a fixed message
        // replaces it in that case.
        if (StringUtil.isEmpty(logText = formatSalesLog(packet)))
            sb.append("Th\u1eddi gian b\u00e0y h\u00e0ng kh\u00f4ng b\u00e1n \u0111\u01b0\u1ee3c v\u1eadt ph\u1ea9m!");
        else
            sb.append(logText);
        player.setBusy(false);
        // The inventory mode is set to 2 and then to 0 on the same player, in that order, before
        // the stall's item list is cleared.
        Inventory.setMode(player, 2);
        Inventory.setMode(player, 0);
        AccountManager.itemList = null;
        ScreenBuilder.createTextDialog("K\u1ebft th\u00fac b\u00e0y b\u00e1n", sb.toString());
        ScreenBuilder.showOptions();
        // By this point the packet has been read through the end of the sales log.
        setCurrent(12008, packet);
    }

    public static Packet createStallItemRequest(int ownerId) {
        Packet p;
        p = new Packet(12010);
        p.write(ownerId);
        return p;
    }

    private static void onStallItemResult(Packet packet) {
        setCurrent(12010, packet);
    }

    /**
     * Writes the slot as an int, the item's `useType`, its category narrowed to a byte, and its
     * item code. A null item returns null.
     */
    public static Packet createStallAddRequest(int slot, Item2 item) {
        if (item == null)
            return null;
        Packet p;
        p = new Packet(12011);
        p.write(slot);
        p.write(item.useType);
        p.write((byte) item.category);
        p.write(item.itemCode);
        return p;
    }

    /**
     * Shares the reply shape of `onStallEnded`: a status byte, then two ints that replace
     * currencies 11 and 13, and only then forwarding.
     */
    private static void onStallAddResult(Packet packet) {
        byte n;
        if ((n = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        Player2 player;
        if ((player = AccountManager.player) == null)
            return;
        int knb = packet.readInt();
        player.setCurrency(11, knb, null);
        int bac = packet.readInt();
        player.setCurrency(13, bac, null);
        setCurrent(12011, packet);
    }

    /**
     * Has no status field. The slot, a skipped int, the quantity and both currency amounts are all
     * read before the player and inventory checks, so the packet is fully consumed even when those
     * checks return early.
     */
    private static void onItemPurchased(Packet packet) {
        short slot = packet.readShort();
        // This int is read and discarded so that the quantity and currency fields after it stay
        // aligned.
        packet.readInt();
        byte qty = packet.readByte();
        int knb = packet.readInt();
        int bac = packet.readInt();
        Player2 player;
        if ((player = AccountManager.player) == null)
            return;
        Inventory inventory;
        if ((inventory = player.inventory) == null)
            return;
        // The slot is set to the sold quantity and the same quantity is taken from
        // `AccountManager.itemList`. The currencies are then overwritten through
        // `setCurrencyAmount` rather than `setCurrency`. No packet is forwarded.
        inventory.setSlotCount(slot, (int) qty);
        AccountManager.consumeItem(AccountManager.itemList, slot, qty);
        player.setCurrencyAmount(11, knb);
        player.setCurrencyAmount(13, bac);
        MessageBoard.addNotice("V\u1eadt ph\u1ea9m ti\u1ec7m \u0111\u01b0\u1ee3c mua!");
    }

    public static Packet createStallListRequest() {
        Packet p;
        p = new Packet(12012);
        return p;
    }

    private static void forwardStallLog(Packet packet) {
        setCurrent(12012, packet);
    }

    /**
     * Reads a short entry count, then for each entry a label, a quantity byte, two int prices, a
     * time string and a buyer string. One formatted line is appended per entry, with four
     * arguments: time, buyer, price text and "label x qty". A zero or negative count skips the
     * loop and the total line, so the result is an empty string.
     */
    public static String formatSalesLog(Packet packet) {
        short count = packet.readShort();
        StringBuffer sb = new StringBuffer();
        int totalKnb = 0;
        int totalBac = 0;

        for (int i = 0; i < count; i++) {
            String itemLabel = packet.readString();
            byte qty = packet.readByte();
            int knb = packet.readInt();
            // Both prices are summed across entries. For example, entries (10, 0) and (0, 5) give
            // `totalKnb` 10 and `totalBac` 5.
            totalKnb += knb;
            int bac = packet.readInt();
            totalBac += bac;
            String saleTime = packet.readString();
            String buyer = packet.readString();
            sb.append(GameUtil.formatArgs("[%U] %U t\u1ed5ng c\u1ed9ng chi %U mua %U\n c\u1ee7a mi",
                    new String[] { (new StringBuffer()).append(saleTime).append("").toString(), buyer,
                    (new StringBuffer())
                .append(knb > 0 ? ColorText.colorize((new StringBuffer()).append("KNB").append(knb).toString(), 0xffff00) : "")
                .append(bac > 0 ? ColorText.colorize((new StringBuffer()).append("B\u1ea1c").append(bac).toString(), 0xc45712) : "")
                .toString(),
                        (new StringBuffer()).append(itemLabel).append(" x ").append(qty).toString() }));
        }

        // The total line is added only when at least one sum is positive, and each positive sum is
        // colored and followed by a space. A price of zero inside an entry likewise contributes no
        // text.
        if (totalKnb > 0 || totalBac > 0)
            sb.append(GameUtil.fillPlaceholder("T\u1ed5ng: %U",
                ((new StringBuffer()).append(totalKnb > 0 ? (new StringBuffer()).append(ColorText.colorize((new StringBuffer()).append("KNB").append(totalKnb).toString(), 0xffff00)).append(" ").toString() : "")
                .append(totalBac > 0 ? (new StringBuffer()).append(ColorText.colorize((new StringBuffer()).append("B\u1ea1c").append(totalBac).toString(), 0xc45712)).append(" ").toString() : "")).toString()));

        return sb.toString();
    }

    /**
     * The id and note are read before the lookup, so the packet is consumed whether or not the
     * character is known. An unknown id leaves all state unchanged.
     */
    private static void onItemNoteUpdate(Packet packet) {
        int charId = packet.readInt();
        String note = packet.readString();
        Piece unit;
        if ((unit = AccountManager.getCharacter(charId)) == null)
            return;
        unit.detail = note;
        unit.setBusy(true);
    }

    /**
     * Field order: `useType`, mode byte, item code, quantity int, price int. A null item returns
     * null.
     */
    public static Packet createTradeRequest(Item2 item, byte mode, int qty, int price) {
        if (item == null)
            return null;
        Packet p;
        p = new Packet(13518);
        p.write(item.useType);
        p.write(mode);
        p.write(item.itemCode);
        p.write(qty);
        p.write(price);
        return p;
    }

    /**
     * Unlike the stall handlers, failure text here goes through `createError` rather than
     * `createInfo`.
     */
    private static void onTradeResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createError(msg);
            return;
        }
        setCurrent(13518, packet);
    }

    /**
     * The amount is written through the long overload of `write`.
     */
    public static Packet createGoldDeposit(long goldAmount) {
        Packet p;
        p = new Packet(13519);
        p.write(goldAmount);
        return p;
    }

    private static void onGoldDepositResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createError(msg);
            return;
        }
        // `readMessageText` runs on the packet after the status byte and before `setCurrent`
        // receives it.
        readMessageText(packet, -1);
        setCurrent(13519, packet);
    }

    public static Packet createGoldQuery() {
        Packet p;
        p = new Packet(13520);
        return p;
    }

    private static void onGoldQueryResult(Packet packet) {
        setCurrent(13520, packet);
    }

    /**
     * Five bytes are written in parameter order, then the text, the slot as a short and the
     * quantity as an int.
     */
    public static Packet createNameChangeRequest(byte flag, byte mode, byte type, byte extra, byte value, String text,
            short slot, int qty) {
        Packet p;
        p = new Packet(13516);
        p.write(flag);
        p.write(mode);
        p.write(type);
        p.write(extra);
        p.write(value);
        p.writeString(text);
        p.write(slot);
        p.write(qty);
        return p;
    }

    /**
     * The status is a full int, not a byte.
     */
    private static void onNameChangeResult(Packet packet) {
        int code;
        if ((code = packet.readInt()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createError(msg);
            return;
        }
        // `rewind` is called before forwarding, whereas the byte-status handlers forward the
        // packet right after their status read.
        packet.rewind();
        setCurrent(13516, packet);
    }

    public static Packet createTokenRequest(long requestId) {
        Packet p;
        p = new Packet(13517);
        p.write(requestId);
        return p;
    }

    /**
     * On success the order is: status byte, `readMessageText`, then two ints that replace
     * currencies 11 and 13. The player check comes before these reads, so a missing player leaves
     * them unread.
     */
    private static void onTokenResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createError(msg);
            return;
        }
        Player2 player;
        if ((player = AccountManager.player) == null)
            return;
        readMessageText(packet, -1);
        int knb = packet.readInt();
        player.setCurrency(11, knb, null);
        int bac = packet.readInt();
        player.setCurrency(13, bac, null);
        setCurrent(13517, packet);
    }

    /**
     * `positions` must hold at least two elements. Both are written as ints, and a shorter array
     * throws `ArrayIndexOutOfBoundsException`. The option is narrowed to a byte.
     */
    public static Packet createItemSendRequest(Item2 item, int option, int[] positions) {
        if (item == null || positions == null)
            return null;
        Packet p;
        p = new Packet(13527);
        p.write(item.useType);
        p.write((byte) option);
        p.write(item.itemCode);
        p.write(positions[0]);
        p.write(positions[1]);
        return p;
    }

    private static void onItemSendResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        packet.rewind();
        setCurrent(13527, packet);
    }

    /**
     * `packetNum` is narrowed to a short, so 70000 is sent as 4464.
     */
    public static Packet createExchangeRequest(long itemCode, int packetNum) {
        Packet p;
        p = new Packet(13526);
        p.write(itemCode);
        p.write((short) packetNum);
        return p;
    }

    /**
     * On success it needs a player with an inventory; otherwise it returns before reading anything
     * past the status. It then reads a source count byte and, per entry, a slot, a quantity and a
     * skipped int, followed by the two currency amounts.
     */
    private static void onExchangeResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        Player2 player;
        if ((player = AccountManager.player) == null)
            return;
        Inventory inventory;
        if ((inventory = player.inventory) == null)
            return;

        short totalQty = 0;
        byte sourceCount;
        if ((sourceCount = packet.readByte()) > 0)
            for (int i = 0; i < sourceCount; i++) {
                short slot = packet.readShort();
                byte qty = packet.readByte();
                packet.readInt();
                // Quantities are summed for the message: two entries of 3 and 4 give `totalQty` 7.
                // A count of zero or below skips the loop, and the currency ints are read next.
                totalQty += qty;
                inventory.setSlotCount(slot, (int) qty);
            }

        int knb = packet.readInt();
        int bac = packet.readInt();
        player.setCurrencyAmount(11, knb);
        player.setCurrencyAmount(13, bac);
        // The message carries the summed quantity and, for each positive currency, its name and
        // amount, and it is shown through `createError`.
        String text = GameUtil.formatArgs("Th\u00e0nh c\u00f4ng cung \u1ee9ng v\u1eadt ph\u1ea9m %U c\u00e1i, nh\u1eadn %U",
                new String[] { (new StringBuffer()).append(totalQty).append("").toString(),
                (new StringBuffer())
            .append(knb > 0 ? (new StringBuffer()).append(Piece.getCurrencyName(11)).append(knb).append(" ").toString() : "")
            .append(bac > 0 ? (new StringBuffer()).append(Piece.getCurrencyName(13)).append(bac).append(" ").toString() : "")
            .toString() });
        ScreenBuilder.createError(text);
        setCurrent(13526, packet);
    }

    /**
     * The parameter `sessionId` shadows the static field of the same name, so the argument value
     * is the one written here.
     */
    public static Packet createRewardClaimRequest(byte flag, int sessionId, byte index, byte choice, short slot, int qty) {
        Packet p;
        p = new Packet(13525);
        p.write(flag);
        p.write(sessionId);
        p.write((byte) 1);
        p.write((byte) 1);
        p.write(slot);
        p.write(qty);
        return p;
    }

    /**
     * Uses an int status and calls `rewind` before forwarding, the same shape as
     * `onNameChangeResult`.
     */
    private static void onRewardClaimResult(Packet packet) {
        int code;
        if ((code = packet.readInt()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        packet.rewind();
        setCurrent(13525, packet);
    }

    public static Packet createRewardQuery() {
        Packet p;
        p = new Packet(13524);
        return p;
    }

    private static void onRewardQueryResult(Packet packet) {
        setCurrent(13524, packet);
    }

    public static Packet createRewardListRequest(long requestId) {
        Packet p;
        p = new Packet(13523);
        p.write(requestId);
        return p;
    }

    private static void onRewardListResult(Packet packet) {
        short count;
        // The leading short serves as both status and item count: a negative value means failure
        // text follows. A count of 3, for example, is written into the success message as "3".
        if ((count = packet.readShort()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        // `readMessageText` runs before the message is built and before the packet is forwarded.
        readMessageText(packet, -1);
        String msg = GameUtil.fillPlaceholder("Th\u00e0nh c\u00f4ng l\u1ea5y v\u1eadt ph\u1ea9m mua \u0111\u01b0\u1ee3c %U c\u00e1i",
                (new StringBuffer()).append(count).append("").toString());
        ScreenBuilder.createError(msg);
        setCurrent(13523, packet);
    }

    /**
     * Field order: npc id int, slot short, then the two prices as ints.
     */
    public static Packet createBuyRequest(int npcId, short slot, int priceKnb, int priceBac) {
        Packet p;
        p = new Packet(13521);
        p.write(npcId);
        p.write(slot);
        p.write(priceKnb);
        p.write(priceBac);
        return p;
    }

    private static void onBuyResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(13521, packet);
    }

    public static Packet createBuyAllRequest(long requestId) {
        Packet p;
        p = new Packet(13522);
        p.write(requestId);
        return p;
    }

    private static void onBuyAllResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(13522, packet);
    }

    /**
     * The target id is narrowed to a byte, so values above 127 wrap negative.
     */
    public static Packet createMarkRequest(int targetId) {
        Packet p;
        p = new Packet(13528);
        p.write((byte) targetId);
        return p;
    }

    private static void onMarkResult(Packet packet) {
        setCurrent(13528, packet);
    }

    public static Packet createFlagRequest(byte flag, byte value, short duration) {
        Packet p;
        p = new Packet(13529);
        p.write(flag);
        p.write(value);
        p.write(duration);
        return p;
    }

    private static void onFlagResult(Packet packet) {
        setCurrent(13529, packet);
    }

    /**
     * `createActionRequest` uses subType 1 and `createTextRequest` uses subType 2. The -1 and null
     * arguments fill the parameter slots that their subType leaves unwritten.
     */
    public static Packet createActionRequest(byte type, int accountId) {
        return buildActionPacket(type, (byte) 1, accountId, null, null);
    }

    public static Packet createTextRequest(byte type, String value) {
        return buildActionPacket(type, (byte) 2, -1, value, null);
    }

    // subType selects which of the parameters is sent as payload
    private static Packet buildActionPacket(byte type, byte subType, int intParam, String strParam1, String strParam2) {
        Packet p;
        p = new Packet(13530);
        p.write(type);
        p.write(subType);
        // Any subType other than 1, 2 or 3 sends only the type and subType bytes with no payload.
        switch(subType) {
        case 1:
            p.write(intParam);
            break;
        case 2:
            p.writeString(strParam1);
            break;
        case 3:
            p.writeString(strParam2);
            break;
        }
        return p;
    }

    private static void onActionResult(Packet packet) {
        byte n;
        if ((n = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(13530, packet);
    }

    public static Packet createTypedRequest(byte type, int accountId) {
        Packet p;
        p = new Packet(13531);
        p.write(type);
        p.write(accountId);
        return p;
    }

    private static void onTypedResult(Packet packet) {
        byte n;
        if ((n = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(13531, packet);
    }

    public static Packet createIdRequest(int itemId) {
        Packet p;
        p = new Packet(13532);
        p.write(itemId);
        return p;
    }

    private static void onIdResult(Packet packet) {
        setCurrent(13532, packet);
    }

    public static Packet createQuickRequest(int first, int second, int third, int fourth) {
        Packet p;
        p = new Packet(15009);
        p.write(first);
        p.write(64);
        p.write(third);
        p.write(fourth);
        return p;
    }

    public static Packet createCloseRequest() {
        return new Packet(15015);
    }

    public static Packet createLoginRequest(String playerName) {
        Packet p;
        p = new Packet(15001);
        p.writeString(playerName);
        return p;
    }

    public static Packet createSelectRequest(int placeholder) {
        Packet p;
        p = new Packet(15003);
        p.write(placeholder);
        return p;
    }

    public static Packet createTargetRequest(int targetId) {
        Packet p;
        p = new Packet(15011);
        p.write(targetId);
        return p;
    }

    /**
     * One builder serves two commands. The packet starts as 15006 and is switched to 15005 when
     * `enable` is true, and the target id is then written the same way in both cases.
     */
    public static Packet createToggleRequest(int targetId, boolean enable) {
        Packet p = new Packet(15006);
        if (enable) {
            p.setCommand((short) 15005);
        }
        p.write(targetId);
        return p;
    }

    public static Packet createLevelRequest(int targetId, short levelOffset) {
        Packet p;
        p = new Packet(15007);
        p.write(targetId);
        p.write(levelOffset);
        return p;
    }

    public static Packet createMoveRequest(int worldId, int x, int y) {
        Packet p;
        p = new Packet(15008);
        p.write(worldId);
        p.write(x);
        p.write(y);
        return p;
    }

    public static Packet createAttackRequest(int targetId) {
        Packet p;
        p = new Packet(15010);
        p.write(targetId);
        return p;
    }

    public static Packet createUseItemRequest(int targetId, byte slotIndex) {
        Packet p;
        p = new Packet(15002);
        p.write(targetId);
        p.write(slotIndex);
        return p;
    }

    public static Packet createChatRequest(String chatText) {
        Packet p;
        p = new Packet(15034);
        p.writeString(chatText);
        return p;
    }

    public static Packet createEquipRequest(int slotIndex) {
        Packet p;
        p = new Packet(15020);
        p.write((byte) slotIndex);
        return p;
    }

    public static Packet createUnequipRequest(int slotIndex) {
        Packet p;
        p = new Packet(15021);
        p.write((byte) slotIndex);
        return p;
    }

    /**
     * Field order and widths: int, byte, short, int, byte. The server reads these by position, so
     * reordering the arguments changes the meaning.
     */
    public static Packet createSkillRequest(int targetId, byte skillIndex, short mapId, int targetId2,
            byte effectId) {
        Packet p;
        p = new Packet(15016);
        p.write(targetId);
        p.write(skillIndex);
        p.write(mapId);
        p.write(targetId2);
        p.write(effectId);
        return p;
    }

    public static Packet createPickupRequest(short slotIndex, int targetId) {
        Packet p;
        p = new Packet(15012);
        p.write(slotIndex);
        p.write(targetId);
        return p;
    }

    public static Packet createVisibilityRequest(int targetId, boolean visible) {
        Packet p;
        p = new Packet(15013);
        p.write(targetId);
        p.write(visible);
        return p;
    }

    public static Packet createDropRequest(int targetId) {
        Packet p;
        p = new Packet(15014);
        p.write(targetId);
        return p;
    }

    public static Packet createInteractRequest(byte mapId, short screenIndex, int targetId) {
        Packet p;
        p = new Packet(15004);
        p.write(mapId);
        p.write(screenIndex);
        p.write(targetId);
        return p;
    }

    /**
     * Builds a 15022 packet whose first byte is subcommand 1, followed by the text.
     */
    public static Packet createNameRequest(String chatText) {
        Packet p;
        p = createSubRequest((byte) 1);
        p.writeString(chatText);
        return p;
    }

    /**
     * Subcommand 9, followed by a single mode byte.
     */
    public static Packet createModeRequest(byte skillMode) {
        Packet p;
        p = createSubRequest((byte) 9);
        p.write(skillMode);
        return p;
    }

    public static Packet createTradeOfferRequest(int targetId, int mapId, int targetId2, boolean stop) {
        Packet p;
        p = createSubRequest((byte) 10);
        p.write(targetId);
        p.write(mapId);
        p.write(targetId2);
        p.write(false);
        return p;
    }

    /**
     * Every 15022 request starts with this subcommand byte, and the payload that follows is
     * decided by that byte.
     */
    public static Packet createSubRequest(byte subCommand) {
        Packet p;
        p = new Packet(15022);
        p.write(subCommand);
        return p;
    }

    /**
     * Writes subcommand 3 followed by `mapId` narrowed to a byte.
     */
    public static Packet createSubValueRequest(byte targetId, int mapId) {
        Packet p;
        p = new Packet(15022);
        p.write((byte) 3);
        p.write((byte) mapId);
        return p;
    }

    /**
     * A generic handler that forwards under whatever command the packet carries. The status width
     * has to match the sender: reading a byte where an int was sent would misalign every later
     * field.
     */
    private static void dispatchByteKind(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(packet.getCommand(), packet);
    }

    /**
     * The int-status counterpart of `dispatchByteKind`, with the same failure path of a message
     * string shown as info.
     */
    private static void dispatchIntKind(Packet packet) {
        int code;
        if ((code = packet.readInt()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(packet.getCommand(), packet);
    }

    /**
     * Writes the item id as a short, then the name string.
     */
    public static Packet createNamedRequest(short itemId, String itemName) {
        Packet p;
        p = new Packet(15511);
        p.write(itemId);
        p.writeString(itemName);
        return p;
    }

    private static void onNamedResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(15511, packet);
    }

    /**
     * The type selects the payload, and `args` must hold matching boxed values. Types 1 and 5 take
     * `Integer` then `Short`, type 2 takes `Long`, type 3 takes `Long` then `Short`, and type 4
     * takes `Integer`. A wrong box type throws `ClassCastException`, and any other type sends only
     * the type byte. A null `args` returns null.
     */
    public static Packet createMultiRequest(int type, Object args[]) {
        if (args == null)
            return null;
        Packet p = new Packet(15512);
        p.write((byte) type);
        int count = 0;
        int timeoutVal = 0;
        long itemCodeTime = 0L;
        switch (type) {
        case 1:
        case 5:
            p.write(((Integer) args[0]).intValue());
            p.write(((Short) args[1]).shortValue());
            break;

        case 2:
            p.write(((Long) args[0]).longValue());
            break;

        case 3:
            p.write(((Long) args[0]).longValue());
            p.write(((Short) args[1]).shortValue());
            break;

        case 4:
            p.write(((Integer) args[0]).intValue());
            break;
        }
        return p;
    }

    private static void onMultiResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(15512, packet);
    }

    /**
     * A leading boolean says whether an offer follows. When it is false, nothing more is read and
     * nothing is shown.
     */
    private static void onQuestOffer(Packet packet) {
        boolean hasDetail;
        if (hasDetail = packet.readBoolean()) {
            StringBuffer sb = new StringBuffer();
            sb.append(packet.readString()).append("\n");
            // The text is a title string, then the decoded reward list from `readQuestList`, then
            // a fixed prompt, and it is passed to `MainCanvas.setPendingUrl`.
            sb.append(readQuestList(packet)).append("\nC\u00f3 nh\u1eadn b\u00e2y gi\u1edd kh\u00f4ng? \n(Th\u00f4ng qua danh s\u00e1ch nhi\u1ec7m v\u1ee5 c\u00f3 th\u1ec3 nh\u1eadn th\u01b0\u1edfng)");
            MainCanvas.setPendingUrl(sb.toString());
        }
    }

    /**
     * The count byte decides the layout. A positive count means that many item entries, each
     * behind a presence boolean. A count of zero or below means two ints for two currency amounts.
     * A null packet yields an empty string.
     */
    private static String readQuestList(Packet packet) {
        StringBuffer sb = new StringBuffer();
        if (packet == null)
            return "";
        byte n;
        if ((n = packet.readByte()) > 0) {
            for (int i = 0; i < n; i++) {
                boolean hasItem;
                if (hasItem = packet.readBoolean()) {
                    Item2 item = new Item2();
                    item.name = packet.readString();
                    // The icon arrives as a byte and is widened to a short, so a negative byte
                    // stays negative.
                    item.iconIndex = (short) packet.readByte();
                    item.grade = packet.readByte();
                    item.category = packet.readShort();
                    sb.append(item.getShortText()).append("\n");
                }
            }
        } else {
            // Only positive amounts produce a line. For example, 50 and 0 give one line: "50"
            // followed by its colored label.
            int gold = packet.readInt();
            int silver = packet.readInt();
            if (gold > 0)
                sb.append(gold).append(ColorText.colorize("L\u00e1", 0x9acaff)).append("\n");
            if (silver > 0)
                sb.append(silver).append(ColorText.colorize("B\u1ea1c", 0xc45712)).append("\n");
        }
        return sb.toString();
    }

    /**
     * The shop id is narrowed to a byte and the item id to a short, while the quantity stays a
     * full int.
     */
    public static Packet createShopRequest(int shopId, int itemId, int qty) {
        Packet p;
        p = new Packet(13001);
        p.write((byte) shopId);
        p.write((short) itemId);
        p.write(qty);
        return p;
    }

    public static Packet createPageRequest(short pageIndex) {
        Packet p;
        p = new Packet(13002);
        p.write(pageIndex);
        return p;
    }

    /**
     * Forwards under the packet's own command id rather than a fixed one, the same as
     * `dispatchByteKind`.
     */
    private static void onPageResult(Packet packet) {
        byte b;
        if ((b = packet.readByte()) < 0) {
            String msg = packet.readString();
            ScreenBuilder.createInfo(msg);
            return;
        }
        setCurrent(packet.getCommand(), packet);
    }

    /**
     * Requires a logged-in player and returns null otherwise. It writes the player's id, name and
     * owner, then the room and item ids, then `TreeNode.currentItemId`.
     */
    public static Packet createLoginInfoRequest(byte roomId, int itemId) {
        Piece player;
        if ((player = AccountManager.player) == null)
            return null;
        Packet p = new Packet(1);
        p.write(player.getId());
        p.writeString(player.getName());
        p.write(player.getOwner());
        p.write(roomId);
        p.write(itemId);
        p.write(TreeNode.currentItemId);
        return p;
    }

    public static Packet createSwitchRequest(int stateId, boolean active) {
        Packet p;
        p = new Packet(3);
        p.write(stateId);
        p.write(active);
        return p;
    }

    public static Packet createIndexRequest(int accountId) {
        Packet p;
        p = new Packet(4);
        p.write(accountId);
        return p;
    }

    /**
     * `zoneId` is written before `itemId`, which differs from the parameter order. `itemId` is
     * narrowed to a short and followed by a true flag and a fixed int.
     */
    public static Packet createSlotRequest(int roomId, int itemId, int zoneId) {
        Packet p;
        p = new Packet(5);
        p.write(roomId);
        p.write(zoneId);
        p.write((short) itemId);
        p.write(true);
        p.write(310200);
        return p;
    }

    /**
     * The string `n` is written only when `type` is nonzero, so the receiver must branch on the
     * type byte before reading further. `pageIndex` goes out as an int ahead of `itemPos`, which
     * is narrowed to a short.
     */
    public static Packet createPlayerActionRequest(int type, String n, int itemPos, int pageIndex,
            byte roomIndex) {
        Packet p;
        p = new Packet(11020);
        p.write((byte) type);
        if (type != 0)
            p.writeString(n);
        p.write(pageIndex);
        p.write((short) itemPos);
        p.write(roomIndex);
        return p;
    }

    /**
     * Field order: scene short, job byte, tab byte, then the skill id string.
     */
    public static Packet createRankRequest(short sceneId, byte jobCode, byte skillTabIndex,
            String skillId) {
        Packet p;
        p = new Packet(11021);
        p.write(sceneId);
        p.write(jobCode);
        p.write(skillTabIndex);
        p.writeString(skillId);
        return p;
    }

    public static Packet createLinkRequest(int npcIdOrPage) {
        Packet p;
        p = new Packet(11022);
        p.write(npcIdOrPage);
        return p;
    }

    public static Packet createCountRequest(int parsed) {
        Packet p;
        p = new Packet(11015);
        p.write(parsed);
        return p;
    }

    public static Packet createEnumRequest(int targetId, byte value) {
        Packet p;
        p = new Packet(11016);
        p.write(targetId);
        p.write(value);
        return p;
    }

    /**
     * Writes the id int, then the string.
     */
    public static Packet createNameValueRequest(int npcIdOrPage, String n) {
        Packet p;
        p = new Packet(11017);
        p.write(npcIdOrPage);
        p.writeString(n);
        return p;
    }

    public static Packet createBoolRequest(int npcIdOrPage, boolean status) {
        Packet p;
        p = new Packet(11018);
        p.write(npcIdOrPage);
        p.write(status);
        return p;
    }

    public static Packet createValueRequest(int targetId) {
        Packet p;
        p = new Packet(11019);
        p.write(targetId);
        return p;
    }

    /**
     * Sends the time value as a single int.
     */
    public static Packet createDataRequest(int time) {
        Packet p;
        p = new Packet(12016);
        p.write(time);
        return p;
    }
}
