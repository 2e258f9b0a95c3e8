package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The points exchange and the character market of the envoy Sứ Giả Đổi Điểm: the three points
 * shops of window 201 (ActionDispatcher2.handleMenuAction: 10040-49 Điểm Vinh Dự, 10020-29 Điểm
 * thi đấu, 10901-09 Điểm khiêu chiến Thiên Khôn), their goods (12020) and an exchange (12021);
 * the characters other players sell for KNB (10032, window 204: 11042) and buying one (11048),
 * which puts it into the buyer's account. The KNB is Mail.money's, which a new character holds
 * none of (KNB comes from recharge, which is never paid): the client refuses the purchase. One's
 * own characters (10031, window 203: 11039) are put up for sale (11040) and taken off (11041).
 */
final class Exchange {

    static final int ENVOY_ID = 66, ENVOY_X = 10, ENVOY_Y = 3;
    static final int HONOUR = 10040, ARENA = 10020, SKY = 10901;
    /** The prices in KNB one's own character may be put up for sale at (the sell form shows them). */
    static final int LOWEST = 50, HIGHEST = 2000;

    /** The points a character starts with: Vinh Dự, thi đấu, Thiên Khôn (the shops' order). */
    static final int[] START_POINTS = {100, 60, 20};
    static final int[] SHOPS = {HONOUR, ARENA, SKY};
    static final String[] POINT_NAMES = {"Điểm Vinh Dự", "Điểm thi đấu", "Điểm khiêu chiến Thiên Khôn"};

    /** Each shop's goods: code and cost in its points (Long Đao costs more Thiên Khôn than one has). */
    static final int[][][] GOODS = {
        {{Items.GEM, 20}, {Items.ARMOUR_PLATE, 80}},
        {{Items.POTION, 5}, {Items.HELMET, 40}},
        {{Items.ORE, 2}, {Items.BLADE, 50}},
    };

    /** A character up for sale: id, name, side, race, class, level, price in KNB, the seller. */
    static final class Listing {
        final int id, side, range, tier, level, price, seller;
        final String name;

        Listing(int id, String name, int side, int range, int tier, int level, int price, int seller) {
            this.id = id; this.name = name; this.side = side; this.range = range; this.tier = tier;
            this.level = level; this.price = price; this.seller = seller;
        }
    }

    /** The seed: the characters MộDung and ĐoànDự sell (VươngNgữYên is Rankings' seeded player). */
    static final List<Listing> LISTINGS = new ArrayList<>();
    private static final Map<Integer, int[]> POINTS = new HashMap<>();

    static void register() {
        GameServer.on(12020, Exchange::goods);
        GameServer.on(12021, Exchange::exchange);
        GameServer.on(11042, Exchange::listings);
        GameServer.on(11048, Exchange::buy);
        GameServer.on(11039, Exchange::mine);
        GameServer.on(11040, Exchange::sell);
        GameServer.on(11041, Exchange::withdraw);
        LISTINGS.add(new Listing(900007, "TiêuPhong", 0, 0, 1, 12, 300, World.OTHER_ID));
        Rankings.Ranked sold = Rankings.find(Rankings.SEEDED, 900004);
        LISTINGS.add(new Listing(sold.id, sold.name, sold.side, sold.range, sold.tier, sold.level, 200,
                World.SECOND_ID));
        // type 5: no rides, no items, the five services (name, id, count, flag), no skills
        World.OBJECTS_ON_MAP.add(out -> Social.services(out, ENVOY_ID, "Sứ Giả Đổi Điểm",
                "Tích điểm đổi vật phẩm, nhân vật mua bán ở đây.", ENVOY_X, ENVOY_Y,
                new String[] {"Tiệm Điểm", "Tiệm Thi Đấu", "Tiệm Thiên Không", "Mua nhân vật", "Bán nhân vật"},
                new int[] {HONOUR, ARENA, SKY, 10032, 10031}));
    }

    private static int shop(int id) {
        for (int k = 0; k < SHOPS.length; k++) {
            if (SHOPS[k] == id) {
                return k;
            }
        }
        return -1;
    }

    static synchronized int[] points(int character) {
        return POINTS.computeIfAbsent(character, c -> START_POINTS.clone());
    }

