/*
 * A widget that draws several layers on top of its AnimSprite base: a frame from a bound
 * FrameSprite with an optional image above it, a colored highlight rectangle, a count number, left
 * and right badge counters, and a filled overlay. bind or setIndex must set the frame list before
 * an index is chosen, since setIndex reads frame sizes from it. Every position in draw comes from
 * bounds: x is bounds[17]+bounds[6], y is bounds[18]+bounds[7], width is bounds[4] and height is
 * bounds[5].
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BadgeSprite extends AnimSprite {

    /**
     * When true, draw clips to the widget's clip rectangle or, if it has none, to its own box. The
     * clip is reset to the full canvas at the end of draw either way.
     */
    public boolean clipEnabled = false;
    private boolean showBadge;
    private int badgeImage;
    private int index;
    /**
     * Image id drawn above the frame; a negative value means no image.
     */
    private int iconId = -1;
    private FrameSprite list;
    private int countColor;
    private FrameSprite countFont;
    private int iconMode;
    private int iconFlags;
    private int leftCount;
    private int rightCount;
    private int count;
    private int countWidth;
    private int countOffsetX;
    private int countOffsetY;
    /**
     * Index into highlightColors. The constructor value of -1 draws no highlight, and values past
     * the array end are ignored.
     */
    private int highlightIndex;
    private static int[] highlightColors;

    public final void setHighlight(int i) {
        highlightIndex = i;
    }

    public BadgeSprite(int[] stats) {
        super(stats);
        leftCount = 0;
        rightCount = 0;
        highlightIndex = -1;
        setType(1);
        iconFlags = 3;
        iconMode = 0;
    }

    /**
     * A null icon set is ignored entirely, so mode and flags keep their previous values.
     */
    public final void bind(FrameSprite iconSet, int i, int mode, int flags) {
        if (iconSet != null) {
            list = iconSet;
            setIndex(i, -1);
            iconMode = mode;
            iconFlags = flags;
        }
    }

    /**
     * Side 0 sets the left counter and side 1 the right; any other side is ignored.
     */
    public final void setBadge(int value, int side) {
        switch (side) {
        case 0:
            leftCount = value;
            return;

        case 1:
            rightCount = value;
            break;
        }
    }

    public final void clearBadges() {
        leftCount = 0;
        rightCount = 0;
    }

    public final void selectIndex(int i) {
        setIndex(i, -1);
    }

    /**
     * Grows the widget to fit the frame but never shrinks it, and sets the minimum size only while
     * it is still 0. A negative index just hides the frame. list must be non-null for any index of
     * 0 or more.
     */
    public final void setIndex(int i, int iconId) {
        index = i;
        if (index >= 0) {
            int w = list.getFrameWidth(index);
            int h = list.getFrameHeight(index);
            if (w > getWidth()) {
                setWidth(w);
            }
            if (h > getHeight()) {
                setHeight(h);
            }
            if (getMinWidth() == 0) {
                setMinSize(getWidth(), getHeight());
            }
        }
        this.iconId = iconId;
    }

    /**
     * Gives the overlay a default fill value only when none has been set, so an earlier value is
     * kept.
     */
    public final void setShowBadge(boolean show) {
        showBadge = show;
        if (badgeImage == 0) {
            badgeImage = 0x8f000000;
        }
    }

    public final void setCount(int i) {
        count = i;
    }

    public final void setCountDisplay(FrameSprite font, int color, int w, int offsetX, int offsetY) {
        countFont = font;
        countColor = color;
        countWidth = w;
        countOffsetX = offsetX;
        countOffsetY = offsetY;
    }

    public final void draw() {
        // With flag 256 set, the widget is skipped entirely in blink phase 1, which makes it
        // blink.
        if (hasFlag(256) && GameCanvas.blinkPhase == 1) {
            return;
        }
        Graphics g;
        int anchor;
        int x;
        int y;
        g = GameCanvas.graphics;
        super.draw();
        if (clipEnabled) {
            int viewport[] = null;
            if (isClipped() == true) {
                viewport = getClipRect();
                g.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
            }
            else {
                viewport = (new int[] {
                    0, 0, GameCanvas.width, GameCanvas.height
                });
                g.setClip(bounds[17] + bounds[6], bounds[18] + bounds[7], bounds[4], bounds[5]);
            }
        }
        if (list != null && index >= 0) {
            x = bounds[17] + bounds[6] + bounds[4] / 2;
            y = bounds[18] + bounds[7];
            anchor = iconFlags;
            // Bit 2 of the flags moves the anchor point from the top edge to the vertical middle.
            if ((iconFlags & 2) != 0) {
                y += bounds[5] / 2;
            }
            if (iconId >= 0) {
                Image img = Painter.getImage(iconId);
                ScreenUtil.drawAnchored(g, img, x, y, iconFlags);
                // With bit 0x10, the frame is drawn lower by half the image height and anchored
                // with bit 2 instead. For an image 20 pixels high, the frame's y grows by 10.
                if ((iconFlags & 0x10) != 0 && img != null) {
                    int h = img.getHeight();
                    y += h / 2;
                    anchor = (anchor & ~0x10) | 2;
                }
            }
            list.drawFrame(g, index, x, y, iconMode, anchor);
            int rcx = bounds[17] + bounds[6];
            int rcy = bounds[18] + bounds[7];
            int rcw = bounds[4];
            int rch = bounds[5];
            if (highlightIndex >= 0 && highlightIndex < highlightColors.length) {
                g.setColor(highlightColors[highlightIndex]);
                // The rectangle is inset 3 pixels from the left and top, and is 7 pixels narrower
                // and shorter than the box.
                g.drawRect(rcx + 3, rcy + 3, rcw - 7, rch - 7);
            }
        }
        if (countFont != null && countColor >= 0 && count > 0) {
            String str = String.valueOf(count);
            int cx = bounds[17] + bounds[6];
            int cy = bounds[18] + bounds[7];
            int cw = bounds[4];
            int ch = bounds[5];
            // The number sits at the bottom-right corner, pulled inward by the offsets. Nothing is
            // drawn for a zero or negative count or a negative color.
            Painter.drawText(g, countFont, countColor, str, (cx + cw) - countOffsetX, (cy + ch) - countOffsetY, countWidth, 40);
        }
        if (rightCount > 0 || leftCount > 0) {
            int rx = bounds[17] + bounds[6];
            int ry = bounds[18] + bounds[7];
            int rw = bounds[4];
            int rh = bounds[5];
            int colOffset = 0;
            // Badges sit 11 pixels in from the right and 10 up from the bottom. The right badge
            // takes that spot and pushes the left one 16 pixels further left. For a box at x 100
            // and width 40, the right badge is at 129 and the left at 113.
            int baseX = (rx + rw) - 0xb;
            int baseY = (ry + rh) - 10;
            if (rightCount > 0) {
                Painter.badgeIcons.drawFrame(g, 1, baseX, baseY, 0, 3);
                Painter.drawText(g, Painter.numberFont, countColor, rightCount + "", baseX + 8, baseY + 7, 0, 40);
                colOffset = 16;
            }
            if (leftCount > 0) {
                int leftX = baseX - colOffset;
                Painter.badgeIcons.drawFrame(g, 0, leftX, baseY, 0, 3);
                Painter.drawText(g, Painter.numberFont, countColor, leftCount + "", leftX + 8, baseY + 7, 0, 40);
            }
        }
        if (showBadge) {
            int bx = bounds[17] + bounds[6];
            int by = bounds[18] + bounds[7];
            int bw = bounds[4];
            int bh = bounds[5];
            Painter.fillBox(g, badgeImage, bx, by, bw, bh);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Copies the drawing state onto a new instance. The badge counters, highlight index and
     * clipEnabled are not copied and keep the constructor values 0, 0, -1 and false.
     */
    public final Widget duplicate() {
        int p[] = saveState();
        BadgeSprite widget = new BadgeSprite(p);
        super.copyBaseTo(widget); super.copyTextTo(widget); super.copyTo(widget);
        widget.showBadge = showBadge;
        widget.badgeImage = badgeImage;
        widget.index = index;
        widget.iconId = iconId;
        widget.list = list;
        widget.count = count;
        widget.countColor = countColor;
        widget.countFont = countFont;
        widget.countWidth = countWidth;
        widget.countOffsetX = countOffsetX;
        widget.countOffsetY = countOffsetY;
        widget.iconFlags = iconFlags;
        widget.iconMode = iconMode;
        return widget;
    }

    static {
        Static.regClass(0x23);
        cinitclone();
    }

    /**
     * Seven colors, chosen by highlightIndex.
     */
    public static void cinitclone() {
        highlightColors = (new int[] {
            0x74e3ff, 0xffba00, 0x7dff2c, 0xc35eff, 0xff4d4d, 16772656, 2980768
        });
    }

    public static void clears() {
        highlightColors = null;
    }
}
