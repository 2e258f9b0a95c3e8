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
 * stand-in keeps what each character took and handed in (sent on entering: held). The way to a
 * quest's goal and the help's place (10518); the challenge quest from level 30 (14531 to
 * 14534). Sứ Giả Sự Kiện: the offline quests (14512, 14513), the sign-up for the coming event
 * and its waiting place (12029, 12030), the VIP fair of the events (10524), and Hổ Vương
 * (Battles).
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
        GameServer.on(10518, Quests::way);
        GameServer.on(14534, Quests::challenge);
        GameServer.on(14531, Quests::takeChallenge);
        GameServer.on(14532, Quests::handInChallenge);
        GameServer.on(14533, Quests::giveUpChallenge);
        GameServer.on(14512, Quests::offlineList);
        GameServer.on(14513, Quests::goOffline);
        GameServer.on(12029, Quests::signUp);
        GameServer.on(12030, Quests::waitingPlace);
        GameServer.on(10524, Quests::enterEvent);
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, the fight the server runs (Quest2.runCallback: enterMap, 12503),
            // the services (handleMenuAction: 10006 the offline quests, and 11334 and 11335, which
            // it hands to handleCommand as ids 11201 to 11500), no skills
            World.objectHead(out, 0, ENVOY_ID, 0, 5, 8, "Sứ Giả Sự Kiện", "Sứ Giả Sự Kiện",
                    "Sự kiện sắp mở, báo danh ở đây. Bận thì nhận nhiệm vụ offline.", 3, 0, ENVOY_X, ENVOY_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeUTF("Khiêu chiến " + Battles.BOSS_NAME);
            out.writeShort(Battles.BOSS_GROUP);
            out.writeShort(0);
            out.writeByte(0);
            String[] names = {"Nhiệm vụ offline", "Báo danh sự kiện", "Xem vị trí chờ"};
            int[] ids = {10006, 11334, 11335};
            out.writeByte(names.length);
            for (int k = 0; k < names.length; k++) {
                out.writeUTF(names[k]);
                out.writeShort(ids[k]);
                out.writeShort(0);
                out.writeByte(0);
            }
            out.writeByte(0);
        });
    }

    static final int ENVOY_ID = 74, ENVOY_X = 14, ENVOY_Y = 2;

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
        return record(q, null);
    }

    /** The same, with a way (a row of WAYS: flag 0x100, the teleport map and cell) when given. */
    private static byte[] record(Object[] q, int[] way) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int id = (Integer) q[0];
        out.writeShort(id);
        out.writeUTF((String) q[1]);
        out.writeByte((Integer) q[4]);
        out.writeUTF((String) q[6]);
        out.writeUTF((String) q[5]);
        out.writeShort(way == null ? 0 : 0x100);
        out.writeShort((Integer) q[2]);
        out.writeByte((Integer) q[3]);
        out.writeShort(way == null ? 0 : way[0]);
        if (way != null) {
            out.writeByte(way[2]);
            out.writeByte(way[3]);
        }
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

    /** Block 8 of processPacket (World): the quests the character holds, each a Mission record. */
    static void held(DataOutputStream r, int character) throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(records);
        int n = 0;
        for (Object[] q : QUESTS) {
            if (of(TAKEN, character).contains(q[0])) {
                byte[] record = record(q);
                out.writeShort(record.length);
                out.write(record);
                n++;
            }
        }
        r.writeByte(n);
        r.write(records.toByteArray());
    }

    /**
     * Block 4 of processPacket (World): the quests the character handed in, one bit a quest id,
     * the lowest bit first (Mission.hasFlagBit; the elder's list leaves them out), as readBytes
     * reads it, a byte for each eight ids up to the last quest's.
     */
    static void flags(DataOutputStream r, int character) throws IOException {
        byte[] bits = new byte[(Integer) QUESTS[QUESTS.length - 1][0] / 8 + 1];
        for (int id : of(DONE, character)) {
            bits[id / 8] |= 1 << id % 8;
        }
        r.writeShort(bits.length);
        r.write(bits);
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
                : (Integer) q[4] > c.level() ? "Chưa đạt điều kiện nhận nhiệm vụ!"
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
     * reads: a mark (the client marks the quest it handed in done in its quest flags, so the
     * NPC's list it keeps no longer offers it), no costs, no coin gains, the exp report
     * (the quest's exp, added to the character, and the level it reaches), no pet, the stacks
     * taken (int, slot, negative count: the hides brought), the items given (buildStatusText
     * entries), no bonus level, no city.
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
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        int level, gained;
        synchronized (Quests.class) {
            of(TAKEN, s.character).remove(id);
            of(DONE, s.character).add(id);
            gained = c == null ? 0 : c.addExp((Integer) q[8]);
            level = gained > 0 ? c.level() : 0;
        }
        Pets.levelled(s, gained);
        r.writeByte(0);
        r.writeByte(0);
        r.writeBoolean(true);
        r.writeShort(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        Battles.expReport(r, (Integer) q[8], level);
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
     * the gifts to choose from (code, count), and what its row runs (QuestInfo.reward): a locked
     * one the function of its "Vào bản đồ sự kiện" (11334, the sign-up), an open one without gifts
     * its place, entered with "Vào" (10524; both behind the client's VIP check).
     */
    private static final Object[][] EVENTS = {
        {1, "Lễ hội mùa xuân", "Chọn một món quà", "Mừng xuân, mỗi người chọn một món quà.", 0,
                new int[] {Items.POTION, 5, Items.ORE, 10}, 0},
        {2, "Thi đấu võ lâm", "Sắp mở", "Thi đấu võ lâm sắp mở, hãy báo danh.", 1, new int[0], 11334},
        {3, "Hội chợ VIP", "Cổng đông", "Hội chợ đêm ở cổng đông, chỉ thành viên VIP được vào.", 0,
                new int[0], 1},
    };
    /** The VIP fair's place: the town's east gate. */
    static final int FAIR_X = 18, FAIR_Y = 8;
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
            r.writeInt(gifts.length == 0 ? (Integer) e[6] : taken ? 0 : 1);
        }
        s.send(r);
    }

    /**
     * 16007 (int event, byte choice): the gift chosen, put in the bag and pushed (15513, as
     * Misc.levelled). The reply (a status reply, then the text the caller shows); a second gift
     * of one event is refused.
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
            Items.pushGained(s, s.character, code, count);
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
            boolean locked = (Integer) t[4] > Characters.levelOf(s.character);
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
     * 11066 (int task, byte kind): its gift taken into the bag and pushed (15513). The reply (a
     * status reply): bool given, the text Task.claim shows; a task not done yet is refused.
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
        if (task == null || (Integer) task[4] > Characters.levelOf(s.character)
                || (Integer) task[3] != 0 && !done(s.character, (Integer) task[3])
                || !of(TASKS_TAKEN, s.character).add(id)) {
            r.writeBoolean(false);
            r.writeUTF("Chưa hoàn thành nhiệm vụ này!");
        } else {
            Items.pushGained(s, s.character, (Integer) task[5], (Integer) task[6]);
            r.writeBoolean(true);
            r.writeUTF("Nhận được " + Items.CATALOGUE.get((Integer) task[5]).name + " x" + task[6] + ", đã vào túi.");
        }
        s.send(r);
    }

    /**
     * The way on a map to the map a quest is handed in on (World's NPCs): the map the player
     * stands on, the quest's map, the cell: on the quest's map its NPC's (Trưởng Lão in the town,
     * Xa Phu in the village), else that of Xa Phu, whose ride goes there.
     */
    private static final int[][] WAYS = {
        {World.TOWN.id, World.TOWN.id, 7, 6}, {World.TOWN.id, World.VILLAGE.id, 12, 9},
        {World.VILLAGE.id, World.VILLAGE.id, 2, 4}, {World.VILLAGE.id, World.TOWN.id, 2, 4},
    };

    /**
     * 10518, one type with two bodies told apart by the first byte. Byte 2 (Mission.handleAction
     * 11024, "Dò đường" on a quest, short quest): the way to the quest's goal. The reply (a status
     * reply) is read by Player4.applyQuestData: byte n, each a Mission record (readBytes), here
     * the quest held again with the way on the map the player stands on (flag 0x100, the
     * teleport map and cell, a row of WAYS); then the client closes its windows and draws the
     * way's marks (Mission.triggerEvents). A quest not held is refused.
     * Byte 1 (HelpMenu.applyPosition, the help's place: short map, byte): the reply is the
     * player's block (Player4.applyPacket, Items.status) whose text, shown on the screen, names
     * the map and its entry cell; a map the stand-in does not know is refused.
     */
    private static void way(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        int id = in.readShort();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Object[] q = kind == 2 ? quest(id) : null;
        World.Place to = id == World.TOWN.id ? World.TOWN : id == World.VILLAGE.id ? World.VILLAGE : null;
        Reply r = new Reply(10518);
        if (c == null || kind == 2 && (q == null || !of(TAKEN, s.character).contains(id)) || kind == 1 && to == null) {
            r.writeByte(-1);
            r.writeUTF(kind == 2 ? "Chưa nhận nhiệm vụ này!" : "Không tìm thấy nơi này!");
        } else if (kind == 2) {
            int[] way = null;
            for (int[] w : WAYS) {
                way = w[0] == World.place(s).id && w[1] == (Integer) q[2] ? w : way;
            }
            byte[] record = record(q, way);
            r.writeByte(0);
            r.writeByte(1);
            r.writeShort(record.length);
            r.write(record);
        } else {
            r.writeByte(0);
            Items.status(r, to.name + " (" + to.x + ", " + to.y + ")", c);
        }
        s.send(r);
    }

    /**
     * The challenge quest (nhiệm vụ khiêu chiến), from level 30: kill wolves (one fight with the
     * pack fells CHALLENGE_GOAL of them), hand it in for exp and Bạc; CHALLENGES_A_DAY a day.
     * Giving up rests it REST_MINUTES; a reset (taking it again at once) costs RESET_LEAF Lá.
     */
    static final int CHALLENGE_LEVEL = 30, CHALLENGE_GOAL = 2, CHALLENGES_A_DAY = 3, REST_MINUTES = 15;
    static final int RESET_LEAF = 5, CHALLENGE_EXP = 30, CHALLENGE_SILVER = 100;

    /** Quest.state: 0 held, 1 its goal met, 2 resting, 3 to take, 4 all of the day's handed in. */
    private static final class Challenge {
        int state = 3, kills, handedIn;
        long restUntil;
    }

    private static final Map<Integer, Challenge> CHALLENGES = new HashMap<>();

    /** The character's challenge, its state brought up to now (the rest over, the goal met). */
    private static synchronized Challenge challengeOf(int character) {
        Challenge ch = CHALLENGES.computeIfAbsent(character, k -> new Challenge());
        if (ch.state == 2 && System.currentTimeMillis() >= ch.restUntil) {
            ch.state = 3;
        }
        if (ch.state == 0 && ch.kills >= CHALLENGE_GOAL) {
            ch.state = 1;
        }
        return ch;
    }

    /** The wolves felled in a fight won (Battles): they count for a challenge held. */
    static synchronized void wolvesFelled(int character, int count) {
        Challenge ch = challengeOf(character);
        if (ch.state == 0) {
            ch.kills += count;
        }
    }

    /**
     * Quest.readFields: the state; resting, the milliseconds left; held or met, the briefing,
     * mode 0 (Tiêu diệt), the target, the goal, then the wolves felled (Quest.formatSummary prints
     * the second over the first, as copies A and C name them: maxCount, count), exp, Lá and Bạc,
     * no items.
     */
    private static void challengeBody(Reply r, Challenge ch) throws IOException {
        r.writeByte(ch.state);
        if (ch.state == 2) {
            r.writeLong(Math.max(0, ch.restUntil - System.currentTimeMillis()));
        } else if (ch.state < 2) {
            r.writeUTF("Bầy sói ngoài thành hại dân, hãy đi diệt chúng.");
            r.writeByte(0);
            r.writeUTF("Sói");
            r.writeShort(CHALLENGE_GOAL);
            r.writeShort(Math.min(ch.kills, CHALLENGE_GOAL));
            r.writeInt(CHALLENGE_EXP);
            r.writeInt(0);
            r.writeInt(CHALLENGE_SILVER);
            r.writeByte(0);
        }
    }

    /**
     * 14534 (Quest.current, the quest book's tab 12 from level 30; a generic reply): the body,
     * then the reset's currency (12, Lá) and cost, the day's handed in and the day's number.
     */
    private static void challenge(Session s, DataInputStream in) throws IOException {
        Challenge ch = challengeOf(s.character);
        Reply r = new Reply(14534);
        challengeBody(r, ch);
        r.writeInt(12);
        r.writeInt(RESET_LEAF);
        r.writeByte(ch.handedIn);
        r.writeByte(CHALLENGES_A_DAY);
        s.send(r);
    }

    /**
     * 14531 (bool reset): take the challenge ("Nhận", state 3), or a new one at once for RESET_LEAF
     * Lá ("Làm mới"/"Cài lại nhiệm vụ": held, met or resting; the client checked the Lá, the push
     * 11037 takes it from its stat 12). The reply (a status reply): KNB and Lá left, then the body.
     * Below level 30, all of the day's handed in, or too few Lá: refused with the text.
     */
    private static void takeChallenge(Session s, DataInputStream in) throws IOException {
        boolean reset = in.readBoolean();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Challenge ch = challengeOf(s.character);
        int[] money = Mail.money(s.character);
        Reply r = new Reply(14531);
        String refused = c == null || c.level() < CHALLENGE_LEVEL ? "Cấp " + CHALLENGE_LEVEL + " trở lên mới có thể nhận nhiệm vụ khiêu chiến!"
                : ch.state == 4 ? "Hôm nay đã làm hết nhiệm vụ khiêu chiến!"
                : !reset && ch.state != 3 ? "Chưa thể nhận nhiệm vụ khiêu chiến mới!"
                : reset && money[1] < RESET_LEAF ? "Lá không đủ!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        synchronized (Quests.class) {
            money[1] -= reset ? RESET_LEAF : 0;
            ch.state = 0;
            ch.kills = 0;
        }
        if (reset) {
            Reply leaf = new Reply(11037);
            leaf.writeByte(1);
            leaf.writeShort(12);
            leaf.writeInt(-RESET_LEAF);
            s.send(leaf);
        }
        r.writeByte(0);
        r.writeInt(money[0]);
        r.writeInt(money[1]);
        challengeBody(r, ch);
        s.send(r);
    }

    /**
     * 14532: the challenge handed in (its goal met). The reply (a status reply): the reward block
     * of PacketFactory.parseStatusText, as a quest's (handIn) and a fight's (Battles.reward): the
     * Bạc, the exp with the levels it gives; the next challenge can be taken, or none is left
     * today.
     */
    private static void handInChallenge(Session s, DataInputStream in) throws IOException {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Challenge ch = challengeOf(s.character);
        Reply r = new Reply(14532);
        if (c == null || ch.state != 1) {
            r.writeByte(-1);
            r.writeUTF("Chưa hoàn thành nhiệm vụ khiêu chiến!");
            s.send(r);
            return;
        }
        int gained;
        synchronized (Quests.class) {
            ch.handedIn++;
            ch.state = ch.handedIn >= CHALLENGES_A_DAY ? 4 : 3;
            gained = c.addExp(CHALLENGE_EXP);
            Items.pay(c.id, -CHALLENGE_SILVER);
        }
        Pets.levelled(s, gained);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeShort(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(CHALLENGE_SILVER);
        Battles.expReport(r, CHALLENGE_EXP, gained > 0 ? c.level() : 0);
        r.writeBoolean(false);
        r.writeByte(0);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeBoolean(false);
        s.send(r);
        Misc.levelled(s);
    }

    /** 14533: the challenge held given up; it rests REST_MINUTES. The reply: status 0 only. */
    private static void giveUpChallenge(Session s, DataInputStream in) throws IOException {
        Challenge ch = challengeOf(s.character);
        Reply r = new Reply(14533);
        if (ch.state > 1) {
            r.writeByte(-1);
            r.writeUTF("Chưa nhận nhiệm vụ khiêu chiến!");
        } else {
            synchronized (Quests.class) {
                ch.state = 2;
                ch.restUntil = System.currentTimeMillis() + REST_MINUTES * 60000L;
            }
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * The offline quests of Sứ Giả Sự Kiện (function 10006): id, title, briefing, minutes, the
     * least level. Each is taken once; the character goes offline doing it.
     */
    private static final Object[][] OFFLINE = {
        {101, "Tuần tra Phong Vân Trấn", "Đi tuần quanh trấn, giữ yên cho dân.", 30, 1},
        {102, "Đốn củi Thanh Thủy Thôn", "Đốn củi giúp dân làng qua mùa đông.", 60, 5},
    };
    private static final Map<Integer, Set<Integer>> OFFLINE_TAKEN = new HashMap<>();

    private static boolean offered(Object[] q, Characters.Character c) {
        return c != null && c.level() >= (Integer) q[4] && !of(OFFLINE_TAKEN, c.id).contains(q[0]);
    }

    /**
     * 14512 (Mission.showOfflineList, a generic reply): byte n (none: the client says there is
     * nothing to take), each the id, title, briefing and minutes, those at the character's level
     * not taken yet.
     */
    private static void offlineList(Session s, DataInputStream in) throws IOException {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(14512);
        int n = 0;
        for (Object[] q : OFFLINE) {
            n += offered(q, c) ? 1 : 0;
        }
        r.writeByte(n);
        for (Object[] q : OFFLINE) {
            if (offered(q, c)) {
                r.writeShort((Integer) q[0]);
                r.writeUTF((String) q[1]);
                r.writeUTF((String) q[2]);
                r.writeShort((Integer) q[3]);
            }
        }
        s.send(r);
    }

    /**
     * 14513 (short quest): taken; the character goes offline doing it, back to the character
     * list: over the tunnel the client goes there itself (Mission.handleAction 11094), on the
     * socket the stand-in sends it there. The reply: status 0, or -1 and the text for a quest not
     * offered.
     */
    private static void goOffline(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Object[] quest = null;
        for (Object[] q : OFFLINE) {
            quest = (Integer) q[0] == id && offered(q, c) ? q : quest;
        }
        Reply r = new Reply(14513);
        if (quest == null) {
            r.writeByte(-1);
            r.writeUTF("Không thể nhận nhiệm vụ offline này!");
        } else {
            of(OFFLINE_TAKEN, s.character).add(id);
            r.writeByte(0);
        }
        s.send(r);
        if (quest != null && !s.isTunnel()) {
            // on the socket the stand-in ends the stay as World's leave (type 3, byte 1) does:
            // pushed, the client goes back to the character list (ActionDispatcher2.handleAction)
            s.character = 0;
            Reply leave = new Reply(3);
            leave.writeByte(1);
            leave.writeByte(0);
            s.send(leave);
        }
    }

    /**
     * The sign-up for the coming event (Thi đấu võ lâm, locked in the events), from level
     * SIGN_UP_LEVEL: a gift at the sign-up, and one at the waiting place (true once taken).
     */
    static final int SIGN_UP_LEVEL = 3;
    private static final Map<Integer, Boolean> SIGNED_UP = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * 12029 (command 11334, "Báo danh sự kiện"): the reply (a status reply) is read by
     * buildStatusText and shown: the items given (Items.gained), the sign-up's Bình Máu. Below
     * the level, or signed up already: refused with the text.
     */
    private static void signUp(Session s, DataInputStream in) throws IOException {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(12029);
        String refused = c == null || c.level() < SIGN_UP_LEVEL ? "Cấp " + SIGN_UP_LEVEL + " trở lên mới có thể báo danh!"
                : SIGNED_UP.putIfAbsent(c.id, false) != null ? "Mi đã báo danh rồi!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
        } else {
            r.writeByte(0);
            r.writeByte(1);
            Items.gained(r, c.id, Items.POTION, 2);
        }
        s.send(r);
    }

    /**
     * 12030 (command 11335, "Xem vị trí chờ", int 0): the waiting place of one signed up, read as
     * 12029's: the Rương Gỗ it gives, once; not signed up, or taken already: refused.
     */
    private static void waitingPlace(Session s, DataInputStream in) throws IOException {
        in.readInt();
        Reply r = new Reply(12030);
        Boolean taken = SIGNED_UP.get(s.character);
        if (taken == null || taken) {
            r.writeByte(-1);
            r.writeUTF(taken == null ? "Mi chưa báo danh sự kiện!" : "Đã nhận quà ở vị trí chờ rồi!");
        } else {
            SIGNED_UP.put(s.character, true);
            r.writeByte(0);
            r.writeByte(1);
            Items.gained(r, s.character, Items.CHEST, 1);
        }
        s.send(r);
    }

    /**
     * 10524 (int event, int 64; the events' "Vào" on an open event without gifts): its place
     * entered. The reply (a status reply), then the head of PacketFactory.processPacket: the map,
     * the cell, no blocks (the fair is on the town's map, so nothing is loaded again). Only with a
     * VIP card of time left in worn slot 17 (the client checks it first), in the town.
     */
    private static void enterEvent(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        in.readInt();
        Items.Item card = Items.bag(s.character)[17];
        Reply r = new Reply(10524);
        String refused = id != 3 ? "Sự kiện chưa mở!"
                : card == null || card.minutes <= 0 ? "Chỉ thành viên VIP mới được vào!"
                : World.place(s) != World.TOWN ? "Hãy về " + World.TOWN.name + " rồi vào!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
        } else {
            s.x = FAIR_X;
            s.y = FAIR_Y;
            r.writeByte(0);
            r.writeInt(World.TOWN.id);
            r.writeByte(FAIR_X);
            r.writeByte(FAIR_Y);
            r.writeInt(0);
        }
        s.send(r);
    }
}
