package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen
{
    private static Widget currentItem;

    private static int[][] slotTable;

    private static String[] actionLabels;

    private static Vector pending;

    byte kind = -1;

    private static int[][] altCoordTable;

    private static int[][] flagTable;

    private int counter = 0;

    private Group container;

    private Hashtable attributes;
    
    private MenuScreen parent;
    
    private MenuScreen parent2;

    private ScreenController controller;

    private Object payload;

    private int flags2;
    
    private int flags3;

    /**
     * Refreshes the item rows and detail pane of a list menu for the tab currently selected in
     * list 240. Any exception is swallowed, so a failing cast or lookup leaves the screen partly
     * updated rather than propagating.
     */
    private static void updateSlots(MenuScreen menu, Vector items, boolean flag) {
        if (menu == null) {
            return;
        }
        try {
            boolean hasFlag = menu.hasFlag(1024);
            Paginator paginator = menu.getPaginator();
            if (paginator == null) {
                return;
            }
            ScrollList list = menu.findList(240);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            String title = ((Label) list.selected).getText();
            // With flag set on a menu whose counter is 42, this refills the paginator's source for
            // the selected tab and returns without touching the row widgets.
            if (flag && menu.counter == 42) {
                // The Strings.get(101) tab keeps whatever the paginator already holds.
                if (title.equals(Strings.get(101))) {
                    return;
                }
                Vector vector = null;
                if (title.equals(Strings.get(62)) || title.equals(Strings.get(100))) {
                    vector = paginator.allItems;
                } else if (title.equals(Strings.get(99))) {
                    Player2 player;
                    if ((player = Game.player) == null) {
                        vector = null;
                    } else {
                        Inventory inv;
                        if ((inv = player.inventory) == null) {
                            vector = null;
                        } else {
                            Vector vector2 = new Vector();
                            // Only inventory slots from 30 up to lastIndex inclusive are listed,
                            // and empty slots are skipped. With slots 30 to 32 where slot 31 is
                            // empty, the list holds two items.
                            for (int i = 30; i <= inv.lastIndex; i++) {
                                GameItem item;
                                if ((item = inv.getSlot(i)) != null) {
                                    vector2.addElement(item);
                                }
                            }
                            vector = vector2;
                        }
                    }
                }
                // vector may be null here, for example when there is no player or inventory or the
                // tab is not matched.
                paginator.setItems(vector);
                paginator.refresh();
                return;
            }
            // The row list is 4212 by default. It is 20704 only when the menu has flag 1024 and
            // the Strings.get(62) tab is selected. The same pair of ids is chosen again in
            // showItemInfo, so the two must stay in step.
            int i = 4212;
            if (hasFlag && title.equals(Strings.get(62))) {
                i = 20704;
            }
            ScrollList list2;
            if ((list2 = (ScrollList) menu.findWidget(i)) == null) {
                return;
            }
            if (list2.selected == null) {
                list2.select(0);
            }
            // Every row child is rewritten. Rows past the end of items receive null and are
            // blanked, so a shorter list clears the rows that held stale entries.
            for (i = 0; i < list2.getChildCount(); ++i) {
                GameItem item = null;
                if (!Util.isMissing(i, items)) {
                    item = (GameItem)items.elementAt(i);
                    // Items carrying flag 512 are shown as empty rows but still take up their
                    // position.
                    if (item.hasFlag(512)) {
                        item = null;
                    }
                }
                ClipPanel row;
                (row = (ClipPanel)list2.getChild(i)).setData(item);
                Label itemNameLabel;
                if ((itemNameLabel = (Label)row.findById(4217 + 1)) != null) {
                    itemNameLabel.setText((item != null) ? item.name : "");
                }
                NumberField2 imageLabel;
                if ((imageLabel = (NumberField2)row.findById(4217 + 2)) != null) {
                    imageLabel.setIcon((item != null) ? ((int)item.imageId) : -1, (item != null) ? ((int)item.level) : -1);
                    // A count is shown only when typeId is above 1. An item with typeId 1 shows no
                    // number.
                    imageLabel.setCount((item != null && item.typeId > 1) ? ((int)item.typeId) : 0);
                    boolean z2 = false;
                    if (item instanceof Card2 && ((Card2) item).stock == 0) {
                        z2 = true;
                    }
                    imageLabel.setDimmed(z2);
                }
                NumberField2 levelLabel;
                if ((levelLabel = (NumberField2)row.findById(4217 + 7)) != null) {
                    // Counters 68 and 207 mark a card-style menu. In that menu every non-null item
                    // is cast to Card2, so the list must hold only Card2 items.
                    if (menu.counter != 68 && menu.counter != 207) {
                        levelLabel.setFrame((item != null && item.getPrice() > 0) ? item.getCurrencyFrame() : -1);
                    }
                    else {
                        levelLabel.setFrame((item != null && ((Card2) item).knbCost > 0) ? 0 : -1);
                    }
                }
                // The labeled block lets the normal price path skip the knbCost text below.
                label2: {
                    Label priceLabel;
                    if ((priceLabel = (AnimatedItem)row.findById(4216 + 1)) != null) {
                        if (menu.counter != 68 && menu.counter != 207) {
                            priceLabel.setText((item != null && item.getPrice() > 0) ? (item.getPrice() + "") : "");
                            break label2;
                        }
                        priceLabel.setText((item != null && ((Card2) item).knbCost > 0) ? (((Card2) item).knbCost + "") : "");
                    }
                }
                // The silver cost row and widget 4210 only exist in the card-style menus 68 and
                // 207.
                if (menu.counter == 68 || menu.counter == 207) {
                    NumberField2 numberField3;
                    if ((numberField3 = (NumberField2)row.findById(4216 + 11)) != null) {
                        numberField3.setFrame((item != null && ((Card2) item).silverCost > 0) ? 2 : -1);
                    }
                    Label itemNumLabel;
                    if ((itemNumLabel = (AnimatedItem)row.findById(4216 + 10)) != null) {
                        itemNumLabel.setText((item != null && ((Card2) item).silverCost > 0) ? (((Card2) item).silverCost + "") : "");
                    }
                }
                if (menu.counter == 68 || menu.counter == 207) {
                    Widget widget;
                    if ((widget = (Label)row.findById(4210)) != null) {
                        if (item == null) {
                            widget.setVisible(false);
                        }
                        else {
                            widget.setVisible(true);
                        }
                    }
                }
            }
            // The detail pane reads from the selected row, so it has to run after the rows are
            // bound. Otherwise it would show the previous item.
            showItemInfo(menu, title, (GameItem)list2.selected.getData());
            Player2 player2 = Game.player;
            applyTheme(menu, player2, false);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills the detail pane and action buttons for one item. text is the selected tab title, and
     * the tab decides which buttons appear.
     */
    public static void showItemInfo(final MenuScreen menu, final String text, GameItem item) {
    	if (menu.counter == 68 || menu.counter == 207) {
            final Label label;
            if ((label = (Label)menu.findWidget(6816)) != null) {
                label.setText(text);
            }
            Widget widget;
            if ((widget = (Label)menu.findWidget(6828)) != null) {
                widget.setVisible(item != null && item.isTradable());
            }
            if ((widget = (Label)menu.findWidget(20707)) != null) {
                widget.setVisible(item != null && item.isTradable());
            }
            Widget widget2 = null;
            if ((widget2 = (ClipPanel)menu.findWidget(11121)) != null) {
                if (menu.counter == 207) {
                    widget2.setVisible(true);
                }
                else {
                    widget2.setVisible(false);
                }
            }
            if ((widget2 = (ClipPanel)menu.findWidget(11090)) != null) {
                if (menu.counter == 207) {
                    widget2.setVisible(true);
                }
                else {
                    widget2.setVisible(false);
                }
            }
            if ((widget2 = (Label)menu.findWidget(6813)) != null) {
                widget2.setVisible(false);
            }
            if ((widget2 = (Label)menu.findWidget(6814)) != null) {
                widget2.setVisible(false);
            }
        }
        if (menu == null) {
            return;
        }
        final boolean hasFlag = menu.hasFlag(1024);
        if (item != null && item instanceof Card2) {
            item = (Card2)item;
        }
        // The preview is shown only for items that report hasPreview. When it is hidden its
        // content is cleared to null.
        final boolean b = item != null && item.hasPreview();
        ClipElement clipElement = (ClipElement)menu.findWidget(4228);
        // The preview element is chosen by the same flag 1024 and Strings.get(62) rule as the row
        // list.
        if (hasFlag && text.equals(Strings.get(62))) {
            clipElement = (ClipElement)menu.findWidget(20705);
        }
        if (clipElement != null) {
            clipElement.setVisible(b);
            clipElement.setContent(b ? Player2.buildPreview(Game.player, item) : null);
        }
        final ClipPanel panel = (ClipPanel)menu.findWidget(4229);
        if (panel != null) {
            // Placed right of the preview when it is shown
            panel.setPosition((clipElement == null || !b) ? 3 : (clipElement.getX() + clipElement.getWidth()), panel.getY());
        }
        final Label label2;
        if ((label2 = (AnimatedItem)menu.findWidget(4206)) != null) {
            // The quantity suffix appears only when typeId is above 1. A price of 50 with typeId 3
            // shows "50 X 3", and with typeId 1 it shows "50".
            label2.setText((item != null) ? (item.getPrice() + ((item.typeId > 1) ? (" X " + item.typeId) : "")) : "");
        }
        final NumberField2 numberField;
        if ((numberField = (NumberField2)menu.findWidget(4207)) != null) {
            numberField.setIcon((item != null) ? ((int)item.imageId) : -1, (item != null) ? ((int)item.level) : -1);
        }
        final Label label3;
        if ((label3 = (Label)menu.findWidget(4209)) != null) {
            label3.setText((item != null) ? item.name : "");
        }
        final NumberField2 numberField2;
        if ((numberField2 = (NumberField2)menu.findWidget(4223)) != null) {
            numberField2.setFrame((item != null) ? item.getCurrencyFrame() : -1);
        }
        final Group group = menu.findList(4225);
        final AnimatedItem button6 = (AnimatedItem)menu.findWidget(4208);
        final AnimatedItem button7 = (AnimatedItem)menu.findWidget(4210);
        final AnimatedItem button8 = (AnimatedItem)menu.findWidget(4211);
        if (group != null) {
            // The button group is emptied on every call and rebuilt in a fixed order, so the
            // buttons' positions depend on the order of these add calls. A null item leaves the
            // group empty.
            group.removeAll();
            if (item != null) {
                if (text.equals(Strings.get(62))) {
                    // Stackable items get three buttons, and single items get only button8 with a
                    // different label.
                    if (item.stackSize > 1) {
                        group.add(button6);
                        button6.setText(Strings.get(59));
                        group.add(button7);
                        button7.setText(Strings.get(60));
                        group.add(button8);
                        button8.setText(Strings.get(61));
                    }
                    else {
                        group.add(button8);
                        button8.setText(Strings.get(62));
                    }
                }
                else if (text.equals(Strings.get(99))) {
                    if (item.stackSize > 1) {
                        group.add(button7);
                        button7.setText(Strings.get(38));
                        group.add(button8);
                        button8.setText(Strings.get(36));
                    }
                    else {
                        group.add(button8);
                        button8.setText(Strings.get(63));
                    }
                }
                else if (text.equals(Strings.get(100))) {
                    // button7 is offered only for tradable items. button8 is always added for this
                    // tab.
                    if (item.isTradable()) {
                        group.add(button7);
                        button7.setText(Strings.get(79));
                    }
                    group.add(button8);
                    button8.setText(Strings.get(62));
                }
            }
        }
        final Animation animation;
        // The tooltip is shown only when overlay 0 of the container is an Animation.
        if ((animation = (Animation)menu.container.getOverlay(0)) != null) {
            ScrollList list = menu.findList(4212);
            if (hasFlag && text.equals(Strings.get(62))) {
                list = menu.findList(20704);
            }
            if (list == null) {
                return;
            }
            final ClipPanel panel2;
            if ((panel2 = (ClipPanel)list.getChild(list.selectedIndex)) == null) {
                return;
            }
            final NumberField2 numberField3;
            if ((numberField3 = (NumberField2)panel2.findById(4219)) == null) {
                return;
            }
            // The tooltip side depends on whether the selected row is in the upper half. With 10
            // rows, index 4 gives true and index 5 gives false.
            final boolean b2 = list.selectedIndex < list.getChildCount() / 2;
            String string = "";
            if (menu.hasFlag(4096)) {
                if (text.equals(Strings.get(62))) {
                    string = ColorText.colorize(GameUtil.format("%U mới có thể mua \n", "VIP"), 16711680);
                }
            }
            MapItem owner;
            // When flag 32768 applies, the member notice replaces any text set under flag 4096
            // instead of adding to it.
            if (menu.hasFlag(32768) && text.equals(Strings.get(62)) && (owner = Game.player) != null) {
                if (owner.getMemberRank() > 0) {
                    string = "/cFF0000Hội viên Siêu ! được giảm giá 10%./p\n";
                }
                else {
                    string = "/cFF0000Hội viên siêu Q được giảm giá 10%./p\n";
                }
            }
            // With no item the text becomes null rather than empty, which is passed on to show and
            // countLines.
            if (item != null) {
                string += item.describe(Game.player, animation.getWrapWidth(8));
            }
            else {
                string = null;
            }
            animation.show(string, numberField3, b2, 2);
            animation.setLineCount(Animation.countLines(string));
        }
    }
    
    /**
     * b selects the inventory filter: 0 type 1, 1 usable, 2 pet skill, 3 pet food, 4 pet boost, 5
     * pet evolve. Any other value produces no list and falls into the empty branch.
     */
    public static void openUseItemScreen(final Player2 player, final byte b, final GameItem item, final Pet pet, final MenuScreen menu) {
        try {
            final Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }
            Vector vector = null;
            if (b == 0) {
                vector = inventory.getItemsByType(1);
            }
            else if (b == 1) {
                vector = inventory.getUsableItems();
            }
            else if (b == 3) {
                vector = inventory.getPetFoodItems();
            }
            else if (b == 2) {
                vector = inventory.getPetSkillItems();
            }
            else if (b == 4) {
                vector = inventory.getPetBoostItems();
            }
            else if (b == 5) {
                vector = inventory.getPetEvolveItems();
            }
            // When the list is empty, the pet kinds 2 to 5 offer to open panel 3, which happens
            // only on answer 10. Kinds 0 and 1 show a notice.
            if (vector == null || vector.size() <= 0) {
                if (b == 3 || b == 2 || b == 4 || b == 5) {
                    final byte choice;
                    if ((choice = showConfirm(Strings.get(15), "Mi không đó đạo cụ này, có thể vào shop mua, vào không?", 3)) == 10) {
                        Game.openPanel((short)3, (PanelArgs)null);
                    }
                    return;
                }
                showNotice("Túi không có đạo cụ có thể dùng!");
            }
            else {
                final MenuScreen sharedScreen;
                final Paginator paginator;
                (paginator = Paginator.create(sharedScreen = createScreen(35))).setItem(item);
                paginator.setPet(pet);
                sharedScreen.kind = b;
                sharedScreen.controller = Session.current();
                sharedScreen.layout();
                // parent is assigned after layout and before push.
                sharedScreen.parent = menu;
                push(sharedScreen);
                refreshItemList(sharedScreen, player);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Rebuilds list 5 from the inventory filter chosen by kind, keeping the previous selection and
     * scroll position where possible.
     */
    public static void refreshItemList(final MenuScreen menuScreen, final Player2 player) {
        if (menuScreen == null) {
            return;
        }
        try {
            final byte kind = menuScreen.kind;
            if (player == null) {
                return;
            }
            final Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }
            Vector vector = null;
            if (kind == 0) {
                // The restore-all entry is prepended only when at least one type-1 item exists.
                // Its typeCode of -10000 sets it apart from real items.
                if ((vector = inventory.getItemsByType(1)) != null && vector.size() > 0) {
                    // Pseudo item at the top of the list that restores all HP
                    GameItem element;
                    (element = new GameItem()).name = "Hồi phục hết";
                    element.typeCode = -10000;
                    element.imageId = 17;
                    element.level = 1;
                    element.setDescription("Tự dùng thuốc hồi phục hồi HP.");
                    vector.insertElementAt(element, 0);
                }
            }
            else if (kind == 1) {
                vector = inventory.getUsableItems();
            }
            else if (kind == 2) {
                vector = inventory.getPetSkillItems();
            }
            else if (kind == 3) {
                vector = inventory.getPetFoodItems();
            }
            else if (kind == 4) {
                vector = inventory.getPetBoostItems();
            }
            else if (kind == 5) {
                vector = inventory.getPetEvolveItems();
            }
            // A missing or empty result becomes an empty Vector, so the loop below still runs and
            // clears the list.
            if (vector == null || vector.size() <= 0) {
                vector = new Vector();
            }
            final ScrollList list;
            if ((list = menuScreen.findList(5)) == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            // Selection and scroll offset are read before removeAll and applied again after
            // layout, since the new rows only get positions once layout has run.
            final int index = list.selectedIndex;
            int n = 0;
            if (list.getScroll() != null) {
                n = list.getScroll().getOffset();
            }
            list.removeAll();
            final ClipPanel clipPanel;
            if ((clipPanel = (ClipPanel)menuScreen.findWidget(4)) == null) {
                return;
            }
            // Null entries are skipped, so list rows may be fewer than vector entries.
            for (int i = 0; i < vector.size(); ++i) {
                final GameItem gameItem;
                if ((gameItem = (GameItem)vector.elementAt(i)) != null) {
                    final Group clone;
                    (clone = (ClipPanel)clipPanel.copy()).setData(gameItem);
                    final Label label;
                    if ((label = (Label)clone.findById(6)) != null) {
                        String s = gameItem.name;
                        // Here any typeId above 0 is appended, unlike the above-1 rule used in
                        // updateSlots.
                        if (gameItem.typeId > 0) {
                            s = s + Strings.get(64) + gameItem.typeId;
                        }
                        label.setText(s);
                    }
                    list.add(clone);
                }
            }
            menuScreen.layout();
            // When the old index is past the new end, selectClamped is used instead of select. The
            // offset is negated for scrollTo in both branches.
            if (index >= list.getChildCount()) {
                list.selectClamped(index);
                list.scrollTo(0, -n);
            }
            else {
                list.select(index);
                list.scrollTo(0, -n);
            }
            GameItem gameItem2 = null;
            final ClipPanel clipPanel2;
            if ((clipPanel2 = (ClipPanel)list.selected) != null) {
                gameItem2 = (GameItem)clipPanel2.getData();
            }
            showItemDetail(menuScreen, gameItem2, null);
        }
        catch (Exception ex) {}
    }
    
    public static void showItemDetail(final MenuScreen menu, final GameItem item, final String text) {
        if (menu == null) {
            return;
        }
        final PagedTextView pagedTextView;
        if ((pagedTextView = (PagedTextView)menu.findWidget(2)) != null) {
            if (item != null) {
                String s;
                // An empty description falls back to getSummary.
                if (Util.isEmpty(s = item.getDescription())) {
                    s = item.getSummary();
                }
                // When text is given, the method returns after showText, so icon 1 is not updated
                // on that path.
                if (text != null) {
                    pagedTextView.showText(text + "\n" + s);
                    return;
                }
                pagedTextView.setText(s);
            }
            else {
                pagedTextView.setText("");
            }
        }
        final NumberField2 numberField;
        if ((numberField = (NumberField2)menu.findWidget(1)) != null) {
            if (item != null) {
                numberField.setIcon(item.imageId, item.level);
            }
            else {
                // A null item clears the icon with frame -1.
                numberField.setFrame(-1);
            }
        }
    }
    
    public static MenuScreen openInventory(final Player2 player2, final int n) {
        if (player2 == null) {
            return null;
        }
        final MenuScreen screen;
        Paginator.create(screen = createScreen(3)).setPlayer(player2);
        screen.controller = new PetDialog(player2);
        screen.layout();
        PetDialog.openWindow(screen, player2, n, true);
        push(screen);
        // Opening the inventory clears player flag 16384. Hint 32768 is shown once, then cleared,
        // and the screen is marked with flag 128.
        Game.setPlayerFlag(player2, 16384, false);
        if (Game.hasHint(32768)) {
            Game.setHint(false, 32768);
            Game.showHint(21);
            screen.setFlag(true, 128);
        }
        return screen;
    }
    
    public static void showPet(final Pet pet, final MenuScreen parent) {
        showPetScreen(pet, parent, (byte)0);
    }
    
    public static void showPetScreen(final Pet pet, final MenuScreen parent, final byte kind) {
        if (pet == null) {
            return;
        }
        final MenuScreen screen;
        (screen = createScreen(52)).controller = new PetDialog(pet);
        screen.parent = parent;
        screen.payload = pet;
        screen.kind = kind;
        // Kind 1 hides widget 31. Binding and refreshing happen before layout so that layout
        // measures the filled widgets.
        if (kind == 1) {
            final Widget widget;
            if ((widget = screen.findWidget(31)) != null) {
                widget.setVisible(false);
            }
        }
        PetDialog.bindPet(screen, pet);
        PetDialog.refreshPet(screen, pet, -1, true);
        screen.layout();
        push(screen);
    }
    
    /**
     * Binds the icons of group 41 to Game.cachedItems for kind 1 or Game.cachedNpcs for kind 2.
     * Exceptions are swallowed.
     */
    public static void refreshStall(final MenuScreen menuScreen, final boolean b) {
        if (menuScreen == null) {
            return;
        }
        try {
            final byte kind = menuScreen.kind;
            final Paginator paginator;
            if ((paginator = menuScreen.getPaginator()) == null) {
                return;
            }
            final MapItem owner;
            if ((owner = paginator.getOwner()) == null) {
                return;
            }
            final Group group;
            if ((group = menuScreen.findList(41)) == null) {
                return;
            }
            Vector vector = null;
            if (kind == 1) {
                vector = Game.cachedItems;
            }
            else if (kind == 2) {
                vector = Game.cachedNpcs;
            }
            // Icons past the end of the cached vector are bound to null.
            for (int j = 0; j < group.getChildCount(); ++j) {
                final NumberField2 numberField;
                if ((numberField = (NumberField2)group.getChild(j)) != null) {
                    GameItem gameItem = null;
                    if (!Util.isMissing(j, vector)) {
                        gameItem = (GameItem)vector.elementAt(j);
                    }
                    bindItemIcon(gameItem, numberField, false);
                }
            }
            final Label label;
            if ((label = (Label)menuScreen.findWidget(6701)) != null) {
                if (kind == 1) {
                    // The label depends on whether the owner already has a stall.
                    if (owner.hasStall()) {
                        label.setText("Bảng");
                    }
                    else {
                        label.setText("Bày bán");
                    }
                }
                else if (kind == 2) {
                    label.setText(Strings.get(159));
                }
            }
            updateOwnerInfo(menuScreen, paginator.getOwner());
        }
        catch (Exception ex) {}
    }

    
    public static void openBag(Player2 player, int count)
    {
        if (player == null)
        {
            return;
        }
        else if (player.inventory == null)
        {
            showMessage("Túi trống");

            return;
        }

        // corner is true when the bag belongs to another player. In that case children 2 and 1 of
        // list 240 are hidden.
        boolean corner = player != Game.player;

        Game.setViewedOwner(player.getOwnerKey());

        MenuScreen screen = MenuScreen.createScreen(2);
        screen.controller = Session.current();
        screen.layout();
        MenuScreen.push(screen);
        // Flag 1024 is cleared after push, so this screen uses the default list ids in
        // updateSlots.
        screen.setFlag(false, 1024);

        ScrollList list = (ScrollList)screen.findWidget(240);
        if (list != null)
        {
            list.select(count);

            Widget button;

            // Child 2 is also hidden whenever trading is not allowed.
            if ((!Game.canTrade() || corner) && (button = list.getChild(2)) != null)
            {
                button.setVisible(false);
            }

            if (corner && (button = list.getChild(1)) != null)
            {
                button.setVisible(false);
            }
        }

        // cachedItems is kept only when the player has a stall. cachedNpcs is always reset.
        if (!player.hasStall())
        {
            Game.cachedItems = null;
        }

        Game.cachedNpcs = null;

        MenuScreen.bindOwner(screen, (Object)player, true);

        // Hint 4096 is shown once, then cleared.
        if (Game.hasHint(4096))
        {
            Game.setHint(false, 4096);
            Game.showHint(8);
        }
    }

    public static MenuScreen openItemMenu(String title, String subtitle, Vector items, Vector actions, GameItem[] items2, byte kind, Paginator paginator) {
        return openChildItemMenu(title, subtitle, items, actions, items2, kind, paginator, null);
    }
    
    public static MenuScreen openChildItemMenu(final String s, final String s2, final Vector vector, final Vector vector2, final GameItem[] array, final byte kind, final Paginator attachment, final MenuScreen parent) {
        // No screen is opened, and null is returned, when there are no items and the subtitle is
        // empty.
        if ((vector == null || vector.size() <= 0) && Util.isEmpty(s2)) {
            return null;
        }
        final MenuScreen screen;
        (screen = createScreen(46)).parent = parent;
        screen.controller = Session.current();
        screen.kind = kind;
        screen.payload = attachment;
        // The menu is filled before layout so that layout sizes the new rows.
        fillItemMenu(screen, s, s2, vector, vector2, array);
        screen.layout();
        push(screen);
        Game.showHint(2);
        return screen;
    }
    
    /**
     * Clears list 6 first so that fillItemMenu does not add to the old rows. Item array is passed
     * as null.
     */
    public static final void resetItemMenu(final MenuScreen menuScreen, final String s, final String s2, final Vector vector, final Vector vector2) {
        final Group group;
        if ((group = (ScrollList)menuScreen.findWidget(6)) != null) {
            group.removeAll();
        }
        fillItemMenu(menuScreen, s, s2, vector, vector2, null);
    }
    
}
