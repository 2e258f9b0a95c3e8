package app.ui;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] slotTable;
    private static String[] labels;
    private static int[][] altCoordTable;
    private static String[] labels2;
    private static int[][] flagTable;

    private int flags;

    byte kind = -1;

    private static Vector pending;

    private int counter = 0;

    private Group container;

    private Hashtable attributes;

    private MenuScreen parent;

    private MenuScreen parent2;

    private Vector items = new Vector();

    private Widget cursor;

    private Widget selected;

    private Handler controller;

    private Object payload;

    private static Hashtable screenTable;

    private Group auxContainer;

    private int offsetX;

    private int offsetY;

    private int lastValue;

    private static Widget sharedWidget;

    private static short lastScreenType;

    static {
        Static.regClass(17);
        cinitclone();
    }

    private static int findGroupIndex(int i) {
        // Tables are scanned in order and the first group holding the code wins, so a code listed
        // in two groups belongs only to the earlier one.
        for (int j = 0; j < flagTable.length; j++) {
            for (int k = 0; k < flagTable[j].length; k++) {
                if (flagTable[j][k] == i) {
                    return j;
                }
            }
        }
        return -1;
    }

    private static boolean isSimpleGroup(int i) {
        // A group counts as simple only when it has exactly two entries and its second entry is 0
        // or 1. Every other shape goes down the clearing path in applyBits.
        return flagTable[i].length == 2
            && (flagTable[i][1] == 0 || flagTable[i][1] == 1);
    }

    /*
     * Codes from 10050 on map to bits. A simple group toggles the bit;
     * any other group clears all of its bits and then sets the chosen one.
     */
    static final int applyBits(int value, int code) {
        int group = findGroupIndex(code);
        if (group < 0) {
            return value;
        }
        // The code must be 10050 or above; a code of 10053 gives bit 1 << 3 = 8. Lower codes give
        // a negative shift count.
        int bit = 1 << code - 10050;
        if (isSimpleGroup(group)) {
            // A simple group works as a checkbox: the bit is set when it was clear and cleared
            // when it was set.
            value = Util.setBits(!Util.hasBits(bit, value), bit, value);
        } else {
            // Any other group works as a radio set: every member code from 10050 up is cleared
            // first, so at most one bit of the group stays set.
            for (int k = 0; k < flagTable[group].length; k++) {
                if (flagTable[group][k] >= 10050) {
                    value = Util.setBits(false,
                        1 << flagTable[group][k] - 10050, value);
                }
            }
            // Members below 10050 only clear the group's bits and set none, so such an entry acts
            // as a "none" choice.
            if (code >= 10050) {
                value = Util.setBits(true, bit, value);
            }
        }
        return value;
    }

    public final void setFlag(boolean enabled, int i) {
        if (enabled) {
            flags |= i;
        } else {
            flags &= ~i;
        }
    }

    public final boolean hasFlag(int i) {
        return (flags & i) != 0;
    }

    public final void setKind(byte i) {
        kind = i;
    }

    public final byte getKind() {
        return kind;
    }

    public final Hashtable getAttributes() {
        return attributes;
    }

    public final void markSpecial() {
        setFlag(true, 2);
    }

    public final int getCounter() {
        return counter;
    }

    public final Group getContainer() {
        return container;
    }

    private int childCount() {
        if (container != null) {
            return container.getChildCount();
        }
        return 0;
    }

    public final MenuScreen getParent() {
        return parent;
    }

    public final void setParent(MenuScreen msp) {
        parent = msp;
    }

    public final Object getPayload() {
        return payload;
    }

    public final Paginator getPaginator() {
        if (payload == null) {
            return null;
        }
        if (!(payload instanceof Paginator)) {
            return null;
        }
        return (Paginator) payload;
    }

    public final void setPayload(Object object) {
        payload = object;
    }

    public final void setParent2(MenuScreen msp) {
        this.parent2 = msp;
    }

    public final Widget getSelected() {
        return selected;
    }

    public final Widget getCursor() {
        return cursor;
    }

    public final void setSelected(Widget widget) {
        // The previous selection is kept as the cursor, so getCursor returns the widget selected
        // before the latest call.
        cursor = selected;
        selected = widget;
    }

    public final void initController() {
        controller = ActionDispatcher.getInstance();
    }

    public final void setController(Handler handler) {
        this.controller = handler;
    }

    public final Handler getController() {
        return controller;
    }

    public final void updateContainer(boolean flag) {
        Widget cv = container;
        if (cv == null) {
            return;
        }
        if (!flag) {
            cv.setType(3);
        }
    }

    public final void dispatchEvent(int i) {
        if (controller == null) {
            return;
        }
        try {
            // Handler exceptions are caught here so that one failing action cannot end the main
            // loop. As a result, callers never see a handler failure.
            controller.handle(this, i);
        } catch (Exception e1) {
            // handler failures are ignored
        }
    }

    public final Widget getItemAt(int i) {
        if (items != null && i >= 0 && i < items.size()) {
            return (Widget) items.elementAt(i);
        }
        return null;
    }

    public final ScrollList getListAt(int i) {
        Widget cv = getChildById(i);
        if (cv instanceof ScrollList) {
            return (ScrollList) cv;
        }
        return null;
    }

    public final Widget getChildById(int i) {
        if (attributes == null) {
            return null;
        }
        return (Widget) attributes.get(new Integer(i));
    }

    public final void copyChildrenFrom(MenuScreen msp) {
        if (msp == null) {
            return;
        }
        Hashtable hashtable = msp.attributes;
        if (hashtable == null) {
            return;
        }
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            Integer integer = (Integer) enumeration.nextElement();
            // Widgets are shared and not copied. This screen's entries with the same index are
            // overwritten.
            addChild((Widget) hashtable.get(integer));
        }
    }

    public final void addChild(Widget cv) {
        if (cv == null) {
            return;
        }
        // Children are keyed by index, so a widget with a negative index is never registered. A
        // later child with the same index replaces the earlier one.
        if (cv.getIndex() < 0) {
            return;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(new Integer(cv.getIndex()), cv);
    }

    private void setChildIndex(Widget cv, int i) {
        if (cv == null) {
            return;
        }
        cv.setIndex(i);
        addChild(cv);
    }

    /**
     * Flag 2 starts clear. showDialogAndWait uses it as the closed signal, so a new screen counts
     * as open.
     */
    private MenuScreen(boolean flag) {
        setFlag(false, 2);
        setFlag(true, 16);
        setFlag(true, 1);
    }

    public static MenuScreen createUnitScreen(String[] strings, Object object,
                                              MenuScreen parentScreen, MapItem item,
                                              String note) {
        if (item == null) {
            return null;
        }
        try {
            MenuScreen menuScreen = createScreen(13);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.parent = parentScreen;
            // The paginator is created before the labels are filled, which makes getPaginator on
            // this screen return it from here on.
            Paginator.create(menuScreen).setCursor(item);
            if (item != null) {
                Label nameLabel;
                if ((nameLabel = (Label) menuScreen.getChildById(3)) != null) {
                    nameLabel.setCaption(item.getOwnerId() == AccountManager.getPlayerId()
                                             ? AccountManager.player.getName()
                                             : item.getName());
                }
                Label detailLabel;
                if ((detailLabel = (Label) menuScreen.getChildById(4)) != null) {
                    detailLabel.setText(item.getDetail(true));
                } else if (nameLabel != null) {
                    nameLabel.setText(new StringBuffer().append(item.getName())
                                          .append(item.getDetail(true)).toString());
                }
                Label noteLabel;
                if ((noteLabel = (Label) menuScreen.getChildById(7)) != null) {
                    String text;
                    // The prefix is added only to a note that is not empty. An empty note is
                    // passed through as it is.
                    if (!Util.isEmpty(text = item.getNote())) {
                        text = new StringBuffer().append("ghi ch\u00fa: ")
                                   .append(text).toString();
                    }
                    noteLabel.setText(text);
                }
            }
            PagedTextView textView;
            if ((textView = (PagedTextView) menuScreen.getChildById(5)) != null) {
                // With no note, the text view is removed from group 6 and not left blank, so it
                // takes no space in the layout.
                if (Util.isEmpty(note)) {
                    Group group;
                    if ((group = (Group) menuScreen.getChildById(6)) != null) {
                        group.removeChild(textView, false);
                    }
                } else {
                    textView.setPrimaryText(note);
                }
            }
            ScrollList list = (ScrollList) menuScreen.getChildById(2);
            // Child 2 is assumed to be a ScrollList. If it is missing, the exception is caught
            // below and null is returned, even though push has not been reached.
            list.fillItems((Label) menuScreen.getChildById(1), strings, -1);
            list.setData(object);
            menuScreen.center();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static MenuScreen createListScreen
        (String[] strings, int[] icons, int[] colors, int left, int top, byte kind) {
        // The kind argument is ignored, and kind 1 with the PopupHandler is always used.
        return createListScreenWith(strings, icons, colors, left, top, (byte) 1, null,
            PopupHandler.getInstance(), null);
    }

    public static MenuScreen createListScreenWith
        (String[] strings, int[] icons, int[] colors, int left, int top,
         byte kind, MenuScreen parentScreen, Handler handler,
         Object object) {
        try {
            MenuScreen menuScreen = createScreen(16);
            menuScreen.parent = parentScreen;
            menuScreen.setKind(kind);
            menuScreen.controller = handler;
            ScrollList list = (ScrollList) menuScreen.getChildById(2);
            list.fillItemsWithIcons((Label) menuScreen.getChildById(1),
                strings, icons, colors, GameUtil.maxWidth(strings) + 30);
            list.setCyclic(true);
            list.setData(object);
            // The popup is kept above the bottom edge of the screen, and also above bar 50 of the
            // active session when that bar exists. For example, with a screen height of 320, a bar
            // height of 40 and a popup height of 100, a top of 250 is moved up to 180. Nothing
            // clamps the left edge or the top edge.
            int maxBottom = MainCanvas.screenHeight;
            Widget bar;
            if (PathFinder.session != null
                && (bar = PathFinder.session.getChildById(50)) != null) {
                maxBottom -= bar.getHeight();
            }
            int height = menuScreen.container.getHeight();
            int y = top;
            if (top + height > maxBottom) {
                y = maxBottom - height;
            }
            menuScreen.container.setPosition(left, y);
            menuScreen.container.layout();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static MenuScreen createSelectScreen
        (String[] strings, Object object, int selection, Handler handler,
         byte kind, MenuScreen parentScreen) {
        return createSelectScreenAt(strings, object, selection, handler, kind, parentScreen, -1);
    }

    public static MenuScreen createSelectScreenAt
        (String[] strings, Object object, int selection, Handler handler,
         byte kind, MenuScreen parentScreen, int position) {
        try {
            MenuScreen menuScreen = createScreen(16);
            menuScreen.controller = handler;
            menuScreen.setKind(kind);
            menuScreen.parent = parentScreen;
            ScrollList list = (ScrollList) menuScreen.getChildById(2);
            list.fillItems((Label) menuScreen.getChildById(1), strings, selection);
            list.setData(object);
            menuScreen.center();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static MenuScreen createTitledScreen
        (String title, String[] strings, Object object, Handler handler,
         byte kind, MenuScreen parentScreen) {
        return createTitledListScreen(title, strings, object, null, handler, kind, parentScreen);
    }

    public static MenuScreen createTitledListScreen
        (String title, String[] strings, Object object, int[] colors, Handler handler,
         byte kind, MenuScreen parentScreen) {
        try {
            MenuScreen menuScreen = createScreen(15);
            menuScreen.controller = handler;
            menuScreen.setKind(kind);
            menuScreen.parent = parentScreen;
            try {
                // Only layout 504 is filled in. Any other layout is centered and pushed with its
                // defaults.
                if (menuScreen.container.getIndex() == 504) {
                    ScrollList list = (ScrollList) menuScreen.getChildById(2);
                    Label itemLabel = (Label) menuScreen.getChildById(3);
                    if (list != null) {
                        if (strings != null) {
                            list.fillItemsWithIcons(itemLabel, strings, null, colors, -1);
                        }
                        list.setData(object);
                    }
                    Widget message;
                    if ((message = (PagedTextView) menuScreen.getChildById(1)) != null) {
                        int spare;
                        // short lists give their unused height to the message
                        if (strings != null && strings.length <= 2 && itemLabel != null && list != null
                            && (spare = list.getInnerHeight() - strings.length * itemLabel.getLineHeight()) > 0) {
                            message.setInnerHeight(message.getInnerHeight() + spare);
                            message.setMaxHeight(message.getInnerHeight());
                        }
                        setMessage(menuScreen, title);
                    }
                    menuScreen.center();
                }
            } catch (Exception e1) {
                // the screen is shown as far as it was filled
            }
            // The screen is centered again here because a failure inside the inner try can skip
            // the first center.
            menuScreen.center();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void fillListScreen
        (MenuScreen msp, String string, String[] strings, Object object) {
        ScrollList list = (ScrollList) msp.getChildById(2);
        Label label = (Label) msp.getChildById(3);
        int index = 0;
        int offset = 0;
        if (list != null) {
            list.setData(object);
            // The selection and scroll offset are taken before clearing the list, so they can be
            // restored after the refill. If the old index no longer exists, the selection falls
            // back to the first item.
            index = list.selectedIndex;
            if (list.getScroller() != null) {
                offset = list.getScroller().getOffset();
            }
            list.clearItems();
            list.setOffsetY(0);
            list.fillItems(label, strings, -1);
        }
        setMessage(msp, string);
        Widget cv;
        if ((cv = msp.container) != null) {
            cv.setOffsetY(0);
        }
        msp.center();
        if (list != null) {
            if (index >= list.getItemCount()) {
                list.selectItem(0);
                list.scrollToItem(list.topIndex);
                return;
            }
            list.selectItem(index);
            // The offset is negated to scroll the refilled list back to the position it was
            // showing before.
            list.scrollBy(0, -offset);
        }
    }

    public static void setMessage(MenuScreen msp, String string) {
        if (msp == null) {
            return;
        }
        PagedTextView textView;
        if ((textView = (PagedTextView) msp.getChildById(1)) != null
            && !Util.isEmpty(string)) {
            textView.setPrimaryText(string);
        }
    }

    public static void showEquipmentInfo(MenuScreen msp, Player2 player,
                                         String extra, boolean choosing) {
        if (player == null) {
            return;
        }
        try {
            GameItem item = (GameItem) msp.payload;
            Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }
            Vector vector;
            if ((vector = inventory.findMatching(item)) == null) {
                vector = new Vector();
            }
            // A null placeholder is placed at row 0, and at row 1 for equipment of level 20 or
            // higher. The toLabels call is expected to turn these into fixed rows ahead of the
            // matching items.
            vector.insertElementAt(null, 0);
            if (item.level >= 20 && GameItem.isEquipType(item.type)) {
                vector.insertElementAt(null, 1);
            }
            String[] strings = AccountManager.toLabels(vector, false);
            String text = GameUtil.fillPlaceholder
                              ("Trang b\u1ecb kh\u1ea3m n\u1ea1m c\u1ee7a mi: %U",
                               new StringBuffer().append("\n")
                                   .append(item.getName(true)).append("\n")
                                   .append(ColorText.colorize(item.getDescription(true), 65280))
                                   .toString());
            if (choosing) {
                if (item.hasFailedSocket()) {
                    text = new StringBuffer().append(text).append("\n")
                               .append(ColorText.colorize
                                   ("Trang b\u1ecb n\u00e0y l\u1ea7n tr\u01b0\u1edbc kh\u1ea3m th\u1ea5t b\u1ea1i, "
                                    + "n\u1ebfu ti\u1ebfp t\u1ee5c kh\u1ea3m s\u1ebd x\u00f3a thu\u1ed9c t"
                                    + "\u00ednh kh\u1ea3m l\u00fac "
                                    + "tr\u01b0\u1edbc, t\u00ednh to\u00e1n l\u1ea1i",
                                    16711680))
                               .toString();
                }
                text = new StringBuffer().append(text)
                           .append(GameUtil.fillPlaceholder
                               ("\nH\u00e3y ch\u1ecdn b\u1ea3o th\u1ea1ch mu\u1ed1n kh\u1ea3m %U",
                                item.getGemInfo(choosing)))
                           .toString();
            }
            String message = text;
            if (extra != null) {
                message = new StringBuffer().append(message).append("\n")
                              .append(extra).toString();
            }
            // When not choosing, the gem info follows the extra text. When choosing, it was
            // already placed before the extra text.
            if (!choosing) {
                message = new StringBuffer().append(message)
                              .append(item.getGemInfo(choosing)).toString();
            }
            fillListScreen(msp, new StringBuffer().append(message)
                                    .append("\n\n/cffff00Khi thu\u1ed9c t\u00ed"
                                            + "nh c\u01a1 b\u1ea3n c\u1ee7a b\u1ea3o th\u1ea1ch trang b\u1ecb v\u01b0"
                                            + "\u1ee3t qu\u00e1 /c00ff0020/p, c\u00f3 th\u1ec3 d\u00f9ng b\u1ea3o th\u1ea1ch kh\u00e1c thay th"
                                            + "\u1ebf./p")
                                    .toString(), strings, vector);
        } catch (Exception e1) {
            // an incomplete item leaves the screen unchanged
        }
    }

    public static final byte showDialogResult(String title, String message) {
        return showDialogResultWith(title, message, 3);
    }

    public static final byte showDialogResultWith(String title, String message, int i) {
        return showDialogAndWait(title, message, TextTable.getText(23),
            TextTable.getText(4), i);
    }

    /*
     * Runs the main loop until the dialog is closed and returns its kind,
     * or 20 when nothing was chosen.
     */
    public static final byte showDialogAndWait
        (String title, String message, String okText,
         String cancelText, int i) {
        MenuScreen msp = createWaitDialog(title, message, okText, cancelText, i);
        if (msp == null) {
            return (byte) 20;
        }
        // Kind 1 marks the dialog as undecided. If the kind is still 1 when flag 2 is set, no
        // choice was made, and 20 is returned.
        msp.kind = (byte) 1;
        // Key and pointer states are cleared so that input from before the dialog cannot close it
        // at once.
        MainCanvas.clearKeys();
        MainCanvas.clearPointers();
        // This loop blocks the caller while still processing frames. It checks about every 50 ms
        // and ends only when flag 2 is set on this screen.
        for (;;) {
            MainCanvas.instance.processFrame();
            if (msp.hasFlag(2)) {
                break;
            }
            MainCanvas.instance.render();
            Util.sleep(50L);
        }
        if (msp.kind == 1) {
            return (byte) 20;
        }
        return msp.kind;
    }

    public static final MenuScreen createDialog(String title, String message, int i) {
        // The width argument i is not used, and a minimum width of 6 is always applied.
        return buildDialog(title, message, 6, null, null, null);
    }

    public static final MenuScreen createWaitDialog
        (String title, String message, String okText,
         String cancelText, int i) {
        return buildDialog(title, message, i, okText, cancelText, null);
    }

    public static final MenuScreen createLongDialog
        (String title, String message, String okText,
         String cancelText, long l, Object object) {
        // The long argument is not used, and the width is fixed at 3.
        return buildDialog(title, message, 3, okText, cancelText, object);
    }

    private static MenuScreen buildDialog
        (String title, String message, int i, String okText,
         String cancelText, Object object) {
        try {
            MenuScreen menuScreen = createScreen(14);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.container.setData(object);
            PagedTextView textView;
            if ((textView = (PagedTextView) menuScreen.getChildById(1)) != null) {
                textView.setPrimaryText(message);
                textView.setMinWidth(i);
            }
            Label label;
            if ((label = (Label) menuScreen.getChildById(2)) != null
                && !Util.isEmpty(okText)) {
                label.setText(okText);
            }
            if ((label = (Label) menuScreen.getChildById(3)) != null
                && !Util.isEmpty(cancelText)) {
                label.setText(cancelText);
            }
            if ((label = (Label) menuScreen.getChildById(4)) != null
                && !Util.isEmpty(title)) {
                label.setText(title);
            }
            menuScreen.center();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void setMainMessage() {
        MainCanvas.messageText = TextTable.getText(24);
        AccountManager.addEffect(127);
    }

    public static MenuScreen createInfoScreen(String string) {
        return createSimpleScreenWith(TextTable.getText(14), string, true);
    }

    public static MenuScreen createWarningScreen(String string) {
        return createSimpleScreenWith(TextTable.getText(57), string, true);
    }

    public static MenuScreen createErrorScreen(String string) {
        return createSimpleScreenWith(TextTable.getText(15), string, true);
    }

    public static MenuScreen createSimpleScreen(String title, String message) {
        return createSimpleScreenWith(title, message, true);
    }

    public static MenuScreen createSimpleScreenWith
        (String title, String message, boolean flag) {
        return createFullScreen(title, message, 3, (byte) 0, flag);
    }

    public static MenuScreen createIntScreen
        (String title, String message, int i, boolean flag) {
        // Only the width is passed through. The flag is always true, and the kind is always 0.
        return createFullScreen(title, message, i, (byte) 0, true);
    }

    public static MenuScreen createByteScreen
        (String title, String message, byte i, boolean flag) {
        // The byte argument and the flag are not used. This always builds kind 5 with a width of 3
        // and the flag set.
        return createFullScreen(title, message, 3, (byte) 5, true);
    }

    public static MenuScreen createFullScreen
        (String title, String message, int i, byte kind, boolean flag) {
        // A null or empty message gives no screen, and the caller receives null.
        if (Util.isEmpty(message)) {
            return null;
        }
        try {
            MenuScreen menuScreen = createScreen(7);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.kind = kind;
            menuScreen.updateContainer(flag);
            Group group = menuScreen.container;
            Label label;
            if (title != null && title.length() != 0
                && (label = (Label) menuScreen.getChildById(1)) != null) {
                label.setText(title);
            }
            Group panel = (Panel) menuScreen.getChildById(2);
            PagedTextView textView;
            (textView = (PagedTextView) menuScreen.getChildById(3)).setMinWidth(i);
            textView.setPrimaryText(message);
            panel.add(textView);
            // The scroll indicator, child 4, is added only when the text turned out to be
            // scrollable after it was set.
            if (textView.scrollable) {
                panel.add(menuScreen.getChildById(4));
            }
            group.add(panel);
            setupMessageLayout(menuScreen, 0, false);
            menuScreen.center();
            push(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void openTypedScreen(int i, Vector vector,
                                       Hashtable hashtable) {
        MenuScreen msp = createScreen(36);
        Paginator paginator = new Paginator(msp);
        msp.controller = ActionDispatcher.getInstance();
        byte band = GameTables.getLevelBand(i);
        Player2 player = AccountManager.player;
        // For level band 1, the linked player is used in place of the account's own player.
        if (band == 1) {
            player = (Player2) player.getLinked();
        }
        if (vector == null) {
            vector = new Vector();
        }
        paginator.setItems(vector);
        paginator.data = hashtable;
        paginator.setFilter(player);
        // The bubble width is two thirds of the screen minus 20. For example, a width of 240 gives
        // 80 << 1 = 160, so the bubble is 140 wide.
        msp.container.setDecoration(new TextBubble
            ((MainCanvas.screenWidth / 3 << 1) - 20, 2, true));
        refreshMainInfoImpl(msp, true);
        push(msp);
    }

    public static void refreshMainInfoImpl(MenuScreen msp, boolean resetSelection) {
        if (msp == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = msp.getPaginator()) == null) {
                return;
            }
            Player2 player;
            if ((player = paginator.getPlayer()) == null) {
                return;
            }
            ScrollList list;
            if ((list = (ScrollList) msp.getChildById(3601)) == null) {
                return;
            }
            Label label;
            if ((label = (Label) msp.getChildById(3602)) != null) {
                label.setText(new StringBuffer().append(player.getStat(5))
                                  .append("\u0110i\u1ec3m").toString());
            }
            refreshPlayerInfo(msp, AccountManager.player, false);
            int selectedIndex = list.selectedIndex;
            int offset = 0;
            if (list.getScroller() != null) {
                offset = list.getScroller().getOffset();
            }
            // The list is rebuilt by the three skill sections, in the order active, passive, then
            // auto.
            list.reset();
            Panel sectionPanel = (Panel) msp.getChildById(3603);
            Panel headerPanel = (Panel) msp.getChildById(3605);
            Panel rowPanel = (Panel) msp.getChildById(3615);
            if (sectionPanel == null || headerPanel == null || rowPanel == null) {
                return;
            }
            addSkillSection(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 3, "Ch\u1ee7 \u0111\u1ed9ng");
            addSkillSection(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 1, "B\u1ecb \u0111\u1ed9ng");
            addSkillSection(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 2, "T\u1ef1 \u0111\u1ed9ng");
            msp.center();
            if (resetSelection) {
                list.selectItem(0);
            } else {
                // When not resetting, the old selection and scroll offset taken before reset are
                // restored.
                list.setSelection(selectedIndex);
                list.scrollBy(0, -offset);
            }
            if ((label = (Label) msp.getChildById(3614)) != null) {
                int count = 0;
                // The count includes only skills that are not locked and whose id is outside
                // GameTables' mid range.
                if (player.skills != null && player.skills.size() > 0) {
                    for (int k = 0; k < player.skills.size(); k++) {
                        SkillInfo skill;
                        if ((skill = (SkillInfo) player.skills.elementAt(k)) != null
                            && !skill.isLocked()
                            && !GameTables.isMidRange((short) skill.skillId)) {
                            count++;
                        }
                    }
                }
                label.setText(new StringBuffer().append(count).append("/")
                                  .append(MainCanvas.logoIndex).toString());
            }
        } catch (Exception e1) {
            // an incomplete screen is left as it is
        }
    }
}
