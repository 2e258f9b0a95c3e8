/*
 * Builds the client's request packets, decodes the server's replies and runs the two transports
 * that carry them: a socket session held in activeSession, or an HTTP tunnel held in connection
 * that is fed ResourceFile URLs from buildRequest. Outgoing packets go through send or
 * sendRequest. With a session they are written at once; otherwise they wait in pendingQueue until
 * buildRequest encodes them into the D parameter of the next tunnel URL. Replies arrive in
 * batchQueue through queueRequest, or from connection.takePackets. processPackets routes each
 * reply by its code to a reader, and most readers park the reply with setCurrent, which sets
 * itemCount and currentPacket. sendBlocking ties these together: it sends, waits in 50 ms steps,
 * runs processPackets, and succeeds only when itemCount equals the request's code. The static
 * block runs cinitclone to set the starting state; clears nulls both queues, so the queue methods
 * need cinitclone to have run again before they are used.
 */
package game3;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Reads incoming packets and builds outgoing ones.
public final class PacketFactory {

    /**
     * Packets that could not go out on a socket session because none was open. They stay here
     * until encodePending writes them into the next tunnel URL, or until reset empties the queue.
     */
    private static Vector pendingQueue;
    /**
     * Replies received on the socket session. queueRequest adds them, processPackets takes them
     * all at once while holding this vector's lock, and containsCode scans them while sendBlocking
     * waits.
     */
    private static Vector batchQueue;
    /**
     * Code of the last reply handed on by setCurrent, or -1 after resetCurrent. sendBlocking
     * compares it with the request's code to decide whether its reply arrived.
     */
    private static int itemCount;
    /**
     * The reply parked together with itemCount. Its read position is wherever the handler left it,
     * which is the start only after rewind or when the packet was never read.
     */
    private static Packet currentPacket;
    /**
     * Which transport connect last chose: 1 for the socket session and 2 for the HTTP tunnel. The
     * shortcuts at the top of connect test this value together with the matching field.
     */
    private static int connectionType;
    /**
     * The open socket session. While it is non-null, send and sendRequest write packets straight
     * to it and the tunnel is not used.
     */
    public static SocketClient activeSession;
    /**
     * Default server host used by tryHttp and newConnectionUrl. A non-empty SaveData.data replaces
     * it, and that value is saved by handleReply5000.
     */
    private static String host;
    /**
     * The HTTP tunnel. It is used only while activeSession is null; sendRequest submits a
     * ResourceFile to it, and processPackets takes its replies with takePackets.
     */
    public static Display2 connection;
    /**
     * Base URL of tunnel requests. It is the first argument given to connect, or info.title when
     * the tunnel wins. buildRequest appends "S=" directly, so the stored URL must already end with
     * '?' or '&'.
     */
    private static String cachedKey;
    public static String hostName;
    /**
     * Cell y last sent by sendPosition or stored by saveLocation. Together with lastX it
     * suppresses repeated position packets.
     */
    private static byte flagA;
    /**
     * Value that bonusLevel takes when reply 12502 reports a failure; cinitclone sets it to 1.
     */
    public static byte flagC;
    /**
     * Value that bonusLevel takes after replies 10515, 10516 and 12502 and in
     * parseStatusTextShown; cinitclone sets it to 2.
     */
    public static byte stateActive;
    private static byte flagQ;
    public static byte editionCode;
    /**
     * Non-zero when reply data arrived since sendBlocking last looked. queueRequest sets it to
     * defaultBatch, and sendBlocking clears it after switching the status text to its receiving
     * form.
     */
    public static byte dataReceived;
    /**
     * Rolling counter sent as the Q parameter of each tunnel URL; buildRequest steps it through 1
     * to 9 and then back to 1.
     */
    private static byte errorCode;
    /**
     * Earliest time at which poll may send again.
     */
    public static long serverTime;
    /**
     * Start of the current wait. drawStatus shows the time elapsed since it, and sendBlocking
     * resets it whenever new data arrives.
     */
    public static long connectStartTime;
    /**
     * Consecutive timeouts counted by sendBlocking. Any successful wait sets it back to 0; on
     * reaching 3, both transports are closed.
     */
    private static byte failCount;
    /**
     * Sent unchanged as the T parameter of each tunnel URL.
     */
    public static int tickCount;
    /**
     * Cell x last sent by sendPosition or stored by saveLocation.
     */
    private static byte lastX;
    public static byte mode;
    public static Packet outgoingStream;
    /**
     * True until one readResources call receives 28000 bytes or more of resource data. After that
     * the large-download warning is not shown again until cinitclone runs.
     */
    private static boolean active;
    /**
     * Status text drawn by drawStatus. connect and sendBlocking switch it between their waiting
     * and receiving texts.
     */
    public static String currentUser;
    /**
     * Value queueRequest puts into dataReceived; cinitclone sets it to 2 and clears sets it to 0.
     */
    private static byte defaultBatch;
    /**
     * Target of the bonusLevel assignments made in reply handlers. Its value is always taken from
     * flagC or stateActive.
     */
    public static byte bonusLevel;
    /**
     * True while connect or sendBlocking is blocking in its wait loop.
     */
    public static boolean ready;
    /**
     * Earliest time at which keepAlive may send its next ping.
     */
    private static long startTime;
    private static int currentCode;
    private static byte pendingMode;
    private static byte lastMode;
    private static long lastTime;
    private static boolean busy;
    public static byte status;
    private static byte stage;
    private static byte step;
    private static byte retryCount;
    private static int counter;
    public static int lastCode;
    private static int pendingCode;
    private static Packet pendingPacket;
    private static byte queueMode;
    private static byte sendMode;
    public static int currentId;
    public static String statusMessage;
    public static byte requestMode;
    public static byte requestFlag;
    public static boolean waitingReply;
    private static byte lastResult;
    public static String lastText;
    private static int pendingId;
    private static boolean pending;

