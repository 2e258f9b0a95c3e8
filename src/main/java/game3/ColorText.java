package game3;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text with inline codes, and one laid-out line of it.
 * <p>
 * Codes in the text: "/cRRGGBB" switches to that colour, "/p" goes back to the colour the line is
 * drawn with, "/iSSFFF" puts frame FFF of the icon sheet SS (a /common/ frame sheet, see
 * Painter.resolve) into the text, "/fNN" puts face NN into the text, and a line feed starts a new
 * line. A "/" that starts no complete code is shown as it is.
 * <p>
 * The static members build such text; wrap lays it out into lines, each of which measures and
 * draws itself.
 */
public final class ColorText
{
   /** The /common/ frame sheet that holds the faces of the "/f" code. */
   private static final int FACE_SHEET = 9;

   // segment kinds
   private static final byte TEXT = 0;
   /**
    * A segment is either a run of text in one colour or a single icon; the five arrays below hold
    * one entry per segment at the same index.
    */
   private static final byte ICON = 1;

   /**
    * Used both to measure text while laying out and to draw it.
    */
   private Font font;
   /** Kind of each segment: TEXT or ICON. */
   private byte[] kinds;
   /** The text of a TEXT segment. */
   private String[] texts;
   /** Colour of a TEXT segment, -1 for the colour the line is drawn with. */
   private int[] colors;
   /** Sheet and frame of an ICON segment. */
   private int[] sheets;
   private int[] frames;
   /**
    * Sum of the widths of all segments; an icon whose sheet does not resolve adds 0.
    */
   private int width;
   /**
    * At least the font height, raised by any taller icon.
    */
   private int height;

   private ColorText(Font font)
   {
      this.font = font;
      this.height = font.getHeight();
   }

   // ---- building text ----

   /** The text in the given colour (0xRRGGBB), followed by the code back to the line colour. */
   public static String colorize(String text, int color)
   {
      if(text == null)
         text = "";
      // For example, colorize("A", 0xFF0000) gives "/cff0000A/p"; null text gives a colour switch
      // with nothing between.
      return new StringBuffer().append("/c").append(hex6(color)).append(text).append("/p").toString();
   }

   /** The code that shows frame of the icon sheet sheet inside a text. */
   public static String icon(int sheet, int frame)
   {
      // For example, icon(3, 7) gives "/i03007". The layout reads exactly 2 sheet digits and 3
      // frame digits, so only sheets 0 to 99 and frames 0 to 999 fit; negatives become 0.
      return new StringBuffer().append("/i").append(digits(sheet, 2)).append(digits(frame, 3)).toString();
   }

   /**
    * The grade icon written in front of an item name: frame grade of the sheet of the item's
    * category. quality is not part of the icon; the name itself carries the quality colour.
    */
   public static String formatStat(int category, int quality, int grade)
   {
      return icon(category, grade);
   }

   /** The chat code of a mission link, which the server turns into the mission's name. */
   public static String colorCode(int missionId)
   {
      return new StringBuffer().append("<m").append(missionId).append('>').toString();
   }

   /** The chat code of an item link, which the server turns into the item's name. */
   public static String formatItem(int itemId)
   {
      return new StringBuffer().append("<i").append(itemId).append('>').toString();
   }

   /** The code of face index (the face picker's selected entry). */
   public static String formatKind(int index)
   {
      // For example, formatKind(5) gives "/f05"; the layout reads exactly two digits.
      return new StringBuffer().append("/f").append(digits(index, 2)).toString();
   }

   private static String hex6(int color)
   {
      // The mask drops the top byte: 0xFF00FF00 gives "ff00", padded to "00ff00".
      String hex = Integer.toHexString(color & 0xFFFFFF);
      StringBuffer sb = new StringBuffer();
      for(int i = hex.length(); i < 6; i++)
         sb.append('0');
      return sb.append(hex).toString();
   }

   private static String digits(int value, int count)
   {
      // Clamped so the code holds only digits, which the layout's isDigits check requires.
      if(value < 0)
         value = 0;
      String s = String.valueOf(value);
      StringBuffer sb = new StringBuffer();
      for(int i = s.length(); i < count; i++)
         sb.append('0');
      return sb.append(s).toString();
   }

   // ---- layout ----

   /** The whole text on one line (line feeds are ignored); null for null text. */
   public static ColorText wrap(String text, Font font)
   {
      if(text == null)
         return null;
      // With a negative width, line feeds are skipped and neither text nor icons wrap.
      ColorText[] lines = layout(text, font, -1);
      if(lines.length == 1)
         return lines[0];
      // join the lines into one
      ColorText line = new ColorText(font);
      for(int i = 0; i < lines.length; i++)
      {
         ColorText part = lines[i];
         for(int k = 0; k < part.count(); k++)
            line.add(part.kinds[k], part.texts[k], part.colors[k], part.sheets[k], part.frames[k]);
      }
      return line;
   }

