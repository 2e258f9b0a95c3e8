/*
 * Keeps a paged grid of child components with one selected item. It moves that selection in
 * response to key events and pages a window firstVisible..lastVisible over itemCount logical
 * entries. applyLabels and bindItemsFull fill the children, scrollPageUp and scrollPageDown shift
 * the window, and updateScrollCommands enables the two scroll buttons using the same bounds
 * checks. Selection changes made here go through setSelected, which records the prior index in
 * lastIndex, moves focus and may ask the parent view to scroll. The wrap-around helpers
 * selectNextFrom and selectPrevFrom skip null, disabled or unfocusable entries, and they back the
 * arrow handlers, paging and selectAt.
 */
package game2;

import java.util.Vector;

/**
 * Scrolling list of button items.
 */
public final class GridMenu extends ItemPanel {

    // Fields
    public Component selectedItem;
    /**
     * Index of selectedItem among the children, as found by indexOf; moveWithinLine does nothing
     * while it is negative.
     */
    public int selectedIndex;
    /**
     * Index that was selected before the latest setSelected; findChildByTag overwrites it with the
     * new index.
     */
    public int lastIndex;
    /**
     * Number of logical entries, set by applyLabels; paging clamps lastVisible to itemCount - 1.
     */
    private int itemCount;
    /**
     * Positions matched against codes in onLayoutPass; bindItemsFull stores its styleFlags array
     * here too.
     */
    private int[] indexMap;
    // End Fields

