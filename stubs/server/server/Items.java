package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The bag and its items: what a character carries (worn slots 0 to 29, the bag 30 to 89, two
 * pages of 30), the item record the client reads (Item3.parsePacket), and the item requests:
 * using, equipping and taking off, discarding, appraising, inlaying and locking (12001), sorting
 * (12003), an item's details (12016).
 *
 * Other jobs put items into a character's bag with give(character, code, count) and read it with
 * bag(character) (a slot-indexed array; null where empty) or take(character, slot, count).
 */
final class Items {

    static final int BAG_START = 30, BAG_END = 89;

    /** One item a character holds: the fields of Item3's header and details. */
    static final class Item {
        int code;
        String name;
        int type;          // Item3.itemType: 0-12 armour, 13-24 weapons, 25 material, 27 usable, 30 gem
        int icon;          // the frame in the bag's icon sheet (Item3.category)
        int quality;       // 0..4 (GameData.getQualityColor)
        String note = "";
        int count = 1, stack = 1, slot = -1, flags;
        int level = 1;     // requiredLevel
        int durability, maxDurability, price;
        int gems, gemPower, gemValue, sockets, set;
        int minAttack, maxAttack, defence, starMax, starLevel;
        int[] effects = new int[6];       // three (type, value) pairs
        int[] lockEffects = new int[4];   // two (type, value) pairs
        int minutes;       // with flag 1: the minutes left (the VIP card: Storage.wearVipCard)
        String skill = ""; // the merged skill a fusion gives (Item3.mergeSkill)

        Item copy() {
            Item c = new Item();
            c.code = code; c.name = name; c.type = type; c.icon = icon; c.quality = quality;
            c.note = note; c.count = count; c.stack = stack; c.slot = slot; c.flags = flags;
            c.level = level; c.durability = durability; c.maxDurability = maxDurability;
            c.price = price; c.gems = gems; c.gemPower = gemPower; c.gemValue = gemValue;
            c.sockets = sockets; c.set = set; c.minAttack = minAttack; c.maxAttack = maxAttack;
            c.defence = defence; c.starMax = starMax; c.starLevel = starLevel; c.minutes = minutes;
            c.skill = skill;
            c.effects = effects.clone();
            c.lockEffects = lockEffects.clone();
            return c;
        }

        /** Item3.getKind: 1 weapons, 2 armour, 4 usable, 5 materials, 6 gems. */
        int kind() {
            if (type == 32) return 3;
            if (type == 30) return 6;
            if (type == 25 || type == 29 || type == 33) return 5;
            if (type >= 26 && type <= 28 || type == 31) return 4;
            if (type >= 13 && type <= 24 || type == 34) return 1;
            return 2;
        }

        /** The index of GameData.categoryNames the catalogue lists it under (its "Loại"). */
        int category() {
            return type >= 0 && type < CATEGORIES.length ? CATEGORIES[type] : 13;
        }

        boolean stacks() {
            return (flags & 5) == 0 && stack > 1;
        }
    }

    /**
     * The category of each item type (GameData.itemTypeNames) in GameData.categoryNames: armour
     * 0-7 Hộ giáp (8), jewels 8-10 Sức phẩm (9), swords 13-14 Kiếm (1), blades 15-16 Đao (2),
     * light, long and off-hand weapons Vũ khí đặc thù (6), heavy 18 (5), staffs 19 Trượng (3),
     * crossbows and bows 21-23 Cung (4), materials 25, 29, 33 Vật liệu (12), gems 30 Khảm (11),
     * pets 32 Pet (10), magic weapons 34 Pháp khí (7), the rest Khác (13).
     */
    static final int[] CATEGORIES = {8, 8, 8, 8, 8, 8, 8, 8, 9, 9, 9, 13, 13, 1, 1, 2, 2, 6, 5, 3, 6, 4, 4, 4, 6,
            12, 13, 13, 13, 12, 11, 13, 10, 12, 7, 13};

    // The catalogue: code, name, type, icon, quality, level, then what each kind carries; its
    // price is its value (Item3.duration), what Chủ Tiệm pays for a piece (Shops.sell). The
    // quality is also the picture BadgeSprite draws behind the icon (Painter.getImage): quality
    // 1 would draw a character's sheet (ani/10.pd id 1), so the seed uses 0, 2 and 3 (and 20,
    // which has no picture).
    static final int SWORD = 101, ARMOUR = 102, HELMET = 103, BLADE = 104, ARMOUR_PLATE = 105, POTION = 201, CHEST = 202,
            GEM = 301, ORE = 401, HIDE = 402, PET = 501;
    static final int JADE_SWORD = 106, BLUE_GEM = 302, POTENTIAL_STONE = 40020;
    static final Map<Integer, Item> CATALOGUE = new HashMap<>();

    static {
        item(Pets.BOOK, "Bí Kíp Kim Cương", 31, 13, 0, 1).note = "Học hoặc thăng cấp Kim Cương Chưởng, tốn điểm kĩ năng.";
        Item i = item(SWORD, "Thiết Kiếm", 13, 0, 2, 1);
        i.note = "Kiếm sắt, khảm được 3 bảo thạch.";
        i.minAttack = 12; i.maxAttack = 18; i.maxDurability = 50; i.sockets = 3; i.set = 1; i.starMax = 5; i.price = 150;
        i.effects = new int[] {1, 5, 0, 0, 0, 0};                 // Sức Mạnh +5
        i.lockEffects = new int[] {3, 2, 0, 0};
        i = item(ARMOUR, "Giáp Da", 4, 1, 0, 1);
        i.note = "Đai da, giám định được.";
        i.defence = 8; i.maxDurability = 40; i.sockets = 2; i.flags = 16; i.price = 1;  // can be appraised
        i.effects = new int[] {3, 3, 0, 0, 0, 0};                 // Thể Lực +3
        i = item(HELMET, "Mũ Sắt", 2, 2, 0, 1);
        i.defence = 4; i.maxDurability = 40; i.price = 60;
        i.effects = new int[] {7, 2, 0, 0, 0, 0};
        i = item(BLADE, "Long Đao", 16, 3, 3, 30);
        i.note = "Đao song thủ, cần cấp 30.";
        i.minAttack = 60; i.maxAttack = 90; i.maxDurability = 80; i.price = 4500;
        i.effects = new int[] {1, 20, 0, 0, 0, 0};
        i = item(ARMOUR_PLATE, "Thiết Giáp", 4, 9, 2, 1);
        i.note = "Hợp thành từ Quặng Sắt và Da Thú.";
        i.defence = 14; i.maxDurability = 60; i.price = 30;
        i.effects = new int[] {3, 6, 0, 0, 0, 0};
        i = item(POTION, "Bình Máu", 27, 4, 0, 1);
        i.stack = 20; i.price = 5;
        i.effects = new int[] {49, 100, 0, 0, 0, 0};              // HP +100
        i = item(CHEST, "Rương Gỗ", 27, 5, 0, 1);
        i.stack = 10; i.price = 1; i.effects = new int[] {100, 1, 0, 0, 0, 0}; // a chest (useItem type 4)
        i = item(GEM, "Hồng Bảo Thạch", 30, 6, 2, 1);
        i.note = "Khảm vào trang bị: Sức Mạnh +2.";
        i.stack = 20; i.price = 1; i.effects = new int[] {1, 2, 0, 0, 0, 0};   // Sức Mạnh +2 a gem
        i = item(ORE, "Quặng Sắt", 25, 7, 0, 1);
        i.note = "Vật liệu hợp thành và thăng sao.";
        i.stack = 50; i.price = 2;
        i = item(HIDE, "Da Thú", 25, 8, 0, 1);
        i.stack = 50; i.price = 2;
        i = item(PET, Pets.PET_NAME, 32, 10, 0, 1);         // a pet (kind 3), worn in slot 1: Pets
        i.note = "Trân thú theo chủ ra trận.";
        i = item(JADE_SWORD, "Huyền Thiết Kiếm", 13, 12, 20, 1);  // quality 20: its gems can be replaced (11507)
        i.note = "Kiếm huyền thiết, đã khảm 2 Hồng Bảo Thạch.";
        i.minAttack = 20; i.maxAttack = 28; i.maxDurability = 60; i.sockets = 3; i.price = 300;
        i.gems = 2; i.gemPower = 1; i.gemValue = 4; i.effects = new int[] {1, 8, 0, 0, 0, 0};
        i = item(BLUE_GEM, "Lam Bảo Thạch", 30, 9, 2, 1);
        i.note = "Khảm vào trang bị: Thể Lực +3.";
        i.stack = 20; i.price = 1; i.effects = new int[] {3, 3, 0, 0, 0, 0};   // Thể Lực +3 a gem
        i = item(POTENTIAL_STONE, "Đá Tiềm Năng", 27, 11, 2, 1);  // used on the pet: useItem kind 19
        i.note = "Đổi ngẫu nhiên kĩ năng của trân thú xuất chiến.";
        i.stack = 10; i.price = 10;
    }

