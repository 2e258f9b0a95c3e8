package unnamed;

import java.util.Vector;

/**
 * Tin nhắn chat. Có cache layout đa dòng (`lines`) + tổng chiều cao (`totalWidth`).
 */
public final class ChatMessage {
	/** Channel kind: 1=thế giới,2=khu vực,3=quốc gia,4=đội,5=riêng,6=system,7=liên bang. */
	public byte kind;
	private String sender;
	private int senderId;
	private String body;
	private byte style;
	/** Bit flags selecting label icons and sender colour. */
	public short level;
	private String extra;
	/** Cached wrapped lines. */
	private ColorText[] lines;
	/** Sum of the widths of the kept lines. */
	private int totalWidth;
	/** Ids of the attached entries fetched by showList. */
	public short[] items;
	public int count;
	/** Ids of the attached cards fetched by showDetail. */
	public short[] blocks;
	/** Bit set of channels that have received messages. */
	private static int flagBits;
	/**
	 * Every message goes into chatAll; the other vectors hold only kinds 3, 5, 1 and 7.
	 */
	public static Vector chatAll;
	private static Vector chatSquad;
	private static Vector chatClan;
	private static Vector chatPrivate;
	private static Vector chatSystem;
	/** Max entries kept in recent. */
	private static int maxRecent;
	/** Recent units (newest first). */
	public static Vector recent;
	private Vector teamMessages;
	private Vector listMessages;

	static {
		Static.regClass(47);
		cinitclone();
	}

	public final boolean hasBlocks() {
		return this.blocks != null && this.blocks.length > 0;
	}

	public final boolean hasItems() {
		return this.items != null && this.items.length > 0;
	}

	public final boolean hasCount() {
		return this.count > 0;
	}

	/** True nếu channel bit (1<<n) đang active. */
	private static boolean isFlagSet(int bit) {
		return (flagBits & (1 << bit)) != 0;
	}

	/**
	 * Tập hợp các tab channel sẽ hiển thị. Push (data,label) pairs vào hai list.
	 */
	public static void addChannels(Vector dataList, Vector labelList) {
		// The general and world tabs are always shown, the system tab always last; the rest appear
		// only after a message of that kind arrives.
		MathUtil.addOption(dataList, "Chung", labelList, 10);
		MathUtil.addOption(dataList, "T.Giới", labelList, 1);
		if (isFlagSet(2)) {
			MathUtil.addOption(dataList, "K.Vực", labelList, 2);
		}

		if (isFlagSet(3)) {
			MathUtil.addOption(dataList, "Quốc gia", labelList, 3);
		}

		if (isFlagSet(4)) {
			MathUtil.addOption(dataList, "Đội", labelList, 4);
		}

		if (isFlagSet(5)) {
			MathUtil.addOption(dataList, "PM", labelList, 5);
		}

		if (isFlagSet(7)) {
			MathUtil.addOption(dataList, "Liên bang", labelList, 7);
		}

		MathUtil.addOption(dataList, "System", labelList, 6);
	}

	/** Trả về vector tin nhắn theo tab kind. */
	public static Vector getList(int kind) {
		// Tab kind and vector do not match one to one: tab 3 reads chatSquad, 5 chatClan, 1
		// chatPrivate, 7 chatSystem, anything else chatAll.
		if (kind == 3) {
			return chatSquad;
		} else if (kind == 5) {
			return chatClan;
		} else if (kind == 1) {
			return chatPrivate;
		} else {
			return kind == 7 ? chatSystem : chatAll;
		}
	}

	public static void send(String text) {
		sendText(text, false);
	}

	/**
	 * Both paths store a system message with no sender; silent routes it through addMessage
	 * instead of post and skips the notification.
	 */
	public static void sendText(String text, boolean silent) {
		if (silent) {
			NotificationManager.addMessage(text);
			addMessageTo(new ChatMessage(6, -1, "", text, (byte) 0), false);
		} else {
			ChatMessage message = new ChatMessage(6, -1, "", text, (byte) 0);
			addMessageTo(message, true);
		}

	}

	/** Định tuyến tin nhắn vào các vector chọn - kích hoạt notification. */
	public static void addMessage(ChatMessage message) {
		addMessageTo(message, true);
	}

