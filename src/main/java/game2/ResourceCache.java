/*
 * Reads game assets out of packed resource files and maps asset ids to the file that holds them. A
 * .pn file is a count-prefixed table of shorts. A .pd file is read either as count-prefixed,
 * length-prefixed blobs or, for a single entry, as an id table, an offset table and raw data from
 * which that entry is cut. The id-range lookups pick a file number and delegate to that
 * single-entry reader. Index tables and blob arrays are parallel, so findFrame uses an id's
 * position in one to select the entry in the other. A shared Hashtable of byte arrays is trimmed
 * once it grows past 50000 bytes.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads resource data from the packed .pd/.pn files, keeps index tables for
 * maps and animations, and trims the cached data when it grows too large.
 */
public final class ResourceCache {
   static {
      // Creates the cache table at class load. clears sets the table to null, so cinitclone must
      // run again before clearCache or trimCache is used.
      Static.regClass(40);
      cinitclone();
   }

   public static byte[][] frames;
   public static short[] mapIndex;
   public static byte[][] aniData;
   public static short[] aniIndex;
   public static Hashtable cache;

   public static void clearFrames() {
      frames = (byte[][])null;
   }

   public static void loadIndexes() {
      mapIndex = loadIndex("/map/", 1);
      // aniIndex comes from /ani/3.pn and aniData from /ani/3.pd, so a position in aniIndex
      // selects the matching aniData entry in findFrame.
      aniIndex = loadIndex("/ani/", 3);
      aniData = loadFrames("/ani/", 3);
   }

   public static byte[][] loadFrames(String folder, int fileNo) {
      DataInputStream stream = null;

      byte[][] result;
      try {
         String path = folder + fileNo + ".pd";
         stream = new DataInputStream(GameUtil.openResource(path));
         // Any read failure, including a missing resource, makes the method return null; the
         // finally block still closes the stream.
         result = readFrames(stream);
      } catch (Exception e) {
         return (byte[][])null;
      } finally {
         StringUtil.closeQuietly(stream);
      }

      return result;
   }

   private static short[] loadIndex(String folder, int fileNo) {
      DataInputStream stream = null;

      short[] result;
      try {
         String path = folder + fileNo + ".pn";
         stream = new DataInputStream(GameUtil.openResource(path));
         result = readIndex(stream);
      } catch (Exception e) {
         return (short[])null;
      } finally {
         StringUtil.closeQuietly(stream);
      }

      return result;
   }

   private static final byte[][] readFrames(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      byte[][] result = new byte[count][];

      for(int i = 0; i < count; ++i) {
         // Lengths are signed shorts, so an entry holds at most 32767 bytes. A negative value
         // makes the allocation throw, and the caller returns null.
         short length = stream.readShort();
         result[i] = new byte[length];
         stream.readFully(result[i]);
      }

      return result;
   }

   private static final short[] readIndex(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[] result = new short[count];

      for(int i = 0; i < count; ++i) {
         result[i] = stream.readShort();
      }

      return result;
   }

   public static void clearCache() {
      cache.clear();
   }

   public static void trimCache() {
      int total;
      // Nothing is removed while the total reported by StringUtil.totalSize stays under 50000.
      if ((total = StringUtil.totalSize(cache)) < 50000) {
         return;
      }

      Enumeration keys = cache.keys();

      // Drops entries in enumeration order until the running total is 50000 or less. Starting from
      // 62000, removing entries of 8000 and 7000 bytes stops at 47000. Every value must be a byte
      // array or the cast throws.
      while(keys.hasMoreElements()) {
         Integer key = (Integer)keys.nextElement();
         byte[] data;
         if ((data = (byte[])((byte[])cache.get(key))) != null) {
            total -= data.length;
            cache.remove(key);
            if (total <= 50000) {
               break;
            }
         }
      }

   }

   public static short[] getSpriteIndex() {
      TileMap map;
      // The ids come from the current dialog's map; with no dialog, null is returned.
      if ((map = AccountManager.currentDialog) == null) {
         return null;
      } else {
         short[] ids;
         return (ids = map.collectNeededIds()) != null ? ids : null;
      }
   }

   public static boolean containsMap(short mapId) {
      int index;
      return (index = StringUtil.indexOf(mapIndex, mapId)) >= 0;
   }

   public static byte[] findFrame(byte[][] data, short[] ids, int id) {
      // The id's position in ids selects the entry in data. A missing id, or null or empty data,
      // gives null.
      if (data != null && data.length > 0) {
         int index;
         if ((index = StringUtil.indexOf(ids, id)) < 0) {
            return null;
         }

         return data[index];
      } else {
         return null;
      }
   }

   /**
    * True below 11000 and in 12000–12999 and 14000–14999; for example, 11500 and 15000 give false.
    */
   public static boolean isEffectId(int id) {
      if (id < 11000) {
         return true;
      } else if (id >= 12000 && id < 13000) {
         return true;
      } else {
         return id >= 14000 && id < 15000;
      }
   }

   public static byte[] getUiImage(int id) {
      int fileNo = -1;
      // Ids of 300 or more find no file and return null; id 75 reads from /ui/2.pd.
      if (id < 60) {
         fileNo = 1;
      } else if (id < 80) {
         fileNo = 2;
      } else if (id < 110) {
         fileNo = 3;
      } else if (id < 160) {
         fileNo = 4;
      } else if (id < 300) {
         fileNo = 5;
      }

      return fileNo < 0 ? null : readFrameBytes(id, fileNo, "/ui/");
   }

