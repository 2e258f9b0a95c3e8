/*
 * Shows a block of text wrapped into ColorText lines and sizes itself to that text within its min
 * and max bounds. When the text is taller than the visible area, the widget snaps its height to
 * whole lines and splits the lines into pages. Overflow is then handled in one of three ways: by a
 * scroll bar, by a page label child with id 997 showing "page/count", or by automatic scrolling
 * driven from update. refreshChildren reruns layoutItems whenever text, hint or size changes.
 * scrollPos is the shared vertical offset that paintContent adds when drawing, and the line, page
 * and drag methods all keep it in step with the scroll bar value. A hint text temporarily replaces
 * the main text until its tick countdown runs out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends MenuPanel implements Updatable {
    private String text;
    private String hintText;
    private ColorText[] items;
    public int pageIndex;
    public int pageCount;
    private int viewHeight;
    public int padding;
    private int textColor;
    private int alignment;
    private int hintTimer;
    /**
     * -1 disables the underline drawn beneath each line.
     */
    public int underlineColor = -1;
    private int maxScroll;
    private int contentHeight;
    private int visibleHeight;
    /**
     * Added to the first line's y when painting. Manual scrolling keeps it at zero or below, while
     * auto-scroll starts it at 5 and wraps it to visibleHeight.
     */
    private int scrollPos;
    private boolean autoScroll;
    private int scrollTick = 0;
    private boolean scrollActive = false;
    /**
     * Space reserved above the text for the page label when that label is shown.
     */
    private int topOffset;
    /**
     * Holds one Integer per page break, each being the total height of a completed page rather
     * than a start offset.
     */
    private Vector pageStarts;

    /**
     * viewHeight starts as the font height, and the minimum height is raised to it so at least one
     * line always fits.
     */
    public ScrollList(int[] layout) {
        super(layout);
        setType(52);
        this.viewHeight = this.font.getHeight();
        if(this.viewHeight > getMinHeight()) {
            setMinHeight(this.viewHeight);
        }
        this.autoScroll = false;
        setFocusable(true);
    }

    /**
     * Resets paging and scroll state, then clamps the size to its limits. It wraps the text into a
     * width that leaves the left inset bounds[8] and a right inset of at least the argument.
     * Finally it shrinks the height to the content and, on overflow, snaps the height to whole
     * lines and builds the page breaks.
     */
    private void layoutItems(int lineHeightPadding) {
        this.pageIndex = 0;
        this.pageCount = 1;
        this.overflowed = false;
        this.scrollPos = 0;
        this.contentHeight = 0;
        this.maxScroll = 0;
        this.scrollActive = false;
        if(getWidth() < getMinWidth()) {
            setWidth(getMinWidth());
        } else if(getWidth() > getMaxWidth()) {
            setWidth(getMaxWidth());
        }
        if(getHeight() < getMinHeight()) {
            setHeight(getMinHeight());
        } else if(getHeight() > getMaxHeight()) {
            setHeight(getMaxHeight());
        }
        int rightInset = this.bounds[10];
        if(rightInset < lineHeightPadding) {
            rightInset = lineHeightPadding;
        }
        // A pending hint replaces the main text for wrapping.
        String txt =  MathUtil.isEmpty(this.hintText) ? this.text : this.hintText;
        int availWidth = this.bounds[4] - this.bounds[8] - rightInset;
        this.items = ColorText.wrap(txt, this.font, availWidth);
        boolean hasText = !MathUtil.isEmpty(txt);
        if(hasText) {
            int lineHeight = finishChildren();
            int totalHeight = 0;
            if(this.items != null) {
                for(int i = 0; i < this.items.length; i++) {
                    // Every line counts at least viewHeight plus padding, even when its own height
                    // is smaller.
                    totalHeight += lineHeightAt(i, lineHeight);
                }
            }
            this.contentHeight = totalHeight;
            int neededHeight = this.contentHeight + this.bounds[9] + this.bounds[11];
            // The widget only shrinks here to fit short text; it never grows past its current
            // height.
            if(neededHeight < getHeight()) {
                setHeight(neededHeight);
            }
            if(getHeight() < getMinHeight()) {
                setHeight(getMinHeight());
            }
        }
        this.visibleHeight = this.bounds[5] - this.topOffset - this.bounds[9] - this.bounds[11];
        if(this.contentHeight > this.visibleHeight) {
            this.overflowed = true;
            int lineHeight = finishChildren();
            // Height of the whole lines that fit into the visible area
            int fittedHeight = this.visibleHeight;
            if(this.items != null) {
                int accumHeight = 0;
                for(int i = 0; i < this.items.length; i++) {
                    int itemH = lineHeightAt(i, lineHeight);
                    // For example, with visibleHeight 50 and 20-pixel lines the running total goes
                    // 20, 40, then 60 exceeds 50, so fittedHeight becomes 40 and exactly two lines
                    // are shown.
                    if(accumHeight + itemH > this.visibleHeight) {
                        fittedHeight = accumHeight;
                        break;
                    }
                    accumHeight += itemH;
                }
            }
            int newHeight = fittedHeight + this.topOffset + this.bounds[9] + this.bounds[11];
            if(newHeight < getMinHeight()) {
                newHeight = getMinHeight();
            } else if(newHeight > getMaxHeight()) {
                newHeight = getMaxHeight();
            }
            setHeight(newHeight);
            this.visibleHeight = this.bounds[5] - this.topOffset - this.bounds[9] - this.bounds[11];
            // With five 20-pixel lines and a 40-pixel view this is 100 - 40 = 60.
            this.maxScroll = this.contentHeight - this.visibleHeight;
            lineHeight = finishChildren();
            this.pageCount = 1;
            this.pageStarts = new Vector();
            // Split the lines into pages of at most the visible height
            if(this.items != null) {
                int backHeight = 0;
                for(int i = 0; i < this.items.length; i++) {
                    int itemH = lineHeightAt(i, lineHeight);
                    // With a 40-pixel view and five 20-pixel lines, the third line breaks a page:
                    // pageStarts gets 40 and backHeight restarts at 20. The fifth line breaks
                    // again, so the result is pageStarts [40, 40] and pageCount 3.
                    if(backHeight + itemH > this.visibleHeight) {
                        this.pageCount++;
                        this.pageStarts.addElement(new Integer(backHeight));
                        backHeight = itemH;
                    } else {
                        backHeight += itemH;
                    }
                }
            }
        }
        // Auto-scroll starts with the text 5 pixels below the top of the view.
        if(this.autoScroll && this.overflowed) {
            this.scrollActive = true;
            this.scrollPos = 5;
        }
    }

    /**
     * Pins the page label to the bottom by setting its y to the height minus bounds[11] and its
     * own height.
     */
    public final void updateIndicator() {
        Widget indicator = getChild(997);
        if(indicator == null) {
            return;
        }
        indicator.bounds[3] = getHeight() - this.bounds[11] - indicator.getHeight();
    }

    /**
     * The first pass runs with no reserved space, because overflow is only known afterwards. With
     * a scroll bar, an overflowing text is laid out again with room for the bar's width less its
     * bounds[17], and the resulting limits are pushed into the bar. Without a bar, the page label
     * is shown only on overflow; its height then becomes topOffset, which needs another pass.
     */
    private void refreshChildren() {
        Widget indicator;
        this.topOffset = 0;
        layoutItems(0);
        if(this.scrollBar != null) {
            if(this.overflowed) {
                layoutItems(this.scrollBar.getMinWidth() - this.scrollBar.bounds[17]);
            }
            this.scrollBar.reset();
            this.scrollBar.baseValue = this.maxScroll;
            this.scrollBar.extraValue = this.visibleHeight;
        } else if((indicator = getChild(997)) != null) {
            indicator.setVisible(false);
            if(this.overflowed) {
                indicator.setVisible(true);
                this.topOffset = indicator.getHeight();
                layoutItems(0);
            }
            notifyListeners();
        }
    }

    private void notifyListeners() {
        Widget label = getChild(997);
        if(label == null) {
            return;
        }
        if(label instanceof LabelWidget) {
            ((LabelWidget)label).setText((this.pageIndex + 1) + "/" + this.pageCount);
        }
    }

    /**
     * Minimum height of each line slot, used by layout, painting and line seeking.
     */
    private int finishChildren() {
        return this.viewHeight + this.padding;
    }

    /**
     * Moves to the previous line boundary and mirrors the offset into the scroll bar as a positive
     * value.
     */
    public final void scrollUp() {
        seekTo(finishChildren(), true);
        if(this.scrollBar != null) {
            this.scrollBar.value = -this.scrollPos;
        }
    }

    public final void scrollDown() {
        seekTo(finishChildren(), false);
        if(this.scrollBar != null) {
            this.scrollBar.value = -this.scrollPos;
        }
    }

    /**
     * Advances one page, wrapping from the last page back to the first. The scroll offset becomes
     * minus the total height of the earlier pages.
     */
    public final void clearChildren() {
        this.pageIndex++;
        if(this.pageIndex >= this.pageCount) {
            this.pageIndex = 0;
        }
        this.scrollPos = -layoutScrollBar();
        if(this.scrollBar != null) {
            this.scrollBar.value = -this.scrollPos;
        }
        notifyListeners();
    }

    /**
     * Goes back one page, wrapping from the first page to the last.
     */
    public final void layoutChildren() {
        this.pageIndex--;
        if(this.pageIndex < 0) {
            this.pageIndex = this.pageCount - 1;
        }
        this.scrollPos = -layoutScrollBar();
        if(this.scrollBar != null) {
            this.scrollBar.value = -this.scrollPos;
        }
        notifyListeners();
    }

    /**
     * Drags by a pixel amount. The bar value drops by that amount, clamped to the range 0 to
     * baseValue, and scrollPos moves by the amount actually applied. For example, with value 10,
     * base 60 and 15 pixels the value would be -5, so it clamps to 0 and scrollPos grows by 10.
     * With value 50 and -20 pixels the result 70 exceeds 60, so the value becomes 60 and scrollPos
     * drops by 10.
     */
    public final void scrollBy(int itemIndex, int pixels) {
        if(!this.overflowed) {
            return;
        }
        if(this.scrollBar == null) {
            return;
        }
        this.scrollActive = true;
        if(this.scrollBar.value - pixels <= this.scrollBar.baseValue) {
            int prevValue = this.scrollBar.value;
            this.scrollBar.value -= pixels;
            if(this.scrollBar.value < 0) {
                this.scrollBar.value = 0;
                pixels = prevValue;
            }
        } else {
            pixels = this.scrollBar.value - this.scrollBar.baseValue;
            this.scrollBar.value = this.scrollBar.baseValue;
        }
        this.scrollPos += pixels;
    }

    /**
     * Show and hide step one line up and down, while focus and blur step one page back and
     * forward.
     */
    public final void onShow() {
        scrollUp();
    }

    public final void onHide() {
        scrollDown();
    }

    public final void onFocus() {
        layoutChildren();
    }

    public final void onBlur() {
        clearChildren();
    }

    /**
     * Draws inside a clip of the visible text area, starting at startY plus scrollPos. Lines
     * outside the view are skipped. Unless scrolling is active, a line that is only partly visible
     * is not drawn either. The previous clip and the global font are restored at the end.
     */
    public final void paintContent(Graphics g) {
        if(this.items == null) {
            return;
        }
        int maxWidth = this.bounds[4] - this.bounds[8] - this.bounds[10];
        int startX = this.bounds[17] + this.bounds[6] + this.bounds[8];
        int startY = this.bounds[9] + this.bounds[18] + this.bounds[7];
        int itemHeight = finishChildren();
        g.setFont(this.font);
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();
        int topLimit = startY;
        int bottomLimit = startY + this.visibleHeight;
        g.clipRect(startX, startY, maxWidth, this.visibleHeight);
        int drawY = startY + this.scrollPos;
        int drawX = startX;
        int availWidth = maxWidth;
        Graphics drawG = g;
        ScrollList self = this;
        for(int i = 0; drawY < bottomLimit && i < self.items.length; i++) {
            int lh = self.lineHeightAt(i, itemHeight);
            if(self.items[i] != null && drawY + lh > topLimit
                    && (self.scrollActive || (drawY >= topLimit && drawY + lh <= bottomLimit))) {
                int tx = drawX;
                int ty = drawY;
                int textAlign = self.alignment;
                // The bits follow the MIDP Graphics anchors: HCENTER 1 centres the line and RIGHT
                // 8 moves it to the right edge.
                if((textAlign & 1) != 0) {
                    tx += availWidth / 2;
                } else if((textAlign & 8) != 0) {
                    tx += availWidth;
                }
                if((textAlign & 2) != 0) {
                    // VCENTER is centred by hand and then replaced by TOP. For example, a 24-pixel
                    // slot with 16-pixel text moves down 4.
                    textAlign &= -3;
                    ty += (lh - self.items[i].getHeight()) / 2;
                    textAlign |= 16;
                } else if((textAlign & 32) != 0) {
                    // A BOTTOM anchor is placed the same slack up from the slot's bottom; with a
                    // 24-pixel slot and 16-pixel text, ty moves down 20.
                    ty += lh - (lh - self.items[i].getHeight()) / 2;
                }
                drawG.setColor(self.textColor);
                self.items[i].draw(drawG, tx, ty, textAlign);
                if(self.underlineColor != -1) {
                    int lineY = drawY + lh;
                    drawG.setColor(self.underlineColor);
                    drawG.drawLine(drawX, lineY, drawX + availWidth, lineY);
                }
            }
            drawY += lh;
        }
        g.setFont(GameUtils.font);
        g.setClip(savedX, savedY, savedW, savedH);
    }

    public final void layoutWithin(int[] bounds, Font2 font, int triggerCount) {
        this.setData(bounds, font, triggerCount, triggerCount);
    }

    public final void setBounds(int x, int y, int w, int h) {
        int prevHeight = getHeight();
        int prevWidth = getWidth();
        super.setBounds(x, y, w, h);
        // Rewraps only when the size changed, which avoids repeated work on moves.
        if(prevHeight != getHeight() || prevWidth != getWidth()) {
            refreshChildren();
        }
    }

    /**
     * Stores colour, alignment and auto-scroll before setText so the relayout uses them.
     */
    public final void setContent(String text, int color, int align, boolean autoScroll) {
        this.autoScroll = autoScroll;
        this.textColor = color;
        ScrollList self = this;
        self.alignment = align;
        self.setText(text);
    }

    public final void findChildById(int align) {
        this.alignment = align;
    }

    /**
     * Setting text drops any pending hint and relays out at once.
     */
    public final void setText(String txt) {
        this.text = txt;
        this.hintText = null;
        this.hintTimer = 0;
        refreshChildren();
    }

    /**
     * The hint is shown for 20 update ticks and then the main text returns.
     */
    public final void setHintText(String msg) {
        this.hintText = msg;
        this.hintTimer = 20;
        refreshChildren();
    }

    public final void setHintDuration(int ticks) {
        this.hintTimer = 30;
    }

    /**
     * The copy shares the wrapped line array and the page vector by reference.
     */
    public final Widget duplicate() {
        int[] layout = getLayout();
        ScrollList copy = new ScrollList(layout);
        super.copyBaseTo(copy);
        super.copyStateTo(copy);
        super.copyStateTo(copy);
        copy.textColor = this.textColor;
        copy.underlineColor = this.underlineColor;
        copy.pageIndex = this.pageIndex;
        copy.viewHeight = this.viewHeight;
        copy.padding = this.padding;
        copy.text = this.text;
        copy.items = this.items;
        copy.pageStarts = this.pageStarts;
        copy.pageCount = this.pageCount;
        copy.autoScroll = this.autoScroll;
        copy.visibleHeight = this.visibleHeight;
        copy.contentHeight = this.contentHeight;
        copy.maxScroll = this.maxScroll;
        copy.scrollPos = this.scrollPos;
        copy.alignment = this.alignment;
        return copy;
    }

    /**
     * Counts down the hint first; when it expires, the text is relaid out and that tick does
     * nothing else.
     */
    public final void update() {
        if(this.hintTimer > 0) {
            this.hintTimer--;
            if(this.hintTimer <= 0) {
                this.hintText = null;
                refreshChildren();
                return;
            }
        }
        if(!this.overflowed) {
            return;
        }
        if(!this.autoScroll) {
            return;
        }
        // Auto-scroll moves the text up one pixel every other tick and wraps around
        this.scrollTick++;
        if(this.scrollTick == 100) {
            this.scrollTick = 0;
        }
        // The text moves one pixel every second tick. Resetting the counter at 100, an even
        // number, keeps that rhythm.
        if(this.scrollTick % 2 == 0) {
            this.scrollPos--;
        }
        // Once the whole content has left the top, it restarts from the bottom of the view.
        if(this.scrollPos < -this.contentHeight) {
            this.scrollPos = this.visibleHeight;
        }
    }

    // Sum of the heights of the pages before the current one
    private int layoutScrollBar() {
        if(this.pageStarts == null) {
            return 0;
        }
        int yOffset = 0;
        // For example, pageStarts [40, 40] with pageIndex 2 gives 80, so the view starts 80 pixels
        // down.
        for(int i = 0; i < this.pageIndex && i < this.pageStarts.size(); i++) {
            yOffset += ((Integer)this.pageStarts.elementAt(i)).intValue();
        }
        return yOffset;
    }

    /**
     * Returns 0 for a missing array, an out-of-range index or a null line, so seekTo can safely
     * ask for index -1.
     */
    private int lineHeightAt(int index, int minHeight) {
        if(this.items == null) {
            return 0;
        }
        if(index < 0 || index >= this.items.length) {
            return 0;
        }
        if(this.items[index] == null) {
            return 0;
        }
        int h = this.items[index].getHeight();
        if(h < minHeight) {
            h = minHeight;
        }
        return h;
    }

    // Moves the scroll position to the previous or next line boundary
    private final void seekTo(int maximum, boolean align) {
        if(this.items == null) {
            return;
        }
        // startY is the content y currently at the top of the view.
        int startY = -this.scrollPos;
        int totalHeight = 0;
        for(int i = 0; i < this.items.length; i++) {
            int hgt = lineHeightAt(i, maximum);
            totalHeight += hgt;
            // spill is how far line i reaches past the current top; the first line with positive
            // spill is the one at the top.
            int spill = totalHeight - startY;
            if(spill <= 0) {
                continue;
            }
            if(align) {
                // Going up, a line starting exactly at the top means the view steps back a whole
                // previous line. Otherwise the view aligns to that line's start. With 20-pixel
                // lines and startY 30, spill is 10, so startY becomes 20; going down it becomes
                // 40.
                if(spill == hgt) {
                    startY -= lineHeightAt(i - 1, maximum);
                } else {
                    startY -= hgt - spill;
                }
                if(startY < 0) {
                    startY = 0;
                }
            } else {
                startY += spill;
                if(startY > this.maxScroll) {
                    startY = this.maxScroll;
                }
            }
            break;
        }
        this.scrollPos = -startY;
    }
}
