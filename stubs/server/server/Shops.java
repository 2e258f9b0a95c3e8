package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shops and stalls: the NPC shop's goods, buying and selling back (12004-12006), another
 * player's stall and buying from it (12010, 12011; the traveller HưTrúc keeps one, World.unit
 * shows it) and a pet's details on it (15512), setting up one's own stall, its sale record and
 * its end (12007, 12012, 12008). The money is Items.money (the client's stat 13, Bạc).
 */
final class Shops {

    /** The shop the shopkeeper opens (ActionDispatcher2.handleMenuAction: an id in no range). */
    static final int SHOP = 1;

    /** The shop's goods: code and price in Bạc. Long Đao costs more than a new character has. */
    static final int[][] GOODS = {
        {Items.POTION, 10}, {Items.SWORD, 300}, {Items.HELMET, 120}, {Items.ORE, 3}, {Items.BLADE, 9000},
    };

    /** The shopkeeper: object id, name, greeting, service, cell, service id. */
    static final Object[][] KEEPERS = {
        {50, "Chủ Tiệm", "Mua bán đồ dùng ở đây.", "Cửa hàng", 15, 6, SHOP},
    };

    static void register() {
        GameServer.on(12004, Shops::goods);
        GameServer.on(12005, Shops::buy);
        GameServer.on(12006, Shops::sell);
        GameServer.on(12007, Shops::setUp);
        GameServer.on(12008, Shops::end);
        GameServer.on(12012, Shops::record);
        GameServer.on(12010, Shops::stall);
        GameServer.on(12011, Shops::buyFromStall);
        GameServer.on(15512, Shops::petDetails);
        // the traveller keeps a stall (MộDung and ĐoànDự stay plain players: a stall keeper's
        // menu offers no team invitation, Player2.buildMenu)
        Stall seeded = new Stall("Sạp " + World.TRAVELLER_NAME);
        seeded.put(Items.GEM, 5, 40, 20);
        seeded.put(Items.ARMOUR_PLATE, 1, 41, 100);
        seeded.put(Items.PET, 1, 42, 500);
        STALLS.put(World.TRAVELLER_ID, seeded);
        for (Object[] npc : KEEPERS) {
            World.OBJECTS_ON_MAP.add(out -> {
                World.objectHead(out, 0, (Integer) npc[0], 0, 2, World.OTHER_LOOK, (String) npc[1], "",
                        (String) npc[2], 3, 0, (Integer) npc[4], (Integer) npc[5], 0, 0);
                out.writeUTF((String) npc[3]);
                out.writeShort((Integer) npc[6]);
            });
        }
    }

    private static int price(int code) {
        for (int[] g : GOODS) {
            if (g[0] == code) {
                return g[1];
            }
        }
        return -1;
    }

    /**
     * buildDeleteRequest (short shop). The reply (case 12004, then ShopItem.readItemList): status
     * 0, an unsigned count, per entry (readDetailed) the item's details, its prices in KNB, Lá and
     * Bạc, its flags, the buy limit and the stock (-1: not shown).
     */
    private static void goods(Session s, DataInputStream in) throws IOException {
        int shop = in.readShort();
        Reply r = new Reply(12004);
        if (shop != SHOP) {
            r.writeByte(-1);
            r.writeUTF("Cửa hàng chưa mở!");
            s.send(r);
            return;
        }
        r.writeByte(0);
        r.writeByte(GOODS.length);
        for (int[] g : GOODS) {
            Items.details(r, Items.catalogue(g[0]));
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(g[1]);
            r.writeByte(0);
            r.writeShort(-1);
            r.writeShort(-1);
        }
        s.send(r);
    }

    /**
     * buildUnitRequest (short shop, int code, byte count, bool: prices follow, only for the
     * shops of GameData.isRange22000). The reply (generic; ShopItem.tryBuy), branch 0: the code,
     * a short, the count, the three moneys now, the buy limit and stock; a negative byte and a
     * text for an error.
     */
    private static void buy(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int code = in.readInt();
        int count = in.readByte();
        Reply r = new Reply(12005);
        int price = price(code);
        synchronized (Items.class) {
            String error = null;
            if (price < 0 || count <= 0) {
                error = "Vật phẩm không bán!";
            } else if (Items.money(s.character) < price * count) {
                error = "Bạc không đủ!";
            } else if (Items.give(s.character, code, count) < 0) {
                error = "Túi đã đầy!";
            } else {
                Items.pay(s.character, price * count);
            }
            if (error != null) {
                r.writeByte(-1);
                r.writeUTF(error);
                s.send(r);
                return;
            }
        }
        r.writeByte(0);
        r.writeInt(code);
        r.writeShort(0);
        r.writeByte(count);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(Items.money(s.character));
        r.writeShort(-1);
        r.writeShort(-1);
        s.send(r);
    }

    /**
     * newSellItemRequest (short shop, int code, short slot, byte count): the shop buys back at
     * the item's value, the price its sell tab shows (Item3.duration, Items.Item.price) and
     * ActionDispatcher2.sellItem's "Nhận %U Đồng", a piece. The reply (handleItemResult): status,
     * then the money now.
     */
    private static void sell(Session s, DataInputStream in) throws IOException {
        in.readShort();
        int code = in.readInt();
        int slot = in.readShort();
        int count = in.readByte();
        Reply r = new Reply(12006);
        synchronized (Items.class) {
            Items.Item[] bag = Items.bag(s.character);
            Items.Item it = slot >= Items.BAG_START && slot <= Items.BAG_END ? bag[slot] : null;
            if (it == null || it.code != code || count <= 0 || count > it.count) {
                r.writeByte(-1);
                r.writeUTF("Vật phẩm không tồn tại!");
                s.send(r);
                return;
            }
            Items.take(s.character, slot, count);
            Items.pay(s.character, -it.price * count);
        }
        r.writeByte(0);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }

    /** A stall: its name and what lies on it, each piece with its seller's slot and price in Bạc. */
    static final class Stall {
        final String name;
        final List<Items.Item> goods = new ArrayList<>();
        final List<Integer> prices = new ArrayList<>();

        Stall(String name) {
            this.name = name;
        }

        void put(int code, int count, int slot, int price) {
            Items.Item it = Items.catalogue(code).copy();
            it.count = count;
            it.slot = slot;
            it.durability = it.maxDurability;
            goods.add(it);
            prices.add(price);
        }
    }

    /** The stalls kept by character id: HưTrúc's from the start, a player's once set up. */
    static final Map<Integer, Stall> STALLS = new HashMap<>();

    /** The name of the stall a character keeps, or null (World.unit shows it, kind 1). */
    static synchronized String stallName(int character) {
        Stall stall = STALLS.get(character);
        return stall == null ? null : stall.name;
    }

    /**
     * createStallEditPacket (int owner). The reply (handleReply12010, then ShopItem.openSellList):
     * the stall's name, a count, per piece (readCompact) its record, its count, the prices in KNB
     * and Bạc.
     */
    private static void stall(Session s, DataInputStream in) throws IOException {
        int owner = in.readInt();
        Reply r = new Reply(12010);
        synchronized (Shops.class) {
            Stall stall = STALLS.get(owner);
            r.writeUTF(stall == null ? "" : stall.name);
            r.writeByte(stall == null ? 0 : stall.goods.size());
            for (int k = 0; stall != null && k < stall.goods.size(); k++) {
                Items.Item it = stall.goods.get(k);
                Items.write(r, it);
                r.writeByte(it.count);
                r.writeInt(0);
                r.writeInt(stall.prices.get(k));
            }
        }
        s.send(r);
    }

    /**
     * createStallSellPacket (int owner, int the seller's slot, byte count, int code). The reply
     * (handleReply12011): status, then the buyer's KNB and Bạc now; a negative status and a text
     * for an error.
     */
    private static void buyFromStall(Session s, DataInputStream in) throws IOException {
        int owner = in.readInt();
        int slot = in.readInt();
        int count = in.readByte();
        int code = in.readInt();
        Reply r = new Reply(12011);
        String error = "Vật phẩm đã bán hết!";
        synchronized (Shops.class) {
            Stall stall = STALLS.get(owner);
            for (int k = 0; stall != null && k < stall.goods.size(); k++) {
                Items.Item it = stall.goods.get(k);
                if (it.slot != slot || it.code != code || count <= 0 || count > it.count) {
                    continue;
                }
                int cost = count * stall.prices.get(k);
                Items.Item[] bag = Items.bag(s.character);
                int free = Items.free(bag);
                if (free < 0) {
                    error = "Túi đã đầy!";
                } else if (!Items.pay(s.character, cost)) {
                    error = "Bạc không đủ!";
                } else {
                    // the pieces bought are a stack of their own in the first free bag slot, where
                    // the client puts them (ActionDispatcher2.buyStallItem, Inventory.addItem)
                    bag[free] = it.copy();
                    bag[free].count = count;
                    bag[free].slot = free;
                    error = null;
                    it.count -= count;
                    if (it.count == 0) {
                        stall.goods.remove(k);
                        stall.prices.remove(k);
                    }
                }
                break;
            }
        }
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
        } else {
            r.writeByte(0);
            r.writeInt(0);
            r.writeInt(Items.money(s.character));
        }
        s.send(r);
    }

    /**
     * createTypedValuesPacket, a pet item's details (Pet.activateWith): type 1, a piece of
     * another's stall (int owner, short its slot): status 0 and the pet as Pet.readFrom reads it
     * (Pets.pet, the stand-in's one pet); a piece gone or not a pet, and the other types (2 the
     * own stall's, 3 a mail's, 4 window 72's, 5 a chat link's: no pet of the stand-in lies
     * there), -1 and the message.
     */
    private static void petDetails(Session s, DataInputStream in) throws IOException {
        boolean stall = in.readByte() == 1;
        int owner = stall ? in.readInt() : 0;
        int slot = stall ? in.readShort() : -1;
        boolean there = false;
        synchronized (Shops.class) {
            Stall kept = STALLS.get(owner);
            for (int k = 0; kept != null && k < kept.goods.size(); k++) {
                there |= kept.goods.get(k).slot == slot && kept.goods.get(k).code == Items.PET;
            }
        }
        Reply r = new Reply(15512);
        if (!there) {
            r.writeByte(-1);
            r.writeUTF("Trân thú không còn bày bán!");
        } else {
            r.writeByte(0);
            Pets.pet(r, owner);
        }
        s.send(r);
    }

    /**
     * createItemListPacket (the stall's name, byte count, per piece int slot, byte count, int
     * code, int KNB, int Bạc): the character's stall with those pieces of its bag. The reply
     * (handleReply12007): status.
     */
    private static void setUp(Session s, DataInputStream in) throws IOException {
        Stall stall = new Stall(in.readUTF());
        int n = in.readByte();
        Items.Item[] bag = Items.bag(s.character);
        for (int k = 0; k < n; k++) {
            int slot = in.readInt();
            int count = in.readByte();
            int code = in.readInt();
            in.readInt();
            int price = in.readInt();
            Items.Item it = slot >= Items.BAG_START && slot <= Items.BAG_END ? bag[slot] : null;
            if (it != null && it.code == code && count > 0 && count <= it.count) {
                stall.put(code, count, slot, price);
            }
        }
        Reply r = new Reply(12007);
        if (stall.goods.isEmpty()) {
            r.writeByte(-1);
            r.writeUTF("Vật phẩm không tồn tại!");
        } else {
            synchronized (Shops.class) {
                STALLS.put(s.character, stall);
            }
            r.writeByte(0);
        }
        s.send(r);
    }

    /** The sale record (PacketFactory.readSoldSummary): a count of sales, none while no one buys. */
    private static void record(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(12012);
        r.writeShort(0);
        s.send(r);
    }

    /**
     * createStallQueryPacket: the stall ends. The reply (handleReply12008): status, the KNB and
     * Bạc now, the sale record.
     */
    private static void end(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(12008);
        synchronized (Shops.class) {
            if (STALLS.remove(s.character) == null) {
                r.writeByte(-1);
                r.writeUTF("Mi không trong trạng thái bày bán ");
                s.send(r);
                return;
            }
        }
        r.writeByte(0);
        r.writeInt(0);
        r.writeInt(Items.money(s.character));
        r.writeShort(0);
        s.send(r);
    }
}
