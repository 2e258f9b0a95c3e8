package game3;

import java.util.Vector;

public final class GridList extends ClipPanel {
    // Currently selected cell
    public Widget selected;
    // Index of the currently highlighted cell
    public int selectedIndex;
    // Index recorded when the selection last changed
    public int lastIndex;
    private int itemCount;
    // Maps logical indices (from view/menus) back to cell indices
    private int[] indexMap;

    /**
     * Resets the navigation window to the full child list
     */
    public final void detachChildren() {
        if (children == null) {
            return;
        }
        layoutContent();
    }

    /**
     * Resets the window bounds so navigation uses the full child vector
     */
    private void layoutContent() {
        firstVisible = 0;
        lastVisible = children.size() - 1;
    }

    public GridList(int[] constraints) {
        super(constraints);
        setType(53);
        setFixed(true);
    }

    /**
     * Moves focus to the next or previous focusable cell in the row or column of
     * the current selection
     * 
     * @param axis true to move within the column, false to move within the row
     * @param last true to move forward, false to move backward
     */
    private void moveFocusInLine(boolean axis, boolean last) {
        if (selectedIndex < 0) {
            return; // Nothing selected yet
        }

        // Cells are laid out row-major, so index 7 with 3 columns is row 2, column 1. Only the
        // start of a navigation call (selectedIndex >= 0) passes this point.
        int cellsPerRow = computeRows();

        int currentRow = selectedIndex / cellsPerRow;
        int currentCol = selectedIndex % cellsPerRow;

        int bRow = 0;
        int foundIndex = 0;
        Vector focusable = new Vector();

        for (int i = 0; i < children.size(); i++) {
            Widget cell = (Widget)children.elementAt(i);
            if (cell == null) {
                continue;
            }

            // Collect cells that share the requested row/column
            boolean inLine = axis ? ((i % cellsPerRow) == currentCol)
                    : ((i / cellsPerRow) == currentRow);

            if (!inLine) {
                continue;
            }

            focusable.addElement(cell);

            if (i == selectedIndex) {
                // foundIndex is the selection's position inside the collected line, not in the
                // grid; it stays 0 if the selection is not in the line.
                foundIndex = bRow;
            }
            bRow++;
        }

        // Move forward or backward within the line
        if (last) {
            selectNext(focusable, foundIndex);
        } else {
            selectPrevious(focusable, foundIndex);
        }

        // This block reads the line's first and last entries but changes no state; it throws if
        // the line came out empty while something is selected.
        if (selected != null) {
            if (selected != focusable.elementAt(0)) {
                focusable.elementAt(focusable.size() - 1);
            }
        }
    }

    /**
     * True only when the window starts after item 0, meaning an earlier page exists.
     */
    private boolean refresh() {
        if (firstVisible <= 0) {
            // No previous page beyond current window
            return false;
        }

        return true;
    }

    /**
     * True only when the window ends before the last item, meaning a later page exists; itemCount
     * comes from the last updateItems call.
     */
    private boolean updateChildTrees() {
        if (lastVisible >= itemCount - 1) {
            // No next page beyond current window
            return false;
        }

        return true;
    }

    /**
     * Pages back by one visible screen, updating the window and children
     */
    public final void pageUp(boolean able) {
        if (!refresh()) {
            return;
        }

        // Focus the last visible cell on the previous page
        selectPrevious(children, 0);

        // recalculate the navigation window
        firstVisible -= children.size();
        if (firstVisible < 0) {
            firstVisible = 0;
        }

        // lastVisible is rebuilt from firstVisible and then capped at the last item, so a short
        // list never points past its end.
        lastVisible = firstVisible + children.size() - 1;
        if (lastVisible > itemCount - 1) {
            lastVisible = itemCount - 1;
        }
    }

    /**
     * Pages forward by one visible screen, updating the window and children
     */
    public final void pageDown(boolean able) {
        if (!updateChildTrees()) {
            return;
        }

        // Focus the leading cell on the next page
        selectNext(children, children.size() - 1);

        // advance window
        lastVisible += children.size();

        if (lastVisible > itemCount - 1) {
            lastVisible = itemCount - 1;
        }

        firstVisible = lastVisible - children.size() + 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
    }

