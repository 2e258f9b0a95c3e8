/*
 * Turns menu commands from several game screens into game actions: the leaderboard, arena,
 * tournament, dungeon, siege and card-fusion menus. Each public handler checks the menu, takes its
 * Paginator and then that screen's model from it. It stops if any of these is null, handles its
 * own command ids, and passes other ids to handleCommand. Each private route method turns event
 * type 0 into the focused widget's index and passes it to one handler as the command id. Server
 * calls share one pattern: build a Packet, call Network.sendWithTimeout, then read the reply from
 * Network.getCurrent(). A negative status there means the reply's next string is shown as a
 * notice.
 */
package game;
import java.util.Vector;

public final class ActionDispatcher implements Handler {

    /**
     * Shared dispatcher. The dungeon and siege handlers get it through getInstance() and pass it
     * as the handler of the popup menus they open.
     */
    private static ActionDispatcher instance;

    /**
     * Leaderboard menu command handler: rank and sort lists, details of the
     * current entry type and the player menu of the selected entry. Other
     * commands go to handleCommand.
     */
    public static void handleItemCommand2(MenuScreen modernMenu, int commandId) {
        if (modernMenu == null) {
            return;
        }
        Paginator paginator = modernMenu.getPaginator();
        if (paginator == null) {
            return;
        }
        // The current page may be null. Cases 20206 and 20210 check it, while 20202 and 20204 pass
        // it on unchecked.
        Leaderboard boxPage = paginator.getCurrent();
        switch (commandId) {
            case 20202:
                // The rank and sort commands each pass the widget whose id is one above their own
                // command id (20203, 20205).
                Leaderboard.showRankList(modernMenu, boxPage, modernMenu.getWidget(20203));
                return;
            case 20204:
                Leaderboard.showSortList(modernMenu, boxPage, modernMenu.getWidget(20205));
                return;
            case 20206: {
                Leaderboard boxPage2 = boxPage;
                if (boxPage2 != null) {
                    // The entry type is looked up from the page's current sortType, so the request
                    // concerns whichever ordering the page is showing.
                    int orderBox = boxPage2.getEntryType(boxPage2.sortType);
                    Packet pBoxListCmd = new Packet(13543);
                    pBoxListCmd.writeInt(orderBox);
                    // The notice appears only if the send succeeds and a reply packet exists.
                    // Otherwise the command ends silently.
                    if (Network.sendWithTimeout(pBoxListCmd)) {
                        Packet pMsg2;
                        if ((pMsg2 = Network.getCurrent()) != null) {
                            String srt = pMsg2.readString();
                            MenuScreen.showNotice(srt);
                        }
                    }
                }
                return;
            }
            case 20210: { // view user
                ScrollList listBox2 = modernMenu.getList(20209);
                // If list 20209 is missing, index 0 is used, so the first record of the page is
                // chosen.
                int index = listBox2 == null ? 0 : listBox2.index;
                Leaderboard boxPage3 = boxPage;
                if (boxPage3 != null) {
                    Leaderboard recordInfo = boxPage3.getItem(index);
                    if (recordInfo != null) {
                        // Builds a new Player2 from the leaderboard record, with processName as
                        // its name and count as its id. The player menu (mode 14) then acts on
                        // that entry.
                        MapItem obj = new Player2();
                        obj.setName(recordInfo.processName);
                        obj.setId(recordInfo.count);
                        PlayerCharacter.showMenu(modernMenu, obj, 14);
                    }
                }
                return;
            }
        }
        // Only ids that match no case above reach here. Every handled case returns first.
        handleCommand(modernMenu, commandId, (MapItem) null);
    }

    private static void routeEvent(final MenuScreen modernMenu,
            final int eventType) {
        if (modernMenu == null) {
            return;
        }
        // Only event type 0 is handled. Any other event type is ignored.
        switch (eventType) {
            case 0: {
                final Widget menuItem2 = modernMenu.getFocusedWidget();
                if (menuItem2 == null) {
                    return;
                }
                // The focused widget's index serves as the command id.
                handleAccountCommand(modernMenu, menuItem2.getIndex());
                return;
            }
        }
    }

