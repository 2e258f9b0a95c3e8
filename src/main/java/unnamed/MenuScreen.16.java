/*
 * Builds and refreshes tabbed game screens: a battle summary, a nation view and an alliance view.
 * Each screen is filled from model objects into widgets looked up by numeric id. Openers create a
 * screen from a numbered template, attach a PageNavigator holding the data source, set the action
 * callback, fill the current tab and then push the screen. Tab-based updaters read the selected
 * child of a tab list, swap the matching panel under the root container, then refill labels and
 * list rows, cloning a template row per entry where a list is built dynamically. Most updaters
 * return early when a required widget or data object is null, and swallow any exception.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen
{
    private static int[][] layoutTable;
    private static String[] nameTable;
    private static int[][] offsetTable;
    private static String[] labelTable;
    private static int[][] sizeTable;
    private static Vector screenStack;
    private int status = 0;
    /**
     * Top-level container of the screen; tab panels are detached from it and re-added when the
     * selected tab changes.
     */
    private LayoutContainer root;
    private Hashtable componentTable;
    private MenuScreen parent;
    private Widget focusWidget;
    /**
     * Receives this screen's actions; both openers shown set it to the ActionDispatcher singleton.
     */
    private Callback callback;
    private Object userData;
    private int scrollOffset;
    private int selectedIndex;

    /**
     * Rebuilds list 14304 from the battle data held by the screen's navigator, according to which
     * tab of list 14305 is selected: tab 14306 lists sites, 14316 lists round log lines and 14307
     * lists units. Each row is a copy of a template widget fetched by id, and the template itself
     * is not added to the list.
     */
    public static void updateMilitaryPanel(final MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }
        try {
            final PageNavigator mapview = menuScreen.getView();
            if (mapview == null) {
                return;
            }
            final Battle2 battleControlGameData = mapview.getSelectorOutput();
            if (battleControlGameData == null) {
                return;
            }
            // List 14305 holds the tabs; the id of its selected child chooses which content is
            // built below.
            final ListMenu editField = menuScreen.getEditField(14305);
            if (editField == null) {
                return;
            }
            // Defaults to the first tab, so that the id read on the next line refers to a tab.
            if (editField.selected == null) {
                editField.selectIndex(0);
            }
            final int tabId = editField.selected.getId();
            final ListMenu editField2 = menuScreen.getEditField(14304);
            if (editField2 == null) {
                return;
            }
            // Old rows are cleared before every refill, so calling this repeatedly does not
            // duplicate entries.
            editField2.removeAll();
            // The three header labels are given new captions per tab; a missing label is simply
            // skipped.
            final LabelWidget gameLabelText = (LabelWidget)menuScreen.getComponentById(14301);
            final LabelWidget gameLabelText2 = (LabelWidget)menuScreen.getComponentById(14302);
            final LabelWidget gameLabelText3 = (LabelWidget)menuScreen.getComponentById(14303);
            if (tabId == 14306) {
                if (gameLabelText != null) {
                    gameLabelText.setText("Vị trí");
                }
                if (gameLabelText2 != null) {
                    gameLabelText2.setText("Độ bền");
                }
                if (gameLabelText3 != null) {
                    gameLabelText3.setText("Quân đội/Lính");
                }
                final LayoutContainer layoutContainer;
                if ((layoutContainer = (LayoutContainer)menuScreen.getComponentById(14308)) == null) {
                    return;
                }
                // One row per entry of sites. Null sites produce no row, so row positions need not
                // match site indexes: sites [A, null, B] give two rows, A and B.
                for (int i = 0; i < battleControlGameData.sites.length; ++i) {
                    final LayoutContainer copy = (LayoutContainer)layoutContainer.copy();
                    UnitStats unitData;
                    if ((unitData = battleControlGameData.sites[i]) != null) {
                        final LabelWidget gameLabelText4;
                        // Column labels are looked up inside the copied row, not in the screen, so
                        // each copy gets its own text.
                        if ((gameLabelText4 = (LabelWidget)copy.findChildByKind(14309)) != null) {
                            gameLabelText4.setText(unitData.label);
                        }
                        final LabelWidget gameLabelText5;
                        if ((gameLabelText5 = (LabelWidget)copy.findChildByKind(14310)) != null) {
                            gameLabelText5.setText(unitData.getDurabilityText());
                        }
                        final LabelWidget gameLabelText6;
                        if ((gameLabelText6 = (LabelWidget)copy.findChildByKind(14311)) != null) {
                            final UnitStats unitStats = unitData;
                            // The third column joins type and category with a slash, so 3 and 2
                            // give "3/2".
                            gameLabelText6.setText(unitStats.type + "/" + unitStats.category);
                        }
                        editField2.addChild(copy);
                    }
                }
            }
            else if (tabId == 14316) {
                if (gameLabelText != null) {
                    gameLabelText.setText("Tình hình hiệp đấu");
                }
                if (gameLabelText2 != null) {
                    gameLabelText2.setText("");
                }
                if (gameLabelText3 != null) {
                    gameLabelText3.setText("");
                }
                final ScrollList scrollList;
                if ((scrollList = (ScrollList)menuScreen.getComponentById(14317)) == null) {
                    return;
                }
                // Without a round log the method returns after the rows were removed, leaving the
                // list empty and skipping the selection and refresh at the end.
                if (battleControlGameData.roundLog == null) {
                    return;
                }
                // Blank lines, as MathUtil.isBlank reports them, are skipped; each remaining line
                // becomes its own copy of template scroll list 14317.
                for (int j = 0; j < battleControlGameData.roundLog.size(); ++j) {
                    final String s;
                    if (!MathUtil.isBlank(s = (String)battleControlGameData.roundLog.elementAt(j))) {
                        final ScrollList scrollList2 = (ScrollList)scrollList.copy();
                        scrollList2.setText(s);
                        editField2.addChild(scrollList2);
                    }
                }
            }
            else if (tabId == 14307) {
                if (gameLabelText != null) {
                    gameLabelText.setText("Vị trí");
                }
                if (gameLabelText2 != null) {
                    gameLabelText2.setText("Quân xuất chiến");
                }
                if (gameLabelText3 != null) {
                    gameLabelText3.setText("");
                }
                final LayoutContainer layoutContainer2;
                if ((layoutContainer2 = (LayoutContainer)menuScreen.getComponentById(14312)) == null) {
                    return;
                }
                // As with the round log, a null unit vector returns with the list already emptied.
                if (battleControlGameData.units == null) {
                    return;
                }
                for (int k = 0; k < battleControlGameData.units.size(); ++k) {
                    final Roster playerStats;
                    if ((playerStats = (Roster)battleControlGameData.units.elementAt(k)) != null) {
                        final LayoutContainer layoutContainer3 = (LayoutContainer)layoutContainer2.copy();
                        // The roster is stored as the row's data, so later handlers can read it
                        // back from the selected row.
                        layoutContainer3.setData(playerStats);
                        final LabelWidget gameLabelText7;
                        if ((gameLabelText7 = (LabelWidget)layoutContainer3.findChildByKind(14313)) != null) {
                            final Roster roster = playerStats;
                            // The caption is the site name for the roster's flag in corner
                            // brackets, then a space and the pattern filled with the roster level
                            // and the selected entry's name, or a fixed fallback when nothing is
                            // selected.
                            final String string = "【" + Battle2.getSiteName(roster.flag, true) + "】";
                            gameLabelText7.setText(new StringBuffer().append(string).append(" ").append(GameUtils.fillPlaceholder("[%U người]%U", new String[] { new StringBuffer().append(roster.level).append("").toString(), (roster.selected != null) ? roster.selected.getName() : "Chưa biết" })).toString());
                        }
                        editField2.addChild(layoutContainer3);
                    }
                }
            }
            // The rows were rebuilt, so the first row is selected if there is no selection;
            // refreshRows is called only after all rows are added.
            if (editField2.selected == null) {
                editField2.selectIndex(0);
            }
            editField2.refreshRows();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Opens the nation screen for Nation.current() and does nothing when there is none. The screen
     * comes from template 136 and its navigator takes the nation as source. The first fill runs
     * before pushScreen, so the screen is already populated when pushed.
     */
    public static void openNewView() {
        final Nation cityData;
        if ((cityData = Nation.current()) == null) {
            return;
        }
        final MenuScreen screen = createScreen(136);
        final PageNavigator navigator = PageNavigator.create(screen);
        navigator.setSource(cityData);
        // Actions from this screen go to the shared ActionDispatcher instance.
        screen.callback = ActionDispatcher.getInstance();
        screen.centerRoot();
        updateCityView(screen, cityData, true);
        pushScreen(screen);
    }
    
    /**
     * Shows the panel for the selected tab of list 13630 and refills it. Components for tabs 13624
     * and 13625 are copied in from templates 138 and 139 only when their panel is not yet found on
     * the screen, so later calls reuse the copied panels.
     */
    public static void updateCityView(final MenuScreen menuScreen, final Nation nationEntity, final boolean rebuild) {
        if (menuScreen == null) {
            return;
        }
        try {
            Widget widget = null;
            final MenuScreen menuScreen2 = menuScreen;
            final LayoutContainer root = menuScreen.root;
            // All three tab panels are detached before one is added back, so at most one of them
            // stays attached after the switch.
            root.removeChild(menuScreen.getComponentById(13631), false);
            root.removeChild(menuScreen.getComponentById(13809), false);
            root.removeChild(menuScreen.getComponentById(13906), false);
            // Tab 13623 is the default when the tab list is missing or has nothing selected.
            int tabId = 13623;
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(13630)) != null && editField.selected != null) {
                tabId = editField.selected.getId();
            }
            // Selecting the child found by the tab id keeps the list's selection in step with the
            // panel that is shown.
            if (editField != null) {
                editField.setSelected(editField.findChildByKind(tabId));
            }
            Widget widget2 = null;
            switch (tabId) {
                case 13623: {
                    widget2 = menuScreen.getComponentById(13631);
                    root.addChild(widget2);
                    break;
                }
                case 13624: {
                    if ((widget2 = menuScreen.getComponentById(13809)) == null) {
                        menuScreen.copyComponentsFrom(createScreen(138));
                        widget2 = menuScreen.getComponentById(13809);
                    }
                    root.addChild(widget2);
                    break;
                }
                case 13625: {
                    if ((widget2 = menuScreen.getComponentById(13906)) == null) {
                        menuScreen.copyComponentsFrom(createScreen(139));
                        widget2 = menuScreen.getComponentById(13906);
                    }
                    root.addChild(widget2);
                    break;
                }
            }
            // Filling is kept in a second switch, after the chosen panel is attached; each tab id
            // has its own filler.
            switch (tabId) {
                case 13623: {
                    fillCityInfo(menuScreen, nationEntity);
                    break;
                }
                case 13624: {
                    updateFilterPanel(menuScreen, nationEntity);
                    break;
                }
                case 13625: {
                    updateItemList(menuScreen, nationEntity, true);
                    break;
                }
            }
            menuScreen.centerRoot();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills unit slot list 13801 for a nation. The nation's tier picks which of two containers is
     * enabled and which row template feeds the list: tier 1 uses template 13807 and enables 13802,
     * while any other tier uses 13808 and enables 13804.
     */
    public static void updateFilterPanel(final MenuScreen menuScreen, final Nation nation) {
        if (menuScreen == null || nation == null) {
            return;
        }
        try {
            final PageNavigator mapview = menuScreen.getView();
            if (mapview == null) {
                return;
            }
            final boolean notFirstTier = nation.tier != 1;
            final LayoutContainer container = (LayoutContainer)menuScreen.getComponentById(13802);
            if (container != null) {
                // When both containers exist, exactly one of 13802 and 13804 ends up enabled.
                container.setEnabled(!notFirstTier);
            }
            final LayoutContainer container2 = (LayoutContainer)menuScreen.getComponentById(13804);
            if (container2 != null) {
                container2.setEnabled(notFirstTier);
            }
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(13813)) != null) {
                // The tier is mapped to a zero-based index, so tier 3 selects index 2.
                editField.selectIndex(nation.tier - 1);
            }
            final LabelWidget gameLabelText;
            if ((gameLabelText = (LabelWidget)menuScreen.getComponentById(13803)) != null) {
                String filterText = "Lọc";
                // A negative buffId keeps the default caption; zero or above shows the buff name
                // from GameTables.
                if (nation.buffId >= 0) {
                    filterText = GameTables.getBuffName(nation.buffId);
                }
                gameLabelText.setText(filterText);
            }
            LayoutContainer layoutContainer = null;
            if (notFirstTier) {
                layoutContainer = (LayoutContainer)menuScreen.getComponentById(13808);
            }
            else {
                layoutContainer = (LayoutContainer)menuScreen.getComponentById(13807);
            }
            final ListMenu editField2;
            if ((editField2 = menuScreen.getEditField(13801)) != null) {
                // The template is set as item source first; the navigator's total and the loop
                // bound both use the list size that results.
                editField2.setItemSource(layoutContainer);
                mapview.setTotalCount(editField2.size());
                for (int i = 0; i < editField2.size(); ++i) {
                    Unit slotUnit;
                    // Units carrying flag 64 are treated as empty slots: the row receives null
                    // data and fillUnitRow is passed null.
                    if ((slotUnit = nation.unitAt(i)) != null && slotUnit.hasFlag(64)) {
                        slotUnit = null;
                    }
                    final LayoutContainer layoutContainer3;
                    if ((layoutContainer3 = (LayoutContainer)editField2.childAt(i)) != null) {
                        layoutContainer3.setData(slotUnit);
                    }
                    final Unit unit = slotUnit;
                    fillUnitRow(layoutContainer3, unit, -1);
                }
                if (editField2.selected == null) {
                    editField2.selectIndex(0);
                }
            }
        }
        catch (Exception ex) {}
        return;
    }
    
    /**
     * Refreshes the nation header labels, then the fixed rows of list 13901, one per index, from
     * nation.statsAt. Rows whose stats entry is null are left untouched and keep the data and text
     * they had before.
     */
    public static void updateItemList(final MenuScreen menuScreen, final Nation nation, final boolean rebuild) {
        if (menuScreen == null) {
            return;
        }
        try {
            Widget widget = null;
            fillCityInfo(menuScreen, nation);
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(13901)) != null) {
                for (int i = 0; i < editField.size(); ++i) {
                    final UnitStats stats;
                    if ((stats = nation.statsAt(i)) != null) {
                        final LayoutContainer layoutContainer;
                        if ((layoutContainer = (LayoutContainer)editField.childAt(i)) != null) {
                            layoutContainer.setData(stats);
                            final LabelWidget gameLabelText;
                            if ((gameLabelText = (LabelWidget)layoutContainer.findChildByKind(13903)) != null) {
                                gameLabelText.setText((stats != null) ? stats.getLabel() : "");
                            }
                            final LabelWidget gameLabelText2;
                            if ((gameLabelText2 = (LabelWidget)layoutContainer.findChildByKind(13905)) != null) {
                                // Label 13905 is enabled only when the stats have a nextUnit, the
                                // same condition showItemDialog requires before it opens.
                                gameLabelText2.setEnabled(stats != null && stats.nextUnit != null);
                            }
                            final LabelWidget gameLabelText3;
                            if ((gameLabelText3 = (LabelWidget)layoutContainer.findChildByKind(13904)) != null) {
                                gameLabelText3.setEnabled(stats != null);
                            }
                        }
                    }
                }
                if (editField.selected == null) {
                    editField.selectIndex(0);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Copies the nation's fields into header labels, one label per field. Numbers become text by
     * appending to a StringBuffer: population 250 becomes "250", current and maximum values are
     * joined as "12 / 40", and percent 75 shows as "75%".
     */
    private static void fillCityInfo(final MenuScreen menuScreen, final Nation nation) {
        if (menuScreen == null) {
            return;
        }
        if (nation == null) {
            return;
        }
        try {
            Widget widget = null;
            final LabelWidget gameLabelText;
            if ((gameLabelText = (LabelWidget)menuScreen.getComponentById(13601)) != null) {
                gameLabelText.setText(nation.name);
            }
            final LabelWidget gameLabelText2;
            if ((gameLabelText2 = (LabelWidget)menuScreen.getComponentById(13602)) != null) {
                gameLabelText2.setText(nation.subtitle);
            }
            final LabelWidget gameLabelText3;
            if ((gameLabelText3 = (LabelWidget)menuScreen.getComponentById(13603)) != null) {
                // The troop count is inserted into entry 177 of the Strings table through
                // fillPlaceholder.
                gameLabelText3.setText(GameUtils.fillPlaceholder(Strings.get(177), new StringBuffer().append(nation.troopCount).append("").toString()));
            }
            final LabelWidget gameLabelText4;
            if ((gameLabelText4 = (LabelWidget)menuScreen.getComponentById(13604)) != null) {
                gameLabelText4.setText(nation.getStatusText());
            }
            final LabelWidget gameLabelText5;
            if ((gameLabelText5 = (LabelWidget)menuScreen.getComponentById(13605)) != null) {
                gameLabelText5.setText(new StringBuffer().append(nation.resource).append("").toString());
            }
            final LabelWidget gameLabelText6;
            if ((gameLabelText6 = (LabelWidget)menuScreen.getComponentById(13606)) != null) {
                gameLabelText6.setText(new StringBuffer().append(nation.population).append("").toString());
            }
            final LabelWidget gameLabelText7;
            if ((gameLabelText7 = (LabelWidget)menuScreen.getComponentById(13607)) != null) {
                gameLabelText7.setText(new StringBuffer().append(nation.soldierCount).append("").toString());
            }
            final LabelWidget gameLabelText8;
            if ((gameLabelText8 = (LabelWidget)menuScreen.getComponentById(13608)) != null) {
                gameLabelText8.setText(new StringBuffer().append(nation.currentSoldiers).append(" / ").append(nation.maxSoldiers).toString());
            }
            final LabelWidget gameLabelText9;
            if ((gameLabelText9 = (LabelWidget)menuScreen.getComponentById(13609)) != null) {
                gameLabelText9.setText(new StringBuffer().append(nation.currentFood).append(" / ").append(nation.maxFood).toString());
            }
            final LabelWidget gameLabelText10;
            if ((gameLabelText10 = (LabelWidget)menuScreen.getComponentById(13610)) != null) {
                gameLabelText10.setText(new StringBuffer().append(nation.score).append("").toString());
            }
            final LabelWidget gameLabelText11;
            if ((gameLabelText11 = (LabelWidget)menuScreen.getComponentById(13611)) != null) {
                gameLabelText11.setText(new StringBuffer().append(nation.percent).append("%").toString());
            }
            final LabelWidget gameLabelText12;
            if ((gameLabelText12 = (LabelWidget)menuScreen.getComponentById(13612)) != null) {
                gameLabelText12.setText(nation.getFoodText());
            }
            final LabelWidget gameLabelText13;
            if ((gameLabelText13 = (LabelWidget)menuScreen.getComponentById(13613)) != null) {
                gameLabelText13.setText(nation.getGoldText());
            }
            final LabelWidget gameLabelText14;
            if ((gameLabelText14 = (LabelWidget)menuScreen.getComponentById(13614)) != null) {
                gameLabelText14.setText(nation.getRankText());
            }
            final LabelWidget gameLabelText15;
            if ((gameLabelText15 = (LabelWidget)menuScreen.getComponentById(13615)) != null) {
                gameLabelText15.setText(nation.getRoleText());
            }
            final LabelWidget gameLabelText16;
            if ((gameLabelText16 = (LabelWidget)menuScreen.getComponentById(13617)) != null) {
                gameLabelText16.setText(nation.getHpText());
            }
            final LabelWidget gameLabelText17;
            if ((gameLabelText17 = (LabelWidget)menuScreen.getComponentById(13618)) != null) {
                gameLabelText17.setText(nation.getMpText());
            }
            final LabelWidget gameLabelText18;
            if ((gameLabelText18 = (LabelWidget)menuScreen.getComponentById(13619)) != null) {
                gameLabelText18.setText(nation.getAtkText());
            }
            final LabelWidget gameLabelText19;
            if ((gameLabelText19 = (LabelWidget)menuScreen.getComponentById(13620)) != null) {
                gameLabelText19.setText(nation.getDefText());
            }
            final LabelWidget gameLabelText20;
            if ((gameLabelText20 = (LabelWidget)menuScreen.getComponentById(13621)) != null) {
                gameLabelText20.setText(nation.getSpdText());
            }
            final LabelWidget gameLabelText21;
            if ((gameLabelText21 = (LabelWidget)menuScreen.getComponentById(13622)) != null) {
                gameLabelText21.setText(nation.getMorText());
            }
            final LabelWidget gameLabelText22;
            if ((gameLabelText22 = (LabelWidget)menuScreen.getComponentById(13632)) != null) {
                gameLabelText22.setText(new StringBuffer().append(nation.nationId).append("").toString());
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Shows a window with the details of unitData.nextUnit, and returns without a window when the
     * session check fails or there is no next unit. Labels and action codes go into two parallel
     * vectors, so the first option maps to code 30103 and the second, string 4, maps to -1.
     */
    public static void showItemDialog(final MenuScreen menuScreen, final UnitStats unitData) {
        if (!SessionChecker.checkSession()) {
            return;
        }
        if (unitData == null || unitData.nextUnit == null) {
            return;
        }
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        MathUtil.addOption(vector, Strings.get(140), vector2, 30103);
        MathUtil.addOption(vector, Strings.get(4), vector2, -1);
        showEntryWindow(unitData.nextUnit.getDetails(true), MathUtil.toStringArray(vector), vector2, ActionDispatcher.getInstance(), (byte)21, menuScreen);
    }
    
    /**
     * Builds a list window of rank names, with their codes in a parallel vector. The first entry
     * carries -1, then come ranks 10, 11, 5, 6, 7 and 9 in that order, and the last entry, string
     * 4, also carries -1.
     */
    public static void showFilterMenu(final MenuScreen menuScreen) {
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        vector.addElement("Tất cả");
        vector2.addElement(new Integer(-1));
        MathUtil.addOption(vector, GameTables.getRankName((byte)10), vector2, 10);
        MathUtil.addOption(vector, GameTables.getRankName((byte)11), vector2, 11);
        MathUtil.addOption(vector, GameTables.getRankName((byte)5), vector2, 5);
        MathUtil.addOption(vector, GameTables.getRankName((byte)6), vector2, 6);
        MathUtil.addOption(vector, GameTables.getRankName((byte)7), vector2, 7);
        MathUtil.addOption(vector, GameTables.getRankName((byte)9), vector2, 9);
        MathUtil.addOption(vector, Strings.get(4), vector2, -1);
        createListWindow(MathUtil.toStringArray(vector), vector2, -1, ActionDispatcher.getInstance(), (byte)29, menuScreen);
    }
    
    /**
     * Opens the alliance screen for the logged-in player and does nothing without one. Template
     * 141 is created and the components of template 142 are copied in. The first tab of list 14101
     * is selected, and one navigator page is added per tab widget found. Finally, the selected tab
     * id goes to ActionDispatcher.handleDiplomacyEvent before the screen is pushed.
     */
    public static void openUnitPanel() {
        final Unit player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        final MenuScreen screen;
        final PageNavigator navigator = PageNavigator.create(screen = createScreen(141));
        // The source is a new Nation built from the player's index.
        navigator.setSource(new Nation(player.getIndex()));
        screen.callback = ActionDispatcher.getInstance();
        screen.centerRoot();
        screen.copyComponentsFrom(createScreen(142));
        final ListMenu editField;
        // If list 14101 is missing, or has no selection after selectIndex(0), the method returns
        // without pushing the screen.
        if ((editField = screen.getEditField(14101)) == null) {
            return;
        }
        editField.selectIndex(0);
        if (editField.selected == null) {
            return;
        }
        LayoutContainer layoutContainer = null;
        LayoutContainer layoutContainer2 = null;
        final LayoutContainer layoutContainer4 = screen.getEditField(14205);
        Widget tabWidget;
        if ((tabWidget = screen.getComponentById(14103)) != null && layoutContainer4 != null) {
            // Tabs 14103 and 14104 both take their page size from the row count of list 14205; tab
            // 14105 uses list 14206.
            navigator.addPage(tabWidget.getId(), layoutContainer4.size(), 0, null);
        }
        if ((tabWidget = screen.getComponentById(14104)) != null && layoutContainer4 != null) {
            navigator.addPage(tabWidget.getId(), layoutContainer4.size(), 0, null);
        }
        final LayoutContainer layoutContainer6;
        if ((tabWidget = screen.getComponentById(14105)) != null && (layoutContainer6 = screen.getEditField(14206)) != null) {
            navigator.addPage(tabWidget.getId(), layoutContainer6.size(), 0, null);
        }
        ActionDispatcher.handleDiplomacyEvent(screen, editField.selected.getId());
        pushScreen(screen);
    }
    
    /**
     * Shows and fills the selected tab of list 14101, with 14102 as the default. With rebuild set,
     * the four panels are detached and the tab's panels are added back: 14102 gets 14201 and
     * 14207, tabs 14103 and 14104 share 14205, and 14105 gets 14206. Without rebuild, the attached
     * panels stay, only their content is refilled, and the root is not recentred.
     */
    public static void updateAllianceView(final MenuScreen menuScreen, final Nation nation, final boolean rebuild) {
        if (menuScreen == null) {
            return;
        }
        try {
            Widget widget = null;
            final MenuScreen menuScreen2 = menuScreen;
            final LayoutContainer root = menuScreen.root;
            if (rebuild) {
                root.removeChild(menuScreen.getComponentById(14201), false);
                root.removeChild(menuScreen.getComponentById(14207), false);
                root.removeChild(menuScreen.getComponentById(14205), false);
                root.removeChild(menuScreen.getComponentById(14206), false);
            }
            int tabId = 14102;
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(14101)) != null && editField.selected != null) {
                tabId = editField.selected.getId();
            }
            if (editField != null) {
                editField.setSelected(editField.findChildByKind(tabId));
            }
            if (rebuild) {
                switch (tabId) {
                    case 14103:
                    case 14104: {
                        root.addChild(menuScreen.getComponentById(14205));
                        break;
                    }
                    case 14105: {
                        root.addChild(menuScreen.getComponentById(14206));
                        break;
                    }
                    case 14102: {
                        root.addChild(menuScreen.getComponentById(14201));
                        root.addChild(menuScreen.getComponentById(14207));
                        break;
                    }
                }
            }
            switch (tabId) {
                case 14102: {
                    final Nation nation2 = nation;
                    final MenuScreen menuScreen3 = menuScreen;
                    if (menuScreen3 == null) {
                        break;
                    }
                    try {
                        final LayoutContainer layoutContainer;
                        if ((layoutContainer = (LayoutContainer)menuScreen3.getComponentById(14106)) != null) {
                            // Container 14106 is disabled on this tab; both slot fillers for the
                            // other tabs enable it again.
                            layoutContainer.setEnabled(false);
                        }
                        // A positive expiry decides which of the two panels of tab 14102 is
                        // enabled: above zero, panel 14201 is filled with members; otherwise 14207
                        // shows a fixed text.
                        final boolean b2 = nation2.expiry > 0L;
                        final LayoutContainer layoutContainer2;
                        if ((layoutContainer2 = (LayoutContainer)menuScreen3.getComponentById(14201)) != null) {
                            layoutContainer2.setEnabled(b2);
                        }
                        final LayoutContainer layoutContainer3;
                        if ((layoutContainer3 = (LayoutContainer)menuScreen3.getComponentById(14207)) != null) {
                            layoutContainer3.setEnabled(!b2);
                        }
                        if (b2) {
                            Widget widget2 = null;
                            final LabelWidget gameLabelText;
                            if ((gameLabelText = (LabelWidget)menuScreen3.getComponentById(14203)) != null) {
                                gameLabelText.setText(nation2.leaderName);
                            }
                            final LayoutContainer layoutContainer4 = (LayoutContainer)menuScreen3.getComponentById(14215);
                            final ListMenu layoutContainer5;
                            // Member rows are rebuilt only when both list 14202 and its template
                            // row 14215 exist.
                            if ((layoutContainer5 = menuScreen3.getEditField(14202)) != null && layoutContainer4 != null) {
                                layoutContainer5.removeAll();
                                // The loop checks members for null on each pass, so a null vector
                                // just leaves an empty list. Indexes for which MathUtil.isSkipped
                                // holds, and null elements, produce no row.
                                for (int i = 0; nation2.members != null && i < nation2.members.size(); ++i) {
                                    if (!MathUtil.isSkipped(i, nation2.members)) {
                                        final Nation nation3;
                                        if ((nation3 = (Nation)nation2.members.elementAt(i)) != null) {
                                            final LayoutContainer layoutContainer6 = (LayoutContainer)layoutContainer4.copy();
                                            layoutContainer6.setData(nation3);
                                            final LabelWidget gameLabelText2;
                                            if ((gameLabelText2 = (LabelWidget)layoutContainer6.findChildByKind(14216)) != null) {
                                                gameLabelText2.setText(nation3.getLabelText());
                                            }
                                            final LabelWidget gameLabelText3;
                                            if ((gameLabelText3 = (LabelWidget)layoutContainer6.findChildByKind(14217)) != null) {
                                                // Labels 14218 and 14219 are enabled exactly when
                                                // 14217 is disabled, following isRetired.
                                                gameLabelText3.setEnabled(!nation3.isRetired());
                                                gameLabelText3.setText(Nation.typeName(nation3.kind()));
                                            }
                                            final LabelWidget gameLabelText4;
                                            if ((gameLabelText4 = (LabelWidget)layoutContainer6.findChildByKind(14218)) != null) {
                                                gameLabelText4.setEnabled(nation3.isRetired());
                                            }
                                            final LabelWidget gameLabelText5;
                                            if ((gameLabelText5 = (LabelWidget)layoutContainer6.findChildByKind(14219)) != null) {
                                                gameLabelText5.setEnabled(nation3.isRetired());
                                            }
                                            layoutContainer5.addChild(layoutContainer6);
                                        }
                                    }
                                }
                                layoutContainer5.refreshRows();
                                if (layoutContainer5.selected == null) {
                                    layoutContainer5.selectIndex(0);
                                }
                            }
                        }
                        else {
                            final ScrollList scrollList;
                            if ((scrollList = (ScrollList)menuScreen3.getComponentById(14208)) != null) {
                                // The placeholders in the fixed text are filled with a cost string
                                // built from two coloured parts and with the number 5.
                                scrollList.setText(GameUtils.fillPlaceholder("Quốc gia của mi không thuộc thế lực nào. Mi có thể tạo thế lực của mình，hoặc thông qua “Thế lực khác” chọn 1 thế lực để gia nhập. (Gia nhập thế lực cần cấp quốc gia đạt cấp 5 trở lên)\n\nTạo thế lực quốc gia cần quốc gia chi: (Quốc gia đạt Lv 8 trở lên)\n%UChỉ Lệnh Thư%U", new String[] { new StringBuffer().append(ColorText.withColor(new StringBuffer().append("KNB").append(100).toString(), 16776960)).append("  ").append(ColorText.withColor(new StringBuffer().append("Bạc").append(1000000).toString(), 12867346)).append("  ").toString(), new StringBuffer().append(5).append("").toString() }));
                            }
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14103: {
                    // Tabs 14103 and 14104 fill the same list 14205, from two different vectors of
                    // the nation.
                    fillUnitSlots(menuScreen, nation.units);
                    break;
                }
                case 14104: {
                    fillUnitSlots(menuScreen, nation.enemies);
                    break;
                }
                case 14105: {
                    fillSlotsFromCity(menuScreen, nation);
                    break;
                }
            }
            if (rebuild) {
                menuScreen.centerRoot();
            }
        }
        catch (Exception ex2) {}
    }
    
    /**
     * Fills the fixed rows of list 14205 from vector by row index. A row whose index is skipped
     * gets null data and all its children disabled; its labels keep their old text, because text
     * is only set for non-null entries.
     */
    private static void fillUnitSlots(final MenuScreen menuScreen, final Vector vector) {
        if (menuScreen == null) {
            return;
        }
        try {
            final LayoutContainer layoutContainer;
            if ((layoutContainer = (LayoutContainer)menuScreen.getComponentById(14106)) != null) {
                layoutContainer.setEnabled(true);
            }
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(14205)) == null) {
                return;
            }
            if (editField.selected == null) {
                editField.selectIndex(0);
            }
            Widget widget = null;
            for (int i = 0; i < editField.size(); ++i) {
                final LayoutContainer layoutContainer2;
                if ((layoutContainer2 = (LayoutContainer)editField.childAt(i)) != null) {
                    Nation nation = null;
                    // elementAt is reached only when MathUtil.isSkipped is false for that index.
                    if (!MathUtil.isSkipped(i, vector)) {
                        nation = (Nation)vector.elementAt(i);
                    }
                    layoutContainer2.setData(nation);
                    for (int j = 0; j < layoutContainer2.size(); ++j) {
                        layoutContainer2.childAt(j).setEnabled(nation != null);
                    }
                    if (nation != null) {
                        final LabelWidget gameLabelText;
                        if ((gameLabelText = (LabelWidget)layoutContainer2.findChildByKind(14211)) != null) {
                            gameLabelText.setText(nation.caption);
                        }
                        final LabelWidget gameLabelText2;
                        if ((gameLabelText2 = (LabelWidget)layoutContainer2.findChildByKind(14213)) != null) {
                            gameLabelText2.setText(nation.factionName);
                        }
                        final LabelWidget gameLabelText3;
                        if ((gameLabelText3 = (LabelWidget)layoutContainer2.findChildByKind(14214)) != null) {
                            gameLabelText3.setText(nation.memberInfo);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Follows the fillUnitSlots pattern, but uses list 14206 and the nation's allies. Here an
     * empty row has its summary text cleared to an empty string, and only labels 14223 and 14224
     * are toggled, not every child.
     */
    private static void fillSlotsFromCity(final MenuScreen menuScreen, final Nation nation) {
        if (menuScreen == null) {
            return;
        }
        try {
            final LayoutContainer layoutContainer;
            if ((layoutContainer = (LayoutContainer)menuScreen.getComponentById(14106)) != null) {
                layoutContainer.setEnabled(true);
            }
            final ListMenu editField;
            if ((editField = menuScreen.getEditField(14206)) == null) {
                return;
            }
            if (editField.selected == null) {
                editField.selectIndex(0);
            }
            Widget widget = null;
            for (int i = 0; i < editField.size(); ++i) {
                final LayoutContainer layoutContainer2;
                if ((layoutContainer2 = (LayoutContainer)editField.childAt(i)) != null) {
                    Nation nation2 = null;
                    if (!MathUtil.isSkipped(i, nation.allies)) {
                        nation2 = (Nation)nation.allies.elementAt(i);
                    }
                    layoutContainer2.setData(nation2);
                    final LabelWidget gameLabelText;
                    if ((gameLabelText = (LabelWidget)layoutContainer2.findChildByKind(14222)) != null) {
                        gameLabelText.setText((nation2 != null) ? nation2.getSummaryText() : "");
                    }
                    final LabelWidget gameLabelText2;
                    if ((gameLabelText2 = (LabelWidget)layoutContainer2.findChildByKind(14223)) != null) {
                        gameLabelText2.setEnabled(nation2 != null);
                    }
                    final LabelWidget gameLabelText3;
                    if ((gameLabelText3 = (LabelWidget)layoutContainer2.findChildByKind(14224)) != null) {
                        gameLabelText3.setEnabled(nation2 != null);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
}
