/*
 * Holds the client-side state of a timed group dungeon and drives its screen. enterDungeon parses
 * the opening packet into a new session through readState, builds the screen, font and marker
 * actor, and publishes the session as MainCanvas.guildScreen. applyServerUpdate then patches the
 * deadline, honor, target and per-group counts on that published session, or closes it on
 * sub-opcodes 1 and 2. startFight sends the enter request for a chosen group and sets a pending
 * flag; update consumes it together with the battle-entered flag to show a defeat alert or a
 * follow-up choice menu. update also routes pointer releases to widgets and pings at most every
 * five seconds, while render draws the marker and the three labels.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Active group dungeon state: the monster groups, the countdown and honor
 * labels, the fight selection flow and the dungeon screen.
 */
public final class DungeonSession {

    /**
     * Distinct powers of two stored together in flags, so each bit can be set or cleared without
     * touching the others.
     */
    static final int F_OPEN = 1;
    static final int F_FIGHT_PENDING = 2;
    static final int F_BATTLE_ENTERED = 4;
    static final int F_DEFEATED = 8;

    /** Monster groups of this dungeon. */
    private TileInfo[] monsterGroups = null;
    /**
     * Starts at 0, so the first update sees F_OPEN unset and shows the intro dialog exactly once.
     */
    private int flags;
    /** Absolute wall-clock millisecond deadline. */
    private long endTime;
    /** Group we're currently fighting, or -1 if none selected. */
    private byte targetGroupId;
    /** Honor accrued during this run. */
    private int personalHonor;
    /** Earliest time the next ping may be sent (5s cadence). */
    private long nextRefreshTime;

    /** The dungeon's UI screen. */
    public MenuScreen screen = null;
    /** FrameSet loaded from /common/. */
    public FrameSet imageSet = null;
    /** Font used for the counter labels. */
    private FrameSet font = null;
    /** Actor whose sprite marks the targeted monster group. */
    private MapItem mapPanel = null;
    /** Monster group rects [groupId] = {x, y, w, h}. */
    public int[][] monsterRects = null;
    /** Countdown / monster count / honor label positions — 3 pairs of {x, y}. */
    public int[][] labelRects = new int[3][2];

    /**
     * Util.isBitSet takes the mask first and the bit set second.
     */
    private boolean hasFlag(int m) {
        return Util.isBitSet(m, flags);
    }

    public final void setFlag(boolean on, int m) {
        flags = Util.withFlag(on, m, flags);
    }

    // ---------- group lookups ----------

    /**
     * Look up a monster group by its array slot. Returns null
     * if uninitialized or out of bounds.
     */
    public final TileInfo getMonsterGroup(int idx) {
        if (monsterGroups == null) return null;
        if (idx < 0 || idx >= monsterGroups.length) return null;
        return monsterGroups[idx];
    }

    /**
     * Matches on the kind field, which readState fills from the server's group id byte, not on the
     * array slot or the group field; returns the first match, or null if none matches.
     */
    private TileInfo findGroupById(int groupId) {
        if (monsterGroups == null) return null;
        for (int i = 0; i < monsterGroups.length; i++) {
            TileInfo g = monsterGroups[i];
            if (g != null && g.kind == groupId) return g;
        }
        return null;
    }

    /**
     * Sums timeLeft over every non-null group to get the total shown in the monster count label;
     * for example, groups holding 3 and 5 give 8. It gives 0 when no groups are loaded.
     */
    private int countMonsters() {
        int n = 0;
        if (monsterGroups != null)
            for (int i = 0; i < monsterGroups.length; i++)
                if (monsterGroups[i] != null) n += monsterGroups[i].timeLeft;
        return n;
    }

