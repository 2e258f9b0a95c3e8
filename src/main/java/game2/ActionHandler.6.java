/*
 * Routes dialog events to handlers, where each handler takes a dialog and an integer action code,
 * and code 0 means the dialog's current widget was activated. For code 0, the widget's id is
 * checked first, then the id of the list that holds it. Most handlers keep working state in the
 * Panel stored as the dialog's data and read flag 1024 from the dialog. The match method runs
 * companion and pet commands and reports results back to the dialog through notifyHandler codes
 * 107 and 112. Shared globals such as Game.player, Game.itemList and Game.serverId are read or
 * replaced along the way.
 */
package game2;

import java.util.Enumeration;
import java.util.Vector;

public final class ActionHandler implements Session
{
	private static ActionHandler instance;

	/**
	 * Action 116 is handled before the dialog null check, so it reaches Dialog2.refreshList even
	 * when dialog is null; every other path needs a Panel as dialog data and list 7302.
	 */
	private void handleItemUse2(Dialog2 dialog, int action) {
		if (action == 116) {
			Dialog2.refreshList(dialog);
			return;
		}
		if (dialog == null) {
			return;
		}
		Panel panel;
		if ((panel = (Panel) dialog.getData()) == null) {
			return;
		}
		ItemList list;
		if ((list = dialog.getButton(7302)) == null) {
			return;
		}
		// The unit comes from the selected row of list 7302 and is read for every action that gets
		// this far, before the action code is checked.
		Unit unit = (Unit) list.getChild(list.selectedIndex).getData();
		if (action == 0) {
			Widget widget;
			if ((widget = dialog.getCurrent()) == null) {
				return;
			}
			int id = widget.getId();
			// When the panel accepts the id through navigateTo, the click is consumed and no other
			// branch runs.
			if (panel.navigateTo(id)) {
				return;
			}
			if (id == 7301) {
				String label;
				// Widget 7301 is a label, and its text chooses the outcome: text 19 sends command
				// 11012, text 17 sends 11013, and any other text opens the activity choice.
				if ((label = ((Label) widget).getText()).equals(Strings
						.getText(19))) {
					handlePlayerCommand(dialog, 11012, Game.player);
					return;
				}
				if (label.equals(Strings.getText(17))) {
					handlePlayerCommand(dialog, 11013, Game.player);
					return;
				}
				Vector values = new Vector();
				Vector options = new Vector();
				// Builds two parallel vectors: values holds the indices and options holds the
				// labels, with index 0 using a fixed label instead of a rule name. With three
				// activity names this gives values 0,1,2 and options fixed, name(1), name(2).
				for (int index = 0; index < Rules.activityNames.length; ++index) {
					values.addElement(new Integer(index));
					if (index == 0) {
						options.addElement("T\u1ea5t c\u1ea3");
					}
					else {
						options.addElement(Rules
								.getActivityName(index));
					}
				}
				// The chosen value comes back to this handler tagged 15, together with the calling
				// dialog.
				Dialog2.openChoice(
						Utility.toStringArray(options), values, -1, this, (byte) 15, dialog);
				return;
			}
			Widget parent;
			// The id of the list that holds the widget decides the next branch: 240 refreshes,
			// 7302 acts on the unit, and 30008 forwards the id as a command code.
			if ((parent = widget.getChildWidget()) == null) {
				return;
			}
			int parentId;
			if ((parentId = parent.getId()) == 240) {
				Dialog2.refreshList(dialog);
				return;
			}
			if (parentId == 7302) {
				// Row 7304 opens the character view only if loadDetails filled the character; any
				// other row in 7302 updates the header and shows the unit menu.
				if (id == 7304) {
					Character character = new Character();
					if (Character.loadDetails(unit, character)) {
						Dialog2.openCharacter(character, 0);
					}
					return;
				}
				Dialog2.updateHeader(unit, dialog);
				Character.showMenu(dialog, unit, 0);
				return;
			}
			if (parentId == 30008) {
				handleCommand(dialog, id, unit);
			}
		}
	}

