package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    byte kind = -1;
    private int counter = 0;
    private Hashtable attributes;
    private int flags2;
    private int lastY;
    private Group target;
    private Group container;
    private MenuScreen parent2;
    private Handler controller;
    private Object payload;
    private Vector items = new Vector();
    private Widget cursor;
    private Widget selected;
    private int flags3;
    private static Hashtable registry;
    private static Vector pending;
    private static short lastKey;
    private static Widget currentItem;
    private static int[][] slotTable;
    private static int[][] flagTable;
    private static int[][] altCoordTable;
    private static String[] labels2;

    private static final void populateForm(MenuScreen screen, String title, String subtitle, Vector entries, Vector attrs, Item3[] notices) {
        try {
            // Any exception in the steps below ends filling silently, so the rows and sizes set
            // before it stay as they were.
            boolean hasAttrs = (screen.kind == 15);
            Group outer = (Group) screen.findItem(3);
            if (outer == null) {
                return;
            }
            ScrollList entryList = (ScrollList) screen.findItem(6);
            TextView titleSlot = (TextView) screen.findItem(8);
            TextView titleLbl = (TextView) screen.findItem(1);
            if (titleLbl != null) {
                titleLbl.setText(title);
            }
            ClipElement iconElm = (ClipElement) screen.findItem(2);
            if (iconElm != null) {
                Unit u = null;
                Paginator nav = (Paginator) screen.payload;
                if (nav != null) {
                    u = nav.getConfig();
                }
                if (u != null) {
                    iconElm.setSprite(Sprite.flip(u.getSprite(), true));
                }
                if (hasAttrs) {
                    int off = 0;
                    if (ActionPacket.icon != null) {
                        // Centres the icon over the element and shifts it 10 pixels left, clamped
                        // at 0. For example, an icon 100 wide over an element 40 wide gives (100 -
                        // 40) / 2 - 10 = 20.
                        off = (ActionPacket.icon.getWidth() - iconElm.getWidth()) / 2 - 10;
                        if (off < 0) {
                            off = 0;
                        }
                    }
                    iconElm.applySprite(Sprite.fromImage(ActionPacket.icon), true);
                    iconElm.setOffset(off, 0);
                    iconElm.setVisible(false);
                }
            }
            Widget wrap = (Group) screen.findItem(4);
            Label lblMsg = (Label) screen.findItem(5);

            if (lblMsg != null) {
                int gap = 0;
                // With no notices and at most two entries, the entry list would be taller than its
                // rows need. The spare height goes to the message label instead.
                if ((notices == null || notices.length <= 0) && entries.size() <= 2 && titleSlot != null && entryList != null) {
                    // For example, a list minimum of 120 with two rows of preferred height 30
                    // gives a gap of 120 - 60 = 60 extra pixels for the label.
                    gap = entryList.getMinHeight() - (entries.size() * titleSlot.getPrefHeight());
                    if (gap > 0) {
                        lblMsg.setMinHeight(lblMsg.getMinHeight() + gap);
                        lblMsg.setHeight(lblMsg.getMinHeight());
                    }
                }
                lblMsg.setText(subtitle);
            }
            if (Util.isBlank(subtitle)) {
                lblMsg.setMinHeight(0);
                lblMsg.setHeight(0);
                outer.removeChild(lblMsg, false);
            }
            /* Fill notice rows */
            ScrollList alerts = (ScrollList) screen.findItem(7);
            if (notices != null && notices.length > 0) {
                for (int k = 0; k < alerts.getChildCount(); k++) {
                    TextView alert = (TextView) alerts.getChild(k);
                    // Only rows whose index is 9 are filled. Other children of the notice list are
                    // left alone.
                    if (alert == null || alert.getIndex() != 9) {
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
                    alert.setSubtext(ii.describeShort());
                    alert.setItem(ii);
                }
                alerts.setMinWidth(0);
            } else {
                alerts.setMinHeight(0);
                alerts.setHeight(0);
                outer.removeChild(alerts, false);
            }
            /* Size entry area */
            int innerH = 0;
            if (wrap != null) {
                innerH += wrap.getMinHeight();
            }
            if (lblMsg != null) {
                innerH += lblMsg.getHeight();
            }
            if (alerts != null) {
                innerH += alerts.getMinHeight();
            }
            if (entries.size() > 2 && titleSlot != null && entryList != null) {
                // For example, a screen height of 320 with innerH 200 leaves a minimum of 320 -
                // 200 - 30 = 90. This is applied only when there are more than two entries;
                // smaller lists keep their own minimum.
                entryList.setMinHeight(Game.screenHeight - innerH - 30);
            }
            /* Populate entry texts */
            for (int k = 0; k < entries.size(); k++) {
                Object[] texts = (Object[]) entries.elementAt(k);
                if (texts == null) {
                    continue;
                }
                // Each entry row is a copy of the titleSlot template. A null titleSlot throws here
                // and ends filling through the outer catch.
                TextView tv = (TextView) titleSlot.copy();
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
                    tv.setIcon(((Integer) texts[1]).byteValue(), 1024);
                }
                Object btag = null;
                if (attrs != null && attrs.size() > 0) {
                    // attrs is indexed in parallel with entries. When it is non-empty it must have
                    // at least as many elements, or the exception stops the remaining rows.
                    btag = attrs.elementAt(k);
                }
                tv.setData(btag);
                entryList.addChild(tv);
            }
            entryList.setMinWidth(0);
        } catch (Exception e) {
        }
    }

    /* Initialize Menu screen using view id */
    public static MenuScreen createScreen(int loadIndex) {
        // counter holds the view id. findByKindAndMode and dismissKindAndMode match screens
        // against this value.
        MenuScreen screen = new MenuScreen(true);
        screen.counter = loadIndex;
        screen.container = loadView(screen, loadIndex);
        return screen;
    }

    /* Load screen elements using view id */
    private static final Group loadView(MenuScreen screen, final int viewId) {
        try {
            // The layout byte cache holds at most 10 views. Reaching the cap empties it entirely,
            // so later views are read again through Images.loadUi.
            if (registry.size() >= 10) {
                registry.clear();
            }
            final Integer viewKey = new Integer(viewId);
            byte[] data = (byte[]) registry.get(viewKey);
            if (data == null) {
                data = Images.loadUi(viewId);
                registry.put(viewKey, data);
            }
            Widget root = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            /* Load components */
            screen.items = ElementFactory.readElements(screen, dis);
            /* Load root widget */
            root = ElementFactory.readNode(screen, dis);
            return (Group) root;
        } catch (Exception e) {
            // On any failure the screen has no container. paint, center and sendCommand then do
            // nothing, and processPointer marks the screen closable so it is removed.
            return null;
        }
    }

    /**
     * Position screen in the middle horizontally and vertically
     */
    public final void center() {
        if (container == null) {
            return;
        }
        /* Get main widget */
        Group maindlg = container;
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
        if (Game.screenWidth > width) {
            left = (Game.screenWidth - width) / 2;
        }
        if (Game.screenHeight > height) {
            top = (Game.screenHeight - height) / 2;
        }
        /* Reposition to screen center */
        maindlg.setPosition(left, top);
    }


    /**
     * Calculates if view should be freezed or not
     */
    private static void updateFullscreenFlag() {
        // Painter is enabled unless some stacked screen has kindOf() == 1. The first such screen
        // found is enough to disable it.
        Painter.enabled = true;
        for (int i = 0; i < pending.size(); i++) {
            MenuScreen screen = (MenuScreen) pending.elementAt(i);
            if (screen == null) {
                continue;
            }
            final int vStayOnFront = screen.kindOf();
            if (vStayOnFront == 1) {
                Painter.enabled = false;
                break;
            }
        }
    }

    public static void push(final MenuScreen screen) {
        if (screen == null) {
            return;
        }
        pending.addElement(screen);
        updateFullscreenFlag();
    }

    /* Remove given view */
    public static void remove(final MenuScreen screen) {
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
    public static MenuScreen peek() {
        if (pending.isEmpty()) {
            return null;
        } else {
            // The stack grows at the end, so the last element is the top screen.
            return (MenuScreen) pending.lastElement();
        }
    }

    /* Find a dialog based on it's index(id) */
    public static MenuScreen findByKind(final int kindId) {
        return findByKindAndMode(kindId, -1);
    }

    public static MenuScreen findByKindAndMode(final int queryKind, final int queryMode) {
        if (pending.isEmpty()) {
            return null;
        }
        for (int i = 0; i < pending.size(); i++) {
            MenuScreen vScreen = (MenuScreen) pending.elementAt(i);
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
    public static void dispatchMenu(final int kindId, final int mode) {
        MenuScreen screen = findByKindAndMode(44, -1);
        if (screen != null) {
            screen.handleAction(111);
        }
    }

    public static boolean hasScreen() {
        final MenuScreen top = peek();
        if (top != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void dismissKind(final int queryKind) {
        dismissKindAndMode(16, -1);
    }

    public static void dismissKindAndMode(final int queryKind, final int queryMode) {
        if (pending.isEmpty()) {
            return;
        }
        // Walks from the top down, because remove shrinks the vector and forward indexes would
        // skip entries.
        for (int i = pending.size() - 1; i >= 0; i--) {
            MenuScreen screen = (MenuScreen) pending.elementAt(i);
            if (screen == null) {
                continue;
            }
            if (screen.counter == queryKind) {
                if (queryMode == -1 || queryMode == screen.kind) {
                    remove(screen);
                }
            }
        }
    }

    public static void popTop() {
        if (pending.isEmpty()) {
            return;
        }
        MenuScreen screen = (MenuScreen) pending.lastElement();
        remove(screen);
    }

    public static void clearStack() {
        while (!pending.isEmpty()) {
            MenuScreen screen = (MenuScreen) pending.lastElement();
            if (screen != null) {
                // Some screens get a closing action or the closable flag before being popped, so
                // their own close handling runs.
                switch (screen.counter) {
                    case 2:
                    case 3:
                    case 54:
                    case 67:
                        screen.handleAction(14);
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
            remove(screen);
        }
    }

    /* Paint screen */
    public final void paint(final Graphics g) {
        if (container == null) {
            return;
        }
        if (!container.isFocusable()) {
            return;
        }
        /* Draw dialog */
        container.refreshAndNotify();
        /* Draw the parent screen as well */
        if (hasFlag(64) && parent2 != null) {
            parent2.paint(g);
        }
    }

    /**
     * Climbs the parent chain and selects the widget in every ScrollList ancestor. It stops at the
     * first widget that is not dirty.
     */
    public static final void fireItemAction(Widget widget) {
        if (widget == null) {
            return;
        }
        if (!widget.isDirty()) {
            return;
        }
        Group card = widget.getParent();
        if (card == null) {
            return;
        }
        if (card instanceof ScrollList) {
            ScrollList table = (ScrollList) card;
            table.setSelected(widget);
        }
        fireItemAction(card);
    }

    /*
     * Send key code to screen
     */
    public final void sendCommand(int keyCode) {
        if (container == null) {
            return;
        }
        // A key code of 0 means no new key. Only screen 3 repeats the held key; every other screen
        // ignores it.
        if (keyCode == 0) {
            /* Check if repeating */
            if (Game.isKeyHeld()) {
                switch (this.counter) {
                    case 3:
                        keyCode = Game.lastKey;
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
                    handleAction(1);
                    done = true;
                }
                break;
        }
        if (done) {
            return;
        }
        /* Node on which command is send */
        Group node = null;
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
                handleAction(0);
                break;
            case 50:
                node = container.findSelectable(false, 256);
                if (node != null) {
                    node.onExit();
                }
                break;
            case 35:
            case 42:
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                node = container.findSelectable(true, 0);
                if (node != null) {
                    node.onKeyPressed(command);
                    handleAction(0);
                }
                break;
            case 52:
                node = container.findSelectable(false, 1024);
                if (node != null) {
                    node.onEnter();
                }
                break;
            case 54:
                node = container.findSelectable(false, 2048);
                if (node != null) {
                    node.onBlur();
                }
                break;
            case 56:
                node = container.findSelectable(false, 512);
                if (node != null) {
                    node.onFocus();
                }
                break;
            default:
                break;
        }
        // After navigation, the hover item follows the list's new selection.
        if (node instanceof ScrollList) {
            setHoverItem(((ScrollList) node).selected);
        }

        /* Process other commands */
        try {
            switch (container.getIndex()) {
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
                    Widget ancestor = selected.findListAncestor();
                    if (ancestor == null) {
                        return;
                    }
                    switch (ancestor.getIndex()) {
                        case 30:
                            switchItem(true);
                            break;
                        case 32:
                            // Slots are refreshed before the left list is resized and its item
                            // label is updated.
                            refreshSlots(this, (Player2) container.getData());
                            ScrollList left = (ScrollList) findItem(34);
                            left.setMinWidth(0);
                            switchItem(false);
                            break;
                        case 34:
                            switchItem(false);
                            break;
                        case 240:
                            if (container.getIndex() == 500) {
                                ScrollList right = findBySlot(32);
                                if (right != null) {
                                    fillDialogData(this, container.getData(), false);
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
                        handleAction(4);
                        return;
                    }
                    if (command == 56) {
                        handleAction(5);
                    }
                    break;
                case 505:
                    if (selected == null) {
                        return;
                    }
                    switch (selected.getIndex()) {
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
                            handleAction(1);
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
                        handleAction(2);
                        return;
                    }
                    if (command == 54) {
                        handleAction(3);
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
        ScrollList left = (ScrollList) findItem(34);
        ScrollList right = (ScrollList) findItem(30);
        Widget item = null;
        // Clearing the other list's selection leaves exactly one list with a selection, and that
        // item drives the label.
        if (isLeft) {
            if (left != null) {
                left.setSelected((Widget) null);
            }
            item = right.selected;
        } else {
            if (right != null) {
                right.setSelected((Widget) null);
            }
            item = left.selected;
        }
        updateItemLabel(this, item);
    }

    private void handleItemChange(final boolean isUp) {
        Widget item = selected;
        if (item == null) {
            return;
        }
        if (cursor == item) {
            return;
        }
        item = item.findListAncestor();
        if (item == null) {
            return;
        }
        switch (item.getIndex()) {
            case 2:
                if (isUp) {
                    PetDialog.openWindowAlt(this, container.getData(), selected.getIndex(), true);
                } else {
                    PetDialog.openWindow(this, container.getData(), selected.getIndex(), true);
                }
                break;
        }
    }

    public static void processPointer() {
        /* Get top screen */
        final MenuScreen screen = peek();
        if (screen == null) {
            return;
        }
        if (screen.container == null) {
            screen.setFlag(true, 2);
        } else {
            if (screen.container.isFocusable()) {
                screen.container.refreshAll();
            }
        }
        /* Check if screen is closable/Visible */
        if (!screen.hasFlag(2)
                && screen.hasFlag(1)) {
            int x, y;
            int msb;

            /* Process pointer down event */
            if (screen.container != null) {
                msb = Game.pointerDownPos;
                x = Game.pointerX(msb);
                y = Game.pointerY(msb);
                // -1 means no event. Each position is reset to Integer.MIN_VALUE after handling,
                // so an event is processed only once.
                if (x != -1 && y != -1) {
                    /* Restart */
                    screen.target = null;
                    screen.setFlag(false, 4);
                    Widget clickTarget = screen.container.findComponentAt(x, y);
                    if (clickTarget != null) {
                        if (clickTarget instanceof Group) {
                            screen.target = (Group) clickTarget;
                        } else if (clickTarget instanceof ClipPanel2) {
                            // Pressing on a scroll bar targets its parent group, and flag 4
                            // inverts the drag direction for it.
                            clickTarget = ((ClipPanel2) clickTarget).getParent();
                            screen.target = (Group) clickTarget;
                            screen.setFlag(true, 4);
                        }
                    }
                    screen.flags2 = x;
                    screen.lastY = y;
                    /* Reset */
                    screen.flags3 = 0;
                    MenuScreen.lastKey = 0;
                    screen.setFlag(false, 32);
                    currentItem = null;
                    Game.pointerDownPos = Integer.MIN_VALUE;
                }
            }

            /* Process pointer drag event */
            if (screen.container != null) {
                msb = Game.pointerDragPos;
                x = Game.pointerX(msb);
                y = Game.pointerY(msb);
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
                        Game.clearPointer();
                    }
                    screen.flags2 = x;
                    screen.lastY = y;

                    /* Convert from container scroll to window scroll */
                    if (screen.target != null) {
                        ClipPanel2 viewPort = screen.target.getScrollBar();
                        if (viewPort != null) {
                            final int deltaRange = viewPort.getHeight() - 30;
                            if (deltaRange > 0) {
                                // Converts a drag on the bar into content scroll. For example, a
                                // viewport height of 130 gives a range of 100; with a span of 400,
                                // a drag of 10 scrolls by 40.
                                dragInY = (dragInY * viewPort.getSpan()) / deltaRange;
                            }
                        }
                        if (screen.hasFlag(4)) {
                            dragInY = -dragInY;
                        }
                        screen.target.adjustScroll(0, dragInY);
                    }
                    Game.pointerDragPos = Integer.MIN_VALUE;
                }
            }

            /* Process pointer up event */
            if (screen.container != null) {
                msb = Game.pointerUpPos;
                x = Game.pointerX(msb);
                y = Game.pointerY(msb);
                if (x != -1 && y != -1) {
                    /* Pointer pressed */
                    Painter.markCell(x, y, 1);
                    screen.setFlag(true, 8);
                    Widget mouseClickComponent = screen.container.findClickTarget(x, y);

                    // On screen 64, a press on element 8 that lies over item 4 is given to item 4
                    // instead.
                    if (screen.counter == 64 && mouseClickComponent != null
                            && mouseClickComponent.getIndex() == 8) {
                        final Widget dialogName = screen.findItem(4);
                        if (dialogName != null
                                && Util.inRect(dialogName.getRelX(),
                                dialogName.getRelY(), dialogName.getWidth(),
                                dialogName.getHeight(), x, y)) {
                            mouseClickComponent = dialogName;
                        }
                    }

                    // On screen 37, a press on element 11902 that lies over item 11912 is given to
                    // item 11912 instead.
                    if (screen.counter == 37
                            && mouseClickComponent != null
                            && mouseClickComponent.getIndex() == 11902) {
                        final Widget clanName = screen.findItem(11912);
                        if (clanName != null
                                && Util.inRect(clanName.getRelX(),
                                clanName.getRelY(), clanName.getWidth(),
                                clanName.getHeight(), x, y)) {
                            mouseClickComponent = clanName;
                        }
                    }
                    // set ItemAction
                    screen.setHoverItem(mouseClickComponent);
                    if (mouseClickComponent == null) {
                        /* Possible to go back? */
                        Widget elementOnTop = null;
                        // A press outside this screen may land on the parent screen, which then
                        // acts on it.
                        if (screen.parent2 != null) {
                            Group panel = screen.parent2.container;
                            if (panel != null) {
                                elementOnTop = panel.findClickTarget(x, y);
                                if (elementOnTop != null) {
                                    screen.parent2.setHoverItem(elementOnTop);
                                    screen.parent2.handleAction(0);
                                }
                            }
                        }
                        // A tap (under 30 pixels of drag) outside the dialog closes it with -7
                        // when flag 16 is set, except on screens of kind 1.
                        if (elementOnTop == null && screen.flags3 < 30
                                && screen.hasFlag(16)
                                && !Util.inRect(screen.container.getRelX(),
                                screen.container.getRelY(),
                                screen.container.getWidth(),
                                screen.container.getHeight(), x, y)) {
                            if (screen.kindOf() != 1) {
                                screen.sendCommand(-7);
                            }
                        }
                    } else {
                        /* Check if scroll pane / button */
                        if (mouseClickComponent instanceof ClipPanel2) {
                            final ClipPanel2 vScrollBar = (ClipPanel2) mouseClickComponent;
                            // A bar click counts only with at most 10 pixels of drag. Inside the
                            // bar it selects the parent; outside it deselects the parent.
                            if (screen.flags3 <= 10) {
                                final Group parent = vScrollBar.getParent();
                                if (parent != null) {
                                    if (vScrollBar.contains(x, y)) {
                                        parent.select();
                                    } else {
                                        parent.deselect();
                                    }
                                }
                            }
                        } else {
                            // Items act only on taps under 30 pixels of drag. Element 998 acts as
                            // back, and every other element as fire.
                            if (screen.flags3 < 30) {
                                fireItemAction(mouseClickComponent);
                                if (mouseClickComponent.getIndex() == 998) {
                                    screen.sendCommand(-7);
                                } else {
                                    screen.sendCommand(53);
                                }
                            }
                        }
                    }
                }
            }

            /* Process pointer repeat pressed event */
            if (Game.isPointerHeld()) {
                msb = Game.pointerPos;
                x = Game.pointerX(msb);
                y = Game.pointerY(msb);
                if (x != -1 && y != -1) {
                    // Flag 32 latches the child under the first held position. Later frames repeat
                    // on the same child even if the pointer moves.
                    if (!screen.hasFlag(32)) {
                        currentItem = screen.container.findChild(x, y);
                        screen.setFlag(true, 32);
                    }
                    if (currentItem != null) {
                        screen.setHoverItem(currentItem);
                        fireItemAction(currentItem);
                        screen.handleAction(0);
                    }
                }
            }
            screen.sendCommand(Game.keyCode);
            Game.keyCode = 0;
            // Pointer state is cleared only after a release was seen, so a press and drag survive
            // into the next frame.
            if (Game.pointerUpPos != Integer.MIN_VALUE) {
                Game.clearPointers();
            }
        }
        /* Check if screen is closable */
        if (screen.hasFlag(2)) {
            remove(screen);
        }
    }

    public static void paintAll(final Graphics g) {
        int total = pending.size();

        /* Paint from bottom to top */
        for (int i = 0; i < total; i++) {
            final MenuScreen v = (MenuScreen) pending.elementAt(i);
            if (v == null) {
                continue;
            }
            /* Should dialog be painted? */
            boolean vVisible = true;
            // A screen is hidden when any screen above it has kindOf() 1 or 3.
            for (int j = i + 1; j < total; j++) {
                final MenuScreen part = (MenuScreen) pending.elementAt(j);
                if (part == null) {
                    continue;
                }
                int vPageType = part.kindOf();
                if (vPageType == 1 || vPageType == 3) {
                    vVisible = false;
                    break;
                }
            }
            if (vVisible) {
                // The overlay is drawn only beneath the bottom screen, and only when that screen
                // is of kind 1.
                if (i == 0 && v.kindOf() == 1) {
                    Painter.paintOverlay(g);
                }
                v.paint(g);
            }
        }
    }

    public static void setLabels(final MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            TextView lbl;
            lbl = (TextView) screen.findItem(1);
            if (lbl != null) {
                lbl.setText(Profile.displayName);
            }
            lbl = (TextView) screen.findItem(3);
            if (lbl != null) {
                String txt = Profile.errorText;
                if (!Util.isBlank(txt)) {
                    txt = "******";
                }
                lbl.setText(txt);
            }
            lbl = (TextView) screen.findItem(2);
            if (lbl != null) {
                if (lbl.getLabel() != null) {
                    lbl.setActive(Profile.isPaused);
                } else {
                    // Without a label image, the paused state is shown as a check mark and as
                    // empty text otherwise.
                    lbl.setText(Profile.isPaused ? "\u221A" : "");
                }
            }
            lbl = (TextView) screen.findItem(6);
            if (lbl != null) {
                lbl.setText(Config.getValue());
            }
        } catch (final Exception e) {
        }
    }
}
