/*
 * Draws a set of positioned images read from a stream, as one layer of a tile map. load fills four
 * parallel arrays indexed by slot: x offset, y offset, image id and draw flag. It must run before
 * any draw method, because the arrays are null until then. Every draw method looks up each slot's
 * image through Officer.description and skips a slot whose id is negative or whose image is null.
 * Images are drawn with anchor 20, which is Graphics.TOP | LEFT. drawLayer culls against a
 * rectangle, while drawClippedY and drawClippedX draw into a band and repeat the overflow at the
 * band's start.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrames extends MapLayer {
    private short[] xOffsets = null;
    private short[] yOffsets = null;
    private short[] imageIds = null;
    private byte[] flags = null;

    public SpriteFrames(TileMap tilemap) {
        super(3, tilemap);
    }

    /**
     * The visible area spans x from 0 to viewWidth and y from top to top + viewHeight; top comes
     * from Painter.x when usePainterOffset is set. Example: with viewWidth 176, an image 16 wide
     * at drawX -10 passes because -10 + 16 > 0, so its right six columns show.
     */
    public final void drawLayer(Graphics target, int originX, int originY, int viewWidth, int viewHeight, boolean usePainterOffset) {
        int top = 0;
        if (usePainterOffset) {
            top = Painter.x;
        }
        int bottom = top + viewHeight;
        int right = 0 + viewWidth;
        for (int slot = 0; slot < imageIds.length; slot++) {
            int iconId;
            if ((iconId = imageIds[slot]) >= 0) {
                Image icon;
                if ((icon = Officer.description[iconId].getImage()) != null) {
                    int drawX = originX + xOffsets[slot];
                    int drawY = originY + yOffsets[slot];
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    if (drawX + width > 0 && drawX < right && drawY + height > top && drawY < bottom) {
                        GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, drawY, 20);
                    }
                }
            }
        }
    }

    /**
     * A slot counts as visible inside a column 24 pixels wide starting at originX, spanning y from
     * topY to topY + clipHeight. clipSpan is clipHeight - topY, so clipBottom equals clipHeight.
     * The clip is saved first and restored after each clipRect, because clipRect only narrows the
     * clip and later slots need the full area back.
     */
    public final void drawClippedY(Graphics target, int originX, int topY, int clipHeight, int centerX, int centerY) {
        int clipX = target.getClipX();
        int clipY = target.getClipY();
        int clipWidth = target.getClipWidth();
        int clipHeightValue = target.getClipHeight();
        int clipSpan = clipHeight - topY;
        int clipBottom = topY + clipSpan;
        for (int slot = 0; slot < imageIds.length; slot++) {
            int iconId;
            if ((iconId = imageIds[slot]) >= 0) {
                Image icon;
                if ((icon = Officer.description[iconId].getImage()) != null) {
                    int drawX = originX + xOffsets[slot] - centerX;
                    int drawY = topY + yOffsets[slot] - centerY;
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    if (drawX + width > originX && drawX < originX + 24 && drawY + height > topY && drawY < topY + clipHeight) {
                        // An image that starts above topY is clipped so only its rows from topY
                        // downward show.
                        if (drawY < topY) {
                            target.clipRect(clipX, topY, clipWidth, clipSpan);
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, drawY, 20);
                            target.setClip(clipX, clipY, clipWidth, clipHeightValue);
                        } else if (drawY < clipBottom) {
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, drawY, 20);
                        }
                        // draw the part that wraps around to the top again
                        if (drawY + height > clipBottom && topY > 0) {
                            // Example: topY 20, clipHeight 100 and an image 24 high at drawY 90.
                            // It is drawn at 90. Since 114 > 100, it is drawn again at extraTop =
                            // -10, clipped to rows -10 through 19, just above topY.
                            int extraTop = drawY - clipHeight;
                            target.clipRect(clipX, extraTop, clipWidth, topY - extraTop);
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, extraTop, 20);
                            target.setClip(clipX, clipY, clipWidth, clipHeightValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors drawClippedY with the axes swapped: a row 24 pixels tall at originY, spanning x from
     * originX to originX + clipWidth, where clipRight equals clipWidth.
     */
    public final void drawClippedX(Graphics target, int originX, int originY, int clipWidth, int centerX, int centerY) {
        int clipX = target.getClipX();
        int clipY = target.getClipY();
        int clippedWidth = target.getClipWidth();
        int clipHeight = target.getClipHeight();
        int clipSpan = clipWidth - originX;
        int clipRight = originX + clipSpan;
        for (int slot = 0; slot < imageIds.length; slot++) {
            int iconId;
            if ((iconId = imageIds[slot]) >= 0) {
                Image icon;
                if ((icon = Officer.description[iconId].getImage()) != null) {
                    int drawX = originX + xOffsets[slot] - centerX;
                    int drawY = originY + yOffsets[slot] - centerY;
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    int drawRight = drawX + width;
                    if (drawY + height > originY && drawY < originY + 24 && drawRight > originX && drawX < originX + clipWidth) {
                        if (drawX < originX) {
                            target.clipRect(originX, clipY, clipSpan, clipHeight);
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, drawY, 20);
                            target.setClip(clipX, clipY, clippedWidth, clipHeight);
                        } else if (drawX < clipRight) {
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], drawX, drawY, 20);
                        }
                        // draw the part that wraps around to the left again
                        if (drawRight > clipRight && originX > 0) {
                            // The copy is shifted left by clipWidth and clipped to the columns
                            // from extraLeft up to originX, just left of the band.
                            int extraLeft = drawX - clipWidth;
                            target.clipRect(extraLeft, clipY, originX - extraLeft, clipHeight);
                            GameUtil.drawImageRegion(target, icon, 0, 0, width, height, flags[slot], extraLeft, drawY, 20);
                            target.setClip(clipX, clipY, clippedWidth, clipHeight);
                        }
                    }
                }
            }
        }
    }

    public final void load(DataInputStream input) throws IOException {
        // The signed short count sizes all four arrays, so every slot index is valid in each of
        // them. For each slot the stream holds x, then y, then an id byte converted by
        // StringUtil.toImageId, then the flag byte.
        int count = input.readShort();
        xOffsets = new short[count];
        yOffsets = new short[count];
        imageIds = new short[count];
        flags = new byte[count];
        for (int slot = 0; slot < count; slot++) {
            xOffsets[slot] = input.readShort();
            yOffsets[slot] = input.readShort();
            imageIds[slot] = StringUtil.toImageId(input.readByte());
            flags[slot] = input.readByte();
        }
    }
}
