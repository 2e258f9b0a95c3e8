/*
 * Builds and refreshes several menu screens: a nearby-players list, a settings page, the system
 * menu, a ranking list, a comment list and a photo album. Each open method creates a screen from a
 * layout id with createScreen, sets the shared ActionDispatcher as its handler, centres it, fills
 * it and pushes it with pushScreen. The populate methods read a PageNavigator back from the
 * screen's data field and run in two modes. With the refresh flag set they rebuild rows or ask the
 * navigator to load a page; with it clear they write a received Vector of items into the existing
 * row widgets. codeTable is static and is only chosen by applyButtonStates with isFirst true, so
 * that call must come before any call with false.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    // =========================================================================
    // FIELDS
    // =========================================================================

    private static int[][] optionTable;

    private static String[] optionLabels;

    /**
     * Id table that applyButtonStates uses as codeTable when the selected settings entry has id
     * 8807.
     */
    private static int[][] cellGrid;

    private static String[] cellLabels;

    /** Option table currently shown on the settings screen. */
    private static int[][] codeTable;

    private static Vector history;

    private int             flags = 0;

    /** Root layout container of this screen. */
    private LayoutContainer layout;

    /** Components of this screen, keyed by id. */
    private Hashtable       properties;

    /** Screen this one was opened from. */
    private MenuScreen      parent;

    private MenuScreen      parentScreen;

    private Widget          actionButton;

    /**
     * Receives this screen's input actions. Every open method in this class sets it to the shared
     * ActionDispatcher instance.
     */
    private EventHandler    handler;

    /** Screen-specific state, such as its page navigator. */
    private Object          data;

    private int             type;

    private int             count;

    /** Opens the list of nearby players on the given tab. */
    public static void loadIndex(int i) {
        // With an empty player cache the method shows an alert and returns before any screen is
        // built.
        if (AccountManager.cache.size() <= 0) {
            showAlert("Ng\u01b0\u1eddi ch\u01a1i xung quanh", "Xung quanh kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i kh\u00e1c!", true);
            return;
        }
        MenuScreen screen = createScreen(73);

        PageNavigator nav = new PageNavigator(screen);
        // On this screen pageSize is not a row count. It starts at 0 and is passed to
        // getPlayerList and getNearName as the selected range.
        nav.setFlag(true, 2);
        nav.setFlag(true, 4);
        nav.pageSize = 0;

        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();

        LayoutContainer members = screen.getListAt(7302);
        if (members == null) {
            return;
        }
        // Items per page equals the number of row templates in container 7302, so one page fills
        // every row.
        nav.setItemsPerPage(members.childCount());

        ListMenu mode = screen.getListAt(240);
        // The caller's index selects an entry of selector 240 before the first fill. The label of
        // that entry decides which branch populateMembers takes.
        if (mode != null) {
            mode.setIndexes(i);
        }

        // Refresh mode rebuilds the rows and calls nav.loadPage. Player data is written into the
        // rows by updateMembers2, which calls the same method with refresh false.
        populateMembers(screen, null, true);
        pushScreen(screen);
    }

    public static void refreshMembers(MenuScreen screen) {
        // Rebuilds the rows for the current tab and reloads the page, the same way the first fill
        // in loadIndex does.
        populateMembers(screen, null, true);
    }

    public static void updateMembers2(MenuScreen screen, Vector pairs) {
        // Writes one page of Player2 items, matched to rows by index, into the existing rows
        // without rebuilding them.
        populateMembers(screen, pairs, false);
    }

    /**
     * Fills the nearby-players screen in the mode chosen by refresh. Any exception inside is
     * caught and ignored, so a missing widget or failed cast ends the update part way through.
     */
    private static void populateMembers(MenuScreen screen, Vector pairs, boolean refresh) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) {
                return;
            }
            Player2 themPlayer = AccountManager.player;
            if (themPlayer == null) {
                return;
            }

            ListMenu list = screen.getListAt(7302);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.setIndexes(0);
            }

            // The tab label defaults to text 40, so a screen without selector 240 is handled like
            // the first tab.
            String start = UIBuilder.getText(40);
            ListMenu mode0 = screen.getListAt(240);
            if (mode0 != null) {
                if (mode0.selected == null) {
                    mode0.setIndexes(0);
                }
                // The text of the selected tab, not its index, picks the branch below. It is
                // compared with texts 40 and 105.
                start = ((LabelWidget) mode0.selected).getText();
            }

            if (refresh) {
                // Rows are removed from the last index down, so each removal does not shift the
                // indexes still to visit.
                for (int i = list.childCount() - 1; i >= 0; i--) {
                    list.removeChild(list.childAt(i), false);
                }
                // If the tab text matches neither 40 nor 105, list0 stays an empty Vector and the
                // list is left with no rows.
                Vector list0 = new Vector();
                MenuPanel fieldCopy;
                // Tab text 40 gets rowCount copies of template 7306 and the players for the
                // pageSize range. Tab text 105 gets exactly four copies of template 7307 and
                // getPlayerList(6).
                if (start.equals(UIBuilder.getText(40))) {
                    list0 = AccountManager.getPlayerList(nav.pageSize);
                    fieldCopy = (MenuPanel) screen.getComponentAt(7306);
                    for (int i = 0; i < nav.rowCount(); i++) {
                        list.addChild(fieldCopy.copy());
                    }
                } else if (start.equals(UIBuilder.getText(105))) {
                    list0 = AccountManager.getPlayerList(6);
                    fieldCopy = (MenuPanel) screen.getComponentAt(7307);
                    for (int i = 0; i < 4; i++) {
                        list.addChild(fieldCopy.copy());
                    }
                }
                // The layout is re-centred after rows are added. Then the new source goes to the
                // navigator, a page is loaded, and the method returns without filling any row
                // text.
                screen.centerRoot();

                nav.setItemSource(list0);
                nav.loadPage();
                return;
            }

            // On tab 40, header 7301 shows the range name. On tab 105 it shows text 19 or 17,
            // depending on isGroupLeader, and it is hidden when canMove is false.
            LabelWidget tabNear = (LabelWidget) screen.getComponentAt(7301);
            if (tabNear != null) {
                if (start.equals(UIBuilder.getText(40))) {
                    tabNear.setVisible(true);
                    tabNear.setText(GameTables.getNearName(nav.pageSize));
                } else if (start.equals(UIBuilder.getText(105))) {
                    if (themPlayer.canMove()) {
                        tabNear.setVisible(true);
                        tabNear.setText(UIBuilder.getText(themPlayer.isGroupLeader() ? 19 : 17));
                    } else {
                        tabNear.setVisible(false);
                    }
                }
            }

            // Every row is written, even rows past the end of pairs. Rows without an item get null
            // data and blank text, so a short page clears entries left over from a longer one.
            for (int i = 0; i < list.childCount(); i++) {
                Player2 unit = null;
                if (!MathUtil.isOutOfRange(i, pairs)) {
                    unit = (Player2) pairs.elementAt(i);
                }
                LayoutContainer temp = (LayoutContainer) list.childAt(i);
                temp.setData(unit);

                if (start.equals(UIBuilder.getText(40))) {
                    LabelWidget toc = (LabelWidget) temp.findChildByKind(7303);
                    if (toc != null) {
                        String state = "";
                        // All three icon slots are cleared first, so a row reused for another
                        // player keeps none of the previous player's icons.
                        toc.showIcon(8192, false);
                        toc.showIcon(16384, false);
                        toc.showIcon(32768, false);
                        if (unit != null) {
                            // Status 262144 takes priority over 65536 for the icon in slot 32768.
                            // With neither status, the speed value goes to slot 16384 instead.
                            if (unit.hasStatus(262144)) {
                                toc.setStateIcon((byte) 1, 32768);
                            } else if (unit.hasStatus(65536)) {
                                toc.setStateIcon((byte) 0, 32768);
                            } else {
                                toc.setIcon(unit.getSpeed(), 16384);
                            }
                            // Status 32768 adds a mark in slot 8192, independent of the checks
                            // above.
                            if (unit.hasStatus(32768)) {
                                toc.setMarkIcon((byte) 6, 8192);
                            }
                            if (!unit.isSpecial()) {
                                String name = unit.getName();
                                // A non-empty title replaces the name. The label is then the name
                                // followed, in brackets, by text 177 with the power filled in and
                                // the grade name appended.
                                if (!MathUtil.isEmpty(unit.getTitle())) {
                                    name = unit.getTitle();
                                }
                                state = name + "(" + GameUtils.fillPlaceholder(UIBuilder.getText(177), unit.getPower() + "") + GameTables.getBuildingPriceName(unit.getGrade()) + ")";
                            } else {
                                // Special players show only their subtitle.
                                state = unit.subtitle;
                            }
                        }
                        toc.setText(state);
                    }
                    LabelWidget temp2 = (LabelWidget) temp.findChildByKind(7305);
                    String state;
                    if (unit != null) {
                        StringBuffer bufWed;
                        bufWed = new StringBuffer();
                        // A group marker is added only when canMove is true. The leader test comes
                        // before the other-group test, so a leader gets only the first marker.
                        if (unit.canMove()) {
                            if (unit.isGroupLeader()) {
                                bufWed.append("(\u0110\u1ed9i tr\u01b0\u1edfng )");
                            } else if (unit.isGroupedElsewhere()) {
                                bufWed.append("(\u0110\u1ed9i vi\u00ean)");
                            }
                        }
                        // States 50 and 51 share one label. Any state not listed adds nothing.
                        switch (unit.getState()) {
                            case 1:
                                bufWed.append(UIBuilder.getText(117));
                                break;
                            case 50:
                            case 51:
                                bufWed.append("Chi\u1ebfn \u0111\u1ea5u");
                                break;
                            case 52:
                                bufWed.append(UIBuilder.getText(22));
                                break;
                            case 53:
                                bufWed.append(UIBuilder.getText(181));
                                break;
                        }
                        // If neither a group marker nor a state label was added, a fixed fallback
                        // word is used, so every occupied row shows some status text.
                        if (MathUtil.isEmpty(bufWed.toString())) {
                            bufWed.append("Ngh\u1ec9");
                        }
                        state = bufWed.toString();
                    } else {
                        state = "";
                    }
                    temp2.setText(state);

                    // Widget 7304 is visible only on rows that hold a player.
                    if ((temp2 = (LabelWidget) temp.findChildByKind(7304)) != null) {
                        temp2.setVisible(unit != null);
                    }

                } else if (start.equals(UIBuilder.getText(105))) {
                    // On the second tab each row is filled by fillUnitRow with mode 1.
                    MenuScreen.fillUnitRow(temp, unit, 1);
                }
            }
            // After all rows are written, the preview follows the selected row's player.
            MenuScreen.updateSelectedPlayer((Player2) list.selected.getData(), screen);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the given player's sprite in preview 7313 only when a player is given and the selected
     * tab of selector 240 has text 40. Otherwise the preview is hidden.
     */
    public static void updateSelectedPlayer(Player2 data, MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            boolean isOk = true;

            boolean isUnit = false;
            ListMenu main = screen.getListAt(240);
            if (main != null && main.selected != null) {
                String type = ((LabelWidget) main.selected).getText();
                if (type.equals(UIBuilder.getText(40))) {
                    isUnit = true;
                }
            }

            CameraBlock preview;
            if ((preview = (CameraBlock) screen.getComponentAt(7313)) == null) {
                return;
            }
            if (data == null) {
                // Each failed condition clears isOk. Both are checked before the preview is
                // changed, and a missing preview widget ends the method first.
                isOk &= false;
            }
            if (!isUnit) {
                isOk &= false;
            }
            if (!isOk) {
                preview.setVisible(false);
                return;
            }
            preview.setImage(data.buildSprite(false));
            preview.setVisible(true);
        } catch (Exception e) {
        }
    }


    public static void openSettingsScreen(Profile data) {
        int maxTime;
        // Without a profile, the default option mask from AudioManager is used.
        if (data != null) {
            maxTime = data.getOptions();
        } else {
            maxTime = AudioManager.getDefaultOptions();
        }

        MenuScreen screen = createScreen(88);
        PageNavigator nav = PageNavigator.create(screen);
        nav.setLoader(data);
        // On this screen pageSize holds the option bit mask that applyButtonStates reads.
        nav.pageSize = maxTime;

        // Layout 108 is built only to borrow its components. Every id missing from this screen is
        // added, so components of layout 88 win whenever both layouts use an id.
        MenuScreen screen2 = createScreen(108);
        Enumeration list = screen2.properties.keys();
        while (list.hasMoreElements()) {
            Integer temp = (Integer) list.nextElement();
            if (screen.properties.get(temp) == null) {
                screen.addComponent((Widget) screen2.properties.get(temp));
            }
        }

        Widget temp3;
        // Without a profile, component 8806 is hidden.
        if (data == null && (temp3 = screen.getComponentAt(8806)) != null) {
            temp3.setVisible(false);
        }
        // The first call uses isFirst true, so it chooses codeTable and the visible page. On
        // failure a help window is shown and the screen is not pushed.
        if (!MenuScreen.applyButtonStates(screen, true)) {
            createHelpWindow("T\u1ea1o UI c\u00e0i \u0111\u1eb7t th\u1ea5t b\u1ea1i!!");
            return;
        }
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        pushScreen(screen);
    }

    /*
     * Shows the selected settings page (when isFirst) and sets every option's
     * check state from the navigator's bit mask.
     */
    public static boolean applyButtonStates(MenuScreen screen, boolean isFirst) {
        if (screen == null) {
            return false;
        }
        try {
            PageNavigator nav;
            if ((nav = screen.getView()) == null) {
                return false;
            }
            ListMenu combo = screen.getListAt(240);
            if (combo == null) {
                return false;
            }
            // Reapplying the current index makes combo.selected match selectedIndex before its id
            // is read.
            combo.setIndexes(combo.selectedIndex);
            int id = combo.selected.getId();
            // Only a first call swaps pages and picks codeTable. Later calls reuse the table
            // chosen then, and any id other than 8806 or 8807 fails here.
            if (isFirst) {
                codeTable = null;
                if (id == 8806) {
                    codeTable = optionTable;
                } else if (id == 8807) {
                    codeTable = cellGrid;
                } else {
                    return false;
                }
                LayoutContainer root;
                if ((root = screen.layout) == null) {
                    return false;
                }
                LayoutContainer page1, page2;
                if ((page1 = (LayoutContainer) screen.getComponentAt(8808)) == null) {
                    return false;
                }
                if ((page2 = (LayoutContainer) screen.getComponentAt(8809)) == null) {
                    return false;
                }
                // Both pages are removed and only the chosen one is added back, so the root holds
                // a single settings page whichever one was shown before.
                root.removeChild(page1, false);
                root.removeChild(page2, false);
                LayoutContainer page = null;
                if (id == 8806) {
                    page = page1;
                } else if (id == 8807) {
                    page = page2;
                }
                if (page == null) {
                    return false;
                }

                root.addChild(page);
                root.doLayout();
            }
            // mode is the option bit mask placed in nav.pageSize by openSettingsScreen.
            int mode = nav.pageSize;
            // Each row of codeTable is a group of widget ids. id is reused to hold groupOf's
            // result for the current field, and a negative result leaves the field unchecked.
            for (int i = 0; i < codeTable.length; i++) {
                for (int j = 0; j < codeTable[i].length; j++) {
                    Widget field;
                    if ((field = screen.getComponentAt(codeTable[i][j])) != null) {
                        boolean value = false;
                        int id2 = codeTable[i][j];

                        // ids from 10050 on stand for bits of the option mask
                        id = MenuScreen.groupOf(id2);
                        if (id < 0) {
                        } else if (MenuScreen.isToggleGroup(id)) {
                            // Worked example: for id2 10053 the tested bit is 1 << 3 = 8. A toggle
                            // group whose entry at index 1 is 0 inverts the result.
                            value = MathUtil.hasBit(1 << id2 - 10050, mode);
                            if (codeTable[id][1] == 0) {
                                value = !value;
                            }
                        } else {
                            // In a choice group, an id below 10050 is checked only when none of
                            // the group's ids from 10050 on has its bit set. For row {10001,
                            // 10050, 10051} with mode 1, only 10050 ends up checked.
                            if (id2 < 10050) {
                                value = true;
                                for (int k = 0; k < codeTable[id].length; k++) {
                                    if (codeTable[id][k] >= 10050 && MathUtil.hasBit(1 << codeTable[id][k] - 10050, mode)) {
                                        value = false;
                                        break;
                                    }
                                }
                            } else {
                                value = MathUtil.hasBit(1 << id2 - 10050, mode);
                            }
                        }
                        field.setChecked(value);
                    }
                    // In a toggle row only the first id is processed before the loop moves to the
                    // next row.
                    if (MenuScreen.isToggleGroup(i)) {
                        break;
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }
        // Any exception ends in false, including the null codeTable met when the first call uses
        // isFirst false.
        return false;
    }

    /** Opens the in-game system menu. */
    public static void openSystemMenu() {
        MenuScreen screen = createScreen(87);
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        boolean built;
        // If the menu cannot be built, the screen is created but never pushed.
        if (!(built = buildSystemMenu(screen, true, true))) {
            return;
        }
        pushScreen(screen);
    }

    /**
     * Collects the menu as two parallel vectors, holding one label and one action id per entry. It
     * copies template 8703 once per label into list 8702 and stores the id array as the list's
     * data, so row i maps to values[i].
     */
    public static boolean buildSystemMenu(MenuScreen screen, boolean build, boolean fill) {
        if (screen == null) {
            return false;
        }
        try {
            // With build false the method returns true without changing anything.
            if (!build) {
                return true;
            }
            Vector labels = new Vector();
            Vector ids = new Vector();
            // Some entries are added only when the screen has no component with that id yet. Ids
            // 11256, 11232, 11249, 11228, 11230 and 11231 are added every time.
            if (screen.getComponentAt(11244) == null) {
                labels.addElement("N\u1ea1p th\u1ebb");
                ids.addElement(new Integer(11244));
            }
            labels.addElement("C\u00e0i \u0111\u1eb7t");
            ids.addElement(new Integer(11256));
            // Four more entries need a current player whose stat 106 is at least 10.
            if (AccountManager.player != null && AccountManager.player.getStat(106) >= 10) {
                if (screen.getComponentAt(11227) == null) {
                    labels.addElement("Th\u00f4ng b\u00e1o game");
                    ids.addElement(new Integer(11227));
                }
                if (screen.getComponentAt(11216) == null) {
                    labels.addElement("S\u1ef1 ki\u1ec7n");
                    ids.addElement(new Integer(11216));
                }
                if (screen.getComponentAt(11217) == null) {
                    labels.addElement("Chi\u1ebfn l\u01b0\u1ee3c");
                    ids.addElement(new Integer(11217));
                }
                if (screen.getComponentAt(11287) == null) {
                    labels.addElement("X\u1ebfp h\u1ea1ng");
                    ids.addElement(new Integer(11287));
                }
            }
            labels.addElement("L\u00e0m m\u1edbi");
            ids.addElement(new Integer(11232));
            labels.addElement("D. S\u00e1ch y\u00eau c\u1ea7u");
            ids.addElement(new Integer(11249));
            labels.addElement("Nh\u00e2n v\u1eadt");
            ids.addElement(new Integer(11228));
            labels.addElement("Tho\u00e1t lag");
            ids.addElement(new Integer(11230));
            labels.addElement("R\u1eddi game");
            ids.addElement(new Integer(11231));
            // Account flag bit 128 adds one final entry.
            if (MathUtil.hasBit(128, AccountManager.accountFlags)) {
                labels.addElement("m\u00e3 s\u1ed1 l\u1eddi m\u1eddi");
                ids.addElement(new Integer(11340));
            }
            String[] names = MathUtil.toStringArray(labels);
            int[] values = MathUtil.toIntArray(ids);
            if (names == null || names.length <= 0) {
                return false;
            }
            Widget template;
            if ((template = screen.getComponentAt(8703)) == null) {
                return false;
            }
            MenuPanel panel;
            if ((panel = (MenuPanel) screen.getComponentAt(8701)) == null) {
                return false;
            }
            // With fill false the method only confirms that template 8703 and panel 8701 exist,
            // and returns true without adding rows.
            if (!fill) {
                return true;
            }
            ListMenu list;
            if ((list = screen.getListAt(8702)) != null) {
                for (int i = 0; i < names.length; i++) {
                    // Each row is a fresh copy of the template with the entry's label set on it.
                    LabelWidget item = (LabelWidget) template.copy();
                    Widget entry = item;
                    item.setText(names[i]);
                    entry.setText(names[i]);
                    list.addChild(entry);
                }
                list.setData(values);
                list.refreshItems();
                // Selection starts at the first entry. Returning false here means list 8702 was
                // missing.
                list.setIndexes(0);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openRankingScreen2() {
        MenuScreen screen = createScreen(84);
        PageNavigator nav = PageNavigator.create(screen);

        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();

        LayoutContainer list;
        if ((list = screen.getListAt(8403)) == null) {
            return;
        }
        // Items per page equals the number of rows in container 8403.
        nav.setItemsPerPage(list.childCount());

        // pageSize 0 selects the default heading in populateRanking. pageNumber and data are set
        // before the first loadPage call.
        nav.pageSize = 0;
        nav.pageNumber = -1;
        nav.data = "";
        populateRanking(screen, null, true);
        pushScreen(screen);
    }

    public static void updateRanking(MenuScreen screen, Vector data) {
        // Writes one page of ranked players into the existing rows.
        populateRanking(screen, data, false);
    }

    /**
     * With m true it only asks the navigator to load a page. With m false it writes the Vector
     * parameter, named refresh here, into the rows.
     */
    private static void populateRanking(MenuScreen screen, Vector refresh, boolean m) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) {
                return;
            }
            if (m) {
                nav.loadPage();
                return;
            }

            ListMenu mode = screen.getListAt(8410);
            if (mode != null) {
                if (mode.selected == null) {
                    mode.setIndexes(0);
                }
            }
            LabelWidget head = null;
            if ((head = (LabelWidget) screen.getComponentAt(8411)) != null) {
                // pageSize picks the heading. Values 3 and 4 each have their own text, and any
                // other value shows the default.
                switch (nav.pageSize) {
                    case 3:
                        head.setText("Hot trong ng\u00e0y");
                        break;
                    case 4:
                        head.setText("T\u1ea3i l\u00ean m\u1edbi");
                        break;
                    default:
                        head.setText("B\u1ea3ng Hot");
                        break;
                }
            }
            ListMenu list;
            if ((list = screen.getListAt(8403)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setIndexes(0);
            }

            LayoutContainer temp;
            Player2 unit = null;
            LabelWidget temp2 = null;
            // Every row is written. Rows past the end of the Vector get null data, empty text and
            // no speed icon.
            for (int i = 0; i < list.childCount(); i++) {
                unit = null;
                if (!MathUtil.isOutOfRange(i, refresh)) {
                    unit = (Player2) refresh.elementAt(i);
                }
                temp = (LayoutContainer) list.childAt(i);
                temp.setData(unit);

                temp2 = (LabelWidget) temp.findChildByKind(8404);
                temp2.showIcon(16384, false);
                if (unit != null) {
                    temp2.setIcon(unit.getSpeed(), 16384);
                }
                if (temp2 != null) {
                    // The text is nav.absoluteIndex(i), an ideographic comma and the name. Empty
                    // rows get empty text.
                    temp2.setText((unit != null) ? nav.absoluteIndex(i) + "\u3001" + unit.getName() : "");
                }

                temp2 = (LabelWidget) temp.findChildByKind(8405);
                if (temp2 != null) {
                    // Widget 8405 is visible only on rows that hold a player.
                    temp2.setVisible(unit != null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both a player and a parent screen. The parent must have a navigator, because its photo
     * holder is copied into this screen's navigator.
     */
    public static void openCommentScreen(Player2 data, MenuScreen parent) {
        if (data == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        MenuScreen screen = createScreen(83);
        PageNavigator nav = PageNavigator.create(screen);
        screen.parent = parent;
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        screen.setFlagBits(true, 2048);

        LabelWidget temp = null;
        if ((temp = (LabelWidget) screen.getComponentAt(8301)) != null) {
            String mes = GameUtils.fillPlaceholder("B\u00ecnh lu\u1eadn c\u1ee7a %U ", data.getName());
            // When the player is the current account, a fixed own-comments title replaces the
            // formatted one.
            if (data.getId() == AccountManager.getPlayerId()) {
                mes = "B\u00ecnh lu\u1eadn c\u1ee7a t\u00f4i";
            }
            temp.setText(mes);
        }

        LayoutContainer list;
        if ((list = screen.getListAt(8303)) == null) {
            return;
        }
        // Items per page equals the number of rows in container 8303.
        nav.setItemsPerPage(list.childCount());

        nav.setFlag(true, 4);
        nav.setRecordSource(data);
        nav.setPhotoHolder(parent.getView().getPhotoHolder());

        // Refresh mode returns the result of nav.loadPage(). False shows a help message and the
        // screen is not pushed.
        if (!MenuScreen.populateComments(screen, null, true)) {
            createHelpWindow("T\u1ea1m ch\u01b0a c\u00f3 b\u00ecnh lu\u1eadn c\u1ee7a album n\u00e0y!");
            return;
        }

        pushScreen(screen);
    }

    /**
     * Has the same two modes as the other populate methods. m true returns the result of loading a
     * page. m false writes comment entries into the rows and then refreshes the photo counts.
     */
    public static boolean populateComments(MenuScreen screen, Vector data, boolean m) {
        if (screen == null) {
            return false;
        }
        try {
            PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) {
                return false;
            }
            if (m) {
                return nav.loadPage();
            }

            Player2 photoHolder = null;
            if ((photoHolder = nav.getRecordSource()) == null) {
                return false;
            }
            ListMenu list = screen.getListAt(8303);
            if (list == null) {
                return false;
            }
            if (list.selected == null) {
                list.setIndexes(0);
            }

            LayoutContainer temp;
            ScrollList comment = null;
            Player2 unit = null;
            CountCell temp2 = null;
            for (int i = 0; i < list.childCount(); i++) {
                unit = null;
                if (!MathUtil.isOutOfRange(i, data)) {
                    unit = (Player2) data.elementAt(i);
                }
                temp = (LayoutContainer) list.childAt(i);
                temp.setData(unit);
                comment = (ScrollList) temp;
                if (unit != null) {
                    // Flag 1048576 replaces the comment with a fixed hidden-content message.
                    if (unit.hasFlag(1048576)) {
                        comment.setText("N\u1ed9i dung \u0111\u00e3 b\u1ecb \u1ea9n.");
                    } else {
                        // Three values fill the template: the absolute index, the author name and
                        // the comment info.
                        comment.setText(GameUtils.fillPlaceholders("Thread %U, %U: %U",
                                new String[]{nav.absoluteIndex(i) + "", unit.getName(), unit.getInfo()}));
                    }
                } else {
                    comment.setText("");
                }
                temp2 = (CountCell) temp.findChildByKind(11300);
                if (temp2 != null) {
                    // Cell 11300 is visible only on occupied rows, and only when the record source
                    // is the current player.
                    if (photoHolder.getId() == AccountManager.getPlayerId()
                            && unit != null) {
                        temp2.setVisible(true);
                    } else {
                        temp2.setVisible(false);
                    }
                }
            }
            refreshPhotoInfo(screen);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void openAlbumScreen(Player2 data) {
        if (data == null) {
            return;
        }
        // Photo.createPhotoView builds the navigator, and a null result aborts. This screen sets
        // its data field to the navigator directly.
        PageNavigator nav = Photo.createPhotoView(data);
        if (nav == null) {
            return;
        }

        MenuScreen screen = createScreen(86);
        screen.data = nav;
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();

        MenuScreen.populateAlbum(screen, true);

        pushScreen(screen);
    }

    /**
     * With refresh set, it writes the title, binds each Photo in nav.data to a row, and removes
     * rows beyond the photo count. In both modes it then shows the selected photo in 8608 and
     * refreshes the counts.
     */
    public static void populateAlbum(MenuScreen screen, boolean refresh) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator nav;
            if ((nav = screen.getView()) == null) {
                return;
            }
            Vector data = (Vector) nav.data;

            ListMenu list;
            if ((list = screen.getListAt(8602)) == null) {
                return;
            }

            if (refresh) {

                Player2 holder = nav.getRecordSource();
                LabelWidget temp;
                if ((temp = (LabelWidget) screen.getComponentAt(8601)) != null) {
                    // When the holder is the current account, the fixed title is used instead of
                    // the formatted one.
                    String mes = GameUtils.fillPlaceholder("\u1ea2nh c\u1ee7a %U", holder.getName());
                    if (holder.getId() == AccountManager.getPlayerId()) {
                        mes = "Album";
                    }
                    temp.setText(mes);
                }
                Widget unit = null;
                for (int i = 0; i < list.childCount(); i++) {
                    unit = list.childAt(i);
                    // Rows past the end of the photo Vector are hidden. The loop below removes
                    // exactly those hidden rows.
                    if (MathUtil.isOutOfRange(i, data)) {
                        unit.setVisible(false);
                    } else {
                        unit.setData(data.elementAt(i));
                    }
                }

                // drop the rows that were hidden for lack of photos
                for (int i = list.childCount() - 1; i >= 0; i--) {
                    unit = list.childAt(i);
                    if (unit.isVisible()) {
                        continue;
                    }
                    list.removeChild(unit, false);
                }
            }
            if (list.selected == null) {
                list.setIndexes(0);
            }
            Image selected = null;
            if (list.selected != null) {
                // The selected row's data must be a Photo, as bound above.
                selected = ((Photo) list.selected.getData()).image;
            }

            CameraBlock temp2;
            if ((temp2 = (CameraBlock) screen.getComponentAt(8608)) != null) {
                // The image is scaled to the width and height of the CameraBlock before it is set.
                selected = GameUtils.resizeImage(selected, temp2.getWidth(), temp2.getHeight(), true);
                temp2.setImage(selected);
            }
            refreshPhotoInfo(screen);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the like, dislike, love and comment counts of the navigator's photo holder into count
     * cells 11031, 11032, 11033 and 11035. A missing cell is skipped, and a screen without a
     * navigator or holder is left unchanged.
     */
    private static void refreshPhotoInfo(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        PageNavigator nav;
        if ((nav = (PageNavigator) screen.data) == null) {
            return;
        }
        Photo temp = nav.getPhotoHolder();
        if (temp == null) {
            return;
        }
        int like = temp.getLikes();
        int dislike = temp.getDislikes();
        int star = temp.getLoves();
        int cmt = temp.getComments();

        CountCell temp2;
        if ((temp2 = (CountCell) screen.getComponentAt(11031)) != null) {
            temp2.setCount(like);
        }
        if ((temp2 = (CountCell) screen.getComponentAt(11032)) != null) {
            temp2.setCount(dislike);
        }
        if ((temp2 = (CountCell) screen.getComponentAt(11033)) != null) {
            temp2.setCount(star);
        }
        if ((temp2 = (CountCell) screen.getComponentAt(11035)) != null) {
            temp2.setCount(cmt);
        }
    }

}
