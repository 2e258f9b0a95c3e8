/*
 * Builds outgoing Packet objects for numbered request codes, decodes two kinds of incoming
 * payload, and holds a set of static connection fields. Each factory creates a Packet with a fixed
 * code and appends its arguments in a fixed order, narrowing ints with casts to byte or short, so
 * the receiver must read the same order and widths. readItemSlots and handleAchievementReward go
 * the other way: they read fields in sequence and pass the results to AccountManager, the current
 * player and MenuScreen. cinitclone gives the static fields their starting values, and clears sets
 * every one of them to zero, false or null.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has only static members, so every field is shared by all callers in the process.
 */
public final class PacketBuilder {
    public static String title;
    private static String host;
    public static byte flagB;
    public static byte flagC;
    public static byte flagD;
    public static byte gameFlags;
    private static byte flagQ;
    public static byte editionCode;
    private static byte flagR;
    public static byte dataFlag;
    public static boolean active;
    public static long connectStartTime;
    private static byte flagS;
    public static String label;
    private static int connectionType;
    public static int countK;
    /**
     * Set to null by both cinitclone and clears.
     */
    public static Packet lastRequest;
    /**
     * Starts at -1 after cinitclone but is 0 after clears, so the two reset paths leave different
     * values here.
     */
    private static int countU;
    private static Packet pendingPacket;
    public static long elapsedTime;
    /**
     * A fresh empty Vector after cinitclone and null after clears; code that calls methods on it
     * after clears gets a NullPointerException until cinitclone runs again.
     */
    private static Vector itemList;
    private static byte flagX;
    private static byte flagY;
    private static byte flagZ;
    private static String baseUrl;
    public static Connector2 dialog;
    private static long lastUpdate;
    public static NetworkClient connection;
    /**
     * Follows the same lifecycle as itemList: an empty Vector after cinitclone, null after clears.
     */
    private static Vector deferredQueue;
    /**
     * True after cinitclone and false after clears.
     */
    private static boolean busy;
    
    /**
     * Writes a one-byte length prefix, then each byte in order. The length is cast to byte, so
     * lengths above 127 are sent negative, for example 200 becomes -56. A null array throws a
     * NullPointerException at bytes.length.
     */
    public static Packet bytesPacket(byte[] bytes) {
        Packet pkt = new Packet(11501);
        pkt.write((byte)bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            pkt.write(bytes[i]);
        }

        return pkt;
    }
    
    /**
     * Reads a slot count, then for each slot an id, an entry count and four values per entry, and
     * hands each slot's flat array to AccountManager.setItemSlots. A zero or negative slot count
     * makes the outer loop do nothing.
     */
    public static final void readItemSlots(Packet packet) {
        byte slotCount = packet.readByte();

        for (int s = 0; s < slotCount; s++) {
            // The slot id byte goes through MathUtil.toUnsigned before it is used.
            short slotId = MathUtil.toUnsigned(packet.readByte());
            byte count = packet.readByte();
            // four values per entry
            short[] values = new short[count << 2];
            // idx moves forward by four for each entry, so after the loop it equals count * 4 and
            // every element of the array is filled.
            int idx = 0;
            
            for (int i = 0; i < count; i++) {
                // Each entry is read as byte, byte, short, byte. Only the second byte is passed
                // through toUnsigned, and the other two bytes keep their sign when widened.
                values[idx++] = (short) packet.readByte();
                values[idx++] = MathUtil.toUnsigned(packet.readByte());
                values[idx++] = packet.readShort();
                values[idx++] = (short) packet.readByte();
            }

            // Called once per slot, after all of that slot's entries have been read.
            AccountManager.setItemSlots(slotId, values);
        }
    }
    
    public static Packet newPacket14512() {
        Packet p = new Packet(14512);
        return p;
    }
    
    /**
     * Only the low 16 bits of Code are sent, so 40000 arrives as -25536.
     */
    public static Packet newShortPacket14513(int Code) {
        Packet p = new Packet(14513);
        p.write((short) Code);
        return p;
    }
    
