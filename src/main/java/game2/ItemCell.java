/*
 * Draws one inventory-style cell over the base sprite: an item frame from a SpriteSheet with an
 * optional image under it, a count number, up to two numeric badges, a coloured outline and a
 * translucent overlay. bind must come first with a non-null sheet, because setIndex reads frame
 * sizes from dataSource whenever the index is 0 or more. paint stacks these layers in a fixed
 * order. It takes layout[17]+layout[6] and layout[18]+layout[7] as the origin and layout[4] and
 * layout[5] as width and height. It finishes by resetting the clip to the full screen.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCell extends AnimatedSprite {
    /**
     * When true, paint clips to the clip rect if one is set, else to the cell bounds.
     */
    public boolean clipEnabled = false;
    private boolean tagVisible;
    private int tagId;
    /**
     * Outline colours chosen by colorIndex. A colorIndex of -1 or out of range draws no outline.
     */
    private static int[] frameColors;
    private SpriteSheet dataSource;
    private int itemIndex;
    /**
     * -1 means no image under the frame. select and bind always reset it to -1.
     */
    private int imageIndex = -1;
    private int count;
    private int countStyle;
    private int countOffsetX;
    private int countOffsetY;
    private int alignFlags;
    private int valueAlign;
    /**
     * rightCount is badge side 0 and leftCount is side 1. Values of 0 or less are not drawn.
     */
    private int rightCount = 0;
    private int leftCount = 0;
    private int countWidth;
    private SpriteSheet countSource;
    private int colorIndex = -1;

    static {
        Static.regClass(35);
        cinitclone();
    }

    public final void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * alignFlags 3 and valueAlign 0 apply until bind replaces them.
     */
    public ItemCell(int[] rawFields) {
        super(rawFields);
        setKind(1);
        this.alignFlags = 3;
        this.valueAlign = 0;
    }

    /**
     * A null source is ignored entirely, keeping the previous binding and alignments.
     */
    public final void bind(SpriteSheet source, int index, int valueAlignment, int alignMode) {
        if (source == null) {
            return;
        }
        this.dataSource = source;
        setIndex(index, -1);
        this.valueAlign = valueAlignment;
        this.alignFlags = alignMode;
    }

    /**
     * Any side other than 0 or 1 is ignored.
     */
    public final void setBadge(int count, int side) {
        switch (side) {
            case 0:
                rightCount = count;
                break;
            case 1:
                leftCount = count;
                break;
        }
    }

    public final void clearBadges() {
        rightCount = leftCount = 0;
    }

    public final void select(int index) {
        setIndex(index, -1);
    }

    /**
     * The size only grows to fit the frame. For example, a 40x40 cell with a 48x32 frame becomes
     * 48x40. Content size copies it only while content width is still 0. A negative index skips
     * sizing, and paint then draws no frame.
     */
    public final void setIndex(int index, int imgIndex) {
        itemIndex = index;
        if (itemIndex >= 0) {
            int frameWidth = dataSource.isTypeFive(itemIndex);
            int frameHeight = dataSource.getOffsetY(itemIndex);

            if (frameWidth > getWidth()) setWidth(frameWidth);
            if (frameHeight > getHeight()) setHeight(frameHeight);
            if (getContentWidth() == 0) setContentSize(getWidth(), getHeight());
        }
        imageIndex = imgIndex;
    }

    public final void setTagVisible(boolean visible) {
        tagVisible = visible;
        // translucent black overlay
        if (tagId == 0) tagId = 0x8F000000;
    }

    public final void setCountValue(int count) {
        this.count = count;
    }

    public final void setCountSource(SpriteSheet source, int font, int value, int x, int y) {
        countSource = source;
        countStyle = font;
        countWidth = value;
        countOffsetX = x;
        countOffsetY = y;
    }

    /**
     * With flag 256 set and blinkPhase 1, the whole cell, base sprite included, is skipped for
     * that frame.
     */
    public final void paint() {
        if (hasFlag(256) && MainCanvas.blinkPhase == 1) {
            return;
        }
        Graphics g = MainCanvas.graphics;

        super.paint();

        if (this.clipEnabled) {
            int[] clipRect;
            if (hasClipRect()) {
                clipRect = getClipRect();
                g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            } else {
                clipRect = new int[]{0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight};
                g.setClip(layout[17] + layout[6], layout[18] + layout[7], layout[4], layout[5]);
            }
        }

        if (dataSource != null && itemIndex >= 0) {
            int xCenter = layout[17] + layout[6];
            int yCenter = layout[18] + layout[7];
            int pixelH = layout[4];
            int pixelW = layout[5];

            // x always moves to the horizontal centre, for example origin 10 with width 40 gives
            // 30. y is centred only when alignFlags has bit 2.
            xCenter = xCenter + pixelH / 2;
            if ((alignFlags & 2) != 0) {
                yCenter = yCenter + pixelW / 2;
            }

            int prevAlign = alignFlags;
            if (imageIndex >= 0) {
                Image img = Painter.getImage(imageIndex);
                GameUtil.drawImageAligned(g, img, xCenter, yCenter, alignFlags);

                // With bit 16 and a loaded image, the frame is drawn half the image height lower,
                // and bit 16 is swapped for bit 2. For example, flags 19 become 3.
                if ((alignFlags & 16) != 0 && img != null) {
                    yCenter = yCenter + img.getHeight() / 2;
                    prevAlign = (prevAlign & -17) | 2;
                }
            }

            dataSource.drawFrame(g, itemIndex, xCenter, yCenter, valueAlign, prevAlign);

            // The outline is inset 3 px with size minus 7. A cell at x with width 40 gets a
            // 33-wide rect from x+3.
            if (colorIndex >= 0 && colorIndex < frameColors.length) {
                g.setColor(frameColors[colorIndex]);
                int rectX = layout[17] + layout[6] + 3;
                int rectY = layout[18] + layout[7] + 3;
                int rectW = layout[4] - 7;
                int rectH = layout[5] - 7;
                g.drawRect(rectX, rectY, rectW, rectH);
            }
        }

        // The count is drawn only when it is positive, anchored at the bottom-right corner minus
        // the count offsets.
        if (countSource != null && countStyle >= 0) {
            int countValue = count;
            if (countValue > 0) {
                String countText = String.valueOf(countValue);
                int textX = layout[17] + layout[6] + layout[4] - countOffsetX;
                int textY = layout[18] + layout[7] + layout[5] - countOffsetY;
                Painter.drawText(g, countSource, countStyle, countText, textX, textY, countWidth, 40);
            }
        }

        if (leftCount > 0 || rightCount > 0) {
            // The badge base sits 11 px left of and 10 px above the bottom-right corner. The side
            // 1 badge goes at the base; the side 0 badge moves 16 px further left when both are
            // shown.
            int baseX = layout[17] + layout[6] + layout[4] - 6 - 5;
            int baseY = layout[18] + layout[7] + layout[5] - 3 - 7;
            int offset = 0;

            if (leftCount > 0) {
                Painter.badgeSheet.drawFrame(g, 1, baseX, baseY, 0, 3);
                Painter.drawText(g, Painter.badgeFont, countStyle, leftCount + "", baseX + 8, baseY + 7, 0, 40);
                offset -= 16;
            }

            if (rightCount > 0) {
                Painter.badgeSheet.drawFrame(g, 0, baseX + offset, baseY, 0, 3);
                Painter.drawText(g, Painter.badgeFont, countStyle, rightCount + "", baseX + offset + 8, baseY + 7, 0, 40);
            }
        }

        if (tagVisible) {
            int tagX = layout[17] + layout[6];
            int tagY = layout[18] + layout[7];
            int tagW = layout[4];
            int tagH = layout[5];
            Painter.fillOverlay(g, tagId, tagX, tagY, tagW, tagH);
        }

        // Always runs, so later widgets are not left clipped to this cell.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * The new cell shares the same dataSource and countSource objects as this one.
     */
    public final Widget copy() {
        int[] attrs = getRawFields();
        ItemCell duplicate = new ItemCell(attrs);
        super.copyBaseTo(duplicate);
        super.copyStateTo(duplicate);
        super.copyStateTo(duplicate);
        duplicate.tagVisible = tagVisible;
        duplicate.tagId = tagId;
        duplicate.itemIndex = itemIndex;
        duplicate.imageIndex = imageIndex;
        duplicate.dataSource = dataSource;
        duplicate.count = count;
        duplicate.countStyle = countStyle;
        duplicate.countSource = countSource;
        duplicate.countWidth = countWidth;
        duplicate.countOffsetX = countOffsetX;
        duplicate.countOffsetY = countOffsetY;
        duplicate.alignFlags = alignFlags;
        duplicate.valueAlign = valueAlign;
        return duplicate;
    }

    /**
     * Seven colours, so valid colorIndex values are 0 to 6.
     */
    public static void cinitclone() {
        frameColors = new int[]{0x74E3FF, 0xFFBA00, 0x7DFF2C, 0xC35EFF, 0xFF4D4D, 0xFFEE30, 0x2D7BA0};
    }

    public static void clears() {
        frameColors = null;
    }
}
