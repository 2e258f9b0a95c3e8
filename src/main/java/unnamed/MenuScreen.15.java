/*
 * Static helpers that copy game state into a MenuScreen's widgets: nation overview and tabs, a
 * nation's member list, player and unit stats, feature buttons, the map image, and the arena and
 * dungeon lists. Widgets are looked up by numeric id with getComponentById or findChild, and a
 * missing widget is skipped, so a screen that lacks an id simply keeps that part unchanged.
 * updateNationScreen picks a tab from the selected item of list 7442, swaps the matching panel
 * into the screen layout, then fills it itself or hands off to updateItemList or updateInfoPanel.
 * With linkPanels set, the arena and dungeon updaters copy widget positions into the objects
 * returned by the screen's PageNavigator. createListScreen and showPlayerActions build new screens
 * and show them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Instances carry one screen's layout, mode and widget tree; the static methods below take a
 * screen and work only through its widget ids.
 */
public final class MenuScreen {
    private static int[][] codeTable;
    private static String[] labels;
    private static int[][] cellGrid;
    private static String[] labelTable;
    private static int[][] activeIds;
    /**
     * Starts at -1; updateItemList relabels and restyles button 8007 only when this is 1 or 3.
     */
    byte mode = -1;
    private static Vector sharedList;
    private int state = 0;
    /**
     * Holds the tab panels; updateNationScreen hides and re-adds children on it to switch tabs.
     */
    private LayoutContainer layout;
    private Hashtable properties;
    private MenuScreen parent;
    private Widget focusItem;
    private Object userData;
    private int offsetX;
    private int offsetY;
    private static Widget activeWidget;

    /**
     * With updateFull, rebuilds list 7907 with one row per id from Nation.getMemberIds(), copying
     * template 7908, and pairs row i with nation.memberStates[i] by position. The summary labels
     * after that block are refreshed on every call, whatever updateFull is.
     */
    private static void updateOverviewPanel(MenuScreen screen, Nation nation, boolean updateFull) {
        LabelWidget lw;
        if (updateFull) {
            ListMenu listMenu = (ListMenu) screen.getComponentById(7907);
            MenuPanel colHeader = (MenuPanel) screen.getComponentById(7908);
            if (listMenu != null && colHeader != null) {
                // Clearing the rows and scrolling to 0 makes the rebuilt list start at its first
                // row instead of keeping the old offset.
                listMenu.reset();
                if (listMenu.getScrollBar() != null) {
                    listMenu.getScrollBar().scrollTo(0);
                }
                byte[] memberIds = Nation.getMemberIds();
                for (int i = 0; i < memberIds.length; i++) {
                    // The header panel is copied for each row, so the template itself is never
                    // added to the list and stays reusable.
                    MenuPanel row = (MenuPanel) colHeader.copy();
                    if ((lw = (LabelWidget) row.findChild(7909)) != null) {
                        lw.setText(GameTables.getCountryBookName(memberIds[i]));
                    }
                    Object[] memberRec = null;
                    boolean inMission = false;
                    // The member record is read only when its index is inside memberStates and
                    // the packet sent it. Otherwise the row shows as not on a mission and its time
                    // label is disabled.
                    // Element 0 must be a Boolean and element 1 an Integer, or the casts throw.
                    if (nation.memberStates != null && i >= 0 && i < nation.memberStates.length
                            && nation.memberStates[i] != null) {
                        memberRec = nation.memberStates[i];
                        inMission = (Boolean) memberRec[0];
                    }
                    if ((lw = (LabelWidget) row.findChild(7910)) != null) {
                        // The status label takes one of two fixed texts depending on inMission,
                        // which is false whenever no record exists.
                        lw.setText(inMission ? "\u0110ang h\u1ed3i" : "L\u00e0m");
                    }
                    if ((lw = (LabelWidget) row.findChild(7911)) != null) {
                        // Disabled when there is no record, so a row with no data shows no time at
                        // all.
                        lw.setEnabled(memberRec != null);
                        if (memberRec != null) {
                            // Element 1 of the record is a duration; the formatted string replaces
                            // %U in one of two templates chosen by inMission.
                            String timeLabel = GameUtils.formatDuration(
                                    ((Integer) memberRec[1]).intValue(), true);
                            if (inMission) {
                                lw.setText(GameUtils.fillPlaceholder("C\u00f2n l\u1ea1i %U", timeLabel));
                            } else {
                                lw.setText(GameUtils.fillPlaceholder("%U h\u1ed3i", timeLabel));
                            }
                        }
                    }
                    // Stores the mission flag on the row so code reading the selected row can tell
                    // the two states apart without reparsing labels.
                    row.setUserData(new Boolean(inMission));
                    listMenu.addChild(row);
                }
                listMenu.relayoutAll();
                // Selects the first row only when no row is selected after the rebuild.
                if (listMenu.selected == null) {
                    listMenu.selectIndex(0);
                }
            }
        }
        if ((lw = (LabelWidget) screen.getComponentById(7912)) != null) {
            lw.setText(nation.rate + "%");
        }
        // Id 7435 shows the deficit here, while updateNationScreen writes memberCount into the
        // same id; the later call decides what is displayed.
        if ((lw = (LabelWidget) screen.getComponentById(7435)) != null) {
            lw.setText(nation.deficit + "");
        }
        if ((lw = (LabelWidget) screen.getComponentById(7913)) != null) {
            lw.setText("" + nation.morale);
        }
        if ((lw = (LabelWidget) screen.getComponentById(7914)) != null) {
            lw.setText("" + nation.food);
        }
        if ((lw = (LabelWidget) screen.getComponentById(7903)) != null) {
            // A label with text gets the tick count as a number; a label with null text gets "X"
            // or an empty string depending on AccountManager.active.
            if (lw.getText() != null) {
                lw.setNumber(nation.ticks);
            } else {
                lw.setText(AccountManager.active ? "X" : "");
            }
        }
        if ((lw = (LabelWidget) screen.getComponentById(7902)) != null) {
            // Zero or negative days give a fixed text; otherwise the day count fills %U, so days =
            // 3 puts "3" into the template.
            lw.setText(nation.days <= 0
                    ? "C\u00f3 th\u1ec3 th\u1ef1c hi\u1ec7n"
                    : GameUtils.fillPlaceholder("%U ng\u00e0y h\u1ed3i", nation.days + ""));
        }
    }

