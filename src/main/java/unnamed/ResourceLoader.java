/*
 * Static loader for binary resource packs bundled with the application. A ".pn" file holds a short
 * count followed by that many shorts. A ".pd" file read by readPackData holds length-prefixed
 * blobs; one read by readPackEntry holds an id table, then an offset table, then the concatenated
 * data. Each load method maps an id range to a pack number and reads only that entry. loadIndexes
 * fills the map and effect tables. imageCache is a Hashtable of byte arrays that trimImageCache
 * shrinks to about 50000 bytes. The static initializer registers the class and creates the cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 游戏资源加载管理器
 * 负责加载和管理游戏中的各种图片资源。
 * 包括动画、效果、地图、界面资源，支持打包资源的读取与缓存管理。
 */
public final class ResourceLoader {

   /**
    * 动画资源包数据
    */
    public static byte[][] animPacks;

   /**
    * 地图索引
    * 地图资源索引数据
    */
    public static short[] mapIndex;

   /**
    * 效果数据
    * 效果资源包数据
    */
    public static byte[][] effectPacks;

   /**
    * 效果索引
    * 效果资源索引数据
    */
    public static short[] effectIndex;

   /**
    * 图片缓存
    * 图片资源缓存表
    */
   public static Hashtable imageCache;

   /**
    * 清空动画资源包
    * 释放动画资源占用的内存
    */
    public static void clearAnimPacks()
    {
        animPacks = null;
    }

   /**
    * 加载资源索引
    * 加载地图资源和动画资源的索引文件
    */
    public static void loadIndexes()
    {
        // The map index comes from /map/1.pn, and the effect index and packs from /ani/3.pn and
        // /ani/3.pd.
        mapIndex = loadIndexData("/map/", 1);
        effectIndex = loadIndexData("/ani/", 3);
        effectPacks = loadPackData("/ani/", 3);
    }

   /**
    * 加载资源包
    * @param path 资源路径
    * @param type 资源类型
    * @return 资源包数据数组
    */
    public static byte[][] loadPackData(String path, int type)
    {
        DataInputStream in = null;
        try {
            String filename = new StringBuffer().append(path).append(type).append(".pd").toString();
            in = new DataInputStream(GameUtils.openResource(filename));
            // Any exception, including a missing resource, returns null; the finally block closes
            // the stream either way.
            return readPackData(in);
        } catch (Exception e) { return null; }
        finally { MathUtil.closeQuietly(in); }
    }
   /**
    * 加载索引数据
    * @param path 资源路径
    * @param type 资源类型
    * @return 索引数据数组
    */
    private static short[] loadIndexData(String path, int type)
    {
        DataInputStream in = null;
        try {
            String filename = new StringBuffer().append(path).append(type).append(".pn").toString();
            in = new DataInputStream(GameUtils.openResource(filename));
            return readIndexData(in);
        } catch (Exception e) { return null; }
        finally { MathUtil.closeQuietly(in); }
    }

   /**
    * 读取资源包数据
    * @param dis 数据输入流
    * @return 解析后的二维字节数组
    * @throws IOException 读取异常
    */
    private static final byte[][] readPackData(DataInputStream dis) throws IOException
    {
        // Layout: a short count, then for each entry a short length followed by that many bytes.
        // Lengths are signed shorts, so each entry must stay under 32768 bytes.
        int count = dis.readShort();
        byte[][] dataArray = new byte[count][];
        for(int i = 0; i < count; i++)
        {
            dataArray[i] = new byte[dis.readShort()];
            dis.readFully(dataArray[i]);
        }
        return dataArray;
    }

   /**
    * 读取索引数据
    * @param dis 数据输入流
    * @return 解析后的短整型数组
    * @throws IOException 读取异常
    */
    private static final short[] readIndexData(DataInputStream dis) throws IOException
    {
        // Layout: a short count followed by that many short values.
        short[] dataArray = new short[dis.readShort()];
        for(int i = 0; i < dataArray.length; i++) dataArray[i] = dis.readShort();

        return dataArray;
    }

   /**
    * 清空图片缓存
    * 释放所有已缓存的图片资源
    */
    public static void clearImageCache()
    {
        // Requires cinitclone to have run since the last clears, which sets the table to null.
        imageCache.clear();
    }

