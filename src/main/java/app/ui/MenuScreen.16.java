package app.ui;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static Vector pending;

    private static int[][] flagTable;

    private static int[][] slotTable;

    private int counter = 0;

    // Panel that hosts the page of the currently selected tab.
    private Group container;

    private Hashtable attributes;

    private MenuScreen parent2;

    private Widget cursor;

    private Handler controller;

    private Object payload;

    private static int[][] altCoordTable;

    private int flags2;
    private int flags3;

    private static String[] labels;
    private static String[] labels2;

    /**
     * Fills the left list of the panel for the tab selected in list 14305. Tab 14306 lists
     * fortifications, 14316 lists the history lines and 14307 lists the recruit entries. Any
     * exception thrown inside ends the fill silently, so the list may be left cleared or only
     * partly filled.
     */
    public static void fillInfoPanel(MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Paginator paginator = menuScreen.getPaginator();
            if (paginator == null) {
                return;
            }

            final Siege options =
                    paginator.getOptions();
            if (options == null) {
                return;
            }

            final ScrollList tabList =
                    menuScreen.findList(14305);
            if (tabList == null) {
                return;
            }

            // When no tab is selected, setMinWidth(0) is called before the selected tab's index is
            // read on the next line.
            if (tabList.selected == null) {
                tabList.setMinWidth(0);
            }

            int selectedTabId =
                    tabList.selected.getIndex();

            final ScrollList leftList =
                    menuScreen.findList(14304);
            if (leftList == null) {
                return;
            }

            // The old rows are cleared first, so every branch, including a tab id that matches
            // none of them, starts from an empty list.
            leftList.clear();

            final Label Ctrl1 =
                    (Label) menuScreen.getWidget(14301);
            final Label Ctrl2 =
                    (Label) menuScreen.getWidget(14302);
            final Label Ctrl3 =
                    (Label) menuScreen.getWidget(14303);

            // The three header labels are renamed for each tab. Labels a tab does not use get an
            // empty string, so text from the previous tab does not stay on screen.
            if (selectedTabId == 14306) {
                if (Ctrl1 != null) {
                    Ctrl1.setText("Vị trí");
                }
                if (Ctrl2 != null) {
                    Ctrl2.setText("Độ bền");
                }
                if (Ctrl3 != null) {
                    Ctrl3.setText("Quân đội/Lính");
                }

                final Group rowTemplate =
                        (Group) menuScreen.getWidget(14308);
                if (rowTemplate == null) {
                    return;
                }

                // Each row is a copy of the template widget 14308, and the template itself is
                // never added. A null fortification entry is skipped, so the list can have fewer
                // rows than the array has entries.
                for (int i = 0;
                        i < options.fortifications.length;
                        i++) {
                    final Group row =
                            (Group) rowTemplate.copy();
                    final Equipment group =
                            options.fortifications[i];
                    if (group == null) {
                        continue;
                    }

                    final Label nameLabel =
                            (Label) row.getChildByKind(14309);
                    if (nameLabel != null) {
                        nameLabel.setText(group.name);
                    }

                    final Label durabilityLabel =
                            (Label) row.getChildByKind(14310);
                    if (durabilityLabel != null) {
                        durabilityLabel.setText(
                                group.getDurabilityLabel());
                    }

                    final Label unitLabel =
                            (Label) row.getChildByKind(14311);
                    if (unitLabel != null) {
                        // The unit column shows category and slot joined by a slash. For example,
                        // category 3 and slot 12 give "3/12".
                        unitLabel.setText(
                                new StringBuffer().append(group.category).append("/").append(group.slot).toString());
                    }

                    leftList.addChild(row);
                }
            } else if (selectedTabId == 14316) {
                if (Ctrl1 != null) {
                    Ctrl1.setText("Tình hình hiệp đấu");
                }
                if (Ctrl2 != null) {
                    Ctrl2.setText("");
                }
                if (Ctrl3 != null) {
                    Ctrl3.setText("");
                }

                final PagedTextView textTemplate =
                        (PagedTextView) menuScreen.getWidget(
                                14317);
                if (textTemplate == null) {
                    return;
                }

                // A null history list leaves the left list empty, because it was already cleared
                // above.
                if (options.historyList == null) {
                    return;
                }

                for (int j = 0;
                        j < options.historyList.size();
                        j++) {
                    final String line =
                            (String) options.historyList.elementAt(j);
                    // Blank history lines get no row, so rows stay dense and do not line up with
                    // the vector's indices.
                    if (Util.isBlank(line)) {
                        continue;
                    }

                    final PagedTextView textRow =
                            (PagedTextView) textTemplate.copy();
                    textRow.setPrimaryText(line);
                    leftList.addChild(textRow);
                }
            } else if (selectedTabId == 14307) {
                if (Ctrl1 != null) {
                    Ctrl1.setText("Vị trí");
                }
                if (Ctrl2 != null) {
                    Ctrl2.setText("Quân xuất chiến");
                }
                if (Ctrl3 != null) {
                    Ctrl3.setText("");
                }

                final Group rowTemplate =
                        (Group) menuScreen.getWidget(14312);
                if (rowTemplate == null) {
                    return;
                }

                if (options.recruitList == null) {
                    return;
                }

                for (int k = 0;
                        k < options.recruitList.size();
                        k++) {
                    final ItemList recruitInfo =
                            (ItemList) options.recruitList.elementAt(k);
                    if (recruitInfo == null) {
                        continue;
                    }

                    final Group playerRow =
                            (Group) rowTemplate.copy();
                    // The row is bound to its recruit entry before its labels are set, so the row
                    // carries its data even when label 14313 is missing.
                    playerRow.bindItemList(recruitInfo);

                    final Label countLabel =
                            (Label) playerRow.getChildByKind(14313);
                    if (countLabel != null) {
                        // The label starts with the tower name for the recruit level, wrapped in
                        // the 【】 brackets.
                        String label = new StringBuffer().append("【").append(Siege.getTowerName(recruitInfo.level, true)).append("】").toString();
                        // The two %U placeholders are filled in order: first lastIndex, then the
                        // current entry's name. The fixed fallback text is used when current is
                        // null.
                        label = new StringBuffer().append(label).append(" ").append(GameUtil.fillPlaceholders("[%U người]%U", new String[] {recruitInfo.lastIndex + "", recruitInfo.current != null ? recruitInfo.current.getName() : "Chưa biết"})).toString();
                        countLabel.setText(label);
                    }

                    leftList.addChild(playerRow);
                }
            }

            // If nothing ended up selected, setMinWidth(0) is called again before the layout is
            // refreshed. This runs after rows are added, so it sees the new children.
            if (leftList.selected == null) {
                leftList.setMinWidth(0);
            }
            leftList.refreshLayout();
        } catch (Exception e) {
        }
    }

    /**
     * Opens screen 136 for the locally loaded nation and does nothing when no nation is loaded.
     * The paginator and controller must be set before refreshPanel, because the fill methods read
     * the paginator from the screen. The screen is pushed only after it has been filled.
     */
    public static void openPanel() {
        final Nation local =
                Nation.loadNation();
        if (local == null) {
            return;
        }

        final MenuScreen menuScreen =
                createScreen(136);
        final Paginator paginator =
                Paginator.create(menuScreen);
        paginator.setNation(local);

        menuScreen.controller =
                ActionDispatcher.getInstance();
        menuScreen.center();

        refreshPanel(menuScreen, local, true);
        push(menuScreen);
    }

    /**
     * Swaps the right-hand page to match the tab selected in list 13630, then fills that page. The
     * page widgets are removed before the selected one is added back, so at most one of them stays
     * attached. The removal passes false as its second argument. redrawAttached is not read in
     * this method.
     */
    public static void refreshPanel(
            MenuScreen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Group rightPanel =
                    menuScreen.container;

            rightPanel.removeChild(
                    menuScreen.getWidget(13631),
                    false);
            rightPanel.removeChild(
                    menuScreen.getWidget(13809),
                    false);
            rightPanel.removeChild(
                    menuScreen.getWidget(13906),
                    false);

            // 13623 is the default tab when the nav list is missing or has no selection.
            int selectedTabId = 13623;

            final ScrollList nav =
                    menuScreen.findList(13630);
            if (nav != null && nav.selected != null) {
                selectedTabId = nav.selected.getIndex();
            }

            // Reselecting the same tab id keeps the nav highlight in step with the page added
            // below.
            if (nav != null) {
                nav.setSelected(
                        nav.getChildByKind(selectedTabId));
            }

            switch (selectedTabId) {
                case 13623:
                    final Widget statusPanel =
                            menuScreen.getWidget(13631);
                    rightPanel.addChild(statusPanel);
                    break;
                case 13624:
                    Widget cardPanel =
                            menuScreen.getWidget(13809);
                    // Pages 13809 and 13906 are built lazily. The first time one of them is
                    // needed, screen 138 or 139 is attached, and then the widget is looked up
                    // again. An unknown tab id adds no page.
                    if (cardPanel == null) {
                        menuScreen.attachScreen(
                                createScreen(138));
                        cardPanel =
                                menuScreen.getWidget(13809);
                    }
                    rightPanel.addChild(cardPanel);
                    break;
                case 13625:
                    Widget itemPanel =
                            menuScreen.getWidget(13906);
                    if (itemPanel == null) {
                        menuScreen.attachScreen(
                                createScreen(139));
                        itemPanel =
                                menuScreen.getWidget(13906);
                    }
                    rightPanel.addChild(itemPanel);
                    break;
            }

            // Filling runs as a second switch, after the page is attached. fillItemList also fills
            // the status fields, because it calls fillStatusFields itself.
            switch (selectedTabId) {
                case 13623:
                    fillStatusFields(
                            menuScreen,
                            local);
                    break;
                case 13624:
                    fillCardList(menuScreen, local);
                    break;
                case 13625:
                    fillItemList(menuScreen, local, true);
                    break;
            }

            // The screen is re-centred because the page swap may change its size.
            menuScreen.center();
        } catch (Exception e) {
        }
    }

    /**
     * Fills the unit slot list. When local.selectedTab is 1, the rank tab is focusable and row
     * template 13807 is used. Any other value makes the filter tab focusable and uses template
     * 13808.
     */
    public static void fillCardList(
            MenuScreen menuScreen, Nation local) {
        if (menuScreen == null || local == null) {
            return;
        }

        try {
            final Paginator paginator =
                    menuScreen.getPaginator();
            if (paginator == null) {
                return;
            }

            final boolean filterMode =
                    local.selectedTab != 1;

            final Group rankTab =
                    (Group) menuScreen.getWidget(13802);
            if (rankTab != null) {
                rankTab.setFocusable(filterMode == false);
            }

            final Group filterTab =
                    (Group) menuScreen.getWidget(13804);
            if (filterTab != null) {
                filterTab.setFocusable(filterMode == true);
            }

            final ScrollList unitList =
                    menuScreen.findList(13813);
            if (unitList != null) {
                // The list index is derived from the tab. For example, selectedTab 1 gives 0 and
                // selectedTab 2 gives 1.
                unitList.setMinWidth(
                        local.selectedTab - 1);
            }

            final Label filterLabel =
                    (Label) menuScreen.getWidget(13803);
            if (filterLabel != null) {
                String label = "Lọc";
                // A negative filterIndex means no filter is set, and the default label stays.
                if (local.filterIndex >= 0) {
                    label = GameTables.getDebuffName(
                            local.filterIndex);
                }
                filterLabel.setText(label);
            }

            Group selectedRow = null;
            if (filterMode) {
                selectedRow =
                        (Group) menuScreen.getWidget(13808);
            } else {
                selectedRow =
                        (Group) menuScreen.getWidget(13807);
            }

            final ScrollList slotList =
                    menuScreen.findList(13801);
            if (slotList == null) {
                return;
            }

            slotList.setRowTemplate(selectedRow);
            // The page size follows the slot list's current child count, so a page shows exactly
            // as many units as there are rows.
            paginator.setPageSize(slotList.getChildCount());

            for (int i = 0; i < slotList.getChildCount(); i++) {
                MapItem unit = local.getUnitAt(i);
                // Units that carry flag 64 are shown as empty slots. The row is still bound with
                // null, which clears any earlier content.
                if (unit != null && unit.hasFlag(64)) {
                    unit = null;
                }

                final Group row =
                        (Group) slotList.getChild(i);
                if (row != null) {
                    row.bindUnit(unit);
                }

                // bindUnitRow is called even when the row is null, with -1 as its third argument.
                bindUnitRow(row, unit, -1);
            }

            if (slotList.selected == null) {
                slotList.setMinWidth(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills status fields first, then binds equipment i to row i. Slots with no equipment are
     * skipped, so those rows keep whatever they showed before. redrawAttached is not read in this
     * method.
     */
    public static void fillItemList(
            MenuScreen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            fillStatusFields(menuScreen, local);

            final ScrollList itemList =
                    menuScreen.findList(13901);
            if (itemList == null) {
                return;
            }

            for (int i = 0; i < itemList.getChildCount(); i++) {
                final Equipment group =
                        local.getEquipmentAt(i);
                if (group == null) {
                    continue;
                }

                final Group row =
                        (Group) itemList.getChild(i);
                if (row == null) {
                    continue;
                }

                row.bindEquipment(group);

                final Label labelLabel =
                        (Label) row.getChildByKind(13903);
                if (labelLabel != null) {
                    String label = "";
                    if (group != null) {
                        label = group.getLabel();
                    }
                    labelLabel.setText(label);
                }

                final Widget actionButton =
                        (Label) row.getChildByKind(13905);
                if (actionButton != null) {
                    // The action button is focusable only when the equipment has an upgrade. This
                    // matches showDetailMenu, which returns early when there is no upgrade.
                    final boolean focusable =
                            group != null
                            && group.upgrade != null;
                    actionButton.setFocusable(focusable);
                }

                final Widget infoButton =
                        (Label) row.getChildByKind(13904);
                if (infoButton != null) {
                    infoButton.setFocusable(group != null);
                }
            }

            if (itemList.selected == null) {
                itemList.setMinWidth(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the nation fields into labels 13601 to 13632. The id 13616 is not used here. Each
     * label is optional. Numbers are turned into text by appending an empty string.
     */
    private static void fillStatusFields(
            MenuScreen menuScreen, Nation local) {
        if (menuScreen == null) {
            return;
        }

        if (local == null) {
            return;
        }

        try {
            final Label label5 =
                    (Label) menuScreen.getWidget(13601);
            if (label5 != null) {
                label5.setText(local.name);
            }

            final Label label6 =
                    (Label) menuScreen.getWidget(13602);
            if (label6 != null) {
                label6.setText(local.slogan);
            }

            final Label label7 =
                    (Label) menuScreen.getWidget(13603);
            if (label7 != null) {
                final String formatted =
                        GameUtil.fillPlaceholder(
                        TextTable.getText(177),
                        new StringBuffer().append(local.memberCount).append("").toString());
                label7.setText(formatted);
            }

            final Label intro =
                    (Label) menuScreen.getWidget(13604);
            if (intro != null) {
                intro.setText(local.getIntroOrDefault());
            }

            final Label label8 =
                    (Label) menuScreen.getWidget(13605);
            if (label8 != null) {
                label8.setText(
                        new StringBuffer().append(local.unusedCount).append("").toString());
            }

            final Label label9 =
                    (Label) menuScreen.getWidget(13606);
            if (label9 != null) {
                label9.setText(
                        new StringBuffer().append(local.militaryPower).append("").toString());
            }

            final Label label10 =
                    (Label) menuScreen.getWidget(13607);
            if (label10 != null) {
                label10.setText(
                        new StringBuffer().append(local.warCount).append("").toString());
            }

            final Label label11 =
                    (Label) menuScreen.getWidget(13608);
            if (label11 != null) {
                // Shown as current over max. For example, level 4 with max 10 gives "4 / 10". The
                // fund label on the next lines uses the same form.
                label11.setText(new StringBuffer().append(local.levelCurrent).append(" / ").append(local.levelMax).toString());
            }

            final Label label12 =
                    (Label) menuScreen.getWidget(13609);
            if (label12 != null) {
                label12.setText(new StringBuffer().append(local.fundCurrent).append(" / ").append(local.fundMax).toString());
            }

            final Label label13 =
                    (Label) menuScreen.getWidget(13610);
            if (label13 != null) {
                label13.setText(
                        new StringBuffer().append(local.spyCount).append("").toString());
            }

            final Label label14 =
                    (Label) menuScreen.getWidget(13611);
            if (label14 != null) {
                // The spy rate is shown with a percent sign. For example, 35 gives "35%".
                label14.setText(new StringBuffer().append(local.spyRate).append("%").toString());
            }

            final Label label15 =
                    (Label) menuScreen.getWidget(13612);
            if (label15 != null) {
                label15.setText(local.getSloganOrDefault());
            }

            final Label label16 =
                    (Label) menuScreen.getWidget(13613);
            if (label16 != null) {
                label16.setText(local.getRemainingTime());
            }

            final Label label17 =
                    (Label) menuScreen.getWidget(13614);
            if (label17 != null) {
                label17.setText(local.getWarText());
            }

            final Label label18 =
                    (Label) menuScreen.getWidget(13615);
            if (label18 != null) {
                label18.setText(local.getRankText());
            }

            final Label label19 =
                    (Label) menuScreen.getWidget(13617);
            if (label19 != null) {
                label19.setText(local.getMilitaryText());
            }

            final Label label20 =
                    (Label) menuScreen.getWidget(13618);
            if (label20 != null) {
                label20.setText(local.getPrestigeText());
            }

            final Label label1 =
                    (Label) menuScreen.getWidget(13619);
            if (label1 != null) {
                label1.setText(local.getAllyText());
            }

            final Label label2 =
                    (Label) menuScreen.getWidget(13620);
            if (label2 != null) {
                label2.setText(local.getLandText());
            }

            final Label label3 =
                    (Label) menuScreen.getWidget(13621);
            if (label3 != null) {
                label3.setText(local.getCityText());
            }

            final Label label4 =
                    (Label) menuScreen.getWidget(13622);
            if (label4 != null) {
                label4.setText(local.getTechText());
            }

            final Label label21 =
                    (Label) menuScreen.getWidget(13632);
            if (label21 != null) {
                label21.setText(new StringBuffer().append(local.nationCode).append("").toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a detail menu for equipment that has an upgrade. It does nothing when UiGuard refuses
     * to start, or when the equipment or its upgrade is null. Menu entries and their action ids
     * are built in parallel vectors. The last entry gets -1.
     */
    public static void showDetailMenu(MenuScreen menuScreen, Equipment group) {
        if (UiGuard.canStart() == false) {
            return;
        }
        if (group == null) {
            return;
        }
        if (group.upgrade == null) {
            return;
        }

        final Vector vector2 =
                new Vector();
        final Vector vector3 =
                new Vector();

        Util.addEntry(
                vector2,
                TextTable.getText(140),
                vector3,
                30103);
        Util.addEntry(
                vector2,
                TextTable.getText(4),
                vector3,
                -1);

        fillMissionRows(
                group.upgrade.getValues(true),
                Util.toStringArray(vector2),
                vector3,
                ActionDispatcher.getInstance(),
                (byte) 21,
                menuScreen);
    }

    /**
     * Builds the filter menu. The first entry, with value -1, means no filter. That value is what
     * fillCardList treats as a negative filterIndex. Rank entries follow in the fixed order 10,
     * 11, 5, 6, 7, 9, and a closing entry also carries -1.
     */
    public static void showFilterMenu(MenuScreen menuScreen) {
        final Vector vector2 =
                new Vector();
        final Vector vector3 =
                new Vector();

        vector2.addElement("Tất cả");
        vector3.addElement(new Integer(-1));

        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 10),
                vector3,
                10);
        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 11),
                vector3,
                11);
        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 5),
                vector3,
                5);
        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 6),
                vector3,
                6);
        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 7),
                vector3,
                7);
        Util.addEntry(
                vector2,
                GameTables.getRankName((byte) 9),
                vector3,
                9);
        Util.addEntry(
                vector2,
                TextTable.getText(4),
                vector3,
                -1);

        showSelectMenu(
                Util.toStringArray(vector2),
                vector3,
                -1,
                ActionDispatcher.getInstance(),
                (byte) 29,
                menuScreen);
    }

    /**
     * Opens screen 141 for the player's own slot and attaches page screen 142 to it. It returns
     * without pushing when there is no player, no tab list or no selection. In that case the
     * screen is never shown.
     */
    public static void openCardWindow() {
        final MapItem player =
                AccountManager.player;
        if (player == null) {
            return;
        }

        final MenuScreen menuScreen =
                createScreen(141);

        final Paginator paginator2 =
                Paginator.create(menuScreen);
        paginator2.setNation(new Nation(player.getSlot()));

        menuScreen.controller =
                ActionDispatcher.getInstance();
        menuScreen.center();

        menuScreen.attachScreen(createScreen(142));

        final ScrollList tabList =
                menuScreen.findList(14101);
        if (tabList == null) {
            return;
        }

        // setMinWidth(0) is called on the tab list before the selection is checked.
        tabList.setMinWidth(0);

        if (tabList.selected == null) {
            return;
        }

        final Group visibleList =
                menuScreen.findList(14205);

        Widget btnFortify =
                menuScreen.getWidget(14103);
        // A paginator entry is registered for each tab button, sized by the child count of its
        // list. The fortify and cannon tabs share list 14205, and the march tab uses list 14206.
        if (btnFortify != null && visibleList != null) {
            paginator2.addEntry(
                    btnFortify.getIndex(),
                    visibleList.getChildCount(),
                    0,
                    null);
        }

        Widget btnCannon =
                menuScreen.getWidget(14104);
        if (btnCannon != null && visibleList != null) {
            paginator2.addEntry(
                    btnCannon.getIndex(),
                    visibleList.getChildCount(),
                    0,
                    null);
        }

        Widget btnMarch =
                menuScreen.getWidget(14105);
        Group hiddenList;
        if (btnMarch != null
                && (hiddenList = menuScreen.findList(14206)) != null) {
            paginator2.addEntry(
                    btnMarch.getIndex(),
                    hiddenList.getChildCount(),
                    0,
                    null);
        }

        // updateView runs for the selected tab before the screen is pushed.
        ActionDispatcher.updateView(
                menuScreen,
                tabList.selected.getIndex());

        push(menuScreen);
    }

    /**
     * Tab handler for the card window. The pages are removed and re-added only when redrawAttached
     * is true. Otherwise only the page contents are refreshed.
     */
    public static void refreshTabPanel(
            MenuScreen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Group rightPanel =
                    menuScreen.container;

            if (redrawAttached) {
                rightPanel.removeChild(
                        menuScreen.getWidget(14201),
                        false);
                rightPanel.removeChild(
                        menuScreen.getWidget(14207),
                        false);
                rightPanel.removeChild(
                        menuScreen.getWidget(14205),
                        false);
                rightPanel.removeChild(
                        menuScreen.getWidget(14206),
                        false);
            }

            // 14102 is the default tab when the tab list is missing or has no selection.
            int selectedTabId = 14102;

            final ScrollList tabList =
                    menuScreen.findList(14101);
            if (tabList != null && tabList.selected != null) {
                selectedTabId = tabList.selected.getIndex();
            }

            if (tabList != null) {
                tabList.setSelected(
                        tabList.getChildByKind(selectedTabId));
            }

            if (redrawAttached) {
                switch (selectedTabId) {
                    case 14102:
                        rightPanel.addChild(
                                menuScreen.getWidget(14201));
                        rightPanel.addChild(
                                menuScreen.getWidget(14207));
                        break;
                    // The fortify and cannon tabs share page 14205. Only the vector passed to
                    // fillSlotList differs between them.
                    case 14103:
                    case 14104:
                        rightPanel.addChild(
                                menuScreen.getWidget(14205));
                        break;
                    case 14105:
                        rightPanel.addChild(
                                menuScreen.getWidget(14206));
                        break;
                }
            }

            switch (selectedTabId) {
                case 14102:
                    // Alliance overview: member list when in an alliance, otherwise the joining hint.
                    try {
                        final Group headerLabel =
                                (Group) menuScreen.getWidget(14106);
                        if (headerLabel != null) {
                            headerLabel.setFocusable(false);
                        }

                        // Any allianceId above 0 counts as membership. Zero or a negative value
                        // shows the hint panel instead.
                        final boolean inAlliance =
                                local.allianceId > 0L;

                        final Group alliancePanel =
                                (Group) menuScreen.getWidget(14201);
                        if (alliancePanel != null) {
                            alliancePanel.setFocusable(inAlliance);
                        }

                        final Group noAlliancePanel =
                                (Group) menuScreen.getWidget(14207);
                        if (noAlliancePanel != null) {
                            noAlliancePanel.setFocusable(!inAlliance);
                        }

                        if (inAlliance) {
                            final Label allianceLabel =
                                    (Label) menuScreen.getWidget(14203);
                            if (allianceLabel != null) {
                                allianceLabel.setText(local.allianceName);
                            }

                            final Group memberTemplate =
                                    (Group) menuScreen.getWidget(14215);
                            final ScrollList memberList =
                                    menuScreen.findList(14202);
                            if (memberList != null && memberTemplate != null) {
                                // The member list is rebuilt from the template on every refresh.
                                // Null members and indices reported missing are skipped.
                                memberList.clear();

                                for (int i = 0;
                                        local.allianceMembers != null
                                        && i < local.allianceMembers.size();
                                        i++) {
                                    if (Util.isIndexMissing(i, local.allianceMembers)) {
                                        continue;
                                    }

                                    final Nation member =
                                            (Nation) local.allianceMembers.elementAt(i);
                                    if (member == null) {
                                        continue;
                                    }

                                    final Group memberRow =
                                            (Group) memberTemplate.copy();
                                    memberRow.bindCity(member);

                                    final Label memberName =
                                            (Label) memberRow.getChildByKind(14216);
                                    if (memberName != null) {
                                        memberName.setText(member.getNameText());
                                    }

                                    final Label statusLabel =
                                            (Label) memberRow.getChildByKind(14217);
                                    if (statusLabel != null) {
                                        // The status label is focusable for other members. The two
                                        // buttons below are focusable only on the player's own
                                        // row.
                                        statusLabel.setFocusable(!member.isOwn());
                                        statusLabel.setText(
                                                Nation.formatStatus(member.getStatus()));
                                    }

                                    final Widget firstButton =
                                            (Label) memberRow.getChildByKind(14218);
                                    if (firstButton != null) {
                                        firstButton.setFocusable(member.isOwn());
                                    }

                                    final Widget secondButton =
                                            (Label) memberRow.getChildByKind(14219);
                                    if (secondButton != null) {
                                        secondButton.setFocusable(member.isOwn());
                                    }

                                    memberList.addChild(memberRow);
                                }

                                memberList.refreshLayout();
                                if (memberList.selected == null) {
                                    memberList.setMinWidth(0);
                                }
                            }
                            // This break leaves the switch before the hint text is set. The hint
                            // is therefore filled only when not in an alliance.
                            break;
                        }

                        final PagedTextView hintText =
                                (PagedTextView) menuScreen.getWidget(14208);
                        if (hintText != null) {
                            // The placeholders are filled in order: first the coloured cost text
                            // built here, then the number 5.
                            hintText.setPrimaryText(GameUtil.fillPlaceholders(
                                    "Qu\u1ed1c gia c\u1ee7a mi kh\u00f4ng thu\u1ed9c th\u1ebf l\u1ef1c n\u00e0o. Mi c\u00f3 th\u1ec3 t\u1ea1o th\u1ebf l\u1ef1c c\u1ee7a m\u00ecnh\uff0cho\u1eb7c th\u00f4ng qua \u201cTh\u1ebf l\u1ef1c kh\u00e1c\u201d ch\u1ecdn 1 th\u1ebf l\u1ef1c \u0111\u1ec3 gia nh\u1eadp. (Gia nh\u1eadp th\u1ebf l\u1ef1c c\u1ea7n c\u1ea5p qu\u1ed1c gia \u0111\u1ea1t c\u1ea5p 5 tr\u1edf l\u00ean)\n\nT\u1ea1o th\u1ebf l\u1ef1c qu\u1ed1c gia c\u1ea7n qu\u1ed1c gia chi: (Qu\u1ed1c gia \u0111\u1ea1t Lv 8 tr\u1edf l\u00ean)\n%UCh\u1ec9 L\u1ec7nh Th\u01b0%U",
                                    new String[] {
                                            new StringBuffer()
                                                    .append(RichText.color(new StringBuffer().append("KNB").append(100).toString(), 16776960))
                                                    .append("  ")
                                                    .append(RichText.color(new StringBuffer().append("B\u1ea1c").append(1000000).toString(), 12867346))
                                                    .append("  ").toString(),
                                            new StringBuffer().append(5).append("").toString()}));
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 14103:
                    fillSlotList(
                            menuScreen,
                            local.memberCities);
                    break;
                case 14104:
                    fillSlotList(
                            menuScreen,
                            local.guards);
                    break;
                case 14105:
                    fillRelatedList(menuScreen, local);
                    break;
            }

            if (redrawAttached) {
                menuScreen.center();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds entry i of the vector to row i of list 14205. Missing entries bind null and make every
     * child of that row unfocusable, so rows past the end of the vector appear empty.
     */
    private static void fillSlotList(
            MenuScreen menuScreen, Vector vector) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Group headerLabel =
                    (Group) menuScreen.getWidget(14106);
            if (headerLabel != null) {
                headerLabel.setFocusable(true);
            }

            final ScrollList slotList =
                    menuScreen.findList(14205);
            if (slotList == null) {
                return;
            }

            if (slotList.selected == null) {
                slotList.setMinWidth(0);
            }

            for (int i = 0; i < slotList.getChildCount(); i++) {
                final Group row =
                        (Group) slotList.getChild(i);
                if (row == null) {
                    continue;
                }

                Nation stats =
                        null;
                if (Util.isIndexMissing(i, vector) == false) {
                    stats =
                            (Nation) vector.elementAt(i);
                }

                row.bindCity(stats);

                int j = 0;
                while (j < row.getChildCount()) {
                    row.getChild(j).setFocusable(stats != null);
                    j++;
                }

                // Rows with no entry keep their label text, because only the bind and the focus
                // change apply to them.
                if (stats == null) {
                    continue;
                }

                final Label nameLabel =
                        (Label) row.getChildByKind(14211);
                if (nameLabel != null) {
                    nameLabel.setText(stats.nameLabel);
                }

                final Label statusLabel =
                        (Label) row.getChildByKind(14213);
                if (statusLabel != null) {
                    statusLabel.setText(stats.detailLabel);
                }

                final Label label2 =
                        (Label) row.getChildByKind(14214);
                if (label2 != null) {
                    label2.setText(stats.statLabel);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds local.relations to the rows of list 14206 in the same way. A missing entry clears the
     * name and disables both buttons.
     */
    private static void fillRelatedList(
            MenuScreen menuScreen, Nation local) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Widget headerLabel =
                    (Group) menuScreen.getWidget(14106);
            if (headerLabel != null) {
                headerLabel.setFocusable(true);
            }

            final ScrollList relatedList =
                    menuScreen.findList(14206);
            if (relatedList == null) {
                return;
            }

            if (relatedList.selected == null) {
                relatedList.setMinWidth(0);
            }

            for (int i = 0; i < relatedList.getChildCount(); i++) {
                final Group row =
                        (Group) relatedList.getChild(i);
                if (row == null) {
                    continue;
                }

                Nation related =
                        null;
                if (Util.isIndexMissing(i, local.relations) == false) {
                    related = (Nation) local.relations.elementAt(i);
                }

                row.bindCity(related);

                final Label nameLabel =
                        (Label) row.getChildByKind(14222);
                if (nameLabel != null) {
                    nameLabel.setText(
                            related != null ? related.getDisplayTitle() : "");
                }

                final Widget leaveButton =
                        (Label) row.getChildByKind(14223);
                if (leaveButton != null) {
                    leaveButton.setFocusable(related != null);
                }

                final Widget attackButton =
                        (Label) row.getChildByKind(14224);
                if (attackButton != null) {
                    attackButton.setFocusable(related != null);
                }
            }
        } catch (Exception e) {
        }
    }
}
