package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The escort board (Battle, window 90; Guild, window 111 for a player in a team). The escort
 * master Tiêu Đầu stands in the town; talking to him (the NPC's tasks, 14501, answered by
 * Quests) brings his offer, a 10508 push of type 5 "Nhiệm vụ áp tiêu" (the timed window 14 in
 * mode 3), sent with the client's next ping (10505). Accepted (10508, byte 1, through Social.answer), the board is pushed (14508): a road
 * of 4 by 4 cells from the top left to the bottom right. Each step goes to a cell beside the
 * unit (14510); the board's poll (14511) reports the cell reached and, on the last cell, the end
 * of the task with its reward in Bạc and the deposit paid back. Giving up (14509) keeps the
 * deposit taken at the start.
 */
final class Escorts {

    static final int MASTER_ID = 68, MASTER_X = 3, MASTER_Y = 6;
    /** The raider Tiêu Tặc, in the south of the town: his offer pushes a raider's board (action 2) on a team's cart. */
    static final int RAIDER_ID = 73, RAIDER_X = 8, RAIDER_Y = 13;
    /** The cell of the road where bandits stop the cart (a choice, 14514), and the toll. */
    static final int PASS_ROW = 2, PASS_COL = 3, TOLL = 50;
    static final int SIZE = 4, REWARD = 500, DEPOSIT = 100, EXP = 30, TIMES = 3, OFFER_TIME = 60000,
            MOVE_TIME = 60000;
    /** Tile codes of the road (frames of /common/5.fr); the client marks the first and last cells. */
    static final int ROAD = 1;
    private static int lastOffer = 700000;

    /** A player's escort: the cell his cart stands on, the board's mode, the tasks left today. */
    static final class Escort {
        int row, col, mode, toll;
        boolean running, raid, stopped;
        int left = TIMES;
    }

    private static final Map<Integer, Session> OFFERS = new HashMap<>();
    private static final Map<Session, Reply> WAITING = new HashMap<>();
    private static final Map<Session, Escort> ESCORTS = new HashMap<>();
    private static final Map<Integer, Integer> OFFERED_BY = new HashMap<>();

    static void register() {
        // flag 16: his tasks are asked at every talk (Quest2), so that each talk brings the offer
        World.OBJECTS_ON_MAP.add(out -> World.objectHead(out, 0, MASTER_ID, 0, 0, 8, "Tiêu Đầu", "Tiêu Đầu",
                "Tiêu cục cần người áp tiêu, đường xa lắm cướp.", 3 | 16, 0, MASTER_X, MASTER_Y, 0, 0));
        World.OBJECTS_ON_MAP.add(out -> World.objectHead(out, 0, RAIDER_ID, 0, 0, 9, "Tiêu Tặc", "Tiêu Tặc",
                "Xe tiêu qua đây, ta đi cướp.", 3 | 16, 0, RAIDER_X, RAIDER_Y, 0, 0));
        GameServer.on(14510, Escorts::move);
        GameServer.on(14511, Escorts::poll);
        GameServer.on(14509, Escorts::giveUp);
        GameServer.on(14514, Escorts::choose);
        GameServer.on(14517, Escorts::watch);
    }

    /**
     * The player talked to the escort master: his offer, the 10508 push the client reads as int
     * id, byte type 5 (no notification, window 14 in mode 3), int the group (the master), the
     * text, the two choices, int the time it stands in ms. It waits for the next ping: the client
     * handles the pushes that came with the talk's reply before it builds the talk's window
     * (Quest2.tryInteract), which would cover the offer.
     */
    static void talked(Session s, int npc) throws IOException {
        Escort e = ESCORTS.get(s);
        if (npc != MASTER_ID && npc != RAIDER_ID || e != null && (e.running || e.left <= 0)) {
            return;
        }
        int id;
        synchronized (Escorts.class) {
            id = ++lastOffer;
            OFFERS.put(id, s);
            OFFERED_BY.put(id, npc);
        }
        Reply r = new Reply(10508);
        r.writeInt(id);
        r.writeByte(5);
        r.writeInt(npc);
        r.writeUTF(npc == RAIDER_ID ? "Một đội áp tiêu đang trên đường, chặn cướp xe tiêu không?"
                : "Đưa xe tiêu tới cuối đường, thưởng " + REWARD + " Bạc, tiền cọc " + DEPOSIT + " Bạc. Nhận không?");
        r.writeUTF("Nhận");
        r.writeUTF("Từ chối");
        r.writeInt(OFFER_TIME);
        synchronized (Escorts.class) {
            WAITING.put(s, r);
        }
    }