    /** The bag a new character starts with: code, count, slot (worn slots below 30). */
    private static final int[][] START = {
        {Pets.BOOK, 1, 38},                                 // the skill book (type 31): Pets
        {SWORD, 1, 30}, {ARMOUR, 1, 31}, {POTION, 5, 32}, {CHEST, 2, 33}, {GEM, 5, 34},
        {ORE, 10, 35}, {HIDE, 6, 36}, {BLADE, 1, 37}, {HELMET, 1, 12}, {PET, 1, 1},
        {JADE_SWORD, 1, 45}, {BLUE_GEM, 5, 46}, {POTENTIAL_STONE, 3, 47},
    };

    /** Each character's items by slot, made from START on first use. */
    private static final Map<Integer, Item[]> BAGS = new HashMap<>();

    private static Item item(int code, String name, int type, int icon, int quality, int level) {
        Item i = new Item();
        i.code = code; i.name = name; i.type = type; i.icon = icon; i.quality = quality;
        i.level = level;
        CATALOGUE.put(code, i);
        return i;
    }

    /** The result of the last appraisal of each character, kept until it is taken (12015). */
    private static final Map<Integer, Item> APPRAISED = new HashMap<>();

    static void register() {
        GameServer.on(12001, Items::itemUse);
        GameServer.on(12003, Items::sort);
        GameServer.on(12015, Items::takeAppraisal);
        GameServer.on(12016, Items::itemInfo);
        GameServer.on(12019, Items::repair);
        GameServer.on(11502, Items::decompose);
        GameServer.on(11506, Items::stars);
        GameServer.on(11503, Items::fusionList);
        GameServer.on(11504, Items::fuse);
        GameServer.on(11514, Items::craftInfo);
        GameServer.on(11515, Items::craft);
        GameServer.on(11518, Items::craftMaterials);
        GameServer.on(16010, Items::catalogue);
        GameServer.on(11501, Items::setTables);
        GameServer.on(11505, Items::keepOrReplace);
        GameServer.on(11507, Items::gemPreview);
        GameServer.on(11508, Items::replaceGem);
        GameServer.on(11516, Items::buyCrafts);
        GameServer.on(11517, Items::openMaster);
        GameServer.on(12022, Items::takePetSkills);
        // the smiths by the entry (type-2 objects of Quest2.read: a name and one service, which
        // ActionDispatcher2.handleMenuAction runs): repair 10001, fusion 10050, crafting 11001
        for (Object[] npc : SMITHS) {
            World.OBJECTS_ON_MAP.add(out -> {
                World.objectHead(out, 0, (Integer) npc[0], 0, 2, World.OTHER_LOOK, (String) npc[1], "",
                        (String) npc[2], 3, 0, (Integer) npc[4], (Integer) npc[5], 0, 0);
                out.writeUTF((String) npc[3]);
                out.writeShort((Integer) npc[6]);
            });
        }
    }

    /**
     * The smiths: object id, name, greeting, service, cell, service id. They stand pinned (range
     * 0) in a row south-west of the entry.
     */
    static final Object[][] SMITHS = {
        {41, "Thợ Rèn", "Trang bị hỏng thì sửa ở đây.", "Sửa trang bị", 2, 12, 10001},
        {42, "Lò Hợp Thành", "Vật liệu đủ thì hợp thành.", "Hợp thành", 5, 12, 10050},
        {43, "Thợ Luyện", "Luyện chế cần Bạc.", "Luyện chế", 8, 12, 11001},
    };

    /** Each character's money (Đồng), which the replies that carry it tell the client. */
    private static final Map<Integer, Integer> MONEY_OF = new HashMap<>();

    static synchronized int money(int character) {
        return MONEY_OF.computeIfAbsent(character, c -> MONEY);
    }

    static synchronized boolean pay(int character, int amount) {
        if (money(character) < amount) {
            return false;
        }
        MONEY_OF.put(character, money(character) - amount);
        return true;
    }

    /**
     * newItemUse: byte op, byte mode, short slot, then by mode a byte slot (1), a short count (4)
     * or a short (6; for other modes only when the item stacks). The client waits for a reply
     * only where its caller sends with sendSimple: equipping with op 9 or 20, taking off with op
     * 17, using with an op other than 0, discarding, appraising, inlaying and locking. The reply
     * (PacketFactory case 12001): a byte, negative for an error text, else the op the caller's
     * branch reads.
     */
    private static void itemUse(Session s, DataInputStream in) throws IOException {
        int op = in.readByte();
        int mode = in.readByte();
        int slot = in.readShort();
        Item[] bag = bag(s.character);
        Item it = slot >= 0 && slot < bag.length ? bag[slot] : null;
        int param = -1;
        if (mode == 1) {
            param = in.readByte();
        } else if (mode == 4 || mode == 6 || it != null && it.stacks() && in.available() >= 2) {
            param = in.readShort();
        }
        Reply r = new Reply(12001);
        if (it == null) {
            r.writeByte(-1);
            r.writeUTF("Vật phẩm không tồn tại!");
            s.send(r);
            return;
        }
        synchronized (Items.class) {
            switch (mode) {
                case 1: // equip: into the worn slot its type fits (Inventory.getLinkedSlots)
                    equip(bag, it, param);
                    if (op == 9) {
                        // the bonuses of the worn items' sets (Player4.readBonuses: a count, then
                        // power and value), then no worn item records (readEquipment), as the
                        // client moves the item itself (Inventory.findSlot)
                        r.writeByte(9);
                        bonuses(r, bag);
                        r.writeByte(0);
                    } else {
                        r.writeByte(op);
                    }
                    if (op == 2) {                  // a pet sent to fight: its record (Pet.readFrom)
                        Pets.pet(r, s.character);
                    }
                    break;
                case 2: // take off into the first free bag slot (Inventory.takeOff)
                    int free = free(bag);
                    if (free >= 0) {
                        bag[slot] = null;
                        it.slot = free;
                        bag[free] = it;
                    }
                    r.writeByte(op);
                    if (op == 17) {
                        status(r, "", Characters.find(s.account, s.character));
                    } else if (op == 3) {           // a pet called back: the bag slot it went to
                        r.writeShort(it.slot);
                    }
                    break;
                case 3: // use one
                    use(s, r, bag, it, op);
                    break;
                case 4: // discard
                    bag[slot] = null;
                    r.writeByte(op);
                    break;
                case 5: // appraise: a new set of effects, kept until 12015 takes it
                    Item result = it.copy();
                    int roll = (int) (System.nanoTime() % 5);
                    result.effects[2] = 6 + roll;   // a second effect: one of the stats 6..10
                    result.effects[3] = 1 + roll;
                    APPRAISED.put(s.character, result);
                    r.writeByte(5);
                    r.writeByte(1);      // mode 1: the whole new item
                    r.writeByte(0);      // no appraisal ticket used
                    write(r, result);
                    r.writeBoolean(false);
                    break;
                case 6: // inlay the gem of slot param
                    Item gem = param >= 0 && param < bag.length ? bag[param] : null;
                    if (gem == null || gem.type != 30 || it.gems >= it.sockets) {
                        r.writeByte(-1);
                        r.writeUTF(gem == null ? "Chưa chọn bảo thạch!" : "Trang bị đã khảm đầy!");
                        break;
                    }
                    it.gems++;
                    it.gemPower = gem.effects[0];
                    it.gemValue += gem.effects[1];
                    take(s.character, param, 1);
                    r.writeByte(6);
                    r.writeBoolean(true);
                    r.writeByte(it.gems);
                    r.writeByte(it.gemPower);
                    r.writeShort(it.gemValue);
                    // the gems left in their slot (0: the slot is empty now, nothing follows)
                    r.writeByte(bag[param] == null ? 0 : bag[param].count);
                    if (bag[param] != null) {
                        r.writeShort(param);
                        r.writeInt(gem.code);
                    }
                    break;
                case 7: // lock
                    it.flags |= 2;
                    r.writeByte(7);
                    break;
                default:
                    r.writeByte(op);
                    break;
            }
        }
        if (!(mode == 1 && op == 0 || mode == 2 && op == 0 || mode == 3 && op == 0)) {
            s.send(r);
        }
    }