    /**
     * Both arguments are cast to byte, so 300 is sent as 44.
     */
    public static Packet newTwoBytePacket14510(int Code, int values) {
        Packet p = new Packet(14510);
        p.write((byte) Code);
        p.write((byte) values);
        return p;
    }

    public static Packet newShortPacket14511(int Code) {
        Packet p = new Packet(14511);
        p.write((short) Code);
        return p;
    }

    public static Packet newShortPacket14514(int Code) {
        Packet p = new Packet(14514);
        p.write((short) Code);
        return p;
    }

    public static Packet newPacket14509() {
        Packet p = new Packet(14509);
        return p;
    }
    
    /**
     * Writes a byte, then a short. Code 14535 below uses the same layout.
     */
    public static Packet newBytePlusShort14515(int Code, int values) {
        Packet p = new Packet(14515);
        p.write((byte) Code);
        p.write((short) values);
        return p;
    }
 
    public static Packet newBytePlusShort14535(int Code, int values) {
        Packet p = new Packet(14535);
        p.write((byte) Code);
        p.write((short) values);
        return p;
    }

    /**
     * Sends the full int through the int overload of write.
     */
    public static Packet newIntPacket14516(int Code) {
        Packet p = new Packet(14516);
        p.write(Code);
        return p;
    }
    
    public static Packet newPacket11023() {
        Packet p = new Packet(11023);
        return p;
    }
    
    /**
     * The fields go out in the order byte, byte, int, short. value2 is the only argument sent at
     * full int width.
     */
    public static Packet newFourFieldPacket11024(int Code, int value1, int value2, int value3) {
        Packet p = new Packet(11024);
        p.write((byte) Code);
        p.write((byte) value1);
        p.write(value2);
        p.write((short) value3);
        return p;
    }
    
    /**
     * Writes a short, then a byte. 11025 is also the code that handleAchievementReward passes to
     * setRequest.
     */
    public static Packet newPacket11025(int Code, int value) {
        Packet p = new Packet(11025);
        p.write((short) Code);
        p.write((byte) value);
        return p;
    }
    
    /**
     * Reads the reward packet strictly in order. The fields are a signed count, three resource
     * ints, whatever appendLevelUpText takes, a points int, a title count with its strings, a
     * bag-full flag, and the description that buildDescription reads. Reading out of this order
     * would misalign every later field.
     */
    private static void handleAchievementReward(Packet p) {
        byte size = p.readByte();

        // A negative count means the packet carries only a message string, which is shown, and
        // nothing else is read.
        if (size < 0) {
            MenuScreen.showMessage(p.readString());
        } else {
            Player2 m = AccountManager.currentPlayer;
            // If no player is loaded, the method returns after reading just the first byte and
            // leaves the rest of the packet unread.
            if (m == null) {
                return;
            }

            StringBuffer buf = new StringBuffer();
            // The count is turned into a string with size + "" and substituted into the %U
            // placeholder.
            buf.append(GameUtils.format("Mi t\u1ed5ng c\u1ed9ng nh\u1eadn \u0111\u01b0\u1ee3c %U ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u!\n", size + ""));

            // Each resource int is read even when it is zero or negative, because skipping a read
            // would shift the fields that follow. Only positive amounts are added to the player
            // and listed.
            int val = p.readInt();
            if (val > 0) {
                m.addResource(11, val);
                buf.append(Unit.getResourceName(11) + val + "\n");
            }

            val = p.readInt();
            if (val > 0) {
                m.addResource(12, val);
                buf.append(Unit.getResourceName(12) + val + "\n");
            }

            val = p.readInt();
            if (val > 0) {
                m.addResource(13, val);
                buf.append(Unit.getResourceName(13) + val + "\n");
            }

            // Gets the packet between the third resource int and the points int, so whatever it
            // reads sits at that point in the stream.
            appendLevelUpText(p, m, buf);

            // Points are only added to the dialog text. Unlike the resource amounts, they are not
            // added to the player here.
            val = p.readInt();
            if (val > 0) {
                buf.append(GameUtils.format("Nh\u1eadn \u0111\u01b0\u1ee3c \u0111i\u1ec3m th\u00e0nh t\u1ef1u /cFFFF00%U/p\n", val + ""));
            }

            // size is reused as the title count. A zero or negative value reads no strings.
            size = p.readByte();
            for (int i = 0; i < size; i++) {
                String msg = p.readString();
                buf.append(GameUtils.format("Nh\u1eadn \u0111\u01b0\u1ee3c danh hi\u1ec7u th\u00e0nh t\u1ef1u: /c00FF00%U/p\n", msg));
            }

            // When this flag is true, a fixed line is added after the titles.
            boolean full = p.readBoolean();
            if (full) {
                buf.append("T\u00fai \u0111\u00e3 \u0111\u1ea7y, m\u1ed9t ph\u1ea7n ph\u1ea7n th\u01b0\u1edfng kh\u00f4ng th\u1ec3 nh\u1eadn, h\u00e3y s\u1eafp x\u1ebfp l\u1ea1i t\u00fai r\u1ed3i nh\u1eadn!");
            }

            // buildDescription runs before getDescription, so the text appended here is what it
            // produced from the remaining fields.
            buildDescription(p, 0);
            buf.append(p.getDescription());
            MenuScreen.showDialog("Ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u ", buf.toString());
            // The option is enabled after the dialog is shown, and then the packet is recorded
            // under code 11025 through setRequest.
            MenuScreen.enableOption4();
            setRequest(11025, p);
        }
    }
    
