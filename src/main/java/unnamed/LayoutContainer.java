/*
 * Arranges child widgets inside a padded rectangle and scrolls them when they do not fit.
 * layoutParams picks the arrangement, and layoutAll runs layoutChildren and then alignChildren,
 * recursing into nested containers. In each bounds array, entries 2 and 3 are the position in the
 * parent, 4 and 5 the size, 6 and 7 the absolute position refreshed by updateBounds, and 8 to 11
 * the left, top, right and bottom insets. Scrolling goes through shiftChildren, which clamps
 * against the scroll bar's value and rebuilds the firstIndex..lastIndex visible range used by
 * scrollUp, scrollDown and ensureVisible.
 */
package unnamed;

import java.util.Vector;

public class LayoutContainer extends Widget
{
    /**
     * Set through markDirty; findContainer with rootOnly false returns the first container that
     * has this set and carries the requested flag.
     */
    protected boolean dirty;
    /**
     * Set through markRoot; findContainer with rootOnly true returns the first container, this one
     * included, that has this set.
     */
    private boolean rootMarked;
    /**
     * Elements are Widgets, kept in layout and hit-test order; addChild and insertChild also make
     * this container their parent.
     */
    public Vector children = new Vector();
    /**
     * Index of the first child inside the visible inner area, or -1 while unknown; layout and
     * shiftChildren maintain it, and scrollUp and ensureVisible read it.
     */
    public int firstIndex = -1;
    /**
     * Index of the last child inside the visible inner area, or -1 while unknown; scrollDown and
     * ensureVisible read it.
     */
    public int lastIndex = -1;
    /**
     * Optional scroll bar. Its value is the distance scrolled, which shiftChildren keeps within
     * 0..baseValue, and baseValue is the scroll range that layout sets.
     */
    GaugeItem scrollBar;
    /**
     * When true, the scrolling column treats a child as overflowing once its top, rather than its
     * bottom, passes the inner bottom edge.
     */
    private boolean reversed;
    /**
     * Index 0 is the mode: 0 none, 1 row, 2 scrolling column, 4 grid with fixed rows and columns,
     * 8 grid with fixed cell size, 17 border. Indexes 1 and 2 are horizontal and vertical spacing,
     * and 3 is the alignment read by alignChildren. Indexes 4 and 5 are rows and columns in mode
     * 4, or cell width and height in mode 8. Border mode reuses 1 to 4 as the gaps after the top,
     * bottom, left and right slots.
     */
    public int[] layoutParams = new int[6];
    /**
     * True when the last layout could not fit every child; scrollBy and the scroll-bar hit test do
     * nothing while it is false.
     */
    public boolean overflowed;
    /**
     * Created by the first addListener call; notifyListeners ticks each entry at the end of
     * finishLayout.
     */
    public Vector listeners;
    /**
     * Monitor held while the scrolling column sets its content size. cinitclone creates it and
     * clears sets it to null. Synchronizing on null throws NullPointerException, so cinitclone
     * must run again after clears before an auto-sized column is laid out.
     */
    private static Object lock;

    static {
        Static.regClass(45);
        // The lock is created during class initialization, so it exists before any layout can
        // synchronize on it.
        cinitclone();
    }

