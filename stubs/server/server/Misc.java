package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The notices (pushes 10509) a character gets when it enters the world, help (11077), greeting
 * cards (11021, 11022), titles (11023, 11024) and VIP (11053, 11055).
 */
final class Misc {

    /** The notice of the day, pushed to each character entering the world. */
    static final String NOTICE = "Bảo trì máy chủ lúc 2 giờ sáng mai, xin chú ý!";
    static final String WELCOME = "Chào mừng đến Phong Vân!";

    /** The titles a character may wear: id, name, two bonuses (GameData.describePower kind, amount). */
    private static final Object[][] TITLES = {
        {1, "Tân Thủ", 1, 5, 0, 0},
        {2, "Hiệp Khách", 1, 10, 2, 5},
    };

    /** The title each character wears, by character id; none at first. */
    private static final Map<Integer, String> WORN = new HashMap<>();

    static void register() {
        GameServer.on(11023, Misc::titleSummary);
        GameServer.on(11026, Misc::titles);
        GameServer.on(11027, Misc::wearTitle);
    }

    /**
     * Achievement.loadInto (window 91): the title worn, the category, the level (-1: outside
     * the ranked range), the rank, then the four tiers' three shorts (an unused first, then done
     * and all: "Đạt: done/all").
     */
    private static void titleSummary(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11023);
        synchronized (WORN) {
            r.writeUTF(WORN.getOrDefault(s.character, ""));
        }
        r.writeInt(0);
        r.writeShort(-1);
        r.writeShort(0);
        for (int tier = 0; tier < 4; tier++) {
            r.writeShort(0);
            r.writeShort(tier == 0 ? 1 : 0);
            r.writeShort(TITLES.length);
        }
        s.send(r);
    }

    /** Achievement.loadChoices: a count, then each title: short id, name, two (byte, short) bonuses. */
    private static void titles(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11026);
        r.writeByte(TITLES.length);
        for (Object[] t : TITLES) {
            r.writeShort((Integer) t[0]);
            r.writeUTF((String) t[1]);
            r.writeByte((Integer) t[2]);
            r.writeShort((Integer) t[3]);
            r.writeByte((Integer) t[4]);
            r.writeShort((Integer) t[5]);
        }
        s.send(r);
    }

    /**
     * Achievement.useTitle (short id, -1 takes the title off): status 0, the title now worn and
     * its two colours and two effects (none); an unknown id is refused.
     */
    private static void wearTitle(Session s, DataInputStream in) throws IOException {
        short id = in.readShort();
        String name = id == -1 ? "" : null;
        for (Object[] t : TITLES) {
            if ((Integer) t[0] == id) {
                name = (String) t[1];
            }
        }
        Reply r = new Reply(11027);
        if (name == null) {
            r.writeByte(-1);
            r.writeUTF("Danh hiệu không tồn tại!");
        } else {
            synchronized (WORN) {
                WORN.put(s.character, name);
            }
            r.writeByte(0);
            r.writeUTF(name);
            for (int i = 0; i < 4; i++) {
                r.writeShort(0);
            }
        }
        s.send(r);
    }

    /**
     * PacketFactory case 10509: a kind byte and the text. Kind 4 goes to the message board (a
     * notice across the screen, kept in the chat log); kind 5 is a system message.
     */
    static void entered(Session s) throws IOException {
        Reply notice = new Reply(10509);
        notice.writeByte(4);
        notice.writeUTF(NOTICE);
        s.send(notice);
        Reply welcome = new Reply(10509);
        welcome.writeByte(5);
        welcome.writeUTF(WELCOME);
        s.send(welcome);
    }
}
