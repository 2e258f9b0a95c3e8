package game3;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import d.com.hz.GameMIDlet;

/**
 * Small shared helpers: string and index checks, menu vectors, bit masks, packed points, clamping,
 * random numbers, stream closing and the like. Every member is static.
 */
public final class MathUtil
{
   private static Random random;

   static
   {
      Static.regClass(22);
      cinitclone();
   }

   public static void cinitclone()
   {
      random = new Random();
   }

   public static void clears()
   {
      random = null;
   }

   // ---- strings ----

   /** True for null and for the empty string. */
   public static boolean isEmpty(String text)
   {
      return text == null || text.length() == 0;
   }

   /** True when the text is not empty and holds only the digits 0 to 9. */
   public static boolean isDigits(String text)
   {
      if(isEmpty(text))
         return false;
      for(int i = 0; i < text.length(); i++)
      {
         char ch = text.charAt(i);
         // Only ASCII digits pass; other Unicode digits are rejected.
         if(ch < '0' || ch > '9')
            return false;
      }
      return true;
   }

   /** The number in text, or fallback when text is empty or not a number. */
   public static int parseIntOr(String text, int fallback)
   {
      if(isEmpty(text))
         return fallback;
      try
      {
         // The text is trimmed, so " 12 " gives 12. Text that is not a number, or is out of int
         // range, makes parseInt throw, and the fallback is returned.
         return Integer.parseInt(text.trim());
      }
      catch(Exception e)
      {
         return fallback;
      }
   }

   /**
    * Formats value as a fixed-point number with the given count of decimal places: value 25 with
    * 1 place gives "2.5", -7 gives "-0.7".
    */
   public static String formatNumber(int value, int decimals)
   {
      if(decimals <= 0)
         return String.valueOf(value);
      int scale = 1;
      for(int i = 0; i < decimals; i++)
         scale *= 10;
      StringBuffer sb = new StringBuffer();
      // The value is widened to long so that negating Integer.MIN_VALUE cannot overflow.
      long v = value;
      if(v < 0)
      {
         sb.append('-');
         v = -v;
      }
      sb.append(v / scale).append('.');
      String fraction = String.valueOf(v % scale);
      // The fraction is padded with leading zeros: value 5 with 2 places gives "0." then "05", so
      // "0.05".
      for(int i = fraction.length(); i < decimals; i++)
         sb.append('0');
      sb.append(fraction);
      return sb.toString();
   }

   /**
    * Checks a phone number typed in a form: it must not be empty and must hold 10 or 11 digits.
    * When it fails, the alert text is put into message and false is returned.
    */
   public static boolean checkName(String phone, StringBuffer message)
   {
      // Trimming first means a phone number made only of spaces counts as empty, and spaces around
      // it are not counted as digits.
      if(phone != null)
         phone = phone.trim();
      if(isEmpty(phone))
      {
         // The alert text is appended, so anything already in message is kept.
         message.append("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng th\u1ec3 tr\u1ed1ng");
         return false;
      }
      if(!isDigits(phone))
      {
         message.append("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i ch\u1ec9 \u0111\u01b0\u1ee3c nh\u1eadp s\u1ed1");
         return false;
      }
      if(phone.length() < 10 || phone.length() > 11)
      {
         message.append("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i ph\u1ea3i c\u00f3 10 ho\u1eb7c 11 s\u1ed1");
         return false;
      }
      return true;
   }

   /** The bytes as lowercase hexadecimal text, two characters a byte, safe to put in a URL. */
   public static String encodeString(byte[] data)
   {
      if(data == null)
         return null;
      char[] digits = "0123456789abcdef".toCharArray();
      StringBuffer sb = new StringBuffer(data.length * 2);
      for(int i = 0; i < data.length; i++)
      {
         // A byte sign-extends when shifted, so the mask keeps one nibble: -1 (0xFF) >> 4 is -1,
         // and & 0xF gives 15, so the result is "ff".
         sb.append(digits[(data[i] >> 4) & 0xF]);
         sb.append(digits[data[i] & 0xF]);
      }
      return sb.toString();
   }

   // ---- menu vectors ----

   /**
    * Adds one menu entry: the label to labels and the code, as an Integer, to codes. A null label
    * is added too, so both vectors keep the same length.
    */
   public static void addOption(Vector labels, String label, Vector codes, int code)
   {
      labels.addElement(label);
      codes.addElement(new Integer(code));
   }

