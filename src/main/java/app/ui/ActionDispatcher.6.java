/*
 * Turns menu input into game actions: shop buy and sell commands, using an item from a stack list,
 * quick-menu buttons, character login, deletion and restore, character setup, pet info and nation
 * commands. Most handlers read the panel's mode, code or focused widget and branch on fixed
 * numeric codes. State is shared through static fields such as AccountManager.player,
 * AccountManager.cachedItems, AccountManager.isPaused and MainCanvas.selectedIndex.
 * openSelectCharacter has to store the slot in MainCanvas.selectedIndex before handleStatAdjust
 * can use it to enter the game. Codes that handleNationCommand does not handle are passed on to
 * handleCommand.
 */
package app.ui;
import java.util.Vector;

public final class ActionDispatcher implements Handler {
	private static ActionDispatcher instance;
	
	/**
	 * Commands are matched against TextTable entries rather than fixed literals. The panel's extra
	 * data must be a Paginator, and if it is missing the method returns before doing anything.
	 */
	private static void handleNamedCommand(MenuScreen panel, Object focused, String command) {
		if (panel == null || command == null) return;
		Paginator screen = (Paginator) panel.getExtraData();
		if (screen == null) return;

		int code = panel.getCode();
		byte screenType = panel.getMode();

		// Either of these commands reloads the shop list into AccountManager.cachedItems and
		// refreshes the panel, but only when loading returns a list. It needs neither the player
		// nor a focused item, so it is checked before both.
		if (command.equals(TextTable.getText(122)) || command.equals(TextTable.getText(167))) {
			if ((AccountManager.cachedItems = ShopItem.loadItems()) != null) MenuScreen.handleAction(panel, false);
			return;
		}
		Player2 playerData = AccountManager.player;
		if (playerData == null) return; 
		// Every later command acts on the focused entry, so with nothing selected a tip is shown
		// and nothing else runs.
		if (focused == null) {
			MenuScreen.showTip("Không có vật phẩm lựa chọn");
			return;
		}
		// At most one of shopItem and gameItem is non-null, depending on the focused object's
		// runtime type. Buy commands use shopItem and sell commands use gameItem.
		ShopItem shopItem = null;
		if (focused instanceof ShopItem) shopItem = (ShopItem) focused;
		GameItem gameItem = null;
		if (focused instanceof GameItem) gameItem = (GameItem) focused;
		// The two bulk-buy commands pass fixed quantities of 99 and 30. Sound 108 plays only when
		// ShopItem.buy reports success.
		if (command.equals(TextTable.getText(59))) {
			if (ShopItem.buy(playerData, shopItem, 99, panel)) {
				panel.playSound(108);
			}
		} else if (command.equals(TextTable.getText(60))) {
			if (ShopItem.buy(playerData, shopItem, 30, panel)) {
				panel.playSound(108);
			}
		} else if (command.equals(TextTable.getText(61)) || command.equals(TextTable.getText(62))) {
			// Panel codes 41 and 42 buy one unit in mode 0 and go through purchaseShopItem in mode
			// 1. Codes 68 and 207 use buyListed, and on success set flag 512 on the item and play
			// sound 113. Any other code does nothing.
			if (code == 42 || code == 41) {
				if (screenType == 0) {
					if (ShopItem.buy(playerData, shopItem, 1, panel)) {
						panel.playSound(108);
					}
				} else if (screenType == 1) {
					AccountManager.purchaseShopItem(shopItem, panel);
					return;
				}
			} else if (code == 68 || code == 207) {
				if (ShopItem.buyListed(shopItem)) {
					shopItem.setFlag(true, 512);
					panel.playSound(113);
				}
			}
		} else if (command.equals(TextTable.getText(38))) {
			// The item's typeId is passed as the last argument to sell, the same field printed as
			// the remaining count after use; the next branch passes 1 instead.
			if (ShopItem.sell(playerData, gameItem, gameItem.typeId)) {
				panel.playSound(108);
			}
		} else if (command.equals(TextTable.getText(36)) || command.equals(TextTable.getText(63))) {
			if (ShopItem.sell(playerData, gameItem, 1)) {
				panel.playSound(108);
			}
		} else if (command.equals(TextTable.getText(114))) {
			ShopItem.useItem(panel, shopItem, 0);
		} else if (command.equals(TextTable.getText(121))) {
			(FormScreen.createPurchaseForm()).bindParent(panel);
		} else if (command.equals(TextTable.getText(79))) {
			// Command 79 is routed by panel code: 68 and 207 run UI action 11119 with the game
			// item, 42 dispatches command 11118 with the shop item, and other codes do nothing.
			if (panel.getCode() == 68 || panel.getCode() == 207) {
				runUiAction(panel, 11119, gameItem);
			} else if (panel.getCode() == 42) {
				handleCommand(panel, 11118, shopItem);
			}
		}
	}