    public static Packet newPacket11026() {
        Packet p = new Packet(11026);
        return p;
    }
    
    public static Packet newShortPacket11027(int Code) {
        Packet p = new Packet(11027);
        p.write((short) Code);
        return p;
    }
    
    public static Packet newPacket14517() {
        Packet p = new Packet(14517);
        return p;
    }
    
    /**
     * Codes 10518 here and below share one code, and a leading subtype byte tells them apart.
     * Subtype 1 adds an index byte after the short id.
     */
    public static Packet newPacket10518Type1(int pid, int index) {
        Packet p = new Packet(10518);
        p.write((byte) 1);
        p.write((short) pid);
        p.write((byte) index);
        return p;
    }
    
    /**
     * Subtype 2 sends only the short id.
     */
    public static Packet newPacket10518Type2(int pid) {
        Packet p = new Packet(10518);
        p.write((byte) 2);
        p.write((short) pid);
        return p;
    }
    
    /**
     * A null array is sent as a zero count, so the receiver sees it the same way as an empty
     * array.
     */
    public static Packet newBytesPacket10519(byte[] values) {
        Packet p = new Packet(10519);

        if (values == null) {
            p.write((byte) 0);
        } else {
            p.write((byte) values.length);
            for (int i = 0; i < values.length; i++) {
                p.write(values[i]);
            }
        }

        return p;
    }
    
    /**
     * arr1 must be non-null, because its length is read without a check. arr2 may be null and is
     * then sent as a zero count. The elements are shorts, so the short overload of write sends
     * them.
     */
    public static Packet newShortArraysPacket10520(short[] arr1, short[] arr2) {
        Packet p = new Packet(10520);
        p.write((byte) arr1.length);

        for (int i = 0; i < arr1.length; i++) {
            p.write(arr1[i]);
        }

        if (arr2 == null) {
            p.write((byte) 0);
        } else {
            p.write((byte) arr2.length);
            for (int i = 0; i < arr2.length; i++) {
                p.write(arr2[i]);
            }
        }

        return p;
    }
    
    public static Packet newPacket12024() {
        return new Packet(12024);
    }
    
    /**
     * Same layout as 12018 below: the bag type as a byte, then the slot index as a short.
     */
    public static Packet newPacket12025(int bagType, int slotIndex) {
        Packet pk = new Packet(12025);
        pk.write((byte) bagType);
        pk.write((short) slotIndex);
        return pk;
    }
    
    public static Packet newPacket12017() {
        return new Packet(12017);
    }
    
    public static Packet newPacket12018(int bagType, int slotIndex) {
        Packet pk = new Packet(12018);
        pk.write((byte) bagType);
        pk.write((short) slotIndex);
        return pk;
    }
    
