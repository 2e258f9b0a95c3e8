/*
 * Holds a daily luck-trial state loaded from the server and turns it into a text window with
 * numbered options. fetchTrialData picks the request from the entry selected in input cell 20901:
 * 20902 loads the player's status and the item list through loadTrialState, and 20903 loads the
 * records list. Both return a list together with the Integer reply code, or null on any failure.
 * showResult reads the counters filled by loadTrialState, so that load has to come first for the
 * window to show real values.
 */
package game3;

import java.util.Vector;

public final class TrialState {
	public int count;
	/**
	 * Compared against minTries and maxTries to choose which of showResult's three cases applies.
	 */
	private byte usedTries;
	public int goldCount;
	public int silverCount;
	private byte minTries; // từ mức này đến maxTries thì phải dùng Kim Diệp hoặc Đồng để thử
	private byte maxTries; //  >= Max  =>  thông báo "Số lần thử của bạn hôm nay đã hết"
	public int prizeLevel;
	public int totalTries;
	public Item3 reward;
	public byte rarity;
	private Vector items = new Vector();
	/**
	 * When positive, showResult adds a line giving this number of further tries.
	 */
	private byte bonusCount;
	public String hint;
	private Vector records = new Vector();
	/**
	 * The alt fields are filled only when the server's reply includes the optional block.
	 */
	public int altValue;
	public int altCount;
	public Item3 altReward;

	public static Object[] fetchTrialData(
		Screen screen, TrialState trial,
		final int tab, int page) {
		// Returns null if the screen, the cell or its selection is missing, and for any selection
		// id other than the two handled.
		if (screen == null) {
			return null;
		}
		final GridList grid;
		if ((grid = screen.getInputCell(20901)) == null) {
			return null;
		}
		if (grid.selected == null) {
			return null;
		}
		switch (grid.selected.getId()) {
			case 20902:
				return loadTrialState(trial, tab, page);

			case 20903: {
				final int songsLen = page;
				final int side = tab;
				final TrialState trialState = trial;
				final Packet pk = new Packet(11065);
				// The tab is sent as a byte and the page as a short, so larger values are
				// truncated.
				pk.writeByte((byte) side);
				pk.writeShort((short) songsLen);
				if (!PacketFactory.sendSimple(pk)) {
					return null;
				}
				Packet reply;
				if ((reply = PacketFactory.getCurrentRequest()) == null) {
					return null;
				}
				short code;
				// A negative code means failure, and the error text that follows is shown in an
				// error window.
				if ((code = reply.readShort()) < 0) {
					Screen.createErrorWindow(reply.readString());
					return null;
				}
				final int cellCnt;
				// A count of zero or less returns before records is replaced, so the previous list
				// stays in place.
				if ((cellCnt = reply.readInt()) <= 0) {
					return null;
				}
				trialState.records = new Vector();
				for (int i = 0; i < cellCnt; ++i) {
					final Packet dataReader = reply;
					Player2 player;
					{
						Player2 recordCell;
						Item3 recordItem2;
						// The reader is never null here because reply was checked above; fields
						// are read in a fixed order (three strings, two ints, then item name,
						// quality and grade), which must match the server.
						if (dataReader == null) {
							recordCell = null;
						} else {
							recordCell = new Player2();
							recordCell.winnerName = dataReader.readString();
							recordCell.hint = dataReader.readString();
							recordCell.setName(dataReader.readString());
							recordCell.leafCount = dataReader
								.readInt();
							recordCell.silverAmount = dataReader
								.readInt();
							recordCell.item = new Item3();
							recordItem2 = recordCell.item;
							recordItem2.name = dataReader.readString();
							recordItem2.quality = dataReader.readByte();
							recordItem2.grade = dataReader.readByte();
						}
						player = recordCell;
					}
					final Player2 entry = player;
					if (player != null) {
						trialState.records.addElement(entry);
					}
				}
				return new Object[] {
					trialState.records,
					new Integer(code)
				};
			}
		}
		return null;
	}

