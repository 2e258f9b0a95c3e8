/*
 * Holds the state of a grid board: a 4 by 4 grid of tile codes and reached cells, the player's
 * unit, an opposing unit when the board was read with action 2, and three deadlines. read parses
 * the first board from a packet. handleBattleResult sends move reports to applyMoveReport, which
 * moves the units and resets the deadlines. update, called each frame, moves the player's unit one
 * pixel per step, snaps it to its cell widget and asks the server for news every five seconds.
 * handleCommand checks that a move targets a neighbouring cell and sends it, using statusFlags bit
 * 1 to block a second send until a report shows a new opponent cell.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances come from read for a live board and from loadTeamList for list entries, which carry
 * only the player id, rewards, title and member text. The protected constructor leaves side at 1
 * and every other field at its default.
 */
public class Battle {
  public int posX, posY;
  /**
   * Index into getOpponentStatusText, set from the status byte of a move report that carries a
   * from block.
   */
  public byte opponentStatus;
  private int playerId;
  private String title;
  private String memberList;
  private int knbReward;
  private int leafReward;
  private int silverReward;
  /**
   * Kind byte of the last type-0 result packet. 1 is routed to Guild.applyGuildInfo and 0 to
   * applyMoveReport. Class init sets it to -1 and clears sets it to 0.
   */
  public static byte lastKind;
  public String message;
  /**
   * Set from the action byte in read. With 2 an enemy unit is built and draw shows the opponent
   * status. Otherwise, including the constructor default of 1, draw shows the countdowns.
   */
  public byte side;
  // 1: move command sent, 2: own turn, 8: move phase entered
  private int statusFlags;
  public FrameSprite tileSet;
  /**
   * Tile codes on a 4 by 4 grid. -1 marks cells beyond the rows and columns received, and read
   * forces 7 at the top-left and 8 at the last received cell.
   */
  private byte[][] tileCodes;
  /**
   * Cells the player has reached. rowOf, colOf and indexOf take the grid size from this array, so
   * it must hold at least one row.
   */
  private boolean[][] reachable;
  /**
   * Absolute times on the System.currentTimeMillis scale. isWaiting turns true once waitEnd passes
   * and isTimeUp once timeEnd passes.
   */
  public long waitEnd;
  public long timeEnd;
  /**
   * Time at which update next sends an index request. Zero forces a request on the next update
   * that finds the connection idle.
   */
  public long refreshTime;
  public int mapId;
  private String taskName;
  /**
   * Choice ids and their labels from the last move response, kept aligned by index for the text
   * window.
   */
  private int[] itemIds;
  private String[] itemNames;
  public Player2 myUnit;
  public Player2 enemyUnit;
  /**
   * Pixel movement state for myUnit. moveSteps pixels are to be moved and moveStep of them are
   * done; one step falls due every stepDelay ms from moveStartTime, in the direction stepDx,
   * stepDy, each -1, 0 or 1.
   */
  public int moveStep;
  public int moveSteps;
  public int stepDelay;
  public long moveStartTime;
  public int stepDx;
  public int stepDy;

  static {
    Static.regClass(37);
    // Puts lastKind back to -1 so no result kind is remembered.
    cinitclone();
  }

  protected Battle() {
    side = 1;
  }

  public final void setStatusFlag(boolean v, int i) {
    // Sets or clears bit i of statusFlags through MathUtil. The bits used in this class are 1, 2
    // and 8.
    statusFlags = MathUtil.setBit(v, i, statusFlags);
  }

  public final boolean hasStatusFlag(int i) {
    return MathUtil.hasBit(i, statusFlags);
  }

  /**
   * Only a turn state of 2 grants the turn, and it also clears bit 1 so a new move may be sent.
   * Any other value clears bit 2 and leaves bit 1 as it is.
   */
  public final void setTurn(int st) {
    if (st == 2) {
      setStatusFlag(true, 2);
      setStatusFlag(false, 1);
      return;
    }
    setStatusFlag(false, 2);
  }

