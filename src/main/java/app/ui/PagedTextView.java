package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A paginated text display widget within a clipping panel.
 * Word-wraps text to the widget width, supports paging, line scrolling,
 * auto-scroll, and colored text with an optional underline.
 */
public final class PagedTextView extends ClipPanel implements app.ui.Refreshable {

    // Display colors and page state
    private int     textColor;
    public int      highlightColor = -1;
    public int      pageIndex;
    public int      pageCount;
    private Vector  pageBreaks;
    private int     screenHeight;
    public int      extraHeight;

    // Content
    private ColorText[] lines;
    private String text;
    private String altText;
    private int timer;

    // Scroll state
    private boolean autoScroll;
    private int contentHeight;
    private int viewHeight;
    private int maxScroll;
    private int scrollOffset;
    private int alignment;
    private boolean forceDraw = false;
    private int headerHeight = 0;
    private int scrollTick = 0;

    public PagedTextView(int[] stats) {
        super(stats);
        // State 52 is set before anything else so the inherited defaults are in place; the font
        // height then becomes the floor for the preferred height, so an empty view still fits one
        // text line.
        this.setState(52);
        this.screenHeight = font.getHeight();
        if (this.screenHeight > this.getPrefHeight()) {
            this.setPrefHeight(this.screenHeight);
        }
        this.autoScroll = false;
        this.setActive(true);
    }

    /**
     * Wraps text into lines, calculates content height, page breaks,
     * and adjusts widget bounds and scrollbar.
     */
    private void relayout(int extraWidth) {
        this.pageIndex = 0;
        this.pageCount = 1;
        this.scrolling = false;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.maxScroll = 0;
        this.forceDraw = false;
        PagedTextView pt = this;
        if (pt.getWidth() < pt.getPrefWidth()) {
            pt.setWidth(pt.getPrefWidth());
        } else if (pt.getWidth() > pt.getMinWidth()) {
            pt.setWidth(pt.getMinWidth());
        }
        if (pt.getHeight() < pt.getPrefHeight()) {
            pt.setHeight(pt.getPrefHeight());
        } else if (pt.getHeight() > pt.getMinHeight()) {
            pt.setHeight(pt.getMinHeight());
        }
        int minW = this.stats[10];
        if (minW < extraWidth) {
            minW = extraWidth;
        }
        pt = this;
        String displayText = !Util.isEmpty(pt.altText) ? pt.altText : pt.text;
        // Wrap width is the widget width less the padding and the larger of the reserved right
        // margin and extraWidth, so a scrollbar passed in narrows the text instead of overlapping
        // it.
        int textWidth = this.stats[4] - this.stats[8] - minW;
        this.lines = ColorText.wrap(displayText, font, textWidth);
        int valid = 0;
        if (!Util.isEmpty(displayText)) {
            valid = 1;
        }
        if (valid != 0) {
            // Each line is measured as at least font height plus extraHeight, so an empty or short
            // line still takes a full row.
            int extra = this.refreshDescendants();
            pt = this;
            int totalH = 0;
            if (pt.lines == null) {
                totalH = 0;
            } else {
                int total = 0;
                for (int j = 0; j < pt.lines.length; ++j) {
                    total += pt.getLineHeight(j, extra);
                }
                totalH = total;
            }
            this.contentHeight = totalH;
            // The widget shrinks to the text plus top and bottom padding, but never below its
            // preferred height.
            int needed = this.contentHeight + this.stats[9] + this.stats[11];
            if (needed < this.getHeight()) {
                this.setHeight(needed);
            }
            if (this.getHeight() < this.getPrefHeight()) {
                this.setHeight(this.getPrefHeight());
            }
        }
        this.viewHeight = this.stats[5] - this.headerHeight - this.stats[9] - this.stats[11];
        if (this.contentHeight > this.viewHeight) {
            this.scrolling = true;
            int extra = this.refreshDescendants();
            int lineH = extra;
            int h = this.viewHeight;
            pt = this;
            int totalH;
            // Finds the height of the whole lines that fit in the view; a partial last line is
            // dropped so the box ends on a line boundary, and if all lines fit, the full view
            // height is kept.
            block14 : {
                if (pt.lines != null) {
                    int lineY = 0;
                    for (int j = 0; j < pt.lines.length; ++j) {
                        int lh = pt.getLineHeight(j, lineH);
                        if (lineY + lh > h) {
                            totalH = lineY;
                            break block14;
                        }
                        lineY += lh;
                    }
                }
                totalH = h;
            }
            lineH = totalH;
            int newH = lineH + this.headerHeight + this.stats[9] + this.stats[11];
            if (newH < this.getPrefHeight()) {
                newH = this.getPrefHeight();
            } else if (newH > this.getMinHeight()) {
                newH = this.getMinHeight();
            }
            this.setHeight(newH);
            // viewHeight is taken again because setHeight may have been clamped to the preferred
            // or minimum height.
            this.viewHeight = this.stats[5] - this.headerHeight - this.stats[9] - this.stats[11];
            this.maxScroll = this.contentHeight - this.viewHeight;
            lineH = this.refreshDescendants();
            pt = this;
            pt.pageCount = 1;
            pt.pageBreaks = new Vector();
            if (pt.lines != null) {
                int lineY = 0;
                // Each break records the height of the page it closes, not an absolute y, so page
                // offsets are summed in updateScrollBarBounds. Example: lines of 12 in a 30 high
                // view give pages of 24, breaks [24, 24].
                for (int j = 0; j < pt.lines.length; ++j) {
                    int lh = pt.getLineHeight(j, lineH);
                    if (lineY + lh > pt.viewHeight) {
                        ++pt.pageCount;
                        pt.pageBreaks.addElement(new Integer(lineY));
                        // The line that overflowed starts the next page, so that page begins at
                        // that line's height rather than zero.
                        lineY = lh;
                        continue;
                    }
                    lineY+=lh;
                }
            }
        }
        // Auto-scroll starts 5 pixels below the top and draws partly visible lines so the text can
        // slide in.
        if (this.autoScroll && this.scrolling) {
            this.forceDraw = true;
            this.scrollOffset = 5;
        }
    }

