package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * The world: entering the game with a character (2), the scene's data blocks (10503), the
 * player's cell (10504), the ping (10505) with the units that moved, going to a map (10506),
 * leaving the world (3); the waypoint map (10521), a point's routes
 * (10522) and travelling by one (10523); the players who come and go (pushes 10501, 10502). The
 * two maps are plain Java constants below; their tile pictures are the client's /map/1.pd
 * (make_world.py).
 *
 * Both 2 and 10503 end in the block reader PacketFactory.processPacket: int scene id, byte cell
 * x and y, int flags, then one block for each flag bit, lowest bit first.
 */
final class World {

    static final int MAP_ID = 1;
    static final String MAP_NAME = "Phong Vân Trấn";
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

    /** The second map, a village the carter and the waypoint map lead to; '.' '=' 'T' as above. */
    private static final String[] VILLAGE_MAP = {
        "TTTTTTTTTTTTTT",
        "T......=.....T",
        "T..TT..=.....T",
        "T..TT..=..T..T",
        "T......=.....T",
        "T============T",
        "T......=.....T",
        "T......=..TT.T",
        "T.TT...=..TT.T",
        "T......=.....T",
        "T......=.....T",
        "TTTTTTTTTTTTTT",
    };

    /** A map: its id, name, cells, the cell one arrives at, and the objects standing on it. */
    static final class Place {
        final int id;
        final String name;
        final String[] cells;
        final int x, y;
        final List<MapThing> objects;

        Place(int id, String name, String[] cells, int x, int y, List<MapThing> objects) {
            this.id = id;
            this.name = name;
            this.cells = cells;
            this.x = x;
            this.y = y;
            this.objects = objects;
        }
    }

    /** A player the stand-in keeps in the world, standing near the entry: id, name, look, cell. */
    static final int OTHER_ID = 900001;
    static final String OTHER_NAME = "MộDung";
    static final int OTHER_LOOK = 1 | 1 << 1 | 4 << 3;
    static final int OTHER_X = 6, OTHER_Y = 7;
    /** A second player standing in the town, and a traveller who comes and goes with the pings. */
    static final int SECOND_ID = 900002, TRAVELLER_ID = 900003;
    static final String SECOND_NAME = "ĐoànDự", TRAVELLER_NAME = "HưTrúc";
    static final int TRAVELLER_X = 7, TRAVELLER_Y = 10;
    /** The traveller comes at a session's second ping in the town, goes at the fourth, and so on. */
    static final int TRAVEL_PINGS = 2;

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

    /** The town where characters enter (its objects are OBJECTS_ON_MAP), and the village. */
    static final Place TOWN = new Place(MAP_ID, MAP_NAME, MAP, START_X, START_Y, OBJECTS_ON_MAP);
    static final Place VILLAGE = new Place(2, "Thanh Thủy Thôn", VILLAGE_MAP, 3, 6, new ArrayList<>());

    /**
     * The waypoint map's points (WaypointMap.open): id, name, place on the 320x480 picture; and
     * the routes of each point (id, name, text, then the map and cell it leads to).
     */
    private static final Object[][] POINTS = {
        {1, TOWN.name, 90, 150},
        {2, VILLAGE.name, 220, 330},
    };
    private static final Object[][] ROUTES = {
        {1, 101, "Quảng trường", "Giữa " + TOWN.name + ".", TOWN, START_X, START_Y},
        {1, 102, "Cổng đông", "Cổng phía đông của " + TOWN.name + ".", TOWN, 18, 8},
        {2, 201, "Đầu làng", "Lối vào " + VILLAGE.name + ".", VILLAGE, 3, 6},
        {2, 202, "Bờ suối", "Bờ suối phía bắc " + VILLAGE.name + ".", VILLAGE, 11, 4},
    };

    /** Where each session's character stands, and its pings in the town (the traveller's clock). */
    private static final Map<Session, Place> WHERE = new HashMap<>();
    private static final Map<Session, int[]> PINGS = new HashMap<>();

    /** The map's monster groups, block 2048 (Trade.read): the battle job adds them. */
    static final List<MapThing> GROUPS_ON_MAP = new ArrayList<>();

