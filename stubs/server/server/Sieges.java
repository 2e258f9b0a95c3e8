package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The national siege "Quốc Gia Công Thành" (BattleState2, window 120). A king signs his nation
 * up (11326: 14550 and 14549, answered by Nations); then each member enters from the HUD (11324,
 * 14541) and sees the enemy's camps, each held by groups of troops and holding resources. A camp
 * chosen is attacked (14543): one group of its troops, a stand-in fight on Battles' engine; the
 * fight's end is pushed (14548: the national contribution points won, then the siege again). A
 * camp whose groups are all beaten is taken with its resources; the siege polls every 5 s
 * (14542), is left with 14544, and the choice after a fight (30203, 14546) ends it once every
 * camp is taken (the push 14545).
 */
final class Sieges {

    /** The enemy's camps: id, mark (frame of /common/12.fr), groups of troops, KNB, Bạc, Sắt, Gỗ, Đá. */
    static final int[][] CAMPS = {
        {1, 0, 2, 0, 300, 200, 100, 100},
        {2, 1, 1, 5, 500, 100, 200, 0},
        {3, 2, 1, 10, 1000, 300, 300, 200},
    };
    static final String TROOPS = "Quân trấn thủ";
    static final int SIEGE_TIME = 30 * 60 * 1000, POINTS = 15;

    /** A member's part in the siege: the groups left in each camp, the points, the camp fought. */
    static final class Siege {
        final int[] left = new int[CAMPS.length];
        /** What was taken: KNB, Bạc, Sắt, Gỗ, Đá (the order of a camp's row from 3). */
        final int[] taken = new int[5];
        int points, stage;
        final long end = System.currentTimeMillis() + SIEGE_TIME;
        Battles.Fight fight;
    }

    private static final Map<Session, Siege> SIEGES = new HashMap<>();

    static void register() {
        GameServer.on(14541, Sieges::enter);
        GameServer.on(14542, Sieges::poll);
        GameServer.on(14543, Sieges::attack);
        GameServer.on(14544, (s, in) -> {
            SIEGES.remove(s);
            status(s, 14544);
        });
        GameServer.on(14546, Sieges::goOn);
    }

    private static Characters.Character character(Session s) {
        return s.account == null ? null : Characters.find(s.account, s.character);
    }

