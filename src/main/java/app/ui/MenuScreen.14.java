package app.ui;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Screen-building and refresh helpers for the nation, tournament and panel views.
public final class MenuScreen {

    private static int[][] layoutTable;
    private static String[] layoutNames;
    private static int[][] boundsTable;
    private static String[] labelTable;
    private static int[][] offsetTable;
    byte kind = -1;
    private static Vector screens;
    private int counter = 0;
    private Group container;
    private Hashtable attributes;
    private MenuScreen parent;
    private Widget cursor;
    private Object data;
    private int tick;
    private int cellCount;
    private static Widget focused;

    /**
     * Fills the nation detail view. With rebuild set, the book list is rebuilt from the template
     * row; the summary labels below are refreshed on every call.
     */
    private static void updateDetails(MenuScreen screen, Nation nation, boolean rebuild) {
        Label label;
        if (rebuild) {
            ScrollList list = (ScrollList) screen.getWidget(7907);
            ClipPanel template = (ClipPanel) screen.getWidget(7908);
            if (list != null && template != null) {
                // Rows are rebuilt from scratch, so the scroll bar goes back to the top to stay
                // within the new content.
                list.clear();
                if (list.getScrollBar() != null) {
                    list.getScrollBar().setValue(0);
                }

                // Entries in nation.cooldowns are matched to book ids by index. A book with no
                // cooldown entry shows as available and has no time label.
                byte[] bookIds = Nation.getBookIds();

                for (int index = 0; index < bookIds.length; ++index) {
                    // Each row is a copy of the hidden template (7908). The template itself is
                    // never added, so it stays reusable for later rebuilds.
                    ClipPanel row = (ClipPanel) template.copy();
                    if ((label = (Label) row.getChildByKind(7909)) != null) {
                        label.setText(GameTables.getCountryBookName(bookIds[index]));
                    }

                    Object[] cooldown = null;
                    boolean recovering = false;
                    if (nation.cooldowns != null && index >= 0 && index < nation.cooldowns.length) {
                        cooldown = nation.cooldowns[index];
                        // A cooldown entry holds a Boolean at [0] (recovering or not) and an
                        // Integer duration at [1]. Other types fail the cast and throw out of this
                        // method.
                        recovering = (Boolean) cooldown[0];
                    }

                    Label stateLabel;
                    if ((stateLabel = (Label) row.getChildByKind(7910)) != null) {
                        stateLabel.setText(recovering ? "Đang hồi" : "Làm");
                    }

                    Label timeLabel;
                    if ((timeLabel = (Label) row.getChildByKind(7911)) != null) {
                        // The time label is shown only when a cooldown entry exists for this book.
                        timeLabel.setFocusable(cooldown != null);
                        if (cooldown != null) {
                            String duration;
                            duration = GameUtil.formatDuration((Integer) cooldown[1], true);
                            timeLabel.setText(recovering ? GameUtil.fillPlaceholder("Còn lại %U", duration) : GameUtil.fillPlaceholder("%U hồi", duration));
                        }
                    }

                    // Each row carries its recovering flag so a later selection can tell whether
                    // the book is available.
                    row.setData(new Boolean(recovering));
                    list.addChild(row);
                }

                list.relayoutAll();
                // With nothing selected, the list's minimum width is reset to 0. The same step
                // follows every list refresh in this class.
                if (list.selected == null) {
                    list.setMinWidth(0);
                }
            }
        }

        if ((label = (Label) screen.getWidget(7912)) != null) {
            label.setText(new StringBuffer().append(nation.progress).append("%").toString());
        }

        if ((label = (Label) screen.getWidget(7435)) != null) {
            label.setText(new StringBuffer().append(nation.total).append("").toString());
        }

        if ((label = (Label) screen.getWidget(7913)) != null) {
            label.setText(new StringBuffer().append("").append(nation.wins).toString());
        }

        if ((label = (Label) screen.getWidget(7914)) != null) {
            label.setText(new StringBuffer().append("").append(nation.losses).toString());
        }

        if ((label = (Label) screen.getWidget(7903)) != null) {
            // A label that has offsets works as an on/off indicator; any other label shows a text
            // mark instead.
            if (label.getOffsets() != null) {
                label.setActive(nation.active);
            } else {
                label.setText(AccountManager.markEnabled ? "X" : "");
            }
        }

        if ((label = (Label) screen.getWidget(7902)) != null) {
            // A value of zero or below means the action is available now. Otherwise the day count
            // goes into the placeholder.
            label.setText(nation.cooldownDays <= 0 ? "Có thể thực hiện" : GameUtil.fillPlaceholder("%U ngày hồi", "" + nation.cooldownDays));
        }

    }

