/*
 * Draws a set of image frames, each at its own pixel offset, using images looked up in the
 * inherited map's tile table. read fills four parallel per-frame arrays (x offset, y offset, image
 * id, flag byte) from a stream. It must run before any draw method, because all three draw loops
 * index those arrays and they start out null. draw places frames relative to a tile position and
 * skips those wholly outside a view rectangle. drawClippedVertical and drawClippedHorizontal limit
 * drawing to a band on one axis, draw a second, shifted copy of any frame that runs past the
 * band's far edge, and restore the caller's clip after every clipped draw.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayLayer extends Entity {
    /**
     * Pixel offsets of each frame from the draw origin. All four arrays share one index per frame,
     * have one length, and are replaced together by read.
     */
    private short[] offsetX = null;
    private short[] offsetY = null;
    /**
     * Index into map.tiles for each frame. Negative values mark empty slots.
     */
    private short[] imageIds = null;
    /**
     * Per-frame byte handed unchanged to ScreenUtil.drawRegion.
     */
    private byte[] flags = null;

    public OverlayLayer(TileMap tileMap) {
        super(3, tileMap);
    }

    /**
     * The vertical window runs from clipTop (Painter.topOffset when clipToView is set, else 0) for
     * viewHeight pixels; the horizontal window always starts at 0.
     */
    public final void draw(Graphics graphics, int tileX, int tileY, int viewWidth, int viewHeight, boolean clipToView) {
        int clipTop = 0;
        if (clipToView) {
            clipTop = Painter.topOffset;
        }
        int clipBottom = clipTop + viewHeight;
        int clipRight = viewWidth + 0;

        for (int i = 0; i < imageIds.length; i++) {
            short imgId;
            // A negative id marks an empty frame slot and is skipped, so it is never used as an
            // index into the map's image table.
            if ((imgId = imageIds[i]) < 0) {
                continue;
            }
            Image image;
            if ((image = map.tiles[imgId].getImage()) == null) {
                continue;
            }

            int drawX = offsetX[i] + tileX;
            int drawY = offsetY[i] + tileY;
            int imgW = image.getWidth();
            int imgH = image.getHeight();

            // Culling example: with tileX 10, offsetX -30 and a 16-pixel-wide image, drawX is -20
            // and drawX + imgW is -4. The frame lies wholly left of 0 and is skipped.
            if (drawX + imgW <= 0
                    || drawX >= clipRight
                    || drawY + imgH <= clipTop
                    || drawY >= clipBottom) {
                continue;
            }

            // Frames that pass the test are drawn whole. No clip is set here, so a frame crossing
            // the window edge is only cut by whatever clip the Graphics already has.
            ScreenUtil.drawRegion(
                    graphics,
                    image,
                    0,
                    0,
                    imgW,
                    imgH,
                    flags[i],
                    drawX,
                    drawY,
                    20);
        }
    }

    public final void drawClippedVertical(Graphics graphics,
                                          int yOffset,
                                          int clipTop,
                                          int clipBottom,
                                          int x,
                                          int tileYOffset) {
        // The caller's clip is saved because clipRect only narrows the current clip. Without the
        // setClip restores below, each clipped frame would shrink the area left for every later
        // frame and for the caller.
        int origClipX = graphics.getClipX();
        int origClipY = graphics.getClipY();
        int origClipW = graphics.getClipWidth();
        int origClipH = graphics.getClipHeight();

        int clipHeight = clipBottom - clipTop;
        // clipBottomEdge works out equal to clipBottom. It is the lower edge used for the
        // unclipped draw and for the wrap test.
        int clipBottomEdge = clipTop + clipHeight;

        for (int i = 0; i < imageIds.length; i++) {
            short imgId;
            if ((imgId = imageIds[i]) < 0) {
                continue;
            }
            Image image;
            if ((image = map.tiles[imgId].getImage()) == null) {
                continue;
            }

            int drawX = offsetX[i] - x;
            int drawY = offsetY[i] - tileYOffset;
            int imgW = image.getWidth();
            int imgH = image.getHeight();

            // yOffset is added to the x coordinate and clipTop to the y coordinate, so frames are
            // placed relative to the band's top-left corner.
            drawX += yOffset;
            drawY += clipTop;

            int imgBottom = drawY + imgH;

            // A frame is skipped when it lies outside the 24-pixel-wide column starting at
            // yOffset, ends at or above clipTop, or starts at or below clipBottom + clipTop.
            // Frames starting between clipBottom and that limit are kept only for the wrapped copy
            // below.
            if (drawX + imgW <= yOffset
                    || drawX >= 24 + yOffset
                    || imgBottom <= clipTop
                    || drawY >= clipBottom + clipTop) {
                continue;
            }

            // A frame starting above the band is clipped to rows clipTop through clipBottom, so
            // its upper part is not drawn above the band. A frame starting inside the band is
            // drawn with no extra clip.
            if (drawY < clipTop) {
                graphics.clipRect(origClipX, clipTop, origClipW, clipHeight);
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        drawX,
                        drawY,
                        20);
                graphics.setClip(origClipX, origClipY, origClipW, origClipH);
            } else if (drawY < clipBottomEdge) {
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        drawX,
                        drawY,
                        20);
            }

            // the part hanging past the bottom edge is drawn again above the top edge
            if (imgBottom > clipBottomEdge && clipTop > 0) {
                // Worked case: clipTop 20, clipBottom 100, drawY 90 and imgH 30 give imgBottom
                // 120, newDrawY -10 and newClipHeight 30. The copy is drawn at -10 and clipped to
                // rows -10 up to 20, ending at clipTop. With clipTop 0 there is no room above the
                // band, so no copy is drawn.
                int newDrawY = drawY - clipBottom;
                int newClipHeight = clipTop - newDrawY;

                graphics.clipRect(origClipX, newDrawY, origClipW, newClipHeight);
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        drawX,
                        newDrawY,
                        20);
                graphics.setClip(origClipX, origClipY, origClipW, origClipH);
            }
        }
    }

    public final void drawClippedHorizontal(Graphics graphics,
                                            int clipLeft,
                                            int xOffset,
                                            int clipRight,
                                            int x,
                                            int tileYOffset) {
        int origClipX = graphics.getClipX();
        int origClipY = graphics.getClipY();
        int origClipW = graphics.getClipWidth();
        int origClipH = graphics.getClipHeight();

        // This mirrors drawClippedVertical with the axes swapped. clipLeft to clipRight is the
        // band, clipLeft is added to x, xOffset is added to y, and the 24-pixel limit applies to
        // rows starting at xOffset.
        int clipWidth = clipRight - clipLeft;
        int clipRightEdge = clipLeft + clipWidth;

        for (int i = 0; i < imageIds.length; i++) {
            short imgId;
            if ((imgId = imageIds[i]) < 0) {
                continue;
            }
            Image image;
            if ((image = map.tiles[imgId].getImage()) == null) {
                continue;
            }

            int drawX = offsetX[i] - x;
            int drawY = offsetY[i] - tileYOffset;
            int imgW = image.getWidth();
            int imgH = image.getHeight();

            drawX += clipLeft;
            drawY += xOffset;

            int imgRight = drawX + imgW;

            if (drawY + imgH <= xOffset
                    || drawY >= 24 + xOffset
                    || imgRight <= clipLeft
                    || drawX >= clipRight + clipLeft) {
                continue;
            }

            // A frame starting left of the band is clipped to columns clipLeft through clipRight.
            // One starting inside the band is drawn with no extra clip.
            if (drawX < clipLeft) {
                graphics.clipRect(clipLeft, origClipY, clipWidth, origClipH);
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        drawX,
                        drawY,
                        20);
                graphics.setClip(origClipX, origClipY, origClipW, origClipH);
            } else if (drawX < clipRightEdge) {
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        drawX,
                        drawY,
                        20);
            }

            // the part hanging past the right edge is drawn again left of the left edge
            if (imgRight > clipRightEdge && clipLeft > 0) {
                // Worked case: clipLeft 8, clipRight 120, drawX 110 and imgW 20 give imgRight 130,
                // newDrawX -10 and newClipWidth 18. The copy is drawn at -10 and clipped to
                // columns -10 up to 8.
                int newDrawX = drawX - clipRight;
                int newClipWidth = clipLeft - newDrawX;

                graphics.clipRect(newDrawX, origClipY, newClipWidth, origClipH);
                ScreenUtil.drawRegion(
                        graphics,
                        image,
                        0,
                        0,
                        imgW,
                        imgH,
                        flags[i],
                        newDrawX,
                        drawY,
                        20);
                graphics.setClip(origClipX, origClipY, origClipW, origClipH);
            }
        }
    }

    /**
     * After the two-byte count, each frame takes six bytes: x offset, y offset, id byte and flag
     * byte, all read big-endian by DataInputStream. A count of zero leaves empty arrays, so the
     * draw methods draw nothing. A negative count makes the array allocation throw
     * NegativeArraySizeException. A stream that ends mid-loop throws EOFException after the new,
     * partly filled arrays are already in place.
     */
    public final void read(DataInputStream stream) throws IOException {
        short frameCount = stream.readShort();
        offsetX = new short[frameCount];
        offsetY = new short[frameCount];
        imageIds = new short[frameCount];
        flags = new byte[frameCount];

        for (int i = 0; i < frameCount; i++) {
            offsetX[i] = stream.readShort();
            offsetY[i] = stream.readShort();
            // The id byte goes through MathUtil.unsignedByte; ids that end up negative are treated as
            // empty slots by the draw methods.
            imageIds[i] = MathUtil.unsignedByte(stream.readByte());
            flags[i] = stream.readByte();
        }
    }
}
