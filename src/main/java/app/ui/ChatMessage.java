/*
 * Holds one chat line and the static chat logs that route messages by channel. addMessage puts
 * every message at the head of a capped all-messages log and sets its kind as a bit in
 * channelMask. It also refreshes an open menu of kind 64 and copies world, nation, PM and alliance
 * messages into their own logs; addChannels then lists only channels whose bit is set, and
 * channelLog picks the log to show. Each instance formats itself with formatLabel and caches its
 * wrapped lines in layout until clearLayout. A short most-recent-first list of contacted players
 * is kept by remember and read by orderRecent, indexOfPlayer and findPlayer.
 */
package app.ui;

import java.util.Vector;

public final class ChatMessage {

	// Message type identifier
	public byte kind;

	// Player serverId
	private int serverId;

	// Sender name
	private String sender;

	// Chat content
	private String text;

	/**
	 * Picks the icon variant drawn when flags has bit 256 or 4096 and neither bit 2048 nor bit
	 * 1024.
	 */
	private byte rank;

	// message flags
	public short flags;

	// Override display title
	private String title;

	/**
	 * Sent with the player id in showChoices to fetch the item list; hasTokens treats null and
	 * empty as absent.
	 */
	public short[] tokens;

	/**
	 * Sent with the player id in showNotes to fetch the note list; hasImages treats null and empty
	 * as absent.
	 */
	public short[] images;

	/**
	 * Only read by hasCount, which treats zero and negative values as absent.
	 */
	public int count;

	// cached wrapped lines
	private ColorText[] lineCache;

	/**
	 * Sum of the widths of the lines layout kept; recomputed only when layout rebuilds its cache.
	 */
	private int usedWidth;

	/**
	 * Items fetched by the first successful showChoices and reused afterwards; null until then, so
	 * a failed request is retried on the next call.
	 */
	private Vector entries;

	/**
	 * Notes fetched by the first successful showNotes and reused afterwards, following the same
	 * retry rule as entries.
	 */
	private Vector notices;


	public final boolean hasTokens() {
		if (tokens == null || tokens.length <= 0) {
			return false;
		}
		return true;
	}

	public final boolean hasImages() {
		if (images == null || images.length <= 0) {
			return false;
		}
		return true;
	}

	public final boolean hasCount() {
		if (count > 0) {
			return true;
		}
		return false;
	}

	// bitmask of channels with messages
	private static int channelMask;

	// all messages list
	public static Vector defaultLog;

	// nation channel messages
	private static Vector nationLog;

	// private message log
	private static Vector pmLog;

	// world channel messages
	private static Vector worldLog;

	// alliance channel messages
	private static Vector allianceLog;

	// max remembered players
	private static int historyLimit;

	// recently contacted players
	public static Vector recentPlayers;

	static {
		// Registers the class, then builds the empty logs and sets the player history limit.
		Static.regClass(47);
		cinitclone();
	}