	/**
	 * Takes the GameItem behind the selected row of list 5. On index 0 it chooses between using
	 * the item (action 3) and describing it (action 4). Any other index leaves action at -1, so
	 * the switch does nothing.
	 */
	private void handleStackAction(MenuScreen panel, int index) {
		if (panel == null) return;
		byte screenType = panel.getMode();
		Paginator screen = panel.getPage();
		if (screen == null) return;
		ScrollList itemList = panel.findList(5);
		if (itemList == null) return;
		ClipPanel itemListPanel = (ClipPanel) itemList.selectedWidget;
		if (itemListPanel == null) return;
		GameItem item = (GameItem) itemListPanel.getData();
		if (item == null) return;

		int action = -1;
		if (index == 0) {
			Widget focusedWidget = panel.getFocusedWidget();
			if (focusedWidget == null) return;
			// Choosing the row that was already selected, or pressing a widget of type 3, counts
			// as use. A type 4 widget only shows the description.
			if (itemList.previousIndex == itemList.selectedIndex || focusedWidget.getType() == 3) {
				action = 3;
			} else if (focusedWidget.getType() == 4) {
				action = 4;
			}
		}

		switch (action) {
		case 3:
			boolean stackKeepItem = item.typeId == 1;
			// passed on when the item is applied; stackKeepItem alone decides whether the remaining count is shown
			boolean keepItem = stackKeepItem;
			// Items with the 100 effect range are applied with keepItem true, but this leaves
			// stackKeepItem, and so the remaining-count message, unchanged.
			if (item.isEffectRange100()) {
				keepItem = true;
			}

			boolean useResult = false;

			if (screenType == 0) {

				// Mode 0 treats three negative type codes as special entries. -10000 heals the
				// player and counts as used without the count message. -10001 and -10002 dispatch
				// commands 11318 and 11321 and close the panel with useResult false, so no refresh
				// follows.
				if (item.typeCode == -10000) {
					AccountManager.useHealingItem(AccountManager.player);
					useResult = true;
					stackKeepItem = true;
				} else if (item.typeCode == -10001) {
					ActionDispatcher.handleCommand(null, 11318, null);
					useResult = false;
					stackKeepItem = false;
					panel.close();
				} else if (item.typeCode == -10002) {
					ActionDispatcher.handleCommand(null, 11321, null);
					useResult = false;
					stackKeepItem = false;
					panel.close();
				} else if (item.isTypeGroup40000()) {
					panel.close();
					chooseAppraisalItem(AccountManager.player, null);
					return;
				} else {
					// An itemType of 31 goes through skill learning without a timer or formatter;
					// every other mode-0 item goes through applyItem.
					if (item.itemType == 31) {
						useResult = SkillInfo.tryLearnSkill(panel, item, false, null, null);
					} else
						useResult = AccountManager.applyItem(AccountManager.player, item, keepItem);
				}
			} else if (screenType == 1) {
				if (item.isSpecialCard()) {
					useResult = SkillInfo.tryLearnSkill(panel, item, true, screen.getTimer(), screen.getFormatter());
				} else
					useResult = AccountManager.useItem(AccountManager.player, item, keepItem, screen.getFormatter(),
							screen.getTimer());

			} else if (screenType == 3) {
				useResult = AccountManager.useItem(AccountManager.player, item, keepItem, screen.getFormatter(),
						screen.getTimer());
			} else if (screenType == 2) {
				useResult = AccountManager.useItem(AccountManager.player, item, keepItem, screen.getFormatter(),
						screen.getTimer());
			} else if (screenType == 4) {
				useResult = AccountManager.useItem(AccountManager.player, item, keepItem, screen.getFormatter(),
						screen.getTimer());
			} else if (screenType == 5) {
				useResult = AccountManager.useItem(AccountManager.player, item, keepItem, screen.getFormatter(),
						screen.getTimer());
			}

			// A failed use stops here, so the refresh and message below run only after success.
			if (!useResult)
				return;

			if (panel.getPanel() != null)
				panel.getPanel().refresh(50);
			MenuScreen.refreshPlayer(panel, AccountManager.player);
			// The count message fills the item's typeId into the %U placeholder; for typeId 5 the
			// text "5" is inserted.
			if (!stackKeepItem)
				MenuScreen.setDescription(panel, item,
						GameUtil.fillPlaceholder("/cFF0000Đã dùng (Dư %U)/p", new StringBuffer().append(item.typeId).append("").toString()));

			break;
		case 4:
			MenuScreen.setDescription(panel, item, null);
			break;
		}
	}

