package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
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

    static void register() {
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
        f.max = new int[] {100, f.hp[1]};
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
}
