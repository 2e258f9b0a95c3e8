/*
 * Holds a greeting card's contents and builds the menus for choosing and editing it. load and save
 * each send one request through PacketFactory, wait for the reply and fill the card with the
 * private read method, which fixes the wire order of every field. The static titles and styleNames
 * arrays are filled by cinitclone when the class initialises and emptied by clears; getTitle,
 * showStyleMenu and showTitleMenu depend on them being set. Menu choices go to ActionDispatcher
 * with an action code that tells which menu they came from.
 */
package app.ui;

import java.util.Vector;

public final class Invitation {
	public short styleId;
	public byte width;
	public byte height;
	public String recipientName;
	public String message;
	public String title;
	private static String[] titles;
	
	private static String[] styleNames;
	public String senderName;
	public String receiverName;
	public short sizeOption;
	public byte colorOption;
	public String note;
	private int posX;
	private int posY;
	private int posZ;
	private int itemId;
	private String[] lines;

	public Invitation() {
		// -1 marks a card with no style chosen, and the strings start empty rather than null.
		this.styleId = -1;
		this.recipientName = "";
		this.message = "";
		this.title = "";
		this.senderName = "";
		this.receiverName = "";
		this.note = "";
	}

	public static String getTitle(int index) {
		// Out-of-range indices, negative ones included, give an empty string instead of throwing.
		if (index >= 0 && index < titles.length) {
			return titles[index];
		}
		return "";
	}

	public final Icon getLocation() {
		return Icon.create(this.posX, this.posY, this.posZ, false);
	}

	public final Icon createItem() {
		// An item id of 0 means the card carries no item, so no sprite is built.
		if (this.itemId == 0) {
			return null;
		}
		final MapItem mapItem;
		(mapItem = new MapItem((byte) 4)).setCode(this.itemId);
		return mapItem.buildSprite(false);
	}

	public final String getDescription() {
		if (this.lines == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.lines.length; ++i) {
			sb.append(this.lines[i]);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Any failure mid-read is swallowed: fields already read keep their new values and later ones
	 * stay unchanged. The leading int and the byte after receiverName are read only to advance the
	 * position. The last byte gives the number of trailing lines.
	 */
	private static void read(final Invitation invitation, final Packet packet) {
		try {
			packet.readInt();
			invitation.senderName = packet.readString();
			invitation.styleId = packet.readShort();
			invitation.receiverName = packet.readString();
			packet.readByte();
			invitation.sizeOption = packet.readShort();
			invitation.colorOption = packet.readByte();
			invitation.note = packet.readString();
			invitation.posX = packet.readInt();
			invitation.posY = packet.readInt();
			invitation.posZ = packet.readInt();
			invitation.itemId = packet.readInt();
			invitation.width = packet.readByte();
			invitation.height = packet.readByte();
			invitation.recipientName = packet.readString();
			invitation.message = packet.readString();
			invitation.title = packet.readString();
			invitation.lines = new String[packet.readByte()];
			for (int i = 0; i < invitation.lines.length; ++i) {
				invitation.lines[i] = packet.readString();
			}
		} catch (Exception ex) {
		}
	}

	public static void showOptions(final MapItem mapItem, final Invitation invitation, final MenuScreen menuScreen) {
		if (mapItem == null || invitation == null || menuScreen == null) {
			return;
		}
		final Vector<String> vector = new Vector<String>();
		vector.addElement("Xem thiệp đã có");
		vector.addElement("Tạo lại thiệp");
		vector.addElement(Strings.get(4));
		// Choosing an option passes the map item and the card to the dispatcher under action 43.
		MenuScreen.showMessageMenu("/cff0000Xem ảnh của mình /pkhông thay đổi nội dung đã có, mi có thể xem hiệu ứng thiệp lưu lần trước.\n/cff0000Tạo lại thiệp /p có thể tạo lại nội dung thiệp, mỗi lần tạo lại, nội dung thiệp đều thay đổi.", Util.toStringArray(vector), new Object[] { mapItem, invitation }, ActionDispatcher.getInstance(), (byte) 43, menuScreen);
	}

	public final boolean save() {
		final Packet request;
		// Sends only style, size and recipient name. On a reply, the whole card, those fields
		// included, is overwritten from the response.
		if (!PacketFactory.send(request = PacketFactory.buildCardSave(this.styleId, this.width, this.height, this.recipientName))) {
			return false;
		}
		final Packet response;
		if ((response = PacketFactory.takeResponse()) == null) {
			return false;
		}
		read(this, response);
		return true;
	}

	public static Invitation load(final MapItem mapItem) {
		if (mapItem == null) {
			return null;
		}
		final Packet request;
		// Returns null for a null item, a failed send or a missing reply, so callers must check
		// the result before use.
		if (!PacketFactory.send(request = PacketFactory.buildCardLoad(mapItem.getId()))) {
			return null;
		}
		final Packet response;
		if ((response = PacketFactory.takeResponse()) == null) {
			return null;
		}
		final Invitation invitation = new Invitation();
		read(invitation, response);
		return invitation;
	}

	public static void showStyleMenu(final MenuScreen menuScreen) {
		final Vector<Integer> vector = new Vector<Integer>();
		// Each list entry carries its own index, so the dispatcher receives the chosen style's
		// position under action 24.
		for (int i = 0; i < Invitation.styleNames.length; ++i) {
			vector.addElement(new Integer(i));
		}
		MenuScreen.showListMenu(Invitation.styleNames, vector, -1, ActionDispatcher.getInstance(), (byte) 24, menuScreen);
	}

	public static void showAllMenu(final MenuScreen menuScreen) {
		Achievement.showTitleChooser(menuScreen, Achievement.loadTitleRows());
	}

	public static void showTitleMenu(final MenuScreen menuScreen) {
		final Vector<Integer> vector = new Vector<Integer>();
		for (int i = 0; i < Invitation.titles.length; ++i) {
			vector.addElement(new Integer(i));
		}
		// Same pattern as the style menu, dispatched under action 22.
		MenuScreen.showListMenu(Invitation.titles, vector, -1, ActionDispatcher.getInstance(), (byte) 22, menuScreen);
	}

	public final void editName(final MenuScreen menuScreen) {
		final InputDialog dialog;
		final Packet result;
		// A null result leaves the name unchanged. Otherwise the first string read becomes the new
		// name, and view 50 is reloaded when a screen is given.
		if ((result = InputDialog.waitForForm(dialog = InputDialog.createSingleFieldForm(28, "Nhập", "Kí tên thiệp", this.recipientName, 50, 0))) == null) {
			return;
		}
		this.recipientName = result.readString();
		if (menuScreen != null) {
			menuScreen.loadView(50);
		}
	}

	public static void cinitclone() {
		Invitation.titles = new String[] { GameUtil.fillPlaceholder("Cảnh %U", "1"), GameUtil.fillPlaceholder("Cảnh %U", "2"), GameUtil.fillPlaceholder("Cảnh %U", "3") };
		Invitation.styleNames = new String[] { "style 1", "style 2", "style 3" };
	}

	public static void clears() {
		Invitation.titles = null;
		Invitation.styleNames = null;
	}

	static {
		Static.regClass(41);
		cinitclone();
	}
}
