/*
 * Routes input from a set of nation-related menu screens (nation panel, town, trade, land, siege
 * requests, ranking, siege selection) to the game actions behind each widget. Private menu methods
 * receive a screen and an action code, where code 0 means a widget was chosen; they forward that
 * widget's index to a public event method that switches on it. Most event methods first resolve
 * the screen's Paginator and the Nation or Siege it holds, and stop silently if either is missing.
 * They then read the current selection from a list looked up by its id and call Nation,
 * MenuScreen, PlayerCharacter or Siege helpers, often refreshing the panel after a successful
 * change. Some ids a screen does not handle itself go on to handleCommand, with the selected
 * character or unit attached.
 */
package app.ui;
import java.util.Vector;

/**
 * Dispatch is done through static methods. Choice menus built here are given getInstance() as
 * their callback handler, so their results come back through the Handler side of this class.
 */
public final class ActionDispatcher implements Handler {
    /**
     * Starts null. The choice menus in handleNationCommand receive getInstance() rather than this
     * field directly.
     */
    private static ActionDispatcher instance = null;

    /**
     * Handles actions on the nation panel. Unlike the other handlers, it reaches the Paginator
     * through the screen's owner, cast to Paginator, instead of getPaginator().
     */
    private static void handleCityCommand(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        Paginator paginator = (Paginator) menuScreen.getOwner();
        if (paginator == null) {
            return;
        }

        Nation nation = paginator.getStore();
        if (nation == null) {
            return;
        }

        // Code 1 closes the screen. It first posts action 50 to the parent screen, so a parent
        // handled by this same method refreshes its paginator on the next dispatch.
        if (i == 1) {
            MenuScreen parent = menuScreen.getParentScreen();
            if (parent != null) {
                parent.postAction(50);
            }
            menuScreen.close();
            return;
        }
        if (i == 50) {
            paginator.refresh();
            return;
        }
        // Code 118 re-runs whatever tab is selected in tab list 7402, passing that tab widget's
        // index as the command id.
        if (i == 118) {
            ScrollList tabList = menuScreen.getList(7402);
            handleNationCommand(tabList.selected.getIndex(), menuScreen, null);
            return;
        }
        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }
            // The chosen widget's index is both a possible page target and the command id used in
            // every branch below.
            int visit = widget.getIndex();

            // If the paginator accepts the index as a page to show, the selection was a paging
            // control and nothing else runs.
            if (paginator.goPage(visit)) {
                return;
            }

            ScrollList list = widget.getParentList();