    /** A set worn in two pieces or more gives Sức Mạnh +3 (power 1) for each piece. */
    private static void bonuses(DataOutputStream r, Item[] bag) throws IOException {
        Map<Integer, Integer> pieces = new HashMap<>();
        for (int k = 0; k < BAG_START; k++) {
            if (bag[k] != null && bag[k].set > 0) {
                pieces.merge(bag[k].set, 1, Integer::sum);
            }
        }
        int strength = 0;
        for (int n : pieces.values()) {
            strength += n >= 2 ? 3 * n : 0;
        }
        r.writeByte(strength > 0 ? 1 : 0);
        if (strength > 0) {
            r.writeShort(1);
            r.writeShort(strength);
        }
    }

    /** Moves a bag item to its worn slot; what was worn there goes to the slot it left. */
    private static void equip(Item[] bag, Item it, int wanted) {
        int[] linked = linked(it.type);
        int to = -1;
        for (int k : linked) {
            if (wanted >= 0 && k != wanted) {
                continue;
            }
            if (bag[k] == null) {
                to = k;
                break;
            }
            if (to < 0) {
                to = k;
            }
        }
        if (to < 0) {
            return;
        }
        int from = it.slot;
        Item worn = bag[to];
        bag[to] = it;
        it.slot = to;
        bag[from] = worn;
        if (worn != null) {
            worn.slot = from;
        }
    }

    /** The worn slots of an item type, as the client's Inventory.getLinkedSlots. */
    private static int[] linked(int type) {
        if (type >= 13 && type <= 24 || type == 34) {
            return new int[] {8, 10};
        }
        int[] slots = {7, 5, 12, 13, 11, 4, 9, 6, 0, -1, 14, 15, 3};
        if (type == 9) {
            return new int[] {2, 16};
        }
        if (type == 32) {
            return new int[] {1};
        }
        return type >= 0 && type < slots.length ? new int[] {slots[type]} : new int[0];
    }

    /**
     * Using one piece (ActionDispatcher2.useItem): op 0 (a potion) has no reply; op 4 (a chest,
     * effect 100) answers its contents as PacketFactory.buildStatusText reads them: no other
     * item used, then a count of entries (1: a whole item, its count and the record).
     */
    private static void use(Session s, Reply r, Item[] bag, Item it, int op) throws IOException {
        if (op == 19 && bag[1] == null) {
            r.writeByte(-1);
            r.writeUTF("Mi chưa chọn trân thú xuất chiến!");
            return;
        }
        take(s.character, it.slot, 1);
        Characters.Character me = Characters.find(s.account, s.character);
        for (int e = 0; me != null && e < 6; e += 2) {      // a potion's HP power (49) heals, as in a fight
            me.hp = it.effects[e] == 49 ? Math.min(me.maxHp(), me.hp + it.effects[e + 1]) : me.hp;
        }
        r.writeByte(op);
        if (op == 4) {
            r.writeByte(0);
            int[][] contents = {{GEM, 1}, {ORE, 3}};
            r.writeByte(contents.length);
            for (int[] c : contents) {
                gained(r, s.character, c[0], c[1]);
            }
        } else if (op == 19) {
            rollPetSkills(s.character, r);
        }
    }

    /**
     * PacketFactory.readPlayerStatus: a kind, a text, no item slot (-1), no buff (0), health and
     * mana, the three moneys (Kim Nguyên Bảo, Kim Diệp, Đồng), no item list: the character's, as
     * readPlayerStatus sets them.
     */
    static void status(DataOutputStream r, String text, Characters.Character c) throws IOException {
        r.writeByte(0);
        r.writeUTF(text);
        r.writeShort(-1);
        r.writeShort(0);
        r.writeInt(c.hp);
        r.writeInt(c.mp);
        for (int money : Mail.money(c.id)) {
            r.writeInt(money);
        }
        r.writeBoolean(false);
    }

    static final int MONEY = 5000;

    /**
     * newAppraiseRequest (byte slot kind, short slot, int code, bool): takes the last appraisal's
     * result in place of the item. The reply (handleInventoryResult): a status byte.
     */
    private static void takeAppraisal(Session s, DataInputStream in) throws IOException {
        in.readByte();
        int slot = in.readShort();
        Item[] bag = bag(s.character);
        Reply r = new Reply(12015);
        synchronized (Items.class) {
            Item result = APPRAISED.remove(s.character);
            if (result == null || slot < 0 || slot >= bag.length || bag[slot] == null) {
                r.writeByte(-1);
                r.writeUTF("Hãy giám định trước!");
            } else {
                result.slot = slot;
                bag[slot] = result;
                r.writeByte(0);
            }
        }
        s.send(r);
    }

    /**
     * buildOpenRequest (int 16): the bag sorted by type and code, packed from its first slot.
     * The reply (case 12003): status 0, then the state block with the bag alone (flag 16).
     */
    private static void sort(Session s, DataInputStream in) throws IOException {
        Characters.Character c = Characters.find(s.account, s.character);
        Item[] bag = bag(s.character);
        synchronized (Items.class) {
            java.util.List<Item> items = new java.util.ArrayList<>();
            for (int k = BAG_START; k <= BAG_END; k++) {
                if (bag[k] != null) {
                    items.add(bag[k]);
                    bag[k] = null;
                }
            }
            items.sort((a, b) -> a.type != b.type ? a.type - b.type : a.code - b.code);
            int at = BAG_START;
            for (Item it : items) {
                it.slot = at;
                bag[at++] = it;
            }
        }
        Reply r = new Reply(12003);
        r.writeByte(0);
        head(r, s, World.ITEMS);
        writeBag(r, c);
        s.send(r);
    }