    /**
     * Block 4096: the monster definitions (Item2.read), then, when there is one, the skills and
     * rule sets of PacketFactory.readRelations; the battle job sets it.
     */
    static MapThing monsters = out -> out.writeByte(0);

    /** The kind of the other player as a session sees him (51: fighting); the battle job sets it. */
    static java.util.function.ToIntFunction<Session> otherKind = s -> 0;

    static void register() {
        GameServer.on(2, World::enter);
        GameServer.on(10503, World::data);
        GameServer.on(10504, World::position);
        GameServer.on(10505, World::ping);
        GameServer.on(10506, World::move);
        GameServer.on(16001, (s, in) -> { });
        GameServer.on(3, World::leave);
        GameServer.on(10521, World::points);
        GameServer.on(10522, World::routes);
        GameServer.on(10523, World::travel);
        // The NPCs (Quest2.read, the tail of their type): the elder who only talks (type 0, his
        // tasks come with 14501), the carter to the village (type 3: his one ride), the post
        // master with two rides (type 5: the first list of its four), and the carter back.
        OBJECTS_ON_MAP.add(out -> objectHead(out, 0, 1, 0, 0, 8, "Trưởng Lão", "Trưởng Lão",
                "Phong Vân Trấn yên bình đã lâu. Hãy đi thăm " + VILLAGE.name + " xem sao.", 3, 0, 7, 6, 0, 0));
        OBJECTS_ON_MAP.add(out -> {
            objectHead(out, 0, 2, 0, 3, 26, "Xa Phu", "Xa Phu", "Ngồi xe đi " + VILLAGE.name + " không?", 3, 0,
                    12, 9, 0, 0);
            out.writeUTF("Đi " + VILLAGE.name);
            out.writeShort(VILLAGE.id);
            out.writeByte(VILLAGE.x);
            out.writeByte(VILLAGE.y);
        });
        OBJECTS_ON_MAP.add(out -> {
            objectHead(out, 0, 3, 0, 5, 9, "Dịch Quan", "Dịch Quan", "Trạm dịch đưa khách đi khắp nơi.", 3, 0,
                    10, 10, 0, 0);
            out.writeByte(2);
            for (Object[] ride : new Object[][] {{"Đến " + VILLAGE.name, VILLAGE, 11, 4}, {"Đến cổng đông", TOWN, 18, 8}}) {
                out.writeUTF((String) ride[0]);
                out.writeShort(((Place) ride[1]).id);
                out.writeByte((Integer) ride[2]);
                out.writeByte((Integer) ride[3]);
                out.writeShort(0);  // no task gates the ride
                out.writeByte(0);
            }
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        });
        VILLAGE.objects.add(out -> {
            objectHead(out, 0, 1, 0, 3, 26, "Xa Phu", "Xa Phu", "Về " + TOWN.name + " không?", 3, 0, 2, 4, 0, 0);
            out.writeUTF("Về " + TOWN.name);
            out.writeShort(TOWN.id);
            out.writeByte(14);
            out.writeByte(8);
        });
    }

    /** The map a session's character stands on. */
    static synchronized Place place(Session s) {
        Place p = WHERE.get(s);
        return p == null ? TOWN : p;
    }

    /** Puts the character on a map at a cell; a new map starts the traveller's clock again. */
    static synchronized void put(Session s, Place p, int x, int y) {
        if (WHERE.put(s, p) != p) {
            PINGS.remove(s);
        }
        s.x = x;
        s.y = y;
    }

