/*
 * Builds and refreshes a group of popup screens: an item prompt, the storage views, the server
 * list, the achievement and title windows, a rank window and a team window. Most open methods
 * share one sequence. They build the screen from a numeric template id with createScreen, fill it,
 * set ActionDispatcher as its action handler, center it, run the matching refresh method and then
 * pushScreen it. The refresh methods look up components by numeric id, return early when one is
 * missing and swallow every exception. When the main screen lacks component 44, both
 * openItemPrompt and openStorage copy the missing components from template screen 2.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] idTable;
    private static String[] nameTable;
    private static int[][] posTable;
    private static String[] labelTable;
    private static int[][] sizeTable;
    /**
     * Mode byte set by openItemPrompt and openStorage. refreshStorageSlots reads it to choose
     * which slot range to show; -1 matches none of its branches.
     */
    byte actionID = -1;
    private static Vector screenStack;
    private int indexCount = 0;
    private LayoutContainer layout;
    private Hashtable info;
    /**
     * Parent screen, set only by openItemPrompt and openRankWindow.
     */
    private MenuScreen panentInfo;
    private MenuScreen parentIsTree;
    private Vector childScreens = new Vector<>();
    private Widget focusWidget;
    /**
     * Set to ActionDispatcher.getInstance() by every open method that gets past its early checks.
     */
    private Callback actionHandler;
    /**
     * refreshStorageSlots casts this to PageNavigator and returns early when it is null, so the
     * storage screen must hold its navigator here.
     */
    private Object data;
    private int value_id;
    private int commandId;

    /**
     * Builds template screen 96 and adjusts its title and button text by actionId. It returns null
     * only when the session check fails. In every other case it returns the screen, whether or not
     * it was pushed.
     */
    public static MenuScreen openItemPrompt(byte actionId, MenuScreen parent, Object data) {
        if (!SessionChecker.checkSession()) {
            return null;
        }

        MenuScreen menu = createScreen(96);
        menu.actionID = actionId;
        menu.panentInfo = parent;
        // Binds the screen to the logged-in player rather than to any player passed in.
        menu.layout.bindPlayer(AccountManager.player);

        LayoutContainer itemRow = (LayoutContainer) menu.getComponentById(44);
        if (itemRow == null) {
            // Copy the components this screen lacks from the default template screen
            MenuScreen defaultMenu = createScreen(2);
            Enumeration keys = defaultMenu.info.keys();
            while (keys.hasMoreElements()) {
                Integer id = (Integer) keys.nextElement();
                // Only ids the screen does not already have are copied, so the screen's own
                // components take priority over the template's.
                if (menu.info.get(id) == null) {
                    menu.addComponent((Widget) defaultMenu.info.get(id));
                }
            }
            itemRow = (LayoutContainer) menu.getComponentById(44);
            // Even the template lacked row 44, so the screen is returned without a handler,
            // centering or pushScreen.
            if (itemRow == null) {
                createHelpWindow("Container thao t\u00e1c t\u00fai kh\u00f4ng t\u1ed3n t\u1ea1i!");
                return menu;
            }
            // Attaches the row found after copying to the screen's layout, because the copied
            // components are added by id only.
            menu.layout.addChild(itemRow);
        }

        LabelWidget titleLabel = (LabelWidget) menu.getComponentById(9601);
        LabelWidget createButton = (LabelWidget) menu.getComponentById(38);

        // Only 0, 1 and 2 are handled. Any other actionId keeps the template's title and button
        // text.
        if (actionId == 0) {
            if (titleLabel != null) {
                titleLabel.setText("Ch\u1ecdn \u0111\u00ednh k\u00e8m th\u01b0 ");
            }
            if (createButton != null) {
                createButton.setText("Th\u00eam");
                // 0 and 2 give the create button the same text and string id 11150.
                createButton.setStringId(11150);
            }

            Inventory.unlockSlots(AccountManager.player, 1);
            if (data != null) {
                // For action 0, data must be a Card array. Any other type throws
                // ClassCastException, and nothing here catches it.
                Card[] items = (Card[]) data;
                for (int i = 0; items != null && i < items.length; i++) {
                    Card item;
                    if ((item = items[i]) != null) {
                        // Each non-null card's category is used as the inventory slot index, and
                        // that slot's item is marked no-trade.
                        AccountManager.player.inventory.getItem((int) item.category).setNoTrade(true);
                    }
                }
            }
        } else if (actionId == 1) {
            if (titleLabel != null) {
                titleLabel.setText("Ta mu\u1ed1n cung \u1ee9ng v\u1eadt ph\u1ea9m");
            }
        } else if (actionId == 2) {
            if (titleLabel != null) {
                titleLabel.setText("Th\u00eam v\u1eadt ph\u1ea9m");
            }
            if (createButton != null) {
                createButton.setText("Th\u00eam");
                createButton.setStringId(11150);
            }
        }

        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();
        // Passing true makes the refresh also run loadItems for the logged-in player.
        refreshItemLabel(menu, true);
        pushScreen(menu);
        return menu;
    }

    /**
     * Shows the full description of the card selected in list 34 in scroll list 9602. A null menu
     * does nothing, and any exception ends the refresh silently.
     */
    public static void refreshItemLabel(MenuScreen menu, boolean isFreshOpen) {
        if (menu == null) {
            return;
        }
        try {
            ListMenu unitList = (ListMenu) menu.getComponentById(34);
            if (unitList == null) {
                return;
            }
            // With no selection, the first row is selected. On an empty list the selection stays
            // null, and the getItem call below throws into the catch.
            if (unitList.selected == null) {
                unitList.selectIndex(0);
            }

            if (isFreshOpen) {
                // Items are loaded only on the first open. Later refreshes reuse what the list
                // already holds.
                loadItems(menu, AccountManager.player);
            }

            Card item = (Card) unitList.selected.getItem();
            ScrollList descList = (ScrollList) menu.getComponentById(9602);
            if (descList == null) {
                return;
            }

            // Text is wrapped 14 pixels narrower than the list, so a 200-pixel list wraps at 186.
            // A row with no card shows an empty description.
            String desc = item != null ? item.describeFull(AccountManager.player, descList.getWidth() - 14, true) : "";
            descList.setText(desc);
        } catch (Exception e) {
        }
    }

    /**
     * Opens storage view storageType for the player; a null player or inventory returns null.
     * Types 0 and 3 share one label, 4 and 5 share another, and each check that fails returns null
     * with no screen pushed.
     */
    public static MenuScreen openStorage(byte storageType, Player2 player) {
        if (player == null || player.inventory == null) {
            return null;
        }

        MenuScreen menu = createScreen(95);
        menu.actionID = storageType;
        menu.layout.bindPlayer(player);

        PageNavigator nav = PageNavigator.create(menu);
        nav.setLoader(player);
        // Sets flag 8192 through setFlagBits(false, …). refreshStorageSlots reads it back with
        // hasFlag(8192) for slot binding and for the action button text.
        menu.setFlagBits(false, 8192);

        // The Nation object, built from the player's server level, serves as the navigator's
        // mapper. Types 1 and 2 read their slots from it.
        Nation storageData = new Nation(AccountManager.player.getServerLevel());
        nav.setMapper(storageData);

        LayoutContainer itemRow = (LayoutContainer) menu.getComponentById(44);
        if (itemRow == null) {
            // Copy the components this screen lacks from the default template screen
            MenuScreen defaultMenu = createScreen(2);
            Enumeration keys = defaultMenu.info.keys();
            while (keys.hasMoreElements()) {
                Integer id = (Integer) keys.nextElement();
                if (menu.info.get(id) == null) {
                    menu.addComponent((Widget) defaultMenu.info.get(id));
                }
            }

            itemRow = (LayoutContainer) menu.getComponentById(44);
            if (itemRow == null) {
                createHelpWindow("Container t\u00fai kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
                // Unlike openItemPrompt, a missing row here returns null.
                return null;
            }
            menu.layout.addChild(itemRow);
        }

        LabelWidget storageLabel = (LabelWidget) menu.getComponentById(9504);
        if (storageLabel == null) {
            createHelpWindow("Ti\u00eau \u0111\u1ec1 kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
            return null;
        }

        // Type 0 also needs the eligibility check. Type 1 calls canOpen(false), type 2 calls
        // canOpen(true) and type 4 needs loadInventory to succeed. Types 3 and 5 only set the
        // label, and other values keep the template label.
        if (storageType == 0) {
            if (!AccountManager.isEligible(player)) {
                // Type 0 is the only failing branch that shows a message; the others return null
                // silently.
                createHelpWindow("M\u1edf kho th\u1ea5t b\u1ea1i!");
                return null;
            }
            storageLabel.setText("Kho c\u00e1 nh\u00e2n");
        } else if (storageType == 3) {
            storageLabel.setText("Kho c\u00e1 nh\u00e2n");
        } else if (storageType == 1) {
            if (!storageData.canOpen(false)) {
                return null;
            }
            storageLabel.setText("Kho qu\u1ed1c gia");
        } else if (storageType == 2) {
            if (!storageData.canOpen(true)) {
                return null;
            }
            storageLabel.setText("Ph\u00fac l\u1ee3i qu\u1ed1c gia");
        } else if (storageType == 4) {
            String typeName = "Kho VIP";
            if (!AccountManager.loadInventory(player)) {
                return null;
            }
            storageLabel.setText(typeName);
        } else if (storageType == 5) {
            storageLabel.setText("Kho VIP");
        }

        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();

        // Refreshes the inventory's state before the first slot pass, so the forced refresh below
        // reads current data.
        AccountManager.refreshState(player.getInventoryId());
        // force is true so the list gets its extra national slots, its first selection and a
        // status update.
        refreshStorageSlots(menu, true);
        pushScreen(menu);
        return menu;
    }

    /**
     * Redraws each slot cell of list 9502 from the storage chosen by actionID, then sets the
     * action button text. The navigator, its loader and mapper, and the list must all exist, or it
     * returns early. Exceptions are swallowed.
     */
    public static void refreshStorageSlots(MenuScreen menu, boolean force) {
        if (menu == null) {
            return;
        }
        try {
            int type = menu.actionID;
            PageNavigator nav = (PageNavigator) menu.data;
            if (nav == null) {
                return;
            }
            Player2 player = nav.getLoader();
            if (player == null) {
                return;
            }
            Nation storageData = nav.getMapper();
            if (storageData == null) {
                return;
            }

            ListMenu itemList = (ListMenu) menu.getComponentById(9502);
            if (itemList == null) {
                return;
            }

            // National storage may hold more slots than the 60 the template provides
            CountCell slotTemplate;
            // Extra cells are added only on a forced refresh of type 1 and only when capacity
            // exceeds 60. With capacity 75, cell 9503 is copied 15 times, for slots 60 to 74.
            if (force && type == 1 && (slotTemplate = (CountCell) menu.getComponentById(9503)) != null
                    && storageData.capacity > 60) {
                for (int i = 60; i < storageData.capacity; i++) {
                    itemList.addChild((CountCell) slotTemplate.copy());
                }
                // Reloads the list after new children are added, so the loop below and the
                // selection see them.
                itemList.reload();
            }

            for (int idx = 0; idx < itemList.childCount(); idx++) {
                CountCell unit = (CountCell) itemList.childAt(idx);

                boolean hasItem = false;
                Card unitItem = null;

                // Types 0 and 3 map cell 0 to inventory index 90, cell 1 to 91 and so on. Types 4
                // and 5 start at 150, and types 1 and 2 index the Nation slots directly. Any other
                // type leaves every cell empty.
                if (type == 0 || type == 3) {
                    // Personal storage slots start at inventory index 90
                    int index = idx + 90;
                    // Personal storage tests slots with hasSlot, while VIP storage below uses
                    // hasItem.
                    hasItem = player.inventory.hasSlot(index);
                    unitItem = player.inventory.getItem(index);
                } else if (type == 1 || type == 2) {
                    hasItem = storageData.isSlotFilled(idx);
                    unitItem = storageData.getSlotItem(idx);
                } else if (type == 4 || type == 5) {
                    // VIP storage slots start at inventory index 150
                    int index = idx + 150;
                    hasItem = player.inventory.hasItem(index);
                    unitItem = player.inventory.getItem(index);
                }

                // An empty or locked slot is highlighted and its cell is bound to no item, so no
                // old binding stays on that cell.
                if (!hasItem) {
                    bindSlot((Card) null, unit, menu.hasFlag(8192));
                    unit.setHighlighted(true);
                } else {
                    unit.setHighlighted(false);
                    bindSlot(unitItem, unit, menu.hasFlag(8192));
                }
            }

            // Only a forced refresh resets the selection to the first cell, enables and unlocks
            // scrolling, and updates the status for that cell. A plain refresh keeps the current
            // selection.
            if (force) {
                itemList.selectIndex(0);
                itemList.setEnabled(true);
                itemList.setScrollable(true);
                updateStatus(menu, itemList.selected);
            }

            // loadItems runs on every call, forced or not, for the player stored in the navigator.
            loadItems(menu, nav.getLoader());

            LabelWidget actionButton = (LabelWidget) menu.getComponentById(11316);
            if (actionButton == null) {
                return;
            }

            // The button text depends only on flag 8192.
            if (!menu.hasFlag(8192)) {
                actionButton.setText("Tra");
            } else {
                actionButton.setText("\u0110\u00f3ng");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens screen 214 only when MenuItem.allItems has at least one entry. Otherwise it shows a
     * message and builds nothing.
     */
    public static void openServerList() {
        if (MenuItem.allItems == null || MenuItem.allItems.size() <= 0) {
            createHelpWindow("Kh\u00f4ng c\u00f3 danh s\u00e1ch server c\u00f3 th\u1ec3 v\u00e0o!");
            return;
        }
        MenuScreen menu = createScreen(214);

        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();

        LabelWidget serverLabel = (LabelWidget) menu.getComponentById(21401);
        if (serverLabel != null) {
            String label = MenuItem.getRootLabel();
            serverLabel.setText(label);
        }

        // If filling fails, the built screen is dropped without being pushed and without a
        // message.
        if (!fillServerList(menu, true)) {
            return;
        }
        pushScreen(menu);
    }

    /**
     * Fills the server list in one of two layouts. If list 21411 or 21412 exists, servers are
     * split between those two lists. Otherwise list 21402 gets a tree with the current server's
     * children listed under it. Returns false when a required component is missing or anything
     * throws.
     */
    public static boolean fillServerList(MenuScreen screen, boolean rebuild) {
        if (screen == null) {
            return false;
        }
        try {
            Vector items = MenuItem.allItems;

            ListMenu horizontalList = screen.findListById(21411);
            ListMenu verticalList = screen.findListById(21412);

            if (horizontalList != null || verticalList != null) {
                Widget comp1 = screen.getComponentById(21413);
                Widget comp2 = screen.getComponentById(21414);
                Widget comp3 = screen.getComponentById(21415);
                // Templates are chosen by level. Level 3 uses 21414, level 2 uses 21415, levels 4
                // and 6 use 21413, and any other level uses 21416. A missing template skips that
                // server.
                Widget comp4 = screen.getComponentById(21416);

                // The first two servers go to the horizontal list
                if (horizontalList != null) {
                    horizontalList.clearChildren();
                    for (int i = 0; i < items.size(); i++) {
                        // Only items 0 and 1 go to the horizontal list. With five servers, items 0
                        // and 1 go here and items 2 to 4 go to the vertical list.
                        if (i > 1) {
                            break;
                        }
                        MenuItem item;
                        if ((item = (MenuItem) items.elementAt(i)) == null) {
                            continue;
                        }

                        if (item.level == 3) {
                            if (comp2 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp2.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            // String id 21414 marks a horizontal entry, and 21415 below marks a
                            // vertical entry.
                            label.setStringId(21414);
                            horizontalList.addChild(label);
                        } else if (item.level == 2) {
                            if (comp3 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp3.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21414);
                            horizontalList.addChild(label);
                        } else if (item.level == 4 || item.level == 6) {
                            if (comp1 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp1.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21414);
                            horizontalList.addChild(label);
                        } else {
                            if (comp4 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp4.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21414);
                            horizontalList.addChild(label);
                        }
                    }

                    if (horizontalList.selected == null) {
                        // Clearing children removes the selection, so the old selectedIndex is
                        // selected again.
                        horizontalList.selectIndex(horizontalList.selectedIndex);
                    }
                }

                // All further servers go to the vertical list
                if (verticalList != null) {
                    // The selected entry's slot is saved before clearing, so the list can be
                    // scrolled back to it afterwards.
                    int diffY = 0;
                    if (verticalList.getSelectedEntry() != null) {
                        diffY = verticalList.getSelectedEntry().getSlot();
                    }

                    verticalList.clearChildren();

                    for (int i = 0; i < items.size(); i++) {
                        // Skips items 0 and 1, which the horizontal list already holds.
                        if (i <= 1) {
                            continue;
                        }
                        MenuItem item;
                        if ((item = (MenuItem) items.elementAt(i)) == null) {
                            continue;
                        }
                        if (item.level == 3) {
                            if (comp2 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp2.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21415);
                            verticalList.addChild(label);
                        } else if (item.level == 2) {
                            if (comp3 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp3.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21415);
                            verticalList.addChild(label);
                        } else if (item.level == 4 || item.level == 6) {
                            if (comp1 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp1.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21415);
                            verticalList.addChild(label);
                        } else {
                            if (comp4 == null) {
                                continue;
                            }
                            LabelWidget label = (LabelWidget) comp4.copy();
                            label.setItem(item);
                            label.setText(item.name);
                            label.setStringId(21415);
                            verticalList.addChild(label);
                        }
                    }

                    if (verticalList.selected == null) {
                        verticalList.selectIndex(verticalList.selectedIndex);
                    }

                    if (!rebuild) {
                        // Only when not rebuilding does the list scroll by minus the saved slot. A
                        // saved slot of 3 gives scrollBy(0, -3).
                        verticalList.scrollBy(0, -diffY);
                    }
                }

                // Returns true even if both lists end up empty.
                screen.centerRoot();
                return true;
            }

            ListMenu list = screen.findListById(21402);
            if (list == null) {
                return false;
            }

            // On a rebuild with no current server, the first server becomes current. An empty
            // vector throws here, and the catch returns false.
            if (rebuild && list.getItem() == null) {
                list.setItem(items.elementAt(0));
            }

            LayoutContainer listTemplate = (LayoutContainer) screen.getComponentById(21403);
            if (listTemplate == null) {
                return false;
            }

            LayoutContainer listChildTemplate = (LayoutContainer) screen.getComponentById(21407);
            if (listChildTemplate == null) {
                return false;
            }

            int diffY = 0;
            if (list.getSelectedEntry() != null) {
                diffY = list.getSelectedEntry().getSlot();
            }
            list.clearChildren();
            for (int i = 0; i < items.size(); i++) {
                MenuItem item;
                if ((item = (MenuItem) items.elementAt(i)) == null) {
                    continue;
                }
                LayoutContainer comp = (LayoutContainer) listTemplate.copy();
                comp.setItem(item);

                // Children are found by kind. 21404 gets the name plus its tag label, 21405 the
                // grade and 21406 the description.
                LabelWidget nameComp = (LabelWidget) comp.findChildByKind(21404);
                if (nameComp != null) {
                    nameComp.setText(item.name + item.getTagLabel());
                }

                LabelWidget levelComp = (LabelWidget) comp.findChildByKind(21405);
                if (levelComp != null) {
                    levelComp.setText(item.grade + "");
                }

                LabelWidget descriptionComp = (LabelWidget) comp.findChildByKind(21406);
                if (descriptionComp != null) {
                    descriptionComp.setText(item.getDescription());
                }

                list.addChild(comp);
                // The selected server also lists its sub-servers below it
                if (item.sameIdAs(list.getItem())) {
                    list.setSelected(comp);
                    Vector childVector;
                    // Children are listed only for a non-leaf server with a non-empty child
                    // vector. Null children are skipped.
                    if (!item.isLeaf() && (childVector = item.getChildren()) != null && childVector.size() > 0) {
                        for (int c = 0; c < childVector.size(); c++) {
                            MenuItem child;
                            if ((child = (MenuItem) childVector.elementAt(c)) == null) {
                                continue;
                            }
                            LayoutContainer childComp = (LayoutContainer) listChildTemplate.copy();
                            childComp.setItem(child);

                            LabelWidget nameCompThree = (LabelWidget) childComp.findChildByKind(21408);
                            if (nameCompThree != null) {
                                nameCompThree.setText(child.name);
                            }

                            // descriptionComp is reused here for the child row's description, kind
                            // 21409.
                            descriptionComp = (LabelWidget) childComp.findChildByKind(21409);
                            if (descriptionComp != null) {
                                descriptionComp.setText(child.getDescription());
                            }

                            list.addChild(childComp);
                        }
                    }
                }
            }

            if (list.selected == null) {
                list.selectIndex(list.selectedIndex);
            }

            screen.centerRoot();

            // As in the split layout, the old scroll position is restored only when not
            // rebuilding.
            if (!rebuild) {
                list.scrollBy(0, -diffY);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the achievements of target in screen 206. sub selects flag 2 and otherwise flag 1. If
     * list 20606 is missing, it returns without pushing.
     */
    public static void showAchievement(Unit target, boolean sub) {
        if (target == null) {
            return;
        }
        MenuScreen menu = createScreen(206);
        PageNavigator nav = PageNavigator.create(menu);
        LayoutContainer list = menu.findListById(20606);
        if (list == null) {
            return;
        }
        // The page size equals the number of rows in the template list, so one page fills the list
        // exactly.
        nav.setItemsPerPage(list.childCount());
        Achievement achievement = new Achievement();
        achievement.setSerial(target.getId());
        if (sub) {
            achievement.setFlag((byte) 2);
        } else {
            achievement.setFlag((byte) 1);
        }
        nav.setIndex(achievement);
        // The page is loaded before the title is set and before refreshAchievements2 reads the
        // index.
        nav.loadPage();
        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();
        LabelWidget title = (LabelWidget) menu.getComponentById(20601);
        if (title != null) {
            // The target's name replaces the %U placeholder in the title text.
            title.setText(GameUtils.fillPlaceholder("Th\u00e0nh t\u1ef1u c\u1ee7a %U", target.getName()));
        }

        refreshAchievements2(menu);
        pushScreen(menu);
    }

    /**
     * Fills the info label and each achievement row from the navigator's index. A null navigator,
     * index or list ends the refresh, and exceptions are swallowed.
     */
    public static void refreshAchievements2(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageNavigator nav = menu.getView();
            if (nav == null) {
                return;
            }
            Achievement index = nav.getIndex();
            if (index == null) {
                return;
            }

            LabelWidget infoLabel = (LabelWidget) menu.getComponentById(20604);
            if (infoLabel != null && index != null) {
                // Index kind 1 gets one label text, and every other kind gets the other.
                if (index.kind == 1) {
                    infoLabel.setText("M\u1ecdi th\u00e0nh t\u1ef1u");
                } else {
                    infoLabel.setText("So th\u00e0nh t\u1ef1u");
                }
            }

            ListMenu optionList = menu.findListById(20610);
            if (optionList != null && optionList.selected == null) {
                optionList.selectIndex(0);
            }

            ListMenu achievementList = menu.findListById(20606);
            if (achievementList == null) {
                return;
            }
            if (achievementList.selected == null) {
                achievementList.selectIndex(0);
            }

            for (int i = 0; i < achievementList.childCount(); i++) {
                LayoutContainer row = (LayoutContainer) achievementList.childAt(i);
                if (row == null) {
                    continue;
                }
                // Row i shows sub-achievement i. A null result leaves both the label and the
                // points text empty.
                Achievement item = index.getSubAchievement(i);
                row.setItem(item);
                LabelWidget label = (LabelWidget) row.findChildByKind(20608);
                if (label != null) {
                    label.setText(item != null ? item.getLabel() : "");
                }
                LabelWidget point = (LabelWidget) row.findChildByKind(20609);
                if (point != null) {
                    // The points text puts the item's level in place of %U.
                    point.setText(item != null ? (GameUtils.fillPlaceholder("%U \u0111i\u1ec3m", item.getLevel() + "")) : "");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens title screen 91 on the root from Achievement.create(). If that is null, it shows a
     * message and opens nothing.
     */
    public static void hideAll() {
        Achievement root = Achievement.create();
        if (root == null) {
            createHelpWindow("Kh\u00f4ng th\u1ec3 nh\u1eadn d\u1eef li\u1ec7u qu\u1ea3n l\u00fd danh hi\u1ec7u!");
            return;
        }
        MenuScreen menu = createScreen(91);
        PageNavigator nav = PageNavigator.create(menu);
        nav.setIndex(root);
        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();
        refreshTitles(menu);
        pushScreen(menu);
    }

    /**
     * Writes the root's title, category, rank text and point into labels 9101 to 9106, then fills
     * one row per rank in list 9103. Exceptions are swallowed, so a null index stops the refresh
     * at its first label write.
     */
    public static void refreshTitles(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageNavigator nav = menu.getView();
            if (nav == null) {
                return;
            }
            Achievement index;
            index = nav.getIndex();
            ListMenu unitList = menu.findListById(240);
            if (unitList != null && unitList.selected == null) {
                unitList.selectIndex(0);
            }

            LabelWidget label = (LabelWidget) menu.getComponentById(9101);
            if (label != null) {
                label.setText(index.getTitle());
            }

            label = (LabelWidget) menu.getComponentById(9104);
            if (label != null) {
                label.setText(index.getCategory() + "");
            }

            label = (LabelWidget) menu.getComponentById(9105);
            if (label != null) {
                label.setText(index.getRankText());
            }

            label = (LabelWidget) menu.getComponentById(9106);
            if (label != null) {
                label.setText(index.getPoint() + "");
            }

            ListMenu actionList = menu.findListById(9103);
            if (actionList == null) {
                return;
            }
            if (actionList.selected == null) {
                actionList.selectIndex(0);
            }

            for (int i = 0; i < actionList.childCount(); i++) {
                LayoutContainer row = (LayoutContainer) actionList.childAt(i);
                // Each row carries its rank value as a boxed Integer, so a row can be mapped back
                // to its rank.
                row.setItem(new Integer(Achievement.getRank(i)));

                label = (LabelWidget) row.findChildByKind(9108);
                if (label != null) {
                    label.setText(Achievement.getRankName(i));
                }
                label = (LabelWidget) row.findChildByKind(9109);
                if (label != null) {
                    label.setText(index.formatStat(i));
                }
                CountCell cell = (CountCell) row.findChildByKind(9110);
                if (cell != null) {
                    // Count cell 9110 shows the first stat for rank i.
                    cell.setCount(index.getFirstStat(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens rank window 92 for level, with one cached page for each header tab. A null level opens
     * nothing, and a missing header list or list 9201 returns without pushing.
     */
    public static void openRankWindow(Achievement level, MenuScreen parent) {
        if (level == null) {
            return;
        }
        MenuScreen menu = createScreen(92);
        menu.panentInfo = parent;
        PageNavigator nav = PageNavigator.create(menu).setIndex(level);
        // The navigator starts at page size 0 and page 0, with the page count taken from the
        // level's achievement id.
        nav.pageSize = 0;
        nav.pageNumber = 0;
        nav.pageCount = level.getAchievementId();
        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutContainer headerList = menu.findListById(240);
        if (headerList == null) {
            return;
        }

        // Without a value for the last entry the first header tab is dropped
        int rank = level.getFirstStat(level.getAchievementId() - 1);
        if (rank <= 0) {
            headerList.removeChild(headerList.childAt(0), false);
        }

        LayoutContainer list = menu.findListById(9201);
        if (list == null) {
            return;
        }
        int count = list.childCount();
        for (int i = 0; i < headerList.childCount(); i++) {
            // Each remaining tab gets a cached page keyed by the rank decoded from its code, sized
            // to the row count of list 9201.
            nav.addCachedPage(Achievement.rankFromCode(headerList.childAt(i).getCode()), count, 0, null);
        }

        // resetRank true makes the refresh show the cached page of the selected tab instead of
        // reading data.
        refreshRankEntries(menu, (Vector) null, true);
        pushScreen(menu);
    }

    /**
     * Works in two modes. With resetRank, it enables button 9202 only for rank 1, stores the rank
     * as the page size and shows that rank's cached page. Without it, rows of list 9201 are filled
     * from data. Exceptions are swallowed.
     */
    public static void refreshRankEntries(MenuScreen menu, Vector data, boolean resetRank) {
        if (menu == null) {
            return;
        }
        try {
            PageNavigator nav = menu.getView();
            if (nav == null) {
                return;
            }

            ListMenu headerList = menu.findListById(240);
            if (headerList == null) {
                return;
            }

            if (headerList.selected == null) {
                headerList.selectIndex(0);
            }
            // The rank comes from the selected header tab's code, which is why a tab is selected
            // first.
            int rank = Achievement.rankFromCode(headerList.selected.getCode());

            ListMenu actionList = menu.findListById(9201);
            if (actionList == null) {
                return;
            }

            if (actionList.selected == null) {
                actionList.selectIndex(0);
            }

            if (!resetRank) {
                for (int i = 0; i < actionList.childCount(); i++) {
                    Achievement entry = null;
                    // Rows past the end of data get a null entry, so their labels are blanked.
                    if (!MathUtil.isIndexBeyond(i, data)) {
                        entry = (Achievement) data.elementAt(i);
                    }
                    LayoutContainer row = (LayoutContainer) actionList.childAt(i);
                    row.setItem(entry);
                    LabelWidget label = (LabelWidget) row.findChildByKind(9204);
                    if (label != null) {
                        label.setText(entry != null ? entry.getLabel() : "");
                    }
                    label = (LabelWidget) row.findChildByKind(9205);
                    if (label != null) {
                        label.setText(entry != null ? entry.getShownName() : "");
                    }
                    CountCell cell = (CountCell) row.findChildByKind(9206);
                    if (cell != null) {
                        // A cell is active only for a non-null, unclaimed entry. Its count is set
                        // only for non-null entries, so a blank row keeps its previous count.
                        cell.setActive(entry != null && !entry.isClaimed());
                        if (entry != null) {
                            cell.setCount(entry.getLevel());
                        }
                    }
                }
            } else {
                Widget button = menu.getComponentById(9202);
                if (button != null) {
                    button.setActive(rank == 1);
                }
                nav.pageSize = rank;
                nav.showCachedPage(rank, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens team screen 112 after a session check, with the page size set to the list's row count.
     * If no page loads, it shows a message and pushes nothing. It calls no refresh method.
     */
    public static void openTeamWindow() {
        if (!SessionChecker.checkSession()) {
            return;
        }

        MenuScreen menu = createScreen(112);

        PageNavigator nav = PageNavigator.create(menu);
        menu.actionHandler = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutContainer unitList = menu.findListById(11201);
        if (unitList == null) {
            return;
        }
        nav.setItemsPerPage(unitList.childCount());
        if (!nav.loadPage()) {
            createHelpWindow("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        pushScreen(menu);
    }
}