    /**
     * The repair of the worn gear (12019, short -1): each broken piece costs its missing
     * durability times its level (Inventory.describeItem). The reply (a status reply): the money
     * left, which the client takes as its Đồng.
     */
    private static void repair(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Item[] bag = bag(s.character);
        Reply r = new Reply(12019);
        synchronized (Items.class) {
            int cost = 0;
            for (int k = 0; k < BAG_START; k++) {
                if (bag[k] != null && bag[k].maxDurability > 0) {
                    cost += (bag[k].maxDurability - bag[k].durability) * Math.max(1, bag[k].level);
                }
            }
            if (!pay(s.character, cost)) {
                r.writeByte(-1);
                r.writeUTF("Đồng không đủ!");
            } else {
                for (int k = 0; k < BAG_START; k++) {
                    if (bag[k] != null) {
                        bag[k].durability = bag[k].maxDurability;
                    }
                }
                r.writeByte(0);
                r.writeInt(money(s.character));
            }
        }
        s.send(r);
    }

    /**
     * An entry of PacketFactory.buildStatusText: 1 (a whole item), its count, a byte, the record
     * of the item as it lies in the bag now.
     */
    static void gained(DataOutputStream r, int character, int code, int count) throws IOException {
        int at = give(character, code, count);
        Item got = CATALOGUE.get(code).copy();
        got.slot = at;
        got.count = count;
        r.writeByte(1);
        r.writeByte(count);
        r.writeByte(0);
        write(r, got);
    }

    /**
     * A gift put into the bag and pushed (15513, EventCenter.handle: PacketFactory.buildStatusText's
     * list of one whole item), which the client adds to the bag and shows as a banner.
     */
    static void pushGained(Session s, int character, int code, int count) throws IOException {
        Reply r = new Reply(15513);
        r.writeByte(1);
        gained(r, character, code, count);
        s.send(r);
    }

    /**
     * Decomposing (11502): a count, then per piece its code and slot. Each piece of gear gives
     * two Quặng Sắt and one Da Thú, and takes half the pieces' value from the Bạc, as
     * ActionDispatcher2.decompose does (down to 0). The reply (a status reply): the materials as
     * PacketFactory.handleResult reads them.
     */
    private static void decompose(Session s, DataInputStream in) throws IOException {
        int n = in.readByte();
        Item[] bag = bag(s.character);
        Reply r = new Reply(11502);
        synchronized (Items.class) {
            int pieces = 0, value = 0;
            for (int k = 0; k < n; k++) {
                int code = in.readInt();
                int slot = in.readShort();
                if (slot >= BAG_START && slot < bag.length && bag[slot] != null && bag[slot].code == code
                        && bag[slot].kind() <= 2) {
                    value += bag[slot].price;
                    bag[slot] = null;
                    pieces++;
                }
            }
            if (pieces == 0) {
                r.writeByte(-1);
                r.writeUTF("Không có trang bị để phân giải!");
            } else {
                pay(s.character, Math.min(money(s.character), value / 2));
                r.writeByte(0);
                r.writeByte(2);
                gained(r, s.character, ORE, 2 * pieces);
                gained(r, s.character, HIDE, pieces);
            }
        }
        s.send(r);
    }

    /**
     * Raising the stars of a locked piece (11506: short slot, int code, byte mode). Each star
     * takes two Quặng Sắt and adds 2 to the attack or defence. Mode 1 previews: a flag, the
     * next star, the rate, the three defences, the five effect values (0: unchanged), a flag and
     * the attack. Mode 2 does it: the slot and count of the ore used, an int, success and the
     * piece's new record. The reply is handed on whole; a negative first byte is an error text.
     */
    private static void stars(Session s, DataInputStream in) throws IOException {
        int slot = in.readShort();
        in.readInt();
        int mode = in.readByte();
        Item[] bag = bag(s.character);
        Reply r = new Reply(11506);
        synchronized (Items.class) {
            Item it = slot >= 0 && slot < bag.length ? bag[slot] : null;
            int ore = -1;
            for (int k = BAG_START; k < bag.length && ore < 0; k++) {
                if (bag[k] != null && bag[k].code == ORE && bag[k].count >= 2) {
                    ore = k;
                }
            }
            if (it == null || it.starMax == 0 || (it.flags & 2) == 0) {
                r.writeByte(-1);
                r.writeUTF("Trang bị khóa mới có thể thăng sao!");
            } else if (it.starLevel >= it.starMax) {
                r.writeByte(-1);
                r.writeUTF("Trang bị đã đạt sao tối đa!");
            } else if (ore < 0) {
                r.writeByte(-1);
                r.writeUTF("Cần 2 Quặng Sắt để thăng sao!");
            } else if (mode == 2) {
                take(s.character, ore, 2);
                it.starLevel++;
                it.minAttack += it.minAttack > 0 ? 2 : 0;
                it.maxAttack += it.maxAttack > 0 ? 2 : 0;
                it.defence += it.defence > 0 ? 2 : 0;
                r.writeByte(0);
                r.writeShort(ore);
                r.writeByte(2);
                r.writeInt(0);
                r.writeBoolean(true);
                write(r, it);
            } else {
                r.writeByte(0);
                r.writeBoolean(true);
                r.writeByte(it.starLevel + 1);
                r.writeByte(100);
                int def = it.defence > 0 ? it.defence + 2 : 0;
                r.writeShort(def);
                r.writeShort(def);
                r.writeShort(def / 2);
                for (int k = 0; k < 5; k++) {
                    r.writeShort(0);
                }
                r.writeBoolean(it.maxAttack > 0);
                if (it.maxAttack > 0) {
                    r.writeShort(it.minAttack + 2);
                    r.writeShort(it.maxAttack + 2);
                }
            }
        }
        s.send(r);
    }

    /**
     * The recipe that uses up the piece it makes, a Thiết Kiếm: the fusion rolls the piece's
     * effects and merged skill anew, and the player keeps or takes them (reply type 2, 11505).
     */
    static final int[] REFORGE = {SWORD, 40, ORE, 2};

    /** The fusion recipes: the result's code, its price in Bạc (which names the recipe), materials. */
    static final int[][] RECIPES = {
        {ARMOUR_PLATE, 30, ORE, 3, HIDE, 2},
        {GEM, 20, ORE, 4},
        REFORGE,
    };

    /** The merged skills a fusion may give (Item3.mergeSkill). */
    static final String[] MERGE_SKILLS = {"Liên Kích", "Phá Giáp", "Hút Máu"};

    private static final java.util.Random RANDOM = new java.util.Random();

    /** Each character's piece as its last fusion of REFORGE rolled it, kept until 11505 chooses. */
    private static final Map<Integer, Item> REFORGED = new HashMap<>();

    /**
     * The fusion shop (11503, short shop): a count, then per recipe the details of what it
     * makes, its cost (13: Bạc, and the amount), the materials (name, quality, count, code) and
     * the code of a piece the fusion uses up (0: none). A status reply.
     */
    private static void fusionList(Session s, DataInputStream in) throws IOException {
        in.readShort();
        Reply r = new Reply(11503);
        r.writeByte(0);
        r.writeByte(RECIPES.length);
        for (int[] rec : RECIPES) {
            details(r, CATALOGUE.get(rec[0]));
            r.writeByte(13);
            r.writeInt(rec[1]);
            r.writeByte((rec.length - 2) / 2);
            for (int k = 2; k < rec.length; k += 2) {
                Item m = CATALOGUE.get(rec[k]);
                r.writeUTF(m.name);
                r.writeByte(m.quality);
                r.writeInt(rec[k + 1]);
                r.writeInt(m.code);
            }
            r.writeInt(rec == REFORGE ? rec[0] : 0);   // the code of the piece it uses up
        }
        s.send(r);
    }

