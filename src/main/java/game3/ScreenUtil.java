/*
 * Static helpers for a MIDP game screen: key and transform code tables, anchored image drawing,
 * resource and image loading (one path swaps a PNG's palette before decoding), form reading,
 * placeholder substitution, word wrapping that breaks CJK text per character, Vietnamese duration
 * and comparison strings, two-column text layout, nearest-neighbour scaling and a countdown
 * display. The shared small font is set by cinitclone from the static initializer and reset by
 * clears. maxWidth and the two-column layout measure with smallFont, so they need cinitclone to
 * have run first.
 */
package game3;

import d.com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

public final class ScreenUtil
{
   /**
    * Small plain system font used by maxWidth and appendLine; null after clears.
    */
   public static Font smallFont;
   /**
    * Cached metrics of smallFont: its height, half of it, and the pixel width of one sample
    * string.
    */
   public static int fontHeight;
   public static int halfFontHeight;
   public static int sampleWidth;

   static
   {
      Static.regClass(33);
      cinitclone();
   }

   /**
    * Maps MIDP key codes to a small index: keys 1, 3, 7 and 9 give 0 to 3, then * gives 4, 0 gives
    * 5 and # gives 6. Any other key gives -1.
    */
   public static int decodeIndex(int keyCode)
   {
      switch(keyCode)
      {
         case 35:
            return 6;

         case 42:
            return 4;

         case 48:
            return 5;

         case 49:
            return 0;

         case 51:
            return 1;

         case 55:
            return 2;

         case 57:
            return 3;
      }

      return -1;
   }

   /**
    * Translates a transform code into the value handed to Graphics.drawRegion by drawImageAligned.
    * Codes outside 1 to 7 give 0.
    */
   public static byte remapByte(byte transform)
   {
      switch(transform)
      {
         case 1:
            return 2;

         case 2:
            return 1;

         case 3:
            return 5;

         case 4:
            return 3;

         case 5:
            return 6;

         case 6:
            return 4;

         case 7:
            return 7;
      }

      return 0;
   }

   /**
    * Second fixed permutation of transform codes 0 to 7; any other input gives 0.
    */
   public static byte remapIndexToByte(int transform)
   {
      switch(transform)
      {
         case 0:
            return 2;

         case 1:
            return 3;

         case 2:
            return 0;

         case 3:
            return 1;

         case 4:
            return 5;

         case 5:
            return 4;

         case 6:
            return 7;

         case 7:
            return 6;
      }

      return 0;
   }

   /**
    * Keeps the low 15 bits of high above the low 5 bits of low. For example, packCoords(3, 7) is
    * 3<<5 | 7 = 103, and a low value of 33 is cut to 1.
    */
   public static int packCoords(int high, int low)
   {
      return (high & 32767) << 5 | low & 31;
   }

   /**
    * Turns the anchor into a top-left point by hand using the image size, then draws with anchor
    * 20 (TOP|LEFT). A null image draws nothing.
    */
   public static void drawAnchored(Graphics graphics, Image image, int x, int y, int anchor)
   {
      if(image == null)
         return;
      if((anchor & 8) != 0)
         x -= image.getWidth();
      else if((anchor & 1) != 0)
         x -= image.getWidth() >> 1;
      if((anchor & 32) != 0)
         y -= image.getHeight();
      else if((anchor & 2) != 0)
         y -= image.getHeight() >> 1;
      graphics.drawImage(image, x, y, 20);
   }