	/**
	 * Needs a Panel as dialog data; for any action except 113 it also needs list 240 with a
	 * selected label, whose text acts as the current mode string compared with Strings entries.
	 */
	private void handleMenuAction(Dialog2 dialog, int action) {
		if (dialog == null) {
			return;
		}
		boolean hasFlag = dialog.hasFlag(1024);
		Panel form;
		if ((form = (Panel) dialog.getData()) == null) {
			return;
		}
		if (action == 113) {
			form.reloadOrUpdate();
			return;
		}
		ItemList slot;
		if ((slot = dialog.getButton(240)) == null) {
			return;
		}
		Widget selected;
		if ((selected = slot.widget) == null) {
			return;
		}
		String text;
		if ((text = ((Label) selected).getText()) == null) {
			return;
		}
		if (action == 0) {
			Widget widget;
			if ((widget = dialog.getCurrent()) == null) {
				return;
			}
			int id;

			// Ids 902 and 903 navigate only when flag 1024 is set and the mode is text 62; either
			// way they break rather than return, so they go on to the container checks below.
			switch (id = widget.getId()) {
			case 902:
			case 903:
				if (hasFlag && text.equals(Strings.getText(62))) {
					form.navigateTo(id);
				}
				break;
			case 4222:
			case 20707:
			case 20708:
				handleItemUse3(dialog, action);
				return;
			case 6802:
			case 20706:
				MenuHandler.showInfo(dialog);
				return;
			case 6803:
				setupPreview(dialog, text);
				return;
			case 6805:
				MenuHandler.showItemList(dialog, widget);
				return;
			case 6807:
				MenuHandler.showNumberList(dialog, widget);
				return;
			case 15005:
				MenuHandler.showEquipList(dialog, widget);
				return;
			default:
				break;
			}
			ItemList parent;
			if ((parent = widget.getChildWidget()) != null) {
				int wid;
				if ((wid = parent.getId()) == 240) {
					// The list starts as an empty vector, so a mode other than 113 or 115 (text 62
					// included) stores an empty vector in Game.itemList. Only a null result from
					// Card2 stops the update.
					Vector list = new Vector();
					String mode;
					if ((mode = ((Label) parent.widget).getText())
							.equals(Strings.getText(113))) {
						list = Card2.hasCraftSkill();
					}
					else if (mode.equals(Strings.getText(115))) {
						list = Card2.isAutoLocked();
					}
					else if (mode.equals(Strings.getText(62))) {
						form.dataType = 62;
					}
					if (list == null) {
						return;
					}
					Game.itemList = list;
					Dialog2.handleCommand(dialog, true);
					return;
				}
				if (wid == 6801) {
					setupPreview(dialog, text);
					return;
				}
				if (wid == 6818) {
					form.setTarget((Actor) null);
					setupPreview(dialog, text);
					return;
				}
				if (wid == 6825) {
					Dialog2.fillCardList(dialog, false);
					return;
				}
				if (wid == 6826) {
					ItemList row;
					Label rowLabel;
					String command;
					ItemList cardSlot;
					// Each lookup depends on the one before it: row 6826 must have a label with
					// text, and list 6825 must exist before the selected card is read.
					if (((row = dialog.getButton(6826)) != null)
							&& ((rowLabel = (Label) row.widget) != null)
							&& ((command = rowLabel.getText()) != null)
							&& ((cardSlot = dialog.getButton(6825)) != null)) {
						Card2 entry;
						if ((entry = (Card2) cardSlot.widget
								.getData()) == null) {
							Dialog2.createError("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m l\u1ef1a ch\u1ecdn");
							return;
						}
						// Text 123 claims the card after sale and text 124 stops its listing; only
						// a successful call refreshes the dialog with handleCommand(dialog,
						// false).
						if (command.equals(Strings.getText(123))) {
							if (Card2.claimAfterSale(entry)) {
								Dialog2.handleCommand(dialog, false);
								return;
							}
						}
						else if (command.equals(Strings.getText(124)) && Card2.stopListing(entry)) {
							Dialog2.handleCommand(dialog, false);
						}
					}
					return;
				}
			}
			// Pick the handler by which tab is currently shown
			Tab infoTab = (Tab) dialog.getButtonById(6812);
			Tab detailTab = (Tab) dialog.getButtonById(6827);
			// When neither the info tab nor the detail tab is attached to the root, the list tab
			// 44 decides: if it is attached the item action runs, and otherwise the click is
			// ignored.
			if (!dialog.getRoot().children.contains(infoTab)
					&& !dialog.getRoot().children.contains(detailTab)) {
				Tab listTab = (Tab) dialog.getButtonById(44);
				if (dialog.getRoot().children.contains(listTab)) {
					onItemAction(dialog, action);
					return;
				}
				return;
			}
			handleItemUse3(dialog, action);
			return;
		}
		// Action codes other than 0 map directly: 19 goes to item use, 17 to the item action and
		// 16 to a name refresh.
		if (action == 19) {
			handleItemUse3(dialog, action);
			return;
		}
		if (action == 17) {
			onItemAction(dialog, action);
			return;
		}
		if (action == 16) {
			refreshName(dialog);
		}
	}