    /**
     * Updates the child scrollbar position after layout changes.
     */
    public final void syncScrollBar() {
        Widget sb = this.findById(997);
        if (sb == null) {
            return;
        }
        sb.stats[3] = this.getHeight() - this.stats[11] - sb.getHeight();
    }

    /**
     * Refreshes the text layout and scrollbar.
     * Recalculates line wrapping and content bounds.
     */
    private void refreshChildren() {
        this.headerHeight=0;
        // A first pass without a margin decides whether scrolling is needed; only then is the
        // layout redone with the scrollbar width reserved.
        this.relayout(0);
        if (this.scrollBar != null) {
            if (this.scrolling) {
                this.relayout(this.scrollBar.getPrefWidth() - this.scrollBar.stats[17]);
            }
            this.scrollBar.reset();
            this.scrollBar.offsetX = this.maxScroll;
            this.scrollBar.length = this.viewHeight;
            return;
        }
        // With no scrollbar, widget 997 is used as a page indicator; its height is reserved as a
        // header and the layout redone so the pages fit below it.
        Widget sb = this.findById(997);
        if (sb != null) {
            sb.setFocusable(false);
            if (this.scrolling) {
                sb.setFocusable(true);
                this.headerHeight = sb.getHeight();
                this.relayout(0);
            }
            this.fireListeners();
        }
    }

    /**
     * Updates the page indicator label after a page change.
     */
    private void fireListeners() {
        Widget sb = this.findById(997);
        if (sb == null) {
            return;
        }
        if (sb instanceof Label) {
            Label pi = (Label) sb;
            pi.setPrimaryText(this.pageIndex + 1 + "/" + this.pageCount);
        }
    }

    /**
     * @return minimum line height: font height plus extra spacing
     */
    private int refreshDescendants() {
        return this.screenHeight + this.extraHeight;
    }