   /**
    * Draws the whole image through drawRegion after remapping the transform code; the anchor is
    * passed to Graphics unchanged.
    */
   public static void drawImageAligned(Graphics graphics, Image image, int x, int y, int anchor, int transform)
   {
      if(image == null)
         return;
      drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), remapByte((byte)transform), x, y, anchor);
   }

   public static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
   {
      if(image == null)
         return;
      graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
   }

   /**
    * Returns null when the resource can't be opened or reading fails, and otherwise the complete
    * bytes.
    */
   public static final byte[] readResource(String path)
   {
      InputStream stream;
      if((stream = openResource(path)) == null)
         return null;
      return readStream(stream);
   }

   /**
    * Copies the stream in 4000-byte chunks until end of stream. Any exception gives null, and both
    * streams are closed in every case.
    */
   private static byte[] readStream(InputStream source)
   {
      DataInputStream input = null;
      ByteArrayOutputStream output = null;
      try
      {
         input = new DataInputStream(source);
         output = new ByteArrayOutputStream();
         byte[] buffer = new byte[4000];
         int read;
         while((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
         return output.toByteArray();
      }
      catch(Exception e)
      {
         return null;
      }
      finally
      {
         MathUtil.closeQuietly(input);
         MathUtil.closeQuietly(output);
      }
   }

   /**
    * Any failure, such as a missing path or bad data, gives null instead of an exception.
    */
   public static Image loadImage(String path)
   {
      try
      {
         return Image.createImage(path);
      }
      catch(Exception e)
      {
         return null;
      }
   }

   /**
    * Resolves the path against the class of the running GameMIDlet instance; getResourceAsStream
    * gives null when nothing is found.
    */
   public static InputStream openResource(String path)
   {
      return GameMIDlet.instance.getClass().getResourceAsStream(path);
   }

   /**
    * With no palette, decodes the data as is. Otherwise it works on a copy, so the caller's bytes
    * stay unchanged, and replaces the palette chunk's bytes with palette before decoding.
    */
   public static Image createPaletteImage(byte[] data, byte[] palette)
   {
      if(data == null)
         return null;
      try
      {
         if(palette == null)
            return Image.createImage(data, 0, data.length);
         byte[] copy = new byte[data.length];
         System.arraycopy(data, 0, copy, 0, data.length);
         // look for the PLTE chunk after the 8-byte PNG signature
         int end = copy.length - 8;
         int chunkOffset = 8;
         int paletteOffset;
         while(true)
         {
            if(chunkOffset >= end)
            {
               paletteOffset = -1;
               break;
            }
            int chunkLength = MathUtil.readInt(copy, chunkOffset);
            if(copy[chunkOffset + 4] == 80 && copy[chunkOffset + 5] == 76 && copy[chunkOffset + 6] == 84 && copy[chunkOffset + 7] == 69)
            {
               paletteOffset = chunkOffset;
               break;
            }
            // A PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the
            // next chunk starts 12 + length bytes on.
            chunkOffset += 12;
            chunkOffset += chunkLength;
         }

         if(paletteOffset >= 0)
         {
            try
            {
               // Writing starts after the length and type fields. count is the chunk length plus
               // 4, so the 4 CRC bytes are replaced too when palette is long enough. For example,
               // a 48-byte chunk allows 52 bytes, but a 40-byte palette replaces only 40.
               int dataStart = paletteOffset + 8;
               int count;
               if((count = MathUtil.readInt(copy, paletteOffset) + 4) > palette.length)
                  count = palette.length;
               for(int i = 0; i < count; i++)
                  copy[dataStart + i] = palette[i];
            }
            catch(Exception e)
            {
            }
         }
         // If patching ran past the array, the bytes already copied stay in place and decoding
         // still goes ahead; any decode failure gives null.
         return Image.createImage(copy, 0, data.length);
      }
      catch(Exception e)
      {
         return null;
      }
   }

   /**
    * Returns one string per ChoiceGroup or TextField, in form order; other items are skipped. A
    * choice group with one entry gives "true" or "false" for whether it is selected, and a larger
    * one gives its selected index as text.
    */
   public static String[] readFormValues(Form form)
   {
      int count = 0;
      int size = form.size();
      for(int i = 0; i < size; i++)
         if(form.get(i) instanceof ChoiceGroup || form.get(i) instanceof TextField)
            count++;
      String[] values = new String[count];
      int index = 0;
      for(int i = 0; i < size; i++)
      {
         Item item;
         if((item = form.get(i)) instanceof ChoiceGroup)
         {
            ChoiceGroup group;
            if((group = (ChoiceGroup)item).size() == 1)
               values[index] = "" + group.isSelected(0);
            else
               values[index] = "" + group.getSelectedIndex();
            index++;
         }
         else if(item instanceof TextField)
         {
            values[index] = ((TextField)item).getString();
            index++;
         }
      }
      return values;
   }

   /**
    * Each search starts again at the beginning of the result. With all set, the replacement must
    * not contain target, or the loop never ends.
    */
   public static final String replace(String text, String target, String replacement, boolean all)
   {
      String result = text;
      int index;
      while((index = result.indexOf(target)) != -1)
      {
         result = result.substring(0, index) + replacement + result.substring(index + target.length());
         if(!all)
            break;
      }
      return result;
   }

   /**
    * Each argument fills the first "%U" still left, so "%U/%U" with {"3", "5"} gives "3/5".
    */
   public static String formatArgs(String format, String[] args)
   {
      String result = new String(format);
      for(int i = 0; i < args.length; i++)
         result = replace(result, "%U", args[i], false);
      return result;
   }

   public static String fillPlaceholder(String format, String value)
   {
      return replace(format, "%U", value, true);
   }

   /**
    * Splits text into lines no wider than maxWidth. The outer loop makes one line per pass. The
    * inner loop extends the line one break unit at a time, using nextBreak, until the line is too
    * wide, a newline is reached or the text ends. Lines keep their trailing space; for example, if
    * "hello " fits but "hello world" does not, the first line is "hello ".
    */
   public static final String[] wrapText(String text, Font font, int maxWidth)
   {
      if(text == null || text.equals(""))
         return new String[] { "" };
      Vector lines = new Vector();
      int lineStart = 0;
      int length = text.length();
      String line = null;
      int pos;
      do
      {
         pos = lineStart;
         int newline = text.indexOf(10, pos);
         do
         {
            int previousPos = pos;
            String previousLine = line;
            pos = nextBreak(text, pos);
            // A newline before the next break point ends the line there; the newline itself is
            // skipped further down.
            if(newline > -1 && newline < pos)
               pos = newline;
            line = text.substring(lineStart, pos);
            if(font.stringWidth(line) > maxWidth)
            {
               if(previousPos == lineStart)
               {
                  // a single word is too wide: cut it to fit
                  for(int cut = line.length() - 1; cut > 0; cut--)
                  {
                     String part = line.substring(0, cut);
                     if(font.stringWidth(part) <= maxWidth)
                     {
                        pos = previousPos + cut;
                        line = part;
                        break;
                     }
                  }
                  // If no shorter prefix fits, the over-wide line is kept whole so the loop still
                  // moves on.
                  break;
               }
               // Otherwise the line goes back to the last break point that fitted.
               pos = previousPos;
               line = previousLine;
               break;
            }
            if(pos == newline)
            {
               pos++;
               break;
            }
         }
         while(pos < length);
         lines.addElement(line);
         lineStart = pos;
      }
      while(pos < length);
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Returns the end of the next break unit starting at start. A CJK character on its own is a
    * unit. Otherwise the unit runs up to and includes the next space, or ends before the first CJK
    * character after start. For example, "ab cd" from 0 gives 3.
    */
   private static final int nextBreak(String text, int start)
   {
      if(isCjk(text.charAt(start)))
         return start + 1;
      int space;
      while((space = text.indexOf(32, start)) == 0)
         start++;
      int end = space;
      if(space == -1)
         end = text.length();
      else
         end++;
      for(int i = start + 1; i < end; i++)
         if(isCjk(text.charAt(i)))
            return i;
      return end;
   }

   /**
    * Unicode ranges 0x2E80–0xABFF, 0xF900–0xFAFF and 0xFF00–0xFFDF.
    */
   private static final boolean isCjk(int ch)
   {
      if(ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504)
         return true;
      return false;
   }

   /**
    * Widest line in smallFont pixels; gives 0 for a null array or before cinitclone has set the
    * font.
    */
   public static final int maxWidth(String[] lines)
   {
      Font font = smallFont;
      if(lines == null)
         return 0;
      if(font == null)
         return 0;
      int max = 0;
      for(int i = 0; i < lines.length; i++)
      {
         int width = font.stringWidth(lines[i]);
         if(max < width)
            max = width;
      }
      return max;
   }

   /**
    * Builds a Vietnamese duration text with the units minute, hour and day; 0 or less gives "".
    * Pieces are joined with no space between them. For example, 90 gives "1 giờ30 phút" when
    * showRemainder is set. 1500 gives "1 ngày1 giờ", and leftover minutes are dropped once a day
    * or more is shown.
    */
   public static String formatDuration(int minutes, boolean showRemainder)
   {
      if(minutes <= 0)
      {
         return "";
      }
      else if(minutes < 60)
      {
         return fillPlaceholder("%U ph\u00fat", minutes + "");
      }
      int days = minutes / 1440;
      int hours = minutes / 60;
      if(days > 0)
      {
         if(hours <= 0)
            return "";
         if(hours < 24)
            return fillPlaceholder("%U gi\u1edd", hours + "");
         int dayCount = hours / 24;
         int restHours = hours % 24;
         String result = fillPlaceholder("%U ng\u00e0y", dayCount + "");
         if(restHours > 0 && showRemainder)
            result = result + fillPlaceholder("%U gi\u1edd", restHours + "");
         return result;
      }
      int restMinutes = minutes % 60;
      String result = fillPlaceholder("%U gi\u1edd", hours + "");
      if(restMinutes > 0 && showRemainder)
         result = result + fillPlaceholder("%U ph\u00fat", restMinutes + "");
      return result;
   }

   /**
    * Returns false when the text holds an ASCII or ideographic space, an ASCII or ideographic full
    * stop, or any of % & * #.
    */
   public static final boolean hasNoSpecialChars(String text)
   {
      String[] forbidden = {" ", "\u3000", ".", "\u3002", "%", "&", "*", "#"};
      for(int i = 0; i < forbidden.length; i++)
         if(text.indexOf(forbidden[i]) >= 0)
            return false;
      return true;
   }

   /**
    * A timeout of -2 is Alert.FOREVER, so the alert stays until the user dismisses it, and then
    * next is shown.
    */
   public static void showAlert(String message, Displayable next)
   {
      Alert alert;
      (alert = new Alert("", message, (Image)null, AlertType.INFO)).setTimeout(-2);
      GameMIDlet.display.setCurrent(alert, next);
   }

   /**
    * Gives "old -> new" with only the new value colour-marked.
    */
   public static String compareValues(int oldValue, int newValue)
   {
      return "" + oldValue + " -> " + colorByCompare(oldValue, newValue, newValue + "");
   }

   /**
    * Gives "(a<sep>b) -> (c<sep>d)", with each new value marked against its own old value.
    */
   public static String compareRange(int oldFirst, int oldSecond, int newFirst, int newSecond, String separator)
   {
      return "(" + oldFirst + separator + oldSecond + ") -> (" + colorByCompare(oldFirst, newFirst, newFirst + "") + separator + colorByCompare(oldSecond, newSecond, newSecond + "") + ")";
   }

   /**
    * An effect of 0 or less, or code 131, counts as having no effect. An empty description also
    * falls back to the no-effect text. When the two effects differ, both descriptions are
    * colorized with 0x00FF00; when they match, only the new one is marked, by comparing the two
    * values.
    */
   public static String compareEffects(int oldEffect, short oldValue, int newEffect, short newValue)
   {
      boolean sameEffect = oldEffect == newEffect;
      String prefix = "";
      String result;
      if(oldEffect > 0 && oldEffect != 131)
      {
         String description;
         if(MathUtil.isEmpty(description = GameData.describePower(oldEffect, oldValue)))
            description = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
         else if(!sameEffect)
            description = ColorText.colorize(description, 65280);
         result = prefix + description;
      }
      else
      {
         result = prefix + "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
      }
      result = result + " -> ";
      if(newEffect > 0 && newEffect != 131)
      {
         String description;
         String shown;
         if(MathUtil.isEmpty(description = GameData.describePower(newEffect, newValue)))
            shown = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
         else if(sameEffect)
            shown = colorByCompare(oldValue, newValue, description);
         else
            shown = ColorText.colorize(description, 65280);
         result = result + shown;
      }
      else
      {
         result = result + "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
      }
      return result;
   }

   /**
    * A rise is colorized with 0x00FF00, a fall with 0xFF0000, and an equal value stays plain.
    */
   private static String colorByCompare(int oldValue, int newValue, String text)
   {
      String prefix = "";
      if(newValue > oldValue)
         return prefix + ColorText.colorize(text, 65280);
      if(newValue == oldValue)
         return prefix + text;
      return prefix + ColorText.colorize(text, 16711680);
   }

   /**
    * Each entry is an Object[] of text and an optional Integer colour; null entries and empty
    * texts are skipped. Entries fill a left column and then a right column, each width/2 wide. A
    * trailing newline closes a row that ended after its left cell.
    */
   public static String layoutLines(Vector entries, int width)
   {
      if(entries.size() <= 0)
         return "";
      boolean leftColumn = true;
      StringBuffer buffer = new StringBuffer();
      for(int i = 0; i < entries.size(); i++)
      {
         String text = null;
         int color = -1;
         if(entries.elementAt(i) != null)
         {
            Object[] entry;
            text = (String)(entry = (Object[])entries.elementAt(i))[0];
            if(entry[1] != null)
               color = ((Integer)entry[1]).intValue();
         }
         leftColumn = appendLine(text, leftColumn, buffer, width / 2, color);
      }
      return buffer.toString() + (!leftColumn ? "\n" : "");
   }

   /**
    * Returns whether the next entry starts in the left column. Text too wide for a column takes a
    * full line of its own. In the right column it is also set off by a newline first.
    */
   private static final boolean appendLine(String text, boolean leftColumn, StringBuffer buffer, int columnWidth, int color)
   {
      if(MathUtil.isEmpty(text))
         return leftColumn;
      boolean wrapped = false;
      int textWidth = smallFont.stringWidth(text);
      if(columnWidth == -1)
      {
         text = text + "\n";
         wrapped = true;
      }
      else if(columnWidth < textWidth)
      {
         text = leftColumn ? text + "\n" : "\n" + text + "\n";
         wrapped = true;
      }
      if(color == -1)
         buffer.append(text);
      else
         buffer.append(ColorText.colorize(text, color));
      if(wrapped)
         return true;
      if(!leftColumn)
      {
         buffer.append("\n");
         return true;
      }
      // If a space has no width, padding can't be measured, so the left cell just ends its line.
      int spaceWidth;
      if((spaceWidth = smallFont.stringWidth(" ")) <= 0)
      {
         buffer.append("\n");
         return false;
      }
      // pad the left column up to the column width
      do
      {
         buffer.append(" ");
      }
      while((textWidth += spaceWidth) < columnWidth);
      return false;
   }

   /**
    * Returns the image itself when it already fits, and otherwise a nearest-neighbour copy with
    * alpha.
    */
   public static Image scaleImage(Image image, int maxWidth, int maxHeight, boolean keepAspect)
   {
      if(image == null)
         return null;
      // the aspect ratio is always kept, whatever keepAspect says
      int fitMode = 1;
      int targetHeight = maxHeight;
      int targetWidth = maxWidth;
      Image source = image;
      if(image == null)
         return null;
      int width = source.getWidth();
      int height = source.getHeight();
      if(fitMode == 1)
      {
         if(width <= targetWidth && height <= targetHeight)
            return source;
         // Scales are percentages, and the smaller one limits the other side. For example, 200x100
         // into 100x100 gives scaleX 50 and scaleY 100, so targetHeight becomes 50*100/100 = 50
         // and the result is 100x50.
         int scaleX = targetWidth * 100 / width;
         int scaleY = targetHeight * 100 / height;
         if(scaleX > scaleY)
            targetWidth = scaleY * width / 100;
         else if(scaleY > scaleX)
            targetHeight = scaleX * height / 100;
      }
      int[] pixels = new int[width * height];
      source.getRGB(pixels, 0, width, 0, 0, width, height);
      int[] columnMap = new int[targetWidth];
      int[] rowMap = new int[targetHeight];
      int sourceRow = 0;
      int targetRow = 0;
      int sourceAccum = 0;
      int targetAccum = 0;
      // Two error accumulators step together over max(height, targetHeight) steps, so each target
      // row gets a source row in proportion.
      int rowSteps = height > targetHeight ? height : targetHeight;
      for(int i = 0; i <= rowSteps; i++)
      {
         rowMap[targetRow] = sourceRow;
         sourceAccum += height;
         targetAccum += targetHeight;
         if(sourceAccum > rowSteps)
         {
            sourceAccum -= rowSteps;
            sourceRow++;
         }
         if(targetAccum > rowSteps)
         {
            targetAccum -= rowSteps;
            targetRow++;
         }
      }
      int sourceColumn = 0;
      int targetColumn = 0;
      sourceAccum = 0;
      targetAccum = 0;
      int columnSteps = width > targetWidth ? width : targetWidth;
      for(int i = 0; i <= columnSteps; i++)
      {
         columnMap[targetColumn] = sourceColumn;
         sourceAccum += width;
         targetAccum += targetWidth;
         if(sourceAccum > columnSteps)
         {
            sourceAccum -= columnSteps;
            sourceColumn++;
         }
         if(targetAccum > columnSteps)
         {
            targetAccum -= columnSteps;
            targetColumn++;
         }
      }
      int[] scaled = new int[targetWidth * targetHeight];
      int targetOffset = 0;
      int sourceOffset = 0;
      int lastRow = -1;
      for(int y = 0; y < targetHeight; y++)
      {
         // A target row that maps to the same source row as the row before is copied from that
         // previous target row, not sampled again.
         if(lastRow == rowMap[y])
         {
            System.arraycopy(scaled, targetOffset - targetWidth, scaled, targetOffset, targetWidth);
         }
         else
         {
            int column = 0;
            for(int x = 0; x < targetWidth; x++)
            {
               scaled[targetOffset + column] = pixels[sourceOffset + columnMap[x]];
               column++;
            }
            sourceOffset += (rowMap[y] - lastRow) * width;
         }
         lastRow = rowMap[y];
         targetOffset += targetWidth;
      }
      return Image.createRGBImage(scaled, targetWidth, targetHeight, true);
   }

   public static Image createRgbImage(int[] rgb, int width, int height)
   {
      return Image.createRGBImage(rgb, width, height, true);
   }

   /**
    * Milliseconds until endTime, cut to int; negative once endTime has passed.
    */
   public static int remainingMillis(long endTime)
   {
      return (int)(endTime - System.currentTimeMillis());
   }

   public static void drawCountdown(Graphics graphics, long endTime, int x, int y, int anchor)
   {
      drawCountdownTimer(graphics, endTime, x, y, anchor, false);
   }

   /**
    * Draws nothing once the time is up. The rest is rounded up to whole seconds, so 1500 ms shows
    * 2. With inMinutes it is rounded up again to minutes, so 61 s shows 2. Values under 10 use
    * resource 2000 and larger ones use 2001.
    */
   public static void drawCountdownTimer(Graphics graphics, long endTime, int x, int y, int anchor, boolean inMinutes)
   {
      int remaining;
      if((remaining = remainingMillis(endTime)) <= 0)
         return;
      int seconds;
      if((seconds = remaining / 1000) <= 0)
         seconds = 0;
      if(remaining % 1000 != 0)
         seconds++;
      if(inMinutes)
      {
         int minutes = seconds / 60;
         if(seconds % 60 != 0)
            minutes++;
         seconds = minutes;
      }
      int frame = 2001;
      if(seconds < 10)
         frame = 2000;
      Painter.drawText(graphics, Painter.resolve(frame), 0, String.valueOf(seconds), x, y, 0, anchor);
   }

   /**
    * Draws the line and four copies shifted one pixel left, right, up and down, which gives a
    * stroke about three pixels wide.
    */
   public static void drawThickLine(int x1, int y1, int x2, int y2, int color, Graphics graphics)
   {
      graphics.setColor(color);
      graphics.drawLine(x1, y1, x2, y2);
      graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
      graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
      graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
      graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
   }

   public static void cinitclone()
   {
      // Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
      smallFont = Font.getFont(0, 0, 8);
      fontHeight = smallFont.getHeight();
      halfFontHeight = fontHeight / 2;
      sampleWidth = smallFont.stringWidth("Ch\u1eef");
   }

   public static void clears()
   {
      smallFont = null;
      fontHeight = 0;
      halfFontHeight = 0;
      sampleWidth = 0;
   }
}