	/**
	 * Loads packet 17 and reads one string from it, writes that string into buttons 6802 and 20706
	 * where they exist, then repopulates the content that matches the dialog index: 68 or 207 for
	 * the summary, 150 for the item list, 151 for the card info. Nothing changes if the packet is
	 * null.
	 */
	public static void refreshName(Dialog2 dialog) {
		Packet packet;
		if ((packet = Player2.load(17)) == null) {
			return;
		}
		String label = packet.readString();
		Widget widget;

		if ((widget = dialog.getButtonById(6802)) != null) {
			widget.setText(label);
		}
		if ((widget = dialog.getButtonById(20706)) != null) {
			widget.setText(label);
		}
		if ((dialog.getIndex() == 68)
				|| (dialog.getIndex() == 207)) {
			Dialog2.populateSummary(dialog, false,
					dialog.hasFlag(1024));
		}
		else if (dialog.getIndex() == 150) {
			Dialog2.fillItemList(dialog);
		}
		else if (dialog.getIndex() == 151) {
			Dialog2.refreshCardInfo(dialog);
		}
	}

	/**
	 * Builds a template dialog (71 for mode text 115, 69 otherwise), copies its buttons into the
	 * given dialog, sizes the panel's pages from a scroll pane, and sets the panel up for the mode
	 * named by p1. It returns early when dialog, p1 or the panel is missing.
	 */
	public static void setupPreview(Dialog2 dialog, String p1) {
		boolean hasFlag;
		Dialog2 dialog2;
		Panel panel;
		Container scrollPane;
		Label text;
		if ((dialog == null) || (p1 == null)
				|| ((panel = (Panel) dialog.getData()) == null)) {
			return;
		}
		hasFlag = dialog.hasFlag(1024);
		if (p1.equals(Strings.getText(115))) {
			dialog2 = Dialog2.create(71);
		}
		else {
			dialog2 = Dialog2.create(69);
		}
		if (hasFlag
				&& (dialog2.getIndex() == 69)
				&& ((text = (Label) dialog2
						.getButtonById(6815)) != null)) {
			text.setText(Strings.getText(168));
		}
		// Keys in the template's button table are Integer ids; id 240 is skipped so the dialog
		// keeps its own mode list.
		Enumeration buttons = dialog2.getButtons().keys();
		while (buttons.hasMoreElements()) {
			Integer button;
			int value;
			if ((value = (button = (Integer) buttons.nextElement())
					.intValue()) != 240) {
				dialog.addChild((Widget) dialog2.getButtons().get(button));
			}
		}
		// With flag 1024 and mode text 62 the page source is pane 20704 instead of 4212; if the
		// chosen pane is missing nothing is configured.
		scrollPane = dialog.getButton(4212);
		if (hasFlag && p1.equals(Strings.getText(62))) {
			scrollPane = dialog.getButton(20704);
		}
		if (scrollPane == null) {
			return;
		}
		// The page size equals the pane's child count, so a pane with 6 children gives 6 entries
		// per page.
		panel.setPageSize(scrollPane.getChildCount());
		if (p1.equals(Strings.getText(62))) {
			panel.data = Card2
					.getRequestParams(dialog, dialog.hasFlag(1024));
			panel.dataType = 62;
			panel.setFlag(false, 2);
			panel.setFlag(false, 4);
		}
		else if (p1.equals(Strings.getText(114))) {
			ItemList slot;
			if ((slot = dialog.getButton(6818)) == null) {
				return;
			}
			panel.columnIndex = ((Byte) slot.widget.getData())
					.byteValue();
			panel.dataType = 114;
			if (((text = (Label) dialog.getButtonById(20703)) != null)
					&& (text.getData() == null)) {
				text.setText(Rules
						.getMaterialName(panel.columnIndex));
			}
			panel.setFlag(false, 2);
			panel.setFlag(false, 4);
		}
		else if (p1.equals(Strings.getText(115))) {
			ItemList slot;
			byte columnIndex;
			if ((slot = dialog.getButton(6818)) == null) {
				return;
			}
			columnIndex = ((Byte) slot.widget.getData())
					.byteValue();
			if ((text = (Label) dialog.getButtonById(20702)) != null) {
				if (text.getData() != null) {
					columnIndex = ((Byte) text.getData()).byteValue();
					text.setText(Rules
							.getMaterialName(((Byte) text
									.getData()).byteValue()));
				}
				else {
					text.setText(Rules
							.getMaterialName(columnIndex));
				}
			}
			// Only this mode fills the panel directly, using the first element of the array
			// returned by getSlots, and it sets flag 2 where the other modes clear it.
			panel
					.setItems((Vector) Card2
							.getSlots(columnIndex)[0]);
			panel.setFlag(true, 2);
			panel.setFlag(false, 4);
		}
		// Runs for any mode, including one that matched none of the three branches; only the early
		// returns for a missing 6818 skip it.
		panel.resetToFirstPage();
		if (p1.equals(Strings.getText(115))) {
			Dialog2.bindCommands(dialog, Strings
					.getText(120));
		}
		else {
			Dialog2.bindCommands(dialog, Strings
					.getText(119));
		}
	}

