/*
 * Holds the state of a twelve-slot siege battle and draws it on screen. loadState parses a full
 * state packet into the sites array, and readBattleStatus refreshes the round, phase, deadline,
 * scores and site markers both from that packet and from later server replies; applySiteUpdate
 * patches site hp and the player's and pet's hp. updateBattle runs each frame: it shows one-shot
 * windows gated by bit flags, passes pointer releases and keys to the screen, and polls the server
 * for status at most every 5 seconds. render paints the screen, the character at the player's
 * slot, the HUD and the site markers using slotRects and hudPositions. Static helpers send join,
 * leave, assign and list requests, and cache army lists and round logs behind flags until
 * clearLists resets them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 战场系统 - 国战/攻城核心
 */
public final class Battle2 {

    // ============ 字段 ============
    private byte _mySide = -1;        // 我方 slot（0-11）
    /**
     * Bit set read through hasFlag and written through setFlag, with meanings listed above
     * setFlag. Bits 0x0004, 0x0010 and 0x0020 act as one-shot triggers that updateBattle clears
     * once their window has been shown.
     */
    private int flags;
    private byte _round;
    private byte _maxRounds;
    /**
     * 1 is the preparation phase and 2 is combat; render gives any other value the default label.
     */
    private byte _phase;
    /**
     * Absolute deadline in local milliseconds: readBattleStatus adds the server's relative timeout
     * to the current time. render shows a countdown until it passes, then a waiting label.
     */
    private long _phaseEndTime;
    private short _attackerScore;     // 攻方积分
    private short _defenderScore;     // 守方积分
    /**
     * Sized by the count byte in loadState and kept in packet order, so lookups go through
     * findSite by position. loadState must have filled it before findSite or any of its callers
     * run.
     */
    public UnitStats[] sites;
    private boolean _isAttacker;      // 是否参战（否则为观战）
    public MenuScreen screen;
    private Unit battleScene;
    public Font2 spriteSheet;
    /**
     * Three x,y anchors: [0] for the round and phase lines, [1] for the attacker score, [2] for
     * the defender score.
     */
    public int[][] hudPositions = new int[3][2];
    /**
     * One x, y, width, height rectangle per slot 0-11, indexed by slot in render and
     * drawSiteMarkers.
     */
    public int[][] slotRects = new int[12][4];
    public Vector recruits;
    public Vector pendingList;
    public Vector reserveList;
    public Vector units;
    public Vector roundLog;
    public int unitCount;
    /**
     * Starts at 0, so the first updateBattle with no dialog open sends a status request straight
     * away.
     */
    private long nextUpdateTime;
    /**
     * Counts consecutive result-1 replies in handleMessage; any other non-negative result resets
     * it.
     */
    private int waitCount = 0;

    /**
     * Any value outside 0-5, including -1 or 12, returns false and is treated as the defending
     * side.
     */
    public static boolean isAttackSide(int pos) {
        return pos >= 0 && pos <= 5;   // 0-5 为攻方位置
    }

    public final boolean isEnemySlot(int pos) {
        // Acts as an XOR of the local side (flag 2) and the slot's side. An attacker gets true for
        // pos 7 and false for pos 2.
        boolean amAttacker = hasFlag(2);
        boolean posIsAttack = isAttackSide(pos);
        // 如果我是攻方，pos是守方则为true，反之亦然
        return (amAttacker && !posIsAttack) || (!amAttacker && posIsAttack);
    }

    /** 返回战场位置名，showSide 时附加攻/守后缀 */
    public static String getSiteName(int pos, boolean showSide) {
        // Positions pair by side: 0 and 6 share a name, as do 1 and 7, and so on up to 5 and 11.
        // Positions outside 0-11 keep the default name. With showSide the suffix follows
        // isAttackSide, so pos 8 gets the defending suffix.
        String name = "Ki\u1ebfn tr\u00fac"; // 默认
        switch (pos) {
            case 0: case 6: name = "Ho\u00e0ng Cung "; break;
            case 1: case 7: name = " T\u01b0\u1eddng Th\u00e0nh Tr\u00ean"; break;
            case 2: case 8: name = "T\u01b0\u1eddng Th\u00e0nh D\u01b0\u1edbi"; break;
            case 3: case 9: name = " Ti\u1ec5n Th\u00e1p Tr\u00ean "; break;
            case 4: case 10: name = " Ti\u1ec5n Th\u00e1p Gi\u1eefa "; break;
            case 5: case 11: name = " Ti\u1ec5n Th\u00e1p D\u01b0\u1edbi "; break;
        }
        if (showSide) name += isAttackSide(pos) ? "(C\u00f4ng)" : "(Th\u1ee7)";
        return name;
    }

