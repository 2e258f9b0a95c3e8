/*
 * Builds the client's outgoing packets and decodes two kinds of incoming packet. Most static
 * methods create a Packet with a fixed number given to its constructor and then write their
 * arguments in a set order. Each cast picks which Packet.write overload runs. The receiving side
 * reads by position, so that order and those casts are the wire layout. applyRecords and
 * applyAchievementReward read a received Packet field by field into Game.setRecords, the player's
 * amounts and a dialog. Shared connection state sits in static fields: cinitclone gives them
 * starting values and clears wipes them.
 */
package game2;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Network
{

	public static String title;
	private static String host;
	public static byte connectState;
	public static byte platformId;
	public static byte clientType;
	public static byte currentState;
	private static byte flagB;
	public static byte lastX;
	private static byte defaultGate;
	public static byte dataArrived;
	public static boolean connected;
	public static long lastTime;
	private static byte phase;
	public static String hintText;
	private static int counterT;
	public static int sessionId;
	public static Packet lastPacket;
	private static int counterU;
	private static Packet cachedPacket;
	public static long lastSyncTime;
	/**
	 * Set to a new empty Vector by cinitclone and to null by clears, so it can hold entries only
	 * after cinitclone has run.
	 */
	private static Vector outbox;
	private static byte indexA;
	private static byte flagY;
	private static byte flagZ;
	private static String currentUrl;
	public static Settings listener;
	private static long deadline;
	public static ServerConnection gameSession;
	/**
	 * Like outbox, set to a new empty Vector by cinitclone and to null by clears.
	 */
	private static Vector pendingList;
	/**
	 * Starts true after cinitclone but false after clears, so the two reset methods leave
	 * different states.
	 */
	private static boolean busy;

	/**
	 * The length prefix is the array length cast to a byte, which keeps only the low 8 bits; a
	 * 300-byte array gets prefix 44 while all 300 bytes still follow.
	 */
	public static Packet rawPacket(byte[] bytes)
	{
		Packet packet = new Packet(11501);
		packet.write((byte) bytes.length);
		for (int i = 0; i < bytes.length; i++)
		{
			packet.write(bytes[i]);
		}
		return packet;
	}

	/**
	 * Reads a byte count of records. Each record is an id byte, a group-count byte, then four
	 * fields per group, flattened into one short array for Game.setRecords. A zero or negative
	 * count reads nothing more.
	 */
	public static final void applyRecords(Packet packet)
	{
		byte count = packet.readByte();
		for (int i = 0; i < count; i++)
		{
			// The id goes through Util.byteToShort rather than a plain cast, as does the second
			// field of each group.
			short id = Util.byteToShort(packet.readByte());
			byte groupCount = packet.readByte();
			// Four slots per group, so 3 groups give 12 entries. A negative group count makes a
			// negative size and throws NegativeArraySizeException.
			short[] values = new short[groupCount << 2];
			int pos = 0;
			for (int j = 0; j < groupCount; j++)
			{
				values[pos++] = (short) packet.readByte();
				values[pos++] = Util.byteToShort(packet.readByte());
				values[pos++] = packet.readShort();
				values[pos++] = (short) packet.readByte();
			}
			Game.setRecords(id, values);
		}
	}

	public static Packet newPacketA()
	{
		return new Packet(14512);
	}

	public static Packet shortPacketX(int id)
	{
		Packet packet = new Packet(14513);
		// Casting to short keeps the low 16 bits, so an id of 70000 is sent as 4464.
		packet.write((short) id);
		return packet;
	}

	public static Packet pairPacket(int first, int second)
	{
		Packet packet = new Packet(14510);
		packet.write((byte) first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet shortPacketY(int id)
	{
		Packet packet = new Packet(14511);
		packet.write((short) id);
		return packet;
	}

	public static Packet shortPacketZ(int id)
	{
		Packet packet = new Packet(14514);
		packet.write((short) id);
		return packet;
	}

	public static Packet newPacketB()
	{
		return new Packet(14509);
	}

	public static Packet tuplePacketC(int first, int second)
	{
		Packet packet = new Packet(14515);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	/**
	 * Same layout as tuplePacketC, a byte then a short, under a different constructor number.
	 */
	public static Packet tuplePacketD(int first, int second)
	{
		Packet packet = new Packet(14535);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet intPacketA(int value)
	{
		Packet packet = new Packet(14516);
		// Without a cast the int overload of write runs, so the full int is written.
		packet.write(value);
		return packet;
	}

	public static Packet newPacketC()
	{
		return new Packet(11023);
	}

	public static Packet quadPacket(int first, int second, int third, int fourth)
	{
		Packet packet = new Packet(11024);
		packet.write((byte) first);
		packet.write((byte) second);
		packet.write(third);
		packet.write((short) fourth);
		return packet;
	}

	public static Packet tuplePacketE(int first, int second)
	{
		Packet packet = new Packet(11025);
		packet.write((short) first);
		packet.write((byte) second);
		return packet;
	}

	/**
	 * A negative count means the rest of the packet is one message string, which is shown on its
	 * own. Otherwise every section is read in a fixed order and gathered into one titled dialog.
	 * With no player, only the count byte is read and the rest of the packet is left unread.
	 */
	private static void applyAchievementReward(Packet packet)
	{
		byte count = packet.readByte();
		if (count < 0)
		{
			Dialog2.showMessage(packet.readString());
			return;
		}
		Player2 player = Game.player;
		if (player == null)
		{
			return;
		}
		StringBuffer buffer = new StringBuffer();
		// The count becomes a String by appending it to an empty StringBuffer before
		// Formatter.format gets it, so a count of 0 still produces the header.
		buffer.append(Formatter.format("Mi tổng cộng nhận được %U phần thưởng thành tựu!\n",
				new StringBuffer().append(count).append("").toString()));
		int value1;
		// Each of the three ints is read even when it is not positive, keeping later fields
		// aligned. Only a positive value is added to the player under kind 11, 12 or 13 and listed
		// with its Unit label.
		if ((value1 = packet.readInt()) > 0)
		{
			player.addAmount(11, value1);
			buffer.append(new StringBuffer().append(Unit.labelOf(11)).append(value1).append("\n").toString());
		}
		int value2;
		if ((value2 = packet.readInt()) > 0)
		{
			player.addAmount(12, value2);
			buffer.append(new StringBuffer().append(Unit.labelOf(12)).append(value2).append("\n").toString());
		}
		int value3;
		if ((value3 = packet.readInt()) > 0)
		{
			player.addAmount(13, value3);
			buffer.append(new StringBuffer().append(Unit.labelOf(13)).append(value3).append("\n").toString());
		}
		// This reads the level section in place, so it must stay between the third int and the
		// points int.
		applyLevelUp(packet, player, buffer);
		// The points value is only added to the dialog text here; nothing is added to the player
		// for it.
		int points;
		if ((points = packet.readInt()) > 0)
		{
			buffer.append(Formatter.format("Nhận được điểm thành tựu /cFFFF00%U/p\n",
					new StringBuffer().append(points).append("").toString()));
		}
		// One string is read per title; a zero or negative count reads none.
		byte titleCount = packet.readByte();
		for (int i = 0; i < titleCount; i++)
		{
			buffer.append(Formatter.format("Nhận được danh hiệu thành tựu: /c00FF00%U/p\n",
					packet.readString()));
		}
		boolean bagFull;
		// The flag is always read, keeping the stream aligned for the message section that
		// follows. When true, a bag-full notice is appended.
		if (bagFull = packet.readBoolean())
		{
			buffer.append("Túi đã đầy, một phần phần thưởng không thể nhận, hãy sắp xếp lại túi rồi nhận!");
		}
		// The trailing message section is consumed last, after the flag, and the text appended
		// next is taken from packet.getText().
		readMessageText(packet, 0);
		buffer.append(packet.getText());
		Dialog2.showTitledMessage("Phần thưởng thành tựu ", buffer.toString());
		Dialog2.display();
		// Runs after the dialog is displayed, passing the same packet on with 11025.
		setCurrent(11025, packet);
	}

	public static Packet newPacketD()
	{
		return new Packet(11026);
	}

	public static Packet intPacketB(int id)
	{
		Packet packet = new Packet(11027);
		packet.write((short) id);
		return packet;
	}

	public static Packet newPacketE()
	{
		return new Packet(14517);
	}

	/**
	 * Shares its constructor number with intPacketC. The first byte, 1 here and 2 there, tells the
	 * two payload shapes apart.
	 */
	public static Packet tuplePacketF(int first, int second)
	{
		Packet packet = new Packet(10518);
		packet.write((byte) 1);
		packet.write((short) first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet intPacketC(int id)
	{
		Packet packet = new Packet(10518);
		packet.write((byte) 2);
		packet.write((short) id);
		return packet;
	}

	/**
	 * A null array and an empty array give the same payload, a single 0 count byte.
	 */
	public static Packet byteArrayPacket(byte[] bytes)
	{
		Packet packet = new Packet(10519);
		if (bytes == null)
		{
			packet.write((byte) 0);
		} else
		{
			packet.write((byte) bytes.length);
			for (int i = 0; i < bytes.length; i++)
			{
				packet.write(bytes[i]);
			}
		}
		return packet;
	}

	/**
	 * first is dereferenced with no null check, so it must not be null. A null second writes a 0
	 * count just as an empty array would.
	 */
	public static Packet shortArrayPacket(short[] first, short[] second)
	{
		Packet packet = new Packet(10520);
		packet.write((byte) first.length);
		for (int i = 0; i < first.length; i++)
		{
			packet.write(first[i]);
		}
		if (second == null)
		{
			packet.write((byte) 0);
		} else
		{
			packet.write((byte) second.length);
			for (int i = 0; i < second.length; i++)
			{
				packet.write(second[i]);
			}
		}
		return packet;
	}

	public static Packet newPacketF()
	{
		return new Packet(12024);
	}

	public static Packet tuplePacketG(int first, int second)
	{
		Packet packet = new Packet(12025);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet newPacketG()
	{
		return new Packet(12017);
	}

	public static Packet tuplePacketH(int first, int second)
	{
		Packet packet = new Packet(12018);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet quadPacketC(int first, int second, int third, int fourth)
	{
		Packet packet = new Packet(15024);
		packet.write((short) first);
		packet.write((byte) second);
		packet.write(third);
		packet.write(fourth);
		return packet;
	}

	public static Packet longPacket(long value)
	{
		Packet packet = new Packet(15025);
		packet.write(value);
		return packet;
	}

	public static Packet boolPacket(boolean flag)
	{
		Packet packet = new Packet(15026);
		packet.write(flag);
		return packet;
	}

	public static Packet boolLongPacket(boolean flag, long value)
	{
		Packet packet = new Packet(15027);
		packet.write(flag);
		packet.write(value);
		return packet;
	}

	public static Packet newPacketH()
	{
		return new Packet(5008);
	}

	public static Packet tuplePacketI(int first, int second)
	{
		Packet packet = new Packet(15018);
		packet.write(first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet intPacketD(int value)
	{
		Packet packet = new Packet(15019);
		packet.write(value);
		return packet;
	}

	public static Packet bytePacketE(int value)
	{
		Packet packet = new Packet(15028);
		packet.write((byte) value);
		return packet;
	}

	public static Packet newPacketI()
	{
		return new Packet(15030);
	}

	/**
	 * Returns null when items is null, so callers must check before sending. Each element must be
	 * an Integer or the cast throws. Each is narrowed with shortValue, so 40000 is sent as -25536.
	 */
	public static Packet vectorPacket(int first, Vector items)
	{
		if (items == null)
		{
			return null;
		}
		Packet packet = new Packet(15029);
		packet.write((byte) first);
		packet.write((byte) items.size());
		for (int i = 0; i < items.size(); i++)
		{
			packet.write(((Integer) items.elementAt(i)).shortValue());
		}
		return packet;
	}

	/**
	 * The wire order is third, first, second, flag, not the parameter order. second is written as
	 * a full int.
	 */
	public static Packet flaggedPacket(int first, int second, int third, boolean flag)
	{
		Packet packet = new Packet(15031);
		packet.write((short) third);
		packet.write((short) first);
		packet.write(second);
		packet.write(flag);
		return packet;
	}

	/**
	 * Unlike vectorPacket there is no null check, so a null items throws. Each Integer is written
	 * as a full int, not a short.
	 */
	public static Packet intVectorPacket(int first, Vector items)
	{
		Packet packet = new Packet(15032);
		packet.write((short) first);
		packet.write((byte) items.size());
		for (int i = 0; i < items.size(); i++)
		{
			packet.write(((Integer) items.elementAt(i)).intValue());
		}
		return packet;
	}

	/**
	 * Writes an int 1, then the pair count, then each key and value as strings. Hashtable
	 * enumeration order is not insertion order, so the receiver must match pairs by key.
	 * Hashtable.put throws on a null value, so Game.inviteText must be set.
	 */
	public static Packet loginInfoPacket()
	{
		Packet packet = new Packet(17001);
		packet.write(1);
		Hashtable hashtable = new Hashtable();
		hashtable.put("edition", Game.inviteText);
		hashtable.put("ip", "");
		packet.write(hashtable.size());
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String) enumeration.nextElement();
			String value = (String) hashtable.get(key);
			packet.writeString(key);
			packet.writeString(value);
		}
		return packet;
	}

	/**
	 * The amount is parsed and written as an int before the count of six key/value pairs. A
	 * non-numeric amount throws NumberFormatException before any pair is written, and any null
	 * argument makes Hashtable.put throw.
	 */
	public static Packet paymentPacket(String cardNumber, String cardPassword, String defineId, String telco, String amount)
	{
		Object unusedValue = null;
		String os = "Java";
		Packet packet = new Packet(17002);
		Hashtable hashtable = new Hashtable();
		hashtable.put("cardNumber", cardNumber);
		hashtable.put("cardPassword", cardPassword);
		hashtable.put("clientIP", "203.0.113.10");
		hashtable.put("clientOS", os);
		hashtable.put("telco", telco);
		packet.write(Integer.parseInt(amount));
		hashtable.put("defineId", defineId);
		packet.write(hashtable.size());
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String) enumeration.nextElement();
			String value = (String) hashtable.get(key);
			packet.writeString(key);
			packet.writeString(value);
		}
		return packet;
	}

	/**
	 * Shares its constructor number with loginInfoPacket but writes the parsed value followed by a
	 * pair count of 0; "50" gives 50 then 0. Zero or a negative value returns null, and
	 * non-numeric text throws.
	 */
	public static Packet parsedIntPacket(String text)
	{
		int parseInt;
		if ((parseInt = Integer.parseInt(text)) > 0)
		{
			Packet packet = new Packet(17001);
			packet.write(parseInt);
			packet.write(0);
			return packet;
		}
		return null;
	}

	public static Packet intPacketF(int value)
	{
		Packet packet = new Packet(11030);
		packet.write(value);
		return packet;
	}

	public static Packet newPacketJ()
	{
		return new Packet(15036);
	}

	public static Packet tuplePacketJ(int first, int second)
	{
		Packet packet = new Packet(15023);
		packet.write((byte) first);
		packet.write(second);
		return packet;
	}

	public static Packet newPacketK()
	{
		return new Packet(11031);
	}

	/**
	 * The second int is the fixed value 64, the same one written by intPacketM, intPacketN and
	 * newPacketAC.
	 */
	public static Packet intPacketG(int id)
	{
		Packet packet = new Packet(13533);
		packet.write(id);
		packet.write(64);
		return packet;
	}

	/**
	 * Each short is cast to a byte, so 300 is sent as 44; shortArrayPacketB sends the same values
	 * at full short width. A null array writes a 0 count.
	 */
	public static Packet shortArrayPacketA(int id, short[] values)
	{
		Packet packet = new Packet(13534);
		packet.write(id);
		if (values == null)
		{
			packet.write((byte) 0);
		} else
		{
			packet.write((byte) values.length);
			for (int i = 0; i < values.length; i++)
			{
				packet.write((byte) values[i]);
			}
		}
		return packet;
	}

	public static Packet shortArrayPacketB(int id, short[] values)
	{
		Packet packet = new Packet(13535);
		packet.write(id);
		if (values == null)
		{
			packet.write((byte) 0);
		} else
		{
			packet.write((byte) values.length);
			for (int i = 0; i < values.length; i++)
			{
				packet.write(values[i]);
			}
		}
		return packet;
	}

	public static Packet newPacketL()
	{
		return new Packet(15037);
	}

	public static Packet intPacketH(int id)
	{
		Packet packet = new Packet(13536);
		packet.write(id);
		return packet;
	}

	public static Packet intPacketI(int id)
	{
		Packet packet = new Packet(13537);
		packet.write(id);
		return packet;
	}

	/**
	 * Sends Game.inviteTitle, Game.lastLoginName and an empty string, in that order.
	 */
	public static Packet profilePacket()
	{
		Packet packet = new Packet(5003);
		packet.writeString(Game.inviteTitle);
		packet.writeString(Game.lastLoginName);
		packet.writeString("");
		return packet;
	}

	public static Packet tuplePacketK(int first, int second)
	{
		Packet packet = new Packet(10005);
		packet.write((byte) first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet stringPacketF(String text)
	{
		Packet packet = new Packet(10007);
		packet.writeString(text);
		return packet;
	}

	public static Packet stringIntPacket(String text, int id)
	{
		Packet packet = new Packet(11038);
		// The short id is written before the text, the reverse of the parameter order.
		packet.write((short) id);
		packet.writeString(text);
		return packet;
	}

	public static Packet stringPacketQuad(String first, String second, String third, String fourth)
	{
		Packet packet = new Packet(10006);
		packet.writeString(first);
		packet.writeString(second);
		packet.writeString(third);
		packet.writeString(fourth);
		return packet;
	}

	/**
	 * The flag is not written; it only picks the constructor number, 10008 when true and 10010
	 * when false, with identical string payloads.
	 */
	public static Packet stringFlagPacket(String first, String second, String third, boolean flag)
	{
		int id = 10008;
		if (!flag)
		{
			id = 10010;
		}
		Packet packet = new Packet(id);
		packet.writeString(first);
		packet.writeString(second);
		packet.writeString(third);
		return packet;
	}

	public static Packet stringPairPacketD(String first, String second)
	{
		Packet packet = new Packet(5009);
		packet.writeString(first);
		packet.writeString(second);
		return packet;
	}

	public static Packet stringPacketG(String text)
	{
		Packet packet = new Packet(5010);
		packet.writeString(text);
		return packet;
	}

	public static Packet stringPairPacketE(String first, String second)
	{
		Packet packet = new Packet(5011);
		packet.writeString(first);
		packet.writeString(second);
		return packet;
	}

	public static Packet newPacketM()
	{
		return new Packet(15038);
	}

	public static Packet newPacketN()
	{
		return new Packet(15033);
	}

	public static Packet boolPacketB(boolean flag)
	{
		Packet packet = new Packet(15039);
		packet.write(flag);
		return packet;
	}

	public static Packet newPacketO()
	{
		return new Packet(15040);
	}

	public static Packet triplePacketD(int first, int second, int third)
	{
		Packet packet = new Packet(15041);
		packet.write((byte) first);
		packet.write((byte) second);
		packet.write((short) third);
		return packet;
	}

	public static Packet tuplePacketL(int first, int second)
	{
		Packet packet = new Packet(15042);
		packet.write((byte) first);
		packet.write(second);
		return packet;
	}

	public static Packet newPacketP()
	{
		return new Packet(15044);
	}

	public static Packet intPacketJ(int id)
	{
		Packet packet = new Packet(15045);
		packet.write((short) id);
		return packet;
	}

	public static Packet triplePacketE(int first, int second, int third)
	{
		Packet packet = new Packet(15046);
		packet.write((byte) first);
		packet.write((byte) second);
		packet.write((short) third);
		return packet;
	}

	public static Packet triplePacketF(int first, int second, int third)
	{
		Packet packet = new Packet(15076);
		packet.write((byte) first);
		packet.write((byte) second);
		packet.write((short) third);
		return packet;
	}

	public static Packet flaggedPacketC(int first, int second, int third, boolean flag)
	{
		Packet packet = new Packet(15047);
		packet.write(first);
		packet.write(second);
		packet.write(third);
		packet.write(flag);
		return packet;
	}

	public static Packet newPacketQ()
	{
		return new Packet(15051);
	}

	public static Packet intPacketK(int id)
	{
		Packet packet = new Packet(15048);
		packet.write((byte) id);
		return packet;
	}

	public static Packet newPacketR()
	{
		return new Packet(15052);
	}

	public static Packet newPacketS()
	{
		return new Packet(15049);
	}

	public static Packet bytePacketF(byte value)
	{
		Packet packet = new Packet(15050);
		packet.write(value);
		return packet;
	}

	public static Packet newPacketT()
	{
		return new Packet(10521);
	}

	public static Packet intPacketL(int id)
	{
		Packet packet = new Packet(10522);
		packet.write(id);
		return packet;
	}

	public static Packet intPacketM(int id)
	{
		Packet packet = new Packet(10523);
		packet.write(id);
		packet.write(64);
		return packet;
	}

	public static Packet intPacketN(int id)
	{
		Packet packet = new Packet(10524);
		packet.write(id);
		packet.write(64);
		return packet;
	}

	public static Packet negativePacketO(int id)
	{
		Packet packet = new Packet(15053);
		packet.write((byte) -1);
		return packet;
	}

	public static Packet newPacketU()
	{
		return new Packet(15054);
	}

	public static Packet quadPacketD(int first, int second, int third, int fourth)
	{
		// The wire order is third as a byte, fourth as a short, then first and second as bytes.
		Packet packet = new Packet(15055);
		packet.write((byte) third);
		packet.write((short) fourth);
		packet.write((byte) first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet flaggedBytePacket(int first, boolean flag, byte value)
	{
		Packet packet = new Packet(15056);
		packet.write(first);
		packet.write(flag);
		packet.write(value);
		return packet;
	}

	public static Packet newPacketV()
	{
		return new Packet(15057);
	}

	public static Packet intPacketP(int id)
	{
		Packet packet = new Packet(15059);
		packet.write(id);
		return packet;
	}

	public static Packet newPacketW()
	{
		return new Packet(15060);
	}

	public static Packet triplePacketG(int first, int second, int third)
	{
		Packet packet = new Packet(15061);
		packet.write(first);
		packet.write((byte) second);
		packet.write((byte) third);
		return packet;
	}

	public static Packet stringPacketH(String text)
	{
		Packet packet = new Packet(15062);
		packet.writeString(text);
		return packet;
	}

	public static Packet tuplePacketM(int first, int second)
	{
		Packet packet = new Packet(15063);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet newPacketX()
	{
		return new Packet(15064);
	}

	public static Packet triplePacketH(int first, int second, int third)
	{
		Packet packet = new Packet(15066);
		packet.write((byte) first);
		packet.write((byte) second);
		packet.write((short) third);
		return packet;
	}

	public static Packet intPacketQ(int id)
	{
		Packet packet = new Packet(15065);
		packet.write(id);
		return packet;
	}

	public static Packet intFlagPacket(int id, boolean flag)
	{
		Packet packet = new Packet(15067);
		packet.write(id);
		packet.write(flag);
		return packet;
	}

	public static Packet intPacketR(int id)
	{
		Packet packet = new Packet(15068);
		packet.write(id);
		return packet;
	}

	public static Packet newPacketY()
	{
		return new Packet(15069);
	}

	public static Packet intPacketS(int id)
	{
		Packet packet = new Packet(15070);
		packet.write(id);
		return packet;
	}

	public static Packet intPacketT(int id)
	{
		Packet packet = new Packet(15058);
		packet.write(id);
		return packet;
	}

	public static Packet tuplePacketN(int first, int second)
	{
		Packet packet = new Packet(15071);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet tuplePacketO(int first, int second)
	{
		Packet packet = new Packet(15073);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet tuplePacketP(int first, int second)
	{
		Packet packet = new Packet(15072);
		packet.write((byte) first);
		packet.write((short) second);
		return packet;
	}

	public static Packet longBytePacket(long value, byte flag)
	{
		Packet packet = new Packet(11034);
		packet.write(value);
		packet.write(flag);
		return packet;
	}

	public static Packet shortPacketI(short id)
	{
		Packet packet = new Packet(11503);
		packet.write(id);
		return packet;
	}

	/**
	 * Returns null for a null card. Otherwise the card's value and position are taken first. It
	 * then writes id, card.policy, second, third, the position narrowed to a byte, and the value.
	 */
	public static Packet itemPacket(short id, Card2 card, short second, int third)
	{
		if (card == null)
		{
			return null;
		}
		int value = card.getValue();
		int position = card.getPosition();
		Packet packet = new Packet(11504);
		packet.write(id);
		packet.write(card.policy);
		packet.write(second);
		packet.write(third);
		packet.write((byte) position);
		packet.write(value);
		return packet;
	}

	public static Packet bytePacketG(byte value)
	{
		Packet packet = new Packet(11505);
		packet.write(value);
		return packet;
	}

	public static Packet shortPacketJ(short id)
	{
		Packet packet = new Packet(12020);
		packet.write(id);
		return packet;
	}

	public static Packet shortIntPacket(short id, int first, int second)
	{
		Packet packet = new Packet(12021);
		// The short id goes first, then first as a full int and second cut to a byte.
		packet.write(id);
		packet.write(first);
		packet.write((byte) second);
		return packet;
	}

	public static Packet newPacketZ()
	{
		return new Packet(14518);
	}

	public static Packet newPacketAA()
	{
		return new Packet(14519);
	}

	public static Packet newPacketAB()
	{
		return new Packet(14542);
	}

	public static Packet newPacketAC()
	{
		Packet packet = new Packet(13538);
		// The only payload is the fixed int 64.
		packet.write(64);
		return packet;
	}

	public static Packet newPacketAD()
	{
		return new Packet(13539);
	}

	public static Packet newPacketAE()
	{
		return new Packet(13540);
	}

	public static Packet newPacketAF()
	{
		return new Packet(14544);
	}

	public static Packet intPacketU(int id)
	{
		Packet packet = new Packet(14543);
		packet.write((byte) id);
		return packet;
	}

	public static Packet newPacketAG()
	{
		return new Packet(14546);
	}

	public static Packet newPacketAH()
	{
		return new Packet(14522);
	}

	public static Packet intPacketV(int id)
	{
		Packet packet = new Packet(14520);
		packet.write((byte) id);
		return packet;
	}

	public static Packet newPacketAI()
	{
		return new Packet(14524);
	}

	public static Packet newPacketAJ()
	{
		return new Packet(14526);
	}

	public static Packet newPacketAK()
	{
		return new Packet(14528);
	}

	public static Packet newPacketAL()
	{
		return new Packet(12516);
	}

	public static Packet newPacketAM()
	{
		return new Packet(11078);
	}

	// Sets the static fields to their starting values.
	public static void cinitclone()
	{
		// title, lastTime, phase, lastSyncTime, indexA, flagY, flagZ and deadline are not set here
		// and keep their current values, which are zero or null after clears. counterU starts at
		// -1 and counterT at 1.
		host = "203.0.113.10";
		connectState = 0;
		platformId = 1;
		clientType = 2;
		currentState = 0;
		flagB = 0;
		lastX = 1;
		defaultGate = 2;
		dataArrived = 0;
		connected = false;
		hintText = "Hãy đợi...";
		counterT = 1;
		sessionId = 0;
		lastPacket = null;
		counterU = -1;
		cachedPacket = null;
		// Fresh empty vectors replace any earlier ones, so entries queued before a re-run are
		// dropped.
		outbox = new Vector();
		currentUrl = null;
		listener = null;
		gameSession = null;
		pendingList = new Vector();
		busy = true;
	}

	// Resets every static field to zero, false or null.
	public static void clears()
	{
		// After this, outbox and pendingList are null until cinitclone runs again. busy ends false
		// and counterU 0, unlike cinitclone's true and -1.
		title = null;
		host = null;
		connectState = 0;
		platformId = 0;
		clientType = 0;
		currentState = 0;
		flagB = 0;
		lastX = 0;
		defaultGate = 0;
		dataArrived = 0;
		connected = false;
		lastTime = 0L;
		phase = 0;
		hintText = null;
		counterT = 0;
		sessionId = 0;
		lastPacket = null;
		counterU = 0;
		cachedPacket = null;
		lastSyncTime = 0L;
		outbox = null;
		indexA = 0;
		flagY = 0;
		flagZ = 0;
		currentUrl = null;
		listener = null;
		deadline = 0L;
		gameSession = null;
		pendingList = null;
		busy = false;
	}
}