    /**
     * The fields go out as short, byte, int, int, matching the parameter order.
     */
    public static Packet newFourIntPacket15024(int firstVal, int secondVal, int thirdVal, int fourthVal) {
        Packet pk = new Packet(15024);
        pk.write((short) firstVal);
        pk.write((byte) secondVal);
        pk.write(thirdVal);
        pk.write(fourthVal);
        return pk;
    }
    
    /**
     * Sends the value through the long overload of write.
     */
    public static Packet newLongPacket15025(long l) {
        Packet pk = new Packet(15025);
        pk.write(l);
        return pk;
    }
    
    public static Packet newBoolPacket15026(boolean state) {
        Packet pk = new Packet(15026);
        pk.write(state);
        return pk;
    }
    
    /**
     * The flag is written before the long.
     */
    public static Packet newBoolLongPacket15027(boolean state, long l) {
        Packet pk = new Packet(15027);
        pk.write(state);
        pk.write(l);
        return pk;
    }
    
    public static Packet newPacket5008() {
        return new Packet(5008);
    }
    
    public static Packet newPacket15018(int intVal, int byteVal) {
        Packet pk = new Packet(15018);
        pk.write(intVal);
        pk.write((byte) byteVal);
        return pk;
    }
    
    public static Packet newPacket15019(int intVal) {
        Packet pk = new Packet(15019);
        pk.write(intVal);
        return pk;
    }
    
    public static Packet newPacket15028(int slot) {
        Packet pk = new Packet(15028);
        pk.write((byte) slot);
        return pk;
    }
    
    public static Packet newPacket15030() {
        return new Packet(15030);
    }
    
    /**
     * Returns null for a null list, so callers must check before sending. Each element must be an
     * Integer, otherwise a ClassCastException is thrown, and each is sent as a short. The count
     * byte wraps above 127.
     */
    public static Packet newListPacket15029(int type, Vector list) {
        if (list == null) return null;

        Packet pk = new Packet(15029);
        pk.write((byte) type);
        pk.write((byte) list.size());

        for (int i = 0; i < list.size(); i++) {
            pk.write(((Integer) list.elementAt(i)).shortValue());
        }

        return pk;
    }
    
    /**
     * The write order differs from the parameter order. The packet carries code, then magic, then
     * size as an int, then the flag.
     */
    public static Packet newPacket15031(int magic, int size, int code, boolean flag) {
        Packet pk = new Packet(15031);
        pk.write((short) code);
        pk.write((short) magic);
        pk.write(size);
        pk.write(flag);
        return pk;
    }
    
    /**
     * Unlike 15029, there is no null check, so a null list throws at list.size(). The elements are
     * sent as full ints after a short type and a byte count.
     */
    public static Packet newListPacket15032(int type, Vector list) {
        Packet pk = new Packet(15032);
        pk.write((short) type);
        pk.write((byte) list.size());

        for (int i = 0; i < list.size(); i++) {
            pk.write(((Integer) list.elementAt(i)).intValue());
        }

        return pk;
    }
    
