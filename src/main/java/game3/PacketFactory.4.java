package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Reads incoming packets and builds outgoing ones.
public final class PacketFactory {

    public static String hostName;
    public static byte defaultBatch;
    public static byte flagC;
    public static byte stateActive;
    public static byte bonusLevel;
    private static byte flagQ;
    private static byte errorCode;
    public static boolean ready;
    private static byte mode;
    public static String currentUser;
    public static int currentId;
    private static Packet currentPacket;
    public static long serverTime;
    private static byte failCount;
    private static String cachedKey;
    public static Display2 connection;
    private static long startTime;
    private static Vector batchQueue;
    private static boolean active;

    public static void processPacket(Packet p) {
        Player4 obj;
        if ((obj = GameWorld.player) == null) {
            return;
        }
        int sceneId;
        // The first int is the scene id; ids in the 30000 range carry a separate short map id
        // right after it, so the extra read must stay conditional or every later field shifts.
        int mapId = sceneId = p.readInt();
        if (GameData.isIdRange30000(sceneId)) {
            mapId = p.readShort();
        }
        GameWorld.currentMapId = (short) mapId;
        obj.setCellPosition(p.readByte(), p.readByte());
        int flags;
        // Bit 2 (the room block) marks this packet as a full reload; the map block below then adds
        // effect 16 instead of 15.
        int reason = ((flags = p.readInt()) & 2) != 0 ? 1 : 0;
        // every set bit of the flags announces one block of data that follows
        for (int cnt = 0; cnt < 32; cnt++) {
            int mask;
            if ((mask = flags & 1 << cnt) != 0) {
                switch (mask) {
                    case 2:
                        readRoom(p, obj);
                        break;

                    case 4:
                        obj.extraData = p.readBytes();
                        break;

                    case 8:
                        if (obj != null) {
                            // The layer array is replaced with a fresh ten-slot array before the
                            // new layers are added, so layers from an earlier packet never
                            // survive.
                            obj.layers = new Layer[10];
                            byte count = p.readByte();
                            for (int i = 0; i < count; i++) {
                                obj.addLayer(Layer.fromBytes(p.readBytes()));
                            }
                        }
                        break;

                    case 16: {
                        Vector list = readItemList(p);
                        Inventory inv;
                        // An existing inventory is cleared and refilled rather than replaced, so
                        // anything holding a reference to it sees the new items.
                        if ((inv = obj.inventory) == null) {
                            obj.inventory = inv = new Inventory(obj);
                        }
                        else {
                            inv.clear();
                        }
                        inv.setItems(list);
                        GameWorld.updateBuffLevel();
                        break;
                    }

                    case 32:
                        obj.skills = readPlayerList(p, true);
                        break;

                    case 64: {
                        // A unit list for a different scene first resets the scene, so units from
                        // the old scene are not matched against the new ones.
                        if (GameWorld.getSceneId() != sceneId) {
                            GameWorld.resetScene();
                        }
                        short cnt2;
                        // A count of zero yields an empty unit table; a negative short would fail
                        // when the array is created.
                        MapObject avt[] = new MapObject[cnt2 = p.readShort()];
                        for (short cnt3 = 0; cnt3 < cnt2; cnt3++) {
                            avt[cnt3] = readUnit(p, new MapObject((byte) 3));
                        }
                        Hashtable units = new Hashtable();
                        for (int i = 0; i < avt.length; i++) {
                            MapObject unit;
                            if ((unit = avt[i]) != null) {
                                MapObject old;
                                // Units already known by object id hand over their loaded sprite,
                                // and their pet sprite when the pet template id matches, so only
                                // units whose sprites are still missing are requested again.
                                if ((old = GameWorld.getSession(unit.getObjectId())) != null) {
                                    // reuse what the known unit has already loaded
                                    unit.setSprite(old.getSprite());
                                    Sprite petSprite;
                                    if (old.getPet() != null && unit.getPet() != null
                                            && (petSprite = old.getPet().getSprite()) != null
                                            && old.getPet().getTemplateId() == unit.getPet().getTemplateId()) {
                                        unit.getPet().setSprite(petSprite);
                                        unit.getPet().refreshSprite();
                                    }
                                }
                                units.put(new Integer(unit.getObjectId()), unit);
                            }
                        }
                        // The new table replaces the old one whole; units absent from this packet
                        // are dropped.
                        GameWorld.units = units;
                        // Sprite requests are made only after the table is installed, so a reply
                        // can find the unit by its id.
                        for (int i = 0; i < avt.length; i++) {
                            MapObject unit;
                            if ((unit = avt[i]) != null) {
                                if (unit.getPet() != null && unit.getPet().getSprite() == null) {
                                    UnitManager.requestData(64, unit);
                                }
                                if (unit.getSprite() == null) {
                                    UnitManager.requestData(32, unit);
                                }
                            }
                        }
                        obj.onUnitsLoaded();
                        // Links refer to units by id, so they are read only after the unit table
                        // above has been replaced.
                        readLinks(p);
                        int mountId;
                        // When mounted, the vehicle is the mount unit; it is refreshed directly if
                        // it is the player itself, otherwise its data is requested again. Either
                        // way the player's own vehicle check below is skipped.
                        if ((mountId = obj.getMountId()) > 0) {
                            MapObject o;
                            if ((o = GameWorld.getSession(mountId)) != null && o.isVehicle()) {
                                if (o.getObjectId() == GameWorld.getPlayerId()) {
                                    o.refreshSpriteState();
                                    break;
                                }
                                UnitManager.requestData(32, o);
                            }
                            break;
                        }
                        if (obj.isVehicle()) {
                            obj.refreshSpriteState();
                        }
                        break;
                    }

                    case 256:
                    case 512: {
                        // Field order is block bytes, name, welcome text, then the map mode byte;
                        // all four are read even when the block yields no map.
                        TileMap map = loadBlock(p.readBytes(), p.readString(), p.readString(), sceneId);
                        MapMode.apply(p.readByte());
                        // Tiles from the previous map are merged into the new one before it
                        // replaces the current map; a null result still replaces it.
                        if (map != null) {
                            map.mergeTilesFrom(GameWorld.tileMap);
                        }

                        GameWorld.tileMap = map;
                        if (reason == 1) {
                            GameWorld.addEffect(16);
                        }
                        else {
                            GameWorld.addEffect(15);
                        }
                        break;
                    }

                    case 1024: {
                        byte data[] = p.readBytes();
                        try {
                            // An empty block is passed on undecompressed, and a failed
                            // decompression passes null to the parser.
                            if (data.length > 0) {
                                data = Zip.decompress(data);
                            }
                        }
                        catch (Exception ex) {
                            data = null;
                        }
                        Quest2 objects[];
                        GameWorld.setObjects(objects = Quest2.parse(data));
                        GameWorld.refreshObjects();
                        ResourceCache.requestMissing(false, true);
                        break;
                    }

                    case 2048:
                        readEntries(p);
                        break;

                    case 4096:
                        // Relations follow only when at least one object was read; with a count of
                        // zero the relation block is absent from the stream.
                        if (readObjects(p)) {
                            readRelations(p);
                        }
                        break;

                    case 8192:
                        readResources(p);
                        break;

                    case 16384: {
                        String name = p.readString();
                        TileMap map;
                        if ((map = GameWorld.tileMap) != null && name != null) {
                            map.name = name;
                        }

                        // This block and the next both send Y before X.
                        GameWorld.spawnY = p.readInt();
                        GameWorld.spawnX = p.readInt();
                        break;
                    }

                    case 32768: {
                        GameWorld.entranceId = p.readInt();
                        String name = p.readString();
                        GameWorld.spawnY = p.readInt();
                        GameWorld.spawnX = p.readInt();
                        GameWorld.spawnDirection = p.readByte();
                        GameWorld.spawnState = p.readByte();
                        TileMap map;
                        if ((map = GameWorld.tileMap) != null && name != null) {
                            map.name = name;
                        }
                        break;
                    }

                    case 65536:
                        Util.unusedText = p.readString();
                        Util.setPendingMessage("Th\u00f4ng b\u00e1o game", Util.unusedText);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Returns an empty map carrying the index and name when no block bytes are sent, and null when
     * parsing fails. If decompression fails, the raw bytes are parsed as they are.
     */
    private static final TileMap loadBlock(byte data[], String name, String welcomeText, int mapIndex) {
        TileMap map;
        TextTables.setWelcomeText(welcomeText);
        if (data != null && data.length > 0) {
            try {
                data = Zip.decompress(data);
            }
            catch (Exception e) {
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                if ((map = TileMap.load(dis)) != null) {
                    map.setMapIndex(mapIndex);
                    map.name = name;
                }
            }
            catch (Exception e) {
                map = null;
            }
            finally {
                // Both streams are closed whether parsing succeeded or threw.
                MathUtil.closeQuietly(bais);
                MathUtil.closeQuietly(dis);
            }
        } else {
            map = new TileMap();
            map.setMapIndex(mapIndex);
            map.name = name;
        }
        return map;
    }

    /**
     * The count byte is read unsigned, so up to 255 entries; keys are unsigned shorts. Empty
     * payloads are skipped and not cached.
     */
    private static final void readResources(Packet packet) {
        int count = packet.readByte() & 0xFF;
        int bytesRead = 0;
        for (int i = 0; i < count; ++i) {
            int key = packet.readShort() & 0xFFFF;
            byte[] payload = null;
            if ((payload = packet.readBytes()).length > 0) {
                bytesRead += payload.length;
                ResourceLoader.blobCache.put(new Integer(key), payload);
            }
        }
        // Once a single packet caches 28000 bytes or more while active is set, a one-time notice
        // is queued and active is cleared, so it is not shown again.
        if (active && bytesRead >= 28000) {
            active = false;

            Util.setPendingMessage((String)null, "Nh\u1ea3y h\u00ecnh t\u1ea3i t\u00e0i nguy\u00ean qu\u00e1 l\u1edbn, ki\u1ebfn ngh\u1ecb v\u00e0o /cffff00'H\u1ec7 th\u1ed1ng'/p->/cffff00'C\u00e0i \u0111\u1eb7t'/p->/cffff00'C\u00e1i \u0111\u1eb7t giao di\u1ec7n'/pthi\u1ebft l\u1eadp/cffff00<B\u1ea3n \u0111\u1ed3>/p th\u00e0nh /cffff00\u0110\u01a1n gi\u1ea3n/\u0110\u00f3ng/p \u0111\u1ec3 ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng!");
        }
    }

    public static boolean readObjects(Packet p) {
        byte count;
        // A count of zero or below returns false and reads nothing more, telling the caller to
        // skip the relation block.
        if ((count = p.readByte()) <= 0) {
            return false;
        }
        for (int i1 = 0; i1 < count; ++i1) {
            Item2 item;
            Item2.read(item = new Item2(), p);
            GameWorld.addItem(item);
        }
        return true;
    }

    /**
     * The skill list read first is handed to every rule set, so skills must come before the rule
     * sets in the stream. Rule sets whose weight finds no definition are read and dropped.
     */
    public static void readRelations(Packet packet) {
        Item2 item;
        byte skillCount = packet.readByte();
        Vector<Skill> skills = new Vector<Skill>();
        int i1 = 0;
        while (i1 < skillCount) {
            skills.addElement(Skill.readBasic(packet));
            ++i1;
        }
        byte objCount = packet.readByte();
        i1 = 0;
        while (i1 < objCount) {
            RuleSet def = RuleSet.read(packet, skills);
            if ((item = GameWorld.getNpcDef(def.weight)) != null) {
                item.setRuleSet(def);
            }
            ++i1;
        }
    }

    public static void readEntries(Packet packet) {
        byte count = packet.readByte();
        for (int i1 = 0; i1 < count; ++i1) {
            GameWorld.addTrade(Trade.read(packet));
        }
    }

    /**
     * A null player is replaced by a throwaway instance so the room data is still consumed and the
     * stream stays aligned.
     */
    public static void readRoom(Packet packet, Player4 player) {
        Buff b;
        Packet sourcePacket;
        if (player == null) {
            player = new Player4();
        }
        player.reset();
        Player4.readInfo(packet, player);
        player.setPet(Pet.read(packet, player));
        byte buffCount = packet.readByte();
        for (byte i = 0; i < buffCount; ++i) {
            sourcePacket = packet;
            (b = new Buff()).id = sourcePacket.readShort();
            // The server sends the remaining time in milliseconds; it becomes an absolute expiry
            // time on the local clock.
            b.expireTime = System.currentTimeMillis() + sourcePacket.readInt();
            Buff.readTimed(b, sourcePacket);
            b.setChild(Buff.readTimed(new Buff(), sourcePacket));
            player.addBuff(b);
        }
        boolean flag = false;
        // The trailing boolean can only set flag 8192; it never clears it.
        if (flag = packet.readBoolean()) {
            player.setFlag(true, 8192);
        }
        player.refreshStats();
        Hud.refreshPlayerInfo();
        GameWorld.updateBuffLevel();
    }

    /**
     * Unlike readRoom, buffs here keep the server's timing as read by Buff.read instead of turning
     * it into a local expiry time.
     */
    private static MapObject readUnit(Packet packet, MapObject object) {
        Buff b;
        Packet sourcePacket;
        MapObject.load(packet, object);
        object.setPet(Pet.read(packet, object));
        byte buffCount = packet.readByte();
        for (byte i = 0; i < buffCount; ++i) {
            sourcePacket = packet;
            (b = new Buff()).id = sourcePacket.readShort();
            Buff.read(sourcePacket, b);
            b.setChild(Buff.read(sourcePacket, new Buff()));
            object.addBuff(b);
        }
        object.setTitle(packet.readString());
        return object;
    }

    private static final void readLinks(Packet packet) {
        short linkCount = packet.readShort();
        MapObject obj1;
        boolean flag = false;
        int playerId = GameWorld.getPlayerId();
        for (short i = 0; i < linkCount; ++i) {
            int rootId = packet.readInt();
            obj1 = GameWorld.getSession(rootId);
            byte targetCount = packet.readByte();
            for (byte j = 0; j < targetCount; ++j) {
                int targetId = packet.readInt();
                MapObject obj3 = GameWorld.getSession(targetId);
                // Targets are still read when the root is unknown, so the stream stays aligned;
                // their links are simply not added.
                if (obj1 == null) continue;
                obj1.tryAddContent(obj3);
                // The link panel is refreshed only if some link has the player as root or target.
                if (rootId != playerId && targetId != playerId) continue;
                flag = true;
            }
        }
        if (flag) {
            Hud.refreshLinks();
        }
    }

    public static Vector readItemList(Packet packet) {
        short count = packet.readShort();
        Vector<Object> items = new Vector<Object>();
        for (short i1 = 0; i1 < count; ++i1) {
            items.addElement(Item3.parsePacket(packet));
        }
        return items;
    }

    /**
     * When upgradable is true, each entry carries one extra byte holding its level bonus.
     */
    public static Vector readPlayerList(Packet packet, boolean upgradable) {
        short count = packet.readShort();
        Vector<Object> playerList = new Vector<Object>();
        for (short i1 = 0; i1 < count; ++i1) {
            Skill player = Skill.readBasic(packet);
            if (upgradable) {
                player.levelBonus = packet.readByte();
            }
            playerList.addElement(player);
        }
        return playerList;
    }

    private static Player2 readSettings(Packet packet) {
        Player2 player = new Player2();
        player.setId(packet.readInt());
        player.setName(packet.readString());
        player.setFlagsFrom(packet.readByte());
        player.sortName(packet.readByte());
        player.setClassType(packet.readByte());
        player.setRank(packet.readByte());
        player.setMap(packet.readString());
        player.setExperience(packet.readInt());
        player.setGold(packet.readInt());
        player.setPoints(packet.readInt());
        player.setStatusFlags(packet.readInt());
        if (player.hasStatusFlag(4)) {
            // The server sends minutes; for example 90 gives 90 * 60000 = 5400000 ms from now.
            player.setExpireTime(System.currentTimeMillis() + (long)(packet.readShort() * 60000));
        }
        boolean hasHiddenTitle = false;
        // A false boolean here is followed by an expiry in minutes and a status text; when it is
        // true neither is present.
        if (player.hasStatusFlag(512) && !(hasHiddenTitle = packet.readBoolean())) {
            player.setFlag(true, 512);
            player.setExpireTime(System.currentTimeMillis() + (long)(packet.readShort() * 60000));
            player.setStatusText(packet.readString());
        }
        if (player.hasStatusFlag(1024)) {
            player.setFrameType((byte)1);
        }
        if (player.hasStatusFlag(524288)) {
            player.setEffectType((byte)1);
        }
        return player;
    }

    private static Packet newPing() {
        Packet packet = new Packet(16001);
        packet.write((short)GameWorld.getSceneId());
        return packet;
    }

    public static Packet newLoginRequest(byte regionId) {
        Packet packet = new Packet(5000);
        packet.write((short)1000);
        packet.write((int)310200);
        packet.write(GameWorld.count2);
        packet.write((byte)5);
        packet.writeUtf(GameWorld.lineTwo);
        packet.write(regionId);
        packet.write((byte)1);
        return packet;
    }

    public static Packet newAuthRequest(String username, String password) {
        String serverAddress = "203.0.113.10";
        String platform = "Java";
        Packet packet = new Packet(5002);
        packet.writeUtf(username);
        packet.writeUtf(password);
        packet.writeUtf(serverAddress);
        packet.writeUtf(platform);
        packet.writeUtf(GameWorld.lineTwo);
        return packet;
    }

    public static Packet newDisconnect() {
        Packet packet = new Packet(5007);
        return packet;
    }

    public static Packet newEnterRequest() {
        Packet packet = new Packet(1);
        packet.write(GameWorld.timestamp);
        packet.write(GameWorld.count3);
        packet.write((byte)5);
        packet.write(310200);
        packet.write((byte)1);
        return packet;
    }

    public static Packet newRequestStart() {
        Packet packet = new Packet(10001);
        return packet;
    }

    public static Packet newUpdateInfo(Player2 player) {
        if (player == null) {
            return null;
        }
        byte subBuff = player.getSubBuff();
        byte sex = player.getSex();
        byte style = player.getStyle();
        int skinColor = player.getSkinColor();
        int hairColor = player.getHairColor();
        int clothColor = player.getClothColor();
        String name = player.getName();
        Packet packet = new Packet(10002);
        packet.write(subBuff);
        packet.write(sex);
        packet.write(style);
        packet.write(skinColor);
        packet.write(hairColor);
        packet.write(clothColor);
        packet.writeUtf(name);
        return packet;
    }

    public static Packet newRequestItem(int id) {
        Packet packet = new Packet(10003);
        packet.write(id);
        return packet;
    }

    public static Packet newDropItem(int id) {
        Packet packet = new Packet(10004);
        packet.write(id);
        return packet;
    }

    public static Packet newChatRequest(String message) {
        Packet packet = new Packet(16006);
        packet.writeUtf(message);
        return packet;
    }

    public static Packet newRechargeRequest(int amount, String code) {
        String subUrl = "NormalRecharge";
        int deviceCode = SaveData.buildFlags();
        String platformId = System.getProperty("microedition.platform");
        platformId = "" + Util.screenSize + "*" + platformId;
        Packet packet = new Packet(2);
        packet.write(amount);
        packet.write(65598);
        packet.write(deviceCode);
        packet.writeUtf("");
        packet.write((byte)1);
        packet.writeUtf(code);
        packet.writeUtf(platformId);
        packet.writeUtf(subUrl);
        return packet;
    }

    public static Packet newSimpleRequest(byte opcode) {
        Packet packet = new Packet(3);
        packet.write(opcode);
        return packet;
    }

    public static Packet newGuestLogin(String username, String password) {
        String serverAddress = "203.0.113.10";
        String platform = "Java";
        Packet packet = new Packet(5001);
        packet.writeUtf(username);
        packet.writeUtf(password);
        packet.writeUtf(serverAddress);
        packet.writeUtf(platform);
        packet.writeUtf(GameWorld.lineTwo);
        return packet;
    }

    public static Packet newMapRequest2() {
        // Without loaded objects, bit 1024 (the object block) is added to the base set 126, giving
        // 1150.
        int flags = GameWorld.getObjects() == null ? 1150 : 126;
        return newDataRequest(flags, true);
    }

    public static Packet newDataRequest(int flags, boolean refresh) {
        Packet packet = new Packet(10503);
        packet.write((short)GameWorld.getSceneId());
        packet.write(refresh);
        packet.write(flags);
        short[] hashes = null;
        // Cached resource offsets are listed only when bit 8192 (resources) is requested, so
        // resources already held need not be sent again.
        if ((flags & 0x2000) != 0) {
            hashes = ResourceLoader.getCurrentOffsets();
        }
        if (hashes == null) {
            packet.write((byte)0);
        } else {
            // The length goes out as a single byte, so at most 127 offsets fit before it reads
            // negative.
            packet.write((byte)hashes.length);
            for (int i1 = 0; i1 < hashes.length; ++i1) {
                packet.write(hashes[i1]);
            }
        }
        // The trailing zero byte is always written.
        packet.write((byte)0);
        return packet;
    }

    public static Packet newSetStatus(int status) {
        Packet packet = new Packet(10517);
        packet.write((short)status);
        return packet;
    }

    public static Packet newMoveRequest(int targetX, byte targetY, byte direction, int flags) {
        Packet packet = new Packet(10506);
        packet.write((short)targetX);
        packet.write(targetY);
        packet.write(direction);
        packet.write(64);
        return packet;
    }

    public static Packet newSkillRequest(int skillId, int targetId) {
        Packet packet = new Packet(10510);
        packet.write(skillId);
        packet.write(64);
        return packet;
    }

    public static Packet newUseRequest(int actorId) {
        Packet packet = new Packet(10511);
        packet.write(actorId);
        return packet;
    }

    private static final void handleChatNotice(Packet p) {
        byte batch;
        // A negative batch byte means a plain error text follows; otherwise a result code and its
        // data follow.
        if ((batch = p.readByte()) < 0) {
            String text;
            MessageBoard.addDialog(ColorText.of(text = p.readString(), 16711680));
            return;
        }
        setCurrent(p.readCode(), p);
    }

    public static Packet newNameRequest(int playerId, String newName) {
        Packet packet = new Packet(10513);
        packet.write(playerId);
        packet.writeUtf(newName);
        return packet;
    }

    public static Packet newTitleRequest(int npcId, String title) {
        Packet packet = new Packet(10514);
        packet.write(npcId);
        packet.writeUtf(title);
        return packet;
    }

    public static Packet newLevelRequest(int level) {
        Packet packet = new Packet(10512);
        packet.write(level);
        return packet;
    }

    private static final void handleNotice(Packet p) {
        byte batch;
        if ((batch = p.readByte()) < 0) {
            Hud.showMessage(p.readString());
            return;
        }
        setCurrent(p.readCode(), p);
    }

    private static final void handleTargetUpdate(Packet p) {
        int targetId = p.readInt();
        if (GameWorld.getSceneId() == targetId) {
            bonusLevel = stateActive;
        }
    }

    private static final void handleTargetEffect(Packet p) {
        int targetId = p.readInt();
        byte cellIndex = p.readByte();
        byte value = p.readByte();
        if (GameWorld.getSceneId() == targetId) {
            MapObject destination;
            if ((destination = GameWorld.player) != null) {
                destination.setCellPosition(cellIndex, value);
            }
            return;
        }
        bonusLevel = stateActive;
    }

    public static Packet newShortcutsRequest(Vector items) {
        if (items == null) {
            return null;
        }
        Packet packet = new Packet(11003);
        // The count includes null entries, but nothing is written for them, so it can exceed the
        // number of pairs sent.
        packet.write((byte)items.size());
        for (int i1 = 0; i1 < items.size(); ++i1) {
            short[] entry = (short[])items.elementAt(i1);
            if (entry == null) continue;
            packet.write(entry[0]);
            packet.write((int)entry[1]);
        }
        return packet;
    }

    public static Packet newItemUse(byte targetId, byte amount, Item3 item, short param) {
        if (item == null) {
            return null;
        }
        Packet packet = new Packet(12001);
        packet.write(targetId);
        packet.write(amount);
        packet.write(item.itemId);
        // Amount 1 appends param as a byte, 4 the item's count, 6 param as a short; any other
        // amount sends param only for stackable items.
        if (amount == 1) {
            packet.write((byte)param);
        } else if (amount == 4) {
            packet.write(item.count);
        } else if (amount == 6) {
            packet.write(param);
        } else if (item.isStackable()) {
            packet.write(param);
        }
        return packet;
    }

    public static Packet newEquipRequest(byte slotIndex, short idx, int listId, boolean partial) {
        Packet packet = new Packet(12015);
        packet.write(slotIndex);
        packet.write(idx);
        packet.write(listId);
        packet.write(true);
        return packet;
    }

    private static final void handleInventoryResult(Packet p) {
        byte batch;
        if ((batch = p.readByte()) < 0) {
            Hud.showMessage(p.readString());
            return;
        }
        setCurrent(p.readCode(), p);
    }

    public static Packet newTradeRequest() {
        Packet packet = new Packet(12501);
        return packet;
    }

    public static Packet newTradeAccept(int accept) {
        Packet packet = new Packet(12503);
        packet.write((short)accept);
        return packet;
    }

    public static Packet newTradeOffer(int amount) {
        Packet packet = new Packet(12508);
        packet.write(amount);
        return packet;
    }

    public static Packet newTradeConfirm() {
        Packet packet = new Packet(12509);
        return packet;
    }

    public static Packet newPayloadRequest(byte dataType, byte[] data1, byte[] data2) {
        Packet packet = new Packet(12505);
        packet.write(dataType);
        packet.write(data1);
        if (data2 == null) {
            packet.write(false);
        } else {
            packet.write(true);
            packet.write(data2);
        }
        return packet;
    }

    public static Packet newTradeStep(byte stage) {
        Packet packet = new Packet(12506);
        packet.write(stage);
        return packet;
    }

    public static Packet newQuestRequest(byte questId, int npcId) {
        Packet packet = new Packet(13501);
        packet.write(npcId);
        packet.write(questId);
        return packet;
    }

    public static Packet newTradeClose(int sceneId) {
        Packet packet = new Packet(12507);
        packet.write(sceneId);
        return packet;
    }

    public static Packet newQuestReset() {
        Packet packet = new Packet(13507);
        return packet;
    }

    public static Packet newQuestProgress(byte type, int value) {
        Packet packet = new Packet(13506);
        packet.write(type);
        // Type 1 carries a byte value, types 2 and 4 an int; any other type sends no value.
        switch (type) {
            case 1: {
                packet.write((byte)value);
                break;
            }
            case 2: {
                packet.write(value);
                break;
            }
            case 4: {
                packet.write(value);
                break;
            }
            default:
                break;
        }
        return packet;
    }

    public static Packet newSlotRequest(int slotIndex, byte skillId) {
        Packet packet = new Packet(10508);
        packet.write(slotIndex);
        packet.write(skillId);
        return packet;
    }

    public static Packet newSellRequest(int id) {
        Packet packet = new Packet(11006);
        packet.write(id);
        return packet;
    }

    public static Packet newBuyRequest(short itemId) {
        Packet packet = new Packet(14001);
        packet.write(itemId);
        return packet;
    }

    public static Packet newShopRequest(int itemId, byte amount) {
        Packet packet = new Packet(14003);
        packet.write(itemId);
        packet.write(amount);
        return packet;
    }

    public static Packet newShopConfirm(int itemId, byte amount) {
        Packet packet = new Packet(14006);
        packet.write(itemId);
        packet.write(amount);
        return packet;
    }

    public static Packet newShopOpen(Player4 player, int npcId, boolean primary) {
        Packet packet = new Packet(14004);
        // the secondary variant is sent under its own packet type
        if (!primary) {
            packet.setType((short)14005);
        }
        int state = 0;
        // State 1 is sent only when the player is in state 4; a null player sends 0.
        if (player != null && player.getState() == 4) {
            state = 1;
        }
        packet.write((byte)state);
        packet.write(npcId);
        return packet;
    }

    public static Packet newSkillUpgrade(short skillId, Skill skill) {
        if (skill == null) {
            return null;
        }
        boolean extended = GameData.hasExtendedData(skillId);
        Packet packet = new Packet(14002);
        packet.write(skillId);
        packet.write(skill.kind);
        packet.write(skill.grade);
        packet.write(extended);
        // Target id and coordinates follow only when the skill id has extended data.
        if (extended) {
            packet.write(skill.targetId);
            packet.write(skill.targetX);
            packet.write(skill.targetY);
        }
        return packet;
    }

    public static Packet newSyncRequest(short type) {
        Packet packet = new Packet(14501);
        packet.write(type);
        // The key lists of both tables go out as shorts with a byte count, so keys beyond the
        // short range wrap and more than 127 keys give a negative count.
        short[] ids = new short[GameWorld.primaryIds.size()];
        int i1 = 0;
        Enumeration keys = GameWorld.primaryIds.keys();
        while (keys.hasMoreElements()) {
            ids[i1] = ((Integer) keys.nextElement()).shortValue();
            i1++;
        }
        packet.write((byte)ids.length);
        for (int i2 = 0; i2 < ids.length; ++i2) {
            packet.write(ids[i2]);
        }
        short[] otherIds = new short[GameWorld.secondaryIds.size()];
        int i2 = 0;
        Enumeration otherKeys = GameWorld.secondaryIds.keys();
        while (otherKeys.hasMoreElements()) {
            otherIds[i2] = ((Integer) otherKeys.nextElement()).shortValue();
            i2++;
        }
        packet.write((byte)otherIds.length);
        for (int i3 = 0; i3 < otherIds.length; ++i3) {
            packet.write(otherIds[i3]);
        }
        return packet;
    }

    public static Packet newPairRequest(short first, short second) {
        Packet packet = new Packet(14502);
        packet.write(first);
        packet.write(second);
        return packet;
    }
}