   /**
    * Lays the text out into lines no wider than width pixels, breaking after a space where one is
    * on the line, else inside a word. Colours carry on from one line to the next. Empty text gives
    * one empty line; null text gives null.
    */
   public static ColorText[] wrap(String text, Font font, int width)
   {
      if(text == null)
         return null;
      return layout(text, font, width);
   }

   private static ColorText[] layout(String text, Font font, int maxWidth)
   {
      Vector lines = new Vector();
      ColorText line = new ColorText(font);
      // -1 stands for the colour the line is drawn with.
      int color = -1;
      StringBuffer run = new StringBuffer();
      int len = text.length();
      int i = 0;
      while(i < len)
      {
         char ch = text.charAt(i);
         // A carriage return is dropped, so "\r\n" breaks the line once.
         if(ch == '\r')
         {
            i++;
            continue;
         }
         if(ch == '\n')
         {
            // With no width limit, a line feed is skipped rather than starting a new line.
            if(maxWidth >= 0)
            {
               line = line.flush(run, color, lines, maxWidth);
               lines.addElement(line);
               line = new ColorText(font);
            }
            i++;
            continue;
         }
         // A "/" as the last character, or one followed by no known code, falls through and is
         // shown as text.
         if(ch == '/' && i + 1 < len)
         {
            char code = text.charAt(i + 1);
            if(code == 'p')
            {
               // The pending text is flushed before the colour changes, so it keeps the colour it
               // was written in.
               line = line.flush(run, color, lines, maxWidth);
               color = -1;
               i += 2;
               continue;
            }
            // Needs all six hex digits; "/cFF00" at the end of the text is shown as it is.
            if(code == 'c' && i + 8 <= len && isHex(text, i + 2, 6))
            {
               line = line.flush(run, color, lines, maxWidth);
               color = Integer.parseInt(text.substring(i + 2, i + 8), 16);
               i += 8;
               continue;
            }
            // For example, "/i03007" is sheet 3, frame 7.
            if(code == 'i' && i + 7 <= len && isDigits(text, i + 2, 5))
            {
               line = line.flush(run, color, lines, maxWidth);
               int sheet = Integer.parseInt(text.substring(i + 2, i + 4));
               int frame = Integer.parseInt(text.substring(i + 4, i + 7));
               line = line.addIcon(sheet, frame, lines, maxWidth);
               i += 7;
               continue;
            }
            if(code == 'f' && i + 4 <= len && isDigits(text, i + 2, 2))
            {
               line = line.flush(run, color, lines, maxWidth);
               line = line.addIcon(FACE_SHEET, Integer.parseInt(text.substring(i + 2, i + 4)), lines, maxWidth);
               i += 4;
               continue;
            }
         }
         run.append(ch);
         i++;
      }
      // The last line is always added, so empty text gives one empty line.
      line = line.flush(run, color, lines, maxWidth);
      lines.addElement(line);
      ColorText[] result = new ColorText[lines.size()];
      lines.copyInto(result);
      return result;
   }