    // ============================================================
    // 标志位操作
    //   0x0001 = 已加载
    //   0x0002 = 我方为攻方
    //   0x0004 = 准备阶段倒计时提示待显示
    //   0x0008 = 规则说明已显示
    //   0x0010 = 回合战报待显示
    //   0x0020 = 战斗阶段提示待显示
    //   0x0800 = 军队列表已加载
    //   0x1000 = 日志已加载
    // ============================================================
    private void setFlag(int bit, boolean on) { flags = MathUtil.setBit(on, bit, flags); }
    public final boolean hasFlag(int bit) { return MathUtil.testBit(bit, flags); }

    /** 进入战斗场景 */
    public final void startBattle() {
        // Arms the preparation-countdown notice so it can fire once after entry.
        setFlag(4, true);
        // Creates screen and spriteSheet, which render and drawSiteMarkers need. Its return value
        // is ignored, so a failed setup still goes on to build the character.
        initResources();
        try {
            Unit pl = AccountManager.localPlayer;
            // Without a local player, battleScene stays null and render skips the character.
            if (pl == null) return;
            Animation ac = pl.getAnimation();
            Unit pet = AccountManager.findPet(pl.getPetId());
            // The pet's animation, when present, replaces the player's.
            if (pet != null && pet.getAnimation() != null) ac = pet.getAnimation();
            battleScene = new Unit((byte)3);
            battleScene.setFacing((byte)0);
            // The facing depends on flag 2, which loadState sets. Which of these two methods runs
            // first therefore decides which facing is used.
            if (!hasFlag(2)) battleScene.setFacing((byte)1);
            battleScene.setAnimation(Animation.cloneAnimation(ac, true));
            battleScene.setActive(false);
        } catch (Exception e) { /* ignore */ }
    }

    /** 解析战场状态包，填充各位置的 UnitStats */
    public final boolean loadState(Packet p) {
        try {
            // The read order must match the server layout exactly: a leading boolean that is
            // discarded, the participant flag, max rounds, the side flag, then the site count.
            p.readBoolean();
            // When false, render overlays the spectator label at the screen centre.
            _isAttacker = p.readBoolean();
            _maxRounds = p.readByte();
            setFlag(2, p.readBoolean()); // isAttacker

            byte count = p.readByte();
            // The count is a signed byte. A negative value makes the array allocation throw, the
            // exception is caught, and the method returns false without the loaded flag.
            sites = new UnitStats[(byte)count];
            for (byte i = 0; i < sites.length; ++i) {
                byte npcId  = p.readByte();
                // loc and map each come from a single signed byte, so they range from -128 to 127.
                short captureLoc = (short)p.readByte(); // loc
                short captureMap = (short)p.readByte(); // map
                byte npcType = p.readByte();
                UnitStats ua = new UnitStats(npcId, captureLoc, captureMap);
                ua.kind = npcType;
                sites[i] = ua;
            }
            // At this point sites already exists, so the marker reset inside readBattleStatus
            // applies to the new sites.
            readBattleStatus(p);

        // 解析各单位的附加数据
        byte unitCount = p.readByte();
        for (int i = 0; i < unitCount; ++i)
        {
            byte pos = p.readByte();
            short myMap = 0, enemyMap = 0;
            // Each short value is present only when the count before it is positive, so the reads
            // must mirror that or every later field shifts. Example: pos 3, count 0, count 2,
            // short 500 gives firstCount 0, firstValue 0, secondCount 2, secondValue 500.
            short npcId = (short)p.readByte();
            if (npcId > 0) myMap = p.readShort();
            short npcId2 = (short)p.readByte();
            if (npcId2 > 0) enemyMap = p.readShort();
            // Entries for positions missing from sites are still consumed, then dropped.
            UnitStats us = findSite(pos);
            if (us != null)
            {
                us.firstCount = npcId;
                us.firstValue = myMap;
                us.secondCount = npcId2;
                us.secondValue = enemyMap;
            }
        }
        } catch (Exception e) { return false; }
        setFlag(1, true); // loaded

        return true;
    }

