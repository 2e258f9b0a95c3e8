package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameWorld {

    public static int[] itemIds;
    public static boolean busy;
    public static GameConfig config;
    public static int count;
    public static int index;
    public static int selectedIndex;
    public static long timestamp;
    public static String accountName;
    public static String label;

    // player info
    public static Player player;
    public static TileMap tileMap;

    /** hashtable<br>objects */
    public static Hashtable cache;
    private static Vector pending;
    public static Hashtable entryCache;
    private static MapObject[] blocks;
    private static int obj_monster_count;
    public static long lastTime;

    public static MapObject[] getObjects() {
        return blocks;
    }

    /**
     * Tìm đối tượng trên bản đồ theo mã id của đối tượng
     *
     * @param id mã đối tượng
     * @param isNpc không dùng
     * @return đối tượng tìm được
     */
    public static MapObject findObjectById(int id, boolean isNpc) {
        // nếu danh sách đối tượng còn rỗng thì trả về kết quả là rỗng
        if (blocks == null) {
            return null;
        }
        for (int i = 0; i < blocks.length; i++) {
            // nếu đối tượng tồn tại
            MapObject objectBlock;
            if ((objectBlock = blocks[i]) != null // nếu id của đối tượng trùng với id cần tìm
                    && objectBlock.getId() == id) // thì trả về đối tượng
            {
                return objectBlock;
            }
        }
        // không tìm thấy đối tượng cần tìm
        return null;
    }

    /**
     * Shorthand for findObjectById with isNpc set to false.
     */
    public static MapObject findObject(int id) {
        return findObjectById(id, false);
    }

    /**
     * - Tìm đối tượng theo tọa độ (xTile, yTile)
     *
     * @param xTile tọa độ x bản đồ
     * @param yTile tọa độ y bản đồ
     * @return đối tượng theo tọa độ tìm được
     */
    public static MapObject findObjectAtTile(int xTile, int yTile) {
        // nếu danh sách đối tượng còn rỗng thì trả về kết quả là rỗng
        if (blocks == null) {
            return null;
        }
        for (int i = 0; i < blocks.length; i++) {
            MapObject objectBlock;
            // nếu đối tượng tồn tại
            if ((objectBlock = blocks[i]) != null && objectBlock.isVisible()) {
                // đối tượng loại 8 tự kiểm tra vùng ô của nó
                if (objectBlock.type == 8) {
                    if (objectBlock.containsTile(xTile, yTile)) {
                        // trả về đối tượng
                        return objectBlock;
                    }
                } else // nếu không phải thì so tọa độ ô của đối tượng
                if (xTile == objectBlock.getTileX() && yTile == objectBlock.getTileY()) // thì trả về đối tượng
                {
                    return objectBlock;
                }
            }
        }
        // không tìm thấy đối tượng cần tìm
        return null;
    }

    /**
     * - Tìm đối tượng ở trục tọa độ (px,py)
     *
     * @param px toạ độ x
     * @param py toạ độ y
     * @return đối tượng trả về
     */
    public static MapObject findObjectAtPixel(int px, int py) {
        // nếu danh sách đối tượng còn rỗng thì trả về kết quả là rỗng
        if (blocks == null) {
            return null;
        }
        for (int i = 0; i < blocks.length; i++) {
            MapObject objectBlock;
            // bỏ qua đối tượng không tồn tại, không hiển thị hoặc thuộc loại 1, 4
            if ((objectBlock = blocks[i]) == null
                    || !objectBlock.isVisible()
                    || objectBlock.type == 1
                    || objectBlock.type == 4) {
                continue;
            }
            // kích thước vùng chọn lấy theo hình của đối tượng
            Image objectImage;
            int w, h;
            Sprite sprite;
            if ((sprite = objectBlock.getSprite()) != null) {
                w = sprite.getWidth();
                h = sprite.getHeight();
            } else {
                if (objectBlock.hasFlag(65536)
                        && (objectImage = Screen.npcImage) != null) {
                    w = objectImage.getWidth();
                    h = objectImage.getHeight();
                } else {
                    // With no sprite and no usable flag-65536 image, a 24x24 box (one tile) is
                    // used.
                    w = h = 24;
                }
            }
            // The hit box is capped at 48x100 px, so very large sprites do not swallow clicks
            // meant for nearby objects.
            if (w > 48) {
                w = 48;
            }
            if (h > 100) {
                h = 100;
            }
            // The selection box is bottom-centred on the object's 24-px tile. For example, an
            // object at pixel (48,96) with a 24x24 box gives x=60, y=120, left=48 and top=96.
            int x = objectBlock.getPixelX() + 12,
                    y = objectBlock.getPixelY() + 24;
            int left = x - w / 2,
                    top = y - h;
            // Type 8 is hit-tested by tile rather than by box; pixel coordinates become tiles by
            // dividing by 24.
            if (objectBlock.type == 8) {
                if (objectBlock.containsTile(px / 24, py / 24)) {
                    return objectBlock;
                }
            } else if (Utils.contains(left, top,
                    w, h, px, py)) {
                // The highlight is drawn only for objects that have a sprite or the NPC image. The
                // fallback 24x24 box is still returned, just without a highlight.
                if (sprite != null
                        || objectBlock.hasFlag(65536)) {
                    Screen.setHighlight(left, top, w, h);
                }
                return objectBlock;
            }
        }
        return null;
    }

    /**
     * tìm đối tượng đầu tiên thỏa điều kiện trong danh sách và tiến hành di chuyển đến nó
     */
    private static void moveToNearestTarget() {
        // nếu danh sách đối tượng rỗng thì hủy bỏ
        if (blocks == null) {
            return;
        }
        Entity obj = null;
        // Despite the method name, this takes the first active object in array order whose type is
        // not 1. It does not compare distances.
        for (int i = 0; i < blocks.length; i++) {
            MapObject objectBlock;
            // nếu đối tượng tồn tại
            if ((objectBlock = blocks[i]) != null
                    && objectBlock.isActive()
                    && objectBlock.type != 1) {
                obj = objectBlock;
                break;
            }
        }
        // nếu đối tượng không tồn tại thì hủy bỏ
        if (obj == null) {
            return;
        }
        if (tileMap != null && player != null) {
            // The last argument, 4, is passed through to moveTo unchanged.
            tileMap.moveTo(player, player.getTileX(), player.getTileY(), obj.getTileX(), obj.getTileY(), 4);
        }
    }

    /**
     * Returns the first slot whose x and y both match; null entries are skipped.
     */
    public static Slot findSlotByCoords(Vector slotsVector, int x, int y) {
        if (slotsVector == null) {
            return null;
        }
        for (int i = 0; i < slotsVector.size(); i++) {
            Slot elem;
            if ((elem = (Slot) slotsVector.elementAt(i)) != null // nếu toạ độ x của ô trùng với toạ độ x truyền
                    && elem.x == x // và toạ độ y của ô trùng với toạ độ y truyền
                    && elem.y == y) // thì trả về ô đó
            {
                return elem;
            }
        }
        // nếu không có ô nào thì trả về rỗng
        return null;
    }

    /**
     * bắt đầu bắt đầu chiến đấu với mã quái vật
     *
     * @param monsterTypeId mã quái vật
     */
    public static void startBattleNow(int monsterTypeId) {
        tryStartBattle(monsterTypeId, false);
    }

    private static boolean tryStartBattle(int monsterTypeId, boolean keJinh) {
        // chưa hết thời gian chờ giữa hai lần gọi chiến đấu thì bỏ qua
        if (keJinh && System.currentTimeMillis() < lastTime) {
            return false;
        }
        // Any of these conditions sends the request to the server instead of starting the battle
        // locally.
        boolean invalid = false;
        if (player.isInParty() && player.isFollowing()) {
            invalid = true;
        }
        if (TrialMode.isBattleBlocked(monsterTypeId)) {
            invalid = true;
        }
        if (BattleScreen.isActive()) {
            invalid = true;
        }
        Battle battle = null;
        if (!invalid) {
            // Ids of 0 or less never look up a group, so they always end up as an invalid local
            // start.
            MonsterGroup monster = monsterTypeId > 0
                    ? (MonsterGroup) entryCache.get(new Integer(monsterTypeId))
                    : null;
            if (monster == null) {
                DebugLog.print(TextFormat.format("Không tìm thấy nhóm quái vật bản địa %U", monsterTypeId + ""));
            } else {
                Player[] members = MonsterGroup.buildParticipants(player, monster);
                // The battle id counter advances on every local start attempt where a group is
                // found, even if Battle.create returns null.
                battle = Battle.create(obj_monster_count = Utils.nextId(obj_monster_count),
                        members, monster);
            }
            if (battle == null) {
                invalid = true;
            }
        }
        Network.resetWaiting();
        // nếu không thể bắt đầu trận chiến ở máy thì gửi yêu cầu chiến đấu lên máy chủ
        if (invalid) {
            Network.sendAndWait(Network.createBattleRequest(monsterTypeId));
        } else { // nếu không thì tiến hành chuyển sang cảnh chiến đấu
            Network.send(Network.createBattleStart());
            // lastSendTime is cleared before flush, presumably so the start message goes out at
            // once, before the screen switches to 30.
            Network.lastSendTime = 0L;
            Network.flush();
            BattleScreen.pendingBattle = battle;
            switchScreen(30);
        }
        // lần gọi chiến đấu tiếp theo phải chờ 5000ms
        lastTime = System.currentTimeMillis() + 5000L;
        return true;
    }

    /**
     * gửi yêu cầu đổi cảnh với mã bản đồ truyền
     *
     * @param mapId mã bản đồ muốn hiển thị
     */
    public static void showSceneById(int mapId) {
        Network.sendAndWait(Network.createMapRequest(mapId));
    }

    /**
     * lần ngược từ ô đích về ô xuất phát theo bảng khoảng cách và chèn các hướng đi vào đầu danh sách
     *
     * @param x tọa độ x ô đích
     * @param y tọa độ y ô đích
     * @param idx khoảng cách của ô đích
     * @param nomals danh sách hướng đi (0 trái, 1 phải, 2 lên, 3 xuống)
     */
    private static void tracePathBack(int x, int y, byte idx, Vector nomals) {
        // This walks from the target distance down to 0. Each step moves to any 4-neighbour
        // holding exactly one less, checked in the order x-1, x+1, y-1, y+1. Codes are inserted at
        // index 0, so the finished vector runs from the start toward the target. For a target at
        // distance 2, two codes are inserted.
        while (idx > 0) {
            idx--;
            int u = x - 1, // x - 1
                    n = x + 1, // x + 1
                    v = y - 1, // y - 1
                    r = y + 1; // y + 1
            // The code written depends on where the predecessor lies: 0 when it is at x-1, 1 at
            // x+1, 2 at y-1, 3 at y+1.
            if (u >= 0
                    && tileMap.distance[y][u] == idx) {
                nomals.insertElementAt(new Byte((byte) 0), 0);
                x = u;
            } else if (n < tileMap.width
                    && tileMap.distance[y][n] == idx) {
                nomals.insertElementAt(new Byte((byte) 1), 0);
                x = n;
            } else if (v >= 0
                    && tileMap.distance[v][x] == idx) {
                nomals.insertElementAt(new Byte((byte) 2), 0);
                y = v;
            } else if (r < tileMap.height
                    && tileMap.distance[r][x] == idx) {
                nomals.insertElementAt(new Byte((byte) 3), 0);
                y = r;
            }
        }
    }

    private static boolean isTileWalkable(int x, int y, boolean useEffectiveWalkable) {
        return tileMap.isWalkable(x, y);
    }

    private static int queueStart,  queueCount;

    /**
     * tìm đường đi từ (shipX, shipY) đến (entX, entY)
     *
     * @param shipX tọa độ x xuất phát
     * @param shipY Tọa độ y bắt đầu
     * @param entX Tọa độ X đích đến
     * @param entY Tọa độ Y đích đến
     */
    public static Vector findPath(int shipX, int shipY, int entX, int entY,
            boolean useEffectiveWalkable) {
        Vector normals = new Vector();
        if (tileMap == null) {
            return normals;
        }
        // nếu điểm bắt đầu (shipX,shipY) nằm ngoài bản đồ thì trả về rỗng
        if (shipX < 0
                || shipY < 0
                || shipX >= tileMap.width
                || shipY >= tileMap.height) {
            return normals;
        }
        // đặt lại bảng khoảng cách của bản đồ
        tileMap.resetDistances();
        // The queue arrays on tileMap are shared, so these counters must be reset before every
        // search.
        queueStart = queueCount = 0;
        tileMap.distance[shipY][shipX] = 0;
        // lưu tọa độ điểm bắt đầu vào hàng đợi
        tileMap.queueX[queueCount] = (byte) shipX;
        tileMap.queueY[queueCount++] = (byte) shipY;
        // Breadth-first search: a tile is unvisited while its distance is -1, and neighbours are
        // tried in the order left, down, right, up. The search stops as soon as the target is
        // first enqueued, so the path found has the fewest steps. If the start is the target, or
        // the target is never reached, the result stays empty.
        while (queueCount > queueStart) {
            int x = tileMap.queueX[queueStart],
                    y = tileMap.queueY[queueStart++],
                    u = x - 1, // x - 1
                    n = x + 1, // x + 1
                    v = y - 1, // y - 1
                    r = y + 1; // y + 1
            // Every neighbour enqueued from this tile gets one step more than this tile. For
            // example, a target two tiles right of the start gets distances 1 and then 2.
            byte t = (byte) (tileMap.distance[y][x] + 1);
            if (u >= 0
                    && isTileWalkable(u, y, useEffectiveWalkable)
                    && tileMap.distance[y][u] == -1) {
                tileMap.queueX[queueCount] = (byte) u;
                tileMap.queueY[queueCount++] = (byte) y;
                tileMap.distance[y][u] = t;
                if (u == entX
                        && y == entY) {
                    // Back trace
                    tracePathBack(entX, entY, tileMap.distance[entY][entX], normals);
                    break;
                }
            }
            if (r < tileMap.height
                    && isTileWalkable(x, r, useEffectiveWalkable)
                    && tileMap.distance[r][x] == -1) {
                tileMap.queueX[queueCount] = (byte) x;
                tileMap.queueY[queueCount++] = (byte) r;
                tileMap.distance[r][x] = t;
                if (x == entX
                        && r == entY) {
                    // Back trace
                    tracePathBack(entX, entY, tileMap.distance[entY][entX], normals);
                    break;
                }
            }
            if (n < tileMap.width
                    && isTileWalkable(n, y, useEffectiveWalkable)
                    && tileMap.distance[y][n] == -1) {
                tileMap.queueX[queueCount] = (byte) n;
                tileMap.queueY[queueCount++] = (byte) y;
                tileMap.distance[y][n] = t;
                if (n == entX
                        && y == entY) {
                    // Back trace
                    tracePathBack(entX, entY, tileMap.distance[entY][entX], normals);
                    break;
                }
            }
            if (v >= 0
                    && isTileWalkable(x, v, useEffectiveWalkable)
                    && tileMap.distance[v][x] == -1) {
                tileMap.queueX[queueCount] = (byte) x;
                tileMap.queueY[queueCount++] = (byte) v;
                tileMap.distance[v][x] = t;
                if (x == entX
                        && v == entY) {
                    // Back trace
                    tracePathBack(entX, entY, tileMap.distance[entY][entX], normals);
                    break;
                }
            }
        }
        return normals;
    }

    /**
     * Tạo nhãn cho danh sách đạo cụ
     *
     * @param items danh sách đạo cụ cần tạo nhãn
     * @return danh sách nhãn
     */
    public static String[] buildItemLabels(Vector items,
            boolean useCount) {
        String[] ret = new String[items.size()];
        for (int i = 0; i < ret.length; i++) {
            Item item;
            // ô trống
            if ((item = (Item) items.elementAt(i)) == null) {
                // An empty entry at index 1 gets its own fixed label; empty entries elsewhere use
                // text 4.
                ret[i] = i == 1
                        ? "Thay bảo thạch"
                        : Texts.get(4);
            } else // nếu có yêu cầu thì ghi kèm cấp của đạo cụ
            if (useCount) {
                // When useCount is true, the level is shown despite the parameter name; when
                // false, the count is shown.
                ret[i] = item.name + '(' + TextFormat.format(Texts.get(
                        177), item.level + "") + ')';
            } else // nếu không thì ghi kèm số lượng
            {
                ret[i] = item.name + Texts.get(64) + item.count;
            }
        }
        return ret;
    }

    /**
     * Trả về danh sách đạo cụ
     *
     * @param type loại đạo cụ
     * @return danh sách đạo cụ
     */
    public static Vector getItemsOfType(byte type) {
        Player player;
        if ((player = GameWorld.player) == null) {
            return null;
        }
        Inventory packet;
        if ((packet = player.bag) == null) {
            return null;
        }
        Vector listType = new Vector();
        // các loại đạo cụ thuộc từng nhóm
        switch (type) {
            case 0:
                listType.addElement(new Byte((byte) 8));
                break;
            case 1:
                listType.addElement(new Byte((byte) 32));
                break;
            case 2:
            case 16:
                listType.addElement(new Byte((byte) 9));
                break;
            case 3:
                listType.addElement(new Byte((byte) 12));
                break;
            case 4:
                listType.addElement(new Byte((byte) 5));
                break;
            case 5:
                listType.addElement(new Byte((byte) 1));
                break;
            case 6:
                listType.addElement(new Byte((byte) 7));
                break;
            case 7:
                listType.addElement(new Byte((byte) 0));
                break;
            case 8:
            case 10:
                listType.addElement(new Byte((byte) 13));
                listType.addElement(new Byte((byte) 14));
                listType.addElement(new Byte((byte) 15));
                listType.addElement(new Byte((byte) 16));
                listType.addElement(new Byte((byte) 17));
                listType.addElement(new Byte((byte) 18));
                listType.addElement(new Byte((byte) 19));
                listType.addElement(new Byte((byte) 20));
                listType.addElement(new Byte((byte) 21));
                listType.addElement(new Byte((byte) 22));
                listType.addElement(new Byte((byte) 23));
                listType.addElement(new Byte((byte) 24));
                listType.addElement(new Byte((byte) 34));
                break;
            case 9:
                listType.addElement(new Byte((byte) 6));
                break;
            case 11:
                listType.addElement(new Byte((byte) 4));
                break;
            case 12:
                listType.addElement(new Byte((byte) 2));
                break;
            case 13:
                listType.addElement(new Byte((byte) 3));
                break;
            case 14:
                listType.addElement(new Byte((byte) 10));
                break;
            case 15:
                listType.addElement(new Byte((byte) 11));
                break;
            // Group 17 gives an empty list, which returns null below just like an unknown group.
            case 17:
                break;
            default:
                listType = null;
                break;
        }
        // nếu không có loại nào phù hợp trả về rỗng với loại đạo cụ
        if (listType == null
                || listType.size() <= 0) {
            return null;
        }
        Vector ret = new Vector();
        // với một số nhóm chỉ giữ lại các loại đạo cụ có trong túi đồ
        if (Inventory.needsTypeCheck((short) type)) {
            Byte item;
            for (int i = 0; i < listType.size(); i++) {
                if ((item = (Byte) listType.elementAt(i)) != null
                        && packet.findType(item.byteValue()) >= 0) {
                    ret.addElement(item);
                }
            }
        } else {
            ret = listType;
        }
        Item item;
        Vector lit = new Vector();
        // duyệt các đạo cụ trong túi đồ từ ô 30 trở đi
        for (int i = 30; i <= packet.lastSlot; i++) {
            if ((item = packet.items[i]) == null
                    || item.isShopItem()) {
                continue;
            }
            for (int j = 0; j < ret.size(); j++) {
                Byte element = (Byte) ret.elementAt(j);
                // nếu trùng loại và nhân vật dùng được thì thêm vào danh sách
                if (item.type == element.byteValue()
                        && Item.canUse(player, item, null)) {
                    // Each type matches at most once per item, so an item cannot be added twice
                    // unless the type list repeats.
                    lit.addElement(item);
                }
            }
        }
        return (lit);
    }

    /**
     * làm mới các đối tượng thuộc một loại và nhân vật nếu cùng loại
     */
    public static final void refreshObjectsOfKind(int objectKind) {
        // A null cache or a missing player means nothing is refreshed, not even the player.
        if (cache == null) {
            return;
        }
        if (player == null) {
            return;
        }
        for (Enumeration e = cache.elements(); e.hasMoreElements();) {
            Entity obj;
            if ((obj = (Entity) e.nextElement()) == null) {
                continue;
            }
            if (obj.getKind() != objectKind) {
                continue;
            }
            obj.refresh();
            if (obj.hasAppearance()) {
                // Among objects of this kind, only those using sprite 790 have their appearance
                // rebuilt.
                if (obj.getSprite() != null
                        && obj.getSprite().getId() == 790) {
                    obj.updateAppearance();
                }
            }
        }
        // The player is not stored in the cache, so it is refreshed separately when its kind
        // matches.
        if (objectKind == player.getKind()) {
            player.refresh();
            if (player.hasAppearance()) {
                player.updateAppearance();
            }
            MainMenu.refreshPlayerView();
        }
    }

    public static boolean useItem(Player controller,
            Item item) {
        return useItem(controller, item, (byte) -1, (Pet) null,
                (MainMenu) null);
    }

    public static boolean useItem(Player controller,
            Item item, int position) {
        return useItem(controller, item, position, (Pet) null,
                (MainMenu) null);
    }

    /**
     * sử dụng đạo cụ cho nhân vật (player)
     *
     * @param controller nhân vật điều khiển
     * @param item đạo cụ cần dùng
     * @param position vị trí trang bị, -1 nếu không chỉ định
     * @param entry linh thú có sẵn cần cập nhật, có thể rỗng
     * @param mainMenu menu đang hiển thị, có thể rỗng
     */
    public static boolean useItem(Player controller,
            Item item,
            int position, Pet entry, MainMenu mainMenu) {
        // kiếm tra xem nhân vật truyền vào có null hay không
        if (controller == null) {
            return false;
        }
        Inventory packet;
        if ((packet = controller.bag) == null) {
            return false;
        }
        // kiểm tra đạo cụ truyền vào có null hay không
        if (item == null) {
            return false;
        }
        boolean setPet = false;
        StringBuffer errorCause;
        // Kiểm tra để trang bị được
        if (!Item.canUse(controller, item,
                (errorCause = new StringBuffer()))) {
            MainMenu.showMessage(errorCause.toString());
            return false;
        }
        // Command 0 is left for items that are neither pets, usable, equipment nor mounts. It is
        // sent without waiting for a reply.
        byte command = (byte) (0);
        if (item.isPet()) {
            // linh thú
            command = (byte) (2);
        } else if (item.getUseType() == 0
                && !item.isConsumable()) {
            if (item.isEquipment()
                    || item.isMount()) {
                // Trang bị
                command = (byte) (20);
            }
        } else {
            command = (byte) (9);
        }
        Message request = Network.createItemMessage(command,
                (byte) (1), item,
                (byte) (position));
        if (command == 0) {
            Network.send(request);
        } else {
            if (!Network.sendAndWait(request)) {
                return false;
            }
            Message response;
            if ((response = Network.receive()) == null) {
                return false;
            }
            // From here on, command holds the type of the server's reply, not the request. The
            // stats update below depends on that reply type.
            switch (command = response.readByte()) {
                case 2:
                    Entity pet = (Pet) controller.getPet();
                    // Before the pet is replaced, its level is saved onto the item in equipped
                    // slot 1.
                    Item petItem = controller.bag.getEquipped(1);
                    // lưu cấp của linh thú hiện tại vào đạo cụ ở ô 1
                    if (pet != null
                            && petItem != null) {
                        petItem.level = pet.getLevel();
                    }
                    // cập nhật linh thú có sẵn hoặc tạo linh thú mới
                    Entity newPet;
                    if (entry != null) {
                        Pet.update(response, entry);
                        newPet = entry;
                    } else {
                        newPet = Pet.create(response,
                                controller);
                    }
                    if (newPet != null) {
                        newPet.updateAppearance();
                    }
                    controller.setPet(newPet);
                    setPet = true;

                    break;
                case 9:
                    controller.applyStats(response);
                    controller.applyEquipment(response);
                    break;
            }
        }
        // cập nhật trang bị trong túi đồ
        int rs = position != -1
                ? controller.bag.equipAt(item.slot, new byte[]{(byte) position})
                : controller.bag.equip(item.slot);
        if (rs < 0) {
            String localeError = "Không thể trang bị vật phẩm này!";
            // đạo cụ loại 24 cần trang bị vũ khí đơn thủ trước
            if (item.type == 24) {
                localeError += "\n(Hãy trang bị 1 vũ khí đơn thủ, rồi trang bị tay phụ)";
            }
            MainMenu.showAlert(Texts.get(15), localeError, true);
            return false;
        }
        // After a pet change the stats are left as they are; every other outcome recomputes them.
        if (command != 2) {
            controller.updateStats();
        }
        if (mainMenu != null
                && setPet) {
            Object selected;
            // The menu is re-selected only when it currently shows a pet. This uses entry, so it
            // relies on entry being non-null whenever a Pet is selected.
            if ((selected = mainMenu.getSelected()) != null
                    && selected instanceof Pet
                    && entry.detail != null) {
                entry.detail.dirty = 1;
                mainMenu.select((Object) entry);
            }
        }
        controller.onInventoryChanged();
        MainMenu.refreshBagView();
        MainMenu.refreshPlayerView();
        refreshUi();
        return true;
    }

    /**
     * Vứt bỏ đạo cụ hoặc phóng sinh linh thú
     *
     * @param controller chủ nhân vật
     * @param item đạo cụ cần vứt bỏ
     * @return thành công hay không
     */
    public static final boolean discardItem(Player controller,
            Item item) {
        // Every step before the request can bail out; the bag is only changed once sendAndWait
        // succeeds.
        if (!Session.isReady()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isShopItem()) {
            // Vật phẩm tiệm bán không thể vứt bỏ được!
            MainMenu.showMessage("Vật phẩm tiệm bán không thể vứt bỏ ");
            return false;
        }
        short id = item.slot;
        // đạo cụ đang được trang bị thì không thể vứt bỏ
        if (Inventory.isEquipped(id)) {
            if (item.isPet()) {
                MainMenu.showDialog("Phóng sinh trân thú",
                        "Trân thú xuất chiến không thể phóng sinh!");
            } else {
                MainMenu.showDialog("Vứt trang bị",
                        "Vật phẩm đã trang bị không thể vứt bỏ, hãy gỡ trang bị xuống!");
            }
            return false;
        }
        // Phóng sinh linh thú hay vứt bỏ đạo cụ
        String message = item.isPet()
                ? TextFormat.format("Mi đồng ý phóng sinh %U không?",
                item.getDisplayName(true))
                : TextFormat.format("Mi đồng ý vứt bỏ %U không?",
                item.getDisplayName(true));
        // A confirm result of 20 is treated as declining.
        if (MainMenu.confirm(Texts.get(15), message, 3) == 20) {
            return false;
        }
        Message playerRequest;
        // gửi thông điệp
        if (!Network.sendAndWait(playerRequest = Network.createDropMessage((byte) 20,
                (byte) 4, item, (short) -1))) {
            return false;
        }
        controller.bag.remove(id);
        controller.onInventoryChanged();
        return true;
    }

    /**
     * Bán vật phẩm
     *
     * @param controller chủ nhân vật
     * @param item đạo cụ cần bán
     * @return thành công hay không
     */
    public static final boolean sellItem(Player controller,
            Item item) {
        if (!Session.isReady()) {
            return false;
        }
        // canTrade is checked before any item checks, so a player who cannot trade gets no
        // item-specific message.
        if (!canTrade(controller)) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isShopItem()) {
            // Vật phẩm tiệm bán không thể vứt bỏ được!
            MainMenu.showMessage("Vật phẩm tiệm bán không thể vứt bỏ ");
            return false;
        }
        short id = item.slot;
        if (Inventory.isEquipped(id)) {
            MainMenu.showDialog("Bán trang bị",
                    "Vật phẩm đã trang bị không thể bán, hãy gỡ xuống!");
            return false;
        }
        if (MainMenu.confirm(Texts.get(15), TextFormat.format("Bạn đồng ý bán %U không?",
                item.getDisplayName(true)), 3) == 20) {
            return false;
        }
        Message playerRequest;
        // gửi thông điệp
        if (!Network.sendAndWait(playerRequest = Network.createSellMessage(
                (short) 3, item.uid,
                item.slot, (byte) (item.count)))) {
            return false;
        }
        controller.bag.remove(id);
        MainMenu.showMessage("Bán thành công"
                + item.getDisplayName(true)
                + Texts.get(64) + item.count
                + TextFormat.format("\nNhận %U Đồng",
                (item.price * item.count) + ""));
        controller.onInventoryChanged();
        return true;
    }

    /**
     * Despite the parameter name, the player passed in is forwarded as the item's owner with no
     * pet or menu.
     */
    public static boolean unequipItem(Player npc, Item item) {
        return unequipItem(npc, item, (Pet) null, (MainMenu) null);
    }

}