    /**
     * Key handler: scrolls backward (up) by one line.
     */
    public final void scrollBackward() {
        this.adjustScroll(this.refreshDescendants(), true);
        if (this.scrollBar != null) {
            this.scrollBar.value = -this.scrollOffset;
        }
    }

    /**
     * Key handler: scrolls forward (down) by one line.
     */
    public final void scrollForward() {
        this.adjustScroll(this.refreshDescendants(), false);
        if (this.scrollBar != null) {
            this.scrollBar.value = -this.scrollOffset;
        }
    }

    /**
     * Advances to the next page.
     * Wraps from last page to first page.
     */
    public final void detachChildren() {
            // Pages wrap, so moving past the last page returns to the first.
            ++this.pageIndex;
            if (this.pageIndex >= this.pageCount) {
                this.pageIndex = 0;
            }
            // The page's top offset is negated because scrollOffset moves the content upward as it
            // grows more negative.
            this.scrollOffset = -this.updateScrollBarBounds();
            if (this.scrollBar != null) {
                this.scrollBar.value = -this.scrollOffset;
            }
            this.fireListeners();
    }

    /**
     * Goes to the previous page.
     * Wraps from first page to last page.
     */
    public final void layoutChildren() {
            --this.pageIndex;
            if (this.pageIndex < 0) {
                this.pageIndex = this.pageCount - 1;
            }
            this.scrollOffset = -this.updateScrollBarBounds();
            if (this.scrollBar != null) {
                this.scrollBar.value = -this.scrollOffset;
            }
            this.fireListeners();
    }

    /**
     * Scrolls backward by one line.
     */
    public final void onEnter() {
        this.scrollBackward();
    }

    /**
     * Scrolls forward by one line.
     */
    public final void onExit() {
        this.scrollForward();
    }

    /**
     * Goes to the previous page.
     */
    public final void onFocus() {
        this.layoutChildren();
    }

    /**
     * Advances to the next page.
     */
    public final void onBlur() {
            this.detachChildren();
    }

