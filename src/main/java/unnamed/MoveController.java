/*
 * Turns key presses and screen taps into movement of AccountManager.player. A tap that hits no
 * focusable widget of Game becomes a tile, or the cell of a completed object under the tap. Cell
 * then moves that tile to a nearby walkable one, TileMap.findPath routes to it, and buildPath
 * expands the route into a queue of packed pixel steps in _path. Each handleKey call takes either
 * a keypad direction, which empties the queue, or the front queued step. Blocked key moves are
 * shortened or slid around corners, and the result is queued on the hero as a Command2 effect
 * unless tryStep starts a quest at the destination. The static initializer runs cinitclone to
 * build _path, selId and Cell; clears nulls them, so cinitclone must run again before handleKey is
 * used.
 */
package unnamed;

import java.util.Vector;

/**
 * 移动控制器
 * 处理角色在场景中的移动和寻路
 */
public final class MoveController
{
    // ==================== 静态字段 ====================
    private static short selId;              // 选择ID
    /**
     * Packed (dx, dy) pixel steps. handleKey consumes them from the front, one per call.
     */
    public static Vector _path;              // 路径向量
    public static MenuScreen Game;           // 当前菜单界面
    /**
     * Ordered tile offsets tried around a tapped tile: the tile itself, then its 8 neighbours,
     * then the 16 tiles at distance 2.
     */
    private static byte[][] Cell;            // 查找可行走格子用的偏移表

    // ==================== 核心方法 ====================

    /**
     * 清除路径
     */
    public static void clearPath()
    {
        // Allowed after clears has nulled _path.
        if (_path == null)
            return;
        _path.removeAllElements();
    }

