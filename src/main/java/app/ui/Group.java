/*
 * A container widget that keeps child widgets in order, places them by the mode in layoutParams[0]
 * and scrolls them when they overflow. The modes are a row, a column, five border slots, a grid
 * with fixed counts and a grid with fixed cell size. doLayout runs layoutChildren, which sets
 * positions and sizes and recurses into nested groups, and then refresh, which applies the
 * alignment in layoutParams[3] to those positions. When content overflows, layout stores the
 * largest scroll in scrollBar.offsetX. scrollContent then moves every child, keeps scrollBar.value
 * in range and recomputes firstVisible and lastVisible. Hit tests and focus searches walk the tree
 * depth first, using the absolute positions in stats[6] and stats[7] that updateBounds recomputes.
 */
package app.ui;

import java.util.Vector;

/**
 * Widget that owns an ordered list of children plus an optional scroll bar, and lays them out and
 * scrolls them. Children placed on screen by layout or scrollContent get setEnabled(false), and
 * the hit tests, refreshes and scrollIntoView only act on children whose isEnabled is false. Code
 * that adds children or changes sizes must call doLayout or relayoutAll before hit tests can rely
 * on positions.
 */
public class Group extends Widget
{
    /**
     * Child widgets in layout order. Grid cells, firstVisible, lastVisible and the scroll steps
     * all hold indices into this Vector, so inserting or removing children invalidates those
     * indices until the next layout or scrollContent.
     */
    public Vector children;
    /**
     * Index of the first child in view, or -1 when unknown. The constructor and scrollContent set
     * it to -1, and layout and scrollContent then fill it in. scrollIntoView passes it to
     * elementAt, so a -1 here makes that call throw.
     */
    public int firstVisible;
    /**
     * Index of the last child in view, or -1 when unknown. The column layout briefly holds 65535
     * while it looks for the first child that overflows.
     */
    public int lastVisible;
    /**
     * Optional scroll bar. offsetX holds the largest scroll distance, value holds the current
     * scroll, clamped by scrollContent to 0..offsetX, and length holds the visible extent set by
     * layout.
     */
    ProgressBar scrollBar;
    /**
     * Six layout settings in the order setLayoutParams writes them: mode, horizontal gap, vertical
     * gap, alignment, then two ints read as counts by mode 4 and as cell width and cell height by
     * mode 8. The border mode also reads [1] to [4] as the gaps around its regions.
     */
    public int[] layoutParams;
    /**
     * True when the last layout found more content than fits. hitTestScroll and refreshDescendants
     * only consider the scroll bar while this is set, and adjustScroll does nothing while it is
     * clear.
     */
    public boolean scrolling;
    /**
     * Marks this group as a match for findSelectable when getSelected is false, provided the group
     * also has the requested flag.
     */
    protected boolean wantsFocus;
    /**
     * When set, the column layout tests a child's top edge rather than its bottom edge against the
     * limit, so a child that only partly fits still counts as fitting.
     */
    private boolean reverse;
    /**
     * Marks this group as the match for findSelectable when getSelected is true.
     */
    private boolean armed;
    /**
     * Closeable objects that fireListeners closes in order. The Vector is null until the first
     * addListener call.
     */
    public Vector listeners;
    /**
     * Shared monitor for the column layout's setLocation call. The static initializer creates it
     * through cinitclone, and clears sets it back to null. Synchronizing on null throws
     * NullPointerException, so cinitclone must run again after any clears before a column layout
     * can run.
     */
    private static Object lock;

