/*
 * Routes button presses from game dialogs to battle, army, shop, achievement, ranking and trophy
 * actions. The private handlers with a cmdId react only to command 0: they read the id of the
 * dialog's current widget and pass it on, either to a public action method or to handling of their
 * own. The public action methods fetch the Panel again from dialog.getViewData() and dispatch on
 * the action id. Many of them hand ids they do not match to handleCommand with a null Piece. The
 * state they share is the selection of item lists that the dialog looks up by button id, such as
 * 13104, 13001, 20408 or 20911.
 */
package game2;

import java.util.Vector;

public final class ActionHandler implements Handler {

    private static ActionHandler instance = null;

    /**
     * Command 0 reads the current widget's id; 30057 leaves the panel's battle, and any other id
     * is forwarded together with the Piece selected in list 13301.
     */
    private static void handleItemCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        // Only command 0 is handled; any other cmdId returns without effect.
        switch (cmdId) {

            case 0: {

                final Widget current = dialog.getCurrent();

                if (current == null) {

                    return;
                }

                final int actionId = current.getId();
                Panel p;

                if (dialog == null || (p = dialog.getViewData()) == null) {

                    return;
                }

                ItemList itemList;

                switch (actionId) {

                    // Leaving needs a passing session check; a failed check returns before
                    // Battle.leaveBattle is reached.
                    case 30057: {

                        if (!SessionCheck.verifySession()) {

                            return;
                        }

                        Battle.leaveBattle(p.getMenuModel());
                        return;
                    }

                    default: {

                        if ((itemList = dialog.getButton(13301)) != null && itemList.selectedItem != null) {

                            // The selected item's value is cast to Piece, so list 13301 must hold
                            // Piece values; a list with no selection is passed over quietly.
                            handleCommand(dialog, actionId, (Piece) itemList.selectedItem.getValue());
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Handles reload and troop-menu refresh requests, and turns an activated widget into an army
     * action id for handleArmyCommand2.
     */
    private static void handleLabelCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        Panel p;

        if ((p = dialog.getViewData()) == null) {
            return;
        }

        // Commands 121 and 122 are tested before the switch, so they act without needing a current
        // widget.
        if (cmdId == 121) {

            p.reload();
            return;
        }

        if (cmdId == 122) {

            Dialog2.updateTroopMenu(dialog, false);
            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget current = dialog.getCurrent();

                if (current == null) {

                    return;
                }

                int actionId = current.getId();

                // When the panel accepts the id as a navigation target, nothing else runs for this
                // press.
                if (p.navigateTo(actionId)) {

                    return;
                }

                // A Label is remapped by its text: text equal to GameStrings entry 79, 155, 156 or
                // 154 becomes 30051, 30063, 30064 or 30062. For example, a label reading
                // GameStrings.getText(155) yields 30063, which handleArmyCommand2 turns into
                // assigning an officer or opening the command screen, depending on the dialog
                // kind.
                if (current instanceof Label) {

                    String text = ((Label) current).getText();

                    if (text.equals(GameStrings.getText(79))) {

                        actionId = 30051;

                    } else if (text.equals(GameStrings.getText(155))) {

                        actionId = 30063;

                    } else if (text.equals(GameStrings.getText(156))) {

                        actionId = 30064;
                    } else if (text.equals(GameStrings.getText(154))) {

                        actionId = 30062;
                    }
                }

                // Widget 13105 is routed to 30068, which shows general info for the selected
                // group; a remapped label can no longer hold 13105 here.
                if (actionId == 13105) {

                    actionId = 30068;
                }

                handleArmyCommand2(dialog, actionId);
                return;
            }
        }
    }

    /**
     * Acts only when the dialog's index is 131 and it has a panel. The dialog kind, read as focus,
     * decides what 30063 does. Ids that no case returns for reach handleCommand with a null Piece.
     */
    public static void handleArmyCommand2(final Dialog2 dialog, int actionId) {

        if (dialog == null) {

            return;
        }

        if (dialog.getIndex() != 131) {

            return;
        }

        final int focus = dialog.getKind();
        Panel p;

        if ((p = dialog.getViewData()) == null) {

            return;
        }

        final ListingGroup group;
        final Battle battle = p.getMenuModel();

        ItemList itemList;

        // The group is null when list 13104 is missing or has no selection. Cases that need a
        // group test it themselves, while 30063 and 30068 pass it on even when it is null.
        group = (itemList = dialog.getButton(13104)) == null || itemList.selectedItem == null
                ? null : (ListingGroup) itemList.selectedItem.getValue();

        switch (actionId) {

            // 13111 and 13112 rebuild the troop menu with true, whereas command 122 in
            // handleLabelCommand passes false.
            case 13111:

            case 13112: {

                Dialog2.updateTroopMenu(dialog, true);
                return;
            }

            // The site comes from p.columnIndex here; handleBuildCommand instead takes it from the
            // selection of map list 13001.
            case 30050: {

                Battle.enlistTroops(dialog, battle, p.columnIndex);
                return;
            }

            // Builds a view for every listed piece that lacks one, then copies the entries in
            // their order into an array and shows them with mode 1. The views therefore exist
            // before showSideUnits receives the pieces.
            case 30051: {

                if (group == null || group.entries == null) {

                    return;
                }

                ListingGroup group2 = group;

                if (group2.entries != null && !group2.entries.isEmpty()) {

                    // Null entries are skipped here but are still copied into the array below as
                    // null slots.
                    for (int i = 0; i < group2.entries.size(); i++) {

                        Piece unit;

                        if ((unit = (Piece) group2.entries.elementAt(i)) != null
                                && unit.getView() == null) {

                            unit.setView(unit.buildView(false));
                        }
                    }
                }

                ListingGroup group3;
                // A group without an entry vector returned above, so entries is not null here.
                Piece[] entries = new Piece[(group3 = group).entries.size()];

                for (int i = 0; i < group3.entries.size(); i++) {

                    entries[i] = (Piece) group3.entries.elementAt(i);
                }

                Dialog2.showSideUnits(entries, (byte) 1);
                return;
            }

            case 30058: {

                Dialog2.showFilterMenu(dialog);
                return;
            }

            // Needs a passing session check and a selected group. A player who fails
            // isCommanderRank gets an error and nothing is sent. A confirmation reply of 20
            // cancels. Otherwise a tuple packet with -1 and the group's first kind is sent and
            // awaited.
            case 30062: { // Xóa quân đội

                if (SessionCheck.verifySession() && group != null) {

                    if (!Battle.isCommanderRank(AccountManager.player)) {

                        Dialog2.createError("Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
                        return;
                    }

                    if (Dialog2.askWithType("Xóa quân đội", Formatter.fillPlaceholder("Mi đồng ý xóa quân đội [/c00FF00%U/p] không？", group.firstName()), 3) == 20) {

                        return;
                    }

                    Packet p2;

                    // Local state changes only when sendAndWait returns true; a failed send leaves
                    // the group untouched and shows no message.
                    if (PacketFactory.sendAndWait(p2 = PacketFactory.tuplePacketL(-1, group.firstKind()))) {

                        group.updateState(1, true);
                        // Only removal resets the group's mode to -1; the 30064 path below keeps
                        // it.
                        group.mode = -1;

                        if (dialog != null) {

                            // 122 is the id that handleLabelCommand treats as a troop-menu rebuild
                            // without the true flag.
                            dialog.notifyHandler(122);
                        }

                        Dialog2.createError("Xóa quân đội thành công");
                    }
                }

                return;
            }

            // Dialog kind 0 assigns an officer using the panel's dataType, kind 1 opens the
            // command screen, and any other kind does nothing.
            case 30063: {

                if (focus == 0) {

                    Battle.assignOfficer(dialog, p.dataType, group);
                    return;
                }

                if (focus == 1) {

                    Dialog2.openCommandScreen(battle, group, dialog);
                    return;
                }

                return;
            }

            // Same checks and confirmation as 30062, but the packet carries -3 and the group's
            // mode is left unchanged after success.
            case 30064: { // Kích khỏi quân đội

                if (SessionCheck.verifySession() && group != null) {

                    if (!Battle.isCommanderRank(AccountManager.player)) {

                        Dialog2.createError("Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
                        return;
                    }

                    if (Dialog2.askWithType("Kích khỏi quân đội", Formatter.fillPlaceholder("Mi đồng ý kích [/c00FF00%U/p] khỏi quân đội không？", group.firstName()), 3) == 20) {

                        return;
                    }

                    Packet p2;

                    if (PacketFactory.sendAndWait(p2 = PacketFactory.tuplePacketL(-3, group.firstKind()))) {

                        group.updateState(1, true);

                        if (dialog != null) {

                            dialog.notifyHandler(122);
                        }

                        Dialog2.createError("Thành côngkích khỏi quân đội");
                    }
                }

                return;
            }

            case 30068: {

                Dialog2.showGeneralInfo(dialog, group);
                return;
            }
        }

        // Only ids that no case above returned for get here.
        handleCommand(dialog, actionId, (Piece) null);
    }

    /**
     * Command 0 forwards the current widget's id unchanged to handleBuildCommand.
     */
    private static void handleGroupCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget current = dialog.getCurrent();

                if (current == null) {

                    return;
                }

                final int actionId = current.getId();
                handleBuildCommand(dialog, actionId);
                return;
            }
        }
    }

    /**
     * Needs both a panel and its battle. siteIndex is the id of the item selected in map list
     * 13001 minus one, or -1 when the list or its selection is missing. For example, a selected
     * item with id 3 gives site 2.
     */
    public static void handleBuildCommand(final Dialog2 dialog, final int actionId) {

        if (dialog == null) {

            return;
        }

        Panel p;

        if ((p = dialog.getViewData()) == null) {

            return;
        }

        final Battle battle;

        if ((battle = p.getMenuModel()) == null) {

            return;
        }

        final ItemList mapList = dialog.getButton(13001);
        final int siteIndex = mapList != null && mapList.selectedItem != null ? mapList.selectedItem.getId() - 1 : -1;

        switch (actionId) {

            // For these ids the pressed button does not choose the site; siteIndex from the map
            // list does. A locked site shows an error naming the side and the site. A battle that
            // is preparing shows province info. Otherwise the battle menu opens.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13009:
            case 13010: {

                final Battle b = battle;

                if (b != null) {

                    if (!b.isSiteUnlocked(siteIndex)) {

                        Dialog2.createError(Formatter.fillPlaceholder("Hiện mi chưa có cách %U", b.getSideName(siteIndex) + Battle.siteName(siteIndex, false)));
                        return;
                    }

                    if (b.isPreparing()) {

                        Dialog2.showProvinceInfo(dialog, b, siteIndex);
                        return;
                    }

                    Dialog2.openBattleMenu(b);
                }

                return;
            }

            case 30050: {

                Battle.enlistTroops(dialog, battle, siteIndex);
                return;
            }

            case 30055: {

                Dialog2.openTeamScreen(battle);
                return;
            }

            case 30056: {

                Dialog2.showWarMenu(dialog);
                return;
            }

            case 30057: {

                Battle.leaveBattle(battle);
                return;
            }

            // After the action opens with mode 0, the chosen site and -1, the generic handler also
            // runs with the same id 30069.
            case 30069: {

                Dialog2.openAction(battle, (byte) 0, siteIndex, -1);
                // falls through to the generic handler
            }

            default: {

                handleCommand(dialog, actionId, (Piece) null);
                break;
            }
        }
    }

    /**
     * Needs a selection in list 20301, whose value is cast to Player2 before cmdId is checked.
     * Only ids 11190 and 11191 open the hero panel, with the id passed along; other ids are
     * ignored.
     */
    private static void handleHeroCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        ItemList heroList;

        if ((heroList = dialog.getButton(20301)) == null) {

            return;
        }

        final Widget current;

        if ((current = heroList.selectedItem) == null) {

            return;
        }

        final Player2 player = (Player2) current.getValue();

        switch (cmdId) {

            case 0: {

                final Widget activeButton = dialog.getCurrent();

                if (activeButton == null) {

                    return;
                }

                final int actionId;

                switch (actionId = activeButton.getId()) {

                    case 11190:

                    case 11191:

                        Character.openHeroPanel(dialog, player, actionId);
                        return;
                }
            }
        }
    }

    /**
     * Needs list 20408 and a Panel as the dialog's data. Pressing 20414 while list.lastIndex
     * equals selectedIndex becomes 20409. For example, with lastIndex 4 and selectedIndex 4,
     * pressing 20414 opens entry 4 and refreshes the details; with lastIndex 3 it only refreshes
     * the details.
     */
    private static void handleShopCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        ItemList list;

        if ((list = dialog.getButton(20408)) == null) {

            return;
        }

        final Panel p;

        if ((p = (Panel) dialog.getData()) == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget widget = dialog.getCurrent();

                if (widget == null) {

                    return;
                }

                int action = widget.getId();

                if (list.lastIndex == list.selectedIndex && widget.getId() == 20414) {

                    action = 20409;
                }

                handleShopAction3(dialog, action);
            }
        }
    }

    /**
     * Actions that change the data set the reload flag (a successful buy or record load). After
     * the switch, the panel reloads and the details refresh only when reload is true.
     */
    public static void handleShopAction3(final Dialog2 dialog, final int actionId) {

        if (dialog == null) {

            return;
        }

        Panel p;

        if ((p = dialog.getViewData()) == null) {

            return;
        }

        boolean reload;
        final Character adapter;

        adapter = p.getAdapter();
        reload = false;

        switch (actionId) {

            // Buys the entry at list 20408's selected index; a success message is shown, and the
            // panel reloads because buyItem's result is stored in reload.
            case 11289: // Mua nhân vật

                if (reload = adapter.buyItem(getSelectedItemId(dialog))) {

                    Dialog2.createError("Đã thành công mua nhân vật, /c00ff00sau khi về danh sách nhân vật có thể dùng nhân vật mới./p");
                }

                break;

            case 20401:

                Character.openChild(dialog, adapter, getSelectedItemId(dialog));
                break;

            case 20402:

                // These actions pass the dialog child that has the same id as the pressed button.
                Character.openChildOf(dialog, adapter, dialog.getChildById(20402));
                break;

            case 20404:

                Character.openMember(dialog, adapter, dialog.getChildById(20404));
                break;

            case 20406:

                Character.openSort(dialog, adapter, dialog.getChildById(20406));
                break;

            case 20409:

                Character.openChild(dialog, adapter, getSelectedItemId(dialog));
                Dialog2.updateDetails(dialog, false);
                break;

            case 20413:

                reload = adapter.loadRecord();
                break;

            case 20414:

                Dialog2.updateDetails(dialog, false);
                break;

            default:

                handleCommand(dialog, actionId, (Piece) null);
                break;
        }

        if (reload && dialog != null) {

            p.reload();
            Dialog2.updateDetails(dialog, false);
        }
    }

    /**
     * Returns the selected row index of list 20408, not an item id; a missing list gives 0, the
     * same as the first row.
     */
    private static int getSelectedItemId(final Dialog2 dialog) {

        final ItemList list;

        if ((list = dialog.getButton(20408)) == null) {

            return 0;
        }

        return list.selectedIndex;
    }

    /**
     * Command 0 forwards the current widget's id to handleAchievementAction.
     */
    private static void handleAchievementCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        final Panel p;

        if ((p = (Panel) dialog.getData()) == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget button;

                if ((button = dialog.getCurrent()) == null) {

                    return;
                }

                handleAchievementAction(dialog, button.getId());
                return;
            }
        }
    }

    /**
     * Works on the panel's query builder as a filter: 20602 and 20603 set badge 1 or 2, go back to
     * the first page and refresh the rank list. 20607 opens the achievement selected in list
     * 20606. Unmatched ids go to handleCommand.
     */
    public static void handleAchievementAction(final Dialog2 dialog, final int actionId) {

        if (dialog == null) {

            return;
        }

        Panel p;

        if ((p = dialog.getViewData()) == null) {

            return;
        }

        final Achievement filter = p.getQueryBuilder();

        switch (actionId) {

            case 20602: {

                filter.setBadge((byte) 1);
                // Resetting to the first page before the refresh makes the refreshed list start at
                // the beginning.
                p.resetToFirstPage();
                Dialog2.refreshHonorRanks(dialog);
                return;
            }

            case 20603: {

                // The comparison notice shows only while filter.visible is true, and clearing it
                // here keeps it from repeating on later presses of 20603.
                if (filter.visible) {

                    Dialog2.createError("So sánh thành tựu:  So sánh với người chơi này, bạn vẫn chưa đạt được các thành tựu sau.");
                    filter.visible = false;
                }

                filter.setBadge((byte) 2);
                p.resetToFirstPage();
                Dialog2.refreshHonorRanks(dialog);
                return;
            }

            case 20605: {

                Dialog2.createError("So sánh thành tựu:  So sánh với người chơi này, bạn vẫn chưa đạt được các thành tựu sau.");
                return;
            }

            case 20607: {

                final ItemList list;
                final Widget selectedItem;
                final Achievement achievement;

                if ((list = dialog.getButton(20606)) != null
                        && (selectedItem = list.selectedItem) != null
                        && (achievement = (Achievement) selectedItem.getValue()) != null) {

                    Dialog2.openDialogWithType(achievement.getDisplayName(), achievement.getSubtitleOrDesc(), 20, true);
                }

                return;
            }
        }

        handleCommand(dialog, actionId, (Piece) null);
    }

    private static void handleRankCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget button;

                if ((button = dialog.getCurrent()) == null) {

                    return;
                }

                handleRankAction(dialog, button.getId());
                return;
            }
        }
    }

    /**
     * Acts only on dialog index 209 with a roster from the panel's filter set. Apart from 902 and
     * 903, unmatched ids end here without reaching handleCommand.
     */
    public static void handleRankAction(final Dialog2 dialog, final int actionId) {

        if (dialog == null) {

            return;
        }

        if (dialog.getIndex() != 209) {

            return;
        }

        Panel p;

        if ((p = dialog.getViewData()) == null) {

            return;
        }

        final Roster roster;

        if ((roster = p.getFilterSet()) == null) {

            return;
        }

        switch (actionId) {

            case 11307: {

                // A rewardFlag of -3 blocks the result view and shows a message instead.
                if (roster.rewardFlag == -3) {

                    Dialog2.createError(" Chưa tới giờ ");
                    return;
                }

                roster.showResult(dialog, false);
                return;
            }

            // With no rewardA the case breaks out of the switch and the method ends with no
            // effect.
            case 20905: {

                if (roster.rewardA != null) {

                    roster.rewardA.apply();
                    return;
                }

                break;
            }

            // Opens the roster entry at list 20911's selected index as a unit with mode 17; a
            // missing entry does nothing.
            case 20908: {

                final int value = getRankIndex(dialog);
                final Roster r;
                final Character c;

                if ((r = roster) != null
                        && (c = r.getEntry(value)) != null) {

                    Character.openUnit(dialog, (Piece) c, 17);
                }

                return;
            }

            // The text is empty when there is no entry. Otherwise the entry's level fills the
            // template, followed by rewardB's text line and the positive bonusA and bonusB
            // amounts. For example, level 7, no rewardB, bonusA 50 and bonusB 0 give the filled
            // template followed by "50Lá ".
            case 20910: {

                final int value = getRankIndex(dialog);
                final Roster r1 = roster;
                final Roster r2 = roster;
                final Character c;

                String awardInfo = r1 == null ? "" : (c = r1.getEntry(value)) == null ? "" : Formatter.fillPlaceholder("Số trúng thưởng: %U\nPhần thưởng: \n",
                                c.level + "") + (r2.rewardB == null ? "" : r2.rewardB.getText() + "\n")
                        + (r2.bonusA <= 0 ? "" : r2.bonusA + "Lá" + " ")
                        + (r2.bonusB <= 0 ? "" : r2.bonusB + "Bạc" + " ");

                Dialog2.createError(awardInfo);
                return;
            }

            // Takes list 21005's selected index (0 when absent) as the extra entry. Its skills
            // text, index and count build the award lines, here with the label before the amount,
            // unlike 20910. The result appears in a select dialog of type 37.
            case 21002: {

                ItemList itemList;
                final int value = (itemList = dialog.getButton(21005)) == null ? 0 : itemList.selectedIndex;

                Panel p2;
                Character c2;

                if (dialog != null && roster != null && (p2 = dialog.getViewData()) != null && (c2 = roster.getExtra(value)) != null) {

                    StringBuffer awardBuf = new StringBuffer();

                    if (c2.skills != null) {

                        awardBuf.append(c2.skills.getText() + "\n");
                    }

                    if (c2.index > 0) {

                        awardBuf.append("Lá" + c2.index + " ");
                    }

                    if (c2.count > 0) {

                        awardBuf.append("Bạc" + c2.count + " ");
                    }

                    Vector labels = new Vector(), tooltips = new Vector();

                    // Labels and tooltips are filled from GameStrings entry 4 with -1, and the
                    // labels are turned into an array for createSelect.
                    StringUtil.fillPairs(labels, GameStrings.getText(4), tooltips, -1);
                    Dialog2.createSelect(Formatter.fillPlaceholders("%U\nPhần thưởng: \n%U\nNgười trúng thưởng: %U", new String[]{c2.owner, awardBuf.toString(), c2.group}),
                            StringUtil.toStringArray(labels), tooltips, getInstance(), (byte) 37, dialog);
                }

                return;
            }

            case 902:

            case 903: {

                handleCommand(dialog, actionId, (Piece) null);
                break;
            }

            // The entries refresh before the page is selected, and the pressed id itself is passed
            // as the page.
            case 20902:

            case 20903: {

                Dialog2.refreshEntries(dialog, true);
                p.selectPage(actionId, true);
                return;
            }
        }
    }

    /**
     * Returns list 20911's selected index, or 0 when the list is missing.
     */
    private static int getRankIndex(final Dialog2 dialog) {

        final ItemList list;

        if ((list = dialog.getButton(20911)) == null) {

            return 0;
        }

        return list.selectedIndex;
    }

    /**
     * Needs list 20809 and a Panel as the dialog's data. 20805 opens the member at list 20809's
     * selected index, 0 when the list is absent. Unmatched ids go to handleCommand.
     */
    private static void handleTrophyCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        ItemList itemList;

        if ((itemList = dialog.getButton(20809)) == null) {

            return;
        }

        final Panel model;

        if ((model = (Panel) dialog.getData()) == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget current = dialog.getCurrent();

                if (current == null) {

                    return;
                }

                final int action = current.getId();
                final Panel p;
                final Dialog2 dialog2;
                final Character adapter;

                if (dialog != null && (p = (dialog2 = dialog).getViewData()) != null) {

                    adapter = p.getAdapter();

                    switch (action) {

                        case 11304:

                            Character.showTeamNamer(dialog2);
                            return;

                        case 20802:

                            Character.showMember(dialog2, adapter, dialog2.getChildById(20802));
                            return;

                        case 20804:

                            Character.showType(dialog2, adapter, dialog2.getChildById(20804));
                            return;

                        case 20805:

                            Character.openMemberAt(dialog2, adapter, (itemList = dialog2.getButton(20809)) == null ? 0 : itemList.selectedIndex);
                            return;

                        default:

                            handleCommand(dialog2, action, (Piece) null);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Needs child 20209 as an ItemList and a Panel as the data; command 0 forwards the current
     * widget's id to handleMapCommand.
     */
    private static void handleQuestCommand(final Dialog2 dialog, final int cmdId) {

        if (dialog == null) {

            return;
        }

        final ItemList list;

        if ((list = (ItemList) dialog.getChildById(20209)) == null) {

            return;
        }

        final Panel p;

        if ((p = (Panel) dialog.getData()) == null) {

            return;
        }

        switch (cmdId) {

            case 0: {

                final Widget current = dialog.getCurrent();

                if (current == null) {

                    return;
                }

                int actionId = current.getId();

                handleMapCommand(dialog, actionId);
                return;
            }
        }
    }
}
