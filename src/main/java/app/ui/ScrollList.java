/*
 * Keeps a focusable list panel with a selected child and a window from firstVisible to lastVisible
 * over itemTotal logical items. Its fixed set of child labels is reused as pages. applyLabels
 * writes the window's texts and values into those labels and pages forward until a requested value
 * shows; prevPage and nextPage shift the window by one page. Within this class the selection
 * changes only through setSelected, which records index and lastIndex, scrolls and toggles active
 * state. The search helpers wrap around a vector and skip null, non-dirty or unfocusable entries.
 * Navigation hooks for kinds 4 and 8 move within a grid column or row; other kinds cycle through
 * all children.
 */
package app.ui;

import java.util.Vector;

public final class ScrollList extends ClipPanel {
    public Widget selected;
    /**
     * Position of selected among children. collectItems does nothing while it is negative.
     */
    public int index;
    public int lastIndex;

    /**
     * Only resets the window to cover every child; nothing is removed.
     */
    public final void detachChildren() {
        if (this.children == null) {
            return;
        }
        this.layoutChildren();
    }

    /**
     * With no children lastVisible becomes -1.
     */
    private void layoutChildren() {
        this.firstVisible = 0;
        this.lastVisible = this.children.size() - 1;
    }
    /**
     * Key ids by child position, taken from the icons array in fillItemsWithIcons and matched in
     * onKeyPressed.
     */
    private int[] ids;
    /**
     * Held as a byte, so a label array longer than 127 wraps when cast in applyLabels; the paging
     * bounds read itemTotal, which keeps the full count.
     */
    private byte itemCount;
    private int itemTotal;

    /**
     * Starts with wantsFocus true, which all four navigation hooks require.
     */
    public ScrollList(int[] stats) {
        super(stats);
        setState(53);
        setWantsFocus(true);
    }

    /**
     * Collects the children in the same column (useColumn) or row as index, using raw child
     * positions so null slots keep the grid shape. For example, with 3 per row and index 4, the
     * column subset is children 1, 4, 7 with targetPos 1, and a forward search tries 7 and then
     * wraps to 1.
     */
    private void collectItems(boolean useColumn, boolean forward) {
        if (this.index < 0) {
            return;
        }
        int perRow = this.getColumnCount();
        int curRow = this.index / perRow;
        int curCol = this.index % perRow;
        Vector results = new Vector();

        int targetPos = 0;
        int pos = 0;
        for (int i = 0; i < this.children.size(); ++i) {
            Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) == null) continue;
            
            boolean ok;
            if (useColumn) {
                ok = (i % perRow == curCol);
            } else {
                ok = (i / perRow == curRow);
            }
            
