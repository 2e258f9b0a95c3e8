/*
 * Routes menu and popup commands for many windows through one shared CommandHandler. handle()
 * picks a branch from the screen's child-count id, then from its mode byte. It then passes the
 * chosen list value to dispatchers such as ActionDispatcher, ShopItem, Photo, Player2 or
 * MailMessage, or it builds a further popup. Six groups of parallel static arrays hold the labels,
 * command ids and icon indexes of fixed submenus. The static initializer fills them through
 * cinitclone, and clears() drops them along with the singleton. Popups built with getInstance() as
 * their handler send their commands back into handle().
 */
package game3;

import java.util.Vector;

/**
 * Only the private constructor exists, so the single instance comes from getInstance(). Every
 * public entry point besides handle() is static and works on the Screen passed in, not on instance
 * state.
 */
public final class MenuController implements CommandHandler {

    /**
     * Created lazily by getInstance(). clears() sets it back to null, so the next getInstance()
     * call builds a fresh handler.
     */
    private static MenuController instance;

    /**
     * The profile group is shown by row 1 of the mode-1 menu in the screen-16 branch. In every
     * group, index i of the labels, commands and icons arrays describes one submenu entry, so the
     * three arrays must keep the same length and order. All entries are assigned in cinitclone.
     */
    private static String[] profileLabels;
    private static int[] profileCommands;
    private static int[] profileIcons;

    /**
     * The social group has five entries, shown for row 3 of the mode-1 menu. Three labels come
     * from TextTables and two are literals set in cinitclone.
     */
    private static String[] socialLabels;
    private static int[] socialCommands;
    private static int[] socialIcons;

    /**
     * The info group has two entries, both labelled from TextTables, shown for row 4 of the mode-1
     * menu.
     */
    private static String[] infoLabels;
    private static int[] infoCommands;
    private static int[] infoIcons;

    /**
     * The territory group has two literal-labelled entries, shown for row 5 of the mode-1 menu.
     */
    private static String[] territoryLabels;
    private static int[] territoryCommands;
    private static int[] territoryIcons;

    /**
     * The news group has three entries, shown for row 6 of the mode-1 menu.
     */
    private static String[] newsLabels;
    private static int[] newsCommands;
    private static int[] newsIcons;

    /**
     * The trade group has three entries, shown for row 8 of the mode-1 menu. Its command ids
     * 11224, 11236 and 11235 also appear in the row-2 menu and in the screen-67 menu built in
     * handle().
     */
    private static String[] tradeLabels;
    private static int[] tradeCommands;
    private static int[] tradeIcons;

    static {
        // Registers the class with Static under 5 before the menu tables are built. Because
        // cinitclone runs in the same initializer, the arrays are ready as soon as the class is
        // loaded, provided TextTables can already return the texts it reads.
        Static.regClass(5);
        cinitclone();
    }

    /**
     * Private so that getInstance() is the only source of the handler object.
     */
    private MenuController() {
    }

    /**
     * Returns the shared handler, creating it on first use or after clears(). Popups in this class
     * pass the result as their handler, so the commands they produce come back to handle().
     */
    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    /**
     * Shows a skill's detail text with a learn option, or rewrites it in place. Nothing happens if
     * target, unit or action is null. With alreadyShown true, a new text window opens over target.
     * Otherwise target's own window text and options are replaced, and its text widget gets a
     * congratulation line. A mode-5 command handled by the screen-15/40 branch of handle() calls
     * Skill.handleAction; when that returns true, it calls this method again with alreadyShown
     * false.
     */
    public static void showLevelUpDialog(Screen target, Player4 unit, Skill action, boolean alreadyShown) {
        if (target == null || unit == null || action == null) {
            return;
        }

        // action.level is the level to learn. The skill counts as maxed when the unit's current
        // level for action.skillId already reaches it. Example: action.level 3 with unit level 3
        // gives maxed true, so only the close entry is offered; unit level 2 puts the learn entry
        // (id 11021) before it.
        byte nextActionLevel = action.level;
        int currentLevel = unit.getSkillLevel(action.skillId);
        boolean maxed = currentLevel >= nextActionLevel;

        Vector labels = new Vector();
        Vector ids = new Vector();

        if (!maxed) {
            // The learn label puts the target level into its placeholder only when that level is
            // above 1; for level 1 or less a fixed label is used instead.
            labels.addElement(nextActionLevel > 1 ? ScreenUtil.fillPlaceholder("H\u1ecdc Lv %U ", "" + nextActionLevel) : "B\u1eaft \u0111\u1ea7u h\u1ecdc");
            ids.addElement(new Integer(11021));
        }
        // TextTables text 4 paired with id -1 (or 998 in some menus) is the closing option used
        // throughout this file. The screen-16 branch compares a row's text with text 4 and only
        // marks the screen dirty when it matches.
        labels.addElement(TextTables.getText(4));
        ids.addElement(new Integer(-1));

        if (alreadyShown) {
            // The first window exists only so its layout width can size the text. buildDetailText
            // wraps to that width minus 14, then the window is popped, and a second window is
            // created with the real body and the same options. Skipping the measuring step would
            // leave no width to wrap against.
            Screen configure = Screen.createTextWindow("", MathUtil.toStringArray(labels), ids, getInstance(), (byte) 5, target);
            String body = action.buildDetailText(true, configure.getLayout().getWidth() - 14);
            Screen.popWindow(configure);
            Screen detail = Screen.createTextWindow(body, MathUtil.toStringArray(labels), ids, getInstance(), (byte) 5, target);
            // The new browser keeps the unit and skill. handle() reads them back through
            // getDataSource and getSourceRef when the learn option is chosen. The browser also
            // copies target's current window items as pending items.
            PageBrowser browser = new PageBrowser(detail);
            browser.setDataSource(unit);
            browser.setSourceRef(action);
            browser.setPendingItems(target.getWindowData().getItems());
            return;
        }

        // In the in-place path, text is wrapped to target's own width minus 14, and the window is
        // reused instead of being reopened. Example: a width of 176 wraps at 162.
        String body = action.buildDetailText(true, target.getLayout().getWidth() - 14);
        Screen.updateWindowText(target, body, MathUtil.toStringArray(labels), ids);
        // The existing window data is updated with the new unit and skill, so a second learn press
        // acts on the refreshed values.
        PageBrowser browser = target.getWindowData();
        browser.setDataSource(unit);
        browser.setSourceRef(action);

        // Widget 1 is treated as a PagedText. When present, its alt text is the congratulation
        // line, coloured by quality tier (currentLevel - 1) / 4, followed by the body, and its
        // timer is set to 30. Example: level 9 gives tier 2; levels 1 to 4 give tier 0, and level
        // 0 also gives 0 because integer division truncates toward zero.
        PagedText text = (PagedText) target.findWidget(1);
        if (text != null) {
            text.setAltText(ColorText.colorize(ScreenUtil.fillPlaceholder("Ch\u00fac m\u1eebng mi h\u1ecdc c\u1ea5p %U", "" + currentLevel), GameData.getQualityColor((currentLevel - 1) / 4)) + "\n" + body);
            text.setTimer(30);
        }
    }

