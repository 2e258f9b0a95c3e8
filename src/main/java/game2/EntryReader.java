/*
 * Parses a counted list of entries from a stream into five parallel byte arrays, one slot per
 * entry. Each entry's key is resolved to a position in a given lookup array, and its frame id to a
 * frame index inside the icon's sprite at that position.
 */
package game2;

import java.io.DataInputStream;

public final class EntryReader {

	/**
	 * All five arrays share one length and stay null when the count is 0.
	 */
	byte[] indexes;
	byte[] weights;
	byte[] kinds;
	byte[] values;
	byte[] labels;

	public EntryReader() {
		this.indexes = null;
		this.weights = null;
		this.kinds = null;
		this.values = null;
		this.labels = null;
	}

	public final void readEntries(final DataInputStream dataInputStream, final byte[] array, final Icon icon) {
		// Any read error ends parsing silently; entries not yet read keep zeros in the already
		// allocated arrays.
		try {
			final short count;
			if ((count = StringUtil.toUnsigned(dataInputStream.readByte())) <= 0) {
				return;
			}
			this.indexes = new byte[count];
			this.weights = new byte[count];
			this.kinds = new byte[count];
			this.values = new byte[count];
			this.labels = new byte[count];
			for (int i = 0; i < count; ++i) {
				final byte key = dataInputStream.readByte();
				// Stays -1 when the lookup array is null or lacks the key; the first match wins.
				byte index = -1;
				if (array != null) {
					for (int length = array.length, j = 0; j < length; ++j) {
						if (array[j] == key) {
							index = (byte) j;
							break;
						}
					}
				}
				final byte frameId = dataInputStream.readByte();
				byte indexOf = -1;
				// weights gets -1 unless a sprite exists at that position.
				if (icon.sprites == null) {
					indexOf = -1;
				} else if (index < 0 || index >= icon.sprites.length) {
					indexOf = -1;
				} else {
					final SpriteFrame spriteFrame;
					if ((spriteFrame = icon.sprites[index]) == null) {
						indexOf = -1;
					} else {
						indexOf = spriteFrame.indexOf(frameId);
					}
				}
				this.indexes[i] = index;
				this.weights[i] = indexOf;
				this.kinds[i] = dataInputStream.readByte();
				this.values[i] = dataInputStream.readByte();
				this.labels[i] = GameUtil.mirrorDirection(dataInputStream.readByte());
			}
		} catch (Exception ex) {
		}
	}
}