    /**
     * A fusion (11504: short shop, byte policy, short and int of a piece used up, byte currency,
     * int cost; the cost names the recipe). The reply, handed on whole: 0, the character's KNB, Lá
     * and Bạc left (MapObject.applyCostDelta sets the client's to them), the material stacks as
     * they are now (an int, the slot, the count), then 0 and the record of the new item; for
     * REFORGE type 2 (ActionDispatcher2.doFusion), the piece as rolled and its new and old values.
     */
    private static void fuse(Session s, DataInputStream in) throws IOException {
        in.readShort();
        in.readByte();
        int slot = in.readShort();
        int code = in.readInt();
        in.readByte();
        int cost = in.readInt();
        Item[] bag = bag(s.character);
        Reply r = new Reply(11504);
        synchronized (Items.class) {
            int[] rec = null;
            for (int[] candidate : RECIPES) {
                rec = candidate[1] == cost ? candidate : rec;
            }
            String missing = rec == null ? "Công thức không tồn tại!" : null;
            Item piece = slot >= BAG_START && slot < bag.length && bag[slot] != null && bag[slot].code == code ? bag[slot] : null;
            if (rec == REFORGE && piece == null) {
                missing = "Trong túi không có " + CATALOGUE.get(rec[0]).name + "!";
            }
            for (int k = 2; missing == null && k < rec.length; k += 2) {
                if (count(bag, rec[k]) < rec[k + 1]) {
                    missing = CATALOGUE.get(rec[k]).name + " không đủ!";
                }
            }
            if (missing == null && !pay(s.character, cost)) {
                missing = "Bạc không đủ!";
            }
            if (missing != null) {
                r.writeByte(-1);
                r.writeUTF(missing);
                s.send(r);
                return;
            }
            java.util.List<Integer> used = new java.util.ArrayList<>();
            for (int k = 2; k < rec.length; k += 2) {
                int left = rec[k + 1];
                for (int at = BAG_START; at < bag.length && left > 0; at++) {
                    if (bag[at] != null && bag[at].code == rec[k]) {
                        left -= take(s.character, at, left).count;
                        used.add(at);
                    }
                }
            }
            r.writeByte(0);
            for (int money : Mail.money(s.character)) {
                r.writeInt(money);
            }
            r.writeByte(used.size());
            for (int u : used) {
                r.writeInt(0);
                r.writeShort(u);
                r.writeByte(bag[u] == null ? 0 : bag[u].count);
            }
            if (rec == REFORGE) {
                reforge(r, s.character, piece);
            } else {
                r.writeByte(0);
                write(r, bag[give(s.character, rec[0], 1)]);
            }
        }
        s.send(r);
    }

    /**
     * Type 2 of the fusion's reply: the piece with its effects rolled from one to twice the
     * catalogue's values and a merged skill, kept until 11505; then the flag that the old values
     * follow, the five new effects (type, value, and the star bonus: the second only when the
     * piece has stars), the piece's values now (value, bonus) and the merged skill. The stand-in's
     * stars raise the attack alone (stars), so every bonus is 0.
     */
    private static void reforge(DataOutputStream r, int character, Item piece) throws IOException {
        Item rolled = piece.copy();
        Item base = CATALOGUE.get(piece.code);
        for (int k = 0; k < 6; k += 2) {
            rolled.effects[k + 1] = rolled.effects[k] == 0 ? 0 : 1 + RANDOM.nextInt(2 * base.effects[k + 1]);
        }
        for (int k = 0; k < 4; k += 2) {
            rolled.lockEffects[k + 1] = rolled.lockEffects[k] == 0 ? 0 : 1 + RANDOM.nextInt(2 * base.lockEffects[k + 1]);
        }
        rolled.skill = MERGE_SKILLS[RANDOM.nextInt(MERGE_SKILLS.length)];
        REFORGED.put(character, rolled);
        r.writeByte(2);
        write(r, rolled);
        r.writeBoolean(true);
        for (int k = 0; k < 5; k++) {               // effects 1-3, then the locked effects 1-2
            int[] pairs = k < 3 ? rolled.effects : rolled.lockEffects;
            int at = 2 * (k < 3 ? k : k - 3);
            r.writeByte(pairs[at]);
            r.writeShort(pairs[at + 1]);
            if (k != 1 || piece.starMax > 0) {
                r.writeShort(0);
            }
        }
        for (int k = 0; k < 5; k++) {
            int[] pairs = k < 3 ? piece.effects : piece.lockEffects;
            r.writeShort(pairs[2 * (k < 3 ? k : k - 3) + 1]);
            r.writeShort(0);
        }
        r.writeUTF(rolled.skill);
    }

    /**
     * Keeping or taking a rolled piece (11505: byte 0 effects and skill, 1 the effects alone, 2
     * the skill alone): the piece takes them; the reply (a status reply) its record.
     */
    private static void keepOrReplace(Session s, DataInputStream in) throws IOException {
        int mode = in.readByte();
        Reply r = new Reply(11505);
        synchronized (Items.class) {
            Item rolled = REFORGED.remove(s.character);
            Item piece = rolled == null ? null : bag(s.character)[rolled.slot];
            if (piece == null || piece.code != rolled.code) {
                r.writeByte(-1);
                r.writeUTF("Hãy hợp thành trước!");
            } else {
                if (mode != 2) {
                    piece.effects = rolled.effects;
                    piece.lockEffects = rolled.lockEffects;
                }
                if (mode != 1) {
                    piece.skill = rolled.skill;
                }
                r.writeByte(0);
                write(r, piece);
            }
        }
        s.send(r);
    }

    private static int count(Item[] bag, int code) {
        int n = 0;
        for (int k = BAG_START; k < bag.length; k++) {
            n += bag[k] != null && bag[k].code == code ? bag[k].count : 0;
        }
        return n;
    }

    /** Each character's furnace: its level, the crafts done and allowed, the masters opened (bits). */
    private static final Map<Integer, int[]> FURNACE = new HashMap<>();
    static final int CRAFT_COST = 50, CRAFTS = 5;
    /** More crafts: how many a purchase adds and their price in KNB (11516). */
    static final int CRAFTS_BOUGHT = 5, CRAFTS_PRICE = 10;

    /**
     * The furnace's masters: the icon (Painter.skillIcons, from 1), name and what it does; one
     * is opened at random for MASTER_PRICE KNB (11517), and each opened adds a potion to a craft.
     */
    static final Object[][] MASTERS = {
        {1, "Đại sư Hỏa Lô", "Mỗi lần luyện chế thêm 1 Bình Máu."},
        {2, "Đại sư Kim Lô", "Mỗi lần luyện chế thêm 1 Bình Máu."},
    };
    static final int MASTER_PRICE = 10;

    /**
     * The furnace (11514, short id; a status reply, CraftInfo.requestCraftInfo): level and
     * next level, the crafts done and allowed, a cost, a rank, the prices in KNB, Lá and Bạc
     * (only Bạc here), the price of more crafts (KNB), a label, the masters, the item it makes,
     * the crafts bought at a time and a hint.
     */
    private static void craftInfo(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int[] f = furnace(s.character);
        Reply r = new Reply(11514);
        r.writeByte(0);
        furnace(r, f, true);
        r.writeByte(CRAFTS_BOUGHT);
        r.writeUTF("Luyện chế dùng Bạc, mỗi lần " + CRAFT_COST + " Bạc.");
        s.send(r);
    }

    private static synchronized int[] furnace(int character) {
        return FURNACE.computeIfAbsent(character, c -> new int[] {1, 0, CRAFTS, 0});
    }