    /**
     * Sends the int 1, then the number of pairs as an int, then each key and value as strings.
     * Hashtable enumeration order is not insertion order, so the receiver has to match pairs by
     * key, not by position.
     */
    public static Packet newLoginPacket17001() {
        Packet pk = new Packet(17001);
        pk.write(1);
        // The ip entry is an empty string. The edition value comes from AccountManager.title, and
        // Hashtable.put throws if that value is null.
        Hashtable fields = new Hashtable();
        fields.put("edition", AccountManager.title);
        fields.put("ip", "");
        pk.write(fields.size());

        Enumeration keys = fields.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)fields.get(key);
            pk.writeString(key);
            pk.writeString(value);
        }
        return pk;
    }
    
    /**
     * Sends the parsed amount as an int, then the pair count (six here), then the key and value
     * strings. Hashtable rejects null values, so any null argument throws a NullPointerException
     * before anything is returned.
     */
    public static Packet newPaymentPacket17002(String cardNumber, String cardPassword, String defineId, String telco, String amountStr) {
        String clientOS = "Java";
        Packet pk = new Packet(17002);
        Hashtable fields = new Hashtable();
        fields.put("cardNumber", cardNumber);
        fields.put("cardPassword", cardPassword);
        fields.put("clientIP", "203.0.113.1");
        fields.put("clientOS", clientOS);
        fields.put("telco", telco);
        // Integer.parseInt throws NumberFormatException for text that is not numeric. The amount
        // is written here, before the map, so it comes first in the packet even though it sits
        // among the put calls.
        pk.write(Integer.parseInt(amountStr));
        fields.put("defineId", defineId);

        pk.write(fields.size());

        Enumeration keys = fields.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)fields.get(key);
            pk.writeString(key);
            pk.writeString(value);
        }
        return pk;
    }
    
    /**
     * Shares code 17001 with the login packet, but its first int is the parsed value rather than
     * 1, and it is followed by 0. For example, "5" gives the ints 5 and 0, while "0" or "-3"
     * returns null.
     */
    public static Packet newParsedPacket17001(String rep) {
        int intValue = Integer.parseInt(rep);
        if (intValue > 0) {
            Packet pk = new Packet(17001);
            pk.write(intValue);
            pk.write(0);
            return pk;
        }
        return null;
    }
    
    public static Packet newPacket11030(int value) {
        Packet pk = new Packet(11030);
        pk.write(value);
        return pk;
    }

    public static Packet newPacket15036() {
        return new Packet(15036);
    }
    
    public static Packet newPacket15023(int type, int value) {
        Packet pk = new Packet(15023);
        pk.write((byte) type);
        pk.write(value);
        return pk;
    }
    
    public static Packet newPacket11031() {
        return new Packet(11031);
    }
    
    /**
     * Writes the id, then the constant 64. 10523, 10524 and 13538 also send this constant.
     */
    public static Packet newPacket13533(int id) {
        Packet pk = new Packet(13533);
        pk.write(id);
        pk.write(64);
        return pk;
    }
    
    /**
     * Each short is cast to byte before it is written, so 300 is sent as 44. 13535 below sends the
     * same array as full shorts.
     */
    public static Packet newShortArrayPacket13534(int id, short[] values) {
        Packet pk = new Packet(13534);
        pk.write(id);

        if (values == null) {
            pk.write((byte) 0);
        } else {
            pk.write((byte) values.length);
            for (int i = 0; i < values.length; i++) {
                pk.write((byte) values[i]);
            }
        }

        return pk;
    }
    
    public static Packet newShortArrayPacket13535(int id, short[] values) {
        Packet pk = new Packet(13535);
        pk.write(id);

        if (values == null) {
            pk.write((byte) 0);
        } else {
            pk.write((byte) values.length);
            for (int i = 0; i < values.length; i++) {
                pk.write(values[i]);
            }
        }

        return pk;
    }
    
    public static Packet newPacket15037() {
        return new Packet(15037);
    }
    
    public static Packet newPacket13536(int id) {
        Packet pk = new Packet(13536);
        pk.write(id);
        return pk;
    }
    
    public static Packet newPacket13537(int id) {
        Packet pk = new Packet(13537);
        pk.write(id);
        return pk;
    }
    
    /**
     * Sends two strings taken from AccountManager, then a third, empty string.
     */
    public static Packet newPacket5003() {
        Packet pk = new Packet(5003);
        String edition = AccountManager.subtitle;
        String channel = AccountManager.chatTarget;
        pk.writeString(edition);
        pk.writeString(channel);
        pk.writeString("");
        return pk;
    }

    public static Packet newPacket10005(int code, int value) {
        Packet pk = new Packet(10005);
        pk.write((byte) code);
        pk.write((byte) value);
        return pk;
    }
    
    public static Packet newStringPacket10007(String value) {
        Packet pk = new Packet(10007);
        pk.writeString(value);
        return pk;
    }
    
    /**
     * The short is written before the string, which is the reverse of the parameter order.
     */
    public static Packet newStringShortPacket11038(String value, int shortValue) {
        Packet pk = new Packet(11038);
        pk.write((short) shortValue);
        pk.writeString(value);
        return pk;
    }
    
    public static Packet newStringsPacket10006(String first, String second, String third, String fourth) {
        Packet pk = new Packet(10006);
        pk.writeString(first);
        pk.writeString(second);
        pk.writeString(third);
        pk.writeString(fourth);
        return pk;
    }
    
    /**
     * A true flag selects code 10008 and a false flag selects 10010. Either way the packet carries
     * the same three strings.
     */
    public static Packet newStringsPacket10008(String a, String b, String c, boolean flag) {
        int id = 10008;
        if (!flag) id = 10010;

        Packet pk = new Packet(id);
        pk.writeString(a);
        pk.writeString(b);
        pk.writeString(c);
        return pk;
    }
    
    public static Packet newStringsPacket5009(String a, String b) {
        Packet pk = new Packet(5009);
        pk.writeString(a);
        pk.writeString(b);
        return pk;
    }
    
    public static Packet newStringPacket5010(String a) {
        Packet pk = new Packet(5010);
        pk.writeString(a);
        return pk;
    }
    
    public static Packet newStringsPacket5011(String a, String b) {
        Packet pk = new Packet(5011);
        pk.writeString(a);
        pk.writeString(b);
        return pk;
    }
    
    public static Packet newPacket15038() {
        return new Packet(15038);
    }
    
    public static Packet newPacket15033() {
        return new Packet(15033);
    }
    
    public static Packet newBoolPacket15039(boolean flag) {
        Packet pk = new Packet(15039);
        pk.write(flag);
        return pk;
    }
    
    public static Packet newPacket15040() {
        return new Packet(15040);
    }
    
    /**
     * The fields go out as byte, byte, short, in parameter order.
     */
    public static Packet newPacket15041(int type, int merchantId, int itemId) {
        Packet pk = new Packet(15041);
        pk.write((byte) type);
        pk.write((byte) merchantId);
        pk.write((short) itemId);
        return pk;
    }
    
    public static Packet newPacket15042(int id, int value) {
        Packet pk = new Packet(15042);
        pk.write((byte) id);
        pk.write(value);
        return pk;
    }
    
    public static Packet newPacket15044() {
        return new Packet(15044);
    }

    public static Packet newPacket15045(int itemId) {
        Packet pk = new Packet(15045);
        pk.write((short) itemId);
        return pk;
    }
    
    public static Packet newPacket15046(int type, int a, int b) {
        Packet pk = new Packet(15046);
        pk.write((byte) type);
        pk.write((byte) a);
        pk.write((short) b);
        return pk;
    }
    
    public static Packet newPacket15076(int type, int a, int b) {
        Packet pk = new Packet(15076);
        pk.write((byte) type);
        pk.write((byte) a);
        pk.write((short) b);
        return pk;
    }
    
    /**
     * Unlike 15046 and 15076, the three ints are written without narrowing, followed by the
     * boolean.
     */
    public static Packet newPacket15047(int type, int a, int b, boolean c) {
        Packet pk = new Packet(15047);
        pk.write(type);
        pk.write(a);
        pk.write(b);
        pk.write(c);
        return pk;
    }
    
    public static Packet newPacket15051() {
        return new Packet(15051);
    }
    
    public static Packet newPacket15048(int type) {
        Packet pk = new Packet(15048);
        pk.write((byte) type);
        return pk;
    }
    
    public static Packet newPacket15052() {
        return new Packet(15052);
    }
    
    public static Packet newPacket15049() {
        return new Packet(15049);
    }
    
    public static Packet newBytePacket15050(byte b) {
        Packet pk = new Packet(15050);
        pk.write(b);
        return pk;
    }
    
    public static Packet newPacket10521() {
        return new Packet(10521);
    }
    
    public static Packet newPacket10522(int value) {
        Packet pk = new Packet(10522);
        pk.write(value);
        return pk;
    }
    
    public static Packet newPacket10523(int value) {
        Packet pk = new Packet(10523);
        pk.write(value);
        pk.write(64);
        return pk;
    }
    
    public static Packet newPacket10524(int value) {
        Packet pk = new Packet(10524);
        pk.write(value);
        pk.write(64);
        return pk;
    }
    
    /**
     * Always writes the single byte -1, whatever value is passed.
     */
    public static Packet newPacket15053(int value) {
        Packet pk = new Packet(15053);
        pk.write((byte) -1);
        return pk;
    }
    
    public static Packet newPacket15054() {
        return new Packet(15054);
    }
    
    /**
     * The write order is slotIndex, duration, boxIndex, itemId, not the parameter order. Only
     * duration is sent as a short, and the other three are bytes.
     */
    public static Packet newPacket15055(int boxIndex, int itemId, int slotIndex, int duration) {
        Packet pk = new Packet(15055);
        pk.write((byte) slotIndex);
        pk.write((short) duration);
        pk.write((byte) boxIndex);
        pk.write((byte) itemId);
        return pk;
    }
    
    /**
     * The fields go out as int, boolean, byte.
     */
    public static Packet newPacket15056(int vIntId, boolean val, byte vByte) {
        Packet pk = new Packet(15056);
        pk.write(vIntId);
        pk.write(val);
        pk.write(vByte);
        return pk;
    }

    public static Packet newPacket15057() {
        return new Packet(15057);
    }

    public static Packet newPacket15059(int slotId) {
        Packet pk = new Packet(15059);
        pk.write(slotId);
        return pk;
    }
    
    public static Packet newPacket15060() {
        return new Packet(15060);
    }
    
    /**
     * Writes the slot id as a full int, then two bytes.
     */
    public static Packet newPacket15061(int slotId, int index, int a1) {
        Packet pk = new Packet(15061);
        pk.write(slotId);
        pk.write((byte) index);
        pk.write((byte) a1);
        return pk;
    }
    
    public static Packet newStringPacket15062(String value) {
        Packet pk = new Packet(15062);
        pk.writeString(value);
        return pk;
    }
    
    public static Packet newPacket15063(int index, int slotId) {
        Packet pk = new Packet(15063);
        pk.write((byte) index);
        pk.write((short) slotId);
        return pk;
    }
    
    public static Packet newPacket15064() {
        return new Packet(15064);
    }
    
    /**
     * Despite its name, slotId is sent as a byte here, and index2 is sent as a short.
     */
    public static Packet newPacket15066(int index, int slotId, int index2) {
        Packet pk = new Packet(15066);
        pk.write((byte) index);
        pk.write((byte) slotId);
        pk.write((short) index2);
        return pk;
    }
    
    public static Packet newPacket15065(int slotId) {
        Packet pk = new Packet(15065);
        pk.write(slotId);
        return pk;
    }
    
    public static Packet newPacket15067(int slotId, boolean flag) {
        Packet pk = new Packet(15067);
        pk.write(slotId);
        pk.write(flag);
        return pk;
    }
    
    public static Packet newPacket15068(int a) {
        Packet pk = new Packet(15068);
        pk.write(a);
        return pk;
    }
    
    public static Packet newPacket15069() {
        return new Packet(15069);
    }
    
    public static Packet newPacket15070(int a) {
        Packet pk = new Packet(15070);
        pk.write(a);
        return pk;
    }
    
    public static Packet newPacket15058(int a) {
        Packet pk = new Packet(15058);
        pk.write(a);
        return pk;
    }
    
    public static Packet newPacket15071(int a, int b) {
        Packet pk = new Packet(15071);
        pk.write((byte) a);
        pk.write((short) b);
        return pk;
    }
    
    public static Packet newPacket15073(int a, int b) {
        Packet pk = new Packet(15073);
        pk.write((byte) a);
        pk.write((short) b);
        return pk;
    }
    
    public static Packet newPacket15072(int a, int b) {
        Packet pk = new Packet(15072);
        pk.write((byte) a);
        pk.write((short) b);
        return pk;
    }
    
    /**
     * Writes the long first, then the code byte.
     */
    public static Packet newLongBytePacket11034(long value, byte code) {
        Packet pk = new Packet(11034);
        pk.write(value);
        pk.write(code);
        return pk;
    }
    
    public static Packet newPacket11503(short value) {
        Packet pk = new Packet(11503);
        pk.write(value);
        return pk;
    }
    
    /**
     * Returns null for a null item. Otherwise it sends the short id, m.id through the write
     * overload for its declared type, the short v, the int z, the item type narrowed to a byte,
     * and the count as an int.
     */
    public static Packet newPlayerPacket11504(short id, MarketItem m, short v, int z) {
        if (m == null) {
            return null;
        } else {
            int idd = m.getCount();
            int l = m.getType();
            Packet pk = new Packet(11504);
            pk.write(id);
            pk.write(m.id);
            pk.write(v);
            pk.write(z);
            pk.write((byte)l);
            pk.write(idd);
            return pk;
        }
    }

    public static Packet newPacket11505(byte d) {
        Packet pk = new Packet(11505);
        pk.write(d);
        return pk;
    }

    public static Packet newPacket12020(short d) {
        Packet pk = new Packet(12020);
        pk.write(d);
        return pk;
    }

