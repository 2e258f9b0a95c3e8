/*
 * Holds the client-side state of one challenge session, fills it from server packets and drives
 * the window that shows it. open builds an instance either from a supplied packet or by sending
 * request 12511 and reading the reply, then creates its screen and stores it in
 * GameCanvas.teamData, which the other static methods read as the current session. handleResult
 * applies later server packets to that shared instance, sendChallenge posts a 12513 action and
 * stores the returned score, and update runs each frame to show one-time messages, route pointer
 * releases to the window and poll the server. close clears the shared reference, after which
 * handleResult and sendChallenge do nothing.
 */
package game3;

public final class Challenge {
    /**
     * Set by open on the request path and cleared by update once the welcome message is shown;
     * being static, it is shared by all instances.
     */
    private static boolean pendingNotice;
    /**
     * Wall-clock time in milliseconds before which update sends no further poll.
     */
    private long nextUpdate;
    /**
     * Counts kind-3 results; the fourth one resets it to 0 and triggers a map request.
     */
    private int failCount;

    /**
     * Bit set tested through hasFlag; bit 1 triggers the failure message in update and bit 2 the
     * victory message in handleResult, each cleared after it is shown.
     */
    private int flags;

    public String title;
    public byte level;
    public short playerId;
    public int score;
    public int points;
    public int limit;
    public int reward;
    public Player2 opponent;
    public Screen screen;
    /**
     * Last field read by readFrom; handleResult uses it to choose between its two victory
     * messages.
     */
    private boolean finished;
    /**
     * Set by open so the next handleResult forces a full fill of the window, then cleared there.
     */
    private boolean needsRefresh;

    private boolean hasFlag(int flag) {
        return MathUtil.hasBit(flag, flags);
    }

    public final void setFlag(boolean on, int flag) {
        flags = MathUtil.setBit(on, flag, flags);
    }

    public Challenge() {
        screen = null;
        failCount = 0;
    }

    /**
     * Creates window type 117 and attaches a PageBrowser that reads its data from this challenge
     * before the handler is made and the window centred; the caller must store the result in
     * screen.
     */
    private Screen buildScreen() {
        Screen scr = Screen.createWindow(117);
        PageBrowser page = PageBrowser.create(scr);
        page.setQueue(this);
        scr.createHandler();
        scr.centerRoot();
        return scr;
    }

    /**
     * Does nothing without a current player. On the request path, a failed send, a missing reply
     * or a negative result byte all return before teamData is touched, and a negative result also
     * shows the server's error string.
     */
    public static void open(Packet pkt, boolean isRequest) {
        Player4 player = ActionDispatcher2.player;
        if (player == null)
            return;
        Challenge challenge = new Challenge();
        if (isRequest) {
            boolean ok = true;
            Packet req = new Packet(12511);
            if (!PacketFactory.sendSimple(req)) {
                ok = false;
            } else {
                Packet reply = PacketFactory.getCurrentRequest();
                if (reply == null) {
                    ok = false;
                } else {
                    byte result = reply.readByte();
                    if (result < 0) {
                        Screen.createErrorWindow(reply.readString());
                        ok = false;
                    } else {
                        challenge.readFrom(reply);
                    }
                }
            }
            if (!ok)
                return;
        } else {
            if (pkt == null)
                return;
            challenge.readFrom(pkt);
        }
        // The screen is built only after readFrom, so the page sees the loaded fields on its first
        // fill.
        challenge.screen = challenge.buildScreen();
        GameCanvas.teamData = challenge;
        ActionDispatcher2.addEffect(58);
        Screen.fillDetails(challenge.screen, true);
        // Only a session opened by request shows the welcome text in the next update.
        if (isRequest)
            pendingNotice = true;
        GameCanvas.teamData.needsRefresh = true;
    }