   private static boolean isHex(String s, int from, int count)
   {
      // The caller must first check that count characters remain; charAt would throw otherwise.
      for(int i = from; i < from + count; i++)
      {
         char c = s.charAt(i);
         if(!(c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F'))
            return false;
      }
      return true;
   }

   private static boolean isDigits(String s, int from, int count)
   {
      for(int i = from; i < from + count; i++)
      {
         char c = s.charAt(i);
         if(c < '0' || c > '9')
            return false;
      }
      return true;
   }

   /**
    * Puts the collected run of text on this line, wrapping it onto new lines (added to lines) as
    * needed, and empties run. Returns the line that now receives further segments.
    */
   private ColorText flush(StringBuffer run, int color, Vector lines, int maxWidth)
   {
      if(run.length() == 0)
         return this;
      String text = run.toString();
      run.setLength(0);
      ColorText line = this;
      while(text.length() > 0)
      {
         // A negative maxWidth means no limit.
         int room = maxWidth < 0 ? Integer.MAX_VALUE : maxWidth - line.width;
         int fit = fitCount(text, room);
         if(fit >= text.length())
         {
            line.add(TEXT, text, color, 0, 0);
            break;
         }
         // prefer breaking after the last space that fits
         int cut = text.lastIndexOf(' ', fit - 1 < 0 ? 0 : fit - 1);
         if(cut >= 0 && fit > 0)
            fit = cut + 1;
         // When nothing fits on an empty line, one character is forced so the loop always
         // advances; on a line that has content, nothing is added and a new line starts.
         if(fit == 0 && line.count() == 0)
            fit = 1;
         if(fit > 0)
            line.add(TEXT, text.substring(0, fit), color, 0, 0);
         text = text.substring(fit);
         // This line is finished even when nothing was added to it.
         lines.addElement(line);
         line = new ColorText(this.font);
         // a line never starts with the space it was broken at
         while(text.length() > 0 && text.charAt(0) == ' ')
            text = text.substring(1);
      }
      return line;
   }

   /** How many characters from the start of text fit into room pixels. */
   private int fitCount(String text, int room)
   {
      // Measures the whole string first, so the character loop only runs when a wrap is needed.
      if(room == Integer.MAX_VALUE || this.font.stringWidth(text) <= room)
         return text.length();
      int n = 0;
      int w = 0;
      while(n < text.length())
      {
         w += this.font.charWidth(text.charAt(n));
         // The character that crosses room is not counted.
         if(w > room)
            break;
         n++;
      }
      return n;
   }

   private ColorText addIcon(int sheet, int frame, Vector lines, int maxWidth)
   {
      ColorText line = this;
      FrameSprite icons = Painter.resolve(sheet);
      int w = icons == null ? 0 : icons.getFrameWidth(frame);
      // An icon wraps only off a line that has content; one wider than maxWidth still goes on its
      // own line.
      if(maxWidth >= 0 && line.count() > 0 && line.width + w > maxWidth)
      {
         lines.addElement(line);
         line = new ColorText(this.font);
      }
      line.add(ICON, null, -1, sheet, frame);
      return line;
   }

   private int count()
   {
      return this.kinds == null ? 0 : this.kinds.length;
   }

   private void add(byte kind, String text, int color, int sheet, int frame)
   {
      // Every add grows all five arrays by one and copies them, keeping them the same length.
      int n = count();
      byte[] k = new byte[n + 1];
      String[] t = new String[n + 1];
      int[] c = new int[n + 1];
      int[] s = new int[n + 1];
      int[] f = new int[n + 1];
      if(n > 0)
      {
         System.arraycopy(this.kinds, 0, k, 0, n);
         System.arraycopy(this.texts, 0, t, 0, n);
         System.arraycopy(this.colors, 0, c, 0, n);
         System.arraycopy(this.sheets, 0, s, 0, n);
         System.arraycopy(this.frames, 0, f, 0, n);
      }
      k[n] = kind;
      t[n] = text;
      c[n] = color;
      s[n] = sheet;
      f[n] = frame;
      this.kinds = k;
      this.texts = t;
      this.colors = c;
      this.sheets = s;
      this.frames = f;
      if(kind == TEXT)
      {
         this.width += this.font.stringWidth(text);
      }
      else
      {
         FrameSprite icons = Painter.resolve(sheet);
         if(icons != null)
         {
            this.width += icons.getFrameWidth(frame);
            int h = icons.getFrameHeight(frame);
            if(h > this.height)
               this.height = h;
         }
      }
   }

   // ---- one line ----

   /** Width of the line in pixels. */
   public final int width()
   {
      return this.width;
   }

   /** Height of the line in pixels: the font height, or the tallest icon on it. */
   public final int getHeight()
   {
      return this.height;
   }

   /** Number of characters of text on the line (an icon counts as one). */
   public final int length()
   {
      int n = 0;
      for(int i = 0; i < count(); i++)
         n += this.kinds[i] == TEXT ? this.texts[i].length() : 1;
      return n;
   }

   /**
    * Draws the line at x, y placed by the Graphics anchor bits (HCENTER or RIGHT, VCENTER or
    * BOTTOM; 0 means left and top). Text without a colour code is drawn in the colour set on g.
    */
   public final void draw(Graphics g, int x, int y, int anchor)
   {
      // HCENTER is checked before RIGHT, so with both set the line is centred.
      if((anchor & Graphics.HCENTER) != 0)
         x -= this.width / 2;
      else if((anchor & Graphics.RIGHT) != 0)
         x -= this.width;
      if((anchor & Graphics.VCENTER) != 0)
         y -= this.height / 2;
      else if((anchor & Graphics.BOTTOM) != 0)
         y -= this.height;
      // Text without a colour uses the caller's colour, and that colour is restored afterwards.
      int baseColor = g.getColor();
      g.setFont(this.font);
      // Centres the text in a line taller than the font: with height 20 and a 14 px font, text
      // starts 3 px down.
      int fontTop = y + (this.height - this.font.getHeight()) / 2;
      for(int i = 0; i < count(); i++)
      {
         if(this.kinds[i] == TEXT)
         {
            g.setColor(this.colors[i] < 0 ? baseColor : this.colors[i]);
            g.drawString(this.texts[i], x, fontTop, Graphics.TOP | Graphics.LEFT);
            x += this.font.stringWidth(this.texts[i]);
         }
         else
         {
            FrameSprite icons = Painter.resolve(this.sheets[i]);
            // An unresolved icon is skipped; it also counted 0 in width, so x stays consistent.
            if(icons == null)
               continue;
            int frame = this.frames[i];
            int h = icons.getFrameHeight(frame);
            icons.drawFrame(g, frame, x, y + (this.height - h) / 2, 0, Graphics.TOP | Graphics.LEFT);
            x += icons.getFrameWidth(frame);
         }
      }
      g.setColor(baseColor);
   }
}
