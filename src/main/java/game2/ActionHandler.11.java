/*
 * Routes command ids from several game dialogs to the services that carry them out. Each private
 * handle*Event method reacts to event 0 by taking the focused component's command id and passing
 * it to its matching handle*Command method. Each command handler first fetches the dialog's view
 * data and a screen-specific object from it, returns silently if either is null, and then switches
 * on the id; ids it does not recognize go to the shared handleCommand with a null piece. Server
 * calls build a Packet, send it with PacketFactory.sendRequest and, where a reply is read, take it
 * from getResponse and show its text through Dialog2.createError. Selections come from GridMenu
 * buttons whose selected item value is cast to the type each case expects.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {

	private static ActionHandler instance;

	/**
	 * The counter may be null here; the 20202 and 20204 cases hand it to RankTable as it is, while
	 * 20206 and 20210 test it before use.
	 */
	public static void handleMapCommand(Dialog2 dialog, int commandId) {
		if (dialog == null)
			return;
		Panel panel;
		if ((panel = dialog.getViewData()) == null)
			return;
		RankTable counter = panel.getCounter();
		switch (commandId) {
		case 20202: {
			RankTable.showRanking(dialog, counter, dialog.getChildById(20203));
			return;
		}
		case 20204: {
			RankTable.showSortMenu(dialog, counter, dialog.getChildById(20205));
			return;
		}
		case 20206: {
			if (counter != null) {
				final Packet request = new Packet(13543);
				// The request carries the entry type for the counter's current sort key. Any reply
				// is read as a single string and shown, with no status byte checked first.
				request.writeInt(counter.getEntryType(counter.sortKey));
				if (PacketFactory.sendRequest(request)) {
					final Packet response = PacketFactory.getResponse();
					if (response != null) {
						final String errorMessage = response.readString();
						Dialog2.createError(errorMessage);
					}
				}
			}
			return;
		}
		case 20210: {
			final GridMenu list = dialog.getButton(20209);
			// With no list present, the first row, index 0, is used.
			final int index = (list == null) ? 0 : list.selectedIndex;
			if (counter != null) {
				final RankTable row = counter.getRow(index);
				if (row != null) {
					// A fresh Player2 is built from the chosen row, with its label as the name and
					// its rank as the id, before the character menu opens with mode 14.
					final Piece player = new Player2();
					player.setName(row.label);
					player.setId(row.rank);
					Character.showMenu(dialog, player, 14);
				}
			}
			return;
		}
		default: {
			handleCommand(dialog, commandId, (Piece) null);
			break;
		}
		}
	}

	// Event 0 runs the command of the currently focused item.
	private static void handleAccountEvent(Dialog2 dialog, int event) {
		if (dialog == null)
			return;
		if (event == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null)
				return;
			handleAccountCommand(dialog, current.getCommandId());
		}
	}

	/**
	 * Requires both view data and a title bar. Without them nothing happens, even for ids that
	 * would otherwise be passed on to handleCommand.
	 */
	public static void handleAccountCommand(Dialog2 dialog, final int n) {
		if (dialog == null) {
			return;
		}
		final Panel viewData;
		if ((viewData = dialog.getViewData()) == null) {
			return;
		}
		ChallengeRoom titleBar = null;
		if ((titleBar = viewData.getTitleBar()) == null) {
			return;
		}
		switch (n) {
		case 11709: {
			final Packet request = new Packet(12510);
			if (PacketFactory.sendRequest(request)) {
				final Packet response = PacketFactory.getResponse();
				if (response != null) {
					// A string is read and shown only when the status byte is negative; any other
					// status is ignored.
					final byte readByte = response.readByte();
					if (readByte < 0) {
						final String s = response.readString();
						Dialog2.createError(s);
					}
				}
			}
			break;
		}
		case 11711: {
			ChallengeRoom.sendAction((byte) 1);
			break;
		}
		case 11710: {
			ChallengeRoom.sendAction((byte) 2);
			break;
		}
		case 11713: {
			final byte askWithType = Dialog2.askWithType("R\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng",
					"Mi \u0111\u1ed3ng \u00fd r\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng kh\u00f4ng?", 3);
			// Only an answer of 10 sends the request. The room is closed only when a reply arrives
			// and its status byte is non-negative; a negative byte shows the reply's error string
			// instead.
			if (askWithType == 10) {
				final Packet request2;
				if (PacketFactory.sendRequest(request2 = new Packet(12514))) {
					final Packet response2 = PacketFactory.getResponse();
					if (response2 != null) {
						final byte readByte2 = response2.readByte();
						if (readByte2 < 0) {
							final String s2 = response2.readString();
							Dialog2.createError(s2);
							break;
						}
						ChallengeRoom.close(false);
						break;
					}
				}
			}
			break;
		}
		default:
			handleCommand(dialog, n, (Piece) null);
			break;
		}
	}

	// Event 0 runs the command of the currently focused item.
	private static void handleTroopEvent(Dialog2 dialog, int event) {
		if (dialog == null)
			return;
		if (event == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null)
				return;
			handleTroopCommand(dialog, current.getCommandId());
		}
	}

	/**
	 * Requires an ArenaMatch from the view data; without one, every id, including unknown ones, is
	 * ignored.
	 */
	public static void handleTroopCommand(Dialog2 dialog, int commandId) {
		if (dialog == null)
			return;
		Panel panel;
		if ((panel = dialog.getViewData()) == null)
			return;
		ArenaMatch grouper;
		if ((grouper = panel.getGrouper()) == null)
			return;
		switch (commandId) {
		case 20502: {
			ArenaMatch.showResult(grouper);
			return;
		}
		case 20503: {
			ArenaMatch.leaveArena();
			return;
		}
		case 20506: {
			Player2 troop = getTroop(dialog);
			// A troop with team 0, or no selection, gets no menu; control falls through to the
			// break and nothing else happens.
			if (troop != null && troop.team != 0) {
				Character.showMenu(dialog, (Piece) troop, 18);
				return;
			}
		}
			break;

		case 20513: {
			Player2 troop2 = getTroop(dialog);
			if (troop2 != null) {
				// A troop with team 0 gets a bet sent on it, and a troop whose team equals
				// ArenaMatch.stateB opens its screen by id. Any other team value does nothing.
				if (troop2.team == 0) {
					ArenaMatch.sendBet(troop2, troop2.getId());
					return;
				}
				if (troop2.team == ArenaMatch.stateB) {
					ScreenManager.showScreen(troop2.getId());
					return;
				}
			}
			break;
		}
		case 20515: {
			ArenaMatch.enterQueue();
			return;
		}
		case 20516: {
			ArenaMatch.sendBet(null, -1);
			return;
		}
		case 20517: {
			ArenaMatch.queryStatus();
			return;
		}
		case 20518: {
			// Toggles the column filter between 0 and stateB. Any other value is left unchanged,
			// but the first page is reset either way.
			if (panel.columnIndex == 0)
				panel.columnIndex = ArenaMatch.stateB;
			else if (panel.columnIndex == ArenaMatch.stateB)
				panel.columnIndex = 0;
			panel.resetToFirstPage();
			return;
		}
		default: {
			handleCommand(dialog, commandId, (Piece) null);
			break;
		}
		}
	}

	/**
	 * Returns the value of the selected item in list 20501, or null when the list or the selection
	 * is absent. A value of another type would throw ClassCastException on the cast.
	 */
	private static Player2 getTroop(Dialog2 dialog) {
		if (dialog == null)
			return null;
		final GridMenu list;
		if ((list = dialog.getButton(20501)) != null && list.selectedItem != null)
			return (Player2) list.selectedItem.getValue();
		return null;
	}

	// Event 0 runs the command of the currently focused item.
	private static void handleBattleEvent(Dialog2 dialog, int event) {
		if (dialog == null)
			return;
		if (event == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null)
				return;
			handleBattleCommand(dialog, current.getCommandId());
		}
	}

	public static void handleBattleCommand(Dialog2 dialog, int commandId) {
		if (dialog == null)
			return;
		Panel panel;
		if ((panel = dialog.getViewData()) == null)
			return;
		// Requires a TeamDungeon viewer from the view data; without one, every id is ignored.
		TeamDungeon viewer;
		if ((viewer = panel.getViewer()) == null)
			return;
		switch (commandId) {
		case 20002: {
			Dialog2.createError(viewer.buildInfoText());
			return;
		}
		case 20003: {
			final byte askWithType = Dialog2.askWithType("R\u1eddi ph\u00f3 b\u1ea3n",
					"Mi \u0111\u1ed3ng \u00fd r\u1eddi ph\u00f3 b\u1ea3n sao?", 3);
			// Any answer other than 20 sends the leave request, and exit runs only when that send
			// reports success.
			if (askWithType != 20) {
				final Packet request;
				if (PacketFactory.sendRequest(request = PacketFactory.leaveDungeonPacket()))
					TeamDungeon.exit(false);
			}
			return;
		}
		case 20007: {
			final MoveTask monsterGroup = getMonsterGroup(dialog);
			if (monsterGroup != null) {
				// An expired group shows an error. Otherwise a select dialog offers two entries,
				// the first tied to command id 30201 and the second to -1.
				if (monsterGroup.isExpired())
					Dialog2.createError(
							"Qu\u00e2n \u0111o\u00e0n qu\u00e1i v\u1eadt \u0111\u00e3 b\u1ecb ti\u00eau di\u1ec7t, h\u00e3y ch\u1ecdn qu\u00e2n \u0111o\u00e0n qu\u00e1i kh\u00e1c!");
				else {
					// The two %U placeholders are filled in order with the group's mode and timer,
					// each turned into a string.
					final String formatArgs = GameUtil.formatArgs(
							"Qu\u00e1i v\u1eadt \u1edf \u0111\u00e2y c\u1ea5p %U\nC\u00f2n %U nh\u00f3m qu\u00e1i",
							new String[] { new StringBuffer().append(monsterGroup.mode).append("").toString(),
									new StringBuffer().append(monsterGroup.timer).append("").toString() });
					final Vector<String> vector = new Vector<String>();
					final Vector<Integer> vector2 = new Vector<Integer>();
					StringUtil.addEntry(vector, "V\u00e0o chi\u1ebfn \u0111\u1ea5u", vector2, 30201);
					StringUtil.addEntry(vector, GameStrings.getText(147), vector2, -1);
					Dialog2.createSelect(formatArgs, StringUtil.toStringArray(vector), vector2,
							getInstance(), (byte) 30, dialog);
				}
			}
			return;
		}
		// Ids 30201 and 30202 both start a battle against the group currently selected in list
		// 20001, which is null when nothing is selected.
		case 30201: {
			TeamDungeon.startBattle(viewer, getMonsterGroup(dialog));
			return;
		}
		case 30202: {
			TeamDungeon.startBattle(viewer, getMonsterGroup(dialog));
			return;
		}
		case 30203: {
			final Packet request;
			// Only sends the status request; no reply is read here.
			PacketFactory.sendRequest(request = PacketFactory.dungeonStatusPacket());
		}
			break;

		default: {
			handleCommand(dialog, commandId, (Piece) null);
			break;
		}
		}
	}

	/**
	 * Unlike getTroop, there is no null test on the dialog. Its only caller has already returned
	 * when the dialog is null.
	 */
	private static MoveTask getMonsterGroup(Dialog2 dialog) {
		final GridMenu list;
		if ((list = dialog.getButton(20001)) != null && list.selectedItem != null)
			return (MoveTask) list.selectedItem.getValue();
		return null;
	}

	// Event 0 runs the command of the currently focused item.
	private static void handleWarEvent(Dialog2 dialog, int event) {
		if (dialog == null)
			return;
		if (event == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null)
				return;
			handleWarCommand(dialog, current.getCommandId());
		}
	}

	public static void handleWarCommand(Dialog2 dialog, int commandId) {
		if (dialog == null)
			return;
		Panel panel;
		if ((panel = dialog.getViewData()) == null)
			return;
		Campaign dialog2;
		// Requires a Campaign from the view data; without one, every id is ignored.
		if ((dialog2 = panel.getDialog()) == null)
			return;
		switch (commandId) {
		case 12002: {
			Dialog2.createError(dialog2.buildSummary());
			return;
		}
		case 12003: {
			final byte askWithType = Dialog2.askWithType("R\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh",
					"\u0110\u1ed3ng \u00fd r\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh?", 3);
			if (askWithType != 20) {
				final Packet request;
				if (PacketFactory.sendRequest(request = PacketFactory.leaveWarPacket()))
					Campaign.endCampaign(false);
			}
			return;
		}
		case 12013: {
			final MoveTask warZone = getWarZone(dialog);
			if (warZone != null) {
				if (warZone.isExpired())
					Dialog2.createError(
							"Qu\u00e2n \u0111\u1ed9i c\u1ee7a mi \u0111\u00e3 th\u00e0nh c\u00f4ng c\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec n\u00e0y!\nH\u00e3y t\u1edbi c\u1ee9 \u0111i\u1ec3m kh\u00e1c ti\u1ebfp t\u1ee5c chi\u1ebfn \u0111\u1ea5u, qu\u00e2n \u0111\u1ed3ng minh c\u1ea7n chi vi\u1ec7n!");
				else {
					// Appends one labelled part for each resource field that is positive. Each
					// part after the first position in the code is prefixed with a space and a
					// newline, even when it ends up first. For example, endX 5, cost 0 and endY 3
					// give the first label with 5, then a space, a newline, the third label and 3.
					// If all fields are zero, the first placeholder is empty.
					String s = "";
					if (warZone.endX > 0)
						s = new StringBuffer().append(s).append("S\u1eaft").append(warZone.endX).toString();
					if (warZone.cost > 0)
						s = new StringBuffer().append(s).append(" \n\u0110\u00e1").append(warZone.cost).toString();
					if (warZone.endY > 0)
						s = new StringBuffer().append(s).append(" \nG\u1ed7").append(warZone.endY).toString();
					if (warZone.startX > 0)
						s = new StringBuffer().append(s).append(" \nKNB").append(warZone.startX).toString();
					if (warZone.startY > 0)
						s = new StringBuffer().append(s).append(" \nB\u1ea1c").append(warZone.startY).toString();
					final String formatArgs = GameUtil.formatArgs(
							"T\u00e0i nguy\u00ean c\u1ee7a c\u1ee9 \u0111i\u1ec3m n\u00e0y: \n%U\n c\u00f2n l\u1ea1i %U quan \u0111\u1ed9i tr\u1ea5n th\u1ee7",
							new String[] { s, new StringBuffer().append(warZone.timer).append("").toString() });
					final Vector<String> vector = new Vector<String>();
					final Vector<Integer> vector2 = new Vector<Integer>();
					StringUtil.addEntry(vector, "C\u00f4ng chi\u1ebfm c\u1ee9 \u0111i\u1ec3m", vector2, 30201);
					StringUtil.addEntry(vector, GameStrings.getText(147), vector2, -1);
					Dialog2.createSelect(formatArgs, StringUtil.toStringArray(vector), vector2,
							getInstance(), (byte) 53, dialog);
				}
			}
			return;
		}
		case 30201: {
			// Both 30201 and 30202 attack the zone currently selected in list 12001, or pass null
			// when nothing is selected.
			Campaign.attackUnit(dialog2, getWarZone(dialog));
			return;
		}
		case 30202: {
			Campaign.attackUnit(dialog2, getWarZone(dialog));
			return;
		}
		case 30203: {
			final Packet request;
			PacketFactory.sendRequest(request = PacketFactory.warStatusPacket());
			return;
		}
		case 12014: {
			String s2 = null;
			// Each pair shows remaining over total as the difference first. For example, gunpowder
			// 100 and iron 30 produce 70/100 for the first pair.
			s2 = GameUtil.formatArgs(
					"T\u00e0i nguy\u00ean chi\u1ebfn tr\u01b0\u1eddng:\nS\u1eaft %U/%U\n \u0110\u00e1 %U/%U\n G\u1ed7 %U/%U\n V\u00e0ng %U/%U\n \u0110\u1ed3ng  %U/%U",
					new String[] {
							new StringBuffer().append(dialog2.gunpowder - dialog2.iron).append("").toString(),
							new StringBuffer().append(dialog2.gunpowder).append("").toString(),
							new StringBuffer().append(dialog2.recruits - dialog2.stone).append("").toString(),
							new StringBuffer().append(dialog2.recruits).append("").toString(),
							new StringBuffer().append(dialog2.morale - dialog2.wood).append("").toString(),
							new StringBuffer().append(dialog2.morale).append("").toString(),
							new StringBuffer().append(dialog2.food - dialog2.coins).append("").toString(),
							new StringBuffer().append(dialog2.food).append("").toString(),
							new StringBuffer().append(dialog2.horses - dialog2.gold).append("").toString(),
							new StringBuffer().append(dialog2.horses).append("").toString() });
			Dialog2.createError(s2);
			return;
		}
		default: {
			handleCommand(dialog, commandId, (Piece) null);
			break;
		}
		}
	}

	/**
	 * Same lookup as getMonsterGroup, but it reads list 12001.
	 */
	private static MoveTask getWarZone(Dialog2 dialog) {
		final GridMenu list;
		if ((list = dialog.getButton(12001)) != null && list.selectedItem != null)
			return (MoveTask) list.selectedItem.getValue();
		return null;
	}

	/**
	 * Acts only when the dialog index is 201. Ids other than 902 and 903 that are not listed are
	 * dropped instead of being passed on to handleCommand.
	 */
	private static void handleCityEvent(final Dialog2 dialog, final int n) {
		if (dialog == null) {
			return;
		}
		if (dialog.getIndex() != 201) {
			return;
		}
		switch (n) {
		case 902:
		case 903: {
			handleCommand(dialog, n, (Piece) null);
			break;
		}
		case 11183: {
			ScreenManager.startFusion(dialog, getBuildingInfo(dialog));
			break;
		}
		case 20108: {
			Dialog2.refreshButtons(dialog, false);
			break;
		}
		case 11184: {
			ScreenManager.chooseFusionMaterial(dialog, getBuildingInfo(dialog));
			break;
		}
		case 11187: {
			ScreenManager.exchangePoints(dialog, getBuildingInfo(dialog));
			break;
		}
		case 11195: {
			Building nextBuilding = null;
			final GridMenu list;
			if ((list = dialog.getButton(20102)) != null && list.selectedItem != null) {
				Object value;
				// The value is used only if it is a Building; otherwise showBuilding receives
				// null.
				if ((value = list.selectedItem.getValue()) instanceof Building) {
					nextBuilding = (Building) value;
				}
			}
			Building.showBuilding(dialog, nextBuilding);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The instanceof test makes a selected value of any other type yield null instead of an
	 * exception.
	 */
	private static Card2 getBuildingInfo(Dialog2 dialog) {
		final GridMenu list;
		if ((list = dialog.getButton(20102)) != null && list.selectedItem != null) {
			Object value;
			if ((value = list.selectedItem.getValue()) instanceof Card2)
				return (Card2) value;
		}
		return null;
	}

	private static void handleEventAny(final Dialog2 dialog, final int n) {
		if (dialog == null) {
			return;
		}
		// Event 151 refreshes the buttons, and event 0 sends the focused item's id to
		// handleCityEvent. Every other event is ignored.
		if (n == 151) {
			Dialog2.refreshButtons(dialog, false);
			return;
		}
		if (n == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null) {
				return;
			}
			handleCityEvent(dialog, current.getCommandId());
		}
	}

	private static void handleEventR(Dialog2 dialog, final int n) {
		// Event 1 repaints and shows the dialog again. Event 0 dispatches the focused item's
		// command.
		if (n == 1) {
			Painter.repaint();
			dialog.show();
			return;
		}
		if (n == 0) {
			final Component current;
			if ((current = dialog.getCurrent()) == null) {
				return;
			}
			final int commandId = current.getCommandId();
			if (dialog == null) {
				return;
			}
			// Command 11308 does nothing here, and every other id goes to handleCommand.
			switch (commandId) {
			case 11308:
				break;
			default:
				handleCommand(dialog, commandId, (Piece) null);
				break;
			}
		}
	}
}