	/**
	 * Bit n of channelMask is set once any message of kind n has passed through addMessage, and
	 * clears resets it; for example, a kind 5 message sets 1 << 5 = 32.
	 */
	private static boolean isChannelOn(int channel) {
		if ((channelMask & (1 << channel)) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * Fills parallel label and id vectors for the channel picker. Ids 10, 1 and 6 are listed on
	 * every call, while 2, 3, 4, 5 and 7 appear only after a message of that kind has arrived.
	 */
	public static void addChannels(Vector labels, Vector ids) {
		Util.addChannel(labels, "Chung", ids, 10);
		Util.addChannel(labels, "T.Giới", ids, 1);
		if (isChannelOn(2)) {
			Util.addChannel(labels, "K.Vực", ids, 2);
		}
		if (isChannelOn(3)) {
			Util.addChannel(labels, "Quốc gia", ids, 3);
		}
		if (isChannelOn(4)) {
			Util.addChannel(labels, "Đội", ids, 4);
		}
		if (isChannelOn(5)) {
			Util.addChannel(labels, "PM", ids, 5);
		}
		if (isChannelOn(7)) {
			Util.addChannel(labels, "Liên bang", ids, 7);
		}
		Util.addChannel(labels, "System", ids, 6);
	}


	/**
	 * Kinds 3, 5, 1 and 7 have their own log; any other value, including 10, 2, 4 and 6, falls
	 * back to the all-messages log.
	 */
	public static Vector channelLog(int channel) {
		if (channel == 3) {
			return nationLog;
		} else if (channel == 5) {
			return pmLog;
		} else if (channel == 1) {
			return worldLog;
		} else if (channel == 7) {
			return allianceLog;
		}
		return defaultLog;
	}


	public static void postNotice(String text) {
		postNotice(text, false);
	}


	/**
	 * Both branches log a kind 6 message with no sender. With silent true the text goes to
	 * PopupManager.addMessage and the message skips pushEvent; otherwise it is pushed as an event
	 * through addMessage.
	 */
	public static void postNotice(String text, boolean silent) {
		if (silent) {
			PopupManager.addMessage(text);
			addMessage(new ChatMessage(6, -1, "", text, (byte) 0), false);
		} else {
			ChatMessage msg;
			addMessage(msg = new ChatMessage(6, -1, "", text, (byte) 0), true);
		}
	}


	public static void addMessage(ChatMessage message) {
		addMessage(message, true);
	}


	/**
	 * Null messages are ignored. The all-messages log keeps 20 entries and each channel log keeps
	 * 10, newest first; channel logs receive only kinds 3, 5, 1 and 7.
	 */
	public static void addMessage(ChatMessage message, boolean showPopup) {
		if (message == null) {
			return;
		}
		if (showPopup) {
			PopupManager.pushEvent(message);
		}
		addLimited(defaultLog, 20, message);
		channelMask |= (1 << message.kind);


		MenuScreen chatMenu;
		// Only when a menu of kind 64 is open is the new message also fed into its item list.
		if ((chatMenu = MenuScreen.findByKind(64)) != null) {
			MenuScreen.fillItemList(chatMenu, message, -1);
		}
		if (message.kind == 3) {
			addLimited(nationLog, 10, message);
		} else if (message.kind == 5) {
			addLimited(pmLog, 10, message);
		} else if (message.kind == 1) {
			addLimited(worldLog, 10, message);
		} else if (message.kind == 7) {
			addLimited(allianceLog, 10, message);
		}
	}


	/**
	 * Trims from the tail until there is room, then inserts at index 0, so index 0 holds the
	 * newest message. For example, with max 10 and 10 entries, the entry at index 9 is removed and
	 * the new one becomes index 0.
	 */
	private static void addLimited(Vector log, int max, ChatMessage msg) {
		if (log == null) {
			log = new Vector();
		}
		while (log.size() >= max) {
			log.removeElementAt(max - 1);
		}
		log.insertElementAt(msg, 0);
	}


	/**
	 * A player already present (same getId) is moved to the front and the stored object is kept.
	 * Otherwise entries are dropped from the tail while the list holds historyLimit or more, and
	 * the new player goes first; with the limit of 4 and four entries, the oldest one goes.
	 */
	public static void remember(MapItem player) {
		if (player == null) {
			return;
		}
		if (recentPlayers == null) {
			recentPlayers = new Vector();
		}
		MapItem curr;
		for (int i = 0; i < recentPlayers.size(); i++) {
			if ((curr = (MapItem) recentPlayers.elementAt(i)) != null && curr.getId() == player.getId()) {
				recentPlayers.removeElementAt(i);
				recentPlayers.insertElementAt(curr, 0);
				return;
			}
		}
		while (recentPlayers.size() > 0 && recentPlayers.size() >= historyLimit) {
			recentPlayers.removeElementAt(recentPlayers.size() - 1);
		}
		recentPlayers.insertElementAt(player, 0);
	}


	/**
	 * Builds a fresh list for display, replacing every recent entry with the same id by the given
	 * object in place, so recentPlayers changes too. If none matched, the given player heads the
	 * result; the non-null recent entries follow in their stored order.
	 */
	public static Vector orderRecent(MapItem player) {
		if (player == null) {
			return null;
		}
		Vector ordered = new Vector();
		MapItem curr;
		boolean inserted = false;
		for (int i = 0; recentPlayers != null && i < recentPlayers.size(); i++) {
			if ((curr = (MapItem) recentPlayers.elementAt(i)) != null && curr.getId() == player.getId()) {
				recentPlayers.removeElementAt(i);
				recentPlayers.insertElementAt(player, i);
				inserted = true;
			}
		}
		if (!inserted) {
			ordered.addElement(player);
		}
		for (int i = 0; recentPlayers != null && i < recentPlayers.size(); i++) {
			if ((curr = (MapItem) recentPlayers.elementAt(i)) != null) {
				ordered.addElement(curr);
			}
		}
		return ordered;
	}


	/**
	 * Returns the first index whose id matches. It returns 0 both for a match at the head and when
	 * there is no match or either argument is null.
	 */
	public static int indexOfPlayer(MapItem item, Vector list) {
		if (item == null || list == null) {
			return 0;
		}
		MapItem current;
		int idx = 0;
		for (int i = 0; i < list.size(); i++) {
			if ((current = (MapItem) list.elementAt(i)) != null && current.getId() == item.getId()) {
				idx = i;
				break;
			}
		}
		return idx;
	}


	/**
	 * A display name reads iconName(name) when the icon name is not blank, and just name
	 * otherwise; for example, icon A and name Bob give A(Bob). The given player must equal the
	 * name exactly, while recent players match on a suffix, so A(Bob) is also found by (Bob).
	 */
	public static MapItem findPlayer(MapItem player, String name) {
		String displayName = null;
		if (player != null) {
			displayName = player.getName();
			if (!Util.isBlank(player.getIconName())) {
				displayName = player.getIconName() + "(" + player.getName() + ")";
			}
		}
		if (player != null && displayName.equals(name)) {
			return player;
		}
		MapItem current;
		for (int i = 0; recentPlayers != null && i < recentPlayers.size(); i++) {
			if ((current = (MapItem) recentPlayers.elementAt(i)) != null) {
				displayName = current.getName();
				if (!Util.isBlank(current.getIconName())) {
					displayName = current.getIconName() + "(" + current.getName() + ")";
				}

				if (displayName.endsWith(name)) {
					return current;
				}
			}
		}
		return null;
	}


	/**
	 * A sender that is null or only whitespace is not stored, which leaves the field null.
	 */
	public ChatMessage(int type, int userId, String sender, String text, byte rank) {
		this.kind = (byte) type;
		this.serverId = userId;
		if (sender != null && sender.trim().length() > 0) {
			this.sender = sender;
		}
		this.text = text;
		this.rank = rank;
	}

	public final String getText() {
		return text;
	}

	public final int getServerId() {
		return serverId;
	}

	public final String getSender() {
		return sender;
	}


	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Builds the markup line in this order: a channel tag colored by kind, then at most one status
	 * icon chosen by flag priority (2048, then 1024, then 256 or 4096 with the rank), then an
	 * extra icon for flag 1, then the title or sender followed by a colon, then the text. Kinds
	 * outside 1 to 7 reuse the kind 1 tag with color 0.
	 */
	public final String formatLabel() {
		String label;
		switch (kind) {
			case 1:
				label = "【Thế】";
				break;
			case 2:
				label = "【Khu】";
				break;
			case 3:
				label = "【Quốc】";
				break;
			case 4:
				label = "【Đội】";
				break;
			case 5:
				label = "【Riêng】";
				break;
			case 6:
				label = "【System】";
				break;
			case 7:
				label = "【Liên bang】";
				break;
			default:
				label = "【Thế】";
				break;
		}

		int labelColor = 0;
		switch (kind) {
			case 1:
				labelColor = 16750848;
				break;

			case 2:
				labelColor = 16185078;
				break;

			case 3:
				labelColor = 16768550;
				break;

			case 4:
				labelColor = 65280;
				break;

			case 5:
				labelColor = 16751103;
				break;

			case 6:
				labelColor = 16711680;
				break;

			case 7:
				labelColor = 16385680;
				break;
		}
		String full = ColorText.colorize(label, labelColor);
		if (Util.hasBit(2048, flags)) {
			full += ColorText.icon(26, 1);
		} else if (Util.hasBit(1024, flags)) {
			full += ColorText.icon(26, 0);
		} else if (Util.hasBit(256, flags) || Util.hasBit(4096, flags)) {
			full += ColorText.icon(25, rank);
		}
		if (Util.hasBit(1, flags)) {
			full += ColorText.icon(8, 6);
		}
		int senderColor = 0;
		if (Util.hasBit(16, flags)) {
			senderColor = 1;
		}
		// A non-blank title replaces the sender; flag 2 colors the name and appends a suffix
		// before the colon is added.
		String displayName = sender;
		if (!Util.isBlank(title)) {
			displayName = title;
		}
		if (Util.hasBit(2, flags)) {
			displayName = ColorText.colorize(displayName, 16776960) + " nói";
		}
		if (!Util.isBlank(displayName)) {
			int color;
			displayName += ": ";
			// Flag 16 selects the alternate name color.
			if (senderColor == 1) {
				color = 16670559;
			} else {
				color = 57595;
			}
			full += ColorText.colorize(displayName, color);
		}
		full += text;
		return full;
	}

	public final String getLabel() {
		return formatLabel();
	}

	public final int getUsedWidth() {
		return usedWidth;
	}


	/**
	 * Wraps the formatted text to width once and caches the result. The first line is always kept,
	 * and each later line is nulled when adding its width to the running total would exceed
	 * maxWidth, so callers must skip null entries. For example, widths 50, 40 and 30 with maxWidth
	 * 100 keep the first two (total 90) and null the third. A new width needs clearLayout first.
	 */
	public final ColorText[] layout(int width, int maxWidth) {
		ColorText line;
		if (lineCache == null) {
			lineCache = ColorText.wrapLines(formatLabel(), GameUtil.font, width);
			usedWidth = 0;
			if (lineCache != null) {
				for (int i = 0; i < lineCache.length; i++) {
					if ((line = lineCache[i]) != null) {
						int width2 = line.getWidth();
						if (i > 0 && usedWidth + width2 > maxWidth) {
							lineCache[i] = null;
						} else {
							usedWidth += width2;
						}
					}
				}
			}
		}
		return lineCache;
	}


	public final void clearLayout() {
		lineCache = null;
	}


	/**
	 * On the first call, sends the token list with the player id and waits for a reply; a failed
	 * send or a missing packet returns with no menu and leaves entries null. The reply holds a
	 * count byte, read as signed, followed by that many items. The menu lists the item names,
	 * describes the first item and records serverId as the target item id.
	 */
	public final void showChoices(MapItem player) {
		Packet packet;
		if (entries == null) {
			if (!PacketFactory.sendWithTimeout(packet = PacketFactory.createTokensRequest(player.getId(), tokens))) {
				return;
			}
			if ((packet = PacketFactory.getCurrent()) == null) {
				return;
			}
			packet.readHeader();
			byte count = packet.readByte();
			entries = new Vector();
			for (int i = 0; i < count; i++) {
				entries.addElement(GameItem.readFullFromPacket(packet));
			}
			PacketFactory.release(packet);
		}
		Vector labels = new Vector();
		GameItem entry;
		for (int i = 0; i < entries.size(); i++) {
			if ((entry = (GameItem) entries.elementAt(i)) != null) {
				labels.addElement(entry.name);
			}
		}
		// The fixed text entry is always the last option, after all item names.
		labels.addElement(TextTable.getText(4));
		String[] options = Util.toStringArray(labels);

		String description = "";
		if (entries.size() > 0) {
			GameItem detailItem = (GameItem) entries.elementAt(0);
			description = detailItem.getNameText(true) + "\n"
					+ detailItem.describeFull(null, -1, false);
			if (detailItem.isMount()) {
				description += "\n" + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
			}
		}

		MenuTarget.of(MenuScreen.createScreen(description, options, entries,
				ActionDispatcher.getInstance(), (byte) 13, null)).itemId = serverId;
	}


	/**
	 * Uses the same fetch-once pattern as showChoices with the image list. Empty byte blocks are
	 * skipped, so notices can hold fewer entries than the count; the first note's info becomes the
	 * menu text.
	 */
	public final void showNotes(MapItem player) {
		if (notices == null) {
			Packet packet;
			if (!PacketFactory.sendWithTimeout(packet = PacketFactory.createImagesRequest(player.getId(), images))) {
				return;
			}
			if ((packet = PacketFactory.getCurrent()) == null) {
				return;
			}
			packet.readHeader();
			byte count = packet.readByte();
			byte[] data;
			notices = new Vector();
			for (int i = 0; i < count; i++) {
				if ((data = packet.readBytes()).length > 0) {
					notices.addElement(Quest3.fromBytes(data));
				}
			}
		}
		Vector labels = new Vector();
		Quest3 note;
		for (int i = 0; i < notices.size(); i++) {
			if ((note = (Quest3) notices.elementAt(i)) != null) {
				labels.addElement(note.name);
			}
		}
		labels.addElement(TextTable.getText(4));
		String[] options = Util.toStringArray(labels);

		String description = "";
		if (notices.size() > 0) {
			description = ((Quest3) notices.elementAt(0)).buildInfo(false);
		}
		MenuScreen.createScreen(description, options, notices,
				ActionDispatcher.getInstance(), (byte) 14, null);
	}


	/**
	 * Handles only mounts: the item is wrapped in a new Pet and action 5 runs with the item id and
	 * category. The pet screen opens only when that action reports success.
	 */
	public static void reportMessage(GameItem item, int itemId) {
		if (item == null) {
			return;
		}
		Pet pet;
		if (item.isMount()) {
			pet = new Pet(null);
			pet.item = item;
			if (Pet.perform(pet, 5, new Object[] { new Integer(itemId),

					new Short(item.category) })) {
				MenuScreen.openScreenOfType(pet, null, (byte) 2);
			}
		}
	}


	/**
	 * Restores the empty logs and a history limit of 4. It must run again after clears, because
	 * clears nulls the logs and channelLog would then return null.
	 */
	public static void cinitclone() {
		defaultLog = new Vector();
		nationLog = new Vector();
		pmLog = new Vector();
		worldLog = new Vector();
		allianceLog = new Vector();
		historyLimit = 4;
		recentPlayers = new Vector();
	}

	/**
	 * Also zeroes channelMask, so addChannels falls back to its three fixed channels.
	 */
	public static void clears() {
		channelMask = 0;
		defaultLog = null;
		nationLog = null;
		pmLog = null;
		worldLog = null;
		allianceLog = null;
		historyLimit = 0;
		recentPlayers = null;
	}
}