	public static void addMessageTo(ChatMessage message, boolean notify) {
		if (message != null) {
			if (notify) {
				NotificationManager.post(message);
			}

			insertLimited(chatAll, 20, message);
			// Records the channel so addChannels will show its tab from now on.
			flagBits |= 1 << message.kind;
			MenuScreen menuScreen;
			if ((menuScreen = MenuScreen.findScreen(64)) != null) {
				MenuScreen.loadItemList(menuScreen, message, -1);
			}

			if (message.kind == 3) {
				insertLimited(chatSquad, 10, message);
			} else if (message.kind == 5) {
				insertLimited(chatClan, 10, message);
			} else if (message.kind == 1) {
				insertLimited(chatPrivate, 10, message);
			} else if (message.kind == 7) {
				insertLimited(chatSystem, 10, message);
			}

		}
	}

	/** Chèn message ở index 0 và giữ kích thước tối đa {@code limit}. */
	private static void insertLimited(Vector vector, int limit, ChatMessage message) {
		// A new vector made here is local only, so a null list drops the message instead of
		// storing it.
		if (vector == null) {
			vector = new Vector();
		}

		// Trims from the end until there is room, so after inserting the list holds at most limit
		// entries, newest first.
		for (; vector.size() >= limit; vector.removeElementAt(limit - 1)) {
			;
		}

		vector.insertElementAt(message, 0);
	}

	/** Thêm unit vào đầu recent (cắt maxRecent); unit đã có thì đưa lên đầu. */
	public static void addRecent(Unit unit) {
		if (unit != null) {
			if (recent == null) {
				recent = new Vector();
			}

			Unit existing;
			for (int idx = 0; idx < recent.size(); ++idx) {
				// A unit already present is moved to the front and the size limit is not applied
				// again.
				if ((existing = (Unit) recent.elementAt(idx)) != null && existing.getId() == unit.getId()) {
					recent.removeElementAt(idx);
					recent.insertElementAt(existing, 0);
					return;
				}
			}

			// Evicts the oldest entries so at most maxRecent (4) units stay listed.
			for (; recent.size() > 0 && recent.size() >= maxRecent; recent.removeElementAt(recent.size() - 1)) {
				;
			}

			recent.insertElementAt(unit, 0);
		}
	}

	/**
	 * Trả về vector mới: unit đứng đầu nếu chưa có trong recent, sau đó các mục của recent
	 * (mục trùng id được thay bằng unit ngay trong recent).
	 */
	public static Vector reorderRecent(Unit unit) {
		if (unit == null) {
			return null;
		} else {
			Vector out = new Vector();
			boolean found = false;

			Unit existing;
			int idx;
			// Swaps the matching entry in place for the given unit object, so recent keeps its
			// order but holds the newer instance.
			for (idx = 0; recent != null && idx < recent.size(); ++idx) {
				if ((existing = (Unit) recent.elementAt(idx)) != null && existing.getId() == unit.getId()) {
					recent.removeElementAt(idx);
					recent.insertElementAt(unit, idx);
					found = true;
				}
			}

			if (!found) {
				out.addElement(unit);
			}

			for (idx = 0; recent != null && idx < recent.size(); ++idx) {
				if ((existing = (Unit) recent.elementAt(idx)) != null) {
					out.addElement(existing);
				}
			}

			return out;
		}
	}

	/** Index của {@code unit} trong {@code list} (cmp theo id), fallback 0. */
	public static int indexOf(Unit unit, Vector list) {
		if (unit != null && list != null) {
			int result = 0;

			for (int idx = 0; idx < list.size(); ++idx) {
				Unit candidate;
				if ((candidate = (Unit) list.elementAt(idx)) != null && candidate.getId() == unit.getId()) {
					result = idx;
					break;
				}
			}

			// A missing unit also yields 0, so the result cannot tell the first entry from no
			// match.
			return result;
		} else {
			return 0;
		}
	}

	public static Unit findByName(Unit unit, String fullName) {
		// The unit is dereferenced here, so a null unit fails before the later null check.
		String name = unit.getName();
		if (!MathUtil.isEmpty(unit.getTitle())) {
			name = unit.getTitle() + "(" + unit.getName() + ")";
		}

		if (unit != null && name.equals(fullName)) {
			return unit;
		} else {
			Unit candidate;
			for (int idx = 0; recent != null && idx < recent.size(); ++idx) {
				if ((candidate = (Unit) recent.elementAt(idx)) != null) {
					name = candidate.getName();
					if (!MathUtil.isEmpty(candidate.getTitle())) {
						name = candidate.getTitle() + "(" + candidate.getName() + ")";
					}

					// Recent entries match by suffix, so a bare name also matches a titled
					// "Title(Name)" form.
					if (name.endsWith(fullName)) {
						return candidate;
					}
				}
			}

			return null;
		}
	}