    /**
     * The ping (World.ping), by which the client's game loop fetches what the server holds for
     * it (PacketFactory.poll): the offer of the last talk, now on top of the talk's window.
     */
    static void offer(Session s) {
        Reply r;
        synchronized (Escorts.class) {
            r = WAITING.remove(s);
        }
        if (r != null) {
            s.send(r);
        }
    }

    /**
     * An answer (10508: int id, byte 1 accept / 2 decline) to an offer of the master; false for
     * the other invitations. Accepted, the deposit is taken (short of it, the notice 10509 of type
     * 3, an error window, says so) and the board is pushed (14508): the player's KNB, Lá and Bạc,
     * the board mode (0 the team board Battle, window 90; 1 the group board Guild, window 111,
     * for a player in a team), then Battle.read: rows, cols, the wait and the move time in ms,
     * the mask of cells seen, the map, the unit's row and column, the tile codes, action 1 (the
     * escorting side: no opponent) and no entries.
     */
    static boolean answer(Session s, int id, byte yes) throws IOException {
        boolean raid;
        synchronized (Escorts.class) {
            if (OFFERS.remove(id) == null) {
                return false;
            }
            raid = OFFERED_BY.remove(id) == RAIDER_ID;
        }
        if (yes != 1) {
            return true;
        }
        if (!raid && !Items.pay(s.character, DEPOSIT)) {
            Reply r = new Reply(10509);
            r.writeByte(3);
            r.writeUTF("Mi không đủ " + DEPOSIT + " Bạc tiền cọc!");
            s.send(r);
            return true;
        }
        Escort e = ESCORTS.computeIfAbsent(s, k -> new Escort());
        e.row = e.col = raid ? SIZE - 1 : 0;
        e.running = true;
        e.raid = raid;
        e.toll = 0;
        e.mode = Social.inTeam(s.character) && !raid ? 1 : 0;
        Reply r = new Reply(14508);
        for (int money : Mail.money(s.character)) {
            r.writeInt(money);
        }
        r.writeByte(e.mode);
        r.writeByte(SIZE);
        r.writeByte(SIZE);
        r.writeInt(0);
        r.writeInt(MOVE_TIME);
        r.writeInt(1);
        r.writeShort(World.place(s).id);
        r.writeByte(raid ? 0 : e.row);   // the cart's cell (a raid: the team's cart, at the start)
        r.writeByte(raid ? 0 : e.col);
        for (int i = 0; i < SIZE * SIZE; i++) {
            r.writeByte(ROAD);
        }
        if (raid) {
            // action 2, the raiding side (Battle.read): the cart's team look (Sprite.createUnit:
            // code, variant, attributes; a class-1 fighter), the raider's turn (2) and his cell,
            // the end of the road; the board draws the raider with the player's own look
            r.writeByte(2);
            r.writeInt(1 << 3);
            r.writeInt(0);
            r.writeInt(0);
            r.writeByte(2);
            r.writeByte(e.row);
            r.writeByte(e.col);
        } else {
            r.writeByte(1);
            r.writeByte(0);
        }
        s.send(r);
        return true;
    }

