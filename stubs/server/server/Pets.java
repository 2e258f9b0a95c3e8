package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stat points, skills and pets: the stats a character enters with (push 11037, sent by
 * World.enter through entered) and allocating its free points (11003).
 */
final class Pets {

    /** A new character's five stats (ids 6 to 10: strength, constitution, agility, intellect, perception) and free points. */
    static final int[] START_STATS = {5, 5, 5, 5, 5};
    static final int START_POINTS = 10;

    /** Each character's stats 6..10 and, last, its free points (stat 4), by character id. */
    private static final Map<Integer, int[]> STATS = new HashMap<>();

    static void register() {
        GameServer.on(11003, Pets::allocate);
    }

    private static synchronized int[] stats(int character) {
        return STATS.computeIfAbsent(character, c -> {
            int[] s = new int[6];
            System.arraycopy(START_STATS, 0, s, 0, 5);
            s[5] = START_POINTS;
            return s;
        });
    }

    /**
     * handleReply11037 adds each (short stat, int amount) to the player's stat (Player4.setStat):
     * the character's five stats and its free points, onto the new player of the world entry.
     */
    static void entered(Session s) throws IOException {
        int[] st = stats(s.character);
        Reply r = new Reply(11037);
        r.writeByte(6);
        for (int i = 0; i < 5; i++) {
            r.writeShort(6 + i);
            r.writeInt(st[i]);
        }
        r.writeShort(4);
        r.writeInt(st[5]);
        s.send(r);
    }

    /**
     * newShortcutsRequest (PetStatPanel.commit): byte n, n x (short stat 6..10, int change).
     * The points come from the free ones, a lowered stat gives its points back; more than the
     * free points, or a stat below zero, is refused. The reply (PacketFactory case 11003): status,
     * then short, int, int (copies A and C: level, exp, next exp), the stats strength, agility,
     * intellect, constitution, perception, and three ints (copy C: the currencies; copy B names
     * the last repairCost, the copper).
     */
    private static void allocate(Session s, DataInputStream in) throws IOException {
        int n = in.readByte();
        int[] st = stats(s.character);
        int[] next = st.clone();
        for (int i = 0; i < n; i++) {
            int stat = in.readShort() - 6;
            int change = in.readInt();
            if (stat >= 0 && stat < 5) {
                next[stat] += change;
                next[5] -= change;
            }
        }
        boolean ok = next[5] >= 0;
        for (int i = 0; i < 5; i++) {
            ok &= next[i] >= 0;
        }
        Reply r = new Reply(11003);
        if (!ok) {
            r.writeByte(-1);
            r.writeUTF("Điểm tiềm năng không đủ!");
            s.send(r);
            return;
        }
        synchronized (Pets.class) {
            System.arraycopy(next, 0, st, 0, 6);
        }
        r.writeByte(0);
        r.writeShort(1);
        r.writeInt(0);
        r.writeInt(100);
        for (int i : new int[] {0, 2, 3, 1, 4}) {
            r.writeShort(st[i]);
        }
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }
}