    /**
     * createExchangeListRequest (short shop). A status reply (ActionDispatcher2.readExchangeItems):
     * 0, a count, per good its details (Item3.decodeDetails), its cost (the int of the shop's
     * kind), its sockets, the buy limit and the stock (-1: none).
     */
    private static void goods(Session s, DataInputStream in) throws IOException {
        int k = shop(in.readShort());
        Reply r = new Reply(12020);
        if (k < 0) {
            r.writeByte(-1);
            r.writeUTF("Cửa hàng chưa mở!");
            s.send(r);
            return;
        }
        r.writeByte(0);
        r.writeByte(GOODS[k].length);
        for (int[] g : GOODS[k]) {
            Items.Item it = Items.catalogue(g[0]);
            Items.details(r, it);
            r.writeInt(g[1]);
            r.writeByte(it.sockets);
            r.writeShort(-1);
            r.writeShort(-1);
        }
        s.send(r);
    }

    /**
     * createExchangeRequest (short shop, int code, byte count). The reply, handed on whole
     * (ActionDispatcher2.exchangePoints), branch 0: an int and a short the client skips (the code
     * and the count), the count given (the client adds it to its bag as a shop's purchase, on a
     * stack of the item or in the first free slot, as Items.give does), the points left, the buy
     * limit and the stock; a negative byte and a text for an error.
     */
    private static void exchange(Session s, DataInputStream in) throws IOException {
        int k = shop(in.readShort());
        int code = in.readInt();
        int count = in.readByte();
        int cost = -1;
        for (int g = 0; k >= 0 && g < GOODS[k].length; g++) {
            cost = GOODS[k][g][0] == code ? GOODS[k][g][1] : cost;
        }
        Reply r = new Reply(12021);
        int slot = -1;
        synchronized (Exchange.class) {
            int[] p = points(s.character);
            String error = null;
            if (cost < 0 || count <= 0) {
                error = "Vật phẩm không đổi được!";
            } else if (p[k] < cost * count) {
                error = POINT_NAMES[k] + " không đủ, cần " + cost * count + "!";
            } else if ((slot = Items.give(s.character, code, count)) < 0) {
                error = "Túi đã đầy!";
            } else {
                p[k] -= cost * count;
            }
            if (error != null) {
                r.writeByte(-1);
                r.writeUTF(error);
                s.send(r);
                return;
            }
            r.writeByte(0);
            r.writeInt(code);
            r.writeShort(count);
            r.writeByte(count);
            r.writeInt(p[k]);
            r.writeShort(-1);
            r.writeShort(-1);
        }
        s.send(r);
    }

    /**
     * Player2.loadListings (11042): byte mode, then a name (2), an id (3) or class, sex and order
     * (-1: any; the order is one of Player2.sortNames), then per page and page (from 1). The
     * reply (generic): the total, a count, per character its id, name, side, race, class, level,
     * look, two ints, the price and a rank.
     */
    private static void listings(Session s, DataInputStream in) throws IOException {
        int mode = in.readByte();
        String name = mode == 2 ? in.readUTF() : null;
        int id = mode == 3 ? in.readInt() : -1;
        int tier = mode == 2 || mode == 3 ? -1 : in.readByte();
        int side = mode == 2 || mode == 3 ? -1 : in.readByte();
        int order = mode == 2 || mode == 3 ? -1 : in.readByte();
        int perPage = in.readByte();
        int page = in.readShort();
        List<Listing> found = new ArrayList<>();
        synchronized (Exchange.class) {
            for (Listing l : LISTINGS) {
                if ((name == null || l.name.contains(name)) && (id < 0 || l.id == id)
                        && (tier < 0 || l.tier == tier) && (side < 0 || l.side == side)) {
                    found.add(l);
                }
            }
        }
        if (order > 0) {
            // Player2.sortNames: 1 and 2 by level, 3 and 4 by price, low to high, then high to low
            found.sort(Comparator.comparingInt(l -> (order < 3 ? l.level : l.price) * (order % 2 == 0 ? -1 : 1)));
        }
        Reply r = new Reply(11042);
        r.writeShort(found.size());
        int from = Math.max(0, (page - 1) * perPage);
        int n = Math.max(0, Math.min(perPage, found.size() - from));
        r.writeByte(n);
        for (Listing l : found.subList(from, from + n)) {
            r.writeInt(l.id);
            r.writeUTF(l.name);
            r.writeByte(l.side);
            r.writeByte(l.range);
            r.writeByte(l.tier);
            r.writeByte(l.level);
            r.writeInt(l.side | l.range << 1 | l.tier << 3);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(l.price);
            r.writeInt(0);
        }
        s.send(r);
    }