	/**
	 * Index 0 flips checkbox 4 and the matching player option bit; index 1 sends a team action for
	 * the player's team and shows the dialog. Nothing runs without a dialog and Game.player.
	 */
	private static void toggleFlag(Dialog2 dialog, int index) {
		ItemList slot;
		Player player;
		if ((dialog == null) || ((player = Game.player) == null)) {
			return;
		}
		if (index == 0) {
			Widget widget;
			Label text;
			if (((widget = dialog.getCurrent()) == null)
					|| (widget.getId() != 4)) {
				return;
			}
			if ((slot = dialog.getButton(1)) == null) {
				return;
			}
			(text = (Label) widget)
					.setChecked(!text.isChecked());
			// The bit is chosen from Strings.optionBits by the row selected in list 1; the option
			// is cleared if set and set if clear, then every checkbox is refreshed from the
			// player.
			int bit = Strings.optionBits[slot.selectedIndex];
			if (player.hasOption(bit)) {
				player.clearOption(bit);
			}
			else {
				player.setOption(bit);
			}
			Dialog2.updateCheckboxes(dialog,
					player);
		}
		else if (index == 1) {
			Packet packet;
			PacketFactory.send(packet = PacketFactory.newTeamAction(player.getTeamIndex()));
			dialog.show();
		}
	}

	/**
	 * Requires button 5 and acts only on action 0. The panel may be null and is used only when a
	 * message row (id 8) is picked.
	 */
	private static void handleShopAction2(Dialog2 dialog, int action) {
		Panel panel;
		Widget widget;
		ChatMessage message;
		Unit unit;
		ItemList slot;
		if ((dialog == null)
				|| ((slot = dialog.getButton(5)) == null)) {
			return;
		}
		panel = dialog.getPanel();
		if (action == 0) {
			if ((widget = dialog.getCurrent()) == null) {
				return;
			}
			switch (widget.getId()) {
			case 2:
				handleCommand(null, 11219, (Unit) null);
				break;
			case 3:
				handleCommand(null, 11242, (Unit) null);
				break;
			case 4:
				handleCommand(dialog, 11241, (Unit) null);
				break;
			case 8:
				if ((message = (ChatMessage) widget.getData()) == null) {
					return;
				}
				if (panel != null) {
					panel.setEditor(message);
				}
				// The chat message's channel and sender build a Unit, and the nickname is applied
				// through setLevel before the named menu opens with the message text.
				unit = new Unit(message.getChannel(),
						message.getSender());
				unit.setLevel(message.getNickname());
				Character.showNamedMenu(dialog, unit, 1,
						message.getText());
				break;
			case 9:
				Dialog2.showTable(dialog, -1);
				break;

			case 905:
				slot.setSelected(true);
				Dialog2.showTable(dialog, -1);
				break;

			case 906:
				slot.setItemFocus(true);
				Dialog2.showTable(dialog, -1);
				break;

			default: ;
			}
		}
	}

	/**
	 * Uses the data of the row selected in list 6101. Code 112 removes it from the panel and 107
	 * reloads the panel, the same codes that match sends through notifyHandler.
	 */
	private static void applyValue(Dialog2 dialog, int action) {
		ItemList slot;
		Object data;
		Panel panel;
		if (dialog == null) {
			return;
		}
		if ((panel = dialog.getPanel()) == null) {
			return;
		}
		if (((slot = dialog.getButton(6101)) == null)
				|| (slot.widget == null)) {
			return;
		}
		data = slot.widget.getData();
		if (action == 112) {
			panel.removeItem(data);
			return;
		}
		if (action == 107) {
			panel.reloadOrUpdate();
			return;
		}
		if (action != 0) {
			return;
		}
		Widget widget;
		if ((widget = dialog.getCurrent()) == null) {
			return;
		}
		int id = widget.getId();
		if (panel.navigateTo(id)) {
			return;
		}
		Widget parent;
		if (((parent = widget.getChildWidget()) != null) && (parent.getId() == 240)) {
			Dialog2.fillFilterList(dialog);
			return;
		}
		// Only label widgets reach match, and the widget id is passed as the action code.
		if (!(widget instanceof Label)) {
			return;
		}
		match(data, dialog, id);
	}

