/*
 * Per-entry slot data read from a stream, resolving each entry's slot id to its position in a slot
 * map and then to a frame in the sprite's sheet at that position. The five arrays are parallel,
 * indexed by entry, and stay null when the count is zero.
 */
package game3;

import java.io.DataInputStream;

public final class SlotTable {
    byte[] indices;
    byte[] resolved;
    byte[] kinds;
    byte[] counts;
    byte[] texts;

    public SlotTable() {
        indices = null;
        resolved = null;
        kinds = null;
        counts = null;
        texts = null;
    }

    /**
     * The count is read as an unsigned byte, 0 to 255. Each entry reads a slot id, a frame id, a
     * kind, a count and a text byte in that order. Any exception is swallowed, leaving entries
     * after the failure at their array defaults.
     */
    public final void load(DataInputStream dis, byte[] slotMap, Sprite sprite) {
        try {
            short count = MathUtil.unsignedByte(dis.readByte());
            if (count <= 0)
                return;
            indices = new byte[count];
            resolved = new byte[count];
            kinds = new byte[count];
            counts = new byte[count];
            texts = new byte[count];
            for (int i = 0; i < count; i++) {
                byte slotId = dis.readByte();
                // Position of the slot id within the slot map, or -1.
                byte idx = -1;
                if (slotMap != null) {
                    int len = slotMap.length;
                    for (byte s = 0; s < len; s++) {
                        if (slotMap[s] == slotId) {
                            idx = s;
                            break;
                        }
                    }
                }
                byte sprIdx = dis.readByte();
                byte native_sprite;
                // resolved is -1 when the sprite has no sheets, the slot id was not found or is
                // past the sheet list, or the sheet is null; otherwise it is whatever findFrame
                // returns.
                if (sprite.sheets == null) {
                    native_sprite = -1;
                } else {
                    if (idx < 0 || idx >= sprite.sheets.length) {
                        native_sprite = -1;
                    } else {
                        SpriteSheet ss = sprite.sheets[idx];
                        native_sprite = ss == null ? -1 : ss.findFrame(sprIdx);
                    }
                }
                indices[i] = idx;
                resolved[i] = native_sprite;
                kinds[i] = dis.readByte();
                counts[i] = dis.readByte();
                // The text byte is stored after ScreenUtil.remapByte, not as read.
                texts[i] = ScreenUtil.remapByte(dis.readByte());
            }
        } catch (Exception e) {
        }
    }
}