    /**
     * Reads an int of relative milliseconds, an int of honor, one skipped byte, a count byte, then
     * per group a kind byte, a sizeIndex byte and a timeLeft short. Any exception returns false
     * and leaves fields partly set, and enterDungeon then drops the session.
     */
    private boolean readState(Packet dg) {
        try {
            int endTime = dg.readInt();
            DungeonSession s = this;
            // Turns the server's remaining time into an absolute deadline; 60000 read at time T
            // gives T + 60000.
            s.endTime = endTime + System.currentTimeMillis();
            s.personalHonor = dg.readInt();
            s.targetGroupId = -1;
            // Read only to advance past a byte this client does not keep.
            dg.readByte();
            // The count is a signed byte, so a negative value throws when sizing the array and
            // makes readState return false.
            byte cnt = dg.readByte();
            s.monsterGroups = new TileInfo[cnt];
            for (int i = 0; i < cnt; i++) {
                TileInfo[] mg = s.monsterGroups;
                Packet g = dg;
                TileInfo tmp;
                (tmp = new TileInfo()).kind = g.readByte();
                tmp.sizeIndex = g.readByte();
                tmp.timeLeft = g.readShort();
                tmp.group = -1;
                mg[i] = tmp;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // ---------- lifecycle ----------

    public final void update(int delta) {
        if (mapPanel != null) mapPanel.refresh();
        DungeonSession s = this;

        // After the dialog, F_OPEN stays set, so the intro is shown once per session.
        if (!hasFlag(F_OPEN)) {
            String msg = "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 điểm Vinh Dự!";
            MenuScreen.showInfoDialog("Vào phó bản", msg);
            s.setFlag(true, F_OPEN);
        }

        // F_FIGHT_PENDING comes from startFight and F_BATTLE_ENTERED only through the public
        // setFlag; the outcome is handled only when both are set.
        if (s.hasFlag(F_FIGHT_PENDING) && s.hasFlag(F_BATTLE_ENTERED)) {
            DungeonSession ss = s;
            if (s.hasFlag(F_DEFEATED)) {
                MenuScreen.showAlert("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
            } else {
                byte tgt = ss.targetGroupId;
                DungeonSession sInner = ss;
                TileInfo g = null;
                // Searches by the group field against targetGroupId, unlike findGroupById, which
                // matches kind.
                if (ss.monsterGroups != null) {
                    for (int gi = 0; gi < sInner.monsterGroups.length; gi++) {
                        if (sInner.monsterGroups[gi] == null) continue;
                        if (sInner.monsterGroups[gi].group == tgt) {
                            g = sInner.monsterGroups[gi];
                            break;
                        }
                    }
                }
                TileInfo g2 = g;
                if (g2 != null) {
                    // Counts down locally for the fight just finished, never below zero; 3 becomes
                    // 2.
                    if (g2.timeLeft > 0) g2.timeLeft--;
                    if (g2.isFinished()) {
                        MenuScreen.showAlert("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
                    } else {
                        // The two %U placeholders are filled in order with sizeIndex and the
                        // already decremented timeLeft.
                        String body = GameUtil.fillPlaceholders("Tích điểm nhận được khi chiến thắng sẽ kết toán sau khi phó bản đoàn đội kiết thúc!\nQuái vật ở đây Lv %U\nCòn lại %U nhóm quái",
                                new String[]{g2.sizeIndex + "", g2.timeLeft + ""});
                        Vector choices = new Vector();
                        Vector acts = new Vector();
                        // The action codes 30202 and 30203 go to ActionDispatcher when an option
                        // is chosen.
                        Util.addOption(choices, "Tiếp tục chiến đấu", acts, 30202);
                        Util.addOption(choices, TextTable.getText(147), acts, 30203);
                        MenuScreen pop;
                        if ((pop = MenuScreen.openChoiceMenu(body, Util.toArray(choices), acts, ActionDispatcher.getInstance(), (byte) 31, s.screen)) != null)
                            pop.setFlag(false, 16);
                    }
                }
            }
            // Both flags are cleared on every path, including defeat and no matching group, so
            // each fight's outcome is handled once.
            s.setFlag(false, F_FIGHT_PENDING);
            s.setFlag(false, F_BATTLE_ENTERED);
        }

        // Handle a released pointer on the screen's widgets.
        if (screen != null) {
            // A coordinate of -1 means no pointer release this frame.
            int mx = MainCanvas.pointerX(MainCanvas.pointerUpPos);
            int my = MainCanvas.pointerY(MainCanvas.pointerUpPos);
            if (mx != -1 && my != -1) {
                Painter.markCell(mx, my, 1);
                Group root = s.screen.getRoot();
                Widget w;
                // The hit widget is selected, its action fired, then the screen view reloads.
                if (root != null && (w = root.findClickTarget(mx, my)) != null) {
                    s.screen.selectWidget(w);
                    MenuScreen.fireItemAction(w);
                    s.screen.loadView(0);
                }
            }
        }
        if (s.screen != null) s.screen.sendCommand(delta);

        // No ping is sent while the packet source is busy with another exchange.
        if (PacketFactory.packetSource != null
                && PacketFactory.packetSource.isActive()) return;
        if (System.currentTimeMillis() < s.nextRefreshTime) return;
        PacketFactory.sendAndWait(PacketFactory.buildPing());
        // The next slot is counted from when sendAndWait returns, so pings are at least five
        // seconds apart after completion.
        s.nextRefreshTime = System.currentTimeMillis() + 5000L;
    }

    public final void render(Graphics g) {
        if (screen != null) screen.paint(g);

        // targetGroupId is used as a row index into monsterRects, so the marker is drawn only when
        // it is inside that array.
        if (mapPanel != null && mapPanel.getSprite() != null
                && targetGroupId >= 0 && monsterRects != null
                && targetGroupId < monsterRects.length) {
            // Draw a marker under the targeted monster group.
            int mx = monsterRects[targetGroupId][0] + monsterRects[targetGroupId][2] / 2;
            int my = monsterRects[targetGroupId][1] + monsterRects[targetGroupId][3];
            mapPanel.getSprite().draw(g, mx, my);
        }

        // Countdown label
        int cx = labelRects[0][0];
        int cy = labelRects[0][1];
        // Past the deadline a fixed label replaces the countdown.
        if (System.currentTimeMillis() > endTime) {
            Painter.drawText(g, 0, 16777215, "Kết thúc", cx, cy, 20);
        } else {
            GameUtil.drawCountdownOptions(g, endTime, cx, cy, 20, true);
        }
        // Monster count
        int mcx = labelRects[1][0];
        int mcy = labelRects[1][1];
        Painter.drawText(g, font, 0, countMonsters() + "", mcx, mcy, 0, 20);
        // Personal honor
        int hcx = labelRects[2][0];
        int hcy = labelRects[2][1];
        Painter.drawText(g, font, 0, personalHonor + "", hcx, hcy, 0, 20);

        // With no target selected, a prompt is drawn at the screen center.
        if (targetGroupId < 0) {
            Painter.drawText(g, 0, 16776960, "Hãy chọn quân đoàn quái vật tấn công ",
                    MainCanvas.centerX, MainCanvas.centerY, 17);
        }
    }

    /**
     * Fills three values: this run's honor, the remaining monster total, and player stat 68 plus
     * this run's honor; stat 120 and honor 30 give 150. With no player the extra is 0.
     */
    public final String getDescription() {
        int extra = 0;
        Player2 p;
        if ((p = AccountManager.player) != null) extra = p.getStat(68);
        String buf;
        return buf = GameUtil.fillPlaceholders(
                "Trận phó bản đoàn đội này điểm Vinh Dự: /c00FF00%U/p\nSố quái quân đoàn quái vật còn lại: /c00FF00%U/p\nTổng điểm vinh dự cá nhân: /c00FF00%U/p\nĐiểm vinh dự sẽ kết toán sau khi phó bản kết thúc.\nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 tích điểm!",
                new String[]{personalHonor + "", countMonsters() + "", (extra + personalHonor) + ""});
    }

    // ---------- network: start fight ----------

    public static void startFight(DungeonSession session, TileInfo group) {
        // A null session or group returns quietly before any use.
        if (session == null || group == null) return;
        // A defeated session refuses new fights until the player re-enters.
        if (session.hasFlag(F_DEFEATED)) {
            MenuScreen.showAlert("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
            return;
        }
        Packet req;
        // The request carries group.kind; a failed send or a missing reply returns without
        // changing the session.
        if (!PacketFactory.sendWithTimeout(req = PacketFactory.createDungeonEnter(group.kind))) return;
        Packet resp;
        if ((resp = PacketFactory.getCurrent()) == null) return;
        PacketFactory.handleZoneEnter(resp);
        // The target comes from the group field rather than kind, and the pending flag lets the
        // next update handle the fight outcome.
        session.targetGroupId = group.group;
        session.setFlag(true, F_FIGHT_PENDING);
    }

    // ---------- network: server update ----------

    /**
     * Applies a dungeon update packet. Sub-opcodes:
     *   0 → refresh timer, honor, target and group counts
     *   1, 2 → close the dungeon
     */
    public static void applyServerUpdate(Packet dg) {
        if (dg == null) return;
        byte op = dg.readByte();
        // Sub-opcodes 1 and 2 both close the dungeon without reading further.
        if (op == 1) {
            closeDungeon(false);
            return;
        }
        if (op == 2) {
            closeDungeon(false);
            return;
        }
        // Any other non-zero sub-opcode is ignored.
        if (op != 0) return;

        DungeonSession ds;
        // With no live session, only the sub-opcode byte has been consumed.
        if ((ds = MainCanvas.guildScreen) == null) return;
        ds.endTime = dg.readInt() + System.currentTimeMillis();
        ds.personalHonor = dg.readInt();
        // The target byte is matched by kind and stored as that group's group field, or -1 when no
        // group matches.
        TileInfo cur = ds.findGroupById(dg.readByte());
        ds.targetGroupId = (cur != null) ? cur.group : -1;
        // Each change is a kind byte and a short count; unknown kinds are still read, so the
        // remaining entries stay aligned.
        byte changes = dg.readByte();
        for (int i = 0; i < changes; i++) {
            byte idx = dg.readByte();
            short hp = dg.readShort();
            TileInfo g;
            if ((g = ds.findGroupById(idx)) != null) g.timeLeft = hp;
        }
        MenuScreen.refreshGrid(ds.screen, false);
    }

    public static void closeDungeon(boolean entered) {
        // Unpublishing the session ends further server updates to it; particle mode goes back to 0
        // and the painter resets.
        MainCanvas.guildScreen = null;
        ParticleEffect2.setMode((byte) 0);
        Painter.reset();
        AccountManager.addEffect(13);
    }

    // ---------- network: open ----------

    public static void enterDungeon(Packet dg) {
        if (dg == null) return;
        byte status = dg.readByte();
        // A negative status carries a server message instead of dungeon state.
        if (status < 0) {
            MenuScreen.showNotice(dg.readString());
            return;
        }
        DungeonSession ds = new DungeonSession();
        // A parse failure aborts before any screen is built or the session is published.
        if (!ds.readState(dg)) {
            MenuScreen.showAlert("Vào phó bản đoàn đội khởi tạo thất bại!");
            return;
        }

        ParticleEffect2.setMode((byte) Util.randomInRange(1, 5));
        // Setup exceptions are swallowed, so the session is still published with whatever was
        // built; update and render check screen for null.
        try {
            ds.screen = MenuScreen.createScreen(200);
            Paginator.create(ds.screen).setTracker(ds);
            ds.screen.refresh();
            ds.screen.center();
            ds.imageSet = FrameSet.load("/common/", (short) 15);
            ds.font = Painter.loadFont(2001);
            MenuScreen.openPanelFour();
            PopupManager.loadLayout(ds.screen, false);
            MenuScreen.refreshGrid(ds.screen, true);
        } catch (Exception ignored) {
        }
        // The marker sprite prefers the sprite of the session found for the player's group id and
        // falls back to the player's own sprite.
        try {
            MapItem self;
            if ((self = AccountManager.player) != null) {
                Icon sprite = null;
                MapItem base;
                if ((base = AccountManager.getSession(self.getGroupId())) != null)
                    sprite = base.getSprite();
                if (sprite == null) sprite = self.getSprite();
                ds.mapPanel = new MapItem((byte) 3);
                ds.mapPanel.setMode((byte) 1);
                ds.mapPanel.setSprite(Icon.createIcon(sprite, true));
                ds.mapPanel.setSpriteState(false);
            }
        } catch (Exception ignored) {
        }
        // Published only after setup, so applyServerUpdate and closeDungeon act on this instance.
        MainCanvas.guildScreen = ds;
        AccountManager.addEffect(52);
    }
}
