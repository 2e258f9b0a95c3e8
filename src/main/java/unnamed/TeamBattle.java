/*
 * Keeps the client-side state of a grid mission battle: the local and opposing units, a 4x4
 * terrain grid and a 4x4 grid of opened cells, and the move and turn deadlines, plus the reward
 * and member data shown when browsing teams. readBattle builds a live instance from a server
 * packet. handleResponse routes later packets to applyMove, which opens cells, resets the
 * deadlines and places units over the cells of the dialog list with id 9001. update runs each
 * frame: it advances the pixel step animation that moveUnit schedules, snaps the unit into place
 * through startMove, and polls the server status every five seconds. The static helpers join,
 * attack, abandon or list teams through blocking send-and-wait calls, and handleCommand checks a
 * tapped cell against the current one before it sends a move.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Within this class, instances come from readBattle (a live battle) and from fetchTeams (list
 * entries that hold only the team id, rewards, title and member text).
 */
public class TeamBattle {
    /**
     * Bit values stored in flags. MOVE_FLAG_LOCKED is set when a move request goes out, and is
     * cleared by applyMove when the acting unit's cell changes or by setPhase(2). NPC_ATTACK_FLAG
     * marks that the player may act against an opponent.
     */
    private static final int MOVE_FLAG_LOCKED = 1;
    private static final int NPC_ATTACK_FLAG = 2;
    /**
     * Command and menu ids that handleCommand and handleMenu switch on.
     */
    private static final int CMD_TEAM_ADD = 8902;
    private static final int CMD_TEAM_CLOSE = 8904;
    private static final int CMD_TEAM_ABANDON = 9003;
    private static final int CMD_TEAM_QUERY = 9005;
    private static final int CMD_TEAM_ESCORT_ADD = 9002;
    /**
     * update sets this bit when a move window opens, so startMove runs once per window rather than
     * on every frame.
     */
    private static final int MOVE_EVENT_FLAG_MOVING = 8;
    private int flags;
    public Item2 myUnit;
    public Item2 enemyUnit;
    /**
     * Terrain codes for a fixed 4x4 grid. -1 marks a cell outside the area the packet sent, 7 and
     * 8 are written at the first and last sent corners, and terrainAt always shows code 8.
     */
    private byte[][] terrain;
    /**
     * True for each cell the server reported open or a unit has entered; terrainAt blanks the
     * other cells.
     */
    private boolean[][] passable;
    public SpriteSheet imageSet;
    public int originX;
    public int originY;
    private int teamId;
    private String title;
    private String memberList;
    private int rewardKnb;
    private int rewardLa;
    private int rewardSilver;
    /**
     * Time in milliseconds after which update sends the next status request; setting it to 0 makes
     * the next update poll at once.
     */
    public long refreshDeadline;
    public int zoneId;

    /**
     * Pixel step animation state: stepCount steps of one pixel along (stepDx, stepDy), with step n
     * due at stepStartTime + n * stepDelay.
     */
    public int stepCount;
    public int stepIndex;
    public int stepDx;
    public int stepDy;
    public int stepDelay;
    public long stepStartTime;
    private String battleName;
    private int[] unitIds;
    private String[] unitNames;
    /**
     * Until moveDeadline passes the move cooldown is running; after turnDeadline passes the turn
     * has expired. Both hold absolute times in milliseconds.
     */
    public long moveDeadline;
    public long turnDeadline;
    /**
     * Sub-mode of the last type-0 response read by handleResponse; cinitclone sets it to -1 and
     * clears sets it to 0.
     */
    public static byte mode;
    /**
     * Pending text that update shows once in an info dialog and then clears.
     */
    public String message;

    /**
     * Side read from the battle packet. When it is 2 an enemy unit exists, and currentRow and
     * currentCol follow that unit instead of myUnit.
     */
    public byte side = 1;

    /**
     * Picks the waiting text in getOpponentStatus: 0, 1 or 2; any other value gives an empty
     * string.
     */
    public byte opponentState;

    static {
        // Runs once at class load, before cinitclone puts mode at -1.
        Static.regClass(37);
        cinitclone();
    }

    protected TeamBattle() {
    }

    public final void setFlag(boolean value, int flag) {
        this.flags = Util.setBit(value, flag, this.flags);
    }

    public final boolean hasFlag(int flag) {
        return Util.hasBit(flag, this.flags);
    }

    /**
     * Phase 2 sets the attack bit and also unlocks moves, so a new command can be sent. Any other
     * value only clears the attack bit and leaves the lock as it is.
     */
    public final void setPhase(int phase) {
        if (phase == 2) {
            setFlag(true, NPC_ATTACK_FLAG);
            setFlag(false, MOVE_FLAG_LOCKED);
        } else {
            setFlag(false, NPC_ATTACK_FLAG);
        }
    }

    public final boolean isEngaged() {
        return hasFlag(NPC_ATTACK_FLAG);
    }

    public final void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public final void resetSteps() {
        this.stepIndex = 0;
        this.stepCount = 0;
    }

