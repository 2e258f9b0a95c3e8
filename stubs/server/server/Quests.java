package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Quests, login rewards and the lucky draw: the elder's tasks (14501), taking a quest (14502),
 * handing it in (14503) and giving it up (14504); the login rewards (11071) and claiming one
 * (11073); the draw's state (11064), a try (11063) and the past winners (11065); the events
 * (16004) and an event's gift (16007); the task board (11072) and a task's gift (11066). The
 * quests need no fight: one asks the player to go to the village and talk to the carter there,
 * one to bring the elder hides. The client checks a quest's goals itself (QuestCondition); the
 * stand-in keeps what each character took and handed in.
 */
final class Quests {

    static final int VISIT = 1, HIDES = 2, TRAINING = 3;
    static final int HIDES_WANTED = 8;

    /**
     * The quests: id, title, the map and NPC it is handed in to (Mission.canAccept compares the
     * scene with giverId and the NPC with side), the least level, briefing, objective, the words
     * at the hand-in, exp, the items given (code, count).
     */
    private static final Object[][] QUESTS = {
        {VISIT, "Thăm Thanh Thủy Thôn", World.VILLAGE.id, 1, 1, "Trưởng Lão nhờ {2} sang "
                + World.VILLAGE.name + " hỏi thăm Xa Phu.", "Đi " + World.VILLAGE.name + " gặp Xa Phu.",
                "Trưởng Lão vẫn khỏe chứ? Cầm lấy ít da thú này.", 50, new int[] {Items.HIDE, 2}},
        {HIDES, "Da thú cho Trưởng Lão", World.TOWN.id, 1, 1, "Trời sắp lạnh, hãy mang cho ta "
                + HIDES_WANTED + " tấm Da Thú.", "Mang Da Thú cho Trưởng Lão.", "Tốt lắm, đây là quà của ta.",
                100, new int[] {Items.GEM, 1}},
        {TRAINING, "Luyện công", World.TOWN.id, 1, 10, "Đạt cấp 10 rồi hãy tới tìm ta.",
                "Đạt cấp 10.", "", 200, new int[0]},
    };

    /** The quests each character holds and those it handed in, by character id. */
    private static final Map<Integer, Set<Integer>> TAKEN = new HashMap<>();
    private static final Map<Integer, Set<Integer>> DONE = new HashMap<>();

    static void register() {
        GameServer.on(14501, Quests::tasks);
        GameServer.on(14502, Quests::take);
        GameServer.on(14503, Quests::handIn);
        GameServer.on(14504, Quests::giveUp);
        GameServer.on(11071, Quests::loginRewards);
        GameServer.on(11073, Quests::claim);
        GameServer.on(11064, Quests::drawState);
        GameServer.on(11063, Quests::draw);
        GameServer.on(11065, Quests::winners);
        GameServer.on(16004, Quests::events);
        GameServer.on(16007, Quests::eventGift);
        GameServer.on(11072, Quests::board);
        GameServer.on(11066, Quests::boardReward);
    }

    private static synchronized Set<Integer> of(Map<Integer, Set<Integer>> m, int character) {
        return m.computeIfAbsent(character, k -> new HashSet<>());
    }

    /** Whether the character handed in the quest (Achievements). */
    static synchronized boolean done(int character, int quest) {
        return of(DONE, character).contains(quest);
    }

    static Object[] quest(int id) {
        for (Object[] q : QUESTS) {
            if ((Integer) q[0] == id) {
                return q;
            }
        }
        return null;
    }

    /**
     * newIdRequest (short NPC id, two byte-led short lists): the elder's (NPC 1 of the town)
     * quests the character has not handed in, as Quest2.tryInteract reads them after the status
     * is rewound: byte count, each a Mission record (readBytes), then readEntries and
     * readObjects, both empty. Other NPCs have none.
     */
    private static void tasks(Session s, DataInputStream in) throws IOException {
        int npc = in.readShort();
        Reply r = new Reply(14501);
        int n = 0;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(records);
        if (npc == 1 && World.place(s) == World.TOWN) {
            for (Object[] q : QUESTS) {
                if (!of(DONE, s.character).contains(q[0])) {
                    byte[] record = record(q);
                    out.writeShort(record.length);
                    out.write(record);
                    n++;
                }
            }
        }
        r.writeByte(n);
        r.write(records.toByteArray());
        r.writeByte(0);
        r.writeByte(0);
        s.send(r);
        Escorts.talked(s, npc);
    }

