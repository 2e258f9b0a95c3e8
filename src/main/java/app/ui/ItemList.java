/*
 * Holds a list of units decoded from a packet, along with a mode byte and a level, and answers
 * small queries over that list. read builds the list from a count byte, then the level, then a
 * fixed sequence of fields for each entry. The query methods scan entries and handle a null or
 * empty vector and null elements. buildMenu is separate: it appends menu labels and matching
 * command ids into two parallel vectors, chosen by a key and by whether the local player has
 * commander rank.
 */
package app.ui;

import java.util.Vector;

public final class ItemList {

	public Vector entries;

	public Unit current;

	public byte lastIndex;

	public byte mode;

	public byte level;

	// Always sets the bit; the arguments are not consulted.
	public final void setMode(int mask, boolean on) {
		mode = (byte) Util.withBit(true, 1, mode);
	}

	public static ItemList read(Packet in) {
		ItemList list = new ItemList();
		list.entries = new Vector();

		// The count is a signed byte, so a value above 127 reads as negative and the loop below
		// adds no entries. The level must follow the count in the stream.
		byte count = in.readByte();
		list.level = in.readByte();

		for (int i = 0; i < count; i++) {
			Player2 player = new Player2();

			// Fields are consumed in wire order, and readString takes a variable length.
			// Reordering any of these reads would misalign every later value in the packet.
			player.setId(in.readInt());
			player.setName(in.readString());
			player.setLevel(in.readByte());
			player.setRank(in.readByte());
			player.setAttack(in.readInt());
			player.setDefense(in.readInt());
			player.setSpeed(in.readInt());
			player.hitPoints = in.readInt();
			player.maxHitPoints = in.readInt();

			list.entries.addElement(player);
		}

		return list;
	}

	public final boolean containsCurrent() {
		if (entries == null || entries.isEmpty()) {
			return false;
		}

		for (int i = 0; i < entries.size(); i++) {
			Unit unit = (Unit) entries.elementAt(i);

			// Returns true when any non-null entry carries the logged-in player's id.
			if (unit != null && unit.getId() == AccountManager.getPlayerId()) {
				return true;
			}
		}

		return false;
	}

	public final int currentKind() {
		if (entries == null || entries.isEmpty()) {
			return -1;
		}

		// Skips leading null elements and returns the id of the first non-null entry, or -1 when
		// every element is null.
		for (int i = 0; i < entries.size(); i++) {
			Unit unit = (Unit) entries.elementAt(i);

			if (unit != null) {
				return unit.getId();
			}
		}

		return -1;
	}

	public final String currentName() {
		Unit unit = null;

		// Only element 0 is examined. A null first element falls back to the placeholder text even
		// if later entries exist.
		if (entries != null && !entries.isEmpty()) {
			unit = (Unit) entries.elementAt(0);
		}

		if (unit != null) {
			return unit.getName();
		}

		return "(Chưa biết)";
	}

	public final int countEntries() {
		if (entries == null || entries.isEmpty()) {
			return 0;
		}

		int count = 0;

		for (int i = 0; i < entries.size(); i++) {
			if (entries.elementAt(i) != null) {
				count++;
			}
		}

		return count;
	}

	public static void buildMenu(ItemList list, Vector names, Vector ids, int key, boolean trim) {
		if (list == null) {

			return;
		}

		// The local player's commander rank decides whether the two manage actions are offered
		// alongside command 30051.
		boolean canManage = Clan.isCommanderRank(AccountManager.player);

		if (key == 13111) {
			if (canManage) {
				Util.addMenuItem(names, TextTable.getText(154), ids, 30062);
				Util.addMenuItem(names, TextTable.getText(156), ids, 30064);
				Util.addMenuItem(names, TextTable.getText(79), ids, 30051);
			}
			else {
				// Non-managers get a null label with id -1 in place of the manage actions, so the
				// two vectors grow together. The trim step below can drop that placeholder.
				Util.addMenuItem(names, null, ids, -1);
				Util.addMenuItem(names, TextTable.getText(79), ids, 30051);
			}

		}
		else if (key == 13112) {
			if (canManage) {
				Util.addMenuItem(names, TextTable.getText(155), ids, 30063);
				Util.addMenuItem(names, TextTable.getText(156), ids, 30064);
				Util.addMenuItem(names, TextTable.getText(79), ids, 30051);
			}
			else {
				Util.addMenuItem(names, null, ids, -1);
				Util.addMenuItem(names, TextTable.getText(79), ids, 30051);
			}
		}

		// remove placeholder entries so names and ids stay aligned
		if (trim) {
			// Walks backwards so that removing an element does not shift indices still to be
			// visited. Example: a non-manager under key 13111 yields names [null, text 79] and ids
			// [-1, 30051], which become [text 79] and [30051] after trimming. Any null name
			// already in the vector is removed too, together with the id at the same index.
			for (int i = names.size() - 1; i >= 0; i--) {
				if (names.elementAt(i) == null) {
					names.removeElementAt(i);
					ids.removeElementAt(i);
				}
			}
		}
	}
}