    // ============================================================
    // UI初始化
    // ============================================================
    private final boolean initResources() {
        try {
            screen = MenuScreen.create(130);
            // The battle is bound to the screen before initLayout and open run.
            ScreenBinder.of(screen).bind(this);
            screen.initLayout();
            screen.open();
            spriteSheet = Font2.load("/common/", (short)12);
            MenuScreen.relayoutAll();
            NotificationManager.setHandler(screen, false);
            // The refresh result is returned, and any exception yields false.
            return MenuScreen.refresh(screen, true);
        } catch (Exception e) { return false; }
    }

    /** 解析战斗状态（回合、积分、计时器） */
    private void readBattleStatus(Packet p) {
        _round = p.readByte();
        _phase = p.readByte();
        // Each phase arms the window for the next transition. Phase 1 arms flag 32, which
        // updateBattle shows only in phase 2; phase 2 arms flag 16, which it shows only in phase
        // 1. Example: a phase-1 packet sets 32, then a phase-2 packet lets the next frame show the
        // combat help and clear 32.
        if (_phase == 1) setFlag(32, true);
        else if (_phase == 2) setFlag(16, true);

        int timeout = p.readInt();
        // The timeout is relative milliseconds, so clock drift between client and server does not
        // matter here.
        _phaseEndTime = System.currentTimeMillis() + (long)timeout;
        _attackerScore = (short)p.readShort();
        _defenderScore = (short)p.readShort();
        // Overwritten by every status packet; joinArmy also sets it locally after a successful
        // join.
        _mySide = p.readByte();

        // 清空各单位状态
        if (sites != null)
            for (int i = 0; i < sites.length; ++i)
            {
                // All markers are zeroed first so that sites missing from this update show none.
                UnitStats us = sites[i];
                if (us != null) { us.markerCount = 0; us.markerLevel = 0; }
            }

        // Followed by n triples of position, marker count and marker level.
        byte n = p.readByte(); // 更新数量
        for (int i = 0; i < n; ++i)
        {
            byte pos = p.readByte();
            byte b9 = p.readByte();
            byte c9 = p.readByte();
            UnitStats us = findSite(pos);
            if (us != null) { us.markerCount = b9; us.markerLevel = c9; }
        }

        // Entering combat re-arms the countdown notice, so it can fire again in the next
        // preparation phase.
        if (_phase == 2) setFlag(4, true);
    }

