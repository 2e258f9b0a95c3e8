/*
 * Holds a list of positioned, possibly flipped unit images loaded from a binary stream, and draws
 * those that overlap a given area. read fills four parallel arrays that are indexed together, so
 * it must run before any draw method. Each draw loop skips entries with a negative frame id or a
 * unit with no image. draw does a plain overlap test. The two clipped variants draw within a band
 * whose extent is given by width; an image that crosses the band's far edge gets a second copy
 * shifted back by width, so the overflow appears at the near side.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation extends Layer {
    /**
     * Parallel arrays: element i describes one image by its offset, its unit index and the flip
     * value passed to the image drawer.
     */
    private short[] offsetsX = null;
    private short[] offsetsY = null;
    private short[] frameIds = null;
    private byte[] flips = null;

    public SpriteAnimation(TileMap tileMap) {
        super(3, tileMap);
    }

    public final void draw(Graphics graphics, int x, int y, int width, int height, boolean centered) {
        // When centered, the vertical window starts at Painter.x instead of 0; horizontally it
        // always spans 0 to width.
        int minY = 0;
        if (centered) {
            minY = Painter.x;
        }
        int maxY = minY + height;
        int maxX = 0 + width;
        for (int i = 0; i < this.frameIds.length; i++) {
            short s;
            if ((s = this.frameIds[i]) >= 0) {
                Image image;
                if ((image = UnitInfo.units[s].getImage()) != null) {
                    int x2 = this.offsetsX[i] + x;
                    int y2 = this.offsetsY[i] + y;
                    int width2 = image.getWidth();
                    int height2 = image.getHeight();
                    // Only images overlapping the window are drawn; 20 is the MIDP Graphics.TOP |
                    // Graphics.LEFT value, so x2,y2 is the top-left corner.
                    if (x2 + width2 > 0 && x2 < maxX && y2 + height2 > minY && y2 < maxY) {
                        GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y2, 20);
                    }
                }
            }
        }
    }

    // Images running past the bottom edge are drawn again, shifted up by width
    public final void drawClippedVertical(Graphics graphics, int x, int y, int width, int height, int xShift) {
        // The current clip is saved so each temporary clipRect, which only narrows the clip, can
        // be undone with setClip.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // clipEnd works out to width itself: with y = 10 and width = 100, clipHeight is 90 and
        // clipEnd is 100.
        int clipHeight = width - y;
        int clipEnd = y + clipHeight;
        for (int i = 0; i < this.frameIds.length; i++) {
            short frameId = this.frameIds[i];
            if (frameId < 0) {
                continue;
            }
            Image image;
            if ((image = UnitInfo.units[frameId].getImage()) == null) {
                continue;
            }

            // height and xShift are subtracted from the stored offsets, acting as a scroll origin.
            int dx = this.offsetsX[i] - height;
            int dy = this.offsetsY[i] - xShift;
            int width2 = image.getWidth();
            int height2 = image.getHeight();
            int x2 = x + dx;
            int y2 = y + dy;
            int bottom = y2 + height2;

            // Horizontally the visible strip is fixed at 24 pixels from x; vertically it spans
            // width pixels from y.
            if (x2 + width2 <= x || x2 >= x + 24 || bottom <= y || y2 >= y + width) {
                continue;
            }

            // An image starting above y is clipped to rows y through clipEnd, so its part above y
            // is hidden.
            if (y2 < y) {
                graphics.clipRect(clipX, y, clipW, clipHeight);
                GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y2, 20);
                graphics.setClip(clipX, clipY, clipW, clipH);
            } else if (y2 < clipEnd) {
                GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y2, 20);
            }

            // Example: y = 10, width = 100, and an image at y2 = 95 with height 20 gives bottom
            // 115 > 100. It is drawn again at y3 = -5, clipped to rows -5 to 10, which shows the
            // 15 rows that ran past clipEnd. With y at 0, no copy is drawn.
            if (bottom > clipEnd && y > 0) {
                int y3 = y2 - width;
                graphics.clipRect(clipX, y3, clipW, y - y3);
                GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y3, 20);
                graphics.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }

    // Images running past the right edge are drawn again, shifted left by width
    public final void drawClippedHorizontal(Graphics graphics, int x, int y, int width, int height, int xShift) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // Mirrors the vertical case on the x axis: clipEnd equals width, the vertical strip is 24
        // pixels from y, and copies shift left by width.
        int clipWidth = width - x;
        int clipEnd = x + clipWidth;
        for (int i = 0; i < this.frameIds.length; i++) {
            short frameId;
            if ((frameId = this.frameIds[i]) >= 0) {
                Image image;
                if ((image = UnitInfo.units[frameId].getImage()) != null) {
                    int dx = this.offsetsX[i] - height;
                    int dy = this.offsetsY[i] - xShift;
                    int width2 = image.getWidth();
                    int height2 = image.getHeight();
                    int x2 = x + dx;
                    int y2 = y + dy;
                    int right = x2 + width2;
                    if (y2 + height2 > y && y2 < y + 24 && right > x && x2 < x + width) {
                        if (x2 < x) {
                            graphics.clipRect(x, clipY, clipWidth, clipH);
                            GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y2, 20);
                            graphics.setClip(clipX, clipY, clipW, clipH);
                        } else if (x2 < clipEnd) {
                            GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x2, y2, 20);
                        }
                        if (right > clipEnd && x > 0) {
                            int x3 = x2 - width;
                            graphics.clipRect(x3, clipY, x - x3, clipH);
                            GameUtils.drawImageRegion(graphics, image, 0, 0, width2, height2, this.flips[i], x3, y2, 20);
                            graphics.setClip(clipX, clipY, clipW, clipH);
                        }
                    }
                }
            }
        }
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        // A negative count makes the array allocation throw NegativeArraySizeException. All four
        // fields are replaced before any element is read, so a stream that ends early leaves them
        // only partly filled.
        short readShort = dataInputStream.readShort();
        this.offsetsX = new short[readShort];
        this.offsetsY = new short[readShort];
        this.frameIds = new short[readShort];
        this.flips = new byte[readShort];
        for (int i = 0; i < readShort; i++) {
            this.offsetsX[i] = dataInputStream.readShort();
            this.offsetsY[i] = dataInputStream.readShort();
            // The raw byte goes through MathUtil.decodeIndex; a negative result marks an entry
            // that every draw method skips.
            this.frameIds[i] = MathUtil.decodeIndex(dataInputStream.readByte());
            this.flips[i] = dataInputStream.readByte();
        }
    }
}
