/*
 * Arranges child widgets held in a Vector, picking a placement mode from layout[0]: nested-only, a
 * row, a column that can overflow, two grid modes, or a border layout keyed by child id. doLayout
 * first positions and sizes the children with layoutContent, then aligns them by layout[3] with
 * updateChildren, which reads the sizes that layoutContent set. When content overflows, the group
 * records scrollRange, sets the scroll bar's offset and length, and hides children that do not
 * fit. shiftChildren later moves all children, recomputes firstVisible and lastVisible, and
 * refreshes the cached screen positions that the recursive hit tests read. The class also runs
 * refresh and draw passes over the focusable, active, non-gone subtree, and deep-copies the group
 * with its children.
 */
package game3;

import java.util.Vector;

// Widget bounds used here: [2] x, [3] y, [4] width, [5] height,
// [6] and [7] screen position, [8] to [11] left, top, right and bottom insets.
public class LayoutGroup extends Widget {

	// child widgets
	public Vector children = new Vector();

	// indices of the first and last visible child
	public int firstVisible = -1, lastVisible = -1;

	// scroll bar shown while the content overflows
	ProgressBar scrollBar;

	// when set, a column child is hidden only once its top passes the bottom edge
	private boolean reversed;

	// layout parameters: [0] mode, [1] horizontal gap, [2] vertical gap,
	// [3] alignment, [4] and [5] depend on the mode
	public int[] layout = new int[6];
	/**
	 * Set by layoutGrid and by the column mode when the children do not fit; scrollByOffset,
	 * canScrollTo and the scroll bar draw in postUpdateChildren all require it.
	 */
	public boolean overflowing;

	/**
	 * Read by findPrimaryGroup when its fixed argument is false, and copied by copyStateTo.
	 */
	protected boolean fixed;
	/**
	 * Read by findPrimaryGroup when its fixed argument is true.
	 */
	private boolean primary;

	// listeners ticked after each update
	public Vector listeners;

	static {
		Static.regClass(45);
		// Creates sharedLock, which the column layout synchronizes on; after clears() sets it to
		// null, that synchronized block would throw NullPointerException.
		cinitclone();
	}

