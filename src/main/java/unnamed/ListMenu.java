/*
 * A pageable list of child widgets that tracks which child is selected. bindLabels and bindItems
 * fill the children. pageUp and pageDown slide a window of firstIndex..lastIndex across itemCount
 * entries. The focus helpers walk the children with wraparound to move the selection. Every
 * selection change goes through setSelected, which keeps selected, selectedIndex and lastIndex2 in
 * step and toggles the active state of the old and new widget.
 */
package unnamed;

import java.util.Vector;

public final class ListMenu extends MenuPanel {
	/**
	 * Total number of entries across all pages, taken from the label count in bindLabels; paging
	 * clamps against it.
	 */
	private int itemCount;
	/**
	 * Per-child slot numbers matched by onResize; bindItems replaces it with its colors array.
	 */
	private int[] indexMap;
	/**
	 * 被选择的组件。
	 */
	public Widget selected;
	/**
	 * 被选择的组件的索引。
	 */
	public int selectedIndex;
	
	/**
	 * Index selected before the latest setSelected call; findChildById overwrites it with the
	 * current index.
	 */
	public int lastIndex2;
	
	public final void clearChildren() {
		if (children == null)
			return;
		layoutChildren();
	}
	
	private void layoutChildren() {
		firstIndex = 0;
		lastIndex = children.size() - 1;
	}
	
	public ListMenu(int[] indexes) {
		super(indexes);
		setMode(53);
		markDirty(true);
	}
	
