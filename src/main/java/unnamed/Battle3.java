/*
 * Runs the siege screen for an instanced battle: it loads the battle state from a server packet,
 * builds the menu scene and a copy of the player's sprite, and registers itself as
 * GameCanvas.siege. After that, render draws the scene, the marker over the selected stronghold
 * and the time left, while update handles clicks and keys, shows a result dialog once both
 * battle-result flags are set, and asks the server for fresh state at most every five seconds.
 * attackUnit, readHonor and endBattle are static entry points that act on the registered siege.
 * State is held in a bit mask of flags shared by these paths.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Battle3 {
    /**
     * One-based slot of the stronghold the marker is drawn over; 0 or a value above the number of
     * hit boxes draws no marker.
     */
    private byte selectedIndex;
    /**
     * Honor awarded by the last readHonor, shown once in the next result dialog and then reset to
     * 0.
     */
    private int pendingHonor;
    /**
     * Earliest time in milliseconds at which update may send the next state request.
     */
    private long cooldownUntil;
    public int knbCount;
    public int silverCount;
    public int ironCount;
    public int woodCount;
    public int stoneCount;
    public int unitStrength;
    public int unitDefense;
    public int unitRange;
    public int unitSpeed;
    public int unitMorale;
    private int honor;
    private ItemStats[] units;
    public MenuScreen scene;
    public Font2 resources;
    private Unit overlay;
    /**
     * One row per stronghold laid out as x, y, width, height; indexed by selectedIndex minus one.
     */
    public int[][] hitBoxes;
    /**
     * Only row 0 is used, as the x and y of the end label or countdown.
     */
    public int[][] textPos;
    /**
     * Absolute end time in milliseconds, built by readState from the remaining time the server
     * sends.
     */
    private long endTime;
    private int flags;

    private boolean hasFlag(int m) {
        return MathUtil.hasBit(m, this.flags);
    }

    public final void setFlag(boolean isSet, int f) {
        this.flags = MathUtil.setBit(isSet, f, this.flags);
    }

    /**
     * Returns null instead of throwing when there are no units yet or the index is out of range,
     * so callers can pass selectedIndex - 1 even when it is 0.
     */
    public final ItemStats getUnit(int index) {
        if (this.units == null) {
            return null;
        }

        if (index >= 0 && index < this.units.length) {
            return this.units[index];
        }

        return null;
    }

    public Battle3() {
        this.units = null;
        this.scene = null;
        this.resources = null;
        this.overlay = null;
        this.hitBoxes = null;
        this.textPos = new int[1][2];
    }

    /**
     * The boss path fetches its state with its own request and ignores the packet passed in; the
     * other path needs that packet. Any failed or rejected read returns before the scene is built,
     * so GameCanvas.siege keeps its old value.
     */
    public static void startBattle(boolean isBoss, Packet recvPk) {
        Battle3 siege = new Battle3();

        if (isBoss) {
            if (!PacketBuilder.sendAndWait(new Packet(14541))) {
                return;
            }
            if ((recvPk = PacketBuilder.getCurrentRequest()) == null) {
                return;
            }
            if (!siege.readState(recvPk)) {
                return;
            }
        } else {
            if (recvPk == null) {
                return;
            }
            if (!siege.readState(recvPk)) {
                return;
            }
        }
        Effect.start((byte) MathUtil.randomInt(1, 5));
        // Scene setup errors are swallowed, so the siege can still be registered with a null or
        // partly built scene; render and update check scene for null.
        try {
            siege.scene = MenuScreen.createScreen(120);
            PageNavigator.create(siege.scene).setObserver(siege);
            siege.scene.initHandler();
            siege.scene.centerRoot();
            siege.resources = Font2.load("/common/", (short) 12);
            Painter.load(2001);
            MenuScreen.enableOption4();
            NotificationManager.loadLayout(siege.scene, false);
            MenuScreen.refreshStats2(siege.scene, true);
        } catch (final Exception ex) {
        }
        try {
            final Unit player = AccountManager.player;
            if (player != null) {
                Animation avatar = null;
                // Prefers the sprite of the player whose id equals the current player's group id,
                // and falls back to the current player's own sprite.
                final Unit ownerById = AccountManager.getPlayerById(player.getGroupId());
                if (ownerById != null) {
                    avatar = ownerById.getSprite();
                }
                if (avatar == null) {
                    avatar = player.getSprite();
                }
                (siege.overlay = new Unit((byte) 3)).setMoveMode((byte) 1);
                siege.overlay.setSprite(Animation.copy(avatar, true));
                siege.overlay.updateSprite(false);
            }
        } catch (final Exception ex2) {
        }
        GameCanvas.siege = siege;
        AccountManager.queueBox(61);
    }

    /**
     * Fields are read in a fixed order that must match the server layout. A positive code fails
     * quietly, a negative code shows the message string that follows, and a false flag also fails;
     * in all three cases no fields are changed.
     */
    public final boolean readState(Packet pk) {
        byte retCode;
        if ((retCode = pk.readByte()) > 0) {
            return false;
        }
        if (retCode < 0) {
            MenuScreen.createHelpWindow(pk.readString());

            return false;
        }
        if (!pk.readBoolean()) {
            return false;
        }
        // The server sends remaining milliseconds; e.g. 60000 received at time T gives endTime T +
        // 60000.
        this.endTime = pk.readInt() + System.currentTimeMillis();
        this.honor = pk.readInt();
        this.knbCount = pk.readInt();
        this.silverCount = pk.readInt();
        this.ironCount = pk.readInt();
        this.woodCount = pk.readInt();
        this.stoneCount = pk.readInt();
        this.unitStrength = pk.readInt();
        this.unitDefense = pk.readInt();
        this.unitRange = pk.readInt();
        this.unitSpeed = pk.readInt();
        this.unitMorale = pk.readInt();
        this.selectedIndex = pk.readByte();
        final byte unitCount = pk.readByte();
        // The count is a signed byte, so at most 127 units; a count of 0 or less keeps the
        // previous units array.
        if (unitCount > 0) {
            this.units = new ItemStats[unitCount];
            for (int i = 0; i < unitCount; ++i) {
                final ItemStats item = new ItemStats();
                item.firstKind = pk.readByte();
                item.secondKind = pk.readByte();
                item.durability = pk.readShort();
                item.level = pk.readByte();
                item.knbReward = pk.readInt();
                item.silverReward = pk.readInt();
                item.ironReward = pk.readInt();
                item.woodReward = pk.readInt();
                item.stoneReward = pk.readInt();
                item.status = -1;
                this.units[i] = item;
            }
        }
        return true;
    }

    public final void render(Graphics g) {
        if (this.scene != null) {
            this.scene.paint(g);
        }
        if (this.overlay != null && this.overlay.getSprite() != null) {
            int centerX = 0;
            int centerY = 0;
            final byte slot = (byte) (this.selectedIndex - 1);
            if (this.selectedIndex >= 1 && this.hitBoxes != null && this.selectedIndex <= this.hitBoxes.length) {
                // Anchors the marker at the bottom centre of the box; e.g. a box {10, 20, 40, 30}
                // gives centerX 30 and centerY 50.
                centerX = this.hitBoxes[slot][0] + this.hitBoxes[slot][2] / 2;
                centerY = this.hitBoxes[slot][1] + this.hitBoxes[slot][3];
                this.overlay.getSprite().draw(g, centerX, centerY);
            }
        }

        // Once endTime has passed, a fixed finished label replaces the countdown.
        if (System.currentTimeMillis() > this.endTime) {
            Painter.drawString(g, 0, 16777215, "Kết thúc", this.textPos[0][0], this.textPos[0][1], 20);
        } else {
            GameUtils.drawCountdown(g, this.endTime, this.textPos[0][0], this.textPos[0][1], 20, true);
        }
    }

    // |=================================| //
    // |                                 | //
    // |         UPDATE LOGIC 		  | //
    // |                                 | //
    // |=================================| //
    public final void update(final int keyCode) {
        // Order each frame: animate the marker, show the intro once, show a pending result, handle
        // a tap, pass the key to the scene, then poll the server.
        if (this.overlay != null) {
            this.overlay.update();
        }
        // Flag 1 marks that the intro dialog was shown, so it appears only on the first update.
        if (!this.hasFlag(1)) {
            final String msg = "Hãy chọn cứ điểm địch tiến hành tấn công. Chiến thắng sẽ nhận được cống hiến quốc gia. Công hạ thành trì địch sẽ nhận được tài nguyên quốc gia!";
            MenuScreen.showDialog("Vào phó bản", msg);
            this.setFlag(true, 1);
        }
        // The result is shown only when flag 2 (set by attackUnit) and flag 4 are both set; both
        // are cleared afterwards so it shows once. Flag 8 switches it to the defeat message.
        if (this.hasFlag(2) && this.hasFlag(4)) {
            if (this.hasFlag(8)) {
                MenuScreen.createHelpWindow("Chiến đấu thất bại! Mi bị buộc rời khỏi cứ điểm địch! Hãy vào lại!");
            } else {
                String msg = "";
                final Battle3 siege;
                ItemStats item;
                // Reads the unit at the selected slot of the siege registered in GameCanvas; with
                // no such siege or unit, no dialog is shown but the flags are still cleared.
                if ((siege = GameCanvas.siege) != null && (item = siege.getUnit(siege.selectedIndex - 1)) != null) {
                    // Flag 16 means readHonor stored honor not yet reported; it is consumed here
                    // even when the amount is 0.
                    if (this.hasFlag(16)) {
                        if (siege.pendingHonor > 0) {
                            msg = GameUtils.fillPlaceholder("Nhận được %U điểm cống hiến quốc gia.\n", ColorText.colorize(new StringBuffer().append(siege.pendingHonor).append("").toString(), 65280));
                        }
                        this.setFlag(false, 16);
                        siege.pendingHonor = 0;
                    }
                    String content = null;
                    // A unit that is not depleted reports its remaining durability as the number
                    // of enemy groups left; a depleted one reports the seized resources instead.
                    if (!item.isDepleted()) {
                        content = GameUtils.fillPlaceholders("Mi đánh bại quân đội địch, cứ điểm \n%U còn /cFFFFFF%U/p nhóm quân địch.", new String[]{msg, new StringBuffer().append(item.durability).append("").toString()});
                    } else {
                        String txt;
                        if (!MathUtil.isEmpty(txt = siege.resourceSummary())) {
                            txt = GameUtils.fillPlaceholder("Đoạt được tài nguyên: \n%U\n", txt);
                        }
                        content = GameUtils.fillPlaceholder("Quân đội của mi đã thành công công hạ thành của địch!\n%UTới cứ điểm tiếp theo chiến đấu, quân đồng minh cần chi viện!", new StringBuffer().append(msg).append(txt).toString());
                    }
                    final Vector vCmmds = new Vector();
                    final Vector vActions = new Vector();
                    // The continue command is offered only while the stronghold still has troops;
                    // the second command is always added.
                    if (!item.isDepleted()) {
                        MathUtil.addCommand(vCmmds, "Tiếp tục công chiếm", vActions, 30202);
                    }
                    MathUtil.addCommand(vCmmds, Strings.get(147), vActions, 30203);
                    final MenuScreen f = MenuScreen.createCommandDialog(content, MathUtil.toStringArray(vCmmds), vActions, ActionDispatcher.getInstance(), (byte) 54, siege.scene);
                    if (f != null) {
                        f.setFlag(false, 16);
                    }
                }
            }
            this.setFlag(false, 2);
            this.setFlag(false, 4);
        }

        // Handle Pointer Clicks
        if (this.scene != null) {
            final int x = GameCanvas.getPointerX(GameCanvas.releasePos);
            final int y = GameCanvas.getPointerY(GameCanvas.releasePos);
            // A position of -1 on either axis means no release this frame.
            if (x != -1 && y != -1) {
                // Hiệu ứng click
                Painter.addClickEffect(x, y, 1);

                final LayoutContainer layout;
                if ((layout = this.scene.getBody()) != null) {
                    final Widget clickedItem;
                    if ((clickedItem = layout.hitTestFocusable(x, y)) != null) {
                        // Focus is moved to the tapped widget before activating it so the handler
                        // notified next sees that widget as focused.
                        this.scene.setFocus(clickedItem);

                        MenuScreen.activateItem(clickedItem);

                        this.scene.notifyHandler(0);
                    }
                }
            }
        }

        if (this.scene != null) {
            this.scene.handleCommand(keyCode);
        }
        // Polling is paused while a packet dialog is open, and the cooldown is not restarted then.
        if (PacketBuilder.dialog != null && PacketBuilder.dialog.isShowing()) {
            return;
        }
        if (System.currentTimeMillis() < this.cooldownUntil) {
            return;
        }
        PacketBuilder.sendRequest(PacketBuilder.newPacket14542());
        // Limits state requests to one per five seconds; an update at time T allows the next
        // request no earlier than T + 5000.
        this.cooldownUntil = System.currentTimeMillis() + 5000L;
    }

    /**
     * Sends an attack request for the unit's first kind and waits for the reply, which is passed
     * to handleEnterMap. Setting flag 2 only after a reply means a failed request never leads to a
     * result dialog.
     */
    public static void attackUnit(Battle3 siege, ItemStats item) {
        if (siege.hasFlag(8)) {
            MenuScreen.createHelpWindow("Chiến đấu thất bại! Mi bị buộc rời khỏi cứ điểm địch! Hãy vào lại!");
            return;
        }
        if (siege == null || item == null) {
            return;
        }
        Packet recvPk;
        if (!PacketBuilder.sendAndWait(recvPk = PacketBuilder.newPacket14543(item.firstKind))) {
            return;
        }
        if ((recvPk = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        PacketBuilder.handleEnterMap(recvPk);
        siege.setFlag(true, 2);
    }

    /**
     * The honor value comes first, and the rest of the packet is read as a full state update by
     * readState; the observer is rebound and stats redrawn only when that read succeeds.
     */
    public static void readHonor(Packet pk) {
        if (pk == null) {
            return;
        }
        final int honor = pk.readInt();
        if (GameCanvas.siege != null) {
            GameCanvas.siege.pendingHonor = honor;
            GameCanvas.siege.setFlag(true, 16);
            if (GameCanvas.siege.readState(pk) && GameCanvas.siege.scene != null) {
                final PageNavigator navigator;
                if ((navigator = GameCanvas.siege.scene.getView()) != null) {
                    navigator.setObserver(GameCanvas.siege);
                    MenuScreen.refreshStats2(GameCanvas.siege.scene, false);
                }
            }
        }
    }

    /**
     * Clears the registered siege before anything else, so update and the static entry points see
     * no active siege from then on. With closeMessage set while the game state is 31, only a
     * notice is added and box 13 is not queued.
     */
    public static void endBattle(boolean closeMessage) {
        GameCanvas.siege = null;
        Effect.start((byte) 0);
        Painter.release();
        if (closeMessage && GameCanvas.state == 31) {
            NotificationManager.addMessage("Quốc Gia Công Thành đã kết thúc, trận chiến trước đó của mi không thể nhận cống hiến, hãy rời phó bản!");
            return;
        }
        AccountManager.queueBox(13);
    }

    /**
     * Appends iron, stone, wood, KNB and silver in that order, skipping counts of 0 or less; every
     * entry after the first slot begins with a line break. E.g. iron 5 and wood 3 give "Sắt5
     * \nGỗ3", and a zero iron count makes the text start with the break.
     */
    private String resourceSummary() {
        String rsc = "";
        if (this.ironCount > 0) {
            rsc = new StringBuffer().append(rsc).append("Sắt").append(this.ironCount).toString();
        }
        if (this.stoneCount > 0) {
            rsc = new StringBuffer().append(rsc).append(" \nĐá").append(this.stoneCount).toString();
        }
        if (this.woodCount > 0) {
            rsc = new StringBuffer().append(rsc).append(" \nGỗ").append(this.woodCount).toString();
        }
        if (this.knbCount > 0) {
            rsc = new StringBuffer().append(rsc).append(" \nKNB").append(this.knbCount).toString();
        }
        if (this.silverCount > 0) {
            rsc = new StringBuffer().append(rsc).append(" \nBạc").append(this.silverCount).toString();
        }
        return rsc;
    }

    /**
     * When there are no resources, the unwrapped resource text is placed in the last placeholder
     * as it is.
     */
    public final String getSummary() {
        String subsidies = null;
        if (!MathUtil.isEmpty(subsidies = this.resourceSummary())) {
            subsidies = GameUtils.fillPlaceholder("Đoạt được tài nguyên: \n%U\n", subsidies);
        }
        return GameUtils.fillPlaceholders("Quân đội địch: %U\n nhận được cống hiến quốc gia %U điểm\n%U", new String[]{new StringBuffer().append(this.totalUnits()).append("").toString(), new StringBuffer().append(this.honor).append("").toString(), subsidies});
    }

    /**
     * Counts enemy troops as the sum of unit durabilities, skipping null entries; 0 when no units
     * were read.
     */
    private int totalUnits() {
        int total = 0;
        if (this.units != null) {
            for (int i = 0; i < this.units.length; ++i) {
                ItemStats itemStats;
                if ((itemStats = this.units[i]) != null) {
                    total += itemStats.durability;
                }
            }
        }
        return total;
    }

}