            // A widget with no parent list keeps listId at -1, so it matches none of the list
            // branches and reaches only the final switch.
            int listId = -1;
            if (list != null) {
                listId = list.getId();
            }
            if (listId == 7402) {
                // Choosing the tab that is already active does nothing, which avoids reloading the
                // same panel.
                if (widget == menuScreen.getActiveWidget()) {
                    return;
                }
                handleNationCommand(visit, menuScreen, null);
                return;
            }
            if (listId == 7702) {
                // list.index is checked against the members vector before elementAt, so an empty
                // or stale selection returns early.
                if (Util.isOutOfRange(list.index, nation.members)) {
                    return;
                }
                PlayerCharacter member = (PlayerCharacter) nation.members.elementAt(list.index);
                // Only these four ids carry the selected member to handleNationCommand. The later
                // checks match none of them, so nothing else runs for them.
                switch (visit) {
                    case 7703:
                    case 7704:
                    case 30035:
                    case 30036:
                        handleNationCommand(visit, menuScreen, member);
                        break;
                    default:
                        break;
                }
            }
            if (listId == 7907 && visit == 7910) {
                handleNationCommand(visit, menuScreen, null);
                return;
            }
            // In the building list only these three ids are dispatched. handleNationCommand reads
            // the row to act on from the same list's index.
            if (listId == 7504) {
                switch (visit) {
                    case 7507:
                    case 7508:
                    case 7509:
                        handleNationCommand(visit, menuScreen, null);
                        break;
                    default:
                        break;
                }
            }
            // These ids are handled whatever list holds the widget. Every group routes to
            // handleNationCommand with no member attached.
            switch (visit) {
                case 7429:
                case 7430:
                case 7431:
                case 7447:
                    handleNationCommand(visit, menuScreen, null);
                    return;

                case 7714:
                case 7715:
                case 7718:
                case 7719:
                case 7720:
                case 7721:
                case 7722:
                case 7723:
                    handleNationCommand(visit, menuScreen, null);
                    break;

                case 7903:
                case 7904:
                case 7905:
                case 7906:
                    handleNationCommand(visit, menuScreen, null);
                    return;

                case 10501:
                case 10502:
                case 10503:
                case 10508:
                    handleNationCommand(visit, menuScreen, null);
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Executes a nation command id against the nation held by the screen's paginator. obj is the
     * member the command targets, or null. Ids with no case here go to handleCommand only when obj
     * is a PlayerCharacter.
     */
    public static final void handleNationCommand(int i, MenuScreen menuScreen, Object obj) {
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

        // Both lists are looked up once before the switch. The building cases read
        // buildingList.index, and case 10508 reads recordList's selection.
        ScrollList buildingList = menuScreen.getList(7504);
        ScrollList recordList = menuScreen.getList(10504);

        switch (i) {
            case 7403:
                MenuScreen.refreshNationPanel(menuScreen, nation, true);
                return;

            // Refresh cases that fetch data (members, buildings) call the Nation request first, so
            // the panel is rebuilt after the request is issued.
            case 7404:
                Nation.requestMembers(nation);
                MenuScreen.refreshNationPanel(menuScreen, nation, true);
                return;

            case 7405:
                MenuScreen.refreshNationPanel(menuScreen, nation, true);
                paginator.refresh();
                return;

            case 7406:
                Nation.requestBuildings(nation);
                MenuScreen.refreshNationPanel(menuScreen, nation, true);
                return;

            case 7407:
                Nation.requestMembers(nation);
                // View mode 2 is set after requesting members and before the redraw, so the panel
                // is drawn in that mode.
                Nation.setViewMode(nation, (byte) 2);
                MenuScreen.refreshNationPanel(menuScreen, nation, true);
                return;

            case 7429:
                // The panel is redrawn only when requestJoin reports success. On failure the
                // switch breaks and the screen is left as it was.
                if (nation.requestJoin()) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, false);
                    return;
                }
                break;

            case 7430:
                Nation.openJoinDialog(nation, menuScreen);
                return;

            case 7431:
                nation.leave();
                return;

            case 7447:
                MenuScreen.openNationTab(menuScreen, nation, (byte) 0);
                return;

            case 7507:
                // buildingList.index selects the building row. The panel is redrawn without the
                // flag passed by the plain refresh cases, and only if the upgrade succeeds.
                if (nation.upgradeBuilding(buildingList.index)) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, false);
                    return;
                }
                break;

            case 7508:
                if (nation.repairBuilding(buildingList.index)) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, false);
                    return;
                }
                break;

            case 7509:
                MenuScreen.showInfo("Thông tin kiến trúc ", nation.describeBuilding(buildingList.index, false), 6, (byte) -1, true);
                return;

            case 7703:
                // Nothing happens when no member is given or the member is the logged-in player.
                if (obj != null && ((PlayerCharacter) obj).getId() != AccountManager.getPlayerId()) {
                    // members of the own nation get a different menu
                    int menuType = AccountManager.player.getNationId() == nation.id ? 5 : 8;
                    PlayerCharacter.showMenu(menuScreen, (MapItem) (PlayerCharacter) obj, menuType);
                    return;
                }
                return;

            case 7704:
                // Id 7704 always opens menu type 6 for the given member, with no own-player check.
                PlayerCharacter.showMenu(menuScreen, (MapItem) (PlayerCharacter) obj, 6);
                return;

            case 7714: {
                // vector holds the labels shown and vector2 the matching payloads at the same
                // positions, so both must grow together.
                Vector vector = new Vector();
                Vector vector2 = new Vector();
                for (int i3 = 0; i3 < GameTables.titles.length; i3++) {
                    // Title index 3 is offered only to an officer of this nation. For example,
                    // with five titles and a non-officer player, payloads 0, 1, 2 and 4 are
                    // listed, followed by the closing entry.
                    if (i3 != 3 || nation.isOfficer((MapItem) AccountManager.player)) {
                        vector.addElement(GameTables.titles[i3]);
                        vector2.addElement(new Integer(i3));
                    }
                }
                // The last entry uses the shared string 4 with a null payload, so picking it
                // returns no title index.
                vector.addElement(Strings.get(4));
                vector2.addElement(null);

                // Tag 19 marks this menu's results for the handler, which receives the payload
                // vector alongside the labels.
                MenuScreen.showChoiceMenu(Util.toArray(vector), vector2, -1, getInstance(), (byte) 19, menuScreen);
                return;
            }

            case 7715: {
                Vector vector3 = new Vector();
                Vector vector4 = new Vector();
                // The first entry's label is a literal string with payload 0. Each addOption call
                // appends a label and its payload as a pair.
                vector3.addElement("Tất cả");
                vector4.addElement(new Integer(0));
                // Rank names are listed in the order 1 to 4, then 10 and 11, then 5 to 9. The
                // payload is the rank number, not the position in the menu.
                Util.addOption(vector3, GameTables.getRankName((byte) 1), vector4, 1);
                Util.addOption(vector3, GameTables.getRankName((byte) 2), vector4, 2);
                Util.addOption(vector3, GameTables.getRankName((byte) 3), vector4, 3);
                Util.addOption(vector3, GameTables.getRankName((byte) 4), vector4, 4);
                Util.addOption(vector3, GameTables.getRankName((byte) 10), vector4, 10);
                Util.addOption(vector3, GameTables.getRankName((byte) 11), vector4, 11);
                Util.addOption(vector3, GameTables.getRankName((byte) 5), vector4, 5);
                Util.addOption(vector3, GameTables.getRankName((byte) 6), vector4, 6);
                Util.addOption(vector3, GameTables.getRankName((byte) 7), vector4, 7);
                Util.addOption(vector3, GameTables.getRankName((byte) 8), vector4, 8);
                Util.addOption(vector3, GameTables.getRankName((byte) 9), vector4, 9);
                // The closing entry carries payload -1, unlike the title menu, which uses null.
                Util.addOption(vector3, Strings.get(4), vector4, -1);

                MenuScreen.showChoiceMenu(Util.toArray(vector3), vector4, -1, getInstance(), (byte) 20, menuScreen);
                return;
            }

            case 7718:
                // Each of these ids stores sort mode 0 to 3 on the nation. paginator.reset() then
                // reloads the list from the start in that order.
                nation.sortMode = 0;
                paginator.reset();
                return;

            case 7719:
                nation.sortMode = 1;
                paginator.reset();
                return;

            case 7720:
                nation.sortMode = 2;
                paginator.reset();
                return;

            case 7721:
                nation.sortMode = 3;
                paginator.reset();
                return;

            case 7722:
                Nation.toggleRecruit(menuScreen, nation, true);
                return;

            case 7723:
                Nation.toggleRecruit(menuScreen, nation, false);
                return;

            case 7903:
                // Toggles the open flag by passing its negation. The panel is redrawn only if
                // setOpen returns true.
                if (!nation.setOpen(!nation.open)) {
                    return;
                }
                MenuScreen.refreshNationPanel(menuScreen, nation, false);
                return;

            case 7904: {
                // If Access.checkReady() fails, the command returns without a message. If the
                // player is not this nation's king, an alert is shown instead.
                if (!Access.checkReady()) {
                    return;
                }
                if (!nation.isKing((MapItem) AccountManager.player)) {
                    MenuScreen.showAlert("Mi không phải quốc vương, không có quyền thao tác!");
                    return;
                }
                ScrollList tabList = menuScreen.getList(7402);
                if (tabList != null) {
                    // The command moves the tab selection to widget 7405 and redraws, then
                    // refreshes the paginator, which matches what tab 7405 does itself.
                    tabList.setSelectedWidget(menuScreen.getWidget(7405));
                    MenuScreen.refreshNationPanel(menuScreen, nation, true);
                    paginator.refresh();
                    return;
                }
                break;
            }

            case 7905:
                if (nation.requestAlliance()) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, false);
                    return;
                }
                break;

            case 7906:
                if (nation.cancelAlliance()) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, false);
                    return;
                }
                break;

            case 7910: {
                ScrollList orderList = menuScreen.getList(7907);
                // Each order row's data is a Boolean. True blocks the order with an alert, and no
                // order type is read.
                boolean z = (Boolean) orderList.getItem(orderList.index).getData();
                if (z) {
                    MenuScreen.showAlert("Chỉ Lệnh Thư đang hồi phục, hãy đợi!");
                    return;
                }
                // The order type for the selected row picks the call. Type 1 issues a normal
                // order, type 3 opens nation tab 1 instead of ordering, 9 and 10 use their own
                // calls, and any other type goes to issueGeneralOrder.
                byte b = nation.getOrderType(orderList.index);
                if (b == 1) {
                    if (nation.issueOrder(b)) {
                        MenuScreen.refreshNationPanel(menuScreen, nation, true);
                        return;
                    }
                    break;
                }
                if (b == 3) {
                    MenuScreen.openNationTab(menuScreen, nation, (byte) 1);
                    return;
                }
                if (b == 9) {
                    if (nation.issueSpecialOrder(b)) {
                        MenuScreen.refreshNationPanel(menuScreen, nation, true);
                        return;
                    }
                    break;
                }
                if (b == 10) {
                    if (nation.issueRecallOrder()) {
                        MenuScreen.refreshNationPanel(menuScreen, nation, true);
                        return;
                    }
                    break;
                }
                if (nation.issueGeneralOrder(b)) {
                    MenuScreen.refreshNationPanel(menuScreen, nation, true);
                    return;
                }
                break;
            }

            case 10501:
                MenuScreen.showNationRecords(nation, (byte) 0);
                return;

            case 10502:
                MenuScreen.showNationRecords(nation, (byte) 1);
                return;

            case 10503:
                MenuScreen.showNationRecordDetail(nation, menuScreen, (byte) 1, -1);
                return;

            case 10508:
                // The selected record's data is an int array whose first element is passed as the
                // record id. Nothing happens without a selection.
                if (recordList != null && recordList.selected != null) {
                    MenuScreen.showNationRecordDetail(nation, menuScreen, (byte) 0, ((int[]) recordList.selected.getData())[0]);
                    return;
                }
                break;

            case 30035:
                // The boolean passed to setMemberRole is the only difference between 30035 and
                // 30036, and obj must be the member.
                Nation.setMemberRole(menuScreen, nation, (PlayerCharacter) obj, true);
                return;
            case 30036:
                Nation.setMemberRole(menuScreen, nation, (PlayerCharacter) obj, false);
                return;
            default:
                // Unhandled ids reach the generic handleCommand only with a character target.
                // Otherwise they are ignored.
                if (obj instanceof PlayerCharacter) {
                    handleCommand(menuScreen, i, (MapItem) obj);
                }
                break;
        }
    }

    /**
     * Only action code 0 is handled: the selected widget's index goes to handleTownEvent.
     */
    private static void handleTownMenu(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }
            handleTownEvent(menuScreen, widget.getIndex());
        }
    }

    /**
     * Handles town screen widget ids. It needs a non-null paginator and nation even for ids that
     * do not use the nation.
     */
    public static void handleTownEvent(MenuScreen menuScreen, int i) {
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
            // 902 and 903 go to the generic handleCommand without a target, then the switch ends.
            case 902:
            case 903:
                handleCommand(menuScreen, i, null);
                break;

            case 14002:
            case 14003:
            case 14004:
                MenuScreen.refreshTownPanel(menuScreen, nation, true);
                // The flag passed to loadCached is false here and true on the trade screen. The
                // clicked id picks the cached page.
                paginator.loadCached(i, false);
                return;

            case 14008: {
                // Role list 14001 decides how the pending object is treated. For roles 14002 and
                // 14003 it is cast to PlayerCharacter and opens menu type 12, for role 14004 it is
                // cast to Nation and its details are shown, and any other role does nothing.
                ScrollList roleList = menuScreen.getList(14001);
                if (roleList != null && roleList.selected != null) {
                    int index = roleList.selected.getIndex();
                    if (index != 14002 && index != 14003) {
                        if (index == 14004) {
                            MenuScreen.showNationDetail(menuScreen, (Nation) findPendingObject(menuScreen));
                            return;
                        }
                        break;
                    }
                    PlayerCharacter.showMenu(menuScreen, (MapItem) (PlayerCharacter) findPendingObject(menuScreen), 12);
                    return;
                }
                return;
            }

            case 14090: {
                // The pending object is cast to Nation without checking the role list. Nothing is
                // shown when the list has no selection.
                Nation nation2 = (Nation) findPendingObject(menuScreen);
                if (nation2 != null) {
                    Nation.showNationById(nation2.id);
                    return;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns the data of the selected row in list 14007, or null when the list is missing or has
     * no selection.
     */
    private static Object findPendingObject(MenuScreen menuScreen) {
        ScrollList list = menuScreen.getList(14007);
        if (list != null && list.selected != null) {
            return list.selected.getData();
        }
        return null;
    }

    /**
     * Code 134 redraws the trade panel, and code 0 forwards the chosen widget to handleTradeEvent.
     * The nation is passed to the redraw unchecked.
     */
    private static void handleTownAction(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }

        Nation nation = paginator.getStore();
        if (i == 134) {
            MenuScreen.refreshTradePanel(menuScreen, nation, false);
            return;
        }
        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }
            handleTradeEvent(menuScreen, widget.getIndex());
        }
    }

    /**
     * Handles trade screen widget ids. Most cases act on the nation selected in list 14202 (the
     * trade target) or list 14206 (the trade source), read through the helpers below.
     */
    public static void handleTradeEvent(MenuScreen menuScreen, int i) {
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
            case 902:
            case 903:
                handleCommand(menuScreen, i, null);
                break;
            case 14102:
                // Trade data is requested before the redraw, as in the nation panel's refresh
                // cases.
                Nation.requestTrades(nation);
                MenuScreen.refreshTradePanel(menuScreen, nation, true);
                return;
            case 14103:
            case 14104:
            case 14105:
                MenuScreen.refreshTradePanel(menuScreen, nation, true);
                paginator.loadCached(i, true);
                return;
            case 14204:
                Nation.openTradeBuy(nation, menuScreen);
                return;
            case 14209:
                Nation.openTradeSell(nation, menuScreen);
                return;
            case 14210: {
                ScrollList partnerList = menuScreen.getList(14205);
                // The partner comes from list 14205, or null when nothing is selected there.
                // showTradePartner receives that null too.
                MenuScreen.showTradePartner(partnerList != null && partnerList.selected != null ? (Nation) partnerList.selected.getData() : null, menuScreen);
                return;
            }
            case 14215:
                MenuScreen.showTradeTarget(findTradeTarget(menuScreen), menuScreen);
                return;
            case 14218:
                // 14218 and 14219 differ only in the boolean passed to answerTrade. The target may
                // be null if nothing is selected.
                Nation.answerTrade(nation, findTradeTarget(menuScreen), true, menuScreen);
                return;
            case 14219:
                Nation.answerTrade(nation, findTradeTarget(menuScreen), false, menuScreen);
                return;
            case 14220: {
                Nation nation2 = findTradeTarget(menuScreen);
                if (nation2 != null) {
                    Nation.showNationById(nation2.id);
                    return;
                }
                break;
            }
            case 14223:
                MenuScreen.showNationInfo(findTradeSource(menuScreen));
                return;
            case 14224: {
                Nation nation3 = findTradeSource(menuScreen);
                if (nation3 != null) {
                    // The proposal is made from the selected source nation to the screen's own
                    // nation, in that argument order.
                    Nation.proposeTrade(nation3, nation);
                    return;
                }
                break;
            }
            case 14290: {
                Nation nation4 = findTradeTarget(menuScreen);
                if (nation4 != null) {
                    // Shows the target's alliance rather than the target itself, looked up by
                    // allianceId.
                    Nation.showNationById(nation4.allianceId);
                    return;
                }
                break;
            }
            case 30107:
                Nation.cancelTrade(nation, findTradeTarget(menuScreen), menuScreen);
                return;
            case 30108:
                Nation.acceptTrade(nation, findTradeTarget(menuScreen), menuScreen);
                return;
            case 30110:
                Nation.reportTrade(findTradeTarget(menuScreen));
                return;
            default:
                break;
        }
    }

    /**
     * Returns the nation selected in list 14202, or null.
     */
    private static Nation findTradeTarget(MenuScreen menuScreen) {
        ScrollList list = menuScreen.getList(14202);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getData();
        }
        return null;
    }

    /**
     * Returns the nation selected in list 14206, or null.
     */
    private static Nation findTradeSource(MenuScreen menuScreen) {
        ScrollList list = menuScreen.getList(14206);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getData();
        }
        return null;
    }

    /**
     * Codes 131 to 133 act on the land panel directly (redraw, detail, paginator update). Code 0
     * forwards the selected widget index to handleLandEvent.
     */
    private static void handleLandMenu(MenuScreen menuScreen, int i) {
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

        if (i == 131) {
            MenuScreen.refreshLandPanel(menuScreen, nation, false);
            return;
        }
        if (i == 132) {
            MenuScreen.showLandDetail(menuScreen, nation);
            return;
        }
        if (i == 133) {
            paginator.update();
            return;
        }
        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }
            handleLandEvent(menuScreen, widget.getIndex());
        }
    }

    /**
     * Acts only while the screen's id is 136. Any other screen returns before the paginator is
     * read, so the same ids can be reused elsewhere.
     */
    public static void handleLandEvent(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        if (menuScreen.getScreenId() != 136) {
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
            case 13623:
                MenuScreen.refreshLandList(menuScreen, nation, true);
                return;
            // Same redraw as 13623, followed by a paginator refresh. 13625 instead requests land
            // data before the redraw.
            case 13624:
                MenuScreen.refreshLandList(menuScreen, nation, true);
                paginator.refresh();
                return;
            case 13625:
                Nation.requestLands(nation);
                MenuScreen.refreshLandList(menuScreen, nation, true);
                return;
            case 13626: {
                // Focus is reset before the log list jumps to its lastIndex row.
                MenuScreen.resetFocus();
                ScrollList logList = menuScreen.getList(13630);
                if (logList != null) {
                    logList.select(logList.lastIndex);
                    return;
                }
                break;
            }
            case 13628:
                Nation.showLandHelp();
                return;
            case 13629:
                MenuScreen.showLandRecords(nation, (byte) 1);
                return;
            case 13803:
                MenuScreen.showLandOptions(menuScreen);
                return;
            case 13805:
                Nation.toggleLandSale(nation, true, menuScreen);
                return;
            case 13806:
                Nation.toggleLandSale(nation, false, menuScreen);
                return;
            case 13807:
                PlayerCharacter.showMenu(menuScreen, findSelectedUnit(menuScreen), 10);
                return;
            case 13808:
                PlayerCharacter.showMenu(menuScreen, findSelectedUnit(menuScreen), 11);
                return;
            case 13810:
                // landFilter values 1 to 3 replace the current filter. paginator.reset() reloads
                // the list under it.
                nation.landFilter = 1;
                paginator.reset();
                return;
            case 13811:
                nation.landFilter = 2;
                paginator.reset();
                return;
            case 13812:
                nation.landFilter = 3;
                paginator.reset();
                return;
            case 13904: {
                // The selected caravan's description is shown as text. Nothing is shown when list
                // 13901 has no selection.
                Equipment caravan = findCaravan(menuScreen);
                if (caravan != null) {
                    MenuScreen.showText(Strings.get(15), caravan.describe(false), 6, true);
                    return;
                }
                break;
            }
            case 13905:
                MenuScreen.showEquipment(menuScreen, findCaravan(menuScreen));
                return;
            case 30035:
                // 30035 and 30036 differ only in the boolean passed to assignLandUnit, applied to
                // the unit selected in list 13801.
                Nation.assignLandUnit(nation, findSelectedUnit(menuScreen), true, menuScreen);
                return;
            case 30036:
                Nation.assignLandUnit(nation, findSelectedUnit(menuScreen), false, menuScreen);
                return;
            case 30103:
                Nation.useEquipment(nation, findCaravan(menuScreen), menuScreen);
                return;
            case 30104:
                Nation.recallUnit(findSelectedUnit(menuScreen), menuScreen);
                return;
            default:
                // Any other id is passed to the generic handleCommand with the selected unit,
                // which may be null.
                handleCommand(menuScreen, i, findSelectedUnit(menuScreen));
                break;
        }
    }

    /**
     * Returns the Equipment selected in list 13901, or null.
     */
    private static Equipment findCaravan(MenuScreen menuScreen) {
        ScrollList list = menuScreen.getList(13901);
        if (list != null && list.selected != null) {
            return (Equipment) list.selected.getData();
        }
        return null;
    }

    /**
     * Returns the MapItem selected in list 13801, or null.
     */
    private static MapItem findSelectedUnit(MenuScreen menuScreen) {
        ScrollList list = menuScreen.getList(13801);
        if (list != null && list.selected != null) {
            return (MapItem) list.selected.getData();
        }
        return null;
    }

    /**
     * Handles siege request widgets for code 0 only. Here the paginator supplies a Siege through
     * getOptions() instead of a Nation.
     */
    private static void handleAllianceMenu(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }

            int visit = widget.getIndex();
            Paginator paginator = menuScreen.getPaginator();
            if (paginator == null) {
                return;
            }

            Siege siege = paginator.getOptions();
            if (siege == null) {
                return;
            }

            switch (visit) {
                case 14306:
                    MenuScreen.refreshSiegePanel(menuScreen);
                    return;
                case 14307:
                    // Accepting or rejecting a request is followed by a panel redraw, so the
                    // handled request is reflected at once.
                    Siege.acceptRequest(siege);
                    MenuScreen.refreshSiegePanel(menuScreen);
                    return;
                case 14315: {
                    ItemList itemList = null;
                    ScrollList list = menuScreen.getList(14304);
                    if (list != null && list.selected != null) {
                        // The selected row holds an ItemList. Its current item's id is shown, or
                        // -1 when it has no current item.
                        itemList = (ItemList) list.selected.getData();
                    }
                    if (itemList != null) {
                        AccountManager.showItem(itemList.current == null ? -1 : itemList.current.getId());
                    }
                    break;
                }
                case 14316:
                    Siege.rejectRequest(siege);
                    MenuScreen.refreshSiegePanel(menuScreen);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Only action code 0 is handled: the selected widget index goes to handleRankingEvent.
     */
    private static void handleRankingMenu(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        if (i == 0) {
            Widget widget = menuScreen.getSelectedWidget();
            if (widget == null) {
                return;
            }
            handleRankingEvent(menuScreen, widget.getIndex());
        }
    }

    /**
     * Acts only while the screen's id is 135. The Diplomacy selected in list 13501 is read before
     * the switch and may be null.
     */
    public static void handleRankingEvent(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        if (menuScreen.getScreenId() != 135) {
            return;
        }

        Diplomacy diplomacy = null;
        ScrollList list = menuScreen.getList(13501);
        if (list != null && list.selected != null) {
            diplomacy = (Diplomacy) list.selected.getData();
        }
        switch (i) {
            case 30066: {
                // Nothing is sent unless Access.checkReady() passes and a row is selected.
                if (Access.checkReady() && diplomacy != null) {
                    Packet request = PacketFactory.createUseRequest(diplomacy.typeId);
                    // The reply is read only if send returns true. A negative result shows the
                    // packet's message as an error. Otherwise the title replaces %U in the success
                    // text.
                    if (PacketFactory.send(request)) {
                        Packet current = PacketFactory.getCurrent();
                        if (current != null) {
                            if (current.getResult() < 0) {
                                MenuScreen.showError(current.getMessage());
                            } else {
                                MenuScreen.showAlert(GameUtil.fillPlaceholder("Dùng kế mưu %U thành công ", diplomacy.getTitle()));
                            }
                        }
                    }
                }
                return;
            }
            case 30067:
                if (diplomacy != null) {
                    // Shows the selected entry's details as text. Nothing is shown without a
                    // selection.
                    MenuScreen.showText(Strings.get(15), diplomacy.getDetails(), 20, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submits the row selected in list 13201 to the parent screen using the paginator's writer,
     * then closes this screen.
     */
    private static void handleSiegeMenu(MenuScreen menuScreen, int i) {
        if (menuScreen == null) {
            return;
        }

        Paginator paginator = menuScreen.getPaginator();
        if (paginator == null) {
            return;
        }

        MenuScreen parent = menuScreen.getParentScreen();

        // Only code 0 with no selected widget stops early. Every other code goes on to the list
        // check.
        if (i == 0 && menuScreen.getSelectedWidget() == null) {
            return;
        }

        ScrollList list = menuScreen.getList(13201);
        // Nothing is submitted or closed unless list 13201 has a selection. The list's index, not
        // the selected widget, is what is passed on.
        if (list != null && list.selected != null) {
            Siege.submitSelection(parent, list.index, paginator.getWriter());
            menuScreen.close();
        }
    }

}