	/**
	 * Index 1 dispatches command 11247 and index 31 redraws the menu. Index 0 acts on the focused
	 * widget's type. All other indexes do nothing.
	 */
	private static void handleQuickAction(MenuScreen panel, int index) {
		if (index == 1) {
			handleCommand(null, 11247, null);
			return;
		} else if (index == 31) {
			MenuScreen.refreshMenu(panel);
			return;
		}
		Widget button = null;
		button = panel.getFocusedWidget();
		if (button == null) return;
		if (index == 0) {
			int widgetType = button.getType();

			// Types 1 and 3 open the shortcut form. Types 5 and 7 open tabs 2 and 0. Type 2 flips
			// the shared AccountManager.isPaused flag and redraws. Any other type is forwarded as
			// a command code.
			switch (widgetType) {
			case 1:
			case 3:
				(FormScreen.createShortcutForm(AccountManager.shortLabels, AccountManager.menuLabels)).bindParent(panel);
				return;
			case 5:
				AccountManager.openTab((byte) 2);
				return;
			case 7:
				AccountManager.openTab((byte) 0);
				return;
			case 2:
				AccountManager.isPaused = !AccountManager.isPaused;
				MenuScreen.refreshMenu(panel);
				return;
			default:
				handleCommand(panel, widgetType, null);
				break;
			}
			return;
		}
	}

	/**
	 * Refuses an empty slot and any character with flag 4, the flag handleCharacterPacket sets on
	 * deletion and clears on restore. After these checks it selects the character by id and
	 * switches to screen 11.
	 */
	public static final void enterGame(PlayerCharacter data) {
		if (data == null) {
			MenuScreen.showMessage(TextTable.getText(14), "Vị trí này không có nhân vật có thể đăng nhập!", true);
			return;
		}
		if (data.hasFlag(4)) {
			MenuScreen.showMessage(TextTable.getText(14), "Nhân vật tạm xóa, cần khôi phục xóa trước!", true);
			return;
		}
		// With state 512 and pending work, the player must confirm. Choice 20 cancels the login;
		// any other choice continues.
		if (data.hasState(512) && data.getPendingCount() > 0) {
				byte selectsIndex = MenuScreen.showChoice("Đang làm nhiệm vụ offline ", "Đang tiếp tục nhiệm vụ offline, đăng nhập sẽ hủy nhiệm vụ offline, tiếp tục không?", 6) ;
				if (selectsIndex == 20) {
					return;
				}
		}
		AccountManager.selectCharacter(data.getId());
		AccountManager.changeScreen(11);
	}

	/**
	 * Acts as a delete/restore toggle. A character carrying flag 4 is restored, and the flag is
	 * cleared and the info redrawn only if the request succeeds. Any other character is deleted,
	 * but only when ConnectionGate.canStart allows it; otherwise nothing happens.
	 */
	public final static void handleCharacterPacket(MenuScreen panel, PlayerCharacter data) {
		if (data == null) {
			MenuScreen.showMessage(TextTable.getText(14), "Vị trí này không có nhân vật để thao tác!", true);
			return;
		}
		if (data.hasFlag(4)) {
			Packet resp;
			if (PacketFactory.isSuccess(resp = PacketFactory.restoreCharacter(data.getId()))) {
				data.clearFlag(4);
				MenuScreen.showCharacterInfo(panel, data);
			}
			return;
		}
		Packet setPass;
		if (ConnectionGate.canStart()) {
			if (PacketFactory.isSuccess(setPass = PacketFactory.deleteCharacter(data.getId()))) {
				// After a successful delete, the follow-up result packet supplies the delay;
				// without it the flag and expiry are not set.
				if ((setPass = PacketFactory.getResult()) != null) {
					data.setFlag(4);
					// The delay is read as minutes. A delay of 3 adds 3*60*1000 = 180000 ms to the
					// current time.
					data.setExpireTime(System.currentTimeMillis() + ((setPass.getDelay() * 60 * 1000)));
					MenuScreen.showCharacterInfo(panel, data);
				}
			}
			return;
		}
	}