	private static Object[] loadTrialState(
		TrialState trial,
		int tab,
		int sc) {
		final Player4 myInfo;
		// Requires a current player, because the three balances are stored on it.
		if ((myInfo = ActionDispatcher2.player) == null) {
			return null;
		}
		final Packet pk;
		(pk = new Packet(11064)).writeByte((byte) tab);
		pk.writeShort((short) sc);
		if (!PacketFactory.sendSimple(pk)) {
			return null;
		}
		Packet rsp;
		if ((rsp = PacketFactory.getCurrentRequest()) == null) {
			return null;
		}
		short code;
		if ((code = rsp.readShort()) < 0) {
			Screen.createErrorWindow(rsp.readString());
			return null;
		}
		// resultCount only acts as a gate; its value is not used otherwise.
		final int resultCount = rsp.readInt();
		new StringBuffer();
		if (resultCount <= 0) {
			return null;
		}
		// The reply fields are read in a fixed order, and reordering any read misaligns every
		// field after it.
		trial.count = rsp.readInt();
		trial.usedTries = rsp.readByte();
		trial.goldCount = rsp.readInt();
		trial.silverCount = rsp.readInt();
		trial.minTries = rsp.readByte();
		trial.maxTries = rsp.readByte();
		trial.prizeLevel = rsp.readInt();
		trial.totalTries = rsp.readInt();
		final int extraA = rsp.readInt();
		final int extraB = rsp.readInt();
		final int extraC = rsp.readInt();
		trial.rarity = rsp.readByte();
		// These three values are what showResult prints as the balances at the end of the message.
		myInfo.extraA = extraA;
		myInfo.extraB = extraB;
		myInfo.extraC = extraC;
		boolean flag;
		if (flag = rsp.readBoolean()) {
			try {
				trial.reward = new Item3();
				// Errors while decoding the reward are ignored, and reading continues with the
				// next field.
				Item3.decodeDetails(
					trial.reward,
					rsp);
			} catch (Exception ex) {}
		}
		if (rsp.readBoolean()) {
			trial.altValue = rsp.readInt();
			trial.altCount = rsp.readInt();
			Item3 event = trial.altReward = new Item3();
			event.name = rsp.readString();
			event.quality = rsp.readByte();
			event.grade = rsp.readByte();
			// The trailing int is read and discarded so the stream stays aligned for the item
			// list.
			rsp.readInt();
		}
		// No upper bound is applied to the count; zero gives an empty list.
		final int itemCount = rsp.readInt();
		trial.items = new Vector();
		for (int i = 0; i < itemCount; i++) {
			final Packet dataReader = rsp;
			Player2 player;
			{
				Player2 event;
				if (dataReader == null) {
					event = null;
				} else {
					event = new Player2();
					event.setObjectId(dataReader.readInt());
					event.setName(dataReader.readString());
					event.flags = dataReader.readByte();
					event.setState(rsp.readByte());
					event.winCount = rsp.readInt();
				}
				player = event;
			}

			if (player != null) {
				trial.items.addElement(player);
			}
		}
		// Bonus count and hint come last in the reply.
		trial.bonusCount = rsp.readByte();
		trial.hint = rsp.readString();
		return new Object[] {
			trial.items,
			new Integer(code)
		};
	}

