package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mercenaries (dung binh): the mercenary master Chủ Dung Binh, whose service 20001 opens his shop
 * (window 61 kind 0, GameData.isRange20001): its page (15503), hiring one (15505) and one's details
 * (15510); the character's hired ones, in its record (World's room block, written by write), sent
 * to fight or to rest (15508) and dismissed (15504). A hired one keeps the id of the offer it was.
 * A seeded character's mercenary walks with him (the push 15509).
 */
final class Companions {

    static final int MASTER_ID = 75, MASTER_X = 9, MASTER_Y = 5, SHOP = 20001;

    /**
     * The shop's offers: id, name, class (the look's bits 3-6), level, loyalty, fight
     * (GameData.mercenaryFightNames: 0 Mãnh công, 1 Trị liệu...), grade (gradeNames), the price in
     * KNB, Lá and Bạc, the hours of the hire.
     */
    private static final Object[][] OFFERS = {
        {1, "Đao Khách", 1, 5, 80, 0, 1, 0, 0, 1000, 24},
        {2, "Y Nữ", 2, 8, 90, 1, 2, 100, 0, 0, 24},
    };

    /** A seeded character with a mercenary out: ĐoànDự and the shop's healer (offer id). */
    private static final int[] ESCORTED = {World.SECOND_ID, 2};

    /** Each character's hired mercenaries: offer id to the time the hire ends (ms). */
    private static final Map<Integer, Map<Integer, Long>> HIRED = new HashMap<>();

    static void register() {
        GameServer.on(15503, Companions::shop);
        GameServer.on(15505, Companions::hire);
        GameServer.on(15510, Companions::details);
        GameServer.on(15508, Companions::fight);
        GameServer.on(15504, Companions::dismiss);
        // the master north of the square (ActionDispatcher2.handleMenuAction: 20001 is a
        // mercenary shop, Screen.openMenu kind 0; 11213 goes on to the command of that id, the
        // player's own mercenaries, kind 1)
        World.OBJECTS_ON_MAP.add(out -> Social.services(out, MASTER_ID, "Chủ Dung Binh",
                "Thuê dung binh theo mình chiến đấu.", MASTER_X, MASTER_Y,
                new String[] {"Thuê dung binh", "Lính thuê"}, new int[] {SHOP, 11213}));
    }

    /** The character's hires still running (those run out are dropped). */
    private static synchronized Map<Integer, Long> hired(int character) {
        Map<Integer, Long> h = HIRED.computeIfAbsent(character, c -> new LinkedHashMap<>());
        h.values().removeIf(end -> end <= System.currentTimeMillis());
        return h;
    }

