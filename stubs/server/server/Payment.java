package server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Recharge and VIP: the recharge record (11078), the pay channels and their offers (17001), the
 * payment of a card (17002), the VIP offers (11053) and the VIP envoy. Billing is a service this machine cannot have: every payment is
 * answered as not paid, and the client shows that answer.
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

    static final String NOT_PAID = "Thẻ chưa được thanh toán, nạp thẻ thất bại!";

    static void register() {
        GameServer.on(11078, Payment::record);
        GameServer.on(17001, Payment::list);
        GameServer.on(17002, Payment::pay);
        GameServer.on(11053, Payment::vip);
        // the VIP envoy in the south, east of the road (a type-0 object of Quest2.read: he talks)
        World.OBJECTS_ON_MAP.add(out -> World.objectHead(out, 0, 63, 0, 0, World.OTHER_LOOK, "Sứ Giả VIP", "",
                "Quà của thành viên VIP.", 3, 0, 13, 14, 0, 0));
    }

    /** The VIP offers: id, name, currency (11: KNB, MapObject.getCurrencyName), price. */
    private static final Object[][] VIP = {
        {1, "VIP 7 ngày", 11, 100},
        {2, "VIP 30 ngày", 11, 350},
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

    /** RecordEntry.fetchAndApply: status 0, then false: no recharge record, the channels open. */
    private static void record(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11078);
        r.writeByte(0);
        r.writeBoolean(false);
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
