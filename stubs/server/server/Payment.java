package server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Recharge and VIP: the recharge record (11078) and its achievements (11083), the pay channels and their offers (17001), the
 * payment of a card (17002), the VIP offers (11053), buying one with KNB (11054), the VIP card's
 * text (11080) and the VIP envoy. Billing is a service this machine cannot have: every payment is
 * answered as not paid, and the client shows that answer. KNB come only from a paid recharge
 * here, or from a character's city treasury taken out (Rankings, into Mail.money).
 */
final class Payment {

    /**
     * The pay channels: title, type, process id (the offers' list, and the channel's define id,
     * which the web channel's request for a pay link sends), open type (PayItem.execute).
     */
    private static final String[][] CHANNELS = {
        {"Thẻ Viettel", "VTT", "10", "56"},     // 56: a list of card offers (atyp 119)
        {"Thẻ Mobifone", "VMS", "20", "56"},
        {"Nạp qua web", "WEB", "30", "123"},    // 123: asks for a pay link (requestPayUrl)
    };

    /** The card offers of each card channel: define id, title, money, remark. */
    private static final String[][] OFFERS = {
        {"1", "10.000đ", "10000", "Nhận 100 vàng"},
        {"2", "50.000đ", "50000", "Nhận 550 vàng"},
    };

    /** The VIP envoy's services: name, NPC function. */
    private static final Object[][] SERVICES = {
        {"Trả lời câu hỏi", 10035}, {"Câu hỏi VIP", 10036}, {"Thưởng câu hỏi", 10038}, {"Nhập mã quà", 10007},
    };

    static final String NOT_PAID = "Thẻ chưa được thanh toán, nạp thẻ thất bại!";

    static void register() {
        GameServer.on(11078, Payment::record);
        GameServer.on(17001, Payment::list);
        GameServer.on(17002, Payment::pay);
        GameServer.on(11053, Payment::vip);
        GameServer.on(11054, Payment::buyVip);
        GameServer.on(11080, Payment::vipText);
        GameServer.on(11083, Payment::recordTiers);
        // the VIP envoy in the south, east of the road (a type-5 object of Quest2.read: no rides, no
        // items, his services (name, id, count, flag), no skills; ActionDispatcher2.handleMenuAction:
        // 10035 the daily quiz, 10036 the VIP one, 10038 the quiz's reward (Misc); 10007 a gift
        // code, form 40 "Nhập" (Misc))
        World.OBJECTS_ON_MAP.add(out -> {
            World.objectHead(out, 0, 63, 0, 5, World.OTHER_LOOK, "Sứ Giả VIP", "", "Quà của thành viên VIP.",
                    3, 0, 13, 14, 0, 0);
            out.writeByte(0);
            out.writeByte(0);
            Wars.functions(out, SERVICES);
        });
    }

    /** The VIP offers: id, name, currency (11: KNB, MapObject.getCurrencyName), price, days. */
    private static final Object[][] VIP = {
        {1, "VIP 7 ngày", 11, 100, 7},
        {2, "VIP 30 ngày", 11, 350, 30},
    };