    /**
     * 处理按键输入
     */
    public static void handleKey(int n)
    {
        // Any positive key while the hero is walking only asks whether to cancel the walk.
        if (n > 0 && AccountManager.player != null && AccountManager.player.isMoving())
        {
            confirmCancel();
            return;
        }

        Player2 hero = AccountManager.player;
        if (hero == null)
            return;

        byte level = AccountManager.getBuffLevel(hero);

        // 处理触屏输入
        if (!MenuScreen.hasScreen())
        {
            int pointX = GameCanvas.getPointerX(GameCanvas.releasePos);
            int pointY = GameCanvas.getPointerY(GameCanvas.releasePos);
            // -1 in either coordinate means there is no pending tap.
            if (pointX != -1 && pointY != -1)
            {
                if (GameCanvas.hasScreen())
                {
                    // While GameCanvas reports a screen, the map handles the tap itself and no
                    // path is searched.
                    AccountManager.currentScreen.handleTap(pointX, pointY);
                }
                else
                {
                    boolean clicked = false;
                    if (Game != null)
                    {
                        LayoutContainer container = Game.getBody();
                        if (container != null)
                        {
                            // A tap on a focusable widget highlights, focuses and activates it,
                            // and the queued path is dropped further down.
                            Widget w = container.hitTestFocusable(pointX, pointY);
                            if (w != null)
                            {
                                Painter.setHighlight(pointX, pointY, 1);
                                Game.setFocus(w);
                                Game.notifyHandler(0);
                                clicked = true;
                            }
                        }
                    }
                    if (clicked)
                    {
                        _path.removeAllElements();
                    }
                    else
                    {
                        Painter.setHighlight(pointX, pointY, 0);
                        if (hero.canAct())
                        {
                            if (AccountManager.player.isMoving())
                            {
                                confirmCancel();
                            }
                            else if (AccountManager.currentScreen != null)
                            {
                                // Tiles are 24 pixels. With TileMap.screenX 10 and screenY 8, a
                                // tap at (130, 80) gives offsets (120, 72) and tile (5, 3).
                                // Offsets from -23 to -1 also give tile 0, because integer
                                // division truncates toward zero.
                                int offsetX = pointX - TileMap.screenX;
                                int offsetY = pointY - TileMap.screenY;
                                int tileX = offsetX / 24;
                                int tileY = offsetY / 24;

                                // Only the upper bounds are clamped to the last column and row.
                                if (tileX >= AccountManager.currentScreen.cols)
                                {
                                    tileX = AccountManager.currentScreen.cols - 1;
                                }
                                if (tileY >= AccountManager.currentScreen.rows)
                                {
                                    tileY = AccountManager.currentScreen.rows - 1;
                                }

                                // In screen mode tryStep takes the pixel offsets, stores the id of
                                // a completed object under the tap in selId, and returns true when
                                // one is found. The target then becomes that object's cell.
                                boolean hasObject = tryStep(hero, offsetX, offsetY, true);
                                if (hasObject)
                                {
                                    Unit obj = AccountManager.findObject(selId);
                                    if (obj != null)
                                    {
                                        tileX = obj.getCellX();
                                        tileY = obj.getCellY();
                                    }
                                }

                                // 按偏移表在目标格子周围查找可行走的格子，找不到则不寻路
                                int targetTileX = tileX;
                                int targetTileY = tileY;
                                boolean found = false;
                                // Candidates are tried in Cell order. The first walkable one
                                // becomes the target, e.g. a blocked tap tile (5, 3) with a
                                // walkable (4, 3) targets (4, 3).
                                for (int i = 0; i < Cell.length; i++)
                                {
                                    int checkX = tileX + Cell[i][0];
                                    int checkY = tileY + Cell[i][1];
                                    targetTileX = checkX;
                                    targetTileY = checkY;
                                    if (AccountManager.currentScreen.isWalkable(targetTileX, targetTileY))
                                    {
                                        found = true;
                                        break;
                                    }
                                    // When the tap hit an object, its own cell (the first Cell
                                    // entry) is accepted even if blocked, so the route ends on the
                                    // object.
                                    if (i == 0 && hasObject)
                                    {
                                        found = true;
                                        break;
                                    }
                                }

                                // If none of the 25 candidates is walkable, no route is searched
                                // and _path keeps its old steps.
                                if (found)
                                {
                                    int startX = hero.getCellX();
                                    int startY = hero.getCellY();
                                    // The hero's buff level serves as the pixel length of each
                                    // queued step. findPath yields Byte directions that buildPath
                                    // turns into pixel steps.
                                    _path = buildPath(hero, level, AccountManager.currentScreen.findPath(startX, startY, targetTileX, targetTileY, 24));
                                }
                            }
                        }
                    }
                }
            }
        }

        // While the hero still has effects, this call issues no step; a queued tap path waits for
        // a later call.
        if (!hero.hasNoEffects())
        {
            return;
        }

        // 处理方向键
        byte direction;
        // Keypad codes for 6, 4, 2 and 8 map to right (0), left (1), up (3) and down (2). Any
        // other key maps to 8, meaning no direction.
        switch (n)
        {
            case 54:
                direction = 0;
                break;
            case 52:
                direction = 1;
                break;
            case 50:
                direction = 3;
                break;
            case 56:
                direction = 2;
                break;
            default:
                direction = 8;
                break;
        }

        // nextStep holds a packed (dx, dy). 0 here means nothing to do.
        int nextStep = 0;
        // A direction key overrides and discards any queued tap path.
        if (direction != 8)
        {
            _path.removeAllElements();
        }
        else if (_path.size() > 0)
        {
            // With no key pressed, the front queued step is taken and removed before it is tried.
            nextStep = ((Integer) _path.elementAt(0)).intValue();
            _path.removeElementAt(0);
        }

        if (direction != 8 || nextStep != 0)
        {
            if (!hero.canAct())
                return;

            // With a menu screen open, the queued path is discarded rather than walked.
            if (MenuScreen.hasScreen())
            {
                _path.removeAllElements();
                return;
            }

            if (nextStep == 0)
            {
                // 计算方向移动
                int stepX = deltaX(direction, level);
                int stepY = deltaY(direction, level);
                int currX = hero.getPosX();
                int currY = hero.getPosY();

                int stepsX = 0;
                int stepsY = 0;
                if (stepX != 0)
                {
                    // countOpenX and countOpenY return the clear distance up to the wanted step.
                    // This lets the hero stop flush against a wall instead of not moving.
                    stepsX = countOpenX(currX, currY, stepX);
                }
                if (stepY != 0)
                {
                    stepsY = countOpenY(currX, currY, stepY);
                }

                if (stepsX != 0 || stepsY != 0)
                {
                    // A direction key sets only one axis, so at most one of stepsX and stepsY is
                    // non-zero here.
                    nextStep = MathUtil.pack(stepsX, stepsY);
                }
                else
                {
                    // 尝试绕过障碍物
                    int tileSize = 24;
                    // Corner sliding. When the way is blocked, the code looks one tile ahead and
                    // searches sideways for a walkable tile. The hero then moves perpendicular
                    // toward the nearer opening, at most level pixels per call.
                    TileMap map = AccountManager.currentScreen;
                    if (map != null)
                    {
                        int currPixX = currX;
                        int currPixY = currY;
                        if (Math.abs(stepX) > Math.abs(stepY))
                        {
                            if (stepX != 0)
                            {
                                int tryX = currPixX + (stepX < 0 ? -tileSize : tileSize);
                                // The search runs upward from the tile one step ahead. The result
                                // is the pixel shift that reaches a walkable row there, or -1 if
                                // there is none.
                                int stepUp = findOpenStepY(tryX, currPixY, (byte) 3);
                                if (stepUp != -1)
                                {
                                    // The hero itself must be able to move that far from where it
                                    // stands. Otherwise the upward option is dropped.
                                    int countUp = -countOpenY(currPixX, currPixY, -stepUp);
                                    if (countUp == 0 || countUp < stepUp)
                                    {
                                        stepUp = -1;
                                    }
                                }
                                int stepDown = findOpenStepY(tryX, currPixY, (byte) 2);
                                if (stepDown != -1)
                                {
                                    int countDown = countOpenY(currPixX, currPixY, stepDown);
                                    if (countDown == 0 || countDown < stepDown)
                                    {
                                        stepDown = -1;
                                    }
                                }
                                if (stepUp != -1 || stepDown != -1)
                                {
                                    // Up wins only when strictly shorter or when down is
                                    // unavailable, so ties slide down. Example: up 10, down 14,
                                    // level 4 gives pack(0, -4).
                                    if (stepUp != -1 && (stepUp < stepDown || stepDown == -1))
                                    {
                                        nextStep = MathUtil.pack(0, -Math.min(level, stepUp));
                                    }
                                    else
                                    {
                                        nextStep = MathUtil.pack(0, Math.min(level, stepDown));
                                    }
                                }
                                else
                                {
                                    nextStep = 0;
                                }
                            }
                            else
                            {
                                nextStep = 0;
                            }
                        }
                        else if (stepY != 0)
                        {
                            // Vertical case, mirrored. The code looks one row ahead and searches
                            // left (1) and right (0) for an opening.
                            int tryY = currPixY + (stepY < 0 ? -tileSize : tileSize);
                            int stepLeft = findOpenStepX(currPixX, tryY, (byte) 1);
                            if (stepLeft != -1)
                            {
                                int countLeft = -countOpenX(currPixX, currPixY, -stepLeft);
                                if (countLeft == 0 || countLeft < stepLeft)
                                {
                                    stepLeft = -1;
                                }
                            }
                            int stepRight = findOpenStepX(currPixX, tryY, (byte) 0);
                            if (stepRight != -1)
                            {
                                int countRight = countOpenX(currPixX, currPixY, stepRight);
                                if (countRight == 0 || countRight < stepRight)
                                {
                                    stepRight = -1;
                                }
                            }
                            if (stepLeft != -1 || stepRight != -1)
                            {
                                // Left wins only when strictly shorter or when right is
                                // unavailable; ties slide right, capped at level.
                                if (stepLeft != -1 && (stepLeft < stepRight || stepRight == -1))
                                {
                                    nextStep = MathUtil.pack(-Math.min(level, stepLeft), 0);
                                }
                                else
                                {
                                    nextStep = MathUtil.pack(Math.min(level, stepRight), 0);
                                }
                            }
                            else
                            {
                                nextStep = 0;
                            }
                        }
                        else
                        {
                            nextStep = 0;
                        }
                    }
                    else
                    {
                        nextStep = 0;
                    }
                }
            }

            if (nextStep != 0)
            {
                // Steps are unpacked to short pixel deltas, for queued and key-driven steps alike.
                short moveX = (short) MathUtil.unpackX(nextStep);
                short moveY = (short) MathUtil.unpackY(nextStep);

                if (moveX != 0 || moveY != 0)
                {
                    // The cells the hero would cover after the move are checked first. If a quest
                    // starts there, the hero does not move.
                    if (tryStep(hero, moveX, moveY, false))
                    {
                        return;
                    }

                    // The move is issued as an effect on the hero rather than by changing its
                    // position here.
                    Command2 moveCmd = Command2.create(hero.getId(), moveX, moveY, hero.getType());
                    hero.addEffect(moveCmd);
                }
            }
        }
    }