	/**
	 * Data that is a Companion becomes hero and data that is a Pet becomes pet; any other data
	 * leaves both null, so only code 998 and branches without a null check still act. A true
	 * status, returned to the caller, sends 107 to the dialog. Branches that set full also mark
	 * data with flag 64 and send 112. The early returns in 11133 skip both notifications.
	 */
	public static boolean match(Object data, Dialog2 dialog,
			int action) {
		if (data == null) {
			return false;
		}
		Companion hero = null;
		Pet pet = null;
		if (data instanceof Companion) {
			hero = (Companion) data;
		}
		else if (data instanceof Pet) {
			pet = (Pet) data;
		}
		boolean status = false;
		boolean full = false;
		if (action == 998) {
			if (dialog != null) {
				dialog.notifyHandler(1);
			}
		}
		else if (action == 11329) {
			// pet is checked here, like the other pet branches.
			if (pet != null) {
				Dialog2.createError(pet.notice);
			}
		}
		else if (action == 11327) {
			if (pet != null) {
				Packet request;
				(request = new Packet(11513)).write(pet.ownerId);
				request.write(pet.serial);
				request.write(Game.serverId);
				request.write(pet.kind);
				Packet response;
				if (PacketFactory.request(request) && ((response = PacketFactory.getResponse()) != null)) {
					boolean ok = response.readBoolean();
					String text = response.readString();
					if (ok) {
						byte count;
						short[] values = new short[count = response.readByte()];
						for (int index = 0; index < count; index++) {
							values[index] = response.readShort();
						}
						int first = response.readInt();
						int second = response.readInt();
						int third = response.readInt();
						PetView.open(pet.ownerId, pet.serial, values, text, first, second, third, pet.kind);
					}
					else {
						Dialog2.createError(text);
					}
				}
			}
		}
		else if (action == 11328) {
			Dialog2.showPetDetails(pet);
		}
		else if (action == 11131) {
			if (hero != null) {
				status = Companion.performAction(hero, (byte) 2);
			}
			else if (pet != null) {
				status = Game.usePetItem(Game.player, pet.index, 1, pet, dialog);
			}
		}
		else if (action == 11132) {
			if (hero != null) {
				status = Companion.performAction(hero, (byte) 1);
			}
			else if (pet != null) {
				status = Game.restPet(Game.player, pet.index, pet, dialog);
			}
		}
		else if (action == 11133) {
			if (hero != null) {
				if (Companion.isAvailable(hero, Game.getStorage(), dialog.getMode() == 0)) {
					Dialog2.showCompanion(hero, dialog.getMode(), dialog);
					return true;
				}
			}
			else if (pet != null) {
				Player owner = null;
				Panel panel;
				if ((panel = dialog.getPanel()) != null) {
					owner = panel.getOwner();
				}
				if ((owner != null) && (owner != Game.player)) {
					Character.sendPetOffer(owner, (byte) 5, pet);
					return true;
				}
				if (Pet.canShow(pet)) {
					Dialog2.showPet(pet, dialog);
					return true;
				}
			}
		}
		else if (action == 11136) {
			if (hero != null) {
				full = status = Companion.confirm(hero, dialog);
			}
		}
		else if (action == 11134) {
			if (hero != null) {
				// Release the companion on the server, then drop it locally
				boolean released;
				// Release counts only if the connection is ready, the request is accepted and
				// Game.player exists; the local pet entry is removed only when findPet finds it.
				if (!Connection.isReady()) {
					released = false;
				}
				else {
					Packet request;
					if (!PacketFactory.request(request = PacketFactory.newReleaseRequest(hero.id))) {
						released = false;
					}
					else {
						Unit player;
						if ((player = Game.player) == null) {
							released = false;
						}
						else {
							Unit owned;
							if ((owned = player.findPet(hero.id)) != null) {
								player.removePet(owned);
							}
							released = true;
						}
					}
				}
				status = released;
			}
			else if (pet != null) {
				status = Game.releasePet(Game.player, pet.index);
			}
			// A successful release sets both full and status, so the dialog receives 112 and then
			// 107.
			full = status;
		}
		else if (action == 11135) {
			if (pet != null) {
				Dialog2.showPetAction(Game.player, (byte) 1, pet.index, pet, dialog);
			}
		}
		else if (action == 11137) {
			if (pet != null) {
				Dialog2.showPetAction(Game.player, (byte) 2, pet.index, pet, dialog);
			}
		}
		else if (action == 11138) {
			if (pet != null) {
				Dialog2.showPetAction(Game.player, (byte) 3, pet.index, pet, dialog);
			}
		}
		else if (action == 11139) {
			if (pet != null) {
				Dialog2.showPetAction(Game.player, (byte) 4, pet.index, pet, dialog);
			}
		}
		else if (action == 11130) {
			if (pet != null) {
				status = Pet.toggleFollow(pet);
			}
		}
		else if (action == 11263 && pet != null) {
			String vipLevel = "";
			String aim = "VIP";
			// VIP level 0 leaves the notice empty, level 1 fills the template with "VIP" alone,
			// and level 3 appends text 177 filled with "3".
			if (pet.getVipLevel() > 0) {
				String level = "";
				if (pet.getVipLevel() > 1) {
					level = Formatter.fillPlaceholder(
							Strings.getText(177),
							new StringBuffer().append(pet.getVipLevel()).append("").toString());
				}
				vipLevel = Formatter.fillPlaceholder(
						"C\u1ea7n %U m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ec3 tr\u00e2n th\u00fa xu\u1ea5t chi\u1ebfn.\n",
						new StringBuffer().append(aim).append(level).toString());
			}
			Dialog2.createTextDialog(
					"Chi ti\u1ebft tr\u00e2n th\u00fa",
					Formatter
							.formatArgs(
									"%U tr\u00e2nt th\u00fa exp tr\u01b0\u1edfng th\u00e0nh hi\u1ec7n t\u1ea1i l\u00e0 %U \u0111i\u1ec3m.\nC\u1ea5p tr\u01b0\u1edfng th\u00e0nh tr\u00e2n th\u00fa hi\u1ec7n t\u1ea1i l\u00e0 %U.\nC\u1ea5p tr\u01b0\u1edfng th\u00e0nh t\u0103ng s\u1ebd t\u1ef1 \u0111\u1ed9ng t\u0103ng thu\u1ed9c t\u00ednh tr\u00e2n th\u00fa.\nTr\u01b0\u1edfng th\u00e0nh \u1ea3nh h\u01b0\u1edfng t\u1edbi exp tr\u01b0\u1edfng th\u00e0nh c\u1ee7a tr\u00e2n th\u00fa, m\u1ed7i l\u1ea7n th\u0103ng c\u1ea5p c\u00f3 th\u1ec3 ng\u1eabu nhi\u00ean nh\u1eadn 1~3 \u0111i\u1ec3m exp\uff1bL\u0129nh Ng\u1ed9 \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u1ec9 l\u1ec7 l\u0129nh ng\u1ed9 k\u0129 n\u0103ng thi\u00ean ph\u00fa c\u1ee7a tr\u00e2n th\u00fa, k\u0129 n\u0103ng thi\u00ean ph\u00fa kh\u00f4ng th\u1ec3 th\u00f4ng qua S\u1edf K\u0129 N\u0103ng \u0111\u1ec3 h\u1ecdc.",
									new String[] {
											vipLevel,
											pet.experience
													+ "",
											pet.loyalty
													+ "" }));
		}
		// full is set only in branches where hero or pet was non-null, so the flag goes on a
		// Companion or Pet instance.
		if (full) {
			((Unit) data).setFlag(true, 64);
			if (dialog != null) {
				dialog.notifyHandler(112);
			}
		}
		if (status && (dialog != null)) {
			dialog.notifyHandler(107);
		}
		return status;
	}

	/**
	 * Requires the panel's mail reader; on action 0 the current widget's id is passed to
	 * Mail.handleAction with no third argument.
	 */
	private static void handleSkillAction2(Dialog2 dialog, int action) {
		Panel panel;
		Mail mail;
		Widget widget;
		if (((dialog == null) || ((panel = dialog.getPanel()) == null))
				|| ((mail = panel.getReader()) == null)) {
			return;
		}
		if (action == 0) {
			if ((widget = dialog.getCurrent()) == null) {
				return;
			}
			Mail.handleAction(dialog, mail, null, widget
					.getId());
		}
	}

}