    /**
     * Routes a command from a menu screen. The outer switch chooses on the screen id
     * (screen.getChildCount()) and the inner checks choose on the kind (screen.getMode()). Screens
     * not listed are ignored.
     */
    public final void handle(Screen screen, int commandCode) {
        // screen must be non-null here, since getChildCount is called on it before any check. Ids
        // not matched by a case fall to the default and are ignored.
        switch (screen.getChildCount()) {
            // Screens 15 and 40 act only on command 0. Widget 2 is treated as a GridList, and its
            // chosen row must hold an Integer, which is unboxed and routed by the screen mode,
            // mostly toward the parent screen.
            case 15:
            case 40: {
                if (screen != null && commandCode == 0) {
                    Screen screen2 = screen.getParent();
                    PageBrowser browser;
                    GridList selector;
                    if ((browser = screen.getWindowData()) != null && (selector = (GridList) screen.findWidget(2)) != null) {
                        // An index outside the list skips everything, including markDirty. An
                        // in-range null row skips dispatch but still reaches markDirty below.
                        int selectedIndex = selector.selectedIndex;
                        Vector items = (Vector) selector.getValue();
                        if (!MathUtil.isOutOfRange(selectedIndex, items)) {
                            Object selectedItem = items.elementAt(selectedIndex);
                            if (selectedItem != null) {
                                int itemValue = ((Integer) items.elementAt(selectedIndex)).intValue();
                                byte screenType = screen.getMode();
                                // Mode 18 combines the browser's pageSize with the chosen value
                                // through Screen.applyAttributeMask, stores the result in the
                                // parent's pageSize and notifies the parent with 119. A value of 0
                                // or less changes nothing. Mode 53 in the screen-16 branch repeats
                                // the same steps.
                                if (screenType == 18) {
                                    if (screen2 == null || browser == null) {
                                        return;
                                    }
                                    int rowCount = browser.pageSize;
                                    if (itemValue > 0) {
                                        int pageIndex = Screen.applyAttributeMask(rowCount, itemValue);
                                        screen2.getWindowData().pageSize = pageIndex;
                                        screen2.notifyHandler(119);
                                    }
                                } else if (screenType == 5) {
                                    // When Skill.handleAction returns true, the level-up view is
                                    // refreshed in place on this same screen. The method then
                                    // returns before markDirty, so the window stays as it is.
                                    if (Skill.handleAction(screen, browser.getDataSource(), browser.getSourceRef(), itemValue)) {
                                        showLevelUpDialog(screen, browser.getDataSource(), browser.getSourceRef(), false);
                                        return;
                                    }
                                } else if (screenType == 12) {
                                    // Modes 12 and 8 pass the parent screen to ShopItem unchecked,
                                    // while modes 62 and 61 first require both parent and browser.
                                    // All four hand over the browser's source model and the row
                                    // value.
                                    ShopItem.handleAction(screen2, browser.getSourceModel(), itemValue);
                                } else if (screenType == 11) {
                                    ActionDispatcher.runMenuCommand(screen2, itemValue, browser.getSourceModel());
                                } else if (screenType == 6) {
                                    // no action for this type
                                } else if (screenType == 8) {
                                    ShopItem.handleAction(screen2, browser.getSourceModel(), itemValue);
                                } else if (screenType == 62 || screenType == 61) {
                                    if (browser == null || screen2 == null) {
                                        return;
                                    }
                                    ShopItem.handleAction(screen2, browser.getSourceModel(), itemValue);
                                } else if (screenType == 108) {
                                    if (browser == null || screen2 == null) {
                                        return;
                                    }
                                    // Mode 108 combines the parent's binder with the unit stored
                                    // in this window's browser.
                                    Photo.handleCommand(screen2, itemValue, screen2.getWindowData().getBinder(), browser.getUnit());
                                }
                            }
                            // Reached after any mode branch that did not return, including mode 6,
                            // which has no action of its own.
                            screen.markDirty();
                        }
                    }
                }
                return;
            }
            // Screen 16 reads the selected widget of input cell 2 as well as the index. A row with
            // no text, or whose text equals TextTables text 4, only marks the screen dirty. The
            // labelled block lets mode branches jump to the final markDirty with break choice,
            // while a return inside it leaves the screen untouched.
            case 16: {
                Screen screen2 = screen.getParent();
                PageBrowser browser = screen.getWindowData();
                GridList selector;
                Widget renderer;
                if ((selector = screen.getInputCell(2)) != null && (renderer = selector.selected) != null) {
                    String text;
                    if ((text = ((TextWidget) renderer).getText()) == null || text.equals(TextTables.getText(4))) {
                        screen.markDirty();
                        return;
                    }
                    Vector items = (Vector) selector.getValue();
                    Object selectedItem = null;
                    // leaving this block closes the menu
                    choice: {
                        // When the list exists, the row is looked up by selectedIndex. An
                        // out-of-range index leaves selectedItem null and jumps to markDirty. When
                        // items is null, mode dispatch still runs with selectedItem null.
                        if (items != null && items.size() >= 0) {
                            int selectedIndex = selector.selectedIndex;
                            if (!MathUtil.isOutOfRange(selectedIndex, items)) {
                                selectedItem = items.elementAt(selectedIndex);
                            }
                            if (selectedItem == null) {
                                break choice;
                            }
                        }
                        byte screenType = screen.getMode();
                        // Mode 1 acts on commands 0 and 3 only. Command 2 marks the screen dirty,
                        // and any other command returns. Submenus open at the screen's full width
                        // and at the chosen row's y, and the row's id picks the group.
                        if (screenType == 1) {
                            if (commandCode != 0 && commandCode != 3) {
                                if (commandCode == 2) {
                                    screen.markDirty();
                                }
                                return;
                            }
                            int selection = renderer.getId();
                            int width = screen.getLayout().getWidth();
                            int top = renderer.y();
                            switch (selection) {
                                case 1:
                                    Screen.showIconMenu(profileLabels, profileCommands, profileIcons, width, top, (byte) 1);
                                    break;
                                // Row 2 builds its menu at call time: two fixed entries with icons
                                // 0 and 1, plus a third with icon 2 only when
                                // ActionDispatcher2.isHighLevel() is true.
                                case 2: {
                                    Vector menuLabels = new Vector();
                                    Vector menuIds = new Vector();
                                    Vector menuIcons = new Vector();
                                    MathUtil.addIconItem(menuLabels, TextTables.getText(0), menuIds, 11208, menuIcons, 0);
                                    MathUtil.addIconItem(menuLabels, TextTables.getText(117), menuIds, 11224, menuIcons, 1);
                                    if (ActionDispatcher2.isHighLevel()) {
                                        MathUtil.addIconItem(menuLabels, TextTables.getText(159), menuIds, 11285, menuIcons, 2);
                                    }
                                    String[] menuOptions = MathUtil.toStringArray(menuLabels);
                                    int[] menuOptionIds = MathUtil.toIntArray(menuIds);
                                    int[] menuOptionIcons = MathUtil.toIntArray(menuIcons);
                                    Screen.showIconMenu(menuOptions, menuOptionIds, menuOptionIcons, width, top, (byte) 1);
                                    break;
                                }
                                case 3:
                                    Screen.showIconMenu(socialLabels, socialCommands, socialIcons, width, top, (byte) 1);
                                    break;
                                case 4:
                                    Screen.showIconMenu(infoLabels, infoCommands, infoIcons, width, top, (byte) 1);
                                    break;
                                case 5:
                                    Screen.showIconMenu(territoryLabels, territoryCommands, territoryIcons, width, top, (byte) 1);
                                    break;
                                case 6:
                                    Screen.showIconMenu(newsLabels, newsCommands, newsIcons, width, top, (byte) 1);
                                    break;
                                // Row 7 lists four fixed entries with icons 0 to 3. When the
                                // player exists and stat 106 is at least 10, two more entries with
                                // icon -1 follow. A fifth fixed entry with icon 4 comes last.
                                // Example: stat 106 of 9 gives five entries; 10 gives seven.
                                case 7: {
                                    Vector menuLabels = new Vector();
                                    Vector menuIds = new Vector();
                                    Vector menuIcons = new Vector();
                                    MathUtil.addIconItem(menuLabels, "Nh\u00e2n v\u1eadt", menuIds, 11228, menuIcons, 0);
                                    MathUtil.addIconItem(menuLabels, "System", menuIds, 11202, menuIcons, 1);
                                    MathUtil.addIconItem(menuLabels, "C\u00e0i \u0111\u1eb7t", menuIds, 11256, menuIcons, 2);
                                    MathUtil.addIconItem(menuLabels, "Tho\u00e1t lag", menuIds, 11230, menuIcons, 3);
                                    if (ActionDispatcher2.player != null && ActionDispatcher2.player.getStat(106) >= 10) {
                                        MathUtil.addIconItem(menuLabels, "Kh\u00f3a an to\u00e0n", menuIds, 11288, menuIcons, -1);
                                        MathUtil.addIconItem(menuLabels, "X\u1ebfp h\u1ea1ng", menuIds, 11287, menuIcons, -1);
                                    }
                                    MathUtil.addIconItem(menuLabels, "R\u1eddi game", menuIds, 11231, menuIcons, 4);
                                    String[] menuOptions = MathUtil.toStringArray(menuLabels);
                                    int[] menuOptionIds = MathUtil.toIntArray(menuIds);
                                    int[] menuOptionIcons = MathUtil.toIntArray(menuIcons);
                                    Screen.showIconMenu(menuOptions, menuOptionIds, menuOptionIcons, width, top, (byte) 1);
                                    break;
                                }
                                case 8:
                                    Screen.showIconMenu(tradeLabels, tradeCommands, tradeIcons, width, top, (byte) 1);
                                    break;
                                // Any row id without a case closes all screens and is run as a
                                // command with no screen and no target. The return skips
                                // markDirty.
                                default:
                                    Screen.closeAll();
                                    ActionDispatcher.handleCommand((Screen) null, selection, (MapObject) null);
                                    return;
                            }
                            // After a submenu opens, the list screen is left as it is and not
                            // marked dirty.
                            return;
                        }
                        // Modes 122, 99, 110, 109, 101 and 105 share one pattern. A missing parent
                        // returns, and command 2 jumps to markDirty. Otherwise the row id picks a
                        // picker or an action: pickers return at once, while plain actions fall
                        // through to the command-0 check below and then reach markDirty.
                        if (screenType == 122) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            switch (renderer.getId()) {
                                case 1:
                                    // Row 1 opens a role filter for the parent's model, anchored
                                    // at the chosen row.
                                    GuildMember.showRoleFilter(screen2, screen2.getWindowData().getModel(), renderer);
                                    return;
                                case 2: {
                                    screen2.getWindowData().getModel();
                                    Vector menuLabels = new Vector();
                                    Vector menuIds = new Vector();
                                    Vector menuIcons = new Vector();
                                    String[] menuOptions = {"\u0110i\u1ec3m", "Thu\u1ed9c t\u00ednh"};
                                    int[] menuOptionIds = MathUtil.toIntArray(menuIds);
                                    int[] menuOptionIcons = MathUtil.toIntArray(menuIcons);
                                    if (renderer != null) {
                                        MathUtil.addOption(menuLabels, "\u0110i\u1ec3m", menuIds, 12523);
                                        MathUtil.addOption(menuLabels, "Thu\u1ed9c t\u00ednh", menuIds, 12524);
                                        // The anchored popup opens to the right of the row (x plus
                                        // width), at the row's y, with ActionDispatcher as handler
                                        // and mode 54. The list-window form below uses mode 53
                                        // with ids 12509 and 12510 after a closing entry.
                                        Screen.showAnchoredMenu(menuOptions, menuOptionIds, menuOptionIcons, renderer.x() + renderer.getWidth(), renderer.y(), (byte) 54, screen2, ActionDispatcher.getInstance(), menuIds);
                                        return;
                                    }
                                    MathUtil.addOption(menuLabels, TextTables.getText(4), menuIds, -1);
                                    MathUtil.addOption(menuLabels, "\u0110i\u1ec3m", menuIds, 12509);
                                    MathUtil.addOption(menuLabels, "Thu\u1ed9c t\u00ednh", menuIds, 12510);
                                    Screen.showListWindow(MathUtil.toStringArray(menuLabels), menuIds, -1, ActionDispatcher.getInstance(), (byte) 53, screen2);
                                    return;
                                }
                                default:
                                    break;
                            }
                        } else if (screenType == 99) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            // Rows 1 and 2 open ranking views built from the parent's filter and
                            // anchored at the row. Row 3 runs item action 20206 on the parent and
                            // then falls through.
                            switch (renderer.getId()) {
                                case 1:
                                    RankTable.showRanking(screen2, screen2.getWindowData().getFilter(), renderer);
                                    return;
                                case 2:
                                    RankTable.showWeights(screen2, screen2.getWindowData().getFilter(), renderer);
                                    return;
                                case 3:
                                    ActionDispatcher.handleItemAction3(screen2, 20206);
                                    break;
                                default:
                                    break;
                            }
                        } else if (screenType == 110) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            // The row id itself is sent as the reward value. Since no return
                            // follows, command 0 then reaches markDirty.
                            ActionDispatcher.handleReward(screen2, renderer.getId());
                        } else if (screenType == 109) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            // Row 1 opens Player2 on the parent and falls through. Rows 2 and 3
                            // open pickers for the parent's window owner, anchored at the row, and
                            // return.
                            switch (renderer.getId()) {
                                case 1:
                                    Player2.open(screen2);
                                    break;
                                case 2:
                                    Player2.showDetailPicker(screen2, screen2.getWindowData().getOwner(), renderer);
                                    return;
                                case 3:
                                    Player2.showOrderPicker(screen2, screen2.getWindowData().getOwner(), renderer);
                                    return;
                                default:
                                    break;
                            }
                        } else if (screenType == 101) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            // Rows 1 to 3 open sort, filter and range pickers for the parent's
                            // owner. Row 4 runs item action 20413 and then falls through.
                            switch (renderer.getId()) {
                                case 1:
                                    Player2.showSortPicker(screen2, screen2.getWindowData().getOwner(), renderer);
                                    return;
                                case 2:
                                    Player2.showFilterPicker(screen2, screen2.getWindowData().getOwner(), renderer);
                                    return;
                                case 3:
                                    Player2.showRangePicker(screen2, screen2.getWindowData().getOwner(), renderer);
                                    return;
                                case 4:
                                    ActionDispatcher.handleItemAction(screen2, 20413);
                                    break;
                                default:
                                    break;
                            }
                        } else if (screenType == 105) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode == 2) {
                                break choice;
                            }
                            // The anchored menu built for screen 151 in mode 0 uses mode 105 and
                            // these ids 15003 to 15006. Here they open anchored versions of the
                            // pickers that screen 150 opens as plain lists.
                            switch (renderer.getId()) {
                                case 15003:
                                    showSkillPicker(screen2, renderer);
                                    return;
                                case 15004:
                                    showGroupPicker(screen2, renderer);
                                    return;
                                case 15005:
                                    showItemPicker(screen2, renderer);
                                    return;
                                case 15006:
                                    showDetailView(screen2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // From here on only command 0 acts; any other command returns without
                        // markDirty.
                        if (commandCode != 0) {
                            return;
                        }
                        if (screenType == 100) {
                            // The browser's owner is cast to Player4, so mode-100 windows must
                            // store a Player4 owner.
                            if (!(selectedItem instanceof Integer) || browser == null || browser.getOwner() == null || screen2 == null) {
                                return;
                            }
                            Player2.handleCommand(screen2, (Player4) browser.getOwner(), ((Integer) selectedItem).intValue());
                        } else if (screenType == 102) {
                            if (screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleAchievementUpdate(screen2, renderer.getId());
                        } else if (screenType == 97) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ActionDispatcher.handleBuildCommand(screen2, (Integer) selectedItem);
                        } else if (screenType == 94 || screenType == 95 || screenType == 96) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ActionDispatcher.dispatchCommand2(screen2, (Integer) selectedItem);
                        } else if (screenType == 91) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ActionDispatcher.handleSkill(screen2, (Integer) selectedItem);
                        } else if (screenType == 92) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ActionDispatcher.handleSquad(screen2, (Integer) selectedItem);
                        } else if (screenType == 93) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ActionDispatcher.handleDiplomacyCommand(screen2, (Integer) selectedItem);
                        } else if (screenType == 90) {
                            if (!(selectedItem instanceof Integer) || browser == null) {
                                return;
                            }
                            ActionDispatcher.handleCommand(screen2, ((Integer) selectedItem).intValue(), browser.getUnit());
                        } else if (screenType == 89) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            int selectedValue = ((Integer) selectedItem).intValue();
                            PageBrowser parentBrowser;
                            GreetingCard card;
                            // Acts only when the parent's window data has a cursor card. 11036
                            // uses the parent browser's data source. 11037 opens the card only
                            // when card.isReady() is true. Unlisted values do nothing.
                            if (screen2 != null && (parentBrowser = screen2.getWindowData()) != null && (card = parentBrowser.getCursor()) != null) {
                                switch (selectedValue) {
                                    case 11036:
                                        ActionDispatcher.handleCommand(screen2, selectedValue, parentBrowser.getDataSource());
                                        break;
                                    case 11037:
                                        if (card.isReady()) {
                                            Screen.openGreetingCard(parentBrowser.getDataSource(), card);
                                        }
                                        break;
                                    case 11170:
                                        GreetingCard.showStyleMenu(screen2);
                                        break;
                                    case 11171:
                                        GreetingCard.openTemplates(screen2);
                                        break;
                                    case 11172:
                                        GreetingCard.showSceneMenu(screen2);
                                        break;
                                    case 11173:
                                        card.editTitle(screen2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (screenType == 87) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            // The screen is marked dirty before the command runs with no screen or
                            // target, and again at the end of the block.
                            screen.markDirty();
                            ActionDispatcher.handleCommand((Screen) null, ((Integer) selectedItem).intValue(), (MapObject) null);
                        } else if (screenType == 86) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleMenuAction(((Integer) selectedItem).intValue(), screen2);
                        } else if (screenType == 85) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleQuestUpdate(((Integer) selectedItem).intValue(), screen2);
                        } else if (screenType == 80 || screenType == 81 || screenType == 82 || screenType == 83 || screenType == 84) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            // The third argument depends on the type. Type 82 passes the browser's
                            // owner, type 83 passes its data, and the other types pass null.
                            Object bundle = null;
                            if (screenType == 82 && browser != null) {
                                bundle = browser.getOwner();
                            } else if (screenType == 83 && browser != null) {
                                bundle = browser.data;
                            }
                            ActionDispatcher.executeCityAction(((Integer) selectedItem).intValue(), screen2, bundle);
                        } else if (screenType == 68 || screenType == 69 || screenType == 70) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            // The nation comes from the browser's cache store, or is null when
                            // this window has no browser.
                            Nation city = null;
                            if (browser != null) {
                                city = browser.getCacheStore();
                            }
                            ActionDispatcher.handleCountryAction(((Integer) selectedItem).intValue(), screen2, city);
                        } else if (screenType == 67) {
                            if (!(selectedItem instanceof Integer) || screen2 == null || browser == null) {
                                return;
                            }
                            // Only values 7, 4, 902 and 903 act: 7 adds effect 5, 4 toggles
                            // deletion for the browser's owner, and 902 and 903 check slot state.
                            // Other values are ignored.
                            int selectedValue = ((Integer) selectedItem).intValue();
                            if (selectedValue == 7) {
                                ActionDispatcher2.addEffect(5);
                            } else if (selectedValue == 4) {
                                ActionDispatcher.toggleDeletion(screen2, browser.getOwner());
                            } else if (selectedValue == 902 || selectedValue == 903) {
                                ActionDispatcher.checkSlotState(screen2, selectedValue);
                            }
                        } else if (screenType == 66) {
                            if (!(selectedItem instanceof Integer) || browser == null || screen2 == null) {
                                return;
                            }
                            PlayerProfile.applyAction(((Integer) selectedItem).intValue(), browser.getSorter(), screen2);
                        } else if (screenType == 65) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            // Mode 65 is the mode of the list built in the screen-67 branch, which
                            // offers 11235, 11236 and 998. Those values arrive here as commands
                            // with no target.
                            ActionDispatcher.handleCommand(screen2, ((Integer) selectedItem).intValue(), (MapObject) null);
                        } else if (screenType == 64) {
                            if (!(selectedItem instanceof Integer) || browser == null || screen2 == null) {
                                return;
                            }
                            // Mode 64 is the mode of the member menu built in the screen-154
                            // branch. The unit is read from this window's browser.
                            ActionDispatcher.handleCommand(screen2, ((Integer) selectedItem).intValue(), browser.getUnit());
                        } else if (screenType == 63) {
                            if (!(selectedItem instanceof Integer) || browser == null) {
                                return;
                            }
                            // Mode 63 is the mode of the list built in the screen-152 branch. Here
                            // the parent is passed to ShopItem without a null check.
                            ShopItem.handleAction(screen2, browser.getSourceModel(), ((Integer) selectedItem).intValue());
                        } else if (screenType == 62) {
                            if (!(selectedItem instanceof Integer) || browser == null || screen2 == null) {
                                return;
                            }
                            // Mode 62 is the mode of the dealer popups built in the screen-153
                            // branch. Both parent and browser must exist.
                            ShopItem.handleAction(screen2, browser.getSourceModel(), ((Integer) selectedItem).intValue());
                        } else if (screenType == 61) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            ((Integer) selectedItem).intValue();
                        } else if (screenType == 107) {
                            if (!(selectedItem instanceof Integer) && screen2 != null) {
                                return;
                            }
                            ((Integer) selectedItem).intValue();
                        } else if (screenType == 60) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            // The row value is passed directly as the page number for
                            // ShopItem.showPage.
                            ShopItem.showPage(((Integer) selectedItem).intValue());
                        } else if (screenType == 106) {
                            if (!(selectedItem instanceof Integer) && screen2 != null) {
                                return;
                            }
                            ShopItem.showPage(((Integer) selectedItem).intValue());
                        } else if (screenType == 59) {
                            if (!(selectedItem instanceof Integer) || screen2 == null || browser == null) {
                                return;
                            }
                            Achievement.handleAction(((Integer) selectedItem).intValue(), browser.getAchievement(), screen2);
                        } else if (screenType == 58) {
                            // Both battle modes need a browser that holds a battle. Mode 57 also
                            // passes -1 as its last argument.
                            if (!(selectedItem instanceof Integer) || browser == null || browser.getBattle() == null) {
                                return;
                            }
                            Battle.handleAction(((Integer) selectedItem).intValue(), browser.getBattle());
                        } else if (screenType == 57) {
                            if (!(selectedItem instanceof Integer) || browser == null || browser.getBattle() == null) {
                                return;
                            }
                            Battle.handleCommand(((Integer) selectedItem).intValue(), browser.getBattle(), -1);
                        } else if (screenType == 55) {
                            if (!(selectedItem instanceof Integer)) {
                                return;
                            }
                            // Values lead to shop pages, the team view, the attachment picker or
                            // the tier lists, none of which has a parent screen. 11088 and 11090
                            // open tier lists with modes 61 and 60. The return skips markDirty.
                            int selectedValue = ((Integer) selectedItem).intValue();
                            switch (selectedValue) {
                                case 11027:
                                    ShopItem.showPage(1);
                                    break;
                                case 11087:
                                    Screen.openTeam(ShopItem.getListings(), null, 2);
                                    break;
                                case 11088:
                                    showTierList((Screen) null, (byte) 61);
                                    break;
                                case 11089:
                                    Screen.openAttachmentPicker((byte) 1, (Screen) null, (Object) null);
                                    break;
                                case 11090:
                                    showTierList((Screen) null, (byte) 60);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        } else if (screenType == 52 || screenType == 88) {
                            if (!(selectedItem instanceof Integer) || browser == null) {
                                return;
                            }
                            // Value 11029 keeps this window's binder. Any other value swaps in the
                            // parent's binder, so the parent must exist for those values.
                            Photo photo2 = browser.getBinder();
                            int selectedValue = ((Integer) selectedItem).intValue();
                            if (selectedValue != 11029) {
                                photo2 = screen2.getWindowData().getBinder();
                            }
                            Photo.handleCommand(screen2, selectedValue, photo2, browser.getUnit());
                        } else if (screenType == 51 || screenType == 120) {
                            if (!(selectedItem instanceof Integer) || browser == null || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleCommand(screen2, ((Integer) selectedItem).intValue(), browser.getUnit());
                        } else if (screenType == 121) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleQuestUpdate(screen2, (Integer) selectedItem);
                        } else if (screenType == 53) {
                            if (screen2 == null || browser == null || !(selectedItem instanceof Integer)) {
                                return;
                            }
                            // Same page-mask update as mode 18 in the screen-15/40 branch.
                            // Example: a value of 0 leaves the parent's pageSize unchanged and
                            // sends no notification.
                            int selectedValue = ((Integer) selectedItem).intValue();
                            int rowCount = browser.pageSize;
                            if (selectedValue > 0) {
                                int pageIndex = Screen.applyAttributeMask(rowCount, selectedValue);
                                screen2.getWindowData().pageSize = pageIndex;
                                screen2.notifyHandler(119);
                            }
                        } else if (screenType == 54) {
                            if (screen2 == null || browser == null || !(selectedItem instanceof Integer)) {
                                return;
                            }
                            MailMessage.handleAction(screen2, browser.getRenderer(), browser.getSourceModel(), ((Integer) selectedItem).intValue());
                        } else if (screenType == 111) {
                            if (screen2 == null || browser == null || !(selectedItem instanceof Integer)) {
                                return;
                            }
                            // Mode 111 matches mode 54 but passes null instead of the browser's
                            // source model.
                            MailMessage.handleAction(screen2, browser.getRenderer(), null, ((Integer) selectedItem).intValue());
                        } else if (screenType == 115) {
                            if (screen2 == null || !(selectedItem instanceof Integer)) {
                                return;
                            }
                            // Value 10 removes the entry at the parent browser's pageSize, and
                            // only when claimMail accepts the list data and a mail is present.
                            // Value 16 refreshes everything. Any other value is sent to the
                            // generic object handler.
                            int selectedValue = ((Integer) selectedItem).intValue();
                            PageBrowser parentBrowser;
                            if (screen2 != null && (parentBrowser = screen2.getWindowData()) != null) {
                                MailMessage mail = parentBrowser.getRenderer();
                                GridList mailList;
                                if ((mailList = screen2.getInputCell(2)) != null) {
                                    // The parent's cell-2 selected widget must be non-null. Its
                                    // value is cast to MailMessage only when value 10 is chosen.
                                    Object mailData = mailList.selected.getValue();
                                    switch (selectedValue) {
                                        case 10:
                                            if (MailMessage.claimMail((MailMessage) mailData) && mail != null) {
                                                mail.decrementCounter(parentBrowser.pageSize);
                                            }
                                            break;
                                        case 16:
                                            MailMessage.sendCsMail();
                                            break;
                                        default:
                                            ActionDispatcher.handleCommand(screen2, selectedValue, (MapObject) null);
                                            break;
                                    }
                                }
                            }
                        } else if (screenType == 56) {
                            // Expects a Byte row, as built by showItemList, which uses mode 56 and
                            // this handler. The value is written into the parent's widget 15005,
                            // and the sort list is refreshed.
                            if (!(selectedItem instanceof Byte) || screen2 == null) {
                                return;
                            }
                            screen2.findWidget(15005).setValue(selectedItem);
                            Screen.refreshSortList(screen2);
                        } else if (screenType == 98) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleMenuAction(((Integer) selectedItem).intValue(), screen2);
                        } else if (screenType == 119) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleSiegeAction(screen2, (Integer) selectedItem);
                        } else if (screenType == 116 || screenType == 117) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleArenaAction(screen2, (Integer) selectedItem);
                        } else if (screenType == 103) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            // Mode 103 and modes 113 and 114 all go to handleTournamentAction with
                            // the parent and the boxed row value.
                            ActionDispatcher.handleTournamentAction(screen2, (Integer) selectedItem);
                        } else if (screenType == 113 || screenType == 114) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleTournamentAction(screen2, (Integer) selectedItem);
                        } else if (screenType == 104) {
                            if (screen2 == null) {
                                return;
                            }
                            // Mode 104 uses the row's widget id, not its value, so it does not
                            // require an Integer row.
                            Photo.handleFilterCommand(screen2, renderer.getId());
                        } else if (screenType == 112) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.onAchievementAction(screen2, (Integer) selectedItem);
                        } else if (screenType == 118) {
                            if (!(selectedItem instanceof Integer) || screen2 == null) {
                                return;
                            }
                            ActionDispatcher.handleItemAction4(screen2, (Integer) selectedItem);
                        } else if (screenType == 123) {
                            if (screen2 == null) {
                                return;
                            }
                            // For modes 123 and 124, selectedItem is cast without a type check, so
                            // the row value must be an Integer or null.
                            if (commandCode != 2) {
                                ActionDispatcher.handleMenuCommand(screen2, (Integer) selectedItem);
                            }
                        } else if (screenType == 124) {
                            if (screen2 == null) {
                                return;
                            }
                            if (commandCode != 2) {
                                ActionDispatcher.showItemInfo(screen2, (Integer) selectedItem);
                            }
                        }
                    }
                    // Reached by break choice or when a mode branch finishes without returning.
                    screen.markDirty();
                }
                return;
            }
            // Screen 67 needs window data with a Player4 data source, or it stops. Commands 1 and
            // 14 clear groups 0 and 3 and reset shared ActionDispatcher2 lists. 50 and 150 refresh
            // the item selection. 6 opens a mode-dependent menu. 0 opens an item menu for the
            // focused grid.
            case 67: {
                if (screen == null) {
                    return;
                }
                byte screenType = screen.getMode();
                PageBrowser browser = screen.getWindowData();
                if (browser == null) {
                    return;
                }
                Player4 player2 = browser.getDataSource();
                if (player2 == null) {
                    return;
                }
                if (commandCode == 1 || commandCode == 14) {
                    Inventory.clearGroup(player2, 0);
                    Inventory.clearGroup(player2, 3);
                    // candidates is reset only for a player that is not special. decomposeItems is
                    // reset in every case.
                    if (!player2.isSpecial()) {
                        ActionDispatcher2.candidates = null;
                    }
                    ActionDispatcher2.decomposeItems = null;
                    screen.markDirty();
                } else if (commandCode == 50 || commandCode == 150) {
                    Screen.updateItemSelection(screen, false);
                } else if (commandCode == 6) {
                    if (screenType == 1) {
                        // A special player in mode 1 gets a three-entry list (11235, 11236, close
                        // 998), sized to its widest label plus 40, in mode 65 and handled here. A
                        // non-special player runs command 11234 directly. Mode 2 opens the stall
                        // through ActionDispatcher2.
                        if (player2.isSpecial()) {
                            Screen screen2 = screen;
                            Vector menuLabels = new Vector();
                            Vector menuIds = new Vector();
                            MathUtil.addOption(menuLabels, "\u0110\u00f3ng b\u00e0y b\u00e1n", menuIds, 11235);
                            MathUtil.addOption(menuLabels, "Log ti\u00eau th\u1ee5", menuIds, 11236);
                            MathUtil.addOption(menuLabels, TextTables.getText(4), menuIds, 998);
                            String[] menuOptions = MathUtil.toStringArray(menuLabels);
                            Screen.showListWindow(menuOptions, menuIds, ScreenUtil.maxWidth(menuOptions) + 40, getInstance(), (byte) 65, screen2);
                            return;
                        }
                        int commandId = 11234;
                        Screen targetScreen = screen;
                        ActionDispatcher.handleCommand(targetScreen, commandId, (MapObject) null);
                    } else if (screenType == 2) {
                        ActionDispatcher2.openStall(screen);
                    }
                    return;
                } else if (commandCode == 0) {
                    // Input cells 41 and 34 are used without null checks, so both must exist on
                    // this screen. The focused one supplies the selected widget, whose parent id
                    // tells buildItemMenu which grid it came from. Modes 1 and 2 differ only in
                    // the TextTables entry passed (117 or 159).
                    GridList costumeSelector = screen.getInputCell(41);
                    GridList itemSelector = screen.getInputCell(34);
                    Widget focusedWidget = null;
                    if (costumeSelector.isFocused()) {
                        focusedWidget = costumeSelector.selected;
                    } else if (itemSelector.isFocused()) {
                        focusedWidget = itemSelector.selected;
                    }
                    if (focusedWidget != null) {
                        Object selectedObject = focusedWidget.getValue();
                        Item3 selectedItem = (Item3) selectedObject;
                        if (selectedItem != null) {
                            if (screenType == 1) {
                                ActionDispatcher.buildItemMenu(screen, selectedItem, focusedWidget.getParent().getId(), TextTables.getText(117));
                            } else if (screenType == 2) {
                                ActionDispatcher.buildItemMenu(screen, selectedItem, focusedWidget.getParent().getId(), TextTables.getText(159));
                            }
                        }
                    }
                }
                return;
            }
            // Command 16 applies the pet selection and still continues. Only command 0 with a
            // selected row in cell 15001 opens anything: 15002 serializes arguments using flag
            // 1024, 15003 to 15005 open plain list windows, and 15006 opens the search form.
            case 150: {
                if (screen == null) {
                    return;
                }
                if (commandCode == 16) {
                    ActionDispatcher.applyPetSelection(screen);
                }
                GridList selector = screen.getInputCell(15001);
                if (selector != null && selector.selected != null) {
                    int selectedOption = selector.selected.getId();
                    if (commandCode == 0 && screen != null) {
                        switch (selectedOption) {
                            case 15002:
                                ShopItem.serializeArgs(screen, screen.hasFlag(1024));
                                return;
                            case 15003:
                                showBytePicker(screen);
                                return;
                            case 15004:
                                showGroupList(screen);
                                return;
                            case 15005:
                                showItemList(screen);
                                return;
                            case 15006:
                                showDetailView(screen);
                                return;
                            default:
                                return;
                        }
                    }
                }
                return;
            }
            case 151: {
                if (screen == null) {
                    return;
                }
                byte screenType = screen.getMode();
                // This branch reads its browser through getUserData cast to PageBrowser, not
                // through getWindowData, and stops when it is null.
                PageBrowser browser = (PageBrowser) screen.getUserData();
                if (browser == null) {
                    return;
                }
                // Command 1 notifies the parent with 50 and marks this screen dirty. After
                // commands 6 and 16, control continues to the list handling below.
                if (commandCode == 1) {
                    if (screen.getParent() != null) {
                        screen.getParent().notifyHandler(50);
                    }
                    screen.markDirty();
                    return;
                } else if (commandCode == 6) {
                    if (screenType == 0) {
                        Screen screen2 = screen;
                        Vector menuLabels = new Vector();
                        Vector menuIds = new Vector();
                        Vector menuExtraIds = new Vector();
                        MathUtil.addIconItem(menuLabels, "Lo\u1ea1i", menuIds, 15005, menuExtraIds, -1);
                        MathUtil.addIconItem(menuLabels, "Ph\u1ea9m ch\u1ea5t", menuIds, 15003, menuExtraIds, -1);
                        MathUtil.addIconItem(menuLabels, "Lv", menuIds, 15004, menuExtraIds, -1);
                        MathUtil.addIconItem(menuLabels, "T\u00ecm", menuIds, 15006, menuExtraIds, -1);
                        String[] menuOptions = MathUtil.toStringArray(menuLabels);
                        int[] menuOptionIds = MathUtil.toIntArray(menuIds);
                        int[] menuExtraIdsArray = MathUtil.toIntArray(menuExtraIds);
                        // Anchored at x 0 and the canvas height, with this class as handler and
                        // mode 105. The mode-105 branch of handle() reads its rows by widget id.
                        Screen.showAnchoredMenu(menuOptions, menuOptionIds, menuExtraIdsArray, 0, GameCanvas.height, (byte) 105, screen2, getInstance(), menuIds);
                    } else if (screenType == 1) {
                        // Mode 1 opens the tier picker in mode 107, with no anchor and no parent
                        // screen handling.
                        showTierPicker(screen, (byte) 107, null);
                    }
                } else if (commandCode == 16) {
                    ActionDispatcher.applyPetSelection(screen);
                }
                GridList collectedList = screen.getInputCell(15101);
                if (collectedList == null || collectedList.selected == null) {
                    return;
                }
                // Command 113 returns to the first page. Otherwise the browser gets first chance
                // at the key, and only when it does not consume the key and the command is 0 is a
                // popup built for the selected Item3.
                if (commandCode == 113) {
                    browser.showFirstPage();
                } else {
                    if (!browser.handleKey(commandCode) && commandCode == 0) {
                        Object selectedObject = collectedList.selected.getValue();
                        Item3 selectedItem = (Item3) selectedObject;
                        if (selectedItem != null) {
                            if (screenType == 0) {
                                // Mode 0 offers close, buy (11120) and, when the item has details,
                                // 11105, in that order, in mode 12. As in showLevelUpDialog, a
                                // measuring window is opened and popped first. The description is
                                // limited to the width minus 28. Example: width 200 gives a limit
                                // of 172.
                                Vector popupLabels2 = new Vector();
                                Vector popupIds2 = new Vector();
                                MathUtil.addOption(popupLabels2, TextTables.getText(4), popupIds2, -1);
                                MathUtil.addOption(popupLabels2, "Mua", popupIds2, 11120);
                                if (selectedItem.hasDetails()) {
                                    MathUtil.addOption(popupLabels2, "Chi ti\u1ebft", popupIds2, 11105);
                                }
                                Screen detailScreen = Screen.createTextWindow((String) null, MathUtil.toStringArray(popupLabels2), popupIds2, this, (byte) 12, screen);
                                int maxWidth = detailScreen.getLayout().getWidth() - 14;
                                String detailBody = "" + selectedItem.getBaseText(true) + "\n" + selectedItem.getDescriptionLimited(ActionDispatcher2.player, maxWidth - 14);
                                Screen.popWindow(detailScreen);
                                detailScreen = Screen.createTextWindow(detailBody, MathUtil.toStringArray(popupLabels2), popupIds2, this, (byte) 12, screen);
                                PageBrowser detailBrowser = PageBrowser.create(detailScreen);
                                detailBrowser.setItem(selectedItem);
                            } else if (screenType == 1) {
                                // Counts how many items with this code the player's storage holds,
                                // and offers supply (11124) only when the count is above 0. With
                                // no storage the count stays 0 and the count line is left out, but
                                // the newline and full description are still added.
                                // ActionDispatcher2.player must be set.
                                Item3 itemForPopup = selectedItem;
                                Screen parentScreen = screen;
                                Vector popupLabels = new Vector();
                                Vector popupIds = new Vector();
                                int supplyCount = 0;
                                StringBuffer popupBody = new StringBuffer();
                                if (itemForPopup != null) {
                                    int code = itemForPopup.code;
                                    if (ActionDispatcher2.player.storage != null) {
                                        supplyCount = ActionDispatcher2.player.storage.countOf(code);
                                        String supplyText = ScreenUtil.fillPlaceholder("(Hi\u1ec7n c\u00f3 %U c\u00e1i)", "" + supplyCount);
                                        popupBody.append("" + "   " + supplyText);
                                    }
                                    popupBody.append("\n");
                                    popupBody.append(itemForPopup.getFullDescription(ActionDispatcher2.player, -1, false));
                                }
                                if (itemForPopup != null && supplyCount > 0) {
                                    MathUtil.addOption(popupLabels, "Cung \u1ee9ng", popupIds, 11124);
                                }
                                MathUtil.addOption(popupLabels, TextTables.getText(4), popupIds, -1);
                                String[] popupOptions = MathUtil.toStringArray(popupLabels);
                                Screen detailScreen = Screen.createTextWindow(popupBody.toString(), popupOptions, popupIds, getInstance(), (byte) 61, parentScreen);
                                PageBrowser detailBrowser = PageBrowser.create(detailScreen);
                                detailBrowser.setItem(itemForPopup);
                            }
                        }
                    }
                }
                return;
            }
            // Commands 2 and 3 refresh the item selection and return. Command 0 on a non-null
            // Item3 in cell 6825 opens a list with 11122, 11123 and close in mode 63, and stores
            // the item in the popup's browser.
            case 152: {
                if (screen == null) {
                    return;
                }
                if (commandCode == 2 || commandCode == 3) {
                    Screen.updateItemSelection(screen, false);
                    return;
                }
                GridList selector = screen.getInputCell(6825);
                if (selector != null && selector.selected != null) {
                    Object selectedObject = selector.selected.getValue();
                    Item3 selectedItem = (Item3) selectedObject;
                    if (commandCode == 0 && selectedItem != null) {
                        Vector menuLabels = new Vector();
                        Vector menuIds = new Vector();
                        MathUtil.addOption(menuLabels, "L\u1ea5y \u0111\u01a1n h\u00e0ng ", menuIds, 11122);
                        MathUtil.addOption(menuLabels, "H\u1ee7y \u0111\u01a1n h\u00e0ng ", menuIds, 11123);
                        MathUtil.addOption(menuLabels, TextTables.getText(4), menuIds, -1);
                        String[] menuOptions = MathUtil.toStringArray(menuLabels);
                        Screen actionScreen = Screen.showListWindow(menuOptions, menuIds, ScreenUtil.maxWidth(menuOptions) + 40, getInstance(), (byte) 63, screen);
                        PageBrowser actionBrowser = PageBrowser.create(actionScreen);
                        actionBrowser.setItem(selectedItem);
                    }
                }
                return;
            }
            case 153: {
                if (screen == null) {
                    return;
                }
                // Every command needs a selected row in cell 15301, though its value may be null.
                // Command 19 shows trade info even when the item is null.
                GridList collectedList = screen.getInputCell(15301);
                if (collectedList != null && collectedList.selected != null) {
                    Object selectedObject = collectedList.selected.getValue();
                    Item3 selectedItem = (Item3) selectedObject;
                    if (commandCode == 19) {
                        ShopItem.showTradeInfo(screen, selectedItem);
                    } else if (commandCode == 0) {
                        Vector popupLabels = new Vector();
                        Vector popupIds = new Vector();
                        // With flag 1024 set, a text window describes the item and offers 11121.
                        // Without it, a list offers 902, 11121 and 903 before the close entry. In
                        // both forms the buy entry is omitted for a null item, and the popup
                        // browser stores the item, which may be null.
                        if (screen.hasFlag(1024)) {
                            if (selectedItem != null) {
                                MathUtil.addOption(popupLabels, "Thu mua", popupIds, 11121);
                            }
                            MathUtil.addOption(popupLabels, TextTables.getText(4), popupIds, -1);
                            String popupBody = "";
                            if (selectedItem != null) {
                                popupBody = selectedItem.getFullDescription(ActionDispatcher2.player, -1, false);
                            }
                            String[] popupOptions = MathUtil.toStringArray(popupLabels);
                            Screen dealerScreen = Screen.createTextWindow(popupBody, popupOptions, popupIds, getInstance(), (byte) 62, screen);
                            PageBrowser dealerBrowser = PageBrowser.create(dealerScreen);
                            dealerBrowser.setItem(selectedItem);
                        } else {
                            MathUtil.addOption(popupLabels, TextTables.getText(178), popupIds, 902);
                            if (selectedItem != null) {
                                MathUtil.addOption(popupLabels, "Thu mua", popupIds, 11121);
                            }
                            MathUtil.addOption(popupLabels, TextTables.getText(179), popupIds, 903);
                            MathUtil.addOption(popupLabels, TextTables.getText(4), popupIds, -1);
                            String[] popupOptions = MathUtil.toStringArray(popupLabels);
                            Screen dealerScreen = Screen.showListWindow(popupOptions, popupIds, ScreenUtil.maxWidth(popupOptions) + 40, getInstance(), (byte) 62, screen);
                            PageBrowser dealerBrowser = PageBrowser.create(dealerScreen);
                            dealerBrowser.setItem(selectedItem);
                        }
                    } else if (commandCode == 6) {
                        showTierPicker(screen, (byte) 106, null);
                    } else if (commandCode == 2 || commandCode == 3) {
                        // Page keys go to this screen's window data, which must exist for commands
                        // 2 and 3.
                        PageBrowser browser = screen.getWindowData();
                        browser.handleKey(commandCode);
                    } else if (commandCode == 1) {
                        if (screen.getParent() != null) {
                            screen.getParent().notifyHandler(50);
                        }
                        screen.markDirty();
                    }
                }
                return;
            }
            case 154: {
                if (screen == null) {
                    return;
                }
                // Command 116 refreshes the party with true and marks dirty only when the player
                // is not active in a container. Commands 4 and 5 refresh with false. Command 0
                // opens a member menu for the selected MapObject.
                if (commandCode == 116) {
                    Screen.updateParty(screen, true);
                    if (!ActionDispatcher2.player.isActiveInContainer()) {
                        screen.markDirty();
                    }
                } else if (commandCode == 4 || commandCode == 5) {
                    Screen.updateParty(screen, false);
                } else if (commandCode == 0) {
                    GridList collectedList = screen.getInputCell(15401);
                    if (collectedList != null && collectedList.selected != null) {
                        Object selectedObject = collectedList.selected.getValue();
                        MapObject item = (MapObject) selectedObject;
                        Screen screen2 = screen;
                        if (item != null) {
                            MapObject target = item;
                            // A captain's menu has five entries (11010, 11012, 11014, 11015, 998);
                            // anyone else gets three (11010, 11013, 998). The chosen member is
                            // stored with setSourceModel on the popup's browser, which uses mode
                            // 64.
                            boolean isSquadLeader = ActionDispatcher2.player.isTeamCaptain();
                            Vector menuLabels = new Vector();
                            Vector menuIds = new Vector();
                            MathUtil.addOption(menuLabels, "C.Ti\u1ebft", menuIds, 11010);
                            if (isSquadLeader) {
                                MathUtil.addOption(menuLabels, "Gi\u1ea3i t\u00e1n", menuIds, 11012);
                                MathUtil.addOption(menuLabels, "K\u00edch", menuIds, 11014);
                                MathUtil.addOption(menuLabels, "Th\u0103ng l\u00e0m \u0111\u1ed9i tr\u01b0\u1edfng", menuIds, 11015);
                            } else {
                                MathUtil.addOption(menuLabels, "R\u1eddi \u0111\u1ed9i", menuIds, 11013);
                            }
                            MathUtil.addOption(menuLabels, TextTables.getText(4), menuIds, 998);
                            String[] menuOptions = MathUtil.toStringArray(menuLabels);
                            Screen memberScreen = Screen.showListWindow(menuOptions, menuIds, ScreenUtil.maxWidth(menuOptions) + 40, getInstance(), (byte) 64, screen2);
                            PageBrowser memberBrowser = PageBrowser.create(memberScreen);
                            memberBrowser.setSourceModel(target);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }
        return;
    }

    /**
     * This one-argument form ignores any command and only marks the screen dirty.
     */
    public final void handle(Screen screen) {
        screen.markDirty();
    }

    /**
     * Lists every GameData.typeCodes entry by its grade name, with the Byte codes as row values,
     * in mode 13 handled by ActionDispatcher. When the window and anchor exist, the list moves to
     * the anchor's x and to y plus height minus 5. Example: an anchor at y 40 with height 20
     * places it at y 55.
     */
    public static void showSkillPicker(Screen screen, Widget anchor) {
        Vector codeLabels = new Vector();
        Vector codeIds = new Vector();
        Vector codeSize = new Vector();
        Vector codeValues = new Vector();
        for (int i = 0; i < GameData.typeCodes.length; i++) {
            byte value = GameData.typeCodes[i];
            codeValues.addElement(new Byte(value));
            codeIds.addElement(new Integer(value));
            codeLabels.addElement(GameData.getGradeName(value, false));
        }
        String[] options = MathUtil.toStringArray(codeLabels);
        Screen skillScreen = Screen.createListWindowAt(options, codeValues, ScreenUtil.maxWidth(options) + 20, ActionDispatcher.getInstance(), (byte) 13, screen, -1);
        if (skillScreen != null) {
            LayoutGroup layout = skillScreen.getLayout();
            if (layout != null && anchor != null) {
                layout.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
            }
        }
    }

    /**
     * Uses GameData.levelRangeNames as labels and Byte indexes 0 to n-1 as values, in mode 14. It
     * is anchored the same way as showSkillPicker.
     */
    public static void showGroupPicker(Screen screen, Widget anchor) {
        Vector items = new Vector();
        Vector values = new Vector();
        Vector keys = new Vector();
        String[] options = GameData.levelRangeNames;
        for (int i = 0; i < options.length; i++) {
            items.addElement(new Integer((byte) i));
            keys.addElement(new Byte((byte) i));
        }
        Screen screen2 = Screen.createListWindowAt(options, keys, ScreenUtil.maxWidth(options) + 20, ActionDispatcher.getInstance(), (byte) 14, screen, -1);
        if (screen2 != null) {
            LayoutGroup layout = screen2.getLayout();
            if (layout != null && anchor != null) {
                layout.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
            }
        }
    }

    /**
     * Uses GameData.categoryNames as labels and Byte indexes as values, in mode 41 handled by
     * ActionDispatcher, anchored below the widget.
     */
    public static void showItemPicker(Screen screen, Widget anchor) {
        Vector values = new Vector();
        Vector labels = new Vector();
        Vector keys2 = new Vector();
        Vector keys = new Vector();
        String[] options = GameData.categoryNames;
        for (int i = 0; i < options.length; i++) {
            labels.addElement(new Integer((byte) i));
            keys.addElement(new Byte((byte) i));
        }
        Screen screen2 = Screen.createListWindowAt(options, keys, ScreenUtil.maxWidth(options) + 20, ActionDispatcher.getInstance(), (byte) 41, screen, -1);
        if (screen2 != null) {
            LayoutGroup layout = screen2.getLayout();
            if (layout != null && anchor != null) {
                layout.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
            }
        }
    }

    /**
     * Unanchored form of showSkillPicker: same Byte codes and mode 13, with the width set to the
     * widest label plus 40.
     */
    private static void showBytePicker(Screen screen) {
        Vector labels = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < GameData.typeCodes.length; i++) {
            byte value = GameData.typeCodes[i];
            values.addElement(new Byte(value));
            labels.addElement(GameData.getGradeName(value, false));
        }
        String[] options = MathUtil.toStringArray(labels);
        Screen.showListWindow(options, values, ScreenUtil.maxWidth(options) + 40, ActionDispatcher.getInstance(), (byte) 13, screen);
    }

    /**
     * Unanchored level-range list in mode 14. Row values are Byte indexes matching the label
     * positions.
     */
    private static void showGroupList(Screen target) {
        Vector ids = new Vector();
        String[] options = GameData.levelRangeNames;
        for (int i = 0; i < options.length; i++) {
            ids.addElement(new Byte((byte) i));
        }
        Screen.showListWindow(options, ids, ScreenUtil.maxWidth(options) + 40, ActionDispatcher.getInstance(), (byte) 14, target);
    }

    /**
     * Unlike the other lists here, this one is handled by this class in mode 56. Its Byte value is
     * then written into widget 15005 of the target screen by the screen-16 branch.
     */
    private static void showItemList(Screen target) {
        Vector values = new Vector();
        String[] options = GameData.categoryNames;
        for (int i = 0; i < options.length; i++) {
            values.addElement(new Byte((byte) i));
        }
        Screen.showListWindow(options, values, ScreenUtil.maxWidth(options) + 40, getInstance(), (byte) 56, target);
    }

    public static void showDetailView(Screen target) {
        int detailId = -1;
        // Screens 68 and 207 use info id 6802 and screen 150 uses 15006. Any other screen passes -1.
        if (target.getChildCount() == 68 || target.getChildCount() == 207) {
            detailId = 6802;
        } else if (target.getChildCount() == 150) {
            detailId = 15006;
        }
        // The info text for the chosen id is passed to ActionForm.createSearchItemForm, and the
        // form is then bound to target.
        String detailText = Screen.getInfoText(target, detailId, false);
        ActionForm overlay = ActionForm.createSearchItemForm(detailText);
        overlay.bindOwner(target);
    }

    /**
     * Walks GameData indexes 1 to 4. Labels come from getItemKindName, but the window receives the
     * Byte codeValues as row values, not the getCode ids collected beside them. The byte named
     * commandCode is used as the window mode; callers here pass 106 or 107 with a null anchor.
     */
    public static void showTierPicker(Screen target, byte commandCode, Widget anchor) {
        Vector tierLabels = new Vector();
        Vector tierIds = new Vector();
        Vector extraIds = new Vector();
        Vector rawIds = new Vector();
        for (int i = 1; i < 5; i++) {
            MathUtil.addOption(tierLabels, GameData.getItemKindName(i), tierIds, GameData.getCode(i));
            byte value = GameData.codeValues[i];
            rawIds.addElement(new Byte(value));
        }
        String[] options = MathUtil.toStringArray(tierLabels);
        Screen tierScreen = Screen.showListWindow(options, rawIds, ScreenUtil.maxWidth(options) + 20, ActionDispatcher.getInstance(), commandCode, target);
        if (tierScreen != null) {
            LayoutGroup layout = tierScreen.getLayout();
            if (layout != null && anchor != null) {
                layout.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
            }
        }
    }

    /**
     * Shows four kinds plus a closing -1 entry. The values are getCode ids, the width is the
     * widest label plus 80, and there is no parent screen. Mode 55 opens it with modes 60 and 61.
     */
    private static void showTierList(Screen target, byte commandCode) {
        Vector tierLabels = new Vector();
        Vector tierValues = new Vector();
        for (int i = 1; i < 5; i++) {
            MathUtil.addOption(tierLabels, GameData.getItemKindName(i), tierValues, GameData.getCode(i));
        }
        MathUtil.addOption(tierLabels, TextTables.getText(4), tierValues, -1);
        String[] options = MathUtil.toStringArray(tierLabels);
        Screen.showListWindow(options, tierValues, ScreenUtil.maxWidth(options) + 80, ActionDispatcher.getInstance(), commandCode, (Screen) null);
    }

    /**
     * Fills the six groups. Each group's three arrays share one length (7, 5, 2, 2, 3, 3), and
     * icon i equals position i. Several labels come from TextTables, which must already return
     * text when this runs. Calling it after clears() rebuilds the tables.
     */
    public static void cinitclone() {
        profileLabels = new String[7];
        profileLabels[0] = "Thu\u1ed9c t\u00ednh";
        profileLabels[1] = "Th\u00e0nh t\u1ef1u";
        profileLabels[2] = "H\u00ecnh qu\u00e1i";
        profileLabels[3] = "H\u00ecnh";
        profileLabels[4] = "Thi\u1ec7p";
        profileLabels[5] = "Hot album";
        profileLabels[6] = "Ch\u1ee5p h\u00ecnh";
        profileCommands = new int[7];
        profileCommands[0] = 11209;
        profileCommands[1] = 11220;
        profileCommands[2] = 11218;
        profileCommands[3] = 11222;
        profileCommands[4] = 11223;
        profileCommands[5] = 11221;
        profileCommands[6] = 11245;
        profileIcons = new int[7];
        profileIcons[0] = 0;
        profileIcons[1] = 1;
        profileIcons[2] = 2;
        profileIcons[3] = 3;
        profileIcons[4] = 4;
        profileIcons[5] = 5;
        profileIcons[6] = 6;
        socialLabels = new String[5];
        socialLabels[0] = TextTables.getText(34);
        socialLabels[1] = TextTables.getText(40);
        socialLabels[2] = "\u0110\u1ed9i";
        socialLabels[3] = TextTables.getText(126);
        socialLabels[4] = "Th\u01b0";
        socialCommands = new int[5];
        socialCommands[0] = 11205;
        socialCommands[1] = 11225;
        socialCommands[2] = 11226;
        socialCommands[3] = 11219;
        socialCommands[4] = 11204;
        socialIcons = new int[5];
        socialIcons[0] = 0;
        socialIcons[1] = 1;
        socialIcons[2] = 2;
        socialIcons[3] = 3;
        socialIcons[4] = 4;
        infoLabels = new String[2];
        infoLabels[0] = TextTables.getText(77);
        infoLabels[1] = TextTables.getText(88);
        infoCommands = new int[2];
        infoCommands[0] = 11203;
        infoCommands[1] = 11213;
        infoIcons = new int[2];
        infoIcons[0] = 0;
        infoIcons[1] = 1;
        territoryLabels = new String[2];
        territoryLabels[0] = "Th\u00e0nh";
        territoryLabels[1] = "Qu\u1ed1c gia";
        territoryCommands = new int[2];
        territoryCommands[0] = 11212;
        territoryCommands[1] = 11211;
        territoryIcons = new int[2];
        territoryIcons[0] = 0;
        territoryIcons[1] = 1;
        newsLabels = new String[3];
        newsLabels[0] = "S\u1ef1 ki\u1ec7n";
        newsLabels[1] = "Th\u00f4ng b\u00e1o game";
        newsLabels[2] = "Chi\u1ebfn l\u01b0\u1ee3c";
        newsCommands = new int[3];
        newsCommands[0] = 11216;
        newsCommands[1] = 11227;
        newsCommands[2] = 11217;
        newsIcons = new int[3];
        newsIcons[0] = 0;
        newsIcons[1] = 1;
        newsIcons[2] = 2;
        tradeLabels = new String[3];
        tradeLabels[0] = TextTables.getText(137);
        tradeLabels[1] = TextTables.getText(98);
        tradeLabels[2] = TextTables.getText(84);
        tradeCommands = new int[3];
        tradeCommands[0] = 11224;
        tradeCommands[1] = 11236;
        tradeCommands[2] = 11235;
        tradeIcons = new int[3];
        tradeIcons[0] = 0;
        tradeIcons[1] = 1;
        tradeIcons[2] = 2;
    }

    /**
     * Drops the singleton and every menu array. Until cinitclone runs again, the mode-1 rows that
     * use these groups would pass null arrays to Screen.showIconMenu.
     */
    public static void clears() {
        instance = null;
        profileLabels = (String[]) null;
        profileCommands = (int[]) null;
        profileIcons = (int[]) null;
        socialLabels = (String[]) null;
        socialCommands = (int[]) null;
        socialIcons = (int[]) null;
        infoLabels = (String[]) null;
        infoCommands = (int[]) null;
        infoIcons = (int[]) null;
        territoryLabels = (String[]) null;
        territoryCommands = (int[]) null;
        territoryIcons = (int[]) null;
        newsLabels = (String[]) null;
        newsCommands = (int[]) null;
        newsIcons = (int[]) null;
        tradeLabels = (String[]) null;
        tradeCommands = (int[]) null;
        tradeIcons = (int[]) null;
    }
}