/**
 * The fields go out as short, int, byte.
 */
public static Packet newPacket12021(short d1, int d2, int d3) {
        Packet pk = new Packet(12021);
        pk.write(d1);
        pk.write(d2);
        pk.write((byte) d3);
        return pk;
    }

 public static Packet newPacket14518(){
       return new Packet(14518);
   }

   public static Packet newPacket14519(){
        return new Packet(14519);
   }

   public static Packet newPacket14542(){
       return new Packet(14542);
   }

   public static Packet newPacket13538(){
       Packet pk = new Packet(13538);
       pk.write(64);
       return pk;
   }
   public static Packet newPacket13539(){
       return new Packet(13539);
   }

   public static Packet newPacket13540(){
       return new Packet(13540);
   }

   public static Packet newPacket14544(){
       return new Packet(14544);
   }

   /**
    * Sends the value narrowed to one byte, so 256 arrives as 0. 14520 has the same layout.
    */
   public static Packet newPacket14543(int intVal){
       Packet pk = new Packet(14543);
       pk.write((byte)intVal);
       return pk;
   }

   public static Packet newPacket14546(){
       return new Packet(14546);
   }

   public static Packet newPacket14522(){
       return new Packet(14522);
   }

   public static Packet newPacket14520(int intVal){
       Packet pk = new Packet(14520);
       pk.write((byte)intVal);
       return pk;
   }

   public static Packet newPacket14524(){
       return new Packet(14524);
   }

   public static Packet newPacket14526(){
       return new Packet(14526);
   }

   public static Packet newPacket14528(){
       return new Packet(14528);
   }

   public static Packet newPacket12516(){
       return new Packet(12516);
   }

   public static Packet newPacket11078(){
       return new Packet(11078);
   }    
   /**
    * Sets the starting values: flags, counters and labels, fresh empty Vectors, busy set to true,
    * and null connection objects. It leaves title, connectStartTime, flagS, elapsedTime, flagX,
    * flagY, flagZ and lastUpdate untouched, so after clears those stay zero or null.
    */
   public static void cinitclone() {
        host =  "203.0.113.1";
        flagB = 0;
        flagC = 1;
        flagD = 2;
        gameFlags = 0;
        flagQ = 0;
        editionCode = 1;
        flagR = 2;
        dataFlag = 0;
        active = false;
        label = "H\u00e3y \u0111\u1ee3i...";
        connectionType = 1;
        countK = 0;
        lastRequest = null;
        countU = -1;
        pendingPacket = null;
        // Both Vectors are replaced with new ones on each call, which drops whatever the old ones
        // held.
        itemList = new Vector();
        baseUrl = null;
        dialog = null;
        connection = null;
        deferredQueue = new Vector();
        busy = true;
    }
    
     /**
      * Sets every static field to zero, false or null, including both Vectors. Anything that uses
      * itemList or deferredQueue afterwards needs cinitclone to run first.
      */
     public static void clears() {
        title = null;

        host = null;

        flagB = 0;

        flagC = 0;

        flagD = 0;

        gameFlags = 0;

        flagQ = 0;

        editionCode = 0;

        flagR = 0;

        dataFlag = 0;

        active = false;

        connectStartTime = 0L;

        flagS = 0;

        label = null;

        connectionType = 0;

        countK = 0;
        

        lastRequest = null;

        countU = 0;

        pendingPacket = null;

        elapsedTime = 0L;

        itemList = null;

        flagX = 0;

        flagY = 0;

        flagZ = 0;

        baseUrl = null;

        dialog = null;

        lastUpdate = 0L;

        connection = null;

        deferredQueue = null;

        busy = false;
    }
}