    /**
     * No duplicate check: adding the same Tickable twice makes it tick twice per finishLayout.
     */
    public final void addListener(final Tickable t) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(t);
    }

    /**
     * Returns null both when no listener was ever added and when the index is outside 0..size-1,
     * so a caller cannot tell these two cases apart.
     */
    public final Object getListener(final int index) {
        if (this.listeners == null) {
            return null;
        }
        if (index >= 0 && index < this.listeners.size()) {
            return this.listeners.elementAt(index);
        }
        return null;
    }

    /**
     * The array goes to the Widget constructor unchanged; every container starts focusable with
     * priority 50.
     */
    public LayoutContainer(final int[] array) {
        super(array);
        this.setFocusable(true);
        this.setPriority(50);
    }

    /**
     * Removes the children recursively, dropping any menu selection that points into the removed
     * subtree, then resets the scroll bar. Nothing is laid out again here.
     */
    public final void relayout() {
        this.clearChildren();
        this.updateScroll();
    }

    /**
     * Walks from the end so that removals do not shift the indexes still to be visited. Unlike
     * relayout, it does not empty nested containers.
     */
    public final void removeAll() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                this.removeChild(widget, false);
            }
        }
        this.updateScroll();
    }

    /**
     * Lets the scroll bar reset once the content has changed; without a scroll bar this does
     * nothing.
     */
    private void updateScroll() {
        if (this.scrollBar != null) {
            this.scrollBar.reset();
        }
    }

    /**
     * 从容器中移除孩子
     * @param widget 需要移除的孩子
     * @param clearNested 是否递归移除
     */
    public final void removeChild(final Widget widget, final boolean clearNested) {
        // A null widget is ignored. A widget that is not a child still goes through the selection
        // check below, because removeElement simply does nothing for it.
        if (widget == null) {
            return;
        }
        this.children.removeElement(widget);
        // Nested containers are emptied first. Their owner menu is looked up before the clearing,
        // so its selection can be dropped if it points at the container.
        if (clearNested && widget instanceof LayoutContainer) {
            final LayoutContainer layoutContainer;
            final OptionsScreen ownerMenu = (layoutContainer = (LayoutContainer)widget).getOwnerMenu();
            layoutContainer.clearChildren();
            if (ownerMenu != null && ownerMenu.selected == layoutContainer) {
                ownerMenu.selected = null;
            }
        }
        final OptionsScreen ownerMenu2;
        // The selection check runs for every removed widget, so the menu that owns it does not
        // keep it selected.
        if ((ownerMenu2 = widget.getOwnerMenu()) != null && ownerMenu2.selected == widget) {
            ownerMenu2.selected = null;
        }
    }

    /**
     * Iterates backwards because removeChild shrinks the vector. Each child is removed with
     * clearNested true, so whole subtrees are emptied.
     */
    private void clearChildren() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                this.removeChild(widget, true);
            }
        }
    }

    /**
     * Linear scan that returns the first child with a matching id, or null. Border layout uses ids
     * 0 to 4 as its slots, so a later child with a duplicate id is never placed by that layout.
     */
    private Widget findChildById(final int id) {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null && widget.id == id) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Returns the widget's preferred height, raised to getMinWidth() for type 52, then cut to
     * limit when limit is positive; a limit of 0 means no cap. For example, preferred height 30
     * with limit 20 gives 20, and with limit 0 gives 30.
     */
    private static int capWidth(final Widget widget, final int limit) {
        if (widget == null) {
            return 0;
        }
        int preferredHeight = widget.getPreferredHeight();
        if (widget.getTypeId() == 52 && widget.getMinWidth() > preferredHeight) {
            preferredHeight = widget.getMinWidth();
        }
        if (preferredHeight > limit && limit > 0) {
            preferredHeight = limit;
        }
        return preferredHeight;
    }

    /**
     * Returns the widget's preferred width, raised to getMinContentWidth() for type 52, then cut
     * to limit when limit is positive; a limit of 0 leaves the width uncapped.
     */
    private static int capHeight(final Widget widget, final int limit) {
        if (widget == null) {
            return 0;
        }
        int preferredWidth = widget.getPreferredWidth();
        if (widget.getTypeId() == 52 && widget.getMinContentWidth() > preferredWidth) {
            preferredWidth = widget.getMinContentWidth();
        }
        if (preferredWidth > limit && limit > 0) {
            preferredWidth = limit;
        }
        return preferredWidth;
    }

    /**
     * Mode 8 derives the column count from the inner width the same way layout does, counting one
     * spacing fewer than cells. Inner width 200, spacing 10 and cell width 50 give (10 + 200) / 60
     * = 3. Every other mode returns layoutParams[5], the column count used by mode 4.
     */
    public final int columnCount() {
        int count = 0;
        if (this.layoutParams[0] == 8) {
            final int innerWidth = this.bounds[4] - this.bounds[8] - this.bounds[10];
            count = (this.layoutParams[1] + innerWidth) / (this.layoutParams[4] + this.layoutParams[1]);
        }
        else {
            count = this.layoutParams[5];
        }
        return count;
    }

    /**
     * Places children row by row in equal cells and centers the whole grid in the area; rows is
     * the number of rows that fit. Each cell is offset by half a spacing so that the spacing is
     * split around it. Example for mode 4: inner width 200, spacing 10 and 3 columns give cell
     * width 60, and startX is left + (200 - 210) / 2 = left - 5. The cells then start at left,
     * left + 70 and left + 140, and the last one ends at left + 200.
     */
    private void layoutGrid(final int left, final int top, final int areaWidth, final int areaHeight, final int cellWidth, final int cellHeight, final int rows, final int columns) {
        final int startX = left + (areaWidth - (this.layoutParams[1] + cellWidth) * columns) / 2;
        final int startY = top + (areaHeight - (this.layoutParams[2] + cellHeight) * rows) / 2;
        final int size = this.children.size();
        // Ceiling division: 7 children in 3 columns need 3 rows.
        int rowCount = size / columns;
        if (size % columns > 0) {
            ++rowCount;
        }
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columns; ++j) {
                final int index;
                // The last row may be partly filled; cells past the last child are skipped.
                if ((index = i * columns + j) <= size - 1) {
                    final int cellX = (this.layoutParams[1] + cellWidth) * j + startX + this.layoutParams[1] / 2;
                    final int cellY = (this.layoutParams[2] + cellHeight) * i + startY + this.layoutParams[2] / 2;
                    final Widget widget;
                    // Auto-sized children fill their cell; all other children keep their size and
                    // are centered in it.
                    if ((widget = (Widget)this.children.elementAt(index)).isAutoSize()) {
                        widget.setBounds(cellX, cellY, cellWidth, cellHeight);
                    }
                    else {
                        widget.setBounds((cellWidth - widget.bounds[4]) / 2 + cellX, (cellHeight - widget.bounds[5]) / 2 + cellY, widget.bounds[4], widget.bounds[5]);
                    }
                }
            }
        }
        final int size2 = this.children.size();
        final int visibleCount;
        // There are more children than visible cells. With 2 visible rows of 3 columns and 7
        // children, one row is hidden, so the scroll range is 1 * (vertical spacing + cell height)
        // and the child at index 6 is clipped.
        if ((visibleCount = columns * rows) < size2) {
            this.overflowed = true;
            this.scrollRange = (rowCount - rows) * (this.layoutParams[2] + cellHeight);
            if (this.scrollBar != null) {
                this.scrollBar.baseValue = this.scrollRange;
                // extraValue receives the height taken by the visible rows.
                this.scrollBar.extraValue = rows * (this.layoutParams[2] + cellHeight);
            }
            this.firstIndex = 0;
            this.lastIndex = visibleCount - 1;
            for (int k = visibleCount; k < size2; ++k) {
                final Widget widget2;
                (widget2 = (Widget)this.children.elementAt(k)).setClipped(true);
            }
        }
        else {
            // Everything fits, so the scroll range is zeroed and every child is unclipped in case
            // an earlier layout clipped it.
            this.overflowed = false;
            if (this.scrollBar != null) {
                this.scrollBar.baseValue = 0;
            }
            this.firstIndex = 0;
            this.lastIndex = size2 - 1;
            for (int l = 0; l < size2; ++l) {
                final Widget widget3;
                (widget3 = (Widget)this.children.elementAt(l)).setClipped(false);
            }
        }
    }

    /**
     * Sizes and places the direct children for the current mode. Nested containers are laid out
     * before they are measured, so their preferred sizes are current. Mode values not handled here
     * leave the children untouched.
     */
    private void layoutChildren() {
        switch (this.layoutParams[0]) {
            // 水平排列
            case 1: {
                final LayoutContainer layoutContainer;
                final int size = (layoutContainer = this).children.size();
                int maxHeight = 0;
                // Children are packed left to right from the left inset, at the top inset, each at
                // its uncapped preferred size; gone children take no space.
                int x = layoutContainer.bounds[8];
                for (int i = 0; i < size; ++i) {
                    final Widget widget;
                    if (!(widget = (Widget)layoutContainer.children.elementAt(i)).isGone()) {
                        if (widget instanceof LayoutContainer) {
                            ((LayoutContainer)widget).layoutChildren();
                        }
                        final int childWidth = capHeight(widget, 0);
                        final int childHeight = capWidth(widget, 0);
                        widget.setBounds(x, layoutContainer.bounds[9], childWidth, childHeight);
                        x += layoutContainer.layoutParams[1] + childWidth;
                        if (childHeight > maxHeight) {
                            maxHeight = childHeight;
                        }
                    }
                }
                // An auto-sized row takes the packed width minus the trailing spacing plus the
                // right inset, and the top inset plus the tallest child plus the bottom inset.
                // Each is raised to the preferred size or else cut to getMaxX() or getMaxY().
                // Example: left inset 4, two children 30 wide and spacing 5 give x = 4 + 35 + 35 =
                // 74, so the width is 74 + right inset - 5.
                if (layoutContainer.isAutoSize()) {
                    int preferredWidth;
                    if ((preferredWidth = x + layoutContainer.bounds[10] - layoutContainer.layoutParams[1]) < layoutContainer.getPreferredWidth()) {
                        preferredWidth = layoutContainer.getPreferredWidth();
                    }
                    else if (preferredWidth > layoutContainer.getMaxX()) {
                        preferredWidth = layoutContainer.getMaxX();
                    }
                    int preferredHeight;
                    if ((preferredHeight = layoutContainer.bounds[9] + maxHeight + layoutContainer.bounds[11]) < layoutContainer.getPreferredHeight()) {
                        preferredHeight = layoutContainer.getPreferredHeight();
                    }
                    else if (preferredHeight > layoutContainer.getMaxY()) {
                        preferredHeight = layoutContainer.getMaxY();
                    }
                    layoutContainer.setContentSize(preferredWidth, preferredHeight);
                    layoutContainer.setViewSize(preferredWidth, preferredHeight);
                    return;
                }
                break;
            }
            // 垂直排列，超出部分可滚动
            case 2: {
                final LayoutContainer layoutContainer2;
                final int size2 = (layoutContainer2 = this).children.size();
                // The column stacks children downward from the top inset; the value 65535 marks
                // firstIndex and lastIndex as not yet found.
                int y = layoutContainer2.bounds[9];
                int maxWidth = 0;
                // overflowY stays 0 until the first child that does not fit, then holds that
                // child's y as the visible height. overflow stays 1 from then on, so every later
                // child is clipped.
                int overflowY = 0;
                final int spacing = layoutContainer2.layoutParams[2];
                layoutContainer2.lastIndex = (layoutContainer2.firstIndex = 65535);
                int overflow = 0;
                int i = 0;
                while (i < size2) {
                    final Widget widget2;
                    (widget2 = (Widget)layoutContainer2.children.elementAt(i)).setClipped(false);
                    // Each child is unclipped first so that clipping from an earlier pass does not
                    // linger. Gone children are then skipped without taking space.
                    if (!widget2.isGone()) {
                        if (widget2 instanceof LayoutContainer) {
                            ((LayoutContainer)widget2).layoutChildren();
                        }
                        final int childWidth = capHeight(widget2, 0);
                        final int childHeight = capWidth(widget2, 0);
                        widget2.setBounds(layoutContainer2.bounds[8], y, childWidth, childHeight);
                        // The fit test runs only until the first overflow and compares against
                        // getMaxY() minus the bottom inset.
                        if (overflowY == 0) {
                            if (layoutContainer2.reversed) {
                                if (y > layoutContainer2.getMaxY() - layoutContainer2.bounds[11]) {
                                    overflow = 1;
                                }
                            }
                            else if (y + childHeight > layoutContainer2.getMaxY() - layoutContainer2.bounds[11]) {
                                overflow = 1;
                            }
                        }
                        if (overflow == 1) {
                            widget2.setClipped(true);
                        }
                        // Example: maxY 100, insets and spacing 0, four children 40 high. The
                        // child at y 80 ends at 120 and overflows, so lastIndex becomes 1 and
                        // overflowY becomes 80. The last child, at 120, is clipped too, and the
                        // loop ends with y 160, giving a scroll range of 80.
                        if (overflow == 1 && overflowY == 0) {
                            if (layoutContainer2.firstIndex == 65535) {
                                layoutContainer2.firstIndex = 0;
                            }
                            if (layoutContainer2.lastIndex == 65535) {
                                layoutContainer2.lastIndex = i - 1;
                            }
                            overflowY = y;
                            // When the preferred height equals the maximum and the overflowing
                            // child starts above the bottom edge, that child stays unclipped and
                            // partly visible, and the visible height extends to the bottom edge.
                            if (layoutContainer2.getPreferredHeight() == layoutContainer2.getMaxY() && y < layoutContainer2.getPreferredHeight() - layoutContainer2.bounds[11]) {
                                widget2.setClipped(false);
                                overflowY = layoutContainer2.getPreferredHeight() - layoutContainer2.bounds[11];
                            }
                        }
                        y += spacing + childHeight;
                        if (childWidth > maxWidth) {
                            maxWidth = childWidth;
                        }
                    }
                    ++i;
                }
                // If nothing overflowed, the markers become the full range 0..size-1.
                if (layoutContainer2.firstIndex == 65535) {
                    layoutContainer2.firstIndex = 0;
                }
                if (layoutContainer2.lastIndex == 65535) {
                    layoutContainer2.lastIndex = size2 - 1;
                }
                // Full content height without the trailing spacing, recorded whether or not the
                // content overflowed.
                layoutContainer2.contentExtent = y - spacing + layoutContainer2.bounds[11];
                // A positive overflowY signals overflow. The scroll range is the content beyond
                // the visible height, measured with the trailing spacing still included.
                if (overflowY > 0) {
                    layoutContainer2.overflowed = true;
                    layoutContainer2.scrollRange = y - overflowY;
                    if (layoutContainer2.scrollBar != null) {
                        layoutContainer2.scrollBar.baseValue = layoutContainer2.scrollRange;
                        layoutContainer2.scrollBar.extraValue = overflowY;
                    }
                    // From here on y is the visible height, so auto sizing does not grow to the
                    // full content.
                    y = overflowY;
                }
                else {
                    layoutContainer2.overflowed = false;
                }
                // An auto-sized column takes the widest child plus the left and right insets, and
                // the visible height plus the bottom inset. Each size is clamped between the
                // preferred size and getMaxX() or getMaxY().
                if (layoutContainer2.isAutoSize()) {
                    int contentHeight = y - spacing;
                    int preferredWidth2;
                    if ((preferredWidth2 = layoutContainer2.bounds[8] + maxWidth + layoutContainer2.bounds[10]) < layoutContainer2.getPreferredWidth()) {
                        preferredWidth2 = layoutContainer2.getPreferredWidth();
                    }
                    else if (preferredWidth2 > layoutContainer2.getMaxX()) {
                        preferredWidth2 = layoutContainer2.getMaxX();
                    }
                    if (layoutContainer2.bounds[11] + contentHeight > layoutContainer2.getMaxY()) {
                        contentHeight = layoutContainer2.getMaxY() - layoutContainer2.bounds[11];
                    }
                    else if (layoutContainer2.bounds[11] + contentHeight < layoutContainer2.getPreferredHeight()) {
                        contentHeight = layoutContainer2.getPreferredHeight() - layoutContainer2.bounds[11];
                    }
                    // The content size is set while holding the shared lock; the view size is set
                    // after the lock is released.
                    synchronized (LayoutContainer.lock) {
                        layoutContainer2.setContentSize(preferredWidth2, layoutContainer2.bounds[11] + contentHeight);
                    }
                    layoutContainer2.setViewSize(preferredWidth2, layoutContainer2.bounds[11] + contentHeight);
                    return;
                }
                break;
            }
            // 网格：固定行列数
            case 4: {
                final LayoutContainer layoutContainer3;
                // Mode 4 uses fixed rows and columns, with cell sizes derived so that the cells
                // and their spacing fill the inner area. Zero or negative counts skip the layout,
                // which also avoids dividing by zero.
                final int rows = (layoutContainer3 = this).layoutParams[4];
                final int columns = layoutContainer3.layoutParams[5];
                final int hSpacing = layoutContainer3.layoutParams[1];
                final int vSpacing = layoutContainer3.layoutParams[2];
                if (rows <= 0 || columns <= 0) {
                    break;
                }
                final int innerWidth = layoutContainer3.bounds[4] - layoutContainer3.bounds[8] - layoutContainer3.bounds[10];
                final int cellWidth = (hSpacing + innerWidth) / columns - hSpacing;
                final int innerHeight = layoutContainer3.bounds[5] - layoutContainer3.bounds[9] - layoutContainer3.bounds[11];
                layoutContainer3.layoutGrid(layoutContainer3.bounds[8], layoutContainer3.bounds[9], innerWidth, innerHeight, cellWidth, (vSpacing + innerHeight) / rows - vSpacing, rows, columns);
                break;
            }
            // 网格：固定单元格大小
            case 8: {
                final LayoutContainer layoutContainer4;
                // Mode 8 uses a fixed cell size. The column and visible-row counts are how many
                // cell-plus-spacing steps fit, counting one spacing fewer than cells, as
                // columnCount does. Zero columns, as with a cell wider than the inner width, skip
                // the layout.
                final int cellWidth2 = (layoutContainer4 = this).layoutParams[4];
                final int cellHeight2 = layoutContainer4.layoutParams[5];
                final int hSpacing2 = layoutContainer4.layoutParams[1];
                final int vSpacing2 = layoutContainer4.layoutParams[2];
                final int innerWidth2 = layoutContainer4.bounds[4] - layoutContainer4.bounds[8] - layoutContainer4.bounds[10];
                final int columns2 = (hSpacing2 + innerWidth2) / (cellWidth2 + hSpacing2);
                if (columns2 <= 0) {
                    break;
                }
                final int innerHeight2 = layoutContainer4.bounds[5] - layoutContainer4.bounds[9] - layoutContainer4.bounds[11];
                layoutContainer4.layoutGrid(layoutContainer4.bounds[8], layoutContainer4.bounds[9], innerWidth2, innerHeight2, cellWidth2, cellHeight2, (vSpacing2 + innerHeight2) / (cellHeight2 + vSpacing2), columns2);
                break;
            }
            // Mode 0 leaves positions alone and only lays out nested containers that are not gone.
            case 0: {
                final LayoutContainer layoutContainer5;
                for (int size3 = (layoutContainer5 = this).children.size(), j = 0; j < size3; ++j) {
                    final Widget widget3;
                    if ((widget3 = (Widget)layoutContainer5.children.elementAt(j)) != null && !widget3.isGone() && widget3 instanceof LayoutContainer) {
                        ((LayoutContainer)widget3).layoutChildren();
                    }
                }
                break;
            }
            // 边框布局：上、下、左、右、中
            case 17: {
                final LayoutContainer layoutContainer6;
                // x, y, width and height track the free inner area as the slots take space, in the
                // order top, bottom, left, right, center. Slots are the children with ids 0 to 4;
                // a missing id leaves its slot empty.
                int x = (layoutContainer6 = this).bounds[8];
                int y = layoutContainer6.bounds[9];
                int width = layoutContainer6.bounds[4] - layoutContainer6.bounds[8] - layoutContainer6.bounds[10];
                int height = layoutContainer6.bounds[5] - layoutContainer6.bounds[9] - layoutContainer6.bounds[11];
                final Widget child = layoutContainer6.findChildById(0);
                final Widget child2 = layoutContainer6.findChildById(1);
                final Widget child3 = layoutContainer6.findChildById(2);
                final Widget child4 = layoutContainer6.findChildById(3);
                final Widget child5 = layoutContainer6.findChildById(4);
                if (child != null) {
                    // The top slot gets the full free width before its own layout, so nested
                    // content sees that width. Its height is its preferred height capped at the
                    // free height, and the free area then starts below it plus layoutParams[1].
                    child.bounds[4] = width;
                    if (child instanceof LayoutContainer && !child.isGone()) {
                        ((LayoutContainer)child).layoutChildren();
                    }
                    child.setBounds(x, y, width, capWidth(child, height));
                    y += child.bounds[5] + layoutContainer6.layoutParams[1];
                    height = height - child.bounds[5] - layoutContainer6.layoutParams[1];
                }
                if (child2 != null) {
                    child2.bounds[4] = width;
                    if (child2 instanceof LayoutContainer && !child2.isGone()) {
                        ((LayoutContainer)child2).layoutChildren();
                    }
                    final int capWidth3;
                    // The bottom slot sits flush against the bottom inset. Only the free height
                    // shrinks, by its height plus layoutParams[2]; y stays unchanged.
                    child2.setBounds(x, layoutContainer6.bounds[5] - (capWidth3 = capWidth(child2, height)) - layoutContainer6.bounds[11], width, capWidth3);
                    height = height - child2.bounds[5] - layoutContainer6.layoutParams[2];
                }
                if (child3 != null) {
                    if (child3 instanceof LayoutContainer && !child3.isGone()) {
                        ((LayoutContainer)child3).layoutChildren();
                    }
                    // A side slot takes its preferred width capped at the free width, and the free
                    // height. With no free height left, it falls back to its own uncapped
                    // preferred height.
                    final int capHeight4 = capHeight(child3, width);
                    if (height == 0) {
                        height = capWidth(child3, height);
                    }
                    child3.setBounds(x, y, capHeight4, height);
                    // The free area then starts to the right of the left slot plus
                    // layoutParams[3].
                    x += child3.bounds[4] + layoutContainer6.layoutParams[3];
                    width = width - child3.bounds[4] - layoutContainer6.layoutParams[3];
                }
                if (child4 != null) {
                    if (child4 instanceof LayoutContainer && !child4.isGone()) {
                        ((LayoutContainer)child4).layoutChildren();
                    }
                    final int capHeight5 = capHeight(child4, width);
                    if (height == 0) {
                        height = capWidth(child4, height);
                    }
                    // The right slot is flush with the right inset, and the free width shrinks by
                    // its width plus layoutParams[4].
                    child4.setBounds(layoutContainer6.bounds[4] - capHeight5 - layoutContainer6.bounds[10], y, capHeight5, height);
                    width = width - child4.bounds[4] - layoutContainer6.layoutParams[4];
                }
                if (child5 != null) {
                    // The center slot gets whatever area is left. Its bounds are set before its
                    // nested layout so that layout works to this size, and set again afterwards so
                    // the slot ends with exactly this area.
                    child5.setBounds(x, y, width, height);
                    if (child5 instanceof LayoutContainer && !child5.isGone()) {
                        ((LayoutContainer)child5).layoutChildren();
                    }
                    child5.setBounds(x, y, width, height);
                }
                // With no width left, the container is fixed to the widest of the top slot, the
                // bottom slot, and the row of side and center slots with both gaps. For example,
                // top 100 wide, left 30, right 30, center 50 and gaps 5 and 5 give max(100, 120) =
                // 120.
                if (width == 0) {
                    int maxWidth = 0;
                    if (child != null) {
                        maxWidth = child.bounds[4];
                    }
                    if (child2 != null && maxWidth < child2.bounds[4]) {
                        maxWidth = child2.bounds[4];
                    }
                    int rowWidth = layoutContainer6.layoutParams[3] + layoutContainer6.layoutParams[4];
                    if (child3 != null) {
                        rowWidth += child3.bounds[4];
                    }
                    if (child4 != null) {
                        rowWidth += child4.bounds[4];
                    }
                    if (child5 != null) {
                        rowWidth += child5.bounds[4];
                    }
                    if (maxWidth < rowWidth) {
                        maxWidth = rowWidth;
                    }
                    layoutContainer6.setFixedWidth(maxWidth);
                }
                // Likewise, with no height left, the container height becomes the tallest of the
                // left, right and center slots, plus the top and bottom slots and both gaps.
                if (height == 0) {
                    int maxHeight = 0;
                    if (child3 != null) {
                        maxHeight = child3.bounds[5];
                    }
                    if (child4 != null && maxHeight < child4.bounds[5]) {
                        maxHeight = child4.bounds[5];
                    }
                    if (child5 != null && maxHeight < child5.bounds[5]) {
                        maxHeight = child5.bounds[5];
                    }
                    int totalHeight = maxHeight + (layoutContainer6.layoutParams[1] + layoutContainer6.layoutParams[2]);
                    if (child != null) {
                        totalHeight += child.bounds[5];
                    }
                    if (child2 != null) {
                        totalHeight += child2.bounds[5];
                    }
                    layoutContainer6.setFixedHeight(totalHeight);
                }
                break;
            }
        }
    }

    /**
     * Alignment reads the positions and sizes that layoutChildren has just set, so the two must
     * run in this order.
     */
    public final void layoutAll() {
        this.layoutChildren();
        this.alignChildren();
    }

    /**
     * Adjusts children after layout according to layoutParams[3]: 256 stretches, 512 centers
     * horizontally, 1024 centers vertically and 0 only recurses. Any other value skips the
     * children. Every path then places the scroll bar.
     */
    private void alignChildren() {
        final int size = this.children.size();
        switch (this.layoutParams[3]) {
            case 256: {
                int cellWidth = 0;
                // In a row, 256 splits the inner width minus the gaps into equal cells. Inner
                // width 300, three children and spacing 10 give (300 - 20) / 3 = 93 per cell, each
                // starting at the left inset + 103 * i.
                if (this.layoutParams[0] == 1 && size > 0) {
                    cellWidth = (this.bounds[4] - this.bounds[8] - this.bounds[10] - (size - 1) * this.layoutParams[1]) / size;
                }
                for (int i = 0; i < size; ++i) {
                    final Widget widget;
                    if ((widget = (Widget)this.children.elementAt(i)) != null && !widget.isGone()) {
                        if (this.layoutParams[0] == 2) {
                            // In a column, every child spans the full inner width while keeping
                            // its current position and height.
                            widget.setBounds(widget.bounds[2], widget.bounds[3], this.bounds[4] - this.bounds[8] - this.bounds[10], widget.bounds[5]);
                        }
                        else if (this.layoutParams[0] == 1) {
                            int x = this.bounds[8] + (this.layoutParams[1] + cellWidth) * i;
                            int childWidth = cellWidth;
                            // When the container is not auto-sized, children keep their own width
                            // and are centered in their cell instead of filling it.
                            if (!this.isAutoSize()) {
                                childWidth = widget.bounds[4];
                                x += (cellWidth - childWidth) / 2;
                            }
                            widget.setBounds(x, widget.bounds[3], childWidth, widget.bounds[5]);
                        }
                        if (widget instanceof LayoutContainer) {
                            ((LayoutContainer)widget).alignChildren();
                        }
                    }
                }
                break;
            }
            case 512: {
                for (int j = 0; j < size; ++j) {
                    final Widget widget2;
                    if ((widget2 = (Widget)this.children.elementAt(j)) != null && !widget2.isGone()) {
                        // Adds half of the inner width minus the child's width to the child's
                        // current x, so the centering is relative to where layout put the child.
                        widget2.setPosition(widget2.bounds[2] + (this.bounds[4] - this.bounds[8] - this.bounds[10] - widget2.bounds[4]) / 2, widget2.bounds[3]);
                        if (widget2 instanceof LayoutContainer) {
                            ((LayoutContainer)widget2).alignChildren();
                        }
                    }
                }
                break;
            }
            case 1024: {
                for (int k = 0; k < size; ++k) {
                    final Widget widget3;
                    if ((widget3 = (Widget)this.children.elementAt(k)) != null && !widget3.isGone()) {
                        // Each child's y moves down by half of the inner height minus its own
                        // height.
                        final int innerHeight = this.bounds[5] - this.bounds[9] - this.bounds[11];
                        final int y = widget3.bounds[3] + (innerHeight - widget3.bounds[5]) / 2;
                        widget3.setPosition(widget3.bounds[2], y);
                        if (widget3 instanceof LayoutContainer) {
                            ((LayoutContainer)widget3).alignChildren();
                        }
                    }
                }
                break;
            }
            case 0: {
                for (int l = 0; l < size; ++l) {
                    final Widget widget4;
                    if ((widget4 = (Widget)this.children.elementAt(l)) != null && !widget4.isGone() && widget4 instanceof LayoutContainer) {
                        ((LayoutContainer)widget4).alignChildren();
                    }
                }
                break;
            }
        }
        // Runs after every case so that the scroll bar matches the container's current size.
        this.layoutScrollBar();
    }

    /**
     * Scrolls back by one child. The shift is the distance from the previous child's top to the
     * current first visible child's top, so the previous child lands where the first one was. When
     * the previous child is the very first, getMinWidth() of the current first visible child is
     * added. Nothing happens when firstIndex is 0 or -1.
     */
    public void scrollUp() {
        if (this.firstIndex > -1 && this.firstIndex > 0) {
            final int index = this.firstIndex - 1;
            final Widget widget = (Widget)this.children.elementAt(index);
            final Widget widget2;
            int offset;
            if (index == 0) {
                offset = (widget2 = (Widget)this.children.elementAt(this.firstIndex)).bounds[3] - widget.bounds[3] + widget2.getMinWidth();
            }
            else {
                offset = (widget2 = (Widget)this.children.elementAt(this.firstIndex)).bounds[3] - widget.bounds[3];
            }
            this.shiftChildren(0, offset);
        }
    }

    /**
     * Scrolls forward by one child with a negative shift: the distance between the tops of the
     * last visible child and the next one. For the final child, that child's getMinWidth() is
     * subtracted as well. This needs a known lastIndex and a following child.
     */
    public void scrollDown() {
        if (this.lastIndex > -1) {
            final int next = this.lastIndex + 1;
            if (next < this.children.size()) {
                final Widget widget = (Widget)this.children.elementAt(this.lastIndex);
                final Widget widget2 = (Widget)this.children.elementAt(next);
                int offset = widget.bounds[3] - widget2.bounds[3];
                if (next == this.children.size() - 1) {
                    offset -= widget2.getMinWidth();
                }
                this.shiftChildren(0, offset);
            }
        }
    }

    /**
     * Applies only the vertical part, and only when the content overflowed and a scroll bar exists
     * to track the offset; dx is ignored.
     */
    public void scrollBy(final int dx, final int dy) {
        if (!this.overflowed) {
            return;
        }
        if (this.scrollBar == null) {
            return;
        }
        this.shiftChildren(0, dy);
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onResize(final int size) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    /**
     * Updates this container if it is Updatable, then walks its subtree.
     */
    public final void refreshTree() {
        if (this instanceof Updatable) {
            ((Updatable)this).update();
        }
        this.refreshChildren();
    }

    /**
     * Locked or invisible children are skipped together with their whole subtree.
     */
    private void refreshChildren() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if (!(widget = (Widget)this.children.elementAt(i)).isLocked() && widget.isVisible()) {
                if (widget instanceof Updatable) {
                    ((Updatable)widget).update();
                }
                if (widget instanceof LayoutContainer) {
                    ((LayoutContainer)widget).refreshChildren();
                }
            }
        }
    }

    /**
     * The size is read on every pass, and null entries are skipped.
     */
    private void notifyListeners() {
        if (this.listeners == null) {
            return;
        }
        for (int i = 0; i < this.listeners.size(); ++i) {
            final Tickable tickable;
            if ((tickable = (Tickable)this.listeners.elementAt(i)) != null) {
                tickable.tick();
            }
        }
    }

    /**
     * Refreshes this container, then each visible, unlocked descendant depth first. This
     * container's listeners tick last, after each nested container has ticked its own.
     */
    public final void finishLayout() {
        if (this instanceof Focusable) {
            ((Focusable)this).refresh();
        }
        this.finishChildren();
        this.notifyListeners();
    }

    private void finishChildren() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if (!(widget = (Widget)this.children.elementAt(i)).isLocked() && widget.isVisible()) {
                if (widget instanceof Focusable) {
                    ((Focusable)widget).refresh();
                }
                if (widget instanceof LayoutContainer) {
                    final LayoutContainer layoutContainer;
                    (layoutContainer = (LayoutContainer)widget).finishChildren();
                    layoutContainer.notifyListeners();
                }
            }
        }
        // The scroll bar is drawn only when the content overflowed and the bar is Focusable.
        if (this.scrollBar != null && this.overflowed && this.scrollBar instanceof Focusable) {
            this.scrollBar.draw();
        }
    }

    /**
     * Compares by identity, so an equal but distinct widget is not found; returns -1 when the
     * widget is absent.
     */
    public final int indexOf(final Widget widget) {
        for (int i = 0; i < this.children.size(); ++i) {
            final Widget widget2;
            if ((widget2 = (Widget)this.children.elementAt(i)) != null && widget2 == widget) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index out of range gives null instead of an exception.
     */
    public final Widget childAt(final int index) {
        if (index >= 0 && index < this.children.size()) {
            return (Widget)this.children.elementAt(index);
        }
        return null;
    }

    /**
     * Returns the first child whose getKind() equals kind, or null when none does.
     */
    public final Widget findChildByKind(final int kind) {
        if (this.children != null || this.children.size() > 0) {
            for (int i = 0; i < this.children.size(); ++i) {
                final Widget widget;
                if ((widget = (Widget)this.children.elementAt(i)) != null && widget.getKind() == kind) {
                    return widget;
                }
            }
            return null;
        }
        return null;
    }

    public final int childCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }

    public final GaugeItem getScrollBar() {
        return this.scrollBar;
    }

    /**
     * Vector.insertElementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size.
     * No layout runs here, so the new child gets a position only on the next layout pass.
     */
    public final void insertChild(final Widget widget, final int index) {
        if (widget == null) {
            return;
        }
        this.children.insertElementAt(widget, index);
        widget.parent = this;
    }

    /**
     * Appends the widget and sets this container as its parent; null is ignored, and no layout
     * runs.
     */
    public final void addChild(final Widget widget) {
        if (widget == null) {
            return;
        }
        this.children.addElement(widget);
        widget.parent = this;
    }

    /**
     * Passing null removes the bar. A new bar gets this container as its parent but is not added
     * to children, so layout and hit tests handle it separately.
     */
    public final void setScrollBar(final GaugeItem gaugeItem) {
        if ((this.scrollBar = gaugeItem) != null) {
            this.scrollBar.parent = this;
        }
    }

    /**
     * Creates count copies of the template widget. Each copy's text is cleared, then set to
     * array2[i] when that entry exists. The position comes from the pair array[2i], array[2i + 1]
     * when both exist, so i = 2 uses array[4] and array[5]. The group comes from array3[i] when
     * present. Each copy is added here and, when a host is given, registered with it too. A null
     * template or array makes the call do nothing.
     */
    public final void addItems(final ComponentHost componentHost, final Widget widget, final int count, final int[] array, final String[] array2, final int[] array3) {
        if (widget == null || array == null || array2 == null || array3 == null) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            Widget copy;
            if ((copy = widget.copy()) instanceof LabelWidget) {
                final LabelWidget labelWidget;
                (labelWidget = (LabelWidget)copy).setText("");
                if (i < array2.length) {
                    labelWidget.setText(array2[i]);
                }
            }
            else if (copy instanceof ScrollList) {
                final ScrollList list;
                (list = (ScrollList)copy).setText("");
                if (i < array2.length) {
                    list.setText(array2[i]);
                }
            }
            if ((i << 1) + 1 < array.length) {
                copy.setPosition(array[i << 1], array[(i << 1) + 1]);
            }
            if (i < array3.length) {
                copy.setGroup(array3[i]);
            }
            this.addChild(copy);
            if (componentHost != null) {
                componentHost.addComponent(copy);
            }
        }
    }

    /**
     * True only when the content overflowed, a bar exists, the bar carries the flag, and the point
     * lies in its absolute rectangle, whose x is offset by the bar's bounds[17].
     */
    private boolean hitTestScrollBar(final int flag, final int x, final int y) {
        if (!this.overflowed) {
            return false;
        }
        if (this.scrollBar == null) {
            return false;
        }
        if (!this.scrollBar.hasFlag(flag)) {
            return false;
        }
        return MathUtil.inRect(this.scrollBar.bounds[6] + this.scrollBar.bounds[17], this.scrollBar.bounds[7], this.scrollBar.bounds[4], this.scrollBar.bounds[5], x, y);
    }

    /**
     * Finds the widget with flag 64 under an absolute point. The scroll bar wins first, then this
     * container itself, then the children in index order. Nested containers are searched
     * recursively, and the first hit is returned. A hidden or locked container hides its whole
     * subtree.
     */
    public final Widget hitTest(final int x, final int y) {
        if (!this.isVisible()) {
            return null;
        }
        if (this.isLocked()) {
            return null;
        }
        if (this.hitTestScrollBar(64, x, y)) {
            return this.scrollBar;
        }
        if (this.hasFlag(64) && MathUtil.inRect(this.bounds[6], this.bounds[7], this.bounds[4], this.bounds[5], x, y)) {
            return this;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                if (widget instanceof LayoutContainer) {
                    final LayoutContainer layoutContainer;
                    final Widget hitTest;
                    if ((hitTest = (layoutContainer = (LayoutContainer)widget).hitTest(x, y)) != null) {
                        return hitTest;
                    }
                    continue;
                }
                else {
                    if (!widget.hasFlag(64) || !widget.isVisible() || widget.isLocked()) {
                        continue;
                    }
                    if (MathUtil.inRect(widget.bounds[6], widget.bounds[7], widget.bounds[4], widget.bounds[5], x, y)) {
                        return widget;
                    }
                    continue;
                }
            }
        }
        return null;
    }

    public final Widget hitTestFlagged(final int x, final int y) {
        return this.hitTestMasked(x, y, 4096);
    }

    public final Widget hitTestFocusable(final int x, final int y) {
        return this.hitTestMasked(x, y, 32);
    }

    /**
     * Works like hitTest but for the given flag and also requires isPickable(). This container is
     * checked only after its children, so a matching child wins over its container.
     */
    private Widget hitTestMasked(final int x, final int y, final int flag) {
        if (!this.isVisible()) {
            return null;
        }
        if (this.isLocked()) {
            return null;
        }
        if (this.hitTestScrollBar(flag, x, y)) {
            return this.scrollBar;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                if (widget instanceof LayoutContainer) {
                    final LayoutContainer layoutContainer;
                    final Widget hitTestMasked;
                    if ((hitTestMasked = (layoutContainer = (LayoutContainer)widget).hitTestMasked(x, y, flag)) != null) {
                        return hitTestMasked;
                    }
                    continue;
                }
                else {
                    if (!widget.isPickable() || !widget.hasFlag(flag) || !widget.isVisible() || widget.isLocked()) {
                        continue;
                    }
                    if (MathUtil.inRect(widget.bounds[6], widget.bounds[7], widget.bounds[4], widget.bounds[5], x, y)) {
                        return widget;
                    }
                    continue;
                }
            }
        }
        if (this.isPickable() && this.hasFlag(flag) && MathUtil.inRect(this.bounds[6], this.bounds[7], this.bounds[4], this.bounds[5], x, y)) {
            return this;
        }
        return null;
    }

    public final void shiftChildren(final int dx, int dy) {
        // The visible range is rebuilt below from the new positions.
        this.lastIndex = -1;
        this.firstIndex = -1;
        if (this.scrollBar != null) {
            // Clamps the shift so that value stays within 0..baseValue. Example: with baseValue 80
            // and value 60, dy -40 would give 100, so dy becomes -20 and value 80. With dy 70,
            // value would be -10, so it becomes 0 and dy becomes 60.
            if (this.scrollBar.value - dy > this.scrollBar.baseValue) {
                dy = this.scrollBar.value - this.scrollBar.baseValue;
                this.scrollBar.value = this.scrollBar.baseValue;
            }
            else {
                final int value = this.scrollBar.value;
                this.scrollBar.value -= dy;
                if (this.scrollBar.value < 0) {
                    this.scrollBar.value = 0;
                    dy = value;
                }
            }
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                widget.setPosition(widget.bounds[2] + dx, widget.bounds[3] + dy);
                boolean b = false;
                // A child counts as visible when it overlaps the inner rectangle in
                // parent-relative coordinates. firstIndex is the first such child. lastIndex is
                // the child just before the first hidden one after it, or the final child if that
                // one is visible.
                if (b = MathUtil.overlaps(this.bounds[8], this.bounds[9], this.bounds[4] - this.bounds[8] - this.bounds[10], this.bounds[5] - this.bounds[9] - this.bounds[11], widget.bounds[2], widget.bounds[3], widget.bounds[4], widget.bounds[5])) {
                    widget.setClipped(false);
                    if (this.firstIndex == -1) {
                        this.firstIndex = i;
                    }
                    if (i == size - 1 && this.lastIndex == -1) {
                        this.lastIndex = i;
                    }
                }
                else {
                    widget.setClipped(true);
                    if (this.lastIndex == -1 && this.firstIndex != -1) {
                        this.lastIndex = i - 1;
                    }
                }
            }
        }
        // Absolute coordinates must follow the moved positions so that hit testing matches what is
        // shown.
        this.updateBounds();
    }

    /**
     * Refreshes the subtree's absolute coordinates, then lays out and aligns.
     */
    public final void relayoutAll() {
        this.updateBounds();
        this.layoutAll();
    }

    /**
     * Recomputes the absolute x and y (bounds 6 and 7) for every child and its subtree. Nested
     * containers also get their scroll bar refreshed; this container's own bar is handled in its
     * parent's pass.
     */
    public final void updateBounds() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                widget.bounds[6] = widget.getAbsoluteX();
                widget.bounds[7] = widget.getAbsoluteY();
                if (widget instanceof LayoutContainer) {
                    final LayoutContainer layoutContainer;
                    (layoutContainer = (LayoutContainer)widget).updateBounds();
                    if (layoutContainer.scrollBar != null) {
                        layoutContainer.scrollBar.bounds[6] = layoutContainer.scrollBar.getAbsoluteX();
                        layoutContainer.scrollBar.bounds[7] = layoutContainer.scrollBar.getAbsoluteY();
                    }
                }
            }
        }
    }

    /**
     * Only stores the values; layoutAll must run for them to take effect.
     */
    public final void setLayoutParams(final int mode, final int hSpacing, final int vSpacing, final int align, final int param4, final int param5) {
        this.layoutParams[0] = mode;
        this.layoutParams[1] = hSpacing;
        this.layoutParams[2] = vSpacing;
        this.layoutParams[3] = align;
        this.layoutParams[4] = param4;
        this.layoutParams[5] = param5;
    }

    /**
     * After moving, absolute coordinates below are refreshed, and the scroll bar is placed at the
     * top: at the right edge for alignment 2, centered for 1, and at x 0 otherwise.
     */
    public final void setPosition(final int x, final int y) {
        super.setPosition(x, y);
        this.updateBounds();
        if (this.scrollBar == null) {
            return;
        }
        int scrollX = 0;
        switch (this.scrollBar.alignment) {
            case 2: {
                scrollX = this.bounds[4] - this.scrollBar.getPreferredWidth();
                break;
            }
            case 1: {
                scrollX = (this.bounds[4] - this.scrollBar.getPreferredWidth()) / 2;
                break;
            }
        }
        this.scrollBar.setPosition(scrollX, 0);
    }

    public final void markDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public final boolean isDirtyFlag() {
        return this.dirty;
    }

    public final void markRoot(final boolean rootMarked) {
        this.rootMarked = rootMarked;
    }

    /**
     * Depth-first search over this container and its visible nested containers. With rootOnly it
     * returns the first one marked by markRoot; otherwise it returns the first dirty one carrying
     * flag. Invisible containers are skipped with their subtrees, and null means no match.
     */
    public final LayoutContainer findContainer(final boolean rootOnly, final int flag) {
        if (this instanceof LayoutContainer) {
            if (rootOnly) {
                if (this.rootMarked) {
                    return this;
                }
            }
            else if (this.dirty && this.hasFlag(flag)) {
                return this;
            }
        }
        final int size = this.children.size();
        for (int i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.elementAt(i)) != null) {
                if (widget.isVisible() && widget instanceof LayoutContainer) {
                    final LayoutContainer layoutContainer2 = (LayoutContainer)widget;
                    if (rootOnly) {
                        if (layoutContainer2.rootMarked) {
                            return layoutContainer2;
                        }
                    }
                    else if (layoutContainer2.dirty && layoutContainer2.hasFlag(flag)) {
                        return layoutContainer2;
                    }
                    final LayoutContainer layoutContainer4;
                    // A nested container that does not match is searched fully before its later
                    // siblings are checked.
                    if ((layoutContainer4 = layoutContainer2.findContainer(rootOnly, flag)) != null) {
                        return layoutContainer4;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a new container from the bounds array and lets Widget copy its part. Container state
     * and children are then copied.
     */
    public Widget copy() {
        final LayoutContainer layoutContainer;
        super.setCopyTarget(layoutContainer = new LayoutContainer(this.getBoundsArray()));
        this.copyStateTo(layoutContainer);
        return layoutContainer;
    }

    /**
     * The scroll bar and children are copied with copy(), and layoutParams through
     * MathUtil.copyArray, so the copy gets its own parameter array. addChild makes the new
     * container the parent of each copied child.
     */
    protected final void copyStateTo(final LayoutContainer layoutContainer) {
        layoutContainer.firstIndex = this.firstIndex;
        layoutContainer.lastIndex = this.lastIndex;
        if (this.scrollBar != null) {
            layoutContainer.setScrollBar((GaugeItem)this.scrollBar.copy());
        }
        layoutContainer.reversed = this.reversed;
        layoutContainer.layoutParams = MathUtil.copyArray(this.layoutParams);
        layoutContainer.overflowed = this.overflowed;
        layoutContainer.dirty = this.dirty;
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            layoutContainer.addChild(((Widget)this.children.elementAt(i)).copy());
        }
    }

    /**
     * Acts only when there is a scroll range. value goes back to 0, and the first child is passed
     * to ensureVisible as the reference.
     */
    public final void resetScroll(final Widget widget) {
        if (this.scrollBar != null && this.scrollBar.baseValue > 0) {
            this.scrollBar.value = 0;
            if (this.children.size() <= 0) {
                return;
            }
            this.ensureVisible((Widget)this.children.elementAt(0), widget);
        }
    }

    /**
     * Scrolls so that the target widget2 comes into view relative to the reference widget. It acts
     * only when widget2 is locked or straddles the inner top or bottom edge. The first child
     * scrolls back by the full scroll-bar value. The last child is aligned to the lower of the
     * inner bottom and the last visible child's bottom. Other targets are aligned to an edge
     * depending on whether they lie above or below the reference. Any exception, such as elementAt
     * with firstIndex -1, ends the call with no shift.
     */
    public final void ensureVisible(final Widget widget, final Widget widget2) {
        if (widget == widget2) {
            return;
        }
        if (widget2 == null) {
            return;
        }
        try {
            final int top = this.bounds[9];
            final int bottom = this.bounds[5] - this.bounds[11];
            boolean b = false;
            // b becomes true when the target crosses the inner top edge or the inner bottom edge.
            if (widget2.bounds[3] < top && widget2.bounds[3] + widget2.bounds[5] > top) {
                b = true;
            }
            if (!b && widget2.bounds[3] < bottom && widget2.bounds[3] + widget2.bounds[5] > bottom) {
                b = true;
            }
            if (widget2.isLocked() || b) {
                int offset = 0;
                final Widget widget4 = (Widget)this.children.elementAt(this.firstIndex);
                final Widget widget5 = (Widget)this.children.elementAt(this.lastIndex);
                if (this.children.elementAt(0) != widget2) {
                    if (widget2 == this.children.elementAt(this.children.size() - 1)) {
                        offset = Math.min(widget5.bounds[3] + widget5.bounds[5], bottom) - (widget2.bounds[3] + widget2.bounds[5]);
                    }
                    else if (widget2.bounds[3] < widget.bounds[3]) {
                        if (widget.isLocked()) {
                            if (widget2.bounds[3] < widget.bounds[3]) {
                                offset = widget4.bounds[3] + widget4.bounds[5] - widget2.bounds[3];
                            }
                        }
                        else if (b) {
                            // A target above the reference that crosses an edge moves down until
                            // its top meets the inner top.
                            offset = top - widget2.bounds[3];
                        }
                        else {
                            offset = Math.max(widget4.bounds[3], top) - widget2.bounds[3];
                        }
                    }
                    else if (widget.isLocked()) {
                        if (widget2.bounds[3] > widget.bounds[3]) {
                            offset = -widget.bounds[3] + widget4.bounds[3];
                        }
                    }
                    else if (b) {
                        // A target below the reference that crosses an edge moves up until its
                        // bottom meets the inner bottom.
                        offset = bottom - (widget2.bounds[3] + widget2.bounds[5]);
                    }
                    else {
                        offset = Math.min(widget5.bounds[3] + widget5.bounds[5], bottom) - (widget2.bounds[3] + widget2.bounds[5]);
                    }
                }
                else if (this.scrollBar != null) {
                    // value is how far the content has scrolled, so shifting by it returns to the
                    // top.
                    offset = this.scrollBar.value;
                }
                this.shiftChildren(0, offset);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Keeps absolute coordinates and the scroll bar in step with the new position and size.
     */
    public void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);
        this.updateBounds();
        this.layoutScrollBar();
    }

    /**
     * Places the bar at its preferred width and the full container height: at the right edge for
     * alignment 2, centered for 1, and at x 0 otherwise. Example: width 240, a bar 8 wide and
     * alignment 2 give x 232.
     */
    private void layoutScrollBar() {
        if (this.scrollBar == null) {
            return;
        }
        int scrollX = 0;
        switch (this.scrollBar.alignment) {
            case 2: {
                scrollX = this.bounds[4] - this.scrollBar.getPreferredWidth();
                break;
            }
            case 1: {
                scrollX = (this.bounds[4] - this.scrollBar.getPreferredWidth()) / 2;
                break;
            }
        }
        this.scrollBar.setBounds(scrollX, 0, this.scrollBar.getPreferredWidth(), this.bounds[5]);
    }

    /**
     * Creates the monitor used while an auto-sized column sets its content size.
     */
    public static void cinitclone() {
        LayoutContainer.lock = new Object();
    }

    /**
     * Drops the shared monitor; it pairs with cinitclone.
     */
    public static void clears() {
        LayoutContainer.lock = null;
    }
}
