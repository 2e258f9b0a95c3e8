package game3;
import java.util.Vector;

/**
 * Builds outgoing request packets and handles their replies. Most handlers read a leading result
 * code and show the server's text when it is negative; otherwise they hand the packet to
 * setCurrent under its command number. Every reader must consume fields in the exact order the
 * server wrote them.
 */
public final class PacketFactory {
    public static String hostName;
    public static byte mode;
    public static byte flagC;
    public static byte bonusLevel;
    private static byte flagQ;
    private static byte defaultBatch;
    public static boolean ready;
    private static byte failCount;
    public static String currentUser;
    private static int connectionType;
    public static int tickCount;
    private static int itemCount;
    private static Packet currentPacket;
    public static long serverTime;
    private static byte flagA;
    public static Display2 connection;

    /**
     * Returns null when the list is missing or any entry is null, so callers must check for null
     * before sending.
     */
    public static Packet createItemListPacket(String name, Vector items) {
        StallEntry entry;
        if(items == null || items.size() < 0) {
            return null;
        }

        Packet packet;
        packet = new Packet(12007);
        packet.writeString(name);
        byte size;
        // The count goes out as one byte, and the loop runs to that byte value rather than to
        // items.size(). The byte count and the number of entries written therefore always match.
        size = (byte) items.size();
        packet.writeByte(size);
        int i;
        for(i = 0; i < size; i += 1) {
            entry = (StallEntry) items.elementAt(i);
            // A null entry abandons the whole packet, and the partly written packet is dropped.
            if(entry == null) {
                return null;
            }

            packet.writeInt(entry.itemId);
            // Only the low byte of the count is sent; for example, 300 goes out as 44.
            packet.writeByte((byte) entry.count);
            packet.writeInt(entry.extra);
            packet.writeInt(entry.knbCost);
            packet.writeInt(entry.silverCost);
        }

        return packet;
    }