    /**
     * The first byte selects the case: 1 and 2 close the session, 3 counts a failure, 0 carries a
     * full state update, and any other value is ignored.
     */
    public static void handleResult(Packet pkt) {
        if (pkt == null)
            return;
        Challenge current = GameCanvas.teamData;
        if (current == null)
            return;
        byte kind = pkt.readByte();
        if (kind == 1) {
            close(false);
            return;
        }
        if (kind == 2) {
            close(false);
            return;
        }
        if (kind == 3) {
            // For example the count goes 1, 2, 3, 4; at 4 it is reset to 0 and a map request is
            // sent.
            current.failCount++;
            if (current.failCount > 3) {
                current.failCount = 0;
                Packet req = PacketFactory.newMapRequest2();
                PacketFactory.sendSimple(req);
            }
            return;
        }
        if (kind != 0)
            return;
        // Captured before readFrom overwrites them so a change of player or a pending refresh can
        // be detected afterwards.
        short oldPlayer = current.playerId;
        boolean wasRefresh = current.needsRefresh;
        current.readFrom(pkt);
        // When bit 2 is set, finished picks a fixed text, otherwise a text filled with playerId
        // and title; the flag is cleared so the message appears once.
        if (current.hasFlag(2)) {
            String body = "";
            if (GameCanvas.teamData != null) {
                if (GameCanvas.teamData.finished) {
                    body = "Ch\u00fac m\u1eebng mi \u0111\u00e1nh b\u1ea1i m\u1ecdi k\u1ebb khi\u00eau chi\u1ebfn \u1edf \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng! \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng h\u00f4m nay \u0111\u00e3 k\u1ebft th\u00fac, mai h\u00e3y t\u1edbi ";
                } else {
                    body = ScreenUtil.formatArgs(
                            "Ch\u00fac m\u1eebng mi \u0111\u00e1nh b\u1ea1i Th\u1ee7 H\u1ed9 Gi\u1ea3, gi\u1edd mi v\u00e0o /cFFFF00t\u1ea7ng %U /p \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng\uff0c/cFFFF00%U/p ch\u1eb7n tr\u01b0\u1edbc m\u1eb7t, \u0111\u00e1nh b\u1ea1i y m\u1edbi c\u00f3 th\u1ec3 \u0111i ti\u1ebfp!",
                            new String[] { GameCanvas.teamData.playerId + "", GameCanvas.teamData.title });
                }
            }
            Screen.createErrorWindow(body);
            current.setFlag(false, 2);
        }
        // A full refill happens when playerId changed or open left a refresh pending; otherwise
        // fillDetails gets false.
        boolean needFill = oldPlayer != GameCanvas.teamData.playerId || wasRefresh;
        if (wasRefresh)
            current.needsRefresh = false;
        // With no screen yet, one is built and filled fully whatever needFill says.
        if (current.screen == null) {
            current.screen = current.buildScreen();
            Screen.fillDetails(current.screen, true);
            return;
        }
        PageBrowser page = current.screen.getWindowData();
        if (page == null)
            return;
        page.setQueue(current);
        Screen.fillDetails(current.screen, needFill);
    }

    /**
     * Sends the kind byte with the current playerId as request 12513. A negative reply code shows
     * the server's error text; otherwise the returned text is shown, the returned int becomes
     * score, and the window is refilled if it has page data.
     */
    public static void sendChallenge(byte kind) {
        if (GameCanvas.teamData == null)
            return;
        Packet out = new Packet(12513);
        out.writeByte(kind);
        out.writeShort(GameCanvas.teamData.playerId);
        if (!PacketFactory.sendSimple(out))
            return;
        Packet reply = PacketFactory.getCurrentRequest();
        if (reply == null)
            return;
        byte code = reply.readByte();
        if (code < 0) {
            Screen.createErrorWindow(reply.readString());
            return;
        }
        String body = reply.readString();
        int points = reply.readInt();
        Screen.createErrorWindow(body);
        GameCanvas.teamData.score = points;
        PageBrowser page;
        if (GameCanvas.teamData.screen != null && (page = GameCanvas.teamData.screen.getWindowData()) != null) {
            page.setQueue(GameCanvas.teamData);
            Screen.fillDetails(GameCanvas.teamData.screen, true);
        }
    }