	/**
	 * Does nothing while AccountManager.isActive. The slot is stored in MainCanvas.selectedIndex
	 * before screen 18 is opened, cleared, laid out, shown and then filled from
	 * PlayerCharacter.current().
	 */
	public static final void openSelectCharacter(int selectIndex) {
		if (AccountManager.isActive())
			return;
		MainCanvas.selectedIndex = selectIndex;
		MenuScreen screen = MenuScreen.open(18);
		screen.clear();
		screen.initLayout();
		MenuScreen.show(screen);
		MenuScreen.refreshCharacter(screen, PlayerCharacter.current());
	}

	/**
	 * The character comes from the selected slot of list 1 and is null for an empty slot. Index 1
	 * switches to screen 5 and index 0 handles the focused widget.
	 */
	private static void handleCharacterSelect(MenuScreen panel, int index) {
		if (panel == null)
			return;
		ScrollList list = panel.findList(1);
		if (list == null)
			return;
		PlayerCharacter data = MainCanvas.getCharacter(list.selectedIndex);
		if (index == 1) {
			AccountManager.changeScreen(5);
		}
		if (index == 0) {
			Widget widget = null;
			widget = panel.getFocusedWidget();
			if (widget == null)
				return;
			int widgetType = widget.getType();
			// Type 3 logs in and type 4 deletes or restores. Otherwise the widget's parent list
			// decides: list 2 toggles option 902 or 903 by row, and list 1 shows the character or,
			// for an empty slot, reopens screen 18 for that slot.
			if (widgetType == 3) {
				enterGame(data);
				return;
			} else if (widgetType == 4) {
				handleCharacterPacket(panel, data);
				return;
			}
			ScrollList focusedList = widget.getParentList();

			if (focusedList == null)
				return;

			int code = focusedList.getType();
			switch (code) {
			case 2:
				if (focusedList.selectedIndex == 0) {
					handleCheckedAction(panel, 902);
				} else if (focusedList.selectedIndex == 1) {
					handleCheckedAction(panel, 903);
				}
				break;
			case 1:
				if (data != null) {
					MenuScreen.showCharacterInfo(panel, data);
				} else
					openSelectCharacter(list.selectedIndex);
				break;
			default:
				return;
			}
		}
	}

	/**
	 * The options screen is redrawn only when the MainCanvas toggle returns true. Unknown codes
	 * change nothing.
	 */
	public static void handleCheckedAction(MenuScreen screen, int code) {
		if (screen == null)
			return;
		boolean result = false;
		switch (code) {
		case 902:
			if (MainCanvas.toggleBuildCheck()) {
				result = true;
			}
			break;
		case 903:
			if (MainCanvas.togglePkCheck()) {
				result = true;
			}
			break;
		default:
			break;
		}
		if (result) {
			MenuScreen.refreshOptions(screen);
		}
	}

	/**
	 * Edits the PlayerCharacter held as the panel content's data. Index 1 goes back before that
	 * data is read, and index 51 opens the edit form with the character's label.
	 */
	private static void handleStatAdjust(MenuScreen panel, int index) {
		if (index == 1) {
			MenuScreen.goBack();
			return;
		}
		PlayerCharacter data = (PlayerCharacter) panel.getContent().getData();
		if (data == null)
			return;
		if (index == 51) {
			(FormScreen.createEditForm(data.getLabel())).bindParent(panel);
			return;
		}
		Widget widget;
		// Indexes 29 and 30 store text from input form 3; a cancelled form returns null and stops
		// here. Index 30 also sends the update when the gate allows and, on success, enters the
		// game with the character at MainCanvas.selectedIndex rather than with data.
		if (index == 30 || index == 29) {
			Packet p = FormScreen.requestInput(3);
			if (p == null)
				return;
			data.setInputValue(p.getText());
			if (index == 30) {

				if (!ConnectionGate.canStart())
					return;
				if (PacketFactory.isSuccess(p = PacketFactory.updateCharacter(data))) {
					enterGame(MainCanvas.getCharacter(MainCanvas.selectedIndex));
				}
			}
		} else if (index == 0) {
			widget = null;
			widget = panel.getFocusedWidget();
			if (widget == null)
				return;
			int widgetType = widget.getType();
			if (widgetType == 6) {
				if (!ConnectionGate.canStart())
					return;
				((FormScreen.createEditForm(data.getLabel()))).bindParent(panel);
				return;
			}
			ScrollList focusedList = null;
			focusedList = widget.getParentList();
			if (focusedList == null)
				return;

			// Reselecting the current row is ignored, so the character is changed and redrawn only
			// when the choice actually changes.
			if (focusedList.previousIndex == focusedList.selectedIndex)
				return;
			int focusedListCode = focusedList.getType();
			int focusedListIndex = focusedList.selectedIndex;
			switch (focusedListCode) {
			case 4:
				data.setSkill(focusedListIndex);
				break;
			case 5:
				data.setAttribute((byte) focusedListIndex);
				break;
			// Changing class also resets the skill to index 0.
			case 3:
				data.setClassType((byte) focusedListIndex);
				data.setSkill(0);
				break;
			case 2:
				data.setAppearance((byte) focusedListIndex);
				break;
			default:
				break;
			}
			MenuScreen.refreshCharacter(panel, data);
			return;
		}
	}

