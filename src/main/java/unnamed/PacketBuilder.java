package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PacketBuilder {
    public static byte editionCode;
    public static String title;
    /**
     * Start of the current wait; drawStatus measures elapsed time from it, and it is reset
     * whenever data arrives during sendAndWaitWithTimeout.
     */
    public static long connectStartTime;
    public static boolean active;
    public static String label;
    /**
     * Polled by sendAndWaitWithTimeout; a nonzero value shows the receiving-data label and is then
     * cleared.
     */
    public static byte dataFlag;
    public static Connector2 dialog;
    public static NetworkClient connection;
    /**
     * Time of the next heartbeat send, 10 s ahead with a Connector2 and 5 s ahead without one.
     */
    public static long elapsedTime;
    public static Packet lastRequest;
    public static byte flagB;
    public static byte flagC;
    public static byte flagD;
    public static byte gameFlags;
    private static String host;
    /**
     * Packets waiting for the next HTTP request; buildPayload writes them before the request's own
     * packet and then empties the list.
     */
    private static Vector itemList;
    private static byte flagQ;
    private static byte flagR;
    /**
     * Count of consecutive request timeouts; at 3 both links are closed.
     */
    private static byte flagS;
    public static int countK;
    /**
     * 1 after a NetworkClient connection succeeded, 2 after the HTTP fallback was chosen.
     */
    private static int connectionType;
    /**
     * Earliest time sendKeepAlive may send again, 15 s after its last send.
     */
    private static long lastUpdate;
    /**
     * Command of the last recorded response, -1 for none; sendAndWaitWithTimeout succeeds only
     * when this equals the sent command.
     */
    private static int countU;
    private static Packet pendingPacket;
    /**
     * flagX and flagY hold the last cell sent or stored, so unchanged positions are not resent.
     */
    private static byte flagX;
    private static byte flagY;
    /**
     * Request sequence number sent as Q, cycling 1 to 9.
     */
    private static byte flagZ;
    private static Vector deferredQueue;
    private static boolean busy;
    private static String baseUrl;

    static {
        Static.regClass(29);
        initStatics();
    }

    // Draws the centred "please wait" box; after 10 seconds the elapsed seconds are shown instead of the progress bar.
    public static void drawStatus(Graphics g) {
        String text = label;
        long elapsed = System.currentTimeMillis() - connectStartTime;
        int seconds = (int) (elapsed / 1000L);
        boolean showSeconds = seconds > 10;
        if (showSeconds) {
            // Seconds appear only from 11 on; for example 11.5 s elapsed gives the label followed
            // by "(11)".
            text = new StringBuffer().append(text).append("(").append(seconds).append(")").toString();
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The box is the text width plus 10 px of padding, widened to at least GameCanvas.centerX.
        int boxWidth = GameUtils.font.stringWidth(text) + 10;
        if (boxWidth < GameCanvas.centerX) {
            boxWidth = GameCanvas.centerX;
        }

        int boxHeight = GameUtils.fontHeight + 10;
        Painter.drawPanel(g, (GameCanvas.screenWidth - boxWidth) / 2, (GameCanvas.screenHeight - boxHeight) / 2, boxWidth, boxHeight, new int[]{16770981, 5583650}, null, null, null, -1, -1);
        g.setColor(5583650);
        // Anchor 17 is Graphics.TOP | HCENTER, so the text is centred horizontally just above the
        // vertical middle.
        g.drawString(text, GameCanvas.centerX, GameCanvas.centerY - GameUtils.halfFontHeight, 17);
        if (!showSeconds && elapsed > 0L) {
            // The bar grows one pixel per 100 ms and is capped at the box width; at 3.5 s it is 35
            // px wide, centred under the text.
            int barWidth = (int) (elapsed / 100L);
            if (barWidth >= boxWidth) {
                barWidth = boxWidth;
            }

            int barY = GameCanvas.centerY + GameUtils.halfFontHeight;
            int barX = GameCanvas.centerX - barWidth / 2;
            g.setColor(5583650);
            g.fillRect(barX, barY, barWidth, 2);
        }

    }

    /**
     * Drops queued packets, forgets any recorded response and clears the timeout counter.
     */
    public static void resetQueue() {
        PacketBuilder.itemList.removeAllElements();
        resetRequest();
        flagS = 0;
    }

    private static void resetRequest() {
        countU = -1;
        pendingPacket = null;
    }

    /**
     * Records a response command so a waiting sendAndWaitWithTimeout can match it against its
     * packet.
     */
    private static void setRequest(int command, Packet packet) {
        countU = command;
        pendingPacket = packet;
    }

    public static Packet getCurrentRequest() {
        return pendingPacket;
    }

    /**
     * Null packets are ignored; without a NetworkClient the packet waits in itemList even when a
     * Connector2 is open.
     */
    public static void sendOrQueue(Packet packet) {
        if (packet != null) {
            if (connection != null) {
                sendRequest(packet);
            } else {
                PacketBuilder.itemList.addElement(packet);
            }
        }
    }

    /**
     * Joins the bytes of queued packets, in queue order, then the given packet, and encodes the
     * result with MathUtil.encode. Packets whose toBytes returns null are skipped. Any exception
     * returns null, and because the list is cleared only after every queued write, a failure
     * leaves the queue intact.
     */
    public static String buildPayload(Packet packet, boolean includeQueued) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        OutputStream out = new DataOutputStream(buffer);

        try {
            Packet queued;
            byte[] bytes;
            if (includeQueued) {
                for (int i = 0; i < PacketBuilder.itemList.size(); ++i) {
                    if ((queued = (Packet) PacketBuilder.itemList.elementAt(i)) != null && (bytes = queued.toBytes()) != null) {
                        out.write(bytes);
                    }
                }

                PacketBuilder.itemList.removeAllElements();
            }

            if (packet != null && (bytes = packet.toBytes()) != null) {
                out.write(bytes);
            }

            return MathUtil.encode(buffer.toByteArray());
        } catch (Exception ex) {
            return null;
        } finally {
            MathUtil.closeQuietly(buffer);
            MathUtil.closeQuietly(out);
        }
    }

    public static void heartbeat() {
        // With a Connector2 that is still busy the method returns without moving elapsedTime, so
        // the next call tries again at once.
        if (System.currentTimeMillis() >= elapsedTime) {
            if (dialog != null) {
                if (dialog.isPending()) {
                    return;
                }

                sendPositionIfChanged();
                sendPing();
                sendRequest(createKeepAlivePacket());
                elapsedTime = System.currentTimeMillis() + 10000L;
            } else {
                sendPositionIfChanged();
                sendPing();
                elapsedTime = System.currentTimeMillis() + 5000L;
            }
        }
    }

    /**
     * Records the player's current cell so the next sendPositionIfChanged only sends if the player
     * has moved since.
     */
    public static void storeCellPosition() {
        Unit player = AccountManager.player;
        if (player == null) {
            return;
        }

        flagX = (byte) player.getCellX();
        flagY = (byte) player.getCellY();
    }

	public static void sendPositionIfChanged() {
		Unit player = AccountManager.player;
		if (player == null) {
			return;
		}

		if (GameCanvas.state == 31) {
			return;
		}

		if (player.isGroupedElsewhere()) {
			return;
		}

		// Coordinates are cast to byte, so only their low 8 bits are compared and sent.
		byte cellX = (byte) player.getCellX();
		byte cellY = (byte) player.getCellY();

		// For example, after (5,6) was recorded, moving to (5,7) sends command 10504 with 5 and 7;
		// staying on (5,6) sends nothing.
		if (cellX == flagX && cellY == flagY) {
			return;
		}

		Packet packet = new Packet(10504);
		packet.writeByte(cellX);
		packet.writeByte(cellY);
		sendOrQueue(packet);

		// The cell is recorded even when the packet was only queued, so a queued move is not
		// queued again.
		flagX = cellX;
		flagY = cellY;
	}

    private static void sendPing() {
        if (GameCanvas.state != 31) {
            Packet packet = new Packet(10505);
            sendOrQueue(packet);
        }

    }

    /**
     * Stops the Connector2 worker and drops the reference so sendRequest no longer routes to it.
     */
    private static void closeSocket() {
        if (dialog != null) {
            dialog.running = false;
            dialog.stop();
        }

        dialog = null;
    }

	public static void sendKeepAlive() {
		// Only a NetworkClient link gets these keep-alives, and at most one per 15 s.
		if (connection == null) {
			return;
		}

		if (System.currentTimeMillis() < lastUpdate) {
			return;
		}

        Packet packet;
        sendRequest(packet = createKeepAlivePacket());
        lastUpdate = System.currentTimeMillis() + 15000L;
    }

    public static void closeHttp() {
        if (connection != null) {
            try {
                // Any exception from the disconnect or close is ignored so that connection is
                // always cleared afterwards.
                connection.sendDisconnect(true, (byte)4);
                connection.close();
            } catch (Exception ex) {
            }

            connection = null;
        }

    }

    public static boolean isHttpConnected() {
        // True only when the NetworkClient's address equals the socket URL for the current host,
        // so changing SaveData.label makes this false.
        return connection != null && connection.address != null && connection.address.equals(getSocketUrl()) ? true : false;
    }

    public static boolean tryHttpConnect() {
        String hostName = host;
        // A non-empty SaveData.label overrides the default host for both URLs; the HTTP URL uses
        // port 8079 and path /A?, the socket URL port 30000.
        if (!MathUtil.isEmpty(SaveData.label)) {
            hostName = SaveData.label;
        }

        return connect(new StringBuffer().append("http://").append(hostName).append(":8079").append("/A?").toString(), getSocketUrl());
    }

    private static String getSocketUrl() {
        String hostName = host;
        if (!MathUtil.isEmpty(SaveData.label)) {
            hostName = SaveData.label;
        }

        return new StringBuffer().append("socket://").append(hostName).append(":30000").toString();
    }

    public static boolean connect(String httpUrl, String socketUrl) {
        boolean dialogOpen = connectionType == 2 && dialog != null;
        boolean connectionOpen = connectionType == 1 && connection != null;
        // Already on the HTTP fallback: no new attempt is made, the NetworkClient is closed and
        // only the base URL is replaced.
        if (dialogOpen) {
            if (connection != null) {
                ChatMessage.send("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
            }

            closeHttp();
            baseUrl = httpUrl;
            return true;
        } else {
            // An open NetworkClient whose address matches the requested socket URL, where that URL
            // is not the current host's, is kept and only the Connector2 is closed.
            if (connectionOpen && connection.address != null && socketUrl != null && connection.address.equals(socketUrl) && !socketUrl.equals(getSocketUrl())) {
                if (dialog != null) {
                    ChatMessage.send("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
                }

                closeSocket();
                return true;
            } else {
                MenuItem request = MenuItem.create(httpUrl, socketUrl);
                // active and label drive drawStatus while the blocking loop below repaints.
                active = true;
                label = "\u0110ang k\u1ebft n\u1ed1i......";
                connectStartTime = System.currentTimeMillis();
                // Both old links are closed before the attempt so neither can receive traffic
                // meant for the new one.
                closeSocket();
                closeHttp();
                // The fallback deadline is 12 s after start, or 24 s when a socket was already
                // open.
                request.value = System.currentTimeMillis() + 12000L;
                if (connectionOpen) {
                    request.value += 12000L;
                }

                NetworkClient client = NetworkClient.open(request.info);
                boolean fallbackStarted = false;

                // Wait until the socket is up or the fallback attempt has reported a result.
                while(!client.hasFlag((byte)1) || !client.isConnected()) {
                    // Any nonzero request.kind ends the wait; the loop has no timeout of its own
                    // and runs until the client connects or a result arrives.
                    if (request.kind != 0) {
                        break;
                    }

                    // The fallback is started at most once, after the deadline set above.
                    if (!fallbackStarted && System.currentTimeMillis() >= request.value) {
                        ConnectTask.startConnect(request);
                        fallbackStarted = true;
                    }

                    GameCanvas.instance.repaintNow();
                    MathUtil.sleep(50L);
                }

                active = false;
                label = "H\u00e3y \u0111\u1ee3i...";
                // A connected NetworkClient takes priority even if the fallback also reported a
                // result.
                if (client.isConnected()) {
                    closeSocket();
                    connectionType = 1;
                    client.thread = null;
                    connection = client;
                    return true;
                } else if (request.kind == 1) {
                    closeHttp();
                    client.close2();
                    connectionType = 2;
                    Connector2.reset();
                    baseUrl = request.detail;
                    if (dialog == null) {
                        dialog = new Connector2();
                    }

                    return true;
                } else {
                    client.close2();
                    return false;
                }
            }
        }
    }

    public static void disconnect() {
        closeSocket();
        closeHttp();
    }

    public static RecordEntry sendRequest(Packet packet) {
        // Clearing countU first means any later match is a response to this request.
        resetRequest();
        // The NetworkClient is preferred over the Connector2. On that path a successful send still
        // returns null; only the HTTP path returns the RecordEntry that the wait loop matches.
        // With neither link the packet is dropped, not queued.
        if (connection != null) {
            if (packet == null) {
                return null;
            }

            if (!connection.sendPacket(packet)) {
                MenuScreen.initDefaultLabel();
                return null;
            }
        } else if (dialog != null) {
            RecordEntry entry = buildRequest(baseUrl, packet);
            dialog.submit(entry);
            return entry;
        }

        return null;
    }

    // Builds the query string of an HTTP request; queued packets and the given one go into the D parameter.
    public static RecordEntry buildRequest(String base, Packet packet) {
        String url = base;
        // The sequence wraps after 9: 9 increments to 10 and is reset to 1.
        ++flagZ;
        if (flagZ >= 10) {
            flagZ = 1;
        }

        String part = new StringBuffer().append(url).append("S=").append(AccountManager.cachedType).toString();
        url = new StringBuffer().append(part).append("&T=").append(countK).toString();
        url = new StringBuffer().append(url).append("&Q=").append(flagZ).toString();
        short command = -1;
        if (packet != null) {
            command = packet.getCommand();
        }

        int playerId;
        // With a player id, commands 2 and 10001 send P instead of A, command 3 sends both, and
        // other commands send only A; without an id, P and the fixed L, G, C, E and N fields are
        // sent.
        if ((playerId = AccountManager.getPlayerId()) > 0) {
            if (command != 2 && command != 10001) {
                url = new StringBuffer().append(url).append("&A=").append(playerId).toString();
                if (command == 3) {
                    url = new StringBuffer().append(url).append("&P=").append(AccountManager.timestamp).toString();
                }
            } else {
                url = new StringBuffer().append(url).append("&P=").append(AccountManager.timestamp).toString();
            }
        } else {
            part = new StringBuffer().append(url).append("&P=").append(AccountManager.timestamp).toString();
            part = new StringBuffer().append(part).append("&L=").append(5).toString();
            part = new StringBuffer().append(part).append("&G=").append(1000).toString();
            part = new StringBuffer().append(part).append("&C=").append(AccountManager.index).toString();
            part = new StringBuffer().append(part).append("&E=").append(310200).toString();
            url = new StringBuffer().append(part).append("&N=").append(1).toString();
        }

        // M is added only while packets are queued, and must be checked before buildPayload
        // empties the queue.
        if (PacketBuilder.itemList.size() > 0) {
            url = new StringBuffer().append(url).append("&M=").append(0).toString();
        }

        // If encoding fails, D is omitted and the queue stays for the next request.
        String payload = buildPayload(packet, true);
        if (payload != null) {
            url = new StringBuffer().append(url).append("&D=").append(payload).toString();
        }

        return new RecordEntry(url);
    }

    /**
     * Uses 90 seconds for both the socket and HTTP timeouts.
     */
    public static boolean sendAndWait(Packet packet) {
        return sendAndWaitWithTimeout(packet, 90, 90);
    }

    // Sends the packet and blocks until its response arrives or the timeout (in seconds) expires.
    public static boolean sendAndWaitWithTimeout(Packet packet, int socketTimeout, int httpTimeout) {
        if (packet == null) {
            return false;
        } else {
            active = true;
            connectStartTime = System.currentTimeMillis();
            // Timeouts are in seconds; 90 gives a deadline 90000 ms after the start.
            long socketDeadline = connectStartTime + (long)(socketTimeout * 1000);
            long httpDeadline = connectStartTime + (long)(httpTimeout * 1000);
            RecordEntry entry = sendRequest(packet);
            String savedLabel = label;
            int labelHold = 0;
            dataFlag = 0;

            while (true) {
                // The HTTP path ends on its deadline, when the Connector2 is idle, or when the
                // response for this entry exists; the socket path ends on its deadline, on a lost
                // link, or when isBlocking returns true for the command.
                if (dialog != null) {
                    if (System.currentTimeMillis() >= httpDeadline) {
                        // Each timeout increments the consecutive counter and shows its count in
                        // the notice; any other ending resets it.
                        ++flagS;
                        NotificationManager.postText(GameUtils.fillPlaceholders("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", new StringBuffer().append(flagS).append("").toString()));
                        break;
                    }

                    if (!dialog.isPending()) {
                        flagS = 0;
                        break;
                    }

                    if (dialog.hasResponse(entry)) {
                        flagS = 0;
                        break;
                    }
                } else {
                    if (System.currentTimeMillis() >= socketDeadline) {
                        ++flagS;
                        NotificationManager.postText(GameUtils.fillPlaceholders("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", new StringBuffer().append(flagS).append("").toString()));
                        break;
                    }

                    if (connection == null || !connection.isConnected()) {
                        break;
                    }

                    if (isBlocking(packet.getCommand(), true)) {
                        flagS = 0;
                        break;
                    }
                }

                if (dataFlag != 0) {
                    // Data arrival shows the receiving label for 5 polls, about 250 ms, and
                    // restarts connectStartTime so the status box starts again.
                    labelHold = 5;
                    label = "Nh\u1eadn d\u1eef li\u1ec7u";
                    dataFlag = 0;
                    connectStartTime = System.currentTimeMillis();
                } else if (labelHold > 0) {
                    --labelHold;
                } else {
                    label = savedLabel;
                }

                GameCanvas.instance.repaintNow();
                MathUtil.sleep(50L);
            }

            active = false;
            label = "H\u00e3y \u0111\u1ee3i...";
            onRequestFinished();
            boolean gaveUp = false;
            // After three consecutive timeouts both links are closed and the call fails.
            if (flagS >= 3) {
                closeSocket();
                closeHttp();
                MenuScreen.initDefaultLabel();
                gaveUp = true;
            }

            if (gaveUp) {
                return false;
            } else {
                // Success requires a recorded response for this exact command; a lost link ends
                // the wait with countU still -1 unless a response was recorded.
                return countU == packet.getCommand();
            }
        }
    }

    public static void deferRequest(Packet packet) {
        // Copies flagR into dataFlag, which a running sendAndWaitWithTimeout treats as data
        // arrival when nonzero, then keeps the packet in deferredQueue.
        dataFlag = flagR;
        deferredQueue.addElement(packet);
    }

}
