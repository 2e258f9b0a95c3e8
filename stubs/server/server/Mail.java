package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail job: the counts of the hub (11028), a folder's page (11007), reading (11008), writing
 * (11009), taking what a mail carries, paying its asking price (11011), sending it back (11012),
 * deleting (11013), a mail to the CS (11010), a report (11051), the new-mail push (11014) and an
 * attached item's details (11034).
 *
 * Each character's mails are kept in memory under its id, with its KNB and Lá, which start at 0
 * as the client's do and change only by mail here; its Bạc is the bag's money (Items.money,
 * Items.pay), and attached items leave and reach the bags of Items. A character's box starts with
 * the mails of SEED: three from the other character of the world, World.OTHER_NAME (a letter, a
 * gift, a trade mail with an asking price), and a GM's notice. The other character takes a mail
 * sent to him as a player who says yes: he pays its asking price and writes back.
 */
final class Mail {

    /** Folders (the hub's rows, MailMessage.decrementCounter's order): player mail, sent trade mail, returned or confirmed. */
    static final int PLAYER = 32, SENT = 1, RETURNED = 192;
    private static final int[] COUNTED = {PLAYER, 8, 4, 18, RETURNED};

    /**
     * The first mails of a box: folder, status (1 a letter, 3 a trade mail), flags (32 a player's
     * mail, 16 a GM's with a note), sender, text, gifts and asking price (KNB, Lá, Bạc), note,
     * the attached item (code, count) or none.
     */
    private static final Object[][] SEED = {
        {PLAYER, 1, 32, World.OTHER_NAME, "Chào mừng đến Phong Vân Trấn! Có gì cứ viết thư cho ta.", new int[3], new int[3], null, null},
        {PLAYER, 1, 32, World.OTHER_NAME, "Quà gặp mặt: tặng mi 500 Bạc.", new int[] {0, 0, 500}, new int[3], null, null},
        {PLAYER, 3, 32, World.OTHER_NAME, "Ta bán 20 KNB và 2 Hồng Bảo Thạch, giá 300 Bạc.", new int[] {20, 0, 0},
            new int[] {0, 0, 300}, null, new int[] {Items.GEM, 2}},
        {18, 1, 16, "GM", "Máy chủ bảo trì lúc 2 giờ sáng.", new int[3], new int[3], "Thông báo của GM", null},
    };

    static final class Letter {
        long id;
        int folder;
        int from;          // the sender's character id
        int to;            // the receiver's
        String other;      // the name shown: the sender's, or in the sent folder the receiver's
        int status;        // 1 letter, 3 trade mail; 3 more once read
        int flags;         // MailMessage.parseMail: 32 a player's mail, 128 a confirmation, 16 a GM's
        String note;       // a GM's mail's note (flags 16)
        String body;
        int[] gifts = new int[3];
        int[] fees = new int[3];
        List<Items.Item> items = new ArrayList<>();   // the attachments, out of the sender's bag
        Letter sent;       // the sender's copy in his sent folder

        boolean charges() {
            return fees[0] > 0 || fees[1] > 0 || fees[2] > 0;
        }
    }

    private static final Map<Integer, List<Letter>> BOXES = new HashMap<>();
    private static final Map<Integer, int[]> MONEY = new HashMap<>();
    private static long lastId = 5000;

    static void register() {
        GameServer.on(11028, Mail::counts);
        GameServer.on(11007, Mail::page);
        GameServer.on(11008, Mail::read);
        GameServer.on(11009, Mail::write);
        GameServer.on(11010, (s, in) -> status(s, 11010, null));
        GameServer.on(11011, Mail::take);
        GameServer.on(11012, Mail::sendBack);
        GameServer.on(11013, Mail::delete);
        GameServer.on(11051, (s, in) -> status(s, 11051, null));
        GameServer.on(11034, Mail::attachment);
    }

