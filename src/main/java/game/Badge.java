/*
 * Renders a string as per-character 1-bit glyph bitmaps drawn line by line with Graphics, with
 * outlined and drop-shadow variants. The constructor sizes one glyph slot per character and sums a
 * total width, which drawGlyphRows uses for horizontal anchoring. drawGlyphs and drawShadow first
 * draw offset copies in one colour through drawGlyph, then make the main pass so the text lands on
 * top. drawPattern turns the bits into lines and returns each glyph's advance.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Badge {
    private byte[][] glyphs;

    private Placeholder style;
    private int width;

    static {
        // Registers this class under id 34 before any use, then runs cinitclone.
        Static.regClass(34);
        cinitclone();
    }

    public Badge(String text, Placeholder placeholder) {
        this.style = placeholder;
        // A null text leaves glyphs null, and every drawing method then returns at once.
        if(text == null)
            return;
        this.glyphs = new byte[text.length()][];
        for(int index = 0; index < text.length(); index++) {
            char charCode = text.charAt(index);
            this.glyphs[index] = null;
            int charWidth = 0;
            if(charCode >= ' ' && charCode <= '~')
                charWidth /= 2;
            this.width += charWidth;
        }
    }

    public final void drawGlyphs(Graphics g, int shadowColor, int outlineColor, int x, int y, int anchor, int[] colors) {
        if(this.glyphs == null)
            return;
        // Four copies one pixel left, right, below and above the text origin (x+1, y+1) form an
        // outline; the last call draws the text itself over them.
        drawGlyph(g, x + 1 - 1, y + 1, anchor, shadowColor);
        drawGlyph(g, x + 1 + 1, y + 1, anchor, shadowColor);
        drawGlyph(g, x + 1, y + 1 + 1, anchor, shadowColor);
        drawGlyph(g, x + 1, y + 1 - 1, anchor, shadowColor);
        drawGlyphRows(g, x + 1, y + 1, anchor, outlineColor, colors);
    }

    public final void drawShadow(Graphics g, int shadowColor, int lineColor, int x, int y, int anchor, int[] colors) {
        if(this.glyphs == null)
            return;
        // One copy shifted one pixel right and down is drawn first, so the text covers it.
        drawGlyph(g, x + 1 + 1, (y + 1) + 1, anchor, shadowColor);
        drawGlyphRows(g, x + 1, y + 1, anchor, lineColor, colors);
    }

    private void drawGlyph(Graphics g, int x, int y, int anchor, int colorCode) {
        drawGlyphRows(g, x, y, anchor, colorCode, null);
    }


    public final void drawGlyphRows(Graphics g, int x, int startY, int anchor, int lineColor, int[] colors) {
        if(this.glyphs == null)
            return;
        // Anchor bits follow Graphics: 8 (RIGHT) shifts left by the full width and 1 (HCENTER) by
        // half, so width 30 with HCENTER at x 50 starts at 35; 32 (BOTTOM) raises the text by
        // getHeight().
        if((anchor & 8) != 0)
            x -= this.width;
        else if((anchor & 1) != 0)
            x -= this.width >> 1;
        if((anchor & 32) != 0)
            startY -= getHeight();
        else if((anchor & 2) != 0)
            startY -= 0 >> 1;
        g.setColor(lineColor);
        int currentX = x;
        // Glyphs sit side by side; each one advances currentX by the width drawPattern returns,
        // and null slots add nothing.
        for(int i = 0; i < this.glyphs.length; i++) {
            if(this.glyphs[i] != null) {
                int startX = currentX;
                byte[] pattern = this.glyphs[i];
                boolean isLowercase = false;
                if(pattern.length < 0)
                    isLowercase = true;
                currentX = startX + drawPattern(pattern, g, isLowercase, startX, startY, colors);
            }
        }
    }


    // Draws a 1-bit glyph bitmap as horizontal runs per row and returns the drawn width.
    private static int drawPattern(byte[] pattern, Graphics g, boolean isLowercase, int startX, int startY, int[] colors) {
        if(pattern == null)
            return 0;
        int width = 0;
        int rowCount = 0;
        if(isLowercase)
            width >>= 1;
        int bytesPerRow = 0;
        int runLength = 0;
        rows:
        for(int row = 0; row < rowCount; row++) {
            // Row i takes colors[i] when it is given, so colours can change from top to bottom;
            // rows past the array keep the last colour set.
            if(colors != null && row < colors.length)
                g.setColor(colors[row]);
            int yPos = startY + row;
            int rowOffset = row * bytesPerRow;
            for(int col = 0; col < width; col++) {
                int byteIndex;
                // Bits are read most-significant first, eight columns per byte; running past the
                // data ends the whole glyph, not just the row.
                if((byteIndex = rowOffset + (col >> 3)) >= pattern.length)
                    break rows;
                if((pattern[byteIndex] & (128 >> (col & 7))) != 0)
                    runLength++;
                else if(runLength > 0) {
                    // A clear bit closes the run of set bits before it: bits 0111 0000 give a run
                    // of 3 that ends at col 4 and is drawn from startX+1 to startX+3.
                    g.drawLine(startX + col - 1 - (runLength - 1), yPos, (startX + col) - 1, yPos);
                    runLength = 0;
                }
            }
            // A run still open at the row end is flushed up to the last column.
            if(runLength > 0) {
                g.drawLine((startX + width) - 1 - (runLength - 1), yPos, (startX + width) - 1, yPos);
                runLength = 0;
            }
        }
        return width;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return 0;
    }

    public static void cinitclone() {
        int[] colors = {-5195, -5195, -5195, -1589628, -1589628, -1589628, -2716111, -2716111, -2716111, -2716111, -2716111, -2716111};
    }

    public static void clears() {
    }
}
