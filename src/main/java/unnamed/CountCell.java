/*
 * A grid cell widget that draws on top of AnimatedDrawable's own drawing: a frame from an icon
 * Font2, optionally over a Painter background image, plus a count label, up to two badge counters,
 * a coloured selection rectangle and a highlight fill. The setters only store state, except
 * setCellIndex, which grows the content size to fit the chosen frame. draw takes the cell's left
 * edge as layout[17]+layout[6], its top as layout[18]+layout[7], its width as layout[4] and its
 * height as layout[5]. frameColors is a static table filled by cinitclone and nulled by clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountCell extends AnimatedDrawable
{
    private boolean highlighted;
    /**
     * Painter image drawn behind the frame, or -1 for none. Only setCellIndex's second argument
     * sets it, so setCellWithAlign and selectIndex reset it to -1.
     */
    private int _iconIndex;
    /**
     * A negative value means no icon frame is drawn.
     */
    private int _cellIndex;
    private Font2 icon;
    private int count;
    private int countFontIndex;
    private Font2 countFont;
    private int countWidth;
    private int countOffsetX;
    private int countOffsetY;
    private int transform;
    private int anchor;
    private int highlightColor;
    /**
     * secondaryCount and primaryCount each draw a badge only while above zero.
     */
    private int secondaryCount;
    private int primaryCount;
    public boolean clipEnabled;
    /**
     * Index into frameColors; the rectangle is drawn only when the index is from 0 to
     * frameColors.length - 1.
     */
    private int selectedColorIndex;
    private static int[] frameColors;
    
    static {
        Static.regClass(35);
        cinitclone();
    }
    
    public final void setSelectedColor(final int selectedColorIndex) {
        this.selectedColorIndex = selectedColorIndex;
    }
    
    /**
     * The default anchor is 3 and the default transform is 0 until setCellWithAlign changes them.
     */
    public CountCell(final int[] array) {
        super(array);
        this._iconIndex = -1;
        this.secondaryCount = 0;
        this.primaryCount = 0;
        this.clipEnabled = false;
        this.selectedColorIndex = -1;
        this.setRenderMode(1);
        this.anchor = 3;
        this.transform = 0;
    }
    
    /**
     * A null icon leaves every field unchanged, including the cell index.
     */
    public final void setCellWithAlign(final Font2 icon, final int cellIndex, final int transform, final int anchor) {
        if (icon != null) {
            this.icon = icon;
            this.setCellIndex(cellIndex, -1);
            this.transform = transform;
            this.anchor = anchor;
        }
    }
    
    /**
     * Type 0 sets primaryCount, type 1 sets secondaryCount, and any other type is ignored.
     */
    public final void setPendingCount(final int amount, final int type) {
        switch (type) {
            case 0: {
                this.primaryCount = amount;
                break;
            }
            case 1: {
                this.secondaryCount = amount;
                break;
            }
        }
    }
    
    public final void clearPendingCounts() {
        this.primaryCount = 0;
        this.secondaryCount = 0;
    }
    
    public final void selectIndex(final int n) {
        this.setCellIndex(n, -1);
    }
    
    /**
     * With a non-negative index, icon must already be set. The content size only grows: content
     * 20x20 with a 24x16 frame becomes 24x20. The preferred size copies the content size only
     * while the preferred width is still 0.
     */
    public final void setCellIndex(final int n, final int iconIndex) {
        this._cellIndex = n;
        if (this._cellIndex >= 0) {
            final int a = this.icon.getFrameWidth(this._cellIndex);
            final int b = this.icon.getFrameHeight(this._cellIndex);
            if (a > this.getContentWidth()) {
                this.setContentWidth(a);
            }
            if (b > this.getContentHeight()) {
                this.setContentHeight(b);
            }
            if (this.getPreferredWidth() == 0) {
                this.setPreferredSize(this.getContentWidth(), this.getContentHeight());
            }
        }
        this._iconIndex = iconIndex;
    }
    
    /**
     * The highlight colour gets a default the first time, only when none has been set, that is,
     * while it is 0.
     */
    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        if (this.highlightColor == 0) {
            this.highlightColor = -1895825408;
        }
    }
    
    public final void setCount(final int count) {
        this.count = count;
    }
    
    public final void setCountLabel(final Font2 countFont, final int countFontIndex, final int countWidth, final int countOffsetX, final int countOffsetY) {
        this.countFont = countFont;
        this.countFontIndex = countFontIndex;
        this.countWidth = countWidth;
        this.countOffsetX = countOffsetX;
        this.countOffsetY = countOffsetY;
    }
    
    @Override
    public final void draw() {
        // With flag 256 set, the cell draws nothing at all while GameCanvas.blinkPhase is 1.
        if (this.hasFlag(256) && GameCanvas.blinkPhase == 1) {
            return;
        }
        final Graphics graphics = GameCanvas.graphics;
        super.draw();
        // The clip is the widget's clip rectangle if it has one, otherwise the cell's own bounds.
        if (this.clipEnabled) {
            int[] clip = null;
            if (this.hasClipRect()) {
                clip = this.getClipRect();
                graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            else {
                clip = new int[] { 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight };
                graphics.setClip(this.layout[17] + this.layout[6], this.layout[18] + this.layout[7], this.layout[4], this.layout[5]);
            }
        }
        if (this.icon != null && this._cellIndex >= 0) {
            final int x = this.layout[17] + this.layout[6];
            // The frame is always centred horizontally, but centred vertically only when anchor
            // bit 0x2 is set. For example, top 40, height 30 and anchor 3 give n = 55.
            final int xx = x + this.layout[4] / 2;
            int n = this.layout[18] + this.layout[7];
            if ((this.anchor & 0x2) != 0x0) {
                n += this.layout[5] / 2;
            }
            int iconAnchor = this.anchor;
            if (this._iconIndex >= 0) {
                final Image image = Painter.getImage(this._iconIndex);
                GameUtils.drawAligned(graphics, image, xx, n, this.anchor);
                // A top-anchored background image centres the cell frame vertically on its middle
                if ((this.anchor & 0x10) != 0x0 && image != null) {
                    n += image.getHeight() / 2;
                    iconAnchor = ((iconAnchor & 0xFFFFFFEF) | 0x2);
                }
            }
            this.icon.drawFrame(graphics, this._cellIndex, xx, n, this.transform, iconAnchor);
            // The rectangle sits 3 px inside the cell and is width-7 by height-7 in size.
            if (this.selectedColorIndex >= 0 && this.selectedColorIndex < CountCell.frameColors.length) {
                graphics.setColor(CountCell.frameColors[this.selectedColorIndex]);
                graphics.drawRect(x + 3, this.layout[18] + this.layout[7] + 3, this.layout[4] - 7, this.layout[5] - 7);
            }
        }
        // The count is drawn only when it is positive and a count font and font index are set,
        // measured inward from the bottom-right corner by countOffsetX and countOffsetY.
        if (this.countFont != null && this.countFontIndex >= 0 && this.count > 0) {
            final String value = String.valueOf(this.count);
            final int x2 = this.layout[17] + this.layout[6];
            final int y = this.layout[18] + this.layout[7];
            Painter.drawString(graphics, this.countFont, this.countFontIndex, value, x2 + this.layout[4] - this.countOffsetX, y + this.layout[5] - this.countOffsetY, this.countWidth, 40);
        }
        // Badges hang off the bottom-right corner, and the primary badge moves 16 px left when a
        // secondary badge is shown. For example, a left edge of 100 and width 40 give n2 = 129:
        // the secondary badge goes at 129 and the primary at 113.
        if (this.secondaryCount > 0 || this.primaryCount > 0) {
            final int x3 = this.layout[17] + this.layout[6];
            final int y2 = this.layout[18] + this.layout[7];
            final int n2 = x3 + this.layout[4] - 11;
            final int n3 = y2 + this.layout[5] - 10;
            int n4 = 0;
            if (this.secondaryCount > 0) {
                Painter.badgeIcons.drawFrame(graphics, 1, n2, n3, 0, 3);
                Painter.drawString(graphics, Painter.badgeFont, this.countFontIndex, new StringBuffer().append(this.secondaryCount).append("").toString(), n2 + 8, n3 + 7, 0, 40);
                n4 = 16;
            }
            if (this.primaryCount > 0) {
                Painter.badgeIcons.drawFrame(graphics, 0, n2 - n4, n3, 0, 3);
                Painter.drawString(graphics, Painter.badgeFont, this.countFontIndex, new StringBuffer().append(this.primaryCount).append("").toString(), n2 - n4 + 8, n3 + 7, 0, 40);
            }
        }
        if (this.highlighted) {
            final int n5 = this.layout[17] + this.layout[6];
            final int n6 = this.layout[18] + this.layout[7];
            final int n7 = this.layout[4];
            final int n8 = this.layout[5];
            Painter.fillHighlight(graphics, this.highlightColor, n5, n6, n7, n8);
        }
        // Resets the clip to the full screen so later drawing is not cut to this cell.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    /**
     * Badge counts, clipEnabled and the selected colour are not copied, so the copy starts with
     * the constructor's values for them.
     */
    @Override
    public final Widget copy() {
        final int[] params = this.cloneLayout();
        final CountCell countCell = new CountCell(params);
        this.copyBaseTo(countCell);
        this.copyStateTo(countCell);
        this.copyStateTo(countCell);
        countCell.highlighted = this.highlighted;
        countCell.highlightColor = this.highlightColor;
        countCell._cellIndex = this._cellIndex;
        countCell._iconIndex = this._iconIndex;
        countCell.icon = this.icon;
        countCell.count = this.count;
        countCell.countFontIndex = this.countFontIndex;
        countCell.countFont = this.countFont;
        countCell.countWidth = this.countWidth;
        countCell.countOffsetX = this.countOffsetX;
        countCell.countOffsetY = this.countOffsetY;
        countCell.anchor = this.anchor;
        countCell.transform = this.transform;
        return countCell;
    }
    
    public static void cinitclone() {
        CountCell.frameColors = new int[] { 7660543, 16759296, 8257324, 12803839, 16731469, 16772656, 2980768 };
    }
    
    public static void clears() {
        CountCell.frameColors = null;
    }
}
