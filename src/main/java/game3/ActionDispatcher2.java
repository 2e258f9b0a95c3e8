package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher2 {
    static {
        Static.regClass(23);
        initStatics();
    }

    private static String getPositionText() {
        if (positionInfo == null) {
            return "";
        }
        int mapId = positionInfo[0];
        int areaIndex = positionInfo[1];
        return new StringBuffer().append(MapObject.getMapName(mapId)).append(areaIndex).toString();
    }

    private static final boolean tryAdvanceHint() {
        if (++hintTicks >= 5) {
            clearHint();
            return true;
        }
        return false;
    }

    public static void startHint(int step) {
        showHintFor(step, true);
    }

    public static boolean isHintActive() {
        return counter != 0;
    }

    // Points the tutorial hint bubble at the widget that belongs to the given step.
    private static void showHintFor(int step, boolean resetInput) {
        hintTicks = 0;
        if (AudioManager.isChannelOn(2)) {
            clearHint();
            return;
        }
        switch (step) {
            case 2: {
                Screen screen;
                PageBrowser browser;
                Mission mission;
                LayoutGroup grid;
                Widget target;
                if ((screen = Screen.findWindow(46)) != null && (browser = screen.getWindowData()) != null
                        && (mission = browser.getMission()) != null && mission.isLimited()
                        && (grid = (GridList) screen.getCell(6)) != null && (target = grid.childAt(0)) != null) {
                    bagHelper = new Border(1);
                    bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn", target.getX() + target.getWidth() / 2, target.getY() + 5, 4);
                    setHintRect(target.getX(), target.getY(), target.getWidth(), target.getHeight());
                    counter = step;
                }
                break;
            }
            case 3:
                showHintAt(step, 7, 11207, "B\u1ea3ng nhi\u1ec7m v\u1ee5");
                break;
            case 4: {
                Screen screen;
                LayoutGroup group;
                if ((screen = Screen.findWindow(37)) != null && (group = screen.getInputCell(1)) != null) {
                    Widget target = null;
                    for (int index = 0; index < group.childCount(); index++) {
                        Widget child;
                        if ((child = group.childAt(index)) != null && child instanceof LayoutGroup) {
                            target = child;
                            break;
                        }
                    }
                    if (target != null) {
                        target = ((LayoutGroup) target).findByKind(9);
                    }
                    if (target != null) {
                        bagHelper = new Border(1);
                        bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2yXem chi ti\u1ebft", target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() - 10, 3);
                        setHintRect(target.getX(), target.getY(), target.getWidth(), target.getHeight());
                        counter = step;
                    }
                }
                break;
            }
            case 7:
                showHintAt(step, 3, 11208, TextTables.getText(168));
                break;
            case 8: {
                Screen screen;
                GridList grid;
                if ((screen = Screen.findWindow(2)) != null && (grid = (GridList) screen.getCell(34)) != null) {
                    Object data = null;
                    for (int index = 0; index < grid.childCount(); index++) {
                        Widget cell;
                        if ((cell = grid.childAt(index)) != null && (data = cell.getData()) != null && data instanceof Item3
                                && ((Item3) data).isWearable()) {
                            bagHelper = new Border(1);
                            bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn v\u1eadt ph\u1ea9m trang b\u1ecb ", cell.getX() + cell.getWidth() / 2, cell.getY() + 5, 4);
                            setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                            counter = step;
                            grid.setSelectedCell(cell);
                            Screen.handleEvent(screen, cell);
                            break;
                        }
                    }
                }
                break;
            }
            case 9: {
                Screen screen;
                LayoutGroup grid;
                if ((screen = Screen.findWindow(4)) != null && (grid = (GridList) screen.getCell(4)) != null) {
                    for (int index = 0; index < grid.childCount(); index++) {
                        Widget cell;
                        if ((cell = grid.childAt(index)) != null && cell.getId() == 11096) {
                            String text = new StringBuffer().append("Nh\u1ea5n v\u00e0o \u0111\u00e2y").append(TextTables.getText(0)).toString();
                            bagHelper = new Border(1);
                            bagHelper.showHint(text, cell.getX() + cell.getWidth() / 2, cell.getY() + 5, 4);
                            setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                            counter = step;
                        }
                    }
                }
                break;
            }
            case 11:
            case 25:
                setHintRect(0, 0, GameCanvas.width, GameCanvas.height);
            default:
                counter = step;
                break;
            case 20:
                showHintAt(step, 1, 944, "Giao di\u1ec7n thu\u1ed9c t\u00ednh ");
                break;
            case 21: {
                Screen screen;
                GridList grid;
                if ((screen = Screen.findWindow(3)) != null && (grid = (GridList) screen.getCell(4)) != null) {
                    Widget anchor = grid;
                    String text = "Nh\u1ea5n /c0000ff\u201c+\u201d/p / /c0000ff\u201c-\u201d/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                    Widget first;
                    if ((first = grid.childAt(0)) != null && first instanceof LayoutGroup) {
                        anchor = ((LayoutGroup) first).findByKind(18);
                    }
                    bagHelper = new Border(1);
                    bagHelper.showHint(text, anchor.getX() + anchor.getWidth() / 2, anchor.getY(), 4);
                    setHintRect(grid.getX(), grid.getY(), grid.getWidth(), grid.getHeight());
                    counter = step;
                }
                break;
            }
            case 22: {
                Screen screen;
                GridList grid;
                if ((screen = Screen.findWindow(3)) != null && (grid = (GridList) screen.getCell(4)) != null) {
                    String text = "Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                    Widget button = screen.getCell(44);
                    bagHelper = new Border(1);
                    bagHelper.showHint(text, button.getX() + button.getWidth() / 2, button.getY(), 4);
                    setHintRect(0, 0, GameCanvas.width, GameCanvas.height);
                    counter = step;
                }
                break;
            }
            case 23: {
                Screen screen;
                Widget cell;
                if ((screen = Screen.topWindow()) != null && screen.hasFlag(256) && (cell = screen.getCell(2)) != null) {
                    bagHelper = new Border(1);
                    bagHelper.showHint("Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ", cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight(), 3);
                    setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                    counter = step;
                }
                break;
            }
        }

        if (counter != 0 && resetInput) {
            GameCanvas.resetKeyState();
            GameCanvas.resetPointerState();
        }
    }

    // placement 1 draws the bubble below the widget, anything else above it.
    private static final void showHintAt(int step, int placement, int cellId, String title) {
        Screen level;
        if ((level = PathController.level) == null) {
            return;
        }
        Widget cell;
        if ((cell = level.getCell(cellId)) == null) {
            return;
        }
        String text = LandGrid.sanitize("Nh\u1ea5n v\u00e0o \u0111\u00e2y m\u1edf %U", title);
        bagHelper = new Border(1);
        if (placement == 1) {
            bagHelper.showHint(text, cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight() - 5, 3);
        } else {
            bagHelper.showHint(text, cell.getX() + cell.getWidth() / 2, cell.getY() + 5, 4);
        }
        setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
        counter = step;
    }

    private static void clearHint() {
        counter = 0;
        bagHelper = null;
        hintRect = null;
        hintTicks = 0;
    }

    public static void setHintRect(int x, int y, int width, int height) {
        hintRect = new int[]{x, y, width, height};
    }

    public static void updateHint() {
        if (counter == 0) {
            return;
        }
        boolean touchedTarget = false;
        if (hintRect != null && hintRect.length >= 4) {
            int pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
            int pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (pointerX != -1 && pointerY != -1) {
                Screen screen;
                Widget touched;
                Widget child;
                if (counter == 22 && (screen = Screen.topWindow()) != null && screen.getLayout() != null && screen.getChildCount() == 3
                        && (touched = screen.getLayout().findTouchTargetAt(pointerX, pointerY)) != null
                        && (child = touched.getChildWidget()) != null && child.getId() == 2) {
                    GameCanvas.resetPointerState();
                    if (MessageBoard.isEmpty()) {
                        MessageBoard.addDialog("H\u00e3y thao t\u00e1c /c00ff00 c\u1ed9ng \u0111i\u1ec3m/p!");
                    }
                    tryAdvanceHint();
                    return;
                }

                if (!MathUtil.isInsideArea(hintRect[0], hintRect[1], hintRect[2], hintRect[3], pointerX, pointerY)) {
                    GameCanvas.resetPointerState();
                    if (MessageBoard.isEmpty()) {
                        MessageBoard.addDialog("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
                    }
                    tryAdvanceHint();
                    return;
                }

                touchedTarget = true;
            }
        }

        String suffix = "\n/cffff00(Ch\u1ea1m ti\u1ebfp t\u1ee5c)/p";
        switch (counter) {
            case 1:
                if (GameCanvas.state != 20) {
                    return;
                }
                String tip = new StringBuffer()
                        .append("Th\u1eed ch\u1ea1m /c00ff00npc/p b\u00ean c\u1ea1nh, /i03020 tr\u00ean \u0111\u1ea7u hi\u1ec3n th\u1ecb c\u00f3 nhi\u1ec7m v\u1ee5 c\u1ea7n b\u1ea1n t\u1edbi ho\u00e0n th\u00e0nh.")
                        .append(suffix).toString();
                Screen.createInputWindow(TextTables.getText(107), tip, 3, (byte) 0, false);
                String welcome = new StringBuffer()
                        .append("Ch\u00e0o m\u1eebng \u0111\u1ebfn Phong V\u00e2n Truy\u1ec1n K\u1ef3").append(suffix).toString();
                Screen.createInputWindow(TextTables.getText(107), welcome, 3, (byte) 0, false);
                moveToNearestObject();
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 23:
            case 25: {
                if (!touchedTarget && !checkStep(53, -6)) {
                    return;
                }
                int finished = counter;
                clearHint();
                if (finished == 8) {
                    setFlags(true, 8192);
                    return;
                }
                if (finished == 9) {
                    showHintFor(10, false);
                    return;
                }
                if (finished == 11 || finished == 25) {
                    if (finished == 25) {
                        selectedIndex = 8;
                        AudioManager.setChannelOn(true, 2);
                        AudioManager.applyChannels();
                    }
                    Screen.closeAll();
                    GameCanvas.resetKeyState();
                    GameCanvas.resetPointerState();
                    if (selectedIndex > 0) {
                        Quest2 target;
                        if ((target = findObjectById(selectedIndex, false)) != null) {
                            Quest2.tryInteract(target);
                        }
                        selectedIndex = -1;
                    }
                }
                return;
            }
            case 3:
                if (!touchedTarget && !checkStep(55, 0)) {
                    return;
                }
                Screen.closeAll();
                clearHint();
                setFlags(true, 2048);
                return;
            case 7:
                if (!touchedTarget && !checkStep(51, 0)) {
                    return;
                }
                Screen.closeAll();
                clearHint();
                setFlags(true, 4096);
                return;
            case 10:
                Screen.createErrorWindow(new StringBuffer().append("Ch\u00fac m\u1eebng trang b\u1ecb th\u00e0nh c\u00f4ng ")
                        .append(suffix).toString());
                showHintFor(11, true);
                return;
            case 20:
                if (!touchedTarget && !checkStep(49, 0)) {
                    return;
                }
                Screen.closeAll();
                clearHint();
                setFlags(true, 32768);
                return;
            case 21:
                if (touchedTarget) {
                    break;
                }
                return;
            case 22:
                if (!Screen.hasWindow()) {
                    break;
                }
                return;
            case 24:
                Screen.createErrorWindow(new StringBuffer()
                        .append("Ch\u00fac m\u1eebng /c00ff00c\u1ed9ng \u0111i\u1ec3m/p th\u00e0nh c\u00f4ng")
                        .append(suffix).toString());
                showHintFor(25, true);
                return;
            default:
                break;
        }
        clearHint();
    }

    // 9999 accepts any of the direction keys 2, 4, 6 and 8.
    private static final boolean checkStep(int expectedKey, int alternateKey) {
        int key;
        if ((key = GameCanvas.keyCode) == 0) {
            return false;
        }
        if (expectedKey == 9999 && (key == 50 || key == 56 || key == 52 || key == 54)) {
            return true;
        }
        if (expectedKey != 0 && expectedKey == key) {
            return true;
        }
        if (alternateKey != 0 && alternateKey == key) {
            return true;
        }
        GameCanvas.resetKeyState();
        if (MessageBoard.isEmpty()) {
            MessageBoard.addDialog("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
        }
        tryAdvanceHint();
        return false;
    }

    public static boolean hasFlag(int flag) {
        return (cycle & flag) != 0;
    }

    public static void setFlags(boolean on, int flag) {
        cycle = MathUtil.applyFlag(on, flag, cycle);
    }

    public static int getPlayerId() {
        return player != null ? player.getObjectId() : -1;
    }

    public static boolean isHighLevel() {
        return (player != null ? player.getStrength() : (byte) -1) >= 20;
    }

    public static Pet getPlayerData() {
        if (player == null) {
            return null;
        }
        Pet pet;
        if ((pet = (Pet) player.getParent()) == null) {
            return null;
        }
        if (pet.itemData == null && player.equipment != null) {
            pet.itemData = player.equipment.getItem(1);
        }
        return pet;
    }

    public static void createPlayer(int playerId) {
        player = new Player4();
        player.setPlayerId(playerId);
    }

    public static void showFirstMessage() {
        if (entries != null && entries.size() > 0) {
            String[] message;
            if ((message = (String[]) entries.elementAt(0)) != null && message.length >= 3) {
                Screen.createConfirmWindow(message[0], message[1]);
            }
        }
    }

    public static void clearMessages() {
        entries = null;
    }

    public static boolean canEnterMap() {
        return !MathUtil.isBlank(username);
    }

    public static boolean consumeItem(Vector items, int useType, int amount) {
        if (items == null) {
            return false;
        }
        for (int index = 0; index < items.size(); index++) {
            Item3 item;
            if ((item = (ShopItem) items.elementAt(index)) != null && item.useType == useType) {
                if (item.grade < amount) {
                    return false;
                }
                item.grade -= amount;
                if (item.grade <= 0) {
                    items.removeElement(item);
                }
                return true;
            }
        }
        return false;
    }

    public static Screen getCurrentScene() {
        return currentDialog != null ? currentDialog.getScene() : null;
    }

    public static int getSceneId() {
        int sceneId = -1;
        if (currentDialog != null) {
            sceneId = currentDialog.getMapIndex();
        }
        return sceneId;
    }

    public static short[] getTileMap(int mapId) {
        return (short[]) tickets.get(new Integer(mapId));
    }

    public static void setTileMap(int mapId, short[] tiles) {
        tickets.put(new Integer(mapId), tiles);
    }

    public static void registerItemDef(Trade def) {
        if (def == null) {
            return;
        }
        Integer key = new Integer(def.id);
        itemDefs.put(key, def);
    }

    public static Npc getNpcDef(int npcId) {
        return (Npc) cache2.get(new Integer(npcId));
    }

    public static void registerNpcDef(Npc npc) {
        if (npc == null) {
            return;
        }
        Integer key = new Integer(npc.getId());
        cache2.put(key, npc);
    }

    public static int pollEffect() {
        if (activeEffects != null && activeEffects.size() > 0) {
            Action action;
            (action = (Action) activeEffects.elementAt(0)).execute();
            if (action.hasFlag(2)) {
                activeEffects.removeElement(action);
                return action.pendingId;
            }
            return 0;
        }
        return 0;
    }

    public static boolean hasEffect(int effectId) {
        if (activeEffects == null) {
            return false;
        }
        for (int index = 0; index < activeEffects.size(); index++) {
            Action action;
            if ((action = (Action) activeEffects.elementAt(index)) != null && action.kind == 81) {
                return true;
            }
        }
        return false;
    }

    public static void addEffect(int duration) {
        Action.removeByKind(activeEffects, 81);
        Action pause = Action.createPause(duration);
        if (pause != null) {
            activeEffects.addElement(pause);
        }
    }

    public static void resetSession() {
        MapObject.focusedSprite = null;
        player = null;
        currentDialog = null;
        bag = new Vector();
        candidates = null;
        tickets.clear();
        ChatMessage.mainList = new Vector();
        ChatMessage.recentItems = new Vector();
        PacketFactory.reset();
        GameCanvas.clearScreen();
        GameCanvas.warData = null;
        GameCanvas.sectData = null;
        GameCanvas.arenaData = null;
        GameCanvas.raidData = null;
        GameCanvas.teamData = null;
        ResourceLoader.clearCache();
        GameCanvas.releaseBattle();
        resetScene();
        PathController.level = null;
        System.gc();
    }

    public static void resetScene() {
        Quest2.resetNearby();
        objects = null;
        cache.clear();
        PathController.steps.removeAllElements();
        if (itemDefs == null) {
            itemDefs = new Hashtable();
        }
        if (cache2 == null) {
            cache2 = new Hashtable();
        }
        itemDefs.clear();
        cache2.clear();
    }

    public static void cacheSession(MapObject object) {
        if (cache != null && object != null) {
            if (player != null && object.getObjectId() == player.getObjectId()) {
                return;
            }
            cache.put(new Integer(object.getObjectId()), object);
        }
    }

    public static MapObject getSession(int objectId) {
        if (player != null && objectId == player.getObjectId()) {
            return player;
        }
        if (cache == null) {
            return null;
        }
        return (MapObject) cache.get(new Integer(objectId));
    }

    public static void removeSession(int objectId) {
        if (cache == null) {
            return;
        }
        cache.remove(new Integer(objectId));
    }

    public static void updateSessions() {
        if (cache == null) {
            return;
        }
        Enumeration elements = cache.elements();
        while (elements.hasMoreElements()) {
            MapObject object;
            if ((object = (MapObject) elements.nextElement()) != null) {
                object.refreshSprites();
            }
        }
    }

    public static void clearScene(boolean requestAll) {
        unloadScene(false, requestAll);
    }

    public static void unloadScene(boolean moveObjects, boolean requestAll) {
        Quest2.resetNearby();
        if (objects == null) {
            return;
        }
        int length = objects.length;
        for (int index = 0; index < length; index++) {
            Quest2 object;
            if ((object = objects[index]) != null) {
                if (moveObjects) {
                    object.propagateMove();
                }
                object.updateWaypointSource();
                object.registerNearby();
            }
        }
        if (moveObjects) {
            deselectNearby();
            if (currentDialog != null) {
                currentDialog.overlays = null;
            }
        }
        ResourceCache.requestMissing(requestAll, false);
    }

    public static boolean tryAttackNearby() {
        if (objects == null) {
            return false;
        }
        if (player == null) {
            return false;
        }
        if (Screen.hasWindow()) {
            return false;
        }
        if (GameCanvas.hasCurrentScreen()) {
            return false;
        }
        boolean nested = player.isNested();
        boolean special = player.isSpecial();
        int length = objects.length;
        for (int index = 0; index < length; index++) {
            Quest2 object;
            if ((object = objects[index]) != null) {
                object.updateSprite();
                if (object.isAvailable() && object.isActive()) {
                    if (object.type == 1) {
                        short targetMap = object.itemIds[0];
                        int distance = Math.abs(player.getPixelX() - object.getPixelX()) + Math.abs(player.getPixelY() - object.getPixelY());
                        if (targetMap > 0 && !nested && !special && distance <= 24 && tryEnterMap(targetMap, true)) {
                            if (object.isPlaceable()) {
                                object.clearDone();
                                if (!AudioManager.isChannelOn(2)) {
                                    setFlags(true, 16384);
                                }
                            }
                            object.setAvailable(true);
                            return true;
                        }
                    } else if (object.icon != null) {
                        int distance;
                        if ((distance = Math.abs(player.getPixelX() - object.getPixelX()) + Math.abs(player.getPixelY() - object.getPixelY())) <= 48) {
                            if (object.hasFlag(8)) {
                                object.setFlag(false, 8);
                                object.icon.applyChange(40);
                            }
                        } else {
                            object.icon.applyChange(-1);
                            object.setFlag(true, 8);
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void deselectNearby() {
        if (objects == null) {
            return;
        }
        if (player == null) {
            return;
        }
        int cellX = player.getCellX();
        int cellY = player.getCellY();
        for (int index = 0; index < objects.length; index++) {
            Quest2 object;
            if ((object = objects[index]) != null && object.type == 1 && Math.abs(cellX - object.tileX) + Math.abs(cellY - object.tileY) <= 2) {
                object.setAvailable(false);
            }
        }
    }

    public static final void cancelMove() {
        moveTo(-1, 0, 0);
    }

    public static final void moveTo(int mapId, int cellX, int cellY) {
        if (player != null) {
            if (player.isSpecial()) {
                Screen.createErrorWindow("\u0110ang b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 nh\u1ea3y h\u00ecnh ");
                return;
            }
            if (getSceneId() == mapId) {
                if (!player.isNested()) {
                    player.setCellPosition(cellX, cellY);
                }
                return;
            }
            if (!AudioManager.isChannelOn(2)) {
                AudioManager.setChannelOn(true, 2);
                AudioManager.applyChannels();
            }
            PacketFactory.outgoingStream = PacketFactory.newMoveRequest(mapId, (byte) cellX, (byte) cellY, 64);
            addEffect(12);
        }
    }

    public static int[] positionInfo;
    public static boolean statusFlag;
    private static int counter;
    private static int[] hintRect;
    public static Border bagHelper;
    private static byte hintTicks;
    public static int selectedIndex;
    public static int cycle;
    public static String headerText;
    public static String titleText;
    public static String noticeText;
    public static int count;
    public static int count2;
    public static long lastTime;
    public static int spawnCount;
    public static String username;
    public static String password;
    private static String pendingLabel;
    public static boolean loginReady;
    public static String bgmName;
    public static String detailText;
    public static String infoText;
    public static String extraText;
    private static String labelB;
    private static String cachedText;
    private static String lastText;
    public static Vector entries;
    public static short levelLimit;
    public static short maxLevel;
    public static int targetX;
    public static int targetY;
    public static int targetMapId;
    public static byte hintMode;
    public static byte displayMode;
    public static Vector candidates;
    public static Vector decomposeItems;
    public static Player4 player;
    public static TileMap currentDialog;
    public static Hashtable cache;
    private static Vector activeEffects;
    private static Hashtable tickets;
    public static Hashtable itemDefs;
    public static Hashtable cache2;
    private static Quest2[] objects;
    private static int objectCount;
    public static long lastActionTime;
    private static int pendingCount;
    private static int pendingIndex;
    public static int offsetX;
    public static int offsetY;
    public static Vector bag;
    private static byte loadState;
    public static int mode;
    private static boolean initialized;
}
