/*
 * Captures and restores a Paginator's paging state. loadFrom copies the owner's item total, items,
 * page index, page items, page total, page size and flags into this object, and saveTo writes them
 * back in the same pairing.
 */
package app.ui;

import java.util.Vector;

public final class StateSnapshot {
	private int savedIndex;
	private int savedCount;
	private int savedHp;
	private Vector savedList;
	private Vector items;
	private int savedFlags;
	private int savedState;
	private final Paginator owner;

	public StateSnapshot(final Paginator owner, final int savedFlags, final int state, final Vector items) {
		this.owner = owner;
		// Fields other than flags, page size and items stay 0 or null until loadFrom runs, and
		// saveTo writes those defaults back.
		this.savedState = Util.setBit(true, 8, state);
		this.savedFlags = savedFlags;
		this.items = items;
	}

	public final void loadFrom() {
		this.savedIndex = Paginator.getItemTotalOf(this.owner);
		this.items = Paginator.getAllItemsOf(this.owner);
		this.savedCount = Paginator.getPageIndexOf(this.owner);
		this.savedList = Paginator.getPageItemsOf(this.owner);
		this.savedHp = Paginator.getPageTotalOf(this.owner);
		this.savedFlags = Paginator.getPageSizeOf(this.owner);
		this.savedState = this.owner.flags;
	}

	public final void saveTo() {
		Paginator.setItemTotalOf(this.owner, this.savedIndex);
		Paginator.setAllItemsOf(this.owner, this.items);
		Paginator.setPageIndexOf(this.owner, this.savedCount);
		Paginator.setPageItemsOf(this.owner, this.savedList);
		Paginator.setPageTotalOf(this.owner, this.savedHp);
		Paginator.setPageSizeOf(this.owner, this.savedFlags);
		this.owner.flags = this.savedState;
	}

	public final void clearFlag() {
		// Changes only the saved copy; the change reaches the owner on the next saveTo.
		this.savedState = Util.setBit(false, 1, this.savedState);
	}
}