    private static void status(Session s, int type) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(0);
        s.send(r);
    }

    /** BattleState2.readState's refusal: a negative status and the text it shows. */
    private static void refuse(Session s, int type, String text) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(-1);
        r.writeUTF(text);
        s.send(r);
    }

    /**
     * HUD 11324 (BattleState2.startBattle): the siege (readState); without a nation, or before
     * the nation signed up for it, the status -1 and why.
     */
    private static void enter(Session s, DataInputStream in) throws IOException {
        Characters.Character c = character(s);
        if (c == null || Nations.nationId(c.id) < 0) {
            refuse(s, 14541, "Mi chưa gia nhập quốc gia, không thể tham gia Quốc Gia Công Thành!");
            return;
        }
        if (!Nations.cityWar(c.id)) {
            refuse(s, 14541, "Quốc gia của mi chưa kích hoạt Quốc Gia Công Thành!");
            return;
        }
        Siege siege = SIEGES.get(s);
        if (siege == null) {
            siege = new Siege();
            for (int i = 0; i < CAMPS.length; i++) {
                siege.left[i] = CAMPS[i][2];
            }
            SIEGES.put(s, siege);
        }
        s.send(state(new Reply(14541), siege));
    }

    /**
     * readState: status 0, true, the time left, the points, what was taken (KNB, Bạc, Sắt, Gỗ,
     * Đá), the battlefield's totals (Vàng, Đồng, Sắt, Gỗ, Đá: the sums of the camps' KNB, Bạc,
     * Sắt, Gỗ, Đá), the camp fought (1-based), the camps (MonsterGroup: id, flags, groups left,
     * mark, KNB, Bạc, Sắt, Gỗ, Đá).
     */
    private static Reply state(Reply r, Siege siege) throws IOException {
        int[] total = new int[5];
        for (int[] camp : CAMPS) {
            for (int k = 0; k < 5; k++) {
                total[k] += camp[3 + k];
            }
        }
        r.writeByte(0);
        r.writeBoolean(true);
        r.writeInt((int) Math.max(0, siege.end - System.currentTimeMillis()));
        r.writeInt(siege.points);
        r.writeInt(siege.taken[0]);
        r.writeInt(siege.taken[1]);
        r.writeInt(siege.taken[2]);
        r.writeInt(siege.taken[3]);
        r.writeInt(siege.taken[4]);
        for (int k = 0; k < 5; k++) {
            r.writeInt(total[k]);
        }
        r.writeByte(siege.stage);
        r.writeByte(CAMPS.length);
        for (int i = 0; i < CAMPS.length; i++) {
            int[] camp = CAMPS[i];
            r.writeByte(camp[0]);
            r.writeByte(0);
            r.writeShort(siege.left[i]);
            r.writeByte(camp[1]);
            for (int k = 0; k < 5; k++) {
                r.writeInt(camp[3 + k]);
            }
        }
        return r;
    }

    /** The poll (14542): the siege again; a player not in it, status 1 (the client leaves). */
    private static void poll(Session s, DataInputStream in) throws IOException {
        Siege siege = SIEGES.get(s);
        if (siege == null) {
            Reply r = new Reply(14542);
            r.writeByte(1);
            s.send(r);
            return;
        }
        s.send(state(new Reply(14542), siege));
    }

    /**
     * 30201/30202 (14543, the camp's id): status 0 and the fight with one group of its troops
     * (loadScene); a camp taken, or a fight going on, -1 and the message.
     */
    private static void attack(Session s, DataInputStream in) throws IOException {
        int id = in.readByte();
        Characters.Character c = character(s);
        Siege siege = SIEGES.get(s);
        int i = 0;
        while (i < CAMPS.length && CAMPS[i][0] != id) {
            i++;
        }
        if (c == null || siege == null || i == CAMPS.length || siege.left[i] <= 0 || Battles.FIGHTS.containsKey(s)) {
            refuse(s, 14543, "Cứ điểm này đã bị công hạ, hãy tới cứ điểm khác!");
            return;
        }
        Battles.Fight f = new Battles.Fight();
        f.slot = new int[] {20, 0, 1};
        f.unitId = new int[] {c.id, 950000 + id * 10, 950001 + id * 10};
        f.name = new String[] {c.name, TROOPS, TROOPS};
        f.hp = new int[] {c.hp, 10, 10};
        f.max = new int[] {c.maxHp(), 10, 10};
        siege.fight = f;
        siege.stage = i + 1;
        Battles.FIGHTS.put(s, f);
        Reply r = new Reply(14543);
        r.writeByte(0);
        s.send(Battles.scene(r, f));
    }

    /**
     * Battles' fight over (after its last round's reply): if it was the siege's, its result
     * pushed (14548: the points won, then the siege): a won fight beats a group of the camp, and
     * the camp's last group gives its resources.
     */
    static void fought(Session s, Battles.Fight f) throws IOException {
        Siege siege = SIEGES.get(s);
        if (siege == null || siege.fight != f) {
            return;
        }
        siege.fight = null;
        int won = 0;
        int i = siege.stage - 1;
        if (f.hp[0] > 0) {
            won = POINTS;
            siege.points += won;
            if (--siege.left[i] == 0) {
                for (int k = 0; k < 5; k++) {
                    siege.taken[k] += CAMPS[i][3 + k];
                }
            }
        }
        Reply r = new Reply(14548);
        r.writeInt(won);
        s.send(state(r, siege));
    }

    /**
     * 30203 after a fight (14546): status 0; with every camp taken the siege is over for the
     * player (14545: it ended, and the dialog state 0).
     */
    private static void goOn(Session s, DataInputStream in) throws IOException {
        status(s, 14546);
        Siege siege = SIEGES.get(s);
        int left = 0;
        for (int i = 0; siege != null && i < CAMPS.length; i++) {
            left += siege.left[i];
        }
        if (siege != null && left == 0) {
            SIEGES.remove(s);
            Reply r = new Reply(14545);
            r.writeBoolean(true);
            r.writeByte(0);
            s.send(r);
        }
    }
}
