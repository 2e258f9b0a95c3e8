package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage: the nation's storage and its welfare (Screen.openStorage kinds 1 and 2): their lists
 * (15026), putting an item of the bag in (15024), taking one out for merit (15027) and throwing
 * one away (15025); and the storage keeper Thủ Kho, whose services open the personal storage
 * (10008, VIP only: the client checks the card in worn slot 17), the nation's (10009) and its
 * welfare (10010), the VIP storage (10037: 12017, 12025). The personal storage (kind 0): slots
 * 90 to 149 of the character's items, sent with the bag (block 16, Items.writeBag); putting in and
 * taking out (12018) and its sort (12026); the VIP storage's slots are 150 to 209.
 *
 * Seed: each nation's storage starts with three items (a pet among them: its details, 15075),
 * its welfare with two; a character's merit (độ cống hiến, Nations.merit: what his donations
 * gave) pays for what he takes out. An item
 * taken from the welfare stays listed (Nation.spendMerit keeps it there).
 */
final class Storage {

    static final int KEEPER_ID = 65, KEEPER_X = 3, KEEPER_Y = 5;

    /** An item kept in a storage: its serial, the merit it costs, the item. */
    static final class Kept {
        final long uid;
        final int merit;
        final Items.Item item;

        Kept(long uid, int merit, Items.Item item) {
            this.uid = uid;
            this.merit = merit;
            this.item = item;
        }
    }

    /** The seed of each storage (code, count, merit) and of each welfare. */
    private static final int[][] STORE_SEED = {{Items.POTION, 5, 0}, {Items.GEM, 1, 20}, {Items.PET, 1, 30}};
    private static final int[][] WELFARE_SEED = {{Items.POTION, 1, 0}, {Items.ORE, 5, 0}};
    /** The slots each list shows open (Nation.isWithinLimit). */
    private static final int LIMIT = 60;

    private static final Map<Integer, List<Kept>> STORES = new HashMap<>();
    private static final Map<Integer, List<Kept>> WELFARE = new HashMap<>();
    private static long lastUid = 1000;
    /** Each character's personal storage, by slot (Inventory.STORAGE_START 90 to 149), empty at first. */
    static final int KEPT_START = 90, KEPT_END = 149;
    private static final Map<Integer, Items.Item[]> PERSONAL = new HashMap<>();
    /** Each character's VIP storage, by slot (Inventory.VIP_STORAGE_START 150 to 209), empty at first. */
    static final int VIP_START = 150, VIP_END = 209;
    private static final Map<Integer, Items.Item[]> VIP = new HashMap<>();

    static void register() {
        GameServer.on(15026, Storage::list);
        GameServer.on(15024, Storage::deposit);
        GameServer.on(15027, Storage::exchange);
        GameServer.on(15025, Storage::discard);
        GameServer.on(15075, Storage::petDetails);
        GameServer.on(12018, Storage::move);
        GameServer.on(12026, Storage::sort);
        GameServer.on(11049, Storage::view);
        GameServer.on(12017, Storage::vipList);
        GameServer.on(12025, Storage::vipMove);
        World.OBJECTS_ON_MAP.add(out -> {
            // type 5: no rides, no items, the four services (name, id, count, flag), no skills
            World.objectHead(out, 0, KEEPER_ID, 0, 5, 8, "Thủ Kho", "Thủ Kho",
                    "Gửi đồ vào kho, lấy đồ ra ở đây.", 3, 0, KEEPER_X, KEEPER_Y, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            String[] names = {"Kho cá nhân", "Kho quốc gia", "Phúc lợi quốc gia", "Kho VIP"};
            int[] ids = {10008, 10009, 10010, 10037};
            out.writeByte(names.length);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeShort(ids[i]);
                out.writeShort(0);
                out.writeByte(0);
            }
            out.writeByte(0);
        });
    }

    /** The list of a nation (welfare or storage), seeded on first use; null without a nation. */
    private static List<Kept> of(Session s, boolean welfare) {
        int nation = Nations.nationId(s.character);
        if (nation < 0) {
            return null;
        }
        Map<Integer, List<Kept>> all = welfare ? WELFARE : STORES;
        List<Kept> list = all.get(nation);
        if (list == null) {
            list = new ArrayList<>();
            for (int[] seed : welfare ? WELFARE_SEED : STORE_SEED) {
                Items.Item it = Items.catalogue(seed[0]).copy();
                it.count = seed[1];
                it.durability = it.maxDurability;
                list.add(new Kept(++lastUid, seed[2], it));
            }
            all.put(nation, list);
        }
        return list;
    }

