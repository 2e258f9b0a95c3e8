/*
 * Holds the state of one challenge against an opponent (wins, losses, round, rank, tier and
 * points) and drives the menu screen that shows it. start builds an instance from a fresh server
 * reply or from a given packet, installs it as MainCanvas.zoneScreen and opens its screen.
 * onMessage and sendAction then update whichever instance is installed, and stop clears it. onTick
 * handles pointer taps, forwards input to the screen and pings the server at most once every five
 * seconds. The static showIntro flag is set by a server-fetched start and consumed by the next
 * onTick, so the intro notice appears once per fetch.
 */
package app.ui;

public final class ChallengeState {

    static {
        // Runs once when the class loads; cinitclone has an empty body, so only the registration
        // call does anything here.
        Static.regClass(6);
        ChallengeState.cinitclone();
    }
    public String opponentName;
    public byte tier;
    public short rank;
    public int points;
    public int wins;
    public int losses;
    public int round;
    /**
     * Read as the last field of every state record; onMessage uses it to choose between its two
     * flag-2 notices.
     */
    private boolean pendingReward;
    /**
     * Static, so it is shared across instances: start sets it only on the server-fetch path, and
     * onTick or clears resets it.
     */
    private static boolean showIntro;
    /**
     * start sets it on the installed instance, and onMessage reads it as a request to animate the
     * next detail refresh and then clears it.
     */
    private boolean dirty;
    public Player2 opponent;
    /**
     * Bit set read through hasFlag. Bit 1 makes onTick show a failure notice, and bit 2 makes
     * onMessage show a progress notice; each bit is cleared after its notice. Nothing in this
     * class sets them true, so that happens through setFlag from outside.
     */
    private int flags;
    /**
     * Earliest wall-clock time in milliseconds for the next ping; it starts at 0, so the first
     * tick that is not blocked pings at once.
     */
    private long nextUpdateTime;
    public MenuScreen screen = null;
    /**
     * Counts type-3 messages; the fourth one in a row resets it and sends an inventory request.
     */
    private int failCount = 0;

    private boolean hasFlag(int mask) {
        return Util.testFlag(mask, this.flags);
    }

    /**
     * The value comes first and the mask second, the reverse of the order Util.testFlag takes in
     * hasFlag.
     */
    public final void setFlag(boolean value, int mask) {
        this.flags = Util.withFlag(value, mask, this.flags);
    }

    /**
     * Builds menu screen 117 with a Paginator that navigates through this instance, then prepares
     * and centres it. The caller must store the result in screen, because onTick and onMessage
     * only look at that field.
     */
    private MenuScreen createScreen() {
        MenuScreen s = MenuScreen.createScreen(117);
        Paginator paginator = Paginator.create(s);
        paginator.setNavigator(this);
        s.prepare();
        s.center();
        return s;
    }

    /**
     * Returns without touching zoneScreen when there is no player, the request cannot be sent, no
     * reply arrives or, on the packet path, pkt is null. The new instance becomes visible only
     * after its state has been read, so a failed fetch leaves any current view in place.
     */
    public static void start(Packet pkt, boolean fetchFromServer) {
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        ChallengeState view = new ChallengeState();
        if (fetchFromServer) {
            Packet reply;
            Packet req = new Packet(12511);
            if (!Network.sendWithTimeout(req)) {
                return;
            }
            reply = Network.getCurrent();
            if (reply == null) {
                return;
            }
            // A negative status byte means the next field is an error string to show; zero or more
            // means the rest is a state record for readState.
            int code = reply.readByte();
            if (code < 0) {
                MenuScreen.showNotice(reply.readString());
                return;
            }
            view.readState(reply);
        } else {
            if (pkt == null) {
                return;
            }
            view.readState(pkt);
        }
        // The screen is built after readState so that the first detail refresh shows the loaded
        // values.
        view.screen = view.createScreen();
        MainCanvas.zoneScreen = view;
        Game.addEffect(58);
        MenuScreen.updateDetailView(view.screen, true);
        // Only a state fetched from the server triggers the intro; a passed-in packet opens the
        // view silently.
        if (fetchFromServer) {
            ChallengeState.showIntro = true;
        }
        // Marks the new view so that the first state update from onMessage animates the refresh.
        MainCanvas.zoneScreen.dirty = true;
    }