    public final void detachAll() {
        // With no children the window is left unchanged; otherwise it is reset to the first page.
        if (children == null) {
            return;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        // Shows the first page: the window covers children.size() entries from 0, so 5 children
        // give 0..4.
        firstVisible = 0;
        lastVisible = children.size() - 1;
    }

    public GridMenu(int[] palette) {
        super(palette);
        setKind(53);
        setWrapping(true);
    }

    /**
     * Moves the selection within the current column (vertical) or row,
     * forward or backward.
     */
    private void moveWithinLine(boolean vertical, boolean forward) {
        // A negative index means nothing is selected, so there is no row or column to move in.
        if (selectedIndex < 0) {
            return;
        }
        // Row and column come from the row-major index, e.g. index 7 with 3 columns is row 2,
        // column 1. Only non-null children in that column (vertical) or row are collected, in
        // order, and selectedPos is the selected child's place among them.
        int columns, row, col, selectedPos, pos;
        Vector matches = new Vector();
        columns = getColumnCount();
        row = selectedIndex / columns;
        col = selectedIndex % columns;
        selectedPos = 0;
        pos = 0;
        for (int idx = 0; idx < children.size(); idx++) {
            Component widget;
            if ((widget = (Component) children.elementAt(idx)) != null) {
                if (vertical ? idx % columns == col : idx / columns == row) {
                    matches.addElement(widget);
                    if (idx == selectedIndex) {
                        selectedPos = pos;
                    }
                    pos++;
                }
            }
        }
        // The selection wraps inside the line, so moving forward from the last match goes back to
        // the first one.
        if (forward) {
            selectNextFrom(matches, selectedPos);
        } else {
            selectPrevFrom(matches, selectedPos);
        }
        if (selectedItem != null && selectedItem != (Component) matches.elementAt(0)) {
            matches.elementAt(matches.size() - 1);
        }
    }

    private boolean update() {
        // True while entries lie before the window, i.e. an earlier page exists.
        if (firstVisible > 0) {
            return true;
        }
        return false;
    }

    private boolean updateChildren() {
        // True while entries lie past the window, e.g. itemCount 12 with lastVisible 9.
        if (lastVisible < itemCount - 1) {
            return true;
        }
        return false;
    }

    public final void scrollPageUp(boolean keepSelection) {
        if (!update()) {
            return;
        }
        // Searching backward from slot 0 wraps, so the last selectable child is tried first; this
        // happens before the window moves.
        selectPrevFrom(children, 0);
        // Moves back one page and clamps: with 5 children, firstVisible 5 gives the window 0..4,
        // and firstVisible 3 gives -2, clamped to 0..4.
        firstVisible -= children.size();
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible = firstVisible + children.size() - 1;
        if (lastVisible > itemCount - 1) {
            lastVisible = itemCount - 1;
        }
    }

    public final void scrollPageDown(boolean keepSelection) {
        if (!updateChildren()) {
            return;
        }
        GridMenu list = this;
        // Searching forward from the last slot wraps to slot 0 first, so the first selectable
        // child is taken.
        selectNextFrom(list.children, list.children.size() - 1);
        // The end moves first and the start is derived from it, so the last page is full and
        // overlaps the previous one. With 5 children and itemCount 12, the window 5..9 becomes
        // 10..14, clamped to 7..11.
        list.lastVisible += list.children.size();
        if (list.lastVisible > list.itemCount - 1) {
            list.lastVisible = list.itemCount - 1;
        }
        list.firstVisible = list.lastVisible - list.children.size() + 1;
        if (list.firstVisible < 0) {
            list.firstVisible = 0;
        }
    }

    public final void applyLabels(String[] labels, Vector values, int selected) {
        if (labels == null) {
            return;
        }
        int length = labels.length;
        GridMenu list = this;
        // itemCount is set even when there are no children, so the paging bounds follow the new
        // label count.
        list.itemCount = length;
        if (list.children == null) {
            return;
        }
        int found = 0;
        // When selected appears in values, the window restarts at the first page so the loop below
        // can page forward to it. Entries in values must be Integer or null.
        if (selected != -1) {
            for (int index = 0; index < values.size(); index++) {
                Object o;
                int intValue;
                if ((o = values.elementAt(index)) != null && (intValue = ((Integer) o).intValue()) == selected) {
                    found = 1;
                    list.layoutChildren();
                    break;
                }
            }
        }
        int matched = 0;
        // Page forward until the selected value becomes visible.
        while (true) {
            // Each child shows labels[firstVisible + pos]. Slots past the labels get null text and
            // are disabled, and a child whose value equals selected becomes the selection.
            for (int pos = 0; pos < list.children.size(); pos++) {
                Label label = (Label) list.getChild(pos);
                int slot = pos + list.firstVisible;
                String text = null;
                if (slot >= 0 && slot <= labels.length - 1) {
                    text = labels[slot];
                }
                label.setText(text);
                if (!StringUtil.isOutOfRange(slot, values)) {
                    Object o = values.elementAt(slot);
                    label.setItem(o);
                    int intValue;
                    if (o != null && (intValue = ((Integer) o).intValue()) == selected) {
                        matched = 1;
                        list.setSelected(label);
                    }
                }
                label.setEnabled(text != null);
            }
            // Stops when selected is not in values, once it has been shown, or when no later page
            // exists. Each scrollPageDown raises lastVisible toward itemCount - 1, so the loop
            // ends.
            if (found == 0 || matched == 1 || !list.updateChildren()) {
                return;
            }
            list.scrollPageDown(true);
        }
    }

    public final void updateScrollCommands(Dialog2 dialog) {
        Component upButton;
        // Children 905 and 906 of the dialog act as the up and down scroll buttons; each is
        // enabled only while a page exists in its direction.
        if ((upButton = (Label) dialog.getChildById(905)) != null) {
            upButton.setEnabled(update());
        }
        Component downButton;
        if ((downButton = (Label) dialog.getChildById(906)) != null) {
            downButton.setEnabled(updateChildren());
        }
    }

    public final void setIndexMap(int[] indexMap) {
        this.indexMap = indexMap;
    }

    public final void onLayoutPass(int code) {
        if (this.indexMap == null) {
            return;
        }
        // The code is turned into an index, and the first indexMap position holding it picks the
        // child to select; no match leaves the selection unchanged.
        int index = GameUtil.codeToIndex(code);
        for (int pos = 0; pos < this.indexMap.length; pos++) {
            if (this.indexMap[pos] == index) {
                setSelected(getChild(pos));
                return;
            }
        }
    }

    public final void onFocus() {
        // Runs only while active and with key flag 256 set. A palette[0] of 4 or 8 moves to the
        // previous entry in the same column; any other value moves to the previous child across
        // the whole list.
        if (!active) {
            return;
        }
        if (!hasKeyFlag(256)) {
            return;
        }
        switch (palette[0]) {
            case 4:
            case 8:
                moveWithinLine(true, false);
                return;
            default:
                notifyChildren();
                return;
        }
    }

    public final void onBlur() {
        // Runs only while active and with key flag 512 set; it moves to the next entry in the
        // column, or to the next child in the list.
        if (!active) {
            return;
        }
        if (!hasKeyFlag(512)) {
            return;
        }
        switch (palette[0]) {
            case 4:
            case 8:
                moveWithinLine(true, true);
                return;
            default:
                notifyListeners();
                return;
        }
    }

    public final void onAttach() {
        // Runs only while active and with key flag 1024 set; it moves to the previous entry in the
        // same row, or to the previous child in the list.
        if (!active) {
            return;
        }
        if (!hasKeyFlag(1024)) {
            return;
        }
        switch (palette[0]) {
            case 4:
            case 8:
                moveWithinLine(false, false);
                return;
            default:
                notifyChildren();
                return;
        }
    }

    public final void onDetach() {
        // Runs only while active and with key flag 2048 set; it moves to the next entry in the
        // row, or to the next child in the list.
        if (!active) {
            return;
        }
        if (!hasKeyFlag(2048)) {
            return;
        }
        switch (palette[0]) {
            case 4:
            case 8:
                moveWithinLine(false, true);
                return;
            default:
                notifyListeners();
                return;
        }
    }

    private void notifyListeners() {
        // Selects the next selectable child after the current one, wrapping to the start.
        selectNextFrom(children, selectedIndex);
    }

    private void selectNextFrom(Vector vector, int start) {
        if (vector == null) {
            return;
        }
        int size = vector.size();
        // Tries the size - 1 other entries after start, wrapping: size 4 with start 2 checks 3, 0,
        // 1. Start itself is never taken, so a one-entry or empty vector selects nothing, and
        // negative indices from a negative start are skipped.
        for (int step = 1; step <= size - 1; step++) {
            int idx;
            Component candidate;
            if ((idx = (start + step) % size) >= 0 && idx < size && (candidate = (Component) vector.elementAt(idx)) != null && candidate.isEnabled() && candidate.isFocusable()) {
                setSelected(candidate);
                return;
            }
        }
    }

    private void notifyChildren() {
        // Selects the previous selectable child before the current one, wrapping to the end.
        selectPrevFrom(children, selectedIndex);
    }

    private void selectPrevFrom(Vector vector, int start) {
        if (vector == null) {
            return;
        }
        int size;
        Component candidate;
        // A single entry is selected when it is enabled and focusable, even if it is already the
        // current one, unlike in selectNextFrom.
        if ((size = vector.size()) == 1) {
            if ((candidate = (Component) vector.elementAt(0)) == null) {
                return;
            }
            if (candidate.isEnabled() && candidate.isFocusable()) {
                setSelected(candidate);
                return;
            }
            return;
        }
        // Walks backward with wrap: size 4 with start 1 checks 0, 3, 2. An empty vector checks
        // nothing.
        for (int step = 1; step <= size - 1; step++) {
            int idx;
            if ((idx = (start - step + size) % size) >= 0 && idx < size && (candidate = (Component) vector.elementAt(idx)) != null && candidate.isEnabled() && candidate.isFocusable()) {
                setSelected(candidate);
                return;
            }
        }
    }

    public final void findChildByTag(int position) {
        GridMenu list;
        Vector vector = new Vector();
        list = this;
        // Only non-null, enabled and focusable children count, so position is an index among
        // selectable entries; with child 0 disabled, position 0 picks child 1.
        for (int idx = 0; idx < list.children.size(); idx++) {
            Component widget;
            if ((widget = (Component) list.children.elementAt(idx)) != null) {
                if (widget.isEnabled()) {
                    if (widget.isFocusable()) {
                        vector.addElement(widget);
                    }
                }
            }
        }
        Vector vector1 = vector;
        if (vector.size() <= 0) {
            return;
        }
        // An out-of-range position leaves the selection alone. On success lastIndex is set to the
        // new index, not the prior one.
        if (position >= 0 && position < vector1.size()) {
            setSelected((Component) vector1.elementAt(position));
            list.lastIndex = list.selectedIndex;
            return;
        }
    }

    public final void selectAt(int index) {
        Component item;
        // An enabled child is taken without a focusable check; otherwise the search goes backward
        // from index, wrapping, for a selectable one.
        if ((item = getChild(index)) != null && item.isEnabled()) {
            setSelected(item);
            return;
        }
        selectPrevFrom(children, index);
    }

    public final void setSelected(Component item) {
        Component previous;
        previous = this.selectedItem;
        this.selectedItem = item;
        // lastIndex must be saved before selectedIndex is recomputed from the new item.
        this.lastIndex = this.selectedIndex;
        this.selectedIndex = indexOf(item);
        // The scroll is adjusted only when moving from one item to another inside a parent view
        // and scroller.reversed is positive.
        if (previous != null) {
            if (this.selectedItem != null) {
                if (this.selectedItem.parentView != null) {
                    if (this.scroller != null) {
                        if (this.scroller.reversed > 0) {
                            this.selectedItem.parentView.adjustScroll(previous, item);
                        }
                    }
                }
            }
        }
        // Focus is cleared before it is set, so reselecting the same item leaves it focused.
        setItemFocus(previous, false);
        setItemFocus(this.selectedItem, true);
    }

    private static void setItemFocus(Component item, boolean focused) {
        if (item == null) {
            return;
        }
        item.setFocus(focused);
    }

    public final void bindItems(Label entryTemplate, String[] labels, int maxVisible) {
        // Same as bindItemsFull with no values and no style flags.
        bindItemsFull(entryTemplate, labels, null, null, maxVisible);
    }

    public final void bindItemsFull(Label entryTemplate, String[] labels, int[] values, int[] styleFlags, int maxVisible) {
        if (entryTemplate == null) {
            return;
        }
        if (labels == null) {
            return;
        }
        // offset is the scroller's count. It is added to capped counts before layout and taken off
        // every child after layout when the layout overflows.
        int offset = 0;
        if (scroller != null) {
            offset = scroller.getCount();
        }
        // styleFlags also serves as the index map used by onLayoutPass.
        indexMap = styleFlags;
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            Label entry = (Label) entryTemplate.copy();
            entry.setText(label);
            entry.setItem((Object) label);
            // A negative value or style flag leaves that entry's default.
            if (!StringUtil.isOutOfRange(i, values) && values[i] >= 0) {
                entry.setValue(values[i]);
            }
            if (!StringUtil.isOutOfRange(i, styleFlags) && styleFlags[i] >= 0) {
                entry.setStyle((byte) styleFlags[i], 2048);
            }
            // Counts above maxVisible are capped to maxVisible + offset; a maxVisible of 0 or less
            // leaves them as they are.
            if (maxVisible > 0 && maxVisible < entry.getCount()) {
                entry.setCount(maxVisible + offset);
            }
            addChild(entry);
        }
        doLayout();
        if (overflowing && getScroller() != null) {
            for (int i = 0; i < getChildCount(); i++) {
                Component child = getChild(i);
                child.setCount(child.getCount() - offset);
            }
        }
        // Selects the first selectable entry once the list is built.
        findChildByTag(0);
    }

    public final boolean replaceItems(Component source) {
        if (source == null) {
            return false;
        }
        int count;
        // Children are removed from the end so the indices still to be removed stay valid. The
        // same number of copies of source are then added, so an empty list stays empty.
        for (int i = (count = getChildCount()) - 1; i >= 0; i--) {
            removeChild(getChild(i), false);
        }
        for (int i = 0; i < count; i++) {
            addChild(source.copy());
        }
        relayoutAll();
        return true;
    }

    public final Component copy() {
        int[] palette;
        palette = getPalette();
        // The new grid uses the palette from getPalette and gets its children and settings through
        // the ItemPanel copy helpers.
        GridMenu grid = new GridMenu(palette);
        super.copyChildrenTo(grid);
        super.copyTo(grid);
        super.copyTo(grid);
        return grid;
    }
}
