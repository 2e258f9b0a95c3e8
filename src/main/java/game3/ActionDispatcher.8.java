package game3;
import java.util.Vector;

/**
 * Routes UI actions from game screens to item, character-slot, team and nation handlers; the
 * handlers read state from ActionDispatcher2 and the screen's window data.
 */
public final class ActionDispatcher implements Session {
	private static ActionDispatcher instance;

	/**
	 * Dispatches a shop or inventory command chosen by its localized label, so itemName must equal
	 * the exact string from Strings.getString for the branch to run.
	 */
	private static void handleItemUse(Screen screen, Object data, String itemName) {
		if (screen == null) {
			return;
		}
		if (itemName == null) {
			return;
		}
		PageBrowser dataView = (PageBrowser) screen.getUserData();
		if (dataView == null) {
			return;
		}
		int childCount = screen.getChildCount();
		byte mode = screen.getMode();
		// These two labels are handled before the player and selection checks, so they work with
		// no player loaded and no item selected.
		if (itemName.equals(Strings.getString(122)) || itemName.equals(Strings.getString(167))) {
			ActionDispatcher2.candidates = ShopItem.isAutoLocked();
			if (ActionDispatcher2.candidates != null) {
				Screen.handleAction(screen, false);
			}
			return;
		}
		Player4 player = ActionDispatcher2.player;
		if (player == null) {
			return;
		}
		if (data == null) {
			Screen.createWarningWindow("Không có vật phẩm lựa chọn");
			return;
		}
		// Only one of shopItem and item can be non-null; buy branches read shopItem and sell
		// branches read item, so a mismatched data type reaches those calls as null.
		ShopItem shopItem = null;
		if (data instanceof ShopItem) {
			shopItem = (ShopItem) data;
		}
		Item3 item = null;
		if (data instanceof Item3) {
			item = (Item3) data;
		}
		if (itemName.equals(Strings.getString(59))) {
			// The third argument is the quantity passed to the purchase call: 99, 30 or 1
			// depending on the label.
			if (ShopItem.tryBuy(player, shopItem, 99, screen)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(Strings.getString(60))) {
			if (ShopItem.tryBuy(player, shopItem, 30, screen)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(Strings.getString(61)) || itemName.equals(Strings.getString(62))) {
			// The child count selects the screen layout: 41 and 42 buy or fuse by mode, while 68
			// and 207 buy from the shop and then set flag 512 on the item.
			if ((childCount == 42) || (childCount == 41)) {
				if (mode == 0) {
					if (ShopItem.tryBuy(player, shopItem, 1, screen)) {
						screen.notifyHandler(108);
					}
				} else if (mode == 1) {
					ActionDispatcher2.startFusion(shopItem, screen);
				}
			} else if (childCount == 68 || childCount == 207) {
				if (ShopItem.buyFromShop(shopItem)) {
					shopItem.setFlag(true, 512);
					screen.notifyHandler(113);
				}
			}
		} else if (itemName.equals(Strings.getString(38))) {
			// Selling under this label passes the item's whole grade as the quantity; the next
			// branch sells one.
			if (ShopItem.trySell(player, item, item.grade)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(Strings.getString(36)) || itemName.equals(Strings.getString(63))) {
			if (ShopItem.trySell(player, item, 1)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(Strings.getString(114))) {
			ShopItem.useStack(screen, shopItem, 0);
		} else if (itemName.equals(Strings.getString(121))) {
			ActionForm.createPurchaseForm().bindOwner(screen);
		} else if (itemName.equals(Strings.getString(79))) {
			// The same label sends command 11119 with the inventory item on layouts 68 and 207,
			// and 11118 with the shop item on layout 42.
			if (screen.getChildCount() == 68 || screen.getChildCount() == 207) {
				runMenuCommand(screen, 11119, item);
			} else if (screen.getChildCount() == 42) {
				runMenuCommand(screen, 11118, shopItem);
			}
		}
	}

	/**
	 * Handles the use or detail command on the item selected in input cell 5; only action 0 picks
	 * a command, so any other action does nothing.
	 */
	private void handleUseCommand(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		byte status = screen.getMode();
		PageBrowser pageItem = screen.getWindowData();
		if (pageItem == null) {
			return;
		}
		WidgetList child = screen.getInputCell(5);
		if (child == null) {
			return;
		}
		Widget selectedItem = (ClipPanel) child.selected;
		if (selectedItem == null) {
			return;
		}
		Item3 item = (Item3) selectedItem.getUserData();
		if (item == null) {
			return;
		}
		int command = -1;
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			// Moving the selection since the last confirm counts as a use, whatever the current
			// cell kind.
			if (child.lastIndex != child.selectedIndex) {
				command = 3;
			} else if (cell.getKind() == 3) {
				command = 3;
			} else if (cell.getKind() == 4) {
				command = 4;
			}
		}
		switch (command) {
		case 4:
			Screen.showItemDetail(screen, item, null);
			break;
		case 3:
			// kq: the last one of the stack is used; useAll is passed on to the use call
			boolean kq;
			boolean useAll = kq = item.grade == 1;
			// Badges are always used in full, whatever their remaining grade.
			if (item.isBadge())
				useAll = true;
			boolean done = false;
			if (status == 0) {
				// Negative codes from -10000 to -10002 are pseudo-items: the first uses an HP
				// potion directly, the others send menu commands and leave done false, so the
				// refresh below is skipped.
				if (item.code == -10000) {
					ActionDispatcher2.useHpPotion(ActionDispatcher2.player);
					done = true;
					kq = true;
				} else if (item.code == -10001) {
					handleCommand(null, 11318, null);
					done = false;
					kq = false;
					screen.markDirty();
				} else if (item.code == -10002) {
					handleCommand(null, 11321, null);
					done = false;
					kq = false;
					screen.markDirty();
				} else {
					// This branch returns before the refresh and the leftover notice, after
					// opening the appraise menu.
					if (item.isCode40000()) {
						screen.markDirty();
						showAppraiseMenu(ActionDispatcher2.player, null);
						return;
					}
					if (item.itemType == 31) {
						done = Skill.tryLevelUp(screen, item, false, null, null);
					} else {
						done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll);
					}
				}
			} else if (status == 1) {
				// Mode selects the use variant; modes 1 to 5 pass the page's source model and
				// manager, and any other mode leaves done false.
				if (item.isSkillItem()) {
					done = Skill.tryLevelUp(screen, item, true, pageItem.getManager(), pageItem.getSourceModel());
				} else {
					done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
				}
			} else if (status == 3) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 2) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 4) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 5) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			}
			if (!done) {
				return;
			}
			if (screen.getParent() != null) {
				screen.getParent().notifyHandler(50);
			}
			Screen.refreshPlayerInfo(screen, ActionDispatcher2.player);
			String text = null;
			// The leftover count is shown only when the stack held more than one; the text is
			// formatted before use, so item.grade is the grade as read at that point.
			if (kq == false) {
				text = "/cFF0000Đã dùng (Dư %U)/p";
				text = TextTemplate.fillPlaceholder(text, item.grade + "");
				Screen.showItemDetail(screen, item, text);
			}
			break;
		}
	}

	/**
	 * Handles the login menu; action 1 and 31 need no current cell, all other actions return when
	 * none is selected.
	 */
	private static void handleMenuAction3(Screen screen, int action) {
		if (action == 1) {
			handleCommand(null, 11247, null);
			return;
		}
		if (action == 31) {
			Screen.applyLocalizedText(screen);
			return;
		}
		Widget cell = screen.getCurrentCell();
		if (cell == null) {
			return;
		}
		if (action == 0) {
			int kind;
			switch (kind = cell.getKind()) {
			case 7:
				ActionDispatcher2.loginWithMode((byte) 0);
				break;
			case 5:
				ActionDispatcher2.loginWithMode((byte) 2);
				break;
			case 3:
			case 1:
				ActionForm.createLoginForm(ActionDispatcher2.hintText, ActionDispatcher2.detailText).bindOwner(screen);
				break;
			case 2:
				ActionDispatcher2.paused = !ActionDispatcher2.paused;
				Screen.applyLocalizedText(screen);
				break;
			// Cell kinds not listed here are treated as command ids and passed to handleCommand.
			default:
				Screen sc = screen;
				handleCommand(sc, kind, null);
			}
		}
	}

	public static final void enterGame(Player2 player) {
		if (player == null) {
			Screen.createWindow(Strings.getString(14), "Vị trí này không có nhân vật có thể đăng nhập!", true);
			return;
		}
		if (player.hasState(4)) {
			Screen.createWindow(Strings.getString(14), "Nhân vật tạm xóa, cần khôi phục xóa trước!", true);
			return;
		}
		// Flag 512 with a positive level marks a running offline task; a dialog result of 20
		// cancels the login and keeps the task.
		if (player.hasPendingFlag(512) && player.getLevelValue() > 0) {
			byte status = Screen.runDialogWithIcon("Đang làm nhiệm vụ offline ", "Đang tiếp tục nhiệm vụ offline, đăng nhập sẽ hủy nhiệm vụ offline, tiếp tục không?", 6);
			if (status == 20) {
				return;
			}
		}
		ActionDispatcher2.createPlayer(player.getId());
		ActionDispatcher2.addEffect(11);
	}

	/**
	 * Toggles the temporary-delete state: a deleted character is restored, otherwise deletion is
	 * requested and the server's reply sets the expiry time.
	 */
	public static final void toggleDeletion(Screen screen, Player2 player) {
		if (player == null) {
			Screen.createWindow(Strings.getString(14), "Vị trí này không có nhân vật để thao tác!", true);
			return;
		}
		Screen sc;
		Player2 sl;
		Packet packet;
		Packet request2;
		if (player.hasState(4)) {
			sl = player;
			sc = screen;
			packet = PacketFactory.newDropItem(sl.getId());
			if (PacketFactory.sendSimple(packet)) {
				sl.clearState(4);
				Screen.updateCharacterButtons(sc, sl);
			}
		} else {
			sl = player;
			sc = screen;
			if (Access.isEnabled() && PacketFactory.sendSimple(packet = PacketFactory.newRequestItem(sl.getId())) && (request2 = PacketFactory.pollResponse()) != null) {
				sl.setState(4);
				// The reply gives minutes; times 60000 converts to milliseconds, so 30 minutes
				// becomes now plus 1800000.
				sl.setExpireTime(System.currentTimeMillis() + request2.getDurationMinutes() * 60000);
				Screen.updateCharacterButtons(sc, sl);
			}
		}
	}

	/**
	 * Opens the character-creation screen for an empty slot and stores the slot index in
	 * GameCanvas.logoIndex for the later enterGame call.
	 */
	public static final void selectSlot(int index) {
		if (ActionDispatcher2.requireRegistration()) {
			return;
		}
		GameCanvas.logoIndex = index;
		Screen screen = Screen.createScreen(18);
		screen.createHandler();
		screen.centerRoot();
		Screen.pushWindow(screen);
		Player2 ps = Player2.newPlayer();
		Screen.fillCharacterInfo(screen, ps);

	}

	private static void handleSlotAction2(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		WidgetList pageItem = screen.getInputCell(1);
		if (pageItem == null) {
			return;
		}
		Player2 playerData = GameCanvas.getPageItem(pageItem.selectedIndex);
		if (action == 1) {
			ActionDispatcher2.addEffect(5);
		}
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kind;
			if ((kind = cell.getKind()) == 3) {
				enterGame(playerData);
				return;
			}
			if (kind == 4) {
				toggleDeletion(screen, playerData);
				return;
			}
			WidgetList item = cell.getChildList();
			if (item == null) {
				return;
			}
			switch (item.getKind()) {
			case 2:
				if (item.selectedIndex == 0) {
					checkSlotState(screen, 902);
				} else if (item.selectedIndex == 1) {
					checkSlotState(screen, 903);
				}
				break;
			case 1:
				if (playerData != null) {
					Screen.updateCharacterButtons(screen, playerData);
				} else {
					selectSlot(pageItem.selectedIndex);
				}
				break;
			}
		}
	}

	/**
	 * Type 902 goes to the previous page and 903 to the next; the layout is rebuilt only when the
	 * page actually changes.
	 */
	public static void checkSlotState(Screen screen, int type) {
		if (screen == null) {
			return;
		}
		boolean updated = false;
		switch (type) {
		case 903:
			if (GameCanvas.nextPage()) {
				updated = true;
			}
			break;
		case 902:
			if (GameCanvas.previousPage()) {
				updated = true;
			}
			break;
		}
		if (updated) {
			Screen.initLayout(screen);
		}
	}

	private static void handleItemAttribute(Screen screen, int action) {
		if (action == 1) {
			Screen.closeTop();
			return;
		}
		Widget cell0 = screen.getLayout();
		Player2 player = (Player2) cell0.getUserData();
		if (player == null) {
			return;
		}
		if (action == 51) {
			ActionForm.createSellListingForm(player.getCode()).bindOwner(screen);
			return;
		}
		// Both actions read and store the label from draft 3; only action 30 also sends it and
		// enters the game with the character in slot logoIndex.
		if (action == 30 || action == 29) {
			Packet packet = ActionForm.pollDraft(3);
			if (packet == null) {
				return;
			}
			String s = packet.readString();
			player.setLabel(s);
			if (action == 30) {
				if (Access.isEnabled() == false) {
					return;
				}
				Packet cmd = PacketFactory.newUpdateInfo(player);
				if (PacketFactory.sendSimple(cmd) == false) {
					return;
				}
				Player2 some = GameCanvas.getPageItem(GameCanvas.logoIndex);
				enterGame(some);
			}
			return;
		}

		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			if (cell.getKind() == 6) {
				if (Access.isEnabled() == false) {
					return;
				}
				ActionForm.createSellListingForm(player.getCode()).bindOwner(screen);
				return;
			}
			WidgetList item = cell.getChildList();
			if (item == null) {
				return;
			}
			// Reselecting the current entry does nothing, so no setter runs twice.
			if (item.lastIndex == item.selectedIndex) {
				return;
			}
			int kind = item.getKind();
			int data = item.selectedIndex;
			Player2 sourceObj = player;
			Screen scr = screen;
			switch (kind) {
			case 2:
				sourceObj.setFlagsFrom((byte) data);
				break;
			case 3:
				// Setting this field resets the flag value to 0 before the info refresh.
				sourceObj.sortName((byte) data);
				sourceObj.setFlagValue(0);
				break;
			case 5:
				sourceObj.setType((byte) data);
				break;
			case 4:
				sourceObj.setFlagValue(data);
				break;
			}
			Screen.fillCharacterInfo(scr, sourceObj);
		}

	}

	private static void handleTeamAction(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		if (action == 1) {
			PageBrowser pageItem = screen.getWindowData();
			if (pageItem != null && pageItem.hasFlag(16)) {
				Screen.createErrorWindow("Hãy vào thành trước!");
				return;
			}
			screen.markDirty();
			return;
		}
		// Action 50 refreshes even locked profiles; locked profiles ignore every later action.
		PlayerProfile vp = screen.getWindowData().getSorter();
		if (vp == null) {
			return;
		}
		if (action == 50) {
			Screen.bindItemInfo(screen, vp, false);
			return;
		}
		if (vp.locked) {
			return;
		}
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kx = cell.getKind();
			PlayerProfile vx = vp;
			PlayerProfile.applyAction(kx, vx, screen);
		}
	}

	private void handleCountryCommand(Screen src, int action) {
		if (src == null) {
			return;
		}
		WidgetList lePn = src.getInputCell(7442);
		if (lePn == null) {
			return;
		}
		// Kind of the tab selected in input cell 7442; 7449 is the team tab.
		int lePnAction = lePn.selected.getKind();
		PageBrowser pi = src.getWindowData();
		if (pi == null) {
			return;
		}
		Nation e = pi.getCacheStore();
		if (e == null) {
			return;
		}

		if (action == 50) {
			Screen.refreshScreen(src, e, false);
			return;
		}

		if (action == 118) {
			Screen.refreshScreen(src, e, false);
			return;
		}

		if (action == 1) {
			if (lePnAction == 7449) {
				handleTeamAction(src, action);
				return;
			}
			src.markDirty();
		}
		if (action == 0) {
			Widget cell = src.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kind = cell.getKind();
			// while the team page is open, anything outside it goes to the team handler
			if (lePnAction == 7449 && kind != 7449) {
				handleTeamAction(src, action);
				return;
			}

			if (pi.isLocked(kind)) {
				return;
			}

			WidgetList leMiPn = cell.getChildList();
			int leMiPnAction = -1;
			if (leMiPn != null) {
				leMiPnAction = leMiPn.getKind();
			}

			// Selecting a tab in the 7442 bar is blocked while the player owns a city but has flag
			// 16 set; the selection is moved back to the team tab.
			if (leMiPnAction == 7442) {
				if (pi.getSorter() != null && pi.hasFlag(16)) {
					Widget joinButton;
					if ((joinButton = src.getCell(7449)) != null) {
						leMiPn.setSelectedCell(joinButton);
					}
					Screen.createErrorWindow("Hãy vào thành trước!");
					return;
				}
				handleCountryAction(lePnAction, src, null);
				return;
			}

			switch (kind) {
			case 8006:
			case 8007:
			case 8010:
				// The shown condition returns when isValidIndex is true, so the rival lookup runs
				// only when it is false.
				if (MathUtil.isValidIndex(leMiPn.selectedIndex, e.rivals)) {
					return;
				}
				Nation mapObject = (Nation) e.rivals.elementAt(leMiPn.selectedIndex);
				handleCountryAction(kind, src, mapObject);
				break;
			default:
				handleCountryAction(kind, src, null);
			}
		}
		if (action == 0) {
			HelpMenu.clearHint(src);
		}
	}

	/**
	 * Runs a nation command; nothing happens when the cached nation already has an owner.
	 */
	public static void handleCountryAction(int action, Screen scr, Nation object) {
		if (scr == null) {
			return;
		}
		byte control = scr.getMode();
		PageBrowser pi = scr.getWindowData();
		if (pi == null) {
			return;
		}
		Nation e = pi.getCacheStore();
		if (e == null) {
			return;
		}
		if (e.owner != null) {
			return;
		}

		switch (action) {
		case 7429:
			if (e.requestEditNotice()) {
				Screen.refreshScreen(scr, e, false);
				return;
			}
			break;
		case 7432:
			Nation.activate(e.nationId, e);
			Screen.refreshScreen(scr, e, false);
			return;
		case 7441: {
			int id;
			if ((id = Nation.createNationNamed(e.name)) >= 0) {
				e.nationId = id;
				Nation.loadAll(e);
				Screen.refreshScreen(scr, e, false);
				return;
			}
			break;
		}
		case 7443:
			Screen.refreshScreen(scr, e, true);
			return;
		case 7444:
			if (control != 0) {
				return;
			}
			Screen.refreshScreen(scr, e, true);
			pi.reset();
			return;
		case 7446: {
			ActionForm dlg = ActionForm.createNationNameForm("Tạo quốc gia ", e.name);
			Packet packet = ActionForm.awaitDraft(dlg);
			if (packet == null) {
				return;
			}
			e.name = packet.readString();
			// After renaming, this recurses once with 7441 to create the nation under the new
			// name.
			handleCountryAction(7441, scr, null);
			return;
		}
		case 7449:
			if (pi.getSorter() == null) {
				Screen.createErrorWindow("Mi chưa có thành của mình!");
				return;
			}
			Screen.refreshScreen(scr, e, true);
			return;
		case 8002: {
			Vector builds = new Vector();
			Vector bldgIds = new Vector();
			for (int i = 0; i < GameData.buildingNames.length; i++) {
				builds.addElement(GameData.buildingNames[i]);
				bldgIds.addElement(new Integer(i));
			}
			builds.addElement(Strings.getString(4));
			// The final "cancel" entry maps to a null id, so its index lines up with the label
			// list.
			bldgIds.addElement(null);
			Screen.createListWindow(MathUtil.toStringArray(builds), bldgIds, -1, getInstance(), (byte) 18, scr);
			return;
		}
		case 8006:
			if (object == null) {
				return;
			}
			Nation.loadFull(object.nationId);
			return;
		case 8007:
			Nation.tryEnter(object, scr);
			return;
		case 8010:
			if (control == 3) {
				Nation.startCampaign(object);
				return;
			}
			Screen.showWarMenu(scr, object);
			return;
		case 8011:
			if (!MathUtil.isBlank(e.motto)) {
				Screen.createErrorWindow(e.motto);
				return;
			}
			break;
		case 11016:
			Nation.tryEnter(e, scr);
			return;
		case 11018:
			Nation.dissolveNation(e);
			return;
		case 11140:
		case 11141:
		case 11142:
			PlayerProfile.applyAction(action, pi.getSorter(), scr);
			return;
		case 11214:
			Screen.sendAction(e, scr, (byte) 0);
			return;
		case 11215:
			Screen.openCityView();
			return;
		case 30111:
			Nation.startWar(object, false);
			return;
		case 30112:
			Nation.startWar(object, true);
			return;
		default:
			handleCommand(scr, action, null);
			break;
		}
	}
}