    /**
     * newRechargeRequest (the enter request, type 2): the character id, then the client's
     * settings. The reply (PacketFactory case 2): status 0, an int and five byte-led limit groups,
     * then the blocks of the player (2), the quests handed in (4, Quests.flags), the quests held
     * (8, Quests.held), the bag (16) and skill list (32), the units around (64: the players in the
     * town), the map (256; effect 16 loads it) and the spawn point (16384).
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
        synchronized (World.class) {
            PINGS.remove(s);                 // a new entry starts the traveller's clock again
        }
        put(s, TOWN, START_X, START_Y);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(13);                 // Skill.REQUIREMENTS: forgetting a skill or a level costs Bạc (13)
        r.writeInt(Pets.FORGET_FEE);
        r.writeByte(12);                 // PetStatPanel.costParams: a lowered stat point costs 2 Lá (12), at most 100
        r.writeInt(2);
        r.writeInt(100);
        r.writeByte(11);                 // Nation.levelCaps: activating a nation costs KNB (11)
        r.writeInt(Nations.ACTIVATION);
        r.writeByte(0);
        r.writeShort(0);
        r.writeByte(0);
        r.writeInt(0);
        blocks(r, s, c, ROOM | EXTRA | MISSIONS | ITEMS | SKILLS | UNITS | MAP_BLOCK | SPAWN);
        s.send(r);
        Misc.entered(s);
        Pets.entered(s);
        Companions.entered(s);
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
     * newMoveRequest (short map, byte x, byte y, int 64): the map the character stands on again
     * at its entry for map -1 ("Thoát lag"), one of the two maps at the given cell, else refused.
     * The reply (case 10506): status 0 and the blocks of the player, the units, the map (effect 16
     * loads it) and the spawn point.
     */
    private static void move(Session s, DataInputStream in) throws IOException {
        short map = in.readShort();
        byte x = in.readByte();
        byte y = in.readByte();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Place to = map == -1 ? place(s) : map == TOWN.id ? TOWN : map == VILLAGE.id ? VILLAGE : null;
        Reply r = new Reply(10506);
        if (c == null || to == null) {
            r.writeByte(-1);
            r.writeUTF("Không thể đến bản đồ này!");
        } else {
            put(s, to, map == -1 ? to.x : x, map == -1 ? to.y : y);
            r.writeByte(0);
            blocks(r, s, c, ROOM | UNITS | MAP_BLOCK | SPAWN);
        }
        s.send(r);
    }

    /** newBankRequest: the waypoint map's points (WaypointMap.open): byte n, then code, name, x, y, flag. */
    private static void points(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(10521);
        r.writeByte(POINTS.length);
        for (Object[] point : POINTS) {
            r.writeByte((Integer) point[0]);
            r.writeUTF((String) point[1]);
            r.writeShort((Integer) point[2]);
            r.writeShort((Integer) point[3]);
            r.writeByte(place(s).name.equals(point[1]) ? 1 : 0);   // 1: the marker of where one is
        }
        s.send(r);
    }

