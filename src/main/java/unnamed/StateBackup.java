/*
 * Snapshots a PageNavigator's paging state. restore copies the owner's saved index, items,
 * position, list, count, limit and flags into this object, and save writes those same values back,
 * so save after restore returns the owner to the snapshot. The constructor seeds only limit, items
 * and flags, so calling save before restore writes zero index, position and count and a null list.
 */
package unnamed;

import java.util.Vector;

public final class StateBackup {

	public StateBackup(PageNavigator owner, int limit, int flags, Vector items) {
		this.owner = owner;
		stateFlags = MathUtil.applyBit(true, 8, flags);
		savedLimit = limit;
		savedItems = items;
	}

	public final void restore() {
		savedIndex = PageNavigator.getSavedIndex(owner);
		savedItems = PageNavigator.getSavedItems(owner);
		savedPosition = PageNavigator.getSavedPosition(owner);
		savedList = PageNavigator.getSavedList(owner);
		savedCount = PageNavigator.getSavedCount(owner);
		savedLimit = PageNavigator.getSavedLimit(owner);
		stateFlags = owner.flags;
	}

	public final void save() {
		PageNavigator.setSavedIndex(owner, savedIndex);
		PageNavigator.setSavedItems(owner, savedItems);
		PageNavigator.setSavedPosition(owner, savedPosition);
		PageNavigator.setSavedList(owner, savedList);
		PageNavigator.setSavedCount(owner, savedCount);
		PageNavigator.setSavedLimit(owner, savedLimit);
		owner.flags = stateFlags;
	}

	public final void decrementFlags() {
		stateFlags = MathUtil.applyBit(false, 1, stateFlags);
	}

	private final PageNavigator owner;
	private int savedIndex;
	private Vector savedItems;
	private int savedPosition;
	private Vector savedList;
	private int savedCount;
	private int savedLimit;
	private int stateFlags;
}
