package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The national war "Quốc chiến" (Battle2, window 130): its envoy in the town (NPC functions 10013
 * to fight, 10011 to watch) lets a player of a nation in (15039, Battle2.loadState): the player's
 * side attacks, its nodes 0 to 5, the enemy's 6 to 11. He joins the army of a node (15042),
 * whose armies are listed (15041); the armies out (15044) and the rounds' history (15053) fill
 * the war's board 143; the poll (15040, Battle2.onMessage) then starts the fighting phase and the stand-in
 * pushes a fight with the node's guard (12504, Battles.Fight); the fight won breaks the node: the
 * next poll pushes the nodes' state (15043 kind 0) and brings the next round's preparation, whose
 * header shows the round's report. The enemy's troop points brought to 0, the war is won and
 * ends seven polls later (15043 kind 1). Leaving is 15042 with the slot -2.
 */
final class Wars {

    /** The envoy of the war on a free cell of the town. */
    static final int ENVOY_ID = 67, ENVOY_X = 2, ENVOY_Y = 10;
    /** The rounds of a war (the client's victory text speaks of 10), the time of a phase. */
    static final int ROUNDS = 10, PHASE_TIME = 60000;
    /** The nodes' durability: the palaces 5, the walls and towers 3. */
    static final int[] DURABILITY = {5, 3, 3, 3, 3, 3, 5, 3, 3, 3, 3, 3};
    /** The guards of the enemy's nodes 6 to 11, and the troop points a broken node costs. */
    static final String[] GUARDS = {"Cấm Vệ Quân", "Thủ Thành Binh", "Thủ Thành Binh", "Cung Thủ", "Cung Thủ",
        "Cung Thủ"};
    static final int GUARD_ID = 940000, TROOPS = 300, NODE_TROOPS = 300;
    /** The volunteers' armies at every enemy node, each member's id, name, class, side, level. */
    static final Object[][][] VOLUNTEERS = {{{941001, "LêLợi", 1, 0, 12}, {941002, "NguyễnTrãi", 2, 0, 10}},
        {{941003, "TrầnQuốcToản", 1, 0, 8}}};
    /** The enemy's nodes 6 to 11 by name, for the rounds' history. */
    static final String[] NODES = {"", "", "", "", "", "", "Hoàng Cung", "Tường Thành Trên", "Tường Thành Dưới",
        "Tiễn Tháp Trên", "Tiễn Tháp Giữa", "Tiễn Tháp Dưới"};
    /** The node whose army is full (the seeded armies of NamViệt stand there). */
    static final int FULL_NODE = 10;

    /** A player's war: the phase (1 preparing, 2 fighting), the round, the nodes, his army. */
    static final class War {
        boolean watching;
        int phase = 1, round = 1, attack = TROOPS, defend = TROOPS, joined = -1, endIn = -1;
        long end = System.currentTimeMillis() + PHASE_TIME;
        final int[] durability = DURABILITY.clone();
        /** What each round ended brought, one line a node taken or held. */
        final List<String> history = new ArrayList<>();
        Battles.Fight fight;
    }

    private static final Map<Session, War> WARS = new HashMap<>();