            if (ok) {
                results.addElement(widget);
                if (i == this.index) {
                    targetPos = pos;
                }
                ++pos;
            }
        }

        if (forward) {
            this.searchForward(results, targetPos);
        } else {
            this.searchBackward(results, targetPos);
        }

        if (this.selected != null && this.selected != results.elementAt(0)) {
            results.elementAt(results.size() - 1);
        }
    }

    private boolean hasPrev() {
        if (this.firstVisible > 0) {
            return true;
        }
        return false;
    }

    private boolean hasNext() {
        // Compares against itemTotal, the full item count, not the child count.
        if (this.lastVisible < this.itemTotal - 1) {
            return true;
        }
        return false;
    }

    /**
     * Moves the selection first, then shifts the window back by one page of children, clamping to
     * 0 and to itemTotal - 1.
     */
    public final void prevPage(boolean flag) {
        if (!this.hasPrev()) {
            return;
        }
        this.searchBackward(this.children, 0);
        
        // The page size is the child count. For example, with 5 children and 12 items,
        // firstVisible 5 becomes 0 and lastVisible 4.
        this.firstVisible -= this.children.size();
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }
        this.lastVisible = this.firstVisible + this.children.size() - 1;
        if (this.lastVisible > this.itemTotal - 1) {
            this.lastVisible = this.itemTotal - 1;
        }
    }

    /**
     * Selection wraps from the last child to the first selectable one. The window then shifts, and
     * the last page is aligned to end at itemTotal - 1. For example, with 5 children, 12 items and
     * window 5..9, lastVisible becomes 11 and firstVisible 7, overlapping the previous page rather
     * than leaving it short.
     */
    public final void nextPage(boolean flag) {
        if (!this.hasNext()) {
            return;
        }
        this.searchForward(this.children, this.children.size() - 1);
        
        this.lastVisible += this.children.size();
        if (this.lastVisible > this.itemTotal - 1) {
            this.lastVisible = this.itemTotal - 1;
        }
        this.firstVisible = this.lastVisible - this.children.size() + 1;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }
    }

    /**
     * texts holds every item; vector holds their values by the same absolute index. index is the
     * value to select, -1 for none. itemCount and itemTotal must be set before any early return
     * because hasNext depends on itemTotal.
     */
    public final void applyLabels(String[] texts, Vector vector, int index) {
        int value;
        if (texts == null) {
            return;
        }
        
        this.itemCount = (byte)texts.length;
        this.itemTotal = texts.length;
        if (this.children == null) {
            return;
        }
        
        boolean needsScroll = false;
        // When the requested value is in vector, the window restarts at the first page so the loop
        // below can page to it. When it is absent, the window stays and no paging happens.
        if (index != -1) {
            for (int i = 0; i < vector.size(); ++i) {
                Object object;
                if ((object = vector.elementAt(i)) == null) continue;
                // Non-null elements must be Integer.
                int n = (Integer)object;
                if (n == index) {
                    needsScroll = true;
                    this.layoutChildren();
                    break;
                }
            }
        }

        // page forward until the requested value is visible
        while (true) {
            boolean found = false;
            for (int cnt = 0; cnt < this.children.size(); ++cnt) {
                Label label = (Label)this.getChild(cnt);
                String text = null;
                
                // Positions past the end of texts get null text and become unfocusable, which
                // blanks the unused labels when there are fewer items than children.
                int absIdx = cnt + this.firstVisible;
                if (absIdx >= 0 && absIdx <= texts.length - 1) {
                    text = texts[absIdx];
                }
                
                label.setText(text);
                if (!Util.isOutOfRange(absIdx, vector)) {
                    Object val = vector.elementAt(absIdx);
                    label.setData(val);
                    if (val != null && (value = ((Integer)val).intValue()) == index) {
                        found = true;
                        this.setSelected(label);
                    }
                }
                label.setFocusable(text != null);
            }
            
            // Stops when no value was requested, it was found, or the last page is shown. Each
            // nextPage also moves the selection, which setSelected later overrides when the value
            // is found.
            if (!needsScroll || found || !this.hasNext()) break;
            
            this.nextPage(true);
        }
    }

    /**
     * Widgets 905 and 906 are made focusable only when a previous or next page exists.
     */
    public final void updateArrows(MenuScreen screen) {
        Label label;
        
        if ((label = (Label)screen.findWidget(905)) != null) {
            label.setFocusable(this.hasPrev());
        }
        if ((label = (Label)screen.findWidget(906)) != null) {
            label.setFocusable(this.hasNext());
        }
    }

    public final void setIds(int[] ids) {
        this.ids = ids;
    }

    /**
     * The key is mapped through GameUtil.keyToIndex, and the child at the first matching position
     * is selected. Without ids keys are ignored.
     */
    public final void onKeyPressed(int key) {
        if (this.ids == null) {
            return;
        }
        
        int key2 = GameUtil.keyToIndex(key);
        for (int i = 0; i < this.ids.length; ++i) {
            if (this.ids[i] != key2) {
                continue;
            }
            this.setSelected(this.getChild(i));
            return;
        }
    }

    /**
     * Flags 256, 512, 1024 and 2048 gate onEnter, onExit, onFocus and onBlur. For kinds 4 and 8
     * they move backward or forward along the column (enter, exit) or the row (focus, blur). Other
     * kinds step backward or forward through all children from index.
     */
    public final void onEnter() {
        if (!this.wantsFocus)            return;
        if (!this.hasFlag(256)) return;
        switch (this.kinds[0]) {
        case 4:
        case 8:
            this.collectItems(true, false);
            return;

        default:
            this.refreshDescendants();
        }
    }

    public final void onExit() {
        if (!this.wantsFocus)            return;
        if (!this.hasFlag(512)) return;
        switch (this.kinds[0]) {
        case 4:
        case 8:
            this.collectItems(true, true);
            return;

        default:
            this.fireListeners();
            return;
        }
    }

    public final void onFocus() {
        if (!this.wantsFocus)            return;
        if (!this.hasFlag(1024)) return;
        switch (this.kinds[0]) {
        case 4:
        case 8:
            this.collectItems(false, false);
            return;

        default:
            this.refreshDescendants();
            return;
        }
    }

    public final void onBlur() {
        if (!this.wantsFocus)            return;
        if (!this.hasFlag(2048)) {
            return;
        }
        switch (this.kinds[0]) {
            case 4: 	
            case 8:
                this.collectItems(false, true);
                return;
            default:
                this.fireListeners();
        }
    }

    private void fireListeners() {
        this.searchForward(this.children, this.index);
    }

    /**
     * Tries each other position after start, wrapping, at most size - 1 times, and never checks
     * start itself. For example, with size 4 and start 2 it tries 3, 0, 1. A one-element vector
     * selects nothing, and if no entry qualifies the selection is unchanged.
     */
    private void searchForward(Vector vector, int start) {
        Widget child;
        int i;
        if (vector == null) {
            return;
        }
        int size = vector.size();
        for (i = 1; i <= size - 1; ++i) {
            int idx;
            if ((idx = (start + i) % size) < 0 || idx >= size || (child = (Widget)vector.elementAt(idx)) == null || !child.isDirty() || !child.isFocusable()) continue;
            this.setSelected(child);
            return;
        }
    }

    private void refreshDescendants() {
        this.searchBackward(this.children, this.index);
    }

    /**
     * Unlike searchForward, a one-element vector selects its sole entry when it qualifies.
     * Otherwise it tries positions before start with wrap-around; adding size keeps the modulo
     * non-negative. For example, with size 4 and start 1 it tries 0, 3, 2.
     */
    private void searchBackward(Vector vector, int start) {
        Widget child2;
        int i;
        if (vector == null) {
            return;
        }
        int size = vector.size();
        if (size == 1) {
            if ((child2 = (Widget)vector.elementAt(0)) == null) return;
            if (!child2.isDirty()) return;
            if (!child2.isFocusable()) return;
            this.setSelected(child2);
            return;
        }
        for (i = 1; i <= size - 1; ++i) {
            int idx;
            if ((idx = (start - i + size) % size) < 0 || idx >= size) continue;
            if ((child2 = (Widget)vector.elementAt(idx)) == null) continue;
            if (!child2.isDirty()) continue;
            if (!child2.isFocusable()) continue;
            this.setSelected(child2);
            return;
        }
    }

    /**
     * Selects the n-th selectable child, counting only non-null, dirty and focusable ones; an
     * out-of-range n or an empty set does nothing. On success lastIndex is set equal to the new
     * index.
     */
    public final void setMinWidth(int n) {
        Vector vector = new Vector();
        for (int i = 0; i < this.children.size(); ++i) {
            Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) == null) continue;
            if (!widget.isDirty() || !widget.isFocusable()) continue;
            vector.addElement(widget);
       	}        
        Vector vector2 = vector;
        if (vector.size() <= 0) return;
        if (n < 0 || n >= vector2.size()) return;
        this.setSelected((Widget)vector2.elementAt(n));
        this.lastIndex = this.index;
    }

    /**
     * Selects the child directly when it is dirty, whether or not it is focusable; otherwise it
     * falls back to the nearest selectable child before that index.
     */
    public final void selectItem(int index) {
        Widget child;
        if ((child = this.getChild(index)) != null && child.isDirty()) {
            this.setSelected(child);
            return;
        }
        this.searchBackward(this.children, index);
    }

    public final void setSelected(Widget child) {
        Widget prev = this.selected;
        this.selected = child;
        
        this.lastIndex = this.index;
        this.index = this.indexOfChild(child);
        
        // Scrolling happens only when there was a previous selection and the scroll bar can
        // scroll.
        if (prev != null && this.selected != null && this.selected.parent != null) {
            ScrollBar s;
            if ((s = this.scrollBar) != null && s.maxScroll > 0) {
                this.selected.parent.scrollIntoView(prev, child);
            }
        }
        // The old child is deactivated before the new one is activated, so reselecting the same
        // child leaves it active.
        setFocus(prev, false);
        setFocus(this.selected, true);
    }

    private static void setFocus(Widget child, boolean value) {
        if (child == null) {
            return;
        }
        child.setActive(value);
    }

    public final void fillItems(Label prototype, String[] labels, int initValue) {
        this.fillItemsWithIcons(prototype, labels, null, null, initValue);
    }

    /**
     * Each label is a prototype copy whose text is also stored as its data. A negative or missing
     * color or icon entry is skipped, and the icons double as key ids. A width is applied only
     * when initValue is positive and narrower than the label: for example, initValue 100 with an
     * 8-wide scroll bar gives 108, which becomes 100 after the post-layout trim when scrolling.
     */
    public final void fillItemsWithIcons(Label prototype, String[] labels, int[] colors, int[] icons, int initValue) {
        Object obj;
        if (prototype == null) {
            return;
        }
        if (labels == null) {
            return;
        }
        int n = 0;
        
        ScrollBar s;
        if ((s = this.scrollBar) != null) {
            n = s.getWidth();
        }
        this.setIds(icons);

        for (int i = 0; i < labels.length; ++i) {
            String label = labels[i];
            Label label2;
            (label2 = (Label)prototype.copy()).setText(label);
            label2.setData(label);
            if (!Util.isOutOfRange(i, colors) && colors[i] >= 0) {
                label2.setColor(colors[i]);
            }
            if (!Util.isOutOfRange(i, icons) && icons[i] >= 0) {
                label2.setIcon((byte)icons[i], 2048);
            }
            if (initValue > 0 && initValue < label2.getWidth()) {
                label2.setWidth(initValue + n);
            }
            this.addChild(label2);
        }
        this.doLayout();
        if (this.scrolling && this.getScrollBar() != null) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                ((Widget)(obj = this.getChild(i))).setWidth(((Widget)obj).getWidth() - n);
            }
        }
        // Ends with the first selectable label selected.
        this.setMinWidth(0);
    }

    /**
     * Rebuilds the same number of children as fresh copies of src. Removal runs from last to first
     * so remaining indices stay valid, and a list with no children stays empty.
     */
    public final boolean replaceAll(Widget src) {
        if (src == null) {
            return false;
        }
        int count = this.getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            this.removeChild(this.getChild(i), false);
        }
        for (int i = 0; i < count; ++i) {
            this.addChild(src.copy());
        }
        this.relayoutAll();
        return true;
    }

    /**
     * Builds a new list from copied stats and then copies the base and state settings onto it.
     */
    public final Widget copy() {
        int[] stats = copyStats();
        ScrollList copy = new ScrollList(stats);
        super.copyTo(copy);
        super.copyStateTo(copy);
        super.copyStateTo(copy);
        return copy;
    }
}