   public static byte[] getAniImage(int id) {
      int fileNo = -1;
      // Ids of 20000 or more have no file and return null.
      if (id < 6000) {
         fileNo = 200;
      } else if (id < 8000) {
         fileNo = 201;
      } else if (id < 8385) {
         fileNo = 202;
      } else if (id < 10000) {
         fileNo = 203;
      } else if (id < 20000) {
         fileNo = 204;
      }

      return fileNo < 0 ? null : readFrameBytes(id, fileNo, "/ani/");
   }

   public static byte[] getAniImageAny(int id) {
      int fileNo = -1;
      // From 8000 to 8704 each file covers 64 ids, so 8100 reads /ani/31.pd. The range 12000–13999
      // splits at 12117 between files 17 and 22.
      if (id < 2000) {
         fileNo = 10;
      } else if (id < 4000) {
         fileNo = 11;
      } else if (id < 5000) {
         fileNo = 12;
      } else if (id < 6000) {
         fileNo = 13;
      } else if (id < 7000) {
         fileNo = 14;
      } else if (id < 8000) {
         fileNo = 15;
      } else if (id < 8065) {
         fileNo = 30;
      } else if (id < 8129) {
         fileNo = 31;
      } else if (id < 8193) {
         fileNo = 32;
      } else if (id < 8257) {
         fileNo = 33;
      } else if (id < 8321) {
         fileNo = 34;
      } else if (id < 8385) {
         fileNo = 35;
      } else if (id < 8449) {
         fileNo = 36;
      } else if (id < 8513) {
         fileNo = 37;
      } else if (id < 8577) {
         fileNo = 38;
      } else if (id < 8641) {
         fileNo = 39;
      } else if (id < 8705) {
         fileNo = 40;
      } else if (id < 8833) {
         fileNo = 41;
      } else if (id < 12000) {
         fileNo = 16;
      } else if (id < 14000) {
         if (id >= 12117) {
            fileNo = 22;
         } else {
            fileNo = 17;
         }
      } else if (id < 14061) {
         fileNo = 18;
      } else if (id < 15000) {
         fileNo = 49;
      } else if (id < 16000) {
         fileNo = 19;
      } else if (id < 17000) {
         fileNo = 20;
      } else if (id < 20000) {
         fileNo = 21;
      }

      // Group 19 is stored as separate PNG files instead of a packed file.
      if (fileNo == 19) {
         return GameUtil.readResource("/ani/" + id + ".png");
      } else {
         return fileNo < 0 ? null : readFrameBytes(id, fileNo, "/ani/");
      }
   }

   public static byte[] getMonsterFrame(int id) {
      int fileNo = -1;
      if (id < 100) {
         fileNo = 50;
      } else if (id < 200) {
         fileNo = 100;
      } else if (id < 300) {
         fileNo = 101;
      } else if (id < 400) {
         fileNo = 102;
      } else if (id < 500) {
         fileNo = 103;
      } else if (id < 600) {
         fileNo = 104;
      } else if (id < 700) {
         fileNo = 105;
      } else if (id < 800) {
         fileNo = 106;
      } else if (id < 1100) {
         fileNo = 109;
      } else if (id < 1300) {
         fileNo = 107;
      } else if (id < 1400) {
         fileNo = 108;
      } else if (id >= 2000 && id < 4000) {
         // One file per hundred ids: 2450 maps to 120 + 4 = 124. Ids 2963–2999 would land in 129
         // and are moved to 130.
         fileNo = 120 + (id - 2000) / 100;
         if (fileNo == 129 && id >= 2963 && id < 3000) {
            fileNo = 130;
         }
      } else if (id >= 30000 && id < 34999) {
         // Same pattern from 150: 30463 gives 154 and is moved to 180. Ids 1400–1999, 4000–29999
         // and 34999 upward find no file.
         fileNo = 150 + (id - 30000) / 100;
         if (fileNo == 154 && id >= 30463 && id < 30500) {
            fileNo = 180;
         }
      }

      return fileNo < 0 ? null : readFrameBytes(id, fileNo, "/ani/");
   }

   /** Reads one entry of a packed file: an id table, an offset table, then the data. */
   private static byte[] readFrameBytes(int id, int fileNo, String folder) {
      try {
         DataInputStream stream = new DataInputStream(GameUtil.openResource(folder + fileNo + ".pd"));
         short[] ids = readIndex(stream);
         // An id absent from the file's id table gives null without reading further.
         int index = StringUtil.indexOf(ids, id);
         if (index < 0) {
            return null;
         } else {
            short[] offsets = readIndex(stream);
            if (offsets == null) {
               return null;
            } else {
               // Offsets are unsigned 16-bit values counted from the end of the offset table, and
               // entry index ends where entry index + 1 starts. With offsets {0, 120, 300}, index
               // 1 skips 120 bytes and reads 180.
               int start = offsets[index] & '\uffff';
               int end = offsets[index + 1] & '\uffff';
               byte[] data = new byte[end - start];
               stream.skip((long)start);
               stream.readFully(data);
               stream.close();
               return data;
            }
         }
      } catch (Exception e) {
         // Any I/O error, or an index past the end of the offset table, ends in null.
         return null;
      }
   }

   public static void cinitclone() {
      cache = new Hashtable();
   }

   /**
    * Drops every table and the cache at once; loadIndexes and cinitclone rebuild them.
    */
   public static void clears() {
      frames = (byte[][])null;
      mapIndex = null;
      aniData = (byte[][])null;
      aniIndex = null;
      cache = null;
   }
}
