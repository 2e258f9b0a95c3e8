/*
 * Requests a node and its child nodes from the server, and shows a rank picker. fetchTree sends
 * the rank's slot value and a tile position. On success it stores the parent and children decoded
 * by readNode back into the same tree, then returns the children with the server id. getLabels and
 * showTree turn the slot table into a choice window placed under an anchor widget. sendCommand and
 * openDetail each send one request and stop silently if the send fails or no reply arrives. When
 * the reply's leading int is negative they show the server message; otherwise they open a screen
 * built from the decoded data.
 */
package app.ui;

import java.util.Vector;

public final class ItemTree {

	public int code;
	public int count;
	public int level;

	public byte kind;

	public String description;

	public String name;

	public ItemTree parent;

	public Vector children;

	/**
	 * Index 0 maps to -1, which getLabels shows as the all-ranks label. Every other index maps to
	 * a rank value passed to the job name lookup.
	 */
	private byte[] slotValues = new byte[]{-1, 1, 2, 3, 4, 5, 6};

	public byte flags;
	public byte rank;
	public byte type;

	public static Object[] fetchTree(ItemTree tree, int tileX, int tileY) {

		if (tree == null) {
			return null;
		}

		Packet out = new Packet(16011);

		// The rank field is used as an index into slotValues, so an out-of-range rank sends -1.
		byte selected = tree.slotValue(tree.rank);
		out.writeByte(selected);
		// tileX is narrowed to a short on the wire, while tileY is sent as a full int.
		out.writeShort((short) tileX);
		out.writeInt(tileY);

		if (!Network.sendWithTimeout(out)) {
			return null;
		}

		Packet in = Network.getCurrent();
		if (in == null) {
			return null;
		}

		int serverId = in.readInt();

		// A negative id marks failure. The reply then carries only an error message, so nothing
		// else is read and the tree is left unchanged.
		if (serverId < 0) {
			String msg = in.readString();
			MenuScreen.showError(msg);
			return null;
		}

		tree.parent = readNode(in);

		tree.children = new Vector();
		// The child count is a signed byte, so a negative value reads as no children.
		byte count = in.readByte();

		for (int i = 0; i < count; i++) {
			ItemTree item = readNode(in);
			if (item != null) {
				tree.children.addElement(item);
			}
		}

		// Element 0 of the result is the children vector; element 1 is the server id boxed as an
		// Integer.
		return new Object[]{tree.children, new Integer(serverId)};
	}

	private static ItemTree readNode(Packet in) {
		if (in == null) {
			return null;
		}

		ItemTree node = new ItemTree();

		// These reads follow the server's field order exactly. Because readString consumes a
		// variable length, any change here shifts every later field, including those of the next
		// node.
		node.type = in.readByte();
		node.count = in.readInt();
		node.description = in.readString();
		node.kind = in.readByte();
		node.level = in.readInt();
		node.flags = in.readByte();
		node.code = in.readInt();
		node.name = in.readString();

		return node;
	}

	public final Vector getLabels() {
		Vector names = new Vector();

		for (int i = 0; i < slotValues.length; i++) {
			byte rank = slotValue(i);
			if (rank < 0) {
				names.addElement("Tất cả");
			}
			else {
				names.addElement(GameTables.getJobName(rank));
			}
		}
		return names;
	}

	// Returns -1 when the index is rejected by the check, otherwise the stored slot value.
	private byte slotValue(int index) {
		if (index < 0 || index >= slotValues.length) {
			return -1;
		}
		return slotValues[index];
	}

	public static void showTree(MenuScreen parent, ItemTree tree, Widget anchor) {
		if (tree == null) {
			return;
		}

		Vector labels = tree.getLabels();
		Vector commands = new Vector();
		Vector ranks = new Vector();
		String[] array = Util.toStringArray(labels);

		for (int i = 0; i < tree.slotValues.length; i++) {
			commands.addElement(new Integer(tree.slotValues[i]));
			ranks.addElement(new Integer(-1));
		}

		MenuScreen window = MenuScreen.openChoiceWindow(
			array,
			labels,
			GameUtil.maxWidth(array) + 40,
			SessionFactory.getOptions(),
			(byte) 52,
			parent,
			-1);

		if (window == null) {
			return;
		}

		Group panel = window.getPanel();
		if (panel == null || anchor == null) {
			return;
		}

		int x = anchor.getRelX();
		// Places the panel 5 pixels above the anchor's bottom edge so the two overlap. For an
		// anchor at relY 100 with height 20, the panel goes to y 115.
		int y = anchor.getRelY() + anchor.getHeight() - 5;
		panel.setPosition(x, y);
	}

	public static void sendCommand(byte cmdId, int itemId) {
		Packet out = new Packet(16015);
		out.writeByte(cmdId);
		out.writeInt(itemId);

		if (!Network.sendWithTimeout(out)) {
			return;
		}

		Packet in = Network.getCurrent();
		if (in == null) {
			return;
		}

		int serverId = in.readInt();
		if (serverId < 0) {
			String msg = in.readString();
			MenuScreen.showError(msg);
			return;
		}

		Player2 player = new Player2();
		Network.readRoom(in, player);

		Vector points = Network.readPointList(in);
		// The inventory is created on demand so that setItems always has an owner. Either way, it
		// receives the decoded point list.
		if (player.inventory == null) {
			player.inventory = new Inventory(player);
			player.inventory.setItems(points);
		}
		else {
			player.inventory.setItems(points);
		}

		AccountManager.requestItems(player.getItemList());
		player.records = Network.readRecords(in, true);

		MenuScreen window = MenuScreen.openItemScreen(player, -1);
		if (window != null) {
			// Widget 34 of the opened item screen is made non-focusable.
			Widget classBar = window.getWidget(34);
			if (classBar != null) {
				classBar.setFocusable(false);
			}
		}
	}

	public static void openDetail(Player2 player, MenuScreen parent) {
		if (player == null || parent == null) {
			return;
		}

		Packet out = new Packet(16016);
		out.writeInt(player.getWorldId());
		out.writeInt(player.getId());

		if (!Network.sendWithTimeout(out)) {
			return;
		}

		Packet in = Network.getCurrent();
		if (in == null) {
			return;
		}

		int serverId = in.readInt();
		if (serverId < 0) {
			String msg = in.readString();
			MenuScreen.showError(msg);
			return;
		}

		// The reply body after the id is decoded into a Pet owned by the given player. The pet is
		// refreshed, then opened as screen type 6 over parent.
		Pet pet = new Pet(player);
		Pet.readFrom(in, pet);
		pet.refresh();

		MenuScreen.openScreenOfType(pet, parent, (byte) 6);
	}
}
