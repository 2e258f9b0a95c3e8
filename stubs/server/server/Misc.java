package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * The notices (pushes 10509) a character gets when it enters the world (World.enter calls
 * entered), the titles (11023, 11026, 11027), the greeting cards (11021, 11022), the help
 * (11077), the monster book "Hình quái" (13529, 13002), the daily quiz (11056, 11057) and the
 * gift codes (16006) of the VIP envoy (Payment).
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
        GameServer.on(13529, Misc::book);
        GameServer.on(13002, Misc::monster);
        GameServer.on(11056, Misc::question);
        GameServer.on(11057, Misc::answer);
        GameServer.on(16006, Misc::giftCode);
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

    /**
     * The monster book: number, the monster (Battles' definitions), name, where it lives, its
     * skill and the skill's text, the colour of its picture. A character has seen them once it
     * has fought their group in the town (levelled, after each fight).
     */
    private static final Object[][] BOOK = {
        {1, Battles.WOLF, "Sói xám", World.MAP_NAME, "Cắn", "Cắn một kẻ địch, mất 5 HP.", 0x808080},
        {2, Battles.VIPER, "Sói độc", World.MAP_NAME, "Cắn độc", "Cắn trúng độc, mất HP mỗi hiệp.", 0x40A040},
    };
    private static final Set<Integer> MET = new HashSet<>();

    private static boolean met(int character) {
        synchronized (MET) {
            return MET.contains(character);
        }
    }

    /**
     * Player2.fetchForBrowser (byte kind: 1 all, 2 only those seen; byte rows; short page from 1):
     * the monsters seen and all of them, then the page's rows; kind 1 writes a flag a row (a
     * monster not seen is its number alone, shown "???"). The reply is read with no status.
     */
    private static void book(Session s, DataInputStream in) throws IOException {
        int kind = in.readByte();
        int rows = in.readByte();
        int page = in.readShort();
        boolean seen = met(s.character);
        java.util.List<Object[]> listed = new java.util.ArrayList<>();
        for (Object[] m : BOOK) {
            if (kind == 1 || seen) {
                listed.add(m);
            }
        }
        Reply r = new Reply(13529);
        r.writeShort(seen ? BOOK.length : 0);
        r.writeShort(BOOK.length);
        int from = Math.min(listed.size(), Math.max(0, page - 1) * rows);
        int n = Math.min(rows, listed.size() - from);
        r.writeShort(n);
        for (Object[] m : listed.subList(from, from + n)) {
            if (kind == 1) {
                r.writeBoolean(seen);
            }
            r.writeShort((Integer) m[0]);
            if (kind != 1 || seen) {
                r.writeShort((Integer) m[1]);
                r.writeUTF((String) m[2]);
                r.writeUTF((String) m[3]);
            }
        }
        s.send(r);
    }

    /**
     * Player2.clearPlayer (short monster): status 0, its skill, the skill's text and its picture
     * (a PNG, ScreenUtil.createPaletteImage with no palette); a monster not seen is refused.
     */
    private static void monster(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        Object[] found = null;
        for (Object[] m : BOOK) {
            found = (Integer) m[1] == id ? m : found;
        }
        Reply r = new Reply(13002);
        if (found == null || !met(s.character)) {
            r.writeByte(-1);
            r.writeUTF("Chưa gặp quái này!");
        } else {
            r.writeByte(0);
            r.writeUTF((String) found[4]);
            r.writeUTF((String) found[5]);
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color((Integer) found[6]));
            g.fillOval(2, 4, 20, 16);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            r.writeShort(png.size());
            r.write(png.toByteArray());
        }
        s.send(r);
    }

    /** The quiz: question id, text, the answers (code, text), the right answer's code. */
    private static final Object[][] QUIZ = {
        {1, "Trưởng Lão đứng ở đâu?", new String[] {"Phong Vân Trấn", "Thanh Thủy Thôn"}, 1},
        {2, "Bình Máu hồi gì?", new String[] {"HP", "MP"}, 1},
        {3, "Sói độc cắn thì sao?", new String[] {"Mất HP mỗi hiệp", "Không sao cả"}, 1},
    };
    static final int QUIZ_SILVER = 50, QUIZ_BONUS = 200;

    /** Each character's quiz of the day, the VIP one apart: the next question, answers left, right. */
    private static final Map<Integer, int[]> QUIZZES = new HashMap<>();

    private static int[] quiz(int character, boolean vip) {
        synchronized (QUIZZES) {
            return QUIZZES.computeIfAbsent(character * 2 + (vip ? 1 : 0), k -> new int[] {0, QUIZ.length, 0});
        }
    }

    /**
     * Player2.setFlags (bool VIP quiz, bool reward quiz): status 0, the answers left (0: all
     * answered today), then the next question, its answers. The VIP quiz needs the VIP card worn
     * (slot 17, Payment).
     */
    private static void question(Session s, DataInputStream in) throws IOException {
        boolean vip = in.readBoolean();
        in.readBoolean();
        Reply r = new Reply(11056);
        if (vip && Items.bag(s.character)[17] == null) {
            r.writeByte(-1);
            r.writeUTF("Mi chưa là thành viên VIP!");
            s.send(r);
            return;
        }
        int[] q = quiz(s.character, vip);
        r.writeByte(0);
        r.writeByte(q[1]);
        if (q[1] > 0) {
            Object[] next = QUIZ[q[0]];
            r.writeShort((Integer) next[0]);
            r.writeUTF((String) next[1]);
            String[] answers = (String[]) next[2];
            r.writeByte(answers.length);
            for (int i = 0; i < answers.length; i++) {
                r.writeByte(i + 1);
                r.writeUTF(answers[i]);
            }
        }
        s.send(r);
    }

    /**
     * Player2.setActiveId (short question, byte answer, bool VIP, bool reward): status 0, the
     * answers left, right or not, the right answers so far; a right answer then whether all were
     * right (their extra reward goes by mail) and its reward, QUIZ_SILVER Bạc, in the block
     * parseStatusTextShown reads. Another question than the one asked is refused.
     */
    private static void answer(Session s, DataInputStream in) throws IOException {
        int id = in.readShort();
        int code = in.readByte();
        boolean vip = in.readBoolean();
        in.readBoolean();
        int[] q = quiz(s.character, vip);
        Reply r = new Reply(11057);
        if (q[1] <= 0 || (Integer) QUIZ[q[0]][0] != id) {
            r.writeByte(-1);
            r.writeUTF("Câu hỏi đã hết hạn!");
            s.send(r);
            return;
        }
        boolean right = (Integer) QUIZ[q[0]][3] == code;
        q[0] = (q[0] + 1) % QUIZ.length;
        q[1]--;
        q[2] += right ? 1 : 0;
        r.writeByte(0);
        r.writeByte(q[1]);
        r.writeBoolean(right);
        r.writeShort(q[2]);
        if (right) {
            boolean complete = q[2] == QUIZ.length;
            r.writeBoolean(complete);
            Items.pay(s.character, -QUIZ_SILVER);
            if (complete) {
                Mail.Letter l = Mail.letter(18, World.OTHER_ID, s.character, "GM", "Thưởng trả lời đúng mọi câu hỏi.");
                l.flags = 16;
                l.note = "Câu hỏi mỗi ngày";
                l.gifts = new int[] {0, 0, QUIZ_BONUS};
            }
            gain(r, QUIZ_SILVER);
        }
        s.send(r);
    }

    /**
     * The reward block of parseStatusTextShown: no mark, no costs, no Lá, the Bạc gained, the exp
     * report (none), no pet, no stacks taken, no items, no bonus level, no city.
     */
    private static void gain(DataOutputStream r, int silver) throws IOException {
        r.writeBoolean(false);
        r.writeShort(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(0);
        r.writeInt(silver);
        r.writeInt(0);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeByte(0);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeBoolean(false);
    }

    /** The gift codes (the VIP envoy's "Nhập mã quà", function 10007): code, the Bạc it mails. */
    private static final Object[][] GIFT_CODES = {
        {"PHONGVAN", 300},
        {"TANTHU", 100},
    };
    private static final Set<String> CODES_USED = new HashSet<>();

    /**
     * ActionDispatcher2.performNamedAction (the code typed): status 0 and true, the gift is in a
     * GM's mail; an unknown code, or one the character used already, is refused with the text.
     */
    private static void giftCode(Session s, DataInputStream in) throws IOException {
        String code = in.readUTF().trim().toUpperCase();
        Integer silver = null;
        for (Object[] g : GIFT_CODES) {
            silver = g[0].equals(code) ? (Integer) g[1] : silver;
        }
        Reply r = new Reply(16006);
        boolean fresh;
        synchronized (CODES_USED) {
            fresh = silver != null && CODES_USED.add(s.character + " " + code);
        }
        if (!fresh) {
            r.writeByte(-1);
            r.writeUTF(silver == null ? "Mã quà tặng không đúng!" : "Mi đã dùng mã này rồi!");
        } else {
            Mail.Letter l = Mail.letter(18, World.OTHER_ID, s.character, "GM", "Quà của mã " + code + ".");
            l.flags = 16;
            l.note = "Mã quà tặng";
            l.gifts = new int[] {0, 0, silver};
            r.writeByte(0);
            r.writeBoolean(true);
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
        synchronized (MET) {     // and the town's wolves are in its monster book
            MET.add(s.character);
        }
        synchronized (GIFTED) {
            if (c == null || c.level() < GIFT_LEVEL || !GIFTED.add(c.id)) {
                return;
            }
        }
        Items.pushGained(s, c.id, Items.POTION, 3);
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
