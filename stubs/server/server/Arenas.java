package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The team dungeon (DungeonBattle, window 200): its envoy in the town (NPC function 10004, the
 * scene request 10517) lets the player in, pushed as 14518 (the client has no request of its own
 * to enter: newBeginRequest has no caller in any copy). Its monster legions are fought one band
 * at a time (14520, a stand-in fight); the poll (14519) carries the time, the honour points and
 * the bands left; the last band beaten ends it (14523, then 1 at the next poll).
 * <p>
 * The escort teams on the road (Battle, window 89 from the HUD's 11332): the list (14515) and a
 * rob (14516), which is a stand-in fight with the team; a team robbed leaves the list.
 * <p>
 * The arena (Tournament, window 205): its master (an NPC of the town) lets the player in (14536);
 * the list of fighters (14537) is challenged (14538), each challenge a stand-in fight as above;
 * the poll (14526) carries the time left, the player's points and challenges; a reward costs
 * points (14539); leaving (14528).
 * <p>
 * The sky arena "Đấu Trường Thiên Không" (Challenge, window 117): the player climbs its floors,
 * each held by a guard (Thủ Hộ Giả); a rival challenger (ĐoànDự) stands on the same floor. The
 * fights are the stand-in's own (Battles.Fight, pushed as 12504 and played by 12505/12506).
 */
final class Arenas {

    /** The guards of the floors: name, look, class (GameData.jobNames), HP. */
    static final String[] GUARDS = {"Thủ Hộ Lôi Hổ", "Thủ Hộ Băng Long", "Thủ Hộ Hỏa Phụng"};
    static final int[] GUARD_LOOKS = {1 << 1 | 3 << 3, 1 | 2 << 3, 1 << 1 | 4 << 3};
    static final int[] GUARD_JOBS = {3, 2, 4};
    static final int[] GUARD_HP = {30, 40, 200};
    static final int GUARD_ID = 910000;
    /** What a reward of 11709 costs in Điểm Khiêu Chiến, and what it gives. */
    static final int REWARD_COST = 2;

    /** A player's climb: his floor, his points, the fight going on. */
    static final class Sky {
        int floor = 1, score;
        Battles.Fight fight;
        boolean guard;
    }

    private static final Map<Session, Sky> SKY = new HashMap<>();

    /** The arena's master (NPC function 10033) on a free cell of the town. */
    static final int MASTER_ID = 61, MASTER_X = 15, MASTER_Y = 12;
    /**
     * The fighters of the arena: id, name, level, class, side, points, wins in a hundred, HP. The
     * list carries no race: the classes are the eastern ones (1 and 2), whose looks the game has.
     */
    static final Object[][] FIGHTERS = {
        {920001, "A Tử", 3, 2, 1, 40, 35, 20},
        {920002, "Du Thản Chi", 5, 1, 0, 75, 50, 30},
        {920003, "Tiêu Phong", 9, 2, 0, 160, 90, 300},
    };
    static final int ARENA_TIME = 30 * 60 * 1000, CHALLENGES = 3, WIN = 10, LOSS = 2, PRIZE = 20;

    /** A player's day in the arena: his points, his challenges left, the fight going on. */
    static final class Arena {
        int points, challenges = CHALLENGES;
        long end = System.currentTimeMillis() + ARENA_TIME;
        Battles.Fight fight;
    }

    private static final Map<Session, Arena> ARENA = new HashMap<>();

    /**
     * The teams escorting: leader id, KNB, Lá and Bạc of their reward (the robber's deposit), and
     * the members (name, level, class, kind 3 a member); the first is the leader.
     */
    static final Object[][] ESCORTS = {
        {930001, 0, 0, 300, new Object[][] {{"Đoàn Chính Thuần", 6, 1, 3}, {"Chu Đan Thần", 4, 2, 3}}},
        {930002, 5, 0, 9000, new Object[][] {{"Mộ Dung Bác", 12, 2, 3}, {"Cưu Ma Trí", 11, 1, 3},
                                              {"Đinh Xuân Thu", 10, 1, 3}}},
    };

    /** The teams each session has robbed, gone from its list. */
    private static final Map<Session, Set<Integer>> ROBBED = new HashMap<>();

    /** The dungeon's envoy, and its legions: id, level, bands (each a fight with two monsters). */
    static final int ENVOY_ID = 62, ENVOY_X = 17, ENVOY_Y = 5;
    static final int[][] LEGIONS = {{1, 25, 2}, {2, 35, 1}, {3, 45, 1}};
    static final String[] LEGION_NAMES = {"Quỷ Binh", "Quỷ Tướng", "Ma Vương"};
    static final int DUNGEON_TIME = 20 * 60 * 1000, HONOUR = 10;

    /** A player's run of the dungeon: the bands left of each legion, his points, the fight. */
    static final class Dungeon {
        int[] left = new int[LEGIONS.length];
        int points, chosen = -1;
        long end = System.currentTimeMillis() + DUNGEON_TIME;
        Battles.Fight fight;
        boolean over;
    }

    private static final Map<Session, Dungeon> DUNGEON = new HashMap<>();

    static void register() {
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, ENVOY_ID, 0, 5, 9, "Sứ Giả Phó Bản", "Sứ Giả Phó Bản",
                    "Quân đoàn quái vật đang kéo tới, hãy vào phó bản đoàn đội!", 3, 0, ENVOY_X, ENVOY_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeUTF("Vào phó bản đoàn đội");
            out.writeShort(10004);
            out.writeShort(0);
            out.writeByte(0);
            out.writeByte(0);
        });
        GameServer.on(10517, Arenas::dungeonEnter);
        GameServer.on(14520, Arenas::dungeonFight);
        GameServer.on(14519, Arenas::dungeonPoll);
        GameServer.on(14522, Arenas::dungeonLeave);
        GameServer.on(14524, (s, in) -> {
            Reply r = new Reply(14524);  // 30203 after a fight: rest, the dungeon goes on
            r.writeByte(0);
            s.send(r);
        });
        GameServer.on(14515, Arenas::escorts);
        GameServer.on(14516, Arenas::rob);
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, no items, one function (name, id, count, flag), no skills
            World.objectHead(out, 0, MASTER_ID, 0, 5, 8, "Đấu Trường Sứ", "Đấu Trường Sứ",
                    "Đấu trường mở cửa, thắng sẽ nhận được tích điểm!", 3, 0, MASTER_X, MASTER_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeUTF("Vào đấu trường");
            out.writeShort(10033);
            out.writeShort(0);
            out.writeByte(0);
            out.writeByte(0);
        });
        GameServer.on(14536, Arenas::arenaOpen);
        GameServer.on(14537, Arenas::arenaList);
        GameServer.on(14538, Arenas::arenaChallenge);
        GameServer.on(14539, Arenas::arenaReward);
        GameServer.on(14526, Arenas::arenaPoll);
        GameServer.on(14528, Arenas::arenaLeave);
        GameServer.on(12511, Arenas::skyOpen);
        GameServer.on(12513, Arenas::skyChallenge);
        GameServer.on(12516, Arenas::skyPoll);
        GameServer.on(12510, Arenas::skyReward);
        GameServer.on(12514, Arenas::skyLeave);
    }

    private static Characters.Character character(Session s) {
        return s.account == null ? null : Characters.find(s.account, s.character);
    }

    /** HUD 11322 (Challenge.open): status 0 and the floor (readFrom); no character, -1. */
    private static void skyOpen(Session s, DataInputStream in) throws IOException {
        Characters.Character c = character(s);
        Reply r = new Reply(12511);
        if (c == null) {
            r.writeByte(-1);
            r.writeUTF("Không thể vào Đấu Trường Thiên Không!");
        } else {
            Sky sky = SKY.computeIfAbsent(s, k -> new Sky());
            r.writeByte(0);
            sky(r, sky, c);
        }
        s.send(r);
    }

    /**
     * Challenge.readFrom: a short; the rival (name, look code, variant, attributes, side, look,
     * his rating, the player's); the guard (look code, variant, attributes, name, class); a byte,
     * the floor, the player's points, two shorts and whether every floor is beaten.
     */
    private static void sky(DataOutputStream r, Sky sky, Characters.Character c) throws IOException {
        int g = Math.min(sky.floor, GUARDS.length) - 1;
        r.writeShort(0);
        r.writeUTF(World.SECOND_NAME);
        r.writeInt(World.OTHER_LOOK);
        r.writeInt(0);
        r.writeInt(0);
        r.writeByte(1);
        r.writeByte(0);
        r.writeInt(1200);
        r.writeInt(1000 + 100 * sky.score);
        r.writeInt(GUARD_LOOKS[g]);
        r.writeInt(0);
        r.writeInt(0);
        r.writeUTF(GUARDS[g]);
        r.writeByte(GUARD_JOBS[g]);
        r.writeByte(0);
        r.writeShort(sky.floor);
        r.writeInt(sky.score);
        r.writeShort(0);
        r.writeShort(0);
        r.writeBoolean(sky.floor > GUARDS.length);
    }

    /**
     * 12513 (Challenge.sendChallenge): kind 1 the floor's guard, kind 2 the rival. Status 0, the
     * words and the points; then the fight is pushed (12504). Every floor beaten, or a fight
     * going on: -1 and the message.
     */
    private static void skyChallenge(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        in.readShort();
        Characters.Character c = character(s);
        Sky sky = SKY.get(s);
        Reply r = new Reply(12513);
        if (c == null || sky == null || Battles.FIGHTS.containsKey(s) || (kind == 1 && sky.floor > GUARDS.length)) {
            r.writeByte(-1);
            r.writeUTF(sky != null && sky.floor > GUARDS.length ? "Đấu Trường Thiên Không hôm nay đã kết thúc!"
                    : "Không thể khiêu chiến lúc này!");
            s.send(r);
            return;
        }
        int g = Math.min(sky.floor, GUARDS.length) - 1;
        Battles.Fight f = new Battles.Fight();
        f.slot = new int[] {20, 0};
        f.unitId = new int[] {c.id, kind == 1 ? GUARD_ID + sky.floor : World.SECOND_ID};
        f.name = new String[] {c.name, kind == 1 ? GUARDS[g] : World.SECOND_NAME};
        f.hp = new int[] {c.hp, kind == 1 ? GUARD_HP[g] : 20};
        f.max = new int[] {c.maxHp(), f.hp[1]};
        sky.fight = f;
        sky.guard = kind == 1;
        r.writeByte(0);
        r.writeUTF("Khiêu chiến " + f.name[1] + "!");
        r.writeInt(sky.score);
        s.send(r);
        Battles.FIGHTS.put(s, f);
        s.send(Battles.scene(new Reply(12504), f));
    }

    /**
     * The poll of the arena (12516, Challenge.handleResult): kind 0 and the floor. A fight won
     * since the last poll counts first: a point, and the next floor for the guard's.
     */
    private static void skyPoll(Session s, DataInputStream in) throws IOException {
        Characters.Character c = character(s);
        Sky sky = SKY.get(s);
        if (c == null || sky == null) {
            return;
        }
        if (sky.fight != null && sky.fight.over) {
            if (sky.fight.hp[0] > 0) {
                sky.score++;
                sky.floor += sky.guard ? 1 : 0;
            }
            sky.fight = null;
        }
        Reply r = new Reply(12516);
        r.writeByte(0);
        sky(r, sky, c);
        s.send(r);
    }

    /** 11709 (12510): a potion for REWARD_COST points; too few points, -1 and the message. */
    private static void skyReward(Session s, DataInputStream in) throws IOException {
        Characters.Character c = character(s);
        Sky sky = SKY.get(s);
        Reply r = new Reply(12510);
        if (c == null || sky == null || sky.score < REWARD_COST) {
            r.writeByte(-1);
            r.writeUTF("Điểm Khiêu Chiến không đủ, cần " + REWARD_COST + " điểm để đổi thưởng!");
        } else {
            sky.score -= REWARD_COST;
            Items.give(c.id, Items.POTION, 1);
            // the reply is a status alone (ActionDispatcher.handleArenaAction 11709): the bag with the
            // potion goes before it as the scene's bag block (10503), as Pets.fuse sends it
            Reply bag = new Reply(10503);
            bag.writeByte(0);
            Items.head(bag, s, World.ITEMS);
            Items.writeBag(bag, c);
            s.send(bag);
            r.writeByte(0);
        }
        s.send(r);
    }

    /** 11713 (12514): the player leaves the arena (status 0); his floor stays for the next time. */
    private static void skyLeave(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(12514);
        r.writeByte(0);
        s.send(r);
    }

    /** The time left, the points and the challenges left (Tournament.readTimer). */
    private static void timer(DataOutputStream r, Arena a) throws IOException {
        r.writeInt((int) Math.max(0, a.end - System.currentTimeMillis()));
        r.writeShort(a.points);
        r.writeByte(a.challenges);
    }

    /** A fight over since the last ask counts: WIN points for a win, LOSS for a loss. */
    private static Arena arena(Session s) {
        Arena a = ARENA.get(s);
        if (a != null && a.fight != null && a.fight.over) {
            a.points += a.fight.hp[0] > 0 ? WIN : LOSS;
            a.fight = null;
        }
        return a;
    }

    /** NPC function 10033 (14536, the arena's mode): status 0 and the timer. */
    private static void arenaOpen(Session s, DataInputStream in) throws IOException {
        in.readByte();
        Reply r = new Reply(14536);
        if (character(s) == null) {
            r.writeByte(-1);
            r.writeUTF("Không thể vào đấu trường!");
        } else {
            r.writeByte(0);
            timer(r, ARENA.computeIfAbsent(s, k -> new Arena()));
        }
        s.send(r);
    }

    /**
     * 14537 (Tournament.fetchPlayers): the list (type 0, the fighters to challenge; another type,
     * the fights to watch: none), a page of it (counted from 1): status 0, the total, the count and each fighter
     * (id, name, level, class, side, points, wins, state 0: free to challenge).
     */
    private static void arenaList(Session s, DataInputStream in) throws IOException {
        byte type = in.readByte();
        int perPage = in.readByte();
        int page = in.readShort();
        Reply r = new Reply(14537);
        r.writeByte(0);
        int total = type == 0 ? FIGHTERS.length : 0;
        int from = Math.min(total, Math.max(0, page - 1) * perPage), to = Math.min(total, from + perPage);
        r.writeInt(total);
        r.writeByte(to - from);
        for (int i = from; i < to; i++) {
            Object[] f = FIGHTERS[i];
            r.writeInt((Integer) f[0]);
            r.writeUTF((String) f[1]);
            r.writeInt((Integer) f[2]);
            r.writeByte((Integer) f[3]);
            r.writeByte((Integer) f[4]);
            r.writeInt((Integer) f[5]);
            r.writeInt((Integer) f[6]);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * 14538 (Tournament.registerFor): the fighter challenged, or -1 for the first one. Status 0
     * and the fight pushed (12504); no challenge left: -1, the message and (for a named fighter)
     * the challenges left.
     */
    private static void arenaChallenge(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Characters.Character c = character(s);
        Arena a = arena(s);
        Object[] foe = FIGHTERS[0];
        for (Object[] f : FIGHTERS) {
            foe = f[0].equals(id) ? f : foe;
        }
        Reply r = new Reply(14538);
        if (c == null || a == null || a.challenges <= 0 || Battles.FIGHTS.containsKey(s)) {
            r.writeByte(-1);
            r.writeUTF(a != null && a.challenges <= 0 ? "Hôm nay mi đã hết lượt khiêu chiến!"
                    : "Không thể khiêu chiến lúc này!");
            if (id > 0) {
                r.writeByte(a == null ? 0 : a.challenges);
            }
            s.send(r);
            return;
        }
        a.challenges--;
        Battles.Fight f = new Battles.Fight();
        f.slot = new int[] {20, 0};
        f.unitId = new int[] {c.id, (Integer) foe[0]};
        f.name = new String[] {c.name, (String) foe[1]};
        f.hp = new int[] {c.hp, (Integer) foe[7]};
        f.max = new int[] {c.maxHp(), f.hp[1]};
        a.fight = f;
        r.writeByte(0);
        s.send(r);
        Battles.FIGHTS.put(s, f);
        s.send(Battles.scene(new Reply(12504), f));
    }

    /** 20517 (14539): a potion for PRIZE points; too few, -1 and the message. */
    private static void arenaReward(Session s, DataInputStream in) throws IOException {
        Characters.Character c = character(s);
        Arena a = arena(s);
        Reply r = new Reply(14539);
        if (c == null || a == null || a.points < PRIZE) {
            r.writeByte(-1);
            r.writeUTF("Tích điểm đấu trường không đủ, cần " + PRIZE + " điểm!");
        } else {
            a.points -= PRIZE;
            Items.give(c.id, Items.POTION, 1);
            r.writeByte(0);
        }
        s.send(r);
    }

    /** The arena's poll (14526, Tournament.readList): status 0 and the timer; out of it, 1. */
    private static void arenaPoll(Session s, DataInputStream in) throws IOException {
        Arena a = arena(s);
        Reply r = new Reply(14526);
        r.writeByte(a == null ? 1 : 0);
        if (a != null) {
            timer(r, a);
        }
        s.send(r);
    }

    /** 20503 (14528): status 0 and the points the player leaves with (his day stays). */
    private static void arenaLeave(Session s, DataInputStream in) throws IOException {
        Arena a = arena(s);
        Reply r = new Reply(14528);
        r.writeByte(0);
        r.writeInt(a == null ? 0 : a.points);
        s.send(r);
    }

    /**
     * 14515 (Battle.loadTeamList): the page (count, then its number from 1); the reply: the total,
     * the count, each team (leader id, KNB, Lá, Bạc, the members: name, level, class, kind).
     */
    private static void escorts(Session s, DataInputStream in) throws IOException {
        int perPage = in.readByte();
        int page = in.readShort();
        List<Object[]> left = new ArrayList<>();
        for (Object[] e : ESCORTS) {
            if (!ROBBED.computeIfAbsent(s, k -> new HashSet<>()).contains(e[0])) {
                left.add(e);
            }
        }
        int from = Math.min(left.size(), Math.max(0, page - 1) * perPage);
        int to = Math.min(left.size(), from + perPage);
        Reply r = new Reply(14515);
        r.writeShort(left.size());
        r.writeByte(to - from);
        for (Object[] e : left.subList(from, to)) {
            for (int i = 0; i < 4; i++) {
                r.writeInt((Integer) e[i]);
            }
            Object[][] members = (Object[][]) e[4];
            r.writeByte(members.length);
            for (Object[] m : members) {
                r.writeUTF((String) m[0]);
                r.writeByte((Integer) m[1]);
                r.writeByte((Integer) m[2]);
                r.writeByte((Integer) m[3]);
            }
        }
        s.send(r);
    }

    /**
     * 14516 (Battle.confirmAttack): the team robbed. The deposit its dialog names (the team's KNB,
     * Lá and Bạc) is taken, status 0 and the fight with its members pushed (12504); a deposit
     * beyond the player's money: -1 and the message. The fight won (robbed), the team leaves the
     * list, the deposit comes back by mail and the team's reward is paid; lost, the deposit is gone.
     */
    private static void rob(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Characters.Character c = character(s);
        Object[] team = null;
        for (Object[] e : ESCORTS) {
            team = e[0].equals(id) ? e : team;
        }
        Reply r = new Reply(14516);
        Set<Integer> robbed = ROBBED.computeIfAbsent(s, k -> new HashSet<>());
        boolean free = c != null && team != null && !robbed.contains(id) && !Battles.FIGHTS.containsKey(s);
        if (!free || !deposit(c.id, team)) {
            r.writeByte(-1);
            r.writeUTF(free ? "Mi không đủ tiền cọc để tấn công đội này!" : "Đội này không còn làm nhiệm vụ!");
            s.send(r);
            return;
        }
        Object[][] members = (Object[][]) team[4];
        Battles.Fight f = new Battles.Fight();
        f.slot = new int[members.length + 1];
        f.unitId = new int[members.length + 1];
        f.name = new String[members.length + 1];
        f.hp = new int[members.length + 1];
        f.max = new int[members.length + 1];
        f.slot[0] = 20;
        f.unitId[0] = c.id;
        f.name[0] = c.name;
        f.hp[0] = c.hp;
        f.max[0] = c.maxHp();
        for (int i = 0; i < members.length; i++) {
            f.slot[i + 1] = i;
            f.unitId[i + 1] = id + i * 100;
            f.name[i + 1] = (String) members[i][0];
            f.hp[i + 1] = f.max[i + 1] = 10;
        }
        f.team = team;
        f.dong = (Integer) team[3];
        r.writeByte(0);
        s.send(r);
        Battles.FIGHTS.put(s, f);
        s.send(Battles.scene(new Reply(12504), f));
    }

    /** Takes the team's deposit (KNB, Lá, Bạc) from the character if he holds it all. */
    private static synchronized boolean deposit(int character, Object[] team) {
        int[] m = Mail.money(character);
        if (m[0] < (Integer) team[1] || m[1] < (Integer) team[2] || m[2] < (Integer) team[3]) {
            return false;
        }
        m[0] -= (Integer) team[1];
        m[1] -= (Integer) team[2];
        Items.pay(character, (Integer) team[3]);
        return true;
    }

    /**
     * A rob won (Battles.step, before its reward block): the team leaves the list, the deposit
     * comes back as the dialog says, in a mail that gives it (pushed, 11014), and the team's KNB
     * and Lá are paid (its Bạc is the fight's reward, Đồng).
     */
    static void robbed(Session s, Battles.Fight f) throws IOException {
        ROBBED.computeIfAbsent(s, k -> new HashSet<>()).add((Integer) f.team[0]);
        synchronized (Mail.class) {
            Mail.Letter back = Mail.letter(Mail.PLAYER, (Integer) f.team[0], s.character, "Hệ thống",
                    "Cướp tiêu thành công, trả lại tiền cọc.");
            back.gifts = new int[] {(Integer) f.team[1], (Integer) f.team[2], (Integer) f.team[3]};
            Mail.notify(s.character, back);
        }
        int[] m = Mail.money(s.character);
        m[0] += (Integer) f.team[1];
        m[1] += (Integer) f.team[2];
    }

    /**
     * NPC function 10004 (10517, the scene): status 0, then the dungeon pushed (14518,
     * DungeonBattle.load: status, time, points, a byte, the legions: id, level, bands).
     */
    private static void dungeonEnter(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Reply r = new Reply(10517);
        if (character(s) == null) {
            r.writeByte(-1);
            r.writeUTF("Không thể vào phó bản!");
            s.send(r);
            return;
        }
        r.writeByte(0);
        s.send(r);
        Dungeon d = new Dungeon();
        for (int i = 0; i < LEGIONS.length; i++) {
            d.left[i] = LEGIONS[i][2];
        }
        DUNGEON.put(s, d);
        Reply push = new Reply(14518);
        push.writeByte(0);
        push.writeInt(DUNGEON_TIME);
        push.writeInt(0);
        push.writeByte(0);
        push.writeByte(LEGIONS.length);
        for (int[] legion : LEGIONS) {
            push.writeByte(legion[0]);
            push.writeByte(legion[1]);
            push.writeShort(legion[2]);
        }
        s.send(push);
    }

    /** The run, once a fight over is counted: a band less and HONOUR points for a win. */
    private static Dungeon dungeon(Session s) {
        Dungeon d = DUNGEON.get(s);
        if (d != null && d.fight != null && d.fight.over) {
            if (d.fight.hp[0] > 0) {
                d.left[d.chosen]--;
                d.points += HONOUR;
            }
            d.fight = null;
        }
        return d;
    }

    /**
     * 14520 (DungeonBattle.selectGroup): the legion chosen; status 0 and its band's fight
     * (loadScene); a legion beaten or a fight going on: -1 and the message.
     */
    private static void dungeonFight(Session s, DataInputStream in) throws IOException {
        int id = in.readByte();
        Characters.Character c = character(s);
        Dungeon d = dungeon(s);
        int i = 0;
        while (i < LEGIONS.length && LEGIONS[i][0] != id) {
            i++;
        }
        Reply r = new Reply(14520);
        if (c == null || d == null || i == LEGIONS.length || d.left[i] <= 0 || Battles.FIGHTS.containsKey(s)) {
            r.writeByte(-1);
            r.writeUTF("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
            s.send(r);
            return;
        }
        Battles.Fight f = new Battles.Fight();
        f.slot = new int[] {20, 0, 1};
        f.unitId = new int[] {c.id, 940000 + id * 10, 940001 + id * 10};
        f.name = new String[] {c.name, LEGION_NAMES[i], LEGION_NAMES[i]};
        f.hp = new int[] {c.hp, 10, 10};
        f.max = new int[] {c.maxHp(), 10, 10};
        d.fight = f;
        d.chosen = i;
        Battles.FIGHTS.put(s, f);
        r.writeByte(0);
        s.send(Battles.scene(r, f));
    }

    /**
     * The dungeon's poll (14519, DungeonBattle.handlePacket): 0, the time, the points, the legion
     * chosen, the bands left of each. Every band beaten: the result pushed (14523: won, the
     * honour), then 1 (the dungeon ends).
     */
    private static void dungeonPoll(Session s, DataInputStream in) throws IOException {
        Dungeon d = dungeon(s);
        if (d == null) {
            return;
        }
        int left = 0;
        for (int n : d.left) {
            left += n;
        }
        if (left == 0 && !d.over) {
            d.over = true;
            Reply won = new Reply(14523);
            won.writeBoolean(true);
            won.writeInt(2 * d.points);
            s.send(won);
            synchronized (Exchange.class) {
                Exchange.points(s.character)[0] += 2 * d.points;   // the honour the exchange's Tiệm Điểm charges
            }
        }
        Reply r = new Reply(14519);
        if (d.over) {
            DUNGEON.remove(s);
            r.writeByte(1);
            s.send(r);
            return;
        }
        r.writeByte(0);
        r.writeInt((int) Math.max(0, d.end - System.currentTimeMillis()));
        r.writeInt(d.points);
        r.writeByte(d.chosen < 0 ? -1 : LEGIONS[d.chosen][0]);
        r.writeByte(LEGIONS.length);
        for (int i = 0; i < LEGIONS.length; i++) {
            r.writeByte(LEGIONS[i][0]);
            r.writeShort(d.left[i]);
        }
        s.send(r);
    }

    /** 20003 (14522): the player leaves the dungeon; status 0. */
    private static void dungeonLeave(Session s, DataInputStream in) throws IOException {
        DUNGEON.remove(s);
        Reply r = new Reply(14522);
        r.writeByte(0);
        s.send(r);
    }
}
