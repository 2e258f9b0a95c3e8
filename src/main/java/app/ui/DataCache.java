/*
 * Keeps two static caches of binary records keyed by integer id, fills them from server packets
 * and asks the server for ids the client still lacks. refresh, collectMissing and requestMissing
 * gather missing ids from quest templates, map icon slots and battle players into a Hashtable, and
 * requestEntries sends them along with the ids already held in the secondary cache. loadRecords
 * and loadCompressed store the replies and then fire update events. trimCaches and clears drop
 * everything.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DataCache {

    /**
     * Ids at or above this value are looked up in the caches; collectMissing builds icons for
     * lower ids directly with Icon.create.
     */
    private static final int PERSISTENT_ID_THRESHOLD = 4000;

    /**
     * Where the entry came from: 0 from the constructor (secondary entries), 1 from
     * loadCompressed, 2 from loadRecords.
     */
    public byte kind;
    /**
     * Created lazily by the first load that carries records. It is null until then and after
     * clears, and every reader here checks for that.
     */
    private static Hashtable primaryCache;
    private static Hashtable secondaryCache;
    public byte data[];
    /**
     * Set only for secondary entries; primary entries leave it null.
     */
    public byte extra[];

    /**
     * Empties both caches outright, not partly, once the combined size reported by Util.dataSize
     * reaches 50000. For example, 30000 plus 25000 gives 55000 and both are cleared, while 30000
     * plus 19000 keeps everything.
     */
    public static void trimCaches() {
        int total = Util.dataSize(primaryCache) + Util.dataSize(secondaryCache);
        if (total < 50000) {
            return;
        }
        if (primaryCache != null) {
            primaryCache.clear();
        }
        if (secondaryCache != null) {
            secondaryCache.clear();
        }
    }

    public static boolean isPersistentId(int id) {
        return id >= PERSISTENT_ID_THRESHOLD;
    }

    public static DataCache getRecord(int key) {
        if (primaryCache == null) {
            return null;
        }
        return (DataCache) primaryCache.get(new Integer(key));
    }

    public static DataCache getSecondary(int key) {
        if (secondaryCache == null) {
            return null;
        }
        return (DataCache) secondaryCache.get(new Integer(key));
    }

    /**
     * Collects account quests whose template needs remote data and is absent from the primary
     * cache. Each id is used as both key and value, so duplicates collapse. When at least one such
     * quest exists and all are cached, event 4 fires at once, before any map slots are added.
     * Nothing is sent when the set ends up empty.
     */
    public static void refresh(boolean showCachePrompt, boolean includeMissing) {
        boolean sawAny = false;
        Hashtable missing = new Hashtable();
        Quest2 quests[] = AccountManager.getEntities();
        if (quests != null) {
            for (int i = 0; i < quests.length; i++) {
                Quest2 quest = quests[i];
                if (quest == null) {
                    continue;
                }
                int id = quest.getTemplateId();
                if (!quest.needsRemoteData(id)) {
                    continue;
                }
                sawAny = true;
                Integer key = new Integer(id);
                if (primaryCache == null || primaryCache.get(key) == null) {
                    missing.put(key, key);
                }
            }
        }
        if (missing.size() <= 0 && sawAny == true) {
            Events.fire(4, null);
        }
        if (includeMissing) {
            collectMissing(missing);
        }
        if (missing.size() <= 0) {
            return;
        }
        requestEntries(missing, showCachePrompt);
    }

    private static final void collectMissing(Hashtable missing) {
        TileMap map = AccountManager.currentWindow;
        if (map == null) {
            return;
        }
        Table table = map.getTable();
        if (table == null) {
            return;
        }
        short ids[] = table.ids;
        Icon icons[] = table.icons;
        if (ids == null || ids.length <= 0) {
            return;
        }
        if (icons == null) {
            return;
        }
        // The two arrays are parallel by index, so a length mismatch skips the whole pass.
        if (icons.length != ids.length) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            short id = ids[i];
            // Slots that already hold an icon are left alone, so repeated calls only touch empty
            // ones.
            if (icons[i] != null) {
                continue;
            }
            if (!isPersistentId(id)) {
                icons[i] = Icon.create(id);
                continue;
            }
            Integer key = new Integer(id);
            if (primaryCache != null && primaryCache.get(key) != null) {
                icons[i] = Icon.createFromData(id, false);
                // Marks the slot as built from cached data, so its id no longer names a pending
                // entry.
                ids[i] = -1;
                continue;
            }
            // Persistent and not yet cached: request it. The slot stays empty until a later pass
            // runs after the reply.
            missing.put(key, key);
        }
    }

    /**
     * Asks for records of battle players of type 2 whose persistent template id is uncached and
     * whose portrait is absent or still has id 1232. No prompt is shown.
     */
    public static void requestMissing() {
        BitFlags view = MainCanvas.battleData;
        if (view == null) {
            return;
        }
        Player2 players[] = view.players;
        if (players == null) {
            return;
        }
        Hashtable missing = new Hashtable();
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                Player2 player = players[i];
                if (player == null) {
                    continue;
                }
                if (player.getType() != 2) {
                    continue;
                }
                int id = player.getTemplateId();
                if (!isPersistentId(id)) {
                    continue;
                }
                Icon portrait = player.portrait;
                if (portrait != null && portrait.getId() != 1232) {
                    continue;
                }
                Integer key = new Integer(id);
                if (primaryCache == null || primaryCache.get(key) == null) {
                    missing.put(key, key);
                }
            }
        }
        if (missing.size() <= 0) {
            return;
        }
        requestEntries(missing, false);
    }

    private static final void requestEntries(Hashtable missing, boolean showCachePrompt) {
        short wantIds[] = new short[missing.size()];
        int idx = 0;
        // Keys and values of the set are the same Integer, so reading elements gives the ids;
        // shortValue keeps the low 16 bits.
        for (Enumeration ids = missing.elements(); ids.hasMoreElements(); idx++) {
            wantIds[idx] = ((Integer) ids.nextElement()).shortValue();
        }
        short cachedIds[] = null;
        // cachedIds stays null when the secondary cache was never created, and is passed on that
        // way.
        if (secondaryCache != null) {
            cachedIds = new short[secondaryCache.size()];
            int cached = 0;
            for (Enumeration cachedEnum = secondaryCache.keys(); cachedEnum.hasMoreElements();
                    cached++) {
                cachedIds[cached] = ((Integer) cachedEnum.nextElement()).shortValue();
            }

        }
        Packet request = PacketFactory.buildDataRequest(wantIds, cachedIds);
        // With the prompt, a hint text is set on PacketFactory before sendWithTimeout. Otherwise
        // sendAndWait is used and the hint is left as it is.
        if (showCachePrompt) {
            PacketFactory.hint = "T\u1EA3i d\u1EEF li\u1EC7u...";
            PacketFactory.sendWithTimeout(request);
            return;
        }
        PacketFactory.sendAndWait(request);
    }

    public static void loadRecords(Packet request) {
        // The count is read as unsigned, 0 to 255. Zero returns before the cache is created and
        // before any event fires.
        int count = request.readByte() & 0xff;
        if (count <= 0) {
            return;
        }
        if (primaryCache == null) {
            primaryCache = new Hashtable();
        }
        for (int i = 0; i < count; i++) {
            int id = request.readShort();
            byte buf[] = request.readBytes();
            DataCache entry = new DataCache();
            entry.kind = 2;
            entry.data = buf;
            // A later record with the same id replaces the earlier one.
            primaryCache.put(new Integer(id), entry);
        }
        Events.fire(16, null);
        Events.fire(4, null);
        // Event 8 fires once per battle screen: flag 256 is set after firing, so later loads skip
        // it while the flag stays set.
        if (MainCanvas.battleScreen != null && MainCanvas.battleScreen.hasFlag(256) == false) {
            Events.fire(8, null);
            MainCanvas.battleScreen.setFlag(256, true);
        }
    }

    public static void loadCompressed(Packet request) {
        byte compressed[] = request.readBytes();
        // An empty payload or an inflate failure returns without touching the caches or firing
        // events.
        if (compressed.length <= 0) {
            return;
        }
        byte raw[] = null;
        try {
            raw = Zip.inflate(compressed);
        } catch (Exception exception) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bais);
        // Primary records come before secondary ones in the inflated stream, so these calls must
        // stay in this order. A read error is swallowed: records stored before it remain, and the
        // events below still fire.
        try {
            readPrimary(dis);
            readSecondary(dis);
        } catch (Exception exception1) {

        } finally {
            Util.closeQuietly(bais);
            Util.closeQuietly(dis);
        }
        Events.fire(16, null);
        Events.fire(4, null);
        if (MainCanvas.battleScreen != null && MainCanvas.battleScreen.hasFlag(256) == false) {
            Events.fire(8, null);
            MainCanvas.battleScreen.setFlag(256, true);
        }
    }

    private static final void readPrimary(DataInputStream dis) throws IOException {
        int count = dis.readByte() & 0xff;
        if (count <= 0) {
            return;
        }
        if (primaryCache == null) {
            primaryCache = new Hashtable();
        }
        for (int i = 0; i < count; i++) {
            short id = dis.readShort();
            byte buf[] = readBytes(dis);
            // Records with a non-positive length are skipped, not stored.
            if (buf == null) {
                continue;
            }
            Integer key = new Integer(id);
            DataCache entry = new DataCache();
            entry.kind = 1;
            entry.data = buf;
            primaryCache.put(key, entry);
        }
    }

    private static final void readSecondary(DataInputStream dis) throws IOException {
        int count = dis.readByte() & 0xff;
        if (count <= 0) {
            return;
        }
        if (secondaryCache == null) {
            secondaryCache = new Hashtable();
        }
        for (int i = 0; i < count; i++) {
            short id = dis.readShort();
            DataCache entry = new DataCache();
            // Unlike the primary reader, this stores null arrays, so callers of getSecondary may
            // see null data or extra.
            entry.data = readBytes(dis);
            entry.extra = readBytes(dis);
            Integer key = new Integer(id);
            secondaryCache.put(key, entry);
        }
    }

    private static final byte[] readBytes(DataInputStream is)
            throws IOException {
        // The length is a signed 16-bit prefix, so at most 32767 bytes; zero or negative gives
        // null rather than an empty array.
        short size = is.readShort();
        if (size <= 0) {
            return null;
        }
        byte buf[] = new byte[size];
        for (int i = 0; i < size; i++) {
            buf[i] = is.readByte();
        }
        return buf;
    }

    public DataCache() {
        kind = 0;
    }

    static {
        Static.regClass(0x26);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Drops both caches. Lookups then return null, and the next load creates new tables.
     */
    public static void clears() {
        primaryCache = null;
        secondaryCache = null;
    }
}
