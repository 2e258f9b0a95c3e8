package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The nation job: creating a nation (15001), its info and buildings (15002), the list of nations
 * (15004), asking to join (15011, answered yes by the seeded king with the push 15035) and
 * leaving (15015), the proclamation (15034), the members (15016), the requests to join (15012)
 * and their answers (15013), appointing (15018), handing over the throne (15019) and expelling
 * (15077), upgrading a building (15020), donating to the treasury (15023), the nations at war
 * with one's own (15076) and declaring war (15047), the city war sign-up (14550, 14549); the
 * alliances of nations (thế lực: 15064 the player's, 15063 the others, 15062 creating one, 15065
 * asking to join, 15067 answering a nation that asks, 15069 leaving); the caravans are Arenas'
 * (the escorts).
 *
 * Seed: a second nation, NamViệt, with its king and two members, and a character without a
 * nation (the world's other player) who asks to join each nation a player creates; NamViệt leads
 * the alliance BáchViệt, and a third nation, ChămPa, without an alliance, asks to join each
 * alliance a player's nation creates. Each reply is written in the order the client's reader
 * reads it.
 */
final class Nations {

    /** A member of a nation, or one asking to join, as Nation.readMembers reads him. */
    static final class Member {
        final int id;
        final String name;
        final int level, tier, side;
        int grade;
        /** His merit (Độ cống hiến), which donations to the nation raise and its storage spends. */
        int goods;
        /** A seeded character who is in the game (a player is when his session is). */
        boolean awake;

        Member(int id, String name, int level, int tier, int side, int grade) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.tier = tier;
            this.side = side;
            this.grade = grade;
        }
    }

    /** A nation: its members, requests to join, buildings (levels by type) and treasury. */
    static final class Nation {
        final int id;
        String name;
        String notice = "";
        final List<Member> members = new ArrayList<>();
        final List<Member> requests = new ArrayList<>();
        final int[] levels = {0, 1, 1, 0, 0, 0, 0};
        int gold = 3000, copper = 2000, wood = 2000, stone = 2000, iron = 1000, land = 100;
        int queue;
        /** The nations at war with this one, and whether each war is a drill. */
        final Map<Integer, Boolean> wars = new HashMap<>();
        boolean cityWar;
        /** The king's page: the tax rate, the entry fee (KNB, Bạc), open to allies, activated. */
        int tax = 10, gems, bond;
        boolean allied, activated = true;
        /** The decrees (Chỉ Lệnh Thư) left, what they added, when each kind (1-10) is usable again. */
        int decrees = 20, prosperity, population, military, boost;
        final long[] recovering = new long[11];
        /** The missions published (quest ids), and the members each one is delegated to. */
        final List<Integer> orders = new ArrayList<>();
        final Map<Integer, List<Integer>> delegates = new HashMap<>();
        /** The nation's seat, the map one enters its land on (15009). */
        World.Place seat;

        Nation(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The grades of GameData.rankNames this job gives: king, chancellor, commoner. */
    static final int KING = 1, CHANCELLOR = 2, COMMONER = 7;
    static final int MAX_LEVEL = 10;
    /** The prosperity a nation's next level needs (every nation here is at level 0, Cấp 1). */
    static final int LEVEL_PROSPERITY = 3000;
    /** What activating a nation costs, in KNB (the levelCaps of World.enter's reply). */
    static final int ACTIVATION = 10;
    static final int DAY_MINUTES = 1440;
    /** The points of the missions a nation may publish. */
    static final int MISSION_POINTS = 3;
    /**
     * The nation's missions, each in the list of a building (its minister): the building, the
     * quest (Quests'; the client takes its title from the elder's tasks, Mission.get), its
     * points, and how many members it may be delegated to.
     */
    static final int[][] MISSIONS = {{1, Quests.VISIT, 1, 2}, {1, Quests.HIDES, 2, 2}, {2, Quests.TRAINING, 2, 1}};
    /**
     * Decree 3's exchanges (15038), in the tables of the tabs wood, stone, iron: the id, the
     * resource given (1000 wood, 1001 stone, 1002 iron) and how much, the one got and how much.
     */
    static final int[][][] EXCHANGES = {
        {{1, 1000, 100, 1001, 80}, {2, 1000, 100, 1002, 50}},
        {{3, 1001, 100, 1000, 80}, {4, 1001, 100, 1002, 50}},
        {{5, 1002, 100, 1000, 150}, {6, 1002, 100, 1001, 150}},
    };
    /** The characters signed up for the cross-server event (13544) and its nations' event (13546). */
    private static final List<Integer> SIGNED = new ArrayList<>(), NATION_SIGNED = new ArrayList<>();
    /** The nation envoy in the town: today's missions (10003) and the cross-server sign-ups. */
    static final int ENVOY_ID = 69, ENVOY_X = 5, ENVOY_Y = 9;

    /** An alliance of nations: its members, the leader first, and the nations asking to join. */
    static final class Alliance {
        final int id;
        final String name;
        final List<Nation> members = new ArrayList<>();
        final List<Nation> requests = new ArrayList<>();

        Alliance(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final List<Nation> NATIONS = new ArrayList<>();
    private static final List<Alliance> ALLIANCES = new ArrayList<>();
    private static int lastId = 1;
    /** The seeded nation that asks to join each alliance a player's nation creates. */
    private static Nation champa;

    static {
        Nation seed = new Nation(++lastId, "NamViệt");
        seed.notice = "Nam quốc sơn hà Nam đế cư.";
        seed.levels[3] = 2;
        seed.bond = 500;
        seed.members.add(new Member(900101, "LýCôngUẩn", 30, 1, 0, KING));
        seed.members.add(new Member(900102, "TrầnHưngĐạo", 28, 2, 0, CHANCELLOR));
        seed.members.get(0).awake = true;
        seed.members.get(1).awake = true;
        seed.members.add(new Member(900103, "NgôQuyền", 20, 4, 0, COMMONER));
        NATIONS.add(seed);
        Alliance bachViet = new Alliance(++lastId, "BáchViệt");
        bachViet.members.add(seed);
        ALLIANCES.add(bachViet);
        champa = new Nation(++lastId, "ChămPa");
        champa.members.add(new Member(900111, "ChếBồngNga", 32, 3, 1, KING));
        champa.gems = 50;
        NATIONS.add(champa);
    }

    static void register() {
        GameServer.on(15001, Nations::create);
        GameServer.on(15002, Nations::info);
        GameServer.on(15004, Nations::list);
        GameServer.on(15011, Nations::join);
        GameServer.on(15015, Nations::leave);
        GameServer.on(15034, Nations::notice);
        GameServer.on(15016, Nations::members);
        GameServer.on(15012, Nations::requests);
        GameServer.on(15013, Nations::answer);
        GameServer.on(15018, Nations::appoint);
        GameServer.on(15019, Nations::abdicate);
        GameServer.on(15077, Nations::expel);
        GameServer.on(15020, Nations::upgrade);
        GameServer.on(15023, Nations::donate);
        GameServer.on(15076, Nations::rivals);
        GameServer.on(15047, Nations::declareWar);
        GameServer.on(14550, Nations::cityWarQuery);
        GameServer.on(14549, Nations::cityWarSignUp);
        GameServer.on(15009, Nations::enter);
        GameServer.on(15021, Nations::demolish);
        GameServer.on(15003, Nations::activate);
        GameServer.on(15005, (s, in) -> setAllied(s, in, 15005, true));
        GameServer.on(15006, (s, in) -> setAllied(s, in, 15006, false));
        GameServer.on(15007, Nations::setTax);
        GameServer.on(15008, Nations::setFee);
        GameServer.on(15014, Nations::useDecree);
        GameServer.on(15022, Nations::decree);
        GameServer.on(15038, Nations::exchanges);
        GameServer.on(15010, Nations::invite);
        GameServer.on(15033, Nations::missionPage);
        GameServer.on(15028, Nations::ministerMissions);
        GameServer.on(15029, Nations::publish);
        GameServer.on(15030, Nations::published);
        GameServer.on(15031, Nations::delegateList);
        GameServer.on(15032, Nations::delegate);
        GameServer.on(15036, Nations::orders);
        GameServer.on(15037, Nations::board);
        GameServer.on(13544, (s, in) -> crossServer(s, 13544, SIGNED, true));
        GameServer.on(13545, (s, in) -> crossServer(s, 13545, SIGNED, false));
        GameServer.on(13546, (s, in) -> crossServer(s, 13546, NATION_SIGNED, true));
        GameServer.on(13547, (s, in) -> crossServer(s, 13547, NATION_SIGNED, false));
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, no items, the functions (name, id, count, flag), no skills
            World.objectHead(out, 0, ENVOY_ID, 0, 5, 9, "Sứ Giả Quốc Gia", "Sứ Giả Quốc Gia",
                    "Nhiệm vụ quốc gia hôm nay, và báo danh sự kiện liên server.", 3, 0, ENVOY_X, ENVOY_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            Object[][] functions = {{"Nhiệm vụ quốc gia", 10003}, {"Báo danh liên server", 11309},
                {"Hủy báo danh liên server", 11310}, {"Báo danh quốc gia liên server", 11311},
                {"Hủy báo danh quốc gia", 11312}};
            Wars.functions(out, functions);
        });
        GameServer.on(15064, Nations::alliance);
        GameServer.on(15063, Nations::alliances);
        GameServer.on(15062, Nations::createAlliance);
        GameServer.on(15065, Nations::applyAlliance);
        GameServer.on(15067, Nations::answerAlliance);
        GameServer.on(15069, Nations::leaveAlliance);
        GameServer.on(15066, Nations::allianceWars);
        GameServer.on(15068, Nations::kickAlly);
        GameServer.on(15070, Nations::handOver);
        GameServer.on(15078, Nations::reinforce);
    }

    /**
     * The nation part of a unit record (MapObject.load): the nation id, then its name and the
     * character's grade, or -1 without a nation.
     */
    static synchronized void writeNation(DataOutputStream out, int character) throws IOException {
        Nation n = nationOf(character);
        if (n == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(n.id);
        out.writeUTF(n.name);
        out.writeByte(find(n.members, character).grade);
    }

    /**
     * The character's merit after adding change to it (Storage's exchanges spend it), 0 without a
     * nation: the one merit the replies 15002, 15023 and 15027 tell the client.
     */
    static synchronized int merit(int character, int change) {
        Nation n = nationOf(character);
        Member me = n == null ? null : find(n.members, character);
        if (me == null) {
            return 0;
        }
        me.goods += change;
        return me.goods;
    }

    /** The id of the character's nation, or -1 without one (the nation's chat channel). */
    static synchronized int nationId(int character) {
        Nation n = nationOf(character);
        return n == null ? -1 : n.id;
    }

    /** Whether the character's nation signed up for the siege (Sieges). */
    static synchronized boolean cityWar(int character) {
        Nation n = nationOf(character);
        return n != null && n.cityWar;
    }

    static Nation nationOf(int character) {
        for (Nation n : NATIONS) {
            if (find(n.members, character) != null) {
                return n;
            }
        }
        return null;
    }

    static Nation byId(int id) {
        for (Nation n : NATIONS) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private static Member find(List<Member> list, int id) {
        for (Member m : list) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The player as a member record, from his character. */
    private static Member self(Session s) {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        return c == null ? null : new Member(c.id, c.name, 1, c.tier, c.side, COMMONER);
    }

    private static boolean online(Member m) {
        for (Session s : GameServer.sessions()) {
            if (s.character == m.id) {
                return true;
            }
        }
        return m.awake;
    }

    /** A status byte below 0 and the text the client shows (handleIndexReply, handleStatusReply). */
    private static void refuse(Session s, int type, String text) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(-1);
        r.writeUTF(text);
        s.send(r);
    }

    private static void ok(Session s, int type) {
        Reply r = new Reply(type);
        try {
            r.writeByte(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.send(r);
    }

    /**
     * createNation (the name): the reply Nation.createNationNamed reads after the status: the new
     * nation's id, a currency code and the player's amount of it (silver, 13; nothing is
     * charged). The creator is its king; the seeded character without a nation asks to join it.
     */
    private static synchronized void create(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        Member me = self(s);
        if (me == null || nationOf(me.id) != null) {
            refuse(s, 15001, "Mi đã có quốc gia, hãy rời quốc gia trước!");
            return;
        }
        for (Nation n : NATIONS) {
            if (n.name.equalsIgnoreCase(name)) {
                refuse(s, 15001, "Tên quốc gia đã có người dùng!");
                return;
            }
        }
        Nation n = new Nation(++lastId, name);
        n.activated = false;
        me.grade = KING;
        n.members.add(me);
        n.requests.add(new Member(World.OTHER_ID, World.OTHER_NAME, 12, 1, 1, COMMONER));
        NATIONS.add(n);
        Reply r = new Reply(15001);
        r.writeByte(0);
        r.writeInt(n.id);
        r.writeShort(13);
        r.writeInt(Items.money(me.id));
        s.send(r);
    }

    /**
     * nationInfo (id, kind): the status, then the block Nation.readFrom reads under the event
     * byte, which is the asked kind: 0 the header with the stat block, 1 the buildings, 2 the
     * decrees (none), 3 the treaties and pacts (none).
     */
    private static synchronized void info(Session s, DataInputStream in) throws IOException {
        Nation n = byId(in.readInt());
        byte kind = in.readByte();
        if (n == null) {
            refuse(s, 15002, "Quốc gia không tồn tại!");
            return;
        }
        Reply r = new Reply(15002);
        r.writeByte(0);
        r.writeByte(kind);
        if (kind == 0) {
            Member king = null;
            for (Member m : n.members) {
                if (m.grade == KING) {
                    king = m;
                }
            }
            r.writeShort(0);                 // code
            r.writeInt(n.id);
            r.writeUTF(n.name);
            r.writeLong(0);                  // start time
            r.writeByte(n.activated ? 0 : 2); // war state: none, or 2 (not activated: window 79 offers 7432)
            r.writeInt(n.tax);
            r.writeInt(n.gems);              // entry fee in KNB
            r.writeInt(n.bond);              // and in silver
            r.writeUTF(king == null ? "" : king.name);
            r.writeUTF(n.notice);
            r.writeUTF("");                  // alliance
            r.writeShort(0);                 // power
            r.writeByte(1);                  // grade of the nation
            r.writeInt(0);                   // age
            stats(r, n);
            r.writeByte(0);                  // policy
            Member me = find(n.members, s.character);
            r.writeInt(me == null ? -1 : me.goods);  // the player's merit, -1 (unchanged) in another nation
        } else if (kind == 1) {
            r.writeByte(n.levels.length - 1);
            for (int type = 1; type < n.levels.length; type++) {
                r.writeByte(type);
                r.writeByte(n.levels[type]);
                cost(r, n.levels[type]);
            }
        } else if (kind == 2) {
            // each decree: its kind, whether it is recovering, and the minutes left or it takes
            long now = System.currentTimeMillis();
            r.writeByte(n.recovering.length - 1);
            for (int type = 1; type < n.recovering.length; type++) {
                long left = n.recovering[type] - now;
                r.writeByte(type);
                r.writeBoolean(left > 0);
                r.writeInt(left > 0 ? (int) (left / 60000) + 1 : DAY_MINUTES);
            }
        } else if (kind == 3) {
            // today's missions, open to all and delegated (GuildRole.readFull), byte counts
            missionLists(r, n, true, false);
        }
        s.send(r);
    }

    /**
     * Nation.readPlayerStats: level, prosperity, military power... the treasury, the prosperity
     * the next level needs, the population cap.
     */
    private static void stats(DataOutputStream r, Nation n) throws IOException {
        int built = 0;
        for (int level : n.levels) {
            built += level;
        }
        r.writeByte(0);                      // level
        r.writeInt(100 * built + n.prosperity);
        r.writeInt(500 + 100 * n.levels[2] + n.military); // military power: the barracks, the decrees
        r.writeInt(1000);                    // capacity
        r.writeInt(n.boost);                 // wealth: the prosperity bonus of decree 9
        r.writeInt(0);                       // era
        r.writeInt(n.land);
        r.writeLong(0);                      // alliance
        r.writeShort(n.decrees);
        r.writeBoolean(n.allied);
        r.writeInt(n.gold);
        r.writeInt(1000);                    // food
        r.writeInt(n.copper);
        r.writeInt(n.wood);
        r.writeInt(n.stone);
        r.writeInt(n.iron);
        r.writeByte(n.queue);
        r.writeByte(0);                      // mobilization
        r.writeInt(LEVEL_PROSPERITY);        // the prosperity the next level needs
        r.writeInt(500);                     // population cap
    }

    /**
     * What building to the next level costs (Nation.readLevel): gold, copper, wood, stone, iron,
     * land, the nation level needed, prosperity.
     */
    private static void cost(DataOutputStream r, int level) throws IOException {
        int next = level + 1;
        r.writeInt(100 * next);
        r.writeInt(50 * next);
        r.writeInt(80 * next);
        r.writeInt(80 * next);
        r.writeInt(40 * next);
        r.writeInt(10);
        r.writeByte(0);
        r.writeInt(0);
    }

    /**
     * nationList (byte order, short per page, int page): handleReply15004's int is the count of
     * nations, which fetchNations reads again as the total; then the page's nations (id, name,
     * entry fees, the level or, for an order by building, that building's level, and the mark),
     * and the requesting nation's motto.
     */
    private static synchronized void list(Session s, DataInputStream in) throws IOException {
        byte order = in.readByte();
        int perPage = Math.max(1, in.readShort());
        int page = in.readInt();
        List<Nation> shown = new ArrayList<>();
        for (int i = first(page, perPage); i < NATIONS.size() && shown.size() < perPage; i++) {
            shown.add(NATIONS.get(i));
        }
        Reply r = new Reply(15004);
        r.writeInt(NATIONS.size());
        r.writeShort(shown.size());
        for (Nation n : shown) {
            r.writeInt(n.id);
            r.writeUTF(n.name);
            r.writeInt(n.gems);
            r.writeInt(n.bond);
            r.writeByte(order > 0 && order < n.levels.length ? n.levels[order] : 0);
            r.writeBoolean(false);
        }
        r.writeUTF("");
        s.send(r);
    }

    /**
     * joinNation (id): the status; the nation's king, a seeded character, says yes at once, so
     * the push 15035 follows (the nation's id, name and the new member's grade).
     */
    private static synchronized void join(Session s, DataInputStream in) throws IOException {
        Nation n = byId(in.readInt());
        Member me = self(s);
        if (n == null || me == null) {
            refuse(s, 15011, "Quốc gia không tồn tại!");
            return;
        }
        if (nationOf(me.id) != null) {
            refuse(s, 15011, "Mi đã có quốc gia, hãy rời quốc gia trước!");
            return;
        }
        n.members.add(me);
        ok(s, 15011);
        Reply push = new Reply(15035);
        push.writeInt(n.id);
        push.writeUTF(n.name);
        push.writeByte(me.grade);
        s.send(push);
    }

    /** leaveNation: the status; the player is no longer a member. A nation left empty is gone. */
    private static synchronized void leave(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15015, "Mi chưa có quốc gia!");
            return;
        }
        n.members.remove(find(n.members, s.character));
        if (n.members.isEmpty()) {
            NATIONS.remove(n);
        }
        ok(s, 15015);
    }

    /** setNotice (the text): the status; the next info carries the new proclamation. */
    private static synchronized void notice(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        String text = in.readUTF();
        if (n == null) {
            refuse(s, 15034, "Mi chưa có quốc gia!");
            return;
        }
        n.notice = text;
        ok(s, 15034);
    }

    /**
     * activateNation (its id): the king pays ACTIVATION KNB to activate his new nation. The
     * status, then the currency (11, KNB) and what he has of it now (Nation.activate).
     */
    private static synchronized void activate(Session s, DataInputStream in) throws IOException {
        Nation n = byId(in.readInt());
        int[] money = Mail.money(s.character);
        if (n == null || n != kingdom(s)) {
            refuse(s, 15003, "Chỉ có quốc vương mới có thể kích hoạt quốc gia!");
            return;
        }
        if (n.activated) {
            refuse(s, 15003, "Quốc gia đã được kích hoạt!");
            return;
        }
        if (money[0] < ACTIVATION) {
            refuse(s, 15003, "KNB không đủ, cần " + ACTIVATION + "!");
            return;
        }
        money[0] -= ACTIVATION;
        n.activated = true;
        Reply r = new Reply(15003);
        r.writeByte(0);
        r.writeByte(11);
        r.writeInt(money[0]);
        s.send(r);
    }

    /** The king's nation of that id, or null after the refusal is sent. */
    private static Nation kingOf(Session s, int type, int id) throws IOException {
        Nation n = kingdom(s);
        if (n == null || n.id != id) {
            refuse(s, type, "Mi không phải quốc vương, không có quyền thao tác!");
            return null;
        }
        return n;
    }

    /** setAllied (the nation): 15005 opens the nation to its allies, 15006 closes it; the status. */
    private static synchronized void setAllied(Session s, DataInputStream in, int type, boolean open) throws IOException {
        Nation n = kingOf(s, type, in.readInt());
        if (n != null) {
            n.allied = open;
            ok(s, type);
        }
    }

    /** setCapital (the nation, short rate): the tax rate, 0 to 100 (capitalDialog); the status. */
    private static synchronized void setTax(Session s, DataInputStream in) throws IOException {
        Nation n = kingOf(s, 15007, in.readInt());
        int rate = in.readShort();
        if (n == null) {
            return;
        }
        if (rate < 0 || rate > 100) {
            refuse(s, 15007, "Thuế suất quốc gia phải trong khoảng 0-100!");
            return;
        }
        n.tax = rate;
        ok(s, 15007);
    }

    /** setEntryFee (the nation, KNB, Bạc): at most 100 KNB and 100000 Bạc (feeDialog); the status. */
    private static synchronized void setFee(Session s, DataInputStream in) throws IOException {
        Nation n = kingOf(s, 15008, in.readInt());
        int gems = in.readInt();
        int bond = in.readInt();
        if (n == null) {
            return;
        }
        if (gems < 0 || gems > 100 || bond < 0 || bond > 100000) {
            refuse(s, 15008, "Thuế nhập cảnh vượt quá giới hạn: tối đa 100 KNB, 100000 Bạc!");
            return;
        }
        n.gems = gems;
        n.bond = bond;
        ok(s, 15008);
    }

    /**
     * Uses count decrees of a kind for the king's nation: null, or why it cannot (the kind is
     * recovering, too few decrees). The kind then recovers for a day.
     */
    private static String spend(Nation n, int type, int count) {
        if (type < 1 || type >= n.recovering.length) {
            return "Chỉ Lệnh Thư không tồn tại!";
        }
        if (n.recovering[type] > System.currentTimeMillis()) {
            return "Chỉ Lệnh Thư đang hồi phục, hãy đợi!";
        }
        if (n.decrees < count) {
            return "Chỉ Lệnh Thư không đủ, cần " + count + "!";
        }
        n.decrees -= count;
        n.recovering[type] = System.currentTimeMillis() + DAY_MINUTES * 60000L;
        return null;
    }

    /**
     * useDecree (the kind): 2 adds prosperity, 4 people, 5 land, 6 military power, 7 military
     * power for half the land, 8 resets the day's missions. The status, then true and the stat
     * block (Nation.useDecree).
     */
    private static synchronized void useDecree(Session s, DataInputStream in) throws IOException {
        int type = in.readInt();
        Nation n = kingdom(s);
        String error = n == null ? "Mi không phải quốc vương, không có quyền thao tác!"
                : type < 2 || type > 8 ? "Chỉ Lệnh Thư không tồn tại!" : spend(n, type, 1);
        if (error != null) {
            refuse(s, 15014, error);
            return;
        }
        if (type == 2) {
            n.prosperity += LEVEL_PROSPERITY * 90 / 100;
        } else if (type == 4) {
            n.population += 300 + (n.levels[3] - 1) * 50;
        } else if (type == 5) {
            n.land += 300;
        } else if (type == 6) {
            n.military += 50;
        } else if (type == 7) {
            n.military += n.land / 2;
            n.land -= n.land / 2;
        } else if (type == 8) {
            n.orders.clear();
            n.delegates.clear();
        }
        Reply r = new Reply(15014);
        r.writeByte(0);
        r.writeBoolean(true);
        stats(r, n);
        s.send(r);
    }

    /**
     * The decrees of createTypePacket (15022), by the subtype byte: 1 renames the nation (the
     * status only), 3 exchanges resources (decree 3: an exchange id of 15038's tables), 9 raises
     * the prosperity missions bring (10 to 100 decrees: the status, true, the stat block and the
     * bonus in percent), 10 declares war by decree (nation, KNB, Bạc, drill). Each but 1 answers
     * the status, true and the stat block.
     */
    private static synchronized void decree(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        Nation n = kingdom(s);
        if (n == null) {
            refuse(s, 15022, "Mi không phải quốc vương, không có quyền thao tác!");
            return;
        }
        String error;
        Nation target = null;
        int[] exchange = null;
        int amount = 0, knb = 0, bac = 0;
        if (kind == 1) {
            String name = in.readUTF().trim();
            error = name.isEmpty() ? "Hãy nhập tên quốc gia!" : null;
            for (Nation other : NATIONS) {
                if (other.name.equalsIgnoreCase(name)) {
                    error = "Tên quốc gia đã có người dùng!";
                }
            }
            if (error == null && (error = spend(n, 1, 1)) == null) {
                n.name = name;
                ok(s, 15022);
                return;
            }
        } else if (kind == 3) {
            int id = in.readByte();
            for (int[][] table : EXCHANGES) {
                for (int[] row : table) {
                    exchange = row[0] == id ? row : exchange;
                }
            }
            error = exchange == null ? "Dữ liệu đổi tư nguyên lỗi!"
                    : stock(n, exchange[1], 0) < 10 * exchange[2] ? "Quốc khố không đủ tài nguyên!" : spend(n, 3, 1);
        } else if (kind == 9) {
            amount = in.readByte();
            error = amount < 10 || amount > 100 ? "Nhập số lượng Chỉ Lệnh Thư trong khoảng 10-100." : spend(n, 9, amount);
        } else if (kind == 10) {
            target = byId(in.readInt());
            knb = in.readInt();
            bac = in.readInt();
            error = target == null || target == n ? "Không thể tuyên chiến với quốc gia này!"
                    : n.wars.containsKey(target.id) ? "Hai quốc gia đang trong quốc chiến!" : spend(n, 10, 1);
        } else {
            error = "Chỉ Lệnh Thư không tồn tại!";
        }
        if (error != null) {
            refuse(s, 15022, error);
            return;
        }
        if (exchange != null) {
            stock(n, exchange[1], -exchange[2]);
            stock(n, exchange[3], exchange[4]);
        } else if (kind == 9) {
            n.boost = Math.min(200, 2 * amount);
        } else {
            Wars.declare(n, target, false, knb, bac);
        }
        Reply r = new Reply(15022);
        r.writeByte(0);
        r.writeBoolean(true);
        stats(r, n);
        if (kind == 9) {
            r.writeShort(n.boost);
        }
        s.send(r);
    }

    /**
     * The treasury's wood (1000), stone (1001) or iron (1002), in tenths as readPlayerStats shows
     * them, after adding change to it, in whole units as 15038's rows (formatResource) show them.
     */
    private static int stock(Nation n, int code, int change) {
        change *= 10;
        if (code == 1000) {
            return n.wood += change;
        }
        return code == 1001 ? (n.stone += change) : (n.iron += change);
    }

    /** rewardTables: decree 3's exchanges, three tables of rows of five shorts, no status. */
    private static synchronized void exchanges(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(15038);
        for (int[][] table : EXCHANGES) {
            r.writeByte(table.length);
            for (int[] row : table) {
                for (int v : row) {
                    r.writeShort(v);
                }
            }
        }
        s.send(r);
    }

    /**
     * createLevelPacket (the character invited): a king or an official (grades 1 to 4) asks a
     * seeded character without a nation in, who says yes. The reply is read as a chat line: the
     * status, 1 with the text of the new member, below 0 with why not.
     */
    private static synchronized void invite(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        Rankings.Ranked p = Rankings.find(Rankings.SEEDED, id);
        String error = me == null || me.grade < KING || me.grade > 4 ? "Mi không có quyền mời người vào quốc gia!"
                : p == null ? "Người chơi không trực tuyến!"
                : nationOf(id) != null ? p.name + " đã có quốc gia!" : null;
        Reply r = new Reply(15010);
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
        } else {
            n.requests.remove(find(n.requests, id));
            n.members.add(new Member(id, p.name, p.level, p.tier, p.side, COMMONER));
            r.writeByte(1);
            r.writeUTF(p.name + " đã đồng ý gia nhập quốc gia " + n.name + "!");
        }
        s.send(r);
    }

    /**
     * memberList (nation, byte rank filter, short per page, int page, byte mode: 0 all, 1 online,
     * 2 offline): the total, then the page's members as Nation.readMembers reads them.
     */
    private static synchronized void members(Session s, DataInputStream in) throws IOException {
        Nation n = byId(in.readInt());
        byte rank = in.readByte();
        int perPage = in.readShort();
        int page = in.readInt();
        byte mode = in.readByte();
        if (n == null) {
            Reply r = new Reply(15016);
            r.writeInt(-1);
            r.writeUTF("Quốc gia không tồn tại!");
            s.send(r);
            return;
        }
        List<Member> chosen = new ArrayList<>();
        for (Member m : n.members) {
            boolean on = online(m);
            if ((rank <= 0 || m.grade == rank) && (mode == 0 || (mode == 1) == on)) {
                chosen.add(m);
            }
        }
        List<Member> shown = page(chosen, perPage, page);
        Reply r = new Reply(15016);
        r.writeInt(chosen.size());
        r.writeShort(shown.size());
        for (Member m : shown) {
            member(r, m);
        }
        s.send(r);
    }

    /** A member as Nation.readMembers and Player2.parseMember read him. */
    private static void member(DataOutputStream r, Member m) throws IOException {
        boolean on = online(m);
        r.writeInt(m.id);
        r.writeUTF(m.name);
        r.writeByte(m.level);
        r.writeByte(m.tier);
        r.writeByte(m.side);
        r.writeByte(m.grade);
        r.writeInt(m.goods);
        r.writeShort(0);                     // decrees
        r.writeBoolean(on);
        if (!on) {
            r.writeInt(3600);                // offline for an hour
        }
        r.writeByte(0);
    }

    /** The index of the first entry of a page; the client counts its pages from 1. */
    private static int first(int page, int perPage) {
        return Math.max(0, page - 1) * perPage;
    }

    private static List<Member> page(List<Member> all, int perPage, int page) {
        if (perPage <= 0) {
            return all;
        }
        List<Member> out = new ArrayList<>();
        for (int i = first(page, perPage); i < all.size() && out.size() < perPage; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /**
     * troopList (short per page, int page): the requests to join the player's nation, in the
     * short member record of Nation.readMembers (no grade, an offline time).
     */
    private static synchronized void requests(Session s, DataInputStream in) throws IOException {
        int perPage = in.readShort();
        int page = in.readInt();
        Nation n = nationOf(s.character);
        List<Member> all = n == null ? new ArrayList<>() : n.requests;
        List<Member> shown = page(all, perPage, page);
        Reply r = new Reply(15012);
        r.writeInt(all.size());
        r.writeShort(shown.size());
        for (Member m : shown) {
            r.writeInt(m.id);
            r.writeUTF(m.name);
            r.writeByte(m.level);
            r.writeByte(m.tier);
            r.writeByte(m.side);
            r.writeInt(0);
            r.writeByte(0);
        }
        s.send(r);
    }

    /** handleRequest (the asker, or -1 for all; yes or no): the asker becomes a commoner. */
    private static synchronized void answer(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        boolean yes = in.readBoolean();
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        if (me == null || me.grade < KING || me.grade > 4) {
            refuse(s, 15013, "Mi không có quyền xử lý yêu cầu!");
            return;
        }
        for (Member m : new ArrayList<>(n.requests)) {
            if (id == -1 || m.id == id) {
                n.requests.remove(m);
                if (yes) {
                    m.grade = COMMONER;
                    n.members.add(m);
                }
            }
        }
        ok(s, 15013);
    }

    /** The MISSIONS row of a quest, or null. */
    private static int[] mission(int quest) {
        for (int[] m : MISSIONS) {
            if (m[1] == quest) {
                return m;
            }
        }
        return null;
    }

    /** The points of the nation's published missions. */
    private static int points(Nation n) {
        int sum = 0;
        for (int q : n.orders) {
            sum += mission(q)[2];
        }
        return sum;
    }

    /** The members a mission is delegated to. */
    private static List<Member> delegatesOf(Nation n, int quest) {
        List<Member> out = new ArrayList<>();
        for (int id : n.delegates.getOrDefault(quest, new ArrayList<>())) {
            Member m = find(n.members, id);
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    /** A quest as Mission.parse reads it (Quests' record), led by its length (Packet.readBytes). */
    private static void record(DataOutputStream r, int quest) throws IOException {
        byte[] record = Quests.record(Quests.quest(quest));
        r.writeShort(record.length);
        r.write(record);
    }

    /**
     * The order lists of window 76: the published missions open to all, then those delegated,
     * each list a count (a short for the board 15037, else a byte) and the missions, as
     * GuildRole.readFull reads them (points, delegates, their most, the record, the delegates'
     * ids and names) or readBrief (the delegates' names, points, their most, the record).
     */
    private static void missionLists(DataOutputStream r, Nation n, boolean full, boolean shortCounts) throws IOException {
        for (boolean delegated : new boolean[] {false, true}) {
            List<Integer> list = new ArrayList<>();
            for (int q : n.orders) {
                if (delegatesOf(n, q).isEmpty() != delegated) {
                    list.add(q);
                }
            }
            if (shortCounts) {
                r.writeShort(list.size());
            } else {
                r.writeByte(list.size());
            }
            for (int q : list) {
                int[] m = mission(q);
                List<Member> names = delegatesOf(n, q);
                if (full) {
                    r.writeByte(m[2]);
                    r.writeShort(names.size());
                    r.writeShort(m[3]);
                    record(r, q);
                    r.writeByte(names.size());
                    for (Member each : names) {
                        r.writeInt(each.id);
                        r.writeUTF(each.name);
                    }
                } else {
                    r.writeByte(names.size());
                    for (Member each : names) {
                        r.writeUTF(each.name);
                    }
                    r.writeByte(m[2]);
                    r.writeShort(m[3]);
                    record(r, q);
                }
            }
        }
    }

    /**
     * upgradeList, the missions page (tab 7406): the status, the points published and the most,
     * then each built building with missions and how many (Nation.loadMissions).
     */
    private static synchronized void missionPage(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15033, "Mi chưa có quốc gia!");
            return;
        }
        Reply r = new Reply(15033);
        r.writeByte(0);
        r.writeByte(points(n));
        r.writeByte(MISSION_POINTS);
        List<int[]> rows = new ArrayList<>();
        for (int type = 1; type < n.levels.length; type++) {
            int count = 0;
            for (int[] m : MISSIONS) {
                count += m[0] == type ? 1 : 0;
            }
            if (count > 0 && n.levels[type] > 0) {
                rows.add(new int[] {type, count});
            }
        }
        r.writeByte(rows.size());
        for (int[] row : rows) {
            r.writeByte(row[0]);
            r.writeByte(row[1]);
        }
        s.send(r);
    }

    /**
     * missionList (the building): its missions, each whether it is published, its points, its
     * delegates and the quest id; then the points published and the most (loadMissionList).
     */
    private static synchronized void ministerMissions(Session s, DataInputStream in) throws IOException {
        int minister = in.readByte();
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15028, "Mi chưa có quốc gia!");
            return;
        }
        List<int[]> list = new ArrayList<>();
        for (int[] m : MISSIONS) {
            if (m[0] == minister) {
                list.add(m);
            }
        }
        Reply r = new Reply(15028);
        r.writeByte(0);
        r.writeByte(list.size());
        for (int[] m : list) {
            r.writeBoolean(n.orders.contains(m[1]));
            r.writeByte(m[2]);
            r.writeByte(delegatesOf(n, m[1]).size());
            r.writeShort(m[1]);
        }
        r.writeByte(points(n));
        r.writeByte(MISSION_POINTS);
        s.send(r);
    }

    /**
     * publishMissions (the building, the quests chosen from its list): the king or chancellor
     * publishes them in place of its earlier ones, within MISSION_POINTS; the status.
     */
    private static synchronized void publish(Session s, DataInputStream in) throws IOException {
        int minister = in.readByte();
        List<Integer> chosen = new ArrayList<>();
        for (int i = in.readByte(); i > 0; i--) {
            chosen.add((int) in.readShort());
        }
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        if (me == null || (me.grade != KING && me.grade != CHANCELLOR)) {
            refuse(s, 15029, "Mi không có quyền thông báo nhiệm vụ");
            return;
        }
        List<Integer> orders = new ArrayList<>();
        for (int q : n.orders) {
            if (mission(q)[0] != minister) {
                orders.add(q);
            }
        }
        int sum = 0;
        for (int q : chosen) {
            int[] m = mission(q);
            if (m == null || m[0] != minister) {
                refuse(s, 15029, "Nhiệm vụ không tồn tại!");
                return;
            }
            orders.add(q);
        }
        for (int q : orders) {
            sum += mission(q)[2];
        }
        if (sum > MISSION_POINTS) {
            refuse(s, 15029, "Điểm nhiệm vụ không đủ: " + sum + "/" + MISSION_POINTS + "!");
            return;
        }
        n.orders.clear();
        n.orders.addAll(orders);
        n.delegates.keySet().retainAll(orders);
        ok(s, 15029);
    }

    /**
     * availableMissions, the delegation list (10503): the status, then the published missions
     * as GuildRole.readCompact reads them (the delegates' count, points, their most, the record,
     * the delegates' names).
     */
    private static synchronized void published(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15030, "Mi chưa có quốc gia!");
            return;
        }
        Reply r = new Reply(15030);
        r.writeByte(0);
        r.writeByte(n.orders.size());
        for (int q : n.orders) {
            List<Member> names = delegatesOf(n, q);
            r.writeShort(names.size());
            r.writeByte(mission(q)[2]);
            r.writeShort(mission(q)[3]);
            record(r, q);
            for (Member each : names) {
                r.writeUTF(each.name);
            }
        }
        s.send(r);
    }

    /**
     * officerList (the quest, short per page, int page, whether the delegates are wanted): the
     * nation's members to pick from (window 98): the total, the page's members, then whether the
     * delegates follow and, if so, the members the mission is delegated to (loadBattleInfo).
     */
    private static synchronized void delegateList(Session s, DataInputStream in) throws IOException {
        int quest = in.readShort();
        int perPage = in.readShort();
        int page = in.readInt();
        boolean with = in.readBoolean();
        Nation n = nationOf(s.character);
        Reply r = new Reply(15031);
        if (n == null) {
            r.writeInt(-1);
            r.writeUTF("Mi chưa có quốc gia!");
            s.send(r);
            return;
        }
        List<Member> shown = page(n.members, perPage, page);
        r.writeInt(n.members.size());
        r.writeShort(shown.size());
        for (Member m : shown) {
            member(r, m);
        }
        r.writeBoolean(with);
        if (with) {
            List<Member> chosen = delegatesOf(n, quest);
            r.writeByte(chosen.size());
            for (Member m : chosen) {
                member(r, m);
            }
        }
        s.send(r);
    }

    /**
     * delegateMissions (the quest, the members): an official (grades 1 to 4) delegates a
     * published mission to at most its number of members; the status.
     */
    private static synchronized void delegate(Session s, DataInputStream in) throws IOException {
        int quest = in.readShort();
        List<Integer> ids = new ArrayList<>();
        for (int i = in.readByte(); i > 0; i--) {
            ids.add(in.readInt());
        }
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        int[] m = mission(quest);
        String error = me == null || me.grade < KING || me.grade > 4 ? "Mi không có quyền ủy thác thành viên "
                : m == null || !n.orders.contains(quest) ? "Nhiệm vụ chưa được thông báo!"
                : ids.size() > m[3] ? "Nhiệm vụ này ủy thác tối đa " + m[3] + " thành viên!" : null;
        for (int id : ids) {
            error = error == null && find(n.members, id) == null ? "Chỉ có thể ủy thác thành viên quốc gia!" : error;
        }
        if (error != null) {
            refuse(s, 15032, error);
            return;
        }
        n.delegates.put(quest, ids);
        ok(s, 15032);
    }

    /** orderList, tomorrow's orders (10502): the status and the lists as readBrief reads them. */
    private static synchronized void orders(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15036, "Mi chưa có quốc gia!");
            return;
        }
        Reply r = new Reply(15036);
        r.writeByte(0);
        missionLists(r, n, false, false);
        s.send(r);
    }

    /**
     * treatyList, the envoy's board of today's missions (service 10003): the status, the lists
     * with short counts as readFull reads them, and true: a member may take them (loadLists).
     */
    private static synchronized void board(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null) {
            refuse(s, 15037, "Mi chưa có quốc gia!");
            return;
        }
        Reply r = new Reply(15037);
        r.writeByte(0);
        missionLists(r, n, true, true);
        r.writeBoolean(true);
        s.send(r);
    }

    /** The player's nation and the member of it named, when the player outranks him. */
    private static Member subordinate(Session s, int id) {
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        Member target = n == null ? null : find(n.members, id);
        return me != null && target != null && me.grade >= KING && me.grade < target.grade ? target : null;
    }

    /**
     * appoint (member, grade; -1 dismisses): the status and the grade the member now holds,
     * which Nation.appoint stores.
     */
    private static synchronized void appoint(Session s, DataInputStream in) throws IOException {
        Member target = subordinate(s, in.readInt());
        byte grade = in.readByte();
        if (target == null) {
            refuse(s, 15018, "Mi không có quyền bổ nhiệm thành viên này!");
            return;
        }
        target.grade = grade < 0 ? COMMONER : grade;
        Reply r = new Reply(15018);
        r.writeByte(0);
        r.writeByte(target.grade);
        s.send(r);
    }

    /**
     * abdicate (member): the king hands the throne over and takes the member's grade; the status,
     * the player's new grade and the nation's policy (Nation.transferThrone).
     */
    private static synchronized void abdicate(Session s, DataInputStream in) throws IOException {
        Member target = subordinate(s, in.readInt());
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        if (target == null || me.grade != KING) {
            refuse(s, 15019, "Chỉ có quốc vương mới có thể nhường ngôi!");
            return;
        }
        me.grade = target.grade;
        target.grade = KING;
        Reply r = new Reply(15019);
        r.writeByte(0);
        r.writeByte(me.grade);
        r.writeByte(0);
        s.send(r);
    }

    /** kickMember (member): the status; he is no longer a member. */
    private static synchronized void expel(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Member target = subordinate(s, id);
        if (target == null) {
            refuse(s, 15077, "Mi không có quyền kích thành viên này!");
            return;
        }
        nationOf(s.character).members.remove(target);
        ok(s, 15077);
    }

    /**
     * buildBuilding (the type): the king or chancellor pays the next level out of the treasury.
     * The status, the build queue, what the level after it costs (readLevel) and the
     * mobilization (Nation.upgradeBuilding).
     */
    private static synchronized void upgrade(Session s, DataInputStream in) throws IOException {
        int type = in.readByte();
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        if (me == null || (me.grade != KING && me.grade != CHANCELLOR) || type < 1 || type >= n.levels.length) {
            refuse(s, 15020, "Mi không có quyền tạo hoặc thăng cấp kiến trúc ");
            return;
        }
        int next = n.levels[type] + 1;
        if (next > MAX_LEVEL) {
            refuse(s, 15020, "Kiến trúc đã đạt cấp cao nhất!");
            return;
        }
        if (n.gold < 100 * next || n.copper < 50 * next || n.wood < 80 * next || n.stone < 80 * next
                || n.iron < 40 * next || n.land < 10) {
            refuse(s, 15020, "Quốc khố không đủ tài nguyên!");
            return;
        }
        n.gold -= 100 * next;
        n.copper -= 50 * next;
        n.wood -= 80 * next;
        n.stone -= 80 * next;
        n.iron -= 40 * next;
        n.land -= 10;
        n.levels[type] = next;
        Reply r = new Reply(15020);
        r.writeByte(0);
        r.writeShort(n.queue);
        cost(r, next);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * demolishBuilding (the type): the king takes a built building down (not the palace or the
     * barracks) and gets its land back. The status, the land, the build queue and what building
     * it again costs (readLevel, the level 0 record).
     */
    private static synchronized void demolish(Session s, DataInputStream in) throws IOException {
        int type = in.readByte();
        Nation n = kingdom(s);
        if (n == null) {
            refuse(s, 15021, "Mi không có quyền gỡ bỏ kiến trúc ");
            return;
        }
        if (type < 3 || type >= n.levels.length || n.levels[type] == 0) {
            refuse(s, 15021, "Kiến trúc này không thể gỡ bỏ!");
            return;
        }
        n.land += 10 * n.levels[type];
        n.levels[type] = 0;
        Reply r = new Reply(15021);
        r.writeByte(0);
        r.writeInt(n.land);
        r.writeShort(n.queue);
        cost(r, 0);
        s.send(r);
    }

    /**
     * donate (byte kind, int amount), window 103 (Nation.donateResources): kind 1 gives Bạc (the
     * bag's money, Items.money) into the nation's copper, which earns no merit; kind 2 gives KNB
     * into its gold, a merit a KNB (GameData's gift rows). The status, no item changes, then the
     * player's merit now (a short) and the KNB and Bạc left.
     */
    private static synchronized void donate(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        int amount = in.readInt();
        Nation n = nationOf(s.character);
        int[] money = Mail.money(s.character);
        String error = n == null ? "Mi chưa có quốc gia!" : amount <= 0 || kind < 1 || kind > 2 ? "Dữ liệu quyên góp lỗi"
                : money[kind == 1 ? 2 : 0] < amount ? "Số lượng quyên góp không đủ!" : null;
        if (error != null) {
            refuse(s, 15023, error);
            return;
        }
        Member me = find(n.members, s.character);
        if (kind == 1) {
            Items.pay(s.character, amount);
            n.copper += amount;
        } else {
            money[0] -= amount;
            n.gold += amount;
            me.goods += amount;
        }
        Reply r = new Reply(15023);
        r.writeByte(0);
        r.writeByte(0);
        r.writeShort(me.goods);
        r.writeInt(money[0]);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }

    /**
     * rivalList (byte order, byte per page, short page), the list tab of the player's own nation:
     * the total, power, decrees, the cost of a war, then the nations at war with it and a notice
     * (Nation.fetchRivals).
     */
    private static synchronized void rivals(Session s, DataInputStream in) throws IOException {
        in.readByte();
        int perPage = Math.max(1, in.readByte());
        int page = in.readShort();
        Nation own = nationOf(s.character);
        List<Nation> all = new ArrayList<>();
        if (own != null) {
            for (int id : own.wars.keySet()) {
                all.add(byId(id));
            }
        }
        all.remove(null);
        Reply r = new Reply(15076);
        r.writeInt(all.size());
        r.writeInt(own == null ? 0 : 500 + 100 * own.levels[2]);
        r.writeByte(3);
        r.writeInt(100);
        int from = Math.min(all.size(), first(page, perPage));
        List<Nation> shown = all.subList(from, Math.min(all.size(), from + perPage));
        r.writeByte(shown.size());
        for (Nation n : shown) {
            r.writeInt(n.id);
            r.writeUTF(n.name);
            r.writeByte(0);
        }
        r.writeUTF("");
        s.send(r);
    }

    /**
     * declareWar (nation, KNB, silver, drill): the player's king declares war on another nation,
     * which accepts; the status. The declaration keeps its attacker and stake (Wars.declare); both
     * nations list each other among their rivals.
     */
    private static synchronized void declareWar(Session s, DataInputStream in) throws IOException {
        Nation target = byId(in.readInt());
        int knb = in.readInt();
        int bac = in.readInt();
        boolean drill = in.readBoolean();
        Nation own = nationOf(s.character);
        Member me = own == null ? null : find(own.members, s.character);
        if (me == null || me.grade != KING) {
            refuse(s, 15047, "Mi không phải quốc vương, không có quyền thao tác!");
            return;
        }
        if (target == null || target == own) {
            refuse(s, 15047, "Không thể tuyên chiến với quốc gia này!");
            return;
        }
        if (own.wars.containsKey(target.id)) {
            refuse(s, 15047, "Hai quốc gia đang trong quốc chiến!");
            return;
        }
        Wars.declare(own, target, drill, knb, bac);
        ok(s, 15047);
    }

    /**
     * enterNation (nation, 64, the KNB and Bạc fee the player was shown): entering another
     * nation's land. A fee changed since is answered with flag 1 and the fee now (Nation.tryEnter
     * shows it and asks again); else the fee is paid into that nation's treasury (nothing for its
     * members) and the reply is flag 0, the player's KNB and Bạc, then the blocks of the map
     * change onto the nation's land (processPacket, as 10506's).
     */
    private static synchronized void enter(Session s, DataInputStream in) throws IOException {
        Nation n = byId(in.readInt());
        in.readInt();
        int gems = in.readInt();
        int bond = in.readInt();
        if (n == null) {
            refuse(s, 15009, "Quốc gia không tồn tại!");
            return;
        }
        boolean member = n == nationOf(s.character);
        if (!member && (gems != n.gems || bond != n.bond)) {
            Reply r = new Reply(15009);
            r.writeByte(1);
            r.writeInt(n.gems);
            r.writeInt(n.bond);
            s.send(r);
            return;
        }
        int[] money = Mail.money(s.character);
        if (!member && money[0] < n.gems) {
            refuse(s, 15009, "KNB không đủ để nộp phí vào " + n.name + "!");
            return;
        }
        if (!member && !Items.pay(s.character, n.bond)) {
            refuse(s, 15009, "Bạc không đủ để nộp phí vào " + n.name + "!");
            return;
        }
        if (!member) {
            money[0] -= n.gems;
            n.gold += n.gems;
            n.copper += n.bond;
        }
        if (n.seat == null) {
            n.seat = new World.Place(100 + n.id, "Kinh thành " + n.name, World.VILLAGE.cells, World.VILLAGE.x,
                    World.VILLAGE.y, new ArrayList<>());
        }
        Reply r = new Reply(15009);
        r.writeByte(0);
        r.writeInt(money[0]);
        r.writeInt(Items.money(s.character));
        World.go(r, s, n.seat, n.seat.x, n.seat.y);
        s.send(r);
    }

    /**
     * The city war sign-up (command 11326) asks first (14550, no body): the status and the text
     * the player confirms, or why the nation cannot sign up.
     */
    private static synchronized void cityWarQuery(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        if (me == null || me.grade != KING) {
            refuse(s, 14550, "Chỉ có quốc vương mới có thể báo danh Quốc Gia Công Thành!");
            return;
        }
        if (n.cityWar) {
            refuse(s, 14550, "Quốc gia đã báo danh Quốc Gia Công Thành!");
            return;
        }
        Reply r = new Reply(14550);
        r.writeByte(0);
        r.writeUTF("Báo danh Quốc Gia Công Thành cho " + n.name + "? Mọi thành viên sẽ được báo giờ tham chiến.");
        s.send(r);
    }

    /** The sign-up itself (14549, no body): the status; the next query says it is done. */
    private static synchronized void cityWarSignUp(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        if (n == null || n.cityWar) {
            refuse(s, 14549, "Không thể báo danh!");
            return;
        }
        n.cityWar = true;
        ok(s, 14549);
    }

    /**
     * The cross-server event (13544 sign up, 13545 cancel) and its nations' event (13546, 13547,
     * a member of a nation): the status, then for a sign-up the text the client shows.
     */
    private static synchronized void crossServer(Session s, int type, List<Integer> signed, boolean up) throws IOException {
        Nation n = nationOf(s.character);
        boolean nations = signed == NATION_SIGNED;
        String error = nations && n == null ? "Mi chưa có quốc gia!"
                : up == signed.contains(s.character) ? (up ? "Mi đã báo danh rồi!" : "Mi chưa báo danh!") : null;
        if (error != null) {
            refuse(s, type, error);
            return;
        }
        if (!up) {
            signed.remove((Integer) s.character);
            ok(s, type);
            return;
        }
        signed.add(s.character);
        Reply r = new Reply(type);
        r.writeByte(0);
        r.writeUTF(nations ? "Báo danh thành công! " + n.name + " sẽ tham gia sự kiện quốc gia liên server lúc 20:00."
                : "Báo danh thành công! Sự kiện liên server bắt đầu lúc 20:00.");
        s.send(r);
    }

    static Alliance allianceOf(Nation n) {
        for (Alliance a : ALLIANCES) {
            if (a.members.contains(n)) {
                return a;
            }
        }
        return null;
    }

    /** The player's nation when he is its king, or null. */
    private static Nation kingdom(Session s) {
        Nation n = nationOf(s.character);
        Member me = n == null ? null : find(n.members, s.character);
        return me != null && me.grade == KING ? n : null;
    }

    /** A nation as the alliance records list it: id, name, level (0 for every nation here). */
    private static void brief(DataOutputStream r, Nation n) throws IOException {
        r.writeInt(n.id);
        r.writeUTF(n.name);
        r.writeByte(0);
    }

    /**
     * A member's war state (Nation.loadAlliance): 0 none; 2 a war or 3 a drill (Wars.rival) with
     * the nation at war with it, the war's time, whether it attacks, the stake and the
     * defender's answer (Wars.Declaration).
     */
    private static void war(DataOutputStream r, Nation n) throws IOException {
        Nation rival = Wars.rival(n);
        if (rival == null) {
            r.writeByte(0);
            return;
        }
        Wars.Declaration d = declaration(n, rival);
        r.writeByte(n.wars.getOrDefault(rival.id, false) ? 3 : 2);
        r.writeUTF(rival.name);
        r.writeInt(rival.id);
        r.writeUTF(schedule(d));
        r.writeBoolean(d == null || d.attacker == n);
        r.writeInt(d == null ? 0 : d.knb);
        r.writeInt(d == null ? 0 : d.bac);
        r.writeByte(d == null ? 0 : d.response);
    }

    /** The declaration between the two nations, either way, or null. */
    static Wars.Declaration declaration(Nation n, Nation rival) {
        Wars.Declaration d = Wars.declared(n);
        Wars.Declaration theirs = Wars.declared(rival);
        return d != null && d.attacker == rival ? d : theirs != null && theirs.attacker == n ? theirs : null;
    }

    /** The hour the declared war begins, or "" without a declaration. */
    private static String schedule(Wars.Declaration d) {
        return d == null ? "" : new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(d.start));
    }

    /**
     * allianceInfo (no body), Nation.loadAlliance: the nation's level (-1 and a text without a
     * nation), whether it is in an alliance; then the alliance's id, name, its members (the
     * leader first), each with its war state, and the nations asking to join.
     */
    private static synchronized void alliance(Session s, DataInputStream in) throws IOException {
        Nation n = nationOf(s.character);
        Reply r = new Reply(15064);
        if (n == null) {
            r.writeByte(-1);
            r.writeUTF("Mi chưa có quốc gia!");
            s.send(r);
            return;
        }
        Alliance a = allianceOf(n);
        r.writeByte(0);
        r.writeBoolean(a != null);
        if (a != null) {
            r.writeInt(a.id);
            r.writeUTF(a.name);
            r.writeByte(a.members.size());
            for (Nation m : a.members) {
                brief(r, m);
                war(r, m);
            }
            r.writeByte(a.requests.size());
            for (Nation m : a.requests) {
                brief(r, m);
            }
        }
        s.send(r);
    }

    /**
     * allianceList (byte per page, short page), the tab "other alliances" (Nation.fetchAllianceLists):
     * the total, the player's nation level, then the page's alliances with their members.
     */
    private static synchronized void alliances(Session s, DataInputStream in) throws IOException {
        int perPage = Math.max(1, in.readByte());
        int page = in.readShort();
        Reply r = new Reply(15063);
        r.writeInt(ALLIANCES.size());
        r.writeByte(0);
        int from = Math.min(ALLIANCES.size(), first(page, perPage));
        List<Alliance> shown = ALLIANCES.subList(from, Math.min(ALLIANCES.size(), from + perPage));
        r.writeByte(shown.size());
        for (Alliance a : shown) {
            r.writeInt(a.id);
            r.writeUTF(a.name);
            r.writeByte(a.members.size());
            for (Nation m : a.members) {
                brief(r, m);
            }
        }
        s.send(r);
    }

    /**
     * createAlliance (the name): the king's nation leads a new alliance; the status and its id
     * (Nation.createAlliance). A nation without an alliance (ChămPa) asks to join it.
     */
    private static synchronized void createAlliance(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        Nation n = kingdom(s);
        if (n == null) {
            refuse(s, 15062, "Mi không phải quốc vương, không có quyền thao tác!");
            return;
        }
        if (allianceOf(n) != null) {
            refuse(s, 15062, "Quốc gia của mi đã thuộc một thế lực!");
            return;
        }
        for (Alliance a : ALLIANCES) {
            if (a.name.equalsIgnoreCase(name)) {
                refuse(s, 15062, "Tên thế lực đã có người dùng!");
                return;
            }
        }
        Alliance a = new Alliance(++lastId, name);
        a.members.add(n);
        if (allianceOf(champa) == null && champa != n) {
            a.requests.add(champa);
        }
        ALLIANCES.add(a);
        Reply r = new Reply(15062);
        r.writeByte(0);
        r.writeInt(a.id);
        s.send(r);
    }

    /** applyAlliance (its id): the leader, a seeded king, says yes at once; the status. */
    private static synchronized void applyAlliance(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Nation n = kingdom(s);
        Alliance a = null;
        for (Alliance each : ALLIANCES) {
            if (each.id == id) {
                a = each;
            }
        }
        if (n == null || a == null) {
            refuse(s, 15065, n == null ? "Mi không phải quốc vương, không có quyền thao tác!" : "Thế lực không tồn tại!");
            return;
        }
        if (allianceOf(n) != null) {
            refuse(s, 15065, "Quốc gia của mi đã thuộc một thế lực!");
            return;
        }
        a.members.add(n);
        ok(s, 15065);
    }

    /** handleAllyRequest (the nation asking, yes or no): the leader's king answers; the status. */
    private static synchronized void answerAlliance(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        boolean yes = in.readBoolean();
        Nation n = kingdom(s);
        Alliance a = n == null ? null : allianceOf(n);
        Nation asker = byId(id);
        if (a == null || a.members.get(0) != n || !a.requests.contains(asker)) {
            refuse(s, 15067, "Mi không có quyền xử lý yêu cầu!");
            return;
        }
        a.requests.remove(asker);
        if (yes) {
            a.members.add(asker);
        }
        ok(s, 15067);
    }

    /** leaveAlliance: the king's nation leaves; the next member leads, an empty alliance is gone. */
    private static synchronized void leaveAlliance(Session s, DataInputStream in) throws IOException {
        Nation n = kingdom(s);
        Alliance a = n == null ? null : allianceOf(n);
        if (a == null) {
            refuse(s, 15069, "Quốc gia của mi không thuộc thế lực nào!");
            return;
        }
        a.members.remove(n);
        if (a.members.isEmpty()) {
            ALLIANCES.remove(a);
        }
        ok(s, 15069);
    }

    /**
     * warList (byte kind: 1 the attacks, 2 the defences; byte per page, short page), the tabs
     * 14103/14104 of window 141 (Nation.fetchWars): the pages, then the wars of the alliance's
     * members on that side: the time, the attacker (id, name, 1: reinforcements may be asked),
     * the defender (name, id), the stake, the answer, whether a drill. Without an alliance -1
     * and the message.
     */
    private static synchronized void allianceWars(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        in.readByte();
        in.readShort();
        Nation n = nationOf(s.character);
        Alliance a = n == null ? null : allianceOf(n);
        Reply r = new Reply(15066);
        if (a == null) {
            r.writeInt(-1);
            r.writeUTF("Quốc gia của mi không thuộc thế lực nào!");
            s.send(r);
            return;
        }
        List<Nation[]> wars = new ArrayList<>();
        for (Nation m : a.members) {
            Nation rival = Wars.rival(m);
            Wars.Declaration d = rival == null ? null : declaration(m, rival);
            boolean attacks = d == null || d.attacker == m;
            if (rival != null && attacks == (kind == 1)) {
                wars.add(attacks ? new Nation[] {m, rival} : new Nation[] {rival, m});
            }
        }
        r.writeInt(1);
        r.writeByte(wars.size());
        for (Nation[] w : wars) {
            Wars.Declaration d = declaration(w[0], w[1]);
            boolean drill = w[0].wars.getOrDefault(w[1].id, false);
            r.writeUTF(schedule(d));
            r.writeInt(w[0].id);
            r.writeUTF(w[0].name);
            r.writeInt(drill ? 0 : 1);
            r.writeUTF(w[1].name);
            r.writeInt(w[1].id);
            r.writeInt(d == null ? 0 : d.knb);
            r.writeInt(d == null ? 0 : d.bac);
            r.writeByte(d == null ? 0 : d.response);
            r.writeBoolean(drill);
        }
        s.send(r);
    }

    /** The alliance the player's nation leads, or null when the refusal was sent. */
    private static Alliance led(Session s, int type) throws IOException {
        Nation n = kingdom(s);
        Alliance a = n == null ? null : allianceOf(n);
        if (a == null || a.members.get(0) != n) {
            refuse(s, type, n == null ? "Mi không phải quốc vương, không có quyền thao tác!"
                    : "Chỉ có minh chủ mới có quyền thao tác!");
            return null;
        }
        return a;
    }

    /** kickAlly (the nation): the leader's king expels another member; the status. */
    private static synchronized void kickAlly(Session s, DataInputStream in) throws IOException {
        Nation target = byId(in.readInt());
        Alliance a = led(s, 15068);
        if (a == null) {
            return;
        }
        if (target == null || target == a.members.get(0) || !a.members.remove(target)) {
            refuse(s, 15068, "Không thể kích quốc gia này!");
            return;
        }
        ok(s, 15068);
    }

    /** transferLeadership (the nation): the leader's king hands the lead to another member; the status. */
    private static synchronized void handOver(Session s, DataInputStream in) throws IOException {
        Nation target = byId(in.readInt());
        Alliance a = led(s, 15070);
        if (a == null) {
            return;
        }
        if (target == null || target == a.members.get(0) || !a.members.remove(target)) {
            refuse(s, 15070, "Không thể chuyển thế lực cho quốc gia này!");
            return;
        }
        a.members.add(0, target);
        ok(s, 15070);
    }

    /**
     * requestReinforce (the member at war, "Xin viện quân"): the king asks the alliance to
     * reinforce that member's war; the kings of the other members say yes: each offers to
     * reinforce its army (Wars.offer, its list 3). Once a war; the status.
     */
    private static synchronized void reinforce(Session s, DataInputStream in) throws IOException {
        Nation target = byId(in.readInt());
        Nation n = kingdom(s);
        Alliance a = n == null ? null : allianceOf(n);
        String refusal = n == null ? "Mi không phải quốc vương, không có quyền thao tác!"
                : a == null || !a.members.contains(target) ? "Quốc gia này không thuộc thế lực của mi!"
                : Wars.rival(target) == null ? "Quốc gia này không ở trong quốc chiến!" : null;
        int offers = 0;
        for (Nation m : refusal == null ? a.members : new ArrayList<Nation>()) {
            for (Member king : m == target ? new ArrayList<Member>() : m.members) {
                if (king.grade == KING && Wars.offer(target, king)) {
                    offers++;
                }
            }
        }
        if (refusal == null && offers == 0) {
            refusal = "Đã xin viện quân, hãy đợi đối phương xử lý kết quả!";
        }
        if (refusal != null) {
            refuse(s, 15078, refusal);
            return;
        }
        ok(s, 15078);
    }
}
