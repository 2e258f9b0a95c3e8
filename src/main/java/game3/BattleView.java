/*
 * Runs the client side of a battle. It places up to 34 unit slots on screen, animates queued
 * action batches, routes key input to a BattleScreen and talks to the server between turns. The
 * constructor lays out slot coordinates with layoutSlots, gives each unit its sprites and its
 * effect and overlay lists, and detects spectating and partner play. tick advances sprites and
 * effects and starts the next pending batch when no unit effect is playing. Only once all
 * animation has settled does it handle input, the end-of-match countdown and network sends, while
 * paint draws the same state in layers. The int flags field, read through hasFlag, is shared by
 * all of these and carries the idle, spectator, partner and waiting states.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleView {
    /**
     * Bit set read by hasFlag. Bits used here: 1 all animation settled, 2 no unit effect or kind-5
     * overlay running, 4 background cache drawn, 8 and 64 set when an online step is sent (64
     * holds back further sends), 16 partner beside the player, 2048 spectating, 8192 waiting for
     * the next match.
     */
    private int flags;
    private TileMap display;
    private BattleState match;
    /**
     * -1 until the match ends. startCountdown or the finished branch of tick sets it to 23, tick
     * counts it down to 1, and isFinished reports true while it is above 0. paint shows the result
     * banner once it is 0 or more.
     */
    private int phase = -1;
    private BattleScreen selector;
    /**
     * Units grouped by slotKind for painting. The constructor maps each slot to an index, e.g. a
     * kind-1 slot 6 to index 3, or a kind-4 slot 25 to (25-20-1)/2 = 2.
     */
    private Player4[] frontLeft = new Player4[10];
    private Player4[] frontRight = new Player4[10];
    private Player4[] backLeft = new Player4[7];
    private Player4[] backRight = new Player4[7];
    private int stateTick;
    private int stateFlag;
    /**
     * Start as the canvas size and feed the slot layout in the constructor.
     */
    int slotWidth;
    int slotHeight;
    private Image okIcon;
    public Image overlayIcon;
    private Image winBanner;
    private Image lostBanner;
    public FrameSprite textFont;
    private Sprite templateSprite;
    public Sprite ribbonSprite;
    public Sprite markerSprite;
    /**
     * Screen coordinates per slot: row 0 holds x and row 1 holds y, indexed by slot 0 to 33.
     */
    private short[][] slotPositions = new short[2][34];
    /**
     * Entries 0 and 1 hold the row pitch of the first and second group, and entries 2 and 3 hold
     * their column offset, as computed by layoutSlots.
     */
    private short[] slotSpeeds = new short[4];
    private Vector overlays = new Vector();
    /**
     * Cell of the local player at construction, sent by sendTurnPacket as the starting position.
     */
    private int savedX;
    private int savedY;
    /**
     * Earliest time at which tick may send the next step in online modes; 0 lets the first send
     * happen at once.
     */
    private long nextSendTime = 0L;
    /**
     * End of the wait for the next match while flag 8192 is set.
     */
    private long deadline;
    /**
     * Queue of batches, each a Vector of Action, that tick plays one at a time.
     */
    private Vector pendingBatches;
    /**
     * Units whose main sprite is hidden. tick fills it, and paintActors draws them after the slot
     * arrays, sorted by y.
     */
    private Vector visibleUnits = new Vector();

    /**
     * Sets or clears every bit of n, so a mask of several bits changes them together.
     */
    public final void setFlag(final int n, final boolean b) {
        if (b) {
            this.flags |= n;
        }
        else {
            this.flags &= ~n;
        }
    }

    public final boolean hasFlag(final int n) {
        return (this.flags & n) != 0x0;
    }

    public final BattleState getMatch() {
        return this.match;
    }

    public final boolean isFinished() {
        return this.phase > 0;
    }

    /**
     * Returns null before a match is attached; otherwise the match decides what an empty slot
     * yields.
     */
    public final Player4 getUnit(final int n) {
        if (this.match == null) {
            return null;
        }
        return this.match.getUnit(n);
    }

    /**
     * This maps a status code to its icon frame. Codes not listed, including 11 to 13, fall back to 0.
     */
    public static int getStatusIcon(final int n) {
        switch (n) {
            case 1: {
                return 5;
            }
            case 2: {
                return 6;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 1;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 30: {
                return 4;
            }
            case 11:
            case 12:
            case 13: {
                return 0;
            }
            case 14: {
                return 2;
            }
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24: {
                return 8;
            }
            case 21: {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Loads shared images and sprites, then lays out both groups in the space left between header
     * and footer. Example: a height of 320 with the default margins of 40 and 30 gives a top of 40
     * and a usable height of 250.
     */
    public BattleView(final BattleState match, final TileMap display) {
        super();
        this.display = display;
        this.match = match;
        this.selector = new BattleScreen(this);
        this.overlayIcon = ScreenUtil.loadImage("/common/bo.png");
        this.winBanner = ScreenUtil.loadImage("/common/bwin.png");
        this.lostBanner = ScreenUtil.loadImage("/common/blost.png");
        this.okIcon = ScreenUtil.loadImage("/common/ok.png");
        this.textFont = FrameSprite.load("/common/", (short)10);
        this.templateSprite = Sprite.load(1207, true);
        this.ribbonSprite = Sprite.load(1303, true);
        this.markerSprite = Sprite.load(1225, true);
        this.stateTick = 0;
        this.stateFlag = 0;
        this.slotWidth = GameCanvas.width;
        this.slotHeight = GameCanvas.height;
        final int gridWidth = this.match.firstGroupSize;
        final int gridHeight = this.match.secondGroupSize;
        int n = 40;
        int n2 = 30;
        // The margins grow to the painter's header and footer heights when those exceed the 40 and
        // 30 pixel defaults.
        if (Painter.topOffset > 40) {
            n = Painter.topOffset;
        }
        if (Painter.bottomOffset > 30) {
            n2 = Painter.bottomOffset;
        }
        final int slotWidth = this.slotWidth;
        final int n3 = 0 + n;
        final int n4 = this.slotHeight - n - n2;
        // The left group goes first, with slots 0 upward measured from the left edge; the second
        // call places slots 20 upward against the right edge.
        layoutSlots(0, n3, slotWidth, n4, stepFor(n4, gridWidth), gridWidth, false);
        layoutSlots(0, n3, slotWidth, n4, stepFor(n4, gridHeight), gridHeight, true);
        // Each non-empty slot gets fresh effect and overlay lists, its slot number, a sprite, a
        // selection sprite and its laid-out position.
        for (int i = 0; i < 34; ++i) {
            final Player4 unit = this.getUnit(i);
            final int n5 = i;
            Player4 unit2 = unit;
            Player4[] array = null;
            int n6 = 0;
            if (unit2 != null) {
                unit2.effects = new Vector();
                unit2.overlays = new Vector();
                unit2.slot = (byte)n5;
                // The array index comes from the slot. Front slots pair up from 0 and back slots
                // from 20, e.g. a kind-2 slot 5 gives (5-1)/2 = 2.
                switch (BattleState.slotKind(n5)) {
                    case 1: {
                        array = this.frontLeft;
                        n6 = n5 / 2;
                        break;
                    }
                    case 2: {
                        array = this.frontRight;
                        n6 = (n5 - 1) / 2;
                        break;
                    }
                    case 3: {
                        array = this.backLeft;
                        n6 = (n5 - 20) / 2;
                        break;
                    }
                    case 4: {
                        array = this.backRight;
                        n6 = (n5 - 20 - 1) / 2;
                        break;
                    }
                }
                // An index beyond the array, or a kind outside 1 to 4, leaves the unit out of the
                // painted groups.
                if (array != null && n6 >= 0 && n6 < array.length) {
                    array[n6] = unit2;
                }
                final Player4 unit3 = unit2;
                if (unit3 != null) {
                    // A type-2 unit with a high template id takes that sprite from the resource
                    // cache when it is present; lower ids and other types build their own. Sprite
                    // 1232 stands in when the cached resource is absent, or when a non-type-2 unit
                    // builds none.
                    if (unit3.getType() == 2) {
                        final int spriteId = unit3.getTemplateId();
                        if (!ResourceCache.isHighId(spriteId)) {
                            unit3.sprite = unit3.createSprite(true);
                        }
                        else if (ResourceCache.get(spriteId) != null) {
                            unit3.sprite = Sprite.load(spriteId, true);
                        }
                        else {
                            unit3.sprite = Sprite.load(1232, false);
                        }
                    }
                    else {
                        unit3.sprite = unit3.createSprite(true);
                        if (unit3.sprite == null) {
                            unit3.sprite = Sprite.load(1232, false);
                        }
                    }
                }
                // Item2 units skip initialize.
                if (!(unit2 instanceof Item2)) {
                    unit2.initialize();
                }
                if (unit2 == ActionDispatcher2.player) {
                    this.savedX = unit2.cellX;
                    this.savedY = unit2.cellY;
                }
                // The previous cell starts equal to the current one; resetRound restores the same
                // pairing.
                unit2.prevX = unit2.cellX;
                unit2.prevY = unit2.cellY;
                unit2.selectSprite = Sprite.copy(this.templateSprite, true);
                unit2.selectSprite.play(2, -1);
                // Right-side units hide their main sprite, so paintSlots skips them and tick
                // routes them through visibleUnits for the depth-sorted pass. Left-side units hide
                // the selection sprite instead.
                if (BattleState.isRightSide(i)) {
                    if (unit2.sprite != null) {
                        unit2.sprite.setHidden(true);
                    }
                }
                else {
                    unit2.selectSprite.setHidden(true);
                }
                if (unit2.sprite != null) {
                    unit2.sprite.setPosition(this.getSlotPosition(i, 0), this.getSlotPosition(i, 1));
                }
                unit2.selectSprite.setPosition(this.getSlotPosition(i, 0), this.getSlotPosition(i, 1));
                if ((unit2.hasStatus(1) || unit2.isDisabled()) && unit2.sprite != null) {
                    unit2.sprite.setVisible(false);
                }
            }
        }
        // Must run before the arena message below, which reads flag 2048.
        this.showSpectateHint();
        this.setFlag(16, false);
        // Partner play: if the player sits in its own slot and the neighbouring slot (one up on
        // the right side, one down on the left) holds a type-4 unit, flag 16 is set and the
        // selector learns of the partner.
        final Player4 player = ActionDispatcher2.player;
        if (player != null) {
            final byte slot = player.slot;
            final MapObject unit4 = this.getUnit(slot);
            if (unit4 != null && unit4.getObjectId() == player.getObjectId()) {
                final int n7 = BattleState.isRightSide(slot) ? (slot + 1) : (slot - 1);
                final Player4 unit5 = this.getUnit(n7);
                if (unit5 != null && unit5.getType() == 4) {
                    this.setFlag(16, true);
                    if (this.selector != null) {
                        this.selector.partner = unit5;
                        this.selector.updateButtons();
                    }
                }
            }
        }
        if (GameCanvas.arenaData != null && !this.hasFlag(2048)) {
            MessageBoard.addDialog("Thi \u0111\u1ea5u b\u1eaft \u0111\u1ea7u, h\u00e3y ch\u00fa \u00fd chi\u1ebfn \u0111\u1ea5u.");
        }
    }

    /**
     * Hides the command first, then stops in mode 0 or when there is no local player. Otherwise,
     * if no slot holds a type-3 unit with the player's object id, the view marks itself as
     * spectator with flag 2048, posts a message and shows the command.
     */
    private final void showSpectateHint() {
        if (this.selector != null) {
            this.selector.setCommandVisible(false);
        }
        if (this.match.getMode() == 0) {
            return;
        }
        final Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return;
        }
        for (int i = 0; i < 34; ++i) {
            final MapObject unit = this.getUnit(i);
            if (unit != null && unit.getType() == 3 && unit.getObjectId() == player.getObjectId()) {
                return;
            }
        }
        this.setFlag(2048, true);
        MessageBoard.addDialog(ColorText.colorize("Mi v\u00e0o xem chi\u1ebfn ", 65280));
        if (this.selector != null) {
            this.selector.setCommandVisible(true);
        }
    }

    /**
     * Extra vertical gap for one group. It is zero for no rows or for 10 or more; otherwise it is
     * the height left after 40 pixels per row, shared by the rows and capped at 12. Example: a
     * height of 250 with 5 rows gives (250-200)/5 = 10, and with 3 rows it gives 43, capped to 12.
     */
    private static int stepFor(final int n, final int n2) {
        if (n2 == 0 || n2 >= 10) {
            return 0;
        }
        int n3 = 0;
        final int n4 = n2 * 40;
        if (n > n4) {
            n3 = (n - n4) / n2;
            if (n3 < 0) {
                n3 = 0;
            }
            if (n3 >= 12) {
                n3 = 12;
            }
        }
        return n3;
    }

    /**
     * Slots outside 0 to 33 read as 0; n2 selects x (0) or y (1).
     */
    public final short getSlotPosition(final int n, final int n2) {
        if (n < 0 || n >= 34) {
            return 0;
        }
        return this.slotPositions[n2][n];
    }

    /**
     * Writes for slots outside 0 to 33 are dropped, so the second group, starting at 20, keeps
     * positions for at most 7 rows.
     */
    private void setSlotPosition(final int n, final int n2, final int n3) {
        if (n < 0 || n >= 34) {
            return;
        }
        this.slotPositions[n2][n] = (short)n3;
    }

    public final int getSlotSpeed(final int n) {
        if (n < 0 || n >= this.slotSpeeds.length) {
            return 0;
        }
        return this.slotSpeeds[n];
    }

    /**
     * Lays out one group of n6 rows, two slots each, inside the box at (n, n2) of size n3 by n4,
     * using n5 as the extra vertical shift for one slot per row. It also stores the group's row
     * pitch and column offset in slotSpeeds.
     */
    private final void layoutSlots(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        // Worked example with a width of 240, a height of 250, 5 rows and a step of 10: half width
        // 120, margin (120-60)/10 = 6, free width 54, column offset 16 and row pitch (250-10)/5 =
        // 48.
        final int n7 = n3 / 2;
        final int n8 = (n4 - n5) / n6;
        int n9 = (n7 - 60) / 10;
        if (n9 < 5) {
            n9 = 5;
        }
        int n10 = n7 - 60 - n9;
        if (n10 <= 0) {
            n10 = 0;
        }
        final int n11 = n10 * 3 / 10;
        if (b) {
            this.slotSpeeds[1] = (short)n8;
            this.slotSpeeds[3] = (short)n11;
        }
        else {
            this.slotSpeeds[0] = (short)n8;
            this.slotSpeeds[2] = (short)n11;
        }
        // The left group starts at the margin from the left edge; the right group starts at slot
        // 20 and measures from the right edge.
        int n12 = n + n9;
        int n13 = 0 + n2;
        int n14 = 0;
        if (b) {
            n14 = 20;
            n12 = n + n3 - n9;
        }
        // Two slots per row, with row index n16 counting from 1. With a top of 40 and a pitch of
        // 48, the first row sits at y 88.
        for (int n15 = n14 + (n6 << 1), i = n14; i < n15; ++i) {
            final int slotKind = BattleState.slotKind(i);
            final int n16 = (i - n14) / 2 + 1;
            int n17 = n12;
            int n18 = n13 + n8 * n16;
            // Kinds 2 and 3 drop by the step, so the two slots of a row are offset vertically.
            // Kind 2 in the left group and kind 3 in the right also move one column offset plus 30
            // pixels toward the centre, so in the example the left row-1 slots land at x 21 and
            // 67.
            if (slotKind == 2 || slotKind == 3) {
                n18 += n5;
            }
            if (b) {
                n17 -= 15;
                if (slotKind == 3) {
                    n17 -= n11 + 30;
                }
            }
            else {
                n17 += 15;
                if (slotKind == 2) {
                    n17 += n11 + 30;
                }
            }
            // With 10 or more rows, even rows shift two thirds of a column offset toward the
            // centre, staggering the column. stepFor gives 0 for such groups, so the stagger takes
            // the place of the vertical step.
            if (n6 >= 10 && (n16 & 0x1) == 0x0) {
                if (b) {
                    n17 -= n11 * 2 / 3;
                }
                else {
                    n17 += n11 * 2 / 3;
                }
            }
            this.setSlotPosition(i, 0, n17);
            this.setSlotPosition(i, 1, n18);
        }
    }

    /**
     * Queues the effect behind any the unit already has; tick runs only the first of each unit's
     * queue. Null effects and empty slots are ignored.
     */
    private void addUnitEffect(final int n, final Effect effect) {
        if (effect == null) {
            return;
        }
        final Player4 unit = this.getUnit(n);
        if (unit == null) {
            return;
        }
        unit.effects.addElement(effect);
    }

    /**
     * Screen-wide effects. tick updates every one of them on each call, and paint draws them above
     * the units.
     */
    public final void addOverlay(final Effect effect) {
        if (effect == null) {
            return;
        }
        this.overlays.addElement(effect);
    }

    /**
     * Buff positions are copied to their linked units first so that the player's cell is current.
     * The packet carries the start cell, end cell, rank, trade id (-1 with no trade), the partner
     * flag and the collected responses.
     */
    private void sendTurnPacket() {
        if (this.match.getMode() != 0) {
            return;
        }
        this.syncUnitPositions();
        final Packet packet = new Packet(12502);
        packet.write(this.savedX);
        packet.write(this.savedY);
        packet.write(ActionDispatcher2.player.cellX);
        packet.write(ActionDispatcher2.player.cellY);
        packet.write((short)this.match.rank);
        final Trade trade = this.match.getTrade();
        packet.write((short)((trade != null) ? trade.id : -1));
        final boolean hasFlag = this.hasFlag(16);
        packet.write(hasFlag);
        final Vector responses = this.selector.responses;
        // With flag 16 set, responses hold pairs: one for the player and one for the partner. The
        // count sent is the number of pairs, halved and rounded up, and the loop writes two entries
        // per iteration. A missing second entry is written as null.
        int n = responses.size();
        if (hasFlag) {
            n = (n + 1) / 2;
        }
        packet.write((byte)n);
        int n2 = 0;
        while (n2 < responses.size()) {
            packet.write((byte[])responses.elementAt(n2++));
            if (hasFlag) {
                byte[] array = null;
                if (n2 < responses.size()) {
                    array = (byte[])responses.elementAt(n2++);
                }
                packet.write(array);
            }
        }
        PacketFactory.sendRequest(packet);
    }

    /**
     * Once the match is over this only hides the command; otherwise it sends a trade confirmation.
     */
    public final void pumpNetwork() {
        if (this.match.isFinished()) {
            if (this.selector != null) {
                this.selector.setCommandVisible(false);
            }
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.newTradeConfirm())) {
            return;
        }
    }

    /**
     * 23 gives 22 idle tick calls of countdown before the end-of-match step at phase 1. The result
     * dialog is also shown at once.
     */
    public final void startCountdown() {
        this.phase = 23;
        this.showResultDialog();
    }

    /**
     * Copies each Buff's cell to its linked object so both report the same position.
     */
    public final void syncUnitPositions() {
        for (int i = 0; i < 34; ++i) {
            final Player4 unit = this.getUnit(i);
            if (unit != null && unit instanceof Buff) {
                final Buff buff = (Buff)unit;
                if (buff.linked != null) {
                    buff.linked.cellX = buff.cellX;
                    buff.linked.cellY = buff.cellY;
                }
            }
        }
    }

    /**
     * Snaps every unit back to its slot with looping animation 4 and clears all queued effects,
     * overlays, bubbles and pending batches. It then marks the view idle with flag 1 and activates
     * the selector menu with command 2.
     */
    public final void resetRound() {
        this.visibleUnits.removeAllElements();
        final Player4[] units = this.match.units;
        for (int i = 0; i < 34; ++i) {
            final Player4 player4 = units[i];
            if (player4 != null) {
                player4.prevX = player4.cellX;
                player4.prevY = player4.cellY;
                player4.overlays.removeAllElements();
                player4.effects.removeAllElements();
                player4.speechBubble = null;
                final Sprite sprite = player4.sprite;
                if (sprite != null) {
                    sprite.setActive(false);
                    sprite.play(4, -1);
                    sprite.setPosition(this.getSlotPosition(player4.slot, 0), this.getSlotPosition(player4.slot, 1));
                    sprite.setVisible(true);
                    if (player4.hasStatus(1) || player4.isDisabled()) {
                        sprite.setVisible(false);
                    }
                    if (player4.selectSprite != null) {
                        player4.selectSprite.setActive(true);
                        player4.selectSprite.setPosition(sprite.posX, sprite.posY);
                    }
                }
            }
        }
        this.overlays.removeAllElements();
        // pendingBatches is only assigned in prepareBatches. It stays null until that method has
        // stored a batch list.
        if (this.pendingBatches != null) {
            this.pendingBatches.removeAllElements();
        }
        // Runs after the lists are emptied, when their effects and sprites are no longer
        // referenced from here.
        System.gc();
        this.setFlag(1, true);
        this.sendCommand((byte)2);
    }

    /**
     * A spectator (flag 2048) whose round is still running (flag 1 clear) resets the round first.
     * Only a non-empty batch list replaces pendingBatches. The match actions are cleared either
     * way.
     */
    public final void prepareBatches() {
        if (this.hasFlag(2048) && !this.hasFlag(1)) {
            this.resetRound();
        }
        // Each element is expected to be a Vector of Action; tick casts it that way when it
        // dequeues a batch.
        final Vector collectTurns = this.selector.collectTurns();
        if (collectTurns != null && collectTurns.size() > 0) {
            this.pendingBatches = collectTurns;
        }
        this.match.actions.removeAllElements();
    }

    /**
     * Draws from back to front: map cache, header and footer, target cursor, units, menu and info,
     * screen-wide effects, turn counter, then status text and the result banner.
     */
    public final void paint(final Graphics graphics) {
        Painter.resetClip(graphics);
        if (this.display != null) {
            // The map is rendered into its cache only once, and flag 4 records that this was done.
            if (!this.hasFlag(4)) {
                this.display.renderCache();
                this.display.setFlag((byte)2, true);
                this.setFlag(4, true);
            }
            if (this.display.cache != null) {
                graphics.drawImage(this.display.cache, 0, Painter.topOffset, 20);
            }
            ScreenUtil.drawAnchored(graphics, Painter.headerImage, 0, 0, 0);
            ScreenUtil.drawAnchored(graphics, Painter.footerImage, 0, GameCanvas.height, 36);
        }
        if (this.selector != null) {
            this.selector.renderTargetCursor(graphics);
        }
        this.paintActors(graphics);
        if (this.selector != null) {
            this.selector.paintMenuAndInfo(graphics);
        }
        for (int i = 0; i < this.overlays.size(); ++i) {
            final Effect effect = (Effect)this.overlays.elementAt(i);
            if (effect != null) {
                effect.paint(graphics);
            }
        }
        graphics.setColor(16709814);
        // Turn counter at the top right against a limit of 30, e.g. turn 7 gives the text 7/30
        // inside the format string.
        graphics.drawString(ScreenUtil.fillPlaceholder("Hi\u1ec7p %U", new StringBuffer().append(this.match.turn).append("/").append(30).toString()), GameCanvas.width - 1, 0, 24);
        // The match banner shows only while flags 1 and 2 are both set, that is when no effect or
        // overlay was running on the last tick.
        if (this.hasFlag(2) && this.hasFlag(1) && this.match != null) {
            ScreenUtil.drawAnchored(graphics, this.match.banner, GameCanvas.halfWidth, 0, 17);
        }
        // Status text by priority: spectating, then waiting on the match, then waiting for the
        // next match. The last branch returns early, so no result banner is drawn during that
        // wait.
        if (this.hasFlag(2048)) {
            if (!this.match.isFinished()) {
                Painter.drawText(graphics, 0, 16777215, "Đang xem chiến...", GameCanvas.halfWidth, GameCanvas.halfHeight - 10, 17);
            }
        }
        else if (this.match.isBlocked()) {
            Painter.drawText(graphics, 0, 16777215, "Đang đợi...", GameCanvas.halfWidth, GameCanvas.halfHeight - 10, 17);
        }
        else if (this.hasFlag(8192)) {
            final String s = "Đợi trận sau...";
            final int n = (int)((System.currentTimeMillis() - this.deadline) / 1000L);
            Painter.drawText(graphics, 0, 16777215, new StringBuffer().append(s).append("(").append(n).append(")").toString(), GameCanvas.halfWidth, GameCanvas.halfHeight - 10, 17);
            return;
        }
        // Once the countdown has started, the player sees the win image when match.side is 1 and
        // they sit on side 1, or when side is 2 and they sit anywhere else; otherwise they see the
        // lost image. Spectators get a line of text naming the winning side instead.
        if (this.phase >= 0) {
            final byte side = this.match.side;
            final int sideOf = BattleState.sideOf(ActionDispatcher2.player.slot);
            boolean b = false;
            if (sideOf == 1) {
                if (side == 1) {
                    b = true;
                }
            }
            else if (side == 2) {
                b = true;
            }
            Image image = this.lostBanner;
            if (b) {
                image = this.winBanner;
            }
            if (image != null) {
                int n2 = GameCanvas.halfHeight - 20;
                if (this.hasFlag(2048)) {
                    String s2 = null;
                    if (side == 1) {
                        s2 = "Bên trái thắng";
                    }
                    else if (side == 2) {
                        s2 = "Bên phải thắng";
                    }
                    if (s2 != null) {
                        Painter.drawText(graphics, 0, 16777215, s2, GameCanvas.halfWidth, n2, 33);
                    }
                }
                else {
                    graphics.drawImage(image, GameCanvas.halfWidth, n2, 3);
                }
                // Match sides 3, 8 and 10 add a reason line at the lower edge of the centred
                // banner image.
                final int n3 = n2 + image.getHeight() / 2;
                if (side == 3) {
                    Painter.drawText(graphics, 0, 16777215, "Vượt số hiệp tối đa", GameCanvas.halfWidth, n3, 17);
                }
                else if (side == 8) {
                    Painter.drawText(graphics, 0, 16777215, "Thời gian Quốc Chiến đã hết", GameCanvas.halfWidth, n3, 17);
                }
                else if (side == 10) {
                    Painter.drawText(graphics, 0, 16777215, "Thời gian thi đấu đã hết ", GameCanvas.halfWidth, n3, 17);
                }
            }
        }
    }

    /**
     * Insertion sort by sprite y that keeps equal y in their old order. The result replaces
     * visibleUnits, so units lower on screen paint later and appear in front.
     */
    private final void paintActors(final Graphics graphics) {
        // order the separately drawn units by their vertical position
        final Vector units = this.visibleUnits;
        final Vector sorted = new Vector(units.size());
        for (int i = 0; i < units.size(); ++i) {
            final Player4 unit = (Player4)units.elementAt(i);
            int j;
            for (j = 0; j < sorted.size(); ++j) {
                final Player4 other = (Player4)sorted.elementAt(j);
                if (unit.sprite.posY < other.sprite.posY) {
                    sorted.insertElementAt(unit, j);
                    break;
                }
            }
            if (j == sorted.size()) {
                sorted.addElement(unit);
            }
        }
        this.visibleUnits = sorted;
        // The slot arrays paint before the sorted units, in the order front left, front right,
        // back right, back left.
        this.paintSlots(graphics, this.frontLeft);
        this.paintSlots(graphics, this.frontRight);
        this.paintSlots(graphics, this.backRight);
        this.paintSlots(graphics, this.backLeft);
        for (int i = 0; i < this.visibleUnits.size(); ++i) {
            this.paintUnit(graphics, (Player4)this.visibleUnits.elementAt(i));
        }
    }

    /**
     * Hidden sprites are skipped here, because those units are drawn by the sorted pass instead.
     */
    private final void paintSlots(final Graphics graphics, final Player4[] array) {
        for (int i = 0; i < array.length; ++i) {
            final Player4 player4 = array[i];
            if (player4 != null && player4.sprite != null && !player4.sprite.isHidden()) {
                this.paintUnit(graphics, player4);
            }
        }
    }

    /**
     * Draws the unit sprite and, for a disabled unit with a non-static sprite, its selection
     * sprite. Then it draws the overlays from last to first, positions the speech bubble, and adds
     * the ok icon when the unit's bit in sideMask is set.
     */
    private final void paintUnit(final Graphics graphics, final Player4 player4) {
        final Sprite sprite = player4.sprite;
        if (sprite == null) {
            return;
        }
        sprite.draw(graphics, 0, 0);
        if (!sprite.isStatic() && player4.isDisabled()) {
            player4.selectSprite.draw(graphics, 0, 0);
        }
        for (int size = player4.overlays.size(), i = size - 1; i >= 0; --i) {
            ((Sprite)player4.overlays.elementAt(i)).draw(graphics, 0, 0);
        }
        if (player4.speechBubble != null) {
            int n = 0;
            // Types 4 and 7 move the bubble 30 pixels outward, right for right-side slots and left
            // otherwise, and every bubble sits 60 pixels above the sprite.
            if (player4.getType() == 4 || player4.getType() == 7) {
                n = (BattleState.isRightSide(player4.slot) ? 30 : -30);
            }
            player4.speechBubble.setAnchor(0 + sprite.posX + n, 0 + sprite.posY - 60, BattleState.isRightSide(player4.slot) ? 3 : 1);
        }
        if ((this.match.sideMask & 1 << player4.slot) != 0x0) {
            ScreenUtil.drawAnchored(graphics, this.okIcon, 0 + sprite.posX, 0 + sprite.posY - 10, 33);
        }
    }

    protected final void sendCommand(final byte b) {
        Screen.activate(this.selector.menu, b, this.hasFlag(16));
    }

    /**
     * True when the match side equals the player's side: side 1 with the player on side 1, or side
     * 2 with the player anywhere else. False when there is no match or no player.
     */
    private boolean isOwnSide() {
        boolean b = false;
        if (this.match != null) {
            if (ActionDispatcher2.player != null) {
                if (BattleState.sideOf(ActionDispatcher2.player.slot) == 1) {
                    if (this.match.side == 1) {
                        b = true;
                    }
                }
                else if (this.match.side == 2) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * -1 without a match. tick enters the wait for the next match only for a room id above 0.
     */
    private int getRoomId() {
        if (this.match == null) {
            return -1;
        }
        return this.match.roomId;
    }

    /**
     * Flags 1 and 2 are set up front and each running effect or overlay clears them, so after the
     * loops they tell whether anything is still animating.
     */
    public final void tick(final int n) {
        this.setFlag(1, true);
        this.setFlag(2, true);
        this.visibleUnits.removeAllElements();
        final Player4[] units = this.match.units;
        for (int i = 0; i < 34; ++i) {
            final Player4 player4 = units[i];
            if (player4 != null) {
                final Sprite sprite = player4.sprite;
                if (sprite != null) {
                    sprite.update();
                    if (player4.speechBubble != null && player4.speechBubble.isExpired()) {
                        player4.speechBubble = null;
                    }
                    // Only the head of a unit's effect queue runs; a null head is dropped without
                    // counting as activity.
                    if (player4.effects.size() > 0) {
                        final Effect effect = (Effect)player4.effects.elementAt(0);
                        if (effect == null) {
                            player4.effects.removeElement(effect);
                        }
                        else {
                            this.setFlag(1, false);
                            this.setFlag(2, false);
                            effect.update();
                            if (effect.isFinished()) {
                                player4.effects.removeElement(effect);
                            }
                        }
                    }
                    // Units with a hidden sprite are collected on each call for the sorted pass in
                    // paintActors.
                    if (sprite.isHidden()) {
                        this.visibleUnits.addElement(player4);
                    }
                    // The loop runs backward so that removing a finished overlay does not skip the
                    // next one. A finished selection sprite is reactivated at the unit's position.
                    for (int size = player4.overlays.size(), j = size - 1; j >= 0; --j) {
                        final Sprite sprite2 = (Sprite)player4.overlays.elementAt(j);
                        if (sprite2 != null) {
                            this.setFlag(1, false);
                            sprite2.update();
                            if (!sprite2.isAlive()) {
                                player4.overlays.removeElement(sprite2);
                                if (sprite2 == player4.selectSprite) {
                                    sprite2.setActive(true);
                                    sprite2.setPosition(sprite.posX, sprite.posY);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Screen-wide effects keep flag 1 clear while they run; only kind 5 also holds back the
        // next batch through flag 2.
        for (int k = this.overlays.size() - 1; k >= 0; --k) {
            final Effect effect2 = (Effect)this.overlays.elementAt(k);
            if (effect2 != null) {
                if (effect2.kind == 5) {
                    this.setFlag(2, false);
                }
                this.setFlag(1, false);
                effect2.update();
                if (effect2.isFinished()) {
                    this.overlays.removeElement(effect2);
                }
            }
        }
        // The next batch starts only when no unit effect and no kind-5 overlay ran on this call,
        // so batches play one after another.
        if (this.pendingBatches != null && this.pendingBatches.size() > 0 && this.hasFlag(2)) {
            final Vector vector = (Vector)this.pendingBatches.elementAt(0);
            this.pendingBatches.removeElementAt(0);
            if (vector.size() > 0) {
                int n2 = 0;
                // Per-slot animation state shared by every kind-33 expansion in this batch.
                final byte[] animPhase = new byte[34];
                for (int l = 0; l < vector.size(); ++l) {
                    final Action action = (Action)vector.elementAt(l);
                    if (action != null) {
                        final byte direction = action.direction;
                        // Kind 31 gives a unit effect staggered by 8 per such action, so the first
                        // three get orders 0, 8 and 16. Kind 32 gives a type-2 effect bound to the
                        // action, and kind 33 is expanded into screen-wide overlays. Unit effects
                        // go to the slot named by the action's direction.
                        switch (action.kind) {
                            case 31: {
                                final Effect create = Effect.create(this, action);
                                this.addUnitEffect(direction, create);
                                create.order = n2;
                                n2 += 8;
                                break;
                            }
                            case 32: {
                                final Action action2 = action;
                                Effect fromAction;
                                if (this == null) {
                                    fromAction = null;
                                }
                                else if (action2 == null) {
                                    fromAction = null;
                                }
                                else {
                                    final Effect effect4 = new Effect((BattleView)this, (byte)2);
                                    effect4.action = action2;
                                    fromAction = effect4;
                                }
                                this.addUnitEffect(direction, fromAction);
                                break;
                            }
                            case 33: {
                                final Vector elements = new Vector();
                                Effect.expand(this, action, animPhase, elements);
                                for (int n4 = 0; n4 < elements.size(); ++n4) {
                                    this.addOverlay((Effect)elements.elementAt(n4));
                                }
                                break;
                            }
                        }
                    }
                }
                // Starting a batch counts as activity, so input waits at least one more call.
                this.setFlag(1, false);
            }
        }
        // While anything animates, keys go only to the soft key handler.
        if (!this.hasFlag(1)) {
            this.selector.onSoftKey(n);
            return;
        }
        // While waiting for the next match, the view holds while effect 81 is pending and shows
        // the result once the deadline passes. A player who is not team captain sends an accept
        // and moves the deadline to now, so the next idle call shows the result; a captain keeps
        // polling.
        if (this.hasFlag(8192)) {
            if (ActionDispatcher2.hasEffect(81)) {
                return;
            }
            if (System.currentTimeMillis() >= this.deadline) {
                this.showResultDialog();
                return;
            }
            if (ActionDispatcher2.player == null || !ActionDispatcher2.player.isTeamCaptain()) {
                PacketFactory.sendSimple(PacketFactory.newTradeAccept(this.getRoomId()));
                this.deadline = System.currentTimeMillis();
                return;
            }
            if (PacketFactory.connection != null) {
                PacketFactory.poll();
                return;
            }
        }
        else {
            // End-of-match countdown, one step per idle call. At phase 1, after effect 81 clears,
            // a non-spectator whose side matches the match side in a room above 0 waits 10 seconds
            // for the next match; everyone else gets the result dialog.
            if (this.phase > 0) {
                if (this.phase <= 1) {
                    if (ActionDispatcher2.hasEffect(81)) {
                        return;
                    }
                    if (this.getRoomId() > 0 && this.isOwnSide() && !this.hasFlag(2048)) {
                        this.setFlag(8192, true);
                        this.deadline = System.currentTimeMillis() + 10000L;
                        return;
                    }
                    this.showResultDialog();
                    return;
                }
                else {
                    --this.phase;
                }
                return;
            }
            // Spectators send commands through onCommand; players use onAction while the match is
            // blocked and onInput otherwise.
            if (this.match.isBlocked()) {
                if (this.hasFlag(2048)) {
                    this.selector.onCommand(n);
                }
                else {
                    this.selector.onAction(n);
                }
            }
            else {
                // A finished match in a mode other than 0 first marks the match started, unless a
                // step was sent (flag 8). Otherwise the view closes its screens, starts the
                // 23-step countdown and, in mode 0, reports the turn.
                if (this.match.isFinished()) {
                    if (this.match.getMode() != 0 && !this.hasFlag(8)) {
                        this.match.setStarted(true);
                        return;
                    }
                    Screen.closeAll();
                    this.phase = 23;
                    this.sendTurnPacket();
                    return;
                }
                else {
                    if (this.hasFlag(2048)) {
                        this.selector.onCommand(n);
                    }
                    else {
                        this.selector.onInput(n);
                    }
                }
            }
            // Mode 0 only polls. Other modes send at most one step at a time: flag 64 or a busy
            // connection holds back, and a step goes out after 5 seconds or as soon as the
            // selector can fight, with the fight entries sent first and the responses then
            // cleared.
            switch (this.match.getMode()) {
                case 0: {
                    PacketFactory.poll();
                    break;
                }
                default: {
                    if (this.hasFlag(64)) {
                        return;
                    }
                    if (PacketFactory.connection != null && PacketFactory.connection.isBusy()) {
                        return;
                    }
                    final boolean canFight = this.selector.canFight();
                    if (System.currentTimeMillis() >= this.nextSendTime || canFight) {
                        final byte turn = this.match.turn;
                        if (canFight) {
                            PacketFactory.send(PacketFactory.createTurnPacket(turn, this.selector.getEntry(0), this.selector.getEntry(1)));
                            this.selector.responses.removeAllElements();
                        }
                        PacketFactory.sendRequest(PacketFactory.newTradeStep(turn));
                        this.setFlag(8, true);
                        this.setFlag(64, true);
                        this.nextSendTime = System.currentTimeMillis() + 5000L;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks one result screen from the first non-null mode data, in the order war, sect, raid,
     * arena, team. Sect and raid set bit 8 when the sides differ and always set bit 4. Arena sets
     * 2 for spectators, 1 when the sides differ and 4 otherwise, and team sets 1 or 2 unless
     * spectating.
     */
    private final void showResultDialog() {
        if (GameCanvas.warData != null) {
            ActionDispatcher2.addEffect(51);
            return;
        }
        if (GameCanvas.sectData != null) {
            GameCanvas.sectData.setFlag(!this.isOwnSide(), 8);
            GameCanvas.sectData.setFlag(true, 4);
            ActionDispatcher2.addEffect(53);
            return;
        }
        if (GameCanvas.raidData != null) {
            GameCanvas.raidData.setFlag(!this.isOwnSide(), 8);
            GameCanvas.raidData.setFlag(true, 4);
            ActionDispatcher2.addEffect(62);
            return;
        }
        if (GameCanvas.arenaData != null) {
            if (this.hasFlag(2048)) {
                GameCanvas.arenaData.setFlag(true, 2);
            }
            else if (!this.isOwnSide()) {
                GameCanvas.arenaData.setFlag(true, 1);
            }
            else {
                GameCanvas.arenaData.setFlag(true, 4);
            }
            ActionDispatcher2.addEffect(55);
            return;
        }
        if (GameCanvas.teamData != null) {
            if (!this.hasFlag(2048)) {
                if (!this.isOwnSide()) {
                    GameCanvas.teamData.setFlag(true, 1);
                }
                else {
                    GameCanvas.teamData.setFlag(true, 2);
                }
            }
            ActionDispatcher2.addEffect(59);
            return;
        }
        // A mode other than 0 with no screen open uses effect 13. Otherwise lastTime is pushed to
        // at least 1.2 seconds from now before effect 20.
        if (this.match.getMode() != 0 && GameCanvas.getScreen() == null) {
            ActionDispatcher2.addEffect(13);
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        final long n = currentTimeMillis + 1200L;
        if (ActionDispatcher2.lastTime < n) {
            ActionDispatcher2.lastTime = n;
        }
        ActionDispatcher2.addEffect(20);
    }

}