    /**
     * Draws a centred box holding currentUser. Once more than 10 whole seconds have passed since
     * connectStartTime, the second count is appended in brackets. Before that, a 2-pixel bar under
     * the text grows by one pixel every 100 ms, up to the box width. The clip is reset to the
     * whole screen first so the box is never cut off by an earlier clip.
     */
    public static void drawStatus(Graphics g) {
        String s;
        s = PacketFactory.currentUser;
        long elapsed = System.currentTimeMillis() - connectStartTime;
        int seconds = (int) (elapsed / 1000L);
        boolean large;
        // Whole seconds are compared, so 10 999 ms gives 10 and still shows the bar, while 11 000
        // ms switches to the counter.
        large = seconds > 10;
        if (large) {
            s += "(" + seconds + ")";
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // The box is the text width plus 10 pixels of padding, but never narrower than half the
        // screen.
        int boxW = ScreenUtil.smallFont.stringWidth(s) + 10;
        if (boxW < GameCanvas.halfWidth) {
            boxW = GameCanvas.halfWidth;
        }
        int boxH = ScreenUtil.fontHeight + 10;
        Painter.paintCells(g, (GameCanvas.width - boxW) / 2, (GameCanvas.height - boxH) / 2, boxW, boxH, new int[]{16770981, 5583650}, null, null, null,
                -1, -1);
        g.setColor(5583650);
        g.drawString(s, GameCanvas.halfWidth, GameCanvas.halfHeight - ScreenUtil.halfFontHeight, 17);
        // The bar replaces the counter during the first ten seconds. A zero or negative elapsed
        // time, as when connectStartTime was just set, draws nothing.
        if (!large && elapsed > 0L) {
            // Bar width in pixels is tenths of a second. Example: 4 200 ms gives a 42-pixel bar,
            // cut to boxW if the box is narrower.
            int i = (int) (elapsed / 100L);
            if (i >= boxW) {
                i = boxW;
            }
            int i2 = GameCanvas.halfHeight + ScreenUtil.halfFontHeight;
            // Starts the bar half its width left of the screen centre so it grows equally to both
            // sides.
            int i3 = GameCanvas.halfWidth - (i / 2);
            g.setColor(5583650);
            g.fillRect(i3, i2, i, 2);
        }
    }

    /**
     * Drops every packet still waiting for the tunnel, forgets the parked reply and clears the
     * timeout count, so the next sendBlocking starts from zero failures.
     */
    public static void reset() {
        pendingQueue.removeAllElements();
        resetCurrent();
        failCount = 0;
    }

    /**
     * Sets itemCount to -1, which no reply code equals. A wait started afterwards therefore only
     * succeeds on a reply handled after this call.
     */
    private static void resetCurrent() {
        itemCount = -1;
        currentPacket = null;
    }

    /**
     * Parks a reply for the code that waits for it; sendBlocking later compares i with the code of
     * its request.
     */
    private static void setCurrent(int i, Packet packet) {
        itemCount = i;
        currentPacket = packet;
    }

    public static Packet getCurrentRequest() {
        return currentPacket;
    }

    /**
     * With an open socket session the packet is written at once. Otherwise it is queued, even when
     * no tunnel exists yet; it leaves the queue only through encodePending or reset. Null packets
     * are ignored.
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

    /**
     * Concatenates the toBytes output of the queued packets (when encodeAll is set) and then of
     * packet, and turns the bytes into a string with MathUtil.encodeString. Null packets and null
     * byte arrays are skipped. Queued packets come first, so the server sees them in the order
     * they were sent.
     */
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
                // The queue is emptied only after every entry was written. If an exception occurs
                // earlier, null is returned and the queued packets stay for the next request.
                pendingQueue.removeAllElements();
            }
            // The given packet is appended after the queue, whether or not encodeAll is set.
            if (packet != null && (buffer = packet.toBytes()) != null) {
                dos.write(buffer);
            }
            buffer = baos.toByteArray();
            return MathUtil.encodeString(buffer);
        } catch (Exception exception) {
            return null;
        } finally {
            // Both streams are closed in finally, so this also happens on the path that returns
            // null.
            MathUtil.closeQuietly(baos);
            MathUtil.closeQuietly(dos);
        }
    }

    public static void poll() {
        // serverTime is the next time this may run: 10 seconds after a send over the HTTP tunnel,
        // 5 seconds after a plain send.
        if (System.currentTimeMillis() < serverTime) {
            return;
        }
        // While the HTTP tunnel has a request in flight nothing is sent here; otherwise the ping
        // request also fetches what the server has queued for this client.
        if (connection != null) {
            if (!connection.isBusy()) {
                // In tunnel mode activeSession is null, so send inside these two calls only queues
                // the position and ping packets. The sendRequest below then carries them out in
                // the D parameter of the same URL as the 16001 ping.
                sendPosition();
                sendPing();
                sendRequest(newPing());
                serverTime = System.currentTimeMillis() + 10000L;
                return;
            }
            return;
        }
        // With a socket session both packets are written directly, every 5 seconds. With neither
        // transport they pile up in pendingQueue until a tunnel request drains it.
        sendPosition();
        sendPing();
        serverTime = System.currentTimeMillis() + 5000L;
    }

    /**
     * Records the player's current cell as already sent, so the next sendPosition stays silent
     * until the player moves.
     */
    public static void saveLocation() {
        MapObject obj;
        obj = ActionDispatcher2.player;
        if (obj == null) {
            return;
        }
        // Cells are stored as bytes, the same cast sendPosition uses, so a cell such as 200 is
        // compared as -56 on both sides.
        lastX = (byte) obj.getCellX();
        flagA = (byte) obj.getCellY();
    }

    /**
     * Sends packet 10504 with the player's cell x and y, only when the cell differs from the last
     * one sent. Nothing is sent with no player, in GameCanvas.state 31, or while the player is
     * nested.
     */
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
        x = (byte) obj.getCellX();
        byte y;
        y = (byte) obj.getCellY();
        // Equal coordinates mean the server already has this cell, so nothing is sent and lastX
        // and flagA stay as they are.
        if (x == lastX && y == flagA) {
            return;
        }
        Packet pk;
        pk = new Packet(10504);
        pk.writeByte(x);
        pk.writeByte(y);
        send(pk);
        // The cell is stored as sent right after send. In tunnel mode the packet is then only
        // queued, but it is not queued a second time.
        lastX = x;
        flagA = y;
    }

    /**
     * Queues or sends the empty 10505 packet. The reply, handled by handleReply10505, lists the
     * cells of the other units. Skipped in GameCanvas.state 31, the same state sendPosition skips.
     */
    private static void sendPing() {
        if (GameCanvas.state == 31) {
            return;
        }
        Packet pk;
        pk = new Packet(10505);
        send(pk);
    }

    /**
     * Shuts the tunnel. active is cleared before close, and the field is set to null even when
     * there was nothing to close.
     */
    private static void closeConnection() {
        if (connection != null) {
            connection.active = false;
            connection.close();
        }
        connection = null;
    }

    /**
     * Socket-only heartbeat. At most every 15 seconds it writes a 16001 ping straight to the
     * session; in tunnel mode poll sends the ping instead.
     */
    public static void keepAlive() {
        if (activeSession == null) {
            return;
        }
        if (System.currentTimeMillis() < startTime) {
            return;
        }
        Packet pk;
        pk = newPing();
        sendRequest(pk);
        startTime = System.currentTimeMillis() + 15000L;
    }

    /**
     * Ends the socket session: it sets flag 4 and closes the streams. Exceptions from either call
     * are ignored, so activeSession becomes null even when closing fails.
     */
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
        if (activeSession != null && activeSession.url != null && activeSession.url.equals(newConnectionUrl())) {
            return true;
        }
        return false;
    }

    public static boolean tryHttp() {
        String s;
        s = host;
        if (!MathUtil.isEmpty(SaveData.data)) {
            s = SaveData.data;
        }
        return connect("http://" + s + ":" + 8079 + "/" + 'A' + "?", newConnectionUrl());
    }

    /**
     * The socket address, port 30000, on the saved host if SaveData.data is non-empty and
     * otherwise on host.
     */
    private static String newConnectionUrl() {
        String s;
        s = host;
        if (!MathUtil.isEmpty(SaveData.data)) {
            s = SaveData.data;
        }
        return "socket://" + s + ":30000";
    }

    /**
     * Returns early when the chosen transport is already up. With connectionType 2 and a tunnel
     * present, it drops any socket session, stores the first argument as the tunnel base URL and
     * returns true. With connectionType 1 and a session whose url equals the second argument, it
     * drops the tunnel and returns true, but only if that argument differs from
     * newConnectionUrl(); tryHttp passes newConnectionUrl() itself, so this shortcut does not
     * apply to it. Otherwise a fresh attempt follows, and the result says whether a transport came
     * up.
     */
    public static boolean connect(String socketUrl, String httpUrl) {
        boolean socket;
        socket = connectionType == 2 && connection != null;
        boolean http;
        http = connectionType == 1 && activeSession != null;
        if (socket) {
            if (activeSession != null) {
                // Reaching this branch with a session still open means both transports were up at
                // once, so a system note is shown before the session is closed.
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
        // ready and the waiting text make drawStatus show the connecting box, and connectStartTime
        // restarts its counter.
        ready = true;
        currentUser = "\u0110ang k\u1ebft n\u1ed1i......";
        connectStartTime = System.currentTimeMillis();
        // Both transports are closed before the attempt, so whichever wins below never coexists
        // with an old one.
        closeConnection();
        closeHttp();
        // The NetworkWorker request below may start 12 seconds from now, or 24 seconds when the
        // socket session was the transport in use on entry. Example: entering at time t with such
        // a session gives a stamp of t + 24000.
        info.stamp = System.currentTimeMillis() + 12000L;
        if (http) {
            info.stamp += 12000L;
        }
        client = SocketClient.connect(info.subtitle);
        // Polls every 50 ms, repainting so the status box updates, until the SocketClient has flag
        // 1 and is ready, or info.kind leaves 0. The loop has no limit of its own, so it ends only
        // through the client or through info.
        while (true) {
            if ((client.hasFlag((byte) 1) && client.isReady()) || info.kind != 0) {
                break;
            }
            // tried makes sure NetworkWorker.startRequest runs once per attempt, the first time
            // the stamp has passed.
            if (!tried && System.currentTimeMillis() >= info.stamp) {
                NetworkWorker.startRequest(info);
                tried = true;
            }
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        }
        ready = false;
        currentUser = "H\u00e3y \u0111\u1ee3i...";
        // A ready client wins even if info.kind changed at the same time. kind 1 selects the
        // tunnel. Any other outcome disconnects the client and returns false, with both transports
        // closed.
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
            // closeConnection above already set connection to null, so a new Display2 is always
            // made here. info.title becomes the tunnel base URL.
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

    /**
     * Closes both transports; a later send only queues until connect runs again.
     */
    public static void disconnect() {
        closeConnection();
        closeHttp();
    }

    /**
     * Clears the parked reply first, so a following sendBlocking only accepts replies handled
     * after this send. On a session, a null packet or a failed write returns null, and a failed
     * write also resets the status text. In tunnel mode even a null packet produces a request,
     * because buildRequest still drains pendingQueue. With neither transport the packet is
     * dropped, unlike send, which queues it.
     */
    public static ResourceFile sendRequest(Packet packet) {
        ResourceFile request;
        resetCurrent();
        request = null;
        if (activeSession != null) {
            if (packet == null) {
                return null;
            }
            if (!activeSession.send(packet)) {
                Screen.initStatusText();
                return null;
            }
        } else if (connection != null) {
            // The returned ResourceFile is what sendBlocking hands to connection.handleRequest to
            // learn when this request finished.
            request = buildRequest(cachedKey, packet);
            connection.submitRequest(request);
        }
        return request;
    }

    /**
     * Builds the tunnel URL: baseUrl, then S, T and Q, identity parameters, then D with the
     * encoded queued packets followed by packet. A null packet leaves type at -1, so none of the
     * special codes 2, 3 and 10001 apply.
     */
    public static ResourceFile buildRequest(String baseUrl, Packet packet) {
        String url;
        url = baseUrl;
        // Q steps through 1 to 9 and wraps. Example: after 9 the counter reaches 10 and is set
        // back to 1.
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
            type = packet.getCode();
        }
        int playerId;
        playerId = ActionDispatcher2.getPlayerId();
        // A logged-in player sends A with the player id, except for codes 2 and 10001, which send
        // P with the timestamp instead. Code 3 sends both A and P.
        if (playerId > 0) {
            if (type == 2 || type == 10001) {
                url += "&P=" + ActionDispatcher2.timestamp;
            } else {
                url += "&A=" + playerId;
                if (type == 3) {
                    url += "&P=" + ActionDispatcher2.timestamp;
                }
            }
        } else {
            // Without a player id the URL carries P and the fixed identity values L, G, C, E and
            // N. These are the same values newLoginRequest writes into packet 5000: 5, 1000,
            // count2, 310200 and 1.
            url += "&P=" + ActionDispatcher2.timestamp;
            url += "&L=" + 5;
            url += "&G=" + 1000;
            url += "&C=" + ActionDispatcher2.count2;
            url += "&E=" + 310200;
            url += "&N=" + 1;
        }
        // M is added while packets are still queued; it is tested before encodePending below
        // empties the queue.
        if (pendingQueue.size() > 0) {
            url += "&M=" + 0;
        }
        String d;
        d = encodePending(packet, true);
        // If encoding fails, D is left out and the queued packets stay for the next request.
        if (d != null) {
            url += "&D=" + d;
        }
        return new ResourceFile(url);
    }

    /**
     * Blocking send with a 90-second stall limit on the tunnel.
     */
    public static boolean sendSimple(Packet packet) {
        return sendBlocking(packet, 90, 90);
    }

    /**
     * Sends packet, waits for its reply, handles the replies that came in, and returns true only
     * if a handler parked a reply with the request's code. A null packet returns false without
     * sending. currentUser is restored to the text it had on entry while no data is arriving.
     */
    public static boolean sendBlocking(Packet packet, int timeoutSeconds, int stallSeconds) {
        int timeoutCount;
        long limit, stallLimit, elapsed;
        ResourceFile request;
        String statusSave = PacketFactory.currentUser;
        if (packet == null) {
            return false;
        }
        ready = true;
        // limit is 90 seconds after now and applies only to the socket branch; stallLimit,
        // stallSeconds after now, applies only to the tunnel branch. Both are fixed here, so
        // resetting connectStartTime later restarts the counter on screen but extends neither
        // limit.
        limit = (connectStartTime = System.currentTimeMillis()) + 90 * 1000;
        stallLimit = connectStartTime + stallSeconds * 1000;
        request = sendRequest(packet);
        timeoutCount = 0;
        dataReceived = 0;
        // elapsed is used here as an outcome flag, 1 for failure and 0 for success, not as a time.
        // Each pass sleeps 50 ms after repainting.
        while (true) {
            if (connection != null) {
                if (System.currentTimeMillis() >= stallLimit) {
                    failCount++;
                    MessageBoard.addText(ScreenUtil.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", failCount + ""));
                    elapsed = 1L;
                    break;
                } else if (!connection.isBusy()) {
                    failCount = 0;
                    elapsed = 0L;
                    break;
                } else if (connection.handleRequest(request)) {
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
                if (System.currentTimeMillis() >= limit) {
                    failCount++;
                    MessageBoard.addText(ScreenUtil.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", failCount + ""));
                    elapsed = 1L;
                    break;
                } else if (activeSession == null) {
                    elapsed = 1L;
                    break;
                } else if (activeSession.isReady()) {
                    // The wait ends as soon as batchQueue holds a reply with this code, or any of
                    // the fixed codes containsCode accepts.
                    if (containsCode(packet.getCode(), true)) {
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
        // Replies are handled before the outcome is judged, so itemCount reflects what arrived. If
        // a later reply in the same batch is also parked, it overwrites itemCount and the result
        // is false.
        processPackets();
        // Only the third failure in a row tears down both transports; the first two are turned
        // into 0 here, and the result then depends on itemCount alone. Example: failCount is 2 and
        // this wait times out, so it becomes 3, both transports close and false is returned.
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
        } else if (itemCount != packet.getCode()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds a reply received on the socket session to batchQueue and raises dataReceived, which
     * sendBlocking shows as incoming data. processPackets later takes the packet.
     */
    public static void queueRequest(Packet packet) {
        dataReceived = defaultBatch;
        batchQueue.addElement(packet);
    }

    static {
        // cinitclone sets the starting values, including both queues, before any other method can
        // run.
        Static.regClass(29);
        cinitclone();
    }

    /**
     * Takes every reply waiting on the active transport and handles each in arrival order: the
     * session's batchQueue is copied and emptied under its lock, or the tunnel's takePackets
     * result is used. An exception inside one handler shows an error window and the loop moves on
     * to the next packet.
     */
    public static void processPackets() {
        Packet current;// 当前的包指针
        Packet[] packets = null;// 多个包
        if (activeSession != null) {
            synchronized (batchQueue) {
                if (!batchQueue.isEmpty()) {
                    packets = new Packet[batchQueue.size()];
                    for (int i = 0; i < packets.length; i++)
                        packets[i] = (Packet) batchQueue.elementAt(i);
                    batchQueue.removeAllElements();
                }
            }
        } else if (connection != null)
            packets = connection.takePackets();
        if (packets == null)
            return;
        for (int i = 0; i < packets.length; i++) {
            if ((current = packets[i]) == null)
                continue;
            try {
                switch (current.getCode()) {
                    // Status 0 parks the reply for the waiting code with its status byte consumed.
                    // Any other status shows the error text read after it.
                    case 1: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else
                            setCurrent(1, current);
                        break;
                    }
                    case 2: {
                        // On failure the error text is read before the status-specific tail.
                        // Status -13 is followed by a byte block (the captcha image) that goes to
                        // handleServerReply with kind 1; any other failure only triggers effect 127.
                        byte status = current.readByte();
                        if (status != 0) {
                            GameCanvas.errorText = current.readString();
                            if (status == -13) {
                                ActionDispatcher2.addEffect(65);
                                ActionDispatcher2.handleServerReply(current.readBytes(),
                                        (byte) 1);
                            } else {
                                ActionDispatcher2.addEffect(127);
                            }
                            break;
                        }
                        // After a 0 status the fields follow in a fixed order: an int, then five
                        // small tables, each starting with a byte. This order must match the
                        // server's, because processPacket reads the rest of the same stream.
                        ActionDispatcher2.count = current.readInt();
                        Skill.REQUIREMENTS = new int[] { current.readByte(),
                                current.readInt() };
                        PetStatPanel.costParams = new int[] { current.readByte(),
                                current.readInt(), current.readInt() };
                        Nation.levelCaps = new int[] { current.readByte(),
                                current.readInt() };
                        Pet.limits = new int[] { current.readByte(),
                                current.readShort() };
                        ActionDispatcher2.slots = new int[] { current.readByte(),
                                current.readInt() };
                        processPacket(current);
                        // When the player's skill level 106 is 10 or more, a notification with id
                        // -2 and kind 102 is added. It expires 24 hours later, which is 86 400 000
                        // ms.
                        if (ActionDispatcher2.player != null && ActionDispatcher2.player.getSkillLevel(106) >= 10) {
                            ActionDispatcher2.addNotification(GuildRole.createDetailed(-2,
                                    0,
                                    (byte) 102,
                                    System.currentTimeMillis() + 24 * 3600000L,
                                    "Th\u01b0\u1eddng ng\u00e0y", "Danh s\u00e1ch nhi\u1ec7m v\u1ee5",
                                    "", ""));
                        }
                        setCurrent(2, current);
                        break;
                    }
                    case 3: {
                        // The object id comes before the status byte. On status 0 the reply is
                        // parked first and handleAction is then called with that id.
                        byte objectId = current.readByte();
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindowWithMode(TextTables.getText(14),
                                    current.readString(), (byte) 5, true);
                        } else {
                            setCurrent(3, current);
                            ActionDispatcher2.handleAction(objectId, false);
                        }
                        break;
                    }
                    // Reply 5 always shows its text; the leading byte is skipped and never
                    // examined.
                    case 5: {
                        current.readByte();
                        String text = current.readString();
                        Screen.createWindowWithMode(TextTables.getText(14), text,
                                (byte) 5, true);
                        break;
                    }
                    case 5000:
                        handleReply5000(current);
                        break;
                    case 5001: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            // The info window is created before the status is examined further, so
                            // every failure shows text. Only status -13 skips attaching the window
                            // to window 213, and it also reads a trailing byte block (the captcha image).
                            Screen window = Screen.createInfoWindow(current.readString());
                            if (status == -13) {
                                ActionDispatcher2.handleServerReply(current.readBytes(),
                                        (byte) 2);
                                break;
                            }
                            if (status == -16) {
                                current.readString();
                            }
                            if (window != null) {
                                window.setParent(Screen.findWindow(213));
                            }
                            break;
                        }
                        // Only status 0 is parked, with the status byte consumed.
                        setCurrent(5001, current);
                        break;
                    }
                    case 5002:
                        handleReply5002(current);
                        break;
                    // These codes are handed on unread, so the waiting code reads the whole body,
                    // status included, from the start.
                    case 5003:
                    case 10006:
                    case 10007:
                    case 10011:
                    case 10519:
                    case 10521:
                    case 11028:
                    case 11038:
                    case 11039:
                    case 11042:
                    case 11050:
                    case 11053:
                    case 11055:
                    case 11062:
                    case 11063:
                    case 11064:
                    case 11065:
                    case 11067:
                    case 11071:
                    case 11073:
                    case 11077:
                    case 11080:
                    case 11083:
                    case 11097:
                    case 11506:
                    case 11508:
                    case 11509:
                    case 12005:
                    case 12026:
                    case 12510:
                    case 12511:
                    case 12513:
                    case 12514:
                    case 13001:
                    case 13533:
                    case 13537:
                    case 13548:
                    case 14001:
                    case 14002:
                    case 14534:
                    case 15009:
                    case 15012:
                    case 15016:
                    case 15031:
                    case 15038:
                    case 15505:
                    case 15514:
                    case 16008:
                    case 16009:
                    case 16010:
                    case 16011:
                    case 16012:
                    case 16013:
                    case 16014:
                    case 16015:
                    case 16016:
                    case 17001:
                    case 17002:
                        handleGenericReply(current);
                        break;
                    case 5007:
                        handleReply5007(current);
                        break;
                    // The single byte is skipped, so the consumer of 5008 starts reading just
                    // after it.
                    case 5008:
                        current.readByte();
                        setCurrent(current.getCode(), current);
                        break;
                    // handleStatusReply shows a negative status as an info window. Any other
                    // status is parked with the status byte already consumed.
                    case 5009:
                    case 5010:
                    case 5011:
                    case 5012:
                    case 10005:
                    case 10008:
                    case 10010:
                    case 10014:
                    case 10518:
                    case 11029:
                    case 11030:
                    case 11031:
                    case 11033:
                    case 11059:
                    case 11066:
                    case 11068:
                    case 11069:
                    case 11072:
                    case 11081:
                    case 11090:
                    case 11510:
                    case 11511:
                    case 11512:
                    case 11513:
                    case 11514:
                    case 11515:
                    case 11516:
                    case 11517:
                    case 11518:
                    case 12017:
                    case 12018:
                    case 12019:
                    case 12024:
                    case 12025:
                    case 12029:
                    case 12030:
                    case 13534:
                    case 13535:
                    case 13536:
                    case 13544:
                    case 13545:
                    case 13546:
                    case 13547:
                    case 14007:
                    case 14008:
                    case 14009:
                    case 14010:
                    case 15018:
                    case 15019:
                    case 15023:
                    case 15024:
                    case 15025:
                    case 15026:
                    case 15028:
                    case 15029:
                    case 15030:
                    case 15032:
                    case 15033:
                    case 15036:
                    case 15037:
                    case 16006:
                    case 16007:
                    case 16018:
                        handleStatusReply(current);
                        break;
                    case 10001:
                        handleReply10001(current);
                        break;
                    // On failure the error window is attached to window 18 when that window is
                    // open. On success the character at GameCanvas.logoIndex is replaced with the
                    // one in the reply.
                    case 10002: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen window = Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            Screen parent;
                            if ((parent = Screen.findWindow(18)) != null) {
                                window.setParent(parent);
                            }
                            break;
                        }
                        // logoIndex must lie inside pageItems. Example: with three entries, index
                        // 2 is replaced, while 3 or -1 shows the out-of-range text and nothing is
                        // parked.
                        if (GameCanvas.logoIndex < 0 || GameCanvas.logoIndex >= GameCanvas.pageItems.length) {
                            Screen.createWindow(TextTables.getText(14),
                                    "T\u1ea1o th\u1ea5t b\u1ea1i, d\u1eef li\u1ec7u v\u01b0\u1ee3t ranh gi\u1edbi",
                                    true);
                            break;
                        }
                        GameCanvas.pageItems[GameCanvas.logoIndex] = readSettings(current);
                        setCurrent(10002, current);
                        break;
                    }
                    case 10003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        // Only this short matters to the consumer, so it is copied into a new
                        // packet with the same code.
                        short value = current.readShort();
                        // 用读出的值重新组一个同码的包交给当前处理
                        Packet reply;
                        (reply = new Packet(current.getCode())).writeShort(value);
                        // Writing left the new packet's position at its end; rewind lets the
                        // consumer read the short from the start.
                        reply.rewind();
                        setCurrent(10003, reply);
                        break;
                    }
                    case 10004: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(10004, current);
                        break;
                    }
                    // A second set of codes with the same status-byte format.
                    case 10009:
                    case 10522:
                    case 10523:
                    case 10524:
                    case 11034:
                    case 11040:
                    case 11041:
                    case 11043:
                    case 11044:
                    case 11045:
                    case 11048:
                    case 11049:
                    case 11051:
                    case 11052:
                    case 11054:
                    case 11056:
                    case 11057:
                    case 11060:
                    case 11078:
                    case 11502:
                    case 11503:
                    case 11505:
                    case 11507:
                    case 12020:
                    case 12022:
                    case 13538:
                    case 13539:
                    case 13540:
                    case 14520:
                    case 14522:
                    case 14524:
                    case 14528:
                    case 14531:
                    case 14532:
                    case 14533:
                    case 14543:
                    case 14544:
                    case 14546:
                    case 15042:
                    case 15047:
                    case 15048:
                    case 15049:
                    case 15050:
                    case 15051:
                    case 15052:
                    case 15053:
                    case 15054:
                    case 15056:
                    case 15057:
                    case 15058:
                    case 15059:
                    case 15060:
                    case 15061:
                    case 15062:
                    case 15065:
                    case 15067:
                    case 15068:
                    case 15069:
                    case 15070:
                    case 15077:
                    case 15078:
                        handleStatusReply(current);
                        break;
                    // RoomList.read consumes the list, so the parked reply is positioned after it.
                    case 10012:
                        RoomList.read(current);
                        setCurrent(10012, current);
                        break;
                    // A unit entering view is read as a type 3 MapObject and cached under its id.
                    // addUnit 64 is queued only when it has a pet, 32 always. processPacket pairs
                    // requestData 64 with a missing pet sprite and 32 with a missing unit sprite
                    // in the same way.
                    case 10501: {
                        MapObject session;
                        ActionDispatcher2.cacheSession(session = readUnit(current,
                                new MapObject((byte) 3)));
                        // 如果有父对象
                        if (session.getPet() != null)
                            UnitManager.addUnit(64, session);
                        UnitManager.addUnit(32, session);
                        break;
                    }
                    // A unit leaving view is removed from the session cache; an unknown id is
                    // ignored.
                    case 10502: {
                        int unitId;
                        MapObject unit;
                        if ((unit = ActionDispatcher2.getSession(unitId = current.readInt())) != null) {
                            ActionDispatcher2.removeSession(unitId);
                        }
                        break;
                    }
                    // Status 0 reads the full data block. Any non-negative status is parked, so
                    // status 1 or more is parked without that block being read. A negative status
                    // shows a system note and parks nothing.
                    case 10503: {
                        byte status;
                        if ((status = current.readByte()) >= 0) {
                            if (status == 0) {
                                processPacket(current);
                            }
                            setCurrent(current.getCode(), current);
                        } else {
                            ChatMessage.addSystemNote(
                                    current.readString());
                        }
                        break;
                    }
                    // Answer to the 10505 ping from sendPing: the cells of the other units.
                    case 10505:
                        handleReply10505(current);
                        break;
                    // On failure the note is shown and the player's state is refreshed, and
                    // nothing is parked. On success the data block is read and the reply is
                    // parked.
                    case 10506: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            ChatMessage.addSystemNote(
                                    current.readString());
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null)
                                player.refreshState();
                        } else {
                            processPacket(current);
                            setCurrent(current.getCode(), current);
                        }
                        break;
                    }
                    // Replaces a known unit's sprite code, variant and attributes. When this
                    // changes whether the unit is a vehicle, its children are marked as updated
                    // before the sprite state is refreshed.
                    case 10507: {
                        MapObject unit;
                        if ((unit = ActionDispatcher2.getSession(current.readInt())) != null) {
                            boolean wasVehicle = unit.isVehicle();
                            unit.setSpriteCode(current.readInt());
                            unit.setVariant(current.readInt());
                            unit.setAttributes(current.readInt());
                            if (wasVehicle != unit.isVehicle())
                                unit.markChildrenUpdated();
                            unit.refreshSpriteState();
                        }
                        break;
                    }
                    // All fields are read before the unit lookup, so the stream stays aligned
                    // whichever branch follows.
                    case 10508: {
                        int id = current.readInt();
                        byte objectType = current.readByte();
                        int groupId = current.readInt();
                        String discoverer = current.readString();
                        String key = current.readString();
                        String description = current.readString();
                        // The reply gives a lifetime in milliseconds. Example: 60000 means the
                        // entry expires one minute from now.
                        long expireTime = System.currentTimeMillis() + current.readInt();
                        String type = "Ti\u00eau \u0111\u1ec1";
                        MapObject unit = ActionDispatcher2.getSession(groupId);
                        // 类型 1~3 需要对应的单位存在，否则跳过这个包
                        switch (objectType) {
                            case 2:
                                type = TextTables.getText(16);
                                if (unit == null) {
                                    // Inside this inner switch, continue moves on to the next
                                    // packet of the outer loop, so nothing at all is shown for an
                                    // offer about an unknown unit.
                                    continue;
                                }
                                break;
                            case 1:
                                type = TextTables.getText(18);
                                if (unit == null) {
                                    continue;
                                }
                                break;
                            case 3:
                                type = TextTables.getText(22);
                                if (unit == null) {
                                    continue;
                                }
                                break;
                            case 4:
                                type = TextTables.getText(134);
                                break;
                            case 5:
                                type = "Nhi\u1ec7m v\u1ee5 \u00e1p ti\u00eau";
                                break;
                            case 6:
                                type = TextTables.getText(207);
                                break;
                            case 7:
                                type = "Y\u00eau c\u1ea7u v\u00e0o n\u01b0\u1edbc";
                                break;
                            case 8:
                                type = "K\u1ebft h\u00f4n";
                        }
                        // Type 5 gets a window but no notification entry. Type 7 gets a
                        // notification entry but no window, because of the break below.
                        if (objectType != 5) {
                            ActionDispatcher2.addNotification(GuildRole.createDetailed(id,
                                    groupId, objectType,
                                    expireTime, type, discoverer, key,
                                    description));
                        }
                        if (objectType == 7)
                            break;
                        // Existing windows matched by closeWindows(14, 2) are closed before the
                        // timed window opens, so earlier windows from this reply do not pile up.
                        Screen.closeWindows(14, 2);
                        Screen screen;
                        if ((screen = Screen.createTimedWindowWithData(type,
                                discoverer, key,
                                description, expireTime, new Integer(id))) != null) {
                            // Window mode follows the type: 5 gives mode 3 with flag 16 cleared, 8
                            // gives mode 4, 6 gives mode 5, and every other type gives mode 2.
                            if (objectType == 5) {
                                screen.setMode((byte) 3);
                                screen.setFlag(false,
                                        16);
                            } else if (objectType == 8) {
                                screen.setMode((byte) 4);
                            } else if (objectType == 6) {
                                screen.setMode((byte) 5);
                            } else
                                screen.setMode((byte) 2);
                            if (GameData.isNotAmongOneToThree(objectType))
                                screen.setFlag(true, 512);
                        }
                        break;
                    }
                    // The notice type picks the output: 3 an error window, 4 the message board
                    // notice, 5 a system chat message; any other type becomes a system note.
                    case 10509: {
                        byte noticeType = current.readByte();
                        String notice = current.readString();
                        if (noticeType == 3) {
                            Screen.createErrorWindow(notice);
                            break;
                        }
                        if (noticeType == 4) {
                            MessageBoard.addNotice(notice);
                            break;
                        }
                        if (noticeType == 5) {
                            ChatMessage.addSystemMessage(notice, true);
                            break;
                        }
                        ChatMessage.addSystemNote(notice);
                        break;
                    }
                    // Status 0 reads the full data block before parking, the same as reply 10506.
                    case 10510: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        processPacket(current);
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    // A negative batch byte shows the text in red on the message board; otherwise
                    // the reply is parked.
                    case 10511:
                        handleReply10511(current);
                        break;
                    // Three codes share one format: a negative byte shows an info window,
                    // otherwise the reply is parked.
                    case 10512:
                    case 10513:
                    case 10514:
                        handleReply10512(current);
                        break;
                    // Only changes bonusLevel, and only when the id is the current scene.
                    case 10515:
                    case 15017:
                        handleReply10515(current);
                        break;
                    // Moves the player when the id is the current scene and otherwise sets
                    // bonusLevel.
                    case 10516:
                        handleReply10516(current);
                        break;
                    // Only failures are shown; this reply is never parked, so no sendBlocking
                    // waiting on 10517 can succeed.
                    case 10517: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                        }
                        break;
                    }
                    case 10520: {
                        boolean isNew;
                        // The reply to the resource request: the leading boolean tells a
                        // compressed block from a plain list of entries. Either way the cache
                        // reads the rest of the packet.
                        if (isNew = current.readBoolean()) {
                            ResourceCache.readCompressed(current);
                            break;
                        }
                        ResourceCache.readPacket(current);
                        break;
                    }
                    case 10525:
                    case 11504:
                    case 12021:
                    case 14527:
                    case 14536:
                    case 14537:
                    case 14538:
                    case 14539:
                    case 14541:
                    case 14549:
                    case 14550:
                    case 15041:
                    case 15044:
                    case 15045:
                    case 15046:
                    case 15055:
                    case 15063:
                    case 15064:
                    case 15066:
                    case 15071:
                    case 15072:
                    case 15073:
                    case 15074:
                    case 15075:
                    case 15076:
                        handleGenericReply(current);
                        break;
                    // On status 0 the values are read in a fixed order: hp as a short, exp and
                    // gold as ints, five attributes as shorts, and three currency slots as ints.
                    // Without a player nothing more is read and nothing is parked.
                    case 11003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.baseHp = current.readShort();
                                player.exp = current.readInt();
                                player.gold = current.readInt();
                                player.strength = current.readShort();
                                player.agility = current.readShort();
                                player.intellect = current.readShort();
                                player.constitution = current.readShort();
                                player.perception = current.readShort();
                                // the KNB, Lá and Bạc the player has now (copies A and C)
                                player.setSlot(11, current.readInt(), null);
                                player.setSlot(12, current.readInt(), null);
                                player.setSlot(13, current.readInt(), null);
                                // Parked only after every field was read, so the consumer starts
                                // past them.
                                setCurrent(11003, current);
                            }
                        }
                        break;
                    }
                    case 11004:
                        handleReply11004(current);
                        break;
                    // Changes the kind of a known unit; unknown ids are ignored after both fields
                    // were read.
                    case 11005: {
                        int unitId = current.readInt();
                        byte kind = current.readByte();
                        MapObject session;
                        if ((session = ActionDispatcher2.getSession(unitId)) != null)
                            session.setKind(kind);
                        break;
                    }
                    // Same format as 5008: one byte is skipped before parking.
                    case 11006:
                        current.readByte();
                        setCurrent(current.getCode(), current);
                        break;
                    case 11007:
                        handleReply11007(current);
                        break;
                    case 11008:
                        handleReply11008(current);
                        break;
                    case 11009:
                        handleReply11009(current);
                        break;
                    case 11010:
                        handleReply11010(current);
                        break;
                    case 11011:
                        handleStatusUpdate(current);
                        break;
                    case 11012:
                        handleReply11012(current);
                        break;
                    case 11013:
                        handleReply11013(current);
                        break;
                    case 11014:
                        handleReply11014(current);
                        break;
                    case 11015:
                    case 11016:
                    case 11017:
                    case 11018:
                    case 11019:
                    case 11021:
                    // A negative status shows the text in an info window. Any other status is
                    // parked with its byte consumed.
                    case 11022: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    // Unlike its neighbours, 11020 is parked unread, status included.
                    case 11020:
                        setCurrent(current.getCode(), current);
                        break;
                    case 11023:
                        setCurrent(11023, current);
                        break;
                    // The leading value is an int rather than a byte. When it is not negative the
                    // reply is rewound, so the consumer reads that int again.
                    case 11024: {
                        int result;
                        if ((result = current.readInt()) < 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(11024, current);
                        break;
                    }
                    case 11025:
                        handleReply11025(current);
                        break;
                    case 11026:
                        setCurrent(11026, current);
                        break;
                    // Here a non-negative status is parked and a negative one shows an error
                    // window.
                    case 11027: {
                        byte status;
                        if ((status = current.readByte()) >= 0) {
                            setCurrent(11027, current);
                        } else {
                            Screen.createErrorWindow(current.readString());
                        }
                        break;
                    }
                    case 11037:
                        handleReply11037(current);
                        break;
                    case 11047:
                    case 13541:
                    case 13542:
                    case 13543:
                    case 16004:
                    case 16005:
                        setCurrent(current.getCode(), current);
                        break;
                    // Changes a known unit's depth and refreshes its sprite state.
                    case 11058: {
                        MapObject session;
                        if ((session = ActionDispatcher2.getSession(current.readInt())) != null) {
                            session.setDepth(current.readByte());
                            session.refreshSpriteState();
                        }
                        break;
                    }
                    case 11075:
                        handleHireNotice(current);
                        break;
                    case 11501:
                        readTableUpdate(current);
                        break;
                    // A non-negative status is rewound so the consumer reads it again. A negative
                    // one goes, together with the packet, to handleServerError.
                    case 12001: {
                        byte status;
                        if ((status = current.readByte()) >= 0) {
                            current.rewind();
                            setCurrent(current.getCode(), current);
                        } else {
                            ActionDispatcher2
                                    .handleServerError(current, status);
                        }
                        break;
                    }
                    // Status 0 reads the full data block before parking, like reply 10510.
                    case 12003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            processPacket(current);
                            setCurrent(12003, current);
                        }
                        break;
                    }
                    // Status 0 parks with the byte consumed; any other status shows the error
                    // text.
                    case 12004: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            setCurrent(12004, current);
                        }
                        break;
                    }
                    case 12006:
                        handleItemResult(current);
                        break;
                    case 12007:
                        handleReply12007(current);
                        break;
                    case 12008:
                        handleReply12008(current);
                        break;
                    case 12010:
                        handleReply12010(current);
                        break;
                    case 12011:
                        handleReply12011(current);
                        break;
                    case 12012:
                        handleReply12012(current);
                        break;
                    case 12013:
                        handleReply12013(current);
                        break;
                    case 12014:
                        handleReply12014(current);
                        break;
                    case 12015:
                        handleInventoryResult(current);
                        break;
                    // A negative status shows an info window; anything else is parked.
                    case 12016: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    // Repair result. The new value replaces repairCost and slot 13, and the
                    // difference to the old value is reported.
                    case 12023: {
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            int cost = current.readInt();
                            // Example: with a stored 500 and 120 in the reply, 380 is reported as
                            // spent. A negative difference is left out of the text.
                            int spent = player.repairCost - cost;
                            player.repairCost = cost;
                            player.setSlot(13, cost, null);
                            Inventory.describeItem(player, (short) -1, false);
                            Screen.showDialog();
                            String text = "S\u1eeda m\u1ecdi trang b\u1ecb tr\u00ean ng\u01b0\u1eddi th\u00e0nh c\u00f4ng!";
                            if (spent >= 0) {
                                text = text + ScreenUtil.fillPlaceholder(
                                        "T\u1ed5ng c\u1ed9ng ti\u00eau %U \u0110\u1ed3ng",
                                        String.valueOf(spent));
                            }
                            MessageBoard.addDialog(text);
                        }
                        break;
                    }
                    case 12027:
                        ActionDispatcher2.applyPlayerData(current);
                        break;
                    case 12031:
                        ActionDispatcher2.updateStatus(current.readShort());
                        break;
                    // Negative status shows the server text with the code appended and sets
                    // bonusLevel from flagC. Status 2 first reads the level-up report and the
                    // extra bonuses. Every non-negative status then reads the same tail: a
                    // boolean, the mail entries, and two more booleans.
                    case 12502: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            String text = current.readString();
                            MessageBoard.addText(ScreenUtil.formatArgs(
                                    "%U, l\u1ed7i m\u00e3 %U",
                                    new String[] { text, String.valueOf(status) }));
                            // A failure resets bonusLevel to flagC, which cinitclone sets to 1.
                            bonusLevel = flagC;
                            break;
                        }
                        if (status == 2) {
                            handleLevelInfo(current);
                            readExtraBonuses(current);
                        }
                        // A false flag clears the player's pendingStatus to -1.
                        boolean ignoreSimulation;
                        if (!(ignoreSimulation = current.readBoolean())) {
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.pendingStatus = -1;
                            }
                        }
                        readMailEntries(current);
                        boolean resetDirection;
                        // A true flag sets bonusLevel to stateActive, and a false second flag
                        // clears the player's dialogState.
                        if (resetDirection = current.readBoolean())
                            bonusLevel = stateActive;
                        if (!(resetDirection = current.readBoolean())) {
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.dialogState = 0;
                            }
                        }
                        ActionDispatcher2.refreshUi(false, false);
                        Screen.showDialog();
                        Screen.showNotice();
                        break;
                    }
                    // Failure shows the error window and, in GameCanvas.state 55, lets Tournament
                    // notify any pending entry. Success loads the battle scene from the rest of
                    // the packet.
                    case 12503:
                    case 12508: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            if (GameCanvas.state == 55)
                                Tournament.notifyIfPending();
                        } else
                            loadScene(current);
                        break;
                    }
                    case 12504:
                        loadScene(current);
                        break;
                    case 12506:
                        updateScene(current);
                        break;
                    // A non-zero status posts its text as a system chat message. These codes are
                    // never parked.
                    case 12507:
                    case 13501:
                    case 15010: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            String text;
                            ChatMessage.addSystemMessage(text = current.readString(), true);
                        }
                        break;
                    }
                    // current was checked for null at the top of the loop, so only the battle view
                    // can stop the countdown from starting.
                    case 12509: {
                        BattleView battleView;
                        if ((current != null)
                                && ((battleView = GameCanvas.battle) != null))
                            battleView.startCountdown();
                        break;
                    }
                    case 12512:
                        Challenge.open(current, false);
                        break;
                    case 12515:
                        Challenge.close(false);
                        break;
                    case 12516:
                        Challenge.handleResult(current);
                        break;
                    case 13002:
                        handleShortReply(current);
                        break;
                    // The member is added to the leader's team. The join message is posted only
                    // when the add succeeded and the player shares the leader's container.
                    case 13502: {
                        int memberId = current.readInt();
                        int leaderId;
                        MapObject leader;
                        if ((leader = ActionDispatcher2.getSession(leaderId = current.readInt())) != null) {
                            MapObject member = ActionDispatcher2.getSession(memberId);
                            boolean added;
                            if ((added = leader.tryAddContent(member)) && MapObject.sameContainer(ActionDispatcher2.player, leader)) {
                                int playerId = ActionDispatcher2.getPlayerId();
                                Screen.showDialog();
                                // The local player is named with TextTables text 214. Other known
                                // units show their coloured name. An unknown unit falls back to
                                // the fixed member or leader text.
                                String memberName = member != null ? memberId == playerId ? TextTables.getText(214)
                                        : ColorText.colorize(member.getName(), 65280)
                                        : "\u0110\u1ed9i vi\u00ean";
                                String leaderName = leader != null ? leaderId == playerId ? TextTables.getText(214)
                                        : ColorText.colorize(leader.getName(), 65280)
                                        : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                                ChatMessage.addSystemMessage(ScreenUtil.formatArgs("%U \u0111\u00e3 v\u00e0o \u0111\u1ed9i %U",
                                        new String[] { memberName, leaderName }), true);
                            }
                        }
                        break;
                    }
                    // All four fields are read before any lookup, so the stream stays aligned even
                    // when both units are unknown.
                    case 13503: {
                        int leaderId = current.readInt();
                        int memberId = current.readInt();
                        byte stateA = current.readByte();
                        byte stateB = current.readByte();
                        MapObject leader = ActionDispatcher2.getSession(leaderId);
                        MapObject member = ActionDispatcher2.getSession(memberId);
                        // Team membership is tested before removeUnitById, so the leave message
                        // still appears when the player was on the leader's team before this
                        // removal.
                        boolean sameGroup = MapObject.sameContainer(ActionDispatcher2.player, leader);
                        if (leader != null) {
                            leader.removeUnitById(memberId);
                        }
                        if (member != null) {
                            member.setCellPosition(stateA, stateB);
                        }
                        if (sameGroup) {
                            int playerId = ActionDispatcher2.getPlayerId();
                            Screen.showDialog();
                            String memberName = member != null ? memberId == playerId ? TextTables.getText(214)
                                    : ColorText.colorize(member.getName(), 65280)
                                    : "\u0110\u1ed9i vi\u00ean";
                            String leaderName = leader != null ? leaderId == playerId ? TextTables.getText(214)
                                    : ColorText.colorize(leader.getName(), 65280)
                                    : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                            ChatMessage.addSystemMessage(ScreenUtil.formatArgs("%U \u0111\u00e3 r\u1eddi \u0111\u1ed9i %U ",
                                    new String[] { memberName, leaderName }), true);
                        }
                        break;
                    }
                    case 13504: {
                        int teamId;
                        ActionDispatcher2.updateTeam(teamId = current.readInt());
                        // After the team update, the rest of the packet is the 13508 block for a
                        // unit's mount.
                        handleReply13508(current);
                        break;
                    }
                    case 13505: {
                        int teamId;
                        ActionDispatcher2.updateTeam(teamId = current.readInt());
                        break;
                    }
                    case 13506: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(13506, current);
                        break;
                    }
                    case 13507: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        setCurrent(13507, current);
                        break;
                    }
                    case 13508:
                        handleReply13508(current);
                        break;
                    // One item is consumed only when the slot exists and holds item code 40017;
                    // otherwise only the slot was read.
                    case 13509: {
                        short slot = current.readShort();
                        Inventory inventory;
                        Item3 item;
                        if (ActionDispatcher2.player != null
                                && (inventory = ActionDispatcher2.player.inventory) != null
                                && inventory.contains(slot)
                                && ((item = inventory.getItem((int) slot)) != null
                                        && item.code == 40017)) {
                            inventory.consume(slot, 1);
                        }
                        break;
                    }
                    // Chat replies on their channels, decoded by handleItemList.
                    case 13510:
                    case 13511:
                    case 13512:
                    case 13513:
                    case 13514:
                    case 13515:
                    case 13550:
                        handleItemList(current);
                        break;
                    case 13516:
                        handleReply13516(current);
                        break;
                    case 13517:
                        handleReply13517(current);
                        break;
                    case 13518:
                        handleReply13518(current);
                        break;
                    case 13519:
                        handleReply13519(current);
                        break;
                    case 13520:
                        handleReply13520(current);
                        break;
                    case 13521:
                        handleReply13521(current);
                        break;
                    case 13522:
                        handleReply13522(current);
                        break;
                    case 13523:
                        handleReply13523(current);
                        break;
                    case 13524:
                        handleReply13524(current);
                        break;
                    case 13525:
                        handleReply13525(current);
                        break;
                    case 13526:
                        handleReply13526(current);
                        break;
                    case 13527:
                        handleReply13527(current);
                        break;
                    case 13528:
                        handleReply13528(current);
                        break;
                    case 13529:
                        handleReply13529(current);
                        break;
                    case 13530:
                        handleReply13530(current);
                        break;
                    case 13531:
                        handleReply13531(current);
                        break;
                    case 13532:
                        handleReply13532(current);
                        break;
                    // A negative status shows the error window; zero or more parks the reply with
                    // the status consumed.
                    case 14003:
                    case 14006: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14004:
                    case 14005: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14011:
                        Skill.readUpdate(current);
                        break;
                    // Rewound so the consumer reads the status byte again.
                    case 14501: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        current.rewind();
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    // On success the extra-bonus pairs are applied before parking.
                    case 14502: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        setCurrent(14502, current);
                        break;
                    }
                    case 14503: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        // The reward block is read with Mission.lastQuestId as the quest to mark
                        // done.
                        applyToPlayer(ActionDispatcher2.player, Mission.lastQuestId, current);
                        setCurrent(14503, current);
                        break;
                    }
                    case 14504: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        setCurrent(14504, current);
                        break;
                    }
                    // A bare list of extra-bonus pairs, which is never parked.
                    case 14505:
                        readExtraBonuses(current);
                        break;
                    case 14506:
                        handleReply14506(current);
                        break;
                    case 14507:
                        handleReply14507(current);
                        break;
                    case 14508: {
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            // The tile map is created lazily here, before attributes are written, so
                            // later code reading ActionDispatcher2.tileMap finds it non-null.
                            if (ActionDispatcher2.tileMap == null) {
                                ActionDispatcher2.tileMap = new TileMap();
                            }
                            // The three currency slots come before the board mode byte; the mode
                            // is also stored in Battle.lastKind.
                            player.setSlot(11, current.readInt(), null);
                            player.setSlot(12, current.readInt(), null);
                            player.setSlot(13, current.readInt(), null);
                            byte boardMode;
                            Battle.lastKind = boardMode = current.readByte();
                            Sprite theme = null;
                            MapObject leader;
                            // A team member is shown with a copy of the leader's sprite when the
                            // leader is known. Otherwise the player's own sprite is copied.
                            if (player.isActiveInContainer() && (leader = ActionDispatcher2.getSession(player.getContainerId())) != null) {
                                theme = Sprite.copy(leader.getSprite(), true);
                            }
                            if (theme == null) {
                                theme = Sprite.copy(player.getSprite(), true);
                            }
                            Battle board = null;
                            // Modes other than 0 and 1 pass a null board on to setScreen.
                            if (boardMode == 0) {
                                board = Battle.read(current, theme);
                            } else if (boardMode == 1) {
                                board = Guild.read(current, theme);
                            }
                            GameCanvas.setScreen(board, boardMode);
                        }
                        break;
                    }
                    // A negative status shows an info window; anything else is parked.
                    case 14509: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14509, current);
                        break;
                    }
                    case 14510: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(14510, current);
                        break;
                    }
                    case 14511:
                        // setCurrent is called before Battle.handleBattleResult, so the handler sees the
                        // packet before the board consumes its fields.
                        setCurrent(14511, current);
                        Battle.handleBattleResult(current, GameCanvas.getScreen());
                        break;
                    case 14512:
                        setCurrent(current.getCode(), current);
                        break;
                    case 14513: {
                        byte status;
                        // Unlike the similar replies, a failure here shows the info window and
                        // still parks the reply.
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14514: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14514, current);
                        break;
                    }
                    case 14515:
                        setCurrent(14515, current);
                        break;
                    case 14516: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14516, current);
                        break;
                    }
                    // Rewound so the consumer reads the status byte again.
                    case 14517: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(14517, current);
                        break;
                    }
                    case 14518:
                        DungeonBattle.enter(current);
                        break;
                    case 14519:
                        DungeonBattle.handlePacket(current);
                        break;
                    // The honour gain is added to the player and a pending message is chosen by
                    // the won flag, with the gain filled in.
                    case 14523: {
                        if (current != null) {
                            boolean won = current.readBoolean();
                            int honor = current.readInt();
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.honorPoints += honor;
                            }
                            String text;
                            if (!won) {
                                text = ScreenUtil.fillPlaceholder("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i, \u0111\u1ea1i qu\u00e2n qu\u00e1i v\u1eadt c\u00f4ng h\u00e3m th\u00e0nh tr\u00ec c\u1ee7a ta.\nTr\u1eadn n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                        String.valueOf(honor));
                            } else {
                                text = ScreenUtil.fillPlaceholder("Chi\u1ebfn th\u1eafng! M\u1ecdi ng\u01b0\u1eddi ch\u01a1i tham chi\u1ebfn nh\u1eadn \u0111\u01b0\u1ee3c x2 t\u00edch \u0111i\u1ec3m!\nChi\u1ebfn d\u1ecbch n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c/c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                        String.valueOf(honor));
                            }
                            GameCanvas.setPendingMessage(TextTables.getText(15), text);
                        }
                        break;
                    }
                    case 14526:
                        Tournament.readList(current);
                        break;
                    case 14529:
                        Tournament.readResult(current);
                        break;
                    case 14535:
                        setCurrent(14535, current);
                        break;
                    case 14540:
                        Tournament.readState(current);
                        break;
                    // Needs raid data. When readState accepts the packet, the raid screen's page
                    // browser gets the raid data as presenter and is refreshed. When readState
                    // rejects it, the battle is ended.
                    case 14542: {
                        if (current != null && GameCanvas.raidData != null) {
                            if (GameCanvas.raidData.readState(current)) {
                                PageBrowser widget;
                                if (GameCanvas.raidData.screen != null
                                        && (widget = GameCanvas.raidData.screen.getWindowData()) != null) {
                                    widget.setPresenter(GameCanvas.raidData);
                                    Screen.refreshBattleView(GameCanvas.raidData.screen, false);
                                }
                                break;
                            }
                            BattleState2.endBattle(false);
                        }
                        break;
                    }
                    case 14545: {
                        Player4 player;
                        if (current != null
                                && ((player = ActionDispatcher2.player) != null)) {
                            // When the flag is set the battle ends and the option menu is rebuilt
                            // for PathController.level.
                            boolean hadFaction = current.readBoolean();
                            player.dialogState = current.readByte();
                            if (hadFaction) {
                                BattleState2.endBattle(true);
                                Screen
                                        .updateOptions(PathController.level);
                            }
                        }
                        break;
                    }
                    case 14547:
                        BattleState2.startBattle(false, current);
                        break;
                    case 14548:
                        BattleState2.receiveResult(current);
                        break;
                    // Nation replies in the status-byte format, decoded by handleIndexReply.
                    case 15001:
                    case 15002:
                    case 15003:
                    case 15005:
                    case 15006:
                    case 15007:
                    case 15008:
                    case 15011:
                    case 15013:
                    case 15014:
                    case 15015:
                    case 15020:
                    case 15021:
                    case 15022:
                    case 15034:
                        handleIndexReply(current);
                        break;
                    case 15004:
                        handleReply15004(current);
                        break;
                    // On success the received goods are read first, then the player's remaining
                    // merit as an int, and only then is the reply parked.
                    case 15027: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        readReply15027(current);
                        int points = current.readInt();
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            player.goods = points;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    // Country id, name and rank byte replace the player's nation data. An id above
                    // 0 reports joining that country; 0 or less reports being expelled.
                    case 15035: {
                        int countryId = current.readInt();
                        String countryName = current.readString();
                        byte has = current.readByte();
                        MapObject player;
                        (player = ActionDispatcher2.player).setNationId(countryId);
                        player.setNationName(countryName);
                        player.setNationRank(has);
                        String text = null;
                        if (countryId > 0)
                            text = ColorText.colorize(ScreenUtil
                                    .fillPlaceholder("Mi v\u00e0o qu\u1ed1c gia %U th\u00e0nh c\u00f4ng!",
                                            countryName),
                                    65280);
                        else {
                            text = ColorText.colorize("Mi b\u1ecb k\u00edch kh\u1ecfi qu\u1ed1c gia!",
                                    16711680);
                        }
                        ChatMessage.addSystemMessage(
                                text, true);
                        break;
                    }
                    case 15039: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        Battle2 warData;
                        // The war state is only stored in GameCanvas.warData when loadState
                        // accepts the packet; a rejected state leaves the previous one in place.
                        if (!(warData = new Battle2()).loadState(current)) {
                            Screen.createInfoWindow("Kh\u1edfi t\u1ea1o v\u00e0o qu\u1ed1c gia th\u1ea5t b\u1ea1i!");
                            break;
                        }
                        GameCanvas.warData = warData;
                        ActionDispatcher2.addEffect(50);
                        break;
                    }
                    case 15040:
                        Battle2.onMessage(current);
                        break;
                    case 15043:
                        Battle2.onBattleUpdate(current);
                        break;
                    case 15501:
                        handleReply15501(current);
                        break;
                    case 15502:
                        handleReply15502(current);
                        break;
                    case 15503:
                        setCurrent(15503, current);
                        break;
                    case 15504:
                        handleReply15504(current);
                        break;
                    case 15506:
                        handleReply15506(current);
                        break;
                    case 15507:
                        handleReply15507(current);
                        break;
                    case 15508:
                        handleReply15508(current);
                        break;
                    case 15509:
                        handleReply15509(current);
                        break;
                    case 15510:
                        handleReply15510(current);
                        break;
                    case 15511:
                        handleReply15511(current);
                        break;
                    case 15512:
                        handleReply15512(current);
                        break;
                    case 15513:
                        EventCenter.handle(current);
                        break;
                    case 16019:
                        ActionDispatcher2.applyPosition(current);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception from a handler, including a read past the end of the packet, lands
                // here. The rest of that packet is lost, but later packets in the same batch are
                // still handled.
                Screen
                        .createErrorWindow("Xin ki\u1ec3m tra xem phi\u00ean b\u1ea3n s\u1eed d\u1ee5ng \u0111\u00e3 l\u00e0 m\u1edbi nh\u1ea5t ch\u01b0a ho\u1eb7c li\u00ean h\u1ec7 CS!\nHotline\uff1a1900 0000\nEmail: support@studio.example");
            }
        }

    }

	// Whether the queue holds a packet with this code or one of the fixed codes below.
	private static final boolean containsCode(short code, boolean flag) {
		// Linear scan of batchQueue. Besides the awaited code, a fixed set of codes and code 5
		// also ends a wait. Example: a 12504 scene load arriving while waiting for 10003 ends the
		// wait, and sendBlocking then returns false unless a 10003 reply was parked as well.
		for (int i = 0; i < batchQueue.size(); i++) {
			Packet entry;
			if ((entry = (Packet) batchQueue.elementAt(i)) != null) {
				short entryCode = entry.getCode();
				if (entryCode == code || entryCode == 12504 || entryCode == 14508 || entryCode == 15039
						|| entryCode == 14518 || entryCode == 14525 || entryCode == 14540 || entryCode == 14547
						|| entryCode == 12512 || entryCode == 10503) {
					return true;
				}
				if (entryCode == 5) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parks the reply unread, so the waiting code sees the body from the start.
	 */
	private static final void handleGenericReply(Packet packet) {
		setCurrent(packet.getCode(), packet);
	}

	/**
	 * A negative status byte carries an error text. Zero or more parks the reply with the status
	 * byte consumed.
	 */
	private static final void handleStatusReply(Packet packet) {
		byte kind;
		if ((kind = packet.readByte()) < 0) {
			Screen.createInfoWindow(packet.readString());
		} else {
			setCurrent(packet.getCode(), packet);
		}
	}

	/**
	 * Login reply. Kind 1 shows a dialog and keeps the text as pending info when the answer is 10.
	 * Kind 2 shows an error. Any other kind reads an optional notice, then the server rows and a
	 * saved host, and parks the reply; only this third path parks.
	 */
	private static final void handleReply5000(Packet packet) {
		byte kind;
		if ((kind = packet.readByte()) == 1) {
			String title = packet.readString();
			String text = packet.readString();
			byte result;
			if ((result = Screen.runDialogWithIcon(TextTables.getText(15), title, 3)) == 10) {
				GameCanvas.setPendingInfo(text);
			}
		} else if (kind == 2) {
			Screen.createErrorWindow(packet.readString());
		} else {
			byte kindB;
			// kindB 1 announces a notice. With the extra flag it is a three-string dialog; without
			// it, a single error text. Any other kindB reads nothing here.
			if ((kindB = packet.readByte()) == 1) {
				boolean hasExtra;
				if (hasExtra = packet.readBoolean()) {
					String title = packet.readString();
					String text = packet.readString();
					String extra = packet.readString();
					byte result;
					if ((result = Screen.runDialogWithIcon(title, text, 3)) == 10) {
						GameCanvas.setPendingInfo(extra);
					}
				} else {
					String message;
					Screen.createErrorWindow(message = packet.readString());
				}
			}
			byte count = packet.readByte();
			Vector rows = new Vector();
			// Each row is three strings. A count of 0 or less leaves entries null.
			for (int i = 0; i < count; i++) {
				String first = packet.readString();
				String second = packet.readString();
				String third = packet.readString();
				rows.addElement(new String[] { first, second, third });
			}
			String note;
			// A non-empty string is saved into SaveData.data, which tryHttp and newConnectionUrl
			// then use as the host in place of the default.
			if (!MathUtil.isEmpty(note = packet.readString())) {
				SaveData.data = note;
				SaveData.save();
			}
			if (rows.size() > 0) {
				ActionDispatcher2.entries = rows;
			} else {
				ActionDispatcher2.entries = null;
			}
			setCurrent(5000, packet);
		}
	}

	/**
	 * Account reply. On success it stores the timestamp and the id that newEnterRequest and
	 * buildRequest later send back, and the host name.
	 */
	private static final void handleReply5002(Packet packet) {
		byte kind;
		if ((kind = packet.readByte()) != 0) {
			Screen.createWindow(TextTables.getText(14), packet.readString(), true);
		} else {
			ActionDispatcher2.timestamp = packet.readLong();
			ActionDispatcher2.count3 = packet.readInt();
			hostName = packet.readString();
			// The trailing int is optional: when the reply ends before it, the read fails and
			// count keeps its old value, but the reply is still parked.
			try {
				ActionDispatcher2.count = packet.readInt();
			} catch (Exception ignored) {
			}
			setCurrent(5002, packet);
		}
	}

	/**
	 * Replaces the server cache with count servers, each followed by its own list of children.
	 */
	private static final void handleReply5007(Packet packet) {
		byte count = packet.readByte();
		ServerInfo.cache = new Vector();
		for (int i = 0; i < count; i++) {
			ServerInfo server = ServerInfo.readServerInfo(packet);
			byte childCount = packet.readByte();
			for (int j = 0; j < childCount; j++) {
				server.addChild(ServerInfo.readServerDetail(packet));
			}
			ServerInfo.cache.addElement(server);
		}
		setCurrent(5007, packet);
	}

	/**
	 * Replaces GameCanvas.items with the characters in the reply, each read by readSettings.
	 */
	private static final void handleReply10001(Packet packet) {
		byte count = packet.readByte();
		GameCanvas.items = new Vector();
		for (int i = 0; i < count; i++) {
			Player2 player = readSettings(packet);
			GameCanvas.items.addElement(player);
		}
		setCurrent(10001, packet);
	}

	/**
	 * Each entry is 7 bytes: id, x, y and kind. The player's own id and unknown units are skipped,
	 * but their bytes are still read.
	 */
	private static final void handleReply10505(Packet packet) {
		short count = packet.readShort();
		int isPair = (GameCanvas.state == 31) ? 1 : 0;
		int self = ActionDispatcher2.getPlayerId();
		int moved = 0;
		for (int i = 0; i < count; i++) {
			int id = packet.readInt();
			byte x = packet.readByte();
			byte y = packet.readByte();
			byte kind = packet.readByte();
			MapObject unit;
			if (id != self && (unit = ActionDispatcher2.getSession(id)) != null) {
				unit.setKind(kind);
				// Nested units keep their position. Others are placed directly once five units are
				// animated, in state 31, or when they are outside the player's team and more than
				// 6 cells off on either axis. Otherwise they get a wait action towards the new
				// cell.
				if (!unit.isNested()) {
					if (moved >= 5) {
						unit.setCellPosition(x, y);
					} else if (isPair != 0) {
						unit.setCellPosition(x, y);
					} else if (!MapObject.sameContainer(ActionDispatcher2.player, unit)
							&& (Math.abs(unit.getCellX() - x) > 6 || Math.abs(unit.getCellY() - y) > 6)) {
						unit.setCellPosition(x, y);
					} else {
						// moved counts only animated units. Example: outside state 31 with eight
						// nearby teammates in the list, the first five are animated and the last
						// three are placed directly.
						moved++;
						unit.addEffect(Action.createWait(id, x, y));
					}
				}
			}
		}
	}

	/**
	 * Pairs of field code and text. Codes 66, 67 and 69 set the player's three texts; other codes
	 * are read and ignored.
	 */
	private static final void handleReply11004(Packet packet) {
		byte count = packet.readByte();
		Player4 player = ActionDispatcher2.player;
		for (int i = 0; i < count; i++) {
			short field = packet.readShort();
			String value = packet.readString();
			if (player != null) {
				String text = value;
				short code = field;
				Player4 target = player;
				switch (code) {
				case 66:
					target.textA = text;
					break;
				case 67:
					target.textB = text;
					break;
				case 69:
					target.textC = text;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Pairs of stat code and value, applied with setStat. Without a player they are still read so
	 * the stream stays aligned.
	 */
	private static final void handleReply11037(Packet packet) {
		byte count = packet.readByte();
		Player4 player = ActionDispatcher2.player;
		for (int i = 0; i < count; i++) {
			short field = packet.readShort();
			int num = packet.readInt();
			if (player != null) {
				player.setStat(field, num);
			}
		}
	}

	public static void handleResult(Packet packet) {
		buildStatusText(packet, -1);
	}

	/**
	 * Reads the received-items block. For each entry, type 1 skips a byte and adds a parsed item
	 * with the given amount, and type 2 skips an int and raises the grade of the item in the slot
	 * given by an unsigned byte. One text line is built for each entry that has a positive amount
	 * and an item. The text is stored on the packet, where callers read it with getText. Without a
	 * player or inventory it returns before reading anything.
	 */
	public static String buildStatusText(Packet packet, int kind) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return "";
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return "";
		}
		byte count = packet.readByte();
		int rowIdx = 0;
		Item3 item = null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			byte type = packet.readByte();
			byte amount = packet.readByte();
			// Types other than 1 and 2 have no body beyond the type and amount bytes.
			if (type == 1) {
				packet.readByte();
				rowIdx = 0;
				item = Item3.parsePacket(packet);
				player.inventory.addItem(item, (short) amount);
			} else if (type == 2) {
				packet.readInt();
				rowIdx = 0;
				if ((item = inventory.getItem(packet.readByte() & 0xFF)) != null) {
					item.grade += amount;
				}
			}
			if (amount > 0 && item != null) {
				boolean wide = true;
				// The wide item text is used unless both screen sides are 320 pixels or less.
				if (GameCanvas.width <= 320 && GameCanvas.height <= 320) {
					wide = false;
				}
				buffer.append(item.getBaseText(wide) + TextTables.getText(64) + amount);
				// kind 0 lets the player append extra info for the item code, and kind 2 adds the
				// new-mount line for mount items.
				if (kind == 0) {
					player.appendInfo(item.code, buffer);
				}
				if (kind == 2) {
					if (item.isMountItem()) {
						buffer.append("\nChúc mừng mi nhận được trân thú mới");
					}
				}
				buffer.append("\n");
			}
		}
		packet.setText(buffer.toString());
		return buffer.toString();
	}

	/**
	 * Pet progress block. The exp int is always read. A positive level byte brings the rest: a
	 * short, a second level byte, five bonus shorts only when that second byte is positive, two
	 * ints, a flag byte and a skill list. Everything is read even when player is null, and only
	 * then applied.
	 */
	public static final void appendExpInfo(Packet packet, Player4 player, StringBuffer buffer) {
		int exp;
		if ((exp = packet.readInt()) > 0) {
			buffer.append(ColorText.colorize("Exp trân thú+", 16776960) + exp + "\n");
		}
		if (player != null) {
			// Stat 0 receives exp even when it is 0 or negative; only the text line depends on it
			// being positive.
			player.setStat(0, exp);
		}
		byte level;
		if ((level = packet.readByte()) > 0) {
			short value1 = packet.readShort();
			byte level2;
			if ((level2 = packet.readByte()) > 0) {
				buffer.append(ColorText.colorize("Cấp trưởng thành trân thú+", 16776960) + level2 + "\n");
			}
			short bonus1 = 0;
			short bonus2 = 0;
			short bonus3 = 0;
			short bonus4 = 0;
			short bonus5 = 0;
			if (level2 > 0) {
				bonus1 = packet.readShort();
				bonus2 = packet.readShort();
				bonus3 = packet.readShort();
				bonus4 = packet.readShort();
				bonus5 = packet.readShort();
			}
			int value2 = packet.readInt();
			int value3 = packet.readInt();
			byte flag = packet.readByte();
			byte skillCount = packet.readByte();
			Vector skills = new Vector();
			for (int i = 0; i < skillCount; i++) {
				skills.addElement(Skill.readBasic(packet));
			}
			if (player != null) {
				player.setStat(106, level);
				player.setStat(5, value1);
				player.setStat(83, level2);
				player.setStat(6, bonus1);
				player.setStat(7, bonus2);
				player.setStat(8, bonus3);
				player.setStat(9, bonus4);
				player.setStat(10, bonus5);
				player.setStat(5001, value2);
				player.setStat(5002, value3);
				player.petFlag = (short) flag;
				for (int i = 0; i < skills.size(); i++) {
					Skill skill;
					if ((skill = (Skill) skills.elementAt(i)) != null) {
						player.learnSkill(skill);
					}
				}
				player.refreshStats();
			}
		}
	}

	/**
	 * Battle or reward report, read in a fixed order: an int, the exp report, a bag-full flag, an
	 * optional pet block, an effect list, an optional guild or board block, and the item block.
	 * The text is built into GameCanvas.pendingMessage. Without a player nothing is read.
	 */
	private static final void handleLevelInfo(Packet packet) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		int dong;
		if ((dong = packet.readInt()) > 0) {
			player.setStat(13, dong);
			buffer.append(ColorText.colorize("Đồng ", 16776960) + dong + "    ");
		}
		appendExpReport(packet, player, buffer);
		boolean hasStatus = packet.readBoolean();
		boolean hasAbilities;
		if (hasAbilities = packet.readBoolean()) {
			appendExpInfo(packet, (Player4) ActionDispatcher2.player.getPet(), buffer);
		}
		byte effectCount;
		// total is a byte sum of the amounts. Example: amounts 100 and 50 add up to 150, which
		// wraps to -106, so stat 18 is not set.
		if ((effectCount = packet.readByte()) > 0) {
			byte total = 0;
			int[] ids = new int[effectCount];
			int[] amounts = new int[effectCount];
			for (int i = 0; i < effectCount; i++) {
				ids[i] = packet.readShort();
				amounts[i] = packet.readByte();
				total += amounts[i];
			}
			StringBuffer effectBuffer = new StringBuffer();
			player.applyEffects(ids, amounts, effectBuffer);
			if (effectBuffer.toString().trim().length() > 0) {
				buffer.append(effectBuffer.toString());
			}
			if (total > 0) {
				player.setStat(18, total);
			}
		}
		boolean hasGuild;
		// Board type 1 goes to the Guild reader and 0 to the Battle reader; any other type reads
		// nothing more before readPlayerStatus.
		if (hasGuild = packet.readBoolean()) {
			Battle battle = GameCanvas.getScreen();
			byte guildType;
			if ((guildType = packet.readByte()) == 1) {
				Guild.applyGuildInfo(packet, (Guild) battle);
			} else if (guildType == 0) {
				Battle.applyMoveReport(packet, battle);
			}
			readPlayerStatus(packet);
		}
		// Kind 0 lets the player add per-item info; the item text then lands in the buffer through
		// getText.
		buildStatusText(packet, 0);
		buffer.append(packet.getText());
		boolean hasNotice = hasStatus;
		StringBuffer buffer2 = buffer;
		Player4 player2 = player;
		if (player != null) {
			// A full bag, as reported by the earlier flag, wins over the nearly-full check of
			// fewer than 6 free slots.
			if (hasNotice) {
				buffer2.append(ColorText.colorize("Túi đầy", 16711680) + "\n");
			} else if (player2.inventory.getFreeSlots() < 6) {
				buffer2.append(ColorText.colorize("Túi sắp đầy", 16711680) + "\n");
			}
			int maxHp;
			if ((maxHp = player2.getStat(2)) <= 0 || player2.getStat(29) / maxHp > 4) {
				buffer2.append(ColorText.colorize("HP thấp hơn 25%", 16711680) + "\n");
			}
		}
		GameCanvas.pendingMessage = buffer.toString();
	}

	/**
	 * Status block: a negative kind ends it. Otherwise a text, an optional slot count change, an
	 * optional buff, health and mana, three currency slots and an optional item block are read in
	 * that order. The collected text goes to the current screen.
	 */
	public static final void readPlayerStatus(Packet packet) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return;
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return;
		}
		byte kind;
		if ((kind = packet.readByte()) >= 0) {
			StringBuffer buffer = new StringBuffer();
			String text;
			if (!MathUtil.isEmpty(text = packet.readString())) {
				buffer.append(text + "\n");
			}
			short slot;
			// A negative slot means no change follows. Otherwise an int is skipped and the slot's
			// count is set from a byte.
			if ((slot = packet.readShort()) >= 0) {
				packet.readInt();
				int unused = 0;
				inventory.setItemCount((short) slot, (int) packet.readByte());
			}
			short buffId;
			// A buff id of 0 or less means none. Otherwise GameData.applyPercentEffect decides
			// whether the buff was applied as an effect or is added as a buff; the wording of the
			// line differs accordingly.
			if ((buffId = packet.readShort()) > 0) {
				short buffLevel = packet.readShort();
				boolean applied;
				if (applied = GameData.applyPercentEffect(player, buffId, buffLevel)) {
					buffer.append(GameData.describePower(buffId, buffLevel) + "\n");
				} else {
					player.addBuff(buffId, buffLevel);
					buffer.append(ScreenUtil.fillPlaceholder("Nhận được BUFF %U\n",
							GameData.describePower(buffId, buffLevel)));
				}
			}
			player.refreshBuffs();
			int value1 = packet.readInt();
			int value2 = packet.readInt();
			player.health = value1;
			player.mana = value2;
			player.setSlot(11, packet.readInt(), null);
			player.setSlot(12, packet.readInt(), null);
			player.setSlot(13, packet.readInt(), null);
			boolean hasText;
			if ((hasText = packet.readBoolean())) {
				buildStatusText(packet, 0);
				buffer.append(packet.getText());
			}
			if (!MathUtil.isEmpty(buffer.toString()) && GameCanvas.getScreen() != null) {
				GameCanvas.getScreen().setMessage(buffer.toString());
			}
		}
	}

	/**
	 * Builds a battle scene. After a skipped int come three scene bytes and three times, then
	 * unitCount units, each placed in a 34-entry array at its own slot byte. A slot outside 0 to
	 * 33 throws, and processPackets catches it.
	 */
	public static final void loadScene(Packet packet) {
		packet.readInt();
		byte sceneA = packet.readByte();
		byte sceneB = packet.readByte();
		byte sceneC = packet.readByte();
		int time1 = packet.readInt();
		int time2 = packet.readInt();
		int time3 = packet.readInt();

		Player4[] slots = new Player4[34];
		byte unitCount = packet.readByte();
		for (int i = 0; i < unitCount; i++) {
			Packet unitPacket = packet;
			int unitId = packet.readInt();
			byte unitKind = unitPacket.readByte();
			String unitName = unitPacket.readString();
			byte unitLevel = unitPacket.readByte();
			int hp = unitPacket.readInt();
			int maxHp = unitPacket.readInt();
			int atk = unitPacket.readInt();
			int def = unitPacket.readInt();
			int spd = unitPacket.readInt();
			int extra1 = 0;
			int extra2 = 0;
			int extra3 = 0;
			int extra4;
			int rowA;
			int rowB;
			// Kinds 1, 2 and 4 carry one extra int. Every other kind carries three, and kind 5
			// adds a parent key and a nested flag.
			switch (unitKind) {
				case 1:
				case 2:
				case 4:
					extra4 = unitPacket.readInt();
					break;
				default:
					extra4 = unitPacket.readInt();
					extra2 = unitPacket.readInt();
					extra3 = unitPacket.readInt();
					break;
			}
			short parentKey = -1;
			boolean nested = false;
			if (unitKind == 5) {
				parentKey = unitPacket.readShort();
				nested = unitPacket.readBoolean();
			}
			rowA = unitPacket.readInt();
			rowB = unitPacket.readInt();
			Player4 target;
			Player4 result;
			// Units with the player's own id update existing objects instead of making new ones:
			// kind 4 the pet, kind 5 a copy of a child buff, any other kind the player. A missing
			// pet or child gives no unit for that slot.
			if ((target = ActionDispatcher2.player) != null && target.getObjectId() == unitId) {
				if (unitKind == 4) {
					Player4 child;
					if ((child = (Player4) target.getPet()) == null) {
						result = null;
					} else {
						child.slot = unitLevel;
						child.hp = spd;
						child.health = hp;
						child.mana = atk;
						result = child;
					}
				} else if (unitKind == 5) {
					Buff buff;
					if ((buff = (Buff) target.findChildByKey(parentKey)) == null) {
						result = null;
					} else if (!nested && (buff = (Buff) buff.getPet()) == null) {
						result = null;
					} else {
						Buff copy = (Buff) buff.createCopy();
						Player4 child = copy;
						copy.setParent(buff);
						child.slot = unitLevel;
						child.hp = spd;
						child.health = hp;
						child.mana = atk;
						result = child;
					}
				} else {
					target.slot = unitLevel;
					target.hp = spd;
					target.health = hp;
					target.mana = atk;
					result = target;
				}
			} else {
				// A foreign unit becomes a new Item2 carrying every field of the entry.
				Item2 created;
				(created = new Item2()).setType(unitKind);
				created.setObjectId(unitId);
				created.setName(unitName);
				created.slot = unitLevel;
				created.health = hp;
				created.maxHealth = maxHp;
				created.mana = atk;
				created.maxMana = def;
				created.hp = spd;
				created.setHp(extra4);
				created.setMp(extra2);
				created.setSp(extra3);
				created.rank = rowA;
				created.power = rowB;
				result = created;
			}
			Player4 resultB = result;
			if (result != null) {
				slots[resultB.slot] = resultB;
			}
		}
		BattleState battle;
		(battle = BattleState.create(0L, slots, null)).setMode(sceneA);
		battle.setPhase(sceneB);
		battle.turn = sceneC;
		// deadline is now plus the first time value in milliseconds, counted from when the packet
		// is handled.
		battle.deadline = System.currentTimeMillis() + time1;
		battle.roundCount = time2;
		battle.roundLimit = time3;
		battle.setStarted(false);
		GameCanvas.battleData = battle;
		ActionDispatcher2.addEffect(30);
	}

	/**
	 * Round update for the current battle. Without a battle state and view it returns after the
	 * kind byte. A negative kind shows an error. Kind 0 with a sub-kind other than 4 only updates
	 * the round count. Anything else is a full update.
	 */
	private static final void updateScene(Packet packet) {
		byte sceneKind = packet.readByte();
		BattleState battleState;
		if ((battleState = GameCanvas.battleData) == null) {
			return;
		}
		BattleView view;
		if ((view = GameCanvas.battle) == null) {
			return;
		}
		view.setFlag(64, false);
		if (sceneKind < 0) {
			Screen.createWindow(TextTables.getText(14), packet.readString(), true);
		} else {
			byte subKind;
			// For a positive kind the && skips reading subKind, so the full update starts right
			// after the kind byte.
			if (sceneKind == 0 && (subKind = packet.readByte()) != 4) {
				battleState.roundCount = packet.readInt();
			} else {
				byte phase = packet.readByte();
				byte turn = packet.readByte();
				int delay = packet.readInt();
				int roundCount = packet.readInt();
				battleState.setPhase(phase);
				battleState.turn = turn;
				battleState.deadline = System.currentTimeMillis() + delay;
				battleState.roundCount = roundCount;
				battleState.setStarted(false);
				byte unitCount = packet.readByte();
				// Each unit entry is a slot byte and five ints. An empty slot still consumes them,
				// keeping the stream aligned.
				for (int i = 0; i < unitCount; i++) {
					byte unitSlot = packet.readByte();
					int v1 = packet.readInt();
					int v2 = packet.readInt();
					int v3 = packet.readInt();
					int v4 = packet.readInt();
					int v5 = packet.readInt();
					Player4 unit;
					if ((unit = battleState.getUnit(unitSlot)) != null) {
						unit.health = v1;
						unit.mana = v2;
						unit.hp = v3;
						unit.setLevel(v4);
						unit.power = v5;
					}
				}
				byte actionCount = packet.readByte();
				for (int i = 0; i < actionCount; i++) {
					battleState.addAction(Action.fromBytes(packet.readBytes()));
				}
				view.prepareBatches();
				// Phase 0 ends after the actions are queued. Any other phase also reads the
				// end-of-round block and refreshes the UI.
				if (phase != 0) {
					view.syncUnitPositions();
					boolean hasBlock;
					if (hasBlock = packet.readBoolean()) {
						byte blockType;
						// Block type 4 sets the player's bonus pair. Any other type is a full
						// reward report followed by extra bonuses.
						if ((blockType = packet.readByte()) == 4) {
							int b1 = packet.readInt();
							int b2 = packet.readInt();
							Player4 player;
							if ((player = ActionDispatcher2.player) != null) {
								player.bonusX = b1;
								player.bonusY = b2;
							}
						} else {
							handleLevelInfo(packet);
							readExtraBonuses(packet);
						}
					}
					boolean hasTarget;
					Player4 playerA;
					if (!(hasTarget = packet.readBoolean()) && (playerA = ActionDispatcher2.player) != null) {
						playerA.targetIndex = -1;
					}
					boolean hasTargetState;
					Player4 playerB;
					if (!(hasTargetState = packet.readBoolean()) && (playerB = ActionDispatcher2.player) != null) {
						playerB.targetState = 0;
					}
					readMailEntries(packet);
					ActionDispatcher2.refreshUi(false, true);
					Screen.showDialog();
					Screen.showNotice();
				}
			}
		}
	}

    /**
     * Reads the player data block: scene id, position, then a flags int whose set bits each
     * announce a block. Blocks are read from the lowest bit upwards, so the packet must hold them
     * in that order. A set bit without a case here reads nothing. Without a player nothing is
     * read.
     */
    public static void processPacket(Packet p) {
        Player4 obj;
        if ((obj = ActionDispatcher2.player) == null) {
            return;
        }
        int sceneId;
        int mapId = sceneId = p.readInt();
        // Ids in GameData's 30000 range are followed by a short map id, and that short becomes
        // levelLimit instead of the scene id.
        if (GameData.isIdRange30000(sceneId)) {
            mapId = p.readShort();
        }
        ActionDispatcher2.levelLimit = (short) mapId;
        obj.setCellPosition(p.readByte(), p.readByte());
        int flags;
        // reason is 1 when bit 2, the readRoom block, is present. It later picks effect 16 rather
        // than 15 after a map load.
        int reason = ((flags = p.readInt()) & 2) != 0 ? 1 : 0;
        // every set bit of the flags announces one block of data that follows
        for (int cnt = 0; cnt < 32; cnt++) {
            int mask;
            // Example: flags 18 (bits 2 and 16) reads the readRoom block first and then the item
            // list.
            if ((mask = flags & 1 << cnt) != 0) {
                switch (mask) {
                    case 2:
                        readRoom(p, obj);
                        break;

                    case 4:
                        obj.questFlags = p.readBytes();
                        break;

                    case 8:
                        if (obj != null) {
                            // The mission table is recreated with 10 entries before count missions
                            // are added, so missions from earlier blocks are dropped.
                            obj.missions = new Mission[10];
                            byte count = p.readByte();
                            for (int i = 0; i < count; i++) {
                                obj.addQuest(Mission.parse(p.readBytes()));
                            }
                        }
                        break;

                    case 16: {
                        Vector list = readItemList(p);
                        Inventory inv;
                        // The inventory is created on first use or cleared and refilled, so it
                        // always mirrors the list in the packet.
                        if ((inv = obj.inventory) == null) {
                            obj.inventory = inv = new Inventory(obj);
                        }
                        else {
                            inv.clear();
                        }
                        inv.setItems(list);
                        ActionDispatcher2.updateBuffLevel();
                        break;
                    }

                    case 32:
                        obj.skills = readPlayerList(p, true);
                        break;

                    case 64: {
                        // A different scene id resets the scene before the units are read.
                        if (ActionDispatcher2.getSceneId() != sceneId) {
                            ActionDispatcher2.resetScene();
                        }
                        short cnt2;
                        MapObject avt[] = new MapObject[cnt2 = p.readShort()];
                        for (short cnt3 = 0; cnt3 < cnt2; cnt3++) {
                            avt[cnt3] = readUnit(p, new MapObject((byte) 3));
                        }
                        Hashtable units = new Hashtable();
                        for (int i = 0; i < avt.length; i++) {
                            MapObject unit;
                            if ((unit = avt[i]) != null) {
                                MapObject old;
                                // A unit already known keeps its loaded sprite. The pet's sprite
                                // is kept only when the old and new pets share a template id.
                                if ((old = ActionDispatcher2.getSession(unit.getObjectId())) != null) {
                                    // reuse what the known unit has already loaded
                                    unit.setSprite(old.getSprite());
                                    Sprite petSprite;
                                    if (old.getPet() != null && unit.getPet() != null
                                            && (petSprite = old.getPet().getSprite()) != null
                                            && old.getPet().getTemplateId() == unit.getPet().getTemplateId()) {
                                        unit.getPet().setSprite(petSprite);
                                        unit.getPet().refreshSpriteState();
                                    }
                                }
                                units.put(new Integer(unit.getObjectId()), unit);
                            }
                        }
                        // The cache is replaced as a whole, so units missing from this list are
                        // gone from it.
                        ActionDispatcher2.cache = units;
                        for (int i = 0; i < avt.length; i++) {
                            MapObject unit;
                            if ((unit = avt[i]) != null) {
                                if (unit.getPet() != null && unit.getPet().getSprite() == null) {
                                    UnitManager.requestData(64, unit);
                                }
                                if (unit.getSprite() == null) {
                                    UnitManager.requestData(32, unit);
                                }
                            }
                        }
                        obj.onUnitsLoaded();
                        readLinks(p);
                        int mountId;
                        // When the player rides a known vehicle, the vehicle with the player's own
                        // id only refreshes its sprite, and any other vehicle gets data requested.
                        // These breaks leave the switch for the next flag bit.
                        if ((mountId = obj.getMountId()) > 0) {
                            MapObject o;
                            if ((o = ActionDispatcher2.getSession(mountId)) != null && o.isVehicle()) {
                                if (o.getObjectId() == ActionDispatcher2.getPlayerId()) {
                                    o.refreshSpriteState();
                                    break;
                                }
                                UnitManager.requestData(32, o);
                            }
                            break;
                        }
                        if (obj.isVehicle()) {
                            obj.refreshSpriteState();
                        }
                        break;
                    }

                    case 256:
                    // Bits 256 and 512 share this reader. When both are set, two map blocks are
                    // read, each merging tiles from the map before it.
                    case 512: {
                        TileMap map = loadBlock(p.readBytes(), p.readString(), p.readString(), sceneId);
                        Projectile.setMode(p.readByte());
                        if (map != null) {
                            map.mergeTilesFrom(ActionDispatcher2.currentDialog);
                        }

                        ActionDispatcher2.currentDialog = map;
                        if (reason == 1) {
                            ActionDispatcher2.addEffect(16);
                        }
                        else {
                            ActionDispatcher2.addEffect(15);
                        }
                        break;
                    }

                    case 1024: {
                        byte data[] = p.readBytes();
                        try {
                            // An empty block skips decompression. A failed decompression passes
                            // null to Quest2.parse.
                            if (data.length > 0) {
                                data = Zip.decompress(data);
                            }
                        }
                        catch (Exception ex) {
                            data = null;
                        }
                        Quest2 objects[];
                        ActionDispatcher2.setObjects(objects = Quest2.parse(data));
                        ActionDispatcher2.deselectNearby();
                        ResourceCache.requestMissing(false, true);
                        break;
                    }

                    case 2048:
                        readEntries(p);
                        break;

                    case 4096:
                        // The relation block follows only when at least one object was read;
                        // readObjects returns false for a count of 0 or less.
                        if (readObjects(p)) {
                            readRelations(p);
                        }
                        break;

                    case 8192:
                        readResources(p);
                        break;

                    case 16384: {
                        String name = p.readString();
                        TileMap map;
                        if ((map = ActionDispatcher2.currentDialog) != null && name != null) {
                            map.name = name;
                        }

                        // Both the 16384 and the 32768 blocks send y before x.
                        ActionDispatcher2.spawnY = p.readInt();
                        ActionDispatcher2.spawnX = p.readInt();
                        break;
                    }

                    case 32768: {
                        ActionDispatcher2.entranceId = p.readInt();
                        String name = p.readString();
                        ActionDispatcher2.spawnY = p.readInt();
                        ActionDispatcher2.spawnX = p.readInt();
                        ActionDispatcher2.spawnDirection = p.readByte();
                        ActionDispatcher2.spawnState = p.readByte();
                        TileMap map;
                        if ((map = ActionDispatcher2.currentDialog) != null && name != null) {
                            map.name = name;
                        }
                        break;
                    }

                    case 65536:
                        GameCanvas.unusedText = p.readString();
                        GameCanvas.setPendingMessage("Th\u00f4ng b\u00e1o game", GameCanvas.unusedText);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Turns a map block into a TileMap and sets the welcome text. A decompression failure is
     * ignored and the raw bytes are parsed. A parse failure gives null. Empty or null data gives a
     * blank map carrying the index and name.
     */
    private static final TileMap loadBlock(byte data[], String name, String welcomeText, int mapIndex) {
        TileMap map;
        TextTables.setWelcomeText(welcomeText);
        if (data != null && data.length > 0) {
            try {
                data = Zip.decompress(data);
            }
            catch (Exception e) {
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                if ((map = TileMap.load(dis)) != null) {
                    map.setMapIndex(mapIndex);
                    map.name = name;
                }
            }
            catch (Exception e) {
                map = null;
            }
            finally {
                MathUtil.closeQuietly(bais);
                MathUtil.closeQuietly(dis);
            }
        } else {
            map = new TileMap();
            map.setMapIndex(mapIndex);
            map.name = name;
        }
        return map;
    }

    /**
     * Stores each non-empty payload under its unsigned key in ResourceLoader.blobCache, and counts
     * the bytes received in this one call.
     */
    private static final void readResources(Packet packet) {
        int count = packet.readByte() & 0xFF;
        int bytesRead = 0;
        for (int i = 0; i < count; ++i) {
            int key = packet.readShort() & 0xFFFF;
            byte[] payload = null;
            if ((payload = packet.readBytes()).length > 0) {
                bytesRead += payload.length;
                ResourceLoader.blobCache.put(new Integer(key), payload);
            }
        }
        // Example: three payloads of 10 000 bytes total 30 000, which reaches 28 000, so the
        // suggestion is shown once and active turns false.
        if (active && bytesRead >= 28000) {
            active = false;

            GameCanvas.setPendingMessage((String)null, "Nh\u1ea3y h\u00ecnh t\u1ea3i t\u00e0i nguy\u00ean qu\u00e1 l\u1edbn, ki\u1ebfn ngh\u1ecb v\u00e0o /cffff00'H\u1ec7 th\u1ed1ng'/p->/cffff00'C\u00e0i \u0111\u1eb7t'/p->/cffff00'C\u00e1i \u0111\u1eb7t giao di\u1ec7n'/pthi\u1ebft l\u1eadp/cffff00<B\u1ea3n \u0111\u1ed3>/p th\u00e0nh /cffff00\u0110\u01a1n gi\u1ea3n/\u0110\u00f3ng/p \u0111\u1ec3 ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng!");
        }
    }

    /**
     * Registers count object definitions. A count of 0 or less reads nothing more and returns
     * false.
     */
    public static boolean readObjects(Packet p) {
        byte count;
        if ((count = p.readByte()) <= 0) {
            return false;
        }
        for (int i1 = 0; i1 < count; ++i1) {
            Item2 item;
            Item2.read(item = new Item2(), p);
            ActionDispatcher2.registerNpcDef(item);
        }
        return true;
    }

    /**
     * A skill list comes first, then rule sets that refer to it. Each rule set goes to the
     * definition whose id equals its weight; rule sets without a definition are read and dropped.
     */
    public static void readRelations(Packet packet) {
        Item2 item;
        byte skillCount = packet.readByte();
        Vector<Skill> skills = new Vector<Skill>();
        int i1 = 0;
        while (i1 < skillCount) {
            skills.addElement(Skill.readBasic(packet));
            ++i1;
        }
        byte objCount = packet.readByte();
        i1 = 0;
        while (i1 < objCount) {
            RuleSet def = RuleSet.read(packet, skills);
            if ((item = ActionDispatcher2.getNpcDef(def.weight)) != null) {
                item.setRuleSet(def);
            }
            ++i1;
        }
    }

    public static void readEntries(Packet packet) {
        byte count = packet.readByte();
        for (int i1 = 0; i1 < count; ++i1) {
            ActionDispatcher2.registerItemDef(Trade.read(packet));
        }
    }

    /**
     * Rebuilds the player from the room block: reset, info, pet, timed buffs, each carrying a
     * parent buff, and a flag that sets bit 8192. A null player gets a throwaway object so the
     * block is still consumed.
     */
    public static void readRoom(Packet packet, Player4 player) {
        Buff b;
        Packet sourcePacket;
        if (player == null) {
            player = new Player4();
        }
        player.reset();
        Player4.readInfo(packet, player);
        player.setParent(Pet.read(packet, player));
        byte buffCount = packet.readByte();
        for (byte i = 0; i < buffCount; ++i) {
            sourcePacket = packet;
            (b = new Buff()).buffId = sourcePacket.readShort();
            b.expireTime = System.currentTimeMillis() + sourcePacket.readInt();
            Buff.readTimed(b, sourcePacket);
            b.setParent(Buff.readTimed(new Buff(), sourcePacket));
            player.addBuff(b);
        }
        boolean flag = false;
        if (flag = packet.readBoolean()) {
            player.setFlag(true, 8192);
        }
        player.refreshState();
        Screen.showNotice();
        ActionDispatcher2.updateBuffLevel();
    }

    /**
     * Reads one unit into object: base data, pet, buffs each with a parent buff, then the title
     * string.
     */
    public static MapObject readUnit(Packet packet, MapObject object) {
        Buff b;
        Packet sourcePacket;
        MapObject.load(packet, object);
        object.setParent(Pet.read(packet, object));
        byte buffCount = packet.readByte();
        for (byte i = 0; i < buffCount; ++i) {
            sourcePacket = packet;
            (b = new Buff()).buffId = sourcePacket.readShort();
            Buff.read(sourcePacket, b);
            b.setParent(Buff.read(sourcePacket, new Buff()));
            object.addChild(b);
        }
        object.setTitle(packet.readString());
        return object;
    }

    /**
     * Each link is a root id followed by target ids. Targets are always read, even for an unknown
     * root, so the stream stays aligned. The dialog refreshes once at the end if the player was a
     * root or a target.
     */
    private static final void readLinks(Packet packet) {
        short linkCount = packet.readShort();
        MapObject obj1;
        boolean flag = false;
        int playerId = ActionDispatcher2.getPlayerId();
        for (short i = 0; i < linkCount; ++i) {
            int rootId = packet.readInt();
            obj1 = ActionDispatcher2.getSession(rootId);
            byte targetCount = packet.readByte();
            for (byte j = 0; j < targetCount; ++j) {
                int targetId = packet.readInt();
                MapObject obj3 = ActionDispatcher2.getSession(targetId);
                if (obj1 == null) continue;
                obj1.tryAddContent(obj3);
                if (rootId != playerId && targetId != playerId) continue;
                flag = true;
            }
        }
        if (flag) {
            Screen.showDialog();
        }
    }

    public static Vector readItemList(Packet packet) {
        short count = packet.readShort();
        Vector<Object> items = new Vector<Object>();
        for (short i1 = 0; i1 < count; ++i1) {
            items.addElement(Item3.parsePacket(packet));
        }
        return items;
    }

    /**
     * Skill list. When upgradable is set, each skill carries one extra byte for its level bonus.
     */
    public static Vector readPlayerList(Packet packet, boolean upgradable) {
        short count = packet.readShort();
        Vector<Object> playerList = new Vector<Object>();
        for (short i1 = 0; i1 < count; ++i1) {
            Skill player = Skill.readBasic(packet);
            if (upgradable) {
                player.levelBonus = packet.readByte();
            }
            playerList.addElement(player);
        }
        return playerList;
    }

    /**
     * Reads one character summary; the optional fields depend on status bits. Bit 4 adds a timer,
     * and bit 512 adds a boolean whose false value brings a second timer and a description. Bits
     * 1024 and 524288 set the look and the grade.
     */
    private static Player2 readSettings(Packet packet) {
        Player2 player = new Player2();
        player.setObjectId(packet.readInt());
        player.setName(packet.readString());
        player.setFlagsFrom(packet.readByte());
        player.setSide(packet.readByte());
        player.setRange(packet.readByte());
        player.setTier(packet.readByte());
        player.setMap(packet.readString());
        player.setExperience(packet.readInt());
        player.setGold(packet.readInt());
        player.setPoints(packet.readInt());
        player.setStatusFlags(packet.readInt());
        if (player.hasStatus(4)) {
            // The timer is in minutes. The largest short, 32 767, gives 1 966 020 000 ms, which
            // still fits an int before the cast to long.
            player.setExpireTime(System.currentTimeMillis() + (long)(packet.readShort() * 60000));
        }
        boolean hasHiddenTitle = false;
        if (player.hasStatus(512) && !(hasHiddenTitle = packet.readBoolean())) {
            player.setFlag(true, 512);
            player.setExpireTime(System.currentTimeMillis() + (long)(packet.readShort() * 60000));
            player.setDescription(packet.readString());
        }
        if (player.hasStatus(1024)) {
            player.setLook((byte)1);
        }
        if (player.hasStatus(524288)) {
            player.setGrade((byte)1);
        }
        return player;
    }

    /**
     * The 16001 ping carries the current scene id as a short. poll and keepAlive send it directly
     * with sendRequest.
     */
    private static Packet newPing() {
        Packet packet = new Packet(16001);
        packet.write((short)ActionDispatcher2.getSceneId());
        return packet;
    }

    /**
     * Packet 5000 carries the same fixed identity values that buildRequest puts in the URL when no
     * player id exists, plus the region.
     */
    public static Packet newLoginRequest(byte regionId) {
        Packet packet = new Packet(5000);
        packet.write((short)1000);
        packet.write((int)310200);
        packet.write(ActionDispatcher2.count2);
        packet.write((byte)5);
        packet.writeString(ActionDispatcher2.lineTwo);
        packet.write(regionId);
        packet.write((byte)1);
        return packet;
    }

    public static Packet newAuthRequest(String username, String password) {
        String serverAddress = "203.0.113.10";
        String platform = "Java";
        Packet packet = new Packet(5002);
        packet.writeString(username);
        packet.writeString(password);
        packet.writeString(serverAddress);
        packet.writeString(platform);
        packet.writeString(ActionDispatcher2.lineTwo);
        return packet;
    }

    public static Packet newDisconnect() {
        Packet packet = new Packet(5007);
        return packet;
    }

    /**
     * Sends back the timestamp and id learned from reply 5002, so it has to follow a successful
     * 5002.
     */
    public static Packet newEnterRequest() {
        Packet packet = new Packet(1);
        packet.write(ActionDispatcher2.timestamp);
        packet.write(ActionDispatcher2.count3);
        packet.write((byte)5);
        packet.write(310200);
        packet.write((byte)1);
        return packet;
    }

    public static Packet newRequestStart() {
        Packet packet = new Packet(10001);
        return packet;
    }

    /**
     * Null player gives null, which send ignores.
     */
    public static Packet newUpdateInfo(Player2 player) {
        if (player == null) {
            return null;
        }
        byte subBuff = player.getTier();
        byte sex = player.getSide();
        byte style = player.getLook();
        int skinColor = player.getTemplateId();
        int hairColor = player.getVariant();
        int clothColor = player.getAttributes();
        String name = player.getName();
        Packet packet = new Packet(10002);
        packet.write(subBuff);
        packet.write(sex);
        packet.write(style);
        packet.write(skinColor);
        packet.write(hairColor);
        packet.write(clothColor);
        packet.writeString(name);
        return packet;
    }

    public static Packet newRequestItem(int id) {
        Packet packet = new Packet(10003);
        packet.write(id);
        return packet;
    }

    public static Packet newDropItem(int id) {
        Packet packet = new Packet(10004);
        packet.write(id);
        return packet;
    }

    public static Packet newChatRequest(String message) {
        Packet packet = new Packet(16006);
        packet.writeString(message);
        return packet;
    }

    /**
     * The platform string is the screen size, a '*', and the microedition.platform property; a
     * missing property yields the text null.
     */
    public static Packet newRechargeRequest(int amount, String code) {
        String subUrl = "NormalRecharge";
        int deviceCode = SaveData.buildFlags();
        String platformId = System.getProperty("microedition.platform");
        platformId = "" + GameCanvas.screenSize + "*" + platformId;
        Packet packet = new Packet(2);
        packet.write(amount);
        packet.write(65598);
        packet.write(deviceCode);
        packet.writeString("");
        packet.write((byte)1);
        packet.writeString(code);
        packet.writeString(platformId);
        packet.writeString(subUrl);
        return packet;
    }

    public static Packet newSimpleRequest(byte opcode) {
        Packet packet = new Packet(3);
        packet.write(opcode);
        return packet;
    }

    public static Packet newGuestLogin(String username, String password) {
        String serverAddress = "203.0.113.10";
        String platform = "Java";
        Packet packet = new Packet(5001);
        packet.writeString(username);
        packet.writeString(password);
        packet.writeString(serverAddress);
        packet.writeString(platform);
        packet.writeString(ActionDispatcher2.lineTwo);
        return packet;
    }

    /**
     * 126 asks for the blocks at bits 2 to 64: readRoom, questFlags, missions, inventory, skills
     * and the unit list. 1150 adds 1024, the compressed object block, which is only requested
     * while no objects are loaded.
     */
    public static Packet newMapRequest2() {
        int flags = ActionDispatcher2.getObjects() == null ? 1150 : 126;
        return newDataRequest(flags, true);
    }

    /**
     * After scene, refresh flag and flags comes a list of shorts, its length as a byte. The list
     * is filled only when the flags include 0x2000 (8192), the block processPacket reads with
     * readResources, and ResourceLoader has offsets to send. A closing zero byte follows.
     */
    public static Packet newDataRequest(int flags, boolean refresh) {
        Packet packet = new Packet(10503);
        packet.write((short)ActionDispatcher2.getSceneId());
        packet.write(refresh);
        packet.write(flags);
        short[] hashes = null;
        if ((flags & 0x2000) != 0) {
            hashes = ResourceLoader.getCurrentOffsets();
        }
        if (hashes == null) {
            packet.write((byte)0);
        } else {
            packet.write((byte)hashes.length);
            for (int i1 = 0; i1 < hashes.length; ++i1) {
                packet.write(hashes[i1]);
            }
        }
        packet.write((byte)0);
        return packet;
    }

    public static Packet newSetStatus(int status) {
        Packet packet = new Packet(10517);
        packet.write((short)status);
        return packet;
    }

    public static Packet newMoveRequest(int targetX, byte targetY, byte direction, int flags) {
        Packet packet = new Packet(10506);
        packet.write((short)targetX);
        packet.write(targetY);
        packet.write(direction);
        packet.write(64);
        return packet;
    }

    public static Packet newSkillRequest(int skillId, int targetId) {
        Packet packet = new Packet(10510);
        packet.write(skillId);
        packet.write(64);
        return packet;
    }

    public static Packet newUseRequest(int actorId) {
        Packet packet = new Packet(10511);
        packet.write(actorId);
        return packet;
    }

    private static final void handleReply10511(Packet p) {
        byte batch;
        // A negative batch byte means a plain error text follows; otherwise the rest of the
        // packet goes on under its own type.
        if ((batch = p.readByte()) < 0) {
            String text;
            MessageBoard.addDialog(ColorText.colorize(text = p.readString(), 16711680));
            return;
        }
        setCurrent(p.getCode(), p);
    }

    public static Packet newNameRequest(int playerId, String newName) {
        Packet packet = new Packet(10513);
        packet.write(playerId);
        packet.writeString(newName);
        return packet;
    }

    public static Packet newTitleRequest(int npcId, String title) {
        Packet packet = new Packet(10514);
        packet.write(npcId);
        packet.writeString(title);
        return packet;
    }

    public static Packet newLevelRequest(int level) {
        Packet packet = new Packet(10512);
        packet.write(level);
        return packet;
    }

    private static final void handleReply10512(Packet p) {
        byte batch;
        if ((batch = p.readByte()) < 0) {
            Screen.createInfoWindow(p.readString());
            return;
        }
        setCurrent(p.getCode(), p);
    }

    private static final void handleReply10515(Packet p) {
        int targetId = p.readInt();
        if (ActionDispatcher2.getSceneId() == targetId) {
            bonusLevel = stateActive;
        }
    }

    private static final void handleReply10516(Packet p) {
        int targetId = p.readInt();
        byte cellIndex = p.readByte();
        byte value = p.readByte();
        if (ActionDispatcher2.getSceneId() == targetId) {
            MapObject destination;
            if ((destination = ActionDispatcher2.player) != null) {
                destination.setCellPosition(cellIndex, value);
            }
            return;
        }
        bonusLevel = stateActive;
    }

    /**
     * Each non-null entry writes its first short and its second widened to an int; null entries
     * are skipped.
     */
    public static Packet newShortcutsRequest(Vector items) {
        if (items == null) {
            return null;
        }
        Packet packet = new Packet(11003);
        packet.write((byte)items.size());
        for (int i1 = 0; i1 < items.size(); ++i1) {
            short[] entry = (short[])items.elementAt(i1);
            if (entry == null) continue;
            packet.write(entry[0]);
            packet.write((int)entry[1]);
        }
        return packet;
    }

    /**
     * The extra field depends on amount: 1 adds param as a byte, 4 the item's grade, and 6 or a
     * stackable item param as a short.
     */
    public static Packet newItemUse(byte targetId, byte amount, Item3 item, short param) {
        if (item == null) {
            return null;
        }
        Packet packet = new Packet(12001);
        packet.write(targetId);
        packet.write(amount);
        packet.write(item.useType);
        if (amount == 1) {
            packet.write((byte)param);
        } else if (amount == 4) {
            packet.write(item.grade);
        } else if (amount == 6) {
            packet.write(param);
        } else if (item.isStackable()) {
            packet.write(param);
        }
        return packet;
    }

    public static Packet newAppraiseRequest(byte slotIndex, short idx, int listId, boolean partial) {
        Packet packet = new Packet(12015);
        packet.write(slotIndex);
        packet.write(idx);
        packet.write(listId);
        packet.write(true);
        return packet;
    }

    private static final void handleInventoryResult(Packet p) {
        byte batch;
        if ((batch = p.readByte()) < 0) {
            Screen.createInfoWindow(p.readString());
            return;
        }
        setCurrent(p.getCode(), p);
    }

    public static Packet newBattleRequest() {
        Packet packet = new Packet(12501);
        return packet;
    }

    public static Packet newTradeAccept(int accept) {
        Packet packet = new Packet(12503);
        packet.write((short)accept);
        return packet;
    }

    public static Packet newTradeOffer(int amount) {
        Packet packet = new Packet(12508);
        packet.write(amount);
        return packet;
    }

    public static Packet newTradeConfirm() {
        Packet packet = new Packet(12509);
        return packet;
    }

    public static Packet createTurnPacket(byte dataType, byte[] data1, byte[] data2) {
        Packet packet = new Packet(12505);
        packet.write(dataType);
        packet.write(data1);
        if (data2 == null) {
            packet.write(false);
        } else {
            packet.write(true);
            packet.write(data2);
        }
        return packet;
    }

    public static Packet newTradeStep(byte stage) {
        Packet packet = new Packet(12506);
        packet.write(stage);
        return packet;
    }

    public static Packet newQuestRequest(byte questId, int npcId) {
        Packet packet = new Packet(13501);
        packet.write(npcId);
        packet.write(questId);
        return packet;
    }

    public static Packet newTradeClose(int sceneId) {
        Packet packet = new Packet(12507);
        packet.write(sceneId);
        return packet;
    }

    public static Packet newQuestReset() {
        Packet packet = new Packet(13507);
        return packet;
    }

    /**
     * Type 1 adds the value as a byte, types 2 and 4 as an int, and other types add nothing.
     */
    public static Packet newQuestProgress(byte type, int value) {
        Packet packet = new Packet(13506);
        packet.write(type);
        switch (type) {
            case 1: {
                packet.write((byte)value);
                break;
            }
            case 2: {
                packet.write(value);
                break;
            }
            case 4: {
                packet.write(value);
                break;
            }
            default:
                break;
        }
        return packet;
    }

    public static Packet newSlotRequest(int slotIndex, byte skillId) {
        Packet packet = new Packet(10508);
        packet.write(slotIndex);
        packet.write(skillId);
        return packet;
    }

    public static Packet newSellRequest(int id) {
        Packet packet = new Packet(11006);
        packet.write(id);
        return packet;
    }

    public static Packet newSkillInfoRequest(short itemId) {
        Packet packet = new Packet(14001);
        packet.write(itemId);
        return packet;
    }

    public static Packet newBuffRequest(int itemId, byte amount) {
        Packet packet = new Packet(14003);
        packet.write(itemId);
        packet.write(amount);
        return packet;
    }

    public static Packet newDebuffRequest(int itemId, byte amount) {
        Packet packet = new Packet(14006);
        packet.write(itemId);
        packet.write(amount);
        return packet;
    }

    /**
     * State byte 1 when the player is in state 4, else 0.
     */
    public static Packet newEnterRoomRequest(Player4 player, int npcId, boolean primary) {
        Packet packet = new Packet(14004);
        // the secondary variant is sent under its own packet type
        if (!primary) {
            packet.setType((short)14005);
        }
        int state = 0;
        if (player != null && player.getState() == 4) {
            state = 1;
        }
        packet.write((byte)state);
        packet.write(npcId);
        return packet;
    }

    public static Packet newPlayerInfo(short skillId, Skill skill) {
        if (skill == null) {
            return null;
        }
        boolean extended = GameData.isWeaponIdRange(skillId);
        Packet packet = new Packet(14002);
        packet.write(skillId);
        packet.write(skill.skillId);
        packet.write((int) skill.level);
        packet.write(extended);
        // The three requirement values follow only when the skill id has extended data.
        if (extended) {
            packet.write(skill.tier1Cost);
            packet.write(skill.tier2Cost);
            packet.write(skill.tier3Cost);
        }
        return packet;
    }

    /**
     * Sends the keys of two id tables as shorts, each list preceded by its length as a byte. Keys
     * come in Hashtable enumeration order.
     */
    public static Packet newIdRequest(short type) {
        Packet packet = new Packet(14501);
        packet.write(type);
        short[] ids = new short[ActionDispatcher2.primaryIds.size()];
        int i1 = 0;
        Enumeration keys = ActionDispatcher2.primaryIds.keys();
        while (keys.hasMoreElements()) {
            ids[i1] = ((Integer) keys.nextElement()).shortValue();
            i1++;
        }
        packet.write((byte)ids.length);
        for (int i2 = 0; i2 < ids.length; ++i2) {
            packet.write(ids[i2]);
        }
        short[] otherIds = new short[ActionDispatcher2.secondaryIds.size()];
        int i2 = 0;
        Enumeration otherKeys = ActionDispatcher2.secondaryIds.keys();
        while (otherKeys.hasMoreElements()) {
            otherIds[i2] = ((Integer) otherKeys.nextElement()).shortValue();
            i2++;
        }
        packet.write((byte)otherIds.length);
        for (int i3 = 0; i3 < otherIds.length; ++i3) {
            packet.write(otherIds[i3]);
        }
        return packet;
    }

    public static Packet newPairRequest(short first, short second) {
        Packet packet = new Packet(14502);
        packet.write(first);
        packet.write(second);
        return packet;
    }

    public static Packet buildPetExpeditionRequest(final short mapId, final short npcId, final int slot) {
        final Packet object = new Packet(14503);
        object.writeShort(mapId);
        object.writeShort(npcId);
        object.writeInt(slot);
        return object;
    }

    /**
     * Quest completion: a negative quest id ends the reply. Otherwise the bonuses and the reward
     * block are read, the quest is removed with a chat line, and the quest list refreshes.
     */
    private static final void handleReply14506(final Packet packet) {
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        final short mid = packet.readShort();
        if (mid < 0) {
            return;
        }
        readExtraBonuses(packet);
        parseStatusTextShown(player, mid, packet, true);
        final Mission mission;
        if ((mission = player.getQuest(mid)) != null) {
            // maxLen is how many sample characters fit one screen width. Example: width 240 with
            // sampleWidth 12 gives 20, so board text longer than 40 characters is cut to 40 plus
            // "...". The full line still goes to chat.
            final int maxLen = GameCanvas.width / ScreenUtil.sampleWidth;
            final String msg;
            if ((msg = ScreenUtil.formatArgs("[Hoàn thành nhiệm vụ /c00ff00%U/p]%U", new String[]{mission.title, mission.extraText})).length() > (maxLen << 1)) {
                MessageBoard.addText(new StringBuffer().append(msg.substring(0, maxLen << 1)).append("...").toString());
            }
            ChatMessage.addMessage(new ChatMessage(6, -1, "", msg, (byte)0), false);
            player.removeQuest(mission);
        }
        ActionDispatcher2.refreshQuestList(false);
        if (player.hasPendingRewards()) {
            Screen.createErrorWindow("Các phần thưởng đã gửi vào thư nhiệm vụ!");
        }
    }

    /**
     * Quest update: the flag picks between a completed quest's reward block and a newly accepted
     * mission.
     */
    private static final void handleReply14507(final Packet packet) {
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        readExtraBonuses(packet);
        final boolean accepted;
        if (accepted = packet.readBoolean()) {
            final short mid;
            // A negative id returns early and skips refreshQuestList, unlike the other path through this
            // method.
            if ((mid = packet.readShort()) < 0) {
                return;
            }
            parseStatusTextShown(player, mid, packet, true);
        } else {
            final Mission mission = Mission.parse(packet.readBytes());
            player.addQuest(mission);
            final int maxLen = GameCanvas.width / ScreenUtil.sampleWidth;
            final String msg;
            if ((msg = ScreenUtil.formatArgs("[Nhận nhiệm vụ /c00ff00%U/p]%U", new String[]{mission.title, mission.briefing})).length() > (maxLen << 1)) {
                MessageBoard.addText(new StringBuffer().append(msg.substring(0, maxLen << 1)).append("...").toString());
            }
            ChatMessage.addMessage(new ChatMessage(6, -1, "", msg, (byte) 0), false);
        }
        ActionDispatcher2.refreshQuestList(false);
    }

    /**
     * Pairs of object id and kind. Unknown ids are read and skipped.
     */
    private static final void readExtraBonuses(final Packet packet) {
        for (byte i = packet.readByte(), k = 0; k < i; ++k) {
            final byte uid = packet.readByte();
            final byte kind2 = packet.readByte();
            final Quest2 obj;
            if ((obj = ActionDispatcher2.findObjectById(uid, false)) != null) {
                obj.setKind2(kind2);
            }
        }
    }

    /**
     * Exp report. A positive level brings two ints, skill points and attribute points. A positive
     * boss level brings two more ints. Any level-up refreshes stats and, for tier 3 at level 2,
     * may start hint 20 instead of queueing flag 1.
     */
    public static void appendExpReport(final Packet packet, final Player4 parent, final StringBuffer sb) {
        if (packet == null || parent == null) {
            return;
        }
        final int exp;
        if ((exp = packet.readInt()) > 0) {
            parent.setStat(0, exp);
            sb.append(ScreenUtil.fillPlaceholder("/cFFFF00Exp %U/p\n", new StringBuffer().append(exp).append("").toString()));
        }
        final byte level;
        if ((level = packet.readByte()) > 0) {
            sb.append(ScreenUtil.fillPlaceholder("/c00FF00Chúc mừng bạn thăng lên cấp %U/p", new StringBuffer().append(level).append("").toString()));
            parent.setStat(106, level);
            final int value;
            parent.setStat(5001, value = packet.readInt());
            final int exp2;
            parent.setStat(5002, exp2 = packet.readInt());
            final short score;
            if ((score = packet.readShort()) > 0) {
                parent.setStat(5, score);
                sb.append(new StringBuffer().append(ColorText.colorize("Điểm kĩ năng", 16776960)).append(score).append("\n").toString());
            }
            final byte stats;
            if ((stats = packet.readByte()) > 0) {
                parent.setStat(4, stats);
                sb.append(new StringBuffer().append(ColorText.colorize("Điểm thuộc tính", 16776960)).append(stats).append("\n").toString());
                parent.setFlag(true, 16384);
            }
        }
        final int expBoss;
        if ((expBoss = packet.readInt()) > 0) {
            parent.setStat(119, expBoss);
            sb.append(ScreenUtil.fillPlaceholder("/cFFFF00EXP Thần Kì%U/p\n", new StringBuffer().append(expBoss).append("").toString()));
        }
        final byte levelBoss;
        if ((levelBoss = packet.readByte()) > 0) {
            sb.append(ScreenUtil.fillPlaceholder("/c00FF00Chúc mừng bạn thăng Cấp Thần Kì cấp %U/p", new StringBuffer().append(levelBoss).append("").toString()));
            parent.setStat(118, levelBoss);
            final int csm;
            parent.setStat(5003, csm = packet.readInt());
            final int att;
            parent.setStat(5004, att = packet.readInt());
        }
        if (level > 0 || levelBoss > 0) {
            Painter.repaint();
            parent.refreshStats();
            Screen.showNotice();
            Screen.showDialog();
            if (parent.getTier() == 3 && parent.getStat(106) == 2) {
                if (ActionDispatcher2.hasFlag(65536) && !ActionDispatcher2.hasFlag(32)) {
                    ActionDispatcher2.startHint(20);
                }
                return;
            }
            GameCanvas.queueFlags(1, true);
            if (parent.getState() == 3 || parent.getState() == 5) {
                Screen.updateOptions(PathController.level);
            }
        }
    }

    public static final String parseStatusText(final Player4 character, final int n, final Packet packet) {
        return parseStatusTextShown(character, n, packet, true);
    }

    /**
     * The reward block of a handed-in quest (reply 14503), read into the player and shown in the
     * banner like the reward blocks of replies 14502 and 14506. questId is the quest marked done in
     * the player's quest flags; the reply does not name the quest (the caller removes it), so
     * 14503 passes the one it handed in (Mission.lastQuestId).
     */
    private static final void applyToPlayer(final Player4 player, final int questId, final Packet packet) {
        parseStatusTextShown(player, questId, packet, true);
    }

    /**
     * Reward block. A flag marks the quest done in questFlags, then costs, gains, exp report,
     * optional pet block, items and the item block follow. An optional nation block comes last.
     * The text is returned and, when b is set, shown as a banner.
     */
    public static final String parseStatusTextShown(final Player4 character, final int n, final Packet packet, final boolean b) {
        if (character == null) {
            return "";
        }
        boolean b2;
        if (b2 = packet.readBoolean()) {
            // mark the mission id in the character's bit set
            final short id = (short) n;
            final byte[] flags = character.questFlags;
            if (id >= 0 && flags != null) {
                // Example: id 13 gives byte 1, bit 5, so flags[1] gains 32. Negative ids or bytes
                // beyond the array leave the flags unchanged.
                final int index = id / 8;
                final int bit = id % 8;
                if (index >= 0 && index < flags.length) {
                    flags[index] |= 1 << bit;
                }
            }
        }
        final Inventory cInventory;
        if ((cInventory = character.inventory) == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        final short index = packet.readShort();
        final int exp = packet.readInt();
        final int class2 = packet.readInt();
        // The first three values are spent amounts; each positive one is passed to setStat negated
        // for slots 11, 12 and 13.
        if (index > 0) {
            character.setStat(11, -index);
        }
        if (exp > 0) {
            character.setStat(12, -exp);
        }
        if (class2 > 0) {
            character.setStat(13, -class2);
        }
        final int th = packet.readInt();
        if (th > 0) {
            character.setStat(12, th);
            sb.append(ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(12)).append(th).append(" ").toString(), 16776960));
        }
        final int nd;
        if ((nd = packet.readInt()) > 0) {
            character.setStat(13, nd);
            sb.append(ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(13)).append(nd).append(" ").toString(), 16776960));
        }
        appendExpReport(packet, character, sb);
        if (packet.readBoolean()) {
            appendExpInfo(packet, (Player4)ActionDispatcher2.player.getPet(), sb);
        }
        final byte b3 = packet.readByte();
        for (int i = 0; i < b3; ++i) {
            packet.readInt();
            cInventory.addItem((short)MathUtil.unsignedByte(packet.readByte()), (int)packet.readByte());
        }
        buildStatusText(packet, 1);
        sb.append(packet.getText());
        // The boolean is always read; bonusLevel changes only when the character's id equals
        // ActionDispatcher2.state.
        if (packet.readBoolean() && character.getObjectId() == ActionDispatcher2.state) {
            bonusLevel = stateActive;
        }
        if (packet.readBoolean()) {
            final int getCurrentDuty;
            if ((getCurrentDuty = packet.readInt()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Độ Cống Hiến %U\n", new StringBuffer().append(getCurrentDuty).append("").toString()));
            }
            final short cityAttr;
            if ((cityAttr = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Độ phồn vinh của thành %U\n", new StringBuffer().append(cityAttr).append("").toString()));
            }
            final short cityAttr2;
            if ((cityAttr2 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Quân lực của thành %U\n", new StringBuffer().append(cityAttr2).append("").toString()));
            }
            final short cityAttr3;
            if ((cityAttr3 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Đất quốc gia %U\n", new StringBuffer().append(cityAttr3).append("").toString()));
            }
            final short nationAttr = packet.readShort();
            // The gain short is read even when prosperity is 0, and it is shown only next to a
            // positive prosperity.
            final short n3 = packet.readShort();
            if (nationAttr > 0) {
                String s2 = "";
                if (n3 > 0) {
                    s2 = ColorText.colorize(new StringBuffer().append("+").append(n3).toString(), 65280);
                }
                sb.append(ScreenUtil.fillPlaceholder("Độ phồn vinh quốc gia %U\n", new StringBuffer().append(nationAttr).append(s2).toString()));
            }
            final short nationAttr2;
            if ((nationAttr2 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Số dân quốc gia %U\n", new StringBuffer().append(nationAttr2).append("").toString()));
            }
            final short nationAttr3;
            if ((nationAttr3 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Gỗ quốc gia %U\n", new StringBuffer().append(nationAttr3).append("").toString()));
            }
            final short nationAttr4;
            if ((nationAttr4 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Đá quốc gia %U\n", new StringBuffer().append(nationAttr4).append("").toString()));
            }
            final short nationAttr5;
            if ((nationAttr5 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Sắt quốc gia %U\n", new StringBuffer().append(nationAttr5).append("").toString()));
            }
            final short nationAttr6;
            if ((nationAttr6 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Quân lực quốc gia %U\n", new StringBuffer().append(nationAttr6).append("").toString()));
            }
        }
        final String string = sb.toString();
        if (b) {
            MessageBoard.addBanner(string, 0);
        }
        Screen.showNotice();
        return string;
    }

    public static Packet newAbandonRequest(final short n) {
        final Packet object = new Packet(14504);
        object.writeShort(n);
        return object;
    }

    public static Packet buildOpenRequest() {
        final Packet object = new Packet(12003);
        object.writeInt(16);
        return object;
    }

    public static Packet buildDeleteRequest(final short n) {
        final Packet object = new Packet(12004);
        object.writeShort(n);
        return object;
    }

    /**
     * For types in GameData's 22000 range, the three prices follow the flag.
     */
    public static Packet buildUnitRequest(final short itemType, final ShopItem card2, final int n) {
        final boolean b = GameData.isRange22000(itemType);
        final Packet object = new Packet(12005);
        object.writeShort(itemType);
        object.writeInt(card2.code);
        object.writeByte((byte)n);
        object.writeBoolean(b);
        if (b) {
            object.writeInt(card2.knbCost);
            object.writeInt(card2.leafCost);
            object.writeInt(card2.silverCost);
        }
        return object;
    }

    public static Packet newSellItemRequest(final short n, final int n2, final short n3, final byte b) {
        final Packet object = new Packet(12006);
        object.writeShort(n);
        object.writeInt(n2);
        object.writeShort(n3);
        object.writeByte(b);
        return object;
    }

    /**
     * On success it stores the money int in slot 13 and parks the reply. Without a player the
     * money is read but nothing is parked.
     */
    private static void handleItemResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        final int gm = packet.readInt();
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        player.setSlot(13, gm, null);
        setCurrent(12006, packet);
    }

    public static Packet buildNameRequest(final int i, final String str, final int n) {
        final Packet object = new Packet(13509);
        object.writeByte((byte)i);
        object.writeString(str);
        if (i == 5) {
            object.writeInt(n);
        }
        return object;
    }

    /**
     * Chat entries. Flag bits decide which optional fields follow: 256 or 4096 a label, 4 item
     * ids, 8 extra ids, 128 a count. Bit 64 sends the message to the notice board. The trailing
     * short names the channel 1 to 7, and the codes 13513 and 13514 also put a line in the dialog.
     */
    private static final void handleItemList(final Packet packet) {
        final int n = packet.readByte() & 0xFF;
        for (int i = 0; i < n; ++i) {
            final int n2 = packet.readInt();
            String name = packet.readString();
            byte label = 0;
            final short flags = packet.readShort();
            if (MathUtil.hasBit(256, flags) || MathUtil.hasBit(4096, flags)) {
                label = packet.readByte();
            }
            final String text = packet.readString();
            final String alias = packet.readString();
            int n3 = 1;
            final short shortCode = packet.readShort();
            switch (shortCode) {
                case 13510: {
                    n3 = 1;
                    break;
                }
                case 13511: {
                    n3 = 2;
                    final MapObject session;
                    if ((session = ActionDispatcher2.getSession(n2)) != null) {
                        name = session.getName();
                    }
                    break;
                }
                case 13512: {
                    n3 = 3;
                    break;
                }
                case 13513: {
                    n3 = 4;
                    final MapObject session;
                    if ((session = ActionDispatcher2.getSession(n2)) != null) {
                        name = session.getName();
                    }
                    break;
                }
                case 13514: {
                    n3 = 5;
                    // Private messages from others also go to the recent contacts. When the entry
                    // lacks bit 2, actor flag 32768 is set on the player.
                    if (n2 != ActionDispatcher2.getPlayerId()) {
                        final MapObject mapObject;
                        (mapObject = new MapObject(n2, name)).setDepth(label);
                        mapObject.setTitle(alias);
                        ChatMessage.addRecent(mapObject);
                        if (!MathUtil.hasBit(2, flags)) {
                            ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 32768, true);
                        }
                    }
                    break;
                }
                case 13515: {
                    n3 = 6;
                    break;
                }
                case 13550: {
                    n3 = 7;
                    break;
                }
                default: {
                    break;
                }
            }
            final ChatMessage chatMessage;
            (chatMessage = new ChatMessage(n3, n2, name, text, label)).priority = flags;
            chatMessage.setAlias(alias);
            if (MathUtil.hasBit(4, flags)) {
                chatMessage.itemIds = new short[packet.readByte()];
                for (int j = 0; j < chatMessage.itemIds.length; ++j) {
                    chatMessage.itemIds[j] = MathUtil.unsignedByte(packet.readByte());
                }
            }
            if (MathUtil.hasBit(8, flags)) {
                chatMessage.extraIds = new short[packet.readByte()];
                for (int k = 0; k < chatMessage.extraIds.length; ++k) {
                    chatMessage.extraIds[k] = packet.readShort();
                }
            }
            if (MathUtil.hasBit(128, flags)) {
                chatMessage.count = packet.readInt();
            }
            if (MathUtil.hasBit(64, flags)) {
                MessageBoard.addNotice(chatMessage.buildLabel());
                ChatMessage.addMessage(chatMessage, false);
            }
            else if (shortCode == 13513 || shortCode == 13514) {
                MessageBoard.addDialog(chatMessage.buildLabel());
                ChatMessage.addMessage(chatMessage, false);
            }
            else {
                ChatMessage.add(chatMessage);
            }
        }
    }

    /**
     * Replaces a unit's mount with the one read from the packet. The player's own unit and unknown
     * units stop after the id.
     */
    private static void handleReply13508(final Packet packet) {
        final int n;
        final MapObject session;
        if ((session = ActionDispatcher2.getSession(n = packet.readInt())) == null) {
            return;
        }
        if (session.getObjectId() == ActionDispatcher2.getPlayerId()) {
            return;
        }
        final MapObject place;
        if ((place = Pet.readPlace(packet, session)) != null) {
            place.refreshSpriteState();
        }
        session.setParent(place);
    }

    public static Packet buildSkillRequest(final int i, final byte b, final short s) {
        final Packet object;
        (object = new Packet(11007)).writeByte((byte)i);
        object.writeByte(b);
        object.writeShort(s);
        return object;
    }

    /**
     * A negative leading short shows the error. Otherwise the reply is rewound so the consumer
     * reads the short again.
     */
    private static void handleReply11007(final Packet packet) {
        final short status;
        if ((status = packet.readShort()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        packet.rewind();
        setCurrent(11007, packet);
    }

    public static Packet buildTimeRequest(final long o) {
        final Packet object;
        (object = new Packet(11008)).writeLong(o);
        return object;
    }

    private static void handleReply11008(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11008, packet);
    }

    public static Packet buildItemCountRequest(final MailMessage mailMessage, final int n) {
        return buildItemRequest(mailMessage, (byte)1, n, null, null);
    }

    public static Packet buildItemNameRequest(final MailMessage mailMessage, final String s) {
        return buildItemRequest(mailMessage, (byte)2, -1, s, null);
    }

    public static Packet buildItemOwnerRequest(final MailMessage mailMessage, final String s) {
        return buildItemRequest(mailMessage, (byte)3, -1, null, s);
    }

    /**
     * Mail body: content, six money shorts, attachments, then a mode byte. The attachment count
     * counts only non-null slots.
     */
    private static Packet buildItemRequest(final MailMessage mailMessage, byte b, int parsePosition, final String s, final String s2) {
        if (mailMessage == null) {
            return null;
        }
        final Packet object;
        (object = new Packet(11009)).writeString(mailMessage.getContent());
        object.writeShort(mailMessage.knbGift);
        object.writeShort(mailMessage.leafGift);
        object.writeShort(mailMessage.silverGift);
        object.writeShort(mailMessage.knbFee);
        object.writeShort(mailMessage.leafFee);
        object.writeShort(mailMessage.silverFee);
        byte n = 0;
        final Item3[] attachments;
        if ((attachments = mailMessage.attachments) != null && attachments.length > 0) {
            for (int i = 0; i < attachments.length; ++i) {
                if (attachments[i] != null) {
                    ++n;
                }
            }
        }
        object.writeByte(n);
        if (n > 0) {
            for (int j = 0; j < attachments.length; ++j) {
                final Item3 obj;
                if ((obj = attachments[j]) != null) {
                    object.writeInt(obj.useType);
                    object.writeInt(obj.code);
                    object.writeByte((byte)obj.grade);
                }
            }
        }
        // an owner name is resolved to an id and sent like a count request
        if (b == 3) {
            parsePosition = GameData.parsePosition(s2, ActionDispatcher2.getPlayerId());
            b = 1;
        }
        object.writeByte(b);
        switch (b) {
            case 1: {
                object.writeInt(parsePosition);
                break;
            }
            case 2: {
                object.writeString(s);
                break;
            }
            default: {
                break;
            }
        }
        return object;
    }

    private static void handleReply11009(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11009, packet);
    }

    /**
     * The long goes into the notification as an int id, kind 100, expiring 120 seconds from now.
     */
    private static void handleReply11014(final Packet packet) {
        final long period = packet.readLong();
        final String title = packet.readString();
        ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 8192, true);
        final GuildRole role;
        ActionDispatcher2.addNotification(role = GuildRole.createDetailed((int) period, 0, (byte)100, System.currentTimeMillis() + 120000L, TextTables.getText(86), title, "", ""));
    }

    public static Packet buildChatRequest(final int i, final String s) {
        final Packet object;
        (object = new Packet(11010)).writeByte((byte)i);
        object.writeString(s);
        return object;
    }

    private static void handleReply11010(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11010, packet);
    }

    public static Packet buildItemPriceRequest(final MailMessage mailMessage, final int n) {
        if (mailMessage == null) {
            return null;
        }
        final Packet object;
        (object = new Packet(11011)).writeLong(mailMessage.mailId);
        object.writeBoolean(mailMessage.hasFlag(64));
        object.writeBoolean(true);
        object.writeInt(n);
        return object;
    }

    /**
     * The three currency slots write their change text into a buffer, which is stored on the
     * packet before the item block is read with kind 3.
     */
    private static void handleStatusUpdate(final Packet packet) {
        final byte b;
        if ((b = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        final StringBuffer sb = new StringBuffer();
        player.setSlot(11, packet.readInt(), sb);
        player.setSlot(12, packet.readInt(), sb);
        player.setSlot(13, packet.readInt(), sb);
        packet.writeText(sb.toString());
        buildStatusText(packet, 3);
        setCurrent(11011, packet);
    }

    public static Packet buildLongRequest(final long o) {
        final Packet object;
        (object = new Packet(11012)).writeLong(o);
        return object;
    }

    private static void handleReply11012(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11012, packet);
    }

    public static Packet buildLongTimeRequest(final long o) {
        final Packet object;
        (object = new Packet(11013)).writeLong(o);
        return object;
    }

    private static void handleReply11013(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11013, packet);
    }

    /**
     * The mail hub's request for its five unread counts (player, quest reward, top-up, CS/system
     * and returned mail). It has no body. No copy holds it; it takes 11028, a mail-range number
     * whose reply is handed on unread, as the hub reads the counts from the first byte.
     */
    public static Packet lastPacket() {
        return new Packet(11028);
    }

    /**
     * Reply 15501: a negative status byte carries an error text; otherwise the reply goes to the
     * request waiting for it, as the other replies of the 155xx requests do.
     */
    private static void handleReply15501(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15501, packet);
    }

    public static Packet buildEnhanceRequest(final short n) {
        final Packet object;
        (object = new Packet(15502)).writeShort(n);
        return object;
    }

    private static void handleReply15502(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(15502, packet);
    }

    public static Packet createByteShortPacket(final short n, final byte b, final short i) {
        final Packet object;
        (object = new Packet(15503)).writeShort(n);
        object.writeByte(b);
        object.writeShort(i);
        return object;
    }

    public static Packet createCancelBuffPacket(final short n) {
        final Packet object;
        (object = new Packet(15504)).writeShort(n);
        return object;
    }

    /**
     * A negative leading int shows the error. Otherwise the reply is rewound so the consumer reads
     * the int again.
     */
    private static void handleReply15504(final Packet packet) {
        final int getSessionWeight;
        if ((getSessionWeight = packet.readInt()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        packet.rewind();
        setCurrent(15504, packet);
    }

    public static Packet buildRankingListRequest(final int n, final short n2) {
        final Packet object;
        (object = new Packet(15507)).writeInt(n);
        object.writeShort(n2);
        return object;
    }

    private static void handleReply15507(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15507, packet);
    }

    /**
     * For ids in GameData's 21000 range, the buff's three stats follow the flags.
     */
    public static Packet buildSearchRequest(final short n, final Buff buff, final boolean b) {
        final boolean b2 = GameData.isRange21000(n);
        final Packet object;
        (object = new Packet(15505)).writeShort(n);
        object.writeShort(buff.buffId);
        object.writeBoolean(b);
        object.writeBoolean(b2);
        if (b2) {
            object.writeInt(buff.statA);
            object.writeInt(buff.statB);
            object.writeInt(buff.statC);
        }
        return object;
    }

    /**
     * Buff kind 2 adds a buff child with a new sprite to a known unit. Any other kind removes the
     * child keyed by the id. The player's own id and unknown units stop early.
     */
    private static void handleReply15509(final Packet packet) {
        final int n;
        if ((n = packet.readInt()) == ActionDispatcher2.getPlayerId()) {
            return;
        }
        final MapObject session;
        if ((session = ActionDispatcher2.getSession(n)) == null) {
            return;
        }
        final int n2 = packet.readInt();
        final byte b;
        if ((b = packet.readByte()) == 2) {
            final Buff obj;
            (obj = new Buff()).buffId = (short)n2;
            Buff.readFrom(packet, obj);
            obj.setSprite(obj.createSprite(false));
            session.addChild(obj);
            return;
        }
        session.removeChild(session.findChildByKey(n2));
    }

    public static Packet buildPetDetailRequest() {
        final Packet object;
        return object = new Packet(15506);
    }

    private static void handleReply15506(final Packet packet) {
        readMailEntries(packet);
        setCurrent(15506, packet);
    }

    /**
     * Expired hires: a boolean, a key and a name for each entry. A child with that key is removed
     * from the player and reported.
     */
    private static void readMailEntries(final Packet packet) {
        final MapObject parent = ActionDispatcher2.player;
        for (byte b = 0, n = packet.readByte(); b < n; ++b) {
            final boolean b2 = packet.readBoolean();
            final short mapId = packet.readShort();
            final String name = packet.readString();
            final MapObject child;
            if (parent != null && (child = parent.findChildByKey(mapId)) != null) {
                parent.removeChild(child);
                MessageBoard.addText(ScreenUtil.fillPlaceholder("Thời gian thuê dung binh <%U> đã hết!", name));
            }
        }
    }

    public static Packet buildMailHireRequest(final short n, final boolean b, final byte b2) {
        final Packet object;
        (object = new Packet(15508)).writeShort(n);
        object.writeBoolean(b);
        object.writeByte(b2);
        return object;
    }

    private static void handleReply15508(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15508, packet);
    }

    public static Packet buildMailDetailRequest(final short i) {
        final Packet object;
        (object = new Packet(15510)).writeShort(i);
        return object;
    }

    private static void handleReply15510(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15510, packet);
    }

    /**
     * Shop listing. The count is written as a byte, so more than 127 items wraps. A null entry
     * makes the whole packet null.
     */
    public static Packet createItemListPacket(String name, Vector items) {
        ShopItem entry;
        if(items == null || items.size() < 0) {
            return null;
        }

        Packet packet;
        packet = new Packet(12007);
        packet.writeString(name);
        byte size;
        size = (byte) items.size();
        packet.writeByte(size);
        int i;
        for(i = 0; i < size; i += 1) {
            entry = (ShopItem) items.elementAt(i);
            if(entry == null) {
                return null;
            }

            packet.writeInt(entry.useType);
            packet.writeByte((byte) entry.grade);
            packet.writeInt(entry.code);
            packet.writeInt(entry.knbCost);
            packet.writeInt(entry.silverCost);
        }

        return packet;
    }

    private static void handleReply12007(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(12007, packet);
    }

    public static Packet createStallQueryPacket() {
        Packet packet;
        packet = new Packet(12008);
        return packet;
    }

    /**
     * Closing the stall: currency slots 11 and 13, then the sold summary. The player's special
     * state ends, item groups 2 and 0 are cleared and candidates are dropped before parking.
     */
    private static void handleReply12008(Packet packet) {
        byte result;
        StringBuffer buffer;
        Player4 player;
        String text;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        buffer = new StringBuffer();
        text = readSoldSummary(packet);
        if(MathUtil.isEmpty(text)) {
            buffer.append("Thời gian bày hàng không bán được vật phẩm!");
        } else {
            buffer.append(text);
        }

        player.setSpecial(false);
        Inventory.clearGroup(player, 2);
        Inventory.clearGroup(player, 0);
        ActionDispatcher2.candidates = null;
        Screen.createConfirmWindow("Kết thúc bày bán", buffer.toString());
        Screen.showDialog();
        setCurrent(12008, packet);
    }

    public static Packet createStallEditPacket(int id) {
        Packet packet;
        packet = new Packet(12010);
        packet.writeInt(id);
        return packet;
    }

    private static void handleReply12010(Packet packet) {
        setCurrent(12010, packet);
    }

    public static Packet createStallSellPacket(int id, Item3 item) {
        Packet packet;
        if(item == null) {
            return null;
        }

        packet = new Packet(12011);
        packet.writeInt(id);
        packet.writeInt(item.useType);
        packet.writeByte((byte) item.grade);
        packet.writeInt(item.code);
        return packet;
    }

    private static void handleReply12011(Packet packet) {
        byte result;
        Player4 player;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        // Slot 11 is read before slot 13, matching the order used in handleReply12008.
        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        setCurrent(12011, packet);
    }

    /**
     * Stall purchase notice: the item is added, the matching candidate is consumed and currency
     * slots 11 and 13 are updated. It is never parked.
     */
    private static void handleReply12013(Packet packet) {
        short itemId;
        byte count;
        int knb;
        int silver;
        Player4 player;
        Inventory inventory;
        itemId = packet.readShort();
        packet.readInt(); // throw away
        count = packet.readByte();
        knb = packet.readInt();
        silver = packet.readInt();
        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        inventory = player.inventory;
        if(inventory == null) {
            return;
        }

        inventory.addItem(itemId, (int) count);
        ActionDispatcher2.consumeItem(ActionDispatcher2.candidates, itemId, count);
        player.setSlot(11, knb, null);
        player.setSlot(13, silver, null);
        MessageBoard.addText("Vật phẩm tiệm được mua!");
    }

    public static Packet createBuyItemPacket() {
        Packet packet;
        packet = new Packet(12012);
        return packet;
    }

    private static void handleReply12012(Packet packet) {
        setCurrent(12012, packet);
    }

    /**
     * Each line names the stall, the buyer, the price and the item. The totals are added only when
     * one of them is positive.
     */
    public static String readSoldSummary(Packet packet) {
        short count;
        StringBuffer buffer;
        int i;
        int totalKnb;
        int totalSilver;
        String itemName;
        byte quantity;
        int knb;
        int silver;
        String userName;
        String stallName;
        count = packet.readShort();
        buffer = new StringBuffer();
        i = 0;
        totalKnb = 0;
        totalSilver = 0;
        while(i < count) {
            itemName = packet.readString();
            quantity = packet.readByte();
            knb = packet.readInt();
            totalKnb += knb;
            silver = packet.readInt();
            totalSilver += silver;
            stallName = packet.readString();
            userName = packet.readString();
            buffer.append(ScreenUtil.formatArgs("[%U] %U tổng cộng chi %U mua %U\n của mi", new String[]{new StringBuffer().append(stallName).append("").toString(),
                    userName, new StringBuffer().append(knb > 0 ? ColorText.colorize(new StringBuffer().append("KNB").append(knb).toString(), 16776960) : "").append(silver > 0 ? ColorText.colorize(new StringBuffer().append("Bạc").append(silver).toString(), 12867346) : "").toString(), new StringBuffer().append(itemName).append(" x ").append(quantity).toString()}));
            i += 1;
        }

        if(totalKnb > 0 || totalSilver > 0) {
            buffer.append(ScreenUtil.fillPlaceholder("Tổng: %U", new StringBuffer().append(totalKnb > 0 ? new StringBuffer().append(ColorText.colorize(new StringBuffer().append("KNB").append(totalKnb).toString(), 16776960)).append(" ").toString() : "").append(totalSilver > 0 ? new StringBuffer().append(ColorText.colorize(new StringBuffer().append("Bạc").append(totalSilver).toString(), 12867346)).append(" ").toString() : "").toString()));
        }

        return buffer.toString();
    }

    /**
     * Marks a known unit as a stall with the given label.
     */
    private static void handleReply12014(Packet packet) {
        int objectId;
        String stallName;
        MapObject mapObject;
        objectId = packet.readInt();
        stallName = packet.readString();
        mapObject = ActionDispatcher2.getSession(objectId);
        if(mapObject == null) {
            return;
        }

        mapObject.label = stallName;
        mapObject.setSpecial(true);
    }

    public static Packet newListingRequest(Item3 item, byte side, int code, int value) {
        Packet packet;
        if(item == null) {
            return null;
        }

        packet = new Packet(13518);
        packet.writeInt(item.useType);
        packet.writeByte(side);
        packet.writeInt(item.code);
        packet.writeInt(code);
        packet.writeInt(value);
        return packet;
    }

    private static void handleReply13518(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        setCurrent(13518, packet);
    }

    public static Packet createGoldPacket(long amount) {
        Packet packet;
        packet = new Packet(13519);
        packet.writeLong(amount);
        return packet;
    }

    private static void handleReply13519(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        buildStatusText(packet, -1);
        setCurrent(13519, packet);
    }

    public static Packet createTradeCancelPacket() {
        Packet packet;
        packet = new Packet(13520);
        return packet;
    }

    private static void handleReply13520(Packet packet) {
        setCurrent(13520, packet);
    }

    public static Packet createCharacterCreatePacket(byte race, byte category, byte style, byte bodyType, byte headId, String name, short serverId, int code) {
        Packet packet;

        packet = new Packet(13516);
        packet.writeByte(race);
        packet.writeByte(category);
        packet.writeByte(style);
        packet.writeByte(bodyType);
        packet.writeByte(headId);
        packet.writeString(name);
        packet.writeShort(serverId);
        packet.writeInt(code);
        return packet;
    }

    private static void handleReply13516(Packet packet) {
        int result;
        result = packet.readInt();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        // Rewound so the 13516 consumer reads the packet from its start, result included.
        packet.rewind();
        setCurrent(13516, packet);
    }

    public static Packet createMoneyPacket(long amount) {
        Packet packet;
        packet = new Packet(13517);
        packet.writeLong(amount);
        return packet;
    }

    private static void handleReply13517(Packet packet) {
        byte result;
        Player4 player;
        result = packet.readByte();
        if(result < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        buildStatusText(packet, -1);
        player.setSlot(11, packet.readInt(), null);
        player.setSlot(13, packet.readInt(), null);
        setCurrent(13517, packet);
    }

    public static Packet createItemTransferPacket(Item3 item, int code, int[] values) {
        Packet packet;
        if(item == null || values == null) {
            return null;
        }

        packet = new Packet(13527);
        packet.writeInt(item.useType);
        packet.writeByte((byte) code);
        packet.writeInt(item.code);
        packet.writeInt(values[0]);
        packet.writeInt(values[1]);
        return packet;
    }

    private static void handleReply13527(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        packet.rewind();
        setCurrent(13527, packet);
    }

    public static Packet createExchangePacket(long code, int amount) {
        Packet packet;
        packet = new Packet(13526);
        packet.writeLong(code);
        packet.writeShort((short) amount);
        return packet;
    }

    /**
     * Each consumed entry is a short, a byte and a skipped int. The quantity is summed into a
     * short, then the rewards are set and reported.
     */
    private static void handleReply13526(Packet packet) {
        byte result;
        Player4 player;
        short totalQuantity;
        byte entryCount;
        Inventory inventory;
        int i;
        short itemId;
        byte qty;
        int knb;
        int silver;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        player = ActionDispatcher2.player;
        if(player == null) {
            return;
        }

        inventory = player.inventory;
        if(inventory == null) {
            return;
        }

        totalQuantity = 0;
        entryCount = packet.readByte();
        i = 0;
        while(i < entryCount) {
            itemId = packet.readShort();
            qty = packet.readByte();
            packet.readInt();
            totalQuantity += qty;
            inventory.consume(itemId, (int) qty);
            i += 1;
        }

        knb = packet.readInt();
        silver = packet.readInt();
        player.setSlot(11, knb, null);
        player.setSlot(13, silver, null);
        Screen.createErrorWindow(ScreenUtil.formatArgs("Thành công cung ứng vật phẩm %U cái, nhận %U", new String[]{new StringBuffer().append(totalQuantity).append("").toString(), new StringBuffer().append(knb > 0 ? new StringBuffer().append(MapObject.getCurrencyName(11)).append(knb).append(" ").toString() : "").append(silver > 0 ? new StringBuffer().append(MapObject.getCurrencyName(13)).append(silver).append(" ").toString() : "").toString()}));
        setCurrent(13526, packet);
    }

    public static Packet newPetRequest(byte type, int itemId, byte slot, byte tab, short index, int page) {
        Packet packet;
        packet = new Packet(13525);
        packet.writeByte(type);
        packet.writeInt(itemId);
        packet.writeByte((byte) 1);
        packet.writeByte((byte) 1);
        packet.writeShort(index);
        packet.writeInt(page);
        return packet;
    }

    private static void handleReply13525(Packet packet) {
        int result;
        result = packet.readInt();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        packet.rewind();
        setCurrent(13525, packet);
    }

    public static Packet createOwnListingsPacket() {
        Packet packet;
        packet = new Packet(13524);
        return packet;
    }

    private static void handleReply13524(Packet packet) {
        setCurrent(13524, packet);
    }

    public static Packet createQueryPacket(long userId) {
        Packet packet;
        packet = new Packet(13523);
        packet.writeLong(userId);
        return packet;
    }

    private static void handleReply13523(Packet packet) {
        short code;
        code = packet.readShort();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        buildStatusText(packet, -1);
        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Thành công lấy vật phẩm mua được %U cái", new StringBuffer().append(code).append("").toString()));
        setCurrent(13523, packet);
    }

    public static Packet createUsePacket(int itemId, short slot, int mode, int target) {
        Packet packet;
        packet = new Packet(13521);
        packet.writeInt(itemId);
        packet.writeShort(slot);
        packet.writeInt(mode);
        packet.writeInt(target);
        return packet;
    }

    private static void handleReply13521(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13521, packet);
    }

    public static Packet createGetPacket(long session) {
        Packet packet;
        packet = new Packet(13522);
        packet.writeLong(session);
        return packet;
    }

    private static void handleReply13522(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13522, packet);
    }

    public static Packet createSelectPacket(int mode) {
        Packet packet;
        packet = new Packet(13528);
        packet.writeByte((byte) mode);
        return packet;
    }

    private static void handleReply13528(Packet packet) {
        setCurrent(13528, packet);
    }

    public static Packet createPetPacket(byte category, byte option, short value) {
        Packet packet;
        packet = new Packet(13529);
        packet.writeByte(category);
        packet.writeByte(option);
        packet.writeShort(value);
        return packet;
    }

    private static void handleReply13529(Packet packet) {
        setCurrent(13529, packet);
    }

    public static Packet createTypedPacket(byte slot, int value) {
        return createKeyedPacket(slot, (byte) 1, value, null, null);
    }

    public static Packet createStringPacket(byte slot, String text) {
        return createKeyedPacket(slot, (byte) 2, -1, text, null);
    }

    /**
     * The subtype picks the trailing field: 1 an int, 2 the first text, 3 the second text; other
     * subtypes add nothing.
     */
    private static Packet createKeyedPacket(byte category, byte subType, int intValue, String text, String text2) {
        Packet packet;
        packet = new Packet(13530);
        packet.writeByte(category);
        packet.writeByte(subType);
        switch(subType) {
            case 1: 
                packet.writeInt(intValue);
                break;
            case 2: 
                packet.writeString(text);
                break;
            case 3: 
                packet.writeString(text2);
                break;
        }
        return packet;
    }

    private static void handleReply13530(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13530, packet);
    }

    public static Packet createByteIntPacket(byte slot, int code) {
        Packet packet;
        packet = new Packet(13531);
        packet.writeByte(slot);
        packet.writeInt(code);
        return packet;
    }

    private static void handleReply13531(Packet packet) {
        byte code;
        code = packet.readByte();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(13531, packet);
    }

    public static Packet newMemberRequest(int value) {
        Packet packet;
        packet = new Packet(13532);
        packet.writeInt(value);
        return packet;
    }

    private static void handleReply13532(Packet packet) {
        setCurrent(13532, packet);
    }

    public static Packet enterNation(int a, int b, int c, int d) {
        Packet packet;
        packet = new Packet(15009);
        packet.writeInt(a);
        packet.writeInt(64);
        packet.writeInt(c);
        packet.writeInt(d);
        return packet;
    }

    public static Packet leaveNation() {
        Packet packet;
        packet = new Packet(15015);
        return packet;
    }

    public static Packet createNation(String name) {
        Packet packet;
        packet = new Packet(15001);
        packet.writeString(name);
        return packet;
    }

    public static Packet activateNation(int id) {
        Packet packet;
        packet = new Packet(15003);
        packet.writeInt(id);
        return packet;
    }

    public static Packet joinNation(int count) {
        Packet packet;
        packet = new Packet(15011);
        packet.writeInt(count);
        return packet;
    }

    public static Packet setAllied(int id, boolean enabled) {
        Packet packet = new Packet(15006);
        if(enabled) {
            packet.setType((short) 15005);
        }

        packet.writeInt(id);
        return packet;
    }

    public static Packet setCapital(int id, short value) {
        Packet packet;
        packet = new Packet(15007);
        packet.writeInt(id);
        packet.writeShort(value);
        return packet;
    }

    public static Packet setEntryFee(int a, int b, int c) {
        Packet packet;
        packet = new Packet(15008);
        packet.writeInt(a);
        packet.writeInt(b);
        packet.writeInt(c);
        return packet;
    }

    public static Packet createLevelPacket(int level) {
        Packet packet;
        packet = new Packet(15010);
        packet.writeInt(level);
        return packet;
    }

    public static Packet nationInfo(int id, byte kind) {
        Packet packet;
        packet = new Packet(15002);
        packet.writeInt(id);
        packet.writeByte(kind);
        return packet;
    }

    public static Packet setNotice(String text) {
        Packet packet;
        packet = new Packet(15034);
        packet.writeString(text);
        return packet;
    }

    public static Packet buildBuilding(int slot) {
        Packet packet;
        packet = new Packet(15020);
        packet.writeByte((byte) slot);
        return packet;
    }

    public static Packet demolishBuilding(int slot) {
        Packet packet;
        packet = new Packet(15021);
        packet.writeByte((byte) slot);
        return packet;
    }

    public static Packet memberList(int itemId, byte slot, short charId, int qty, byte mode) {
        Packet packet;
        packet = new Packet(15016);
        packet.writeInt(itemId);
        packet.writeByte(slot);
        packet.writeShort(charId);
        packet.writeInt(qty);
        packet.writeByte(mode);
        return packet;
    }

    public static Packet troopList(short slot, int itemId) {
        Packet packet;
        packet = new Packet(15012);
        packet.writeShort(slot);
        packet.writeInt(itemId);
        return packet;
    }

    public static Packet handleRequest(int itemId, boolean active) {
        Packet packet;
        packet = new Packet(15013);
        packet.writeInt(itemId);
        packet.writeBoolean(active);
        return packet;
    }

    /**
     * Expels a member from the nation: the member's id. No copy holds this request, and every
     * number from 15001 to 15076 belongs to another one, so it takes 15077; its reply is the
     * status byte of the nation requests.
     */
    public static Packet kickMember(int memberId) {
        Packet packet;
        packet = new Packet(15077);
        packet.writeInt(memberId);
        return packet;
    }

    public static Packet useDecree(int targetId) {
        Packet packet;
        packet = new Packet(15014);
        packet.writeInt(targetId);
        return packet;
    }

    public static Packet nationList(byte slot, short charId, int itemId) {
        Packet packet;
        packet = new Packet(15004);
        packet.writeByte(slot);
        packet.writeShort(charId);
        packet.writeInt(itemId);
        return packet;
    }

    public static Packet renameNation(String name) {
        Packet packet;
        packet = createTypePacket((byte) 1);
        packet.writeString(name);
        return packet;
    }

    public static Packet boostProsperity(byte value) {
        Packet packet;
        packet = createTypePacket((byte) 9);
        packet.writeByte(value);
        return packet;
    }

    public static Packet declareWarOn(int a, int b, int c, boolean flag) {
        Packet packet;
        packet = createTypePacket((byte) 10);
        packet.writeInt(a);
        packet.writeInt(b);
        packet.writeInt(c);
        packet.writeBoolean(false);
        return packet;
    }

    public static Packet createTypePacket(byte type) {
        Packet packet;
        packet = new Packet(15022);
        packet.writeByte(type);
        return packet;
    }

    public static Packet exchangeResources(byte slot, int value) {
        Packet packet;
        packet = new Packet(15022);
        packet.writeByte((byte) 3);
        packet.writeByte((byte) value);
        return packet;
    }

    private static void handleIndexReply(Packet packet) {
        byte code;
        code = packet.readByte();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(packet.getCode(), packet);
    }

    private static void handleReply15004(Packet packet) {
        int code;
        code = packet.readInt();
        if(code < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(packet.getCode(), packet);
    }

    public static Packet newAccountNameRequest(short slot, String selected) {
        Packet packet;
        packet = new Packet(15511);
        packet.writeShort(slot);
        packet.writeString(selected);
        return packet;
    }

    private static void handleReply15511(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(15511, packet);
    }

    /**
     * Type 1 or 5 writes an Integer and a Short from values, 2 a Long, 3 a Long and a Short, 4 an
     * Integer. A value of another class throws ClassCastException.
     */
    public static Packet createTypedValuesPacket(int type, Object[] values) {
        Packet result;
        if(values == null) {
            return null;
        }

        result = new Packet(15512);
        result.writeByte((byte) type);
        switch(type) {
            case 1: 
            case 5: 
                result.writeInt(((Integer) values[0]).intValue());
                result.writeShort(((Short) values[1]).shortValue());
                break;
            case 2: 
                result.writeLong(((Long) values[0]).longValue());
                break;
            case 3: 
                result.writeLong(((Long) values[0]).longValue());
                result.writeShort(((Short) values[1]).shortValue());
                break;
            case 4: 
                result.writeInt(((Integer) values[0]).intValue());
                break;
        }

        return result;
    }

    private static void handleReply15512(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(15512, packet);
    }

    /**
     * Only when the flag is set, the text, the reward list and a question become pending info.
     */
    private static void handleHireNotice(Packet packet) {
        boolean hasRewards;
        String rewardText;
        hasRewards = packet.readBoolean();
        if(!hasRewards) {
            return;
        }

        rewardText = new StringBuffer().append(packet.readString()).append("\n").toString();
        rewardText = new StringBuffer().append(rewardText).append(readNoticeItems(packet)).toString();
        rewardText = new StringBuffer().append(rewardText).append("\nCó nhận bây giờ không? \n(Thông qua danh sách nhiệm vụ có thể nhận thưởng)").toString();
        GameCanvas.setPendingInfo(rewardText);
    }

    private static String readNoticeItems(Packet packet) {
        StringBuffer result;
        byte count;
        int i;
        boolean hasItem;
        Item3 item;
        int knb;
        int silver;
        result = new StringBuffer();
        if(packet == null) {
            return "";
        }

        // A count of 0 or less means money follows instead of items. Otherwise each entry is a
        // flag with an item name, category, quality and grade behind it.
        count = packet.readByte();
        if(count <= 0) {
            knb = packet.readInt();
            silver = packet.readInt();
            if(knb > 0) {
                result.append(new StringBuffer().append(knb).append(ColorText.colorize("Lá", 0 | 255 | 0 | 10144511)).append("\n").toString());
            }
            if(silver > 0) {
                result.append(new StringBuffer().append(silver).append(ColorText.colorize("Bạc", 12867346)).append("\n").toString());
            }
        } else {
            i = 0;
            while(i < count) {
                hasItem = packet.readBoolean();
                if(hasItem) {
                    item = new Item3();
                    item.name = packet.readString();
                    item.category = (short) packet.readByte();
                    item.quality = packet.readByte();
                    item.grade = packet.readShort();
                    result.append(new StringBuffer().append(item.getShortDescription()).append("\n").toString());
                }
                i += 1;
            }
        }
        return result.toString();
    }

    public static Packet createThreeIntPacket(int a, int b, int c) {
        Packet packet;
        packet = new Packet(13001);
        packet.writeByte((byte) a);
        packet.writeShort((short) b);
        packet.writeInt(c);
        return packet;
    }

    public static Packet newMemberDetailRequest(short slot) {
        Packet packet;
        packet = new Packet(13002);
        packet.writeShort(slot);
        return packet;
    }

    private static void handleShortReply(Packet packet) {
        byte result;
        result = packet.readByte();
        if(result < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }

        setCurrent(packet.getCode(), packet);
    }

    public static Packet createInventoryPacket(byte category, int itemId) {
        MapObject player;
        player = ActionDispatcher2.player;
        if(player == null) {
            return null;
        }

        Packet packet;
        packet = new Packet(1);
        packet.writeInt(player.getObjectId());
        packet.writeString(player.getName());
        packet.writeByte(player.getSide());
        packet.writeByte(category);
        packet.writeInt(itemId);
        packet.writeInt(ServerInfo.selectedSubId);
        return packet;
    }

    public static Packet createFlagPacket2(int value, boolean flag) {
        Packet packet;
        packet = new Packet(3);
        packet.writeInt(value);
        packet.writeBoolean(flag);
        return packet;
    }

    public static Packet createSimplePacket(int value) {
        Packet packet;
        packet = new Packet(4);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createCommentListPacket(int a, int b, int c) {
        Packet packet;
        packet = new Packet(5);
        packet.writeInt(a);
        packet.writeInt(c);
        packet.writeShort((short) b);
        packet.writeBoolean(true);
        packet.writeInt(310200);
        return packet;
    }

    public static Packet createShopPacket(int slot, String selected, int value, int legacyValue, byte count) {
        Packet packet;
        packet = new Packet(11020);
        packet.writeByte((byte) slot);
        if(slot != 0) {
            packet.writeString(selected);
        }

        packet.writeInt(legacyValue);
        packet.writeShort((short) value);
        packet.writeByte(count);
        return packet;
    }

    public static Packet createCardRequest(short slot, byte x, byte y, String selected) {
        Packet packet;
        packet = new Packet(11021);
        packet.writeShort(slot);
        packet.writeByte(x);
        packet.writeByte(y);
        packet.writeString(selected);
        return packet;
    }

    public static Packet createItemCardRequest(int value) {
        Packet packet;
        packet = new Packet(11022);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createCountRequest2(int value) {
        Packet packet;
        packet = new Packet(11015);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createIntBytePacket(int value, byte enabled) {
        Packet packet;
        packet = new Packet(11016);
        packet.writeInt(value);
        packet.writeByte(enabled);
        return packet;
    }

    public static Packet createIntStringPacket(int value, String selected) {
        Packet packet;
        packet = new Packet(11017);
        packet.writeInt(value);
        packet.writeString(selected);
        return packet;
    }

    public static Packet createIntBoolPacket(int value, boolean spend) {
        Packet packet;
        packet = new Packet(11018);
        packet.writeInt(value);
        packet.writeBoolean(spend);
        return packet;
    }

    public static Packet createEventPacket(int value) {
        Packet packet;
        packet = new Packet(11019);
        packet.writeInt(value);
        return packet;
    }

    public static Packet createItemInfoRequest(int value) {
        Packet packet;
        packet = new Packet(12016);
        packet.writeInt(value);
        return packet;
    }

    public static Packet fromByteArray(byte []data)
    {
        Packet h = new Packet(11501);
        h.writeByte((byte)data.length);
        for(int i=0;i<data.length;i++)
        {
                h.writeByte((byte)data[i]);
        }
        return h;
    }
    
    /**
     * Each entry is an unsigned map id and a record count, followed by that many 4-field records.
     * Example: a count byte of 3 fills 12 shorts. A negative count throws, and processPackets
     * catches it.
     */
    public static final void readTableUpdate(Packet h)
    {
       short map;
       byte count = h.readByte();
       for (int i = 0; i < count; i++)
       {
               // The map id goes through MathUtil.unsignedByte, while the first and fourth fields of
               // each entry are kept as signed bytes.
               map = MathUtil.unsignedByte(h.readByte());
               // four values per entry
               short temp[] = new short[(int)4 * h.readByte()];
               int cur = 0;
               for (int j = 0; j < temp.length / 4; j++)
               {
                       temp[cur++] = h.readByte();
                       temp[cur++] = MathUtil.unsignedByte(h.readByte());
                       temp[cur++] = h.readShort();
                       temp[cur++] = h.readByte();
               }
               ActionDispatcher2.setTileMap(map, temp);
       }
    }
    
    public static Packet newEmptyRequest()
    {
        Packet h = new Packet(14512);
        return h;
    }
    
    public static Packet newOfflineRequest(int type)
    {
        Packet h = new Packet(14513);
        h.writeShort((short) type);
        return h;
    }
    
    public static Packet newByteRequest(int index, int amount)
    {
        Packet h = new Packet(14510);
        h.writeByte((byte) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newIndexRequest(int index)
    {
        Packet h = new Packet(14511);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newSlotRequest(int slot)
    {
        Packet h = new Packet(14514);
        h.writeShort((short) slot);
        return h;
    }
    
    public static Packet newStatusRequest()
    {
        Packet h = new Packet(14509);
        return h;
    }
    
    public static Packet newSlotShortRequest(int a, int b)
    {
        Packet h = new Packet(14515);
        h.writeByte((byte) a);
        h.writeShort((short) b);
        return h;
    }
    
    public static Packet newItemRequest(int slot, int index)
    {
        Packet h = new Packet(14535);
        h.writeByte((byte) slot);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newCountRequest(int index)
    {
        Packet h = new Packet(14516);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newListRequest()
    {
        Packet h = new Packet(11023);
        return h;
    }
    
    public static Packet createThreeIntPacket(int index, int a, int b, int c)
    {
        Packet h = new Packet(11024);
        h.writeByte((byte) index);
        h.writeByte((byte) a);
        h.writeInt(b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newLevelRequest(int shop, int amount)
    {
        Packet h = new Packet(11025);
        h.writeShort((short) shop);
        h.writeByte((byte) amount);
        return h;
    }
    
    /**
     * A negative award count carries an error text. Otherwise currencies, the exp report, points,
     * title names, a bag-full flag and the item block are read in order, shown and parked.
     */
    private static void handleReply11025(Packet data)
    {
        byte awardCount = data.readByte();
        // a negative count carries an error message instead
        if(awardCount < 0)
        {
            Screen.createErrorWindow(data.readString());
            return;
        }
        Player4 player = null;
        if((player = ActionDispatcher2.player) == null)
            return;
        int i;
        StringBuffer str = new StringBuffer();
        str.append(ScreenUtil.fillPlaceholder("Mi t\u1ed5ng c\u1ed9ng nh\u1eadn \u0111\u01b0\u1ee3c %U ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u!\n", (new StringBuffer()).append(awardCount).append("").toString()));
        if((i = data.readInt()) > 0)
        {
            player.setStat(11, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(11)).append(i).append("\n").toString());
        }
        if((i = data.readInt()) > 0)
        {
            player.setStat(12, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(12)).append(i).append("\n").toString());
        }
        if((i = data.readInt()) > 0)
        {
            player.setStat(13, i);
            str.append((new StringBuffer()).append(MapObject.getCurrencyName(13)).append(i).append("\n").toString());
        }
        appendExpReport(data, player, str);
        int titlepoint = data.readInt();
        if(titlepoint > 0)
        {
            str.append(ScreenUtil.fillPlaceholder("Nh\u1eadn \u0111\u01b0\u1ee3c \u0111i\u1ec3m th\u00e0nh t\u1ef1u /cFFFF00%U/p\n", (new StringBuffer()).append(titlepoint).append("").toString()));
        }
        if((i = data.readByte()) > 0)
        {
            for(int j = 0; j < i; j++)
                str.append(ScreenUtil.fillPlaceholder("Nh\u1eadn \u0111\u01b0\u1ee3c danh hi\u1ec7u th\u00e0nh t\u1ef1u: /c00FF00%U/p\n", data.readString()));
        }
        if(data.readBoolean())
        {
            str.append("T\u00FAi \u0111\u00E3 \u0111\u1EA7y, m\u1ED9t ph\u1EA7n ph\u1EA7n th\u01B0\u1EDFng kh\u00F4ng th\u1EC3 nh\u1EADn, h\u00E3y s\u1EAFp x\u1EBFp l\u1EA1i t\u00FAi r\u1ED3i nh\u1EADn!");
        }
        buildStatusText(data, 0);
        str.append(data.getText());
        Screen.createConfirmWindow("Ph\u1ea7n th\u01b0\u1edfng th\u00e0nh t\u1ef1u ", str.toString());
        Screen.showNotice();
        setCurrent(11025, data);
    }
    
    public static Packet newSyncRequest()
    {
        Packet h = new Packet(11026);
        return h;
    }
    
    public static Packet newFlagRequest(int type)
    {
        Packet h = new Packet(11027);
        h.writeShort((short) type);
        return h;
    }
    
    public static Packet newLogoutRequest()
    {
        Packet h = new Packet(14517);
        return h;
    }
    
    public static Packet newUseItemRequest(int index, int amount)
    {
        Packet h = new Packet(10518);
        h.writeByte((byte) 1);
        h.writeShort((short) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newSelectRequest(int index)
    {
        Packet h = new Packet(10518);
        h.writeByte((byte) 2);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet newRawRequest(byte data[])
    {
        Packet h = new Packet(10519);
        if(data == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) data.length);
            for(int i = 0; i < data.length; i++)
                h.writeByte((byte) data[i]);

        }
        return h;
    }
    
    public static Packet newShortListsRequest(short data[], short list[])
    {
        Packet h = new Packet(10520);
        h.writeByte((byte) data.length);
        for(int i = 0; i < data.length; i++)
            h.writeShort((short) data[i]);

        if(list == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) list.length);
            for(int i = 0; i < list.length; i++)
                h.writeShort((short) list[i]);

        }
        return h;
    }
    
    public static Packet newRefreshRequest()
    {
        Packet h = new Packet(12024);
        return h;
    }
    
    public static Packet newBuyRequest(int index, int quantity)
    {
        Packet h = new Packet(12025);
        h.writeByte((byte) index);
        h.writeShort((short) quantity);
        return h;
    }
    
    public static Packet newPingRequest()
    {
        Packet h = new Packet(12017);
        return h;
    }
    
    public static Packet newSellRequest(int index, int quantity)
    {
        Packet h = new Packet(12018);
        h.writeByte((byte) index);
        h.writeShort((short) quantity);
        return h;
    }
    
    public static Packet depositItem(int x, int y, int index, int mapId)
    {
        Packet h = new Packet(15024);
        h.writeShort((short) x);
        h.writeByte((byte) y);
        h.writeInt(index);
        h.writeInt(mapId);
        return h;
    }
    
    public static Packet discardItem(long time)
    {
        Packet h = new Packet(15025);
        h.writeLong(time);
        return h;
    }
    
    public static Packet shopList(boolean flag)
    {
        Packet h = new Packet(15026);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet exchangeItem(boolean flag, long value)
    {
        Packet h = new Packet(15027);
        h.writeBoolean(flag);
        h.writeLong(value);
        return h;
    }
    
    /**
     * The goods taken out of the nation's storage (reply 15027): the block of received items,
     * which go into the player's inventory. The player's remaining merit follows it.
     */
    private static void readReply15027(Packet packet)
    {
        buildStatusText(packet, -1);
    }
    
    public static Packet newQuitRequest()
    {
        Packet h = new Packet(5008);
        return h;
    }
    
    public static Packet appoint(int index, int amount)
    {
        Packet h = new Packet(15018);
        h.writeInt(index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet abdicate(int index)
    {
        Packet h = new Packet(15019);
        h.writeInt(index);
        return h;
    }
    
    public static Packet missionList(int index)
    {
        Packet h = new Packet(15028);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet availableMissions()
    {
        Packet h = new Packet(15030);
        return h;
    }
    
    public static Packet publishMissions(int index, Vector data)
    {
        if(data == null)
            return null;
        Packet h = new Packet(15029);
        h.writeByte((byte) index);
        h.writeByte((byte) data.size());
        for(int i = 0; i < data.size(); i++)
            h.writeShort(((Integer)data.elementAt(i)).shortValue());

        return h;
    }
    
    public static Packet officerList(int flag, int a, int b, boolean flag2)
    {
        Packet h = new Packet(15031);
        h.writeShort((short) b);
        h.writeShort((short) flag);
        h.writeInt(a);
        h.writeBoolean(flag2);
        return h;
    }
    
    public static Packet delegateMissions(int a, Vector data)
    {
        Packet h = new Packet(15032);
        h.writeShort((short) a);
        h.writeByte((byte) data.size());
        for(int i = 0; i < data.size(); i++)
            h.writeInt(((Integer)data.elementAt(i)).intValue());

        return h;
    }
    
    public static Packet newLoginRequest()
    {
        Packet h = new Packet(17001);
        h.writeInt((int)1);
        Hashtable ip = new Hashtable();
        ip.put("edition", ActionDispatcher2.caption);
        ip.put("ip", "");
        h.writeInt(ip.size());
        for(Enumeration e = ip.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)ip.get(key);
            h.writeString(key);
            h.writeString(value);
        }
        return h;
    }
    
    /**
     * price is parsed with Integer.parseInt, so non-numeric text throws NumberFormatException. It
     * is written before the entry count, and the entries follow in Hashtable order.
     */
    public static Packet newPaymentRequest(String numberCard, String seri, String amount, String  telco, String price)
    {
        Object buff = null;
        String build = "Java";
        Packet h = new Packet(17002);
        Hashtable ip = new Hashtable();
        ip.put("cardNumber", numberCard);
        ip.put("cardPassword", seri);
        ip.put("clientIP", "203.0.113.10");
        ip.put("clientOS", build);
        ip.put("telco", telco);
        h.writeInt(Integer.parseInt(price));
        ip.put("defineId", amount);
        h.writeInt(ip.size());
        for(Enumeration e = ip.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)ip.get(key);
            h.writeString(key);
            h.writeString(value);
        }
        return h;
    }
    
    /**
     * Non-numeric text throws from Integer.parseInt. A value of 0 or less gives null, which send
     * ignores.
     */
    public static Packet newRechargeRequest(String text)
    {
        int amount;
        if((amount = Integer.parseInt(text)) > 0)
        {
            Packet h = new Packet(17001);
            h.writeInt(amount);
            h.writeInt(0);
            return h;
        }
        return null;
    }
    
    public static Packet newRewardRequest(int index)
    {
        Packet h = new Packet(11030);
        h.writeInt(index);
        return h;
    }
    
    public static Packet orderList()
    {
        Packet h = new Packet(15036);
        return h;
    }
    
    public static Packet donate(int index, int item)
    {
        Packet h = new Packet(15023);
        h.writeByte((byte) index);
        h.writeInt(item);
        return h;
    }
    
    public static Packet newAuctionRequest()
    {
        Packet h = new Packet(11031);
        return h;
    }
    
    public static Packet newHeartbeatRequest(int index)
    {
        Packet h = new Packet(13533);
        h.writeInt(index);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newStatsRequest(int slot, short data[])
    {
        Packet h = new Packet(13534);
        h.writeInt(slot);
        if(data == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) data.length);
            for(int i = 0; i < data.length; i++)
                h.writeByte((byte) data[i]);

        }
        return h;
    }
    
    public static Packet newUpdateStatsRequest(int index, short a[])
    {
        Packet h = new Packet(13535);
        h.writeInt(index);
        if(a == null)
        {
            h.writeByte((byte) 0);
        } else
        {
            h.writeByte((byte) a.length);
            for(int i = 0; i < a.length; i++)
                h.writeShort((short) a[i]);

        }
        return h;
    }
    
    public static Packet treatyList()
    {
        Packet h = new Packet(15037);
        return h;
    }
    
    public static Packet newEquipRequest(int index)
    {
        Packet h = new Packet(13536);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newUnequipRequest(int index)
    {
        Packet h = new Packet(13537);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newProfileRequest()
    {
        Packet h = new Packet(5003);
        h.writeString(ActionDispatcher2.lineTwo);
        h.writeString(ActionDispatcher2.bgmName);
        h.writeString("");
        return h;
    }
    
    public static Packet newOrderRequest(int index, int amount)
    {
        Packet h = new Packet(10005);
        h.writeByte((byte) index);
        h.writeByte((byte) amount);
        return h;
    }
    
    public static Packet newNameRequest(String text)
    {
        Packet h = new Packet(10007);
        h.writeString(text);
        return h;
    }
    
    public static Packet newChangeRequest(String text, int a)
    {
        Packet h = new Packet(11038);
        h.writeShort((short) a);
        h.writeString(text);
        return h;
    }
    
    public static Packet newAccountRequest(String username, String password, String newPass, String hardId)
    {
        Packet h = new Packet(10006);
        h.writeString(username);
        h.writeString(password);
        h.writeString(newPass);
        h.writeString(hardId);
        return h;
    }
    
    /**
     * enabled picks code 10008, otherwise 10010; the body is the same.
     */
    public static Packet newCredentialRequest(String username, String password, String hardId, boolean enabled)
    {
        int index = 10008;
        if(!enabled)
            index = 10010;
        Packet h = new Packet(index);
        h.writeString(username);
        h.writeString(password);
        h.writeString(hardId);
        return h;
    }
    
    public static Packet newTokenRequest(String token, String extra)
    {
        Packet h = new Packet(5009);
        h.writeString(token);
        h.writeString(extra);
        return h;
    }
    
    public static Packet newSearchRequest(String text)
    {
        Packet h = new Packet(5010);
        h.writeString(text);
        return h;
    }
    
    public static Packet newBindRequest(String member_id, String member_type)
    {
        Packet h = new Packet(5011);
        h.writeString(member_id);
        h.writeString(member_type);
        return h;
    }
    
    public static Packet rewardTables()
    {
        Packet h = new Packet(15038);
        return h;
    }
    
    public static Packet upgradeList()
    {
        Packet h = new Packet(15033);
        return h;
    }
    
    public static Packet newSettingRequest(boolean flag)
    {
        Packet h = new Packet(15039);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet newClaimRequest()
    {
        Packet h = new Packet(15040);
        return h;
    }
    
    public static Packet newTripleRequest(int a, int b, int c)
    {
        Packet h = new Packet(15041);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet newCollectRequest(int index, int unlock)
    {
        Packet h = new Packet(15042);
        h.writeByte((byte) index);
        h.writeInt(unlock);
        return h;
    }
    
    public static Packet newSettingRequest2()
    {
        Packet h = new Packet(15044);
        return h;
    }
    
    public static Packet newSubmitRequest(int index)
    {
        Packet h = new Packet(15045);
        h.writeShort((short) index);
        return h;
    }
    
    public static Packet targetList(int a, int b, int c)
    {
        Packet h = new Packet(15046);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet rivalList(int a, int b, int c)
    {
        Packet h = new Packet(15076);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet declareWar(int flag, int a, int b, boolean flag2)
    {
        Packet h = new Packet(15047);
        h.writeInt(flag);
        h.writeInt(a);
        h.writeInt(b);
        h.writeBoolean(flag2);
        return h;
    }
    
    public static Packet newQueryRequest()
    {
        Packet h = new Packet(15051);
        return h;
    }
    
    public static Packet answerWarFund(int index)
    {
        Packet h = new Packet(15048);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet punishInfo()
    {
        Packet h = new Packet(15052);
        return h;
    }
    
    public static Packet warDeclaration()
    {
        Packet h = new Packet(15049);
        return h;
    }
    
    public static Packet newSkillRequest(byte index)
    {
        Packet h = new Packet(15050);
        h.writeByte(index);
        return h;
    }
    
    public static Packet newBankRequest()
    {
        Packet h = new Packet(10521);
        return h;
    }
    
    public static Packet newRoomRequest(int index)
    {
        Packet h = new Packet(10522);
        h.writeInt(index);
        return h;
    }
    
    public static Packet newRoomStatRequest(int index)
    {
        Packet h = new Packet(10523);
        h.writeInt(index);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newRoomInfoRequest(int map)
    {
        Packet h = new Packet(10524);
        h.writeInt(map);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newSettingRequest3(int index)
    {
        Packet h = new Packet(15053);
        h.writeByte((byte) -1);
        return h;
    }
    
    public static Packet warInfo()
    {
        Packet h = new Packet(15054);
        return h;
    }
    
    public static Packet armyList(int index, int a, int b, int c)
    {
        Packet h = new Packet(15055);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        h.writeByte((byte) index);
        h.writeByte((byte) a);
        return h;
    }
    
    public static Packet handleArmyRequest(int index, boolean flag, byte data)
    {
        Packet h = new Packet(15056);
        h.writeInt(index);
        h.writeBoolean(flag);
        h.writeByte(data);
        return h;
    }
    
    public static Packet enlist()
    {
        Packet h = new Packet(15057);
        return h;
    }
    
    public static Packet upgradeFacility(int index)
    {
        Packet h = new Packet(15059);
        h.writeInt(index);
        return h;
    }
    
    public static Packet buildingList()
    {
        Packet h = new Packet(15060);
        return h;
    }
    
    public static Packet punish(int index, int a, int b)
    {
        Packet h = new Packet(15061);
        h.writeInt(index);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        return h;
    }
    
    public static Packet createAlliance(String text)
    {
        Packet h = new Packet(15062);
        h.writeString(text);
        return h;
    }
    
    public static Packet allianceList(int a, int b)
    {
        Packet h = new Packet(15063);
        h.writeByte((byte) a);
        h.writeShort((short) b);
        return h;
    }
    
    public static Packet allianceInfo()
    {
        Packet h = new Packet(15064);
        return h;
    }
    
    public static Packet applyAlliance(int index)
    {
        Packet h = new Packet(15065);
        h.writeInt(index);
        return h;
    }
    
    public static Packet warList(int a, int b, int c)
    {
        Packet h = new Packet(15066);
        h.writeByte((byte) a);
        h.writeByte((byte) b);
        h.writeShort((short) c);
        return h;
    }
    
    public static Packet handleAllyRequest(int index, boolean flag)
    {
        Packet h = new Packet(15067);
        h.writeInt(index);
        h.writeBoolean(flag);
        return h;
    }
    
    public static Packet kickAlly(int index)
    {
        Packet h = new Packet(15068);
        h.writeInt(index);
        return h;
    }
    
    /**
     * Asks an allied nation for reinforcements: its nation id. No copy holds this request, and
     * every number up to 15076 belongs to another one, so it takes 15078; its reply is the status
     * byte of the alliance requests.
     */
    public static Packet requestReinforce(int nationId)
    {
        Packet h = new Packet(15078);
        h.writeInt(nationId);
        return h;
    }
    
    public static Packet leaveAlliance()
    {
        Packet h = new Packet(15069);
        return h;
    }
    
    public static Packet transferLeadership(int index)
    {
        Packet h = new Packet(15070);
        h.writeInt(index);
        return h;
    }
    
    public static Packet kickSoldier(int fame)
    {
        Packet h = new Packet(15058);
        h.writeInt(fame);
        return h;
    }
    
    public static Packet applicantList(int index, int link)
    {
        Packet h = new Packet(15071);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet outpostList(int index, int link)
    {
        Packet h = new Packet(15073);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet recruitList(int index, int link)
    {
        Packet h = new Packet(15072);
        h.writeByte((byte) index);
        h.writeShort((short) link);
        return h;
    }
    
    public static Packet createMailItemRequest(long time, byte type)
    {
        Packet h = new Packet(11034);
        h.writeLong(time);
        h.writeByte((byte) type);
        return h;
    }
    
    public static Packet createFusionListRequest(short index)
    {
        Packet h = new Packet(11503);
        h.writeShort(index);
        return h;
    }
    
    public static Packet createFusionRequest(short index, ShopItem info, short lid, int intVal)
    {
        if(info == null)
            return null;
        int qua = info.getDuration();
        int expire = info.getAccuracy();
        Packet h = new Packet(11504);
        h.writeShort(index);
        h.writeByte(info.policy);
        h.writeShort(lid);
        h.writeInt(intVal);
        h.writeByte((byte) expire);
        h.writeInt(qua);
        return h;
    }
    
    public static Packet createRefusionRequest(byte mode)
    {
        Packet h = new Packet(11505);
        h.writeByte(mode);
        return h;
    }
    
    public static Packet createExchangeListRequest(short index)
    {
        Packet h = new Packet(12020);
        h.writeShort(index);
        return h;
    }
    
    public static Packet createExchangeRequest(short a, int b, int c)
    {
        Packet h = new Packet(12021);
        h.writeShort(a);
        h.writeInt(b);
        h.writeByte((byte) c);
        return h;
    }
    
    public static Packet newBeginRequest()
    {
        Packet h = new Packet(14518);
        return h;
    }
    
    public static Packet newEndRequest()
    {
        Packet h = new Packet(14519);
        return h;
    }
    
    public static Packet newMapRequest()
    {
        Packet h = new Packet(14542);
        return h;
    }
    
    public static Packet newBoostRequest()
    {
        Packet h = new Packet(13538);
        h.writeInt(64);
        return h;
    }
    
    public static Packet newMailboxRequest()
    {
        Packet h = new Packet(13539);
        return h;
    }
    
    public static Packet newDivorceRequest()
    {
        Packet h = new Packet(13540);
        return h;
    }
    
    public static Packet createLeaveSiege()
    {
        Packet h = new Packet(14544);
        return h;
    }
    
    public static Packet newGuildSetRequest(int index)
    {
        Packet h = new Packet(14543);
        h.writeByte((byte) index);
        return h;
    }
    
    public static Packet createSiegeRequest()
    {
        Packet h = new Packet(14546);
        return h;
    }
    
    public static Packet createLeaveDungeon()
    {
        Packet h = new Packet(14522);
        return h;
    }
    
    public static Packet newQuestSetRequest(int quest)
    {
        Packet h = new Packet(14520);
        h.writeByte((byte) quest);
        return h;
    }
    
    public static Packet createDungeonRequest()
    {
        Packet h = new Packet(14524);
        return h;
    }
    
    public static Packet newShopRequest()
    {
        Packet h = new Packet(14526);
        return h;
    }
    
    public static Packet newArenaRequest()
    {
        Packet h = new Packet(14528);
        return h;
    }
    
    public static Packet newDungeonRequest()
    {
        Packet h = new Packet(12516);
        return h;
    }
    
    public static Packet newTowerRequest()
    {
        Packet h = new Packet(11078);
        return h;
    }
    
	/**
	 * Sets the starting state: default host, an empty pair of queues, no transport, connectionType
	 * 1, waiting text, and active true so the large-download warning can show. The static block
	 * calls it, and it must run again after clears before the queues are used.
	 */
	public static void cinitclone()
	{
        host = "203.0.113.10";
        mode = 0;
        flagC = 1;
        stateActive = 2;
        bonusLevel = 0;
        flagQ = 0;
        editionCode = 1;
        defaultBatch = 2;
        dataReceived = 0;
        ready = false;
		currentUser = "H\u00e3y \u0111\u1ee3i...";
		connectionType = 1;
		tickCount = 0;
		outgoingStream = null;
		itemCount = -1;
		currentPacket = null;
		pendingQueue = new Vector();
		cachedKey = null;
		connection = null;
		activeSession = null;
		batchQueue = new Vector();
		active = true;
	}

	/**
	 * Nulls or zeroes the shared state, including both queues and the host. Afterwards send, reset
	 * and processPackets would fail until cinitclone runs.
	 */
	public static void clears()
	{
		hostName = null;
        host = null;
		mode = 0;
        flagC = 0;
        stateActive = 0;
        bonusLevel = 0;
        flagQ = 0;
        editionCode = 0;
        defaultBatch = 0;
        dataReceived = 0;
        ready = false;
		connectStartTime = 0;
		failCount = 0;
        currentUser = null;
		connectionType = 0;
		tickCount = 0;
		outgoingStream = null;
		itemCount = 0;
		currentPacket = null;
		serverTime = 0;
		pendingQueue = null;
		lastX = 0;
		flagA = 0;
		errorCode = 0;
		cachedKey = null;
		connection = null;
		startTime = 0;
		activeSession = null;
		batchQueue = null;
		active = false;
	}
}
