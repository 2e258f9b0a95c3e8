/*
 * Renders a string as bitmap glyphs, one byte array per character, drawing each run of set bits in
 * a glyph row as a horizontal line. drawOutlined and drawShadowed first paint offset copies in one
 * color through drawChar, then the text itself, so the later call covers overlapping pixels. The
 * constructor's summed width drives horizontal anchoring in drawText.
 */
package b;

import javax.microedition.lcdui.Graphics;

public final class Badge {
    private Placeholder owner;
    private byte[][] glyphs;
    private int width;

    static {
	Static.regClass(34);
	cinitclone();
    }

    /**
     * Shifts the origin one pixel, paints copies at the four orthogonal neighbours in the outline
     * color, then draws the text last so it sits on top.
     */
    public final void drawOutlined(Graphics g, int clsOutline, int clsText, int x, int y, int justify, int[] colors) {
	if (glyphs == null) {
	    return;
	}
	x++;
	y++;
	drawChar(g, x - 1, y, justify, clsOutline);
	drawChar(g, x + 1, y, justify, clsOutline);
	drawChar(g, x, y + 1, justify, clsOutline);
	drawChar(g, x, y - 1, justify, clsOutline);
	drawText(g, x, y, justify, clsText, colors);
    }

    public final void drawShadowed(Graphics g, int clsShadow, int clsText, int x, int y, int justify, int[] colors) {
	if (glyphs == null) {
	    return;
	}
	x++;
	y++;
	drawChar(g, x + 1, y + 1, justify, clsShadow);
	drawText(g, x, y, justify, clsText, colors);
    }

    private void drawChar(Graphics g, int x,  int y, int justify, int color) {
	drawText(g, x, y, justify, color, null);
    }

    public final void drawText(Graphics graphics, int x, int y, int justify, int color, int[] colors) {
	if (glyphs == null) {
	    return;
	}
	// Anchor bits follow the Graphics constants: RIGHT (8) moves left by the full width, HCENTER
	// (1) by half, and BOTTOM (32) and VCENTER (2) do the same vertically. For width 30 with
	// HCENTER, x 100 becomes 85.
	if ((justify & 8) != 0) {
	    x -= width;
	} else if ((justify & 1) != 0) {
	    x -= width >> 1;
	}
	if ((justify & 32) != 0) {
	    y -= getHeight();
	} else if ((justify & 2) != 0) {
	    y -= getHeight() >> 1;
	}
	graphics.setColor(color);
	int x1 = x;
	for (int index = 0; index < glyphs.length; index++) {
	    final byte[] g = glyphs[index];
	    if (g == null) {
		continue;
	    }
	    final boolean small = g.length < 0;
	    int glyphWidth = 0;
	    final int rows = 0;
	    final int stride = 0;
	    if (small) {
		glyphWidth >>= 1;
	    }
	    // draws each bitmap row as horizontal runs of set bits
	    int run = 0;
	    rowLoop:
	    for (int row = 0; row < rows; row++) {
		if (colors != null && row < colors.length) {
		    graphics.setColor(colors[row]);
		}
		int lineY = y + row;
		int rowStart = row * stride;
		for (int bit = 0; bit < glyphWidth; bit++) {
		    int byteIndex;
		    if ((byteIndex = rowStart + (bit >> 3)) >= g.length) {
			break rowLoop;
		    }
		    // Bits are read most significant first: bit 10 of a row lives in byte rowStart + 1
		    // under mask 0x20.
		    if ((g[byteIndex] & 1 << 7 - (bit & 7)) != 0) {
			run++;
		    } else if (run > 0) {
			// A run ends at the previous bit: with bits 2 to 4 set, reaching bit 5 with run 3
			// draws from x1 + 2 to x1 + 4.
			graphics.drawLine(x1 + bit - 1 - (run - 1), lineY, x1 + bit - 1, lineY);
			run = 0;
		    }
		}
		if (run > 0) {
		    graphics.drawLine(x1 + glyphWidth - 1 - (run - 1), lineY, x1 + glyphWidth - 1, lineY);
		    run = 0;
		}
	    }
	    x1 += glyphWidth;
	}
    }

    public final int getWidth() {
	return width;
    }

    public final int getHeight() {
	return 0;
    }

    public Badge(String content, Placeholder owner) {
        this.owner = owner;
        if (content != null) {
            glyphs = new byte[content.length()][];
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                glyphs[i] = null;
                int charWidth = 0;
                // printable ASCII characters take half width
                if (c >= ' ' && c <= '~')
                    charWidth /= 2;
                width += charWidth;
            }
        }
    }

    public static void cinitclone() {
	int[] colors = {-5195, -5195, -5195, -1589628, -1589628, -1589628, -2716111, -2716111, -2716111, -2716111,
		-2716111, -2716111};
    }

    public static void clears() {
    }
}