   /**
    * 清理图片缓存
    * 当缓存大小超过阈值时清理部分缓存数据
    */
    public static void trimImageCache()
    {
        // Does nothing below 50000 bytes. Otherwise it removes entries in Hashtable key order
        // until the total is 50000 or less. For example, a total of 62000 with entries of 9000 and
        // 5000 removed first drops to 48000 and stops.
        int curSize = MathUtil.cacheBytes(imageCache);
        if(curSize < 50000) return;
        Enumeration p = imageCache.keys();
        while (p.hasMoreElements())
        {
            // Keys are expected to be Integer objects.
            Integer mapId = (Integer) p.nextElement();
            byte[] pic = (byte[]) imageCache.get(mapId);
            if(pic == null) continue;
            curSize -= pic.length;
            imageCache.remove(mapId);
            if(curSize <= 50000) break;
        }
    }

   /**
    * 获取当前地图的图块ID列表
    * @return 当前地图的图块ID列表，无当前地图时返回null
    */
    public static short[] getActiveIndex()
    {
        TileMap mapS = AccountManager.currentScreen;
        if(mapS == null) return null;
        // Returns the tile ids of the current map, or null when no map is active.
        short[] activeIndex = mapS.collectTileIds();
        return activeIndex;
    }

   /**
    * 检查地图ID是否存在
    * @param mapId 地图ID
    * @return 是否存在
    */
    public static boolean containsMapId(short mapId)
    {
        // True when the id appears anywhere in mapIndex.
        int index = MathUtil.indexOf(mapIndex, mapId);
        if(index >= 0) return true;
        else return false;
    }

   /**
    * 在资源包中查找数据
    * @param packs 资源包数组
    * @param index 索引数组
    * @param id 要查找的ID
    * @return 对应的字节数据，未找到返回null
    */
    public static byte[] findPackEntry(byte[][] packs, short[] index, int id)
    {
        // Returns the blob at the id's position in the index, so packs and index must list entries
        // in the same order.
        if (packs == null || packs.length <= 0) return null;
        int indexNum = MathUtil.indexOf(index, id);
        if(indexNum < 0) return null;
        return packs[indexNum];
    }

   /**
    * 检查方块精灵ID是否有效
    * @param spriteId 精灵ID
    * @return 是否有效
    */
    public static boolean isValidSpriteId(int spriteId)
    {
        // Valid ids are those below 11000, from 12000 to 12999, and from 14000 to 14999.
        if (spriteId < 11000) return true;
        if (spriteId >= 12000 && spriteId < 13000) return true;
        if (spriteId >= 14000 && spriteId < 15000) return true;
        return false;
    }

   /**
    * 加载UI图片
    * @param id 图片ID
    * @return 图片字节数据，加载失败返回null
    */
    public static byte[] loadUiImage(int id)
    {
        int p = -1;
        // For example, id 75 selects pack 2 and reads /ui/2.pd. Ids of 300 or more return null.
        if(id < 60) p = 1;
        else if(id < 80) p = 2;
        else if(id < 110) p = 3;
        else if(id < 160) p = 4;
        else if(id < 300) p = 5;
        if(p < 0) return null;
        return readPackEntry(id, p, "/ui/");
    }

   /**
    * 加载动画图片
    * @param id 动画ID
    * @return 图片字节数据，加载失败返回null
    */
    public static byte[] loadAniImage(int id)
    {
        int p = -1;
        // The ranges are half-open. For example, 8384 reads pack 202 while 8385 reads pack 203;
        // ids of 20000 or more return null.
        if(id < 6000) p = 200;
        else if(id < 8000) p = 201;
        else if(id < 8385) p = 202;
        else if(id < 10000) p = 203;
        else if(id < 20000) p = 204;
        if(p < 0) return null;
        return readPackEntry(id, p, "/ani/");
    }