   /** Like addOption, and also adds the icon index, as an Integer, to icons. */
   public static void addIconItem(Vector labels, String label, Vector codes, int code, Vector icons, int icon)
   {
      addOption(labels, label, codes, code);
      icons.addElement(new Integer(icon));
   }

   /** The elements of the vector as strings; null for a null vector. */
   public static String[] toStringArray(Vector vector)
   {
      if(vector == null)
         return null;
      String[] result = new String[vector.size()];
      vector.copyInto(result);
      return result;
   }

   /** The Integer elements of the vector as ints; a null element gives -1. */
   public static int[] toIntArray(Vector vector)
   {
      if(vector == null)
         return null;
      int[] result = new int[vector.size()];
      for(int i = 0; i < result.length; i++)
      {
         Object o = vector.elementAt(i);
         // Any element that is not an Integer, not only null, gives -1.
         result[i] = o instanceof Integer ? ((Integer) o).intValue() : -1;
      }
      return result;
   }

   // ---- indexes and arrays ----

   /** True when index is not a valid index of the vector (or the vector is null). */
   public static boolean isOutOfRange(int index, Vector vector)
   {
      return vector == null || index < 0 || index >= vector.size();
   }

   public static boolean isOutOfRange(int index, Object[] array)
   {
      return array == null || index < 0 || index >= array.length;
   }

   public static boolean isOutOfRange(int index, byte[] array)
   {
      return array == null || index < 0 || index >= array.length;
   }

   public static boolean isOutOfRange(int index, short[] array)
   {
      return array == null || index < 0 || index >= array.length;
   }

   public static boolean isOutOfRange(int index, int[] array)
   {
      return array == null || index < 0 || index >= array.length;
   }

   /** The first index holding value, or -1. */
   public static int indexOf(short[] array, int value)
   {
      if(array == null)
         return -1;
      for(int i = 0; i < array.length; i++)
      {
         if(array[i] == value)
            return i;
      }
      return -1;
   }

   /** A copy of the array; null for null. */
   public static int[] copyArray(int[] array)
   {
      if(array == null)
         return null;
      int[] copy = new int[array.length];
      System.arraycopy(array, 0, copy, 0, array.length);
      return copy;
   }

   /**
    * The values of the table added up, in bytes: a byte[] counts its length and a ResourceCache
    * entry the length of its data blocks. Other values count 0.
    */
   public static int totalSize(Hashtable table)
   {
      int total = 0;
      if(table == null)
         return 0;
      for(Enumeration e = table.elements(); e.hasMoreElements();)
      {
         Object o = e.nextElement();
         if(o instanceof byte[])
            total += ((byte[]) o).length;
         else if(o instanceof ResourceCache)
         {
            ResourceCache entry = (ResourceCache) o;
            if(entry.data != null)
               total += entry.data.length;
            if(entry.extraData != null)
               total += entry.extraData.length;
         }
      }
      return total;
   }

   /** The big-endian int stored at offset in data. */
   public static int readInt(byte[] data, int offset)
   {
      // Each byte is masked so that its sign extension cannot spill into the higher bytes.
      return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
         | data[offset + 3] & 0xFF;
   }

   /** The short read as unsigned, 0 to 65535. */
   public static int toInt(short s)
   {
      return s & 0xFFFF;
   }

   /** The byte read as unsigned, 0 to 255. */
   public static short unsignedByte(byte b)
   {
      return (short) (b & 0xFF);
   }

   // ---- bit masks ----

   /** True when any bit of mask is set in flags. */
   public static boolean hasBit(int mask, int flags)
   {
      return (flags & mask) != 0;
   }

   /** flags with the bits of mask set (on) or cleared. */
   public static int setBit(boolean on, int mask, int flags)
   {
      return on ? flags | mask : flags & ~mask;
   }

   // ---- points and rectangles ----

   /** Packs two signed 16-bit values into one int, x in the high half. */
   public static int pack(int x, int y)
   {
      // Masking y keeps a negative y from overwriting x. pack(3, -1) is 0x0003FFFF, and x must fit
      // in 16 signed bits.
      return x << 16 | y & 0xFFFF;
   }

   public static int unpackX(int packed)
   {
      // The arithmetic shift keeps the sign of x.
      return packed >> 16;
   }

   public static int unpackY(int packed)
   {
      // The short cast sign-extends the low half, so 0xFFFF comes back as -1.
      return (short) packed;
   }

   /** True when the point (px, py) lies in the rectangle x, y, w, h. */
   public static boolean inRect(int x, int y, int w, int h, int px, int py)
   {
      // The right and bottom edges are excluded: 0, 0, 10, 10 contains (9, 9) but not (10, 10).
      return px >= x && px < x + w && py >= y && py < y + h;
   }

