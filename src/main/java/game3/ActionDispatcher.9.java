package game3;
import java.util.Vector;

public final class ActionDispatcher implements Session {
    private static ActionDispatcher instance;

    /**
     * Handles city-screen events: action 1 closes back to the parent, 50 pages forward, 118 runs
     * the command of the row selected in list 7402, and 0 routes the focused widget by its list id
     * and its own id. Any missing screen, user data or Nation ends the call silently.
     */
    private static void handleCityCommand(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        // This reads the context from getUserData, while every other handler here uses
        // getWindowData; executeCityAction reads getWindowData, so both must yield the same
        // PageBrowser for commands from this screen to run.
        PageBrowser screenContext = (PageBrowser) screen.getUserData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        if (action == 1) {
            Screen parent = screen.getParent();
            if (parent != null) {
                // The parent is reloaded with root 50 before this screen is marked dirty, so the
                // parent is rebuilt first.
                parent.loadRoot(50);
            }
            screen.markDirty();
            return;
        } else if (action == 50) {
            screenContext.showNextPage();
            return;
        } else {
            if (action == 118) {
                // Unlike case 0, there is no null check on the grid or its selection; the action
                // assumes list 7402 exists and has a selected row.
                GridList grid = screen.getInputCell(7402);
                executeCityAction(grid.selected.getId(), screen, (Object) null);
                return;
            }
            // Action 0 means the focused widget was activated. Its id is both the command id and,
            // through its grid, the source list that picks the branch.
            if (action == 0) {
                Widget widget = screen.getCurrentCell();
                if (widget == null) {
                    return;
                }
                int id = widget.getId();
                // A blocked id stops here, before any list-specific routing, so blocking covers
                // every branch below.
                if (screenContext.isBlocked(id)) {
                    return;
                }
                GridList grid = widget.getGrid();
                // -1 marks a widget with no grid, so none of the list-specific branches match.
                int listId = -1;
                if (grid != null) {
                    listId = grid.getId();
                }
                if (listId == 7402) {
                    // When the widget is still the previously focused cell, this does nothing.
                    // Selecting the same row in list 7402 twice does not run its command again.
                    if (widget == screen.getOldCell()) {
                        return;
                    }
                    executeCityAction(id, screen, (Object) null);
                    return;
                }
                if (listId == 7702) {
                    // The member index is checked against the members vector before elementAt,
                    // which would throw on a stale or negative index.
                    if (MathUtil.isOutOfRange(grid.selectedIndex, cityState.members)) {
                        return;
                    }
                    Player2 selected = (Player2) cityState.members.elementAt(grid.selectedIndex);
                    // These cases use break, not return, so after a member action control falls
                    // through to the later checks. None of their ids appear there, so nothing runs
                    // twice.
                    switch (id) {
                        case 7703:
                        case 7704:
                        case 30035:
                        case 30036:
                            executeCityAction(id, screen, selected);
                            break;
                    }
                }
                // Unlike 7702, ids other than 7910 from list 7907 are not rejected here and still
                // reach the general switch below.
                if (listId == 7907) {
                    switch (id) {
                        case 7910:
                            executeCityAction(id, screen, (Object) null);
                            return;
                    }
                }
                if (listId == 7504) {
                    switch (id) {
                        case 7507:
                        case 7508:
                        case 7509:
                            executeCityAction(id, screen, (Object) null);
                            break;
                    }
                }
                // This general switch runs for any list id, including -1, so these commands work
                // from any list and from standalone widgets.
                switch (id) {
                    case 7429:
                    case 7430:
                    case 7431:
                    case 7447:
                        executeCityAction(id, screen, (Object) null);
                        return;
                    case 7714:
                    case 7715:
                    case 7718:
                    case 7719:
                    case 7720:
                    case 7721:
                    case 7722:
                    case 7723:
                        executeCityAction(id, screen, (Object) null);
                        break;
                    case 7903:
                    case 7904:
                    case 7905:
                    case 7906:
                        executeCityAction(id, screen, (Object) null);
                        return;
                    case 10501:
                    case 10502:
                    case 10503:
                    case 10508:
                        executeCityAction(id, screen, (Object) null);
                        return;
                }
            }
        }
    }