	/**
	 * Index 1 closes the panel unless the page has state 16, in which case a warning is shown
	 * instead. Index 50 shows the pet. Index 0 is ignored while the pet is busy; otherwise the
	 * focused widget type goes to PetProfile.handleAction.
	 */
	private static void handleItemInfoAction(MenuScreen panel, int index) {
		if (panel == null)
			return;
		
		if (index == 1) {
			Paginator screen = panel.getPage();
			if (screen!=null && screen.hasState(16)) {
				MenuScreen.showWarning("Hãy vào thành trước!");
			} else
				panel.close();
			return;
		}
		PetProfile data = panel.getPage().getPet();
		if (data == null)
			return;
		if (index == 50) {
			MenuScreen.showPet(panel, data, false);
			return;
		}
		if (data.busy)
			return;
		if (index == 0) {
			Widget button = panel.getFocusedWidget();
			if (button == null)
				return;
			int widgetType = button.getType();
			PetProfile.handleAction(widgetType, data, panel);
			return;
		}
	}

	/**
	 * The type of the widget selected in list 7442 acts as the current sub-tab. Codes 50 and 118
	 * redraw the nation view. Code 1 on tab 7449 is handled like pet info; on other tabs it closes
	 * the panel.
	 */
	private void handleNationAction(MenuScreen panel, int code) {
		if (panel == null) return;
		ScrollList subNationList = panel.findList(7442);
		if (subNationList == null) return;
		int subInfoMainType = subNationList.selectedWidget.getType();
		Paginator screen = panel.getPage();
		if (screen == null) return;
		Nation selected = screen.getNation();
		if (selected == null) return;
		if (code == 50) {
			MenuScreen.showNation(panel, selected, false);
			return;
		} else if (code == 118) {
			MenuScreen.showNation(panel, selected, false);
			return;
		} else if (code == 1) {
			if (subInfoMainType == 7449) {
				handleItemInfoAction(panel, code);
				return;
			}
			panel.close();
		}
		
		if (code == 0) {
			Widget button = panel.getFocusedWidget();
			if (button == null) return;
			int focusType = button.getType();
			int subContainerCode = -1;
			// On tab 7449, any widget other than the tab itself goes to pet handling, and types
			// the page reports as blocked are ignored.
			if (subInfoMainType == 7449 && focusType != 7449) {
				handleItemInfoAction(panel, code);
				return;
			}
			if (screen.isBlocked(focusType))
				return;
			ScrollList subContainer = button.getParentList();
			if (subContainer!=null) subContainerCode = subContainer.getType();
			// Tab switches inside list 7442 go through handleNationCommand. With a pet and state
			// 16, tab 7449 is reselected and a warning shown instead.
			if (subContainerCode==7442) {
				if (screen.getPet()!=null && screen.hasState(16)) {
					Widget item = panel.findWidget(7449);
					if (item!=null) subContainer.select(item);
					MenuScreen.showWarning("Hãy vào thành trước!");
					return;
				}
				this.handleNationCommand(subInfoMainType, panel, null);
				return;
			}else {
				switch (focusType) {
				case 8006:
				case 8007:
				case 8010:
					// Member commands pass the member at the list's selected row, but only when
					// that row is a valid index into selected.members.
					if (!Util.containsIndex(subContainer.selectedIndex , selected.members ) ) return;
					
					Object item = selected.members.elementAt(subContainer.selectedIndex);
					this.handleNationCommand(focusType, panel, (Nation)item);
					break;
				default:
					this.handleNationCommand(focusType, panel, null);
				}
			}
			
		}

		// Reached only when the code-0 branch did not return early, that is, after a member
		// command or another command from the switch.
		if (code == 0) {
			HelpPanel.update(panel);
		}
	}