  public final boolean isMyTurn() {
    return hasStatusFlag(2);
  }

  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  /**
   * Builds one text line per member: name, a label, spaces, strength and tier name.
   */
  public static String buildMemberList(Vector members) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < members.size(); i++) {
      MapObject obj = (MapObject) members.elementAt(i);
      // Null entries are skipped. The leader label depends only on index 0, so if the first entry
      // is null no member gets it.
      if (obj != null) {
        sb.append(obj.getName());
        if (i == 0) {
          sb.append("(Đội trưởng )");
        } else {
          // Members after the first are labelled by type: 3 and 5 each get their own label, and
          // any other type gets none.
          if (obj.getType() == 3) {
            sb.append("(Đội viên)");
          } else {
            if (obj.getType() == 5) {
              sb.append("(" + TextTables.getText(88) + ")");
            }
          }
        }
        sb.append("    ");
        // The strength is filled into the placeholder of text 177, followed by the name GameData
        // gives for the member's tier.
        sb.append(ScreenUtil.fillPlaceholder(TextTables.getText(177),
            obj.getStrength() + ""));
        sb.append(GameData.getBuildingCostName(obj.getTier()));
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  public final void resetMove() {
    // Clearing both counters stops any movement in update, which only steps while moveStep <
    // moveSteps.
    moveStep = (moveSteps = 0);
  }

  /**
   * Parses a new board. Any exception thrown while parsing makes it return null instead of
   * propagating.
   */
  public static Battle read(Packet pkt, Sprite mine) {
    try {
      byte rows = pkt.readByte();
      byte cols = pkt.readByte();
      int delay1 = pkt.readInt();
      int delay2 = pkt.readInt();
      int bits = pkt.readInt();
      // Bit number i * cols + j of bits flags cell (i, j). For example, with 2 rows, 3 cols and
      // bits 5 (binary 101), cells (0,0) and (0,2) are set.
      boolean[][] perimeter = new boolean[rows][cols];
      int bit = 0;
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < cols; j++) {
          int mask = 1 << bit;
          bit++;
          perimeter[i][j] = ((bits & mask) != 0);
        }
      }

      // Copies the flags into a fixed 4 by 4 grid. Cells outside the received rows and columns are
      // false, and received cells beyond 4 are dropped.
      boolean[][] reach = new boolean[4][4];
      for (int i = 0; i < reach.length; i++) {
        for (int j = 0; j < reach[i].length; j++) {
          boolean v = false;
          if ((i >= 0) && (i <= perimeter.length - 1)
              && (j >= 0) && (j <= perimeter[i].length - 1)) {
            v = perimeter[i][j];
          }
          reach[i][j] = v;
        }
      }

      // The fields below must be read in this order. direction becomes the marked row and side the
      // marked column, and setStats takes them as (side, direction).
      short mapId = pkt.readShort();

      byte direction = pkt.readByte();
      byte side = pkt.readByte();

      byte[][] codes = new byte[rows][cols];
      for (int i = 0; i < rows; i++)
        for (int j = 0; j < cols; j++) {
          codes[i][j] = pkt.readByte();
        }
      // The tiles are clipped to 4 by 4 the same way, with -1 in cells that were not received.
      byte[][] tiles = new byte[4][4];
      for (int i = 0; i < tiles.length; i++) {
        for (int j = 0; j < tiles[i].length; j++) {
          byte v = -1;
          if ((i >= 0) && (i <= codes.length - 1)
              && (j >= 0) && (j <= codes[i].length - 1)) {
            v = codes[i][j];
          }
          tiles[i][j] = v;
        }
      }
      byte turnState = 0;
      byte enemyDirection = 0;
      byte enemySide = 0;
      int opponentPlayerId = 0;
      int opponentStrength = 0;
      int opponentLevelId = 0;
      byte action = pkt.readByte();
      // Action 2 carries the opponent's id, strength, level, turn state and grid cell.
      if (action == 2) {
        opponentPlayerId = pkt.readInt();
        opponentStrength = pkt.readInt();
        opponentLevelId = pkt.readInt();
        turnState = pkt.readByte();
        enemyDirection = pkt.readByte();
        enemySide = pkt.readByte();
      } else {
        // Without action 2, the packet carries a list of tier and level pairs. These replace the
        // player's entries between clearEntries and finishEntries.
        ActionDispatcher2.player.clearEntries();
        byte count = pkt.readByte();
        for (int i = 0; i < count; i++) {
          short tier = pkt.readShort();
          short cardLevelId = pkt.readShort();
          ActionDispatcher2.player.addEntry(tier, cardLevelId);
        }
        ActionDispatcher2.player.finishEntries();
      }
      Battle battle = new Battle();
      // The action byte, not the local side byte, becomes the board's side field.
      battle.side = action;
      battle.mapId = mapId;
      byte markRow = direction;
      byte markCol = side;
      // With action 2 the sprite passed in goes to enemyUnit, and myUnit gets a new sprite built
      // from the opponent's id, strength and level. The reached cell is then taken from the
      // enemy's cell.
      if (action == 2) {
        battle.setTurn(turnState);
        battle.enemyUnit = new Player2();
        battle.enemyUnit.setAiMode((byte) 1);
        battle.enemyUnit.setSprite(Sprite.copy(mine, true));
        battle.enemyUnit.updateSpriteFlag(false);
        battle.enemyUnit.setStats(enemySide, enemyDirection);
        markRow = enemyDirection;
        markCol = enemySide;
        mine = Sprite.createUnit(opponentPlayerId, opponentStrength,
            opponentLevelId, false);
      }

      battle.myUnit = new Player2();
      battle.myUnit.setAiMode((byte) 0);
      battle.myUnit.setStats(side, direction);
      battle.myUnit.setSprite(Sprite.copy(mine, true));
      battle.myUnit.updateSpriteFlag(false);
      battle.reachable = reach;
      // markRow and markCol must lie in 0..3, and rows and cols in 1..4, or the writes below throw
      // and read returns null.
      battle.reachable[markRow][markCol] = true;
      battle.tileCodes = tiles;
      // Top-left gets code 7 and the last received cell code 8. getTileCode keeps code 8 visible
      // even on cells not yet reached.
      battle.tileCodes[0][0] = 7;
      battle.tileCodes[rows - 1][cols - 1] = 8;
      battle.tileSet = FrameSprite.load("/common/",
          (short) 5);
      // Both delays are added to the current time as milliseconds. The first request from update
      // falls due five seconds later.
      battle.waitEnd = System.currentTimeMillis() + delay1;
      battle.timeEnd = System.currentTimeMillis() + delay2;
      battle.refreshTime = (System.currentTimeMillis() + 5000L);
      return battle;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Anchors the unit at the horizontal centre of the cell's bottom edge. For example, a cell at
   * (10,20) of size 30 by 40 puts it at (25,60). A null unit is ignored.
   */
  public static void placeUnit(int cellX, int cellY, int cellW, int cellH,
      Player2 unit) {
    if (unit == null) {
      return;
    }
    int cx = cellX + cellW / 2;
    int cy = cellY + cellH;
    unit.setPixelPosition(cx, cy);
  }

  /**
   * True once waitEnd has been reached, meaning the wait has ended. update, draw and handleCommand
   * all read it this way.
   */
  public final boolean isWaiting() {
    if (ScreenUtil.remainingMillis(waitEnd) <= 0) {
      return true;
    }
    return false;
  }

  /**
   * True once timeEnd has been reached. After that draw shows the over-time text and handleCommand
   * refuses moves when there is no enemy.
   */
  public final boolean isTimeUp() {
    if (ScreenUtil.remainingMillis(timeEnd) <= 0) {
      return true;
    }
    return false;
  }

  /**
   * Adds both values to the current time as milliseconds.
   */
  public final void setDeadlines(int waitMs, int timeMs) {
    waitEnd = (System.currentTimeMillis() + waitMs);
    timeEnd = (System.currentTimeMillis() + timeMs);
  }

  public final byte[][] getTileCodes() {
    return tileCodes;
  }

  /**
   * The position must lie in 0..15, since tileCodes is indexed before any bounds check. A negative
   * code gives 9, and an unreached cell gives 0 unless its code is 8. For example, code 3 on an
   * unreached cell returns 0, while code 8 returns 8.
   */
  public final byte getTileCode(int position) {
    int row = rowOf(position);
    int col = colOf(position);
    if (tileCodes[row][col] < 0) {
      return 9;
    }
    byte code = tileCodes[row][col];
    boolean reachable = (row >= 0) && (row < this.reachable.length)
        && (col >= 0) && (col < this.reachable[row].length)
        && (this.reachable[row][col]);
    if (!reachable && (code != 8)) {
      code = 0;
    }
    return code;
  }

  /**
   * For position 6 on the 4 by 4 grid, rowOf gives 6 / 4 = 1 and colOf gives 6 % 4 = 2.
   */
  private int rowOf(int p) {
    return p / reachable.length;
  }

  private int colOf(int p) {
    return p % reachable[0].length;
  }

  /**
   * Treats getDefense as the row and getAttack as the column. A unit at row 1, column 2 gives 1 *
   * 4 + 2 = 6, the inverse of rowOf and colOf.
   */
  public final int indexOf(Player2 sprite) {
    if (sprite != null) {
      return sprite.getDefense() * reachable[0].length + sprite.getAttack();
    }
    return -1;
  }

  /**
   * The cell whose position the reports compare against: myUnit's on side 1, enemyUnit's on side
   * 2, and 0 when that unit is missing.
   */
  private int getCellY() {
    if ((side == 1) && (myUnit != null)) {
      return myUnit.getDefense();
    }
    if ((side == 2) && (enemyUnit != null)) {
      return enemyUnit.getDefense();
    }
    return 0;
  }

  private int getCellX() {
    if ((side == 1) && (myUnit != null)) {
      return myUnit.getAttack();
    }
    if ((side == 2) && (enemyUnit != null)) {
      return enemyUnit.getAttack();
    }
    return 0;
  }

  /**
   * Stores the new cell in the unit and then moves its pixel position to the matching widget. The
   * enemy unit is always placed at once. The player's unit is moved step by step if the target
   * lies in a straight line and less than cellW + cellH pixels away, and is placed at once
   * otherwise.
   */
  private void moveUnit(int y, int x, boolean isMine,
      GridList cellWidgets) {
    Player2 unit = null;
    if (isMine) {
      unit = myUnit;
    } else {
      unit = enemyUnit;
    }
    if (unit == null) {
      return;
    }
    byte prevAttack = unit.getAttack();
    byte prevDefense = unit.getDefense();

    // The new cell is stored before the widget lookup, so the unit's grid position changes even
    // when no widget exists at that index.
    unit.setStats(x, y);
    int idx = indexOf(unit);
    if ((idx < 0) || (idx >= cellWidgets.childCount())) {
      return;
    }
    Widget cell = cellWidgets.childAt(idx);
    int cellX = cell.x();
    int cellY = cell.y();
    int cellW = cell.getWidth();
    int cellH = cell.getHeight();
    if (isMine) {
      // Cell unchanged: nothing to move, and the pixel position stays as it is.
      if ((unit.getAttack() == prevAttack)
          && (unit.getDefense() == prevDefense)) {
        return;
      }
      int paintX = cellX + cellW / 2;
      int paintY = cellY + cellH;
      int distance = 0;
      int dx = 0;
      int dy = 0;
      // Only a target straight above, below, left or right of the current pixel point sets a
      // direction.
      if ((paintX == unit.getPixelX())
          && (paintY < unit.getPixelY())) {
        distance = Math.abs(unit.getPixelY() - paintY);
        dy = -1;
      } else if ((paintX == unit.getPixelX()) && (paintY > unit.getPixelY())) {
        distance = Math.abs(paintY - unit.getPixelY());
        dy = 1;
      } else if ((paintX < unit.getPixelX()) && (paintY == unit.getPixelY())) {
        distance = Math.abs(unit.getPixelX() - paintX);
        dx = -1;
      } else if ((paintX > unit.getPixelX()) && (paintY == unit.getPixelY())) {
        distance = Math.abs(paintX - unit.getPixelX());
        dx = 1;
      }
      // Diagonal targets, an unchanged point, and jumps of at least cellW + cellH pixels are
      // placed at once.
      if (((dx == 0) && (dy == 0))
          || (distance >= cellW + cellH)) {
        placeUnit(cellX, cellY, cellW, cellH, unit);
        return;
      }
      // animate one pixel per step until the wait deadline
      moveStep = 0;
      moveSteps = distance;
      // Spreads the steps over the time left until waitEnd. For example, 20 pixels with 2000 ms
      // left gives a step every 100 ms. If waitEnd has already passed, the delay is zero or
      // negative and update steps on nearly every call.
      stepDelay = ((int) ((waitEnd - System.currentTimeMillis()) / distance));
      moveStartTime = System.currentTimeMillis();
      stepDx = dx;
      stepDy = dy;
    } else {
      placeUnit(cellX, cellY, cellW, cellH, unit);
    }
  }

  /**
   * Cancels any movement in progress and places myUnit on the widget for its current cell, if that
   * index has a widget.
   */
  private void moveToTarget() {
    Player2 unit;
    if ((unit = myUnit) == null) {
      return;
    }
    unit.updateSpriteFlag(false);
    resetMove();
    int idx = indexOf(unit);
    // Cell widgets come from input cell 9001 of the current dialog's scene, one per grid index.
    GridList cells = ActionDispatcher2.currentDialog.getScene()
        .getInputCell(9001);
    if ((idx >= 0) && (idx < cells.childCount())) {
      Widget cell = cells.childAt(idx);
      placeUnit(cell.x(), cell.y(), cell.getWidth(), cell.getHeight(),
          unit);
    }
  }

  public final FrameSprite getTileSet() {
    return tileSet;
  }

  /**
   * Empty text for any status outside 0..2.
   */
  public final String getOpponentStatusText() {
    switch (opponentStatus) {
      case 0:
        return "Đối phương đang hành động, hãy đợi...";
      case 1:
        return "Đối phương đang chiến đấu, hãy đợi...";
      case 2:
        return "Đối phương offline, hãy đợi...";
      default:
        return "";
    }
  }

  /**
   * Draws both units at their pixel positions, then one status line that depends on side and the
   * deadlines.
   */
  public void draw(Graphics g) {
    if ((myUnit != null) && (myUnit.getSprite() != null)) {
      myUnit.getSprite().draw(g, myUnit.getPixelX(),
          myUnit.getPixelY());
    }
    if ((enemyUnit != null) && (enemyUnit.getSprite() != null)) {
      enemyUnit.getSprite().draw(g, enemyUnit.getPixelX(),
          enemyUnit.getPixelY());
    }
    int x = posX;
    int y = posY;
    g.setColor(0);
    // On side 2 the opponent status is centred on screen while it is not this player's turn.
    // During the player's turn nothing more is drawn.
    if (side == 2) {
      if (!hasStatusFlag(2)) {
        Painter.drawText(g, 0, 16777215, getOpponentStatusText(),
            GameCanvas.halfWidth,
            GameCanvas.halfHeight, 17);
        return;
      }
    } else {
      // Otherwise, 5 pixels in from posX, posY: the wait countdown until waitEnd, then the time
      // countdown until timeEnd, then a fixed over-time text.
      x += 5;
      y += 5;
      if (!isWaiting()) {
        g.drawString("Chờ đợi:", x, y, 20);
        ScreenUtil.drawCountdown(g, waitEnd, x
            + ScreenUtil.smallFont.stringWidth("Chờ đợi:") + 5, y, 20);
      } else {
        if (!isTimeUp()) {
          g.drawString("Tính giờ:", x, y, 20);
          ScreenUtil.drawCountdown(g, timeEnd, x
              + ScreenUtil.smallFont.stringWidth("Tính giờ:") + 5, y, 20);
        } else {
          g.drawString("Quá giờ", x, y, 20);
        }
      }
    }
  }

  /**
   * Per-frame step. It shows any pending message, advances the unit's movement, snaps the unit
   * when the move window opens, and asks the server for news.
   */
  public void update() {
    if (!MathUtil.isEmpty(message)) {
      Screen.createConfirmWindow(TextTables.getText(32),
          message);
      // Clearing message makes the confirm window appear only once.
      message = null;
    }
    if (myUnit != null) {
      myUnit.updateSprite();
      // At most one pixel step per call, taken once moveStep * stepDelay ms have passed since
      // moveStartTime.
      if ((moveStep < moveSteps)
          && (moveStartTime + moveStep * stepDelay < System
          .currentTimeMillis())) {
        moveStep += 1;
        byte mode = PathController.getDirection(stepDx, stepDy,
            false);
        // The unit's mode follows the step direction and is set only when it changes.
        if (myUnit.getAiMode() != mode) {
          myUnit.setAiMode(mode);
        }
        myUnit.updateSpriteFlag(true);

        myUnit.moveBy(stepDx, stepDy);

        // After the last pixel the unit is snapped to its cell widget, so any rounding in the path
        // is corrected.
        if (moveStep == moveSteps) {
          myUnit.updateSpriteFlag(false);
          moveToTarget();
        }
      }
      // Bit 8 marks the window between waitEnd and timeEnd. The unit is snapped once when the
      // window opens, not on every frame, and the bit is cleared outside the window so the next
      // window snaps again.
      if ((isWaiting()) && (!isTimeUp())) {
        if (!hasStatusFlag(8)) {
          setStatusFlag(true, 8);
          moveToTarget();
        }
      } else {
        setStatusFlag(false, 8);
      }
    }
    if (enemyUnit != null) {
      enemyUnit.updateSprite();
    }
    // No request is sent while the connection is busy or before refreshTime. After a request, the
    // next is due 5000 ms later.
    if ((PacketFactory.connection != null)
        && (PacketFactory.connection.isBusy())) {
      return;
    }
    if (System.currentTimeMillis() < refreshTime) {
      return;
    }
    PacketFactory.sendRequest(PacketFactory.newIndexRequest(mapId));
    refreshTime = (System.currentTimeMillis() + 5000L);
  }

  /**
   * Copies the whole board into another one; Guild.read builds its full-scene board from the
   * board that read parses.
   */
  protected final void copyTo(Battle target) {
    // Each field is assigned by reference, so the arrays, the tile set and both units stay shared
    // between source and target.
    target.posX = posX;
    target.posY = posY;
    target.opponentStatus = opponentStatus;
    target.playerId = playerId;
    target.title = title;
    target.memberList = memberList;
    target.knbReward = knbReward;
    target.leafReward = leafReward;
    target.silverReward = silverReward;
    target.message = message;
    target.side = side;
    target.statusFlags = statusFlags;
    target.tileSet = tileSet;
    target.tileCodes = tileCodes;
    target.reachable = reachable;
    target.waitEnd = waitEnd;
    target.timeEnd = timeEnd;
    target.refreshTime = refreshTime;
    target.mapId = mapId;
    target.taskName = taskName;
    target.itemIds = itemIds;
    target.itemNames = itemNames;
    target.myUnit = myUnit;
    target.enemyUnit = enemyUnit;
    target.moveStep = moveStep;
    target.moveSteps = moveSteps;
    target.stepDelay = stepDelay;
    target.moveStartTime = moveStartTime;
    target.stepDx = stepDx;
    target.stepDy = stepDy;
  }

  public final void setPlayerId(int playerId) {
    this.playerId = playerId;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getTitle() {
    return title;
  }

  public final String getMemberList() {
    return memberList;
  }

  public final void setMemberList(String memberList) {
    this.memberList = memberList;
  }

  public final void setKnbReward(int knbReward) {
    this.knbReward = knbReward;
  }

  public final void setLeafReward(int leafReward) {
    this.leafReward = leafReward;
  }

  public final void setSilverReward(int silverReward) {
    this.silverReward = silverReward;
  }

  public final void setMessage(String message) {
    this.message = message;
  }

  public final Player2 getMyUnit() {
    return myUnit;
  }

  public final Player2 getEnemyUnit() {
    return enemyUnit;
  }

  /**
   * Sends a slot request for index. It returns false only when the send fails or no response
   * arrives.
   */
  public static boolean select(Battle battle,
      int index) {
    Packet req;
    if (!PacketFactory.sendSimple(req = PacketFactory.newSlotRequest(index))) {
      return false;
    }
    Packet resp;
    if ((resp = PacketFactory.getCurrentRequest()) == null) {
      return false;
    }
    short mapId;
    // A positive map id in the response enters that map. Otherwise the refresh time is cleared so
    // update asks for the board again on its next call.
    if ((mapId = resp.readShort()) > 0) {
      ActionDispatcher2.enterMap(mapId);
      return true;
    }
    resetRefreshTime(battle);
    return true;
  }

  /**
   * Zero makes refreshTime already due, so the next idle update sends an index request.
   */
  public static void resetRefreshTime(Battle battle) {
    if (battle == null) {
      return;
    }
    battle.refreshTime = 0L;
  }

  /**
   * Dispatches a result packet on its first byte: -1 is an info message, 2 enters a map, 1 ends
   * the task, and 0 carries a kind byte. For types 0 and 1, player statuses are read first.
   */
  public static void handleBattleResult(Packet pkt, Battle battle) {
    byte type;
    // Shows the server's text, clears the screen and copies PacketFactory.flagC into bonusLevel.
    if ((type = pkt.readByte()) == -1) {
      Screen.createInfoWindow(pkt.readString());
      GameCanvas.clearScreen();
      PacketFactory.bonusLevel = PacketFactory.flagC;
      return;
    }
    if (type == 2) {
      short mapId;
      ActionDispatcher2.enterMap(mapId = pkt.readShort());
      return;
    }
    byte count;
    // Reads count player status blocks, closing all windows first when there are any.
    if ((count = pkt.readByte()) > 0) {
      Screen.closeAll();
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++) {
      PacketFactory.readPlayerStatus(pkt);
    }
    if (!MathUtil.isEmpty(buf.toString())) {
      Screen
          .createConfirmWindow(TextTables.getText(32), buf.toString());
    }
    Screen.showNotice();
    // Task end. The fields must be read in packet order: the success flag, then either status text
    // or a reason byte (plus reason text only on side 1), then the remaining count.
    if (type == 1) {
      Screen.closeAll();
      if (pkt != null) {
        boolean isSuccess = false;
        byte reason = 0;
        String reasonText = "";
        if ((isSuccess = pkt.readBoolean())) {
          PacketFactory.parseStatusText(
              ActionDispatcher2.player, -1, pkt);
        } else {
          reason = pkt.readByte();
          if (battle.side == 1) {
            reasonText = pkt.readString();
          }
        }
        byte leftedTimes = pkt.readByte();
        GameCanvas.clearScreen();
        PacketFactory.processPacket(pkt);
        Screen.showDialog();
        // The success text differs by side 2 versus other sides, and only side 1 adds the
        // remaining count through the %U placeholder.
        String content = (battle.side == 2 ? "Cướp thành công"
            : "Nhiệm vụ thành công")
            + ", hãy lưu ý thư phần thưởng!\n";
        if (battle.side == 1) {
          content += ScreenUtil.fillPlaceholder("Lưu ý loại vẫn còn %U lần!",
              leftedTimes + "");
        }
        String failReason = "Nhiệm vụ thất bại!";
        // On side 2, reasons 4 and 7 add fixed texts to the failure message. On other sides a
        // non-empty server reason replaces it.
        if (battle.side == 2) {
          if (reason == 4) {
            failReason += "Người thực hiện đã chết trong nhiệm vụ!";
          } else {
            if (reason == 7) {
              failReason += "Người thực hiện hủy nhiệm vụ!";
            }
          }
        } else if (!MathUtil.isEmpty(reasonText)) {
          failReason = reasonText;
        }
        GameCanvas.setPendingMessage("Nhiệm vụ kết thúc",
            isSuccess ? content : failReason);
      }
      return;
    }
    if (type == 0) {
      // Kind 1 casts battle to Guild, so the board passed in must be a Guild then. Kind 0 is a
      // move report, and other kinds are ignored.
      if ((lastKind = pkt.readByte()) == 1) {
        Guild.applyGuildInfo(pkt, (Guild) battle);
        return;
      }
      if (lastKind == 0) {
        applyMoveReport(pkt, battle);
      }
    }
  }

  /**
   * Reads the player's target cell, two deadlines, a map id and an optional from block with turn
   * state, opponent cell and status. It then moves both units and resets the deadlines. All fields
   * are read before the null check, so the packet is always fully consumed.
   */
  public static void applyMoveReport(Packet pkt, Battle battle) {
    byte targetY = pkt.readByte();
    byte targetX = pkt.readByte();
    int waitSeconds = pkt.readInt();
    int timeSeconds = pkt.readInt();
    short mapId = pkt.readShort();
    boolean hasFrom = pkt.readBoolean();
    byte opponentX = targetX;
    byte opponentY = targetY;
    byte turnState = 0;
    byte fromY = 0;
    byte fromX = 0;
    // Without the from block the opponent cell defaults to the target cell, and the enemy, if any,
    // is moved to cell (0,0) with turn state 0, which clears the own-turn bit.
    if (hasFrom) {
      turnState = pkt.readByte();
      fromY = pkt.readByte();
      fromX = pkt.readByte();
      byte status = pkt.readByte();
      if (battle != null) {
        battle.opponentStatus = status;
      }
      opponentX = fromX;
      opponentY = fromY;
    }
    if (battle == null) {
      return;
    }
    // A reported cell different from the tracked one means the server has applied a move, so
    // windows are closed and bit 1 is cleared to allow the next command.
    if ((opponentY != battle.getCellY()) || (opponentX != battle.getCellX())) {
      Screen.closeAll();
      battle.setStatusFlag(false, 1);
    }
    // The target cell is marked reached only if it lies inside the grid.
    if ((targetY >= 0) && (targetY < battle.reachable.length)
        && (targetX >= 0) && (targetX < battle.reachable[targetY].length)) {
      battle.reachable[targetY][targetX] = true;
    }
    battle.mapId = mapId;
    // The two ints are added as milliseconds.
    battle.setDeadlines(waitSeconds, timeSeconds);
    GridList cells = ActionDispatcher2.currentDialog.getScene()
        .getInputCell(9001);
    // The player's unit is moved step by step when possible. The enemy is placed at once and then
    // the turn state is applied.
    battle.moveUnit(targetY, targetX, true, cells);
    if (battle.enemyUnit != null) {
      battle.moveUnit(fromY, fromX, false, cells);
      battle.setTurn(turnState);
    }
    Screen.arrangeSlots(false);
  }

  /**
   * Asks for confirmation, then sends a status request and processes its response. It returns
   * false if the dialog returns 20, the send fails or no response arrives.
   */
  public static boolean escapeTask() {
    byte result;
    if ((result = Screen.runDialogWithIcon(
        "Thoát nhiệm vụ",
        "Mi đồng ý thoát nhiệm vụ, tiền cọc không trả lại ", 3)) == 20) {
      return false;
    }
    Packet req;
    if (!PacketFactory.sendSimple(req = PacketFactory.newStatusRequest())) {
      return false;
    }
    Packet resp;
    if ((resp = PacketFactory.getCurrentRequest()) == null) {
      return false;
    }
    GameCanvas.clearScreen();
    PacketFactory.processPacket(resp);
    Screen.showDialog();
    GameCanvas.setPendingMessage("Thoát nhiệm vụ",
        "Thoát nhiệm thành công, tiền cọc không trả lại.");
    return true;
  }

  /**
   * Fetches one page of entries. It returns an array of the Vector of Battle entries and the total
   * count as an Integer, or null if the send fails or no response arrives.
   */
  public static Object[] loadTeamList(int page, int capacity) {
    Packet req;
    if (!PacketFactory.sendSimple(req = PacketFactory
        .newSlotShortRequest(page, capacity))) {
      return null;
    }
    Packet resp;
    if ((resp = PacketFactory.getCurrentRequest()) == null) {
      return null;
    }
    short total = resp.readShort();
    byte count = resp.readByte();
    Vector battles = new Vector();
    for (int i = 0; i < count; i++) {
      Battle battle = new Battle();
      battle.setPlayerId(resp.readInt());
      battle.setKnbReward(resp.readInt());
      battle.setLeafReward(resp.readInt());
      battle.setSilverReward(resp.readInt());
      byte memberCount = resp.readByte();
      Vector members = new Vector();
      for (int j = 0; j < memberCount; j++) {
        MapObject mapObject = new MapObject((byte) 3);
        mapObject.setName(resp.readString());
        mapObject.setStrength(resp.readByte());
        mapObject.setTier(resp.readByte());
        mapObject.setType(resp.readByte());
        members.addElement(mapObject);
        // The title is formatted from the member count and the first member's name. With zero
        // members it stays null.
        if (j == 0) {
          battle.setTitle(ScreenUtil.formatArgs(
              "[%U người]%U",
              new String[] { memberCount + "",
                  mapObject.getName() }));
        }
      }
      battle
          .setMemberList(buildMemberList(members));
      battles.addElement(battle);
    }
    return new Object[] { battles, new Integer(total) };
  }

  /**
   * Lists only the positive rewards, each coloured, in the confirm text. It returns true once the
   * request with the entry's player id is sent, without reading a response.
   */
  public static boolean confirmAttack(Battle battle) {
    if (battle == null) {
      return false;
    }
    StringBuffer buf = new StringBuffer();
    if (battle.knbReward > 0) {
      buf.append(ColorText
          .colorize("KNB" + battle.knbReward, 16776960) + " ");
    }
    if (battle.leafReward > 0) {
      buf
          .append(ColorText.colorize("Lá" + battle.leafReward,
              10144511) + " ");
    }
    if (battle.silverReward > 0) {
      buf.append(ColorText.colorize("Bạc" + battle.silverReward,
          12867346) + " ");
    }
    buf.append("\n");
    byte result;
    if ((result = Screen
        .runDialogWithIcon(
            "Nhiệm vụ tấn công",
            ScreenUtil
                .fillPlaceholder(
                    "Mi đồng ý muốn tấn công người chơi này sao? Y đang thực hiện nhiệm vụ phó bản.Nếu thành công đánh bại họ, mi sẽ nhận được một phần trong số thưởng nhiệm vụ của họ.\nNếu đồng ý cần giao tiền cọc: %UNếu thất bại sẽ trừ mọi tiền cọc. Nếu tấn công thành công tiền cọc sẽ gửi trả về thư của mi.",
                    buf.toString()), 6)) == 20) {
      return false;
    }
    // A dialog result of 20 cancels before anything is sent.
    Packet req;
    if (!PacketFactory.sendSimple(req = PacketFactory
        .newCountRequest(battle.playerId))) {
      return false;
    }
    return true;
  }

  /**
   * On side 1 it only shows an error and returns true. Otherwise it fetches the team members and
   * opens the team window.
   */
  public static boolean openObservation(Battle battle) {
    if (battle == null) {
      return false;
    }
    if (battle.side == 1) {
      Screen
          .createErrorWindow("Tính năng quan sát áp tiêu tạm không mở!");
      return true;
    }
    Packet req;
    if (!PacketFactory.sendSimple(req = PacketFactory.newLogoutRequest())) {
      return false;
    }
    Packet resp;
    if ((resp = PacketFactory.getCurrentRequest()) == null) {
      return false;
    }
    byte count = resp.readByte();
    Player4[] members = new Player4[count];
    int firstOnlineIndex = 0;
    int onlineCount = 0;
    for (int i = 0; i < members.length; i++) {
      members[i] = Player2.parseMember(resp);
      if (members[i].getType() == 3) {
        onlineCount++;
      }
    }

    // When more than one member has type 3, every member gets the first member's group id.
    if (onlineCount > 1) {
      int playerId = members[0].getGroupId();
      for (int i = 0; i < members.length; i++) {
        members[i].setGroupId(playerId);
      }
    }

    // An empty member list shows an error and returns false.
    if (members.length <= 0) {
      Screen
          .createErrorWindow("Đội ngũ nhiệm vụ không có dữ liệu!");
      return false;
    }
    Screen.showTeamWindow(members, (byte) 0);
    return true;
  }

  /**
   * Dispatches a board command. 9002 sends a move to the grid position cell. 9003 leaves the task,
   * 9005 opens the team view, and the 112xx codes go to ActionDispatcher.
   */
  public static void handleCommand(int command, Battle battle,
      int cell) {
    switch (command) {
      case 9002: {
        if (battle == null) {
          break;
        }
        if (ActionDispatcher2.player.isNested()) {
          Screen
              .createErrorWindow("Đội viên không thể thao tác chuyển chỉ lệnh!");
          break;
        }
        // The checks run in order and the first failure shows its error. The player must not be
        // nested, it must be the player's turn when there is an enemy, the move window must be
        // open when there is none, and no move may already be pending.
        if ((battle.enemyUnit != null) && (!battle.hasStatusFlag(2))) {
          Screen
              .createErrorWindow("Chưa tới hiệp của mi, cần đợi đối phương dịch chuyển mới có thể hành động!");
          break;
        }
        if ((battle.enemyUnit == null)
            && (!battle.isWaiting())) {
          Screen.createErrorWindow("CD di dộng đang chờ, hãy đợi!");
          break;
        }
        if ((battle.enemyUnit == null) && (battle.isTimeUp())) {
          Screen
              .createErrorWindow("Thời gian di động đã hết, game sẽ tự động giúp mi di chuyển!");
          break;
        }
        if (battle.hasStatusFlag(1)) {
          Screen
              .createErrorWindow("Mi đã truyền chỉ lệnh, hãy đợi server cập nhật!");
          break;
        }
        // The target cell comes from the same row and column split as getTileCode. For example,
        // cell 6 is row 1, column 2.
        int row = battle.rowOf(cell);
        int col = battle.colOf(cell);
        if ((battle.getCellY() == row)
            && (battle.getCellX() == col)) {
          Screen
              .createErrorWindow("Hiện các ô không cần thao tác!");
          break;
        }
        // Only cells at grid distance 1 are accepted. From (1,1), cell 6 at (1,2) passes, while
        // cell 11 at (2,3) is rejected.
        if (Math.abs(battle.getCellY() - row)
            + Math.abs(battle.getCellX() - col) != 1) {
          Screen
              .createErrorWindow("Không thể di chuyển vị trí vượt ô, hãy chọn ô bên cạnh!");
          break;
        }
        // Bit 1 is set before sending and stays set even if the send fails. It is cleared only by
        // setTurn(2) or by a move report showing a changed opponent cell.
        battle.setStatusFlag(true, 1);
        Packet req;
        if (!PacketFactory.sendSimple(req = PacketFactory
            .newByteRequest(row, col))) {
          break;
        }
        Packet resp;
        if ((resp = PacketFactory.getCurrentRequest()) == null) {
          break;
        }
        byte itemCount = resp.readByte();
        // An empty choice list just forces a new board request. Otherwise the task name, choices
        // and new deadlines are read in that order.
        if (itemCount <= 0) {
          resetRefreshTime(battle);
          break;
        }
        battle.taskName = resp.readString();
        battle.itemIds = new int[itemCount];
        battle.itemNames = new String[itemCount];
        for (int k = 0; k < itemCount; k++) {
          battle.itemIds[k] = resp.readShort();
          battle.itemNames[k] = resp.readString();
        }
        battle.setDeadlines(resp.readInt(),
            resp.readInt());
        Vector actions = new Vector();
        for (int k = 0; k < battle.itemIds.length; k++) {
          actions.addElement(new Integer(battle.itemIds[k]));
        }
        Screen screen;
        // Each choice id is passed as the window action for the label at the same index.
        if ((screen = Screen.createTextWindow(
            battle.taskName, battle.itemNames,
            actions, ActionDispatcher.getInstance(), (byte) 10, null)) != null) {
          screen.setFlag(false, 16);
        }
        break;
      }
      case 11208:
      case 11209:
        // These commands are handed to ActionDispatcher with no screen and no map object.
        ActionDispatcher.handleCommand(
            (Screen) null, command, (MapObject) null);
        break;
      case 11203:
      case 11204:
      case 11205:
      case 11206: {
        ActionDispatcher.handleCommand(
            (Screen) null, command, (MapObject) null);
        break;
      }
      case 9003:
        escapeTask();
        break;
      case 9005: {
        openObservation(battle);
        break;
      }
    }
  }

  /**
   * 8902 shows the entry's member text in a window. 8904 asks to attack and closes all windows
   * once the request is sent.
   */
  public static void handleAction(int command, Battle battle) {
    switch (command) {
      case 8902: {
        if (battle != null) {
          Screen.createWindowWithType("Đội ngũ nhiệm vụ",
              battle.memberList, 6, true);
        }
        break;
      }
      case 8904: {
        if (confirmAttack(battle)) {
          Screen.closeAll();
          return;
        }
        break;
      }
    }
  }

  /**
   * Gives lastKind -1, meaning no result kind has been read yet.
   */
  public static void cinitclone() {
    lastKind = -1;
  }

  /**
   * Sets lastKind to 0, the move-report kind.
   */
  public static void clears() {
    lastKind = 0;
  }

}
