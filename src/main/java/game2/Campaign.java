/*
 * Holds the state of one campaign instance: a countdown deadline, honor, resource counts and an
 * array of MoveTask entries, all filled by readState from a Packet. start builds the object from a
 * fresh server request or from a given packet, sets up its screen and an army Piece that uses the
 * player's view, then publishes it as MainCanvas.bossData. update runs each frame: it shows a
 * one-time intro and fight-result dialogs driven by bit flags, routes touch and key input to the
 * screen, and sends a heartbeat at most every 5000 ms. readHonor and attackUnit set flags that
 * update later consumes, and endCampaign clears bossData.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Campaign {
    /**
     * Earliest time in milliseconds when update may send the next heartbeat; it starts at 0, so
     * the first eligible update sends one.
     */
    private long nextTick;
    /**
     * Bit set read by hasFlag and written by setFlag: 1 marks the intro dialog as shown, 2 is set
     * by attackUnit, 16 by readHonor, update treats 2 together with 4 as a finished fight, and 8
     * selects the forced-out message.
     */
    private int flags;
    /**
     * Absolute deadline in milliseconds, computed in readState as the server's remaining time plus
     * the current clock; paint compares the clock against it.
     */
    private long endTime;
    private int honor;
    /**
     * Honor gained in the last fight, stored by readHonor and reset to 0 by update once reported.
     */
    private int pendingHonor;
    /**
     * One-based index from the packet: update reads units at selectedIndex - 1 and paint reads
     * positions the same way, so 0 selects nothing.
     */
    private byte selectedIndex;
    public int coins;
    public int gold;
    public int iron;
    public int wood;
    public int stone;
    public int food;
    public int horses;
    public int gunpowder;
    public int morale;
    public int recruits;
    /**
     * Replaced by readState only when the packet's count is positive; otherwise it keeps its
     * earlier value, which is null on a new object.
     */
    private MoveTask[] units = null;
    public ScreenBuilder screen = null;
    public FrameSprite imageSet = null;
    private Piece army = null;
    /**
     * Rows read by paint as x, y, width, height; while this is null the army is not drawn.
     */
    public int[][] positions = null;
    /**
     * Single point where paint draws either the countdown or the finished label.
     */
    public int[][] anchor = new int[1][2];

    private boolean hasFlag(int flag) {
        return StringUtil.hasBit(flag, flags);
    }

    public final void setFlag(boolean value, int flag) {
        flags = StringUtil.setBit(value, flag, flags);
    }

    /**
     * Returns null instead of throwing when units is absent or the index is out of range, so
     * callers can pass selectedIndex - 1 even when selectedIndex is 0.
     */
    public final MoveTask getUnit(int index) {
        if (units == null) {
            return null;
        }
        if (index < 0 || index >= units.length) {
            return null;
        }
        return units[index];
    }

    /**
     * A failed request or an unreadable state returns before the campaign is published, leaving
     * MainCanvas.bossData unchanged; with requestData the state comes from a blocking request,
     * otherwise from the caller's packet.
     */
    public static void start(boolean requestData, Packet data) {
        Campaign c = new Campaign();
        if (requestData) {
            Packet req = new Packet(14541);
            if (!PacketFactory.sendAndWait(req)) {
                return;
            }
            Packet resp = PacketFactory.getCurrent();
            if (resp == null || !c.readState(resp)) {
                return;
            }
        } else {
            if (data == null || !c.readState(data)) {
                return;
            }
        }

        // Random effect mode for the campaign screen; endCampaign sets it back to 0.
        byte screenId = (byte) StringUtil.randomInt(1, 5);
        Effect.setMode(screenId);

        // Screen setup errors are swallowed, so a partly built UI does not stop the campaign from
        // being published below.
        try {
            c.screen = ScreenBuilder.create(120);
            Paginator vd = Paginator.create(c.screen);
            // Links the paginator back to this campaign; readHonor repeats this link after each
            // state refresh.
            vd.setDialog(c);
            c.screen.initHandler();
            c.screen.center();
            c.imageSet = FrameSprite.load("/common/", (short) 12);

            Painter.prepare(2001);
            ScreenBuilder.showBattleResult();

            MessageBoard.loadLayout(c.screen, false);
            ScreenBuilder.updateStatus(c.screen, true);
        } catch (Exception e) {
        }

        try {
            Piece self = AccountManager.player;
            if (null != self) {
                Icon viewFace;
                // Prefers the view of the character for the player's group and falls back to the
                // player's own view when that character or its view is missing.
                Piece mainRole = AccountManager.getCharacter(self.getGroupId());
                if (null != mainRole && null != (viewFace = mainRole.getView())) {
                } else {
                    viewFace = self.getView();
                }

                // The army piece is what paint draws at the selected position; with no player it
                // stays null and paint skips it.
                c.army = new Piece((byte) 3);
                c.army.setStance((byte) 1);
                c.army.setView(Icon.copy(viewFace, true));
                c.army.setSelected(false);
            }
        } catch (Exception e) {
        }

        // Publishing happens last, so readHonor and update's result dialog only ever see a
        // campaign whose state was read successfully.
        MainCanvas.bossData = c;
        AccountManager.queueEvent(61);
    }

    /**
     * Returns true only for a zero status byte followed by a true flag; a negative status shows
     * the server's error text and a positive one fails silently. The fields that follow are read
     * in a fixed order that must match the sender's layout.
     */
    public final boolean readState(Packet packet) {
        byte code = packet.readByte();
        if (code > 0) {
            return false;
        }
        if (code < 0) {
            String errMsg = packet.readString();
            ScreenBuilder.createError(errMsg);
            return false;
        }
        if (!packet.readBoolean()) {
            return false;
        }
        // The remaining time is an int added to the millisecond clock; e.g. 60000 read at clock
        // 1,000,000 gives endTime 1,060,000.
        long remaining = packet.readInt();
        endTime = remaining + System.currentTimeMillis();
        honor = packet.readInt();
        coins = packet.readInt();
        gold = packet.readInt();
        iron = packet.readInt();
        wood = packet.readInt();
        stone = packet.readInt();
        food = packet.readInt();
        horses = packet.readInt();
        gunpowder = packet.readInt();
        morale = packet.readInt();
        recruits = packet.readInt();
        selectedIndex = packet.readByte();
        byte num = packet.readByte();
        // A zero or negative count leaves units as it was, so a refresh without units keeps the
        // previous array.
        if (num > 0) {
            units = new MoveTask[num];
            for (int i = 0; i < num; i++) {
                MoveTask mt = new MoveTask();
                mt.kind = packet.readByte();
                mt.mode = packet.readByte();
                mt.timer = packet.readShort();
                byte state = packet.readByte();
                // The per-unit state byte is stored in dir, while state itself is set to -1 for
                // every unit.
                mt.dir = state;
                mt.startX = packet.readInt();
                mt.startY = packet.readInt();
                mt.endX = packet.readInt();
                mt.endY = packet.readInt();
                mt.cost = packet.readInt();
                mt.state = -1;
                units[i] = mt;
            }
        }
        return true;
    }

    public final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
        int d = 0;
        int unitCount = 0;
        if (army != null && army.getView() != null) {
            // Converts the one-based selectedIndex to an array index, which the guard below keeps
            // inside positions; e.g. row {40, 30, 20, 10} draws the army at x 40 + 20/2 = 50, y 30
            // + 10 = 40, the bottom centre of that rectangle.
            byte idx = (byte) (selectedIndex - 1);
            if (selectedIndex >= 1 && positions != null && selectedIndex <= positions.length) {
                d = positions[idx][0] + positions[idx][2] / 2;
                unitCount = positions[idx][1] + positions[idx][3];
                army.getView().draw(g, d, unitCount);
            }
        }
        d = anchor[0][0];
        unitCount = anchor[0][1];
        // Once the clock passes endTime the finished label replaces the countdown.
        boolean over = System.currentTimeMillis() > endTime;
        if (over) {
            String msg = "Kết thúc";
            int color = 16777215;
            Painter.drawOutlinedString(g, 0, color, msg, d, unitCount, 20);
        } else {
            GameUtil.drawCountdownFlag(g, endTime, d, unitCount, 20, true);
        }
    }

    public final void update(int key) {
        if (army != null) {
            army.refresh();
        }

        Campaign self = this;
        // The intro dialog appears on the first update only, since bit 1 is never cleared in this
        // class.
        if (!self.hasFlag(1)) {
            String title = "Vào phó bản";
            String msg = "Hãy chọn cứ điểm địch tiến hành tấn công. Chiến thắng sẽ nhận được cống hiến quốc gia. Công hạ thành trì địch sẽ nhận được tài nguyên quốc gia!";
            ScreenBuilder.createTextDialog(title, msg);
            self.setFlag(true, 1);
        }

        // A fight result is reported only when bits 2 and 4 are both set; both are cleared below,
        // so each result appears once.
        boolean finished = self.hasFlag(2) && self.hasFlag(4);
        if (finished) {
            if (self.hasFlag(8)) {
                ScreenBuilder.createError("Chiến đấu thất bại! Mi bị buộc rời khỏi cứ điểm địch! Hãy vào lại!");
            } else {
                Campaign dialog = MainCanvas.bossData;
                MoveTask unit = null;
                // The message is built from the published bossData rather than this object, using
                // the unit at its selected one-based index.
                if (dialog != null && null != (unit = dialog.getUnit(dialog.selectedIndex - 1))) {
                    String prefix = "";
                    // The honor line is added only for a positive gain from readHonor; flag 16 and
                    // pendingHonor are cleared either way so the same gain is not shown twice.
                    if (self.hasFlag(16)) {
                        if (dialog.pendingHonor > 0) {
                            String honorMsg = GameUtil.fillPlaceholder("Nhận được %U điểm cống hiến quốc gia.\n",
                                    ColorText.colorize(new StringBuffer().append(dialog.pendingHonor).append("").toString(), 65280));
                            prefix = honorMsg;
                        }
                        self.setFlag(false, 16);
                        dialog.pendingHonor = 0;
                    }

                    // A unit that has not expired means the stronghold still holds enemy groups,
                    // counted from its timer; an expired one means it fell, and the loot list is
                    // shown instead.
                    if (!unit.isExpired()) {
                        prefix = GameUtil.formatArgs("Mi đánh bại quân đội địch, cứ điểm \n%U còn /cFFFFFF%U/p nhóm quân địch.",
                                new String[]{prefix, new StringBuffer().append(unit.timer).append("").toString()});
                    } else {
                        String losses = dialog.describeLosses();
                        if (!StringUtil.isEmpty(losses)) {
                            losses = GameUtil.fillPlaceholder("Đoạt được tài nguyên: \n%U\n", losses);
                        }
                        prefix = GameUtil.fillPlaceholder("Quân đội của mi đã thành công công hạ thành của địch!\n%UTới cứ điểm tiếp theo chiến đấu, quân đồng minh cần chi viện!",
                                new StringBuffer().append(prefix).append(losses).toString());
                    }

                    Vector texts = new Vector<>();
                    Vector actions = new Vector<>();
                    // The continue-attack option, action 30202, exists only while the unit has not
                    // expired; action 30203 is always offered.
                    if (!unit.isExpired()) {
                        StringUtil.addOption(texts, "Tiếp tục công chiếm", actions, 30202);
                    }
                    StringUtil.addOption(texts, GameStrings.getText(147), actions, 30203);

                    String[] buttons = StringUtil.toStringArray(texts);
                    ScreenBuilder sb = ScreenBuilder.createMenu(prefix, buttons, actions,
                            ActionHandler.getInstance(), (byte) 54, dialog.screen);
                    if (sb != null) {
                        sb.setFlag(false, 16);
                    }
                }
            }
            self.setFlag(false, 2);
            self.setFlag(false, 4);
        }

        if (screen != null) {
            // A released touch point is hit-tested against the screen content, and the found
            // component becomes current and is handled as if selected.
            int tx = MainCanvas.getPosX(MainCanvas.releasePos);
            int ty = MainCanvas.getPosY(MainCanvas.releasePos);
            // -1 in either coordinate means there was no release this frame.
            if (tx != -1 && ty != -1) {
                Painter.addTouchEffect(tx, ty, 1);
                Container root = screen.getContent();
                if (null != root) {
                    Component comp = root.findDropTarget(tx, ty);
                    if (null != comp) {
                        screen.setCurrent(comp);
                        ScreenBuilder.handleItem(comp);
                        screen.notifyHandler(0);
                    }
                }
            }
        }

        int absoluteKey = key;
        Campaign result = this;
        if (result.screen != null) {
            result.screen.handleCommand(absoluteKey);
        }

        // No heartbeat while the network listener is busy or before nextTick; after sending, the
        // next one is scheduled 5000 ms later.
        if (PacketFactory.listener != null && PacketFactory.listener.isBusy()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < result.nextTick) {
            return;
        }
        Packet keepAlive = PacketFactory.newHeartbeat();
        PacketFactory.sendPacket(keepAlive);
        result.nextTick = System.currentTimeMillis() + 5000L;
    }

    /**
     * Shows only the forced-out error while bit 8 is set. Otherwise it sends an attack request for
     * the unit's kind and, on a response, sets up the room and sets bit 2, so update reports the
     * result once bit 4 is also set.
     */
    public static void attackUnit(Campaign c, MoveTask unit) {
        if (c.hasFlag(8)) {
            ScreenBuilder.createError("Chiến đấu thất bại! Mi bị buộc rời khỏi cứ điểm địch! Hãy vào lại!");
            return;
        }
        if (null == c || null == unit) {
            return;
        }

        Packet req = PacketFactory.newAttackPacket(unit.kind);
        if (!PacketFactory.sendAndWait(req)) {
            return;
        }
        Packet resp = PacketFactory.getCurrent();
        if (resp == null) {
            return;
        }
        PacketFactory.handleRoomSetup(resp);
        c.setFlag(true, 2);
    }

    /**
     * Reads the honor gain first and then the rest of the response as campaign state, so the
     * packet must carry that int ahead of the readState layout. Without a published campaign only
     * the int is consumed.
     */
    public static void readHonor(Packet response) {
        if (response == null) {
            return;
        }
        int delta = response.readInt();
        if (MainCanvas.bossData != null) {
            MainCanvas.bossData.pendingHonor = delta;
            MainCanvas.bossData.setFlag(true, 16);
            if (MainCanvas.bossData.readState(response)) {
                if (MainCanvas.bossData.screen != null) {
                    Paginator vd = MainCanvas.bossData.screen.getViewData();
                    if (vd != null) {
                        vd.setDialog(MainCanvas.bossData);
                        ScreenBuilder.updateStatus(MainCanvas.bossData.screen, false);
                    }
                }
            }
        }
    }

    /**
     * Clears the published campaign and resets effect mode and painter; when damaged is true and
     * MainCanvas.state is 31 it shows a popup instead of queueing event 13.
     */
    public static void endCampaign(boolean damaged) {
        MainCanvas.bossData = null;
        Effect.setMode((byte) 0);
        Painter.reset();
        if (damaged && MainCanvas.state == 31) {
            MessageBoard.addPopup("Quốc Gia Công Thành đã kết thúc, trận chiến trước đó của mi không thể nhận cống hiến, hãy rời phó bản!");
        } else {
            AccountManager.queueEvent(13);
        }
    }

    /**
     * Appends only positive counts of iron, stone, wood, coins and gold, each right after its
     * label, with entries after the first prefixed by a space and newline; e.g. iron 5 and wood 3
     * give "Sắt5 \nGỗ3". All counts at zero or below give an empty string.
     */
    private String describeLosses() {
        String result = "";
        if (iron > 0) {
            result = new StringBuffer().append(result).append("Sắt").append(iron).toString();
        }
        if (stone > 0) {
            result = new StringBuffer().append(result).append(" \nĐá").append(stone).toString();
        }
        if (wood > 0) {
            result = new StringBuffer().append(result).append(" \nGỗ").append(wood).toString();
        }
        if (coins > 0) {
            result = new StringBuffer().append(result).append(" \nKNB").append(coins).toString();
        }
        if (gold > 0) {
            result = new StringBuffer().append(result).append(" \nBạc").append(gold).toString();
        }
        return result;
    }

    /**
     * Fills three placeholders with the total unit count, the honor and the loot block; with no
     * loot the third argument is the empty string from describeLosses.
     */
    public final String buildSummary() {
        String losses = null;
        losses = describeLosses();
        if (!StringUtil.isEmpty(losses)) {
            losses = GameUtil.fillPlaceholder("Đoạt được tài nguyên: \n%U\n", losses);
        }

        Object[] args = new Object[]{
                new StringBuffer().append(countUnits()).append("").toString(),
                new StringBuffer().append(honor).append("").toString(),
                losses
        };
        String result = null;
        return result = GameUtil.formatArgs("Quân đội địch: %U\n nhận được cống hiến quốc gia %U điểm\n%U",
                new String[]{(String) args[0], (String) args[1], (String) args[2]});
    }

    /**
     * Sums timer over all non-null units, the same value update shows as remaining enemy groups;
     * e.g. timers 3 and 5 give 8, and a null array gives 0.
     */
    private int countUnits() {
        int total = 0;
        if (units == null) {
            return total;
        }
        for (int i = 0; i < units.length; i++) {
            MoveTask mt = units[i];
            if (mt != null) {
                total += mt.timer;
            }
        }
        return total;
    }
}
