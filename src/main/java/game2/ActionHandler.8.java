/*
 * Routes dialog events into game, network and dialog calls: shop and trade operations, item use,
 * the login panel, character select and creation, party panels and city or nation menus. Each
 * handler takes a Dialog2 and an event code. Code 0 means the focused widget was activated, and
 * its id picks the action; other codes (1, 29, 30, 31, 50, 51, 118) are dialog-level events. The
 * handlers share state through Game (player, itemList, active, dialogText, errorText) and
 * GameState (logoIndex and the character page). Ids a branch does not handle usually fall through
 * to handleCommand, and network steps stop the flow when sendAndWait returns false.
 */
package game2;
import java.util.Vector;

// 处理玩家输入和界面按钮等事件的控制器。
public final class ActionHandler implements Session {
    /**
     * Static slot for a shared handler; none of these methods read it directly, they use
     * getInstance() instead.
     */
    private static ActionHandler instance;

    /**
     * Dispatches shop and trade operations for a dialog whose data is a Panel, matching op against
     * labels from Strings. The buy labels differ only in the count passed to tryBuy (99, 30 or 1),
     * and a successful buy or sell sends notification 108 so the dialog can refresh.
     */
    private static void handleAction(Dialog2 d, Object info, String op) {
        if (d == null || op == null) {
            return;
        }
        Panel p = (Panel) d.getData();
        if (p == null) {
            return;
        }
        int dType = d.getIndex();
        byte dCat = d.getKind();
        // Any op other than labels 122 and 167 takes the item path and returns inside this block.
        // Those two labels skip it and go to the list refresh at the end, which needs no player or
        // selection.
        if (!op.equals(Strings.get(122)) && !op.equals(Strings.get(167))) {
            Player2 player = Game.player;
            if (player == null) {
                return;
            }
            // A null selection shows a warning instead of returning silently, so the branches
            // below always have a selected object.
            if (info == null) {
                Dialog2.createWarning("Không có vật phẩm lựa chọn");
                return;
            }
            // info is either a Card2 or an Item3; the cast that does not match leaves its variable
            // null, and each branch reads only the one it expects.
            Card2 card = null;
            if (info instanceof Card2) {
                card = (Card2) info;
            }
            Item3 item = null;
            if (info instanceof Item3) {
                item = (Item3) info;
            }
            if (op.equals(Strings.get(59))) {
                if (Card2.tryBuy(player, card, 99, d)) {
                    d.notifyHandler(108);
                }
                return;
            }
            if (op.equals(Strings.get(60))) {
                if (Card2.tryBuy(player, card, 30, d)) {
                    d.notifyHandler(108);
                }
                return;
            }
            if (op.equals(Strings.get(61)) || op.equals(Strings.get(62))) {
                // In dialog types 41 and 42, the kind chooses between buying one unit (kind 0) and
                // trading the card through Game (kind 1); other kinds do nothing. Types 68 and 207
                // buy from the store instead, and on success set flag 512 on the card and notify
                // with 113.
                if (dType == 42 || dType == 41) {
                    if (dCat == 0) {
                        if (Card2.tryBuy(player, card, 1, d)) {
                            d.notifyHandler(108);
                        }
                    } else if (dCat == 1) {
                        Game.tradeCard(card, d);
                    }
                    return;
                }
                if ((dType == 68 || dType == 207) && Card2.purchaseFromStore(card)) {
                    card.setFlag(true, 512);
                    d.notifyHandler(113);
                }
                return;
            }
            if (op.equals(Strings.get(38))) {
                // Passes item.category as the count argument to trySell, whereas the next branch
                // always passes 1.
                if (Card2.trySell(player, item, item.category)) {
                    d.notifyHandler(108);
                }
                return;
            }
            if (op.equals(Strings.get(36)) || op.equals(Strings.get(63))) {
                if (Card2.trySell(player, item, 1)) {
                    d.notifyHandler(108);
                }
                return;
            }
            if (op.equals(Strings.get(114))) {
                Card2.consumeStack(d, card, 0);
                return;
            }
            // The purchase form reports back to this dialog through bindListener, so its result
            // arrives later as another event on d.
            if (op.equals(Strings.get(121))) {
                InputDialog form = InputDialog.createPurchaseForm();
                form.bindListener(d);
                return;
            }
            // The dialog index picks the route. Indexes 68 and 207 go to routeDialog with 11119
            // and the item, and 42 goes to handleCommand with 11118 and the card. Any other index
            // ignores this op.
            if (op.equals(Strings.get(79))) {
                if (d.getIndex() == 68 || d.getIndex() == 207) {
                    routeDialog(d, 11119, item);
                    return;
                } else if (d.getIndex() == 42) {
                    handleCommand(d, 11118, card);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Game.itemList is overwritten even when the result is null, but the list is shown only
        // when it is non-null.
        Game.itemList = Card2.isAutoLocked();
        if (Game.itemList != null) {
            Dialog2.showItemList(d, false);
        }
    }

    /**
     * Uses or describes the item selected in list button 5. Only code 0 does anything.
     * Reactivating the row that is already selected, or pressing widget 3, sets aut to 3 (use).
     * Widget 4 sets aut to 4 (show its description). Any other code or widget leaves aut at -1 and
     * hits the default return.
     */
    private void handleUseItem(Dialog2 d, int code) {
        if (d == null) {
            return;
        }
        byte kind = d.getKind();
        Panel p = d.getViewData();
        if (p == null) {
            return;
        }
        ItemList list = d.getButton(5);
        if (list == null) {
            return;
        }
        ItemPanel ir = (ItemPanel) list.selectedItem;
        if (ir == null) {
            return;
        }
        Item3 item = (Item3) ir.getUserData();
        if (item == null) {
            return;
        }
        int aut = -1;
        if (code == 0) {
            Widget c = d.getCurrent();
            if (c == null) {
                return;
            }
            // Selecting the same row twice counts as a use: with lastIndex 2 and selectedIndex 2,
            // the item is used without pressing widget 3.
            if (list.lastIndex == list.selectedIndex || c.getId() == 3) {
                aut = 3;
            } else if (c.getId() == 4) {
                aut = 4;
            }
        }
        switch (aut) {
            default: {
                return;
            }
            case 4: {
                Dialog2.updateDescription(d, item, null);
                return;
            }
            case 3: {
                boolean usedLast;
                // usedLast is true when item.category equals 1, which later skips the message
                // showing item.category. needRefresh starts with the same value and is forced true
                // when isEffect100Range holds; it is passed on to the use calls.
                boolean needRefresh = usedLast = item.category == 1;
                if (item.isEffect100Range()) {
                    needRefresh = true;
                }
                boolean ui = false;
                // Kind 0 checks three fixed negative item codes first. -10000 uses an HP potion on
                // the player and counts as used. -10001 and -10002 run commands 11318 and 11321
                // and re-show the dialog with ui false, so the refresh below is skipped.
                if (kind == 0) {
                    if (item.itemCode == -10000) {
                        Game.useHpPotion(Game.player);
                        ui = true;
                        usedLast = true;
                    } else if (item.itemCode == -10001) {
                        handleCommand((Dialog2) null, 11318, (Unit) null);
                        ui = false;
                        usedLast = false;
                        d.show();
                    } else if (item.itemCode == -10002) {
                        handleCommand((Dialog2) null, 11321, (Unit) null);
                        ui = false;
                        usedLast = false;
                        d.show();
                    } else if (item.isCode40000()) {
                        d.show();
                        showAppraisalPicker(Game.player, null);
                        return;
                    } else {
                        // Type 31 goes through the upgrade dialog with the pet flag false; other
                        // items are applied directly to the player.
                        if (item.type == 31) {
                            ui = Action.showUpgradeDialog(d, item, false, null, null);
                        } else {
                            ui = Game.applyItem(Game.player, item, needRefresh);
                        }
                    }
                } else if (kind == 1) {
                    if (item.isSpecialPet()) {
                        ui = Action.showUpgradeDialog(d, item, true, p.getItemHolder(), p.getModel());
                    } else {
                        ui = Game.useItem(Game.player, item, needRefresh, p.getModel(), p.getItemHolder());
                    }
                } else if (kind == 3) {
                    ui = Game.useItem(Game.player, item, needRefresh, p.getModel(), p.getItemHolder());
                } else if (kind == 2) {
                    ui = Game.useItem(Game.player, item, needRefresh, p.getModel(), p.getItemHolder());
                } else if (kind == 4) {
                    ui = Game.useItem(Game.player, item, needRefresh, p.getModel(), p.getItemHolder());
                } else if (kind == 5) {
                    ui = Game.useItem(Game.player, item, needRefresh, p.getModel(), p.getItemHolder());
                }
                // When ui is false, the use did not go through, so neither the parent nor the item
                // menu is touched.
                if (!ui) {
                    return;
                }
                // The parent dialog is told with event 50 before this dialog's item menu is
                // rebuilt for the player.
                if (d.getParent() != null) {
                    d.getParent().notifyHandler(50);
                }
                Dialog2.refreshItemMenu(d, Game.player);
                // Fills %U with item.category; for example, a category of 4 puts 4 into the
                // message.
                if (!usedLast) {
                    Dialog2.updateDescription(d, item, Formatter.fillPlaceholder(
                            "/cFF0000Đã dùng (Dư %U)/p", item.category + ""));
                }
                return;
            }
        }
    }

    /**
     * Code 1 runs command 11247 and code 31 refreshes the labels. Code 0 acts on the focused
     * widget's id, and any other code does nothing once a widget is focused.
     */
    private static void handleBagAction(Dialog2 d, int code) {
        if (code == 1) {
            handleCommand((Dialog2) null, 11247, (Unit) null);
            return;
        }
        if (code == 31) {
            Dialog2.refreshLabels(d);
            return;
        }
        Widget b = d.getCurrent();
        if (b == null) {
            return;
        }
        if (code == 0) {
            int tag;
            // Widgets 1 and 3 open the same login form from Game.dialogText and Game.errorText.
            // Widget 2 flips Game.active and relabels. Widgets 5 and 7 call loginAccount with 2
            // and 0. Any other id goes to handleCommand with this dialog.
            switch (tag = b.getId()) {
                case 1:
                case 3: {
                    InputDialog form = InputDialog.createLoginForm(Game.dialogText,
                            Game.errorText);
                    form.bindListener(d);
                    break;
                }
                case 2:
                    Game.active = !Game.active;
                    Dialog2.refreshLabels(d);
                    break;
                case 5:
                    Game.loginAccount((byte) 2);
                    break;
                case 7:
                    Game.loginAccount((byte) 0);
                    break;
                default:
                    handleCommand(d, tag, (Unit) null);
                    break;
            }
        }
    }

    /**
     * Refuses empty slots and characters with status 4, which toggleCharacterDeletion sets along
     * with a delete time; each refusal opens a dialog and returns.
     */
    public final static void enterGame(Character role) {
        if (role == null) {
            Dialog2.openDialog(Strings.get(14),
                    "Vị trí này không có nhân vật có thể đăng nhập!", true);
            return;
        }
        if (role.hasStatus(4)) {
            Dialog2.openDialog(Strings.get(14),
                    "Nhân vật tạm xóa, cần khôi phục xóa trước!", true);
            return;
        }
        // A character in mode 512 with a positive offline task needs confirmation. Key 20 cancels,
        // and any other key goes on to log in.
        if (role.hasMode(512) && role.getOfflineTask() > 0) {
            byte key = Dialog2.askWithType("Đang làm nhiệm vụ offline ",
                    "Đang tiếp tục nhiệm vụ offline, đăng nhập sẽ hủy nhiệm vụ offline, tiếp tục không?",
                    6);
            if (key == 20) {
                return;
            }
        }
        // Creates the player from the character's slot id, then queues game event 11.
        Game.createPlayer(role.getSlotId());
        Game.queueEvent(11);
    }

    /**
     * Toggles status 4. If it is already set, the function sends newItemUse for the slot and
     * clears the status. Otherwise it verifies the session, sends newItemAction, and sets the
     * status with a delete time taken from the response. In both cases the local character changes
     * only after sendAndWait succeeds.
     */
    public final static void toggleCharacterDeletion(Dialog2 d, Character data) {
        if (data == null) {
            Dialog2.openDialog(Strings.get(14),
                    "Vị trí này không có nhân vật để thao tác!", true);
            return;
        }
        if (data.hasStatus(4)) {
            Packet req = Network.newItemUse(data.getSlotId());
            if (!Network.sendAndWait(req)) {
                return;
            }
            data.clearStatus(4);
            Dialog2.setCharacterActions(d, data);
        } else {
            if (!Access.verifySession()) {
                return;
            }
            Packet req = Network.newItemAction(data.getSlotId());
            if (!Network.sendAndWait(req)) {
                return;
            }
            Packet resp = Network.takeResponse();
            if (resp == null) {
                return;
            }
            data.setStatus(4);
            // The delay counts minutes: a delay of 30 gives 30 × 60000 = 1,800,000 ms after the
            // current time.
            data.setDeleteTime(System.currentTimeMillis() + (resp.getDelay() * 60000));
            Dialog2.setCharacterActions(d, data);
        }
    }

    /**
     * Opens dialog 18, filled with a random Character, unless promptRegister returns true. The
     * slot goes into GameState.logoIndex so that handleAttributeChange can enter that character
     * after saving.
     */
    public final static void sendCharacterSelection(int slot) {
        if (Game.promptRegister()) {
            return;
        }
        GameState.logoIndex = slot;
        Dialog2 d = Dialog2.create(18);
        d.initHandler();
        d.center();
        Dialog2.push(d);
        Dialog2.fillCharacterInfo(d, Character.createRandom());
    }

    /**
     * List button 1 supplies the selected index, which GameState.getPageItem turns into a
     * Character that is null for an empty slot. Code 1 queues event 5, and code 0 acts on the
     * focused widget.
     */
    private static void handleCharacterClick(Dialog2 d, int code) {
        if (d == null) {
            return;
        }
        ItemList list = d.getButton(1);
        if (list == null) {
            return;
        }
        Character character = GameState.getPageItem(list.selectedIndex);
        if (code == 1) {
            Game.queueEvent(5);
        }
        if (code == 0) {
            Widget w = d.getCurrent();
            if (w == null) {
                return;
            }
            // Widget 3 enters the game and widget 4 toggles deletion. Otherwise the widget's
            // parent list decides: list 1 shows actions for an existing character or starts
            // creation for an empty slot. List 2 pages backward at index 0 (902) or forward at
            // index 1 (903).
            int tag = w.getId();
            if (tag == 3) {
                enterGame(character);
                return;
            } else if (tag == 4) {
                toggleCharacterDeletion(d, character);
                return;
            } else {
                ItemList cl = w.getParentList();
                if (cl == null) {
                    return;
                }
                switch (cl.getId()) {
                    case 1:
                        if (character != null) {
                            Dialog2.setCharacterActions(d, character);
                        } else {
                            sendCharacterSelection(list.selectedIndex);
                        }
                        break;
                    case 2:
                        if (cl.selectedIndex == 0) {
                            applyStatusCheck(d, 902);
                        } else if (cl.selectedIndex == 1) {
                            applyStatusCheck(d, 903);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Code 903 moves to the next character page and 902 to the previous one. Icons reload only
     * when the page actually changed, and any other code does nothing.
     */
    public static void applyStatusCheck(Dialog2 d, int code) {
        if (d == null) {
            return;
        }
        boolean updated = false;
        switch (code) {
            case 903:
                if (GameState.nextPage()) {
                    updated = true;
                }
                break;
            case 902:
                if (GameState.prevPage()) {
                    updated = true;
                }
                break;
        }
        if (updated) {
            Dialog2.loadIcons(d);
        }
    }

    /**
     * Code 1 closes the top dialog; every other code needs the Character kept as the content's
     * user data. Code 51, or widget 6 after a session check, opens the name form. Codes 29 and 30
     * take the form's result from session 3 and set the name. Code 30 also saves the profile and
     * enters the game.
     */
    private static void handleAttributeChange(Dialog2 d, int code) {
        if (code == 1) {
            Dialog2.removeTop();
        } else {
            Character data = (Character) d.getContent().getUserData();
            if (data == null) {
                return;
            }
            if (code == 51) {
                InputDialog form = InputDialog.createCreateCharacterForm(data
                        .getName());
                form.bindListener(d);
            } else if (code != 30 && code != 29) {
                if (code == 0) {
                    Widget b = d.getCurrent();
                    if (b == null) {
                        return;
                    }
                    int tag = b.getId();
                    if (tag == 6) {
                        if (!Access.verifySession()) {
                            return;
                        }
                        InputDialog form = InputDialog.createCreateCharacterForm(data
                                .getName());
                        form.bindListener(d);
                    } else {
                        ItemList clist = b.getParentList();
                        if (clist == null) {
                            return;
                        }
                        // Reselecting the current entry returns early, so the character is not
                        // changed or refilled.
                        if (clist.lastIndex == clist.selectedIndex) {
                            return;
                        }
                        // Lists 2 to 5 set race, job, look and style from the selected index. A
                        // job change (list 3) also resets look to 0. fillCharacterInfo then
                        // redraws the dialog from the edited data.
                        switch (clist.getId()) {
                            case 5:
                                data.setStyle((byte) clist.selectedIndex);
                                break;
                            case 4:
                                data.setLook(clist.selectedIndex);
                                break;
                            case 3:
                                data.setJob((byte) clist.selectedIndex);
                                data.setLook(0);
                                break;
                            case 2:
                                data.setRace((byte) clist.selectedIndex);
                                break;
                        }
                        Dialog2.fillCharacterInfo(d, data);
                    }
                }
            } else {
                Packet session = InputDialog.takeSession(3);
                if (session == null) {
                    return;
                } else {
                    // The name is set before any save, so under code 29, or when the save fails,
                    // the character keeps the new name without being saved.
                    data.setName(session.getText());
                    if (code == 30) {
                        if (!Access.verifySession()) {
                            return;
                        }
                        Packet saveReq = Network.newSaveProfile(data);
                        if (!Network.sendAndWait(saveReq)) {
                            return;
                        }
                        // Enters with the character at the slot stored by sendCharacterSelection,
                        // re-read from GameState after the save rather than taken from the local
                        // data.
                        Character active = GameState.getPageItem(GameState.logoIndex);
                        enterGame(active);
                    }
                }
            }
        }
    }

    /**
     * Code 1 shows an error when the panel has flag 16 and otherwise re-shows the dialog. The
     * remaining codes need the panel's bound ItemInfo. Code 50 rebinds the contact, a hidden info
     * ignores all other codes, and code 0 passes the focused widget's id to ItemInfo.handleAction.
     */
    private static void handlePartyAction2(Dialog2 d, int code) {
        if (d == null) {
            return;
        }
        if (code == 1) {
            Panel p = d.getViewData();
            if (p != null && p.hasFlag(16)) {
                Dialog2.createError("Hãy vào thành trước!");
            } else {
                d.show();
            }
        } else {
            ItemInfo info = d.getViewData().getBinder();
            if (info == null) {
                return;
            }
            if (code == 50) {
                Dialog2.bindContact(d, info, false);
            } else if (info.hidden) {
                return;
            } else {
                if (code == 0) {
                    Widget b = d.getCurrent();
                    if (b == null) {
                        return;
                    }
                    ItemInfo.handleAction(b.getId(), info, d);
                }
            }
        }
    }

    /**
     * The selected item of menu 7442 sets the current section, and the panel's cached City is the
     * subject. Codes 50 and 118 only refresh the menu item. Codes 0 and 1 route by section;
     * section 7449 hands events to handlePartyAction2, except when the activated widget is 7449
     * itself.
     */
    private void handleCityAction(Dialog2 d, int code) {
        if (d == null) {
            return;
        }
        ItemList menu = d.getButton(7442);
        if (menu == null) {
            return;
        }
        int menuTag = menu.selectedItem.getId();
        Panel p = d.getViewData();
        if (p == null) {
            return;
        }
        City nation = p.getRecordCache();
        if (nation == null) {
            return;
        }
        if (code == 50) {
            Dialog2.updateMenuItem(d, nation, false);
        } else if (code == 118) {
            Dialog2.updateMenuItem(d, nation, false);
        } else {
            if (code == 1) {
                if (menuTag == 7449) {
                    handlePartyAction2(d, code);
                } else {
                    d.show();
                }
            }
            if (code == 0) {
                Widget w = d.getCurrent();
                if (w == null) {
                    return;
                }
                int action = w.getId();
                if (menuTag == 7449 && action != 7449) {
                    handlePartyAction2(d, code);
                    return;
                }
                // navigateTo returns true for actions the panel handles itself, which ends the
                // event here.
                if (p.navigateTo(action)) {
                    return;
                }
                ItemList mainMenu = w.getParentList();
                int parentId = -1;
                if (mainMenu != null) {
                    parentId = mainMenu.getId();
                }
                // Picking an entry in main menu 7442 while the panel has a binder and flag 16
                // moves the selection back to 7449 and shows an error. Otherwise the selected
                // section runs as a city command.
                if (parentId == 7442) {
                    if (p.getBinder() != null && p.hasFlag(16)) {
                        Widget menuRef = d.getChildById(7449);
                        if (menuRef != null) {
                            mainMenu.setSelected(menuRef);
                        }
                        Dialog2.createError("Hãy vào thành trước!");
                        return;
                    }
                    handleCityCommand(menuTag, d, null);
                    return;
                }
                // Actions 8006, 8007 and 8010 act on the sub-nation at the list's selected index.
                // They are dropped when that index is outside nation.subNations. Other actions go
                // to handleCityCommand with no sub.
                switch (action) {
                    case 8010:
                    case 8007:
                    case 8006:
                        if (!Util.isOutOfRange(
                                mainMenu.selectedIndex,
                                nation.subNations)) {
                            City target = (City) nation.subNations
                                    .elementAt(mainMenu.selectedIndex);
                            handleCityCommand(action, d, target);
                        }
                        break;
                    default:
                        handleCityCommand(action, d, null);
                        break;
                }
            }
            // Only code-0 events that reach the action switch get here; every earlier branch
            // returned, so it hides the dialog's hint only after a switch action.
            if (code == 0) {
                ActionPacket.hideHint(d);
            }
        }
    }

    /**
     * Runs a city command on the panel's cached City and does nothing while that city has a
     * leader. Cases 7429, 7441 and 8011 break with no further action when their condition fails,
     * and unknown codes go to handleCommand.
     */
    public static void handleCityCommand(int code, Dialog2 d, City sub) {
        if (d == null) {
            return;
        }
        byte dialogType = d.getKind();
        Panel p = d.getViewData();
        if (p == null) {
            return;
        }
        City nation = p.getRecordCache();
        if (nation == null) {
            return;
        }
        if (nation.leader != null) {
            return;
        }
        switch (code) {
            case 11214: {
                Dialog2.applyFilter(nation, d, (byte) 0);
                return;
            }
            case 11215: {
                Dialog2.openScreen();
                return;
            }
            // Builds parallel name and data lists from Rules.buildingNames, with each index as an
            // Integer, plus a final Strings.get(4) entry with null data. Three building names give
            // the data 0, 1, 2, null. The list is shown with kind 18 and getInstance() as its
            // listener.
            case 8002: {
                Vector namelst = new Vector();
                Vector datalst = new Vector();
                for (int i = 0; i < Rules.buildingNames.length; i++) {
                    namelst.addElement(Rules.buildingNames[i]);
                    datalst.addElement(new Integer(i));
                }
                namelst.addElement(Strings.get(4));
                datalst.addElement(null);
                Dialog2.showChoiceList(Util.toStringArray(namelst), datalst, -1,
                        ActionHandler.getInstance(),
                        (byte) 18, d);
                return;
            }
            // Dialog kind 3 starts the war on sub directly; other kinds show the war choice first.
            case 8010: {
                if (dialogType == 3) {
                    City.startWar(sub);
                } else {
                    Dialog2.showWarChoice(d, sub);
                }
                return;
            }
            case 8006: {
                if (sub == null) {
                    return;
                }
                City.createLocal(sub.nationId);
                return;
            }
            case 8007: {
                City.payEntry(sub, d);
                return;
            }
            case 7432: {
                City.activate(nation.nationId, nation);
                Dialog2.updateMenuItem(d, nation, false);
                return;
            }
            case 11140:
            case 11141:
            case 11142: {
                ItemInfo.handleAction(code, p.getBinder(), d);
                return;
            }
            case 7429: {
                if (nation.editAnnouncement()) {
                    Dialog2.updateMenuItem(d, nation, false);
                    return;
                }
                break;
            }
            case 11016: {
                City.payEntry(nation, d);
                return;
            }
            // A negative result from createNation leaves the nation unchanged. Otherwise the id is
            // stored before the city is opened and the menu item refreshed.
            case 7441: {
                int nationId = City.createNation(nation.name);
                if (nationId >= 0) {
                    nation.nationId = nationId;
                    City.open(nation);
                    Dialog2.updateMenuItem(d, nation, false);
                    return;
                }
                break;
            }
            case 11018: {
                City.dissolve(nation);
                return;
            }
            case 7443: {
                Dialog2.updateMenuItem(d, nation, true);
                return;
            }
            case 7444: {
                // Only dialog kind 0 refreshes the menu item and reloads the panel; other kinds
                // ignore this code.
                if (dialogType != 0) {
                    return;
                }
                Dialog2.updateMenuItem(d, nation, true);
                p.reloadIfNeeded();
                return;
            }
            case 7446: {
                // Shows the country form with the current name and waits for its session. A null
                // result cancels; otherwise the text becomes the name, and the command recurses
                // with 7441 to create the nation.
                InputDialog form = InputDialog.createCountryForm(
                        "Tạo quốc gia ", nation.name);
                Packet s = InputDialog.awaitSession(form);
                if (s == null) {
                    return;
                } else {
                    nation.name = s.getText();
                    handleCityCommand(7441, d, null);
                    return;
                }
            }
            case 7449: {
                // Without a bound city the function shows an error; otherwise it refreshes the
                // menu item with the flag true.
                if (p.getBinder() == null) {
                    Dialog2.createError("Mi chưa có thành của mình!");
                    return;
                } else {
                    Dialog2.updateMenuItem(d, nation, true);
                    return;
                }
            }
            case 8011: {
                // A non-empty description is shown through the error dialog; an empty one falls
                // out of the switch.
                if (!Util.isEmpty(nation.description)) {
                    Dialog2.createError(nation.description);
                    return;
                }
                break;
            }
            case 30111: {
                // Codes 30111 and 30112 both answer the request for sub, with false and true
                // respectively.
                City.answerRequest(sub, false);
                return;
            }
            case 30112: {
                City.answerRequest(sub, true);
                return;
            }
            default: {
                handleCommand(d, code, (Unit) null);
                break;
            }
        }
    }
}