    /**
     * Draws visible text lines with color, alignment, and optional
     * highlight underline. Clips to the view bounds.
     */
    public final void paintOverlay(Graphics g) {
        if (this.lines == null) {
            return;
        }
        // by is the text area width: widget width less the left padding and the reserved right
        // margin.
        int by = this.stats[4] - this.stats[8] - this.stats[10];
        int ry = this.stats[18] + this.stats[7] + this.stats[9];
        int drawH = this.refreshDescendants();
        int drawX = this.stats[17] + this.stats[6] + this.stats[8];
        g.setFont(font);
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        PagedTextView pt = this;
        int clipTop = ry;
        int clipBottom = ry + this.viewHeight;
        g.clipRect(drawX, clipTop, by, this.viewHeight);
        // scrollOffset is zero or negative for scrolled content, so lines above the view start at
        // y values before clipTop.
        int curY = clipTop + pt.scrollOffset;
        int lineIdx = 0;
        while (true) {
            ColorText ln;
            int curH;
            if (curY >= clipBottom) {
                break;
            }
            if (lineIdx >= pt.lines.length) {
                break;
            }
            block13 : {
                if ((ln = pt.lines[lineIdx]) == null) {
                    curH = 0;
                } else {
                    curH = drawH;
                    if (ln.getHeight() > curH) {
                        curH = ln.getHeight();
                    }
                    // Lines fully above the view are skipped but still advance curY.
                    if (curY + curH <= clipTop) break block13;
                    // Partly visible lines are drawn only while scrolling
                    if (!(pt.forceDraw || curY >= clipTop && curY + curH <= clipBottom)) break block13;
                    int objX = drawX;
                    int objY = curY;
                    int a = pt.alignment;
                    // Bit 1 centres the text horizontally and bit 8 right-aligns it; drawX is the
                    // left edge.
                    if ((a & 1) != 0) {
                        objX+=by / 2;
                    } else if ((a & 8) != 0) {
                        objX+=by;
                    }
                    // For vertical centring, bit 2 is cleared and bit 16 set before drawing, and
                    // the y offset is added here instead. Example: row 14, text 10 gives y + 2.
                    if ((a & 2) != 0) {
                        a &= -3;
                        objY+=(curH - ln.getHeight()) / 2;
                        a|=16;
                    } else if ((a & 32) != 0) {
                        objY+=curH - (curH - ln.getHeight()) / 2;
                    }
                    g.setColor(pt.textColor);
                    ln.draw(g, objX, objY, a);
                    if (pt.highlightColor != -1) {
                        g.setColor(pt.highlightColor);
                        g.drawLine(drawX, curY + curH, drawX + by, curY + curH);
                    }
                }
            }
            curY+=curH;
            ++lineIdx;
        }
        // The shared font and the caller's clip are restored so later painting is not affected.
        g.setFont(GameUtil.font);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Forwards to setPixels using the same value for both positions.
     */
    public final void setBoundsArray(int[] stats, FrameSet clip, int rotation) {
        PagedTextView pt = this;
        int posX = rotation;
        int posY = rotation;
        pt.setPixels(stats, clip, posX, posY);
    }

    /**
     * Sets the geometry and relayout content if the size changed.
     */
    public final void setGeometry(int cx, int cy, int cw, int ch) {
        int oh = this.getHeight();
        int ow = this.getWidth();
        super.setGeometry(cx, cy, cw, ch);
        // Text is rewrapped only when the height or the width changes.
        if (oh != this.getHeight() || ow != this.getWidth()) {
            this.refreshChildren();
        }
    }

    /**
     * Sets auto-scroll, text color and alignment, then the text.
     */
    public final void setTextWithStyle(String text, int color, int amount, boolean animate) {
        this.autoScroll = animate;
        this.textColor = color;
        int align = amount;
        PagedTextView pt = this;
        pt.alignment = align;
        pt.setPrimaryText(text);
    }

    /**
     * Accessor method to set the alignment flags.
     * Note: This is NOT a minimum width setter — it directly sets
     * the alignment field.
     */
    public final void setMinWidth(int align) {
        this.alignment = align;
    }

    /**
     * Sets the primary text content and resets the auto-clear timer.
     */
    public final void setPrimaryText(String text) {
        this.text = text;
        this.altText = null;
        this.timer = 0;
        this.refreshChildren();
    }

    /**
     * Shows temporary alternate text that auto-clears after 20 ticks.
     *
     * @param text the alternate text to display
     */
    public final void setAltText(String text) {
        this.altText = text;
        // After 20 refresh calls the alternate text is dropped and the primary text laid out
        // again.
        this.timer = 20;
        this.refreshChildren();
    }

    /**
     * Sets the auto-clear timer to 30 ticks.
     */
    public final void setTimer(int n) {
        // The argument is ignored; the timer is always set to 30.
        this.timer = 30;
    }

    /**
     * Creates a copy of this view.
     */
    public final Widget copy() {
        int[] s = this.getStats();
        PagedTextView copy = new PagedTextView(s);
        super.copyTo(copy);
        super.copyStateTo(copy);
        super.copyStateTo(copy);
        PagedTextView pt = copy;
        PagedTextView w = this;
        pt.textColor = w.textColor;
        pt.highlightColor = w.highlightColor;
        pt.pageIndex = w.pageIndex;
        pt.screenHeight = w.screenHeight;
        pt.extraHeight = w.extraHeight;
        pt.text = w.text;
        pt.lines = w.lines;
        pt.pageBreaks = w.pageBreaks;
        pt.pageCount = w.pageCount;
        pt.autoScroll = w.autoScroll;
        pt.viewHeight = w.viewHeight;
        pt.contentHeight = w.contentHeight;
        pt.maxScroll = w.maxScroll;
        pt.scrollOffset = w.scrollOffset;
        pt.alignment = w.alignment;
        return copy;
    }

    /**
     * Called each tick. Counts down the timer (returning to the
     * primary text when it runs out) and advances auto-scroll.
     */
    public final void refresh() {
        if (this.timer > 0) {
            --this.timer;
            if (this.timer <= 0) {
                this.altText = null;
                this.refreshChildren();
                return;
            }
        }
            // Auto-scroll moves the text up one pixel every second tick. Once the content has
            // moved fully above the view, it restarts from the bottom edge.
            if (!this.scrolling) {
                return;
            }
            if (!this.autoScroll) {
                return;
            }
            ++this.scrollTick;
            // scrollTick wraps at 100; since 100 is even, the every-other-tick pattern stays
            // unbroken.
            if (this.scrollTick == 100) {
                this.scrollTick=0;
            }
            if (this.scrollTick % 2 == 0) {
                --this.scrollOffset;
            }
            if (this.scrollOffset < -this.contentHeight) {
                this.scrollOffset = this.viewHeight;
            }
    }

    /**
     * Calculates pixel offset for the current page based on page breaks.
     */
    private int updateScrollBarBounds() {
        if (this.pageBreaks == null) {
            return 0;
        }
        int offset = 0;
        // Sums the heights of the pages before the current one; indices past the recorded breaks
        // are ignored.
        for (int j = 0; j < this.pageIndex && j < this.pageBreaks.size(); ++j) {
            Object iv = this.pageBreaks.elementAt(j);
            offset += ((Integer)iv).intValue(); 
        }
        return offset;
    }

    /**
     * Measures the height of a single line (wrapped segment).
     *
     * @param index segment index
     * @param extra minimum line height
     * @return line height, or 0 if invalid index
     */
    private int getLineHeight(int index, int extra) {
        if (this.lines == null) {
            return 0;
        }
        if (index < 0 || index >= this.lines.length) {
            return 0;
        }
        ColorText ln = this.lines[index];
        if (ln == null) {
            return 0;
        }
        int h = ln.getHeight();
        if (h < extra) {
            h = extra;
        }
        return h;
    }

    /**
     * Walks through lines to find which line is visible at the
     * current scroll offset, then moves the offset to the previous
     * or next line boundary.
     *
     * @param h   minimum line height
     * @param dir true = backward (scroll up),
     *            false = forward (scroll down)
     */
    private final void adjustScroll(int h, boolean dir) {
        if (this.lines == null) {
            return;
        }
        // Works in positive pixel distance from the top and negates again at the end.
        int offset = -this.scrollOffset;
        int h2 = 0;
        for (int j = 0; j < this.lines.length; ++j) {
            int lh = this.getLineHeight(j, h);
            h2+=lh;
            int over = h2 - offset;
            // Finds the first line whose bottom lies below the current top; over is how much of it
            // is still visible.
            if (over <= 0) continue;
            if (dir) {
                // If that line starts exactly at the top, going back moves a whole previous line;
                // otherwise the top snaps to the start of the partly hidden line. The result never
                // goes below zero.
                if (over == lh) {
                    offset-=this.getLineHeight(j - 1, h);
                } else {
                    offset-=lh - over;
                }
                if (offset < 0) {
                    offset=0;
                }
            } else {
                // Going forward snaps the top to the bottom of that line, capped at maxScroll.
                offset+=over;
                if (offset > this.maxScroll) {
                    offset = this.maxScroll;
                }
            }
            break;
        }
        this.scrollOffset = -offset;
    }

    /**
     * Scrolls by the given amount through the scrollbar value,
     * clamped to the scrollbar range.
     */
    public final void adjustScroll(int step, int totalHeight) {
        if (!this.scrolling) {
            return;
        }
        if (this.scrollBar == null) {
            return;
        }
        this.forceDraw = true;
        int scrollDelta = totalHeight;
        // The scrollbar value is lowered by totalHeight, clamped to 0 and to offsetX; scrollOffset
        // moves by the amount actually applied, so both stay in step. step is not used.
        if (this.scrollBar.value - totalHeight <= this.scrollBar.offsetX) {
            int pv = this.scrollBar.value;
            this.scrollBar.value-=scrollDelta;
            if (this.scrollBar.value < 0) {
                this.scrollBar.value = 0;
                scrollDelta = pv;
            }
        } else {
            scrollDelta = this.scrollBar.value - this.scrollBar.offsetX;
            this.scrollBar.value = this.scrollBar.offsetX;
        }
        this.scrollOffset+=scrollDelta;
    }

}
