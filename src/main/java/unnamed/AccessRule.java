/*
 * Holds one rule's usage count, limit, member names and owning mission, built either by the three
 * factory methods or by parsing a packet in one of three wire layouts. The parsers resolve the
 * mission id through Mission.find and join the member names into one semicolon-separated string.
 * rangeText and describe turn the stored values into display text. Flags are read and written only
 * through Util helpers with mask 1.
 */
package unnamed;

import java.util.Vector;

public final class AccessRule {
	/**
	 * Bit set used by setFlags and isFlagSet; create and createNamed can also set it whole.
	 */
	private int flags;
	public int used;
	public int limit;
	public int extra;
	public String members;
	public String memberList;
	public String scope;
	public String note;
	public byte kind;
	public long expiry;
	/**
	 * Stored as Object; getOwner hands it back only when it is a Mission, otherwise null.
	 */
	private Object owner;
	/**
	 * Member ids, filled only by read, one per member in wire order.
	 */
	private Vector ids;

	/**
	 * Passes mask 1 to Util.setFlag whatever index is given, so every call writes through the same
	 * mask.
	 */
	public final void setFlags(boolean enabled, int index) {
		this.flags = Util.setFlag(enabled, 1, this.flags);
	}

	public final boolean isFlagSet(int index) {
		return Util.hasFlag(1, this.flags);
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * Fields not given here keep Java defaults: kind 0, expiry 0, and memberList, scope and note
	 * null.
	 */
	public static AccessRule create(int used, int limit, int extra, String members, int flags) {
		AccessRule rule;
		(rule = new AccessRule()).used = used;
		rule.limit = limit;
		rule.extra = extra;
		rule.flags = flags;
		rule.members = members;
		return rule;
	}

	public static AccessRule createNamed(int used, String members, String memberList, int flags, byte kind) {
		AccessRule rule;
		(rule = new AccessRule()).used = used;
		rule.members = members;
		rule.memberList = memberList;
		rule.flags = flags;
		rule.kind = kind;
		return rule;
	}

	public static AccessRule createFull(int used, int limit, byte kind, long expiry, String members, String memberList, String scope, String note) {
		AccessRule rule;
		(rule = new AccessRule()).used = used;
		rule.limit = limit;
		rule.kind = kind;
		rule.expiry = expiry;
		rule.members = members;
		rule.memberList = memberList;
		rule.scope = scope;
		rule.note = note;
		return rule;
	}

	public static AccessRule read(Packet packet) {
		AccessRule accessRule;
		(accessRule = new AccessRule()).kind = packet.readByte();
		short count = packet.readShort();
		accessRule.used = count;
		count = packet.readShort();
		accessRule.limit = count;
		accessRule.owner = Mission.find(packet.readMissionId());
		accessRule.ids = new Vector();
		String members = "";
		int memberCount = packet.readByte();

		for (int i = 0; i < memberCount; ++i) {
			accessRule.ids.addElement(new Integer(packet.readInt()));
			members = members + packet.readString() + ";";
			// Trims the trailing separator after the last name: A and B give A;B; and then A;B.
			// With no members the string stays empty.
			if (i == memberCount - 1) {
				members = members.substring(0, members.length() - 1);
			}
		}
		accessRule.members = members;
		return accessRule;
	}

	public static AccessRule readLegacy(Packet readerFromRive) {
		var accessRule = new AccessRule();
		// The leading byte is both the used count and the number of names that follow; kind, limit
		// and mission come after the names.
		int count = readerFromRive.readByte();
		accessRule.used = count;
		String members = "";
		for (int i = 0; i < count; ++i) {
			members = members + readerFromRive.readString() + ";";
			if (i == count - 1) {
				members = members.substring(0, members.length() - 1);
			}
		}
		accessRule.members = members;
		accessRule.kind = readerFromRive.readByte();
		short limit = readerFromRive.readShort();
		accessRule.limit = limit;
		accessRule.owner = Mission.find(readerFromRive.readMissionId());
		return accessRule;
	}

	public static AccessRule readCompact(Packet readerFromRive) {
		var accessRule = new AccessRule();
		// Same fields as readLegacy, but the count is a short and the names come last, after the
		// mission id.
		short count = readerFromRive.readShort();
		accessRule.used = count;
		accessRule.kind = readerFromRive.readByte();
		short limit = readerFromRive.readShort();
		accessRule.limit = limit;
		accessRule.owner = Mission.find(readerFromRive.readMissionId());
		String members = "";
		for (int i = 0; i < count; ++i) {
			members = members + readerFromRive.readString() + ";";
			if (i == count - 1) {
				members = members.substring(0, members.length() - 1);
			}
		}
		accessRule.members = members;
		return accessRule;
	}

	public final void setOwner(Mission mission) {
		this.owner = mission;
	}

	
	public final Mission getOwner() {
		return this.owner != null && this.owner instanceof Mission ? (Mission) this.owner : null;
	}

	
	public final String rangeText() {
		// A limit of zero or below means no cap and yields a fixed label; otherwise used 3 and
		// limit 10 give 3/10.
		if (this.limit <= 0) {
			return "Không giới hạn";
		}
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(this.used + "/");
		buffer.append(this.limit + "");
		return buffer.toString();
	}

	
	public final String describe() {
		StringBuffer buffer;
		buffer = new StringBuffer();
		// The owner line is added only when owner holds a Mission; a null or empty members string
		// is shown as a fixed catch-all label.
		if (this.getOwner() != null) {
			buffer.append(this.getOwner().describe(false) + "\n");
		}
		buffer.append(Formatter.format("Thành viên ủy thác: %U", Util.isNullOrEmpty(this.members) ? "Mọi người" : this.members));
		return buffer.toString();
	}

}
