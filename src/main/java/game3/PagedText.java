/*
 * Wraps a string into ColorText lines, sizes the panel to fit it, and handles text taller than the
 * view in one of three ways: a scrollbar, a page indicator with page stepping, or continuous
 * upward scrolling driven by refresh. setText, setTextAndReset, setAltText, setBounds and an
 * expiring alt-text timer all go through updateChildTrees, which runs layout once or twice. layout
 * sets the shared state that the other methods rely on: lines, contentHeight, viewHeight,
 * maxScroll, pageBreaks and pageCount. paintOverlay draws the lines starting at scrollOffset, and
 * the scroll and page methods only change scrollOffset, keeping the scrollbar value at its
 * negation.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedText extends ClipPanel implements Refreshable {
    private String text;
    /**
     * While non-empty it is drawn instead of text, until timer runs out.
     */
    private String altText;
    private ColorText[] lines;
    private int textColor;
    public int lineColor = -1;
    public int pageIndex;
    public int pageCount;
    private Vector pageBreaks;
    private int baseHeight;
    public int extraHeight;
    /**
     * Counts refresh ticks left before altText is dropped.
     */
    private int timer;
    private boolean scrolling;
    /**
     * Total height of all wrapped lines; each line counts at least baseHeight + extraHeight.
     */
    private int contentHeight;
    private int viewHeight;
    private int maxScroll;
    /**
     * Added to the drawing start y. It is zero or negative for manual scrolling and paging, and
     * runs from 5 down below -contentHeight in auto-scroll.
     */
    private int scrollOffset;
    private int alignment;
    /**
     * When true, lines cut by the view edges are drawn too.
     */
    private boolean forceDraw = false;
    /**
     * Height reserved above the text for the page indicator.
     */
    private int topOffset;
    private int frameCounter = 0;

    public PagedText(int[] coords) {
        super(coords);
        setType(52);
        this.baseHeight = font.getHeight();
        // Keeps the minimum height at least one font line.
        if (baseHeight > getMinHeight()) {
            setMinHeight(baseHeight);
        }
        scrolling = false;
        setFocused(true);
    }

    /**
     * Recomputes wrapping, heights, scroll range and page breaks from scratch. extra is extra
     * width taken off the wrap width; the larger of it and bounds[10] is used, so a scrollbar
     * width never stacks on the right padding.
     */
    private void layout(int extra) {
        this.pageIndex = 0;
        this.pageCount = 1;
        this.overflowing = false;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.maxScroll = 0;
        this.forceDraw = false;
        // Clamp the current size into its min/max range before measuring.
        if (getWidth() < getMinWidth()) {
            setWidth(getMinWidth());
        } else if (getWidth() > getMaxWidth()) {
            setWidth(getMaxWidth());
        }
        if (getHeight() < getMinHeight()) {
            setHeight(getMinHeight());
        } else if (getHeight() > getMaxHeight()) {
            setHeight(getMaxHeight());
        }
        int h = extra;
        if (bounds[10] >= h) h = bounds[10];
        // For example, bounds[4] 100, bounds[8] 4, bounds[10] 4 and extra 6 give a wrap width of
        // 100 - 4 - 6 = 90.
        int w = bounds[4] - bounds[8] - h;

        String str = (MathUtil.isEmpty(altText)) ? text : altText;
        this.lines = ColorText.wrap(str, font, w);

        boolean hasText = false;
        if (!MathUtil.isEmpty(str)) hasText = true;

        if (hasText) {
            int lineH = postUpdateChildren();
            this.contentHeight = 0;
            if (this.lines != null) {
                for (int t = 0; t < this.lines.length; t++) {
                    this.contentHeight += getLineHeight(t, lineH);
                }
            }
            // shrink the panel to the text plus its vertical padding
            int paddedHeight = contentHeight + bounds[9] + bounds[11];
            // Here the panel only shrinks to fit short text; it never grows past its current
            // height.
            if (paddedHeight < getHeight()) setHeight(paddedHeight);
            if (getHeight() < getMinHeight()) setHeight(getMinHeight());
        }

        this.viewHeight = bounds[5] - topOffset - bounds[9] - bounds[11];
        // The height is cut down to whole lines, so no line is half hidden at the bottom. With
        // viewHeight 50 and 12-pixel lines, four lines fit: altH = 48 plus topOffset and the
        // paddings.
        if (contentHeight > viewHeight) {
            this.overflowing = true;
            int lineH2 = postUpdateChildren();
            int altH = viewHeight;
            if (lines != null) {
                int g = 0;
                for (int i = 0; i < lines.length; i++) {
                    int lh = getLineHeight(i, lineH2);
                    if (g + lh > viewHeight) {
                        altH = g;
                        break;
                    }
                    g += lh;
                }
            }
            altH += (topOffset + bounds[9] + bounds[11]);
            if (altH < getMinHeight()) altH = getMinHeight();
            else if (altH > getMaxHeight()) altH = getMaxHeight();
            setHeight(altH);
            this.viewHeight = bounds[5] - topOffset - bounds[9] - bounds[11];
            // How far the content can move up. For example, contentHeight 100 and viewHeight 48
            // give 52.
            this.maxScroll = contentHeight - viewHeight;

            // remember the height of every full page
            int lineH3 = postUpdateChildren();
            this.pageCount = 1;
            this.pageBreaks = new Vector();
            if (lines != null) {
                int g2 = 0;
                for (int i = 0; i < lines.length; i++) {
                    int lh = getLineHeight(i, lineH3);
                    // A line that does not fit starts a new page. The filled height of the page
                    // just closed is stored, and the last page is never stored. Ten 12-pixel lines
                    // in a 48-pixel view give breaks 48 and 48, with pageCount 3.
                    if (g2 + lh > viewHeight) {
                        pageCount++;
                        pageBreaks.addElement(new Integer(g2));
                        g2 = lh;
                    } else {
                        g2 += lh;
                    }
                }
            }
        }
        // Auto-scroll starts with the text 5 pixels below the top, and lines are drawn even when
        // partly clipped.
        if (this.scrolling) {
            if (overflowing) {
                this.forceDraw = true;
                this.scrollOffset = 5;
            }
        }
    }

    public final void updateSelection() {
        Widget sb;
        if ((sb = findChild(997)) == null) return;
        // Places child 997 at the bottom: its bounds[3] becomes the height minus bounds[11] minus
        // the child's own height.
        sb.bounds[3] = getHeight() - this.bounds[11] - sb.getHeight();
    }

    /**
     * The first layout runs without a scrollbar; only when the text turns out to be overflowing
     * does it run again with the wrap width narrowed by the scrollbar.
     */
    private void updateChildTrees() {
        this.topOffset = 0;
        layout(0);

        if (scrollBar != null) {
            if (overflowing) layout(scrollBar.getMinWidth() - scrollBar.bounds[17]);
            this.scrollBar.clearState();
            // scrollByOffset uses offset as the upper limit for value, so it must equal maxScroll
            // from the final layout.
            this.scrollBar.offset = maxScroll;
            this.scrollBar.length = viewHeight;
            return;
        }

        // With no scrollbar, child 997 is a page indicator: it is shown only for overflowing text,
        // and its height is reserved above the text before laying out again.
        Widget tp;
        if ((tp = findChild(997)) != null) {
            tp.setVisible(false);
            if (overflowing) {
                tp.setVisible(true);
                this.topOffset = tp.getHeight();
                layout(0);
            }
            notifyChildListeners();
        }
    }

    private void notifyChildListeners() {
        Widget tp;
        if ((tp = findChild(997)) == null) return;
        if (tp instanceof TextWidget) {
            ((TextWidget) tp).setText("" + (pageIndex + 1) + "/" + pageCount);
        }
    }

    /**
     * Minimum height of any line, used by every line-height sum.
     */
    private int postUpdateChildren() {
        return baseHeight + extraHeight;
    }

    public final void scrollBackward() {
        scrollToLine(postUpdateChildren(), true);
        // The scrollbar value mirrors the scroll distance as a positive number.
        if (scrollBar != null) scrollBar.value = -scrollOffset;
    }

    public final void scrollForward() {
        scrollToLine(postUpdateChildren(), false);
        if (scrollBar != null) scrollBar.value = -scrollOffset;
    }

    public final void detachChildren() {
        this.pageIndex++;
        if (pageIndex >= pageCount) this.pageIndex = 0;
        // The offset jumps to minus the height of all earlier pages. With breaks 48 and 48, moving
        // to page 2 gives -96, and wrapping back to page 0 gives 0.
        scrollOffset = -updateScrollBar();
        if (scrollBar != null)
            scrollBar.value = -scrollOffset;
        notifyChildListeners();
    }

    public final void layoutContent() {
        this.pageIndex--;
        // Steps back one page, wrapping from the first page to the last.
        if (pageIndex < 0) this.pageIndex = pageCount - 1;
        scrollOffset = -updateScrollBar();
        if (scrollBar != null) {
            scrollBar.value = -scrollOffset;
        }
        notifyChildListeners();
    }

    /**
     * These four hooks map to line up, line down, previous page and next page.
     */
    public final void onAttach() {
        scrollBackward();
    }

    public final void onDetach() {
        scrollForward();
    }

    public final void onShow() {
        layoutContent();
    }

    public final void onHide() {
        detachChildren();
    }

    public final void paintOverlay(Graphics g) {
        if (this.lines == null) return;

        // Drawing width: bounds[4] minus left padding bounds[8] and right padding bounds[10].
        int reserved = bounds[4] - bounds[8] - bounds[10];
        int startY = bounds[18] + bounds[7] + bounds[9];
        int extra = postUpdateChildren();
        int startX = bounds[17] + bounds[6] + bounds[8];
        g.setFont(font);

        // The previous clip is saved because clipRect only narrows it; it is restored at the end.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        int clipTop = startY;
        int clipBot = startY + viewHeight;
        g.clipRect(startX, startY, reserved, viewHeight);

        int gy = startY + this.scrollOffset;
        int i = 0;
        // Stops at the first line that starts at or below the view bottom.
        while (gy < clipBot && i < lines.length) {
            ColorText cl = lines[i];
            if (cl == null) {
                i++;
                continue;
            }

            int segH = (extra > cl.getHeight()) ? extra : cl.getHeight();
            // only lines fully inside the view are drawn, unless forced
            if (gy + segH <= startY || (!forceDraw && (gy < startY || gy + segH > clipBot))) {
                i++;
                gy += segH;
                continue;
            }

            int finalGX = startX;
            int finalGY = gy;
            int al = alignment;
            // These bits match the MIDP Graphics anchors: HCENTER 1, VCENTER 2, RIGHT 8, TOP 16,
            // BOTTOM 32.
            if ((al & 1) != 0) {
                finalGX += reserved / 2;
            } else if ((al & 8) != 0) {
                finalGX += reserved;
            }
            // VCENTER is replaced by TOP after y is moved by half the spare height. With segH 16
            // and a 12-pixel line, centring adds 2, and the BOTTOM branch adds 16 - 2 = 14.
            if ((al & 2) != 0) {
                al &= ~2;
                finalGY += (segH - cl.getHeight()) / 2;
                al |= 16;
            } else if ((al & 32) != 0) {
                finalGY += segH - (segH - cl.getHeight()) / 2;
            }
            g.setColor(textColor);
            cl.draw(g, finalGX, finalGY, al);
            if (this.lineColor != -1) {
                g.setColor(this.lineColor);
                // The separator sits at the bottom of the line's slot.
                g.drawLine(startX, gy + segH, startX + reserved, gy + segH);
            }
            gy += segH;
            i++;
        }

        g.setFont(ScreenUtil.smallFont);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public final void init(int[] geoData, FrameSprite border, int contentPad) {
        // The same contentPad is passed for both padding arguments of setContent.
        setContent(geoData, border, contentPad, contentPad);
    }

    /**
     * A new height changes which lines fit and a new width changes where they wrap, so either lays
     * everything out again.
     */
    public final void setBounds(int x, int y, int w, int h) {
        int prevH = getHeight();
        int prevW = getWidth();
        super.setBounds(x, y, w, h);
        if (prevH != getHeight() || prevW != getWidth()) {
            updateChildTrees();
        }
    }

    public final void setText(String txt, int textC, int align, boolean isScroll) {
        // With isScroll set, overflowing text moves upward on its own in refresh instead of
        // paging.
        this.scrolling = isScroll;
        this.textColor = textC;
        this.alignment = align;
        setTextAndReset(txt);
    }

    public final void childById(int val) {
        this.alignment = val;
    }

    public final void setTextAndReset(String str) {
        this.text = str;
        this.altText = null;
        this.timer = 0;
        updateChildTrees();
    }

    public final void setAltText(String str) {
        this.altText = str;
        // The alt text stays for 20 refresh ticks, then refresh drops it and lays out the main
        // text again.
        this.timer = 20;
        updateChildTrees();
    }

    public final void setTimer(int t) {
        this.timer = 30;
    }

    public final Widget duplicate() {
        int[] c = saveState();
        PagedText pt = new PagedText(c);
        super.copyBaseTo(pt);
        super.copyStateTo(pt);
        super.copyTo(pt);
        pt.textColor = this.textColor;
        pt.lineColor = this.lineColor;
        pt.pageIndex = this.pageIndex;
        pt.baseHeight = this.baseHeight;
        pt.extraHeight = this.extraHeight;
        pt.text = this.text;
        // lines and pageBreaks are shared by reference with the copy.
        pt.lines = this.lines;
        pt.pageBreaks = this.pageBreaks;
        pt.pageCount = this.pageCount;
        pt.scrolling = this.scrolling;
        pt.contentHeight = this.contentHeight;
        pt.viewHeight = this.viewHeight;
        pt.maxScroll = this.maxScroll;
        pt.scrollOffset = this.scrollOffset;
        pt.alignment = this.alignment;

        return pt;
    }

    public final void refresh() {
        if (this.timer > 0) {
            this.timer--;
            // When the timer expires, the layout is rebuilt and scrolling is skipped for that
            // tick.
            if (timer <= 0) {
                this.altText = null;
                updateChildTrees();
                return;
            }
        }
        if (!overflowing) {
            return;
        }
        if (!scrolling) {
            return;
        }
        this.frameCounter++;
        // Wrapping at 100, an even number, keeps the every-second-tick rhythm unbroken.
        if (frameCounter == 100) frameCounter = 0;
        if (frameCounter % 2 == 0) {
            scrollOffset--;
        }
        // Once the whole text has passed above the view, it re-enters from the bottom. With
        // contentHeight 100, going from 5 to -101 takes 106 steps, about 212 ticks.
        if (scrollOffset < -this.contentHeight) {
            scrollOffset = viewHeight;
        }
    }

    // sum of the heights of all pages before the current one
    private int updateScrollBar() {
        // Stays null until text has overflowed at least once, so the offset is 0.
        if (this.pageBreaks == null) return 0;
        int g = 0;
        for (int i = 0; i < this.pageIndex && i < this.pageBreaks.size(); i++) {
            g += ((Integer) this.pageBreaks.elementAt(i)).intValue();
        }
        return g;
    }

    private int getLineHeight(int index, int extra) {
        if (lines == null) return 0;
        // Returns 0 for an index out of range, so scrollToLine can ask for index -1 safely.
        if (index >= 0 && index < lines.length) {
            ColorText cl = this.lines[index];
            if (cl == null) return 0;
            int g = cl.getHeight();
            if (g < extra) g = extra;
            return g;
        }
        return 0;
    }

    // moves the scroll position by one line up (cond) or down
    private final void scrollToLine(int amount, boolean cond) {
        if (lines == null) return;
        // toSkip is the number of pixels scrolled past, as a positive value.
        int toSkip = -scrollOffset;
        int lineY = 0;
        for (int i = 0; i < lines.length; i++) {
            int lH = getLineHeight(i, amount);
            lineY += lH;
            int luH = lineY - toSkip;
            // Skips lines lying wholly above the view; luH is the visible part of the first line
            // still shown.
            if (luH <= 0) {
            } else {
                if (cond) {
                    if (luH == lH) {
                        toSkip -= getLineHeight(i - 1, amount);
                    } else toSkip -= (lH - luH);
                    if (toSkip < 0) toSkip = 0;
                } else {
                    // Forward jumps to the top of the next line: 12 + 12 = 24 in the same example,
                    // capped at maxScroll.
                    toSkip += luH;
                    if (toSkip > this.maxScroll) toSkip = this.maxScroll;
                }
                break;
            }
        }
        this.scrollOffset = -toSkip;
    }

    public final void scrollByOffset(int mx, int dragAmount) {
        if (!this.overflowing) {
            return;
        }
        if (scrollBar == null) return;
        this.forceDraw = true;
        // Keeps scrollBar.value within 0..offset and moves scrollOffset by the amount actually
        // applied. Value 10 and drag 15 clamp to 0 and apply 10; offset 52, value 50 and drag -5
        // set value 52 and apply -2.
        if (scrollBar.value - dragAmount <= scrollBar.offset) {
            int oldVal = scrollBar.value;
            scrollBar.value -= dragAmount;
            if (scrollBar.value < 0) {
                scrollBar.value = 0;
                dragAmount = oldVal;
            }
        } else {
            dragAmount = scrollBar.value - scrollBar.offset;
            scrollBar.value = scrollBar.offset;
        }
        this.scrollOffset += dragAmount;
    }
}
