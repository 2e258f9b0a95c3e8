/*
 * Turns screen events and the ids of chosen components into actions on the current nation, its
 * characters, its armies and diplomacy entries, and into follow-up screens. The private event
 * methods take a ScreenBuilder and an event code. Code 0 usually means "act on the screen's
 * current component": its id goes to a public command method, which switches on that id. Most
 * command methods get the Nation from the screen's panel through getRecordCache and return
 * silently when the screen, panel or nation is missing. Selections are read from GridMenu buttons
 * found by fixed ids, often through small getter helpers that return null when nothing is
 * selected. Results show up as refreshed summary fields, dialogs, option lists or a change of
 * page.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {
    /**
     * Shared handler instance; executeAction passes it, through getInstance, as the receiver of
     * the option lists it opens.
     */
    private static ActionHandler instance;

    /**
     * Handles events for the town screen: code 1 opens the screen, 50 reloads it, 118 runs the
     * selected tab of menu 7402, and 0 sends the current component to executeAction according to
     * the menu that holds it. Unlike the other handlers, this one gets its panel from
     * screen.getData() rather than getViewData().
     */
    private static void applyTownAction(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = (Panel) screen.getData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        if (code == 1) {
            // Before this screen is shown, its parent gets event 50, which is the same code this
            // method answers by reloading the panel.
            ScreenBuilder parent = screen.getParent();
            if (parent != null) {
                parent.sendEvent(50);
            }
            screen.show();
            return;
        }
        if (code == 50) {
            panel.reloadIfNeeded();
            return;
        }
        if (code == 118) {
            GridMenu menu = screen.getButton(7402);
            executeAction(menu.selectedItem.getId(), screen, null);
            return;
        }
        // Code 0 handles the component that currently has focus; its id is the action code, and
        // the menu that holds it decides which ids are passed on.
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            int actionId = component.getId();
            // Components whose id the panel has flagged are ignored, and no action runs for them.
            if (panel.hasFlag(actionId)) {
                return;
            }
            GridMenu menu = component.getMenu();
            // -1 stands for "no menu", so a component outside any menu matches none of the menu
            // checks below and only reaches the final switch.
            int menuId = -1;
            if (menu != null) {
                menuId = menu.getId();
            }
            if (menuId == 7402) {
                // Choosing the tab that was already the previous component does nothing, so
                // picking the same tab again does not rerun its action.
                if (component == screen.getPrevious()) {
                    return;
                }
                executeAction(actionId, screen, null);
                return;
            }
            if (menuId == 7702) {
                // The selected row must lie inside the treaties vector before elementAt is called;
                // if it does not, the event is dropped.
                if (StringUtil.isIndexOutOfRange(menu.selectedIndex, nation.treaties)) {
                    return;
                }
                // The treaty entry is passed to executeAction as its object argument, and only
                // these four ids use it. Nothing returns after this switch, but none of these ids
                // matches a later menu check or a case in the final switch, so no second action
                // runs.
                Character character = (Character) nation.treaties.elementAt(menu.selectedIndex);
                switch (actionId) {
                    case 7703:
                    case 7704:
                    case 30035:
                    case 30036:
                        executeAction(actionId, screen, character);
                        break;
                    default:
                        break;
                }
            }
            if (menuId == 7907 && actionId == 7910) {
                executeAction(actionId, screen, null);
                return;
            }
            // The building actions 7507 to 7509 depend on the row selected in menu 7504, which
            // executeAction reads itself; none of these ids appears in the final switch either.
            if (menuId == 7504) {
                switch (actionId) {
                    case 7507:
                    case 7508:
                    case 7509:
                        executeAction(actionId, screen, null);
                        break;
                    default:
                        break;
                }
            }
            // This switch checks only the component id, whatever menu holds it; every case hands
            // the id to executeAction with no object.
            switch (actionId) {
                case 7429:
                case 7430:
                case 7431:
                case 7447:
                    executeAction(actionId, screen, null);
                    return;
                case 7714:
                case 7715:
                case 7718:
                case 7719:
                case 7720:
                case 7721:
                case 7722:
                case 7723:
                    executeAction(actionId, screen, null);
                    break;
                case 7903:
                case 7904:
                case 7905:
                case 7906:
                    executeAction(actionId, screen, null);
                    return;
                case 10501:
                case 10502:
                case 10503:
                case 10508:
                    executeAction(actionId, screen, null);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Carries out one town action on the nation shown by the screen. The object argument is a
     * Character for 7703, 7704, 30035, 30036 and the default case. When an operation reports
     * failure, its case breaks instead of returning, and nothing is refreshed.
     */
    public static final void executeAction(int code, ScreenBuilder screen, Object object) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        // Menu 7504 holds the building list used by 7507 to 7509, and menu 10504 holds the marks
        // used by 10508; both are fetched whatever the code is.
        GridMenu menu = screen.getButton(7504);
        GridMenu menu2 = screen.getButton(10504);
        switch (code) {
            case 7403:
                ScreenBuilder.fillSummaryFields(screen, nation, true);
                return;
            case 7404:
                // 7404 and 7407 call Nation.enable first, 7406 calls reinitTech first; each case
                // then redraws the summary fields.
                Nation.enable(nation);
                ScreenBuilder.fillSummaryFields(screen, nation, true);
                return;
            case 7405:
                ScreenBuilder.fillSummaryFields(screen, nation, true);
                // 7405 redraws the fields and then asks the panel to reload if it needs to; 7904
                // below finishes with the same two calls.
                panel.reloadIfNeeded();
                return;
            case 7406:
                Nation.reinitTech(nation);
                ScreenBuilder.fillSummaryFields(screen, nation, true);
                return;
            case 7407:
                Nation.enable(nation);
                Nation.refreshInfo(nation, (byte) 2);
                ScreenBuilder.fillSummaryFields(screen, nation, true);
                return;
            case 7429:
                if (nation.editAnnouncement()) {
                    ScreenBuilder.fillSummaryFields(screen, nation, false);
                    return;
                }
                break;
            case 7430:
                Nation.payEntry(nation, screen);
                return;
            case 7431:
                nation.requestJoin();
                return;
            case 7447:
                ScreenBuilder.openCountry(screen, nation, (byte) 0);
                return;
            case 7507:
                // The selected row of the building menu is the building index given to the nation;
                // the fields are redrawn only when the nation reports success.
                if (nation.demolish(menu.selectedIndex)) {
                    ScreenBuilder.fillSummaryFields(screen, nation, false);
                    return;
                }
                break;
            case 7508:
                if (nation.buildBuilding(menu.selectedIndex)) {
                    ScreenBuilder.fillSummaryFields(screen, nation, false);
                    return;
                }
                break;
            case 7509:
                ScreenBuilder.openDialogFull("Thông tin kiến trúc ", nation.describeBuilding(menu.selectedIndex, false), 6, (byte) -1, true);
                return;
            case 7703:
                // The player's own character gets no menu. For any other character the menu mode
                // is 5 when the player belongs to this nation and 8 otherwise: a player whose
                // nation id equals nation.nationId gets mode 5.
                if (object == null || ((Character) object).getOwnerId() == AccountManager.getPlayerId()) {
                    return;
                }
                int relationCode = AccountManager.player.getNationId() == nation.nationId ? 5 : 8;
                Character.showMenu(screen, (Piece) (Character) object, relationCode);
                return;
            case 7704:
                Character.showMenu(screen, (Piece) (Character) object, 6);
                return;
            case 7714:
                Vector items = new Vector();
                Vector ids = new Vector();
                // Builds parallel vectors: items holds the labels and ids holds Integer(i), so a
                // pick maps back to its index. Index 3 is left out unless nation.canUse accepts
                // the player. With five names and canUse false, the entries are 0, 1, 2 and 4 plus
                // the closing entry.
                for (int i = 0; i < GameTables.ownershipStatusNames.length; ++i) {
                    if (i == 3 && !nation.canUse(AccountManager.player)) continue;
                    items.addElement(GameTables.ownershipStatusNames[i]);
                    ids.addElement(new Integer(i));
                }
                // The last entry has a null id, which lets the option handler tell it apart from a
                // real status; the list is tagged 19.
                items.addElement(GameStrings.getText(4));
                ids.addElement(null);
                ScreenBuilder.createOption(StringUtil.toStringArray(items), ids, -1, ActionHandler.getInstance(), (byte) 19, screen);
                return;
            case 7715:
                items = new Vector();
                ids = new Vector();
                // The first entry, with id 0, comes before the ranks, which are added in the order
                // 1 to 4, 10, 11, then 5 to 9. The last entry has id -1, and the list is tagged
                // 20.
                items.addElement("Tất cả");
                ids.addElement(new Integer(0));
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 1), ids, 1);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 2), ids, 2);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 3), ids, 3);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 4), ids, 4);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 10), ids, 10);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 11), ids, 11);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 5), ids, 5);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 6), ids, 6);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 7), ids, 7);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 8), ids, 8);
                StringUtil.addLabelOptions(items, GameTables.rankName((byte) 9), ids, 9);
                StringUtil.addLabelOptions(items, GameStrings.getText(4), ids, -1);
                ScreenBuilder.createOption(StringUtil.toStringArray(items), ids, -1, ActionHandler.getInstance(), (byte) 20, screen);
                return;
            case 7718:
                // Cases 7718 to 7721 set nation.mode to 0 to 3 and move the panel back to its
                // first page, so the list starts again under the new mode.
                nation.mode = 0;
                panel.resetToFirstPage();
                return;
            case 7719:
                nation.mode = 1;
                panel.resetToFirstPage();
                return;
            case 7720:
                nation.mode = 2;
                panel.resetToFirstPage();
                return;
            case 7721:
                nation.mode = 3;
                panel.resetToFirstPage();
                return;
            case 7722:
                Nation.updateScreen(screen, nation, true);
                return;
            case 7723:
                Nation.updateScreen(screen, nation, false);
                return;
            case 7903:
                // Asks for the opposite of the current closed state; the fields are redrawn only
                // when setClosed returns true.
                if (!nation.setClosed(!nation.isClosed)) {
                    return;
                }
                ScreenBuilder.fillSummaryFields(screen, nation, false);
                return;
            case 7904:
                // The session must pass verification and the player must rule the nation; a player
                // who does not rule it sees an error and nothing changes.
                if (!SessionCheck.verifySession()) {
                    return;
                }
                if (!nation.isRulerOf(AccountManager.player)) {
                    ScreenBuilder.createError("Mi không phải quốc vương, không có quyền thao tác!");
                    return;
                }
                GridMenu menu3 = screen.getButton(7402);
                if (menu3 != null) {
                    // Selects child 7405 in tab menu 7402, then does the same refresh as case
                    // 7405.
                    menu3.setSelected(screen.getChildById(7405));
                    ScreenBuilder.fillSummaryFields(screen, nation, true);
                    panel.reloadIfNeeded();
                    return;
                }
                break;
            case 7905:
                if (nation.changeLocation()) {
                    ScreenBuilder.fillSummaryFields(screen, nation, false);
                    return;
                }
                break;
            case 7906:
                if (nation.changeCoordinates()) {
                    ScreenBuilder.fillSummaryFields(screen, nation, false);
                    return;
                }
                break;
            case 7910:
                GridMenu menu4 = screen.getButton(7907);
                // The value of each row in menu 7907 is a Boolean that blocks the row while it is
                // true. In that case an error is shown and no order is used.
                boolean disabled = (Boolean) menu4.getItem(menu4.selectedIndex).getValue();
                if (disabled) {
                    ScreenBuilder.createError("Chỉ Lệnh Thư đang hồi phục, hãy đợi!");
                    return;
                }
                // The nation maps the selected row to an order code. 1 sets the description, 3
                // opens the country screen with type 1, 9 uses the bonus order, 10 creates a war,
                // and any other code goes to useOrder: a row mapped to 4 calls useOrder(4).
                byte mode = nation.codeAt(menu4.selectedIndex);
                if (mode == 1) {
                    if (nation.setDescription(mode)) {
                        ScreenBuilder.fillSummaryFields(screen, nation, true);
                        return;
                    }
                    break;
                }
                if (mode == 3) {
                    ScreenBuilder.openCountry(screen, nation, (byte) 1);
                    return;
                }
                if (mode == 9) {
                    if (nation.useOrderBonus(mode)) {
                        ScreenBuilder.fillSummaryFields(screen, nation, true);
                        return;
                    }
                    break;
                }
                if (mode == 10) {
                    if (nation.createWar()) {
                        ScreenBuilder.fillSummaryFields(screen, nation, true);
                        return;
                    }
                    break;
                }
                if (nation.useOrder(mode)) {
                    ScreenBuilder.fillSummaryFields(screen, nation, true);
                    return;
                }
                break;
            case 10501:
                ScreenBuilder.openCountryDetail(nation, (byte) 0);
                return;
            case 10502:
                ScreenBuilder.openCountryDetail(nation, (byte) 1);
                return;
            case 10503:
                // 10503 applies a mark of type 1 with the argument -1. 10508 applies type 0 with
                // the first element of the int[] stored as the value of the selected row in menu
                // 10504.
                ScreenBuilder.applyMark(nation, screen, (byte) 1, -1);
                return;
            case 10508:
                if (menu2 == null || menu2.selectedItem == null) {
                    return;
                }
                ScreenBuilder.applyMark(nation, screen, (byte) 0, ((int[]) menu2.selectedItem.getValue())[0]);
                return;
            case 30035:
                Nation.applyCharacterAction(screen, nation, (Character) object, true);
                return;
            case 30036:
                Nation.applyCharacterAction(screen, nation, (Character) object, false);
                return;
            default:
                // Any other code is forwarded to handleCommand only when a Character came with it;
                // when there is none, nothing happens.
                if (!(object instanceof Character)) {
                    return;
                }
                handleCommand(screen, code, (Piece) object);
        }
    }

    /**
     * For code 0, sends the id of the focused component to handleDiplomacy; other codes are
     * ignored.
     */
    private static void handleSelection(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            ActionHandler.handleDiplomacy(screen, component.getId());
        }
    }

    /**
     * Handles the diplomacy screen. 902 and 903 go to handleCommand with no piece. 14002 to 14004
     * redraw the slots and switch to the page with that id. 14008 opens a menu for the selected
     * entry, and 14090 opens a local view of the selected nation.
     */
    public static void handleDiplomacy(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        switch (code) {
            case 902:
            case 903:
                ActionHandler.handleCommand(screen, code, (Piece) null);
                break;
            case 14002:
            case 14003:
            case 14004:
                ScreenBuilder.refreshSlots(screen, nation, true);
                panel.selectPage(code, false);
                return;
            case 14008:
                // The tab selected in menu 14001 decides how the entry selected in menu 14007 is
                // treated: under 14002 or 14003 it is a Character, shown with menu mode 12, and
                // under 14004 it is a Nation, which gets the country menu; any other tab does
                // nothing.
                GridMenu menu = screen.getButton(14001);
                if (menu == null || menu.selectedItem == null) {
                    return;
                }
                int buttonId = menu.selectedItem.getId();
                if (buttonId == 14002 || buttonId == 14003) {
                    Character.showMenu(screen, (Piece) (Character) ActionHandler.getPayloadValue(screen), 12);
                    return;
                }
                if (buttonId != 14004) {
                    return;
                }
                ScreenBuilder.showCountryMenu(screen, (Nation) ActionHandler.getPayloadValue(screen));
                return;
            case 14090:
                Nation target = (Nation) ActionHandler.getPayloadValue(screen);
                if (target == null) {
                    return;
                }
                Nation.createLocal(target.nationId);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the value of the row selected in menu 14007, or null when the menu or its selection
     * is missing.
     */
    private static Object getPayloadValue(ScreenBuilder screen) {
        GridMenu menu = screen.getButton(14007);
        if (menu == null || menu.selectedItem == null) {
            return null;
        }
        return menu.selectedItem.getValue();
    }

    /**
     * Handles the city screen. Code 134 redraws the units without the true flag, and code 0 sends
     * the focused component's id to handleCityCommand. The nation is not null-checked here.
     */
    private static void handleCityEvent(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (code == 134) {
            ScreenBuilder.refreshUnits(screen, nation, false);
            return;
        }
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            ActionHandler.handleCityCommand(screen, component.getId());
        }
    }

    /**
     * Runs a city-screen command. Most cases act on the nation selected in menu 14202
     * (getCityParam) or in menu 14206 (getSecondCityParam), and a missing selection reaches them
     * as null.
     */
    public static void handleCityCommand(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        switch (code) {
            case 902:
            case 903:
                ActionHandler.handleCommand(screen, code, (Piece) null);
                break;
            case 14102:
                // Relations are loaded before the units are redrawn, so the redraw shows the fresh
                // data.
                Nation.loadRelations(nation);
                ScreenBuilder.refreshUnits(screen, nation, true);
                return;
            case 14103:
            case 14104:
            case 14105:
                ScreenBuilder.refreshUnits(screen, nation, true);
                // Like the diplomacy pages 14002 to 14004, the page is chosen by its id, but the
                // second argument here is true.
                panel.selectPage(code, true);
                return;
            case 14204:
                Nation.handleAlliance(nation, screen);
                return;
            case 14209:
                Nation.handleTreaty(nation, screen);
                return;
            case 14210:
                // The selected row of menu 14205 is passed on even when it is null;
                // showOfficerInfo receives null when nothing is selected.
                GridMenu menu = screen.getButton(14205);
                Nation target = null;
                if (menu != null && menu.selectedItem != null) {
                    target = (Nation) menu.selectedItem.getValue();
                }
                ScreenBuilder.showOfficerInfo(target, screen);
                return;
            case 14215:
                ScreenBuilder.showUnitStatus(ActionHandler.getCityParam(screen), screen);
                return;
            case 14218:
                Nation.updateRelation(nation, ActionHandler.getCityParam(screen), true, screen);
                return;
            case 14219:
                Nation.updateRelation(nation, ActionHandler.getCityParam(screen), false, screen);
                return;
            case 14220:
                Nation current = ActionHandler.getCityParam(screen);
                if (current == null) {
                    return;
                }
                Nation.createLocal(current.nationId);
                return;
            case 14223:
                ScreenBuilder.showSubUnits(ActionHandler.getSecondCityParam(screen));
                return;
            case 14224:
                Nation target2 = ActionHandler.getSecondCityParam(screen);
                if (target2 == null) {
                    return;
                }
                // Links the nation selected in menu 14206 to the nation shown on the screen, and
                // only when something is selected.
                Nation.linkTo(target2, nation);
                return;
            case 14290:
                Nation item = ActionHandler.getCityParam(screen);
                if (item == null) {
                    return;
                }
                // This case opens the selected nation's war opponent (warId), not the nation itself
                // as 14220 does.
                Nation.createLocal(item.warId);
                return;
            case 30107:
                Nation.applyCityAction(nation, ActionHandler.getCityParam(screen), screen);
                return;
            case 30108:
                Nation.applyCityAction2(nation, ActionHandler.getCityParam(screen), screen);
                return;
            case 30110:
                Nation.reportVictory(ActionHandler.getCityParam(screen));
                return;
            default:
                return;
        }
    }

    /**
     * Returns the nation selected in menu 14202, or null when nothing is selected.
     */
    private static Nation getCityParam(ScreenBuilder screen) {
        GridMenu menu = screen.getButton(14202);
        if (menu == null || menu.selectedItem == null) {
            return null;
        }
        return (Nation) menu.selectedItem.getValue();
    }

    /**
     * Returns the nation selected in menu 14206, or null when nothing is selected.
     */
    private static Nation getSecondCityParam(ScreenBuilder screen) {
        GridMenu menu = screen.getButton(14206);
        if (menu == null || menu.selectedItem == null) {
            return null;
        }
        return (Nation) menu.selectedItem.getValue();
    }

    /**
     * Handles the army screen. Codes 131, 132 and 133 redraw the list, redraw the status panel or
     * reload the panel, and code 0 sends the focused component's id to handleArmyCommand.
     */
    private static void handleArmyEvent(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        if (code == 131) {
            ScreenBuilder.fillListItems(screen, nation, false);
            return;
        }
        if (code == 132) {
            ScreenBuilder.updateStatusPanel(screen, nation);
            return;
        }
        if (code == 133) {
            panel.reload();
            return;
        }
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            ActionHandler.handleArmyCommand(screen, component.getId());
        }
    }

    /**
     * Runs an army command, but only while the screen's index is 136; any other screen makes the
     * call return at once.
     */
    public static void handleArmyCommand(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        if (screen.getIndex() != 136) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        Nation nation = panel.getRecordCache();
        if (nation == null) {
            return;
        }
        switch (code) {
            case 13623:
                ScreenBuilder.showPanel(screen, nation, true);
                return;
            case 13624:
                ScreenBuilder.showPanel(screen, nation, true);
                panel.reloadIfNeeded();
                return;
            case 13625:
                // 13625 reloads the armies before the panel is drawn; 13624 draws first and then
                // reloads only if needed.
                Nation.reloadArmies(nation);
                ScreenBuilder.showPanel(screen, nation, true);
                return;
            case 13626:
                ScreenBuilder.openMovePanel();
                // After the move panel opens, menu 13630 finds its child again by the menu's
                // lastIndex.
                GridMenu menu = screen.getButton(13630);
                if (menu == null) {
                    return;
                }
                menu.findChildByTag(menu.lastIndex);
                return;
            case 13628:
                Nation.clearWar();
                return;
            case 13629:
                ScreenBuilder.applyToggle(nation, (byte) 1);
                return;
            case 13803:
                ScreenBuilder.showMenu(screen);
                return;
            case 13805:
                Nation.openWar(nation, true, screen);
                return;
            case 13806:
                Nation.openWar(nation, false, screen);
                return;
            case 13807:
                Character.showMenu(screen, ActionHandler.getPlayerParam(screen), 10);
                return;
            case 13808:
                Character.showMenu(screen, ActionHandler.getPlayerParam(screen), 11);
                return;
            case 13810:
                // Cases 13810 to 13812 set nation.mapX to 1, 2 or 3 and go back to the first page.
                nation.mapX = 1;
                panel.resetToFirstPage();
                return;
            case 13811:
                nation.mapX = 2;
                panel.resetToFirstPage();
                return;
            case 13812:
                nation.mapX = 3;
                panel.resetToFirstPage();
                return;
            case 13904:
                UnitInfo unit = ActionHandler.getArmyParam(screen);
                if (unit == null) {
                    return;
                }
                ScreenBuilder.openDialogWithType(GameStrings.getText(15), unit.describe(false), 6, true);
                return;
            case 13905:
                ScreenBuilder.showDetails(screen, ActionHandler.getArmyParam(screen));
                return;
            case 30035:
                Nation.applyMemberAction(nation, ActionHandler.getPlayerParam(screen), true, screen);
                return;
            case 30036:
                Nation.applyMemberAction(nation, ActionHandler.getPlayerParam(screen), false, screen);
                return;
            case 30103:
                Nation.applyArmyAction(nation, ActionHandler.getArmyParam(screen), screen);
                return;
            case 30104:
                Nation.applyPlayerAction(ActionHandler.getPlayerParam(screen), screen);
                return;
            default:
                // Any code not listed is passed to handleCommand together with the player piece
                // selected in menu 13801, which may be null.
                ActionHandler.handleCommand(screen, code, ActionHandler.getPlayerParam(screen));
                return;
        }
    }

    /**
     * Returns the UnitInfo selected in menu 13901, or null when nothing is selected.
     */
    private static UnitInfo getArmyParam(ScreenBuilder screen) {
        GridMenu menu = screen.getButton(13901);
        if (menu == null || menu.selectedItem == null) {
            return null;
        }
        return (UnitInfo) menu.selectedItem.getValue();
    }

    /**
     * Returns the piece selected in menu 13801, or null when nothing is selected.
     */
    private static Piece getPlayerParam(ScreenBuilder screen) {
        GridMenu menu = screen.getButton(13801);
        if (menu == null || menu.selectedItem == null) {
            return null;
        }
        return (Piece) menu.selectedItem.getValue();
    }

    /**
     * Handles the fort screen. Only code 0 acts, and only when the panel supplies a Battle model;
     * 14307 and 14316 load officers or reports into that Battle before the unit info is redrawn.
     */
    private static void handleFortEvent(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            int actionId = component.getId();
            Panel panel;
            Battle battle;
            if ((panel = screen.getViewData()) == null || (battle = panel.getMenuModel()) == null) {
                return;
            }
            switch (actionId) {
                case 14306:
                    ScreenBuilder.updateUnitInfo(screen);
                    return;
                case 14307:
                    Battle.loadOfficers(battle);
                    ScreenBuilder.updateUnitInfo(screen);
                    return;
                case 14315:
                    ListingGroup listing = null;
                    GridMenu menu = screen.getButton(14304);
                    if (menu != null && menu.selectedItem != null) {
                        listing = (ListingGroup) menu.selectedItem.getValue();
                    }
                    if (listing == null) return;
                    // Opens the screen for the owner of the listing's current entry, or passes -1
                    // when the listing has no current entry.
                    AccountManager.showScreen(listing.current == null ? -1 : listing.current.getOwnerId());
                    return;
                case 14316:
                    Battle.loadReports(battle);
                    ScreenBuilder.updateUnitInfo(screen);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * For code 0, sends the id of the focused component to handleTreatyCommand.
     */
    private static void handleReportEvent(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        if (code == 0) {
            Component component = screen.getCurrent();
            if (component == null) {
                return;
            }
            ActionHandler.handleTreatyCommand(screen, component.getId());
            return;
        }
    }

    /**
     * Acts on the diplomacy entry selected in menu 13501, and only while the screen's index is
     * 135.
     */
    public static void handleTreatyCommand(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        if (screen.getIndex() != 135) {
            return;
        }
        Diplomacy diplomacy = null;
        GridMenu menu = screen.getButton(13501);
        if (menu != null && menu.selectedItem != null) {
            diplomacy = (Diplomacy) menu.selectedItem.getValue();
        }
        switch (code) {
            case 30066:
                // Using the entry needs a verified session and a selected entry. The request is
                // sent and waited for, and packet is then replaced by the current reply, so the
                // result is read from the reply rather than from the request.
                if (!SessionCheck.verifySession() || diplomacy == null) {
                    return;
                }
                Packet packet = PacketFactory.createUseRequest(diplomacy.id);
                if (!(PacketFactory.sendAndWait(packet) && (packet = PacketFactory.getCurrent()) != null)) {
                    return;
                }
                byte result = packet.getResultCode();
                // A negative result code shows the server's message; zero or more shows the
                // success text with the entry's name.
                if (result < 0) {
                    ScreenBuilder.createInfo(packet.getMessage());
                    return;
                }
                ScreenBuilder.createError(GameUtil.formatArgs("Dùng kế mưu %U thành công ", diplomacy.getName()));
                return;
            case 30067:
                // 30067 does not check that an entry is selected before it reads the entry's
                // description.
                ScreenBuilder.openDialogWithType(GameStrings.getText(15), diplomacy.getDescription(), 20, true);
                return;
            default:
                return;
        }
    }

    /**
     * Assigns the officer selected in menu 13201 to the parent screen's battle through the panel's
     * status bar, then shows this screen. Code 0 needs a focused component; other codes skip that
     * check.
     */
    private static void handleTradeEvent(ScreenBuilder screen, int code) {
        if (screen == null) {
            return;
        }
        Panel panel = screen.getViewData();
        if (panel == null) {
            return;
        }
        ScreenBuilder parent = screen.getParent();
        if (code == 0 && screen.getCurrent() == null) {
            return;
        }
        GridMenu menu = screen.getButton(13201);
        if (menu == null || menu.selectedItem == null) {
            return;
        }
        Battle.assignOfficer(parent, menu.selectedIndex, panel.getStatusBar());
        screen.show();
    }

}