    /**
     * 构建移动路径
     */
    public static Vector buildPath(Unit actor, int speed, Vector directions)
    {
        // Converts per-tile Byte directions (8 means none) into packed pixel steps of at most
        // speed pixels each. An empty Vector is returned for a null route or no current map.
        Vector moves = new Vector();
        if (directions == null)
        {
            return moves;
        }

        TileMap map = AccountManager.currentScreen;
        if (map == null)
        {
            return moves;
        }

        int startPixX = actor.getPosX();
        int startPixY = actor.getPosY();
        int cellX = actor.getCellX();
        int cellY = actor.getCellY();
        int tileSize = 24;

        // The walk is traced from the top-left pixel of the hero's cell, not from its actual pixel
        // position.
        int currentX = cellX * tileSize;
        int currentY = cellY * tileSize;

        // This is the Manhattan distance from the hero's real position to the traced point.
        // Whenever the trace reaches a point at least as close, every step queued so far is
        // dropped, so the path starts at the traced point nearest the hero.
        int bestExtraPix = Math.abs(startPixX - currentX) + Math.abs(startPixY - currentY);
        int bestPixelX = currentX;
        int bestPixelY = currentY;

        int pathLen = directions.size();

        for (int i = 0; i < pathLen;)
        {
            byte dir = ((Byte) directions.elementAt(i)).byteValue();
            i++;

            // Entries of 8 carry no movement and are skipped.
            if (dir == 8)
            {
                continue;
            }

            // 查看下一方向判断是否转弯
            byte nextDir = 8;
            if (i < pathLen)
            {
                nextDir = ((Byte) directions.elementAt(i)).byteValue();
            }

            // Two consecutive different directions are merged into one diagonal tile move. This
            // happens only when the tile beside the current one in the next direction is walkable,
            // so no blocked corner is cut.
            boolean isTurn = nextDir != 8 && nextDir != dir;
            int turnCheck = neighborTile(cellX, cellY, nextDir);
            if (!map.isWalkable(MathUtil.unpackX(turnCheck), MathUtil.unpackY(turnCheck)))
            {
                isTurn = false;
            }

            if (!isTurn)
            {
                // Example: speed 5 over one 24-pixel tile queues steps of 5, 5, 5, 5 and 4.
                for (int remaining = tileSize; remaining > 0; remaining -= speed)
                {
                    int stepSize = Math.min(remaining, speed);
                    int dx = deltaX(dir, stepSize);
                    int dy = deltaY(dir, stepSize);
                    moves.addElement(new Integer(MathUtil.pack(dx, dy)));
                    currentX += dx;
                    currentY += dy;

                    // Example: hero at pixel (50, 24) in cell (2, 1) starts 2 pixels from the cell
                    // origin (48, 24). Heading right at speed 2, the first step reaches (50, 24)
                    // at distance 0, clears the queue and stops further checks.
                    if (bestExtraPix > 0)
                    {
                        int extra = Math.abs(startPixX - currentX) + Math.abs(startPixY - currentY);
                        if (extra <= bestExtraPix)
                        {
                            bestExtraPix = extra;
                            bestPixelX = currentX;
                            bestPixelY = currentY;
                            moves.removeAllElements();
                        }
                    }
                }
                // cellX and cellY follow the tile the trace has reached, for the next turn check.
                int nextTile = neighborTile(cellX, cellY, dir);
                cellX = MathUtil.unpackX(nextTile);
                cellY = MathUtil.unpackY(nextTile);
            }
            else
            {
                for (int remaining = tileSize; remaining > 0; remaining -= speed)
                {
                    int stepSize = Math.min(remaining, speed);
                    int dx1 = deltaX(dir, stepSize);
                    int dy1 = deltaY(dir, stepSize);
                    int dx2 = deltaX(nextDir, stepSize);
                    int dy2 = deltaY(nextDir, stepSize);
                    dx1 += dx2;
                    dy1 += dy2;
                    // Each merged step moves stepSize on both axes at once.
                    moves.addElement(new Integer(MathUtil.pack(dx1, dy1)));
                    currentX += dx1;
                    currentY += dy1;

                    if (bestExtraPix > 0)
                    {
                        int extra = Math.abs(startPixX - currentX) + Math.abs(startPixY - currentY);
                        if (extra <= bestExtraPix)
                        {
                            bestExtraPix = extra;
                            bestPixelX = currentX;
                            bestPixelY = currentY;
                            moves.removeAllElements();
                        }
                    }
                }
                int afterStep = neighborTile(cellX, cellY, dir);
                int afterNext = neighborTile(MathUtil.unpackX(afterStep), MathUtil.unpackY(afterStep), nextDir);
                cellX = MathUtil.unpackX(afterNext);
                cellY = MathUtil.unpackY(afterNext);
                // The merged move consumes the next direction entry as well.
                i++;
            }
        }

        // 移动回最优点
        Vector insertMoves = new Vector();
        // Steps from the hero's real pixel position to the best traced point, X first and then Y,
        // are prepended so the queue begins where the hero stands. In the example above nothing is
        // added, since the best point equals the start.
        if (bestPixelX != startPixX)
        {
            if (bestPixelX > startPixX)
            {
                for (int remaining = bestPixelX - startPixX; remaining > 0; remaining -= speed)
                {
                    int step = MathUtil.pack(Math.min(remaining, speed), 0);
                    insertMoves.addElement(new Integer(step));
                }
            }
            else
            {
                for (int remaining = startPixX - bestPixelX; remaining > 0; remaining -= speed)
                {
                    int step = MathUtil.pack(-Math.min(remaining, speed), 0);
                    insertMoves.addElement(new Integer(step));
                }
            }
        }
        if (bestPixelY != startPixY)
        {
            if (bestPixelY > startPixY)
            {
                for (int remaining = bestPixelY - startPixY; remaining > 0; remaining -= speed)
                {
                    int step = MathUtil.pack(0, Math.min(remaining, speed));
                    insertMoves.addElement(new Integer(step));
                }
            }
            else
            {
                for (int remaining = startPixY - bestPixelY; remaining > 0; remaining -= speed)
                {
                    int step = MathUtil.pack(0, -Math.min(remaining, speed));
                    insertMoves.addElement(new Integer(step));
                }
            }
        }

        // 将回溯移动插入到开头
        for (int i = insertMoves.size() - 1; i >= 0; i--)
        {
            // Inserting from the back keeps the steps in their built order at the front.
            moves.insertElementAt(insertMoves.elementAt(i), 0);
        }

        return moves;
    }