    /**
     * The first two blocks show one-time messages and clear their triggers, so each appears on a
     * single frame.
     */
    public final void update(int dt) {
        if (hasFlag(1)) {
            String body = null;
            String msg = "Khi\u00eau chi\u1ebfn th\u1ea5t b\u1ea1i. Khi\u00eau chi\u1ebfn Th\u1ee7 H\u1ed9 Gi\u1ea3 th\u1ea5t b\u1ea1i kh\u00f4ng c\u00f3 b\u1ea5t c\u1ee9 t\u1ed5n th\u1ea5t n\u00e0o, mi c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c khi\u00eau chi\u1ebfn.";
            Screen.createErrorWindow(msg);
            setFlag(false, 1);
        }
        if (pendingNotice) {
            String text;
            text = GameCanvas.teamData == null ? ""
                    : ScreenUtil.fillPlaceholder(
                            "Ch\u00e0o m\u1eebng t\u1edbi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng, mi \u0111ang \u1edf /cFFFF00t\u1ea7ng %U/p, \u0111\u00e1nh b\u1ea1i Th\u1ee7 H\u1ed9 Gi\u1ea3 c\u1ee7a t\u1ea7ng n\u00e0y m\u1edbi c\u00f3 t\u01b0 c\u00e1ch khi\u00eau chi\u1ebfn t\u1ea7ng ti\u1ebfp theo.\n\n\u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng m\u1ed7i l\u1ea7n gi\u00e0nh chi\u1ebfn th\u1eafng 1 tr\u1eadn s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c /cFFFF001 \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn/p, d\u00f9ng \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn c\u00f3 th\u1ec3 \u0111\u1ed5i th\u01b0\u1edfng.",
                            GameCanvas.teamData.playerId + "");
            Screen.createErrorWindow(text);
            pendingNotice = false;
        }
        Challenge self = this;
        if (self.screen != null) {
            // A release position of -1 on either axis means no pointer release to handle this
            // frame.
            int wx = GameCanvas.getPointerX(GameCanvas.releasePos);
            int wy = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (wx != -1 && wy != -1) {
                Painter.markCell(wx, wy, 1);
                LayoutGroup grid = self.screen.getLayout();
                Widget w;
                // A touched widget becomes the current cell, is activated, and the handler is
                // notified with 0.
                if (grid != null && (w = grid.findTouchTargetAt(wx, wy)) != null) {
                    self.screen.setCurrentCell(w);
                    Screen.activateItem(w);
                    self.screen.notifyHandler(0);
                }
            }
        }
        Challenge s = this;
        if (s.screen != null)
            s.screen.handleKeyAction(dt);
        // While the connection is busy the poll is skipped without moving nextUpdate, so it is
        // retried on the next frame instead of overlapping a pending request.
        if (PacketFactory.connection != null &&
                PacketFactory.connection.isBusy())
            return;
        // Poll the server at most every five seconds.
        if (System.currentTimeMillis() < nextUpdate)
            return;
        Packet req = PacketFactory.newDungeonRequest();
        PacketFactory.sendRequest(req);
        // The next poll is allowed 5000 ms after this one is sent.
        nextUpdate = System.currentTimeMillis() + 5000L;
    }

    /**
     * Clears the shared session and posts effect 13, the counterpart of effect 58 posted by open.
     */
    public static void close(boolean send) {
        GameCanvas.teamData = null;
        ActionDispatcher2.addEffect(13);
    }

    /**
     * Reads fields in the exact order the server writes them; the unassigned reads skip values.
     * With no current player it returns before reading, so all fields keep their old values.
     */
    private void readFrom(Packet pkt) {
        if (pkt == null)
            return;
        Player4 player = ActionDispatcher2.player;
        if (player == null)
            return;
        pkt.readShort();
        opponent = new Player2();
        String name = pkt.readString();
        int x = pkt.readInt();
        int y = pkt.readInt();
        int z = pkt.readInt();
        byte face = pkt.readByte();
        byte mode = pkt.readByte();
        int rating = pkt.readInt();
        int myRating = pkt.readInt();
        opponent.setName(name);
        opponent.setSpriteCode(x);
        opponent.setVariant(y);
        opponent.setAttributes(z);
        opponent.setSide(face);
        opponent.setLook(mode);
        opponent.rating = rating;
        player.rating = myRating;
        points = pkt.readInt();
        limit = pkt.readInt();
        reward = pkt.readInt();
        title = pkt.readString();
        level = pkt.readByte();
        pkt.readByte();
        playerId = pkt.readShort();
        score = pkt.readInt();
        pkt.readShort();
        pkt.readShort();
        finished = pkt.readBoolean();
    }

    /**
     * Resets the static welcome-message trigger so no stale notice carries over.
     */
    public static void clears() {
        pendingNotice = false;
    }

    public static void cinitclone() {
    }

    static {
        // Registers the class under id 6 when it is first loaded.
        Static.regClass(6);
        cinitclone();
    }
}