    private static Kept find(List<Kept> list, long uid) {
        for (Kept k : list) {
            if (k.uid == uid) {
                return k;
            }
        }
        return null;
    }

    /** Whether the bag has a free slot, or a stack of the item with room for its pieces. */
    private static boolean room(Items.Item[] bag, Items.Item it) {
        for (int slot = Items.BAG_START; slot <= Items.BAG_END; slot++) {
            Items.Item b = bag[slot];
            if (b == null || b.code == it.code && it.stacks() && b.count + it.count <= b.stack) {
                return true;
            }
        }
        return false;
    }

    private static void refuse(Session s, int type, String text) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(-1);
        r.writeUTF(text);
        s.send(r);
    }

    /**
     * shopList (bool welfare). The reply (a status reply, then Nation.loadItems): status 0, the
     * open slots, a short count, each item as ShopItem.read reads it: its serial, its merit, the
     * Item3 record.
     */
    private static synchronized void list(Session s, DataInputStream in) throws IOException {
        List<Kept> list = of(s, in.readBoolean());
        if (list == null) {
            refuse(s, 15026, "Mi chưa có quốc gia!");
            return;
        }
        Reply r = new Reply(15026);
        r.writeByte(0);
        r.writeByte(LIMIT);
        r.writeShort(list.size());
        for (int i = 0; i < list.size(); i++) {
            Kept k = list.get(i);
            r.writeLong(k.uid);
            r.writeInt(k.merit);
            k.item.slot = i;
            Items.write(r, k.item);
        }
        s.send(r);
    }

    /**
     * depositItem (short bag slot, byte count, int bound, int merit): the pieces leave the bag
     * for the nation's storage. The reply (a status reply, then Nation.depositItem): status 0,
     * the new serial, a description (empty: the client keeps the item's own).
     */
    private static synchronized void deposit(Session s, DataInputStream in) throws IOException {
        int slot = in.readShort();
        int count = in.readByte();
        in.readInt();
        int merit = in.readInt();
        List<Kept> list = of(s, false);
        if (list == null) {
            refuse(s, 15024, "Mi chưa có quốc gia!");
            return;
        }
        Items.Item[] bag = Items.bag(s.character);
        if (count <= 0 || merit < 0 || slot < Items.BAG_START || slot > Items.BAG_END || bag[slot] == null
                || bag[slot].count < count) {
            refuse(s, 15024, "Vật phẩm không đủ!");
            return;
        }
        if (list.size() >= LIMIT) {
            refuse(s, 15024, "Kho quốc gia đã đầy!");
            return;
        }
        Kept k = new Kept(++lastUid, merit, Items.take(s.character, slot, count));
        list.add(k);
        Reply r = new Reply(15024);
        r.writeByte(0);
        r.writeLong(k.uid);
        r.writeUTF("");
        s.send(r);
    }

    /**
     * exchangeItem (bool welfare, long serial): the item goes into the bag for its merit. The
     * reply (case 15027): status 0, the items received (PacketFactory.buildStatusText: one whole
     * item), the merit left.
     */
    private static synchronized void exchange(Session s, DataInputStream in) throws IOException {
        boolean welfare = in.readBoolean();
        long uid = in.readLong();
        List<Kept> list = of(s, welfare);
        Kept k = list == null ? null : find(list, uid);
        if (k == null) {
            refuse(s, 15027, "Vật phẩm không còn trong kho!");
            return;
        }
        int merit = Nations.merit(s.character, 0);
        if (merit < k.merit) {
            refuse(s, 15027, "Độ Cống Hiến không đủ!");
            return;
        }
        if (!room(Items.bag(s.character), k.item)) {
            refuse(s, 15027, "Túi đã đầy!");
            return;
        }
        Nations.merit(s.character, -k.merit);
        if (!welfare) {
            list.remove(k);
        }
        Reply r = new Reply(15027);
        r.writeByte(0);
        r.writeByte(1);
        Items.gained(r, s.character, k.item.code, k.item.count);
        r.writeInt(merit - k.merit);
        s.send(r);
    }

    /**
     * Nation.showBattleReport (long serial), a pet's "C.Tiết" in the nation's storage: the event 0
     * and the pet as Pet.readFrom reads it (Pets.pet, the stand-in's one pet); for what is gone or
     * not a pet, -1 and the message.
     */
    private static synchronized void petDetails(Session s, DataInputStream in) throws IOException {
        long uid = in.readLong();
        List<Kept> list = of(s, false);
        Kept k = list == null ? null : find(list, uid);
        if (k == null || k.item.code != Items.PET) {
            refuse(s, 15075, "Trân thú không còn trong kho!");
            return;
        }
        Reply r = new Reply(15075);
        r.writeByte(0);
        Pets.pet(r, s.character);
        s.send(r);
    }

    /** discardItem (long serial): the item leaves the nation's storage; a status reply. */
    private static synchronized void discard(Session s, DataInputStream in) throws IOException {
        long uid = in.readLong();
        List<Kept> list = of(s, false);
        Kept k = list == null ? null : find(list, uid);
        if (k == null) {
            refuse(s, 15025, "Vật phẩm không còn trong kho!");
            return;
        }
        list.remove(k);
        Reply r = new Reply(15025);
        r.writeByte(0);
        s.send(r);
    }

    /** What another character keeps (those of the market, Exchange.LISTINGS), seeded on a first look: code, count. */
    private static final int[][] OTHER_SEED = {{Items.BLADE, 1}, {Items.POTION, 3}};

    static Items.Item[] personal(int character) {
        synchronized (Items.class) {        // as the bag: Items' lock alone, in every order of calls
            return PERSONAL.computeIfAbsent(character, c -> new Items.Item[KEPT_END + 1]);
        }
    }

    /** The bag (worn slots and bag) with the personal storage after it: what block 16 carries. */
    static Items.Item[] withKept(Items.Item[] bag, int character) {
        Items.Item[] all = personal(character).clone();
        System.arraycopy(bag, 0, all, 0, bag.length);
        return all;
    }

    static Items.Item[] vip(int character) {
        synchronized (Items.class) {
            return VIP.computeIfAbsent(character, c -> new Items.Item[VIP_END + 1]);
        }
    }

    /** Every item the character holds: withKept's, then the VIP storage. */
    static Items.Item[] withVip(int character) {
        Items.Item[] all = vip(character).clone();
        Items.Item[] kept = withKept(Items.bag(character), character);
        System.arraycopy(kept, 0, all, 0, kept.length);
        return all;
    }

    /**
     * A test's own call: a VIP card of 30 days worn in slot 17 (VIP cannot be bought here: Payment
     * never pays). The client's check (ActionDispatcher2.isValidTarget) wants its time unexpired.
     */
    static synchronized Items.Item wearVipCard(int character) {
        Items.Item card = new Items.Item();
        card.code = 601;
        card.name = "Thẻ VIP";
        card.type = 27;
        card.icon = 5;
        card.slot = 17;
        card.flags = 1;
        card.minutes = 30 * 24 * 60;
        Items.bag(character)[17] = card;
        return card;
    }

    /**
     * newSellRequest (byte 0 take out / 1 store, short slot): the whole item moves between the bag
     * and the personal storage, into the first free slot of the other; VIP only, as the client's
     * check (a card in worn slot 17). The reply: a status reply, status 0 and nothing more
     * (ActionDispatcher2.stashItem reads nothing and frees the slot the item left: where it went
     * comes with the push ahead of the reply, pushItems).
     */
    private static void move(Session s, DataInputStream in) throws IOException {
        move(s, in, 12018, personal(s.character), KEPT_START, KEPT_END);
    }

    /**
     * newBuyRequest (12025, ActionDispatcher2.retrieveItem: byte 0 take out / 1 store, short
     * slot): as 12018, with the VIP storage (slots 150 to 209). The client takes the item out of
     * the slot it left; where it went comes with the push (pushItems).
     */
    private static void vipMove(Session s, DataInputStream in) throws IOException {
        move(s, in, 12025, vip(s.character), VIP_START, VIP_END);
    }

    private static void move(Session s, DataInputStream in, int type, Items.Item[] kept, int start, int end)
            throws IOException {
        boolean store = in.readByte() == 1;
        int slot = in.readShort();
        synchronized (Items.class) {
            Items.Item[] bag = Items.bag(s.character);
            Items.Item[] from = store ? bag : kept, to = store ? kept : bag;
            int first = store ? start : Items.BAG_START, last = store ? end : Items.BAG_END;
            if (bag[17] == null) {
                refuse(s, type, "Mở kho thất bại!");
                return;
            }
            if (slot < (store ? Items.BAG_START : start) || slot > (store ? Items.BAG_END : end)
                    || from[slot] == null) {
                refuse(s, type, "Vật phẩm không tồn tại!");
                return;
            }
            int free = first;
            while (free <= last && to[free] != null) {
                free++;
            }
            if (free > last) {
                refuse(s, type, store ? "Kho đã đầy!" : "Túi đã đầy!");
                return;
            }
            to[free] = from[slot];
            to[free].slot = free;
            from[slot] = null;
        }
        pushItems(s);
        Reply r = new Reply(type);
        r.writeByte(0);
        s.send(r);
    }

    /**
     * The push 12027 (ActionDispatcher2.applyPlayerData) ahead of a move's reply, so that the
     * client holds the moved item where it went when it takes the reply and redraws: every item
     * the character holds (readItemList: worn, bag, personal and VIP storage), its skills
     * (readPlayerList), its record as the world's room block begins (Player4.readInfo), no worn
     * items apart (readEquipment: they are in the list) and none of the three equipment values
     * (Player4.setScoreA..C), which the stand-in keeps none of.
     */
    private static void pushItems(Session s) throws IOException {
        Characters.Character c = Characters.find(s.account, s.character);
        Items.Item[] all;
        synchronized (Items.class) {
            all = withVip(s.character);
        }
        Reply r = new Reply(12027);
        Items.writeItems(r, all);
        Pets.skills(r, c.id);
        World.unit(r, c.id, c.name, c.spriteCode(), s.x, s.y, 0, 0);
        r.writeInt(c.hp);
        r.writeInt(c.mp);
        for (int money : Mail.money(c.id)) {
            r.writeInt(money);
        }
        World.attributes(r, c.id);
        r.writeByte(0);
        for (int k = 0; k < 3; k++) {
            r.writeInt(0);
        }
        s.send(r);
    }

    /**
     * The storage's sort (12026, byte 1 the personal storage, 2 the VIP storage): its items packed
     * from its first slot (90, 150) by type and code. The reply
     * (ActionDispatcher.handleSortAction): status 0, a byte count and every item the character
     * holds, as the client replaces its whole inventory with these.
     */
    private static void sort(Session s, DataInputStream in) throws IOException {
        boolean personal = in.readByte() == 1;
        int start = personal ? KEPT_START : VIP_START, end = personal ? KEPT_END : VIP_END;
        Items.Item[] all;
        synchronized (Items.class) {
            Items.Item[] kept = personal ? personal(s.character) : vip(s.character);
            List<Items.Item> items = new ArrayList<>();
            for (int k = start; k <= end; k++) {
                if (kept[k] != null) {
                    items.add(kept[k]);
                    kept[k] = null;
                }
            }
            items.sort((a, b) -> a.type != b.type ? a.type - b.type : a.code - b.code);
            int at = start;
            for (Items.Item it : items) {
                it.slot = at;
                kept[at++] = it;
            }
            all = withVip(s.character);
        }
        items(s, 12026, all);
    }

    /** A status reply of the given type: status 0, a byte count and the items (those held). */
    private static void items(Session s, int type, Items.Item[] all) throws IOException {
        int n = 0;
        for (Items.Item it : all) {
            n += it == null ? 0 : 1;
        }
        Reply r = new Reply(type);
        r.writeByte(0);
        r.writeByte(n);
        for (Items.Item it : all) {
            if (it != null) {
                Items.write(r, it);
            }
        }
        s.send(r);
    }

    /**
     * newPingRequest (12017, ActionDispatcher2.loadInventory): the VIP storage of the keeper's
     * service 10037 (Screen.openStorage kind 4). A status reply: status 0, a byte count and every
     * item the character holds, the VIP storage at 150 to 209 (the client replaces its whole
     * inventory with them). Its slots open on the client for a VIP level (Inventory
     * isExtraSlotOpen), which no player can buy here; putting in asks for the card (12025).
     */
    private static void vipList(Session s, DataInputStream in) throws IOException {
        Items.Item[] all;
        synchronized (Items.class) {
            all = withVip(s.character);
        }
        items(s, 12017, all);
    }

    /**
     * Player2.applyOrder (11049, int character, byte type; type 5 a short more): another
     * character's storage, as the player menu of the character market offers it (11295 type 6,
     * 11315 type 9, the VIP storage: none here, its slots stay locked). The reply (a status
     * reply): status 0, a byte (extraFlags for 6, skipped for 9), then the item list of
     * PacketFactory.readItemList: every item the character holds, the storage at 90 to 149.
     * Type 4 (11294, "Xem trân thú") is pets, type 5 one of them. The other types (a player's
     * panel, profile, nation) are no part of this job: refused.
     */
    private static void view(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        int type = in.readByte();
        if (type == 4) {
            pets(s, id);
            return;
        }
        if (type == 5) {
            pet(s, id, in.readShort());
            return;
        }
        if (type != 6 && type != 9) {
            refuse(s, 11049, "Chức năng này chưa mở!");
            return;
        }
        Items.Item[] all;
        synchronized (Items.class) {
            boolean first = id != s.character && !PERSONAL.containsKey(id);
            Items.Item[] kept = personal(id);
            for (int k = 0; first && k < OTHER_SEED.length; k++) {
                Items.Item it = Items.catalogue(OTHER_SEED[k][0]).copy();
                it.count = OTHER_SEED[k][1];
                it.durability = it.maxDurability;
                it.slot = KEPT_START + k;
                kept[it.slot] = it;
            }
            all = withKept(Items.bag(id), id);
        }
        Reply r = new Reply(11049);
        r.writeByte(0);
        r.writeByte(0);
        Items.writeItems(r, all);
        s.send(r);
    }

    /**
     * 11049 type 4 for a character for sale (Exchange.LISTINGS), which Player2.applyOrder reads
     * as types 1 to 4 and shows in window 61 of kind 4: status 0, the character as
     * PacketFactory.readUnit reads it (MapObject.load: as the market lists it, offline, at no
     * cell; the pet it has out, Pet.read; its mercenaries; no title), the items it holds
     * (readItemList: its pets among them, Pet.collectPets) and its skills (readPlayerList).
     */
    private static void pets(Session s, int id) throws IOException {
        Exchange.Listing l = null;
        synchronized (Exchange.class) {
            for (Exchange.Listing k : Exchange.LISTINGS) {
                l = k.id == id ? k : l;
            }
        }
        if (l == null) {
            refuse(s, 11049, "Nhân vật đã được bán!");
            return;
        }
        Reply r = new Reply(11049);
        r.writeByte(0);
        r.writeInt(l.id);
        r.writeUTF(l.name);
        r.writeUTF("");
        r.writeUTF("");
        r.writeByte(l.level);
        r.writeByte(0);
        r.writeInt(l.side | l.range << 1 | l.tier << 3);
        for (int k = 0; k < 4; k++) {
            r.writeInt(0);                  // variant, attributes, ability and status flags
        }
        r.writeByte(0);
        Nations.writeNation(r, l.id);
        r.writeByte(0);
        r.writeByte(0);
        r.writeByte(Payment.vipLevel(l.id));
        Pets.activePet(r, l.id);
        Companions.units(r, l.id);
        r.writeUTF("");
        Items.Item[] bag;
        synchronized (Items.class) {
            bag = Items.bag(l.id).clone();
        }
        Items.writeItems(r, bag);
        Pets.skills(r, l.id);
        s.send(r);
    }

    /**
     * 11049 type 5, a pet's "C.Tiết" in window 61 of another character (ActionDispatcher 11133),
     * with the slot of its item (the item's useType). Player2.applyOrder reads, after status 0, the
     * pet as Pet.readFrom reads it: the pet of that slot of the character's items (Pets.pet).
     */
    private static void pet(Session s, int id, int slot) throws IOException {
        Items.Item it;
        synchronized (Items.class) {
            Items.Item[] bag = Items.bag(id);
            it = slot >= 0 && slot < bag.length ? bag[slot] : null;
        }
        if (it == null || it.kind() != 3) {
            refuse(s, 11049, "Trân thú không còn!");
            return;
        }
        Reply r = new Reply(11049);
        r.writeByte(0);
        Pets.pet(r, id);
        s.send(r);
    }
}
