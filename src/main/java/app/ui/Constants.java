/*
 * Turns player input into movement on a grid of 24-pixel cells. moveByKey is the entry point. A
 * pointer tap either hits a widget in session's group or picks a destination cell, or a tapped
 * entity's cell; it then asks the current map for a path and stores it through computePathSteps as
 * queued pixel steps in pathSteps. A direction key instead discards that queue and moves one step,
 * sliding along walls or around corners with the slide and clearance helpers. Each call sends at
 * most one step to the player as an effect, unless pickTarget turns a bump into an entity
 * interaction. cinitclone sets up the shared static fields and clears drops them.
 */
package app.ui;

import java.util.Vector;

public final class Constants {
    /**
     * Queue of packed (dx, dy) pixel steps. moveByKey removes the head once per call when no
     * direction key is pressed, and any direction key empties it.
     */
    public static Vector pathSteps;
    /**
     * Screen whose group is checked first for a widget under a tap; while it is null, taps always
     * go to movement.
     */
    public static MenuScreen session;
    /**
     * Id of the entity chosen by the last tap on the map, or -1 when the tap picked none;
     * pickTarget compares bumped entities against it.
     */
    private static short targetId;
    /**
     * Cell offsets tried in order when the tapped cell is not walkable: the cell itself, its four
     * side neighbours, its four diagonal neighbours, then the 16 cells two steps away.
     */
    private static byte[][] directionOffsets;

    /**
     * Empties the path queue; a null queue, as left by clears, is ignored.
     */
    public static void clearPath() {
        if (pathSteps == null) {
            return;
        }
        pathSteps.removeAllElements();
    }

    /**
     * Shows a two-text prompt and calls onAdded on the player only when the prompt returns 10; any
     * other result leaves the player's active event running.
     */
    private static void promptCancel() {
        if ((byte) MenuScreen
                .showPrompt("H\u1ee7y t\u00ecm \u0111\u01b0\u1eddng",
                        "C\u00f3 h\u1ee7y t\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng? ",
                17) == 10) {
            AccountManager.player.onAdded();
        }
    }