    /**
     * Writes the labels and data of the visible page into the existing cells
     */
    public final void updateItems(String[] utils, Vector object, int n) {
        if (utils == null) {
            return;
        }

        int totalItems = utils.length;
        GridList id = this;
        // The paging checks use the full count kept in itemCount.
        id.itemCount = totalItems;

        if (children == null) {
            return;
        }

        boolean found = false;
        boolean tracked = false;

        // When n matches any entry, the window resets to the first page, and the loop below pages
        // forward until the page holding n has been written.
        if (n != -1) {
            // Ensure tracked ids force a repopulate + select
            for (int k = 0; k < object.size(); k++) {
                Object object1 = object.elementAt(k);
                if (object1 != null) {
                    int n2 = ((Integer)object1).intValue();
                    if (n2 == n) {
                        tracked = true;
                        layoutContent();
                        break;
                    }
                }
            }
        }

        // Each pass refills every cell for the current window; the loop ends once the tracked id
        // is found or no later page remains.
        while (true) {
            for (int i = 0; i < children.size(); i++) {
                TextWidget cell = (TextWidget)childAt(i);

                // Cell i shows item firstVisible + i; cells past the end of utils get a null label
                // and are hidden below.
                int globalOffset = i + firstVisible;

                String label = null;
                if (globalOffset >= 0 && globalOffset <= utils.length - 1) {
                    label = utils[globalOffset];
                }
                cell.setText(label);
                if (!MathUtil.isOutOfRange(globalOffset, object)) {
                    Object entry = object.elementAt(globalOffset);
                    cell.setValue(entry);

                    if (entry != null && ((Integer)entry).intValue() == n) {
                        found = true;
                        setSelectedCell(cell);
                    }
                }

                cell.setVisible(label != null);
            }
            // Stops when the id is found or there is no next page, so an id that is missing leaves
            // the last page on screen.
            if (tracked && !found) {
                if (!updateChildTrees()) {
                    break;
                }
                pageDown(true);
            } else {
                break;
            }
        }


    }

    /**
     * Toggles visibility of the scroll buttons based on remaining items
     */
    public final void updateScrollButtons(Screen layout) {
        TextWidget label1 = (TextWidget)layout.findWidget(905);
        if (label1 != null) {
            label1.setVisible(refresh());
        }

        TextWidget label2 = (TextWidget)layout.findWidget(906);
        if (label2 != null) {
            label2.setVisible(updateChildTrees());
        }
    }

    /**
     * Sets the index translation map (cell -> logical index)
     */
    public final void setIndexMap(int[] fromIndexMap) {
        indexMap = fromIndexMap;
    }

