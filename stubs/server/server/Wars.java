package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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
 *
 * Around it: the stratagems (15051, 15045) and the board of its fighters (15071); the war letter
 * the seeded NamViệt sends each nation a player rules (10012: 15049, its stake 15048); the
 * punishment of the nation at war with the winner's (10016: 15052, 15061); the targets of the
 * king's decree (15046); the nation's army at the envoy's neighbour Binh Bộ Quan (10015: 15054,
 * its soldiers and those asking to join 15055, 15056, 15058, its facilities 15060, 15059) and the
 * war's daily reward (10039: 15074).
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
    /** The envoy's functions: the war, watching it, its letter, punishing, stratagems (five: his talk shows five). */
    static final Object[][] FUNCTIONS = {{"Tham gia quốc chiến", 10013}, {"Xem quốc chiến", 10011},
        {"Chiến thư", 10012}, {"Trừng phạt", 10016}, {"Kế mưu", 10019}};
    /** The war office's official beside the envoy: the nation's army and the war's reward. */
    static final int OFFICER_ID = 72, OFFICER_X = 4, OFFICER_Y = 10;
    static final Object[][] OFFICER_FUNCTIONS = {{"Quân đội quốc gia", 10015}, {"Thưởng quốc chiến", 10039}};
    /**
     * The stratagems (GeneralInfo.read): code, its order (Chỉ lệnh 1 or 2), title, text, level,
     * troop points needed, an effect on the own side (stat, value), a repair (node kind, points).
     */
    static final Object[][] STRATAGEMS = {{1, 1, "Cổ Vũ", "Sĩ khí toàn quân dâng cao.", 1, 100, 1, 10, 0, 0},
        {2, 1, "Tu Bổ", "Sửa Hoàng Cung.", 1, 0, 0, 0, 1, 2},
        {3, 2, "Hỏa Công", "Lửa đốt quân địch.", 2, 400, 0, 0, 0, 0}};
    /** The stake NamViệt's war letter asks (KNB, Bạc) and the time to the war a declaration declares (minutes). */
    static final int FUND_KNB = 100, FUND_BAC = 1000, WAR_IN = 90;
    /** The warnings a winner may send the loser (Nation.punish), and the time to choose (minutes). */
    static final String[] WARNINGS = {"Hãy nhớ lấy bài học này!", "Còn dám xâm phạm, quyết không tha!"};
    static final int PUNISH_TIME = 120;
    /** The facilities of an army (Battle2.getNodeName kinds 0 to 5), their highest level. */
    static final int FACILITIES = 6, FACILITY_MAX = 10;
    /** Who asks to enlist in each nation's army (15056, campaign 2) and to reinforce it (campaign 3). */
    static final Object[][] ENLISTING = {{941001, "LêLợi", 1, 0, 12, 2}, {941002, "NguyễnTrãi", 2, 0, 10, 2},
        {941003, "TrầnQuốcToản", 1, 0, 8, 3}};
    /** The daily reward of the war (KNB, Lá, Bạc). */
    static final int[] REWARD = {10, 20, 1000};

    /** A player's war: the phase (1 preparing, 2 fighting), the round, the nodes, his army. */
    static final class War {
        boolean watching;
        int phase = 1, round = 1, attack = TROOPS, defend = TROOPS, joined = -1, endIn = -1;
        long end = System.currentTimeMillis() + PHASE_TIME;
        final int[] durability = DURABILITY.clone();
        /** What each round ended brought, one line a node taken or held. */
        final List<String> history = new ArrayList<>();
        Battles.Fight fight;
        /** The fights fought, the nodes broken, the stratagems used. */
        int fights, broken;
        final List<Integer> used = new ArrayList<>();
    }

    /** A war declared by one nation on another: its stake, and the defender's answer (0 none, 1 paid, 2 refused). */
    static final class Declaration {
        final Nations.Nation attacker, defender;
        final boolean drill;
        final int knb, bac;
        final long start = System.currentTimeMillis() + WAR_IN * 60000L;
        int response;

        Declaration(Nations.Nation attacker, Nations.Nation defender, boolean drill, int knb, int bac) {
            this.attacker = attacker;
            this.defender = defender;
            this.drill = drill;
            this.knb = knb;
            this.bac = bac;
        }
    }

    /** A war won: the nation that lost it and until when the winner may punish it. */
    static final class Victory {
        final Nations.Nation loser;
        final long until = System.currentTimeMillis() + PUNISH_TIME * 60000L;

        Victory(Nations.Nation loser) {
            this.loser = loser;
        }
    }

    /** A nation's army: its soldiers, those asking to join it, its facilities' levels. */
    static final class Army {
        final List<Object[]> soldiers = new ArrayList<>(), asking = new ArrayList<>();
        final int[] levels = {1, 1, 1, 1, 1, 1};
    }

    private static final Map<Session, War> WARS = new HashMap<>();
    static final List<Declaration> DECLARATIONS = new ArrayList<>();
    private static final Map<Integer, Victory> VICTORIES = new HashMap<>();
    private static final Map<Integer, Army> ARMIES = new HashMap<>();
    /** The day each character last took the war's reward. */
    private static final Map<Integer, Long> CLAIMED = new HashMap<>();

    static void register() {
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, no items, two functions (name, id, count, flag), no skills
            World.objectHead(out, 0, ENVOY_ID, 0, 5, 8, "Quốc Chiến Sứ", "Quốc Chiến Sứ",
                    "Quốc chiến đã bắt đầu, hãy vì quốc gia mà xuất chiến!", 3, 0, ENVOY_X, ENVOY_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            functions(out, FUNCTIONS);
        });
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, OFFICER_ID, 0, 5, 8, "Binh Bộ Quan", "Binh Bộ Quan",
                    "Quân đội quốc gia do ta quản lý.", 3, 0, OFFICER_X, OFFICER_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            functions(out, OFFICER_FUNCTIONS);
        });
        GameServer.on(15039, Wars::enter);
        GameServer.on(15040, Wars::poll);
        GameServer.on(15042, Wars::join);
        GameServer.on(15041, Wars::armies);
        GameServer.on(15044, Wars::troops);
        GameServer.on(15053, Wars::history);
        GameServer.on(15051, Wars::stratagems);
        GameServer.on(15045, Wars::useStratagem);
        GameServer.on(15071, Wars::board);
        GameServer.on(15049, Wars::declaration);
        GameServer.on(15048, Wars::answerFund);
        GameServer.on(15052, Wars::punishment);
        GameServer.on(15061, Wars::punish);
        GameServer.on(15054, Wars::armyInfo);
        GameServer.on(15055, Wars::armyList);
        GameServer.on(15056, Wars::answerSoldiers);
        GameServer.on(15058, Wars::kickSoldier);
        GameServer.on(15060, Wars::facilities);
        GameServer.on(15059, Wars::upgradeFacility);
        GameServer.on(15074, Wars::claim);
        GameServer.on(15046, Wars::targets);
    }

    /** An NPC's functions (name, id, count, flag), then no skills. */
    static void functions(DataOutputStream out, Object[][] functions) throws IOException {
        out.writeByte(functions.length);
        for (Object[] f : functions) {
            out.writeUTF((String) f[0]);
            out.writeShort((Integer) f[1]);
            out.writeShort(0);
            out.writeByte(0);
        }
        out.writeByte(0);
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
            w.fights++;
            if (w.fight.hp[0] > 0) {
                w.broken++;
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
            if (w.defend == 0) {
                won(c);
            }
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

    /** A status below 0 and the text the client shows (handleStatusReply, or the reader's own). */
    private static void refuse(Session s, int type, String text) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(-1);
        r.writeUTF(text);
        s.send(r);
    }

    /** The character's grade in the nation (Nations.KING...), 0 outside it. */
    private static int grade(Nations.Nation n, int character) {
        for (Nations.Member m : n == null ? new ArrayList<Nations.Member>() : n.members) {
            if (m.id == character) {
                return m.grade;
            }
        }
        return 0;
    }

    /**
     * The player's nation when his grade is at most the one given (1 the king, 4 the generals;
     * Battle2.isCommander); else the refusal is sent and null returned.
     */
    private static Nations.Nation ruled(Session s, int type, int highest) throws IOException {
        Nations.Nation n = Nations.nationOf(s.character);
        int g = grade(n, s.character);
        if (n == null || g < Nations.KING || g > highest) {
            refuse(s, type, n == null ? "Mi chưa gia nhập quốc gia!"
                    : highest == Nations.KING ? "Mi không phải quốc vương, không có quyền thao tác!"
                    : "Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
            return null;
        }
        return n;
    }

    /** The war declared on the nation, or null. */
    static Declaration declared(Nations.Nation defender) {
        for (Declaration d : DECLARATIONS) {
            if (d.defender == defender) {
                return d;
            }
        }
        return null;
    }

    /**
     * The war letter a nation has: the seeded NamViệt (its king LýCôngUẩn) declares war on each
     * nation a player rules, the first time he asks; both nations then list each other as rivals.
     */
    private static Declaration letter(Nations.Nation n) {
        Declaration d = declared(n);
        Nations.Nation namViet = Nations.nationOf(900101);
        if (d == null && namViet != null && namViet != n) {
            d = declare(namViet, n, false, FUND_KNB, FUND_BAC);
        }
        return d;
    }

    /** A nation declares war on another with its stake; both then list each other as rivals. */
    static Declaration declare(Nations.Nation attacker, Nations.Nation defender, boolean drill, int knb, int bac) {
        Declaration d = new Declaration(attacker, defender, drill, knb, bac);
        DECLARATIONS.add(d);
        defender.wars.put(attacker.id, drill);
        attacker.wars.put(defender.id, drill);
        return d;
    }

    /** The nation at war with this one: the one that declared war on it, else one it declared war on. */
    static Nations.Nation rival(Nations.Nation n) {
        Declaration d = declared(n);
        if (d != null) {
            return d.attacker;
        }
        for (int id : n.wars.keySet()) {
            Nations.Nation r = Nations.byId(id);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The war won by the player: his nation may punish the nation at war with it. */
    private static void won(Characters.Character c) {
        Nations.Nation own = Nations.nationOf(c.id);
        Nations.Nation loser = own == null ? null : rival(own);
        if (loser != null) {
            VICTORIES.put(own.id, new Victory(loser));
        }
    }

    /** A stratagem as GeneralInfo.read reads it. */
    private static void stratagem(Reply r, Object[] g) throws IOException {
        r.writeShort((Integer) g[0]);
        r.writeUTF((String) g[2]);
        r.writeUTF((String) g[3]);
        r.writeByte((Integer) g[4]);
        r.writeByte(0);                      // the camp's level needed
        r.writeByte(0);                      // and the orders'
        r.writeInt((Integer) g[5]);
        r.writeByte(0);                      // the nodes it acts on
        r.writeByte((Integer) g[6]);
        r.writeShort((Integer) g[7]);
        r.writeByte(0);
        r.writeShort(0);
        r.writeByte((Integer) g[8]);
        r.writeShort((Integer) g[9]);
        r.writeByte(0);
        r.writeShort(0);
        r.writeByte(0);
        r.writeShort(0);
        r.writeByte(0);                      // the share of the troop points (none: troops are asked)
    }

    /**
     * 15051 (PacketFactory.newQueryRequest: Screen.showWarStats, and the envoy's "Kế mưu" 10019,
     * which reads the status only): outside a war -1 and the message; in it the status, the
     * round, the time left and the troop points of both sides (the reader skips all but the
     * defender's), then the stratagems not used yet of the orders 1 and 2.
     */
    private static synchronized void stratagems(Session s, DataInputStream in) throws IOException {
        War w = WARS.get(s);
        if (w == null) {
            refuse(s, 15051, "Mi chưa tham gia quốc chiến, không thể dùng kế mưu!");
            return;
        }
        Reply r = new Reply(15051);
        r.writeByte(0);
        r.writeShort(w.round);
        r.writeInt((int) Math.max(0, w.end - System.currentTimeMillis()));
        r.writeInt(w.attack);
        r.writeInt(w.defend);
        for (int order = 1; order <= 2; order++) {
            List<Object[]> shown = new ArrayList<>();
            for (Object[] g : STRATAGEMS) {
                if ((Integer) g[1] == order && !w.used.contains(g[0])) {
                    shown.add(g);
                }
            }
            r.writeShort(shown.size());
            for (Object[] g : shown) {
                stratagem(r, g);
            }
        }
        s.send(r);
    }

    /**
     * 15045 (the stratagem's code, window 135's "Dùng" 30066): the result byte; refused outside a
     * war, for one used already and for one that needs more troop points than the side has. A
     * stratagem serves once a war.
     */
    private static synchronized void useStratagem(Session s, DataInputStream in) throws IOException {
        int code = in.readShort();
        War w = WARS.get(s);
        Object[] g = null;
        for (Object[] each : STRATAGEMS) {
            if ((Integer) each[0] == code) {
                g = each;
            }
        }
        String refusal = w == null ? "Mi chưa tham gia quốc chiến, không thể dùng kế mưu!"
                : g == null || w.used.contains(code) ? "Kế mưu này đã dùng!"
                : w.attack < (Integer) g[5] ? "Điểm quân lực không đủ, không thể dùng kế mưu này!" : null;
        if (refusal != null) {
            refuse(s, 15045, refusal);
            return;
        }
        w.used.add(code);
        Reply r = new Reply(15045);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * 15071 (byte per page, short page; window 140 "Bảng chiến trường"): the pages, then the
     * war's fighters (id, name, level, class, the fights fought and the nodes broken, shown
     * "broken / fights"): the player, then the volunteers. Outside a war -1 and the message.
     */
    private static synchronized void board(Session s, DataInputStream in) throws IOException {
        in.readByte();
        in.readShort();
        War w = WARS.get(s);
        Characters.Character c = character(s);
        Reply r = new Reply(15071);
        if (w == null || c == null) {
            r.writeInt(-1);
            r.writeUTF("Mi chưa tham gia quốc chiến!");
            s.send(r);
            return;
        }
        r.writeInt(1);
        int count = 1;
        for (Object[][] army : VOLUNTEERS) {
            count += army.length;
        }
        r.writeByte(count);
        fighter(r, c.id, c.name, c.level(), c.tier, w.fights, w.broken);
        for (Object[][] army : VOLUNTEERS) {
            for (Object[] v : army) {
                fighter(r, (Integer) v[0], (String) v[1], (Integer) v[4], (Integer) v[2], 0, 0);
            }
        }
        s.send(r);
    }

    private static void fighter(Reply r, int id, String name, int level, int tier, int total, int current) throws IOException {
        r.writeInt(id);
        r.writeUTF(name);
        r.writeByte(level);
        r.writeByte(tier);
        r.writeShort(total);
        r.writeShort(current);
    }

    /**
     * 15046 (byte kind, byte per page, short page; the decree 10 of the king's page 78,
     * Nation.fetchTargets): the nations the king may declare war on, those not at war with his:
     * the pages, their count, his military power and decrees, each nation's id, name and level.
     * Refused to one who is not a king.
     */
    private static synchronized void targets(Session s, DataInputStream in) throws IOException {
        in.readByte();
        int perPage = Math.max(1, in.readByte());
        int page = in.readShort();
        Nations.Nation n = Nations.nationOf(s.character);
        if (n == null || grade(n, s.character) != Nations.KING) {
            Reply r = new Reply(15046);
            r.writeInt(-1);
            r.writeUTF("Mi không phải quốc vương, không có quyền thao tác!");
            s.send(r);
            return;
        }
        List<Nations.Nation> all = new ArrayList<>();
        for (Nations.Nation other : Nations.NATIONS) {
            if (other != n && !n.wars.containsKey(other.id)) {
                all.add(other);
            }
        }
        int from = Math.min(all.size(), Math.max(0, page - 1) * perPage);
        List<Nations.Nation> shown = all.subList(from, Math.min(all.size(), from + perPage));
        Reply r = new Reply(15046);
        r.writeInt(Math.max(1, (all.size() + perPage - 1) / perPage));
        r.writeByte(shown.size());
        r.writeInt(500 + 100 * n.levels[2]);
        r.writeByte(3);
        for (Nations.Nation other : shown) {
            r.writeInt(other.id);
            r.writeUTF(other.name);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * 15049 (the envoy's "Chiến thư" 10012, Nation.showWarDeclaration): the king's war letter:
     * the status, the nation declaring (its id, which "Xem" loads, its name and level), the stake
     * in KNB and Bạc, not a drill. Refused to one who is not a king.
     */
    private static synchronized void declaration(Session s, DataInputStream in) throws IOException {
        Nations.Nation n = ruled(s, 15049, Nations.KING);
        Declaration d = n == null ? null : letter(n);
        if (n == null) {
            return;
        }
        if (d == null) {
            refuse(s, 15049, "Không có quốc gia nào tuyên chiến với mi!");
            return;
        }
        Reply r = new Reply(15049);
        r.writeByte(0);
        r.writeInt(d.attacker.id);
        r.writeUTF(d.attacker.name);
        r.writeByte(0);
        r.writeInt(d.knb);
        r.writeInt(d.bac);
        r.writeBoolean(d.drill);
        s.send(r);
    }

    /**
     * 15048 (1 pays the stake, 2 refuses; Nation.answerWarFund): the king answers his letter
     * once; the stake leaves the treasury (KNB its gold, Bạc its copper). The status.
     */
    private static synchronized void answerFund(Session s, DataInputStream in) throws IOException {
        int answer = in.readByte();
        Nations.Nation n = ruled(s, 15048, Nations.KING);
        if (n == null) {
            return;
        }
        Declaration d = declared(n);
        String refusal = d == null ? "Không có quốc gia nào tuyên chiến với mi!"
                : d.response != 0 ? "Mi đã trả lời chiến thư này!"
                : answer == 1 && (n.gold < d.knb || n.copper < d.bac) ? "Quốc khố không đủ tiền quốc chiến!" : null;
        if (refusal != null) {
            refuse(s, 15048, refusal);
            return;
        }
        if (answer == 1) {
            n.gold -= d.knb;
            n.copper -= d.bac;
        }
        d.response = answer;
        Reply r = new Reply(15048);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * 15052 (the envoy's "Trừng phạt" 10016, the army's 13628; Nation.showPunishment): after a war
     * won, the king sees the loser (id, name), the minutes left to choose, its buildings (type,
     * level) and the warnings he may send (kind, text).
     */
    private static synchronized void punishment(Session s, DataInputStream in) throws IOException {
        Nations.Nation n = ruled(s, 15052, Nations.KING);
        if (n == null) {
            return;
        }
        Victory v = VICTORIES.get(n.id);
        if (v == null || v.until < System.currentTimeMillis()) {
            refuse(s, 15052, "Quốc gia của mi chưa thắng quốc chiến nào!");
            return;
        }
        Reply r = new Reply(15052);
        r.writeByte(0);
        r.writeInt(v.loser.id);
        r.writeUTF(v.loser.name);
        r.writeInt((int) ((v.until - System.currentTimeMillis()) / 60000));
        List<Integer> built = new ArrayList<>();
        for (int type = 1; type < v.loser.levels.length; type++) {
            if (v.loser.levels[type] > 0) {
                built.add(type);
            }
        }
        r.writeByte(built.size());
        for (int type : built) {
            r.writeByte(type);
            r.writeByte(v.loser.levels[type]);
        }
        r.writeByte(WARNINGS.length);
        for (int i = 0; i < WARNINGS.length; i++) {
            r.writeByte(i + 1);
            r.writeUTF(WARNINGS[i]);
        }
        s.send(r);
    }

    /** 15061 (the loser, the building, the warning): the building loses a level; once a war won. The status. */
    private static synchronized void punish(Session s, DataInputStream in) throws IOException {
        int nation = in.readInt();
        int building = in.readByte();
        in.readByte();
        Nations.Nation n = ruled(s, 15061, Nations.KING);
        if (n == null) {
            return;
        }
        Victory v = VICTORIES.get(n.id);
        if (v == null || v.loser.id != nation || building < 1 || building >= v.loser.levels.length
                || v.loser.levels[building] <= 0) {
            refuse(s, 15061, "Không thể trừng phạt!");
            return;
        }
        v.loser.levels[building]--;
        VICTORIES.remove(n.id);
        Reply r = new Reply(15061);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * A king of an allied nation offers to reinforce the nation's army (Nations.reinforce): he is
     * listed among those offering (list 3); false when he is there already.
     */
    static synchronized boolean offer(Nations.Nation n, Nations.Member king) {
        Army a = army(n);
        for (Object[] p : a.asking) {
            if ((Integer) p[0] == king.id) {
                return false;
            }
        }
        for (Object[] p : a.soldiers) {
            if ((Integer) p[0] == king.id) {
                return false;
            }
        }
        a.asking.add(new Object[] {king.id, king.name, king.tier, king.side, king.level, 3});
        return true;
    }

    /** A nation's army, with those who ask to enlist and to reinforce it at first (ENLISTING). */
    private static Army army(Nations.Nation n) {
        return ARMIES.computeIfAbsent(n.id, id -> {
            Army a = new Army();
            for (Object[] e : ENLISTING) {
                a.asking.add(e.clone());
            }
            return a;
        });
    }

    /**
     * 15054 (the envoy's "Quân đội quốc gia" 10015, Nation.loadWarInfo): the status, the nation
     * (id, name, a skipped int, its king, level), its alliance (id; its name and members), its
     * military power and defence, the soldiers and their room, morale, power, the spies' share,
     * the nation at war with it (id; its name, the time to the war, the stakes paid), the
     * treasury and the decrees.
     */
    private static synchronized void armyInfo(Session s, DataInputStream in) throws IOException {
        Nations.Nation n = Nations.nationOf(s.character);
        if (n == null) {
            refuse(s, 15054, "Mi chưa gia nhập quốc gia!");
            return;
        }
        Army a = army(n);
        String king = "";
        for (Nations.Member m : n.members) {
            if (m.grade == Nations.KING) {
                king = m.name;
            }
        }
        Nations.Alliance alliance = Nations.allianceOf(n);
        Nations.Nation rival = rival(n);
        Declaration d = rival == null ? null : Nations.declaration(n, rival);
        int defense = 0;
        for (int level : a.levels) {
            defense += 100 * level;
        }
        Reply r = new Reply(15054);
        r.writeByte(0);
        r.writeInt(n.id);
        r.writeUTF(n.name);
        r.writeInt(0);
        r.writeUTF(king);
        r.writeByte(1);
        r.writeLong(alliance == null ? 0 : alliance.id);
        if (alliance != null) {
            r.writeUTF(alliance.name);
            r.writeByte(alliance.members.size());
        }
        r.writeInt(500 + 100 * n.levels[2]);
        r.writeInt(defense);
        r.writeShort(a.soldiers.size());
        r.writeShort(20);
        r.writeShort(100);
        r.writeShort(100);
        r.writeShort((500 + 100 * n.levels[2]) / 10);
        r.writeByte(0);
        r.writeInt(rival == null ? -1 : rival.id);
        if (rival != null) {
            boolean paid = d != null && (d.attacker == n || d.response == 1);
            r.writeUTF(rival.name);
            r.writeLong(d != null ? Math.max(0, d.start - System.currentTimeMillis()) : 0);
            r.writeInt(paid ? d.knb : 0);
            r.writeInt(paid ? d.bac : 0);
        }
        r.writeInt(n.gold);
        r.writeInt(1000);
        r.writeInt(n.copper);
        r.writeInt(n.wood);
        r.writeInt(n.stone);
        r.writeInt(n.iron);
        r.writeShort(3);
        s.send(r);
    }

    /**
     * 15055 (byte per page, short page, byte list, byte grade or -1; window 138): the pages, then
     * the list's people (id, name, level, class, side, grade, a remark, online): 1 the soldiers,
     * 2 those asking to enlist, 3 those offering to reinforce.
     */
    private static synchronized void armyList(Session s, DataInputStream in) throws IOException {
        int perPage = Math.max(1, in.readByte());
        int page = in.readShort();
        int list = in.readByte();
        int grade = in.readByte();
        Nations.Nation n = Nations.nationOf(s.character);
        List<Object[]> all = new ArrayList<>();
        for (Object[] p : n == null ? new ArrayList<Object[]>() : list == 1 ? army(n).soldiers : army(n).asking) {
            if ((list == 1 || (Integer) p[5] == list) && (grade < 0 || (Integer) p[5] + 6 == grade)) {
                all.add(p);
            }
        }
        int from = Math.min(all.size(), Math.max(0, page - 1) * perPage);
        List<Object[]> shown = all.subList(from, Math.min(all.size(), from + perPage));
        Reply r = new Reply(15055);
        r.writeShort(Math.max(1, (all.size() + perPage - 1) / perPage));
        r.writeByte(shown.size());
        for (Object[] p : shown) {
            r.writeInt((Integer) p[0]);
            r.writeUTF((String) p[1]);
            r.writeByte((Integer) p[4]);
            r.writeByte((Integer) p[2]);
            r.writeByte((Integer) p[3]);
            r.writeByte((Integer) p[5] + 6);     // 8 a soldier (Lính), 9 a reinforcement (Viện quân)
            r.writeUTF("");
            r.writeBoolean(true);
        }
        s.send(r);
    }

    /**
     * 15056 (the one asking or -1 for all of the list, yes or no, the list 2 or 3): a general or
     * above answers; who is taken becomes a soldier. The status.
     */
    private static synchronized void answerSoldiers(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        boolean yes = in.readBoolean();
        int list = in.readByte();
        Nations.Nation n = ruled(s, 15056, 4);
        if (n == null) {
            return;
        }
        Army a = army(n);
        for (Object[] p : new ArrayList<>(a.asking)) {
            if ((Integer) p[5] == list && (id == -1 || (Integer) p[0] == id)) {
                a.asking.remove(p);
                if (yes) {
                    a.soldiers.add(p);
                }
            }
        }
        Reply r = new Reply(15056);
        r.writeByte(0);
        s.send(r);
    }

    /** 15058 (the soldier): a general or above dismisses him; the status. */
    private static synchronized void kickSoldier(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Nations.Nation n = ruled(s, 15058, 4);
        if (n == null) {
            return;
        }
        Object[] found = null;
        for (Object[] p : army(n).soldiers) {
            if ((Integer) p[0] == id) {
                found = p;
            }
        }
        if (found == null) {
            refuse(s, 15058, "Người chơi không ở trong quân đội!");
            return;
        }
        army(n).soldiers.remove(found);
        Reply r = new Reply(15058);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * A facility as Equipment.read reads it: kind, durability, level, a text, four stats (none);
     * the full record adds what its level costs: KNB (the treasury's gold), a grade, iron, wood,
     * stone, orders, military power, prosperity, barracks, land.
     */
    private static void facility(Reply r, int kind, int level, boolean full) throws IOException {
        r.writeByte(kind);
        r.writeByte(DURABILITY[kind] + level - 1);
        r.writeByte(level);
        r.writeUTF("");
        for (int i = 0; i < 4; i++) {
            r.writeByte(0);
            r.writeShort(0);
        }
        if (full) {
            r.writeInt(50 * level);
            r.writeInt(100 * level);             // Bạc (the treasury's copper)
            r.writeInt(40 * level);
            r.writeInt(80 * level);
            r.writeInt(80 * level);
            r.writeByte(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeByte(0);
            r.writeInt(0);
        }
    }

    /** 15060 (window 139, Nation.loadBuildings): the status, the facilities, each with its next level when it has one. */
    private static synchronized void facilities(Session s, DataInputStream in) throws IOException {
        Nations.Nation n = Nations.nationOf(s.character);
        if (n == null) {
            refuse(s, 15060, "Mi chưa gia nhập quốc gia!");
            return;
        }
        int[] levels = army(n).levels;
        Reply r = new Reply(15060);
        r.writeByte(0);
        r.writeByte(FACILITIES);
        for (int kind = 0; kind < FACILITIES; kind++) {
            facility(r, kind, levels[kind], false);
            r.writeBoolean(levels[kind] < FACILITY_MAX);
            if (levels[kind] < FACILITY_MAX) {
                facility(r, kind, levels[kind] + 1, true);
            }
        }
        s.send(r);
    }

    /**
     * 15059 (the facility's kind; "Thăng" 30103): the king pays the next level out of the
     * treasury; the status, then the level after it when there is one (Nation.upgradeFacility).
     */
    private static synchronized void upgradeFacility(Session s, DataInputStream in) throws IOException {
        int kind = in.readInt();
        Nations.Nation n = ruled(s, 15059, Nations.KING);
        if (n == null) {
            return;
        }
        int[] levels = army(n).levels;
        int next = kind >= 0 && kind < FACILITIES ? levels[kind] + 1 : FACILITY_MAX + 1;
        String refusal = next > FACILITY_MAX ? "Kiến trúc đã đạt cấp cao nhất!"
                : n.gold < 50 * next || n.copper < 100 * next || n.iron < 40 * next || n.wood < 80 * next
                || n.stone < 80 * next ? "Quốc khố không đủ tài nguyên!" : null;
        if (refusal != null) {
            refuse(s, 15059, refusal);
            return;
        }
        n.gold -= 50 * next;
        n.copper -= 100 * next;
        n.iron -= 40 * next;
        n.wood -= 80 * next;
        n.stone -= 80 * next;
        levels[kind] = next;
        Reply r = new Reply(15059);
        r.writeByte(0);
        r.writeBoolean(next < FACILITY_MAX);
        if (next < FACILITY_MAX) {
            facility(r, kind, next + 1, true);
        }
        s.send(r);
    }

    /**
     * 15074 (the envoy's "Thưởng quốc chiến" 10039, Nation.claimDailyBonus): a member of a nation
     * takes the war's reward once a day: the status, the KNB, Lá and Bạc, no items.
     */
    private static synchronized void claim(Session s, DataInputStream in) throws IOException {
        long today = System.currentTimeMillis() / 86400000L;
        if (Nations.nationOf(s.character) == null) {
            refuse(s, 15074, "Mi chưa gia nhập quốc gia!");
            return;
        }
        if (Long.valueOf(today).equals(CLAIMED.get(s.character))) {
            refuse(s, 15074, "Hôm nay mi đã nhận thưởng quốc chiến rồi!");
            return;
        }
        CLAIMED.put(s.character, today);
        Mail.add(s.character, REWARD, 1);
        Reply r = new Reply(15074);
        r.writeByte(0);
        for (int amount : REWARD) {
            r.writeInt(amount);
        }
        r.writeByte(0);
        s.send(r);
    }
}