    /**
     * Creates the list on first use. The same listener can be added more than once, and each entry
     * is then closed separately by fireListeners.
     */
    public final void addListener(Closeable listener) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(listener);
    }

    /**
     * Returns null when no listener was ever added or when the index is outside 0..size-1, so
     * callers need no bounds check.
     */
    public final Object getListener(final int index) {
        if (this.listeners == null) {
            return null;
        }
        if (index < 0 || index >= this.listeners.size()) {
            return null;
        }
        return this.listeners.elementAt(index);
    }

    /**
     * Starts with no children, a visible range of -1 and all six layoutParams at zero. Mode 0 only
     * lays out nested groups and alignment 0 only recurses, so this group places nothing itself
     * until setLayoutParams is called.
     */
    public Group(final int[] stats) {
        super(stats);
        this.children = new Vector();
        this.firstVisible = -1;
        this.lastVisible = -1;
        this.layoutParams = new int[6];
        this.setReady(true);
        this.setState(50);
    }

    /**
     * Empties the group: detachChildren removes every child and, for nested groups, their whole
     * subtrees. Then the scroll bar is reset.
     */
    public final void relayout() {
        this.detachChildren();
        this.updateScrollBar();
    }

    /**
     * Walks from the end so that each removeElement shifts only entries already visited. Passing
     * false leaves each removed nested group's own children attached to it.
     */
    public final void removeAllChildren() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                this.removeChild(child, false);
            }
        }
        this.updateScrollBar();
    }

    private void updateScrollBar() {
        if (this.scrollBar != null) {
            this.scrollBar.reset();
        }
    }

    /**
     * Takes the child out of this list (removeElement drops only the first occurrence) and clears
     * any ScrollList ancestor's selected field that points at it. With addCurrent set and a Group
     * child, the child's subtree is emptied too. The ancestor is looked up before that subtree is
     * detached.
     */
    public final void removeChild(final Widget child, final boolean addCurrent) {
        if (child == null) {
            return;
        }
        this.children.removeElement(child);
        if (addCurrent && child instanceof Group) {
            final Group g = (Group)child;
            final ScrollList list = g.findBeAncestor();
            g.detachChildren();
            if (list != null && list.selected == g) {
                list.selected = null;
            }
        }
        final ScrollList L = child.findBeAncestor();
        if (L != null && L.selected == child) {
            L.selected = null;
        }
    }

    /**
     * Removes every child with addCurrent set, so removal recurses through all nested groups. It
     * walks from the end so removals do not shift entries still to be visited.
     */
    private void detachChildren() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                this.removeChild(child, true);
            }
        }
    }

    /**
     * Returns the first child whose slot matches, or null. The border layout treats a null result
     * as an absent region and skips it.
     */
    private Widget getChildBySlot(final int slot) {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                if (child.slot == slot) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Gets its result from the child's getPrefHeight. In state 52 it takes the child's current
     * getHeight when that is larger. It is then capped at availableW, and an availableW of 0 means
     * no cap. Example: pref 40, current 60 in state 52, availableW 50 gives 50.
     */
    private static int preferredWidth(final Widget child, final int availableW) {
        if (child == null) {
            return 0;
        }
        int w = child.getPrefHeight();
        if (child.getState() == 52 && child.getHeight() > w) {
            w = child.getHeight();
        }
        if (w > availableW && availableW > 0) {
            w = availableW;
        }
        return w;
    }

    /**
     * Same rule as preferredWidth, but built on getPrefWidth and getWidth and capped at
     * availableH. For example, a pref of 30 with availableH 0 stays 30 because 0 means no cap.
     */
    private static int preferredHeight(final Widget child, final int availableH) {
        if (child == null) {
            return 0;
        }
        int h = child.getPrefWidth();
        if (child.getState() == 52 && child.getWidth() > h) {
            h = child.getWidth();
        }
        if (h > availableH && availableH > 0) {
            h = availableH;
        }
        return h;
    }

    /**
     * In mode 8, counts how many cells of width layoutParams[4] fit across. One gap is added to
     * the space so the last cell needs no trailing gap. Example: stats[4] 200, stats[8] and
     * stats[10] 10, gap 4, cell 40 gives (180+4)/44 = 4. Every other mode returns layoutParams[5].
     */
    public final int getColumnCount() {
        if (this.layoutParams[0] == 8) {
            int availableW = super.stats[4] - super.stats[8] - super.stats[10];
            availableW += this.layoutParams[1];
            return availableW / (this.layoutParams[4] + this.layoutParams[1]);
        }
        return this.layoutParams[5];
    }

    /**
     * Places children row by row into equal cells. rowsPerPage is the number of cells across each
     * row and columnsPerRow is the number of rows shown at once. Then decides whether the grid
     * scrolls and sets each child's enabled state and the visible range.
     */
    private void layoutGrid(final int startX, final int startY, final int availableW, final int availableH, final int cellWidth, final int cellHeight, final int columnsPerRow, final int rowsPerPage) {
        // Centres the grid block in the space left over. Example: availableW 200, gap 4, cell 44,
        // 4 across gives 4*48 = 192, so the block starts 4 to the right.
        int sx = startX + (availableW - (this.layoutParams[1] + cellWidth) * rowsPerPage) / 2;
        int sy = startY + (availableH - (this.layoutParams[2] + cellHeight) * columnsPerRow) / 2;
        int itemCount = this.children.size();
        // Rounds the row count up. Example: 10 items at 4 per row gives 2 full rows plus a
        // remainder, so 3 rows.
        int rows = itemCount / rowsPerPage;
        if (itemCount % rowsPerPage > 0) {
            ++rows;
        }
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < rowsPerPage; ++j) {
                final int ndx = i * rowsPerPage + j;
                // Only the last row can be short, so cells past the final item are skipped.
                if (ndx <= itemCount - 1) {
                    // The half gap added to each coordinate splits the gap evenly on both sides of
                    // the cell.
                    final int x = (this.layoutParams[1] + cellWidth) * j + sx + this.layoutParams[1] / 2;
                    final int y = (this.layoutParams[2] + cellHeight) * i + sy + this.layoutParams[2] / 2;
                    final Widget child = (Widget)this.children.elementAt(ndx);
                    // Ready children fill their cell. Other children keep their own size from
                    // stats[4] and stats[5] and are centred in the cell.
                    if (child.isReady()) {
                        child.setGeometry(x, y, cellWidth, cellHeight);
                    }
                    else {
                        child.setGeometry(x + (cellWidth - child.stats[4]) / 2, y + (cellHeight - child.stats[5]) / 2, child.stats[4], child.stats[5]);
                    }
                }
            }
        }
        final int total = this.children.size();
        final int visible = columnsPerRow * rowsPerPage;
        // Scrolls when the cells shown per page are fewer than the children. extraA, which is also
        // copied to offsetX, is the height of the hidden rows. Example: 3 rows, 2 shown, row pitch
        // 48 gives 48, and the bar's length is 2*48 = 96.
        if (visible < total) {
            this.scrolling = true;
            super.extraA = (rows - columnsPerRow) * (this.layoutParams[2] + cellHeight);
            if (this.scrollBar != null) {
                this.scrollBar.offsetX = super.extraA;
                this.scrollBar.length = columnsPerRow * (this.layoutParams[2] + cellHeight);
            }
            this.firstVisible = 0;
            this.lastVisible = visible - 1;
            for (int k = 0; k < total; ++k) {
                final Widget child2 = (Widget)this.children.elementAt(k);
                // Children on the first page get false and later ones get true. scrollContent uses
                // the same convention for children inside and outside the view.
                child2.setEnabled(k >= visible);
            }
        }
        else {
            // Everything fits, so the scroll offset is cleared and every child gets false.
            this.scrolling = false;
            if (this.scrollBar != null) {
                this.scrollBar.offsetX = 0;
            }
            this.firstVisible = 0;
            this.lastVisible = total - 1;
            for (int k = 0; k < total; ++k) {
                final Widget child2 = (Widget)this.children.elementAt(k);
                child2.setEnabled(false);
            }
        }
    }

    /**
     * Places this group's children by layoutParams[0]. Each mode lays out visible nested groups
     * before measuring them, so their preferred sizes are current. Modes other than 0, 1, 2, 4, 8
     * and 17 change nothing.
     */
    private void layoutChildren() {
        switch (this.layoutParams[0]) {
            // Mode 0 leaves positions alone and only recurses into nested groups that are not
            // hidden.
            case 0: {
                for (int size = this.children.size(), i = 0; i < size; ++i) {
                    final Widget child = (Widget)this.children.elementAt(i);
                    if (child != null && !child.isHidden() && child instanceof Group) {
                        ((Group)child).layoutChildren();
                    }
                }
                break;
            }
            // Row mode: each shown child is placed at the top inset. Its width comes from
            // preferredHeight and its height from preferredWidth, both uncapped because of the 0.
            // The x position then advances by that width plus the horizontal gap, and ch keeps the
            // tallest child.
            case 1: {
                final int size = this.children.size();
                int cx = super.stats[8];
                int ch = 0;
                for (int j = 0; j < size; ++j) {
                    final Widget child2 = (Widget)this.children.elementAt(j);
                    if (!child2.isHidden()) {
                        if (child2 instanceof Group) {
                            ((Group)child2).layoutChildren();
                        }
                        final int w = preferredHeight(child2, 0);
                        final int h = preferredWidth(child2, 0);
                        child2.setGeometry(cx, super.stats[9], w, h);
                        cx += this.layoutParams[1] + w;
                        if (h > ch) {
                            ch = h;
                        }
                    }
                }
                // Only a ready group resizes itself to its content. The trailing gap is removed,
                // getPrefWidth and getPrefHeight act as floors and getMinWidth and getMinHeight as
                // ceilings. Example: three 30-wide children, gap 5 and insets of 2 give cx 107 and
                // a width of 104 before clamping.
                if (this.isReady()) {
                    int width = cx + super.stats[10] - this.layoutParams[1];
                    int height = super.stats[9] + ch + super.stats[11];
                    if (width < this.getPrefWidth()) {
                        width = this.getPrefWidth();
                    }
                    else if (width > this.getMinWidth()) {
                        width = this.getMinWidth();
                    }
                    if (height < this.getPrefHeight()) {
                        height = this.getPrefHeight();
                    }
                    else if (height > this.getMinHeight()) {
                        height = this.getMinHeight();
                    }
                    // The clamped size is stored with both setLocation and setPrefSize, so an
                    // enclosing layout measures this group at this size.
                    this.setLocation(width, height);
                    this.setPrefSize(width, height);
                    break;
                }
                break;
            }
            // Column mode: stacks shown children from the top inset and watches for the first
            // child that crosses getMinHeight minus stats[11]. That child fixes scrollStart, and
            // from then on every child gets setEnabled(true).
            case 2: {
                final int size = this.children.size();
                int cy = super.stats[9];
                int maxWidth = 0;
                int scrollStart = 0;
                final int vGap = this.layoutParams[2];
                // 65535 marks the visible range as not yet determined
                this.firstVisible = 65535;
                this.lastVisible = 65535;
                int overflow = 0;
                int index = 0;
                while (index < size) {
                    final Widget child2 = (Widget)this.children.elementAt(index);
                    // Every child is first marked as in view, and only the children after the
                    // overflow point are switched below.
                    child2.setEnabled(false);
                    if (child2.isHidden()) {
                        ++index;
                        continue;
                    }
                    if (child2 instanceof Group) {
                        ((Group)child2).layoutChildren();
                    }
                    final int w = preferredHeight(child2, 0);
                    final int h = preferredWidth(child2, 0);
                    child2.setGeometry(super.stats[8], cy, w, h);
                    // The overflow test only runs until scrollStart is found. overflow never
                    // resets, so every later child counts as beyond the view.
                    if (scrollStart == 0) {
                        if (this.reverse) {
                            if (cy > this.getMinHeight() - super.stats[11]) {
                                overflow = 1;
                            }
                        }
                        else if (cy + h > this.getMinHeight() - super.stats[11]) {
                            overflow = 1;
                        }
                    }
                    if (overflow == 1) {
                        child2.setEnabled(true);
                    }
                    // Handles only the first overflowing child: lastVisible becomes the index
                    // before it, and its top becomes the scroll start.
                    if (overflow == 1 && scrollStart == 0) {
                        if (this.firstVisible == 65535) {
                            this.firstVisible = 0;
                        }
                        if (this.lastVisible == 65535) {
                            this.lastVisible = index - 1;
                        }
                        scrollStart = cy;
                        // When the preferred and minimum heights are equal and the overflowing
                        // child starts above the limit, the child stays in view and scrolling
                        // starts at the limit. Example: both 100, stats[11] 4, a child at cy 90
                        // with height 20 gives 110 > 96, and 90 < 96, so scrollStart is 96.
                        if (this.getPrefHeight() == this.getMinHeight() && cy < this.getPrefHeight() - super.stats[11]) {
                            child2.setEnabled(false);
                            scrollStart = this.getPrefHeight() - super.stats[11];
                        }
                    }
                    cy += vGap + h;
                    if (w > maxWidth) {
                        maxWidth = w;
                    }
                    ++index;
                }
                // Without overflow, the sentinels resolve to the whole list, from 0 to size-1.
                if (this.firstVisible == 65535) {
                    this.firstVisible = 0;
                }
                if (this.lastVisible == 65535) {
                    this.lastVisible = size - 1;
                }
                // The full stacked height, with the trailing gap removed and the bottom inset
                // added.
                super.contentHeight = cy - vGap + super.stats[11];
                // extraA, and through it offsetX, is the content below the scroll start. Example:
                // stacking ended at cy 300 and scrollStart is 96, giving 204 px of scroll.
                if (scrollStart > 0) {
                    this.scrolling = true;
                    super.extraA = cy - scrollStart;
                    if (this.scrollBar != null) {
                        this.scrollBar.offsetX = super.extraA;
                        this.scrollBar.length = scrollStart;
                    }
                    // Sizing continues with the visible height instead of the full content height.
                    cy = scrollStart;
                }
                else {
                    this.scrolling = false;
                }
                if (this.isReady()) {
                    int height = cy - vGap;
                    int width = super.stats[8] + maxWidth + super.stats[10];
                    if (width < this.getPrefWidth()) {
                        width = this.getPrefWidth();
                    }
                    else if (width > this.getMinWidth()) {
                        width = this.getMinWidth();
                    }
                    // The height excludes stats[11] here, and the limits are checked with
                    // stats[11] added back. getMinHeight acts as the ceiling and getPrefHeight as
                    // the floor.
                    if (super.stats[11] + height > this.getMinHeight()) {
                        height = this.getMinHeight() - super.stats[11];
                    }
                    else if (super.stats[11] + height < this.getPrefHeight()) {
                        height = this.getPrefHeight() - super.stats[11];
                    }
                    // The only place the shared static lock is taken.
                    synchronized (lock) {
                        this.setLocation(width, super.stats[11] + height);
                    }
                    this.setPrefSize(width, super.stats[11] + height);
                }
                break;
            }
            case 17: {
                // border layout: slots 0..4 are north, south, west, east and center
                int cx = super.stats[8];
                int cy = super.stats[9];
                int width2 = super.stats[4] - super.stats[8] - super.stats[10];
                int height2 = super.stats[5] - super.stats[9] - super.stats[11];
                final Widget north = this.getChildBySlot(0);
                final Widget south = this.getChildBySlot(1);
                final Widget west = this.getChildBySlot(2);
                final Widget east = this.getChildBySlot(3);
                final Widget center = this.getChildBySlot(4);
                if (north != null) {
                    // Writing the full width into the region's stats[4] before its nested layout
                    // lets that layout size itself to the full width.
                    north.stats[4] = width2;
                    if (north instanceof Group && !north.isHidden()) {
                        ((Group)north).layoutChildren();
                    }
                    final int h2 = preferredWidth(north, height2);
                    north.setGeometry(cx, cy, width2, h2);
                    // North and south take their height from stats[5] after setGeometry. They
                    // subtract the gaps in layoutParams[1] and [2], and only north moves the
                    // origin down.
                    cy += north.stats[5] + this.layoutParams[1];
                    height2 = height2 - north.stats[5] - this.layoutParams[1];
                }
                if (south != null) {
                    south.stats[4] = width2;
                    if (south instanceof Group && !south.isHidden()) {
                        ((Group)south).layoutChildren();
                    }
                    final int h2 = preferredWidth(south, height2);
                    // Pinned to the bottom edge, inside the bottom inset.
                    south.setGeometry(cx, super.stats[5] - h2 - super.stats[11], width2, h2);
                    height2 = height2 - south.stats[5] - this.layoutParams[2];
                }
                if (west != null) {
                    if (west instanceof Group && !west.isHidden()) {
                        ((Group)west).layoutChildren();
                    }
                    // Width is capped by the space left. When no height remains, the region's own
                    // preferred height is used instead.
                    final int w2 = preferredHeight(west, width2);
                    if (height2 == 0) {
                        height2 = preferredWidth(west, height2);
                    }
                    west.setGeometry(cx, cy, w2, height2);
                    // West pushes the origin right by its width plus layoutParams[3]. East only
                    // takes from the width, using layoutParams[4].
                    cx += west.stats[4] + this.layoutParams[3];
                    width2 = width2 - west.stats[4] - this.layoutParams[3];
                }
                if (east != null) {
                    if (east instanceof Group && !east.isHidden()) {
                        ((Group)east).layoutChildren();
                    }
                    final int w2 = preferredHeight(east, width2);
                    if (height2 == 0) {
                        height2 = preferredWidth(east, height2);
                    }
                    // Pinned to the right edge, inside the right inset.
                    east.setGeometry(super.stats[4] - w2 - super.stats[10], cy, w2, height2);
                    width2 = width2 - east.stats[4] - this.layoutParams[4];
                }
                if (center != null) {
                    // The region is placed before its nested layout so that layout sees its final
                    // size. It is placed again afterwards so that the region's bounds are back in
                    // place after that layout runs.
                    center.setGeometry(cx, cy, width2, height2);
                    if (center instanceof Group && !center.isHidden()) {
                        ((Group)center).layoutChildren();
                    }
                    center.setGeometry(cx, cy, width2, height2);
                }
                // Runs only when the regions used up exactly all the width. The preferred width
                // becomes the larger of north's and south's widths and the sum of west, centre and
                // east widths plus both gaps. Example: north 100 and 20+50+20+4 = 94 give 100.
                if (width2 == 0) {
                    int localMinW = 0;
                    if (north != null) {
                        localMinW = north.stats[4];
                    }
                    if (south != null && localMinW < south.stats[4]) {
                        localMinW = south.stats[4];
                    }
                    int macw = this.layoutParams[3] + this.layoutParams[4];
                    if (west != null) {
                        macw += west.stats[4];
                    }
                    if (east != null) {
                        macw += east.stats[4];
                    }
                    if (center != null) {
                        macw += center.stats[4];
                    }
                    if (localMinW < macw) {
                        localMinW = macw;
                    }
                    this.setPrefWidth(localMinW);
                }
                // The same measure for height when it ran out exactly. It takes the tallest of
                // west, east and centre, then adds the north and south heights and gaps [1] and
                // [2].
                if (height2 == 0) {
                    int localMinH = 0;
                    if (west != null) {
                        localMinH = west.stats[5];
                    }
                    if (east != null && localMinH < east.stats[5]) {
                        localMinH = east.stats[5];
                    }
                    if (center != null && localMinH < center.stats[5]) {
                        localMinH = center.stats[5];
                    }
                    localMinH += this.layoutParams[1] + this.layoutParams[2];
                    if (north != null) {
                        localMinH += north.stats[5];
                    }
                    if (south != null) {
                        localMinH += south.stats[5];
                    }
                    this.setPrefHeight(localMinH);
                    break;
                }
                break;
            }
            case 4: {
                final int columnsPerRow = this.layoutParams[4];
                final int rowsPerPage = this.layoutParams[5];
                final int hGap = this.layoutParams[1];
                final int vGap = this.layoutParams[2];
                // Both counts must be positive, which also keeps the divisions below from dividing
                // by zero.
                if (columnsPerRow > 0 && rowsPerPage > 0) {
                    final int availableW2 = super.stats[4] - super.stats[8] - super.stats[10];
                    // Splits the width into layoutParams[5] cells with one gap fewer. Example:
                    // width 196, gap 4, 4 cells gives 200/4-4 = 46, and 4*46 + 3*4 = 196.
                    final int cellWidth = (hGap + availableW2) / rowsPerPage - hGap;
                    final int availableH2 = super.stats[5] - super.stats[9] - super.stats[11];
                    final int cellHeight = (vGap + availableH2) / columnsPerRow - vGap;
                    this.layoutGrid(super.stats[8], super.stats[9], availableW2, availableH2, cellWidth, cellHeight, columnsPerRow, rowsPerPage);
                }
                break;
            }
            case 8: {
                final int cellWidth = this.layoutParams[4];
                final int cellHeight = this.layoutParams[5];
                final int hGap = this.layoutParams[1];
                final int vGap = this.layoutParams[2];
                final int availableW2 = super.stats[4] - super.stats[8] - super.stats[10];
                // Counts the fixed-size cells that fit each way, with one gap fewer than cells.
                // Rows can come out as 0, and layoutGrid then treats every child as beyond the
                // view.
                final int columns = (hGap + availableW2) / (cellWidth + hGap);
                final int availableH2 = super.stats[5] - super.stats[9] - super.stats[11];
                final int rows = (vGap + availableH2) / (cellHeight + vGap);
                if (columns > 0) {
                    // Passes the row count as rows shown and the column count as cells across.
                    this.layoutGrid(super.stats[8], super.stats[9], availableW2, availableH2, cellWidth, cellHeight, rows, columns);
                }
                break;
            }
        }
    }

    /**
     * The alignment pass in refresh moves positions that layoutChildren has just set, so the two
     * must run in this order.
     */
    public final void doLayout() {
        this.layoutChildren();
        this.refresh();
    }

    /**
     * Aligns children by layoutParams[3]. 1024 centres each child vertically and 512 horizontally.
     * 256 stretches children in row and column modes, and 0 only recurses. Any other value leaves
     * the children untouched. Every value still repositions the scroll bar at the end.
     */
    private void refresh() {
        int size = this.children.size();
        switch (this.layoutParams[3]) {
            case 1024: {
                for (int i = 0; i < size; ++i) {
                    final Widget child = (Widget)this.children.elementAt(i);
                    if (child != null && !child.isHidden()) {
                        int middle = super.stats[5] - super.stats[9] - super.stats[11];
                        // Adds half of the unused height to the child's current y. Example: 100 px
                        // of space and a 40 px child gives +30.
                        int y = child.stats[3] + (middle - child.stats[5]) / 2;
                        child.setPosition(child.stats[2], y);
                        if (child instanceof Group) {
                            ((Group)child).refresh();
                        }
                    }
                }
                break;
            }
            case 512: {
                for (int i = 0; i < size; ++i) {
                    final Widget child = (Widget)this.children.elementAt(i);
                    if (child != null && !child.isHidden()) {
                        int middle = super.stats[4] - super.stats[8] - super.stats[10];
                        // Adds half of the unused width to the child's current x. Called twice, it
                        // would shift the child twice.
                        int x = child.stats[2] + (middle - child.stats[4]) / 2;
                        child.setPosition(x, child.stats[3]);
                        if (child instanceof Group) {
                            ((Group)child).refresh();
                        }
                    }
                }
                break;
            }
            case 256: {
                int width = 0;
                if (this.layoutParams[0] == 1 && size > 0) {
                    // Equal share of the width per child in a row. An empty row keeps width 0.
                    width = (super.stats[4] - super.stats[8] - super.stats[10] - (size - 1) * this.layoutParams[1]) / size;
                }
                for (int i = 0; i < size; ++i) {
                    final Widget child = (Widget)this.children.elementAt(i);
                    if (child != null && !child.isHidden()) {
                        if (this.layoutParams[0] == 2) {
                            // Column mode: each child stretches to the full inner width and keeps
                            // its position and height.
                            child.setGeometry(child.stats[2], child.stats[3], super.stats[4] - super.stats[8] - super.stats[10], child.stats[5]);
                        }
                        else if (this.layoutParams[0] == 1) {
                            int pw = width;
                            int px = super.stats[8] + (this.layoutParams[1] + width) * i;
                            // Children that are not ready keep their own width and are centred in
                            // their share.
                            if (!child.isReady()) {
                                pw = child.stats[4];
                                px += (width - pw) / 2;
                            }
                            child.setGeometry(px, child.stats[3], pw, child.stats[5]);
                        }
                        if (child instanceof Group) {
                            ((Group)child).refresh();
                        }
                    }
                }
                break;
            }
            case 0: {
                for (int i = 0; i < size; ++i) {
                    final Widget child = (Widget)this.children.elementAt(i);
                    if (child != null && !child.isHidden()) {
                        if (child instanceof Group) {
                            ((Group)child).refresh();
                        }
                    }
                }
                break;
            }
        }
        // Runs for every alignment value, so the scroll bar follows this group's current size.
        this.updateScrollBarBounds();
    }

    /**
     * Steps back one child. dy is the gap between the tops of the first visible child and the one
     * before it. When that earlier child is index 0, the old child's height is added as well.
     * scrollContent then clamps the move by the scroll range.
     */
    public void scrollBackward() {
        if (this.firstVisible <= -1 || this.firstVisible <= 0) {
            return;
        }
        final Widget old = (Widget)this.children.elementAt(this.firstVisible);
        Widget nw = (Widget)this.children.elementAt(this.firstVisible - 1);
        int dy = old.stats[3] - nw.stats[3];
        if (this.firstVisible - 1 == 0) {
            dy += old.getHeight();
        }
        this.scrollContent(0, dy);
    }

    /**
     * Steps forward one child. dy is negative and brings the next child up. When that child is the
     * last one, its height is also subtracted so that its whole extent comes into view.
     */
    public void scrollForward() {
        if (this.lastVisible <= -1 || this.lastVisible + 1 >= this.children.size()) {
            return;
        }
        final Widget ow = (Widget)this.children.elementAt(this.lastVisible);
        final Widget nw = (Widget)this.children.elementAt(this.lastVisible + 1);
        int dy = ow.stats[3] - nw.stats[3];
        if (this.lastVisible + 1 == this.children.size() - 1) {
            dy -= nw.getHeight();
        }
        this.scrollContent(0, dy);
    }

    /**
     * Scrolls only when the last layout found overflow and a scroll bar exists. The move is always
     * vertical.
     */
    public void adjustScroll(final int dx, int dy) {
        if (!this.scrolling) {
            return;
        }
        if (this.scrollBar == null) {
            return;
        }
        this.scrollContent(0, dy);
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onKeyPressed(final int keyCode) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    /**
     * Calls the Refreshable refresh through the cast, not the private alignment refresh, and then
     * walks the children.
     */
    public final void refreshAll() {
        if (this instanceof Refreshable) {
            ((Refreshable)this).refresh();
        }
        this.refreshChildren();
    }

    /**
     * Only descends into children that are focusable and whose isEnabled is false, the state
     * layout gives children in view.
     */
    private void refreshChildren() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (!child.isEnabled() && child.isFocusable()) {
                if (child instanceof Refreshable) {
                    ((Refreshable)child).refresh();
                }
                if (child instanceof Group) {
                    ((Group)child).refreshChildren();
                }
            }
        }
    }

    /**
     * Closes every non-null listener in list order. The list is kept, so each later call closes
     * them again.
     */
    private void fireListeners() {
        if (this.listeners == null) {
            return;
        }
        for (int i = 0; i < this.listeners.size(); ++i) {
            final Closeable l = (Closeable)this.listeners.elementAt(i);
            if (l != null) {
                l.close();
            }
        }
    }

    /**
     * Updates this group, then its descendants, and fires this group's listeners last.
     */
    public final void refreshAndNotify() {
        if (this instanceof Paintable) {
            ((Paintable)this).update();
        }
        this.refreshDescendants();
        this.fireListeners();
    }

    /**
     * Uses the same filter as refreshChildren. A nested group fires its own listeners right after
     * its subtree is updated. The scroll bar is updated only while this group scrolls.
     */
    private void refreshDescendants() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (!child.isEnabled() && child.isFocusable()) {
                if (child instanceof Paintable) {
                    ((Paintable)child).update();
                }
                if (child instanceof Group) {
                    final Group g = (Group)child;
                    g.refreshDescendants();
                    g.fireListeners();
                }
            }
        }
        if (this.scrollBar != null && this.scrolling && this.scrollBar instanceof Paintable) {
            this.scrollBar.update();
        }
    }

    /**
     * Matches by identity, not equals, and returns -1 when the widget is not a direct child.
     */
    public final int indexOfChild(final Widget child) {
        for (int i = 0; i < this.children.size(); ++i) {
            final Widget element = (Widget)this.children.elementAt(i);
            if (element != null && element == child) {
                return i;
            }
        }
        return -1;
    }

    public final Widget getChild(final int index) {
        if (index >= 0 && index < this.children.size()) {
            return (Widget)this.children.elementAt(index);
        }
        return null;
    }

    /**
     * Returns the first child whose getIndex equals kind, or null. addItems sets that index from
     * its types array.
     */
    public final Widget getChildByKind(final int kind) {
        if (this.children != null || this.children.size() > 0) {
            for (int i = 0; i < this.children.size(); ++i) {
                final Widget child = (Widget)this.children.elementAt(i);
                if (child != null && child.getIndex() == kind) {
                    return child;
                }
            }
        }
        return null;
    }

    public final int getChildCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }

    public final ProgressBar getScrollBar() {
        return this.scrollBar;
    }

    /**
     * Sets the parent link that the widget's own position lookups depend on. A null element is
     * ignored, and Vector throws for an index outside 0..size.
     */
    public final void insertChild(final Widget element, final int index) {
        if (element == null) {
            return;
        }
        this.children.insertElementAt(element, index);
        element.parent = this;
    }

    public final void addChild(final Widget element) {
        if (element == null) {
            return;
        }
        this.children.addElement(element);
        element.parent = this;
    }

    /**
     * Takes ownership by setting the bar's parent. Passing null removes scrolling from hit tests
     * and layout updates.
     */
    public final void setScrollBar(final ProgressBar scrollBar) {
        this.scrollBar = scrollBar;
        if (this.scrollBar != null) {
            this.scrollBar.parent = this;
        }
    }

    /**
     * Adds count copies of the template item. Copy i takes labels[i], the position pair coords[2i]
     * and coords[2i+1], and types[i] as its index, when those entries exist. Example: i = 2 uses
     * coords[4] and coords[5], so coords needs length 6. Each copy is also registered with the
     * screen when one is given.
     */
    public final void addItems(final MenuScreen screen, final Widget item, final int count, final int[] coords, final String[] labels, final int[] types) {
        if (item == null || coords == null || labels == null || types == null) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            Widget child = item.copy();
            if (child instanceof Label) {
                final Label l = (Label)child;
                // Text is blanked first so that copies past the end of labels do not keep the
                // template's text.
                l.setText("");
                if (i < labels.length) {
                    l.setText(labels[i]);
                }
            }
            else if (child instanceof PagedTextView) {
                final PagedTextView l2 = (PagedTextView)child;
                l2.setPrimaryText("");
                if (i < labels.length) {
                    l2.setPrimaryText(labels[i]);
                }
            }
            if ((i << 1) + 1 < coords.length) {
                child.setPosition(coords[i << 1], coords[(i << 1) + 1]);
            }
            if (i < types.length) {
                child.setIndex(types[i]);
            }
            this.addChild(child);
            if (screen != null) {
                screen.addWidget(child);
            }
        }
    }

    /**
     * True only while scrolling and when the bar has a bit of flagMask. The bar's box is offset in
     * x by its stats[17].
     */
    private boolean hitTestScroll(final int flagMask, final int x, final int y) {
        return this.scrolling && this.scrollBar != null && this.scrollBar.hasFlag(flagMask) && Util.contains(this.scrollBar.stats[6] + this.scrollBar.stats[17], this.scrollBar.stats[7], this.scrollBar.stats[4], this.scrollBar.stats[5], x, y);
    }

    /**
     * Checks the scroll bar first, then this group's own box when it has flag 64, and only then
     * its children in order. A group with flag 64 therefore takes hits inside its box before its
     * children can. Leaf children must have flag 64, be focusable and have isEnabled false.
     */
    public final Widget findComponentAt(final int cx, final int cy) {
        if (!this.isFocusable()) {
            return null;
        }
        if (!this.isEnabled()) {
            return null;
        }
        if (this.hitTestScroll(64, cx, cy)) {
            return this.scrollBar;
        }
        if (this.hasFlag(64) && Util.contains(super.stats[6], super.stats[7], super.stats[4], super.stats[5], cx, cy)) {
            return this;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                if (child instanceof Group) {
                    final Group group = (Group)child;
                    final Widget hitChild = group.findComponentAt(cx, cy);
                    if (hitChild != null) {
                        return hitChild;
                    }
                }
                else if (child.hasFlag(64) && child.isFocusable() && !child.isEnabled() && Util.contains(child.stats[6], child.stats[7], child.stats[4], child.stats[5], cx, cy)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Hit test for widgets with flag 4096.
     */
    public final Widget findTouchTarget(final int cx, final int cy) {
        return this.findChildAt(cx, cy, 4096);
    }

    /**
     * Hit test for widgets with flag 32.
     */
    public final Widget findClickTarget(final int cx, final int cy) {
        return this.findChildAt(cx, cy, 32);
    }

    /**
     * Unlike findComponentAt, children are checked before this group itself, and isDirty must be
     * true for a leaf or this group to match. Nested groups are searched depth first, and the
     * first match in list order wins.
     */
    private Widget findChildAt(final int cx, final int cy, final int modifier) {
        if (!this.isFocusable()) {
            return null;
        }
        if (!this.isEnabled()) {
            return null;
        }
        if (this.hitTestScroll(modifier, cx, cy)) {
            return this.scrollBar;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                if (child instanceof Group) {
                    final Group g = (Group)child;
                    final Widget res = g.findChildAt(cx, cy, modifier);
                    if (res != null) {
                        return res;
                    }
                }
                else if (child.isDirty() && child.hasFlag(modifier) && child.isFocusable() && !child.isEnabled() && Util.contains(child.stats[6], child.stats[7], child.stats[4], child.stats[5], cx, cy)) {
                    return child;
                }
            }
        }
        if (this.isDirty() && this.hasFlag(modifier) && Util.contains(super.stats[6], super.stats[7], super.stats[4], super.stats[5], cx, cy)) {
            return this;
        }
        return null;
    }

    /**
     * Moves every child by dx and dy, keeping scrollBar.value in 0..offsetX. With value 10 and
     * offsetX 50: dy -20 gives value 30, dy +15 stops at value 0 with dy 10, and dy -50 stops at
     * value 50 with dy -40. It then recomputes which children are in view and the absolute bounds.
     */
    public final void scrollContent(int dx, int dy) {
        this.firstVisible = -1;
        this.lastVisible = -1;
        if (this.scrollBar != null) {
            if (this.scrollBar.value - dy <= this.scrollBar.offsetX) {
                final int oldval = this.scrollBar.value;
                this.scrollBar.value -= dy;
                if (this.scrollBar.value < 0) {
                    this.scrollBar.value = 0;
                    dy = oldval;
                }
            }
            else {
                dy = this.scrollBar.value - this.scrollBar.offsetX;
                this.scrollBar.value = this.scrollBar.offsetX;
            }
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                child.setPosition(child.stats[2] + dx, child.stats[3] + dy);
                // Compares the child's box with this group's inner area inside stats[8] to
                // stats[11], both in local coordinates.
                final boolean intersects = Util.intersects(super.stats[8], super.stats[9], super.stats[4] - super.stats[8] - super.stats[10], super.stats[5] - super.stats[9] - super.stats[11], child.stats[2], child.stats[3], child.stats[4], child.stats[5]);
                if (intersects) {
                    child.setEnabled(false);
                    if (this.firstVisible == -1) {
                        this.firstVisible = i;
                    }
                    // The last child closes the range when it is still in view.
                    if (i == size - 1 && this.lastVisible == -1) {
                        this.lastVisible = i;
                    }
                }
                else {
                    child.setEnabled(true);
                    // The first child out of view after a run in view ends the range at the child
                    // before it.
                    if (this.lastVisible == -1 && this.firstVisible != -1) {
                        this.lastVisible = i - 1;
                    }
                }
            }
        }
        this.updateBounds();
    }

    /**
     * Absolute bounds are refreshed first so that layout and alignment start from current
     * positions.
     */
    public final void relayoutAll() {
        this.updateBounds();
        this.doLayout();
    }

    /**
     * Recomputes each descendant's absolute position into stats[6] and stats[7], which every hit
     * test reads. Scroll bars of nested groups are updated here, and this group's own bar is
     * handled by its parent's pass.
     */
    public final void updateBounds() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null) {
                child.stats[6] = child.totalX();
                child.stats[7] = child.totalY();
                if (child instanceof Group) {
                    final Group group = (Group)child;
                    group.updateBounds();
                    if (group.scrollBar != null) {
                        group.scrollBar.stats[6] = group.scrollBar.totalX();
                        group.scrollBar.stats[7] = group.scrollBar.totalY();
                    }
                }
            }
        }
    }

    /**
     * Writes the six values in the index order that layout and refresh read.
     */
    public final void setLayoutParams(final int type, final int hGap, final int vGap, final int alignment, final int columns, final int rows) {
        this.layoutParams[0] = type;
        this.layoutParams[1] = hGap;
        this.layoutParams[2] = vGap;
        this.layoutParams[3] = alignment;
        this.layoutParams[4] = columns;
        this.layoutParams[5] = rows;
    }

    /**
     * After moving, child bounds are refreshed. scrollBar.index picks the bar's x: 1 centres it, 2
     * puts it on the right edge, any other value puts it at 0.
     */
    public final void setPosition(final int x, final int y) {
        super.setPosition(x, y);
        this.updateBounds();
        if (this.scrollBar == null) {
            return;
        }
        int scrollX = 0;
        switch (this.scrollBar.index) {
            case 1: {
                scrollX = (super.stats[4] - this.scrollBar.getPrefWidth()) / 2;
                break;
            }
            case 2: {
                scrollX = super.stats[4] - this.scrollBar.getPrefWidth();
            }
        }
        this.scrollBar.setPosition(scrollX, 0);
    }

    /**
     * Does nothing unless there is a scroll range. It scrolls the first child into view and then
     * forces the stored value to 0.
     */
    public final void scrollToStart(final Widget parent) {
        if (this.scrollBar == null) {
            return;
        }
        if (this.scrollBar.offsetX <= 0) {
            return;
        }
        if (this.children.size() > 0) {
            this.scrollIntoView(parent, (Widget)this.children.elementAt(0));
        }
        this.scrollBar.value = 0;
    }

    /**
     * Works out a vertical shift that brings child into view and applies it through scrollContent.
     * root is the reference widget the shift is measured from. Any exception thrown here, such as
     * elementAt rejecting a firstVisible of -1, abandons the scroll without moving anything.
     */
    public final void scrollIntoView(final Widget root, final Widget child) {
        if (root == child) {
            return;
        }
        if (child == null) {
            return;
        }
        try {
            final int upperLimit = super.stats[9];
            final int lowerLimit = super.stats[5] - super.stats[11];
            boolean isVisible = false;
            // Set when the child crosses the top or the bottom limit of the inner area.
            if (child.stats[3] < upperLimit && child.stats[3] + child.stats[5] > upperLimit) {
                isVisible = true;
            }
            if (!isVisible && child.stats[3] < lowerLimit && child.stats[3] + child.stats[5] > lowerLimit) {
                isVisible = true;
            }
            // A child whose isEnabled is false and that crosses neither limit is already fully in
            // view, so nothing moves.
            if (!child.isEnabled() && !isVisible) {
                return;
            }
            int shift = 0;
            final Widget firstControl = (Widget)this.children.elementAt(this.firstVisible);
            final Widget lastControl = (Widget)this.children.elementAt(this.lastVisible);
            // The first child is brought back by undoing the whole current scroll.
            if (this.children.elementAt(0) == child) {
                if (this.scrollBar != null) {
                    shift = this.scrollBar.value;
                }
            }
            else if (child == this.children.elementAt(this.children.size() - 1)) {
                shift = Math.min(lastControl.stats[3] + lastControl.stats[5], lowerLimit) - (child.stats[3] + child.stats[5]);
            }
            else if (child.stats[3] < root.stats[3]) {
                if (root.isEnabled()) {
                    if (child.stats[3] < root.stats[3]) {
                        shift = firstControl.stats[3] + firstControl.stats[5] - child.stats[3];
                    }
                }
                else if (isVisible) {
                    shift = upperLimit - child.stats[3];
                }
                else {
                    shift = Math.max(firstControl.stats[3], upperLimit) - child.stats[3];
                }
            }
            else if (root.isEnabled()) {
                if (child.stats[3] > root.stats[3]) {
                    shift = -root.stats[3] + firstControl.stats[3];
                }
            }
            else if (isVisible) {
                // A child crossing the bottom is moved so its bottom meets the lower limit.
                shift = lowerLimit - (child.stats[3] + child.stats[5]);
            }
            else {
                shift = Math.min(lastControl.stats[3] + lastControl.stats[5], lowerLimit) - (child.stats[3] + child.stats[5]);
            }
            this.scrollContent(0, shift);
        }
        catch (final Exception e) {}
    }

    /**
     * Keeps the absolute bounds and the scroll bar's geometry in step with the new size.
     */
    public void setGeometry(final int x, final int y, final int width, final int height) {
        super.setGeometry(x, y, width, height);
        this.updateBounds();
        this.updateScrollBarBounds();
    }

    /**
     * Gives the bar its preferred width and this group's full height. Its x follows the same index
     * rule as setPosition.
     */
    private void updateScrollBarBounds() {
        if (this.scrollBar == null) {
            return;
        }
        int scrollX = 0;
        switch (this.scrollBar.index) {
            case 1: {
                scrollX = (super.stats[4] - this.scrollBar.getPrefWidth()) / 2;
                break;
            }
            case 2: {
                scrollX = super.stats[4] - this.scrollBar.getPrefWidth();
            }
        }
        this.scrollBar.setGeometry(scrollX, 0, this.scrollBar.getPrefWidth(), super.stats[5]);
    }

    /**
     * Makes this group a candidate for findSelectable when getSelected is false.
     */
    public final void setWantsFocus(final boolean flag) {
        this.wantsFocus = true;
    }

    public final boolean isWantsFocus() {
        return this.wantsFocus;
    }

    /**
     * Makes findSelectable with getSelected true return this group.
     */
    public final void setArmed(final boolean flag) {
        this.armed = true;
    }

    /**
     * Pre-order search that checks this group and then each focusable nested group, returning the
     * first match. With getSelected true it looks for armed; otherwise it looks for wantsFocus
     * together with the flag. Non-group children are skipped.
     */
    public final Group findSelectable(final boolean getSelected, final int flag) {
        if (this instanceof Group) {
            if (getSelected) {
                if (this.armed) {
                    return this;
                }
            }
            else if (this.wantsFocus && this.hasFlag(flag)) {
                return this;
            }
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final Widget child = (Widget)this.children.elementAt(i);
            if (child != null && child.isFocusable() && child instanceof Group) {
                final Group widget = (Group)child;
                if (getSelected) {
                    if (widget.armed) {
                        return widget;
                    }
                }
                else if (widget.wantsFocus && widget.hasFlag(flag)) {
                    return widget;
                }
                final Group w = widget.findSelectable(getSelected, flag);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new Group from a copy of the stats, then copies the Widget fields and the Group
     * fields onto it. listeners and armed are not carried over.
     */
    public Widget copy() {
        final int[] s = this.copyStats();
        final Group g = new Group(s);
        super.copyTo(g);
        this.copyTo(g);
        return g;
    }

    /**
     * Children and the scroll bar are copied through copy and given the new group as parent.
     * layoutParams gets its own array, so changes to the copy do not reach this group.
     */
    protected final void copyTo(final Group g) {
        g.firstVisible = this.firstVisible;
        g.lastVisible = this.lastVisible;
        if (this.scrollBar != null) {
            g.setScrollBar((ProgressBar)this.scrollBar.copy());
        }
        g.reverse = this.reverse;
        g.layoutParams = Util.copyArray(this.layoutParams);
        g.scrolling = this.scrolling;
        g.wantsFocus = this.wantsFocus;
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            g.addChild(((Widget)this.children.elementAt(i)).copy());
        }
    }

    /**
     * Creates the shared lock used by the column layout.
     */
    public static void cinitclone() {
        lock = new Object();
    }

    /**
     * Drops the shared lock, and cinitclone must run again before a column layout can run.
     */
    public static void clears() {
        lock = null;
    }

    static {
        // Registers the class through Static.regClass, then creates the shared lock.
        Static.regClass(45);
        cinitclone();
    }
}
