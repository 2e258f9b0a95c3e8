/*
 * Draws one animation frame: frameTable[frame] picks a slot table, and each part's sprite sheet is
 * drawn at its offsets, mirrored horizontally when flipped. In overlay mode nothing is drawn; the
 * overlay and shadow sprites are moved to the first part whose sheet id is in the 6000s.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {

	Sprite frames = null;

	int curFrame = -1;

	int frameIndex = -1;

	byte[] frameTable = null;

	byte[] layers;

	byte[] flipData = null;

	byte[] indexData = null;

	int offsetX = 0;

	int offsetY = 0;

	public byte anchor = -1;

	public short frame;

	public short phase;

	public final void resetState() {
		frame = 0;
		phase = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	public final void draw(Graphics g, int animX, int animY, boolean flip,
			boolean skipDrawOverlay) {
		SlotTable ae;
		SpriteSheet as;
		int i;
		// The frameTable byte is read unsigned, so 200 selects slot 200 rather than -56.
		if (frames == null || frames.slots == null || frameTable == null
				|| frame < 0 || frame >= frameTable.length
				|| (ae = frames.slots[MathUtil.unsignedByte(frameTable[frame])]) == null)
			return;

		// When flipped, offsetX is subtracted so the offset mirrors with the sprite.
		if (flip) {
			animX -= offsetX;
		} else {
			animX += offsetX;
		}

		animY += offsetY;
		if (skipDrawOverlay) {
			if (frames.sheets == null || ae.indices == null)
				return;
			Sprite s1 = frames.overlay;
			Sprite s2 = frames.shadow;

			int fX = animX;
			int fY = animY;
			for (i = 0; i < ae.indices.length; ++i) {
				as = frames.sheets[ae.indices[i]];
				// Integer division gives the thousands band, so id 6012 gives 6.
				if (as == null || as.getId() / 1000 != 6)
					continue;

				if (flip) {
					fX = animX - ae.kinds[i];
				} else {
					fX = animX + ae.kinds[i];
				}
				fY = animY + ae.counts[i];
				if (s1 != null) {
					s1.setPosition(fX, fY);
				}
				if (s2 != null)
					s2.setPosition(fX, fY);
				// Only the first matching part sets the positions.
				break;
			}
			return;
		}
		if (frames.sheets == null || ae.indices == null)
			return;

		for (i = 0; i < ae.indices.length; ++i) {
			as = frames.sheets[ae.indices[i]];
			if (as == null) {
				continue;
			}
			byte l = ae.resolved[i];
			byte frm = ae.texts[i];

			if (flip) {
				as.draw(g, l, animX - ae.kinds[i], animY + ae.counts[i],
						flip, frm, 3);
			} else {
				as.draw(g, l, animX + ae.kinds[i], animY + ae.counts[i],
						flip, frm, 3);
			}
		}
	}
}