    // ============================================================
    // 战斗主循环
    // ============================================================
    public final void updateBattle(int key) {
        if (battleScene != null) battleScene.update();

        // True in phase 1 when fewer than 10000 ms remain, including after the deadline has
        // passed, where the difference is negative. Together with flag 4 this shows the notice
        // only once.
        boolean prep = _phase == 1 && _phaseEndTime - System.currentTimeMillis() < 10000L;
        if (prep && hasFlag(4)) {
            NotificationManager.addNotice("/c00FF00C\u00e1ch chi\u1ebfn \u0111\u1ea5u ch\u01b0a t\u1edbi 10s, h\u00e3y chu\u1ea9n b\u1ecb!/p");
            setFlag(4, false);
        }
        // Flag 8 is set just below and nothing in this class clears it, so the rules window
        // appears once per Battle2 instance.
        if (!hasFlag(8)) {
            String title = TextTable.getText(15);
            String content = "\u0110i\u1ec1u ki\u1ec7n th\u1eafng ( \u0110\u1ea1t 1 trong c\u00e1c \u0111i\u1ec1u ki\u1ec7n\uff09: \n" +
                    "1. Trong 10 hi\u1ec7p c\u00f4ng h\u1ea1m \u0111\u01b0\u1ee3c ho\u00e0ng cung \u0111\u1ed1i ph\u01b0\u01a1ng \n" +
                    "2.Trong 10 hi\u1ec7p khi\u1ebfn \u0111i\u1ec3m binh l\u1ef1c c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng gi\u1ea3m l\u00e0 0\n";
            // The third condition is added only for the defending side, where flag 2 is unset.
            if (!hasFlag(2)) content += "3. Trong 10 hi\u1ec7p Ho\u00e0ng Cung c\u1ee7a ta kh\u00f4ng b\u1ecb h\u1ea1 \n\n";
            content += "Th\u00e2n ph\u1eadn c\u1ee7a mi l\u00e0 qu\u00e2n d\u1ef1 b\u1ecb, h\u00e3y ch\u1ecdn c\u1ee9 \u0111i\u1ec3m c\u00f3 th\u1ec3 v\u00e0o. Ch\u1ec9 c\u1ea7n gia nh\u1eadp qu\u00e2n \u0111\u1ed9i s\u1ebd c\u00f3 th\u1ec3 tham gia qu\u1ed1c chi\u1ebfn. T\u01b0\u1edbng qu\u00e2n ho\u1eb7c tr\u00ean t\u01b0\u1edbng qu\u00e2n c\u00f3 th\u1ec3 d\u00f9ng quy\u1ec1n \u0111i\u1ec7u khi\u1ec3n \u0111\u1ed9i ng\u0169.";
            MenuScreen.showOptionWindow(title, content, 6, true);
            setFlag(8, true);
        }
        if (_phase == 2 && hasFlag(32)) {
            MenuScreen.createHelpWindow("V\u00e0o giai \u0111o\u1ea1n chi\u1ebfn \u0111\u1ea5u, c\u00f3 th\u1ec3 m\u1edfi qu\u00e2n quy\u1ec1n-> Ki\u1ec3m tra t\u00ecnh h\u00ecnh ->Xem chi\u1ebfn \u0111\u1ec3 xem t\u00ecnh h\u00ecnh chi\u1ebfn \u0111\u1ea5u c\u1ee7a ng\u01b0\u1eddi ch\u01a1i kh\u00e1c!");
            setFlag(32, false);
        }
        if (_phase == 1 && hasFlag(16)) {
            // The title uses _round minus one, so with _round 4 the report is labelled 3.
            String hint = GameUtils.fillPlaceholder("Chi\u1ebfn b\u00e1o hi\u1ec7p \u0111\u1ea5u %U", String.valueOf(_round - 1));
            StringBuffer sb = new StringBuffer();
            sb.append("              B\u00ean c\u00f4ng   :    B\u00ean th\u1ee7\n");
            sb.append("\u0110i\u1ec3m binh l\u1ef1c   " + _attackerScore + "   :   " + _defenderScore + "\n");
            // Each row pairs attacker slot k with defender slot k+6. A missing site shows "0"
            // through getSiteLabel.
            sb.append("Ho\u00e0ng Cung   " + getSiteLabel(0) + "   :   " + getSiteLabel(6) + "\n");
            sb.append(" T\u01b0\u1eddng Th\u00e0nh Tr\u00ean   " + getSiteLabel(1) + "   :   " + getSiteLabel(7) + "\n");
            sb.append("T\u01b0\u1eddng Th\u00e0nh D\u01b0\u1edbi   " + getSiteLabel(2) + "   :   " + getSiteLabel(8) + "\n");
            sb.append(" Ti\u1ec5n Th\u00e1p Tr\u00ean    " + getSiteLabel(3) + "   :   " + getSiteLabel(9) + "\n");
            sb.append(" Ti\u1ec5n Th\u00e1p Gi\u1eefa    " + getSiteLabel(4) + "   :   " + getSiteLabel(10) + "\n");
            sb.append(" Ti\u1ec5n Th\u00e1p D\u01b0\u1edbi   " + getSiteLabel(5) + "   :   " + getSiteLabel(11) + "\n");
            MenuScreen.showOptionWindow(hint, sb.toString(), 6, true);
            setFlag(16, false);
        }

        // 触屏选择
        if (screen != null)
        {
            int px = GameCanvas.getPointerX(GameCanvas.releasePos);
            int py = GameCanvas.getPointerY(GameCanvas.releasePos);
            // A value of -1 on either axis means there was no release this frame.
            if (px != -1 && py != -1)
            {
                Painter.select(px, py, 1);
                LayoutContainer body;
                Widget item;
                // Only a focusable widget under the point takes focus, is activated and triggers
                // handler code 0.
                if ((body = screen.getBody()) != null && (item = body.hitTestFocusable(px, py)) != null)
                {
                    screen.setFocus(item);
                    MenuScreen.activateItem(item);
                    screen.notifyHandler(0);
                }
            }
        }
        // Key input is always handled after pointer input.
        if (screen != null) screen.handleCommand(key);
        // While a dialog is showing, polling pauses without moving nextUpdateTime, so a request
        // goes out on the first frame after the dialog closes if the interval has already elapsed.
        if (PacketBuilder.dialog != null && PacketBuilder.dialog.isShowing()) return;
        // 每5秒请求更新
        if (System.currentTimeMillis() < nextUpdateTime) return;

        PacketBuilder.sendRequest(PacketBuilder.buildStatusRequest());
        // The deadline is set only after sending, so requests are spaced at least 5 seconds apart.
        nextUpdateTime = System.currentTimeMillis() + 5000L;
    }