    /**
     * The record must be read in exactly this order: the skipped reads keep the cursor aligned for
     * the fields after them. With no local player it returns before reading anything, so the
     * packet is left unconsumed.
     */
    private void readState(Packet pkt) {
        if (pkt == null) {
            return;
        }
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        pkt.readShort();
        // A fresh opponent object is made on every call, so a caller holding the previous one
        // keeps stale values.
        this.opponent = new Player2();
        String oppName = pkt.readString();
        int oppLevel = pkt.readInt();
        int oppHp = pkt.readInt();
        int oppMp = pkt.readInt();
        byte oppRank = pkt.readByte();
        byte oppClass = pkt.readByte();
        int playerHp = pkt.readInt();
        int playerMp = pkt.readInt();
        this.opponent.setName(oppName);
        this.opponent.setLevel(oppLevel);
        this.opponent.setHp(oppHp);
        this.opponent.setMp(oppMp);
        this.opponent.setRank(oppRank);
        this.opponent.setStars(oppClass);
        // The two ints read after the class byte go to the stamp fields of the opponent and of the
        // local player, in that order.
        this.opponent.stamp = playerHp;
        player.stamp = playerMp;
        this.wins = pkt.readInt();
        this.losses = pkt.readInt();
        this.round = pkt.readInt();
        this.opponentName = pkt.readString();
        this.tier = pkt.readByte();
        pkt.readByte();
        this.rank = pkt.readShort();
        this.points = pkt.readInt();
        pkt.readShort();
        pkt.readShort();
        this.pendingReward = pkt.readBoolean();
    }

    public final void onTick(int input) {
        String msg;
        if (this.hasFlag(1)) {
            msg = "Khiêu chiến thất bại. Khiêu chiến Thủ Hộ Giả thất bại không có bất cứ tổn thất nào, mi có thể tiếp tục khiêu chiến.";
            MenuScreen.showNotice(msg);
            this.setFlag(false, 1);
        }
        if (ChallengeState.showIntro) {
            // The %U placeholder is filled with the rank of the installed zoneScreen, not of this
            // instance, and the message is an empty string when none is installed.
            msg = MainCanvas.zoneScreen == null ? "" : GameUtil.fillPlaceholder("Chào mừng tới Đấu Trường Thiên Không, mi đang ở /cFFFF00tầng %U/p, đánh bại Thủ Hộ Giả của tầng này mới có tư cách khiêu chiến tầng tiếp theo.\n\nĐấu Trường Thiên Không mỗi lần giành chiến thắng 1 trận sẽ nhận được /cFFFF001 Điểm Khiêu Chiến/p, dùng Điểm Khiêu Chiến có thể đổi thưởng.", String.valueOf(MainCanvas.zoneScreen.rank));
            MenuScreen.showNotice(msg);
            ChallengeState.showIntro = false;
        }
        if (this.screen != null) {
            // Position of the current pointer slot; -1 on either axis means there is no tap to
            // handle.
            int prevX = MainCanvas.pointerX(MainCanvas.pointerSlot);
            int prevY = MainCanvas.pointerY(MainCanvas.pointerSlot);
            if (prevX != -1 && prevY != -1) {
                Painter.paintAt(prevX, prevY, 1);
                Group g = this.screen.getGroup();
                if (g != null) {
                    Widget target = g.findClickTarget(prevX, prevY);
                    if (target != null) {
                        // Selects the tapped widget and fires its action, then moves the selection
                        // back to index 0.
                        this.screen.select(target);
                        MenuScreen.fireItemAction(target);
                        this.screen.selectIndex(0);
                    }
                }
            }
        }
        if (this.screen != null) {
            this.screen.sendCommand(input);
        }
        // While the packet source is busy the ping is skipped without advancing nextUpdateTime, so
        // it is tried again on the next tick.
        if (Network.packetSource != null && Network.packetSource.isBusy()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < this.nextUpdateTime) {
            return;
        }
        Network.sendAndWait(Network.buildPing());
        // The five-second gap is measured from after sendAndWait returns, not from the time read
        // before the send.
        this.nextUpdateTime = System.currentTimeMillis() + 5000L;
    }

