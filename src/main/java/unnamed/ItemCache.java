package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Global caches of downloaded data by id: entryCache holds main data, extraCache holds pairs of
 * data blocks.
 */
public final class ItemCache
{
    private static Hashtable entryCache;
    private static Hashtable extraCache;
    public byte state;
    public byte[] data;
    public byte[] extraData;
    
    static {
        Static.regClass(38);
        cinitclone();
    }
    
    /**
     * Once the two caches hold 50000 or more entries together, both are cleared at once instead of
     * trimmed.
     */
    public static void trimCache() {
        if (MathUtil.sizeOf(ItemCache.entryCache) + MathUtil.sizeOf(ItemCache.extraCache) >= 50000) {
            if (ItemCache.entryCache != null) {
                ItemCache.entryCache.clear();
            }
            if (ItemCache.extraCache != null) {
                ItemCache.extraCache.clear();
            }
        }
    }
    
    /**
     * Ids of 4000 and up come from downloaded data, not built-in resources.
     */
    public static boolean isHighId(final int n) {
        return n >= 4000;
    }
    
    public static ItemCache getEntry(final int i) {
        if (ItemCache.entryCache == null) {
            return null;
        }
        return (ItemCache)ItemCache.entryCache.get(new Integer(i));
    }
    
    public static ItemCache getExtra(final int i) {
        if (ItemCache.extraCache == null) {
            return null;
        }
        return (ItemCache)ItemCache.extraCache.get(new Integer(i));
    }
    
