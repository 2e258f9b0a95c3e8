/*
 * Builds and drives the popup screens of the game UI: alerts, message windows, list menus, a unit
 * menu, an inlay menu and a skill window. The factories ask createScreen for a layout by number,
 * then look up the widgets they need by numeric id in the screen's widget table, which register
 * fills. They fill in text and list data, install a Callback handler and a result code, place the
 * root container and hand the screen to show. Each screen keeps a small flag word, a result byte,
 * a current and previous focus, and an attached data object, while flagGroups and the other static
 * tables are shared by all screens. The blocking alert pumps GameCanvas frames on the calling
 * thread until the screen's bit 2 is set.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] intTable;
    private static String[] stringTable;
    private static int[][] secondIntTable;
    private static String[] secondStringTable;
    // Groups of flag ids; ids from 10050 upwards stand for bits of a flag word.
    private static int[][] flagGroups;
    /**
     * Bit word read by hasFlag. The constructor starts it with bits 1 and 16 set and bit 2 clear,
     * markDirty sets bit 2, and the blocking alert loop stops once bit 2 is set.
     */
    private int flags;
    /**
     * Starts at -1. Factories store a type code here, and the blocking alert seeds it with 1 and
     * later treats an unchanged 1 as no choice, returning 20.
     */
    byte result = -1;
    private static Vector screens;
    private int screenId = 0;
    private LayoutContainer baseWidget;
    /**
     * Maps boxed Integer ids to widgets and is created by the first successful register. Until
     * then it is null, so getComponentById returns null for every id.
     */
    private Hashtable widgets;
    private MenuScreen parent;
    private MenuScreen owner;
    /**
     * Positional child list read by findChildById, which checks only the index range.
     */
    private Vector entries = new Vector<>();
    private Widget previousFocus;
    private Widget focus;
    private Callback handler;
    /**
     * Free attachment, cast by its readers: getView expects a PageNavigator and showInlayMenu
     * expects the Equipment being worked on.
     */
    private Object data;
    private static Hashtable registry;
    private LayoutContainer savedBody;
    private int savedX;
    private int savedY;
    private int savedWidth;
    private static Widget sharedWidget;
    private static short sharedCounter;

    static {
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Linear scan over every group that returns the index of the first group holding flagId, or -1
     * when none does. If the same id sits in two groups, the earlier group wins.
     */
    private static int find(int flagId) {
        for (int group = 0; group < flagGroups.length; group++) {
            for (int index = 0; index < flagGroups[group].length; index++) {
                if (flagGroups[group][index] == flagId) {
                    return group;
                }
            }
        }
        return -1;
    }

    /**
     * A group counts as simple when it has exactly two entries and its second entry is 0 or 1. For
     * example, {10052, 0} is simple but {10052, 10053} is not.
     */
    private static boolean isSimpleGroup(int group) {
        if (flagGroups[group].length == 2 && (flagGroups[group][1] == 0 || flagGroups[group][1] == 1)) {
            return true;
        }
        return false;
    }

    /**
     * A simple group toggles the bit of the given flag id; in any other group all bits
     * of the group are cleared and the bit of the given flag id is set.
     */
    static final int applyFlag(int flagWord, int flagId) {
        int group;
        // An id that belongs to no group leaves the word unchanged.
        if ((group = find(flagId)) < 0) {
            return flagWord;
        }
        // The bit position is the id minus 10050, so id 10053 gives 1 << 3 = 8. Java takes int
        // shift counts mod 32, so only ids 10050 to 10081 map to distinct bits.
        int bit = 1 << flagId - 10050;
        if (isSimpleGroup(group)) {
            // Toggle: with word 8 and id 10053 the result is 0, and a second call restores 8.
            flagWord = MathUtil.setBits(!MathUtil.hasBits(bit, flagWord), bit, flagWord);
        } else {
            // Radio-style group: the bit of every member id at or above 10050 is cleared first.
            // Entries below 10050, such as the 0 or 1 markers, are skipped.
            for (int index = 0; index < flagGroups[group].length; index++) {
                if (flagGroups[group][index] >= 10050) {
                    flagWord = MathUtil.setBits(false, 1 << flagGroups[group][index] - 10050, flagWord);
                }
            }
            // An id below 10050 only clears the group, leaving none of its bits set.
            if (flagId >= 10050) {
                flagWord = MathUtil.setBits(true, bit, flagWord);
            }
        }
        return flagWord;
    }

    /**
     * The mask may carry several bits, and all of them are set or cleared together.
     */
    public final void setFlag(boolean on, int mask) {
        if (on) {
            this.flags |= mask;
            return;
        }
        this.flags &= ~mask;
    }

    /**
     * True when any bit of the mask is set, not only when all of them are.
     */
    public final boolean hasFlag(int mask) {
        if ((this.flags & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void setResult(byte result) {
        this.result = result;
    }

    public final byte getResult() {
        return this.result;
    }

    public final Hashtable getWidgets() {
        return this.widgets;
    }

    /**
     * Sets bit 2, the bit that the blocking alert loop polls to learn that the screen is finished.
     */
    public final void markDirty() {
        this.setFlag(true, 2);
    }

    public final int getScreenId() {
        return this.screenId;
    }

    public final LayoutContainer getBody() {
        return this.baseWidget;
    }

    private int getBodyHeight() {
        if (this.baseWidget != null) {
            return this.baseWidget.getContentHeight();
        }
        return 0;
    }

    public final MenuScreen getParent() {
        return this.parent;
    }

    public final void setParent(MenuScreen parent) {
        this.parent = parent;
    }

    public final Object getData() {
        return this.data;
    }

    /**
     * Returns null unless data holds a PageNavigator, and refreshSkills stops early on that null.
     */
    public final PageNavigator getView() {
        if (this.data == null) {
            return null;
        }
        if (!(this.data instanceof PageNavigator)) {
            return null;
        }
        return (PageNavigator) this.data;
    }

    public final void setData(Object object) {
        this.data = object;
    }

    public final void setOwner(MenuScreen owner) {
        this.owner = owner;
    }

    public final Widget getFocus() {
        return this.focus;
    }

    public final Widget getPreviousFocus() {
        return this.previousFocus;
    }

    /**
     * Only one previous focus is kept, so two calls in a row lose the older widget. Setting the
     * same widget twice makes both fields equal.
     */
    public final void setFocus(Widget focus) {
        this.previousFocus = this.focus;
        this.focus = focus;
    }

    public final void initHandler() {
        this.handler = ActionDispatcher.getInstance();
    }

    public final void setHandler(Callback handler) {
        this.handler = handler;
    }

    public final Callback getHandler() {
        return this.handler;
    }

    /**
     * Only the false case acts, switching the body to mode 3. True leaves the body mode as it is,
     * and a screen without a body ignores the call.
     */
    public final void setPlusBar(boolean plusBar) {
        Widget body;
        if ((body = this.baseWidget) == null) {
            return;
        }
        if (!plusBar) {
            body.setMode(3);
        }
    }

    /**
     * Any exception thrown by the handler is swallowed, so the caller carries on with no sign that
     * the action failed.
     */
    public final void notifyHandler(int action) {
        if (this.handler == null) {
            return;
        }
        try {
            this.handler.onAction(this, action);
        }
        catch (Exception ignored) {}
    }

    /**
     * The argument is a position in entries, not a widget id, and an out-of-range position gives
     * null.
     */
    public final Widget findChildById(int index) {
        if (this.entries != null && index >= 0 && index < this.entries.size()) {
            return (Widget) this.entries.elementAt(index);
        }
        return null;
    }

    /**
     * Null when the id is unknown or when the widget found is not a ListMenu.
     */
    public final ListMenu getEditField(int id) {
        Widget widget;
        if ((widget = this.getComponentById(id)) instanceof ListMenu) {
            return (ListMenu) widget;
        }
        return null;
    }

    /**
     * Keys are boxed Integers, the same form register stores them in, so equal ids match.
     */
    public final Widget getComponentById(int id) {
        if (this.widgets == null) {
            return null;
        }
        return (Widget) this.widgets.get(new Integer(id));
    }

    /**
     * Registers every widget of the other screen here under its own id, overwriting any entry with
     * the same id. Afterwards both tables hold the same widget objects.
     */
    public final void copyWidgets(MenuScreen other) {
        if (other == null) {
            return;
        }
        Hashtable hashtable = other.widgets;
        if (hashtable == null) {
            return;
        }
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            this.register((Widget) hashtable.get((Integer) enumeration.nextElement()));
        }
    }

    public final void register(Widget widget) {
        if (widget == null) {
            return;
        }
        // Negative ids are never put in the lookup table, so getComponentById cannot find such a widget.
        if (widget.getId() < 0) {
            return;
        }
        if (this.widgets == null) {
            this.widgets = new Hashtable<>();
        }
        // Registering a second widget with the same id replaces the first.
        this.widgets.put(new Integer(widget.getId()), widget);
    }

    private void register(Widget widget, int id) {
        if (widget == null) {
            return;
        }
        widget.setId(id);
        this.register(widget);
    }

    /**
     * Starts with bit 2 clear, so a new screen counts as open, and with bits 1 and 16 set.
     */
    private MenuScreen(boolean flag) {
        this.setFlag(false, 2);
        this.setFlag(true, 16);
        this.setFlag(true, 1);
    }

    public static MenuScreen createUnitMenu(String[] items, Object listData, MenuScreen parent, Unit unit, String note) {
        // A null unit gives no screen, and any failure later in the build also returns null
        // through the catch.
        if (unit == null) {
            return null;
        }
        try {
            MenuScreen screen = createScreen(13);
            screen.handler = ActionDispatcher.getInstance();
            screen.parent = parent;
            // The unit is bound to the screen's PageNavigator before any widget text is filled in.
            PageNavigator.forScreen(screen).setUnit(unit);
            if (unit != null) {
                LabelWidget nameLabel;
                if ((nameLabel = (LabelWidget) screen.getComponentById(3)) != null) {
                    // For the player's own unit, the account player's name is shown instead of the
                    // unit's name.
                    nameLabel.setTitle(unit.getId() == AccountManager.getPlayerId() ? AccountManager.player.getName() : unit.getName());
                }
                LabelWidget descriptionLabel;
                if ((descriptionLabel = (LabelWidget) screen.getComponentById(4)) != null) {
                    descriptionLabel.setText(unit.describe(true));
                } else if (nameLabel != null) {
                    nameLabel.setText(new StringBuffer().append(unit.getName()).append(unit.describe(true)).toString());
                }
                LabelWidget titleLabel;
                if ((titleLabel = (LabelWidget) screen.getComponentById(7)) != null) {
                    String title;
                    // A non-empty title gets a prefix, while an empty or null title goes to
                    // setText as it is.
                    if (!MathUtil.isEmpty(title = unit.getTitle())) {
                        title = new StringBuffer().append("ghi ch\u00fa: ").append(title).toString();
                    }
                    titleLabel.setText(title);
                }
            }
            ScrollList noteList;
            if ((noteList = (ScrollList) screen.getComponentById(5)) != null) {
                // With no note, the note list is removed from container 6 so that it takes no
                // space.
                if (MathUtil.isEmpty(note)) {
                    LayoutContainer container;
                    if ((container = (LayoutContainer) screen.getComponentById(6)) != null) {
                        container.removeChild(noteList, false);
                    }
                } else {
                    noteList.setText(note);
                }
            }
            // Widget 2 must be a ListMenu here. If it is missing or of another type, the exception
            // reaches the catch and null is returned.
            ListMenu list = (ListMenu) screen.getComponentById(2);
            list.bind((LabelWidget) screen.getComponentById(1), items, -1);
            list.setData(listData);
            screen.centerRoot();
            show(screen);
            return screen;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static MenuScreen createOptionListWindow(String[] menu, int[] itemIds, int[] backgroundIds, int posX, int offsetY, byte listType) {
        // Delegates with list type 1, no parent, no list data and the MenuActions instance as
        // handler.
        return MenuScreen.createOptionListWindow(menu, itemIds, backgroundIds, posX, offsetY, (byte) 1, null, MenuActions.getInstance(), null);
    }

    /**
     * Creates a list menu at the given position, kept above the bottom bar of the current screen.
     */
    public static MenuScreen createOptionListWindow(String[] menu, int[] itemIds, int[] backgroundIds, int posX, int offsetY, byte listType, MenuScreen parent, Callback action, Object data) {
        try {
            MenuScreen screen = createScreen(16);
            screen.parent = parent;
            screen.result = listType;
            screen.handler = action;

            ListMenu menuList = (ListMenu) screen.getComponentById(2);
            // The list width is the widest item plus 30 pixels.
            menuList.bind((LabelWidget) screen.getComponentById(1), menu, itemIds, backgroundIds, GameUtils.maxWidth(menu) + 30);
            menuList.setWrap(true);
            menuList.setData(data);
            // The usable height is the canvas height, minus the height of widget 50 of the
            // game-state screen when that widget exists.
            int maxHeight = GameCanvas.screenHeight;
            Widget bottomBar;
            if (MoveController.gameState != null && (bottomBar = MoveController.gameState.getComponentById(50)) != null) {
                maxHeight -= bottomBar.getHeight();
            }
            int height = screen.baseWidget.getHeight();
            int marginX = posX;
            int marginY = offsetY;
            // Clamps only at the bottom. With maxHeight 300, height 120 and offsetY 250, marginY
            // becomes 180. posX is used as given.
            if (offsetY + height > maxHeight) {
                marginY = maxHeight - height;
            }
            screen.baseWidget.setPosition(marginX, marginY);
            screen.baseWidget.relayoutAll();
            show(screen);
            return screen;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static MenuScreen createMenu(String[] menuItems, Object menuHolder, int listWidth, Callback action, byte screenType, MenuScreen parent) {
        return createMenu(menuItems, menuHolder, listWidth, action, screenType, parent, -1);
    }

    public static MenuScreen createMenu(String[] menuItems, Object menuHolder, int listWidth, Callback action, byte screenType, MenuScreen parent, int extra) {
        try {
            // Uses the same layout 16 as createOptionListWindow but centers it instead of placing
            // it at a point.
            MenuScreen screen = createScreen(16);
            screen.handler = action;
            screen.result = screenType;
            screen.parent = parent;

            ListMenu listMenu = (ListMenu) screen.getComponentById(2);
            listMenu.bind((LabelWidget) screen.getComponentById(1), menuItems, listWidth);
            listMenu.setData(menuHolder);
            screen.centerRoot();
            show(screen);
            return screen;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static MenuScreen createMessageMenu(String message, String[] menuList, Object menuHolder, Callback action, byte screenType, MenuScreen parent) {
        return createMessageMenu(message, menuList, menuHolder, null, action, screenType, parent);
    }

    public static MenuScreen createMessageMenu(String message, String[] menuList, Object menuItemHolder, int[] menuIds, Callback action, byte screenType, MenuScreen parent) {
        try {
            MenuScreen screen = createScreen(15);
            screen.handler = action;
            screen.result = screenType;
            screen.parent = parent;
            try {
                // Only a root with id 504 gets its list and message filled in; any other root is
                // just centered and shown.
                if (screen.baseWidget.getId() == 504) {
                    ListMenu listMenu = (ListMenu) screen.getComponentById(2);
                    LabelWidget listTitle = (LabelWidget) screen.getComponentById(3);
                    if (listMenu != null) {
                        if (menuList != null) {
                            listMenu.bind(listTitle, menuList, null, menuIds, -1);
                        }
                        listMenu.setData(menuItemHolder);
                    }
                    Widget scrollList;
                    if ((scrollList = (ScrollList) screen.getComponentById(1)) != null) {
                        int extraHeight;
                        // a short list leaves room that the message area takes over
                        if (menuList != null && menuList.length <= 2 && listTitle != null && listMenu != null
                                && (extraHeight = listMenu.getInnerHeight() - menuList.length * listTitle.getLineHeight()) > 0) {
                            // Example: a list with inner height 80 and two items of line height 20
                            // leaves 40, and the message area grows by those 40.
                            scrollList.setInnerHeight(scrollList.getInnerHeight() + extraHeight);
                            scrollList.setViewHeight(scrollList.getInnerHeight());
                        }
                        // setMessage keeps the layout's existing text when the message is empty.
                        setMessage(screen, message);
                    }
                    screen.centerRoot();
                }
            }
            catch (Exception ignored) {}
            // This call sits outside the inner try, so the screen is still centered when filling
            // its widgets failed part way.
            screen.centerRoot();
            show(screen);
            return screen;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void updateMessageMenu(MenuScreen screen, String message, String[] items, Object listData) {
        ListMenu list = (ListMenu) screen.getComponentById(2);
        LabelWidget listTitle = (LabelWidget) screen.getComponentById(3);
        int selected = 0;
        int scrollPosition = 0;
        if (list != null) {
            list.setData(listData);
            // The selection and scroll position are saved before the list is cleared and rebound,
            // and they are restored after centering.
            selected = list.selectedIndex;
            if (list.getScrollBar() != null) {
                scrollPosition = list.getScrollBar().getPosition();
            }
            list.clearItems();
            list.setOffset(0);
            list.bind(listTitle, items, -1);
        }
        setMessage(screen, message);
        Widget body;
        if ((body = screen.baseWidget) != null) {
            body.setOffset(0);
        }
        screen.centerRoot();
        if (list != null) {
            // If the new list is shorter than the saved selection, the first item is selected. For
            // example, an old selection of 5 with 3 new items selects 0.
            if (selected >= list.getItemCount()) {
                list.setSelected(0);
                list.scrollToIndex(list.topIndex);
                return;
            }
            list.setSelected(selected);
            // Reapplies the saved scroll position by scrolling by its negative.
            list.scrollBy(0, -scrollPosition);
        }
    }

    /**
     * An empty or null message keeps the previous text rather than clearing it.
     */
    public static void setMessage(MenuScreen screen, String message) {
        if (screen == null) {
            return;
        }
        ScrollList scrollList;
        if ((scrollList = (ScrollList) screen.getComponentById(1)) != null && !MathUtil.isEmpty(message)) {
            scrollList.setText(message);
        }
    }

    public static void showInlayMenu(MenuScreen screen, Player player, String extraText, boolean choosing) {
        if (player == null) {
            return;
        }
        try {
            // The screen's data must be the Equipment being worked on. Anything else throws, and
            // the catch skips the whole update.
            Equipment equipment = (Equipment) screen.data;
            Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }
            Vector options;
            // A null result from getMatching becomes an empty vector, so the empty top entries can
            // still be inserted.
            if ((options = inventory.getMatching(equipment)) == null) {
                options = new Vector<>();
            }
            // empty entries at the top of the list
            options.insertElementAt(null, 0);
            // Equipment at level 20 or above whose type allows it gets a second empty entry at
            // position 1.
            if (equipment.level >= 20 && Equipment.allowsExtraSlot(equipment.type)) {
                options.insertElementAt(null, 1);
            }
            // The labels are built from the same vector that is passed as list data, so label i
            // and option i always match.
            String[] labels = AccountManager.toLabels(options, false);
            StringBuffer buffer = new StringBuffer().append("\n");
            // The message begins with the equipment name and its stats, with the stats coloured
            // through TextColor.
            String text = GameUtils.format("Trang b\u1ecb kh\u1ea3m n\u1ea1m c\u1ee7a mi: %U",
                    buffer.append(equipment.getName(true)).append("\n").append(TextColor.apply(equipment.getStatsText(true), 65280)).toString());
            // When choosing, a coloured warning is added if the last inlay failed, followed by the
            // prompt built from getInlayText(true).
            if (choosing) {
                if (equipment.lastInlayFailed()) {
                    text = new StringBuffer().append(text).append("\n")
                            .append(TextColor.apply("Trang b\u1ecb n\u00e0y l\u1ea7n tr\u01b0\u1edbc kh\u1ea3m th\u1ea5t b\u1ea1i, n\u1ebfu ti\u1ebfp t\u1ee5c kh\u1ea3m s\u1ebd x\u00f3a thu\u1ed9c t\u00ednh kh\u1ea3m l\u00fac tr\u01b0\u1edbc, t\u00ednh to\u00e1n l\u1ea1i",
                            16711680)).toString();
                }
                text = new StringBuffer().append(text)
                        .append(GameUtils.format("\nH\u00e3y ch\u1ecdn b\u1ea3o th\u1ea1ch mu\u1ed1n kh\u1ea3m %U", equipment.getInlayText(choosing)))
                        .toString();
            }
            String message = text;
            if (extraText != null) {
                message = new StringBuffer().append(message).append("\n").append(extraText).toString();
            }
            // When not choosing, the inlay text is appended right after the optional extra text,
            // with no line break between them.
            if (!choosing) {
                message = new StringBuffer().append(message).append(equipment.getInlayText(choosing)).toString();
            }
            // A fixed closing note is appended, and updateMessageMenu keeps the previous selection
            // where the new list allows it.
            updateMessageMenu(screen, new StringBuffer().append(message)
                    .append("\n\n/cffff00Khi thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n c\u1ee7a b\u1ea3o th\u1ea1ch trang b\u1ecb v\u01b0\u1ee3t qu\u00e1 /c00ff0020/p, c\u00f3 th\u1ec3 d\u00f9ng b\u1ea3o th\u1ea1ch kh\u00e1c thay th\u1ebf./p")
                    .toString(), labels, options);
        }
        catch (Exception ignored) {}
    }

    public static final byte alert(String title, String msg) {
        // The value 3 travels through createAlert into the message alignment.
        return MenuScreen.alert(title, msg, 3);
    }

    public static final byte alert(String title, String msg, int action) {
        // The button texts come from TextTable entries 23 and 4.
        return MenuScreen.alert(title, msg, TextTable.getText(23), TextTable.getText(4), action);
    }

    /**
     * Shows an alert and blocks until it is closed; returns the chosen result, 20 when none.
     */
    public static final byte alert(String title, String msg, String button1, String button2, int action) {
        MenuScreen screen;
        // If the screen cannot be built, 20 is returned at once.
        if ((screen = createAlert(title, msg, button1, button2, action)) == null) {
            return 20;
        }
        // A seed of 1 means no choice yet, so a screen closed without setting a result also yields
        // 20.
        screen.result = (byte) 1;
        // Input buffered before the alert appeared is dropped, so it cannot answer the alert.
        GameCanvas.clearKeys();
        GameCanvas.clearPointers();
        // Runs the game loop on the calling thread: one update, a check of bit 2, a repaint and a
        // 50 ms sleep per pass. Only bit 2 of this screen ends the loop.
        do {
            GameCanvas.instance.update();
            if (screen.hasFlag(2)) break;
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        } while (true);
        if (screen.result == 1) {
            return 20;
        }
        return screen.result;
    }

    public static final MenuScreen createAlert(String title, String message, int action) {
        // Uses alignment 6 and keeps the layout's own button texts, because both texts are null.
        return MenuScreen.alert(title, message, 6, null, null, null);
    }

    public static final MenuScreen createAlert(String title, String message, String leftBtn, String rightBtn, int action) {
        return MenuScreen.alert(title, message, action, leftBtn, rightBtn, null);
    }

    public static final MenuScreen createAlert(String title, String message, String leftBtn, String rightBtn, long time, Object displayMode) {
        // The alignment is fixed at 3, and displayMode ends up as data on the root container.
        return MenuScreen.alert(title, message, 3, leftBtn, rightBtn, displayMode);
    }

    /**
     * actions becomes the message alignment. A null or empty title or button text leaves the
     * layout's text in place.
     */
    private static MenuScreen alert(String title, String message, int actions, String leftBtn, String rightBtn, Object displayMode) {
        try {
            MenuScreen alert = MenuScreen.createScreen(14);
            alert.handler = ActionDispatcher.getInstance();
            alert.baseWidget.setData(displayMode);

            ScrollList scrollList;
            if ((scrollList = (ScrollList) alert.getComponentById(1)) != null) {
                scrollList.setText(message);
                scrollList.setAlignment(actions);
            }
            LabelWidget leftBtnLabel;
            if ((leftBtnLabel = (LabelWidget) alert.getComponentById(2)) != null && !MathUtil.isEmpty(leftBtn)) {
                leftBtnLabel.setText(leftBtn);
            }
            LabelWidget rightBtnLabel;
            if ((rightBtnLabel = (LabelWidget) alert.getComponentById(3)) != null && !MathUtil.isEmpty(rightBtn)) {
                rightBtnLabel.setText(rightBtn);
            }
            LabelWidget labelTitle;
            if ((labelTitle = (LabelWidget) alert.getComponentById(4)) != null && !MathUtil.isEmpty(title)) {
                labelTitle.setText(title);
            }
            alert.centerRoot();
            show(alert);
            return alert;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void initDefaultLabel() {
        GameCanvas.COPYRIGHT = TextTable.getText(24);
        AccountManager.queueBox(127);
    }

    /**
     * The three wrappers below differ only in the TextTable entry used as the title. An empty
     * message passes through to createWindow, which returns null for it.
     */
    public static MenuScreen createNoticeMessage(String message) {
        return MenuScreen.createWindow(TextTable.getText(14), message, true);
    }

    public static MenuScreen createMessage(String message) {
        return MenuScreen.createWindow(TextTable.getText(57), message, true);
    }

    public static MenuScreen createWarrningMessage(String message) {
        return MenuScreen.createWindow(TextTable.getText(15), message, true);
    }

    public static MenuScreen createWindow(String title, String msg) {
        return MenuScreen.createWindow(title, msg, true);
    }

    public static MenuScreen createWindow(String title, String msg, boolean plusBar) {
        // Passes alignment 3 and result type 0.
        return MenuScreen.createWindow(title, msg, 3, (byte) 0, plusBar);
    }

    public static MenuScreen createWindow(String title, String msg, int alignment, boolean plusBar) {
        return MenuScreen.createWindow(title, msg, alignment, (byte) 0, true);
    }

    public static MenuScreen createWindow(String title, String msg, byte resultType, boolean plusBar) {
        return MenuScreen.createWindow(title, msg, 3, (byte) 5, true);
    }

    /**
     * Tạo một cửa sổ mô tả
     * @param title tiêu đề
     * @param description nội dung mô tả
     * @param alignment căn lề của nội dung
     * @param resultType
     * @param plusBar kèm thanh trượt
     */
    public static MenuScreen createWindow(String title, String description, int alignment, byte resultType, boolean plusBar) {
        // An empty or null description produces no window.
        if (MathUtil.isEmpty(description)) {
            return null;
        }
        try {
            MenuScreen window = MenuScreen.createScreen(7);
            window.handler = ActionDispatcher.getInstance();
            window.result = resultType;
            // With plusBar false, the body switches to mode 3 before any content is added.
            window.setPlusBar(plusBar);
            LayoutContainer body = window.baseWidget;
            LabelWidget titleLabel;
            if (title != null && title.length() != 0 && (titleLabel = (LabelWidget) window.getComponentById(1)) != null) {
                titleLabel.setText(title);
            }

            // Panel 2 receives the text list and, only when that text needs scrolling, widget 4 as
            // well. The panel is then added to the body.
            LayoutContainer panel = (MenuPanel) window.getComponentById(2);
            ScrollList scrollList;
            (scrollList = (ScrollList) window.getComponentById(3)).setAlignment(alignment);
            scrollList.setText(description);
            panel.addChild(scrollList);
            if (scrollList.scrollable) {
                panel.addChild(window.getComponentById(4));
            }
            body.addChild(panel);

            updateScrollState(window, 0, false);
            window.centerRoot();
            show(window);
            return window;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void showSkillWindow(int id, Vector vector, Hashtable tag) {
        // Unlike the other factories, this method has no catch, so a failure here propagates to
        // the caller.
        MenuScreen screen = MenuScreen.createScreen(36);
        PageNavigator navigator = new PageNavigator(screen);
        screen.handler = ActionDispatcher.getInstance();
        byte serverGroup = GameTables.getServerGroup(id);
        Player player = AccountManager.player;
        // Server group 1 shows the pet's skills instead of the player's, and the cast requires
        // getPet to return a Player.
        if (serverGroup == 1) {
            player = (Player) player.getPet();
        }
        // A null record source is replaced by an empty vector.
        if (vector == null) {
            vector = new Vector<>();
        }
        navigator.setRecordSource(vector);
        navigator.tag = tag;
        navigator.setPlayer(player);
        // The layout width is two thirds of the screen width minus 20. With width 240: 240 / 3 =
        // 80, shifted left once gives 160, minus 20 gives 140.
        screen.baseWidget.setLayout(new Canvas2((GameCanvas.screenWidth / 3 << 1) - 20, 2, true));
        // A refresh with reset true selects the first entry.
        MenuScreen.refreshSkills(screen, true);
        show(screen);
    }

    public static void refreshSkills(MenuScreen screen, boolean reset) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator;
            // Each missing piece ends the refresh silently: the navigator, its player, list 3601,
            // or any of the three panels.
            if ((navigator = screen.getView()) == null) {
                return;
            }
            Player player;
            if ((player = navigator.getPlayer()) == null) {
                return;
            }
            ListMenu listMenu;
            if ((listMenu = (ListMenu) screen.getComponentById(3601)) == null) {
                return;
            }
            LabelWidget pointsLabel;
            if ((pointsLabel = (LabelWidget) screen.getComponentById(3602)) != null) {
                // Stat 5 of the navigator's player is shown followed by a suffix.
                pointsLabel.setText(new StringBuffer().append(player.getStatText(5)).append("\u0110i\u1ec3m").toString());
            }
            // Player info always uses the account player, even when the navigator holds the pet.
            MenuScreen.refreshPlayerInfo(screen, AccountManager.player, false);
            // The selection and scroll position are saved before clearAll so that a refresh
            // without reset can restore them.
            int selected = listMenu.selectedIndex;
            int scrollPosition = 0;
            if (listMenu.getScrollBar() != null) {
                scrollPosition = listMenu.getScrollBar().getPosition();
            }
            listMenu.clearAll();
            MenuPanel activePanel = (MenuPanel) screen.getComponentById(3603);
            MenuPanel passivePanel = (MenuPanel) screen.getComponentById(3605);
            MenuPanel autoPanel = (MenuPanel) screen.getComponentById(3615);
            if (activePanel == null || passivePanel == null || autoPanel == null) {
                return;
            }
            // Skill groups are added in the order 3, 1, 2, each under its own heading.
            MenuScreen.addSkillGroup(navigator, listMenu, activePanel, passivePanel, autoPanel, player, (byte) 3, "Ch\u1ee7 \u0111\u1ed9ng");
            MenuScreen.addSkillGroup(navigator, listMenu, activePanel, passivePanel, autoPanel, player, (byte) 1, "B\u1ecb \u0111\u1ed9ng");
            MenuScreen.addSkillGroup(navigator, listMenu, activePanel, passivePanel, autoPanel, player, (byte) 2, "T\u1ef1 \u0111\u1ed9ng");
            screen.centerRoot();
            // With reset the first entry is selected; otherwise the saved index is focused again
            // and the saved scroll offset reapplied.
            if (reset) {
                listMenu.setSelected(0);
            } else {
                listMenu.focusItem(selected);
                listMenu.scrollBy(0, -scrollPosition);
            }
            LabelWidget countLabel;
            if ((countLabel = (LabelWidget) screen.getComponentById(3614)) != null) {
                int count = 0;
                if (player.skills != null && player.skills.size() > 0) {
                    for (int index = 0; index < player.skills.size(); ++index) {
                        Skill skill;
                        // Counts the navigator player's skills that are not bonus-only and for
                        // which isRange5000Group is false, then shows the count against
                        // petSkillLimit, for example 4/6.
                        if ((skill = (Skill) player.skills.elementAt(index)) != null && !skill.isBonusOnly() && !GameTables.isRange5000Group((short) skill.skillId)) {
                            ++count;
                        }
                    }
                }
                countLabel.setText(new StringBuffer().append(count).append("/").append(GameCanvas.petSkillLimit).toString());
            }
        }
        catch (Exception ignored) {}
    }
}