    /**
     * Refreshes the tabbed nation screen. With rebuild set, the three tab panels are detached and
     * only the active tab's panel is attached again. Any exception is swallowed, so the screen may
     * be left partly updated.
     */
    public static void updateStatus(MenuScreen screen, Nation nation, boolean rebuild) {
        if (screen == null) {
            return;
        }

        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }

            ItemInfo loader = paginator.getLoader();
            Group container = screen.container;
            if (rebuild) {
                // Panels are detached before the active one is added back, so at most one tab
                // panel is in the container at a time.
                container.removeChild(screen.getWidget(19), false);
                container.removeChild(screen.getWidget(7445), false);
                container.removeChild(screen.getWidget(8001), false);
            }

            ScrollList tabs;
            // Tab 7443 is the default when the tab list is missing or has no selection.
            int tab = 7443;
            if ((tabs = screen.getList(7442)) != null && tabs.selected != null) {
                tab = tabs.selected.getQuality();
            }

            if (rebuild) {
                Widget panel;
                switch (tab) {
                    case 7443:
                        container.addChild(screen.getWidget(7445));
                        break;
                    case 7444:
                        if ((panel = screen.getWidget(8001)) == null) {
                            // The panel for this tab is built lazily from screen 80 the first time
                            // it is needed, then looked up again by id.
                            screen.attachChild(createScreen(80));
                        }

                        container.addChild(screen.getWidget(8001));
                        break;
                    case 7449:
                        if ((panel = screen.getWidget(19)) == null) {
                            // Screen 63 supplies panel 19 on first use, and the lookup is repeated
                            // so that panel refers to the new widget.
                            screen.attachChild(createScreen(63));
                            panel = screen.getWidget(19);
                        }

                        // Panel 19 is attached only when the paginator has a loader, because
                        // bindCard needs one to fill it.
                        if (loader != null) {
                            container.addChild(panel);
                        }
                }

                container.relayoutAll();
            }
            switch (tab) {
                case 7443:
                    Label label;
                    Widget widget;
                    if (nation != null) {
                        if ((widget = screen.getWidget(7438)) != null) {
                            Group infoPanel;
                            // Widget 7438 is moved into the info panel once. The kind check stops
                            // it from being added twice on later refreshes.
                            if ((infoPanel = (Group) screen.getWidget(7445)) != null && infoPanel.getChildByKind(7438) == null) {
                                infoPanel.addChild(widget);
                                infoPanel.relayoutAll();
                            }

                            // Bankrupt nations show 7438 and hide 7436 and 7437. Solvent nations
                            // get the opposite.
                            widget.setFocusable(nation.isBankrupt());
                        }

                        if ((widget = screen.getWidget(7436)) != null) {
                            widget.setFocusable(!nation.isBankrupt());
                        }

                        if ((widget = screen.getWidget(7437)) != null) {
                            widget.setFocusable(!nation.isBankrupt());
                        }

                        if (nation.isBankrupt()) {
                            if ((label = (Label) screen.getWidget(7446)) != null && nation.name != null) {
                                label.setText(nation.name);
                            }
                        } else {
                            if ((widget = screen.getWidget(7432)) != null) {
                                // This widget is shown only when the war state equals 2.
                                widget.setFocusable(nation.getWarState() == 2);
                            }

                            if ((label = (Label) screen.getWidget(7408)) != null) {
                                // Rank is stored from zero and shown from one, so rank 0 displays
                                // as 1 inside the text-177 placeholder.
                                label.setText(new StringBuffer().append(nation.name).append("(").append(GameUtil.fillPlaceholder(Strings.getText(177), "" + (nation.rank + 1))).append(")").toString());
                            }

                            // When the nation has no leader, the current player's name and fame
                            // are shown instead.
                            Player2 leader = AccountManager.currentPlayer;
                            if (nation.leader != null) {
                                leader = nation.leader;
                            }

                            if ((label = (Label) screen.getWidget(7434)) != null) {
                                label.setText(leader.getName());
                            }

                            if ((label = (Label) screen.getWidget(7433)) != null) {
                                label.setText("" + leader.fame);
                            }

                            if ((label = (Label) screen.getWidget(7435)) != null) {
                                label.setText("" + nation.points);
                            }

                            if ((label = (Label) screen.getWidget(7420)) != null) {
                                label.setText(new StringBuffer().append(nation.progress).append("%").toString());
                            }

                            PagedTextView description;
                            if ((description = (PagedTextView) screen.getWidget(7428)) != null) {
                                description.setPrimaryText(nation.description);
                            }
                        }
                    }
                    break;
                case 7444:
                    updateItemSlots(screen, nation);
                    break;
                case 7449:
                    bindCard(screen, loader, rebuild);
            }

