package game3;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PacketFactory {
    
    public static String hostName;
    private static String host;
    public static byte mode;
    public static byte flagC;
    public static byte stateActive;
    public static byte bonusLevel;
    private static byte flagQ;
    public static byte editionCode;
    private static byte defaultBatch;
    public static byte dataReceived;
    public static boolean ready;
    public static long connectStartTime;
    private static byte failCount;
    public static String currentUser;
    private static int connectionType;
    public static int tickCount;
    public static Packet outgoingStream;
    private static int itemCount;
    private static Packet currentPacket;
    public static long serverTime;
    private static Vector pendingQueue;
    private static byte lastX;
    private static byte flagA;
    private static byte errorCode;
    private static String cachedKey;
    public static Display2 connection;
    private static long startTime;
    public static SocketClient activeSession;
    private static Vector batchQueue;
    private static boolean active;

    /**
     * Writes a one-byte length followed by the bytes. Arrays longer than 127 wrap to a negative
     * length byte, and lengths of 256 or more are cut down to the low eight bits. The same holds
     * for every byte length prefix in this class.
     */
    public static Packet fromByteArray(byte []data)
    {
        Packet h = new Packet(11501);
        h.writeByte((byte)data.length);
        for(int i=0;i<data.length;i++)
        {
                h.writeByte((byte)data[i]);
        }
        return h;
    }
    
    /**
     * Reads a table update in the form count, then per table an id byte, an entry count, and four
     * fields per entry. Each table is handed to ActionDispatcher2.setTileMap as one flat short
     * array.
     */
    public static final void readTableUpdate(Packet h)
    {
       short map;
       // This is a signed byte, so a count above 127 reads as negative and the loop reads no
       // tables.
       byte count = h.readByte();
       for (int i = 0; i < count; i++)
       {
               // The map id goes through MathUtil.toShort, while the first and fourth fields of
               // each entry are kept as signed bytes.
               map = MathUtil.toShort(h.readByte());
               // four values per entry
               short temp[] = new short[(int)4 * h.readByte()];
               int cur = 0;
               for (int j = 0; j < temp.length / 4; j++)
               {
                       temp[cur++] = h.readByte();
                       temp[cur++] = MathUtil.toShort(h.readByte());
                       temp[cur++] = h.readShort();
                       temp[cur++] = h.readByte();
               }
               ActionDispatcher2.setTileMap(map, temp);
       }
    }
    
    public static Packet newEmptyRequest()
    {
        Packet h = new Packet(14512);
        return h;
    }
    
    public static Packet newShortRequest(int type)
    {
        Packet h = new Packet(14513);
        h.writeShort((short) type);
        return h;
    }
    
    /**
     * Both values are cut down to one byte each, so anything outside -128..127 wraps.
     */
    public static Packet newByteRequest(int index, int amount)
    {
        Packet h = new Packet(14510);
        h.writeByte((byte) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newIndexRequest(int index)
    {
        Packet h = new Packet(14511);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newSlotRequest(int slot)
    {
        Packet h = new Packet(14514);
        h.writeShort((short) slot);
        return h;
    }
    
    public static Packet newStatusRequest()
    {
        Packet h = new Packet(14509);
        return h;
    }
    
    public static Packet newSlotShortRequest(int a, int b)
    {
        Packet h = new Packet(14515);
        h.writeByte((byte) a);
        h.writeShort((short) b);
        return h;
    }
    
    public static Packet newItemRequest(int slot, int index)
    {
        Packet h = new Packet(14535);
        h.writeByte((byte) slot);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newCountRequest(int index)
    {
        Packet h = new Packet(14516);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newListRequest()
    {
        Packet h = new Packet(11023);
        return h;
    }
    
    public static Packet newTradeRequest(int index, int a, int b, int c)
    {
        Packet h = new Packet(11024);
        h.writeByte((byte) index);
        h.writeByte((byte) a);
        h.writeInt(b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newLevelRequest(int shop, int amount)
    {
        Packet h = new Packet(11025);
        h.writeShort((short) shop);
        h.writeByte((byte) amount);
        return h;
    }
    
    /**
     * Shows the achievement reward summary and credits currencies to the player. Fields are read
     * in a fixed order: count, three currency ints for types 11, 12 and 13, the block read by
     * appendExpReport, a title point int, a title name list, and a bag full flag. buildStatusText
     * then reads the rest.
     */
    private static void handleAchievementReward(Packet data)
    {
        byte awardCount = data.readByte();
        // a negative count carries an error message instead
        if(awardCount < 0)
        {
            Screen.createErrorWindow(data.readString());
            return;
        }
        // With no player, the method returns before reading the body, so the rest of the packet
        // stays unread and setCurrent is not called.
        Player4 player = null;
        if((player = ActionDispatcher2.player) == null)
            return;
        int i;
        StringBuffer str = new StringBuffer();
        str.append(ScreenUtil.fillPlaceholder("Mi t\u1ed5ng c\u1ed9ng nh\u1eadn \u0111\u01b0\u1ee3c %U ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u!\n", (new StringBuffer()).append(awardCount).append("").toString()));
        // Each currency int is read even when it is zero or negative, because skipping a read
        // would shift every later field. Only positive amounts are credited and listed.
        if((i = data.readInt()) > 0)
        {
            player.addCurrency(11, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(11)).append(i).append("\n").toString());
        }
        if((i = data.readInt()) > 0)
        {
            player.addCurrency(12, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(12)).append(i).append("\n").toString());
        }
        if((i = data.readInt()) > 0)
        {
            player.addCurrency(13, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(13)).append(i).append("\n").toString());
        }
        // This must come after the three currency ints and before the title point int, since it
        // reads its own fields from the same packet.
        appendExpReport(data, player, str);
        int titlepoint = data.readInt();
        if(titlepoint > 0)
        {
            str.append(ScreenUtil.fillPlaceholder("Nh\u1eadn \u0111\u01b0\u1ee3c \u0111i\u1ec3m th\u00e0nh t\u1ef1u /cFFFF00%U/p\n", (new StringBuffer()).append(titlepoint).append("").toString()));
        }
        // The title names are read only when the count byte is positive, so a count of zero or
        // less reads no strings.
        if((i = data.readByte()) > 0)
        {
            for(int j = 0; j < i; j++)
                str.append(ScreenUtil.fillPlaceholder("Nh\u1eadn \u0111\u01b0\u1ee3c danh hi\u1ec7u th\u00e0nh t\u1ef1u: /c00FF00%U/p\n", data.readString()));
        }
        if(data.readBoolean())
        {
            str.append("T\u00FAi \u0111\u00E3 \u0111\u1EA7y, m\u1ED9t ph\u1EA7n ph\u1EA7n th\u01B0\u1EDFng kh\u00F4ng th\u1EC3 nh\u1EADn, h\u00E3y s\u1EAFp x\u1EBFp l\u1EA1i t\u00FAi r\u1ED3i nh\u1EADn!");
        }
        // This runs after every field above has been read. Its text is then added to the summary.
        buildStatusText(data, 0);
        str.append(data.getText());
        Screen.createConfirmWindow("Ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u ", str.toString());
        Screen.showNotice();
        // The packet is stored as current only once the window has been built.
        setCurrent(11025, data);
    }
    
    public static Packet newSyncRequest()
    {
        Packet h = new Packet(11026);
        return h;
    }
    
    public static Packet newFlagRequest(int type)
    {
        Packet h = new Packet(11027);
        h.writeShort((short) type);
        return h;
    }
    
    public static Packet newLogoutRequest()
    {
        Packet h = new Packet(14517);
        return h;
    }
    
    /**
     * This shares a message with newSelectRequest. The leading byte, 1 here and 2 there, tells the
     * two bodies apart, and this one has an extra amount byte.
     */
    public static Packet newUseItemRequest(int index, int amount)
    {
        Packet h = new Packet(10518);
        h.writeByte((byte) 1);
        h.writeShort((short) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newSelectRequest(int index)
    {
        Packet h = new Packet(10518);
        h.writeByte((byte) 2);
        h.writeShort((short) index);
        return h;
    }
    
    /**
     * Null is sent as a zero length, the same as an empty array.
     */
    public static Packet newRawRequest(byte data[])
    {
        Packet h = new Packet(10519);
        if(data == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) data.length);
            for(int i = 0; i < data.length; i++)
                h.writeByte((byte) data[i]);

        }
        return h;
    }
    
    /**
     * The first array is not checked for null, while a null second list is sent as length 0. Each
     * list has its own byte length prefix.
     */
    public static Packet newShortListsRequest(short data[], short list[])
    {
        Packet h = new Packet(10520);
        h.writeByte((byte) data.length);
        for(int i = 0; i < data.length; i++)
            h.writeShort((short) data[i]);

        if(list == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) list.length);
            for(int i = 0; i < list.length; i++)
                h.writeShort((short) list[i]);

        }
        return h;
    }
    
    public static Packet newRefreshRequest()
    {
        Packet h = new Packet(12024);
        return h;
    }
    
    public static Packet newBuyRequest(int index, int quantity)
    {
        Packet h = new Packet(12025);
        h.writeByte((byte) index);
        h.writeShort((short) quantity);
        return h;
    }
    
    public static Packet newPingRequest()
    {
        Packet h = new Packet(12017);
        return h;
    }
    
    public static Packet newSellRequest(int index, int quantity)
    {
        Packet h = new Packet(12018);
        h.writeByte((byte) index);
        h.writeShort((short) quantity);
        return h;
    }
    
    /**
     * y is cut down to a byte while x keeps 16 bits.
     */
    public static Packet newMoveRequest(int x, int y, int index, int mapId)
    {
        Packet h = new Packet(15024);
        h.writeShort((short) x);
        h.writeByte((byte) y);
        h.writeInt(index);
        h.writeInt(mapId);
        return h;
    }
    
    public static Packet newTimestampRequest(long time)
    {
        Packet h = new Packet(15025);
        h.writeLong(time);
        return h;
    }
    
    public static Packet newToggleRequest(boolean flag)
    {
        Packet h = new Packet(15026);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet newToggleValueRequest(boolean flag, long value)
    {
        Packet h = new Packet(15027);
        h.writeBoolean(flag);
        h.writeLong(value);
        return h;
    }
    
    public static Packet newQuitRequest()
    {
        Packet h = new Packet(5008);
        return h;
    }
    
    public static Packet newGiftRequest(int index, int amount)
    {
        Packet h = new Packet(15018);
        h.writeInt(index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newAcceptRequest(int index)
    {
        Packet h = new Packet(15019);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newRejectRequest(int index)
    {
        Packet h = new Packet(15028);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet newJoinRequest()
    {
        Packet h = new Packet(15030);
        return h;
    }
    
    /**
     * Returns null rather than a packet when the vector is null, so callers must check before
     * sending. Each element must be an Integer, or the cast throws ClassCastException, and only
     * the low 16 bits are sent.
     */
    public static Packet newVectorRequest(int index, Vector data)
    {
        if(data == null)
            return null;
        Packet h = new Packet(15029);
        h.writeByte((byte) index);
        h.writeByte((byte) data.size());
        for(int i = 0; i < data.size(); i++)
            h.writeShort(((Integer)data.elementAt(i)).shortValue());

        return h;
    }
    
    /**
     * The third argument is written first and the first argument second. That differs from the
     * parameter order, and the server reads the written order.
     */
    public static Packet newFlaggedRequest(int flag, int a, int b, boolean flag2)
    {
        Packet h = new Packet(15031);
        h.writeShort((short) b);
        h.writeShort((short) flag);
        h.writeInt(a);
        h.writeBoolean(flag2);
        return h;
    }
    
    /**
     * There is no null check here. Elements must be Integers and are sent as full ints.
     */
    public static Packet newBatchRequest(int a, Vector data)
    {
        Packet h = new Packet(15032);
        h.writeShort((short) a);
        h.writeByte((byte) data.size());
        for(int i = 0; i < data.size(); i++)
            h.writeInt(((Integer)data.elementAt(i)).intValue());

        return h;
    }
    
    /**
     * Writes the int 1, then a count of key/value string pairs. The pairs come from Hashtable
     * enumeration, so their order is not fixed, and the receiver has to match them by key.
     */
    public static Packet newLoginRequest()
    {
        Packet h = new Packet(17001);
        h.writeInt((int)1);
        Hashtable ip = new Hashtable();
        // Hashtable.put throws NullPointerException if this value is null.
        ip.put("edition", ActionDispatcher2.caption);
        ip.put("ip", "");
        h.writeInt(ip.size());
        for(Enumeration e = ip.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)ip.get(key);
            h.writeString(key);
            h.writeString(value);
        }
        return h;
    }
    
    /**
     * Writes the price as an int first, then the count and the string pairs. Integer.parseInt
     * throws NumberFormatException on text that is not a number, and any null argument stored as a
     * value makes Hashtable.put throw.
     */
    public static Packet newPaymentRequest(String numberCard, String seri, String amount, String  telco, String price)
    {
        Object buff = null;
        String build = "Java";
        Packet h = new Packet(17002);
        Hashtable ip = new Hashtable();
        ip.put("cardNumber", numberCard);
        ip.put("cardPassword", seri);
        ip.put("clientIP", "203.0.113.10");
        ip.put("clientOS", build);
        ip.put("telco", telco);
        h.writeInt(Integer.parseInt(price));
        ip.put("defineId", amount);
        h.writeInt(ip.size());
        for(Enumeration e = ip.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)ip.get(key);
            h.writeString(key);
            h.writeString(value);
        }
        return h;
    }
    
    /**
     * Uses the same message as newLoginRequest, but the amount takes the place of the version int
     * and a zero count follows it. It returns null when the amount is zero or less. Text that is
     * not a number throws NumberFormatException.
     */
    public static Packet newRechargeRequest(String text)
    {
        int amount;
        if((amount = Integer.parseInt(text)) > 0)
        {
            Packet h = new Packet(17001);
            h.writeInt(amount);
            h.writeInt(0);
            return h;
        }
        return null;
    }
    
    public static Packet newRewardRequest(int index)
    {
        Packet h = new Packet(11030);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newDisconnectRequest()
    {
        Packet h = new Packet(15036);
        return h;
    }
    
    public static Packet newPickRequest(int index, int item)
    {
        Packet h = new Packet(15023);
        h.writeByte((byte) index);
        h.writeInt(item);
        return h;
    }
    
    public static Packet newAuctionRequest()
    {
        Packet h = new Packet(11031);
        return h;
    }
    
    /**
     * The second int is always 64. newRoomStatRequest, newRoomInfoRequest and newBoostRequest also
     * write this constant.
     */
    public static Packet newHeartbeatRequest(int index)
    {
        Packet h = new Packet(13533);
        h.writeInt(index);
        h.writeInt(64);
        return h;
    }
    
    /**
     * Each short is cut down to a single byte. A null array is sent as count 0.
     */
    public static Packet newStatsRequest(int slot, short data[])
    {
        Packet h = new Packet(13534);
        h.writeInt(slot);
        if(data == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) data.length);
            for(int i = 0; i < data.length; i++)
                h.writeByte((byte) data[i]);

        }
        return h;
    }
    
    /**
     * Unlike newStatsRequest, each value is kept as a full short. A null array is sent as count 0.
     */
    public static Packet newUpdateStatsRequest(int index, short a[])
    {
        Packet h = new Packet(13535);
        h.writeInt(index);
        if(a == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) a.length);
            for(int i = 0; i < a.length; i++)
                h.writeShort((short) a[i]);

        }
        return h;
    }
    
    public static Packet newReviveRequest()
    {
        Packet h = new Packet(15037);
        return h;
    }
    
    public static Packet newEquipRequest(int index)
    {
        Packet h = new Packet(13536);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newUnequipRequest(int index)
    {
        Packet h = new Packet(13537);
        h.writeInt(index);
        return h;
    }
    
    /**
     * The third string is always empty.
     */
    public static Packet newProfileRequest()
    {
        Packet h = new Packet(5003);
        h.writeString(ActionDispatcher2.lineTwo);
        h.writeString(ActionDispatcher2.bgmName);
        h.writeString("");
        return h;
    }
    
    public static Packet newOrderRequest(int index, int amount)
    {
        Packet h = new Packet(10005);
        h.writeByte((byte) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newNameRequest(String text)
    {
        Packet h = new Packet(10007);
        h.writeString(text);
        return h;
    }
    
    public static Packet newChangeRequest(String text, int a)
    {
        Packet h = new Packet(11038);
        h.writeShort((short) a);
        h.writeString(text);
        return h;
    }
    
    public static Packet newAccountRequest(String username, String password, String newPass, String hardId)
    {
        Packet h = new Packet(10006);
        h.writeString(username);
        h.writeString(password);
        h.writeString(newPass);
        h.writeString(hardId);
        return h;
    }
    
    /**
     * The message depends on the flag: 10008 when it is true and 10010 when it is false. The body
     * is the same in both cases.
     */
    public static Packet newCredentialRequest(String username, String password, String hardId, boolean enabled)
    {
        int index = 10008;
        if(!enabled)
            index = 10010;
        Packet h = new Packet(index);
        h.writeString(username);
        h.writeString(password);
        h.writeString(hardId);
        return h;
    }
    
    public static Packet newTokenRequest(String token, String extra)
    {
        Packet h = new Packet(5009);
        h.writeString(token);
        h.writeString(extra);
        return h;
    }
    
    public static Packet newSearchRequest(String text)
    {
        Packet h = new Packet(5010);
        h.writeString(text);
        return h;
    }
    
    public static Packet newBindRequest(String member_id, String member_type)
    {
        Packet h = new Packet(5011);
        h.writeString(member_id);
        h.writeString(member_type);
        return h;
    }
    
    public static Packet newFriendRequest()
    {
        Packet h = new Packet(15038);
        return h;
    }
    
    public static Packet newMailRequest()
    {
        Packet h = new Packet(15033);
        return h;
    }
    
    public static Packet newSettingRequest(boolean flag)
    {
        Packet h = new Packet(15039);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet newClaimRequest()
    {
        Packet h = new Packet(15040);
        return h;
    }
    
    public static Packet newTripleRequest(int a, int b, int c)
    {
        Packet h = new Packet(15041);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newCollectRequest(int index, int unlock)
    {
        Packet h = new Packet(15042);
        h.writeByte((byte) index);
        h.writeInt(unlock);
        return h;
    }
    
    public static Packet newRankRequest()
    {
        Packet h = new Packet(15044);
        return h;
    }
    
    public static Packet newSubmitRequest(int index)
    {
        Packet h = new Packet(15045);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newSwapRequest(int a, int b, int c)
    {
        Packet h = new Packet(15046);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newPurchaseRequest(int a, int b, int c)
    {
        Packet h = new Packet(15076);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newFlagTripleRequest(int flag, int a, int b, boolean flag2)
    {
        Packet h = new Packet(15047);
        h.writeInt(flag);
        h.writeInt(a);
        h.writeInt(b);
        h.writeBoolean(flag2);
        return h;
    }
    
    public static Packet newQueryRequest()
    {
        Packet h = new Packet(15051);
        return h;
    }
    
    public static Packet newRemoveRequest(int index)
    {
        Packet h = new Packet(15048);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet newDenyRequest()
    {
        Packet h = new Packet(15052);
        return h;
    }
    
    public static Packet newWorldRequest()
    {
        Packet h = new Packet(15049);
        return h;
    }
    
    public static Packet newSkillRequest(byte index)
    {
        Packet h = new Packet(15050);
        h.writeByte(index);
        return h;
    }
    
    public static Packet newBankRequest()
    {
        Packet h = new Packet(10521);
        return h;
    }
    
    public static Packet newRoomRequest(int index)
    {
        Packet h = new Packet(10522);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newRoomStatRequest(int index)
    {
        Packet h = new Packet(10523);
        h.writeInt(index);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newRoomInfoRequest(int map)
    {
        Packet h = new Packet(10524);
        h.writeInt(map);
        h.writeInt(64);
        return h;
    }
    
    /**
     * The argument is not used. The body is always a single byte of -1.
     */
    public static Packet newCancelRequest(int index)
    {
        Packet h = new Packet(15053);
        h.writeByte((byte) -1);
        return h;
    }
    
    public static Packet newRankingRequest()
    {
        Packet h = new Packet(15054);
        return h;
    }
    
    /**
     * The fields are written in the order b, c, index, a, which does not follow the parameter
     * order.
     */
    public static Packet newMultiRequest(int index, int a, int b, int c)
    {
        Packet h = new Packet(15055);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        h.writeByte((byte) index);
        h.writeByte((byte) a);
        return h;
    }
    
    public static Packet newFlagByteRequest(int index, boolean flag, byte data)
    {
        Packet h = new Packet(15056);
        h.writeInt(index);
        h.writeBoolean(flag);
        h.writeByte(data);
        return h;
    }
    
    public static Packet newSyncAllRequest()
    {
        Packet h = new Packet(15057);
        return h;
    }
    
    public static Packet newVoteRequest(int index)
    {
        Packet h = new Packet(15059);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newTaskRequest()
    {
        Packet h = new Packet(15060);
        return h;
    }
    
    public static Packet newTaskStepRequest(int index, int a, int b)
    {
        Packet h = new Packet(15061);
        h.writeInt(index);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        return h;
    }
    
    public static Packet newMessageRequest(String text)
    {
        Packet h = new Packet(15062);
        h.writeString(text);
        return h;
    }
    
    public static Packet newProgressRequest(int a, int b)
    {
        Packet h = new Packet(15063);
        h.writeByte((byte) a);
        h.writeShort((short) b);
        return h;
    }
    
    public static Packet newPauseRequest()
    {
        Packet h = new Packet(15064);
        return h;
    }
    
    public static Packet newFetchRequest(int index)
    {
        Packet h = new Packet(15065);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newRouteRequest(int a, int b, int c)
    {
        Packet h = new Packet(15066);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newOptionRequest(int index, boolean flag)
    {
        Packet h = new Packet(15067);
        h.writeInt(index);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet newCheckRequest(int index)
    {
        Packet h = new Packet(15068);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newResumeRequest()
    {
        Packet h = new Packet(15069);
        return h;
    }
    
    public static Packet newLockRequest(int index)
    {
        Packet h = new Packet(15070);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newSetRequest(int fame)
    {
        Packet h = new Packet(15058);
        h.writeInt(fame);
        return h;
    }
    
    public static Packet newLinkRequest(int index, int link)
    {
        Packet h = new Packet(15071);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet newUnlinkRequest(int index, int link)
    {
        Packet h = new Packet(15073);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet newSwitchRequest(int index, int link)
    {
        Packet h = new Packet(15072);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet newTimedRequest(long time, byte type)
    {
        Packet h = new Packet(11034);
        h.writeLong(time);
        h.writeByte((byte) type);
        return h;
    }
    
    public static Packet newLevelUpRequest(short index)
    {
        Packet h = new Packet(11503);
        h.writeShort(index);
        return h;
    }
    
    /**
     * Returns null when there is no item. Accuracy is written as one byte, so values outside
     * -128..127 wrap, and the duration is sent as a full int.
     */
    public static Packet newItemTradeRequest(short index, ShopItem info, short lid, int intVal)
    {
        if(info == null)
            return null;
        int qua = info.getDuration();
        int expire = info.getAccuracy();
        Packet h = new Packet(11504);
        h.writeShort(index);
        h.writeByte(info.policy);
        h.writeShort(lid);
        h.writeInt(intVal);
        h.writeByte((byte) expire);
        h.writeInt(qua);
        return h;
    }
    
    public static Packet newModeRequest(byte mode)
    {
        Packet h = new Packet(11505);
        h.writeByte(mode);
        return h;
    }
    
    public static Packet newSlotOpenRequest(short index)
    {
        Packet h = new Packet(12020);
        h.writeShort(index);
        return h;
    }
    
    public static Packet newSlotUseRequest(short a, int b, int c)
    {
        Packet h = new Packet(12021);
        h.writeShort(a);
        h.writeInt(b);
        h.writeByte((byte) c);
        return h;
    }
    
    public static Packet newBeginRequest()
    {
        Packet h = new Packet(14518);
        return h;
    }
    
    public static Packet newEndRequest()
    {
        Packet h = new Packet(14519);
        return h;
    }
    
    public static Packet newMapRequest()
    {
        Packet h = new Packet(14542);
        return h;
    }
    
    public static Packet newBoostRequest()
    {
        Packet h = new Packet(13538);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newMailboxRequest()
    {
        Packet h = new Packet(13539);
        return h;
    }
    
    public static Packet newFriendsListRequest()
    {
        Packet h = new Packet(13540);
        return h;
    }
    
    public static Packet newGuildRequest()
    {
        Packet h = new Packet(14544);
        return h;
    }
    
    public static Packet newGuildSetRequest(int index)
    {
        Packet h = new Packet(14543);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet newChestRequest()
    {
        Packet h = new Packet(14546);
        return h;
    }
    
    public static Packet newQuestRequest()
    {
        Packet h = new Packet(14522);
        return h;
    }
    
    public static Packet newQuestSetRequest(int quest)
    {
        Packet h = new Packet(14520);
        h.writeByte((byte) quest);
        return h;
    }
    
    public static Packet newEventRequest()
    {
        Packet h = new Packet(14524);
        return h;
    }
    
    public static Packet newShopRequest()
    {
        Packet h = new Packet(14526);
        return h;
    }
    
    public static Packet newArenaRequest()
    {
        Packet h = new Packet(14528);
        return h;
    }
    
    public static Packet newDungeonRequest()
    {
        Packet h = new Packet(12516);
        return h;
    }
    
    public static Packet newTowerRequest()
    {
        Packet h = new Packet(11078);
        return h;
    }
    
	/**
	 * Puts every static field back to its start value. This must run before the first connection,
	 * because pendingQueue and batchQueue are only created here and clears() sets them to null.
	 */
	public static void cinitclone()
	{
        host = "203.0.113.10";
        mode = 0;
        flagC = 1;
        stateActive = 2;
        bonusLevel = 0;
        flagQ = 0;
        editionCode = 1;
        defaultBatch = 2;
        dataReceived = 0;
        ready = false;
		// The placeholder user text shown until a real user name is known.
		currentUser = "H\u00e3y \u0111\u1ee3i...";
		connectionType = 1;
		tickCount = 0;
		outgoingStream = null;
		// This starts at -1 here but clears() sets it to 0, so the two resets do not leave the
		// same state.
		itemCount = -1;
		currentPacket = null;
		pendingQueue = new Vector();
		cachedKey = null;
		connection = null;
		activeSession = null;
		batchQueue = new Vector();
		active = true;
	}

	/**
	 * Sets every static field to zero, null or false. After this call the queues are null, and
	 * anything that touches them before cinitclone() runs again will throw a NullPointerException.
	 */
	public static void clears()
	{
		hostName = null;
        host = null;
		mode = 0;
        flagC = 0;
        stateActive = 0;
        bonusLevel = 0;
        flagQ = 0;
        editionCode = 0;
        defaultBatch = 0;
        dataReceived = 0;
        ready = false;
		connectStartTime = 0;
		failCount = 0;
        currentUser = null;
		connectionType = 0;
		tickCount = 0;
		outgoingStream = null;
		itemCount = 0;
		currentPacket = null;
		serverTime = 0;
		pendingQueue = null;
		lastX = 0;
		flagA = 0;
		errorCode = 0;
		cachedKey = null;
		connection = null;
		startTime = 0;
		activeSession = null;
		batchQueue = null;
		active = false;
	}
}
