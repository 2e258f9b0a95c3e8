/*
 * Keeps the animation state of one sprite (frame counter, tick, direction, pixel offset) and draws
 * its current frame from an Icon sheet. frames maps the frame counter to an entry of
 * sheet.entries, and each entry lists parts with their own x and y offsets. With anchorTop set,
 * draw paints nothing and only places the sheet's attachment icons. reset rewinds the animation
 * without touching the sheet or the frame table.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class SpriteState {

    Icon sheet = null;
    int drawIndex = -1;
    int spriteId = -1;
    byte[] frames = null;
    byte[] seq;
    byte[] hits = null;
    byte[] offsets = null;
    int offsetX = 0;
    int offsetY = 0;
    public byte dir = -1;
    public short frame;
    public short tick;

    /**
     * Rewinds frame and tick and clears the pixel offset; dir, sheet and frames are kept.
     */
    public final void reset() {
        this.frame = (short) 0;
        this.tick = (short) 0;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final int getSpriteId() {
        return this.spriteId;
    }

    /**
     * Returns without drawing when the sheet, its entries, the frame table, a valid frame index or
     * the selected entry is missing. The frame byte is read through StringUtil.toUnsigned to index
     * the entries. flip mirrors every x offset, both offsetX and each part's, around x, while y
     * offsets are always added.
     */
    public final void draw(Graphics g, int x, int y, boolean flip, boolean anchorTop) {
        int fi0;
        int px;
        int py;
        if (this.sheet == null) {
            return;
        }
        EntryReader[] entry = this.sheet.entries;
        if (entry == null) {
            return;
        }
        if (this.frames == null) {
            return;
        }
        if (this.frame < (short) 0 || this.frame >= this.frames.length) {
            return;
        }
        EntryReader entry2 = entry[StringUtil.toUnsigned(this.frames[this.frame])];
        if (entry2 == null) {
            return;
        }
        if (flip) {
            px = x - this.offsetX;
        } else {
            px = x + this.offsetX;
        }
        int py2 = y + this.offsetY;
        EntryReader e = entry2;
        int px2 = px;
        int py3 = py2;
        boolean flip2 = flip;
        if (anchorTop) {
            // only positions the attachments at the first part of kind 6
            SpriteFrame f;
            Icon data = this.sheet;
            if (data.parts != null && e.indexes != null) {
                Icon dataV2A = data.firstAttachment;
                Icon dataV2B = data.secondAttachment;
                for (fi0 = 0; fi0 < e.indexes.length; fi0++) {
                    f = data.parts[e.indexes[fi0]];
                    if (f != null && f.getId() / 1000 == 6) {
                        // The attachment point is mirrored the same way as drawn parts, so it
                        // matches a flipped frame.
                        if (flip2) {
                            px = px2 - e.kinds[fi0];
                        } else {
                            px = px2 + e.kinds[fi0];
                        }
                        py = py3 + e.values[fi0];
                        if (dataV2A != null) {
                            dataV2A.setPosition(px, py);
                        }
                        if (dataV2B != null) {
                            dataV2B.setPosition(px, py);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            return;
        }
        Icon sheet = this.sheet;
        Graphics gg = g;
        // Each part is drawn at its own x offset from kinds and y offset from values, with its
        // weights and labels entries, in list order; null parts are skipped.
        if (sheet.parts != null && e.indexes != null) {
            for (fi0 = 0; fi0 < e.indexes.length; fi0++) {
                SpriteFrame f = sheet.parts[e.indexes[fi0]];
                if (f != null) {
                    byte blend = e.weights[fi0];
                    byte alpha = e.labels[fi0];
                    if (flip2) {
                        px = px2 - e.kinds[fi0];
                    } else {
                        px = px2 + e.kinds[fi0];
                    }
                    f.draw(gg, blend, px, py3 + e.values[fi0], flip2, alpha, 3);
                }
            }
        }
    }
}
