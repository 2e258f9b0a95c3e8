/*
 * Loads binary resource tables and individual resources from packed files in the application's
 * resources, keeping the results in static fields shared by the whole program. loadTables fills
 * the map index and the animation index and frames. lookupFrame then finds data by looking up an
 * id's position in an index array and taking the entry at the same position in the frame array.
 * loadUi, loadAni, loadAnimation and loadEffect each map a resource id to a pack file number
 * through fixed id ranges, and loadFromPack reads one entry out of that pack. The cache Hashtable
 * holds byte arrays; trimCache keeps its total size near 50000, and clears drops every table
 * including the cache.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceTable {

    /**
     * aniFrames and aniIndex are parallel arrays: aniFrames[i] holds the data for the id stored at
     * aniIndex[i], which is how lookupFrame pairs them.
     */
    public static byte[][]     aniFrames;
    public static byte[][]     frames;
    /**
     * The cache maps Integer keys to byte arrays. trimCache subtracts the array lengths as it
     * removes entries to track the total size.
     */
    public static Hashtable    cache;
    public static short[]      aniIndex;
    public static short[]      mapIndex;
    
    static {
        // The cache is created as soon as the class loads, so clearCache and trimCache work
        // without an explicit setup call until clears sets it to null.
        Static.regClass(0x28);
        cinitclone();    
    }
    
    
    public static void clearFrames()
    {
        frames = null;
    }

    
    /**
     * Each table comes from file 1 or 3 of its folder. A table that fails to load is left null
     * rather than raising an error.
     */
    public static void loadTables() 
    {
        //open map       
        mapIndex = loadIndex("/map/", 1);
        //open ani
        aniIndex = loadIndex("/ani/", 3);
        aniFrames = loadFrames("/ani/", 3);

    }

    /**
     * Reads folder + number + ".pd" as a list of byte arrays. Any exception, including a missing
     * resource, returns null, and the stream is closed in every case.
     */
    public static byte[][] loadFrames(String folder, int forcedFile) 
    {
        String data_file;
        DataInputStream dis = null;
        try 
        {
            data_file = new StringBuffer().append(folder).append(forcedFile).append(".pd").toString();
            dis = new DataInputStream(GameUtil.openResource(data_file));
            return readFrames(dis);

        } 
        catch (Exception ex) 
        {
            return null;
        }
        finally 
        {
            Util.closeStream(dis);
        }
    }

    private static short[] loadIndex(String folder, int forcedFile) 
    {
        String index_file;
        DataInputStream dis = null;
        try
        {
            index_file = new StringBuffer().append(folder).append(forcedFile).append(".pn").toString();
            dis = new DataInputStream(GameUtil.openResource(index_file));
            return readIndex(dis);
            
        }
        catch (Exception ex)
        {
            return null;
        }
        finally 
        {
            Util.closeStream(dis);
        }
    }

    /**
     * The layout is a short giving the entry count, then for each entry a short length followed by
     * that many bytes. Counts and lengths are signed shorts, so a value above 32767 reads as
     * negative, the array allocation throws, and the loaders return null.
     */
    private static final byte[][] readFrames(DataInputStream dis) throws IOException 
    {
        byte[][] arr_obj = new byte[dis.readShort()][];
        for (int i = 0; i < arr_obj.length; ++i) 
        {
            byte[] frame_data = new byte[dis.readShort()];
            dis.readFully(frame_data);
            arr_obj[i] = frame_data;
        }
        return arr_obj;
    }

    /**
     * The layout is a short giving the count, followed by that many shorts. loadFromPack also uses
     * this to read its id table and its offset table.
     */
    private static final short[] readIndex(DataInputStream dis) throws IOException 
    {
        short[] arr_obj = new short[dis.readShort()];
        for (int i = 0; i < arr_obj.length; ++i) {
            arr_obj[i] = dis.readShort();
        }
        return arr_obj;
    }

    public static void clearCache() 
    {    
        cache.clear();        
    }

    /**
     * Returns at once while the cache is under 50000. Otherwise it removes entries in enumeration
     * order, subtracting each array's length, and stops when the running total drops to 50000 or
     * below.
     */
    public static void trimCache() 
    {    
        int cacheSize;
        if ((cacheSize = Util.sizeOf(cache)) < 50000) 
        {
            return;
        }
        
        Integer key;
        Enumeration keys = cache.keys();    
    
        while (keys.hasMoreElements()) 
        {
            key = (Integer) keys.nextElement();
            byte[] values = (byte[]) cache.get(key);
            // An entry may no longer be present when it is looked up; it is skipped without
            // changing the running size.
            if (values == null) 
            {
                continue;
            }
            cacheSize -= values.length;
            cache.remove(key);
            if (cacheSize <= 50000) 
            {
                break;
            }
        }
    }

    /**
     * Returns the tile ids of AccountManager.currentWindow, or null when no window is set.
     */
    public static short[] currentIndex()
    {
      
        TileMap tileMap = AccountManager.currentWindow;
        if (tileMap == null)
        {
            return null;
        }
        return tileMap.collectTileIds();
    }

    /**
     * True when index appears in mapIndex; the position that Util.indexOf finds is used only for
     * this test.
     */
    public static boolean hasIndex(short index) 
    {    
        int file_pos;
        if ((file_pos = Util.indexOf(mapIndex, index)) >= 0) 
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the frame array is null or empty, or when the key is not in index_table.
     * Otherwise it returns the frame at the same position the key holds in the index.
     */
    public static byte[] lookupFrame(byte[][] frames, short[] index_table, int key) 
    {
        int file_pos;
        if (frames == null || frames.length <= 0) 
        {
            return null;
        }
    
        if ((file_pos = Util.indexOf(index_table, key)) < 0) 
        {
            return null;
        }
    
        return frames[file_pos];
    }

    /**
     * Accepts ids below 11000 (negative ids included), 12000 to 12999, and 14000 to 14999. All
     * other ids are rejected.
     */
    public static boolean isInRange(int id) 
    {
        if (id < 11000) return true;
        if (id >= 12000 && id < 13000) return true;
        if (id >= 14000 && id < 15000) return true;
        return false;
    }

    /**
     * Takes the first limit greater than resId and uses its position plus 1 as the pack number.
     * For example, resId 75 first falls under 80 at position 1, so it loads from /ui/2.pd. Ids of
     * 300 or more return null, and any id below 60 uses pack 1.
     */
    public static byte [] loadUi(int resId)
    {
        int [] kindRanges = new int[] {60, 80, 110, 160 , 300};
        int sliceIndex = -1, i = 0;
        for (i = 0 ; i < kindRanges.length ; i++)
        {
            if (kindRanges[i] > resId)
            {
                sliceIndex = i + 1;
                break;
            }
        }
        if (sliceIndex < 0)
        {
            return null;
        }
        
        return loadFromPack(resId, sliceIndex, "/ui/");
    }
    
    /**
     * Ids below 20000 map to packs 200 to 204 by range. For example, 8384 maps to 202 and 8385 to
     * 203. Ids of 20000 or more return null.
     */
    public static byte [] loadAni(int resId)
    {
    	int sliceIndex = -1; 
    	if (resId < 6000)
        {
            sliceIndex = 200;
        }
    	else if (resId < 8000)
        {
            sliceIndex = 201;
        }
    	else if (resId < 8385)
        {
            sliceIndex = 202;
        }
    	else if (resId < 10000)
        {
            sliceIndex = 203;
        }
    	else if (resId < 20000)
        {
            sliceIndex = 204;
        }
    	else
    	{
    		return null;
    	}
    	
        return loadFromPack(resId, sliceIndex, "/ani/");
    }

    /**
     * Ids from 8000 to 8832 are split into 64-id packs numbered 30 to 40, followed by one 128-id
     * pack, 41. For example, 8100 is below 8129 and loads from /ani/31.pd. Ids of 20000 or more
     * return null.
     */
    public static byte [] loadAnimation(int resId)
    {
    	int sliceIndex = -1; 
    	
    	if (resId < 2000)
        {
            sliceIndex = 10;
        }
    	else if (resId < 4000)
        {
            sliceIndex = 11;
        }
    	else if (resId < 5000)
        {
            sliceIndex = 12;
        }
    	else if (resId < 6000)
        {
            sliceIndex = 13;
        }
    	else if (resId < 7000)
        {
            sliceIndex = 14;
        }
    	else if (resId < 8000)
        {
            sliceIndex = 15;
        }
    	else if (resId < 8065)
        {
            sliceIndex = 30;
        }
    	else if (resId < 8129)
        {
            sliceIndex = 31;
        }
    	else if (resId < 8193)
        {
            sliceIndex = 32;
        }
    	else if (resId < 8257)
        {
            sliceIndex = 33;
        }
    	else if (resId < 8321)
        {
            sliceIndex = 34;
        }
    	else if (resId < 8385)
        {
            sliceIndex = 35;
        }
    	else if (resId < 8449)
        {
            sliceIndex = 36;
        }
    	else if (resId < 8513)
        {
            sliceIndex = 37;
        }
    	else if (resId < 8577)
        {
            sliceIndex = 38;
        }
    	else if (resId < 8641)
        {
            sliceIndex = 39;
        }
    	else if (resId < 8705)
        {
            sliceIndex = 40;
        }
    	else if (resId < 8833)
        {
            sliceIndex = 41;
        }
    	else if (resId < 12000)
        {
            sliceIndex = 16;
        }
    	else if (resId < 14000)
        {
            // The 12000 to 13999 range is split at 12117: 12116 uses pack 17 and 12117 uses pack
            // 22.
            sliceIndex = resId >= 12117 ? 22 : 17;
        }
    	else if (resId < 14061)
        {
            sliceIndex = 18;
        }
    	else if (resId < 15000)
        {
            sliceIndex = 49;
        }
    	else if (resId < 16000)
        {
            sliceIndex = 19;
        }
    	else if (resId < 17000)
        {
            sliceIndex = 20;
        }
    	else if (resId < 20000)
        {
            sliceIndex = 21;
        }        
    	else
    	{
    		return null;
    	}
    	// ids 15000..15999 are stored as separate PNG files, not in a pack
    	if (sliceIndex == 19)
        {
            return GameUtil.loadResourceBytes(new StringBuffer().append("/ani/").append(resId).append(".png").toString());
        }
    	return loadFromPack(resId, sliceIndex, "/ani/");
    }

    /**
     * Ids below 1400 map to fixed packs. Ids from 2000 to 3999 and from 30000 to 34998 use one
     * pack per 100 ids, each with a small range moved to a separate pack. All other ids, such as
     * 1400 to 1999, return null.
     */
    public static byte [] loadEffect(int resId)
    {
        int sliceIndex = -1; 	
      
        if (resId < 100)
        {
            sliceIndex = 50;
        }
        else if (resId < 200)
        {
            sliceIndex = 100;
        }
        else if (resId < 300)
        {
            sliceIndex = 101;
        }
        else if (resId < 400)
        {
            sliceIndex = 102;
        }
        else if (resId < 500)
        {
            sliceIndex = 103;
        }
        else if (resId < 600)
        {
            sliceIndex = 104;
        }
        else if (resId < 700)
        {
            sliceIndex = 105;
        }
        else if (resId < 800)
        {
            sliceIndex = 106;
        }
        else if (resId < 1100)
        {
            sliceIndex = 109;           
        }
        else if (resId < 1300)
        {
            sliceIndex = 107;
        }
        else if (resId < 1400)
        {
            sliceIndex = 108;
        }
        else if (resId >= 2000 &&  resId < 4000)
        {
            // For example, 2963 gives 120 + 963/100 = 129, and since it lies in 2963 to 2999 it is
            // moved to pack 130. An id such as 2950 stays in 129.
            sliceIndex = 120 + (resId - 2000) / 100;
            if (sliceIndex == 129 && resId >= 2963 && resId < 3000)
            {
                sliceIndex = 130;
            }
        }
        else if (resId >= 30000 &&  resId < 34999)
        {
            // For example, 30470 gives 150 + 470/100 = 154, and since it lies in 30463 to 30499 it
            // is moved to pack 180.
            sliceIndex = 150 + (resId - 30000) / 100;
            if (sliceIndex == 154 && resId >= 30463 && resId < 30500)
            {
                sliceIndex = 180;
            }
        }
        else
        {
            return null;
        }    	    	  
        return loadFromPack(resId, sliceIndex, "/ani/");
    }

    /**
     * A pack holds an id table, then an offset table, then the data. An entry's bytes run from its
     * offset to the next entry's offset, counted from the point just after the offset table. For
     * example, ids [500, 501] with offsets [0, 120, 300] make id 501 a 180-byte entry at offset
     * 120. An unknown id or any read error returns null.
     */
    private static byte [] loadFromPack(int resId, int sliceIndex, String folder)
    {
    	DataInputStream is = null;
    	try
        {
	    	is = new DataInputStream(GameUtil.openResource(new StringBuffer().append(folder).append(sliceIndex).append(".pd").toString()));
	    	short[] resIds = readIndex(is);
	        int aniIndex = Util.indexOf(resIds, resId);
	        if (aniIndex < 0)
	        {
	            return null;
	        }
	        short [] resOffs = readIndex(is);
	        if (resOffs == null)
	        {
	            return null;
	        }
	        // Offsets are masked to read as unsigned, which allows values up to 65535. The offset
	        // table must hold one more entry than the id table, because the length of the entry at
	        // aniIndex is read from aniIndex+1.
	        int resOffset = resOffs[aniIndex] & 0xFFFF;
	        int resLength = (resOffs[aniIndex + 1] & 0xFFFF) - resOffset;
	        byte [] data = new byte[resLength];
	        // The skip is measured from the current stream position, which is the end of the
	        // offset table, so the offsets are relative to where the data begins.
	        is.skip(resOffset);
	        is.readFully(data);
	        is.close();
	        return data;
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            Util.closeStream(is);
        }
    }
    
    /**
     * Creates an empty cache. It must run again after clears before clearCache or trimCache is
     * used, since both read the cache field directly.
     */
    public static void cinitclone()
    {    
        cache = new Hashtable();
    }

    /**
     * Drops every table and the cache itself. lookupFrame then returns null for the loaded tables,
     * and the cache stays null until cinitclone runs again.
     */
    public static void clears() 
    {       
        frames = null;
        mapIndex = null;
        aniFrames = null;
        aniIndex = null;
        cache = null;
    }


}