    /**
     * Player2.buyMember (11048, int id). A status reply: 0 and the KNB left; the character joins
     * the buyer's account (its character list) and leaves the market.
     */
    private static void buy(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(11048);
        synchronized (Exchange.class) {
            Listing bought = null;
            for (Listing l : LISTINGS) {
                bought = l.id == id ? l : bought;
            }
            int[] money = Mail.money(s.character);
            String error = bought == null ? "Nhân vật đã được bán!" : money[0] < bought.price ? "KNB không đủ!" : null;
            if (error != null) {
                r.writeByte(-1);
                r.writeUTF(error);
                s.send(r);
                return;
            }
            money[0] -= bought.price;
            LISTINGS.remove(bought);
            Characters.Character c = new Characters.Character();
            c.id = bought.id;
            c.name = bought.name;
            c.side = (byte) bought.side;
            c.range = (byte) bought.range;
            c.tier = (byte) bought.tier;
            c.exp = (bought.level - 1) * Characters.LEVEL_EXP;
            synchronized (Characters.class) {
                Characters.of(s.account).add(c);
            }
            r.writeByte(0);
            r.writeInt(money[0]);
        }
        s.send(r);
    }

    /**
     * Player2.loadList (11039): 0, a count, per character of the account (the one played too) its
     * id, name, side, race, class, level, look, two ints, whether it is for sale and then its
     * price; then the highest price and the lowest (Screen.openListing keeps them as the browser's
     * mode and total, which the sell form shows as lowest~highest).
     */
    private static void mine(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11039);
        synchronized (Exchange.class) {
            List<Characters.Character> list;
            synchronized (Characters.class) {
                list = new ArrayList<>(Characters.of(s.account));
            }
            r.writeByte(0);
            r.writeByte(list.size());
            for (Characters.Character c : list) {
                Listing l = listed(c.id);
                r.writeInt(c.id);
                r.writeUTF(c.name);
                r.writeByte(c.side);
                r.writeByte(c.range);
                r.writeByte(c.tier);
                r.writeByte(c.level());
                r.writeInt(c.spriteCode());
                r.writeInt(0);
                r.writeInt(0);
                r.writeBoolean(l != null);
                if (l != null) {
                    r.writeInt(l.price);
                }
            }
            r.writeInt(HIGHEST);
            r.writeInt(LOWEST);
        }
        s.send(r);
    }

    private static Listing listed(int id) {
        for (Listing l : LISTINGS) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * Player2.handleCommand 11190 (11040, int id, int price): a character of the account, not the
     * one played, goes into the market at a price in range. A status reply: 0, or -1 and a text.
     */
    private static void sell(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        int price = in.readInt();
        Characters.Character c = Characters.find(s.account, id);
        String error = c == null ? "Nhân vật không tồn tại!" : id == s.character ? "Không thể bán nhân vật đang chơi!"
                : price < LOWEST || price > HIGHEST ? "Giá bán phải từ " + LOWEST + " đến " + HIGHEST + " KNB!" : null;
        Reply r = new Reply(11040);
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
            s.send(r);
            return;
        }
        synchronized (Exchange.class) {
            LISTINGS.remove(listed(id));
            LISTINGS.add(new Listing(c.id, c.name, c.side, c.range, c.tier, c.level(), price, s.character));
        }
        r.writeByte(0);
        s.send(r);
    }

    /** Player2.handleCommand 11191 (11041, int id): the account's character leaves the market. */
    private static void withdraw(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(11041);
        synchronized (Exchange.class) {
            Listing l = Characters.find(s.account, id) == null ? null : listed(id);
            if (l == null) {
                r.writeByte(-1);
                r.writeUTF("Nhân vật chưa treo bán!");
                s.send(r);
                return;
            }
            LISTINGS.remove(l);
        }
        r.writeByte(0);
        s.send(r);
    }
}