    /**
     * Collects acceptable quest template ids with no cached entry, and with b2 also missing layer
     * animations, then requests them. b makes the request blocking. Event 4 is posted when quests
     * exist but none are missing.
     */
    public static void requestMissing(final boolean b, final boolean b2) {
        boolean b3 = false;
        final Hashtable hashtable = new Hashtable();
        final Quest2[] objects = AccountManager.getObjects();
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                final Quest2 quest = objects[i];
                if (quest != null) {
                    final int h = quest.getTemplateId();
                    if (quest.canAccept(h)) {
                        b3 = true;
                        final Integer value = new Integer(h);
                        if (ItemCache.entryCache == null || ItemCache.entryCache.get(value) == null) {
                            hashtable.put(value, value);
                        }
                    }
                }
            }
        }
        if (hashtable.size() <= 0 && b3) {
            Dispatcher.post(4, null);
        }
        if (b2) {
            collectMissing(hashtable);
        }
        if (hashtable.size() <= 0) {
            return;
        }
        sendMissingRequest(hashtable, b);
    }
    
    private static final void collectMissing(final Hashtable hashtable) {
        final TileMap currentScreen = AccountManager.currentScreen;
        if (currentScreen == null) {
            return;
        }
        final PlayerLayer layer = currentScreen.getPlayerLayer();
        if (layer == null) {
            return;
        }
        final short[] ids = layer.pendingIds;
        final Animation[] animations = layer.animations;
        if (ids == null || ids.length <= 0) {
            return;
        }
        if (animations == null) {
            return;
        }
        // Parallel arrays must match in length; otherwise nothing is filled in.
        if (animations.length != ids.length) {
            return;
        }
        for (int i = 0; i < ids.length; ++i) {
            final short n = ids[i];
            if (animations[i] == null) {
                if (!isHighId(n)) {
                    animations[i] = Animation.fromResource(n);
                }
                else {
                    final Integer value = new Integer(n);
                    if (ItemCache.entryCache != null && ItemCache.entryCache.get(value) != null) {
                        animations[i] = Animation.fromCache(n, false);
                        // -1 marks the slot as loaded.
                        ids[i] = -1;
                    }
                    else {
                        hashtable.put(value, value);
                    }
                }
            }
        }
    }
    
    public static void requestMissingItems() {
        final Battle battleData = GameCanvas.battleData;
        if (battleData == null) {
            return;
        }
        final Player2[] fighters = battleData.fighters;
        if (fighters == null) {
            return;
        }
        final Hashtable hashtable = new Hashtable();
        if (fighters != null) {
            for (int i = 0; i < fighters.length; ++i) {
                final Player2 player2 = fighters[i];
                if (player2 != null) {
                    if (player2.getType() == 2) {
                        final int templateId = player2.getTemplateId();
                        if (isHighId(templateId)) {
                            final Animation animation = player2.animation;
                            // Resource 1232 is treated as a placeholder animation that still needs
                            // real data.
                            if (animation == null || animation.getResourceId() == 1232) {
                                final Integer value = new Integer(templateId);
                                if (ItemCache.entryCache == null || ItemCache.entryCache.get(value) == null) {
                                    hashtable.put(value, value);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (hashtable.size() <= 0) {
            return;
        }
        sendMissingRequest(hashtable, false);
    }
    
    /**
     * Ids are sent as shorts, so values above 32767 would wrap.
     */
    private static final void sendMissingRequest(final Hashtable hashtable, final boolean b) {
        final short[] array = new short[hashtable.size()];
        int n = 0;
        final Enumeration elements = hashtable.elements();
        while (elements.hasMoreElements()) {
            array[n] = ((Integer)elements.nextElement()).shortValue();
            ++n;
        }
        // Ids already held in the extra cache are sent so the server can skip them
        short[] array2 = null;
        if (ItemCache.extraCache != null) {
            array2 = new short[ItemCache.extraCache.size()];
            int n2 = 0;
            final Enumeration keys = ItemCache.extraCache.keys();
            while (keys.hasMoreElements()) {
                array2[n2] = ((Integer)keys.nextElement()).shortValue();
                ++n2;
            }
        }
        final Packet newShortArraysPacket10520 = PacketBuilder.newShortArraysPacket10520(array, array2);
        if (b) {
            PacketBuilder.label = "Tải dữ liệu...";
            PacketBuilder.sendAndWait(newShortArraysPacket10520);
        }
        else {
            PacketBuilder.sendRequest(newShortArraysPacket10520);
        }
    }
    
    /**
     * Count is read unsigned, 0 to 255. Entries from this packet get state 2; repeated ids replace
     * older data.
     */
    public static void readPacket(final Packet packet) {
        final int n = packet.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ItemCache.entryCache == null) {
            ItemCache.entryCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short id = packet.readShort();
            final byte[] bytes = packet.readBytes();
            final ItemCache itemCache = new ItemCache();
            itemCache.state = 2;
            itemCache.data = bytes;
            ItemCache.entryCache.put(new Integer(id), itemCache);
        }
        Dispatcher.post(16, null);
        Dispatcher.post(4, null);
        // Event 8 is posted only once per battle; flag 256 records that it was sent.
        if (GameCanvas.battle != null) {
            if (!GameCanvas.battle.hasFlag(256)) {
                Dispatcher.post(8, null);
                GameCanvas.battle.setFlag(256, true);
            }
        }
    }
    
    /**
     * A decompression failure drops the whole packet with no events. A read error partway keeps
     * the entries already stored and still posts the events.
     */
    public static void readCompressed(final Packet packet) {
        final byte[] compressed = packet.readBytes();
        if (compressed.length <= 0) {
            return;
        }
        byte[] inflated = null;
        try {
            inflated = Decompressor.decompress(compressed);
        }
        catch (Exception ex) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inflated);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            readEntries(dataInputStream);
            readExtras(dataInputStream);
        }
        catch (Exception ex2) {}
        finally {
            MathUtil.closeQuietly(byteArrayInputStream);
            MathUtil.closeQuietly(dataInputStream);
        }
        Dispatcher.post(16, null);
        Dispatcher.post(4, null);
        if (GameCanvas.battle != null) {
            if (!GameCanvas.battle.hasFlag(256)) {
                Dispatcher.post(8, null);
                GameCanvas.battle.setFlag(256, true);
            }
        }
    }
    
    /**
     * Stored with state 1, unlike the state 2 used by readPacket. Empty blocks are skipped.
     */
    private static final void readEntries(final DataInputStream dataInputStream) throws IOException {
        final int n = dataInputStream.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ItemCache.entryCache == null) {
            ItemCache.entryCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final byte[] read = readBytes(dataInputStream);
            if (read != null) {
                final Integer value = new Integer(short1);
                final ItemCache itemCache = new ItemCache();
                itemCache.state = 1;
                itemCache.data = read;
                ItemCache.entryCache.put(value, itemCache);
            }
        }
    }
    
    private static final void readExtras(final DataInputStream dataInputStream) throws IOException {
        final int n = dataInputStream.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ItemCache.extraCache == null) {
            ItemCache.extraCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final ItemCache itemCache = new ItemCache();
            // Either block may be null when its length is 0 or less.
            itemCache.data = readBytes(dataInputStream);
            itemCache.extraData = readBytes(dataInputStream);
            ItemCache.extraCache.put(new Integer(short1), itemCache);
        }
    }
    
    /**
     * The length is a signed short; 0 or less gives null, so at most 32767 bytes.
     */
    private static final byte[] readBytes(final DataInputStream dataInputStream) throws IOException {
        final short short1 = dataInputStream.readShort();
        if (short1 <= 0) {
            return null;
        }
        final byte[] array = new byte[short1];
        for (int i = 0; i < short1; ++i) {
            array[i] = dataInputStream.readByte();
        }
        return array;
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        ItemCache.entryCache = null;
        ItemCache.extraCache = null;
    }
}