	/**
	 * The vector is created lazily, so groups without listeners keep null, which getOverlay and
	 * notifyChildListeners treat as empty.
	 */
	public final void addListener(Tickable c) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(c);
	}

	/**
	 * Returns null instead of throwing when there are no listeners or the index is outside
	 * 0..size-1.
	 */
	public final Object getOverlay(int index) {
		if (listeners == null)
			return null;
		if (index < 0 || index >= listeners.size())
			return null;
		return listeners.elementAt(index);
	}

	public LayoutGroup(int[] state) {
		super(state);
		setResizable(true);
		setType(50);
	}

	/**
	 * Empties nested groups too, because detachChildren removes recursively, then clears the
	 * scroll bar state.
	 */
	public final void clearItems() {
		detachChildren();
		refreshScrollBar();
	}

	/**
	 * Walks from the end so each removal leaves the indices still to visit unchanged; removal is
	 * not recursive, so nested groups keep their own children.
	 */
	public final void removeAll() {
		Widget child;

		for (int n = children.size(); n-- > 0;)
			if ((child = (Widget) children.elementAt(n)) != null)
				removeItem(child, false);
		refreshScrollBar();
	}

	private void refreshScrollBar() {
		if (scrollBar != null)
			scrollBar.clearState();
	}

	/**
	 * Null is ignored; for a recursive removal of a group, its children are detached first and the
	 * owner list's selection is cleared if it points at that group. In every case the owner list's
	 * selection is cleared when it is the removed widget, so a list does not stay selected on a
	 * detached item.
	 */
	public final void removeItem(Widget c, boolean recursive) {
		if (c == null)
			return;

		children.removeElement(c);

		if (recursive && c instanceof LayoutGroup) {
			GridList gridList;
			LayoutGroup layout;

			layout = (LayoutGroup) c;
			gridList = layout.getOwnerList();
			layout.detachChildren();
			if (gridList != null && gridList.selected == layout)
				gridList.selected = null;
		}

		GridList gridList;

		if ((gridList = c.getOwnerList()) != null && gridList.selected == c)
			gridList.selected = null;
	}

	/**
	 * Recursive counterpart of removeAll; it also iterates backwards because removeItem shrinks
	 * the vector.
	 */
	private void detachChildren() {
		Widget child;
		for (int n = children.size(); n-- > 0;)
			if ((child = (Widget) children.elementAt(n)) != null)
				removeItem(child, true);
	}

	/**
	 * Returns the first direct child with the given id field, or null; the border layout uses ids
	 * 0 to 4 to find its slots.
	 */
	private Widget childById(int id) {
		Widget child;
		for (int i = 0, n = children.size(); i < n; ++i)
			if ((child = (Widget) children.elementAt(i)) != null && child.id == id)
				return child;
		return null;
	}

	/**
	 * Starts from the minimum width; for type 52 the larger current width wins; a positive limit
	 * caps the result, and 0 means no cap. Example: min 40, width 60, type 52, limit 50 gives 50.
	 */
	private static int measureWidth(Widget c, int sizeLimit) {
		if (c == null)
			return 0;
		int measuredSize = c.getMinWidth();
		if (c.getType() == 52)
			if (c.getWidth() > measuredSize)
				measuredSize = c.getWidth();
		if (measuredSize > sizeLimit && sizeLimit > 0)
			measuredSize = sizeLimit;
		return measuredSize;
	}

	/**
	 * Same rule as measureWidth, applied to heights.
	 */
	private static int measureHeight(Widget c, int sizeLimit) {
		if (c == null)
			return 0;
		int measuredSize = c.getMinHeight();
		if (c.getType() == 52)
			if (c.getHeight() > measuredSize)
				measuredSize = c.getHeight();
		if (measuredSize > sizeLimit && sizeLimit > 0)
			measuredSize = sizeLimit;
		return measuredSize;
	}

	/**
	 * In mode 8 this counts how many cells of width layout[4] with gap layout[1] fit the inner
	 * width; adding one gap to the numerator accounts for the missing trailing gap. Example: inner
	 * 100, gap 4, cell 20 gives 104 / 24 = 4. Other modes return layout[5].
	 */
	public final int computeRows() {
		if (layout[0] == 8) {
			int rowCount, rowWidth;
			rowWidth = bounds[4] - bounds[8] - bounds[10];
			rowCount = rowWidth + layout[1];
			rowCount /= layout[4] + layout[1];
			return rowCount;
		} else {
			return layout[5];
		}
	}

	/**
	 * rowCount is the number of rows that fit and rowSize the cells per row; children are placed
	 * in row-major order, then any beyond the visible cells are hidden and scrolling is set up.
	 */
	private void layoutGrid(int fromX, int fromY, int extWidth, int extHeight, int cellWidth, int cellHeight, int rowCount, int rowSize) {
		int totalWidth = (layout[1] + cellWidth) * rowSize;
		int totalHeight = (layout[2] + cellHeight) * rowCount;
		int colCount;

		// centre the grid inside the given area
		fromX += (extWidth - totalWidth) / 2;
		fromY += (extHeight - totalHeight) / 2;

		int n = children.size();
		// Despite its name, colCount here is the number of rows needed, ceil(n / rowSize); for
		// example, 10 children with 4 per row need 3.
		colCount = n / rowSize;
		if (n % rowSize > 0)
			colCount++;

		for (int tx, ty, index, row = 0; row < colCount; ++row) {
			for (int col = 0; col < rowSize; ++col) {
				// Stops at the last child, so the final row may be partly filled.
				if ((index = row * rowSize + col) <= n - 1) {
					tx = fromX + (layout[1] + cellWidth) * col;
					ty = fromY + (layout[2] + cellHeight) * row;
					// Half a gap on each side of a cell, so the gaps are split around the cells.
					tx += layout[1] / 2;
					ty += layout[2] / 2;

					Widget child;
					child = (Widget) children.elementAt(index);
					// Auto-sized children fill their cell, and the others keep their size and are
					// centred in it.
					if (child.isAutoSized()) {
						child.setBounds(tx, ty, cellWidth, cellHeight);
					} else {
						tx += (cellWidth - child.bounds[4]) / 2;
						ty += (cellHeight - child.bounds[5]) / 2;
						child.setBounds(tx, ty, child.bounds[4], child.bounds[5]);
					}
				}
			}
		}

		// More children than visible cells means the extra rows must be reached by scrolling.
		if ((n = children.size()) > rowCount * rowSize) {
			// we can't display everything,
			// scroll to make content traversable

			overflowing = true;
			// Height of the hidden rows; for example, 3 rows needed, 2 visible, cell 30 and gap 4
			// give 34.
			scrollRange = (colCount - rowCount) * (layout[2] + cellHeight);

			if (scrollBar != null) {
				scrollBar.offset = scrollRange;
				scrollBar.length = rowCount * (layout[2] + cellHeight);
			}

			firstVisible = 0;
			// Cells past the visible rows are hidden until shiftChildren reveals them.
			lastVisible = rowCount * rowSize - 1;

			for (int i = 0; i < n; ++i) {
				Widget c = (Widget) children.elementAt(i);
				c.setHidden(i >= rowCount * rowSize);
			}

		} else {

			// the bounding rectangle is big enough to
			// display all of our contents

			overflowing = false;
			if (scrollBar != null)
				scrollBar.offset = 0;
			firstVisible = 0;
			lastVisible = n - 1;

			for (int i = 0; i < n; ++i) {
				Widget child;
				child = (Widget) children.elementAt(i);
				child.setHidden(false);
			}
		}
	}

	/**
	 * Nested groups are laid out before they are measured, so their minimum sizes already reflect
	 * their own content.
	 */
	private void layoutContent() {
		LayoutGroup group;
		Widget child;

		int n;
		int maxWidth, maxHeight;
		int tx, ty, tw, th;

		switch (layout[0]) {

		// Mode 0 places nothing itself and only lays out nested groups that are not gone.
		case 0:
			for (int i = 0; i < children.size(); ++i) {
				child = (Widget) children.elementAt(i);
				if (child != null && !child.isGone() && child instanceof LayoutGroup)
					((LayoutGroup) child).layoutContent();
			}
			break;

		// Mode 1 is a horizontal row: from the left inset, at the top inset, each non-gone child
		// gets its measured size, with layout[1] between children.
		case 1:

			group = this;
			n = children.size();
			tx = group.bounds[8];
			maxHeight = 0;

			for (int i = 0, colWidth, rowWidth; i < n; ++i) {
				child = (Widget) children.elementAt(i);
				if (!child.isGone()) {
					if (child instanceof LayoutGroup) {
						LayoutGroup child2;
						child2 = (LayoutGroup) child;
						child2.layoutContent();
					}

					rowWidth = measureWidth(child, 0);
					colWidth = measureHeight(child, 0);

					child.setBounds(tx, group.bounds[9], rowWidth, colWidth);
					tx += group.layout[1] + rowWidth;
					if (colWidth > maxHeight)
						maxHeight = colWidth;
				}
			}

			if (group.isAutoSized()) {
				// Removes the gap added after the last child; example: left inset 2, children 10
				// and 20, gap 5 and right inset 3 give tx 42 and width 40.
				tw = tx + group.bounds[10] - group.layout[1];
				th = maxHeight + group.bounds[9] + group.bounds[11];

				if (tw < group.getMinWidth())
					tw = group.getMinWidth();
				else if (tw > group.getMaxWidth())
					tw = group.getMaxWidth();

				if (th < group.getMinHeight())
					th = group.getMinHeight();
				else if (th > group.getMaxHeight())
					th = group.getMaxHeight();

				group.setSize(tw, th);
				// Also stored as the minimum size, so a parent measuring this group with
				// measureWidth or measureHeight sees its content size.
				group.setMinSize(tw, th);
			}
			break;

		// Mode 2 is a vertical column with gap layout[2]; the first child crossing the maximum
		// height minus the bottom inset starts the overflow, and it and every later child are
		// hidden.
		case 2: {

			group = this;
			n = children.size();
			ty = group.bounds[9];
			maxWidth = 0;
			int maxY = 0;
			int mustHide = 0;
			int rowHeight = group.layout[2];

			// 65535 marks "not set yet"; if nothing overflows, the end of the loop replaces it
			// with 0 and n-1.
			group.firstVisible = group.lastVisible = 65535;

			for (int i = 0, rowWidth, colHeight; i < n; ++i) {
				child = (Widget) children.elementAt(i);
				// Unhides first, so hiding from an earlier pass does not persist.
				child.setHidden(false);
				if (child.isGone())
					continue;

				if (child instanceof LayoutGroup) {
					LayoutGroup child2;
					child2 = (LayoutGroup) child;
					child2.layoutContent();
				}

				rowWidth = measureWidth(child, 0);
				colHeight = measureHeight(child, 0);
				child.setBounds(group.bounds[8], ty, rowWidth, colHeight);

				// maxY is 0 until the first overflow; after that mustHide stays 1. Example: max
				// height 100, bottom inset 4, child at 80 with height 20: 100 > 96 hides it, but
				// reversed tests only 80 > 96 and keeps it.
				if (maxY == 0)
					if (group.reversed) {
						if (ty > group.getMaxHeight() - group.bounds[11])
							mustHide = 1;
					} else {
						if (ty + colHeight > group.getMaxHeight() - group.bounds[11])
							mustHide = 1;
					}

				if (mustHide == 1)
					child.setHidden(true);

				if (mustHide == 1 && maxY == 0) {
					if (group.firstVisible == 65535)
						group.firstVisible = 0;
					if (group.lastVisible == 65535)
						group.lastVisible = i - 1;
					// Where the visible area ends; this becomes the scroll bar length.
					maxY = ty;

					// a fixed-height group still shows this child if it starts inside
					if (group.getMinHeight() == group.getMaxHeight())
						if (ty < group.getMinHeight() - group.bounds[11]) {
							child.setHidden(false);
							maxY = group.getMinHeight() - group.bounds[11];
						}
				}

				// Advances by the child's height plus the gap.
				ty += rowHeight + colHeight;
				if (rowWidth > maxWidth)
					maxWidth = rowWidth;
			}

			if (group.firstVisible == 65535)
				group.firstVisible = 0;
			if (group.lastVisible == 65535)
				group.lastVisible = n - 1;

			// Bottom of the last child plus the bottom inset, without the trailing gap.
			group.contentLength = ty - rowHeight + group.bounds[11];

			if (maxY > 0) {
				group.overflowing = true;
				// How far the content runs past the visible end; ty still includes one trailing
				// gap.
				group.scrollRange = ty - maxY;

				if (group.scrollBar != null) {
					group.scrollBar.offset = group.scrollRange;
					group.scrollBar.length = maxY;
					// the children stand unscrolled again (a tab's list laid out anew, Screen.applyLayout)
					group.scrollBar.value = 0;
				}

				// Auto-sizing below then uses the visible height, not the full content height.
				ty = maxY;
			} else
				group.overflowing = false;

			if (group.isAutoSized()) {
				// th drops the trailing gap; the bottom inset is added back when comparing with
				// the min and max heights, which include it.
				th = ty - rowHeight;
				tw = group.bounds[8] + maxWidth + group.bounds[10];

				if (tw < group.getMinWidth())
					tw = group.getMinWidth();
				else if (tw > group.getMaxWidth())
					tw = group.getMaxWidth();

				if (th + group.bounds[11] > group.getMaxHeight())
					th = group.getMaxHeight() - group.bounds[11];
				else if (th + group.bounds[11] < group.getMinHeight())
					th = group.getMinHeight() - group.bounds[11];

				// The size is changed while holding the static sharedLock.
				synchronized (sharedLock) {
					group.setSize(tw, th + group.bounds[11]);
				}

				group.setMinSize(tw, th + group.bounds[11]);
			}
			break;
		}

		// Mode 4 has layout[4] rows and layout[5] columns that share the inner area; example:
		// inner width 100, gap 4 and 3 columns give cells of 104 / 3 - 4 = 30.
		case 4: {
			group = this;
			int rowCount = layout[4];
			int colCount = group.layout[5];
			int hGap = group.layout[1];
			int vGap = group.layout[2];

			if (rowCount > 0 && colCount > 0) {
				// share the inner area equally between the cells

				int extWidth = group.bounds[4] - group.bounds[8] - group.bounds[10];
				int cellWidth = (hGap + extWidth) / colCount - hGap;
				int extHeight = group.bounds[5] - group.bounds[9] - group.bounds[11];
				int cellHeight = (vGap + extHeight) / rowCount - vGap;
				group.layoutGrid(group.bounds[8], group.bounds[9], extWidth, extHeight, cellWidth, cellHeight, rowCount, colCount);
			}
			break;
		}

		// Mode 8 uses fixed cells of layout[4] by layout[5] and fits as many as the inner area
		// holds; example: inner height 70, gap 4, cell 30 give 74 / 34 = 2 rows.
		case 8: {
			group = this;
			int cellWidth = layout[4];
			int cellHeight = group.layout[5];
			int hGap = group.layout[1];
			int vGap = group.layout[2];

			// as many fixed-size cells as fit into the inner area
			int extWidth = group.bounds[4] - group.bounds[8] - group.bounds[10];
			int colCount = (hGap + extWidth) / (cellWidth + hGap);
			int extHeight = group.bounds[5] - group.bounds[9] - group.bounds[11];
			int rowCount = (vGap + extHeight) / (cellHeight + vGap);

			// Skipped when no column fits, which also keeps layoutGrid from dividing by zero.
			if (colCount > 0)
				group.layoutGrid(group.bounds[8], group.bounds[9], extWidth, extHeight, cellWidth, cellHeight, rowCount, colCount);
			break;
		}

		// Mode 17 is a border layout: top and bottom take the full inner width, then left and
		// right take widths measured against what remains, and the centre gets the rest. Gaps come
		// from layout[1] below the top, layout[2] above the bottom, layout[3] after the left and
		// layout[4] before the right.
		case 17: {
			group = this;
			int left = bounds[8];
			int top = group.bounds[9];

			tw = group.bounds[4] - group.bounds[8] - group.bounds[10];
			th = group.bounds[5] - group.bounds[9] - group.bounds[11];

			// top and bottom children
			Widget firstLine0, firstLine1;
			firstLine0 = childById(0);
			firstLine1 = childById(1);

			// left and right children
			Widget secondLine0, secondLine1;
			secondLine0 = childById(2);
			secondLine1 = childById(3);

			// centre child, takes the remaining space
			Widget meta = childById(4);

			if (firstLine0 != null) {
				// The width is set before the nested layout, so a nested group lays itself out
				// against the full width.
				firstLine0.bounds[4] = tw;
				if (firstLine0 instanceof LayoutGroup && !firstLine0.isGone()) {
					LayoutGroup firstLineRow;
					firstLineRow = (LayoutGroup) firstLine0;
					firstLineRow.layoutContent();
				}

				// The height is capped by the remaining inner height, and then that space plus the
				// gap is taken from the middle area.
				firstLine0.setBounds(left, top, tw, measureHeight(firstLine0, th));
				top += firstLine0.bounds[5] + group.layout[1];
				th -= firstLine0.bounds[5] + group.layout[1];
			}

			if (firstLine1 != null) {
				firstLine1.bounds[4] = tw;
				if (firstLine1 instanceof LayoutGroup && !firstLine1.isGone()) {
					LayoutGroup firstLineRow;
					firstLineRow = (LayoutGroup) firstLine1;
					firstLineRow.layoutContent();
				}

				int th1 = measureHeight(firstLine1, th);
				// Anchored to the group's bottom edge, above the bottom inset.
				firstLine1.setBounds(left, group.bounds[5] - th1 - group.bounds[11], tw, th1);
				th -= firstLine1.bounds[5] + group.layout[2];
			}

			if (secondLine0 != null) {
				if (secondLine0 instanceof LayoutGroup && !secondLine0.isGone()) {
					LayoutGroup secondLineRow;
					secondLineRow = (LayoutGroup) secondLine0;
					secondLineRow.layoutContent();
				}

				int tw0 = measureWidth(secondLine0, tw);
				// With no inner height left, the child's own uncapped height is used, because a
				// limit of 0 means no cap.
				if (th == 0)
					th = measureHeight(secondLine0, th);
				secondLine0.setBounds(left, top, tw0, th);
				left += secondLine0.bounds[4] + group.layout[3];
				tw -= secondLine0.bounds[4] + group.layout[3];
			}

			if (secondLine1 != null) {
				if (secondLine1 instanceof LayoutGroup && !secondLine1.isGone()) {
					LayoutGroup secondLineRow;
					secondLineRow = (LayoutGroup) secondLine1;
					secondLineRow.layoutContent();
				}

				int tw1 = measureWidth(secondLine1, tw);
				if (th == 0)
					th = measureHeight(secondLine1, th);
				// Anchored to the group's right edge, inside the right inset.
				secondLine1.setBounds(group.bounds[4] - tw1 - group.bounds[10], top, tw1, th);
				tw -= secondLine1.bounds[4] + group.layout[4];
			}

			if (meta != null) {
				// Bounds are set before a nested layout so it works within the assigned area; an
				// auto-sized nested group resizes itself there, and the second setBounds restores
				// the assigned area.
				meta.setBounds(left, top, tw, th);
				if (meta instanceof LayoutGroup && !meta.isGone()) {
					LayoutGroup metaRow;
					metaRow = (LayoutGroup) meta;
					metaRow.layoutContent();
				}
				meta.setBounds(left, top, tw, th);
			}

			// With no inner width left, the minimum width becomes the wider of the top and bottom
			// children, or the sum of the side and centre widths plus their gaps if that is
			// larger.
			if (tw == 0) {
				tw = 0;
				if (firstLine0 != null)
					tw = firstLine0.bounds[4];
				if (firstLine1 != null && tw < firstLine1.bounds[4])
					tw = firstLine1.bounds[4];

				int firstLineWidth = group.layout[3] + group.layout[4];
				if (secondLine0 != null)
					firstLineWidth += secondLine0.bounds[4];
				if (secondLine1 != null)
					firstLineWidth += secondLine1.bounds[4];
				if (meta != null)
					firstLineWidth += meta.bounds[4];

				if (tw < firstLineWidth)
					tw = firstLineWidth;

				group.setMinWidth(tw);
			}

			// Likewise, the minimum height becomes the tallest of the side and centre children
			// plus both vertical gaps and the top and bottom heights.
			if (th == 0) {
				th = 0;
				if (secondLine0 != null)
					th = secondLine0.bounds[5];
				if (secondLine1 != null && th < secondLine1.bounds[5])
					th = secondLine1.bounds[5];
				if (meta != null && th < meta.bounds[5])
					th = meta.bounds[5];

				th += group.layout[1] + group.layout[2];
				if (firstLine0 != null)
					th += firstLine0.bounds[5];
				if (firstLine1 != null)
					th += firstLine1.bounds[5];

				group.setMinHeight(th);
			}

			break;
		}

		default:
			break;
		}
	}

	/**
	 * Static lock created by cinitclone and cleared by clears.
	 */
	private static Object sharedLock;

	public final void doLayout() {
		// layoutContent must run first, because the alignment pass reads the positions and sizes
		// it set.
		layoutContent();
		updateChildren();
	}

	/**
	 * Applies the alignment in layout[3] to non-gone children: 512 centres horizontally, 256
	 * stretches, 1024 centres vertically, and 0 only recurses; nested groups are aligned
	 * recursively, and the scroll bar is placed last.
	 */
	private void updateChildren() {
		Widget c;

		int n = children.size();

		switch (layout[3]) {

		case 0:
			for (int i = 0; i < n; ++i) {
				c = (Widget) children.elementAt(i);
				if (c != null && !c.isGone() && c instanceof LayoutGroup) {
					LayoutGroup child;
					child = (LayoutGroup) c;
					child.updateChildren();
				}
			}
			break;

		case 512:
			for (int cx, i = 0; i < n; ++i) {
				c = (Widget) children.elementAt(i);
				if (c != null && !c.isGone()) {
					// The offset is added to the child's current x; example: inner width 100 and a
					// child 40 wide move it right by 30.
					cx = (bounds[4] - bounds[8] - bounds[10] - c.bounds[4]) / 2;
					c.setLocation(c.bounds[2] + cx, c.bounds[3]);

					if (c instanceof LayoutGroup) {
						LayoutGroup child;
						child = (LayoutGroup) c;
						child.updateChildren();
					}
				}
			}
			break;

		case 256:
			int w = 0;

			if (layout[0] == 1 && n > 0)
				w = (bounds[4] - bounds[8] - bounds[10] - (n - 1) * layout[1]) / n;

			for (int i = 0; i < n; ++i) {
				c = (Widget) children.elementAt(i);

				if (c != null && !c.isGone()) {
					if (layout[0] == 2)
						c.setBounds(c.bounds[2], c.bounds[3], bounds[4] - bounds[8] - bounds[10], c.bounds[5]);
					else if (layout[0] == 1) {
						int w2 = w;
						int cx = bounds[8] + (layout[1] + w) * i;
						// A group that is not auto-sized keeps each child's width and centres it
						// in its slot instead of stretching it.
						if (!isAutoSized()) {
							w2 = c.bounds[4];
							cx += (w - w2) / 2;
						}
						c.setBounds(cx, c.bounds[3],
								w2, c.bounds[5]);
					}

					if (c instanceof LayoutGroup) {
						LayoutGroup child;
						child = (LayoutGroup) c;
						child.updateChildren();
					}
				}
			}
			break;

		case 1024:
			for (int i = 0; i < n; ++i) {
				c = (Widget) children.elementAt(i);
				if (c != null && !c.isGone()) {
					int h = bounds[5] - bounds[9] - bounds[11];
					// Centres within the inner height, starting from the child's current y.
					int cy = c.bounds[3] + (h - c.bounds[5]) / 2;
					c.setLocation(c.bounds[2], cy);

					if (c instanceof LayoutGroup) {
						LayoutGroup child;
						child = (LayoutGroup) c;
						child.updateChildren();
					}
				}
			}
			break;

		default:
		}

		updateScrollBar();
	}

	/**
	 * Moves the content down by the distance between the tops of the previous child and the first
	 * visible child, adding that child's height when the target is the first child; shiftChildren
	 * clamps the move against the scroll bar.
	 */
	public void scrollBackward() {
		if (firstVisible > -1) {
			if (firstVisible <= 0)
				return;
			Widget sumBelow = (Widget) children.elementAt(firstVisible - 1);
			Widget below = (Widget) children.elementAt(firstVisible);
			int h = below.bounds[3] - sumBelow.bounds[3];
			if (firstVisible - 1 == 0)
				h += below.getHeight();
			shiftChildren(0, h);
		}
	}

	/**
	 * The distance is negative, so children move up to bring the next hidden child in; it is
	 * reduced by that child's height when it is the last child.
	 */
	public void scrollForward() {
		if (lastVisible > -1 && lastVisible + 1 < children.size()) {
			Widget sumAbove = (Widget) children.elementAt(lastVisible);
			Widget above = (Widget) children.elementAt(lastVisible + 1);
			int h = sumAbove.bounds[3] - above.bounds[3];
			if (lastVisible + 1 == children.size() - 1)
				h -= above.getHeight();
			shiftChildren(0, h);
		}
	}

	/**
	 * The id is not used; a positive amount moves children down, and nothing happens unless the
	 * group overflows and has a scroll bar.
	 */
	public void scrollByOffset(int id, int amount) {
		if (!overflowing)
			return;
		if (scrollBar == null)
			return;

		shiftChildren(0, amount);
	}

	public void onLayoutChanged(int oldMode) {

	}

	public void onAttach() {

	}

	public void onDetach() {

	}

	public void onShow() {

	}

	public void onHide() {

	}

	// refreshes this group and its visible children
	public final void updateTree() {
		if (this instanceof Refreshable)
			((Refreshable) this).refresh();
		updateChildTrees();
	}

	/**
	 * Inactive, non-focusable or gone children are skipped together with their whole subtree.
	 */
	private void updateChildTrees() {
		Widget child;
		LayoutGroup group;

		for (int i = 0, n = children.size(); i < n; ++i) {
			child = (Widget) children.elementAt(i);
			if (child.isInactive() || !child.isFocusable() || child.isGone())
				continue;

			if (child instanceof Refreshable)
				((Refreshable) child).refresh();

			if (child instanceof LayoutGroup) {
				group = (LayoutGroup) child;
				group.updateChildTrees();
			}
		}
	}

	private void notifyChildListeners() {
		if (listeners == null)
			return;
		Tickable l;
		for (int i = 0; i < listeners.size(); ++i) {
			l = (Tickable) listeners.elementAt(i);
			if (l != null)
				l.tick();
		}
	}

	/**
	 * Draw pass: this group draws first, then its subtree, and its listeners tick after its
	 * children; each nested group ticks its own listeners after its subtree.
	 */
	public final void postUpdateTree() {
		if (this instanceof Drawable)
			((Drawable) this).draw();
		postUpdateChildren();
		notifyChildListeners();
	}

	private void postUpdateChildren() {
		Widget child;
		LayoutGroup group;

		for (int i = 0, n = children.size(); i < n; ++i) {
			child = (Widget) children.elementAt(i);

			if (child.isInactive() || !child.isFocusable() || child.isGone())
				continue;

			if (child instanceof Drawable)
				((Drawable) child).draw();

			if (child instanceof LayoutGroup) {
				group = (LayoutGroup) child;
				group.postUpdateChildren();
				group.notifyChildListeners();
			}
		}

		// The scroll bar is drawn after the children, and only while the content overflows.
		if (scrollBar != null && overflowing && scrollBar instanceof Drawable)
			scrollBar.draw();
	}

	/**
	 * Compares by reference and returns -1 when the widget is not a direct child.
	 */
	public final int indexOf(Widget c) {
		for (int i = 0; i < children.size(); ++i) {
			Widget test = (Widget) children.elementAt(i);
			if (test != null)
				if (test == c)
					return i;
		}
		return -1;
	}

	public final Widget childAt(int index) {
		if (index < 0 || index >= children.size())
			return null;
		return (Widget) children.elementAt(index);
	}

	/**
	 * Searches direct children only, comparing getId, and returns the first match.
	 */
	public final Widget findByKind(int kind) {
		Widget c;
		if (children == null && children.size() <= 0)
			return null;
		for (int i = 0; i < children.size(); ++i) {
			c = (Widget) children.elementAt(i);
			if (c != null && c.getId() == kind)
				return c;
		}
		return null;
	}

	/**
	 * Depth-first search of the children and their own groups for the widget with the given id
	 * (bounds[19]); null when there is none.
	 */
	public final Widget findChild(int id) {
		Widget c;
		for (int i = 0, n = children.size(); i < n; ++i) {
			if ((c = (Widget) children.elementAt(i)) == null)
				continue;
			if (c.getId() == id)
				return c;
			if (c instanceof LayoutGroup) {
				Widget found = ((LayoutGroup) c).findChild(id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public final int childCount() {
		if (children == null)
			return 0;
		return children.size();
	}

	public final ProgressBar getScroller() {
		return scrollBar;
	}

	/**
	 * Vector.insertElementAt throws when the index is outside 0..size; the child's parent is set
	 * so screen positions resolve through this group.
	 */
	public final void insertChild(Widget c, int index) {
		if (c == null)
			return;
		children.insertElementAt(c, index);
		c.parent = this;
	}

	public final void addItem(Widget c) {
		if (c == null)
			return;
		children.addElement(c);
		c.parent = this;
	}

	public final void setScrollBar(ProgressBar b) {
		scrollBar = b;
		if (scrollBar != null)
			scrollBar.parent = this;
	}

	/**
	 * Adds n copies of model; text is cleared first, so missing content entries leave it empty.
	 * positions holds x,y pairs, so item 1 uses positions[2] and positions[3], and weights[i]
	 * becomes the id; when an array is shorter than n, later items keep the model's values.
	 */
	public final void addItems(Screen parent, Widget model, int n, int[] positions, String[] content, int[] weights) {
		if (model == null || positions == null || content == null || weights == null)
			return;
		for (int i = 0; i < n; ++i) {
			Widget item = model.duplicate();

			if (item instanceof TextWidget) {
				TextWidget label = (TextWidget) item;
				label.setText("");
				if (i < content.length)
					label.setText(content[i]);
			} else if (item instanceof PagedText) {
				PagedText pager = (PagedText) item;
				pager.setTextAndReset("");
				if (i < content.length)
					pager.setTextAndReset(content[i]);
			}

			if ((i << 1) + 1 < positions.length)
				item.setLocation(positions[i << 1], positions[(i << 1) + 1]);
			if (i < weights.length)
				item.setId(weights[i]);

			addItem(item);

			if (parent != null)
				parent.addWidget(item);
		}
	}

	/**
	 * True only while overflowing, when the scroll bar carries the flag and the point lies in its
	 * screen rectangle, with x shifted by bounds[17].
	 */
	private boolean canScrollTo(int flag, int x, int y) {
		if (!overflowing)
			return false;
		if (scrollBar == null)
			return false;
		if (!scrollBar.hasFlag(flag))
			return false;
		return MathUtil.inRect(scrollBar.bounds[6] + scrollBar.bounds[17], scrollBar.bounds[7],
				scrollBar.bounds[4], scrollBar.bounds[5], x, y);
	}

	/**
	 * Hit test for flag 64: the scroll bar comes first, then this group if it has the flag, before
	 * any child, so a flagged group returns itself over its children. Otherwise the first child in
	 * order that matches, searched recursively, wins.
	 */
	public final Widget findEnabledAt(int x, int y) {
		if (!isFocusable())
			return null;
		if (isInactive())
			return null;

		Widget o;
		if (canScrollTo(64, x, y))
			return scrollBar;
		else if (hasFlag(64))
			if (MathUtil.inRect(bounds[6], bounds[7], bounds[4], bounds[5], x, y))
				return this;

		for (int i = 0, n = children.size(); i < n; ++i) {
			o = (Widget) children.elementAt(i);
			// a gone child (setShown(false)) keeps its old bounds but is not there to touch
			if (o == null || o.isGone())
				continue;

			if (o instanceof LayoutGroup) {
				LayoutGroup g;

				g = (LayoutGroup) o;
				if ((o = g.findEnabledAt(x, y)) != null)
					return o;
			} else if (o.hasFlag(64)) {
				if (o.isFocusable())
					if (!o.isInactive())
						if (MathUtil.inRect(o.bounds[6], o.bounds[7], o.bounds[4], o.bounds[5], x, y))
							return o;
			}
		}
		return null;
	}

	public final Widget findBubbleTargetAt(int x, int y) {
		return findAtFlags(x, y, 4096);
	}

	public final Widget findTouchTargetAt(int x, int y) {
		return findAtFlags(x, y, 32);
	}

	/**
	 * Unlike findEnabledAt, this group is tested after its children, so a matching child wins, and
	 * both require isEnabled.
	 */
	private Widget findAtFlags(int x, int y, int flags) {
		if (!isFocusable())
			return null;
		if (isInactive())
			return null;

		Widget o;
		if (canScrollTo(flags, x, y))
			return scrollBar;

		for (int i = 0, n = children.size(); i < n; ++i) {
			o = (Widget) children.elementAt(i);
			// a gone child (setShown(false)) keeps its old bounds but is not there to touch
			if (o == null || o.isGone())
				continue;

			if (o instanceof LayoutGroup) {
				LayoutGroup g;

				g = (LayoutGroup) o;
				if ((o = g.findAtFlags(x, y, flags)) != null)
					return o;
			} else if (o.isEnabled() && o.hasFlag(flags)) {
				if (o.isFocusable())
					if (!o.isInactive())
						if (MathUtil.inRect(o.bounds[6], o.bounds[7], o.bounds[4], o.bounds[5], x, y))
							return o;
			}
		}

		if (isEnabled() && hasFlag(flags))
			if (MathUtil.inRect(bounds[6], bounds[7], bounds[4], bounds[5], x, y))
				return this;
		return null;
	}

	/**
	 * The scroll bar value is the current scroll amount, kept within 0..offset. Example: offset
	 * 50, value 40 and offsetY -20 would reach 60, so the move becomes -10 and value 50; value 10
	 * and offsetY 30 would reach -20, so the move becomes 10 and value 0.
	 */
	public final void shiftChildren(int offsetX, int offsetY) {
		firstVisible = -1;
		lastVisible = -1;

		if (scrollBar != null) {
			if (scrollBar.value - offsetY <= scrollBar.offset) {
				int tY = scrollBar.value;
				scrollBar.value -= offsetY;
				if (scrollBar.value < 0) {
					scrollBar.value = 0;
					offsetY = tY;
				}
			} else {
				offsetY = scrollBar.value - scrollBar.offset;
				scrollBar.value = scrollBar.offset;
			}
		}

		Widget child;
		int n = children.size();
		for (int i = 0; i < n; ++i) {
			child = (Widget) children.elementAt(i);

			if (child != null) {
				child.setLocation(child.bounds[2] + offsetX,
						child.bounds[3] + offsetY);

				boolean isVisible = false;
				// Visibility is an overlap with the inner area in local coordinates.
				isVisible = MathUtil.overlaps(
						bounds[8],
						bounds[9],
						bounds[4] - bounds[8] - bounds[10],
						bounds[5] - bounds[9] - bounds[11],
						child.bounds[2],
						child.bounds[3],
						child.bounds[4],
						child.bounds[5]);

				if (isVisible) {
					child.setHidden(false);
					// firstVisible is the first overlapping child, and lastVisible is the child
					// before the next non-overlapping one, or n-1 when the run reaches the end;
					// both stay -1 if nothing overlaps.
					if (firstVisible == -1)
						firstVisible = i;
					if (i == n - 1 && lastVisible == -1)
						lastVisible = i;
				} else {
					child.setHidden(true);
					if (lastVisible == -1 && firstVisible != -1)
						lastVisible = i - 1;
				}
			}
		}

		// Screen positions must be refreshed, because hit testing reads bounds[6] and bounds[7].
		updateBounds();
	}

	public final void updateAll() {
		updateBounds();
		doLayout();
	}

	/**
	 * Recomputes cached screen positions for every descendant and for nested groups' scroll bars;
	 * it must run after any change of location.
	 */
	public final void updateBounds() {
		Widget child;
		LayoutGroup group;

		for (int i = 0, n = children.size(); i < n; ++i) {
			child = (Widget) children.elementAt(i);

			if (child != null) {
				child.bounds[6] = child.getScreenX();
				child.bounds[7] = child.getScreenY();

				if (child instanceof LayoutGroup) {
					group = (LayoutGroup) child;
					group.updateBounds();
					if (group.scrollBar != null) {
						group.scrollBar.bounds[6] = group.scrollBar.getScreenX();
						group.scrollBar.bounds[7] = group.scrollBar.getScreenY();
					}
				}
			}
		}
	}

	/**
	 * Only stores the parameters; doLayout has to run for them to take effect.
	 */
	public final void setLayout(int mode, int rowWidth, int colHeight, int modeFlags, int rowCount, int colCount) {
		layout[0] = mode;
		layout[1] = rowWidth;
		layout[2] = colHeight;
		layout[3] = modeFlags;
		layout[4] = rowCount;
		layout[5] = colCount;
	}

	public final void setLocation(int x, int y) {
		super.setLocation(x, y);
		updateBounds();
		if (scrollBar == null)
			return;
		int lx = 0;
		// Scroll bar placement: group 1 centres it, group 2 puts it at the right edge, and any
		// other value puts it at the left, at y 0.
		switch (scrollBar.group) {
		case 1:
			lx = (bounds[4] - scrollBar.getMinWidth()) / 2;
			break;
		case 2:
			lx = bounds[4] - scrollBar.getMinWidth();
			break;
		default:
		}
		scrollBar.setLocation(lx, 0);
	}

	/**
	 * Works only with a positive scroll range; the first child is passed as the selection, and
	 * value is reset to 0 afterwards.
	 */
	public final void scrollToChild(Widget target) {
		if (scrollBar != null && scrollBar.offset > 0) {
			if (children.size() > 0)
				adjustScroll(target, (Widget) children.elementAt(0));
			scrollBar.value = 0;
		}
	}

	/**
	 * Does nothing when an active selection is fully inside the window; otherwise shifts so the
	 * first child returns to the top, the last child's bottom aligns, or the selection moves to
	 * the edge on its side of top. Exceptions are swallowed, for example when firstVisible is -1,
	 * so no scroll takes place.
	 */
	public final void adjustScroll(Widget top, Widget selection) {
		if (top == selection)
			return;
		if (selection == null)
			return;

		try {
			int windowTop, windowBottom;
			int offsetY = 0;
			windowTop = bounds[9];
			windowBottom = bounds[5] - bounds[11];

			// the selection crosses the top or bottom edge
			boolean clipped = false;

			// Example: window top 10 and a selection at y 5 with height 20 cross the top edge.
			if (selection.bounds[3] < windowTop && selection.bounds[3] + selection.bounds[5] > windowTop)
				clipped = true;
			if (!clipped && selection.bounds[3] < windowBottom && selection.bounds[3] + selection.bounds[5] > windowBottom)
				clipped = true;
			if (!selection.isInactive())
				if (!clipped)
					return;

			Widget c1, c2;
			c1 = (Widget) children.elementAt(firstVisible);
			c2 = (Widget) children.elementAt(lastVisible);

			if (children.elementAt(0) == selection) {
				if (scrollBar != null)
					offsetY = scrollBar.value;
			} else if (selection == children.elementAt(children.size() - 1))
				offsetY = Math.min(c2.bounds[3] + c2.bounds[5], windowBottom) - (selection.bounds[3] + selection.bounds[5]);
			else {
				if (selection.bounds[3] < top.bounds[3]) {
					if (top.isInactive()) {
						if (selection.bounds[3] < top.bounds[3])
							offsetY = c1.bounds[3] + c1.bounds[5] - selection.bounds[3];
					} else {
						if (clipped)
							offsetY = windowTop - selection.bounds[3];
						else
							offsetY = Math.max(c1.bounds[3], windowTop) - selection.bounds[3];
					}
				} else {
					if (top.isInactive()) {
						if (selection.bounds[3] > top.bounds[3])
							offsetY = -top.bounds[3] + c1.bounds[3];
					} else {
						if (clipped)
							offsetY = windowBottom - (selection.bounds[3] + selection.bounds[5]);
						else
							offsetY = Math.min(c2.bounds[3] + c2.bounds[5], windowBottom) - (selection.bounds[3] + selection.bounds[5]);
					}
				}
			}

			shiftChildren(0, offsetY);

		} catch (Exception ex) {
		}
	}

	public void setBounds(int x, int y, int w, int h) {
		// After resizing, descendants' screen positions are refreshed and the scroll bar is
		// stretched to the new height.
		super.setBounds(x, y, w, h);
		updateBounds();
		updateScrollBar();
	}

	private void updateScrollBar() {
		if (scrollBar == null)
			return;
		int lx = 0;
		switch (scrollBar.group) {
		case 1:
			lx = (bounds[4] - scrollBar.getMinWidth()) / 2;
			break;
		case 2:
			lx = bounds[4] - scrollBar.getMinWidth();
			break;
		default:
		}
		scrollBar.setBounds(lx, 0, scrollBar.getMinWidth(), bounds[5]);
	}

	public final void setFixed(boolean b) {
		fixed = true;
	}

	public final boolean isFixed() {
		return fixed;
	}

	public final void setPrimary(boolean b) {
		primary = true;
	}

	/**
	 * With fixed true, returns the first group marked primary; otherwise, the first fixed group
	 * having defaultFlags. It checks this group, then focusable child groups depth-first in order.
	 */
	public final LayoutGroup findPrimaryGroup(boolean fixed, int defaultFlags) {
		LayoutGroup result;

		if (this instanceof LayoutGroup) {
			LayoutGroup w;
			w = this;

			if (fixed) {
				if (primary) {
					return this;
				}
			} else {
				if (w.fixed)
					if (hasFlag(defaultFlags))
						return this;
			}
		}

		for (int i = 0, n = children.size(); i < n; ++i) {
			Widget w = (Widget) children.elementAt(i);

			if (w != null)
				if (w.isFocusable())
					if (w instanceof LayoutGroup) {
						LayoutGroup g;
						g = (LayoutGroup) w;

						if (fixed) {
							if (g.primary) {
								return g;
							}
						} else {
							if (g.fixed)
								if (g.hasFlag(defaultFlags))
									return g;
						}

						result = g.findPrimaryGroup(fixed, defaultFlags);
						if (result != null)
							return result;
					}
		}

		return null;
	}

	/**
	 * Copies the state array and base fields, then group state including deep copies of children
	 * and the scroll bar.
	 */
	public Widget duplicate() {
		int[] state = saveState();
		LayoutGroup copy = new LayoutGroup(state);
		super.copyBaseTo(copy);
		copyStateTo(copy);
		return copy;
	}

	protected final void copyStateTo(LayoutGroup c) {
		Widget child;

		c.firstVisible = firstVisible;
		c.lastVisible = lastVisible;
		if (scrollBar != null)
			c.setScrollBar((ProgressBar) scrollBar.duplicate());
		c.reversed = reversed;
		// The layout array is copied, so the two groups do not share layout parameters.
		c.layout = MathUtil.copyArray(layout);
		c.overflowing = overflowing;
		c.fixed = fixed;

		for (int i = 0, n = children.size(); i < n; ++i) {
			child = (Widget) children.elementAt(i);
			// Each copied child is reparented to the copy through addItem.
			c.addItem(child.duplicate());
		}
	}

	public static void cinitclone() {
		sharedLock = new Object();
	}

	public static void clears() {
		sharedLock = null;
	}

}