            // The tab is selected again at the end so the list highlight matches the tab that was
            // drawn.
            if (tabs != null) {
                tabs.setSelected(tabs.getItem(tab));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills the opponent slots of tab 7444. A slot with no matching opponent stays in the list but
     * is hidden, and its text is left unchanged.
     */
    private static void updateItemSlots(MenuScreen screen, Nation nation) {
        byte kind = screen.kind;
        if (nation == null) {
            return;
        }

        ScrollList list = (ScrollList) screen.getWidget(8009);
        ClipPanel template = (ClipPanel) screen.getWidget(8008);
        if (list == null) {
            return;
        }

        // The template and page count are set before the opponent check, so paging stays correct
        // even when there are no opponents.
        list.setTemplate(template);
        Paginator paginator;
        if ((paginator = screen.getPaginator()) != null) {
            paginator.setPageCount(list.getChildCount());
        }

        Vector opponents;
        if ((opponents = nation.opponents) == null) {
            return;
        }

        Label roundLabel;
        if ((roundLabel = (Label) screen.getWidget(8003)) != null) {
            roundLabel.setText(GameTables.getStageName((int) nation.round));
        }

        for (int index = 0; index < list.getChildCount(); ++index) {
            Group slot;
            if ((slot = (Group) list.getChild(index)) != null) {
                Nation opponent = null;
                // Slots past the end of the opponent vector get no opponent, so a list of 8 slots
                // with 5 opponents hides the last 3.
                if (!Util.isOutOfRange(index, opponents)) {
                    opponent = (Nation) opponents.elementAt(index);
                }

                Widget frame;
                if ((frame = (Label) slot.getChildByKind(8006)) != null) {
                    frame.setFocusable(opponent != null);
                }

                Label actionLabel;
                if ((actionLabel = (Label) slot.getChildByKind(8007)) != null) {
                    actionLabel.setFocusable(opponent != null);
                    // Screen kinds 1 and 3 turn the action label into a war declaration bound to
                    // action 8010.
                    if (kind == 1 || kind == 3) {
                        actionLabel.setText("Tuyên chiến");
                        actionLabel.setActionId(8010);
                    }
                }

                Widget badge;
                if ((badge = (BadgeSprite) slot.getChildByKind(8011)) != null) {
                    // The badge is hidden first and shown again only for a highlighted opponent,
                    // so reused slots do not keep a stale badge.
                    badge.setFocusable(false);
                    if (opponent != null) {
                        badge.setFocusable(opponent.highlighted);
                    }
                }

                if (opponent != null) {
                    Label nameLabel;
                    if ((nameLabel = (Label) slot.getChildByKind(8004)) != null) {
                        nameLabel.setText(opponent.name);
                    }

                    Label pointsLabel;
                    if ((pointsLabel = (Label) slot.getChildByKind(8005)) != null) {
                        // Points are read for the nation's current round, not as a total.
                        pointsLabel.setText(GameUtil.fillPlaceholder(Strings.getText(177), "" + opponent.getRoundPoints(nation.round)));
                    }
                }
            }
        }

        if (list.selected == null) {
            list.setMinWidth(0);
        }
    }

    /**
     * Builds screen 106 and pushes it. It returns null without pushing when the list 10601 is
     * missing.
     */
    public static MenuScreen createPanel() {
        MenuScreen panel = createScreen(106);
        try {
            ScrollList list;
            if ((list = (ScrollList) panel.getWidget(10601)) == null) {
                return null;
            }

            for (int index = 0; index < list.getChildCount(); ++index) {
                BadgeSprite badge;
                if ((badge = (BadgeSprite) list.getChild(index)) != null) {
                    // Each badge shows the frame at its own position, so child 0 gets frame 0,
                    // child 1 gets frame 1, and so on.
                    badge.selectIndex(index);
                }
            }

            if (list.selected == null) {
                list.setMinWidth(0);
            }
        } catch (Exception e) {
        }

        panel.center();
        push(panel);
        return panel;
    }

    public static void openPanelFour() {
        MainCanvas.queueAction(4, true);
    }

    /**
     * Refreshes the player and main-unit stat bars. Mode 0 uses stats 2 and 3 as bar maxima and
     * also fills bar 957. Other modes use stats 91 and 92. Mode 2 skips the portrait and the
     * stat-106 texts.
     */
    public static void updateInfoLabels(MenuScreen screen, byte mode, boolean showUnit) {
        if (screen == null) {
            return;
        }

        Player2 player;
        if ((player = AccountManager.currentPlayer) == null) {
            return;
        }

        MapItem unit = player.getMainUnit();

        try {
            Gauge portrait;
            if (mode != 2 && (portrait = (Gauge) screen.getWidget(922)) != null) {
                portrait.setImage(MapItem.focusedSprite);
            }

            TextElement text;
            if (mode != 2 && (text = (TextElement) screen.getWidget(923)) != null) {
                text.setText(String.valueOf(player.getStat(106)));
            }

            if ((text = (TextElement) screen.getWidget(966)) != null) {
                text.setText(String.valueOf(player.getStat(118)));
            }

            BadgeSprite levelBadge;
            if ((levelBadge = (BadgeSprite) screen.getWidget(11323)) != null) {
                levelBadge.setList(Painter.badgeFrames, AccountManager.getLevelTier(false, (byte) 0), 0, 3);
            }

            int firstMax;
            int secondMax;
            if (mode == 0) {
                ProgressBar2 mainBar;
                if ((mainBar = (ProgressBar2) screen.getWidget(957)) != null) {
                    mainBar.setRange(player.getStat(1), player.getStat(0));
                }

                firstMax = player.getStat(2);
                secondMax = player.getStat(3);
            } else {
                firstMax = player.getStat(91);
                secondMax = player.getStat(92);
            }

            ProgressBar2 bar;
            if ((bar = (ProgressBar2) screen.getWidget(924)) != null) {
                bar.setRange(player.getStat(29), firstMax);
            }

            if ((bar = (ProgressBar2) screen.getWidget(925)) != null) {
                bar.setRange(player.getStat(30), secondMax);
            }

            Widget unitPanel;
            // Without panel 931 the unit section is skipped entirely, even when a unit exists.
            if ((unitPanel = screen.getWidget(931)) == null) {
                return;
            }

            if (unit != null && showUnit) {
                unitPanel.setFocusable(showUnit);
                if (mode != 2 && (text = (TextElement) screen.getWidget(927)) != null) {
                    text.setText(String.valueOf(unit.getStat(106)));
                }

                int unitFirstMax;
                int unitSecondMax;
                if (mode == 0) {
                    if ((bar = (ProgressBar2) screen.getWidget(958)) != null) {
                        bar.setRange(unit.getStat(1), unit.getStat(0));
                    }

                    unitFirstMax = unit.getStat(2);
                    unitSecondMax = unit.getStat(3);
                } else {
                    unitFirstMax = unit.getStat(91);
                    unitSecondMax = unit.getStat(92);
                }

                if ((bar = (ProgressBar2) screen.getWidget(928)) != null) {
                    bar.setRange(unit.getStat(29), unitFirstMax);
                }

                if ((bar = (ProgressBar2) screen.getWidget(929)) != null) {
                    bar.setRange(unit.getStat(30), unitSecondMax);
                }

                // Returning here keeps the unit panel visible. The fall-through below hides it
                // when there is no unit or showUnit is false.
                return;
            }

            unitPanel.setFocusable(false);
        } catch (Exception e) {
        }
    }

    public static void openPanelTwo() {
        MainCanvas.queueAction(2, true);
    }

    /**
     * Sets which menu entries and markers are visible from the player's current state. The method
     * does nothing without a current player, and it swallows any exception.
     */
    public static void updateOptions(MenuScreen screen) {
        if (screen == null) {
            return;
        }

        try {
            Player2 player;
            if ((player = AccountManager.currentPlayer) == null) {
                return;
            }

            boolean online = player.isOnline();
            boolean hasNewItems = player.inventory.hasNewItems(false, null);
            boolean state8192 = player.hasState(8192);
            boolean state16384 = player.hasState(16384);
            boolean state32768 = player.hasState(32768);
            boolean inGroup = player.hasGuild() || player.hasClan();
            boolean newMail = AccountManager.hasNewMail();
            boolean hasSpouse = player.hasSpouse();
            boolean campOpen = AccountManager.isCampOpen();
            boolean marketOpen = AccountManager.isMarketOpen();
            BadgeSprite levelBadge = null;
            Widget widget;
            if ((widget = screen.getWidget(11284)) != null) {
                widget.setFocusable(inGroup);
            }

            if ((widget = screen.getWidget(938)) != null) {
                widget.setFocusable(online);
            }

            if ((widget = screen.getWidget(937)) != null) {
                widget.setFocusable(hasNewItems);
            }

            if ((widget = screen.getWidget(936)) != null) {
                widget.setFocusable(state8192);
            }

            if ((widget = screen.getWidget(935)) != null) {
                widget.setFocusable(state16384);
            }

            if ((widget = screen.getWidget(941)) != null) {
                widget.setFocusable(newMail);
            }

            if ((widget = screen.getWidget(942)) != null) {
                widget.setFocusable(state32768);
            }

            if ((widget = screen.getWidget(11224)) != null) {
                widget.setFocusable(hasSpouse);
            }

            if ((widget = screen.getWidget(11236)) != null) {
                widget.setFocusable(hasSpouse);
            }

            if ((widget = screen.getWidget(11235)) != null) {
                widget.setFocusable(hasSpouse);
            }

            if ((widget = screen.getWidget(11319)) != null) {
                widget.setFocusable(AccountManager.bonusReady);
            }

            if ((widget = screen.getWidget(11318)) != null) {
                widget.setFocusable(campOpen);
            }

            if ((widget = screen.getWidget(11321)) != null) {
                widget.setFocusable(marketOpen);
            }

            if ((levelBadge = (BadgeSprite) screen.getWidget(11323)) != null) {
                levelBadge.setList(Painter.badgeFrames, AccountManager.getLevelTier(false, (byte) 0), 0, 3);
            }

            if ((widget = screen.getWidget(11325)) != null) {
                // Widget 11325 is always hidden by this refresh.
                widget.setFocusable(false);
            }

            if ((widget = screen.getWidget(51)) != null) {
                widget.setFocusable(MainCanvas.ready);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the height of widget 921, or 0 when the screen or the widget is missing.
     */
    public static int getSelectedIndex(MenuScreen screen) {
        if (screen == null) {
            return 0;
        }

        Widget widget;
        if ((widget = screen.getWidget(921)) != null) {
            return widget.getHeight();
        }

        return 0;
    }

    public static void drawIcon(MenuScreen screen) {
        try {
            if (screen == null || !MainCanvas.ready) {
                return;
            }

            screen.getWidget(51);
            Gauge gauge;
            if ((gauge = (Gauge) screen.getWidget(52)) != null) {
                Image image = null;
                // Without an extra screen, a null image goes to scaleImage.
                if (MainCanvas.extraScreen != null) {
                    image = GameUtil.loadSprite(MainCanvas.extraScreen.image, null);
                }

                gauge.setImage(GameUtil.scaleImage(image, gauge.getWidth(), gauge.getHeight(), true));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Opens a titled item list on target. A new view of kind 17 is created when target is null.
     */
    public static void showTitledView(MenuScreen owner, GameItem listItem, Player2 filter, MenuScreen target, GameItem item, int mode, String title) {
        if (target == null) {
            target = createView(null, null, null, ActionDispatcher.getInstance(), (byte) 17, owner);
        }

        Paginator paginator = Paginator.create(target);
        paginator.setItem(item);
        paginator.setFilter(filter);
        // The mode is stored on the paginator as itemId, which refreshPreview later reads to pick
        // the switch label.
        paginator.itemId = mode;
        Vector entries = new Vector();
        entries.addElement(Strings.getText(4));
        entries.addElement(Strings.getText(152));
        // Mode 2 leaves out the third entry (text 153), so that list has two choices.
        if (mode != 2) {
            entries.addElement(Strings.getText(153));
        }

        showItemList(target, title, Util.toArray(entries), listItem);
    }

    /**
     * Refreshes the tournament preview from the paginator's binder. With captureLayout set, it
     * first records the absolute positions of the anchors 20504 and 20505 into tournament.boxes
     * rows 0 and 1.
     */
    public static void refreshPreview(MenuScreen screen, boolean captureLayout) {
        if (screen == null) {
            return;
        }

        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }

            Tournament tournament;
            if ((tournament = paginator.getBinder()) == null) {
                return;
            }

            if (captureLayout) {
                Widget anchor;
                if ((anchor = (Label) screen.getWidget(20504)) != null) {
                    tournament.boxes[0][0] = anchor.totalX();
                    tournament.boxes[0][1] = anchor.totalY();
                }

                if ((anchor = (Label) screen.getWidget(20505)) != null) {
                    tournament.boxes[1][0] = anchor.totalX();
                    tournament.boxes[1][1] = anchor.totalY();
                }
            }

            ScrollList list;
            if ((list = screen.getList(20501)) == null) {
                return;
            }

            if (list.selected == null) {
                list.setMinWidth(0);
            }

            Label switchLabel;
            if ((switchLabel = (Label) screen.getWidget(20518)) != null) {
                // itemId 0 offers a switch to watching; any other value offers a switch to
                // challenging.
                if (paginator.itemId == 0) {
                    switchLabel.setText("Đổi xem chiến");
                } else {
                    switchLabel.setText("Đổi khiêu chiến");
                }
            }

            Group row;
            Group card;
            for (int index = 0; index < list.getChildCount(); ++index) {
                if ((row = (Group) list.getChild(index)) != null && (card = (Group) row.getChildByKind(20507)) != null) {
                    Player2 entry = tournament.getEntry(index);
                    // Each row carries its entry, which is null for empty seats, so a later
                    // selection can find the player.
                    row.setData(entry);
                    Label stateLabel;
                    if ((stateLabel = (Label) row.getChildByKind(20513)) != null) {
                        if (entry != null) {
                            stateLabel.setFocusable(true);
                            // State 0 and the current phase each have their own text. Any other
                            // state clears the label.
                            if (entry.tournamentState == 0) {
                                stateLabel.setText(Strings.getText(215));
                            } else if (entry.tournamentState == Tournament.phase) {
                                stateLabel.setText(Strings.getText(181));
                            } else {
                                stateLabel.setText("");
                            }
                        } else {
                            stateLabel.setFocusable(false);
                        }
                    }

                    if (entry == null) {
                        card.setFocusable(false);
                    } else {
                        card.setFocusable(true);
                        Gauge portrait;
                        if ((portrait = (Gauge) card.getChildByKind(20508)) != null) {
                            Icon icon;
                            (icon = Icon.create(entry.getIconId())).setVisible(true);
                            portrait.setImage(icon);
                        }

                        TextElement powerText;
                        if ((powerText = (TextElement) card.getChildByKind(20509)) != null) {
                            powerText.setText(String.valueOf(entry.getPower()));
                        }

                        Label label;
                        if ((label = (Label) card.getChildByKind(20510)) != null) {
                            label.setText(GameTables.getBuildingShortName(entry.getLevel()));
                        }

                        if ((label = (Label) card.getChildByKind(20511)) != null) {
                            label.setText(new StringBuffer().append(entry.wins).append("").toString());
                        }

                        if ((label = (Label) card.getChildByKind(20512)) != null) {
                            label.setText(new StringBuffer().append(entry.winRate).append("%").toString());
                        }

                        if ((label = (Label) card.getChildByKind(20514)) != null) {
                            label.setText(GameUtil.fillPlaceholder(Strings.getText(177), "" + entry.getPower()));
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the dungeon grid. With captureLayout set, it records each cell's absolute bounds
     * and the three marker positions into the holder, and it binds monster groups to cells by
     * index.
     */
    public static void refreshGrid(MenuScreen screen, boolean captureLayout) {
        if (screen == null) {
            return;
        }

        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }

            MapItemsHolder holder;
            if ((holder = paginator.getTracker()) == null) {
                return;
            }

            ScrollList list;
            if ((list = screen.getList(20001)) != null && captureLayout) {
                if (list.selected == null) {
                    list.setMinWidth(0);
                }

                // cellBounds is reallocated to match the current cell count, with one {x, y,
                // width, height} row per cell. Rows for null cells stay at 0.
                holder.cellBounds = new int[list.getChildCount()][4];

                Widget cell;
                int index;
                for (index = 0; index < list.getChildCount(); ++index) {
                    if ((cell = list.getChild(index)) != null) {
                        holder.cellBounds[index][0] = cell.totalX();
                        holder.cellBounds[index][1] = cell.totalY();
                        holder.cellBounds[index][2] = cell.getWidth();
                        holder.cellBounds[index][3] = cell.getHeight();
                    }
                }

                Widget marker;
                if ((marker = (Label) screen.getWidget(20004)) != null) {
                    // markerPositions must already have at least three rows of two ints. It is
                    // filled here but never allocated here.
                    holder.markerPositions[0][0] = marker.totalX();
                    holder.markerPositions[0][1] = marker.totalY();
                }

                if ((marker = (Label) screen.getWidget(20005)) != null) {
                    holder.markerPositions[1][0] = marker.totalX();
                    holder.markerPositions[1][1] = marker.totalY();
                }

                if ((marker = (Label) screen.getWidget(20006)) != null) {
                    holder.markerPositions[2][0] = marker.totalX();
                    holder.markerPositions[2][1] = marker.totalY();
                }

                for (index = 0; index < list.getChildCount(); ++index) {
                    if ((cell = (BadgeSprite) list.getChild(index)) != null) {
                        DungeonMonster monster;
                        if ((monster = holder.getMonsterGroup(index)) != null) {
                            // The monster records its cell index so it can be tied back to this
                            // cell.
                            monster.slot = (byte) index;
                            cell.setData(monster);
                            cell.setFocusable(true);
                        } else {
                            cell.setFocusable(false);
                        }
                    }
                }
            }

            // Frames are set again on every call, even without captureLayout, using the data bound
            // earlier.
            if (list != null) {
                for (int index = 0; index < list.getChildCount(); ++index) {
                    BadgeSprite badge;
                    if ((badge = (BadgeSprite) list.getChild(index)) != null) {
                        DungeonMonster monster = (DungeonMonster) badge.getData();
                        // Frame 4 marks an empty or cleared slot; otherwise the frame follows the level band.
                        byte frame = 4;
                        if (monster == null) {
                            frame = 4;
                        } else if (monster.count <= 0) {
                            frame = 4;
                        } else {
                            byte level;
                            // Level bands for a monster with count above 0: 30 or below gives
                            // frame 3, 31 to 40 gives 2, 41 to 50 gives 1, and above 50 gives 0.
                            // For example, level 35 shows frame 2.
                            if ((level = monster.level) <= 30) {
                                frame = 3;
                            } else if (level <= 40) {
                                frame = 2;
                            } else if (level <= 50) {
                                frame = 1;
                            } else {
                                frame = 0;
                            }
                        }

                        badge.setList(holder.frames, frame, 0, 3);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

}
