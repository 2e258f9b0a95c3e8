package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rankings job: the leaderboards of window 202 (its categories 13541, a page 13542, the
 * player's own place 13543) and the strategy guide 16005, the pets' board 16009 with a pet's
 * record 15514, the board by class 16011 with an entry's message thread
 * 16014 (posting 16013), a player's card 16015 and his pet 16016, his details for "Xem" in a
 * player's menu 13532, the nomination 16012; the
 * city card of a player (10511) with its rename 10513, signature 10514, treasury 10512 (also a
 * resting pet's record) and
 * entering the city 10510. The rows are the stand-in's characters (World's MộDung and the
 * ones below) and the players in the world. A list's page is asked for from 1 (PageBrowser).
 */
final class Rankings {

    /** One ranked player: id, name, look (side, race, class), level, gold, nation. */
    static final class Ranked {
        final int id;
        final String name;
        final byte side, range, tier;
        final int level, gold;
        final String nation;

        Ranked(int id, String name, int side, int range, int tier, int level, int gold, String nation) {
            this.id = id;
            this.name = name;
            this.side = (byte) side;
            this.range = (byte) range;
            this.tier = (byte) tier;
            this.level = level;
            this.gold = gold;
            this.nation = nation;
        }

        int look() {
            return (side & 1) | (range & 3) << 1 | (tier & 15) << 3;
        }
    }

    /**
     * The players the stand-in seeds, the one table World, Social, Exchange and Characters.levelOf
     * read them from: World's three in the town, and two who are not in the world.
     */
    static final List<Ranked> SEEDED = Arrays.asList(
            new Ranked(World.OTHER_ID, World.OTHER_NAME, 1, 1, 4, 30, 52000, "Cô Tô"),
            new Ranked(World.SECOND_ID, World.SECOND_NAME, 0, 0, 1, 24, 88000, "Đại Lý"),
            new Ranked(World.TRAVELLER_ID, World.TRAVELLER_NAME, 0, 0, 2, 27, 15000, "Linh Thứu"),
            new Ranked(900004, "VươngNgữYên", 1, 1, 3, 12, 30500, "Mạn Đà"),
            new Ranked(900005, "AChâu", 1, 0, 2, 9, 4200, "Nhạn Môn"));

    /** The categories of window 202 (kind, name); each has the same three kinds of player. */
    private static final String[] CATEGORIES = {"Đẳng cấp", "Tài phú", "Album hot"};
    private static final String[] SIDES = {"Tất cả", "Nam", "Nữ"};

    /** The pets' board 123: id, name, kind (GameData job names 7 to 9), rank, owner. */
    private static final Object[][] PETS = {
        {1, "Hỏa Kỳ Lân", 8, 3, World.OTHER_ID},
        {2, "Bạch Hổ", 8, 2, 900002},
        {3, "Thanh Loan", 7, 2, 900004},
        {4, "Huyền Quy", 9, 1, 900003},
        {5, "Kim Điêu", 9, 1, 900005},
    };

    /** The item list 124: name, category (GameData.categoryNames), level, effect text. */
    private static final Object[][] ITEMS = {
        {"Thanh Phong Kiếm", 1, 10, "Công kích +25"},
        {"Hổ Phách Đao", 2, 15, "Công kích +32"},
        {"Bạch Ngọc Trượng", 3, 12, "Pháp công +28"},
        {"Liễu Diệp Cung", 4, 14, "Công kích xa +22"},
        {"Huyền Thiết Giáp", 8, 20, "Phòng thủ +40"},
    };

    /** The message thread of each player's entry on the board by class: name, text. */
    private static final Map<Integer, List<String[]>> THREADS = new HashMap<>();

    /** Each player's city card: name, signature, and the treasury (gold, silver, coins). */
    static final class City {
        String name, signature = "";
        int gold, silver, coins;
    }

    private static final Map<Integer, City> CITIES = new HashMap<>();

    static void register() {
        THREADS.put(World.OTHER_ID, new ArrayList<>(Arrays.asList(
                new String[] {World.SECOND_NAME, "Thần tiên tỉ tỉ!"},
                new String[] {World.TRAVELLER_NAME, "A di đà Phật."})));
        GameServer.on(13541, Rankings::categories);
        GameServer.on(13542, Rankings::page);
        GameServer.on(13543, Rankings::myPlace);
        GameServer.on(16005, Rankings::guide);
        GameServer.on(16009, Rankings::pets);
        GameServer.on(15514, Rankings::pet);
        GameServer.on(16016, Rankings::playerPet);
        GameServer.on(16011, Rankings::byClass);
        GameServer.on(16014, Rankings::thread);
        GameServer.on(16013, Rankings::post);
        GameServer.on(16015, Rankings::card);
        GameServer.on(13532, Rankings::details);
        GameServer.on(16012, Rankings::nominate);
        GameServer.on(10511, Rankings::cityCard);
        GameServer.on(10513, (s, in) -> changeCity(s, in, true));
        GameServer.on(10514, (s, in) -> changeCity(s, in, false));
        GameServer.on(10512, Rankings::withdraw);
        GameServer.on(10510, Rankings::enterCity);
    }

    /** The seeded characters and every character standing in the world. */
    static List<Ranked> everyone() {
        List<Ranked> all = new ArrayList<>(SEEDED);
        for (Session x : GameServer.sessions()) {
            Characters.Character c = x.account == null ? null : Characters.find(x.account, x.character);
            if (c != null) {
                all.add(new Ranked(c.id, c.name, c.side, c.range, c.tier, c.level(), 0, nation(c.id)));
            }
        }
        return all;
    }

    /** The name of the character's nation, or "". */
    private static String nation(int id) {
        synchronized (Nations.class) {
            Nations.Nation n = Nations.nationOf(id);
            return n == null ? "" : n.name;
        }
    }

    static Ranked find(int id) {
        return find(everyone(), id);
    }

    /** The player of that id in the list (SEEDED: one the stand-in seeds), or null. */
    static Ranked find(List<Ranked> list, int id) {
        for (Ranked r : list) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** RankTable.fetchEntries: a count, then each category (kind, name, its kinds of player). */
    private static void categories(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(13541);
        r.writeByte(CATEGORIES.length);
        for (int kind = 0; kind < CATEGORIES.length; kind++) {
            r.writeByte(kind + 1);
            r.writeUTF(CATEGORIES[kind]);
            r.writeByte(SIDES.length);
            for (int side = 0; side < SIDES.length; side++) {
                r.writeByte(side);
                r.writeUTF(SIDES[side]);
            }
        }
        s.send(r);
    }

    /** The board of a category and kind of player, best first. */
    private static List<Ranked> board(int kind, int side) {
        List<Ranked> list = new ArrayList<>();
        for (Ranked p : everyone()) {
            if (side <= 0 || p.side == side - 1) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Ranked p) -> -value(kind, p)));
        return list;
    }

    /** The player's place on the board, from 1; 0 when he is not on it. */
    private static int place(List<Ranked> board, int id) {
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).id == id) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int value(int kind, Ranked p) {
        return kind == 2 ? p.gold : kind == 3 ? Photos.likes(p.id) : p.level;
    }

    /**
     * RankTable.fetchDetail (byte category, byte kind of player, byte per page, short page): the
     * total, the column names, then the page's rows (readLevel: id, name, flags with 1 on the
     * asking player's row, a short, the two cells).
     */
    private static void page(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        int side = in.readByte();
        int perPage = in.readByte();
        int page = in.readShort();
        List<Ranked> list = board(kind, side);
        Reply r = new Reply(13542);
        r.writeShort(list.size());
        r.writeByte(2);
        r.writeUTF("Tên");
        r.writeUTF(kind == 2 ? "Vàng" : kind == 3 ? "Lượt thích" : "Cấp");
        int from = Math.min(Math.max(page - 1, 0) * perPage, list.size());
        int to = Math.min(from + perPage, list.size());
        r.writeByte(to - from);
        for (int i = from; i < to; i++) {
            Ranked p = list.get(i);
            r.writeInt(p.id);
            r.writeUTF(p.name);
            r.writeByte(p.id == s.character ? 1 : 0);
            r.writeShort(0);
            r.writeByte(2);
            r.writeUTF((i + 1) + ". " + p.name);
            r.writeUTF(String.valueOf(value(kind, p)));
        }
        s.send(r);
    }

    /** "Hạng của tôi" (byte category): the text handleItemAction3 shows. */
    private static void myPlace(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        List<Ranked> list = board(kind, 0);
        Reply r = new Reply(13543);
        r.writeUTF(kind < 1 || kind > CATEGORIES.length ? "Bảng xếp hạng không tồn tại!"
                : "Hạng " + CATEGORIES[kind - 1] + " của mi: " + place(list, s.character) + "/" + list.size());
        s.send(r);
    }

    /**
     * RankTable.fetchRanking (int id), the strategy guide: a code, the title and its chapters
     * (read: id, kind, name; kind 1 carries its text and is shown, not fetched).
     */
    private static void guide(Session s, DataInputStream in) throws IOException {
        in.readInt();
        Reply r = new Reply(16005);
        r.writeInt(0);
        r.writeUTF("Hướng dẫn chiến lược");
        r.writeByte(2);
        r.writeInt(1);
        r.writeByte(1);
        r.writeUTF("Lên cấp");
        r.writeUTF("Làm nhiệm vụ và đánh quái để lên cấp.");
        r.writeInt(2);
        r.writeByte(1);
        r.writeUTF("Bảng xếp hạng");
        r.writeUTF("Người chơi mạnh nhất mỗi bảng được vinh danh.");
        s.send(r);
    }

    /** Pet.readFrom: the seeded pet's record (no skills, no players list). */
    private static void petRecord(Reply r, Object[] pet) throws IOException {
        r.writeByte((Integer) pet[0]);
        r.writeUTF((String) pet[1]);
        r.writeByte(1);                 // required level
        r.writeInt(0);                  // weight
        for (int i = 0; i < 5; i++) {
            r.writeInt(100 * (Integer) pet[3]);
        }
        for (int i = 0; i < 5; i++) {
            r.writeShort(10 * (Integer) pet[3]);
        }
        r.writeByte(50);                // growth
        r.writeByte(40);                // enlightenment
        r.writeByte((Integer) pet[3]);  // rank
        r.writeByte((Integer) pet[2]);  // kind
        r.writeLong(30L * 24 * 3600 * 1000);
        r.writeShort(20);               // attack
        r.writeByte(0);                 // attack type
        r.writeShort(200);              // hp
        r.writeShort(100);              // mp
        r.writeByte(10 * (Integer) pet[3]);
        r.writeByte(0);                 // kind
        r.writeByte((Integer) pet[3]);  // quality
        r.writeByte(0);                 // skills
        r.writeShort(0);
        r.writeShort(0);                // readPlayerList
        r.writeByte(0);                 // lock timer
        r.writeInt(0);                  // flags
    }

    /** RoleList.fetchList (short per page, int page, byte kind, -1 all): total, pets, owners. */
    private static void pets(Session s, DataInputStream in) throws IOException {
        int perPage = in.readShort();
        int page = in.readInt();
        int kind = in.readByte();
        List<Object[]> list = new ArrayList<>();
        for (Object[] pet : PETS) {
            if (kind < 0 || (Integer) pet[2] == kind) {
                list.add(pet);
            }
        }
        Reply r = new Reply(16009);
        r.writeInt(list.size());
        int from = Math.min(Math.max(page - 1, 0) * perPage, list.size());
        int to = Math.min(from + perPage, list.size());
        r.writeByte(to - from);
        for (Object[] pet : list.subList(from, to)) {
            petRecord(r, pet);
            r.writeUTF(find((Integer) pet[4]).name);
        }
        s.send(r);
    }

    /** Pet.load (int id): status 0 and the pet's record, or an error. */
    private static void pet(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(15514);
        for (Object[] pet : PETS) {
            if ((Integer) pet[0] == id) {
                r.writeByte(0);
                petRecord(r, pet);
                s.send(r);
                return;
            }
        }
        r.writeByte(-1);
        r.writeUTF("Trân thú không tồn tại!");
        s.send(r);
    }

    /** GuildMember.showPet (int server, int player): the code and the player's pet. */
    private static void playerPet(Session s, DataInputStream in) throws IOException {
        in.readInt();
        int owner = in.readInt();
        Reply r = new Reply(16016);
        for (Object[] pet : PETS) {
            if ((Integer) pet[4] == owner) {
                r.writeInt(0);
                petRecord(r, pet);
                s.send(r);
                return;
            }
        }
        r.writeInt(-1);
        r.writeUTF("Người chơi này không có trân thú!");
        s.send(r);
    }

    /** GuildMember.readEntry: place, look, nation, class, level, status, id, name. */
    private static void member(Reply r, Ranked p, int place) throws IOException {
        r.writeByte(place);
        r.writeInt(p.look());
        r.writeUTF(p.nation);
        r.writeByte(p.tier);
        r.writeInt(p.level);
        r.writeByte(0);
        r.writeInt(p.id);
        r.writeUTF(p.name);
    }

    /**
     * GuildMember.fetchMembers (byte class, -1 all; short per page; int page): total, the asking
     * player's own entry, then the page's entries, by level.
     */
    private static void byClass(Session s, DataInputStream in) throws IOException {
        int tier = in.readByte();
        int perPage = in.readShort();
        int page = in.readInt();
        List<Ranked> list = new ArrayList<>();
        for (Ranked p : board(1, 0)) {
            if (tier < 0 || p.tier == tier) {
                list.add(p);
            }
        }
        Ranked me = find(s.character);
        Reply r = new Reply(16011);
        if (me == null) {
            r.writeInt(-1);
            r.writeUTF("Hãy vào game trước!");
            s.send(r);
            return;
        }
        r.writeInt(list.size());
        member(r, me, place(list, me.id));
        int from = Math.min(Math.max(page - 1, 0) * perPage, list.size());
        int to = Math.min(from + perPage, list.size());
        r.writeByte(to - from);
        for (int i = from; i < to; i++) {
            member(r, list.get(i), i + 1);
        }
        s.send(r);
    }

    /**
     * RankList.fetchMembers (short per page, int page, byte class, int player): total, the
     * footer, then each post (name, text, a string and an int the reader skips).
     */
    private static void thread(Session s, DataInputStream in) throws IOException {
        int perPage = in.readShort();
        int page = in.readInt();
        in.readByte();
        int id = in.readInt();
        List<String[]> posts;
        synchronized (THREADS) {
            posts = new ArrayList<>(THREADS.getOrDefault(id, new ArrayList<>()));
        }
        Reply r = new Reply(16014);
        r.writeInt(posts.size());
        r.writeUTF(posts.isEmpty() ? "Chưa có lời nhắn." : "Lời nhắn cho người chơi này.");
        int from = Math.min(Math.max(page - 1, 0) * perPage, posts.size());
        int to = Math.min(from + perPage, posts.size());
        r.writeByte(to - from);
        for (String[] post : posts.subList(from, to)) {
            r.writeUTF(post[0]);
            r.writeUTF(post[1]);
            r.writeUTF("");
            r.writeInt(0);
        }
        s.send(r);
    }

    /** The post of ActionDispatcher.inputName (str text, byte class, int player): result, text. */
    private static void post(Session s, DataInputStream in) throws IOException {
        String text = in.readUTF().trim();
        in.readByte();
        int id = in.readInt();
        Ranked me = find(s.character);
        Reply r = new Reply(16013);
        if (me == null || find(id) == null) {
            r.writeByte(-1);
            r.writeUTF("Người chơi không tồn tại!");
        } else {
            synchronized (THREADS) {
                THREADS.computeIfAbsent(id, k -> new ArrayList<>()).add(new String[] {me.name, text});
            }
            r.writeByte(0);
            r.writeUTF("Đã gửi lời nhắn!");
        }
        s.send(r);
    }

    /**
     * GuildMember.changeRole (byte class, int player), the player's card: the code, the player
     * (readRoom, as World's room block, without status 1, with his attributes), no items, no skills.
     */
    private static void card(Session s, DataInputStream in) throws IOException {
        in.readByte();
        Ranked p = find(in.readInt());
        Reply r = new Reply(16015);
        if (p == null) {
            r.writeInt(-1);
            r.writeUTF("Người chơi không tồn tại!");
        } else {
            r.writeInt(0);
            World.unit(r, p.id, p.name, p.look(), World.START_X, World.START_Y, 0, 0);
            r.writeInt(100);             // HP and MP (Player4.readInfo), no money shown
            r.writeInt(40);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            World.attributes(r, p.id);
            r.writeByte(-1);
            r.writeByte(0);
            r.writeBoolean(false);
            r.writeShort(0);
            r.writeShort(0);
        }
        s.send(r);
    }

    /**
     * Player2.fillFromUnit (int player), "Xem" on another player (his menu from the players
     * around, the friends or the boards): true and his details (id, name, level, title id, class,
     * look, variant, attributes, title, guild, three scores, nation, detail, depth), no bonuses,
     * and the items he wears; false (the game: offline) for a player the stand-in does not know.
     */
    private static void details(Session s, DataInputStream in) throws IOException {
        Ranked p = find(in.readInt());
        Reply r = new Reply(13532);
        r.writeBoolean(p != null);
        if (p != null) {
            r.writeInt(p.id);
            r.writeUTF(p.name);
            r.writeByte(p.level);
            r.writeByte(0);
            r.writeByte(p.tier);
            r.writeInt(p.look());
            r.writeInt(0);
            r.writeInt(0);
            r.writeUTF("");
            r.writeUTF("");
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeUTF(p.nation);
            r.writeUTF("");
            r.writeByte(0);
            r.writeByte(0);
            List<Items.Item> worn = new ArrayList<>();
            for (Items.Item it : Arrays.copyOf(Items.bag(p.id), Items.BAG_START)) {
                if (it != null) {
                    worn.add(it);
                }
            }
            r.writeByte(worn.size());
            for (Items.Item it : worn) {
                Items.write(r, it);
            }
        }
        s.send(r);
    }

    /** The nomination "Ngôi Sao Đề Cử" (str): a status and the text shown. */
    private static void nominate(Session s, DataInputStream in) throws IOException {
        String text = in.readUTF();
        Reply r = new Reply(16012);
        r.writeByte(0);
        r.writeUTF("Đã gửi đề cử: " + text);
        s.send(r);
    }

    private static City city(Ranked p) {
        synchronized (CITIES) {
            return CITIES.computeIfAbsent(p.id, k -> {
                City c = new City();
                c.name = "Thành " + p.name;
                c.gold = 500;
                c.silver = 200;
                c.coins = 10;
                return c;
            });
        }
    }

    /**
     * PlayerProfile.load (int player): status 0, then PlayerProfile.read: city name, title,
     * relation, signature, id, nation, side, look (Sprite.createUnit), rank, bonus, description,
     * notes, the treasury.
     */
    private static void cityCard(Session s, DataInputStream in) throws IOException {
        Ranked p = find(in.readInt());
        Reply r = new Reply(10511);
        if (p == null) {
            r.writeByte(-1);
            r.writeUTF("Người chơi không tồn tại!");
            s.send(r);
            return;
        }
        City c = city(p);
        r.writeByte(0);
        r.writeUTF(c.name);
        r.writeUTF("Cấp " + p.level);
        r.writeUTF("");
        r.writeUTF(c.signature);
        r.writeInt(p.id);
        r.writeUTF(p.nation);
        r.writeByte(p.side);
        r.writeInt(p.look());
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(place(board(1, 0), p.id));
        r.writeInt(p.level * 10);
        r.writeUTF("Thành của " + p.name + ".");
        r.writeUTF("");
        r.writeInt(c.gold);
        r.writeInt(c.silver);
        r.writeInt(c.coins);
        s.send(r);
    }

    /** 10513 (int player, str city name) and 10514 (int player, str signature): a status. */
    private static void changeCity(Session s, DataInputStream in, boolean name) throws IOException {
        int id = in.readInt();
        String text = in.readUTF().trim();
        Reply r = new Reply(name ? 10513 : 10514);
        Ranked p = find(id);
        if (p == null || id != s.character) {
            r.writeByte(-1);
            r.writeUTF("Không phải thành của mi!");
        } else if (name && text.isEmpty()) {
            r.writeByte(-1);
            r.writeUTF("Tên thành không thể trống!");
        } else {
            if (name) {
                city(p).name = text;
            } else {
                city(p).signature = text;
            }
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * Withdrawing from "Kim Khố" (int player): status 0 and the three amounts taken out, which
     * reach the character's KNB, Lá and Bạc (PlayerProfile adds them to its stats 11 to 13).
     * A resting pet's "C.Tiết" (Pet.activate) sends the same request with the pet's bag slot:
     * for a slot of the character's that holds a pet, status 0 and its record (Pets.pet).
     */
    private static void withdraw(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(10512);
        Ranked p = find(id);
        Items.Item[] bag = Items.bag(s.character);
        if (id >= 0 && id < bag.length && bag[id] != null && bag[id].code == Items.PET) {
            r.writeByte(0);
            Pets.pet(r, s.character);
        } else if (p == null || id != s.character) {
            r.writeByte(-1);
            r.writeUTF("Không phải thành của mi!");
        } else {
            City c = city(p);
            r.writeByte(0);
            r.writeInt(c.gold);
            r.writeInt(c.silver);
            r.writeInt(c.coins);
            Mail.add(id, new int[] {c.gold, c.silver, c.coins}, 1);
            c.gold = c.silver = c.coins = 0;
        }
        s.send(r);
    }

    /**
     * PlayerProfile.validate (int player, int 64), entering the city: status 0, then the block
     * reader's head with no blocks: the one map, at its gate.
     */
    private static void enterCity(Session s, DataInputStream in) throws IOException {
        Ranked p = find(in.readInt());
        Reply r = new Reply(10510);
        if (p == null) {
            r.writeByte(-1);
            r.writeUTF("Thành không tồn tại!");
        } else {
            s.x = 4;
            s.y = 12;
            r.writeByte(0);
            r.writeInt(World.MAP_ID);
            r.writeByte(s.x);
            r.writeByte(s.y);
            r.writeInt(0);
        }
        s.send(r);
    }
}
