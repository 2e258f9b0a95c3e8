package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The notices (pushes 10509) a character gets when it enters the world (World.enter calls
 * entered), the titles (11023, 11026, 11027), the greeting cards (11021, 11022) and the help
 * (11077).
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
        GameServer.on(11021, Misc::makeCard);
        GameServer.on(11022, Misc::card);
        GameServer.on(11077, Misc::help);
    }

    /** A greeting card as the stand-in keeps it: scene (flagB), style (flagC), title, to whom. */
    static final class Card {
        short kind = -1;
        byte scene;
        byte style;
        String title = "";
        String recipient = "";
        String greeting = "";
        int look;          // the maker's look: GreetingCard.getColor makes the portrait's sprite of it
    }

    /** Each character's card, by character id; the other player's is seeded. */
    private static final Map<Integer, Card> CARDS = new HashMap<>();

    static {
        Card other = new Card();
        other.scene = 1;
        other.style = 2;
        other.title = "Chúc mừng năm mới!";
        other.recipient = World.OTHER_NAME;
        other.greeting = "Vạn sự như ý, an khang thịnh vượng.";
        other.look = World.OTHER_LOOK;
        CARDS.put(World.OTHER_ID, other);
    }

    /** Status 2048 for a character that has a card (the player menu's "D.Thiếp", 11036), else 0. */
    static int cardStatus(int character) {
        synchronized (CARDS) {
            return CARDS.containsKey(character) ? 2048 : 0;
        }
    }

    /**
     * GreetingCard.isReady ("Tạo lại thiệp"): the title chosen (short kind), scene, style and the
     * card's name; the card is kept as the character's and sent back.
     */
    private static void makeCard(Session s, DataInputStream in) throws IOException {
        Card c = new Card();
        c.kind = in.readShort();
        c.scene = in.readByte();
        c.style = in.readByte();
        c.title = in.readUTF();
        Characters.Character who = s.account == null ? null : Characters.find(s.account, s.character);
        c.recipient = who == null ? "" : who.name;
        c.greeting = "Thiệp của " + c.recipient;
        c.look = who == null ? 0 : who.spriteCode();
        synchronized (CARDS) {
            CARDS.put(s.character, c);
        }
        writeCard(s, 11021, c);
    }

    /** GreetingCard.fromItem (int the card owner's id): his card, an empty one before he made one. */
    private static void card(Session s, DataInputStream in) throws IOException {
        Card c;
        synchronized (CARDS) {
            c = CARDS.get(in.readInt());
        }
        writeCard(s, 11022, c == null ? new Card() : c);
    }

    /**
     * PacketFactory cases 11021/11022: status 0, then GreetingCard.readFields: an int, the
     * greeting, kind, sender, a skipped byte, width (the level text's number), height (the place),
     * note, the portrait's sprite code, variant and attributes (Sprite.createUnit), item id, scene, style, title, footer, to whom, the lines.
     */
    private static void writeCard(Session s, int type, Card c) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(0);
        r.writeInt(0);
        r.writeUTF(c.greeting);
        r.writeShort(c.kind);
        r.writeUTF("");
        r.writeByte(0);
        r.writeShort(1);
        r.writeByte(0);
        r.writeUTF("Cảnh " + (c.scene + 1));
        r.writeInt(c.look);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeByte(c.scene);
        r.writeByte(c.style);
        r.writeUTF(c.title);
        r.writeUTF("Phong Vân");
        r.writeUTF(c.recipient);
        r.writeByte(1);
        r.writeUTF(c.title);
        s.send(r);
    }

    /**
     * Achievement.loadInto (window 91): the title worn, the category, the level (-1: outside
     * the ranked range), the rank, then the four groups' three shorts (the count to claim, which
     * shows the first tab and the badge, then done and all: "Đạt: done/all"), from Achievements.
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
            Achievements.stats(r, s, tier + 1);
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
     * The help's pages (kind 2): the help kind (HelpMenu.runAction: 9 opens the mail, 4 the
     * attribute points; neither carries a field of its own), the title and the advice.
     */
    private static final Object[][] HELP_PAGES = {
        {9, "Thư", "Mi có thư chưa đọc, xem thư ngay"},
        {4, "Điểm thuộc tính", "Mi còn điểm thuộc tính, cộng điểm ngay"},
    };
    /** The help's topics (kind 3, RankTable.read: id, kind 1 with its text, name). */
    private static final Object[][] HELP_TOPICS = {
        {1, "Lên cấp", "Đánh quái ngoài thành để lên cấp."},
        {2, "Kiếm tiền", "Bán vật phẩm cho thương nhân để có thêm Bạc."},
    };

    /**
     * HelpMenu.loadHelp (byte kind, byte the page shown, 0 at first): status 0; kind 2 the page
     * after the one shown (advice shown, topics offered, contact id, stage 1: "Liên hệ CS" opens a
     * mail), kind 3 the topics; another kind is refused with the message.
     */
    private static void help(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        byte shown = in.readByte();
        Reply r = new Reply(11077);
        if (kind == 2) {
            int next = 0;
            for (int i = 0; i < HELP_PAGES.length; i++) {
                if ((Integer) HELP_PAGES[i][0] == shown) {
                    next = (i + 1) % HELP_PAGES.length;
                }
            }
            Object[] page = HELP_PAGES[next];
            r.writeByte(0);
            r.writeByte((Integer) page[0]);
            r.writeUTF((String) page[1]);
            r.writeUTF((String) page[2]);
            r.writeBoolean(true);
            r.writeBoolean(true);
            r.writeInt(1);
            r.writeInt(1);
        } else if (kind == 3) {
            r.writeByte(0);
            r.writeInt(HELP_TOPICS.length);
            for (Object[] topic : HELP_TOPICS) {
                r.writeInt((Integer) topic[0]);
                r.writeByte(1);
                r.writeUTF((String) topic[1]);
                r.writeUTF((String) topic[2]);
            }
        } else {
            r.writeByte(-1);
            r.writeUTF("Không có trợ giúp này!");
        }
        s.send(r);
    }

    /** The level at which the stand-in gives its gift, and the gift: three Bình Máu. */
    static final int GIFT_LEVEL = 3;
    private static final java.util.Set<Integer> GIFTED = new java.util.HashSet<>();

    /**
     * After a fight: a character that reached GIFT_LEVEL gets the gift once, put into its bag and
     * pushed (15513, EventCenter.handle: PacketFactory.buildStatusText's list of one whole item),
     * which the client adds to the bag and shows as a banner.
     */
    static void levelled(Session s) throws IOException {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        synchronized (GIFTED) {
            if (c == null || c.level() < GIFT_LEVEL || !GIFTED.add(c.id)) {
                return;
            }
        }
        Reply r = new Reply(15513);
        r.writeByte(1);
        Items.gained(r, c.id, Items.POTION, 3);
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
