package app.ui;

import javax.microedition.lcdui.Font;

/**
 * Holds its state in a shared int array, so copies made with copy() and the caller that passed the
 * array in both see and change the same values.
 */
public class Widget {
    private MenuScreen owner;
    int slot;
    public Font font;
    int[] frames;
    private int[] layout;
    private int[] bounds;
    private int[] margins;
    private int[] padding;
    private int[] offsets;
    Group parent;
    private Object data;
    int extraA;
    int extraB;
    int[] stats;
    private static int idCounter;
    public static int[] defaultStats;

    static {
        Static.regClass(12);
        cinitclone();
    }

    // Flag bits are kept in stats[20].
    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.stats[20] |= mask;
        } else {
            this.stats[20] &= ~mask;
        }
    }

    public final boolean hasFlag(int mask) {
        return (this.stats[20] & mask) != 0;
    }

    /**
     * The stats array is kept by reference, not copied, and must have at least 21 entries because
     * index 20 holds the flag bits.
     */
    public Widget(int[] stats) {
        this.stats = stats;
        // Flag 8 (focusable) and flag 4 (ready) start set on every new widget.
        this.setFlag(8, true);
        this.font = Formatter.font;
        this.slot = -1;
        this.setFlag(4, true);
        // Frames and layout share the one static default array until a setter replaces them, so
        // writing into it would affect every widget still holding it.
        this.frames = defaultStats;
        this.layout = defaultStats;
        // A min width or height of zero counts as unset and is widened to Integer.MAX_VALUE.
        if (this.stats[12] == 0) {
            this.setMinWidth(Integer.MAX_VALUE);
        }

        if (this.stats[14] == 0) {
            this.setMinHeight(Integer.MAX_VALUE);
        }

        // Ids count up from zero and go back to zero before reaching Integer.MAX_VALUE, so they
        // are unique only within one cycle.
        int id = idCounter;
        ++idCounter;
        if (idCounter >= Integer.MAX_VALUE) {
            idCounter = 0;
        }

        // This writes through the caller's array, so the id ends up in the array that was passed
        // in.
        stats[16] = id;
        // State starts at 0 whatever value the passed array held.
        this.stats[1] = 0;
    }

    public final void resetFlags() {
        this.setFlag(32, false);
        this.setFlag(128, false);
    }

    public final void setVisible(boolean visible) {
        this.setFlag(16, !visible);
    }

    public final int totalX() {
        int x = this.stats[2];

        // Walks the whole parent chain and adds each ancestor's local x. For example, local 5
        // under parents at 10 and 20 gives 35.
        for (Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            x += ancestor.stats[2];
        }

        return x;
    }

    public final int totalY() {
        int y = this.stats[3];

        for (Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            y += ancestor.stats[3];
        }

        return y;
    }

    /**
     * Returns a fresh array of x, y, width and height. The position is the absolute position plus
     * the scroll offset held in stats 17 and 18.
     */
    public final int[] getScreenRect() {
        int[] rect = new int[4];
        // A parent in state 52 does not clip its children. Any other parent clips to its own
        // screen rect shrunk by its insets: left is stats 8, top 9, right 10, bottom 11.
        if (this.parent != null && this.parent.stats[1] != 52) {
            int[] parentRect;
            // Recurses up the chain, so each ancestor clips in turn.
            rect = Utils.clipRect(this.stats[6] + this.stats[17], this.stats[7] + this.stats[18], this.stats[4], this.stats[5], (parentRect = this.parent.getScreenRect())[0] + this.parent.stats[8], parentRect[1] + this.parent.stats[9], parentRect[2] - this.parent.stats[8] - this.parent.stats[10], parentRect[3] - this.parent.stats[9] - this.parent.stats[11]);
        } else {
            rect[0] = this.stats[6] + this.stats[17];
            rect[1] = this.stats[7] + this.stats[18];
            rect[2] = this.stats[4];
            rect[3] = this.stats[5];
        }

        return rect;
    }

    public final int getType() {
        return this.stats[0];
    }

    public final void setType(int type) {
        this.stats[0] = 3;
    }

    public final int getState() {
        return this.stats[1];
    }

    public final int getMinWidth() {
        return this.stats[12];
    }

    public final int getPrefWidth() {
        return this.stats[13];
    }

    public final int getMinHeight() {
        return this.stats[14];
    }

    public final int getPrefHeight() {
        return this.stats[15];
    }

    /**
     * Searches only through ancestors and never looks at this widget itself. Returns null when
     * there is no ScrollList above it.
     */
    public final ScrollList findScrollListAncestor() {
        ScrollList result;
        if (this.parent != null && this.parent instanceof ScrollList) {
            result = (ScrollList)this.parent;
        } else if (this.parent != null) {
            result = this.parent.findScrollListAncestor();
        } else {
            result = null;
        }

        return result;
    }

    public final int[] getLayout() {
        return this.layout;
    }

    public final int[] getBounds() {
        return this.bounds;
    }

    public final int[] getMargins() {
        return this.margins;
    }

    public final int[] getPadding() {
        return this.padding;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }

    public final boolean isHidden() {
        return this.hasFlag(16);
    }

    public final boolean isFocusable() {
        return this.hasFlag(8);
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final Object getData() {
        return this.data;
    }

    final int[] copyStats() {
        return Utils.copyArray(this.stats);
    }

    public final int getIndex() {
        return this.stats[19];
    }

    public final void setIndex(int index) {
        this.stats[19] = index;
    }

    public final int getWidth() {
        return this.stats[4];
    }

    public final int getHeight() {
        return this.stats[5];
    }

    public final int getX() {
        return this.stats[2];
    }

    public final int getY() {
        return this.stats[3];
    }

    public final int getRelX() {
        return this.stats[6];
    }

    public final int getRelY() {
        return this.stats[7];
    }

    public final Group getParent() {
        return this.parent;
    }

    public final boolean isActive() {
        return this.hasFlag(1);
    }

    public final void setState(int state) {
        this.stats[1] = state;
    }

    public void setActive(boolean active) {
        this.setFlag(1, active);
    }

    public final void setFrames(int[] frames) {
        this.frames = frames;
    }

    public final void setLayout(int[] layout) {
        this.layout = layout;
    }

    // Entries 1, 2 and 5 are stored encoded and decoded on assignment.
    public final void setBounds(int[] bounds) {
        this.bounds = bounds;
        if (this.bounds != null) {
            // Arrays shorter than 6 entries just skip the missing indices.
            for(int i = 0; i < this.bounds.length; ++i) {
                if (i == 1 || i == 2 || i == 5) {
                    this.bounds[i] = FixedPoint.decodeFixed(this.bounds[i]);
                }
            }
        }

    }

    public final void setMargins(int[] margins) {
        this.margins = margins;
        if (this.margins != null) {
            for(int i = 0; i < this.margins.length; ++i) {
                if (i == 1 || i == 2 || i == 5) {
                    this.margins[i] = FixedPoint.decodeFixed(this.margins[i]);
                }
            }
        }

    }

    public final void setPadding(int[] padding) {
        this.padding = padding;
    }

    public final void setOffsets(int[] offsets) {
        this.offsets = offsets;
    }

    public final boolean isEnabled() {
        return this.hasFlag(2);
    }

    /**
     * Returns true if any ancestor has scrolling set, not only the direct parent.
     */
    public final boolean hasParentFlagged() {
        for(Group ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor.scrolling) {
                return true;
            }
        }

        return false;
    }

    /**
     * A negative value leaves that inset as it was, so -1 can be used to skip a side.
     */
    public final void setInsets(int top, int bottom, int left, int right) {
        if (top >= 0) {
            this.stats[9] = top;
        }

        if (left >= 0) {
            this.stats[8] = left;
        }

        if (right >= 0) {
            this.stats[10] = right;
        }

        if (bottom >= 0) {
            this.stats[11] = bottom;
        }

    }

    /**
     * Stores the local position, then caches the absolute position in stats 6 and 7. This order
     * matters because totalX and totalY read the local values just written.
     */
    public void setPosition(int x, int y) {
        this.stats[2] = x;
        this.stats[3] = y;
        this.stats[6] = this.totalX();
        this.stats[7] = this.totalY();
    }

    /**
     * Width is capped at Painter.maxWidth but height has no cap. Unlike setWidth, negative sizes
     * are stored as given.
     */
    public void setGeometry(int x, int y, int width, int height) {
        this.setPosition(x, y);
        if (width > Painter.maxWidth) {
            width = Painter.maxWidth;
        }

        this.stats[4] = width;
        this.stats[5] = height;
    }

    public final boolean isDirty() {
        return this.hasFlag(128);
    }

    public final boolean isReady() {
        return this.hasFlag(4);
    }

    public final void clearDirty(int unused) {
        this.setFlag(128, false);
    }

    public final void setPrefSize(int width, int height) {
        this.setPrefWidth(width);
        this.setPrefHeight(height);
    }

    public final void setMinSize(int width, int height) {
        this.setMinWidth(width);
        this.setMinHeight(height);
    }

    /**
     * Negative values are ignored across all the size setters, so the old value stays.
     */
    public final void setPrefWidth(int width) {
        if (width >= 0) {
            this.stats[13] = width;
        }

    }

    public final void setPrefHeight(int height) {
        if (height >= 0) {
            this.stats[15] = height;
        }

    }

    private void setMinWidth(int width) {
        if (width >= 0) {
            this.stats[12] = width;
        }

    }

    public final void setMinHeight(int height) {
        if (height >= 0) {
            this.stats[14] = height;
        }

    }

    public final void setEnabled(boolean enabled) {
        this.setFlag(2, enabled);
    }

    public final void setOffset(int x, int y) {
        this.stats[17] = x;
        this.stats[18] = y;
    }

    public final void setReady(boolean ready) {
        this.setFlag(4, true);
    }

    public final void setFocusable(boolean focusable) {
        this.setFlag(8, focusable);
    }

    public final void setLocation(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    public final void setWidth(int width) {
        if (width >= 0) {
            this.stats[4] = width;
        }

    }

    public final void setHeight(int height) {
        if (height >= 0) {
            this.stats[5] = height;
        }

    }

    /**
     * The clone gets its own copy of stats but shares layout, frames, bounds, margins, padding and
     * offsets with the source. Its id is freshly assigned and its state reset to 0 by the
     * constructor.
     */
    public Widget copy() {
        int[] statsCopy = Utils.copyArray(this.stats);
        Widget clone = new Widget(statsCopy);
        this.copyTo(clone);
        return clone;
    }

    /**
     * Copies by reference only; data, stats and flags are not copied here.
     */
    final void copyTo(Widget target) {
        target.owner = this.owner;
        target.slot = this.slot;
        target.font = this.font;
        target.layout = this.layout;
        target.frames = this.frames;
        target.padding = this.padding;
        target.offsets = this.offsets;
        target.bounds = this.bounds;
        target.margins = this.margins;
        target.parent = this.parent;
        target.extraA = this.extraA;
        target.extraB = this.extraB;
    }

    public final int[] getStats() {
        return this.stats;
    }

    /**
     * Sets flags 256, 512, 1024 and 2048 together.
     */
    public final void markAllDirty(boolean unused) {
        this.setFlag(256, true);
        this.setFlag(512, true);
        this.setFlag(1024, true);
        this.setFlag(2048, true);
    }

    /**
     * Restores the static defaults. This runs from the static initializer and can also be called
     * again to reinitialize.
     */
    public static void cinitclone() {
        idCounter = 0;
        defaultStats = new int[]{-1};
    }

    /**
     * After this, defaultStats is null, so widgets built later hold null frames and layout until
     * set.
     */
    public static void clears() {
        idCounter = 0;
        defaultStats = null;
    }
}
