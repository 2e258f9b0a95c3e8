/*
 * Parses a member list from a packet into Player2 entries plus a flag byte, and answers questions
 * over those entries. It can tell whether the local player is on the list, give the first entry's
 * id or name, and count the non-null entries. addColumns appends option labels and paired codes
 * for two panel ids, varying by whether the player is a commander.
 */
package unnamed;

import java.util.Vector;

public final class Roster {
	public Vector entries;


	public byte level;

	public byte state;

	public byte flag;

	public Unit selected;

	// Both arguments are ignored; the state bit is always set.
	public final void setState(int unused, boolean enabled) {
		this.state = (byte) Util.setFlag(true, 1, this.state);
	}

	/**
	 * Wire order is entry count byte and flag byte, then for each entry id, name, role, level,
	 * power, experience, contribution, join time and last active. The roster's own level and
	 * selected are not set here.
	 */
	public static Roster read(Packet packet) {
		var roster = new Roster();
		roster.entries = new Vector();
		byte total = packet.readByte();
		roster.flag = packet.readByte();

		for (var i = 0; i < total; ++i) {
			var player = new Player2();
			player.setId(packet.readInt());
			player.setName(packet.readString());
			player.setRole(packet.readByte());
			player.setLevel(packet.readByte());
			player.setPower(packet.readInt());
			player.setExperience(packet.readInt());
			player.setContribution(packet.readInt());
			player.joinTime = packet.readInt();
			player.lastActive = packet.readInt();
			roster.entries.addElement(player);
		}

		return roster;
	}

	public final boolean hasActive() {
		if (this.entries == null || this.entries.isEmpty()) {
			return false;
		}
		Unit unit;
		for (int i = 0; i < this.entries.size(); ++i) {
			// Compares against Game.getPlayerId(), so the result is true only when the local
			// player's id appears in a non-null entry.
			if ((unit = (Unit)this.entries.elementAt(i)) == null || unit.getId() != Game.getPlayerId()) continue;
			return true;
		}
		return false;
	}

	public final int getKey() {
		if (this.entries == null || this.entries.isEmpty()) {
			return -1;
		}
		Unit unit;
		for (int i = 0; i < this.entries.size(); ++i) {
			// Skips null slots and returns the first non-null entry's id, or -1 when there is
			// none.
			if ((unit = (Unit)this.entries.elementAt(i)) == null) continue;
			return unit.getId();
		}
		return -1;
	}

	public final String getName() {
		Unit unit = null;
		// Only slot 0 is checked. Unlike getKey, a null there gives the fixed unknown label even
		// if later entries exist.
		if (this.entries != null && !this.entries.isEmpty() && (unit = (Unit)this.entries.elementAt(0)) != null) {
			return unit.getName();
		}
		return "(Chưa biết)";
	}

	public final int countEntries() {
		if (this.entries == null || this.entries.isEmpty()) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < this.entries.size(); ++i) {
			if (this.entries.elementAt(i) == null) continue;
			++count;
		}
		return count;
	}

	public static void addColumns(Roster roster, Vector labels, Vector infos, int panelId, boolean force) {
		if (roster == null) {
			return;
		}
		boolean isCommander = Clan.isCommander(Game.player);
		// Other panel ids add nothing. Non-commanders get a null label with code -1 ahead of the
		// shared option.
		if (panelId == 13111) {
			if (isCommander) {
				Util.addOption(labels, Strings.get(154), infos, 30062);
				Util.addOption(labels, Strings.get(156), infos, 30064);
				Util.addOption(labels, Strings.get(79), infos, 30051);
			} else {
				Util.addOption(labels, null, infos, -1);
				Util.addOption(labels, Strings.get(79), infos, 30051);
			}
		} else if (panelId == 13112) {
			if (isCommander) {
				Util.addOption(labels, Strings.get(155), infos, 30063);
				Util.addOption(labels, Strings.get(156), infos, 30064);
				Util.addOption(labels, Strings.get(79), infos, 30051);
			} else {
				Util.addOption(labels, null, infos, -1);
				Util.addOption(labels, Strings.get(79), infos, 30051);
			}
		}
		if (force) {
			// Walks backward so each removal leaves the unvisited indices unchanged. It removes
			// the same index from infos to keep the two vectors paired, and this also drops null
			// labels added before this call.
			for (var i = labels.size() - 1; i >= 0; --i) {
				if (labels.elementAt(i) != null) continue;
				labels.removeElementAt(i);
				infos.removeElementAt(i);
			}
		}
	}
}