	/**
	 * Does nothing while selected.pending is set. Commands that are not listed are forwarded to
	 * handleCommand.
	 */
	public static void handleNationCommand(int index, MenuScreen panel, Nation riVs) {
		if (panel == null) return;
		byte screenType = panel.getMode();
		Paginator screen = panel.getPage();
		if (screen == null) return;
		Nation selected = screen.getNation();
		if (selected == null) return;
		if (selected.pending != null) return;
		switch (index) {
		case 7429:
			if (selected.canEdit()) {
				MenuScreen.showNation(panel, selected, false);
			}
			return;
		case 7449:
			if (screen.getPet()==null) {
				MenuScreen.showWarning("Mi chưa có thành của mình!");
				return;
			}
			MenuScreen.showNation(panel, selected, true);
			return;
		case 7432:
		{
			Nation.unselect(selected.index, selected);
			MenuScreen.showNation(panel, selected, false);
			return;
		}	
		case 7441:
		{
			// Registration happens only when findNationIndex finds the name. Otherwise control
			// falls to break with no redraw.
			int index2 = Nation.findNationIndex(selected.name);
			if (index2>=0) {
				selected.index = index2;
				Nation.register(selected);
				MenuScreen.showNation(panel, selected, false);
				return;
			}	
		}	
		break;
		case 7446:
		{
			// The entered name replaces selected.name and then goes through the 7441 registration
			// path; a cancelled form returns without changes.
			FormScreen form = FormScreen.createInput("Tạo quốc gia ", selected.name);		
			Packet pkPw;
			if ((pkPw = FormScreen.submit(form))==null) return;
			selected.name = pkPw.getText();
			handleNationCommand(7441,panel, null);		
		}
		return;
		case 7443:
		MenuScreen.showNation(panel, selected, true);
		return;
		case 7444:
			if (screenType!=0) return; 
			MenuScreen.showNation(panel, selected, true);
			screen.refresh();
		return;
		case 8006:
			// Removal needs a member argument. 8007 and 8010 pass riVs on as given.
			if (riVs == null) return;
			Nation.remove(riVs.index);
			break;
		case 8007:
			Nation.apply(riVs, panel);
			break;
		case 8010:
			if (screenType == 3) {
				Nation.showDetails(riVs);
			}else
				MenuScreen.showNationInfo(panel, riVs);
			break;
		case 11016:
			Nation.apply(selected, panel);		
			break;
		case 11018:
			Nation.release(selected);		
			break;
		case 11214:
			MenuScreen.openNationMenu(selected, panel, (byte)0);
			break;		
		case 11215:
			MenuScreen.closeAll();
			break;		
		case 8011:
			if (!Util.isEmpty(selected.message)) {
				MenuScreen.showWarning(selected.message);
				return;
			}
			
		break;
		case 8002:
		{
			// The two vectors run in parallel: each building name's value is its Integer index,
			// and the final TextTable entry maps to null. With three building names the values are
			// 0, 1, 2 and null.
			Vector fieldList = new Vector();
			Vector fieldSubList = new Vector();
			for (int i = 0; i < GameTables.buildingNames.length; i++) {
				fieldList.addElement(GameTables.buildingNames[i]);
				fieldSubList.addElement(new Integer(i));
			}
			fieldList.addElement(TextTable.getText(4));
			fieldSubList.addElement(null);
			MenuScreen.showSelection(Util.joinNames(fieldList), 
					fieldSubList, -1, getInstance(),(byte) 18, panel);

		}	
		break;		
		case 30111:
			Nation.setPicked(riVs, false);
			break;
		case 30112:
			Nation.setPicked(riVs, true);
			break;
		case 11140:
		case 11141:
		case 11142:
			PetProfile.handleAction(index, screen.getPet(), panel);
			break;
		

		default:
			handleCommand(panel, index, null);
			return;
		}
		return;
	}

}
