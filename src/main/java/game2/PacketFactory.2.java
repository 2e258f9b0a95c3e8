/*
 * Converts between server packets and client game state. Incoming data enters through
 * handleMessage, which reads a fixed header and then a 32-bit section mask, and hands each flagged
 * section to a reader helper. The sections come out of one packet cursor, so the readers must run
 * in ascending bit order and each must consume exactly its own bytes. The readers write their
 * results into shared static state: Game fields, the player, the actor table, the current map and
 * ResourceCache.cache. The remaining new* methods build outgoing Packets, each with a fixed
 * command number and a fixed field order that the server expects.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PacketFactory {

    public static String statusText;
    public static byte catId;
    public static byte defaultState;
    /**
     * Set back to defaultState when a state-reset packet names the current scene, or when a
     * state-update packet names a different scene.
     */
    public static byte currentState;
    private static byte subCat;
    private static byte saveToken;
    public static boolean connected;
    private static byte serverId;
    public static String hintText;
    public static int outDataLen;
    private static Packet cachedPacket;
    public static long lastTime;
    private static byte phase;
    private static String currentUrl;
    public static SceneView listener;
    private static long deadline;
    private static Vector pendingList;
    /**
     * While true, cacheResources shows its large-download warning once and then clears this flag.
     */
    private static boolean busy;

    /**
     * Reads nothing when there is no Game.player, so a packet that arrives before login is dropped
     * with its cursor untouched.
     */
    public static void handleMessage(Packet packet) {

        Player2 player;

        if ((player = Game.player) == null) {
            return;
        }

        int paramId = packet.readInt();
        int bonusId = paramId;

        // For ids accepted by GameTables.isRange30000, a short follows and replaces the bonus id.
        // Otherwise the int itself is used and is cut to a short below; for example 70000 becomes
        // 4464.
        if (GameTables.isRange30000(paramId)) {
            bonusId = packet.readShort();
        }

        Game.bonusA = (short) bonusId;

        player.updateState(packet.readByte(), packet.readByte());

        int mask = packet.readInt();
        // appendData mirrors bit 2 and later decides which event the map section queues: 16 when
        // it is set, 15 when it is not.
        boolean appendData = (mask & 2) != 0;

        // every set bit of the mask announces one section of the message
        int flagBit;
        // Bits are tested from value 1 upward, so the server must write the sections in that same
        // order. Set bits that have no case, such as 1 or 128, read nothing, so they must not
        // carry a payload.
        for (int i = 0; i < 32; ++i) {
            flagBit = mask & 1 << i;
            if (flagBit != 0) {
                // Example: mask 18 (0x12) reads the scene state for bit 2 first and then the item
                // list for bit 16.
                switch (flagBit) {
                    case 2:
                        readSceneState(packet, player);
                        break;
                    case 4:
                        player.extraData = packet.readBytes();
                        break;
                    case 8: {
                        Player2 owner = player;
                        Packet source = packet;
                        if (owner != null) {
                            // The quest array is replaced by a fresh 10-slot array before adding,
                            // so quests from earlier messages are dropped. A signed byte count
                            // follows, and each quest is decoded from its own byte block.
                            owner.quests = new Quest2[10];

                            byte questCount = source.readByte();
                            for (int i1 = 0; i1 < questCount; ++i1) {
                                owner.addQuest(Quest2.fromBytes(source.readBytes()));
                            }
                        }
                        break;
                    }
                    case 16: {
                        // An existing inventory is cleared and reused, and otherwise one is
                        // created. The bag slots are refreshed after the new items are set.
                        Vector itemList = readItemList(packet);
                        Inventory inventory;

                        if ((inventory = player.inventory) == null) {
                            player.inventory = inventory = new Inventory(player);
                        } else {
                            inventory.clear();
                        }

                        inventory.setItems(itemList);
                        Game.refreshBagSlots();
                        break;
                    }
                    case 32:
                        // Passes true, so each card's skill data is followed by a bonus-level
                        // byte.
                        player.cards = readCardList(packet, true);
                        break;
                    case 64: {
                        // The world is cleared only when the message is for a different scene. A
                        // same-scene refresh keeps existing objects until they are replaced.
                        if (Game.getSceneId() != paramId) {
                            Game.clearWorld();
                        }

                        // A short count is followed by that many unit records, each read into a
                        // Piece of type 3.
                        Piece[] characters = new Piece[packet.readShort()];

                        for (int i1 = 0; i1 < characters.length; ++i1) {
                            characters[i1] = readUnitState(packet, new Piece((byte) 3));
                        }

                        Piece[] newCharacters = characters;
                        Hashtable charTable = new Hashtable();

                        for (int i1 = 0; i1 < newCharacters.length; ++i1) {
                            Piece character;
                            if ((character = newCharacters[i1]) != null) {
                                Object image = null;
                                Piece forwardChar;

                                // When an actor with the same id already exists, its view is
                                // carried over so it is not requested again. The parent's view is
                                // also copied, and the stance reapplied, when both actors have
                                // parents with equal flags.
                                if ((forwardChar = Game.getCharacter(character.getId())) != null) {
                                    character.setView(forwardChar.getView());
                                    Icon icon;

                                    if (forwardChar.getParent() != null && character.getParent() != null && (icon = forwardChar.getParent().getView()) != null && forwardChar.getParent().getFlags() == character.getParent().getFlags()) {
                                        character.getParent().setView(icon);
                                        character.getParent().applyStance();
                                    }
                                }

                                charTable.put(new Integer(character.getId()), character);
                            }
                        }

                        // The new table is installed only after every actor is built, so the
                        // getCharacter lookups above still see the previous actors.
                        Game.actorTable = charTable;

                        // Second pass: a missing parent view is requested with code 64 and a
                        // missing actor view with code 32.
                        for (int i1 = 0; i1 < newCharacters.length; ++i1) {
                            Piece character;
                            if ((character = newCharacters[i1]) != null) {
                                if (character.getParent() != null && character.getParent().getView() == null) {
                                    Dispatcher.request(64, character);
                                }

                                if (character.getView() == null) {
                                    Dispatcher.request(32, character);
                                }
                            }
                        }

                        player.refreshActors();
                        // The link ids are resolved with Game.getCharacter, so they are read after
                        // the new actor table is installed.
                        readUnitLinks(packet);

                        int leaderId;

                        // With a leader id above zero, a capital leader syncs its own view if it
                        // is the local player; otherwise its view is requested. Without a leader,
                        // the player syncs itself if it is a capital.
                        if ((leaderId = player.getLeaderId()) > 0) {
                            Piece leader = Game.getCharacter(leaderId);
                            if (leader != null && leader.isCapital()) {
                                if (leader.getId() == Game.getPlayerId()) {
                                    leader.syncView();
                                } else {
                                    Dispatcher.request(32, leader);
                                }
                            }

                        } else if (player.isCapital()) {
                            player.syncView();
                        }

                        break;
                    }
                    case 256:
                    // Both bits share one layout: a compressed map blob, a map name, a welcome
                    // text and then a mode byte.
                    case 512: {
                        byte[] mapData = packet.readBytes();
                        String mapName = packet.readString();
                        String welcome = packet.readString();

                        // loadBundle returns null when parsing fails. In that case nothing is
                        // merged and Game.currentDialog becomes null.
                        TileMap tileMap = loadBundle(mapData, mapName, welcome, paramId);
                        Effect.setMode(packet.readByte());

                        if (tileMap != null) {
                            tileMap.mergeFrom(Game.currentDialog);
                        }

                        Game.currentDialog = tileMap;

                        if (appendData) {
                            Game.queueEvent(16);
                        } else {
                            Game.queueEvent(15);
                        }

                        break;
                    }
                    case 1024: {
                        // An empty blob is passed on without decompression. A decompression
                        // failure passes null to QuestNpc.readFromBytes.
                        byte[] imageMapData = packet.readBytes();

                        try {
                            if (imageMapData.length > 0) {
                                imageMapData = Decompressor.decompress(imageMapData);
                            }
                        } catch (Exception e) {
                            imageMapData = null;
                        }

                        Game.setSprites(QuestNpc.readFromBytes(imageMapData));
                        Game.releaseNearbyMobs();
                        // After the sprites are replaced, nearby mobs are released and any missing
                        // cache entries are requested.
                        CacheEntry.requestMissing(false, true);
                        break;
                    }
                    case 2048:
                        readEffects(packet);
                        break;
                    case 4096:
                        // The relation block is read only when readItems found at least one item.
                        // With a count of zero or less, the server must omit that block.
                        if (readItems(packet)) {
                            readRelations(packet);
                        }
                        break;
                    case 8192:
                        cacheResources(packet);
                        break;
                    case 16384: {
                        String mapName = packet.readString();
                        TileMap tileMap;

                        // The map name is changed only when both a current map and a name exist.
                        // The two ints are read either way, which keeps the cursor aligned.
                        if ((tileMap = Game.currentDialog) != null && mapName != null) {
                            tileMap.mapName = mapName;
                        }

                        Game.counter3 = packet.readInt();
                        Game.heightValue = packet.readInt();

                        break;
                    }
                    case 32768: {
                        // Same fields as bit 16384 plus a leading total and two trailing bytes, so
                        // the read order differs between the two cases.
                        Game.cachedTotal = packet.readInt();
                        String tileMapName = packet.readString();
                        Game.counter3 = packet.readInt();
                        Game.heightValue = packet.readInt();
                        Game.flag = packet.readByte();
                        Game.byteTwo = packet.readByte();
                        TileMap tileMap;
                        if ((tileMap = Game.currentDialog) != null && tileMapName != null) {
                            tileMap.mapName = tileMapName;
                        }
                        break;
                    }
                    case 65536:
                        MainCanvas.noticeText = packet.readString();
                        MainCanvas.setPending("Th\u00f4ng b\u00e1o game", MainCanvas.noticeText);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Sets the welcome text first. Null or empty data yields a blank map that carries only the id
     * and name. A failed decompression is ignored and the raw bytes are parsed as they are, while
     * a parse failure returns null.
     */
    private static final TileMap loadBundle(byte[] data, String name, String size, int resourceId) {
        byte[] mapData = data;
        GameStrings.setWelcome(size);

        if (mapData != null && mapData.length > 0) {
            try {
                mapData = Decompressor.decompress(mapData);
            } catch (Exception e) { }
        } else {
            TileMap tileMap = new TileMap();
            tileMap.setMapId(resourceId);
            tileMap.mapName = name;
            return tileMap;
        }

        ByteArrayInputStream baitin = new ByteArrayInputStream(mapData);
        DataInputStream dataInputStream = new DataInputStream(baitin);

        try {
            TileMap tileMap;

            if ((tileMap = TileMap.readMap(dataInputStream)) != null) {
                tileMap.setMapId(resourceId);
                tileMap.mapName = name;
            }

            return tileMap;
        } catch (Exception e) {
            return null;
        } finally {
            // Both streams are closed in finally, on success and on failure alike.
            StringUtil.close(baitin);
            StringUtil.close(dataInputStream);
        }
    }

    private static final void cacheResources(Packet packet) {
        // The count is read as an unsigned byte (0 to 255), and each id as an unsigned short, so a
        // short of -1 is stored under 65535.
        int count = packet.readByte() & 255;
        int totalSize = 0;
        for (int i = 0; i < count; ++i) {
            int resId = packet.readShort() & '\uffff';
            byte[] data;
            // Empty blobs are neither stored nor counted. For example, three 10000-byte blobs
            // total 30000, which passes the 28000 threshold below.
            if ((data = packet.readBytes()).length > 0) {
                totalSize += data.length;
                ResourceCache.cache.put(new Integer(resId), data);
            }
        }

        // warn once when a map jump downloads a large amount of resources
        if (busy && totalSize >= 28000) {
            // Cleared before showing the notice, so it appears only once until busy is set again.
            busy = false;
            MainCanvas.setPending((String) null,
                    "Nh\u1ea3y h\u00ecnh t\u1ea3i t\u00e0i nguy\u00ean qu\u00e1 l\u1edbn, ki\u1ebfn ngh\u1ecb v\u00e0o /cffff00'H\u1ec7 th\u1ed1ng'/p->/cffff00'C\u00e0i \u0111\u1eb7t'/p->/cffff00'C\u00e1i \u0111\u1eb7t giao di\u1ec7n'/pthi\u1ebft l\u1eadp/cffff00<B\u1ea3n \u0111\u1ed3>/p th\u00e0nh /cffff00\u0110\u01a1n gi\u1ea3n/\u0110\u00f3ng/p \u0111\u1ec3 ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng!");
        }
    }

    public static boolean readItems(Packet packet) {
        byte count;
        // The count is a signed byte, so values from 128 upward read as negative. Like zero, they
        // return false without reading any items.
        if ((count = packet.readByte()) <= 0) {
            return false;
        } else {
            for (int i = 0; i < count; ++i) {
                ItemSlot slot;
                ItemSlot.read(slot = new ItemSlot(), packet);
                Game.addItem(slot);
            }

            return true;
        }
    }

    /**
     * All skills are read first into a local list that TargetRule.load uses. Each rule is attached
     * to the item found through its priority value; a rule with no matching item is read and then
     * dropped.
     */
    public static void readRelations(Packet packet) {
        byte count = packet.readByte();
        Vector skillList = new Vector();

        for (int i = 0; i < count; ++i) {
            skillList.addElement(Skill.read(packet));
        }

        byte ruleCount = packet.readByte();
        for (int i = 0; i < ruleCount; ++i) {
            TargetRule rule;
            ItemSlot slot;
            if ((slot = Game.getItem((rule = TargetRule.load(packet, skillList)).priority)) != null) {
                slot.addRule(rule);
            }
        }
    }

    public static void readEffects(Packet packet) {
        // Signed byte count. Each record is read as a MonsterTemplate and passed to
        // Game.addEffect.
        byte count = packet.readByte();

        for (int i = 0; i < count; ++i) {
            Game.addEffect(MonsterTemplate.read(packet));
        }
    }

    public static void readSceneState(Packet packet, Player2 player2) {
        Player2 player = player2;

        // With a null player the data is read into a throwaway Player2, so the packet is still
        // consumed and the refresh calls at the end still run.
        if (player2 == null) {
            player = new Player2();
        }

        // The order is fixed by the packet layout: reset, then core state, beast, companions, and
        // a flag boolean.
        player.reset();
        Player2.readState(packet, player);
        player.setBeast(Beast.load(packet, player));

        byte count = packet.readByte();
        for (int i = 0; i < count; ++i) {
            Companion companion;
            (companion = new Companion()).id = packet.readShort();
            // The int is an offset added to the current milliseconds. For example, 60000 makes the
            // companion expire one minute from now.
            companion.expireTime = System.currentTimeMillis() + packet.readInt();
            Companion.read(companion, packet);
            companion.setDetail(Companion.read(new Companion(), packet));
            player.addCompanion(companion);
        }

        boolean f;

        // A true value sets flag 8192. A false value leaves the flag as the reset and state reads
        // left it.
        if (f = packet.readBoolean()) {
            player.setFlag(true, 8192);
        }

        player.refreshStats();
        ScreenBuilder.showBattleResult();
        Game.refreshBagSlots();
    }

    /**
     * The companion records here have no expiry int and are read with Companion.readFrom instead
     * of Companion.read, so this layout differs from readSceneState. A mark string ends each unit.
     */
    private static Piece readUnitState(Packet packet, Piece piece) {
        Piece.readFrom(packet, piece);
        piece.setBeast(Beast.load(packet, piece));

        byte count = packet.readByte();
        for (int i = 0; i < count; ++i) {
            Packet pkt = packet;
            Companion buff = new Companion();

            buff.id = pkt.readShort();
            Companion.readFrom(pkt, buff);
            buff.setDetail(Companion.readFrom(pkt, new Companion()));

            piece.addCompanion(buff);
        }

        piece.setMark(packet.readString());

        return piece;
    }

    /**
     * Each link is a leader id, a byte member count and then the member ids. The member ids are
     * always read, even when the leader is unknown, so the cursor stays aligned. A member that
     * cannot be found is passed to attach as null.
     */
    private static final void readUnitLinks(Packet packet) {
        short count = packet.readShort();
        boolean shouldUpdate = false;
        int localId = Game.getPlayerId();

        for (int i = 0; i < count; ++i) {
            int charId;
            Piece leader;
            leader = Game.getCharacter(charId = packet.readInt());
            byte subCount = packet.readByte();

            for (int j = 0; j < subCount; ++j) {
                int memberId;
                Piece member = Game.getCharacter(memberId = packet.readInt());

                if (leader != null) {
                    leader.attach(member);

                    // The options screen is refreshed once, after all links are read, if the local
                    // player is the leader or a member of any link whose leader exists.
                    if (charId == localId || memberId == localId) {
                        shouldUpdate = true;
                    }
                }
            }
        }

        if (shouldUpdate == true) {
            ScreenBuilder.showOptions();
        }
    }

    public static Vector readItemList(Packet packet) {
        // Short count. A zero or negative count returns an empty Vector.
        short count = packet.readShort();
        Vector items = new Vector();
        for (int i = 0; i < count; ++i) {
            items.addElement(Item2.decodeNew(packet));
        }

        return items;
    }

    /**
     * f tells whether a bonus-level byte follows each skill record.
     */
    public static Vector readCardList(Packet packet, boolean f) {
        short count;
        count = packet.readShort();
        Vector cards = new Vector();

        for (int i = 0; i < count; ++i) {
            Skill card = Skill.read(packet);
            if (f) {
                card.bonusLevel = packet.readByte();
            }

            cards.addElement(card);
        }

        return cards;

    }

    /**
     * The fixed fields are read first, and the optional fields then depend on the flag bits. The
     * minute counts are multiplied in int arithmetic: the largest short, 32767, times 60000 gives
     * 1,966,020,000, which still fits in an int.
     */
    private static Character readProfile(Packet packet) {
        Character character = new Character();
        character.setId(packet.readInt());
        character.setNickname(packet.readString());
        character.setCareer(packet.readByte());
        character.setSex(packet.readByte());
        character.setCountry(packet.readByte());
        character.setStar(packet.readByte());
        character.setTitle(packet.readString());

        character.setLevel(packet.readInt());
        character.setExp(packet.readInt());
        character.setMoney(packet.readInt());
        character.setFlags(packet.readInt());

        if (character.hasFlag(4)) {
            // Flag 4 adds a minute count. For example, 30 gives an expiry 1,800,000 ms from now.
            character.setExpireTime(System.currentTimeMillis() + (long) (packet.readShort() * 60000));
        }

        boolean nonPayer;
        // With flag 512, a false boolean is followed by an expiry in minutes and a note. A true
        // boolean ends the profile there.
        if (character.hasFlag(512) && !(nonPayer = packet.readBoolean())) {
            character.setFlag(true, 512);
            character.setExpireTime(System.currentTimeMillis() + (long) (packet.readShort() * 60000));
            character.setNote(packet.readString());
        }

        if (character.hasFlag(1024)) {
            character.setVip((byte) 1);
        }

        if (character.hasFlag(524288)) {
            character.setMarked((byte) 1);
        }

        return character;
    }

    /**
     * Command 16001, carrying the current scene id as a short.
     */
    private static Packet newHeartbeat() {
        Packet heartbeat;
        (heartbeat = new Packet(16001)).write((short) Game.getSceneId());
        return heartbeat;
    }

    /**
     * Command 5000: a short, two ints, a byte, the title, the skin byte and a closing byte.
     */
    public static Packet newConnectPacket(byte heroSkin) {
        Packet connectPacket;
        (connectPacket = new Packet(5000)).write((short) 1000);
        connectPacket.write(310200);
        connectPacket.write(Game.partnerId);
        connectPacket.write((byte) 5);
        connectPacket.writeString(Game.title);
        connectPacket.write(heroSkin);
        connectPacket.write((byte) 1);
        return connectPacket;
    }

    /**
     * Command 5002, with the same field layout as the guest login, command 5001.
     */
    public static Packet newRegisterPacket(String username, String password) {
        Packet Packet;
        (Packet = new Packet(5002)).writeString(username);
        Packet.writeString(password);
        Packet.writeString("203.0.113.10");
        Packet.writeString("Java");
        Packet.writeString(Game.title);
        return Packet;
    }

    public static Packet newLogoutPacket() {
        Packet packet;
        return packet = new Packet(5007);
    }

    /**
     * Command 1: frame time, click count, then the same byte, int and byte that the connect packet
     * uses.
     */
    public static Packet newAuthPacket() {
        Packet authPacket;
        (authPacket = new Packet(1)).write(Game.frameTime);
        authPacket.write(Game.clickCount);
        authPacket.write((byte) 5);
        authPacket.write(310200);
        authPacket.write((byte) 1);
        return authPacket;
    }

    public static Packet newRequestSync() {
        Packet p;
        return p = new Packet(10001);
    }

    /**
     * Returns null for a null character. The layout is three bytes (slot, gender, faction), three
     * ints (x, y, scene) and then the name.
     */
    public static Packet newSaveProfile(Character character) {
        if (character == null) {
            return null;
        } else {
            byte charId = character.getSlot();
            byte newName = character.getGender();
            byte newFaction = character.getFaction();
            int x = character.getX();
            int y = character.getY();

            int sceneId;
            sceneId = character.getSceneId();
            String name = character.getName();

            Packet packet;
            (packet = new Packet(10002)).write(charId);
            packet.write(newName);
            packet.write(newFaction);
            packet.write(x);
            packet.write(y);
            packet.write(sceneId);
            packet.writeString(name);
            return packet;
        }
    }

    public static Packet newItemAction(int itemId) {
        Packet packet;
        (packet = new Packet(10003)).write(itemId);
        return packet;
    }

    public static Packet newItemUse(int itemId) {
        Packet packet;
        (packet = new Packet(10004)).write(itemId);
        return packet;
    }

    public static Packet newChatMessage(String message) {
        Packet chatMsg;
        (chatMsg = new Packet(16006)).writeString(message);
        return chatMsg;
    }

    /**
     * Command 2. The last fields are the token and then the resolution and platform joined by "*".
     * If the platform property is absent, getProperty returns null and string concatenation writes
     * "null".
     */
    public static Packet newAccountLogin(int option, String token) {

        int sysInfoHash = SaveData.computeMask();

        int x = 65598;

        Packet Packet;

        (Packet = new Packet(0x02)).write(option);
        Packet.write(x);
        Packet.write(sysInfoHash);
        Packet.writeString("");
        Packet.write((byte) 1);
        Packet.writeString(token);
        String platform = System.getProperty("microedition.platform");
        Packet.writeString(MainCanvas.resolution + "*" + platform);
        Packet.writeString("NormalRecharge");
        return Packet;
    }

    public static Packet newClientType(byte type) {
        Packet Packet;
        (Packet = new Packet(3)).write(type);
        return Packet;
    }

    public static Packet newGuestLogin(String username, String password) {
        Packet Packet;
        (Packet = new Packet(5001)).writeString(username);
        Packet.writeString(password);
        Packet.writeString("203.0.113.10");
        Packet.writeString("Java");
        Packet.writeString(Game.title);
        return Packet;
    }

    /**
     * 1150 is 126 plus 1024, so bit 1024 is requested only while no objects are loaded. Warp is
     * always true here.
     */
    public static Packet newMapRequest() {
        int flags;
        if (Game.getObjects() == null) {
            flags = 1150;
        } else {
            flags = 126;
        }

        return newMapEnter(flags, true);
    }

    /**
     * Layout: scene short, warp boolean, flags int, then a sprite list. The list is a byte count
     * followed by shorts, and it has entries only when bit 8192 is set and an index exists;
     * otherwise it is just a zero count. A zero byte always ends the packet.
     */
    public static Packet newMapEnter(int flags, boolean warp) {
        Packet packet = new Packet(10503);
        packet.write((short) Game.getSceneId());
        packet.write(warp);
        packet.write(flags);

        short[] sprites = null;

        if ((flags & 8192) != 0) {
            sprites = ResourceCache.getSpriteIndex();
        }

        if (sprites == null) {
            packet.write((byte) 0);
        } else {
            packet.write((byte) sprites.length);

            for (int index = 0; index < sprites.length; ++index) {
                packet.write(sprites[index]);
            }
        }

        packet.write((byte) 0);
        return packet;
    }

    public static Packet newBuildAction(int buildId) {
        Packet Packet;
        (Packet = new Packet(10517)).write((short) buildId);
        return Packet;
    }

    /**
     * Field widths follow the parameters: a short, two bytes and then an int.
     */
    public static Packet newMoveAction(int fromX, byte fromY, byte toX, int toY) {
        Packet Packet;
        (Packet = new Packet(10506)).write((short) fromX);
        Packet.write(fromY);
        Packet.write(toX);
        Packet.write(toY);
        return Packet;
    }

    public static Packet newTradeAction(int targetId, int amount) {
        Packet Packet;
        (Packet = new Packet(10510)).write(targetId);
        Packet.write(amount);
        return Packet;
    }

    public static Packet newCollectAction(int itemId) {
        Packet Packet;
        (Packet = new Packet(10511)).write(itemId);
        return Packet;
    }

    // a negative status carries an error text, shown in red
    private static final void handleCollectResult(Packet packet) {
        byte status;
        if ((status = packet.readByte()) < 0) {
            String message;
            Notifier.show(ColorText.wrap(message = packet.readString(), 16711680));
            return;
        }
        // A non-negative status is consumed here, and the rest of the packet goes to setCurrent
        // with its command id.
        setCurrent(packet.getCommandId(), packet);
    }

    public static Packet newRenameAction(int charId, String newName) {
        Packet Packet;
        (Packet = new Packet(10513)).write(charId);
        Packet.writeString(newName);
        return Packet;
    }

    public static Packet newGiftAction(int itemId, String recipient) {
        Packet Packet;
        (Packet = new Packet(10514)).write(itemId);
        Packet.writeString(recipient);
        return Packet;
    }

    public static Packet newDiscardAction(int itemId) {
        Packet Packet;
        (Packet = new Packet(10512)).write(itemId);
        return Packet;
    }

    /**
     * Same pattern as the collect result, but the error text is shown through
     * ScreenBuilder.showMessage.
     */
    private static final void handleItemResult(Packet packet) {
        byte status;
        if ((status = packet.readByte()) < 0) {
            ScreenBuilder.showMessage(packet.readString());
            return;
        }
        setCurrent(packet.getCommandId(), packet);
    }

    private static final void handleStateReset(Packet packet) {
        int sceneId = packet.readInt();
        // The state is reset only when the packet names the current scene.
        if (Game.getSceneId() == sceneId) {
            currentState = defaultState;
        }
    }

    private static final void handleStateUpdate(Packet packet) {
        int sceneId = packet.readInt();
        // Both bytes are always read, and the player's state is updated only for the current
        // scene. For any other scene the state goes back to defaultState.
        byte first = packet.readByte();
        byte second = packet.readByte();
        if (Game.getSceneId() == sceneId) {
            Piece piece;
            if ((piece = Game.player) != null) {
                piece.updateState(first, second);
            }
            return;
        }
        currentState = defaultState;
    }

    /**
     * Returns null for a null list. Each entry writes its first short as is and its second short
     * widened to an int with its sign kept, so -1 becomes the int -1, not 65535.
     */
    public static Packet buildStallList(Vector opt) {
        if (opt == null) {
            return null;
        } else {
            Packet Packet;
            (Packet = new Packet(11003)).write((byte) opt.size());

            for (int index = 0; index < opt.size(); ++index) {
                short[] entry;
                if ((entry = (short[]) opt.elementAt(index)) != null) {
                    Packet.write(entry[0]);
                    Packet.write((int) entry[1]);
                }
            }

            return Packet;
        }
    }

    public static Packet newEquipItem(byte action, byte mode, Item2 item, short value) {
        if (item == null) {
            return null;
        }
        Packet Packet;
        (Packet = new Packet(12001)).write(action);
        Packet.write(mode);
        Packet.write(item.itemId);
        // The trailing field depends on the mode: mode 1 writes the value as a byte, mode 4 the
        // item's position, and mode 6 the value as a short. Other modes write the value only for
        // stackable items.
        if (mode == 1) {
            Packet.write((byte) value);
        } else if (mode == 4) {
            Packet.write(item.position);
        } else if (mode == 6) {
            Packet.write(value);
        } else if (item.isStackable()) {
            Packet.write(value);
        }
        return Packet;
    }

    public static Packet newSkillUse(byte courageLevel, short challengeId, int r1, boolean lossNotice) {
        Packet Packet;
        (Packet = new Packet(12015)).write(courageLevel);
        Packet.write(challengeId);
        Packet.write(r1);
        Packet.write(true);
        return Packet;
    }

    private static final void handleEquipResult(Packet packet) {
        byte status;
        if ((status = packet.readByte()) < 0) {
            ScreenBuilder.showMessage(packet.readString());
            return;
        }
        setCurrent(packet.getCommandId(), packet);
    }

    public static Packet newQuestRequest() {
        Packet Packet;
        return Packet = new Packet(12501);
    }

    public static Packet newShopRequest(int npcId) {
        Packet Packet;
        (Packet = new Packet(12503)).write((short) npcId);
        return Packet;
    }

    public static Packet newLevelAction(int heroNum) {
        Packet Packet;
        (Packet = new Packet(12508)).write(heroNum);
        return Packet;
    }

    public static Packet newTaskRequest() {
        Packet Packet;
        return Packet = new Packet(12509);
    }

    public static Packet newCancelAction(byte missionId) {
        Packet Packet;
        (Packet = new Packet(12506)).write(missionId);
        return Packet;
    }

    public static Packet newBuyItem(byte kind, int itemId) {
        // The item id is written before the kind, the reverse of the parameter order.
        Packet Packet;
        (Packet = new Packet(13501)).write(itemId);
        Packet.write(kind);
        return Packet;
    }

    public static Packet newSellItem(int itemId) {
        Packet Packet;
        (Packet = new Packet(12507)).write(itemId);
        return Packet;
    }

    public static Packet newClaimReward() {
        Packet packet;
        return packet = new Packet(13507);
    }

    public static Packet newRewardSelect(byte kind, int value) {
        Packet Packet;
        (Packet = new Packet(13506)).write(kind);
        // Kind 1 writes the value as one byte, and kinds 2 and 4 write it as an int. Any other
        // kind sends only the kind byte.
        switch (kind) {
            case 1:
                Packet.write((byte) value);
                break;
            case 2:
                Packet.write(value);
                break;
            case 4:
                Packet.write(value);
                break;
            default:
                break;
        }
        return Packet;
    }

    public static Packet newItemMove(int itemId, byte target) {
        Packet Packet;
        (Packet = new Packet(10508)).write(itemId);
        Packet.write(target);
        return Packet;
    }

    public static Packet newUploadRecord(byte charId, byte[] meta, byte[] data) {
        Packet record;
        (record = new Packet(12505)).write(charId);
        record.write(meta);

        // A boolean tells the server whether a data block follows the metadata.
        if (data == null) {
            record.write(false);
        } else {
            record.write(true);
            record.write(data);
        }

        return record;
    }

    public static Packet newTeamAction(int charId) {
        Packet Packet;
        (Packet = new Packet(11006)).write(charId);
        return Packet;
    }

    public static Packet newFriendRequest(short friendId) {
        Packet friendReq;
        (friendReq = new Packet(14001)).write(friendId);
        return friendReq;
    }

    public static Packet newFriendAccept(int charId, byte flag) {
        Packet Packet;
        (Packet = new Packet(14003)).write(charId);
        Packet.write(flag);
        return Packet;
    }

    public static Packet newFriendRemove(int charId, byte flag) {
        Packet Packet;
        (Packet = new Packet(14006)).write(charId);
        Packet.write(flag);
        return Packet;
    }

    public static Packet newRoomEnter(Player2 s, int characterId, boolean flag) {
        Packet packet = new Packet(14004);
        // A false flag switches the command from 14004 to 14005 while keeping the same body.
        if (!flag) {
            packet.setCommand((short) 14005);
        }

        int canEnter = 0;
        // The first byte is 1 only when the given player's mode is 4, and 0 for a null player.
        if (s != null && s.getMode() == 4) {
            canEnter = 1;
        }

        packet.write((byte) canEnter);
        packet.write(characterId);
        return packet;
    }

    public static Packet newItemMessage(short itemId, Skill officer) {
        if (officer == null) {
            return null;
        } else {
            boolean isInternal;
            // For ids in the special range, three extra attribute fields follow the boolean.
            isInternal = GameTables.isSpecialRange(itemId);
            Packet Packet;
            (Packet = new Packet(14002)).write(itemId);
            Packet.write(officer.skillId);
            Packet.write(officer.totalLevel);
            Packet.write(isInternal);
            if (isInternal) {
                Packet.write(officer.attrOne);
                Packet.write(officer.attrTwo);
                Packet.write(officer.attrThree);
            }

            return Packet;
        }
    }

    public static Packet newPairRequest(short charId, short targetId) {
        Packet Packet;
        (Packet = new Packet(14502)).write(charId);
        Packet.write(targetId);
        return Packet;
    }

    public static Packet newListRequest(short charId) {
        Packet Packet;
        (Packet = new Packet(14501)).write(charId);
        // Each array is sized from size() before its keys are enumerated. Integer keys are cut to
        // shorts, so a key of 70000 is sent as 4464.
        short[] ids = new short[Game.effects.size()];
        int count = 0;
        Enumeration effectKeys = Game.effects.keys();

        while (effectKeys.hasMoreElements()) {
            ids[count] = ((Integer) effectKeys.nextElement()).shortValue();
            ++count;
        }

        // The count goes out as one byte, followed by the effect ids, then the same layout for the
        // cache keys.
        Packet.write((byte) ids.length);

        for (count = 0; count < ids.length; ++count) {
            Packet.write(ids[count]);
        }

        ids = new short[Game.cache.size()];
        int index = 0;
        Enumeration keys = Game.cache.keys();

        while (keys.hasMoreElements()) {
            ids[index] = ((Integer) keys.nextElement()).shortValue();
            ++index;
        }

        Packet.write((byte) ids.length);

        for (index = 0; index < ids.length; ++index) {
            Packet.write(ids[index]);
        }

        return Packet;
    }
}