    private static Object[] offer(int id) {
        for (Object[] o : OFFERS) {
            if ((Integer) o[0] == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * Buff.readBody without the time: present, level, the look's three ints, name, level, loyalty,
     * fight, grade and the price in KNB, Lá and Bạc.
     */
    private static void body(DataOutputStream r, Object[] o) throws IOException {
        r.writeBoolean(true);
        r.writeShort((Integer) o[3]);
        r.writeInt((Integer) o[2] << 3);
        r.writeInt(0);
        r.writeInt(0);
        r.writeUTF((String) o[1]);
        r.writeByte((Integer) o[3]);
        r.writeByte((Integer) o[4]);
        r.writeByte((Integer) o[5]);
        r.writeByte((Integer) o[6]);
        r.writeInt((Integer) o[7]);
        r.writeInt((Integer) o[8]);
        r.writeInt((Integer) o[9]);
    }

    /**
     * After the units around (World.enter): the push 15509 (handleReply15509) of the seeded
     * character's mercenary, his id, its id, kind 2 (it joins him; another kind takes it away)
     * and its record as Buff.readFrom reads it, without the time.
     */
    static void entered(Session s) throws IOException {
        Reply r = new Reply(15509);
        r.writeInt(ESCORTED[0]);
        r.writeInt(ESCORTED[1]);
        r.writeByte(2);
        body(r, offer(ESCORTED[1]));
        s.send(r);
    }

    /**
     * PacketFactory.readRoom's companions (the client's own list of them, Buff.loadAll): byte n,
     * each its id, the ms left, its record (Buff.readTimed) and no mount of its own.
     */
    static void write(DataOutputStream r, int character) throws IOException {
        Map<Integer, Long> h = hired(character);
        r.writeByte(h.size());
        for (Map.Entry<Integer, Long> e : h.entrySet()) {
            r.writeShort(e.getKey());
            r.writeInt((int) (e.getValue() - System.currentTimeMillis()));
            body(r, offer(e.getKey()));
            r.writeBoolean(false);
        }
    }

    /**
     * PacketFactory.readUnit's companions (another character's, Storage's 11049): byte n, each
     * its id, its record with the ms left (Buff.read) and no mount of its own.
     */
    static void units(DataOutputStream r, int character) throws IOException {
        Map<Integer, Long> h = hired(character);
        r.writeByte(h.size());
        for (Map.Entry<Integer, Long> e : h.entrySet()) {
            r.writeShort(e.getKey());
            body(r, offer(e.getKey()));
            r.writeInt((int) (e.getValue() - System.currentTimeMillis()));
            r.writeBoolean(false);
        }
    }

    /**
     * PageBrowser.refresh for window 61 (short shop, byte per page, short page from 1): the offers
     * of the shop the character has not hired. The reply (no status): short total, then byte n and
     * each as Buff.parse with its time: id, record, the hire's ms.
     */
    private static void shop(Session s, DataInputStream in) throws IOException {
        int shop = in.readShort();
        int per = in.readByte();
        int page = in.readShort();
        List<Object[]> open = new ArrayList<>();
        for (Object[] o : OFFERS) {
            if (shop == SHOP && !hired(s.character).containsKey((Integer) o[0])) {
                open.add(o);
            }
        }
        Reply r = new Reply(15503);
        r.writeShort(open.size());
        if (!open.isEmpty()) {
            int from = Math.min((page - 1) * per, open.size()), to = Math.min(from + per, open.size());
            r.writeByte(to - from);
            for (Object[] o : open.subList(from, to)) {
                r.writeShort((Integer) o[0]);
                body(r, o);
                r.writeInt((Integer) o[10] * 3600000);
            }
        }
        s.send(r);
    }

    /**
     * Buff.applyTo (short shop, short id, true, bool prices sent, [three prices]): the price paid
     * (the client checked the money, MapObject.canAfford) and the mercenary hired. The reply (no
     * status, handleGenericReply): the hire's ms; 0 for an offer the shop does not hold.
     */
    private static void hire(Session s, DataInputStream in) throws IOException {
        int shop = in.readShort();
        Object[] o = offer(in.readShort());
        Reply r = new Reply(15505);
        if (shop != SHOP || o == null) {
            r.writeInt(0);
        } else {
            Mail.add(s.character, new int[] {(Integer) o[7], (Integer) o[8], (Integer) o[9]}, -1);
            int ms = (Integer) o[10] * 3600000;
            synchronized (Companions.class) {
                hired(s.character).put((Integer) o[0], System.currentTimeMillis() + ms);
            }
            r.writeInt(ms);
        }
        s.send(r);
    }

    /**
     * Buff.canApply (short id): status 0 and the record without time (the client asks for the
     * shop's offers and its own hired ones, "mine"), or a refusal for an id it holds neither of.
     */
    private static void details(Session s, DataInputStream in) throws IOException {
        Object[] o = offer(in.readShort());
        Reply r = new Reply(15510);
        if (o == null) {
            r.writeByte(-1);
            r.writeUTF("Không có dung binh này!");
        } else {
            r.writeByte(0);
            body(r, o);
        }
        s.send(r);
    }

    /**
     * Buff.use (short id, bool fight, byte mode 2 fight, 1 rest): status 0 for a mercenary the
     * character has hired; the client adds it to or takes it from its units. A rested one stays
     * hired and in the record.
     */
    private static void fight(Session s, DataInputStream in) throws IOException {
        boolean mine = hired(s.character).containsKey((int) in.readShort());
        Reply r = new Reply(15508);
        r.writeByte(mine ? 0 : -1);
        if (!mine) {
            r.writeUTF("Dung binh này chưa thuê!");
        }
        s.send(r);
    }

    /** "Không thuê" (short id): the hire ended; the reply an int, 0, or -1 and the refusal. */
    private static void dismiss(Session s, DataInputStream in) throws IOException {
        boolean mine;
        synchronized (Companions.class) {
            mine = hired(s.character).remove((int) in.readShort()) != null;
        }
        Reply r = new Reply(15504);
        r.writeInt(mine ? 0 : -1);
        if (!mine) {
            r.writeUTF("Dung binh này chưa thuê!");
        }
        s.send(r);
    }
}
