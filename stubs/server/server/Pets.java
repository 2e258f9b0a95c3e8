package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stat points, skills and pets: the stats a character enters with (in its record, World.attributes;
 * its points by the push 11037, sent by World.enter through entered) and allocating its free
 * points (11003); the skill master (an NPC
 * of type 7), his shop's skills (14001) and learning a skill's next level (14002), the skills a
 * character knows (block 32 of the world's replies, written by skills); the pet a character has
 * out (the room block, activePet; sent to fight and called back through Items' 12001); the pet
 * fusion shop of the tamer (an NPC whose service is 10911: its pets 11509, one in fusion mode 11511,
 * the bag's materials for it 11512, fusing it at once with the materials the stand-in picks 11513,
 * making it 11510 with the materials sent); a skill forgotten or lowered a level (14003, 14006),
 * the auto-cast skills' slots (14004, 14005; pushed with the auto-battle skill by 14011 on
 * entering), the auto-battle skill (14009, 14010) and the skill book (14007 preview, 14008 learn).
 */
final class Pets {

    /** A new character's five stats (ids 6 to 10: strength, constitution, agility, intellect, perception) and free points. */
    static final int[] START_STATS = {5, 5, 5, 5, 5};
    static final int START_POINTS = 10;
    /** A new character's skill points (stat 5); a skill level costs one. */
    static final int START_SKILL_POINTS = 3;

    /** The skill shop of the master: its id (1..1999, a player's shop, GameData.getIdTier 0). */
    static final int SKILL_SHOP = 1;
    static final int MASTER_ID = 60, MASTER_X = 17, MASTER_Y = 10;
    /** Its skills: id, kind (3 active, 1 passive, 2 auto-cast: Skill.readBasics), name, description, top level. */
    private static final Object[][] SKILLS = {
        {101, 3, "Liệt Hỏa Trảm", "Một nhát chém lửa vào đối thủ.", 3},
        {102, 1, "Thiết Bố Sam", "Da thịt cứng như sắt, tăng phòng ngự.", 3},
        {104, 2, "Hộ Thể Cương Khí", "Tự phát khi bị đánh, giảm sát thương.", 3},
    };
    /** The skill of the skill book (Items' catalogue, type 31), learned or raised a level a use for BOOK_POINTS. */
    private static final Object[] BOOK_SKILL = {103, 2, "Kim Cương Chưởng", "Chưởng lực tự phát, đẩy lùi đối thủ.", 3};
    static final int BOOK = 601, BOOK_POINTS = 1;
    /** Forgetting a skill or one level of it costs this much Bạc (currency 13, World's entry: Skill.REQUIREMENTS). */
    static final int FORGET_FEE = 2000;
    /** The slots of auto-cast skills a character has (Skill.readUpdate), and its auto-battle skill. */
    static final int SLOTS = 1;
    private static final Map<Integer, int[]> SLOTS_OF = new HashMap<>();
    private static final Map<Integer, Integer> AUTO = new HashMap<>();

    /** The pet every character starts with, worn in the bag's slot 1 (Items.PET). */
    static final String PET_NAME = "Linh Hồ";
    /**
     * Its five stats (strength, constitution, agility, intellect, perception), level, growth,
     * enlightenment. The level is kept on its bag item when it is called back, as the level that
     * item needs (Item3.checkRequirements): no higher than a new character's, who sends it out again.
     */
    static final int[] PET_STATS = {12, 9, 15, 6, 8};
    static final int PET_LEVEL = 1, PET_GROWTH = 60, PET_ENLIGHTENMENT = 40;

    /** The tamer: his id, cell and service (GameData.isRange10911: the pet fusion shop, openSelection 4). */
    static final int TAMER_ID = 64, TAMER_X = 17, TAMER_Y = 12, FUSION_SHOP = 10911;
    /** The pets he fuses: member id (the recipe), name, quality, description; each takes FUSION_MATERIALS. */
    private static final Object[][] FUSIONS = {
        {1, PET_NAME, 2, "Hồ ly nhanh nhẹn."},
        {2, "Hỏa Kỳ Lân", 3, "Thần thú lửa, sức mạnh lớn."},
    };
    /** One of each a fusion uses up (Items' catalogue codes). */
    static final int[] FUSION_MATERIALS = {Items.HIDE, Items.ORE};

    /** Each character's skill levels by skill id, and its skill points; by character id. */
    private static final Map<Integer, Map<Integer, Integer>> LEVELS = new HashMap<>();
    private static final Map<Integer, Integer> SKILL_POINTS = new HashMap<>();

    /** Each character's stats 6..10 and, last, its free points (stat 4), by character id. */
    private static final Map<Integer, int[]> STATS = new HashMap<>();

    static void register() {
        GameServer.on(11003, Pets::allocate);
        GameServer.on(14001, Pets::skillShop);
        GameServer.on(14002, Pets::learn);
        GameServer.on(14003, (s, in) -> forget(s, in, false));
        GameServer.on(14006, (s, in) -> forget(s, in, true));
        GameServer.on(14004, (s, in) -> slot(s, in, true));
        GameServer.on(14005, (s, in) -> slot(s, in, false));
        GameServer.on(14009, (s, in) -> auto(s, in, true));
        GameServer.on(14010, (s, in) -> auto(s, in, false));
        GameServer.on(14007, (s, in) -> book(s, in, false));
        GameServer.on(14008, (s, in) -> book(s, in, true));
        GameServer.on(11509, Pets::fusionShop);
        GameServer.on(11511, Pets::fusionPet);
        GameServer.on(11512, Pets::fusionChoices);
        GameServer.on(11513, Pets::fusionMaterials);
        GameServer.on(11510, Pets::fuse);
        // The skill master (Quest2.read, type 7: the row's text and the skill shop's id).
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, MASTER_ID, 0, 7, 8, "Võ Sư", "Võ Sư", "Muốn mạnh hơn thì phải học kĩ năng.",
                    3, 0, MASTER_X, MASTER_Y, 0, 0);
            out.writeUTF("Học kĩ năng");
            out.writeShort(SKILL_SHOP);
        });
        // The tamer (type 2, as the smiths: his service row and its id).
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, TAMER_ID, 0, 2, World.OTHER_LOOK, "Thú Sư", "", "Hợp thành trân thú ở đây.",
                    3, 0, TAMER_X, TAMER_Y, 0, 0);
            out.writeUTF("Hợp thành trân thú");
            out.writeShort(FUSION_SHOP);
        });
    }

    private static synchronized Map<Integer, Integer> levels(int character) {
        return LEVELS.computeIfAbsent(character, c -> new HashMap<>());
    }

    private static synchronized int skillPoints(int character) {
        return SKILL_POINTS.computeIfAbsent(character, c -> START_SKILL_POINTS);
    }

    private static synchronized int[] slots(int character) {
        return SLOTS_OF.computeIfAbsent(character, c -> new int[SLOTS]);
    }

    /** The shop's skills and the book's, by id; null for none. */
    private static Object[] find(int id) {
        for (Object[] each : SKILLS) {
            if ((Integer) each[0] == id) {
                return each;
            }
        }
        return (Integer) BOOK_SKILL[0] == id ? BOOK_SKILL : null;
    }

    /** A refusal (PacketFactory's status reply: byte -1 and the text the client shows). */
    private static void refuse(Session s, int type, String text) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(-1);
        r.writeUTF(text);
        s.send(r);
    }

    /** handleReply11037: the skill points (stat 5) given back or spent, which the skill replies' second int does not set. */
    private static void points(Session s, int change) throws IOException {
        Reply r = new Reply(11037);
        r.writeByte(1);
        r.writeShort(5);
        r.writeInt(change);
        s.send(r);
    }

    /**
     * newBuffRequest (14003) / newDebuffRequest (14006): int skill, byte (1 for a pet). Forgetting
     * the skill, or one level of it (not below 1), costs FORGET_FEE Bạc and gives back the skill
     * points of the levels taken; a skill forgotten leaves its slot and the auto-battle. The reply
     * (Skill.handleMenuOption): status 0, the skill id, the skill points now (copy D's name; copy
     * B keeps it as Player4.skillIndex, so the push 11037 goes first), the KNB, Lá and Bạc now,
     * then true, the skill at its level now (readBasic) and its bonus level, or false for one gone.
     */
    private static void forget(Session s, DataInputStream in, boolean oneLevel) throws IOException {
        int id = in.readInt();
        in.readByte();
        int type = oneLevel ? 14006 : 14003;
        Object[] skill = find(id);
        Map<Integer, Integer> known = levels(s.character);
        Integer level = known.get(id);
        if (skill == null || level == null) {
            refuse(s, type, "Không có kĩ năng này!");
            return;
        } else if (oneLevel && level <= 1) {
            refuse(s, type, "Kĩ năng đã ở cấp thấp nhất!");
            return;
        } else if (!Items.pay(s.character, FORGET_FEE)) {
            refuse(s, type, "Bạc không đủ!");
            return;
        }
        int back = oneLevel ? 1 : level;
        synchronized (Pets.class) {
            if (oneLevel) {
                known.put(id, level - 1);
            } else {
                known.remove(id);
                int[] slots = slots(s.character);
                for (int i = 0; i < slots.length; i++) {
                    slots[i] = slots[i] == id ? 0 : slots[i];
                }
                AUTO.remove(s.character, id);
            }
            SKILL_POINTS.put(s.character, skillPoints(s.character) + back);
        }
        points(s, back);
        Reply r = new Reply(type);
        r.writeByte(0);
        r.writeInt(id);
        r.writeInt(skillPoints(s.character));
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(Items.money(s.character));
        r.writeBoolean(oneLevel);
        if (oneLevel) {
            skill(r, skill, level - 1);
            r.writeByte(0);
        }
        s.send(r);
    }

    /**
     * newEnterRoomRequest: byte (1 for a pet), int skill; 14004 puts a known auto-cast skill (kind
     * 2) into the first free slot, as the client does, refused when all SLOTS are taken; 14005
     * takes it out. The reply (PacketFactory case 14004/14005): status 0 only.
     */
    private static void slot(Session s, DataInputStream in, boolean put) throws IOException {
        in.readByte();
        int id = in.readInt();
        int type = put ? 14004 : 14005;
        Object[] skill = find(id);
        if (skill == null || (Integer) skill[1] != 2 || !levels(s.character).containsKey(id)) {
            refuse(s, type, "Không có kĩ năng này!");
            return;
        }
        int[] slots = slots(s.character);
        synchronized (Pets.class) {
            int at = -1;
            for (int i = slots.length - 1; i >= 0; i--) {
                at = slots[i] == (put ? 0 : id) ? i : at;
            }
            if (put && at < 0) {
                refuse(s, type, "Các ô kĩ năng đã đầy, hãy bỏ bớt một kĩ năng!");
                return;
            }
            if (at >= 0) {
                slots[at] = put ? id : 0;
            }
        }
        Reply r = new Reply(type);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * 14009 (byte for a pet, int skill): a known active skill (kind 3) becomes the auto-battle
     * skill; 14010 (byte) clears it. The reply (a status reply, Skill.handleAction 11039): status 0.
     */
    private static void auto(Session s, DataInputStream in, boolean set) throws IOException {
        in.readByte();
        int type = set ? 14009 : 14010;
        if (set) {
            int id = in.readInt();
            Object[] skill = find(id);
            if (skill == null || (Integer) skill[1] != 3 || !levels(s.character).containsKey(id)) {
                refuse(s, type, "Không có kĩ năng này!");
                return;
            }
            synchronized (Pets.class) {
                AUTO.put(s.character, id);
            }
        } else {
            synchronized (Pets.class) {
                AUTO.remove(s.character);
            }
        }
        Reply r = new Reply(type);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * The skill book (Skill.tryLevelUp): 14007 (short the book's slot, short the pet's: -1) asks
     * what it teaches: an int and a byte the client skips, the skill points it costs, the skill
     * id, the level it gives (1: learned new), then 1 and that level of the skill (readBasic). The
     * dialog answered, 14008 (int skill, byte level, bool, short slot, short pet slot) learns it:
     * the skill points left (copy D's name; B's Player4.skillIndex, so the push 11037 first), the
     * skill (readBasic), no bonus, and no item given back (count 0, a slot). The book stays; the
     * skill at its top level, or too few skill points, is refused.
     */
    private static void book(Session s, DataInputStream in, boolean learn) throws IOException {
        int type = learn ? 14008 : 14007;
        if (learn) {
            in.readInt();
            in.readByte();
            in.readBoolean();
        }
        int slot = in.readShort();
        in.readShort();
        Items.Item[] bag = Items.bag(s.character);
        Map<Integer, Integer> known = levels(s.character);
        int level = known.getOrDefault((Integer) BOOK_SKILL[0], 0) + 1;
        if (slot < 0 || slot >= bag.length || bag[slot] == null || bag[slot].code != BOOK) {
            refuse(s, type, "Vật phẩm không tồn tại!");
            return;
        } else if (level > (Integer) BOOK_SKILL[4]) {
            refuse(s, type, "Kĩ năng đã đạt cấp cao nhất!");
            return;
        } else if (skillPoints(s.character) < BOOK_POINTS) {
            refuse(s, type, "Điểm kĩ năng không đủ!");
            return;
        }
        Reply r = new Reply(type);
        r.writeByte(0);
        if (!learn) {
            r.writeInt(0);
            r.writeByte(0);
            r.writeInt(BOOK_POINTS);
            r.writeShort((Integer) BOOK_SKILL[0]);
            r.writeByte(level);
            r.writeByte(1);
            skill(r, BOOK_SKILL, level);
            s.send(r);
            return;
        }
        synchronized (Pets.class) {
            known.put((Integer) BOOK_SKILL[0], level);
            SKILL_POINTS.put(s.character, skillPoints(s.character) - BOOK_POINTS);
        }
        points(s, -BOOK_POINTS);
        r.writeInt(skillPoints(s.character));
        skill(r, BOOK_SKILL, level);
        r.writeBoolean(false);
        r.writeByte(0);
        r.writeShort(slot);
        s.send(r);
    }

    /**
     * A skill at a level as Skill.readBasics reads it: id, level, name, kind, description, the
     * weapon needed (0 any), three effects (type, value), then for a kind other than 1 the combat
     * block (damage, rank, duration, hit, MP and HP cost, targets, damage range, reach, extras).
     */
    private static void skill(DataOutputStream r, Object[] skill, int level) throws IOException {
        int kind = (Integer) skill[1];
        r.writeShort((Integer) skill[0]);
        r.writeByte(level);
        r.writeUTF((String) skill[2]);
        r.writeByte(kind);
        r.writeUTF((String) skill[3]);
        r.writeByte(0);
        for (int i = 0; i < 3; i++) {
            r.writeByte(0);
            r.writeShort(0);
        }
        if (kind != 1) {
            r.writeByte(10 * level);
            r.writeByte(1);
            r.writeByte(0);
            r.writeByte(0);
            r.writeShort(5 * level);
            r.writeShort(0);
            r.writeByte(1);
            r.writeShort(10 * level);
            r.writeShort(20 * level);
            r.writeByte(1);
            r.writeByte(0);
            r.writeByte(0);
            r.writeByte(0);
        }
    }

    /**
     * The shop's entry of a skill (Skill.readFull): the level to learn next, then its costs:
     * short skill points, the KNB, Lá and Bạc prices (none), the class (the character's, so the
     * name has no "Vượt chức"), the level needed.
     */
    private static void offer(DataOutputStream r, Object[] skill, int level, int tier) throws IOException {
        skill(r, skill, level);
        r.writeShort(1);
        r.writeShort(0);
        r.writeShort(0);
        r.writeInt(0);
        r.writeByte(tier);
        r.writeByte(0);
    }

    /** The room block's pet (readRoom, Pet.read): the pet worn in slot 1, or -1 for none. */
    static void activePet(DataOutputStream r, int character) throws IOException {
        Items.Item worn = Items.bag(character)[1];
        if (worn == null) {
            r.writeByte(-1);
        } else {
            pet(r, character);
        }
    }

    /**
     * The pet as Pet.readFrom reads it: id, name, its level (shown as its Lv), weight, five ints,
     * the five stats, growth, enlightenment, rank, tier, the life left (ms), attack, attack type,
     * HP and MP base, its attacks a round less one (stat 35), kind (4, a pet), quality, its skill
     * ids, a short, its skills (readPlayerList: those a potential stone gave the character's pet),
     * a lock timer, flags.
     */
    static void pet(DataOutputStream r, int character) throws IOException {
        pet(r, PET_NAME, character);
    }

    private static void pet(DataOutputStream r, String name, int character) throws IOException {
        r.writeByte(1);
        r.writeUTF(name);
        r.writeByte(PET_LEVEL);
        r.writeInt(0);
        for (int i = 0; i < 5; i++) {
            r.writeInt(0);
        }
        for (int stat : PET_STATS) {
            r.writeShort(stat);
        }
        r.writeByte(PET_GROWTH);
        r.writeByte(PET_ENLIGHTENMENT);
        r.writeByte(PET_LEVEL);
        r.writeByte(1);
        r.writeLong(30L * 24 * 3600 * 1000);
        r.writeShort(20);
        r.writeByte(0);
        r.writeShort(120);
        r.writeShort(60);
        r.writeByte(0);
        r.writeByte(4);
        r.writeByte(2);
        r.writeByte(0);
        r.writeShort(0);
        Items.petSkills(r, character);
        r.writeByte(0);
        r.writeInt(0);
    }

    /** Block 32 of the world's replies (readPlayerList): short n, each skill known and its bonus level. */
    static void skills(DataOutputStream r, int character) throws IOException {
        Map<Integer, Integer> known = levels(character);
        r.writeShort(known.size());
        for (Integer id : known.keySet()) {
            skill(r, find(id), known.get(id));
            r.writeByte(0);
        }
    }

    /**
     * newSkillInfoRequest (short shop): ActionDispatcher2.readSkillData reads the shop id, the
     * count, the most skills one may hold, then each skill's next level (readFull) and its top level.
     */
    private static void skillShop(Session s, DataInputStream in) throws IOException {
        short shop = in.readShort();
        Characters.Character c = Characters.find(s.account, s.character);
        Reply r = new Reply(14001);
        r.writeShort(shop);
        if (shop != SKILL_SHOP || c == null) {
            r.writeByte(-1);
            r.writeUTF("Tiệm kĩ năng không có ở đây!");
            s.send(r);
            return;
        }
        Map<Integer, Integer> known = levels(c.id);
        r.writeByte(SKILLS.length);
        r.writeByte(10);
        for (Object[] skill : SKILLS) {
            int next = Math.min(known.getOrDefault(skill[0], 0) + 1, (Integer) skill[4]);
            offer(r, skill, next, c.tier);
            r.writeByte((Integer) skill[4]);
        }
        s.send(r);
    }

    /**
     * newPlayerInfo (short shop, int skill, int level, bool, [3 costs]): a skill point for the
     * next level; none left, or a level not next, is refused. The reply (Skill.handleAction 11021):
     * status 0, the skill id, the skill points left, the KNB, Lá and Bạc the player has now, then
     * the shop's entry of the level after (byte 1 and readFull; 0 at the top) and no other skill
     * learned instead (false).
     */
    private static void learn(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int id = in.readInt();
        int level = in.readInt();
        Characters.Character c = Characters.find(s.account, s.character);
        Object[] skill = null;
        for (Object[] each : SKILLS) {
            skill = (Integer) each[0] == id ? each : skill;
        }
        Reply r = new Reply(14002);
        if (c == null || skill == null) {
            r.writeByte(-1);
            r.writeUTF("Không có kĩ năng này!");
            s.send(r);
            return;
        }
        Map<Integer, Integer> known = levels(c.id);
        int points = skillPoints(c.id);
        if (level != known.getOrDefault(id, 0) + 1 || level > (Integer) skill[4]) {
            r.writeByte(-1);
            r.writeUTF("Kĩ năng đã đạt cấp cao nhất!");
        } else if (points < 1) {
            r.writeByte(-1);
            r.writeUTF("Điểm kĩ năng không đủ!");
        } else {
            synchronized (Pets.class) {
                known.put(id, level);
                SKILL_POINTS.put(c.id, points - 1);
            }
            r.writeByte(0);
            r.writeInt(id);
            r.writeInt(points - 1);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(Items.money(c.id));
            if (level < (Integer) skill[4]) {
                r.writeByte(1);
                offer(r, skill, level + 1, c.tier);
            } else {
                r.writeByte(0);
            }
            r.writeBoolean(false);
        }
        s.send(r);
    }

    static synchronized int[] stats(int character) {
        return STATS.computeIfAbsent(character, c -> {
            int[] s = new int[6];
            System.arraycopy(START_STATS, 0, s, 0, 5);
            s[5] = START_POINTS;
            return s;
        });
    }

    /**
     * handleReply11037 adds each (short stat, int amount) to the player's stat (Player4.setStat):
     * the character's exp and the exp its next level takes (stats 0 and 1, the player panel's
     * "Exp"), free points and skill points, onto the new player of the world entry (its five
     * stats came in its record, World's room block).
     */
    static void entered(Session s) throws IOException {
        int[] st = stats(s.character);
        Characters.Character c = Characters.find(s.account, s.character);
        Reply r = new Reply(11037);
        r.writeByte(4);
        r.writeShort(0);
        r.writeInt(c.exp);
        r.writeShort(1);
        r.writeInt(c.nextExp());
        r.writeShort(4);
        r.writeInt(st[5]);
        r.writeShort(5);
        r.writeInt(skillPoints(s.character));
        s.send(r);
        // Skill.readUpdate: no skill list (player.playerList, which nothing reads), the slots of
        // auto-cast skills, the auto-battle skill (-1 none)
        Reply u = new Reply(14011);
        u.writeShort(0);
        int[] slots = slots(s.character);
        u.writeByte(slots.length);
        for (int id : slots) {
            u.writeShort(id);
        }
        u.writeShort(AUTO.getOrDefault(s.character, -1));
        s.send(u);
    }

    /**
     * 11037 as entered sends it, after exp won: the levels it gave raise the exp the next level
     * takes (stat 1, the player panel's "Exp").
     */
    static void levelled(Session s, int gained) throws IOException {
        if (gained > 0) {
            Reply r = new Reply(11037);
            r.writeByte(1);
            r.writeShort(1);
            r.writeInt(gained * Characters.LEVEL_EXP);
            s.send(r);
        }
    }

    /**
     * What lowering a stat costs, as World's enter reply tells the client (PetStatPanel.costParams):
     * Lá a point lowered, and at most this much for one allocation.
     */
    static final int LOWER_COST = 2, LOWER_CAP = 100;

    /**
     * newShortcutsRequest (PetStatPanel.commit): byte n, n x (short stat 6..10, int change).
     * The points come from the free ones, a lowered stat gives its points back; more than the
     * free points, or a stat below zero, is refused. The points lowered cost LOWER_COST Lá each
     * (at most LOWER_CAP), KNB standing in for the Lá short, as the client's dialog offers
     * (MapObject.checkCost). The reply (PacketFactory case 11003): status, then short, int, int
     * (copies A and C: level, exp, next exp), the stats strength, agility, intellect,
     * constitution, perception, and the KNB, Lá and Bạc the player has now (copies A and C).
     */
    private static void allocate(Session s, DataInputStream in) throws IOException {
        int n = in.readByte();
        int[] st = stats(s.character);
        int[] next = st.clone();
        int lowered = 0;
        for (int i = 0; i < n; i++) {
            int stat = in.readShort() - 6;
            int change = in.readInt();
            if (stat >= 0 && stat < 5) {
                next[stat] += change;
                next[5] -= change;
                lowered -= Math.min(change, 0);
            }
        }
        boolean ok = next[5] >= 0;
        for (int i = 0; i < 5; i++) {
            ok &= next[i] >= 0;
        }
        int[] money = Mail.money(s.character);
        int cost = Math.min(LOWER_COST * lowered, LOWER_CAP);
        int leaves = Math.min(cost, money[1]);
        Reply r = new Reply(11003);
        if (!ok || money[0] < cost - leaves) {
            r.writeByte(-1);
            r.writeUTF(ok ? "Lá không đủ!" : "Điểm tiềm năng không đủ!");
            s.send(r);
            return;
        }
        synchronized (Pets.class) {
            System.arraycopy(next, 0, st, 0, 6);
            money[1] -= leaves;
            money[0] -= cost - leaves;
        }
        Characters.Character c = Characters.find(s.account, s.character);
        r.writeByte(0);
        r.writeShort(c.level());
        r.writeInt(c.exp);
        r.writeInt(c.nextExp());
        for (int i : new int[] {0, 2, 3, 1, 4}) {
            r.writeShort(st[i]);
        }
        r.writeInt(money[0]);
        r.writeInt(money[1]);
        r.writeInt(money[2]);
        s.send(r);
    }

    private static Object[] fusion(int member) {
        for (Object[] f : FUSIONS) {
            if ((Integer) f[0] == member) {
                return f;
            }
        }
        return null;
    }

    /** The bag slots of one of each material, or null when one is missing. */
    private static short[] materials(int character) {
        Items.Item[] bag = Items.bag(character);
        short[] slots = new short[FUSION_MATERIALS.length];
        for (int m = 0; m < slots.length; m++) {
            slots[m] = -1;
            for (int k = Items.BAG_START; k <= Items.BAG_END && slots[m] < 0; k++) {
                if (bag[k] != null && bag[k].code == FUSION_MATERIALS[m]) {
                    slots[m] = (short) k;
                }
            }
            if (slots[m] < 0) {
                return null;
            }
        }
        return slots;
    }

    /**
     * Candidate.loadAll (short forge type; a generic reply, no status): a count, then each pet:
     * group, slot, member id, icon frame, then the pet made (id, name, sprite, quality, description).
     */
    private static void fusionShop(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Reply r = new Reply(11509);
        r.writeByte(FUSIONS.length);
        for (Object[] f : FUSIONS) {
            r.writeByte(0);
            r.writeByte((Integer) f[0]);
            r.writeInt((Integer) f[0]);
            r.writeByte(10);
            r.writeInt((Integer) f[0]);
            r.writeUTF((String) f[1]);
            r.writeInt(8);
            r.writeByte((Integer) f[2]);
            r.writeUTF((String) f[3]);
        }
        s.send(r);
    }

    /**
     * ActionDispatcher's choice 55 (byte group, byte slot, short forge type, int member): status,
     * the pet (Pet.readFrom), its level (short) and rank (byte); window 52 then shows it in mode 4.
     */
    private static void fusionPet(Session s, DataInputStream in) throws IOException {
        in.readByte();
        in.readByte();
        in.readShort();
        Object[] f = fusion(in.readInt());
        Reply r = new Reply(11511);
        if (f == null) {
            r.writeByte(-1);
            r.writeUTF("Không có trân thú này!");
        } else {
            r.writeByte(0);
            pet(r, (String) f[1], -1);
            r.writeShort(1);
            r.writeByte(1);
        }
        s.send(r);
    }

    /**
     * "Chọn tài liệu" (int owner = the member id, int pet id, short forge type, byte kind; a status
     * reply, Candidate.fromPet): the number of materials the fusion takes, the KNB, Lá and Bạc it
     * costs (none), its text, then the bag's stacks of its materials (a count; each the bag slot,
     * name, quality and level, which window 121 shows as "Lv"), in the order of FUSION_MATERIALS,
     * the order the client sends the ones picked in and fuse checks them in.
     */
    private static void fusionChoices(Session s, DataInputStream in) throws IOException {
        Object[] f = fusion(in.readInt());
        Reply r = new Reply(11512);
        if (f == null) {
            r.writeByte(-1);
            r.writeUTF("Không có trân thú này!");
            s.send(r);
            return;
        }
        Items.Item[] bag = Items.bag(s.character);
        List<Integer> held = new ArrayList<>();
        for (int code : FUSION_MATERIALS) {
            for (int k = Items.BAG_START; k <= Items.BAG_END; k++) {
                if (bag[k] != null && bag[k].code == code) {
                    held.add(k);
                }
            }
        }
        r.writeByte(0);
        r.writeByte(FUSION_MATERIALS.length);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeUTF("Hợp thành " + f[1]);
        r.writeByte(held.size());
        for (int k : held) {
            r.writeShort(k);
            r.writeUTF(bag[k].name);
            r.writeByte(bag[k].quality);
            r.writeInt(bag[k].level);
        }
        s.send(r);
    }

    /**
     * "Hợp thành ngay" (int owner = the member id, int pet id, short forge type, byte kind):
     * status, then whether materials were found and the text, and when found their bag slots
     * (a count, shorts) and the KNB, Lá and Bạc it costs (none).
     */
    private static void fusionMaterials(Session s, DataInputStream in) throws IOException {
        int member = in.readInt();
        short[] slots = materials(s.character);
        Reply r = new Reply(11513);
        r.writeByte(0);
        r.writeBoolean(fusion(member) != null && slots != null);
        if (fusion(member) == null || slots == null) {
            r.writeUTF("Tài liệu không đủ, cần Da Thú và Quặng Sắt!");
        } else {
            r.writeUTF("Hợp thành " + fusion(member)[1]);
            r.writeByte(slots.length);
            for (short slot : slots) {
                r.writeShort(slot);
            }
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
        }
        s.send(r);
    }

    /**
     * Candidate.craft (short forge type, int recipe = member id, short pet, byte kind, byte n,
     * n x short bag slot): one of each material used up, the pet put in the bag (the catalogue's
     * pet item); status, whether it was made, the text. Candidate.craft reads no more, so the bag
     * as it is now goes before it in the scene's data blocks (10503, the bag's block alone), as
     * the world answers them: the client takes the materials out and the pet in.
     */
    private static void fuse(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Object[] f = fusion(in.readInt());
        in.readShort();
        in.readByte();
        int n = in.readByte();
        Items.Item[] bag = Items.bag(s.character);
        boolean ok = f != null && n == FUSION_MATERIALS.length;
        short[] slots = new short[Math.max(n, 0)];
        for (int i = 0; i < n; i++) {
            slots[i] = in.readShort();
            ok &= slots[i] >= Items.BAG_START && slots[i] <= Items.BAG_END && bag[slots[i]] != null
                    && i < FUSION_MATERIALS.length && bag[slots[i]].code == FUSION_MATERIALS[i];
        }
        Reply r = new Reply(11510);
        r.writeByte(0);
        r.writeBoolean(ok);
        if (ok) {
            for (short slot : slots) {
                Items.take(s.character, slot, 1);
            }
            Items.give(s.character, Items.PET, 1);
            Reply data = new Reply(10503);
            data.writeByte(0);
            Items.head(data, s, World.ITEMS);
            Items.writeBag(data, Characters.find(s.account, s.character));
            s.send(data);
            r.writeUTF("Hợp thành thành công: " + f[1] + "!");
        } else {
            r.writeUTF("Tài liệu không đủ!");
        }
        s.send(r);
    }
}