    /** The furnace's fields of 11514 (prices when full) and of 11515, up to its item. */
    private static void furnace(DataOutputStream r, int[] f, boolean full) throws IOException {
        r.writeByte(f[0]);
        r.writeByte(f[0] + 1);
        r.writeInt(f[1]);
        r.writeInt(f[2]);
        r.writeInt(CRAFT_COST);
        r.writeByte(f[0]);
        if (full) {
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(CRAFT_COST);
            r.writeInt(CRAFTS_PRICE);
        }
        r.writeUTF("Lò cấp " + f[0]);
        masters(r, f);
        r.writeBoolean(true);
        details(r, CATALOGUE.get(POTION));
    }

    /**
     * A craft (11515: short id, byte currency kind, int amount; a status reply, CraftInfo.craft):
     * a notice with what was made (PacketFactory.buildStatusText), the furnace again, the
     * character's KNB, Lá and Bạc after the cost (Mail.money) and no celebration.
     */
    private static void craft(Session s, DataInputStream in) throws IOException {
        in.readShort();
        in.readByte();
        int amount = in.readInt();
        int[] f = furnace(s.character);
        Reply r = new Reply(11515);
        synchronized (Items.class) {
            if (f[1] >= f[2]) {
                r.writeByte(-1);
                r.writeUTF("Số lần luyện chế đã hết!");
            } else if (amount != CRAFT_COST || !pay(s.character, amount)) {
                r.writeByte(-1);
                r.writeUTF("Bạc không đủ!");
            } else {
                f[1]++;
                r.writeByte(0);
                r.writeBoolean(true);
                r.writeUTF("Luyện chế thành công!");
                r.writeBoolean(true);
                r.writeByte(1);
                gained(r, s.character, POTION, 2 + Integer.bitCount(f[3]));
                furnace(r, f, false);
                for (int money : Mail.money(s.character)) {
                    r.writeInt(money);
                }
                r.writeBoolean(false);
            }
        }
        s.send(r);
    }

    /** The masters as CraftInfo.readRecipe reads them: a count, each its icon, opened, price, name, text. */
    private static void masters(DataOutputStream r, int[] f) throws IOException {
        r.writeByte(MASTERS.length);
        for (int k = 0; k < MASTERS.length; k++) {
            r.writeByte((Integer) MASTERS[k][0]);
            r.writeBoolean((f[3] & 1 << k) != 0);
            r.writeInt(MASTER_PRICE);
            r.writeUTF((String) MASTERS[k][1]);
            r.writeUTF((String) MASTERS[k][2]);
        }
    }

    /**
     * More crafts once the day's are used (11516: short id, int price in KNB; a status reply,
     * CraftInfo.craft): the crafts allowed now, the furnace's label, the KNB left, a notice.
     */
    private static void buyCrafts(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int price = in.readInt();
        int[] f = furnace(s.character);
        int[] money = Mail.money(s.character);
        Reply r = new Reply(11516);
        synchronized (Items.class) {
            if (f[1] < f[2]) {
                r.writeByte(-1);
                r.writeUTF("Số lần luyện chế vẫn còn!");
            } else if (price != CRAFTS_PRICE || money[0] < price) {
                r.writeByte(-1);
                r.writeUTF("KNB không đủ!");
            } else {
                money[0] -= price;
                f[2] += CRAFTS_BOUGHT;
                r.writeByte(0);
                r.writeInt(f[2]);
                r.writeUTF("Lò cấp " + f[0]);
                r.writeInt(money[0]);
                r.writeUTF("Đã tăng " + CRAFTS_BOUGHT + " lần luyện chế.");
            }
        }
        s.send(r);
    }

    /**
     * A master opened at random among those still closed (11517: short id, int price in KNB; a
     * status reply, CraftInfo.open): the masters, the KNB left, a notice.
     */
    private static void openMaster(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int price = in.readInt();
        int[] f = furnace(s.character);
        int[] money = Mail.money(s.character);
        Reply r = new Reply(11517);
        synchronized (Items.class) {
            java.util.List<Integer> closed = new java.util.ArrayList<>();
            for (int k = 0; k < MASTERS.length; k++) {
                if ((f[3] & 1 << k) == 0) {
                    closed.add(k);
                }
            }
            if (closed.isEmpty()) {
                r.writeByte(-1);
                r.writeUTF("Các Đại sư đã mở hết!");
            } else if (price != MASTER_PRICE || money[0] < price) {
                r.writeByte(-1);
                r.writeUTF("KNB không đủ!");
            } else {
                int k = closed.get(RANDOM.nextInt(closed.size()));
                money[0] -= price;
                f[3] |= 1 << k;
                r.writeByte(0);
                masters(r, f);
                r.writeInt(money[0]);
                r.writeUTF("Đã mở " + MASTERS[k][1] + "!");
            }
        }
        s.send(r);
    }

    /**
     * The furnace's materials by level (11518, short id; a status reply): a count of groups,
     * per group its level and its items' details.
     */
    private static void craftMaterials(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int[][] groups = {{1, ORE, HIDE}, {2, ORE, HIDE, GEM}};
        Reply r = new Reply(11518);
        r.writeByte(0);
        r.writeByte(groups.length);
        for (int[] g : groups) {
            r.writeByte(g[0]);
            r.writeByte(g.length - 1);
            for (int k = 1; k < g.length; k++) {
                details(r, CATALOGUE.get(g[k]));
            }
        }
        s.send(r);
    }

    /**
     * The item catalogue (16010: byte category, the index of GameData.categoryNames with 0 for
     * all; short per page, int page from 1; Equipment2.fetchList): the total, a title, then per
     * entry of the page the item's record and its text.
     */
    private static void catalogue(Session s, DataInputStream in) throws IOException {
        int category = in.readByte();
        int perPage = in.readShort();
        int page = in.readInt();
        java.util.List<Item> all = new java.util.ArrayList<>();
        for (int code : new int[] {SWORD, BLADE, ARMOUR, ARMOUR_PLATE, HELMET, POTION, CHEST, GEM, ORE, HIDE}) {
            Item it = CATALOGUE.get(code);
            if (category == 0 || it.category() == category) {
                all.add(it);
            }
        }
        Reply r = new Reply(16010);
        r.writeInt(all.size());
        r.writeUTF("Đồ giám");
        int from = Math.max(0, page - 1) * perPage;
        int n = Math.max(0, Math.min(perPage, all.size() - from));
        r.writeByte(n);
        for (int k = from; k < from + n; k++) {
            Item it = all.get(k).copy();
            it.durability = it.maxDurability;
            write(r, it);
            r.writeUTF(it.note.isEmpty() ? it.name : it.note);
        }
        s.send(r);
    }

    /** The pieces of a set that its table lists bonuses for (two and three, as bonuses gives them). */
    static final int SET_SIZE = 3;

    /**
     * The set-bonus tables (11501: a count, then the set ids, Item3.getSetId; the client waits for
     * no reply). The reply, read by PacketFactory.readTableUpdate: the count, then per set its id
     * and its entries: the pieces worn, the power, its value, 0 (for every player, not VIP only),
     * the Sức Mạnh +3 a piece that bonuses() gives a set worn in two pieces or more; none for a
     * set no catalogue item has.
     */
    private static void setTables(Session s, DataInputStream in) throws IOException {
        int n = in.readByte();
        Reply r = new Reply(11501);
        r.writeByte(n);
        for (int k = 0; k < n; k++) {
            int set = in.readByte() & 0xFF;
            boolean known = false;
            for (Item it : CATALOGUE.values()) {
                known |= it.set == set;
            }
            r.writeByte(set);
            r.writeByte(known ? SET_SIZE - 1 : 0);
            for (int pieces = 2; known && pieces <= SET_SIZE; pieces++) {
                r.writeByte(pieces);
                r.writeByte(1);
                r.writeShort(3 * pieces);
                r.writeByte(0);
            }
        }
        s.send(r);
    }