    // ==================== 辅助方法 ====================

    /**
     * 检测目标位置的对象并尝试与之交互
     */
    private static boolean tryStep(Player2 actor, int dx, int dy, boolean screenMode)
    {
        // In screen mode, dx and dy are a map pixel position, selId is reset and one point is
        // checked. Otherwise every cell the hero would cover after moving by (dx, dy) is checked.
        Object core = null;
        int[][] coords;
        if (screenMode)
        {
            selId = -1;
            coords = new int[][]
            {
                {
                    dx, dy
                }
            };
        }
        else
        {
            coords = actor.coveredCells(dx, dy);
        }

        for (int i = 0; i < coords.length; i++)
        {
            Quest2 obj;
            if (screenMode)
            {
                obj = AccountManager.findObjectAtPixel(coords[i][0], coords[i][1]);
            }
            else
            {
                obj = AccountManager.findObjectAtTile(coords[i][0], coords[i][1]);
            }

            // Types 1 and 4 and objects that are not completed are ignored.
            if (obj == null || obj.type == 1 || obj.type == 4)
                continue;
            if (!obj.isCompleted())
                continue;

            if (screenMode)
            {
                selId = (short) obj.getId();
                return true;
            }

            // A walked path triggers only the object chosen by the tap, so passing other objects
            // does nothing. The current step was already popped, so on the last step of a path any
            // object qualifies.
            if (_path.size() <= 0 || selId == obj.getId())
            {
                boolean started = Quest2.startQuest(obj);
                return started;
            }
        }
        return false;
    }

