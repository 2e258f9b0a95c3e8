package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * The world's first replies: entering the game with a character (2), the scene's data blocks
 * (10503), the player's cell (10504), the ping (10505), going to a map (10506) and leaving the
 * world (3). The one map is
 * a plain Java constant below; its tile pictures are the client's /map/1.pd (make_world.py).
 *
 * Both 2 and 10503 end in the block reader PacketFactory.processPacket: int scene id, byte cell
 * x and y, int flags, then one block for each flag bit, lowest bit first.
 */
final class World {

    static final int MAP_ID = 1;
    static final String MAP_NAME = "Phong Vân Trấn";
    static final int WIDTH = 20;
    static final int HEIGHT = 16;
    /** Where a character enters the world, in cells. */
    static final int START_X = 9;
    static final int START_Y = 8;

    /** The map's cells: '.' grass, '=' path, 'T' tree (blocked). Tile picture ids 1, 2, 3. */
    private static final String[] MAP = {
        "TTTTTTTTTTTTTTTTTTTT",
        "T.....T.....=......T",
        "T.....T.....=......T",
        "T...........=...TT.T",
        "T...TT......=...TT.T",
        "T...TT......=......T",
        "T...........=......T",
        "T...........=......T",
        "T===================",
        "T...........=......T",
        "T..TTT......=...T..T",
        "T..TTT......=......T",
        "T...........=......T",
        "T...........=...TT.T",
        "T...........=......T",
        "TTTTTTTTTTTTTTTTTTTT",
    };

    /** A player the stand-in keeps in the world, standing near the entry: id, name, look, cell. */
    static final int OTHER_ID = 900001;
    static final String OTHER_NAME = "MộDung";
    static final int OTHER_LOOK = 1 | 1 << 1 | 4 << 3;
    static final int OTHER_X = 6, OTHER_Y = 7;

    // the blocks of processPacket this stand-in answers
    static final int ROOM = 2, EXTRA = 4, MISSIONS = 8, ITEMS = 16, SKILLS = 32, UNITS = 64,
            MAP_BLOCK = 256, OBJECTS = 1024, ENTRIES = 2048, NPC_DEFS = 4096, RESOURCES = 8192,
            SPAWN = 16384;

    /** Writes one map object of the objects block as Quest2.read reads it. */
    interface MapThing {
        void write(DataOutputStream out) throws IOException;
    }

    /** The map's objects (NPCs, monster groups...): each job adds its own in its register(). */
    static final List<MapThing> OBJECTS_ON_MAP = new ArrayList<>();

    static void register() {
        GameServer.on(2, World::enter);
        GameServer.on(10503, World::data);
        GameServer.on(10504, World::position);
        GameServer.on(10505, World::ping);
        GameServer.on(10506, World::move);
        GameServer.on(16001, (s, in) -> { });
        GameServer.on(3, World::leave);
    }