    /** Each character's gem replacement shown (11507) and not yet done: the piece's slot and the gem's code. */
    private static final Map<Integer, int[]> REPLACING = new HashMap<>();

    /**
     * The stacks a gem replacement takes: two gems of the new kind for each gem inlaid, from the
     * first stacks on; per stack its slot and the count taken. Null when there are too few.
     */
    private static java.util.List<int[]> gemsTaken(Item[] bag, Item piece, int gemCode) {
        int left = 2 * piece.gems;
        java.util.List<int[]> stacks = new java.util.ArrayList<>();
        for (int at = BAG_START; at < bag.length && left > 0; at++) {
            if (bag[at] != null && bag[at].code == gemCode) {
                int taken = Math.min(left, bag[at].count);
                left -= taken;
                stacks.add(new int[] {at, taken});
            }
        }
        return left > 0 ? null : stacks;
    }

    /**
     * The price of replacing the gems of a piece of quality 20 or more (11507: short slot and int
     * code of the piece, short slot of the new gem; ActionDispatcher2.replaceGem). The reply (a
     * status reply): the stacks it takes, each its slot and the count taken ("Tiêu hao"), which the
     * client takes from them once 11508 is answered.
     */
    private static void gemPreview(Session s, DataInputStream in) throws IOException {
        int slot = in.readShort();
        int code = in.readInt();
        int gemSlot = in.readShort();
        Item[] bag = bag(s.character);
        Reply r = new Reply(11507);
        synchronized (Items.class) {
            Item piece = slot >= 0 && slot < bag.length && bag[slot] != null && bag[slot].code == code ? bag[slot] : null;
            Item gem = gemSlot >= BAG_START && gemSlot < bag.length && bag[gemSlot] != null
                    && bag[gemSlot].type == 30 ? bag[gemSlot] : null;
            java.util.List<int[]> stacks = piece == null || gem == null ? null : gemsTaken(bag, piece, gem.code);
            String refusal = piece == null || piece.quality < 20 || piece.gems == 0 ? "Trang bị không thể thay bảo thạch!"
                    : gem == null ? "Chưa chọn bảo thạch!"
                    : gem.effects[0] == piece.gemPower ? "Trang bị đã khảm loại bảo thạch này!"
                    : stacks == null ? gem.name + " không đủ, cần " + 2 * piece.gems + "!" : null;
            if (refusal != null) {
                r.writeByte(-1);
                r.writeUTF(refusal);
            } else {
                REPLACING.put(s.character, new int[] {slot, gem.code});
                r.writeByte(0);
                r.writeByte(stacks.size());
                for (int[] stack : stacks) {
                    r.writeShort(stack[0]);
                    r.writeByte(stack[1]);
                }
            }
        }
        s.send(r);
    }

    /**
     * The gem replacement shown by 11507 done (11508: short slot and int code of the piece, the
     * stacks as 11507 gave them, a bool): the gems taken, the piece's gems now of the new kind.
     * The reply (handed on whole): 0 and the piece's record, or -1 and a text.
     */
    private static void replaceGem(Session s, DataInputStream in) throws IOException {
        int slot = in.readShort();
        int code = in.readInt();
        Item[] bag = bag(s.character);
        Reply r = new Reply(11508);
        synchronized (Items.class) {
            int[] shown = REPLACING.remove(s.character);
            Item piece = shown != null && shown[0] == slot && bag[slot] != null && bag[slot].code == code ? bag[slot] : null;
            java.util.List<int[]> stacks = piece == null ? null : gemsTaken(bag, piece, shown[1]);
            if (stacks == null) {
                r.writeByte(-1);
                r.writeUTF("Bảo thạch không đủ để thay!");
            } else {
                Item gem = CATALOGUE.get(shown[1]);
                for (int[] stack : stacks) {
                    take(s.character, stack[0], stack[1]);
                }
                piece.gemPower = gem.effects[0];
                piece.gemValue = piece.gems * gem.effects[1];
                r.writeByte(0);
                write(r, piece);
            }
        }
        s.send(r);
    }

    /** The skills the potential stone gives a pet: id, name, description, the power and its value (passive, kind 1). */
    static final Object[][] PET_SKILLS = {
        {301, "Hồ Ảnh", "Trân thú nhanh hơn.", 5, 4},
        {302, "Linh Giáp", "Trân thú bền bỉ hơn.", 3, 4},
        {303, "Cuồng Nộ", "Trân thú mạnh hơn.", 1, 4},
    };
    /** The pet skills a stone rolls at once. */
    static final int PET_SKILLS_ROLLED = 2;

    /** Each character's pet's skills (indexes of PET_SKILLS), and those a stone rolled, kept until 12022 takes them. */
    private static final Map<Integer, int[]> PET_SKILLS_OF = new HashMap<>(), PET_SKILLS_ROLL = new HashMap<>();

    /**
     * Kind 19 of the use reply (ActionDispatcher2.offerSkillReplace): the ids of the pet's skills,
     * then the skills rolled (Skill.readBasics of a passive skill, level 1). A pet with none takes
     * them at once, as the client does; else they wait for 12022.
     */
    private static void rollPetSkills(int character, DataOutputStream r) throws IOException {
        int[] old = PET_SKILLS_OF.getOrDefault(character, new int[0]);
        java.util.List<Integer> pool = new java.util.ArrayList<>();
        for (int k = 0; k < PET_SKILLS.length; k++) {
            pool.add(k);
        }
        java.util.Collections.shuffle(pool, RANDOM);
        int[] rolled = new int[PET_SKILLS_ROLLED];
        r.writeByte(old.length);
        for (int k : old) {
            r.writeShort((Integer) PET_SKILLS[k][0]);
        }
        r.writeByte(rolled.length);
        for (int k = 0; k < rolled.length; k++) {
            petSkill(r, PET_SKILLS[rolled[k] = pool.get(k)]);
        }
        (old.length == 0 ? PET_SKILLS_OF : PET_SKILLS_ROLL).put(character, rolled);
    }

    /** The pet's skills in its record (Pet.readFrom's readPlayerList): short n, each skill. */
    static synchronized void petSkills(DataOutputStream r, int character) throws IOException {
        int[] known = PET_SKILLS_OF.getOrDefault(character, new int[0]);
        r.writeShort(known.length);
        for (int k : known) {
            petSkill(r, PET_SKILLS[k]);
        }
    }

    private static void petSkill(DataOutputStream r, Object[] skill) throws IOException {
        r.writeShort((Integer) skill[0]);
        r.writeByte(1);
        r.writeUTF((String) skill[1]);
        r.writeByte(1);
        r.writeUTF((String) skill[2]);
        r.writeByte(0);
        r.writeByte((Integer) skill[3]);
        r.writeShort((Integer) skill[4]);
        for (int e = 0; e < 2; e++) {
            r.writeByte(0);
            r.writeShort(0);
        }
    }

    /**
     * The skills a stone rolled taken in place of the pet's (12022: byte the pet's slot, bool;
     * ActionDispatcher2.onDialogResult). The reply (a status reply): 0, or -1 and a text.
     */
    private static void takePetSkills(Session s, DataInputStream in) throws IOException {
        int slot = in.readByte();
        Reply r = new Reply(12022);
        synchronized (Items.class) {
            int[] rolled = PET_SKILLS_ROLL.remove(s.character);
            if (rolled == null || slot != 1 || bag(s.character)[1] == null) {
                r.writeByte(-1);
                r.writeUTF("Hãy dùng Đá Tiềm Năng trước!");
            } else {
                PET_SKILLS_OF.put(s.character, rolled);
                r.writeByte(0);
            }
        }
        s.send(r);
    }

