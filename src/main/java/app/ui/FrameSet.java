/*
 * Loads a Sprite subclass from the resource named by prefix, id and ".fr": the defaults for the id
 * are loaded first, then the frame data is read from the stream. Two per-frame byte tables are
 * exposed as unsigned values, and drawing turns an angle index into a direction through
 * GameUtil.rotateDirection before handing off to Sprite.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FrameSet
extends Sprite {

    private FrameSet(short id) {
        super(id);
    }

    /**
     * Returns null when the resource is missing or when any exception occurs while loading. The
     * finally block closes the data stream once it has been opened.
     */
    public static FrameSet load(String prefix, short id) {
        DataInputStream dis = null;
        try {
            FrameSet chain;
            InputStream is = GameUtil.openResource(prefix + id + ".fr");
            if (is == null) {
                return null;
            }
            dis = new DataInputStream(is);
            chain = new FrameSet(id);
            chain.loadDefault(prefix, id);
            chain.readFrames(dis);
            FrameSet map = chain;
            return map;
        }
        catch (Exception e) {
            return null;
        }
        finally {
            Util.closeQuietly(dis);
        }
    }

    /**
     * Reads the widths table as unsigned, so a stored byte of -1 gives 255; a missing table or an
     * index outside it gives 0.
     */
    public final int isSpecialMode(int frameIdx) {
        if (this.widths == null) {
            return 0;
        }
        if (frameIdx < 0 || frameIdx >= this.widths.length) {
            return 0;
        }
        return Util.unsignedByte(this.widths[frameIdx]);
    }

    /**
     * Same lookup as isSpecialMode, but on the heights table.
     */
    public final int getSecondValue(int frameIdx) {
        if (this.heights == null) {
            return 0;
        }
        if (frameIdx < 0 || frameIdx >= this.heights.length) {
            return 0;
        }
        return Util.unsignedByte(this.heights[frameIdx]);
    }

    public final void draw(Graphics g, int dx, int dy, int entryIndex, int angleIndex, int clipMode) {
        super.draw(g, dx, dy, entryIndex, false, GameUtil.rotateDirection((byte)angleIndex), clipMode);
    }

    /**
     * Draws with angle index 0 and clip mode 20.
     */
    public final void drawAt(Graphics g, int dx, int dy, int entryIndex) {
        this.draw(g, dx, dy, entryIndex, 0, 20);
    }
}
