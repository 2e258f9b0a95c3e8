/*
 * Drives the tournament screen. enterTournament builds a Tournament, optionally filling its header
 * from a 14536 request, and publishes it in MainCanvas.tournamentScreen; the static packet
 * handlers then act on whatever instance is stored there. update runs per frame: it shows pending
 * flag notices, routes pointer taps and commands to the menu, sends a round request at most every
 * 5 s and refreshes the paging at most every 5 min. draw paints the countdown and win count.
 * closeTournament clears the shared reference, after which every handler returns without effect.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Tournament {
    /**
     * Replaced with a fresh Vector on each successful fetchRanking and read by index through
     * getEntry.
     */
    private Vector players = new Vector();
    /**
     * Set only when entry went through a server request, so the welcome notice in notifyRoundStart
     * appears once after such an entry.
     */
    private boolean announced = false;
    public MenuScreen game = null;
    private FrameSet rankInfo = null;
    /**
     * Earliest time in milliseconds for the next round request; starting at 0 means the first
     * eligible update sends at once.
     */
    private long nextTime;
    /**
     * Earliest time for the next notifyRoundStart call; checked only after a round request has
     * just been sent.
     */
    private long nextCheck;
    /**
     * Bit set read through testFlag; update consumes bits 1 and 4 by showing a notice and clearing
     * the bit.
     */
    private int flags;
    /**
     * Absolute end time in milliseconds, built as the server's remaining time plus the local
     * clock; stays 0 until a header is read, which draw treats as already ended.
     */
    private long endTime;
    private short wins;
    private byte attempts;
    /**
     * Two draw anchors as {x, y}: entry 0 places the countdown, entry 1 the win count frames; both
     * start at (0, 0).
     */
    public int[][] boxes = new int[2][2];
    public static byte mode;
    public static byte phase;
    private int streak = 0;

    static {
        Static.regClass(13);
        cinitclone();
    }

    private boolean testFlag(int flag) {
        return Utils.hasBit(flag, this.flags);
    }

    public final void setFlag(boolean on, int flag) {
        this.flags = Utils.setFlag(on, flag, this.flags);
    }

    /**
     * With request false no packet is sent and the header fields stay zero, which suits
     * onStateUpdate filling them right after.
     */
    public static void enterTournament(byte kind, boolean request) {
        Tournament tournament = new Tournament();
        if (request) {
            // Request body is the kind byte; a negative status byte in the reply is followed by a
            // message string, otherwise by remaining ms (int), wins (short) and attempts (byte) in
            // that order.
            Packet packet = new Packet(14536);
            packet.writeByte(kind);
            if (!Network.sendWithTimeout(packet)) {
                return;
            }

            Packet response = Network.getCurrent();
            if (response == null) {
                return;
            }

            if (response.readByte() < 0) {
                MenuScreen.showNotice(response.readString());
                return;
            }

            // Reads the header straight into the new instance, before it is stored in
            // MainCanvas.tournamentScreen.
            tournament.endTime = response.readInt() + System.currentTimeMillis();
            tournament.wins = response.readShort();
            tournament.attempts = response.readByte();
        }

        // Builds menu screen 205 and binds its paginator to this instance; the page size is the
        // child count of group 20501.
        tournament.game = MenuScreen.createScreen(205);
        Paginator paginator = Paginator.create(tournament.game);
        paginator.setBinder(tournament);
        paginator.itemId = 0;
        Group group = tournament.game.getGroup(20501);
        // Returning here leaves MainCanvas.tournamentScreen as it was, so the new instance is
        // dropped.
        if (group == null) {
            return;
        }

        paginator.setPageSize(group.getChildCount());
        tournament.game.rebuild();
        tournament.rankInfo = Painter.loadFrames(2001);

        // Any exception from opening the panel is swallowed so the screen is still published
        // below.
        try {
            MenuScreen.openPanelFour();
        } catch (Exception ignored) {
        }

        // Published before the effect and preview so later static handlers already see this
        // instance.
        MainCanvas.tournamentScreen = tournament;
        Game.addEffect(54);
        tournament.game.center();
        MenuScreen.refreshPreview(tournament.game, true);
        if (request) {
            tournament.announced = true;
        }

    }

    /**
     * Layout: kind byte, then the header read by readHeader, then one int that is read and
     * discarded.
     */
    public static void onStateUpdate(Packet packet) {
        if (packet != null) {
            byte kind = packet.readByte();
            enterTournament(kind, false);
            readHeader(packet);
            packet.readInt();
        }
    }

    /**
     * Sends category and page as bytes and count as a short, so larger values are truncated by the
     * casts (category 300 becomes 44). Returns {Vector of Player2, Integer total} or null when
     * arguments are null, sending times out, there is no reply or the status is negative.
     */
    public static Object[] fetchRanking(MenuScreen screen, Tournament tournament, int category, int page, int count) {
        if (screen != null && tournament != null) {
            Packet request = new Packet(14537);
            request.writeByte((byte)category);
            request.writeByte((byte)page);
            request.writeShort((short)count);
            if (!Network.sendWithTimeout(request)) {
                return null;
            }

            Packet response = Network.getCurrent();
            if (response == null) {
                return null;
            }

            if (response.readByte() < 0) {
                MenuScreen.showNotice(response.readString());
                return null;
            }

            int total = response.readInt();
            // A signed byte, so a negative count yields an empty list.
            byte size = response.readByte();
            tournament.players = new Vector();

            for(int i = 0; i < size; ++i) {
                Player2 entry;
                if (response == null) {
                    entry = null;
                } else {
                    entry = new Player2();
                    // Field order per record: id, name, level, status, country, rank, points,
                    // tournament state.
                    entry.setId(response.readInt());
                    entry.setName(response.readString());
                    entry.setLevel(response.readInt());
                    entry.setStatus(response.readByte());
                    entry.setCountry(response.readByte());
                    entry.rank = response.readInt();
                    entry.points = response.readInt();
                    entry.tournamentState = response.readByte();
                }

                if (entry != null) {
                    tournament.players.addElement(entry);
                }
            }

            return new Object[]{tournament.players, new Integer(total)};
        }

        return null;
    }

    /**
     * Returns null for a null or empty list and for any index Utils.isIndexInvalid rejects.
     */
    public final Player2 getEntry(int index) {
        if (this.players != null && !this.players.isEmpty()) {
            if (Utils.isIndexInvalid(index, this.players)) {
                return null;
            }

            return (Player2)this.players.elementAt(index);
        }

        return null;
    }

    /**
     * Refreshes the current page; the welcome notice is shown only if announced is still set, then
     * it is cleared.
     */
    public static void notifyRoundStart() {
        Tournament tournament = MainCanvas.tournamentScreen;
        if (tournament == null) {
            return;
        }

        Paginator paginator = tournament.game.getPaginator();
        if (paginator != null) {
            paginator.update();
            if (tournament.announced) {
                tournament.announced = false;
                MenuScreen.showNotice("Ch\u00e0o m\u1eebng t\u1edbi \u0111\u1ea5u tr\u01b0\u1eddng, m\u00ed c\u00f3 th\u1ec3 /cFFFF00khi\u00eau chi\u1ebfn \u0111\u1ed1i th\u1ee7 trong \u0111\u1ea5u tr\u01b0\u1eddng /p, th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u00edch \u0111i\u1ec3m \u0111\u1ec3 \u0111\u1ed5i ph\u1ea7n th\u01b0\u1edfng phong ph\u00fa!");
            }
        }
    }

    /**
     * Result codes: 1 and 2 close the screen; 3 counts a streak and on the fourth consecutive 3
     * resets it and requests inventory (3,3,3 do nothing, the fourth sends); any other code resets
     * the streak, and 0 also reads a new header.
     */
    public static void onResult(Packet packet) {
        if (packet == null) {
            return;
        }

        Tournament tournament = MainCanvas.tournamentScreen;
        if (tournament == null) {
            return;
        }

        byte result = packet.readByte();
        if (result == 1) {
            closeTournament(false);
        } else if (result == 2) {
            closeTournament(false);
        } else if (result == 3) {
            tournament.streak++;
            if (tournament.streak > 3) {
                tournament.streak = 0;
                Network.sendWithTimeout(Network.buildInventoryRequest());
            }
        } else {
            tournament.streak = 0;
            if (result == 0) {
                readHeader(packet);
            }
        }
    }

    /**
     * Same field order as the header read in enterTournament: remaining ms int, wins short,
     * attempts byte.
     */
    private static void readHeader(Packet packet) {
        if (packet == null) {
            return;
        }

        Tournament tournament = MainCanvas.tournamentScreen;
        if (tournament == null) {
            return;
        }

        tournament.endTime = packet.readInt() + System.currentTimeMillis();
        tournament.wins = packet.readShort();
        tournament.attempts = packet.readByte();
    }

    public final void update(int command) {
        if (this.testFlag(1)) {
            // Placeholders %U are filled in order with wins and attempts minus one, so attempts 3
            // shows 2.
            MenuScreen.showNotice(Formatter.fillPlaceholders("Mi chi\u1ebfn b\u1ea1i\nL\u1ea7n th\u00ec \u0111\u1ea5u n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c s\u1ed1 \u0111i\u1ec3m chi\u1ebfn \u0111\u1ea5u l\u00e0 /cff0000%U \u0111i\u1ec3m/p\nMi c\u00f2n /c00FF00%U l\u1ea7n/p khi\u00eau chi\u1ebfn", new String[]{this.wins + "", this.attempts - 1 + ""}));
            this.setFlag(false, 1);
        }

        if (this.testFlag(4)) {
            MenuScreen.showNotice("Ch\u00fac m\u1eebng mi chi\u1ebfn th\u1eafng! \nMi c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c ch\u1ecdn \u0111\u1ed1i th\u1ee7, ho\u1eb7c b\u1ecb ng\u01b0\u1eddi ch\u01a1i kh\u00e1c khi\u00eau chi\u1ebfn, \nh\u00e3y lu\u00f4n chu\u1ea9n b\u1ecb chi\u1ebfn \u0111\u1ea5u!");
            this.setFlag(false, 4);
        }

        if (this.game != null) {
            int x = MainCanvas.pointerX(MainCanvas.pointerUpPos);
            int y = MainCanvas.pointerY(MainCanvas.pointerUpPos);
            // A coordinate of -1 means no pointer release this frame.
            if (x != -1 && y != -1) {
                Painter.markCell(x, y, 1);
                Group focused;
                Widget target;
                if ((focused = this.game.getFocused()) != null && (target = focused.findClickTarget(x, y)) != null) {
                    this.game.select(target);
                    MenuScreen.fireItemAction(target);
                    // Focus is moved back to index 0 after the item action fires.
                    this.game.focusIndex(0);
                }
            }
        }

        if (this.game != null) {
            this.game.sendCommand(command);
        }

        // Network polling is skipped while a packet source exists but holds nothing; a null source
        // lets polling continue.
        if (Network.packetSource != null && Network.packetSource.isEmpty()) {
            return;
        }
        if (System.currentTimeMillis() < this.nextTime) {
            return;
        }

        Network.sendAndWait(Network.buildRoundRequest());
        // Next round request allowed 5000 ms after this one.
        this.nextTime = System.currentTimeMillis() + 5000L;
        if (System.currentTimeMillis() < this.nextCheck) {
            return;
        }

        // Paging refresh allowed again after 300000 ms, five minutes.
        this.nextCheck = System.currentTimeMillis() + 300000L;
        notifyRoundStart();
    }

    /**
     * Menu first, then countdown at boxes[0], then the win count through the rank frames at
     * boxes[1].
     */
    public final void draw(Graphics graphics) {
        if (this.game != null) {
            this.game.paint(graphics);
        }

        int x = this.boxes[0][0];
        int y = this.boxes[0][1];
        if (System.currentTimeMillis() > this.endTime) {
            Painter.drawText(graphics, 0, 16777215, "K\u1ebft th\u00fac", x, y, 20);
        } else {
            Formatter.drawCountdownOptions(graphics, this.endTime, x, y, 20, true);
        }

        x = this.boxes[1][0];
        y = this.boxes[1][1];
        Painter.drawFrames(graphics, this.rankInfo, 0, this.wins + "", x, y, 0, 20);
    }

    /**
     * Layout: points int, rank int, finished boolean; the rank is stored on Game.player in every
     * case, the message only when finished is true.
     */
    public static void onSeasonEnd(Packet packet) {
        if (packet != null) {
            int points = packet.readInt();
            int rank = packet.readInt();
            boolean finished = packet.readBoolean();
            Player2 player = Game.player;
            if (player != null) {
                player.rank = rank;
            }

            if (finished) {
                String text = Formatter.fillPlaceholder("Th\u1eddi gian m\u1edf \u0111\u1ea5u tr\u01b0\u1eddng h\u00f4m nay \u0111\u00e3 k\u1ebft th\u00fac; m\u1ecdi ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 tham gia v\u00e0o ng\u00e0y mai.\nT\u00edch \u0111i\u1ec3m \u0111\u1ea5u tr\u01b0\u1eddng nh\u1eadn \u0111\u01b0\u1ee3c c\u00f3 th\u1ec3 t\u1edbi ti\u1ec7m \u0111\u1ed5i ph\u1ea7n th\u01b0\u1edfng.\n\u0110\u1ea5u tr\u01b0\u1eddng l\u1ea7n n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c /cFFFF00%U \u0111i\u1ec3m!/p", points + "");
                MainCanvas.showMessage(Strings.text(15), text);
            }

        }
    }

    /**
     * An answer of 20 cancels; any other answer sends the result request, stores the returned rank
     * int on Game.player and closes the screen.
     */
    public static void promptLeave() {
        byte answer = MenuScreen.askConfirm("R\u1eddi tr\u01b0\u1eddng \u0111\u1ea5u ", "Mi \u0111\u1ed3ng \u00fd r\u1eddi \u0111\u1ea5u tr\u01b0\u1eddng kh\u00f4ng?", 3);
        if (answer == 20) {
            return;
        }

        if (!Network.sendWithTimeout(Network.buildResultRequest())) {
            return;
        }

        Packet response = Network.getCurrent();
        if (response == null) {
            return;
        }

        int rank = response.readInt();
        Player2 player = Game.player;
        if (player != null) {
            player.rank = rank;
        }

        closeTournament(false);
    }

    /**
     * The argument is not read; clearing the shared reference turns every static handler into a
     * no-op until the next enterTournament.
     */
    private static void closeTournament(boolean unused) {
        MainCanvas.tournamentScreen = null;
        Painter.clear();
        Game.addEffect(13);
    }

    /**
     * Sends 14538 with the id; nothing is read on success. On a negative status the message is
     * shown and, only for a positive id, a state byte is read into the opponent before the paging
     * is refreshed.
     */
    public static void joinTournament(Player2 opponent, int id) {
        Packet request = new Packet(14538);
        request.writeInt(id);
        if (!Network.sendWithTimeout(request)) {
            return;
        }

        Packet response = Network.getCurrent();
        if (response == null) {
            return;
        }

        if (response.readByte() < 0) {
            MenuScreen.showNotice(response.readString());
            if (id > 0) {
                byte state = response.readByte();
                if (opponent != null) {
                    opponent.tournamentState = state;
                    notifyRoundStart();
                }
            }
        }
    }

    /**
     * Sends 14539 with an empty body and only reacts to a negative status by showing its message.
     */
    public static void claimReward() {
        if (!Network.sendWithTimeout(new Packet(14539))) {
            return;
        }

        Packet response = Network.getCurrent();
        if (response == null) {
            return;
        }

        if (response.readByte() < 0) {
            MenuScreen.showNotice(response.readString());
        }
    }

    /**
     * Unlike the notice in update, attempts is shown as stored, not minus one.
     */
    public static void showResult(Tournament tournament) {
        if (tournament != null) {
            Player2 player = Game.player;
            if (player != null) {
                short wins = tournament.wins;
                MenuScreen.showNotice("" + Formatter.fillPlaceholders("T\u00edch \u0111i\u1ec3m nh\u1eadn \u0111\u01b0\u1ee3c trong tr\u1eadn n\u00e0y l\u00e0 /cFFFF00%U \u0111i\u1ec3m/p\nMi c\u00f2n c\u00f3 /cFFFF00%U l\u1ea7n /p khi\u00eau chi\u1ebfn ", new String[]{wins + "", tournament.attempts + ""}));
            }
        }
    }

    /**
     * Run from the static initializer: mode 0, phase 1; clears sets both to 0.
     */
    public static void cinitclone() {
        mode = 0;
        phase = 1;
    }

    public static void clears() {
        mode = 0;
        phase = 0;
    }
}
