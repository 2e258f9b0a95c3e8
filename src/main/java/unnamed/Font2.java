/*
 * Loads a font as sprite data from the file path + id + ".fr" together with its image, and adds
 * glyph sizes and mirrored drawing on top of SpriteData.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Font2 extends SpriteData {
	
	private Font2(short id) {
		super(id);
	}

	/**
	 * Returns null when the resource is missing or any load step throws; the stream is closed in
	 * every case.
	 */
	public static Font2 loadFont(String path, short id) {
		String fileName = path + (int)id + ".fr";
		
		DataInputStream stream = null;

		Font2 result;
		try {
			InputStream input;
			if((input = GameUtils.openResource(fileName)) == null) {
				return null;
			}

			stream = new DataInputStream(input);
			Font2 font = new Font2(id);
			font.loadImage(path, id);
			font.readFrames(stream);
			result = font;
		} catch(Exception e) {
			return null;
		} finally {
			MathUtil.closeQuietly((InputStream)stream);
		}
		
		return result;
	}

	/**
	 * Gives 0 for a missing table or an out-of-range index, so callers need no bounds check.
	 */
	public final int widthOf(int index) {
		if(this.width == null) {
			return 0;
		} else {
			if(index >= 0 && index < this.width.length) {
				return MathUtil.toUnsigned(this.width[index]);
            } else {
				return 0;
			}
		}
	}

	public final int heightOf(int index) {
		if(this.height == null) {
			return 0;
		} else {
			if(index >= 0 && index < this.height.length) {
				return MathUtil.toUnsigned(this.height[index]);
            } else {
				return 0;
			}
		}
	}

	public final void draw(Graphics g, int x, int y, int frameIndex, int transform, int anchor) {
		super.draw(g, x, y, frameIndex, false, GameUtils.mirrorByte((byte)transform), anchor);
	}

	public final void draw(Graphics g, int x, int y, int frameIndex) {
		// Uses transform 0 and anchor 20, which in MIDP Graphics is TOP | LEFT.
		this.draw(g, x, y, frameIndex, 0, 20);
	}

}