    /**
     * newRechargeRequest (the enter request, type 2): the character id, then the client's
     * settings. The reply (PacketFactory case 2): status 0, an int and five byte-led limit groups,
     * then the blocks of the player (2), an empty bag (16) and skill list (32), the units around
     * (64: the one other player), the map (256; effect 16 loads it) and the spawn point (16384).
     */
    private static void enter(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, id);
        Reply r = new Reply(2);
        if (c == null || c.isDeleted()) {
            r.writeByte(-1);
            r.writeUTF("Nhân vật không tồn tại!");
            s.send(r);
            return;
        }
        s.character = c.id;
        s.x = START_X;
        s.y = START_Y;
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeShort(0);
        r.writeByte(0);
        r.writeInt(0);
        blocks(r, s, c, ROOM | ITEMS | SKILLS | UNITS | MAP_BLOCK | SPAWN);
        s.send(r);
    }

    /**
     * newDataRequest (short scene, bool refresh, int flags, byte n + n shorts, byte 0): status 0
     * and the asked blocks this stand-in holds (entering: objects 1024, item and NPC definitions
     * 2048/4096, resources 8192, all empty but the objects; a refresh: the player and units).
     */
    private static void data(Session s, DataInputStream in) throws IOException {
        in.readShort();
        in.readBoolean();
        int flags = in.readInt();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(10503);
        if (c == null) {
            r.writeByte(-1);
            r.writeUTF("Hãy vào game lại!");
        } else {
            r.writeByte(0);
            blocks(r, s, c, flags & (ROOM | EXTRA | MISSIONS | ITEMS | SKILLS | UNITS | OBJECTS | ENTRIES
                    | NPC_DEFS | RESOURCES | SPAWN));
        }
        s.send(r);
    }

    /**
     * newMoveRequest (short map, byte x, byte y, int 64): the map again at the entry for map -1
     * ("Thoát lag"), the one map at the given cell, else refused. The reply (case 10506): status
     * 0 and the blocks of the player, the units, the map (effect 16 loads it) and the spawn point.
     */
    private static void move(Session s, DataInputStream in) throws IOException {
        short map = in.readShort();
        byte x = in.readByte();
        byte y = in.readByte();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(10506);
        if (c == null || (map != -1 && map != MAP_ID)) {
            r.writeByte(-1);
            r.writeUTF("Không thể đến bản đồ này!");
        } else {
            s.x = map == -1 ? START_X : x;
            s.y = map == -1 ? START_Y : y;
            r.writeByte(0);
            blocks(r, s, c, ROOM | UNITS | MAP_BLOCK | SPAWN);
        }
        s.send(r);
    }

    /** sendPosition: the player's cell, sent when it changed; no reply. */
    private static void position(Session s, DataInputStream in) throws IOException {
        s.x = in.readByte();
        s.y = in.readByte();
    }

    /** sendPing: handleReply10505, the units that moved (none). */
    private static void ping(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(10505);
        r.writeShort(0);
        s.send(r);
    }

    /**
     * newSimpleRequest (type 3, one byte): 1 back to the character list, 3 back to the title. The
     * reply (case 3) echoes the byte with status 0; ActionDispatcher2.handleAction(byte, false)
     * then does the client's part.
     */
    private static void leave(Session s, DataInputStream in) throws IOException {
        byte what = in.readByte();
        s.character = 0;
        Reply r = new Reply(3);
        r.writeByte(what);
        r.writeByte(0);
        s.send(r);
    }

    /** The scene id, the player's cell, the flags, then each block in the order of its bit. */
    private static void blocks(Reply r, Session s, Characters.Character c, int flags) throws IOException {
        r.writeInt(MAP_ID);
        r.writeByte(s.x);
        r.writeByte(s.y);
        r.writeInt(flags);
        if ((flags & ROOM) != 0) {
            // readRoom: the player as MapObject.load reads a unit, no pet, no buffs, no flag 8192
            unit(r, c.id, c.name, c.spriteCode(), s.x, s.y);
            r.writeByte(-1);
            r.writeByte(0);
            r.writeBoolean(false);
        }
        if ((flags & EXTRA) != 0) {
            r.writeShort(0);
        }
        if ((flags & MISSIONS) != 0) {
            r.writeByte(0);
        }
        if ((flags & ITEMS) != 0) {
            r.writeShort(0);
        }
        if ((flags & SKILLS) != 0) {
            r.writeShort(0);
        }
        if ((flags & UNITS) != 0) {
            // the units around (readUnit: the unit, no pet, no buffs, its title), then readLinks:
            // no links
            r.writeShort(1);
            unit(r, OTHER_ID, OTHER_NAME, OTHER_LOOK, OTHER_X, OTHER_Y);
            r.writeByte(-1);
            r.writeByte(0);
            r.writeUTF("");
            r.writeShort(0);
        }
        if ((flags & MAP_BLOCK) != 0) {
            // loadBlock: the compressed TileMap, its name, the welcome text; Projectile.setMode
            byte[] map = deflate(map());
            r.writeShort(map.length);
            r.write(map);
            r.writeUTF(MAP_NAME);
            r.writeUTF("Chào mừng đến " + MAP_NAME + "!");
            r.writeByte(0);
        }
        if ((flags & OBJECTS) != 0) {
            // Quest2.parse: a byte array of an unsigned count, then the objects
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(OBJECTS_ON_MAP.size());
            for (MapThing thing : OBJECTS_ON_MAP) {
                thing.write(out);
            }
            r.writeShort(bytes.size());
            r.write(bytes.toByteArray());
        }
        if ((flags & ENTRIES) != 0) {
            r.writeByte(0);
        }
        if ((flags & NPC_DEFS) != 0) {
            r.writeByte(0);
        }
        if ((flags & RESOURCES) != 0) {
            r.writeByte(0);
        }
        if ((flags & SPAWN) != 0) {
            // the map's name, then the spawn point y before x
            r.writeUTF(MAP_NAME);
            r.writeInt(START_Y);
            r.writeInt(START_X);
        }
    }

    /**
     * The fields Quest2.read reads before the tail of the object's type: kind, object id, rank,
     * type, sprite, an unused short, name, label, details, flag byte (bit 8 adds a condition
     * area, which this writes none of), AI mode, cell, range.
     */
    static void objectHead(DataOutputStream out, int kind, int id, int rank, int type, int sprite,
            String name, String label, String details, int flags, int ai, int x, int y, int rangeX,
            int rangeY) throws IOException {
        out.writeByte(kind);
        out.writeByte(id);
        out.writeByte(rank);
        out.writeByte(type);
        out.writeShort(sprite);
        out.writeShort(0);
        out.writeUTF(name);
        out.writeUTF(label);
        out.writeUTF(details);
        out.writeByte(flags & ~8);
        out.writeByte(ai);
        out.writeByte(x);
        out.writeByte(y);
        out.writeByte(rangeX);
        out.writeByte(rangeY);
    }

    /** MapObject.load: a unit of kind 0 with no shop label (kind), and its nation if it has one. */
    static void unit(DataOutputStream r, int id, String name, int sprite, int x, int y) throws IOException {
        r.writeInt(id);
        r.writeUTF(name);
        r.writeUTF("");          // description
        r.writeUTF("");          // detail
        r.writeByte(1);          // strength (level)
        r.writeByte(0);          // speed
        r.writeInt(sprite);
        r.writeInt(0);           // variant
        r.writeInt(0);           // attributes
        r.writeInt(0);           // ability flags
        r.writeInt(1);           // status flags: 1 online
        r.writeByte(0);          // kind
        Nations.writeNation(r, id); // index: the nation, with its name and the grade
        r.writeByte(x);
        r.writeByte(y);
        r.writeByte(0);          // depth
    }

    /**
     * TileMap.load: name, width, height; the tile pictures (short id, byte variant); the
     * sub-tiles (TileMap.readTiles: u8 count, byte chunks, per chunk u8 picture, byte transform,
     * byte width and height in cells); the blocked cells (byte word count, int words, bit i of the
     * row-major cell index); the layers: a tile layer (kind 2, one sub-tile a cell) and the player
     * layer (kind 4, no decorations).
     */
    static byte[] map() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(MAP_NAME);
        out.writeByte(WIDTH);
        out.writeByte(HEIGHT);
        out.writeByte(3);
        for (int tile = 1; tile <= 3; tile++) {
            out.writeShort(tile);
            out.writeByte(0);
        }
        out.writeByte(3);
        out.writeByte(3);
        for (int tile = 0; tile < 3; tile++) {
            out.writeByte(tile);
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(1);
        }
        int[] blocked = new int[(WIDTH * HEIGHT + 31) / 32];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (MAP[y].charAt(x) == 'T') {
                    int i = y * WIDTH + x;
                    blocked[i >> 5] |= 1 << (i & 31);
                }
            }
        }
        out.writeByte(blocked.length);
        for (int word : blocked) {
            out.writeInt(word);
        }
        out.writeByte(2);
        out.writeByte(2);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                out.writeByte(".=T".indexOf(MAP[y].charAt(x)));
            }
        }
        out.writeByte(4);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /** The zlib stream Zip.decompress inflates. */
    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