    /**
     * Picks the tab from the selected item of list 7442, defaulting to 7443 when the list or its
     * selection is missing. With updateInfo it hides panels 19, 7445 and 8001, adds back only the
     * one for the tab and relayouts, then fills that tab's content. The last step passes the
     * selected child to the list's onResize.
     */
    public static void updateNationScreen(MenuScreen screen, Nation nation, boolean updateInfo) {
        if (screen == null) return;
        try {
            int selectedKind;
            PageNavigator nav = screen.getView();
            if (nav == null) return;
            PlayerInfo2 info = nav.getFilterState();
            LayoutContainer layout = screen.layout;
            if (updateInfo) {
                // All three tab panels are hidden before one is added, so only the selected tab's
                // panel stays visible.
                layout.setChildVisible(screen.getComponentById(19), false);
                layout.setChildVisible(screen.getComponentById(7445), false);
                layout.setChildVisible(screen.getComponentById(8001), false);
            }
            ListMenu listMenu = screen.getEditField(7442);
            if (listMenu == null || listMenu.selected == null) {
                selectedKind = 7443;
            } else {
                selectedKind = listMenu.selected.getId();
            }
            if (updateInfo) {
                switch (selectedKind) {
                    case 7443:
                        layout.addChild(screen.getComponentById(7445));
                        break;
                    case 7444:
                        Widget panel1;
                        // Panel 8001 is created on first use by copying the components of screen
                        // template 80 into this screen.
                        if ((panel1 = screen.getComponentById(8001)) == null) {
                            screen.copyComponentsFrom(createScreen(80));
                        }
                        layout.addChild(screen.getComponentById(8001));
                        break;
                    case 7449:
                        Widget panel2;
                        if ((panel2 = screen.getComponentById(19)) == null) {
                            // Same lazy creation from template 63; panel2 is read again because it
                            // exists only after the copy.
                            screen.copyComponentsFrom(createScreen(63));
                            panel2 = screen.getComponentById(19);
                        }
                        // The info tab's panel is added only when the navigator has filter state
                        // to show.
                        if (info != null) {
                            layout.addChild(panel2);
                        }
                        break;
                }
                layout.relayoutAll();
            }

            switch (selectedKind) {
                case 7443:
                    if (nation != null) {
                        Widget teamPanel;
                        // Panel 7438 is moved into container 7445 only if the container does not
                        // already hold it, so repeated calls never add it twice.
                        if ((teamPanel = screen.getComponentById(7438)) != null) {
                            LayoutContainer container;
                            if ((container = (LayoutContainer) screen.getComponentById(7445)) != null
                                    && container.findChild(7438) == null) {
                                container.addChild(teamPanel);
                                container.relayoutAll();
                            }
                            // The team panel is enabled only for an unassigned nation, while the
                            // join and detail panels are enabled only for an assigned one.
                            teamPanel.setEnabled(nation.isUnassigned());
                        }
                        Widget joinPanel;
                        if ((joinPanel = screen.getComponentById(7436)) != null) {
                            joinPanel.setEnabled(!nation.isUnassigned());
                        }
                        Widget detailPanel;
                        if ((detailPanel = screen.getComponentById(7437)) != null) {
                            detailPanel.setEnabled(!nation.isUnassigned());
                        }
                        LabelWidget lw;
                        // An unassigned nation shows just its title in 7446 and leaves the switch,
                        // skipping the leader and stats labels below.
                        if (nation.isUnassigned()) {
                            if ((lw = (LabelWidget) screen.getComponentById(7446)) != null && nation.title != null) {
                                lw.setText(nation.title);
                            }
                            break;
                        }
                        Widget roleButton;
                        if ((roleButton = screen.getComponentById(7432)) != null) {
                            // The role button is enabled only when getRole() returns 2.
                            roleButton.setEnabled(nation.getRole() == 2);
                        }
                        if ((lw = (LabelWidget) screen.getComponentById(7408)) != null) {
                            // Text 177 gets level + 1, so a nation at level 0 is shown with 1 in
                            // parentheses after its title.
                            lw.setText(nation.title + "("
                                    + GameUtils.fillPlaceholder(TextTable.getText(177), (nation.level + 1) + "")
                                    + ")");
                        }
                        // Falls back to the signed-in player when the nation has no leader set.
                        Player2 leader = AccountManager.player;
                        if (nation.leader != null) {
                            leader = nation.leader;
                        }
                        if ((lw = (LabelWidget) screen.getComponentById(7434)) != null) {
                            lw.setText(leader.getName());
                        }
                        if ((lw = (LabelWidget) screen.getComponentById(7433)) != null) {
                            lw.setText("" + leader.level);
                        }
                        if ((lw = (LabelWidget) screen.getComponentById(7435)) != null) {
                            lw.setText("" + nation.memberCount);
                        }
                        if ((lw = (LabelWidget) screen.getComponentById(7420)) != null) {
                            lw.setText(nation.rate + "%");
                        }
                        BadgeWidget badge;
                        if ((badge = (BadgeWidget) screen.getComponentById(7428)) != null) {
                            badge.setBadge(nation.badge);
                        }
                    }
                    break;
                case 7444:
                    // Member list tab.
                    updateItemList(screen, nation);
                    break;
                case 7449:
                    // Info tab, filled from the navigator's filter state.
                    updateInfoPanel(screen, info, updateInfo);
                    break;
            }
            if (listMenu != null) {
                // Passes the list child whose id equals the chosen tab id.
                listMenu.onResize(listMenu.findChild(selectedKind));
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Rebuilds list 8009 from row template 8008, then fills row i from nation.members element i.
     * Rows beyond the member count stay in place but get disabled labels. The navigator's page
     * size is set to the row count, so one page matches the visible rows.
     */
    private static void updateItemList(MenuScreen screen, Nation nation) {
        LabelWidget lw;
        int byRank;
        // The mode is read from the screen before the null check on nation.
        byte mode = screen.mode;
        if (nation == null) return;
        ListMenu listMenu = (ListMenu) screen.getComponentById(8009);
        MenuPanel rowTemplate = (MenuPanel) screen.getComponentById(8008);
        if (listMenu == null) return;
        // Rows are rebuilt from the template before any member data is read, so an empty member
        // list still leaves fresh template rows.
        listMenu.replaceWith(rowTemplate);
        PageNavigator nav = screen.getView();
        if (nav != null) {
            nav.setItemsPerPage(listMenu.childCount());
        }
        Vector memberList;
        // With no member vector, the method stops after the rebuild and the building-level label
        // is not updated.
        if ((memberList = nation.members) == null) return;
        if ((lw = (LabelWidget) screen.getComponentById(8003)) != null) {
            lw.setText(GameTables.getBuildingLevelName((int) nation.buildingLevel));
        }
        for (int i = 0; i < listMenu.childCount(); i++) {
            LayoutContainer item;
            if ((item = (LayoutContainer) listMenu.childAt(i)) != null) {
                Nation member = null;
                // With 5 rows and 3 members, rows 3 and 4 get a null member and their labels 8006
                // and 8007 are disabled.
                if (!MathUtil.isOutOfRange(i, memberList)) {
                    member = (Nation) memberList.elementAt(i);
                }
                if ((lw = (LabelWidget) item.findChild(8006)) != null)
                    lw.setEnabled(member != null);
                if ((lw = (LabelWidget) item.findChild(8007)) != null) {
                    lw.setEnabled(member != null);
                    // In modes 1 and 3 the action label gets a fixed text and style 8010; in other
                    // modes it keeps the template's text.
                    if (mode == 1 || mode == 3) {
                        lw.setText("Tuy\u00ean chi\u1ebfn");
                        lw.setStyle(8010);
                    }
                }
                CountCell cellCount;
                if ((cellCount = (CountCell) item.findChild(8011)) != null) {
                    // Disabled first, so a row with no member stays disabled; a present member
                    // enables it only when flagged.
                    cellCount.setEnabled(false);
                    if (member != null) {
                        cellCount.setEnabled(member.flagged);
                    }
                }
                if (member != null) {
                    if ((lw = (LabelWidget) item.findChild(8004)) != null)
                        lw.setText(member.title);
                    if ((lw = (LabelWidget) item.findChild(8005)) != null) {
                        // The member's cost at the nation's building level fills the placeholder
                        // in text 177.
                        byRank = member.getCostFor(nation.buildingLevel);
                        lw.setText(GameUtils.fillPlaceholder(
                                TextTable.getText(177),
                                byRank + ""));
                    }
                }
            }
        }
        if (listMenu.selected == null) {
            listMenu.selectIndex(0);
        }
    }

    /**
     * Builds screen 106 and makes every CountCell in list 10601 select its own position, so cell i
     * shows frame i. It returns null before showing anything if the list is missing. After an
     * exception in the loop the screen is still initialized and shown.
     */
    public static MenuScreen createListScreen() {
        int idx;
        MenuScreen parentScreen = createScreen(106);
        try {
            ListMenu list;
            if ((list = (ListMenu) parentScreen.getComponentById(10601)) == null) {
                return null;
            }
            for (idx = 0; idx < list.childCount(); idx++) {
                CountCell cell;
                if ((cell = (CountCell) list.childAt(idx)) != null) {
                    cell.selectIndex(idx);
                }
            }
            // Selects the first cell only if none is selected.
            if (list.selected == null) {
                list.selectIndex(0);
            }
        } catch (Exception ex) {
        }
        // Initialization runs after the cells are set up and before the screen is shown.
        parentScreen.initialize();
        showScreen(parentScreen);
        return parentScreen;
    }

    /**
     * Raises pending action 4 on the canvas.
     */
    public static void enableOption4() {
        GameCanvas.setPendingAction(4, true);
    }

    /**
     * Fills the player block, then the block for the player's unit. kind 2 skips icon 922 and the
     * stat 106 values. kind 0 also fills the progress bar from stats 1 and 0 and uses stats 2 and
     * 3 as bar maxima, while any other kind uses stats 91 and 92. The unit block runs only when
     * toggle 931 exists, the unit is non-null and withOutfit is true.
     */
    public static void updateStatsPanel(MenuScreen screen, byte kind, boolean withOutfit) {
        ImageWidget iconCell;
        ParticleBlock valueCell;
        if (screen == null) return;
        Player2 player = AccountManager.player;
        if (player == null) return;
        Unit episode = player.getUnit();
        try {
            if (kind != 2) {
                if ((iconCell = (ImageWidget) screen.getComponentById(922)) != null)
                    iconCell.setImage(Unit.icon);
                if ((valueCell = (ParticleBlock) screen.getComponentById(923)) != null)
                    valueCell.setText(String.valueOf(player.getStat(106)));
            }
            if ((valueCell = (ParticleBlock) screen.getComponentById(966)) != null)
                valueCell.setText(String.valueOf(player.getStat(118)));
            CountCell cc;
            if ((cc = (CountCell) screen.getComponentById(11323)) != null)
                cc.setCellWithAlign(Painter.defaultImages, AccountManager.getTier(false, (byte) 0), 0, 3);

            int maxHpStat;
            int maxMpStat;
            // For kind 0, bar 924 shows stat 29 out of stat 2; for kind 1, the same bar shows stat
            // 29 out of stat 91.
            if (kind == 0) {
                ProgressBar progressBar1;
                if ((progressBar1 = (ProgressBar) screen.getComponentById(957)) != null)
                    progressBar1.setProgress(player.getStat(1), player.getStat(0));
                maxHpStat = player.getStat(2);
                maxMpStat = player.getStat(3);
            } else {
                maxHpStat = player.getStat(91);
                maxMpStat = player.getStat(92);
            }
            ProgressBar hp;
            if ((hp = (ProgressBar) screen.getComponentById(924)) != null)
                hp.setProgress(player.getStat(29), maxHpStat);
            ProgressBar mp;
            if ((mp = (ProgressBar) screen.getComponentById(925)) != null)
                mp.setProgress(player.getStat(30), maxMpStat);
            Widget visibilityToggle;
            // Without toggle 931 the method ends here, so the unit widgets are never touched.
            if ((visibilityToggle = screen.getComponentById(931)) == null) return;
            // A missing unit or a false withOutfit disables the toggle and leaves the unit widgets
            // unchanged.
            if (episode == null || !withOutfit) {
                visibilityToggle.setEnabled(false);
                return;
            }
            // withOutfit is always true at this point, so this enables the toggle.
            visibilityToggle.setEnabled(withOutfit);
            if (kind != 2 && (valueCell = (ParticleBlock) screen.getComponentById(927)) != null)
                valueCell.setText(String.valueOf(episode.getStat(106)));
            int maxHpEp;
            int maxMpEp;
            // Same choice of maxima as for the player, applied to the unit's own stats.
            if (kind == 0) {
                ProgressBar progressBar2;
                if ((progressBar2 = (ProgressBar) screen.getComponentById(958)) != null)
                    progressBar2.setProgress(episode.getStat(1), episode.getStat(0));
                maxHpEp = episode.getStat(2);
                maxMpEp = episode.getStat(3);
            } else {
                maxHpEp = episode.getStat(91);
                maxMpEp = episode.getStat(92);
            }
            ProgressBar hpEp;
            if ((hpEp = (ProgressBar) screen.getComponentById(928)) != null)
                hpEp.setProgress(episode.getStat(29), maxHpEp);
            ProgressBar mpEp;
            if ((mpEp = (ProgressBar) screen.getComponentById(929)) != null)
                mpEp.setProgress(episode.getStat(30), maxMpEp);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Raises pending action 2 on the canvas.
     */
    public static void enableOption2() {
        GameCanvas.setPendingAction(2, true);
    }

    /**
     * Reads the player's state once into booleans, then enables one button per condition; a
     * missing button id is skipped. It does nothing without a signed-in player.
     */
    public static void updateFeatureButtons(MenuScreen screen) {
        if (screen == null) return;

        try {
            Player2 currentPlayer;
            if ((currentPlayer = AccountManager.player) == null) {
                return;
            }
            boolean inParty = currentPlayer.isInParty();
            Inventory inv = currentPlayer.inventory;
            // Whether the inventory reports a free slot, called with false and null.
            boolean hasFreeSlot = inv.hasFreeSlot(false, null);
            // Each hasFlag bit below drives exactly one button; the variable names do not decide
            // which button, the ids do.
            boolean canTeleport = currentPlayer.hasFlag(8192);
            boolean hasTeleport = currentPlayer.hasFlag(16384);
            boolean hasPortable = currentPlayer.hasFlag(32768);
            boolean guildAvailable = currentPlayer.isInSquad() || currentPlayer.isInGuild();
            boolean statusFlag = AccountManager.hasPendingNotice();
            boolean canAct = currentPlayer.canAct();
            boolean hasGuild = AccountManager.isFeatureAvailable();
            boolean canSquad = AccountManager.hasMinLevel();
            Widget guildActionButton;
            if ((guildActionButton = screen.getComponentById(11284)) != null) {
                guildActionButton.setEnabled(guildAvailable);
            }
            Widget teamButton;
            if ((teamButton = screen.getComponentById(938)) != null) {
                teamButton.setEnabled(inParty);
            }
            Widget teamInviteButton;
            if ((teamInviteButton = screen.getComponentById(937)) != null) {
                teamInviteButton.setEnabled(hasFreeSlot);
            }
            Widget teamKickButton;
            if ((teamKickButton = screen.getComponentById(936)) != null) {
                teamKickButton.setEnabled(canTeleport);
            }
            Widget teamLeaveButton;
            if ((teamLeaveButton = screen.getComponentById(935)) != null) {
                teamLeaveButton.setEnabled(hasTeleport);
            }
            Widget teamPanel;
            if ((teamPanel = screen.getComponentById(941)) != null) {
                teamPanel.setEnabled(statusFlag);
            }
            Widget teamChatButton;
            if ((teamChatButton = screen.getComponentById(942)) != null) {
                teamChatButton.setEnabled(hasPortable);
            }
            Widget superButton;
            if ((superButton = screen.getComponentById(11224)) != null) {
                // The canAct result enables three buttons: 11224, 11236 and 11235.
                superButton.setEnabled(canAct);
            }
            Widget teamTeamButton;
            if ((teamTeamButton = screen.getComponentById(11236)) != null) {
                teamTeamButton.setEnabled(canAct);
            }
            Widget changeRoleButton;
            if ((changeRoleButton = screen.getComponentById(11235)) != null) {
                changeRoleButton.setEnabled(canAct);
            }
            Widget statusPopupButton;
            if ((statusPopupButton = screen.getComponentById(11319)) != null) {
                statusPopupButton.setEnabled(AccountManager.extraMenuEnabled);
            }
            Widget darkOverlay;
            if ((darkOverlay = screen.getComponentById(11318)) != null) {
                darkOverlay.setEnabled(hasGuild);
            }
            // superButton is reused for ids 11321 and 11325; 11325 is always disabled here.
            if ((superButton = screen.getComponentById(11321)) != null) {
                superButton.setEnabled(canSquad);
            }
            CountCell cc;
            // Same tier cell update as in updateStatsPanel, so either method refreshes it.
            if ((cc = (CountCell) screen.getComponentById(11323)) != null) {
                cc.setCellWithAlign(Painter.defaultImages, AccountManager.getTier(false, (byte) 0), 0, 3);
            }
            if ((superButton = screen.getComponentById(11325)) != null) {
                superButton.setEnabled(false);
            }
            Widget exitButton;
            if ((exitButton = screen.getComponentById(51)) != null) {
                // The exit button follows the canvas ready flag.
                exitButton.setEnabled(GameCanvas.ready);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns the height of widget 921, or 0 when the screen or that widget is missing.
     */
    public static int getPanelHeight(MenuScreen screen) {
        Widget targetWidget;
        if (screen == null) return 0;
        return (targetWidget = screen.getComponentById(921)) != null ? targetWidget.getHeight() : 0;
    }

    /**
     * Runs only when the canvas is ready. Loads the HUD's image source with a null palette and
     * scales it to the size of widget 52. When the HUD is absent, resizeImage receives a null
     * image.
     */
    public static void updateMapImage(MenuScreen screen) {
        try {
            if (screen == null || !GameCanvas.ready) return;
            ImageWidget imageCell;
            screen.getComponentById(51);
            if ((imageCell = (ImageWidget) screen.getComponentById(52)) != null) {
                Image mapImg = null;
                if (GameCanvas.hud != null) {
                    mapImg = GameUtils.loadImageWithPalette(GameCanvas.hud.imageSource, null);
                }
                imageCell.setImage(GameUtils.resizeImage(mapImg, imageCell.getWidth(), imageCell.getHeight(), true));
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reuses backLink, or creates a window of type 17 under parent when it is null. It binds a new
     * navigator to that window, sets its item source to sourceCard and then to model, and stores
     * pageSize. The tab titles are texts 4 and 152, plus 153 unless pageSize is 2, so pageSize 2
     * gives two tabs and any other value three.
     */
    public static void showPlayerActions(MenuScreen parent, Card displayCard, Player2 model, MenuScreen backLink, Card sourceCard, int pageSize, String title) {
        if (backLink == null) {
            backLink = createWindow(null, null, null, ActionDispatcher.getInstance(), (byte) 17, parent);
        }
        PageNavigator nav;
        (nav = PageNavigator.create(backLink)).setItemSource(sourceCard);
        nav.setItemSource(model);
        nav.pageSize = pageSize;
        Vector tabs;
        (tabs = new Vector()).addElement(TextTable.getText(4));
        tabs.addElement(TextTable.getText(152));
        if (pageSize != 2) {
            tabs.addElement(TextTable.getText(153));
        }
        showTitledList(backLink, title, MathUtil.toStringArray(tabs), displayCard);
    }

    /**
     * With linkPanels, copies the positions of labels 20504 and 20505 into rows 0 and 1 of the
     * sorter's labelPositions. It then fills list 20501 row by row: row index r shows getEntry(r)
     * and stores that entry, possibly null, as the row's user data. The title text depends on
     * whether the navigator's pageSize is 0.
     */
    public static void updateArenaList(MenuScreen screen, boolean linkPanels) {
        int rank;
        Player2 player;
        if (screen == null) return;
        try {
            PageNavigator nav;
            if ((nav = screen.getView()) == null) return;
            ArenaBattle arenaBattle;
            if ((arenaBattle = nav.getSorter()) == null) return;
            if (linkPanels) {
                Widget labelRank;
                if ((labelRank = (LabelWidget) screen.getComponentById(20504)) != null) {
                    arenaBattle.labelPositions[0][0] = labelRank.getX();
                    arenaBattle.labelPositions[0][1] = labelRank.getY();
                }
                Widget labelRating;
                if ((labelRating = (LabelWidget) screen.getComponentById(20505)) != null) {
                    arenaBattle.labelPositions[1][0] = labelRating.getX();
                    arenaBattle.labelPositions[1][1] = labelRating.getY();
                }
            }
            ListMenu listMenu;
            if ((listMenu = screen.getEditField(20501)) == null) return;
            if (listMenu.selected == null) {
                listMenu.selectIndex(0);
            }
            LabelWidget title;
            if ((title = (LabelWidget) screen.getComponentById(20518)) != null) {
                if (nav.pageSize == 0) {
                    title.setText("\u0110\u1ed5i xem chi\u1ebfn");
                } else {
                    title.setText("\u0110\u1ed5i khi\u00eau chi\u1ebfn");
                }
            }
            for (rank = 0; rank < listMenu.childCount(); rank++) {
                LayoutContainer row;
                LayoutContainer iconPanel;
                if ((row = (LayoutContainer) listMenu.childAt(rank)) == null
                        || (iconPanel = (LayoutContainer) row.findChild(20507)) == null) continue;
                player = arenaBattle.getEntry(rank);
                row.setUserData(player);
                LabelWidget labelCell;
                if ((labelCell = (LabelWidget) row.findChild(20513)) != null) {
                    if (player != null) {
                        labelCell.setEnabled(true);
                        // jobType 0 shows text 215, a jobType equal to ArenaBattle.challengerType
                        // shows text 181, and any other value clears the label.
                        if (player.jobType == 0) {
                            labelCell.setText(TextTable.getText(215));
                        } else if (player.jobType == ArenaBattle.challengerType) {
                            labelCell.setText(TextTable.getText(181));
                        } else {
                            labelCell.setText("");
                        }
                    } else {
                        labelCell.setEnabled(false);
                    }
                }
                // A rank with no entry disables its icon panel and leaves the old avatar and
                // numbers in place under it.
                if (player == null) {
                    iconPanel.setEnabled(false);
                    continue;
                }
                iconPanel.setEnabled(true);
                ImageWidget avatar;
                if ((avatar = (ImageWidget) iconPanel.findChild(20508)) != null) {
                    Animation animation;
                    (animation = Animation.forModel(player.modelId())).setLooping(true);
                    avatar.setImage(animation);
                }
                ParticleBlock partCell;
                if ((partCell = (ParticleBlock) iconPanel.findChild(20509)) != null) {
                    partCell.setText(String.valueOf(player.getAttack()));
                }
                LabelWidget levelRange;
                if ((levelRange = (LabelWidget) iconPanel.findChild(20510)) != null) {
                    levelRange.setText(GameTables.getBuildingPriceName(player.getTier()));
                }
                LabelWidget labelGold;
                if ((labelGold = (LabelWidget) iconPanel.findChild(20511)) != null) {
                    labelGold.setText(player.silver + "");
                }
                LabelWidget labelStatus;
                if ((labelStatus = (LabelWidget) iconPanel.findChild(20512)) != null) {
                    labelStatus.setText(player.progress + "%");
                }
                LabelWidget statLabel;
                if ((statLabel = (LabelWidget) iconPanel.findChild(20514)) != null) {
                    statLabel.setText(GameUtils.fillPlaceholder(
                            TextTable.getText(177),
                            player.getAttack() + ""));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * With linkPanels, records each list cell's x, y, width and height into a new cellBounds array
     * sized to the child count, copies three label positions, and attaches group i to cell i. The
     * frame pass after that runs on every call and reads the group back from each cell's user
     * data.
     */
    public static void updateDungeonList(MenuScreen screen, boolean linkPanels) {
        if (screen == null) return;
        try {
            PageNavigator nav;
            if ((nav = screen.getView()) == null) return;
            TeamDungeon teamDungeon;
            if ((teamDungeon = nav.getScanner()) == null) return;
            Widget entry;
            ListMenu listMenu = screen.getEditField(20001);
            if (linkPanels && listMenu != null) {
                if (listMenu.selected == null) {
                    listMenu.selectIndex(0);
                }
                // Reallocated on every linking pass, so a null child leaves its row as zeros.
                teamDungeon.cellBounds = new int[listMenu.childCount()][4];
                for (int i = 0; i < listMenu.childCount(); i++) {
                    if ((entry = listMenu.childAt(i)) != null) {
                        teamDungeon.cellBounds[i][0] = entry.getX();
                        teamDungeon.cellBounds[i][1] = entry.getY();
                        teamDungeon.cellBounds[i][2] = entry.getWidth();
                        teamDungeon.cellBounds[i][3] = entry.getHeight();
                    }
                }
                LabelWidget entryBox;
                if ((entryBox = (LabelWidget) screen.getComponentById(20004)) != null) {
                    teamDungeon.labelPositions[0][0] = entryBox.getX();
                    teamDungeon.labelPositions[0][1] = entryBox.getY();
                }
                Widget entryTextBox;
                if ((entryTextBox = (LabelWidget) screen.getComponentById(20005)) != null) {
                    teamDungeon.labelPositions[1][0] = entryTextBox.getX();
                    teamDungeon.labelPositions[1][1] = entryTextBox.getY();
                }
                Widget entryButton;
                if ((entryButton = (LabelWidget) screen.getComponentById(20006)) != null) {
                    teamDungeon.labelPositions[2][0] = entryButton.getX();
                    teamDungeon.labelPositions[2][1] = entryButton.getY();
                }
                for (int i = 0; i < listMenu.childCount(); ++i) {
                    Widget gridCell;
                    if ((gridCell = (CountCell) listMenu.childAt(i)) == null) continue;
                    ItemStats groupStats;
                    if ((groupStats = teamDungeon.getGroup(i)) != null) {
                        // secondKind records the cell index on the group before it is stored as
                        // the cell's user data.
                        groupStats.secondKind = (byte) i;
                        gridCell.setUserData(groupStats);
                        gridCell.setEnabled(true);
                        continue;
                    }
                    // Cells with no group are disabled, and their user data is not cleared here.
                    gridCell.setEnabled(false);
                }
            }
            if (listMenu != null) {
                int cellIndex;
                for (int i = 0; i < listMenu.childCount(); ++i) {
                    CountCell gridCell;
                    if ((gridCell = (CountCell) listMenu.childAt(i)) == null) continue;
                    ItemStats model = (ItemStats) gridCell.getUserData();
                    Font2 images = teamDungeon.commonImages;
                    // frame 4 when empty or broken, otherwise lower frames for higher values
                    cellIndex = 4;
                    if (model != null) {
                        byte condition;
                        // For a durable model, flags 25 gives frame 3, 35 gives 2, 45 gives 1 and
                        // 60 gives 0; durability 0 or less gives 4 whatever the flags.
                        cellIndex = model.durability <= 0 ? 4 : ((condition = model.flags) <= 30 ? 3 : (condition <= 40 ? 2 : (condition <= 50 ? 1 : 0)));
                    }
                    gridCell.setCellWithAlign(images, cellIndex, 0, 3);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }
}