    /**
     * Runs once per input: it handles a pending pointer release, then moves the player one step,
     * either by key or by the next queued path step.
     */
    public static void moveByKey(int key) {
        // During an active event, any positive key only offers to cancel it, and no move happens
        // in that call.
        if (key > 0 && AccountManager.player != null && AccountManager.player.hasActiveEvent()) {
            promptCancel();
            return;
        }
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        // Used below as the pixel length of one step, both for key moves and for splitting path
        // cells into steps.
        byte buffLevel = AccountManager.getBuffLevel((MapItem) player);
        if (!MenuScreen.hasScreen()) {
            int px = MainCanvas.pointerX(MainCanvas.pointerUpPos);
            int py = MainCanvas.pointerY(MainCanvas.pointerUpPos);
            byte lvl = buffLevel;
            int py2 = py;
            int px2 = px;
            Player2 player2 = player;
            // A value of -1 for either coordinate means there is no pending release to handle.
            if (px2 != -1 && py2 != -1) {
                // When a screen is set, the tap goes to the current window instead of the widget
                // and path logic.
                if (MainCanvas.isScreenSet()) {
                    AccountManager.currentWindow.onTap(px2, py2);
                } else {
                    int y3 = py2;
                    int x3 = px2;
                    int handled;
                    // handled is 1 only when session's group has a widget under the tap; that
                    // widget is then selected and the cell is marked with 1.
                    if (Constants.session == null) {
                        handled = 0;
                    } else {
                        Group group;
                        if ((group = Constants.session.getGroup()) == null) {
                            handled = 0;
                        } else {
                            Widget widget;
                            if ((widget = group.findClickTarget(x3, y3)) == null) {
                                handled = 0;
                            } else {
                                Painter.markCell(x3, y3, 1);
                                Constants.session.selectWidget(widget);
                                Constants.session.setCursor(0);
                                handled = 1;
                            }
                        }
                    }
                    int handled2 = handled;
                    // A widget tap cancels any walk in progress; otherwise the cell is marked with
                    // 0 and treated as a walk destination.
                    if (handled == 1) {
                        Constants.pathSteps.removeAllElements();
                    } else {
                        Painter.markCell(px2, py2, 0);
                        if (player2.canMove()) {
                            if (AccountManager.player.hasActiveEvent()) {
                                promptCancel();
                            } else {
                                byte lvl2 = lvl;
                                int py4 = py2;
                                int px4 = px2;
                                Player2 player3 = player2;
                                if (AccountManager.currentWindow != null) {
                                    // Tap position relative to the map origin; dividing by 24
                                    // gives the cell, so an offset of (60, 30) is column 2, row 1.
                                    // Only the upper end is clamped to the map size.
                                    int dxTile = px4 - TileMap.originX;
                                    int dyTile = py4 - TileMap.originY;
                                    int colTile = dxTile / 24;
                                    int rowTile = dyTile / 24;
                                    if (colTile >= AccountManager.currentWindow.cols) {
                                        colTile = AccountManager.currentWindow.cols - 1;
                                    }
                                    if (rowTile >= AccountManager.currentWindow.rows) {
                                        rowTile = AccountManager.currentWindow.rows - 1;
                                    }
                                    boolean found;
                                    MapItem target;
                                    // In this mode pickTarget looks up an entity at the pixel
                                    // offset and records its id in targetId; when that id resolves
                                    // to an entity, the walk aims at the entity's cell instead.
                                    if ((found = pickTarget(player3, dxTile, dyTile, true))
                                            && (target = AccountManager.findEntity(targetId)) != null) {
                                        colTile = target.getCol();
                                        rowTile = target.getRow();
                                    }
                                    int cellCol = colTile;
                                    int cellRow = rowTile;
                                    int k = 0;
                                    // search the nearest walkable cell around the tapped one
                                    while (true) {
                                        // Tries directionOffsets in order and keeps the first
                                        // walkable cell. For k == 0 with a found entity, the
                                        // entity's own cell is accepted even if it is not
                                        // walkable. If all 25 cells fail, the loop breaks without
                                        // touching pathSteps.
                                        if (k < directionOffsets.length) {
                                            cellCol = colTile + directionOffsets[k][0];
                                            cellRow = rowTile + directionOffsets[k][1];
                                            if (!AccountManager.currentWindow
                                                    .isWalkable(
                                                            cellCol,
                                                            cellRow)
                                                    && (k != 0 || !found)) {
                                                if (k != directionOffsets.length - 1) {
                                                    k++;
                                                    continue;
                                                }
                                                break;
                                            }
                                        }
                                        int tc = cellCol;
                                        int tr = cellRow;
                                        int col = player3.getCol();
                                        int row = player3.getRow();
                                        // findPath returns direction codes from the player's cell
                                        // to the chosen cell; computePathSteps turns them into
                                        // pixel steps of lvl2 pixels, and the result replaces the
                                        // queue.
                                        Constants.pathSteps = computePathSteps(
                                                player3,
                                                lvl2,
                                                AccountManager.currentWindow
                                                        .findPath(
                                                                col,
                                                                row,
                                                                tc,
                                                                tr,
                                                                24));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // While the player still has effects queued, nothing new is sent, and the path queue keeps
        // its steps for a later call.
        if (!player.hasNoEffects()) {
            return;
        }
        int moveCode = 0;
        int keyCopy = key;
        int dir;
        // Key codes 50, 52, 54 and 56 map to direction codes 3, 1, 0 and 2, which dirDeltaX and
        // dirDeltaY read as minus y, minus x, plus x and plus y. Any other key gives 8, meaning no
        // direction.
        switch (key) {
            case 50:
                dir = 3;
                break;
            case 52:
                dir = 1;
                break;
            case 54:
                dir = 0;
                break;
            case 56:
                dir = 2;
                break;
            default:
                dir = 8;
                break;
        }
        int dirCopy = dir;
        // Without a direction key the next queued path step is taken; a direction key discards the
        // queued path so manual control wins.
        if (dir == 8) {
            if (Constants.pathSteps.size() > 0) {
                moveCode = (Integer) Constants.pathSteps
                        .elementAt(0);
                Constants.pathSteps.removeElementAt(0);
            }
        } else {
            Constants.pathSteps.removeAllElements();
        }
        // No direction key and an empty queue leave nothing to do.
        if (dirCopy == 8 && moveCode == 0) {
            return;
        }
        if (!player.canMove()) {
            return;
        }
        // An open screen cancels the walk as well as this step.
        if (MenuScreen.hasScreen()) {
            Constants.pathSteps.removeAllElements();
            return;
        }
        // moveCode is still 0 only for a direction key, so the step is built here from buffLevel
        // in that direction.
        if (moveCode == 0) {
            int dxV = dirDeltaX(
                    (byte) dirCopy, buffLevel);
            int dyV = dirDeltaY(
                    (byte) dirCopy, buffLevel);
            int posX = player.getPosX();
            int posY = player.getPosY();
            byte lvl = buffLevel;
            int dyCopy = dyV;
            int dxCopy = dxV;
            int posYCopy = posY;
            int posXCopy = posX;
            int slideXv = 0;
            int slideYv = 0;
            // slideX and slideY return how far the player can go along each axis, up to the full
            // step, so a partly blocked step still moves up to the wall.
            if (dxCopy != 0) {
                slideXv = slideX(
                        posXCopy,
                        posYCopy, dxCopy);
            }
            if (dyCopy != 0) {
                slideYv = slideY(
                        posXCopy,
                        posYCopy, dyCopy);
            }
            int result;
            // Corner slide for a step in plus x: the column one cell ahead is searched up and down
            // for a walkable cell. A distance is kept only when slideY shows the player can really
            // cover it, and the shorter kept one becomes a vertical step capped at the step
            // length.
            if (slideXv == 0 && slideYv == 0) {
                // blocked: try to slide around the corner of the obstacle
                byte lvl2 = lvl;
                int dyCopy2 = dyCopy;
                int dxCopy2 = dxCopy;
                int posYCopy2 = posYCopy;
                int posXCopy2 = posXCopy;
                TileMap map;
                if ((map = AccountManager.currentWindow) == null) {
                    result = 0;
                } else {
                    int cx = posXCopy2;
                    int cy = posYCopy2;
                    // The larger delta decides the axis; since dirDeltaX and dirDeltaY give only
                    // one nonzero delta, this picks the axis of the key's direction.
                    if (Math.abs(
                            dxCopy2) > Math
                            .abs(dyCopy2)) {
                        if (dxCopy2 == 0) {
                            result = 0;
                        } else {
                            int probeX;
                            int slotA;
                            int clearA;
                            // slotA is the upward shift needed in the column ahead. It is rejected
                            // (set to -1) when the player cannot move up at least that far. A
                            // shift of 0 is always rejected, because slideY with distance 0
                            // returns 0.
                            if ((slotA = columnClearance(
                                    probeX = cx
                                            + (dxCopy2 < 0 ? -24
                                                    : 24),
                                    cy,
                                    (byte) 3)) != -1
                                    && ((clearA = -slideY(
                                            cx,
                                            cy,
                                            -slotA)) == 0 || clearA < slotA)) {
                                slotA = -1;
                            }
                            // slotB does the same for a downward shift, with slideY checked in the
                            // plus y direction.
                            int slotB;
                            int clearB;
                            if ((slotB = columnClearance(
                                    probeX, cy,
                                    (byte) 2)) != -1
                                    && ((clearB = slideY(
                                            cx,
                                            cy, slotB)) == 0 || clearB < slotB)) {
                                slotB = -1;
                            }
                            // If neither side clears, there is no move. Otherwise the upward shift
                            // wins when it is shorter or the only one: slotA 10 and slotB 20 with
                            // step 8 gives (0, -8). Ties go to the downward shift.
                            result = slotA == -1
                                    && slotB == -1 ? 0
                                    : slotA != -1
                                            && slotA < slotB
                                            || slotB == -1 ? Util.pack(
                                            0,
                                            -Math.min(
                                                    lvl2,
                                                    slotA))
                                            : Util.pack(
                                                    0,
                                                    Math.min(
                                                            lvl2,
                                                            slotB));
                        }
                    } else if (dyCopy2 == 0) {
                        result = 0;
                    } else {
                        // Vertical step: the row one cell ahead is searched left (slotA) and right
                        // (slotB) for a walkable cell, with the same checks and choice as the
                        // horizontal case, giving a horizontal step.
                        int probeY = cy
                                + (dyCopy2 < 0 ? -24
                                        : 24);
                        int slotA;
                        int clearA;
                        if ((slotA = rowClearance(
                                cx,
                                probeY,
                                (byte) 1)) != -1
                                && ((clearA = -slideX(
                                        cx,
                                        cy, -slotA)) == 0 || clearA < slotA)) {
                            slotA = -1;
                        }
                        int slotB;
                        int clearB;
                        if ((slotB = rowClearance(
                                cx,
                                probeY,
                                (byte) 0)) != -1
                                && ((clearB = slideX(
                                        cx,
                                        cy, slotB)) == 0 || clearB < slotB)) {
                            slotB = -1;
                        }
                        result = slotA == -1
                                && slotB == -1 ? 0
                                : slotA != -1
                                        && slotA < slotB
                                        || slotB == -1 ? Util.pack(
                                        -Math.min(
                                                lvl2,
                                                slotA),
                                        0)
                                        : Util.pack(
                                                Math.min(
                                                        lvl2,
                                                        slotB),
                                                0);
                    }
                }
            } else {
                // Some movement is possible along at least one axis, so the clipped deltas are
                // used as they are.
                result = Util.pack(slideXv, slideYv);
            }
            moveCode = result;
        }
        // A step that would run into an active entity becomes an interaction through pickTarget;
        // only when pickTarget returns false is the step sent as a plain move effect.
        if (moveCode != 0) {
            short stepX = (short) Util
                    .unpackX(moveCode);
            short stepY = (short) Util
                    .unpackY(moveCode);
            short sx = stepX;
            Player2 player4 = player;
            if ((sx != 0 || stepY != 0) && !pickTarget(
                    player4, sx,
                    stepY, false)) {
                player4.addEffect(
                        ActionCommand.createPlain(
                                player4.getId(), sx,
                                stepY,
                                player4.getType()));
            }
        }
    }

    /**
     * Converts a list of Byte direction codes, one per cell, into packed pixel steps of at most
     * step pixels each. The steps start from where unit actually stands rather than from its cell
     * origin. Returns an empty vector for a null list or when no map is current.
     */
    public static Vector computePathSteps(
            MapItem unit, int step,
            Vector dirs) {
        Vector steps = new Vector<>();
        if (dirs == null) {
            return steps;
        }
        TileMap map;
        if ((map = AccountManager.currentWindow) == null) {
            return steps;
        }
        int posX = unit.getPosX();
        int posY = unit.getPosY();
        int col = unit.getCol();
        int row = unit.getRow();
        // Pixel origin of the unit's cell. bestDist, bestX and bestY track the point along the
        // path nearest to the unit's real position, starting with this origin.
        int x = col * 24;
        int y = row * 24;
        int bestDist = Math.abs(posX - x)
                + Math.abs(posY - y);
        int bestX = x;
        int bestY = y;
        int size = dirs.size();
        int idx = 0;
        while (idx < size) {
            byte dir = (Byte) dirs
                    .elementAt(idx);
            idx++;
            // A code of 8 is skipped without moving.
            if (dir != 8) {
                byte nextDir = 8;
                if (idx < size) {
                    nextDir = (Byte) dirs
                            .elementAt(idx);
                }
                int blocked = 1;
                // blocked 1 means dir and nextDir may be merged into a diagonal. The merge is
                // refused at the end of the list, when both codes are equal, or when the cell
                // reached from the current cell by nextDir is not walkable, so corners are not cut
                // through walls.
                if (nextDir == 8 || nextDir == dir) {
                    blocked = 0;
                }
                int cell = stepInDirection(
                        col,
                        row,
                        (int) nextDir);
                if (!map.isWalkable(
                        Util.unpackX(cell),
                        Util.unpackY(cell))) {
                    blocked = 0;
                }
                if (blocked == 0) {
                    // Straight move across one 24-pixel cell in steps of step pixels, with the
                    // last one shorter if needed: step 10 gives 10, 10, 4.
                    for (int k = 24; k > 0; k -= step) {
                        int min = Math.min(k,
                                step);
                        int dxA = dirDeltaX(
                                dir, min);
                        int dyA = dirDeltaY(
                                dir, min);
                        steps.addElement(
                                new Integer(Util
                                        .pack(dxA,
                                                dyA)));
                        x += dxA;
                        y += dyA;
                        int dist;
                        // Each time the walked point is no farther from the real position, the
                        // steps so far are dropped, so the path starts at the nearest point.
                        // Example with step 8, unit at x 30 in the cell at x 24 and a plus x code:
                        // x 32 is 2 away, under the initial 6, so the steps restart there.
                        if (bestDist > 0
                                && (dist = Math
                                        .abs(
                                                posX
                                                        - x)
                                        + Math
                                                .abs(
                                                        posY
                                                                - y)) <= bestDist) {
                            bestDist = dist;
                            bestX = x;
                            bestY = y;
                            steps.removeAllElements();
                        }
                    }
                    int dxS;
                    // Advances the current cell by one in dir.
                    col = Util
                            .unpackX(dxS = stepInDirection(
                                    col,
                                    row,
                                    (int) dir));
                    row = Util.unpackY(dxS);
                    continue;
                }
                // two consecutive directions are merged into one diagonal move
                for (int k = 24; k > 0; k -= step) {
                    int min = Math.min(k,
                            step);
                    int dxA = dirDeltaX(dir,
                            min);
                    int dyA = dirDeltaY(dir,
                            min);
                    int dxB = dirDeltaX(
                            nextDir,
                            min);
                    int dyB = dirDeltaY(
                            nextDir,
                            min);
                    int sx = dxA + dxB;
                    int sy = dyA + dyB;
                    steps.addElement(new Integer(
                            Util.pack(sx, sy)));
                    x += sx;
                    y += sy;
                    int dist;
                    if (bestDist > 0
                            && (dist = Math
                                    .abs(posX - x)
                                    + Math.abs(posY
                                            - y)) <= bestDist) {
                        bestDist = dist;
                        bestX = x;
                        bestY = y;
                        steps.removeAllElements();
                    }
                }
                int dxS;
                int dxT;
                // Advances the cell by dir and then by nextDir, and idx skips the consumed
                // nextDir.
                col = Util
                        .unpackX(dxT = stepInDirection(
                                Util.unpackX(dxS = stepInDirection(
                                        col,
                                        row,
                                        (int) dir)),
                                Util.unpackY(dxS),
                                (int) nextDir));
                row = Util.unpackY(dxT);
                idx++;
            }
        }
        // Builds steps from the real position to the best point, x first then y, in chunks of at
        // most step. Continuing the example, going from x 30 to 32 adds (2, 0) ahead of the
        // remaining (8, 0), (8, 0), ending at x 48, a cell origin.
        Vector prefix = new Vector<>();
        if (bestX != posX) {
            if (bestX > posX) {
                for (int k = bestX - posX; k > 0; k -= step) {
                    int v = Util.pack(
                            Math.min(k, step), 0);
                    prefix.addElement(new Integer(
                            v));
                }
            } else {
                for (int k = posX - bestX; k > 0; k -= step) {
                    int v = Util.pack(
                            -Math.min(k, step), 0);
                    prefix.addElement(new Integer(
                            v));
                }
            }
        }
        if (bestY != posY) {
            if (bestY > posY) {
                for (int k = bestY - posY; k > 0; k -= step) {
                    int v = Util.pack(0,
                            Math.min(k, step));
                    prefix.addElement(new Integer(
                            v));
                }
            } else {
                for (int k = posY - bestY; k > 0; k -= step) {
                    int v = Util.pack(0,
                            -Math.min(k, step));
                    prefix.addElement(new Integer(
                            v));
                }
            }
        }
        // Inserting from the last prefix element at index 0 keeps the prefix in order before the
        // path steps.
        for (int k = prefix.size() - 1; k >= 0; k--) {
            steps.insertElementAt(
                    prefix.elementAt(k), 0);
        }
        return steps;
    }

    /**
     * With isTarget, (x, y) is a pixel offset from the map origin; the entity there, if any, is
     * stored in targetId and true is returned. Otherwise (x, y) is a step, and each cell the
     * player would cover is checked. A hit starts a quest through tryStartQuest only when no path
     * is queued or the entity is the tapped target, and that result is returned.
     */
    private static boolean pickTarget(Player2 player, int x, int y,
            boolean isTarget) {
        Object candidate = null;
        int[][] cells;
        if (isTarget) {
            int noTarget = -1;
            // Cleared first so a tap on empty ground forgets the previous target.
            targetId = (short) -1;
            cells = new int[][] {
                    { x, y }
            };
        } else {
            cells = player.getCoveredCells(x, y);
        }
        for (int k = 0; k < cells.length; k++) {
            Quest2 quest;
            if (isTarget) {
                quest = AccountManager.findEntityAtPixel(
                        cells[k][0],
                        cells[k][1]);
            } else {
                quest = AccountManager.findEntityAtTile(cells[k][0],
                        cells[k][1]);
            }
            // Entities of type 1 or 4, and inactive ones, are ignored in both modes.
            if (quest != null && quest.type != 1
                    && quest.type != 4 && quest.isActive()) {
                if (isTarget) {
                    int id;
                    targetId = (short) (id = quest.getId());
                    return true;
                }
                if (pathSteps.size() <= 0 || targetId == quest.getId()) {
                    return Quest2.tryStartQuest(
                            quest);
                }
            }
        }
        return false;
    }

    /**
     * Returns how far, up to dist pixels along x, a 24-pixel box with its corner at (x, y) can
     * move before a non-walkable cell; both rows the box overlaps are checked. Example: with x 30
     * and dist -8, moving 6 reaches the cell edge, then column 0 decides between -8 (walkable) and
     * -6 (blocked).
     */
    private static int slideX(int x, int y, int dist) {
        TileMap map;
        if ((map = AccountManager.currentWindow) == null) {
            return 0;
        }
        int colA = x / 24;
        int offA = x % 24;
        int rowA = y / 24;
        // rowB differs from rowA only when y is not on a cell edge, that is, when the box spans
        // two rows.
        int rowB = (y + 24 - 1) / 24;
        int moved = 0;
        if (dist < 0) {
            // A move that stays within the part of the box already inside its left cell is always
            // allowed.
            if (offA != 0
                    && (moved = 0 - offA) <= dist) {
                return dist;
            }
            colA--;
            // Reaching the map edge ends the loop, and the distance covered so far is returned.
            for (; colA >= 0; colA--) {
                if (!map.isWalkable(colA, rowA)) {
                    return moved;
                }
                if (rowB != rowA
                        && !map.isWalkable(colA, rowB)) {
                    return moved;
                }
                moved -= 24;
                if (moved <= dist) {
                    return dist;
                }
            }
        } else {
            // colC is the rightmost column the box overlaps; the columns after it are checked.
            int colC = (x + 24 - 1) / 24;
            if (offA != 0
                    && (moved = 0 + (24 - offA)) >= dist) {
                return dist;
            }
            colC++;
            for (; colC < map.cols; colC++) {
                if (!map.isWalkable(colC, rowA)) {
                    return moved;
                }
                if (rowB != rowA
                        && !map.isWalkable(colC, rowB)) {
                    return moved;
                }
                moved += 24;
                if (moved >= dist) {
                    return dist;
                }
            }
        }
        return moved;
    }

    /**
     * Same as slideX along y: checks both columns the box overlaps and returns a distance up to
     * dist. Example: with y 48 (on a row edge) and dist 8, a walkable row 3 gives 8 and a blocked
     * one gives 0.
     */
    private static int slideY(int x, int y, int dist) {
        TileMap map;
        if ((map = AccountManager.currentWindow) == null) {
            return 0;
        }
        int rowA = y / 24;
        int offA = y % 24;
        int colA = x / 24;
        int colB = (x + 24 - 1) / 24;
        int moved = 0;
        if (dist < 0) {
            if (offA != 0
                    && (moved = 0 - offA) <= dist) {
                return dist;
            }
            rowA--;
            for (; rowA >= 0; rowA--) {
                if (!map.isWalkable(colA, rowA)) {
                    return moved;
                }
                if (colB != colA
                        && !map.isWalkable(colB, rowA)) {
                    return moved;
                }
                moved -= 24;
                if (moved <= dist) {
                    return dist;
                }
            }
        } else {
            int rowC = (y + 24 - 1) / 24;
            if (offA != 0
                    && (moved = 0 + (24 - offA)) >= dist) {
                return dist;
            }
            rowC++;
            for (; rowC < map.rows; rowC++) {
                if (!map.isWalkable(colA, rowC)) {
                    return moved;
                }
                if (colB != colA
                        && !map.isWalkable(colB, rowC)) {
                    return moved;
                }
                moved += 24;
                if (moved >= dist) {
                    return dist;
                }
            }
        }
        return moved;
    }

    /**
     * In the row containing y, returns how many pixels the box at x must shift left (dir 1) or
     * right (dir 0) to sit over a walkable cell, or 0 if it already does. It returns -1 when the
     * row is outside the map, no cell is found, or dir is another code. Example: with x 30, dir 1,
     * and cells 1 and 2 not both walkable, a walkable column 1 gives 6, otherwise column 0 gives
     * 30.
     */
    private static int rowClearance(
            int x, int y, byte dir) {
        TileMap map;
        if ((map = AccountManager.currentWindow) == null) {
            return 0;
        }
        int colA = x / 24;
        int offA = x % 24;
        int colB = (x + 24 - 1) / 24;
        int row;
        if ((row = y / 24) < 0
                || row >= map.rows) {
            return -1;
        }
        int moved = 0;
        if (dir == 1) {
            // An unaligned box needs both overlapped cells walkable to count as clear; otherwise
            // the search starts by aligning to a cell edge.
            if (offA != 0) {
                if (map.isWalkable(colA, row)
                        && map.isWalkable(colB, row)) {
                    return 0;
                }
                moved = offA;
            }
            for (int c = (x - moved)
                    / 24; c >= 0; c--) {
                if (map.isWalkable(c, row)) {
                    return moved;
                }
                moved += 24;
            }
            return -1;
        }
        if (dir == 0) {
            if (offA != 0) {
                if (map.isWalkable(colA, row)
                        && map.isWalkable(colB, row)) {
                    return 0;
                }
                moved = 24 - offA;
            }
            for (int c = (x + moved)
                    / 24; c < map.cols; c++) {
                if (map.isWalkable(c, row)) {
                    return moved;
                }
                moved += 24;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Same as rowClearance for the column containing x, shifting up (dir 3) or down (dir 2); it
     * also returns 0 when no map is current.
     */
    private static int columnClearance(
            int x, int y, byte dir) {
        TileMap map;
        if ((map = AccountManager.currentWindow) == null) {
            return 0;
        }
        int rowA = y / 24;
        int offA = y % 24;
        int rowB = (y + 24 - 1) / 24;
        int col;
        if ((col = x / 24) < 0
                || col >= map.cols) {
            return -1;
        }
        int moved = 0;
        if (dir == 3) {
            if (offA != 0) {
                if (map.isWalkable(col, rowA)
                        && map.isWalkable(col, rowB)) {
                    return 0;
                }
                moved = offA;
            }
            for (int r = (y - moved)
                    / 24; r >= 0; r--) {
                if (map.isWalkable(col, r)) {
                    return moved;
                }
                moved += 24;
            }
            return -1;
        }
        if (dir == 2) {
            if (offA != 0) {
                if (map.isWalkable(col, rowA)
                        && map.isWalkable(col, rowB)) {
                    return 0;
                }
                moved = 24 - offA;
            }
            for (int r = (y + moved)
                    / 24; r < map.rows; r++) {
                if (map.isWalkable(col, r)) {
                    return moved;
                }
                moved += 24;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Maps the signs of dx and dy to a direction code. With diagonal, (5, -3) gives 6; without it,
     * x wins and gives 0; (0, 0) gives 8.
     */
    public static byte directionCode(int dx, int dy, boolean diagonal) {
        if (dx > 0) {
            if (diagonal) {
                if (dy > 0) {
                    return 7;
                }
                if (dy < 0) {
                    return 6;
                }
            }
            return 0;
        }
        if (dx < 0) {
            if (diagonal) {
                if (dy > 0) {
                    return 5;
                }
                if (dy < 0) {
                    return 4;
                }
            }
            return 1;
        }
        if (dy > 0) {
            return 2;
        }
        if (dy < 0) {
            return 3;
        }
        return 8;
    }

    /**
     * Returns the packed neighbour cell in direction dir; 8 or any unknown code returns (x, y)
     * unchanged.
     */
    public static int stepInDirection(int x, int y, int dir) {
        int nx = x;
        int ny = y;
        switch (dir) {
            case 0:
                nx++;
                break;
            case 1:
                nx--;
                break;
            case 2:
                ny++;
                break;
            case 3:
                ny--;
                break;
            case 4:
                nx--;
                ny--;
                break;
            case 5:
                nx--;
                ny++;
                break;
            case 6:
                nx++;
                ny--;
                break;
            case 7:
                nx++;
                ny++;
                break;
        }
        return Util.pack(nx, ny);
    }

    /**
     * Only the four straight directions have an opposite here; diagonals and 8 give 8.
     */
    public static byte oppositeDirection(int dir) {
        switch (dir) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
        }
        return 8;
    }

    /**
     * Only codes 0 (plus) and 1 (minus) move along x, so a diagonal code yields 0 here;
     * computePathSteps builds diagonals by adding two straight codes.
     */
    public static int dirDeltaX(byte dir, int dist) {
        switch (dir) {
            case 0:
                return dist;
            case 1:
                return -dist;
        }
        return 0;
    }

    /**
     * Only codes 2 (plus) and 3 (minus) move along y; every other code yields 0.
     */
    public static int dirDeltaY(byte dir, int dist) {
        switch (dir) {
            case 2:
                return dist;
            case 3:
                return -dist;
        }
        return 0;
    }

    /**
     * Sets the shared state to its starting values: an empty path, no target, and the offset table
     * that moveByKey searches.
     */
    public static void cinitclone() {
        pathSteps = new Vector<>();
        targetId = -1;
        directionOffsets = new byte[][] {
                { 0, 0 },
                { -1, 0 }, { 1, 0 },
                { 0, -1 }, { 0, 1 },
                { -1, -1 }, { 1, -1 },
                { -1, 1 }, { 1, 1 },
                { -2, 2 }, { -2, 1 }, { -2, 0 }, { -2, -1 },
                { -2, -2 }, { -1, -2 }, { 0, -2 },
                { 1, -2 }, { 2, -2 },
                { 2, -1 }, { 2, 0 }, { 2, 1 },
                { 2, 2 }, { 1, 2 }, { 0, 2 }, { -1, 2 }
        };
    }

    /**
     * Drops all shared state. cinitclone must run again before moveByKey, which uses pathSteps and
     * directionOffsets without null checks.
     */
    public static void clears() {
        pathSteps = null;
        session = null;
        targetId = 0;
        directionOffsets = null;
    }
    static {
        // Registers with Static, then builds the shared state.
        Static.regClass(0x2c);
        cinitclone();
    }
}