    // ============================================================
    // 渲染战场
    // ============================================================
    public final void render(Graphics g) {
        // The screen is painted first so the character, HUD and markers draw on top of it.
        if (screen != null) screen.paint(g);
        // 在我方位置绘制角色
        if (battleScene != null && battleScene.getAnimation() != null)
        {
            byte slot;
            // Uses _mySide when it lies within 0-11. Otherwise it falls back to slot 0 for
            // attackers or slot 6 for defenders, so a defender with -1 draws at slot 6.
            if (_mySide >= 0 && _mySide < 12) slot = _mySide;
            else slot = hasFlag(2) ? (byte)0 : (byte)6;

            // The character is anchored at the horizontal centre of the slot's bottom edge: rect
            // (40, 100, 60, 30) gives (70, 130).
            int charX = this.slotRects[slot][0] + this.slotRects[slot][2] / 2;
            int charY = this.slotRects[slot][1] + this.slotRects[slot][3];
            battleScene.getAnimation().paint(g, charX, charY);
        }
        int x = this.hudPositions[0][0];
        int y = this.hudPositions[0][1];
        // 16777215 is white 0xFFFFFF, and anchor 20 is Graphics.TOP | Graphics.LEFT.
        Painter.drawText(g, 0, 16777215, GameUtils.fillPlaceholder("S\u1ed1 hi\u1ec7p: %U", _round + "/" + _maxRounds), x, y, 20);
        // The phase line sits one font height plus one pixel below the round line.
        int phaseY = y + (GameUtils.fontHeight + 1);
        String phaseText = "Ch\u01b0a bi\u1ebft";
        if (this._phase == 1)
            phaseText = "Chu\u1ea9n b\u1ecb";
        else if (this._phase == 2)
            phaseText = "Chi\u1ebfn \u0111\u1ea5u";
        phaseText = phaseText + ":";
        Painter.drawText(g, 0, 16777215, phaseText, x, phaseY, 20);
        // The countdown or waiting text starts 5 px after the measured width of the label.
        int timerX = x + (GameUtils.font.stringWidth(phaseText) + 5);
        if (System.currentTimeMillis() > this._phaseEndTime)
            Painter.drawText(g, 0, 16777215, "H\u00e3y \u0111\u1ee3i ", timerX, phaseY, 20);
        else
            GameUtils.drawCountdown(g, this._phaseEndTime, timerX, phaseY, 20);
        x = this.hudPositions[1][0];
        y = this.hudPositions[1][1];
        Painter.drawText(g, 0, 16777215, String.valueOf(_attackerScore), x, y, 20);
        x = this.hudPositions[2][0];
        y = this.hudPositions[2][1];
        Painter.drawText(g, 0, 16777215, String.valueOf(_defenderScore), x, y, 20);
        this.drawSiteMarkers(g);
        // 16776960 is yellow 0xFFFF00, and anchor 17 is TOP | HCENTER at the screen centre.
        if (!this._isAttacker)
            Painter.drawText(g, 0, 16776960, "Trong h\u00ecnh th\u1ee9c xem chi\u1ebfn ", GameCanvas.centerX, GameCanvas.centerY, 17);
    }

    /**
     * 在各位置上绘制标记图标
     *   图标6=标记  图标7=满格  图标8=空格
     */
    private void drawSiteMarkers(Graphics g)
    {
        if (sites != null && spriteSheet != null)
        {
            for (int j = 0; j < sites.length; j++)
            {
                UnitStats us;
                if ((us = sites[j]) != null)
                {
                    byte pos = us.position;
                    // Sites whose position falls outside slotRects are skipped rather than
                    // indexed.
                    if (pos >= 0 && pos < slotRects.length)
                    {
                        // 绘制标记，每行4个
                        if (us.markerCount > 0)
                        {
                            // Markers start 5 px in from the left, at two-thirds of the slot
                            // height minus 10. A height of 30 gives y + 10.
                            int x = slotRects[pos][0] + 5;
                            int y = slotRects[pos][1] + ((slotRects[pos][3]/3)<<1) - 10;
                            int startX = x;
                            int w = spriteSheet.getFrameWidth(6);
                            int h = spriteSheet.getFrameHeight(6);
                            for (int k = 0; k < us.markerCount; k++)
                            {
                                spriteSheet.drawFrame(g, 6, x, y, 0, 20);
                                // Neighbouring icons overlap by 2 px.
                                x += w - 2;
                                // The row wraps only after the fourth marker (k == 3), so markers
                                // five and beyond all stay on the second row. A count of 6 draws 4
                                // on top and 2 below.
                                if (k == 3) { y += h - 2; x = startX; }
                            }
                        }
                        // 绘制血条
                        if (us.hp > 0)
                        {
                            // The hp column sits 15 px in from the slot's right edge and 5 px
                            // down, and is maxHp frames tall.
                            int x = slotRects[pos][0] + slotRects[pos][2] - 15;
                            int y = slotRects[pos][1] + 5;
                            int w = spriteSheet.getFrameWidth(7);
                            int h = spriteSheet.getFrameHeight(7);
                            // 边框
                            g.setColor(16777215);
                            // A white border one pixel outside, then a black border two pixels
                            // outside.
                            g.drawRect(x - 1, y - 1, w + 1, h * us.maxHp + 1);
                            g.setColor(0);
                            g.drawRect(x - 2, y - 2, w + 3, h * us.maxHp + 3);
                            // 空白
                            for (int k = 0; k < (us.maxHp - us.hp); k++)
                            {
                                // Empty cells are drawn first at the top, then full cells below.
                                // maxHp 5 with hp 3 draws 2 empty cells over 3 full ones.
                                spriteSheet.drawFrame(g, 8, x, y, 0, 20);
                                y += h;
                            }
                            // 实血
                            for (int k = 0; k < us.hp; k++)
                            {
                                spriteSheet.drawFrame(g, 7, x, y, 0, 20);
                                y += h;
                            }
                        }
                    }
                }
            }
        }
    }