    /**
     * 计算X方向可移动距离
     */
    private static int countOpenX(int startX, int startY, int dx)
    {
        // Returns the signed pixel distance the hero can move along X, capped at dx. It checks
        // both rows its 24-pixel height may overlap, and returns 0 without a map.
        TileMap map = AccountManager.currentScreen;
        if (map == null)
        {
            return 0;
        }

        int tileSize = 24;
        int tileX = startX / tileSize;
        int subPixX = startX % tileSize;
        int tileY1 = startY / tileSize;
        int tileY2 = (startY + tileSize - 1) / tileSize;
        int totalMove = 0;

        if (dx < 0)
        {
            // Example: startX 50 (tile 2, 2 pixels in) and dx -5. The first 2 pixels need no
            // check. If tile 1 is walkable, the total reaches -26 and -5 is returned; if it is
            // blocked, -2 is returned and the hero stops at x 48.
            if (subPixX != 0)
            {
                totalMove -= subPixX;
                if (totalMove <= dx)
                {
                    return dx;
                }
            }
            for (int tx = tileX - 1; tx >= 0; tx--)
            {
                if (!map.isWalkable(tx, tileY1))
                {
                    return totalMove;
                }
                if (tileY2 != tileY1 && !map.isWalkable(tx, tileY2))
                {
                    return totalMove;
                }
                totalMove -= tileSize;
                if (totalMove <= dx)
                {
                    return dx;
                }
            }
        }
        else
        {
            // Moving right, the rightmost overlapped tile is used. For startX 50 that is tile 3,
            // and 22 pixels are free before tile 4 must be checked.
            tileX = (startX + tileSize - 1) / tileSize;
            if (subPixX != 0)
            {
                totalMove += tileSize - subPixX;
                if (totalMove >= dx)
                {
                    return dx;
                }
            }
            for (int tx = tileX + 1; tx < map.cols; tx++)
            {
                if (!map.isWalkable(tx, tileY1))
                {
                    return totalMove;
                }
                if (tileY2 != tileY1 && !map.isWalkable(tx, tileY2))
                {
                    return totalMove;
                }
                totalMove += tileSize;
                if (totalMove >= dx)
                {
                    return dx;
                }
            }
        }
        return totalMove;
    }