    /**
     * Runs one city command against the Nation held by the screen's PageBrowser. Input is a
     * Player2 for the member commands 7703, 7704, 30035 and 30036, and null otherwise. Unknown ids
     * with a Player2 input go to handleCommand.
     */
    public static final void executeCityAction(int commandId, Screen screen, Object input) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        // Both lists are looked up for every command but are only used by 7507 to 7509 and 10508.
        // 7507 to 7509 index listNation without a null check.
        GridList listNation = screen.getInputCell(7504);
        GridList listMiss = screen.getInputCell(10504);
        switch (commandId) {
            case 7403:
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7404:
                Nation.ensureLoaded(cityState);
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7405:
                Screen.bindUnitDetails(screen, cityState, true);
                screenContext.showNextPage();
                return;
            case 7406:
                Nation.loadMissions(cityState);
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7407:
                {
                    Nation.ensureLoaded(cityState);
                    Nation.loadNation(cityState, (byte) 2);
                    Screen.bindUnitDetails(screen, cityState, true);
                    return;
                }
            case 7429:
                if (cityState.requestEditNotice()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7430:
                {
                    Nation.tryEnter(cityState, screen);
                    return;
                }
            case 7431:
                cityState.requestJoin();
                return;
            case 7447:
                Screen.openStateAction(screen, cityState, (byte) 0);
                return;
            case 7507:
                // When demolish or upgrade reports false, the view is left as it was. The break
                // then skips the default branch.
                if (cityState.demolishBuilding(listNation.selectedIndex)) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7508:
                if (cityState.upgradeBuilding(listNation.selectedIndex)) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7509:
                Screen.createInputWindow("Thông tin kiến trúc ", cityState.describeUpgrade(listNation.selectedIndex, false), 6, (byte) -1, true);
                return;
            case 7703:
                if (input != null) {
                    Player2 viewing = (Player2) input;
                    // Acting on one's own entry does nothing; the player menu is shown only for
                    // other members.
                    if (viewing.getOwnerId() == ActionDispatcher2.getPlayerId()) {
                        return;
                    }
                    // Menu flags: 5 when the viewing player's index equals this nation's id, 8
                    // otherwise. 7704 always uses 6.
                    int flags = 8;
                    if (ActionDispatcher2.player.getIndex() == cityState.nationId) {
                        flags = 5;
                    }
                    Player2.showPlayerMenu(screen, (MapObject) viewing, flags);
                    return;
                }
                return;
            case 7704:
                Player2.showPlayerMenu(screen, (MapObject) ((Player2) input), 6);
                return;
            case 7714:
                Vector needsItems = new Vector();
                Vector needsValues = new Vector();
                for (int i = 0; i < GameData.statusNames.length; i++) {
                    // Status index 3 is listed only when the current player is privileged in this
                    // nation. All other statuses are always offered.
                    if (i != 3 || cityState.isPrivileged((MapObject) ActionDispatcher2.player)) {
                        needsItems.addElement(GameData.statusNames[i]);
                        needsValues.addElement(new Integer(i));
                    }
                }
                // The last entry pairs a text with a null value, so the list handler can tell it
                // apart from a real status index.
                needsItems.addElement(TextTables.getText(4));
                needsValues.addElement((Object) null);
                // Result code 19 tells this dispatcher, as the Session, that the pick belongs to
                // the status list. 7715 uses 20.
                Screen.createListWindow(MathUtil.toStringArray(needsItems), needsValues, -1, getInstance(), (byte) 19, screen);
                return;
            case 7715:
                Vector policyItems = new Vector();
                Vector policyValues = new Vector();
                // Entry 0 covers every rank. The rank ids that follow are not in numeric order: 10
                // and 11 come between 4 and 5, and that order is the display order.
                policyItems.addElement("Tất cả");
                policyValues.addElement(new Integer(0));
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 1), policyValues, 1);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 2), policyValues, 2);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 3), policyValues, 3);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 4), policyValues, 4);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 10), policyValues, 10);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 11), policyValues, 11);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 5), policyValues, 5);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 6), policyValues, 6);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 7), policyValues, 7);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 8), policyValues, 8);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 9), policyValues, 9);
                MathUtil.addOption(policyItems, TextTables.getText(4), policyValues, -1);
                Screen.createListWindow(MathUtil.toStringArray(policyItems), policyValues, -1, getInstance(), (byte) 20, screen);
                return;
            case 7718:
                // Cases 7718 to 7721 set mode 0 to 3. The context is then reset so the list is
                // rebuilt with the new mode.
                cityState.mode = 0;
                screenContext.reset();
                return;
            case 7719:
                cityState.mode = 1;
                screenContext.reset();
                return;
            case 7720:
                cityState.mode = 2;
                screenContext.reset();
                return;
            case 7721:
                cityState.mode = 3;
                screenContext.reset();
                return;
            case 7722:
                {
                    Nation.handleAllRequests(screen, cityState, true);
                    return;
                }
            case 7723:
                {
                    Nation.handleAllRequests(screen, cityState, false);
                    return;
                }
            case 7903:
                // The request asks for the opposite of the current allied flag; the view is
                // rebound only when the request returns true.
                if (!cityState.requestSetOpen(!cityState.allied)) {
                    return;
                }
                Screen.bindUnitDetails(screen, cityState, false);
                return;
            case 7904:
                {
                    // The readiness check comes before the monarch check, so the permission error
                    // only shows once the connection is ready.
                    if (!ConnectCheck.checkReady()) {
                        return;
                    }
                    if (!cityState.isMonarchOf((MapObject) ActionDispatcher2.player)) {
                        Screen.createErrorWindow("Mi không phải quốc vương, không có quyền thao tác!");
                        return;
                    }
                    GridList membersList = screen.getInputCell(7402);
                    if (membersList != null) {
                        // Selects cell 7405 in the member list and binds it, then pages forward.
                        // This matches what 7405 itself does.
                        membersList.setSelectedCell(screen.getCell(7405));
                        Screen.bindUnitDetails(screen, cityState, true);
                        screenContext.showNextPage();
                        return;
                    }
                    break;
                }
            case 7905:
                if (cityState.isGhost()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7906:
                if (cityState.isSupremeLeader()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7910:
                {
                    GridList decreeList = screen.getInputCell(7907);
                    // Each decree cell's value is a Boolean that is true while that decree is
                    // still recovering. A recovering decree is refused before its type is read.
                    boolean rebuilding = ((Boolean) decreeList.getCellAt(decreeList.selectedIndex).getValue()).booleanValue();
                    if (rebuilding) {
                        Screen.createErrorWindow("Chỉ Lệnh Thư đang hồi phục, hãy đợi!");
                        return;
                    }
                    // The decree type at the selected index picks the request: 1 rename, 3 state
                    // action, 9 prestige, 10 reset, anything else the generic decree.
                    byte selectedDecree = cityState.byteAt(decreeList.selectedIndex);
                    if (selectedDecree == 1) {
                        if (cityState.requestRename(selectedDecree)) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (selectedDecree == 3) {
                        Screen.openStateAction(screen, cityState, (byte) 1);
                        return;
                    } else if (selectedDecree == 9) {
                        if (cityState.boostPrestige(selectedDecree)) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (selectedDecree == 10) {
                        if (cityState.resetNation()) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (cityState.useDecree(selectedDecree)) {
                        Screen.bindUnitDetails(screen, cityState, true);
                        return;
                    }
                    break;
                }
            case 10501:
                Screen.openCountryCommand(cityState, (byte) 0);
                return;
            case 10502:
                Screen.openCountryCommand(cityState, (byte) 1);
                return;
            case 10503:
                Screen.sendMessage(cityState, screen, (byte) 1, -1);
                return;
            case 10508:
                if (listMiss != null && listMiss.selected != null) {
                    // A mission row's value is an int array whose first element is passed as the
                    // spoil level index.
                    int spoilLevelIndex = ((int[]) (int[]) listMiss.selected.getValue())[0];
                    Screen.sendMessage(cityState, screen, (byte) 0, spoilLevelIndex);
                    return;
                }
                break;
            case 30035:
                {
                    Nation.handleRequest(screen, cityState, (Player2) input, true);
                    return;
                }
            case 30036:
                {
                    Nation.handleRequest(screen, cityState, (Player2) input, false);
                    return;
                }
            default:
                // Unlisted ids are passed to handleCommand only when input is a Player2. With null
                // or any other input they do nothing.
                if (input instanceof Player2) {
                    handleCommand(screen, commandId, (MapObject) input);
                    break;
                }
                break;
        }
    }

    private static void handleMenuEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleSelectionCommand(screen, widget.getId());
        }
    }

    /**
     * Commands 902 and 903 go to handleCommand with no target. 14002 to 14004 switch the selection
     * tab. 14008 opens a player menu for rows 14002 and 14003, or a country view for row 14004.
     */
    public static void handleSelectionCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 902:
            case 903:
                handleCommand(screen, commandId, (MapObject) null);
                break;
            case 14002:
            case 14003:
            case 14004:
                Screen.refreshAssignments(screen, cityState, true);
                // The tab id itself is passed as the cache key, with false here and true in the
                // build view's equivalent.
                screenContext.selectCacheEntry(commandId, false);
                return;
            case 14008:
                GridList list = screen.getInputCell(14001);
                if (list != null && list.selected != null) {
                    int selId = list.selected.getId();
                    if (selId == 14002 || selId == 14003) {
                        // Rows 14002 and 14003 hold Player2 values in list 14007, while row 14004
                        // holds Nation values. The cast must match the active tab.
                        Player2.showPlayerMenu(screen, (MapObject) ((Player2) getSelectionValue(screen)), 12);
                        return;
                    } else if (selId == 14004) {
                        Screen.showCountryView(screen, (Nation) getSelectionValue(screen));
                        return;
                    }
                }
                break;
            case 14090:
                Nation cityAt = (Nation) getSelectionValue(screen);
                if (cityAt != null) {
                    Nation.loadFull(cityAt.nationId);
                    return;
                }
                break;
        }
    }

    /**
     * Returns the value of the selected row in list 14007, or null when the list is missing or has
     * no selection.
     */
    private static Object getSelectionValue(Screen host) {
        GridList list = host.getInputCell(14007);
        if (list != null && list.selected != null) {
            return list.selected.getValue();
        }
        return null;
    }

    private static void handleBuildEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        // Unlike the other handlers, cityState is not null-checked before action 134; updateTabs
        // then receives whatever getCacheStore returned.
        if (action == 134) {
            Screen.updateTabs(screen, cityState, false);
            return;
        } else if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleBuildCommand(screen, widget.getId());
        }
    }

    public static void handleBuildCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 902:
            case 903:
                handleCommand(screen, commandId, (MapObject) null);
                break;
            case 14102:
                Nation.loadAllianceInfo(cityState);
                Screen.updateTabs(screen, cityState, true);
                return;
            case 14103:
            case 14104:
            case 14105:
                Screen.updateTabs(screen, cityState, true);
                screenContext.selectCacheEntry(commandId, true);
                return;
            case 14204:
                Nation.leaveAlliance(cityState, screen);
                return;
            case 14209:
                Nation.createAlliance(cityState, screen);
                return;
            case 14210:
                GridList list = screen.getInputCell(14205);
                Nation allianceAt = null;
                if (list != null && list.selected != null) {
                    allianceAt = (Nation) list.selected.getValue();
                }
                // allianceAt may be null when nothing is selected. It is passed on regardless.
                Screen.showUnitStats(allianceAt, screen);
                return;
            case 14215:
                Screen.showUnitDetail(getSourceCity(screen), screen);
                return;
            case 14218:
                Nation.respondAlliance(cityState, getSourceCity(screen), true, screen);
                return;
            case 14219:
                Nation.respondAlliance(cityState, getSourceCity(screen), false, screen);
                return;
            case 14220:
                {
                    Nation cityAt = getSourceCity(screen);
                    if (cityAt != null) {
                        Nation.loadFull(cityAt.nationId);
                        return;
                    }
                    break;
                }
            case 14223:
                Screen.showUnitList(getTargetCity(screen));
                return;
            case 14224:
                {
                    Nation cityAt = getTargetCity(screen);
                    if (cityAt != null) {
                        Nation.requestAlliance(cityAt, cityState);
                        return;
                    }
                    break;
                }
            case 14290:
                {
                    Nation cityAt = getSourceCity(screen);
                    if (cityAt != null) {
                        // 14290 loads the selected source nation's opponentId, while 14220 loads
                        // its own nationId.
                        Nation.loadFull(cityAt.opponentId);
                        return;
                    }
                    break;
                }
            case 30107:
                Nation.expelAlly(cityState, getSourceCity(screen), screen);
                return;
            case 30108:
                Nation.promoteLeader(cityState, getSourceCity(screen), screen);
                return;
            case 30110:
                Nation.notifyRequestSent(getSourceCity(screen));
                return;
        }
    }

    /**
     * Source cities come from list 14202 and targets from list 14206. Both return null when there
     * is no selection.
     */
    private static Nation getSourceCity(Screen host) {
        GridList list = host.getInputCell(14202);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getValue();
        }
        return null;
    }

    private static Nation getTargetCity(Screen host) {
        GridList list = host.getInputCell(14206);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getValue();
        }
        return null;
    }

    private static void handleUnitEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        if (action == 131) {
            Screen.bindUnitList(screen, cityState, false);
            return;
        } else if (action == 132) {
            Screen.bindSideToggles(screen, cityState);
            return;
        } else if (action == 133) {
            screenContext.refresh();
            return;
        } else if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleUnitCommand(screen, widget.getId());
        }
    }

    public static void handleUnitCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        // A child count of 136 identifies the unit screen. Any other screen ignores these
        // commands; the diplomacy handler checks for 135 in the same way.
        if (screen.getChildCount() != 136) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 13623:
                Screen.bindMemberTabs(screen, cityState, true);
                return;
            case 13624:
                Screen.bindMemberTabs(screen, cityState, true);
                screenContext.showNextPage();
                return;
            case 13625:
                Nation.loadBuildingData(cityState);
                Screen.bindMemberTabs(screen, cityState, true);
                return;
            case 13626:
                Screen.openTradeView();
                GridList trades = screen.getInputCell(13630);
                if (trades != null) {
                    // After opening the trade view, list 13630 is moved to its last index.
                    trades.childById(trades.lastIndex);
                    return;
                }
                break;
            case 13628:
                Nation.notifyResult();
                return;
            case 13629:
                Screen.openDialog(cityState, (byte) 1);
                return;
            case 13803:
                Screen.showFilterMenu(screen);
                return;
            case 13805:
                Nation.inviteAll(cityState, true, screen);
                return;
            case 13806:
                Nation.inviteAll(cityState, false, screen);
                return;
            case 13807:
                Player2.showPlayerMenu(screen, getActingUnit(screen), 10);
                return;
            case 13808:
                Player2.showPlayerMenu(screen, getActingUnit(screen), 11);
                return;
            case 13810:
                // Cases 13810 to 13812 set filter modes 1 to 3. Mode 0 cannot be selected from
                // here.
                cityState.filterMode = 1;
                screenContext.reset();
                return;
            case 13811:
                cityState.filterMode = 2;
                screenContext.reset();
                return;
            case 13812:
                cityState.filterMode = 3;
                screenContext.reset();
                return;
            case 13904:
                Equipment userAt = getTargetUnit(screen);
                if (userAt != null) {
                    Screen.createWindowWithType(TextTables.getText(15), userAt.describe(false), 6, true);
                    return;
                }
                break;
            case 13905:
                Screen.showTileInfo(screen, getTargetUnit(screen));
                return;
            case 30035:
                Nation.inviteMember(cityState, getActingUnit(screen), true, screen);
                return;
            case 30036:
                Nation.inviteMember(cityState, getActingUnit(screen), false, screen);
                return;
            case 30103:
                Nation.upgradeBuildingData(cityState, getTargetUnit(screen), screen);
                return;
            case 30104:
                Nation.kickMember(getActingUnit(screen), screen);
                return;
            default:
                // Unlisted commands fall back to handleCommand with the selected member from list
                // 13801, which may be null.
                handleCommand(screen, commandId, getActingUnit(screen));
                break;
        }
    }

    private static Equipment getTargetUnit(Screen host) {
        GridList list = host.getInputCell(13901);
        if (list != null && list.selected != null) {
            return (Equipment) list.selected.getValue();
        }
        return null;
    }

    private static MapObject getActingUnit(Screen host) {
        GridList list = host.getInputCell(13801);
        if (list != null && list.selected != null) {
            return (MapObject) list.selected.getValue();
        }
        return null;
    }

    private static void handleTradeEvent(Screen screen, int action) {
        Screen screen2;
        PageBrowser screenContext;
        Battle2 tradeContext;
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            int commandId = widget.getId();
            screen2 = screen;
            // A missing window data or callback dispatcher ends the call silently; no trade
            // command runs without a Battle2 context.
            if (screen == null || (screenContext = screen2.getWindowData()) == null || (tradeContext = screenContext.getCallbackDispatcher()) == null) {
                return;
            }
            switch (commandId) {
                case 14306:
                    Screen.closeAll(screen2);
                    return;
                case 14307:
                    // The load runs before closeAll, so it is issued while the window is still
                    // open.
                    Battle2.loadTroops(tradeContext);
                    Screen.closeAll(screen2);
                    return;
                case 14315:
                    {
                        MemberGroup selectedGroup = null;
                        GridList groups = screen2.getInputCell(14304);
                        if (groups != null && groups.selected != null) {
                            selectedGroup = (MemberGroup) groups.selected.getValue();
                        }
                        if (selectedGroup != null) {
                            // Opens the screen for the group's selected owner, or -1 when the
                            // group has no selected member.
                            ActionDispatcher2.openScreen(selectedGroup.selected == null ? -1 : selectedGroup.selected.getOwnerId());
                            return;
                        }
                        return;
                    }
                case 14316:
                    Battle2.loadHistory(tradeContext);
                    Screen.closeAll(screen2);
                    return;
                default:
                    return;
            }
        }
    }

    private static void handleDiplomacyEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleDiplomacyCommand(screen, widget.getId());
        }
    }

    public static void handleDiplomacyCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        if (screen.getChildCount() != 135) {
            return;
        }
        // g is null whenever list 13501 has no selection. 30066 checks for that, but 30067
        // dereferences g directly.
        GridList list = screen.getInputCell(13501);
        GeneralInfo g = null;
        if (list != null && list.selected != null) {
            g = (GeneralInfo) list.selected.getValue();
        }
        switch (commandId) {
            case 30066:
                {
                    if (!ConnectCheck.checkReady()) {
                        return;
                    }
                    if (g == null) {
                        return;
                    }
                    if (!PacketFactory.sendSimple(PacketFactory.newSubmitRequest(g.id))) {
                        return;
                    }
                    Packet input = PacketFactory.getCurrentRequest();
                    if (input == null) {
                        return;
                    }
                    // A negative result code is shown as the server's error message. Zero or
                    // positive counts as success.
                    byte resultCode = input.getResultCode();
                    if (resultCode < 0) {
                        Screen.createInfoWindow(input.getErrorMessage());
                        return;
                    } else {
                        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Dùng kế mưu %U thành công ", g.describe()));
                        return;
                    }
                }
            case 30067:
                Screen.createWindowWithType(TextTables.getText(15), g.describeDetailed(), 20, true);
                return;
            default:
                return;
        }
    }

    private static void handleRouteEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser componentList = screen.getWindowData();
        if (componentList == null) {
            return;
        }
        Screen screen2 = screen.getParent();
        // With action 0 the call only returns when there is no focused widget. Every other action
        // still reaches the join below.
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
        }
        GridList mapList = screen.getInputCell(13201);
        if (mapList != null && mapList.selected != null) {
            // Joins the army at the selected map index with the context buffer, then marks this
            // screen dirty so it redraws.
            Battle2.joinArmy(screen2, mapList.selectedIndex, componentList.getBuffer());
            screen.markDirty();
        }
    }
}