    /**
     * A negative result byte is followed by a message string; any other value leaves the rest of
     * the packet for the 12007 consumer.
     */
    private static void handleItemListReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(12007, packet);
    }

    public static Packet createStallQueryPacket() {
        Packet packet;
        packet = new Packet(12008);
        return packet;
    }

    /**
     * Reply layout after a non-negative result: two ints for slots 11 and 13, then the sold-items
     * summary read by readSoldSummary.
     */
    private static void handleSalesTimeEnd(Packet packet) {
        byte result;
        StringBuffer buffer;
        Player4 player;
        String text;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        // These two reads must come before readSoldSummary, because the summary follows them in
        // the packet.
        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        buffer = new StringBuffer();
        text = readSoldSummary(packet);
        // An empty summary means nothing sold during the stall period, so the fixed message is
        // shown instead.
        if(MathUtil.isBlank(text)) {
            buffer.append("Thời gian bày hàng không bán được vật phẩm!");
        } else {
            buffer.append(text);
        }

        player.setStallOpen(false);
        // Mode 2 is set before mode 0, and the candidate list is cleared after both. This order is
        // kept as written.
        Inventory.setMode(player, 2);
        Inventory.setMode(player, 0);
        ActionDispatcher2.candidates = null;
        Screen.createConfirmWindow("Kết thúc bày bán", buffer.toString());
        Screen.showDialog();
        // The packet is passed on after all fields above have been consumed.
        setCurrent(12008, packet);
    }

    public static Packet createStallEditPacket(int id) {
        Packet packet;
        packet = new Packet(12010);
        packet.writeInt(id);
        return packet;
    }

    private static void handleStallEditReply(Packet packet) {
        setCurrent(12010, packet);
    }

    /**
     * Returns null for a null item; otherwise the id, use type, grade truncated to one byte, and
     * item code are sent in that order.
     */
    public static Packet createStallSellPacket(int id, Item3 item) {
        Packet packet;
        if(item == null) {
            return null;
        }

        packet = new Packet(12011);
        packet.writeInt(id);
        packet.writeInt(item.useType);
        packet.writeByte((byte) item.grade);
        packet.writeInt(item.code);
        return packet;
    }

    private static void handleStallSellReply(Packet packet) {
        byte result;
        Player4 player;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        // Slot 11 is read before slot 13, matching the order used in handleSalesTimeEnd.
        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        setCurrent(12011, packet);
    }

    /**
     * This reply has no result byte. It starts directly with the item id, so it must not be routed
     * through the negative-result check.
     */
    private static void handleBuyItemReply(Packet packet) {
        short itemId;
        byte count;
        int knb;
        int silver;
        Player4 player;
        Inventory inventory;
        itemId = packet.readShort();
        // This int is read only to stay aligned with the count and prices that follow.
        packet.readInt(); // throw away
        count = packet.readByte();
        knb = packet.readInt();
        silver = packet.readInt();
        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        inventory = player.inventory;
        if(inventory == null) {
            return;
        }

        // The bought count is added to the inventory before the same count is removed from the
        // candidate list.
        inventory.addCount(itemId, (int) count);
        ActionDispatcher2.consumeItem(ActionDispatcher2.candidates, itemId, count);
        // setSlotCount is used here with absolute totals, where the other handlers call setSlot.
        player.setSlotCount(11, knb);
        player.setSlotCount(13, silver);
        MessageBoard.addText("Vật phẩm tiệm được mua!");
    }

    public static Packet createBuyItemPacket() {
        Packet packet;
        packet = new Packet(12012);
        return packet;
    }

    private static void handleBuyItemAck(Packet packet) {
        setCurrent(12012, packet);
    }

    /**
     * Reads a short entry count followed by that many entries: name, quantity byte, two price
     * ints, stall name and user name. A count of zero or less reads no entries and adds no total
     * line. The packet is left positioned after the last entry.
     */
    public static String readSoldSummary(Packet packet) {
        short count;
        StringBuffer buffer;
        int i;
        int totalKnb;
        int totalSilver;
        String itemName;
        byte quantity;
        int knb;
        int silver;
        String userName;
        String stallName;
        count = packet.readShort();
        buffer = new StringBuffer();
        i = 0;
        totalKnb = 0;
        totalSilver = 0;
        while(i < count) {
            itemName = packet.readString();
            quantity = packet.readByte();
            knb = packet.readInt();
            // The totals add up across all entries; for example, entries with 5 and 7 give a total
            // of 12.
            totalKnb += knb;
            silver = packet.readInt();
            totalSilver += silver;
            stallName = packet.readString();
            userName = packet.readString();
            // Each price part appears only when it is above zero, so an entry with both prices at
            // zero gets an empty price field.
            buffer.append(ScreenUtil.formatArgs("[%U] %U tổng cộng chi %U mua %U\n của mi", new String[]{new StringBuffer().append(stallName).append("").toString(),
                    userName, new StringBuffer().append(knb > 0 ? ColorText.colorize(new StringBuffer().append("KNB").append(knb).toString(), 16776960) : "").append(silver > 0 ? ColorText.colorize(new StringBuffer().append("Bạc").append(silver).toString(), 12867346) : "").toString(), new StringBuffer().append(itemName).append(" x ").append(quantity).toString()}));
            i += 1;
        }

        // The total line is added only when at least one currency total is positive.
        if(totalKnb > 0 || totalSilver > 0) {
            buffer.append(ScreenUtil.fillPlaceholder("Tổng: %U", new StringBuffer().append(totalKnb > 0 ? new StringBuffer().append(ColorText.colorize(new StringBuffer().append("KNB").append(totalKnb).toString(), 16776960)).append(" ").toString() : "").append(totalSilver > 0 ? new StringBuffer().append(ColorText.colorize(new StringBuffer().append("Bạc").append(totalSilver).toString(), 12867346)).append(" ").toString() : "").toString()));
        }

        return buffer.toString();
    }

    private static void handleStallNameUpdate(Packet packet) {
        int objectId;
        String stallName;
        MapObject mapObject;
        objectId = packet.readInt();
        stallName = packet.readString();
        // An id with no matching session skips the update, but both fields have already been
        // consumed.
        mapObject = ActionDispatcher2.getSession(objectId);
        if(mapObject == null) {
            return;
        }

        mapObject.label = stallName;
        mapObject.setSpecial(true);
    }

    /**
     * side is written between the use type and the item code. The server reads this fixed order.
     */
    public static Packet createTradeOfferPacket(Item3 item, byte side, int code, int value) {
        Packet packet;
        if(item == null) {
            return null;
        }

        packet = new Packet(13518);
        packet.writeInt(item.useType);
        packet.writeByte(side);
        packet.writeInt(item.code);
        packet.writeInt(code);
        packet.writeInt(value);
        return packet;
    }

    private static void handleTradeOfferReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        setCurrent(13518, packet);
    }

    public static Packet createGoldPacket(long amount) {
        Packet packet;
        packet = new Packet(13519);
        packet.writeLong(amount);
        return packet;
    }

    private static void handleGoldReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        // The status text is built from the packet before it is passed on, so it consumes the
        // fields that follow the result byte.
        buildStatusText(packet, -1);
        setCurrent(13519, packet);
    }

    public static Packet createTradeCancelPacket() {
        Packet packet;
        packet = new Packet(13520);
        return packet;
    }

    private static void handleTradeCancelReply(Packet packet) {
        setCurrent(13520, packet);
    }

    public static Packet createCharacterCreatePacket(byte race, byte category, byte style, byte bodyType, byte headId, String name, short serverId, int code) {
        Packet packet;

        packet = new Packet(13516);
        packet.writeByte(race);
        packet.writeByte(category);
        packet.writeByte(style);
        packet.writeByte(bodyType);
        packet.writeByte(headId);
        packet.writeString(name);
        packet.writeShort(serverId);
        packet.writeInt(code);
        return packet;
    }

    /**
     * Here the result is a full int, not a byte. The reply's first field is four bytes wide.
     */
    private static void handleCharacterCreateReply(Packet packet) {
        int result;
        result = packet.readInt();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        // Everything after the result is discarded, so the 13516 consumer receives no payload.
        packet.skipRemaining();
        setCurrent(13516, packet);
    }

    public static Packet createMoneyPacket(long amount) {
        Packet packet;
        packet = new Packet(13517);
        packet.writeLong(amount);
        return packet;
    }

    private static void handleMoneyReply(Packet packet) {
        byte result;
        Player4 player;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        // The status text is read before the two slot ints, following the order of the reply.
        buildStatusText(packet, -1);
        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        setCurrent(13517, packet);
    }

    /**
     * values must hold at least two ints. code is sent as a single byte.
     */
    public static Packet createItemTransferPacket(Item3 item, int code, int[] values) {
        Packet packet;
        if(item == null || values == null) {
            return null;
        }

        packet = new Packet(13527);
        packet.writeInt(item.useType);
        packet.writeByte((byte) code);
        packet.writeInt(item.code);
        packet.writeInt(values[0]);
        packet.writeInt(values[1]);
        return packet;
    }

    private static void handleItemTransferReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        packet.skipRemaining();
        setCurrent(13527, packet);
    }

    public static Packet createExchangePacket(long code, int amount) {
        Packet packet;
        packet = new Packet(13526);
        packet.writeLong(code);
        // Only the low 16 bits of amount are sent.
        packet.writeShort((short) amount);
        return packet;
    }

    private static void handleExchangeReply(Packet packet) {
        byte result;
        Player4 player;
        short totalQuantity;
        byte entryCount;
        Inventory inventory;
        int i;
        short itemId;
        byte qty;
        int knb;
        int silver;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        inventory = player.inventory;
        if(inventory == null) {
            return;
        }

        // Reply layout: a byte entry count, then per entry a short id, a byte quantity and an
        // ignored int, then two ints for currency totals.
        totalQuantity = 0;
        entryCount = packet.readByte();
        i = 0;
        while(i < entryCount) {
            itemId = packet.readShort();
            qty = packet.readByte();
            // This int is read only to keep the stream aligned.
            packet.readInt();
            // A short sum of quantities; for example, three entries of 10 show 30.
            totalQuantity += qty;
            inventory.addCount(itemId, (int) qty);
            i += 1;
        }

        knb = packet.readInt();
        silver = packet.readInt();
        // The values are set as absolute totals, not added to the current amounts.
        player.setSlotCount(11, knb);
        player.setSlotCount(13, silver);
        Screen.createErrorWindow(ScreenUtil.formatArgs("Thành công cung ứng vật phẩm %U cái, nhận %U", new String[]{new StringBuffer().append(totalQuantity).append("").toString(), new StringBuffer().append(knb > 0 ? new StringBuffer().append(MapObject.getCurrencyName(11)).append(knb).append(" ").toString() : "").append(silver > 0 ? new StringBuffer().append(MapObject.getCurrencyName(13)).append(silver).append(" ").toString() : "").toString()}));
        setCurrent(13526, packet);
    }

    public static Packet createPetPacket(byte type, int itemId, byte slot, byte tab, short index, int page) {
        Packet packet;
        packet = new Packet(13525);
        packet.writeByte(type);
        packet.writeInt(itemId);
        packet.writeByte((byte) 1);
        packet.writeByte((byte) 1);
        packet.writeShort(index);
        packet.writeInt(page);
        return packet;
    }

    private static void handlePetReply(Packet packet) {
        int result;
        // An int result, like the character-create reply.
        result = packet.readInt();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        packet.skipRemaining();
        setCurrent(13525, packet);
    }

    public static Packet createRequestPacket() {
        Packet packet;
        packet = new Packet(13524);
        return packet;
    }

    private static void handleRequestReply(Packet packet) {
        setCurrent(13524, packet);
    }

    public static Packet createQueryPacket(long userId) {
        Packet packet;
        packet = new Packet(13523);
        packet.writeLong(userId);
        return packet;
    }

    /**
     * The leading short is both the result code and, when non-negative, the count shown in the
     * success message.
     */
    private static void handleQueryReply(Packet packet) {
        short code;
        code = packet.readShort();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        buildStatusText(packet, -1);
        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Thành công lấy vật phẩm mua được %U cái", new StringBuffer().append(code).append("").toString()));
        setCurrent(13523, packet);
    }

    public static Packet createUsePacket(int itemId, short slot, int mode, int target) {
        Packet packet;
        packet = new Packet(13521);
        packet.writeInt(itemId);
        packet.writeShort(slot);
        packet.writeInt(mode);
        packet.writeInt(target);
        return packet;
    }

    private static void handleUseReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13521, packet);
    }

    public static Packet createGetPacket(long session) {
        Packet packet;
        packet = new Packet(13522);
        packet.writeLong(session);
        return packet;
    }

    private static void handleGetReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13522, packet);
    }

    public static Packet createSelectPacket(int mode) {
        Packet packet;
        packet = new Packet(13528);
        packet.writeByte((byte) mode);
        return packet;
    }

    private static void handleSelectReply(Packet packet) {
        setCurrent(13528, packet);
    }

    public static Packet createOptionPacket(byte category, byte option, short value) {
        Packet packet;
        packet = new Packet(13529);
        packet.writeByte(category);
        packet.writeByte(option);
        packet.writeShort(value);
        return packet;
    }

    private static void handleOptionReply(Packet packet) {
        setCurrent(13529, packet);
    }

    public static Packet createTypedPacket(byte slot, int value) {
        // Subtype 1 carries an int payload.
        return createKeyedPacket(slot, (byte) 1, value, null, null);
    }

    public static Packet createStringPacket(byte slot, String text) {
        // Subtype 2 carries a string payload; the int argument is unused for it.
        return createKeyedPacket(slot, (byte) 2, -1, text, null);
    }

    private static Packet createKeyedPacket(byte category, byte subType, int intValue, String text, String text2) {
        Packet packet;
        packet = new Packet(13530);
        packet.writeByte(category);
        packet.writeByte(subType);
        // Subtype 3 writes text2. Any other subtype sends only the two header bytes.
        switch(subType) {
            case 1: 
                packet.writeInt(intValue);
                break;
            case 2: 
                packet.writeString(text);
                break;
            case 3: 
                packet.writeString(text2);
                break;
        }
        return packet;
    }

    private static void handleKeyedReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13530, packet);
    }

    public static Packet createByteIntPacket(byte slot, int code) {
        Packet packet;
        packet = new Packet(13531);
        packet.writeByte(slot);
        packet.writeInt(code);
        return packet;
    }

    private static void handleByteIntReply(Packet packet) {
        byte code;
        code = packet.readByte();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13531, packet);
    }

    public static Packet createIntPacket(int value) {
        Packet packet;
        packet = new Packet(13532);
        packet.writeInt(value);
        return packet;
    }

    private static void handleIntReply(Packet packet) {
        setCurrent(13532, packet);
    }

    public static Packet createSizedPacket(int a, int b, int c, int d) {
        Packet packet;
        packet = new Packet(15009);
        packet.writeInt(a);
        packet.writeInt(64);
        packet.writeInt(c);
        packet.writeInt(d);
        return packet;
    }

    public static Packet createPingPacket() {
        Packet packet;
        packet = new Packet(15015);
        return packet;
    }

    public static Packet createNamedPacket(String name) {
        Packet packet;
        packet = new Packet(15001);
        packet.writeString(name);
        return packet;
    }

    public static Packet createIdPacket(int id) {
        Packet packet;
        packet = new Packet(15003);
        packet.writeInt(id);
        return packet;
    }

    public static Packet createCountPacket(int count) {
        Packet packet;
        packet = new Packet(15011);
        packet.writeInt(count);
        return packet;
    }

    public static Packet createFlagPacket(int id, boolean enabled) {
        Packet packet = new Packet(15006);
        if(enabled) {
            // When enabled, the command is switched to 15005 before the payload is written. The
            // body is the same id either way.
            packet.setCommand((short) 15005);
        }

        packet.writeInt(id);
        return packet;
    }

    public static Packet createShortPacket(int id, short value) {
        Packet packet;
        packet = new Packet(15007);
        packet.writeInt(id);
        packet.writeShort(value);
        return packet;
    }

    public static Packet createTriplePacket(int a, int b, int c) {
        Packet packet;
        packet = new Packet(15008);
        packet.writeInt(a);
        packet.writeInt(b);
        packet.writeInt(c);
        return packet;
    }

    public static Packet createLevelPacket(int level) {
        Packet packet;
        packet = new Packet(15010);
        packet.writeInt(level);
        return packet;
    }

    public static Packet createIdKindPacket(int id, byte kind) {
        Packet packet;
        packet = new Packet(15002);
        packet.writeInt(id);
        packet.writeByte(kind);
        return packet;
    }

    public static Packet createTextPacket(String text) {
        Packet packet;
        packet = new Packet(15034);
        packet.writeString(text);
        return packet;
    }

    public static Packet createSlotPacket(int slot) {
        Packet packet;
        packet = new Packet(15020);
        packet.writeByte((byte) slot);
        return packet;
    }

    public static Packet createSlotPacket2(int slot) {
        Packet packet;
        packet = new Packet(15021);
        packet.writeByte((byte) slot);
        return packet;
    }

    public static Packet createItemUsePacket(int itemId, byte slot, short charId, int qty, byte mode) {
        Packet packet;
        packet = new Packet(15016);
        packet.writeInt(itemId);
        packet.writeByte(slot);
        packet.writeShort(charId);
        packet.writeInt(qty);
        packet.writeByte(mode);
        return packet;
    }

    public static Packet createShortIntPacket(short slot, int itemId) {
        Packet packet;
        packet = new Packet(15012);
        packet.writeShort(slot);
        packet.writeInt(itemId);
        return packet;
    }

    public static Packet createToggledPacket(int itemId, boolean active) {
        Packet packet;
        packet = new Packet(15013);
        packet.writeInt(itemId);
        packet.writeBoolean(active);
        return packet;
    }

    public static Packet createCodePacket(int targetId) {
        Packet packet;
        packet = new Packet(15014);
        packet.writeInt(targetId);
        return packet;
    }

    public static Packet createByteShortPacket(byte slot, short charId, int itemId) {
        Packet packet;
        packet = new Packet(15004);
        packet.writeByte(slot);
        packet.writeShort(charId);
        packet.writeInt(itemId);
        return packet;
    }

    /**
     * All requests built on createTypePacket share command 15022, and the leading type byte tells
     * them apart.
     */
    public static Packet createNameRequest(String name) {
        Packet packet;
        packet = createTypePacket((byte) 1);
        packet.writeString(name);
        return packet;
    }

    public static Packet createByteRequest(byte value) {
        Packet packet;
        packet = createTypePacket((byte) 9);
        packet.writeByte(value);
        return packet;
    }

    public static Packet createFlagRequest(int a, int b, int c, boolean flag) {
        Packet packet;
        packet = createTypePacket((byte) 10);
        packet.writeInt(a);
        packet.writeInt(b);
        packet.writeInt(c);
        packet.writeBoolean(false);
        return packet;
    }

    public static Packet createTypePacket(byte type) {
        Packet packet;
        packet = new Packet(15022);
        packet.writeByte(type);
        return packet;
    }

    public static Packet createTypedIntPacket(byte slot, int value) {
        Packet packet;
        packet = new Packet(15022);
        packet.writeByte((byte) 3);
        packet.writeByte((byte) value);
        return packet;
    }

    private static void handleIndexReply(Packet packet) {
        byte code;
        code = packet.readByte();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        // The packet's own command number is used, so this handler serves several commands with
        // one byte result.
        setCurrent(packet.readCommand(), packet);
    }

    private static void handleCodeReply(Packet packet) {
        int code;
        code = packet.readInt();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        // Same as handleIndexReply, but with an int result field.
        setCurrent(packet.readCommand(), packet);
    }

    public static Packet createNamedShortPacket(short slot, String selected) {
        Packet packet;
        packet = new Packet(15511);
        packet.writeShort(slot);
        packet.writeString(selected);
        return packet;
    }

    private static void handleNamedReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(15511, packet);
    }

    /**
     * Returns null when values is null. Each type expects specific boxed types in values: Integer
     * and Short for 1 and 5, Long for 2, Long and Short for 3, Integer for 4. Any other boxed type
     * fails the cast. Types outside 1 to 5 send only the type byte.
     */
    public static Packet createTypedValuesPacket(int type, Object[] values) {
        Packet result;
        if(values == null) {
            return null;
        }

        result = new Packet(15512);
        result.writeByte((byte) type);
        switch(type) {
            case 1: 
            case 5: 
                result.writeInt(((Integer) values[0]).intValue());
                result.writeShort(((Short) values[1]).shortValue());
                break;
            case 2: 
                result.writeLong(((Long) values[0]).longValue());
                break;
            case 3: 
                result.writeLong(((Long) values[0]).longValue());
                result.writeShort(((Short) values[1]).shortValue());
                break;
            case 4: 
                result.writeInt(((Integer) values[0]).intValue());
                break;
        }

        return result;
    }

    private static void handleTypedValuesReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(15512, packet);
    }

    /**
     * When the boolean is false, nothing else is read. Otherwise a title string is read, then the
     * reward block.
     */
    private static void handleHireNotice(Packet packet) {
        boolean hasRewards;
        String rewardText;
        hasRewards = packet.readBoolean();
        if(!hasRewards) {
            return;
        }

        rewardText = new StringBuffer().append(packet.readString()).append("\n").toString();
        rewardText = new StringBuffer().append(rewardText).append(readNoticeItems(packet)).toString();
        rewardText = new StringBuffer().append(rewardText).append("\nCó nhận bây giờ không? \n(Thông qua danh sách nhiệm vụ có thể nhận thưởng)").toString();
        GameCanvas.setPendingInfo(rewardText);
    }

    /**
     * A count of zero or less means the block holds two currency ints instead of items. Otherwise
     * each of count entries starts with a presence flag. An absent entry consumes only that flag.
     */
    private static String readNoticeItems(Packet packet) {
        StringBuffer result;
        byte count;
        int i;
        boolean hasItem;
        Item3 item;
        int knb;
        int silver;
        result = new StringBuffer();
        if(packet == null) {
            return "";
        }

        count = packet.readByte();
        if(count <= 0) {
            knb = packet.readInt();
            silver = packet.readInt();
            if(knb > 0) {
                result.append(new StringBuffer().append(knb).append(ColorText.colorize("Lá", 0 | 255 | 0 | 10144511)).append("\n").toString());
            }
            if(silver > 0) {
                result.append(new StringBuffer().append(silver).append(ColorText.colorize("Bạc", 12867346)).append("\n").toString());
            }
        } else {
            i = 0;
            while(i < count) {
                hasItem = packet.readBoolean();
                if(hasItem) {
                    item = new Item3();
                    item.name = packet.readString();
                    item.category = (short) packet.readByte();
                    item.quality = packet.readByte();
                    // Grade is a short here, while other packets carry grade as a byte.
                    item.grade = packet.readShort();
                    result.append(new StringBuffer().append(item.getShortDescription()).append("\n").toString());
                }
                i += 1;
            }
        }
        return result.toString();
    }

    /**
     * The arguments are narrowed to a byte, a short and an int respectively.
     */
    public static Packet createThreeIntPacket(int a, int b, int c) {
        Packet packet;
        packet = new Packet(13001);
        packet.writeByte((byte) a);
        packet.writeShort((short) b);
        packet.writeInt(c);
        return packet;
    }

    public static Packet createShortRequest(short slot) {
        Packet packet;
        packet = new Packet(13002);
        packet.writeShort(slot);
        return packet;
    }

    private static void handleShortReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(packet.readCommand(), packet);
    }

    /**
     * Returns null when there is no current player, since the packet starts with that player's id,
     * name and side.
     */
    public static Packet createInventoryPacket(byte category, int itemId) {
        MapObject player;
        player = ActionDispatcher2.player;
        if(player == null) {
            return null;
        }

        Packet packet;
        packet = new Packet(1);
        packet.writeInt(player.getObjectId());
        packet.writeString(player.getName());
        packet.writeByte(player.getSide());
        packet.writeByte(category);
        packet.writeInt(itemId);
        packet.writeInt(ServerInfo.selectedSubId);
        return packet;
    }

    public static Packet createFlagPacket2(int value, boolean flag) {
        Packet packet;
        packet = new Packet(3);
        packet.writeInt(value);
        packet.writeBoolean(flag);
        return packet;
    }

    public static Packet createSimplePacket(int value) {
        Packet packet;
        packet = new Packet(4);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createBuyPacket(int a, int b, int c) {
        Packet packet;
        packet = new Packet(5);
        packet.writeInt(a);
        // The fields go out in the order a, c, then b as a short. This is not the argument order.
        packet.writeInt(c);
        packet.writeShort((short) b);
        packet.writeBoolean(true);
        packet.writeInt(310200);
        return packet;
    }

    public static Packet createShopPacket(int slot, String selected, int value, int legacyValue, byte count) {
        Packet packet;
        packet = new Packet(11020);
        packet.writeByte((byte) slot);
        // The string is present only when slot is non-zero, so its presence depends on that first
        // byte.
        if(slot != 0) {
            packet.writeString(selected);
        }

        packet.writeInt(legacyValue);
        // value is narrowed to a short after legacyValue, which is sent as a full int.
        packet.writeShort((short) value);
        packet.writeByte(count);
        return packet;
    }

    public static Packet createShopNamePacket(short slot, byte x, byte y, String selected) {
        Packet packet;
        packet = new Packet(11021);
        packet.writeShort(slot);
        packet.writeByte(x);
        packet.writeByte(y);
        packet.writeString(selected);
        return packet;
    }

    public static Packet createCountRequest(int value) {
        Packet packet;
        packet = new Packet(11022);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createCountRequest2(int value) {
        Packet packet;
        packet = new Packet(11015);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createIntBytePacket(int value, byte enabled) {
        Packet packet;
        packet = new Packet(11016);
        packet.writeInt(value);
        packet.writeByte(enabled);
        return packet;
    }

    public static Packet createIntStringPacket(int value, String selected) {
        Packet packet;
        packet = new Packet(11017);
        packet.writeInt(value);
        packet.writeString(selected);
        return packet;
    }

    public static Packet createIntBoolPacket(int value, boolean spend) {
        Packet packet;
        packet = new Packet(11018);
        packet.writeInt(value);
        packet.writeBoolean(spend);
        return packet;
    }

    public static Packet createEventPacket(int value) {
        Packet packet;
        packet = new Packet(11019);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createEventPacket2(int value) {
        Packet packet;
        packet = new Packet(12016);
        packet.writeInt(value);
        return packet;
    }
}