    /**
     * Arena menu command handler: arena actions and leaving the arena after
     * confirmation. Other commands go to handleCommand.
     */
    public static void handleAccountCommand(MenuScreen modernMenu, int commandId) {
        if (modernMenu == null) {
            return;
        }
        Paginator paginator = modernMenu.getPaginator();
        if (paginator == null) {
            return;
        }
        // With no Challenge on the paginator the method returns, so even generic commands are not
        // forwarded to handleCommand.
        Challenge pTKWorld = paginator.getNavigator();
        if (pTKWorld == null) {
            return;
        }
        switch (commandId) {
            case 11711:
                // Commands 11711 and 11710 differ only in the action code sent: 1 and 2.
                Challenge.sendAction((byte) 1);
                return;
            case 11709: {
                byte status;
                Packet pMsg;
                // Packet 12510 carries no payload. A negative reply status shows the reply's
                // message, and any other status does nothing more.
                Packet pCapPlayer2 = new Packet(12510);
                if (Network.sendWithTimeout(pCapPlayer2) && (pMsg = Network.getCurrent()) != null) {
                    if ((status = pMsg.readStatus()) < (byte) 0) {
                        MenuScreen.showNotice(pMsg.readString());
                        return;
                    }
                }
                return;
            }
            case 11710:
                Challenge.sendAction((byte) 2);
                return;
            case 11713: { // Exit
                // The exit goes ahead only when askChoice returns exactly 10. Any other result
                // leaves the arena untouched.
                byte i3 = MenuScreen.askChoice("Rời Đấu Trường Thiên Không",
                        "Mi đồng ý rời Đấu Trường Thiên Không không?", 3);
                if (i3 == 10) {
                    Packet pRequestPlayerLose = new Packet(12514);
                    if (Network.sendWithTimeout(pRequestPlayerLose)) {
                        Packet pMsg2;
                        if ((pMsg2 = Network.getCurrent()) != null) {
                            byte status2;
                            if ((status2 = pMsg2.readStatus()) < (byte) 0) {
                                String srt2 = pMsg2.readString();
                                MenuScreen.showNotice(srt2);
                                return;
                            }
                            // Local arena state stops only after the server answers with a
                            // non-negative status. A failed send, a missing reply or an error
                            // status leaves it running.
                            Challenge.stop(false);
                        }
                    }
                }
                return;
            }
        }
        handleCommand(modernMenu, commandId, (MapItem) null);
    }

    private static void routeAccountEvent(final MenuScreen menuScreen,
            final int eventType) {
        if (menuScreen == null) {
            return;
        }
        switch (eventType) {
            case 0: {
                final Widget menuItem3 = menuScreen.getFocusedWidget();
                if (menuItem3 == null) {
                    return;
                }
                // This route leads to the tournament handler, even though the dispatch above is
                // named for accounts.
                handleMilitaryCommand(menuScreen, menuItem3.getIndex());
                return;
            }
        }
    }

