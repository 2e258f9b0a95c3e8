/*
 * Holds two static caches of byte data sent by the server, keyed by Integer id: entryCache holds
 * single arrays and extraCache holds pairs. requestMissing and requestVisible look through quest
 * objects, dialog sprite slots or battle units for ids that have no cached entry. They pass those
 * ids to sendMissingRequest, which also sends the ids already held in extraCache. Replies come in
 * through readPacket (plain) or readCompressed (zipped, entries then extras). Both then call
 * UnitManager.addUnit with 16 and 4, and with 8 once per battle. trim and clears empty the caches.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache
{
    /**
     * Created on first use by readPacket or readEntries; while it is null, get returns null and
     * every id counts as missing.
     */
    private static Hashtable entryCache;
    private static Hashtable extraCache;
    /**
     * readPacket sets 2 and readEntries sets 1; entries in extraCache keep 0.
     */
    public byte state;
    public byte[] data;
    public byte[] extraData;
    
    static {
        Static.regClass(38);
        cinitclone();
    }
    
    /**
     * Once the data held in the two caches reaches 50000 bytes together, both are cleared at once
     * instead of trimmed.
     */
    public static void trim() {
        if (MathUtil.totalSize(ResourceCache.entryCache) + MathUtil.totalSize(ResourceCache.extraCache) >= 50000) {
            if (ResourceCache.entryCache != null) {
                ResourceCache.entryCache.clear();
            }
            if (ResourceCache.extraCache != null) {
                ResourceCache.extraCache.clear();
            }
        }
    }
    
    /**
     * Ids of 4000 and up are the ones this class requests and caches; collectMissing loads lower
     * ids straight through Sprite.load. For example, 3999 gives false and 4000 gives true.
     */
    public static boolean isHighId(final int n) {
        return n >= 4000;
    }
    
    public static ResourceCache get(final int i) {
        if (ResourceCache.entryCache == null) {
            return null;
        }
        return (ResourceCache)ResourceCache.entryCache.get(new Integer(i));
    }
    
    public static ResourceCache getExtra(final int i) {
        if (ResourceCache.extraCache == null) {
            return null;
        }
        return (ResourceCache)ResourceCache.extraCache.get(new Integer(i));
    }
    
    /**
     * b chooses the sendSimple path in sendMissingRequest, and b2 adds a scan of the current
     * dialog's sprite slots. The Hashtable works as a set with key equal to value, so repeated
     * template ids are requested once.
     */
    public static void requestMissing(final boolean b, final boolean b2) {
        boolean b3 = false;
        final Hashtable hashtable = new Hashtable();
        final Quest2[] objects = ActionDispatcher2.getObjects();
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                final Quest2 quest = objects[i];
                if (quest != null) {
                    final int h = quest.getTemplateId();
                    if (quest.canTrigger(h)) {
                        b3 = true;
                        final Integer value = new Integer(h);
                        if (ResourceCache.entryCache == null || ResourceCache.entryCache.get(value) == null) {
                            hashtable.put(value, value);
                        }
                    }
                }
            }
        }
        // When some object can trigger and all of their template ids are already cached, unit 4 is
        // added at once, the same unit readPacket adds after a reply. This check runs before
        // collectMissing adds dialog ids.
        if (hashtable.size() <= 0 && b3) {
            UnitManager.addUnit(4, null);
        }
        if (b2) {
            collectMissing(hashtable);
        }
        if (hashtable.size() <= 0) {
            return;
        }
        sendMissingRequest(hashtable, b);
    }
    
    /**
     * Fills null sprite slots. Low ids load directly. Cached high ids load and have their id slot
     * set to -1. Uncached high ids go into the request set. ids and sprites are parallel arrays,
     * so nothing happens unless both are present and the same length.
     */
    private static final void collectMissing(final Hashtable hashtable) {
        final TileMap currentScreen = ActionDispatcher2.currentDialog;
        if (currentScreen == null) {
            return;
        }
        final Player3 layer = currentScreen.getPlayer();
        if (layer == null) {
            return;
        }
        final short[] ids = layer.ids;
        final Sprite[] animations = layer.sprites;
        if (ids == null || ids.length <= 0) {
            return;
        }
        if (animations == null) {
            return;
        }
        if (animations.length != ids.length) {
            return;
        }
        for (int i = 0; i < ids.length; ++i) {
            final short n = ids[i];
            if (animations[i] == null) {
                if (!isHighId(n)) {
                    animations[i] = Sprite.load(n, false);
                }
                else {
                    final Integer value = new Integer(n);
                    if (ResourceCache.entryCache != null && ResourceCache.entryCache.get(value) != null) {
                        animations[i] = Sprite.load(n, false);
                        ids[i] = -1;
                    }
                    else {
                        hashtable.put(value, value);
                    }
                }
            }
        }
    }
    
    /**
     * Requests data for battle units of type 2 with a high template id whose sprite is missing or
     * has sprite id 1232. Ids already in entryCache are skipped, and the request always goes out
     * through the non-sendSimple path.
     */
    public static void requestVisible() {
        final BattleState battleData = GameCanvas.battleData;
        if (battleData == null) {
            return;
        }
        final Player4[] fighters = battleData.units;
        if (fighters == null) {
            return;
        }
        final Hashtable hashtable = new Hashtable();
        if (fighters != null) {
            for (int i = 0; i < fighters.length; ++i) {
                final Player4 player2 = fighters[i];
                if (player2 != null) {
                    if (player2.getType() == 2) {
                        final int templateId = player2.getTemplateId();
                        if (isHighId(templateId)) {
                            final Sprite animation = player2.sprite;
                            if (animation == null || animation.getSpriteId() == 1232) {
                                final Integer value = new Integer(templateId);
                                if (ResourceCache.entryCache == null || ResourceCache.entryCache.get(value) == null) {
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
     * Values come out in Hashtable enumeration order, not sorted. shortValue narrows each id, so
     * 4000 stays 4000 but a value above 32767 would wrap negative.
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
        if (ResourceCache.extraCache != null) {
            array2 = new short[ResourceCache.extraCache.size()];
            int n2 = 0;
            final Enumeration keys = ResourceCache.extraCache.keys();
            while (keys.hasMoreElements()) {
                array2[n2] = ((Integer)keys.nextElement()).shortValue();
                ++n2;
            }
        }
        // array2 is null when extraCache has never been created.
        final Packet newShortArraysPacket10520 = PacketFactory.newShortListsRequest(array, array2);
        // When b is true, a fixed label is put in PacketFactory.currentUser before the packet goes
        // through sendSimple.
        if (b) {
            PacketFactory.currentUser = "Tải dữ liệu...";
            PacketFactory.sendSimple(newShortArraysPacket10520);
        }
        else {
            PacketFactory.send(newShortArraysPacket10520);
        }
    }
    
    /**
     * The entry count is read unsigned, 0 to 255. Each entry is a short id followed by a byte
     * array, stored with state 2, and it replaces any cached entry with the same id. A count of 0
     * returns before any unit is added.
     */
    public static void readPacket(final Packet packet) {
        final int n = packet.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ResourceCache.entryCache == null) {
            ResourceCache.entryCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short id = packet.readShort();
            final byte[] bytes = packet.readBytes();
            final ResourceCache itemCache = new ResourceCache();
            itemCache.state = 2;
            itemCache.data = bytes;
            ResourceCache.entryCache.put(new Integer(id), itemCache);
        }
        UnitManager.addUnit(16, null);
        UnitManager.addUnit(4, null);
        // Flag 256 on the battle makes unit 8 get added at most once while that flag stays set.
        if (GameCanvas.battle != null) {
            if (!GameCanvas.battle.hasFlag(256)) {
                UnitManager.addUnit(8, null);
                GameCanvas.battle.setFlag(256, true);
            }
        }
    }
    
    /**
     * An empty payload or a failed decompression returns before any unit is added. A parse error
     * partway through is swallowed: whatever was cached before the error stays, and the units are
     * still added.
     */
    public static void readCompressed(final Packet packet) {
        final byte[] compressed = packet.readBytes();
        if (compressed.length <= 0) {
            return;
        }
        byte[] inflated = null;
        try {
            inflated = Zip.decompress(compressed);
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
        UnitManager.addUnit(16, null);
        UnitManager.addUnit(4, null);
        if (GameCanvas.battle != null) {
            if (!GameCanvas.battle.hasFlag(256)) {
                UnitManager.addUnit(8, null);
                GameCanvas.battle.setFlag(256, true);
            }
        }
    }
    
    /**
     * Entries whose byte array comes back null (length 0 or less) are skipped, and stored entries
     * get state 1.
     */
    private static final void readEntries(final DataInputStream dataInputStream) throws IOException {
        final int n = dataInputStream.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ResourceCache.entryCache == null) {
            ResourceCache.entryCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final byte[] read = readBytes(dataInputStream);
            if (read != null) {
                final Integer value = new Integer(short1);
                final ResourceCache itemCache = new ResourceCache();
                itemCache.state = 1;
                itemCache.data = read;
                ResourceCache.entryCache.put(value, itemCache);
            }
        }
    }
    
    /**
     * Each extra is a short id and two length-prefixed arrays, and either array may be null.
     */
    private static final void readExtras(final DataInputStream dataInputStream) throws IOException {
        final int n = dataInputStream.readByte() & 0xFF;
        if (n <= 0) {
            return;
        }
        if (ResourceCache.extraCache == null) {
            ResourceCache.extraCache = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final ResourceCache itemCache = new ResourceCache();
            itemCache.data = readBytes(dataInputStream);
            itemCache.extraData = readBytes(dataInputStream);
            ResourceCache.extraCache.put(new Integer(short1), itemCache);
        }
    }
    
    /**
     * The length prefix is a signed short, so at most 32767 bytes are read. Zero or a negative
     * length gives null. Running out of input throws IOException, which readCompressed catches.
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
    
    /**
     * After this, get and getExtra return null until the next reply recreates the caches.
     */
    public static void clears() {
        ResourceCache.entryCache = null;
        ResourceCache.extraCache = null;
    }
}