    /**
     * A quest as Mission.readFrom reads it: id, title, least level, description, briefing, flags
     * (none: no optional block), hand-in map and NPC, no teleport, objective, short text, words
     * at the hand-in, exp, two coin shorts, the rewards (Item3.readFrom), no choice, the
     * requirements and the goals (QuestCondition.read: type, negated, length, payload).
     */
    static byte[] record(Object[] q) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int id = (Integer) q[0];
        out.writeShort(id);
        out.writeUTF((String) q[1]);
        out.writeByte((Integer) q[4]);
        out.writeUTF((String) q[6]);
        out.writeUTF((String) q[5]);
        out.writeShort(0);
        out.writeShort((Integer) q[2]);
        out.writeByte((Integer) q[3]);
        out.writeShort(0);
        out.writeUTF((String) q[6]);
        out.writeUTF((String) q[6]);
        out.writeUTF((String) q[7]);
        out.writeInt((Integer) q[8]);
        out.writeShort(0);
        out.writeShort(0);
        int[] given = (int[]) q[9];
        out.writeByte(given.length / 2);
        for (int k = 0; k < given.length; k += 2) {
            Items.Item it = Items.CATALOGUE.get(given[k]);
            out.writeShort(it.code);
            out.writeByte(given[k + 1]);
            out.writeUTF(it.name);
            out.writeByte(it.icon);
            out.writeByte(it.quality);
        }
        out.writeByte(0);
        if (id == TRAINING) {
            // shown in the elder's list though not yet open: a first requirement met (in the
            // town, type 12) and a second not (level 10, type 1), as showTaskChoices wants
            out.writeByte(2);
            condition(out, 12, World.TOWN.id, World.TOWN.name, -1);
            condition(out, 1, -1, null, 10);
        } else {
            out.writeByte(0);
        }
        out.writeByte(1);
        if (id == VISIT) {
            condition(out, 12, World.VILLAGE.id, World.VILLAGE.name, -1);     // be in the village
        } else if (id == HIDES) {
            condition(out, 7, Items.HIDE, Items.CATALOGUE.get(Items.HIDE).name, HIDES_WANTED);  // carry hides
        } else {
            condition(out, 1, -1, null, 10);
        }
        return bytes.toByteArray();
    }

    /** A condition: type 12 (short map, name), 7 (int item code, name, byte count) or 1 (byte level). */
    private static void condition(DataOutputStream out, int type, int code, String name, int count)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        if (type == 12) {
            data.writeShort(code);
            data.writeUTF(name);
        } else if (type == 7) {
            data.writeInt(code);
            data.writeUTF(name);
            data.writeByte(count);
        } else {
            data.writeByte(count);
        }
        out.writeByte(type);
        out.writeByte(0);
        out.writeByte(bytes.size());
        out.write(bytes.toByteArray());
    }

    /**
     * newPairRequest (short NPC, short quest): the quest taken. The reply (case 14502): status,
     * no NPC marks (readExtraBonuses), then for Mission.handleAction false: a plain quest, which
     * the client adds. A quest handed in, held already or above the character's level is
     * refused with its text.
     */
    private static void take(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int id = in.readShort();
        Object[] q = quest(id);
        Reply r = new Reply(14502);
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        String refused = q == null || c == null ? "Nhiệm vụ không tồn tại!"
                : of(DONE, s.character).contains(id) ? "Nhiệm vụ này đã hoàn thành!"
                : (Integer) q[4] > 1 ? "Chưa đạt điều kiện nhận nhiệm vụ!"
                : !of(TAKEN, s.character).add(id) ? "Đã nhận nhiệm vụ này rồi!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
        } else {
            r.writeByte(0);
            r.writeByte(0);
            r.writeBoolean(false);
        }
        s.send(r);
    }

    /**
     * buildPetExpeditionRequest (short NPC, short quest, int chosen item): the quest handed in.
     * The reply (case 14503): status, no NPC marks, then the reward block parseStatusTextShown
     * reads: not a mark (the client marks none for 14503), no costs, no coin gains, the exp report
     * (exp, no level, no boss exp or level), no pet, the stacks taken (int, slot, negative count:
     * the hides brought), the items given (buildStatusText entries), no bonus level, no city.
     */
    private static void handIn(Session s, DataInputStream in) throws IOException {
        int npc = in.readShort();
        int id = in.readShort();
        in.readInt();
        Object[] q = quest(id);
        Reply r = new Reply(14503);
        int hides = 0, slot = -1;
        Items.Item[] bag = Items.bag(s.character);
        for (int k = Items.BAG_START; k <= Items.BAG_END; k++) {
            if (bag[k] != null && bag[k].code == Items.HIDE) {
                hides += bag[k].count;
                slot = slot < 0 || bag[k].count >= HIDES_WANTED ? k : slot;
            }
        }
        String refused = q == null || !of(TAKEN, s.character).contains(id) ? "Chưa nhận nhiệm vụ này!"
                : World.place(s).id != (Integer) q[2] || npc != (Integer) q[3] ? "Không phải người nhận nhiệm vụ!"
                : id == HIDES && (slot < 0 || bag[slot].count < HIDES_WANTED) ? "Chưa đủ Da Thú!"
                : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        synchronized (Quests.class) {
            of(TAKEN, s.character).remove(id);
            of(DONE, s.character).add(id);
        }
        r.writeByte(0);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeShort(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt((Integer) q[8]);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeBoolean(false);
        if (id == HIDES) {
            Items.take(s.character, slot, HIDES_WANTED);
            r.writeByte(1);
            r.writeInt(0);
            r.writeByte(slot);
            r.writeByte(-HIDES_WANTED);
        } else {
            r.writeByte(0);
        }
        int[] given = (int[]) q[9];
        r.writeByte(given.length / 2);
        for (int k = 0; k < given.length; k += 2) {
            Items.gained(r, s.character, given[k], given[k + 1]);
        }
        r.writeBoolean(false);
        r.writeBoolean(false);
        s.send(r);
    }

    /** newAbandonRequest (short quest): given up. The reply (case 14504): status, no NPC marks. */
    private static void giveUp(Session s, DataInputStream in) throws IOException {
        boolean held = of(TAKEN, s.character).remove((int) in.readShort());
        Reply r = new Reply(14504);
        if (!held) {
            r.writeByte(-1);
            r.writeUTF("Chưa nhận nhiệm vụ này!");
        } else {
            r.writeByte(0);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * The login rewards: the days in a row one must have come, the item or the coins (leaf,
     * silver). A new character has come one day in a row here.
     */
    static final int DAYS_IN_A_ROW = 1;
    private static final int[][] LOGIN_REWARDS = {
        {1, Items.POTION, 3, 0, 0},
        {3, Items.GEM, 2, 0, 0},
        {7, 0, 0, 500, 200},
    };
    private static final Map<Integer, Set<Integer>> CLAIMED = new HashMap<>();

    /**
     * 11071: LoginReward.fetch reads short status, int (positive: rewards follow), the days in a
     * row, byte n, then each: the level to reach, the days, claimable, claimed, byte item count
     * and the items (bool, details, short count), or with none the leaf and silver.
     */
    private static void loginRewards(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11071);
        r.writeShort(0);
        r.writeInt(1);
        r.writeInt(DAYS_IN_A_ROW);
        r.writeByte(LOGIN_REWARDS.length);
        for (int[] reward : LOGIN_REWARDS) {
            boolean claimed = of(CLAIMED, s.character).contains(reward[0]);
            r.writeByte(1);
            r.writeInt(reward[0]);
            r.writeBoolean(!claimed && reward[0] <= DAYS_IN_A_ROW);
            r.writeBoolean(claimed);
            r.writeByte(reward[1] == 0 ? 0 : 1);
            if (reward[1] == 0) {
                r.writeInt(reward[3]);
                r.writeInt(reward[4]);
            } else {
                r.writeBoolean(true);
                Items.details(r, Items.CATALOGUE.get(reward[1]));
                r.writeShort(reward[2]);
            }
        }
        s.send(r);
    }

    /**
     * 11073 (int days): the reward of those days claimed. The reply (dispatchSubCommand 11313):
     * short status (negative: a text), int count, kind 1 and the items given (buildStatusText
     * entries), or kind 0, leaf and silver. Days not reached yet or claimed already are refused.
     */
    private static void claim(Session s, DataInputStream in) throws IOException {
        int days = in.readInt();
        int[] reward = null;
        for (int[] each : LOGIN_REWARDS) {
            reward = each[0] == days ? each : reward;
        }
        Reply r = new Reply(11073);
        String refused = reward == null ? "Phần thưởng không tồn tại!"
                : days > DAYS_IN_A_ROW ? "Chưa đủ số ngày đăng nhập liên tục!"
                : !of(CLAIMED, s.character).add(days) ? "Đã nhận phần thưởng này rồi!" : null;
        if (refused != null) {
            r.writeShort(-1);
            r.writeUTF(refused);
        } else {
            r.writeShort(0);
            r.writeInt(1);
            if (reward[1] == 0) {
                r.writeByte(0);
                r.writeInt(reward[3]);
                r.writeInt(reward[4]);
            } else {
                r.writeByte(1);
                r.writeByte(1);
                Items.gained(r, s.character, reward[1], reward[2]);
            }
        }
        s.send(r);
    }

    /**
     * The daily lucky-number draw "Thử vận may": one free try a day, then two for leaf (Lá); each
     * try draws a number, and the day's highest wins. The players' numbers of the day and the
     * past winners are seeded; the character's are kept here.
     */
    static final int FREE_TRIES = 1, MAX_TRIES = 3, TRY_LEAF = 10;
    private static final Map<Integer, int[]> DRAWS = new HashMap<>();   // number, tries
    private static final java.util.Random LUCK = new java.util.Random(7);
    private static final Object[][] WINNERS = {
        {World.SECOND_NAME, "Số lớn nhất hôm qua", 300, 0, "Bình Máu"},
        {World.OTHER_NAME, "Số may mắn hôm qua", 0, 100, "Hồng Bảo Thạch"},
    };

    private static synchronized int[] drawOf(int character) {
        return DRAWS.computeIfAbsent(character, k -> new int[2]);
    }

    /**
     * 11064 (byte tab, short page): TrialState.loadTrialState reads short status, int (positive:
     * data), the character's number, its tries, the paid try's leaf and silver, the free tries and
     * all tries, the lucky number, the tries of everyone, the three moneys, rarity 0 (drawn
     * today), no item, no second prize, the day's players (id, name, flags, state, wins), the
     * tries to the mystery prize (none), the hint.
     */
    private static void drawState(Session s, DataInputStream in) throws IOException {
        int[] mine = drawOf(s.character);
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(11064);
        r.writeShort(0);
        r.writeInt(1);
        r.writeInt(mine[0]);
        r.writeByte(mine[1]);
        r.writeInt(TRY_LEAF);
        r.writeInt(0);
        r.writeByte(FREE_TRIES);
        r.writeByte(MAX_TRIES);
        r.writeInt(777);
        r.writeInt(5 + mine[1]);
        for (int money : Mail.money(s.character)) {
            r.writeInt(money);
        }
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeBoolean(false);
        r.writeInt(mine[1] > 0 ? 2 : 1);
        r.writeInt(World.OTHER_ID);
        r.writeUTF(World.OTHER_NAME + " (888)");
        r.writeByte(0);
        r.writeByte(0);
        r.writeInt(1);
        if (mine[1] > 0) {
            r.writeInt(s.character);
            r.writeUTF((c == null ? "" : c.name) + " (" + mine[0] + ")");
            r.writeByte(0);
            r.writeByte(0);
            r.writeInt(0);
        }
        r.writeByte(0);
        r.writeUTF("Số may mắn hôm nay: 777");
        s.send(r);
    }

    /**
     * 11063 (byte kind: 1 free, 2 leaf, 3 silver): a try. The reply (W15 mode 36): short status
     * (negative: a text), int 1, the old and new number, the tries today, none to the mystery
     * prize, no prize. A try past the free ones takes TRY_LEAF of the character's Lá (Mail.money),
     * refused when he has less; the push 11037 takes it from the client's Lá (stat 12) too. Kind
     * -1 is the window's last row "Trở về" (TrialState): leaving, status 0 and int 0, which the
     * client reads as no result.
     */
    private static void draw(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        int[] mine = drawOf(s.character);
        int[] money = Mail.money(s.character);
        Reply r = new Reply(11063);
        if (kind == -1) {
            r.writeShort(0);
            r.writeInt(0);
            s.send(r);
            return;
        }
        boolean paid = mine[1] >= FREE_TRIES || kind != 1;
        String refused = mine[1] >= MAX_TRIES ? "Số lần thử của bạn hôm nay đã hết."
                : paid && (kind != 2 || money[1] < TRY_LEAF) ? "Lá không đủ!" : null;
        if (refused != null) {
            r.writeShort(-1);
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        int old;
        synchronized (Quests.class) {
            old = mine[0];
            mine[0] = 1 + LUCK.nextInt(999);
            mine[1]++;
            money[1] -= paid ? TRY_LEAF : 0;
        }
        if (paid) {
            Reply leaf = new Reply(11037);
            leaf.writeByte(1);
            leaf.writeShort(12);
            leaf.writeInt(-TRY_LEAF);
            s.send(leaf);
        }
        r.writeShort(0);
        r.writeInt(1);
        r.writeInt(old);
        r.writeInt(mine[0]);
        r.writeByte(mine[1]);
        r.writeByte(0);
        r.writeBoolean(false);
        s.send(r);
    }

    /**
     * 11065 (byte side, short page): the past winners, read by TrialState.fetchTrialData: short
     * status, int n, then each: the winner, the prize's name, the name, leaf, silver, the item's
     * name, quality and count.
     */
    private static void winners(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11065);
        r.writeShort(0);
        r.writeInt(WINNERS.length);
        for (Object[] w : WINNERS) {
            r.writeUTF((String) w[0]);
            r.writeUTF((String) w[1]);
            r.writeUTF((String) w[1]);
            r.writeInt((Integer) w[2]);
            r.writeInt((Integer) w[3]);
            r.writeUTF((String) w[4]);
            r.writeByte(0);
            r.writeByte(1);
        }
        s.send(r);
    }

    /**
     * The events of the quest book's tab 13: id, name, its line, text, locked (not open yet),
     * the gifts to choose from (code, count).
     */
    private static final Object[][] EVENTS = {
        {1, "Lễ hội mùa xuân", "Chọn một món quà", "Mừng xuân, mỗi người chọn một món quà.", 0,
                new int[] {Items.POTION, 5, Items.ORE, 10}},
        {2, "Thi đấu võ lâm", "Sắp mở", "Thi đấu võ lâm sắp mở, hãy chờ.", 1, new int[0]},
    };
    private static final Map<Integer, Set<Integer>> GIFTS_TAKEN = new HashMap<>();

    /**
     * 16004: byte n, then QuestInfo.read: int id, name, line, text, short locked, three bytes,
     * byte n gifts (byte choice, name), with gifts no second text, then int: 1 while a gift waits.
     */
    private static void events(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(16004);
        r.writeByte(EVENTS.length);
        for (Object[] e : EVENTS) {
            int[] gifts = (int[]) e[5];
            boolean taken = of(GIFTS_TAKEN, s.character).contains(e[0]);
            r.writeInt((Integer) e[0]);
            r.writeUTF((String) e[1]);
            r.writeUTF(taken ? "Đã nhận quà" : (String) e[2]);
            r.writeUTF((String) e[3]);
            r.writeShort((Integer) e[4]);
            r.writeByte(0);
            r.writeByte(0);
            r.writeByte(0);
            r.writeByte(taken ? 0 : gifts.length / 2);
            for (int k = 0; !taken && k < gifts.length; k += 2) {
                r.writeByte(k / 2 + 1);
                r.writeUTF(Items.CATALOGUE.get(gifts[k]).name + " x" + gifts[k + 1]);
            }
            if (!taken && gifts.length > 0) {
                r.writeBoolean(false);
            }
            r.writeInt(!taken && gifts.length > 0 ? 1 : 0);
        }
        s.send(r);
    }

    /**
     * 16007 (int event, byte choice): the gift chosen, put in the bag. The reply (a status reply,
     * then the text the caller shows); a second gift of one event is refused.
     */
    private static void eventGift(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        int choice = in.readByte();
        Object[] event = null;
        for (Object[] e : EVENTS) {
            event = (Integer) e[0] == id ? e : event;
        }
        int[] gifts = event == null ? new int[0] : (int[]) event[5];
        Reply r = new Reply(16007);
        if (choice < 1 || choice * 2 > gifts.length || !of(GIFTS_TAKEN, s.character).add(id)) {
            r.writeByte(-1);
            r.writeUTF("Đã nhận quà của sự kiện này rồi!");
        } else {
            int code = gifts[choice * 2 - 2], count = gifts[choice * 2 - 1];
            Items.give(s.character, code, count);
            r.writeByte(0);
            r.writeUTF("Nhận được " + Items.CATALOGUE.get(code).name + " x" + count + ", đã vào túi.");
        }
        s.send(r);
    }

    /**
     * The task board (the quest book's tab 17, kind 1): id, name, text, the quest handed in that
     * completes it (0: coming today does), the level it opens at, the gift (code, count).
     */
    private static final Object[][] TASKS = {
        {1, "Điểm danh", "Vào game hôm nay.", 0, 1, Items.POTION, 2},
        {2, "Giúp Trưởng Lão", "Trả nhiệm vụ Da thú cho Trưởng Lão.", HIDES, 1, Items.GEM, 1},
        {3, "Luyện công", "Đạt cấp 10 rồi trả nhiệm vụ Luyện công.", TRAINING, 10, Items.ORE, 5},
    };
    private static final Map<Integer, Set<Integer>> TASKS_TAKEN = new HashMap<>();

    /**
     * 11072 (byte kind): a status reply (byte 0), then Task.ofKind: byte n, each: id, name,
     * title, text, state (0 open, 1 locked, 2 its gift taken), icon, no map, the level it opens
     * at, the gifts ready (1 once its quest is handed in).
     */
    private static void board(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        Reply r = new Reply(11072);
        r.writeByte(0);
        r.writeByte(kind == 1 ? TASKS.length : 0);
        for (int k = 0; kind == 1 && k < TASKS.length; k++) {
            Object[] t = TASKS[k];
            int id = (Integer) t[0];
            boolean taken = of(TASKS_TAKEN, s.character).contains(id);
            boolean locked = (Integer) t[4] > 1;
            r.writeInt(id);
            r.writeUTF((String) t[1]);
            r.writeUTF((String) t[1]);
            r.writeUTF((String) t[2]);
            r.writeByte(taken ? 2 : locked ? 1 : 0);
            r.writeByte(k);
            r.writeInt(0);
            r.writeShort((Integer) t[4]);
            r.writeByte(!taken && !locked && ((Integer) t[3] == 0 || done(s.character, (Integer) t[3])) ? 1 : 0);
        }
        s.send(r);
    }

    /**
     * 11066 (int task, byte kind): its gift taken into the bag. The reply (a status reply): bool
     * given, the text Task.claim shows; a task not done yet is refused.
     */
    private static void boardReward(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        in.readByte();
        Object[] task = null;
        for (Object[] t : TASKS) {
            task = (Integer) t[0] == id ? t : task;
        }
        Reply r = new Reply(11066);
        r.writeByte(0);
        if (task == null || (Integer) task[4] > 1 || (Integer) task[3] != 0 && !done(s.character, (Integer) task[3])
                || !of(TASKS_TAKEN, s.character).add(id)) {
            r.writeBoolean(false);
            r.writeUTF("Chưa hoàn thành nhiệm vụ này!");
        } else {
            Items.give(s.character, (Integer) task[5], (Integer) task[6]);
            r.writeBoolean(true);
            r.writeUTF("Nhận được " + Items.CATALOGUE.get((Integer) task[5]).name + " x" + task[6] + ", đã vào túi.");
        }
        s.send(r);
    }
}
