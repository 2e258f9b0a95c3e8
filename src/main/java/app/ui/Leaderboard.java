/*
 * One class plays several roles. A top-level ranking holds entries and items. An entry has a kind,
 * a detail name, and paired weights and labels. A row has count, processName, flags and options. A
 * header has rankId, kind and name. The static fetch methods send a request packet through
 * PacketFactory, then read the reply in a fixed field order that must match the server layout.
 * sortType and subType on the top-level object select which entry and sub-type fetchRankDetail
 * asks for. The show methods turn entries or weights into MenuScreen choice lists.
 */
package app.ui;

import java.util.Vector;

public final class Leaderboard {
	public byte subType;
	public byte sortType;
	public String name = "";
	private Vector items;
	private Vector entries;
	private int rankId;
	private byte kind;
	private byte[] weights;
	private String detail = "";
	private String[] columnNames;
	public String processName;
	public byte extraValue;
	private String[] options;
	private byte flags;
	public String[] labels;
	public int count;

	public Leaderboard() {
		this.items = new Vector();
		this.entries = new Vector();
	}

	/**
	 * Reads an int id, a byte kind and the name. A detail string follows only when kind is 1.
	 */
	public static Leaderboard readHeader(Packet p) {
		Leaderboard rank = new Leaderboard();
		rank.rankId = p.readInt();
		rank.kind = p.readByte();
		rank.name = p.readString();
		if (rank.kind == 1) {
			rank.detail = p.readString();
		}
		return rank;
	}

	/**
	 * For kind 1, detail is shown as a message and null is returned, with no request sent.
	 */
	public final Object[] getValues() {
		if (this.kind == 1) {
			MenuScreen.showMessage(this.detail);
			return null;
		}
		return Leaderboard.fetchValues(this.rankId);
	}

	/**
	 * Sends packet 16005 with the id. It returns null if the send fails or no reply is current.
	 * Otherwise it returns {Vector of headers, Integer key, String}, with one header read per
	 * count byte.
	 */
	public static Object[] fetchValues(int rankId) {
		Packet p = new Packet(16005);
		p.writeInt(rankId);
		if (!PacketFactory.sendWithTimeout(p)) {
			return null;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return null;
		}
		int rankKey = resp.readInt();
		String rankStr = resp.readString();
		byte num = resp.readByte();
		Vector temp = new Vector();
		for (int i = 0; i < num; ++i) {
			Leaderboard info = Leaderboard.readHeader(resp);
			temp.addElement(info);
		}
		return new Object[]{temp, new Integer(rankKey), rankStr};
	}

	/**
	 * Returns an empty string when there are no column names or the index is out of range.
	 * getOption follows the same rule for options.
	 */
	public final String getColumn(int index) {
		if (this.columnNames == null) {
			return "";
		}
		if (Util.isOutOfRange((int) index, (Object[]) this.columnNames)) {
			return "";
		}
		return this.columnNames[index];
	}

	public final String getOption(int index) {
		if (this.options == null) {
			return "";
		}
		if (Util.isOutOfRange((int) index, (Object[]) this.options)) {
			return "";
		}
		return this.options[index];
	}

