/*
 * A SpriteSheet whose frame data is read from a resource named from the path and type plus ".fr",
 * with the image loaded through the superclass, and per-frame width and height lookups. load
 * returns null when the resource is missing or any step throws, and the stream is closed in every
 * case.
 */
package game3;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends SpriteSheet {
    private FrameSprite(short id) {
        super(id);
    }

    /**
     * For example path "a/" with type 5 opens "a/5.fr"; the image is loaded before frames are read
     * from the stream.
     */
    public static FrameSprite load(String path, short type) {
        FrameSprite f;
        DataInputStream dis = null;
        try {
            String fileName = path + type + ".fr";
            InputStream is = ScreenUtil.openResource(fileName);
            if (is == null)
                return (FrameSprite) null;
            dis = new DataInputStream(is);
            f = new FrameSprite(type);
            f.loadImage(path, type);
            f.readFrames(dis);
        } catch (Exception ex) {
            return (FrameSprite) null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return f;
    }

    /**
     * Widths are stored as bytes and read unsigned, so values range 0 to 255; a missing table or
     * an out-of-range index gives 0.
     */
    public final int getFrameWidth(int index) {
        if (widths == null)
            return 0;
        if (index < 0 || index >= widths.length)
            return 0;
        return MathUtil.unsignedByte(widths[index]);
    }

    /**
     * Same bounds rule as getFrameWidth, applied to heights.
     */
    public final int getFrameHeight(int index) {
        if (heights == null)
            return 0;
        if (index < 0 || index >= heights.length)
            return 0;
        return MathUtil.unsignedByte(heights[index]);
    }

    /**
     * h goes through ScreenUtil.remapByte before reaching SpriteSheet.draw, with the boolean
     * argument fixed to false.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, int h, int anchor) {
        super.draw(g, x, y, frame, false, ScreenUtil.remapByte((byte) h), anchor);
    }

    /**
     * Uses h of 0 and a top-left anchor.
     */
    public final void drawAt(Graphics g, int x, int y, int frame) {
        drawFrame(g, x, y, frame, 0, Graphics.TOP | Graphics.LEFT);
    }
}
