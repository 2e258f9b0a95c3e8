/*
 * Holds a greeting card whose fields are filled from a server response, plus static helpers that
 * open its option, style and title menus. readFromItem and load each send a request through
 * PacketBuilder, block until it completes, then pass the current response to readFields, which
 * reads every field in one fixed wire order. The static titles and styleNames arrays are built by
 * cinitclone when the class initialises and set to null by clears, so titleAt and the two list
 * menus rely on cinitclone having run since the last clears.
 */
package unnamed;

import java.util.Vector;

public final class GreetingCard {

	public static String titleAt(int index) {
		// An index outside the array gives an empty string instead of throwing, e.g. titleAt(3)
		// with three titles returns "".
		return index >= 0 && index < titles.length ? titles[index] : "";
	}

	public final Animation getPosition() {
		return Animation.create(x, y, z, false);
	}

	public final Animation getItem() {
		// An itemId of zero means the card carries no item, so no sprite is built.
		if (itemId == 0) return null;
		Unit item;
		(item = new Unit((byte) 4)).setState(itemId);
		return item.buildSprite(false);
	}

	public final String getLinesText() {
		// lines stays null until a response has been read, so a card that was never loaded gives
		// "".
		if (lines == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// Every line, the last included, is followed by a newline.
			sb.append(lines[i]).append("\n");
		}
		return sb.toString();
	}

	/**
	 * The discarded int at the start and byte after subtitle are read only to keep later fields
	 * aligned. Any exception ends reading and is swallowed, so fields after the failure keep their
	 * previous values and the caller still sees success.
	 */
	private static void readFields(GreetingCard card, Packet packet) {
		try {
			packet.readInt();
			card.title = packet.readString();
			card.serverId = packet.readShort();
			card.subtitle = packet.readString();
			packet.readByte();
			card.layoutId = packet.readShort();
			card.frameStyle = packet.readByte();
			card.footer = packet.readString();
			card.x = packet.readInt();
			card.y = packet.readInt();
			card.z = packet.readInt();
			card.itemId = packet.readInt();
			card.kind = packet.readByte();
			card.version = packet.readByte();
			card.name = packet.readString();
			card.greeting = packet.readString();
			card.senderName = packet.readString();
			// The count read here sizes the array, and exactly that many strings follow it.
			card.lines = new String[packet.readByte()];
			for (int i = 0; i < card.lines.length; i++) {
				card.lines[i] = packet.readString();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing if any argument is null; otherwise the unit and card travel with the window so
	 * the dispatcher, handling action code 43, knows which card the chosen option applies to.
	 */
	public static void showOptions(Unit unit, GreetingCard card, MenuScreen parent) {
		if (unit == null || card == null || parent == null) return;
		Vector options = new Vector();
		String text = "/cff0000Xem \u1ea3nh c\u1ee7a m\u00ecnh /pkh\u00f4ng thay \u0111\u1ed5i n\u1ed9i dung \u0111\u00e3 c\u00f3, mi c\u00f3 th\u1ec3 xem hi\u1ec7u \u1ee9ng thi\u1ec7p l\u01b0u l\u1ea7n tr\u01b0\u1edbc.\n/cff0000T\u1ea1o l\u1ea1i thi\u1ec7p /p c\u00f3 th\u1ec3 t\u1ea1o l\u1ea1i n\u1ed9i dung thi\u1ec7p, m\u1ed7i l\u1ea7n t\u1ea1o l\u1ea1i, n\u1ed9i dung thi\u1ec7p \u0111\u1ec1u thay \u0111\u1ed5i.";
		options.addElement("Xem thi\u1ec7p \u0111\u00e3 c\u00f3");
		options.addElement("T\u1ea1o l\u1ea1i thi\u1ec7p");
		// The third option's label comes from text table entry 4.
		options.addElement(TextTable.getText(4));
		MenuScreen.showOptionWindow(text, MathUtil.toStringArray(options), new Object[] { unit, card },
				ActionDispatcher.getInstance(), (byte) 43, parent);
	}

	public final boolean load() {
		Packet request;
		// A failed send or wait returns false and leaves this card's fields as they were.
		if (!PacketBuilder.sendAndWait(request = PacketBuilder.createMailSend(serverId, kind, version, name))) return false;
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) return false;
		// The response overwrites this card's fields in place, lines included.
		readFields(this, response);
		return true;
	}

	public static GreetingCard readFromItem(Unit item) {
		if (item == null) return null;
		Packet request;
		// The request is keyed by the item's id; null is returned when the send fails or no
		// response is current.
		if (!PacketBuilder.sendAndWait(request = PacketBuilder.createMailRead(item.getId()))) return null;
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) return null;
		GreetingCard card;
		readFields(card = new GreetingCard(), response);
		return card;
	}

	public static void showStyleMenu(MenuScreen parent) {
		Vector values = new Vector();
		// Each entry's value is its own index, so the handler for action code 24 receives the
		// position of the chosen style.
		for (int i = 0; i < styleNames.length; i++) {
			values.addElement(new Integer(i));
		}
		MenuScreen.createListWindow(styleNames, values, -1, ActionDispatcher.getInstance(), (byte) 24, parent);
	}

	public static void showMainScreen(MenuScreen parent) {
		Achievement.showTitleChoices(parent, Achievement.loadTitles());
	}

	public static void showTitleMenu(MenuScreen parent) {
		Vector values = new Vector();
		// As with styles, each value is the title's index, handled under action code 22.
		for (int i = 0; i < titles.length; i++) {
			values.addElement(new Integer(i));
		}
		MenuScreen.createListWindow(titles, values, -1, ActionDispatcher.getInstance(), (byte) 22, parent);
	}

	public final void editName(MenuScreen parent) {
		Packet response;
		// awaitSession blocks on the single-field dialog prefilled with the current name; a null
		// response keeps the old name.
		if ((response = GameDialog.awaitSession(GameDialog.createSingleFieldDialog(28, "Nhập",
				"Kí tên thiệp", name, 50, 0))) == null) return;
		name = response.readString();
		// Code 50 tells the parent screen that the name changed.
		if (parent != null) parent.notifyHandler(50);
	}

	public static void cinitclone() {
		titles = new String[] { GameUtils.fillPlaceholder("Cảnh %U", "1"),
				GameUtils.fillPlaceholder("Cảnh %U", "2"), GameUtils.fillPlaceholder("Cảnh %U", "3") };
		styleNames = new String[] { "style 1", "style 2", "style 3" };
	}

	public static void clears() {
		titles = null;
		styleNames = null;
	}

	static {
		Static.regClass(41);
		cinitclone();
	}

	public GreetingCard() {
	}

	private static String[] titles;
	private static String[] styleNames;
	public String title = "";
	public String subtitle = "";
	public short layoutId;
	public byte frameStyle;
	public String footer = "";
	private int x;
	private int y;
	private int z;
	private int itemId;
	private String[] lines;
	/**
	 * serverId stays -1 until a response supplies one.
	 */
	public short serverId = -1;
	public byte kind;
	public byte version;
	public String name = "";
	public String greeting = "";
	public String senderName = "";
}