    /** The head of a state block (PacketFactory.processPacket): scene, the player's cell, flags. */
    static void head(DataOutputStream r, Session s, int flags) throws IOException {
        r.writeInt(World.MAP_ID);
        r.writeByte(s.x);
        r.writeByte(s.y);
        r.writeInt(flags);
    }

    /**
     * createItemInfoRequest (int code): an item's details (Item3.requestDetails). The reply
     * (case 12016): status, the details part of the record, then a state block with no blocks.
     */
    private static void itemInfo(Session s, DataInputStream in) throws IOException {
        Item it = CATALOGUE.get(in.readInt());
        Reply r = new Reply(12016);
        if (it == null) {
            r.writeByte(-1);
            r.writeUTF("Vật phẩm không tồn tại!");
        } else {
            r.writeByte(0);
            details(r, it);
            head(r, s, 0);
        }
        s.send(r);
    }

    /** The catalogue's item of a code (null when unknown), for other jobs to read. */
    static Item catalogue(int code) {
        return CATALOGUE.get(code);
    }

    /** The character's items, indexed by slot (0-29 worn, 30-89 the bag). */
    static synchronized Item[] bag(int character) {
        Item[] bag = BAGS.get(character);
        if (bag == null) {
            bag = new Item[BAG_END + 1];
            BAGS.put(character, bag);
            for (int[] s : START) {
                Item it = CATALOGUE.get(s[0]).copy();
                it.count = s[1];
                it.slot = s[2];
                // the worn helmet is broken, for the repair (durability 0)
                it.durability = it.slot < BAG_START ? 0 : it.maxDurability;
                bag[it.slot] = it;
            }
        }
        return bag;
    }

    /**
     * Puts count pieces of the item of a code into the character's bag: onto a stack of the
     * same code while it has room, else into the first free bag slot. Returns the slot, or -1
     * when the bag is full or the code unknown.
     */
    static synchronized int give(int character, int code, int count) {
        Item[] bag = bag(character);
        Item template = CATALOGUE.get(code);
        if (template == null) {
            return -1;
        }
        if (template.stacks()) {
            for (int s = BAG_START; s <= BAG_END; s++) {
                if (bag[s] != null && bag[s].code == code && bag[s].count + count <= bag[s].stack) {
                    bag[s].count += count;
                    return s;
                }
            }
        }
        int free = free(bag);
        if (free >= 0) {
            Item it = template.copy();
            it.count = count;
            it.slot = free;
            it.durability = it.maxDurability;
            bag[free] = it;
        }
        return free;
    }

    /** Takes up to count pieces from a slot; returns what was taken (null when empty). */
    static synchronized Item take(int character, int slot, int count) {
        Item[] bag = bag(character);
        Item it = slot >= 0 && slot < bag.length ? bag[slot] : null;
        if (it == null) {
            return null;
        }
        Item out = it.copy();
        out.count = Math.min(count, it.count);
        it.count -= out.count;
        if (it.count <= 0) {
            bag[slot] = null;
        }
        return out;
    }

    static int free(Item[] bag) {
        for (int s = BAG_START; s <= BAG_END; s++) {
            if (bag[s] == null) {
                return s;
            }
        }
        return -1;
    }

    /** Block 16 of the state block (PacketFactory.readItemList): a count, then the records. */
    static synchronized void writeBag(DataOutputStream r, Characters.Character c) throws IOException {
        writeItems(r, Storage.withKept(bag(c.id), c.id));
    }

    /** PacketFactory.readItemList: a count, then the records of the items held. */
    static void writeItems(DataOutputStream r, Item[] items) throws IOException {
        int n = 0;
        for (Item it : items) {
            n += it == null ? 0 : 1;
        }
        r.writeShort(n);
        for (Item it : items) {
            if (it != null) {
                write(r, it);
            }
        }
    }

    /**
     * One item as Item3.parsePacket reads it. The header (decodeHeader): count, durability, gems
     * inlaid, the gem's power and value, the slot, the flags (flag 1: timed, the minutes follow).
     * The details (decodeDetails): type, code, name, icon, note, quality, auto-lock, stack size,
     * then the branch of the item's kind.
     */
    static void write(DataOutputStream out, Item it) throws IOException {
        out.writeShort(it.count);
        out.writeShort(it.durability);
        out.writeByte(it.gems);
        out.writeByte(it.gemPower);
        out.writeShort(it.gemValue);
        out.writeShort(it.slot);
        out.writeByte(it.flags);
        if ((it.flags & 1) != 0) {                  // timed: an int of minutes in slot 17, else a short
            if (it.slot == 17) {
                out.writeInt(it.minutes);
            } else {
                out.writeShort(it.minutes);
            }
        }
        details(out, it);
    }

    /** The details part alone (the reply to 12016 and the fusion list read only this). */
    static void details(DataOutputStream out, Item it) throws IOException {
        out.writeByte(it.type);
        if (it.kind() == 3) {                       // a pet: no code, no stack (Item3.decodeDetails)
            out.writeUTF(it.name);
            out.writeByte(it.icon);
            out.writeUTF(it.note);
            out.writeByte(it.quality);
            out.writeByte(0);
            out.writeShort(0);
            out.writeByte(it.level);
            out.writeByte(0);
            return;
        }
        out.writeShort(it.code);
        out.writeUTF(it.name);
        out.writeByte(it.icon);
        out.writeUTF(it.note);
        out.writeByte(it.quality);
        out.writeByte(0);
        out.writeByte(it.stack);
        switch (it.kind()) {
            case 1:
            case 2:
                out.writeShort(0);                  // weight
                out.writeShort(0);                  // mana cost
                out.writeByte(it.maxDurability);    // Item3.price: the full durability
                out.writeInt(it.price);             // Item3.duration: the price at a shop
                out.writeByte(it.sockets);
                out.writeByte(it.set);
                out.writeByte(it.level);
                for (int k = 0; k < 5; k++) {
                    out.writeShort(0);              // strength .. spirit required
                }
                out.writeShort(it.defence);
                out.writeShort(it.defence);
                out.writeShort(it.defence / 2);
                for (int k = 0; k < 6; k += 2) {
                    out.writeByte(it.effects[k]);
                    out.writeShort(it.effects[k + 1]);
                }
                out.writeUTF(it.skill);             // merge skill
                for (int k = 0; k < 4; k += 2) {
                    out.writeByte(it.lockEffects[k]);
                    out.writeShort(it.lockEffects[k + 1]);
                }
                if (it.kind() == 1) {
                    out.writeByte(0);               // hit bonus
                    out.writeByte(0);               // attacks - 1
                    out.writeShort(it.minAttack);
                    out.writeShort(it.maxAttack);
                }
                out.writeByte(it.starMax);
                out.writeByte(it.starLevel);
                if (it.kind() == 1) {
                    out.writeByte(0);               // accuracy
                }
                out.writeByte(0);                   // VIP level (type 12 would add three ints)
                break;
            case 4:
                out.writeByte(it.level);
                out.writeShort(-1);                 // a bought copy's minutes (ShopItem.tryBuy): 65535, the most it reads
                out.writeByte(0);
                out.writeInt(it.price);
                out.writeByte(0);                   // rounds
                out.writeByte(0);                   // range
                out.writeByte(it.effects[0]);
                out.writeShort(it.effects[1]);
                out.writeByte(it.effects[2]);
                out.writeShort(it.effects[3]);
                out.writeByte(0);
                break;
            case 6:
                out.writeInt(it.price);
                out.writeByte(it.effects[0]);
                out.writeShort(it.effects[1]);
                break;
            default:
                out.writeInt(it.price);
                break;
        }
    }
}
