/*
 * Draws one line of text as 1-bit bitmap glyphs, turning each row of set bits into horizontal line
 * segments with Graphics.drawLine. The constructor fixes one glyph slot per character and the
 * total pen width. drawBitmapText applies the anchor and draws each glyph left to right.
 * drawOutlined and drawShadow draw offset copies in a second colour through drawGlyphLine, then
 * draw the fill through drawBitmapText on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	/**
	 * One entry per character of the constructor text. A null entry is skipped while drawing and
	 * does not move the pen; a null array (from null text) makes every draw method return at once.
	 */
	private byte[][] glyphs;
	private Placeholder info;
	/**
	 * Sum of the per-character advances from the constructor; drawBitmapText uses it for right and
	 * centred anchoring, and getWidth returns it.
	 */
	private int width;

	static {
		Static.regClass(34);
		cinitclone();
	}

	public BitmapFont(String text, Placeholder placeholder) {
		info = placeholder;
		if (text != null) {
			glyphs = new byte[text.length()][];
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				glyphs[i] = null;
				int advance = 0;
				// printable ASCII characters take half the advance
				if (c >= ' ' && c <= '~') {
					advance /= 2;
				}
				width += advance;
			}
		}
	}

	public final void drawOutlined(Graphics g, int outlineColor, int fillColor, int x, int y, int anchor, int gradient[]) {
		if (glyphs == null) {
			return;
		}
		// Shifting first puts the left and top outline copies exactly at the requested x and y, so
		// the outline never reaches left of or above that point.
		x++;
		y++;
		// Four copies in the outline colour, one pixel left, right, below and above, drawn without
		// the gradient; the fill is drawn last so it covers their centre.
		drawGlyphLine(g, x - 1, y, anchor, outlineColor);
		drawGlyphLine(g, x + 1, y, anchor, outlineColor);
		drawGlyphLine(g, x, y + 1, anchor, outlineColor);
		drawGlyphLine(g, x, y - 1, anchor, outlineColor);
		drawBitmapText(g, x, y, anchor, fillColor, gradient);
	}

	public final void drawShadow(Graphics g, int shadowColor, int fillColor, int x, int y, int anchor, int gradient[]) {
		if (glyphs == null) {
			return;
		}
		x++;
		y++;
		// The shadow lands one pixel down and right of the fill and is drawn first, so the fill
		// overlaps it.
		drawGlyphLine(g, x + 1, y + 1, anchor, shadowColor);
		drawBitmapText(g, x, y, anchor, fillColor, gradient);
	}

	private void drawGlyphLine(Graphics g, int x, int y, int anchor, int color) {
		drawBitmapText(g, x, y, anchor, color, null);
	}

	public final void drawBitmapText(Graphics g, int x, int y, int anchor, int fillColor, int gradient[]) {
		if (glyphs == null) {
			return;
		}
		// The anchor bits match the Graphics constants RIGHT (8) and HCENTER (1); for example,
		// width 40 at x 100 with HCENTER starts drawing at 80. BOTTOM (0x20) and VCENTER (2) do
		// the same vertically with the line height.
		if ((anchor & 8) != 0) {
			x -= width;
		} else if ((anchor & 1) != 0) {
			x -= width >> 1;
		}
		int lineHeight = 0;
		if ((anchor & 0x20) != 0) {
			y -= lineHeight;
		} else if ((anchor & 2) != 0) {
			y -= lineHeight >> 1;
		}
		// The colour is set once. A gradient overrides it per row, and rows past the gradient's
		// end keep the last gradient colour, even into the following glyphs.
		g.setColor(fillColor);
		int drawX = x;
		for (int ci = 0; ci < glyphs.length; ci++) {
			byte glyph[];
			if ((glyph = glyphs[ci]) != null) {
				int halved = 0;
				int length = glyph.length;
				if (length < 0) {
					halved = 1;
				}
				int startX = drawX;
				int yPos = y;
				int xStart = drawX;
				int glyphWidth = 0;
				if (glyph != null) {
					int innerWidth = 0;
					int rowsToDraw = 0;
					if (halved != 0) {
						innerWidth >>= 1;
					}
					int bytesPerRow = 0;
					int widthAccum = 0;
					// draw each row as horizontal runs of set bits
					rows: for (int row = 0; row < rowsToDraw; row++) {
						if (gradient != null && row < gradient.length) {
							g.setColor(gradient[row]);
						}
						int drawY = yPos + row;
						int rowBase = row * bytesPerRow;
						for (int col = 0; col < innerWidth; col++) {
							int byteIndex;
							// Each row takes bytesPerRow bytes, and column col reads bit 7 - (col
							// & 7) of its byte, so column 0 is the high bit. An index past the
							// array ends the whole glyph, not just the row.
							if ((byteIndex = rowBase + (col >> 3)) >= glyph.length) {
								break rows;
							}
							// Set bits only lengthen the current run; a clear bit draws it. For
							// example, bits 0111 at columns 0-3 reach column 3 with widthAccum 3
							// and draw from xStart+1 to xStart+3.
							if ((glyph[byteIndex] & 1 << 7 - (col & 7)) != 0) {
								widthAccum++;
							} else if (widthAccum > 0) {
								g.drawLine(xStart + col - 1 - (widthAccum - 1), drawY, xStart + col - 1, drawY);
								widthAccum = 0;
							}
						}

						// A run that reaches the right edge has no clear bit after it, so it is
						// drawn here.
						if (widthAccum > 0) {
							g.drawLine(xStart + innerWidth - 1 - (widthAccum - 1), drawY, xStart + innerWidth - 1, drawY);
							widthAccum = 0;
						}
					}

					glyphWidth = innerWidth;
				}
				// The pen moves from this glyph's start by the width actually used for it.
				drawX = startX + glyphWidth;
			}
		}

	}

	public final int getWidth() {
		return width;
	}

	public final int getLineHeight() {
		return 0;
	}

	public static void cinitclone() {
		int guidematrix[] = { -5195, -5195, -5195, -1589628, -1589628, -1589628, -2716111, -2716111, -2716111,
				-2716111, -2716111, -2716111 };
	}

	public static void clears() {
	}
}