    /**
     * Player2.openItem (11302): result 0 (not 1, which would be a single cost text), then the
     * offers as short id, name, byte currency, int price.
     */
    private static void vip(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11053);
        r.writeByte(0);
        r.writeShort(VIP.length);
        for (Object[] v : VIP) {
            r.writeShort((Integer) v[0]);
            r.writeUTF((String) v[1]);
            r.writeByte((Integer) v[2]);
            r.writeInt((Integer) v[3]);
        }
        s.send(r);
    }

    /**
     * Player2.applyIds (short offer id): the offer paid in KNB (Mail.money), the VIP card worn in
     * slot 17 (Storage.wearVipCard) or its days added to. The reply (a status reply): 0, the
     * currency paid (11, Player4.setSlot's code) and the KNB left, the VIP level 1, the time left
     * in ms, the card (Item3.parsePacket), no bonuses, no other worn items. An unknown offer or
     * too few KNB are refused with the text.
     */
    private static void buyVip(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        Object[] offer = null;
        for (Object[] v : VIP) {
            offer = (Integer) v[0] == id ? v : offer;
        }
        Reply r = new Reply(11054);
        int[] money = Mail.money(s.character);
        if (offer == null || money[0] < (Integer) offer[3]) {
            r.writeByte(-1);
            r.writeUTF(offer == null ? "Gói VIP không tồn tại!" : "KNB không đủ!");
            s.send(r);
            return;
        }
        Mail.add(s.character, new int[] {(Integer) offer[3], 0, 0}, -1);
        Items.Item card;
        synchronized (Items.class) {
            card = Items.bag(s.character)[17];
            int before = card == null ? 0 : card.minutes;
            card = card == null ? Storage.wearVipCard(s.character) : card;
            card.minutes = before + (Integer) offer[4] * 24 * 60;
        }
        r.writeByte(0);
        r.writeByte(11);
        r.writeInt(money[0]);
        r.writeByte(1);
        r.writeLong(card.minutes * 60000L);
        Items.write(r, card);
        r.writeByte(0);
        r.writeByte(0);
        s.send(r);
    }

    /** Player2.showMessage (no body): the text of the character's VIP card, or how to get one. */
    private static void vipText(Session s, DataInputStream in) throws IOException {
        Items.Item card = Items.bag(s.character)[17];
        Reply r = new Reply(11080);
        r.writeUTF(card == null ? "Mi chưa là thành viên VIP. Mở VIP ở mục VIP của Chức năng, trả bằng KNB."
                : "Thẻ VIP: còn " + (card.minutes + 24 * 60 - 1) / (24 * 60) + " ngày. Thành viên VIP được trả lời câu hỏi VIP, "
                        + "nhận quà VIP mỗi ngày và dùng kho cá nhân.");
        s.send(r);
    }

    /** The VIP level of a character (MapObject.getVipLevel): 1 while a VIP card is worn in slot 17. */
    static int vipLevel(int character) {
        return Items.bag(character)[17] == null ? 0 : 1;
    }

    /** The recharge record's goal (VND) and its gifts: a pet, and by tier an item and its count. */
    static final int GOAL = 50000;
    private static final int[][] RECORD_GIFTS = {{Items.GEM, 5}, {Items.POTION, 10}};
    /**
     * The recharge achievements of window 115: id, name, what it takes, points, the reward (an
     * Items code), EXP, KNB, the title it gives.
     */
    private static final Object[][] TIERS = {
        {1, "Nạp lần đầu", "(Nạp 1 thẻ)", 10, Items.GEM, 100, 0, "Tân Thủ"},
        {2, "Nạp 50.000đ", "(Tổng nạp 50.000đ)", 30, Items.POTION, 300, 50, "Phú Hộ"},
    };

    /**
     * RecordEntry.fetchAndApply: status 0, true and the recharge record (readRecord): the amount
     * recharged (0: nothing is ever paid here), its name and text, the pet it gives (Pet.readNew), no
     * mount, no costume; one claim (kind, rank, the amount it needs); the slot, the level to claim,
     * the levels (the goal last); the tiers (state 2: locked, kind, rank, the item and its count).
     */
    private static void record(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11078);
        r.writeByte(0);
        r.writeBoolean(true);
        r.writeInt(0);
        r.writeUTF("Quà nạp thẻ");
        r.writeUTF("Nạp đủ " + GOAL + " VND nhận quà.");
        r.writeBoolean(true);
        r.writeInt(1);
        r.writeShort(0);
        r.writeUTF("Hỏa Kỳ Lân");
        r.writeByte(0);
        r.writeByte(3);
        r.writeByte(0);
        for (int stat : Pets.PET_STATS) {
            r.writeShort(stat);
        }
        r.writeByte(Pets.PET_GROWTH);
        r.writeByte(Pets.PET_ENLIGHTENMENT);
        r.writeUTF("");
        r.writeUTF("");
        r.writeInt(0);
        r.writeInt(0);
        r.writeBoolean(false);
        r.writeBoolean(false);
        r.writeByte(1);
        r.writeInt(1);
        r.writeByte(1);
        r.writeInt(GOAL);
        r.writeInt(0);
        r.writeByte(1);
        r.writeInt(0);
        r.writeInt(GOAL);
        r.writeInt(RECORD_GIFTS.length);
        for (int k = 0; k < RECORD_GIFTS.length; k++) {
            r.writeByte(2);
            r.writeShort(k + 1);
            r.writeByte(1);
            r.writeBoolean(true);
            r.writeShort(RECORD_GIFTS[k][1]);
            Items.details(r, Items.CATALOGUE.get(RECORD_GIFTS[k][0]));
        }
        s.send(r);
    }

    /**
     * Achievement.fetchSubItems (int page from 1, short per page): the recharge achievements of
     * window 115: the total, the count, each as readAchievement reads it: its reward (icon, the
     * details, the count), what it takes, id, slot, name, points, the title it gives, the text,
     * EXP, KNB, two bonuses (none), and false: not reached, nothing being paid (its "Nạp thẻ").
     */
    private static void recordTiers(Session s, DataInputStream in) throws IOException {
        int page = in.readInt();
        int per = in.readShort();
        int from = Math.min((page - 1) * per, TIERS.length), to = Math.min(from + per, TIERS.length);
        Reply r = new Reply(11083);
        r.writeInt(TIERS.length);
        r.writeShort(to - from);
        for (int k = from; k < to; k++) {
            Object[] t = TIERS[k];
            Items.Item reward = Items.CATALOGUE.get((Integer) t[4]);
            r.writeBoolean(true);
            r.writeShort(reward.icon);
            Items.details(r, reward);
            r.writeShort(1);
            r.writeUTF((String) t[2]);
            r.writeShort((Integer) t[0]);
            r.writeByte(0);
            r.writeUTF((String) t[1]);
            r.writeInt((Integer) t[3]);
            r.writeUTF((String) t[7]);
            r.writeUTF(t[1] + " " + t[2] + " nhận " + reward.name + ".");
            r.writeInt((Integer) t[5]);
            r.writeInt((Integer) t[6]);
            r.writeInt(0);
            r.writeInt(0);
            r.writeBoolean(false);
        }
        s.send(r);
    }

    /**
     * newLoginRequest (int 1 and the client's pairs) asks for the channels; newRechargeRequest
     * (int process id, int 0) for the offers of one. The reply: an int the client drops, the
     * count, then each entry as a count of key/value pairs (parseListItem, parseItem).
     */
    private static void list(Session s, DataInputStream in) throws IOException {
        int process = in.readInt();
        Reply r = new Reply(17001);
        r.writeInt(0);
        if (process == 1) {
            r.writeInt(CHANNELS.length);
            for (String[] c : CHANNELS) {
                pairs(r, "title", c[0], "type", c[1], "processId", c[2], "openType", c[3], "defineId", c[2]);
            }
        } else {
            r.writeInt(OFFERS.length);
            for (String[] o : OFFERS) {
                pairs(r, "defineId", o[0], "processId", "" + process, "title", o[1], "remark", o[3],
                        "money", o[2], "openType", "118", "info", o[1] + ": " + o[3]);
            }
        }
        s.send(r);
    }

    /**
     * newPaymentRequest: the open type, then pairs (cardNumber, cardPassword, telco, defineId...).
     * The answer is always "not paid": result -1 and its text (PayItem.execute shows it).
     */
    private static void pay(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(17002);
        r.writeInt(-1);
        r.writeUTF(NOT_PAID);
        s.send(r);
    }

    private static void pairs(Reply r, String... keysAndValues) throws IOException {
        r.writeInt(keysAndValues.length / 2);
        for (String v : keysAndValues) {
            r.writeUTF(v);
        }
    }
}
