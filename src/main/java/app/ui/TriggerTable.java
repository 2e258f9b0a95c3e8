/*
 * Reads a table of entries from a stream into five parallel byte arrays of equal length. Each
 * entry's input code is turned into its position in mappings. That position selects a Sprite in
 * the atlas, whose findIndex converts the entry's frame byte. The last byte of each entry is
 * passed through GameUtil.rotateDirection.
 */
package app.ui;

import java.io.DataInputStream;

public final class TriggerTable {

    byte[] indices = null;
    byte[] mappedIndices = null;
    byte[] flags = null;
    byte[] thresholds = null;
    byte[] names = null;

    public final void readTable(DataInputStream in, byte[] mappings, Icon atlas) {
        try {
            DataInputStream dis = in;
            // The count is read unsigned, so it ranges from 0 to 255; a count of 0 returns early
            // and leaves every array null.
            int count = Util.unsignedByte(dis.readByte());
            if (count <= 0) {
                return;
            }
            this.indices = new byte[count];
            this.mappedIndices = new byte[count];
            this.flags = new byte[count];
            this.thresholds = new byte[count];
            this.names = new byte[count];
            int i = 0;
            while (i < count) {
                byte inputCode = dis.readByte();
                // Stays -1 when mappings is null or holds no match; otherwise the first matching
                // position wins.
                byte mappedCode = -1;
                if (mappings != null) {
                    int mapLen = mappings.length;
                    for (byte j = 0; j < mapLen; j = (byte)(j + 1)) {
                        byte mapped = mappings[j];
                        if (mapped != inputCode) continue;
                        mappedCode = j;
                        break;
                    }
                }
                byte frameIdx = dis.readByte();
                // Stays -1 unless the mapped code indexes an existing sprite in the atlas frames.
                byte animList = -1;
                if (atlas.frames != null && mappedCode >= 0 && mappedCode < atlas.frames.length) {
                    Sprite sprite = atlas.frames[mappedCode];
                    animList = sprite == null ? -1 : sprite.findIndex(frameIdx);
                }
                this.indices[i] = mappedCode;
                this.mappedIndices[i] = animList;
                this.flags[i] = dis.readByte();
                this.thresholds[i] = dis.readByte();
                byte avatarIdx = dis.readByte();
                this.names[i] = GameUtil.rotateDirection(avatarIdx);
                ++i;
            }
        } catch (Exception e) {
            // a read error leaves the table filled only up to that entry
        }
    }

}
