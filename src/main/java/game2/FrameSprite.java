/*
 * Loads a sprite's frame data from a resource named by a prefix, a number and .fr, and offers
 * bounds-checked size lookups and drawing with a mirrored direction.
 */
package game2;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends SpriteFrame {
	private FrameSprite(final short n) {
		super(n);
	}

	/**
	 * For s "mon" and n 5 it opens "mon5.fr"; a missing resource or any exception returns null,
	 * and the stream is closed in every case.
	 */
	public static FrameSprite load(final String s, final short n) {
		DataInputStream dataInputStream = null;
		final FrameSprite frameSprite;
		try {
			InputStream resource;
			if ((resource = GameUtil.openResource(s + n + ".fr")) == null) {
				dataInputStream = null;
				return null;
			}
			dataInputStream = new DataInputStream(resource);
			(frameSprite = new FrameSprite(n)).loadImageDefault(s, n);
			frameSprite.readFrames(dataInputStream);
		} catch (Exception ex) {
			return null;
		} finally {
			StringUtil.closeQuietly(dataInputStream);
		}
		return frameSprite;
	}

	/**
	 * Returns widths[n] passed through StringUtil.toUnsigned, or 0 when the array is missing or n
	 * is out of range; getOffsetY does the same with heights.
	 */
	public final int isTypeFive(final int n) {
		if (this.widths == null) {
			return 0;
		}
		if (n < 0 || n >= this.widths.length) {
			return 0;
		}
		return StringUtil.toUnsigned(this.widths[n]);
	}

	public final int getOffsetY(final int n) {
		if (this.heights == null) {
			return 0;
		}
		if (n < 0 || n >= this.heights.length) {
			return 0;
		}
		return StringUtil.toUnsigned(this.heights[n]);
	}

	public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
		super.draw(graphics, n, n2, n3, false, GameUtil.mirrorDirection((byte) n4), n5);
	}

	public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3) {
		// Short form that passes 0 as the direction and 20 as the last argument.
		this.drawFrame(graphics, n, n2, n3, 0, 20);
	}
}