	public ChatMessage(int kind, int senderId, String sender, String body, byte style) {
		this.kind = (byte) kind;
		this.senderId = senderId;
		// Blank or whitespace-only senders are left null, so buildLabel omits the sender part.
		if (sender != null && sender.trim().length() > 0) {
			this.sender = sender;
		}

		this.body = body;
		this.style = style;
	}

	public final String getBody() {
		return this.body;
	}

	public final int getSenderId() {
		return this.senderId;
	}

	public final String getSender() {
		return this.sender;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	/** Dựng chuỗi hiển thị: nhãn kênh, biểu tượng, người gửi và nội dung. */
	public final String buildLabel() {
		String prefix = switch (this.kind) {
			case 1 -> "【Thế】";
			case 2 -> "【Khu】";
			case 3 -> "【Quốc】";
			case 4 -> "【Đội】";
			case 5 -> "【Riêng】";
			case 6 -> "【System】";
			case 7 -> "【Liên bang】";
			default -> "【Thế】";
		};
		int color = switch (this.kind) {
			case 1 -> 16750848;
			case 2 -> 16185078;
			case 3 -> 16768550;
			case 4 -> 65280;
			case 5 -> 16751103;
			case 6 -> 16711680;
			case 7 -> 16385680;
			default -> 0;
		};
		String label = ColorText.colorize(prefix, color);
		// Flags 2048, 1024 and 256 or 4096 are exclusive in that priority; flag 1 adds its icon on
		// top.
		if (MathUtil.hasFlag(2048, this.level)) {
			label = label + ColorText.iconTag(26, 1);
		} else if (MathUtil.hasFlag(1024, this.level)) {
			label = label + ColorText.iconTag(26, 0);
		} else if (MathUtil.hasFlag(256, this.level) || MathUtil.hasFlag(4096, this.level)) {
			label = label + ColorText.iconTag(25, this.style);
		}

		if (MathUtil.hasFlag(1, this.level)) {
			label = label + ColorText.iconTag(8, 6);
		}

		boolean bold = false;
		if (MathUtil.hasFlag(16, this.level)) {
			bold = true;
		}

		String sender = this.sender;
		// A non-empty extra replaces the sender name in the label.
		if (!MathUtil.isEmpty(this.extra)) {
			sender = this.extra;
		}

		if (MathUtil.hasFlag(2, this.level)) {
			sender = ColorText.colorize(sender, 16776960) + " nói";
		}

		if (!MathUtil.isEmpty(sender)) {
			label = label + ColorText.colorize(sender + ": ", bold ? 16670559 : 57595);
		}

		label = label + this.body;
		return label;
	}

	public final String getDisplayText() {
		return this.buildLabel();
	}

	public final int getTotalWidth() {
		return this.totalWidth;
	}

	/** Trả về lines đã build (lazy), cập nhật cache và totalWidth. */
	public final ColorText[] layoutLines(int charWidth, int maxLines) {
		if (this.lines == null) {
			this.lines = ColorText.wrap(this.buildLabel(), GameUtils.font, charWidth);
			this.totalWidth = 0;
			if (this.lines != null) {
				for (int idx = 0; idx < this.lines.length; ++idx) {
					ColorText line;
					if ((line = this.lines[idx]) != null) {
						int width = line.getHeight();
						// The first line is always kept; later lines are dropped once the running
						// height would pass maxLines, which acts as a height budget.
						if (idx > 0 && this.totalWidth + width > maxLines) {
							this.lines[idx] = null;
						} else {
							this.totalWidth += width;
						}
					}
				}
			}
		}

		return this.lines;
	}

	/** Bỏ cache layout. */
	public final void clearLines() {
		this.lines = null;
	}

	/**
	 * Xem chi tiết các thẻ đính kèm tin nhắn; tải lần đầu rồi dùng lại.
	 */
	public final void showDetail(Unit unit) {
		if (this.teamMessages == null) {
			Packet request;
			// Fetched once per message; a failed send or empty reply leaves the cache null so the
			// next call retries.
			if (!PacketBuilder.sendAndWait(request = PacketBuilder.newShortArrayPacket13534(unit.getId(), this.blocks))) {
				return;
			}

			Packet response;
			if ((response = PacketBuilder.getCurrentRequest()) == null) {
				return;
			}

			response.beginRead();
			// The count is a signed byte, so more than 127 entries would read as negative and load
			// none.
			byte size = response.readByte();
			this.teamMessages = new Vector();

			for (int idx = 0; idx < size; ++idx) {
				this.teamMessages.addElement(Card.decodeNew(response));
			}

			PacketBuilder.readItemSlots(response);
		}

		Vector tags = new Vector();

		for (int idx = 0; idx < this.teamMessages.size(); ++idx) {
			Card card;
			if ((card = (Card) this.teamMessages.elementAt(idx)) != null) {
				tags.addElement(card.name);
			}
		}

		// The extra text from entry 4 of the text table is appended as the last tab after the card
		// names.
		tags.addElement(TextTable.getText(4));
		String[] tabs = MathUtil.toStringArray(tags);
		String detail = "";
		if (this.teamMessages.size() > 0) {
			Card card = (Card) this.teamMessages.elementAt(0);
			detail = card.getHeaderLine(true) + "\n" + card.describeFull((Player2) null, -1, false);
			if (card.isPet()) {
				detail = detail + "\n";
				detail = detail + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
			}
		}

		// The sender id is handed to the navigator as its pageSize.
		PageNavigator.create(MenuScreen.openList(detail, tabs, this.teamMessages, ActionDispatcher.getInstance(), (byte) 13, (MenuItemTemplate) null)).pageSize = this.senderId;
	}

	/** Xem chi tiết danh sách đính kèm tin nhắn; tải lần đầu rồi dùng lại. */
	public final void showList(Unit unit) {
		if (this.listMessages == null) {
			Packet request;
			if (!PacketBuilder.sendAndWait(request = PacketBuilder.newShortArrayPacket13535(unit.getId(), this.items))) {
				return;
			}

			Packet response;
			if ((response = PacketBuilder.getCurrentRequest()) == null) {
				return;
			}

			response.beginRead();
			byte size = response.readByte();
			this.listMessages = new Vector();

			for (int idx = 0; idx < size; ++idx) {
				byte[] bytes;
				// Empty byte arrays are skipped, so the list can be shorter than the count sent.
				if ((bytes = response.readBytes()).length > 0) {
					this.listMessages.addElement(Quest3.fromBytes(bytes));
				}
			}
		}

		Vector tags = new Vector();

		for (int idx = 0; idx < this.listMessages.size(); ++idx) {
			Quest3 quest;
			if ((quest = (Quest3) this.listMessages.elementAt(idx)) != null) {
				tags.addElement(quest.name);
			}
		}

		tags.addElement(TextTable.getText(4));
		String[] tabs = MathUtil.toStringArray(tags);
		String detail = "";
		if (this.listMessages.size() > 0) {
			detail = ((Quest3) this.listMessages.elementAt(0)).buildDetail(false);
		}

		MenuScreen.openList(detail, tabs, this.listMessages, ActionDispatcher.getInstance(), (byte) 14, (MenuItemTemplate) null);
	}

	/**
	 * Nếu thẻ là pet: tạo Pet builder, gọi {@code reloadFrom} với lệnh 5
	 * rồi mở panel loại 2 khi thành công.
	 */
	public static void askKick(Card card, int kickR) {
		if (card != null) {
			if (card.isPet()) {
				Pet builder;
				(builder = new Pet(null)).data = card;
				// Only pets get through; the panel opens only when reloadFrom reports success.
				if (Pet.reloadFrom(builder, 5, new Object[]{new Integer(kickR), new Short(card.category)})) {
					MenuScreen.openPanelOfType(builder, (Object) null, (byte) 2);
				}
			}
		}
	}

	public static void cinitclone() {
		chatAll = new Vector();
		chatSquad = new Vector();
		chatClan = new Vector();
		chatPrivate = new Vector();
		chatSystem = new Vector();
		maxRecent = 4;
		recent = new Vector();
	}

	public static void clears() {
		flagBits = 0;
		chatAll = null;
		chatSquad = null;
		chatClan = null;
		chatPrivate = null;
		chatSystem = null;
		maxRecent = 0;
		recent = null;
	}
}
