package game3;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
    private static int[][] slotTable;
    private static String[] labels;
    private static int[][] altCoordTable;
    private static String[] labels2;
    private static int[][] flagTable;

    private int flags;

    byte kind = -1;

    private static Vector pending;

    private int counter = 0;

    private LayoutGroup container;

    private Hashtable attributes;

    private Screen parent;

    private Screen parent2;

    private Vector items = new Vector();

    private Widget cursor;

    private Widget selected;

    private CommandHandler controller;

    private Object payload;

    private static Hashtable registry;

    private LayoutGroup auxContainer;

    private int offsetX;

    private int offsetY;

    private int lastValue;

    private static Widget currentItem;

    private static short lastKey;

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
    static final int applyAttributeMask(int value, int code) {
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
            value = MathUtil.setBit(!MathUtil.hasBit(bit, value), bit, value);
        } else {
            // Any other group works as a radio set: every member code from 10050 up is cleared
            // first, so at most one bit of the group stays set.
            for (int k = 0; k < flagTable[group].length; k++) {
                if (flagTable[group][k] >= 10050) {
                    value = MathUtil.setBit(false,
                        1 << flagTable[group][k] - 10050, value);
                }
            }
            // Members below 10050 only clear the group's bits and set none, so such an entry acts
            // as a "none" choice.
            if (code >= 10050) {
                value = MathUtil.setBit(true, bit, value);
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

    public final void setMode(byte i) {
        kind = i;
    }

    public final byte getMode() {
        return kind;
    }

    public final Hashtable getComponents() {
        return attributes;
    }

    public final void markDirty() {
        setFlag(true, 2);
    }

    public final int getChildCount() {
        return counter;
    }

    public final LayoutGroup getLayout() {
        return container;
    }

    private int childCount() {
        if (container != null) {
            return container.childCount();
        }
        return 0;
    }

    public final Screen getParent() {
        return parent;
    }

    public final void setParent(Screen msp) {
        parent = msp;
    }

    public final Object getUserData() {
        return payload;
    }

    public final PageBrowser getWindowData() {
        if (payload == null) {
            return null;
        }
        if (!(payload instanceof PageBrowser)) {
            return null;
        }
        return (PageBrowser) payload;
    }

    public final void setUserData(Object object) {
        payload = object;
    }

    public final void setOwner(Screen msp) {
        this.parent2 = msp;
    }

    public final Widget getCurrentCell() {
        return selected;
    }

    public final Widget getOldCell() {
        return cursor;
    }

    public final void setCurrentCell(Widget widget) {
        // The previous selection is kept as the cursor, so getCursor returns the widget selected
        // before the latest call.
        cursor = selected;
        selected = widget;
    }

    public final void createHandler() {
        controller = ActionDispatcher.getInstance();
    }

    public final void setHandler(CommandHandler handler) {
        this.controller = handler;
    }

    public final CommandHandler getHandler() {
        return controller;
    }

    public final void setModal(boolean flag) {
        Widget cv = container;
        if (cv == null) {
            return;
        }
        if (!flag) {
            cv.setKind(3);
        }
    }

    public final void notifyHandler(int i) {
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

    public final GridList getInputCell(int i) {
        Widget cv = findWidget(i);
        if (cv instanceof GridList) {
            return (GridList) cv;
        }
        return null;
    }

    public final Widget findWidget(int i) {
        if (attributes == null) {
            return null;
        }
        return (Widget) attributes.get(new Integer(i));
    }

    public final void copyCells(Screen msp) {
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
            addWidget((Widget) hashtable.get(integer));
        }
    }

    public final void addWidget(Widget cv) {
        if (cv == null) {
            return;
        }
        // Children are keyed by index, so a widget with a negative index is never registered. A
        // later child with the same index replaces the earlier one.
        if (cv.getId() < 0) {
            return;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(new Integer(cv.getId()), cv);
    }

    private void setChildIndex(Widget cv, int i) {
        if (cv == null) {
            return;
        }
        cv.setId(i);
        addWidget(cv);
    }

    /**
     * Flag 2 starts clear. showDialogAndWait uses it as the closed signal, so a new screen counts
     * as open.
     */
    private Screen(boolean flag) {
        setFlag(false, 2);
        setFlag(true, 16);
        setFlag(true, 1);
    }

    public static Screen createDialog(String[] strings, Object object,
                                              Screen parentScreen, MapObject item,
                                              String note) {
        if (item == null) {
            return null;
        }
        try {
            Screen menuScreen = createWindow(13);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.parent = parentScreen;
            // The paginator is created before the labels are filled, which makes getPaginator on
            // this screen return it from here on.
            PageBrowser.create(menuScreen).setSourceModel(item);
            if (item != null) {
                TextWidget nameLabel;
                if ((nameLabel = (TextWidget) menuScreen.findWidget(3)) != null) {
                    nameLabel.setText(item.getObjectId() == ActionDispatcher2.getPlayerId()
                                             ? ActionDispatcher2.player.getName()
                                             : item.getName());
                }
                TextWidget detailLabel;
                if ((detailLabel = (TextWidget) menuScreen.findWidget(4)) != null) {
                    detailLabel.setText(item.describeWithId(true));
                } else if (nameLabel != null) {
                    nameLabel.setText(new StringBuffer().append(item.getName())
                                          .append(item.describeWithId(true)).toString());
                }
                TextWidget noteLabel;
                if ((noteLabel = (TextWidget) menuScreen.findWidget(7)) != null) {
                    String text;
                    // The prefix is added only to a note that is not empty. An empty note is
                    // passed through as it is.
                    if (!MathUtil.isEmpty(text = item.getTitle())) {
                        text = new StringBuffer().append("ghi ch\u00fa: ")
                                   .append(text).toString();
                    }
                    noteLabel.setText(text);
                }
            }
            PagedText textView;
            if ((textView = (PagedText) menuScreen.findWidget(5)) != null) {
                // With no note, the text view is removed from group 6 and not left blank, so it
                // takes no space in the layout.
                if (MathUtil.isEmpty(note)) {
                    LayoutGroup group;
                    if ((group = (LayoutGroup) menuScreen.findWidget(6)) != null) {
                        group.removeItem(textView, false);
                    }
                } else {
                    textView.setTextAndReset(note);
                }
            }
            GridList list = (GridList) menuScreen.findWidget(2);
            // Child 2 is assumed to be a ScrollList. If it is missing, the exception is caught
            // below and null is returned, even though push has not been reached.
            list.fillCells((TextWidget) menuScreen.findWidget(1), strings, -1);
            list.setValue(object);
            menuScreen.centerRoot();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static Screen showIconMenu
        (String[] strings, int[] icons, int[] colors, int left, int top, byte kind) {
        // The kind argument is ignored, and kind 1 with the PopupHandler is always used.
        return showAnchoredMenu(strings, icons, colors, left, top, (byte) 1, null,
            MenuController.getInstance(), null);
    }

    public static Screen showAnchoredMenu
        (String[] strings, int[] icons, int[] colors, int left, int top,
         byte kind, Screen parentScreen, CommandHandler handler,
         Object object) {
        try {
            Screen menuScreen = createWindow(16);
            menuScreen.parent = parentScreen;
            menuScreen.setMode(kind);
            menuScreen.controller = handler;
            GridList list = (GridList) menuScreen.findWidget(2);
            list.fillCellsWithIcons((TextWidget) menuScreen.findWidget(1),
                strings, icons, colors, ScreenUtil.maxWidth(strings) + 30);
            list.markAllDirty(true);
            list.setValue(object);
            // The popup is kept above the bottom edge of the screen, and also above bar 50 of the
            // active session when that bar exists. For example, with a screen height of 320, a bar
            // height of 40 and a popup height of 100, a top of 250 is moved up to 180. Nothing
            // clamps the left edge or the top edge.
            int maxBottom = GameCanvas.height;
            Widget bar;
            if (PathController.level != null
                && (bar = PathController.level.findWidget(50)) != null) {
                maxBottom -= bar.getHeight();
            }
            int height = menuScreen.container.getHeight();
            int y = top;
            if (top + height > maxBottom) {
                y = maxBottom - height;
            }
            menuScreen.container.setLocation(left, y);
            menuScreen.container.updateAll();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static Screen showListWindow
        (String[] strings, Object object, int selection, CommandHandler handler,
         byte kind, Screen parentScreen) {
        return createListWindowAt(strings, object, selection, handler, kind, parentScreen, -1);
    }

    public static Screen createListWindowAt
        (String[] strings, Object object, int selection, CommandHandler handler,
         byte kind, Screen parentScreen, int position) {
        try {
            Screen menuScreen = createWindow(16);
            menuScreen.controller = handler;
            menuScreen.setMode(kind);
            menuScreen.parent = parentScreen;
            GridList list = (GridList) menuScreen.findWidget(2);
            list.fillCells((TextWidget) menuScreen.findWidget(1), strings, selection);
            list.setValue(object);
            menuScreen.centerRoot();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static Screen createTextWindow
        (String title, String[] strings, Object object, CommandHandler handler,
         byte kind, Screen parentScreen) {
        return createTextWindowWithLayout(title, strings, object, null, handler, kind, parentScreen);
    }

    public static Screen createTextWindowWithLayout
        (String title, String[] strings, Object object, int[] colors, CommandHandler handler,
         byte kind, Screen parentScreen) {
        try {
            Screen menuScreen = createWindow(15);
            menuScreen.controller = handler;
            menuScreen.setMode(kind);
            menuScreen.parent = parentScreen;
            try {
                // Only layout 504 is filled in. Any other layout is centered and pushed with its
                // defaults.
                if (menuScreen.container.getId() == 504) {
                    GridList list = (GridList) menuScreen.findWidget(2);
                    TextWidget itemLabel = (TextWidget) menuScreen.findWidget(3);
                    if (list != null) {
                        if (strings != null) {
                            list.fillCellsWithIcons(itemLabel, strings, null, colors, -1);
                        }
                        list.setValue(object);
                    }
                    Widget message;
                    if ((message = (PagedText) menuScreen.findWidget(1)) != null) {
                        int spare;
                        // short lists give their unused height to the message
                        if (strings != null && strings.length <= 2 && itemLabel != null && list != null
                            && (spare = list.getMaxHeight() - strings.length * itemLabel.getMinHeight()) > 0) {
                            message.setMaxHeight(message.getMaxHeight() + spare);
                            message.setHeight(message.getMaxHeight());
                        }
                        setWindowText(menuScreen, title);
                    }
                    menuScreen.centerRoot();
                }
            } catch (Exception e1) {
                // the screen is shown as far as it was filled
            }
            // The screen is centered again here because a failure inside the inner try can skip
            // the first center.
            menuScreen.centerRoot();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void updateWindowText
        (Screen msp, String string, String[] strings, Object object) {
        GridList list = (GridList) msp.findWidget(2);
        TextWidget label = (TextWidget) msp.findWidget(3);
        int index = 0;
        int offset = 0;
        if (list != null) {
            list.setValue(object);
            // The selection and scroll offset are taken before clearing the list, so they can be
            // restored after the refill. If the old index no longer exists, the selection falls
            // back to the first item.
            index = list.selectedIndex;
            if (list.getScroller() != null) {
                offset = list.getScroller().getOffset();
            }
            list.clearItems();
            list.setOffsetY(0);
            list.fillCells(label, strings, -1);
        }
        setWindowText(msp, string);
        Widget cv;
        if ((cv = msp.container) != null) {
            cv.setOffsetY(0);
        }
        msp.centerRoot();
        if (list != null) {
            if (index >= list.childCount()) {
                list.select(0);
                list.scrollToChild(list.childAt(list.firstVisible));
                return;
            }
            list.select(index);
            // The offset is negated to scroll the refilled list back to the position it was
            // showing before.
            list.scrollByOffset(0, -offset);
        }
    }

    public static void setWindowText(Screen msp, String string) {
        if (msp == null) {
            return;
        }
        PagedText textView;
        if ((textView = (PagedText) msp.findWidget(1)) != null
            && !MathUtil.isEmpty(string)) {
            textView.setTextAndReset(string);
        }
    }

    public static void showPlayerText(Screen msp, Player4 player,
                                         String extra, boolean choosing) {
        if (player == null) {
            return;
        }
        try {
            Item3 item = (Item3) msp.payload;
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
            if (item.quality >= 20 && Item3.isEquipType(item.itemType)) {
                vector.insertElementAt(null, 1);
            }
            String[] strings = ActionDispatcher2.buildItemLabels(vector, false);
            String text = ScreenUtil.fillPlaceholder
                              ("Trang b\u1ecb kh\u1ea3m n\u1ea1m c\u1ee7a mi: %U",
                               new StringBuffer().append("\n")
                                   .append(item.getBaseText(true)).append("\n")
                                   .append(ColorText.colorize(item.getGemInfo(true), 65280))
                                   .toString());
            if (choosing) {
                if (item.isGemBroken()) {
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
                           .append(ScreenUtil.fillPlaceholder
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
            updateWindowText(msp, new StringBuffer().append(message)
                                    .append("\n\n/cffff00Khi thu\u1ed9c t\u00ed"
                                            + "nh c\u01a1 b\u1ea3n c\u1ee7a b\u1ea3o th\u1ea1ch trang b\u1ecb v\u01b0"
                                            + "\u1ee3t qu\u00e1 /c00ff0020/p, c\u00f3 th\u1ec3 d\u00f9ng b\u1ea3o th\u1ea1ch kh\u00e1c thay th"
                                            + "\u1ebf./p")
                                    .toString(), strings, vector);
        } catch (Exception e1) {
            // an incomplete item leaves the screen unchanged
        }
    }

    public static final byte runDialog(String title, String message) {
        return runDialogWithIcon(title, message, 3);
    }

    public static final byte runDialogWithIcon(String title, String message, int i) {
        return runWaitDialog(title, message, TextTables.getText(23),
            TextTables.getText(4), i);
    }

    /*
     * Runs the main loop until the dialog is closed and returns its kind,
     * or 20 when nothing was chosen.
     */
    public static final byte runWaitDialog
        (String title, String message, String okText,
         String cancelText, int i) {
        Screen msp = createTimedWindow(title, message, okText, cancelText, i);
        if (msp == null) {
            return (byte) 20;
        }
        // Kind 1 marks the dialog as undecided. If the kind is still 1 when flag 2 is set, no
        // choice was made, and 20 is returned.
        msp.kind = (byte) 1;
        // Key and pointer states are cleared so that input from before the dialog cannot close it
        // at once.
        GameCanvas.resetKeyState();
        GameCanvas.resetPointerState();
        // This loop blocks the caller while still processing frames. It checks about every 50 ms
        // and ends only when flag 2 is set on this screen.
        for (;;) {
            GameCanvas.instance.update();
            if (msp.hasFlag(2)) {
                break;
            }
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        }
        if (msp.kind == 1) {
            return (byte) 20;
        }
        return msp.kind;
    }

    public static final Screen createWindowWithType(String title, String message, int i) {
        // The width argument i is not used, and a minimum width of 6 is always applied.
        return buildDialog(title, message, 6, null, null, null);
    }

    public static final Screen createTimedWindow
        (String title, String message, String okText,
         String cancelText, int i) {
        return buildDialog(title, message, i, okText, cancelText, null);
    }

    public static final Screen createTimedWindowWithData
        (String title, String message, String okText,
         String cancelText, long l, Object object) {
        // The long argument is not used, and the width is fixed at 3.
        return buildDialog(title, message, 3, okText, cancelText, object);
    }

    private static Screen buildDialog
        (String title, String message, int i, String okText,
         String cancelText, Object object) {
        try {
            Screen menuScreen = createWindow(14);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.container.setValue(object);
            PagedText textView;
            if ((textView = (PagedText) menuScreen.findWidget(1)) != null) {
                textView.setTextAndReset(message);
                textView.childById(i);
            }
            TextWidget label;
            if ((label = (TextWidget) menuScreen.findWidget(2)) != null
                && !MathUtil.isEmpty(okText)) {
                label.setText(okText);
            }
            if ((label = (TextWidget) menuScreen.findWidget(3)) != null
                && !MathUtil.isEmpty(cancelText)) {
                label.setText(cancelText);
            }
            if ((label = (TextWidget) menuScreen.findWidget(4)) != null
                && !MathUtil.isEmpty(title)) {
                label.setText(title);
            }
            menuScreen.centerRoot();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void initStatusText() {
        GameCanvas.errorText = TextTables.getText(24);
        ActionDispatcher2.addEffect(127);
    }

    public static Screen createInfoWindow(String string) {
        return createWindow(TextTables.getText(14), string, true);
    }

    public static Screen showToast(String string) {
        return createWindow(TextTables.getText(57), string, true);
    }

    public static Screen createErrorWindow(String string) {
        return createWindow(TextTables.getText(15), string, true);
    }

    public static Screen createConfirmWindow(String title, String message) {
        return createWindow(title, message, true);
    }

    public static Screen createWindow
        (String title, String message, boolean flag) {
        return createInputWindow(title, message, 3, (byte) 0, flag);
    }

    public static Screen createWindowWithType
        (String title, String message, int i, boolean flag) {
        // Only the width is passed through. The flag is always true, and the kind is always 0.
        return createInputWindow(title, message, i, (byte) 0, true);
    }

    public static Screen createWindowWithMode
        (String title, String message, byte i, boolean flag) {
        // The byte argument and the flag are not used. This always builds kind 5 with a width of 3
        // and the flag set.
        return createInputWindow(title, message, 3, (byte) 5, true);
    }

    public static Screen createInputWindow
        (String title, String message, int i, byte kind, boolean flag) {
        // A null or empty message gives no screen, and the caller receives null.
        if (MathUtil.isEmpty(message)) {
            return null;
        }
        try {
            Screen menuScreen = createWindow(7);
            menuScreen.controller = ActionDispatcher.getInstance();
            menuScreen.kind = kind;
            menuScreen.setModal(flag);
            LayoutGroup group = menuScreen.container;
            TextWidget label;
            if (title != null && title.length() != 0
                && (label = (TextWidget) menuScreen.findWidget(1)) != null) {
                label.setText(title);
            }
            LayoutGroup panel = (ClipPanel) menuScreen.findWidget(2);
            PagedText textView;
            (textView = (PagedText) menuScreen.findWidget(3)).childById(i);
            textView.setTextAndReset(message);
            panel.addItem(textView);
            // The text starts selected, so that the keypad pages it from the first page on.
            ((GridList) panel).select(0);
            // The scroll indicator, child 4, is added only when the text turned out to be
            // scrollable after it was set.
            if (textView.overflowing) {
                panel.addItem(menuScreen.findWidget(4));
            }
            group.addItem(panel);
            updatePageCounter(menuScreen, 0, false);
            menuScreen.centerRoot();
            pushWindow(menuScreen);
            return menuScreen;
        } catch (Exception e1) {
            return null;
        }
    }

    public static void createSelectionWindow(int i, Vector vector,
                                       Hashtable hashtable) {
        Screen msp = createWindow(36);
        PageBrowser paginator = new PageBrowser(msp);
        msp.controller = ActionDispatcher.getInstance();
        byte band = GameData.getIdTier(i);
        Player4 player = ActionDispatcher2.player;
        // For level band 1, the linked player is used in place of the account's own player.
        if (band == 1) {
            player = (Player4) player.getPet();
        }
        if (vector == null) {
            vector = new Vector();
        }
        paginator.setPendingItems(vector);
        paginator.data = hashtable;
        paginator.setDataSource(player);
        // The bubble width is two thirds of the screen minus 20. For example, a width of 240 gives
        // 80 << 1 = 160, so the bubble is 140 wide.
        msp.container.addListener(new Border
            ((GameCanvas.width / 3 << 1) - 20, 2, true));
        setEnabled(msp, true);
        pushWindow(msp);
    }

    public static void setEnabled(Screen msp, boolean resetSelection) {
        if (msp == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = msp.getWindowData()) == null) {
                return;
            }
            Player4 player;
            if ((player = paginator.getDataSource()) == null) {
                return;
            }
            GridList list;
            if ((list = (GridList) msp.findWidget(3601)) == null) {
                return;
            }
            TextWidget label;
            if ((label = (TextWidget) msp.findWidget(3602)) != null) {
                label.setText(new StringBuffer().append(player.getStat(5))
                                  .append("\u0110i\u1ec3m").toString());
            }
            applyStyle(msp, ActionDispatcher2.player, false);
            int selectedIndex = list.selectedIndex;
            int offset = 0;
            if (list.getScroller() != null) {
                offset = list.getScroller().getOffset();
            }
            // The list is rebuilt by the three skill sections, in the order active, passive, then
            // auto.
            list.clearItems();
            ClipPanel sectionPanel = (ClipPanel) msp.findWidget(3603);
            ClipPanel headerPanel = (ClipPanel) msp.findWidget(3605);
            ClipPanel rowPanel = (ClipPanel) msp.findWidget(3615);
            if (sectionPanel == null || headerPanel == null || rowPanel == null) {
                return;
            }
            fillMissionRows(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 3, "Ch\u1ee7 \u0111\u1ed9ng");
            fillMissionRows(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 1, "B\u1ecb \u0111\u1ed9ng");
            fillMissionRows(paginator, list, sectionPanel, headerPanel, rowPanel, player,
                (byte) 2, "T\u1ef1 \u0111\u1ed9ng");
            msp.centerRoot();
            if (resetSelection) {
                list.select(0);
            } else {
                // When not resetting, the old selection and scroll offset taken before reset are
                // restored.
                list.select(selectedIndex);
                list.scrollByOffset(0, -offset);
            }
            if ((label = (TextWidget) msp.findWidget(3614)) != null) {
                int count = 0;
                // The count includes only skills that are not locked and whose id is outside
                // GameTables' mid range.
                if (player.skills != null && player.skills.size() > 0) {
                    for (int k = 0; k < player.skills.size(); k++) {
                        Skill skill;
                        if ((skill = (Skill) player.skills.elementAt(k)) != null
                            && !skill.isBonusOnly()
                            && !GameData.isTierOneOrTwo((short) skill.skillId)) {
                            count++;
                        }
                    }
                }
                label.setText(new StringBuffer().append(count).append("/")
                                  .append(GameCanvas.logoIndex).toString());
            }
        } catch (Exception e1) {
            // an incomplete screen is left as it is
        }
    }

    // Adds a titled block of skill rows; rows the player already qualifies for use the eligible template.
    private static void fillMissionRows(PageBrowser p, GridList panelInfo, ClipPanel labelTemplate, ClipPanel normalTemplate, ClipPanel eligibleTemplate, Player4 cData, byte missionId, String title) {
        // Builds one titled section of skill rows: a title copied from labelTemplate, then one row
        // per non-null SkillInfo, copied from the eligible or the normal template.
        // The shop's skills are the browser's items (createSelectionWindow, Skill.handleAction).
        Vector mission = Player4.filterSkills(p.getItems(), missionId);
        // A null or empty skill list adds nothing, not even the title row, so empty sections never
        // appear.
        if (mission != null && mission.size() > 0) {
            ClipPanel titleMonkey = (ClipPanel) labelTemplate.duplicate();
            TextWidget titleLabel = (TextWidget) titleMonkey.findChild(3604);
            if (titleLabel != null) {
                titleLabel.setText(title);
            }

            panelInfo.addItem(titleMonkey);
            int level = cData.getStat(71);
            int maxLevel = cData.getStat(72);

            for (int j = 0; j < mission.size(); ++j) {
                Skill info = (Skill) mission.elementAt(j);
                if (info != null) {
                    int kData = cData.getSkillLevel(info.skillId);
                    // A row counts as eligible once the player's progress on this skill reaches
                    // the requirement; equal progress is enough.
                    boolean eff = kData >= info.level;
                    ClipPanel monkey;
                    if (eff) {
                        monkey = (ClipPanel) eligibleTemplate.duplicate();
                    } else {
                        monkey = (ClipPanel) normalTemplate.duplicate();
                    }

                    monkey.setValue(info);
                    TextWidget labelName = (TextWidget) monkey.findChild(3606);
                    if (labelName != null) {
                        // The suffix is appended only when the skill belongs to a different job
                        // than the player's; skills of the player's own job show the bare name.
                        labelName.setText(info.name + (cData.getTier() == info.sect ? "" : "(Vượt chức)"));
                        if (!Skill.matchesWeapon(level, maxLevel, info)) {
                            // Red (16711680 is 0xFF0000) marks a skill whose level range does not
                            // fit the player's values 71 and 72; rows that fit keep the template
                            // color.
                            labelName.color = 16711680;
                        }
                    }

                    labelName = (TextWidget) monkey.findChild(3612);
                    if (labelName != null) {
                        labelName.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), info.level + ""));
                    }

                    labelName = (TextWidget) monkey.findChild(3607);
                    if (labelName != null) {
                        labelName.setText("" + info.skillPointCost);
                        // The price turns red only when gold is strictly below it, so a player
                        // with exactly the price sees the normal color.
                        if (cData.gold < info.skillPointCost) {
                            labelName.color = 16711680;
                        }
                    }

                    labelName = (TextWidget) monkey.findChild(3608);
                    if (labelName != null) {
                        labelName.setText(info.getCostAmount() + "");
                        // The required item count is checked against Game.player, not against
                        // cData, so the two must refer to the same player for this color to match
                        // the rest of the row.
                        if (ActionDispatcher2.player.getStat(info.getCostCategory()) < info.getCostAmount()) {
                            labelName.color = 16711680;
                        }
                    }

                    BadgeSprite labelCount = (BadgeSprite) monkey.findChild(3609);
                    if (labelCount != null) {
                        labelCount.selectIndex(info.getCostType());
                    }

                    TextWidget labelProgress = (TextWidget) monkey.findChild(3610);
                    if (labelProgress != null) {
                        Object evaltation;
                        // The target shown after the slash comes from p.data only when it is a
                        // Hashtable keyed by skill id holding an Integer; any other shape, a
                        // missing key or a non-Integer value shows the fallback text instead.
                        labelProgress.setText(kData + "/" + (!(p.data instanceof Hashtable) ? "Không" : (evaltation = ((Hashtable) p.data).get(new Integer(info.skillId))) != null && evaltation instanceof Integer ? evaltation.toString() : "Không"));
                    }

                    panelInfo.addItem(monkey);
                }
            }

        }
    }

    /**
     * Builds screen 37, dispatches the initial tab, centers and pushes it; kind 0 also gets a
     * TextBubble as its first child, which updateMainTask later reads through childAt(0).
     */
    public static Screen create(byte kind, int selectKind) {
        Screen screen = createWindow(37);
        PageBrowser panelData = PageBrowser.create(screen);
        // Starts with no panel data so the tab fillers skip their lists until data is set.
        panelData.data = null;
        screen.controller = ActionDispatcher.getInstance();
        screen.kind = kind;
        if (kind == 0) {
            screen.container.addListener(new Border(Border.detailIndent, 2, true));
        }

        // Tab 12 is the default; a positive selectKind both overrides it and moves the menu cursor
        // to that tab before dispatching.
        int selected = 12;
        if (selectKind > 0) {
            selected = selectKind;
            GridList info = screen.getInputCell(11);
            if (info != null) {
                info.select(info.indexOf(info.findChild(selectKind)));
            }
        }

        ActionDispatcher.dispatchSubCommand(screen, selected, null);
        screen.centerRoot();
        pushWindow(screen);
        // The 2048 flag is cleared before event 4 is posted, so the event fires once per setting
        // of the flag.
        if (ActionDispatcher2.hasFlag(2048)) {
            ActionDispatcher2.setFlags(false, 2048);
            ActionDispatcher2.startHint(4);
        }

        return screen;
    }

    /**
     * Hides all four tab bodies, then activates and fills only the tab selected in menu 11,
     * falling back to 12 when nothing is selected. Tabs 13, 16 and 17/18 create their sub-screen
     * on first use. Any exception ends the refresh silently, possibly leaving the panel partly
     * built.
     */
    public static void refresh(Screen list, boolean updateInfo) {
        if (list == null) {
            return;
        }

        try {
            LayoutGroup dialog = list.container;
            dialog.removeItem(list.findWidget(14), false);
            dialog.removeItem(list.findWidget(8109), false);
            dialog.removeItem(list.findWidget(11301), false);
            dialog.removeItem(list.findWidget(11913), false);
            int mainMenu = 12;
            GridList menuL = list.getInputCell(11);
            if (menuL != null && menuL.selected != null) {
                mainMenu = menuL.selected.getId();
            }

            if (menuL != null) {
                menuL.select(menuL.indexOf(menuL.findChild(mainMenu)));
            }

            Widget targetSet;
            switch (mainMenu) {
                case 12:
                    targetSet = list.findWidget(14);
                    dialog.addItem(targetSet);
                    break;
                case 13:
                    targetSet = list.findWidget(8109);
                    // The sub-screen is created lazily and looked up again, since the child widget
                    // only exists after addChild.
                    if (targetSet == null) {
                        list.copyCells(createWindow(81));
                        targetSet = list.findWidget(8109);
                    }

                    dialog.addItem(targetSet);
                    break;
                case 16:
                    targetSet = list.findWidget(11301);
                    if (targetSet == null) {
                        list.copyCells(createWindow(113));
                        targetSet = list.findWidget(11301);
                    }

                    dialog.addItem(targetSet);
                    break;
                case 17:
                case 18:
                    targetSet = list.findWidget(11913);
                    if (targetSet == null) {
                        list.copyCells(createWindow(119));
                        targetSet = list.findWidget(11913);
                    }

                    dialog.addItem(targetSet);
                    break;
                default:
                    break;
            }
            // Layout runs after activation and before the lists are filled, so the fillers see the
            // active tab's final geometry.
            dialog.updateAll();

            switch (mainMenu) {
                case 12:
                    updateMainQuest(list);
                    break;
                case 13: {
                    Screen cd = list;
                    if (cd == null) {
                        break;
                    }
                    try {
                        PageBrowser cdata;
                        GridList slist;
                        if ((cdata = cd.getWindowData()) == null || (slist = cd.getInputCell(8102)) == null) {
                            break;
                        }
                        slist.clearItems();
                        ClipPanel cod;
                        // Tab 13 expects panel data as a Vector of EventData; any other data
                        // leaves the just-cleared list empty.
                        if ((cod = (ClipPanel) cd.findWidget(8103)) == null || (cdata.data == null || !(cdata.data instanceof Vector))) {
                            break;
                        }
                        Vector cvt = (Vector) cdata.data;
                        for (int i = 0; i < cvt.size(); ++i) {
                            Object obj;
                            if ((obj = cvt.elementAt(i)) != null && obj instanceof QuestInfo) {
                                QuestInfo keyObject = (QuestInfo) obj;
                                LayoutGroup items;
                                (items = (ClipPanel) cod.duplicate()).setValue(keyObject);
                                TextWidget texts;
                                if ((texts = (TextWidget) items.findChild(8104)) != null) {
                                    texts.setText(keyObject != null ? keyObject.name : "");
                                }
                                if ((texts = (TextWidget) items.findChild(8105)) != null) {
                                    // The status text is hidden once an event is finished or
                                    // claimed, while label 8110 shows exactly in that case, so
                                    // only one of the two is visible.
                                    if (keyObject != null && (keyObject.isLocked() || keyObject.hasReward())) {
                                        texts.setShown(false);
                                    } else {
                                        texts.setShown(true);
                                        texts.setText(keyObject != null ? keyObject.summary : "");
                                    }
                                }
                                if ((texts = (TextWidget) items.findChild(8108)) != null) {
                                    texts.setShown(false);
                                }
                                if ((texts = (TextWidget) items.findChild(8110)) != null && keyObject != null) {
                                    if (!keyObject.isLocked() && !keyObject.hasReward()) {
                                        texts.setShown(false);
                                    } else {
                                        texts.setShown(true);
                                    }
                                }
                                slist.addItem(items);
                            }
                        }
                        slist.updateAll();
                        if (slist.selected == null) {
                            slist.select(0);
                        }
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                case 16:
                    reloadList(list);
                    break;
                case 17:
                case 18: {
                    Screen cd = list;
                    if (cd == null) {
                        break;
                    }
                    try {
                        PageBrowser cdata;
                        GridList slist;
                        if ((cdata = cd.getWindowData()) == null || (slist = cd.getInputCell(11901)) == null) {
                            break;
                        }
                        slist.clearItems();
                        ClipPanel cod;
                        Task tods;
                        // Template 11902 is preferred and 11903 used only if it is missing; the
                        // list stays empty when neither exists or there is no task root.
                        if ((cod = (ClipPanel) cd.findWidget(11902)) == null && (cod = (ClipPanel) cd.findWidget(11903)) == null
                                || (tods = cdata.getTracker()) == null) {
                            break;
                        }
                        Vector cvt = tods.subtasks;
                        for (int i = 0; i < cvt.size(); ++i) {
                            Object obj;
                            if ((obj = cvt.elementAt(i)) != null && obj instanceof Task) {
                                Task keyObject = (Task) obj;
                                LayoutGroup texts;
                                (texts = (ClipPanel) cod.duplicate()).setValue(keyObject);
                                TextWidget subs;
                                if ((subs = (TextWidget) texts.findChild(11905)) != null) {
                                    subs.setText(keyObject != null ? keyObject.name : "");
                                }
                                if ((subs = (TextWidget) texts.findChild(11906)) != null) {
                                    subs.setShown(keyObject != null);
                                    String cvto = "";
                                    if (keyObject != null) {
                                        cvto = "Chưa xong";
                                        if (keyObject.state == 2) {
                                            cvto = "Đã xong";
                                        }
                                    }
                                    subs.setText(cvto);
                                }
                                BadgeSprite badges;
                                if ((badges = (BadgeSprite) texts.findChild(11904)) != null) {
                                    badges.setShown(keyObject != null);
                                    if (keyObject != null) {
                                        FrameSprite cwidth = Painter.icons;
                                        Task kco6 = keyObject;
                                        int ileft;
                                        // State 1 and any icon index above 11 both use frame 11,
                                        // keeping the frame within 0 to 11.
                                        if (kco6.state == 1) {
                                            ileft = 11;
                                        } else if (kco6.iconIndex > 11) {
                                            ileft = 11;
                                        } else {
                                            ileft = kco6.iconIndex;
                                        }
                                        badges.bind(cwidth, ileft, 0, 3);
                                    }
                                    badges.clipEnabled = true;
                                }
                                if ((badges = (BadgeSprite) texts.findChild(11907)) != null) {
                                    badges.setShown(keyObject != null);
                                    if (keyObject != null && keyObject.state == 2) {
                                        badges.bind(Painter.icons, 0, 0, 3);
                                    }
                                    badges.clipEnabled = true;
                                }
                                slist.addItem(texts);
                            }
                        }
                        slist.updateAll();
                        if (slist.selected == null) {
                            slist.select(0);
                        }
                        // The detail pane follows the selection, which is the first row after a
                        // fresh fill.
                        if (slist.selected != null) {
                            setDetailInfo(cd, (Task) slist.selected.getValue());
                        }
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                default:
                    break;
            }

            list.centerRoot();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Fills the detail pane for one task. The name and description labels accept a null task, but
     * label 11909 reads tods without a null check, so a null task raises there.
     */
    public static void setDetailInfo(Screen cd, Task tods) {
        TextWidget obj2;
        if ((obj2 = (TextWidget) cd.findWidget(11908)) != null) {
            obj2.setText(tods != null ? "【" + tods.name + "】" : "");
        }
        if ((obj2 = (TextWidget) cd.findWidget(11909)) != null) {
            String obj = "";
            // A teleport target is shown only while the state is 0; state 1 shows the unlock level
            // instead, and any other state leaves the text empty.
            if (tods.teleportId > 0 && tods.state == 0) {
                obj = tods.name;
            } else if (tods.state == 1) {
                obj = ScreenUtil.fillPlaceholder("Cấp hủy khóa Lv %U ", tods.unlockLevel + "");
            }
            obj2.setText(obj);
        }
        if ((obj2 = (TextWidget) cd.findWidget(11911)) != null) {
            String obj = "";
            obj2.setShown(tods != null && tods.teleportId > 0 && tods.state == 0);
            if (tods != null && tods.teleportId > 0 && tods.state == 0) {
                obj = "(Dịch chuyển)";
            }
            obj2.setText(obj);
        }
        PagedText obj3;
        if ((obj3 = (PagedText) cd.findWidget(11910)) != null) {
            obj3.setTextAndReset(tods != null ? tods.description : "");
        }
    }

    /**
     * Lists login streak rewards, one row per RankTree entry, with the streak day count in label
     * 11302. An item reward hides the gold and gem labels, since they show only when itemCount is
     * 0 or less.
     */
    public static void reloadList(Screen cd) {
        if (cd == null) {
            return;
        }
        try {
            MapObject pData;
            if ((pData = ActionDispatcher2.player) == null) {
                return;
            }
            PageBrowser cdata;
            if ((cdata = cd.getWindowData()) == null) {
                return;
            }
            GridList slist;
            if ((slist = cd.getInputCell(11303)) == null) {
                return;
            }
            slist.clearItems();
            ClipPanel cod;
            if ((cod = (ClipPanel) cd.findWidget(11304)) == null) {
                return;
            }
            if (cdata.getObserver() == null) {
                return;
            }
            LoginReward tods = cdata.getObserver();
            TextWidget obj3;
            if ((obj3 = (TextWidget) cd.findWidget(11302)) != null) {
                obj3.setText(tods == null ? "" : ScreenUtil.fillPlaceholder("Đã liên tục đăng nhập /c00FF00%U/p ngày", tods.groupCount + ""));
            }
            Vector cvt = tods.rewards;
            for (int i = 0; i < cvt.size(); ++i) {
                if (cvt.elementAt(i) instanceof LoginReward) {
                    LoginReward keyObject = (LoginReward) cvt.elementAt(i);
                    LayoutGroup items;
                    (items = (ClipPanel) cod.duplicate()).setValue(keyObject);
                    TextWidget subs;
                    if ((subs = (TextWidget) items.findChild(11305)) != null && keyObject != null) {
                        Item3 obj_ = null;
                        if (keyObject.itemCount > 0) {
                            if (keyObject.entries.size() > 0) {
                                obj_ = (Item3) keyObject.entries.elementAt(0);
                            }
                            subs.setText(obj_ != null ? obj_.name : "");
                            subs.setShown(true);
                        } else {
                            subs.setShown(false);
                        }
                    }
                    if ((subs = (TextWidget) items.findChild(11309)) != null && keyObject != null) {
                        if (keyObject.itemCount <= 0 && keyObject.goldCount > 0) {
                            subs.setText(keyObject != null ? keyObject.goldCount + "" : "");
                            subs.setShown(true);
                        } else {
                            subs.setShown(false);
                        }
                    }
                    if ((subs = (TextWidget) items.findChild(11310)) != null && keyObject != null) {
                        if (keyObject.itemCount <= 0 && keyObject.bagCount > 0) {
                            subs.setText(keyObject != null ? keyObject.bagCount + "" : "");
                            if (keyObject.goldCount <= 0) {
                                // Gems shift over when there is no gold beside them, so the gems
                                // label takes the gold label's place.
                                subs.setOffset(6, 0);
                            }
                            subs.setShown(true);
                        } else {
                            subs.setShown(false);
                        }
                    }
                    if ((subs = (TextWidget) items.findChild(11306)) != null) {
                        if (keyObject != null) {
                            // The threshold turns green once the streak reaches it (days >=
                            // required) and red otherwise; the level check below works the same
                            // way.
                            int cvtc = keyObject.loginDays > tods.groupCount ? 16711680 : 65280;
                            subs.setText(ScreenUtil.fillPlaceholder(TextTables.getText(211), ColorText.colorize(keyObject.loginDays + "", cvtc)));
                            // Claimed rewards hide both requirement labels and show the claimed
                            // marker 11313 instead.
                            if (keyObject.received) {
                                subs.setShown(false);
                            } else {
                                subs.setShown(true);
                            }
                        } else {
                            subs.setText("");
                        }
                    }
                    if ((subs = (TextWidget) items.findChild(11308)) != null) {
                        if (keyObject != null) {
                            int cvtc = keyObject.level > pData.getTier() ? 16711680 : 65280;
                            subs.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), ColorText.colorize(keyObject.level + "", cvtc)));
                            if (keyObject.received) {
                                subs.setShown(false);
                            } else {
                                subs.setShown(true);
                            }
                        } else {
                            subs.setText("");
                        }
                    }
                    if ((subs = (TextWidget) items.findChild(11313)) != null && keyObject != null) {
                        if (keyObject.received) {
                            subs.setShown(true);
                        } else {
                            subs.setShown(false);
                        }
                    }
                    slist.addItem(items);
                }
            }

            slist.updateAll();
            if (slist.selected == null) {
                slist.select(0);
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Rebuilds the quest list in list 1: an optional challenge section, then the main missions,
     * keeping the scroll position when a selection survives the reset.
     */
    public static void updateMainQuest(Screen cd) {
        if (cd == null) {
            return;
        }
        try {
            TextWidget obj3 = (TextWidget) cd.findWidget(15);
            GridList slist;
            if ((slist = cd.getInputCell(1)) == null) {
                return;
            }
            // Scroll position and viewport offset are saved before reset so they can be restored
            // after the rebuild.
            int scTop = slist.firstVisible;
            int offset = 0;
            if (slist.getScroller() != null) {
                offset = slist.getScroller().getOffset();
            }
            slist.clearItems();

            ClipPanel template;
            if ((template = (ClipPanel) cd.findWidget(6)) == null) {
                return;
            }
            Player4 pData;
            if ((pData = ActionDispatcher2.player) == null) {
                return;
            }
            // The challenge quest is shown from level 30 on, except on screens of kind 1.
            boolean showChallenge = true;
            if (pData.getLevel() >= 30) {
                if (cd.kind == 1) {
                    showChallenge = false;
                }
            } else {
                showChallenge = false;
            }
            if (showChallenge) {
                Quest kco = Quest.current();
                StringBuffer buffer = new StringBuffer();
                if (kco != null) {
                    if (obj3 != null) {
                        // The header shows progress as finished/limit, for example (2/5).
                        String qStr = "(" + kco.progress + "/" + kco.maxCount + ")";
                        TextWidget title;
                        (title = (TextWidget) obj3.duplicate()).setText("Nhiệm vụ khiêu chiến" + qStr);
                        slist.addItem(title);
                    }
                    LayoutGroup cod;
                    (cod = (ClipPanel) template.duplicate()).setValue(kco);
                    TextWidget subs;
                    if ((subs = (TextWidget) cod.findChild(9)) != null) {
                        switch (kco.state) {
                            case 0:
                                buffer.append(kco.title);
                                subs.setText(TextTables.getText(79));
                                break;
                            case 1:
                                buffer.append(ScreenUtil.fillPlaceholder("%U(Xong)", kco.title));
                                subs.setText(TextTables.getText(170));
                                break;
                            case 2:
                                buffer.append("Nhiệm vụ khiêu chiến (Đang hồi)");
                                subs.setText(TextTables.getText(10));
                                subs.setId(11029);
                                break;
                            case 3:
                                buffer.append("Nhiệm vụ khiêu chiến (Có thể nhận) ");
                                subs.setText(TextTables.getText(172));
                                subs.setId(11023);
                                break;
                            case 4:
                                buffer.append("Xong hết");
                                subs.setText(TextTables.getText(10));
                                subs.setId(11023);
                                break;
                            default:
                                break;
                        }
                    }
                    if ((subs = (TextWidget) cod.findChild(7)) != null) {
                        subs.setText(buffer.toString());
                    }
                    slist.addItem(cod);
                }
            }
            Mission[] qp;
            // A null mission array stops here, after any challenge rows were added but before
            // layout and selection.
            if ((qp = pData.missions) == null || qp.length < 0) {
                return;
            }
            if (obj3 != null) {
                TextWidget title;
                (title = (TextWidget) obj3.duplicate()).setText("Nhiệm vụ chính");
                slist.addItem(title);
            }
            for (int i = 0; i < qp.length; ++i) {
                Mission kco;
                if ((kco = qp[i]) != null) {
                    LayoutGroup cod;
                    (cod = (ClipPanel) template.duplicate()).setValue(kco);
                    TextWidget subs;
                    if ((subs = (TextWidget) cod.findChild(7)) != null) {
                        subs.setText(kco.title + (kco.meetsGoals(ActionDispatcher2.player) ? ColorText.colorize("[Xong]", 65280) : ""));
                    }
                    slist.addItem(cod);
                }
            }
            slist.updateAll();
            // clearItems dropped the selection but kept its index: the row at the same place is
            // selected again (a page opened after the rebuild reads it).
            slist.select(slist.selectedIndex);
            if (slist.selected == null) {
                slist.select(0);
            } else {
                slist.firstVisible = scTop;
                slist.scrollByOffset(0, -offset);
            }
            updateBanner(cd, true);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the selected mission's description in the TextBubble that createPanel puts first in
     * the container. With no selection the bubble's timer is zeroed; with ccc false it is shown
     * with null text.
     */
    public static void updateBanner(Screen cd, boolean ccc) {
        if (cd == null) {
            return;
        }
        try {
            GridList obj3;
            if ((obj3 = cd.getInputCell(1)) == null) {
                return;
            }
            Border obj4;
            // This cast assumes child 0 is the TextBubble; on screens without it the cast throws
            // and the catch below ends the call.
            if ((obj4 = (Border) cd.container.getOverlay(0)) == null) {
                return;
            }
            if (obj3.selected == null) {
                obj4.setActive(0);
                return;
            }
            Mission obj;
            if ((obj = (Mission) obj3.selected.getValue()) == null) {
                return;
            }
            String cvto;
            if (obj.isRepeatable()) {
                cvto = Quest.formatSummary((Quest) obj);
            } else {
                cvto = obj.getSummaryText(true);
            }
            if (!ccc) {
                cvto = null;
            }
            // The bubble uses 120 for its timer after being shown.
            obj4.showFor(cvto, obj3.selected, obj3.selected.y() < GameCanvas.height, 2);
            obj4.setActive(120);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills list 15301 and reapplies the theme; it does nothing without a Paginator payload.
     */
    public static void refreshPanelA(Screen cd, Vector vlst) {
        if (cd == null) {
            return;
        }
        try {
            PageBrowser cdata;
            if ((cdata = (PageBrowser) cd.payload) == null) {
                return;
            }
            GridList list = cd.getInputCell(15301);
            fillEntries(list, vlst);
            Player4 pdata = ActionDispatcher2.player;
            applyStyle(cd, pdata, false);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same as fillTabPrimary but for list 15101.
     */
    public static void refreshPanelB(Screen cd, Vector vlst) {
        if (cd == null) {
            return;
        }
        try {
            PageBrowser cdata;
            if ((cdata = (PageBrowser) cd.payload) == null) {
                return;
            }
            GridList list = cd.getInputCell(15101);
            fillEntries(list, vlst);
            Player4 pdata = ActionDispatcher2.player;
            applyStyle(cd, pdata, false);

        } catch (Exception e) {
        }
    }

    /**
     * Fills the filter rows of list 15001. Each row's widget id picks the filter it shows, and its
     * data holds the current choice as a Byte (a String for 15006). The first time through, each
     * row gets a default written back to it, so later passes and other handlers read the same
     * value. Any exception ends the fill silently, leaving the rows that follow unchanged.
     */
    public static void refreshFilterList(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            GridList list = menu.getInputCell(15001);
            if (list == null) {
                return;
            }

            // Make sure the list has a selection before rows are filled, so handlers that read the
            // selected row never see null.
            if (list.selected == null) {
                list.select(0);
            }

            // The caption goes by row position, not by row id. Rows past the fifth get an empty
            // caption.
            String[] labels = new String[] {
                    "Chọn", "Phẩm chất", "Lv", "Loại", "Kết hợp tên"
            };
            for (int index = 0; index < list.childCount(); index++) {
                LayoutGroup row = (LayoutGroup) list.childAt(index);
                if (row == null) {
                    continue;
                }
                Object state = row.getValue();
                int itemType = row.getId();
                TextWidget keyLabel = (TextWidget) row.childAt(0);
                if (keyLabel != null) {
                    keyLabel.setText(index < labels.length ? labels[index] : "");
                }
                TextWidget label = (TextWidget) row.childAt(1);
                if (label != null) {
                    String text = "";
                    // Row ids other than these four get an empty value text, though their caption
                    // is still set.
                    switch (itemType) {
                        case 15003:
                            if (state == null) {
                                // Quality defaults to 3, the same default fillForm and fillReport
                                // use for their quality labels.
                                state = new Byte((byte) 3);
                                row.setValue(state);
                            }
                            byte color = ((Byte) state).byteValue();
                            label.color = GameData.getQualityColor(color);
                            text = GameData.getGradeName(color, false);
                            break;
                        case 15004:
                            if (state == null) {
                                int rank = ActionDispatcher2.player.getLevel();
                                // Level bucket of ten levels, rounded up: level 25 gives 3, level
                                // 30 gives 3, level 1 gives 1 and level 0 gives 0. The value is
                                // cast to byte.
                                state = new Byte((byte) (rank / 10 + (rank % 10 > 0 ? 1 : 0)));
                                row.setValue(state);
                            }
                            text = GameData.getLevelRangeName(((Byte) state).byteValue());
                            break;
                        case 15005:
                            if (state == null) {
                                state = new Byte((byte) 0);
                                row.setValue(state);
                            }
                            text = GameData.getItemCategoryName(((Byte) state).byteValue());
                            break;
                        case 15006:
                            if (state == null) {
                                state = new String("");
                                row.setValue(state);
                            }
                            text = (String) state;
                            break;
                    }
                    label.setText(text);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the single-label form version of the same filters, then reloads the paginator content
     * for the current view. The paginator payload must already exist; Paginator.create sets it up
     * in openEntryScreen.
     */
    public static void refreshSortList(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser state = (PageBrowser) menu.payload;
            if (state == null) {
                return;
            }

            TextWidget levelLabel = (TextWidget) menu.findWidget(15005);
            if (levelLabel != null) {
                if (levelLabel.getValue() == null) {
                    byte level = 0;
                    levelLabel.setValue(new Byte(level));
                }
                levelLabel.setText(GameData.getItemCategoryName(((Byte) levelLabel.getValue()).byteValue()));
            }

            TextWidget colorLabel = (TextWidget) menu.findWidget(15003);
            if (colorLabel != null) {
                if (colorLabel.getValue() == null) {
                    colorLabel.setValue(new Byte((byte) 3));
                }
                byte color = ((Byte) colorLabel.getValue()).byteValue();
                colorLabel.color = GameData.getQualityColor(color);
                colorLabel.setText(GameData.getGradeName(color, false));
            }

            TextWidget typeLabel = (TextWidget) menu.findWidget(15004);
            if (typeLabel != null) {
                if (typeLabel.getValue() == null) {
                    typeLabel.setValue(new Byte((byte) 0));
                }
                typeLabel.setText(GameData.getLevelRangeName(((Byte) typeLabel.getValue()).byteValue()));
            }

            TextWidget nameLabel = (TextWidget) menu.findWidget(15006);
            if (nameLabel != null) {
                if (nameLabel.getValue() == null) {
                    nameLabel.setValue(new String(""));
                }
                nameLabel.setText(nameLabel.getValue().toString());
            }

            // The 1024 flag marks the friend view, and it decides which buyer data is fetched. The
            // content must be replaced before both flags are cleared and the paginator refreshed.
            state.data = ShopItem.serializeArgs(menu, menu.hasFlag(1024));
            state.setFlag(false, 2);
            state.setFlag(false, 4);
            state.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Builds screen 207 for the friend view or 68 otherwise. The paginator is created before the
     * controller is set and before refresh, because the handlers below read menu.payload.
     */
    public static void openSaleScreen(boolean friendView) {
        ActionDispatcher2.applyState(ActionDispatcher2.player.getState());
        int menuId = friendView ? 207 : 68;
        Screen menu = createWindow(menuId);
        PageBrowser.create(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        // Set the flag only after refresh and before handleAction, because handleAction reads it
        // to choose its branches.
        menu.setFlag(friendView, 1024);

        Border bubble = new Border(GameCanvas.width / 3 << 1, 2, true);
        menu.container.addListener(bubble);

        if (friendView) {
            // The friend view passes false, so the reload branches inside handleAction, which need
            // both openIfChanged and the flag, do not run on the first open.
            handleAction(menu, false);
        } else {
            handleAction(menu, true);
        }

        // Pushed last, so the screen is shown only once it is fully filled.
        pushWindow(menu);
    }

    /**
     * Applies the action chosen in list 240. Actions are compared as display text from TextTable,
     * so any action whose text does not match is ignored after the buttons are updated. The
     * buttons and menu are updated before the payload is checked, so even a screen without a
     * paginator still has its buttons swapped.
     */
    public static void handleAction(Screen menu, boolean openIfChanged) {
        if (menu == null) {
            return;
        }
        try {
            GridList actionList = menu.getInputCell(240);
            if (actionList == null) {
                return;
            }

            // Reselect the current index so that selected is resolved again before it is read.
            actionList.select(actionList.selectedIndex);
            TextWidget selectedLabel = (TextWidget) actionList.selected;
            if (selectedLabel == null) {
                return;
            }

            String action = selectedLabel.getText();
            updateButtons(menu, action);
            ActionDispatcher.closeTooltip(menu);

            boolean friendView = menu.hasFlag(1024);

            PageBrowser state = (PageBrowser) menu.payload;
            if (state == null) {
                return;
            }

            GridList detailList = (GridList) menu.findWidget(20704);
            String reportAction = TextTables.getText(62);
            String detailAction = TextTables.getText(113);
            String sendAction = TextTables.getText(114);
            String buyAction = TextTables.getText(115);

            // The report branch refills twice: first without opening, after setting the count, and
            // then with openIfChanged true. The second call passes the flag read again from the
            // menu.
            if (action.equals(reportAction)) {
                if (openIfChanged && detailList != null && friendView) {
                    state.setPerPage(detailList.childCount());
                    Screen.refreshItemList(menu, false, friendView);
                    state.refresh();
                }
                Screen.refreshItemList(menu, true, menu.hasFlag(1024));
                return;
            }

            if (action.equals(detailAction)) {
                applyContact(menu, (Object) ActionDispatcher2.player, true);
                return;
            }

            if (action.equals(sendAction)) {
                fillListItems(menu, action);
                applyContact(menu, (Object) ActionDispatcher2.player, true);
                if (openIfChanged && friendView) {
                    state.setWriter((Item3) null);
                    ActionDispatcher.applyPetStatus(menu, action);
                }
                return;
            }

            if (action.equals(buyAction)) {
                fillListItems(menu, action);
                Screen.updateItemSelection(menu, true);
                if (openIfChanged && friendView) {
                    state.setWriter((Item3) null);
                    ActionDispatcher.applyPetStatus(menu, action);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes every action button, then puts back only the ones that belong to actionKey. Buttons
     * this screen lacks are copied from template screens 67, 2 and 70. Only keys that are not
     * already present are added, so widgets the screen already has are never replaced.
     */
    public static void updateButtons(Screen menu, String actionKey) {
        LayoutGroup container = menu.container;
        if (container == null) {
            return;
        }

        ClipPanel stashButton = (ClipPanel) menu.findWidget(6811);
        // Removing a button the container does not hold, or a null one, is expected here. The add
        // step below is where each button comes back.
        container.removeItem(stashButton, false);
        ClipPanel depositButton = (ClipPanel) menu.findWidget(6812);
        container.removeItem(depositButton, false);
        ClipPanel infoButton = (ClipPanel) menu.findWidget(39);

        // Borrow the missing widgets from a template screen.
        if (infoButton == null) {
            Screen sourceMenu = createWindow(67);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeItem(infoButton, false);

        ClipPanel reportButton = (ClipPanel) menu.findWidget(44);
        ClipPanel giveButton = (ClipPanel) menu.findWidget(42);
        if (reportButton == null) {
            Screen sourceMenu = createWindow(2);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeItem(reportButton, false);
        container.removeItem(giveButton, false);

        ClipPanel sendButton = (ClipPanel) menu.findWidget(6817);
        ClipPanel buyButton = (ClipPanel) menu.findWidget(6820);
        if (sendButton == null || buyButton == null) {
            Screen sourceMenu = createWindow(70);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeItem(sendButton, false);
        container.removeItem(buyButton, false);

        ClipPanel confirmButton = (ClipPanel) menu.findWidget(6827);
        container.removeItem(confirmButton, false);

        String reportAction = TextTables.getText(62);
        String detailAction = TextTables.getText(113);
        String sendAction = TextTables.getText(114);
        String buyAction = TextTables.getText(115);
        String confirmAction = TextTables.getText(120);

        // Each action has a fixed button set. Text 119 shows the deposit button and text 120 the
        // confirm button. Any other text leaves every button removed.
        if (actionKey.equals(reportAction)) {
            container.addItem(stashButton);
        } else if (actionKey.equals(TextTables.getText(119))) {
            container.addItem(depositButton);
        } else if (actionKey.equals(detailAction)) {
            container.addItem(infoButton);
            container.addItem(reportButton);
        } else if (actionKey.equals(sendAction)) {
            container.addItem(sendButton);
            container.addItem(reportButton);
        } else if (actionKey.equals(buyAction)) {
            container.addItem(sendButton);
            container.addItem(buyButton);
        } else if (actionKey.equals(confirmAction)) {
            container.addItem(confirmButton);
        }

        menu.centerRoot();
    }

    /**
     * When allowTrade is true, this fills the trade view and returns. Otherwise it fills the
     * quality and rank labels and, only if openIfChanged is true, the star bar. The message field
     * 6802 is enabled first in either case.
     */
    public static void refreshItemList(Screen menu, boolean openIfChanged, boolean allowTrade) {
        if (menu == null) {
            return;
        }
        try {
            getInfoText(menu, 6802, true);

            // Stays 0 when label 6804 is missing, and that value feeds the star icons below.
            byte level = 0;
            TextWidget levelLabel = (TextWidget) menu.findWidget(6804);
            if (levelLabel != null) {
                if (levelLabel.getValue() == null) {
                    levelLabel.setValue(new Byte((byte) 3));
                }
                level = ((Byte) levelLabel.getValue()).byteValue();
                levelLabel.color = GameData.getQualityColor(level);
                levelLabel.setText(GameData.getGradeName(level, false));
            }

            TextWidget rankLabel = (TextWidget) menu.findWidget(6806);
            if (rankLabel != null) {
                if (rankLabel.getValue() == null) {
                    byte rank = 0;
                    rankLabel.setValue(new Byte(rank));
                }
                rankLabel.setText(GameData.getLevelRangeName(((Byte) rankLabel.getValue()).byteValue()));
            }

            if (allowTrade) {
                TextWidget tradeLabel = (TextWidget) menu.findWidget(20701);
                if (tradeLabel != null) {
                    Byte rank = new Byte((byte) 0);
                    if (tradeLabel.getValue() == null) {
                        tradeLabel.setValue(rank);
                    }
                    tradeLabel.setText(GameData.getItemCategoryName(((Byte) tradeLabel.getValue()).byteValue()));
                }

                PageBrowser state = (PageBrowser) menu.payload;
                if (state == null) {
                    return;
                }

                GridList itemList = menu.getInputCell(20704);
                if (itemList == null) {
                    return;
                }

                state.setPerPage(itemList.childCount());
                state.data = ShopItem.serializeArgs(menu, allowTrade);
                // The text in 6802 wins over the stock text 166. It is then cleared, so a message
                // appears only once in 20706.
                String message = TextTables.getText(166);
                TextWidget messageLabel = (TextWidget) menu.findWidget(6802);
                if (messageLabel != null) {
                    if (!MathUtil.isEmpty(messageLabel.getText())) {
                        message = messageLabel.getText();
                    }
                    messageLabel.setText("");
                }

                TextWidget messageOut = (TextWidget) menu.findWidget(20706);
                if (messageOut != null) {
                    messageOut.setText(message);
                }

                // The same reset and refresh order fillForm uses after it replaces the content.
                state.setFlag(false, 2);
                state.setFlag(false, 4);
                state.refresh();
                return;
            }

            if (!openIfChanged) {
                return;
            }

            GridList ratingBar = menu.getInputCell(6801);
            if (ratingBar == null) {
                return;
            }

            ratingBar.select(ratingBar.selectedIndex);
            int count = ratingBar.childCount();
            for (int i = 0; i < count; i++) {
                BadgeSprite star = (BadgeSprite) ratingBar.childAt(i);
                if (star == null) {
                    continue;
                }
                // Star data and names are 1-based, while icon lookup stays 0-based: the first star
                // stores 1 and uses icon 0.
                int starIndex = i + 1;
                star.setValue(new Byte((byte) starIndex));
                star.setText(GameData.getItemCategoryName(starIndex));
                // A negative quality is clamped to 0 for the icon variant.
                star.setIndex(GameData.getIntId(i), level < 0 ? 0 : level);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds rows of list 6825 to Game.auctionItems by position. Rows beyond the vector get null,
     * which shows the placeholder name and icon -1. The fields below always follow the selected
     * row, whether or not the list was refilled.
     */
    public static void updateItemSelection(Screen menu, boolean updateList) {
        if (menu == null) {
            return;
        }
        try {
            GridList detailList = menu.getInputCell(6825);
            if (detailList == null) {
                return;
            }

            if (updateList) {
                int count = detailList.childCount();
                for (int i = 0; i < count; i++) {
                    Item3 item = null;
                    if (!MathUtil.isOutOfRange(i, ActionDispatcher2.candidates)) {
                        item = (ShopItem) ActionDispatcher2.candidates.elementAt(i);
                    }
                    ClipPanel row = (ClipPanel) detailList.childAt(i);
                    if (row == null) {
                        continue;
                    }
                    row.setValue(item);

                    TextWidget nameLabel = (TextWidget) row.findChild(6809);
                    if (nameLabel != null) {
                        nameLabel.setText(item != null ? item.name : "Không có vật phẩm");
                    }

                    BadgeSprite badge = (BadgeSprite) row.findChild(6810);
                    if (badge != null) {
                        badge.setIndex(item != null ? (int) item.weight : -1, item != null ? (int) item.quality : -1);
                    }
                }

                // Select a row before reading its data below. With no row selected, the read
                // throws, the exception is swallowed and the fields are not updated.
                if (detailList.selected == null) {
                    detailList.select(detailList.selectedIndex);
                }

                LayoutGroup bottomGroup = menu.getInputCell(6826);
                if (bottomGroup != null) {
                    ((TextWidget) bottomGroup.childAt(0)).setText(TextTables.getText(123));
                    ((TextWidget) bottomGroup.childAt(1)).setText(TextTables.getText(124));
                }
            }

            // Selected rows with null data clear all four fields to empty strings.
            ShopItem detail = (ShopItem) detailList.selected.getValue();

            TextWidget countLabel = (TextWidget) menu.findWidget(6821);
            if (countLabel != null) {
                countLabel.setText(detail != null ? detail.discount + "/" + detail.grade : "");
            }

            TextWidget timeLabel = (TextWidget) menu.findWidget(6822);
            if (timeLabel != null) {
                timeLabel.setText(detail != null ? ScreenUtil.formatDuration((int) detail.duration, true) : "");
            }

            TextWidget costLabel = (TextWidget) menu.findWidget(6823);
            if (costLabel != null) {
                costLabel.setText(detail != null ? detail.knbCost + "" : "");
            }

            TextWidget bidLabel = (TextWidget) menu.findWidget(6824);
            if (bidLabel != null) {
                bidLabel.setText(detail != null ? detail.silverCost + "" : "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Filters by the category stored in label 20702. Only the first element of the result is used.
     * The category, set flag 2 and cleared flag 4 apply only when that label has data, but the
     * paginator is refreshed in every case.
     */
    public static void refreshGroupList(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser state = (PageBrowser) menu.payload;
            if (state == null) {
                return;
            }

            TextWidget statusLabel = (TextWidget) menu.findWidget(20702);
            if (statusLabel != null && statusLabel.getValue() != null) {
                statusLabel.setText(GameData.getBuildingCostName(((Byte) statusLabel.getValue()).byteValue()));
                byte code = ((Byte) statusLabel.getValue()).byteValue();
                Vector filtered = (Vector) ShopItem.showPage(code)[0];
                state.setPendingItems(filtered);
                state.setFlag(true, 2);
                state.setFlag(false, 4);
            }

            state.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the selection first. Category and mode are stored, and the paginator refreshed, only
     * when label 20703 carries a category.
     */
    public static void refreshDetailList(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser state = (PageBrowser) menu.payload;
            if (state == null) {
                return;
            }

            state.setWriter((Item3) null);
            TextWidget statusLabel = (TextWidget) menu.findWidget(20703);
            if (statusLabel != null && statusLabel.getValue() != null) {
                statusLabel.setText(GameData.getBuildingCostName(((Byte) statusLabel.getValue()).byteValue()));
                state.pageSize = ((Byte) statusLabel.getValue()).byteValue();
                state.mode = 114;
                state.refresh();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills list 6818 with categories. The data and name use 1-based indexes, while the icon uses
     * 0-based ones: row 0 stores categoryId(1) and shows categoryIcon(0).
     */
    private static void fillListItems(Screen menu, String actionKey) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser state = (PageBrowser) menu.payload;
            if (state == null) {
                return;
            }

            state.setWriter((Item3) null);
            GridList itemList = menu.getInputCell(6818);
            if (itemList == null) {
                return;
            }

            itemList.select(itemList.selectedIndex);
            int count = itemList.childCount();
            for (int i = 0; i < count; i++) {
                ClipPanel itemPanel = (ClipPanel) itemList.childAt(i);
                if (itemPanel == null) {
                    continue;
                }
                Byte itemId = new Byte(GameData.getItemSlot(i + 1));
                itemPanel.setValue(itemId);

                TextWidget nameLabel = (TextWidget) itemPanel.findChild(6809);
                if (nameLabel != null) {
                    nameLabel.setText(GameData.getItemCategoryName(i + 1));
                }

                BadgeSprite badge = (BadgeSprite) itemPanel.findChild(6810);
                if (badge != null) {
                    badge.setIndex(GameData.getIdValue(i), 0);
                }
            }

            TextWidget footer = (TextWidget) menu.findWidget(6819);
            if (footer != null) {
                // The footer changes only for the send (114) and buy (115) texts. Other actions
                // leave it as it is.
                if (actionKey.equals(TextTables.getText(114))) {
                    footer.setText("Xem đơn hàng");
                } else if (actionKey.equals(TextTables.getText(115))) {
                    footer.setText("Thu mua");
                }
            }
        } catch (Exception e) {
        }
    }

    public static void openConfirmScreen() {
        Screen menu = createWindow(212);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
    }

    public static void openDetailScreen() {
        Screen menu = createWindow(215);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
        // Cleared after push, and applyLocalizedText runs on the pushed screen.
        menu.setFlag(false, 16);
        Screen.applyLocalizedText(menu);
    }

    public static void openMissionSquad() {
        Screen menu = createWindow(213);
        menu.controller = ActionDispatcher.getInstance();
        GridList rankList = menu.getInputCell(21301);
        if (rankList != null) {
            rankList.select(0);
        }
        // Widget 11240 must exist on screen 213. If it is missing, this throws, because nothing
        // here catches the exception.
        menu.findWidget(11240).setFocused(false);
        menu.centerRoot();
        pushWindow(menu);
    }

    /**
     * Offers two default characters, class 0 and class 1, each with a random look. They go into
     * the paginator before fillNameList reads them.
     */
    public static void openAnonymousChooser() {
        Player2 guest = new Player2();
        guest.setRange((byte) 0);
        guest.setLook((byte) MathUtil.randomRange(0, 2));
        guest.setName("Hiệp Khách Vô Danh");

        Player2 mage = new Player2();
        mage.setRange((byte) 1);
        mage.setLook((byte) MathUtil.randomRange(0, 2));
        mage.setName("Pháp Sư Vô Danh");

        Vector characters = new Vector();
        characters.addElement(guest);
        characters.addElement(mage);

        Screen menu = createWindow(107);
        PageBrowser state = PageBrowser.create(menu);
        state.data = characters;

        Screen.fillNameList(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
    }

    /**
     * Pairs rows with characters by index. When there are more rows than characters, elementAt
     * throws at the first extra row and the exception is swallowed. Rows that come before it are
     * already filled.
     */
    private static void fillNameList(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser state = menu.getWindowData();
            if (state == null) {
                return;
            }
            Vector characters = (Vector) state.data;
            if (characters == null) {
                return;
            }

            GridList nameList = menu.getInputCell(10701);
            if (nameList == null) {
                return;
            }
            if (nameList.selected == null) {
                nameList.select(0);
            }

            for (int index = 0; index < nameList.childCount(); index++) {
                LayoutGroup row = (LayoutGroup) nameList.childAt(index);
                if (row == null) {
                    continue;
                }
                Player2 character = (Player2) characters.elementAt(index);
                if (character == null) {
                    continue;
                }
                // Bind, then init and refresh the appearance before rendering, so the avatar
                // reflects the current look.
                row.setValue(character);
                character.resetFlags();
                character.refreshSpriteState();
                Avatar avatarSlot = (Avatar) row.findChild(10703);
                Sprite avatarIcon;
                if (avatarSlot != null) {
                    avatarIcon = character.getSprite();
                    avatarSlot.setSprite(Sprite.copy(avatarIcon, true));
                }
                TextWidget nameLabel = (TextWidget) row.findChild(10704);
                if (nameLabel != null) {
                    nameLabel.setText(character.getName());
                }
            }
        } catch (Exception e) {
        }
    }

    public static void openListScreen() {
        ActionDispatcher2.refreshNotifications();
        Screen menu = createWindow(104);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        Screen.fillLeaderboard(menu);
        pushWindow(menu);
    }

    /**
     * Rebuilds list 10401 from Game.roles by copying the template group 10402. Each row's data is
     * its Role.
     */
    public static void fillLeaderboard(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            GridList teamList = menu.getInputCell(10401);
            if (teamList == null) {
                return;
            }

            // Measured before clear, since clearing removes the focused item. It stays 0 when
            // nothing is focused.
            int itemHeight = 0;
            Widget focusItem = teamList.selected;
            if (focusItem != null) {
                itemHeight = focusItem.getHeight();
            }

            teamList.clearItems();
            LayoutGroup listContainer = (LayoutGroup) menu.findWidget(10402);
            if (listContainer == null) {
                return;
            }

            Vector teams = ActionDispatcher2.bag;
            for (int index = 0; index < teams.size(); index++) {
                GuildRole team = (GuildRole) teams.elementAt(index);
                if (team == null) {
                    continue;
                }
                LayoutGroup row = (LayoutGroup) listContainer.duplicate();
                row.setValue(team);
                TextWidget label = (TextWidget) row.findChild(10403);
                if (label != null) {
                    label.setText("[" + team.delegates + "]" + team.scope);
                }
                teamList.addItem(row);
            }

            teamList.updateAll();
            // Try to keep the previous index. Fall back to the first row when that index no longer
            // selects anything, for example after the list shrinks.
            teamList.select(teamList.selectedIndex);
            if (teamList.selected == null) {
                teamList.select(0);
            }
            // Scroll offset by one row height: a 20-pixel row gives scrollTo(0, -20).
            teamList.scrollByOffset(0, -itemHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while the game is busy. When there is no root offer, a message is shown instead
     * of an empty screen.
     */
    public static void openCardRedeemScreen() {
        if (ActionDispatcher2.requireRegistration()) {
            return;
        }

        PayItem offerHolder = PayItem.fetchList();
        if (offerHolder == null) {
            Screen.createInfoWindow("Tính năng nạp thẻ lỗi!");
            return;
        }

        Screen menu = createWindow(102);
        PageBrowser state = PageBrowser.create(menu);
        state.setCallback(offerHolder);
        Screen.fillOfferList(menu, true);

        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
    }

    /**
     * Same as openTopUp, but starts from the given offer. A null offer is not rejected here;
     * fillOfferList simply returns, leaving the list empty.
     */
    public static void openCardScreen(PayItem source) {
        if (ActionDispatcher2.requireRegistration()) {
            return;
        }

        Screen menu = createWindow(102);
        PageBrowser state = PageBrowser.create(menu);
        state.setCallback(source);
        Screen.fillOfferList(menu, true);

        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
    }

    /**
     * Binds the player first, so the header is filled even when the offer has no children and the
     * list is left empty.
     */
    private static void fillOfferList(Screen menu, boolean animate) {
        if (menu == null) {
            return;
        }
        try {
            Player4 hero = ActionDispatcher2.player;
            Screen.applyContact(menu, hero, false);

            PayItem source = menu.getWindowData().getDecoder();
            if (source == null) {
                return;
            }

            GridList paymentList = menu.getInputCell(10201);
            if (paymentList == null) {
                return;
            }

            // Cleared before the template is checked, so a missing 10202 leaves the list empty
            // rather than stale.
            paymentList.clearItems();
            LayoutGroup entryGroup = (LayoutGroup) menu.findWidget(10202);
            if (entryGroup == null) {
                return;
            }

            Vector children = source.getItems();
            if (children == null || children.size() <= 0) {
                return;
            }

            for (int index = 0; index < children.size(); index++) {
                PayItem entry = (PayItem) children.elementAt(index);
                if (entry == null) {
                    continue;
                }
                LayoutGroup entryRow = (LayoutGroup) entryGroup.duplicate();
                entryRow.setValue(entry);
                TextWidget titleLabel = (TextWidget) entryRow.findChild(10203);
                if (titleLabel != null) {
                    titleLabel.setText(entry.getTitle());
                }
                Widget detailWidget = entryRow.findChild(10204);
                if (detailWidget != null) {
                    String content = entry.getInfo();
                    // The description slot can be a plain Label or a paged view. Any other widget
                    // type is left untouched.
                    if (detailWidget instanceof TextWidget) {
                        ((TextWidget) detailWidget).setText(content);
                    } else if (detailWidget instanceof PagedText) {
                        ((PagedText) detailWidget).setTextAndReset(content);
                    }
                }
                paymentList.addItem(entryRow);
            }

            if (paymentList.selected == null) {
                paymentList.select(0);
            }
        } catch (Exception e) {
        }
    }

    public static Screen openAttachmentPicker(byte kind, Screen caller, Object action) {
        if (!ConnectCheck.checkReady()) {
            return null;
        }
        // Layout 96 may lack the slot group with id 44; in that case it is borrowed from layout 2
        // below.
        Screen menu = createWindow(96);
        menu.kind = kind;
        menu.parent = caller;
        menu.container.setValue(ActionDispatcher2.player);
        LayoutGroup slots = (LayoutGroup)menu.findWidget(44);
        if (slots == null) {
            // copy the widgets this screen lacks from screen 2
            Screen tmp = createWindow(2);
            Enumeration keys = tmp.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer widget_id = (Integer)keys.nextElement();
                // Widgets the screen already has are kept, so only ids missing from layout 96 are
                // copied from the temporary screen.
                if (menu.attributes.get(widget_id) != null) continue;
                menu.addWidget((Widget)tmp.attributes.get(widget_id));
            }
            slots = (LayoutGroup)menu.findWidget(44);
            // The slot group may still be absent after the copy. The screen is then returned
            // without being pushed or given a controller, so the caller gets a half-built menu
            // rather than null.
            if (slots == null) {
                Screen.createErrorWindow("Container thao t\u00e1c t\u00fai kh\u00f4ng t\u1ed3n t\u1ea1i!");
                return menu;
            }
            // The borrowed slot group has to be attached to the container, or it is registered but
            // never drawn.
            menu.container.addItem(slots);
        }
        TextWidget title = (TextWidget)menu.findWidget(9601);
        TextWidget bt = (TextWidget)menu.findWidget(38);
        if (kind == 0) {
            if (title != null) {
                title.setText("Ch\u1ecdn \u0111\u00ednh k\u00e8m th\u01b0 ");
            }
            if (bt != null) {
                bt.setText("Th\u00eam");
                bt.setId(11150);
            }
            // The inventory is prepared before any slot is marked, so marks set below are applied
            // to the prepared state.
            Inventory.clearGroup(ActionDispatcher2.player, 1);
            if (action != null) {
                // For kind 0, a non-null action must be a GameItem array. Null entries are
                // skipped. Every other entry's slotIndex has to name an existing inventory slot,
                // because getItem is used without a null check.
                Item3[] parts = (Item3[])action;
                Item3 item = null;
                for (int i = 0; parts != null && i < parts.length; ++i) {
                    if ((item = parts[i]) == null) continue;
                    int slot = (int)item.useType;
                    ActionDispatcher2.player.inventory.getItem(slot).setSpecialFlag(true);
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
                bt.setId(11150);
            }
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        // Passing true makes updateSelection redraw the slots for the current player before the
        // screen is shown.
        Screen.updateSelection(menu, true);
        Screen.pushWindow(menu);
        return menu;
    }

    /**
     * Updates the description box (9602) for the item selected in list 34. It returns quietly if
     * the menu or either widget is missing. Any exception, including a list that still has no
     * selection after setMinWidth(0), is swallowed.
     */
    public static void updateSelection(Screen menu, boolean reset) {
        if (menu == null) {
            return;
        }
        try {
            GridList shortcuts = (GridList)menu.findWidget(34);
            if (shortcuts == null) {
                return;
            }
            if (shortcuts.selected == null) {
                // With no current selection, this selects from index 0 so that the selected read
                // below has something to work with.
                shortcuts.childById(0);
            }
            if (reset) {
                Screen.refreshSlots(menu, ActionDispatcher2.player);
            }
            Item3 item = (Item3)shortcuts.selected.getValue();
            PagedText view = (PagedText)menu.findWidget(9602);
            if (view == null) {
                return;
            }
            String desc = "";
            if (item != null) {
                // The text is wrapped to the box width less 14, leaving room for the box's inner
                // margin. For example, a 200-wide box wraps at 198, but only if 14 pixels of
                // padding are assumed; the code fixes only the subtraction.
                desc = item.getFullDescription(ActionDispatcher2.player, view.getWidth() - 14, true);
            }
            view.setTextAndReset(desc);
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
    public static Screen openStorage(byte kind, Player4 filter) {
        if (filter == null || filter.inventory == null) {
            return null;
        }
        Screen menu = createWindow(95);
        menu.kind = kind;
        menu.container.setValue(filter);
        PageBrowser p = PageBrowser.create(menu);
        p.setDataSource(filter);
        // Flag 8192 is cleared on open. refreshStorage reads it both to choose the button label
        // and to decide how each slot is filled.
        menu.setFlag(false, 8192);
        // The Nation store is set on the paginator before the kind checks, so refreshStorage can
        // always read it through p.getCacheStore().
        Nation ns = new Nation(ActionDispatcher2.player.getNationId());
        p.setNation(ns);
        LayoutGroup slots = (LayoutGroup)menu.findWidget(44);
        if (slots == null) {
            // copy the widgets this screen lacks from screen 2
            Screen tmp = createWindow(2);
            Enumeration keys = tmp.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer id = (Integer)keys.nextElement();
                if (menu.attributes.get(id) != null) continue;
                menu.addWidget((Widget)tmp.attributes.get(id));
            }
            slots = (LayoutGroup)menu.findWidget(44);
            if (slots == null) {
                Screen.createErrorWindow("Container t\u00fai kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
                // Unlike openTradeWindow, a missing slot group here aborts with null and the
                // screen is never pushed.
                return null;
            }
            menu.container.addItem(slots);
        }
        TextWidget title = (TextWidget)menu.findWidget(9504);
        if (title == null) {
            Screen.createErrorWindow("Ti\u00eau \u0111\u1ec1 kho kh\u00f4ng t\u1ed3n t\u1ea1i!");
            return null;
        }
        if (kind == 0) {
            if (!ActionDispatcher2.isValidTarget(filter)) {
                Screen.createErrorWindow("M\u1edf kho th\u1ea5t b\u1ea1i!");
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
            if (!ns.loadItems(false)) {
                return null;
            }
            String str = "Kho qu\u1ed1c gia";
            title.setText(str);
        } else if (kind == 2) {
            if (!ns.loadItems(true)) {
                return null;
            }
            String str = "Ph\u00fac l\u1ee3i qu\u1ed1c gia";
            title.setText(str);
        } else if (kind == 4) {
            String str = "Kho VIP";
            if (!ActionDispatcher2.loadInventory(filter)) {
                return null;
            }
            title.setText(str);
        } else if (kind == 5) {
            String str = "Kho VIP";
            title.setText(str);
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        // The item request goes out before the first refresh, and the refresh draws whatever data
        // is available at that moment.
        ActionDispatcher2.requestItemInfo(filter.getLoadedEvents());
        Screen.refreshValues(menu, true);
        Screen.pushWindow(menu);
        return menu;
    }

    /**
     * Redraws every slot of storage list 9502 from the store that matches menu.kind. It returns
     * silently on any missing piece, and any exception is swallowed without a message.
     */
    public static void refreshValues(Screen menu, boolean reset) {
        if (menu == null) {
            return;
        }
        try {
            byte kind = menu.kind;
            PageBrowser p = (PageBrowser)menu.payload;
            if (p == null) {
                return;
            }
            Player4 filter = p.getDataSource();
            if (filter == null) {
                return;
            }
            Nation ns = p.getCacheStore();
            if (ns == null) {
                return;
            }
            GridList shortcuts = (GridList)menu.findWidget(9502);
            if (shortcuts == null) {
                return;
            }
            BadgeSprite badge = null;
            // The layout holds 60 national slots. On a reset of kind 1, one copy of template 9503
            // is appended for each slot above 60. For example, slotCount 75 adds 15 copies. This
            // runs only on reset, so repeated refreshes do not keep appending.
            if (reset && kind == 1 && (badge = (BadgeSprite)menu.findWidget(9503)) != null && ns.capacity > 60) {
                for (int i = 60; i < ns.capacity; ++i) {
                    shortcuts.addItem((BadgeSprite)badge.duplicate());
                }
                // The list is reset after appending so that the new children are taken into its
                // layout.
                shortcuts.updateAll();
            }
            boolean unlocked = false;
            Item3 item = null;
            int cmd = 0;
            // The child index maps directly to a store position. For example, personal child 5 is
            // inventory slot 95 and VIP child 5 is slot 155, while national child 5 is store index
            // 5.
            for (int i = 0; i < shortcuts.childCount(); ++i) {
                badge = (BadgeSprite)shortcuts.childAt(i);
                unlocked = false;
                item = null;
                // personal storage slots start at 90, VIP storage slots at 150
                if (kind == 0 || kind == 3) {
                    cmd = 90 + i;
                    unlocked = filter.inventory.isSlotOpen(cmd);
                    item = filter.inventory.getItem(cmd);
                } else if (kind == 1 || kind == 2) {
                    unlocked = ns.isWithinLimit(i);
                    item = ns.getItem(i);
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
                Screen.fillItemSlot(item, badge, menu.hasFlag(8192));
            }
            if (reset) {
                shortcuts.childById(0);
                shortcuts.setFocused(true);
                shortcuts.setPrimary(true);
                Screen.showCellInfo(menu, shortcuts.selected);
            }
            // This uses the paginator's filter rather than the current player, so the slots shown
            // belong to the storage owner.
            Screen.refreshSlots(menu, p.getDataSource());
            TextWidget view = (TextWidget)menu.findWidget(11316);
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
        if (ServerInfo.cache == null || ServerInfo.cache.size() <= 0) {
            Screen.createErrorWindow("Kh\u00f4ng c\u00f3 danh s\u00e1ch server c\u00f3 th\u1ec3 v\u00e0o!");
            return;
        }
        Screen menu = createWindow(214);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        TextWidget header = (TextWidget)menu.findWidget(21401);
        if (header != null) {
            header.setText(ServerInfo.getGroupLabel());
        }
        // If the list cannot be filled, the screen is built but never pushed.
        if (!Screen.connectToServerFlag(menu, true)) {
            return;
        }
        Screen.pushWindow(menu);
    }

    /**
     * Fills the server screen. Layouts that have list 21411 or 21412 use a two-list form;
     * otherwise a tree list 21402 is used. Returns false on any missing widget or exception.
     */
    public static boolean connectToServerFlag(Screen menu, boolean reset) {
        if (menu == null) {
            return false;
        }
        try {
            Vector servers = ServerInfo.cache;
            GridList options = menu.getInputCell(21411);
            GridList latest = menu.getInputCell(21412);
            if (options != null || latest != null) {
                TextWidget source = null;
                Widget optionTUnit = menu.findWidget(21413);
                Widget hotTUnit = menu.findWidget(21414);
                Widget latestTUnit = menu.findWidget(21415);
                Widget normalTUnit = menu.findWidget(21416);
                if (options != null) {
                    options.clearItems();
                    // the first two servers go to the upper list
                    for (int i = 0; i < servers.size() && i <= 1; ++i) {
                        ServerInfo server = (ServerInfo)servers.elementAt(i);
                        if (server == null) continue;
                        // Rank picks the row template: 3 uses the hot template, 2 the latest
                        // template, 4 or 6 the option template, and any other rank the normal
                        // template. A missing template drops that server from the list.
                        if (server.rank == 3) {
                            if (hotTUnit == null) continue;
                            source = (TextWidget)hotTUnit.duplicate();
                        } else if (server.rank == 2) {
                            if (latestTUnit == null) continue;
                            source = (TextWidget)latestTUnit.duplicate();
                        } else if (server.rank == 4 || server.rank == 6) {
                            if (optionTUnit == null) continue;
                            source = (TextWidget)optionTUnit.duplicate();
                        } else {
                            if (normalTUnit == null) continue;
                            source = (TextWidget)normalTUnit.duplicate();
                        }
                        source.setValue(server);
                        source.setText(server.name);
                        source.setId(21414);
                        options.addItem(source);
                    }
                    if (options.selected == null) {
                        options.childById(options.selectedIndex);
                    }
                }
                if (latest != null) {
                    // The scroll offset is saved before clear() discards the old selection, so a
                    // non-reset refresh can restore the position.
                    int x = 0;
                    if (latest.getScroller() != null) {
                        x = latest.getScroller().getOffset();
                    }
                    latest.clearItems();
                    for (int i = 0; i < servers.size(); ++i) {
                        if (i <= 1 || (servers.elementAt(i)) == null) continue;
                        ServerInfo server = (ServerInfo)servers.elementAt(i);
                        if (server.rank == 3) {
                            if (hotTUnit == null) continue;
                            source = (TextWidget)hotTUnit.duplicate();
                        } else if (server.rank == 2) {
                            if (latestTUnit == null) continue;
                            source = (TextWidget)latestTUnit.duplicate();
                        } else if (server.rank == 4 || server.rank == 6) {
                            if (optionTUnit == null) continue;
                            source = (TextWidget)optionTUnit.duplicate();
                        } else {
                            if (normalTUnit == null) continue;
                            source = (TextWidget)normalTUnit.duplicate();
                        }
                        source.setValue(server);
                        source.setText(server.name);
                        source.setId(21415);
                        latest.addItem(source);
                    }
                    if (latest.selected == null) {
                        latest.childById(latest.selectedIndex);
                    }
                    if (!reset) {
                        latest.scrollByOffset(0, -x);
                    }
                }
                menu.centerRoot();
                return true;
            }
            GridList list = menu.getInputCell(21402);
            if (list == null) {
                return false;
            }
            // On a reset with no group chosen yet, the first server is expanded by default. An
            // empty cache would throw here, which the catch turns into false.
            if (reset && list.getValue() == null) {
                list.setValue(servers.elementAt(0));
            }
            LayoutGroup ul1 = (LayoutGroup)menu.findWidget(21403);
            if (ul1 == null) {
                return false;
            }
            LayoutGroup ul2 = (LayoutGroup)menu.findWidget(21407);
            if (ul2 == null) {
                return false;
            }
            int x = 0;
            if (list.getScroller() != null) {
                x = list.getScroller().getOffset();
            }
            list.clearItems();
            for (int i = 0; i < servers.size(); ++i) {
                ServerInfo server = (ServerInfo)servers.elementAt(i);
                if (server == null) continue;
                LayoutGroup item = (LayoutGroup)ul1.duplicate();
                item.setValue(server);
                TextWidget view2 = (TextWidget)item.findByKind(21404);
                if (view2 != null) {
                    view2.setText(server.name + server.getTooltip());
                }
                TextWidget view = (TextWidget)item.findByKind(21405);
                if (view != null) {
                    view.setText(server.tier + "");
                }
                if ((view = (TextWidget)item.findByKind(21406)) != null) {
                    view.setText(server.getDescription());
                }
                list.addItem(item);
                // The row of the chosen group is replaced by its children, which are listed right
                // at that point. Leaf servers and servers without children just lose their row.
                if (!server.matches(list.getValue())) continue;
                list.removeItem(item, false);
                // the chosen group lists its servers right below it
                Vector children;
                if (server.isSingle() || (children = server.getChildren()) == null || children.size() <= 0) continue;
                for (int j = 0; j < children.size(); ++j) {
                    ServerInfo child = (ServerInfo)children.elementAt(j);
                    if (child == null) continue;
                    LayoutGroup subItem = (LayoutGroup)ul2.duplicate();
                    subItem.setValue(child);
                    view = (TextWidget)subItem.findByKind(21408);
                    if (view != null) {
                        view.setText(child.name);
                    }
                    if ((view = (TextWidget)subItem.findByKind(21409)) != null) {
                        view.setText(child.getDescription());
                    }
                    list.addItem(subItem);
                }
            }
            if (list.selected == null) {
                list.childById(list.selectedIndex);
            }
            menu.centerRoot();
            if (!reset) {
                // A negative offset scrolls back to where the list was before it was rebuilt.
                list.scrollByOffset(0, -x);
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static void openUnitMenu(MapObject parent, boolean completeOnly) {
        if (parent == null) {
            return;
        }
        Screen menu = Screen.createWindow(206);
        PageBrowser p = PageBrowser.create(menu);
        LayoutGroup slots = menu.getInputCell(20606);
        if (slots == null) {
            return;
        }
        // The page size equals the number of rows in list 20606, so one page fills the visible
        // rows exactly.
        p.setPerPage(slots.childCount());
        Achievement selector = new Achievement();
        selector.setAchievementId(parent.getObjectId());
        if (completeOnly) {
            // Mode 2 lists only completed achievements and mode 1 lists all of them.
            selector.setMode((byte)2);
        } else {
            selector.setMode((byte)1);
        }
        p.setFilter(selector);
        p.refresh();
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        TextWidget title = (TextWidget)menu.findWidget(20601);
        if (title != null) {
            title.setText(ScreenUtil.fillPlaceholder("Th\u00e0nh t\u1ef1u c\u1ee7a %U", parent.getName()));
        }
        Screen.refreshAchievements2(menu);
        Screen.pushWindow(menu);
    }

    public static void refreshAchievements2(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser p = menu.getWindowData();
            if (p == null) {
                return;
            }
            Achievement a = p.getAchievement();
            if (a == null) {
                return;
            }
            TextWidget view = (TextWidget)menu.findWidget(20604);
            if (view != null && a != null) {
                if (a.mode == 1) {
                    view.setText("M\u1ecdi th\u00e0nh t\u1ef1u");
                } else {
                    view.setText("So th\u00e0nh t\u1ef1u");
                }
            }
            GridList shortcuts = menu.getInputCell(20610);
            if (shortcuts != null && shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            if ((shortcuts = menu.getInputCell(20606)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            for (int i = 0; i < shortcuts.childCount(); ++i) {
                LayoutGroup item = (LayoutGroup)shortcuts.childAt(i);
                if (item == null) continue;
                // Rows with no matching sub item are cleared with empty text rather than hidden.
                Achievement child = a.getSubAchievement(i);
                item.setValue(child);
                view = (TextWidget)item.findByKind(20608);
                if (view != null) {
                    view.setText(child != null ? child.getStatusName() : "");
                }
                if ((view = (TextWidget)item.findByKind(20609)) == null) continue;
                view.setText(child != null ? ScreenUtil.fillPlaceholder("%U \u0111i\u1ec3m", child.getPoints() + "") : "");
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openTitleList() {
        Achievement p = Achievement.loadCurrent();
        if (p == null) {
            Screen.createErrorWindow("Kh\u00f4ng th\u1ec3 nh\u1eadn d\u1eef li\u1ec7u qu\u1ea3n l\u00fd danh hi\u1ec7u!");
            return;
        }
        Screen menu = Screen.createWindow(91);
        PageBrowser p2 = PageBrowser.create(menu);
        p2.setFilter(p);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        Screen.fillWith(menu);
        Screen.pushWindow(menu);
    }

    public static void fillWith(Screen menu) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser p = menu.getWindowData();
            if (p == null) {
                return;
            }
            Achievement a = p.getAchievement();
            GridList shortcuts = menu.getInputCell(240);
            if (shortcuts != null && shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            LayoutGroup ul = null;
            TextWidget view = (TextWidget)menu.findWidget(9101);
            if (view != null) {
                // No null check is made on a. A null selector throws here, and the exception is
                // swallowed with the screen left partly filled.
                view.setText(a.getTitle());
            }
            if ((view = (TextWidget)menu.findWidget(9104)) != null) {
                view.setText(a.getCategory() + "");
            }
            if ((view = (TextWidget)menu.findWidget(9105)) != null) {
                view.setText(a.getLevelText());
            }
            if ((view = (TextWidget)menu.findWidget(9106)) != null) {
                view.setText(a.getRank() + "");
            }
            if ((shortcuts = menu.getInputCell(9103)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            for (int i = 0; i < shortcuts.childCount(); ++i) {
                ul = (LayoutGroup)shortcuts.childAt(i);
                // Each row stores its category id as an Integer, and this is what later selection
                // handling reads.
                ul.setValue(new Integer(Achievement.getTier(i)));
                if ((view = (TextWidget)ul.findByKind(9108)) != null) {
                    view.setText(Achievement.getTierName(i));
                }
                if ((view = (TextWidget)ul.findByKind(9109)) != null) {
                    view.setText(a.describeProgress(i));
                }
                BadgeSprite badge = (BadgeSprite)ul.findByKind(9110);
                if (badge == null) continue;
                badge.setCount(a.getFirstStat(i));
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openTitleLinked(Achievement parent, Screen caller) {
        if (parent == null) {
            return;
        }
        Screen menu = Screen.createWindow(92);
        menu.parent = caller;
        PageBrowser p = PageBrowser.create(menu).setFilter(parent);
        p.pageSize = 0;
        p.mode = 0;
        p.total = parent.getSlot();
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutGroup itemList = menu.getInputCell(240);
        if (itemList == null) {
            return;
        }
        // When the base stat for the group (groupId - 1) is not positive, the first tab is
        // removed. Tab ranks are read only after that removal.
        int max_value = parent.getFirstStat(parent.getSlot() - 1);
        if (max_value <= 0) {
            itemList.removeItem(itemList.childAt(0), false);
        }
        LayoutGroup menuList = menu.getInputCell(9201);
        if (menuList == null) {
            return;
        }
        int sz = menuList.childCount();
        for (int i = 0; i < itemList.childCount(); ++i) {
            // One paginator entry is added per remaining tab, sized to the row count of list 9201.
            p.putCacheEntry(Achievement.tierFromCode(itemList.childAt(i).getId()), sz, 0, null);
        }
        Screen.refreshRoster(menu, (Vector)null, true);
        Screen.pushWindow(menu);
    }

    public static void refreshRoster(Screen menu, Vector entries, boolean sync) {
        if (menu == null) {
            return;
        }
        try {
            PageBrowser p = menu.getWindowData();
            if (p == null) {
                return;
            }
            GridList shortcuts = menu.getInputCell(240);
            if (shortcuts == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            // Tab list 240 must end up with a selection, because its index picks the rank whose
            // data is loaded or drawn.
            int required = Achievement.tierFromCode(shortcuts.selected.getId());
            if ((shortcuts = menu.getInputCell(9201)) == null) {
                return;
            }
            if (shortcuts.selected == null) {
                shortcuts.childById(0);
            }
            // In the sync pass nothing is drawn. The rank is recorded, cached data is requested,
            // and the method returns. Slot button 9202 is enabled only for rank 1.
            if (sync) {
                Widget w = menu.findWidget(9202);
                if (w != null) {
                    w.setVisible(required == 1);
                }
                p.pageSize = required;
                p.selectCacheEntry(required, false);
                return;
            }
            Achievement a = null;
            LayoutGroup item = null;
            TextWidget view = null;
            BadgeSprite badge = null;
            for (int i = 0; i < shortcuts.childCount(); ++i) {
                a = null;
                // entries may be null or shorter than the row count, and MathUtil.isOutOfRange gates
                // the elementAt call.
                if (!MathUtil.isOutOfRange(i, entries)) {
                    a = (Achievement)entries.elementAt(i);
                }
                item = (LayoutGroup)shortcuts.childAt(i);
                item.setValue(a);
                view = (TextWidget)item.findByKind(9204);
                if (view != null) {
                    view.setText(a != null ? a.getStatusName() : "");
                }
                if ((view = (TextWidget)item.findByKind(9205)) != null) {
                    view.setText(a != null ? a.getDisplayText() : "");
                }
                if ((badge = (BadgeSprite)item.findByKind(9206)) == null) continue;
                // The claim badge is focusable only for an achievement that has not been rewarded.
                badge.setVisible(a != null && !a.isClaimed());
                if (a == null) continue;
                badge.setCount(a.getPoints());
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void showMainMenu() {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        Screen menu = Screen.createWindow(112);
        PageBrowser p = PageBrowser.create(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutGroup itemList = menu.getInputCell(11201);
        if (itemList == null) {
            return;
        }
        p.setPerPage(itemList.childCount());
        // A paginator update that returns false means there are no teams to show. An error is
        // shown and the screen is not pushed.
        if (!p.refresh()) {
            Screen.createErrorWindow("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        Screen.pushWindow(menu);
    }

    /**
     * Binds each row of list 11201 to the team at the same index in v. Rows past the end of v are
     * blanked and their 11204 label is hidden. Any exception stops the fill silently.
     */
    public static void refreshMemberSlots(Screen group3, Vector v) {
        if (group3 == null) return;
        try {
            GridList listElement = (GridList) group3.getInputCell(11201);
            if (listElement == null) return;
      // Selecting row 0 when nothing is selected keeps a current row on the list.
      if (listElement.selected == null)  listElement.select(0);

            Battle enemyData2 = null;
            LayoutGroup group4 = null;

            for(int i = 0; i < listElement.childCount(); ++i) {
                enemyData2 = null;
                if (!MathUtil.isOutOfRange(i, v)) {
                    enemyData2 = (Battle)v.elementAt(i);
                }
                group4 = (LayoutGroup)listElement.childAt(i);
                group4.setValue(enemyData2);
                TextWidget label = (TextWidget)group4.findChild(11203);
                if (label != null) {
                    label.setText(enemyData2 != null ? enemyData2.getTitle() : "");
                }

                TextWidget label2 = (TextWidget)group4.findChild(11204);
                if (label2 != null) {
                    label2.setVisible(enemyData2 != null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens screen 89 only when ConnectionGate allows it. The page size is the number of rows in
     * list 8901, and the screen is pushed only if the Paginator reports teams; otherwise a message
     * is shown instead.
     */
    public static void openTeamPanel() {
        if (!ConnectCheck.checkReady())  return;

        Screen root5 = createWindow(89);
        PageBrowser paging2 = PageBrowser.create(root5);
        root5.controller = ActionDispatcher.getInstance();
        root5.centerRoot();
        LayoutGroup listGroup = (LayoutGroup)root5.getInputCell(8901);
        if (listGroup == null) return;

        paging2.setPerPage(listGroup.childCount());
        if (!paging2.refresh()) {
            createInfoWindow("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        pushWindow(root5);
    }

    /**
     * Same row binding as fillRoster, for list 8901 with child ids 8903 and 8904.
     */
    public static void refreshRoster(Screen group3, Vector v) {
        if (group3 == null) return;
        try {
            GridList listElement = (GridList) group3.getInputCell(8901);
            if (listElement == null) return;
      if (listElement.selected == null)  listElement.select(0);

            Battle enemyData2 = null;
            LayoutGroup group4 = null;

            for(int i = 0; i < listElement.childCount(); ++i) {
                enemyData2 = null;
                if (!MathUtil.isOutOfRange(i, v)) {
                    enemyData2 = (Battle)v.elementAt(i);
                }

                group4 = (LayoutGroup)listElement.childAt(i);
                group4.setValue(enemyData2);
                TextWidget label = (TextWidget)group4.findChild(8903);
                if (label != null) {
                    label.setText(enemyData2 != null ? enemyData2.getTitle() : "");
                }

                TextWidget label2 = (TextWidget)group4.findChild(8904);
                if (label2 != null) {
                    label2.setVisible(enemyData2 != null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * kind 0 and 1 choose the header text of widget 9303; other values leave it as laid out. Rows
     * are bound only when units is non-empty, and every row is bound with kind 0, whatever this
     * kind is.
     */
    public static void showTeamWindow(MapObject[] units, byte kind) {
        Screen root4 = createWindow(93);
        root4.kind = kind;

        if (kind == 0) {
            TextWidget label = (TextWidget)root4.findWidget(9303);
            if (label != null) {
                label.setText("Đội áp tiêu");
            }
        } else if (kind == 1) {
            TextWidget label = (TextWidget)root4.findWidget(9303);
            if (label != null) {
                label.setText("Đội quân đội");
            }
        }

        root4.controller = ActionDispatcher.getInstance();
        root4.centerRoot();

        Screen root5 = root4;
        if (root5 != null) {
            try {
                GridList listElement2;
                if (units != null && units.length > 0 && (listElement2 = root5.getInputCell(9301)) != null) {
                    if (listElement2.selected == null)  listElement2.select(0);

                    MapObject unit = null;

                    for(int i = 0; i < listElement2.childCount(); ++i) {
                        unit = null;
                        if (i >= 0 && i <= units.length - 1) {
                            unit = units[i];
                        }
                        LayoutGroup gl1 = (LayoutGroup)listElement2.childAt(i);
                        gl1.setValue(unit);
                        // Row kind 0 treats every non-null unit as Player2 for the bar and value
                        // label, so units of other types throw and the remaining rows stay
                        // unbound.
                        bindUnitRow(gl1, unit, 0);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        pushWindow(root4);
    }

    /**
     * Binds list rows to rows by index. Indexes outside rows get a null item so the row is
     * blanked.
     */
    private static void fillEntries(GridList list, Vector rows) {
        if ((list) == null) {
            return;
        }
  if (list.selected == null) {
   list.select(0);
  }
        Item3 item = null;
        LayoutGroup row = null;
        for (int i = 0; i < list.childCount(); i++) {
            item = null;
            if (!MathUtil.isOutOfRange(i, rows)) {
                item = (Item3)rows.elementAt(i);
            }
            row = (LayoutGroup) list.childAt(i);
            row.setValue(item);
            bindEntry(row, item);
        }
    }

    /**
     * Fills an item row. Items with flag 0x200 are shown as empty, and the price fields are filled
     * only for ShopItem or null.
     */
    private static void bindEntry(LayoutGroup row, Item3 item) {
        if (row == null) {
            return;
        }
        if (item != null && item.hasFlag(0x200)) {
            item = null;
        }

        TextWidget label = null;
        BadgeSprite numberField1 = null;
        label = (TextWidget)row.findChild(918);
        if (label != null) {
            label.setText(item != null ? item.name : "");
        }

        numberField1 = (BadgeSprite)row.findChild(917);
        if (numberField1 != null) {
            numberField1.setVisible(true);
            numberField1.setIndex(item != null ? (int)item.category : -1, item != null ? (int)item.quality : -1);
            numberField1.setCount(item != null ? (int)item.grade : -1);
            boolean soldOut = false;
            // A ShopItem with zero stock is drawn grayed but stays focusable.
            if (item instanceof ShopItem && ((ShopItem)item).stock == 0) {
                soldOut = true;
            }
            numberField1.setShowBadge(soldOut);
        }

        // A non-shop item stops here, so its price labels keep whatever they showed before.
        if (item != null && !(item instanceof ShopItem)) {
            return;
        }
        ShopItem shopItem = (ShopItem)item;
        label = (TextWidget)row.findChild(911);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.knbCost + "" : "");
        }
        numberField1 = (BadgeSprite) row.findChild(914);
        if (numberField1 != null) {
            numberField1.setVisible(true);
        }
        label = (TextWidget)row.findChild(913);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.silverCost + "" : "");
        }
        numberField1 = (BadgeSprite) row.findChild(916);
        if (numberField1 != null) {
            numberField1.setVisible(true);
        }
        label = (TextWidget)row.findChild(961);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.getDuration() + "" : "");
        }
        numberField1 = (BadgeSprite) row.findChild(962);
        if (numberField1 != null) {
            numberField1.selectIndex(shopItem != null ? shopItem.getSlotLimit() : -1);
        }
    }

    /**
     * Fills a unit row by child id; every id is optional. kind selects the button set: 0 and 5 get
     * one button, 1 the leader-only pair, 2 pets, 3 and 4 heroes, and 6 the sell listing. kind 0
     * expects a Player2 for the bar and value text.
     */
    private static void bindUnitRow(LayoutGroup rowGroup, MapObject item28, int kind) {
        if (rowGroup == null) {
            return;
        }
        String levelText = null;
        TextWidget textLabel = null;
        String jobText = null;
        String tempT = "";
        ProgressBar2 hmpBar = null;
        Avatar cliper = (Avatar)rowGroup.findChild(30000);
        if (cliper != null) {
            if (item28 != null) {
                cliper.setSprite(Sprite.copy(item28.getSprite(), true));
            }
            cliper.setVisible(item28 != null);
        }

        TextWidget label = null;
        label = (TextWidget) rowGroup.findChild(30001);
        if (label != null) {
            label.setFlag(16384, false);
            if (item28 != null && item28 instanceof Player2) {
                label.setStyle(item28.getVipLevel(), 16384);
            }
            label.setText(item28 != null ? item28.getName() : "");
            if (item28 instanceof Pet && kind == 2) {
                int color = GameData.getQualityColor((int)((Pet)item28).quality);
                label.color = color;
            }
        }

        levelText = "";
        jobText = "";
        if (item28 != null) {
            levelText = ScreenUtil.fillPlaceholder(TextTables.getText(177), item28.getStrength() + "");
            jobText = GameData.getJobName(item28.getTier());
        }
        if ((textLabel = (TextWidget) rowGroup.findChild(30002)) != null) {
            textLabel.setText(levelText);
        }
        if ((textLabel = (TextWidget) rowGroup.findChild(30003)) != null) {
            textLabel.setText(jobText);
        }
        if ((textLabel = (TextWidget) rowGroup.findChild(30004)) != null) {
            textLabel.setText(levelText + jobText);
        }
        label = (TextWidget) rowGroup.findChild(30005);
        if (label != null) {
            tempT = "";
            if (item28 != null) {
                // Type 5 uses text 88. Type 3 (a player) shows leader or member text; other
                // types leave the label empty.
                if (item28.getType() == 5) {
                    tempT = TextTables.getText(88);
                } else if (item28.getType() == 3) {
                    if (item28.isRootContainer()) {
                        tempT = "Đội trưởng ";
                    } else if (item28.isNested()) {
                        tempT = "Đội viên";
                    }
                }
            }
            label.setText(tempT);
        }
        if ((hmpBar = (ProgressBar2)rowGroup.findChild(30006)) != null) {
            if (item28 != null) {
                if (kind == 0) {
                    // For kind 0, the bar reads maxValue and currentValue from Player2; other
                    // kinds read stats 29 (max) and 2 (current).
                    hmpBar.setProgress(((Player4)item28).maxHealth, ((Player4)item28).health);
                } else {
                    hmpBar.setProgress(item28.getStat(29), item28.getStat(2));
                }
            }
            hmpBar.setVisible(item28 != null);
        }
        if ((label = (TextWidget) rowGroup.findChild(30007)) != null) {
            if (item28 != null) {
                if (kind == 0) {
                    label.setText(((Player4)item28).health + "/" + ((Player4)item28).maxHealth);
                } else {
                    label.setText((item28).getStat(2) + "/" + (item28).getStat(29));
                }
            }
            label.setVisible(item28 != null);
        }

        if ((label = (TextWidget) rowGroup.findChild(30027)) != null) {
            label.setText(item28 != null ? MathUtil.isEmpty(item28.getInfo()) ? "--" : item28.getInfo() : "");
        }
        if ((label = (TextWidget) rowGroup.findChild(30028)) != null) {
            label.setText(item28 != null ? item28.describeWithId(false) + "" : "");
        }
        if ((label = (TextWidget) rowGroup.findChild(30029)) != null) {
            label.setText(item28 != null ? GameData.getRaceName((int) item28.getRange()) : "");
        }
        if ((label = (TextWidget) rowGroup.findChild(30030)) != null) {
            label.setText(item28 != null ? MathUtil.isEmpty(item28.getTag()) ? "--" : item28.getTag() : "");
        }
        if ((label = (TextWidget) rowGroup.findChild(30031)) != null) {
            label.setText(item28 != null ? GameData.getRankName(item28.getGrade()) : "");
        }

        label = (TextWidget) rowGroup.findChild(30038);
        if (label != null) {
            tempT = "";
            if (item28 != null) {
                switch (item28.getGrade()) {
                    case 8: tempT = "Lính"; break;
                    case 9: tempT = "Viện quân"; break;
                }
            }
            label.setText(tempT);
        }
        if ((label = (TextWidget) rowGroup.findChild(11192)) != null) {
            tempT = "";
            if (item28 != null) {
                if (item28.hasStatus(16)) {
                    tempT = "Đang treo bán";
                } else {
                    tempT = "Chưa bán";
                }
            }
            label.setText(tempT);
        }
        if ((label = (TextWidget) rowGroup.findChild(30037)) != null) {
            // A PlayerCharacter that is not a Player2 passes this check and then fails the cast on
            // the next line; the exception escapes this method.
            if (item28 instanceof Player4 || item28 instanceof Player2) {
                label.setText(((Player2)item28).description + "");
            } else {
                label.setText("");
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30032)) != null) {
            if (item28 instanceof Player4 || item28 instanceof Player2) {
                label.setText(((Player4)item28).goods + "");
            } else {
                label.setText("");
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30033)) != null) {
            if (item28 instanceof Player2) {
                label.setText(ScreenUtil.fillPlaceholder("Chỉ Lệnh ThưX%U", ((Player2)item28).lastLogin + ""));
            } else {
                label.setText("");
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30034)) != null) {
            if (item28 instanceof Player2) {
                label.setText(((Player2)item28).describeStatus());
            } else {
                label.setText("");
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30035)) != null) {
            label.setVisible(item28 != null);
        }
        if ((label = (TextWidget) rowGroup.findChild(30036)) != null) {
            label.setVisible(item28 != null);
        }
        // A Hero counts as active when the player has a hero with the same id; a Pet counts when
        // it is the player's active pet.
        boolean active = false;
        if (item28 instanceof Buff) {
            active = ActionDispatcher2.player.findChildByKey(((Buff)item28).buffId) != null;
        } else if (item28 instanceof Pet) {
            active = ActionDispatcher2.player.getPet() == item28;
        }
        Widget busyIcon;
        if ((busyIcon = (BadgeSprite) rowGroup.findChild(30014)) != null) {
            busyIcon.setVisible(active);
        }
        if ((label = (TextWidget) rowGroup.findChild(30025)) != null) {
            label.setText(active ? "Đang chiến" : "Đang nghỉ ");
            label.setVisible(item28 != null);
            if (kind == 4) {
                label.setVisible(false);
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30023)) != null) {
            if (item28 instanceof Buff) {
                label.setText(GameData.getMercenaryFightName(((Buff)item28).typeCode));
            } else {
                label.setText("");
            }
        }
        if ((label = (TextWidget) rowGroup.findChild(30022)) != null) {
            if (item28 instanceof Buff) {
                label.setText(((Buff)item28).getStateText(kind == 4));
            } else {
                label.setText("");
            }
        }
        if ((hmpBar = (ProgressBar2)rowGroup.findChild(30024)) != null) {
            hmpBar.setVisible(true);
            if (item28 instanceof Buff) {
                hmpBar.setProgress(100, ((Buff)item28).loyalty);
            } else {
                hmpBar.setVisible(false);
            }
            if (kind == 3) {
                hmpBar.setVisible(false);
            }
        }
        LayoutGroup group2 = null;
        group2 = (LayoutGroup)rowGroup.findChild(30015);
        if (group2 != null) {
            group2.setVisible(true);
            if (kind == 6) {
                // The condition reduces to: item present and state 16 set, so the price group
                // appears only for listed items.
                if (item28 != null && !(item28 != null && !item28.hasStatus(16))) {
                    if ((label = (TextWidget) group2.findChild(11193)) != null) {
                        if (item28 instanceof Player2) {
                            label.setText("" + ((Player2)item28).price);
                        } else {
                            label.setText("");
                        }
                    }
                } else {
                    group2.setVisible(false);
                }
            } else if (item28 instanceof Buff) {
                bindRange(new int[]{((Buff)item28).ironGoal, ((Buff)item28).battleLog, ((Buff)item28).taskIds}, group2, false);
            } else {
                group2.setVisible(false);
            }
        }

        // a pet that has no owner or belongs to another player
        boolean owned = false;
        if (item28 != null && item28 instanceof Pet && (((Pet)item28).owner == null || ((Pet)item28).owner != ActionDispatcher2.player)) {
            owned = true;
        }

        group2 = (LayoutGroup)rowGroup.findChild(30026);
        if (group2 != null) {
            group2.setVisible(item28 != null);
            TextWidget btnLabel2 = (TextWidget) group2.childAt(0);
            if (btnLabel2 != null) {
                btnLabel2.setVisible(true);
                if (!owned) {
                    btnLabel2.setText("S\u1eeda");
                    btnLabel2.setId(11130);
                } else {
                    btnLabel2.setVisible(false);
                }
            }
        }

        group2 = (LayoutGroup)rowGroup.findChild(30008);
        if (group2 == null) {
            return;
        }
        group2.setVisible(item28 != null);
        // With no item, the action group is hidden and its buttons keep their old text and
        // actions.
        if (item28 == null) {
            return;
        }
        TextWidget btnLabel1 = (TextWidget) group2.childAt(0);
        TextWidget btnLabel2 = (TextWidget) group2.childAt(1);
        TextWidget btnLabel3 = (TextWidget) group2.childAt(2);

        boolean canManage = false;
        switch (kind) {
            case 0:
                if (btnLabel1 != null) {
                    btnLabel1.setText(TextTables.getText(79));
                    btnLabel1.setId(11010);
                }
                break;
            case 1:
                // Only the team leader may use the two management buttons in kind 1.
                canManage = ActionDispatcher2.player.isTeamCaptain();
                if (btnLabel1 != null) {
                    btnLabel1.setVisible(canManage);
                    btnLabel1.setText(TextTables.getText(21));
                    btnLabel1.setId(11015);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setVisible(canManage);
                    btnLabel2.setText(TextTables.getText(20));
                    btnLabel2.setId(11014);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText(TextTables.getText(79));
                    btnLabel3.setId(11010);
                }
                break;
            case 2:
                if (btnLabel1 != null) {
                    btnLabel1.setText(active ? "Nghỉ" : "Chiến");
                    btnLabel1.setId(active ? 11132 : 11131);
                    btnLabel1.setVisible(!owned);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setVisible(!owned);
                    btnLabel3.setText("P.sinh");
                    btnLabel3.setId(11134);
                }
                break;
            case 3:
                if (btnLabel1 != null) {
                    btnLabel1.setText(active ? "Nghỉ" : "Chiến");
                    btnLabel1.setId(active ? 11132 : 11131);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText("Không thuê");
                    btnLabel3.setId(11134);
                }
                break;
            case 4:
                if (btnLabel1 != null) {
                    btnLabel1.setVisible(false);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText("Thuê");
                    btnLabel3.setId(11136);
                }
                break;
            case 5:
                if (btnLabel1 != null) {
                    btnLabel1.setText(TextTables.getText(79));
                    btnLabel1.setId(11010);
                }
                break;
            case 6:
                if (btnLabel1 != null) {
                    if (item28.hasStatus(16)) {
                        btnLabel1.setText("Hạ nhân vật ");
                        btnLabel1.setId(11191);
                    } else {
                        btnLabel1.setText("Treo bán");
                        btnLabel1.setId(11190);
                    }
                }
                break;
        }
    }

    /**
     * Shows the first two positive values of vals in two label/icon pairs, with the icon index set
     * to the value's position.
     */
    private static void bindRange(int[] vals, LayoutGroup row, boolean force) {
        if (row == null) {
            return;
        }
        // first and second positive entries; falls back to index 0 and the last index
        int mIdx = 0;
        int MIdx = vals.length - 1;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] > 0) {
                mIdx = i;
                break;
            }
        }
        // If no later positive entry exists, the second index stays at the last index, whose value
        // may be 0 and so stays hidden unless force is set.
        if (mIdx != MIdx) {
            for (int i = mIdx + 1; i < vals.length; i++) {
                if (vals[i] > 0) {
                    MIdx = i;
                    break;
                }
            }
        } else {
            mIdx = 0;
        }
        int m = vals[mIdx]; int mm = mIdx;
        int M = vals[MIdx]; int MM = MIdx;
        TextWidget label = null;
        label = (TextWidget) row.findChild(30016);
        BadgeSprite numberField1 = (BadgeSprite)row.findChild(30019);
        // The check passes when either widget exists, but both are then used, so the layout must
        // provide each pair together.
        if (label != null || numberField1 != null) {
            // A pair is shown when its value is positive or force is true; text and icon change
            // only while it is visible.
            boolean visible = m > 0 || force;
            label.setVisible(visible);
            numberField1.setVisible(visible);
            if (visible) {
                label.setText(m + "");
                numberField1.selectIndex(mm);
            }
        }

        label = (TextWidget) row.findChild(30017);
        numberField1 = (BadgeSprite) row.findChild(30020);
        if (label != null || numberField1 != null) {
            boolean visible = M > 0 || force;
            label.setVisible(visible);
            numberField1.setVisible(visible);
            if (visible) {
                label.setText(M + "");
                numberField1.selectIndex(MM);
            }
        }
    }

    /**
     * Rebuilds the formation grid on the top screen from the selected team of its Paginator
     * payload. Any failure, including a payload that is not a Paginator, is swallowed and leaves
     * the grid as it was.
     */
    public static void arrangeSlots(boolean relayout) {
        try {
            Screen screen = ActionDispatcher2.currentDialog.getScene();
            if (screen == null) {
                return;
            }
            PageBrowser paging = (PageBrowser) screen.payload;
            if (paging == null) {
                return;
            }
            Battle team = paging.getBattle();
            if (team == null) {
                return;
            }
            GridList slots = screen.getInputCell(9001);
            if (slots == null) {
                return;
            }
            if (slots.selected == null) {
                slots.select(0);
            }
            // Only with relayout are cleared slots reset and the two players placed into their
            // slot cells; tiles below are refreshed on every call.
            if (relayout) {
                byte[][] grid = team.getTileCodes();
                for (int i = 0; i < grid.length; i++) {
                    for (int j = 0; j < grid[i].length; j++) {
                        if (grid[i][j] < 0) {
                            // four slots per grid row
                            slots.childAt((i << 2) + j).resetFlags();
                        }
                    }
                }
                Player2 first = team.getMyUnit();
                if (first != null) {
                    Widget cell = slots.childAt(team.indexOf(first));
                    Battle.placeUnit(cell.x(), cell.y(), cell.getWidth(), cell.getHeight(), first);
                }
                Player2 second = team.getEnemyUnit();
                if (second != null) {
                    Widget cell = slots.childAt(team.indexOf(second));
                    Battle.placeUnit(cell.x(), cell.y(), cell.getWidth(), cell.getHeight(), second);
                }
                Widget anchor = screen.findWidget(9004);
                // The team origin sits 2 pixels right of and below the 9004 anchor widget.
                team.setPosition(anchor.x() + 2, anchor.y() + 2);
            }
            // Every list child is cast to NumberField2, so a child of another type throws and ends
            // the refresh silently.
            for (int i = 0; i < slots.childCount(); i++) {
                BadgeSprite cell = (BadgeSprite) slots.childAt(i);
                if (cell != null) {
                    cell.bind(team.getTileSet(), team.getTileCode(i), 0, 3);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same entry checks as refreshFormation, but the selected team must be a TeamFormation;
     * another type throws ClassCastException, which is swallowed.
     */
    public static void updateGridOffsets(boolean relayout) {
        try {
            Screen screen = ActionDispatcher2.currentDialog.getScene();
            if (screen == null) {
                return;
            }
            PageBrowser paging = (PageBrowser) screen.payload;
            if (paging == null) {
                return;
            }
            Guild formation = (Guild) paging.getBattle();
            if (formation == null) {
                return;
            }
            GridList slots = screen.getInputCell(9001);
            if (slots == null) {
                return;
            }
            if (slots.selected == null) {
                slots.select(0);
            }
            if (relayout) {
                Widget anchor = screen.findWidget(9004);
                if (anchor != null) {
                    formation.setPosition(anchor.x() + 2, anchor.y() + 2);
                }
            }
            Widget frame = (BadgeSprite) screen.findWidget(9002);
            if (frame != null) {
                // Row 1 of bounds holds the 9002 frame size and row 2 holds the screen container
                // size; they are written only when the frame exists.
                formation.bounds[1][0] = frame.getWidth();
                formation.bounds[1][1] = frame.getHeight();
                formation.bounds[2][0] = screen.container.getWidth();
                formation.bounds[2][1] = screen.container.getHeight();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showNearbyPlayers(int i) {
        if (ActionDispatcher2.cache.size() <= 0) {
            String s2 = "Xung quanh không có người chơi khác!";
            String s3 = "Người chơi xung quanh";
            createWindow("Người chơi xung quanh", s2, true);
            return;
        }
        // Open Menu
        Screen menu = createWindow(73);
        PageBrowser pdata = new PageBrowser(menu);
        pdata.setFlag(true, 2);
        pdata.setFlag(true, 4);
        pdata.pageSize = 0;
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutGroup p2 = menu.getInputCell(7302);
        if (p2 == null) return;
        pdata.setPerPage(p2.childCount());
        GridList g = menu.getInputCell(240);
        if (g != null) {
            g.select(i);
        }
        applyPlayerList(menu, null, true);
        pushWindow(menu);
    }

    public static void refreshNearbyPlayers(Screen menu) {
        applyPlayerList(menu, null, true);
    }

    public static void updateNearbyPlayers(Screen menu, Vector vector) {
        applyPlayerList(menu, vector, false);
    }

    private static void applyPlayerList(Screen menu, Vector vector, boolean flag) {
        if (menu	== null) return;
        try {
            PageBrowser pdata;
            // The payload must already be a Paginator; a screen without one is left unchanged.
            if ((pdata = (PageBrowser) menu.payload) == null) return;
            MapObject plr;
            if ((plr = ActionDispatcher2.player) == null) return;
            GridList g;
            if ((g = menu.getInputCell(7302)) == null) return;
            if (g.selected == null) g.select(0);
            String s2 = TextTables.getText(40);
            GridList g1;
            if ((g1 = menu.getInputCell(240)) != null) {
                if (g1.selected == null) g1.select(0);
                s2 = ((TextWidget) g1.selected).getText();
            }
            if (flag) {
                // Rows are removed from the end so the indices of the rows still to remove do not
                // shift.
                for (int i = g.childCount() - 1; i >= 0; i--) g.removeItem(g.childAt(i), false);
                Vector vector1 = null;
                Vector vector2 = new Vector();
                // The selected tab is recognised by comparing its label text with TextTable
                // entries 40 and 105, so those texts must stay distinct.
                if (s2.equals(TextTables.getText(40))) {
                    vector2 = ActionDispatcher2.listUnitsByFilter(pdata.pageSize);
                    ClipPanel clp = (ClipPanel) menu.findWidget(7306);
                    // Nearby mode clones one row template per page slot; team mode always uses
                    // four rows from template 7307.
                    for (int i = 0; i < pdata.getPageSize(); i++) g.addItem(clp.duplicate());
                } else if (s2.equals(TextTables.getText(105))) {
                    vector2 = ActionDispatcher2.listUnitsByFilter(6);
                    ClipPanel clp = (ClipPanel) menu.findWidget(7307);
                    for (int i = 0; i < 4; i++) g.addItem(clp.duplicate());
                }
                menu.centerRoot();
                pdata.setPendingItems(vector2);
                pdata.refresh();
            } else {
                TextWidget l;
                if ((l = (TextWidget) menu.findWidget(7301)) != null) {
                    if (s2.equals(TextTables.getText(40))) {
                        l.setVisible(true);
                        l.setText(GameData.getNearTypeName(pdata.pageSize));
                    } else if (s2.equals(TextTables.getText(105))) {
                        if (plr.isActiveInContainer()) {
                            l.setVisible(true);
                            l.setText(TextTables.getText(plr.isRootContainer() ? 19 : 17));
                        } else {
                            l.setVisible(false);
                        }
                    }
                }
                MapObject off = null;
                Widget g2 = null;
                // Every row is rebound, including those past the end of vector, which get null
                // data and are cleared or unfocused.
                for (int i = 0; i < g.childCount(); i++) {
                    MapObject off2 = null;
                    if (!MathUtil.isOutOfRange(i, vector)) off2 = (MapObject) vector.elementAt(i);
                    LayoutGroup p3 = (LayoutGroup) g.childAt(i);
                    p3.setValue(off2);
                    if (s2.equals(TextTables.getText(40))) {
                        TextWidget l1;
                        if ((l1 = (TextWidget) p3.findChild(7303)) != null) {
                            String s3 = "";
                            l1.setFlag(8192, false);
                            l1.setFlag(16384, false);
                            l1.setFlag(32768, false);
                            if (off2 != null) {
                                // Flag 262144 takes precedence over 65536, and both over the group
                                // icon; all three use style bit 32768 or 16384, which are cleared
                                // above first.
                                if (off2.hasStateFlag(262144)) l1.setStyle((byte) 1, 32768);
                                else if (off2.hasStateFlag(65536)) l1.setStyle((byte) 0, 32768);
                                else l1.setStyle(off2.getGrade(), 16384);
                                if (off2.hasStateFlag(32768)) l1.setStyle((byte) 6, 8192);
                                if (off2.isSpecial()) {
                                    s3 = off2.label;
                                } else {
                                    s3 = off2.getName();
                                    if (!MathUtil.isEmpty(off2.getTitle())) s3 = off2.getTitle();
                                    // Result reads name, then in brackets the quality filled into
                                    // text 177 and the short building name for the level.
                                    s3 = new StringBuffer().append(s3).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177),
                                            new StringBuffer().append(off2.getStrength()).append("").toString())).append(GameData.getBuildingCostName(off2.getTier())).append(")").toString();
                                }
                            }
                            l1.setText(s3);
                        }
                        TextWidget l3 = (TextWidget) p3.findChild(7305);
                        String s4 = "";
                        if (off2 != null) {
                            StringBuffer sb = new StringBuffer();
                            if (off2.isActiveInContainer()) {
                                if (off2.isRootContainer()) sb.append("(Đội trư\u1edfng )");
                                else if (off2.isNested()) sb.append("(Đội viên)");
                            }
                            switch (off2.getTemplateId()) {
                                case 50:
                                case 51:
                                    sb.append("Chiến đấu");
                                    break;
                                case 52:
                                    sb.append(TextTables.getText(22));
                                    break;
                                case 53:
                                    sb.append(TextTables.getText(181));
                                    break;
                                case 1:
                                    sb.append(TextTables.getText(117));
                                    break;
                            }
                            // When no team role or known activity added text, the status falls
                            // back to a default word.
                            if (MathUtil.isEmpty(sb.toString())) sb.append("Ngh\u1EC9");
                            s4 = sb.toString();
                        }
                        l3.setText(s4);
                        TextWidget l4;
                        if ((l4 = (TextWidget) p3.findChild(7304)) != null) l4.setVisible(off2 != null);
                    } else if (s2.equals(TextTables.getText(105))) {
                        bindUnitRow(p3, off2, 1);
                    }
                }
                // If no row is selected, getData throws and the catch below drops the info panel
                // update.
                selectObject((MapObject) g.selected.getValue(), menu);
            }
        } catch (Exception e) {
        }
    }

    public static void selectObject(MapObject plr, Screen menu) {
        if (menu == null) return;
        try {
            boolean flag = false;
            GridList g;
            if ((g = menu.getInputCell(240)) != null && g.selected != null) {
                String s2 = ((TextWidget) g.selected).getText();
                if (s2.equals(TextTables.getText(40))) flag = true;
            }
            Avatar k1;
            if ((k1 = (Avatar) menu.findWidget(7313)) == null) return;
            // The sprite is shown only on the nearby tab (text 40) and only for a non-null item.
            if (plr == null || !flag) {
                k1.setVisible(false);
                return;
            }
            k1.setSprite(plr.createSprite(false));
            k1.setVisible(true);
        } catch (Exception e2) {
        }
    }

    public static void openSetupScreen(Player4 sp) {
        int flg;
        if (sp != null) flg = sp.getAbilityFlags();
        else flg = SaveData.getFlags();
        Screen menu;
        PageBrowser pdata = PageBrowser.create(menu = createWindow(88));
        pdata.setDataSource(sp);
        // itemId holds the setting flag bits that applyLayout tests.
        pdata.pageSize = flg;
        Screen menu2 = createWindow(108);
        // Widgets of screen 108 are merged into screen 88, but an id already on screen 88 keeps
        // its own widget.
        for (Enumeration e = menu2.attributes.keys(); e.hasMoreElements(); ) {
            Integer x = (Integer) e.nextElement();
            if (menu.attributes.get(x) != null) continue;
            menu.addWidget((Widget) menu2.attributes.get(x));
        }
        // With no Player2 given, the settings come from saved data and the first tab (8806) is
        // disabled.
        if (sp == null) {
            Widget opt = menu.findWidget(8806);
            if (opt != null) opt.setVisible(false);
        }
        if (!applyLayout(menu, true)) {
            showToast("Tạo UI cài đặt thất bại!!");
            return;
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushWindow(menu);
    }

    public static boolean applyLayout(Screen menu, boolean flag) {
        if (menu == null) return false;
        try {
            PageBrowser pdata;
            if ((pdata = menu.getWindowData()) == null) return false;
            GridList g;
            if ((g = menu.getInputCell(240)) == null) return false;
            // Reselecting the current index makes sure selected is set before its event id is
            // read.
            g.select(g.selectedIndex);
            int evt = g.selected.getId();
            if (flag) {
                // Cleared first so an unknown tab id leaves no table from the previous tab.
                flagTable = null;
                if (evt == 8806) flagTable = Screen.slotTable;
                else if (evt == 8807) flagTable = Screen.altCoordTable;
                else return false;
                LayoutGroup tabs;
                if ((tabs = menu.container) == null) return false;
                LayoutGroup tabg1;
                if ((tabg1 = (LayoutGroup) menu.findWidget(8808)) == null) return false;
                LayoutGroup tabg2;
                if ((tabg2 = (LayoutGroup) menu.findWidget(8809)) == null) return false;
                LayoutGroup trgt = null;
                // Both tab groups are detached before the chosen one is added back, so only one
                // tab body is ever in the container.
                tabs.removeItem(tabg1, false);
                tabs.removeItem(tabg2, false);
                if (evt == 8806) trgt = tabg1;
                else if (evt == 8807) trgt = tabg2;
                if (trgt == null) return false;
                tabs.addItem(trgt);
                tabs.doLayout();
            }
            int flg = pdata.pageSize;
            Widget ui = null;
            int index = 0;
            // flagTable is static and is only set when flag is true; calling with flag false
            // before any tab has been chosen leaves it null, and the exception is swallowed,
            // giving false.
            for (int i = 0; i < flagTable.length; i++) {
                for (int k = 0; k < flagTable[i].length; k++) {
                    ui = menu.findWidget(flagTable[i][k]);
                    if (ui != null) {
                        evt = flagTable[i][k];
                        boolean active = false;
                        check: {
                            // The row is looked up again by id rather than taken from i, so the
                            // state depends on the row that holds the id, not the row position
                            // being walked.
                            index = findGroupIndex(evt);
                            if (index < 0) active = false;
                            else if (isSimpleGroup(index)) {
                                // For a toggle row, bit (evt - 10050) of the setting flags gives
                                // the state; e.g. id 10053 reads bit 1 << 3 = 8. Ids below 10050
                                // would give a negative shift, so toggle rows are expected to hold
                                // ids of 10050 or more.
                                active = MathUtil.hasBit(1 << evt - 10050, flg);
                                // A zero in the second column of a toggle row inverts the bit, so
                                // that widget shows active when the flag is clear.
                                if (flagTable[index][1] == 0) active = !active;
                            } else if (evt < 10050) {
                                int v4 = 0;
                                for (; v4 < flagTable[index].length; v4++) {
                                    if (flagTable[index][v4] >= 10050) {
                                        if (MathUtil.hasBit(1 << flagTable[index][v4] - 10050, flg)) {
                                            active = false;
                                            break check;
                                        }
                                    }
                                }
                                active = true;
                            } else active = MathUtil.hasBit(1 << evt - 10050, flg);
                        }
                        ui.setFocused(active);
                    }
                    // Toggle rows are visited only at their first column, because the check above
                    // already sets the inverted state from the row data rather than from each
                    // widget.
                    if (isSimpleGroup(i)) break;
                }
            }
            return true;
        } catch (Exception e2) {
        }
        return false;
    }

    public static void openSettingsMenu() {
        // Open Menu
        Screen menu = createWindow(87);
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        if (!updateInfo(menu, true, true)) return;
        pushWindow(menu);
    }

    public static boolean updateInfo(Screen menu, boolean flag, boolean flag2) {
        if (menu == null) return false;
        try {
            GridList g = null;
            ClipPanel clp = null;
            // With flag false nothing is built and true is still returned.
            if (!flag) return true;
            Vector name = new Vector();
            Vector op = new Vector();
            Widget opt = menu.findWidget(11244);
            // Each optional entry is added only when its widget is not already present on the
            // screen.
            if (opt == null) {
                name.addElement("Nạp thẻ");
                op.addElement(new Integer(11244));
            }
            name.addElement("Cài đặt");
            op.addElement(new Integer(11256));
            opt = menu.findWidget(11218);
            if (opt == null) {
                name.addElement("Hình quái");
                op.addElement(new Integer(11218));
            }
            // Stat 106 of at least 10 unlocks the notice, event, strategy, security lock and ranking entries.
            if (ActionDispatcher2.player != null && ActionDispatcher2.player.getStat(106) >= 10) {
                opt = menu.findWidget(11227);
                if (opt == null) {
                    name.addElement("Thông báo game");
                    op.addElement(new Integer(11227));
                }
                opt = menu.findWidget(11216);
                if (opt == null) {
                    name.addElement("Sự kiện");
                    op.addElement(new Integer(11216));
                }
                opt = menu.findWidget(11217);
                if (opt == null) {
                    name.addElement("Chiến lược");
                    op.addElement(new Integer(11217));
                }
                opt = menu.findWidget(11288);
                if (opt == null) {
                    name.addElement("Khóa an toàn");
                    op.addElement(new Integer(11288));
                }
                opt = menu.findWidget(11287);
                if (opt == null) {
                    name.addElement("Xếp hạng");
                    op.addElement(new Integer(11287));
                }
            }
            name.addElement("Làm mới");
            op.addElement(new Integer(11232));
            name.addElement("D. Sách yêu cầu");
            op.addElement(new Integer(11249));
            name.addElement("Nhân vật");
            op.addElement(new Integer(11228));
            name.addElement("Thoát lag");
            op.addElement(new Integer(11230));
            name.addElement("Rời game");
            op.addElement(new Integer(11231));
            if (MathUtil.hasBit(128, ActionDispatcher2.count2)) {
                name.addElement("mã số lời mời");
                op.addElement(new Integer(11340));
            }
            String[] s21 = null;
            int[] s21ops = null;
            s21 = MathUtil.toStringArray(name);
            s21ops = MathUtil.toIntArray(op);
            if (s21 == null || s21.length <= 0) return false;
            if ((opt = menu.findWidget(8703)) == null) return false;
            if ((clp = (ClipPanel) menu.findWidget(8701)) == null) return false;
            // With flag2 false the entry lists are built and checked but no rows are added.
            if (!flag2) return true;
            if ((g = menu.getInputCell(8702)) != null) {
                int i = 0;
                while (i < s21.length) {
                    TextWidget l = (TextWidget) opt.duplicate();
                    l.setText(s21[i]);
                    l.setText(s21[i]);
                    g.addItem(l);
                    i++;
                }
                // The list data is the array of action ids parallel to the row labels, so row i
                // runs s21ops[i].
                g.setValue((Object) s21ops);
                g.updateAll();
                g.select(0);
                return true;
            }
            return false;
        } catch (Exception e2) {
            return false;
        }
    }

    public static void openHotRanking() {
        Screen menu;
        PageBrowser pdata = PageBrowser.create(menu = createWindow(84));
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        LayoutGroup p2 = menu.getInputCell(8403);
        if (p2 == null) return;
        pdata.setPerPage(p2.childCount());
        pdata.pageSize = 0;
        pdata.mode = -1;
        pdata.data = "";
        applyHotList(menu, null, true);
        pushWindow(menu);
    }

    public static void updateHotRanking(Screen menu, Vector vector) {
        applyHotList(menu, vector, false);
    }

    private static void applyHotList(Screen menu, Vector vector, boolean flag) {
        if (menu == null) return;
        try {
            PageBrowser pdata;
            if ((pdata = (PageBrowser) menu.payload) == null) return;
            // On open, only the paginator is asked to update; the rows are filled later through
            // updateHotList.
            if (flag) {
                pdata.refresh();
                return;
            }
            GridList g;
            if ((g = menu.getInputCell(8410)) != null && g.selected == null) g.select(0);
            TextWidget l;
            if ((l = (TextWidget) menu.findWidget(8411)) != null) switch (pdata.pageSize) {
                case 3:
                    l.setText("Hot trong ngày");
                    break;
                case 4:
                    l.setText("Tải l\u00EAn mới");
                    break;
                default:
                    l.setText("Bảng Hot");
                    break;
            }
            GridList p2;
            if ((p2 = menu.getInputCell(8403)) == null) return;
            if (p2.selected == null) p2.select(0);
            MapObject off = null;
            MapObject off2 = null;
            for (int i = 0; i < p2.childCount(); i++) {
                off = null;
                if (!MathUtil.isOutOfRange(i, vector)) off = (MapObject) vector.elementAt(i);
                LayoutGroup p3 = (LayoutGroup) p2.childAt(i);
                p3.setValue(off);
                TextWidget l1;
                // l1 is used before its null test, so a row without child 8404 throws and ends the
                // loop through the catch.
                l1 = (TextWidget) p3.findChild(8404);
                l1.setFlag(16384, false);
                if (off != null) l1.setStyle(off.getGrade(), 16384);
                // The row number comes from the paginator, so it keeps counting across pages.
                if (l1 != null) l1.setText((off != null ? new StringBuffer().append(pdata.getAbsoluteIndex(i)).append("、").append(off.getName()).toString() : ""));
                Widget opt;
                if ((opt = (TextWidget) p3.findChild(8405)) != null) {
                    opt.setVisible(off != null);
                }
            }
        } catch (Exception e2) {
        }
    }

    public static void openComments(MapObject plr, Screen m0) {
        if (plr == null || m0 == null) return;
        Screen menu;
        PageBrowser pdata = PageBrowser.create(menu = createWindow(83));
        menu.parent = m0;
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        menu.setFlag(true, 2048);
        TextWidget l;
        if ((l = (TextWidget) menu.findWidget(8301)) != null) {
            String s3 = ScreenUtil.fillPlaceholder("Bình luận của %U ", plr.getName());
            if (plr.getObjectId() == ActionDispatcher2.getPlayerId()) s3 = "Bình luận của tôi";
            l.setText(s3);
        }
        LayoutGroup p2;
        if ((p2 = menu.getInputCell(8303)) == null) return;
        pdata.setPerPage(p2.childCount());
        pdata.setFlag(true, 4);
        pdata.setSourceModel(plr);
        // The snapshot is copied from the parent screen's paginator, and updatePhotoStats reads it
        // for the vote and comment counts.
        pdata.setBinder(m0.getWindowData().getBinder());
        // A failed first update means there are no comments, so the screen is not pushed.
        if (!fillComments(menu, null, true)) {
            showToast("Tạm chưa có bình luận của album n\u00E0y!");
            return;
        }
        pushWindow(menu);
    }

    public static boolean fillComments(Screen menu, Vector vector, boolean flag) {
        if (menu == null) return false;
        try {
            PageBrowser pdata;
            if ((pdata = (PageBrowser) menu.payload) == null) return false;
            if (flag) {
                return pdata.refresh();
            } else {
                MapObject plr = null;
                MapObject off = null;
                MapObject off2 = null;
                if ((plr = pdata.getUnit()) == null) return false;
                GridList g;
                if ((g = menu.getInputCell(8303)) == null) return false;
                if (g.selected == null) g.select(0);
                for (int i = 0; i < g.childCount(); i++) {
                    off = null;
                    if (!MathUtil.isOutOfRange(i, vector)) off = (MapObject) vector.elementAt(i);
                    LayoutGroup p3 = (LayoutGroup) g.childAt(i);
                    p3.setValue(off);
                    if (off != null) {
                        // State 1048576 marks hidden content, whose text is replaced.
                        if (off.hasStatus(1048576)) {
                            ((PagedText) p3).setTextAndReset("Nội dung đã bị ẩn.");
                        } else {
                            ((PagedText) p3).setTextAndReset(ScreenUtil.formatArgs("Thread %U, %U: %U",
                                    new String[]{new StringBuffer().append(pdata.getAbsoluteIndex(i)).append("").toString(), off.getName(), off.getDescription()}));
                        }
                    } else {
                        ((PagedText) p3).setTextAndReset("");
                    }
                    Widget opt;
                    if ((opt = (BadgeSprite) p3.findChild(11300)) != null) {
                        // The delete badge is focusable only on the viewer's own comments page and
                        // only for filled rows.
                        if (plr.getObjectId() == ActionDispatcher2.getPlayerId() && off != null) opt.setVisible(true);
                        else opt.setVisible(false);
                    }
                }
                fillAlbum(menu);
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }

    public static void openAlbum(MapObject plr) {
        if (plr == null) return;

        // Loads the user photo list
        PageBrowser pdata;
        if ((pdata = Photo.loadAlbum(plr)) == null) return;

        // Open Menu
        Screen menu = createWindow(86);
        menu.payload = pdata;
        menu.controller = ActionDispatcher.getInstance();
        menu.centerRoot();
        openSaleScreen(menu, true);
        pushWindow(menu);
    }

    public static void openSaleScreen(Screen menu, boolean flag) {
        if (menu == null) return;
        try {
            PageBrowser pdata;
            if ((pdata = menu.getWindowData()) == null) return;
            Vector photos = (Vector) pdata.data;
            GridList g;
            if ((g = menu.getInputCell(8602)) == null) return;
            if (flag) {
                MapObject plr = pdata.getUnit();
                TextWidget l;
                if ((l = (TextWidget) menu.findWidget(8601)) != null) {
                    String s3 = ScreenUtil.fillPlaceholder("Ảnh của %U", plr.getName());
                    if (plr.getObjectId() == ActionDispatcher2.getPlayerId()) s3 = "Album";
                    l.setText(s3);
                }
                // Slots past the end of the photo list are unfocused, then removed in the reverse
                // pass below; this relies on the kept slots already being focusable.
                for (int i = 0; i < g.childCount(); i++) {
                    Widget ui = g.childAt(i);
                    if (MathUtil.isOutOfRange(i, photos)) {
                        ui.setVisible(false);
                    } else {
                        ui.setValue(photos.elementAt(i));
                    }
                }
                for (int i = g.childCount() - 1; i >= 0; i--) {
                    Widget opt;
                    if ((opt = g.childAt(i)).isFocusable()) continue;
                    g.removeItem(opt, false);
                }
            }
            if (g.selected == null) g.select(0);
            Image image = null;
            // Only rows that had data bound keep focus, so the selected row's data is expected to
            // be a Photo.
            if (g.selected != null) image = ((Photo) g.selected.getValue()).image;
            Avatar k1;
            if ((k1 = (Avatar) menu.findWidget(8608)) != null) {
                // A null image is passed on when nothing is selected.
                k1.setSprite(Sprite.fromImage(ScreenUtil.scaleImage(image, k1.getWidth(), k1.getHeight(), true)));
            }
            fillAlbum(menu);
        } catch (Exception e2) {
        }
    }

    public static void fillAlbum(Screen menu) {
        if (menu == null) return;
        PageBrowser pdata;
        if ((pdata = (PageBrowser) menu.payload) == null) return;
        Photo ph;
        if ((ph = pdata.getBinder()) == null) return;
        int up = ph.getUpVotes();
        int down = ph.getDownVotes();
        int thread = ph.getMessageCount();
        int comment = ph.getCommentCount();
        BadgeSprite db;
        if ((db = (BadgeSprite) menu.findWidget(11031)) != null) db.setCount(up);
        if ((db = (BadgeSprite) menu.findWidget(11032)) != null) db.setCount(down);
        if ((db = (BadgeSprite) menu.findWidget(11033)) != null) db.setCount(thread);
        if ((db = (BadgeSprite) menu.findWidget(11035)) != null) db.setCount(comment);
    }

   public static void showPanel(MapObject actor, Photo picture, Screen parent) {
      if(picture == null) {
         return;
      }

      Photo.refreshPhoto(picture);
      Screen screen = createWindow(85);
      PageBrowser data;
      (data = new PageBrowser(screen)).setBinder(picture);
      data.setSourceModel(actor);
      screen.parent = parent;
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      // screen is always non-null here, since its members were already used above.
      if(screen != null) {
         try {
            PageBrowser info;
            Photo shown;
            // The image is scaled to the box of child 8501 so it fits whatever size the layout
            // gives it.
            if((info = (PageBrowser)screen.payload) != null && (shown = info.getBinder()) != null) {
               Avatar view;
               if((view = (Avatar)screen.findWidget(8501)) != null) {
                  view.setSprite(Sprite.fromImage(ScreenUtil.scaleImage(shown.image, view.getWidth(), view.getHeight(), true)));
               }

               TextWidget descriptionLabel;
               if((descriptionLabel = (TextWidget)screen.findWidget(8503)) != null) {
                  descriptionLabel.setText(Photo.getCreatorLabel(shown));
               }
            }
         } catch (Exception e) {
         }
      }

      pushWindow(screen);
   }

   public static void showCraftList() {
      Screen screen = createWindow(82);
      PageBrowser data = new PageBrowser(screen);
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      screen.container.addListener(new Border(Border.detailIndent, 2, true));
      data.pageSize = 1;
      LayoutGroup list;
      // Without the scroll list no page size is known, so the screen is neither loaded nor pushed.
      if((list = screen.getInputCell(8201)) == null) {
         return;
      }

      data.setPerPage(list.childCount());
      data.refresh();
      pushWindow(screen);
   }

   public static void refreshMonsterTooltip(Screen screen) {
      updateMonsterBook(screen, (Vector)null, false);
   }

   public static void updateEntries(Screen screen, Vector units) {
      updateMonsterBook(screen, units, true);
   }

   // fill rebuilds the entries; otherwise only the tooltip of the selected entry is refreshed
   private static void updateMonsterBook(Screen screen, Vector units, boolean fill) {
      if(screen == null) {
         return;
      }

      try {
         PageBrowser data;
         // payload is set when a Paginator is built on this screen; a screen opened without one
         // makes the refresh a no-op.
         if((data = (PageBrowser)screen.payload) == null) {
            return;
         }

         GridList list;
         if((list = screen.getInputCell(8201)) == null) {
            return;
         }

         // The tooltip path reads list.selected, so a selection must exist before it runs.
         if(list.selected == null) {
            list.select(0);
         }

         if(fill) {
            for(int i = 0; i < list.childCount(); ++i) {
               Player2 unit = null;
               // Pages shorter than the list leave the extra entries with null data and empty
               // text.
               if(!MathUtil.isOutOfRange(i, units)) {
                  unit = (Player2)units.elementAt(i);
               }

               ClipPanel entry;
               if((entry = (ClipPanel)list.childAt(i)) != null) {
                  entry.setValue(unit);
                  TextWidget nameLabel;
                  if((nameLabel = (TextWidget)entry.findChild(8203)) != null) {
                     // A unit never seen shows its number with full-width question marks in place
                     // of the name.
                     nameLabel.setText(unit != null
                           ? new StringBuffer().append(unit.teamId).append(".   ")
                           .append(unit.objectId > 0 ? unit.getName() : "\uff1f\uff1f\uff1f").toString() : "");
                  }

                  TextWidget noteLabel;
                  if((noteLabel = (TextWidget)entry.findChild(8204)) != null) {
                     noteLabel.setText(unit != null ? unit.objectId > 0 ? unit.map : "\uff1f\uff1f\uff1f" : "");
                  }
               }
            }

            TextWidget progressLabel;
            if((progressLabel = (TextWidget)screen.findWidget(8206)) != null) {
               int percent = 0;
               // Without a total there is nothing to divide by, so the shown progress stays 0%.
               // Example: done 37 of total 150 gives 3700 / 150 = 24%, with integer division
               // truncating.
               if(data.total != 0) {
                  percent = data.mode * 100 / data.total;
               }

               progressLabel.setText(new StringBuffer().append(percent).append("%").toString());
            }

            TextWidget titleLabel;
            if((titleLabel = (TextWidget)screen.findWidget(8207)) != null) {
               titleLabel.setText(data.pageSize == 1 ? "H\u00ecnh qu\u00e1i" : "H\u00ecnh qu\u00e1i (\u0110\u00e3 xong)");
            }
         }

         // A fill only rebuilds entries and leaves the tooltip alone; the tooltip is refreshed
         // only when called without a fill.
         if(fill) {
            return;
         }

         Border tooltip;
         if((tooltip = (Border)screen.container.getOverlay(0)) == null) {
            return;
         }

         Player2 unit;
         if((unit = (Player2)list.selected.getValue()) != null && unit.hasSkill()) {
            String text = ScreenUtil.formatArgs("%U\nMi\u00eau t\u1ea3 k\u0129 n\u0103ng: %U", new String[]{unit.getSkillName(), unit.getSkillDescription()});
            // Entries in the upper half of the list get the upper-half placement, so the tooltip
            // opens away from the selected entry.
            boolean upperHalf = list.selectedIndex < list.childCount() / 2;
            tooltip.showFor(text, list.selected, upperHalf, 2);
            tooltip.setIcon(Sprite.fromImage((Image) unit.attachment), upperHalf ? 0 : 1);
            if(unit.attachment != null) {
               tooltip.setColumnWidth(1, ((Image)unit.attachment).getWidth());
            }

            tooltip.setActive(60);
            return;
         }

         // No unit, or a unit without a skill, hides the tooltip instead of leaving stale text.
         tooltip.dismiss();
      } catch (Exception e) {
      }
   }

   public static void openListing(Vector actors, int mode, int total) {
      Screen screen;
      PageBrowser data;
      (data = PageBrowser.create(screen = createWindow(203))).data = actors;
      data.mode = mode;
      data.total = total;
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      reloadWindow(screen);
      pushWindow(screen);
   }

   public static void reloadWindow(Screen screen) {
      if(screen == null) {
         return;
      }

      try {
         PageBrowser data;
         if((data = screen.getWindowData()) == null) {
            return;
         }

         Vector actors = (Vector)data.data;
         GridList list;
         if((list = screen.getInputCell(20301)) == null) {
            return;
         }

         LayoutGroup template;
         if((template = screen.getInputCell(20302)) == null) {
            return;
         }

         // The selection and scroll offset are read before clear(), since clearing the list loses
         // both.
         int previousIndex = list.selectedIndex;
         int offset = 0;
         if(list.getScroller() != null) {
            offset = list.getScroller().getOffset();
         }

         list.clearItems();

         for(int i = 0; i < actors.size(); ++i) {
            MapObject actor = null;
            if(!MathUtil.isOutOfRange(i, actors)) {
               actor = (MapObject)actors.elementAt(i);
            }

            LayoutGroup row = (LayoutGroup)template.duplicate();
            list.addItem(row);
            row.setValue(actor);
            Avatar view;
            if((view = (Avatar)row.findChild(30000)) != null) {
               view.setActive(false);
            }

            bindUnitRow(row, actor, 6);
         }

         list.updateAll();
         // A null selection after layout means nothing was kept, so the first row is selected and
         // the old position is not restored.
         if(list.selected == null) {
            list.select(0);
            return;
         }

         // keep the previous selection and scroll position
         list.select(previousIndex);
         // The saved offset is applied negated, the opposite sign to the value read from the
         // scroller.
         list.scrollByOffset(0, -offset);
      } catch (Exception e) {
      }
   }

   public static void showSellPrompt() {
      Screen screen;
      PageBrowser data = PageBrowser.create(screen = createWindow(204));
      LayoutGroup list;
      if((list = screen.getInputCell(20408)) == null) {
         return;
      }

      data.setPerPage(list.childCount());
      data.setLoader(new Player2());
      // An empty first page shows a notice and the screen is never pushed.
      if(!data.refresh()) {
         createInfoWindow("Ch\u01b0a c\u00f3 nh\u00e2n v\u1eadt treo b\u00e1n ");
         return;
      }

      screen.centerRoot();
      screen.controller = ActionDispatcher.getInstance();
      // The first fill shows only column captions; owner values and rows come in a later call with
      // headersOnly false.
      updateCharacterInfo(screen, true);
      pushWindow(screen);
   }

   // headersOnly shows the column captions instead of the owner's values and skips the rows
   public static void updateCharacterInfo(Screen screen, boolean headersOnly) {
      if(screen == null) {
         return;
      }

      try {
         PageBrowser data;
         if((data = screen.getWindowData()) == null) {
            return;
         }

         Player2 owner;
         if((owner = data.getOwner()) == null) {
            return;
         }

         TextWidget factionLabel;
         if((factionLabel = (TextWidget)screen.findWidget(20403)) != null) {
            factionLabel.setText(headersOnly ? "Ph\u00e1i" : owner.getItemName());
         }

         TextWidget genderLabel;
         if((genderLabel = (TextWidget)screen.findWidget(20405)) != null) {
            genderLabel.setText(headersOnly ? "Gi\u1edbi" : owner.getRangeName());
         }

         TextWidget orderLabel;
         if((orderLabel = (TextWidget)screen.findWidget(20407)) != null) {
            orderLabel.setText(headersOnly ? "Th\u1ee9 t\u1ef1" : Player2.sortName((int)owner.sortIndex));
         }

         GridList list;
         if((list = screen.getInputCell(20408)) == null) {
            return;
         }

         if(list.selected == null) {
            list.select(0);
         }

         if(headersOnly) {
            return;
         }

         for(int i = 0; i < list.childCount(); ++i) {
            LayoutGroup row;
            if((row = (LayoutGroup)list.childAt(i)) != null) {
               Player2 unit = owner.getMember(i);
               row.setValue(unit);
               String level = "";
               String value = "";
               if(unit != null) {
                  level = ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(unit.getLevel()).append("").toString());
                  value = GameData.getBuildingCostName(unit.getTier());
               }

               TextWidget nameLabel;
               if((nameLabel = (TextWidget)row.findChild(20410)) != null) {
                  nameLabel.setText(unit != null
                        ? new StringBuffer().append(unit.getName()).append("(").append(level).append(value).append(")")
                        .toString() : "");
               }

               TextWidget amountLabel;
               if((amountLabel = (TextWidget)row.findChild(20411)) != null) {
                  amountLabel.setText(unit != null ? new StringBuffer().append(unit.price).append("").toString() : "");
               }

               Widget button;
               // The button is hidden for empty rows so no action can run without a listed unit.
               if((button = (BadgeSprite)row.findChild(20412)) != null) {
                  button.setShown(true);
                  if(unit == null) {
                     button.setShown(false);
                  }
               }
            }
         }

         applyStyle(screen, ActionDispatcher2.player, false);
         // list.selected was set above if it was null, so only the data of the selected row can be
         // null here.
         Player2 selectedUnit = (Player2)list.selected.getValue();
         Avatar view;
         if(screen != null && (view = (Avatar)screen.findWidget(30000)) != null) {
            if(selectedUnit != null) {
               view.setSprite(selectedUnit.sprite);
            }

            view.setShown(selectedUnit != null);
         }
      } catch (Exception e) {
      }
   }

   public static void openHistoryPanel() {
      Screen screen;
      PageBrowser data = PageBrowser.create(screen = createWindow(202));
      LayoutGroup list;
      if((list = screen.getInputCell(20209)) == null) {
         return;
      }

      data.setPerPage(list.childCount());
      RankTable roster;
      // With no current roster the screen is created but never pushed.
      if((roster = RankTable.fetchEntries()) == null) {
         return;
      }

      data.setMapper(roster);
      data.refresh();
      screen.centerRoot();
      screen.controller = ActionDispatcher.getInstance();
      pushWindow(screen);
   }

   public static void updateItemInfo(Screen screen) {
      if(screen == null) {
         return;
      }

      try {
         PageBrowser data;
         if((data = screen.getWindowData()) == null) {
            return;
         }

         RankTable roster;
         if((roster = data.getFilter()) == null) {
            return;
         }

         TextWidget typeLabel;
         if((typeLabel = (TextWidget)screen.findWidget(20203)) != null) {
            typeLabel.setText(roster.getEntryName(roster.tier));
         }

         TextWidget categoryLabel;
         if((categoryLabel = (TextWidget)screen.findWidget(20205)) != null) {
            byte category = roster.subTier;
            RankTable group;
            // A category index outside the names array, or no names at all, shows the fallback
            // text instead of throwing.
            categoryLabel.setText((group = roster.getEntry(category)).labels != null && group.labels.length > 0
                  ? MathUtil.isOutOfRange(category, group.labels) ? "Kh\u00f4ng" : group.labels[category]
                  : "Kh\u00f4ng");
         }

         TextWidget firstHeader;
         if((firstHeader = (TextWidget)screen.findWidget(20207)) != null) {
            firstHeader.setText(roster.getLevelName(0));
         }

         TextWidget secondHeader;
         if((secondHeader = (TextWidget)screen.findWidget(20208)) != null) {
            secondHeader.setText(roster.getLevelName(1));
         }

         GridList list;
         if((list = screen.getInputCell(20209)) == null) {
            return;
         }

         if(list.selected == null) {
            list.select(0);
         }

         for(int i = 0; i < list.childCount(); ++i) {
            RankTable row = roster.getLevel(i);
            LayoutGroup item;
            if((item = (LayoutGroup)list.childAt(i)) != null) {
               item.setValue(row);
               TextWidget firstCell;
               if((firstCell = (TextWidget)item.findChild(20211)) != null) {
                  // Both style bits are cleared first because the rows are reused across pages;
                  // otherwise a colour or mark from an earlier row would stay.
                  firstCell.setFlag(16384, false);
                  firstCell.setFlag(8192, false);
                  if(row != null) {
                     firstCell.setStyle(row.extra, 16384);
                     if(row.hasFlag(1)) {
                        firstCell.setStyle((byte)6, 8192);
                     }
                  }

                  firstCell.setText(row != null ? row.getOption(0) : "");
               }

               TextWidget secondCell;
               if((secondCell = (TextWidget)item.findChild(20212)) != null) {
                  secondCell.setText(row != null ? row.getOption(1) : "");
               }
            }
         }
      } catch (Exception e) {
      }
   }

   public static void showGuide(byte type) {
      Screen screen = createWindow(81);
      PageBrowser data = new PageBrowser(screen);
      screen.kind = (byte)1;
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      TextWidget titleLabel;
      if((titleLabel = (TextWidget)screen.findWidget(8101)) == null) {
         return;
      }

      TextWidget headerLabel = (TextWidget)screen.findWidget(8106);
      TextWidget subLabel = (TextWidget)screen.findWidget(8107);
      if(headerLabel != null && subLabel != null) {
         titleLabel.setText("H\u01b0\u1edbng d\u1eabn chi\u1ebfn l\u01b0\u1ee3c");
         headerLabel.setText("Ti\u00eau \u0111\u1ec1");
         subLabel.setText("");
         Object[] result;
         Vector chapters = (Vector)(result = RankTable.fetchRanking(0))[0];
         // loadChapters returns the chapter list at index 0 and the mode at index 1; the mode is
         // also stored in the closing row.
         data.mode = (Integer)result[1];
         // A guide with no chapters shows a notice and the screen is not pushed.
         if(chapters != null && chapters.size() > 0) {
            fillGuideList(screen, chapters);
            pushWindow(screen);
            return;
         }

         createInfoWindow("Kh\u00f4ng c\u00f3 s\u00e1ch l\u01b0\u1ee3c!");
      }
   }

   public static void fillGuideList(Screen screen, Vector entries) {
      if(screen == null) {
         return;
      }

      try {
         PageBrowser data;
         if((data = (PageBrowser)screen.payload) == null) {
            return;
         }

         byte screenKind;
         TextWidget titleLabel;
         // Only kind 1 screens, set by openGuideBook, have the title rewritten and get a closing
         // row.
         if((screenKind = screen.kind) == 1 && (titleLabel = (TextWidget)screen.findWidget(8101)) != null) {
            String title = "H\u01b0\u1edbng d\u1eabn chi\u1ebfn l\u01b0\u1ee3c";
            String customTitle;
            // A non-empty String in data.data replaces the default title.
            if(data.data != null && data.data instanceof String && !MathUtil.isEmpty(customTitle = (String)data.data)) {
               title = customTitle;
            }

            titleLabel.setText(title);
         }

         GridList list;
         if((list = screen.getInputCell(8102)) == null) {
            return;
         }

         ClipPanel template;
         if((template = (ClipPanel)screen.findWidget(8103)) == null) {
            return;
         }

         list.clearItems();
         if(entries != null && entries.size() > 0) {
            for(int i = 0; i < entries.size(); ++i) {
               Object entry = null;
               QuestInfo chapter = null;
               RankTable roster = null;
               if(!MathUtil.isOutOfRange(i, entries)) {
                  if((entry = entries.elementAt(i)) != null && entry instanceof QuestInfo) {
                     chapter = (QuestInfo)entry;
                  }

                  if(entry != null && entry instanceof RankTable) {
                     roster = (RankTable)entry;
                  }
               }

               // Null entries and entries of other types are skipped, so the list can be shorter
               // than entries.
               if(entry != null) {
                  LayoutGroup row;
                  (row = (ClipPanel)template.duplicate()).setValue(entry);
                  TextWidget titleCell;
                  if((titleCell = (TextWidget)row.findChild(8104)) != null) {
                     if(chapter != null) {
                        titleCell.setText(chapter.name);
                     } else if(roster != null) {
                        titleCell.setShown(false);
                     }
                  }

                  TextWidget summaryCell;
                  if((summaryCell = (TextWidget)row.findChild(8105)) != null) {
                     if(chapter != null) {
                        // The summary shows only for chapters that are open and unread; locked or
                        // read chapters show the marker instead.
                        if(!chapter.isLocked() && !chapter.hasReward()) {
                           summaryCell.setShown(true);
                           summaryCell.setText(chapter.summary);
                        } else {
                           summaryCell.setShown(false);
                        }
                     } else if(roster != null) {
                        summaryCell.setShown(false);
                     }
                  }

                  TextWidget linkCell;
                  if((linkCell = (TextWidget)row.findChild(8108)) != null) {
                     if(chapter != null) {
                        linkCell.setShown(false);
                     } else if(roster != null) {
                        linkCell.setText(roster.name);
                     }
                  }

                  Widget marker;
                  if((marker = (TextWidget)row.findChild(8110)) != null) {
                     if(chapter != null && (chapter.isLocked() || chapter.hasReward())) {
                        marker.setShown(true);
                     } else {
                        marker.setShown(false);
                     }
                  }

                  list.addItem(row);
               }
            }

            // closing row: back to the previous page, or leave when there is none
            if(screenKind == 1) {
               LayoutGroup row;
               (row = (ClipPanel)template.duplicate()).setValue(new Integer(data.mode));
               TextWidget titleCell;
               (titleCell = (TextWidget)row.findChild(8104)).setShown(false);
               TextWidget summaryCell;
               (summaryCell = (TextWidget)row.findChild(8105)).setShown(false);
               TextWidget linkCell;
               if((linkCell = (TextWidget)row.findChild(8108)) != null) {
                  linkCell.setText(data.mode != -1 ? "V\u1ec1 trang tr\u01b0\u1edbc" : "R\u1eddi \u0111i");
               }

               Widget marker;
               if((marker = (TextWidget)row.findChild(8110)) != null) {
                  marker.setShown(false);
               }

               list.addItem(row);
            }
         }

         screen.centerRoot();
         if(list.selected == null) {
            list.select(0);
         }
      } catch (Exception e) {
      }
   }

   public static void showEquipDialog() {
      Screen screen = createWindow(66);
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      // The screen is pushed before it is filled, unlike the other screens, so its rows are set
      // while it is already shown.
      pushWindow(screen);
      fillOptions(screen, ActionDispatcher2.player);
   }

   public static void fillOptions(Screen screen, Player4 state) {
      if(screen != null && state != null) {
         try {
            LayoutGroup rows;
            if((rows = screen.getInputCell(1)) == null) {
               return;
            }

            int count = rows.childCount();
            for(int i = 0; i < count; ++i) {
               GridList row;
               // Only rows of type 2 are option rows; the index i is still the position in the
               // whole list, so the name and flag tables are read at that position.
               if((row = (GridList)rows.childAt(i)) != null && row.getKind() == 2) {
                  TextWidget nameLabel;
                  if((nameLabel = (TextWidget)row.findChild(3)) != null) {
                     nameLabel.setText(TextTables.optionNames[i]);
                  }

                  TextWidget checkLabel;
                  if((checkLabel = (TextWidget)row.findChild(4)) != null) {
                     // A set flag clears the check mark, so the box is checked exactly when the
                     // flag is absent.
                     if(state.hasSetting(TextTables.flagBits[i])) {
                        checkLabel.setChecked(false);
                     } else {
                        checkLabel.setChecked(true);
                     }
                  }
               }
            }
         } catch (Exception e) {
         }
      }
   }

   public static void openBag(int channel) {
      // Opening chat clears player flag 32768 before the screen is built.
      ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 32768, false);
      Screen screen;
      PageBrowser.create(screen = createWindow(64));
      screen.controller = ActionDispatcher.getInstance();
      screen.centerRoot();
      GridList tabs;
      if((tabs = screen.getInputCell(5)) == null) {
         return;
      }

      // The tabs are reset before the first fill so that setTabs starts from the given channel.
      tabs.detachChildren();
      openFilteredList(screen, (ChatMessage)null, channel);
      pushWindow(screen);
   }

   public static void refreshList(Screen screen, int channel) {
      openFilteredList(screen, (ChatMessage)null, channel);
   }

   // without a message the whole channel is rebuilt; a new message is inserted on top, keeping at most 20 lines
   public static void openFilteredList(Screen screen, ChatMessage message, int channel) {
      if(screen == null) {
         return;
      }

      try {
         Vector channelNames = new Vector();
         Vector channelIds = new Vector();
         ChatMessage.addChannels(channelNames, channelIds);
         // The names and ids are paired by index to build the tabs, so empty or unequal lists
         // would give tabs without ids; the update is skipped.
         if(channelNames.size() <= 0 || channelIds.size() <= 0 || channelNames.size() != channelIds.size()) {
            return;
         }

         GridList tabs;
         if((tabs = screen.getInputCell(5)) == null) {
            return;
         }

         tabs.updateItems(MathUtil.toStringArray(channelNames), channelIds, channel);
         tabs.updateScrollButtons(screen);
         if(tabs.selected == null) {
            tabs.select(0);
         }

         int current = -1;
         Object selectedData;
         if((selectedData = tabs.selected.getValue()) != null && selectedData instanceof Integer) {
            current = (Integer)selectedData;
         }

         // A selected tab without an Integer id leaves no channel to show.
         if(current == -1) {
            return;
         }

         tabs.setValue(new Integer(current));
         GridList lines;
         if((lines = screen.getInputCell(1)) == null) {
            return;
         }

         Widget template;
         if((template = screen.findWidget(8)) == null) {
            return;
         }

         // The template is shown (flags 2 and 16 hide a widget) before it is duplicated, so every
         // copied line is shown.
         if(template instanceof TextWidget) {
            ((TextWidget)template).setFlag(2, false);
            ((TextWidget)template).setFlag(16, false);
         }

         if(message == null) {
            lines.clearItems();
            Vector messages = ChatMessage.listFor(current);

            for(int i = 0; i < messages.size(); ++i) {
               ChatMessage item;
               // channel 10 lists the messages of every channel
               if((item = (ChatMessage)messages.elementAt(i)) != null && (current == 10 || item.type == current)) {
                  Widget line;
                  (line = template.duplicate()).setValue(item);
                  if(line instanceof TextWidget) {
                     ((TextWidget)line).setText(item.getText());
                  } else if(line instanceof PagedText) {
                     ((PagedText)line).setTextAndReset(item.getText());
                  }

                  lines.addItem(line);
               }
            }

            lines.updateAll();
            lines.select(0);
            return;
         }

         // Channel 10 shows every channel, so a message reaches it from any channel; other
         // channels take only their own messages.
         if(current != 10 && current != message.type) {
            return;
         }

         int offset = 0;
         if(lines.getScroller() != null) {
            offset = lines.getScroller().getOffset();
         }

         Widget line;
         (line = template.duplicate()).setValue(message);
         if(line instanceof TextWidget) {
            ((TextWidget)line).setText(message.getText());
         } else if(line instanceof PagedText) {
            ((PagedText)line).setTextAndReset(message.getText());
         }

         lines.insertChild(line, 0);
         int count;
         // The new line goes in at index 0, so once more than 20 lines exist the oldest, at the
         // bottom, is dropped. A channel never shows more than 20 lines.
         if((count = lines.childCount()) > 20) {
            lines.removeItem(lines.childAt(count - 1), false);
         }

         // getScroller is called here without the null check used above; a null scroller throws
         // and the outer catch ends the update silently.
         lines.getScroller().resetValue(0);
         lines.updateAll();
         // With only one line there is no earlier selection to shift, so the sole line is
         // selected.
         if(count > 1) {
            int index;
            // Inserting at the top pushes every line down one place, so the selection moves to
            // index + 1 to stay on the same message, capped at 19, the last slot of a full list.
            // Example: selected 5 becomes 6, selected 19 stays 19.
            lines.select((index = lines.selectedIndex) < 19 ? index + 1 : 19);
            // The offset is read before the insert, then reset to 0 for layout, and restored here,
            // so the view does not jump while the reader is scrolled down.
            lines.scrollByOffset(0, -offset);
            return;
         }

         lines.select(0);
      } catch (Exception e) {
      }
   }

   public static void openConversation(Buff conversation, byte kind, Screen parent) {
      if(conversation == null) {
         return;
      }

      Screen screen = createWindow(62);
      PetStatPanel handler = new PetStatPanel(conversation);
      screen.controller = handler;
      screen.kind = kind;
      screen.parent = parent;
      screen.payload = conversation;
      // Page -1 is passed as the starting page, and the options are built after the page is shown.
      PetStatPanel.showDetailed(screen, conversation, -1, true);
      PetStatPanel.buildHeroMenu(screen, conversation);
      screen.centerRoot();
      pushWindow(screen);
   }

    // kind: 0 hire, 1 mercenaries, 2 and 4 pets
    public static void openMenu(Player4 cam, byte b) {
        Screen bx = createWindow(61);
        PageBrowser bv = PageBrowser.create(bx);
        bv.setDataSource(cam);
        bx.kind = b;
        bx.controller = ActionDispatcher.getInstance();
        TextWidget titleLabel = (TextWidget) bx.findWidget(6104);
        if (titleLabel == null) {
            return;
        }
        Widget listTypeHint = bx.getInputCell(240);
        if (listTypeHint == null) {
            return;
        }
        if (b == 2 || b == 4) {
            titleLabel.setText("Pet");
            titleLabel.setVisible(false);
            bv.setFlag(true, 2);
            bv.setFlag(true, 4);
            MapObject.refreshFor(cam);
        } else if (b == 1) {
            titleLabel.setText("Lính đánh thuê");
            titleLabel.setVisible(false);
            bv.setFlag(true, 2);
            bv.setFlag(true, 4);
            MapObject.refreshFor(cam);
        } else if (b == 0) {
            titleLabel.setText("Thuê Lính");
            if (listTypeHint != null) {
                listTypeHint.setVisible(false);
            }
        }
        GridList pageList = bx.getInputCell(6101);
        if (pageList == null) {
            return;
        }
        bv.setPerPage(pageList.childCount());
        Vector pageItems = null;
        if (b == 1) {
            pageItems = Buff.loadAll(cam);
            if (pageItems == null) {
                String text = "Bạn chưa có dụng binh!";
                String title = "Lính đánh thuê";
                createWindow(title, text, true);
                return;
            }
            if (pageItems.size() <= 0) {
            }
            // An empty mercenary list is still accepted. Only a null result shows the "no
            // mercenaries" message.
            bv.items = pageItems;
        } else if (b == 2) {
            pageItems = Pet.collectPets(cam);
            Vector vMerc = Buff.loadAll(cam);
            // rows holds mercenaries even in pet mode, because checkHire reads bv.rows when the
            // tab switches the kind to 1.
            bv.items = vMerc;
            if ((pageItems == null || pageItems.size() <= 0) && (vMerc == null || vMerc.size() <= 0)) {
                String text = "Bạn chưa có trân thú hoặc dụng binh!";
                String title = "D.sách trân thú và dung binh ";
                createWindow(title, text, true);
                return;
            }
            // A lone pet with no mercenaries skips the list and opens that pet's screen directly,
            // but only if it is usable. Either way this dialog is not shown.
            if (pageItems != null && pageItems.size() == 1 && (vMerc == null || vMerc.size() <= 0)) {
                Pet cvSingle = (Pet) pageItems.elementAt(0);
                if (Pet.activate(cvSingle)) {
                    openPetDialog(cvSingle, null, (byte) 0);
                }
                return;
            }
        } else if (b == 4) {
            // The result is discarded. Kind 4 loads pets later through the paginator's filter in
            // checkHire.
            Pet.collectPets(cam);
            Widget fighterSubList = bx.findWidget(11213);
            if (fighterSubList != null) {
                fighterSubList.setVisible(false);
            }
        }
        // checkHire can veto the dialog, for example on a hire shop with nothing to hire, and the
        // screen is then never pushed.
        if (!checkHire(bx, null, true)) {
            return;
        }
        bx.centerRoot();
        pushWindow(bx);
    }

    public static boolean canHire(Screen bx) {
        return checkHire(bx, null, true);
    }

    public static boolean validateWith(Screen bx, Vector vItems) {
        return checkHire(bx, vItems, false);
    }

    /**
     * With checkAvailability true this swaps the list template and reloads page data for the
     * effective kind. With it false it binds vItems into the existing slots. Any exception is
     * swallowed and reported as success (true).
     */
    private static boolean checkHire(Screen bx, Vector vItems, boolean checkAvailability) {
        if (bx == null) {
            return false;
        }
        try {
            byte b = bx.kind;
            PageBrowser bv = bx.getWindowData();
            if (bv == null) {
                return false;
            }
            GridList list1 = bx.getInputCell(6101);
            if (list1 == null) {
                return false;
            }
            if (list1.selected == null) {
                list1.childById(0);
            }
            GridList list2 = bx.getInputCell(240);
            // the selected tab overrides the screen's kind
            if (list2 != null && b != 0) {
                if (list2.selected == null) {
                    list2.childById(0);
                }
                // If createScreen leaves no tab selected, setMinWidth(0) is relied on to select
                // one, since selected is dereferenced here without a further null check.
                int lastIndex = list2.selected.getId();
                // Tab 11203 turns kind 1 into the pet listing (kind 2), but a kind-4 screen stays
                // 4 so it keeps its filtered pet source.
                if (lastIndex == 11203) {
                    if (b != 4) {
                        b = 2;
                    }
                } else if (lastIndex == 11213) {
                    // Tab 11213 always switches to the mercenary listing, whatever the screen's
                    // kind was.
                    b = 1;
                }
            }
            // Kinds 2 and 4 use template 6103, kinds 1 and 0 use 6102. Any other kind finds no
            // template and fails.
            if (checkAvailability) {
                Widget addList = null;
                if (b == 2 || b == 4) {
                    addList = bx.findWidget(6103);
                } else if (b == 1 || b == 0) {
                    addList = bx.findWidget(6102);
                }
                if (addList == null) {
                    return false;
                }
                list1.fillWith(addList);
                // For kind 0 vPageData stays null, so the paginator is given no items here and
                // bv.update() decides availability.
                Vector vPageData = null;
                if (b == 1) {
                    vPageData = bv.items;
                } else if (b == 2) {
                    vPageData = Pet.collectPets(ActionDispatcher2.player);
                } else if (b == 4) {
                    vPageData = Pet.collectPets(bv.getDataSource());
                }
                bv.setPendingItems(vPageData);
                TextWidget labelHPPower = (TextWidget) bx.findWidget(6106);
                if (b == 2 || b == 1 || b == 4) {
                    if (labelHPPower != null) {
                        labelHPPower.setText("Trạng thái ");
                    }
                } else if (labelHPPower != null) {
                    labelHPPower.setText("Thực lực");
                }
                // Only kind 0 (hire) treats an empty update as a failure and warns. The other
                // kinds still open with an empty list.
                if (!bv.refresh() && b == 0) {
                    createErrorWindow("Tiệm Dung Binh tạm chưa có dung binh có thể thuê!");
                    return false;
                }
                return true;
            }
            // The slot display mode depends on the effective kind: hire 4, mercenaries 3, pets 2.
            // An unknown kind binds with mode 0.
            int mode = 0;
            switch (b) {
                case 0:
                    mode = 4;
                    break;
                case 1:
                    mode = 3;
                    break;
                case 2:
                case 4:
                    mode = 2;
                    break;
                default:
                    break;
            }
            // Every slot is rebound, so slots past the end of vItems are cleared with null rather
            // than keeping stale entries.
            for (int i = 0; i < list1.childCount(); i++) {
                MapObject newItem = null;
                if (!MathUtil.isOutOfRange(i, vItems)) {
                    newItem = (Player4) vItems.elementAt(i);
                }
                // Entries with state bit 64 are shown as empty slots.
                if (newItem != null && newItem.hasStatus(64)) {
                    newItem = null;
                }
                LayoutGroup child = (LayoutGroup) list1.childAt(i);
                child.setValue(newItem);
                bindUnitRow(child, newItem, mode);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Kinds 0 to 4 choose the data source. A null or empty source, or an unknown kind, returns
     * before the screen is pushed.
     */
    public static void openSelection(byte b) {
        Screen bx = createWindow(201);
        bx.kind = b;
        PageBrowser bv = PageBrowser.create(bx);
        bv.data = new Vector();
        LayoutGroup list = bx.getInputCell(20102);
        if (list == null) {
            return;
        }
        bv.setPerPage(list.childCount());
        Vector vPageItems = null;
        boolean bool = false;
        switch (b) {
            case 0:
                vPageItems = ActionDispatcher2.readFusionResults();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                ActionDispatcher2.requestItemInfo(vPageItems);
                bv.setPendingItems(vPageItems);
                bv.setFlag(true, 2);
                bv.setItem(null);
                bv.setCard(null);
                bool = true;
                break;
            case 1:
            case 2:
            case 3:
                vPageItems = ActionDispatcher2.readExchangeItems();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                ActionDispatcher2.requestItemInfo(vPageItems);
                bv.setPendingItems(vPageItems);
                bv.setFlag(true, 2);
                bool = true;
                break;
            case 4:
                vPageItems = Candidate.loadAll();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                bv.setPendingItems(vPageItems);
                bv.setFlag(true, 2);
                bool = true;
                break;
            default:
                break;
        }
        if (bool) {
            // The bubble is added as the container's listener 0, and updateMergeButtons looks it
            // up at that index. For example, with screenWidth 240, 240 / 3 << 1 gives 160.
            bx.container.addListener(new Border(GameCanvas.width / 3 << 1, 2, true));
        }
        refreshPanels(bx, true);
        bv.refresh();
        bx.controller = ActionDispatcher.getInstance();
        bx.centerRoot();
        pushWindow(bx);
    }

    /**
     * When z is true, all four tabs are first made unfocusable and then only the kind's own tab is
     * re-enabled. The tab is dereferenced without a null check, so a missing tab throws and the
     * exception is silently swallowed.
     */
    public static void refreshPanels(Screen bx, boolean z) {
        if (bx == null) {
            return;
        }
        try {
            byte b = bx.kind;
            PageBrowser bv = bx.getWindowData();
            if (bv == null) {
                return;
            }
            if (z) {
                Widget exchangeTab2 = bx.findWidget(20104);
                if (exchangeTab2 != null) {
                    exchangeTab2.setVisible(false);
                }
                Widget exchangeTab = bx.findWidget(20103);
                if (exchangeTab != null) {
                    exchangeTab.setVisible(false);
                }
                Widget fusionTab = bx.findWidget(20109);
                if (fusionTab != null) {
                    fusionTab.setVisible(false);
                }
                Widget tabExchange3 = bx.findWidget(20110);
                if (tabExchange3 != null) {
                    tabExchange3.setVisible(false);
                }
                TextWidget listTitle = (TextWidget) bx.findWidget(20101);
                TextWidget titleLabel = (TextWidget) bx.findWidget(20105);
                switch (b) {
                    case 0:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Hợp Thành");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Hợp thành");
                            bx.setChildIndex(titleLabel, 11183);
                        }
                        exchangeTab.setVisible(true);
                        break;
                    case 1:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Điểm");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setChildIndex(titleLabel, 11187);
                        }
                        exchangeTab2.setVisible(true);
                        break;
                    case 2:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Thi Đấu");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setChildIndex(titleLabel, 11187);
                        }
                        fusionTab.setVisible(true);
                        break;
                    case 3:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Thiên Không");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setChildIndex(titleLabel, 11187);
                        }
                        tabExchange3.setVisible(true);
                        break;
                    case 4:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm hợp thành trân thú");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Hợp thành");
                            bx.setChildIndex(titleLabel, 11195);
                        }
                        exchangeTab.setVisible(true);
                        break;
                    default:
                        break;
                }
            }
            // Kind 4 lists Deck entries instead of ShopItem entries, so it takes its own path and
            // returns before the shop binding below.
            if (b == 4) {
                if (bx == null) {
                    return;
                }
                try {
                    PageBrowser bv2 = bx.getWindowData();
                    if (bv2 == null) {
                        return;
                    }
                    Vector vData = (Vector) bv2.data;
                    if (vData == null || vData.size() <= 0) {
                        return;
                    }
                    GridList list = bx.getInputCell(20102);
                    if (list == null) {
                        return;
                    }
                    bx.findWidget(15104);
                    for (int i = 0; i < list.childCount(); i++) {
                        LayoutGroup itemSlot = (LayoutGroup) list.childAt(i);
                        if (itemSlot != null) {
                            Candidate newDeck = null;
                            if (!MathUtil.isOutOfRange(i, vData)) {
                                newDeck = (Candidate) vData.elementAt(i);
                            }
                            itemSlot.setValue(newDeck);
                            updateSlotDisplay(itemSlot, newDeck);
                        }
                    }
                    if (list.selected == null) {
                        list.childById(0);
                    }
                    Sprite descIcon = null;
                    if (list.selected.getValue() != null) {
                        Candidate oc2 = (Candidate) list.selected.getValue();
                        updateSlotDisplay((LayoutGroup) bx.findWidget(20107), oc2);
                        if (!(bx == null || list == null || bx.container == null)) {
                            Object subWindowListener = bx.container.getOverlay(0);
                            if (subWindowListener != null && (subWindowListener instanceof Border)) {
                                Border popup = (Border) subWindowListener;
                                Candidate selectedDeck = null;
                                Widget currentItem;
                                if ((currentItem = list.selected) != null) {
                                    selectedDeck = (Candidate) list.selected.getValue();
                                }
                                // The bubble sits on the left when the focused row is in the first
                                // half of the list. For example, with 6 rows, counters 0 to 2
                                // count as left.
                                boolean isLeft = list.selectedIndex < list.childCount() / 2;
                                String title = null;
                                if (selectedDeck != null) {
                                    title = selectedDeck.unit.getName();
                                }
                                popup.showFor(title, currentItem, isLeft, 2);
                                popup.setActive(Border.measure(title));
                            }
                        }
                        if (oc2 != null && oc2.unit != null) {
                            descIcon = Sprite.load(oc2.unit.getTemplateId(), false);
                        }
                    }
                    Avatar hpBar = (Avatar) bx.findWidget(20111);
                    if (hpBar != null) {
                        hpBar.setSprite(descIcon);
                        // The gauge is shown only when the selected deck's unit yields an icon.
                        hpBar.setVisible(descIcon != null);
                    }
                    Player4 ownerPlayer = ActionDispatcher2.player;
                    applyStyle(bx, ownerPlayer, false);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            Vector vData = (Vector) bv.data;
            GridList list = bx.getInputCell(20102);
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup itemSlot = (LayoutGroup) list.childAt(i);
                if (itemSlot != null) {
                    ShopItem newItem = null;
                    if (!MathUtil.isOutOfRange(i, vData)) {
                        newItem = (ShopItem) vData.elementAt(i);
                    }
                    itemSlot.setValue(newItem);
                    bindEntry(itemSlot, newItem);
                }
            }
            if (list.selected == null) {
                list.childById(0);
            }
            Item3 dm = (ShopItem) list.selected.getValue();
            bindEntry((LayoutGroup) bx.findWidget(20107), dm);
            if (!(bx == null || list == null || bx.container == null)) {
                Object subWindowListener = bx.container.getOverlay(0);
                if (subWindowListener != null && (subWindowListener instanceof Border)) {
                    Border popup = (Border) subWindowListener;
                    Item3 selectedItem = null;
                    Widget currentItem;
                    if ((currentItem = list.selected) != null) {
                        selectedItem = (Item3) list.selected.getValue();
                    }
                    boolean isLeft = list.selectedIndex < list.childCount() / 2;
                    String title = null;
                    if (selectedItem != null) {
                        title = selectedItem.getDescriptionLimited(ActionDispatcher2.player, popup.innerWidth(8));
                    }
                    popup.showFor(title, currentItem, isLeft, 2);
                    popup.setActive(Border.measure(title));
                }
            }
            // Only portable items get an item description icon, and the gauge is hidden for all
            // others.
            boolean isCard = dm != null && dm.isEquipment();
            Avatar hpBar = (Avatar) bx.findWidget(20111);
            if (hpBar != null) {
                if (isCard) {
                    hpBar.setSprite(Player4.iconFor(ActionDispatcher2.player, dm));
                }
                hpBar.setVisible(isCard);
            }
            Player4 ownerPlayer = ActionDispatcher2.player;
            applyStyle(bx, ownerPlayer, false);
        } catch (Exception ex) {
        }
    }

    /**
     * A null oc blanks the name and resets the badge to -1/-1. A unit-less deck keeps its index
     * but uses -1 as the parent. Both effect overlays are always hidden.
     */
    private static void updateSlotDisplay(LayoutGroup slotDisplay, Candidate oc) {
        if (slotDisplay == null) {
            return;
        }
        TextWidget showName = (TextWidget) slotDisplay.findByKind(918);
        if (showName != null) {
            showName.setText(oc != null && oc.unit != null ? oc.unit.getName() : "");
        }
        BadgeSprite fusionNew = (BadgeSprite) slotDisplay.findByKind(917);
        if (fusionNew != null) {
            fusionNew.setVisible(true);
            if (oc != null) {
                fusionNew.setIndex((int) oc.index, oc.unit != null ? (int) oc.unit.quality : -1);
            } else {
                fusionNew.setIndex(-1, -1);
            }
        }
        Widget fusionNewEffect = (BadgeSprite) slotDisplay.findByKind(962);
        if (fusionNewEffect != null) {
            fusionNewEffect.setVisible(false);
        }
        Widget fusionOldEffect = (TextWidget) slotDisplay.findByKind(961);
        if (fusionOldEffect != null) {
            fusionOldEffect.setVisible(false);
        }
    }

    /**
     * Only index 0 checks the ticket. The enhanced flag (4096) is set when the platform feature is
     * on and the ticket exists but stamina is at or below 0 or its expiry time has passed.
     */
    public static void openTeam(Vector pages, Object from, int index) {
        boolean enhanced = false;
        boolean equippedFlyTicket = false;
        if (index == 0) {
            // A missing player or equipment aborts before any screen is created.
            if (GameData.isSkillIds2000Or23000(ActionDispatcher2.forgeType)) {
                Player4 player = ActionDispatcher2.player;
                if (player == null) {
                    return;
                }
                if (player.inventory == null) {
                    return;
                }
                Item3 ticket = player.inventory.getItem(17);
                if (ticket != null && (player.getVipLevel() <= 0 || ticket.expireTime - System.currentTimeMillis() <= 0L)) {
                    enhanced = true;
                }
            }
            if (GameData.isSkillIds2021Or23021(ActionDispatcher2.forgeType)) {
                equippedFlyTicket = true;
            }
        }
        Screen bx = createWindow(42);
        PageBrowser bv = new PageBrowser(bx);
        bx.setFlag(enhanced, 4096);
        bx.setFlag(equippedFlyTicket, 32768);
        bx.controller = ActionDispatcher.getInstance();
        bx.kind = (byte) index;
        bx.centerRoot();
        bv.setSourceModel((MapObject) from);
        bv.setFlag(true, 2);
        bv.setFlag(true, 4);
        bv.items = pages;
        GridList list = (GridList) bx.findWidget(4212);
        if (list == null) {
            return;
        }
        bv.setPerPage(list.childCount());
        LayoutGroup options = bx.getInputCell(240);
        if (options == null) {
            return;
        }
        // index selects the button label row. A row shorter than the button count leaves the
        // remaining buttons with empty text.
        String[] menu = TextTables.textPairs[bx.kind];
        for (int i = 0; i < options.childCount(); i++) {
            TextWidget button = (TextWidget) options.childAt(i);
            if (button != null) {
                String entry = "";
                if (!MathUtil.isOutOfRange(i, menu)) {
                    entry = menu[i];
                }
                button.setText(entry);
            }
        }
        // This matches the merge window's 2/3-width bubble. It must be added before updateSlots so
        // the bubble is registered as listener 0.
        Border splitDialog = new Border((GameCanvas.width / 3) * 2, 2, true);
        bx.container.addListener(splitDialog);
        updateSlots(bx, null, true);
        pushWindow(bx);
    }

    /**
     * Slots past the end of vItems are filled with null, which clears them. Any exception is
     * swallowed and leaves the screen partly updated.
     */
    public static void fillList(Screen bx, Vector vItems) {
        if (bx == null) {
            return;
        }
        try {
            PageBrowser v = (PageBrowser) bx.payload;
            if (v == null) {
                return;
            }
            GridList originalPage = (GridList) bx.findWidget(34);
            if (originalPage == null) {
                return;
            }
            LayoutGroup slots = bx.getInputCell(4102);
            if (slots == null) {
                return;
            }
            for (int i = 0; i < slots.childCount(); i++) {
                BadgeSprite slotLink = (BadgeSprite) slots.childAt(i);
                Item3 item = null;
                if (!MathUtil.isOutOfRange(i, vItems)) {
                    item = (Item3) vItems.elementAt(i);
                }
                fillItemSlot(item, slotLink, false);
            }
            refreshPlayerInfo(bx, ActionDispatcher2.player);
        } catch (Exception ex) {
        }
    }

    /**
     * This mirrors canHire and canHireFrom: true reloads page data, and false binds the given
     * items.
     */
    public static void refresh2(Screen bx) {
        updateSlots(bx, null, true);
    }

    public static void refreshWithList(Screen bx, Vector vItems) {
        updateSlots(bx, vItems, false);
    }

    /**
     * Refreshes the item rows and detail pane of a list menu for the tab currently selected in
     * list 240. Any exception is swallowed, so a failing cast or lookup leaves the screen partly
     * updated rather than propagating.
     */
    private static void updateSlots(Screen menu, Vector items, boolean flag) {
        if (menu == null) {
            return;
        }
        try {
            boolean hasFlag = menu.hasFlag(1024);
            PageBrowser paginator = menu.getWindowData();
            if (paginator == null) {
                return;
            }
            GridList list = menu.getInputCell(240);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            String title = ((TextWidget) list.selected).getText();
            // With flag set on a menu whose counter is 42, this refills the paginator's source for
            // the selected tab and returns without touching the row widgets.
            if (flag && menu.counter == 42) {
                // The Strings.get(101) tab keeps whatever the paginator already holds.
                if (title.equals(TextTables.getText(101))) {
                    return;
                }
                Vector vector = null;
                if (title.equals(TextTables.getText(62)) || title.equals(TextTables.getText(100))) {
                    vector = paginator.items;
                } else if (title.equals(TextTables.getText(99))) {
                    Player4 player;
                    if ((player = ActionDispatcher2.player) == null) {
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
                            for (int i = 30; i <= inv.slotCount; i++) {
                                Item3 item;
                                if ((item = inv.getItem(i)) != null) {
                                    vector2.addElement(item);
                                }
                            }
                            vector = vector2;
                        }
                    }
                }
                // vector may be null here, for example when there is no player or inventory or the
                // tab is not matched.
                paginator.setPendingItems(vector);
                paginator.refresh();
                return;
            }
            // The row list is 4212 by default. It is 20704 only when the menu has flag 1024 and
            // the Strings.get(62) tab is selected. The same pair of ids is chosen again in
            // showItemInfo, so the two must stay in step.
            int i = 4212;
            if (hasFlag && title.equals(TextTables.getText(62))) {
                i = 20704;
            }
            GridList list2;
            if ((list2 = (GridList) menu.findWidget(i)) == null) {
                return;
            }
            if (list2.selected == null) {
                list2.select(0);
            }
            // Every row child is rewritten. Rows past the end of items receive null and are
            // blanked, so a shorter list clears the rows that held stale entries.
            for (i = 0; i < list2.childCount(); ++i) {
                Item3 item = null;
                if (!MathUtil.isOutOfRange(i, items)) {
                    item = (Item3)items.elementAt(i);
                    // Items carrying flag 512 are shown as empty rows but still take up their
                    // position.
                    if (item.hasFlag(512)) {
                        item = null;
                    }
                }
                ClipPanel row;
                (row = (ClipPanel)list2.childAt(i)).setValue(item);
                TextWidget itemNameLabel;
                if ((itemNameLabel = (TextWidget)row.findByKind(4217 + 1)) != null) {
                    itemNameLabel.setText((item != null) ? item.name : "");
                }
                BadgeSprite imageLabel;
                if ((imageLabel = (BadgeSprite)row.findByKind(4217 + 2)) != null) {
                    imageLabel.setIndex((item != null) ? ((int)item.category) : -1, (item != null) ? ((int)item.quality) : -1);
                    // A count is shown only when typeId is above 1. An item with typeId 1 shows no
                    // number.
                    imageLabel.setCount((item != null && item.grade > 1) ? ((int)item.grade) : 0);
                    boolean z2 = false;
                    if (item instanceof ShopItem && ((ShopItem) item).stock == 0) {
                        z2 = true;
                    }
                    imageLabel.setShowBadge(z2);
                }
                BadgeSprite levelLabel;
                if ((levelLabel = (BadgeSprite)row.findByKind(4217 + 7)) != null) {
                    // Counters 68 and 207 mark a card-style menu. In that menu every non-null item
                    // is cast to Card2, so the list must hold only Card2 items.
                    if (menu.counter != 68 && menu.counter != 207) {
                        levelLabel.selectIndex((item != null && item.getDuration() > 0) ? item.getKind() : -1);
                    }
                    else {
                        levelLabel.selectIndex((item != null && ((ShopItem) item).knbCost > 0) ? 0 : -1);
                    }
                }
                // The labeled block lets the normal price path skip the knbCost text below.
                label2: {
                    TextWidget priceLabel;
                    if ((priceLabel = (AnimSprite)row.findByKind(4216 + 1)) != null) {
                        if (menu.counter != 68 && menu.counter != 207) {
                            priceLabel.setText((item != null && item.getDuration() > 0) ? (item.getDuration() + "") : "");
                            break label2;
                        }
                        priceLabel.setText((item != null && ((ShopItem) item).knbCost > 0) ? (((ShopItem) item).knbCost + "") : "");
                    }
                }
                // The silver cost row and widget 4210 only exist in the card-style menus 68 and
                // 207.
                if (menu.counter == 68 || menu.counter == 207) {
                    BadgeSprite numberField3;
                    if ((numberField3 = (BadgeSprite)row.findByKind(4216 + 11)) != null) {
                        numberField3.selectIndex((item != null && ((ShopItem) item).silverCost > 0) ? 2 : -1);
                    }
                    TextWidget itemNumLabel;
                    if ((itemNumLabel = (AnimSprite)row.findByKind(4216 + 10)) != null) {
                        itemNumLabel.setText((item != null && ((ShopItem) item).silverCost > 0) ? (((ShopItem) item).silverCost + "") : "");
                    }
                }
                if (menu.counter == 68 || menu.counter == 207) {
                    Widget widget;
                    if ((widget = (TextWidget)row.findByKind(4210)) != null) {
                        if (item == null) {
                            widget.setShown(false);
                        }
                        else {
                            widget.setShown(true);
                        }
                    }
                }
            }
            // The detail pane reads from the selected row, so it has to run after the rows are
            // bound. Otherwise it would show the previous item.
            openItemNote(menu, title, (Item3)list2.selected.getValue());
            Player4 player2 = ActionDispatcher2.player;
            applyStyle(menu, player2, false);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills the detail pane and action buttons for one item. text is the selected tab title, and
     * the tab decides which buttons appear.
     */
    public static void openItemNote(final Screen menu, final String text, Item3 item) {
    	if (menu.counter == 68 || menu.counter == 207) {
            final TextWidget label;
            if ((label = (TextWidget)menu.findWidget(6816)) != null) {
                label.setText(text);
            }
            Widget widget;
            if ((widget = (TextWidget)menu.findWidget(6828)) != null) {
                widget.setShown(item != null && item.isType32());
            }
            if ((widget = (TextWidget)menu.findWidget(20707)) != null) {
                widget.setShown(item != null && item.isType32());
            }
            Widget widget2 = null;
            if ((widget2 = (ClipPanel)menu.findWidget(11121)) != null) {
                if (menu.counter == 207) {
                    widget2.setShown(true);
                }
                else {
                    widget2.setShown(false);
                }
            }
            if ((widget2 = (ClipPanel)menu.findWidget(11090)) != null) {
                if (menu.counter == 207) {
                    widget2.setShown(true);
                }
                else {
                    widget2.setShown(false);
                }
            }
            if ((widget2 = (TextWidget)menu.findWidget(6813)) != null) {
                widget2.setShown(false);
            }
            if ((widget2 = (TextWidget)menu.findWidget(6814)) != null) {
                widget2.setShown(false);
            }
        }
        if (menu == null) {
            return;
        }
        final boolean hasFlag = menu.hasFlag(1024);
        if (item != null && item instanceof ShopItem) {
            item = (ShopItem)item;
        }
        // The preview is shown only for items that report hasPreview. When it is hidden its
        // content is cleared to null.
        final boolean b = item != null && item.isEquipment();
        Avatar clipElement = (Avatar)menu.findWidget(4228);
        // The preview element is chosen by the same flag 1024 and Strings.get(62) rule as the row
        // list.
        if (hasFlag && text.equals(TextTables.getText(62))) {
            clipElement = (Avatar)menu.findWidget(20705);
        }
        if (clipElement != null) {
            clipElement.setShown(b);
            clipElement.setSprite(b ? Player4.iconFor(ActionDispatcher2.player, item) : null);
        }
        final ClipPanel panel = (ClipPanel)menu.findWidget(4229);
        if (panel != null) {
            // Placed right of the preview when it is shown
            panel.setLocation((clipElement == null || !b) ? 3 : (clipElement.x() + clipElement.getWidth()), panel.y());
        }
        final TextWidget label2;
        if ((label2 = (AnimSprite)menu.findWidget(4206)) != null) {
            // The quantity suffix appears only when typeId is above 1. A price of 50 with typeId 3
            // shows "50 X 3", and with typeId 1 it shows "50".
            label2.setText((item != null) ? (item.getDuration() + ((item.grade > 1) ? (" X " + item.grade) : "")) : "");
        }
        final BadgeSprite numberField;
        if ((numberField = (BadgeSprite)menu.findWidget(4207)) != null) {
            numberField.setIndex((item != null) ? ((int)item.category) : -1, (item != null) ? ((int)item.quality) : -1);
        }
        final TextWidget label3;
        if ((label3 = (TextWidget)menu.findWidget(4209)) != null) {
            label3.setText((item != null) ? item.name : "");
        }
        final BadgeSprite numberField2;
        if ((numberField2 = (BadgeSprite)menu.findWidget(4223)) != null) {
            numberField2.selectIndex((item != null) ? item.getKind() : -1);
        }
        final LayoutGroup group = menu.getInputCell(4225);
        final AnimSprite button6 = (AnimSprite)menu.findWidget(4208);
        final AnimSprite button7 = (AnimSprite)menu.findWidget(4210);
        final AnimSprite button8 = (AnimSprite)menu.findWidget(4211);
        if (group != null) {
            // The button group is emptied on every call and rebuilt in a fixed order, so the
            // buttons' positions depend on the order of these add calls. A null item leaves the
            // group empty.
            group.removeAll();
            if (item != null) {
                if (text.equals(TextTables.getText(62))) {
                    // Stackable items get three buttons, and single items get only button8 with a
                    // different label.
                    if (item.socketSlots > 1) {
                        group.addItem(button6);
                        button6.setText(TextTables.getText(59));
                        group.addItem(button7);
                        button7.setText(TextTables.getText(60));
                        group.addItem(button8);
                        button8.setText(TextTables.getText(61));
                    }
                    else {
                        group.addItem(button8);
                        button8.setText(TextTables.getText(62));
                    }
                }
                else if (text.equals(TextTables.getText(99))) {
                    if (item.socketSlots > 1) {
                        group.addItem(button7);
                        button7.setText(TextTables.getText(38));
                        group.addItem(button8);
                        button8.setText(TextTables.getText(36));
                    }
                    else {
                        group.addItem(button8);
                        button8.setText(TextTables.getText(63));
                    }
                }
                else if (text.equals(TextTables.getText(100))) {
                    // button7 is offered only for tradable items. button8 is always added for this
                    // tab.
                    if (item.isType32()) {
                        group.addItem(button7);
                        button7.setText(TextTables.getText(79));
                    }
                    group.addItem(button8);
                    button8.setText(TextTables.getText(62));
                }
            }
        }
        final Border animation;
        // The tooltip is shown only when overlay 0 of the container is an Animation.
        if ((animation = (Border)menu.container.getOverlay(0)) != null) {
            GridList list = menu.getInputCell(4212);
            if (hasFlag && text.equals(TextTables.getText(62))) {
                list = menu.getInputCell(20704);
            }
            if (list == null) {
                return;
            }
            final ClipPanel panel2;
            if ((panel2 = (ClipPanel)list.childAt(list.selectedIndex)) == null) {
                return;
            }
            final BadgeSprite numberField3;
            if ((numberField3 = (BadgeSprite)panel2.findByKind(4219)) == null) {
                return;
            }
            // The tooltip side depends on whether the selected row is in the upper half. With 10
            // rows, index 4 gives true and index 5 gives false.
            final boolean b2 = list.selectedIndex < list.childCount() / 2;
            String string = "";
            if (menu.hasFlag(4096)) {
                if (text.equals(TextTables.getText(62))) {
                    string = ColorText.colorize(ScreenUtil.fillPlaceholder("%U mới có thể mua \n", "VIP"), 16711680);
                }
            }
            MapObject owner;
            // When flag 32768 applies, the member notice replaces any text set under flag 4096
            // instead of adding to it.
            if (menu.hasFlag(32768) && text.equals(TextTables.getText(62)) && (owner = ActionDispatcher2.player) != null) {
                if (owner.getVipLevel() > 0) {
                    string = "/cFF0000Hội viên Siêu ! được giảm giá 10%./p\n";
                }
                else {
                    string = "/cFF0000Hội viên siêu Q được giảm giá 10%./p\n";
                }
            }
            // With no item the text becomes null rather than empty, which is passed on to show and
            // countLines.
            if (item != null) {
                string += item.getDescriptionLimited(ActionDispatcher2.player, animation.innerWidth(8));
            }
            else {
                string = null;
            }
            animation.showFor(string, numberField3, b2, 2);
            animation.setActive(Border.measure(string));
        }
    }
    
    /**
     * b selects the inventory filter: 0 type 1, 1 usable, 2 pet skill, 3 pet food, 4 pet boost, 5
     * pet evolve. Any other value produces no list and falls into the empty branch.
     */
    public static void showPlayerItem(final Player4 player, final byte b, final Item3 item, final Pet pet, final Screen menu) {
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
                    if ((choice = runDialogWithIcon(TextTables.getText(15), "Mi không đó đạo cụ này, có thể vào shop mua, vào không?", 3)) == 10) {
                        ActionDispatcher2.handleMenuAction((short)3, (Quest2)null);
                    }
                    return;
                }
                createInfoWindow("Túi không có đạo cụ có thể dùng!");
            }
            else {
                final Screen sharedScreen;
                final PageBrowser paginator;
                (paginator = PageBrowser.create(sharedScreen = createWindow(35))).setItem(item);
                paginator.setProvider(pet);
                sharedScreen.kind = b;
                sharedScreen.controller = ActionDispatcher.getInstance();
                sharedScreen.centerRoot();
                // parent is assigned after layout and before push.
                sharedScreen.parent = menu;
                pushWindow(sharedScreen);
                refreshPlayerInfo(sharedScreen, player);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Rebuilds list 5 from the inventory filter chosen by kind, keeping the previous selection and
     * scroll position where possible.
     */
    public static void refreshPlayerInfo(final Screen menuScreen, final Player4 player) {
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
                    Item3 element;
                    (element = new Item3()).name = "Hồi phục hết";
                    element.code = -10000;
                    element.category = 17;
                    element.quality = 1;
                    element.setNote("Tự dùng thuốc hồi phục hồi HP.");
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
            final GridList list;
            if ((list = menuScreen.getInputCell(5)) == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            // Selection and scroll offset are read before removeAll and applied again after
            // layout, since the new rows only get positions once layout has run.
            final int index = list.selectedIndex;
            int n = 0;
            if (list.getScroller() != null) {
                n = list.getScroller().getOffset();
            }
            list.removeAll();
            final ClipPanel clipPanel;
            if ((clipPanel = (ClipPanel)menuScreen.findWidget(4)) == null) {
                return;
            }
            // Null entries are skipped, so list rows may be fewer than vector entries.
            for (int i = 0; i < vector.size(); ++i) {
                final Item3 gameItem;
                if ((gameItem = (Item3)vector.elementAt(i)) != null) {
                    final LayoutGroup clone;
                    (clone = (ClipPanel)clipPanel.duplicate()).setValue(gameItem);
                    final TextWidget label;
                    if ((label = (TextWidget)clone.findByKind(6)) != null) {
                        String s = gameItem.name;
                        // Here any typeId above 0 is appended, unlike the above-1 rule used in
                        // updateSlots.
                        if (gameItem.grade > 0) {
                            s = s + TextTables.getText(64) + gameItem.grade;
                        }
                        label.setText(s);
                    }
                    list.addItem(clone);
                }
            }
            menuScreen.centerRoot();
            // When the old index is past the new end, selectClamped is used instead of select. The
            // offset is negated for scrollTo in both branches.
            if (index >= list.childCount()) {
                list.select(index);
                list.shiftChildren(0, -n);
            }
            else {
                list.select(index);
                list.shiftChildren(0, -n);
            }
            Item3 gameItem2 = null;
            final ClipPanel clipPanel2;
            if ((clipPanel2 = (ClipPanel)list.selected) != null) {
                gameItem2 = (Item3)clipPanel2.getValue();
            }
            showItemDetail(menuScreen, gameItem2, null);
        }
        catch (Exception ex) {}
    }
    
    public static void showItemDetail(final Screen menu, final Item3 item, final String text) {
        if (menu == null) {
            return;
        }
        final PagedText pagedTextView;
        if ((pagedTextView = (PagedText)menu.findWidget(2)) != null) {
            if (item != null) {
                String s;
                // An empty description falls back to getSummary.
                if (MathUtil.isEmpty(s = item.getNote())) {
                    s = item.getAdditionalText();
                }
                // When text is given, the method returns after showText, so icon 1 is not updated
                // on that path.
                if (text != null) {
                    pagedTextView.setAltText(text + "\n" + s);
                    return;
                }
                pagedTextView.setTextAndReset(s);
            }
            else {
                pagedTextView.setTextAndReset("");
            }
        }
        final BadgeSprite numberField;
        if ((numberField = (BadgeSprite)menu.findWidget(1)) != null) {
            if (item != null) {
                numberField.setIndex(item.category, item.quality);
            }
            else {
                // A null item clears the icon with frame -1.
                numberField.selectIndex(-1);
            }
        }
    }
    
    public static Screen showPlayerPanel(final Player4 player2, final int n) {
        if (player2 == null) {
            return null;
        }
        final Screen screen;
        PageBrowser.create(screen = createWindow(3)).setDataSource(player2);
        screen.controller = new PetStatPanel(player2);
        screen.centerRoot();
        PetStatPanel.show(screen, player2, n, true);
        pushWindow(screen);
        // Opening the inventory clears player flag 16384. Hint 32768 is shown once, then cleared,
        // and the screen is marked with flag 128.
        ActionDispatcher2.setActorFlag(player2, 16384, false);
        if (ActionDispatcher2.hasFlag(32768)) {
            ActionDispatcher2.setFlags(false, 32768);
            ActionDispatcher2.startHint(21);
            screen.setFlag(true, 128);
        }
        return screen;
    }
    
    public static void showPetDetail(final Pet pet, final Screen parent) {
        openPetDialog(pet, parent, (byte)0);
    }
    
    public static void openPetDialog(final Pet pet, final Screen parent, final byte kind) {
        if (pet == null) {
            return;
        }
        final Screen screen;
        (screen = createWindow(52)).controller = new PetStatPanel(pet);
        screen.parent = parent;
        screen.payload = pet;
        screen.kind = kind;
        // Kind 1 hides widget 31. Binding and refreshing happen before layout so that layout
        // measures the filled widgets.
        if (kind == 1) {
            final Widget widget;
            if ((widget = screen.findWidget(31)) != null) {
                widget.setShown(false);
            }
        }
        PetStatPanel.buildPetMenu(screen, pet);
        PetStatPanel.showDetailed(screen, pet, -1, true);
        screen.centerRoot();
        pushWindow(screen);
    }
    
    /**
     * Binds the icons of group 41 to Game.cachedItems for kind 1 or Game.cachedNpcs for kind 2.
     * Exceptions are swallowed.
     */
    public static void refreshRecords(final Screen menuScreen, final boolean b) {
        if (menuScreen == null) {
            return;
        }
        try {
            final byte kind = menuScreen.kind;
            final PageBrowser paginator;
            if ((paginator = menuScreen.getWindowData()) == null) {
                return;
            }
            final MapObject owner;
            if ((owner = paginator.getOwner()) == null) {
                return;
            }
            final LayoutGroup group;
            if ((group = menuScreen.getInputCell(41)) == null) {
                return;
            }
            Vector vector = null;
            if (kind == 1) {
                vector = ActionDispatcher2.candidates;
            }
            else if (kind == 2) {
                vector = ActionDispatcher2.decomposeItems;
            }
            // Icons past the end of the cached vector are bound to null.
            for (int j = 0; j < group.childCount(); ++j) {
                final BadgeSprite numberField;
                if ((numberField = (BadgeSprite)group.childAt(j)) != null) {
                    Item3 gameItem = null;
                    if (!MathUtil.isOutOfRange(j, vector)) {
                        gameItem = (Item3)vector.elementAt(j);
                    }
                    fillItemSlot(gameItem, numberField, false);
                }
            }
            final TextWidget label;
            if ((label = (TextWidget)menuScreen.findWidget(6701)) != null) {
                if (kind == 1) {
                    // The label depends on whether the owner already has a stall.
                    if (owner.isSpecial()) {
                        label.setText("Bảng");
                    }
                    else {
                        label.setText("Bày bán");
                    }
                }
                else if (kind == 2) {
                    label.setText(TextTables.getText(159));
                }
            }
            refreshView(menuScreen, paginator.getOwner());
        }
        catch (Exception ex) {}
    }

    public static void showPlayerStatus(Player4 player, int count)
    {
        if (player == null)
        {
            return;
        }
        else if (player.inventory == null)
        {
            createInfoWindow("Túi trống");

            return;
        }

        // corner is true when the bag belongs to another player. In that case children 2 and 1 of
        // list 240 are hidden.
        boolean corner = player != ActionDispatcher2.player;

        ActionDispatcher2.state = player.getObjectId();

        Screen screen = Screen.createWindow(2);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        Screen.pushWindow(screen);
        // Flag 1024 is cleared after push, so this screen uses the default list ids in
        // updateSlots.
        screen.setFlag(false, 1024);

        GridList list = (GridList)screen.findWidget(240);
        if (list != null)
        {
            list.select(count);

            Widget button;

            // Child 2 is also hidden whenever trading is not allowed.
            if ((!ActionDispatcher2.isHighLevel() || corner) && (button = list.childAt(2)) != null)
            {
                button.setShown(false);
            }

            if (corner && (button = list.childAt(1)) != null)
            {
                button.setShown(false);
            }
        }

        // cachedItems is kept only when the player has a stall. cachedNpcs is always reset.
        if (!player.isSpecial())
        {
            ActionDispatcher2.candidates = null;
        }

        ActionDispatcher2.decomposeItems = null;

        Screen.applyContact(screen, (Object)player, true);

        // Hint 4096 is shown once, then cleared.
        if (ActionDispatcher2.hasFlag(4096))
        {
            ActionDispatcher2.setFlags(false, 4096);
            ActionDispatcher2.startHint(8);
        }
    }

    public static Screen showOptionList(String title, String subtitle, Vector items, Vector actions, Item3[] items2, byte kind, PageBrowser paginator) {
        return showOptionListWithParent(title, subtitle, items, actions, items2, kind, paginator, null);
    }
    
    public static Screen showOptionListWithParent(final String s, final String s2, final Vector vector, final Vector vector2, final Item3[] array, final byte kind, final PageBrowser attachment, final Screen parent) {
        // No screen is opened, and null is returned, when there are no items and the subtitle is
        // empty.
        if ((vector == null || vector.size() <= 0) && MathUtil.isEmpty(s2)) {
            return null;
        }
        final Screen screen;
        (screen = createWindow(46)).parent = parent;
        screen.controller = ActionDispatcher.getInstance();
        screen.kind = kind;
        screen.payload = attachment;
        // The menu is filled before layout so that layout sizes the new rows.
        populateForm(screen, s, s2, vector, vector2, array);
        screen.centerRoot();
        pushWindow(screen);
        ActionDispatcher2.startHint(2);
        return screen;
    }
    
    /**
     * Clears list 6 first so that fillItemMenu does not add to the old rows. Item array is passed
     * as null.
     */
    public static final void openHelpList(final Screen menuScreen, final String s, final String s2, final Vector vector, final Vector vector2) {
        final LayoutGroup group;
        if ((group = (GridList)menuScreen.findWidget(6)) != null) {
            group.removeAll();
        }
        populateForm(menuScreen, s, s2, vector, vector2, null);
    }

    private int flags2;
    private int lastY;
    private LayoutGroup target;
    private int flags3;

    private static final void populateForm(Screen screen, String title, String subtitle, Vector entries, Vector attrs, Item3[] notices) {
        try {
            // Any exception in the steps below ends filling silently, so the rows and sizes set
            // before it stay as they were.
            boolean hasAttrs = (screen.kind == 15);
            LayoutGroup outer = (LayoutGroup) screen.findWidget(3);
            if (outer == null) {
                return;
            }
            GridList entryList = (GridList) screen.findWidget(6);
            TextWidget titleSlot = (TextWidget) screen.findWidget(8);
            TextWidget titleLbl = (TextWidget) screen.findWidget(1);
            if (titleLbl != null) {
                titleLbl.setText(title);
            }
            Avatar iconElm = (Avatar) screen.findWidget(2);
            if (iconElm != null) {
                MapObject u = null;
                PageBrowser nav = (PageBrowser) screen.payload;
                if (nav != null) {
                    u = nav.getHolder();
                }
                if (u != null) {
                    iconElm.setSprite(Sprite.copy(u.getSprite(), true));
                }
                if (hasAttrs) {
                    int off = 0;
                    if (HelpMenu.icon != null) {
                        // Centres the icon over the element and shifts it 10 pixels left, clamped
                        // at 0. For example, an icon 100 wide over an element 40 wide gives (100 -
                        // 40) / 2 - 10 = 20.
                        off = (HelpMenu.icon.getWidth() - iconElm.getWidth()) / 2 - 10;
                        if (off < 0) {
                            off = 0;
                        }
                    }
                    iconElm.setSprite(Sprite.fromImage(HelpMenu.icon), true);
                    iconElm.setOffset(off, 0);
                    iconElm.setShown(false);
                }
            }
            Widget wrap = (LayoutGroup) screen.findWidget(4);
            TextWidget lblMsg = (TextWidget) screen.findWidget(5);

            if (lblMsg != null) {
                int gap = 0;
                // With no notices and at most two entries, the entry list would be taller than its
                // rows need. The spare height goes to the message label instead.
                if ((notices == null || notices.length <= 0) && entries.size() <= 2 && titleSlot != null && entryList != null) {
                    // For example, a list minimum of 120 with two rows of preferred height 30
                    // gives a gap of 120 - 60 = 60 extra pixels for the label.
                    gap = entryList.getMaxHeight() - (entries.size() * titleSlot.getMinHeight());
                    if (gap > 0) {
                        lblMsg.setMaxHeight(lblMsg.getMaxHeight() + gap);
                        lblMsg.setHeight(lblMsg.getMaxHeight());
                    }
                }
                lblMsg.setText(subtitle);
            }
            if (MathUtil.isEmpty(subtitle)) {
                lblMsg.setMaxHeight(0);
                lblMsg.setHeight(0);
                outer.removeItem(lblMsg, false);
            }
            /* Fill notice rows */
            GridList alerts = (GridList) screen.findWidget(7);
            if (notices != null && notices.length > 0) {
                for (int k = 0; k < alerts.childCount(); k++) {
                    TextWidget alert = (TextWidget) alerts.childAt(k);
                    // Only rows whose index is 9 are filled. Other children of the notice list are
                    // left alone.
                    if (alert == null || alert.getId() != 9) {
                        continue;
                    }
                    // Rows past the end of the notices array are blanked, so a shorter array never
                    // leaves stale text.
                    if (k >= notices.length) {
                        alert.clearDirty(0);
                        alert.setText("");
                        continue;
                    }
                    Item3 ii = notices[k];
                    if (ii == null) {
                        continue;
                    }
                    alert.setText(ii.getShortDescription());
                    alert.setValue(ii);
                }
                alerts.childById(0);
            } else {
                alerts.setMaxHeight(0);
                alerts.setHeight(0);
                outer.removeItem(alerts, false);
            }
            /* Size entry area */
            int innerH = 0;
            if (wrap != null) {
                innerH += wrap.getMaxHeight();
            }
            if (lblMsg != null) {
                innerH += lblMsg.getHeight();
            }
            if (alerts != null) {
                innerH += alerts.getMaxHeight();
            }
            if (entries.size() > 2 && titleSlot != null && entryList != null) {
                // For example, a screen height of 320 with innerH 200 leaves a minimum of 320 -
                // 200 - 30 = 90. This is applied only when there are more than two entries;
                // smaller lists keep their own minimum.
                entryList.setMaxHeight(GameCanvas.height - innerH - 30);
            }
            /* Populate entry texts */
            for (int k = 0; k < entries.size(); k++) {
                Object[] texts = (Object[]) entries.elementAt(k);
                if (texts == null) {
                    continue;
                }
                // Each entry row is a copy of the titleSlot template. A null titleSlot throws here
                // and ends filling through the outer catch.
                TextWidget tv = (TextWidget) titleSlot.duplicate();
                String txt = (String) texts[0];
                /* Counter for Attributes */
                if (hasAttrs && texts.length > 1) {
                    // On attribute screens (kind 15), texts[1] is a count and is appended only
                    // when positive, e.g. "Name(3)".
                    int count = ((Integer) texts[1]).intValue();
                    if (count > 0) {
                        txt += "(" + count + ")";
                    }
                }
                tv.setText(txt);
                if (texts.length > 1 && !hasAttrs) {
                    // On other screens, the same second element is read as an icon id instead of a
                    // count.
                    tv.setStyle(((Integer) texts[1]).byteValue(), 1024);
                }
                Object btag = null;
                if (attrs != null && attrs.size() > 0) {
                    // attrs is indexed in parallel with entries. When it is non-empty it must have
                    // at least as many elements, or the exception stops the remaining rows.
                    btag = attrs.elementAt(k);
                }
                tv.setValue(btag);
                entryList.addItem(tv);
            }
            entryList.childById(0);
        } catch (Exception e) {
        }
    }

    /* Initialize Menu screen using view id */
    public static Screen createWindow(int loadIndex) {
        // counter holds the view id. findByKindAndMode and dismissKindAndMode match screens
        // against this value.
        Screen screen = new Screen(true);
        screen.counter = loadIndex;
        screen.container = loadView(screen, loadIndex);
        return screen;
    }

    /* Load screen elements using view id */
    private static final LayoutGroup loadView(Screen screen, final int viewId) {
        try {
            // The layout byte cache holds at most 10 views. Reaching the cap empties it entirely,
            // so later views are read again through Images.loadUi.
            if (registry.size() >= 10) {
                registry.clear();
            }
            final Integer viewKey = new Integer(viewId);
            byte[] data = (byte[]) registry.get(viewKey);
            if (data == null) {
                data = ResourceLoader.loadUiImage(viewId);
                registry.put(viewKey, data);
            }
            Widget root = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            /* Load components */
            screen.items = SceneReader.readElements(screen, dis);
            /* Load root widget */
            root = SceneReader.readNode(screen, dis);
            return (LayoutGroup) root;
        } catch (Exception e) {
            // On any failure the screen has no container. paint, center and sendCommand then do
            // nothing, and processPointer marks the screen closable so it is removed.
            return null;
        }
    }

    /**
     * Position screen in the middle horizontally and vertically
     */
    public final void centerRoot() {
        if (container == null) {
            return;
        }
        /* Get main widget */
        LayoutGroup maindlg = container;
        // Bounds and layout are refreshed first so that the width and height read below are
        // current.
        maindlg.updateBounds();
        maindlg.doLayout();
        final int width = maindlg.getWidth();
        final int height = maindlg.getHeight();
        int left = 0;
        int top = 0;
        // A dialog wider or taller than the screen stays at 0 on that axis. For example, width 240
        // with a dialog 200 wide gives left = 20.
        if (GameCanvas.width > width) {
            left = (GameCanvas.width - width) / 2;
        }
        if (GameCanvas.height > height) {
            top = (GameCanvas.height - height) / 2;
        }
        /* Reposition to screen center */
        maindlg.setLocation(left, top);
    }

    /**
     * Calculates if view should be freezed or not
     */
    private static void updateFullscreenFlag() {
        // Painter is enabled unless some stacked screen has kindOf() == 1. The first such screen
        // found is enough to disable it.
        Painter.enabled = true;
        for (int i = 0; i < pending.size(); i++) {
            Screen screen = (Screen) pending.elementAt(i);
            if (screen == null) {
                continue;
            }
            final int vStayOnFront = screen.childCount();
            if (vStayOnFront == 1) {
                Painter.enabled = false;
                break;
            }
        }
    }

    public static void pushWindow(final Screen screen) {
        if (screen == null) {
            return;
        }
        pending.addElement(screen);
        updateFullscreenFlag();
    }

    /* Remove given view */
    public static void popWindow(final Screen screen) {
        if (screen == null) {
            return;
        }
        pending.removeElement(screen);
        // Once the last screen is gone, the painter is cleared and re-enabled before the flag is
        // recomputed.
        if (pending.isEmpty()) {
            Painter.clear();
            Painter.enabled = true;
        }
        updateFullscreenFlag();
    }

    /* Top screen */
    public static Screen topWindow() {
        if (pending.isEmpty()) {
            return null;
        } else {
            // The stack grows at the end, so the last element is the top screen.
            return (Screen) pending.lastElement();
        }
    }

    /* Find a dialog based on it's index(id) */
    public static Screen findWindow(final int kindId) {
        return findWindowByIdAndKind(kindId, -1);
    }

    public static Screen findWindowByIdAndKind(final int queryKind, final int queryMode) {
        if (pending.isEmpty()) {
            return null;
        }
        for (int i = 0; i < pending.size(); i++) {
            Screen vScreen = (Screen) pending.elementAt(i);
            if (vScreen == null) {
                continue;
            }
            if (vScreen.counter == queryKind) {
                // A mode of -1 matches any kind. The first match from the bottom of the stack is
                // returned.
                if (queryMode == -1 || queryMode == vScreen.kind) {
                    return vScreen;
                } else {
                    continue;
                }
            }
        }
        return null;
    }

    /* Sends action 111 to the screen of kind 44 */
    public static void notifyWindow(final int kindId, final int mode) {
        Screen screen = findWindowByIdAndKind(44, -1);
        if (screen != null) {
            screen.notifyHandler(111);
        }
    }

    public static boolean hasWindow() {
        final Screen top = topWindow();
        if (top != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void invalidate(final int queryKind) {
        closeWindows(16, -1);
    }

    public static void closeWindows(final int queryKind, final int queryMode) {
        if (pending.isEmpty()) {
            return;
        }
        // Walks from the top down, because remove shrinks the vector and forward indexes would
        // skip entries.
        for (int i = pending.size() - 1; i >= 0; i--) {
            Screen screen = (Screen) pending.elementAt(i);
            if (screen == null) {
                continue;
            }
            if (screen.counter == queryKind) {
                if (queryMode == -1 || queryMode == screen.kind) {
                    popWindow(screen);
                }
            }
        }
    }

    public static void closeTop() {
        if (pending.isEmpty()) {
            return;
        }
        Screen screen = (Screen) pending.lastElement();
        popWindow(screen);
    }

    public static void closeAll() {
        while (!pending.isEmpty()) {
            Screen screen = (Screen) pending.lastElement();
            if (screen != null) {
                // Some screens get a closing action or the closable flag before being popped, so
                // their own close handling runs.
                switch (screen.counter) {
                    case 2:
                    case 3:
                    case 54:
                    case 67:
                        screen.notifyHandler(14);
                        break;
                    case 14:
                    case 15:
                    case 21:
                        screen.setFlag(true, 2);
                        break;
                    default:
                        break;
                }
            }
            popWindow(screen);
        }
    }

    /* Paint screen */
    public final void paintWindow(final Graphics g) {
        if (container == null) {
            return;
        }
        if (!container.isFocusable()) {
            return;
        }
        /* Draw dialog */
        container.postUpdateTree();
        /* Draw the parent screen as well */
        if (hasFlag(64) && parent2 != null) {
            parent2.paintWindow(g);
        }
    }

    /**
     * Climbs the parent chain and selects the widget in every ScrollList ancestor. It stops at the
     * first widget that is not dirty.
     */
    public static final void activateItem(Widget widget) {
        if (widget == null) {
            return;
        }
        if (!widget.isEnabled()) {
            return;
        }
        LayoutGroup card = widget.getParent();
        if (card == null) {
            return;
        }
        if (card instanceof GridList) {
            GridList table = (GridList) card;
            table.setSelectedCell(widget);
        }
        activateItem(card);
    }

    /*
     * Send key code to screen
     */
    public final void handleKeyAction(int keyCode) {
        if (container == null) {
            return;
        }
        // A key code of 0 means no new key. Only screen 3 repeats the held key; every other screen
        // ignores it.
        if (keyCode == 0) {
            /* Check if repeating */
            if (GameCanvas.isKeyHeld()) {
                switch (this.counter) {
                    case 3:
                        keyCode = GameCanvas.lastKeyCode;
                        break;
                    default:
                        return;
                }
            } else {
                return;
            }
            if (keyCode == 0) {
                return;
            }
        }

        final int command = keyCode;
        boolean done = false;
        /* Process for special screens first */
        switch (counter) {
            case 2:
            case 3:
            case 7:
            case 14:
            case 21:
            case 37:
            case 44:
            case 52:
            case 54:
            case 62:
            case 63:
            case 66:
            case 67:
            case 74:
            case 79:
            case 88:
            case 92:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 101:
            case 103:
            case 104:
            case 106:
            case 117:
            case 130:
            case 151:
            case 205:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217:
                // On these screens, key -7 goes to handleAction(1) and never reaches the
                // controller.
                if (command == -7) {
                    notifyHandler(1);
                    done = true;
                }
                break;
        }
        if (done) {
            return;
        }
        /* Node on which command is send */
        LayoutGroup node = null;
        switch (command) {
            case -7:
                if (controller != null) {
                    try {
                        controller.handle(this);
                    } catch (Exception e) {
                    }
                }
                break;
            case -6:
            case 53:
                notifyHandler(0);
                break;
            case 50:
                node = container.findPrimaryGroup(false, 256);
                if (node != null) {
                    node.onAttach();
                }
                break;
            case 35:
            case 42:
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                node = container.findPrimaryGroup(true, 0);
                if (node != null) {
                    node.onLayoutChanged(command);
                    notifyHandler(0);
                }
                break;
            case 52:
                node = container.findPrimaryGroup(false, 1024);
                if (node != null) {
                    node.onShow();
                }
                break;
            case 54:
                node = container.findPrimaryGroup(false, 2048);
                if (node != null) {
                    node.onHide();
                }
                break;
            case 56:
                node = container.findPrimaryGroup(false, 512);
                if (node != null) {
                    node.onDetach();
                }
                break;
            default:
                break;
        }
        // After navigation, the hover item follows the list's new selection.
        if (node instanceof GridList) {
            setCurrentCell(((GridList) node).selected);
        }

        /* Process other commands */
        try {
            switch (container.getId()) {
                case 500:
                case 509:
                case 512:
                case 513:
                case 514:
                case 515:
                    if (selected == null) {
                        return;
                    }
                    // No new selection since the last pass, so nothing changes.
                    if (cursor == selected) {
                        return;
                    }
                    Widget ancestor = selected.getParent();
                    if (ancestor == null) {
                        return;
                    }
                    switch (ancestor.getId()) {
                        case 30:
                            switchItem(true);
                            break;
                        case 32:
                            // Slots are refreshed before the left list is resized and its item
                            // label is updated.
                            refreshSlots(this, (Player4) container.getValue());
                            GridList left = (GridList) findWidget(34);
                            left.childById(0);
                            switchItem(false);
                            break;
                        case 34:
                            switchItem(false);
                            break;
                        case 240:
                            if (container.getId() == 500) {
                                GridList right = getInputCell(32);
                                if (right != null) {
                                    applyContact(this, container.getValue(), false);
                                }
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 502:
                    handleItemChange(false);
                    return;
                case 504:
                case 508:
                    if (command == 50) {
                        notifyHandler(4);
                        return;
                    }
                    if (command == 56) {
                        notifyHandler(5);
                    }
                    break;
                case 505:
                    if (selected == null) {
                        return;
                    }
                    switch (selected.getId()) {
                        case 3:
                            updatePageCounter(this, 1, true);
                            break;
                        case 5:
                            updatePageCounter(this, -1, false);
                            break;
                        case 6:
                            updatePageCounter(this, 1, false);
                            break;
                        case 8:
                            notifyHandler(1);
                            return;
                        default:
                            return;
                    }
                    break;
                case 507:
                    handleItemChange(true);
                    return;
                case 511:
                    if (command == 52) {
                        notifyHandler(2);
                        return;
                    }
                    if (command == 54) {
                        notifyHandler(3);
                        return;
                    }
                    break;
                case 516:
                case 12709:
                case 12817:
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void switchItem(final boolean isLeft) {
        GridList left = (GridList) findWidget(34);
        GridList right = (GridList) findWidget(30);
        Widget item = null;
        // Clearing the other list's selection leaves exactly one list with a selection, and that
        // item drives the label.
        if (isLeft) {
            if (left != null) {
                left.setSelectedCell((Widget) null);
            }
            item = right.selected;
        } else {
            if (right != null) {
                right.setSelectedCell((Widget) null);
            }
            item = left.selected;
        }
        showCellInfo(this, item);
    }

    private void handleItemChange(final boolean isUp) {
        Widget item = selected;
        if (item == null) {
            return;
        }
        if (cursor == item) {
            return;
        }
        item = item.getParent();
        if (item == null) {
            return;
        }
        switch (item.getId()) {
            case 2:
                if (isUp) {
                    PetStatPanel.showDetailed(this, container.getValue(), selected.getId(), true);
                } else {
                    PetStatPanel.show(this, container.getValue(), selected.getId(), true);
                }
                break;
        }
    }

    public static void handlePointer() {
        /* Get top screen */
        final Screen screen = topWindow();
        if (screen == null) {
            return;
        }
        if (screen.container == null) {
            screen.setFlag(true, 2);
        } else {
            if (screen.container.isFocusable()) {
                screen.container.updateTree();
            }
        }
        /* Check if screen is closable/Visible */
        if (!screen.hasFlag(2)
                && screen.hasFlag(1)) {
            int x, y;
            int msb;

            /* Process pointer down event */
            if (screen.container != null) {
                msb = GameCanvas.pressPos;
                x = GameCanvas.getPointerX(msb);
                y = GameCanvas.getPointerY(msb);
                // -1 means no event. Each position is reset to Integer.MIN_VALUE after handling,
                // so an event is processed only once.
                if (x != -1 && y != -1) {
                    /* Restart */
                    screen.target = null;
                    screen.setFlag(false, 4);
                    Widget clickTarget = screen.container.findEnabledAt(x, y);
                    if (clickTarget != null) {
                        if (clickTarget instanceof LayoutGroup) {
                            screen.target = (LayoutGroup) clickTarget;
                        } else if (clickTarget instanceof ProgressBar) {
                            // Pressing on a scroll bar targets its parent group, and flag 4
                            // inverts the drag direction for it.
                            clickTarget = ((ProgressBar) clickTarget).getParent();
                            screen.target = (LayoutGroup) clickTarget;
                            screen.setFlag(true, 4);
                        }
                    }
                    screen.flags2 = x;
                    screen.lastY = y;
                    /* Reset */
                    screen.flags3 = 0;
                    Screen.lastKey = 0;
                    screen.setFlag(false, 32);
                    currentItem = null;
                    GameCanvas.pressPos = Integer.MIN_VALUE;
                }
            }

            /* Process pointer drag event */
            if (screen.container != null) {
                msb = GameCanvas.dragPos;
                x = GameCanvas.getPointerX(msb);
                y = GameCanvas.getPointerY(msb);
                if (x != -1 && y != -1) {
                    /* Calculate drag distance */
                    final int delta = Math.abs(y - screen.lastY)
                            + Math.abs(x - screen.flags2);

                    int dragInY = (y - screen.lastY);
                    if (screen.target != null) {
                        // flags3 accumulates the Manhattan drag distance since the press. It later
                        // separates taps from drags.
                        screen.flags3 += delta;
                    }
                    /* Check for possible Key repeat fire */
                    lastKey += delta;
                    // Once the total drag reaches 30 pixels, the pointer is cleared so a held
                    // press does not fire as a repeat.
                    if (lastKey >= 30) {
                        GameCanvas.clearPointer();
                    }
                    screen.flags2 = x;
                    screen.lastY = y;

                    /* Convert from container scroll to window scroll */
                    if (screen.target != null) {
                        ProgressBar viewPort = screen.target.getScroller();
                        if (viewPort != null) {
                            final int deltaRange = viewPort.getHeight() - 30;
                            if (deltaRange > 0) {
                                // Converts a drag on the bar into content scroll. For example, a
                                // viewport height of 130 gives a range of 100; with a span of 400,
                                // a drag of 10 scrolls by 40.
                                dragInY = (dragInY * viewPort.getExtent()) / deltaRange;
                            }
                        }
                        if (screen.hasFlag(4)) {
                            dragInY = -dragInY;
                        }
                        screen.target.scrollByOffset(0, dragInY);
                    }
                    GameCanvas.dragPos = Integer.MIN_VALUE;
                }
            }

            /* Process pointer up event */
            if (screen.container != null) {
                msb = GameCanvas.releasePos;
                x = GameCanvas.getPointerX(msb);
                y = GameCanvas.getPointerY(msb);
                if (x != -1 && y != -1) {
                    /* Pointer pressed */
                    Painter.markCell(x, y, 1);
                    screen.setFlag(true, 8);
                    Widget mouseClickComponent = screen.container.findTouchTargetAt(x, y);

                    // On screen 64, a press on element 8 that lies over item 4 is given to item 4
                    // instead.
                    if (screen.counter == 64 && mouseClickComponent != null
                            && mouseClickComponent.getId() == 8) {
                        final Widget dialogName = screen.findWidget(4);
                        if (dialogName != null
                                && MathUtil.inRect(dialogName.getX(),
                                dialogName.getY(), dialogName.getWidth(),
                                dialogName.getHeight(), x, y)) {
                            mouseClickComponent = dialogName;
                        }
                    }

                    // On screen 37, a press on element 11902 that lies over item 11912 is given to
                    // item 11912 instead.
                    if (screen.counter == 37
                            && mouseClickComponent != null
                            && mouseClickComponent.getId() == 11902) {
                        final Widget clanName = screen.findWidget(11912);
                        if (clanName != null
                                && MathUtil.inRect(clanName.getX(),
                                clanName.getY(), clanName.getWidth(),
                                clanName.getHeight(), x, y)) {
                            mouseClickComponent = clanName;
                        }
                    }
                    // set ItemAction
                    screen.setCurrentCell(mouseClickComponent);
                    if (mouseClickComponent == null) {
                        /* Possible to go back? */
                        Widget elementOnTop = null;
                        // A press outside this screen may land on the parent screen, which then
                        // acts on it.
                        if (screen.parent2 != null) {
                            LayoutGroup panel = screen.parent2.container;
                            if (panel != null) {
                                elementOnTop = panel.findTouchTargetAt(x, y);
                                if (elementOnTop != null) {
                                    screen.parent2.setCurrentCell(elementOnTop);
                                    screen.parent2.notifyHandler(0);
                                }
                            }
                        }
                        // A tap (under 30 pixels of drag) outside the dialog closes it with -7
                        // when flag 16 is set, except on screens of kind 1.
                        if (elementOnTop == null && screen.flags3 < 30
                                && screen.hasFlag(16)
                                && !MathUtil.inRect(screen.container.getX(),
                                screen.container.getY(),
                                screen.container.getWidth(),
                                screen.container.getHeight(), x, y)) {
                            if (screen.childCount() != 1) {
                                screen.handleKeyAction(-7);
                            }
                        }
                    } else {
                        /* Check if scroll pane / button */
                        if (mouseClickComponent instanceof ProgressBar) {
                            final ProgressBar vScrollBar = (ProgressBar) mouseClickComponent;
                            // A bar click counts only with at most 10 pixels of drag. Inside the
                            // bar it selects the parent; outside it deselects the parent.
                            if (screen.flags3 <= 10) {
                                final LayoutGroup parent = vScrollBar.getParent();
                                if (parent != null) {
                                    if (vScrollBar.contains(x, y)) {
                                        parent.scrollBackward();
                                    } else {
                                        parent.scrollForward();
                                    }
                                }
                            }
                        } else {
                            // Items act only on taps under 30 pixels of drag. Element 998 acts as
                            // back, and every other element as fire.
                            if (screen.flags3 < 30) {
                                activateItem(mouseClickComponent);
                                if (mouseClickComponent.getId() == 998) {
                                    screen.handleKeyAction(-7);
                                } else {
                                    screen.handleKeyAction(53);
                                }
                            }
                        }
                    }
                }
            }

            /* Process pointer repeat pressed event */
            if (GameCanvas.isPointerHeld()) {
                msb = GameCanvas.pointerPos;
                x = GameCanvas.getPointerX(msb);
                y = GameCanvas.getPointerY(msb);
                if (x != -1 && y != -1) {
                    // Flag 32 latches the child under the first held position. Later frames repeat
                    // on the same child even if the pointer moves.
                    if (!screen.hasFlag(32)) {
                        currentItem = screen.container.findBubbleTargetAt(x, y);
                        screen.setFlag(true, 32);
                    }
                    if (currentItem != null) {
                        screen.setCurrentCell(currentItem);
                        activateItem(currentItem);
                        screen.notifyHandler(0);
                    }
                }
            }
            screen.handleKeyAction(GameCanvas.keyCode);
            GameCanvas.keyCode = 0;
            // Pointer state is cleared only after a release was seen, so a press and drag survive
            // into the next frame.
            if (GameCanvas.releasePos != Integer.MIN_VALUE) {
                GameCanvas.resetPointerState();
            }
        }
        /* Check if screen is closable */
        if (screen.hasFlag(2)) {
            popWindow(screen);
        }
    }

    public static void paintAll(final Graphics g) {
        int total = pending.size();

        /* Paint from bottom to top */
        for (int i = 0; i < total; i++) {
            final Screen v = (Screen) pending.elementAt(i);
            if (v == null) {
                continue;
            }
            /* Should dialog be painted? */
            boolean vVisible = true;
            // A screen is hidden when any screen above it has kindOf() 1 or 3.
            for (int j = i + 1; j < total; j++) {
                final Screen part = (Screen) pending.elementAt(j);
                if (part == null) {
                    continue;
                }
                int vPageType = part.childCount();
                if (vPageType == 1 || vPageType == 3) {
                    vVisible = false;
                    break;
                }
            }
            if (vVisible) {
                // The overlay is drawn only beneath the bottom screen, and only when that screen
                // is of kind 1.
                if (i == 0 && v.childCount() == 1) {
                    Painter.fillBackground(g);
                }
                v.paintWindow(g);
            }
        }
    }

    public static void applyLocalizedText(final Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            TextWidget lbl;
            lbl = (TextWidget) screen.findWidget(1);
            if (lbl != null) {
                lbl.setText(ActionDispatcher2.username);
            }
            lbl = (TextWidget) screen.findWidget(3);
            if (lbl != null) {
                String txt = ActionDispatcher2.password;
                if (!MathUtil.isEmpty(txt)) {
                    txt = "******";
                }
                lbl.setText(txt);
            }
            lbl = (TextWidget) screen.findWidget(2);
            if (lbl != null) {
                if (lbl.getRowEnd() != null) {
                    lbl.setFocused(ActionDispatcher2.paused);
                } else {
                    // Without a label image, the paused state is shown as a check mark and as
                    // empty text otherwise.
                    lbl.setText(ActionDispatcher2.paused ? "\u221A" : "");
                }
            }
            lbl = (TextWidget) screen.findWidget(6);
            if (lbl != null) {
                lbl.setText(ActionDispatcher2.caption);
            }
        } catch (final Exception e) {
        }
    }

	public static void initLayout(Screen menu) {
		if (menu == null) {
			return;
		}
		try {
			Widget panelIcon = menu.findWidget(2);
			if (panelIcon != null) {
				// The page icon is shown only when there are at least two pages.
				if (GameCanvas.pageCount < 2) {
					panelIcon.setShown(false);
				} else {
					panelIcon.setShown(true);
				}
			}

			GridList collection = menu.getInputCell(1);
			if (collection == null) {
				return;
			}
			if (collection.selected == null) {
				collection.childById(0);
			}

			// Only four position slots exist, so a list with more than four children throws at
			// index 4 and the catch below drops the rest of the update.
			int[][] positions = new int[4][2];
			for (int i = 0; i < collection.childCount(); i++) {
				Avatar background = (Avatar) collection.childAt(i);
				if (background != null) {
					positions[i][0] = background.x();
					positions[i][1] = background.y();

					MapObject item = GameCanvas.getPageItem(i);
					if (item == null) {
						// With no item at this slot, the old icon is cleared and the shared
						// placeholder image is loaded.
						background.setSprite((Sprite) null);
						Image image = ScreenUtil.loadImage("/common/300.png");
						background.setSprite(Sprite.fromImage(image));
					} else {
						background.setSprite(item.createSprite(false));
						background.setActive(true);
					}
				}
			}
			collection.setIndexMap(positions);
			// The header follows whichever slot is selected after the forced default selection
			// above.
			updateCharacterButtons(menu, GameCanvas.getPageItem(collection.selectedIndex));
		} catch (Exception e) {
		}
	}

	public static final void updateCharacterButtons(Screen menu, Player2 pc) {
		try {
			PagedText panel = (PagedText) menu.findWidget(5);
			if (panel == null) {
				return;
			}
			if (pc == null) {
				panel.setTextAndReset("");
				return;
			}
			panel.setTextAndReset(Player2.buildDescription(pc));
			// nút xóa / khôi phục nhân vật
			TextWidget button = (TextWidget) menu.findWidget(4);
			if (button == null) {
				return;
			}
			// Status 4 switches the button to restore; any other state offers delete.
			if (pc.hasStatus(4)) {
				button.setText("Kh\u00f4i ph\u1ee5c");
				return;
			}
			button.setText("X\u00f3a nh\u00e2n v\u1eadt");
		} catch (Exception e) {
		}
	}

	public static void fillCharacterInfo(Screen menu, Player2 pc) {
		if (menu == null) return;
		if (pc == null) return;
		try {
			// The character is attached to the root group before any widget is filled.
			menu.container.setValue(pc);

			GridList rankList = (GridList) menu.findWidget(2);
			if (rankList != null) {
				rankList.childById(pc.getSide());
			}

			GridList tierList = (GridList) menu.findWidget(3);
			if (tierList != null) {
				tierList.childById(pc.getRange());
			}

			GridList jobList = (GridList) menu.findWidget(4);
			if (jobList != null) {
				byte tier = pc.getRange();
				// Job rows are relabelled for the character's current tier, and the row matching
				// the character's job is selected; if none matches, the selection is left as it
				// was.
				for (int i = 0; i < jobList.childCount(); i++) {
					TextWidget child = (TextWidget) jobList.childAt(i);
					byte jobId = GameData.getGridValue(tier, i);
					child.setText(GameData.getJobName(jobId));
					if (jobId == pc.getTier()) {
						jobList.setSelectedCell(child);
					}
				}
			}

			GridList roleList = (GridList) menu.findWidget(5);
			if (roleList != null) {
				roleList.childById(pc.getLook());
			}

			PagedText statePanel = (PagedText) menu.findWidget(7);
			if (statePanel != null) {
				statePanel.setTextAndReset(GameData.getJobInfo(pc.getTier()));
			}

			// Stats are recomputed and then equipment, before the avatar is drawn.
			pc.resetFlags();
			pc.refreshSpriteState();

			// Avatar
			Avatar avatar = (Avatar) menu.findWidget(1);
			if (avatar != null) {
				avatar.setSprite(Sprite.copy(pc.getSprite(), true));
			}

			GridList skillList = (GridList) menu.findWidget(8);
			if (skillList != null && skillList.selected == null) {
				skillList.childById(0);
			}
		} catch (Exception e) {
		}
	}

	public static final void setTitle(Screen menu, String message, boolean loading) {
		if (menu == null) return;
		try {
			// The loading text and icon are set only when loading is requested; the message label
			// is updated either way.
			if (loading) {
				PagedText pane = (PagedText) menu.findWidget(1);
				if (pane != null) {
					pane.setTextAndReset(TextTables.getWelcomeText());
				}
				Avatar thumb = (Avatar) menu.findWidget(2);
				if (thumb != null) {
					thumb.setSprite(Sprite.loadingIcon());
				}
			}
			TextWidget msg = (TextWidget) menu.findWidget(3);
			if (msg != null) {
				msg.setText(message);
			}
		} catch (Exception ex) {
		}
	}

	public static void showItemActions(Screen frame, Object info, Object object, boolean buy) {
		if (frame == null || info == null || object == null) {
			return;
		}
		try {
			LayoutGroup panel = (LayoutGroup) frame.findWidget(501);
			// luôn reset bảng ban đầu
			panel.setOffsetY(0);
			GridList pane0 = (GridList) frame.findWidget(4);
			if (pane0 != null) {
				pane0.setValue(object);
			}
			Widget top = frame.findWidget(7);
			int extraY = 0;
			if (top != null) {
				// cộng bù thêm chiều cao
				extraY = top.getHeight();
			}
			// Detaching the header first and re-inserting it at index 0 only for a buy view keeps
			// it from appearing twice; the second remove on the sell path leaves it out of the
			// panel.
			panel.removeItem(top, false);
			if (buy) {
				panel.insertChild(top, 0);
			} else {
				panel.removeItem(top, false);
			}
			// Widget 998 is taken out here and appended again after center(), so it always ends up
			// as the last child of panel 501.
			Widget bottom = frame.findWidget(998);
			panel.removeItem(bottom, false);
			Item3 item = null;
			if (object instanceof Item3) {
				item = (Item3) object;
			}
			Player4 info2 = null;
			if (info instanceof Player4) {
				info2 = (Player4) info;
			}
			PagedText right = (PagedText) frame.findWidget(2);
			if (right != null) {

				if (pane0 != null && pane0.layout[0] == 2) {
					if (buy) {
						// On the buy path the header stays in the panel, so the height is set back
						// to its current value.
						right.setHeight(right.getHeight());
					} else {
						// On the sell path the header is absent, so the text pane takes over its
						// height; e.g. a 100-pixel pane with a 20-pixel header becomes 120. This
						// applies only when pane0's first mode is 2.
						right.setHeight(right.getHeight() + extraY);
					}
				}

				right.setMaxHeight(right.getHeight());
				String d = null;
				if (buy) {
					// On the buy path d stays null when the player has no item list, so the text
					// pane is cleared.
					if (info2.inventory != null) {
						d = Item3.buildCompareText(item, Inventory.findById(info2.inventory, item.itemType), (byte) 0);
						Avatar icon = (Avatar) frame.findWidget(9);
						if (icon != null) {
							icon.setSprite(Player4.iconFor(info2, item));
						}
					}
				} else {
					String t = item.getBaseText(true);
					// Kind 17 items show only their name; other kinds get quantity and grade
					// appended.
					if (item.useType != 17) {
						t += TextTables.getText(64) + item.grade + "  " +
						ColorText.icon(2, 2) + item.grade;
					}
					// The width passed is 14 pixels less than the pane, so wrapped text leaves
					// room at the edge.
					d = t + "\n" + item.getDescriptionLimited(info2, right.getWidth() - 14);
				}
				// đổ nội dung thuộc tính trang bị
				right.setTextAndReset(d);
				// reset chỉ số trỏ
				right.updateSelection();
			}
			frame.centerRoot();
			if (bottom != null) {
				// đưa nút dưới về cuối bảng, căn sát lề phải
				panel.addItem(bottom);
				// Right-aligns the bottom button; e.g. a panel 200 wide and a button 60 wide gives
				// x = 140, and a 6-wide scroll bar on the sell path moves it to 134.
				int align = panel.getWidth() - bottom.getWidth();
				if (!buy) {
					if (right != null && right.overflowing) {
						if (right.getScroller() != null) {
							align -= right.getScroller().getWidth();
						}
					}
				}
				bottom.setLocation(align, 0);
			}
		} catch (Exception e) {
		}
	}

	public static void openStore(byte kind) {
		// Screen 43 is the mail hub; the five counters are read in a fixed order from the current
		// packet and stay zero-initialised when no valid packet is available.
		Screen menu = createWindow(43);
		MailMessage mail = new MailMessage();
		Packet packet;
		if (PacketFactory.sendSimple(PacketFactory.lastPacket()) && (packet = PacketFactory.getCurrentRequest()) != null) {
			mail.counters[0] = MathUtil.toInt(packet.readValue());
			mail.counters[1] = MathUtil.toInt(packet.readValue());
			mail.counters[2] = MathUtil.toInt(packet.readValue());
			mail.counters[3] = MathUtil.toInt(packet.readValue());
			mail.counters[4] = MathUtil.toInt(packet.readValue());
		}
		PageBrowser.create(menu).setRenderer(mail);
		menu.kind = 0;
		fillSystemMenu(menu);
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		pushWindow(menu);
		// Flag 8192 on the player is cleared once the hub has been opened.
		ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 8192, false);
	}

	public static void fillSystemMenu(Screen menu) {
		try {
			MailMessage mail = menu.getWindowData().getRenderer();
			byte mode = menu.kind;
			TextWidget title = (TextWidget) menu.findWidget(6);
			if (title != null && mode == 0) {
				title.setText("H\u1ec7 th\u1ed1ng th\u01b0");
			}
			GridList list = menu.getInputCell(1);
			if (list == null) {
				return;
			}
			list.removeAll();
			TextWidget header = (TextWidget) menu.findWidget(2);
			if (header == null) {
				return;
			}
			ClipPanel row = (ClipPanel) menu.findWidget(3);
			if (row == null) {
				return;
			}
			// Only mode 0 builds rows; any other mode leaves the list empty after the clear.
			if (mode == 0) {
				addHeader(list, header, 55);
				// Action id 11271 and 11272 rows pass -1, so no unread count is ever shown for
				// them.
				addMenuRow(list, row, -1, 68, "Vi\u1ebft th\u01b0", 11271);
				addMenuRow(list, row, -1, 56, "Vi\u1ebft th\u01b0", 11272);
				addHeader(list, header, 43);
				addMenuRow(list, row, mail.counters[0], 48, "Xem", 11273);
				addMenuRow(list, row, mail.counters[1], 46, "Xem", 11274);
				addMenuRow(list, row, mail.counters[2], 45, "Xem", 11275);
				addMenuRow(list, row, mail.counters[3], 47, "Xem", 11276);
				addHeader(list, header, 70);
				addMenuRow(list, row, -1, 53, "Xem", 11277);
				addMenuRow(list, row, mail.counters[4], 49, "Xem", 11278);
			}
			list.updateAll();
		} catch (Exception e) {
		}
	}

	private static void addHeader(GridList list, TextWidget template, int textId) {
		// Headers and rows are copies of templates, so the templates themselves are never added to
		// the list.
		TextWidget header = (TextWidget) template.duplicate();
		header.setText(TextTables.getText(textId));
		list.addItem(header);
	}

	private static void addMenuRow(GridList list, ClipPanel template, int count, int textId, String action, int actionId) {
		ClipPanel row = (ClipPanel) template.duplicate();
		TextWidget caption = (TextWidget) row.findChild(4);
		caption.setText(TextTables.getText(textId));
		TextWidget button = (TextWidget) row.findChild(5);
		// số thư chưa đọc hiện màu vàng sau nhãn nút
		if (count > 0) {
			action = action + " " + ColorText.colorize("(" + count + ")", 16776960);
		}
		button.setText(action);
		row.setValue(actionId);
		row.setId(actionId);
		list.addItem(row);
	}

	public static void openMailCompose(byte kind, int category, String title, Screen parent) {
		Screen menu = createWindow(44);
		menu.kind = 0;
		menu.parent = parent;
		PageBrowser model = new PageBrowser(menu);
		// The box shares the hub's mail object, so parent must be non-null and carry a model.
		model.setRenderer(parent.getWindowData().getRenderer());
		model.pageSize = category;
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		TextWidget label = (TextWidget) menu.findWidget(1);
		if (label != null) {
			label.setText(title);
		}
		TextWidget subject = (TextWidget) menu.findWidget(8);
		ClipPanel rowTemplate = (ClipPanel) menu.findWidget(10);
		if (subject != null) {
			subject.setText("Ti\u00eau \u0111\u1ec1");
		}
		Widget firstButton = menu.findWidget(9);
		Widget secondButton = menu.findWidget(15);
		Widget thirdButton = menu.findWidget(16);
		// ẩn các nút không dùng cho loại hòm thư này
		if (MailMessage.isCollectable(category)) {
			if (firstButton != null) {
				firstButton.setShown(false);
			}
			if (thirdButton != null) {
				thirdButton.setShown(false);
			}
		} else {
			if (secondButton != null) {
				secondButton.setShown(false);
			}
			if (category == 16 || category == 18) {
				if (firstButton != null) {
					firstButton.setShown(false);
				}
			} else if (thirdButton != null) {
				thirdButton.setShown(false);
			}
		}
		if (rowTemplate == null) {
			return;
		}
		GridList list = menu.getInputCell(2);
		if (list == null) {
			return;
		}
		// The row template is detached before counting, so the page size is the number of real
		// rows.
		list.fillWith(rowTemplate);
		model.setPerPage(list.childCount());
		// An empty box shows a dialog instead of opening the screen.
		if (!model.refresh()) {
			createWindow(title, "H\u00f2m th\u01b0 kh\u00f4ng c\u00f3 th\u01b0!", true);
			return;
		}
		pushWindow(menu);
	}

	public static void updateRowData(Screen menu, Vector vector) {
		GridList list = menu.getInputCell(2);
		if (list == null) {
			return;
		}
		if (list.selected == null) {
			list.childById(0);
		}
		for (int i = 0; i < list.childCount(); i++) {
			MailMessage mail = null;
			// Rows past the end of the data are blanked rather than removed, so the page keeps a
			// fixed row count.
			if (!MathUtil.isOutOfRange(i, vector)) {
				mail = (MailMessage) vector.elementAt(i);
			}
			ClipPanel row = (ClipPanel) list.childAt(i);
			if (row != null) {
				row.setValue(mail);
				TextWidget sender = (TextWidget) row.findChild(6);
				if (sender != null) {
					sender.setText(mail != null ? mail.title : "");
				}
				TextWidget date = (TextWidget) row.findChild(7);
				if (date != null) {
					date.setText(mail != null ? mail.getStatusLabel() : "");
				}
			}
		}
	}

	public static void openNotice(String receiver, byte type) {
		Screen menu = createWindow(54);
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		MailMessage mail = new MailMessage();
		mail.sendMode = type;
		mail.setRecipient(receiver);
		PageBrowser.create(menu).setRenderer(mail);
		fillPlayerStats(menu);
		pushWindow(menu);
	}

	public static void fillPlayerStats(Screen menu) {
		if (menu == null) {
			return;
		}
		try {
			PageBrowser model = menu.getWindowData();
			if (model == null) {
				return;
			}
			MailMessage mail = model.getRenderer();
			if (mail == null) {
				return;
			}
			TextWidget receiver = (TextWidget) menu.findWidget(5);
			if (receiver != null) {
				receiver.setText(mail.getDisplayRecipient(true));
			}
			TextWidget goldLabel = (TextWidget) menu.findWidget(7);
			if (goldLabel != null) {
				goldLabel.setText(mail.knbGift + "");
			}
			TextWidget silverLabel = (TextWidget) menu.findWidget(8);
			if (silverLabel != null) {
				silverLabel.setText(mail.silverGift + "");
			}
			TextWidget foodLabel = (TextWidget) menu.findWidget(2);
			if (foodLabel != null) {
				foodLabel.setText(mail.knbFee + "");
			}
			TextWidget woodLabel = (TextWidget) menu.findWidget(3);
			if (woodLabel != null) {
				woodLabel.setText(mail.silverFee + "");
			}
			PagedText content = (PagedText) menu.findWidget(9);
			if (content != null) {
				content.setTextAndReset(mail.getDisplayContent(true));
			}
			GridList list = menu.getInputCell(1);
			if (list != null) {
				if (list.selected == null) {
					list.childById(0);
				}
				int index = 0;
				for (int i = 0; i < list.childCount(); i++) {
					Widget slot = list.childAt(i);
					// chỉ các ô đính kèm đạo cụ
					if (slot != null && slot instanceof LayoutGroup
							&& (slot.getId() == 11 || slot.getId() == 16 || slot.getId() == 17 || slot.getId() == 18)) {
						Item3 item = null;
						if (mail.attachments != null && index >= 0 && index < mail.attachments.length) {
							item = mail.attachments[index];
							index++;
						}
						slot.setValue(item);
						LayoutGroup group = (LayoutGroup) slot;
						BadgeSprite icon = (BadgeSprite) group.findChild(12);
						if (icon != null) {
							icon.setIndex(item != null ? (int) item.category : -1, item != null ? (int) item.quality : -1);
							// The count is shown only when quantity is greater than 1.
							icon.setCount(item != null && item.grade > 1 ? (int) item.grade : 0);
						}
						TextWidget name = (TextWidget) group.findChild(13);
						if (name != null) {
							name.setText(item != null ? item.name : "<Th\u00eam \u0111\u1ea1o c\u1ee5>");
						}
						Widget removeButton = (TextWidget) group.findChild(14);
						if (removeButton != null) {
							removeButton.setShown(item != null);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openPopup(PlayerProfile record) {
		if (record == null) {
			return;
		}
		Screen menu = createWindow(63);
		PageBrowser.create(menu).setSorter(record);
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		// The record is filled after open, unlike the other screens, which fill first.
		pushWindow(menu);
		bindItemInfo(menu, record, true);
	}

	public static void openStateAction(Screen parent, Nation nation, byte mode) {
		if (!ConnectCheck.checkReady()) {
			return;
		}
		if (nation == null) {
			return;
		}
		Screen menu = createWindow(103);
		PageBrowser.create(menu).setNation(nation);
		menu.kind = mode;
		menu.parent = parent;
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		// Mode 0 resets contribution and mode 1 resets exchange; any other mode resets neither.
		if (mode == 0) {
			nation.loadStringTables();
		} else if (mode == 1) {
			nation.loadNumberTables();
		}
		fillCountryInfo(menu, true);
		pushWindow(menu);
	}

	public static void fillCountryInfo(Screen menu, boolean rebuild) {
		if (menu == null) {
			return;
		}
		try {
			byte mode = menu.kind;
			Nation nation = menu.getWindowData().getCacheStore();
			if (nation == null) {
				return;
			}
			if (rebuild) {
				GridList tabs = menu.getInputCell(240);
				if (tabs == null) {
					return;
				}
				if (mode == 1) {
					// Exchange mode hides two tabs and requires both to exist, otherwise the catch
					// aborts the fill; hidden ones are no longer selectable, so the first tab
					// chosen below is 10303.
					tabs.findChild(10301).setShown(false);
					tabs.findChild(10301).setVisible(false);
					tabs.findChild(10302).setShown(false);
					tabs.findChild(10302).setVisible(false);
				}
				if (tabs.selected == null) {
					tabs.childById(0);
				}
				TextWidget actionLabel = (TextWidget) menu.findWidget(10306);
				// The selected tab's id picks the data set; selectIndex(0) above ensures a
				// selection exists when the tab list is not empty.
				int tab = tabs.selected.getId();
				String[][] labels = null;
				int[][] values = null;
				if (mode == 0) {
					labels = nation.getLabelTable(tab);
					values = nation.getValueTable(tab);
				} else if (mode == 1) {
					labels = nation.getLabelTableB(tab);
					values = nation.getValueTableB(tab);
					if (actionLabel != null) {
						actionLabel.setText("\u0110\u1ed5i");
					}
				}
				if (labels == null) {
					return;
				}
				if (values == null) {
					return;
				}
				GridList rows = menu.getInputCell(10307);
				if (rows == null) {
					return;
				}
				rows.removeAll();
				LayoutGroup template = (LayoutGroup) menu.findWidget(10308);
				if (template == null) {
					return;
				}
				for (int i = 0; i < labels.length; i++) {
					LayoutGroup row = (LayoutGroup) template.duplicate();
					// values must have at least as many rows as labels, otherwise the catch stops
					// the loop part-way.
					row.setValue(values[i]);
					TextWidget name = (TextWidget) row.findChild(10309);
					if (name != null) {
						name.setText(labels[i][0]);
					}
					TextWidget amount = (TextWidget) row.findChild(10310);
					if (amount != null) {
						amount.setText(labels[i][1]);
					}
					rows.addItem(row);
				}
				if (rows.selected == null) {
					rows.childById(0);
				}
				rows.updateAll();
			}
			// Resource totals are refreshed even when rebuild is false.
			TextWidget goldLabel = (TextWidget) menu.findWidget(10311);
			if (goldLabel != null) {
				goldLabel.setText(MathUtil.formatNumber(nation.gold, 1));
			}
			TextWidget foodLabel = (TextWidget) menu.findWidget(10312);
			if (foodLabel != null) {
				foodLabel.setText(MathUtil.formatNumber(nation.food, 1));
			}
			TextWidget woodLabel = (TextWidget) menu.findWidget(10313);
			if (woodLabel != null) {
				woodLabel.setText(MathUtil.formatNumber(nation.wood, 1));
			}
			TextWidget stoneLabel = (TextWidget) menu.findWidget(10314);
			if (stoneLabel != null) {
				stoneLabel.setText(MathUtil.formatNumber(nation.stone, 1));
			}
			TextWidget ironLabel = (TextWidget) menu.findWidget(10315);
			if (ironLabel != null) {
				ironLabel.setText(MathUtil.formatNumber(nation.iron, 1));
			}
		} catch (Exception e) {
		}
	}

	public static void openCountryCommand(Nation nation, byte day) {
		if (nation == null) {
			createErrorWindow("\u0110\u1ed1i t\u01b0\u1ee3ng qu\u1ed1c gia kh\u00f4ng t\u1ed3n t\u1ea1i!");
			return;
		}
		Screen menu = createWindow(76);
		PageBrowser.create(menu).setNation(nation);
		menu.kind = day;
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		TextWidget dayLabel = (TextWidget) menu.findWidget(7609);
		// Day values 0 and 2 both show today but load through different calls; any other value
		// loads nothing and leaves the label unchanged.
		if (day == 0) {
			Nation.loadNation(nation, (byte) 3);
			if (dayLabel != null) {
				dayLabel.setText("H\u00f4m nay");
			}
		} else if (day == 2) {
			Nation.loadLists(nation);
			if (dayLabel != null) {
				dayLabel.setText("H\u00f4m nay");
			}
		} else if (day == 1) {
			Nation.loadOrders(nation);
			if (dayLabel != null) {
				dayLabel.setText("Mai");
			}
		}
		bindDetail(menu, nation);
		pushWindow(menu);
	}

	public static void openMemberSelection(Nation nation, Screen parent, int category, int limit) {
		if (!ConnectCheck.checkReady()) {
			return;
		}
		if (nation == null) {
			return;
		}
		// The previous selection is cleared before the screen is built, even if the screen later
		// fails to open.
		nation.clearOfficials();
		Screen menu = createWindow(98);
		menu.parent = parent;
		LayoutGroup list = menu.getInputCell(9805);
		if (list == null) {
			return;
		}
		PageBrowser model = PageBrowser.create(menu);
		model.setNation(nation);
		model.pageSize = category;
		model.mode = limit;
		// The request runs before the page size is set, and hasData decides whether the screen
		// opens at all.
		model.setFlag(false, 4);
		model.setPerPage(list.childCount());
		if (!model.refresh()) {
			createErrorWindow("D\u1eef li\u1ec7u server \u1ee7y th\u00e1c th\u00e0nh vi\u00ean l\u1ed7i!");
			return;
		}
		menu.controller = ActionDispatcher.getInstance();
		menu.centerRoot();
		pushWindow(menu);
	}

	public static void updateSelectedList(Screen menu, Vector vector) {
		if (menu == null) {
			return;
		}
		try {
			PageBrowser model = menu.getWindowData();
			if (model == null) {
				return;
			}
			Nation nation = model.getCacheStore();
			if (nation == null) {
				return;
			}
			GridList list = menu.getInputCell(9805);
			if (list == null) {
				return;
			}
			if (list.selected == null) {
				list.childById(0);
			}
			for (int i = 0; i < list.childCount(); i++) {
				Player2 member = null;
				if (!MathUtil.isOutOfRange(i, vector)) {
					member = (Player2) vector.elementAt(i);
				}
				LayoutGroup row = (LayoutGroup) list.childAt(i);
				row.setValue(member);
				bindUnitRow(row, member, -1);
				TextWidget status = (TextWidget) row.findChild(9807);
				if (status != null) {
					status.setShown(member != null);
					// The status text is set even for empty rows, which are only hidden.
					status.setText(nation.isOfficial((MapObject) member) ? "\u221a" : "");
				}
			}
			// số thành viên đã chọn / giới hạn
			TextWidget counter = (TextWidget) menu.findWidget(9801);
			if (counter != null) {
				counter.setText(ScreenUtil.fillPlaceholder("\u0110\u00e3 ch\u1ecdn %U",
						nation.members.size() + "/" + model.mode));
			}
		} catch (Exception e) {
		}
	}

    public static void sendMessage(Nation nation,
            Screen parentScreen, byte kind, int arg) {

        if (nation == null) {
            return;
        }
        // Kind 0 loads techs for the given building and needs a connection; kind 1 loads land
        // grants; any other kind opens nothing.
        if (kind == 0x00) {
            if (!ConnectCheck.checkReady()) {
                return;
            }
            nation.loadMissionList(arg);
        } else {
            if (kind != 0x01) {
                return;
            }
            nation.loadMissionsFromServer();
        }
        Screen screen = createWindow(97);
        screen.parent = parentScreen;
        screen.kind = kind;
        PageBrowser paginator = PageBrowser.create(screen);
        paginator.setNation(nation);
        paginator.pageSize = nation.recruitCount;
        paginator.mode = arg;
        // Loads item.
        fillItems(screen);
        // Builds and displays the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        pushWindow(screen);
    }

    public static void fillItems(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            final byte kind = screen.kind;
            final PageBrowser paginator = screen.getWindowData();
            if (paginator == null) {
                return;
            }
            final Nation nation = paginator.getCacheStore();
            if (nation == null) {
                return;
            }
            final LayoutGroup c1 = (LayoutGroup) screen.findWidget(9710);
            if (c1 == null) {
                return;
            }
            final LayoutGroup c2 = (LayoutGroup) screen.findWidget(9711);
            if (c2 == null) {
                return;
            }
            LayoutGroup c = null;
            TextWidget lbScore = (TextWidget) screen.findWidget(9706);
            TextWidget lbArena = (TextWidget) screen.findWidget(9718);
            Widget label = (TextWidget) screen.findWidget(9709);
            if (kind == 0x00) {
                if (lbScore != null) {
                    lbScore.setText(ScreenUtil.fillPlaceholder(
                            "\u0110i\u1ec3m n.v\u1ee5: %U",
                            nation.recruitCount + "/" + nation.mobilization));
                }
                if (lbArena != null) {
                    lbArena.setText(GameData.getBuildingCostName(paginator.mode));
                }
                if (label != null) {
                    label.setVisible(true);
                }
                c = c1;
            } else if (kind == 0x1) {

                if (lbScore != null) {
                    lbScore.setText("\u1ee6y th\u00e1c");
                }
                if (lbArena != null) {
                    lbArena.setText("\u1ee6y th\u00e1c");
                }
                if (label != null) {
                    label.setVisible(false);
                }
                c = c2;
            }
            final GridList list = screen.getInputCell(9701);
            if (list == null) {
                return;
            }
            // The selected index is read before the list is cleared, so the scroll position can be
            // restored after the rebuild.
            int index = 0;
            if (list.getScroller() != null) {
                index = list.getScroller().getOffset();
            }
            list.clearItems();
            final Vector techs = nation.missions;
            // A null tech vector leaves the list empty instead of failing; null roles are skipped.
            for (int i = 0; techs != null && i < techs.size(); i++) {
                GuildRole role = (GuildRole) techs.elementAt(i);
                if (role == null) {
                    continue;
                }
                // Each row is a copy of the template group chosen by kind; for any kind other than
                // 0 or 1 the template is null and the exception is swallowed by the catch below.
                final LayoutGroup item = (LayoutGroup) c.duplicate();
                item.setValue(role);
                TextWidget name = (TextWidget) item.findByKind(9712);
                if (name != null) {
                    name.setText(role.getKind().title + "(" + role.mode + ")");
                }
                TextWidget learn = (TextWidget) item.findByKind(9713);
                if (learn != null) {
                    int count = role.capacity;
                    // A limit of -1 means the entry is unlimited; every other value is shown as a
                    // use count.
                    learn.setText(count == -1 ? "Kh\u00f4ng gi\u1edbi h\u1ea1n"
                            : ScreenUtil.fillPlaceholder("%U l\u1ea7n",
                                    count + ""));
                }
                TextWidget price = (TextWidget) item.findByKind(9717);
                if (price != null) {
                    price.setText(role.formatLimit());
                }
                TextWidget select = (BadgeSprite) item.findByKind(9715);
                if (select != null) {
                    select.setFocused(role.isFlagSet(0x1));
                }

                list.addItem(item);
            }
            list.updateAll();
            // Update selection.
            list.childById(list.selectedIndex);
            // With nothing selected after the rebuild, the first row is selected.
            if (list.selected == null) {
                list.childById(0);
            }
            // The list is shifted back by the old index so the earlier row stays in view.
            list.scrollByOffset(0, -index);
        } catch (Exception ex) {
        }
    }

    /**
     * Displays the options menu for a nation.
     * @param nation the nation which builds this menu.
     * @param parent the upper menu.
     * @param kind the type of menu.
     */
    public static void openNationView(Nation nation, Screen parent, byte kind) {

        if (nation == null) {
            return;
        }
        Screen screen = createWindow(74);
        screen.kind = kind;
        screen.parent = parent;
        PageBrowser.create(screen).setNation(nation);

        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        // Kind 0 disables two options unless the player is a member of the nation; kind 1 disables
        // three options for everyone.
        if (kind == 0) {
            if (!nation.isMember(ActionDispatcher2.player)) {
                Widget widget = screen.findWidget(7406);
                if (widget != null) {
                    widget.setVisible(false);
                }
                widget = screen.findWidget(7407);
                if (widget != null) {
                    widget.setVisible(false);
                }

            }
        } else if (kind == 1) {
            Widget widget = screen.findWidget(7404);
            if (widget != null) {
                widget.setVisible(false);
            }

            widget = screen.findWidget(7406);
            if (widget != null) {
                widget.setVisible(false);
            }
            widget = screen.findWidget(7407);
            if (widget != null) {
                widget.setVisible(false);
            }
        }
        bindUnitDetails(screen, nation, true);
        pushWindow(screen);
    }

    public static void openNation(Nation nation, byte kind) {
        // Kind 0 starts a fresh navigation stack before the screen is opened.
        if (kind == 0) {
            closeAll();
        }
        Screen screen = createWindow(79);
        screen.kind = kind;
        final PageBrowser paginator = PageBrowser.create(screen);
        paginator.setNation(nation);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        GridList list;
        Widget widget;
        Object lstProfile = null;
        if (kind == 0x0) {
            final PlayerProfile p = PlayerProfile.load(ActionDispatcher2.getPlayerId());
            if (p != null) {
                list = screen.getInputCell(7442);
                widget = screen.findWidget(7449);
                if (list != null) {
                    list.setSelectedCell(widget);
                }
            }
            paginator.setSorter(p);
            refreshScreen(screen, nation, true);
        } else if (kind == 0x0002) {
            list = screen.getInputCell(7442);
            widget = screen.findWidget(7443);
            if (list != null) {
                // All entries are made unfocusable first, so only the chosen tab can be selected.
                for (int i = 0; i < list.childCount(); i++) {
                    list.childAt(i).setVisible(false);
                }
                widget.setVisible(true);
                list.setSelectedCell(widget);
            }
            refreshScreen(screen, nation, true);
        } else if (kind == 0x0001 || kind == 0x0003) {
            // Kinds 1 and 3 need a connection, and the screen is only pushed when the paginator
            // updates or already holds items.
            if (!ConnectCheck.checkReady()) {
                return;
            }
            list = screen.getInputCell(7442);
            widget = screen.findWidget(7444);
            if (list != null) {
                for (int i = 0; i < list.childCount(); i++) {
                    list.childAt(i).setVisible(false);
                }
                widget.setVisible(true);
                list.setSelectedCell(widget);
            }
            refreshScreen(screen, nation, true);
            if (paginator.refresh() || paginator.getPageItems() != null) {
                pushWindow(screen);
            }
            return;
        }
        pushWindow(screen);
    }

    /**
     * Shows a menu that contains all message content.
     * @param msg the message to browse.
     */
    public static void showSummary(MailMessage msg) {
        if (msg == null) {
            return;
        }
        Screen screen = createWindow(114);
        // The paginator is bound to the screen so the message stays reachable while the screen is
        // shown.
        PageBrowser paginator = new PageBrowser(screen);
        paginator.setRenderer(msg);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        final MailMessage _msg = msg;
        final Screen _screen = screen;
        if (_screen != null && _msg != null) {
            try {
                Widget widget;

                if ((widget = (PagedText) _screen.findWidget(11401)) != null) {
                    String title = _msg.note;
                    ((PagedText) widget).setTextAndReset(title);
                }
                if ((widget = (PagedText) _screen.findWidget(11402)) != null) {

                    String txt = _msg.getContent();

                    ((PagedText) widget).setTextAndReset(txt);
                }
            } catch (Exception ex) {
            }
        }

        pushWindow(screen);
    }

    /**
     * Shows a menu with a received or sent message, its items and its commands.
     * @param msg the message to show.
     */
    public static void fillMessageView(MailMessage msg) {
        if (msg == null) {
            return;
        }
        Screen screen = createWindow(55);
        PageBrowser paginator = new PageBrowser(screen);
        paginator.setRenderer(msg);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        final MailMessage _msg = msg;
        final Screen _screen = screen;
        if (_screen != null) {
            try {
                Widget widget;

                if ((widget = (TextWidget) _screen.findWidget(5503)) != null) {
                    String title = _msg.getRecipient();
                    ((TextWidget) widget).setText(title);
                }
                if ((widget = (TextWidget) _screen.findWidget(11298)) != null) {
                    // The widget with id 11298 is disabled unless the message carries flag 32.
                    if (!_msg.hasFlag(32)) {
                        widget.setVisible(false);
                    }
                }
                if ((widget = (TextWidget) _screen.findWidget(5509)) != null) {
                    // Status text is chosen in priority order: flag 1, then 64, then 128, else the
                    // default receive text.
                    if (_msg.hasFlag(1)) {
                        ((TextWidget) widget).setText("Thư đã nhận");
                    } else if (_msg.hasFlag(64)) {
                        ((TextWidget) widget).setText("Thư trả lại");
                    } else if (_msg.hasFlag(128)) {
                        ((TextWidget) widget).setText("Thư xác nhận");
                    } else {
                        ((TextWidget) widget).setText("Nhận thư");
                    }
                }
                if ((widget = (TextWidget) _screen.findWidget(5502)) != null) {
                    if (_msg.hasFlag(1)) {
                        widget.setId(11082);
                    }
                }
                if ((widget = (TextWidget) _screen.findWidget(5510)) != null) {
                    if (_msg.hasFlag(1)) {
                        ((TextWidget) widget).setText("Người nhận:");
                    } else {
                        ((TextWidget) widget).setText("Người gửi:");
                    }
                }

                GridList list;

                if ((list = _screen.getInputCell(5501)) != null) {
                    if (list.selected == null) {
                        list.childById(0);
                    }
                    int count = 0;
                    // Null items are skipped without using a slot, so the shown items stay packed
                    // from the top of the list.
                    for (int i = 0; _msg.attachments != null && i < _msg.attachments.length; i++) {
                        Item3 item = _msg.attachments[i];
                        if (item == null) {
                            continue;
                        }
                        ClipPanel it = (ClipPanel) list.childAt(count++);
                        if (it == null) {
                            continue;
                        }
                        it.setValue(item);
                        // Icon image.
                        BadgeSprite sIcon = (BadgeSprite) it.findByKind(5506);
                        if (sIcon != null) {
                            sIcon.setIndex(item.category, item.quality);
                            // Sets item quantity.
                            if (item.grade > 1) {
                                sIcon.setCount(item.grade);
                            }
                        }
                        // Item name.
                        TextWidget name = (TextWidget) it.findByKind(5507);
                        if (name != null) {
                            String text = item.name;
                            name.setText(text);
                        }
                    }
                    // Rewards and fees are each passed as a three-value array in a fixed order:
                    // knb, leaf, silver.
                    int[] money = new int[]{_msg.knbGift, _msg.leafGift, _msg.silverGift};
                    bindRange(money, (LayoutGroup) _screen.findWidget(5512), true);
                    money = new int[]{_msg.knbFee, _msg.leafFee, _msg.silverFee};
                    bindRange(money, (LayoutGroup) _screen.findWidget(5513), true);

                    // Content.
                    if ((widget = (PagedText) _screen.findWidget(5504)) != null) {
                        String title = _msg.getContent();
                        ((PagedText) widget).setTextAndReset(title);
                    }
                    // Command list.
                    LayoutGroup commandList;
                    if ((commandList = _screen.getInputCell(5511)) != null) {
                        Vector labels = new Vector();
                        Vector cmds = new Vector();
                        if (_msg != null) {
                            // Flag 32 adds an extra command; messages with attachments offer
                            // different commands depending on flag 1, and messages without
                            // attachments get a single command.
                            if (_msg.hasFlag(32)) {
                                labels.addElement(TextTables.getText(58));
                                cmds.addElement(new Integer(11080));
                            }
                            if (_msg.hasAttachmentOrGift()) {
                                if (_msg.hasFlag(1)) {
                                    labels.addElement(TextTables.getText(54));
                                    cmds.addElement(new Integer(11082));
                                } else {
                                    if (_msg.hasFlag(32)) {
                                        labels.addElement(TextTables.getText(76));
                                        cmds.addElement(new Integer(11081));
                                    }
                                    labels.addElement(TextTables.getText(51));
                                    cmds.addElement(new Integer(11083));
                                }
                            } else {
                                labels.addElement(TextTables.getText(52));
                                cmds.addElement(new Integer(11084));
                            }
                        }
                        // Fills the command buttons from the last one; unused buttons are hidden.
                        count = 0;
                        // Buttons are filled from the last index down, so the first command added
                        // lands on the last button and any leftover buttons at the front are made
                        // unfocusable.
                        for (int i = commandList.childCount() - 1; i >= 0; i--) {
                            TextWidget entry;
                            if ((entry = (TextWidget) commandList.childAt(i)) != null) {
                                // The counter only advances when a button is filled, so a null
                                // entry in the command list does not consume a label.
                                if (MathUtil.isOutOfRange(count, labels)) {
                                    entry.setVisible(false);
                                } else {
                                    String str = (String) labels.elementAt(count);
                                    Integer command = (Integer) cmds.elementAt(count);
                                    entry.setText(str);
                                    entry.setValue(command);
                                    count++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        pushWindow(screen);
    
    }

    /**
     * Loads info on the input screen.
     * @param _screen the screen to load info.
     * @param obj the player info.
     * @param isManageMode if <code>true</code>, the first slot of the list is selected.
     */
    public static void applyContact(Screen _screen, Object obj, boolean isManageMode) {
        // Validates.
        if (_screen == null) {
            return;
        }
        // Only Player2 objects are handled; any other object leaves the screen unchanged.
        if (obj != null && obj instanceof Player4) {
            try {
                Player4 fPlayer = (Player4) obj;
                Inventory inventory = fPlayer.inventory;
                if (inventory == null) {
                    return;
                }
                Widget widget;
                // Sets current player.
                LayoutGroup container = _screen.container;
                if (container == null) {
                    return;
                }
                container.setValue(fPlayer);
                // Info panel.
                LayoutGroup itemInfo = (ClipPanel) _screen.findWidget(39);
                // When the screen has no info panel, one is borrowed from a layout 67 screen and
                // its two child widgets are registered on this screen.
                if (itemInfo == null) {
                    itemInfo = (ClipPanel) createWindow(67).findWidget(39);
                    _screen.addWidget(itemInfo);
                    _screen.addWidget(itemInfo.findByKind(41));
                    _screen.addWidget(itemInfo.findByKind(43));
                }
                // The three panels are detached first and then re-attached by the branch that
                // matches the selected tab, so only the matching panels stay visible.
                container.removeItem(itemInfo, false);
                // Item list.
                GridList itemList = _screen.getInputCell(30);
                container.removeItem(itemList, false);
                ClipPanel shopInfo = (ClipPanel) _screen.findWidget(42);
                container.removeItem(shopInfo, false);

                // Loads screen data.
                TextWidget updateInventory = null;
                GridList bannedList;
                String label = null;
                if ((bannedList = (GridList) _screen.findWidget(240)) != null) {
                    bannedList.childById(bannedList.selectedIndex);
                    label = ((TextWidget) bannedList.selected).getText();
                }
                // With no banned list, the tab defaults to the first text entry, which is the
                // player management view.
                if (label == null) {
                    label = TextTables.getText(0);
                }
                TextWidget lbManageOption = (TextWidget) _screen.findWidget(38);
                updateInventory = (TextWidget) _screen.findWidget(43);
                if (lbManageOption != null) {
                    lbManageOption.setVisible(true);
                }
                if (updateInventory != null) {
                    updateInventory.setVisible(true);
                }
                // Manages player.
                if (label.equals(TextTables.getText(0))) {
                    Sprite icon;
                    container.addItem(itemList);
                    if ((widget = (Avatar) _screen.findWidget(33)) != null) {
                        icon = fPlayer.getSprite();
                        ((Avatar) widget).setValue(Sprite.copy(icon, true));
                    }
                    // Updates item list.
                    bindContainer(_screen, fPlayer.inventory);
                    // Updates screen.
                    if (lbManageOption != null) {
                        lbManageOption.setText(TextTables.getText(82));
                        // The manage option is only focusable for the local player's own entry.
                        if (fPlayer != ActionDispatcher2.player) {
                            lbManageOption.setVisible(false);
                        }
                    }
                } // Manages items or npc's
                else if (label.equals(TextTables.getText(117))
                        || label.equals(TextTables.getText(113))
                        || label.equals(TextTables.getText(159))) {
                    // Updates screen.
                    container.addItem(itemInfo);
                    // Chooses the item source.
                    Vector sources = ActionDispatcher2.candidates;
                    // The npc tab shows cached npcs; the other item tabs share the cached item
                    // list.
                    if (label.equals(TextTables.getText(159))) {
                        sources = ActionDispatcher2.decomposeItems;
                    }
                    // Displays item list.
                    LayoutGroup icons;
                    if ((icons = _screen.getInputCell(41)) != null) {
                        int wIcon = icons.childCount();
                        for (int i = 0; i < wIcon; i++) {
                            BadgeSprite sIcon;
                            if ((sIcon = (BadgeSprite) icons.childAt(i)) != null) {
                                Item3 item = null;
                                // Icons beyond the end of the source list get a null item, which
                                // clears the slot.
                                if (!MathUtil.isOutOfRange(i, sources)) {
                                    item = (Item3) sources.elementAt(i);
                                }
                                fillItemSlot(item, sIcon, _screen.hasFlag(8192));
                            }
                        }
                    }
                    if (lbManageOption != null) {
                        if (label.equals(TextTables.getText(117))) {
                            lbManageOption.setText(TextTables.getText(98));
                        } else if (label.equals(TextTables.getText(113))) {
                            lbManageOption.setText(TextTables.getText(113));
                        } else if (label.equals(TextTables.getText(159))) {
                            // Hides title.
                            lbManageOption.setVisible(false);
                        }
                    }
                    if (updateInventory != null) {
                        if (label.equals(TextTables.getText(117))) {
                            updateInventory.setText(TextTables.getText(fPlayer.isSpecial() ? 84 : 83));
                        } else if (label.equals(TextTables.getText(113))) {
                            updateInventory.setText(TextTables.getText(118));
                        } else if (label.equals(TextTables.getText(159))) {
                            updateInventory.setText(TextTables.getText(160));
                        }
                    }
                }
                else if (label.equals(TextTables.getText(114))) {
                    if (lbManageOption != null) {
                        lbManageOption.setText(TextTables.getText(114));
                    }
                }
                container.addItem(shopInfo);
                refreshSlots(_screen, fPlayer);

                // Updates the screen.
                GridList slots;
                if ((slots = (GridList) _screen.findWidget(34)) == null) {
                    return;
                }
                // In manage mode the first slot is selected and its description is shown straight
                // away.
                if (isManageMode) {
                    slots.childById(0);
                    Widget item = slots.childAt(0);
                    showCellInfo(_screen, item);
                } else {    // a refresh names the selected slot's item again ("--" once gone)
                    showCellInfo(_screen, slots.selected);
                }

                if ((widget = (TextWidget) _screen.findWidget(11316)) != null) {
                    if (_screen.hasFlag(8192)) {
                        ((TextWidget) widget).setText("Đóng");
                    } else {
                        ((TextWidget) widget).setText("Tra");
                    }
                }
                _screen.centerRoot();
            } catch (Exception e) {
            }
        }
    }

    private static void updatePageCounter(final Screen _screen, final int delta, boolean forward) {
        try {
            final PagedText pPagedTextView = (PagedText) _screen.findWidget(3);
            // A forward step on the last page switches the screen to page 1 instead of advancing;
            // a delta of 0 only redraws the counter.
            if (delta > 0) {
                if (forward) {
                    if (pPagedTextView.pageIndex + 1 == pPagedTextView.pageCount) {
                        _screen.notifyHandler(0x01);
                        return;
                    }
                }
                pPagedTextView.detachChildren();
            } else if (delta < 0) {
                pPagedTextView.layoutContent();
            }
            final TextWidget lblPage;
            // Update page number
            if ((lblPage = (TextWidget) _screen.findWidget(7)) != null) {
                // update text
                lblPage.setText((pPagedTextView.pageIndex + 1) + "/" + pPagedTextView.pageCount);
            }
        } catch (Exception ex) {
        }
    
    }

    /**
     * Refreshes the inventory slots of the screen.
     * @param _screen the screen holding the slots.
     * @param inventory the inventory to show.
     */
    public static final void bindContainer(Screen _screen, Inventory inventory) {
        // validates
        if (inventory == null) {
            return;
        }
        BadgeSprite sIcon = null;
        Item3 item = null;
        int index = 0;
        Hashtable ht = new Hashtable();
        // Gives a highlight index to each kind held in more than one slot.
        Object rsHighlight;
        // The first pass assigns highlight indexes in slot order to each speed value that appears
        // in more than one slot, for example two items of speed 5 in slots 2 and 9 share index 0;
        // a speed held once gets no entry.
        for (int i = 0; i <= 17; i++) {
            if ((item = inventory.getItem(i)) != null) {
                int speed = item.getDuration();
                int iRelatedMat = inventory.countOf(speed);
                if (iRelatedMat > 1 && ht.get(new Integer(speed)) == null) {
                    ht.put(new Integer(speed), new Integer(index));
                    index++;
                }
            }
        }
        // The second pass fills slots 0 to 17 and applies the shared highlight index; items whose
        // speed is unique get -1.
        for (int i = 0; i <= 17; i++) {
            // Item icon.
            if ((sIcon = (BadgeSprite) _screen.findWidget(i)) != null) {
                item = inventory.getItem(i);
                fillItemSlot(item, sIcon, _screen.hasFlag(8192));
                // Highlight id
                if (item != null) {
                    sIcon.setHighlight(-1);
                    if ((rsHighlight = ht.get(new Integer(item.getDuration()))) != null) {
                        sIcon.setHighlight(((Integer) rsHighlight).intValue());
                    }
                }
            }
        }
        // Marks the item in the last slot once it has expired.
        if ((sIcon = (BadgeSprite) _screen.findWidget(17)) != null) {
            if ((item = inventory.getItem(17)) != null) {
                if ((item.expireTime - System.currentTimeMillis()) <= 0) {
                    sIcon.setShowBadge(true);
                    return;
                }
                sIcon.setShowBadge(false);
            }
        }
    }

    /**
     * Refreshes the slot's icon.
     */
    private static void fillItemSlot(Item3 gItem, BadgeSprite iconSlot, boolean manageMode) {
        // Validates the icon slot.
        if (iconSlot == null) {
            return;
        }
        // Defaults describe an empty slot: no image, no level and a count of zero.
        short imageId = -1;
        byte level = -1;
        short count = 0;
        if (gItem != null) {
            imageId = gItem.category;
            level = gItem.quality;
            // A typeId of 0 or 1 shows no count, so only stacks of two or more display a number.
            if (gItem.grade > 1) {
                count = gItem.grade;
            }
        }
        iconSlot.setIndex(imageId, level);
        iconSlot.setCount(count);
        iconSlot.setValue(gItem);
        boolean skip = false;
        // The badge flag is set for equippable, protected or 0x800-flagged items, and also for a
        // variant whose state is 0, even when the other checks failed.
        if (gItem != null) {
            if (gItem.hasFlag4Or256() || ((gItem.flags & 0x800) > 0) || (gItem.isBound())) {
                skip = true;
            } else {
                skip = false;
            }
        }
        if (gItem instanceof ShopItem && ((ShopItem) gItem).stock == 0) {
            skip = true;
        }
        // Old badges are cleared before new ones are set, so a reused slot never keeps the badges
        // of a previous item.
        iconSlot.clearBadges();
        // enhance
        if (gItem != null && manageMode) {
            if (gItem.enhanceLevel > 0 && gItem.starLevel > 0) {
                // Shows enhance badge.
                iconSlot.setBadge((int) gItem.starLevel, 1);
            }
            if (gItem.enhanceLevel > 0) {
                // Shows socket badge.
                iconSlot.setBadge((int) gItem.enhanceLevel, 0);
            }
        }
        iconSlot.setShowBadge(skip);
    }

    /**
     * Updates the description frame for an item.
     * @param screen the screen to update.
     * @param widget The selected widget.
     */
    public static final void showCellInfo(Screen screen, Widget widget) {
        // Validates.
        if (widget == null) {
            return;
        }
        // Notifies the container's view area.
        if (screen.container != null) {
            Object listener;
            if ((listener = screen.container.getOverlay(0)) != null && listener instanceof ViewBounds) {
                ((ViewBounds) listener).updateBounds(widget);
            }
        }
        // Gets the data of the widget.
        Object data = widget.getValue();
        Widget wItemInfo;
        if ((wItemInfo = screen.findWidget(0x1F)) == null) {
            return;
        }
        // Checks type.
        if (!(wItemInfo instanceof TextWidget)) {
            return;
        }
        TextWidget itemInfo = (TextWidget) wItemInfo;
        if (data == null || !(data instanceof Item3)) {
            itemInfo.setText("--");
        } else {
            Item3 selection = (Item3) data;
            itemInfo.setText(selection.name + TextTables.getText(64)
                    + (selection.grade < 1 ? 1 : (int) selection.grade));
        }

        // The counter decides the follow-up action: 96 refreshes the selection, 41 shows or hides
        // the item info bubble.
        switch (screen.counter) {
            case(96):
                updateSelection(screen, false);
                break;
            case(41): {
                if (screen == null) {
                    return;
                }
                // Shows the selected item's info bubble.
                try {
                    Object popup;
                    if ((popup = screen.container.getOverlay(1)) == null || !(popup instanceof Border)) {
                        return;
                    }
                    Border info = (Border) popup;
                    final GridList itemList;
                    final Widget itemIcon;
                    if ((itemList = screen.getInputCell(4102)) == null
                            || itemList.selected == null) {
                        info.dismiss();
                        return;
                    }
                    if ((itemIcon = itemList.selected) == null || itemIcon.getValue() == null) {
                        info.dismiss();
                        return;
                    }
                    final Item3 selection = (Item3) itemIcon.getValue();
                    // The bubble is only shown for items in category 1 or 2 with positive power;
                    // anything else dismisses it.
                    if ((selection.getKind() != 2 && selection.getKind() != 1) || selection.weight <= 0) {
                        info.dismiss();
                        return;
                    }
                    final Sprite icon = Player4.iconFor(ActionDispatcher2.player, selection);
                    Widget first;
                    int x = (first = itemList.childAt(0)).getScreenX();
                    int y = first.getScreenY();
                    // When the selected icon sits left of the screen centre, the bubble is moved
                    // to the right edge so it does not cover the selection.
                    if (itemIcon.getScreenX() < GameCanvas.halfWidth) {
                        x = GameCanvas.width;
                    }
                    info.show(x, y, icon);
                    return;
                } catch (Exception ex) {
                    // Any failure while building the bubble leaves it as it was and ends the
                    // switch.
                    break;
                }
            }
            default:
                break;
        }
    }

    public static String getInfoText(Screen screen, int kind, boolean isAssign) {
        Widget object = screen.findWidget(kind);
        // An empty string is returned when the widget has no data or its data is neither a String
        // nor an Integer.
        String val = "";
        if (object != null && object.getValue() != null) {
            // Gets the data.
            Object data;
            if ((data = object.getValue()) instanceof String) {
                val = (String) object.getValue();
            } else if (data instanceof Integer) {
                val = ((Integer) object.getValue()).intValue() + "";
            }
        }
        // With isAssign set, the text read is also written back into a Label or PagedTextView.
        if (val != null && isAssign) {
            if ((object instanceof TextWidget)) {
                ((TextWidget) object).setText(val);
            }
            if ((object instanceof PagedText)) {
                ((PagedText) object).setTextAndReset(val);
            }
        }
        return val;
    }

    public static void refreshView(Screen info, Player4 player) {
        // A refresh rebuilds the dialog without resetting the slot selection.
        applyContact(info, player, false);
    }

    /**
     * Fills the slot list of the selected tab (0 or 1) from the player's slot values
     * and refreshes the stat labels.
     */
    public static void refreshSlots(Screen screen, Player4 player) {
        GridList list = (GridList) screen.findWidget(32);
        if (list == null)
            return;
        // Only tab 0 or 1 is handled. Any other index leaves the slots as they are.
        int tab = list.selectedIndex;
        if (tab < 0 || tab >= 2) {
            return;
        }
        list.childById(list.selectedIndex);
        LayoutGroup slotList = (GridList) screen.findWidget(34);
        if (slotList == null) {
            return;
        }
        // Each tab's slot values start 30 entries further on.
        int baseIndex = 30 + tab * 30;
        for (int i = 0; i < slotList.childCount(); i++) {
            BadgeSprite slot = (BadgeSprite) slotList.childAt(i);
            Item3 itemCode = player.inventory.getItem(baseIndex + i);
            // Flag 8192 is read on each pass through the loop, but the same value is passed to
            // every slot.
            fillItemSlot(itemCode, slot, screen.hasFlag(8192));
        }
        // The stat labels are refreshed after the slots are filled. titleSwitch is false here, so
        // labels 907 to 909 are the ones used.
        applyStyle(screen, player, false);
    }

    /**
     * Writes the player's stats into the screen's labels. With titleSwitch the
     * labels 954-956 are used instead of 907-909.
     */
    public static void applyStyle(Screen screen, Player4 player, boolean titleSwitch) {
        if (screen == null || player == null) {
            return;
        }
        int idxBg = 909;
        int idxMajor = 907;
        int idxMinor = 908;
        if (titleSwitch) {
            idxBg = 956;
            idxMajor = 954;
            idxMinor = 955;
        }
        LayoutGroup themePanel = null;
        // Screens 68 and 207 show the stats in a panel chosen by the selected entry.
        boolean specialMode = screen.counter == 68 || screen.counter == 207;
        // In screens 68 and 207, a missing list 240 or a missing selected entry ends the method.
        // Nothing is written, not even labels 960 to 965.
        if (specialMode) {
            GridList list = screen.getInputCell(240);
            if (list == null) {
                return;
            }
            TextWidget sel = (TextWidget) list.selected;
            if (sel == null) {
                return;
            }
            boolean themeRequested = screen.hasFlag(1024);
            String itemName = sel.getText();
            // The selected entry is matched by its displayed text against the strings 62, 114 and
            // 115. Any other text leaves themePanel null, so the screen's own labels are used.
            if (itemName.equals(TextTables.getText(62))) {
                if (themeRequested) {
                    themePanel = (LayoutGroup) screen.findWidget(20709);
                } else {
                    themePanel = (LayoutGroup) screen.findWidget(20710);
                }
            } else if (itemName.equals(TextTables.getText(114))) {
                themePanel = (LayoutGroup) screen.findWidget(20710);
                // Entry 114 fills group 45 as well as panel 20710.
                fillStatLabels((LayoutGroup) screen.findWidget(45), player, idxMajor, idxMinor, idxBg);
            } else if (itemName.equals(TextTables.getText(115))) {
                themePanel = (LayoutGroup) screen.findWidget(20711);
            }
            if (themePanel != null) {
                fillStatLabels(themePanel, player, idxMajor, idxMinor, idxBg);
            }
        }
        // Without such a panel the stats go to the screen's own labels.
        if (themePanel == null) {
            TextWidget major = (TextWidget) screen.findWidget(idxMajor);
            if (major != null)
                major.setText(MathUtil.formatNumber(player.getStat(11), 1));
            TextWidget minor = (TextWidget) screen.findWidget(idxMinor);
            if (minor != null)
                minor.setText(MathUtil.formatNumber(player.getStat(12), 1));
            TextWidget rank = (TextWidget) screen.findWidget(idxBg);
            if (rank != null) {
                rank.setText(MathUtil.formatNumber(player.getStat(13), 1));
            }
        }
        TextWidget attr1 = (TextWidget) screen.findWidget(960);
        if (attr1 != null)
            attr1.setText(MathUtil.formatNumber(player.getStat(68), 1));
        TextWidget attr2 = (TextWidget) screen.findWidget(963);
        if (attr2 != null)
            attr2.setText(MathUtil.formatNumber(player.honorPoints, 1));
        TextWidget attr3 = (TextWidget) screen.findWidget(965);
        if (attr3 != null) {
            attr3.setText(MathUtil.formatNumber(player.goods, 1));
        }
    }

    private static final void fillStatLabels(LayoutGroup themePanel, Player4 player, int majorId, int minorId, int rankId) {
        if (themePanel == null) {
            return;
        }
        // Labels are looked up by kind among the panel's children, not by screen-wide id, so each
        // panel keeps its own copy of ids 907 to 909 or 954 to 956.
        TextWidget label = (TextWidget) themePanel.findByKind(majorId);
        if (label != null)
            label.setText(MathUtil.formatNumber(player.getStat(11), 1));
        label = (TextWidget) themePanel.findByKind(minorId);
        if (label != null)
            label.setText(MathUtil.formatNumber(player.getStat(12), 1));
        label = (TextWidget) themePanel.findByKind(rankId);
        if (label != null)
            label.setText(MathUtil.formatNumber(player.getStat(13), 1));
    }

    public static void bindItemInfo(Screen screen, PlayerProfile profile, boolean isRole) {
        if (screen == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        try {
            // First visit to one's own card: show a hint once and remember that it was shown.
            if (isRole && ActionDispatcher2.hasFlag(131072) && !SaveData.isChannelOn(1)) {
                if (profile.accountId == ActionDispatcher2.getPlayerId()) {
                    SaveData.setChannelOn(true, 1);
                    SaveData.save();
                    Widget professionLabel = screen.findWidget(11143);
                    if (professionLabel != null) {
                        // The bubble is anchored at the horizontal center of the top edge of label
                        // 11143, in absolute coordinates.
                        final int offX = professionLabel.getScreenX() + (professionLabel.getWidth() / 2);
                        final int offY = professionLabel.getScreenY();
                        Border tip = new Border(1);
                        tip.showHint("Nhấn đâyCó thể trực tiếp vào thành "
                                , offX, offY, 4);
                        screen.container.addListener(tip);
                        Widget markVietBun = screen.findWidget(998);
                        if (markVietBun != null) {
                            markVietBun.setVisible(false);
                        }
                        // Every step is inside a try block whose catch is empty. If any step
                        // throws, all remaining labels are skipped without any error being
                        // reported.
                        screen.getWindowData().setFlag(true, 16);
                    }
                }
            }
            TextWidget role_attr_1 = (TextWidget) screen.findWidget(1);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.displayName);
            }
            role_attr_1 = (TextWidget) screen.findWidget(3);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.title);
            }
            role_attr_1 = (TextWidget) screen.findWidget(4);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.description);
            }
            role_attr_1 = (TextWidget) screen.findWidget(5);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.rank);
            }
            role_attr_1 = (TextWidget) screen.findWidget(6);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.rank);
            }
            role_attr_1 = (TextWidget) screen.findWidget(7);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.signature);
            }
            role_attr_1 = (TextWidget) screen.findWidget(8);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.bonus);
            }
            Avatar gauge = (Avatar) screen.findWidget(9);
            if (gauge != null) {
                gauge.setValue(profile.getPosition());
            }
            PagedText text = (PagedText) screen.findWidget(10);
            if (text != null) {
                text.setTextAndReset(profile.description);
            }
            role_attr_1 = (TextWidget) screen.findWidget(13);
            if (role_attr_1 != null) {
                // An empty relation is shown as "Không".
                role_attr_1.setText(MathUtil.isEmpty(profile.motto)
                        ? "Không" : profile.motto);
            }
            role_attr_1 = (TextWidget) screen.findWidget(14);
            if (role_attr_1 != null) {
                role_attr_1.setText(MathUtil.isEmpty(profile.guild)
                        ? "Không" : profile.guild);
            }
            role_attr_1 = (TextWidget) screen.findWidget(15);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.gold);
            }
            role_attr_1 = (TextWidget) screen.findWidget(16);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.silver);
            }
            role_attr_1 = (TextWidget) screen.findWidget(17);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.coins);
            }
            // Only the owner can use these buttons.
            boolean setted = profile.accountId == ActionDispatcher2
                    .getPlayerId();
            Widget btn = (TextWidget) screen.findWidget(11140);
            if (btn != null)
                btn.setVisible(setted);
            btn = (TextWidget) screen.findWidget(11141);
            if (btn != null)
                btn.setVisible(setted);
            btn = (TextWidget) screen.findWidget(11142);
            if (btn != null)
                btn.setVisible(setted);

        } catch (Exception ex) {
        }
    }

    /**
     * Refreshes the nation panel for the selected tab. With forceupadte the tab's page
     * is swapped into the container first, and created when it is missing.
     */
    public static void bindUnitDetails(Screen ms, Nation national, boolean forceupadte) {
        if (ms == null) {
            return;
        }
        try {
            LayoutGroup g = ms.container;
            if (forceupadte) {
                // The five tab pages are all detached before one is attached again, so only the
                // selected page stays in the container. The false argument is passed on to
                // removeChild unchanged.
                g.removeItem(ms.findWidget(7401), false);
                g.removeItem(ms.findWidget(7901), false);
                g.removeItem(ms.findWidget(7501), false);
                g.removeItem(ms.findWidget(7701), false);
                g.removeItem(ms.findWidget(10509), false);
            }
            GridList nav = ms.getInputCell(7402);
            int view = 7403;
            // With no nav list or no selected entry, the view falls back to 7403, the general
            // page.
            if (nav != null && nav.selected != null) {
                view = nav.selected.getId();
            }
            if (forceupadte) {
                switch (view) {
                    case 7403:
                        g.addItem(ms.findWidget(7401));
                        break;
                    case 7405:
                        Widget target = ms.findWidget(7701);

                        if (target == null) {
                            // If the page for this tab has not been built yet, the matching screen
                            // is created and passed to fireItemAction. The page is then expected
                            // to be found by its id. Cases 7403, 7405, 7404 and 7407 look the id
                            // up again right away. Case 7406 stores the new lookup in target
                            // first.
                            Screen tmp = Screen.createWindow(77);
                            ms.copyCells(tmp);
                        }
                        g.addItem(ms.findWidget(7701));
                        break;
                    case 7404:
                        target = ms.findWidget(7501);
                        if (target == null) {
                            Screen tmp = Screen.createWindow(75);
                            ms.copyCells(tmp);
                        }
                        g.addItem(ms.findWidget(7501));
                        break;
                    case 7407:
                        target = ms.findWidget(7901);
                        if (target == null) {
                            Screen tmp = Screen.createWindow(78);
                            ms.copyCells(tmp);
                        }
                        g.addItem(ms.findWidget(7901));
                        break;
                    case 7406:
                        target = ms.findWidget(10509);
                        if (target == null) {
                            Screen tmp = Screen.createWindow(105);
                            ms.copyCells(tmp);
                            target = ms.findWidget(10509);
                        }
                        g.addItem(target);
                        break;
                }
                // Relayout runs only after a page swap. A plain refresh keeps the current layout.
                g.updateAll();
            }

            switch (view) {
                case 7403: {
                    TextWidget label = (TextWidget) ms.findWidget(7408);
                    if (label != null)
                        label.setText(national.name);
                    // Rank is shown one-based.
                    label = (TextWidget) ms.findWidget(7409);
                    if (label != null) {
                        label.setText(ScreenUtil.fillPlaceholder(
                                TextTables.getText(177),
                                new StringBuffer().append(national.level + 1)
                                        .append("").toString()));
                    }
                    label = (TextWidget) ms.findWidget(7410);
                    if (label != null)
                        label.setText(national.motto);
                    label = (TextWidget) ms.findWidget(7411);
                    if (label != null)
                        label.setText(national.getAllianceName());
                    label = (TextWidget) ms.findWidget(7412);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.militaryPower)
                                .toString());
                    label = (TextWidget) ms.findWidget(7413);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.prestige)
                                .append(" / ")
                                .append(national.population)
                                .toString());
                    label = (TextWidget) ms.findWidget(7435);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.grade)
                                .append("")
                                .toString());
                    label = (TextWidget) ms.findWidget(7414);
                    if (label != null)
                        label.setText(new StringBuffer().append("").append(national.level)
                                .toString());
                    label = (TextWidget) ms.findWidget(7415);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.era)
                                .append("%")
                                .toString());
                    label = (TextWidget) ms.findWidget(7451);
                    if (label != null) {
                        // Percentage of the level, rounded half up; any nonzero result shows at least 1.
                        int value = (short) national.era * national.level;
                        if (value >= 100) {
                            // When value is at least 100, the "!= 0" test can never change the
                            // result, because a remainder of at least 50 is never zero. Rounding
                            // is half up, so a remainder of 49 rounds down.
                            if ((value % 100) >= 50 && (value % 100) != 0)
                                value = (value / 100) + 1;
                            else
                                value /= 100;
                        } else if (value != 0)
                            value = 1;
                        label.setText(String.valueOf(value));
                    }
                    label = (TextWidget) ms.findWidget(7416);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.attack).toString());
                    label = (TextWidget) ms.findWidget(7417);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.defense)
                                .append("/").append(national.capacity)
                                .toString());
                    label = (TextWidget) ms.findWidget(7450);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.decreeCount)
                                .append("").toString());
                    label = (TextWidget) ms.findWidget(7418);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.buildQueue)
                                .toString());
                    label = (TextWidget) ms.findWidget(7420);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.capital)
                                .append("%").toString());

                    label = (TextWidget) ms.findWidget(7421);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.iron, 1));
                    }
                    label = (TextWidget) ms.findWidget(7422);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.gold, 1));
                    }
                    label = (TextWidget) ms.findWidget(7423);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.food, 1));
                    }
                    label = (TextWidget) ms.findWidget(7448);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.wood, 1));
                    }
                    label = (TextWidget) ms.findWidget(7424);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.stone, 1));
                    }
                    label = (TextWidget) ms.findWidget(7425);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.iron, 1));
                    }
                    label = (TextWidget) ms.findWidget(7426);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.gems, 1));
                    }
                    label = (TextWidget) ms.findWidget(7427);
                    if (label != null) {
                        label.setText(MathUtil.formatNumber(national.bond, 1));
                    }
                    PagedText text = (PagedText) ms.findWidget(7428);
                    if (text != null) {
                        text.setTextAndReset(national.proclamation);
                    }
                    label = (TextWidget) ms.findWidget(7429);
                    if (label != null) {
                        label.setVisible(national.canDeclare((MapObject) ActionDispatcher2.player));
                    }
                    label = (TextWidget) ms.findWidget(7431);
                    if (label != null) {
                        // Only the nation's leader gets the G.Nhập text and command 7447 on label
                        // 7431. For anyone else the label keeps its earlier text and command.
                        boolean tempbo = national.nationId == ActionDispatcher2.player
                                .getObjectId();
                        if (tempbo) {
                            label.setText("G.Nhập");
                            label.setValue(7447);
                        }
                    }
                    break;
                }
                case 7405:
                    bindList(ms, national, forceupadte);
                    break;
                case 7404:
                    bindLists(ms, national);
                    break;
                case 7407:
                    refreshNation(ms, national, forceupadte);
                    break;
                case 7406:
                    bindEntries(ms, national);
                    break;
            }
            if (nav != null) {
                // The nav selection is set again to the shown view, so the highlight matches the
                // page even after the fallback to 7403.
                nav.setSelectedCell(nav.findByKind(view));
            }
        } catch (Exception ex) {
        }
    }

    private static void bindEntries(Screen ms, Nation national) {
        if (ms == null || national == null) {
            return;
        }
        Player4 player = ActionDispatcher2.player;

        TextWidget label = (TextWidget) ms.findWidget(10503);
        if (label != null)
            label.setVisible(national.canAssist(player));

        GridList entrylist = ms.getInputCell(10504);
        if (entrylist == null)
            return;
        entrylist.clearItems();

        LayoutGroup g = (LayoutGroup) ms.findWidget(10505);
        if (g == null) {
            return;
        }

        // Each alliance entry is an int array that is taken to hold at least two values: data[0]
        // is a building code and data[1] is a count, shown as "name(count)". Null entries are
        // skipped.
        for (int i = 0; i < national.upgrades.size(); i++) {
            int[] data = (int[]) national.upgrades.elementAt(i);
            if (data == null) {
                continue;
            }
            // Every row is a copy of template 10505 that carries its own data. The template itself
            // is never added to the list.
            LayoutGroup filter = (LayoutGroup) g.duplicate();
            filter.setValue(data);

            if ((label = (TextWidget) filter
                    .findByKind(10507)) != null) {
                label.setText(new StringBuffer().append(
                        GameData
                                .getBuildingCostName(data[0])).append("(")
                        .append(data[1]).append(")").toString());
            }
            if ((label = (TextWidget) filter
                    .findByKind(10508)) != null) {
                label.setVisible(national.canOrganize(player));
            }
            entrylist.addItem(filter);
        }
        entrylist.updateAll();
        // When nothing is selected after the rebuild, the list is set to index 0.
        if (entrylist.selected == null) {
            entrylist.childById(0);
        }

        label = (TextWidget) ms.findWidget(10506);
        if (label != null) {
            label.setText(ScreenUtil.fillPlaceholder("Điểm n.vụ: %U",
                    new StringBuffer().append(national.recruitCount)
                            .append("/").append(national.mobilization)
                            .toString()));
        }

    }

    public static void bindLists(Screen ms, Nation national) {
        // The denominator adds defenseCount to the built sites. Example: 3 built and 2 defense
        // give "3/5".
        int earned = national.countBuilt();
        int defend = national.land + earned;

        Player4 player = ActionDispatcher2.player;
        GridList list = (GridList) ms.findWidget(7504);
        ClipPanel item = (ClipPanel) ms
                .findWidget(7505);
        if (list != null && item != null) {
            // The scroll offset is saved before the list is reset, and scrollBy with the negative
            // of that offset is applied after the relayout. This keeps the view where it was
            // across the rebuild.
            int nHeight = 0;
            if (list.getScroller() != null) {
                nHeight = list.getScroller().getOffset();
            }
            list.clearItems();

            ClipPanel row;
            for (int i = 0; i < national.getLevelCount(); i++) {
                int flag = national.getLevel(i, 0);
                int state = national.getLevel(i, 1);
                boolean elect = Nation.isRemovable(flag, state);
                row = (ClipPanel) item.duplicate();
                TextWidget label = (TextWidget) row.findByKind(7506);
                if (label != null) {
                    label.setText(Nation.levelText(flag, state));
                }
                label = (TextWidget) row
                        .findByKind(7507);
                if (label != null) {
                    label.setVisible(elect && national.isSupremeLeader(player));
                }
                label = (TextWidget) row.findByKind(7508);
                if (label != null) {
                    // A state of zero or less shows text 142. Any other state shows text 140.
                    if (state <= 0) {
                        label.setText(TextTables.getText(142));
                    } else {
                        label.setText(TextTables.getText(140));
                    }
                    label.setVisible(national.canAdminister(player));
                }
                list.addItem(row);
            }
            list.updateAll();
            if (list.selected == null) {
                list.childById(0);
            }
            list.scrollByOffset(0, -nHeight);
        }
        TextWidget label = (TextWidget) ms.findWidget(7502);
        if (label != null) {
            label.setText(new StringBuffer().append(national.buildQueue)
                    .append("").toString());
        }

        label = (TextWidget) ms.findWidget(7503);
        if (label != null) {
            label.setText(new StringBuffer().append(earned).append("/")
                    .append(defend).toString());
        }
    }

    public static void bindDetail(Screen ms, Nation national) {
        if (national == null) {
            return;
        }

        try {
            GridList list = ms.getInputCell(7602);
            if (list == null) {
                return;
            }
            LayoutGroup acceptSign = (LayoutGroup) ms.findWidget(7603);
            if (acceptSign == null) {
                return;
            }

            LayoutGroup applySign = (LayoutGroup) ms.findWidget(7604);
            if (applySign == null) {
                return;
            }
            LayoutGroup itembg = (LayoutGroup) ms
                    .findWidget(7605);

            if (itembg == null) {
                return;
            }

            int nHeight = 0;
            if (list.getScroller() != null) {
                nHeight = list.getScroller().getOffset();
            }

            list.clearItems();
            // The list order is: header 7603, request rows, header 7604, invitation rows. The
            // header groups are reused as they are, not copied.
            list.addItem(acceptSign);

            bindItems(ms, list, itembg, national.treaties, national);
            list.addItem(applySign);
            bindItems(ms, list, itembg, national.pacts, national);
            list.updateAll();
            if (list.selected == null) {
                list.childById(0);
            }
            list.scrollByOffset(0, -nHeight);

        } catch (Exception ex) {
        }
    }

    private static void bindItems(Screen ms, GridList list, LayoutGroup row, Vector data, Nation nation) {
        Player4 player = ActionDispatcher2.player;
        byte navtype = ms.kind;
        for (int i = 0; data != null && i < data.size(); i++) {
            GuildRole r = (GuildRole) data.elementAt(i);
            if (r == null) {
                continue;
            }
            Mission qst = r.getKind();
            if (qst == null) {
                continue;
            }
            // In edit mode, quests already flagged for the player are left out.
            if (navtype == 2
                    && nation.open) {
                if (Mission.hasFlagBit(player, qst.getQuestId()))
                    continue;
            }

            LayoutGroup filter = (LayoutGroup) row.duplicate();
            filter.setValue(r);
            TextWidget label = (TextWidget) filter
                    .findByKind(7606);
            if (label != null) {
                label.setText(new StringBuffer().append(qst.title).append("(")
                        .append(r.mode).append(")").toString());
            }
            // This line runs even when label 7606 was not found, so the row template must contain
            // a child of kind 7606 whenever counter is 76.
            if (ms.counter == 76) {
                label.setStyle(qst.getStatus(player), 1024);
            }

            label = (TextWidget) filter
                    .findByKind(7607);
            if (label != null) {
                label.setText(r.formatLimit());
            }
            label = (TextWidget) filter
                    .findByKind(7608);
            if (label != null) {
                label.setValue(r);
                if (navtype == 2
                        && nation.open) {
                    label.setText("Thao tác");
                } else {
                    label.setText("Xem");
                }
            }
            list.addItem(filter);
        }
    }

    public static void bindList(Screen screen, Nation nation, boolean manual) {
        if (nation == null) {
            return;
        }
        // Mode 3 (the applicants, set by tab 7721) switches which header line is enabled and which
        // row template is used.
        boolean first = nation.mode == 3;
        ClipPanel row = null;
        if (manual) {
            Widget tmp = (ClipPanel) screen
                    .findWidget(7716);
            if (tmp != null) {
                tmp.setVisible(!first);
            }
            tmp = (ClipPanel) screen
                    .findWidget(7717);
            if (tmp != null) {
                tmp.setVisible(first);
            }

            if (first) {
                row = (ClipPanel) screen
                        .findWidget(7704);
            } else {
                row = (ClipPanel) screen
                        .findWidget(7703);
            }
        }
        GridList scoller = (GridList) screen
                .findWidget(7702);
        if (scoller == null) {
            return;
        }

        // row stays null unless manual is set, so the row template is then set to null.
        scoller.fillWith(row);

        PageBrowser pager = screen.getWindowData();
        if (pager == null) {
            return;
        }

        // One page holds as many members as the list has rows. Rows past the end of members, and
        // members with flag 64, get null data.
        pager.setPerPage(scoller.childCount());
        pager.setFlag(false, 4);

        Vector members = nation.members;
        if (members == null)
            return;
        for (int i = 0; i < scoller.childCount(); i++) {
            Player2 data = null;
            if (!MathUtil.isOutOfRange(i, members)) {
                data = (Player2) members.elementAt(i);
                // Members with flag 64 are hidden by binding null to their row.
                if (data.hasFlag(64)) {
                    data = null;
                }
            }
            LayoutGroup entry;
            if ((entry = (LayoutGroup) scoller.childAt(i)) != null) {
                entry.setValue(data);
                bindUnitRow(entry, data, -1);
            }
        }

        if (scoller.selected == null) {
            scoller.childById(0);
        }
        TextWidget l = (TextWidget) screen
                .findWidget(7713);
        if (l != null) {
            l.setText(ScreenUtil.fillPlaceholder("%U người",
                    new StringBuffer().append(pager.getTotal())
                            .append("").toString()));
        }
        l = (TextWidget) screen
                .findWidget(7715);
        if (l != null) {
            String s = "Lọc";
            // A status of zero or less keeps the text "Lọc". A positive status is used directly as
            // an index into rankNames.
            if (nation.formation > 0)
                s = GameData.rankNames[nation.formation];
            l.setText(s);
        }

        GridList tabs = screen.getInputCell(7724);
        if (tabs != null) {
            // The tab list is set to the member mode.
            tabs.childById(nation.mode);
        }

        // Without authority the 7721 tab is disabled.
        Widget tab;
        if (!nation.canAssist(ActionDispatcher2.player)) {
            if ((tabs != null)
                    && ((tab = tabs
                            .findByKind(7721)) != null)) {
                tab.setVisible(false);
            }
        }
    }

    /**
     * Fills the nation detail view. With rebuild set, the book list is rebuilt from the template
     * row; the summary labels below are refreshed on every call.
     */
    public static void refreshNation(Screen screen, Nation nation, boolean rebuild) {
        TextWidget label;
        if (rebuild) {
            GridList list = (GridList) screen.findWidget(7907);
            ClipPanel template = (ClipPanel) screen.findWidget(7908);
            if (list != null && template != null) {
                // Rows are rebuilt from scratch, so the scroll bar goes back to the top to stay
                // within the new content.
                list.clearItems();
                if (list.getScroller() != null) {
                    list.getScroller().setValue(0);
                }

                // Entries in nation.cooldowns are matched to book ids by index. A book with no
                // cooldown entry shows as available and has no time label.
                byte[] bookIds = Nation.sequence();

                for (int index = 0; index < bookIds.length; ++index) {
                    // Each row is a copy of the hidden template (7908). The template itself is
                    // never added, so it stays reusable for later rebuilds.
                    ClipPanel row = (ClipPanel) template.duplicate();
                    if ((label = (TextWidget) row.findByKind(7909)) != null) {
                        label.setText(GameData.getCountryBookName(bookIds[index]));
                    }

                    Object[] cooldown = null;
                    boolean recovering = false;
                    if (nation.perkSlots != null && index >= 0 && index < nation.perkSlots.length && nation.perkSlots[index][0] != null) {
                        cooldown = nation.perkSlots[index];
                        // A cooldown entry holds a Boolean at [0] (recovering or not) and an
                        // Integer duration at [1]. Other types fail the cast and throw out of this
                        // method.
                        recovering = (Boolean) cooldown[0];
                    }

                    TextWidget stateLabel;
                    if ((stateLabel = (TextWidget) row.findByKind(7910)) != null) {
                        stateLabel.setText(recovering ? "Đang hồi" : "Làm");
                    }

                    TextWidget timeLabel;
                    if ((timeLabel = (TextWidget) row.findByKind(7911)) != null) {
                        // The time label is shown only when a cooldown entry exists for this book.
                        timeLabel.setVisible(cooldown != null);
                        if (cooldown != null) {
                            String duration;
                            duration = ScreenUtil.formatDuration((Integer) cooldown[1], true);
                            timeLabel.setText(recovering ? ScreenUtil.fillPlaceholder("Còn lại %U", duration) : ScreenUtil.fillPlaceholder("%U hồi", duration));
                        }
                    }

                    // Each row carries its recovering flag so a later selection can tell whether
                    // the book is available.
                    row.setValue(new Boolean(recovering));
                    list.addItem(row);
                }

                list.updateAll();
                // With nothing selected, the list's minimum width is reset to 0. The same step
                // follows every list refresh in this class.
                if (list.selected == null) {
                    list.childById(0);
                }
            }
        }

        if ((label = (TextWidget) screen.findWidget(7912)) != null) {
            label.setText(new StringBuffer().append(nation.wealth).append("%").toString());
        }

        if ((label = (TextWidget) screen.findWidget(7435)) != null) {
            label.setText(new StringBuffer().append(nation.grade).append("").toString());
        }

        if ((label = (TextWidget) screen.findWidget(7913)) != null) {
            label.setText(new StringBuffer().append("").append(nation.morale).toString());
        }

        if ((label = (TextWidget) screen.findWidget(7914)) != null) {
            label.setText(new StringBuffer().append("").append(nation.food).toString());
        }

        if ((label = (TextWidget) screen.findWidget(7903)) != null) {
            // A label that has offsets works as an on/off indicator; any other label shows a text
            // mark instead.
            if (label.getRowEnd() != null) {
                label.setFocused(nation.allied);
            } else {
                label.setText(ActionDispatcher2.paused ? "X" : "");
            }
        }

        if ((label = (TextWidget) screen.findWidget(7902)) != null) {
            // A value of zero or below means the action is available now. Otherwise the day count
            // goes into the placeholder.
            label.setText(nation.age <= 0 ? "Có thể thực hiện" : ScreenUtil.fillPlaceholder("%U ngày hồi", "" + nation.age));
        }

    }

    /**
     * Refreshes the tabbed nation screen. With rebuild set, the three tab panels are detached and
     * only the active tab's panel is attached again. Any exception is swallowed, so the screen may
     * be left partly updated.
     */
    public static void refreshScreen(Screen screen, Nation nation, boolean rebuild) {
        if (screen == null) {
            return;
        }

        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }

            PlayerProfile loader = paginator.getSorter();
            LayoutGroup container = screen.container;
            if (rebuild) {
                // Panels are detached before the active one is added back, so at most one tab
                // panel is in the container at a time.
                container.removeItem(screen.findWidget(19), false);
                container.removeItem(screen.findWidget(7445), false);
                container.removeItem(screen.findWidget(8001), false);
            }

            GridList tabs;
            // Tab 7443 is the default when the tab list is missing or has no selection.
            int tab = 7443;
            if ((tabs = screen.getInputCell(7442)) != null && tabs.selected != null) {
                tab = tabs.selected.getId();
            }

            if (rebuild) {
                Widget panel;
                switch (tab) {
                    case 7443:
                        container.addItem(screen.findWidget(7445));
                        break;
                    case 7444:
                        if ((panel = screen.findWidget(8001)) == null) {
                            // The panel for this tab is built lazily from screen 80 the first time
                            // it is needed, then looked up again by id.
                            screen.copyCells(createWindow(80));
                        }

                        container.addItem(screen.findWidget(8001));
                        break;
                    case 7449:
                        if ((panel = screen.findWidget(19)) == null) {
                            // Screen 63 supplies panel 19 on first use, and the lookup is repeated
                            // so that panel refers to the new widget.
                            screen.copyCells(createWindow(63));
                            panel = screen.findWidget(19);
                        }

                        // Panel 19 is attached only when the paginator has a loader, because
                        // bindCard needs one to fill it.
                        if (loader != null) {
                            container.addItem(panel);
                        }
                }

                container.updateAll();
            }
            switch (tab) {
                case 7443:
                    TextWidget label;
                    Widget widget;
                    if (nation != null) {
                        if ((widget = screen.findWidget(7438)) != null) {
                            LayoutGroup infoPanel;
                            // Widget 7438 is moved into the info panel once. The kind check stops
                            // it from being added twice on later refreshes.
                            if ((infoPanel = (LayoutGroup) screen.findWidget(7445)) != null && infoPanel.findByKind(7438) == null) {
                                infoPanel.addItem(widget);
                                infoPanel.updateAll();
                            }

                            // Bankrupt nations show 7438 and hide 7436 and 7437. Solvent nations
                            // get the opposite.
                            widget.setVisible(nation.isGhost());
                        }

                        if ((widget = screen.findWidget(7436)) != null) {
                            widget.setVisible(!nation.isGhost());
                        }

                        if ((widget = screen.findWidget(7437)) != null) {
                            widget.setVisible(!nation.isGhost());
                        }

                        if (nation.isGhost()) {
                            if ((label = (TextWidget) screen.findWidget(7446)) != null && nation.name != null) {
                                label.setText(nation.name);
                            }
                        } else {
                            if ((widget = screen.findWidget(7432)) != null) {
                                // This widget is shown only when the war state equals 2.
                                widget.setVisible(nation.getWarState() == 2);
                            }

                            if ((label = (TextWidget) screen.findWidget(7408)) != null) {
                                // Rank is stored from zero and shown from one, so rank 0 displays
                                // as 1 inside the text-177 placeholder.
                                label.setText(new StringBuffer().append(nation.name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), "" + (nation.level + 1))).append(")").toString());
                            }

                            // When the nation has no leader, the current player's name and fame
                            // are shown instead.
                            Player4 leader = ActionDispatcher2.player;
                            if (nation.player != null) {
                                leader = nation.player;
                            }

                            if ((label = (TextWidget) screen.findWidget(7434)) != null) {
                                label.setText(leader.getName());
                            }

                            if ((label = (TextWidget) screen.findWidget(7433)) != null) {
                                label.setText("" + leader.range);
                            }

                            if ((label = (TextWidget) screen.findWidget(7435)) != null) {
                                label.setText("" + nation.grade);
                            }

                            if ((label = (TextWidget) screen.findWidget(7420)) != null) {
                                label.setText(new StringBuffer().append(nation.capital).append("%").toString());
                            }

                            PagedText description;
                            if ((description = (PagedText) screen.findWidget(7428)) != null) {
                                description.setTextAndReset(nation.proclamation);
                            }
                        }
                    }
                    break;
                case 7444:
                    showWarMenu(screen, nation);
                    break;
                case 7449:
                    bindItemInfo(screen, loader, rebuild);
            }

            // The tab is selected again at the end so the list highlight matches the tab that was
            // drawn.
            if (tabs != null) {
                tabs.setSelectedCell(tabs.findByKind(tab));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills the opponent slots of tab 7444. A slot with no matching opponent stays in the list but
     * is hidden, and its text is left unchanged.
     */
    public static void showWarMenu(Screen screen, Nation nation) {
        byte kind = screen.kind;
        if (nation == null) {
            return;
        }

        GridList list = (GridList) screen.findWidget(8009);
        ClipPanel template = (ClipPanel) screen.findWidget(8008);
        if (list == null) {
            return;
        }

        // The template and page count are set before the opponent check, so paging stays correct
        // even when there are no opponents.
        list.fillWith(template);
        PageBrowser paginator;
        if ((paginator = screen.getWindowData()) != null) {
            paginator.setPerPage(list.childCount());
        }

        Vector opponents;
        if ((opponents = nation.rivals) == null) {
            return;
        }

        TextWidget roundLabel;
        if ((roundLabel = (TextWidget) screen.findWidget(8003)) != null) {
            roundLabel.setText(GameData.getBuildingName((int) nation.type));
        }

        for (int index = 0; index < list.childCount(); ++index) {
            LayoutGroup slot;
            if ((slot = (LayoutGroup) list.childAt(index)) != null) {
                Nation opponent = null;
                // Slots past the end of the opponent vector get no opponent, so a list of 8 slots
                // with 5 opponents hides the last 3.
                if (!MathUtil.isOutOfRange(index, opponents)) {
                    opponent = (Nation) opponents.elementAt(index);
                }

                Widget frame;
                if ((frame = (TextWidget) slot.findByKind(8006)) != null) {
                    frame.setVisible(opponent != null);
                }

                TextWidget actionLabel;
                if ((actionLabel = (TextWidget) slot.findByKind(8007)) != null) {
                    actionLabel.setVisible(opponent != null);
                    // Screen kinds 1 and 3 turn the action label into a war declaration bound to
                    // action 8010.
                    if (kind == 1 || kind == 3) {
                        actionLabel.setText("Tuyên chiến");
                        actionLabel.setId(8010);
                    }
                }

                Widget badge;
                if ((badge = (BadgeSprite) slot.findByKind(8011)) != null) {
                    // The badge is hidden first and shown again only for a highlighted opponent,
                    // so reused slots do not keep a stale badge.
                    badge.setVisible(false);
                    if (opponent != null) {
                        badge.setVisible(opponent.hidden);
                    }
                }

                if (opponent != null) {
                    TextWidget nameLabel;
                    if ((nameLabel = (TextWidget) slot.findByKind(8004)) != null) {
                        nameLabel.setText(opponent.name);
                    }

                    TextWidget pointsLabel;
                    if ((pointsLabel = (TextWidget) slot.findByKind(8005)) != null) {
                        // Points are read for the nation's current round, not as a total.
                        pointsLabel.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), "" + opponent.getTierValue(nation.type)));
                    }
                }
            }
        }

        if (list.selected == null) {
            list.childById(0);
        }
    }

    /**
     * Builds screen 106 and pushes it. It returns null without pushing when the list 10601 is
     * missing.
     */
    public static Screen openIconPanel() {
        Screen panel = createWindow(106);
        try {
            GridList list;
            if ((list = (GridList) panel.findWidget(10601)) == null) {
                return null;
            }

            for (int index = 0; index < list.childCount(); ++index) {
                BadgeSprite badge;
                if ((badge = (BadgeSprite) list.childAt(index)) != null) {
                    // Each badge shows the frame at its own position, so child 0 gets frame 0,
                    // child 1 gets frame 1, and so on.
                    badge.selectIndex(index);
                }
            }

            if (list.selected == null) {
                list.childById(0);
            }
        } catch (Exception e) {
        }

        panel.centerRoot();
        pushWindow(panel);
        return panel;
    }

    public static void showNotice() {
        GameCanvas.queueFlags(4, true);
    }

    /**
     * Refreshes the player and main-unit stat bars. Mode 0 uses stats 2 and 3 as bar maxima and
     * also fills bar 957. Other modes use stats 91 and 92. Mode 2 skips the portrait and the
     * stat-106 texts.
     */
    public static void activate(Screen screen, byte mode, boolean showUnit) {
        if (screen == null) {
            return;
        }

        Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }

        MapObject unit = player.getMainUnit();

        try {
            Avatar portrait;
            if (mode != 2 && (portrait = (Avatar) screen.findWidget(922)) != null) {
                portrait.setSprite(MapObject.focusedSprite);
            }

            ValueWidget text;
            if (mode != 2 && (text = (ValueWidget) screen.findWidget(923)) != null) {
                text.setCaption(String.valueOf(player.getStat(106)));
            }

            if ((text = (ValueWidget) screen.findWidget(966)) != null) {
                text.setCaption(String.valueOf(player.getStat(118)));
            }

            BadgeSprite levelBadge;
            if ((levelBadge = (BadgeSprite) screen.findWidget(11323)) != null) {
                levelBadge.bind(Painter.badgeFrames, ActionDispatcher2.computeTier(false, (byte) 0), 0, 3);
            }

            int firstMax;
            int secondMax;
            if (mode == 0) {
                ProgressBar2 mainBar;
                if ((mainBar = (ProgressBar2) screen.findWidget(957)) != null) {
                    mainBar.setProgress(player.getStat(1), player.getStat(0));
                }

                firstMax = player.getStat(2);
                secondMax = player.getStat(3);
            } else {
                firstMax = player.getStat(91);
                secondMax = player.getStat(92);
            }

            ProgressBar2 bar;
            if ((bar = (ProgressBar2) screen.findWidget(924)) != null) {
                bar.setProgress(player.getStat(29), firstMax);
            }

            if ((bar = (ProgressBar2) screen.findWidget(925)) != null) {
                bar.setProgress(player.getStat(30), secondMax);
            }

            Widget unitPanel;
            // Without panel 931 the unit section is skipped entirely, even when a unit exists.
            if ((unitPanel = screen.findWidget(931)) == null) {
                return;
            }

            if (unit != null && showUnit) {
                unitPanel.setVisible(showUnit);
                if (mode != 2 && (text = (ValueWidget) screen.findWidget(927)) != null) {
                    text.setCaption(String.valueOf(unit.getStat(106)));
                }

                int unitFirstMax;
                int unitSecondMax;
                if (mode == 0) {
                    if ((bar = (ProgressBar2) screen.findWidget(958)) != null) {
                        bar.setProgress(unit.getStat(1), unit.getStat(0));
                    }

                    unitFirstMax = unit.getStat(2);
                    unitSecondMax = unit.getStat(3);
                } else {
                    unitFirstMax = unit.getStat(91);
                    unitSecondMax = unit.getStat(92);
                }

                if ((bar = (ProgressBar2) screen.findWidget(928)) != null) {
                    bar.setProgress(unit.getStat(29), unitFirstMax);
                }

                if ((bar = (ProgressBar2) screen.findWidget(929)) != null) {
                    bar.setProgress(unit.getStat(30), unitSecondMax);
                }

                // Returning here keeps the unit panel visible. The fall-through below hides it
                // when there is no unit or showUnit is false.
                return;
            }

            unitPanel.setVisible(false);
        } catch (Exception e) {
        }
    }

    public static void showDialog() {
        GameCanvas.queueFlags(2, true);
    }

    /**
     * Sets which menu entries and markers are visible from the player's current state. The method
     * does nothing without a current player, and it swallows any exception.
     */
    public static void updateOptions(Screen screen) {
        if (screen == null) {
            return;
        }

        try {
            Player4 player;
            if ((player = ActionDispatcher2.player) == null) {
                return;
            }

            boolean inTeam = player.isActiveInContainer();
            boolean hasNewItems = player.inventory.hasNewItems(false, null);
            boolean state8192 = player.hasFlag(8192);
            boolean state16384 = player.hasFlag(16384);
            boolean state32768 = player.hasFlag(32768);
            boolean inGroup = player.hasGuild() || player.hasClan();
            boolean newMail = ActionDispatcher2.hasNotification();
            boolean hasSpouse = player.hasSpouse();
            boolean campOpen = ActionDispatcher2.canUseFeature();
            boolean marketOpen = ActionDispatcher2.hasMinLevel();
            BadgeSprite levelBadge = null;
            Widget widget;
            if ((widget = screen.findWidget(11284)) != null) {
                widget.setVisible(inGroup);
            }

            if ((widget = screen.findWidget(938)) != null) {
                widget.setVisible(inTeam);
            }

            if ((widget = screen.findWidget(937)) != null) {
                widget.setVisible(hasNewItems);
            }

            if ((widget = screen.findWidget(936)) != null) {
                widget.setVisible(state8192);
            }

            if ((widget = screen.findWidget(935)) != null) {
                widget.setVisible(state16384);
            }

            if ((widget = screen.findWidget(941)) != null) {
                widget.setVisible(newMail);
            }

            if ((widget = screen.findWidget(942)) != null) {
                widget.setVisible(state32768);
            }

            if ((widget = screen.findWidget(11224)) != null) {
                widget.setVisible(hasSpouse);
            }

            if ((widget = screen.findWidget(11236)) != null) {
                widget.setVisible(hasSpouse);
            }

            if ((widget = screen.findWidget(11235)) != null) {
                widget.setVisible(hasSpouse);
            }

            if ((widget = screen.findWidget(11319)) != null) {
                widget.setVisible(ActionDispatcher2.statusFlag);
            }

            if ((widget = screen.findWidget(11318)) != null) {
                widget.setVisible(campOpen);
            }

            if ((widget = screen.findWidget(11321)) != null) {
                widget.setVisible(marketOpen);
            }

            if ((levelBadge = (BadgeSprite) screen.findWidget(11323)) != null) {
                levelBadge.bind(Painter.badgeFrames, ActionDispatcher2.computeTier(false, (byte) 0), 0, 3);
            }

            if ((widget = screen.findWidget(11325)) != null) {
                // Widget 11325 is always hidden by this refresh.
                widget.setVisible(false);
            }

            if ((widget = screen.findWidget(51)) != null) {
                widget.setVisible(GameCanvas.splashShown);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the height of widget 921, or 0 when the screen or the widget is missing.
     */
    public static int getHeaderHeight(Screen screen) {
        if (screen == null) {
            return 0;
        }

        Widget widget;
        if ((widget = screen.findWidget(921)) != null) {
            return widget.getHeight();
        }

        return 0;
    }

    public static void applyLevel(Screen screen) {
        try {
            if (screen == null || !GameCanvas.splashShown) {
                return;
            }

            screen.findWidget(51);
            Avatar gauge;
            if ((gauge = (Avatar) screen.findWidget(52)) != null) {
                Image image = null;
                // Without an extra screen, a null image goes to scaleImage.
                if (GameCanvas.extraData != null) {
                    image = ScreenUtil.createPaletteImage(GameCanvas.extraData.data, null);
                }

                gauge.setSprite(Sprite.fromImage(ScreenUtil.scaleImage(image, gauge.getWidth(), gauge.getHeight(), true)));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Opens a titled item list on target. A new view of kind 17 is created when target is null.
     */
    public static void showAppraiseResult(Screen owner, Item3 listItem, Player4 filter, Screen target, Item3 item, int mode, String title) {
        if (target == null) {
            target = createTextWindow(null, null, null, ActionDispatcher.getInstance(), (byte) 17, owner);
        }

        PageBrowser paginator = PageBrowser.create(target);
        paginator.setItem(item);
        paginator.setDataSource(filter);
        // The mode is stored on the paginator as itemId, which refreshPreview later reads to pick
        // the switch label.
        paginator.pageSize = mode;
        Vector entries = new Vector();
        entries.addElement(TextTables.getText(4));
        entries.addElement(TextTables.getText(152));
        // Mode 2 leaves out the third entry (text 153), so that list has two choices.
        if (mode != 2) {
            entries.addElement(TextTables.getText(153));
        }

        updateWindowText(target, title, MathUtil.toStringArray(entries), listItem);
    }

    /**
     * Refreshes the tournament preview from the paginator's binder. With captureLayout set, it
     * first records the absolute positions of the anchors 20504 and 20505 into tournament.boxes
     * rows 0 and 1.
     */
    public static void updateFormationList(Screen screen, boolean captureLayout) {
        if (screen == null) {
            return;
        }

        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }

            Tournament tournament;
            if ((tournament = paginator.getResolver()) == null) {
                return;
            }

            if (captureLayout) {
                Widget anchor;
                if ((anchor = (TextWidget) screen.findWidget(20504)) != null) {
                    tournament.positions[0][0] = anchor.getScreenX();
                    tournament.positions[0][1] = anchor.getScreenY();
                }

                if ((anchor = (TextWidget) screen.findWidget(20505)) != null) {
                    tournament.positions[1][0] = anchor.getScreenX();
                    tournament.positions[1][1] = anchor.getScreenY();
                }
            }

            GridList list;
            if ((list = screen.getInputCell(20501)) == null) {
                return;
            }

            if (list.selected == null) {
                list.childById(0);
            }

            TextWidget switchLabel;
            if ((switchLabel = (TextWidget) screen.findWidget(20518)) != null) {
                // itemId 0 offers a switch to watching; any other value offers a switch to
                // challenging.
                if (paginator.pageSize == 0) {
                    switchLabel.setText("Đổi xem chiến");
                } else {
                    switchLabel.setText("Đổi khiêu chiến");
                }
            }

            LayoutGroup row;
            LayoutGroup card;
            for (int index = 0; index < list.childCount(); ++index) {
                if ((row = (LayoutGroup) list.childAt(index)) != null && (card = (LayoutGroup) row.findByKind(20507)) != null) {
                    Player4 entry = tournament.getPlayer(index);
                    // Each row carries its entry, which is null for empty seats, so a later
                    // selection can find the player.
                    row.setValue(entry);
                    TextWidget stateLabel;
                    if ((stateLabel = (TextWidget) row.findByKind(20513)) != null) {
                        if (entry != null) {
                            stateLabel.setVisible(true);
                            // State 0 and the current phase each have their own text. Any other
                            // state clears the label.
                            if (entry.seasonAttempts == 0) {
                                stateLabel.setText(TextTables.getText(215));
                            } else if (entry.seasonAttempts == Tournament.mode) {
                                stateLabel.setText(TextTables.getText(181));
                            } else {
                                stateLabel.setText("");
                            }
                        } else {
                            stateLabel.setVisible(false);
                        }
                    }

                    if (entry == null) {
                        card.setVisible(false);
                    } else {
                        card.setVisible(true);
                        Avatar portrait;
                        if ((portrait = (Avatar) card.findByKind(20508)) != null) {
                            Sprite icon;
                            (icon = Sprite.load(entry.getTemplateId(), false)).setVisible(true);
                            portrait.setSprite(icon);
                        }

                        ValueWidget powerText;
                        if ((powerText = (ValueWidget) card.findByKind(20509)) != null) {
                            powerText.setCaption(String.valueOf(entry.getLevel()));
                        }

                        TextWidget label;
                        if ((label = (TextWidget) card.findByKind(20510)) != null) {
                            label.setText(GameData.getBuildingCostName(entry.getTier()));
                        }

                        if ((label = (TextWidget) card.findByKind(20511)) != null) {
                            label.setText(new StringBuffer().append(entry.seasonPoints).append("").toString());
                        }

                        if ((label = (TextWidget) card.findByKind(20512)) != null) {
                            label.setText(new StringBuffer().append(entry.seasonId).append("%").toString());
                        }

                        if ((label = (TextWidget) card.findByKind(20514)) != null) {
                            label.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), "" + entry.getLevel()));
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the dungeon grid. With captureLayout set, it records each cell's absolute bounds
     * and the three marker positions into the holder, and it binds monster groups to cells by
     * index.
     */
    public static void updateLayoutMap(Screen screen, boolean captureLayout) {
        if (screen == null) {
            return;
        }

        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }

            DungeonBattle holder;
            if ((holder = paginator.getParser()) == null) {
                return;
            }

            GridList list;
            if ((list = screen.getInputCell(20001)) != null && captureLayout) {
                if (list.selected == null) {
                    list.childById(0);
                }

                // cellBounds is reallocated to match the current cell count, with one {x, y,
                // width, height} row per cell. Rows for null cells stay at 0.
                holder.groupBounds = new int[list.childCount()][4];

                Widget cell;
                int index;
                for (index = 0; index < list.childCount(); ++index) {
                    if ((cell = list.childAt(index)) != null) {
                        holder.groupBounds[index][0] = cell.getScreenX();
                        holder.groupBounds[index][1] = cell.getScreenY();
                        holder.groupBounds[index][2] = cell.getWidth();
                        holder.groupBounds[index][3] = cell.getHeight();
                    }
                }

                Widget marker;
                if ((marker = (TextWidget) screen.findWidget(20004)) != null) {
                    // markerPositions must already have at least three rows of two ints. It is
                    // filled here but never allocated here.
                    holder.labelPositions[0][0] = marker.getScreenX();
                    holder.labelPositions[0][1] = marker.getScreenY();
                }

                if ((marker = (TextWidget) screen.findWidget(20005)) != null) {
                    holder.labelPositions[1][0] = marker.getScreenX();
                    holder.labelPositions[1][1] = marker.getScreenY();
                }

                if ((marker = (TextWidget) screen.findWidget(20006)) != null) {
                    holder.labelPositions[2][0] = marker.getScreenX();
                    holder.labelPositions[2][1] = marker.getScreenY();
                }

                for (index = 0; index < list.childCount(); ++index) {
                    if ((cell = (BadgeSprite) list.childAt(index)) != null) {
                        MonsterGroup monster;
                        if ((monster = holder.getGroup(index)) != null) {
                            // The monster records its cell index so it can be tied back to this
                            // cell.
                            monster.subType = (byte) index;
                            cell.setValue(monster);
                            cell.setVisible(true);
                        } else {
                            cell.setVisible(false);
                        }
                    }
                }
            }

            // Frames are set again on every call, even without captureLayout, using the data bound
            // earlier.
            if (list != null) {
                for (int index = 0; index < list.childCount(); ++index) {
                    BadgeSprite badge;
                    if ((badge = (BadgeSprite) list.childAt(index)) != null) {
                        MonsterGroup monster = (MonsterGroup) badge.getValue();
                        // Frame 4 marks an empty or cleared slot; otherwise the frame follows the level band.
                        byte frame = 4;
                        if (monster == null) {
                            frame = 4;
                        } else if (monster.remaining <= 0) {
                            frame = 4;
                        } else {
                            byte level;
                            // Level bands for a monster with count above 0: 30 or below gives
                            // frame 3, 31 to 40 gives 2, 41 to 50 gives 1, and above 50 gives 0.
                            // For example, level 35 shows frame 2.
                            if ((level = monster.flags) <= 30) {
                                frame = 3;
                            } else if (level <= 40) {
                                frame = 2;
                            } else if (level <= 50) {
                                frame = 1;
                            } else {
                                frame = 0;
                            }
                        }

                        badge.bind(holder.resources, frame, 0, 3);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the four resource bars and their remaining-amount labels, and on the first call
     * also records slot hit boxes. Any exception, including a failed cast of a widget, ends the
     * refresh silently with the later widgets left untouched.
     */
    public static void refreshBattleView(Screen screen, boolean firstCall) {
        if (screen == null) return;
        try {
            PageBrowser pag = screen.getWindowData();
            if (pag == null) return;
            BattleState2 battle = pag.getQueueItem();
            if (battle == null) return;

            ProgressBar2 pb;
            TextWidget lbl;

            // Each bar and its label are looked up separately, so a layout lacking either one
            // still updates the other. The label shows the first value minus the second; supplies
            // 50 and iron 20 show "30".
            pb = (ProgressBar2) screen.findWidget(12005);
            if (pb != null) pb.setProgress(battle.archers, battle.iron);
            lbl = (TextWidget) screen.findWidget(12006);
            if (lbl != null) lbl.setText((battle.archers - battle.iron) + "");

            pb = (ProgressBar2) screen.findWidget(12007);
            if (pb != null) pb.setProgress(battle.scouts, battle.stone);
            lbl = (TextWidget) screen.findWidget(12008);
            if (lbl != null) lbl.setText((battle.scouts - battle.stone) + "");

            pb = (ProgressBar2) screen.findWidget(12009);
            if (pb != null) pb.setProgress(battle.reserveTroops, battle.wood);
            lbl = (TextWidget) screen.findWidget(12010);
            if (lbl != null) lbl.setText((battle.reserveTroops - battle.wood) + "");

            pb = (ProgressBar2) screen.findWidget(12011);
            if (pb != null) pb.setProgress(battle.gold, battle.knb);
            lbl = (TextWidget) screen.findWidget(12012);
            if (lbl != null) lbl.setText((battle.gold - battle.knb) + "");

            GridList outerList = screen.getInputCell(12001);
            // Hit boxes are captured only on the first call, after a selection is forced, so
            // positions are read once the list is laid out.
            if (firstCall && outerList != null) {
                if (outerList.selected == null) outerList.childById(0);
                // The array is reallocated to match the current child count; a null child leaves
                // its row as four zeros.
                battle.bounds = new int[outerList.childCount()][4];
                for (int i = 0; i < outerList.childCount(); i++) {
                    Widget slot = outerList.childAt(i);
                    if (slot != null) {
                        battle.bounds[i][0] = slot.getScreenX();
                        battle.bounds[i][1] = slot.getScreenY();
                        battle.bounds[i][2] = slot.getWidth();
                        battle.bounds[i][3] = slot.getHeight();
                    }
                }
                // Only the first marker row is written here, and battle.markers must already hold
                // at least one row of two ints.
                Widget badge = (TextWidget) screen.findWidget(12004);
                if (badge != null) {
                    battle.textPosition[0][0] = badge.getScreenX();
                    battle.textPosition[0][1] = badge.getScreenY();
                }
            }

            // Slots with no group are made unfocusable so navigation skips them, but they keep
            // whatever data they held before.
            if (outerList != null) {
                for (int i = 0; i < outerList.childCount(); i++) {
                    BadgeSprite s = (BadgeSprite) outerList.childAt(i);
                    if (s == null) continue;
                    MonsterGroup bm = battle.getEnemy(i);
                    if (bm != null) { s.setValue(bm); s.setVisible(true); }
                    else { s.setVisible(false); }
                }
                // A second pass picks the frame from each badge's own data. A badge with no group
                // is skipped. Frame 4 marks an empty slot and any other count uses the entry's own
                // frame.
                for (int i = 0; i < outerList.childCount(); i++) {
                    BadgeSprite badge = (BadgeSprite) outerList.childAt(i);
                    if (badge == null) continue;
                    MonsterGroup entry = (MonsterGroup) badge.getValue();
                    if (entry == null) continue;
                    if (entry.remaining <= 0) {
                        badge.bind(battle.resources, 4, 0, 3);
                    } else {
                        badge.bind(battle.resources, entry.group, 0, 3);
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Returns false when the screen, paginator or siege is missing or any step throws, and true
     * otherwise.
     */
    public static boolean updateFormation(Screen screen, boolean firstCall) {
        if (screen == null) return false;
        try {
            PageBrowser pag = screen.getWindowData(); if (pag == null) return false;
            Battle2 siege = pag.getCallbackDispatcher(); if (siege == null) return false;
            GridList gear = screen.getInputCell(13001);

            if (firstCall) {
                if (gear != null && gear.selected == null) gear.childById(0);
                for (int si = 0; gear != null && si < gear.childCount(); si++) {
                    Widget slot = gear.childAt(si);
                    if (slot == null) continue;
                    // Child indices are 1-based; only indices 1 to 12 map to the 12 slotTable
                    // rows, and all others are skipped.
                    int sid = slot.getId() - 1;
                    if (sid < 0 || sid >= 12) continue;
                    siege.nodeRects[sid][0] = slot.getScreenX();
                    siege.nodeRects[sid][1] = slot.getScreenY();
                    siege.nodeRects[sid][2] = slot.getWidth();
                    siege.nodeRects[sid][3] = slot.getHeight();
                }
                Widget w;
                w = (TextWidget) screen.findWidget(13005);
                if (w != null) {
                    // The first alternate coordinate is offset by 2 pixels on both axes, while the
                    // other two use the raw positions.
                    siege.textPositions[0][0] = w.getScreenX() + 2;
                    siege.textPositions[0][1] = w.getScreenY() + 2;
                }
                w = (TextWidget) screen.findWidget(13006);
                if (w != null) {
                    siege.textPositions[1][0] = w.getScreenX();
                    siege.textPositions[1][1] = w.getScreenY();
                }
                w = (TextWidget) screen.findWidget(13007);
                if (w != null) {
                    siege.textPositions[2][0] = w.getScreenX();
                    siege.textPositions[2][1] = w.getScreenY();
                }
            }

            // State order matters: a missing or destroyed tower overrides the fixed states of
            // slots 0 and 6, and those override the availability and flag checks.
            if (gear != null && siege.slots != null) {
                for (int si = 0; si < gear.childCount(); si++) {
                    BadgeSprite s = (BadgeSprite) gear.childAt(si);
                    if (s == null) continue;
                    int sid = s.getId() - 1;
                    int st; // frame state of the slot badge
                    FrameSprite sheet = siege.sprites;
                    Equipment tower = siege.findSlot(sid);
                    if (tower == null || tower.isBroken()) {
                        st = 4;
                    } else if (sid == 0) {
                        st = 0;
                    } else if (sid == 6) {
                        st = 11;
                    } else if (!siege.isSlotReady(sid)) {
                        st = 5;
                    } else {
                        boolean flagged = siege.hasFlag(2);
                        boolean castle = Battle2.isAttackSlot(sid);
                        // When flag 2 is set, castle slots pass on to the per-slot switch; when it
                        // is clear, non-castle slots pass on. The other combinations get state 3.
                        if (!flagged && castle) {
                            st = 3;
                        } else if (flagged && !castle) {
                            st = 3;
                        } else {
                            switch (sid) {
                                case 1: case 2: case 7: case 8:
                                    st = 1; break;
                                case 3: case 4: case 5: case 9: case 10: case 11:
                                    st = 2; break;
                                default:
                                    st = 4; break;
                            }
                        }
                    }
                    s.bind(sheet, st, 0, 3);
                }
            }
            return true;
        } catch (Exception ignored) { return false; }
    }

    /**
     * Builds and pushes the troop command screen. It returns without pushing when the action list
     * is absent.
     */
    public static void showWarList(Battle2 siege, byte kind, int command, int actionId) {
        if (siege == null) return;
        Screen screen = createWindow(131);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot(); screen.kind = kind;
        PageBrowser pag = PageBrowser.create(screen);
        // itemId -1 means no tower is selected, until updateTroopCommand sets it from the chosen
        // action.
        pag.pageSize = -1;
        pag.mode = command;
        pag.setBattle(siege);
        LayoutGroup template = screen.getInputCell(13104);
        // The page size follows the number of template rows, so a page fills exactly the visible
        // rows.
        if (template != null) { pag.setPerPage(template.childCount()); }
        GridList navList = screen.getInputCell(13110); if (navList == null) return;
        // If the requested action has no matching child, the list falls back to its default
        // selection.
        Widget sel = navList.findByKind(actionId); if (sel != null) navList.setSelectedCell(sel); else navList.childById(0);
        // The refresh must run before push so the screen is filled when first shown.
        updateArmyEntry(screen, true);
        pushWindow(screen);
    }

    /**
     * Updates the troop command screen: the selected action's info and button,
     * the filter button and the candidate rows.
     */
    public static boolean updateArmyEntry(Screen screen, boolean refresh) {
        if (screen == null) return false;
        try {
            byte kind = screen.kind;
            PageBrowser pag = screen.getWindowData(); if (pag == null) return false;
            Battle2 siege = pag.getCallbackDispatcher(); if (siege == null) return false;

            GridList navList = screen.getInputCell(13110); if (navList == null) return false;
            // After this fallback, selected is assumed non-null; an empty list would throw and
            // return false.
            if (navList.selected == null) navList.childById(0);
            int aid = navList.selected.getId();

            // A refresh updates only the header for the selected action, reloads the paginator and
            // returns, leaving the rows to a later call.
            if (refresh) {
                TextWidget nameLbl = (TextWidget) screen.findWidget(13102);
                TextWidget insertLbl = (TextWidget) screen.findWidget(13103);
                if (aid == 13111) {
                    if (kind == 0) {
                        Equipment tower = siege.findSlot(pag.mode);
                        if (nameLbl != null && tower != null) {
                            String[] args = { tower.name, tower.durability + "" };
                            nameLbl.setText(ScreenUtil.formatArgs("%U  \u0110\u1ed9 b\u1ec1n: %U", args));
                        }
                        if (insertLbl != null) {
                            insertLbl.setVisible(true);
                            insertLbl.setText("V\u00e0o qu\u00e2n \u0111\u1ed9i");
                            screen.setChildIndex(insertLbl, 30050);
                        }
                        // With kind 0 the paginator tracks the commanded tower; with kind 1, -2
                        // marks the unfiltered view, which matches the "all" value offered by
                        // showNationFilter.
                        pag.pageSize = pag.mode;
                    } else if (kind == 1) {
                        if (nameLbl != null) nameLbl.setText("");
                        if (insertLbl != null) {
                            insertLbl.setVisible(true);
                            insertLbl.setText("L\u1ecdc");
                            screen.setChildIndex(insertLbl, 30058);
                        }
                        pag.pageSize = -2;
                    }
                } else if (aid == 13112) {
                    if (nameLbl != null) nameLbl.setText("Qu\u00e2n d\u1ef1 b\u1ecb sau khi v\u00e0o qu\u00e2n xu\u1ea5t chi\u1ebfn m\u1edbi c\u00f3 th\u1ec3 chi\u1ebfn \u0111\u1ea5u!");
                    if (insertLbl != null) insertLbl.setVisible(false);
                    pag.pageSize = -1;
                }
                pag.refresh(); return true;
            }

            if (kind == 1) {
                TextWidget filterLbl = (TextWidget) screen.findWidget(30058);
                // A negative itemId shows the generic filter text; otherwise it shows the filtered
                // tower's name.
                if (filterLbl != null) { filterLbl.setText(pag.pageSize < 0 ? "L\u1ecdc" : Battle2.getNodeName(pag.pageSize, true)); }
            }

            GridList cl = screen.getInputCell(13104); if (cl == null) return false;
            if (cl.selected == null) cl.childById(0);
            MemberGroup unit;
            for (int ci = 0; ci < cl.childCount(); ci++) {
                LayoutGroup choice = (LayoutGroup) cl.childAt(ci);
                if (choice == null) continue;
                // Rows past the end of the candidate list get null data, so their labels stay
                // unfocusable.
                unit = (siege.unitList == null || siege.unitList.isEmpty() || ci < 0 || ci >= siege.unitList.size()) ? null : (MemberGroup) siege.unitList.elementAt(ci);
                // Candidates whose mode has flag 1 are hidden as if absent.
                if (unit != null && MathUtil.hasBit(1, unit.flags)) unit = null;
                choice.setValue(unit);

                TextWidget label = (TextWidget) choice.findByKind(13106);
                if (label != null) {
                    label.setVisible(false);
                    if (unit != null) {
                        String text = ScreenUtil.formatArgs("[%U ng\u01b0\u1eddi]%U",
                                new String[] { unit.countItems() + "", unit.firstName() });
                        // A non-negative level prefixes the tower name in brackets, and entries
                        // containing the current player are shown in green.
                        if (unit.kind >= 0) text = "\u3010" + Battle2.getNodeName(unit.kind, true) + "\u3011" + text;
                        if (unit.containsSelf()) text = ColorText.colorize(text, 0x00ff00);
                        label.setVisible(true);
                        label.setText(text);
                    }
                }
                Vector lines = new Vector();

                // buildMenu receives a throwaway id vector because only the text lines are shown
                // here.
                MemberGroup.buildMenu(unit, lines, new Vector(), aid, false);
                label = (TextWidget) choice.findByKind(13107);
                if (label != null) {
                    String first = null;
                    if (!lines.isEmpty()) first = (String) (lines.elementAt(0));
                    label.setText(first);
                    label.setVisible(first != null);
                }
                label = (TextWidget) choice.findByKind(13108);
                if (label != null) {
                    String second = null;
                    // This reads index 1 whenever the list is non-empty, so a single line throws
                    // here and stops the remaining rows.
                    if (!lines.isEmpty()) second = (String) (lines.elementAt(1));
                    label.setText(second);
                    label.setVisible(second != null);
                }
            }
            return true;
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * Opens a text menu for a tower with attack or defend, manage or view, and close. Attack is
     * offered when the tower is on the opposite side.
     */
    public static void showGeneralInfo(Screen parent, Battle2 siege, int index) {
        if (siege == null) return;

        Equipment tw = siege.findSlot(index); if (tw == null) return;
        Vector menu = new Vector(); Vector ids = new Vector();
        boolean isOpp = siege.isOffensive(index);

        String action = (isOpp ? "Ti\u1ebfn c\u00f4ng" : "Th\u1ee7 gi\u1eef") + Battle2.getNodeName(index, false);
        MathUtil.addOption(menu, action, ids, 30050);
        // The manage wording depends on the player's permission, but both choices send the same
        // action id 30069.
        action = Battle2.isCommander(ActionDispatcher2.player) ? "Qu\u1ea3n l\u00fd qu\u00e2n \u0111\u1ed9i" : "Xem qu\u00e2n \u0111\u1ed9i";
        MathUtil.addOption(menu, action, ids, 30069);
        MathUtil.addOption(menu, TextTables.getText(4), ids, -1);

        StringBuffer dv = new StringBuffer();
        String[] stats = { tw.level + "", tw.durability + "",
                         tw.statAId + "", tw.statBId + "" };
        // The four values fill the placeholders in order; level 3 and durability 120 give "(Cấp
        // 3)\nĐộ bền: 120...".
        dv.append(ScreenUtil.formatArgs("(C\u1ea5p %U)\n\u0110\u1ed9 b\u1ec1n: %U\nQu\u00e2n \u0111\u1ed9i: %U\nL\u00ednh: %U\n", stats));

        // Bonus line, only while a map is loaded
        Battle2 current = GameCanvas.warData;
        String bonusText;
        if (current == null) {
            bonusText = "";
        } else {
            StringBuffer bonuses = new StringBuffer();
            // A bonus is listed only when both its type and value are non-zero. Positive values
            // are colored green (0x00FF00, 65280) and negative ones red (0xFF0000, 16711680).
            if (tw.statAId != 0 && tw.statAValue != 0) {
                bonuses.append(ColorText.colorize(GameData.describePower(tw.statAId, tw.statAValue),
                        tw.statAValue > 0 ? 65280 : 16711680) + "  ");
            }
            if (tw.statBId != 0 && tw.statBValue != 0) {
                bonuses.append(ColorText.colorize(GameData.describePower(tw.statAId, tw.statAValue),
                        tw.statAValue > 0 ? 65280 : 16711680) + "  ");
            }
            if (MathUtil.isEmpty(bonuses.toString())) {
                bonusText = "";
            } else {
                // The side word comes from the loaded map, not the siege passed in.
                String side = current.isOffensive(tw.kind) ? "\u0110\u1ecbch" : "Ta";
                bonusText = ScreenUtil.formatArgs("D\u01b0\u1edbi %U %U, %U c\u1ee7a mi",
                        new String[] { side, Battle2.getNodeName(tw.kind, false), bonuses.toString() });
            }
        }
        dv.append(bonusText);
        createTextWindow(dv.toString(), MathUtil.toStringArray(menu), ids, ActionDispatcher.getInstance(), (byte) 0x13, parent);
    }

    public static void showUnitInfo(Screen parent, MemberGroup f) {
        if (parent == null || f == null) return;
        Vector menu = new Vector(); Vector ids = new Vector();

        // The default of 13111 is used when the parent has no action list or no selection.
        int idx = 13111;
        GridList navList = parent.getInputCell(13110);
        if (navList != null && navList.selected != null) {
            idx = navList.selected.getId();
        }

        MemberGroup.buildMenu(f, menu, ids, idx, true);
        MathUtil.addOption(menu, TextTables.getText(4), ids, -1);

        showListWindow(MathUtil.toStringArray(menu),
                ids, -1, ActionDispatcher.getInstance(), (byte) 0x1B, parent);
    }

    public static void showBattleMenu(Screen cal) {
        Vector menu = new Vector(); Vector ids = new Vector();
        MathUtil.addOption(menu, "Xem chi\u1ebfn \u0111\u1ea5u", ids, 30059);
        MathUtil.addOption(menu, "Qu\u00e2n \u0111\u1ed9i chi\u1ebfn tr\u01b0\u1eddng", ids, 30053);
        MathUtil.addOption(menu, "M\u01b0u l\u01b0\u1ee3c qu\u00e2n s\u1ef1 ", ids, 30061);
        MathUtil.addOption(menu, "B\u1ea3ng chi\u1ebfn tr\u01b0\u1eddng", ids, 30054);
        MathUtil.addOption(menu, "Th\u00f4ng tin qu\u1ed1c gia", ids, 30070);
        MathUtil.addOption(menu, TextTables.getText(4), ids, -1);
        showListWindow(MathUtil.toStringArray(menu),
                ids, -1, ActionDispatcher.getInstance(), (byte) 26, cal);
    }

    public static void showProvinceFilter(Screen cal) {
        Vector names = new Vector(); Vector values = new Vector();
        // The first choice carries -2, meaning all nations, and the close entry carries a null
        // value.
        names.addElement("T\u1ea5t c\u1ea3"); values.addElement(new Integer(-2));
        for (int nation = 0; nation < 12; nation++) {
            String name = Battle2.getNodeName(nation, true);
            names.addElement(name);
            values.addElement(new Integer(nation));
        }
        names.addElement(TextTables.getText(4)); values.addElement(null);
        showListWindow(MathUtil.toStringArray(names),
                values, -1, ActionDispatcher.getInstance(), (byte) 28, cal);
    }

    public static void sendTeamInfo(Battle2 siege) {
        // A player without a team gets a warning and no screen is created.
        if (!ActionDispatcher2.player.isActiveInContainer()) {
            createErrorWindow("B\u1ea1n ch\u01b0a t\u1ed5 \u0111\u1ed9i, trong qu\u00e2n \u0111\u1ed9i ch\u1ec9 c\u00f3 m\u00ecnh b\u1ea1n!"); return;
        }
        Screen screen = createWindow(133);
        PageBrowser.create(screen).setBattle(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        try {
            GridList list = screen.getInputCell(13301);
            if (list != null) {
                if (list.selected == null) list.childById(0);
                Vector members = ActionDispatcher2.listUnitsByFilter(6);
                for (int i = 0; i < list.childCount(); i++) {
                    MapObject member = null;
                    // Rows beyond the member count receive null, and a row that is not a Group
                    // throws and ends the fill with the screen still pushed.
                    if (!MathUtil.isOutOfRange(i, members)) {
                        member = (MapObject) members.elementAt(i);
                    }
                    LayoutGroup row = (LayoutGroup) list.childAt(i);
                    row.setValue(member);
                    bindUnitRow(row, member, 5);
                }
            }
        } catch (Exception ignored) { }
        pushWindow(screen);
    }

    public static void sendUnitAction(Battle2 siege, MemberGroup unit, Screen caller) {
        // The gate is checked before the arguments, so a refused start returns even with valid
        // input.
        if (!ConnectCheck.checkReady()) return;

        if (siege == null || unit == null) return;
        Screen screen = createWindow(132);
        screen.parent = caller;
        PageBrowser pag = PageBrowser.create(screen); pag.setBattle(siege);
        pag.setFactory(unit);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        GridList actions = screen.getInputCell(13201);
        if (actions != null) {
            // The first action is selected unconditionally each time the screen opens.
            actions.childById(0);
        }
        pushWindow(screen);
    }

    public static void showWarStats(Battle2 siege) {
        if (siege == null) return;

        boolean loaded = false;
        // The response is read in fixed order, and the skipped short and two ints must still be
        // consumed to keep the stream aligned for the fields after them.
        Packet request = PacketFactory.newQueryRequest();
        if (PacketFactory.sendSimple(request)) {
            Packet response = PacketFactory.getCurrentRequest();
            if (response != null) {
                response.readShort();
                response.readInt();
                response.readInt();
                siege.extraValue = response.readInt();
                // Counts are read as shorts, so a negative count yields an empty list rather than
                // an error.
                short count = (short) response.readShort();

                siege.auxList = new Vector();
                for (int i = 0; i < count; i++) {
                    siege.auxList.addElement(GeneralInfo.read(response));
                }

                short reportCount = (short) response.readShort();
                siege.extraList = new Vector();
                for (int i = 0; i < reportCount; i++) {
                    siege.extraList.addElement(GeneralInfo.read(response));
                }
                loaded = true;
            }
        }
        // A failed send or a missing response shows a warning and pushes no screen; the siege
        // fields keep their old values.
        if (!loaded) {
            createErrorWindow("Nh\u1eadn danh s\u00e1ch k\u1ebf m\u01b0u chi\u1ebfn tr\u01b0\u1eddng l\u1ed7i ");
            return;
        }

        Screen screen = createWindow(135);
        PageBrowser.create(screen).setBattle(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        try {
            PageBrowser pag = screen.getWindowData();
            Battle2 current;
            GridList list;
            if (pag != null && (current = pag.getCallbackDispatcher()) != null && (list = screen.getInputCell(13501)) != null) {
                // The list is cleared and rebuilt from copies of the row and header templates.
                list.removeAll();

                LayoutGroup rowTemplate = (LayoutGroup) screen.findWidget(13502);
                TextWidget headerTemplate = (TextWidget) screen.findWidget(13506);
                if (rowTemplate != null && headerTemplate != null) {
                    addListEntries(current.auxList, list, rowTemplate, headerTemplate, ScreenUtil.fillPlaceholder("Ch\u1ec9 l\u1ec7nh %U", "1"));
                    addListEntries(current.extraList, list, rowTemplate, headerTemplate, ScreenUtil.fillPlaceholder("Ch\u1ec9 l\u1ec7nh %U", "2"));

                    if (list.selected == null) list.childById(0);
                    list.updateAll();
                }
            }
        } catch (Exception ignored) { }
        pushWindow(screen);
    }

    /** Adds a header row, then one row per entry into the list. */
    private static void addListEntries(Vector data, GridList list, LayoutGroup rowTemplate, TextWidget headerTemplate, String title) {
        // An empty or null vector adds nothing, not even its header.
        if (data == null || data.size() <= 0) return;
        TextWidget header = (TextWidget) headerTemplate.duplicate();
        header.setText(title);
        list.addItem(header);
        for (int i = 0; i < data.size(); i++) {
            GeneralInfo entry = (GeneralInfo) data.elementAt(i);
            if (entry == null) continue;

            LayoutGroup row = (LayoutGroup) rowTemplate.duplicate();
            row.setValue(entry);
            TextWidget nameLabel = (TextWidget) row.findByKind(13503);
            if (nameLabel != null) {
                nameLabel.setText(entry.describe());
            }
            list.addItem(row);
        }
    }

    public static void showWarView(Battle2 siege) {
        if (siege == null) return;
        siege.clearLists();
        Screen screen = createWindow(143);
        PageBrowser.create(screen).setBattle(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        closeAll(screen);
        pushWindow(screen);
    }

    /**
     * Fills the left list of the panel for the tab selected in list 14305. Tab 14306 lists
     * fortifications, 14316 lists the history lines and 14307 lists the recruit entries. Any
     * exception thrown inside ends the fill silently, so the list may be left cleared or only
     * partly filled.
     */
    public static void closeAll(Screen menuScreen) {
        if (menuScreen == null) {
            return;
        }

        try {
            final PageBrowser paginator = menuScreen.getWindowData();
            if (paginator == null) {
                return;
            }

            final Battle2 options =
                    paginator.getCallbackDispatcher();
            if (options == null) {
                return;
            }

            final GridList tabList =
                    menuScreen.getInputCell(14305);
            if (tabList == null) {
                return;
            }

            // When no tab is selected, setMinWidth(0) is called before the selected tab's index is
            // read on the next line.
            if (tabList.selected == null) {
                tabList.childById(0);
            }

            int selectedTabId =
                    tabList.selected.getId();

            final GridList leftList =
                    menuScreen.getInputCell(14304);
            if (leftList == null) {
                return;
            }

            // The old rows are cleared first, so every branch, including a tab id that matches
            // none of them, starts from an empty list.
            leftList.removeAll();

            final TextWidget Ctrl1 =
                    (TextWidget) menuScreen.findWidget(14301);
            final TextWidget Ctrl2 =
                    (TextWidget) menuScreen.findWidget(14302);
            final TextWidget Ctrl3 =
                    (TextWidget) menuScreen.findWidget(14303);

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

                final LayoutGroup rowTemplate =
                        (LayoutGroup) menuScreen.findWidget(14308);
                if (rowTemplate == null) {
                    return;
                }

                // Each row is a copy of the template widget 14308, and the template itself is
                // never added. A null fortification entry is skipped, so the list can have fewer
                // rows than the array has entries.
                for (int i = 0;
                        i < options.slots.length;
                        i++) {
                    final LayoutGroup row =
                            (LayoutGroup) rowTemplate.duplicate();
                    final Equipment group =
                            options.slots[i];
                    if (group == null) {
                        continue;
                    }

                    final TextWidget nameLabel =
                            (TextWidget) row.findByKind(14309);
                    if (nameLabel != null) {
                        nameLabel.setText(group.name);
                    }

                    final TextWidget durabilityLabel =
                            (TextWidget) row.findByKind(14310);
                    if (durabilityLabel != null) {
                        durabilityLabel.setText(
                                group.getDurabilityText());
                    }

                    final TextWidget unitLabel =
                            (TextWidget) row.findByKind(14311);
                    if (unitLabel != null) {
                        // The unit column shows category and slot joined by a slash. For example,
                        // category 3 and slot 12 give "3/12".
                        unitLabel.setText(
                                new StringBuffer().append(group.requiredRank).append("/").append(group.slot).toString());
                    }

                    leftList.addItem(row);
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

                final PagedText textTemplate =
                        (PagedText) menuScreen.findWidget(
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
                    if (MathUtil.isEmpty(line)) {
                        continue;
                    }

                    final PagedText textRow =
                            (PagedText) textTemplate.duplicate();
                    textRow.setTextAndReset(line);
                    leftList.addItem(textRow);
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

                final LayoutGroup rowTemplate =
                        (LayoutGroup) menuScreen.findWidget(14312);
                if (rowTemplate == null) {
                    return;
                }

                if (options.troopList == null) {
                    return;
                }

                for (int k = 0;
                        k < options.troopList.size();
                        k++) {
                    final MemberGroup recruitInfo =
                            (MemberGroup) options.troopList.elementAt(k);
                    if (recruitInfo == null) {
                        continue;
                    }

                    final LayoutGroup playerRow =
                            (LayoutGroup) rowTemplate.duplicate();
                    // The row is bound to its recruit entry before its labels are set, so the row
                    // carries its data even when label 14313 is missing.
                    playerRow.setValue(recruitInfo);

                    final TextWidget countLabel =
                            (TextWidget) playerRow.findByKind(14313);
                    if (countLabel != null) {
                        // The label starts with the tower name for the recruit level, wrapped in
                        // the 【】 brackets.
                        String label = new StringBuffer().append("【").append(Battle2.getNodeName(recruitInfo.flags, true)).append("】").toString();
                        // The two %U placeholders are filled in order: first lastIndex, then the
                        // current entry's name. The fixed fallback text is used when current is
                        // null.
                        label = new StringBuffer().append(label).append(" ").append(ScreenUtil.formatArgs("[%U người]%U", new String[] {recruitInfo.tier + "", recruitInfo.selected != null ? recruitInfo.selected.getName() : "Chưa biết"})).toString();
                        countLabel.setText(label);
                    }

                    leftList.addItem(playerRow);
                }
            }

            // If nothing ended up selected, setMinWidth(0) is called again before the layout is
            // refreshed. This runs after rows are added, so it sees the new children.
            if (leftList.selected == null) {
                leftList.childById(0);
            }
            leftList.updateAll();
        } catch (Exception e) {
        }
    }

    /**
     * Opens screen 136 for the locally loaded nation and does nothing when no nation is loaded.
     * The paginator and controller must be set before refreshPanel, because the fill methods read
     * the paginator from the screen. The screen is pushed only after it has been filled.
     */
    public static void openTradeView() {
        final Nation local =
                Nation.loadWarInfo();
        if (local == null) {
            return;
        }

        final Screen menuScreen =
                createWindow(136);
        final PageBrowser paginator =
                PageBrowser.create(menuScreen);
        paginator.setNation(local);

        menuScreen.controller =
                ActionDispatcher.getInstance();
        menuScreen.centerRoot();

        bindMemberTabs(menuScreen, local, true);
        pushWindow(menuScreen);
    }

    /**
     * Swaps the right-hand page to match the tab selected in list 13630, then fills that page. The
     * page widgets are removed before the selected one is added back, so at most one of them stays
     * attached. The removal passes false as its second argument. redrawAttached is not read in
     * this method.
     */
    public static void bindMemberTabs(
            Screen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            final LayoutGroup rightPanel =
                    menuScreen.container;

            rightPanel.removeItem(
                    menuScreen.findWidget(13631),
                    false);
            rightPanel.removeItem(
                    menuScreen.findWidget(13809),
                    false);
            rightPanel.removeItem(
                    menuScreen.findWidget(13906),
                    false);

            // 13623 is the default tab when the nav list is missing or has no selection.
            int selectedTabId = 13623;

            final GridList nav =
                    menuScreen.getInputCell(13630);
            if (nav != null && nav.selected != null) {
                selectedTabId = nav.selected.getId();
            }

            // Reselecting the same tab id keeps the nav highlight in step with the page added
            // below.
            if (nav != null) {
                nav.setSelectedCell(
                        nav.findByKind(selectedTabId));
            }

            switch (selectedTabId) {
                case 13623:
                    final Widget statusPanel =
                            menuScreen.findWidget(13631);
                    rightPanel.addItem(statusPanel);
                    break;
                case 13624:
                    Widget cardPanel =
                            menuScreen.findWidget(13809);
                    // Pages 13809 and 13906 are built lazily. The first time one of them is
                    // needed, screen 138 or 139 is attached, and then the widget is looked up
                    // again. An unknown tab id adds no page.
                    if (cardPanel == null) {
                        menuScreen.copyCells(
                                createWindow(138));
                        cardPanel =
                                menuScreen.findWidget(13809);
                    }
                    rightPanel.addItem(cardPanel);
                    break;
                case 13625:
                    Widget itemPanel =
                            menuScreen.findWidget(13906);
                    if (itemPanel == null) {
                        menuScreen.copyCells(
                                createWindow(139));
                        itemPanel =
                                menuScreen.findWidget(13906);
                    }
                    rightPanel.addItem(itemPanel);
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
                    bindSideToggles(menuScreen, local);
                    break;
                case 13625:
                    bindUnitList(menuScreen, local, true);
                    break;
            }

            // The screen is re-centred because the page swap may change its size.
            menuScreen.centerRoot();
        } catch (Exception e) {
        }
    }

    /**
     * Fills the unit slot list. When local.selectedTab is 1, the rank tab is focusable and row
     * template 13807 is used. Any other value makes the filter tab focusable and uses template
     * 13808.
     */
    public static void bindSideToggles(
            Screen menuScreen, Nation local) {
        if (menuScreen == null || local == null) {
            return;
        }

        try {
            final PageBrowser paginator =
                    menuScreen.getWindowData();
            if (paginator == null) {
                return;
            }

            final boolean filterMode =
                    local.campaignId != 1;

            final LayoutGroup rankTab =
                    (LayoutGroup) menuScreen.findWidget(13802);
            if (rankTab != null) {
                rankTab.setVisible(filterMode == false);
            }

            final LayoutGroup filterTab =
                    (LayoutGroup) menuScreen.findWidget(13804);
            if (filterTab != null) {
                filterTab.setVisible(filterMode == true);
            }

            final GridList unitList =
                    menuScreen.getInputCell(13813);
            if (unitList != null) {
                // The list index is derived from the tab. For example, selectedTab 1 gives 0 and
                // selectedTab 2 gives 1.
                unitList.childById(
                        local.campaignId - 1);
            }

            final TextWidget filterLabel =
                    (TextWidget) menuScreen.findWidget(13803);
            if (filterLabel != null) {
                String label = "Lọc";
                // A negative filterIndex means no filter is set, and the default label stays.
                if (local.campaignSlot >= 0) {
                    label = GameData.getDebuffName(
                            local.campaignSlot);
                }
                filterLabel.setText(label);
            }

            LayoutGroup selectedRow = null;
            if (filterMode) {
                selectedRow =
                        (LayoutGroup) menuScreen.findWidget(13808);
            } else {
                selectedRow =
                        (LayoutGroup) menuScreen.findWidget(13807);
            }

            final GridList slotList =
                    menuScreen.getInputCell(13801);
            if (slotList == null) {
                return;
            }

            slotList.fillWith(selectedRow);
            // The page size follows the slot list's current child count, so a page shows exactly
            // as many units as there are rows.
            paginator.setPerPage(slotList.childCount());

            for (int i = 0; i < slotList.childCount(); i++) {
                MapObject unit = local.getGeneral(i);
                // Units that carry flag 64 are shown as empty slots. The row is still bound with
                // null, which clears any earlier content.
                if (unit != null && unit.hasStateFlag(64)) {
                    unit = null;
                }

                final LayoutGroup row =
                        (LayoutGroup) slotList.childAt(i);
                if (row != null) {
                    row.setValue(unit);
                }

                // bindUnitRow is called even when the row is null, with -1 as its third argument.
                bindUnitRow(row, unit, -1);
            }

            if (slotList.selected == null) {
                slotList.childById(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills status fields first, then binds equipment i to row i. Slots with no equipment are
     * skipped, so those rows keep whatever they showed before. redrawAttached is not read in this
     * method.
     */
    public static void bindUnitList(
            Screen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            fillStatusFields(menuScreen, local);

            final GridList itemList =
                    menuScreen.getInputCell(13901);
            if (itemList == null) {
                return;
            }

            for (int i = 0; i < itemList.childCount(); i++) {
                final Equipment group =
                        local.getBuilding(i);
                if (group == null) {
                    continue;
                }

                final LayoutGroup row =
                        (LayoutGroup) itemList.childAt(i);
                if (row == null) {
                    continue;
                }

                row.setValue(group);

                final TextWidget labelLabel =
                        (TextWidget) row.findByKind(13903);
                if (labelLabel != null) {
                    String label = "";
                    if (group != null) {
                        label = group.describe();
                    }
                    labelLabel.setText(label);
                }

                final Widget actionButton =
                        (TextWidget) row.findByKind(13905);
                if (actionButton != null) {
                    // The action button is focusable only when the equipment has an upgrade. This
                    // matches showDetailMenu, which returns early when there is no upgrade.
                    final boolean focusable =
                            group != null
                            && group.nextItem != null;
                    actionButton.setVisible(focusable);
                }

                final Widget infoButton =
                        (TextWidget) row.findByKind(13904);
                if (infoButton != null) {
                    infoButton.setVisible(group != null);
                }
            }

            if (itemList.selected == null) {
                itemList.childById(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the nation fields into labels 13601 to 13632. The id 13616 is not used here. Each
     * label is optional. Numbers are turned into text by appending an empty string.
     */
    private static void fillStatusFields(
            Screen menuScreen, Nation local) {
        if (menuScreen == null) {
            return;
        }

        if (local == null) {
            return;
        }

        try {
            final TextWidget label5 =
                    (TextWidget) menuScreen.findWidget(13601);
            if (label5 != null) {
                label5.setText(local.name);
            }

            final TextWidget label6 =
                    (TextWidget) menuScreen.findWidget(13602);
            if (label6 != null) {
                label6.setText(local.title);
            }

            final TextWidget label7 =
                    (TextWidget) menuScreen.findWidget(13603);
            if (label7 != null) {
                final String formatted =
                        ScreenUtil.fillPlaceholder(
                        TextTables.getText(177),
                        new StringBuffer().append(local.hostility).append("").toString());
                label7.setText(formatted);
            }

            final TextWidget intro =
                    (TextWidget) menuScreen.findWidget(13604);
            if (intro != null) {
                intro.setText(local.getAllianceName());
            }

            final TextWidget label8 =
                    (TextWidget) menuScreen.findWidget(13605);
            if (label8 != null) {
                label8.setText(
                        new StringBuffer().append(local.rounds).append("").toString());
            }

            final TextWidget label9 =
                    (TextWidget) menuScreen.findWidget(13606);
            if (label9 != null) {
                label9.setText(
                        new StringBuffer().append(local.militaryPower).append("").toString());
            }

            final TextWidget label10 =
                    (TextWidget) menuScreen.findWidget(13607);
            if (label10 != null) {
                label10.setText(
                        new StringBuffer().append(local.defense).append("").toString());
            }

            final TextWidget label11 =
                    (TextWidget) menuScreen.findWidget(13608);
            if (label11 != null) {
                // Shown as current over max. For example, level 4 with max 10 gives "4 / 10". The
                // fund label on the next lines uses the same form.
                label11.setText(new StringBuffer().append(local.attack).append(" / ").append(local.armor).toString());
            }

            final TextWidget label12 =
                    (TextWidget) menuScreen.findWidget(13609);
            if (label12 != null) {
                label12.setText(new StringBuffer().append(local.speed).append(" / ").append(local.morale).toString());
            }

            final TextWidget label13 =
                    (TextWidget) menuScreen.findWidget(13610);
            if (label13 != null) {
                label13.setText(
                        new StringBuffer().append(local.power).append("").toString());
            }

            final TextWidget label14 =
                    (TextWidget) menuScreen.findWidget(13611);
            if (label14 != null) {
                // The spy rate is shown with a percent sign. For example, 35 gives "35%".
                label14.setText(new StringBuffer().append(local.grade).append("%").toString());
            }

            final TextWidget label15 =
                    (TextWidget) menuScreen.findWidget(13612);
            if (label15 != null) {
                label15.setText(local.getOpponentName());
            }

            final TextWidget label16 =
                    (TextWidget) menuScreen.findWidget(13613);
            if (label16 != null) {
                label16.setText(local.getWarCountdown());
            }

            final TextWidget label17 =
                    (TextWidget) menuScreen.findWidget(13614);
            if (label17 != null) {
                label17.setText(local.getKnbStake());
            }

            final TextWidget label18 =
                    (TextWidget) menuScreen.findWidget(13615);
            if (label18 != null) {
                label18.setText(local.getBacStake());
            }

            final TextWidget label19 =
                    (TextWidget) menuScreen.findWidget(13617);
            if (label19 != null) {
                label19.setText(local.getGold());
            }

            final TextWidget label20 =
                    (TextWidget) menuScreen.findWidget(13618);
            if (label20 != null) {
                label20.setText(local.getSilver());
            }

            final TextWidget label1 =
                    (TextWidget) menuScreen.findWidget(13619);
            if (label1 != null) {
                label1.setText(local.getCopper());
            }

            final TextWidget label2 =
                    (TextWidget) menuScreen.findWidget(13620);
            if (label2 != null) {
                label2.setText(local.getWood());
            }

            final TextWidget label3 =
                    (TextWidget) menuScreen.findWidget(13621);
            if (label3 != null) {
                label3.setText(local.getStone());
            }

            final TextWidget label4 =
                    (TextWidget) menuScreen.findWidget(13622);
            if (label4 != null) {
                label4.setText(local.getIron());
            }

            final TextWidget label21 =
                    (TextWidget) menuScreen.findWidget(13632);
            if (label21 != null) {
                label21.setText(new StringBuffer().append(local.nationId).append("").toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a detail menu for equipment that has an upgrade. It does nothing when UiGuard refuses
     * to start, or when the equipment or its upgrade is null. Menu entries and their action ids
     * are built in parallel vectors. The last entry gets -1.
     */
    public static void showTileInfo(Screen menuScreen, Equipment group) {
        if (ConnectCheck.checkReady() == false) {
            return;
        }
        if (group == null) {
            return;
        }
        if (group.nextItem == null) {
            return;
        }

        final Vector vector2 =
                new Vector();
        final Vector vector3 =
                new Vector();

        MathUtil.addOption(
                vector2,
                TextTables.getText(140),
                vector3,
                30103);
        MathUtil.addOption(
                vector2,
                TextTables.getText(4),
                vector3,
                -1);

        createTextWindow(
                group.nextItem.buildDetails(true),
                MathUtil.toStringArray(vector2),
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
    public static void showFilterMenu(Screen menuScreen) {
        final Vector vector2 =
                new Vector();
        final Vector vector3 =
                new Vector();

        vector2.addElement("Tất cả");
        vector3.addElement(new Integer(-1));

        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 10),
                vector3,
                10);
        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 11),
                vector3,
                11);
        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 5),
                vector3,
                5);
        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 6),
                vector3,
                6);
        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 7),
                vector3,
                7);
        MathUtil.addOption(
                vector2,
                GameData.getRankName((byte) 9),
                vector3,
                9);
        MathUtil.addOption(
                vector2,
                TextTables.getText(4),
                vector3,
                -1);

        showListWindow(
                MathUtil.toStringArray(vector2),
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
    public static void openCityView() {
        final MapObject player =
                ActionDispatcher2.player;
        if (player == null) {
            return;
        }

        final Screen menuScreen =
                createWindow(141);

        final PageBrowser paginator2 =
                PageBrowser.create(menuScreen);
        paginator2.setNation(new Nation(player.getIndex()));

        menuScreen.controller =
                ActionDispatcher.getInstance();
        menuScreen.centerRoot();

        menuScreen.copyCells(createWindow(142));

        final GridList tabList =
                menuScreen.getInputCell(14101);
        if (tabList == null) {
            return;
        }

        // setMinWidth(0) is called on the tab list before the selection is checked.
        tabList.childById(0);

        if (tabList.selected == null) {
            return;
        }

        final LayoutGroup visibleList =
                menuScreen.getInputCell(14205);

        Widget btnFortify =
                menuScreen.findWidget(14103);
        // A paginator entry is registered for each tab button, sized by the child count of its
        // list. The fortify and cannon tabs share list 14205, and the march tab uses list 14206.
        if (btnFortify != null && visibleList != null) {
            paginator2.putCacheEntry(
                    btnFortify.getId(),
                    visibleList.childCount(),
                    0,
                    null);
        }

        Widget btnCannon =
                menuScreen.findWidget(14104);
        if (btnCannon != null && visibleList != null) {
            paginator2.putCacheEntry(
                    btnCannon.getId(),
                    visibleList.childCount(),
                    0,
                    null);
        }

        Widget btnMarch =
                menuScreen.findWidget(14105);
        LayoutGroup hiddenList;
        if (btnMarch != null
                && (hiddenList = menuScreen.getInputCell(14206)) != null) {
            paginator2.putCacheEntry(
                    btnMarch.getId(),
                    hiddenList.childCount(),
                    0,
                    null);
        }

        // updateView runs for the selected tab before the screen is pushed.
        ActionDispatcher.handleBuildCommand(
                menuScreen,
                tabList.selected.getId());

        pushWindow(menuScreen);
    }

    /**
     * Tab handler for the card window. The pages are removed and re-added only when redrawAttached
     * is true. Otherwise only the page contents are refreshed.
     */
    public static void updateTabs(
            Screen menuScreen, Nation local, boolean redrawAttached) {
        if (menuScreen == null) {
            return;
        }

        try {
            final LayoutGroup rightPanel =
                    menuScreen.container;

            if (redrawAttached) {
                rightPanel.removeItem(
                        menuScreen.findWidget(14201),
                        false);
                rightPanel.removeItem(
                        menuScreen.findWidget(14207),
                        false);
                rightPanel.removeItem(
                        menuScreen.findWidget(14205),
                        false);
                rightPanel.removeItem(
                        menuScreen.findWidget(14206),
                        false);
            }

            // 14102 is the default tab when the tab list is missing or has no selection.
            int selectedTabId = 14102;

            final GridList tabList =
                    menuScreen.getInputCell(14101);
            if (tabList != null && tabList.selected != null) {
                selectedTabId = tabList.selected.getId();
            }

            if (tabList != null) {
                tabList.setSelectedCell(
                        tabList.findByKind(selectedTabId));
            }

            if (redrawAttached) {
                switch (selectedTabId) {
                    case 14102:
                        rightPanel.addItem(
                                menuScreen.findWidget(14201));
                        rightPanel.addItem(
                                menuScreen.findWidget(14207));
                        break;
                    // The fortify and cannon tabs share page 14205. Only the vector passed to
                    // fillSlotList differs between them.
                    case 14103:
                    case 14104:
                        rightPanel.addItem(
                                menuScreen.findWidget(14205));
                        break;
                    case 14105:
                        rightPanel.addItem(
                                menuScreen.findWidget(14206));
                        break;
                }
            }

            switch (selectedTabId) {
                case 14102:
                    // Alliance overview: member list when in an alliance, otherwise the joining hint.
                    try {
                        final LayoutGroup headerLabel =
                                (LayoutGroup) menuScreen.findWidget(14106);
                        if (headerLabel != null) {
                            headerLabel.setVisible(false);
                        }

                        // Any allianceId above 0 counts as membership. Zero or a negative value
                        // shows the hint panel instead.
                        final boolean inAlliance =
                                local.allianceId > 0L;

                        final LayoutGroup alliancePanel =
                                (LayoutGroup) menuScreen.findWidget(14201);
                        if (alliancePanel != null) {
                            alliancePanel.setVisible(inAlliance);
                        }

                        final LayoutGroup noAlliancePanel =
                                (LayoutGroup) menuScreen.findWidget(14207);
                        if (noAlliancePanel != null) {
                            noAlliancePanel.setVisible(!inAlliance);
                        }

                        if (inAlliance) {
                            final TextWidget allianceLabel =
                                    (TextWidget) menuScreen.findWidget(14203);
                            if (allianceLabel != null) {
                                allianceLabel.setText(local.allianceName);
                            }

                            final LayoutGroup memberTemplate =
                                    (LayoutGroup) menuScreen.findWidget(14215);
                            final GridList memberList =
                                    menuScreen.getInputCell(14202);
                            if (memberList != null && memberTemplate != null) {
                                // The member list is rebuilt from the template on every refresh.
                                // Null members and indices reported missing are skipped.
                                memberList.removeAll();

                                for (int i = 0;
                                        local.allies != null
                                        && i < local.allies.size();
                                        i++) {
                                    if (MathUtil.isOutOfRange(i, local.allies)) {
                                        continue;
                                    }

                                    final Nation member =
                                            (Nation) local.allies.elementAt(i);
                                    if (member == null) {
                                        continue;
                                    }

                                    final LayoutGroup memberRow =
                                            (LayoutGroup) memberTemplate.duplicate();
                                    memberRow.setValue(member);

                                    final TextWidget memberName =
                                            (TextWidget) memberRow.findByKind(14216);
                                    if (memberName != null) {
                                        memberName.setText(member.allyLabel());
                                    }

                                    final TextWidget statusLabel =
                                            (TextWidget) memberRow.findByKind(14217);
                                    if (statusLabel != null) {
                                        // The status label is focusable for other members. The two
                                        // buttons below are focusable only on the player's own
                                        // row.
                                        statusLabel.setVisible(!member.isApplying());
                                        statusLabel.setText(
                                                Nation.warTypeText(member.getWarState()));
                                    }

                                    final Widget firstButton =
                                            (TextWidget) memberRow.findByKind(14218);
                                    if (firstButton != null) {
                                        firstButton.setVisible(member.isApplying());
                                    }

                                    final Widget secondButton =
                                            (TextWidget) memberRow.findByKind(14219);
                                    if (secondButton != null) {
                                        secondButton.setVisible(member.isApplying());
                                    }

                                    memberList.addItem(memberRow);
                                }

                                memberList.updateAll();
                                if (memberList.selected == null) {
                                    memberList.childById(0);
                                }
                            }
                            // This break leaves the switch before the hint text is set. The hint
                            // is therefore filled only when not in an alliance.
                            break;
                        }

                        final PagedText hintText =
                                (PagedText) menuScreen.findWidget(14208);
                        if (hintText != null) {
                            // The placeholders are filled in order: first the coloured cost text
                            // built here, then the number 5.
                            hintText.setTextAndReset(ScreenUtil.formatArgs(
                                    "Qu\u1ed1c gia c\u1ee7a mi kh\u00f4ng thu\u1ed9c th\u1ebf l\u1ef1c n\u00e0o. Mi c\u00f3 th\u1ec3 t\u1ea1o th\u1ebf l\u1ef1c c\u1ee7a m\u00ecnh\uff0cho\u1eb7c th\u00f4ng qua \u201cTh\u1ebf l\u1ef1c kh\u00e1c\u201d ch\u1ecdn 1 th\u1ebf l\u1ef1c \u0111\u1ec3 gia nh\u1eadp. (Gia nh\u1eadp th\u1ebf l\u1ef1c c\u1ea7n c\u1ea5p qu\u1ed1c gia \u0111\u1ea1t c\u1ea5p 5 tr\u1edf l\u00ean)\n\nT\u1ea1o th\u1ebf l\u1ef1c qu\u1ed1c gia c\u1ea7n qu\u1ed1c gia chi: (Qu\u1ed1c gia \u0111\u1ea1t Lv 8 tr\u1edf l\u00ean)\n%UCh\u1ec9 L\u1ec7nh Th\u01b0%U",
                                    new String[] {
                                            new StringBuffer()
                                                    .append(ColorText.colorize(new StringBuffer().append("KNB").append(100).toString(), 16776960))
                                                    .append("  ")
                                                    .append(ColorText.colorize(new StringBuffer().append("B\u1ea1c").append(1000000).toString(), 12867346))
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
                            local.attackers);
                    break;
                case 14104:
                    fillSlotList(
                            menuScreen,
                            local.defenders);
                    break;
                case 14105:
                    fillRelatedList(menuScreen, local);
                    break;
            }

            if (redrawAttached) {
                menuScreen.centerRoot();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds entry i of the vector to row i of list 14205. Missing entries bind null and make every
     * child of that row unfocusable, so rows past the end of the vector appear empty.
     */
    private static void fillSlotList(
            Screen menuScreen, Vector vector) {
        if (menuScreen == null) {
            return;
        }

        try {
            final LayoutGroup headerLabel =
                    (LayoutGroup) menuScreen.findWidget(14106);
            if (headerLabel != null) {
                headerLabel.setVisible(true);
            }

            final GridList slotList =
                    menuScreen.getInputCell(14205);
            if (slotList == null) {
                return;
            }

            if (slotList.selected == null) {
                slotList.childById(0);
            }

            for (int i = 0; i < slotList.childCount(); i++) {
                final LayoutGroup row =
                        (LayoutGroup) slotList.childAt(i);
                if (row == null) {
                    continue;
                }

                Nation stats =
                        null;
                if (MathUtil.isOutOfRange(i, vector) == false) {
                    stats =
                            (Nation) vector.elementAt(i);
                }

                row.setValue(stats);

                int j = 0;
                while (j < row.childCount()) {
                    row.childAt(j).setVisible(stats != null);
                    j++;
                }

                // Rows with no entry keep their label text, because only the bind and the focus
                // change apply to them.
                if (stats == null) {
                    continue;
                }

                final TextWidget nameLabel =
                        (TextWidget) row.findByKind(14211);
                if (nameLabel != null) {
                    nameLabel.setText(stats.schedule);
                }

                final TextWidget statusLabel =
                        (TextWidget) row.findByKind(14213);
                if (statusLabel != null) {
                    statusLabel.setText(stats.lordName);
                }

                final TextWidget label2 =
                        (TextWidget) row.findByKind(14214);
                if (label2 != null) {
                    label2.setText(stats.opponentTitle);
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
            Screen menuScreen, Nation local) {
        if (menuScreen == null) {
            return;
        }

        try {
            final Widget headerLabel =
                    (LayoutGroup) menuScreen.findWidget(14106);
            if (headerLabel != null) {
                headerLabel.setVisible(true);
            }

            final GridList relatedList =
                    menuScreen.getInputCell(14206);
            if (relatedList == null) {
                return;
            }

            if (relatedList.selected == null) {
                relatedList.childById(0);
            }

            for (int i = 0; i < relatedList.childCount(); i++) {
                final LayoutGroup row =
                        (LayoutGroup) relatedList.childAt(i);
                if (row == null) {
                    continue;
                }

                Nation related =
                        null;
                if (MathUtil.isOutOfRange(i, local.squads) == false) {
                    related = (Nation) local.squads.elementAt(i);
                }

                row.setValue(related);

                final TextWidget nameLabel =
                        (TextWidget) row.findByKind(14222);
                if (nameLabel != null) {
                    nameLabel.setText(
                            related != null ? related.allyCountName() : "");
                }

                final Widget leaveButton =
                        (TextWidget) row.findByKind(14223);
                if (leaveButton != null) {
                    leaveButton.setVisible(related != null);
                }

                final Widget attackButton =
                        (TextWidget) row.findByKind(14224);
                if (attackButton != null) {
                    attackButton.setVisible(related != null);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void showUnitStats(Nation nation, Screen parent) {
        String s = "";
        Vector v1 = new Vector();
        Vector v2 = new Vector();

        if (nation != null) {
            byte b = nation.getWarState();
            s = nation.getWarStatusText();

            MathUtil.addOption(v1, nation.name, v2, 14220);

            // Values 2 and 3 from getWarState both add the enemy entry; only 2 also adds the
            // reinforcement request.
            if (b == 2 || b == 3) {
                MathUtil.addOption(v1, ScreenUtil.fillPlaceholder("%U (\u0110\u1ecbch)", nation.opponentName), v2, 14290);
                if (b == 2) {
                    MathUtil.addOption(v1, "Xin vi\u1ec7n qu\u00e2n", v2, 30110);
                }
            }
            // Without flag 4194304 the owner actions appear, and only when the account check
            // passes; with the flag set, the accept and refuse pair replaces them.
            if (!nation.hasFlag(4194304)) {
                if (ActionDispatcher2.isPlayerReady((byte) 1)) {
                    MathUtil.addOption(v1, "K\u00edch kh\u1ecfi th\u1ebf l\u1ef1c", v2, 30107);
                    MathUtil.addOption(v1, "Nh\u01b0\u1eddng ch\u1ee9c min ch\u1ee7", v2, 30108);
                }
            } else {
                MathUtil.addOption(v1, "\u0110\u1ed3ng \u00fd y\u00eau c\u1ea7u", v2, 14218);
                MathUtil.addOption(v1, "T\u1eeb ch\u1ed1i y\u00eau c\u1ea7u", v2, 14219);
            }
        }

        // The last option always uses string 4 with code -1, so even a null nation gives a
        // one-entry menu with an empty title.
        MathUtil.addOption(v1, TextTables.getText(4), v2, -1);

        createTextWindow(s, MathUtil.toStringArray(v1), v2, ActionDispatcher.getInstance(), (byte) 23, parent);
    }

    public static void showUnitList(Nation nation) {
        if (nation == null) {
            return;
        }
        if (nation.allies != null && !nation.allies.isEmpty()) {
            Vector v1 = new Vector();
            Vector v2 = new Vector();
            for (int i = 0; i < nation.allies.size(); i++) {
                Nation neighbor;
                // Null neighbours are skipped, so the menu can hold fewer entries than the
                // neighbour vector.
                if ((neighbor = (Nation) nation.allies.elementAt(i)) != null) {
                    MathUtil.addOption(v1, neighbor.nameWithLevel(), v2, neighbor.nationId);
                }
            }
            showListWindow(MathUtil.toStringArray(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 31, null);
        }
    }

    public static void showUnitDetail(Nation nation, Screen parent) {
        if (nation == null || parent == null) {
            return;
        }
        // The war menu needs the parent's paginator; without one nothing is shown.
        if (parent.getWindowData() == null) {
            return;
        }
        String s = nation.getWarSummary();
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        MathUtil.addOption(v1, ScreenUtil.fillPlaceholder("%U (C\u00f4ng)", nation.lordName), v2, nation.ordinal);
        MathUtil.addOption(v1, ScreenUtil.fillPlaceholder("%U (Th\u1ee7)", nation.opponentTitle), v2, nation.opponentId);
        // This entry is added directly with code -10 instead of through addOption.
        if (nation.lordLevel > 0) {
            v1.addElement("Xin vi\u1ec7n qu\u00e2n");
            v2.addElement(new Integer(-10));
        }
        MathUtil.addOption(v1, TextTables.getText(4), v2, -1);
        createTextWindow(s, MathUtil.toStringArray(v1), v2, ActionDispatcher.getInstance(), (byte) 24, parent);
    }

    public static void showWarDeclarationMenu(Screen parent, Nation nation) {
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        MathUtil.addOption(v1, "Ch\u00ednh th\u1ee9c tuy\u00ean chi\u1ebfn", v2, 30111);
        MathUtil.addOption(v1, "Di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn", v2, 30112);
        MathUtil.addOption(v1, TextTables.getText(4), v2, -1);
        // The nation is stored on the new menu's paginator so the selection handler can read it
        // after the menu closes.
        PageBrowser.create(showListWindow(MathUtil.toStringArray(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 33, parent)).setNation(nation);
    }

    public static void showWarMenu(byte mode) {
        Screen screen;
        PageBrowser pager = PageBrowser.create(screen = createWindow(140));
        screen.kind = mode;
        // A placeholder nation with id -1 fills the store until real data arrives.
        pager.setNation(new Nation(-1));
        LayoutGroup container;
        if ((container = screen.getInputCell(14007)) == null) {
            return;
        }
        GridList tabs;
        if ((tabs = screen.getInputCell(14001)) == null) {
            return;
        }
        // Mode 1 hides the second and third tabs and forces the first tab, so only the 14002 page
        // is reachable.
        if (mode == 1) {
            Widget widget;
            if ((widget = tabs.findByKind(14003)) != null) {
                widget.setShown(false);
            }
            Widget widget2;
            if ((widget2 = tabs.findByKind(14004)) != null) {
                widget2.setShown(false);
            }
            tabs.setSelectedCell(tabs.findByKind(14002));
        }
        // Every tab page gets the same entry count, taken from the row container's child count
        // before the screen is pushed.
        int count = container.childCount();
        for (int i = 0; i < tabs.childCount(); i++) {
            // One page entry per tab, keyed by the tab's index id.
            pager.putCacheEntry(tabs.childAt(i).getId(), count, 0, null);
        }
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        pushWindow(screen);
        if (tabs.selected == null) {
            tabs.childById(0);
        }
        // If no tab was selected before this point, tabs.selected is still null here and getIndex
        // throws; nothing catches it in this method.
        ActionDispatcher.handleSelectionCommand(screen, tabs.selected.getId());
    }

    public static void refreshAssignments(Screen screen, Nation nation, boolean relayout) {
        if (screen == null) {
            return;
        }
        try {
            LayoutGroup container = screen.container;
            if (relayout) {
                // Both sub-layouts are taken out first so that only the one for the selected tab
                // is added back below.
                container.removeItem(screen.findWidget(14005), false);
                container.removeItem(screen.findWidget(14006), false);
            }
            // With no list or no selected row, the first tab id is the default, and its layout and
            // data are shown.
            int index = 14002;
            GridList list;
            if ((list = screen.getInputCell(14001)) != null && list.selected != null) {
                index = list.selected.getId();
            }
            if (list != null) {
                list.setSelectedCell(list.findByKind(index));
            }
            if (relayout) {
                switch (index) {
                    case 14002:
                    case 14003:
                        container.addItem(screen.findWidget(14005));
                        break;
                    case 14004:
                        container.addItem(screen.findWidget(14006));
                        break;
                    default:
                        break;
                }
                container.updateAll();
            }
            switch (index) {
                case 14002:
                case 14003: {
                    if (screen != null && nation != null) {
                        try {
                            GridList rows;
                            if ((rows = screen.getInputCell(14007)) == null) {
                                break;
                            }
                            Vector v1 = null;
                            // 14002 reads primaryMembers and 14003 reads secondaryMembers; both
                            // share the same row layout.
                            if (index == 14002) {
                                v1 = nation.applicants;
                            } else if (index == 14003) {
                                v1 = nation.recruits;
                            }
                            for (int i = 0; i < rows.childCount(); i++) {
                                Player2 member = null;
                                // Rows past the end of the member vector get null bound to them
                                // and empty labels, which clears stale rows from an earlier fill.
                                if (!MathUtil.isOutOfRange(i, v1)) {
                                    member = (Player2) v1.elementAt(i);
                                }
                                LayoutGroup row;
                                if ((row = (LayoutGroup) rows.childAt(i)) != null) {
                                    row.setValue(member);
                                    TextWidget label;
                                    if ((label = (TextWidget) row.findByKind(14009)) != null) {
                                        label.setText((member != null) ? member.getName() : "");
                                    }
                                    if ((label = (TextWidget) row.findByKind(14010)) != null) {
                                        label.setText((member != null) ? member.info : "");
                                    }
                                }
                            }
                            // setMinWidth(0) is called only when nothing is selected; the same
                            // step follows every list refresh in this class.
                            if (rows.selected == null) {
                                rows.childById(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                case 14004: {
                    if (screen != null && nation != null) {
                        try {
                            GridList rows;
                            if ((rows = screen.getInputCell(14007)) == null) {
                                break;
                            }
                            Vector v2 = nation.outposts;
                            for (int i = 0; i < rows.childCount(); i++) {
                                Nation other = null;
                                if (!MathUtil.isOutOfRange(i, v2)) {
                                    other = (Nation) v2.elementAt(i);
                                }
                                LayoutGroup row;
                                if ((row = (LayoutGroup) rows.childAt(i)) != null) {
                                    row.setValue(other);
                                    TextWidget label;
                                    if ((label = (TextWidget) row.findByKind(14009)) != null) {
                                        // Related nations show as name followed by the rank text
                                        // in brackets, built from string 177 with the rank level
                                        // filled in.
                                        label.setText((other != null) ? (other.name + "( " + ScreenUtil.fillPlaceholder(TextTables.getText(177), other.getDisplayLevel() + "") + " )") : "");
                                    }
                                    if ((label = (TextWidget) row.findByKind(14010)) != null) {
                                        label.setText((other != null) ? other.summary : "");
                                    }
                                }
                            }
                            if (rows.selected == null) {
                                rows.childById(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Centering runs only after a relayout, because only then can the content size have
            // changed.
            if (relayout) {
                screen.centerRoot();
            }
        } catch (Exception ignored) {
            return;
        }
    }

    public static void showCountryView(Screen parent, Nation nation) {
        if (parent == null || nation == null) {
            return;
        }
        if (parent.getWindowData() == null) {
            return;
        }
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        MathUtil.addOption(v1, "Xem qu\u1ed1c gia", v2, 14090);
        MathUtil.addOption(v1, TextTables.getText(4), v2, -1);
        showListWindow(MathUtil.toStringArray(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 34, parent);
    }

    public static void openDetailScreen(RecordEntry data) {
        Screen screen = createWindow(116);
        if (data != null && screen.container != null) {
            PageBrowser.create(screen).setQueueItem(data);
            // Bubble width is two thirds of the screen: screenWidth / 3, shifted left once. For a
            // 240-pixel screen that is 160.
            screen.container.addListener(new Border(GameCanvas.width / 3 << 1, 2, true));
            refreshRewardInfo(screen, 0, false);
            screen.controller = ActionDispatcher.getInstance();
            screen.centerRoot();
            pushWindow(screen);
            return;
        }
        // Missing data or a layout without a container falls back to the card entry screen instead
        // of pushing the trade screen.
        openCardRedeemScreen();
    }

    public static void refreshRewardInfo(Screen screen, int selectedId, boolean showInfo) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser pager;
            if ((pager = screen.getWindowData()) == null) {
                return;
            }
            Player4 player;
            if ((player = ActionDispatcher2.player) == null) {
                return;
            }
            RecordEntry data = pager.getMapper();
            // data comes from the paginator adapter and is used before any null check; the later
            // "data != null" tests never take their false branch, because a null adapter already
            // failed here.
            Vector v1 = data.subEntries;
            RecordEntry first = null;
            if (!v1.isEmpty()) {
                first = (RecordEntry) v1.elementAt(0);
            }
            Item3 item = data.primaryDef;
            Item3 item2 = data.secondaryDef;
            Pet pet = data.item;
            TextWidget label;
            if ((label = (TextWidget) screen.findWidget(11601)) != null) {
                label.setText((data != null) ? data.name : "");
            }
            if ((label = (TextWidget) screen.findWidget(11609)) != null) {
                label.setText((data != null) ? data.description : "");
            }
            PagedText customText;
            if ((customText = (PagedText) screen.findWidget(11614)) != null) {
                customText.setTextAndReset((data != null) ? data.name : "");
            }
            if ((customText = (PagedText) screen.findWidget(11615)) != null) {
                customText.setTextAndReset((data != null) ? data.description : "");
            }
            if ((label = (TextWidget) screen.findWidget(11606)) != null) {
                label.setText(data.id + " VND");
            }
            if ((label = (TextWidget) screen.findWidget(11607)) != null) {
                // A negative rank leaves the label's previous text unchanged, since neither branch
                // runs.
                if (data.rank == 0) {
                    label.setText((first != null) ? (data.id + " / " + first.tier) : (data.id + " /" + " --"));
                } else if (data.rank > 0) {
                    label.setText((first != null) ? (data.id + " / " + first.tier) : (data.id + " / " + data.rank));
                }
            }
            if ((label = (TextWidget) screen.findWidget(11608)) != null) {
                // The reward label only switches when a first sub-entry exists with a positive
                // level and data.id has reached it; for example id 50 against level 40 shows the
                // claim text, id 30 shows the receive text.
                if (first != null && data.id >= first.tier && first.tier > 0) {
                    label.setText("L\u0129nh th\u01b0\u1edfng");
                } else {
                    label.setText("Nh\u1eadn");
                }
            }
            Widget widget;
            if ((widget = (TextWidget) screen.findWidget(11610)) != null) {
                widget.setShown(true);
            }
            if ((label = (TextWidget) screen.findWidget(11622)) != null) {
                label.setText((data != null) ? (data.rank + "") : "");
            }
            if ((label = (TextWidget) screen.findWidget(11624)) != null) {
                String text = " --";
                // A zero or negative slotY is shown as " --" instead of the number, e.g. id 12
                // with slotY 0 reads "12 / --".
                if (data.maxLevel > 0) {
                    text = data.maxLevel + "";
                }
                label.setText((data != null) ? (data.id + " /" + text) : "");
            }
            ProgressBar2 bar;
            if ((bar = (ProgressBar2) screen.findWidget(11623)) != null) {
                // The bar is fed the raw values even when slotY is not positive, unlike the text
                // label above.
                bar.setProgress(data.maxLevel, data.id);
            }
            LayoutGroup container;
            if ((container = screen.getInputCell(11602)) == null) {
                return;
            }
            LayoutGroup slot;
            // Slot children are filled by fixed position: child 1 takes the primary item, child 0
            // the pet, child 2 the secondary item. Reordering the layout's children reorders what
            // each slot shows.
            if ((slot = (LayoutGroup) container.childAt(1)) != null) {
                Avatar gauge;
                if ((gauge = (Avatar) slot.findByKind(11604)) != null && item != null) {
                    gauge.setSprite(Player4.iconFor(player, item));
                }
                if ((label = (TextWidget) slot.findByKind(11613)) != null && item != null) {
                    label.setText("Th\u00fa c\u01b0\u1ee1i");
                }
                if ((label = (TextWidget) slot.findByKind(11605)) != null && item != null) {
                    label.setText(item.name);
                }
            }
            if ((slot = (LayoutGroup) container.childAt(0)) != null) {
                Avatar gauge;
                Sprite icon;
                // The icon is only replaced when the pet has a positive image id that loads;
                // otherwise the gauge keeps whatever icon it had before.
                if ((gauge = (Avatar) slot.findByKind(11604)) != null && pet != null && pet.getTemplateId() > 0
                        && (icon = Sprite.load(pet.getTemplateId(), false)) != null) {
                    gauge.setSprite(icon);
                }
                if ((label = (TextWidget) slot.findByKind(11613)) != null && pet != null) {
                    label.setText("Tr\u00e2n th\u00fa");
                }
                if ((label = (TextWidget) slot.findByKind(11605)) != null && pet != null) {
                    label.setText(pet.getName());
                }
            }
            if ((slot = (LayoutGroup) container.childAt(2)) != null) {
                Avatar gauge;
                if ((gauge = (Avatar) slot.findByKind(11604)) != null && item2 != null) {
                    gauge.setSprite(Player4.iconFor(player, item2));
                }
                if ((label = (TextWidget) slot.findByKind(11613)) != null && item2 != null) {
                    label.setText("Th\u1eddi trang");
                }
                if ((label = (TextWidget) slot.findByKind(11605)) != null && item2 != null) {
                    label.setText(item2.name);
                }
            }
            GridList list;
            if ((list = screen.getInputCell(11616)) != null) {
                // Rows are indexed by data.subEntries, not by the list's child count, so entries
                // beyond the visible rows still run this body with a null row and are skipped by
                // the row check.
                for (int i = 0; i < data.subEntries.size(); i++) {
                    LayoutGroup row = (LayoutGroup) list.childAt(i);
                    RecordEntry entry = (RecordEntry) data.subEntries.elementAt(i);
                    if (row != null) {
                        row.setValue(entry);
                        BadgeSprite badge;
                        if ((badge = (BadgeSprite) row.findByKind(11618)) != null) {
                            Item3 extra = null;
                            if (entry != null) {
                                extra = entry.defFifth;
                            }
                            badge.setIndex((extra != null) ? (int) extra.category : -1, (extra != null) ? (int) extra.quality : -1);
                            badge.setCount((extra != null) ? (int) extra.grade : -1);
                            // entry is dereferenced here without the null guard used for the other
                            // badge fields, so a null element in data.entries throws and ends the
                            // refresh through the outer catch.
                            badge.setShowBadge(entry.isActive());
                        }
                        Widget flagWidget;
                        if ((flagWidget = (BadgeSprite) row.findByKind(11620)) != null) {
                            boolean flag = false;
                            if (entry != null) {
                                flag = entry.isActive();
                            }
                            flagWidget.setShown(flag);
                        }
                        if ((flagWidget = (BadgeSprite) row.findByKind(11621)) != null) {
                            boolean flag = false;
                            if (entry != null) {
                                flag = entry.isActive();
                            }
                            flagWidget.setShown(flag);
                        }
                        if ((label = (TextWidget) row.findByKind(11619)) != null) {
                            label.setText("");
                        }
                    }
                }
                if (list.selected == null) {
                    list.childById(0);
                }
            }
            if (!showInfo) {
                return;
            }
            Border textBubble;
            // The bubble is the listener added at index 0 by openTradeScreen; a screen built
            // another way returns here without showing info.
            if ((textBubble = (Border) screen.container.getOverlay(0)) == null) {
                return;
            }
            GridList slotList;
            if ((slotList = screen.getInputCell(11602)) == null) {
                return;
            }
            ClipPanel selectedItem;
            // Only one of the three ids produces text; any other selectedId passes null to
            // showInfoText.
            if ((selectedItem = (ClipPanel) slotList.childAt(slotList.selectedIndex)) != null) {
                String text2 = null;
                if (selectedId == 11611) {
                    text2 = (item != null) ? item.getDescriptionLimited(ActionDispatcher2.player, textBubble.innerWidth(8)) : null;
                }
                if (selectedId == 11603) {
                    text2 = (pet != null) ? pet.getDescription() : null;
                }
                if (selectedId == 11612) {
                    text2 = (item2 != null) ? item2.getDescriptionLimited(ActionDispatcher2.player, textBubble.innerWidth(8)) : null;
                }
                createInfoWindow(text2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openAchievements() {
        Screen screen;
        PageBrowser pager = PageBrowser.create(screen = createWindow(115));
        pager.setFilter(new Achievement());
        LayoutGroup container;
        if ((container = screen.getInputCell(11501)) == null) {
            return;
        }
        // The page size equals the number of row widgets, so each row shows one achievement.
        pager.setPerPage(container.childCount());
        pager.refresh();
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        pushWindow(screen);
    }

    public static void refreshAchievements(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser pager;
            if ((pager = screen.getWindowData()) == null) {
                return;
            }
            Achievement selector;
            if ((selector = pager.getAchievement()) == null) {
                return;
            }
            GridList list;
            if ((list = screen.getInputCell(11501)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup group;
                if ((group = (LayoutGroup) list.childAt(i)) != null) {
                    // Rows past the selector's items get null, and every field below then clears
                    // or hides itself.
                    Achievement achievement = selector.getItem(i);
                    group.setValue(achievement);
                    TextWidget label;
                    if ((label = (TextWidget) group.findByKind(11503)) != null) {
                        if (achievement != null) {
                            // The title is drawn in one colour for top-up achievements and another
                            // for the rest.
                            int color = 16776960;
                            if (!achievement.cardRequired) {
                                color = 16765054;
                            }
                            label.setText(ColorText.colorize(achievement.getStatusName() + achievement.subtitle, color));
                            label.setShown(true);
                        } else {
                            label.setText("");
                            label.setShown(false);
                        }
                    }
                    if ((label = (TextWidget) group.findByKind(11504)) != null) {
                        label.setText((achievement != null)
                                ? ScreenUtil.fillPlaceholder("\u0110i\u1ec3m th\u00e0nh t\u1ef1u: %U", achievement.getPoints() + "") : "");
                    }
                    if ((label = (TextWidget) group.findByKind(11505)) != null) {
                        label.setShown(false);
                        if (achievement != null) {
                            // Category 109 with an extra image shows that image's name in its
                            // rarity colour; otherwise the detail item's name is shown in its
                            // level colour.
                            if (achievement.type == 109 && achievement.hasDetail && achievement.detail != null) {
                                label.setText(ColorText.colorize(achievement.detail.getName(),
                                        GameData.getQualityColor((int) achievement.detail.quality)));
                                label.setShown(true);
                            } else if (achievement.getReward() != null) {
                                label.setText(ColorText.colorize(achievement.getReward().name,
                                        GameData.getQualityColor((int) achievement.getReward().quality)));
                                label.setShown(true);
                            }
                        }
                    }
                    if ((label = (TextWidget) group.findByKind(11508)) != null) {
                        label.setText(
                                (achievement != null) ? ScreenUtil.fillPlaceholder("EXP: %U", achievement.getExp() + "")
                                        : "");
                    }
                    Widget widget;
                    if ((widget = (BadgeSprite) group.findByKind(11509)) != null) {
                        widget.setShown(false);
                        if (achievement != null && achievement.getBonusFirst() > 0) {
                            widget.setShown(true);
                        }
                    }
                    if ((label = (TextWidget) group.findByKind(11510)) != null) {
                        label.setText((achievement != null && achievement.getBonusFirst() > 0)
                                ? (achievement.getBonusFirst() + "") : "");
                    }
                    if ((widget = (BadgeSprite) group.findByKind(11511)) != null) {
                        widget.setShown(false);
                        if (achievement != null && achievement.getBonusSecond() > 0) {
                            widget.setShown(true);
                        }
                    }
                    if ((label = (TextWidget) group.findByKind(11512)) != null) {
                        label.setText((achievement != null && achievement.getBonusSecond() > 0)
                                ? (achievement.getBonusSecond() + "") : "");
                    }
                    if ((widget = (TextWidget) group.findByKind(11514)) != null) {
                        widget.setShown(achievement != null);
                    }
                    Widget rewardMarker;
                    if ((rewardMarker = (TextWidget) group.findByKind(11513)) != null) {
                        // The marker starts hidden and is shown only when the badge below is
                        // shown.
                        rewardMarker.setShown(false);
                    }
                    BadgeSprite badge;
                    if ((badge = (BadgeSprite) group.findByKind(11507)) != null) {
                        badge.setShown(false);
                        if (achievement != null) {
                            // Category 109 shows the badge only when there is no extra image;
                            // other categories show it only for detail item types other than 11
                            // and 12.
                            if (achievement.type == 109) {
                                if (!achievement.hasDetail && achievement.getReward() != null && achievement.hasDetail) {
                                    badge.setIndex(achievement.getReward().category, achievement.getReward().quality);
                                    badge.setCount(
                                            achievement.getReward().grade > 1 ? (int) achievement.getReward().grade : 0);
                                    badge.setShown(true);
                                    if (rewardMarker != null) {
                                        rewardMarker.setShown(true);
                                    }
                                }
                            } else if (achievement.getReward() != null && achievement.hasDetail
                                    && achievement.getReward().itemType != 11 && achievement.getReward().itemType != 12) {
                                badge.setIndex(achievement.getReward().category, achievement.getReward().quality);
                                badge.setCount(
                                        achievement.getReward().grade > 1 ? (int) achievement.getReward().grade : 0);
                                badge.setShown(true);
                                if (rewardMarker != null) {
                                    rewardMarker.setShown(true);
                                }
                            }
                        }
                    }
                    Avatar gauge;
                    if ((gauge = (Avatar) group.findByKind(11506)) != null) {
                        // The icon is cleared before it is hidden so an earlier row's icon cannot
                        // return on reuse.
                        gauge.setSprite((Sprite) null);
                        gauge.setShown(false);
                        if (achievement != null) {
                            // The gauge covers the cases the badge skips: category 109 with an
                            // extra image, or detail item types 11 and 12.
                            if (achievement.type == 109) {
                                if (achievement.hasDetail && achievement.detail != null) {
                                    gauge.setSprite(Sprite.load(achievement.detail.getTemplateId(), false));
                                    gauge.setShown(true);
                                }
                            } else if (achievement.getReward() != null && achievement.hasDetail
                                    && (achievement.getReward().itemType == 11 || achievement.getReward().itemType == 12)) {
                                gauge.setSprite(Player4.iconFor(ActionDispatcher2.player, achievement.getReward()));
                                gauge.setShown(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Fills the challenge detail panel (layout 117's widget kinds) from the paginator's
     * ChallengeState. It does nothing when the screen, paginator, challenge or logged-in player is
     * missing, and any exception ends the fill silently, leaving later widgets unchanged.
     */
    public static void fillDetails(Screen screen, boolean refreshIcons) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            Challenge state;
            if ((state = paginator.getIndex()) == null) {
                return;
            }
            MapObject player;
            if ((player = ActionDispatcher2.player) == null) {
                return;
            }
            TextWidget nameLabel;
            if ((nameLabel = (TextWidget) screen.findWidget(11701)) != null) {
                nameLabel.setText(state.opponent != null ? state.opponent.getName() : "");
            }
            TextWidget rankLabel;
            if ((rankLabel = (TextWidget) screen.findWidget(11702)) != null) {
                rankLabel.setText(state.opponent != null ? GameData.getJobName((byte) state.opponent.getRank()) : "");
            }
            TextWidget levelLabel;
            if ((levelLabel = (TextWidget) screen.findWidget(11703)) != null) {
                levelLabel.setText(state.opponent != null ? new StringBuffer().append(state.opponent.level).append("").toString() : "");
            }
            Avatar ownerIcon;
            if ((ownerIcon = (Avatar) screen.findWidget(11704)) != null) {
                // Sprite rebuilding is costly, so icons are rebuilt only when refreshIcons is set;
                // visibility below is still updated on every call so a vanished owner hides the
                // stale icon.
                if (refreshIcons) {
                    // When the player's setting shows the opponent, the owner's sprite is drawn;
                    // otherwise the player's own sprite stands in, and a null owner then hides it
                    // through setVisible below.
                    if (player.isNested()) {
                        ownerIcon.setSprite(state.opponent != null ? Sprite.copy(state.opponent.createSprite(false), true) : null);
                    } else {
                        ownerIcon.setSprite(Sprite.copy(player.getSprite(), true));
                    }
                }
                ownerIcon.setShown(state.opponent != null);
            }
            TextWidget ownerNameLabel;
            if ((ownerNameLabel = (TextWidget) screen.findWidget(11705)) != null) {
                ownerNameLabel.setText(state.title);
            }
            TextWidget powerLabel;
            if ((powerLabel = (TextWidget) screen.findWidget(11706)) != null) {
                powerLabel.setText(GameData.getJobName((byte) state.level));
            }
            TextWidget pointsLabel;
            if ((pointsLabel = (TextWidget) screen.findWidget(11707)) != null) {
                pointsLabel.setText(new StringBuffer().append(state.score).append("").toString());
            }
            Avatar guardIcon;
            if ((guardIcon = (Avatar) screen.findWidget(11708)) != null) {
                if (refreshIcons) {
                    // The guard has no object of its own, so a throwaway Player is built from the
                    // challenge's code, attack and bits just to render its sprite.
                    MapObject guard = new Player4();
                    guard.setSpriteCode(state.points);
                    guard.setVariant(state.limit);
                    guard.setAttributes(state.reward);
                    guardIcon.setSprite(Sprite.copy(guard.createSprite(false), true));
                }
            }
            TextWidget floorLabel;
            if ((floorLabel = (TextWidget) screen.findWidget(11712)) != null) {
                floorLabel.setText(ScreenUtil.fillPlaceholder("Thụ hộ tầng %U", new StringBuffer().append(state.playerId).append("").toString()));
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void showVipScreen(VipInfo vipInfo) {
        // Builds the VIP screen from layout 118 and always pushes it, even when filling the
        // widgets throws; the catch below swallows the failure so a half-filled screen still
        // opens.
        Screen screen = Screen.createWindow(118);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        // screen was already dereferenced on the two lines above, so this check guards nothing
        // that has not already run.
        if (screen != null) {
            try {
                PagedText descriptionView;
                if ((descriptionView = (PagedText) screen.findWidget(11806)) != null) {
                    descriptionView.setTextAndReset(vipInfo != null ? vipInfo.title : "");
                }
                TextWidget titleLabel;
                if ((titleLabel = (TextWidget) screen.findWidget(11807)) != null) {
                    titleLabel.setText("Mở VIP");
                }
                TextWidget buttonLabel;
                if ((buttonLabel = (TextWidget) screen.findWidget(11805)) != null) {
                    buttonLabel.setText("Mở VIP");
                }
                GridList list;
                if ((list = screen.getInputCell(11801)) != null) {
                    // Resetting the minimum width only while nothing is selected leaves the layout
                    // alone once the user has picked a row, so re-filling does not shift a
                    // selection in place.
                    if (list.selected == null) {
                        list.childById(0);
                    }
                    for (int i = 0; i < list.childCount(); i++) {
                        LayoutGroup row;
                        if ((row = (LayoutGroup) list.childAt(i)) != null) {
                            Item3 reward;
                            // The reward is read by row index from vipInfo.rewards, so there must
                            // be at least as many rewards as list rows; a shorter vector throws,
                            // the outer catch ends the fill, and the remaining rows keep their
                            // previous content.
                            if ((reward = (Item3) vipInfo.items.elementAt(i)) != null) {
                                row.setValue(reward);
                            }
                            BadgeSprite rewardIcon;
                            if ((rewardIcon = (BadgeSprite) row.findByKind(11803)) != null) {
                                rewardIcon.setIndex(reward != null ? (int) reward.category : -1,
                                        reward != null ? (int) reward.quality : -1);
                            }
                            TextWidget rewardLabel;
                            if ((rewardLabel = (TextWidget) row.findByKind(11804)) != null) {
                                rewardLabel.setText(reward != null ? reward.name : "");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        Screen.pushWindow(screen);
    }

    /**
     * Opens the material screen (layout 121) for a pet. Returns without pushing when the pet, the
     * list widget, the deck or its materials is missing, so a bad pet never shows an empty screen.
     */
    public static void showPetInfo(Pet pet) {
        if (pet == null) {
            return;
        }
        Screen screen;
        PageBrowser paginator;
        (paginator = PageBrowser.create(screen = Screen.createWindow(121))).items = new Vector();
        LayoutGroup list;
        if ((list = screen.getInputCell(12101)) == null) {
            return;
        }
        // Page size equals the number of row widgets so each page maps one item to one row.
        paginator.setPerPage(list.childCount());
        Candidate deck;
        if ((deck = Candidate.fromPet(pet)) == null) {
            return;
        }
        Vector materials;
        if ((materials = deck.children) == null) {
            return;
        }
        paginator.setPendingItems(materials);
        boolean enabled = true;
        paginator.setFlag(enabled, 2);
        paginator.setModel(deck);
        // The required material count is stored as itemId so updateSelectionView can compare it
        // against how many materials are selected.
        paginator.pageSize = deck.max;
        paginator.refresh();
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        Screen.pushWindow(screen);
    }

    /**
     * Refreshes the material selection rows and the title. The title shows " × required", followed
     * by the selected count in parentheses once at least one material is selected.
     */
    public static void refreshSelectionStatus(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            Candidate deck = paginator.getQueue();
            Vector items = (Vector) paginator.data;
            GridList list;
            if ((list = screen.getInputCell(12101)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            TextWidget titleLabel;
            if ((titleLabel = (TextWidget) screen.findWidget(12107)) != null) {
                String text;
                if (deck != null) {
                    String countText = new StringBuffer().append("").append(" × ")
                            .append(deck.max).toString();
                    if (deck.children != null && deck.children.size() > 0) {
                        int selectedCount = 0;
                        for (int index = 0; index < deck.children.size(); index++) {
                            Candidate material;
                            if (((material = (Candidate) deck.children.elementAt(index)) != null)
                                    && (material.checked)) {
                                selectedCount++;
                            }
                        }
                        // Example: with 3 required, 3 selected gives " × 3 (3)" in green (65280 is
                        // 0x00FF00); 2 selected shows red (16711680 is 0xFF0000). Zero selected
                        // adds no count at all.
                        if (selectedCount > 0) {
                            // green when the selection matches the required count, red otherwise
                            int color = 65280;
                            if (selectedCount != deck.max) {
                                color = 16711680;
                            }
                            countText = new StringBuffer()
                                    .append(countText)
                                    .append(" (")
                                    .append(ColorText.colorize(new StringBuffer()
                                                    .append(selectedCount).append("")
                                                    .toString(), color))
                                    .append(")").toString();
                        }
                    }
                    text = ScreenUtil.fillPlaceholder("Chọn tài liệu hợp thành %U",
                            countText);
                } else {
                    text = "";
                }
                titleLabel.setText(text);
            }
            Widget confirmButton;
            if ((confirmButton = (TextWidget) screen.findWidget(12106)) != null) {
                // The confirm button appears only when the deck reports itself ready; with no deck
                // it stays hidden.
                confirmButton.setShown(deck != null ? deck.isReady() : false);
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup row;
                if ((row = (LayoutGroup) list.childAt(i)) != null) {
                    Candidate material = null;
                    // Rows past the end of the page items get null data, which hides their check
                    // box and marker and clears their text.
                    if (!(MathUtil.isOutOfRange(i, items))) {
                        material = (Candidate) items.elementAt(i);
                    }
                    row.setValue(material);
                    BadgeSprite checkBox;
                    if ((checkBox = (BadgeSprite) row.findByKind(12103)) != null) {
                        checkBox.setChecked(material != null ? material.checked : false);
                        checkBox.setShown(material != null);
                    }
                    TextWidget materialLabel;
                    if ((materialLabel = (TextWidget) row.findByKind(12104)) != null) {
                        String text = "";
                        if (material != null) {
                            text = new StringBuffer()
                                    .append(ScreenUtil.fillPlaceholder(TextTables.getText(177),
                                                    new StringBuffer()
                                                    .append(material.count)
                                                    .append("").toString()))
                                    .append("  ")
                                    .append(ColorText.colorize(material.name, GameData.getQualityColor(
                                                    (int) material.level)))
                                    .toString();
                        }
                        materialLabel.setText(text);
                    }
                    Widget marker;
                    if ((marker = (TextWidget) row.findByKind(12105)) != null) {
                        marker.setShown(material != null);
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void openBlankSheet() {
        Screen screen;
        PageBrowser paginator = PageBrowser.create(screen = Screen.createWindow(123));
        LayoutGroup list;
        if ((list = screen.getInputCell(12301)) == null) {
            return;
        }
        paginator.setPerPage(list.childCount());
        paginator.setBindingHolder(new RoleList());
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        boolean loaded;
        // When the first load fails, the screen is built but never pushed, so the user sees
        // nothing.
        if (!(loaded = paginator.refresh())) {
            return;
        }
        Screen.pushWindow(screen);
    }

    public static void refreshRecords(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            RoleList filter;
            if ((filter = paginator.getView()) == null) {
                return;
            }
            GridList list;
            if ((list = screen.getInputCell(12301)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup row;
                if ((row = (LayoutGroup) list.childAt(i)) != null) {
                    // An empty or short entry list yields null for the extra rows rather than an
                    // index error.
                    RoleList entry = (filter.roles == null)
                            || (filter.roles.isEmpty()) ? null
                            : MathUtil.isOutOfRange(i, filter.roles) ? null
                            : (RoleList) filter.roles.elementAt(i);
                    row.setValue(entry);
                    TextWidget nameLabel;
                    if ((nameLabel = (TextWidget) row.findByKind(12303)) != null) {
                        String text = "";
                        if ((entry != null) && (entry.current != null)) {
                            text = entry.current.getName();
                        }
                        nameLabel.setText(text);
                    }
                    TextWidget rankLabel;
                    if ((rankLabel = (TextWidget) row.findByKind(12304)) != null) {
                        String text = "";
                        if ((entry != null) && (entry.current != null)) {
                            text = GameData.getBuildingCostName(entry.current.getRank());
                        }
                        rankLabel.setText(text);
                    }
                }
            }
            Avatar avatar;
            if ((avatar = (Avatar) screen.findWidget(12305)) != null) {
                // The avatar is hidden unless the selected row carries an entry. If that entry has
                // no owner, the old icon stays but is still shown, because only selectedEntry
                // decides visibility.
                RoleList selectedEntry = null;
                if ((list.selected != null)
                        && ((selectedEntry = (RoleList) list.selected.getValue()) != null)
                        && (selectedEntry.current != null)) {
                    avatar.setSprite(Sprite.load(selectedEntry.current.getTemplateId(), false));
                }
                avatar.setShown(selectedEntry != null);
            }
            TextWidget tabLabel;
            if ((tabLabel = (TextWidget) screen.findWidget(12308)) != null) {
                String text;
                if (filter != null) {
                    Vector tabs = filter.getRoleNames();
                    // An out-of-range tabIndex shows an empty tab name instead of throwing.
                    text = MathUtil.isOutOfRange(filter.index, tabs) ? ""
                            : (String) tabs.elementAt(filter.index);
                } else {
                    text = "";
                }
                tabLabel.setText(text);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void openMailbox() {
        Screen screen;
        PageBrowser paginator = PageBrowser.create(screen = Screen.createWindow(124));
        LayoutGroup list;
        if ((list = screen.getInputCell(12401)) == null) {
            return;
        }
        paginator.setPerPage(list.childCount());
        paginator.setTheme(new Equipment2());
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        boolean loaded;
        if (!(loaded = paginator.refresh())) {
            return;
        }
        Screen.pushWindow(screen);
    }

    public static void refreshHandlers(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            Equipment2 shop;
            if ((shop = paginator.getPresenter()) == null) {
                return;
            }
            GridList list;
            if ((list = screen.getInputCell(12401)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup row;
                if ((row = (LayoutGroup) list.childAt(i)) != null) {
                    // getOffer(i) may return null for rows beyond the shop's offers; such rows get
                    // cleared text.
                    Equipment2 offer = shop.getOffer(i);
                    row.setValue(offer);
                    TextWidget nameLabel;
                    if ((nameLabel = (TextWidget) row.findByKind(12403)) != null) {
                        String text = "";
                        if ((offer != null) && (offer.item != null)) {
                            text = offer.item.name;
                        }
                        nameLabel.setText(text);
                    }
                    TextWidget quantityLabel;
                    if ((quantityLabel = (TextWidget) row.findByKind(12404)) != null) {
                        String text = "";
                        if ((offer != null) && (offer.item != null)) {
                            text = ScreenUtil.fillPlaceholder(TextTables.getText(177),
                                    new StringBuffer().append(offer.item.requiredLevel).append("")
                                    .toString());
                        }
                        quantityLabel.setText(text);
                    }
                }
            }
            Avatar itemIcon;
            if ((itemIcon = (Avatar) screen.findWidget(12405)) != null) {
                // The icon is hidden first and shown again only when a selected offer carries an
                // item, so a stale icon never lingers after the selection is cleared.
                itemIcon.setShown(false);
                Equipment2 selectedOffer;
                if ((list.selected != null)
                        && ((selectedOffer = (Equipment2) list.selected.getValue()) != null)
                        && (selectedOffer.item != null)) {
                    itemIcon.setSprite(Player4.iconFor(ActionDispatcher2.player, selectedOffer.item));
                    itemIcon.setShown(true);
                }
            }
            TextWidget titleLabel;
            if ((titleLabel = (TextWidget) screen.findWidget(12408)) != null) {
                titleLabel.setText(shop != null ? shop.getTitle() : "");
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the record screen (layout 125) seeded with the player's rank. It needs a logged-in
     * player.
     */
    public static void openRecordList() {
        MapObject player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        Screen screen;
        PageBrowser paginator;
        (paginator = PageBrowser.create(screen = Screen.createWindow(125))).items = new Vector();
        LayoutGroup list;
        if ((list = screen.getInputCell(12501)) == null) {
            return;
        }
        paginator.setPerPage(list.childCount());
        GuildMember tree;
        (tree = new GuildMember()).roleIndex = player.getTier();
        paginator.setPageItems(tree);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        boolean loaded;
        // The screen is still pushed when loading fails but tree.parent is already known, so the
        // player's own record can show without the list.
        if ((!(loaded = paginator.refresh())) && (tree.leader == null)) {
            return;
        }
        Screen.pushWindow(screen);
    }

    /**
     * Fills the player's own record header from tree.parent, then the list rows from
     * tree.children. Every header widget is blanked or hidden when parent is null.
     */
    public static void refreshTeam(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            GuildMember tree;
            if ((tree = paginator.getModel()) == null) {
                return;
            }
            TextWidget nameLabel;
            if ((nameLabel = (TextWidget) screen.findWidget(12514)) != null) {
                String text = "";
                if ((tree != null) && (tree.leader != null)) {
                    text = tree.leader.name;
                }
                nameLabel.setText(text);
            }
            BadgeSprite tierIcon;
            if ((tierIcon = (BadgeSprite) screen.findWidget(12521)) != null) {
                if ((tree != null) && (tree.leader != null)) {
                    tierIcon.bind(Painter.icons, ActionDispatcher2.computeTier(true,
                                    tree.leader.status), 0, 3);
                }
            }
            Avatar portrait;
            if ((portrait = (Avatar) screen.findWidget(12515)) != null) {
                Sprite icon = null;
                if ((tree != null) && (tree.leader != null)) {
                    (icon = Sprite.load(tree.leader.points, false)).setCentered(true);
                    portrait.setSprite(icon);
                }
                portrait.setShown(icon != null);
            }
            TextWidget kindLabel;
            if ((kindLabel = (TextWidget) screen.findWidget(12517)) != null) {
                String text = "";
                if ((tree != null) && (tree.leader != null)) {
                    text = GameData.getJobName(tree.leader.flag);
                }
                kindLabel.setText(text);
            }
            TextWidget clanLabel;
            if ((clanLabel = (TextWidget) screen.findWidget(12518)) != null) {
                String text = "";
                if ((tree != null) && (tree.leader != null)) {
                    text = tree.leader.title;
                }
                clanLabel.setText(text);
            }
            TextWidget levelLabel;
            if ((levelLabel = (TextWidget) screen.findWidget(12519)) != null) {
                String text = "";
                if ((tree != null) && (tree.leader != null)) {
                    text = new StringBuffer().append(tree.leader.level).append("")
                            .toString();
                }
                levelLabel.setText(text);
            }
            ValueWidget winsText;
            if ((winsText = (ValueWidget) screen.findWidget(12516)) != null) {
                winsText.setShown(false);
                if ((tree != null) && (tree.leader != null)) {
                    winsText.setCaption(String.valueOf(tree.leader.rank));
                    winsText.setShown(true);
                }
            }
            ValueWidget tierText;
            if ((tierText = (ValueWidget) screen.findWidget(12520)) != null) {
                tierText.setShown(false);
                if ((tree != null) && (tree.leader != null)) {
                    tierText.setCaption(String.valueOf(tree.leader.status));
                    tierText.setShown(true);
                }
            }
            BadgeSprite levelBar;
            if ((levelBar = (BadgeSprite) screen.findWidget(12523)) != null) {
                levelBar.setShown((tree != null) && (tree.leader != null));
                if ((tree != null) && (tree.leader != null)) {
                    levelBar.setCount(tree.leader.level);
                }
            }
            Widget levelMarker;
            if ((levelMarker = (TextWidget) screen.findWidget(12524)) != null) {
                levelMarker.setShown((tree != null) && (tree.leader != null));
            }
            Widget ownPanel;
            if ((ownPanel = (LayoutGroup) screen.findWidget(12522)) != null) {
                ownPanel.setShown(tree != null);
            }
            TextWidget rankLabel;
            if ((rankLabel = (TextWidget) screen.findWidget(12526)) != null) {
                String text = "";
                if (tree != null) {
                    Vector rankNames = tree.getRoleNames();
                    // tree.roleIndex (the class picked) indexes the rank-name list, and an index
                    // outside it shows an empty label.
                    text = MathUtil.isOutOfRange(tree.roleIndex, rankNames) ? ""
                            : (String) rankNames.elementAt(tree.roleIndex);
                }
                rankLabel.setText(text);
            }
            GridList list;
            if ((list = screen.getInputCell(12501)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            for (int i = 0; i < list.childCount(); i++) {
                LayoutGroup row;
                if ((row = (LayoutGroup) list.childAt(i)) != null) {
                    // Rows beyond the children get null data and hidden panels; the wins and tier
                    // texts fall back to 0 while they are hidden.
                    GuildMember entry = (tree.members == null)
                            || (tree.members.isEmpty()) ? null
                            : MathUtil.isOutOfRange(i, tree.members) ? null
                            : (GuildMember) tree.members.elementAt(i);
                    row.setValue(entry);
                    BadgeSprite entryLevelBar;
                    if ((entryLevelBar = (BadgeSprite) row.findByKind(12509)) != null) {
                        entryLevelBar.setShown(entry != null);
                        if (entry != null) {
                            entryLevelBar.setCount(entry.level);
                        }
                    }
                    Widget entryMarker;
                    if ((entryMarker = (TextWidget) row.findByKind(12510)) != null) {
                        entryMarker.setShown(entry != null);
                    }
                    LayoutGroup panel;
                    if ((panel = (LayoutGroup) row.findByKind(12513)) != null) {
                        panel.setShown(entry != null);
                        TextWidget entryNameLabel;
                        if ((entryNameLabel = (TextWidget) panel.findByKind(12503)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = entry.name;
                            }
                            entryNameLabel.setText(text);
                        }
                        TextWidget entryKindLabel;
                        if ((entryKindLabel = (TextWidget) panel.findByKind(12506)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = GameData.getBuildingCostName(entry.rank);
                            }
                            entryKindLabel.setText(text);
                        }
                        TextWidget entryClanLabel;
                        if ((entryClanLabel = (TextWidget) panel.findByKind(12507)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = entry.title;
                            }
                            entryClanLabel.setText(text);
                        }
                        ValueWidget entryWinsText;
                        if ((entryWinsText = (ValueWidget) panel.findByKind(12505)) != null) {
                            entryWinsText.setCaption(String.valueOf(
                                            entry != null ? (int) entry.points : 0));
                            entryWinsText.setShown(entry != null);
                        }
                        ValueWidget entryTierText;
                        if ((entryTierText = (ValueWidget) panel.findByKind(12511)) != null) {
                            entryTierText.setCaption(String.valueOf(
                                            entry != null ? (int) entry.status : 0));
                            entryTierText.setShown(entry != null);
                        }
                        Avatar entryPortrait;
                        if ((entryPortrait = (Avatar) panel.findByKind(12504)) != null) {
                            Sprite icon = null;
                            if (entry != null) {
                                (icon = Sprite.load(entry.points, false)).setCentered(true);
                                entryPortrait.setSprite(icon);
                            }
                            entryPortrait.setShown(icon != null);
                        }
                        BadgeSprite entryTierIcon;
                        if ((entryTierIcon = (BadgeSprite) panel.findByKind(12512)) != null) {
                            if (entry != null) {
                                entryTierIcon.bind(Painter.icons, ActionDispatcher2.computeTier(true,
                                                entry.status), 0, 3);
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the detail list (layout 126) on top of parentScreen, keyed by the tree's code as
     * offset. Unlike the other openers, it is pushed even when update fails.
     */
    public static void openPackLink(GuildMember tree,
            Screen parentScreen) {
        if ((tree == null) || (parentScreen == null)) {
            return;
        }
        Screen screen;
        PageBrowser paginator;
        (paginator = PageBrowser.create(screen = Screen.createWindow(126))).items = new Vector();
        LayoutGroup list;
        if ((list = screen.getInputCell(12601)) == null) {
            return;
        }
        paginator.setPerPage(list.childCount());
        RankList roster;
        (roster = new RankList()).count = tree.memberId;
        roster.flags = tree.flag;
        roster.title = tree.name;
        paginator.setCallbackDispatcher(roster);
        // The parent link lets the detail screen return to the screen it was opened from.
        screen.parent = parentScreen;
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        paginator.refresh();
        Screen.pushWindow(screen);
    }

    public static void refreshThreads(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser paginator;
            if ((paginator = screen.getWindowData()) == null) {
                return;
            }
            RankList roster;
            if ((roster = paginator.getRanking()) == null) {
                return;
            }
            TextWidget titleLabel;
            if ((titleLabel = (TextWidget) screen.findWidget(12603)) != null) {
                String text = "";
                if (roster != null) {
                    text = roster.title;
                }
                titleLabel.setText(text);
            }
            PagedText descriptionView;
            if ((descriptionView = (PagedText) screen.findWidget(12604)) != null) {
                String text = "";
                if (roster != null) {
                    text = roster.footer;
                }
                descriptionView.setTextAndReset(text);
            }
            GridList list;
            if ((list = screen.getInputCell(12601)) == null) {
                return;
            }
            if (list.selected == null) {
                list.childById(0);
            }
            for (int i = 0; i < list.childCount(); i++) {
                Widget row;
                if ((row = (LayoutGroup) list.childAt(i)) != null) {
                    // Each row is cast to PagedTextView, so layout 126 rows must be text views or
                    // the cast throws and the catch stops the fill.
                    RankList entry = roster.getEntry(i);
                    row.setValue(entry);
                    if (entry != null) {
                        ((PagedText) row).setTextAndReset(
                                ScreenUtil.formatArgs(
                                        "Thread %U, %U: %U", new String[]{
                                            new StringBuffer().append(paginator.getAbsoluteIndex(i))
                                            .append("").toString(), entry.memberName,
                                            entry.memberTitle}));
                    } else {
                        ((PagedText) row).setTextAndReset("");
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the stat allocation screen (layout 127) with a StatAllocator as controller instead of
     * the shared dispatcher. The screen is returned so the caller can update it once the data
     * request sent afterwards completes.
     */
    public static Screen createRoomPanel(Player4 player, int index) {
        Screen screen;
        PageBrowser.create(screen = Screen.createWindow(127)).setDataSource(player);
        PetStatPanel allocator = new PetStatPanel(player);
        screen.controller = allocator;
        screen.centerRoot();
        // The bubble width is two thirds of the screen: for example, 240 / 3 << 1 gives 160.
        screen.container.addListener(new Border(GameCanvas.width / 3 << 1, 2,
                        true));
        // -1 is passed to refresh with no specific index, and the method's own index parameter is
        // never used.
        PetStatPanel.showPetDetail(screen, player, -1, true);
        Screen.pushWindow(screen);
        // The request goes out after the push so the reply has an open screen to update.
        ActionDispatcher2.setActorFlag(player, 16384, false);
        return screen;
    }

    /**
     * Opens the trade status screen (layout 128). A null tradeInfo opens nothing.
     */
    public static void openAccountScreen(CraftInfo tradeInfo) {
        if (null == tradeInfo) {
            return;
        }
        Screen screen;
        PageBrowser paginator;
        (paginator = PageBrowser.create(screen = Screen.createWindow(128))).setBinding(tradeInfo);
        screen.controller = ActionDispatcher.getInstance();
        screen.centerRoot();
        // The map info is filled before the push so the screen first appears already populated.
        Screen.fillInfo(screen, true);
        Screen.pushWindow(screen);
    }

	/**
	 * Fills the info screen's widgets, looked up by fixed ids, from the paginator's TradeInfo. It
	 * returns quietly if the screen, paginator or info is null. Any exception is swallowed, so
	 * widgets updated before the failure keep their new values.
	 */
	public static void fillInfo(Screen screen, boolean showCurrency) {
		if (null == screen) {
			return;
		}
		try {
			PageBrowser paginator = screen.getWindowData();
			if (null == paginator) {
				return;
			}
			CraftInfo info = paginator.getTheme();
			if (null == info) {
				return;
			}
			TextWidget label = (TextWidget) screen.findWidget(12802);
			if (null != label) {
				label.setText(new StringBuffer().append(info.level).append("/").append(info.quality).toString());
			}
			TextWidget label2 = (TextWidget) screen.findWidget(12803);
			if (null != label2) {
				label2.setText(new StringBuffer().append(info.level).append("/").append(info.quality).toString());
			}
			TextWidget label3 = (TextWidget) screen.findWidget(12801);
			if (null != label3) {
				label3.setText(new StringBuffer().append(info.count).append("/").append(info.maxCount).toString());
			}
			ProgressBar2 progressBar;
			// setProgress takes the limit first and the current value second.
			if ((progressBar = (ProgressBar2) screen.findWidget(12804)) != null) {
				progressBar.setProgress(info.quality, info.level);
			}
			TextWidget rankLabel = (TextWidget) screen.findWidget(12805);
			if (null != rankLabel) {
				rankLabel.setText(new StringBuffer().append(info.rank).append("").toString());
			}
			TextWidget levelLabel = (TextWidget) screen.findWidget(12806);
			if (null != levelLabel) {
				levelLabel.setText(new StringBuffer().append(info.level).append("").toString());
			}
			TextWidget descriptionLabel = (TextWidget) screen.findWidget(12810);
			if (null != descriptionLabel) {
				descriptionLabel.setText(info.label);
			}
			BadgeSprite itemBadge;
			if ((itemBadge = (BadgeSprite) screen.findWidget(12809)) != null) {
				itemBadge.setChecked(info.item != null);
				// -1 for both indices marks "no item" when info.item is null.
				itemBadge.setIndex(info.item != null ? (int) info.item.category : -1,
						info.item != null ? (int) info.item.quality : -1);
			}
			// The currency list is rebuilt only on request. Otherwise its existing rows stay as
			// they were.
			if (showCurrency) {
				TextWidget template = (TextWidget) screen.findWidget(12813);
				GridList currencyList;
				if ((currencyList = screen.getInputCell(12811)) != null && template != null) {
					currencyList.clearItems();
					currencyList.detachChildren();
					// A row is added only for an amount above zero, so all three can be absent.
					// Each row carries a fresh TradeInfo holding kind and amount, so a handler
					// reads the row's data rather than parsing its text. The list order is kind 2,
					// then 1, then 0, which is the reverse of the kind values.
					if (info.bonus > 0) {
						TextWidget entry = (TextWidget) template.duplicate();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.bonus).append("B\u1ea1c").toString());
						CraftInfo currency;
						(currency = new CraftInfo()).kind = 2;
						currency.amount = info.bonus;
						widget.setValue(currency);
						currencyList.addItem(widget);
					}
					if (info.maxExp > 0) {
						TextWidget entry = (TextWidget) template.duplicate();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.maxExp).append("L\u00e1").toString());
						CraftInfo currency;
						(currency = new CraftInfo()).kind = 1;
						currency.amount = info.maxExp;
						widget.setValue(currency);
						currencyList.addItem(widget);
					}
					if (info.exp > 0) {
						TextWidget entry = (TextWidget) template.duplicate();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.exp).append("KNB").toString());
						CraftInfo currency;
						(currency = new CraftInfo()).kind = 0;
						currency.amount = info.exp;
						widget.setValue(currency);
						currencyList.addItem(widget);
					}
					// When nothing is selected after filling, this falls back to 0, even if the
					// list ended up empty.
					if (currencyList.selected == null) {
						currencyList.childById(0);
					}
					currencyList.updateAll();
				}
			}
			ClipPanel skillTemplate = (ClipPanel) screen.findWidget(12814);
			GridList skillList;
			if ((skillList = screen.getInputCell(12812)) != null && skillTemplate != null) {
				skillList.clearItems();
				skillList.detachChildren();
				// Null entries in info.skills are skipped. A row's position in the list can then
				// differ from its index in info.skills.
				if (info.recipes != null && info.recipes.size() > 0) {
					for (int i = 0; i < info.recipes.size(); i++) {
						ClipPanel row = (ClipPanel) skillTemplate.duplicate();
						AchievementRecord skill;
						if ((skill = (AchievementRecord) info.recipes.elementAt(i)) != null) {
							int hasIcon = 0;
							BadgeSprite icon;
							if ((icon = (BadgeSprite) row.findByKind(12815)) != null) {
								hasIcon = 1;
								// iconId is one-based here: iconId 1 selects icon index 0.
								icon.bind(Painter.skillIcons, skill.code - 1, 0, 3);
								icon.clipEnabled = true;
								icon.setShowBadge(!skill.enabled);
							}
							TextWidget nameLabel;
							if ((nameLabel = (TextWidget) row.findByKind(12816)) != null) {
								// Without an icon child, the learned state is shown only through
								// this suffix.
								String suffix = "";
								// the check mark is only shown when there is no icon to gray out
								if (hasIcon == 0 && skill.enabled) {
									suffix = " \u221a";
								}
								nameLabel.setText(new StringBuffer().append(skill.text).append(suffix).toString());
							}
							row.setValue(skill);
							skillList.addItem(row);
						}
					}
				}
				// Rows are finished before the saved index is restored. With nothing saved (-1),
				// the fallback is 0.
				skillList.updateAll();
				if (skillList.selected == null) {
					if (skillList.selectedIndex != -1) {
						skillList.childById(skillList.selectedIndex);
					} else {
						skillList.childById(0);
					}
				}
				Player4 hero = ActionDispatcher2.player;
				// The hero is rebound only when the skill list and its template exist. It always
				// runs with false as the third argument.
				applyStyle(screen, hero, false);
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Builds screen 129 from dataList and pushes it. The dispatcher is set as controller and the
	 * screen is centered before the rows are filled. The screen is pushed even when filling fails
	 * or the vector is empty. In those cases the list is left untouched.
	 */
	public static void openList(Vector dataList) {
		if (null != dataList && dataList.size() >= 0) {
			Screen screen = createWindow(129);
			PageBrowser paginator = PageBrowser.create(screen);
			paginator.data = dataList;
			screen.controller = ActionDispatcher.getInstance();
			screen.centerRoot();
			if (null != screen) {
				try {
					PageBrowser roomPaginator = screen.getWindowData();
					if (null != roomPaginator) {
						GridList screenList = screen.getInputCell(12901);
						if (null != screenList) {
							ClipPanel clipPanel = (ClipPanel) screen.findWidget(12902);
							Vector vector;
							// Rows are filled only when the row template exists and the paginator
							// data is a non-empty Vector of TradeInfo.
							if (null != clipPanel && ((vector = (Vector) roomPaginator.data) != null && vector.size() > 0)) {
								screenList.clearItems();
								screenList.detachChildren();
								for (int i = 0; i < vector.size(); i++) {
									CraftInfo resObject;
									if ((resObject = (CraftInfo) vector.elementAt(i)) != null) {
										// If a template copy returns null, the loop stops. The
										// rows added so far are still finished and shown.
										LayoutGroup group = (ClipPanel) clipPanel.duplicate();
										if (null == group) {
											break;
										}
										TextWidget label;
										if ((label = (TextWidget) group.findByKind(12903)) != null) {
											// The level is substituted into the placeholder as a
											// string.
											label.setText(ScreenUtil.fillPlaceholder("%U c\u1ea5p",
													new StringBuffer().append(resObject.level).append("").toString()));
										}
										BadgeSprite badgeSprite;
										if ((badgeSprite = (BadgeSprite) group.findByKind(12904)) != null) {
											Item3 gameItem = null;
											// Option slots 0 to 3 map to children 12904 to 12907
											// in that order. If options is null, every slot shows
											// no item.
											if (resObject.materials != null) {
												gameItem = resObject.getMaterial(0);
											}
											badgeSprite.setChecked(gameItem != null);
											badgeSprite.setValue(gameItem);
											badgeSprite.setIndex(gameItem != null ? (int) gameItem.category : -1,
													gameItem != null ? (int) gameItem.quality : -1);
											// Clipping is enabled on each badge whether or not it
											// holds an item.
											badgeSprite.clipEnabled = true;
										}
										BadgeSprite badgeSprite2;
										if ((badgeSprite2 = (BadgeSprite) group.findByKind(12905)) != null) {
											Item3 gameItem = null;
											if (resObject.materials != null) {
												gameItem = resObject.getMaterial(1);
											}
											badgeSprite2.setChecked(gameItem != null);
											badgeSprite2.setValue(gameItem);
											badgeSprite2.setIndex(gameItem != null ? (int) gameItem.category : -1,
													gameItem != null ? (int) gameItem.quality : -1);
											badgeSprite2.clipEnabled = true;
										}
										BadgeSprite badgeSprite3;
										if ((badgeSprite3 = (BadgeSprite) group.findByKind(12906)) != null) {
											Item3 gameItem = null;
											if (resObject.materials != null) {
												gameItem = resObject.getMaterial(2);
											}
											badgeSprite3.setChecked(gameItem != null);
											badgeSprite3.setValue(gameItem);
											badgeSprite3.setIndex(gameItem != null ? (int) gameItem.category : -1,
													gameItem != null ? (int) gameItem.quality : -1);
											badgeSprite3.clipEnabled = true;
										}
										BadgeSprite badgeSprite4;
										if ((badgeSprite4 = (BadgeSprite) group.findByKind(12907)) != null) {
											Item3 gameItem = null;
											if (resObject.materials != null) {
												gameItem = resObject.getMaterial(3);
											}
											badgeSprite4.setChecked(gameItem != null);
											badgeSprite4.setValue(gameItem);
											badgeSprite4.setIndex(gameItem != null ? (int) gameItem.category : -1,
													gameItem != null ? (int) gameItem.quality : -1);
											badgeSprite4.clipEnabled = true;
										}
										screenList.addItem(group);
									}
								}
								screenList.updateAll();
								// With no selection after filling, the list falls back to 0.
								if (screenList.selected == null) {
									screenList.childById(0);
								}
							}
						}
					}
				} catch (Exception ex) {
				}
			}
			pushWindow(screen);
		}
	}

	/**
	 * Rebuilds the static tables that clears() drops. Call it before any code that reads
	 * slotTable, labels, altCoordTable, labels2, flagTable, pending or registry. It also resets
	 * currentItem and lastKey.
	 */
	public static void cinitclone() {
		String[][] settingLabels = {{"Hi\u1ec7n t\u00ean", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf ", "\u0110\u01a1n gi\u1ea3n"},
				{"Hi\u1ec7n n.v\u1eadt", "\u0110\u01a1n gi\u1ea3n"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"S\u1ed1 d\u00f2ng chat", "1 h\u00e0ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "M.\u0111\u1ecbnh"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"S\u1ed1 n.v\u1eadt", "T\u1ea5t c\u1ea3"}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""},
				{"", ""}, {"", ""}, {"", ""},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p t\u1ef1 \u0111\u1ed9ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"Chat th\u1ebf gi\u1edbi", "\u0110\u00f3ng"},
				{"Chat khu v\u1ef1c", "\u0110\u00f3ng"}, {"Chat qu\u1ed1c gia", "\u0110\u00f3ng"},
				{"Chat \u0111\u1ed9i", "\u0110\u00f3ng"}, {"PM", "\u0110\u00f3ng"},
				{"Hi\u1ec7n th\u00fa c\u01b0\u1ee1i", "\u0110\u00f3ng"},
				{"Hi\u1ec7n tr\u00e2n th\u00fa", "\u0110\u00f3ng"}, {"L\u1ec7nh tr\u00e2n th\u00fa", "\u0110\u00f3ng"},
				{"S\u1ed1 d\u00f2ng chat", "L\u01b0u"}, {"S\u1ed1 d\u00f2ng chat", "3 h\u00e0ng"},
				{"S\u1ed1 d\u00f2ng chat", "\u0110\u00f3ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"Tr\u1ee3 Gi\u00fap", "\u0110\u00f3ng"}, {"Li\u00ean bang", "\u0110\u00f3ng"}, {"", ""},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "Chi ti\u1ebft"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "\u0110\u00f3ng"}, {"Hi\u1ec7n t\u00ean", "Chi ti\u1ebft"},
				{"Hi\u1ec7n t\u00ean", "\u0110\u00f3ng"}, {"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "L\u01b0u"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "Chi ti\u1ebft"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "\u0110\u00f3ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u00f3ng"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "50 ng\u01b0\u1eddi"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "20 ng\u01b0\u1eddi"}};
		// Rows hold two or three ids. A 0 in the second position fills a row that has only one
		// real id.
		slotTable = new int[][]{{10051, 10033, 10052}, {10034, 10050}, {10036, 10064}, {10060, 0}, {10065, 0}, {10035, 10063},
				{10053, 0}, {10054, 0}, {10055, 0}, {10056, 0}, {10057, 0}, {10066, 0}};
		labels = new String[]{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0",
				"M\u1edf:  Truy\u1ec1n l\u1ec7nh tr\u00e2n th\u00fa th\u1ee7 c\u00f4ng \n\u0110\u00f3ng:  Tr\u00e2n th\u00fa t\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng",
				"M\u1edf:  Hi\u1ec7n Tr\u1ee3 Gi\u00fap\n\u0110\u00f3ng:  \u0110\u00f3ng Tr\u1ee3 Gi\u00fap",
				"S\u1ed1 d\u00f2ng chat", "Chat th\u1ebf gi\u1edbi", "Chat khu v\u1ef1c", "Chat qu\u1ed1c gia",
				"Chat \u0111\u1ed9i", "PM", "Li\u00ean bang"};
		// Rows hold two or three ids, so readers must check each row's length.
		altCoordTable = new int[][]{{10030, 10070, 10071}, {10031, 10068, 10069}, {10032, 10073, 10074}, {10037, 10075, 10076},
				{10038, 10077}, {10039, 10078}, {10040, 10079, 10080}};
		labels2 = new String[]{"\u0110\u01a1n gi\u1ea3n:  Hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i m\u1eb7c \u0111\u1ecbnh\nChi ti\u1ebft:  T\u00ean ng\u01b0\u1eddi ch\u01a1i hi\u1ec7n r\u00f5 r\u00e0ng/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Kh\u00f4ng hi\u1ec7n qu\u00e1i\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n b\u1ea3n \u0111\u1ed3 nh\u1ecf/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Ch\u1ec9 hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i quanh m\u00ecnh\nChi ti\u1ebft:  Hi\u1ec7n to\u00e0n b\u1ed9/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i kh\u00e1c/c00ff00(M\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  B\u1ea3n \u0111\u1ed3 \u0111\u1eb9p\n\u0110\u01a1n gi\u1ea3n:  B\u1ea3n \u0111\u1ed3 \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n nguy\u00ean t\u1ed1 b\u1ea3n \u0111\u1ed3/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  NPC phong ph\u00fa, h\u00ecnh \u0111\u1ed9ng qu\u00e1i v\u1eadt\n\u0110\u01a1n gi\u1ea3n:  H\u00ecnh \u0111\u1ed9ng b\u1ea3n ti\u1ebft ki\u1ec7m/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  Nhi\u1ec1u h\u00ecnh \u0111\u1ed5i trang b\u1ecb\n\u0110\u01a1n gi\u1ea3n:  T\u1ec9 l\u1ec7 nh\u1ecf, h\u00ecnh \u0111\u1ed9ng t\u00e1c \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m b\u1ed9 nh\u1edb, game m\u01b0\u1ee3t)/p",
				"T\u1ea5t c\u1ea3:  T\u1ea3i m\u1ecdi ng\u01b0\u1eddi ch\u01a1i b\u1ea3n \u0111\u1ed3\n50 ho\u1eb7c 20 ng\u01b0\u1eddi:  T\u1ea3i kh\u00f4ng qu\u00e1 50 ho\u1eb7c 20 ng\u01b0\u1eddi tr\u00ean b\u1ea3n \u0111\u1ed3 (/c00ff00Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng/p,/cff0000Nh\u01b0ng \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u01b0\u01a1ng t\u00e1c/p)\nNhi\u1ec1u ng\u01b0\u1eddi v\u00e0 c\u1ea7n x\u00e3 giao, c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp <T\u1ea5t c\u1ea3>, l\u00fac kh\u00e1c n\u00ean thi\u1ebft l\u1eadp <50/20> ng\u01b0\u1eddi"};
		// flagTable refers to the same array object as slotTable, not a copy. A change through
		// either one is seen by both.
		flagTable = slotTable;
		pending = new Vector<>();
		registry = new Hashtable<>();
		currentItem = null;
		lastKey = 0;
	}

	/**
	 * Drops every static table and resets currentItem and lastKey. After this, each of those
	 * fields is null until cinitclone() runs again.
	 */
	public static void clears() {
		slotTable = null;
		labels = null;
		altCoordTable = null;
		labels2 = null;
		flagTable = null;
		pending = null;
		registry = null;
		currentItem = null;
		lastKey = 0;
	}

    /**
     * Builds screen 94 for one unit, fills every detail widget that exists, then pushes the
     * screen. Widgets the layout lacks are skipped, and any exception while filling stops further
     * filling but still pushes the screen.
     */
    public static void openGreetingCard(MapObject unit, GreetingCard detail) {
        Screen screen1 = createWindow(94);
        Screen screen2 = screen1;
        Screen screen3 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        PageBrowser pager1;
        (pager1 = new PageBrowser(screen2)).setSourceModel(unit);
        pager1.setCursor(detail);
        screen2.centerRoot();
        GreetingCard detail2 = detail;
        Screen screen4 = screen2;
        try {
            TextWidget label1;
            if ((label1 = (TextWidget) screen4.findWidget(9405)) != null) {
                label1.setText(detail2.recipient);
            }
            TextWidget label2;
            if ((label2 = (TextWidget) screen4.findWidget(9408)) != null) {
                // Text 177 gets the quality as its placeholder value. For example, quality 12 is
                // passed as "12".
                label2.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(detail2.width).append("").toString()));
            }
            TextWidget label3;
            if ((label3 = (TextWidget) screen4.findWidget(9409)) != null) {
                label3.setText(GameData.getBuildingCostName(detail2.height));
            }
            TextWidget label4;
            if ((label4 = (TextWidget) screen4.findWidget(9412)) != null) {
                label4.setText(detail2.title);
            }
            TextWidget label5;
            if ((label5 = (TextWidget) screen4.findWidget(9407)) != null) {
                label5.setText(detail2.note);
            }
            Avatar gauge1;
            if ((gauge1 = (Avatar) screen4.findWidget(9403)) != null) {
                gauge1.setSprite(detail2.getColor());
            }
            Avatar gauge2;
            if ((gauge2 = (Avatar) screen4.findWidget(9404)) != null) {
                gauge2.setSprite(detail2.getItem());
            }
            TextWidget meter1;
            if ((meter1 = (TextWidget) screen4.findWidget(9411)) != null) {
                meter1.setText(detail2.title);
            }
            TextWidget meter2;
            if ((meter2 = (TextWidget) screen4.findWidget(9413)) != null) {
                meter2.setText(detail2.getLinesText());
            }
            TextWidget label6;
            if ((label6 = (TextWidget) screen4.findWidget(9414)) != null) {
                label6.setText(detail2.greeting);
            }
            TextWidget label7;
            if ((label7 = (TextWidget) screen4.findWidget(9415)) != null) {
                label7.setText(detail2.footer);
            }
        } catch (Exception ignored) {}
        pushWindow(screen2);
    }

    /**
     * Builds screen 209 with 210 attached as a child, so the tab widgets of both are reachable
     * through getWidget. Without list 20901 the screen is never pushed.
     */
    public static void openPalaceMap(byte mode) {
        Screen screen1;
        PageBrowser pager1 = PageBrowser.create(screen1 = createWindow(209));
        pager1.setCache(new TrialState());
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        int kind1 = 0;
        Screen screen3 = screen1;
        screen1.kind = (byte) kind1;
        screen1.centerRoot();
        screen1.copyCells(createWindow(210));
        GridList list1;
        if ((list1 = screen1.getInputCell(20901)) == null) {
            return;
        }
        GridList list2 = list1;
        list1.childById(0);
        Object o1 = null;
        Object o2 = null;
        LayoutGroup group1 = screen1.getInputCell(20911);
        Widget widget1;
        // One paginator section per tab. It is keyed by the tab widget's index and sized by the
        // child count of that tab's list, and it is added only when both the tab widget and the
        // list exist.
        if ((widget1 = screen1.findWidget(20902)) != null && group1 != null) {
            pager1.putCacheEntry(widget1.getId(), group1.childCount(), 0, null);
        }
        LayoutGroup group2 = screen1.getInputCell(21005);
        Widget widget2;
        if ((widget2 = screen1.findWidget(20903)) != null && group2 != null) {
            pager1.putCacheEntry(widget2.getId(), group2.childCount(), 0, null);
        }
        // Selects the tab first and pushes afterwards. This expects list1.selected to be set by
        // setMinWidth(0) above; if it is still null, the call throws before push.
        ActionDispatcher.handleReward(screen1, list1.selected.getId());
        pushWindow(screen1);
    }

	/**
	 * When flag is true, the content of the current tab is swapped into the container: both tab
	 * bodies are removed first, then only the selected one is re-added and the layout is redone.
	 */
	public static void refreshSelection(Screen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            Object o1 = null;
            Screen screen2 = screen;
            LayoutGroup group = screen.container;
            if (flag) {
                group.removeItem(screen.findWidget(20912), false);
                group.removeItem(screen.findWidget(21001), false);
            }
            // If no tab is selected yet, the default is 20902, the person tab.
            int index = 20902;
            GridList list1;
            if ((list1 = screen.getInputCell(20901)) != null && list1.selected != null) {
                index = list1.selected.getId();
            }
            if (list1 != null) {
                list1.setSelectedCell(list1.findChild(index));
            }
            if (flag) {
                Widget widget1;
                switch (index) {
                    case 20902: {
                        widget1 = screen.findWidget(20912);
                        group.addItem(widget1);
                        break;
                    }
                    case 20903: {
                        // The 21001 body comes from screen 210. If it has been detached, it is
                        // built again before being re-added.
                        if ((widget1 = screen.findWidget(21001)) == null) {
                            screen.copyCells(createWindow(210));
                            widget1 = screen.findWidget(21001);
                        }
                        group.addItem(widget1);
                        break;
                    }
                    default:
                        break;
                }
                group.updateAll();
            }
            switch (index) {
                case 20902:
                    int index1 = 0;
                    Screen screen3 = screen;
                    // kind records the active tab: 0 for person, 1 for members. openTrialScreen
                    // starts it at 0.
                    screen.kind = (byte) index1;
                    Screen.refreshPersonInfo(screen);
                    break;
                case 20903:
                    int index2 = 1;
                    Screen screen4 = screen;
                    screen.kind = (byte) index2;
                    Screen screen5 = screen;
                    if (screen5 == null) {
                        break;
                    }
                    try {
                        GridList list2;
                        if ((list2 = (GridList) screen5.findWidget(21005)) == null) {
                            break;
                        }
                        if (list2.selected == null) {
                            GridList list3 = list2;
                            list2.childById(0);
                        }
                        PageBrowser pager1;
                        TrialState state1;
                        if ((pager1 = screen5.getWindowData()) == null || (state1 = pager1.getLuckDraw()) == null) {
                            break;
                        }
                        // Row i shows member i. Members missing from the state give empty labels,
                        // so stale names do not stay on screen.
                        for (int i2 = 0; i2 < list2.childCount(); ++i2) {
                            LayoutGroup row;
                            if ((row = (LayoutGroup) list2.childAt(i2)) != null) {
                                Player2 character1 = state1.getRecord(i2);
                                row.setValue(character1);
                                TextWidget label1;
                                if ((label1 = (TextWidget) row.findByKind(21003)) != null) {
                                    label1.setText((character1 != null) ? character1.getName() : "");
                                }
                                TextWidget label2;
                                if ((label2 = (TextWidget) row.findByKind(21004)) != null) {
                                    label2.setText((character1 != null) ? character1.caption : "");
                                }
                            }
                        }
                        break;
                    } catch (Exception ignored) {
                        return;
                    }
                default:
                    break;
            }
        } catch (Exception ignored) {}
    }
    /**
     * Fills the person tab from the TrialState held by the paginator. It silently does nothing
     * when list 20911, the paginator or the state is absent.
     */
    public static void refreshPersonInfo(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            GridList list1;
            if ((list1 = (GridList) screen.findWidget(20911)) == null) {
                return;
            }
            if (list1.selected == null) {
                GridList list2 = list1;
                list1.childById(0);
            }
            PageBrowser pager1;
            if ((pager1 = screen.getWindowData()) == null) {
                return;
            }
            TrialState state1;
            if ((state1 = pager1.getLuckDraw()) == null) {
                return;
            }
            TextWidget label1;
            if ((label1 = (TextWidget) screen.findWidget(20913)) != null) {
                label1.setText(state1.hint);
            }
            TextWidget label2;
            if ((label2 = (TextWidget) screen.findWidget(20904)) != null) {
                label2.setText(state1.count + "");
            }
            TextWidget label3;
            if ((label3 = (TextWidget) screen.findWidget(20905)) != null) {
                // With no special item the label is cleared rather than left with its old text.
                if (state1.reward != null) {
                    label3.setText(state1.reward.getShortDescription());
                } else {
                    label3.setText("");
                }
            }
            TextWidget label4;
            if ((label4 = (TextWidget) screen.findWidget(20906)) != null) {
                label4.setText(state1.prizeLevel + "");
            }
            TextWidget label5;
            if ((label5 = (TextWidget) screen.findWidget(20907)) != null) {
                label5.setText(state1.totalTries + "");
            }
            int index1 = 0;
            while (index1 < list1.childCount()) {
                LayoutGroup row1;
                if ((row1 = (LayoutGroup) list1.childAt(index1)) != null) {
                    MapObject unit1 = state1.getItem(index1);
                    row1.setValue(unit1);
                    TextWidget label6;
                    if ((label6 = (TextWidget) row1.findByKind(20909)) != null) {
                        label6.setText((unit1 != null) ? unit1.getName() : "");
                    }
                    Widget widget1;
                    if ((widget1 = (TextWidget) row1.findByKind(20910)) != null) {
                        // The action child is focusable only on rows that hold an attempt.
                        if (unit1 != null) {
                            widget1.setVisible(true);
                        } else {
                            widget1.setVisible(false);
                        }
                    }
                }
                ++index1;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The page size equals the number of row slots in list 20809, so one page fills the visible
     * rows exactly.
     */
    public static void openStudentPicker() {
        Screen screen1;
        PageBrowser pager1 = PageBrowser.create(screen1 = createWindow(208));
        LayoutGroup group1;
        if ((group1 = screen1.getInputCell(20809)) == null) {
            return;
        }
        pager1.setPerPage(group1.childCount());
        pager1.setLoader(new Player2());
        pager1.refresh();
        screen1.centerRoot();
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        Screen.fillPersonInfo(screen1, true);
        pushWindow(screen1);
    }
    /**
     * When flag is true only the header labels are set and the rows are left as they are;
     * openMainMenu uses this on first display.
     */
    public static void fillPersonInfo(Screen screen, boolean flag) {
        try {
            MapObject unit1 = ActionDispatcher2.player;
            if (screen == null || unit1 == null) {
                return;
            }
            PageBrowser pager1;
            if ((pager1 = screen.getWindowData()) == null) {
                return;
            }
            Player2 character1;
            if ((character1 = pager1.getOwner()) == null) {
                return;
            }
            TextWidget label1;
            // The prompt is written only for a player whose quality is below 40; otherwise the
            // label keeps its layout text.
            if ((label1 = (TextWidget) screen.findWidget(11304)) != null && unit1.getStrength() < 40) {
                label1.setText("Ta muốn bái sư");
            }
            TextWidget label2;
            if ((label2 = (TextWidget) screen.findWidget(20801)) != null) {
                label2.setText(flag ? "Phái" : character1.getApprenticeClassName());
            }
            TextWidget label3;
            if ((label3 = (TextWidget) screen.findWidget(20803)) != null) {
                label3.setText(character1.getGroupName());
            }
            GridList list1;
            if ((list1 = screen.getInputCell(20809)) == null) {
                return;
            }
            if (list1.selected == null) {
                GridList list2 = list1;
                list1.childById(0);
            }
            if (flag) {
                return;
            }
            int index1 = 0;
            while (index1 < list1.childCount()) {
                LayoutGroup row1;
                if ((row1 = (LayoutGroup) list1.childAt(index1)) != null) {
                    Player2 character2 = character1.getApprentice(index1);
                    row1.setValue(character2);
                    String text1 = "";
                    if (character2 != null) {
                        text1 = ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(character2.getStrength()).append("").toString()) + GameData.getJobName(character2.getTier());
                    }
                    TextWidget label4 = (TextWidget) row1.findByKind(20806);
                    TextWidget label5 = (TextWidget) row1.findByKind(20808);
                    // label4 and label5 are two views of the same name. Both are reset first, then
                    // exactly one is left focusable: label5 only when the character lacks state 1.
                    if (label4 != null) {
                        label4.setVisible(true);
                        if (label5 != null) {
                            // Flags 16384 and 8192 are cleared before being set again, so an
                            // earlier occupant of the row leaves no style behind.
                            label5.setFlag(16384, false);
                            label5.setFlag(8192, false);
                            label5.setVisible(false);
                        }
                        String text2 = "";
                        label4.setFlag(16384, false);
                        label4.setFlag(8192, false);
                        if (character2 != null) {
                            label4.setStyle(character2.getVipLevel(), 16384);
                            if (MathUtil.hasBit(1, character2.flags)) {
                                label4.setStyle((byte) 6, 8192);
                            }
                            text2 = character2.getName();
                            if (!character2.hasStatus(1)) {
                                label4.setVisible(false);
                                if (label5 != null) {
                                    label5.setVisible(true);
                                    label5.setStyle(character2.getVipLevel(), 16384);
                                    if (MathUtil.hasBit(1, character2.flags)) {
                                        label5.setStyle((byte) 6, 8192);
                                    }
                                }
                            }
                        }
                        label4.setText(text2);
                        if (label5 != null) {
                            label5.setText(text2);
                        }
                    }
                    TextWidget label6;
                    if ((label6 = (TextWidget) row1.findByKind(20807)) != null) {
                        label6.setText((character2 != null) ? text1 : "");
                    }
                }
                ++index1;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The caller screen is stored as parent. Children of list 240 are detached before the first
     * fill, so the tab labels are rebuilt from nameLabels.
     */
    public static void openChildView(byte kind, Screen screen) {
        Screen screen1 = createWindow(60);
        PageBrowser pager1 = new PageBrowser(screen1);
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        byte kind1 = kind;
        Screen screen3 = screen1;
        screen1.kind = kind1;
        Screen screen4 = screen;
        Screen screen5 = screen1;
        screen1.parent = screen4;
        screen1.centerRoot();
        GridList list1;
        if ((list1 = screen1.getInputCell(240)) == null) {
            return;
        }
        list1.detachChildren();
        LayoutGroup group1;
        if ((group1 = screen1.getInputCell(6001)) == null) {
            return;
        }
        pager1.setPerPage(group1.childCount());
        Screen screen6 = screen1;
        Screen.populateSelection(screen1, (Vector) null, true);
        pushWindow(screen1);
    }

    public static void updateList(Screen screen, Vector units) {
        Screen.populateSelection(screen, units, false);
    }

    public static void refreshSelection(Screen screen) {
        Screen.populateSelection(screen, null, true);
    }

    /**
     * With flag true only the tab state and pager source change, and rows are not redrawn. With
     * flag false the rows of list 6001 are filled from units. In both cases nothing happens when
     * the selected tab has no text.
     */
    private static void populateSelection(Screen screen, Vector units, boolean flag) {
        if (screen == null) {
            return;
        }

        try {
            Screen screen2 = screen;
            PageBrowser pager1;
            if ((pager1 = (PageBrowser) screen.payload) == null) {
                return;
            }
            GridList list1;
            if ((list1 = screen.getInputCell(240)) == null) {
                return;
            }
            if (list1.selected == null) {
                GridList list2 = list1;
                list1.childById(0);
            }
            String[] array1 = TextTables.nameLabels;
            GridList list3 = list1;
            list1.updateItems(array1, null, -1);
            list1.updateScrollButtons(screen);
            String text2;
            // Assumes that the selected tab widget is a Label. Anything else throws, and the catch
            // ends the refresh.
            if (MathUtil.isEmpty(text2 = ((TextWidget) list1.selected).getText())) {
                return;
            }
            if (flag) {
                Widget widget1;
                if ((widget1 = screen.findWidget(6005)) != null) {
                    // Widget 6005 can take focus only on the text-126 tab.
                    widget1.setVisible(text2.equals(TextTables.getText(126)));
                }
                if (text2.equals(TextTables.getText(145))) {
                    boolean flag2 = true;
                    PageBrowser pager2 = pager1;
                    // Paginator flag 2 is set only on the text-145 tab, which draws from recent
                    // chat players. Other tabs clear flags 2 and 4 instead.
                    pager1.setFlag(flag2, 2);
                    pager1.setPendingItems(ChatMessage.recentItems);
                } else {
                    boolean flag3 = false;
                    PageBrowser pager3 = pager1;
                    pager1.setFlag(flag3, 2);
                    boolean flag4 = false;
                    PageBrowser pager4 = pager1;
                    pager1.setFlag(flag4, 4);
                }
                // A tab (its list) is shown from its first page.
                pager1.reset();
                return;
            }
            GridList list4;
            if ((list4 = screen.getInputCell(6001)) == null) {
                return;
            }
            if (list4.selected == null) {
                GridList list5 = list4;
                list4.childById(0);
            }
            boolean flag5 = text2.equals(TextTables.getText(145));
            int index1 = list4.childCount();
            int index2 = 0;
            while (index2 < index1) {
                MapObject unit1 = null;
                // Units carrying flag 64 are only listed on the text-145 tab
                if (!MathUtil.isOutOfRange(index2, units) && (unit1 = (MapObject) units.elementAt(index2)) != null && unit1.hasStateFlag(64) && !flag5) {
                    unit1 = null;
                }
                ClipPanel panel1;
                if ((panel1 = (ClipPanel) list4.childAt(index2)) != null) {
                    panel1.setValue(unit1);
                    TextWidget label1 = (TextWidget) panel1.findByKind(6002);
                    TextWidget label2 = (TextWidget) panel1.findByKind(6006);
                    if (label1 != null) {
                        label1.setFlag(16384, false);
                        label1.setFlag(32768, false);
                        label1.setVisible(true);
                        if (label2 != null) {
                            label2.setFlag(16384, false);
                            label2.setFlag(32768, false);
                            label2.setVisible(false);
                        }
                        String text3 = "";
                        if (flag5 && unit1 != null) {
                            text3 = unit1.getName();
                            label1.setStyle(unit1.getVipLevel(), 16384);
                        } else if (unit1 != null) {
                            // Relation 4 takes priority over relation 2. Only characters with
                            // neither relation get upgrade alignment.
                            if (unit1 instanceof Player2) {
                                if (((Player2) unit1).hasStatus(4)) {
                                    label1.setStyle((byte) 1, 32768);
                                } else if (((Player2) unit1).hasStatus(2)) {
                                    label1.setStyle((byte) 0, 32768);
                                } else {
                                    label1.setStyle(unit1.getVipLevel(), 16384);
                                }
                                text3 = ((Player2) unit1).describeFull(true);
                                if (!unit1.hasStatus(1)) {
                                    label1.setVisible(false);
                                    if (label2 != null) {
                                        label2.setVisible(true);
                                        label2.setStyle(unit1.getVipLevel(), 16384);
                                    }
                                }
                            } else {
                                text3 = unit1.getName();
                            }
                        }
                        boolean flag6 = false;
                        // Characters that have an icon name get a colored display name.
                        if (unit1 instanceof Player2 && !MathUtil.isEmpty(unit1.getTitle())) {
                            flag6 = true;
                        }
                        if (flag6) {
                            // 16776960 is 0xFFFF00.
                            label1.setText(ColorText.colorize(text3, 16776960));
                        } else {
                            label1.setText(text3);
                        }
                        if (label2 != null) {
                            label2.setText(text3);
                        }
                    }
                    Widget widget2;
                    if ((widget2 = (TextWidget) panel1.findByKind(6003)) != null) {
                        widget2.setVisible(unit1 != null);
                    }
                    Widget widget3;
                    if ((widget3 = (TextWidget) panel1.findByKind(6004)) != null) {
                        widget3.setVisible(unit1 != null);
                    }
                }
                ++index2;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The listener added to the container is a TextBubble two thirds of the screen width wide, for
     * example 160 when the width is 240. populateRelations later looks for it at listener index 0.
     */
    public static void openMenu(Player4 player, int mode) {
        Screen screen1;
        (screen1 = createWindow(72)).payload = player;
        screen1.controller = ActionDispatcher.getInstance();
        screen1.centerRoot();
        screen1.container.addListener(new Border(GameCanvas.width / 3 << 1, 2, true));
        Screen.populateRelations(screen1, true, mode);
        pushWindow(screen1);
    }
    public static void refreshInfo(Screen screen) {
        Screen.populateRelations(screen, false, -1);
    }
    /**
     * The initial call fills the profile labels and the action buttons. Later calls, with initial
     * false, only update the item tooltip for the current selection. The last branch after an
     * initial fill is reached only when listener 0 is a ViewArea.
     */
    private static void populateRelations(Screen screen, boolean initial, int mode) {
        if (screen == null) {
            return;
        }
        try {
            Player2 character1;
            if ((character1 = (Player2) screen.payload) == null) {
                return;
            }
            GridList list1;
            if ((list1 = screen.getInputCell(30)) == null) {
                return;
            }
            if (initial) {
                TextWidget label1;
                if ((label1 = (TextWidget) screen.findWidget(7202)) != null) {
                    label1.setText(character1.getName() + character1.describeWithId(true));
                }
                TextWidget label2;
                if ((label2 = (TextWidget) screen.findWidget(7203)) != null) {
                    label2.setText(character1.getStrength() + "");
                }
                TextWidget label3;
                if ((label3 = (TextWidget) screen.findWidget(7204)) != null) {
                    label3.setText(GameData.getBuildingCostName(character1.getLevel()));
                }
                TextWidget label4;
                if ((label4 = (TextWidget) screen.findWidget(7205)) != null) {
                    // An empty nation falls back to "Không".
                    label4.setText(!MathUtil.isEmpty(character1.getNationName()) ? character1.getNationName() : "Không");
                }
                TextWidget label5;
                if ((label5 = (TextWidget) screen.findWidget(7206)) != null) {
                    label5.setText(character1.remark);
                }
                TextWidget label6;
                if ((label6 = (TextWidget) screen.findWidget(7207)) != null) {
                    String text1;
                    if (MathUtil.isEmpty(text1 = character1.getTag())) {
                        text1 = "Không";
                    }
                    label6.setText(text1);
                }
                TextWidget label7;
                if ((label7 = (TextWidget) screen.findWidget(7208)) != null) {
                    label7.setText(character1.describeStatus());
                }
                TextWidget label8;
                if ((label8 = (TextWidget) screen.findWidget(7209)) != null) {
                    label8.setText(character1.getRank() + "");
                }
                TextWidget label9;
                if ((label9 = (TextWidget) screen.findWidget(7211)) != null) {
                    String text2;
                    if (MathUtil.isEmpty(text2 = character1.getGroupName())) {
                        text2 = "Không";
                    }
                    label9.setText(text2);
                }
                TextWidget label10;
                if ((label10 = (TextWidget) screen.findWidget(7212)) != null) {
                    label10.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(character1.getStrength()).append("").toString()) + GameData.getBuildingCostName(character1.getLevel()));
                }
                TextWidget label11;
                if ((label11 = (TextWidget) screen.findWidget(7213)) != null) {
                    label11.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(character1.getSpeed()).append("").toString()));
                }
                Avatar gauge1;
                if ((gauge1 = (Avatar) screen.findWidget(33)) != null) {
                    Sprite icon1;
                    gauge1.setValue(Sprite.copy(icon1 = character1.getSprite(), true));
                }
                Screen.updateCharacterButtons(screen, character1);
                if (list1.selected == null) {
                    GridList list2 = list1;
                    list1.childById(0);
                }
                LayoutGroup group1;
                if ((group1 = screen.getInputCell(7210)) != null) {
                    Vector vector1 = Player2.buildMenu(character1, mode);
                    Widget widget1 = null;
                    int index1 = 0;
                    // All action buttons are disabled first, so only the actions returned for this
                    // mode end up enabled.
                    while (index1 < group1.childCount()) {
                        widget1 = (TextWidget) group1.childAt(index1);
                        widget1.setVisible(false);
                        ++index1;
                    }
                    index1 = 0;
                    while (index1 < vector1.size()) {
                        int num1;
                        // 11011 has no widget of its own. It reuses button 11001 in mode 2 or
                        // 11002 in mode 3 with new text. In any other mode widget1 still holds the
                        // last button from the loop above, which gets null text.
                        if ((num1 = ((Integer) vector1.elementAt(index1)).intValue()) == 11011) {
                            String text3 = null;
                            if (mode == 2) {
                                widget1 = group1.findByKind(11001);
                                text3 = "Xóa bạn";
                            } else if (mode == 3) {
                                widget1 = group1.findByKind(11002);
                                text3 = "Hủy ẩn";
                            }
                            if (widget1 != null) {
                                widget1.setVisible(true);
                                ((TextWidget) widget1).setText(text3);
                                // The action id is stored on the button so the dispatcher can read
                                // it.
                                widget1.setValue(new Integer(num1));
                            }
                        } else if ((widget1 = group1.findByKind(num1)) != null) {
                            widget1.setVisible(true);
                            widget1.setValue(new Integer(num1));
                        }
                        ++index1;
                    }
                }
            }
            if (!initial) {
                Screen screen1;
                Object o1;
                // The tooltip is updated only when listener 0 is the bubble added by openPanel.
                if (!((o1 = (screen1 = screen).container.getOverlay(0)) instanceof Border)) {
                    return;
                }
                Border bubble1 = (Border) o1;
                Widget widget2;
                if ((widget2 = list1.selected) == null) {
                    return;
                }
                Item3 item1 = (Item3) widget2.getValue();
                int index3;
                // Tabs 3, 8, 9, 10 and 17 clear this flag; every other selected index passes true
                // to setContent.
                boolean flag2 = (index3 = list1.selectedIndex) != 3 && index3 != 8 && index3 != 9 && index3 != 10 && index3 != 17;
                String text4 = (item1 == null) ? null : item1.getFullDescription(character1, bubble1.innerWidth(8), true);
                bubble1.showFor(text4, widget2, flag2, 2);
                bubble1.setActive(Border.measure(text4));
                return;
            }
            Screen screen2;
            Object o2;
            if ((o2 = (screen2 = screen).container.getOverlay(0)) == null || !(o2 instanceof ViewBounds)) {
                return;
            }
            Widget widget3 = list1.childAt(list1.selectedIndex);
            ((ViewBounds) o2).updateBounds(widget3);
        } catch (Exception ignored) {}
    }
    public static void updateCloseButton(Screen screen) {
        if (screen == null) {
            return;
        }
        Screen screen3;
        Player4 character1;
        // payload must hold a PlayerCharacter; any other type throws a ClassCastException here,
        // and this method has no catch.
        if ((character1 = (Player2) (screen3 = screen).payload) == null) {
            return;
        }
        TextWidget label1;
        if ((label1 = (TextWidget) screen.findWidget(11316)) != null) {
            if (screen.hasFlag(8192)) {
                label1.setText("Đóng");
            } else {
                label1.setText("Tra");
            }
            Screen.updateCharacterButtons(screen, (Player2) character1);
        }
    }
    /**
     * When flag is true the rows are rebuilt from the pager's vector with the leader first. In
     * every call the header row 15403 is then bound to the selected unit.
     */
    public static void updateParty(Screen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            PageBrowser pager1;
            if ((pager1 = screen.getWindowData()) == null) {
                return;
            }
            Vector vector1;
            // An empty or missing vector leaves the list as it is.
            if ((vector1 = (Vector) pager1.data) == null || vector1.size() <= 0) {
                return;
            }
            GridList list1;
            if ((list1 = screen.getInputCell(15401)) == null) {
                return;
            }
            if (list1.selected == null) {
                GridList list2 = list1;
                list1.childById(0);
            }
            Object o1 = null;
            Object o2 = null;
            if (flag) {
                // Move the leader to the front of the list
                int index1 = 0;
                while (index1 < vector1.size()) {
                    MapObject unit1;
                    if ((unit1 = (MapObject) vector1.elementAt(index1)) != null && unit1.isRootContainer()) {
                        vector1.removeElement(unit1);
                        vector1.insertElementAt(unit1, 0);
                        break;
                    }
                    ++index1;
                }
                index1 = 0;
                while (index1 < list1.childCount()) {
                    MapObject unit2 = null;
                    // Rows past the end of the vector are bound to null, so leftover rows from an
                    // earlier, longer list are cleared.
                    if (!MathUtil.isOutOfRange(index1, vector1)) {
                        unit2 = (MapObject) vector1.elementAt(index1);
                    }
                    LayoutGroup row1;
                    (row1 = (LayoutGroup) list1.childAt(index1)).setValue(unit2);
                    MapObject unit3 = unit2;
                    LayoutGroup row2 = row1;
                    Screen.bindUnitRow(row1, unit3, -1);
                    ++index1;
                }
            }
            LayoutGroup row3 = (LayoutGroup) screen.findWidget(15403);
            // Runs on every call, even when flag is false. If nothing is selected, or row 15403 is
            // missing, the exception is swallowed and the header row is left as it was.
            MapObject unit4 = (MapObject) list1.selected.getValue();
            LayoutGroup row4 = row3;
            Screen.bindUnitRow(row3, unit4, -1);
        } catch (Exception ignored) {}
    }
}
