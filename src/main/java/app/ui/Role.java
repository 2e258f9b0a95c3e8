/*
 * Describes a role slot with usage counts, an allowed-members list and an optional Mission target.
 * It is built either directly by the create overloads or from a packet by one of three readers.
 * The readers differ in field order and in how the member count is encoded, so each must match its
 * own reply layout. describe and describeLimit turn the stored values into display text, with
 * allowed kept as a single semicolon-joined string.
 */
package app.ui;

import java.util.Vector;

public final class Role {

	public int slot;

	public int limit;

	public int used;

	private int flags;

	public byte kind;

	public String desc;
	public String allowed;

	public long expiry;

	public String title;

	public String note;

	/**
	 * Stored as Object; getTarget returns it only when it is a Mission.
	 */
	private Object target;
	private Vector ids;

	public final void setFlag(boolean on, int mask) {
		flags = Util.withBit(on, 1, flags);
	}

	public final boolean hasFlag(int mask) {
		return Util.hasBit(1, flags);
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * Each create overload sets only the fields it takes; every other field keeps its default zero
	 * or null value.
	 */
	public static Role create(int used, int limit, int slot, String allowed, int flags) {
		Role item = new Role();
		item.used = used;
		item.limit = limit;
		item.slot = slot;
		item.flags = flags;
		item.allowed = allowed;
		return item;
	}
	
	public static Role create(int used, String allowed, String title, int flags, byte kind) {
		Role item = new Role();
		item.used = used;
		item.allowed = allowed;
		item.title = title;
		item.flags = flags;
		item.kind = kind;
		return item;
	}

	public static Role create(int used, int limit, byte kind, long expiry, String allowed, String title, String note, String desc) {
		Role item = new Role();
		item.used = used;
		item.limit = limit;
		item.kind = kind;
		item.expiry = expiry;
		item.allowed = allowed;
		item.title = title;
		item.note = note;
		item.desc = desc;
		return item;
	}

	public static Role read(Packet in) {
		Role item = new Role();

		item.kind = in.readByte();
		item.used = in.readShort();
		item.limit = in.readShort();

		// The id is resolved through Mission.find before the member list is read, so this read
		// must sit here in the stream.
		Mission task = Mission.find(in.readId());
		item.target = task;

		item.ids = new Vector();

		String names = "";
		byte count = in.readByte();

		for (int i = 0; i < count; i++) {
			item.ids.addElement(new Integer(in.readInt()));
			// Each entry is an int id followed by a name, and names are joined with ';' (for
			// example, A and B give "A;B"). With a count of zero or less, allowed stays an empty
			// string.
			names = new StringBuffer().append(names).append(in.readString()).append(";").toString();

			// drop the trailing separator after the last name
			if (i == count - 1) {
				names = names.substring(0, names.length() - 1);
			}
		}

		item.allowed = names;
		return item;
	}

	public static Role readSimple(Packet in) {
		Role item = new Role();

		byte count = in.readByte();
		// In this variant the member count is a byte and also serves as the used value. Kind,
		// limit and the mission id come after the names.
		item.used = count;

		String names = "";
		for (int i = 0; i < count; i++) {
			names = new StringBuffer().append(names).append(in.readString()).append(";").toString();

			if (i == count - 1) {
				names = names.substring(0, names.length() - 1);
			}
		}

		item.allowed = names;
		item.kind = in.readByte();
		item.limit = in.readShort();

		Mission task = Mission.find(in.readId());
		item.target = task;

		return item;
	}

	public static Role readLimited(Packet in) {
		Role item = new Role();

		// This variant reads the member count as a short and stores it as used. Kind, limit and
		// the mission id follow, and the names come last.
		int capacity = in.readShort();
		item.used = capacity;

		item.kind = in.readByte();
		item.limit = in.readShort();

		Mission task = Mission.find(in.readId());
		item.target = task;

		String names = "";

		for (int i = 0; i < capacity; i++) {
			names = new StringBuffer().append(names).append(in.readString()).append(";").toString();

			if (i == capacity - 1) {
				names = names.substring(0, names.length() - 1);
			}
		}

		item.allowed = names;
		return item;
	}

	public final void setTarget(Mission task) {
		target = task;
	}

	public final Mission getTarget() {
		if (target != null && target instanceof Mission) {
			return (Mission) target;
		}
		return null;
	}

	public final String describeLimit() {
		// A zero or negative limit means unlimited. Otherwise the text is used/limit; for example,
		// used 3 and limit 10 give "3/10".
		if (limit <= 0) {
			return "Không giới hạn";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(used).append("/").append(limit);

		return buffer.toString();
	}

	public final String describe() {
		StringBuffer buffer = new StringBuffer();

		// Without a Mission target, getTarget returns null and the info line is left out.
		if (getTarget() != null) {
			String info = getTarget().buildInfo(false);
			buffer.append(new StringBuffer().append(info).append("\n").toString());
		}

		String who;
		// An empty allowed string shows the everyone text in place of %U.
		if (Util.isEmpty(allowed)) {
			who = "Mọi người";
		}
		else {
			who = allowed;
		}

		buffer.append(GameUtil.fillPlaceholder("Thành viên ủy thác: %U", who));
		return buffer.toString();
	}
}