    // ============================================================
    // 通信与管理操作
    // ============================================================
    public static void showBattleInfo(boolean open) {
        Packet p = PacketBuilder.buildInfoRequest(open);
        if (!PacketBuilder.sendAndWait(p)) return;
    }

    public static void handleMessage(Packet in) {
        if (in == null) return;
        byte result;
        // A negative result carries an error string, which is shown even when no battle is active.
        if ((result = in.readByte()) < 0)
        {
            MenuScreen.createInfoWindow(in.readString());
            return;
        }

        Battle2 battle = GameCanvas.currentBattle;
        if (battle == null)
            return;
        // The fourth consecutive result 1 (waitCount above 3) resets the counter and sends a
        // resync request.
        if (result == 1) {
            battle.waitCount++;
            if (battle.waitCount > 3) {
                battle.waitCount = 0;
                Packet p = PacketBuilder.buildResyncRequest();
                PacketBuilder.sendAndWait(p);
            }
            return;
        }
        battle.waitCount = 0;
        if (result == 2)
        {
            // Passes false, so endBattle always switches to state 13 here.
            endBattle(false);
            return;
        }
        // Any other result means the rest of the packet is a status block in the layout
        // readBattleStatus expects.
        battle.readBattleStatus(in);
    }

    public static void applySiteUpdate(Packet in) {
        byte result;
        // Results 1 and 2 both end the battle with isEnd true. Only result 0 carries data, and any
        // other value is ignored.
        if ((result = in.readByte()) == 1) {
            Battle2.endBattle(true);
            return;
        }
        if (result == 2) {
            Battle2.endBattle(true);
            return;
        }

        if (result == 0)
        {
            Battle2 battle = GameCanvas.currentBattle;
            if (battle == null)
                return;
            byte count = in.readByte();
            for (int i = 0; i < count; ++i) {
                byte pos = in.readByte();
                // The mask keeps the low 16 bits, and the byte cast then returns exactly the
                // signed byte that was read.
                byte hp = (byte)(in.readByte() & 65535);
                UnitStats us = battle.findSite(pos);
                if (us != null)
                {
                    us.hp = hp;
                }
            }

            // Both ints are read even without a local player, which keeps the packet aligned.
            int h = in.readInt();
            int hMax = in.readInt();
            Player2 owner = AccountManager.localPlayer;

            if (owner != null) { owner.hp = h; owner.maxHp = hMax; }

            int petH = in.readInt();
            // A negative pet hp means no max value follows in the stream.
            if (petH >= 0)
            {
                int petHMax = in.readInt();

                Pet pet = (Pet)owner.getPet();
                if (pet != null) { pet.hp = petH; pet.maxHp = petHMax; }
            }

            // Relayout and refresh make the new hp values appear on screen.
            MenuScreen.relayoutAll();
            MenuScreen.refresh(battle.screen, false);
        }
    }