    /** The character's box, filled with the seed the first time. */
    private static List<Letter> box(int character) {
        List<Letter> box = BOXES.get(character);
        if (box == null) {
            box = new ArrayList<>();
            BOXES.put(character, box);
            for (int i = character == World.OTHER_ID ? SEED.length : 0; i < SEED.length; i++) {
                Object[] seed = SEED[i];
                Letter l = letter((Integer) seed[0], World.OTHER_ID, character, (String) seed[3], (String) seed[4]);
                l.status = (Integer) seed[1];
                l.flags = (Integer) seed[2];
                l.gifts = ((int[]) seed[5]).clone();
                l.fees = ((int[]) seed[6]).clone();
                l.note = (String) seed[7];
                int[] item = (int[]) seed[8];
                if (item != null) {    // out of the other character's bag
                    l.items.add(Items.take(World.OTHER_ID, Items.give(World.OTHER_ID, item[0], item[1]), item[1]));
                }
            }
        }
        return box;
    }

    /** The character's KNB, Lá and Bạc (the bag's money). */
    static int[] money(int character) {
        int[] m = MONEY.computeIfAbsent(character, c -> new int[3]);
        m[2] = Items.money(character);
        return m;
    }

    /** Adds the amounts to the character's KNB, Lá and Bạc (a negative amount pays). */
    static void add(int character, int[] amounts, int sign) {
        int[] m = money(character);
        m[0] += sign * amounts[0];
        m[1] += sign * amounts[1];
        Items.pay(character, -sign * amounts[2]);
    }

    /** A new mail put at the top of the folder of its owner: the receiver, or for SENT the sender. */
    static Letter letter(int folder, int from, int to, String other, String body) {
        Letter l = new Letter();
        l.id = ++lastId;
        l.folder = folder;
        l.from = from;
        l.to = to;
        l.other = other;
        l.status = 1;
        l.flags = PLAYER;
        l.body = body;
        box(folder == SENT ? from : to).add(0, l);
        return l;
    }

    private static Letter find(int character, long id) {
        for (Letter l : box(character)) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** The reply of the 110xx requests read by a status byte: 0, or -1 and the text shown. */
    private static void status(Session s, int type, String refusal) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(refusal == null ? 0 : -1);
        if (refusal != null) {
            r.writeUTF(refusal);
        }
        s.send(r);
    }