    /**
     * newRoomRequest (int point): its routes, read after the status (handleStatusReply): byte n,
     * then id, name, text, flags and mode (0: no transfer stone needed).
     */
    private static void routes(Session s, DataInputStream in) throws IOException {
        int point = in.readInt();
        Reply r = new Reply(10522);
        r.writeByte(0);
        List<Object[]> found = new ArrayList<>();
        for (Object[] route : ROUTES) {
            if ((Integer) route[0] == point) {
                found.add(route);
            }
        }
        r.writeByte(found.size());
        for (Object[] route : found) {
            r.writeShort((Integer) route[1]);
            r.writeUTF((String) route[2]);
            r.writeUTF((String) route[3]);
            r.writeByte(0);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * newRoomStatRequest (int route, int 64): travel by the route. The reply: the status, a byte
     * 0 (no transfer stone used, so no item follows), then the blocks processPacket reads, as for
     * 10506.
     */
    private static void travel(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Object[] route = null;
        for (Object[] each : ROUTES) {
            if ((Integer) each[1] == id) {
                route = each;
            }
        }
        Reply r = new Reply(10523);
        if (c == null || route == null) {
            r.writeByte(-1);
            r.writeUTF("Không có đường này!");
        } else {
            put(s, (Place) route[4], (Integer) route[5], (Integer) route[6]);
            r.writeByte(0);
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

    /**
     * sendPing: handleReply10505, the units that moved: in the town MộDung paces between two
     * cells, one a ping (short n, then id, cell x, y and kind 0). Every TRAVEL_PINGS pings the
     * traveller arrives (push 10501, a unit as readUnit reads it) or leaves again (push 10502, his
     * id). An escort offer waiting since a talk goes first (Escorts.offer).
     */
    private static void ping(Session s, DataInputStream in) throws IOException {
        Escorts.offer(s);
        Reply r = new Reply(10505);
        if (place(s) != TOWN) {
            r.writeShort(0);
            s.send(r);
            return;
        }
        int pings;
        synchronized (World.class) {
            pings = ++PINGS.computeIfAbsent(s, k -> new int[1])[0];
        }
        r.writeShort(1);
        r.writeInt(OTHER_ID);
        r.writeByte(OTHER_X);
        r.writeByte(otherY(s));
        r.writeByte(otherKind.applyAsInt(s));   // his kind (handleReply10505 sets it)
        s.send(r);
        if (pings % TRAVEL_PINGS == 0) {
            Reply push = new Reply(travellerHere(s) ? 10501 : 10502);
            if (travellerHere(s)) {
                other(push, TRAVELLER_ID, TRAVELLER_X, TRAVELLER_Y, 0);
            } else {
                push.writeInt(TRAVELLER_ID);
            }
            s.send(push);
        }
    }

    /** MộDung's row: he stands at OTHER_Y on even pings, two cells up on odd ones. */
    private static synchronized int otherY(Session s) {
        int[] pings = PINGS.get(s);
        return pings == null || pings[0] % 2 == 0 ? OTHER_Y : OTHER_Y - 2;
    }

    /** Whether the traveller is in the town for the session (see TRAVEL_PINGS). */
    static synchronized boolean travellerHere(Session s) {
        int[] pings = PINGS.get(s);
        return place(s) == TOWN && pings != null && pings[0] / TRAVEL_PINGS % 2 == 1;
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

    /** A map change (another job's reply): the character put on a map at a cell, and 10506's blocks. */
    static void go(Reply r, Session s, Place to, int x, int y) throws IOException {
        put(s, to, x, y);
        blocks(r, s, Characters.find(s.account, s.character), ROOM | UNITS | MAP_BLOCK | SPAWN);
    }

    /** The scene id, the player's cell, the flags, then each block in the order of its bit. */
    static void blocks(Reply r, Session s, Characters.Character c, int flags) throws IOException {
        Place at = place(s);
        r.writeInt(at.id);
        r.writeByte(s.x);
        r.writeByte(s.y);
        r.writeInt(flags);
        if ((flags & ROOM) != 0) {
            // readRoom: the player (Player4.readInfo: the unit, without status 1, which hides a
            // battle unit, then HP and MP, KNB, Lá and Bạc, the attributes), the pet it has out, its
            // mercenaries (Companions), no flag 8192
            unit(r, c.id, c.name, c.spriteCode(), s.x, s.y, 0, 0);
            r.writeInt(c.hp);
            r.writeInt(c.mp);
            for (int money : Mail.money(c.id)) {
                r.writeInt(money);
            }
            attributes(r, c.id);
            Pets.activePet(r, c.id);
            Companions.write(r, c.id);
            r.writeBoolean(false);
        }
        if ((flags & EXTRA) != 0) {
            Quests.flags(r, c.id);
        }
        if ((flags & MISSIONS) != 0) {
            Quests.held(r, c.id);
        }
        if ((flags & ITEMS) != 0) {
            Items.writeBag(r, c);
        }
        if ((flags & SKILLS) != 0) {
            Pets.skills(r, c.id);
        }
        if ((flags & UNITS) != 0) {
            // the units around (readUnit), in the town only, then readLinks: their teams and the player's
            boolean traveller = travellerHere(s);
            r.writeShort(at != TOWN ? 0 : traveller ? 3 : 2);
            if (at == TOWN) {
                other(r, OTHER_ID, OTHER_X, otherY(s), otherKind.applyAsInt(s));
                other(r, SECOND_ID, 12, 11, 0);
                if (traveller) {
                    other(r, TRAVELLER_ID, TRAVELLER_X, TRAVELLER_Y, 0);
                }
            }
            Social.links(r, at != TOWN ? new int[] {c.id} : traveller ? new int[] {c.id, OTHER_ID, SECOND_ID,
                    TRAVELLER_ID} : new int[] {c.id, OTHER_ID, SECOND_ID});
        }
        if ((flags & MAP_BLOCK) != 0) {
            // loadBlock: the compressed TileMap, its name, the welcome text; Projectile.setMode
            byte[] map = deflate(map(at));
            r.writeShort(map.length);
            r.write(map);
            r.writeUTF(at.name);
            r.writeUTF("Chào mừng đến " + at.name + "!");
            r.writeByte(0);
        }
        if ((flags & OBJECTS) != 0) {
            // Quest2.parse of the inflated block: an unsigned count, then the objects
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(at.objects.size());
            for (MapThing thing : at.objects) {
                thing.write(out);
            }
            byte[] objects = deflate(bytes.toByteArray());
            r.writeShort(objects.length);
            r.write(objects);
        }
        if ((flags & ENTRIES) != 0) {
            r.writeByte(GROUPS_ON_MAP.size());
            for (MapThing group : GROUPS_ON_MAP) {
                group.write(r);
            }
        }
        if ((flags & NPC_DEFS) != 0) {
            monsters.write(r);
        }
        if ((flags & RESOURCES) != 0) {
            r.writeByte(0);
        }
        if ((flags & SPAWN) != 0) {
            // the map's name, then the spawn point y before x
            r.writeUTF(at.name);
            r.writeInt(at.y);
            r.writeInt(at.x);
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

    /**
     * A seeded player as readUnit reads him: the unit (his name and look from Rankings.SEEDED;
     * online, with a greeting card: 2048, of that kind), no pet, no buffs, no title.
     */
    static void other(DataOutputStream r, int id, int x, int y, int kind) throws IOException {
        Rankings.Ranked p = Rankings.find(Rankings.SEEDED, id);
        unit(r, id, p.name, p.look(), x, y, 1 | Misc.cardStatus(id), kind);
        r.writeByte(-1);
        r.writeByte(0);
        r.writeUTF("");
    }

    /**
     * The end of Player4.readInfo: the character's five attributes, in the order 11003 reads them,
     * and his spouse (Social).
     */
    static void attributes(DataOutputStream r, int id) throws IOException {
        int[] st = Pets.stats(id);
        for (int i : new int[] {0, 2, 3, 1, 4}) {
            r.writeShort(st[i]);
        }
        Social.spouse(r, id);
    }

    /** MapObject.load: a unit of kind 0, or 1 with its stall's name, and its nation if it has one. */
    static void unit(DataOutputStream r, int id, String name, int sprite, int x, int y) throws IOException {
        unit(r, id, name, sprite, x, y, 1, 0);
    }

    /** The same with the status flags and the kind given (51: a player in a fight). */
    static void unit(DataOutputStream r, int id, String name, int sprite, int x, int y, int status, int kind)
            throws IOException {
        r.writeInt(id);
        r.writeUTF(name);
        r.writeUTF("");          // description
        r.writeUTF("");          // detail
        r.writeByte(Characters.levelOf(id)); // strength (level)
        r.writeByte(0);          // speed
        r.writeInt(sprite);
        r.writeInt(0);           // variant
        r.writeInt(0);           // attributes
        r.writeInt(Settings.of(id)); // ability flags: the settings the character saved
        r.writeInt(status);      // status flags: 1 online
        String stall = Shops.stallName(id);  // kind 1: a player keeping a stall, its name
        r.writeByte(stall == null ? kind : 1);
        if (stall != null) {
            r.writeUTF(stall);
        }
        Nations.writeNation(r, id); // index: the nation, with its name and the grade
        r.writeByte(x);
        r.writeByte(y);
        r.writeByte(Payment.vipLevel(id)); // depth: the VIP level (MapObject.getVipLevel)
    }

    /**
     * TileMap.load: name, width, height; the tile pictures (short id, byte variant); the
     * sub-tiles (TileMap.readTiles: u8 count, byte chunks, per chunk u8 picture, byte transform,
     * byte width and height in cells); the blocked cells (byte word count, int words, bit i of the
     * row-major cell index); the layers: a tile layer (kind 2, one sub-tile a cell) and the player
     * layer (kind 4, no decorations).
     */
    static byte[] map(Place at) throws IOException {
        String[] cells = at.cells;
        int width = cells[0].length(), height = cells.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(at.name);
        out.writeByte(width);
        out.writeByte(height);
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
        int[] blocked = new int[(width * height + 31) / 32];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (cells[y].charAt(x) == 'T') {
                    int i = y * width + x;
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
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.writeByte(".=T".indexOf(cells[y].charAt(x)));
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
