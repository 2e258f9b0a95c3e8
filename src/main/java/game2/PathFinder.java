/*
 * Turns screen taps and keypad keys into player movement on a grid of 24-pixel tiles. A tap on the
 * map picks a target tile, or the tile of an object under the tap. The tile map's findPath plans a
 * route to it, and buildPath turns that route into a queue of packed pixel steps kept in the
 * shared path vector. Each later handleKey call without a direction key pops one step, while
 * direction keys empty the queue and make a single step. That step is measured against walkable
 * tiles by scanAlongX/scanAlongY, or slid sideways with scanX/scanY when blocked. Before any step
 * is sent, checkTile lets an object on the tiles being entered be activated instead; the shared
 * state is created by cinitclone and dropped by clears.
 */
package game2;

import java.util.Vector;

public final class PathFinder {

    /**
     * Queue of Integer values from StringUtil.packPoint, each a pixel step of at most the player's
     * speed; handleKey pops one per call when no direction key is pressed, and a direction key, an
     * active dialog or a tap taken by the ui dialog empties it.
     */
    public static Vector path;
    /**
     * Dialog whose content is searched for a drop target under a tap before the tap is treated as
     * a map move; may be null, in which case map handling always runs.
     */
    public static Dialog2 ui;
    /**
     * Id of the object checkTile last found under a tap in lookup mode, or -1 when none; while a
     * path is queued, only the object with this id may be activated by a step.
     */
    private static short targetId;
    /**
     * Filled by cinitclone with 25 offsets: the tile itself, its 4 straight and 4 diagonal
     * neighbours, then the 16 tiles two steps away, walked around the square; handleKey takes the
     * first walkable one.
     */
    private static byte[][] directions;

    static {
        Static.regClass(44);
        cinitclone();
    }

    /**
     * The null check is needed because clears sets path to null.
     */
    public static void clearPath() {
        if (path == null) {
            return;
        }
        path.removeAllElements();
    }

    /**
     * Shows a dialog through Dialog2.askWithType and stops the player's automatic movement only
     * when it returns 10; any other answer leaves the movement running.
     */
    private static void askCancel() {
        byte choice;
        if ((choice = Dialog2.askWithType("Hủy tìm đường", "Có hủy tìm đường không? ", 17)) == 10) {
            Game.player.stopAutoMove();
        }
    }

