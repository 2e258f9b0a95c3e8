/*
 * Runs the client side of a timed team dungeon, where the player picks one of several monster
 * groups to fight. enter parses the server's opening packet into a new instance, builds its screen
 * and a copy of the player's figure, then publishes it as MainCanvas.groupData. handleUpdate
 * changes that shared instance from later server packets, and exit clears it. Each frame, update
 * handles touches, menus after a battle and timed refresh requests, and draw paints the countdown,
 * the monsters remaining, the points and the figure over the selected group.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TeamDungeon {

    public ScreenBuilder screen = null;
    /**
     * Bit set read by hasFlag and written by setFlag; bit 1 marks that the intro dialog was shown,
     * and bit 2 is set by startBattle after entering a group.
     */
    private int flags;
    public FrameSprite commonResource = null;
    private Piece scene = null;
    private MoveTask[] monsterGroups = null;
    /**
     * Absolute time in milliseconds, made by adding the server's offset to the local clock when a
     * packet arrives.
     */
    private long expireTime;
    private int personalPoints;
    /**
     * Holds -1 when no group is selected; otherwise it is compared with a group's state field, not
     * with its array position.
     */
    private byte selectedIndex;
    /**
     * Earliest local time at which update may send the next refresh packet.
     */
    private long cooldownUntil;
    private FrameSprite font = null;
    public int[][] monsterRects = null;
    /**
     * Three screen anchors: slot 0 for the countdown, slot 1 for the monster total, slot 2 for
     * personal points.
     */
    public int[][] textPositions = new int[3][2];

    private boolean hasFlag(int flag) {
        return StringUtil.hasBit(flag, this.flags);
    }

    public final void setFlag(boolean on, int flag) {
        this.flags = StringUtil.setBit(on, flag, this.flags);
    }

    public final void update(int delta) {
        if (this.scene != null) {
            this.scene.refresh();
        }
        // The intro dialog opens on the first update only, because bit 1 stays set afterwards.
        if (!this.hasFlag(1)) {
            String message = "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận được x2 điểm Vinh Dự!";
            ScreenBuilder.createTextDialog("Vào phó bản", message);
            this.setFlag(true, 1);
        }
        // Runs once after a battle, when bits 2 and 4 are both set; both are cleared at the end so
        // the menu is not rebuilt on the next frame.
        if (this.hasFlag(2)) {
            if (this.hasFlag(4)) {
                if (this.hasFlag(8)) {
                    ScreenBuilder.createError("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
                } else {
                    MoveTask selected = null;
                    byte index = this.selectedIndex;
                    if (this.monsterGroups != null) {
                        // Takes the first non-null group whose state equals the selection, so a
                        // match depends on state and not on array order.
                        for (int i = 0; i < this.monsterGroups.length; ++i) {
                            MoveTask group;
                            if ((group = this.monsterGroups[i]) == null || group.state != index)
                                continue;
                            selected = group;
                            break;
                        }
                    }
                    if (selected != null) {
                        // Counts the finished fight against this group without going below zero;
                        // for example, a timer of 3 becomes 2 and the menu then reports 2 groups
                        // left.
                        if (selected.timer > 0) {
                            --selected.timer;
                        }
                        if (selected.isExpired()) {
                            ScreenBuilder.createError("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
                        } else {
                            String remainMsg;
                            String[] labels;
                            // The menu text is filled with the group's mode as its level and its
                            // timer as the number of groups remaining.
                            remainMsg = GameUtil.formatArgs("Tích điểm nhận được khi chiến thắng sẽ kết toán sau khi phó bản đoàn đội kiết thúc!\nQuái vật ở đây Lv %U\nCòn lại %U nhóm quái", new String[]{new StringBuffer().append(selected.mode).append("").toString(), new StringBuffer().append(selected.timer).append("").toString()});
                            Vector localVector1 = new Vector();
                            Vector localVector2 = new Vector();
                            StringUtil.addOption(localVector1, "Tiếp tục chiến đấu", localVector2, 30202);
                            StringUtil.addOption(localVector1, GameStrings.get(147), localVector2, 30203);
                            labels = StringUtil.toStringArray(localVector1);
                            ScreenBuilder popup = ScreenBuilder.createMenu(remainMsg, labels, localVector2, ActionHandler.getInstance(), (byte) 31, this.screen);
                            if (popup != null) {
                                popup.setFlag(false, 16);
                            }
                        }
                    }
                }
                this.setFlag(false, 2);
                this.setFlag(false, 4);
            }
        }
        if (this.screen != null) {
            int touchX = MainCanvas.getX(MainCanvas.releasePos);
            int touchY = MainCanvas.getY(MainCanvas.releasePos);
            // A coordinate of -1 means no release happened this frame, so the touch is routed only
            // when both coordinates are real.
            if (touchX != -1 && touchY != -1) {
                Painter.showTouchEffect(touchX, touchY, 1);
                Container content;
                Component target;
                if ((content = this.screen.getContent()) != null && (target = content.findDropTarget(touchX, touchY)) != null) {
                    this.screen.setCurrent(target);
                    ScreenBuilder.handleItem(target);
                    this.screen.notifyHandler(0);
                }
            }
        }
        if (this.screen != null) {
            this.screen.handleCommand(delta);
        }
        // No refresh is queued while the packet listener is busy, and the cooldown is not renewed
        // in that case.
        if (PacketFactory.listener != null && PacketFactory.listener.isBusy()) return;
        // Ask the server for a refresh at most every five seconds
        if (System.currentTimeMillis() < this.cooldownUntil) return;
        PacketFactory.sendPacket(PacketFactory.newRefreshPacket());
        // Example: a packet sent at time T blocks further refresh packets until T + 5000.
        this.cooldownUntil = System.currentTimeMillis() + 5000L;
    }

    public final void draw(Graphics graphics) {
        if (this.screen != null) {
            this.screen.paint(graphics);
        }
        // The figure is drawn only when a scene exists and the selection lies inside monsterRects.
        if (this.scene != null && this.scene.getView() != null && this.selectedIndex >= 0 && this.monsterRects != null && this.selectedIndex < this.monsterRects.length) {
            int baseX = this.monsterRects[this.selectedIndex][0];
            int baseY = this.monsterRects[this.selectedIndex][1];
            // Each rect is {x, y, width, height}, and the figure stands at its bottom centre; for
            // {40, 100, 30, 50} it is drawn at (55, 150).
            int centerX = baseX + this.monsterRects[this.selectedIndex][2] / 2;
            int bottomY = baseY + this.monsterRects[this.selectedIndex][3];
            this.scene.getView().draw(graphics, centerX, bottomY);
        }
        // Each do-while(false) block runs once and keeps its coordinate variables local.
        do {
            int fx = this.textPositions[0][0];
            int fy = this.textPositions[0][1];
            // Once local time passes expireTime the countdown is replaced by fixed text.
            if (System.currentTimeMillis() > this.expireTime) {
                Painter.drawString(graphics, 0, 16777215, "Kết thúc", fx, fy, 20);
            } else {
                GameUtil.drawCountdownFlag(graphics, this.expireTime, fx, fy, 20, true);
            }
        } while (false);
        do {
            int mx = this.textPositions[1][0];
            int my = this.textPositions[1][1];
            Painter.drawFontString(graphics, this.font, 0, new StringBuffer().append(this.countMonsters()).append("").toString(), mx, my, 0, 20);
        } while (false);
        do {
            int px = this.textPositions[2][0];
            int py = this.textPositions[2][1];
            Painter.drawFontString(graphics, this.font, 0, new StringBuffer().append(this.personalPoints).append("").toString(), px, py, 0, 20);
        } while (false);
        if (this.selectedIndex < 0) {
            Painter.drawString(graphics, 0, 16776960, "Hãy chọn quân đoàn quái vật tấn công ", MainCanvas.centerX, MainCanvas.centerY, 17);
        }
    }

    /**
     * Looks up a group by array position and returns null when the array is absent or the index is
     * outside it.
     */
    public final MoveTask getMonsterGroup(int index) {
        if (this.monsterGroups == null) {
            return null;
        }
        if (index >= 0 && index < this.monsterGroups.length) {
            return this.monsterGroups[index];
        }
        return null;
    }

    /**
     * Returns the first non-null group whose kind matches, or null when none does.
     */
    private MoveTask findGroup(int kind) {
        if (this.monsterGroups == null) {
            return null;
        }
        for (int i = 0; i < this.monsterGroups.length; ++i) {
            MoveTask group;
            if ((group = this.monsterGroups[i]) == null) continue;
            if (group.kind == kind) return group;
        }
        return null;
    }

    /**
     * Adds up every group's timer, so the total shown is the number of monster groups left across
     * the whole dungeon.
     */
    private int countMonsters() {
        int total = 0;
        if (this.monsterGroups != null) {
            for (int i = 0; i < this.monsterGroups.length; i++) {
                MoveTask group;
                if ((group = this.monsterGroups[i]) != null) {
                    total += group.timer;
                }
            }
        }
        return total;
    }

    /**
     * Fills a fresh instance from the opening packet and returns false if any read throws, which
     * makes enter show an error and keep no instance.
     */
    private boolean readState(Packet packet) {
        try {
            // Example: an offset of 60000 read at local time T gives an expiry of T + 60000.
            this.expireTime = (long) packet.readInt() + System.currentTimeMillis();
            this.personalPoints = packet.readInt();
            this.selectedIndex = -1;
            Packet dataPacket;
            dataPacket = packet;
            // This byte is read and discarded, which keeps the following fields aligned.
            packet.readByte();
            byte type = dataPacket.readByte();
            // A negative count byte makes the array allocation throw, and the catch turns that
            // into a false result.
            this.monsterGroups = new MoveTask[type];
            byte i = 0;
            while (i < type) {
                MoveTask t = new MoveTask();
                t.kind = dataPacket.readByte();
                t.mode = dataPacket.readByte();
                t.timer = dataPacket.readShort();
                // Every group starts with state -1, the same value that marks no selection.
                t.state = -1;
                this.monsterGroups[i] = t;
                ++i;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final String buildInfoText() {
        int bonus = 0;
        Player2 player;
        if ((player = AccountManager.player) != null) {
            bonus = player.getAttribute(68);
        }
        // The third value adds player attribute 68 to personalPoints; with 120 and 30 it shows
        // 150, or just personalPoints when there is no player.
        return GameUtil.formatArgs("Trận phó bản đoàn đội này điểm Vinh Dự: /c00FF00%U/p\nSố quái quân đoàn quái vật còn lại: /c00FF00%U/p\nTổng điểm vinh dự cá nhân: /c00FF00%U/p\nĐiểm vinh dự sẽ kết toán sau khi phó bản kết thúc.\nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận được x2 tích điểm!", new String[]{new StringBuffer().append(this.personalPoints).append("").toString(), new StringBuffer().append(this.countMonsters()).append("").toString(), new StringBuffer().append(bonus + this.personalPoints).append("").toString()});
    }

    /**
     * Sends an enter request for the group's kind and waits for the reply; only after a reply has
     * been read and applied are the selection and bit 2 recorded.
     */
    public static void startBattle(TeamDungeon dungeon, MoveTask group) {
        if (dungeon.hasFlag(8)) {
            ScreenBuilder.createError("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
            return;
        }
        if (dungeon == null) return;
        if (group == null) {
            return;
        }
        Packet req;
        if (!PacketFactory.trySend(req = PacketFactory.newEnterGroupPacket(group.kind))) return;
        Packet resp;
        if ((resp = PacketFactory.readResponse()) == null) return;
        PacketFactory.handleRoomSetup(resp);
        dungeon.selectedIndex = group.state;
        dungeon.setFlag(true, 2);
    }

    /**
     * Op codes 1 and 2 both leave the dungeon, op 0 carries a state update, and any other op is
     * ignored without further reads.
     */
    public static void handleUpdate(Packet packet) {
        if (packet == null) return;
        byte op = packet.readByte();
        if (op == 1) {
            exit(false);
            return;
        }
        if (op == 2) {
            exit(false);
            return;
        }
        if (op != 0) {
            return;
        }
        TeamDungeon dungeon;
        if ((dungeon = MainCanvas.groupData) == null) return;
        dungeon.expireTime = (long) packet.readInt() + System.currentTimeMillis();
        dungeon.personalPoints = packet.readInt();
        int selectedKind = packet.readByte();
        MoveTask selectedGroup = dungeon.findGroup(selectedKind);
        // When the server's selected kind matches no group, the selection is reset to -1.
        dungeon.selectedIndex = selectedGroup != null ? selectedGroup.state : -1;
        byte updates;
        updates = packet.readByte();
        // Each entry is a kind byte and a timer short; both are read even when the kind is
        // unknown, so the following entries stay aligned.
        for (int i = 0; i < updates; ++i) {
            byte kind;
            kind = packet.readByte();
            short timer;
            timer = packet.readShort();
            MoveTask group;
            if ((group = dungeon.findGroup(kind)) == null) continue;
            group.timer = timer;
        }
        // Called after every op 0 update that reaches this point, so the screen reflects the new
        // timers.
        ScreenBuilder.updateMapLayout(dungeon.screen, false);
    }

    /**
     * Removes the shared instance, sets the effect mode to 0, resets the painter and queues event
     * 13; the argument is not read.
     */
    public static void exit(boolean param) {
        MainCanvas.groupData = null;
        Effect.setMode((byte) 0);
        Painter.reset();
        AccountManager.queueEvent(13);
    }

    public static void enter(Packet packet) {
        if (packet == null) {
            return;
        }
        byte result;
        // A negative result byte is followed by a message string, which is shown in place of
        // entering.
        if ((result = packet.readByte()) < 0) {
            ScreenBuilder.showMessage(packet.readString());
            return;
        }
        TeamDungeon dungeon;
        if (!(dungeon = new TeamDungeon()).readState(packet)) {
            ScreenBuilder.createError("Vào phó bản đoàn đội khởi tạo thất bại!");
            return;
        }
        TeamDungeon target;
        Effect.setMode((byte) StringUtil.randomInt(1, 5));
        target = dungeon;
        // Any exception during screen setup is swallowed, so later steps in this block may be
        // skipped while the instance is still published below.
        try {
            target.screen = ScreenBuilder.create(200);
            Paginator.create(target.screen).setViewer(target);
            target.screen.initHandler();
            target.screen.center();
            target.commonResource = FrameSprite.load("/common/", (short) 15);
            target.font = Painter.loadFont(2001);
            ScreenBuilder.showBattleResult();
            MessageBoard.loadLayout(target.screen, false);
            ScreenBuilder.updateMapLayout(target.screen, true);
        } catch (Exception ignored) {
        }
        target = dungeon;
        try {
            Piece scene;
            if ((scene = AccountManager.player) != null) {
                Icon view = null;
                Piece character;
                // The character found by the player's group id supplies the view when it has one;
                // otherwise the player's own view is used.
                if ((character = AccountManager.getCharacter(scene.getGroupId())) != null) {
                    view = character.getView();
                }
                if (view == null) {
                    view = scene.getView();
                }
                target.scene = new Piece((byte) 3);
                target.scene.setStance((byte) 1);
                Piece scene2;
                (scene2 = target.scene).setView(Icon.copyOf(view, true));
                target.scene.setSelected(false);
            }
        } catch (Exception ignored) {
        }
        // The instance becomes visible to handleUpdate only here, after both setup blocks have
        // run.
        MainCanvas.groupData = dungeon;
        AccountManager.queueEvent(0x34);
    }
}
