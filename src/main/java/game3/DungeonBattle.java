/*
 * Runs a timed group-dungeon battle screen against a list of monster groups sent by the server.
 * enter parses the opening packet into a new instance, builds its window and a marker sprite, and
 * only then publishes it as GameCanvas.sectData, which handlePacket reads to apply later state
 * updates. selectGroup sends the chosen group's id and records its slot, then the per-frame update
 * reacts to the flag bits it sets and polls the server every five seconds. paint draws the marker
 * under the selected slot's bounds plus the timer, the total remaining count and the personal
 * points at labelPositions.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class DungeonBattle {
    /**
     * Ordered by slot: load stores group i at index i and gives it subType i, so the array index
     * and subType agree.
     */
    private MonsterGroup[] groups = null;

    public Screen screen = null;
    public FrameSprite resources = null;

    private FrameSprite font = null;

    private MapObject effect = null;

    /**
     * Absolute wall-clock deadline in milliseconds, built by adding the server's remaining
     * duration to the current time.
     */
    private long endTime;
    private int personalPoints;
    /**
     * Earliest time the next end request may be sent; it starts at 0, so the first eligible update
     * sends at once.
     */
    private long actionTimer;

    /**
     * Holds a slot index (a subType), not a typeId; -1 means no selection and makes paint show the
     * centred prompt.
     */
    private byte selectedGroupId;
    private int flags;

    /**
     * Indexed by selectedGroupId, with each row read as x, y, width and height when placing the
     * marker.
     */
    public int[][] groupBounds = null;
    /**
     * Three anchor points, in order: the countdown, the total remaining monsters and the personal
     * points.
     */
    public int[][] labelPositions = new int[3][2];

    public DungeonBattle() {

    }

    private boolean hasFlag(int flag) {
        return MathUtil.hasBit(flag, this.flags);
    }

    public final void setFlag(boolean enable, int flag) {
        this.flags = MathUtil.setBit(enable, flag, this.flags);
    }

    /**
     * Looks up by array index, which is the slot, despite the parameter name; a negative or
     * too-large index gives null instead of throwing.
     */
    public final MonsterGroup getGroup(int typeId) {
        if (this.groups == null)
            return null;
        if (typeId >= 0 && typeId < this.groups.length)
            return this.groups[typeId];
        return null;
    }

    /**
     * Scans by typeId and returns the first match, so with duplicate ids only the earliest group
     * is found.
     */
    private MonsterGroup findGroupById(int id) {
        if (this.groups == null)
            return null;
        MonsterGroup gd;
        for (int i = 0; i < this.groups.length; i++) {
            if ((gd = this.groups[i]) != null && gd.typeId == id)
                return gd;
        }
        return null;
    }

    /**
     * Sums remaining over the non-null groups; for example, counts of 3, 0 and 5 give 8.
     */
    private int getTotalCount() {
        int total = 0;
        if (this.groups != null) {
            MonsterGroup gd;
            for (int i = 0; i < this.groups.length; i++) {
                if ((gd = this.groups[i]) != null)
                    total += gd.remaining;
            }
        }
        return total;
    }

    /**
     * Returns false on any read failure, including a negative count that makes the array
     * allocation throw; the fields already written stay set, but enter drops the instance in that
     * case.
     */
    private boolean load(Packet packet) {
        try {
            // The int duration widens to long before the addition, so a value of 60000 puts the
            // deadline one minute from now.
            this.endTime = packet.readInt() + System.currentTimeMillis();
            this.personalPoints = packet.readInt();
            this.selectedGroupId = -1;
            // This byte is read only to advance past it, keeping the later fields aligned.
            packet.readByte();

            byte count = packet.readByte();
            this.groups = new MonsterGroup[count];

            MonsterGroup gd;
            for (int i = 0; i < count; i++) {
                gd = new MonsterGroup();
                gd.typeId = packet.readByte();
                gd.flags = packet.readByte();
                gd.remaining = packet.readShort();
                // The slot is the group's array index, which the lookup in update and the marker
                // rects match against.
                gd.subType = (byte) i;
                this.groups[i] = gd;
            }
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public final void update(int deltaTime) {
        if (this.effect != null)
            this.effect.updateSprite();

        // Flag bit 1 makes the intro window appear once: it is set straight after the window is
        // created.
        if (!this.hasFlag(1)) {
            String lMsg = "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 điểm Vinh Dự!";
            Screen.createConfirmWindow("Vào phó bản", "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 điểm Vinh Dự!");
            this.setFlag(true, 1);
        }

        // A pending result is handled only when bits 2 and 4 are both set; both are cleared
        // afterwards, so each result is processed once.
        if (this.hasFlag(2) && this.hasFlag(4)) {
            if (this.hasFlag(8))
                Screen.createErrorWindow("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
            else {
                // Look up the group occupying the selected slot
                MonsterGroup lGroup = null;
                if (this.groups != null) {
                    MonsterGroup gd;
                    for (int i = 0; i < this.groups.length; i++) {
                        // Matching is by slot, not id: selectedGroupId holds a slot index (set
                        // from group.subType), so this finds the group drawn in the selected slot.
                        if ((gd = this.groups[i]) != null && gd.subType == this.selectedGroupId) {
                            lGroup = gd;
                            break;
                        }
                    }
                }

                if (lGroup != null) {
                    // The local count drops by one without going below zero, ahead of the next
                    // server refresh.
                    if (lGroup.remaining > 0)
                        lGroup.remaining--;

                    if (lGroup.isEmpty())
                        Screen.createErrorWindow("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
                    else {
                        // The two %U slots receive the group's flags byte and its remaining count,
                        // in that order.
                        String msg = ScreenUtil.formatArgs("Tích điểm nhận được khi chiến thắng sẽ kết toán sau khi phó bản đoàn đội kiết thúc!\nQuái vật ở đây Lv %U\nCòn lại %U nhóm quái", new String[]{lGroup.flags + "", lGroup.remaining + ""});
                        Vector entries = new Vector();
                        Vector executor = new Vector();
                        MathUtil.addOption(entries, "Tiếp tục chiến đấu", executor, 30202);
                        MathUtil.addOption(entries, TextTables.getText(147), executor, 30203);
                        Screen wind;
                        if ((wind = Screen.createTextWindow(msg, MathUtil.toStringArray(entries), executor, ActionDispatcher.getInstance(), (byte) 31, this.screen)) != null)
                            wind.setFlag(false, 16);
                    }
                }
            }

            // These clears sit outside the inner branches, so they also run when bit 8 produced
            // the error window or no group matched the slot.
            this.setFlag(false, 2);
            this.setFlag(false, 4);
        }

        if (this.screen != null) {
            // A coordinate of -1 means no pointer release, so a tap is handled only when both
            // values are real.
            int mx = GameCanvas.getPointerX(GameCanvas.releasePos), my = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (mx != -1 && my != -1) {
                Painter.markCell(mx, my, 1);

                LayoutGroup lLayout = null;
                Widget wdg;
                if ((lLayout = this.screen.getLayout()) != null) {
                    if ((wdg = lLayout.findTouchTargetAt(mx, my)) != null) {
                        this.screen.setCurrentCell(wdg);
                        Screen.activateItem(wdg);
                        this.screen.notifyHandler(0);
                    }
                }
            }
        }

        if (this.screen != null)
            this.screen.handleKeyAction(deltaTime);

        // While the connection is busy nothing is sent and the timer is not restarted, so the
        // request is retried on the next frame.
        if (PacketFactory.connection != null && PacketFactory.connection.isBusy())
            return;

        if (System.currentTimeMillis() < this.actionTimer)
            return;

        // Sends the periodic request and pushes the next one 5000 ms later.
        PacketFactory.sendRequest(PacketFactory.newEndRequest());
        this.actionTimer = System.currentTimeMillis() + 5000;
    }

    public final void paint(Graphics g) {
        if (this.screen != null)
            this.screen.paintWindow(g);

        int px = 0, py = 0;

        // The marker needs a sprite, a valid slot and bounds that cover that slot; if any of these
        // is missing, the marker is skipped.
        if (this.effect != null && this.effect.getSprite() != null && this.selectedGroupId >= 0 && this.groupBounds != null && this.selectedGroupId < this.groupBounds.length) {
            // The marker sits at the bottom centre of the slot: bounds {10, 20, 40, 30} give x =
            // 10 + 40/2 = 30 and y = 20 + 30 = 50.
            px = this.groupBounds[this.selectedGroupId][0] + this.groupBounds[this.selectedGroupId][2] / 2;
            py = this.groupBounds[this.selectedGroupId][1] + this.groupBounds[this.selectedGroupId][3];
            this.effect.getSprite().draw(g, px, py);
        }

        px = this.labelPositions[0][0];
        py = this.labelPositions[0][1];

        // Past the deadline a fixed label replaces the countdown.
        boolean expired = System.currentTimeMillis() > this.endTime;

        if (expired)
            Painter.drawText(g, 0, 16777215, "Kết thúc", px, py, 20);
        else
            ScreenUtil.drawCountdownTimer(g, this.endTime, px, py, 20, true);

        px = this.labelPositions[1][0];
        py = this.labelPositions[1][1];

        Painter.drawText(g, this.font, 0, this.getTotalCount() + "", px, py, 0, 20);

        px = this.labelPositions[2][0];
        py = this.labelPositions[2][1];

        Painter.drawText(g, this.font, 0, this.personalPoints + "", px, py, 0, 20);

        if (this.selectedGroupId < 0)
            Painter.drawText(g, 0, 16776960, "Hãy chọn quân đoàn quái vật tấn công ", GameCanvas.halfWidth, GameCanvas.halfHeight, 17);
    }

    public final String getDescription() {
        Player4 lPlayer;
        int bonusPoints = 0;

        // With no player the bonus stays 0, so the third figure equals personalPoints.
        if ((lPlayer = ActionDispatcher2.player) != null)
            bonusPoints = lPlayer.getStat(68);

        return ScreenUtil.formatArgs("Trận phó bản đoàn đội này điểm Vinh Dự: /c00FF00%U/p\nSố quái quân đoàn quái vật còn lại: /c00FF00%U/p\nTổng điểm vinh dự cá nhân: /c00FF00%U/p\nĐiểm vinh dự sẽ kết toán sau khi phó bản kết thúc.\nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 tích điểm!", new String[]{this.personalPoints + "", this.getTotalCount() + "", personalPoints + bonusPoints + ""});
    }

    /**
     * The dungeon state is changed only after the request succeeds and a reply is available; if
     * either step fails, the selection and bit 2 stay as they were.
     */
    public static void selectGroup(DungeonBattle dungeon, MonsterGroup group) {
        // A null dungeon skips this check and returns at the null check below.
        if (dungeon != null && dungeon.hasFlag(8)) {
            Screen.createErrorWindow("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
            return;
        } else if (dungeon == null || group == null)
            return;

        Packet out = null;
        Packet in = null;

        // The server receives the group's typeId, while the dungeon records its subType slot.
        out = PacketFactory.newQuestSetRequest(group.typeId);

        if (!PacketFactory.sendSimple(out))
            return;

        if ((in = PacketFactory.getCurrentRequest()) == null)
            return;

        PacketFactory.loadScene(in);

        dungeon.selectedGroupId = group.subType;
        // Bit 2 marks a selection sent, half of the condition update waits for.
        dungeon.setFlag(true, 2);
    }

    public static void handlePacket(Packet in) {
        if (in == null)
            return;

        // Opcodes 1 and 2 both leave the mode; opcode 0 refreshes the live dungeon; other values
        // are ignored.
        byte opcode = in.readByte();

        if(opcode == 1){
            exit(false);
        }else if(opcode == 2){
            exit(false);
        }else if (opcode == 0) {
            DungeonBattle dungeon = null;
            // After exit clears sectData, refreshes are ignored.
            if ((dungeon = GameCanvas.sectData) == null)
                return;

            dungeon.endTime = in.readInt() + System.currentTimeMillis();
            dungeon.personalPoints = in.readInt();

            byte typeId = in.readByte();

            MonsterGroup group = dungeon.findGroupById(typeId);
            // An id that matches no group clears the selection back to -1.
            dungeon.selectedGroupId = (group != null ? group.subType : -1);

            byte count = in.readByte();

            // Each entry is a typeId followed by a short count; entries for unknown ids are still
            // read, which keeps the packet aligned.
            for (int i = 0; i < count; i++) {
                typeId = in.readByte();

                short newValue = in.readShort();
                if ((group = dungeon.findGroupById(typeId)) != null)
                    group.remaining = newValue;
            }
            Screen.updateLayoutMap(dungeon.screen, false);
        }
    }

    /**
     * Drops the global reference, resets the projectile mode to 0 and clears the painter before
     * queuing effect 52's counterpart, effect 13.
     */
    public static void exit(boolean immediate) {
        GameCanvas.sectData = null;
        Projectile.setMode((byte) 0);
        Painter.clear();
        ActionDispatcher2.addEffect(13);
    }

    public static void enter(Packet in) {
        if (in == null)
            return;

        // A negative status carries a server message in place of dungeon data, and that message is
        // shown instead of entering.
        byte status = in.readByte();
        if (status < 0) {
            Screen.createInfoWindow(in.readString());
            return;
        }

        DungeonBattle dungeon = new DungeonBattle();

        if (!dungeon.load(in)) {
            Screen.createErrorWindow("Vào phó bản đoàn đội khởi tạo thất bại!");
            return;
        }

        Projectile.setMode((byte) MathUtil.randomRange(1, 5));

        // A failure in window or resource setup is swallowed, so the dungeon can still be
        // published with some of these fields left null.
        try {
            dungeon.screen = Screen.createWindow(200);
            PageBrowser.create(dungeon.screen).setParser(dungeon);
            dungeon.screen.createHandler();
            dungeon.screen.centerRoot();

            dungeon.resources = FrameSprite.load("/common/", (short) 15);

            dungeon.font = Painter.resolve(2001);
            Screen.showNotice();
            MessageBoard.loadLayout(dungeon.screen, false);
            Screen.updateLayoutMap(dungeon.screen, true);
        } catch (Exception ex) {
        }

        try {
            MapObject player;
            if ((player = ActionDispatcher2.player) != null) {
                Sprite playerSkin = null;
                MapObject session = null;
                // The marker prefers the sprite of the session for the player's container and
                // falls back to the player's own sprite.
                if ((session = ActionDispatcher2.getSession(player.getContainerId())) != null)
                    playerSkin = session.getSprite();

                if (playerSkin == null)
                    playerSkin = player.getSprite();

                dungeon.effect = new MapObject((byte) 3);
                dungeon.effect.setAiMode((byte) 1);
                dungeon.effect.setSprite(Sprite.copy(playerSkin, true));
                dungeon.effect.updateSpriteFlag(false);
            }
        } catch (Exception ex) {
        }

        // Published only after loading and setup, so handlePacket never sees a half-built
        // instance.
        GameCanvas.sectData = dungeon;

        ActionDispatcher2.addEffect(52);
    }
}