    /**
     * 计算Y方向可移动距离
     */
    private static int countOpenY(int startX, int startY, int dy)
    {
        // Same as countOpenX with the axes swapped. It checks both columns the hero's width may
        // overlap.
        TileMap map = AccountManager.currentScreen;
        if (map == null)
        {
            return 0;
        }

        int tileSize = 24;
        int tileY = startY / tileSize;
        int subPixY = startY % tileSize;
        int tileX1 = startX / tileSize;
        int tileX2 = (startX + tileSize - 1) / tileSize;
        int totalMove = 0;

        if (dy < 0)
        {
            if (subPixY != 0)
            {
                totalMove -= subPixY;
                if (totalMove <= dy)
                {
                    return dy;
                }
            }
            for (int ty = tileY - 1; ty >= 0; ty--)
            {
                if (!map.isWalkable(tileX1, ty))
                {
                    return totalMove;
                }
                if (tileX2 != tileX1 && !map.isWalkable(tileX2, ty))
                {
                    return totalMove;
                }
                totalMove -= tileSize;
                if (totalMove <= dy)
                {
                    return dy;
                }
            }
        }
        else
        {
            tileY = (startY + tileSize - 1) / tileSize;
            if (subPixY != 0)
            {
                totalMove += tileSize - subPixY;
                if (totalMove >= dy)
                {
                    return dy;
                }
            }
            for (int ty = tileY + 1; ty < map.rows; ty++)
            {
                if (!map.isWalkable(tileX1, ty))
                {
                    return totalMove;
                }
                if (tileX2 != tileX1 && !map.isWalkable(tileX2, ty))
                {
                    return totalMove;
                }
                totalMove += tileSize;
                if (totalMove >= dy)
                {
                    return dy;
                }
            }
        }
        return totalMove;
    }

