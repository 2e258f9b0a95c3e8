/*
 * Keeps a stack of menu screens built from cached binary layouts and routes key and pointer input
 * into the top one. createScreen reads a layout by id through a shared byte cache, and pushScreen
 * and popScreen maintain the static pending stack, whose last element is the current screen. Each
 * frame, updateCurrent updates that top screen, turns GameCanvas pointer points into scrolling,
 * focus and synthetic key commands, passes the pending key to handleCommand, and pops the screen
 * once flag 2 is set. paintAll draws the stack from bottom to top, skipping screens covered by one
 * whose body size is 1 or 3, while fillDialog and fillLoginFields fill particular layouts by
 * component id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    private static int[][] layoutRows;
    private static String[] layoutNames;
    private static int[][] itemRows;
    private static String[] itemNames;
    private static int[][] extraRows;
    /**
     * Screen variant, -1 until set; findScreenByMode compares it against a requested mode, where a
     * requested -1 matches any value.
     */
    byte mode = -1;
    /**
     * Shared stack of open screens; the last element is the one updateCurrent drives and the one
     * getCurrentWidget returns.
     */
    private static Vector pending;
    /**
     * Layout id given to createScreen; the switches in handleCommand, closeAll and updateCurrent
     * pick per-screen behaviour from it.
     */
    private int index = 0;
    private LayoutContainer layout;
    private Hashtable attributes;
    /**
     * Screen painted after this one when flag 64 is set, and offered any tap that lands on none of
     * this screen's widgets.
     */
    private MenuScreen parent2;
    /**
     * Replaced by whatever LayoutReader.readItems returns when the layout is loaded.
     */
    private Vector itemList = new Vector<>();
    /**
     * Compared with currentItem so that a focused action button skips the group-based dispatch in
     * handleCommand and dispatchSelection.
     */
    private Widget actionButton;
    private Widget currentItem;
    private ScreenListener listener;
    /**
     * Read by fillDialog as a DialogSource to find the speaking character.
     */
    private Object owner;
    /**
     * Layout bytes keyed by Integer layout id, shared by all screens.
     */
    private static Hashtable codeTable;
    /**
     * Container a pointer press chose to scroll; set again on each press and null when the press
     * hit nothing scrollable.
     */
    private LayoutContainer scrollTarget;
    private int lastPointerX;
    private int lastPointerY;
    /**
     * Sum of horizontal plus vertical pointer movement since the press, counted only while a
     * scroll target exists; release compares it with 10 and 30 to tell a tap from a drag.
     */
    private int dragDistance;
    /**
     * Widget picked by the first long-press check after a press and reused on later frames until
     * the next press clears it.
     */
    private static Widget heldWidget;
    /**
     * Movement since the press, counted whether or not anything scrolls; reaching 30 cancels the
     * long press.
     */
    private static short totalDrag;
    
    /**
     * Fills a dialog layout from fixed component ids: 3 root, 1 title, 2 portrait, 4 header, 5
     * text area, 6 option list, 7 slot list and 8 option template. Each options element is an
     * Object[] holding a label String and optionally an Integer; optionData is read in step with
     * options by index. Any exception ends the fill quietly and leaves what was already set.
     */
    private static final void fillDialog(final MenuScreen screen, final String title, final String text, final Vector options, final Vector optionData, final ItemData[] items) {
        try {
            final LayoutContainer root;
            if ((root = (LayoutContainer)screen.getComponentById(3)) == null) {
                // Without the root container nothing is filled.
                return;
            }
            // mode 15 shows option counts and the dialog image instead of the speaker
            final boolean showCounts = screen.mode == 15;
            final ListMenu optionList = (ListMenu)screen.getComponentById(6);
            final TextItem optionTemplate = (TextItem)screen.getComponentById(8);
            final TextItem titleItem;
            if ((titleItem = (TextItem)screen.getComponentById(1)) != null) {
                titleItem.setText(title);
            }
            final ImageBox portrait;
            if ((portrait = (ImageBox)screen.getComponentById(2)) != null) {
                GameCharacter character = null;
                final DialogSource source;
                if ((source = (DialogSource)screen.owner) != null) {
                    character = source.getCharacter();
                }
                if (character != null) {
                    final Avatar avatar = character.getAvatar();
                    portrait.setAvatar(Avatar.copy(avatar, true));
                }
                // In count mode the dialog image replaces the avatar and is shifted left to
                // roughly centre it: an image 200 wide in a portrait 120 wide gives (200 - 120) /
                // 2 - 10 = 30. A negative result, or no image at all, leaves the offset at 0.
                if (showCounts) {
                    int offsetX = 0;
                    if (Resources.dialogImage != null && (offsetX = (Resources.dialogImage.getWidth() - portrait.getWidth()) / 2 - 10) < 0) {
                        offsetX = 0;
                    }
                    portrait.setAvatar(Avatar.fromImage(Resources.dialogImage), true);
                    portrait.setImageOffset(offsetX, 0);
                    portrait.setCentered(false);
                }
            }
            final Widget header = (LayoutContainer)screen.getComponentById(4);
            final TextArea textArea;
            if ((textArea = (TextArea)screen.getComponentById(5)) != null) {
                int spare;
                // give the text the room that a short option list leaves free
                if ((items == null || items.length <= 0) && options.size() <= 2 && optionTemplate != null && optionList != null
                        && (spare = optionList.getBoxHeight() - options.size() * optionTemplate.getLineHeight()) > 0) {
                    textArea.setBoxHeight(textArea.getBoxHeight() + spare);
                    textArea.setViewHeight(textArea.getBoxHeight());
                }
                textArea.setText(text);
            }
            // Empty text collapses the text area to zero height and hides it so the rest of the
            // layout does not keep its space.
            if (Util.isEmpty(text)) {
                textArea.setBoxHeight(0);
                textArea.setViewHeight(0);
                root.showChild(textArea, false);
            }
            final ListMenu slotList = (ListMenu)screen.getComponentById(7);
            if (items != null && items.length > 0) {
                // Only cells with id 9 are touched; slots past the end of items are cleared to
                // state 0 with empty text, and null entries in items leave their cell as it was.
                for (int slot = 0; slot < slotList.getItemCount(); slot++) {
                    final TextItem cell;
                    if ((cell = (TextItem)slotList.getItem(slot)) != null && cell.getId() == 9) {
                        if (slot >= items.length) {
                            cell.setState(0);
                            cell.setText("");
                        }
                        else {
                            final ItemData item;
                            if ((item = items[slot]) != null) {
                                cell.setIcon(item.getIconId());
                                cell.setItem(item);
                            }
                        }
                    }
                }
                slotList.findChildById(0);
            }
            else {
                // No items means the slot list is collapsed and hidden the same way as an empty
                // text area.
                slotList.setBoxHeight(0);
                slotList.setViewHeight(0);
                root.showChild(slotList, false);
            }
            // Adds up the height already used above the options; with more than two options the
            // option list gets the rest of the screen minus 30, so a 320-high screen with 180 used
            // gives the list 110.
            int usedHeight = 0;
            if (header != null) {
                usedHeight = 0 + header.getBoxHeight();
            }
            if (textArea != null) {
                usedHeight += textArea.getHeight();
            }
            if (slotList != null) {
                usedHeight += slotList.getBoxHeight();
            }
            if (options.size() > 2 && optionTemplate != null && optionList != null) {
                optionList.setBoxHeight(GameCanvas.screenHeight - usedHeight - 30);
            }
            // Each option becomes a copy of the template; a null element is skipped but still
            // consumes its index in optionData.
            for (int n = 0; n < options.size(); n++) {
                final Object[] option;
                if ((option = (Object[])options.elementAt(n)) != null) {
                    final TextItem entry = (TextItem)optionTemplate.duplicate();
                    String label = (String)option[0];
                    int count;
                    // In count mode a positive count is shown in the label, so "Sword" with 3
                    // becomes "Sword(3)"; a zero count leaves the label plain.
                    if (showCounts && option.length > 1 && (count = (Integer)option[1]) > 0) {
                        label = new StringBuffer().append(label).append("(").append(count).append(")").toString();
                    }
                    entry.setText(label);
                    // Outside count mode the Integer is not shown but passed as a byte attribute
                    // together with 1024.
                    if (option.length > 1 && !showCounts) {
                        entry.setAttribute(((Integer)option[1]).byteValue(), 1024);
                    }
                    Object data = null;
                    // When optionData is non-empty it must be at least as long as options,
                    // otherwise elementAt throws and the remaining options are never added.
                    if (optionData != null && optionData.size() > 0) {
                        data = optionData.elementAt(n);
                    }
                    entry.setData(data);
                    optionList.addItem(entry);
                }
            }
            optionList.findChildById(0);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns a screen that is not yet on the stack, so callers pushScreen it themselves; its
     * layout is null if loading failed, which paint, handleCommand and updateCurrent all check.
     */
    public static MenuScreen createScreen(final int id) {
        final MenuScreen screen = new MenuScreen(true);
        screen.index = id;
        screen.layout = loadLayout(screen, id);
        return screen;
    }
    
    /**
     * Returns the root container read from the cached or freshly loaded layout bytes, or null on
     * any failure.
     */
    private static final LayoutContainer loadLayout(final MenuScreen screen, final int id) {
        try {
            // keep at most ten layouts cached
            if (MenuScreen.codeTable.size() >= 10) {
                MenuScreen.codeTable.clear();
            }
            final Integer key = new Integer(id);
            byte[] data;
            if ((data = (byte[])MenuScreen.codeTable.get(key)) == null) {
                data = ResourceLoader.loadUiImage(id);
                MenuScreen.codeTable.put(key, data);
            }
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Items and root are read in sequence from the same stream, so this order must match
            // the layout data.
            screen.itemList = LayoutReader.readItems(screen, in);
            return (LayoutContainer)LayoutReader.readRoot(screen, in);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Arranges and measures first so that width and height are current, then centres the root; a
     * layout 200 wide on a 240-wide screen goes to x 20, and a layout larger than the screen stays
     * at 0 on that axis.
     */
    public final void centerRoot() {
        if (this.layout == null) {
            return;
        }
        this.layout.arrange();
        this.layout.measure();
        final LayoutContainer layout;
        final int width = (layout = this.layout).getWidth();
        final int height = layout.getHeight();
        int x = 0;
        int y = 0;
        if (GameCanvas.screenWidth > width) {
            x = (GameCanvas.screenWidth - width) / 2;
        }
        if (GameCanvas.screenHeight > height) {
            y = (GameCanvas.screenHeight - height) / 2;
        }
        layout.setPosition(x, y);
    }
    
    /**
     * Turns world drawing off whenever any open screen has body size 1, and back on otherwise.
     */
    private static void resetWidgets() {
        Painter.worldVisible = true;
        for (int i = 0; i < MenuScreen.pending.size(); ++i) {
            final MenuScreen menuScreen;
            if ((menuScreen = (MenuScreen)MenuScreen.pending.elementAt(i)) != null && menuScreen.getBodySize() == 1) {
                Painter.worldVisible = false;
                return;
            }
        }
    }
    
    /**
     * Appends to the top of the stack and recomputes world visibility; a null screen is ignored.
     */
    public static void pushScreen(final MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }
        MenuScreen.pending.addElement(menuScreen);
        resetWidgets();
    }
    
    /**
     * Removes the screen wherever it sits in the stack; emptying the stack resumes the painter and
     * shows the world again before visibility is recomputed.
     */
    public static void popScreen(final MenuScreen menuScreen) {
        if (menuScreen == null) {
            return;
        }
        MenuScreen.pending.removeElement(menuScreen);
        if (MenuScreen.pending.isEmpty()) {
            Painter.resume();
            Painter.worldVisible = true;
        }
        resetWidgets();
    }
    
    /**
     * The top of the stack, or null when no screen is open.
     */
    public static MenuScreen getCurrentWidget() {
        if (MenuScreen.pending.isEmpty()) {
            return null;
        }
        return (MenuScreen)MenuScreen.pending.lastElement();
    }
    
    public static MenuScreen findScreen(final int id) {
        return findScreenByMode(id, -1);
    }
    
    /**
     * Scans from the bottom of the stack, so with duplicates the oldest matching screen is
     * returned; a mode of -1 matches any screen mode.
     */
    public static MenuScreen findScreenByMode(final int id, final int mode) {
        if (MenuScreen.pending.isEmpty()) {
            return null;
        }
        for (int i = 0; i < MenuScreen.pending.size(); ++i) {
            final MenuScreen menuScreen;
            if ((menuScreen = (MenuScreen)MenuScreen.pending.elementAt(i)) != null && menuScreen.index == id && (mode == -1 || mode == menuScreen.mode)) {
                return menuScreen;
            }
        }
        return null;
    }
    
    /**
     * Looks up screen 44 in any mode and, if it is open, sends its handler code 111.
     */
    public static void dispatchTo(final int id, final int mode) {
        final MenuScreen screenByMode;
        if ((screenByMode = findScreenByMode(44, -1)) != null) {
            screenByMode.notifyHandler(111);
        }
    }
    
    public static boolean hasScreen() {
        return getCurrentWidget() != null;
    }
    
    public static void sendEvent(final int id) {
        removeScreens(16, -1);
    }
    
    public static void removeScreens(final int id, final int mode) {
        if (MenuScreen.pending.isEmpty()) {
            return;
        }
        // Walks from the top down so that removing an element never shifts an index still to be
        // visited.
        for (int i = MenuScreen.pending.size() - 1; i >= 0; --i) {
            final MenuScreen menuScreen;
            if ((menuScreen = (MenuScreen)MenuScreen.pending.elementAt(i)) != null && menuScreen.index == id && (mode == -1 || mode == menuScreen.mode)) {
                popScreen(menuScreen);
            }
        }
    }
    
    public static void popTop() {
        if (MenuScreen.pending.isEmpty()) {
            return;
        }
        popScreen((MenuScreen)MenuScreen.pending.lastElement());
    }
    
    /**
     * Pops the top screen until the stack is empty; screens 2, 3, 54 and 67 first get handler code
     * 14, and screens 14, 15 and 21 get flag 2 set before removal.
     */
    public static void closeAll() {
        while (!MenuScreen.pending.isEmpty()) {
            final MenuScreen menuScreen = (MenuScreen)MenuScreen.pending.lastElement();
            if (menuScreen != null) {
                switch (menuScreen.index) {
                    case 2:
                    case 3:
                    case 54:
                    case 67: {
                        menuScreen.notifyHandler(14);
                        break;
                    }
                    case 14:
                    case 15:
                    case 21: {
                        menuScreen.setFlagBits(true, 2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            popScreen(menuScreen);
        }
    }
    
    /**
     * A missing or hidden layout draws nothing, not even the linked parent2 screen; with flag 64
     * set, parent2 is drawn after this screen and so lies over it.
     */
    public final void paint(final Graphics graphics) {
        if (this.layout == null) {
            return;
        }
        if (!this.layout.isVisible()) {
            return;
        }
        this.layout.draw();
        if (this.hasFlag(64) && this.parent2 != null) {
            this.parent2.paint(graphics);
        }
    }
    
    /**
     * Walks up the container chain, making each level the selected entry of its ListMenu parent;
     * the walk stops at the first unselectable widget or at a widget with no container.
     */
    public static final void activateItem(final Widget widget) {
        if (widget == null) {
            return;
        }
        if (!widget.isSelectable()) {
            return;
        }
        final LayoutContainer container = widget.getContainer();
        if (container == null) {
            return;
        }
        if (container instanceof ListMenu) {
            ((ListMenu)container).setSelected(widget);
        }
        activateItem(container);
    }
    
    /**
     * Key codes follow MIDP for the digits, 48 to 57 for 0 to 9, with 42 for star and 35 for
     * pound; a key of 0 means no new key this frame.
     */
    public final void handleCommand(int key) {
        if (this.layout == null) {
            return;
        }
        // With no new key only screen 3 keeps repeating the held key, read from
        // GameCanvas.lastKey; every other screen returns.
        if (key == 0) {
            // only screen 3 repeats a held key
            int heldKey;
            if (GameCanvas.isKeyHeld()) {
                switch (this.index) {
                    case 3: {
                        heldKey = GameCanvas.lastKey;
                        break;
                    }
                    default: {
                        heldKey = 0;
                        break;
                    }
                }
            }
            else {
                heldKey = 0;
            }
            key = heldKey;
            if (heldKey == 0) {
                return;
            }
        }
        boolean handled;
        // On the listed screens key -7 sends handler code 1 and ends here; any other key falls
        // through to the default case and continues.
        switch (this.index) {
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
                if (key == -7) {
                    this.notifyHandler(1);
                    handled = true;
                    break;
                }
            default:
                handled = false;
                break;
        }
        if (handled) {
            return;
        }
        LayoutContainer container = null;
        // Digits 2, 4, 6 and 8 reach the first container flagged 256, 1024, 2048 or 512
        // respectively; the other digits resize the first matching container and then send handler
        // code 0.
        switch (key) {
            case -7: {
                if (this.listener != null) {
                    try {
                        this.listener.onCommand(this);
                    }
                    catch (Exception ex) {}
                }
                break;
            }
            case -6:
            case 53: {
                this.notifyHandler(0);
                break;
            }
            case 35:
            case 42:
            case 48:
            case 49:
            case 51:
            case 55:
            case 57: {
                if ((container = this.layout.findContainer(true, 0)) != null) {
                    container.onResize(key);
                    this.notifyHandler(0);
                }
                break;
            }
            case 50: {
                if ((container = this.layout.findContainer(false, 256)) != null) {
                    container.onShow();
                }
                break;
            }
            case 52: {
                if ((container = this.layout.findContainer(false, 1024)) != null) {
                    container.onFocus();
                }
                break;
            }
            case 54: {
                if ((container = this.layout.findContainer(false, 2048)) != null) {
                    container.onBlur();
                }
                break;
            }
            case 56: {
                if ((container = this.layout.findContainer(false, 512)) != null) {
                    container.onHide();
                }
                break;
            }
            default: {
                break;
            }
        }
        // After a navigation key the screen focus follows whatever the affected list now has
        // selected.
        if (container != null && container instanceof ListMenu) {
            this.setFocus(((ListMenu)container).selected);
        }
        try {
            // Follow-up work chosen by the root layout id; any exception here is ignored.
            switch (this.layout.getId()) {
                case 500:
                case 509:
                case 512:
                case 513:
                case 514:
                case 515: {
                    final Widget current;
                    if ((current = this.currentItem) != null) {
                        final Widget group;
                        // Lists 30 and 34 share one selection: choosing in one clears the other,
                        // and choosing group 32 reloads list 34 from the layout's Player2 data
                        // first.
                        if (this.actionButton != current && (group = current.getGroup()) != null) {
                            switch (group.getId()) {
                                case 30: {
                                    this.toggleFocus(true);
                                    return;
                                }
                                case 32: {
                                    loadItems(this, (Player2)this.layout.getData());
                                    final ListMenu list = (ListMenu)this.getComponentById(34);
                                    list.findChildById(0);
                                    this.toggleFocus(false);
                                    return;
                                }
                                case 34: {
                                    this.toggleFocus(false);
                                    return;
                                }
                                case 240: {
                                    if (this.layout.getId() == 500 && this.getEditField(32) != null) {
                                        bindItem(this, this.layout.getData(), false);
                                    }
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                case 502: {
                    this.dispatchSelection(false);
                    return;
                }
                case 504:
                case 508: {
                    if (key == 50) {
                        this.notifyHandler(4);
                        return;
                    }
                    if (key == 56) {
                        this.notifyHandler(5);
                    }
                    break;
                }
                // Layout 505 adjusts a counter from the focused item: item 3 adds 1 with the flag
                // set, 5 subtracts 1, 6 adds 1, and 8 sends handler code 1.
                case 505: {
                    if (this.currentItem != null) {
                        switch (this.currentItem.getId()) {
                            case 3: {
                                updateCounter(this, 1, true);
                                break;
                            }
                            case 5: {
                                updateCounter(this, -1, false);
                                break;
                            }
                            case 6: {
                                updateCounter(this, 1, false);
                                break;
                            }
                            case 8: {
                                this.notifyHandler(1);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                        break;
                    }
                    return;
                }
                case 507: {
                    this.dispatchSelection(true);
                    return;
                }
                // Layout 511 maps digits 4 and 6 to handler codes 2 and 3.
                case 511: {
                    if (key == 52) {
                        this.notifyHandler(2);
                        return;
                    }
                    if (key == 54) {
                        this.notifyHandler(3);
                        return;
                    }
                    break;
                }
                case 516:
                case 12709:
                case 12817: {
                    return;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Clears the selection of the list not named by the argument and passes the named list's
     * selection, which may be null, to updateStatus.
     */
    private void toggleFocus(final boolean fromList30) {
        final ListMenu list34 = (ListMenu)this.getComponentById(34);
        final ListMenu list30 = (ListMenu)this.getComponentById(30);
        Widget widget;
        if (fromList30) {
            if (list34 != null) {
                list34.setSelected((Widget)null);
            }
            widget = list30.selected;
        }
        else {
            if (list30 != null) {
                list30.setSelected((Widget)null);
            }
            widget = list34.selected;
        }
        updateStatus(this, widget);
    }
    
    /**
     * Only items in group 2 act, opening the attribute detail for the item id; withBack picks the
     * variant that keeps a way back.
     */
    private void dispatchSelection(final boolean withBack) {
        final Widget currentItem;
        if ((currentItem = this.currentItem) == null) {
            return;
        }
        if (this.actionButton == currentItem) {
            return;
        }
        final Widget group;
        if ((group = currentItem.getGroup()) == null) {
            return;
        }
        switch (group.getId()) {
            case 2: {
                if (withBack) {
                    AttributePoints.openDetailWithBack(this, this.layout.getData(), currentItem.getId(), true);
                    return;
                }
                AttributePoints.openDetail(this, this.layout.getData(), currentItem.getId(), true);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Runs one frame for the top screen only; a screen without a layout is marked with flag 2 so
     * it is popped at the end of the same call.
     */
    public static void updateCurrent() {
        final MenuScreen screen;
        if ((screen = getCurrentWidget()) == null) {
            return;
        }
        if (screen.layout == null) {
            screen.setFlagBits(true, 2);
        }
        else if (screen.layout.isVisible()) {
            screen.layout.update();
        }
        // Input is processed only while flag 1 is set and the screen has not already been marked
        // for removal with flag 2.
        if (!screen.hasFlag(2) && screen.hasFlag(1)) {
            // pointer pressed: pick what a drag will scroll
            if (screen.layout != null) {
                // Pointer events come as packed ints; a coordinate of -1 means no event, and each
                // point is reset to Integer.MIN_VALUE after use so it is handled once.
                final int x = GameCanvas.pointerX(GameCanvas.pressedPoint);
                final int y = GameCanvas.pointerY(GameCanvas.pressedPoint);
                if (x != -1 && y != -1) {
                    screen.scrollTarget = null;
                    // Flag 4 records that the press landed on a scroll bar, which reverses the
                    // drag direction below.
                    screen.setFlagBits(false, 4);
                    final Widget target;
                    if ((target = screen.layout.findDragTarget(x, y)) != null) {
                        if (target instanceof LayoutContainer) {
                            screen.scrollTarget = (LayoutContainer)target;
                        }
                        else if (target instanceof ScrollBar) {
                            screen.scrollTarget = ((ScrollBar)target).getContainer();
                            screen.setFlagBits(true, 4);
                        }
                    }
                    screen.lastPointerX = x;
                    screen.lastPointerY = y;
                    screen.dragDistance = 0;
                    MenuScreen.totalDrag = 0;
                    // Clearing flag 32 lets the next long press pick a fresh hold target.
                    screen.setFlagBits(false, 32);
                    MenuScreen.heldWidget = null;
                    GameCanvas.pressedPoint = Integer.MIN_VALUE;
                }
            }
            // pointer dragged: scroll the target, reversed when dragging its scroll bar
            if (screen.layout != null) {
                final int x = GameCanvas.pointerX(GameCanvas.draggedPoint);
                final int y = GameCanvas.pointerY(GameCanvas.draggedPoint);
                if (x != -1 && y != -1) {
                    int dy;
                    // Movement is horizontal plus vertical distance, so a drag from (10, 50) to
                    // (13, 40) adds 3 + 10 = 13.
                    final int moved = Math.abs(dy = y - screen.lastPointerY) + Math.abs(x - screen.lastPointerX);
                    if (screen.scrollTarget != null) {
                        screen.dragDistance += moved;
                    }
                    if ((MenuScreen.totalDrag += moved) >= 30) {
                        GameCanvas.cancelLongPress();
                    }
                    screen.lastPointerX = x;
                    screen.lastPointerY = y;
                    if (screen.scrollTarget != null) {
                        final ScrollBar bar;
                        final int track;
                        // Vertical movement is scaled from the bar's track to the scroll range: a
                        // bar 130 high with range 400 turns a move of -10 into -10 * 400 / 100 =
                        // -40; a track of 30 or less leaves it unscaled.
                        if ((bar = screen.scrollTarget.getScrollBar()) != null && (track = bar.getHeight() - 30) > 0) {
                            dy = dy * bar.getScrollRange() / track;
                        }
                        if (screen.hasFlag(4)) {
                            dy = -dy;
                        }
                        screen.scrollTarget.scrollBy(0, dy);
                    }
                    GameCanvas.draggedPoint = Integer.MIN_VALUE;
                }
            }
            // pointer released: a short tap activates the widget under it
            if (screen.layout != null) {
                final int x = GameCanvas.pointerX(GameCanvas.releasedPoint);
                final int y = GameCanvas.pointerY(GameCanvas.releasedPoint);
                if (x != -1 && y != -1) {
                    // Each release sets flag 8 before the widget under the point is looked up.
                    Painter.showTouch(x, y, 1);
                    screen.setFlagBits(true, 8);
                    Widget hit = screen.layout.findWidgetAt(x, y);
                    final Widget button;
                    // On screen 64, a tap on widget 8 that also lies inside component 4 goes to
                    // component 4, and on screen 37 widget 11902 gives way to 11912 the same way.
                    if (screen.index == 64 && hit != null && hit.getId() == 8 && (button = screen.getComponentById(4)) != null
                            && Util.contains(button.getX(), button.getY(), button.getWidth(), button.getHeight(), x, y)) {
                        hit = button;
                    }
                    final Widget overlay;
                    if (screen.index == 37 && hit != null && hit.getId() == 11902 && (overlay = screen.getComponentById(11912)) != null
                            && Util.contains(overlay.getX(), overlay.getY(), overlay.getWidth(), overlay.getHeight(), x, y)) {
                        hit = overlay;
                    }
                    screen.setFocus(hit);
                    // A miss is first offered to parent2, which gets focus and handler code 0;
                    // failing that, a short tap outside this layout sends -7 when flag 16 is set
                    // and the body size is not 1.
                    if (hit == null) {
                        Widget parentHit;
                        if (screen.parent2 == null) {
                            parentHit = null;
                        }
                        else {
                            final LayoutContainer parentLayout;
                            if ((parentLayout = screen.parent2.layout) == null) {
                                parentHit = null;
                            }
                            else {
                                final Widget found;
                                if ((found = parentLayout.findWidgetAt(x, y)) == null) {
                                    parentHit = null;
                                }
                                else {
                                    screen.parent2.setFocus(found);
                                    screen.parent2.notifyHandler(0);
                                    parentHit = found;
                                }
                            }
                        }
                        if (parentHit == null && screen.dragDistance < 30 && screen.hasFlag(16)
                                && !Util.contains(screen.layout.getX(), screen.layout.getY(), screen.layout.getWidth(), screen.layout.getHeight(), x, y) && screen.getBodySize() != 1) {
                            screen.handleCommand(-7);
                        }
                    }
                    else if (hit instanceof ScrollBar) {
                        final ScrollBar bar;
                        final LayoutContainer container;
                        // A scroll bar tap with at most 10 of movement scrolls its container up or
                        // down depending on which part of the bar was hit.
                        if (screen.dragDistance <= 10 && (container = (bar = (ScrollBar)hit).getContainer()) != null) {
                            if (bar.hitsUpperPart(x, y)) {
                                container.scrollUp();
                            }
                            else {
                                container.scrollDown();
                            }
                        }
                    }
                    else if (screen.dragDistance < 30) {
                        activateItem(hit);
                        if (hit.getId() == 998) {
                            screen.handleCommand(-7);
                        }
                        else {
                            screen.handleCommand(53);
                        }
                    }
                }
            }
            // long press: pick the held widget once, then keep activating it
            if (GameCanvas.isLongPress()) {
                final int x = GameCanvas.pointerX(GameCanvas.heldPoint);
                final int y = GameCanvas.pointerY(GameCanvas.heldPoint);
                if (x != -1 && y != -1) {
                    // The hold target is looked up once per press; while it is not null each frame
                    // in the long press focuses it, activates it and sends handler code 0.
                    if (!screen.hasFlag(32)) {
                        MenuScreen.heldWidget = screen.layout.findHoldTarget(x, y);
                        screen.setFlagBits(true, 32);
                    }
                    if (MenuScreen.heldWidget != null) {
                        screen.setFocus(MenuScreen.heldWidget);
                        activateItem(MenuScreen.heldWidget);
                        screen.notifyHandler(0);
                    }
                }
            }
            // The queued key is handled after the pointer work and then consumed; a zero key takes
            // the held-key path in handleCommand.
            screen.handleCommand(GameCanvas.pendingKey);
            GameCanvas.pendingKey = 0;
            if (GameCanvas.releasedPoint != Integer.MIN_VALUE) {
                GameCanvas.clearPointer();
            }
        }
        // Any path that set flag 2 during this frame, including a handler, removes the screen
        // before the next frame.
        if (screen.hasFlag(2)) {
            popScreen(screen);
        }
    }
    
    /**
     * Draws from the bottom of the stack up; a screen is skipped when any screen above has body
     * size 1 or 3. With [A, B of size 1, C of size 2], A is skipped and B then C are drawn, and
     * the background is painted only when the bottom screen itself has size 1.
     */
    public static void paintAll(final Graphics graphics) {
        final int size = MenuScreen.pending.size();
        for (int i = 0; i < size; i++) {
            final MenuScreen screen;
            if ((screen = (MenuScreen)MenuScreen.pending.elementAt(i)) != null) {
                // skip screens covered by an opaque screen above them
                boolean visible = true;
                for (int above = i + 1; above < size; above++) {
                    final int kind;
                    if ((kind = ((MenuScreen)MenuScreen.pending.elementAt(above)).getBodySize()) == 1 || kind == 3) {
                        visible = false;
                        break;
                    }
                }
                if (visible) {
                    if (i == 0 && screen.getBodySize() == 1) {
                        Painter.paintBackground(graphics);
                    }
                    screen.paint(graphics);
                }
            }
        }
    }
    
    /**
     * Fills login fields by id: 1 user name, 3 password, 2 remember option and 6 version. A stored
     * password is shown as six asterisks whatever its length, and the remember option uses its
     * check image when it has one or else a check mark in its text.
     */
    public static void fillLoginFields(final MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            final TextItem nameItem;
            if ((nameItem = (TextItem)screen.getComponentById(1)) != null) {
                nameItem.setText(Settings.userName);
            }
            final TextItem passwordItem;
            if ((passwordItem = (TextItem)screen.getComponentById(3)) != null) {
                String password;
                if (!Util.isEmpty(password = Settings.password)) {
                    password = "******";
                }
                passwordItem.setText(password);
            }
            final TextItem rememberItem;
            if ((rememberItem = (TextItem)screen.getComponentById(2)) != null) {
                if (rememberItem.getCheckImage() != null) {
                    rememberItem.setChecked(Settings.rememberPassword);
                }
                else {
                    rememberItem.setText(Settings.rememberPassword ? "\u221a" : "");
                }
            }
            final TextItem versionItem;
            if ((versionItem = (TextItem)screen.getComponentById(6)) != null) {
                versionItem.setText(AppInfo.getVersion());
            }
        }
        catch (Exception ex) {}
    }
}