    /**
     * Returns the recruits Vector and the total count as an Integer, or null if the send or
     * receive fails. Each successful call replaces bs.recruits.
     */
    public static Object[] fetchUnits(Battle2 bs, int pageNum, int arg2, int nameId) {
        Packet p = PacketBuilder.buildUnitListRequest(pageNum, arg2, nameId);
        if (!PacketBuilder.sendAndWait(p)) return null;
        Packet in = PacketBuilder.receive();
        if (in == null) {
            return null;
        }

        short count = (short)in.readShort();
        byte unitCount = in.readByte();
        bs.recruits = new Vector();
        for (int i = 0; i < unitCount; ++i) {
            bs.recruits.addElement(Roster.read(in));
        }
        return new Object[]{bs.recruits, new Integer(count)};
    }

    public static void joinArmy(MenuScreen ms, Battle2 bs, int slot) {
        // Sends the slot with the local player's key. On success it notifies handler code 121 and
        // records the slot as _mySide.
        Packet p = PacketBuilder.buildJoinRequest(slot, AccountManager.getPlayerKey());
        if (!PacketBuilder.sendAndWait(p)) return;
        if (ms != null) ms.notifyHandler(121);
        if (bs != null) bs._mySide = (byte)slot;
        String opName = "Th\u1ee7 gi\u1eef";
        // getSideName depends on flag 2, so the label reflects the local player's side.
        if (bs != null) opName = bs.getSideName(slot);
        String hint = GameUtils.fillPlaceholder("Mi \u0111\u00e3 gia nh\u1eadp qu\u00e2n \u0111o\u00e0n %U, h\u00e3y \u0111\u1ee3i m\u1ecdi qu\u00e2n \u0111\u1ed9i chu\u1ea9n b\u1ecb xong, qu\u1ed1c chi\u1ebfn s\u1ebd b\u1eaft \u0111\u1ea7u!", opName + Battle2.getSiteName(slot, false));
        MenuScreen.createHelpWindow(hint);
    }

    public static void leaveBattle(Battle2 bs) {
        if (bs == null) return;
        byte confirm = MenuScreen.showMessageTimed("R\u1eddi chi\u1ebfn tr\u01b0\u1eddng ", bs._isAttacker
                ? "Mi \u0111\u1ed3ng \u00fd r\u1eddi kh\u1ecfi chi\u1ebfn tr\u01b0\u1eddng qu\u1ed1c chi\u1ebfn\uff1f"
                : "Mi \u0111\u1ed3ng \u00fd r\u1eddi xem chi\u1ebfn kh\u00f4ng? ", 3);
        // A reply of 20 aborts without contacting the server.
        if (confirm == 20) return;
        // A join request with slot -2 is used for leaving; it ends the battle only if the send
        // succeeds.
        Packet p = PacketBuilder.buildJoinRequest(-2, AccountManager.getPlayerKey());
        if (!PacketBuilder.sendAndWait(p)) return;
        Battle2.endBattle(false);
    }

    /** 将军队分配到某位置 */
    public static void assignUnit(MenuScreen ms, int targetSlot, Roster roster) {
        // The session, roster and commander checks all run before anything is sent.
        if (!SessionChecker.checkSession()) return;
        if (roster == null) return;

        // 权限：仅军职 1-4 可操作军队
        if (!isCommander(AccountManager.localPlayer)) {
            MenuScreen.createHelpWindow("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng Qu\u00e2n ho\u1eb7c tr\u00ean T\u01b0\u1edbng Qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 thao t\u00e1c qu\u00e2n \u0111\u1ed9i ");
            return;
        }

        Packet p = PacketBuilder.buildJoinRequest(targetSlot, roster.getKey());
        if (!PacketBuilder.sendAndWait(p)) return;
        // The roster is marked locally with state bit 1 and the target slot only after the server
        // accepts the request.
        roster.setState(1, true);
        roster.slot = (byte)targetSlot;

        if (ms != null)
        {
            ms.notifyHandler(122);
        }
        MenuScreen.createHelpWindow("Th\u00e0nh c\u00f4ng v\u00e0o qu\u00e2n \u0111\u1ed9i ");
    }

    public static void loadUnitList(Battle2 bs) {
        if (bs == null) return;
        // Flag 0x800 is set before the request, so a failed send or empty reply still counts as
        // loaded until clearLists runs.
        if (bs.hasFlag(0x800))
        {
            return;
        }
        bs.setFlag(2048, true);
        bs.units = new Vector();

        Packet p = PacketBuilder.buildArmyListRequest();
        if (!PacketBuilder.sendAndWait(p)) return;
        Packet in = PacketBuilder.receive();
        if (in == null) return;

        byte count = in.readByte();
        for (int i = 0; i < count; ++i) {
            byte id = in.readByte();
            // Nothing more is read for an id of zero or less, so the next byte is taken as the
            // next entry's id.
            if (id <= 0) continue;
            byte type = in.readByte();
            int value = in.readInt();
            String name = in.readString();
            Roster r = new Roster();
            r.index = id;
            r.slot = type;
            r.leader = new Unit(value, name);
            bs.units.addElement(r);
        }
    }