    /**
     * 查找可行走的X方向步数
     * dir: 0=右, 1=左
     */
    private static int findOpenStepX(int startX, int startY, byte dir)
    {
        // Searches the row containing startY, left (1) or right (0), for the nearest walkable
        // column. It returns the pixel shift, or -1 for a row outside the map, an unknown dir or
        // no opening. It returns 0 when there is no map.
        TileMap map = AccountManager.currentScreen;
        if (map == null)
        {
            return 0;
        }

        int tileSize = 24;
        int tileX = startX / tileSize;
        int subPixX = startX % tileSize;
        int subPixEnd = (startX + tileSize - 1) / tileSize;
        int tileY = startY / tileSize;

        if (tileY < 0 || tileY >= map.rows)
        {
            return -1;
        }

        int offset = 0;
        int steps = 0;

        if (dir == 1)
        {
            if (subPixX != 0)
            {
                // A hero straddling two columns needs no shift if both are walkable. With no
                // sub-pixel offset, a walkable start column also returns 0 from the loop.
                if (map.isWalkable(tileX, tileY) && map.isWalkable(subPixEnd, tileY))
                {
                    return 0;
                }
                offset = subPixX;
            }
            tileX = (startX - offset) / tileSize;

            for (int tx = tileX; tx >= 0; tx--)
            {
                if (map.isWalkable(tx, tileY))
                {
                    steps = offset;
                    return steps;
                }
                offset += tileSize;
            }
        }
        else if (dir == 0)
        {
            if (subPixX != 0)
            {
                if (map.isWalkable(tileX, tileY) && map.isWalkable(subPixEnd, tileY))
                {
                    return 0;
                }
                // Example: startX 50, right, with tile 2 or 3 blocked. The offset becomes 22 and
                // the search starts at tile 3, returning 22 there or 46 at tile 4.
                offset = tileSize - subPixX;
            }
            tileX = (startX + offset) / tileSize;

            for (int tx = tileX; tx < map.cols; tx++)
            {
                if (map.isWalkable(tx, tileY))
                {
                    steps = offset;
                    return steps;
                }
                offset += tileSize;
            }
        }
        else
        {
            return -1;
        }

        return -1;
    }

    /**
     * 查找可行走的Y方向步数
     * dir: 2=下, 3=上
     */
    private static int findOpenStepY(int startX, int startY, byte dir)
    {
        // Same as findOpenStepX on columns: 3 searches up and 2 searches down.
        TileMap map = AccountManager.currentScreen;
        if (map == null)
        {
            return 0;
        }

        int tileSize = 24;
        int tileY = startY / tileSize;
        int subPixY = startY % tileSize;
        int subPixEnd = (startY + tileSize - 1) / tileSize;
        int tileX = startX / tileSize;

        if (tileX < 0 || tileX >= map.cols)
        {
            return -1;
        }

        int offset = 0;
        int steps = 0;

        if (dir == 3)
        {
            if (subPixY != 0)
            {
                if (map.isWalkable(tileX, tileY) && map.isWalkable(tileX, subPixEnd))
                {
                    return 0;
                }
                offset = subPixY;
            }
            tileY = (startY - offset) / tileSize;

            for (int ty = tileY; ty >= 0; ty--)
            {
                if (map.isWalkable(tileX, ty))
                {
                    steps = offset;
                    return steps;
                }
                offset += tileSize;
            }
        }
        else if (dir == 2)
        {
            if (subPixY != 0)
            {
                if (map.isWalkable(tileX, tileY) && map.isWalkable(tileX, subPixEnd))
                {
                    return 0;
                }
                offset = tileSize - subPixY;
            }
            tileY = (startY + offset) / tileSize;

            for (int ty = tileY; ty < map.rows; ty++)
            {
                if (map.isWalkable(tileX, ty))
                {
                    steps = offset;
                    return steps;
                }
                offset += tileSize;
            }
        }
        else
        {
            return -1;
        }

        return -1;
    }

