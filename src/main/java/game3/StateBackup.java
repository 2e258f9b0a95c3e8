/*
 * Saves and writes back a PageBrowser's browsing state. restore copies the owner's current values
 * into this object and apply writes them back to the owner. resetFlag changes only the saved copy,
 * which reaches the owner on the next apply.
 */
package game3;

import java.util.Vector;

public final class StateBackup {
    private int savedCount;
    private Vector savedList;
    private int savedIndex;
    private Vector savedItems;
    private int savedSlot;
    private int savedFlags;
    private int savedState;
    private final PageBrowser owner;

    /**
     * Starts with the given flags and items and with the given state after bit 8 is set through
     * MathUtil.setBit; index, count, list and slot stay 0 or null until restore runs.
     */
    public StateBackup(PageBrowser owner, int flags, int state, Vector items) {
        this.owner = owner;
        this.savedState = MathUtil.setBit(true, 8, state);
        this.savedFlags = flags;
        this.savedItems = items;
    }

    public final void restore() {
        this.savedIndex = PageBrowser.getIndex(this.owner);
        this.savedItems = PageBrowser.getItems(this.owner);
        this.savedCount = PageBrowser.getCount(this.owner);
        this.savedList = PageBrowser.getList(this.owner);
        this.savedSlot = PageBrowser.getSlot(this.owner);
        this.savedFlags = PageBrowser.getFlags(this.owner);
        this.savedState = this.owner.flags;
    }

    public final void apply() {
        PageBrowser.setIndex(this.owner, this.savedIndex);
        PageBrowser.setItems(this.owner, this.savedItems);
        PageBrowser.setCount(this.owner, this.savedCount);
        PageBrowser.setList(this.owner, this.savedList);
        PageBrowser.setSlot(this.owner, this.savedSlot);
        PageBrowser.setFlags(this.owner, this.savedFlags);
        this.owner.flags = this.savedState;
    }

    public final void resetFlag() {
        this.savedState = MathUtil.setBit(false, 1, this.savedState);
    }
}
