/*
 * Routes commands from the game's forms to one handler per form kind. Most handlers fetch the
 * form's attached model and a list container by a fixed widget id, and return quietly if any of
 * these is missing. Command 0 means activation: the handler reads the focused widget's id and
 * routes it to a panel, chat, social-post, settings or player action. Codes such as 115, 119, 109,
 * 141 and 50 trigger a refresh or rebuild instead. Several handlers first let the model's
 * handleCommand take the id, and stop if it returns true.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler 
{
	private static ActionHandler instance;

	/**
	 * On command 0, passes the focused widget id and list 9001's current selectedIndex to
	 * Panel.onSelect. Any other command does nothing beyond the lookups.
	 */
	private static void handlePanelSelect(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		Panel panel;
		if ((panel = model.getPanel()) == null) {
			return;
		}
		Container list;
		if ((list = form.find(9001)) == null) {
			return;
		}
		int selectedIndex = list.selectedIndex;
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			Panel.onSelect(id = focused.getId(), panel, selectedIndex);
		}
	}

	/**
	 * Uses the same lookup chain as handlePanelSelect, but the model's panel must be a ListPanel
	 * or the cast fails. List 9001 is only checked for presence, and onPick gets the focused id
	 * with a null third argument.
	 */
	private static void handleListPanelSelect(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		ListPanel listPanel;
		if ((listPanel = (ListPanel) model.getPanel()) == null) {
			return;
		}
		Container list;
		if ((list = form.find(9001)) == null) {
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			ListPanel.onPick(id = focused.getId(), (ListPanel) listPanel, null);
		}
	}

	/**
	 * model.value holds the pending settings bit set being edited. Command 1 commits it, 119
	 * rebuilds the form from it, and 0 shows help, switches tabs or toggles one setting.
	 */
	private static void handleSettings(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		int value = model.value;
		if (command == 1) {
			Player player;
			byte answer;
			Config config;
			// Answer 10 means the user confirmed the change
			if ((player = model.getPlayer()) != null && player.getSettings() != value && (answer = Form.confirm("C\u00e1i \u0111\u1eb7t",
					"\u0110\u1ed3ng \u00fd c\u00e0i \u0111\u1eb7t nh\u01b0 v\u1eady kh\u00f4ng?\n", 6)) == 10
					&& ConfigUtil.isValid(config = ConfigUtil.resolve(value))) {
				// The commit runs only when a player exists, the value differs from the player's
				// settings, the dialog returned 10 and the resolved config is valid. Bit 268435456
				// is read before and after, so applySettings runs only when that bit flips; for
				// example, old 0 and new 268435456 triggers it.
				boolean newFlag = Util.hasBit(268435456, value);
				boolean oldFlag = player.hasSetting(268435456);
				player.setSettings(value);
				LocalSettings.save();
				if (newFlag != oldFlag) {
					player.applySettings();
				}
				// Lays out the current main view again after the settings are stored.
				Form.relayout(MainView.current);
			}
			// Without a player the value goes to local settings instead, and only if it differs.
			// The form closes after command 1 in either case.
			if (player == null && LocalSettings.getValue() != value) {
				LocalSettings.setValue(value);
				LocalSettings.flush();
			}
			form.close();
		}
		// Redraws the form from model.value without committing anything.
		if (command == 119) {
			Form.rebuildSettings(form, false);
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			// Ids 952 and 953 open fixed help texts under the title Texts.get(15) and leave the
			// pending value unchanged.
			if ((id = focused.getId()) == 952) {
				Form.showHelp(Texts.get(15),
						"/cffff00L\u1ec7nh tr\u00e2n th\u00fa/p\nM\u1edf:  Truy\u1ec1n l\u1ec7nh tr\u00e2n th\u00fa th\u1ee7 c\u00f4ng\n\u0110\u00f3ng:  Tr\u00e2n th\u00fa t\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng",
						20, true);
				return;
			}
			if (id == 953) {
				Form.showHelp(Texts.get(15),
						"/cffff00Hi\u1ec7n t\u00ean ng\u01b0\u1eddi/p\n\u0110\u01a1n gi\u1ea3n:  Hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i m\u1eb7c \u0111\u1ecbnh\nChi ti\u1ebft:  T\u00ean ng\u01b0\u1eddi ch\u01a1i hi\u1ec7n r\u00f5 r\u00e0ng/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00B\u1ea3n \u0111\u1ed3 nh\u1ecf/p\n\u0110\u01a1n gi\u1ea3n:  Kh\u00f4ng hi\u1ec7n qu\u00e1i\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n b\u1ea3n \u0111\u1ed3 nh\u1ecf/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i/p\n\u0110\u01a1n gi\u1ea3n:  Ch\u1ec9 hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i quanh m\u00ecnh\nChi ti\u1ebft:  Hi\u1ec7n to\u00e0n b\u1ed9/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i kh\u00e1c/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00B\u1ea3n \u0111\u1ed3/p\nM\u1eb7c \u0111\u1ecbnh:  B\u1ea3n \u0111\u1ed3 \u0111\u1eb9p\n\u0110\u01a1n gi\u1ea3n:  B\u1ea3n \u0111\u1ed3 \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n nguy\u00ean t\u1ed1 b\u1ea3n \u0111\u1ed3/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n/cffff00H\u00ecnh \u0111\u1ed9ng/p\nM\u1eb7c \u0111\u1ecbnh:  NPC phong ph\u00fa,H\u00ecnh \u0111\u1ed9ng qu\u00e1i v\u1eadt\n\u0110\u01a1n gi\u1ea3n:  H\u00ecnh \u0111\u1ed9ng b\u1ea3n ti\u1ebft ki\u1ec7m/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n/cffff0H\u00ecnh nh\u00e2n v\u1eadt/p\nM\u1eb7c \u0111\u1ecbnh:  Nhi\u1ec1u h\u00ecnh \u0111\u1ed5i trang b\u1ecb\n\u0110\u01a1n gi\u1ea3n:  T\u1ec9 l\u1ec7 nh\u1ecf, h\u00ecnh \u0111\u1ed9ng t\u00e1c \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m b\u1ed9 nh\u1edb, game m\u01b0\u1ee3t)/p\n/cffff00S\u1ed1 ng\u01b0\u1eddi ch\u01a1i/p\nT\u1ea5t c\u1ea3:  T\u1ea3i m\u1ecdi ng\u01b0\u1eddi ch\u01a1i b\u1ea3n \u0111\u1ed3\n50 ho\u1eb7c 20 ng\u01b0\u1eddi:  T\u1ea3i kh\u00f4ng qu\u00e1 50 ho\u1eb7c 20 ng\u01b0\u1eddi tr\u00ean b\u1ea3n \u0111\u1ed3 (/c00ff00Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng/p, /cff0000Nh\u01b0ng \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u01b0\u01a1ng t\u00e1c/p)\nNhi\u1ec1u ng\u01b0\u1eddi v\u00e0 c\u1ea7n x\u00e3 giao, c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp <T\u1ea5t c\u1ea3>, l\u00fac kh\u00e1c n\u00ean thi\u1ebft l\u1eadp <50/20> ng\u01b0\u1eddi",
						20, true);
				return;
			}
			// A focused widget inside container 240 rebuilds the form with the flag true rather
			// than toggling a setting.
			if (focused.getParent().getId() == 240) {
				Form.rebuildSettings(form, true);
				return;
			}
			// Any other id names a setting. toggleSetting returns the new bit set, which stays
			// only in the model until command 1 commits it.
			model.value = Form.toggleSetting(value, id);
			Form.rebuildSettings(form, false);
		}
	}

	/**
	 * Widget 8703 runs command 1 on the form first. It then reads the int array stored as list
	 * 8702's data and runs the entry at selectedIndex as a player command with no player. That
	 * array must line up with the list's rows. Any other focused id is run directly as a player
	 * command.
	 */
	private void handlePicker(Form form, int command) {
		if (command == 119) {
			Form.rebuildPicker(form, false, false);
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			if ((id = focused.getId()) == 8703) {
				Form picker = form;
				form.onCommand(1);
				Container list;
				if ((list = picker.find(8702)) != null && list.selected != null) {
					int[] ids;
					if ((ids = (int[]) list.getData()) != null) {
						handlePlayerCommand(picker, ids[list.selectedIndex], (Player) null);
						// The form closes only when the id array was present.
						picker.close();
					}
					return;
				}
			} else {
				handlePlayerCommand(form, id, (Player) null);
			}
		}
	}

	/**
	 * Needs a selected row in list 8403 whose data is a Player. The focused id goes to the model
	 * first and reaches handleInfoCommand only if the model did not consume it.
	 */
	private static void handleInfoMenu(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		Container list;
		if ((list = form.find(8403)) != null && list.selected != null) {
			Player player = (Player) list.selected.getData();
			if (command == 0) {
				Widget focused;
				if ((focused = form.getFocused()) == null) {
					return;
				}
				int id = focused.getId();
				if (model.handleCommand(id)) {
					return;
				}
				handleInfoCommand(form, id, player);
			}
			return;
		}
	}

	/**
	 * Id 8402 opens chat with the player on channel 13, and 8405 forwards as player command 11038.
	 * Id 8406 opens posts for the form's model, and 8407 to 8409 pass the id to SocialPost.handle.
	 * Any other id is ignored.
	 */
	public static void handleInfoCommand(Form form, int command, Player player) {
		if (form == null) {
			return;
		}
		switch (command) {
			case 8402:
				Chat.open(form, player, 13);
				return;
			case 8405:
				handlePlayerCommand(form, 11038, player);
				return;
			case 8406:
				SocialPost.openFor(form.getModel(), form);
				return;
			case 8407:
			case 8408:
			case 8409:
				SocialPost.handle(form, command);
				break;
			default:
				break;
		}
	}

	private static void handleCommentList(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = form.getModel()) == null) {
			return;
		}
		// Command 115 refreshes the model and forwards the same command to the parent form, if
		// there is one, before any row lookup.
		if (command == 115) {
			model.refresh();
			if (form.getParent() != null) {
				form.getParent().onCommand(command);
			}
			return;
		}
		Container list;
		if ((list = form.find(8303)) != null && list.selected != null) {
			Player player = (Player) list.selected.getData();
			if (command == 0) {
				Widget focused;
				if ((focused = form.getFocused()) == null) {
					return;
				}
				int id = focused.getId();
				if (model.handleCommand(id)) {
					return;
				}
				// Ids 8302 and 11300 need a player on the selected row: 8302 shows that player's
				// comments and 11300 replies on the model's post. Every other id becomes a post
				// action on the model's post and target.
				if (id != 8302 && id != 11300) {
					SocialPost.handleCommand(form, id, model.getPost(), model.getTarget());
				} else if (player != null) {
					if (id == 8302) {
						Form.showComments(TextFormat.apply("B\u00ecnh lu\u1eadn c\u1ee7a %U ", player.getName()), player.getId());
						return;
					}
					SocialPost.reply(player, model.getPost(), form);
					return;
				}
			}
			return;
		}
	}

	private static void handlePostList(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = form.getModel()) == null) {
			return;
		}
		Player target;
		if ((target = model.getTarget()) == null) {
			return;
		}
		// Commands 115 and 50 both refresh the posts and differ only in the boolean passed. Both
		// need a target but no selection.
		if (command == 115) {
			Form.refreshPosts(form, false);
			return;
		}
		if (command == 50) {
			Form.refreshPosts(form, true);
			return;
		}
		Container list;
		if ((list = form.find(8602)) == null) {
			return;
		}
		Widget selected;
		if ((selected = list.selected) == null) {
			return;
		}
		SocialPost post;
		if ((post = (SocialPost) selected.getData()) == null) {
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			// Activating the selected row itself toggles its post, and the list refreshes only
			// when toggle reports true.
			if (focused == selected) {
				if (SocialPost.toggle(post)) {
					Form.refreshPosts(form, false);
				}
				return;
			}
			int id;
			if ((id = focused.getId()) == 8608) {
				// Move to the next entry, wrapping around at the end
				list.selectedIndex = list.selectedIndex < list.getCount() - 1 ? list.selectedIndex + 1 : 0;
				// select is called with the new index so list.selected matches before its data is
				// read. For example, with 4 entries and index 3 the next index is 0.
				list.select(list.selectedIndex);
				if (SocialPost.toggle((SocialPost) list.selected.getData())) {
					Form.refreshPosts(form, false);
					return;
				}
			} else {
				// Other ids act on the model's post, not on the post of the selected row.
				SocialPost.handleCommand(form, id, model.getPost(), target);
			}
		}
	}

	/**
	 * This handler has no null check on form, so callers must pass a non-null one. List 8502 is
	 * only required to exist.
	 */
	private static void handlePostMenu(Form form, int command) {
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		SocialPost post = model.getPost();
		Player target = model.getTarget();
		Container list;
		if ((list = form.find(8502)) == null) {
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			// Id 11222 closes the menu and forwards to handlePlayerCommand with the target. Id
			// 11308 is ignored, and any other id closes the menu only when
			// SocialPost.handleCommand returns true.
			switch (id = focused.getId()) {
				case 11222:
					form.close();
					handlePlayerCommand(form, id, target);
					return;
				case 11308:
					return;
				default:
					if (SocialPost.handleCommand(form, id, post, target)) {
						form.close();
					}
					break;
			}
		}
	}

	private static void handleChatList(Form form, int command) {
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		Container list;
		if ((list = form.find(8201)) != null && list.selected != null) {
			Chat chat = (Chat) list.selected.getData();
			// id stays -1 for non-zero commands, so the switch takes the default branch and
			// nothing happens.
			int id = -1;
			if (command == 0) {
				Widget focused;
				if ((focused = form.getFocused()) == null) {
					return;
				}
				id = focused.getId();
				if (model.handleCommand(id)) {
					return;
				}
			}
			switch (id) {
				case 8202:
					{
						Chat.clear(chat);
						Form.refreshChats(form);
						break;
					}
				case 8205:
					// Flips between 1 and 2; any value other than 1 becomes 1. The model is then
					// updated.
					model.value = model.value == 1 ? 2 : 1;
					model.update();
					return;
				default:
					break;
			}
			return;
		}
	}

	private void handleRankList(Form form, int command) {
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		// The form mode picks the behaviour: mode 0 opens a menu for a board, and mode 1 loads
		// ranking rows into the list.
		byte mode = form.getMode();
		Container list;
		if ((list = form.find(8102)) == null) {
			return;
		}
		Widget selected;
		if ((selected = list.selected) == null) {
			return;
		}
		Object item;
		if ((item = selected.getData()) == null) {
			return;
		}
		if (command == 0) {
			if (mode == 0) {
				RankBoard board = (RankBoard) item;
				Vector vector = new Vector<>();
				// The menu has one or two entries. Entry Texts.get(146) is added first only when
				// the board has extra data, and the menu is shown with this handler as listener
				// and type 7.
				if (board.hasExtra()) {
					vector.addElement(Texts.get(146));
				}
				vector.addElement(Texts.get(4));
				Form.showMenu(board.title, Util.toArray(vector), item, this, (byte) 7, form);
				return;
			}
			if (mode == 1) {
				Object[] result = null;
				// An Integer row loads that ranking id, and -1 closes the form instead. A Ranking
				// row is fetched, and the handler stops if fetch returns null.
				if (item instanceof Integer) {
					int intValue;
					if ((intValue = ((Integer) item).intValue()) == -1) {
						form.close();
						return;
					}
					result = Ranking.load(intValue);
				} else {
					Ranking ranking;
					if (item instanceof Ranking && (result = (ranking = (Ranking) item).fetch()) == null) {
						return;
					}
				}
				// result holds the rows at 0, an Integer stored into model.value at 1 and an extra
				// object at 2.
				Vector rows = (Vector) result[0];
				model.value = (Integer) result[1];
				model.extra = result[2];
				Form.fillList(form, rows);
			}
		}
	}

	private static void handleQuestList(Form form, int command) {
		if (form == null) {
			return;
		}
		FormModel model;
		if ((model = form.getModel()) == null) {
			return;
		}
		// Command 109 rebuilds the quests before any row or player lookup.
		if (command == 109) {
			Form.rebuildQuests(form, false);
			return;
		}
		Container list;
		if ((list = form.find(3601)) == null) {
			return;
		}
		Widget selected;
		if ((selected = (Row) list.selected) == null) {
			return;
		}
		Quest quest;
		if ((quest = (Quest) selected.getData()) == null) {
			return;
		}
		Role role;
		if ((role = model.getPlayer()) == null) {
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id;
			// Id 3610 opens the quest but does not return, so the tooltip below is still reset.
			if ((id = focused.getId()) == 3610) {
				QuestUi.open(form, role, quest, true);
			}
			Tooltip tooltip;
			// The form's first overlay must be the Tooltip. Its height is set to 0 on every
			// activation and set again only for ids 3605 or 3615.
			if ((tooltip = (Tooltip) form.getOverlays().get(0)) == null) {
				return;
			}
			tooltip.setHeight(0);
			if (id == 3605 || id == 3615) {
				// Rows in the upper half get the tooltip below them
				boolean below = selected.getY() < Screen.centerY;
				String text = quest.describe(true, tooltip.getWidth());
				// x is Screen.left plus 30. y is the row's bottom edge when the tooltip goes
				// below, else the row's top.
				tooltip.show(text, Screen.left + 30, selected.getY() + (below ? selected.getHeight() : 0), below, 2);
				tooltip.setHeight(Tooltip.measure(text));
			}
		}
	}

	private static void handleFriendList(Form form, int command) {
		if (form == null) {
			return;
		}
		byte mode = form.getMode();
		FormModel model;
		if ((model = (FormModel) form.getData()) == null) {
			return;
		}
		// Command 141 reloads the model before any tab or list lookup.
		if (command == 141) {
			model.reload();
			return;
		}
		Container tabs;
		if ((tabs = form.find(240)) == null) {
			return;
		}
		String tabTitle;
		if ((tabTitle = ((Tab) tabs.selected).getTitle()) == null) {
			return;
		}
		Container list;
		if ((list = form.find(6001)) == null) {
			return;
		}
		Player player = list.selected != null ? (Player) list.selected.getData() : null;
		// matchesTab is true when the selected tab's title equals Texts.get(145).
		boolean matchesTab = tabTitle.equals(Texts.get(145));
		// Command 120 sets flag 64 on the selected player and refreshes, except on the matching
		// tab.
		if (command == 120) {
			if (player != null && !matchesTab) {
				player.setFlag(true, 64);
				model.refresh();
			}
			return;
		}
		if (command == 0) {
			Widget focused;
			if ((focused = form.getFocused()) == null) {
				return;
			}
			int id = focused.getId();
			int parentId = 0;
			if (focused.getParent() != null) {
				parentId = focused.getParent().getId();
			}
			if (model.handleCommand(id)) {
				return;
			}
			// Ids 905 and 906 step the tabs backward and forward, and a click inside tab container
			// 240 selects a tab directly. Each of these then reloads the friend list.
			if (id == 905) {
				tabs.previous(true);
				Form.reloadFriends(form);
				return;
			}
			if (id == 906) {
				tabs.next(true);
				Form.reloadFriends(form);
				return;
			}
			if (parentId == 240) {
				Form.reloadFriends(form);
				return;
			}
			if (id == 6005) {
				Friends.openSearch(form);
				return;
			}
			// Every id handled below needs a selected player.
			if (player == null) {
				return;
			}
			if (id == 6003) {
				// Id 6003 shows a toast for players without status 1 unless the matching tab is
				// selected. It opens a chat only if Chat.prepare returns true.
				if (!player.hasStatus(1) && !matchesTab) {
					Form.toast("\u0110\u1ee3i ng\u01b0\u1eddi ch\u01a1i online r\u1ed3i xem!");
					return;
				}
				Chat chat = new Chat();
				if (Chat.prepare(player, chat)) {
					Form.showChat(chat, Chat.getChannel(form));
				}
				return;
			}
			if (id == 6004) {
				handlePlayerCommand(form, 11000, player);
				return;
			}
			// Activating a row in list 6001 in mode 0 opens chat. In mode 1 it closes this form,
			// writes the player's tag as recipient into the parent's composer with mode 3, and
			// refreshes the parent's compose view.
			if (parentId == 6001) {
				if (mode == 0) {
					Chat.open(form, player, Chat.getChannel(form));
					return;
				}
				if (mode == 1) {
					form.close();
					Form parent;
					if ((parent = form.getParent()) == null || parent.getData() == null) {
						return;
					}
					Composer composer;
					(composer = parent.getModel().getComposer()).setRecipient(player.getTag(false));
					composer.mode = 3;
					Form.refreshCompose(parent);
				}
				return;
			}
		}
	}

	private static void handleSlots(Form form, int command) {
		Container grid;
		if ((grid = form.find(30)) != null && grid.selected != null) {
			// The form's data is the Role, and the selected grid entry's data is the Item.
			Item item = (Item) grid.selected.getData();
			Role role;
			if ((role = (Role) form.getData()) == null) {
				return;
			}
			if (command == 0) {
				Widget focused;
				if ((focused = form.getFocused()) == null) {
					return;
				}
				if (focused.getId() == 11316) {
					// Id 11316 flips form flag 8192 and refreshes the slots. There is no return,
					// so the checks below still run.
					if (form.hasFlag(8192)) {
						form.setFlag(false, 8192);
					} else {
						form.setFlag(true, 8192);
					}
					Form.refreshSlots(form);
				}
				// Focused ids 0 to 29 show the selected item's detail when it exists and is valid,
				// else the empty-slot view.
				if (focused.getId() >= 0 && focused.getId() < 30) {
					if (item != null && item.isValid()) {
						Chat.showDetail(role, item, form);
						return;
					}
					Form.showEmptySlot(form);
					return;
				}
				Container parent;
				if ((parent = focused.getParent()) == null) {
					return;
				}
				// Inside container 7210, the selected entry's Integer data is the command passed
				// to handleItemCommand with the form's Role.
				if (parent.getId() == 7210) {
					handleItemCommand(form, ((Integer) parent.selected.getData()).intValue(), (Role) form.getData());
				}
			}
			return;
		}
	}
}