    /**
     * A step (14510: byte row, byte col). The reply (rewound by the client): byte 0, no choice on
     * the cell; a step off the road or not beside the cart, -1 and the text. The bandits' pass
     * stops the cart before it: the count of choices, the title, each choice (short id, name), the
     * wait and the move time (Battle.handleCommand 9002: window 15 mode 10, then 14514).
     */
    private static void move(Session s, DataInputStream in) throws IOException {
        int row = in.readByte(), col = in.readByte();
        Escort e = ESCORTS.get(s);
        Reply r = new Reply(14510);
        String refused = e == null || !e.running ? "Mi không có nhiệm vụ áp tiêu!"
                : row < 0 || col < 0 || row >= SIZE || col >= SIZE || Math.abs(row - e.row) + Math.abs(col - e.col) != 1
                ? "Không thể di chuyển tới ô này!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
        } else if (!e.raid && row == PASS_ROW && col == PASS_COL) {
            e.stopped = true;
            r.writeByte(2);
            r.writeUTF("Sơn tặc chặn đường");
            r.writeShort(1);
            r.writeUTF("Nộp " + TOLL + " Bạc mãi lộ (trừ vào thưởng)");
            r.writeShort(2);
            r.writeUTF("Quay về đầu đường");
            r.writeInt(0);
            r.writeInt(MOVE_TIME);
        } else {
            e.row = row;
            e.col = col;
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * The board's poll (14511: short map), read by Battle.handleBattleResult: no task, type -1
     * and the text; on the last cell, type 1 (the end): no statuses, success and the reward
     * block (parseStatusText: the Bạc, the exp, no items), the tasks left today and the scene the
     * player stands in (processPacket with no blocks); else type 0, no statuses, the board's kind
     * (0 Battle, 1 Guild) and the move report: the cell, the wait and the move time, the map, no
     * opponent.
     */
    private static void poll(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Escort e = ESCORTS.get(s);
        Reply r = new Reply(14511);
        if (e == null || !e.running) {
            r.writeByte(-1);
            r.writeUTF("Nhiệm vụ áp tiêu đã kết thúc!");
            s.send(r);
            return;
        }
        if (!e.raid && e.row == SIZE - 1 && e.col == SIZE - 1) {
            e.running = false;
            e.left--;
            Items.pay(s.character, -REWARD - DEPOSIT + e.toll);
            r.writeByte(1);
            r.writeByte(0);
            r.writeBoolean(true);
            r.writeBoolean(false);
            r.writeShort(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(REWARD + DEPOSIT - e.toll);
            r.writeInt(EXP);
            r.writeByte(0);
            r.writeInt(0);
            r.writeByte(0);
            r.writeBoolean(false);
            r.writeByte(0);
            r.writeByte(0);
            r.writeBoolean(false);
            r.writeBoolean(false);
            r.writeByte(e.left);
            scene(r, s);
            s.send(r);
            return;
        }
        r.writeByte(0);
        r.writeByte(0);
        r.writeByte(e.mode);
        r.writeByte(e.raid ? 0 : e.row);
        r.writeByte(e.raid ? 0 : e.col);
        r.writeInt(0);
        r.writeInt(MOVE_TIME);
        r.writeShort(World.place(s).id);
        r.writeBoolean(e.raid);          // a raider's board: his turn (2), his cell, a status
        if (e.raid) {
            r.writeByte(2);
            r.writeByte(e.row);
            r.writeByte(e.col);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * A choice on the bandits' pass (14514: short id; Battle.select): status 0 and no map (the
     * board polls at once). With the toll (taken from the reward at the end) the cart goes on to
     * the pass; turned back, it stands at the start of the road again.
     */
    private static void choose(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        Escort e = ESCORTS.get(s);
        Reply r = new Reply(14514);
        if (e == null || !e.running || !e.stopped || id != 1 && id != 2) {
            r.writeByte(-1);
            r.writeUTF("Mi không có nhiệm vụ áp tiêu!");
        } else {
            e.toll += id == 1 ? TOLL : 0;
            e.stopped = false;
            e.row = id == 1 ? PASS_ROW : 0;
            e.col = id == 1 ? PASS_COL : 0;
            r.writeByte(0);
            r.writeShort(0);
        }
        s.send(r);
    }

    /**
     * "Quan sát" on a raider's board (14517; Battle.openObservation): the team escorting the cart
     * (Arenas' first team on the road). The reply (rewound by the client): a count, each member as
     * Player2.parseMember reads it: id, name, level, class, side, rank, score, power, no expiry
     * (online), no stats; window 93 "Đội áp tiêu". No raid: -1 and the text.
     */
    private static void watch(Session s, DataInputStream in) throws IOException {
        Escort e = ESCORTS.get(s);
        Reply r = new Reply(14517);
        if (e == null || !e.running || !e.raid) {
            r.writeByte(-1);
            r.writeUTF("Đội ngũ nhiệm vụ không có dữ liệu!");
            s.send(r);
            return;
        }
        Object[] team = Arenas.ESCORTS[0];
        Object[][] members = (Object[][]) team[4];
        r.writeByte(members.length);
        for (int i = 0; i < members.length; i++) {
            r.writeInt((Integer) team[0] + i * 100);
            r.writeUTF((String) members[i][0]);
            r.writeByte((Integer) members[i][1]);
            r.writeByte((Integer) members[i][2]);
            r.writeByte(0);
            r.writeByte(0);
            r.writeInt(0);
            r.writeShort(0);
            r.writeBoolean(true);
            r.writeByte(0);
        }
        s.send(r);
    }

    /** Giving up (14509): status 0 and the scene (the deposit is not paid back). */
    private static void giveUp(Session s, DataInputStream in) throws IOException {
        Escort e = ESCORTS.get(s);
        Reply r = new Reply(14509);
        if (e == null || !e.running) {
            r.writeByte(-1);
            r.writeUTF("Mi không có nhiệm vụ áp tiêu!");
            s.send(r);
            return;
        }
        e.running = false;
        r.writeByte(0);
        scene(r, s);
        s.send(r);
    }

    /** PacketFactory.processPacket with no blocks: the scene's id, the player's cell, no flags. */
    private static void scene(Reply r, Session s) throws IOException {
        r.writeInt(World.place(s).id);
        r.writeByte(s.x);
        r.writeByte(s.y);
        r.writeInt(0);
    }
}
