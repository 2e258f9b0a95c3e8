package game3;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PacketFactory {

    private static Vector pendingQueue;
    private static Vector batchQueue;
    private static int itemCount;
    private static Packet currentPacket;
    private static int connectionType;
    public static SocketClient activeSession;
    private static String host;
    public static Display2 connection;
    private static String cachedKey;
    public static String hostName;
    private static byte flagA;
    public static byte flagC;
    public static byte stateActive;
    private static byte flagQ;
    public static byte editionCode;
    public static byte dataReceived;
    private static byte errorCode;
    public static long serverTime;
    public static long connectStartTime;
    private static byte failCount;
    public static int tickCount;
    private static byte lastX;
    public static byte mode;
    public static Packet outgoingStream;
    private static boolean active;
    public static String currentUser;
    private static byte defaultBatch;
    public static byte bonusLevel;
    public static boolean ready;
    private static long startTime;

    public static void drawStatus(Graphics g) {
        String s;
        s = PacketFactory.currentUser;
        long elapsed = System.currentTimeMillis() - connectStartTime;
        int seconds = (int) (elapsed / 1000L);
        boolean large;
        // After 10 seconds the elapsed seconds are shown in the text instead of the progress bar.
        large = seconds > 10;
        if (large) {
            s += "(" + seconds + ")";
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        int boxW = ScreenUtil.smallFont.stringWidth(s) + 10;
        // The box is at least half the screen wide, so a short label still gets a steady frame.
        if (boxW < GameCanvas.halfWidth) {
            boxW = GameCanvas.halfWidth;
        }
        int boxH = ScreenUtil.fontHeight + 10;
        Painter.drawBox(g, (GameCanvas.width - boxW) / 2, (GameCanvas.height - boxH) / 2, boxW, boxH, new int[]{16770981, 5583650}, null, null, null,
                -1, -1);
        g.setColor(5583650);
        g.drawString(s, GameCanvas.halfWidth, GameCanvas.halfHeight - ScreenUtil.halfFontHeight, 17);
        if (!large && elapsed > 0L) {
            // The bar grows 1 pixel per 100 ms, e.g. 4.5 s gives 45 px, capped at the box width.
            int i = (int) (elapsed / 100L);
            if (i >= boxW) {
                i = boxW;
            }
            int i2 = GameCanvas.halfHeight + ScreenUtil.halfFontHeight;
            int i3 = GameCanvas.halfWidth - (i / 2);
            g.setColor(5583650);
            g.fillRect(i3, i2, i, 2);
        }
    }

    public static void reset() {
        pendingQueue.removeAllElements();
        resetCurrent();
        failCount = 0;
    }

    private static void resetCurrent() {
        itemCount = -1;
        currentPacket = null;
    }

    private static void setCurrent(int i, Packet packet) {
        itemCount = i;
        currentPacket = packet;
    }

    public static Packet getCurrentRequest() {
        return currentPacket;
    }

    /**
     * With an HTTP session the packet goes out now; otherwise it waits in pendingQueue until the
     * next buildRequest drains it.
     */
    public static void send(Packet packet) {
        if (packet == null) {
            return;
        }
        if (activeSession != null) {
            sendRequest(packet);
            return;
        }
        pendingQueue.addElement(packet);
    }

    public static String encodePending(Packet packet, boolean encodeAll) {
        ByteArrayOutputStream baos;
        OutputStream dos;
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            byte[] buffer;
            if (encodeAll) {
                for (int i = 0; i < pendingQueue.size(); i++) {
                    Packet p;
                    p = (Packet) pendingQueue.elementAt(i);
                    if (p != null) {
                        buffer = p.toBytes();
                        if (buffer != null) {
                            dos.write(buffer);
                        }
                    }
                }
                // The queue is cleared only after every packet was written; if writing throws, the
                // catch returns null and the queue is left as it was.
                pendingQueue.removeAllElements();
            }
            if (packet != null && (buffer = packet.toBytes()) != null) {
                dos.write(buffer);
            }
            buffer = baos.toByteArray();
            // Returns null on any exception, and callers then leave the D parameter off.
            return MathUtil.encodeString(buffer);
        } catch (Exception exception) {
            return null;
        } finally {
            MathUtil.closeQuietly(baos);
            MathUtil.closeQuietly(dos);
        }
    }

    public static void sendLocation() {
        // serverTime is the next time this may run: 10 seconds after a send on a closed socket, 5
        // seconds after a plain send.
        if (System.currentTimeMillis() < serverTime) {
            return;
        }
        // While the socket connection is open nothing is sent here; the open connection carries
        // its own traffic.
        if (connection != null) {
            if (!connection.isOpen()) {
                sendPosition();
                sendPing();
                sendRequest(newPing());
                serverTime = System.currentTimeMillis() + 10000L;
                return;
            }
            return;
        }
        sendPosition();
        sendPing();
        serverTime = System.currentTimeMillis() + 5000L;
    }

    public static void saveLocation() {
        MapObject obj;
        obj = ActionDispatcher2.player;
        if (obj == null) {
            return;
        }
        lastX = (byte) obj.getCellX();
        flagA = (byte) obj.getCellY();
    }

    public static void sendPosition() {
        MapObject obj;
        obj = ActionDispatcher2.player;
        if (obj == null) {
            return;
        }
        if (GameCanvas.state == 31) {
            return;
        }
        if (obj.isNested()) {
            return;
        }
        byte x;
        // Cell coordinates are cut to a byte, so values outside -128..127 wrap around.
        x = (byte) obj.getCellX();
        byte y;
        y = (byte) obj.getCellY();
        // Only a change of cell is sent; lastX and flagA hold the last cell sent or saved, so
        // saveLocation suppresses the next identical report.
        if (x == lastX && y == flagA) {
            return;
        }
        Packet pk;
        pk = new Packet(10504);
        pk.writeByte(x);
        pk.writeByte(y);
        send(pk);
        lastX = x;
        flagA = y;
    }

    private static void sendPing() {
        if (GameCanvas.state == 31) {
            return;
        }
        Packet pk;
        pk = new Packet(10505);
        send(pk);
    }

    private static void closeConnection() {
        if (connection != null) {
            connection.active = false;
            connection.close();
        }
        connection = null;
    }

    public static void keepAlive() {
        if (activeSession == null) {
            return;
        }
        // startTime acts as the deadline for the next ping, sent at most every 15 seconds and only
        // over an HTTP session.
        if (System.currentTimeMillis() < startTime) {
            return;
        }
        Packet pk;
        pk = newPing();
        sendRequest(pk);
        startTime = System.currentTimeMillis() + 15000L;
    }

    public static void closeHttp() {
        if (activeSession != null) {
            try {
                activeSession.setFlag(true, (byte) 4);
                activeSession.closeStreams();
            } catch (Exception exception) {
            }
            activeSession = null;
        }
    }

    public static boolean isHttpConnected() {
        // True only when the session was opened for the same socket URL that newConnectionUrl now
        // builds from the saved host override or host.
        if (activeSession != null && activeSession.url != null && activeSession.url.equals(newConnectionUrl())) {
            return true;
        }
        return false;
    }

    public static boolean tryHttp() {
        String s;
        s = host;
        if (!MathUtil.isEmptyString(SaveData.data)) {
            s = SaveData.data;
        }
        return connect("http://" + s + ":" + 8079 + "/" + 'A' + "?", newConnectionUrl());
    }

    private static String newConnectionUrl() {
        String s;
        s = host;
        if (!MathUtil.isEmptyString(SaveData.data)) {
            s = SaveData.data;
        }
        return "socket://" + s + ":30000";
    }

    public static boolean connect(String socketUrl, String httpUrl) {
        boolean socket;
        socket = connectionType == 2 && connection != null;
        boolean http;
        http = connectionType == 1 && activeSession != null;
        // An existing socket connection is reused: any HTTP session is closed and the new key
        // stored, without reconnecting.
        if (socket) {
            if (activeSession != null) {
                ChatMessage.addSystemNote("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
            }
            closeHttp();
            cachedKey = socketUrl;
            return true;
        } else if (http && activeSession.url != null && httpUrl != null && activeSession.url.equals(httpUrl)
                && !httpUrl.equals(newConnectionUrl())) {
            if (connection != null) {
                ChatMessage.addSystemNote("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
            }
            closeConnection();
            return true;
        }
        ServerInfo info;
        SocketClient client;
        boolean tried;
        tried = false;
        info = ServerInfo.create(socketUrl, httpUrl);
        ready = true;
        currentUser = "\u0110ang k\u1ebft n\u1ed1i......";
        connectStartTime = System.currentTimeMillis();
        closeConnection();
        closeHttp();
        info.stamp = System.currentTimeMillis() + 12000L;
        // When an HTTP session was already up, the fallback deadline moves to 24 seconds after
        // now.
        if (http) {
            info.stamp += 12000L;
        }
        client = SocketClient.connect(info.subtitle);
        while (true) {
            // The wait ends once the HTTP client reports both flag 1 and ready, or once the
            // background request has set info.kind to a non-zero result.
            if ((client.hasFlag((byte) 1) && client.isReady()) || info.kind != 0) {
                break;
            }
            // The background request is started at most once, and only after info.stamp has
            // passed, so the HTTP client gets about 12 seconds head start before the fallback runs
            // alongside it.
            if (!tried && !http && System.currentTimeMillis() >= info.stamp) {
                NetworkWorker.startRequest(info);
                tried = true;
            }
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        }
        ready = false;
        currentUser = "H\u00e3y \u0111\u1ee3i...";
        // A ready HTTP client wins: the socket is closed, and clearing client.thread hands the
        // client over as activeSession.
        if (client.isReady()) {
            closeConnection();
            connectionType = 1;
            client.thread = null;
            activeSession = client;
            return true;
        } else if (info.kind == 1) {
            closeHttp();
            client.disconnect();
            connectionType = 2;
            Display2.clearState();
            cachedKey = info.title;
            if (connection == null) {
                connection = new Display2();
            }
            return true;
        } else {
            client.disconnect();
            return false;
        }
    }

    public static void disconnect() {
        closeConnection();
        closeHttp();
    }

    public static ResourceFile sendRequest(Packet packet) {
        ResourceFile request;
        // The last handled reply is cleared before each send, so sendBlocking only sees a reply to
        // this request.
        resetCurrent();
        request = null;
        if (activeSession != null) {
            if (packet == null) {
                return null;
            }
            // A failed HTTP send resets the status text and returns null.
            if (!activeSession.send(packet)) {
                Screen.initStatusText();
                return null;
            }
        } else if (connection != null) {
            request = buildRequest(cachedKey, packet);
            connection.submitRequest(request);
        }
        return request;
    }

    public static ResourceFile buildRequest(String baseUrl, Packet packet) {
        String url;
        url = baseUrl;
        // errorCode cycles 1 through 9: after 9 it wraps to 1, so Q never reaches 0 once a request
        // is built.
        errorCode = (byte) (errorCode + 1);
        if (errorCode >= 10) {
            errorCode = 1;
        }
        url += "S=" + ActionDispatcher2.count3;
        url += "&T=" + tickCount;
        url += "&Q=" + errorCode;
        short type;
        type = -1;
        if (packet != null) {
            type = packet.getType();
        }
        int playerId;
        playerId = ActionDispatcher2.getPlayerId();
        if (playerId > 0) {
            // Types 2 and 10001 send P instead of the player id A; type 3 sends both.
            if (type == 2 || type == 10001) {
                url += "&P=" + ActionDispatcher2.timestamp;
            } else {
                url += "&A=" + playerId;
                if (type == 3) {
                    url += "&P=" + ActionDispatcher2.timestamp;
                }
            }
        } else {
            url += "&P=" + ActionDispatcher2.timestamp;
            url += "&L=" + 5;
            url += "&G=" + 1000;
            url += "&C=" + ActionDispatcher2.count2;
            url += "&E=" + 310200;
            url += "&N=" + 1;
        }
        // M is added only when queued packets exist; encodePending below then drains them into D,
        // so the check must come before that call.
        if (pendingQueue.size() > 0) {
            url += "&M=" + 0;
        }
        String d;
        // Passing true drains every queued packet into this one request ahead of the given packet,
        // so they are sent once and removed from pendingQueue.
        d = encodePending(packet, true);
        if (d != null) {
            url += "&D=" + d;
        }
        return new ResourceFile(url);
    }

    public static boolean sendSimple(Packet packet) {
        return sendBlocking(packet, 90, 90);
    }

    public static boolean sendBlocking(Packet packet, int timeoutSeconds, int stallSeconds) {
        int timeoutCount;
        long limit, stallLimit, elapsed;
        ResourceFile request;
        String statusSave = PacketFactory.currentUser;
        if (packet == null) {
            return false;
        }
        ready = true;
        // The overall limit is fixed at 90 seconds; the timeoutSeconds argument is not read
        // anywhere in this method, and only stallSeconds shapes the socket-side limit.
        limit = (connectStartTime = System.currentTimeMillis()) + 90 * 1000;
        stallLimit = connectStartTime + stallSeconds * 1000;
        request = sendRequest(packet);
        timeoutCount = 0;
        dataReceived = 0;
        while (true) {
            if (connection != null) {
                if (System.currentTimeMillis() >= stallLimit) {
                    failCount++;
                    MessageBoard.addText(ScreenUtil.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", failCount + ""));
                    elapsed = 1L;
                    break;
                } else if (!connection.isOpen()) {
                    failCount = 0;
                    elapsed = 0L;
                    break;
                } else if (connection.handleRequest(request)) {
                    failCount = 0;
                    elapsed = 0L;
                    break;
                } else if (dataReceived != 0) {
                    // Each burst of received data grants five more 50 ms rounds before the status
                    // text reverts, and restarts connectStartTime so the progress bar in
                    // drawStatus restarts.
                    timeoutCount = 5;
                    currentUser = "Nh\u1eadn d\u1eef li\u1ec7u";
                    dataReceived = 0;
                    connectStartTime = System.currentTimeMillis();
                } else if (timeoutCount > 0) {
                    timeoutCount--;
                } else {
                    currentUser = statusSave;
                }
            } else {
                if (System.currentTimeMillis() >= limit) {
                    failCount++;
                    MessageBoard.addText(ScreenUtil.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", failCount + ""));
                    elapsed = 1L;
                    break;
                } else if (activeSession == null) {
                    elapsed = 1L;
                    break;
                } else if (activeSession.isReady()) {
                    if (containsCode(packet.getType(), true)) {
                        failCount = 0;
                        elapsed = 0L;
                        break;
                    } else if (dataReceived != 0) {
                        timeoutCount = 5;
                        currentUser = "Nh\u1eadn d\u1eef li\u1ec7u";
                        dataReceived = 0;
                        connectStartTime = System.currentTimeMillis();
                    } else if (timeoutCount > 0) {
                        timeoutCount--;
                    } else {
                        currentUser = statusSave;
                    }
                } else {
                    elapsed = 1L;
                    break;
                }
            }
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        }
        ready = false;
        currentUser = "H\u00e3y \u0111\u1ee3i...";
        processPackets();
        // A failed wait counts as failure only from the third consecutive failCount onward; the
        // first two are turned into a normal return so the caller goes on to the type check.
        if (elapsed == 1L) {
            if (failCount < 3) {
                elapsed = 0L;
            } else {
                closeConnection();
                closeHttp();
                Screen.initStatusText();
                elapsed = 1L;
            }
        }
        if (elapsed == 1L) {
            return false;
        } else if (itemCount != packet.getType()) {
            return false;
        } else {
            return true;
        }
    }

    public static void queueRequest(Packet packet) {
        dataReceived = defaultBatch;
        batchQueue.addElement(packet);
    }

    static {
        Static.regClass(29);
        initStatics();
    }

}
