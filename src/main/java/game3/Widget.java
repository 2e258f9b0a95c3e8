/*
 * Holds one UI element whose layout state lives in a single int array, bounds, indexed by slot: 0
 * kind, 1 type, 2/3 local x/y, 4/5 width/height, 6/7 absolute x/y, 8 to 11 left/top/right/bottom
 * padding, 12 to 15 max/min width and height, 16 a serial, 17/18 draw offset, 19 id and 20 flag
 * bits. Absolute position, clipping and owner lookup all walk the LayoutGroup parent chain.
 * duplicate copies the array and shares every other reference.
 */
package game3;

import javax.microedition.lcdui.Font;

public class Widget {
    private Screen owner;
    int id;
    public Font font;
    /**
     * Both content and frameData start as the single shared defaultStats array, so writing into it
     * affects every widget still pointing at it.
     */
    int[] content;
    private int[] frameData;
    private int[] colStart;
    private int[] rowStart;
    private int[] colEnd;
    private int[] rowEnd;
    LayoutGroup parent;
    private Object data;
    int scrollRange;
    int contentLength;
    /**
     * The constructor keeps the caller's array itself, so the caller and the widget see the same
     * slots.
     */
    int[] bounds;
    /**
     * Serial source for slot 16; wraps to 0 once it reaches Integer.MAX_VALUE.
     */
    private static int idCounter;
    public static int[] defaultStats;

    static {
        Static.regClass(12);
        cinitclone();
    }

