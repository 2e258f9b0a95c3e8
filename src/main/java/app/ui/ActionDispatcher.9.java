/*
 * Turns one menu event into game actions: dispatch reads the screen's kind and either hands the
 * event to a handler method of this class or, for kinds 4, 7, 14, 15, 211 and 212, handles it
 * inline. The inline branches take their context from the screen tree: the screen's parent, its
 * paginator, its focused or selected widget, and a scroll list whose data and selected label pick
 * the command. Most of them end by calling clearPending on a screen. Several talk to the server in
 * one blocking exchange: they build a Packet, send it through Network, then read the reply field
 * by field in a fixed order. Nothing runs after the outer switch, so break and return end the call
 * the same way except inside inner switches that have code after them.
 */
package app.ui;

import java.util.Vector;

// Routes UI events by screen type and by action code; the helper methods it
// calls are declared elsewhere in this class.
public final class ActionDispatcher implements Handler {
    /**
     * Static reference typed as this class, so it is shared by every instance; dispatch neither
     * reads nor writes it.
     */
    private static ActionDispatcher instance;

    /**
     * Entry point for one event: screen is the screen that raised it and code is the action code
     * that the inline branches test against 0, 1, 4 and 5. The outer switch carries the label l1
     * so inner switches can leave dispatch at once with break l1. In kind 4 that differs from a
     * plain break, which instead runs the shared clearPending call placed after the inner switch.
     */
    public final void dispatch(MenuScreen screen, int code) {
        // Kinds with no case go to default and do nothing, and kinds 21, 41 and 113 are listed
        // only to do nothing on purpose. Every other listed kind either forwards screen and code
        // to a handler or is handled inline.
        l1: switch (screen.getKind()) {
            case 2:
                handleItemAction3(screen, code);
                return;
            // Item command menu: the parent screen's focused widget holds the Player2, this menu's
            // widget 4 is a ScrollList whose data is the GameItem, and the kind of the selected
            // Label is the command code that the switch below tests.
            case 4: {
                int action = code;
                MenuScreen menu = screen;
                ActionDispatcher self = this;
                MenuScreen parent;
                // Without a parent there is no player or item to act on, so the event is dropped
                // and the menu stays pending.
                if ((parent = menu.getParent()) != null) {
                    // paginator may be null here; only the city commands 11113 to 11115 use it,
                    // and they return without clearing when it is missing.
                    Paginator paginator = parent.getPaginator();
                    Player2 player;
                    ScrollList list;
                    GameItem item;
                    // All four tests must pass, joined by && so each runs only if the one before
                    // held. action is tested last, so the casts and lookups run for every action
                    // code, and any code other than 0 ends the call with nothing changed.
                    if ((player = (Player2) parent.getFocusWidget().getData()) != null && (list = (ScrollList) menu.getWidget(4)) != null && (item = (GameItem) list.getData()) != null && action == 0) {
                        // hideHint runs before the command, for every label kind including ones
                        // the switch does not list.
                        HelpPanel.hideHint(menu);
                        Label label;
                        // The selected label carries the command; with no selection nothing
                        // happens and the menu stays pending.
                        if ((label = (Label) list.selected) != null) {
                            int kind;
                            // Exit rules for this switch: a plain break falls through to the
                            // clearPending call after it, break l1 leaves dispatch without that
                            // call because the branch has already cleared the menu or leaves it
                            // pending on purpose, and return follows a game call that returned
                            // false and also keeps the menu pending. For example, 11097 with
                            // discardItem returning true clears the menu itself and then leaves
                            // through break l1, so the shared clear does not run a second time.
                            switch (kind = label.getKind()) {
                                case 11096:
                                    // A true result from useItem refreshes the parent's inventory
                                    // for the player before the shared clear; false returns with
                                    // the menu still pending.
                                    if (Game.useItem(player, item)) {
                                        MenuScreen.refreshInventory(parent, (Object) player, false);
                                        break;
                                    }
                                    return;
                                case 11097:
                                    // A successful discard clears the menu here and skips the
                                    // shared clear through break l1; a failed one returns with the
                                    // menu left as it is.
                                    if (Game.discardItem(player, item)) {
                                        menu.clearPending();
                                        break l1;
                                    }
                                    return;
                                case 11098:
                                    // 11098 and 11110 toggle each other. 11098 shows the item view
                                    // with true, relabels the entry with Strings.get(9) and points
                                    // it at 11110. Choosing it again runs 11110, which shows the
                                    // view with false, restores Strings.get(3) and points back to
                                    // 11098. Both leave through break l1, so the menu stays
                                    // pending while it toggles.
                                    MenuScreen.showItemView(menu, player, item, true);
                                    label.setText(Strings.get(9));
                                    label.setNextCode(11110);
                                    break l1;
                                case 11099:
                                    // Here transferItem receives null as its menu argument, unlike
                                    // the mode 17 path in kind 15, which passes the list menu.
                                    if (Game.transferItem(parent, player, item, null)) {
                                        break;
                                    }
                                    return;
                                case 11100:
                                    // showItemOptions receives this menu, and break l1 skips the
                                    // shared clear, so the menu stays pending while the options
                                    // are shown.
                                    Game.showItemOptions(player, item, menu);
                                    break l1;
                                case 11102:
                                    // A successful repair sets the parent's delay to 50 before the
                                    // shared clear. Lock, unlock, store and the move and city
                                    // commands below set the same value 50 after a call that
                                    // succeeds.
                                    if (Game.repairItem(player, item)) {
                                        parent.setDelay(50);
                                        break;
                                    }
                                    return;
                                case 11103:
                                    // A successful equip clears the menu and refreshes the
                                    // parent's inventory itself, then uses break l1 so the shared
                                    // clear is not repeated.
                                    if (Game.equipItem(player, item)) {
                                        menu.clearPending();
                                        MenuScreen.refreshInventory(parent, (Object) player, false);
                                        break l1;
                                    }
                                    return;
                                case 11104:
                                    // Gated by Diplomacy.checkAccess; when it is false, or when
                                    // enhancing fails, the call returns with the menu still
                                    // pending. Otherwise the item is tested in this order: an
                                    // appraisable item clears the menu and goes to
                                    // chooseAppraisalItem, an item of type 31 starts an item
                                    // action without clearing, and any other item is enhanced,
                                    // with an inventory refresh and the shared clear when that
                                    // succeeds.
                                    if (Diplomacy.checkAccess()) {
                                        if (item.isAppraisable()) {
                                            menu.clearPending();
                                            self.chooseAppraisalItem(player, parent);
                                            break l1;
                                        } else if (item.type == 31) {
                                            Action.startItemAction(menu, item, false, null, null);
                                            break l1;
                                        } else if (Game.enhanceItem(player, item, true)) {
                                            MenuScreen.refreshInventory(parent, (Object) player, false);
                                            break;
                                        }
                                    }
                                    return;
                                case 11105:
                                    // The fixed notice is shown and break l1 skips the shared
                                    // clear, so the menu stays pending.
                                    MenuScreen.showMessage("Chức năng đang nghiên cứu!");
                                    break l1;
                                case 11106:
                                    // Uses the global Game.player rather than the player read from
                                    // the parent's widget, passes mode byte 1 and the parent as
                                    // owner, then takes the shared clear.
                                    MenuScreen.openItemDialog(Game.player, (byte) 1, item, null, parent);
                                    break;
                                case 11107:
                                    if (Game.lockItem(item)) {
                                        parent.setDelay(50);
                                        break;
                                    }
                                    return;
                                case 11108:
                                    if (Game.unlockItem(item)) {
                                        parent.setDelay(50);
                                        break;
                                    }
                                    return;
                                case 11109:
                                    // A successful bindItem takes the shared clear; a failed one
                                    // returns with the menu pending, and no delay is set on either
                                    // path.
                                    if (Game.bindItem(item)) {
                                        break;
                                    }
                                    return;
                                case 11110:
                                    MenuScreen.showItemView(menu, player, item, false);
                                    label.setText(Strings.get(3));
                                    label.setNextCode(11098);
                                    break l1;
                                case 11111:
                                    // 11111 and 11112 differ only in the direction argument, 1 and
                                    // 0. The menu is cleared whether or not the move succeeds, and
                                    // only a success sets the parent's delay to 50.
                                    if (Game.moveItem(player, item, 1)) {
                                        parent.setDelay(50);
                                    }
                                    menu.clearPending();
                                    break l1;
                                case 11112:
                                    if (Game.moveItem(player, item, 0)) {
                                        parent.setDelay(50);
                                    }
                                    menu.clearPending();
                                    break l1;
                                case 11113:
                                    // 11113, 11114 and 11115 act on the paginator's city. Without
                                    // a paginator they return and leave the menu pending. With one
                                    // they clear it whatever the city call returns, setting the
                                    // delay only on success.
                                    if (paginator != null) {
                                        if (City.donateItem(paginator.getCity(), player, item)) {
                                            parent.setDelay(50);
                                        }
                                        menu.clearPending();
                                        break l1;
                                    }
                                    return;
                                case 11114:
                                    if (paginator != null) {
                                        if (City.storeItem(paginator.getCity(), item)) {
                                            parent.setDelay(50);
                                        }
                                        menu.clearPending();
                                        break l1;
                                    }
                                    return;
                                case 11115:
                                    if (paginator != null) {
                                        if (City.takeItem(paginator.getCity(), item)) {
                                            parent.setDelay(50);
                                        }
                                        menu.clearPending();
                                        break l1;
                                    }
                                    return;
                                case 11116:
                                    // sortInventory receives the parent screen, not the player or
                                    // item; true takes the shared clear and false returns.
                                    if (Game.sortInventory(parent)) {
                                        break;
                                    }
                                    return;
                                case 11180:
                                case 11181:
                                    // Two label kinds share one branch and the boolean is true
                                    // only for 11181, so 11180 passes false. Neither result is
                                    // checked, and the shared clear always follows.
                                    Game.upgradeItem(parent, item, kind == 11181);
                                    break;
                                case 11190:
                                    // Refining passes byte 1 and false with the parent screen, and
                                    // the result is not checked before the shared clear.
                                    Game.refineItem(parent, item, (byte) 1, false);
                                    break;
                                case 11191:
                                    if (Game.storeItem(player, item)) {
                                        parent.setDelay(50);
                                        break;
                                    }
                                    return;
                                case 11192:
                                    // 11192 and 11193 mirror 11111 and 11112 with moveToStorage,
                                    // direction 1 and 0. They always clear the menu and set the
                                    // delay only on success.
                                    if (Game.moveToStorage(player, item, 1)) {
                                        parent.setDelay(50);
                                    }
                                    menu.clearPending();
                                    break l1;
                                case 11193:
                                    if (Game.moveToStorage(player, item, 0)) {
                                        parent.setDelay(50);
                                    }
                                    menu.clearPending();
                                    break l1;
                                case 11194:
                                    // Forwards to handleStorageSync with the command code itself,
                                    // then takes the shared clear.
                                    handleStorageSync(parent, 11194);
                                    break;
                                case 11302:
                                    // Showing the item through Item2 leaves the menu pending,
                                    // while 11303 clears it before closeItem.
                                    Item2.showItem(item, menu);
                                    break l1;
                                case 11303:
                                    menu.clearPending();
                                    Item2.closeItem();
                                    break l1;
                                case 11338:
                                    // City.viewItem keeps the menu pending, like the other
                                    // branches that end with break l1.
                                    City.viewItem(item);
                                    break l1;
                                default:
                                    // Label kinds not listed above do nothing, but they still
                                    // reach the shared clear below.
                                    break;
                            }
                            // Shared clear, reached only through a plain break from the switch.
                            menu.clearPending();
                        }
                    }
                }
                return;
            }
            // Only action 1 does anything. It clears the menu, then either sets the parent's delay
            // to 51 or, for a screen with no parent, uses the screen's mode byte to choose a
            // follow-up panel.
            case 7: {
                int action = code;
                MenuScreen menu = screen;
                if (action == 1) {
                    menu.clearPending();
                    MenuScreen parent;
                    if ((parent = menu.getParent()) != null) {
                        parent.setDelay(51);
                        break;
                    } else {
                        byte mode;
                        // A negative mode and mode 0 open nothing, 101 and 102 have their own
                        // panels, and any other mode goes to openFeature; for example, mode 5
                        // calls Game.openFeature(5).
                        if ((mode = menu.getMode()) >= 0) {
                            switch (mode) {
                                case 0:
                                    break l1;
                                case 101:
                                    Game.openRechargePanel();
                                    break l1;
                                case 102:
                                    Game.openMallPanel();
                                    break l1;
                                default:
                                    Game.openFeature(mode);
                                    break;
                            }
                        }
                    }
                }
                return;
            }
            case 13:
                applyTargetValue(screen, code);
                return;
            // Two-button prompt handling. Screens with kind 1 and screens in mode 7 are prompts
            // whose buttons change the menu's mode. Otherwise the focused widget's Integer data is
            // an id, and Network.buildRequest turns it into a request.
            case 14: {
                int action = code;
                MenuScreen menu = screen;
                ActionDispatcher self = this;
                // For kind 1, action 0 reads the selected button's index: 2 sets mode 10 and
                // returns, 3 sets mode 20, and any other index only clears the menu. Action 1
                // clears and sets mode 20. Any other action falls through to the checks below.
                if (menu.kind == 1) {
                    if (action == 0) {
                        Widget widget;
                        if ((widget = menu.getSelectedWidget()) != null) {
                            menu.clearPending();
                            int index;
                            if ((index = widget.getIndex()) == 2) {
                                menu.setMode((byte) 10);
                                return;
                            } else if (index == 3) {
                                menu.setMode((byte) 20);
                            }
                            break;
                        }
                        return;
                    } else if (action == 1) {
                        menu.clearPending();
                        menu.setMode((byte) 20);
                        break;
                    }
                }
                // Mode 7 repeats the kind 1 handling, except that index 2 first records state
                // through markScreenState with 0 and 16 before setting mode 10.
                if (menu.getMode() == 7) {
                    if (action == 0) {
                        Widget widget;
                        if ((widget = menu.getSelectedWidget()) != null) {
                            menu.clearPending();
                            int index;
                            if ((index = widget.getIndex()) == 2) {
                                MenuScreen.markScreenState((byte) 0, 16);
                                menu.setMode((byte) 10);
                                return;
                            } else if (index == 3) {
                                menu.setMode((byte) 20);
                            }
                            break;
                        }
                        return;
                    } else if (action == 1) {
                        menu.clearPending();
                        menu.setMode((byte) 20);
                        break;
                    }
                }
                Widget widget;
                // The widget data is cast to Integer, so the focused widget on these screens must
                // hold an Integer id; a missing focus widget or null data ends the call.
                if ((widget = menu.getFocusWidget()) != null && widget.getData() != null) {
                    int value = ((Integer) widget.getData()).intValue();
                    Packet request = null;
                    // Action 1 sends a request only in mode 3: it clears flag 512, then passes a
                    // request built with byte 2 to finishRequest. In other modes it only clears
                    // the menu.
                    if (action == 1) {
                        menu.clearPending();
                        if (menu.getMode() == 3) {
                            Packet confirmed = Network.buildRequest(value, (byte) 2);
                            menu.setFlag(false, 512);
                            finishRequest(confirmed, menu, value);
                        }
                        break;
                    } else if (action == 0) {
                        Widget selected;
                        if ((selected = menu.getSelectedWidget()) == null) {
                            return;
                        }
                        int index = selected.getIndex();
                        menu.clearPending();
                        if (index == 2) {
                            request = Network.buildRequest(value, (byte) 1);
                        } else if (index == 3) {
                            if ((menu.getMode() == 5 || menu.getMode() == 6) && !Diplomacy.checkAccess()) {
                                return;
                            }
                            request = Network.buildRequest(value, (byte) 2);
                            menu.setFlag(false, 512);
                        }
                    }
                    // finishRequest receives the built request with the menu and the id, so a
                    // single call covers both buttons.
                    if (request != null) {
                        finishRequest(request, menu, value);
                    }
                }
                return;
            }
            // List menu handling: widget 2 is a ScrollList, and the menu's mode byte decides how
            // its selection is read. Some modes use entry, the element of a Vector at the list
            // index. Others use the list's whole data object, usually an Object[] of fixed layout.
            // Most also compare the selected label's text with Strings entries or literal text to
            // pick the command.
            case 15: {
                int action = code;
                MenuScreen menu = screen;
                ActionDispatcher self = this;
                // A break inside this block, when it is not inside one of the inner switches, ends
                // dispatch just as the return at the end of the block would.
                if (menu != null) {
                    Paginator paginator = menu.getPaginator();
                    MenuScreen parent = menu.getParent();
                    ScrollList list;
                    if ((list = (ScrollList) menu.getWidget(2)) != null) {
                        Object data;
                        // A list with no data has nothing to act on, so the menu is cleared and
                        // the call ends.
                        if ((data = list.getData()) == null) {
                            menu.clearPending();
                            break;
                        } else {
                            // entry is set only when data is a Vector and Util.isOutOfRange
                            // returns false for the list index; otherwise it stays null and the
                            // instanceof tests below reject it. For a Vector of three elements and
                            // index 1, entry is the second element.
                            Object entry = null;
                            if (data instanceof Vector) {
                                Vector vector = (Vector) data;
                                if (!Util.isOutOfRange(list.index, vector)) {
                                    entry = vector.elementAt(list.index);
                                }
                            }
                            Label label;
                            String text;
                            // Every mode needs a selected label with non-null text; without one
                            // nothing happens and the menu stays pending.
                            if ((label = (Label) list.selected) != null && (text = label.getText()) != null) {
                                byte mode = menu.getMode();
                                // Action 0 runs the mode's command, actions 4 and 5 only show
                                // tooltips for modes 13, 14 and 27, and any other action code does
                                // nothing.
                                if (action == 0) {
                                    // Mode 21 clears the menu first and passes an Integer entry
                                    // with the parent to handleLandEvent; any other entry only
                                    // clears.
                                    if (mode == 21) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            handleLandEvent(parent, ((Integer) entry).intValue());
                                            break;
                                        }
                                    } else if (mode == 22) {
                                        // In mode 22 an Integer entry of 30105 or 30106 calls
                                        // City.upgrade on the paginator's city. Other values, a
                                        // missing paginator or a null city only clear the menu.
                                        menu.clearPending();
                                        if (!(entry instanceof Integer)) {
                                            break;
                                        } else if (paginator == null) {
                                            break;
                                        } else {
                                            City city;
                                            if ((city = paginator.getCity()) != null) {
                                                switch (((Integer) entry).intValue()) {
                                                    case 30105:
                                                        City.upgrade(city);
                                                        break;
                                                    case 30106:
                                                        City.upgrade(city);
                                                        break;
                                                }
                                                break;
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (mode == 20) {
                                        // Mode 20 clears the menu, then 30100 opens the building
                                        // for the paginator's mode, while 30101 and 30102 open
                                        // tabs 1 and 2. The paginator is read only for 30100, and
                                        // other values do nothing.
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            switch (((Integer) entry).intValue()) {
                                                case 30100:
                                                    City.openBuilding(paginator.mode);
                                                    break;
                                                case 30101:
                                                    City.openTab(1);
                                                    break;
                                                case 30102:
                                                    City.openTab(2);
                                                    break;
                                            }
                                        }
                                    } else if (mode == 19) {
                                        // Mode 19 passes an Integer entry with the parent to
                                        // onMode19Entry before clearing. The menu is cleared even
                                        // when the entry is not an Integer.
                                        if (entry instanceof Integer) {
                                            onMode19Entry(parent, ((Integer) entry).intValue());
                                        }
                                        menu.clearPending();
                                        break;
                                    } else if (mode == 15) {
                                        if (entry instanceof Integer)
                                            onMode15Entry(parent, ((Integer) entry).intValue());
                                        menu.clearPending();
                                        break;
                                    } else if (mode == 16) {
                                        if (entry instanceof Integer)
                                            onMode15Entry(parent, ((Integer) entry).intValue());
                                        menu.clearPending();
                                        break;
                                    } else if (mode == 13) {
                                        GameItem item;
                                        if ((item = (GameItem) entry) == null) {
                                            menu.clearPending();
                                        } else {
                                            String message = item.getFullName()
                                                    + "\n"
                                                    + item.getDescription((Player2) null);
                                            if (item.hasDetail()) {
                                                message = message
                                                        + "\n"
                                                        + ColorText.colorize(
                                                                "(Nhấn lựa chọn xem chi tiết)",
                                                                16776960);
                                            }
                                            MenuScreen.showTooltip(menu, message);
                                            if (list.lastIndex == list.index) {
                                                Chat.shareItem(item, paginator.mode);
                                            }
                                            break;
                                        }
                                    } else if (mode == 14) {
                                        Mission mission;
                                        if ((mission = (Mission) entry) != null) {
                                            MenuScreen.showTooltip(menu, mission.describe(false));
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 3) {
                                        if (data instanceof Object[]) {
                                            menu.clearPending();
                                            if (text.equals(Strings.get(79)))
                                                Item2.showPlayerItem(
                                                        (Player2) ((Object[]) (Object[]) data)[0],
                                                        (GameItem) ((Object[]) (Object[]) data)[1],
                                                        menu);
                                        }
                                    } else if (mode == 56) {
                                        if (data instanceof Object[]) {
                                            menu.clearPending();
                                            if (text.equals(Strings.get(79))) {
                                                Player2 player = (Player2) ((Object[]) (Object[]) data)[0];
                                                Object spare = null;
                                                ActionHandler.showPlayer(player, parent);
                                            }
                                        }
                                    } else if (mode == 10) {
                                        if (entry instanceof Integer) {
                                            int value = ((Integer) entry).intValue();
                                            if (GameTables.unlock(GameContext.current(), value))
                                                menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 7) {
                                        if (data instanceof Achievement) {
                                            Achievement achievement = (Achievement) data;
                                            menu.clearPending();
                                            if (text.equals(Strings.get(146))
                                                    || text.equals(Strings.get(157))) {
                                                Achievement target = achievement;
                                                Player2 player;
                                                GameItem item;
                                                if ((player = Game.player) != null
                                                        && player.bag != null
                                                        && (item = player.bag.getItem(17)) != null) {
                                                    // The prompt's two %U slots both take the literal
                                                    // VIP name; the prompt is shown only when the slot
                                                    // 17 item has expired.
                                                    String vipName = "VIP";
                                                    String prompt = Formatter
                                                            .format(
                                                                    "Bạn không phải %U, không thể thực hiện thao tác này, có mở đặc quyền %U không?",
                                                                    new String[] { vipName, vipName });
                                                    long remaining;
                                                    // remaining is the item's expireTime minus the
                                                    // current time in milliseconds, and zero or less
                                                    // counts as expired. An expireTime 5000 ms ahead
                                                    // gives 5000 and goes on to the achievement checks.
                                                    // One 10 ms in the past gives -10 and opens the
                                                    // confirm prompt.
                                                    if ((remaining = item.expireTime
                                                            - System.currentTimeMillis()) <= 0L) {
                                                        // A player whose vip level is above 0 gets the other
                                                        // prompt text, whose three %U slots again all take
                                                        // the literal name.
                                                        if (player.getVipLevel() > 0) {
                                                            prompt = Formatter
                                                                    .format("Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?",
                                                                            new String[] { vipName, vipName, vipName });
                                                        }
                                                        byte choice;
                                                        // Only a confirm result of 10 closes the open
                                                        // dialogs and shows the slot 17 item with no owner
                                                        // screen; any other result ends the call.
                                                        if ((choice = MenuScreen.showConfirm(
                                                                Strings.get(15),
                                                                prompt,
                                                                3)) == 10) {
                                                            MenuScreen.closeDialogs();
                                                            Item2.showItem(item, null);
                                                        }
                                                    } else if (!target.isClaimable()) {
                                                        if (target.isAvailable()) {
                                                            Packet request;
                                                            Packet response;
                                                            if (Network
                                                                    .send(request = Network.buildAchievementRequest(target.id)))
                                                                if ((response = Network.receive()) != null)
                                                                    Network.handleResponse(response);
                                                        }
                                                        break;
                                                    } else {
                                                        Game.claimAchievement((short) target.code,
                                                                (Callback) null);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (mode == 4) {
                                        if (data instanceof GameItem || data instanceof Card2) {
                                            menu.clearPending();
                                            handleNamedObject(menu.getParent(), data, text);
                                            break;
                                        }
                                    } else if (mode == 17) {
                                        GameItem item = (GameItem) data;
                                        if (paginator != null && item != null) {
                                            GameItem selectedItem = paginator.getSelectedItem();
                                            Player2 player = paginator.getPlayer();
                                            byte tabMode = (byte) paginator.mode;
                                            // The label text picks the command: Strings.get(4)
                                            // clears the menu, Strings.get(152) transfers the item
                                            // using this menu, and Strings.get(153) sends an
                                            // appraisal. Any other text does nothing.
                                            if (text.equals(Strings.get(4))) {
                                                menu.clearPending();
                                            } else if (text.equals(Strings.get(152))) {
                                                Game.transferItem(parent, player, item, menu);
                                            } else if (text.equals(Strings.get(153))) {
                                                Packet request;
                                                // The appraisal request carries the tab mode, the
                                                // item id and serial, and true. Only a successful
                                                // send builds the comparison text and updates the
                                                // local copy, and the menu is not cleared on either
                                                // outcome.
                                                if (Network.send(request = Network.buildAppraisal(tabMode,
                                                        item.id, item.serial, true))) {
                                                    String message = ColorText.colorize("Kết quả giám định ",
                                                            65280)
                                                            + "\n"
                                                            + GameItem.compare(selectedItem, item, (byte) 1);
                                                    // Tab mode 1 replaces selectedItem in the player's
                                                    // bag by item.id and sets the parent's delay to 50
                                                    // when there is a parent. Other tab modes overwrite
                                                    // selectedItem in place with copyFrom.
                                                    if (tabMode == 1) {
                                                        player.bag.replaceItem(selectedItem, item.id);
                                                        if (parent != null)
                                                            parent.setDelay(50);
                                                    } else {
                                                        selectedItem.copyFrom(item);
                                                    }
                                                    MenuScreen.showAppraisalResult(parent, item, player, menu, selectedItem, 2, message);
                                                    break;
                                                } else {
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 50) {
                                        GameItem gem = (GameItem) entry;
                                        GameItem equipment = (GameItem) menu.getAttachment();
                                        if (gem == null) {
                                            menu.clearPending();
                                            break;
                                        }
                                        Game.swapGem(gem, equipment, menu);
                                    } else if (mode == 1) {
                                        GameItem gem = (GameItem) entry;
                                        GameItem equipment = (GameItem) menu.getAttachment();
                                        // With no gem entry, a label whose text equals the literal
                                        // in the comparison calls Game.replaceGem for the
                                        // equipment; either way the menu is then cleared.
                                        if (gem == null) {
                                            if (text.equals("Thay bảo thạch"))
                                                Game.replaceGem(equipment, parent);
                                            menu.clearPending();
                                            break;
                                        }
                                        byte choice;
                                        // The confirm appears only when equipment.hasFailedInlay
                                        // is true, because && skips it otherwise. Its message
                                        // combines the current gem text with a warning line in two
                                        // colors. A result of 20 aborts; any other result goes on
                                        // to the inlay.
                                        if (equipment.hasFailedInlay()
                                                && (choice = MenuScreen
                                                        .showConfirm(
                                                                Strings.get(1),
                                                                Formatter.formatOne(
                                                                        "Mi đồng ý khảm nạm sao? \nThuộc tính bảo thạch hiện tại: \n%U",
                                                                        new StringBuffer()
                                                                                .append(ColorText.colorize(
                                                                                        equipment
                                                                                                .getGemText(true),
                                                                                        65280))
                                                                                .append("\n")
                                                                                .append(ColorText
                                                                                        .colorize("Trang bị này lần trước khảm thất bại, nếu tiếp tục khảm sẽ xóa thuộc tính khảm lúc trước, tính toán lại",
                                                                                                16711680))
                                                                                .toString()),
                                                                6)) == 20) {
                                            break;
                                        }
                                        // inlayGem writes its report into buffer, which is then
                                        // shown as the inlay result. After that, the item view
                                        // from findScreen(4) and the inventory from findScreen(2)
                                        // are refreshed for Game.player.
                                        StringBuffer buffer = new StringBuffer();
                                        Game.inlayGem(Game.player, equipment, gem, buffer);
                                        MenuScreen.showInlayResult(menu, Game.player, buffer.toString(), false);
                                        MenuScreen itemScreen;
                                        MenuScreen.showItemView(itemScreen = MenuScreen.findScreen(4), Game.player,
                                                equipment, false);
                                        MenuScreen bagScreen;
                                        MenuScreen.refreshInventory(bagScreen = MenuScreen.findScreen(2), (Object) Game.player,
                                                false);
                                    } else if (mode == 0) {
                                        if (data instanceof Object[]) {
                                            Object[] values = (Object[]) (Object[]) data;
                                            menu.clearPending();
                                            // When the text is not Strings.get(125), only
                                            // Strings.get(23) does anything. It calls showCard
                                            // with the item, params[2] and the whole array, so
                                            // params must hold at least three values.
                                            if (!text.equals(Strings.get(125))) {
                                                if (text.equals(Strings.get(23))) {
                                                    GameItem item = (GameItem) values[0];
                                                    int[] params = (int[]) (int[]) values[1];
                                                    Card2.showCard(menu.getParent(), item,
                                                            params[2],
                                                            params);
                                                }
                                                break;
                                            } else if (parent != null) {
                                                Paginator owner;
                                                if ((owner = (Paginator) parent.getAttachment()) != null) {
                                                    owner.setSelectedItem((GameItem) values[0]);
                                                    owner.setPreviewItem((GameItem) values[0]);
                                                    applyListAction(parent,
                                                            Strings.get(114));
                                                }
                                            }
                                        }
                                    } else if (mode == 23) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            onMode23Entry(parent, ((Integer) entry).intValue());
                                            break;
                                        }
                                    } else if (mode == 24) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            int value;
                                            if ((value = ((Integer) entry).intValue()) == -10)
                                                onMode23Entry(parent, 30110);
                                            else if (value == -11)
                                                onMode23Entry(parent, 902);
                                            else if (value == -12)
                                                onMode23Entry(parent, 903);
                                            else
                                                City.openBuilding(value);
                                            break;
                                        }
                                    } else if (mode == 25) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            onMode15Entry(parent, ((Integer) entry).intValue());
                                            break;
                                        }
                                    } else if (mode == 26) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            onMode26Entry(parent, (Integer) entry);
                                            break;
                                        }
                                    } else if (mode == 28) {
                                        if (!(entry instanceof Integer)) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            switch (((Integer) entry).intValue()) {
                                                case 11185:
                                                    Game.openForge(parent, menu);
                                                    break;
                                                case 11186:
                                                    Game.openForgeMode(parent, menu, (byte) 0);
                                                    break;
                                                case 11188:
                                                    Game.openForgeMode(parent, menu, (byte) 1);
                                                    break;
                                                case 11189:
                                                    Game.openForgeMode(parent, menu, (byte) 2);
                                                    break;
                                            }
                                            break;
                                        }
                                    } else if (mode == 29) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            int value;
                                            if ((value = ((Integer) entry).intValue()) == 1)
                                                Game.confirmAction();
                                            break;
                                        }
                                    } else if (mode == 30 || mode == 31) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            onMode30Entry(parent, ((Integer) entry).intValue());
                                            break;
                                        }
                                    } else if (mode == 53 || mode == 54) {
                                        menu.clearPending();
                                        if (entry instanceof Integer) {
                                            onMode53Entry(parent, ((Integer) entry).intValue());
                                            break;
                                        }
                                    } else if (mode == 27) {
                                        if (!(entry instanceof GameItem) || parent == null || paginator == null) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            GameItem item = (GameItem) entry;
                                            if (list.index != list.lastIndex) {
                                                MenuScreen.showTooltip(menu, Game.describeItem(item));
                                                break;
                                            } else {
                                                Game.selectItem(parent, paginator.getTarget(), item);
                                                menu.clearPending();
                                            }
                                        }
                                    } else if (mode == 32) {
                                        if (entry instanceof Integer && parent != null) {
                                            menu.clearPending();
                                            onMode32Entry(parent, ((Integer) entry).intValue());
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 33) {
                                        if (!(entry instanceof int[])) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            Item2.showRewards(menu, (int[]) (int[]) entry);
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 34) {
                                        if (!(entry instanceof Integer)) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            Item2.openById(((Integer) entry).intValue());
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 57) {
                                        if (!(entry instanceof Integer)) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            onMode57Entry(parent, (Integer) entry);
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 58) {
                                        if (!(entry instanceof Integer)) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            onMode58Entry(parent, (Integer) entry);
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 35) {
                                        if (entry instanceof Integer && parent != null) {
                                            Item2.openEvent(parent, ((Integer) entry).intValue());
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 36) {
                                        if (!(entry instanceof Integer) || parent == null) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            int value = ((Integer) entry).intValue();
                                            MenuScreen source = menu;
                                            if (!Diplomacy.checkAccess())
                                                break;
                                            MenuScreen owner = source.getParent();
                                            if (source != null && value != 0 && owner != null) {
                                                Paginator ownerPaginator;
                                                TrialState trial;
                                                if ((ownerPaginator = owner.getPaginator()) == null
                                                        || (trial = ownerPaginator.getTrial()) == null)
                                                    break;
                                                // Value 2 confirms with cost label 12 and
                                                // trial.cost, value 3 with label 13 and
                                                // trial.premiumCost. A prompt result of 20 or a
                                                // failed canAfford returns before any packet is
                                                // sent. Breaking out of this switch goes on to the
                                                // request, and values other than 2 and 3 skip the
                                                // confirmation.
                                                switch (value) {
                                                    case 2: {
                                                        byte choice;
                                                        if ((choice = MenuScreen
                                                                .showConfirm(Strings.get(15),
                                                                        Formatter
                                                                                .formatOne("Tiếp tục thao tác bạn cần chi %U, đồng ý không?",
                                                                                        ColorText
                                                                                                .colorize(new StringBuffer()
                                                                                                        .append(MapItem
                                                                                                                .getCostLabel(12))
                                                                                                        .append(trial.cost)
                                                                                                        .toString(),
                                                                                                        16711680)),
                                                                        3)) == 20
                                                                || !MapItem.canAfford(0,
                                                                        trial.cost, 0))
                                                            return;
                                                        break;
                                                    }
                                                    case 3: {
                                                        byte choice;
                                                        if ((choice = MenuScreen
                                                                .showConfirm(Strings.get(15),
                                                                        Formatter
                                                                                .formatOne("Tiếp tục thao tác bạn cần chi %U, đồng ý không?",
                                                                                        ColorText
                                                                                                .colorize(new StringBuffer()
                                                                                                        .append(MapItem
                                                                                                                .getCostLabel(13))
                                                                                                        .append(trial.premiumCost)
                                                                                                        .toString(),
                                                                                                        16711680)),
                                                                        3)) != 20
                                                                && MapItem.canAfford(0, 0, trial.premiumCost))
                                                            break;
                                                        return;
                                                    }
                                                }
                                                Packet request;
                                                (request = new Packet(11063)).writeByte((byte) value);
                                                Packet response;
                                                if (!Network.send(request) || (response = Network.receive()) == null)
                                                    break;
                                                short status;
                                                // The reply is read in this order: a short status,
                                                // then, when the status is not negative, an int
                                                // result. When the result is positive it goes on
                                                // with two ints, the old and new number, two bytes,
                                                // tries and tries left, and a boolean. When that
                                                // boolean is true, rewards follow, read by
                                                // Network.readRewards with 2. A negative status is
                                                // followed by a message string that is shown.
                                                if ((status = response.readShort()) >= 0) {
                                                    int result;
                                                    if ((result = response.readInt()) > 0) {
                                                        int oldNumber = response.readInt();
                                                        int newNumber = response.readInt();
                                                        byte tries = response.readByte();
                                                        byte triesLeft = response.readByte();
                                                        boolean hasBonus = response.readBoolean();
                                                        String bonusText = "";
                                                        if (hasBonus)
                                                            bonusText = Formatter
                                                                    .formatOne("\nPhần thưởng thần bí nhận được: %U",
                                                                            Network.readRewards(response,
                                                                                    2));
                                                        String progressText = "";
                                                        // The progress line appears only when triesLeft is
                                                        // positive; with 0 it stays empty.
                                                        if (triesLeft > 0)
                                                            progressText = "\n"
                                                                    + Formatter
                                                                            .formatOne(" Tiếp tục thử /c00ff00%U/p lần sẽ nhận được phần thưởng thần bí ",
                                                                                    triesLeft
                                                                                            + "");
                                                        // A fixed word replaces the old number when it is 0;
                                                        // otherwise the number itself is shown.
                                                        String oldText = "Không";
                                                        if (oldNumber != 0)
                                                            oldText = oldNumber
                                                                    + "";
                                                        int color = 65280;
                                                        // The new number gets color 65280 unless it is
                                                        // smaller than the old one, which switches to
                                                        // 16711680. Old 7 and new 3 give 16711680; old 3 and
                                                        // new 7 keep 65280.
                                                        if (oldNumber > newNumber)
                                                            color = 16711680;
                                                        MenuScreen.showMessage(Formatter
                                                                .format("Số cũ: %U \n Số mới:  %U\n  Hôm nay mi đã thử vận may %U lần",
                                                                        new String[] {
                                                                                oldText,
                                                                                ColorText
                                                                                        .colorize(newNumber
                                                                                                + "",
                                                                                                color),
                                                                                tries
                                                                                        + "" })
                                                                + progressText
                                                                + bonusText);
                                                        // After reset and refresh, the trial is read from
                                                        // the paginator again instead of reusing the earlier
                                                        // trial reference, and is then shown on the source
                                                        // menu.
                                                        ownerPaginator.reset();
                                                        MenuScreen.refresh(owner);
                                                        TrialState refreshed;
                                                        (refreshed = ownerPaginator.getTrial()).show(source, true);
                                                    }
                                                    break;
                                                } else
                                                    MenuScreen.showMessage(response.readString());
                                            }
                                        }
                                    } else if (mode == 37) {
                                        if (entry instanceof Integer && parent != null) {
                                            onMode37Entry(parent, ((Integer) entry).intValue());
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 41) {
                                        if (entry instanceof Integer && parent != null) {
                                            int value = ((Integer) entry).intValue();
                                            Paginator owner;
                                            Achievement achievement;
                                            if (parent != null
                                                    && (owner = parent.getPaginator()) != null
                                                    && (achievement = owner.getAchievement()) != null) {
                                                Packet request;
                                                (request = new Packet(16007)).write(achievement.id);
                                                request.writeByte((byte) value);
                                                Packet response;
                                                if (Network.send(request)
                                                        && (response = Network.receive()) != null) {
                                                    MenuScreen.showMessage(response.readString());
                                                }
                                            }
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 40) {
                                        if (!(entry instanceof Integer)) {
                                            menu.clearPending();
                                            break;
                                        } else {
                                            int value = ((Integer) entry).intValue();
                                            int index = 0;
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 42) {
                                        if (data instanceof Object[] && parent != null) {
                                            Object[] values;
                                            MapItem mapItem = (MapItem) (values = (Object[]) (Object[]) data)[0];
                                            Photo photo = (Photo) values[1];
                                            if (text.equals(Strings.get(52)))
                                                Photo.openPhoto(mapItem, photo, parent);
                                            else if (text.equals(Strings.get(209)))
                                                Photo.openPhotoAlbum(mapItem, parent);
                                            else if (text.equals(Strings.get(210)))
                                                Photo.openPhotoEditor(mapItem, parent);
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 43) {
                                        if (data instanceof Object[] && parent != null) {
                                            Object[] values;
                                            MapItem mapItem = (MapItem) (values = (Object[]) (Object[]) data)[0];
                                            ItemInfo2 info = (ItemInfo2) values[1];
                                            if (text.equals("Xem thiệp đã có"))
                                                openPage(menu, 11036, mapItem);
                                            else if (text.equals("Tạo lại thiệp") && info.canRecreate())
                                                MenuScreen.recreateCard(mapItem, info);
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 44) {
                                        if (data instanceof Object[] && parent != null && !text.equals(Strings.get(4))) {
                                            Object[] values;
                                            Action.handleAction((Player2) (values = (Object[]) (Object[]) data)[0],
                                                    (Action) values[1], menu, text);
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 45) {
                                        if (data instanceof Object[] && !text.equals(Strings.get(4))) {
                                            Object[] values = (Object[]) (Object[]) data;
                                            Object spare = null;
                                            Game.handlePetMenu(text, menu, (Pet) values[1], (Vector) values[2],
                                                    (Vector) values[3], (GameItem) values[4]);
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 46) {
                                        if (data instanceof Object[] && !text.equals(Strings.get(4))) {
                                            Object[] values;
                                            Game.handlePetItem(text,
                                                    (Pet) (values = (Object[]) (Object[]) data)[0],
                                                    (GameItem) values[1]);
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 47) {
                                        if (entry instanceof Integer && parent != null) {
                                            onMode47Entry(parent, ((Integer) entry).intValue(), null);
                                            menu.clearPending();
                                            break;
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 48) {
                                        if (data instanceof Object[] && !text.equals(Strings.get(4))) {
                                            Object[] values;
                                            Game.handlePetEquip((Pet) (values = (Object[]) (Object[]) data)[0],
                                                    (GameItem) values[1], text);
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 49) {
                                        if (data instanceof Object[] && parent != null && !text.equals(Strings.get(4))) {
                                            Object[] values;
                                            Game.handlePlayerItem(menu,
                                                    (GameItem) (values = (Object[]) (Object[]) data)[0],
                                                    text,
                                                    (Player2) values[1]);
                                        } else {
                                            menu.clearPending();
                                            break;
                                        }
                                    } else if (mode == 51) {
                                        if (!(data instanceof Card) || parent == null || text.equals(Strings.get(4))) {
                                            menu.clearPending();
                                            break;
                                        }
                                        if (text.equals("Nạp thẻ ")) {
                                            MenuScreen.openRecharge();
                                            menu.clearPending();
                                            break;
                                        } else if (text.equals(Strings.get(67))) {
                                            Card.useCard(parent, (Card) data);
                                            menu.clearPending();
                                            break;
                                        } else if (text.equals(Strings.get(185)))
                                            ((Card) data).show(parent, true);
                                        else {
                                            break;
                                        }
                                    } else if (mode == 52) {
                                        if (data instanceof Offer && parent != null && !text.equals(Strings.get(4))) {
                                            Offer offer = (Offer) data;
                                            if (text.equals(Strings.get(157))) {
                                                parent.clearPending();
                                                Offer.accept(offer.id, offer.count);
                                            }
                                            break;
                                        }
                                        menu.clearPending();
                                        break;
                                    } else if (mode == 55) {
                                        if (entry instanceof PetEntry && parent != null && !text.equals(Strings.get(4))) {
                                            PetEntry petEntry = (PetEntry) entry;
                                            MenuScreen target = parent;
                                            if (parent != null && petEntry != null) {
                                                Packet request;
                                                (request = new Packet(11511)).write(petEntry.type);
                                                request.write(petEntry.slot);
                                                request.write(Game.roleId);
                                                request.write(petEntry.ownerId);
                                                Packet response;
                                                if (Network.send(request) && (response = Network.receive()) != null) {
                                                    // The reply holds a pet record read by Pet.read into
                                                    // a fresh Pet, then a short rank and a byte grade.
                                                    // These are copied onto the pet with the entry's
                                                    // ownerId before update and showPetInfo with byte 4.
                                                    petEntry.pet = new Pet(null);
                                                    Pet.read(response, petEntry.pet);
                                                    short rank = response.readShort();
                                                    byte grade = response.readByte();
                                                    if (petEntry.pet != null) {
                                                        petEntry.pet.rank = rank;
                                                        petEntry.pet.grade = grade;
                                                        petEntry.pet.ownerId = petEntry.ownerId;
                                                        petEntry.pet.update();
                                                        MenuScreen.showPetInfo(petEntry.pet, target, (byte) 4);
                                                    }
                                                }
                                            }
                                            menu.clearPending();
                                            break;
                                        }
                                        menu.clearPending();
                                        break;
                                    } else if (mode == 59) {
                                        if (!(entry instanceof Task) || parent == null || text.equals(Strings.get(4))) {
                                            menu.clearPending();
                                            break;
                                        }
                                        TaskHandler.open(parent, (Task) entry);
                                        menu.clearPending();
                                    }
                                } else if (action == 4 || action == 5) {
                                    if (mode == 13) {
                                        GameItem item;
                                        if ((item = (GameItem) entry) != null) {
                                            String message = item.getFullName()
                                                    + "\n"
                                                    + item.getDescription((Player2) null);
                                            if (item.hasDetail()) {
                                                message = message
                                                        + "\n"
                                                        + ColorText.colorize(
                                                                "(Nhấn lựa chọn xem chi tiết)",
                                                                16776960);
                                            }
                                            MenuScreen.showTooltip(menu, message);
                                        }
                                        break;
                                    } else if (mode == 14) {
                                        Mission mission;
                                        if ((mission = (Mission) entry) != null) {
                                            MenuScreen.showTooltip(menu, mission.describe(false));
                                        }
                                        break;
                                    } else if (mode == 27) {
                                        if (entry instanceof GameItem && parent != null && paginator != null)
                                            MenuScreen.showTooltip(menu, Game.describeItem((GameItem) entry));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            // The remaining kinds forward screen and code unchanged to one handler each; the calls
            // for 37 and 96 add a null FormScreen.
            case 16:
                executeOpcode(screen, code);
                return;
            case 18:
                handleGroupRequest(screen, code);
                return;
            case 21:
                return;
            case 35:
                handleMailRequest(screen, code);
                return;
            case 36:
                handleSubMenu(screen, code);
                return;
            case 37:
                handleScreen37(screen, code, (FormScreen) null);
                return;
            case 41:
                return;
            case 42:
                handleCharacterRequest(screen, code);
                return;
            case 43:
                handleBattleRequest(screen, code);
                return;
            case 44:
                handleStateRequest(screen, code);
                return;
            case 46:
                handleTeamRequest(screen, code);
                return;
            case 54:
                handleQuestRequest(screen, code);
                return;
            case 55:
                handleRankRequest(screen, code);
                return;
            case 60:
                handleFriendRequest(screen, code);
                return;
            case 61:
                handleTradeRequest2(screen, code);
                return;
            case 63:
                handleSkillRequest(screen, code);
                return;
            case 64:
                handleMapCommand(screen, code);
                return;
            case 66:
                handleLevelRequest(screen, code);
                return;
            // Kinds 68 and 207 share the clan handler.
            case 68:
            case 207:
                handleClanRequest(screen, code);
                return;
            case 72:
                handleBoardRequest(screen, code);
                return;
            case 73:
                handleRecordRequest(screen, code);
                return;
            case 74:
                handleAwardRequest(screen, code);
                return;
            case 76:
                handleScreen76(screen, code);
                return;
            case 79:
                handleScreen79(screen, code);
                return;
            case 81:
                handleScreen81(screen, code);
                return;
            case 82:
                handleScreen82(screen, code);
                return;
            case 83:
                handleScreen83(screen, code);
                return;
            case 84:
                handleScreen84(screen, code);
                return;
            case 85:
                handleScreen85(screen, code);
                return;
            case 86:
                handleScreen86(screen, code);
                return;
            case 87:
                handleScreen87(screen, code);
                return;
            case 88:
                handleScreen88(screen, code);
                return;
            case 89:
                handleScreen89(screen, code);
                return;
            case 90:
                handleScreen90(screen, code);
                return;
            case 91:
                handleScreen91(screen, code);
                return;
            case 92:
                handleScreen92(screen, code);
                return;
            case 93:
                handleScreen93(screen, code);
                return;
            case 94:
                handleScreen94(screen, code);
                return;
            case 95:
                handleScreen95(screen, code);
                return;
            case 96:
                handleScreen96(screen, code, (FormScreen) null);
                return;
            case 97:
                handleScreen97(screen, code);
                return;
            case 98:
                handleScreen98(screen, code);
                return;
            case 102:
                // Kind 102 passes only the screen, so the action code is not used for it.
                handleStatusUpdate(screen);
                return;
            case 103:
                handleScreen103(screen, code);
                return;
            case 104:
                handleScreen104(screen, code);
                return;
            case 107:
                handleScreen107(screen, code);
                return;
            case 111:
                handleScreen111(screen, code);
                return;
            case 112:
                handleScreen112(screen, code);
                return;
            case 113:
                return;
            case 114:
                handleScreen114(screen, code);
                return;
            case 115:
                handleScreen115(screen, code);
                return;
            case 116:
                handleScreen116(screen, code);
                return;
            case 117:
                handleScreen117(screen, code);
                return;
            case 118:
                handleScreen118(screen, code);
                return;
            case 120:
                handleScreen120(screen, code);
                return;
            case 121:
                handleScreen121(screen, code);
                return;
            case 122:
                handleScreen122(screen, code);
                return;
            case 123:
                handleScreen123(screen, code);
                return;
            case 124:
                handleScreen124(screen, code);
                return;
            case 125:
                handleScreen125(screen, code);
                return;
            case 126:
                handleScreen126(screen, code);
                return;
            case 128:
                handleScreen128(screen, code);
                return;
            case 129:
                handleScreen129(screen, code);
                // This break ends dispatch the same way return does, since no code follows the
                // switch.
                break;
            case 130:
                handleScreen130(screen, code);
                return;
            case 131:
                handleScreen131(screen, code);
                return;
            case 132:
                handleScreen132(screen, code);
                return;
            case 133:
                handleScreen133(screen, code);
                return;
            case 135:
                handleScreen135(screen, code);
                return;
            case 136:
                handleScreen136(screen, code);
                return;
            case 140:
                handleScreen140(screen, code);
                return;
            case 141:
                handleScreen141(screen, code);
                return;
            case 143:
                handleScreen143(screen, code);
                return;
            case 200:
                handleScreen200(screen, code);
                return;
            case 201:
                handleScreen201(screen, code);
                return;
            case 202:
                handleScreen202(screen, code);
                return;
            case 203:
                handleScreen203(screen, code);
                return;
            case 204:
                handleScreen204(screen, code);
                return;
            case 205:
                handleScreen205(screen, code);
                return;
            case 206:
                handleScreen206(screen, code);
                return;
            case 208:
                handleScreen208(screen, code);
                return;
            case 209:
                handleScreen209(screen, code);
                return;
            // Kind 211 acts on action 0 with a selected widget. Indexes 8 and 9 open the page
            // range 3 to 9, and indexes 18 and 19 the range 10 to 19, each also passing the index.
            // Any other index opens that page directly with no menu or map item.
            case 211: {
                int action = code;
                MenuScreen menu = screen;
                ActionDispatcher self = this;
                Widget widget;
                if (menu != null && action == 0 && (widget = menu.getSelectedWidget()) != null) {
                    int index;
                    switch (index = widget.getIndex()) {
                        case 8:
                        case 9:
                            openPageRange(menu, 3, 9, index);
                            break l1;
                        case 18:
                        case 19:
                            openPageRange(menu, 10, 19, index);
                            break l1;
                        default:
                            openPage((MenuScreen) null, index, (MapItem) null);
                            break;
                    }
                }
                return;
            }
            // Kind 212 closes the open dialogs before opening the page for the selected widget's
            // index, passing this menu as owner.
            case 212: {
                int action = code;
                MenuScreen menu = screen;
                Widget widget;
                if (action == 0 && (widget = menu.getSelectedWidget()) != null) {
                    int index = widget.getIndex();
                    MenuScreen.closeDialogs();
                    openPage(menu, index, (MapItem) null);
                }
                return;
            }
            case 213:
                handleTradeAction2(screen, code);
                return;
            case 214:
                handleChoice(screen, code);
                return;
            // Kinds 215 and 217 share applyPendingAction, and kind 216 goes to applyPendingOp.
            case 215:
            case 217:
                applyPendingAction(screen, code);
                return;
            case 216:
                applyPendingOp(screen, code);
                return;
            default:
                break;
        }
    }
}