	/**
	 * Moves the selection within the grid row (vertical false) or column (vertical true) holding
	 * the selected child, wrapping at the ends. For example, with 3 columns and selectedIndex 4
	 * the column holds children 1, 4 and 7, and a forward move from 4 lands on 7, or on 1 if 7 is
	 * unusable.
	 */
	private void selectInLine(boolean vertical, boolean forward) {
		if (selectedIndex < 0)
			return;
		int xCount = columnCount();
		int rowIndex = selectedIndex / xCount;
		int xIndex = selectedIndex % xCount;
		int selectedX = 0;
		// cursor counts only non-null children in the line, so selectedX is a position inside
		// inLine, not a grid index.
		int cursor = 0;
		Vector inLine = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Widget child;
			if ((child = (Widget) children.elementAt(i)) == null)
				continue;
			if ((vertical ? i % xCount == xIndex : i / xCount == rowIndex)) {
				inLine.addElement(child);
				if (i == selectedIndex)
					selectedX = cursor;
				cursor++;
			}
		}
		if (forward)
			findNextFocusable(inLine, selectedX);
		else
			findPrevFocusable(inLine, selectedX);
		if (selected != null && selected != inLine.elementAt(0)) {
			inLine.elementAt(inLine.size() - 1);
		}
	}
	
	/**
	 * True when a page exists before the window, that is when firstIndex is above 0.
	 */
	private boolean update() {
		if (this.firstIndex > 0)
			return true;
		return false;
	}
	
	/**
	 * True when entries remain after the window, that is when lastIndex is below itemCount - 1.
	 */
	private boolean refreshChildren() {
		if (this.lastIndex < this.itemCount - 1)
			return true;
		return false;
	}
	
	public final void pageUp(boolean autoSelect) {
		if (!update())
			return;
		// Stepping back from 0 wraps to the last child, so the last usable slot is selected before
		// the window moves.
		findPrevFocusable(children, 0);
		// With 10 slots, firstIndex 10 and itemCount 25, the window becomes 0..9.
		firstIndex -= children.size();
		if (firstIndex < 0)
			firstIndex = 0;
		lastIndex = firstIndex + children.size() - 1;
		if (lastIndex > this.itemCount - 1)
			lastIndex = this.itemCount - 1;
	}
	
	public final void pageDown(boolean autoSelect) {
		if (!refreshChildren())
			return;
		// Stepping forward from the last slot wraps to slot 0, selecting the first usable slot.
		findNextFocusable(children, children.size() - 1);
		// The end is clamped and the start is recomputed from it, so the last page stays full:
		// with 10 slots, lastIndex 19 and itemCount 25, the window becomes 15..24.
		lastIndex += children.size();
		if (lastIndex > this.itemCount - 1)
			lastIndex = this.itemCount - 1;
		firstIndex = lastIndex - children.size() + 1;
		if (firstIndex < 0)
			firstIndex = 0;
	}
	
	/**
	 * Writes labels[firstIndex + i] and the matching elems value into each slot; slots past the
	 * end get null text and are disabled. When valueToSelect is in elems, paging restarts at the
	 * first page and advances until that value's slot is selected or no page remains. Non-null
	 * elems entries must be Integer.
	 */
	public final void bindLabels(String[] labels, Vector elems, int valueToSelect) {
		final int n;
		if (labels == null)
			return;
		this.itemCount = (n = labels.length);
		if (this.children == null)
			return;
		
		boolean valueFound = false;
		
		if (valueToSelect != -1) {
			// 如果集合中存在该值，先回到第一页。
			for (int i = 0; i < elems.size(); i++) {
				Object ob;
				if ((ob = elems.elementAt(i)) == null)
					continue;
				if (((Integer) ob).intValue() == valueToSelect) {
					valueFound = true;
					layoutChildren();
					break;
				}
			}
		}
		
		boolean selectedFound = false;
		while (true) {
			for (int i = 0; i < this.children.size(); i++) {
				LabelWidget child = (LabelWidget) this.childAt(i);
				int index = i + this.firstIndex;
				String s = null;
				if (index >= 0 && index <= labels.length - 1)
					s = labels[index];
				child.setText(s);
				if (!MathUtil.isOutOfRange(index, elems)) {
					Object ob = elems.elementAt(index);
					child.setValue(ob);
					//设置初始选中值
					if (ob != null && ((Integer) ob).intValue() == valueToSelect) {
						selectedFound = true;
						this.setSelected(child);
					}
				}
				child.setEnabled(s != null);
			}
			// The loop ends when no search is pending, the value was selected, or the last page is
			// filled; each pageDown raises lastIndex, so it ends.
			if (!valueFound || selectedFound || !this.refreshChildren())
				return;
			// 切换到下一页继续查找该选项。
			this.pageDown(true);
		}
	}
	
	/**
	 * Enables component 905 only when a previous page exists, and 906 only when a next page
	 * exists.
	 */
	public final void updateButtons(MenuScreen s) {
		LabelWidget widget;
		if ((widget = (LabelWidget) s.getComponentById(905)) != null) {
			widget.setEnabled(this.update());
		}
		if ((widget = (LabelWidget) s.getComponentById(906)) != null) {
			widget.setEnabled(this.refreshChildren());
		}
	}
	
	public final void setIndexes(int[] indexes) {
		this.indexMap = indexes;
	}

	/**
	 * Selects the first child whose indexMap entry equals the key's slot; nothing changes when no
	 * entry matches.
	 */
	public final void onResize(int key) {
		if (this.indexMap == null)
			return;
		int slot = GameUtils.mapKeyToSlot(key);
		for (int i = 0; i < this.indexMap.length; i++) {
			if (this.indexMap[i] == slot) {
				setSelected(childAt(i));
				break;
			}
		}
	}

	/**
	 * These four handlers run only when the list is dirty and their own flag bit (256, 512, 1024
	 * or 2048) is set. Layout modes 4 and 8 move within the column or row; other modes move
	 * through the whole list.
	 */
	public final void onShow() {
		if (!dirty)
			return;
		if (!hasFlag(256))
			return;
		switch (layoutParams[0]) {
		case 4:
		case 8:
			selectInLine(true, false);
			break;
		default:
			finishChildren();
			break;
		}
	}
	
	public final void onHide() {
		if (!dirty)
			return;
		if (!hasFlag(512))
			return;
		switch (layoutParams[0]) {
		case 4:
		case 8:
			selectInLine(true, true);
			break;
		default:
			notifyListeners();
			break;
		}
	}
	
	public final void onFocus() {
		if (!dirty)
			return;
		if (!hasFlag(1024))
			return;
		switch (layoutParams[0]) {
		case 4:
		case 8:
			selectInLine(false, false);
			break;
		default:
			finishChildren();
			break;
		}
	}
	
	public final void onBlur() {
		if (!dirty)
			return;
		if (!hasFlag(2048))
			return;
		switch (layoutParams[0]) {
		case 4:
		case 8:
			selectInLine(false, true);
			break;
		default:
			notifyListeners();
			break;
		}
	}
	
	private void notifyListeners() {
		findNextFocusable(children, selectedIndex);
	}

	/**
	 * Tries offsets 1..n-1 after current, modulo n, and selects the first non-null, enabled,
	 * focusable item; for n 5 and current 3 it tries 4, 0, 1, 2. With one item nothing is tried,
	 * and a negative remainder is skipped.
	 */
	private void findNextFocusable(Vector items, int current) {
		if (items == null)
			return;
		Widget nextItem;
		int n;
		for (int i = 1, k; i <= (n = items.size()) - 1; i++) {
			if ((k = ((current + i) % n)) < 0 || k >= n)
				continue;
			if ((nextItem = (Widget) items.elementAt(k)) == null)
				continue;
			if (!nextItem.isEnabled() || !nextItem.isFocusable())
				continue;
			setSelected(nextItem);
			break;
		}
	}
	
	private void finishChildren() {
		findPrevFocusable(children, selectedIndex);
	}
	
	/**
	 * Works backward in the same way: for n 5 and current 0 it tries 4, 3, 2, 1.
	 */
	private void findPrevFocusable(Vector items, int current) {
		if (items == null)
			return;
		Widget prevItem;
		final int n;
		if ((n = items.size()) == 1) {
			if ((prevItem = (Widget) items.elementAt(0)) == null)
				return;
			if (!prevItem.isEnabled() || !prevItem.isFocusable())
				return;
			setSelected(prevItem);
			return;
		}
		for (int i = 1, k; i <= n - 1; i++) {
			if ((k = ((current - i + n) % n)) < 0 || k >= n)
				continue;
			if ((prevItem = (Widget) items.elementAt(k)) == null)
				continue;
			if (!prevItem.isEnabled() || !prevItem.isFocusable())
				continue;
			setSelected(prevItem);
			break;
		}
	}
	
	/**
	 * Selects the id-th child among the non-null, enabled, focusable ones, not the id-th slot; an
	 * out-of-range id changes nothing.
	 */
	public final void findChildById(int id) {
		Widget child;
		Vector temp = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if ((child = (Widget) children.elementAt(i)) == null)
				continue;
			if (!child.isEnabled())
				continue;
			if (!child.isFocusable())
				continue;
			temp.addElement(child);
		}
		if (temp.size() <= 0)
			return;
		if (id < 0 || id >= temp.size())
			return;
		this.setSelected((Widget) temp.elementAt(id));
		lastIndex2 = selectedIndex;
	}
	
	/**
	 * A null or disabled slot falls back to the nearest usable child before index; an enabled slot
	 * is selected without checking focusability.
	 */
	public final void focusItem(int index) {
		Widget child = childAt(index);
		if (child == null || !child.isEnabled()) {
			findPrevFocusable(children, index);
		} else {
			this.setSelected(child);
		}
	}
	
	public final void setSelected(Widget widget) {
		Widget prevSelected = this.selected;
		
		// 将新部件设置为选中。
		this.selected = widget;;
		this.lastIndex2 = this.selectedIndex;
		this.selectedIndex = indexOf(widget);
		
		// The group is told of the change only when there was a previous selection and a scroll
		// bar with a positive range.
		if (prevSelected != null && this.selected != null && this.selected.group != null && this.scrollBar != null && this.scrollBar.range > 0) {
			// 通知分组选择更新事件。
			this.selected.group.onSelectionChanged(prevSelected, widget);
		}
		
		// 设置组件激活状态。
		setItemActive(prevSelected, false);
		// The old widget is deactivated first, so reselecting the same widget still leaves it
		// active.
		setItemActive(this.selected, true);
	}

	private static void setItemActive(Widget widget, boolean flag) {
		if (widget == null)
			return;
		widget.setActive(flag);
	}
	
	public final void bind(LabelWidget window, String[] labels, int picLeft) {
		bindItems(window, labels, null, null, picLeft);
	}
	
	/**
	 * Builds one child per label by copying the window template, using the label as both text and
	 * value. Negative images and colors entries are ignored. After layout, the first focusable
	 * child is selected.
	 */
	public final void bindItems(LabelWidget window, String[] labels, int[] images, int[] colors, int picLeft) {
		if (window == null)
			return;
		if (labels == null)
			return;
		final int scrollOffset = (this.scrollBar != null ? this.scrollBar.getOffset() : 0);
		this.indexMap = colors;
		LabelWidget widget;
		for (int i = 0; i < labels.length; i++) {
			String s = labels[i];
			widget = (LabelWidget) window.copy();
			widget.setText(s);
			widget.setValue(s);
			if (!MathUtil.isOutOfRange(i, images) && images[i] >= 0)
				widget.setImageIndex(images[i]);
			if (!MathUtil.isOutOfRange(i, colors) && colors[i] >= 0)
				widget.setFlags((byte) colors[i], 2048);
			// The overflow pass below overwrites these x positions.
			if (picLeft > 0 && picLeft < widget.getSpan()) {
				widget.setX(picLeft + scrollOffset);
			}
			this.addChild(widget);
		}
		layoutAll();
		if (this.overflowed && this.getScrollBar() != null) {
			for (int i = 0; i < this.childCount(); i++) {
				Widget w = this.childAt(i);
				w.setX(w.getSpan() - scrollOffset);
			}
		}
		this.findChildById(0);
	}
	
	/**
	 * Keeps the child count. Removal runs from the last index down so the indices still to remove
	 * stay valid.
	 */
	public final boolean replaceWith(Widget w) {
		if (w == null)
			return false;
		final int n;
		for (int i = (n = this.childCount()) - 1; i >= 0; i--) {
			this.removeChild(this.childAt(i), false);
		}
		for (int i = 0; i < n; i++) {
			this.addChild((Widget) w.copy());
		}
		this.relayoutAll();
		return true;
	}

	public final Widget copy() {
		Widget w = new ListMenu((int[]) this.getIndexes());
		super.copyFieldsTo(w);
		super.copyStateTo(w);
		super.copyStateTo(w);
		return w;
	}
	
}
