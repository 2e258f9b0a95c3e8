package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and refreshes the game's menu screens. Each open* method creates a screen from a numeric
 * layout id, fills it and pushes it onto the screen stack; the matching refresh* method rereads
 * the screen's data into its widgets and can be called again later.
 */
public final class MenuScreen {
    private static int[][] layoutData;
    private static String[] layoutKeys;
    private static int[][] styleData;
    private static String[] styleKeys;
    private static int[][] boundsData;
    private static Vector screenList;
    private Group container;
    private Hashtable attributes;
    private Vector items = new Vector();
    private MenuScreen parent;
    private MenuScreen parent2;
    private Widget cursor;
    byte kind = (byte)-1;
    private Handler controller;
    private Object payload;
    private int counter = 0;
    private int flags2;
    private int flags3;

    public static MenuScreen openTradeWindow(byte kind, MenuScreen caller, Object action) {
        if (!ConnectionGate.canStart()) {
            return null;
        }
        // Layout 96 may lack the slot group with id 44; in that case it is borrowed from layout 2
        // below.
        MenuScreen menu = createScreen(96);
        menu.kind = kind;
        menu.parent = caller;
        menu.container.setItem(AccountManager.player);
        Group slots = (Group)menu.getWidget(44);
        if (slots == null) {
            // copy the widgets this screen lacks from screen 2
            MenuScreen tmp = createScreen(2);
            Enumeration keys = tmp.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer widget_id = (Integer)keys.nextElement();
                // Widgets the screen already has are kept, so only ids missing from layout 96 are
                // copied from the temporary screen.
                if (menu.attributes.get(widget_id) != null) continue;
                menu.addWidget((Widget)tmp.attributes.get(widget_id));
            }
            slots = (Group)menu.getWidget(44);
            // The slot group may still be absent after the copy. The screen is then returned
            // without being pushed or given a controller, so the caller gets a half-built menu
            // rather than null.
            if (slots == null) {
                MenuScreen.showError("Container thao t\u00e1c t\u00fai kh\u00f4ng t\u1ed3n t\u1ea1i!");
                return menu;
            }
            // The borrowed slot group has to be attached to the container, or it is registered but
            // never drawn.
            menu.container.addItem(slots);
        }
        TextView title = (TextView)menu.getWidget(9601);
        TextView bt = (TextView)menu.getWidget(38);
        if (kind == 0) {
            if (title != null) {
                title.setText("Ch\u1ecdn \u0111\u00ednh k\u00e8m th\u01b0 ");
            }
            if (bt != null) {
                bt.setText("Th\u00eam");
                bt.setIndex(11150);
            }
            // The inventory is prepared before any slot is marked, so marks set below are applied
            // to the prepared state.
            Inventory.prepare(AccountManager.player, 1);
            if (action != null) {
                // For kind 0, a non-null action must be a GameItem array. Null entries are
                // skipped. Every other entry's slotIndex has to name an existing inventory slot,
                // because getItem is used without a null check.
                GameItem[] parts = (GameItem[])action;
                GameItem item = null;
                for (int i = 0; parts != null && i < parts.length; ++i) {
                    if ((item = parts[i]) == null) continue;
                    int slot = (int)item.slotIndex;
                    AccountManager.player.inventory.getItem(slot).setMarked(true);
                }
            }
        } else if (kind == 1) {
            if (title != null) {
                String str = "Ta mu\u1ed1n cung \u1ee9ng v\u1eadt ph\u1ea9m";
                title.setText(str);
            }
        } else if (kind == 2) {
            if (title != null) {
                title.setText("Th\u00eam v\u1eadt ph\u1ea9m");
            }
            if (bt != null) {
                bt.setText("Th\u00eam");
                bt.setIndex(11150);
            }
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        // Passing true makes updateSelection redraw the slots for the current player before the
        // screen is shown.
        MenuScreen.updateSelection(menu, true);
        MenuScreen.push(menu);
        return menu;
    }

