package server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Shops, stalls and storage: the NPC shop's goods, buying and selling back (12004-12006),
 * storage (12018) and the stalls (12007, 12008, 12010-12012). The money is Items.money (the
 * client's stat 13, Bạc).
 */
final class Shops {

    /** The shop the shopkeeper opens (ActionDispatcher2.handleMenuAction: an id in no range). */
    static final int SHOP = 1;

    /** The shop's goods: code and price in Bạc. Long Đao costs more than a new character has. */
    static final int[][] GOODS = {
        {Items.POTION, 10}, {Items.SWORD, 300}, {Items.HELMET, 120}, {Items.ORE, 3}, {Items.BLADE, 9000},
    };

    /** The shopkeeper and the storage keeper: object id, name, greeting, service, cell, service id. */
    static final Object[][] KEEPERS = {
        {50, "Chủ Tiệm", "Mua bán đồ dùng ở đây.", "Cửa hàng", 15, 6, SHOP},
        {51, "Thủ Kho", "Đồ gửi kho thì không mất.", "Kho đồ", 17, 6, 10008},
    };

    static void register() {
        GameServer.on(12004, Shops::goods);
        GameServer.on(12005, Shops::buy);
        GameServer.on(12006, Shops::sell);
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
     * half its price (1 Bạc a piece for what it does not sell). The reply (handleItemResult):
     * status, then the money now.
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
            int each = Math.max(1, price(code) / 2);
            Items.pay(s.character, -each * count);
        }
        r.writeByte(0);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }
}