    /**
     * Sets the index map from the cells' positions: each cell gets the keypad corner it stands in
     * (0 top left, 1 top right, 2 bottom left, 3 bottom right), so keys 1, 3, 7 and 9 select it.
     */
    public final void setIndexMap(int[][] positions) {
        int count = Math.min(positions.length, childCount());
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, positions[i][0]);
            minY = Math.min(minY, positions[i][1]);
        }
        int[] corners = new int[count];
        for (int i = 0; i < count; i++) {
            corners[i] = (positions[i][0] > minX ? 1 : 0) + (positions[i][1] > minY ? 2 : 0);
        }
        setIndexMap(corners);
    }

    /**
     * Selects the cell whose mapped index matches the given value
     */
    public final void onLayoutChanged(int data) {
        if (indexMap == null) {
            return;
        }

        // Convert the event data into an index, then map it to the cell
        int index = ScreenUtil.decodeIndex(data);

        // The first cell whose mapped index matches wins; if none matches, the selection stays as
        // it was.
        for (int i = 0; i < indexMap.length; i++) {
            if (indexMap[i] != index) {
                continue;
            }

            setSelectedCell(childAt(i));
            return;
        }

    }

    /**
     * Moves focus backward within the column, or to the previous cell
     */
    public final void onAttach() {
        if (!fixed) {
            return;
        }

        if (!hasFlag(256)) {
            return;
        }

        // Grid layouts move within the column
        switch (layout[0]) {
            case 4 :
            case 8 :
                moveFocusInLine(true, false);
                break;
            default :
                postUpdateChildren();
                break;
        }
    }

    /**
     * Moves focus forward within the column, or to the next cell
     */
    public final void onDetach() {
        if (!fixed) {
            return;
        }

        if (!hasFlag(512)) {
            return;
        }

        switch (layout[0]) {
            case 4 :
            case 8 :
                moveFocusInLine(true, true);
                break;
            default :
                notifyChildListeners();
                break;
        }

    }

    /**
     * Moves focus backward within the row, or to the previous cell
     */
    public final void onShow() {
        if (!fixed) {
            return;
        }

        if (!hasFlag(1024)) {
            return;
        }

        switch (layout[0]) {
            case 4 :
            case 8 :
                moveFocusInLine(false, false);
                break;
            default :
                postUpdateChildren();
                break;
        }
    }

    /**
     * Moves focus forward within the row, or to the next cell
     */
    public final void onHide() {
        if (!fixed) {
            return;
        }

        if (!hasFlag(2048)) {
            return;
        }

        switch (layout[0]) {
            case 4 :
            case 8 :
                moveFocusInLine(false, true);
                break;
            default :
                notifyChildListeners();
                break;
        }
    }

    /**
     * Selects the next focusable cell after the current selection
     */
    private void notifyChildListeners() {
        selectNext(children, selectedIndex);
    }

    /**
     * Walks forward from a starting index until it finds the next focusable cell
     */
    private void selectNext(Vector object, int startIx) {
        if (object == null) {
            return;
        }

        int size = object.size();

        // At most size-1 steps are taken, so the starting cell itself is never picked again; when
        // no other cell qualifies, nothing changes.
        for (int step = 1; step <= size - 1; step++) {
            // Wraps with modulo; a start index of -1 begins at cell 0.
            int ix = (startIx + step) % size;

            if (ix >= 0 && ix < size) {
                Widget cell = (Widget)object.elementAt(ix);
                if (cell != null && cell.isEnabled() && cell.isFocusable()) {
                    setSelectedCell(cell);
                    return;
                } else {
                    continue;
                }
            }
        }
    }

    private void postUpdateChildren() {
        selectPrevious(children, selectedIndex);
    }

    /**
     * Walks backward from a starting index until it finds the previous focusable
     * cell
     */
    private void selectPrevious(Vector object, int startIx) {
        if (object == null) {
            return;
        }

        int size = object.size();

        // A single entry is handled on its own because the loop below does zero steps when size is
        // 1.
        if (size == 1) {
            Widget cell = (Widget)object.elementAt(0);
            if (cell == null) {
                return;
            }

            if (cell.isEnabled() && cell.isFocusable()) {
                setSelectedCell(cell);
            }

            return;
        }

        for (int step = 1; step <= size - 1; step++) {
            // Adding size before the modulo keeps the index non-negative; start 0 with size 4
            // visits 3, 2, 1.
            int ix = (startIx - step + size) % size;

            if (ix >= 0 && ix < size) {
                Widget cell = (Widget)object.elementAt(ix);
                if (cell != null && cell.isEnabled() && cell.isFocusable()) {
                    setSelectedCell(cell);
                    return;
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Selects the enabled, focusable child at the given position among such
     * children
     */
    public final void childById(int id) {
        LayoutGroup group = this;

        // Gather focusable children for selection logic
        Vector vector = new Vector();

        for (int i = 0; i < group.children.size(); i++) {
            Widget cell = (Widget)group.children.elementAt(i);
            if (cell != null && cell.isEnabled() && cell.isFocusable()) {
                vector.addElement(cell);
            }
        }

        Vector enabledCell = vector;

        if (vector.size() <= 0) {
            return;
        }

        if (id >= 0 && id < enabledCell.size()) {
            setSelectedCell((Widget)enabledCell.elementAt(id));
            // Both indices are set equal, so the next selection change treats this as the starting
            // point.
            lastIndex = selectedIndex;
        }

    }

    /**
     * Selects the cell at the given index, or the previous focusable cell if it is
     * missing or disabled
     */
    public final void select(int n) {
        Widget cell = childAt(n);
        if (cell == null || !cell.isEnabled()) {
            // Falls back to the nearest selectable cell before n, wrapping around.
            selectPrevious(children, n);
        } else {
            setSelectedCell(cell);
        }

    }

    /**
     * Updates highlight state for a specific cell and notifies its listener
     */
    public final void setSelectedCell(Widget cell) {
        // Track previous selection for notification purposes
        Widget prev = selected;
        selected = cell;
        lastIndex = selectedIndex;

        // Resolve the new selection's index in the children array
        selectedIndex = indexOf(cell);

        // The parent scrolls the new cell into view only when there was an earlier selection and
        // the scroll bar has a range; the first selection does not scroll.
        if (prev != null && selected != null && selected.parent != null) {
            if (scrollBar != null && scrollBar.offset > 0) {
                selected.parent.adjustScroll(prev, cell);
            }
        }

        // The old cell is unfocused before the new one is focused, so reselecting the same cell
        // leaves it focused.
        setCellFocused(prev, false);
        setCellFocused(selected, true);
    }

    /**
     * Toggles focus visuals on a widget
     */
    private static void setCellFocused(Widget widget, boolean focused) {
        if (widget == null) {
            return;
        }

        widget.setFocused(focused);
    }

    /**
     * Convenience overload that fills children with text only
     */
    public final void fillCells(TextWidget template, String[] utils, int n) {
        fillCellsWithIcons(template, utils, null, null, n);
    }

    /**
     * Populates the grid with copies of a template based on the provided text rows
     * and optional colors/style flags
     */
    public final void fillCellsWithIcons(TextWidget template, String[] utils, int[] colors, int[] styles, int n) {
        if (template == null) {
            return;
        }

        if (utils == null) {
            return;
        }

        int diff = 0;

        // Width of the scroll bar, if any
        if (scrollBar != null) {
            diff = scrollBar.getWidth();
        }

        indexMap = styles;

        GridList id = this;

        for (int i2 = 0; i2 < utils.length; i2++) {
            String labelText = utils[i2];

            TextWidget c = (TextWidget)template.duplicate();
            c.setText(labelText);

            c.setValue(labelText);

            // Apply custom text color when provided
            if (!MathUtil.isOutOfRange(i2, colors) && colors[i2] >= 0) {
                c.setColor(colors[i2]);
            }

            // Apply style flags when provided
            if (!MathUtil.isOutOfRange(i2, styles) && styles[i2] >= 0) {
                c.setStyle((byte) styles[i2], 2048);
            }

            // A cell wider than n is narrowed to n plus the scroll bar width
            if (n > 0 && n < c.getWidth()) {
                c.setWidth(n + diff);
            }

            addItem(c);
        }

        doLayout();

        // After layout, the scroll bar width is taken off again if scrolling is active
        if (overflowing && getScroller() != null) {
            for (int i2 = 0; i2 < childCount(); i2++) {
                Widget c = childAt(i2);
                c.setWidth(c.getWidth() - diff);
            }
        }

        // Selects the first enabled, focusable cell after filling.
        id.childById(0);
    }

    /**
     * Replaces an entire list of children by duplicating a template
     */
    public final boolean fillWith(Widget template) {
        if (template == null) {
            return false;
        }

        int n = childCount();

        // Remove all existing children, preserving indices by removing from the end
        for (int i = n - 1; i >= 0; i--) {
            removeItem(childAt(i), false);
        }

        // Add fresh copies of the template
        for (int i = 0; i < n; i++) {
            addItem(template.duplicate());
        }

        updateAll();

        return true;
    }

    /**
     * Creates a new list with the same layout and copies this list's state into it
     */
    public final Widget duplicate() {
        // New GridList with the same layout definition
        int[] aLayout = saveState();
        GridList id = new GridList(aLayout);

        super.copyBaseTo(id);
        super.copyStateTo(id);
        super.copyTo(id);

        return id;
    }

}
