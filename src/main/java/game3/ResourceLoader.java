/*
 * Loads game resources from packed files and keeps them in static tables. loadResources fills the
 * map offset table and the ani offset and blob tables, and hasOffset and getBlob look ids up in
 * them by position. The load methods map a numeric id to a pack file by range and pull one entry
 * out of it through loadFrame. Every loader returns null for an unknown id or a failed read
 * instead of throwing. blobCache is created by the static initializer and trimmed by size, and
 * clears drops every table.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceLoader {

   public static byte[][] frameBlobs;

   public static short[] mapOffsets;

   public static byte[][] aniBlobs;

   public static short[] aniOffsets;

   public static Hashtable blobCache;

   static {
      Static.regClass(40);
      cinitclone();
   }

   public static void clearFrames() {
      frameBlobs = null;
   }

   public static void loadResources() {
      mapOffsets = loadOffsets("/map/", 1);
      aniOffsets = loadOffsets("/ani/", 3);
      aniBlobs = loadBlobs("/ani/", 3);
   }

   /**
    * Reads "<path><index>.pd" as a short count and then, per entry, a short length and that many
    * bytes. Any exception, including a negative count or a short read, gives null, and the stream
    * is closed in every case.
    */
   public static byte[][] loadBlobs(String path, int index) {
      String name = path + index + ".pd";
      DataInputStream in = null;
      byte[][] blobs = null;
      try {
         in = new DataInputStream(ScreenUtil.openResource(name));
         blobs = readBlobs(in);
      } catch (Exception ex) {
         blobs = null;
      } finally {
         MathUtil.closeQuietly(in);
      }
      return blobs;
   }

   /**
    * Same pattern for "<path><index>.pn", which holds a short count followed by that many shorts.
    */
   private static short[] loadOffsets(String path, int index) {
      String name = path + index + ".pn";
      DataInputStream in = null;
      short[] offsets = null;
      try {
         in = new DataInputStream(ScreenUtil.openResource(name));
         offsets = readOffsets(in);
      } catch (Exception ex) {
         offsets = null;
      } finally {
         MathUtil.closeQuietly(in);
      }
      return offsets;
   }

   private static final byte[][] readBlobs(DataInputStream in) throws IOException {
      int count = in.readShort();
      byte[][] blobs = new byte[count][];
      for (int i = 0; i < count; i++) {
         int size = in.readShort();
         blobs[i] = new byte[size];
         in.readFully(blobs[i]);
      }
      return blobs;
   }

   private static final short[] readOffsets(DataInputStream in) throws IOException {
      int count = in.readShort();
      short[] offsets = new short[count];
      for (int i = 0; i < count; i++) {
         offsets[i] = in.readShort();
      }
      return offsets;
   }

   public static void clearCache() {
      blobCache.clear();
   }

   // Evicts cached entries once the cache holds 50000 bytes or more, until it is back at or below that size.
   public static void trimCache() {
      int total = MathUtil.totalSize(blobCache);
      if (total < 50000) {
         return;
      }
      // Entries are removed in whatever order the Hashtable enumerates its keys, not by size.
      for (Enumeration keys = blobCache.keys(); keys.hasMoreElements();) {
         Integer key = (Integer) keys.nextElement();
         byte[] blob = (byte[]) blobCache.get(key);
         if (blob == null) {
            continue;
         }
         total -= blob.length;
         blobCache.remove(key);
         if (total > 50000) {
            continue;
         } else {
            break;
         }
      }
   }

   /**
    * Returns null when no dialog is current; otherwise returns the tile ids collected from it.
    */
   public static short[] getCurrentOffsets() {
      TileMap dialog = ActionDispatcher2.currentDialog;
      if (dialog == null) {
         return null;
      }
      short[] offsets = dialog.collectTileIds();
      return offsets;
   }

   public static boolean hasOffset(short id) {
      int index = MathUtil.indexOf(mapOffsets, id);
      if (index < 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * blobs and offsets are matched by position: the index where id is found in offsets selects the
    * blob at that same index.
    */
   public static byte[] getBlob(byte[][] blobs, short[] offsets, int id) {
      if (blobs == null || blobs.length <= 0) {
         return null;
      }
      int index = MathUtil.indexOf(offsets, id);
      if (index < 0) {
         return null;
      } else {
         return blobs[index];
      }
   }

   /**
    * Accepts ids below 11000 and those in 12000-12999 and 14000-14999; 11000-11999, 13000-13999
    * and everything from 15000 up are rejected.
    */
   public static boolean isSupportedId(int id) {
      if (id < 11000) {
         return true;
      } else if (id >= 12000 && id < 13000) {
         return true;
      } else if (id >= 14000 && id < 15000) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * For example, id 75 reads /ui/2.pd; ids of 300 and above return null without opening any file.
    */
   public static byte[] loadUiImage(int id) {
      int section;
      if (id < 60) {
         section = 1;
      } else if (id < 80) {
         section = 2;
      } else if (id < 110) {
         section = 3;
      } else if (id < 160) {
         section = 4;
      } else if (id < 300) {
         section = 5;
      } else {
         return null;
      }
      byte[] data = loadFrame(id, section, "/ui/");
      return data;
   }

   public static byte[] loadAniImage(int id) {
      int fileIndex;
      if (id < 6000) {
         fileIndex = 200;
      } else if (id < 8000) {
         fileIndex = 201;
      } else if (id < 8385) {
         fileIndex = 202;
      } else if (id < 10000) {
         fileIndex = 203;
      } else if (id < 20000) {
         fileIndex = 204;
      } else {
         return null;
      }
      byte[] data = loadFrame(id, fileIndex, "/ani/");
      return data;
   }

   /**
    * Ranges are tested in order, so each branch covers from the previous bound up to its own; id
    * 8100 falls into pack 31, and within 12000-13999 ids from 12117 up go to pack 22 instead of
    * 17.
    */
   public static byte[] loadAniSprite(int id) {
      int fileIndex;
      if (id < 2000) {
         fileIndex = 10;
      } else if (id < 4000) {
         fileIndex = 11;
      } else if (id < 5000) {
         fileIndex = 12;
      } else if (id < 6000) {
         fileIndex = 13;
      } else if (id < 7000) {
         fileIndex = 14;
      } else if (id < 8000) {
         fileIndex = 15;
      } else if (id < 8065) {
         fileIndex = 30;
      } else if (id < 8129) {
         fileIndex = 31;
      } else if (id < 8193) {
         fileIndex = 32;
      } else if (id < 8257) {
         fileIndex = 33;
      } else if (id < 8321) {
         fileIndex = 34;
      } else if (id < 8385) {
         fileIndex = 35;
      } else if (id < 8449) {
         fileIndex = 36;
      } else if (id < 8513) {
         fileIndex = 37;
      } else if (id < 8577) {
         fileIndex = 38;
      } else if (id < 8641) {
         fileIndex = 39;
      } else if (id < 8705) {
         fileIndex = 40;
      } else if (id < 8833) {
         fileIndex = 41;
      } else if (id < 12000) {
         fileIndex = 16;
      } else if (id < 14000) {
         if (id >= 12117) {
            fileIndex = 22;
         } else {
            fileIndex = 17;
         }
      } else if (id < 14061) {
         fileIndex = 18;
      } else if (id < 15000) {
         fileIndex = 49;
      } else if (id < 16000) {
         fileIndex = 19;
      } else if (id < 17000) {
         fileIndex = 20;
      } else if (id < 20000) {
         fileIndex = 21;
      } else {
         return null;
      }
      // Ids in 15000-15999 are stored one per PNG rather than in a pack, so id 15042 reads
      // /ani/15042.png.
      if (fileIndex == 19) {
         String resourcePath = "/ani/" + id + ".png";
         byte[] data = ScreenUtil.readResource(resourcePath);
         return data;
      } else {
         byte[] data = loadFrame(id, fileIndex, "/ani/");
         return data;
      }
   }

   public static byte[] loadEffectFrame(int id) {
      int fileIndex;
      if (id < 100) {
         fileIndex = 50;
      } else if (id < 200) {
         fileIndex = 100;
      } else if (id < 300) {
         fileIndex = 101;
      } else if (id < 400) {
         fileIndex = 102;
      } else if (id < 500) {
         fileIndex = 103;
      } else if (id < 600) {
         fileIndex = 104;
      } else if (id < 700) {
         fileIndex = 105;
      } else if (id < 800) {
         fileIndex = 106;
      } else if (id < 1100) {
         fileIndex = 109;
      } else if (id < 1300) {
         fileIndex = 107;
      } else if (id < 1400) {
         fileIndex = 108;
      } else if (id < 2000) {
         return null;
      } else if (id < 4000) {
         // Each pack holds 100 ids starting at 2000, so id 2150 maps to pack 121; ids 2963-2999
         // would land in 129 but are read from 130.
         fileIndex = 120 + (id - 2000) / 100;
         if (fileIndex == 129 && id >= 2963 && id < 3000) {
            fileIndex = 130;
         }
      } else if (id < 30000) {
         return null;
      } else if (id < 34999) {
         // Same scheme from 30000 with base 150, and ids 30463-30499 are moved from 154 to 180;
         // ids from 34999 up, 1400-1999 and 4000-29999 return null.
         fileIndex = 150 + (id - 30000) / 100;
         if (fileIndex == 154 && id >= 30463 && id < 30500) {
            fileIndex = 180;
         }
      } else {
         return null;
      }
      byte[] data = loadFrame(id, fileIndex, "/ani/");
      return data;
   }

   // A .pd pack starts with an id table and a table of start offsets, followed by the entry data.
   private static byte[] loadFrame(int id, int fileIndex, String basePath) {
      DataInputStream in = null;
      try {
         in = new DataInputStream(ScreenUtil.openResource(basePath + fileIndex + ".pd"));
         // Finds the id's position in the id table; an absent id ends the read with null.
         short[] ids = readOffsets(in);
         int index = MathUtil.indexOf(ids, id);
         if (index < 0) {
            return null;
         } else {
            DataInputStream dataIn = in;
            short[] positions = readOffsets(dataIn);
            if (positions == null) {
               return null;
            } else {
               // Positions are read as unsigned 16-bit values, and an entry's length is the next
               // start minus its own, so the positions table must have one more entry than the id
               // table.
               int position = positions[index] & 0xffff;
               int length = (positions[index + 1] & 0xffff) - position;
               byte[] data = new byte[length];
               // skipBytes counts from the end of the two tables, so positions are relative to the
               // data area; starts 0 and 120 make the first entry the 120 bytes right after the
               // tables.
               in.skipBytes(position);
               in.readFully(data);
               in.close();
               return data;
            }
         }
      } catch (Exception ex) {
         return null;
      } finally {
         MathUtil.closeQuietly(in);
      }
   }

   /**
    * Runs from the static initializer, so blobCache exists before clearCache or trimCache is
    * called.
    */
   public static void cinitclone() {
      blobCache = new Hashtable();
   }

   /**
    * Because blobCache becomes null, clearCache and trimCache need cinitclone to run again before
    * they can work.
    */
   public static void clears() {
      frameBlobs = null;
      mapOffsets = null;
      aniBlobs = null;
      aniOffsets = null;
      blobCache = null;
   }
}
