package game3;
import java.util.Vector;

/**
 * Routes window command ids to per-screen handlers. Ids a handler does not claim fall through to
 * handleCommand with no target object, so new ids must not collide with ones handled there.
 */
public final class ActionDispatcher
implements CommandHandler {
    private static ActionDispatcher instance;

    /**
     * Commands for the ranking window. Does nothing when the screen or its window data is null.
     */
    public static void handleItemAction3(Screen screen, int n) {
        RankTable level;
        int n2;
        String string;
        Packet response;
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        RankTable rankTable = pageBrowser.getHandler();
        // Cases 20202 and 20204 pass rankTable through without a null check, so the RankTable
        // helpers receive null when the window has no handler.
        switch (n) {
            case 20202: {
                RankTable.showRanking(screen, rankTable, screen.getCell(20203));
                return;
            }
            case 20204: {
                RankTable.showWeights(screen, rankTable, screen.getCell(20205));
                return;
            }
            case 20206: {
                if (rankTable == null) return;
                Packet packet = new Packet(13543);
                // Sends the entry tier computed from the table's current tier. The server reply is
                // only shown as a message, whatever its status.
                packet.write(rankTable.getEntryTier(rankTable.tier));
                if (!PacketFactory.send(packet) || (response = PacketFactory.getReply()) == null) return;
                string = response.getMessage();
                Screen.createErrorWindow(string);
                return;
            }
            case 20210: {
                GridList inputCursor = screen.getInputCell(20209);
                // With no input cell the first level, index 0, is used.
                n2 = inputCursor == null ? 0 : inputCursor.selectedIndex;
                if (rankTable == null || (level = rankTable.getLevel(n2)) == null) return;
                // Builds a temporary Player4 holding only the level's title and id so
                // Player2.showInfo can display it as an ordinary object.
                GameObject file = new Player4();
                file.setName(level.rankTitle);
                file.setObjectId(level.id);
                Player2.showInfo(screen, file, 14);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (GameObject)null);
    }

    /**
     * Event entry for the arena window. Only event 0, cell activation, is handled: it is turned
     * into the activated cell's command id.
     */
    private static void handleArenaEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleArenaAction(screen, cell.getCommandId());
            }
        }
    }

    /**
     * Arena window commands. They need a non-null Challenge from the window data, so even
     * fallthrough ids are dropped when it is missing.
     */
    public static void handleArenaAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        Challenge challenge = pageBrowser.getIndex();
        if (challenge == null) {
            return;
        }
        switch (n) {
            case 11709: {
                Packet response;
                Packet packet = new Packet(12510);
                // An error window appears only for a negative status. A successful reply is
                // consumed silently.
                if (!PacketFactory.send(packet) || (response = PacketFactory.getReply()) == null || response.getStatus() >= 0) return;
                Screen.createErrorWindow(response.getMessage());
                return;
            }
            case 11710: {
                Challenge.sendChallenge((byte)2);
                return;
            }
            case 11711: {
                Challenge.sendChallenge((byte)1);
                return;
            }
            case 11713: {
                Packet response;
                // Leaving needs confirmation. Only dialog result 10 proceeds, so any other button
                // or a dismissed dialog cancels.
                int n2 = Screen.runDialogWithIcon("R\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng", "Mi \u0111\u1ed3ng \u00fd r\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng kh\u00f4ng?", 3);
                if (n2 != 10) return;
                Packet packet = new Packet(12514);
                if (!PacketFactory.send(packet) || (response = PacketFactory.getReply()) == null) return;
                // The local arena state is closed only after the server accepts. A negative status
                // leaves it open and shows the message.
                if (response.getStatus() < 0) {
                    Screen.createErrorWindow(response.getMessage());
                    return;
                }
                Challenge.close(false);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (GameObject)null);
    }

    /**
     * Event entry for the tournament window, same pattern as the arena: event 0 is turned into the
     * current cell's command id.
     */
    private static void handleTournamentEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleTournamentAction(screen, cell.getCommandId());
            }
        }
    }

    /**
     * Tournament window commands. All of them, including fallthrough ids, need the window data to
     * resolve a Tournament.
     */
    public static void handleTournamentAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        Tournament tournament = pageBrowser.getResolver();
        if (tournament == null) {
            return;
        }
        switch (n) {
            case 20518: {
                // toggles between the unfiltered view and the tournament mode
                if (pageBrowser.pageSize == 0) {
                    // Any other pageSize is left as it is, but the page is still reset.
                    pageBrowser.pageSize = Tournament.mode;
                } else if (pageBrowser.pageSize == Tournament.mode) {
                    pageBrowser.pageSize = 0;
                }
                pageBrowser.reset();
                return;
            }
            case 20506: {
                Player4 player4 = ActionDispatcher.getSelectedArmy(screen);
                // State 0 means the army is not yet registered, and then there is nothing to show.
                if (player4 == null || player4.state == 0) return;
                Player2.showInfo(screen, (GameObject)player4, 18);
                return;
            }
            case 20513: {
                Player4 player4 = ActionDispatcher.getSelectedArmy(screen);
                if (player4 == null) return;
                // State 0 registers the army. A state equal to Tournament.mode opens its info. Any
                // other state does nothing.
                if (player4.state == 0) {
                    Tournament.registerFor(player4, player4.getId());
                    return;
                }
                if (player4.state != Tournament.mode) return;
                ActionDispatcher2.openArmyInfo(player4.getId());
                return;
            }
            case 20503: {
                Tournament.confirmLeave();
                return;
            }
            case 20502: {
                Tournament.showResult(tournament);
                return;
            }
            case 20515: {
                Tournament.notifyIfPending();
                return;
            }
            case 20516: {
                // Null with -1 registers without a chosen army.
                Tournament.registerFor(null, -1);
                return;
            }
            case 20517: {
                Tournament.claimReward();
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (GameObject)null);
    }

    /**
     * Returns the Player4 behind the selection in list 20501, or null if there is no list or no
     * selection. The cast assumes that list only holds Player4 items.
     */
    private static Player4 getSelectedArmy(Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList inputCursor = screen.getInputCell(20501);
        if (inputCursor != null && inputCursor.selected != null) {
            return (Player4)inputCursor.selected.getQueueItem();
        }
        return null;
    }

    /**
     * Event entry for the dungeon window. Event 0 is turned into the current cell's command id.
     */
    private static void handleDungeonEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleDungeonAction(screen, cell.getCommandId());
            }
        }
    }

    public static void handleDungeonAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        DungeonBattle dungeonBattle = pageBrowser.getParser();
        if (dungeonBattle == null) {
            return;
        }
        switch (n) {
            case 20002: {
                String string = dungeonBattle.getDescription();
                Screen.createErrorWindow(string);
                return;
            }
            case 20003: {
                int n2 = Screen.runDialogWithIcon("R\u1eddi ph\u00f3 b\u1ea3n", "Mi \u0111\u1ed3ng \u00fd r\u1eddi ph\u00f3 b\u1ea3n sao?", 3);
                // Only result 20 cancels here, unlike the arena, which proceeds only on 10. Any
                // other result leaves the dungeon.
                if (n2 == 20) return;
                Packet packet = PacketFactory.createLeaveDungeon();
                if (!PacketFactory.send(packet)) return;
                // The local leave runs once the request is sent, without waiting for a reply.
                DungeonBattle.leave(false);
                return;
            }
            case 20007: {
                TileData tileData = ActionDispatcher.getMonsterGroup(screen);
                if (tileData == null) return;
                if (tileData.isDefeated()) {
                    Screen.createErrorWindow("Qu\u00e2n \u0111o\u00e0n qu\u00e1i v\u1eadt \u0111\u00e3 b\u1ecb ti\u00eau di\u1ec7t, h\u00e3y ch\u1ecdn qu\u00e2n \u0111o\u00e0n qu\u00e1i kh\u00e1c!");
                    return;
                }
                // The flags field is shown as the monster level. The text window's first option
                // re-enters this handler with 30201 under window id 30.
                String string = ScreenUtil.format("Qu\u00e1i v\u1eadt \u1edf \u0111\u00e2y c\u1ea5p %U\nC\u00f2n %U nh\u00f3m qu\u00e1i", new String[]{tileData.flags+"", tileData.remaining+""});
                Vector<String> vector = new Vector<String>();
                Vector<Integer> vector2 = new Vector<Integer>();
                MathUtil.addOption(vector, "V\u00e0o chi\u1ebfn \u0111\u1ea5u", vector2, 30201);
                MathUtil.addOption(vector, TextTables.getText(147), vector2, -1);
                Screen.createTextWindow(string, MathUtil.toLabels(vector), vector2, ActionDispatcher.getInstance(), (byte)30, screen);
                return;
            }
            case 30201: {
                // 30201 and 30202 both re-read the selection at confirm time. It may have changed
                // or be null since the prompt.
                DungeonBattle.selectGroup(dungeonBattle, ActionDispatcher.getMonsterGroup(screen));
                return;
            }
            case 30202: {
                DungeonBattle.selectGroup(dungeonBattle, ActionDispatcher.getMonsterGroup(screen));
                return;
            }
            case 30203: {
                Packet packet = PacketFactory.createDungeonRequest();
                PacketFactory.send(packet);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (GameObject)null);
    }

    /**
     * No null check on screen. Callers reach it only after their own screen check.
     */
    private static TileData getMonsterGroup(Screen screen) {
        GridList inputCursor = screen.getInputCell(20001);
        if (inputCursor != null && inputCursor.selected != null) {
            return (TileData)inputCursor.selected.getQueueItem();
        }
        return null;
    }

    private static void handleSiegeEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleSiegeAction(screen, cell.getCommandId());
            }
        }
    }

    /**
     * Siege window commands. They need the window data's BattleState2. Ids 30201 and 30202 are
     * shared with the dungeon handler, so the active window decides which meaning applies.
     */
    public static void handleSiegeAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        BattleState2 battleState2 = pageBrowser.getQueueItem();
        if (battleState2 == null) {
            return;
        }
        switch (n) {
            case 30201: {
                BattleState2.attackEnemy(battleState2, ActionDispatcher.getCampGroup(screen));
                return;
            }
            case 30202: {
                BattleState2.attackEnemy(battleState2, ActionDispatcher.getCampGroup(screen));
                return;
            }
            case 12002: {
                String string = battleState2.getDescription();
                Screen.createErrorWindow(string);
                return;
            }
            case 12013: {
                TileData tileData = ActionDispatcher.getCampGroup(screen);
                if (tileData == null) return;
                if (tileData.isDefeated()) {
                    Screen.createErrorWindow("Qu\u00e2n \u0111\u1ed9i c\u1ee7a mi \u0111\u00e3 th\u00e0nh c\u00f4ng c\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec n\u00e0y!\nH\u00e3y t\u1edbi c\u1ee9 \u0111i\u1ec3m kh\u00e1c ti\u1ebfp t\u1ee5c chi\u1ebfn \u0111\u1ea5u, qu\u00e2n \u0111\u1ed3ng minh c\u1ea7n chi vi\u1ec7n!");
                    return;
                }
                // Lists only resources with a positive amount, so a camp with none shows an empty
                // line.
                String string = "";
                if (tileData.width > 0) {
                    string = string + "S\u1eaft" + tileData.width;
                }
                if (tileData.depth > 0) {
                    string = string + " \n\u0110\u00e1" + tileData.depth;
                }
                if (tileData.height > 0) {
                    string = string + " \nG\u1ed7" + tileData.height;
                }
                if (tileData.posX > 0) {
                    // KNB is an odd name and is used as it stands.
                    string = string + " \nKNB" + tileData.posX;
                }
                if (tileData.posY > 0) {
                    string = string + " \nB\u1ea1c" + tileData.posY;
                }
                String string2 = ScreenUtil.format("T\u00e0i nguy\u00ean c\u1ee7a c\u1ee9 \u0111i\u1ec3m n\u00e0y: \n%U\n c\u00f2n l\u1ea1i %U quan \u0111\u1ed9i tr\u1ea5n th\u1ee7", new String[]{string, tileData.remaining+""});
                Vector<String> vector = new Vector<String>();
                Vector<Integer> vector2 = new Vector<Integer>();
                MathUtil.addOption(vector, "C\u00f4ng chi\u1ebfm c\u1ee9 \u0111i\u1ec3m", vector2, 30201);
                MathUtil.addOption(vector, TextTables.getText(147), vector2, -1);
                // The confirm option sends 30201 back through this handler with window id 53.
                Screen.createTextWindow(string2, MathUtil.toLabels(vector), vector2, ActionDispatcher.getInstance(), (byte)53, screen);
                return;
            }
            case 12014: {
                // Each pair shows remaining over total, for example 30 archers with 10 lost gives
                // "20/30".
                String string = ScreenUtil.format("T\u00e0i nguy\u00ean chi\u1ebfn tr\u01b0\u1eddng:\nS\u1eaft %U/%U\n \u0110\u00e1U/%U\n G\u1ed7 %U/%U\n V\u00e0ng %U/%U\n \u0110\u1ed3ng  %U/%U", new String[]{""+(battleState2.archers - battleState2.archersLost), ""+battleState2.archers, ""+(battleState2.scouts - battleState2.scoutsLost), ""+battleState2.scouts, ""+(battleState2.reserveTroops - battleState2.reserveTroopsLost), ""+battleState2.reserveTroops, ""+(battleState2.gold - battleState2.goldLost), ""+battleState2.gold, ""+(battleState2.cavalry - battleState2.cavalryLost), ""+battleState2.cavalry});
                Screen.createErrorWindow(string);
                return;
            }
            case 12003: {
                int n2 = Screen.runDialogWithIcon("R\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh", "\u0110\u1ed3ng \u00fd r\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh?", 3);
                // As with the dungeon, only result 20 cancels. The local leave follows a
                // successful send without a reply.
                if (n2 == 20) return;
                Packet packet = PacketFactory.createLeaveSiege();
                if (!PacketFactory.send(packet)) return;
                BattleState2.leave(false);
                return;
            }
            case 30203: {
                Packet packet = PacketFactory.createSiegeRequest();
                PacketFactory.send(packet);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (GameObject)null);
    }

    /**
     * Returns the selected camp in list 20001, or null. It dereferences screen without a null
     * check.
     */
    private static TileData getCampGroup(Screen screen) {
        GridList inputCursor = screen.getInputCell(12001);
        if (inputCursor != null && inputCursor.selected != null) {
            return (TileData)inputCursor.selected.getQueueItem();
        }
        return null;
    }

    /**
     * Event 151 refreshes the panels. Event 0 is sent on to handleDeviceAction with the cell's
     * command id.
     */
    private static void handleEventGroup(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 151: {
                Screen.refreshPanels(screen, false);
                return;
            }
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleDeviceAction(screen, cell.getCommandId());
            }
        }
    }

    private static void handleDeviceAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        // Only acts when the screen has exactly 201 children. Otherwise every command, even 902
        // and 903, is ignored.
        if (screen.getChildCount() != 201) {
            return;
        }
        switch (n) {
            case 902:
            case 903: {
                ActionDispatcher.handleCommand(screen, n, (GameObject)null);
                return;
            }
            case 11183: {
                ActionDispatcher2.buyItem(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11184: {
                ActionDispatcher2.sellItem(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11187: {
                ActionDispatcher2.showItem(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11195: {
                GridList inputCursor = screen.getInputCell(20102);
                Candidate candidate = null;
                if (inputCursor != null && inputCursor.selected != null) {
                    Object queueItem = inputCursor.selected.getQueueItem();
                    // A selection that is not a Candidate gives null, and Candidate.show still
                    // runs with it.
                    candidate = queueItem instanceof Candidate ? (Candidate)queueItem : null;
                }
                Candidate.show(screen, candidate);
                return;
            }
            case 20108: {
                Screen.refreshPanels(screen, false);
                return;
            }
        }
    }

    /**
     * Returns the selected ShopItem in list 20102. If the item is of another type, the result is
     * null.
     */
    private static ShopItem getTargetEntity(Screen screen) {
        Object queueItem;
        GridList inputCursor = screen.getInputCell(20102);
        if (inputCursor != null && inputCursor.selected != null && (queueItem = inputCursor.selected.getQueueItem()) instanceof ShopItem) {
            return (ShopItem)queueItem;
        }
        return null;
    }

    private static void handleEventTerminal(Screen screen, int n) {
        // Event 1 clears the painter and marks the screen for redraw.
        if (n == 1) {
            Painter.clear();
            screen.markDirty();
            return;
        }
        switch (n) {
            case 0: {
                Cell cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                n = cell.getCommandId();
                // Checked only after screen was already used above, so a null screen fails
                // earlier.
                if (screen == null) {
                    return;
                }
                switch (n) {
                    // 11308 is swallowed here on purpose, so it never reaches handleCommand.
                    case 11308: {
                        return;
                    }
                }
                ActionDispatcher.handleCommand(screen, n, (GameObject)null);
            }
        }
    }

}
