package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The market (Sở G.Dịch, window 207 from its keeper, Quest2 type 9): the listings by kind
 * (13516), buying one (13517), and on its tab T.bán the player's own listings (13520), putting a
 * piece of the bag up (13518) and taking it down (13519); on its tab C.Ứng a piece of the bag sold
 * to the best purchase order for its code (13527) or to one of the orders of a kind (13525, 13526),
 * on its tab T.Mua the pieces of a kind one may order (13528), placing an order (13521), the
 * player's own orders (13524), cancelling one (13522) and collecting what it bought (13523).
 * MộDung has pieces up and orders out from the start, and supplies a new order from his stock.
 */
final class Market {

    /** A piece up for sale: its listing id, seller, item and total prices in KNB and Bạc. */
    static final class Listing {
        final long id;
        final int seller;
        final Items.Item item;
        final int knb;
        final int price;

        Listing(long id, int seller, Items.Item item, int knb, int price) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.knb = knb;
            this.price = price;
        }
    }

    static final List<Listing> LISTINGS = new ArrayList<>();

    /** A purchase order: its id, buyer, the code and count still wanted, the Bạc paid for each. */
    static final class Order {
        final long id;
        final int buyer;
        final int code;
        int count;
        int bought;
        final int price;

        Order(long id, int buyer, int code, int count, int price) {
            this.id = id;
            this.buyer = buyer;
            this.code = code;
            this.count = count;
            this.price = price;
        }
    }

    static final List<Order> ORDERS = new ArrayList<>();

    /** MộDung's orders: code, count, Bạc each (the best for the gem is the dearer one). */
    static final int[][] ORDER_SEED = {{Items.GEM, 4, 12}, {Items.GEM, 10, 8}, {Items.ORE, 20, 3}};
    /** MộDung's stock: code, count; a new order for one of these codes is supplied from it at once. */
    static final int[][] STOCK = {{Items.ORE, 2}, {Items.HIDE, 3}};
    private static long lastId;

    /** The seed: code, count, price in Bạc (Thiết Kiếm costs more than a new character has). */
    static final int[][] SEED = {{Items.GEM, 3, 30}, {Items.ARMOUR_PLATE, 1, 150}, {Items.SWORD, 1, 8000}};

    static void register() {
        GameServer.on(13516, Market::search);
        GameServer.on(13517, Market::buy);
        GameServer.on(13518, Market::put);
        GameServer.on(13519, Market::takeDown);
        GameServer.on(13520, Market::mine);
        GameServer.on(13524, Market::myOrders);
        GameServer.on(13527, Market::supplyBest);
        GameServer.on(13528, Market::orderable);
        GameServer.on(13521, Market::order);
        GameServer.on(13522, Market::cancel);
        GameServer.on(13523, Market::collect);
        GameServer.on(13525, Market::ordersOfKind);
        GameServer.on(13526, Market::supply);
        for (int[] o : ORDER_SEED) {
            ORDERS.add(new Order(++lastId, World.OTHER_ID, o[0], o[1], o[2]));
        }
        for (int[] s : SEED) {
            Items.Item it = Items.catalogue(s[0]).copy();
            it.count = s[1];
            it.durability = it.maxDurability;
            list(World.OTHER_ID, it, 0, s[2]);
        }
        // the keeper (type 9: its tail is the name of the market it opens)
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, 51, 0, 9, World.OTHER_LOOK, "Chủ Chợ", "", "Sở giao dịch: mua bán với người chơi.",
                    3, 0, 18, 11, 0, 0);
            out.writeUTF("Sở G.Dịch");
        });
    }

    private static synchronized void list(int seller, Items.Item it, int knb, int price) {
        LISTINGS.add(new Listing(++lastId, seller, it, knb, price));
    }

    /** A listing's row (ShopItem.readExtended): the item, the id, the count, KNB, Bạc, no expiry. */
    private static void row(Reply r, Listing l) throws IOException {
        Items.write(r, l.item);
        r.writeLong(l.id);
        r.writeByte(l.item.count);
        r.writeInt(l.knb);
        r.writeInt(l.price);
        r.writeLong(0);
    }

    /** createTradeCancelPacket: the player's own listings (ShopItem.getListings: a byte count, rows). */
    private static void mine(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(13520);
        List<Listing> own = new ArrayList<>();
        synchronized (Market.class) {
            for (Listing l : LISTINGS) {
                if (l.seller == s.character) {
                    own.add(l);
                }
            }
        }
        r.writeByte(own.size());
        for (Listing l : own) {
            row(r, l);
        }
        s.send(r);
    }

    /** buildStatusText: one entry of kind 1 (a whole item), its count, a byte, the item in its bag slot. */
    private static void pieces(Reply r, Items.Item item, int slot) throws IOException {
        Items.Item it = item.copy();
        it.slot = slot;          // the client's Inventory.addItem(item, count) stacks it the same way
        r.writeByte(1);
        r.writeByte(1);
        r.writeByte(it.count);
        r.writeByte(0);
        Items.write(r, it);
    }

    /**
     * The market's kind of an item: the slot GameData.getItemSlot gives for the picker's kinds
     * (1 Kiếm, 2 Đao, 7 Hộ giáp, 10 Khảm, 11 Vật liệu, 12 Khác; 0 is all).
     */
    static int kind(Items.Item it) {
        switch (it.type) {
            case 13: return 1;
            case 14: return 2;
            case 30: return 10;
            case 25: return 11;
            default: return it.type < 13 ? 7 : 12;
        }
    }

    /**
     * createCharacterCreatePacket (byte kind, byte quality, byte level range, 1, 1, the search
     * text, short rows a page, int page). The kind and text choose; the quality and level range,
     * which the window fills with its own defaults, are not asked of these few pieces. The reply
     * (handleReply13516, ShopItem.deserializeItem): the total, a short count, per piece
     * (readExtended) the item's record, the listing id, the count, the prices in KNB and Bạc, the
     * expiry.
     */
    private static void search(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        in.readByte();
        in.readByte();
        in.readByte();
        in.readByte();
        String text = in.readUTF().trim();
        int perPage = Math.max(1, in.readShort());
        int page = Math.max(1, in.readInt());     // from 1 (PageBrowser.refresh)
        List<Listing> found = new ArrayList<>();
        synchronized (Market.class) {
            for (Listing l : LISTINGS) {
                if ((kind == 0 || kind(l.item) == kind) && l.item.name.contains(text)) {
                    found.add(l);
                }
            }
        }
        Reply r = new Reply(13516);
        r.writeInt(found.size());
        int from = Math.min(found.size(), (page - 1) * perPage), to = Math.min(found.size(), from + perPage);
        r.writeShort(to - from);
        for (Listing l : found.subList(from, to)) {
            row(r, l);
        }
        s.send(r);
    }

    /**
     * createMoneyPacket (long listing id). The reply (handleReply13517): status, the pieces
     * bought (buildStatusText: one entry, kind 1, the count, a byte, the bag's item record), the
     * KNB and Bạc now; a negative status and a text for an error.
     */
    private static void buy(Session s, DataInputStream in) throws IOException {
        long id = in.readLong();
        Reply r = new Reply(13517);
        Listing sold = null;
        int slot = -1;
        String error = "Vật phẩm đã bán hết!";
        synchronized (Market.class) {
            for (Listing l : LISTINGS) {
                if (l.id != id) {
                    continue;
                }
                if (l.seller == s.character) {
                    error = "Không thể mua vật phẩm của mình!";
                } else if (l.knb > 0) {
                    error = "KNB không đủ!";           // the stand-in's players hold no KNB (Payment)
                } else if (!Items.pay(s.character, l.price)) {
                    error = "Bạc không đủ!";
                } else if ((slot = Items.give(s.character, l.item.code, l.item.count)) < 0) {
                    Items.pay(s.character, -l.price);
                    error = "Túi đã đầy!";
                } else {
                    sold = l;
                    LISTINGS.remove(l);
                }
                break;
            }
        }
        if (sold == null) {
            r.writeByte(-1);
            r.writeUTF(error);
            s.send(r);
            return;
        }
        r.writeByte(0);
        pieces(r, sold.item, slot);
        r.writeInt(Mail.money(s.character)[0]);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }

    /**
     * newListingRequest (int bag slot, byte count, int code, int KNB, int Bạc: the total prices
     * of the form 18). The pieces leave the bag for the listing. The reply (handleReply13518): a
     * status; a negative one and a text when the slot does not hold that many of the code.
     */
    private static void put(Session s, DataInputStream in) throws IOException {
        int slot = in.readInt();
        int n = in.readByte();
        int code = in.readInt();
        int knb = in.readInt();
        int silver = in.readInt();
        Reply r = new Reply(13518);
        synchronized (Market.class) {
            Items.Item[] bag = Items.bag(s.character);
            Items.Item it = slot >= Items.BAG_START && slot <= Items.BAG_END ? bag[slot] : null;
            if (it == null || it.code != code || n <= 0 || it.count < n) {
                r.writeByte(-1);
                r.writeUTF("Số lượng vật phẩm không đủ!");
                s.send(r);
                return;
            }
            list(s.character, Items.take(s.character, slot, n), knb, silver);
        }
        r.writeByte(0);
        s.send(r);
    }

    /**
     * createGoldPacket (long listing id): one of the player's own listings taken down, its pieces
     * back in the bag. The reply (handleReply13519): a status, the pieces (buildStatusText, as
     * for a purchase); a negative status and a text when it is not his or gone.
     */
    private static void takeDown(Session s, DataInputStream in) throws IOException {
        long id = in.readLong();
        Reply r = new Reply(13519);
        Listing back = null;
        int slot = -1;
        String error = "Vật phẩm đã bán hết!";
        synchronized (Market.class) {
            for (Listing l : LISTINGS) {
                if (l.id == id && l.seller == s.character) {
                    if ((slot = Items.give(s.character, l.item.code, l.item.count)) < 0) {
                        error = "Túi đã đầy!";
                    } else {
                        back = l;
                        LISTINGS.remove(l);
                    }
                    break;
                }
            }
        }
        if (back == null) {
            r.writeByte(-1);
            r.writeUTF(error);
            s.send(r);
            return;
        }
        r.writeByte(0);
        pieces(r, back.item, slot);
        s.send(r);
    }

    /**
     * createOwnListingsPacket: the player's own orders (ShopItem.isAutoLocked: a byte count, per
     * order readListEntry with the discount: the item's details, the order id, the count still
     * wanted, the count bought and not yet collected, the KNB and Bạc each, the hours left).
     */
    private static void myOrders(Session s, DataInputStream in) throws IOException {
        List<Order> own = new ArrayList<>();
        synchronized (Market.class) {
            for (Order o : ORDERS) {
                if (o.buyer == s.character) {
                    own.add(o);
                }
            }
        }
        Reply r = new Reply(13524);
        r.writeByte(own.size());
        for (Order o : own) {
            Items.details(r, Items.catalogue(o.code));
            r.writeLong(o.id);
            r.writeShort(o.count);
            r.writeShort(o.bought);
            r.writeInt(0);
            r.writeInt(o.price);
            r.writeShort(72);
        }
        s.send(r);
    }

    /**
     * createItemTransferPacket (int bag slot, byte count, int code, int KNB, int Bạc of a quote
     * the player accepted): the pieces sold to the orders for the code, the dearest first. The
     * reply (ShopItem.processTrade): status 0 (sold at once: the branch asking to confirm a quote,
     * 1 or 2, is not needed while the price is the order's), the count sold, the KNB and Bạc
     * received; a negative status and a text (handleReply13527) when no order wants the code.
     */
    private static void supplyBest(Session s, DataInputStream in) throws IOException {
        int slot = in.readInt();
        int n = in.readByte();
        int code = in.readInt();
        in.readInt();
        in.readInt();
        Reply r = new Reply(13527);
        int sold = 0, silver = 0;
        synchronized (Market.class) {
            Items.Item[] bag = Items.bag(s.character);
            Items.Item it = slot >= Items.BAG_START && slot <= Items.BAG_END ? bag[slot] : null;
            n = it == null || it.code != code ? 0 : Math.min(n, it.count);
            while (sold < n) {
                Order best = null;
                for (Order o : ORDERS) {
                    if (o.code == code && o.buyer != s.character && (best == null || o.price > best.price)) {
                        best = o;
                    }
                }
                if (best == null) {
                    break;
                }
                int k = Math.min(n - sold, best.count);
                sold += k;
                silver += k * best.price;
                if ((best.count -= k) == 0) {
                    ORDERS.remove(best);
                }
            }
            if (sold > 0) {
                Items.take(s.character, slot, sold);
                Items.pay(s.character, -silver);
            }
        }
        if (sold == 0) {
            r.writeByte(-1);
            r.writeUTF("Không có đơn hàng thu mua vật phẩm này!");
            s.send(r);
            return;
        }
        r.writeByte(0);
        r.writeShort(sold);
        r.writeInt(0);
        r.writeInt(silver);
        s.send(r);
    }

    /**
     * createSelectPacket (byte kind, from the grid 6818): the pieces of that kind one may order
     * (ShopItem.showPage: a short count, per piece Item3.decodeDetails), from the catalogue.
     */
    private static void orderable(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        List<Items.Item> found = new ArrayList<>();
        for (Items.Item it : Items.CATALOGUE.values()) {
            if (kind(it) == kind && it.kind() != 3) {
                found.add(it);
            }
        }
        found.sort((a, b) -> a.code - b.code);
        Reply r = new Reply(13528);
        r.writeShort(found.size());
        for (Items.Item it : found) {
            Items.details(r, it);
        }
        s.send(r);
    }

    /**
     * createUsePacket (int code, short count, int KNB and int Bạc each: the form 20 of
     * ShopItem.sendGift): the order placed and paid for in full; MộDung supplies from his stock
     * at once. The reply (handleReply13521): a status; a negative one and a text when refused.
     */
    private static void order(Session s, DataInputStream in) throws IOException {
        int code = in.readInt();
        int n = in.readShort();
        int knb = in.readInt();
        int silver = in.readInt();
        Reply r = new Reply(13521);
        String error = null;
        synchronized (Market.class) {
            if (Items.CATALOGUE.get(code) == null || n <= 0) {
                error = "Vật phẩm không thể thu mua!";
            } else if (knb > 0) {
                error = "KNB không đủ!";               // the stand-in's players hold no KNB (Payment)
            } else if (!Items.pay(s.character, silver * n)) {
                error = "Bạc không đủ!";
            } else {
                Order o = new Order(++lastId, s.character, code, n, silver);
                for (int[] st : STOCK) {
                    int k = st[0] == code ? Math.min(st[1], o.count) : 0;
                    st[1] -= k;
                    o.count -= k;
                    o.bought += k;
                }
                ORDERS.add(o);
            }
        }
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
        } else {
            r.writeByte(0);
        }
        s.send(r);
    }

    private static Order own(Session s, long id) {
        for (Order o : ORDERS) {
            if (o.id == id && o.buyer == s.character) {
                return o;
            }
        }
        return null;
    }

    /**
     * createGetPacket (long order id), Hủy đơn hàng: the order dropped, the Bạc of the count still
     * wanted paid back, what it bought into the bag. The reply (handleReply13522): a status; a
     * negative one and a text when it is not his.
     */
    private static void cancel(Session s, DataInputStream in) throws IOException {
        long id = in.readLong();
        Reply r = new Reply(13522);
        synchronized (Market.class) {
            Order o = own(s, id);
            if (o == null) {
                r.writeByte(-1);
                r.writeUTF("Đơn hàng không tồn tại!");
                s.send(r);
                return;
            }
            ORDERS.remove(o);
            Items.pay(s.character, -o.count * o.price);
            if (o.bought > 0) {
                Items.give(s.character, o.code, o.bought);
            }
        }
        r.writeByte(0);
        s.send(r);
    }

    /**
     * createQueryPacket (long order id), Lấy đơn hàng: the pieces the order bought into the bag.
     * The reply (handleReply13523): a short, the count collected, then the pieces (buildStatusText,
     * as for a purchase); a negative short and a text when nothing is bought yet.
     */
    private static void collect(Session s, DataInputStream in) throws IOException {
        long id = in.readLong();
        Reply r = new Reply(13523);
        int n, slot = -1;
        Order o;
        synchronized (Market.class) {
            o = own(s, id);
            n = o == null ? 0 : o.bought;
            if (n > 0 && (slot = Items.give(s.character, o.code, n)) >= 0) {
                o.bought = 0;
                if (o.count == 0) {
                    ORDERS.remove(o);
                }
            }
        }
        if (slot < 0) {
            r.writeShort(-1);
            r.writeUTF(n > 0 ? "Túi đã đầy!" : "Chưa có vật phẩm mua được!");
            s.send(r);
            return;
        }
        Items.Item it = Items.catalogue(o.code).copy();
        it.count = n;
        r.writeShort(n);
        pieces(r, it, slot);
        s.send(r);
    }

    /**
     * newPetRequest (byte kind, int code, 1, 1, short rows a page, int page), C.Ứng's kind: the
     * others' orders of that kind. The reply (ShopItem.loadCraftList): the total, a short count, per
     * order readListEntry without the discount (details, id, count wanted, KNB, Bạc, hours left).
     */
    private static void ordersOfKind(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        in.readInt();
        in.readByte();
        in.readByte();
        int perPage = Math.max(1, in.readShort());
        int page = Math.max(1, in.readInt());
        List<Order> found = new ArrayList<>();
        synchronized (Market.class) {
            for (Order o : ORDERS) {
                if (o.buyer != s.character && o.count > 0 && kind(Items.catalogue(o.code)) == kind) {
                    found.add(o);
                }
            }
        }
        Reply r = new Reply(13525);
        r.writeInt(found.size());
        int from = Math.min(found.size(), (page - 1) * perPage), to = Math.min(found.size(), from + perPage);
        r.writeShort(to - from);
        for (Order o : found.subList(from, to)) {
            Items.details(r, Items.catalogue(o.code));
            r.writeLong(o.id);
            r.writeShort(o.count);
            r.writeInt(0);
            r.writeInt(o.price);
            r.writeShort(72);
        }
        s.send(r);
    }

    /**
     * createExchangePacket (long order id, short count): pieces of the bag sold to that order. The
     * reply (handleReply13526): a status, per bag slot the pieces left (short slot, byte count, an
     * int), the KNB and Bạc now; a negative status and a text when the bag lacks the pieces.
     */
    private static void supply(Session s, DataInputStream in) throws IOException {
        long id = in.readLong();
        int n = in.readShort();
        Reply r = new Reply(13526);
        List<int[]> taken = new ArrayList<>();
        synchronized (Market.class) {
            Order o = null;
            for (Order x : ORDERS) {
                if (x.id == id && x.buyer != s.character) {
                    o = x;
                }
            }
            Items.Item[] bag = Items.bag(s.character);
            int held = 0;
            for (int i = Items.BAG_START; o != null && i <= Items.BAG_END; i++) {
                held += bag[i] != null && bag[i].code == o.code ? bag[i].count : 0;
            }
            if (o == null || n <= 0 || n > o.count || held < n) {
                r.writeByte(-1);
                r.writeUTF(o == null || n > o.count ? "Đơn hàng không tồn tại!" : "Số lượng vật phẩm không đủ!");
                s.send(r);
                return;
            }
            for (int i = Items.BAG_START, left = n; left > 0; i++) {
                if (bag[i] != null && bag[i].code == o.code) {
                    int k = Math.min(left, bag[i].count);
                    Items.take(s.character, i, k);
                    taken.add(new int[] {i, k});
                    left -= k;
                }
            }
            o.count -= n;
            o.bought += n;
            Items.pay(s.character, -n * o.price);
        }
        r.writeByte(0);
        r.writeByte(taken.size());
        for (int[] t : taken) {
            r.writeShort(t[0]);
            r.writeByte(t[1]);
            r.writeInt(0);
        }
        r.writeInt(Mail.money(s.character)[0]);
        r.writeInt(Items.money(s.character));
        s.send(r);
    }
}
