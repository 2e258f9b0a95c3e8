package server;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * The photo job: a player's album (11019: its counters; the photo server's list, type 3, and
 * pictures, type 4), votes 11016, "Yêu thầm" 11018, comments (writing 11017; the photo server's
 * list, type 5; deleting 11052, showing 11068 and hiding 11069), deleting a photo 11015, the hot
 * albums 11020, and the upload of a camera snapshot (the photo server's type 1).
 *
 * The photo server is the HTTP listener at 28080 (/photo?P=..&S=session&D=hex frame, the picture
 * as the POST body). Its reply is one frame (short length, short type, body), read by
 * ResourceFile.readRecord; Photo.postPhoto reads it directly, not through processPackets. A
 * list's page is asked for from 1 (PageBrowser).
 */
final class Photos {

    static final class Picture {
        int id;
        byte[] data;
        String created;
        long time;
    }

    static final class Comment {
        int id;
        String name, text, time;
        boolean hidden;
    }

    /** One player's album: the counters of Photo.loadAlbum, the pictures and the comments. */
    static final class Album {
        int up, down, secret;
        final List<Picture> pictures = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<Integer> voters = new HashSet<>();
        long lastUpload;
    }

    /** The most pictures an album keeps. */
    static final int MAX_PICTURES = 4;

    private static final Map<Integer, Album> ALBUMS = new HashMap<>();
    private static int lastId = 500;

    static void register() {
        Album a = album(World.OTHER_ID);
        a.up = 12;
        a.down = 1;
        a.secret = 3;
        add(a, plain(0x3366CC), "01/12/2026");
        add(a, plain(0xCC6633), "05/12/2026");
        comment(a, World.SECOND_NAME, "Ảnh đẹp quá!");
        comment(a, World.TRAVELLER_NAME, "Thiện tai.");
        Album b = album(World.SECOND_ID);
        b.up = 5;
        add(b, plain(0x339966), "03/12/2026");
        GameServer.on(11019, Photos::counters);
        GameServer.on(11016, Photos::vote);
        GameServer.on(11018, Photos::secret);
        GameServer.on(11017, Photos::write);
        GameServer.on(11015, Photos::deletePicture);
        GameServer.on(11052, Photos::deleteComment);
        GameServer.on(11068, (s, in) -> hide(s, in, 11068, false));
        GameServer.on(11069, (s, in) -> hide(s, in, 11069, true));
        GameServer.on(11020, Photos::hot);
    }

    static synchronized Album album(int owner) {
        return ALBUMS.computeIfAbsent(owner, k -> new Album());
    }

    /** The up votes of a player's album, for the "Album hot" board of Rankings. */
    static synchronized int likes(int owner) {
        Album a = ALBUMS.get(owner);
        return a == null ? 0 : a.up;
    }

    private static synchronized void add(Album a, byte[] data, String created) {
        Picture p = new Picture();
        p.id = ++lastId;
        p.data = data;
        p.created = created;
        p.time = a.lastUpload = System.currentTimeMillis();
        a.pictures.add(p);
    }

    private static synchronized void comment(Album a, String name, String text) {
        Comment c = new Comment();
        c.id = ++lastId;
        c.name = name;
        c.text = text;
        c.time = new SimpleDateFormat("dd/MM HH:mm:ss").format(new Date()) + " " + c.id;
        a.comments.add(0, c);
    }

    /** A plain picture of one colour, as a PNG of the camera's size. */
    static byte[] plain(int rgb) {
        try {
            BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 120, 90);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Characters.Character me(Session s) {
        return s.account == null ? null : Characters.find(s.account, s.character);
    }

    private static void status(Session s, int type, String error) {
        Reply r = new Reply(type);
        try {
            if (error == null) {
                r.writeByte(0);
            } else {
                r.writeByte(-1);
                r.writeUTF(error);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.send(r);
    }

    /** Photo.loadAlbum (int owner): status 0 and four unsigned shorts (up, down, secret, comments). */
    private static void counters(Session s, DataInputStream in) throws IOException {
        int owner = in.readInt();
        if (Rankings.find(owner) == null) {
            status(s, 11019, "Người chơi không tồn tại!");
            return;
        }
        Album a = album(owner);
        Reply r = new Reply(11019);
        synchronized (Photos.class) {
            r.writeByte(0);
            r.writeShort(a.up);
            r.writeShort(a.down);
            r.writeShort(a.secret);
            r.writeShort(a.comments.size());
        }
        s.send(r);
    }

    /** A vote on an album (int owner, byte 1 up or 2 down): one a voter, never one's own. */
    private static void vote(Session s, DataInputStream in) throws IOException {
        int owner = in.readInt();
        boolean up = in.readByte() == 1;
        Album a = album(owner);
        synchronized (Photos.class) {
            if (owner == s.character) {
                status(s, 11016, "Không thể bình chọn album của mình!");
            } else if (!a.voters.add(s.character)) {
                status(s, 11016, "Mi đã bình chọn album này rồi!");
            } else {
                if (up) {
                    a.up++;
                } else {
                    a.down++;
                }
                status(s, 11016, null);
            }
        }
    }

    /** "Yêu thầm" (int owner, bool tell the owner): counted. */
    private static void secret(Session s, DataInputStream in) throws IOException {
        Album a = album(in.readInt());
        in.readBoolean();
        synchronized (Photos.class) {
            a.secret++;
        }
        status(s, 11018, null);
    }

    /** A comment on an album (int owner, str text), written under the player's name. */
    private static void write(Session s, DataInputStream in) throws IOException {
        int owner = in.readInt();
        String text = in.readUTF().trim();
        Characters.Character c = me(s);
        if (c == null || Rankings.find(owner) == null) {
            status(s, 11017, "Người chơi không tồn tại!");
        } else if (text.isEmpty()) {
            status(s, 11017, "Bình luận không thể trống!");
        } else {
            comment(album(owner), c.name, text);
            status(s, 11017, null);
        }
    }

    /** Photo.selectPhoto (int picture): the player's own picture leaves his album. */
    private static void deletePicture(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Album a = album(s.character);
        synchronized (Photos.class) {
            if (a.pictures.removeIf(p -> p.id == id)) {
                status(s, 11015, null);
            } else {
                status(s, 11015, "Hình không tồn tại!");
            }
        }
    }

    /** Deleting a comment of the player's own album (str its time). */
    private static void deleteComment(Session s, DataInputStream in) throws IOException {
        String time = in.readUTF();
        Album a = album(s.character);
        synchronized (Photos.class) {
            if (a.comments.removeIf(c -> c.time.equals(time))) {
                status(s, 11052, null);
            } else {
                status(s, 11052, "Bình luận không tồn tại!");
            }
        }
    }

    /** Showing (11068) or hiding (11069) a comment of the player's own album (int its id). */
    private static void hide(Session s, DataInputStream in, int type, boolean hidden) throws IOException {
        int id = in.readInt();
        Album a = album(s.character);
        synchronized (Photos.class) {
            for (Comment c : a.comments) {
                if (c.id == id) {
                    c.hidden = hidden;
                    status(s, type, null);
                    return;
                }
            }
        }
        status(s, type, "Bình luận không tồn tại!");
    }

    /**
     * Photo.searchUsers (byte list: 0 hot, 3 hot today, 4 new uploads, 1 an ID, 2 a name, with
     * the text; int page; short per page; byte 1 men, 2 women, 3 recommended, -1 all): the total
     * (a byte), the count, then each album's owner (id, name, status flags 1 online and the
     * depth byte it brings).
     */
    private static void hot(Session s, DataInputStream in) throws IOException {
        int filter = in.readByte();
        String text = filter != 0 ? in.readUTF().trim() : "";
        int page = in.readInt();
        int perPage = in.readShort();
        int mode = in.readByte();
        List<Rankings.Ranked> list = new ArrayList<>();
        synchronized (Photos.class) {
            for (Rankings.Ranked p : Rankings.everyone()) {
                Album a = ALBUMS.get(p.id);
                boolean match = filter == 1 ? String.valueOf(p.id).equals(text)
                        : filter == 2 ? p.name.toLowerCase().contains(text.toLowerCase())
                        : a != null && !a.pictures.isEmpty();
                if (match && (mode < 1 || mode > 2 || p.side == mode - 1) && (mode != 3 || likes(p.id) >= 10)) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparingLong(p -> filter == 4 ? -album(p.id).lastUpload
                    : filter == 3 ? -album(p.id).comments.size() : -likes(p.id)));
        }
        Reply r = new Reply(11020);
        r.writeByte(list.size());
        int from = Math.min(Math.max(page - 1, 0) * perPage, list.size());
        int to = Math.min(from + perPage, list.size());
        r.writeShort(to - from);
        for (Rankings.Ranked p : list.subList(from, to)) {
            r.writeInt(p.id);
            r.writeUTF(p.name);
            r.writeByte(1);
            r.writeByte(0);
        }
        s.send(r);
    }

    /** One request to the photo server: its frame in D, the picture in the body of an upload. */
    static void http(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (System.getenv("TRACE") != null) System.out.println("photo " + exchange.getRequestMethod() + " " + raw);
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        byte[] body = bytes.toByteArray();
        Session session = null;
        for (Session x : GameServer.sessions()) {
            if (String.valueOf(x.id).equals(query.get("S")) && x.character != 0) {
                session = x;
            }
        }
        String d = query.getOrDefault("D", "");
        byte[] frame = new byte[d.length() / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
        }
        Reply reply = null;
        if (session != null && frame.length >= 4) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame, 4, frame.length - 4));
            int type = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
            reply = type == 1 ? upload(session, in, body) : type == 3 ? list(in) : type == 4 ? picture(in)
                    : type == 5 ? comments(in) : null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.frame();
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Type 1, the upload (createInventoryPacket: int player, str name, byte side, byte format,
     * int byte count, int server), the picture as the body: a byte, with a text when refused.
     */
    private static Reply upload(Session s, DataInputStream in, byte[] body) throws IOException {
        int player = in.readInt();
        in.readUTF();
        in.readByte();
        in.readByte();
        int count = in.readInt();
        Reply r = new Reply(1);
        Album a = album(player);
        String error = player != s.character ? "Không thể tải hình lên album người khác!"
                : body.length == 0 || body.length != count || ImageIO.read(new ByteArrayInputStream(body)) == null
                ? "Hình không hợp lệ!" : a.pictures.size() >= MAX_PICTURES ? "Album đã đầy!" : null;
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
            return r;
        }
        add(a, body, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        r.writeByte(0);
        return r;
    }

    /**
     * Type 3, the album's pictures (int owner, bool with the first picture's bytes): a count,
     * each picture (id, state 1 checked, its creation date), then the first one's bytes.
     */
    private static Reply list(DataInputStream in) throws IOException {
        Album a = album(in.readInt());
        boolean first = in.readBoolean();
        Reply r = new Reply(3);
        synchronized (Photos.class) {
            r.writeByte(a.pictures.size());
            for (Picture p : a.pictures) {
                r.writeInt(p.id);
                r.writeByte(1);
                r.writeUTF(p.created);
            }
            if (!a.pictures.isEmpty()) {
                r.writeBoolean(first);
                if (first) {
                    r.writeShort(a.pictures.get(0).data.length);
                    r.write(a.pictures.get(0).data);
                }
            }
        }
        return r;
    }

    /** Type 4, one picture (int id): status 0 and its bytes. */
    private static Reply picture(DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(4);
        synchronized (Photos.class) {
            for (Album a : ALBUMS.values()) {
                for (Picture p : a.pictures) {
                    if (p.id == id) {
                        r.writeByte(0);
                        r.writeShort(p.data.length);
                        r.write(p.data);
                        return r;
                    }
                }
            }
        }
        r.writeByte(-1);
        r.writeUTF("Hình không tồn tại!");
        return r;
    }

    /**
     * Type 5, an album's comments (int owner, int page, short per page, bool, int): the total,
     * the count, each comment (name, text, time, hidden, id), newest first.
     */
    private static Reply comments(DataInputStream in) throws IOException {
        Album a = album(in.readInt());
        int page = in.readInt();
        int perPage = in.readShort();
        Reply r = new Reply(5);
        synchronized (Photos.class) {
            int from = Math.min(Math.max(page - 1, 0) * perPage, a.comments.size());
            int to = Math.min(from + perPage, a.comments.size());
            r.writeInt(a.comments.size());
            r.writeShort(to - from);
            for (Comment c : a.comments.subList(from, to)) {
                r.writeUTF(c.name);
                r.writeUTF(c.text);
                r.writeUTF(c.time);
                r.writeBoolean(c.hidden);
                r.writeInt(c.id);
            }
        }
        return r;
    }
}
