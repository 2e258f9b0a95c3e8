/*
 * Fetches a filtered list of pets from the server and shows the filter choices in a pop-up.
 * fetchItems sends a tile position and a filter byte taken from the options table. It then wraps
 * each decoded pet and its label in a new ListFilter stored in items. showFilter builds the choice
 * window from getLabels and places it under an anchor widget, the same way ItemTree.showTree does
 * but with window kind 50.
 */
package app.ui;

import java.util.Vector;

public final class ListFilter {

	public byte mode;

	public Vector items;

	public Pet selected;

	private byte[] options = new byte[]{-1, 7, 8, 9};

	public static Object[] fetchItems(ListFilter list, int tileX, int tileY) {
		Packet out = new Packet(16009);
		// Unlike ItemTree.fetchTree, the filter byte is written after the position rather than
		// before it.
		out.writeShort((short) tileX);
		out.writeInt(tileY);

		byte key = list.optionAt(list.mode);
		out.writeByte(key);

		if (!Network.sendWithTimeout(out)) {
			return null;
		}

		Packet in = Network.getCurrent();
		if (in == null) {
			return null;
		}

		int serverId = in.readInt();

		if (serverId < 0) {
			String msg = in.readString();
			MenuScreen.showError(msg);
			return null;
		}

		byte count = in.readByte();
		list.items = new Vector();

		for (int i = 0; i < count; i++) {
			ListFilter item = new ListFilter();
			// The label string is read even when no pet is decoded, which keeps the stream aligned
			// for the next entry.
			item.selected = Pet.readFrom(in, (Player2) null);
			String text = in.readString();

			if (item.selected != null) {
				item.selected.label = text;
			}
			list.items.addElement(item);
		}

		// Same result shape as ItemTree.fetchTree: the item vector, then the server id boxed as an
		// Integer.
		return new Object[]{list.items, new Integer(serverId)};
	}

	public final Vector getLabels() {
		Vector labels = new Vector();

		for (int i = 0; i < options.length; i++) {
			byte value = optionAt(i);

			// A -1 option gets the all label; other values are passed to the job name lookup.
			if (value < 0) {
				labels.addElement("Tất cả");
			}
			else {
				labels.addElement(GameTables.getJobName(value));
			}
		}

		return labels;
	}

	private byte optionAt(int index) {
		if (Util.contains(index, options)) {
			return -1;
		}
		return options[index];
	}

	public static void showFilter(MenuScreen parent, ListFilter list, Widget anchor) {
		if (list == null) {
			return;
		}

		Vector labels = list.getLabels();
		Vector commands = new Vector();
		Vector values = new Vector();

		String[] texts = Util.toStringArray(labels);

		for (int i = 0; i < list.options.length; i++) {
			commands.addElement(new Integer(list.options[i]));
			values.addElement(new Integer(-1));
		}

		MenuScreen window = MenuScreen.openChoiceWindow(
			texts,
			labels,
			GameUtil.maxWidth(texts) + 40,
			SessionFactory.getOptions(),
			(byte) 50,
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
		int y = anchor.getRelY() + anchor.getHeight() - 5;
		panel.setPosition(x, y);
	}
}