    /**
     * Dispatches on the first byte: types 1 and 2 both close the view, type 3 counts failures, and
     * type 0 carries a state record. Any other type, or a message with no installed view, is
     * ignored.
     */
    public static void onMessage(Packet pkt) {
        if (pkt == null) {
            return;
        }
        ChallengeState view = MainCanvas.zoneScreen;
        if (view == null) {
            return;
        }
        byte msgType = pkt.readByte();
        if (msgType == 1) {
            ChallengeState.stop(false);
            return;
        }
        if (msgType == 2) {
            ChallengeState.stop(false);
            return;
        }
        if (msgType == 3) {
            // For example, four type-3 messages move the count to 1, 2, 3 and then 4; since 4 > 3
            // it is reset to 0 and an inventory request goes out.
            ++view.failCount;
            if (view.failCount > 3) {
                view.failCount = 0;
                Packet reqInv = Network.buildInventoryRequest();
                Network.sendWithTimeout(reqInv);
            }
            return;
        }
        if (msgType == 0) {
            boolean playAnim;
            // Rank and dirty are captured before readState overwrites the instance, so that a
            // change can be detected afterwards.
            short beforeRank = view.rank;
            boolean wasDirty = view.dirty;
            view.readState(pkt);
            if (view.hasFlag(2)) {
                String msg = "";
                if (MainCanvas.zoneScreen != null) {
                    if (MainCanvas.zoneScreen.pendingReward) {
                        msg = "Chúc mừng mi đánh bại mọi kẻ khiêu chiến ở Đấu Trường Thiên Không! Đấu Trường Thiên Không hôm nay đã kết thúc, mai hãy tới ";
                    } else {
                        msg = GameUtil.fillPlaceholders("Chúc mừng mi đánh bại Thủ Hộ Giả, giờ mi vào /cFFFF00tầng %U /p Đấu Trường Thiên Không，/cFFFF00%U/p chặn trước mặt, đánh bại y mới có thể đi tiếp!", new String[]{String.valueOf(MainCanvas.zoneScreen.rank), MainCanvas.zoneScreen.opponentName});
                    }
                }
                MenuScreen.showNotice(msg);
                view.setFlag(false, 2);
            }
            // For example, a rank going from 5 to 6 animates the refresh even when dirty was
            // false.
            boolean needRefresh = beforeRank != MainCanvas.zoneScreen.rank;
            playAnim = needRefresh || wasDirty;
            if (wasDirty) {
                view.dirty = false;
            }
            // With no screen yet, one is created and always refreshed with animation. Otherwise
            // the refresh happens only when the screen has a paginator.
            if (view.screen == null) {
                view.screen = view.createScreen();
                MenuScreen.updateDetailView(view.screen, true);
            } else {
                Paginator paginator = view.screen.getPaginator();
                if (paginator != null) {
                    paginator.setNavigator(view);
                    MenuScreen.updateDetailView(view.screen, playAnim);
                }
            }
        }
    }

    /**
     * Sends request 12513 with the action byte and the current rank. The reply is either a
     * negative code plus an error string, or a message plus the new points total.
     */
    public static void sendAction(byte action) {
        if (MainCanvas.zoneScreen == null) {
            return;
        }
        Packet req = new Packet(12513);
        req.writeByte(action);
        req.writeShort(MainCanvas.zoneScreen.rank);
        if (!Network.sendWithTimeout(req)) {
            return;
        }
        Packet reply = Network.getCurrent();
        if (reply == null) {
            return;
        }
        byte code = reply.readByte();
        if (code < 0) {
            MenuScreen.showNotice(reply.readString());
            return;
        }
        String msg = reply.readString();
        int newPoints = reply.readInt();
        MenuScreen.showNotice(msg);
        // Points are replaced by the server's total, not added to the old value.
        MainCanvas.zoneScreen.points = newPoints;
        if (MainCanvas.zoneScreen.screen != null) {
            Paginator paginator = MainCanvas.zoneScreen.screen.getPaginator();
            if (paginator != null) {
                paginator.setNavigator(MainCanvas.zoneScreen);
                MenuScreen.updateDetailView(MainCanvas.zoneScreen.screen, true);
            }
        }
    }

    /**
     * Once zoneScreen is null, onMessage and sendAction do nothing until start installs a new
     * instance.
     */
    public static void stop(boolean saveLastScreen) {
        MainCanvas.zoneScreen = null;
        Game.addEffect(13);
    }

    public static void cinitclone() {
    }

    /**
     * Resets only the static intro flag; all other state lives on the zoneScreen instance.
     */
    public static void clears() {
        ChallengeState.showIntro = false;
    }

}