    /** 加载各回合日志 */
    public static void loadRoundLog(Battle2 bs) {
        if (bs == null) return;
        if (bs.hasFlag(0x1000)) return;
        // Cached the same way as the army list. roundLog is replaced only once a reply arrives, so
        // on failure it keeps its previous value while the flag stays set.
        bs.setFlag(0x1000, true);

        Packet p = PacketBuilder.buildLogRequest(-1);
        if (!PacketBuilder.sendAndWait(p)) return;
        Packet in = PacketBuilder.receive();
        if (in == null) return;

        bs.roundLog = new Vector();
        byte count = in.readByte();
        for (int i = 0; i < count; ++i) {
            byte round = in.readByte();
            byte subCount = in.readByte();
            // The log is flat: a header string per round followed by its entries, so round 2 with
            // 3 entries adds 4 elements.
            String header = GameUtils.fillPlaceholder("Hi\u1ec7p %U: ", round + "");
            bs.roundLog.addElement(header);
            for (int j = 0; j < subCount; ++j) {
                String entry = in.readString();
                bs.roundLog.addElement(entry);
            }
        }
    }

    /** 返回战斗是否处于准备阶段 */
    public final boolean isPreparing() {
        return _phase == 1;
    }

    /** 清理军队列表与日志缓存 */
    public final void clearLists() {
        // Clearing both flags makes the next loadUnitList or loadRoundLog fetch again.
        units = null;
        setFlag(0x800, false);
        roundLog = null;
        setFlag(0x1000, false);
    }

    /** 检查 pos 的前置位置中是否有任一满足 isCleared()；无前置的位置返回 true */
    public final boolean hasPrerequisite(int pos) {
        // Returns false when pos is not in sites. Defending slots mirror attacking ones at +6: pos
        // 1 needs site 3 or 4 cleared, and pos 7 needs 9 or 10. Towers and other found positions
        // return true.
        UnitStats us = findSite(pos);
        if (us == null) return false;
        switch (pos) {
            case 0: return anyOwned(new int[]{1, 2});
            case 1: return anyOwned(new int[]{3, 4});
            case 2: return anyOwned(new int[]{5, 4});
            case 6: return anyOwned(new int[]{7, 8});
            case 7: return anyOwned(new int[]{9, 10});
            case 8: return anyOwned(new int[]{11, 10});
            default: return true;
        }
    }

    private boolean anyOwned(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            UnitStats us = findSite(ids[i]);
            if (us != null && us.isCleared()) return true;
        }
        return false;
    }

    /** 按位置ID在sites[]中查找单位数据 */
    public final UnitStats findSite(int pos) {
        // Linear scan in which the first match wins if positions repeat.
        for (int i = 0; i < this.sites.length; i++) {
            UnitStats us;
            if ((us = this.sites[i]) != null && us.position == pos) {
                return us;
            }
        }
        return null;
    }

    /** 返回pos对应的阵营名称 */
    public final String getSideName(int pos) {
        if (this.isEnemySlot(pos)) {
            return "Ti\u1ebfn c\u00f4ng";
        }
        return "Th\u1ee7 gi\u1eef";
    }

    /** 返回targetPos位置的显示标签，找不到则返回"0" */
    private String getSiteLabel(int targetPos) {
        UnitStats site = this.findSite(targetPos);
        return site != null ? site.getLabel() : "0";
    }

    /** 结束/退出战斗模式，清理战场状态 */
    private static void endBattle(boolean isEnd) {
        // The battle reference is cleared and the painter reset before any message or state
        // change. Only isEnd true while gameState is 31 stays in the current state; every other
        // case switches to state 13.
        GameCanvas.currentBattle = null;
        Painter.reset();
        if (isEnd && GameCanvas.gameState == 31) {
            NotificationManager.addMessage("Qu\u1ed1c chi\u1ebfn \u0111\u00e3 k\u1ebft th\u00fac!");
        } else {
            AccountManager.changeState(13);
        }
    }

    /** 检查是否拥有军职（1-4） */
    public static boolean isCommander(Player2 me) {
        byte rank;
        // Ranks 1 to 4 inclusive count as commanders; a null player returns false.
        return me != null && ((rank = me.getRank()) >= 1) && (rank <= 4);
    }
}
