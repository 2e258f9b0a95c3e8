/*
 * Holds one rule record that is built either from local values by three factory methods or decoded
 * from a Packet by three readers. The readers differ only in field order and field width. Each
 * reader joins the names it reads in a loop into memberName, separated by ';', and drops the
 * trailing separator after the last name. The owner is stored as Object and returned by getOwner,
 * which casts it only when it is a Quest2. limitText and describe turn the counts and names into
 * display text.
 */
package game2;

import java.util.Vector;

public final class AccessRule
{
	/**
	 * Typed as Object, so getOwner checks the type and yields null for anything that is not a
	 * Quest2.
	 */
	private Object owner;
	private int flags;
	public String memberName;
	public String title;
	public String note;
	public int rank;
	public int limit;
	public int usedCount;
	public String summary;
	public byte type;
	public long expiry;
	/**
	 * Filled only by readFull, with one Integer for each name read from the packet.
	 */
	private Vector entries;

	public final void setFlagBit(boolean flag, int bitIndex)
	{
		this.flags = StringUtil.setBit(flag, 1, this.flags);
	}

	public final boolean hasFlag(int bitIndex)
	{
		return (StringUtil.hasBit(1, this.flags));
	}

	public final int getFlags()
	{
		return this.flags;
	}

	/**
	 * Fields not passed in keep their Java defaults, such as null strings, zero expiry and type 0.
	 */
	public static AccessRule createRange(int usedCount, int limit, int rank, String memberName, int flags)
	{
		AccessRule accessRule;
		(accessRule = new AccessRule()).usedCount = usedCount;
		accessRule.limit = limit;
		accessRule.rank = rank;
		accessRule.flags = flags;
		accessRule.memberName = memberName;
		return accessRule;
	}

	public static AccessRule createNamed(int usedCount, String memberName, String summary, int flags,
			byte type)
	{
		AccessRule accessRule;
		(accessRule = new AccessRule()).usedCount = usedCount;
		accessRule.memberName = memberName;
		accessRule.summary = summary;
		accessRule.flags = flags;
		accessRule.type = type;
		return accessRule;
	}

	public static AccessRule createFull(int usedCount, int limit, byte type, long expiry,
			String memberName, String summary, String note, String title)
	{
		AccessRule accessRule;
		(accessRule = new AccessRule()).usedCount = usedCount;
		accessRule.limit = limit;
		accessRule.type = type;
		accessRule.expiry = expiry;
		accessRule.memberName = memberName;
		accessRule.summary = summary;
		accessRule.note = note;
		accessRule.title = title;
		return accessRule;
	}

	/**
	 * Wire order: byte type, short usedCount, short limit, quest data, byte count n, then n pairs
	 * of an int and a string. Here usedCount is separate from n.
	 */
	public static AccessRule readFull(Packet packet)
	{
		AccessRule accessRule;
		(accessRule = new AccessRule()).type = packet.readByte();
		accessRule.usedCount = packet.readShort();
		accessRule.limit = packet.readShort();
		accessRule.owner = Quest2.fromData(packet.readQuestData());
		accessRule.entries = new Vector();
		String string="";
		byte b=packet.readByte();
		// A count of zero, or a negative signed byte, skips the loop and leaves memberName as "".
		// With names "a" and "b" the text grows to "a;b;", and the i == 1 pass trims it to "a;b".
		for (int i = 0; i < b; i++)
		{
			accessRule.entries.addElement(new Integer(packet.readInt()));
			string = string + packet.readString() + ";";
			if (i == b - 1)
			{
				string = string.substring(0, string.length() - 1);
			}
		}
		accessRule.memberName = string;
		return accessRule;
	}

	/**
	 * Unlike readFull, the leading byte is both usedCount and the name count. The names come
	 * first, then byte type, short limit and the quest data.
	 */
	public static AccessRule readBrief(Packet packet)
	{
		AccessRule accessrule;
		(accessrule = new AccessRule()).usedCount = packet.readByte();
		String str;
		str = "";
		for (int i = 0; i < accessrule.usedCount; i++)
		{
			str = str + packet.readString() + ";";
			if (i == accessrule.usedCount - 1)
			{
				str = str.substring(0, str.length() - 1);
			}
		}
		accessrule.memberName = str;
		accessrule.type = packet.readByte();
		accessrule.limit = packet.readShort();
		accessrule.owner = Quest2.fromData(packet.readQuestData());
		return accessrule;
	}

	/**
	 * The leading short serves as both usedCount and the name count. The names are read last,
	 * after type, limit and quest data.
	 */
	public static AccessRule readCompact(Packet packet)
	{
		AccessRule accessRule;
		accessRule=new AccessRule();
		accessRule.usedCount=packet.readShort();
		accessRule.type = packet.readByte();
		accessRule.limit = packet.readShort();
		accessRule.owner = Quest2.fromData(packet.readQuestData());
		String accessrule="";
		for (int i = 0; i < accessRule.usedCount; i++)
		{
			accessrule = accessrule + packet.readString() + ";";
			if (i == accessRule.usedCount - 1)
			{
				accessrule = accessrule.substring(0, accessrule.length() - 1);
			}
		}
		accessRule.memberName = accessrule;
		return accessRule;
	}

	public final void setOwner(Quest2 quest)
	{
		this.owner = quest;
	}

	public final Quest2 getOwner()
	{
		if (this.owner == null || !(this.owner instanceof Quest2))
		{
			return null;
		}
		return (Quest2) this.owner;
	}

	public final String limitText()
	{
		// A limit of zero or less gives fixed text instead of a ratio. Otherwise usedCount 3 and
		// limit 10 give "3/10".
		if (this.limit <= 0)
		{
			return "Kh\u00F4ng gi\u1EDBi h\u1EA1n";
		}
		return new StringBuffer().append(this.usedCount).append("/").append(this.limit)
				.toString();
	}

	public final String describe()
	{
		StringBuffer stringBuffer;
		stringBuffer = new StringBuffer();
		if (this.getOwner() != null)
		{
			stringBuffer.append(this.getOwner().getDetailText(false) + "\n");
		}
		// An empty or missing memberName is replaced by fixed text before it is substituted for %U
		// in the template.
		String string = StringUtil.isEmpty(this.memberName) ? "M\u1ECDi ng\u01B0\u1EDDi" : this.memberName;
		stringBuffer.append(GameUtil.fillPlaceholder("Th\u00E0nh vi\u00EAn \u1EE7y th\u00E1c: %U", string));
		return stringBuffer.toString();
	}
}
