/*
 * Draws one frame of a multi-part sprite, or only moves the attached shadow and glow icons to it.
 * frameIndex picks an entry in frameTable, whose byte goes through Util.toIndex to a TriggerTable
 * in frameSet.entries. That entry lists, for each part, a sprite index plus x and y offsets, and
 * mirroring flips the x offsets around the draw point.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    Icon frameSet = null;
    int frameId = -1;
    int currentIndex = -1;
    byte[] frameTable = null;
    byte[] tags;
    byte[] flags = null;
    byte[] masks = null;
    int offsetX = 0;
    int offsetY = 0;
    public byte direction = -1;
    public short frameIndex;
    public short tick;

    /**
     * Restarts the animation at frame 0 with no offset; direction and the frame data are kept.
     */
    public final void reset() {
        frameIndex = 0;
        tick = 0;
        offsetX = 0;
        offsetY = 0;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Draws nothing if any piece is missing (frame set, entries, frame table or frame entry) or if
     * frameIndex is out of range.
     */
    public final void draw(Graphics graphics, int x, int y, boolean mirrored,
            boolean positionOnly) {
        if (frameSet == null) {
            return;
        }
        TriggerTable[] entries;
        if ((entries = frameSet.entries) == null) {
            return;
        }
        if (frameTable == null) {
            return;
        }
        if (frameIndex < 0 || frameIndex >= frameTable.length) {
            return;
        }
        TriggerTable entry;
        if ((entry = entries[Util.toIndex(frameTable[frameIndex])]) == null) {
            return;
        }
        // When mirrored, offsetX is applied in the opposite direction: x 100 with offsetX 5 gives
        // 95 mirrored and 105 otherwise.
        int drawX;
        if (mirrored) {
            drawX = x - offsetX;
        } else {
            drawX = x + offsetX;
        }
        int drawY = y + offsetY;
        // Nothing is drawn in this mode. Only the first part whose sprite id divided by 1000 is 6
        // is used, and the method returns right after placing shadow and glow there.
        if (positionOnly) {
            // only move the attached icons to the first part with id group 6
            Icon icon = frameSet;
            Sprite[] sprites;
            if ((sprites = icon.sprites) != null && entry.indices != null) {
                Icon shadow = icon.shadow;
                Icon glow = icon.glow;
                for (int j = 0; j < entry.indices.length; j++) {
                    Sprite sprite;
                    if ((sprite = sprites[entry.indices[j]]) != null
                            && sprite.getSpriteId() / 1000 == 6) {
                        int posX;
                        if (mirrored) {
                            posX = drawX - entry.flags[j];
                        } else {
                            posX = drawX + entry.flags[j];
                        }
                        int posY = drawY + entry.thresholds[j];
                        if (shadow != null) {
                            shadow.setPosition(posX, posY);
                        }
                        if (glow != null) {
                            glow.setPosition(posX, posY);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            return;
        }
        Icon icon = frameSet;
        boolean mirror = mirrored;
        int baseY = drawY;
        int baseX = drawX;
        Graphics graphicsCopy = graphics;
        TriggerTable entry2 = entry;
        Sprite[] sprites;
        // Each part with a sprite is drawn at the base point plus its offsets, passing its mapped
        // index, its name index and the mirror flag.
        if ((sprites = icon.sprites) != null && entry2.indices != null) {
            for (int j = 0; j < entry2.indices.length; j++) {
                Sprite sprite;
                if ((sprite = sprites[entry2.indices[j]]) != null) {
                    byte mappedIndex = entry2.mappedIndices[j];
                    byte nameIndex = entry2.names[j];
                    int posX;
                    if (mirror) {
                        posX = baseX - entry2.flags[j];
                    } else {
                        posX = baseX + entry2.flags[j];
                    }
                    sprite.draw(graphicsCopy, mappedIndex, posX, baseY
                            + entry2.thresholds[j], mirror, nameIndex, 3);
                }
            }
        }
    }
}