    /**
     * Handles one input: a pending tap first, then either a keypad direction or the next queued
     * path step, ending with at most one player.move. A key of 0 or less never triggers the cancel
     * prompt here; keys are compared with the characters '2', '4', '6' and '8', and any other key
     * counts as no direction.
     */
    public static void handleKey(int key) {
        int dir;
        int bag = 0;
        Player2 player;
        // Checked before Game.player is read into player; a null Game.player falls through to the
        // return below.
        if (key > 0 && Game.player != null && Game.player.isAutoMoving()) {
            askCancel();
            return;
        }
        if ((player = Game.player) == null) {
            return;
        }
        // This value is used below as the pixel length of one step, both for keypad moves and for
        // the steps buildPath produces.
        byte maxSlots = Game.getMaxBagSlots((Unit) player);
        if (!Dialog2.isActive()) {
            // releasePos holds the last tap; -1 in either coordinate means there is no tap to
            // handle.
            int getPosX = GameState.getPosX(GameState.releasePos);
            int getPosY = GameState.getPosY(GameState.releasePos);
            int offset = getPosY;
            int base = getPosX;
            if (base != -1 && offset != -1) {
                // A current screen takes the tap first; otherwise the ui dialog gets a chance, and
                // only then the map.
                if (GameState.hasCurrentScreen()) {
                    Game.currentDialog.onTap(base, offset);
                } else {
                    int handled = 0;
                    if (ui != null) {
                        Panel2 ddd = ui.getContent();
                        if (ddd != null) {
                            Widget statueDrag = ddd.findDropTarget(base, offset);
                            if (statueDrag != null) {
                                Painter.markTap(base, offset, 1);
                                ui.setCurrent(statueDrag);
                                ui.notifyHandler(0);
                                handled = 1;
                            }
                        }
                    }
                    // A tap taken by the ui dialog cancels any queued path instead of starting a
                    // new one.
                    if (handled == 1) {
                        path.removeAllElements();
                    } else {
                        Painter.markTap(base, offset, 0);
                        if (player.canMove()) {
                            // Tapping while auto-moving only offers to cancel; no new path is
                            // planned.
                            if (Game.player.isAutoMoving()) {
                                askCancel();
                            } else if (Game.currentDialog != null) {
                                // Screen pixels are shifted by the map scroll offset into map
                                // pixels, then divided by the 24-pixel tile size; e.g. a tap at x
                                // 100 with offsetX 28 gives map x 72 and column 3. Only the upper
                                // bound is clamped, to the last column or row.
                                int mapX = base - TileMap.offsetX;
                                int mapY = offset - TileMap.offsetY;
                                int col = mapX / 24;
                                int row = mapY / 24;
                                if (col >= Game.currentDialog.cols) {
                                    col = Game.currentDialog.cols - 1;
                                }
                                if (row >= Game.currentDialog.rows) {
                                    row = Game.currentDialog.rows - 1;
                                }
                                boolean onTarget;
                                Unit flag;
                                // If the tapped map point holds an object checkTile accepts, the
                                // goal becomes that object's tile, and the loop below takes offset
                                // 0 (the tile itself) even when it is not walkable, so that tile
                                // goes to findPath.
                                if ((onTarget = checkTile(player, mapX, mapY, true)) && (flag = Game.findObject(targetId)) != null) {
                                    col = flag.getCol();
                                    row = flag.getRow();
                                }
                                int newX = col;
                                int newY = row;
                                // take the nearest walkable tile around the tapped one
                                boolean found = false;
                                // If none of the offsets is walkable, found stays false and the
                                // previous path is left in place.
                                for (int i = 0; i < directions.length; i++) {
                                    newX = col + directions[i][0];
                                    newY = row + directions[i][1];
                                    if (Game.currentDialog.isWalkable(newX, newY) || (i == 0 && onTarget)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    int startX = player.getCol();
                                    int startY = player.getRow();
                                    // The direction list from findPath becomes the new queue,
                                    // replacing whatever was queued before.
                                    path = buildPath(player, maxSlots, Game.currentDialog.findPath(startX, startY, newX, newY, 24));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The tap handling above runs even when the player can't be controlled; only the key and
        // queued-step part below needs canControl.
        if (!player.canControl()) {
            return;
        }
        // keypad keys 2, 4, 6 and 8 move up, left, right and down
        switch (key) {
            case '4':
                dir = 1;
                break;
            case '6':
                dir = 0;
                break;
            case '2':
                dir = 3;
                break;
            case '8':
                dir = 2;
                break;
            default:
                dir = 8;
                break;
        }
        // With no direction key, the next queued step is popped into bag, which stays 0 when the
        // queue is empty; a direction key throws the whole queue away, so manual input overrides
        // the path.
        if (dir == 8) {
            if (path.size() > 0) {
                bag = ((Integer) path.elementAt(0)).intValue();
                path.removeElementAt(0);
            }
        } else {
            path.removeAllElements();
        }
        if (dir == 8 && bag == 0) {
            return;
        }
        if (!player.canMove()) {
            return;
        }
        // A dialog opened meanwhile cancels both the queue and this move.
        if (Dialog2.isActive()) {
            path.removeAllElements();
            return;
        }
        // bag 0 here means a keypad direction: deltaX/deltaY are the signed speed along one axis,
        // and the scans shorten it to the free distance; e.g. speed 8 to the left from x 30 with
        // column 0 walkable gives -8.
        if (bag == 0) {
            int deltaX = dirDeltaX((byte) dir, maxSlots);
            int deltaY = dirDeltaY((byte) dir, maxSlots);
            int playerX = player.getX();
            int playerY = player.getY();
            int bx = 0;
            int by = 0;
            if (deltaX != 0) {
                bx = scanAlongX(playerX, playerY, deltaX);
            }
            if (deltaY != 0) {
                by = scanAlongY(playerX, playerY, deltaY);
            }
            // Both scans returning 0 means the straight step is blocked, so a sideways slide is
            // computed instead of a move.
            if (bx == 0 && by == 0) {
                TileMap tileMap = Game.currentDialog;
                if (tileMap == null) {
                    bag = 0;
                } else {
                    int targetX = playerX;
                    int targetY = playerY;
                    // blocked: try to slide sideways around the obstacle
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (deltaX == 0) {
                            bag = 0;
                        } else {
                            // positiveX is a pixel x one tile ahead in the blocked direction;
                            // scanY measures how far up (3) and down (2) the nearest walkable tile
                            // in that column is, or -1 if there is none.
                            int positiveX = targetX + (deltaX < 0 ? -24 : 24);
                            int topDistance;
                            int leftDistance = scanY(positiveX, targetY, (byte) 3);
                            // A candidate is dropped when the player can't move that far
                            // vertically from where it stands; because scanAlongY with a target of
                            // 0 returns 0, a distance of 0 is dropped as well.
                            if (leftDistance != -1 && ((topDistance = -scanAlongY(targetX, targetY, -leftDistance)) == 0 || topDistance < leftDistance)) {
                                leftDistance = -1;
                            }
                            int bottomDistance;
                            int rightDistance = scanY(positiveX, targetY, (byte) 2);
                            if (rightDistance != -1 && ((bottomDistance = scanAlongY(targetX, targetY, rightDistance)) == 0 || bottomDistance < rightDistance)) {
                                rightDistance = -1;
                            }
                            // The shorter remaining candidate wins and is capped at speed, and on
                            // a tie the down candidate is taken; e.g. up 10, down 30 and speed 8
                            // give the step (0,-8).
                            if (leftDistance == -1 && rightDistance == -1) {
                                bag = 0;
                            } else if (leftDistance != -1 && leftDistance < rightDistance || rightDistance == -1) {
                                bag = StringUtil.packPoint(0, -Math.min(maxSlots, leftDistance));
                            } else {
                                bag = StringUtil.packPoint(0, Math.min(maxSlots, rightDistance));
                            }
                        }
                    } else if (deltaY == 0) {
                        bag = 0;
                    } else {
                        // Same slide for a blocked vertical move: scanX looks one row ahead for
                        // the nearest walkable column to the left (1) and right (0), and
                        // scanAlongX checks the player can get there.
                        int positiveY = targetY + (deltaY < 0 ? -24 : 24);
                        int topDistance;
                        int leftDistance = scanX(targetX, positiveY, (byte) 1);
                        if (leftDistance != -1 && ((topDistance = -scanAlongX(targetX, targetY, -leftDistance)) == 0 || topDistance < leftDistance)) {
                            leftDistance = -1;
                        }
                        int bottomDistance;
                        int rightDistance = scanX(targetX, positiveY, (byte) 0);
                        if (rightDistance != -1 && ((bottomDistance = scanAlongX(targetX, targetY, rightDistance)) == 0 || bottomDistance < rightDistance)) {
                            rightDistance = -1;
                        }
                        // As above, the shorter candidate wins, a tie goes to the right, and the
                        // slide is capped at speed.
                        if (leftDistance == -1 && rightDistance == -1) {
                            bag = 0;
                        } else if (leftDistance != -1 && leftDistance < rightDistance || rightDistance == -1) {
                            bag = StringUtil.packPoint(-Math.min(maxSlots, leftDistance), 0);
                        } else {
                            bag = StringUtil.packPoint(Math.min(maxSlots, rightDistance), 0);
                        }
                    }
                }
            } else {
                bag = StringUtil.packPoint(bx, by);
            }
        }
        // Before moving, checkTile may activate an object on the tiles the step enters; the move
        // command is sent only when it returns false.
        if (bag != 0) {
            short dx = (short) StringUtil.unpackX(bag);
            short dy = (short) StringUtil.unpackY(bag);
            if ((dx != 0 || dy != 0) && !checkTile(player, dx, dy, false)) {
                player.move(Command2.createPosition(player.getId(), dx, dy, player.getFacing()));
            }
        }
    }

    /**
     * Converts findPath's Byte directions into packed pixel steps of at most speed each, walking
     * tiles from the player's current tile origin (col*24, row*24) while the player's pixel
     * position may lie inside that tile. Returns an empty vector when pathDirs or the tile map is
     * null. speed must be positive, otherwise the step loops never end.
     */
    public static Vector buildPath(Unit linkedDialog, int speed, Vector pathDirs) {
        Vector fireBall = new Vector();
        if (pathDirs == null) {
            return fireBall;
        }
        TileMap addEffect = Game.currentDialog;
        if (addEffect == null) {
            return fireBall;
        }
        int playerX = linkedDialog.getX();
        int playerY = linkedDialog.getY();
        int col = linkedDialog.getCol();
        int row = linkedDialog.getRow();
        int targetX = col * 24;
        int targetY = row * 24;
        // bestFrame is the Manhattan distance from the player's pixels to the closest path point
        // so far; each later point at least as close drops the steps collected up to it, so the
        // result starts there. E.g. player at x 30 on tile origin 24, first step right at speed 8:
        // point 32 is 2 away, so the list restarts there, while 40 and 48 are farther and are
        // kept.
        int bestFrame = Math.abs(playerX - targetX) + Math.abs(playerY - targetY);
        int bestTargetX = targetX;
        int bestTargetY = targetY;
        int stepCount = pathDirs.size();
        int i = 0;
        while (i < stepCount) {
            byte dirAt = ((Byte) pathDirs.elementAt(i)).byteValue();
            i++;
            // Direction 8 entries are skipped without moving col/row.
            if (dirAt == 8) {
                continue;
            }
            byte dirAt2 = 8;
            if (i < stepCount) {
                dirAt2 = ((Byte) pathDirs.elementAt(i)).byteValue();
            }
            // two differing steps in a row are walked as one diagonal step when the side tile is free
            boolean usesSecondary = dirAt2 != 8 && dirAt2 != dirAt;
            // The side tile is tested from the current tile, before the first step of the pair is
            // taken.
            int side = stepFrom(col, row, (int) dirAt2);
            if (!addEffect.isWalkable(StringUtil.unpackX(side), StringUtil.unpackY(side))) {
                usesSecondary = false;
            }
            if (!usesSecondary) {
                // Each 24-pixel tile is split into steps of speed; e.g. speed 10 gives 10, 10 and
                // 4.
                for (int stepLength = 24; stepLength > 0; stepLength -= speed) {
                    int moveStep = Math.min(stepLength, speed);
                    int moveDirX1 = dirDeltaX(dirAt, moveStep);
                    int moveDirY1 = dirDeltaY(dirAt, moveStep);
                    fireBall.addElement(new Integer(StringUtil.packPoint(moveDirX1, moveDirY1)));
                    targetX += moveDirX1;
                    targetY += moveDirY1;
                    int approachDistance;
                    if (bestFrame > 0 && (approachDistance = Math.abs(playerX - targetX) + Math.abs(playerY - targetY)) <= bestFrame) {
                        bestFrame = approachDistance;
                        bestTargetX = targetX;
                        bestTargetY = targetY;
                        fireBall.removeAllElements();
                    }
                }
                // col/row track the tiles walked so that the side-tile test of the next pair
                // starts from the right tile.
                int next = stepFrom(col, row, (int) dirAt);
                col = StringUtil.unpackX(next);
                row = StringUtil.unpackY(next);
                continue;
            }
            // Diagonal case: each sub-step adds both straight deltas, so one tile is crossed along
            // each axis within the same number of steps.
            for (int stepLength = 24; stepLength > 0; stepLength -= speed) {
                int moveStep = Math.min(stepLength, speed);
                int moveDirX1 = dirDeltaX(dirAt, moveStep) + dirDeltaX(dirAt2, moveStep);
                int moveDirY1 = dirDeltaY(dirAt, moveStep) + dirDeltaY(dirAt2, moveStep);
                fireBall.addElement(new Integer(StringUtil.packPoint(moveDirX1, moveDirY1)));
                targetX += moveDirX1;
                targetY += moveDirY1;
                int approachDistance;
                if (bestFrame > 0 && (approachDistance = Math.abs(playerX - targetX) + Math.abs(playerY - targetY)) <= bestFrame) {
                    bestFrame = approachDistance;
                    bestTargetX = targetX;
                    bestTargetY = targetY;
                    fireBall.removeAllElements();
                }
            }
            int first = stepFrom(col, row, (int) dirAt);
            int second = stepFrom(StringUtil.unpackX(first), StringUtil.unpackY(first), (int) dirAt2);
            col = StringUtil.unpackX(second);
            row = StringUtil.unpackY(second);
            // This extra increment consumes the second direction of the pair.
            i++;
        }
        // first move from the current position to the closest point of the path
        Vector moveCount = new Vector();
        // The approach moves along X first, then Y, each in chunks of speed; in the example above
        // it is a single step of (2,0).
        if (bestTargetX != playerX) {
            if (bestTargetX > playerX) {
                for (int left = bestTargetX - playerX; left > 0; left -= speed) {
                    moveCount.addElement(new Integer(StringUtil.packPoint(Math.min(left, speed), 0)));
                }
            } else {
                for (int left = playerX - bestTargetX; left > 0; left -= speed) {
                    moveCount.addElement(new Integer(StringUtil.packPoint(-Math.min(left, speed), 0)));
                }
            }
        }
        if (bestTargetY != playerY) {
            if (bestTargetY > playerY) {
                for (int left = bestTargetY - playerY; left > 0; left -= speed) {
                    moveCount.addElement(new Integer(StringUtil.packPoint(0, Math.min(left, speed))));
                }
            } else {
                for (int left = playerY - bestTargetY; left > 0; left -= speed) {
                    moveCount.addElement(new Integer(StringUtil.packPoint(0, -Math.min(left, speed))));
                }
            }
        }
        // Inserting at index 0 in reverse order puts the approach steps in front while keeping
        // their order.
        for (int i2 = moveCount.size() - 1; i2 >= 0; i2--) {
            fireBall.insertElementAt(moveCount.elementAt(i2), 0);
        }
        return fireBall;
    }

    /**
     * In lookup mode it tests only the point (dx,dy) with Game.pickCallback, resets targetId and
     * records the first object that is non-null, enabled and of a kind other than 1 and 4.
     * Otherwise it tests each tile player.tilesForMove gives for the step with Game.findCallback
     * and activates the first such object, returning that result; while a path is queued, only the
     * object matching targetId qualifies. Returns false when nothing qualifies.
     */
    private static boolean checkTile(Player2 player, int dx, int dy, boolean checkOnly) {
        int[][] checkList = null;
        int i;
        int checkCol;
        int checkRow;
        Callback tile;
        if (checkOnly) {
            targetId = (short) -1;
            checkList = new int[][]{{dx, dy}};
        } else {
            checkList = player.tilesForMove(dx, dy);
        }
        for (i = 0; i < checkList.length; i++) {
            checkCol = checkList[i][0];
            checkRow = checkList[i][1];
            tile = checkOnly ? Game.pickCallback(checkCol, checkRow) : Game.findCallback(checkCol, checkRow);
            if (tile == null || tile.kind == (byte) 1 || tile.kind == (byte) 4 || !tile.isEnabled()) {
                continue;
            }
            if (checkOnly) {
                targetId = (short) tile.getId();
                return true;
            } else if (path.size() <= 0 || targetId == tile.getId()) {
                return Callback.activate(tile);
            }
        }
        return false;
    }

    /**
     * Returns the signed pixel distance, capped at targetDist, that a 24-pixel box at
     * (startX,startY) can move along x before an unwalkable column or the map edge. Rows r1 and r2
     * are both tested when startY is not tile-aligned. The partial tile up to alignment is counted
     * without a test, then whole columns are tested one by one; returns 0 with no tile map.
     */
    private static int scanAlongX(int startX, int startY, int targetDist) {
        TileMap tileMap = Game.currentDialog;
        if (tileMap == null) {
            return 0;
        }
        int c1 = startX / 24;
        int rem1 = startX % 24;
        int r1 = startY / 24;
        int r2 = (startY + 24 - 1) / 24;
        int dist = 0;
        if (targetDist < 0) {
            // E.g. startX 30 and target -20: the 6 pixels back to x 24 are counted, then column 0
            // is tested; if it is walkable the result is capped at -20, otherwise -6 is returned.
            if (rem1 != 0) {
                int dist2 = 0 - rem1;
                if (dist2 <= targetDist) {
                    return targetDist;
                }
                dist = dist2;
            }
            c1--;
            while (c1 >= 0) {
                if (!tileMap.isWalkable(c1, r1)) {
                    return dist;
                }
                if (r2 != r1 && !tileMap.isWalkable(c1, r2)) {
                    return dist;
                }
                dist -= 24;
                if (dist <= targetDist) {
                    return targetDist;
                }
                c1--;
            }
        } else {
            // c2 is the column holding the box's right edge; e.g. startX 30 gives c2 2 and 18
            // pixels to alignment, and column 3 is the first one tested.
            int c2 = (startX + 24 - 1) / 24;
            if (rem1 != 0) {
                int dist3 = 0 + (24 - rem1);
                if (dist3 >= targetDist) {
                    return targetDist;
                }
                dist = dist3;
            }
            c2++;
            while (c2 < tileMap.cols) {
                if (!tileMap.isWalkable(c2, r1)) {
                    return dist;
                }
                if (r2 != r1 && !tileMap.isWalkable(c2, r2)) {
                    return dist;
                }
                dist += 24;
                if (dist >= targetDist) {
                    return targetDist;
                }
                c2++;
            }
        }
        // Reached only when the loop runs off the map, so the edge stops movement like an
        // unwalkable column.
        return dist;
    }

    /**
     * Same as scanAlongX with the axes swapped: rows are walked, and columns c1 and c2 are both
     * tested when startX is not aligned.
     */
    private static int scanAlongY(int startX, int startY, int targetDist) {
        TileMap tileMap = Game.currentDialog;
        if (tileMap == null) {
            return 0;
        }
        int r1 = startY / 24;
        int rem1 = startY % 24;
        int c1 = startX / 24;
        int c2 = (startX + 24 - 1) / 24;
        int dist = 0;
        if (targetDist < 0) {
            if (rem1 != 0) {
                int dist2 = 0 - rem1;
                if (dist2 <= targetDist) {
                    return targetDist;
                }
                dist = dist2;
            }
            r1--;
            while (r1 >= 0) {
                if (!tileMap.isWalkable(c1, r1)) {
                    return dist;
                }
                if (c2 != c1 && !tileMap.isWalkable(c2, r1)) {
                    return dist;
                }
                dist -= 24;
                if (dist <= targetDist) {
                    return targetDist;
                }
                r1--;
            }
        } else {
            int r2 = (startY + 24 - 1) / 24;
            if (rem1 != 0) {
                int dist3 = 0 + (24 - rem1);
                if (dist3 >= targetDist) {
                    return targetDist;
                }
                dist = dist3;
            }
            r2++;
            while (r2 < tileMap.rows) {
                if (!tileMap.isWalkable(c1, r2)) {
                    return dist;
                }
                if (c2 != c1 && !tileMap.isWalkable(c2, r2)) {
                    return dist;
                }
                dist += 24;
                if (dist >= targetDist) {
                    return targetDist;
                }
                r2++;
            }
        }
        return dist;
    }

    /**
     * Searches row startY/24 from startX, left for direction 1 or right for 0, for the nearest
     * walkable column and returns the unsigned pixel distance to line up with it, or 0 if the box
     * already stands on walkable columns. Returns -1 if the row is off the map, no walkable column
     * comes before the edge, or the direction is another value; returns 0 with no tile map.
     */
    private static int scanX(int startX, int startY, byte direction) {
        int r = -1;
        TileMap tileMap = Game.currentDialog;
        if (tileMap == null) {
            return 0;
        }
        int c1 = startX / 24;
        int rem1 = startX % 24;
        int c2 = (startX + 24 - 1) / 24;
        r = startY / 24;
        if (r >= 0 && r < tileMap.rows) {
            int dist = 0;
            if (direction == 1) {
                // E.g. startX 30 (6 into column 1) with column 2 blocked: leftward the result is 6
                // if column 1 is walkable, or 30 if only column 0 is.
                if (rem1 == 0) {
                    dist = 0;
                } else if (tileMap.isWalkable(c1, r) && tileMap.isWalkable(c2, r)) {
                    return 0;
                } else {
                    dist = rem1;
                }
                for (int c = (startX - dist) / 24; c >= 0; c--) {
                    if (tileMap.isWalkable(c, r)) {
                        return dist;
                    }
                    dist += 24;
                }
                return -1;
            } else if (direction == 0) {
                if (rem1 == 0) {
                    dist = 0;
                } else if (tileMap.isWalkable(c1, r) && tileMap.isWalkable(c2, r)) {
                    return 0;
                } else {
                    // Rightward the first column tested is c2, reached after 24 - rem1 pixels,
                    // e.g. 18 from startX 30.
                    dist = 24 - rem1;
                }
                for (int c = (startX - (-dist)) / 24; c < tileMap.cols; c++) {
                    if (tileMap.isWalkable(c, r)) {
                        return dist;
                    }
                    dist += 24;
                }
                return -1;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Column-wise twin of scanX: searches column startX/24 up (3) or down (2) for the nearest
     * walkable row, with the same 0 and -1 results.
     */
    private static int scanY(int startX, int startY, byte direction) {
        TileMap tileMap = Game.currentDialog;
        if (tileMap == null) {
            return 0;
        }
        int r1 = startY / 24;
        int rem1 = startY % 24;
        int r2 = (startY + 24 - 1) / 24;
        int c = startX / 24;
        if (c >= 0 && c < tileMap.cols) {
            int dist = 0;
            if (direction == 3) {
                if (rem1 == 0) {
                    dist = 0;
                } else if (tileMap.isWalkable(c, r1) && tileMap.isWalkable(c, r2)) {
                    return 0;
                } else {
                    dist = rem1;
                }
                for (int r = (startY - dist) / 24; r >= 0; r--) {
                    if (tileMap.isWalkable(c, r)) {
                        return dist;
                    }
                    dist += 24;
                }
                return -1;
            } else if (direction == 2) {
                if (rem1 == 0) {
                    dist = 0;
                } else if (tileMap.isWalkable(c, r1) && tileMap.isWalkable(c, r2)) {
                    return 0;
                } else {
                    dist = 24 - rem1;
                }
                for (int r = (startY - (-dist)) / 24; r < tileMap.rows; r++) {
                    if (tileMap.isWalkable(c, r)) {
                        return dist;
                    }
                    dist += 24;
                }
                return -1;
            } else {
                return -1;
            }
        }
        return -1;
    }

    // 0 right, 1 left, 2 down, 3 up, 4-7 diagonals, 8 none
    public static byte directionOf(int dcol, int drow, boolean allowDiag) {
        // Only the signs count, and without diagonals the horizontal axis wins; e.g. (3,-2) gives
        // 6 with allowDiag and 0 without.
        if (dcol > 0) {
            if (allowDiag) {
                if (drow > 0) {
                    return (byte) 7;
                }
                if (drow < 0) {
                    return (byte) 6;
                }
            }
            return (byte) 0;
        } else if (dcol < 0) {
            if (allowDiag) {
                if (drow > 0) {
                    return (byte) 5;
                }
                if (drow < 0) {
                    return (byte) 4;
                }
            }
            return (byte) 1;
        } else if (drow > 0) {
            return (byte) 2;
        } else {
            if (drow < 0) {
                return (byte) 3;
            }
            return (byte) 8;
        }
    }

    /**
     * Moves one tile using the same codes as directionOf and returns the result packed with
     * StringUtil.packPoint; 8 or any other code returns the tile unchanged.
     */
    public static int stepFrom(int col, int row, int dir) {
        switch (dir) {
            case 0:
                col++;
                break;
            case 1:
                col--;
                break;
            case 2:
                row++;
                break;
            case 3:
                row--;
                break;
            case 4:
                col--;
                row--;
                break;
            case 5:
                col--;
                row++;
                break;
            case 6:
                col++;
                row--;
                break;
            case 7:
                col++;
                row++;
                break;
        }
        return StringUtil.packPoint(col, row);
    }

    /**
     * Only the four straight directions have an opposite here; diagonals and 8 give 8.
     */
    public static byte oppositeDir(int dir) {
        byte d = (byte) 8;
        switch (dir) {
            case 0:
                return (byte) 1;
            case 1:
                return (byte) 0;
            case 2:
                return (byte) 3;
            case 3:
                return (byte) 2;
            default:
                return d;
        }
    }

    /**
     * Only directions 0 and 1 give an x offset and diagonal codes give 0, so buildPath forms
     * diagonal moves by adding two straight directions.
     */
    public static int dirDeltaX(byte dir, int offset) {
        switch (dir) {
            case 0:
                return offset;
            case 1:
                return -offset;
            default:
                return 0;
        }
    }

    /**
     * Only directions 2 (down, positive) and 3 (up, negative) give a y offset; all others give 0.
     */
    public static int dirDeltaY(byte dir, int offset) {
        switch (dir) {
            case 2:
                return offset;
            case 3:
                return -offset;
            default:
                return 0;
        }
    }

    /**
     * Runs from the static initializer to create an empty path, reset targetId and fill
     * directions; calling it again restores this state after clears.
     */
    public static void cinitclone() {
        path = new Vector();
        targetId = -1;
        // tile offsets tried in order when looking for a free tile near a target
        directions = new byte[][]{{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {-2, 2}, {-2, 1},
                {-2, 0}, {-2, -1}, {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}, {2, -1}, {2, 0}, {2, 1}, {2, 2},
                {1, 2}, {0, 2}, {-1, 2}};
    }

    /**
     * Drops all shared state; clearPath copes with the null path, but handleKey and checkTile read
     * path directly, so cinitclone has to run again before they are used.
     */
    public static void clears() {
        path = null;
        ui = null;
        targetId = 0;
        directions = null;
    }
}