	public final Player2 getItem(int index) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		// An index outside the list gives null instead of an exception.
		if (MathUtil.isOutOfRange(index, items)) {
			return null;
		}
		return (Player2) items.elementAt(index);
	}

	public final void showResult(Screen w, boolean noDup) {
		final Player4 myInfo = ActionDispatcher2.player;
		if (w == null || myInfo == null) {
			return;
		}
		final Vector optItems = new Vector();
		final Vector actionIds = new Vector();
		String content = "";
		String optionalStr = "";
		if (bonusCount > 0) {
			optionalStr = (new StringBuffer()).append(
				ScreenUtil.fillPlaceholder(
					" Tiếp tục thử /c00ff00%U/p lần sẽ nhận được phần thưởng thần bí ",
					String.valueOf(String.valueOf(bonusCount))))
				.append("\n").toString();
		}
		// Tries below minTries are free (option 1), tries at or above maxTries are exhausted, and
		// anything between needs payment.
		if (usedTries < minTries || usedTries >= maxTries) {
			if (usedTries < minTries) {
				MathUtil.addOption(
					optItems,
					"Thử vận may ",
					actionIds,
					1);
				content = ScreenUtil.formatArgs(
					" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p",
					new String[] {
						String.valueOf(String.valueOf(count)), String.valueOf(String.valueOf(hint)).concat("\n"),
						optionalStr,
						" Mi có thể thử lại ",
						String.valueOf(String.valueOf(myInfo.extraA)),
						String.valueOf(String.valueOf(myInfo.extraB)),
						String.valueOf(String.valueOf(myInfo.extraC))
					});
				// With no tries used yet, a different message without the player's number replaces
				// the one built above.
				if (usedTries < 1) {
					content = ScreenUtil.formatArgs(
						"Mi có thể thử vận may miễn phí\n%U%U(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p",
						new String[] {
							String.valueOf(String.valueOf(hint))
								.concat("\n"),
							optionalStr,
							String.valueOf(String.valueOf(myInfo.extraA)),
							String.valueOf(String.valueOf(myInfo.extraB)),
							String.valueOf(String.valueOf(myInfo.extraC))
						});
				}
			} else if (usedTries >= maxTries) {
				content = " Số lần thử của bạn hôm nay đã hết.";
			}
		} else {
			final StringBuffer buf = new StringBuffer();
			String separator = "";
			// For example, goldCount 10 and silverCount 5 give "10Lá hoặc 5Bạc" and options 2 and
			// 3, while goldCount 10 alone gives only option 2.
			if (goldCount > 0 && silverCount > 0) {
				separator = " hoặc ";
			}
			if (goldCount > 0) {
				buf.append(ColorText.colorize(
					(new StringBuffer()).append(
						goldCount)
						.append("Lá").toString(), 0x9acaff))
					.append(separator);
				MathUtil.addOption(
					optItems,
					"Thử vận may(Dùng Kim Diệp)",
					actionIds,
					2);
			}
			if (silverCount > 0) {
				buf.append(ColorText.colorize(
					(new StringBuffer()).append(
						silverCount)
						.append("Bạc")
						.toString(),
					0xc45712));
				MathUtil.addOption(
					optItems,
					"Thử vận may(Dùng Đồng)",
					actionIds,
					3);
			}
			content = ScreenUtil.formatArgs(
				" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p",
				new String[] {
					String.valueOf(String.valueOf(count)), String.valueOf(String.valueOf(hint)).concat("\n"),
					optionalStr,
					ScreenUtil.fillPlaceholder(
						" Thử tiếp cần: %U",
						buf.toString()),
					String.valueOf(String.valueOf(myInfo.extraA)),
					String.valueOf(String.valueOf(myInfo.extraB)),
					String.valueOf(String.valueOf(myInfo.extraC))
				});
		}
		// A closing option with id -1 is added in every case.
		MathUtil.addOption(
			optItems,
			TextTables.getText(4),
			actionIds,
			-1);
		// With noDup the existing window w is updated in place; otherwise a new text window is
		// created with dispatcher tag 36 and w passed along.
		if (noDup) {
			Screen.updateWindowText(w, content, MathUtil
				.toStringArray(optItems), actionIds);
			return;
		}
		Screen.createTextWindow(
			content,
			MathUtil.toStringArray(optItems),
			actionIds,
			ActionDispatcher.getInstance(),
			(byte) 36,
			w);
	}

	public final Player2 getRecord(int index) {
		if (records == null || records.isEmpty()) {
			return null;
		}
		// Same bounds-checked lookup as getItem, applied to the records list.
		if (MathUtil.isOutOfRange(index, records)) {
			return null;
		}
		return (Player2) records.elementAt(index);
	}
}