   /** True when the two rectangles share at least one pixel. */
   public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
   {
      // The strict comparisons mean that rectangles which only touch at an edge do not overlap.
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   /**
    * The part of the rectangle x1, y1, w1, h1 that lies inside the rectangle x2, y2, w2, h2, as
    * {x, y, width, height}; width and height are 0 when they do not overlap.
    */
   public static int[] clipRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
   {
      int left = Math.max(x1, x2);
      int top = Math.max(y1, y2);
      int right = Math.min(x1 + w1, x2 + w2);
      int bottom = Math.min(y1 + h1, y2 + h2);
      // When there is no overlap, left and top are still returned but the size is 0.
      return new int[]{left, top, right > left ? right - left : 0, bottom > top ? bottom - top : 0};
   }

   /** The sum of the distances along x and along y. */
   public static int manhattan(int x1, int y1, int x2, int y2)
   {
      return Math.abs(x1 - x2) + Math.abs(y1 - y2);
   }

   /**
    * The camera offset (0 or negative) that puts pos at the middle of a view of viewSize pixels,
    * kept inside a map of mapSize pixels. A map smaller than the view is centred.
    */
   public static int clampCamera(int pos, int mapSize, int viewSize, int halfView)
   {
      // min is the most negative offset allowed. When the map is no wider than the view, the map
      // is centred: a view of 240 and a map of 200 give min 40, so the offset is 20.
      int min = viewSize - mapSize;
      if(min >= 0)
         return min / 2;
      // pos 500 with halfView 120 gives -380, which is then kept between min and 0.
      int offset = halfView - pos;
      if(offset > 0)
         offset = 0;
      if(offset < min)
         offset = min;
      return offset;
   }

   /**
    * One easing step from current toward target: half the distance when fast, a quarter
    * otherwise, and at least one pixel, so the target is always reached.
    */
   public static int approach(int current, int target, boolean fast)
   {
      int diff = target - current;
      if(diff == 0)
         return current;
      // Integer division truncates toward zero, so a small diff gives a step of 0. A diff of 3
      // when slow, or -3, is forced to a step of 1 or -1.
      int step = fast ? diff / 2 : diff / 4;
      if(step == 0)
         step = diff > 0 ? 1 : -1;
      return current + step;
   }

   /** value + delta, kept between min and max. */
   public static int clamp(int value, int delta, int min, int max)
   {
      int result = value + delta;
      if(result < min)
         result = min;
      if(result > max)
         result = max;
      return result;
   }

   // ---- random numbers and counters ----

   /** A random number from min to max, both included. */
   public static int randomRange(int min, int max)
   {
      // This guard also keeps nextInt from getting a bound of 0 or less, which it rejects.
      if(max <= min)
         return min;
      // random is null between clears() and cinitclone(), so randomRange and randomBelow must not
      // run in that window.
      return min + random.nextInt(max - min + 1);
   }

   /** A random number from 0 to bound - 1; 0 when bound is not positive. */
   public static int randomBelow(int bound)
   {
      if(bound <= 0)
         return 0;
      return random.nextInt(bound);
   }

   /** The id after counter, for a locally made battle. */
   public static int nextCounter(int counter)
   {
      return counter + 1;
   }

   // ---- system ----

   public static void sleep(long millis)
   {
      try
      {
         // An interruption only ends the sleep early. The interrupt status is not set again.
         Thread.sleep(millis);
      }
      catch(InterruptedException e)
      {
      }
   }

   /** Hands the URL to the phone (browser) through the MIDlet; failures are ignored. */
   public static void openUrl(String url)
   {
      if(isEmpty(url) || GameMIDlet.instance == null)
         return;
      try
      {
         GameMIDlet.instance.platformRequest(url);
      }
      catch(Exception e)
      {
      }
   }

   /** True when the phone reports that it can capture video (a camera). */
   public static boolean isCameraSupported()
   {
      String value = System.getProperty("supports.video.capture");
      // The value is lowercased, so "TRUE" is accepted too.
      return value != null && value.toLowerCase().equals("true");
   }

   public static void closeQuietly(InputStream in)
   {
      if(in == null)
         return;
      try
      {
         in.close();
      }
      catch(Exception e)
      {
      }
   }

   public static void closeQuietly(OutputStream out)
   {
      if(out == null)
         return;
      try
      {
         out.close();
      }
      catch(Exception e)
      {
      }
   }
}
