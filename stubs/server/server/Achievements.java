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
 * The achievements of the title window's groups (window 91's rows, Achievement tier ids 1 to 4):
 * a page of a group's by state (11024) and a reward claimed (11025). Those of the first group,
 * "Trưởng thành cá nhân", are met by the character's level; those of the second, "Thành tựu nhiệm
 * vụ", by the quests handed in (Quests); the other two have none. Each group's counts go into
 * Misc's 11023. Another player's achievements met, from his menu's "Xem thành tựu" (11050).
 */
final class Achievements {

    static final int GROWTH = 1, QUESTS = 2;

    /** id, name, text, points, exp, leaf, the quests it needs handed in, its group, the level it needs. */
    private static final Object[][] LIST = {
        {1, "Lần đầu", "Trả nhiệm vụ đầu tiên.", 10, 30, 20, new int[] {Quests.VISIT}, QUESTS, 1},
        {2, "Giúp Trưởng Lão", "Trả hai nhiệm vụ của Trưởng Lão.", 20, 60, 50, new int[] {Quests.VISIT, Quests.HIDES},
            QUESTS, 1},
        {3, "Luyện thành", "Trả nhiệm vụ Luyện công.", 30, 100, 80, new int[] {Quests.TRAINING}, QUESTS, 1},
        {4, "Nhập giang hồ", "Vào Phong Vân lần đầu.", 10, 0, 10, new int[0], GROWTH, 1},
        {5, "Lên cấp 3", "Đạt cấp 3.", 20, 0, 20, new int[0], GROWTH, 3},
    };
    private static final Map<Integer, Set<Integer>> CLAIMED = new HashMap<>();

    static void register() {
        GameServer.on(11024, Achievements::page);
        GameServer.on(11025, Achievements::claim);
        GameServer.on(11050, Achievements::others);
    }

    private static synchronized Set<Integer> claimed(int character) {
        return CLAIMED.computeIfAbsent(character, k -> new HashSet<>());
    }

    private static boolean met(int character, Object[] a) {
        for (int q : (int[]) a[6]) {
            if (!Quests.done(character, q)) {
                return false;
            }
        }
        return Characters.levelOf(character) >= (Integer) a[8];
    }

    /** The state of an achievement as the window's tabs split them: 1 to claim, 2 not met, 3 claimed. */
    private static int state(Session s, Object[] a) {
        return claimed(s.character).contains(a[0]) ? 3 : met(s.character, a) ? 1 : 2;
    }

    /** The group's row of Achievement.stats for 11023: to claim, met, all. */
    static void stats(DataOutputStream r, Session s, int group) throws IOException {
        int open = 0, met = 0, all = 0;
        for (Object[] a : LIST) {
            boolean in = (Integer) a[7] == group;
            open += in && state(s, a) == 1 ? 1 : 0;
            met += in && state(s, a) != 2 ? 1 : 0;
            all += in ? 1 : 0;
        }
        r.writeShort(open);
        r.writeShort(met);
        r.writeShort(all);
    }

    /**
     * createThreeIntPacket (byte group, byte state, int page from 1, short rows): Achievement.fetchList
     * reads int total, short n, then each: id, name, no label, points, reward title (none), text,
     * exp, Kim Nguyên Bảo, leaf, silver, no item (-1).
     */
    private static void page(Session s, DataInputStream in) throws IOException {
        int group = in.readByte();
        int state = in.readByte();
        int page = in.readInt();
        int rows = in.readShort();
        List<Object[]> found = new ArrayList<>();
        for (Object[] a : LIST) {
            if ((Integer) a[7] == group && state(s, a) == state) {
                found.add(a);
            }
        }
        Reply r = new Reply(11024);
        r.writeInt(found.size());
        int from = Math.min(found.size(), Math.max(0, page - 1) * rows);     // pages count from 1
        int n = Math.min(rows, found.size() - from);
        r.writeShort(n);
        for (Object[] a : found.subList(from, from + n)) {
            r.writeShort((Integer) a[0]);
            r.writeUTF((String) a[1]);
            r.writeBoolean(false);
            r.writeInt((Integer) a[3]);
            r.writeUTF("");
            r.writeUTF((String) a[2]);
            r.writeInt((Integer) a[4]);
            r.writeInt(0);
            r.writeInt((Integer) a[5]);
            r.writeInt(0);
            r.writeByte(-1);
        }
        s.send(r);
    }

    /**
     * newLevelRequest (short id, -1 for all met; byte group): the group's rewards claimed, the leaf added
     * to the character's Lá (Mail.money). The reply
     * (handleReply11025): byte count (negative: a text), the three currencies (leaf is 12), the
     * exp report, the points, no titles, not a full bag, no items.
     */
    private static void claim(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        int group = in.readByte();
        int count = 0, exp = 0, leaf = 0, points = 0;
        for (Object[] a : LIST) {
            if ((id == -1 || (Integer) a[0] == id) && (Integer) a[7] == group && state(s, a) == 1) {
                claimed(s.character).add((Integer) a[0]);
                count++;
                points += (Integer) a[3];
                exp += (Integer) a[4];
                leaf += (Integer) a[5];
            }
        }
        Reply r = new Reply(11025);
        if (count == 0) {
            r.writeByte(-1);
            r.writeUTF("Chưa đạt thành tựu này!");
            s.send(r);
            return;
        }
        Mail.money(s.character)[1] += leaf;
        r.writeByte(count);
        r.writeInt(0);
        r.writeInt(leaf);
        r.writeInt(0);
        r.writeInt(exp);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeInt(points);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * Achievement.submitReward (int player, byte mode, byte type, int page from 1, short rows):
     * the achievements the player met; type 2 (the "So sánh" tab) or mode 2 (the comparison the
     * market's menu opens) only those the asker has not. The reply (handleGenericReply): int total,
     * short n, then each: name, points, text (shown on a tap). A player the world does not hold is
     * refused: total -1 and the text (Rankings.find: the seeded and the created characters).
     */
    private static void others(Session s, DataInputStream in) throws IOException {
        int player = in.readInt();
        int mode = in.readByte();
        int type = in.readByte();
        int page = in.readInt();
        int rows = in.readShort();
        Reply r = new Reply(11050);
        if (Rankings.find(player) == null) {
            r.writeInt(-1);
            r.writeUTF("Người chơi không tồn tại!");
            s.send(r);
            return;
        }
        List<Object[]> found = new ArrayList<>();
        for (Object[] a : LIST) {
            if (met(player, a) && !(type == 2 || mode == 2) || met(player, a) && !met(s.character, a)) {
                found.add(a);
            }
        }
        r.writeInt(found.size());
        int from = Math.min(found.size(), Math.max(0, page - 1) * rows);
        int n = Math.min(rows, found.size() - from);
        r.writeShort(n);
        for (Object[] a : found.subList(from, from + n)) {
            r.writeUTF((String) a[1]);
            r.writeInt((Integer) a[3]);
            r.writeUTF((String) a[2]);
        }
        s.send(r);
    }
}