    /**
     * 获取方向
     */
    public static byte directionOf(int dx, int dy, boolean canDiagonal)
    {
        // Directions: 0 right, 1 left, 2 down, 3 up, 4 up-left, 5 down-left, 6 up-right, 7
        // down-right, 8 none. X takes precedence when diagonals are not allowed.
        if (dx > 0)
        {
            if (canDiagonal)
            {
                if (dy > 0) return 7;
                if (dy < 0) return 6;
            }
            return 0;
        }
        if (dx < 0)
        {
            if (canDiagonal)
            {
                if (dy > 0) return 5;
                if (dy < 0) return 4;
            }
            return 1;
        }
        if (dy > 0) return 2;
        if (dy < 0) return 3;
        return 8;
    }

    /**
     * 获取邻居格子
     */
    public static int neighborTile(int x, int y, int dir)
    {
        int nx = x, ny = y;
        // Any other dir, such as 8, returns the same cell packed.
        switch (dir)
        {
            case 0:
                nx = x + 1;
                break;
            case 1:
                nx = x - 1;
                break;
            case 2:
                ny = y + 1;
                break;
            case 3:
                ny = y - 1;
                break;
            case 5:
                nx = x - 1;
                ny = y + 1;
                break;
            case 7:
                nx = x + 1;
                ny = y + 1;
                break;
            case 4:
                nx = x - 1;
                ny = y - 1;
                break;
            case 6:
                nx = x + 1;
                ny = y - 1;
                break;
        }
        return MathUtil.pack(nx, ny);
    }

    /**
     * 反转方向
     */
    public static byte reverseDirection(int dir)
    {
        // Only the four axis directions reverse; diagonals and 8 give 8.
        switch (dir)
        {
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
     * X方向移动量
     */
    public static int deltaX(byte dir, int speed)
    {
        // Only directions 0 and 1 move along X. A diagonal gives 0, which is why buildPath
        // produces diagonals only by merging turns.
        switch (dir)
        {
            case 0:
                return speed;
            case 1:
                return -speed;
        }
        return 0;
    }

    /**
     * Y方向移动量
     */
    public static int deltaY(byte dir, int speed)
    {
        switch (dir)
        {
            case 2:
                return speed;
            case 3:
                return -speed;
        }
        return 0;
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化路径和偏移表
     */
    public static void cinitclone()
    {
        // _path starts empty and selId at -1, so no object is selected.
        _path = new Vector();
        selId = -1;
        Cell = new byte[][]
        {
            {
                0, 0
            },
            {
                -1, 0
            },
            {
                1, 0
            },
            {
                0, -1
            },
            {
                0, 1
            },
            {
                -1, -1
            },
            {
                1, -1
            },
            {
                -1, 1
            },
            {
                1, 1
            },
            {
                -2, 2
            },
            {
                -2, 1
            },
            {
                -2, 0
            },
            {
                -2, -1
            },
            {
                -2, -2
            },
            {
                -1, -2
            },
            {
                0, -2
            },
            {
                1, -2
            },
            {
                2, -2
            },
            {
                2, -1
            },
            {
                2, 0
            },
            {
                2, 1
            },
            {
                2, 2
            },
            {
                1, 2
            },
            {
                0, 2
            },
            {
                -1, 2
            }
        };
    }

    /**
     * 重置
     */
    public static void clears()
    {
        // Everything here is released. cinitclone has to run again before any code touches _path
        // or Cell.
        _path = null;
        Game = null;
        selId = 0;
        Cell = null;
    }

    /**
     * 确认取消对话框
     */
    private static void confirmCancel()
    {
        byte result = MenuScreen.showMessageTimed("Hủy tìm đường", "Có hủy tìm đường không? ", 17);
        // Only a result of 10 cancels the hero's move; any other answer leaves it walking.
        if (result == 10)
        {
            AccountManager.player.cancelMove();
        }
    }

    // ==================== 类初始化 ====================
    static
    {
        Static.regClass(44);
        // Builds _path, selId and Cell as the class loads, so handleKey can use them at once.
        cinitclone();
    }
}
