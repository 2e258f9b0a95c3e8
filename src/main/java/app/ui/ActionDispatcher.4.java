/*
 * Static handlers that turn menu events into game actions. Each takes a MenuScreen and an event
 * code. Most read the selected row of a ScrollList found by its numeric id. With event 0 they act
 * on the index of the focused widget, and several close the screen on event 1 or rebuild it on
 * event 50. The handlers share state through AccountManager's static fields, the screen's
 * Paginator and the Nation it holds, whose memberTable and budget one handler edits and another
 * reads back. Nested screens are joined by sendEvent on the parent screen.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher implements Handler {
    /**
     * Shared dispatcher object; handleStorage passes getInstance() as the handler of the sort menu
     * it opens.
     */
    private static ActionDispatcher instance;

    /**
     * Works only when list 10701 has a selected PlayerCharacter and event 0 arrives with widget
     * 10705 focused. It copies that character's partner id and slot into AccountManager and then
     * selects that partner.
     */
    private static void applySettings(MenuScreen menuScreen, int i) {
        ScrollList list;
        if (menuScreen == null) {
            return;
        }
        if (!((list = menuScreen.findList(10701)) == null || list.selected == null)) {
            PlayerCharacter playerCharacter = (PlayerCharacter) list.selected.getData();
            if (playerCharacter == null) {
                return;
            }
            // For any event other than 0, action stays at -1, so the switch falls to default and
            // nothing happens.
            int action = -1;
            if (i == 0) {
                Widget focused = menuScreen.getFocused();
                if (focused == null) {
                    return;
                }
                action = focused.getIndex();
            }
            switch (action) {
                case 10705:
                    byte partnerId = playerCharacter.getPartnerId();
                    byte partnerSlot = playerCharacter.getPartnerSlot();
                    // The static fields are written before selectPartner runs, so they already
                    // hold the new pair during that call.
                    AccountManager.partnerId = partnerId;
                    AccountManager.partnerSlot = partnerSlot;
                    AccountManager.selectPartner(partnerId, partnerSlot);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Event 1 opens panel two and closes this screen, and event 50 refills the item list.
     * Otherwise, with widget 10402 focused, the selected Role of list 10401 is handled by its
     * kind: 100 and 102 send a command and drop the notice, 101 prompts an info edit, and every
     * other kind opens a notice screen.
     */
    private static void handleDialogOption(MenuScreen menuScreen, int i) {
        ScrollList list;
        if (menuScreen == null) {
            return;
        }
        if (i == 1) {
            MenuScreen.openPanelTwo();
            menuScreen.close();
        } else if (i == 50) {
            MenuScreen.fillItemList(menuScreen);
        } else if (!((list = menuScreen.findList(10401)) == null || list.selected == null)) {
            Role role = (Role) list.selected.getData();
            if (role == null) {
                return;
            }
            // Only event 0 can set a real action; other events keep -1 and match no case.
            int action = -1;
            if (i == 0) {
                Widget focused = menuScreen.getFocused();
                if (focused == null) {
                    return;
                }
                action = focused.getIndex();
            }
            switch (action) {
                case 10402:
                    if (role.kind == 100) {
                        // Both commands go through handleCommand with no screen and no item. The
                        // notice whose id is in role.used is removed before fillItemList rebuilds
                        // the list, so the rebuilt list no longer shows that entry.
                        handleCommand((MenuScreen) null, 11204, (MapItem) null);
                        AccountManager.removeNoticeById(role.used);
                        MenuScreen.fillItemList(menuScreen);
                    } else if (role.kind == 101) {
                        AccountManager.promptEditInfo(true, true);
                    } else if (role.kind == 102) {
                        handleCommand((MenuScreen) null, 11216, (MapItem) null);
                        AccountManager.removeNoticeById(role.used);
                        MenuScreen.fillItemList(menuScreen);
                    } else {
                        // Open screens of kind 21 and kind 14 in mode 2 are dismissed first. The
                        // notice then opens with the role's text fields and role.used boxed as its
                        // data.
                        MenuScreen.dismissKindAndMode(21, 2);
                        MenuScreen.dismissKindAndMode(14, 2);
                        MenuScreen notice = MenuScreen.openNotice(role.allowed, role.title, role.note, role.desc, role.expiry, new Integer(role.used));
                        // Mode 2 is the default and is set before the parent link. Kind 6
                        // overrides it to 5 and kind 7 to 6; for example, a kind 7 role ends in
                        // mode 6.
                        notice.setMode((byte) 2);
                        notice.setParent(menuScreen);
                        if (role.kind == 6) {
                            notice.setMode((byte) 5);
                        } else if (role.kind == 7) {
                            notice.setMode((byte) 6);
                        }
                        // Flag 512 is added on top of the mode whenever GameTables.isOutsideGroup
                        // reports the kind.
                        if (GameTables.isOutsideGroup(role.kind)) {
                            notice.setFlag(true, 512);
                        }
                    }
                default:
            }
        }
    }

    /**
     * The event code is not read at all. An Offer executes only when widget 10202 is focused and
     * list 10201 has a selected row whose data is not null.
     */
    private static void handleStatusUpdate(MenuScreen menuScreen) {
        Widget focused;
        if (menuScreen == null) {
            return;
        }
        ScrollList list = menuScreen.findList(10201);
        if (list == null || list.selected == null) {
            return;
        }
        Offer offer = (Offer) list.selected.getData();
        if ((focused = menuScreen.getFocused()) == null) {
            return;
        }
        if (focused.getIndex() != 10202) {
            return;
        }
        if (offer == null) {
            return;
        }
        offer.execute();
    }

    /**
     * Event 110 opens nation info for the paginator's store. Event 0 with widget 7608 focused and
     * list 7602 present acts on the selected Role, the action depending on the screen mode.
     */
    private static void handleChatMessage(MenuScreen menuScreen, int i) {
        Paginator paginator;
        ScrollList list;
        Widget focused;
        if (menuScreen == null) {
            return;
        }
        if ((paginator = menuScreen.getPaginator()) == null) {
            return;
        }
        Nation nation = paginator.getStore();
        if (i == 110) {
            MenuScreen.openNationInfo(menuScreen, menuScreen.getPaginator().getStore());
        } else if (!((list = menuScreen.findList(7602)) == null || i != 0 || (focused = menuScreen.getFocused()) == null || focused.getIndex() != 7608)) {
            Object data = list.selected.getData();
            byte mode = menuScreen.getMode();
            if (!(data instanceof Role)) {
                return;
            }
            Role role = (Role) data;
            String message = role.getMessage();
            // Modes 0 and 1 show the role's message. Mode 2 opens the role's target only while the
            // nation exists and is active, and shows the message otherwise. Any other mode does
            // nothing.
            if (mode == 0 || mode == 1) {
                MenuScreen.showMessage(message);
            } else if (mode == 2) {
                if (nation != null && nation.active) {
                    Nation.openTarget(role.getTarget(), menuScreen);
                } else {
                    MenuScreen.showMessage(message);
                }
            }
        }
    }

    /**
     * Event 1 tells the parent screen (event 50), resets the nation and closes this screen. Event
     * 0 hands the focused index to the paginator first and passes it to handleMenuCommand only if
     * paging did not take it.
     */
    private static void handleSubMenu(MenuScreen menuScreen, int i) {
        Widget focused;
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }
        Nation nation = paginator.getStore();
        if (nation == null) {
            return;
        }
        // After closing, the method still goes on to look up list 9805. With i equal to 1 the
        // later event 0 branch cannot run, so nothing more is triggered.
        if (i == 1) {
            MenuScreen parentScreen = menuScreen.getParentScreen();
            if (parentScreen != null) {
                // The parent gets event 50 before nation.reset(), while the nation still has its
                // current state.
                parentScreen.sendEvent(50);
            }
            nation.reset();
            menuScreen.close();
        }
        ScrollList list = menuScreen.findList(9805);
        if (list == null) {
            return;
        }
        if (i == 0 && (focused = menuScreen.getFocused()) != null) {
            int index = focused.getIndex();
            // handlePaging returning true means the index was a paging control, so paging ids
            // never reach the command switch.
            if (!paginator.handlePaging(index)) {
                handleMenuCommand(index, menuScreen);
            }
        }
    }

    /**
     * Command 9802 opens the page for paginator.itemId. Commands 9803 and 9804 show the same fixed
     * notice text. Command 9807 toggles the selected player's membership in nation.memberTable.
     * Unknown commands and a missing screen, paginator or nation do nothing.
     */
    public static final void handleMenuCommand(int i, MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }
        Nation nation = paginator.getStore();
        if (nation == null) {
            return;
        }
        switch (i) {
            case 9802:
                Nation.openPage(paginator.itemId, nation);
                return;
            case 9803:
                MenuScreen.showMessage("Chức năng đang nghiên cứu!");
                return;
            case 9804:
                MenuScreen.showMessage("Chức năng đang nghiên cứu!");
                return;
            case 9807:
                ScrollList list = menuScreen.findList(9805);
                if (list == null || list.selected == null) {
                    return;
                }
                // The row data is cast to PlayerCharacter but kept as a MapItem, since memberTable
                // stores MapItem values keyed by their boxed id.
                MapItem item = (PlayerCharacter) list.selected.getData();
                if (item == null) {
                    return;
                }
                // This is a toggle keyed by item.getId(). For example, a player with id 42 who is
                // already a member loses key 42; otherwise key 42 is put. Either way the paginator
                // refreshes to show the change.
                if (nation.containsMember(item)) {
                    nation.memberTable.remove(new Integer(item.getId()));
                    paginator.refresh();
                    return;
                }
                nation.memberTable.put(new Integer(item.getId()), item);
                paginator.refresh();
                return;
            default:
        }
    }

    /**
     * Event 1 may publish the tasks, then commits or stores the budget, and closes. Event 50
     * writes the member count and names into the selected Role and reloads the tasks. Event 0
     * forwards the focused index to handleTaskCommand.
     */
    private static void handleTaskList(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        Nation nation = menuScreen.getPaginator().getStore();
        if (nation == null) {
            return;
        }
        ScrollList list = menuScreen.findList(9701);
        if (list == null) {
            return;
        }
        if (i == 1) {
            // Command 9709 runs only when techsChanged() is false and confirm returns 10. Because
            // of short-circuiting, the confirm dialog appears only when techsChanged() is false.
            if (!(nation.techsChanged() || MenuScreen.confirm("Báo", "Nhiệm vụ mi chọn và trước thao tác không giống, có thông báo nhiệm vụ không?", 3) != 10)) {
                handleTaskCommand(9709, menuScreen);
            }
            // With flag 2048 set, the flag is cleared, the nation is committed and the parent gets
            // event 118. Otherwise paginator.itemId is copied into nation.budget. The screen
            // closes in both cases.
            if (nation.hasFlag(2048)) {
                nation.setFlag(false, 2048);
                Nation.commitChanges(nation);
                if (menuScreen.getParentScreen() != null) {
                    menuScreen.getParentScreen().sendEvent(118);
                }
            } else {
                nation.budget = menuScreen.getPaginator().itemId;
            }
            menuScreen.close();
        } else if (i == 50) {
            Role role = (Role) list.selected.getData();
            if (role != null) {
                // role.used becomes the number of entries in the table, and role.allowed becomes
                // each non-null member's name followed by ';'. For example, members named A and B
                // give "A;B;" in Hashtable enumeration order.
                Hashtable hashtable = nation.memberTable;
                int size = hashtable.size();
                role.used = size;
                String str = "";
                Enumeration keys = hashtable.keys();
                while (keys.hasMoreElements()) {
                    MapItem item = (MapItem) hashtable.get((Integer) keys.nextElement());
                    if (item != null) {
                        str = str + item.getName() + ";";
                    }
                }
                role.allowed = str;
            }
            MenuScreen.reloadTasks(menuScreen);
        } else if (i == 0) {
            Widget focused = menuScreen.getFocused();
            if (focused != null) {
                int index = focused.getIndex();
                handleTaskCommand(index, menuScreen);
            }
        }
    }

    /**
     * Shared by handleTaskList and by direct callers. Command 9709 publishes paginator.command,
     * 9714 shows the selected role's message, 9715 toggles the role's selection and adjusts the
     * budget, and 9716 opens the task detail for the role's target template and limit.
     */
    public static final void handleTaskCommand(int i, MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }
        Nation nation = paginator.getStore();
        if (nation == null) {
            return;
        }
        ScrollList list = menuScreen.findList(9701);
        if (list == null) {
            return;
        }
        switch (i) {
            case 9709:
                Nation.publish(paginator.command, nation);
                return;
            case 9714:
                Role messageRole = (Role) list.selected.getData();
                if (messageRole != null) {
                    MenuScreen.showMessage(messageRole.getMessage());
                    return;
                }
                return;
            case 9715:
                Role toggledRole = (Role) list.selected.getData();
                if (toggledRole != null) {
                    // Flag 1 marks a selected role; the role's kind is the amount added to or
                    // taken from the budget.
                    boolean selected = toggledRole.hasFlag(1);
                    byte kind = toggledRole.kind;
                    // For example, with budget 20, a role of kind 5 that is selected brings the
                    // budget to 15 and clears the flag. Pressing again sets the flag and restores
                    // 20. The task list then reloads to show the new state.
                    if (selected) {
                        nation.budget -= kind;
                    } else {
                        nation.budget += kind;
                    }
                    toggledRole.setFlag(selected ? false : true, 1);
                    MenuScreen.reloadTasks(menuScreen);
                    return;
                }
                return;
            case 9716:
                Role detailRole = (Role) list.selected.getData();
                if (detailRole != null) {
                    MenuScreen.openTaskDetail(nation, menuScreen, detailRole.getTarget().getTemplateId(), detailRole.limit);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Event 1 closes the screen and dismisses the given form. Event 50 reloads the items. Event 0,
     * with list component 34 and a focused widget, handles ids 11150 and 11151 for the selected
     * GameItem.
     */
    public static void handleItemAction(MenuScreen menuScreen, int i, FormScreen form) {
        ScrollList list;
        Widget focused;
        if (menuScreen == null) {
            return;
        }
        byte mode = menuScreen.getMode();
        if (i == 1) {
            menuScreen.close();
            if (form != null) {
                form.dismiss();
            }
        } else if (i == 50) {
            MenuScreen.reloadItems(menuScreen, true);
        } else if (!((list = (ScrollList) menuScreen.findComponent(34)) == null || i != 0 || (focused = menuScreen.getFocused()) == null)) {
            GameItem gameItem = (GameItem) list.selected.getData();
            int index = focused.getIndex();
            switch (index) {
                case 11150:
                case 11151:
                    // In mode 2 both ids hand the selected item to the form, when one is given,
                    // and close this screen. The type 96 branch below is reached only in other
                    // modes with an item selected.
                    if (mode == 2) {
                        if (form != null) {
                            menuScreen.close();
                            form.appendItemName(gameItem);
                            return;
                        }
                        return;
                    } else if (gameItem == null) {
                        MenuScreen.showMessage("Bạn chưa chọn vật phẩm thao tác!");
                        return;
                    } else if (menuScreen.getType() == 96) {
                        switch (index) {
                            case 11150:
                                // The item's typeId serves as the available amount. When it is
                                // above 1 a quantity form asks for the amount, and readInt on the
                                // reply replaces it; a null reply ends the action. For example,
                                // typeId 5 with 3 entered gives a copy with typeId 3.
                                int amount = gameItem.typeId;
                                if (amount > 1) {
                                    FormScreen quantityForm = FormScreen.createAttachQuantityForm(amount);
                                    Packet reply = FormScreen.waitForForm(quantityForm);
                                    if (reply == null) {
                                        return;
                                    }
                                    amount = reply.readInt();
                                }
                                // The copy gets the base fields and then the chosen amount. It is
                                // added to the parent screen's paginator, the parent receives
                                // event 117, and this screen closes.
                                GameItem itemCopy = gameItem.duplicate();
                                gameItem.copyBaseTo(itemCopy);
                                itemCopy.typeId = (short) amount;
                                menuScreen.getParentScreen().getPaginator().addItem(itemCopy);
                                menuScreen.getParentScreen().sendEvent(117);
                                menuScreen.close();
                                return;
                            case 11151:
                                // Id 11151 sends the item action through ShopItem without any
                                // quantity step.
                                ShopItem.sendItemAction(menuScreen, gameItem);
                                return;
                            default:
                                return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Works on the Player2 held by the paginator. Event 1 closes the screen and, only for the
     * logged-in player, clears the bag and storage. Event 50 refreshes the inventory. Event 0 acts
     * on the focused widget's index and item.
     */
    private static void handleStorage(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }
        Player2 player = paginator.getPlayer();
        if (player == null) {
            return;
        }
        if (i == 1) {
            menuScreen.close();
            if (player == AccountManager.player) {
                player.inventory.clear();
                player.inventory.clearStorage();
            }
        } else if (i == 50) {
            MenuScreen.refreshInventory(menuScreen, false);
        } else {
            byte mode = menuScreen.getMode();
            if (i == 0) {
                Widget focused = menuScreen.getFocused();
                if (focused != null) {
                    GameItem gameItem = (GameItem) focused.getData();
                    switch (focused.getIndex()) {
                        case 38:
                            // In modes 4 and 0, widget 38 opens a menu of three options with ids
                            // -1, 38 and 11194, with this dispatcher as its handler; those ids
                            // match the cases of handleStorageSync. In other modes the bag is
                            // sorted at once.
                            if (mode == 4 || mode == 0) {
                                if (!(menuScreen == null || AccountManager.player == null)) {
                                    Vector vector = new Vector();
                                    Vector vector2 = new Vector();
                                    new Vector();
                                    Util.addOption(vector, TextTable.getText(4), vector2, -1);
                                    Util.addOption(vector, "Sắp xếp túi", vector2, 38);
                                    Util.addOption(vector, "Sắp xếp kho", vector2, 11194);
                                    MenuScreen.showMenu(Util.toLabels(vector), vector2, 120, getInstance(), (byte) 48, menuScreen);
                                    return;
                                }
                                return;
                            }
                            sortBag(menuScreen, TextTable.getText(82));
                            return;
                        case 11316:
                            // Widget 11316 flips flag 8192 on the screen and redraws the inventory
                            // with it.
                            if (menuScreen.hasFlag(8192)) {
                                menuScreen.setFlag(false, 8192);
                            } else {
                                menuScreen.setFlag(true, 8192);
                            }
                            MenuScreen.refreshInventory(menuScreen, false);
                            return;
                        default:
                            // Any other widget is treated as an item cell. It acts only when its
                            // parent list is 34 or 9502 and it holds a GameItem: an item menu is
                            // built for the current mode and the item label is updated.
                            ScrollList parentList = focused.getParentList();
                            if (parentList == null) {
                                return;
                            }
                            if (gameItem == null) {
                                return;
                            }
                            switch (parentList.getIndex()) {
                                case 34:
                                case 9502:
                                    buildItemMenu(menuScreen, gameItem, menuScreen.getMode(), TextTable.getText(116));
                                    MenuScreen.updateItemLabel(menuScreen, parentList.selected);
                                    return;
                                default:
                                    return;
                            }
                    }
                }
            }
        }
    }

    /**
     * Handles the option ids of the sort menu. Id -1 does nothing, 38 sorts the bag locally, and
     * 11194 asks the server to sort and replaces the inventory with the items in its reply.
     */
    private static void handleStorageSync(MenuScreen menuScreen, int i) {
        Player2 player;
        Inventory inventory;
        if (menuScreen == null) {
            return;
        }
        switch (i) {
            case -1:
                return;
            case 38:
                sortBag(menuScreen, TextTable.getText(82));
                return;
            case 11194:
                if (!(menuScreen == null || (player = AccountManager.player) == null || (inventory = player.inventory) == null)) {
                    // Target 2 is sent when the screen is in mode 4 and target 1 otherwise; target
                    // 2 also clears the storage once the reply succeeds.
                    int target = menuScreen.getMode() == 4 ? 2 : 1;
                    // The bag is cleared before the request goes out; a successful reply refills
                    // it through setItems.
                    player.inventory.clear();
                    Packet request = new Packet(12026);
                    request.writeByte((byte) target);
                    if (PacketFactory.sendWithTimeout(request)) {
                        Packet reply = PacketFactory.getCurrent();
                        if (reply == null) {
                            return;
                        }
                        // The reply is read in a fixed order: a status byte, then either an error
                        // string when the status is non-zero, or a count byte followed by that
                        // many full items.
                        if (reply.readByte() != 0) {
                            MenuScreen.showMessage(reply.readString());
                            return;
                        }
                        if (target == 2) {
                            player.inventory.clearStorage();
                        }
                        // The count is a signed byte, so a count above 127 reads as negative and
                        // the loop reads no items.
                        byte count = reply.readByte();
                        Vector vector = new Vector();
                        for (int index = 0; index < count; index++) {
                            vector.addElement(GameItem.readFullFromPacket(reply));
                        }
                        player.inventory.setItems(vector);
                        // After the items are stored, the bag contents are requested from
                        // AccountManager and the screen is redrawn.
                        AccountManager.requestItems(player.getBagItems());
                        MenuScreen.refreshInventory(menuScreen, false);
                        return;
                    }
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Event 1 adds effect 5 and returns. Other events read the selections of the three tree lists
     * 21402, 21411 and 21412, then act on the focused widget. Each choice that passes
     * verifyServerReady closes the screen.
     */
    private static void handleChoice(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        if (i == 1) {
            AccountManager.addEffect(5);
            return;
        }
        // Event 35 is mapped to 0 so that it takes the focused-widget path.
        if (i == 35) {
            i = 0;
        }
        ScrollList mainList = menuScreen.findList(21402);
        TreeItem mainItem = null;
        TreeItem secondItem = null;
        TreeItem thirdItem = null;
        if (mainList != null && mainList.selected != null) {
            mainItem = (TreeItem) mainList.selected.getData();
        }
        ScrollList secondList = menuScreen.findList(21411);
        if (secondList != null && secondList.selected != null) {
            secondItem = (TreeItem) secondList.selected.getData();
        }
        ScrollList thirdList = menuScreen.findList(21412);
        if (thirdList != null && thirdList.selected != null) {
            thirdItem = (TreeItem) thirdList.selected.getData();
        }
        int action = 0;
        if (i == 0) {
            Widget focused = menuScreen.getFocused();
            if (focused == null) {
                return;
            }
            action = focused.getIndex();
        }
        // Other events leave action at 0 and do nothing. The mainItem case returns when no main
        // row is selected (a redrawn tree can leave none); the secondItem and thirdItem cases
        // dereference their item without a null check.
        switch (action) {
            case 21403:
                if (mainItem == null) {
                    return;
                }
                // A main item with a single child goes straight to that child. Otherwise the list
                // data toggles between this item and null, which expands or collapses it, and the
                // tree is redrawn.
                if (mainItem.isSingle()) {
                    if (verifyServerReady(menuScreen, (TreeItem) mainItem.getChildren().elementAt(0), true)) {
                        menuScreen.close();
                    }
                    return;
                }
                if (!mainItem.matches(mainList.getData())) {
                    mainList.setData(mainItem);
                } else {
                    mainList.setData((Object) null);
                }
                MenuScreen.refreshTree(menuScreen, false);
                return;
            case 21407:
                if (verifyServerReady(menuScreen, mainItem, true)) {
                    menuScreen.close();
                }
                return;
            case 21410:
                // This case takes its item from TreeItem.findSelected() instead of from the three
                // lists.
                if (verifyServerReady(menuScreen, TreeItem.findSelected(), true)) {
                    menuScreen.close();
                }
                return;
            case 21414:
                if (secondItem.isSingle()) {
                    if (verifyServerReady(menuScreen, (TreeItem) secondItem.getChildren().elementAt(0), true)) {
                        menuScreen.close();
                    }
                    return;
                }
                // The second and third levels expand in place through toggle() and do not redraw
                // the tree here.
                secondItem.toggle();
                return;
            case 21415:
                if (thirdItem.isSingle()) {
                    if (verifyServerReady(menuScreen, (TreeItem) thirdItem.getChildren().elementAt(0), true)) {
                        menuScreen.close();
                    }
                    return;
                }
                thirdItem.toggle();
                return;
            default:
                return;
        }
    }

    /**
     * Uses the screen controller as the Paginator and its Achievement selector, with list 9201.
     * Event 1 reloads the selector and refreshes the parent's title list when paginator.command is
     * 1, then closes. Event 0 tries paging first, then handles the focused index.
     */
    private static void handleShopAction(MenuScreen menuScreen, int i) {
        Widget focused;
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = (Paginator) menuScreen.getController();
        if (paginator == null) {
            return;
        }
        Achievement selector = paginator.getSelector();
        if (selector == null) {
            return;
        }
        ScrollList list = menuScreen.findList(9201);
        if (list == null) {
            return;
        }
        Achievement selected = (Achievement) list.selected.getData();
        if (i == 1) {
            if (paginator.command == 1) {
                Achievement.loadInto(selector);
                MenuScreen.refreshTitleList(menuScreen.getParentScreen());
            }
            menuScreen.close();
        } else if (i == 0 && (focused = menuScreen.getFocused()) != null) {
            int index = focused.getIndex();
            if (!paginator.handlePaging(index)) {
                switch (index) {
                    case 9207:
                    case 9208:
                    case 9209:
                        // Ids 9207 to 9209 redraw the titles with a null vector; every other id
                        // goes to Achievement.handleAction with the selected achievement.
                        MenuScreen.showTitles(menuScreen, (Vector) null, true);
                        return;
                    default:
                        Achievement.handleAction(index, selected, menuScreen);
                        return;
                }
            }
        }
    }

    /**
     * Event 114 reloads the selector from the player's titles and redraws. Event 0 with 9101 or
     * 9102 focused opens the selector list. With 9107 focused, the selected row's Integer becomes
     * the group id and the linked titles open.
     */
    private static void handleTradeAction(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = (Paginator) menuScreen.getController();
        if (paginator == null) {
            return;
        }
        Achievement selector = paginator.getSelector();
        if (selector == null) {
            return;
        }
        ScrollList list = menuScreen.findList(9103);
        if (list == null) {
            return;
        }
        if (i == 114) {
            selector.load(AccountManager.player.getTitles());
            MenuScreen.refreshTitleList(menuScreen);
            return;
        }
        int action = -1;
        if (i == 0) {
            Widget focused = menuScreen.getFocused();
            if (focused == null) {
                return;
            }
            action = focused.getIndex();
        }
        switch (action) {
            case 9101:
            case 9102:
                selector.openList(menuScreen);
                return;
            case 9107:
                selector.setGroupId(((Integer) list.selected.getData()).intValue());
                MenuScreen.openTitleLinked(selector, menuScreen);
                return;
            default:
        }
    }

    /**
     * Needs a selected row in list 8901 and event 0. The focused index goes to paging first and
     * otherwise to OpponentTeam.handleEvent with the selected team.
     */
    private static void handleSkillAction(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = (Paginator) menuScreen.getController();
        if (paginator == null) {
            return;
        }
        ScrollList list = menuScreen.findList(8901);
        if (list == null || list.selected == null) {
            return;
        }
        OpponentTeam teamData = (OpponentTeam) list.selected.getData();
        if (i != 0) {
            return;
        }
        Widget focused = menuScreen.getFocused();
        if (focused == null) {
            return;
        }
        int index = focused.getIndex();
        if (!paginator.handlePaging(index)) {
            OpponentTeam.handleEvent(index, teamData);
        }
    }

    /**
     * Same shape as the skill handler, using list 11201 and EquipData.handleEvent for indexes that
     * are not paging controls.
     */
    private static void handleEquipAction(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator = (Paginator) menuScreen.getController();
        if (paginator == null) {
            return;
        }
        ScrollList list = menuScreen.findList(11201);
        if (list == null || list.selected == null) {
            return;
        }
        EquipData equipData = (EquipData) list.selected.getData();
        if (i != 0) {
            return;
        }
        Widget focused = menuScreen.getFocused();
        if (focused == null) {
            return;
        }
        int index = focused.getIndex();
        if (!paginator.handlePaging(index)) {
            EquipData.handleEvent(index, equipData);
        }
    }

    /**
     * Acts only on event 0 with a non-null MapItem selected in list 9301. The focused index and
     * that item are passed to handleCommand together with this screen.
     */
    private static void handleUseItem(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }
        ScrollList list = menuScreen.findList(9301);
        if (list == null || list.selected == null) {
            return;
        }
        MapItem item = (MapItem) list.selected.getData();
        if (item == null) {
            return;
        }
        if (i != 0) {
            return;
        }
        Widget focused = menuScreen.getFocused();
        if (focused == null) {
            return;
        }
        handleCommand(menuScreen, focused.getIndex(), item);
    }
}
