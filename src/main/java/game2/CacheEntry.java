/*
 * Keeps two static tables of downloaded byte data keyed by short id: a primary table of single
 * arrays and a secondary table of data-plus-extra pairs. The request methods gather ids of 4000 or
 * more that the primary table lacks. They look at NPCs, at the current dialog's player icons and
 * at battle players, and sendRequest sends those ids along with every id already in the secondary
 * table. Replies arrive through loadPacket (primary only, uncompressed) or loadCompressed (a
 * primary section, then a secondary section). After a load with data, both post the same
 * dispatcher events. trimCaches empties both tables once their estimated size reaches 50000, and
 * clears drops them so the next load recreates them.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class CacheEntry {
    /**
     * Set to 2 by loadPacket and to 1 by readPrimary; readSecondary leaves it at 0.
     */
    public byte kind;
    public byte[] data;
    /**
     * Filled only for secondary-table entries.
     */
    public byte[] extra;

    /**
     * Created lazily by loadPacket or readPrimary and null until then, so every reader checks for
     * null first.
     */
    private static Hashtable primaryCache = null;
    private static Hashtable secondaryCache = null;

    /**
     * Eviction is all-or-nothing: when the two estimates add up to 50000 or more, both tables are
     * emptied rather than trimmed, and they stay allocated.
     */
    public static void trimCaches() {
        int first = StringUtil.estimateSize(primaryCache);
        int second = StringUtil.estimateSize(secondaryCache);
        int total = first + second;

        if (total >= 50000) {
            if (primaryCache != null) {
                primaryCache.clear();
            }
            if (secondaryCache != null) {
                secondaryCache.clear();
            }
        }
    }

    /**
     * Ids below 4000 get local icons (see collectMissing), so only ids from 4000 up pass through
     * this cache.
     */
    public static boolean isHighId(int id) {
        return id >= 4000;
    }

    public static CacheEntry getPrimary(int id) {
        return primaryCache == null ? null : (CacheEntry) primaryCache.get(new Integer(id));
    }

    public static CacheEntry getSecondary(int id) {
        return secondaryCache == null ? null : (CacheEntry) secondaryCache.get(new Integer(id));
    }

    /**
     * missingCount only acts as a flag. It becomes 1 once any NPC needs a download, even when that
     * id is already cached.
     */
    public static void requestMissing(boolean force, boolean notify) {
        int missingCount = 0;

        Hashtable missingByLeader = new Hashtable();
        QuestNpc[] npcs = AccountManager.getObjects();

        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                QuestNpc npc = npcs[i];
                if (npc == null) {
                    continue;
                }

                int leaderId = npc.getImageId();
                if (npc.needsDownload(leaderId)) {
                    missingCount = 1;
                    Integer key = new Integer(leaderId);
                    // An id already in the primary table is not requested again, but it still
                    // counts toward the flag.
                    if (primaryCache != null && primaryCache.get(key) != null) {
                        continue;
                    }
                    missingByLeader.put(key, key);
                }
            }
        }

        // If everything needed is already cached, nothing will be requested, so event 4 is posted
        // here instead of after a reply.
        if (missingByLeader.size() <= 0 && missingCount == 1) {
            Dispatcher.post(4, null);
        }

        // Icon ids from the current dialog go into the same table, so one packet covers both
        // sources.
        if (notify) {
            collectMissing(missingByLeader);
        }

        if (missingByLeader.size() <= 0) {
            return;
        }

        // force picks the blocking send with a hint text in sendRequest.
        sendRequest(missingByLeader, force);
    }

    /**
     * Runs only when both arrays exist, are non-empty and have equal length, and it touches empty
     * icon slots only. A low id gets a local icon. A high id already in the primary table gets a
     * cached icon and its id is set to -1. Any other high id is added to the table to be
     * requested.
     */
    private static final void collectMissing(Hashtable table) {
        TileMap map = AccountManager.currentDialog;
        if (map == null) {
            return;
        }
        PlayerObject obj = map.getPlayerObject();
        if (obj == null) {
            return;
        }
        short[] ids = obj.iconIds;
        Icon[] icons = obj.icons;
        if (ids != null && ids.length > 0 && icons != null && icons.length == ids.length) {
            for (int i = 0; i < ids.length; i++) {
                short id = ids[i];
                if (icons[i] == null) {
                    if (!isHighId(id)) {
                        icons[i] = Icon.createLocal(id);
                    } else {
                        Integer key = new Integer(id);
                        if (primaryCache == null || primaryCache.get(key) == null) {
                            table.put(key, key);
                        } else {
                            icons[i] = Icon.createCached(id, false);
                            ids[i] = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Considers only players whose type is 2 and whose id is 4000 or more. An id is requested when
     * the player has no icon or its icon's resource id is 1232, and the primary table lacks it.
     * The send is never blocking.
     */
    public static void requestVisibleItems() {
        Layout layer = MainCanvas.battleData;
        if (layer == null) {
            return;
        }
        Player2[] players = layer.players;
        if (players == null) {
            return;
        }
        Hashtable table = new Hashtable();
        for (int i = 0; i < players.length; i++) {
            Player2 player = players[i];
            if (player == null) {
                continue;
            }
            if (player.getType() != 2) {
                continue;
            }
            int drawId = player.getImageId();
            if (!isHighId(drawId)) {
                continue;
            }
            Icon image = player.icon;
            if (image == null || image.getResourceId() == 1232) {
                Integer key = new Integer(drawId);
                if (primaryCache == null || primaryCache.get(key) == null) {
                    table.put(key, key);
                }
            }
        }
        if (table.size() <= 0) {
            return;
        }
        sendRequest(table, false);
    }

    /**
     * Reads the table's values, which equal their keys, in Hashtable enumeration order rather than
     * insertion order. Each id is narrowed to short, so an id above 32767 wraps.
     */
    private static final void sendRequest(Hashtable table, boolean force) {
        Enumeration enu = null;
        short[] ids = new short[table.size()];
        int index = 0;
        enu = table.elements();
        while (enu.hasMoreElements()) {
            ids[index] = (short) ((Integer) enu.nextElement()).intValue();
            ++index;
        }
        // Stays null when no secondary table exists, and the factory receives that null.
        short[] cacheIds = null;
        if (secondaryCache != null) {
            cacheIds = new short[secondaryCache.size()];
            index = 0;
            enu = secondaryCache.keys();
            while (enu.hasMoreElements()) {
                cacheIds[index] = (short) ((Integer) enu.nextElement()).intValue();
                ++index;
            }
        }
        Packet pkt = PacketFactory.shortArrayPacket(ids, cacheIds);
        // force blocks until a reply, with a hint text; otherwise the packet is sent without
        // waiting.
        if (force) {
            PacketFactory.hintText = "Tải dữ liệu...";
            PacketFactory.sendAndWait(pkt);
        } else {
            PacketFactory.sendPacket(pkt);
        }
    }

    /**
     * The count is an unsigned byte (0 to 255). Each entry is a short id followed by a byte array,
     * stored with kind 2 and replacing any entry with the same id. A count of 0 returns before any
     * event is posted.
     */
    public static void loadPacket(Packet pkt) {
        int count = pkt.readByte() & 255;
        if (count <= 0) {
            return;
        }
        if (primaryCache == null) {
            primaryCache = new Hashtable();
        }
        for (int i = 0; i < count; ++i) {
            short idx = pkt.readShort();
            byte[] data = pkt.readBytes();
            CacheEntry entry = new CacheEntry();
            entry.kind = 2;
            entry.data = data;
            primaryCache.put(new Integer(idx), entry);
        }
        Dispatcher.post(16, null);
        Dispatcher.post(4, null);
        // Event 8 is posted, and the battle's state bit 256 set, only while that bit is clear, so
        // it fires once until the bit is reset elsewhere.
        if (MainCanvas.battle != null && !MainCanvas.battle.hasState(256)) {
            Dispatcher.post(8, null);
            MainCanvas.battle.setState(256, true);
        }
    }

    /**
     * A decompression failure returns without posting events. A read error partway through is
     * swallowed: entries stored so far are kept and the events are still posted.
     */
    public static void loadCompressed(Packet pkt) {
        byte[] buf = pkt.readBytes();
        if (buf.length <= 0) {
            return;
        }
        byte[] out = null;
        try {
            out = Decompressor.decompress(buf);
        } catch (Exception ex) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(out);
        DataInputStream stream = new DataInputStream(bais);
        try {
            // The order is required, because the stream holds the primary section before the
            // secondary one.
            readPrimary(stream);
            readSecondary(stream);
        } catch (Exception ex) {
        } finally {
            StringUtil.closeQuietly(bais);
            StringUtil.closeQuietly(stream);
        }
        Dispatcher.post(16, null);
        Dispatcher.post(4, null);
        if (MainCanvas.battle != null && !MainCanvas.battle.hasState(256)) {
            Dispatcher.post(8, null);
            MainCanvas.battle.setState(256, true);
        }
    }

    /**
     * An entry whose length is 0 or negative is skipped, but its id and length are still consumed,
     * so later entries stay aligned.
     */
    private static final void readPrimary(DataInputStream stream) throws IOException {
        int count = stream.readByte() & 255;
        if (count <= 0) {
            return;
        }
        if (primaryCache == null) {
            primaryCache = new Hashtable();
        }
        for (int i = 0; i < count; ++i) {
            short idx = stream.readShort();
            byte[] data = readBytes(stream);
            if (data == null) {
                continue;
            }
            Integer key = new Integer(idx);
            CacheEntry entry = new CacheEntry();
            entry.kind = 1;
            entry.data = data;
            primaryCache.put(key, entry);
        }
    }

    /**
     * Unlike readPrimary, entries are stored even when data or aux came back null, and kind is
     * left at 0.
     */
    private static final void readSecondary(DataInputStream stream) throws IOException {
        int count = stream.readByte() & 255;
        if (count <= 0) {
            return;
        }
        if (secondaryCache == null) {
            secondaryCache = new Hashtable();
        }
        for (int i = 0; i < count; ++i) {
            short idx = stream.readShort();
            byte[] data = readBytes(stream);
            byte[] aux = readBytes(stream);
            CacheEntry entry = new CacheEntry();
            entry.data = data;
            entry.extra = aux;
            Integer key = new Integer(idx);
            secondaryCache.put(key, entry);
        }
    }

    /**
     * The length is a signed short, so at most 32767 bytes. A length of 0 or less returns null
     * after consuming only the 2 length bytes.
     */
    private static final byte[] readBytes(DataInputStream stream) throws IOException {
        short len = stream.readShort();
        if (len <= 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; ++i) {
            bytes[i] = stream.readByte();
        }
        return bytes;
    }

    public static void cinitclone() {
    }

    /**
     * Until a later load recreates the tables, getPrimary and getSecondary return null.
     */
    public static void clears() {
        primaryCache = null;
        secondaryCache = null;
    }

    static {
        Static.regClass(38);
        cinitclone();
    }
}
