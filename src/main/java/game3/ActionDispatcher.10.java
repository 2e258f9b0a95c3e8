package game3;

import java.util.Vector;

/**
 * Routes UI events from several screens to their actions. Each handler starts from a null screen
 * and silently returns when a required screen, browser, cell or selection is missing, so a
 * half-built screen never throws here.
 */
public final class ActionDispatcher
        implements CommandHandler {

    private static ActionDispatcher instance;

    /**
     * Only event 0 acts; other events are ignored. Id 30057 leaves the battle only when
     * ConnectCheck.checkReady() is true; otherwise it falls through to break and nothing is sent.
     */
    private static void handleMessage(Screen screen, int event) {
        if (screen == null)
            return;
        if (event == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int id = wid.getId();
            PageBrowser browser = screen.getPageBrowser();
            if (browser == null)
                return;
            switch (id) {
                case 30057:
                    if (ConnectCheck.checkReady()) {
                        Battle2.leaveBattle(browser.getCallbackDispatcher());
                        return;
                    }
                    break;
                default:
                    // Any other id is passed on together with the object selected in list 13301.
                    // If that list has no selection, cell.selected is dereferenced without a
                    // check.
                    GridList cell = screen.getInputCell(13301);
                    if (cell != null)
                        handleCommand(screen, id, (MapObject) cell.selected.getValue());
                    break;
            }
        }
    }

    /**
     * Event 121 refreshes the browser and event 122 rebuilds the army entry without the flag that
     * handleSquad's 13111/13112 pass. Event 0 maps the focused widget to an action id and forwards
     * it to handleSquad.
     */
    private static void handleInput(Screen screen, int event) {
        if (screen == null)
            return;
        PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        if (event == 121) {
            browser.refresh();
            return;
        }
        if (event == 122) {
            Screen.updateArmyEntry(screen, false);
            return;
        }
        if (event == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int wid_id = wid.getId();
            // Widgets the browser reports as blocked produce no action at all, not even the text
            // remapping below.
            if (browser.isBlocked(wid_id)) {
                return;
            }
            // text buttons are mapped onto their action ids
            if (wid instanceof TextWidget) {
                final String widText = ((TextWidget) wid).getText();
                if (widText.equals(TextTables.getText(79)))
                    wid_id = 30051;
                else if (widText.equals(TextTables.getText(155)))
                    wid_id = 30063;
                else if (widText.equals(TextTables.getText(156)))
                    wid_id = 30064;
                else if (widText.equals(TextTables.getText(154)))
                    wid_id = 30062;
            }
            // Widget 13105 opens unit info (30068) instead of being treated as its own action.
            if (wid_id == 13105)
                wid_id = 30068;
            handleSquad(screen, wid_id);
        }
    }

    /**
     * Runs only while the screen has exactly 131 children, which ties it to one screen layout; on
     * any other screen every event is dropped. member stays null when list 13104 has no selection,
     * and each case checks for that itself.
     */
    public static void handleSquad(Screen screen, int event) {
        if (screen == null)
            return;
        if (screen.getChildCount() != 131)
            return;
        final byte wid_mode = screen.getMode();
        final PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        final Battle2 battle = browser.getCallbackDispatcher();
        MemberGroup member = null;
        GridList memberCell = screen.getInputCell(13104);
        if (memberCell != null && memberCell.selected != null)
            member = (MemberGroup) memberCell.selected.getValue();
        switch (event) {
            case 13111:
            case 13112:
                Screen.updateArmyEntry(screen, true);
                return;
            case 30050:
                Battle2.joinArmy(screen, battle, browser.pageSize);
                return;
            case 30051:
                if (member != null) {
                    final MemberGroup cur2 = member;
                    // every unit needs a sprite before the team panel is shown
                    if ((cur2.items != null) && !cur2.items.isEmpty()) {
                        for (int j = 0; j < cur2.items.size(); j++) {
                            MapObject mo = (MapObject) cur2.items.elementAt(j);
                            if ((mo != null) && (mo.getSprite() == null))
                                mo.setSprite(mo.createSprite(false));
                        }
                    }
                    final MemberGroup cur3 = member;
                    // cur3.items is used here without the null check done above. An empty list
                    // yields a zero-length array.
                    final MapObject members[] = new MapObject[cur3.items.size()];
                    for (int i = 0; i < cur3.items.size(); i++)
                        members[i] = (MapObject) cur3.items.elementAt(i);
                    Screen.setupTeamPanel(members, (byte) 1);
                    return;
                }
                break;
            case 30058:
                Screen.showProvinceFilter(screen);
                return;
            // Deleting an army needs a ready connection, a selection and commander rank. A
            // non-commander gets an error and breaks out of the switch, which also ends the
            // method.
            case 30062: {
                final MemberGroup cur3 = member;
                final Screen s = screen;
                if (ConnectCheck.checkReady() && cur3 != null) {
                    if (!Battle2.isCommander(ArrayInterface.player)) {
                        Screen.createErrorWindow("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng Qu\u00e2n ho\u1eb7c tr\u00ean T\u01b0\u1edbng Qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 thao t\u00e1c qu\u00e2n \u0111\u1ed9i ");
                        break;
                    }
                    byte playerAction = Screen.runDialogWithIcon("X\u00f3a qu\u00e2n \u0111\u1ed9i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd x\u00f3a qu\u00e2n \u0111\u1ed9i [/c00FF00%U/p] kh\u00f4ng\uff1f", cur3.firstName()), 3);
                    // Any dialog result other than 20 counts as consent. Local state is changed
                    // only after sendSimple reports success, and kind is set to -1 only on delete,
                    // not on kick.
                    if (playerAction != 20) {
                        final Packet playerDataPacket = PacketFactory.newCollectRequest(-1, cur3.firstKind());
                        if (PacketFactory.sendSimple(playerDataPacket)) {
                            cur3.updateFlags(1, true);
                            cur3.kind = -1;
                            if (s != null)
                                s.handleEvent(122);
                            Screen.createErrorWindow("X\u00f3a qu\u00e2n \u0111\u1ed9i th\u00e0nh c\u00f4ng");
                        }
                    }
                }
                return;
            }
            case 30063:
                // The meaning depends on screen mode: 0 moves the member to an army and 1 sends a
                // unit action. Any other mode does nothing.
                if (wid_mode == 0) {
                    Battle2.moveToArmy(screen, browser.mode, member);
                    return;
                }
                if (wid_mode == 1) {
                    Screen.sendUnitAction(battle, member, screen);
                    return;
                }
                break;
            // Kick follows the same rules as delete, but sends request code -3 instead of -1 and
            // leaves kind unchanged.
            case 30064: {
                final Screen packet = screen;
                final MemberGroup memberGroup = member;
                if (ConnectCheck.checkReady() && memberGroup != null) {
                    if (!Battle2.isCommander(ArrayInterface.player)) {
                        Screen.createErrorWindow("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng Qu\u00e2n ho\u1eb7c tr\u00ean T\u01b0\u1edbng Qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 thao t\u00e1c qu\u00e2n \u0111\u1ed9i ");
                        break;
                    }
                    byte ret = Screen.runDialogWithIcon("K\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd k\u00edch [/c00FF00%U/p] kh\u1ecfi qu\u00e2n \u0111\u1ed9i kh\u00f4ng\uff1f", memberGroup.firstName()), 3);
                    if (ret != 20) {
                        final Packet packet2 = PacketFactory.newCollectRequest(-3, memberGroup.firstKind());
                        if (PacketFactory.sendSimple(packet2)) {
                            memberGroup.updateFlags(1, true);
                            if (packet != null)
                                packet.handleEvent(122);
                            Screen.createErrorWindow("Th\u00e0nh c\u00f4ngk\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i");
                        }
                    }
                }
                return;
            }
            case 30068:
                Screen.showUnitInfo(screen, member);
                return;
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
    }

    private static void handleEvent(Screen screen, int command) {
        if (screen == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleSkill(screen, wid.getId());
        }
    }

    /**
     * Works only when a battle is attached. n is the selected list id minus one, so an id of 1
     * gives slot 0; with no selection n is -1 and is passed on unchanged.
     */
    public static void handleSkill(Screen screen, int event) {
        if (screen == null)
            return;
        PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        final Battle2 battle = browser.getCallbackDispatcher();
        if (battle == null)
            return;
        GridList cell = screen.getInputCell(13001);
        int n = cell != null && cell.selected != null ? cell.selected.getId() - 1 : -1;
        // Ids 1 to 12 and 13009/13010 all act on the selected slot n, not on their own number.
        switch (event) {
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
            case 13010:
                if (battle == null)
                    return;
                // An unready slot shows its side and site name in the error. A ready slot shows
                // info while the battle is preparing, and otherwise requests the battle status.
                if (!battle.isSlotReady(n)) {
                    Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Hi\u1ec7n mi ch\u01b0a c\u00f3 c\u00e1ch %U", new StringBuffer().append(battle.getSideName(n)).append(Battle2.getSiteName(n, false)).toString()));
                } else if (battle.isPreparing()) {
                    Screen.showGeneralInfo(screen, battle, n);
                } else {
                    Screen.sendStatusRequest(battle);
                }
                return;
            case 30050:
                Battle2.joinArmy(screen, battle, n);
                return;
            case 30055:
                Screen.sendTeamInfo(battle);
                return;
            case 30056:
                Screen.showBattleMenu(screen);
                return;
            case 30057:
                Battle2.leaveBattle(battle);
                return;
            case 30069:
                // There is no return here, so after sending the command execution falls into
                // default and the shared handler also runs for 30069.
                Screen.sendCommand(battle, (byte) 0, n, -1);
                // also handed on to the shared handler
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
    }

    /**
     * Needs a selection in list 20301. Only widgets 11190 and 11191 act, and both pass their own
     * id to the roster action.
     */
    private static void handleHero(Screen screen, int command) {
        if (screen == null)
            return;
        GridList cell = screen.getInputCell(20301);
        if (cell == null)
            return;
        Widget active = cell.selected;
        if (active == null)
            return;
        final Player4 gameItem = (Player4) active.getValue();
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int id;
            switch (id = wid.getId()) {
                case 11190:
                case 11191:
                    Player2.handleRosterAction(screen, gameItem, id);
                    break;
                default:
                    break;
            }
        }
    }

    private static void handleShop(Screen screen, int command) {
        if (screen == null)
            return;
        GridList cell = screen.getInputCell(20408);
        if (cell == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int wid_id = wid.getId();
            // 20414 on an unchanged selection is handled as 20409
            if ((cell.lastIndex == cell.selectedIndex) && (wid.getId() == 20414)) {
                wid_id = 20409;
            }
            handleItemAction(screen, wid_id);
        }
    }

    public static void handleItemAction(Screen screen, int event) {
        if (screen == null)
            return;
        final PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        // player is used without a null check in 11289 and 20413.
        Player2 player = null;
        player = browser.getLoader();
        boolean refresh = false;
        switch (event) {
            case 11289:
                // refresh takes the success result. The browser is refreshed and character info
                // rebuilt only after a successful purchase or relation load.
                if (refresh = player.buyMember(getBuyCount(screen)))
                    Screen.createErrorWindow("\u0110\u00e3 th\u00e0nh c\u00f4ng mua nh\u00e2n v\u1eadt, /c00ff00sau khi v\u1ec1 danh s\u00e1ch nh\u00e2n v\u1eadt c\u00f3 th\u1ec3 d\u00f9ng nh\u00e2n v\u1eadt m\u1edbi./p");
                break;
            case 20401:
                Player2.confirmBuy(screen, player, getBuyCount(screen));
                break;
            case 20402:
                Player2.openPlayerDetail(screen, player, screen.getCell(20402));
                break;
            case 20404:
                Player2.dismissPlayer(screen, player, screen.getCell(20404));
                break;
            case 20406:
                Player2.renamePlayer(screen, player, screen.getCell(20406));
                break;
            case 20409:
                Player2.confirmBuy(screen, player, getBuyCount(screen));
                Screen.updateCharacterInfo(screen, false);
                break;
            case 20413:
                refresh = player.loadRelation();
                break;
            case 20414:
                Screen.updateCharacterInfo(screen, false);
                break;
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
        if (refresh && screen != null) {
            browser.refresh();
            Screen.updateCharacterInfo(screen, false);
        }
    }

    /**
     * Returns the selected row index of list 20408, or 0 when the list is absent, so row 0 and a
     * missing list look the same.
     */
    private static int getBuyCount(Screen screen) {
        final GridList cell = screen.getInputCell(20408);
        if (cell == null)
            return 0;
        return cell.selectedIndex;
    }

    private static void handleAchievement(Screen screen, int command) {
        if (screen == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleAchievementUpdate(screen, wid.getId());
        }
    }

    public static void handleAchievementUpdate(Screen screen, int event) {
        if (screen == null)
            return;
        final PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        // achi is not null-checked before the cases that use it.
        final Achievement achi = browser.getFilter();
        switch (event) {
            case 20602:
                achi.setType((byte) 1);
                browser.reset();
                Screen.refreshAchievements2(screen);
                return;
            case 20603:
                // The comparison notice is shown once per filter, then the flag is cleared. 20605
                // shows the same text every time.
                if (achi.compareNotice) {
                    Screen.createErrorWindow("So s\u00e1nh th\u00e0nh t\u1ef1u:  So s\u00e1nh v\u1edbi ng\u01b0\u1eddi ch\u01a1i n\u00e0y, b\u1ea1n v\u1eabn ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c c\u00e1c th\u00e0nh t\u1ef1u sau.");
                    achi.compareNotice = false;
                }
                achi.setType((byte) 2);
                browser.reset();
                Screen.refreshAchievements2(screen);
                return;
            case 20605:
                Screen.createErrorWindow("So s\u00e1nh th\u00e0nh t\u1ef1u:  So s\u00e1nh v\u1edbi ng\u01b0\u1eddi ch\u01a1i n\u00e0y, b\u1ea1n v\u1eabn ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c c\u00e1c th\u00e0nh t\u1ef1u sau.");
                return;
            case 20607: {
                GridList cell = screen.getInputCell(20606);
                if (cell != null) {
                    final Widget active = cell.selected;
                    if (active != null) {
                        final Achievement achievement = (Achievement) active.getValue();
                        if (achievement != null) {
                            Screen.createWindowWithType(achievement.getStatusName(), achievement.getDisplayText(), 20, true);
                        }
                    }
                }
                return;
            }
            default:
                handleCommand(screen, event, (MapObject) null);
                return;
        }
    }

    private static void handleRank(Screen screen, int command) {
        if (screen == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleReward(screen, wid.getId());
        }
    }

    public static void handleReward(Screen screen, int event) {
        if (screen == null)
            return;
        // Runs only while the screen has exactly 209 children, and needs a cached TrialState.
        if (screen.getChildCount() != 209) {
            return;
        }
        final PageBrowser browser = screen.getPageBrowser();
        if (browser == null)
            return;
        final TrialState trialContext = browser.getCache();
        if (trialContext == null)
            return;
        switch (event) {
            case 902:
            case 903:
                handleCommand(screen, event, (MapObject) null);
                break;
            case 11307:
                // rarity -3 marks a trial whose result is not yet available, so the result is not
                // shown.
                if (trialContext.rarity == -3) {
                    Screen.createErrorWindow(" Ch\u01b0a t\u1edbi gi\u1edd ");
                    return;
                }
                trialContext.showResult(screen, false);
                return;
            case 20902:
            case 20903:
                Screen.refreshSelection(screen, true);
                browser.setFlag(event, true);
                return;
            case 20905:
                if (trialContext.reward != null) {
                    trialContext.reward.refresh();
                    return;
                }
                // A null reward falls to break and does nothing.
                break;
            case 20908: {
                Player2 rank = trialContext.getItem(getRankIndex(screen));
                if (rank != null)
                    Player2.showObjectInfo(screen, (MapObject) rank, 17);
                return;
            }
            case 20910: {
                Player2 rank2 = trialContext.getItem(getRankIndex(screen));
                String text;
                // With no rank item, an empty message window is still opened.
                if (rank2 == null) {
                    text = "";
                } else {
                    final StringBuffer rewardText = new StringBuffer();
                    // Builds the win count followed by the optional reward lines. Leaf and silver
                    // amounts appear only when greater than 0.
                    rewardText.append(ScreenUtil.fillPlaceholder("S\u1ed1 tr\u00fang th\u01b0\u1edfng: %U\nPh\u1ea7n th\u01b0\u1edfng: \n", new StringBuffer().append(rank2.winCount).append("").toString()));
                    if (trialContext.altReward != null)
                        rewardText.append(new StringBuffer().append(trialContext.altReward.getDescription()).append("\n").toString());
                    if (trialContext.altValue > 0) {
                        rewardText.append(new StringBuffer().append(trialContext.altValue).append("L\u00e1").append(" ").toString());
                    }
                    if (trialContext.altCount > 0) {
                        rewardText.append(new StringBuffer().append(trialContext.altCount).append("B\u1ea1c").append(" ").toString());
                    }
                    text = rewardText.toString();
                }
                Screen.createErrorWindow(text);
                return;
            }
            case 21002: {
                Player2 rank = null;
                int idx = 0;
                GridList active = screen.getInputCell(21005);
                if (active != null)
                    idx = active.selectedIndex;
                final TrialState trialContext2 = trialContext;
                final Screen activeOwner = screen;
                // The null checks here always pass, because the screen and trialContext were
                // already checked above.
                if ((activeOwner != null) && (trialContext2 != null)) {
                    if (activeOwner.getPageBrowser() == null || (rank = trialContext2.getRankItem(idx)) == null)
                        return;
                    final StringBuffer rewardText = new StringBuffer();
                    if (rank.buff != null)
                        rewardText.append(new StringBuffer().append(rank.buff.getDescription()).append("\n").toString());
                    if (rank.leafCount > 0)
                        rewardText.append(new StringBuffer().append("L\u00e1").append(rank.leafCount).append(" ").toString());
                    if (rank.silverAmount > 0)
                        rewardText.append(new StringBuffer().append("B\u1ea1c").append(rank.silverAmount).append(" ").toString());
                    final Vector buttons = new Vector();
                    final Vector commands = new Vector();
                    MathUtil.collectStrings(buttons, TextTables.getText(4), commands, -1);
                    // The placeholders are filled in order: hint, reward text, winner name.
                    final String msg = ScreenUtil.fillPlaceholder("%U\nPh\u1ea7n th\u01b0\u1edfng: \n%U\nNg\u01b0\u1eddi tr\u00fang th\u01b0\u1edfng: %U", new String[]{rank.hint, rewardText.toString(), rank.winnerName});
                    // The window's commands come back to this dispatcher, tagged with type 37,
                    // with the current screen as owner.
                    Screen.createTextWindow(msg, MathUtil.toStringArray(buttons), commands, getInstance(), (byte) 37, activeOwner);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the selected row of list 20911, or 0 when the list is absent.
     */
    private static int getRankIndex(Screen screen) {
        final GridList cell = screen.getInputCell(20911);
        if (cell == null)
            return 0;
        return cell.selectedIndex;
    }

    private static void handleAward(Screen screen, int command) {
        if (screen == null)
            return;
        // Requires grid 20809 and user data to exist before it acts, but the player comes from
        // getPageBrowser().
        GridList grid = screen.getInputCell(20809);
        if (grid == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int actId = wid.getId();
            final PageBrowser activeBrowser;
            if ((activeBrowser = screen.getPageBrowser()) == null) {
                return;
            }
            Player2 player = null;
            player = activeBrowser.getLoader();
            switch (actId) {
                case 11304:
                    Player2.closeRecruit(screen);
                    return;
                case 20802:
                    Player2.hireStep(screen, player, screen.getCell(20802));
                    return;
                case 20804:
                    Player2.upgradePlayer(screen, player, screen.getCell(20804));
                    return;
                case 20805:
                    // The grid is looked up again at the moment of the action. An absent grid
                    // dismisses row 0.
                    grid = screen.getInputCell(20809);
                    Player2.dismissEntry(screen, player, grid == null ? 0 : grid.selectedIndex);
                    return;
                default:
                    handleCommand(screen, actId, (MapObject) null);
                    break;
            }
        }
    }

    private static void handleItem(Screen screen, int command) {
        if (screen == null)
            return;
        // A plain getCell lookup cast to GridList; a cell of another type would throw
        // ClassCastException.
        GridList grid = (GridList) screen.getCell(20209);
        if (grid == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleItemAction3(screen, wid.getId());
        }
    }
}