    /**
     * Updates the description box (9602) for the item selected in list 34. It returns quietly if
     * the menu or either widget is missing. Any exception, including a list that still has no
     * selection after setMinWidth(0), is swallowed.
     */
    public static void updateSelection(MenuScreen menu, boolean reset) {
        if (menu == null) {
            return;
        }
        try {
            ScrollList shortcuts = (ScrollList)menu.getWidget(34);
            if (shortcuts == null) {
                return;
            }
            if (shortcuts.selected == null) {
                // With no current selection, this selects from index 0 so that the selected read
                // below has something to work with.
                shortcuts.setMinWidth(0);
            }
            if (reset) {
                MenuScreen.refreshSlots(menu, AccountManager.player);
            }
            GameItem item = (GameItem)shortcuts.selected.getData();
            TextBox view = (TextBox)menu.getWidget(9602);
            if (view == null) {
                return;
            }
            String desc = "";
            if (item != null) {
                // The text is wrapped to the box width less 14, leaving room for the box's inner
                // margin. For example, a 200-wide box wraps at 198, but only if 14 pixels of
                // padding are assumed; the code fixes only the subtraction.
                desc = item.describe(AccountManager.player, view.getWidth() - 14, true);
            }
            view.setText(desc);
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Opens a storage screen for filter. The kind values are: 0 and 3 personal, 1 national, 2
     * national welfare, 4 and 5 VIP. Kinds 0 and 4 load data first and abort on failure; kinds 3
     * and 5 show the same titles without loading.
     */
    public static MenuScreen openStorage(byte kind, Player2 filter) {
        if (filter == null || filter.inventory == null) {
            return null;
        }
        MenuScreen menu = createScreen(95);
        menu.kind = kind;
        menu.container.setItem(filter);
        Paginator p = Paginator.create(menu);
        p.setSelector(filter);
        // Flag 8192 is cleared on open. refreshStorage reads it both to choose the button label
        // and to decide how each slot is filled.
        menu.setFlag(false, 8192);
        // The Nation store is set on the paginator before the kind checks, so refreshStorage can
        // always read it through p.getStore().
        Nation ns = new Nation(AccountManager.player.getNation());
        p.setStore(ns);
        Group slots = (Group)menu.getWidget(44);
        if (slots == null) {
            // copy the widgets this screen lacks from screen 2
            MenuScreen tmp = createScreen(2);
            Enumeration keys = tmp.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer id = (Integer)keys.nextElement();
                if (menu.attributes.get(id) != null) continue;
                menu.addWidget((Widget)tmp.attributes.get(id));
            }
            slots = (Group)menu.getWidget(44);
            if (slots == null) {
                MenuScreen.showError("Container t\u00fai kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
                // Unlike openTradeWindow, a missing slot group here aborts with null and the
                // screen is never pushed.
                return null;
            }
            menu.container.addItem(slots);
        }
        TextView title = (TextView)menu.getWidget(9504);
        if (title == null) {
            MenuScreen.showError("Ti\u00eau \u0111\u1ec1 kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
            return null;
        }
        if (kind == 0) {
            if (!AccountManager.loadPotentialList(filter)) {
                MenuScreen.showError("M\u1edf kho th\u1ea5t b\u1ea1i!");
                return null;
            }
            String str = "Kho c\u00e1 nh\u00e2n";
            title.setText(str);
        } else if (kind == 3) {
            String str = "Kho c\u00e1 nh\u00e2n";
            title.setText(str);
        } else if (kind == 1) {
            // National access checks can refuse silently: null comes back without any error
            // message.
            if (!ns.canAccess(false)) {
                return null;
            }
            String str = "Kho qu\u1ed1c gia";
            title.setText(str);
        } else if (kind == 2) {
            if (!ns.canAccess(true)) {
                return null;
            }
            String str = "Ph\u00fac l\u1ee3i qu\u1ed1c gia";
            title.setText(str);
        } else if (kind == 4) {
            String str = "Kho VIP";
            if (!AccountManager.loadItems(filter)) {
                return null;
            }
            title.setText(str);
        } else if (kind == 5) {
            String str = "Kho VIP";
            title.setText(str);
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        // The item request goes out before the first refresh, and the refresh draws whatever data
        // is available at that moment.
        AccountManager.requestItems(filter.getLoadedEvents());
        MenuScreen.refreshStorage(menu, true);
        MenuScreen.push(menu);
        return menu;
    }

    /**
     * Redraws every slot of storage list 9502 from the store that matches menu.kind. It returns
     * silently on any missing piece, and any exception is swallowed without a message.
     */
    public static void refreshStorage(MenuScreen menu, boolean reset) {
        if (menu == null) {
            return;
        }
        try {
            byte kind = menu.kind;
            Paginator p = (Paginator)menu.payload;
            if (p == null) {
                return;
            }
            Player2 filter = p.getFilter();
            if (filter == null) {
                return;
            }
            Nation ns = p.getStore();
            if (ns == null) {
                return;
            }
            ScrollList shortcuts = (ScrollList)menu.getWidget(9502);
            if (shortcuts == null) {
                return;
            }
            DBSprite badge = null;
            // The layout holds 60 national slots. On a reset of kind 1, one copy of template 9503
            // is appended for each slot above 60. For example, slotCount 75 adds 15 copies. This
            // runs only on reset, so repeated refreshes do not keep appending.
            if (reset && kind == 1 && (badge = (DBSprite)menu.getWidget(9503)) != null && ns.slotCount > 60) {
                for (int i = 60; i < ns.slotCount; ++i) {
                    shortcuts.addItem((DBSprite)badge.copy());
                }
                // The list is reset after appending so that the new children are taken into its
                // layout.
                shortcuts.reset();
            }
            boolean unlocked = false;
            GameItem item = null;
            int cmd = 0;
            // The child index maps directly to a store position. For example, personal child 5 is
            // inventory slot 95 and VIP child 5 is slot 155, while national child 5 is store index
            // 5.
            for (int i = 0; i < shortcuts.getChildCount(); ++i) {
                badge = (DBSprite)shortcuts.getChild(i);
                unlocked = false;
                item = null;
                // personal storage slots start at 90, VIP storage slots at 150
                if (kind == 0 || kind == 3) {
                    cmd = 90 + i;
                    unlocked = filter.inventory.isSlotOpen(cmd);
                    item = filter.inventory.getItem(cmd);
                } else if (kind == 1 || kind == 2) {
                    unlocked = ns.isSlotOccupied(i);
                    item = ns.getItemAt(i);
                } else if (kind == 4 || kind == 5) {
                    cmd = 150 + i;
                    unlocked = filter.inventory.isExtraSlotOpen(cmd);
                    item = filter.inventory.getItem(cmd);
                }
                // A locked slot only gets the badge shown, and its item, if any, is not drawn.
                if (!unlocked) {
                    badge.setShowBadge(true);
                    continue;
                }
                MenuScreen.fillItemSlot(item, badge, menu.hasFlag(8192));
            }
            if (reset) {
                shortcuts.setMinWidth(0);
                shortcuts.setActive(true);
                shortcuts.setScrollable(true);
                MenuScreen.updateItemLabel(menu, shortcuts.selected);
            }
            // This uses the paginator's filter rather than the current player, so the slots shown
            // belong to the storage owner.
            MenuScreen.refreshSlots(menu, p.getFilter());
            TextView view = (TextView)menu.getWidget(11316);
            if (view == null) {
                return;
            }
            // The button text follows flag 8192, the same flag that was passed to fillItemSlot
            // above.
            if (!menu.hasFlag(8192)) {
                view.setText("Tra");
            } else {
                view.setText("\u0110\u00f3ng");
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * This requires a non-empty TreeItem.cache. Otherwise an error is shown and no screen is
     * created.
     */
    public static void openServerList() {
        if (TreeItem.cache == null || TreeItem.cache.size() <= 0) {
            MenuScreen.showError("Kh\u00f4ng c\u00f3 danh s\u00e1ch server c\u00f3 th\u1ec3 v\u00e0o!");
            return;
        }
        MenuScreen menu = createScreen(214);
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        TextView header = (TextView)menu.getWidget(21401);
        if (header != null) {
            header.setText(TreeItem.getGroupLabel());
        }
        // If the list cannot be filled, the screen is built but never pushed.
        if (!MenuScreen.fillServerList(menu, true)) {
            return;
        }
        MenuScreen.push(menu);
    }

    /**
     * Fills the server screen. Layouts that have list 21411 or 21412 use a two-list form;
     * otherwise a tree list 21402 is used. Returns false on any missing widget or exception.
     */
    public static boolean fillServerList(MenuScreen menu, boolean reset) {
        if (menu == null) {
            return false;
        }
        try {
            Vector servers = TreeItem.cache;
            ScrollList options = menu.getList(21411);
            ScrollList latest = menu.getList(21412);
            if (options != null || latest != null) {
                TextView source = null;
                Widget optionTUnit = menu.getWidget(21413);
                Widget hotTUnit = menu.getWidget(21414);
                Widget latestTUnit = menu.getWidget(21415);
                Widget normalTUnit = menu.getWidget(21416);
                if (options != null) {
                    options.clear();
                    // the first two servers go to the upper list
                    for (int i = 0; i < servers.size() && i <= 1; ++i) {
                        TreeItem server = (TreeItem)servers.elementAt(i);
                        if (server == null) continue;
                        // Rank picks the row template: 3 uses the hot template, 2 the latest
                        // template, 4 or 6 the option template, and any other rank the normal
                        // template. A missing template drops that server from the list.
                        if (server.rank == 3) {
                            if (hotTUnit == null) continue;
                            source = (TextView)hotTUnit.copy();
                        } else if (server.rank == 2) {
                            if (latestTUnit == null) continue;
                            source = (TextView)latestTUnit.copy();
                        } else if (server.rank == 4 || server.rank == 6) {
                            if (optionTUnit == null) continue;
                            source = (TextView)optionTUnit.copy();
                        } else {
                            if (normalTUnit == null) continue;
                            source = (TextView)normalTUnit.copy();
                        }
                        source.setItem(server);
                        source.setText(server.name);
                        source.setIndex(21414);
                        options.addItem(source);
                    }
                    if (options.selected == null) {
                        options.setMinWidth(options.index);
                    }
                }
                if (latest != null) {
                    // The scroll offset is saved before clear() discards the old selection, so a
                    // non-reset refresh can restore the position.
                    int x = 0;
                    if (latest.getSelected() != null) {
                        x = latest.getSelected().getCount();
                    }
                    latest.clear();
                    for (int i = 0; i < servers.size(); ++i) {
                        if (i <= 1 || (servers.elementAt(i)) == null) continue;
                        TreeItem server = (TreeItem)servers.elementAt(i);
                        if (server.rank == 3) {
                            if (hotTUnit == null) continue;
                            source = (TextView)hotTUnit.copy();
                        } else if (server.rank == 2) {
                            if (latestTUnit == null) continue;
                            source = (TextView)latestTUnit.copy();
                        } else if (server.rank == 4 || server.rank == 6) {
                            if (optionTUnit == null) continue;
                            source = (TextView)optionTUnit.copy();
                        } else {
                            if (normalTUnit == null) continue;
                            source = (TextView)normalTUnit.copy();
                        }
                        source.setItem(server);
                        source.setText(server.name);
                        source.setIndex(21415);
                        latest.addItem(source);
                    }
                    if (latest.selected == null) {
                        latest.setMinWidth(latest.index);
                    }
                    if (!reset) {
                        latest.moveTo(0, -x);
                    }
                }
                menu.center();
                return true;
            }
            ScrollList list = menu.getList(21402);
            if (list == null) {
                return false;
            }
            // On a reset with no group chosen yet, the first server is expanded by default. An
            // empty cache would throw here, which the catch turns into false.
            if (reset && list.getData() == null) {
                list.setItem(servers.elementAt(0));
            }
            Group ul1 = (Group)menu.getWidget(21403);
            if (ul1 == null) {
                return false;
            }
            Group ul2 = (Group)menu.getWidget(21407);
            if (ul2 == null) {
                return false;
            }
            int x = 0;
            if (list.getSelected() != null) {
                x = list.getSelected().getCount();
            }
            list.clear();
            for (int i = 0; i < servers.size(); ++i) {
                TreeItem server = (TreeItem)servers.elementAt(i);
                if (server == null) continue;
                Group item = (Group)ul1.copy();
                item.setItem(server);
                TextView view2 = (TextView)item.getChildByKind(21404);
                if (view2 != null) {
                    view2.setText(server.name + server.getTooltip());
                }
                TextView view = (TextView)item.getChildByKind(21405);
                if (view != null) {
                    view.setText(server.tier + "");
                }
                if ((view = (TextView)item.getChildByKind(21406)) != null) {
                    view.setText(server.getDescription());
                }
                list.addItem(item);
                // The row of the chosen group is replaced by its children, which are listed right
                // at that point. Leaf servers and servers without children just lose their row.
                if (!server.matches(list.getData())) continue;
                list.removeItem(item);
                // the chosen group lists its servers right below it
                Vector children;
                if (server.isLeaf() || (children = server.getChildren()) == null || children.size() <= 0) continue;
                for (int j = 0; j < children.size(); ++j) {
                    TreeItem child = (TreeItem)children.elementAt(j);
                    if (child == null) continue;
                    Group subItem = (Group)ul2.copy();
                    subItem.setItem(child);
                    view = (TextView)subItem.getChildByKind(21408);
                    if (view != null) {
                        view.setText(child.name);
                    }
                    if ((view = (TextView)subItem.getChildByKind(21409)) != null) {
                        view.setText(child.getDescription());
                    }
                    list.addItem(subItem);
                }
            }
            if (list.selected == null) {
                list.setMinWidth(list.index);
            }
            menu.center();
            if (!reset) {
                // A negative offset scrolls back to where the list was before it was rebuilt.
                list.moveTo(0, -x);
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static void openAchievement(Actor parent, boolean completeOnly) {
        if (parent == null) {
            return;
        }
        MenuScreen menu = MenuScreen.createScreen(206);
        Paginator p = Paginator.create(menu);
        Group slots = menu.getList(20606);
        if (slots == null) {
            return;
        }
        // The page size equals the number of rows in list 20606, so one page fills the visible
        // rows exactly.
        p.setPageSize(slots.getChildCount());
        Achievement selector = new Achievement();
        selector.setAchievementId(parent.getId());
        if (completeOnly) {
            // Mode 2 lists only completed achievements and mode 1 lists all of them.
            selector.setMode((byte)2);
        } else {
            selector.setMode((byte)1);
        }
        p.setAchievement(selector);
        p.update();
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        TextView title = (TextView)menu.getWidget(20601);
        if (title != null) {
            title.setText(GameUtil.fillPlaceholder("Th\u00e0nh t\u1ef1u c\u1ee7a %U", parent.getName()));
        }
        MenuScreen.refreshAchievement(menu);
        MenuScreen.push(menu);
    }

    public static void refreshAchievement(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator p = menu.getPaginator();
            if (p == null) {
                return;
            }
            Achievement a = p.getSelector();
            if (a == null) {
                return;
            }
            TextView view = (TextView)menu.getWidget(20604);
            if (view != null && a != null) {
                if (a.kind == 1) {
                    view.setText("M\u1ecdi th\u00e0nh t\u1ef1u");
                } else {
                    view.setText("So th\u00e0nh t\u1ef1u");
                }
            }
            ScrollList shortcuts = menu.getList(20610);
            if (shortcuts != null && shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            if ((shortcuts = menu.getList(20606)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            for (int i = 0; i < shortcuts.getChildCount(); ++i) {
                Group item = (Group)shortcuts.getChild(i);
                if (item == null) continue;
                // Rows with no matching sub item are cleared with empty text rather than hidden.
                Achievement child = a.getSubItem(i);
                item.setItem(child);
                view = (TextView)item.getChildByKind(20608);
                if (view != null) {
                    view.setText(child != null ? child.getDisplayName() : "");
                }
                if ((view = (TextView)item.getChildByKind(20609)) == null) continue;
                view.setText(child != null ? GameUtil.fillPlaceholder("%U \u0111i\u1ec3m", child.getLevel() + "") : "");
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openTitleList() {
        Achievement p = Achievement.load();
        if (p == null) {
            MenuScreen.showError("Kh\u00f4ng th\u1ec3 nh\u1eadn d\u1eef li\u1ec7u qu\u1ea3n l\u00fd danh hi\u1ec7u!");
            return;
        }
        MenuScreen menu = MenuScreen.createScreen(91);
        Paginator p2 = Paginator.create(menu);
        p2.setAchievement(p);
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        MenuScreen.refreshTitleList(menu);
        MenuScreen.push(menu);
    }

    public static void refreshTitleList(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator p = menu.getPaginator();
            if (p == null) {
                return;
            }
            Achievement a = p.getSelector();
            ScrollList shortcuts = menu.getList(240);
            if (shortcuts != null && shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            Group ul = null;
            TextView view = (TextView)menu.getWidget(9101);
            if (view != null) {
                // No null check is made on a. A null selector throws here, and the exception is
                // swallowed with the screen left partly filled.
                view.setText(a.getSelectedTitle());
            }
            if ((view = (TextView)menu.getWidget(9104)) != null) {
                view.setText(a.getTier() + "");
            }
            if ((view = (TextView)menu.getWidget(9105)) != null) {
                view.setText(a.getServerLabel());
            }
            if ((view = (TextView)menu.getWidget(9106)) != null) {
                view.setText(a.getSequence() + "");
            }
            if ((shortcuts = menu.getList(9103)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            for (int i = 0; i < shortcuts.getChildCount(); ++i) {
                ul = (Group)shortcuts.getChild(i);
                // Each row stores its category id as an Integer, and this is what later selection
                // handling reads.
                ul.setItem(new Integer(Achievement.getCategoryId(i)));
                if ((view = (TextView)ul.getChildByKind(9108)) != null) {
                    view.setText(Achievement.getCategoryName(i));
                }
                if ((view = (TextView)ul.getChildByKind(9109)) != null) {
                    view.setText(a.getStatText(i));
                }
                DBSprite badge = (DBSprite)ul.getChildByKind(9110);
                if (badge == null) continue;
                badge.setCount(a.getBaseStat(i));
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openTitleLinked(Achievement parent, MenuScreen caller) {
        if (parent == null) {
            return;
        }
        MenuScreen menu = MenuScreen.createScreen(92);
        menu.parent = caller;
        Paginator p = Paginator.create(menu).setAchievement(parent);
        p.itemId = 0;
        p.command = 0;
        p.kind = parent.getGroupId();
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        Group itemList = menu.getList(240);
        if (itemList == null) {
            return;
        }
        // When the base stat for the group (groupId - 1) is not positive, the first tab is
        // removed. Tab ranks are read only after that removal.
        int max_value = parent.getBaseStat(parent.getGroupId() - 1);
        if (max_value <= 0) {
            itemList.removeChild(itemList.getChild(0), false);
        }
        Group menuList = menu.getList(9201);
        if (menuList == null) {
            return;
        }
        int sz = menuList.getChildCount();
        for (int i = 0; i < itemList.getChildCount(); ++i) {
            // One paginator entry is added per remaining tab, sized to the row count of list 9201.
            p.addEntry(Achievement.toRank(itemList.getChild(i).getIndex()), sz, 0, null);
        }
        MenuScreen.refreshTitleSlots(menu, (Vector)null, true);
        MenuScreen.push(menu);
    }

    public static void refreshTitleSlots(MenuScreen menu, Vector entries, boolean sync) {
        if (menu == null) {
            return;
        }
        try {
            Paginator p = menu.getPaginator();
            if (p == null) {
                return;
            }
            ScrollList shortcuts = menu.getList(240);
            if (shortcuts == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            // Tab list 240 must end up with a selection, because its index picks the rank whose
            // data is loaded or drawn.
            int required = Achievement.toRank(shortcuts.selected.getIndex());
            if ((shortcuts = menu.getList(9201)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.setMinWidth(0);
            }
            // In the sync pass nothing is drawn. The rank is recorded, cached data is requested,
            // and the method returns. Slot button 9202 is enabled only for rank 1.
            if (sync) {
                Widget w = menu.getWidget(9202);
                if (w != null) {
                    w.setFocusable(required == 1);
                }
                p.itemId = required;
                p.loadCached(required, false);
                return;
            }
            Achievement a = null;
            Group item = null;
            TextView view = null;
            DBSprite badge = null;
            for (int i = 0; i < shortcuts.getChildCount(); ++i) {
                a = null;
                // entries may be null or shorter than the row count, and Util.isEmptySlot gates
                // the elementAt call.
                if (!Util.isEmptySlot(i, entries)) {
                    a = (Achievement)entries.elementAt(i);
                }
                item = (Group)shortcuts.getChild(i);
                item.setItem(a);
                view = (TextView)item.getChildByKind(9204);
                if (view != null) {
                    view.setText(a != null ? a.getDisplayName() : "");
                }
                if ((view = (TextView)item.getChildByKind(9205)) != null) {
                    view.setText(a != null ? a.getDescription() : "");
                }
                if ((badge = (DBSprite)item.getChildByKind(9206)) == null) continue;
                // The claim badge is focusable only for an achievement that has not been rewarded.
                badge.setFocusable(a != null && !a.isRewarded());
                if (a == null) continue;
                badge.setCount(a.getLevel());
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openTeamWindow() {
        if (!ConnectionGate.canStart()) {
            return;
        }
        MenuScreen menu = MenuScreen.createScreen(112);
        Paginator p = Paginator.create(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        Group itemList = menu.getList(11201);
        if (itemList == null) {
            return;
        }
        p.setPageSize(itemList.getChildCount());
        // A paginator update that returns false means there are no teams to show. An error is
        // shown and the screen is not pushed.
        if (!p.update()) {
            MenuScreen.showError("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        MenuScreen.push(menu);
    }

}