    static void register() {
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, no items, two functions (name, id, count, flag), no skills
            World.objectHead(out, 0, ENVOY_ID, 0, 5, 8, "Quốc Chiến Sứ", "Quốc Chiến Sứ",
                    "Quốc chiến đã bắt đầu, hãy vì quốc gia mà xuất chiến!", 3, 0, ENVOY_X, ENVOY_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(2);
            out.writeUTF("Tham gia quốc chiến");
            out.writeShort(10013);
            out.writeShort(0);
            out.writeByte(0);
            out.writeUTF("Xem quốc chiến");
            out.writeShort(10011);
            out.writeShort(0);
            out.writeByte(0);
            out.writeByte(0);
        });
        GameServer.on(15039, Wars::enter);
        GameServer.on(15040, Wars::poll);
        GameServer.on(15042, Wars::join);
        GameServer.on(15041, Wars::armies);
        GameServer.on(15044, Wars::troops);
        GameServer.on(15053, Wars::history);
    }

    private static Characters.Character character(Session s) {
        return s.account == null ? null : Characters.find(s.account, s.character);
    }

    /**
     * 15039 (Battle2.requestBattle, true to watch): without a nation, -1 and the message; else
     * the status 0 and what loadState reads: a skipped bool, taking part, the rounds, the side
     * (true: the attacker), the nodes (kind, durability, its maximum, level), the header, no
     * bonuses.
     */
    private static synchronized void enter(Session s, DataInputStream in) throws IOException {
        boolean watch = in.readBoolean();
        Characters.Character c = character(s);
        Reply r = new Reply(15039);
        if (c == null || Nations.nationId(c.id) < 0) {
            r.writeByte(-1);
            r.writeUTF("Mi chưa gia nhập quốc gia, không thể tham gia quốc chiến!");
            s.send(r);
            return;
        }
        War w = new War();
        w.watching = watch;
        WARS.put(s, w);
        r.writeByte(0);
        r.writeBoolean(true);
        r.writeBoolean(!watch);
        r.writeByte(ROUNDS);
        r.writeBoolean(true);
        r.writeByte(DURABILITY.length);
        for (int i = 0; i < DURABILITY.length; i++) {
            r.writeByte(i);
            r.writeByte(w.durability[i]);
            r.writeByte(DURABILITY[i]);
            r.writeByte(1 + i % 6 / 3);
        }
        header(r, w);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * The header (Battle2.readHeader): round, phase, the time left, the troop points of both
     * sides, the player's node, and the armies on the nodes (kind, armies, soldiers): the
     * player's, and NamViệt's full one.
     */
    private static void header(Reply r, War w) throws IOException {
        r.writeByte(w.round);
        r.writeByte(w.phase);
        r.writeInt((int) Math.max(0, w.end - System.currentTimeMillis()));
        r.writeShort(w.attack);
        r.writeShort(w.defend);
        r.writeByte(w.joined);
        boolean own = w.joined >= 0 && w.joined != FULL_NODE;
        r.writeByte(own ? 2 : 1);
        r.writeByte(FULL_NODE);
        r.writeByte(4);
        r.writeByte(1);
        if (own) {
            r.writeByte(w.joined);
            r.writeByte(1);
            r.writeByte(1);
        }
    }

    /**
     * 15042 (Battle2.joinArmy: the node and the player's id; -2 leaves): the status. A watcher,
     * a node broken, a node of his own side or the full one is refused with -1 and the message.
     */
    private static synchronized void join(Session s, DataInputStream in) throws IOException {
        int node = in.readByte();
        in.readInt();
        War w = WARS.get(s);
        Reply r = new Reply(15042);
        if (w != null && node == -2) {
            WARS.remove(s);
            r.writeByte(0);
            s.send(r);
            return;
        }
        String refusal = w == null || w.watching ? "Mi đang xem chiến, không thể vào quân đội!"
                : node < 6 || node >= DURABILITY.length || w.durability[node] <= 0 ? "Cứ điểm này không thể vào!"
                : node == FULL_NODE ? "Quân đội của cứ điểm này đã đủ người!" : null;
        if (refusal != null) {
            r.writeByte(-1);
            r.writeUTF(refusal);
        } else {
            w.joined = node;
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * The poll (15040, Battle2.onMessage): kind 0 and the header. A player in an army starts the
     * fighting: the phase 2 header, then his fight with the node's guard (12504). His fight over,
     * the nodes' state (15043 kind 0: the nodes, his morale, no pet) and the next round's
     * preparation. The enemy's troop points at 0, the war ends (15043 kind 1).
     */
    private static synchronized void poll(Session s, DataInputStream in) throws IOException {
        War w = WARS.get(s);
        Characters.Character c = character(s);
        if (w == null || c == null) {
            return;
        }
        if (w.endIn >= 0 && w.endIn-- == 0) {
            WARS.remove(s);
            Reply end = new Reply(15043);
            end.writeByte(1);
            s.send(end);
            return;
        }
        Battles.Fight pushed = null;
        if (w.phase == 1 && w.joined >= 0 && w.endIn < 0) {
            w.phase = 2;
            w.end = System.currentTimeMillis() + PHASE_TIME;
            Battles.Fight f = new Battles.Fight();
            f.slot = new int[] {20, 0};
            f.unitId = new int[] {c.id, GUARD_ID + w.joined};
            f.name = new String[] {c.name, GUARDS[w.joined - 6]};
            f.hp = new int[] {c.hp, 30};
            f.max = new int[] {c.maxHp(), 30};
            w.fight = pushed = f;
        } else if (w.phase == 2 && w.fight != null && w.fight.over) {
            String node = NODES[w.joined];
            w.history.add(w.fight.hp[0] > 0 ? c.name + " công phá " + node : GUARDS[w.joined - 6] + " giữ vững " + node);
            if (w.fight.hp[0] > 0) {
                w.durability[w.joined] = 0;
                w.defend = Math.max(0, w.defend - NODE_TROOPS);
            } else {
                w.attack = Math.max(0, w.attack - NODE_TROOPS / 3);
            }
            w.fight = null;
            w.joined = -1;
            w.phase = 1;
            w.round++;
            w.end = System.currentTimeMillis() + PHASE_TIME;
            w.endIn = w.defend == 0 ? 6 : -1;
            Reply nodes = new Reply(15043);
            nodes.writeByte(0);
            nodes.writeByte(DURABILITY.length);
            for (int i = 0; i < DURABILITY.length; i++) {
                nodes.writeByte(i);
                nodes.writeByte(w.durability[i]);
            }
            nodes.writeInt(c.hp);
            nodes.writeInt(100);
            nodes.writeInt(-1);
            s.send(nodes);
        }
        Reply r = new Reply(15040);
        r.writeByte(0);
        header(r, w);
        s.send(r);
        if (pushed != null) {
            Battles.FIGHTS.put(s, pushed);
            s.send(Battles.scene(new Reply(12504), pushed));
        }
    }

    /**
     * 15041 (Battle2.fetchUnits: the node, -1 the reserves or -2 all; the page's size; the page):
     * the pages, then the armies (MemberGroup.readGroup: the count, the node it stands at, each member's id,
     * name, class, side, level, HP and its maximum, power, merit): the volunteers at an enemy
     * node, the player's own army where he joined, or he alone among the reserves.
     */
    private static synchronized void armies(Session s, DataInputStream in) throws IOException {
        int node = in.readByte();
        in.readByte();
        in.readShort();
        War w = WARS.get(s);
        Characters.Character c = character(s);
        boolean volunteers = node == -2 || node >= 6;
        boolean own = w != null && c != null && (node == -2 || node == w.joined);
        Reply r = new Reply(15041);
        r.writeShort(1);
        r.writeByte((volunteers ? VOLUNTEERS.length : 0) + (own ? 1 : 0));
        if (own) {
            r.writeByte(1);
            r.writeByte(w.joined);
            member(r, c.id, c.name, c.tier, c.side, c.level(), c.hp);
        }
        for (int i = 0; volunteers && i < VOLUNTEERS.length; i++) {
            r.writeByte(VOLUNTEERS[i].length);
            r.writeByte(node >= 0 ? node : FULL_NODE);
            for (Object[] v : VOLUNTEERS[i]) {
                member(r, (Integer) v[0], (String) v[1], (Integer) v[2], (Integer) v[3], (Integer) v[4], 100);
            }
        }
        s.send(r);
    }

    private static void member(Reply r, int id, String name, int tier, int side, int level, int hp) throws IOException {
        r.writeInt(id);
        r.writeUTF(name);
        r.writeByte(tier);
        r.writeByte(side);
        r.writeInt(level);
        r.writeInt(hp);
        r.writeInt(100);
        r.writeInt(10 * level);
        r.writeInt(0);
    }

    /**
     * 15044 (Battle2.loadTroops, window 143): the armies out to fight (tier: the members, the
     * command, the leader's id and name): the player's where he joined, and the volunteers'.
     */
    private static synchronized void troops(Session s, DataInputStream in) throws IOException {
        War w = WARS.get(s);
        Characters.Character c = character(s);
        boolean own = w != null && c != null && w.joined >= 0;
        Reply r = new Reply(15044);
        r.writeByte(VOLUNTEERS.length + (own ? 1 : 0));
        if (own) {
            r.writeByte(1);
            r.writeByte(0);
            r.writeInt(c.id);
            r.writeUTF(c.name);
        }
        for (Object[][] army : VOLUNTEERS) {
            r.writeByte(army.length);
            r.writeByte(0);
            r.writeInt((Integer) army[0][0]);
            r.writeUTF((String) army[0][1]);
        }
        s.send(r);
    }

    /**
     * 15053 (Battle2.loadHistory, window 143; the byte -1): the status, then the rounds ended,
     * each its number and its lines.
     */
    private static synchronized void history(Session s, DataInputStream in) throws IOException {
        in.readByte();
        War w = WARS.get(s);
        Reply r = new Reply(15053);
        r.writeByte(0);
        int rounds = w == null ? 0 : w.history.size();
        r.writeByte(rounds);
        for (int i = 0; i < rounds; i++) {
            r.writeByte(i + 1);
            r.writeByte(1);
            r.writeUTF(w.history.get(i));
        }
        s.send(r);
    }
}
