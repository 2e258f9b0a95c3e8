package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game server, which this project cannot have: a plain program that answers
 * the requests the game client sends, in the formats the client's own readers read, from state it
 * keeps in memory. It is not a rebuilt server: no persistence and no rules beyond what a job
 * needs to show its result.
 *
 * It listens on 127.0.0.1 only: the socket at 30000 (frames of short length, header included,
 * short type, body, as PacketWriter writes and PacketReaderThread reads) and the HTTP tunnel at
 * 8079 (the request PacketFactory.buildRequest makes, /A?S=..&D=hex frames, answered with the body
 * ResourceFile.readAllRecords reads: int tick, short count, then the frames), and the photo server
 * at 28080 (Photos.http). Each job's class
 * fills the one table of request types in its register(); a type no class answers is printed on
 * one line and gets no reply.
 */
public final class GameServer {

    /** Answers one request of a session. */
    public interface Handler {
        void handle(Session session, DataInputStream in) throws IOException;
    }

    private static final Map<Integer, Handler> HANDLERS = new HashMap<>();
    private static final List<Session> SESSIONS = new ArrayList<>();
    private static ServerSocket socket;
    private static HttpServer http;
    private static HttpServer photos;
    private static int tick;

    /** The request type answered by the handler; called by each job's register(). */
    public static void on(int type, Handler handler) {
        HANDLERS.put(type, handler);
    }

    /** Every session that has a character in the world, for pushes to other players. */
    public static synchronized List<Session> sessions() {
        return new ArrayList<>(SESSIONS);
    }

    public static void main(String[] args) throws IOException {
        start(args.length == 0 || !args[0].equals("--http-only"));
        System.out.println("stand-in game server on 127.0.0.1 (socket 30000, HTTP 8079, photos 28080)");
    }

    /** Starts the listeners; with withSocket false only the HTTP tunnel answers. */
    public static synchronized void start(boolean withSocket) throws IOException {
        if (HANDLERS.isEmpty()) {
            Accounts.register();
            Characters.register();
            World.register();
            Settings.register();
            Payment.register();
            Misc.register();
            Chat.register();
            Mail.register();
            Social.register();
            Items.register();
            Battles.register();
            Nations.register();
            Rankings.register();
            Photos.register();
            Shops.register();
            Pets.register();
            Arenas.register();
            Quests.register();
            Achievements.register();
            Market.register();
            Sieges.register();
            Exchange.register();
            Storage.register();
            Escorts.register();
            Wars.register();
            Companions.register();
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        if (withSocket) {
            socket = new ServerSocket(30000, 50, local);
            Thread accept = new Thread(() -> acceptLoop(socket), "stand-in socket");
            accept.setDaemon(true);
            accept.start();
        }
        http = HttpServer.create(new InetSocketAddress(local, 8079), 50);
        http.createContext("/A", GameServer::tunnel);
        http.start();
        photos = HttpServer.create(new InetSocketAddress(local, 28080), 50);
        photos.createContext("/photo", Photos::http);
        photos.start();
    }

    public static synchronized void start() throws IOException {
        start(true);
    }

    public static synchronized void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        socket = null;
        if (http != null) {
            http.stop(0);
        }
        http = null;
        if (photos != null) {
            photos.stop(0);
        }
        photos = null;
        for (Session s : sessions()) {
            s.close();
        }
        synchronized (GameServer.class) {
            SESSIONS.clear();
        }
    }

    private static void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Session session = new Session(client);
                add(session);
                Thread reader = new Thread(() -> readLoop(session, client), "stand-in session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static synchronized void add(Session session) {
        SESSIONS.add(session);
    }

    private static void readLoop(Session session, Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int type = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                dispatch(session, type, body);
            }
        } catch (IOException e) {
            session.close();
            synchronized (GameServer.class) {
                SESSIONS.remove(session);
            }
        }
    }

    /** Hands one request to the handler of its type. */
    static void dispatch(Session session, int type, byte[] body) {
        Handler handler = HANDLERS.get(type);
        if (System.getenv("TRACE") != null) System.out.println("got " + type + " length " + body.length);
        if (handler == null) {
            System.out.println("unanswered " + type + " length " + body.length);
            return;
        }
        try {
            synchronized (session) {
                handler.handle(session, new DataInputStream(new java.io.ByteArrayInputStream(body)));
            }
        } catch (Exception e) {
            System.out.println("request " + type + " failed: " + e);
        }
    }

    /**
     * One HTTP request of the tunnel: S names the client's session (the count the auth reply
     * gave it), D carries its frames in hex. The reply holds every frame queued for the session.
     */
    private static void tunnel(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Session session = tunnelSession(query.get("S"));
        String d = query.get("D");
        if (d != null) {
            byte[] frames = new byte[d.length() / 2];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(frames));
            while (in.available() >= 4) {
                int length = in.readUnsignedShort();
                int type = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                dispatch(session, type, body);
            }
        }
        List<byte[]> out = session.takeQueued();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(bytes);
        reply.writeInt(++tick);
        reply.writeShort(out.size());
        for (byte[] frame : out) {
            reply.write(frame);
        }
        byte[] body = bytes.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static synchronized Session tunnelSession(String key) {
        int id = key == null ? 0 : Integer.parseInt(key);
        for (Session s : SESSIONS) {
            if (s.isTunnel() && s.id == id) {
                return s;
            }
        }
        Session s = new Session(null);
        s.id = id;
        SESSIONS.add(s);
        return s;
    }
}