	/**
	 * True when any bit of fl is set in flags. For example, flags 6 with fl 2 gives true.
	 */
	public final boolean hasFlag(int fl) {
		if ((this.flags & fl) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Changing the sort resets the sub-type index, so the first weight of the new entry is
	 * selected.
	 */
	public final void setSortType(byte sort) {
		this.sortType = sort;
		this.subType = 0;
	}

	/**
	 * Sends packet 13541. A count of zero or less shows a closed-board message and returns null.
	 * Otherwise the entries are read and sort 0 is selected.
	 */
	public static Leaderboard fetchRanking() {
		byte num;
		Packet p = new Packet(13541);
		if (!PacketFactory.sendWithTimeout(p)) {
			return null;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return null;
		}
		if ((num = resp.readByte()) <= 0) {
			MenuScreen.showMessage("Bảng xếp hạng tạm đóng!");
			return null;
		}
		Leaderboard main = new Leaderboard();
		main.entries = new Vector();
		for (int i = 0; i < num; ++i) {
			Leaderboard info = Leaderboard.readEntry(resp);
			main.entries.addElement(info);
		}
		main.setSortType((byte) 0);
		return main;
	}

	/**
	 * The request carries the selected entry's kind, then a sub-type. The sub-type is
	 * weights[subType], or -1 when there are no weights or the index is out of range. For example,
	 * weights {3,7} with subType 1 sends 7. Page size is sent as a byte and page as a short. A
	 * negative page total returns null. Otherwise columnNames and items on main are replaced, and
	 * {items, Integer totalPages} is returned.
	 */
	public static Object[] fetchRankDetail(Leaderboard main, int pageSize, int page) {
		byte type = main.getEntryType(main.sortType);
		byte index = main.subType;
		Leaderboard info = main.getEntry(main.sortType);
		byte subType = -1;
		if (info.weights != null && info.weights.length > 0) {
			subType = Util.isOutOfRange(index, info.weights) ? -1 : info.weights[index];
		}
		Packet req = new Packet(13542);
		req.writeByte(type);
		req.writeByte(subType);
		req.writeByte((byte) pageSize);
		req.writeShort((short) page);
		if (!PacketFactory.sendWithTimeout(req)) {
			return null;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return null;
		}
		int totalPages = resp.readShort();
		if (totalPages < 0) {
			return null;
		}
		int colCount = resp.readByte();
		main.columnNames = new String[colCount];
		for (int i = 0; i < colCount; ++i) {
			main.columnNames[i] = resp.readString();
		}
		int itemCount = resp.readByte();
		main.items = new Vector();
		for (int i = 0; i < itemCount; ++i) {
			Leaderboard item = Leaderboard.readOption(resp);
			main.items.addElement(item);
		}
		return new Object[]{main.items, new Integer(totalPages)};
	}

	/**
	 * A count byte is followed by that many weight byte and label string pairs, so weights[i] and
	 * labels[i] stay aligned.
	 */
	private static Leaderboard readEntry(Packet p) {
		Leaderboard info = new Leaderboard();
		info.kind = p.readByte();
		info.detail = p.readString();
		byte n = p.readByte();
		info.weights = new byte[n];
		info.labels = new String[n];
		for (int i = 0; i < n; ++i) {
			info.weights[i] = p.readByte();
			info.labels[i] = p.readString();
		}
		return info;
	}

	private static Leaderboard readOption(Packet p) {
		Leaderboard o = new Leaderboard();
		o.count = p.readInt();
		o.processName = p.readString();
		o.flags = p.readByte();
		// This short is read and thrown away to keep the read position in step with the packet.
		p.readShort();
		byte num = p.readByte();
		o.options = new String[num];
		for (int i = 0; i < num; ++i) {
			o.options[i] = p.readString();
		}
		// extraValue is in the packet only when flag 2 or flag 4 is set, so it must be read
		// conditionally.
		if (o.hasFlag(2) || o.hasFlag(4)) {
			o.extraValue = p.readByte();
		}
		return o;
	}

	/**
	 * Lists each entry's name, with its kind as the value, under action code 35. When an anchor is
	 * given, the list is placed under it, overlapping it by 5 pixels.
	 */
	public static void showRankList(MenuScreen parent, Leaderboard main, Widget anchor) {
		MenuScreen bx;
		Group layer;
		if (main == null) {
			return;
		}
		Vector names = new Vector();
		Vector ints = new Vector();
		Vector ints2 = new Vector();
		for (int i = 0; i < main.entries.size(); ++i) {
			names.addElement(main.getEntryName(i));
			ints.addElement(new Integer(main.getEntryType(i)));
			ints2.addElement(new Integer(-1));
		}
		String[] items = (String[]) Util.toArray(names);
		Vector selected = null;
		if ((bx = MenuScreen.openChoiceList(items, ints, GameUtil.maxWidth(items), ActionDispatcher.getInstance(), (byte) 35, parent, -1)) != null && (layer = bx.getList()) != null && anchor != null) {
			layer.setPosition(anchor.getRelX(), anchor.getRelY() + anchor.getHeight() - 5);
		}
	}

	/**
	 * The list comes from the selected entry's labels and weights, under action code 36, and is 20
	 * pixels wider than the longest label. Entries without weights show a message instead.
	 */
	public static void showSortList(MenuScreen parent, Leaderboard main, Widget anchor) {
		MenuScreen bx;
		Group layer;
		if (main == null) {
			return;
		}
		Leaderboard info = main.getEntry(main.sortType);
		if (info.weights == null || info.weights.length <= 0) {
			MenuScreen.showMessage("Bảng xếp hạng này không có loại hình để chọn!");
			return;
		}
		Vector names = new Vector();
		Vector ints = new Vector();
		Vector ints2 = new Vector();
		for (int i = 0; i < info.weights.length; ++i) {
			names.addElement(info.labels[i]);
			ints.addElement(new Integer(info.weights[i]));
			ints2.addElement(new Integer(-1));
		}
		String[] items = (String[]) Util.toArray(names);
		Vector selected = null;
		if ((bx = MenuScreen.openChoiceList(items, ints, 20 + GameUtil.maxWidth(items), ActionDispatcher.getInstance(), (byte) 36, parent, -1)) != null && (layer = bx.getList()) != null && anchor != null) {
			layer.setPosition(anchor.getRelX(), anchor.getRelY() + anchor.getHeight() - 5);
		}
	}

	/**
	 * Returns null when entries is null, empty or the index is out of range. getItem applies the
	 * same checks to items.
	 */
	public final Leaderboard getEntry(int index) {
		if (this.entries == null) {
			return null;
		}
		if (this.entries.isEmpty()) {
			return null;
		}
		if (Util.isOutOfRange(index, this.entries)) {
			return null;
		}
		return (Leaderboard) this.entries.elementAt(index);
	}

	/**
	 * When no entry exists, it falls back to a fixed string. getEntryType falls back to -1 in the
	 * same case.
	 */
	public final String getEntryName(int index) {
		Leaderboard rank = this.getEntry(index);
		if (rank != null) {
			return rank.detail;
		}
		return "Không";
	}

	public final byte getEntryType(int index) {
		Leaderboard rank = this.getEntry(index);
		if (rank != null) {
			return rank.kind;
		}
		return (byte) -1;
	}

	public final Leaderboard getItem(int index) {
		if (this.items == null) {
			return null;
		}
		if (this.items.isEmpty()) {
			return null;
		}
		if (Util.isOutOfRange(index, this.items)) {
			return null;
		}
		return (Leaderboard) this.items.elementAt(index);
	}
}