    /**
     * Reads, in order: the height and width bytes, the move and turn delays in milliseconds, a
     * packed open mask, the zone id, the start row and column, height*width terrain bytes, and a
     * side byte followed by either an opponent block or a list of pairs. Any exception while
     * reading or building the battle makes it return null.
     */
    public static TeamBattle readBattle(Packet packet, Sprite sprite) {
        int terrainW;
        try {
            int terrainH = packet.readByte();
            terrainW = packet.readByte();
            int moveDelay = packet.readInt();
            int turnDelay = packet.readInt();
            int packedPassMask = packet.readInt();

            // one bit per cell, row by row
            boolean[][] passable = new boolean[terrainH][terrainW];
            // Bit b = h * terrainW + w. With width 3 and height 2, cell (1, 2) reads bit 5 of the
            // mask; the mask is one int, so at most 32 cells can be flagged.
            int b = 0;
            for (int h = 0; h < terrainH; ++h) {
                for (int w = 0; w < terrainW; ++w) {
                    int mask = 1 << b;
                    ++b;
                    passable[h][w] = (packedPassMask & mask) != 0;
                }
            }

            // copied into a fixed 4x4 grid
            boolean[][] passable4 = new boolean[4][4];
            // Sent rows and columns beyond 4 are dropped and unsent cells stay closed. A 2x3 grid,
            // for example, leaves rows 2 and 3 and column 3 false.
            for (int b2 = 0; b2 < passable4.length; ++b2) {
                for (int j = 0; j < passable4[b2].length; ++j) {
                    boolean flag = false;
                    if (b2 >= 0 && b2 <= passable.length - 1) {
                        if (j >= 0 && j <= passable[b2].length - 1) {
                            flag = passable[b2][j];
                        }
                    }
                    passable4[b2][j] = flag;
                }
            }

            int zoneId = packet.readShort();
            int startRow = packet.readByte();
            int startCol = packet.readByte();
            byte[][] rawTerrain = new byte[terrainH][terrainW];
            for (int b3 = 0; b3 < terrainH; ++b3) {
                for (int j = 0; j < terrainW; ++j) {
                    rawTerrain[b3][j] = packet.readByte();
                }
            }

            byte[][] terrain = new byte[4][4];
            for (int b3 = 0; b3 < terrain.length; ++b3) {
                for (int j = 0; j < terrain[b3].length; ++j) {
                    // Cells outside the sent area keep -1, which terrainAt reports as 9.
                    byte value = -1;
                    if (b3 >= 0 && b3 <= rawTerrain.length - 1) {
                        if (j >= 0 && j <= rawTerrain[b3].length - 1) {
                            value = rawTerrain[b3][j];
                        }
                    }
                    terrain[b3][j] = value;
                }
            }

            byte opponentFaction = 0;
            byte opponentRow = 0;
            byte opponentCol = 0;
            int opponentX = 0;
            int opponentY = 0;
            int opponentDir = 0;
            byte side = packet.readByte();
            // Side 2 carries the opponent's pixel position, direction, phase byte and grid cell.
            // Any other side carries a count and that many short pairs, which are handed to the
            // player object between beginUpdate and endUpdate.
            if (side == 2) {
                opponentX = packet.readInt();
                opponentY = packet.readInt();
                opponentDir = packet.readInt();
                opponentFaction = packet.readByte();
                opponentRow = packet.readByte();
                opponentCol = packet.readByte();
            } else {
                Game.player.beginUpdate();
                int onlineCount = packet.readByte();
                for (int i = 0; i < onlineCount; ++i) {
                    short leaderId = packet.readShort();
                    short coLeaderId = packet.readShort();
                    Game.player.addPair(leaderId, coLeaderId);
                }
                Game.player.endUpdate();
            }
            TeamBattle battle = new TeamBattle();
            battle.side = side;
            battle.zoneId = zoneId;
            // The cell forced open below: the start cell on side 1, the opponent's cell on side 2.
            int markRow = startRow;
            int markCol = startCol;
            if (side == 2) {
                // The byte read as opponentFaction is used as the phase, so a value of 2 lets the
                // player act at once.
                battle.setPhase(opponentFaction);
                battle.enemyUnit = new Item2();
                battle.enemyUnit.setDirection((byte)1);
                // On side 2 the passed sprite goes to enemyUnit, and myUnit gets a sprite built
                // from the opponent's x, y and direction.
                battle.enemyUnit.setSprite(Sprite.copy(sprite, true));
                battle.enemyUnit.setMoving(false);
                battle.enemyUnit.setCell(opponentCol, opponentRow);
                markRow = opponentRow;
                markCol = opponentCol;
                sprite = Sprite.create(opponentX, opponentY, opponentDir, false);
            }
            battle.myUnit = new Item2();
            battle.myUnit.setDirection((byte)0);
            // setCell takes the column first and then the row.
            battle.myUnit.setCell(startCol, startRow);
            battle.myUnit.setSprite(Sprite.copy(sprite, true));
            battle.myUnit.setMoving(false);
            battle.passable = passable4;
            // A marked cell outside the 4x4 grid throws here; the catch turns that into a null
            // result.
            battle.passable[markRow][markCol] = true;
            battle.terrain = terrain;
            // The first sent corner gets code 7 and the last gets code 8, the code terrainAt shows
            // even when the cell is closed. A height or width of 0 makes this index -1, which
            // throws and returns null.
            battle.terrain[0][0] = 7;
            battle.terrain[(terrainH - 1)][(terrainW - 1)] = 8;
            battle.imageSet = SpriteSheet.load("/common/", (short)5);
            battle.moveDeadline = System.currentTimeMillis() + moveDelay;
            battle.turnDeadline = System.currentTimeMillis() + turnDelay;
            // The first status poll happens five seconds after the battle is built.
            battle.refreshDeadline = System.currentTimeMillis() + 5000L;
            return battle;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Anchors the unit at the bottom centre of a cell's box. For example, origin (10, 20) with
     * size 40x30 puts it at (30, 50). A null unit is ignored.
     */
    public static void placeUnit(int originX, int originY, int totalW, int totalH, Item2 unit) {
        if (unit == null) {
            return;
        }

        unit.setPosition(originX + totalW / 2, originY + totalH);
    }

    public final boolean isMoveDue() {
        // True once Formatter.secondsLeft reports zero or less for the deadline.
        return Formatter.secondsLeft(this.moveDeadline) <= 0;
    }

    public final boolean isTurnExpired() {
        return Formatter.secondsLeft(this.turnDeadline) <= 0;
    }

    public final void setDeadlines(int moveDelay, int turnDelay) {
        this.moveDeadline = System.currentTimeMillis() + moveDelay;
        this.turnDeadline = System.currentTimeMillis() + turnDelay;
    }

    public final byte[][] getTerrain() {
        return this.terrain;
    }

    /**
     * Index is row-major. A cell whose terrain is negative gives 9. A closed cell gives 0 unless
     * its code is 8.
     */
    public final byte terrainAt(int index) {
        int h = rowOf(index);
        int w = colOf(index);

        if (this.terrain[h][w] < 0) {
            return 9;
        }

        byte b = this.terrain[h][w];
        boolean open = h >= 0 && h < this.passable.length && w >= 0 && w < this.passable[h].length ? this.passable[h][w] : false;
        // cells not yet opened show as blank, except the goal
        if (!open && b != 8) {
            b = 0;
        }

        return b;
    }

    /**
     * Both divisors are 4 on the fixed grid, so index 6 maps to row 1, column 2, and indexOf maps
     * that cell back to 6.
     */
    private int rowOf(int i) {
        return i / this.passable.length;
    }

    private int colOf(int i) {
        return i % this.passable[0].length;
    }

    /**
     * Returns -1 for a null unit, so callers' range checks drop it.
     */
    public final int indexOf(Item2 unit) {
        if (unit == null) {
            return -1;
        }

        int h = unit.getRow();
        int w = unit.getCol();
        return w + h * this.passable[0].length;
    }

    /**
     * Gives the row of the unit that acts for this side, or 0 when that unit is absent.
     */
    private int currentRow() {
        if (this.side == 1 && this.myUnit != null) {
            return this.myUnit.getRow();
        }

        if (this.side == 2 && this.enemyUnit != null) {
            return this.enemyUnit.getRow();
        }

        return 0;
    }

    private int currentCol() {
        if (this.side == 1 && this.myUnit != null) {
            return this.myUnit.getCol();
        }

        if (this.side == 2 && this.enemyUnit != null) {
            return this.enemyUnit.getCol();
        }

        return 0;
    }

    /**
     * Moves the chosen unit to cell (h, w) and places it over that cell's widget in list. The
     * enemy unit, and an own unit that moved too far or not in a straight line, is snapped at
     * once. A short straight move of the own unit is handed to update as a pixel animation
     * instead.
     */
    private void moveUnit(int h, int w, boolean isMine, ListMenu list) {
        Object unit = null;
        if (isMine) {
            unit = this.myUnit;
        } else {
            unit = this.enemyUnit;
        }

        if (unit == null) {
            return;
        }

        Item2 item2 = (Item2)unit;
        int preCol = item2.getCol();
        int preRow = item2.getRow();
        // The cell is updated before the range check, so an index outside the list leaves the new
        // cell in place without moving the sprite.
        item2.setCell(w, h);
        int index = indexOf(item2);
        if (index < 0 || index >= list.size()) {
            return;
        }

        Widget target = list.getItem(index);
        int ox = target.x();
        int oy = target.y();
        int cw = target.getWidth();
        int rh = target.getHeight();
        if (isMine) {
            // If the own unit stays on its cell, its current position and any running animation
            // are kept.
            if (item2.getCol() == preCol && item2.getRow() == preRow) {
                return;
            }

            int centerX = ox + cw / 2;
            int moveY = oy + rh;
            int delta = 0;
            int dx = 0;
            int dy = 0;
            // A direction is chosen only when the unit already lines up with the target on one
            // axis. The strict comparisons make delta at least 1 whenever dx or dy is set, so the
            // division below never divides by zero.
            if (centerX == item2.getX() && moveY < item2.getY()) {
                delta = Math.abs(item2.getY() - moveY);
                dy = -1;
            } else if (centerX == item2.getX() && moveY > item2.getY()) {
                delta = Math.abs(moveY - item2.getY());
                dy = 1;
            } else if (centerX < item2.getX() && moveY == item2.getY()) {
                delta = Math.abs(item2.getX() - centerX);
                dx = -1;
            } else if (centerX > item2.getX() && moveY == item2.getY()) {
                delta = Math.abs(centerX - item2.getX());
                dx = 1;
            }

            // short straight moves are animated pixel by pixel until the move deadline
            if (dx != 0 || dy != 0) {
                // Example: 40x40 cells, unit at x = 30, target centre at x = 70 on the same y.
                // Then delta = 40 < 80 and dx = 1, giving 40 one-pixel steps spread over the
                // milliseconds left until moveDeadline.
                if (delta < cw + rh) {
                    this.stepIndex = 0;
                    this.stepCount = delta;
                    this.stepDelay = (int)((this.moveDeadline - System.currentTimeMillis()) / delta);
                    this.stepStartTime = System.currentTimeMillis();
                    this.stepDx = dx;
                    this.stepDy = dy;
                    return;
                }
            }
        }

        placeUnit(ox, oy, cw, rh, item2);
    }

    /**
     * Stops any step animation and snaps myUnit onto its current cell's widget in list 9001.
     * update calls it when a step run ends or when a move window opens.
     */
    private void startMove() {
        Item2 item2 = this.myUnit;
        if (item2 == null) {
            return;
        }

        item2.setMoving(false);
        this.resetSteps();
        Dialog2 dialog = Game.currentScreen.getDialog();
        ListMenu list = dialog.getList(9001);
        int index = indexOf(item2);
        if (index < 0 || index >= list.size()) {
            return;
        }

        Widget target = list.getItem(index);
        placeUnit(target.x(), target.y(), target.getWidth(), target.getHeight(), item2);
    }

    public final SpriteSheet getImageSet() {
        return this.imageSet;
    }

    public final String getOpponentStatus() {
        switch (this.opponentState) {
            case 0 -> {
                return "Đối phương đang hành động, hãy đợi...";
            }
            case 1 -> {
                return "Đối phương đang chiến đấu, hãy đợi...";
            }
            case 2 -> {
                return "Đối phương offline, hãy đợi...";
            }
        }
        return "";
    }

    /**
     * Draws both units first, then the text overlay. On side 2 only the opponent-status text is
     * drawn, centred, and only while the player may not act. Otherwise a labelled move countdown,
     * then a labelled turn countdown, then an overtime label are drawn 5 pixels inside the origin.
     * Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in MIDP Graphics.
     */
    public void draw(Graphics g) {
        if (this.myUnit != null && this.myUnit.getAnimation() != null) {
            this.myUnit.getAnimation().draw(g, this.myUnit.getX(), this.myUnit.getY());
        }

        if (this.enemyUnit != null && this.enemyUnit.getAnimation() != null) {
            this.enemyUnit.getAnimation().draw(g, this.enemyUnit.getX(), this.enemyUnit.getY());
        }

        int x = this.originX;
        int y = this.originY;
        g.setColor(0);
        if (this.side == 2) {
            if (!isEngaged()) {
                String msg = getOpponentStatus();
                Painter.drawBorderedString(g, 0, 16777215, msg, GameState.centerX, GameState.centerY, 17);
            }
            return;
        }

        x += 5;
        y += 5;
        if (!this.isMoveDue()) {
            g.drawString("Chờ đợi:", x, y, 20);
            x += Formatter.font.stringWidth("Chờ đợi:") + 5;
            Formatter.drawCountdown(g, this.moveDeadline, x, y, 20);
        } else if (!this.isTurnExpired()) {
            g.drawString("Tính giờ:", x, y, 20);
            x += Formatter.font.stringWidth("Tính giờ:") + 5;
            Formatter.drawCountdown(g, this.turnDeadline, x, y, 20);
        } else {
            g.drawString("Quá giờ", x, y, 20);
        }

    }

    /**
     * Order per call: show any pending message, advance the own unit and its animation, track the
     * move window, update the enemy unit, and then poll the status if one is due.
     */
    public void update() {
        Packet a;
        if (!Util.isEmpty(this.message)) {
            Dialog2.showInfo(Strings.get(32), this.message);
            this.message = null;
        }

        if (this.myUnit != null) {
            this.myUnit.update();
            if (this.stepIndex < this.stepCount) {
                // At most one pixel is stepped per call, so a slow frame rate stretches the
                // animation past its planned timing.
                if (this.stepStartTime + this.stepIndex * this.stepDelay < System.currentTimeMillis()) {
                    ++this.stepIndex;
                    byte targetDir = Directions.fromDelta(this.stepDx, this.stepDy, false);
                    if (this.myUnit.getDirection() != targetDir) {
                        this.myUnit.setDirection(targetDir);
                    }

                    this.myUnit.setMoving(true);
                    this.myUnit.step(this.stepDx, this.stepDy);
                    // On the final step the unit stops moving and is snapped exactly onto its
                    // cell, which corrects any drift.
                    if (this.stepIndex == this.stepCount) {
                        this.myUnit.setMoving(false);
                        this.startMove();
                    }
                }
            }

            // The bit follows whether a move window is open, meaning the cooldown is over and the
            // turn has not expired. startMove runs only on the frame when the window opens.
            if (!this.isMoveDue() || this.isTurnExpired()) {
                this.setFlag(false, MOVE_EVENT_FLAG_MOVING);
            } else if (!this.hasFlag(MOVE_EVENT_FLAG_MOVING)) {
                this.setFlag(true, MOVE_EVENT_FLAG_MOVING);
                this.startMove();
            }
        }

        if (this.enemyUnit != null) {
            this.enemyUnit.update();
        }

        // No status poll goes out while the network dialog is visible; after a poll the next one
        // is due five seconds later.
        if (Network.dialog != null && Network.dialog.isVisible()) {
            return;
        } else {
            long now = System.currentTimeMillis();
            if (now < this.refreshDeadline) {
                return;
            } else {
                a = Network.requestStatus(this.zoneId);
                Network.send(a);
                this.refreshDeadline = System.currentTimeMillis() + 5000L;
            }
        }
    }

    public final void setTeamId(int v) {
        this.teamId = v;
    }

    public final void setTitle(String v) {
        this.title = v;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMemberList() {
        return this.memberList;
    }

    public final void setMemberList(String v) {
        this.memberList = v;
    }

    public final void setRewardKnb(int v) {
        this.rewardKnb = v;
    }

    public final void setRewardLa(int v) {
        this.rewardLa = v;
    }

    public final void setRewardSilver(int v) {
        this.rewardSilver = v;
    }

    public final void setMessage(String v) {
        this.message = v;
    }

    public final Item2 getMyUnit() {
        return this.myUnit;
    }

    public final Item2 getEnemyUnit() {
        return this.enemyUnit;
    }

    /**
     * Sends a join request for teamId and waits. A positive cooldown in the reply is shown to the
     * player; otherwise the team's refresh deadline is zeroed so its next update polls at once.
     * Returns false only when the send or the receive fails.
     */
    public static boolean acceptBattle(TeamBattle team, int teamId) {
        Packet cmd = Network.requestJoin(teamId);
        if (!Network.sendAndWait(cmd)) {
            return false;
        } else {
            Packet resp = Network.receive();
            if (resp == null) {
                return false;
            } else {
                short cooldown = resp.readShort();
                if (cooldown > 0) {
                    Game.showCooldown(cooldown);
                } else {
                    clearDeadline(team);
                }

                return true;
            }
        }
    }

    public static void clearDeadline(TeamBattle team) {
        if (team == null) {
            return;
        }
        team.refreshDeadline = 0L;
    }

    /**
     * Response type -1 shows the server's error text and resets the network state, and type 2
     * shows a cooldown. Any other type first reads that many notices and then handles type 1
     * (mission ended) or type 0 (a battle update).
     */
    public static void handleResponse(Packet packet, TeamBattle battleRef) {
        byte type = packet.readByte();
        if (type == -1) {
            Dialog2.showAlert(packet.readString());
            GameState.closeLoading();
            Network.state = Network.initialState;
        } else if (type == 2) {
            short extinctTime = packet.readShort();
            Game.showCooldown(extinctTime);
        } else {
            byte line = packet.readByte();
            if (line > 0) {
                Dialog2.closeCurrent();
            }

            StringBuffer info = new StringBuffer();

            for (int i = 0; i < line; ++i) {
                Network.readNotice(packet);
            }

            if (!Util.isEmpty(info.toString())) {
                Dialog2.showInfo(Strings.get(32), info.toString());
            }

            Dialog2.flushMessages();
            StringBuffer info2;

            // Read order for an ended mission: a success flag; on success a player update,
            // otherwise a reason byte and, for side 1, a message string; then a lives byte and the
            // rewards.
            if (type == 1) {
                Dialog2.closeCurrent();
                if (packet != null) {
                    info2 = new StringBuffer();
                    String message = "";
                    boolean success = packet.readBoolean();
                    byte reason = 0;
                    if (success) {
                        Network.readPlayerUpdate(Game.player, -1, packet);
                    } else {
                        reason = packet.readByte();
                        if (battleRef.side == 1) {
                            message = packet.readString();
                        }
                    }

                    byte lives = packet.readByte();
                    GameState.closeLoading();
                    Network.readRewards(packet);
                    Dialog2.updateStatus();
                    // The success text depends on the side, and only side 1 adds the remaining
                    // count read as lives.
                    info2.append(battleRef.side == 2 ? "Cướp thành công" : "Nhiệm vụ thành công");
                    info2.append(", hãy lưu ý thư phần thưởng!\n");
                    if (battleRef.side == 1) {
                        info2.append(Formatter.format("Lưu ý loại vẫn còn %U lần!", lives + ""));
                    }

                    StringBuffer failInfo = new StringBuffer();
                    failInfo.append("Nhiệm vụ thất bại!");
                    // On failure, side 2 adds a detail for reasons 4 and 7, while side 1 replaces
                    // the default text with the server message when it is not empty.
                    if (battleRef.side == 2) {
                        if (reason == 4) {
                            failInfo.append("Người thực hiện đã chết trong nhiệm vụ!");
                        } else if (reason == 7) {
                            failInfo.append("Người thực hiện hủy nhiệm vụ!");
                        }
                    } else if (!Util.isEmpty(message)) {
                        failInfo.setLength(0);
                        failInfo.append(message);
                    }

                    GameState.showResult("Nhiệm vụ kết thúc", success ? info2.toString() : failInfo.toString());
                }

            } else if (type == 0) {
                // Mode 1 requires battleRef to be an ExtendedBattle, or the cast throws; mode 0 is
                // a plain move update.
                mode = packet.readByte();
                if (mode == 1) {
                    ExtendedBattle.applyUpdate(packet, (ExtendedBattle) battleRef);
                } else if (mode == 0) {
                    applyMove(packet, battleRef);
                }

            }
        }
    }

    /**
     * Reads the own unit's new cell, the two delays, the zone id, and an optional enemy block
     * (phase, enemy cell, opponent state). It then opens the own cell, resets the deadlines, moves
     * both units over list 9001 and sets the phase from the enemy block.
     */
    public static void applyMove(Packet packet, TeamBattle battleRef) {
        byte fromRow = packet.readByte();
        byte fromCol = packet.readByte();
        int moveDelay = packet.readInt();
        int turnDelay = packet.readInt();
        int zoneId = packet.readShort();
        byte npcStatus = 0;
        byte enemyRow = 0;
        byte enemyCol = 0;
        byte fromRow2 = fromRow;
        byte fromCol2 = fromCol;
        if (packet.readBoolean()) {
            npcStatus = packet.readByte();
            enemyRow = packet.readByte();
            enemyCol = packet.readByte();
            battleRef.opponentState = packet.readByte();
            fromRow2 = enemyRow;
            fromCol2 = enemyCol;
        }

        if (battleRef == null) {
            return;
        }

        // the acting unit moved: the pending command was processed
        if (!(fromRow2 == battleRef.currentRow() && fromCol2 == battleRef.currentCol())) {
            Dialog2.closeCurrent();
            battleRef.setFlag(false, MOVE_FLAG_LOCKED);
        }

        // The own new cell is marked open only when it lies inside the grid.
        if (fromRow >= 0 && fromRow < battleRef.passable.length && fromCol >= 0 && fromCol < battleRef.passable[fromRow].length) {
            battleRef.passable[fromRow][fromCol] = true;
        }

        battleRef.zoneId = zoneId;
        battleRef.setDeadlines(moveDelay, turnDelay);
        Dialog2 dialog = Game.currentScreen.getDialog();
        ListMenu list = dialog.getList(9001);
        battleRef.moveUnit(fromRow, fromCol, true, list);
        if (battleRef.enemyUnit != null) {
            battleRef.moveUnit(enemyRow, enemyCol, false, list);
            // The phase byte defaults to 0 when no enemy block was sent, which clears the attack
            // bit.
            battleRef.setPhase(npcStatus);
        }

        Dialog2.refresh(false);
    }

    /**
     * A confirm result of 20 stops without sending anything. Otherwise it sends the quit request,
     * reads the rewards from the reply and shows the result. Returns true only after a reply has
     * been read.
     */
    public static boolean abandonMission() {
        byte confirm = Dialog2.confirm("Thoát nhiệm vụ", "Mi đồng ý thoát nhiệm vụ, tiền cọc không trả lại ", 3);
        if (confirm == 20) {
            return false;
        } else {
            Packet cmd = Network.requestQuit();
            if (!Network.sendAndWait(cmd)) {
                return false;
            } else {
                Packet resp = Network.receive();
                if (resp == null) {
                    return false;
                } else {
                    GameState.closeLoading();
                    Network.readRewards(resp);
                    Dialog2.updateStatus();
                    GameState.showResult("Thoát nhiệm vụ", "Thoát nhiệm thành công, tiền cọc không trả lại.");
                    return true;
                }
            }
        }
    }

    /**
     * Returns {Vector of TeamBattle, Integer page count}, or null when the send or the receive
     * fails. Each entry holds the team id, three reward amounts, a title built from the member
     * count and the first member's name, and the member text.
     */
    public static Object[] fetchTeams(int zoneId, int page) {
        Packet cmd = Network.requestTeamList(zoneId, page);
        if (!Network.sendAndWait(cmd)) {
            return null;
        } else {
            Packet resp = Network.receive();
            if (resp == null) {
                return null;
            } else {
                short pageCount = resp.readShort();
                byte teamCount = resp.readByte();
                Vector teams = new Vector();

                for (int i = 0; i < teamCount; ++i) {
                    TeamBattle team = new TeamBattle();
                    team.teamId = resp.readInt();
                    team.rewardKnb = resp.readInt();
                    team.rewardLa = resp.readInt();
                    team.rewardSilver = resp.readInt();
                    byte count = resp.readByte();
                    Vector members = new Vector();

                    for (int j = 0; j < count; ++j) {
                        Unit u = new Unit((byte)3);
                        u.setName(resp.readString());
                        u.setRole(resp.readByte());
                        u.setLevel(resp.readByte());
                        u.setJob(resp.readByte());
                        members.addElement(u);
                        if (j == 0) {
                            team.title = Formatter.formatArgs("[%U người]%U", new String[]{count + "", u.getName()});
                        }
                    }

                    team.memberList = buildMemberList(members);
                    teams.addElement(team);
                }

                return new Object[]{teams, new Integer(pageCount)};
            }
        }
    }

    /**
     * Builds one line per non-null member: the name, a label (the first entry gets the leader
     * label, then role 3 or role 5 labels), the level text and the job name. A null first entry
     * means no one gets the leader label.
     */
    public static String buildMemberList(Vector members) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < members.size(); ++i) {
            Unit u = null;
            if ((u = (Unit)members.elementAt(i)) != null) {
                sb.append(u.getName());
                if (i == 0) {
                    sb.append("(Đội trưởng )");
                } else if (u.getRole() == 3) {
                    sb.append("(Đội viên)");
                } else if (u.getRole() == 5) {
                    sb.append("(" + Strings.get(88) + ")");
                }

                sb.append("    ");
                sb.append(Formatter.format(Strings.get(177), u.getLevel() + ""));
                sb.append(Rules.jobName(u.getJob()));
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Lists only the nonzero rewards, each in its own colour, inside the confirm text. A result of
     * 20 cancels. Returns true once the attack request is sent; no reply is read here.
     */
    public static boolean confirmAttack(TeamBattle team) {
        if (team == null) {
            return false;
        } else {
            TeamBattle details = team;
            StringBuffer message = new StringBuffer();
            if (team.rewardKnb > 0) {
                message.append(ColorText.wrap("KNB" + details.rewardKnb, 16776960) + " ");
            }

            if (details.rewardLa > 0) {
                message.append(ColorText.wrap("Lá" + details.rewardLa, 10144511) + " ");
            }

            if (details.rewardSilver > 0) {
                message.append(ColorText.wrap("Bạc" + details.rewardSilver, 12867346) + " ");
            }

            message.append("\n");
            byte confirm = Dialog2.confirm("Nhiệm vụ tấn công", Formatter.format("Mi đồng ý muốn tấn công người chơi này sao? Y đang thực hiện nhiệm vụ phó bản.Nếu thành công đánh bại họ, mi sẽ nhận được một phần trong số thưởng nhiệm vụ của họ.\nNếu đồng ý cần giao tiền cọc: %UNếu thất bại sẽ trừ mọi tiền cọc. Nếu tấn công thành công tiền cọc sẽ gửi trả về thư của mi.", message.toString()), 6);
            if (confirm == 20) {
                return false;
            } else {
                Packet cmd = Network.requestAttack(team.teamId);
                if (!Network.sendAndWait(cmd)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Side 1 only shows a tip and returns true. Otherwise it reads the member list, and when more
     * than one member has role 3 it gives every member the first member's group id. An empty list
     * shows a tip and returns false.
     */
    public static boolean openTeamList(TeamBattle team) {
        if (team == null) {
            return false;
        } else if (team.side == 1) {
            Dialog2.showTip("Tính năng quan sát áp tiêu tạm không mở!");
            return true;
        } else {
            Packet cmd = Network.requestTeamMembers();
            if (!Network.sendAndWait(cmd)) {
                return false;
            } else {
                Packet resp = Network.receive();
                if (resp == null) {
                    return false;
                } else {
                    byte memberCount = resp.readByte();
                    TeamMember[] rooms = new TeamMember[memberCount];
                    int leaderId = 0;

                    int i;
                    for (i = 0; i < rooms.length; ++i) {
                        rooms[i] = Item2.readMember(resp);
                        if (rooms[i].getRole() == 3) {
                            ++leaderId;
                        }
                    }

                    if (leaderId > 1) {
                        int groupId = rooms[0].getGroupId();

                        for (i = 0; i < rooms.length; ++i) {
                            rooms[i].setGroupId(groupId);
                        }
                    }

                    if (rooms.length <= 0) {
                        Dialog2.showTip("Đội ngũ nhiệm vụ không có dữ liệu!");
                        return false;
                    } else {
                        Dialog2.showMembers(rooms, (byte)0);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * For a move, rawIndex is a list index decoded with rowOf and colOf. The checks run in order:
     * team member, not the player's turn against an opponent, cooldown running, turn expired, move
     * locked, same cell, not adjacent. Only a move that passes them all is sent.
     */
    public static void handleCommand(int command, TeamBattle battle, int rawIndex) {
        switch(command) {
            case CMD_TEAM_ESCORT_ADD:
                if (battle == null) {
                    break;
                }

                boolean ofstate = false;
                if (Game.player.isTeamMember()) {
                    Dialog2.showTip("Đội viên không thể thao tác chuyển chỉ lệnh!");
                } else if (battle.enemyUnit != null && !battle.hasFlag(NPC_ATTACK_FLAG)) {
                    Dialog2.showTip("Chưa tới hiệp của mi, cần đợi đối phương dịch chuyển mới có thể hành động!");
                } else if (battle.enemyUnit == null && !battle.isMoveDue()) {
                    Dialog2.showTip("CD di dộng đang chờ, hãy đợi!");
                } else if (battle.enemyUnit == null && battle.isTurnExpired()) {
                    Dialog2.showTip("Thời gian di động đã hết, game sẽ tự động giúp mi di chuyển!");
                } else if (battle.hasFlag(MOVE_FLAG_LOCKED)) {
                    Dialog2.showTip("Mi đã truyền chỉ lệnh, hãy đợi server cập nhật!");
                } else {
                    boolean sameTile = battle.currentRow() == battle.rowOf(rawIndex) && battle.currentCol() == battle.colOf(rawIndex);
                    if (sameTile) {
                        Dialog2.showTip("Hiện các ô không cần thao tác!");
                    } else {
                        // Adjacent means a Manhattan distance of 1. From (1, 1), index 6 gives (1,
                        // 2) and is accepted, while index 10 gives (2, 2) at distance 2 and is
                        // refused.
                        boolean nextTile = Math.abs(battle.currentRow() - battle.rowOf(rawIndex)) + Math.abs(battle.currentCol() - battle.colOf(rawIndex)) == 1;
                        if (!nextTile) {
                            Dialog2.showTip("Không thể di chuyển vị trí vượt ô, hãy chọn ô bên cạnh!");
                        } else {
                            ofstate = true;
                        }
                    }
                }

                if (!ofstate) {
                    break;
                }

                int targetRow = battle.rowOf(rawIndex);
                int cppRawIndex = battle.colOf(rawIndex);
                // The lock is set before sending; applyMove or setPhase(2) clears it again.
                battle.setFlag(true, MOVE_FLAG_LOCKED);
                Packet cmd = Network.requestMove(targetRow, cppRawIndex);
                if (!Network.sendAndWait(cmd)) {
                    break;
                } else {
                    Packet resp = Network.receive();
                    if (resp == null) {
                        break;
                    }

                    byte count = resp.readByte();
                    // An empty choice list zeroes the refresh deadline so the next update polls at
                    // once. Otherwise the reply holds a name, that many (id, name) pairs and two
                    // new delays, which open a choice menu whose ids go to ActionDispatcher.
                    if (count <= 0) {
                        clearDeadline(battle);
                        break;
                    }

                    battle.battleName = resp.readString();
                    battle.unitIds = new int[count];
                    battle.unitNames = new String[count];

                    for (int i = 0; i < count; ++i) {
                        battle.unitIds[i] = resp.readShort();
                        battle.unitNames[i] = resp.readString();
                    }

                    battle.setDeadlines(resp.readInt(), resp.readInt());
                    Vector ids = new Vector();

                    for (int i = 0; i < battle.unitIds.length; ++i) {
                        ids.addElement(new Integer(battle.unitIds[i]));
                    }

                    Dialog2 menu = Dialog2.openMenu(battle.battleName, battle.unitNames, ids, ActionDispatcher.getInstance(), (byte)10, null);
                    if (menu != null) {
                        menu.setOption(false, 16);
                    }
                }
                break;
            case CMD_TEAM_ABANDON:
                abandonMission();
                return;
            case CMD_TEAM_QUERY:
                openTeamList(battle);
                return;
            // These ids go straight to ActionDispatcher with no dialog and no unit.
            case 11203:
            case 11204:
            case 11205:
            case 11206:
            case 11208:
            case 11209:
                ActionDispatcher.dispatch((Dialog2) null, command, (Unit) null);
                return;
            default:
                break;
        }
    }

    /**
     * CMD_TEAM_ADD shows the team's member text. CMD_TEAM_CLOSE runs the attack confirmation and
     * closes the current dialog only when the request was sent.
     */
    public static void handleMenu(int id, TeamBattle battle) {
        switch(id) {
            case CMD_TEAM_ADD:
                if (battle == null) {
                    break;
                }
                Dialog2.showText("Đội ngũ nhiệm vụ", battle.memberList, 6, true);
                break;
            case CMD_TEAM_CLOSE:
                if (confirmAttack(battle)) {
                    Dialog2.closeCurrent();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * -1 means no update mode has been read yet; clears sets it back to 0.
     */
    public static void cinitclone() {
        mode = -1;
    }

    public static void clears() {
        mode = 0;
    }
}