    /**
     * Tournament menu command handler: results, sign-up, fights, rewards and
     * the player menu of the selected participant. Other commands go to
     * handleCommand.
     */
    public static void handleMilitaryCommand(final MenuScreen menuScreen,
            final int menuItem) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator2 = menuScreen.getPaginator();
        if (paginator2 == null) {
            return;
        }
        // The Tournament model comes from getBinder. Without it the method returns before any
        // command, including the fallback.
        Tournament lra = paginator2.getBinder();
        if (lra == null) {
            return;
        }
        switch (menuItem) {
            case 20502:
                Tournament.showResult(lra);
                return;
            case 20506: {
                Player2 mb;
                // The player menu (mode 18) opens only for a selected participant whose
                // tournamentStatus is nonzero.
                if ((mb = findUnit(menuScreen)) != null && mb.tournamentStatus != 0) {
                    PlayerCharacter.showMenu(menuScreen, (MapItem) mb, 18);
                }
                return;
            }
            case 20503:
                Tournament.promptLeave();
                return;
            case 20518:
                // toggle between all entries and the current phase
                if (paginator2.itemId == 0) {
                    // Toggles between 0 and the current phase. With phase 3, 0 becomes 3 and 3
                    // becomes 0, while any other value such as 2 stays unchanged. The paginator is
                    // reset either way.
                    paginator2.itemId = Tournament.phase;
                } else if (paginator2.itemId == Tournament.phase) {
                    paginator2.itemId = 0;
                }
                paginator2.reset();
                return;
            case 20513: {
                Player2 mb1;
                if ((mb1 = findUnit(menuScreen)) != null) {
                    // A status of 0 signs the selected player up with their own id. A status equal
                    // to the current phase starts the scripted battle, and any other status does
                    // nothing.
                    if (mb1.tournamentStatus == 0) {
                        Tournament.joinTournament(mb1, mb1.getId());
                        return;
                    } else if (mb1.tournamentStatus == Tournament.phase) {
                        Game.enterScriptedBattle(mb1.getId());
                        return;
                    }
                    return;
                }
                return;
            }
            case 20515:
                Tournament.notifyRoundStart();
                return;
            case 20516:
                // Unlike 20513, this calls joinTournament with no player and id -1.
                Tournament.joinTournament(null, -1);
                return;
            case 20517:
                Tournament.claimReward();
                return;
        }
        handleCommand(menuScreen, menuItem, (MapItem) null);
    }

    /**
     * Reads the selected row of list 20501. The cast assumes that list's rows hold Player2 data,
     * and null comes back when the list or its selection is missing.
     */
    private static Player2 findUnit(final MenuScreen menuScreen) {
        if (menuScreen == null) {
            return null;
        }
        final ScrollList behindList = menuScreen.getList(20501);
        if (behindList == null || behindList.selected == null) {
            return null;
        }
        return (Player2) behindList.selected.getData();
    }

    private static void routeMilitaryEvent(final MenuScreen menuScreen,
            final int eventType) {
        if (menuScreen == null) {
            return;
        }
        switch (eventType) {
            case 0: {
                final Widget menuItem4 = menuScreen.getFocusedWidget();
                if (menuItem4 == null) {
                    return;
                }
                // This route leads to the dungeon handler.
                handleMonsterCommand(menuScreen, menuItem4.getIndex());
                return;
            }
        }
    }

    /**
     * Dungeon menu command handler: attack, retreat, leave and status of the
     * selected monster group. Other commands go to handleCommand.
     */
    public static void handleMonsterCommand(final MenuScreen menuScreen,
            final int menuItem) {
        if (menuScreen == null) {
            return;
        }
        Paginator paginator2 = menuScreen.getPaginator();
        if (paginator2 == null) {
            return;
        }
        // The DungeonSession comes from getTracker. Without one, no command is handled or
        // forwarded.
        DungeonSession map = paginator2.getTracker();
        if (map == null) {
            return;
        }
        switch (menuItem) {
            case 30201:
            case 30202: // attack
                // Both ids start a fight against the selected group, which may be null if nothing
                // is selected. 30201 is also the id given to the first entry of the popup built
                // under 20007.
                DungeonSession.startFight(map, getMonsterGroup(menuScreen));
                return;
            case 30203: {
                Packet pDungeonLost2 = Network.buildRetreatRequest();
                // The retreat request is sent without checking its result or reading a reply.
                Network.sendWithTimeout(pDungeonLost2);
                return;
            }
            case 20003: {
                byte rest = MenuScreen.askChoice("Rời phó bản", "Mi đồng ý rời phó bản sao?", 3);
                // Leaving goes ahead unless askChoice returns 20. The local dungeon closes only
                // after the send succeeds.
                if (rest != 20) {
                    Packet pLogoutNotAsk = Network.buildLeaveDungeonRequest();
                    if (Network.sendWithTimeout(pLogoutNotAsk)) {
                        DungeonSession.closeDungeon(false);
                    }
                }
                return;
            }
            case 20002:
                MenuScreen.showNotice(map.getDescription());
                return;
            case 20007: { // show menu
                TileInfo monsterGroupItem = getMonsterGroup(menuScreen);
                if (monsterGroupItem == null) {
                    return;
                }
                // A finished group gets only a notice. The attack popup is built only for groups
                // that are still active.
                if (monsterGroupItem.isFinished()) {
                    MenuScreen.showNotice("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
                } else {
                    // fillPlaceholders fills each %U in order. With sizeIndex 5 and timeLeft 2,
                    // the text reads "...cấp 5\nCòn 2 nhóm quái".
                    String cau = GameUtil.fillPlaceholders("Quái vật ở đây cấp %U\nCòn %U nhóm quái",
                            new String[]{monsterGroupItem.sizeIndex + "", monsterGroupItem.timeLeft + ""});
                    Vector nBlockMonster = new Vector();
                    Vector nBlockHotKey = new Vector();
                    // The two vectors run in parallel, one holding entry texts and one holding
                    // command ids. The second entry uses id -1 and the text of string 147.
                    Util.addMenuEntry(nBlockMonster, "Vào chiến đấu", nBlockHotKey, 30201);
                    Util.addMenuEntry(nBlockMonster, Strings.getString(147), nBlockHotKey, -1);
                    // Opens menu kind 30 with this dispatcher as handler and the current screen as
                    // parent.
                    MenuScreen.openMenu(cau, Util.buildMenuText(nBlockMonster), nBlockHotKey, getInstance(), (byte) 30, menuScreen);
                }
                return;
            }
        }
        handleCommand(menuScreen, menuItem, (MapItem) null);
    }

    /**
     * Uses menuScreen without a null check. Its only caller has already returned on a null menu.
     */
    private static TileInfo getMonsterGroup(final MenuScreen menuScreen) {
        final ScrollList behindList = menuScreen.getList(20001);
        if (behindList == null || behindList.selected == null) {
            return null;
        }
        return (TileInfo) behindList.selected.getData();
    }

    private static void routeMonsterEvent(final MenuScreen menuScreen,
            final int eventType) {
        if (menuScreen == null) {
            return;
        }
        switch (eventType) {
            case 0: {
                final Widget menuItem5 = menuScreen.getFocusedWidget();
                if (menuItem5 == null) {
                    return;
                }
                // This route leads to the siege handler.
                handleCityCommand(menuScreen, menuItem5.getIndex());
                return;
            }
        }
    }

    /**
     * Siege menu command handler: attack, retreat, leave, battlefield
     * resources and the details of the selected stronghold. Other commands go
     * to handleCommand.
     */
    public static void handleCityCommand(final MenuScreen modernMenu,
            final int i) {
        if (modernMenu == null) {
            return;
        }
        Paginator pPage = modernMenu.getPaginator();
        if (pPage == null) {
            return;
        }
        // The Battle model comes from getCounter. Without one, the method returns before any
        // command.
        Battle cm = pPage.getCounter();
        if (cm == null) {
            return;
        }
        switch (i) {
            case 12013: {
                TileInfo mapNPCItem = getTargetGroup(modernMenu);
                if (mapNPCItem == null) {
                    return;
                }
                if (mapNPCItem.isFinished()) {
                    MenuScreen.showNotice("Quân đội của mi đã thành công công hạ thành trì này!\nHãy tới cứ điểm khác tiếp tục chiến đấu, quân đồng minh cần chi viện!");
                } else {
                    // Each of the five resources appears only when it is positive, and only the
                    // first lacks a leading " \n". With offsetX 30, width 10 and the others 0, the
                    // first placeholder becomes "Sắt30 \nGỗ10".
                    String cau = GameUtil.fillPlaceholders("Tài nguyên của cứ điểm này: \n%U\n còn lại %U quan đội trấn thủ", new String[]{
                        (mapNPCItem.offsetX > 0 ? "Sắt" + mapNPCItem.offsetX : "")
                        + (mapNPCItem.height > 0 ? " \nĐá" + mapNPCItem.height : "")
                        + (mapNPCItem.width > 0 ? " \nGỗ" + mapNPCItem.width : "")
                        + (mapNPCItem.originX > 0 ? " \nKNB" + mapNPCItem.originX : "")
                        + (mapNPCItem.originY > 0 ? " \nBạc" + mapNPCItem.originY : ""),
                        mapNPCItem.timeLeft + ""});
                    Vector nBlockMonster = new Vector();
                    Vector nBlockHotKey = new Vector();
                    Util.addMenuEntry(nBlockMonster, "Công chiếm cứ điểm", nBlockHotKey, 30201);
                    Util.addMenuEntry(nBlockMonster, Strings.getString(147), nBlockHotKey, -1);
                    // The popup uses the same entry layout as the dungeon one, but opens as menu
                    // kind 53.
                    MenuScreen.openMenu(cau, Util.buildMenuText(nBlockMonster), nBlockHotKey, getInstance(), (byte) 53, modernMenu);
                }
                return;
            }
            case 30201:
            case 30202: // attack
                // The target group may be null if nothing in list 12001 is selected. It is passed
                // to Battle.attack as it is.
                Battle.attack(cm, getTargetGroup(modernMenu));
                return;
            case 30203: {
                Packet CityMapLCurrent = Network.buildRetreatCityRequest();
                // As with the dungeon retreat, the send result is not checked.
                Network.sendWithTimeout(CityMapLCurrent);
                return;
            }
            case 12003: { // leave city
                byte rest = MenuScreen.askChoice("Rời Quốc Gia Công Thành", "Đồng ý rời Quốc Gia Công Thành?", 3);
                // Proceeds unless askChoice returns 20. Battle.end(false) runs only after the
                // leave request is sent successfully.
                if (rest != 20) {
                    Packet pLogoutNotAsk = Network.buildLeaveNationRequest();
                    if (Network.sendWithTimeout(pLogoutNotAsk)) {
                        Battle.end(false);
                    }
                }
                return;
            }
            case 12014: {
                // Each line pairs a difference with its first operand. With supplies 100 and iron
                // 40, the first line shows 60/100. The other pairs are level and stone, timeLimit
                // and wood, population and knb, morale and silver.
                int min = cm.supplies - cm.iron;
                int max = cm.level - cm.stone;
                int min1 = cm.timeLimit - cm.wood;
                int max1 = cm.population - cm.knb;
                int min2 = cm.morale - cm.silver;
                // Ten values fill the ten %U markers in order, two per resource line.
                String formattedString = GameUtil.fillPlaceholders("Tài nguyên chiến trường:\nSắt %U/%U\n Đá %U/%U\n Gỗ %U/%U\n Vàng %U/%U\n Đồng  %U/%U",
                        new String[]{min + "", cm.supplies + "", max + "", cm.level + "",
                            min1 + "", cm.timeLimit + "", max1 + "", cm.population + "",
                            min2 + "", cm.morale + ""});
                MenuScreen.showNotice(formattedString);
                return;
            }
            case 12002:
                MenuScreen.showNotice(cm.describeSummary());
                return;
        }
        handleCommand(modernMenu, i, (MapItem) null);
    }

    /**
     * Same selection lookup as getMonsterGroup, but on list 12001. Its callers have already
     * rejected a null menu.
     */
    private static TileInfo getTargetGroup(final MenuScreen menuScreen) {
        final ScrollList behindList = menuScreen.getList(12001);
        if (behindList == null || behindList.selected == null) {
            return null;
        }
        return (TileInfo) behindList.selected.getData();
    }

    private static void routeCityEvent(final MenuScreen menuScreen,
            final int eventType) {
        if (menuScreen == null) {
            return;
        }
        switch (eventType) {
            case 151: {
                // Event 151 refreshes the merge buttons with false, the same call that command
                // 20108 makes.
                MenuScreen.updateMergeButtons(menuScreen, false);
                return;
            }
            case 0: {
                final Widget menuItem6 = menuScreen.getFocusedWidget();
                if (menuItem6 == null) {
                    return;
                }
                // This route leads to the card command handler.
                handleTowerCommand(menuScreen, menuItem6.getIndex());
                return;
            }
        }
    }

    /**
     * Command handler for menus of kind 201: card fusion, point exchange and
     * the deck view of the selected entry.
     */
    private static void handleTowerCommand(final MenuScreen modernMenu,
            final int i) {
        if (modernMenu == null) {
            return;
        }
        // Every command is ignored on menus of any other kind. Only 902 and 903 are forwarded to
        // handleCommand, and ids matching no case are dropped.
        if (modernMenu.getKind() != 201) {
            return;
        }
        switch (i) {
            case 902:
            case 903: {
                handleCommand(modernMenu, i, (MapItem) null);
                return;
            }
            case 11195: {
                ScrollList menuItem7;
                Object data;
                Deck pStatus1 = null;
                // Only Deck data from the selected row of list 20102 is used. In every other case
                // showDeck receives null.
                if ((menuItem7 = modernMenu.getList(20102)) != null && menuItem7.selected != null && (data = menuItem7.selected.getData()) instanceof Deck) {
                    pStatus1 = (Deck) data;
                }
                Deck.showDeck(modernMenu, pStatus1);
                return;
            }
            case 11183: {
                // getSelectedArmy can return null, and these three game calls receive that value
                // unchanged.
                Game.confirmFusion(modernMenu, getSelectedArmy(modernMenu));
                return;
            }
            case 11184: {
                Game.chooseFusionMaterial(modernMenu, getSelectedArmy(modernMenu));
                return;
            }
            case 11187: {
                Game.exchangePoints(modernMenu, getSelectedArmy(modernMenu));
                return;
            }
            case 20108: {
                MenuScreen.updateMergeButtons(modernMenu, false);
                return;
            }
        }
    }

    /**
     * Unlike findUnit, this checks the type with instanceof, so a row holding anything other than
     * Card2, or null data, gives null.
     */
    private static Card2 getSelectedArmy(final MenuScreen menuScreen) {
        final ScrollList behindList = menuScreen.getList(20102);
        if (behindList == null || behindList.selected == null) {
            return null;
        }
        Object data;
        if ((data = behindList.selected.getData()) instanceof Card2) {
            return (Card2) data;
        }
        return null;
    }

    private static void routeStopEvent(final MenuScreen menuScreen,
            final int eventType) {
        // The menu is used for events 1 and 0 before any null check, so callers must pass a
        // non-null menu.
        switch (eventType) {
            case 1: {
                // Event 1 repaints first, then has the menu refresh its screen.
                Painter.repaint();
                menuScreen.refreshScreen();
                return;
            }
            case 0: {
                final Widget menuItem8 = menuScreen.getFocusedWidget();
                if (menuItem8 == null) {
                    return;
                }
                final int index = menuItem8.getIndex();
                final MenuScreen currentMenu5 = menuScreen;
                if (currentMenu5 != null) {
                    switch (index) {
                        // Command 11308 is consumed here with no action. Every other id goes to
                        // handleCommand.
                        case 11308: {
                            return;
                        }
                        default: {
                            handleCommand(currentMenu5, index, (MapItem) null);
                            return;
                        }
                    }
                }
            }
        }
    }

}