    // Flag bits are kept in stats[20].
    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.bounds[20] |= mask;
        } else {
            this.bounds[20] &= ~mask;
        }
    }

    public final boolean hasFlag(int mask) {
        return (this.bounds[20] & mask) != 0;
    }

    /**
     * Sets flags 8 and 4, turns a max width or height of 0 into Integer.MAX_VALUE, stores a fresh
     * serial in slot 16 and forces the type slot 1 to 0 whatever the array held.
     */
    public Widget(int[] bounds) {
        this.bounds = bounds;
        this.setFlag(8, true);
        this.font = ScreenUtil.smallFont;
        this.id = -1;
        this.setFlag(4, true);
        this.content = defaultStats;
        this.frameData = defaultStats;
        if (this.bounds[12] == 0) {
            this.setMaxWidth(Integer.MAX_VALUE);
        }

        if (this.bounds[14] == 0) {
            this.setMaxHeight(Integer.MAX_VALUE);
        }

        int id = idCounter;
        ++idCounter;
        if (idCounter >= Integer.MAX_VALUE) {
            idCounter = 0;
        }

        bounds[16] = id;
        this.bounds[1] = 0;
    }

    /**
     * Clears bits 32 and 128; isEnabled reads bit 128, so the widget reports disabled afterwards.
     */
    public final void resetFlags() {
        this.setFlag(32, false);
        this.setFlag(128, false);
    }

    /**
     * Hiding sets bit 16, which isGone reports.
     */
    public final void setShown(boolean visible) {
        this.setFlag(16, !visible);
    }

    /**
     * Adds local x of this widget and every ancestor: x 5 inside a parent at 10 inside a root at 3
     * gives 18.
     */
    public final int getScreenX() {
        int x = this.bounds[2];

        for (Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            x += ancestor.bounds[2];
        }

        return x;
    }

    public final int getScreenY() {
        int y = this.bounds[3];

        for (Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            y += ancestor.bounds[3];
        }

        return y;
    }

    /**
     * Starts from absolute position plus draw offset and the stored size, then intersects with the
     * parent's clip rectangle shrunk by the parent's padding; a parent clip (0,0,100,50) with
     * padding 4,2,4,2 gives an inner area (4,2,92,46). A missing parent or a parent of type 52
     * leaves the rectangle unclipped.
     */
    public final int[] getClipRect() {
        int[] rect = new int[4];
        if (this.parent != null && this.parent.bounds[1] != 52) {
            int[] parentRect;
            rect = MathUtil.clipRect(this.bounds[6] + this.bounds[17], this.bounds[7] + this.bounds[18], this.bounds[4], this.bounds[5], (parentRect = this.parent.getClipRect())[0] + this.parent.bounds[8], parentRect[1] + this.parent.bounds[9], parentRect[2] - this.parent.bounds[8] - this.parent.bounds[10], parentRect[3] - this.parent.bounds[9] - this.parent.bounds[11]);
        } else {
            rect[0] = this.bounds[6] + this.bounds[17];
            rect[1] = this.bounds[7] + this.bounds[18];
            rect[2] = this.bounds[4];
            rect[3] = this.bounds[5];
        }

        return rect;
    }

    public final int getKind() {
        return this.bounds[0];
    }

    public final void setKind(int type) {
        this.bounds[0] = type;
    }

    public final int getType() {
        return this.bounds[1];
    }

    public final int getMaxWidth() {
        return this.bounds[12];
    }

    public final int getMinWidth() {
        return this.bounds[13];
    }

    public final int getMaxHeight() {
        return this.bounds[14];
    }

    public final int getMinHeight() {
        return this.bounds[15];
    }

    /**
     * Nearest GridList ancestor, searched upward through parents; null when none.
     */
    public final GridList getOwnerList() {
        GridList result;
        if (this.parent != null && this.parent instanceof GridList) {
            result = (GridList)this.parent;
        } else if (this.parent != null) {
            result = this.parent.getOwnerList();
        } else {
            result = null;
        }

        return result;
    }

    public final int[] getFrameData() {
        return this.frameData;
    }

    public final int[] getColStart() {
        return this.colStart;
    }

    public final int[] getRowStart() {
        return this.rowStart;
    }

    public final int[] getColEnd() {
        return this.colEnd;
    }

    public final int[] getRowEnd() {
        return this.rowEnd;
    }

    public final boolean isGone() {
        return this.hasFlag(16);
    }

    public final boolean isFocusable() {
        return this.hasFlag(8);
    }

    public final void setValue(Object data) {
        this.data = data;
    }

    public final Object getValue() {
        return this.data;
    }

    /**
     * Returns a copy of the slot array, so later changes to the widget do not alter it.
     */
    final int[] saveState() {
        return MathUtil.copyArray(this.bounds);
    }

    public final int getId() {
        // Slot 19, separate from the id field and from the serial in slot 16.
        return this.bounds[19];
    }

    public final void setId(int index) {
        this.bounds[19] = index;
    }

    public final int getWidth() {
        return this.bounds[4];
    }

    public final int getHeight() {
        return this.bounds[5];
    }

    public final int x() {
        return this.bounds[2];
    }

    public final int y() {
        return this.bounds[3];
    }

    public final int getX() {
        return this.bounds[6];
    }

    public final int getY() {
        return this.bounds[7];
    }

    public final LayoutGroup getParent() {
        return this.parent;
    }

    public final boolean isFocused() {
        return this.hasFlag(1);
    }

    public final void setType(int state) {
        this.bounds[1] = state;
    }

    public void setFocused(boolean active) {
        this.setFlag(1, active);
    }

    public final void setTable(int[] content) {
        this.content = content;
    }

    public final void setFrameData(int[] frameData) {
        this.frameData = frameData;
    }

    // Entries 1, 2 and 5 are stored encoded and decoded on assignment.
    public final void setValues(int[] colStart) {
        this.colStart = colStart;
        if (this.colStart != null) {
            for(int i = 0; i < this.colStart.length; ++i) {
                if (i == 1 || i == 2 || i == 5) {
                    this.colStart[i] = SceneReader.expandValue(this.colStart[i]);
                }
            }
        }

    }

    /**
     * Same in-place decoding of entries 1, 2 and 5 as setValues.
     */
    public final void setFrames(int[] rowStart) {
        this.rowStart = rowStart;
        if (this.rowStart != null) {
            for(int i = 0; i < this.rowStart.length; ++i) {
                if (i == 1 || i == 2 || i == 5) {
                    this.rowStart[i] = SceneReader.expandValue(this.rowStart[i]);
                }
            }
        }

    }

    public final void setPalette(int[] colEnd) {
        this.colEnd = colEnd;
    }

    public final void setSteps(int[] rowEnd) {
        this.rowEnd = rowEnd;
    }

    public final boolean isInactive() {
        return this.hasFlag(2);
    }

    /**
     * True when any ancestor, not only the direct parent, has overflowing set.
     */
    public final boolean isClipped() {
        for(LayoutGroup ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor.overflowing) {
                return true;
            }
        }

        return false;
    }

    /**
     * A negative argument leaves that padding slot unchanged, so -1 keeps the current value.
     */
    public final void setRectBytes(int top, int bottom, int left, int right) {
        if (top >= 0) {
            this.bounds[9] = top;
        }

        if (left >= 0) {
            this.bounds[8] = left;
        }

        if (right >= 0) {
            this.bounds[10] = right;
        }

        if (bottom >= 0) {
            this.bounds[11] = bottom;
        }

    }

    /**
     * Recomputes this widget's absolute position from the parent chain; absolute slots of its
     * children are not touched here.
     */
    public void setLocation(int x, int y) {
        this.bounds[2] = x;
        this.bounds[3] = y;
        this.bounds[6] = this.getScreenX();
        this.bounds[7] = this.getScreenY();
    }

    /**
     * Width is clamped to Painter.maxWidth; height is stored as given, including negatives, unlike
     * setHeight.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.setLocation(x, y);
        if (width > Painter.maxWidth) {
            width = Painter.maxWidth;
        }

        this.bounds[4] = width;
        this.bounds[5] = height;
    }

    public final boolean isEnabled() {
        return this.hasFlag(128);
    }

    public final boolean isAutoSized() {
        return this.hasFlag(4);
    }

    public final void clearDirty(int unused) {
        this.setFlag(128, false);
    }

    public final void setMinSize(int width, int height) {
        this.setMinWidth(width);
        this.setMinHeight(height);
    }

    public final void setMaxSize(int width, int height) {
        this.setMaxWidth(width);
        this.setMaxHeight(height);
    }

    /**
     * Negative widths are ignored; the same rule holds for the other size setters below.
     */
    public final void setMinWidth(int width) {
        if (width >= 0) {
            this.bounds[13] = width;
        }

    }

    public final void setMinHeight(int height) {
        if (height >= 0) {
            this.bounds[15] = height;
        }

    }

    private void setMaxWidth(int width) {
        if (width >= 0) {
            this.bounds[12] = width;
        }

    }

    public final void setMaxHeight(int height) {
        if (height >= 0) {
            this.bounds[14] = height;
        }

    }

    public final void setHidden(boolean enabled) {
        this.setFlag(2, enabled);
    }

    public final void setOffset(int x, int y) {
        this.bounds[17] = x;
        this.bounds[18] = y;
    }

    /**
     * Sets only the vertical draw offset (stats 18); the horizontal one is kept.
     */
    public final void setOffsetY(int y) {
        this.bounds[18] = y;
    }

    public final void setResizable(boolean ready) {
        this.setFlag(4, ready);
    }

    public final void setVisible(boolean focusable) {
        this.setFlag(8, focusable);
    }

    public final void setSize(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    public final void setWidth(int width) {
        if (width >= 0) {
            this.bounds[4] = width;
        }

    }

    public final void setHeight(int height) {
        if (height >= 0) {
            this.bounds[5] = height;
        }

    }

    /**
     * The constructor runs on the copied array, so the clone gets a new serial in slot 16 and type
     * slot 1 reset to 0.
     */
    public Widget duplicate() {
        int[] statsCopy = MathUtil.copyArray(this.bounds);
        Widget clone = new Widget(statsCopy);
        this.copyBaseTo(clone);
        return clone;
    }

    /**
     * Shares font, arrays and parent by reference; the value object and the slot array itself are
     * not copied here.
     */
    final void copyBaseTo(Widget target) {
        target.owner = this.owner;
        target.id = this.id;
        target.font = this.font;
        target.frameData = this.frameData;
        target.content = this.content;
        target.colEnd = this.colEnd;
        target.rowEnd = this.rowEnd;
        target.colStart = this.colStart;
        target.rowStart = this.rowStart;
        target.parent = this.parent;
        target.scrollRange = this.scrollRange;
        target.contentLength = this.contentLength;
    }

    public final int[] getBounds() {
        return this.bounds;
    }

    /**
     * Sets bits 256, 512, 1024 and 2048 together; the argument is not read.
     */
    public final void markAllDirty(boolean unused) {
        this.setFlag(256, true);
        this.setFlag(512, true);
        this.setFlag(1024, true);
        this.setFlag(2048, true);
    }

    /**
     * Restores the counter and a fresh one-entry default array; clears instead leaves defaultStats
     * null.
     */
    public static void cinitclone() {
        idCounter = 0;
        defaultStats = new int[]{-1};
    }

    public static void clears() {
        idCounter = 0;
        defaultStats = null;
    }
}
