/*
 * Draws a string as bitmap glyphs. The constructor gives each character a glyph slot and adds the
 * characters' advance widths into width. drawText walks the slots in order and turns each row's
 * runs of set bits into horizontal lines in the current colour. drawShadow and drawHighlight call
 * drawText several times at one-pixel offsets, drawing an outline or a drop shadow first and the
 * text last, so the text ends up on top. Anchor bits move the start point the same way MIDP
 * Graphics anchors do.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
   /**
    * One packed bitmap per character of the source text, indexed like the text; a null slot is
    * skipped when drawing and moves the pen by nothing.
    */
   private byte[][] glyphs;
   private Reserved host;
   /**
    * Sum of the per-character advance widths; drawText uses it for right and centre anchoring.
    */
   private int width;

   /**
    * Registers the class with Static under id 34, then runs cinitclone.
    */
   static
   {
      Static.regClass(34);
      cinitclone();
   }

   /**
    * A null text leaves glyphs null, and every draw method then returns without drawing anything.
    */
   public BitmapFont(String text, Reserved host)
   {
      this.host = host;
      if(text != null)
      {
         this.glyphs = new byte[text.length()][];
         for(int i = 0; i < text.length(); i++)
         {
            char ch = text.charAt(i);
            this.glyphs[i] = null;
            int glyphWidth = 0;
            // printable ASCII characters take half the width
            if(ch >= ' ' && ch <= '~')
               glyphWidth /= 2;
            this.width += glyphWidth;
         }
      }
   }

   /**
    * Moves the point one pixel right and down, draws the text in outlineColor at the four side
    * neighbours of that point, then draws it in color at the point itself. The result is a
    * one-pixel outline around the text.
    */
   public final void drawShadow(Graphics graphics, int outlineColor, int color, int x, int y, int anchor, int[] rowColors)
   {
      if(this.glyphs == null)
         return;
      x++;
      y++;
      drawAt(graphics, x - 1, y, anchor, outlineColor);
      drawAt(graphics, x + 1, y, anchor, outlineColor);
      drawAt(graphics, x, y + 1, anchor, outlineColor);
      drawAt(graphics, x, y - 1, anchor, outlineColor);
      drawText(graphics, x, y, anchor, color, rowColors);
   }

   /**
    * Draws a copy in shadowColor one pixel down-right of the shifted point, then the real text
    * over it.
    */
   public final void drawHighlight(Graphics graphics, int shadowColor, int color, int x, int y, int anchor, int[] rowColors)
   {
      if(this.glyphs == null)
         return;
      x++;
      y++;
      drawAt(graphics, x + 1, y + 1, anchor, shadowColor);
      drawText(graphics, x, y, anchor, color, rowColors);
   }

   /**
    * Single-colour pass used for outline and shadow copies; the null rowColors keeps one colour
    * for every row.
    */
   private void drawAt(Graphics graphics, int x, int y, int anchor, int color)
   {
      drawText(graphics, x, y, anchor, color, null);
   }

   /**
    * rowColors, when given, sets a colour per pixel row, so a gradient can run down the text. Rows
    * past the end of the array keep the last colour that was set.
    */
   public final void drawText(Graphics graphics, int x, int y, int anchor, int color, int[] rowColors)
   {
      if(this.glyphs == null)
         return;
      // Bits 8 and 1 are the MIDP RIGHT and HCENTER anchors. For example, a width of 40 with
      // HCENTER starts the text 20 pixels left of x.
      if((anchor & 8) != 0)
         x -= this.width;
      else if((anchor & 1) != 0)
         x -= this.width >> 1;
      // Bits 32 and 2 are the BOTTOM and VCENTER anchors, measured against getLineHeight.
      if((anchor & 32) != 0)
         y -= getLineHeight();
      else if((anchor & 2) != 0)
         y -= getLineHeight() >> 1;
      graphics.setColor(color);
      int penX = x;
      for(int i = 0; i < this.glyphs.length; i++)
      {
         byte[] glyph = this.glyphs[i];
         if(glyph != null)
         {
            boolean halfWidth = glyph.length < 0;
            int glyphWidth = 0;
            int rows = getLineHeight();
            if(halfWidth)
               glyphWidth >>= 1;
            int rowBytes = 0;
            int run = 0;
            rowLoop:
            for(int row = 0; row < rows; row++)
            {
               if(rowColors != null && row < rowColors.length)
                  graphics.setColor(rowColors[row]);
               int lineY = y + row;
               // Each row of a glyph starts rowBytes bytes after the previous one. An index past
               // the glyph's data ends that whole glyph, not only the row.
               int rowStart = row * rowBytes;
               for(int column = 0; column < glyphWidth; column++)
               {
                  int index;
                  if((index = rowStart + (column >> 3)) >= glyph.length)
                     break rowLoop;
                  // Bits are read most significant first, so column 0 is bit 7 of the row's first
                  // byte and column 8 is bit 7 of the next byte.
                  if((glyph[index] & 1 << 7 - (column & 7)) != 0)
                  {
                     run++;
                  }
                  else if(run > 0)
                  {
                     // A run ends at the first clear bit. For example, row bits 01110000 reach
                     // this line at column 4 with run 3, which draws from penX+1 to penX+3.
                     graphics.drawLine(penX + column - 1 - (run - 1), lineY, penX + column - 1, lineY);
                     run = 0;
                  }
               }
               // Closes a run that reaches the right edge of the glyph, so the next row never
               // carries it over.
               if(run > 0)
               {
                  graphics.drawLine(penX + glyphWidth - 1 - (run - 1), lineY, penX + glyphWidth - 1, lineY);
                  run = 0;
               }
            }
            // Only non-null glyphs move the pen, by their own width.
            penX += glyphWidth;
         }
      }
   }

   public final int getWidth()
   {
      return this.width;
   }

   public final int getLineHeight()
   {
      return 0;
   }

   public static void cinitclone()
   {
      int[] palette = { -5195, -5195, -5195, -1589628, -1589628, -1589628, -2716111, -2716111, -2716111, -2716111, -2716111, -2716111 };
   }

   public static void clears()
   {
   }
}
