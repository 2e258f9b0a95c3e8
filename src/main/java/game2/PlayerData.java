/*
 * Decodes one server reply into a PlayerData record and passes it to the market dialog. refresh
 * sends a request, waits, then reads the current packet. read consumes fields in a fixed order, so
 * any change to the wire layout must be matched there. The same class serves as the top-level
 * record, as each sub-item and as each entry.
 */
package game2;

import java.util.Vector;

public final class PlayerData {

	public int typeId;
	public String name;
	public String title;
	public Item3 detail;
	public Item3 primaryInfo;
	public Item3 secondaryInfo;
	public Vector subItems;
	public byte state;
	public int value;
	public int slot;
	public byte rarity;
	public int count;
	public int minLevel;
	public int maxLevel;
	public Vector entries;
	public Pet icon;
	/**
	 * Set only on entries built in read. isActive and isLocked compare it with 1 and 2, so it
	 * stays 0 on the top-level record and on sub-items.
	 */
	private byte kind;

	public final boolean isActive() {
		return kind == 1;
	}

	public final boolean isLocked() {
		return kind == 2;
	}

	private static PlayerData read(Packet packet) {
		Vector vector = new Vector();
		Vector vector2 = new Vector();
		PlayerData currentItem = new PlayerData();
		currentItem.subItems = new Vector();
		currentItem.typeId = packet.readInt();
		currentItem.name = packet.readString();
		currentItem.title = packet.readString();
		if (packet.readBoolean()) {
			currentItem.icon = Pet.create(packet, Game.player);
		}
		// Each optional block is preceded by a boolean. A decode exception is caught, so read
		// still returns a record.
		if (packet.readBoolean()) {
			try {
				currentItem.primaryInfo = new Item3();
				Item3.decodeDetail(currentItem.primaryInfo, packet);
				currentItem.primaryInfo.durability = currentItem.primaryInfo.baseStat;
			} catch (Exception e) {
			}
		}
		if (packet.readBoolean()) {
			try {
				currentItem.secondaryInfo = new Item3();
				Item3.decodeDetail(currentItem.secondaryInfo, packet);
				currentItem.secondaryInfo.durability = currentItem.secondaryInfo.baseStat;
			} catch (Exception e3) {
			}
		}
		// The count is a signed byte, so a value above 127 arrives negative and the loop adds no
		// sub-items.
		byte b = packet.readByte();
		if (b != 0) {
			for (int i = 0; i < b; i++) {
				PlayerData currentItem2 = new PlayerData();
				currentItem2.slot = packet.readInt();
				currentItem2.rarity = packet.readByte();
				currentItem2.count = packet.readInt();
				currentItem.subItems.addElement(currentItem2);
			}
		}
		currentItem.value = packet.readInt();
		currentItem.state = packet.readByte();
		currentItem.maxLevel = packet.readInt();
		currentItem.minLevel = packet.readInt();
		int entryCount = packet.readInt();
		currentItem.entries = new Vector();
		for (int i = 0; i < entryCount; i++) {
			PlayerData currentItem2 = new PlayerData();
			currentItem2.kind = packet.readByte();
			// Entries read slot as an unsigned short, while sub-items above read it as an int.
			currentItem2.slot = packet.readUnsignedShort();
			currentItem2.rarity = packet.readByte();
			if (packet.readBoolean()) {
				currentItem2.detail = new Item3();
				currentItem2.detail.category = packet.readUnsignedShort();
				try {
					Item3.decodeDetail(currentItem2.detail, packet);
					currentItem2.detail.durability = currentItem2.detail.baseStat;
				} catch (Exception e5) {
				}
			}
			currentItem.entries.addElement(currentItem2);
		}
		return currentItem;
	}

	public static void refresh(Dialog2 dialog) {
		Packet packet;
		// A failed send or a missing current packet ends the call with no dialog change.
		if (!Network.sendAndWait(packet = Network.newPlayerDataRequest())) return;

		if ((packet = Network.getCurrent()) == null) return;

		// A false flag means no record follows, and the card top-up dialog opens instead.
		if (packet.readBoolean()) {
			PlayerData data = PlayerData.read(packet);
			if (dialog == null) {
				Dialog2.openMarketOffer(data);
			} else {
				Panel panel = Panel.create(dialog);
				panel.setBinding(data);
				Dialog2.fillMarketEntry(dialog, 0, false);
			}
		} else {
			Dialog2.openCardTopUp();
		}
	}
}