   /**
    * 加载动画资源
    * @param id 动画ID
    * @return 动画字节数据，加载失败返回null
    */
    public static byte[] loadAnimation(int id)
    {
        int p = -1;
        if(id < 2000) p = 10;
        else if(id < 4000) p = 11;
        else if(id < 5000) p = 12;
        else if(id < 6000) p = 13;
        else if(id < 7000) p = 14;
        else if(id < 8000) p = 15;
        else if(id < 8065) p = 30;
        else if(id < 8129) p = 31;
        else if(id < 8193) p = 32;
        else if(id < 8257) p = 33;
        else if(id < 8321) p = 34;
        else if(id < 8385) p = 35;
        else if(id < 8449) p = 36;
        else if(id < 8513) p = 37;
        else if(id < 8577) p = 38;
        else if(id < 8641) p = 39;
        else if(id < 8705) p = 40;
        else if(id < 8833) p = 41;
        else if(id < 12000) p = 16;
        else if(id < 14000)
        {
            p = 17;
            // Ids from 12117 to 13999 move from pack 17 to pack 22.
            if(id >= 12117) p = 22;
        } else if(id < 14061) p = 18;
        else if(id < 15000) p = 49;
        else if(id < 16000) p = 19;
        else if(id < 17000) p = 20;
        else if(id < 20000) p = 21;
        if(p < 0) return null;
        // 第19组资源以单独的PNG文件存放
        if (p == 19)
        {
            // For example, id 15020 reads /ani/15020.png as raw bytes.
            String filename = new StringBuffer().append("/ani/").append(id).append(".png").toString();
            return GameUtils.readResourceBytes(filename);
        }
        return readPackEntry(id, p, "/ani/");
    }

   /**
    * 加载效果图片
    * @param id 效果ID
    * @return 图片字节数据，加载失败返回null
    */
    public static byte[] loadEffectImage(int id)
    {
        int p = -1;
        // Below 1400, ids go to packs by hundreds, with 800 to 1099 mapped to 109 and 1100 to 1299
        // to 107. Ids from 1400 to 1999, and from 4000 to 29999, return null.
        if(id < 100) p = 50;
        else if(id < 200) p = 100;
        else if(id < 300) p = 101;
        else if(id < 400) p = 102;
        else if(id < 500) p = 103;
        else if(id < 600) p = 104;
        else if(id < 700) p = 105;
        else if(id < 800) p = 106;
        else if(id < 1100) p = 109;
        else if(id < 1300) p = 107;
        else if(id < 1400) p = 108;
        else if (id >= 2000 && id < 4000)
        {
            // One pack per hundred ids. For example, 2963 computes 129 and is then moved to 130,
            // while 2962 stays in 129.
            p = 120 + (id - 2000) / 100;
            if (p == 129 && id >= 2963 && id < 3000) p = 130;
        }
        else if (id >= 30000 && id < 34999)
        {
            p = 150 + (id - 30000) / 100;
            // For example, 30463 computes 154 and is moved to 180. Ids from 30500 to 34998
            // continue at 155 and above.
            if (p == 154 && id >= 30463 && id < 30500) p = 180;
        }
        if(p < 0) return null;
        return readPackEntry(id, p, "/ani/");
    }

   /**
    * 读取资源包中的条目数据
    * @param id 条目ID
    * @param type 资源类型
    * @param path 资源路径
    * @return 条目字节数据，读取失败返回null
    */
    private static byte[] readPackEntry(int id, int type, String path)
    {
        // The entry spans offset[n] to offset[n+1], both read as unsigned 16-bit values and
        // counted from the end of the offset table. For example, offsets 0, 120, 300 with the id
        // at position 1 skip 120 bytes and read 180.
        try {
            String filename = new StringBuffer().append(path).append(type).append(".pd").toString();
            DataInputStream in = new DataInputStream(GameUtils.openResource(filename));
            short[] index = readIndexData(in);
            int indexNum = MathUtil.indexOf(index, id);
            if(indexNum < 0) return null;
            index = readIndexData(in);
            if(index == null) return null;
            int startIndex = index[indexNum] & 0xFFFF;
            int endIndex = index[indexNum + 1] & 0xFFFF;
            byte[] dataArray = new byte[endIndex - startIndex];
            in.skip(startIndex);
            in.readFully(dataArray);
            in.close();
            return dataArray;
        } catch (Exception e) { return null; }
    }

   /**
    * 初始化图片缓存
    * 创建图片缓存表
    */
    public static void cinitclone() { imageCache = new Hashtable(); }

   /**
    * 清除所有资源
    * 释放所有资源占用的内存
    */
    public static void clears()
    {
        // Also nulls imageCache, so cinitclone must run again before the cache is used.
        animPacks = null;
        mapIndex = null;
        effectPacks = null;
        effectIndex = null;
        imageCache = null;
    }

    /**
     * Runs once when the class loads, registering it through Static.regClass and creating an empty
     * cache.
     */
    static
    {
        Static.regClass(40);
        cinitclone();
    }
}
