/*
 * Holds the shared game-session state: the current map, the player, the table of map objects and
 * actors, and a few cross-call values. It also provides the routines that act on that state, which
 * look up, hit-test and route to objects, ask for a battle or a server-side monster area, and
 * equip, discard or sell inventory items. Object lookups scan the `objects` array in order and
 * return the first match, so earlier entries win when several overlap. Path finding runs a
 * breadth-first search, using currentDialog's visited grid and its layerA/layerB arrays as a
 * queue. Discard and sell change the inventory only after sendAndWait returns true.
 */
package game2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Game {
    public static int[] cachedInts;
    public static Animation connection;
    public static int count;
    public static int clickCount;
    public static int pressedKey;
    public static long frameTime;
    public static String lastKey;
    public static String userName;
    public static Player2 player;
    public static TileMap currentDialog;
    public static Hashtable actorTable;
    private static Vector eventQueue;
    public static Hashtable effects;
    private static QuestNpc[] objects;
    /**
     * Last id passed to Layout.create; it is advanced through StringUtil.nextId before each
     * locally built battle, so every battle gets a fresh id.
     */
    private static int roomID;
    /**
     * Earliest time in milliseconds at which a cooldown-checked monster-area request is accepted
     * again; each request sets it to now plus 5000.
     */
    public static long lastUpdateTime;
    /**
     * Both queue indices are reset to 0 at the start of every findPath call, so their values
     * between calls carry no meaning.
     */
    private static int old_x2;
    private static int old_y;

    public static QuestNpc[] getObjects() {
        return objects;
    }

    /**
     * Returns the first non-null object whose id equals i, or null when none matches or the object
     * array has not been set.
     */
    public static QuestNpc getObjectById(int i, boolean isCheckAboutEntryObj) {
        if (objects == null) {
            return null;
        }
        int length = objects.length;
        for (int i2 = 0; i2 < length; i2++) {
            QuestNpc questNpc = objects[i2];
            if (questNpc != null && questNpc.getId() == i) {
                return questNpc;
            }
        }
        return null;
    }

    public static QuestNpc findObject(int id) {
        return getObjectById(id, false);
    }

    /**
     * Only open objects count. Type 8 objects match any tile for which isInRange is true, so one
     * of them may cover several tiles; every other type matches only its own column and row.
     */
    public static QuestNpc findObjectAtTile(int col, int row) {
        if (objects == null) {
            return null;
        }
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            QuestNpc questNpc = objects[i];
            if (questNpc != null && questNpc.isOpen()) {
                if (questNpc.type == 8) {
                    if (questNpc.isInRange(col, row)) {
                        return questNpc;
                    }
                } else if (col == questNpc.getCol() && row == questNpc.getRow()) {
                    return questNpc;
                }
            }
        }
        return null;
    }

    /**
     * Hit-tests the pixel point (px, py) against open objects other than types 1 and 4. The box is
     * sized from the sprite, or from Painter.cursorImage when flag bit 65536 is set, or else 24 by
     * 24. It is then capped at 48 wide and 100 tall.
     */
    public static QuestNpc pickObjectAt(int px, int py) {
        if (objects == null) {
            return null;
        }
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            QuestNpc questNpc = objects[i];
            if (questNpc != null && questNpc.isOpen() && questNpc.type != 1 && questNpc.type != 4) {
                int w = 24;
                int h = 24;
                Icon icon = questNpc.getSprite();
                Image cursorImg = null;
                if (icon != null) {
                    w = icon.getWidth();
                    h = icon.getHeight();
                } else if (questNpc.hasFlagBit(65536) && (cursorImg = Painter.cursorImage) != null) {
                    w = cursorImg.getWidth();
                    h = cursorImg.getHeight();
                }
                if (w > 48) {
                    w = 48;
                }
                if (h > 100) {
                    h = 100;
                }
                // The box is centred on x + 12 and its bottom sits at y + 24. Example: x = 48, y =
                // 72, w = 30, h = 40 gives cx = 60, left = 45, top = 56, so the box spans 45..75
                // across and 56..96 down.
                int cx = questNpc.getX() + 12;
                int top = (questNpc.getY() + 24) - h;
                int left = cx - (w / 2);
                // Type 8 objects skip the box and are tested by tile, dividing the pixels by 24;
                // for example (50, 30) checks tile (2, 1).
                if (questNpc.type == 8) {
                    if (questNpc.isInRange(px / 24, py / 24)) {
                        return questNpc;
                    }
                } else if (StringUtil.contains(left, top, w, h, px, py)) {
                    // Only a hit drawn with a sprite or the cursor image gets its area marked; a
                    // hit on the default 24-by-24 box still returns the object without marking.
                    if (icon != null || questNpc.hasFlagBit(65536)) {
                        Painter.markArea(left, top, w, h);
                    }
                    return questNpc;
                }
            }
        }
        return null;
    }

    /**
     * Draws a route from the player's tile to the first placed object that is not type 1. It does
     * nothing when there is no such object, no current map or no player.
     */
    private static void showMoveHint() {
        if (objects == null) {
            return;
        }
        Piece target = null;
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            QuestNpc questNpc = objects[i];
            if (questNpc != null && questNpc.isPlaced() && questNpc.type != 1) {
                target = questNpc;
                break;
            }
        }
        if (target == null) {
            return;
        }
        if (currentDialog == null || player == null) {
            return;
        }
        currentDialog.drawRoute(player, player.getCol(), player.getRow(), target.getCol(), target.getRow(), 4);
    }

    /**
     * Returns the first non-null Skill whose skillId equals pos1 and whose totalLevel equals pos2;
     * a null vector gives null.
     */
    public static Skill findEntryByPos(Vector entries, int pos1, int pos2) {
        if (entries == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            Skill skill = (Skill) entries.elementAt(i);
            if (skill != null && skill.skillId == pos1 && skill.totalLevel == pos2) {
                return skill;
            }
        }
        return null;
    }

    /**
     * Skips the cooldown check, but lastUpdateTime is still pushed 5 seconds ahead.
     */
    public static void enterMonsterArea(int monsterTemplateId) {
        tryEnterMonsterArea(monsterTemplateId, false);
    }

    private static boolean tryEnterMonsterArea(int monsterTemplateId, boolean checkCooldown) {
        // at most one request per 5 seconds when the cooldown is checked
        if (checkCooldown && System.currentTimeMillis() < lastUpdateTime) {
            return false;
        }
        // isUnsafe selects the server path. It is set when the player has a pet and is online,
        // when GameTables.isRange10000To15000 accepts the id, when a screen is showing, or when no
        // local battle could be built.
        boolean isUnsafe = false;
        if (player.hasPet() && player.isOnline()) {
            isUnsafe = true;
        }
        if (GameTables.isRange10000To15000(monsterTemplateId)) {
            isUnsafe = true;
        }
        if (MainCanvas.hasCurrentScreen()) {
            isUnsafe = true;
        }
        Layout generated = null;
        if (!isUnsafe) {
            // Ids of zero or less skip the lookup. A missing template posts a notice containing
            // the id and then falls back to the server request.
            MonsterTemplate template = monsterTemplateId <= 0 ? null
                    : (MonsterTemplate) effects.get(new Integer(monsterTemplateId));
            Layout battle;
            if (template == null) {
                ChatMessage.postNotice(GameUtil.fillPlaceholder("Không tìm thấy nhóm quái vật bản địa %U", "" + monsterTemplateId));
                battle = null;
            } else {
                Player2[] squad = MonsterTemplate.createSquad(player, template);
                // roomID is advanced before it is passed on, so each generated battle gets a new
                // id.
                battle = Layout.create(roomID = StringUtil.nextId(roomID), squad, template);
            }
            generated = battle;
            if (battle == null) {
                isUnsafe = true;
            }
        }
        // The position update is sent before either branch, so any pending move goes out ahead of
        // the request.
        PacketFactory.sendPositionIfChanged();
        if (isUnsafe) {
            // On the server path the call blocks on sendAndWait with the template id, and no local
            // battle is handed to MainCanvas.
            PacketFactory.sendAndWait(PacketFactory.newShopRequest(monsterTemplateId));
        } else {
            // On the local path the code sends the request, clears lastSyncTime, sends a
            // keep-alive, stores the built Layout in MainCanvas.battleData and queues event 30.
            PacketFactory.send(PacketFactory.newQuestRequest());
            PacketFactory.lastSyncTime = 0L;
            PacketFactory.keepAlive();
            MainCanvas.battleData = generated;
            queueEvent(30);
        }
        // This runs on both paths, including when the template was missing.
        lastUpdateTime = System.currentTimeMillis() + 5000L;
        return true;
    }

    /**
     * Blocks until the level-action request for screenIdx is answered; the result of sendAndWait
     * is discarded.
     */
    public static void showScreen(int screenIdx) {
        PacketFactory.sendAndWait(PacketFactory.newLevelAction(screenIdx));
    }

    // walks back from the goal along decreasing step numbers, prepending directions (0 left, 1 right, 2 up, 3 down)
    private static void tracePathBack(int endX, int endY, byte stepN, Vector pathOut) {
        int cx = endX;
        int cy = endY;
        // Each pass moves to a neighbour whose visited value is one less, trying left, right, up
        // and then down; the first match wins. The byte names the side of the current tile on
        // which that neighbour lies. If no neighbour matches, the position stays put but stepN
        // still drops, so the loop always ends after stepN passes.
        while (stepN > 0) {
            stepN = (byte) (stepN - 1);
            int lx = cx - 1;
            int rx = cx + 1;
            int uy = cy - 1;
            int dy = cy + 1;
            if (lx >= 0 && currentDialog.visited[cy][lx] == stepN) {
                cx = lx;
                pathOut.insertElementAt(new Byte((byte) 0), 0);
            } else {
                if (rx < currentDialog.cols && currentDialog.visited[cy][rx] == stepN) {
                    cx = rx;
                    pathOut.insertElementAt(new Byte((byte) 1), 0);
                } else {
                    if (uy >= 0 && currentDialog.visited[uy][cx] == stepN) {
                        cy = uy;
                        pathOut.insertElementAt(new Byte((byte) 2), 0);
                    } else {
                        if (dy < currentDialog.rows && currentDialog.visited[dy][cx] == stepN) {
                            cy = dy;
                            pathOut.insertElementAt(new Byte((byte) 3), 0);
                        }
                    }
                }
            }
        }
    }

    private static boolean isTilePassable(int col, int row, boolean ignoreObstacles) {
        return currentDialog.isWalkable(col, row);
    }

    // breadth-first search over the tile map; old_y is the queue head, old_x2 the queue tail
    public static Vector findPath(int startCol, int startRow, int goalCol, int goalRow, boolean ignoreObstacles) {
        Vector path = new Vector();
        // An empty vector means there is no route: no map, a start outside the grid, an
        // unreachable or out-of-grid goal, or a goal equal to the start, since the start is never
        // re-enqueued.
        if (currentDialog == null) {
            return path;
        }
        if (startCol < 0 || startRow < 0 || startCol >= currentDialog.cols || startRow >= currentDialog.rows) {
            return path;
        }
        // The search treats a visited value of -1 as unseen, so the grid is reset on every call
        // before the start is marked as step 0.
        currentDialog.clearVisited();
        old_y = 0;
        old_x2 = 0;
        currentDialog.visited[startRow][startCol] = 0;
        // Coordinates and step counts are stored as bytes, so columns, rows and path lengths must
        // stay within 0..127.
        currentDialog.layerA[old_x2] = (byte) startCol;
        currentDialog.layerB[old_x2++] = (byte) startRow;
        while (old_x2 > old_y) {
            byte nx = currentDialog.layerA[old_y];
            byte ny = currentDialog.layerB[old_y++];
            // A neighbour gets one more than the current cell's value, so visited holds the number
            // of moves from the start.
            byte stepN = (byte) (currentDialog.visited[ny][nx] + 1);
            int lx = nx - 1;
            int rx = nx + 1;
            int uy = ny - 1;
            int dy = ny + 1;
            // Neighbours are expanded left, down, right, up. The search returns as soon as the
            // goal is enqueued, which is already the shortest route because every move costs one.
            // Example: start (0,0) and goal (2,0) on an open map mark the goal as step 2, and the
            // trace back yields the bytes 0, 0.
            if (lx >= 0 && isTilePassable(lx, ny, false) && currentDialog.visited[ny][lx] == -1) {
                currentDialog.layerA[old_x2] = (byte) lx;
                currentDialog.layerB[old_x2++] = (byte) ny;
                currentDialog.visited[ny][lx] = stepN;
                if (lx == goalCol && ny == goalRow) {
                    tracePathBack(goalCol, goalRow, currentDialog.visited[goalRow][goalCol], path);
                    return path;
                }
            }
            if (dy < currentDialog.rows && isTilePassable(nx, dy, false) && currentDialog.visited[dy][nx] == -1) {
                currentDialog.layerA[old_x2] = (byte) nx;
                currentDialog.layerB[old_x2++] = (byte) dy;
                currentDialog.visited[dy][nx] = stepN;
                if (nx == goalCol && dy == goalRow) {
                    tracePathBack(goalCol, goalRow, currentDialog.visited[goalRow][goalCol], path);
                    return path;
                }
            }
            if (rx < currentDialog.cols && isTilePassable(rx, ny, false) && currentDialog.visited[ny][rx] == -1) {
                currentDialog.layerA[old_x2] = (byte) rx;
                currentDialog.layerB[old_x2++] = (byte) ny;
                currentDialog.visited[ny][rx] = stepN;
                if (rx == goalCol && ny == goalRow) {
                    tracePathBack(goalCol, goalRow, currentDialog.visited[goalRow][goalCol], path);
                    return path;
                }
            }
            // The up neighbour uses continue to skip. A break on reaching the goal falls through
            // to the same return as an exhausted queue.
            if (uy < 0 || !isTilePassable(nx, uy, false) || currentDialog.visited[uy][nx] != -1) {
                continue;
            }
            currentDialog.layerA[old_x2] = (byte) nx;
            currentDialog.layerB[old_x2++] = (byte) uy;
            currentDialog.visited[uy][nx] = stepN;
            if (nx == goalCol && uy == goalRow) {
                tracePathBack(goalCol, goalRow, currentDialog.visited[goalRow][goalCol], path);
                break;
            }
        }
        return path;
    }

    /**
     * Gives one name per vector entry. A null entry at index 1 gets a fixed text, and a null entry
     * at any other index gets GameStrings text 4. With isBuff a name ends with the level
     * requirement in parentheses, built from text 177; otherwise it ends with text 64 followed by
     * category.
     */
    public static String[] buildItemNames(Vector items, boolean isBuff) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            Item2 item = (Item2) items.elementAt(i);
            if (item == null) {
                if (i == 1) {
                    names[i] = "Thay bảo thạch";
                } else {
                    names[i] = GameStrings.getText(4);
                }
            } else if (isBuff) {
                names[i] = new StringBuffer().append(item.name).append("(").append(GameUtil.fillPlaceholder(GameStrings.getText(177), item.levelReq + "")).append(")").toString();
            } else {
                names[i] = new StringBuffer().append(item.name).append(GameStrings.getText(64)).append(item.category).toString();
            }
        }
        return names;
    }

    /**
     * Maps a filter code to one or more item type bytes. It then collects unprotected items from
     * slot 30 through slotCount whose type matches and whose requirements the player meets. It
     * returns null when there is no player, no inventory or no type for the code.
     */
    public static Vector listItemsByType(byte filterType) {
        Player2 player2 = player;
        if (player2 == null) {
            return null;
        }
        Inventory inventory = player2.inventory;
        if (inventory == null) {
            return null;
        }
        Vector matchTypes = new Vector();
        // Codes 2 and 16 share type 9, and codes 8 and 10 share the same thirteen types. Code 17
        // adds none and so returns null below, and any unlisted code returns null at once.
        switch (filterType) {
            case 0:
                matchTypes.addElement(new Byte((byte) 8));
                break;
            case 1:
                matchTypes.addElement(new Byte((byte) 32));
                break;
            case 2:
            case 16:
                matchTypes.addElement(new Byte((byte) 9));
                break;
            case 3:
                matchTypes.addElement(new Byte((byte) 12));
                break;
            case 4:
                matchTypes.addElement(new Byte((byte) 5));
                break;
            case 5:
                matchTypes.addElement(new Byte((byte) 1));
                break;
            case 6:
                matchTypes.addElement(new Byte((byte) 7));
                break;
            case 7:
                matchTypes.addElement(new Byte((byte) 0));
                break;
            case 8:
            case 10:
                matchTypes.addElement(new Byte((byte) 13));
                matchTypes.addElement(new Byte((byte) 14));
                matchTypes.addElement(new Byte((byte) 15));
                matchTypes.addElement(new Byte((byte) 16));
                matchTypes.addElement(new Byte((byte) 17));
                matchTypes.addElement(new Byte((byte) 18));
                matchTypes.addElement(new Byte((byte) 19));
                matchTypes.addElement(new Byte((byte) 20));
                matchTypes.addElement(new Byte((byte) 21));
                matchTypes.addElement(new Byte((byte) 22));
                matchTypes.addElement(new Byte((byte) 23));
                matchTypes.addElement(new Byte((byte) 24));
                matchTypes.addElement(new Byte((byte) 34));
                break;
            case 9:
                matchTypes.addElement(new Byte((byte) 6));
                break;
            case 11:
                matchTypes.addElement(new Byte((byte) 4));
                break;
            case 12:
                matchTypes.addElement(new Byte((byte) 2));
                break;
            case 13:
                matchTypes.addElement(new Byte((byte) 3));
                break;
            case 14:
                matchTypes.addElement(new Byte((byte) 10));
                break;
            case 15:
                matchTypes.addElement(new Byte((byte) 11));
                break;
            case 17:
                break;
            default:
                return null;
        }
        if (matchTypes.size() <= 0) {
            return null;
        }
        Vector heroTypes = new Vector();
        // For codes that Inventory.isWearableType accepts, only the types that
        // inventory.indexOfType finds are kept; other codes use the full list.
        if (Inventory.isWearableType((short) filterType)) {
            int i = 0;
            while (i < matchTypes.size()) {
                Byte matchType = (Byte) matchTypes.elementAt(i);
                if (matchType != null && inventory.indexOfType(matchType.byteValue()) >= 0) {
                    heroTypes.addElement(matchType);
                }
                i++;
            }
        } else {
            heroTypes = matchTypes;
        }
        Vector result = new Vector();
        int i2 = 30;
        // The bound is inclusive, so slots[slotCount] is read; slots below 30 are never listed.
        while (i2 <= inventory.slotCount) {
            Item2 item = inventory.slots[i2];
            if (!(item == null || item.isProtected())) {
                int i3 = 0;
                // An item is added once for each matching type; the types in each list are
                // distinct, so each item is added at most once.
                while (i3 < heroTypes.size()) {
                    Byte bt = (Byte) heroTypes.elementAt(i3);
                    if (item.type == bt.byteValue() && Item2.checkRequirements(player2, item, null)) {
                        result.addElement(item);
                    }
                    i3++;
                }
            }
            i2++;
        }
        return result;
    }

    /**
     * Prunes every actor whose group id equals roomId and re-syncs capital actors whose sprite
     * code is 790. The player gets the same prune, with a sync when it is capital and no sprite
     * check, and the options are refreshed only when the player is in that group. Nothing happens
     * until both the actor table and the player exist.
     */
    public static final void clearMapObjects(int roomId) {
        if (actorTable == null) {
            return;
        }
        if (player == null) {
            return;
        }
        // elements() walks the table's values, not its keys.
        Enumeration keys = actorTable.elements();
        while (keys.hasMoreElements()) {
            Piece actor = (Piece) keys.nextElement();
            if (actor != null && actor.getGroupId() == roomId) {
                actor.prune();
                if (actor.isCapital() && actor.getSprite() != null && actor.getSprite().getCode() == 790) {
                    actor.syncView();
                }
            }
        }
        if (roomId == player.getGroupId()) {
            player.prune();
            if (player.isCapital()) {
                player.syncView();
            }
            ScreenBuilder.showOptions();
        }
    }

    public static boolean equipItem(Player2 player, Item2 item) {
        return equipItemFull(player, item, -1, null, null);
    }

    public static boolean equipItemAt(Player2 player, Item2 item, int slot) {
        return equipItemFull(player, item, slot, null, null);
    }

    /**
     * Checks the requirements, showing their text as an error on failure, and then picks a request
     * kind and sends it. It confirms that a slot exists for the item's useType before it refreshes
     * and saves state. Each failed step returns false.
     */
    public static boolean equipItemFull(Player2 player, Item2 item, int slot, Beast defaultPet, ScreenBuilder screen) {
        if (player == null) {
            return false;
        }
        Inventory inventory = player.inventory;
        if (inventory == null) {
            return false;
        }
        if (item == null) {
            return false;
        }
        boolean success = false;
        StringBuffer itemReqsText = new StringBuffer();
        if (!Item2.checkRequirements(player, item, itemReqsText)) {
            ScreenBuilder.createError(itemReqsText.toString());
            return false;
        }
        // Mounts use request kind 2. Items with upgrade level 0 and no active set use 20 when
        // timed or VIP-restricted, and 0 otherwise. Everything else uses 9. Only kind 0 is sent
        // without waiting for a reply.
        byte packetType = 0;
        if (item.isMount()) {
            packetType = 2;
        } else if (item.getUpgradeLevel() == 0 && !item.isSetActive()) {
            if (item.isTimed() || item.hasVipReq()) {
                packetType = 20;
            }
        } else {
            packetType = 9;
        }
        Packet request = PacketFactory.newEquipItem(packetType, (byte) 1, item, (byte) slot);
        if (packetType == 0) {
            PacketFactory.send(request);
        } else {
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            }
            Packet response = PacketFactory.getCurrent();
            if (response == null) {
                return false;
            }
            // from here on packetType holds the server's response code
            switch (packetType = response.getCode()) {
                case 2:
                    // Before the pet is replaced, the old pet's health is written into levelReq of
                    // the item at inventory position 1.
                    Piece oldPet = (Beast) player.getPet();
                    Item2 mountItem = player.inventory.getItemAt(1);
                    if (oldPet != null && mountItem != null) {
                        mountItem.levelReq = oldPet.getHealth();
                    }
                    Piece newPet;
                    // A supplied defaultPet is filled in place from the response; otherwise a new
                    // pet is loaded for the player.
                    if (defaultPet != null) {
                        Beast.decode(response, defaultPet);
                        newPet = defaultPet;
                    } else {
                        newPet = Beast.load(response, player);
                    }
                    if (newPet != null) {
                        newPet.syncView();
                    }
                    player.setPet(newPet);
                    success = true;
                    break;
                case 9:
                    // Code 9 applies both the update and the state from the same response; success
                    // stays false on this branch.
                    player.applyUpdate(response);
                    player.applyState(response);
                    break;
                default:
                    break;
            }
        }
        int slotAt;
        // The slot check runs after the request has already gone out. Item type 24 adds a second
        // line to the refusal message.
        if (slot != -1) {
            slotAt = player.inventory.findSlot(item.useType, new byte[]{(byte) slot});
        } else {
            slotAt = player.inventory.findSlot(item.useType);
        }
        if (slotAt < 0) {
            String message = "Không thể trang bị vật phẩm này!";
            if (item.type == 24) {
                message = new StringBuffer().append(message).append("\n(Hãy trang bị 1 vũ khí đơn thủ, rồi trang bị tay phụ)").toString();
            }
            ScreenBuilder.openDialog(GameStrings.getText(15), message, true);
            return false;
        }
        // The inventory is refreshed unless the reply code was 2; with kind 0 packetType is still
        // 0 here, so it refreshes.
        if (packetType != 2) {
            player.refreshInventory();
        }
        if (screen != null && success) {
            Object dataPet = screen.getData();
            // success is only set on the mount branch, which is where a supplied defaultPet is
            // filled, so that pet (or the newly loaded one when none was supplied) gets useType 1.
            Beast shownPet = defaultPet != null ? defaultPet : (Beast) player.getPet();
            if ((dataPet instanceof Beast) && shownPet != null && shownPet.item != null) {
                shownPet.item.useType = 1;
                screen.setData((Object) shownPet);
            }
        }
        // These refreshes run on every path that found a slot, whether or not the reply code was
        // handled.
        player.saveState();
        ScreenBuilder.showBattleResult();
        ScreenBuilder.showOptions();
        refreshBagSlots();
        return true;
    }

    /**
     * Refuses when the session fails verification, when the item is protected, or when
     * Inventory.isEquipped accepts its useType, with separate texts for mounts. It then asks for
     * confirmation, again with mount-specific wording.
     */
    public static final boolean discardItem(Player2 player, Item2 item) {
        if (!SessionCheck.verifySession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isProtected()) {
            ScreenBuilder.createError("Vật phẩm tiệm bán không thể vứt bỏ ");
            return false;
        }
        // useType is read once and used for both the equipped check and the later removal.
        short useType = item.useType;
        if (Inventory.isEquipped(useType)) {
            if (item.isMount()) {
                ScreenBuilder.createTextDialog("Phóng sinh trân thú", "Trân thú xuất chiến không thể phóng sinh!");
            } else {
                ScreenBuilder.createTextDialog("Vứt trang bị", "Vật phẩm đã trang bị không thể vứt bỏ, hãy gỡ trang bị xuống!");
            }
            return false;
        }
        byte confirmResponse;
        if (item.isMount()) {
            confirmResponse = ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("Mi đồng ý phóng sinh %U không?", item.getBaseNameLine(true)), 3);
        } else {
            confirmResponse = ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("Mi đồng ý vứt bỏ %U không?", item.getBaseNameLine(true)), 3);
        }
        // A reply of 20 from askWithType cancels, and nothing is sent.
        if (confirmResponse == 20) {
            return false;
        }
        // The item is removed by useType and the state is saved only after sendAndWait succeeds.
        if (!PacketFactory.sendAndWait(PacketFactory.newEquipItem((byte) 20, (byte) 4, item, (short) -1))) {
            return false;
        }
        player.inventory.removeItem(useType);
        player.saveState();
        return true;
    }

    /**
     * Applies the same session, protection, equipped and confirmation checks as discardItem, plus
     * isValidPartner on the player. The sale goes through buildRequest12006 with code 3, the item
     * code, useType and category.
     */
    public static final boolean sellItem(Player2 player, Item2 item) {
        if (!SessionCheck.verifySession()) {
            return false;
        }
        if (!isValidPartner(player)) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isProtected()) {
            ScreenBuilder.createError("Vật phẩm tiệm bán không thể vứt bỏ ");
            return false;
        }
        short useType = item.useType;
        if (Inventory.isEquipped(useType)) {
            ScreenBuilder.createTextDialog("Bán trang bị", "Vật phẩm đã trang bị không thể bán, hãy gỡ xuống!");
            return false;
        }
        byte nResponse = ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("Bạn đồng ý bán %U không?", item.getBaseNameLine(true)), 3);
        if (nResponse == 20) {
            return false;
        }
        if (!PacketFactory.sendAndWait(PacketFactory.buildRequest12006((short) 3, item.itemCode, useType, (byte) item.category))) {
            return false;
        }
        player.inventory.removeItem(useType);
        // The success text reports the coins as value times category; for example value 15 and
        // category 4 reports 60.
        ScreenBuilder.createError(new StringBuffer().append("Bán thành công").append(item.getBaseNameLine(true)).append(GameStrings.getText(64)).append(item.category).append(GameUtil.fillPlaceholder("\nNhận %U Đồng", (item.value * item.category) + "")).toString());
        player.saveState();
        return true;
    }

    /**
     * Delegates to unequip with no pet and no screen.
     */
    public static boolean equipItemSimple(Player2 player, Item2 item) {
        return unequip(player, item, (Beast) null, (ScreenBuilder) null);
    }
}