    /** lastPacket (11028, no fields): the unread mails of the hub's five counted folders, as shorts. */
    private static synchronized void counts(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11028);
        for (int folder : COUNTED) {
            int unread = 0;
            for (Letter l : box(s.character)) {
                unread += l.folder == folder && l.status <= 3 ? 1 : 0;
            }
            r.writeShort(unread);
        }
        s.send(r);
    }

    /**
     * buildSkillRequest (byte folder, byte per page, short page from 1). The reply as
     * handleReply11007 and loadMailList read it: short total, byte count, then each mail's id,
     * the name, its status and no title (the client makes one from the folder and status).
     */
    private static synchronized void page(Session s, DataInputStream in) throws IOException {
        int folder = in.readByte() & 0xFF;
        int perPage = in.readByte();
        int page = in.readShort();
        List<Letter> all = new ArrayList<>();
        for (Letter l : box(s.character)) {
            if (l.folder == folder) {
                all.add(l);
            }
        }
        int first = Math.max(0, (page - 1) * perPage);
        List<Letter> shown = all.subList(Math.min(first, all.size()), Math.min(first + perPage, all.size()));
        Reply r = new Reply(11007);
        r.writeShort(all.size());
        r.writeByte(shown.size());
        for (Letter l : shown) {
            r.writeLong(l.id);
            r.writeUTF(l.other);
            r.writeByte(l.status);
            r.writeBoolean(false);
        }
        s.send(r);
    }

    /**
     * buildTimeRequest (long id). The reply as handleReply11008 and MailMessage.parseMail read
     * it: status 0, an int, the flags, not deleted, the text, a string, the gifts and the asking
     * price (KNB, Lá, Bạc), the attachments (Item3.fromPacket: code, count, name, icon, quality,
     * type, slot), no items to choose, and for flags 16 the note (flags never 8 or 2, so no
     * title). The mail is read from now on.
     */
    private static synchronized void read(Session s, DataInputStream in) throws IOException {
        Letter l = find(s.character, in.readLong());
        if (l == null) {
            status(s, 11008, "Thư không tồn tại!");
            return;
        }
        if (l.status <= 3) {
            l.status += 3;
        }
        Reply r = new Reply(11008);
        r.writeByte(0);
        r.writeInt(0);
        r.writeInt(l.flags);
        r.writeBoolean(false);
        r.writeUTF(l.body);
        r.writeUTF("");
        for (int v : l.gifts) {
            r.writeInt(v);
        }
        for (int v : l.fees) {
            r.writeInt(v);
        }
        r.writeByte(l.items.size());
        for (Items.Item it : l.items) {
            r.writeShort(it.code);
            r.writeByte(it.count);
            r.writeUTF(it.name);
            r.writeByte(it.icon);
            r.writeByte(it.quality);
            r.writeByte(it.type);
            r.writeShort(it.slot);
        }
        r.writeByte(0);
        if (l.flags == 16) {
            r.writeUTF(l.note);
        }
        s.send(r);
    }

    /**
     * createMailItemRequest (long id, byte: the attachment's slot, Item3.useType, as a byte). The
     * reply as Item3.requestDetailsFrom reads it: status 0, the attachment's record, then a state
     * block with no blocks (PacketFactory.processPacket).
     */
    private static synchronized void attachment(Session s, DataInputStream in) throws IOException {
        Letter l = find(s.character, in.readLong());
        int slot = in.readByte();
        Items.Item found = null;
        for (Items.Item it : l == null ? new ArrayList<Items.Item>() : l.items) {
            found = (byte) it.slot == slot ? it : found;
        }
        if (found == null) {
            status(s, 11034, "Vật phẩm không tồn tại!");
            return;
        }
        Reply r = new Reply(11034);
        r.writeByte(0);
        Items.write(r, found);
        Items.head(r, s, 0);
        s.send(r);
    }

    /**
     * buildItemRequest: the text, six shorts (gifts KNB, Lá, Bạc, then the asking price), byte n
     * attachments of (int slot, int code, byte count), then 1 and an int id or 2 and a name. The
     * receiver is the other character or a character in the world; the gifts leave the sender's
     * money and the attachments his bag, each refused unless its slot holds that many of that code.
     * A mail that gives or asks money or carries items is kept in the sender's SENT folder until it is
     * taken. The receiver gets the new-mail push; the other character takes the mail at once.
     */
    private static synchronized void write(Session s, DataInputStream in) throws IOException {
        String body = in.readUTF();
        int[] gifts = {in.readShort(), in.readShort(), in.readShort()};
        int[] fees = {in.readShort(), in.readShort(), in.readShort()};
        int attached = in.readByte();
        int[][] parts = new int[attached][];
        for (int i = 0; i < attached; i++) {
            parts[i] = new int[] {in.readInt(), in.readInt(), in.readByte()};
        }
        int to;
        String toName;
        if (in.readByte() == 1) {
            to = in.readInt();
            Session other = Chat.online(to);
            toName = to == World.OTHER_ID ? World.OTHER_NAME : other == null ? null : Chat.nameOf(other);
        } else {
            toName = in.readUTF();
            Session other = Chat.online(toName);
            to = toName.equals(World.OTHER_NAME) ? World.OTHER_ID : other == null ? 0 : other.character;
        }
        String name = Chat.nameOf(s);
        int[] mine = money(s.character);
        if (toName == null || to == 0 || to == s.character) {
            status(s, 11009, "Người nhận không tồn tại!");
            return;
        }
        Items.Item[] bag = Items.bag(s.character);
        for (int[] p : parts) {
            Items.Item it = p[0] >= Items.BAG_START && p[0] <= Items.BAG_END ? bag[p[0]] : null;
            if (it == null || it.code != p[1] || p[2] < 1 || p[2] > it.count) {
                status(s, 11009, "Túi đồ không có vật phẩm này!");
                return;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (gifts[i] < 0 || fees[i] < 0 || gifts[i] > mine[i]) {
                status(s, 11009, "Tiền không đủ!");
                return;
            }
        }
        add(s.character, gifts, -1);
        Letter l = letter(PLAYER, s.character, to, name, body == null ? "" : body);
        l.gifts = gifts;
        l.fees = fees;
        for (int[] p : parts) {
            l.items.add(Items.take(s.character, p[0], p[2]));
        }
        l.status = l.charges() ? 3 : 1;
        if (l.charges() || gifts[0] + gifts[1] + gifts[2] > 0 || attached > 0) {
            l.sent = letter(SENT, s.character, to, toName, l.body);
            l.sent.status = l.status + 3;
            l.sent.gifts = gifts;
            l.sent.fees = fees;
            l.sent.items = l.items;
        }
        status(s, 11009, null);
        if (to != World.OTHER_ID) {
            notify(to, l);
            return;
        }
        // the other character says yes: he takes the mail and its items, paying its price, and writes back
        for (Items.Item it : l.items) {
            Items.give(World.OTHER_ID, it.code, it.count);
        }
        taken(l);
        notify(s.character, letter(PLAYER, World.OTHER_ID, s.character, World.OTHER_NAME,
                "Đã nhận thư của mi: " + l.body));
    }

    /**
     * buildItemPriceRequest (long id, bool, bool, int chosen item). The asking price leaves the
     * receiver's money, the gifts come in and the attachments go into his bag; the reply as
     * handleStatusUpdate reads it: status, the new KNB, Lá and Bạc, then buildStatusText's
     * entries, one an attachment (kind 1: its count, a byte, the item's record in the bag).
     */
    private static synchronized void take(Session s, DataInputStream in) throws IOException {
        Letter l = find(s.character, in.readLong());
        int[] mine = money(s.character);
        if (l == null || l.folder == SENT) {
            status(s, 11011, "Thư không tồn tại!");
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (l.fees[i] > mine[i]) {
                status(s, 11011, "Tiền không đủ!");
                return;
            }
        }
        add(s.character, l.gifts, 1);
        add(s.character, l.fees, -1);
        taken(l);
        Reply r = new Reply(11011);
        r.writeByte(0);
        for (int v : money(s.character)) {
            r.writeInt(v);
        }
        r.writeByte(l.items.size());
        for (Items.Item it : l.items) {
            Items.Item got = it.copy();
            got.slot = Items.give(s.character, it.code, it.count);
            r.writeByte(1);
            r.writeByte(it.count);
            r.writeByte(0);
            Items.write(r, got);
        }
        s.send(r);
    }

    /**
     * A mail taken by its receiver leaves his box and the sender's SENT folder; a price paid
     * comes to the sender as a confirmation (flag 128) that gives him the money.
     */
    private static void taken(Letter l) throws IOException {
        box(l.to).remove(l);
        if (l.sent != null) {
            box(l.from).remove(l.sent);
        }
        if (l.charges() && l.from != World.OTHER_ID) {
            Letter paid = letter(RETURNED, l.to, l.from, l.sent == null ? "" : l.sent.other,
                    "Đã nhận thư giao dịch và trả phí: " + l.body);
            paid.flags = 128;
            paid.gifts = l.fees;
            notify(l.from, paid);
        }
    }

    /** handleReply11014: the mail's id and a title, pushed to its receiver if he is in the world. */
    static void notify(int character, Letter l) throws IOException {
        Session s = Chat.online(character);
        if (s != null) {
            Reply r = new Reply(11014);
            r.writeLong(l.id);
            r.writeUTF(l.other + ": " + l.body);
            s.send(r);
        }
    }

    /** buildLongRequest (long id): the mail goes back, out of the box; its sender's copy too. */
    private static synchronized void sendBack(Session s, DataInputStream in) throws IOException {
        Letter l = find(s.character, in.readLong());
        if (l == null) {
            status(s, 11012, "Thư không tồn tại!");
            return;
        }
        box(s.character).remove(l);
        if (l.sent != null) {
            box(l.from).remove(l.sent);
        }
        status(s, 11012, null);
    }

    /** buildLongTimeRequest (long id): the mail is deleted. */
    private static synchronized void delete(Session s, DataInputStream in) throws IOException {
        Letter l = find(s.character, in.readLong());
        if (l != null) {
            box(s.character).remove(l);
        }
        status(s, 11013, l == null ? "Thư không tồn tại!" : null);
    }
}
