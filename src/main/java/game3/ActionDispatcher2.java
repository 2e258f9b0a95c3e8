/*
 * Holds the client's shared game state in static fields and carries out the player's actions on
 * it. The state includes the local player, the loaded map, the map objects, a cache of other
 * units, a queue of timed actions and several id tables. The actions are a tutorial hint bubble,
 * map entry, path finding, item handling (equip, use, sell, stash, stall, decompose, fusion, star
 * upgrade, gems, lock) and account login and recovery. Most actions check local state, build a
 * request through PacketFactory, send it with sendSimple, read the answer from getCurrentRequest,
 * then update the inventory or player and refresh windows. cinitclone creates the containers at
 * class load, resetScene clears the per-map part, resetSession the per-login part, and clears
 * nulls everything. The hint is a small state machine: showHintFor sets the step in counter, and
 * updateHint checks the latest tap or key against it and moves on.
 */
package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Form;

public final class ActionDispatcher2 {
    static {
        Static.regClass(23);
        // cinitclone runs once when the class loads, creating the shared containers (cache,
        // activeEffects, tickets, primaryIds, secondaryIds, bag) and default values, so methods
        // can use them until clears nulls them again.
        cinitclone();
    }

    /**
     * Joins the map name for positionInfo[0] directly with the area number in positionInfo[1],
     * with no separator: a map named "Town" and area 3 give "Town3". Returns the empty string
     * while positionInfo is unset, and ignores any entries after the first two.
     */
    private static String getPositionText() {
        if (positionInfo == null) {
            return "";
        }
        int mapId = positionInfo[0];
        int areaIndex = positionInfo[1];
        return new StringBuffer().append(MapObject.getMapName(mapId)).append(areaIndex).toString();
    }

    /**
     * Counts one wrong tap or key press for the current step. showHintFor and clearHint reset
     * hintTicks to 0, so the fifth miss drops the hint through clearHint and returns true, and the
     * first four are only counted. Callers in this file return right after calling it and ignore
     * the result.
     */
    private static final boolean tryAdvanceHint() {
        if (++hintTicks >= 5) {
            clearHint();
            return true;
        }
        return false;
    }

    /**
     * Public entry for showing a tutorial step. Unlike the chaining from step 9 inside updateHint,
     * it discards pending key and pointer input once the step becomes active.
     */
    public static void startHint(int step) {
        showHintFor(step, true);
    }

    /**
     * counter holds the active step number, and 0 means no step, which is the value set by
     * clearHint and cinitclone.
     */
    public static boolean isGuideActive() {
        return counter != 0;
    }

    // Points the tutorial hint bubble at the widget that belongs to the given step.
    private static void showHintFor(int step, boolean resetInput) {
        // Each newly shown step gets a fresh allowance of five misses.
        hintTicks = 0;
        // Once SaveData channel 2 is on, every request only clears the hint. moveTo and the end of
        // step 25 switch that channel on and save it.
        if (SaveData.isChannelOn(2)) {
            clearHint();
            return;
        }
        // Each case looks up its target window and widget. If any of them is missing, the case
        // breaks without touching counter, bagHelper or hintRect, so nothing new appears and
        // counter keeps its previous value. When the target is found, the case builds a Border
        // bubble, records the tap rectangle and stores the step in counter.
        switch (step) {
            case 2: {
                Screen screen;
                PageBrowser browser;
                Mission mission;
                LayoutGroup grid;
                Widget target;
                // Step 2 applies only while window 46 shows a mission whose isLimited() is true.
                // The bubble points at the first cell of grid widget 6, centred horizontally and 5
                // pixels below its top, with placement 4, the same value showHintAt passes for its
                // above placement.
                if ((screen = Screen.findWindow(46)) != null && (browser = screen.getWindowData()) != null
                        && (mission = browser.getMission()) != null && mission.isLimited()
                        && (grid = (GridList) screen.findWidget(6)) != null && (target = grid.childAt(0)) != null) {
                    // A new Border is made for every hint. bagHelper is the only reference to it
                    // and clearHint drops it.
                    bagHelper = new Border(1);
                    bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn", target.getX() + target.getWidth() / 2, target.getY() + 5, 4);
                    // The tap rectangle is exactly this cell, so updateHint refuses a tap anywhere
                    // else during the step.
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
                    // Takes the first child of input cell 1 that is itself a LayoutGroup, then
                    // that group's descendant of kind 9. If either lookup yields null, step 4 does
                    // not start.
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
                        // Uses placement 3 with an anchor 10 pixels above the widget's bottom
                        // edge, which is how showHintAt pairs its values when placement is 1.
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
                if ((screen = Screen.findWindow(2)) != null && (grid = (GridList) screen.findWidget(34)) != null) {
                    Object data = null;
                    // Scans grid 34 of window 2 for the first cell whose value is a wearable
                    // Item3. That cell is also selected and its info panel opened, and the inner
                    // break makes only the first match count. If no wearable item is present, step
                    // 8 does not start.
                    for (int index = 0; index < grid.childCount(); index++) {
                        Widget cell;
                        if ((cell = grid.childAt(index)) != null && (data = cell.getValue()) != null && data instanceof Item3
                                && ((Item3) data).isWearable()) {
                            bagHelper = new Border(1);
                            bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn v\u1eadt ph\u1ea9m trang b\u1ecb ", cell.getX() + cell.getWidth() / 2, cell.getY() + 5, 4);
                            setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                            counter = step;
                            grid.setSelectedCell(cell);
                            Screen.showCellInfo(screen, cell);
                            break;
                        }
                    }
                }
                break;
            }
            case 9: {
                Screen screen;
                LayoutGroup grid;
                if ((screen = Screen.findWindow(4)) != null && (grid = (GridList) screen.findWidget(4)) != null) {
                    // Every cell with id 11096 is handled and the loop has no break, so when
                    // several cells match, the bubble and rectangle of the last one remain.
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
            // Steps 11 and 25 use the whole screen as the tap rectangle, so any tap counts as a
            // hit, and then fall through into default to set counter. Steps without a case of
            // their own, such as 1, 5, 6, 10 and 24, only set counter and show no bubble, and
            // updateHint alone decides when they finish.
            case 11:
            case 25:
                setHintRect(0, 0, GameCanvas.width, GameCanvas.height);
            default:
                counter = step;
                break;
            case 20:
                // Step 20 is the only showHintAt caller with placement 1, so its bubble sits below
                // cell 944.
                showHintAt(step, 1, 944, "Giao di\u1ec7n thu\u1ed9c t\u00ednh ");
                break;
            case 21: {
                Screen screen;
                GridList grid;
                if ((screen = Screen.findWindow(3)) != null && (grid = (GridList) screen.findWidget(4)) != null) {
                    // The bubble points at the kind-18 widget inside the grid's first row when
                    // that row is a LayoutGroup, and at the grid itself otherwise. The tap
                    // rectangle is always the whole grid, so any tap on the grid completes step
                    // 21.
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
                if ((screen = Screen.findWindow(3)) != null && (grid = (GridList) screen.findWidget(4)) != null) {
                    String text = "Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                    // Step 22 points at button 44 but records a full-screen rectangle. updateHint
                    // refuses one particular kind of tap during this step and finishes it only
                    // once no window is open.
                    Widget button = screen.findWidget(44);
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
                // Step 23 needs the top window to carry flag 256 and to contain a widget with id
                // 2. The bubble is anchored at that widget's bottom edge with placement 3.
                if ((screen = Screen.topWindow()) != null && screen.hasFlag(256) && (cell = screen.findWidget(2)) != null) {
                    bagHelper = new Border(1);
                    bagHelper.showHint("Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ", cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight(), 3);
                    setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                    counter = step;
                }
                break;
            }
        }

        // Pending key and pointer state is discarded only when a step actually became active and
        // the caller asked for it. A press made before the step appeared is then not read by
        // updateHint or checkStep as the answer to the new step.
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
        if ((cell = level.findWidget(cellId)) == null) {
            return;
        }
        String text = ScreenUtil.fillPlaceholder("Nh\u1ea5n v\u00e0o \u0111\u00e2y m\u1edf %U", title);
        bagHelper = new Border(1);
        if (placement == 1) {
            bagHelper.showHint(text, cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight() - 5, 3);
        } else {
            bagHelper.showHint(text, cell.getX() + cell.getWidth() / 2, cell.getY() + 5, 4);
        }
        setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
        counter = step;
    }

    /**
     * Resets the four hint fields only. selectedIndex and flags stay as they are, so updateHint
     * can still read selectedIndex after clearing steps 11 and 25.
     */
    private static void clearHint() {
        counter = 0;
        bagHelper = null;
        hintRect = null;
        hintTicks = 0;
    }

    /**
     * Stores a new array in the x, y, width, height order that updateHint passes to
     * MathUtil.inRect.
     */
    public static void setHintRect(int x, int y, int width, int height) {
        hintRect = new int[]{x, y, width, height};
    }

    /**
     * Works in two phases. First a tap test: if a release position is pending and hintRect is set,
     * a tap outside the rectangle is swallowed, one reminder is posted and a miss is counted,
     * while a tap inside sets touchedTarget. Then a switch on counter decides whether the step is
     * complete. Most steps accept either touchedTarget or the expected key through checkStep, then
     * clear the hint, set a bit in flags or chain to the next step. Steps without a rectangle skip
     * the tap test entirely.
     */
    public static void updateHint() {
        if (counter == 0) {
            return;
        }
        boolean touchedTarget = false;
        if (hintRect != null && hintRect.length >= 4) {
            // A coordinate of -1 is taken as no pending release. The tap test is then skipped and
            // only key handling in the switch can complete a step.
            int pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
            int pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (pointerX != -1 && pointerY != -1) {
                Screen screen;
                Widget touched;
                Widget child;
                // During step 22, a tap on a widget whose parent has id 2, in a top window with
                // exactly three children, is refused with a reminder and counted as a miss, even
                // though the step's rectangle covers the whole screen.
                if (counter == 22 && (screen = Screen.topWindow()) != null && screen.getLayout() != null && screen.getChildCount() == 3
                        && (touched = screen.getLayout().findTouchTargetAt(pointerX, pointerY)) != null
                        && (child = touched.getParent()) != null && child.getId() == 2) {
                    GameCanvas.resetPointerState();
                    // The isEmpty check stops repeated misses from stacking more than one reminder
                    // on the message board.
                    if (MessageBoard.isEmpty()) {
                        MessageBoard.addDialog("H\u00e3y thao t\u00e1c /c00ff00 c\u1ed9ng \u0111i\u1ec3m/p!");
                    }
                    tryAdvanceHint();
                    return;
                }

                // A tap outside the recorded rectangle has its pointer state reset and counts as a
                // miss. A tap inside leaves the pointer state as it is and marks the target as
                // touched.
                if (!MathUtil.inRect(hintRect[0], hintRect[1], hintRect[2], hintRect[3], pointerX, pointerY)) {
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

        // Yellow "(tap to continue)" line appended to the step messages built below.
        String suffix = "\n/cffff00(Ch\u1ea1m ti\u1ebfp t\u1ee5c)/p";
        switch (counter) {
            // Step 1 waits for GameCanvas state 20. It then opens the tip window and the welcome
            // window, draws path markers toward the first placeable object, and reaches the
            // clearHint at the end of the method.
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
                // These steps finish on a tap inside the rectangle or on key code 53 (MIDP
                // KEY_NUM5) or -6. A wrong key is counted as a miss inside checkStep.
                if (!touchedTarget && !checkStep(53, -6)) {
                    return;
                }
                // The step number is saved first because clearHint sets counter to 0.
                int finished = counter;
                clearHint();
                // Step 8 ends by setting flag bit 8192. Step 9 moves to step 10 without discarding
                // input, and because step 10 has no rectangle, the next updateHint shows its
                // message straight away.
                if (finished == 8) {
                    setFlags(true, 8192);
                    return;
                }
                if (finished == 9) {
                    showHintFor(10, false);
                    return;
                }
                // Steps 11 and 25 close every window and drop pending input. Step 25 also switches
                // SaveData channel 2 on and saves it, which stops later hints, and sets
                // selectedIndex to 8. Any selectedIndex above 0 is then looked up among the map
                // objects and interacted with once, after which it goes back to -1.
                if (finished == 11 || finished == 25) {
                    if (finished == 25) {
                        selectedIndex = 8;
                        SaveData.setChannelOn(true, 2);
                        SaveData.save();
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
                // Steps 3, 7 and 20 accept a tap in the rectangle or the keys 55, 51 and 49
                // respectively (MIDP KEY_NUM7, KEY_NUM3, KEY_NUM1). They then close all windows
                // and set flag bits 2048, 4096 and 32768.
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
                // Steps 10 and 24 need no input. They show a success window and chain to steps 11
                // and 25, discarding pending input.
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
                // Step 21 ends only on a tap inside the grid rectangle, and step 22 only once
                // Screen.hasWindow is false. Both then reach the final clearHint.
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
            // Any step without a case of its own here is cleared at once.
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
        // Key codes 50, 56, 52 and 54 are the MIDP KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6
        // codes.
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

    /**
     * flags is a bit set. This file sets 2048, 4096, 8192 and 32768 when hint steps 3, 7, 8 and 20
     * finish, and 16384 when a placeable portal is entered while SaveData channel 2 is off. It
     * raises 131072 only while a forwarded menu command runs.
     */
    public static boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * MathUtil.setBit returns the updated mask, which is stored back; passing false clears the
     * given bits.
     */
    public static void setFlags(boolean on, int flag) {
        flags = MathUtil.setBit(on, flag, flags);
    }

    /**
     * -1 stands for no loaded player.
     */
    public static int getPlayerId() {
        return player != null ? player.getObjectId() : -1;
    }

    /**
     * Strength 20 or more counts. With no player the comparison uses -1 and yields false.
     */
    public static boolean isHighLevel() {
        return (player != null ? player.getStrength() : (byte) -1) >= 20;
    }

    /**
     * Inventory slot 1 holds the pet item, the slot usePetWithCount and useUniqueItem work with.
     * The first call after a pet appears links that item to the pet, and later calls keep whatever
     * itemData is already set. Returns null when there is no player or no pet.
     */
    public static Pet getPlayerData() {
        if (player == null) {
            return null;
        }
        Pet pet;
        if ((pet = (Pet) player.getPet()) == null) {
            return null;
        }
        if (pet.itemData == null && player.inventory != null) {
            pet.itemData = player.inventory.getItem(1);
        }
        return pet;
    }

    /**
     * Replaces the player reference only. The unit cache and map state are left for resetSession
     * to clear.
     */
    public static void createPlayer(int playerId) {
        player = new Player4();
        player.setPlayerId(playerId);
    }

    public static void showFirstMessage() {
        // Shows only the first entry and leaves it in the list. Each entry must be a String[] of
        // at least three elements, of which only the first two, title and text, are shown.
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

    /**
     * Map entry needs a non-empty username, which connectAndLogin, loginWithMode and
     * editAccountInfo fill in.
     */
    public static boolean canEnterMap() {
        return !MathUtil.isEmpty(username);
    }

    /**
     * Finds the first element whose useType matches and takes amount from its grade, the field
     * this file uses as a stack count. Grade 5 with amount 3 leaves 2; grade 3 with amount 3
     * leaves 0 and removes the element; grade 2 with amount 3 fails and changes nothing. Only the
     * first match is tried, and elements must be ShopItem or null, or the cast throws.
     */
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

    /**
     * currentDialog is the loaded TileMap. With no map loaded, the scene is null and the id is -1,
     * which moveTo compares against the requested map.
     */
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

    /**
     * tickets maps an Integer id to a short[]. requestItemInfo reads it with set ids and treats a
     * missing entry as a set still to be requested. Entries stay until resetSession clears the
     * table.
     */
    public static short[] getSetEffects(int mapId) {
        return (short[]) tickets.get(new Integer(mapId));
    }

    public static void setTileMap(int mapId, short[] tiles) {
        tickets.put(new Integer(mapId), tiles);
    }

    /**
     * primaryIds keys Trade definitions by their id, and tryEnterMap looks a map id up here to
     * build a local battle. A later definition with the same id replaces the earlier one, and
     * resetScene empties the table.
     */
    public static void registerItemDef(Trade def) {
        if (def == null) {
            return;
        }
        Integer key = new Integer(def.id);
        primaryIds.put(key, def);
    }

    /**
     * secondaryIds keys NPC definitions by object id and is filled by registerNpcDef.
     */
    public static Item2 getNpcDef(int npcId) {
        return (Item2) secondaryIds.get(new Integer(npcId));
    }

    public static void registerNpcDef(Item2 npc) {
        if (npc == null) {
            return;
        }
        Integer key = new Integer(npc.getObjectId());
        secondaryIds.put(key, npc);
    }

    /**
     * Runs only the head of the activeEffects queue on each call. When the head reports flag 2
     * after execute, it is removed and its pendingId returned. Otherwise, and for an empty queue,
     * the result is 0, so callers cannot tell a pendingId of 0 from no result.
     */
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

    /**
     * Scans for any queued action of kind 81, the pause kind that addEffect manages.
     */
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

    /**
     * Keeps at most one kind-81 pause queued. The old one is removed before the new pause is
     * appended at the tail, so it runs only after the actions already queued ahead of it.
     */
    public static void addEffect(int duration) {
        Action.removeByKind(activeEffects, 81);
        Action pause = Action.createPause(duration);
        if (pause != null) {
            activeEffects.addElement(pause);
        }
    }

    /**
     * Drops everything tied to a logged-in session: player, map, stall listings, notifications,
     * the set table, chat lists, packet state, canvas data and the current battle. It then runs
     * resetScene for map objects and the unit cache and asks for garbage collection. The
     * containers are replaced or cleared rather than nulled, so the class stays usable for the
     * next login.
     */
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

    /**
     * Clears per-map state. The two id tables are recreated if clears left them null, but cache
     * must already exist, since cache.clear is called without a check.
     */
    public static void resetScene() {
        Quest2.resetNearby();
        objects = null;
        cache.clear();
        PathController.steps.removeAllElements();
        if (primaryIds == null) {
            primaryIds = new Hashtable();
        }
        if (secondaryIds == null) {
            secondaryIds = new Hashtable();
        }
        primaryIds.clear();
        secondaryIds.clear();
    }

    /**
     * Stores a unit under its object id and replaces any previous entry with that id. The local
     * player is never cached, because getSession answers for it directly.
     */
    public static void cacheSession(MapObject object) {
        if (cache != null && object != null) {
            if (player != null && object.getObjectId() == player.getObjectId()) {
                return;
            }
            MapObject old = (MapObject) cache.put(new Integer(object.getObjectId()), object);
            // A unit replaced in the cache (by its details, Player2.fillFromUnit) hands its place
            // in a team's members to the new one, so the team list, the kick and 13503 meet one.
            MapObject leader = old != null && old.isNested() ? getSession(old.getContainerId()) : null;
            Vector team = leader != null ? leader.getTeam() : null;
            if (team != null && team.indexOf(old) >= 0) {
                team.setElementAt(object, team.indexOf(old));
            }
        }
    }

    /**
     * Checks the player first, so the player's id resolves even though the player is never in the
     * cache. Returns null after clears has nulled the cache.
     */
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

    /**
     * Refreshes the sprites of every cached unit. The player is not in the cache, so it is not
     * refreshed here.
     */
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

    public static void refreshQuestList(boolean requestAll) {
        refreshQuestState(false, requestAll);
    }

    /**
     * Rebuilds the nearby-object registry: Quest2.resetNearby empties it, then each map object
     * updates its waypoint source and registers again. With moveObjects, objects first propagate
     * their move, deselectNearby disables type-1 objects within two cells of the player, and the
     * map's overlays are dropped. Missing resources are requested at the end unless objects is
     * null, in which case the method returns earlier.
     */
    public static void refreshQuestState(boolean moveObjects, boolean requestAll) {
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

    /**
     * Proximity check for map objects. It does nothing without an object list or player, while a
     * window is open, or while a canvas screen is current. Every object's sprite is updated. An
     * available, active type-1 object whose itemIds[0] is a map id above 0 enters that map when
     * the player is within 24 pixels (Manhattan distance) and is neither nested nor special. For
     * example, a player at (100,100) and an object at (110,112) give 10+12=22, which is close
     * enough. The first entry returns true.
     */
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
                        // tryEnterMap is called throttled, so within five seconds of the last
                        // attempt it returns false and the loop goes on to the next object.
                        if (targetMap > 0 && !nested && !special && distance <= 24 && tryEnterMap(targetMap, true)) {
                            // Entering a placeable object clears its done state. While SaveData
                            // channel 2 is off, it also sets flag bit 16384. The object's cooldown
                            // starts either way.
                            if (object.isPlaceable()) {
                                object.clearDone();
                                if (!SaveData.isChannelOn(2)) {
                                    setFlags(true, 16384);
                                }
                            }
                            object.startCooldown(true);
                            return true;
                        }
                    } else if (object.icon != null) {
                        // Other objects with an icon change it by distance. Within 48 pixels the
                        // icon gets applyChange(40) once, guarded by state flag 8. Beyond 48 it
                        // gets applyChange(-1) and flag 8 is set again, so the next approach
                        // repeats the change. For example, at distance 30 with flag 8 set, the
                        // flag is cleared and 40 applied, and a second update at 30 does nothing.
                        int distance;
                        if ((distance = Math.abs(player.getPixelX() - object.getPixelX()) + Math.abs(player.getPixelY() - object.getPixelY())) <= 48) {
                            if (object.hasStateFlag(8)) {
                                object.setStateFlag(false, 8);
                                object.icon.applyChange(40);
                            }
                        } else {
                            object.icon.applyChange(-1);
                            object.setStateFlag(true, 8);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disables every type-1 object within two cells (Manhattan) of the player's cell. With the
     * player at (5,5), an object at (6,6) gives 1+1=2 and is disabled, while one at (7,6) gives 3
     * and stays on. tryAttackNearby and findObjectAtCell skip unavailable objects.
     */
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

    /**
     * Calls moveTo with map -1. With no map loaded, getSceneId is also -1, so the same-scene
     * branch runs and places a non-nested player at cell (0, 0); otherwise a move request for map
     * -1 is queued.
     */
    public static final void cancelMove() {
        moveTo(-1, 0, 0);
    }

    /**
     * Refuses while the player is special, the stall state set by startSelling. On the current map
     * it only sets the cell, unless the player is nested. For another map it switches SaveData
     * channel 2 on once, puts a move request in PacketFactory.outgoingStream and queues a pause of
     * 12. Cells are cast to byte, so values outside -128..127 wrap: 200 is sent as -56. Nothing
     * happens without a player.
     */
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
            if (!SaveData.isChannelOn(2)) {
                SaveData.setChannelOn(true, 2);
                SaveData.save();
            }
            PacketFactory.outgoingStream = PacketFactory.newMoveRequest(mapId, (byte) cellX, (byte) cellY, 64);
            addEffect(12);
        }
    }

    /**
     * positionInfo[0] is a map id and positionInfo[1] an area number, read by getPositionText.
     */
    public static int[] positionInfo;
    public static boolean statusFlag;
    /**
     * Active hint step; 0 when none.
     */
    private static int counter;
    /**
     * Tap rectangle of the active step as {x, y, width, height}; null skips the tap test.
     */
    private static int[] hintRect;
    public static Border bagHelper;
    /**
     * Misses since the step was shown; reaching 5 abandons the step.
     */
    private static byte hintTicks;
    /**
     * Map object id to interact with when step 11 or 25 ends; only values above 0 are used.
     */
    public static int selectedIndex;
    public static int flags;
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
    /**
     * String[] messages, the first of which showFirstMessage shows.
     */
    public static Vector entries;
    public static short levelLimit;
    public static short maxLevel;
    public static int spawnX;
    public static int spawnY;
    public static int entranceId;
    public static byte spawnDirection;
    public static byte spawnState;
    /**
     * Stall listings, which are ShopItem copies, at most 30; startSelling sends them.
     */
    public static Vector candidates;
    /**
     * Items chosen for decomposing, at most 30; decompose sends them and then drops the list.
     */
    public static Vector decomposeItems;
    public static Player4 player;
    /**
     * Loaded map. It also holds the cellState, tileData and tileMeta arrays that findPath uses as
     * its working space.
     */
    public static TileMap currentDialog;
    /**
     * Object id to MapObject for every known unit except the local player.
     */
    public static Hashtable cache;
    /**
     * Queue of timed actions, whose head pollEffect runs.
     */
    private static Vector activeEffects;
    private static Hashtable tickets;
    public static Hashtable primaryIds;
    public static Hashtable secondaryIds;
    /**
     * Objects of the current map. resetScene and clears set it to null; setObjects never leaves it
     * null.
     */
    private static Quest2[] objects;
    private static int objectCount;
    public static long lastActionTime;
    private static int pendingCount;
    private static int pendingIndex;
    public static int offsetX;
    public static int offsetY;
    /**
     * Notification list of GuildRole entries, newest first, at most 20.
     */
    public static Vector bag;
    private static byte loadState;
    public static int mode;
    private static boolean initialized;

	public static int[] values;
	public static boolean enabled;
	public static Controller controller;
	public static int primaryIndex;
	public static int secondaryIndex;
	public static long timestamp;
	public static String text;
	public static String label;
	private static String note;
	private static Vector pending;
	/**
	 * Tail of the findPath queue, the next free index.
	 */
	private static int cycle;
	/**
	 * Head of the findPath queue, the next entry to expand.
	 */
	private static int cursor2;

	/**
	 * Installs the map's object list, keeping the given array rather than a copy. A null list
	 * becomes an empty array, so the scans find nothing instead of failing. Any active hint is
	 * cleared and the nearby registry emptied first, then Quest2.registerAll handles the new
	 * objects.
	 */
	public static void setObjects( Quest2[] list )
	{
		Quest2.resetNearby();
		clearHint();
		if ( list == null )
		{
			objects = new Quest2[0];
			return;
		}
		objects = list;
		Quest2.registerAll( list );
	}

	public static Quest2[] getObjects()
	{
		return objects;
	}

	// ---- map objects
	
	public static Quest2 findObjectById( int objectId, boolean exact )
	{
		// Returns the first object with a matching id in array order, or null when none matches or
		// no list is set.
		if ( objects == null )
			return null;
		int loop = objects.length;
		for ( int i = 0; i < loop; i++ )
		{
			Quest2 t; 
			if (( (t = objects[i]) != null ) && 
				( t.getObjectId()== objectId) )
				return t; 
		}
		return null;
	}
	
	public static Quest2 findObject( int objectId )
	{
		return findObjectById( objectId, false );
	}

	/**
	 * Only available objects count. Type-8 objects cover a range of cells tested by isInRange,
	 * while every other object matches its own cell only.
	 */
	public static Quest2 findObjectAtCell( int cellX, int cellY )
	{
		if ( objects == null )
			return null;
		int loop = objects.length;
		for ( int i = 0; i < loop; i++ )
		{
			Quest2 t;
			if ( ( (t = objects[i]) != null ) &&
				 ( t.isAvailable() ))
			{
				if ( ( t.type == 8 ) )
				{
					if ( t.isInRange(cellX, cellY ))
						return t;
				}
				else
				{
					if ( ( cellX == t.getCellX() ) &&
						 ( cellY == t.getCellY() ))
						return t;
				}
			}
		}
		return null;
	}

	/**
	 * Hit-tests a pixel against available objects in array order. Type 1 and type 4 objects are
	 * never hit, and the first hit wins. The box is 24x24 by default, the sprite size when a
	 * sprite exists, or the shared object image size for objects with state flag 65536, capped at
	 * 48 wide and 100 high.
	 */
	public static Quest2 findObjectAtPixel( int mx, int my)
	{
		if (objects == null)
			return null;

		for (int i = 0, loop = objects.length; i < loop; i++)
			{
				Quest2 obj;
				if ( (obj = objects[i]) == null
						|| !obj.isAvailable()
						|| // neu tam thoi khong co tac dung voi
						// nguoi choi
						((obj.type == 1 || obj.type == 4))
				)
					continue;

				
				int w, h;
				// kich co mac dinh
				w = h = 24;
			
				Sprite spr = obj.getSprite();
				if ( spr != null )
				{
					w = spr.getWidth();
					h = spr.getHeight();
				}
				else
				{						
					// doi tuong thong thuong			
					if ( obj.hasStateFlag(65536))
					{						
					  Image img = Painter.objectImage; 
					  if ( img != null)
					  {
						  w = img.getWidth();
						  h = img.getHeight();
					  }
					}
				}
				
				// neu kich co qua lon, dua kich co be hon de giup
				// nguoi choi de dang tro den
				if (w > 48)
					w = 48;
				
				if (h > 100)
					h = 100;

				// The box is anchored to the 24-pixel tile: centred on pixelX+12 and ending at
				// pixelY+24. For example, an object at (48,96) with a 32x40 sprite gets
				// x=48+12-16=44 and y=96+24-40=80, so the box is 32 by 40 with its top-left at
				// (44,80).
				int x = obj.getPixelX() + 12;
				int y = obj.getPixelY() + 24;
				x -= w / 2;
				y -= h;

				if (obj.type == 8)
				{
					// doi voi doan duong ma quai co the di chuyen vao
					// thi khong test theo vi tri nguoi click,
					// ma test theo o chua diem click
					if (obj.isInRange( mx / 24, my / 24))
						return obj;
				}
				else
				{
					if ( MathUtil.inRect( x, y, w, h, mx, my))
					{
						// Only objects drawn with a sprite or the shared object image get the
						// highlight frame; a default 24x24 hit gets none.
						if (spr != null || obj.hasStateFlag(65536))
						    Painter.setHighlight(x, y, w, h);
						
						return obj;
					}
				}
			}

		return null;
	}
	
	/**
	 * Picks the first placeable object that is not type 1, in array order rather than by distance.
	 * It asks the map to lay path markers from the player's cell to that object, with 4 as the
	 * last argument. Nothing is drawn without a map or a player.
	 */
	private static void moveToNearestObject()
	{
		if ( objects == null )
			return;
		MapObject obj = null;
		for ( int i = 0 , loop = objects.length; i < loop; i++ )
		{
			Quest2 t;
			if ( ( ( t = objects[i]) != null)	&&
					t.isPlaceable()				&& 
					( t.type != 1) )
			{
				obj = t;
				break;
			}
		}
	
		if ( obj == null )
			return;
		
		if ( ( currentDialog != null ) &&
			 ( player != null ) )
		{
			currentDialog.buildPathMarkers(
				player, 
				player.getCellX(), player.getCellY(), 
				obj.getCellX(), obj.getCellY(), 
				4
			);	
		}
		
	}
	
	/**
	 * Returns the first Skill whose skillId and level both match, or null when entries is null or
	 * nothing matches.
	 */
	public static Skill findEntryByPosition(Vector entries, int skillId, int level)
	{
	    if (entries == null)
	      return null;
	    for (int num = 0; num < entries.size(); num++)
	    {
	      Skill skill;
	      if (((skill = (Skill)entries.elementAt(num)) != null) && (skill.skillId == skillId) && (skill.level == level))
	        return skill;
	    }
	    return null;
	}

	// ---- enterMap
	
	
	  public static void enterMap(int mapId)
	  {
	    // Enters without the five-second throttle that tryAttackNearby uses.
	    tryEnterMap(mapId, false);
	  }
	  

	  /**
	   * Returns false only when throttled and called before lastTime; otherwise it sends a request
	   * and returns true. Every call that gets through moves lastTime to now plus 5000 ms, so a
	   * throttled call 3 seconds later fails while one 6 seconds later goes through. player must
	   * be set, since its battle state is read without a check.
	   */
	  private static boolean tryEnterMap(int mapId, boolean throttled)
	  {
	    if(throttled)
	      if(System.currentTimeMillis() < lastTime)
	        return false;
    
	    // flag true means a plain enter-map request to the server. flag false means a local battle
	    // is set up from primaryIds. A battle is only attempted when none of the three conditions
	    // below holds and a definition is found.
	    boolean flag = false;
	    if((player.isInBattle()) && (player.canAct()))
	        flag = true;
	    
	    if(GameData.isInRange10000To15000(mapId))
	      flag = true;
	    
	    if(GameCanvas.hasCurrentScreen())
	      flag = true;    

	    BattleState template = null;
	    if (flag == false)
	    {
	      int e5 = mapId;
	      // A mapId of 0 or below is never looked up and leads to the not-found note and the plain
	      // request. When a definition exists, the players are collected and BattleState.create
	      // builds the battle, using a new count2 from MathUtil.nextCounter; a null result also
	      // falls back to the plain request.
	      Trade template2 = mapId <= 0 ? null : (Trade)primaryIds.get(new Integer(mapId));
	      BattleState result;
	      if (template2 == null)
	      {
	        ChatMessage.addSystemNote(ScreenUtil.fillPlaceholder("Không tìm thấy nhóm quái vật bản địa %U", e5+""));
	        result = null;
	      }
	      else
	      {
	        Player4[] gx = Trade.collectPlayers(player, template2);
	        result = BattleState.create(count2 = MathUtil.nextCounter(count2), gx, template2);
	      }
	      template = result;
	      if (result == null)
	        flag = true;
	    }


	    // thuc hien giao thuc ket noi may chu
	    PacketFactory.sendPosition();
	    // PacketFactory.sendPosition has just gone out. flag now chooses between the plain enter
	    // request and the battle request with the locally built battle.
	    if(flag == true)
	    {
	      PacketFactory.sendSimple(PacketFactory.newTradeAccept(mapId));
	    }
	    else
	    {
	      PacketFactory.send(PacketFactory.newBattleRequest());
	      // Zeroing serverTime before poll lets the battle request go out at once.
	      PacketFactory.serverTime = 0L;
	      PacketFactory.poll();
	      // The prepared battle goes to the canvas and a pause of 30 is queued; the plain request
	      // leaves battleData alone.
	      GameCanvas.battleData = template;
	      addEffect(30);
	    }
	    lastTime = System.currentTimeMillis() + 5000L;
	    return true;
	  }
	  
	  // Load Screen
	  public static void loadScreen(int screenId)
	  {
	    // Sends the same offer request as openScreen, whose description lists what the id can
	    // refer to.
	    PacketFactory.sendSimple(PacketFactory.newTradeOffer(screenId));
	  }
	  
	// find path

	// Lan nguoc tu o dich ve o xuat phat theo khoang cach giam dan,
	// chen huong di (0 trai, 1 phai, 2 len, 3 xuong) vao dau danh sach
	final private static void tracePath( int targetX, int targetY, byte steps, Vector path)
	{
	    // Walks back over the distances findPath stored in cellState[y][x]. b starts at the
	    // target's distance and drops by one per step, and each step takes the first neighbour, in
	    // the order x-1, x+1, y-1, y+1, that holds b. The inserted byte records where that
	    // neighbour lay: 0 for x-1, 1 for x+1, 2 for y-1, 3 for y+1. For example, start (2,5) and
	    // target (4,5) with distances 0, 1, 2 find the neighbour at x-1 twice, giving [0, 0].
	    byte b = steps;
	    int k = targetX;
	    int i = targetY;
	    
	    for ( ; b > 0;)
	    {
	      int i1, j1, k1, l1;
	      
	      b--;
	      k1 = (k - 1);
	      l1 = (k + 1);
	      i1 = (i - 1);
	      j1 = (i + 1);
	      if ((k1 >= 0) && currentDialog.cellState[i][k1] == b)
	      {
	        k = k1;
	        path.insertElementAt(new Byte((byte) 0), 0);
	        continue;
	      }
	      if ((l1 < currentDialog.width) && currentDialog.cellState[i][l1] == b)
	      {
	        k = l1;
	        path.insertElementAt(new Byte((byte) 1), 0);
	        continue;
	      }
	      if ((i1 >= 0) && currentDialog.cellState[i1][k] == b)
	      {
	        i = i1;
	        path.insertElementAt(new Byte((byte) 2), 0);
	        continue;
	      }
	      if ((j1 < currentDialog.height) && currentDialog.cellState[j1][k] == b)
	      {
	        i = j1;
	        path.insertElementAt(new Byte((byte) 3), 0);
	      }
	    }
	}
	
	private static boolean isWalkable( int x, int y, boolean strict)
	{
	    return currentDialog.isWalkable(x, y);
	}
	

	// Tim duong theo chieu rong (BFS) tu (startX, startY) den (endX, endY)
	public static Vector findPath( int startX, int startY, int endX, int endY, boolean strict)
	{
	    // Breadth-first search over currentDialog. cellState is the distance grid indexed [y][x],
	    // where -1 marks a cell not reached yet, so clearVisited must leave every cell at -1.
	    // tileData and tileMeta are the x and y queues. Neighbours are tried left, down, right,
	    // up, and the search stops as soon as the target is queued. An empty Vector means no map,
	    // a start out of bounds, an unreachable target, or a target equal to the start, which is
	    // never queued.
	    Vector path = new Vector();
	    if (currentDialog == null)
	      return path;
	    if ((startX < 0) || (startY < 0) || (startX >= currentDialog.width) || (startY >= currentDialog.height))
	      return path;
	    currentDialog.clearVisited();
	    
	    // dat o ban dau vao hang doi
	    cursor2 = 0;
	    cycle = 0;
	    
	    // Coordinates and distances are stored as bytes, so this search expects maps of at most
	    // 128 cells per side and routes of at most 127 steps; larger values wrap.
	    currentDialog.cellState[startY][startX] = 0;
	    currentDialog.tileData[cycle] = (byte)startX;
	    currentDialog.tileMeta[cycle++] = (byte)startY;
	    
	    while (cycle > cursor2)
	    {
	    	int x, y, x2, y2;
	    	byte f, k3, l3;
	    	
	    	f = currentDialog.tileData[cursor2];
	    	k3 = currentDialog.tileMeta[cursor2++];	    	
	    	l3 = (byte)(currentDialog.cellState[k3][f] + 1);

	      x = f - 1;
	      x2 = f + 1;
	      y = k3 - 1;
	      y2 = k3 + 1;	 	      
	      
	      // Only walkable cells still at -1 are queued, each with its parent's distance plus one;
	      // the check also keeps a cell from being queued twice.
	      if ((x >= 0) && isWalkable(x, k3, false) && currentDialog.cellState[k3][x] == -1)
	      {
	          currentDialog.tileData[cycle] = (byte)x;
		      currentDialog.tileMeta[cycle++] = (byte)k3;
		      currentDialog.cellState[k3][x] = l3;
		      if ((x == endX) && (k3 == endY))
		      {
	            tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	            return path;
	          }	        	        
	      }
	      if ((y2 < currentDialog.height) && isWalkable(f, y2, false) && currentDialog.cellState[y2][f] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)f;
	        currentDialog.tileMeta[cycle++] = (byte)y2;
	        currentDialog.cellState[y2][f] = l3;
	        if ((f == endX) && (y2 == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	      if ((x2 < currentDialog.width) && isWalkable(x2, k3, false) && currentDialog.cellState[k3][x2] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)x2;
	        currentDialog.tileMeta[cycle++] = (byte)k3;
	        currentDialog.cellState[k3][x2] = l3;
	        if ((x2 == endX) && (k3 == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	      if ((y >= 0) && isWalkable(f, y, false) && currentDialog.cellState[y][f] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)f;
	        currentDialog.tileMeta[cycle++] = (byte)y;
	        currentDialog.cellState[y][f] = l3;
	        if ((f == endX) && (y == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	    }
	    return path;
	}
	
	
	// build item
	
	public static String[] buildItemLabels( Vector items, boolean pet)
	{
	    // Makes one label per element. A null element becomes a choice: the "replace gem" text at
	    // index 1, and text 4 elsewhere, which this file uses as the close or cancel option. With
	    // pet set, an item shows its name and requiredLevel through text 177; otherwise it shows
	    // its name, text 64 and its grade count.
	    String[] result = new String[items.size()];
	    int num2 = 0;
	    while (num2 < result.length)
	    {
	      Item3 item;
	      if ((item = (Item3)items.elementAt(num2)) == null)
	      {
	        if (num2 == 1)
	          result[num2] = "Thay bảo thạch";
	        else
	            result[num2] = TextTables.getText(4);
	      }
	      else if (pet)
	      {
	        result[num2] = item.name + "(" + ScreenUtil.fillPlaceholder(TextTables.getText(177), item.requiredLevel+"") + ")";
	      }
	      else
	      {
	        result[num2] = item.name + TextTables.getText(64) + item.grade;
	      }
	      num2++;
	    }
	    return result;
	}

	/**
	 * Maps an equipment slot type to the item types it accepts: slot types 8 and 10 take thirteen
	 * types, 0x11 takes none, and unknown types give null. It then returns every bag item in slots
	 * 30 to slotCount inclusive that has one of those types, is not trade-restricted and passes
	 * checkRequirements. An empty type list returns null, and a type list with no matching item
	 * returns an empty Vector.
	 */
	public static Vector listItemsOfType(byte slotType)
	{
	    if (player == null)
	      return null;
	    Inventory bag = player.inventory;
	    if (bag == null)
	      return null;
	    byte b = slotType;
	    Vector vector = new Vector();
	    switch (b)
	    {
	        case 0x00:
	          vector.addElement(new Byte((byte) 8));
	          break;          
	        case 0x01:
	          vector.addElement(new Byte((byte) 32));
	          break;
	        case 0x02:
	        case 0x10:
	          vector.addElement(new Byte((byte) 9));
	          break;
	        case 0x03:
	          vector.addElement(new Byte((byte) 12));
	          break;
	        case 0x04:
	          vector.addElement(new Byte((byte) 5));
	          break;
	        case 0x05:
	          vector.addElement(new Byte((byte) 1));
	          break;
	        case 0x06:
	          vector.addElement(new Byte((byte) 7));
	          break;
	        case 0x07:
	          vector.addElement(new Byte((byte) 0));
	          break;
	        case 0x08:
	        case 0x0A:
	        	vector.addElement(new Byte((byte) 13));
		    	vector.addElement(new Byte((byte) 14));
		    	vector.addElement(new Byte((byte) 15));
		    	vector.addElement(new Byte((byte) 16));
		    	vector.addElement(new Byte((byte) 17));
		    	vector.addElement(new Byte((byte) 18));
		    	vector.addElement(new Byte((byte) 19));
		    	vector.addElement(new Byte((byte) 20));
		    	vector.addElement(new Byte((byte) 21));
		    	vector.addElement(new Byte((byte) 22));
		    	vector.addElement(new Byte((byte) 23));
		    	vector.addElement(new Byte((byte) 24));
		    	vector.addElement(new Byte((byte) 34));
	          break;
	        case 0x09:
	          vector.addElement(new Byte((byte) 6));
	          break;
	        case 0x0B:
	          vector.addElement(new Byte((byte) 4));
	          break;
	        case 0x0C:
	          vector.addElement(new Byte((byte) 2));
	          break;
	        case 0x0D:
	          vector.addElement(new Byte((byte) 3));
	          break;
	        case 0x0E:
	          vector.addElement(new Byte((byte) 10));
	          break;
	        case 0x0F:
	          vector.addElement(new Byte((byte) 11));
	          break;
	        case 0x11:
	          break;
	        default:
	          vector = null;
	          break;
	    }
	    if (vector != null && vector.size() > 0)
	    {
	      Vector cs = new Vector();
	      // For slot types where Inventory.filtersByOwnedType holds, types with no item in the bag
	      // are dropped first, which can leave an empty result.
	      if(Inventory.filtersByOwnedType((short)slotType))
	      {
	        for ( int i = 0; i < vector.size(); i++)
	        {
	          Byte s2;
	          if (((s2 = (Byte)vector.elementAt(i)) != null) && (bag.indexOfType(s2.byteValue()) >= 0))
	            cs.addElement(s2);
	        }
	      }
	      else
	      {
	        cs = vector;
	      }
	      
	      Vector vector3 = new Vector();
	      for ( int i = 30; i <= bag.slotCount; i++)
	      {
	        Item3 item;
	        if (((item = bag.items[i]) != null) && !item.isTradeRestricted())
	        {
	          for (int j = 0; j < cs.size(); j++)
	          {
	            Byte t = (Byte)cs.elementAt(j);
	            if (( item.itemType == t.byteValue()) && Item3.checkRequirements(player, item, null))
	            {
	              vector3.addElement(item);
	            }
	          }
	        }
	      }	      
	      return vector3;
	    }
	    return null;
	}
	  
	  

	/**
	 * Handles every cached unit whose container id matches: it calls clearContentsIfEmpty, and a
	 * vehicle whose sprite id is 790 refreshes its sprite state. The player is handled the same
	 * way when it is in that container, followed by a dialog refresh. Needs both a cache and a
	 * player.
	 */
	public static final void removeObjectsOnMap(int containerId)
	{
	    if (cache == null)
	      return;
	    if (player == null)
	      return;
	    for (Enumeration ri = cache.elements(); ri.hasMoreElements();)
	    {	      
	      MapObject unit;
	      if (((unit = (MapObject)ri.nextElement()) != null) && (unit.getContainerId()== containerId))
	      {
	        unit.clearContentsIfEmpty();
	        if ((unit.isVehicle()) && (unit.getSprite() != null) && (unit.getSprite().getSpriteId() == 790))
	          unit.refreshSpriteState();
	      }
	    }
	    if (containerId == player.getContainerId())
	    {
	      player.clearContentsIfEmpty();
	      if (player.isVehicle())
	        player.refreshSpriteState();
	      Screen.showDialog();
	    }
	}

	// equip item

	  public static boolean equipItem( Player4 owner, Item3 item)
	  {
	    return equipItemWithCallback(owner, item, -1, null, null);
	  }

	  /**
	   * Trang bi vao vi tri bat ki
	   * slot: vi tri de trang bi
	   */    
	  public static boolean equipItemInSlot( Player4 owner, Item3 item, int slot)
	  {
	    return equipItemWithCallback(owner, item, slot, null, null);
	  }

	/**
	 * Checks requirements first and shows the reason from checkRequirements on failure. The
	 * request kind is 2 for mount items, 0x14 for timed or VIP items without gems or sockets, 9
	 * for items with gems or sockets, and 0 otherwise. Kind 0 is sent without waiting; the others
	 * wait for a reply whose first byte decides how it is read. The local slot is chosen only
	 * after the server exchange, and targetSlot -1 lets the inventory pick any fitting slot.
	 */
	public static boolean equipItemWithCallback( Player4 owner, Item3 itemToEquip, int targetSlot, Pet damageCallback, Screen screen)
	{
		// neu khong co tham chieu, thoat
	    if (owner == null)
	      return false;
	    
	    Inventory inventory;
	    if ((inventory = owner.inventory) == null)
	      return false;
	    
	    if (itemToEquip == null)
	      return false;

	    // neu khong du dieu kien trang bi, thoat va hien thi thong diep
	    // cho nguoi choi
	    boolean flag1 = false;
	    StringBuffer f0 = new StringBuffer();
	    if (!Item3.checkRequirements(owner, itemToEquip, f0))
	    {
	      Screen.createErrorWindow(f0.toString());
	      return false;
	    }
	    
	    byte pId = 0x00;
	    if (itemToEquip.isMountItem())  
	    {
	      pId = 0x02;
	    }
	    else if (itemToEquip.getGemCount() == 0 && !itemToEquip.hasSockets())
	    {
	      if (itemToEquip.isTimed() || itemToEquip.isVipItem())
	        pId = 0x14;
	    }
	    else
	    {
	      pId = 0x09;
	    }
	    
		   Packet eL = PacketFactory.newItemUse(pId, (byte)1, itemToEquip, (byte) targetSlot);	 
		    		    	    
		    if (pId == 0)
		    {
		      PacketFactory.send(eL);
		    }
		    else
		    {
		      if (!PacketFactory.sendSimple(eL))
		        return false;

		      Packet response;
		      if ((response = PacketFactory.getCurrentRequest()) == null)
		        return false; 
		     
		      // Reply 2 reads a pet into damageCallback when given, otherwise into a new Pet, and
		      // makes it the owner's parent. Reply 9 carries bonuses and then equipment, which
		      // must be read in that order.
		      switch (pId = response.readByte())
		      {
		        case 0x02:
		        {
		          MapObject pet = (Pet) owner.getPet();
		          // Before the new pet is read, the item in pet slot 1 takes the current pet's
		          // strength as its requiredLevel, the value buildItemLabels shows for pets.
		          Item3 material = owner.inventory.getItem(1);
		          if ((pet != null) && (material != null))
		            material.requiredLevel = pet.getStrength();
		          MapObject result;
		          if (damageCallback != null)
		          {
		              Pet.readFrom(response, damageCallback);
		              result = damageCallback;
		          }
		          else
		          {
		        	  result = Pet.read(response, owner);
		          }
		          if (result != null)
		            result.refreshSpriteState();
		          owner.setParent(result);
		          flag1 = true;
		          break;
		        }
		  
		        case 0x09:
		          owner.readBonuses(response);
		          owner.readEquipment(response);
		          break;

		        default:
		          break;
		      }
		    }

		    if (targetSlot != -1)
		    	targetSlot = owner.inventory.findSlot(itemToEquip.useType, new byte[]{ (byte) targetSlot});
		    else
		    	targetSlot =  owner.inventory.findSlot(itemToEquip.useType);
		    
		    // For item type 24 the message adds that a one-handed weapon must be equipped before
		    // the off-hand item.
		    if ( targetSlot < 0)
		    {    	
		            String s =  "Không thể trang bị vật phẩm này!";
		          	if (itemToEquip.itemType == 24)
		          	  {
		          		s+= "\n(Hãy trang bị 1 vũ khí đơn thủ, rồi trang bị tay phụ)";
		          	  }
		          	
		             Screen.createWindow(TextTables.getText(15), s, true);
		             
		        return false;
		    }
		    
		    if (pId != 0x02)
		      owner.refreshState();
		    // When a pet was read and the screen holds a Pet as user data, the callback pet takes
		    // its place, with its item's useType set to 1, the pet slot. damageCallback must then
		    // be non-null whenever a screen is given.
		    if ((screen != null) && (flag1))
		     {
		     	Object data;
		        if (((data = screen.getUserData()) != null) && (data instanceof Pet) && (damageCallback.itemData != null))
		        {
		          damageCallback.itemData.useType = 0x01;
		          screen.setUserData((Object) damageCallback);
		        }
		      }
		     
		    
		    // Final refresh of player state, notice and dialog, plus the buff level read from slot
		    // 15, which the new item may change.
		    owner.refreshState();
		    Screen.showNotice();
		    Screen.showDialog();
		    updateBuffLevel();
		    return true;
		  }


	  /**
	   * Throws an item away after checks and a confirmation. Trade-restricted items and anything
	   * in an equipped slot are refused, with separate texts for a pet sent out and for worn
	   * equipment. runDialogWithIcon returns 20 for the refusing answer throughout this file. The
	   * request is kind 20, mode 4, and after a successful send the slot is emptied locally
	   * without reading a reply.
	   */
	  public static final boolean releaseItem( Player4 po, Item3 item)
	  {
	    if (!ConnectCheck.checkReady())
	      return false;
	    
	    if (item == null)
	      return false;
	    
	    if (item.isTradeRestricted())
	    {
	      Screen.createErrorWindow("Vật phẩm tiệm bán không thể vứt bỏ ");
	      return false;
	    }

	    // neu vat do dang trang bi, thoat
	    short indexType;
	    if (Inventory.isEquippedSlot(indexType = item.useType))
	    {
	      if (item.isMountItem())
	      {
	        Screen.createConfirmWindow("Phóng sinh trân thú", "Trân thú xuất chiến không thể phóng sinh!");
	      }
	      else
	      {
	        Screen.createConfirmWindow("Vứt trang bị","Vật phẩm đã trang bị không thể vứt bỏ, hãy gỡ trang bị xuống!");
	      }
	      return false;
	    }
  
	    byte answer = 0;
	    if (item.isMountItem())
	     answer = Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.fillPlaceholder("Mi đồng ý phóng sinh %U không?", item.getBaseText(true)), 3);
	    else
	    answer = Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.fillPlaceholder("Mi đồng ý vứt bỏ %U không?", item.getBaseText(true)), 3);
	
	    if (answer == 20)
	      return false;
	    
	    // vut bo vat pham
	    Packet eL = PacketFactory.newItemUse((byte)20, (byte)4, item, (short) -1);
	    
	    if (!PacketFactory.sendSimple(eL))
	      return false;
	                      
	    // xoa vat pham khoi kho do
	    po.inventory.removeAt(indexType);

	    po.refreshState();
	    return true;
	  }
	  
	  /**
	   * Ban vat pham trong tui do
	   */
	  public static final boolean sellItem( Player4 po, Item3 item)
	  {
	    // Follows the same steps as releaseItem, but first needs isValidTarget(po): level 1 or
	    // more and, for the local player, an unexpired slot-17 item. After the send the slot is
	    // emptied and the proceeds shown as duration times grade, so duration 15 and grade 4
	    // report 60.
	    if (!ConnectCheck.checkReady())
	      return false;
	   
	    if (!isValidTarget(po))
	      return false;
	    
	    if (item == null)
	      return false;
	    
	    if (item.isTradeRestricted())
	    {
	      Screen.createErrorWindow("Vật phẩm tiệm bán không thể vứt bỏ ");
	      return false;
	    }

	    short indexType;
	    if (Inventory.isEquippedSlot(indexType = item.useType))
	    {
	      Screen.createConfirmWindow("Bán trang bị","Vật phẩm đã trang bị không thể bán, hãy gỡ xuống!");
	      return false;
	    }
	  
	    byte answer = Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.fillPlaceholder("Bạn đồng ý bán %U không?", item.getBaseText(true)), 3);
	    if (answer == 20)
	      return false;
	    
	    Packet eL = PacketFactory.newSellItemRequest((short)3, item.code, item.useType, (byte)item.grade);
	    
	    if (!PacketFactory.sendSimple(eL))
	      return false;
	                      
	    // xoa vat pham khoi kho do
	    po.inventory.removeAt(indexType);

	    Screen.createErrorWindow("Bán thành công" + item.getBaseText(true) + TextTables.getText(64) + item.grade + ScreenUtil.fillPlaceholder("\nNhận %U Đồng",(item.duration* item.grade)+""));
	    po.refreshState();
	    return true;
	  }

	  /**
		 * Trang bi vat pham
		 */
		public static boolean equipItemDefault( Player4 owner, Item3 item)
		{
			// Calls unequipItem with no pet and no screen, so the item is taken off.
			return unequipItem(owner, item, (Pet) null, (Screen) null);
		}

   public static int[] slots;
   public static int equippedCount;
   public static byte lastItemMode;
   public static Hashtable effectCache;
   /**
    * Takes an item off. Locked items are refused without a message. The request kind is 3 for
    * mounts, 17 for set-equipped items and 0 otherwise, and kind 0 does not wait for a reply.
    * Reply 3 carries the pet item's new bag slot and sets its requiredLevel from the given pet's
    * strength, and reply 17 is applied to the player as a whole. takeOff then moves the item into
    * a free bag slot.
    */
   public static boolean unequipItem(Player4 player, Item3 item, Pet pet, Screen owner) {
      if(player == null) {
         return false;
      } else {
         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return false;
         } else if(item == null) {
            return false;
         } else if(item.isLocked()) {
            return false;
         } else {
            short useType = 0;
            boolean mounted = false;
            byte mode = 0;
            if(item.isMountItem()) {
               mode = 3;
            } else if(item.isSetEquipped()) {
               mode = 17;
            }

            Packet request = PacketFactory.newItemUse(mode, (byte)2, item, (short)-1);
            if(mode == 0) {
               PacketFactory.send(request);
            } else {
               if(!PacketFactory.sendSimple(request)) {
                  return false;
               }

               Packet response;
               if((response = PacketFactory.getCurrentRequest()) == null) {
                  return false;
               }

               switch(mode = response.readByte()) {
               case 3:
                  mounted = true;
                  useType = response.readShort();
                  // the pet called back stops following (the pet is the parent, as equipping sets it)
                  player.setParent((MapObject)null);
                  if(pet != null) {
                     item.requiredLevel = pet.getStrength();
                  }
                  break;
               case 17:
                  player.applyPacket(response);
                  break;
               default:
                  break;
               }
            }

            int slot;
            // Success is judged by whether the item went into a free bag slot; if not, a window
            // reports the failure and nothing is refreshed.
            if((slot = player.inventory.takeOff(item)) < 0) {
               Screen.createWindow(TextTables.getText(14), "Kh\u00f4ng th\u1ec3 g\u1ee1 trang b\u1ecb n\u00e0y, h\u00e3y ki\u1ec3m tra t\u00fai \u0111\u1ed3 c\u00f3 ch\u1ed7 tr\u1ed1ng kh\u00f4ng!", true);
               return false;
            } else {
               if(mode != 3) {
                  player.refreshState();
               }

               Object userData;
               // When a pet was called back and the owner window holds a Pet, the given pet is
               // stored there with its item pointing at the new bag slot, so pet must be non-null
               // in that case.
               if(owner != null && mounted && (userData = owner.getUserData()) != null && userData instanceof Pet) {
                  pet.itemData.useType = useType;
                  owner.setUserData(pet);
               }

               player.refreshStats();
               Screen.showNotice();
               Screen.showDialog();
               updateBuffLevel();
               return true;
            }
         }
      }
   }

   /**
    * Appraises an unequipped, unlocked item that needs appraisal, using request kind 5, mode 5. A
    * reply starting with byte 5 carries a mode byte, an optional ticket update, then one of three
    * bodies, all read strictly in order; any other first byte shows an empty result. Returns true
    * once a reply has arrived.
    */
   public static boolean appraiseItem(Screen owner, Player4 player, Item3 item, Screen parent) {
      if(!ConnectCheck.checkReady()) {
         return false;
      } else if(player == null) {
         return false;
      } else {
         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return false;
         } else if(item == null) {
            return false;
         } else if(!item.needsAppraisal()) {
            return false;
         } else if(item.isEquipped()) {
            Screen.createErrorWindow("Gi\u1ea3i tr\u1eeb trang b\u1ecb m\u1edbi c\u00f3 th\u1ec3 gi\u00e1m \u0111\u1ecbnh!");
            return false;
         } else if(item.isLocked()) {
            Screen.createErrorWindow("Kh\u00f4ng th\u1ec3 d\u00f9ng v\u1eadt ph\u1ea9m trong b\u00e0y b\u00e1n!");
            return false;
         } else {
            Packet request = PacketFactory.newItemUse((byte)5, (byte)5, item, (short)-1);
            if(PacketFactory.sendSimple(request)) {
               Packet response;
               if((response = PacketFactory.getCurrentRequest()) == null) {
                  return false;
               } else {
                  String resultText = "";
                  String ticketText = "";
                  Item3 result = null;
                  byte mode = 0;
                  switch(response.readByte()) {
                  case 5:
                     mode = response.readByte();
                     byte ticketCount;
                     // A non-zero count is followed by the ticket's slot and an int that is
                     // skipped, and it sets that slot's count.
                     if((ticketCount = response.readByte()) != 0) {
                        short ticketId = response.readShort();
                        response.readInt();
                        inventory.setItemCount(ticketId, ticketCount);
                     }

                     int remaining = 0;

                     // Remaining tickets are counted from the bag itself: the grades of all
                     // code-40000 items in slots 30 and up are summed, so stacks of 3 and 2 give
                     // 5.
                     for(int index = 30; index <= inventory.slotCount; ++index) {
                        Item3 slotItem;
                        if((slotItem = inventory.getItem(index)) != null && slotItem.isCode40000()) {
                           remaining += slotItem.grade;
                        }
                     }

                     ticketText = ScreenUtil.fillPlaceholder("V\u00e9 c\u00f2n l\u1ea1i/cFFFF00%U c\u00e1i/p\n", remaining + "");
                     // Mode 1 returns a whole new item and asks whether to keep its attributes.
                     // The optional stat blocks that follow update both the new item and the
                     // current one.
                     if(mode == 1) {
                        result = Item3.parsePacket(response);
                        StringBuffer buffer = new StringBuffer().append(result.getBaseText(false)).append("\n");
                        resultText = ScreenUtil.fillPlaceholder("%U/cFF0000 \u0111\u1ed3ng \u00fd thay \u0111\u1ed5i thu\u1ed9c t\u00ednh kh\u00f4ng?/p(Ti\u1ebfp t\u1ee5c gi\u00e1m \u0111\u1ecbnh kh\u00f4ng thay th\u1ebf thu\u1ed9c t\u00ednh ban \u0111\u1ea7u)", buffer.append(result.getFullDescription(player, -1, false)).toString());
                        if(response.readBoolean()) {
                           Item3.decodeStatBlock(result, response);
                           Item3.decodeStatBlock(item, response);
                        }
                     } else if(mode == 2) {
                        // Mode 2 reads the new effects into a copy and copies the base into the
                        // current item. It reads the current values only when a second flag is
                        // set, then applies the new effects to the item at once with copyEffectsTo
                        // and shows the comparison under a result title.
                        response.readShort();
                        response.readInt();
                        result = item.copy();
                        // the flag tells whether each effect also carries an extra value
                        boolean hasExtra = response.readBoolean();
                        result.effect1Type = MathUtil.unsignedByte(response.readByte());
                        result.effect1Value = response.readShort();
                        if(hasExtra) {
                           result.effect1Extra = response.readShort();
                        }

                        result.effect2Type = MathUtil.unsignedByte(response.readByte());
                        result.effect2Value = response.readShort();
                        if(hasExtra) {
                           result.effect2Extra = response.readShort();
                        }

                        result.lockEffect1Type = MathUtil.unsignedByte(response.readByte());
                        result.lockEffect1Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect1Extra = response.readShort();
                        }

                        result.lockEffect2Type = MathUtil.unsignedByte(response.readByte());
                        result.lockEffect2Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect2Extra = response.readShort();
                        }

                        item.copyBase(result);
                        if(response.readBoolean()) {
                           item.effect1Value = response.readShort();
                           item.effect1Extra = response.readShort();
                           item.effect2Value = response.readShort();
                           item.effect2Extra = response.readShort();
                           item.effect3Value = response.readShort();
                           item.effect3Extra = response.readShort();
                           item.lockEffect1Value = response.readShort();
                           item.lockEffect1Extra = response.readShort();
                           item.lockEffect2Value = response.readShort();
                           item.lockEffect2Extra = response.readShort();
                           result.effect3Value = item.effect3Value;
                           result.effect3Extra = item.effect3Extra;
                        }

                        resultText = new StringBuffer().append(ColorText.colorize("K\u1ebft qu\u1ea3 gi\u00e1m \u0111\u1ecbnh", 65280)).append("\n").append(Item3.buildCompareText(result, item, (byte)1)).toString();
                        result.copyEffectsTo(item);
                     } else {
                        // Any other mode reads the same effect layout, takes current values when
                        // the first flag was set, and does not apply the new effects; its text
                        // asks the player to agree to the change.
                        response.readShort();
                        response.readInt();
                        result = item.copy();
                        boolean hasExtra = response.readBoolean();
                        result.effect1Type = MathUtil.unsignedByte(response.readByte());
                        result.effect1Value = response.readShort();
                        if(hasExtra) {
                           result.effect1Extra = response.readShort();
                        }

                        result.effect2Type = MathUtil.unsignedByte(response.readByte());
                        result.effect2Value = response.readShort();
                        if(hasExtra) {
                           result.effect2Extra = response.readShort();
                        }

                        result.lockEffect1Type = MathUtil.unsignedByte(response.readByte());
                        result.lockEffect1Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect1Extra = response.readShort();
                        }

                        result.lockEffect2Type = MathUtil.unsignedByte(response.readByte());
                        result.lockEffect2Value = response.readShort();
                        if(hasExtra) {
                           result.lockEffect2Extra = response.readShort();
                        }

                        item.copyBase(result);
                        if(hasExtra) {
                           item.effect1Value = response.readShort();
                           item.effect1Extra = response.readShort();
                           item.effect2Value = response.readShort();
                           item.effect2Extra = response.readShort();
                           item.effect3Value = response.readShort();
                           item.effect3Extra = response.readShort();
                           item.lockEffect1Value = response.readShort();
                           item.lockEffect1Extra = response.readShort();
                           item.lockEffect2Value = response.readShort();
                           item.lockEffect2Extra = response.readShort();
                           result.effect3Value = item.effect3Value;
                           result.effect3Extra = item.effect3Extra;
                        }

                        resultText = ScreenUtil.fillPlaceholder("%U/cFF0000 \u0111\u1ed3ng \u00fd thay \u0111\u1ed5i thu\u1ed9c t\u00ednh kh\u00f4ng?/p(Ti\u1ebfp t\u1ee5c gi\u00e1m \u0111\u1ecbnh kh\u00f4ng thay th\u1ebf thu\u1ed9c t\u00ednh ban \u0111\u1ea7u)", Item3.buildCompareText(result, item, (byte)1));
                     }
                     break;
                  default:
                     break;
                  }

                  // The owner window gets handler code 50, as after star upgrades and stall
                  // changes.
                  Screen.showNotice();
                  if(owner != null) {
                     owner.notifyHandler(50);
                  }

                  Screen.showAppraiseResult(owner, item, player, parent, result, mode, ticketText + resultText);
                  return true;
               }
            } else {
               return false;
            }
         }
      }
   }

   public static boolean useItem(Player4 player, Item3 item, boolean flag) {
      return useItem(player, item, flag, null, null);
   }

    public static boolean busy;
    public static Sprite currentAnimation;
    public static String message;
    public static String currentMapName;

    /**
     * Uses a bag item and applies the server's answer. descriptionFormatter is the item the use
     * acts on, if any, and pet the pet it acts on. Returns true once the request went out, was
     * answered for waiting kinds, and took one piece from the stack. Returns false for refusals,
     * declined confirmations and failed requests.
     */
    public static boolean useItem(Player4 player, Item3 item, boolean showResult, Item3 descriptionFormatter, Pet pet) {
        if (player == null) {
            return false;
        }
        boolean hasStatEffect;
        if (item == null) {
            hasStatEffect = false;
        } else {
            int effect50 = item.sumEffectFor(50);
            int effect49 = item.sumEffectFor(49);
            int effect52 = item.sumEffectFor(52);
            int effect51 = item.sumEffectFor(51);
            // Items with a positive sum for effect 49, 50, 51 or 52 skip the
            // ConnectCheck.checkReady gate, which covers the effect-50 items useHpPotion picks;
            // every other item needs checkReady.
            hasStatEffect = !(effect50 <= 0 && effect49 <= 0 && effect52 <= 0 && effect51 <= 0);
        }
        if (!hasStatEffect && !ConnectCheck.checkReady()) {
            return false;
        }
        Inventory inventory;
        if ((inventory = player.inventory) == null) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isTradeRestricted()) {
            Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        // The bag item is looked up again by useType, so the requirement and world checks run on
        // the stored instance.
        short slot = item.useType;
        Item3 stored;
        if ((stored = inventory.getItem(slot)) == null) {
            return false;
        }
        StringBuffer requirementText = new StringBuffer();
        if (!Item3.checkRequirements(player, stored, requirementText)) {
            Screen.createWindow(TextTables.getText(14), requirementText.toString(), false);
            return false;
        }
        StringBuffer resultText = new StringBuffer();
        if (!stored.matchesSlot(1)) {
            Screen.createWindow(TextTables.getText(14), "Không thể sử dụng trong thế giới!", false);
            return false;
        }
        // Item code 40016 leaves here through useSlotItem, with no confirmation and no result
        // window.
        if (item.code == 40016) {
            return useSlotItem(false, slot);
        }
        // Group 41100 items change the player's faction. After the warning dialog is accepted
        // (10), the player must also type ok, which is trimmed and compared case-insensitively, so
        // " OK " passes and "okay" does not.
        if (GameData.isIdInGroup41100(item.code)) {
            if (Screen.runDialogWithIcon(TextTables.getText(15),
                    ScreenUtil.fillPlaceholder("Mi sắp chuyển phái thành: %U\nCảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2. Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3. Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.",
                    ColorText.colorize(item.name, 16711680)), 3) != 10) {
                return false;
            }
            // The player has to type "ok" to confirm the faction change
            boolean confirmed;
            if (!ConnectCheck.checkReady()) {
                confirmed = false;
            } else {
                ActionForm form = ActionForm.createSingleFieldForm(60, TextTables.getText(15), "Hãy nhập ok xác nhận: ", "", 6, 0);
                ((Form) form).append(" Cảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2.Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3.Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.");
                Packet reply = ActionForm.awaitDraft(form);
                confirmed = reply != null && reply.readString().trim().toLowerCase().equals("ok");
            }
            if (!confirmed) {
                Screen.createErrorWindow("Nhập không đúng.");
                return false;
            }
        }
        // Request type sent to the server for this kind of item
        int requestType = 0;
        // The first matching rule wins, so the order matters: a group-41100 item is kind 18 even
        // if it also has effect 109. Kind 20 covers use in canvas states 51, 53 or 62, with a
        // canvas screen or arena active, and timed or VIP items. 0 means no reply is awaited.
        if (GameData.isIdInGroup41100(item.code)) {
            requestType = 18;
        } else if (item.hasEffect109()) {
            requestType = 1;
        } else if (item.hasEffect100To102()) {
            requestType = 4;
        } else if (item.isCode40002()) {
            requestType = 8;
        } else if (item.effect1Type == 99) {
            requestType = 10;
        } else if (item.isCode40020()) {
            requestType = 19;
        } else if (item.isCode40005()) {
            requestType = 14;
        } else if (item.isCode40004()) {
            requestType = 13;
        } else if (item.hasEffect118()) {
            requestType = 12;
        } else if (item.effect1Type == 119) {
            requestType = 11;
        } else if (item.isCode40008()) {
            requestType = 15;
        } else if (item.hasEffect112()) {
            requestType = 16;
        } else if (item.isCode42000()) {
            requestType = 21;
        } else if (item.isCode42001()) {
            requestType = 22;
        } else if (item.isCode42002()) {
            requestType = 23;
        } else if (item.isCode42003()) {
            requestType = 24;
        } else if (item.isCode42004()) {
            requestType = 25;
        } else if (item.isCode42005()) {
            requestType = 26;
        } else if (GameCanvas.state == 53 || GameCanvas.state == 51 || GameCanvas.state == 62 || GameCanvas.hasCurrentScreen() || item.isTimed() || item.isVipItem() || GameCanvas.hasArena()) {
            requestType = 20;
        }

        short targetSlot = -1;
        if (descriptionFormatter != null) {
            targetSlot = descriptionFormatter.useType;
        }

        // Special items with no explicit target fall back to the pet-slot item and the current
        // pet, and both must exist.
        if (item.isSpecialItem() && targetSlot == -1) {
            descriptionFormatter = player.inventory.getItem(1);
            pet = getPlayerData();
            if (descriptionFormatter == null || pet == null) {
                Screen.createErrorWindow("Mi chưa chọn trân thú xuất chiến!");
                return false;
            }
            targetSlot = descriptionFormatter.useType;
        }

        // Three confirmations can appear: code 40004 on a pet above level 1, which turns the pet
        // back into level 1; code 42000, the gender change; then one shared confirmation for codes
        // 42000 to 42005, so 42000 asks twice. Only the answer 20 cancels.
        if (pet != null && pet.getLevel() > 1 && item.isCode40004() && Screen.runDialogWithIcon("Thông báo đạo cụ ",
                ScreenUtil.fillPlaceholder("Cấp trân thú là %U, đạo cụ này sẽ khiến /cff0000trân thú biến thành cấp 1 /p, mi đồng ý dùng đạo cụ này không?",
                new StringBuffer().append(pet.getLevel()).append("").toString()), 3) == 20) {
            return false;
        }

        if (item.isCode42000() && Screen.runDialogWithIcon("Thông báo đạo cụ ", "Bạn có chắc chắn bạn muốn thay đổi giới tính?", 3) == 20) {
            return false;
        }

        if (!item.isCode42000() && !item.isCode42001() && !item.isCode42002() && !item.isCode42003() && !item.isCode42004() && !item.isCode42005()
                || Screen.runDialogWithIcon("Thông báo đạo cụ ", ScreenUtil.fillPlaceholder("Bạn có chắc chắn bạn muốn sử dụng %U làm gì?", ColorText.colorize(item.name, 16777215)), 3) != 20) {
            int repairSaving = 0;
            String titleName = "";
            Packet request = PacketFactory.newItemUse((byte) requestType, (byte) 3, item, targetSlot);
            // Kind 0 is sent without waiting and the piece taken at once; other kinds take the
            // piece only after a reply arrives. consume must report exactly 1, otherwise the use
            // returns false.
            if (requestType == 0) {
                PacketFactory.send(request);
                if (inventory.consume(slot, 1) != 1) {
                    return false;
                }
            } else {
                if (!PacketFactory.sendSimple(request)) {
                    return false;
                }

                Packet response;
                if ((response = PacketFactory.getCurrentRequest()) == null) {
                    return false;
                }

                if (inventory.consume(slot, 1) != 1) {
                    return false;
                }

                byte resultType;
                // The first reply byte names the result layout. 1 and 4 may carry another consumed
                // item and a status text, and 1 also equips the only pet item when the pet slot is
                // empty. 12 and 13 rewrite the target item and the pet, and 13 needs pet non-null.
                // 18 is the faction change, 19 the skill replacement, and 21 to 23 set map
                // position, title and title count.
                switch (resultType = response.readByte()) {
                    case 1:
                    case 4: {
                        byte count;
                        if ((count = response.readByte()) != 0) {
                            short consumedSlot = response.readShort();
                            response.readInt();
                            inventory.consume(consumedSlot, (int) count);
                        }
                        PacketFactory.buildStatusText(response, 2);
                        resultText.append(response.getText());
                        if (resultType == 1) {
                            useUniqueItem(player);
                        }
                        break;
                    }
                    case 10:
                        player.statusFlag = response.readByte();
                        break;
                    case 11:
                        PacketFactory.appendExpReport(response, player, resultText);
                        break;
                    case 12:
                        PacketFactory.appendExpInfo(response, pet, resultText);
                        Item3.decodeFull(descriptionFormatter, response);
                        break;
                    case 13: {
                        // Growth and enlightenment are rated before and after the pet is read
                        // again, for the "before --> after" lines.
                        String oldGrowth = starRating(pet.growth);
                        String oldAptitude = starRating(pet.enlightenment);
                        Item3.decodeFull(descriptionFormatter, response);
                        Pet.readFrom(response, pet);
                        String newGrowth = starRating(pet.growth);
                        String newAptitude = starRating(pet.enlightenment);
                        int stoneCount = inventory.countOf(40004);
                        String stoneLine = new StringBuffer().append(ScreenUtil.fillPlaceholder("Đá Tẩy Tủy còn lại %U", new StringBuffer().append(stoneCount).append("").toString())).append("\n").toString();
                        String growthLine = new StringBuffer().append(stoneLine).append(ScreenUtil.fillPlaceholder("Trưởng thành:  %U", new StringBuffer().append(oldGrowth).append(" --> ").append(newGrowth).toString())).append("\n").toString();
                        String summary = new StringBuffer().append(growthLine).append(ScreenUtil.fillPlaceholder("Lĩnh ngộ:  %U", new StringBuffer().append(oldAptitude).append(" --> ").append(newAptitude).toString())).append("\n").toString();
                        // After code 40004, the continue dialog (window kind 48) offers another
                        // use while stones remain. An open dialog of that kind is updated in
                        // place, and the break then leaves the switch.
                        if (item.code == 40004) {
                            Inventory playerInventory;
                            if (player != null && pet != null && descriptionFormatter != null && (playerInventory = player.inventory) != null) {
                                playerInventory.reload();
                                int remaining = playerInventory.countOf(40004);
                                Vector options = new Vector<>();
                                options.addElement(TextTables.getText(4));
                                if (remaining > 0) {
                                    options.addElement("Tiếp tục dùng Đá Tẩy Tủy ");
                                }
                                Screen.closeWindows(35, 3);
                                Screen dialog;
                                if ((dialog = Screen.findWindowByIdAndKind(15, 48)) != null) {
                                    Screen.updateWindowText(dialog, summary, MathUtil.toStringArray(options), new Object[]{pet, descriptionFormatter});
                                    break;
                                }
                                Screen.createTextWindow(summary, MathUtil.toStringArray(options), new Object[]{pet, descriptionFormatter}, ActionDispatcher.getInstance(), (byte) 48, null);
                            }
                        }
                        break;
                    }
                    case 14:
                        if (pet != null) {
                            // The reply gives the remaining lifetime in milliseconds, which is
                            // turned into an absolute expiry time.
                            pet.expireTime = response.readLong() + System.currentTimeMillis();
                            Screen.createErrorWindow("Tuổi thọ trân thú đã hồi phục!");
                        }
                        break;
                    case 15:
                        repairSaving = Inventory.describeItem(ActionDispatcher2.player, (short) -1, false);
                        break;
                    case 16:
                        titleName = response.readString();
                        break;
                    case 18:
                        // The faction change reads the room data and then a new skill set, raises
                        // flag 16384 on the player and shows the new job name.
                        PacketFactory.readRoom(response, player);
                        player.skillSet = PacketFactory.readPlayerList(response, true);
                        setActorFlag(player, 16384, true);
                        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Phái mới: /cff0000%U/p\nNhân vật tự động tẩy điểm và xóa kĩ năng \nHãy chú ý /c00ff00phân phối lại điểm thuộc tính và học lại kĩ năng mới /p!", GameData.getJobName((byte) player.getRank())));
                        break;
                    case 19:
                        offerSkillReplace(player, pet, response, inventory, stored, item, descriptionFormatter);
                        break;
                    case 21: {
                        int mapId = response.readInt();
                        int posX = response.readInt();
                        int posY = response.readInt();
                        byte direction = response.readByte();
                        String text = response.readString();
                        player.setMapId(mapId);
                        player.setPosX(posX);
                        player.setPosY(posY);
                        player.setDirection(direction);
                        player.applyChanges();
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 22: {
                        short titleId = response.readShort();
                        String text = response.readString();
                        player.titleId = titleId;
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 23: {
                        int titleCount = response.readInt();
                        String text = response.readString();
                        player.titleCount = titleCount;
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 24:
                        response.readInt();
                        Screen.createErrorWindow(response.readString());
                        break;
                    case 25:
                        Screen.createErrorWindow(response.readString());
                        break;
                    case 26:
                        Screen.createErrorWindow(response.readString());
                        break;
                    default:
                        break;
                }
            }

            // An item whose second effect is 106 with a positive value makes its first effect the
            // player's next command, unless that effect type is 120 or 167. Any other item applies
            // both effects as percentages through GameData.
            if (stored.effect2Type == 106 && stored.effect2Value > 0) {
                if (stored.effect1Type != 120 && stored.effect1Type != 167) {
                    player.nextCmd = stored.effect1Type;
                    player.nextArg = stored.effect1Value;
                }
                Screen.showDialog();
            } else {
                GameData.applyPercentEffect(player, stored.effect1Type, stored.effect1Value);
                GameData.applyPercentEffect(player, stored.effect2Type, stored.effect2Value);
            }

            // The result window depends on the item kind, and the default shows the stored item's
            // effect text.
            if (showResult) {
                if (item.hasEffect109()) {
                    Screen.createConfirmWindow("Trứng trân thú", resultText.toString());
                } else if (item.hasEffect100To102()) {
                    String chestText;
                    if (MathUtil.isEmpty(chestText = resultText.toString())) {
                        chestText = "Xúi quẩy, trong rương không có gì!/f01";
                    }
                    Screen.createConfirmWindow("Mở rương nhận được ", chestText);
                } else if (item.isCode40008()) {
                    Screen.createConfirmWindow("Sửa trang bị", ScreenUtil.fillPlaceholder("Mọi trang bị trên người sửa thành công %U", repairSaving > 0 ? ScreenUtil.fillPlaceholder(", tiết kiệm %U", new StringBuffer().append(repairSaving).append(MapObject.getCurrencyName(13)).toString()) : "。"));
                    Screen.showDialog();
                } else if (item.isCode40002()) {
                    Screen.createConfirmWindow("Dùng thành công", "Quốc gia của mi, Chỉ Lệnh Thư +1. Độ Cống Hiến cá nhân +100");
                } else if (item.hasEffect112()) {
                    Screen.createConfirmWindow("Dùng thành công", ScreenUtil.fillPlaceholder("Nhận danh hiệu /c00FF00%U/p", titleName));
                } else {
                    Screen.createWindow("Dùng thành công", stored.getEffectText(), true);
                }
            }

            Screen.showNotice();
            return true;
        }
        // Reached only when the player declined the confirmation for codes 42000 to 42005.
        return false;
    }

    /**
     * Rates value/2 in steps of five: below 10 one hollow star, 10 to 14 one full star, then
     * another half step every five levels up to five full stars from 50. Value 47 gives level 23
     * and two full stars; value 95 gives 47, four full stars and a hollow one; value 120 gives
     * five full stars. Negative values get the hollow star, and the ratings for levels 35 to 44
     * end in a space.
     */
    public static String starRating(int value) {
        String stars = "";
        int level = value / 2;
        if (level < 10) {
            stars = "☆";
        } else if (level >= 10 && level < 15) {
            stars = "★";
        } else if (level >= 15 && level < 20) {
            stars = "★☆";
        } else if (level >= 20 && level < 25) {
            stars = "★★";
        } else if (level >= 25 && level < 30) {
            stars = "★★☆";
        } else if (level >= 30 && level < 35) {
            stars = "★★★";
        } else if (level >= 35 && level < 40) {
            stars = "★★★☆ ";
        } else if (level >= 40 && level < 45) {
            stars = "★★★★ ";
        } else if (level < 45 || level >= 50) {
            if (level >= 50) {
                stars = "★★★★★";
            }
        } else {
            stars = "★★★★☆";
        }

        return stars;
    }

    /**
     * Callback from the dialog that opens after a stone is used. Choosing the continue option uses
     * the first stone in the bag again on the same pet and target item, then refreshes panel 52 if
     * it is open.
     */
    public static void onUseConfirmed(Pet pet, Item3 item, String option) {
        if (pet != null && item != null) {
            Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }

            int stoneCount = inventory.countOf(40004);
            // The option must equal the label added in useItem's case 13 exactly, trailing space
            // included, or nothing happens.
            if (option.equals("Tiếp tục dùng Đá Tẩy Tủy ") && stoneCount > 0) {
                // The first stone (code 40004) is used, as the 40020 path does.
                Item3 stone = inventory.findItemByCode(40004);
                Screen screen;
                if (useItem(player, stone, true, item, pet) && (screen = Screen.findWindow(52)) != null) {
                    PetStatPanel.fillPetPanel(screen, pet, true, true, false);
                }
            }
        }
    }

    public static int state;

    public static int cursor;

    public static boolean paused;

    private static String labelCache;

    /**
     * Menu id of the open forge, shop or skill shop; the fusion and exchange request builders take
     * it.
     */
    public static short forgeType;

    public static int count3;

    public static byte mode3;

    /**
     * Buff level of the local player, 6 by default and at most 24; see updateBuffLevel.
     */
    private static byte buffLevel;

    public static int mode2;

    /**
     * Reads the VIP storage list. A zero count with no valid target offers the VIP privilege;
     * accepting closes all windows and opens the slot-17 item, but the method still returns false.
     * Otherwise the counted items are parsed and replace the storage contents, an empty list
     * included.
     */
    public static boolean openShop(Player4 p) {
        if (p == null || p.inventory == null)
            return false;
        String _key = "VIP";
        // The marks are cleared before the request; the reply's list replaces the items.
        p.inventory.clear();
        Packet packet = PacketFactory.newRefreshRequest();
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        byte b = packet_Client2.readByte();
        if (b == 0 && !isValidTarget(p)) {
            String confirm = ScreenUtil.formatArgs(
                    "Bạn không phải %U, không thể mở kho %U. Có mở đặc quyền %U không?",
                    new String[] { _key, _key, _key });
            // A player with a VIP level above 0 whose slot-17 item has expired gets the renewal
            // text instead.
            if (p.getVipLevel() > 0 && lacksEffect(p))
                confirm = ScreenUtil.formatArgs(
                        "Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?",
                        new String[] { _key, _key, _key });
            byte i = Screen.runDialogWithIcon(
                    TextTables.getText(15), confirm, 3);
            if (i == 20)
                return false;
            Screen.closeAll();
            Item3 _card = p.inventory.getItem(17);
            if (_card == null)
                return false;
            Player2.openItem(_card, null);
            return false;
        }
        Vector items = new Vector();
        for (int j = 0; j < b; j++) {
            Item3 pack = Item3.parsePacket(packet_Client2);
            items.addElement(pack);
        }
        p.inventory.setItems(items);
        return true;
    }

    /**
     * Moves an item by request with mode i and the item's slot. Only modes 0 and 1 are accepted,
     * and nothing changes locally before a reply arrives.
     */
    public static boolean stashItem(Player4 player, Item3 item, int i) {
        if (player == null || player.inventory == null || item == null)
            return false;
        if (item.isTradeRestricted()) {
            Screen.createErrorWindow(
                    "Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        if (i != 0 && i != 1)
            return false;
        Packet packet = PacketFactory.newSellRequest(i, item.useType);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Mode 0 frees the typed slot only when the slot is valid and the item was removed from
        // the list; mode 1 removes it from the list. Either way the server reply counts as success.
        switch (i) {
            case 0: {
                Inventory inventory = player.inventory;
                short slot = item.useType;
                // Mode 0 clears items[slot] only after removeAt of the item's index has succeeded.
                if (!inventory.isStashSlotValid((int)slot) || !inventory.removeAt((short)inventory.indexOf(item)))
                    break;
                inventory.items[slot] = null;
                break;
            }
            case 1:
                player.inventory.removeItem(item);
                break;
        }
        return true;
    }

    public static boolean retrieveItem(Player4 player, Item3 item, int i) {
        if (player == null || player.inventory == null || item == null)
            return false;
        if (item.isTradeRestricted()) {
            Screen.createErrorWindow(
                    "Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        if (i != 0 && i != 1)
            return false;
        Packet packet = PacketFactory.newBuyRequest(i, item.useType);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Mirrors stashItem, for the VIP storage.
        switch (i) {
            case 0: {
                Inventory inventory = player.inventory;
                short slot = item.useType;
                if (!inventory.isRetrieveSlotValid((int)slot) || !inventory.removeAt((short)inventory.indexOf(item)))
                    break;
                inventory.items[slot] = null;
                break;
            }
            case 1:
                player.inventory.removeItem(item);
                break;
        }
        return true;
    }

    /**
     * levelCap takes stat 29, the HP maximum that useHpPotion compares against, while stat 106 is
     * below 10, and 1 otherwise. During an unfinished battle the unit's pet is set to auto unless
     * buff 1 is active or the unit still needs recalculation.
     */
    private static void refreshStatus(Player4 target) {
        if (target == null)
            return;
        if (target.getStat(106) < 10) {
            target.levelCap = target.getStat(29);
        } else {
            target.levelCap = 1;
        }
        if (GameCanvas.battle != null && !GameCanvas.battle.isFinished() &&
                target.pet != null) {
            boolean bool = true;
            if (target.isBuffActive(1) ||
                    target.needsRecalc())
                bool = false;
            target.pet.setAutoPet(bool);
        }
    }

    /**
     * Unless now is set, stat bonus 98 is applied to stats 2 and 3, limited by stats 29 and 30.
     * Then the player, its pet, each child buff and each buff's pet get refreshStatus when they
     * need recalculation, and the inventory is reloaded and refreshed.
     */
    public static void refreshUi(boolean flag, boolean now) {
        Player4 me = player;
        if (me == null)
            return;
        if (!now) {
            Player4 self = me;
            if (self != null) {
                int j = 98;
                int k = self.getStatBonus(j, false);
                if (k > 0) {
                    GameData.applyStatChange(self, 2, k, true, 29);
                    GameData.applyStatChange(self, 3, k, true, 30);
                }
            }
        }
        Player4 current = me;
        if (current != null) {
            if (current.needsRecalc())
                refreshStatus(current);
            Player4 partner = (Player4)current.getPet();
            if (partner != null && partner.needsRecalc())
                refreshStatus(partner);
            MapObject[] buffers = current.getChildren();
            if (buffers != null)
                for (int l = 0; l < buffers.length; l++) {
                    Buff buff = (Buff)buffers[l];
                    if (buff != null) {
                        if (buff.needsRecalc())
                            refreshStatus(buff);
                        Player4 followerPartner = (Buff)buff.getPet();
                        if (followerPartner != null && followerPartner.needsRecalc())
                            refreshStatus(followerPartner);
                    }
                }
        }
        Inventory inventory = me.inventory;
        if (inventory == null)
            return;
        inventory.reload();
        int slotMode = 0;
        if (slotMode != 0) {
            inventory.setSlotState(-10, (byte)2);
        } else {
            inventory.setSlotState(-1, (byte)1);
        }
        me.refreshAll();
    }

    /**
     * Dispatches a menu id. Fixed ids open windows or send requests. Ids 11201 to 11500 go to
     * ActionDispatcher.handleCommand with flag bit 131072 raised around the call. Unhandled ids,
     * including 10002 when its name form is cancelled, fall to the GameData range tests, checked
     * in the order shown. Each match stores the id in forgeType and opens its screen, and anything
     * left opens a shop by id.
     */
    public static void handleMenuAction(short id, Quest2 cb) {
        Quest2 cb2 = cb;
        Packet packet;
        boolean handled = true;
        switch (id) {
            case 10033:
                Tournament.open((byte)1, true);
                break;
            case 10034:
                Tournament.open((byte)2, true);
                break;
            case 10002:
                ActionForm ui = ActionForm.createNationNameForm("Tạo quốc gia ", "");
                packet = ActionForm.awaitDraft(ui);
                if (packet != null) {
                    String _name = packet.readString();
                    Nation.createNationNamed(_name);
                } else {
                    handled = false;
                }
                break;
            case 10001:
                if (player != null) {
                    // The cost of repairing everything is previewed with describeItem(player, -1,
                    // true). Request 12019 with slot -1 does the repair, and the reply's int
                    // becomes the new amount of currency 13.
                    String msg = ScreenUtil.fillPlaceholder(
                            "Sửa mọi trang bị trên người cần %U, sửa không?",
                            ColorText.colorize(new StringBuffer()
                                    .append(Inventory.describeItem(player, (short)-1, true))
                                    .append(MapObject.getCurrencyName(13)).toString(), 16711680));
                    byte st = Screen.runDialog("Sửa trang bị", msg);
                    if (st == 20)
                        break;
                    packet = new Packet(12019);
                    packet.writeShort((short)-1);
                    if (PacketFactory.sendSimple(packet)) {
                        packet = PacketFactory.getCurrentRequest();
                        if (packet != null) {
                            int cost = packet.readInt();
                            player.setSlot(13, cost, null);
                            Inventory.describeItem(player, (short)-1, false);
                            Screen.showDialog();
                            Screen.createErrorWindow("Sửa mọi trangbị thành công!");
                        }
                    }
                }
                break;
            case 10007:
                if (!ConnectCheck.checkReady())
                    break;
                ActionForm.createInputForm("Lấy mật mã ");
                break;
            case 10004:
                packet = PacketFactory.newSetStatus(getSceneId());
                PacketFactory.sendSimple(packet);
                break;
            case 10005:
                Screen.openMissionSquad();
                break;
            case 10006:
                Mission.showOfflineList(cb2);
                break;
            case 10037:
                Screen.openStorage((byte)4, player);
                break;
            case 10008:
                Screen.openStorage((byte)0, player);
                break;
            case 10009:
                Screen.openStorage((byte)1, player);
                break;
            case 10010:
                Screen.openStorage((byte)2, player);
                break;
            case 10011:
                Battle2.requestBattle(true);
                break;
            case 10012:
                Nation.showWarDeclaration();
                break;
            case 10013:
                Battle2.requestBattle(false);
                break;
            case 10014:
                Screen.openCityView();
                break;
            case 10015:
                Screen.openTradeView();
                break;
            case 10016:
                Nation.showPunishment();
                break;
            case 10003:
                Screen.openCountryCommand(new Nation(-1), (byte)2);
                break;
            case 10017:
                Screen.closeAll();
                Vector options = new Vector();
                Vector optionIds = new Vector();
                // Window kind 29 offers option 1 to request marriage and -1 to close; the fee text
                // comes from getPartnerText.
                MathUtil.addOption(options, "Yêu cầu kết hôn ", optionIds, 1);
                MathUtil.addOption(options, TextTables.getText(4), optionIds,
                        -1);
                String txt = ScreenUtil.fillPlaceholder(
                        "/c00FF00Yêu cầu kết hôn /p\n1.Tổ đội 2 người với đối tượng kết hôn có thể yêu cầu kết hôn.\n2. Hai bên kết hôn cần trên 35, và đều chưa kết hôn.\n3.Hai bên kêt hôn cần nộp: %U",
                        getPartnerText());
                Screen.createTextWindow(txt, MathUtil.toStringArray(options),
                        optionIds, ActionDispatcher.getInstance(), (byte)29, null);
                break;
            case 10018:
                if (ConnectCheck.checkReady() && player != null) {
                    if (player.marriageId < 0) {
                        Screen.createErrorWindow("Mi chưa kết hôn!");
                    }
                    else {
                        String w = "Mi đồng ý hủy quan hệ phu thê với /c00FF00%U/p?\nSau khi hủy hôn nhân sẽ mất đi hiệu ứng : \n1.Phu thê đồng thời online sẽ nhận được exp x /cFFFF001.1/p (Gồm exp nhiệm vụ).\n2.Giữ phu thê /cFFFF00dịch chuyển/p không cần dùng đá dịch chuyển.";
                        Screen.closeAll();
                        byte k = Screen.runDialogWithIcon("Ly hôn",
                                ScreenUtil.fillPlaceholder(w, player.spouseName), 6);
                        if (k == 20)
                            break;
                        packet = PacketFactory.newDivorceRequest();
                        if (PacketFactory.sendSimple(packet))
                            Screen.createErrorWindow("Ly hôn thành công!");
                    }
                }
                break;
            case 10019:
                PacketFactory.sendSimple(
                        PacketFactory.newQueryRequest());
                break;
            case 10031:
                Player2.loadList();
                break;
            case 10032:
                Screen.showSellPrompt();
                break;
            case 10035:
                Player2.setFlags(false, false);
                break;
            case 10036:
                Player2.setFlags(true, false);
                break;
            case 10038:
                Player2.setFlags(false, true);
                break;
            case 10039:
                Nation.claimDailyBonus();
                break;
            default:
                if (id > 10039 && id < 10040) {
                    Screen.createErrorWindow(
                            "Phiên bản hiện tại của bạn không hỗ trợ chức năng này, hãy vào giao diện tiêu đề chọn /c00ff00'Update'/p để update phiên bản!");
                    break;
                }
                if (id >= 11201 && id <= 11500) {
                    setFlags(true, 131072);
                    ActionDispatcher.handleCommand((Screen)null, (int)id, (MapObject)null);
                    setFlags(false, 131072);
                    break;
                }
                handled = false;
                break;
        }
        if (handled)
            return;
        if (GameData.isRange20001(id)) {
            forgeType = id;
            Screen.openMenu(player, (byte)0);
            return;
        }
        if (GameData.isRange10050(id)) {
            forgeType = id;
            Screen.openSelection((byte)0);
            return;
        }
        if (GameData.isRange10040(id)) {
            forgeType = id;
            Screen.openSelection((byte)1);
            return;
        }
        if (GameData.isRange10020(id)) {
            forgeType = id;
            Screen.openSelection((byte)2);
            return;
        }
        if (GameData.isRange10901(id)) {
            forgeType = id;
            Screen.openSelection((byte)3);
            return;
        }
        if (GameData.isRange10911(id)) {
            forgeType = id;
            Screen.openSelection((byte)4);
            return;
        }
        if (GameData.isRange11001(id)) {
            forgeType = id;
            CraftInfo.requestCraftInfo(id);
            return;
        }
        ShopItem.openShop(id);
    }

    /**
     * Opens a skill shop. Tier-1 shops need a pet. readSkillData fetches the list and forgeType
     * records the shop id. For tier-0 shops a player of strength 8 or less also gets a hint to
     * learn skills; initialized, true after cinitclone, is then cleared so the hint appears once.
     */
    public static final void useSkill(short pSkillId) {
        byte mode = GameData.getIdTier(pSkillId);
        if (mode == 1 && player.getPet() == null) {
            Screen.createErrorWindow(
                    "Hãy trang bị trân thú rồi tới tiệm kĩ năng trân thú!");
            return;
        }
        Object[] obs = readSkillData(pSkillId);
        if (obs == null)
            return;
        Vector infos = (Vector)obs[0];
        Hashtable skills = (Hashtable)obs[1];
        forgeType = pSkillId;
        Screen.createSelectionWindow(pSkillId, infos, skills);
        if (mode == 0 && (player == null ? false :
                player.getStrength() <= 8 && initialized)) {
            Screen.createErrorWindow(
                    "Bạn có thể học skill để nâng cao sức chiến đấu của nhân vật!");
            initialized = false;
        }
    }

    /**
     * The reply echoes the shop id, which must match. A negative count carries a message and zero
     * means nothing can be learned. Otherwise a logo index byte follows, then each skill's full
     * record and one byte stored against its skillId. Returns {Vector of Skill, Hashtable of
     * Integer skillId to Integer}.
     */
    public static Object[] readSkillData(int skillId) {
        Packet packet = PacketFactory.newSkillInfoRequest((short)skillId);
        if (!PacketFactory.sendSimple(packet))
            return null;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return null;
        short id = packet_Client2.readShort();
        if (id != skillId) {
            Screen.createErrorWindow("ID tiệm kĩ năng không phù hợp ");
            return null;
        }
        byte mode = packet_Client2.readByte();
        if (mode < 0) {
            String msg = packet_Client2.readString();
            Screen.createInfoWindow(msg);
            return null;
        }
        if (mode == 0) {
            Screen.createErrorWindow("Sở kĩ năng không có kĩ năng có thể học ");
            return null;
        }
        GameCanvas.logoIndex = packet_Client2.readByte();
        Vector units = new Vector();
        Hashtable levels = new Hashtable();
        for (int i = 0; i < mode; i++) {
            Skill skill = Skill.readFull(packet_Client2);
            units.addElement(skill);
            int skills = packet_Client2.readByte();
            Integer key = new Integer(skill.skillId);
            Integer val = new Integer(skills);
            levels.put(key, val);
        }
        return new Object[] { units, levels };
    }

    /**
     * Collects cached units, which never include the player. Filter 6 keeps units in the player's
     * container while the player is active in one, in table order, and needs a player. Filters 1
     * to 4 keep special, active-in-container, locked and status-32768 units; 5 keeps units that
     * are none of the first three; any other value keeps all. Except for filter 6, the result is
     * then shuffled, sorted by VIP level and has status-2097152 units moved last.
     */
    public static Vector listUnitsByFilter(int f) {
        Vector shuffled = new Vector();
        Enumeration elements = cache.elements();
        while (elements.hasMoreElements()) {
            MapObject obj = (MapObject)elements.nextElement();
            if (obj == null)
                continue;
            if (f == 6) {
                if (player.isActiveInContainer() && player.getContainerId() ==
                        obj.getContainerId())
                    shuffled.addElement(obj);
                continue;
            }
            switch (f) {
                case 1:
                    if (!obj.isSpecial())
                        continue;
                    break;
                case 2:
                    if (!obj.isActiveInContainer())
                        continue;
                    break;
                case 3:
                    if (!obj.isLocked())
                        continue;
                    break;
                case 4:
                    if (!obj.hasStatus(32768))
                        continue;
                    break;
                case 5:
                if (obj.isActiveInContainer() || obj.isSpecial() ||
                        obj.isLocked())
                    continue;
                    break;
            }
            shuffled.addElement(obj);
        }
        if (f != 6) {
            // shuffle, then order by VIP level and move flagged units last
            Vector arr2 = new Vector();
            // Draws a random index from the remaining elements on each pass; a drawn element moves
            // to arr2 only when MathUtil.isOutOfRange returns false, so a pass can move nothing and
            // elements can stay behind in shuffled and be dropped.
            for (int k = shuffled.size() - 1; k >= 0; k--) {
                int index = shuffled.size() - 1;
                if (index < 0)
                    break;
                int pos = MathUtil.randomRange(0, index);
                if (!MathUtil.isOutOfRange(pos, shuffled)) {
                    arr2.addElement(shuffled.elementAt(pos));
                    shuffled.removeElementAt(pos);
                }
            }
            Vector arr3 = arr2;
            arr3 = sortByPriorityDesc(arr3);
            shuffled = sortNormalFirst(arr3);
        }
        return shuffled;
    }

    /**
     * Insertion sort by VIP level, highest first. An element goes before the first one with a
     * lower level, so equal levels keep their order: levels A=2, B=3, C=2 give B, A, C.
     */
    private static final Vector sortByPriorityDesc(Vector arr) {
        Vector res = new Vector(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            MapObject obj1 = (MapObject)arr.elementAt(i);
            int k;
            for (k = 0; k < res.size(); k++) {
                MapObject obj2 = (MapObject)res.elementAt(k);
                if (obj1.getVipLevel() > obj2.getVipLevel()) {
                    res.insertElementAt(obj1, k);
                    break;
                }
            }
            if (k == res.size())
                res.addElement(obj1);
        }
        return res;
    }

    /**
     * Stable split: units without status 2097152 in their order, then those with it; null elements
     * are dropped.
     */
    private static final Vector sortNormalFirst(Vector arr) {
        if (arr == null)
            return arr;
        if (arr.size() <= 0)
            return arr;
        Vector out = new Vector();
        Vector normal = new Vector();
        Vector special = new Vector();
        for (int i = 0; i < arr.size(); i++) {
            MapObject obj = (MapObject)arr.elementAt(i);
            if (obj == null)
                continue;
            if (!obj.hasStatus(2097152)) {
                normal.addElement(obj);
                continue;
            }
            special.addElement(obj);
        }
        int j;
        for (j = 0; j < normal.size(); j++) {
            MapObject obj1 = (MapObject)normal.elementAt(j);
            if (obj1 == null)
                continue;
            out.addElement(obj1);
        }
        for (j = 0; j < special.size(); j++) {
            MapObject obj1 = (MapObject)special.elementAt(j);
            if (obj1 == null)
                continue;
            out.addElement(obj1);
        }
        return out;
    }

    public static void requestItemInfo(Vector arr) {
        if (arr == null || ((arr.size() <= 0))) return;
        Hashtable keyed = new Hashtable();
        for (int i = 0; i < arr.size(); i++) {
            Item3 item = (Item3)arr.elementAt(i);
            if (item == null)
                continue;
            int gems = item.getSetId();
            // Set ids already resolved by getSetEffects are skipped, and the Hashtable merges
            // duplicates so each set is requested once.
            if (gems > 0 && getSetEffects(gems) == null) {
                Integer k = new Integer(gems);
                keyed.put(k, k);
            }
        }
        if (keyed.size() <= 0)
            return;
        // Each id is sent as a byte, so a set id above 127 wraps, 200 becoming -56.
        byte[] ids = new byte[keyed.size()];
        int idx = 0;
        // Hashtable.elements enumerates in no defined order, so the ids go out in arbitrary order.
        Enumeration keyed2 = keyed.elements();
        while (keyed2.hasMoreElements())
            ids[idx++] = ((Integer)keyed2.nextElement())
                    .byteValue();
        Packet packet = PacketFactory.fromByteArray(ids);
        PacketFactory.send(packet);
        PacketFactory.serverTime = 0L;
    }

    /**
     * With flag, action 1 is only sent and returns, and action 3 is sent and then also runs its
     * local part; other actions are not sent. Locally, actions 1 and 4 load the character, and 3
     * and 5 close all windows, close the HTTP link and queue a pause of 5.
     */
    public static void handleAction(byte action, boolean flag) {
        if (flag) {
            Packet packet = PacketFactory.newSimpleRequest(action);
            switch (action) {
                case 1:
                    PacketFactory.sendSimple(packet);
                    return;
                case 3:
                    PacketFactory.sendSimple(packet);
                    break;
            }
        }
        switch (action) {
            case 1:
            case 4:
                ActionDispatcher.loadCharacter();
                return;
            case 3:
            case 5:
                Screen.closeAll();
                PacketFactory.closeHttp();
                addEffect(5);
                break;
        }
    }

    /**
     * Sends s as a chat request. Returns true whenever a reply arrives; the reply's boolean only
     * decides whether the "collect your reward from the mailbox" message appears.
     */
    public static boolean performNamedAction(String s) {
        Packet packet = PacketFactory.newChatRequest(s);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        boolean bool = packet_Client2.readBoolean();
        if (bool)
            Screen.createErrorWindow(
                    "Thao tác thành công, hãy vào hòm thư nhận thưởng!");
        return true;
    }

    private static String email;
    public static String hintText;
    private static String savedEmail;
    public static short limitValue;

    /**
     * Returns false only with no player; the special-state refusal and a failed send also return
     * true. A successful send refreshes the screen's slots for the player.
     */
    public static boolean openStall(Screen screen) {
        if (player == null) {
            return false;
        } else if (player.isSpecial()) {
            Screen.createErrorWindow("Đang bày bán không thể sắp xếp túi ");
            return true;
        } else {
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.buildOpenRequest())) {
                return true;
            } else {
                Screen.refreshSlots(screen, player);
                return true;
            }
        }
    }

    /**
     * Thêm vật phẩm vào danh sách bày bán.
     */
    public static boolean addStallItem(Item3 item) {
        // Adds a stall listing. The price form is prefilled with the item's duration (1 when it is
        // 0 or less) and its grade, and the entered quantity is capped at grade, so 12 asked for a
        // stack of 5 lists 5. Currency 0x0b sets knbCost and 0x0d silverCost. The listing is a
        // copy; the bag item gets the special flag that removeStallItem clears.
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (item == null) {
            return false;
        } else if (GameCanvas.hasCurrentScreen()) {
            Screen.createErrorWindow("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        } else if (item.isLocked()) {
            Screen.createErrorWindow("Vật phẩm khóa không thể bày bán!");
            return false;
        } else if (candidates != null && candidates.size() >= 30) {
            Screen.createErrorWindow("Vật phẩm đăng bày bán đã đầy!");
            return false;
        } else {
            Packet reply;
            if ((reply = ActionForm.awaitDraft(ActionForm.createSellPriceForm(item.duration > 0 ? item.duration : 1, item.grade))) == null) {
                return false;
            } else {
                int currency = reply.readInt(); // loại tiền tệ
                int price = reply.readInt(); // giá bán
                int quantity;
                if ((quantity = reply.readInt()) > item.grade) {
                    quantity = item.grade;
                }

                if (candidates == null) {
                    candidates = new Vector();
                }
                ShopItem listing = new ShopItem();
                item.copyTo(listing);
                item.copyBase(listing);
                listing.grade = (short) quantity;
                if (currency == 0x0b) {
                    listing.knbCost = price;
                } else if (currency == 0x0d) {
                    listing.silverCost = price;
                }

                candidates.addElement(listing);
                item.setSpecialFlag(true);
                return true;
            }
        }
    }

    /**
     * Vector.removeElement drops the first element equal to the item. The bag item in the same
     * slot (useType) then loses its special flag. Returns true for any non-null item.
     */
    public static boolean removeStallItem(Item3 item) {
        if (item == null) {
            return false;
        } else {
            if (candidates != null) {
                candidates.removeElement(item);
            }

            Item3 owned;
            if (player != null && player.inventory != null && (owned = player.inventory.getItem((int) item.useType)) != null) {
                owned.setSpecialFlag(false);
            }

            return true;
        }
    }

    /**
     * Changes a listing's price. All three costs are zeroed and only the one for currency 0x0b,
     * 0x0d or 0x0c is set, so another currency leaves the listing with no price.
     */
    public static boolean refreshEquipStats(Item3 item) {
        if (item == null) {
            return false;
        } else if (!(item instanceof ShopItem)) {
            return false;
        } else {
            Packet reply;
            if ((reply = ActionForm.awaitDraft(ActionForm.createEditPriceForm(((ShopItem) item).getSlotLimit(), ((ShopItem) item).getDuration()))) == null) {
                return false;
            } else {
                int currency = reply.readInt();
                int price = reply.readInt();
                ((ShopItem) item).knbCost = 0;
                ((ShopItem) item).leafCost = 0;
                ((ShopItem) item).silverCost = 0;
                switch (currency) {
                    case 0x0b:
                        ((ShopItem) item).knbCost = price;
                        break;
                    case 0x0d:
                        ((ShopItem) item).silverCost = price;
                        break;
                    case 0x0c:
                        ((ShopItem) item).leafCost = price;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
    }

    /**
     * Bắt đầu bày bán. Gửi danh sách vật phẩm lên server.
     */
    public static boolean startSelling(Screen screen) {
        // Starts the stall with every listing in candidates and needs a player. The name form
        // defaults to the player's name. Only after the list request is sent does the player
        // become special and take the stall name, and each bag item in a listed slot get flag
        // 0x04; buyStallItem clears that flag on bought copies. With no listings a hint is shown
        // and false returned.
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (player.isSpecial()) {
            return false;
        } else if (GameCanvas.hasCurrentScreen()) {
            Screen.createErrorWindow("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        } else if (candidates != null && !candidates.isEmpty()) {
            Packet reply;
            if ((reply = ActionForm.awaitDraft(ActionForm.createDisplayForm(ScreenUtil.fillPlaceholder("%U", player.getName())))) == null) {
                return false;
            } else {
                boolean started = false;
                String stallName = reply.readString();
                if (candidates != null && candidates.size() > 0) {
                    Player4 seller;
                    Inventory inventory;
                    Packet request;
                    if ((seller = player) != null && (inventory = seller.inventory) != null && (request = PacketFactory.createItemListPacket(stallName, candidates)) != null && PacketFactory.sendSimple(request)) {
                        // Đánh dấu trạng thái đang bày bán
                        seller.setSpecial(true);
                        seller.stallName = stallName;

                        // Đánh dấu các vật phẩm đăng bán
                        for (int index = 0; index < candidates.size(); ++index) {
                            Item3 listed;
                            Item3 owned;
                            if ((listed = (Item3) candidates.elementAt(index)) != null && (owned = inventory.getItem((int) listed.useType)) != null) {
                                owned.setFlag(true, 0x04);
                            }
                        }

                        started = true;
                        Screen.createConfirmWindow(TextTables.getText(0x53), "Bày bán đã bắt đầu, người khác có thể mua vật phẩm của mi!");
                        Screen.showDialog();
                    }
                }

                if (started && screen != null) {
                    screen.notifyHandler(50);
                }

                return started;
            }
        } else {
            Screen.createConfirmWindow(TextTables.getText(0x53), "Hãy chọn vật phẩm treo bán rồi mở bày bán!");
            return false;
        }
    }

    /**
     * Sends the stall query and, on success, gives the screen handler code 50; no reply is read.
     */
    public static boolean endStall(Screen screen) {
        Packet request;
        if (!PacketFactory.sendSimple(request = PacketFactory.createStallQueryPacket())) {
            return false;
        } else {
            if (screen != null) {
                screen.notifyHandler(50);
            }

            return true;
        }
    }

    /**
     * Needs a player in the special stall state. The sold summary from the reply, or a default
     * "nothing sold yet" text when it is empty, is shown in window type 20.
     */
    public static boolean showPendingSale() {
        if (!player.isSpecial()) {
            Screen.createErrorWindow("Mi không trong trạng thái bày bán ");
            return false;
        } else {
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.createBuyItemPacket())) {
                return false;
            } else {
                Packet reply;
                if ((reply = PacketFactory.getCurrentRequest()) == null) {
                    return false;
                } else {
                    String summary;
                    if (MathUtil.isEmpty(summary = PacketFactory.readSoldSummary(reply))) {
                        summary = "Vật phẩm tiệm của mi vẫn chưa bán!";
                    }

                    Screen.createWindowWithType(TextTables.getText(0x62), summary, 20, true);
                    return true;
                }
            }
        }
    }

    /**
     * Buys from another player's stall shown in screen. Buying from a stack of more than one asks
     * for the amount. For ShopItem listings each cost is unit price times amount and must be
     * affordable, and a confirmation appears only when the KNB total reaches 40: 3 pieces at 15
     * give 45 and ask, 2 pieces give 30 and do not. The bought copy joins the bag in a free slot,
     * and the listing drops by amount and leaves the list at 0.
     */
    public static boolean buyStallItem(Item3 item, Screen screen) {
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (item != null && screen != null) {
            int amount = 1;
            if (item.grade > 1) {
                Packet reply;
                if ((reply = ActionForm.awaitDraft(ActionForm.createPurchaseQuantityForm(item.name, item.grade))) == null) {
                    return false;
                }

                amount = reply.readInt();
            }

            if (item instanceof ShopItem) {
                int knb = amount * ((ShopItem) item).knbCost;
                int leaf = amount * ((ShopItem) item).leafCost;
                int silver = amount * ((ShopItem) item).silverCost;
                if (!MapObject.checkCost(knb, leaf, silver, false)) {
                    return false;
                }

                if (knb >= 40) {
                    StringBuffer cost;
                    (cost = new StringBuffer()).append(knb > 0 ? new StringBuffer().append("KNB").append(knb).toString() : "");
                    cost.append(leaf > 0 ? new StringBuffer().append(" Lá").append(leaf).toString() : "");
                    cost.append(silver > 0 ? new StringBuffer().append(" Bạc").append(silver).toString() : "");
                    byte choice;
                    if ((choice = Screen.runDialogWithIcon(TextTables.getText(0x0f), ScreenUtil.formatArgs("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?", new String[]{new StringBuffer().append(item.name).append(amount).toString(), cost.toString()}), 3)) == 20) {
                        return false;
                    }
                }
            }

            PageBrowser browser;
            MapObject owner;
            int bought;
            if ((browser = (PageBrowser) screen.getUserData()) == null) {
                return false;
            } else {
                Vector items = browser.getItems();
                if ((owner = browser.getUnit()) == null) {
                    return false;
                }
                if (item != null) {
                    Player4 buyer;
                    Inventory inventory;
                    if ((buyer = player) == null) {
                        bought = 0;
                    } else if ((inventory = buyer.inventory) == null) {
                        bought = 0;
                    } else {
                        Item3 copy;
                        copy = item.copy();
                        item.copyBase(copy);
                        copy.setFlag(false, 4);
                        copy.grade = (short) amount;
                        Packet request;
                        if (PacketFactory.sendSimple(request = PacketFactory.createStallSellPacket(owner.getObjectId(), copy))) {
                            copy.useType = -1;  // the seller's slot went with the request; the buyer's is a free one
                            inventory.addItem(copy);
                            bought = 1;
                        } else {
                            bought = 0;
                        }
                    }
                } else {
                    bought = 0;
                }

                if (bought == 0) {
                    return false;
                } else {
                    // Giảm số lượng vật phẩm trong danh sách bày bán
                    item.grade = (short) (item.grade - amount);
                    if (item.grade <= 0) {
                        items.removeElement(item);
                    }

                    StringBuffer message;
                    (message = new StringBuffer()).append(item.getBaseText(true)).append(TextTables.getText(0x40)).append(amount);
                    Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Mua được vật phẩm bày bán %U", message.toString()));
                    screen.notifyHandler(0x6c);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Yeu cau chi tiet vat pham tu danh sach dang bay ban.
     */
    public static boolean requestItemDetail(Item3 item, Screen screen) {
        // Wraps the listed item in a bare Pet and calls Pet.activateWith in mode 1 with the
        // seller's id and the item's slot; on success the detail window opens over screen.
        if (item != null && screen != null) {
            PageBrowser browser;
            if ((browser = screen.getWindowData()) == null) {
                return false;
            } else {
                MapObject owner;
                if ((owner = browser.getUnit()) == null) {
                    return false;
                } else {
                    Pet detail;
                    (detail = new Pet(null)).itemData = item;
                    if (!Pet.activateWith(detail, 1, new Object[]{new Integer(owner.getObjectId()), new Short(item.useType)})) {
                        return false;
                    } else {
                        Screen.showPetDetail(detail, screen);
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Yeu cau chi tiet vat pham dang bay ban cua minh.
     */
    public static boolean requestEquipDetail(Item3 item, Screen screen) {
        // Same as requestItemDetail for one's own listing, using mode 2 with the listing's
        // instanceId.
        if (item == null) {
            return false;
        } else if (!(item instanceof ShopItem)) {
            return false;
        } else {
            Pet detail;
            (detail = new Pet(null)).itemData = item;
            if (!Pet.activateWith(detail, 2, new Object[]{new Long(((ShopItem) item).instanceId)})) {
                return false;
            } else {
                Screen.showPetDetail(detail, screen);
                return true;
            }
        }
    }

    /**
     * Connects over HTTP when not yet connected and sends login request mode 1 without reading a
     * reply.
     */
    public static void connectServer() {
        if (!PacketFactory.isHttpConnected() && !PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            Packet request;
            PacketFactory.sendSimple(request = PacketFactory.newLoginRequest((byte) 1));
        }
    }

    /**
     * Ket noi va dang nhap vao server.
     */
    public static void connectAndLogin(int serverId, int sessionId) {
        // Full login chain, returning quietly when a send or reply fails: login request mode 0,
        // profile request, then the profile reply. On success the reply is read in order: account
        // name, password, timestamp, count3, host name and server list. The credentials are saved,
        // the first listed server connected, the order request sent with serverId and sessionId,
        // and the game entered with a new Player2 carrying the returned id.
        if (!PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            Packet loginRequest;
            if (!PacketFactory.sendSimple(loginRequest = PacketFactory.newLoginRequest((byte) 0))) {
                return;
            }

            Packet profileRequest;
            if (!PacketFactory.sendSimple(profileRequest = PacketFactory.newProfileRequest())) {
                return;
            }

            Packet reply;
            if ((reply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            byte result;
            // A negative result byte means an error, and an error message string follows it. Code
            // -13 goes to handleServerReply with the captcha image in place of the plain error
            // window.
            if ((result = reply.readByte()) < 0) {
                String message = reply.readString();
                if (result == -13) {
                    handleServerReply(reply.readBytes(), (byte) 3);
                    return;
                }

                Screen.createErrorWindow(message);
                return;
            }
            username = reply.readString();
            password = reply.readString();
            hintText = username;
            detailText = password;
            timestamp = reply.readLong();
            count3 = reply.readInt();
            PacketFactory.hostName = reply.readString();

            ServerInfo serverInfo = ServerInfo.readFromPacket(reply);
            SaveData.save();
            // Connects to the first server in the returned list, so serverInfo.children must hold
            // at least one entry.
            if (!ActionDispatcher.connectToServer(null, (ServerInfo) serverInfo.children.elementAt(0), false)) {
                return;
            }

            Packet orderRequest;
            if (!PacketFactory.sendSimple(orderRequest = PacketFactory.newOrderRequest(serverId, sessionId))) {
                return;
            }

            Packet orderReply;
            if ((orderReply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            int playerId;
            playerId = orderReply.readInt();
            Player2 newPlayer;
            (newPlayer = new Player2()).setPlayerId(playerId);
            ActionDispatcher.enterGame(newPlayer);
        }
    }

    /**
     * Dang nhap; che do 2 vao thang server da chon.
     */
    public static void loginWithMode(byte loginMode) {
        // Logs in with the saved name and password held in hintText and detailText, setting
        // PacketFactory.currentUser to a progress text before each stage. Mode 1 sends a guest
        // login first. After the auth request, credentials and email are saved and a disconnect
        // request is sent. Mode 2 then connects straight to the selected server; if that fails, or
        // in any other mode, a pause of 8 is queued.
        if (!PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            PacketFactory.currentUser = "Kết nối server...";
            Packet connectRequest;
            if (!PacketFactory.sendSimple(connectRequest = PacketFactory.newLoginRequest((byte) 0))) {
                return;
            }
            String savedName = hintText;
            String savedPassword = detailText;
            String savedMail = savedEmail;
            if (loginMode == 1) {
                Packet guestRequest;
                if (!PacketFactory.sendSimple(guestRequest = PacketFactory.newGuestLogin(savedName, savedPassword))) {
                    return;
                }
                // luu vao tai khoan save
                username = savedName;
                password = savedPassword;
                email = savedMail;
                SaveData.save();
            }

            PacketFactory.currentUser = "Đang đăng nhập...";
            Packet authRequest;
            if (!PacketFactory.sendSimple(authRequest = PacketFactory.newAuthRequest(hintText, detailText))) {
                return;
            }

            // luu vao tai khoan save
            username = savedName;
            password = savedPassword;
            email = savedMail;
            SaveData.save();

            PacketFactory.currentUser = "Tải danh sách server...";

            Packet listRequest;
            if (!PacketFactory.sendSimple(listRequest = PacketFactory.newDisconnect())) {
                return;
            }

            boolean connected;
            if (loginMode == 2 && (connected = ActionDispatcher.connectToServer(null, ServerInfo.findSelected(), true))) {
                return;
            }

            addEffect(8);
        }
    }

    /**
     * Sets or clears a state flag on the unit. Flags 8192, 16384 and 32768 also refresh the
     * dialog, and useItem's faction change sets 16384 on the player this way.
     */
    public static void setActorFlag(MapObject actor, int flag, boolean enabled) {
        if (actor == null) {
            return;
        }

        actor.setStateFlag(enabled, flag);
        if (flag == 8192 || flag == 16384 || flag == 32768) {
            Screen.showDialog();
        }

    }

    /**
     * Offers the first timed mission whose goals are met and that has not been offered yet. Bit
     * 0x00100000 in its flags records the offer, so each mission is offered once. With auto set,
     * players in battle are skipped and refreshState is not called. Nothing happens for a dead
     * player or while a canvas screen is current.
     */
    public static void endTalk(boolean auto) {
        if (player == null) {
            return;
        }

        if (player.isDead()) {
            return;
        }

        if (auto && player.isInBattle()) {
            return;
        }

        if (GameCanvas.hasCurrentScreen()) {
            return;
        }

        Mission[] missions;
        if ((missions = player.missions) == null) {
            return;
        }
        for (int index = 0; index < missions.length; index++) {
            Mission mission;
            // chi xu ly nhiem vu chua duoc danh dau 0x00100000
            if ((mission = missions[index]) != null && mission.isTimed() && (mission.flags & 0x00100000) == 0 && mission.meetsGoals(player)) {
                mission.flags |= 0x00100000;
                Screen.closeAll();
                if (!auto) {
                    player.refreshState();
                }

                Quest2.openTaskDialog(player, mission, null, (byte) 13);
                break;
            }
        }
    }

    public static int[] scaleStats(int[] stats) {
        return capStats(stats, 2147483647);
    }

    /**
     * Turns a (currency id, amount) pair into a {KNB, leaf, silver} triple, the order
     * MapObject.checkCost takes in doFusion. Id 0x0b fills index 0, 0x0c index 1 and 0x0d index 2,
     * each through MathUtil.clamp with bounds 0 and cap. With an amount inside the bounds, {13,
     * 500} gives {0, 0, 500}. An unknown id gives all zeros, and fewer than two entries give null.
     */
    public static int[] capStats(int[] stats, int cap) {
        if (stats != null && stats.length >= 2) {
            int[] result = new int[3];
            switch (stats[0]) {
                case 0x0d:
                    result[2] = MathUtil.clamp(result[2], stats[1], 0, cap);
                    break;
                case 0x0c:
                    result[1] = MathUtil.clamp(result[1], stats[1], 0, cap);
                    break;
                case 0x0b:
                    result[0] = MathUtil.clamp(result[0], stats[1], 0, cap);
                    break;
                default:
                    break;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Kiem tra co thong bao moi khong.
     */
    public static boolean hasNotification() {
        // A due profile prompt counts as a notification. Otherwise any entry whose mode is not
        // 0x64 (100) does, including the mode-101 account reminder.
        if (promptEditProfile(false, true)) {
            return true;
        } else if (!(bag == null || bag.isEmpty())) {
            for (int index = 0; index < bag.size(); ++index) {
                GuildRole entry;
                if ((entry = (GuildRole) bag.elementAt(index)) != null && entry.mode != 0x64) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Them thong bao moi (toi da 20).
     */
    public static void addNotification(GuildRole entry) {
        if (entry == null) {
            return;
        } else {
            if (bag == null) {
                bag = new Vector();
            }
            // chi giu toi da 20 thong bao moi
            while (bag.size() >= 20) {
                // Entries from index 19 on are dropped before the newest goes to the front: with
                // 20 stored, index 19 is removed and the new entry makes 20 again.
                bag.removeElementAt(19);
            }

            bag.insertElementAt(entry, 0);
            Screen.showDialog();

        }
    }

    /**
     * The account reminder (count -1) is removed and added again while a profile prompt is still
     * due, expiring 24 hours (86400000 ms) later. The backward loop then drops null entries,
     * expired entries, and entries of mode 1, 2 or 3 whose unit id in capacity is no longer
     * cached. Walking backward keeps a removal from skipping the next entry. bag must exist.
     */
    public static void refreshNotifications() {
        removeNotificationById(-1);
        if (promptEditProfile(false, true)) {
            addNotification(GuildRole.createDetailed(-1, 0, (byte) 101, System.currentTimeMillis() + 86400000L, "Khách (Đề cử) ", "Sửa thông tin tài khoản ", "", ""));
        }

        for (int index = bag.size() - 1; index >= 0; --index) {
            GuildRole entry;
            if ((entry = (GuildRole) bag.elementAt(index)) == null) {
                bag.removeElementAt(index);
            } else {
                if (System.currentTimeMillis() > entry.expiry) {
                    bag.removeElement(entry);
                    continue;
                }

                byte entryMode;
                if (((entryMode = entry.mode) == 1 || entryMode == 2 || entryMode == 3) && getSession(entry.capacity) == null) {
                    bag.removeElement(entry);
                }
            }
        }
    }

    /**
     * Removes only the first entry whose count equals id.
     */
    public static void removeNotificationById(int id) {
        for (int index = 0; bag != null && index < bag.size(); ++index) {
            GuildRole entry;
            if ((entry = (GuildRole) bag.elementAt(index)) != null && entry.count == id) {
                bag.removeElement(entry);
                break;
            }
        }
    }

    /**
     * Dich chuyen toi vi tri doi tuong.
     */
    public static void transferActor(MapObject target) {
        // Teleports to a target. When marriageId equals the target's id, a boost request is sent
        // and its reply processed. Otherwise, after checkReady, a blocking request for the
        // target's id is sent. A negative slot in the reply carries an error text; otherwise that
        // slot's count is set to 1, windows close, and the reply gives the new cell (type 1) or is
        // processed as a packet (type 2).
        if (target == null) {
            return;
        }

        Player4 self;
        Inventory inventory;
        if ((self = player) == null || (inventory = self.inventory) == null) {
            return;
        }
        // dich chuyen toi ban doi
        if (self.marriageId == target.getObjectId()) {
            Packet request;
            Packet reply;
            if (!PacketFactory.sendSimple(request = PacketFactory.newBoostRequest()) || (reply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            PacketFactory.processPacket(reply);
            GameCanvas.setPendingMessage(TextTables.getText(0x0f), "Dịch chuyển tới bên bạn đời thành công!");
            return;
        }

        if (!ConnectCheck.checkReady()) {
            return;
        }

        Packet request;
        if (!PacketFactory.sendBlocking(request = PacketFactory.newHeartbeatRequest(target.getObjectId()), 90, 180)) {
            return;
        }

        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        short slot = reply.readShort();
        if (slot < 0) {
            Screen.createErrorWindow(reply.readString());
            return;
        }
        inventory.setItemCount(slot, 1);
        Screen.closeAll();
        byte moveType;
        if ((moveType = reply.readByte()) == 1) {
            self.setCellPosition(reply.readByte(), reply.readByte());
        } else if (moveType == 2) {
            PacketFactory.processPacket(reply);
        }

        GameCanvas.setPendingMessage(TextTables.getText(0x0f), "Dịch chuyển thành công");
    }

    /**
     * On confirmation headerText is passed to GameCanvas.setExitUrl.
     */
    public static void confirmQuit() {
        byte choice;
        if ((choice = Screen.runDialogWithIcon("Rời game", "Đồng ý thoát game không?", 3)) == 20) {
            return;
        }

        GameCanvas.setExitUrl(headerText);
    }

    /**
     * Names starting with the guest prefix "Khách" count; empty or null names do not.
     */
    public static boolean isGuestName(String name) {
        if (MathUtil.isEmpty(name)) {
            return false;
        } else return name.startsWith("Khách");
    }

    /**
     * True for "gd" followed by text MathUtil.isDigits accepts, ignoring case: "GD2048" passes and
     * "gdx1" does not. Any exception gives false.
     */
    public static boolean isGdName(String name) {
        try {
            if (MathUtil.isEmpty(name)) {
                return false;
            } else {
                String lower;
                if (!(lower = name.toLowerCase()).startsWith("gd")) {
                    return false;
                } else {
                    return MathUtil.isDigits(lower.substring("gd".length()));
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Kiem tra tai khoan khach. Tra ve true neu la khach (da hoi co dang ky khong).
     */
    public static boolean requireRegistration() {
        // Returns true for guest or gd accounts whatever the answer, so the caller stops;
        // accepting opens the edit dialog. Regular accounts return false.
        if (!promptEditProfile(false, false)) {
            return false;
        } else {
            byte choice;
            if ((choice = Screen.runDialogWithIcon("Khách đăng kí ", "Tài khoản khách không thể thao tác chức năng này, hãy đăng kí xong rồi thực hiện, đăng kí không?", 3)) == 20) {
                return true;
            } else {
                promptEditProfile(true, false);
                return true;
            }
        }
    }

    public static int[] numbers;
    public static boolean flag;
    public static Border border;
    public static int index;
    public static int offset;
    public static int amount;
    public static byte kind;
    public static byte subKind;
    public static TileMap tileMap;

    /**
     * Checks whether the account still needs its profile edited. A guest character name offers
     * option 11254 in window kind 15. An account name of the gd form offers 11255 in kind 16,
     * unless such a window is already open. With showDialog false it only tests, and with
     * requireStrength a player of strength below 1 never counts. Regular accounts return false.
     */
    public static boolean promptEditProfile(boolean showDialog, boolean requireStrength) {
        MapObject self;
        String name = "";
        if ((self = player) != null) {
            name = self.getName();
            if (requireStrength && self.getStrength() < 1) {
                return false;
            }
        }

        String message;
        Vector labels;
        Vector actions;
        String accountName;
        if (isGuestName(name)) {
            if (showDialog) {
                Screen.closeAll();
                message = ScreenUtil.fillPlaceholder("Chào %U, hãy sửa thông tin nhân vật sẽ nhận được phần thưởng phong phú!", self.getName());
                labels = new Vector();
                actions = new Vector();
                MathUtil.addOption(labels, "Sửa thông tin nhân vật", actions, 11254);
                MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
                Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte)15, null);
            }

            return true;
        } else if (isGdName(accountName = username)) {
            if (Screen.findWindowByIdAndKind(15, 16) != null) {
                return true;
            } else {
                if (showDialog) {
                    if (GameCanvas.state == 20) {
                        Screen.closeAll();
                    }

                    message = ScreenUtil.fillPlaceholder("Tài khoản %U, hãy sửa thông tin tài khoản!", accountName);
                    labels = new Vector();
                    actions = new Vector();
                    MathUtil.addOption(labels, "Sửa thông tin tài khoản ", actions, 11255);
                    MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
                    Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte)16, null);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean editCharacter() {
        return applyCharacterEdit(true, -1);
    }

    /**
     * rename works only for guest names and sends a name request; otherwise a change request with
     * itemId is sent. A negative reply shows its text (mode 101 for rename) and fails. On success
     * the name is set locally. rename adds an experience report when the result is 1 and checks
     * the prompt again, while the item path sets the count of slot itemId to 1.
     */
    private static boolean applyCharacterEdit(boolean rename, int itemId) {
        Player4 self;
        if ((self = player) == null) {
            Screen.createErrorWindow("Hãy đăng nhập vào game!");
            return false;
        } else {
            String name = self.getName();
            if (rename && !isGuestName(name)) {
                return false;
            } else {
                ActionForm form;
                Packet input;
                String newName;
                if ((input = ActionForm.awaitDraft(form = ActionForm.createEditCharacterForm(""))) == null) {
                    return false;
                } else if (MathUtil.isEmpty(newName = input.readString())) {
                    return false;
                } else {
                    Packet request;
                    if (rename) {
                        request = PacketFactory.newNameRequest(newName);
                    } else {
                        request = PacketFactory.newChangeRequest(newName, itemId);
                    }

                    if (!PacketFactory.sendSimple(request)) {
                        return false;
                    } else {
                        Packet response;
                        if ((response = PacketFactory.getCurrentRequest()) == null) {
                            return false;
                        }
                        byte result;
                        Screen window;
                        if ((result = response.readByte()) < 0) {
                            window = Screen.createInfoWindow(response.readString());
                            if (rename) {
                                window.setMode((byte)101);
                            }

                            return false;
                        } else {
                            self.setName(newName);
                            String message;
                            if (rename) {
                                StringBuffer report = new StringBuffer();
                                if (result == 1) {
                                    PacketFactory.appendExpReport(response, self, report);
                                }

                                message = (new StringBuffer()).append("Sửa thông tin nhân vật thành công!\n").append(report.toString()).toString();
                                promptEditProfile(true, false);
                                Screen.createErrorWindow(message);
                            } else {
                                if (self.inventory != null) {
                                    self.inventory.setItemCount((short)itemId, 1);
                                }

                                Screen.createErrorWindow("Sửa thông tin nhân vật thành công!");
                            }

                            return true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only gd-form accounts may edit, and both new fields must be non-empty. A negative result
     * shows its text in an info window of mode 102, and result -4 carries one more string that is
     * read and dropped. Success stores and saves the new credentials, including the hintText and
     * detailText copies loginWithMode uses.
     */
    public static void editAccountInfo() {
        String currentAccount = username;
        String currentPassword = password;
        if (isGdName(currentAccount)) {
            ActionForm form;
            Packet input;
            if ((input = ActionForm.awaitDraft(form = ActionForm.createEditAccountForm("", ""))) == null) {
                return;
            } else {
                String newAccount = input.readString();
                String newPassword = input.readString();
                if (!MathUtil.isEmpty(newAccount) && !MathUtil.isEmpty(newPassword)) {
                    Packet request;
                    Packet response;
                    if (!PacketFactory.sendSimple(request = PacketFactory.newAccountRequest(currentAccount, currentPassword, newAccount, newPassword))) {
                        return;
                    } else if ((response = PacketFactory.getCurrentRequest()) == null) {
                        return;
                    } else {
                        byte result;
                        if ((result = response.readByte()) < 0) {
                            Screen.createInfoWindow(response.readString()).setMode((byte)102);
                            if (result == -4) {
                                response.readString();
                            }

                        } else {
                            username = newAccount;
                            password = newPassword;
                            hintText = username;
                            detailText = password;
                            SaveData.save();
                            Screen.createErrorWindow("Sửa thông tin tài khoản thành công!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a recovery email. The form is prefilled with the stored email, the request carries
     * the saved credentials and the new address, and once sent the address goes into email and
     * savedEmail and is saved.
     */
    public static boolean sendPasswordRecovery(boolean prompt) {
        String currentAccount = username;
        String currentPassword = password;
        ActionForm form;
        Packet input;
        if ((input = ActionForm.awaitDraft(form = ActionForm.createRegisterForm(email, false))) == null) {
            return false;
        } else {
            String newEmail = input.readString();
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.newCredentialRequest(currentAccount, currentPassword, newEmail, false))) {
                return false;
            } else {
                email = newEmail;
                savedEmail = newEmail;
                SaveData.save();
                Screen.createErrorWindow(ScreenUtil.fillPlaceholder("%U hãy nhớ kĩ!", (new StringBuffer()).append("Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.").append("\n").append(ColorText.colorize((new StringBuffer()).append("Email đăng kí của bạn là ").append(email).append("!").toString(), 65280)).append("\n").toString()));
                return true;
            }
        }
    }

    public static void showAccountMenu() {
        Vector labels = new Vector();
        Vector actions = new Vector();
        MathUtil.addOption(labels, "Trang chủ", actions, 11258);
        MathUtil.addOption(labels, "Sửa mật mã", actions, 11270);
        MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
        Screen.showListWindow(MathUtil.toStringArray(labels), actions, -1, ActionDispatcher.getInstance(), (byte)25, null);
    }

    /**
     * Request 10011 with sub-type 1. The first reply's result, plus a text when it is 2,
     * configures the reset form. Its two fields go out in a token request, and the second result 1
     * or 2 picks the message. Returns true whenever that second request is sent. The B and C
     * variants below follow the same shape with sub-types 2 and 3.
     */
    public static boolean sendRecoveryRequestA() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        Packet packet = new Packet(10011);
        packet.writeByte((byte)1);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createPasswordResetForm(result, text))) == null) {
                return false;
            } else {
                String first = packet.readString();
                String second = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newTokenRequest(first, second))) {
                    return false;
                } else {
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.");
                    }

                    return true;
                }
            }
        }
    }

    public static boolean sendRecoveryRequestB() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        Packet packet = new Packet(10011);
        packet.writeByte((byte)2);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createAccountRecoveryForm(result, text))) == null) {
                return false;
            } else {
                String query = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newSearchRequest(query))) {
                    return false;
                } else {
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.");
                    }

                    return true;
                }
            }
        }
    }

    /**
     * The form gives account, old password and new password, and an empty new account name is
     * sent. A negative result shows its text. On success, when the changed account is the saved
     * one, the stored password and its detailText copy are updated and saved. openMenu checks the
     * status bit the reply sets.
     */
    public static boolean changePassword() {
        ActionForm form;
        Packet packet;
        if ((packet = ActionForm.awaitDraft(form = ActionForm.createChangePasswordForm())) == null) {
            return false;
        } else {
            String accountName = packet.readString();
            String oldPassword = packet.readString();
            String newPassword = packet.readString();
            if (!PacketFactory.isHttpConnected()) {
                if (!PacketFactory.tryHttp()) {
                    Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                    return false;
                }
            }

            if (!PacketFactory.sendSimple(packet = PacketFactory.newAccountRequest(accountName, oldPassword, "", newPassword))) {
                return false;
            } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
                return false;
            } else {
                byte result;
                if ((result = packet.readByte()) < 0) {
                    Screen.createInfoWindow(packet.readString());
                    return false;
                } else {
                    // The reply's flag sets or clears status bit 1048576 on the player, when one
                    // is loaded.
                    boolean enabled = packet.readBoolean();
                    MapObject self;
                    if ((self = player) != null) {
                        if (enabled) {
                            self.addStatus(1048576);
                        } else {
                            self.removeStatus(1048576);
                        }
                    }

                    if (username != null && username.equals(accountName)) {
                        password = newPassword;
                        detailText = newPassword;
                        SaveData.save();
                    }

                    Screen.createErrorWindow("Thay đổi mật khẩu thành công!");
                    return true;
                }
            }
        }
    }

    public static boolean sendRecoveryRequestC() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        Packet packet = new Packet(10011);
        packet.writeByte((byte)3);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createCancelRegisterForm(result, text))) == null) {
                return false;
            } else {
                String first = packet.readString();
                String second = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newBindRequest(first, second))) {
                    return false;
                } else {
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow((new StringBuffer()).append("Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.").toString());
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Uses HP items on target until HP (stat 2) reaches the maximum (stat 29, read once at the
     * start). Candidates are bag items in slots 30 and up with a positive effect-50 sum and flag 1
     * or 3, used smallest recovery first. Each stack is used up to its grade, one useItem per
     * piece, stopping at full HP or on the first failed use. A banner lists how many of each were
     * used, and any exception ends the method silently.
     */
    public static void useHpPotion(Player4 target) {
        if (target != null) {
            try {
                int currentHp = target.getStat(2);
                int maxHp = target.getStat(29);
                if (currentHp >= maxHp) {
                    MessageBoard.addText("Điểm HP đầy, không cần dùng vật phẩm hồi phục ");
                    return;
                } else {
                    Player4 self;
                    Vector potions;
                    if ((self = player) == null) {
                        potions = null;
                    } else {
                        Inventory inventory;
                        if ((inventory = self.inventory) == null) {
                            potions = null;
                        } else {
                            // collect HP items sorted by recovery amount, smallest first
                            Vector sorted = new Vector();
                            nextSlot:
                            for (int slot = 30; slot <= inventory.slotCount; ++slot) {
                                Item3 item;
                                int recovery;
                                if ((item = inventory.getItem(slot)) != null && (recovery = item.sumEffectFor(50)) > 0 && (item.hasFlag(1) || item.hasFlag(3))) {
                                    if (!sorted.isEmpty()) {
                                        // Insertion sort ascending by recovery: an item goes
                                        // before the first one with an equal or larger value.
                                        // Recoveries 50, 20, 50, 10 end as 10, 20, the third
                                        // item's 50, then the first item's 50.
                                        int pos = 0;
                                        while (true) {
                                            if (pos >= sorted.size()) {
                                                continue nextSlot;
                                            }
                                            if (recovery <= ((Item3) sorted.elementAt(pos)).sumEffectFor(50)) {
                                                sorted.insertElementAt(item, pos);
                                                continue nextSlot;
                                            }
                                            if (pos == sorted.size() - 1) {
                                                sorted.addElement(item);
                                                continue nextSlot;
                                            }
                                            ++pos;
                                        }
                                    }
                                    sorted.insertElementAt(item, 0);
                                }
                            }
                            potions = sorted;
                        }
                    }

                    if (potions != null && potions.size() > 0) {
                        boolean stop = false;
                        StringBuffer report = new StringBuffer();

                        for (int idx = 0; idx < potions.size(); ++idx) {
                            Item3 item;
                            if ((item = (Item3) potions.elementAt(idx)) != null) {
                                int used = 0;
                                short uses = item.grade;

                                for (int k = 0; k < uses; ++k) {
                                    if (!useItem(player, item, false)) {
                                        stop = true;
                                        break;
                                    }

                                    int hp = target.getStat(2);
                                    ++used;
                                    if (hp >= maxHp) {
                                        stop = true;
                                        break;
                                    }
                                }

                                report.append(ScreenUtil.fillPlaceholder("Dùng %U", (new StringBuffer()).append(item.getBaseText(true)).append(TextTables.getText(64)).append(used).append("\n").toString()));
                                if (stop) {
                                    break;
                                }
                            }
                        }

                        MessageBoard.addBanner(report.toString(), 0);
                        return;
                    } else {
                        MessageBoard.addText("Không có vật phẩm hồi HP ");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Equips a pet item automatically, but only when pet slot 1 is empty and the bag holds exactly
     * one item of type 32, the type listItemsOfType offers for slot 1. With two or more candidates
     * nothing is equipped.
     */
    private static boolean useUniqueItem(Player4 target) {
        if (target == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = target.inventory) == null) {
                return false;
            } else if (inventory.getItem(1) != null) {
                return false;
            } else {
                Item3 found = null;
                int matches = 0;

                for (int slot = 30; slot <= inventory.slotCount; ++slot) {
                    Item3 item;
                    if ((item = inventory.getItem(slot)) != null && item.itemType == 32) {
                        found = item;
                        ++matches;
                    }
                }

                if (matches == 1) {
                    equipItem(target, found);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Only the local player has a computed buff level; every other unit reports 6.
     */
    public static byte getBuffLevel(MapObject unit) {
        return unit == player ? buffLevel : 6;
    }

    /**
     * Resets to 6, then takes effect 111 from the slot-15 item, capped at 24 and used only if
     * positive: 30 gives 24, 10 gives 10, and 0 leaves 6.
     */
    public static void updateBuffLevel() {
        if (player == null || player.inventory == null) {
            return;
        }
        buffLevel = 6;

        Item3 item;
        if ((item = player.inventory.getItem(15)) == null) {
            return;
        }
        int level;
        if ((level = item.sumEffectFor(111)) >= 24) {
            level = 24;
        }

        if (level > 0) {
            buffLevel = (byte) level;
        }
    }

    /**
     * Shows the error text. Code -100 instead offers to open the shop whose id follows the text,
     * through handleMenuAction when confirmed (10).
     */
    public static void handleServerError(Packet packet, int code) {
        if (packet != null) {
            String text = packet.readString();
            if (code == -100) {
                short shopId = packet.readShort();
                byte choice;
                if ((choice = Screen.runDialogWithIcon("System", ScreenUtil.fillPlaceholder("%U có vào tiệm mua không?", (new StringBuffer()).append(text).append("\n").toString()), 3)) == 10) {
                    Screen.closeAll();
                    handleMenuAction(shopId, (Quest2)null);
                }

            } else {
                Screen.createWindow(TextTables.getText(14), text, true);
            }
        }
    }

    /** Keeps the player's state for the windows opened next (the sale screens 68 and 207). */
    public static void applyState(byte state) {
        mode3 = state;
    }

    public static boolean isPlayerReady(byte mode) {
        if (player == null) {
            return false;
        } else {
            byte rank;
            // Only the nation's grade 1 (its king) counts as ready. The mode argument is ignored.
            if ((rank = player.getNationRank()) == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Lists the country blessing line and the player's own power description. With a personal buff
     * the whole text, country line included, is coloured green when buffValue is positive and red
     * otherwise.
     */
    public static void showBuffInfo() {
        if (player == null) {
            return;
        }
        if (!player.hasBuff() && !player.hasCountryBuff()) {
            Screen.createErrorWindow("Không có hiệu ứng BUFF!");
            return;
        }
        String message = "";
        if (player.hasCountryBuff()) {
            message += "/c00FF00Quốc gia chúc phúc (+5% mọi thuộc tính cơ bản)/p\n";
        }
        if (player.hasBuff()) {
            short tier = player.buffTier;
            short value = player.buffValue;

            String text;
            if (MathUtil.isEmpty(text = message + GameData.describePower(tier, value))) {
                return;
            }
            message = ColorText.colorize(text, value > 0 ? 65280 : 16711680);
        }
        Screen.createErrorWindow(message);
    }

    /**
     * Mode 1 parses the input as a position relative to the player's id through
     * GameData.parsePosition; mode 2 sends the input as a name. Any exception, such as a parse
     * failure, shows the format error. Success gives the screen handler code 141.
     */
    public static void addFriend(Screen screen) {
        if (!ConnectCheck.checkReady()) {
            return;
        }

        try {
            ActionForm form;
            Packet input;
            if ((input = ActionForm.awaitDraft(form = ActionForm.createAddFriendForm())) == null) {
                return;
            } else {
                byte mode = input.readByte();
                String target = input.readString();
                Packet request = null;
                switch (mode) {
                    case 1:
                        request = PacketFactory.createTypedPacket((byte) 0, GameData.parsePosition(target, getPlayerId()));
                        break;
                    case 2:
                        request = PacketFactory.createStringPacket((byte) 0, target);
                        break;
                    default:
                        break;
                }

                if (!PacketFactory.sendSimple(request)) {
                    return;
                }

                Screen.createErrorWindow("Thêm bạn thành công");
                if (screen != null) {
                    screen.notifyHandler(141);
                }
            }
        } catch (Exception e) {
            Screen.createErrorWindow("Nhập lỗi, quy cách không phù hợp");
            return;
        }
    }

    /**
     * Adds or removes one item in the decomposition list, at most 30, and mirrors the change in
     * the item's protected state; screen gets handler code 150.
     */
    public static boolean setDecomposeItem(Screen screen, Item3 item, boolean add) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (decomposeItems == null) {
            decomposeItems = new Vector();
        }
        if (add) {
            if (decomposeItems.size() >= 30) {
                Screen.createErrorWindow("Vật phẩm ô phân giải không quá 30 cái!");
                return false;
            }
            decomposeItems.addElement(item);
        } else {
            decomposeItems.removeElement(item);
        }
        item.setProtected(add);
        if (screen != null) {
            screen.notifyHandler(150);
        }
        return true;
    }

    /**
     * Builds the confirmation for decomposing everything listed. The fee is half the summed
     * durations, rounded down, so durations 30 and 25 give 27 silver. Option 11182 carries the
     * confirmation.
     */
    public static boolean decomposeAll(Screen screen) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        Vector items;
        if ((items = decomposeItems) == null || items.isEmpty()) {
            Screen.createErrorWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
            return false;
        }
        int total = 0;
        String list = "";
        for (int idx = 0; idx < items.size(); ++idx) {
            Item3 item;
            if ((item = (Item3) items.elementAt(idx)) != null) {
                list = list + item.getBaseText(true) + "\n";
                total += item.duration;
            }
        }

        if (MathUtil.isEmpty(list)) {
            Screen.createErrorWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
            return false;
        }
        int fee = total / 2;
        String message = ScreenUtil.formatArgs("/cFF0000Chú ý sau khi phân giải không thể hoàn nguyên!/p\nCần thu phí: /cc45712%U/p Danh sách trang bị phân giải như sau: %U", new String[]{("Bạc" + fee + "\n"), ("\n" + list)});
        Vector labels = new Vector();
        Vector actions = new Vector();
        MathUtil.addOption(labels, "Phân giải tất cả", actions, 11182);
        MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
        Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte) 25, screen);
        return true;
    }

	public static int[] valueTable;
	public static AuctionPage _currentAuctionPage;
	public static int curOreType;
	public static int posX;
	public static int posY;
	private static int _curHCTab;
	private static int selection;
	
	/**
	 * Request 11502 holds a count byte, then a code and slot for each listed item. Every item must
	 * be equipment of kind 1 or 2, otherwise nothing is sent. After the reply the listed items
	 * leave the bag, the list is dropped, stat 13 is passed minus half the summed durations, and
	 * the reply's text names the materials received.
	 */
	public static boolean decompose(Screen screen3)
	{
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		Vector v = decomposeItems;
		if ((v == null) || (v.isEmpty()))
		{
			Screen.createInfoWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
			return false;
		}
		byte count = (byte)v.size();
		
		Packet request = new Packet(11502);
		request.writeByte(count);
		for (int pos = 0; pos < count; pos++) {
			final Item3 item3 = (Item3)v.elementAt(pos);
			if (item3 == null)
			{
				Screen.createInfoWindow("Dữ liệu vật phẩm ô phân giải lỗi!");
				return false;
			}
			byte type = item3.getKind();
			if ((type != 1) && (type != 2))
			{
				Screen.createInfoWindow("Trong ô phân giải không thể có vật phẩm không phải trang bị!");
				return false;
			}
			request.writeInt(item3.code);
			request.writeShort(item3.useType);
		}
		if (!PacketFactory.sendSimple(request)) {
			return false;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return false;
		}
		int countSurplus = 0;
		for (int pos = 0; pos < count; pos++)
		{
			Item3 item3 = (Item3)v.elementAt(pos);
			if (item3 != null)
			{
				inventory.removeAt(item3.useType);
				countSurplus += item3.duration;
			}
		}
		decomposeItems = null;
		if (countSurplus > 0)
		{
			int countGem = countSurplus / 2;
			player.setStat(13, -countGem);
		}
		PacketFactory.handleResult(response);
		Screen.createWindowWithType(TextTables.getText(15), ScreenUtil.fillPlaceholder("Phân giải thành công, đã cho vào túi.\n"
				+ "Nhận được các vật liệu: \n"
				+ "%U", 
				response.getText()), 6, true);
		if (screen3 != null) {
			screen3.notifyHandler(150);
		}
		return true;
	}
	
	/**
	 * Lấy danh sách công thức hợp thành từ máy chủ
	 */
	public static Vector readFusionResults()
	{
		// Lists the recipes for forgeType. Each entry holds decoded details, a cost type (11 KNB,
		// 12 leaf, 13 silver) and amount, its materials (name, quality, count as grade, code), and
		// a final int kept in reserved, which startFusion matches against bag item codes. A read
		// failure ends the loop, and the entries read so far are returned.
		Packet request = PacketFactory.createFusionListRequest(forgeType);
		if (!PacketFactory.sendSimple(request)) {
			return null;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return null;
		}
		byte count = response.readByte();
		if (count == 0)
		{
			Screen.createInfoWindow("Dữ liệu tiệm kết thành lỗi!");
			return null;
		}
		Vector r = new Vector();
		try
		{
			for (int pos = 0; pos < count; pos++)
			{
				ShopItem card3 = new ShopItem();
				Item3.decodeDetails(card3, response);
				card3.durability = card3.price;
				byte costType = response.readByte();
				int costValue = response.readInt();
				switch (costType) {
				case 11:
					card3.knbCost = costValue;
					break;
				case 12:
					card3.leafCost = costValue;
					break;
				case 13:
					card3.silverCost = costValue;
					break;
				}
				card3.materials = new Vector();
				byte materialCount = response.readByte();
				for (int inner = 0; inner < materialCount; inner++)
				{
					final Item3 item3 = new Item3();
					item3.name = response.readString();
					item3.quality = response.readByte();
					item3.grade = (short)response.readInt();
					item3.code = response.readInt();
					card3.materials.addElement(item3);
				}
				card3.reserved = response.readInt();
				
				r.addElement(card3);
			}
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	/**
	 * Shows a recipe with its materials. A first window is created only to learn the layout width
	 * for wrapping the tooltip (width minus 14); it is then popped and the real kind-26 window
	 * opened with the same options. When reserved equals the result's code, only the material list
	 * is shown.
	 */
	public static boolean confirmFusion(Screen screen, ShopItem fusionCard)
	{
		if (!ConnectCheck.checkReady()) {
			return false;
		}
		if (fusionCard == null)
		{
			return false;
		}
		Vector v = new Vector();
		Vector vr = new Vector();
		MathUtil.addOption(v, "Đồng ý hợp thành", vr, 11184);
		MathUtil.addOption(v, TextTables.getText(4), vr, -1);
		Screen f2 = Screen.createTextWindow(null, MathUtil.toStringArray(v), vr, ActionDispatcher.getInstance(), (byte) 26, screen);
		
		String content;
		if (fusionCard.reserved == fusionCard.code)
		{
			content = fusionCard.buildMaterialList(player, true);
		}
		else
		{
			content = fusionCard.buildMaterialList(player, false) + 
					ScreenUtil.fillPlaceholder(
						"\nHợp thành có thể nhận được: %U", 
						"\n" + fusionCard.getBaseText(true) + "\n");
			content = content + fusionCard.buildBaseTooltip(player, f2.getLayout().getWidth() - 14);
		}
		content = content + "\n/cff0000Cường hóa trang bị bảo lưu bảo thạch và thăng sao./p";
		Screen.popWindow(f2);
		Screen.createTextWindow(content, MathUtil.toStringArray(v), vr, ActionDispatcher.getInstance(), (byte) 26, screen);
		return true;
	}
	
	// Chọn vật liệu rồi hợp thành
	public static void startFusion(Screen screen, ShopItem card)
	{
		// Collects bag items whose code equals the recipe's reserved code. With none, it fuses
		// without a source item; with exactly one, it fuses with that item. With several, a
		// chooser (kind 27) lists them with their stars, the page remembers the card, and the
		// warning text describes the first candidate.
		if (screen == null)
		{
			return;
		}
		if (card == null)
		{
			return;
		}
		int reserved = card.reserved;
		Vector r = null;
		if (player != null)
		{
			Inventory inventory = player.inventory;
			if (inventory != null) {
				r = new Vector();
				for (int pos = 30; pos <= inventory.slotCount; pos++)
				{
					Item3 item3 = inventory.getItem(pos);
					if ((item3 != null) && (item3.code == reserved))
					{
						r.addElement(item3);
					}
				}
			}
		}
		if ((r == null) || (r.isEmpty()))
		{
			fuseWith(screen, card, null);
			return;
		}
		if (r.size() == 1)
		{
				fuseWith(screen, card, (Item3)r.elementAt(0));
		}
		else
		{
			Vector v = new Vector();
			Vector<Item3> vr = new Vector<Item3>();
			for (int pos = 0; pos < r.size(); pos++)
			{
				Item3 item3 = (Item3)r.elementAt(pos);
				if (item3 != null)
				{
					v.addElement(item3.name + "(" + starText(item3.starLevel, item3.starMax) + ")");
					vr.addElement(item3);
				}
			}
			MathUtil.addOption(v, TextTables.getText(4), vr, -1);
			Screen f = Screen.createTextWindow(null, MathUtil.toStringArray(v), vr, ActionDispatcher.getInstance(), (byte) 27, screen);
			PageBrowser page = PageBrowser.create(f);
			page.setCard(card);
			String text = fusionWarning((Item3)vr.elementAt(0));
			Screen.setWindowText(f, text);
		}
	}
	/**
	 * Thông báo tùy chọn đối tượng hợp thành
	 */
	public static String fusionWarning(Item3 item3) {
		if (item3 == null) {
			return "";
		}
		String info = item3.getBaseText(true) + "\n" + item3.getAdditionalText();
		String warning = "Hãy chọn vật liệu hợp thành, hợp thành xong không thể khôi phục!\n"
					+ "%U (Nhận lại xác nhận chọn) ";
		warning = ScreenUtil.fillPlaceholder(
				warning, 
				info);
		return warning;
	}

	/**
	 * Stores card and chosen source in the screen's page and starts doFusion with a new result
	 * window.
	 */
	public static void fuseWith(Screen screen, ShopItem card, Item3 pendingItem3)
	{
		if (screen == null)
		{
			return;
		}
		if (card == null)
		{
			return;
		}
		PageBrowser page;
		if ((page = screen.getWindowData()) == null)
		{
			return;
		}
		page.setCard(card);
		page.setItem(pendingItem3);
		doFusion(screen, null);
	}
	
	/**
	 * Thực hiện hợp thành
	 * 
	 * @param screen màn hình tiệm kết
	 * @param process màn hình hiển thị kết quả, null thì tạo mới
	 * @return hợp thành có thành công không
	 */
	public static boolean doFusion(Screen screen, Screen process)
	{
		// Runs a fusion. After confirmation, capStats turns the card's (accuracy, duration) pair,
		// used here as a currency id and an amount, into KNB, leaf and silver costs that must be
		// affordable. The request carries the source item's slot and code, or -1 for both. A
		// negative reply is an error. Result 1 means the price changed: the recipe list is
		// reloaded and false returned. Anything else applies the cost change, the consumed
		// materials and the new item.
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		if (screen == null)
		{
			return false;
		}
		PageBrowser page;
		if ((page = screen.getWindowData()) == null)
		{
			return false;
		}
		ShopItem card;
		if ((card = page.getReader()) == null)
		{
			return false;
		}
		byte answer;
		if ((answer = Screen.runDialogWithIcon("Hợp thành trang bị", 
				ScreenUtil.formatArgs("Sắp hợp thành %U !\n"
						+ "%U\n"
						+ " có đồng ý hợp thành không？", 
						new String[] { card.getBaseText(true), card.buildMaterialList(player, false) }), 6)) == 20)
		{
			return false;
		}
		int[] r;
		int level = (r = capStats(new int[] { card.getAccuracy(), card.getDuration() }, Integer.MAX_VALUE))[0];
		int translucence = r[1];
		int max = r[2];
		if (MapObject.checkCost(level, translucence, max, false) == false) {
			return false;
		}
		short caidai = -1;
		int cai = -1;
		Item3 item3 = page.getSourceModel();
		if (item3 != null)
		{
			caidai = item3.useType;
			cai = item3.code;
		}
		Packet request = PacketFactory.createFusionRequest(forgeType, card, caidai, cai);
		if (!PacketFactory.sendSimple(request)) {
			return false;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return false;
		}
		if ((answer = response.readByte()) < 0)
		{
			Screen.createErrorWindow(response.readString());
			return false;
		}
		else if (answer == 1) {
			page.setPendingItems(readFusionResults());
			screen.notifyHandler(151);
			Screen.createInfoWindow("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
			return false;
		}
		else
		{
			MapObject.applyCostDelta(response.readInt(), response.readInt(), response.readInt(), null);
			byte te = response.readByte();
			for (int pos = 0; pos < te; pos++)
			{
				response.readInt();
				
				// Java evaluates arguments left to right, so the slot value is read before the
				// count byte, matching the reply layout.
				inventory.setItemCount(response.readValue(), (int) response.readByte());
				
			}
			// Type 0 is a finished item, type 1 a result that can be fused again, and type 2 a
			// result with new attributes to compare and optionally apply. In type 2 the second
			// effect's extra value is present only when the item can hold stars (starMax above 0),
			// while the other extra values follow the flag.
			byte type = response.readByte();
			Item3 iters = Item3.parsePacket(response);
			if (type == 0)
			{
				inventory.addItem(iters);
				Screen.createWindowWithType(TextTables.getText(15), 
						ScreenUtil.fillPlaceholder("Nhận được vật phẩm mới %U", 
								iters.getBaseText(true) + "\n" + iters.getFullDescription(player, -1, false)), 6, true);
			} else 
			if (type == 1)
			{
				inventory.addItem(iters);
				page.setItem(iters);
				showFusionResult(screen, iters, page.getSourceModel(), process, (byte) 1);
			}
			else if (type == 2)
			{
				boolean decodeBool = response.readBoolean();

				iters.effect1Type = MathUtil.unsignedByte(response.readByte());
				iters.effect1Value = response.readValue();
				if (decodeBool) {
					iters.effect1Extra = response.readValue();
				}
				iters.effect2Type = MathUtil.unsignedByte(response.readByte());
				iters.effect2Value = response.readValue();
				if (iters.starMax > 0) {
					iters.effect2Extra = response.readValue();
				}
				iters.effect3Type = MathUtil.unsignedByte(response.readByte());
				iters.effect3Value = response.readValue();
				if (decodeBool) {
					iters.effect3Extra = response.readValue();
				}
				iters.lockEffect1Type = MathUtil.unsignedByte(response.readByte());
				iters.lockEffect1Value = response.readValue();
				if (decodeBool) {
					iters.lockEffect1Extra = response.readValue();
				}
				iters.lockEffect2Type = MathUtil.unsignedByte(response.readByte());
				iters.lockEffect2Value = response.readValue();
				if (decodeBool) {
					iters.lockEffect2Extra = response.readValue();
				}
				// The source item's current values are read only when there is a source and the
				// flag is set.
				Item3 old = page.getSourceModel();
				if ((old != null) && (decodeBool)) {
					old.effect1Value = response.readValue();
					if (decodeBool) {
						old.effect1Extra = response.readValue();
					}
					old.effect2Value = response.readValue();
					if (decodeBool) {
						old.effect2Extra = response.readValue();
					}
					old.effect3Value = response.readValue();
					if (decodeBool) {
						old.effect3Extra = response.readValue();
					}
					old.lockEffect1Value = response.readValue();
					if (decodeBool) {
						old.lockEffect1Extra = response.readValue();
					}
					old.lockEffect2Value = response.readValue();
					if (decodeBool) {
						old.lockEffect2Extra = response.readValue();
					}
				}
				iters.mergeSkill = response.readString();
				showFusionResult(screen, iters, old, process, (byte) 2);
			}
		}
		if (screen != null)
		{
			screen.notifyHandler(151);
		}
		return true;
	}
	/**
	 * Hiển thị kết quả hợp thành
	 * 
	 * @param screen màn hình hợp thành
	 * @param result trang bị nhận được
	 * @param destination trang bị cũ dùng để so sánh
	 * @param process màn hình hiển thị kết quả, null thì tạo mới
	 * @param process2 kiểu kết quả (1. tiếp tục hợp thành, 2. thay thuộc tính)
	 */
	private static void showFusionResult(Screen screen, 
			Item3 result, Item3 destination, Screen process, byte process2)
	{
		// Fills the result window. "Continue" (11185) is always offered. For type 2 it adds
		// "replace all" (11186), "attributes only" (11188) when any effect has both a type and a
		// value, and "skill only" (11189) under the condition below, then the close option (-1).
		if (result == null)
		{
			return;
		}
		if (process == null) {
			process = Screen.createTextWindow(null, null, null, ActionDispatcher.getInstance(), (byte) 28, screen);
		}
		Vector v = new Vector();
		Vector vr = new Vector();
		String content = ScreenUtil.fillPlaceholder(
				"" + "Hợp thành nhận được: \n %U", 
				result.getBaseText(true) + "\n");
		MathUtil.addOption(v, "Tiếp tục hợp thành ", vr, 11185);
		if (process2 == 1) {
			content = content + result.getAdditionalText();
			content = content + "(Tiếp tục hợp thành có thể tạo ra thuộc tính và kĩ năng ngẫu nhiên mới）";
		}
		else if (process2 == 2) {
			content = content + Item3.buildCompareText(result, destination, (byte) 2) + "\n";
			content = content + "（Dùng thay thuộc tính có thể nhận được thuộc tính mới, nếu không giữ lại thuộc tính cũ)";
			MathUtil.addOption(v, "Thay thuộc tính và kĩ năng", vr, 11186);
			boolean canReplace = result.effect1Type != 0 && result.effect1Value != 0
					|| result.effect2Type != 0 && result.effect2Value != 0
					|| result.effect3Type != 0 && result.effect3Value != 0
					|| result.lockEffect1Type != 0 && result.lockEffect1Value != 0
					|| result.lockEffect2Type != 0 && result.lockEffect2Value != 0;
			if (canReplace) {
				MathUtil.addOption(v, "Chỉ thay thuộc tính", vr, 11188);
			}
			// The skill-only option depends on MathUtil.isEmpty over mergeSkill.
			if (!MathUtil.isEmpty(result.mergeSkill)) {
				MathUtil.addOption(v, "Chỉ thay kĩ năng", vr, 11189);
			}
		}
		MathUtil.addOption(v, TextTables.getText(4), vr, -1);
		Screen.updateWindowText(process, content, MathUtil.toStringArray(v), vr);
	}
	
	/**
	 * Tiếp tục hợp thành
	 */
	public static void continueFusion(Screen screen, Screen process, byte type)
	{
		// Fuses again with the given type. The returned item joins the bag and becomes the page's
		// result, shown as a type-1 result.
		if (screen == null)
		{
			return;
		}
		PageBrowser page;
		if ((page = screen.getWindowData()) == null)
		{
			return; 
		}
		Packet request = PacketFactory.createRefusionRequest(type);
		if (!PacketFactory.sendSimple(request)) {
			return;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return;
		}
		Item3 iters = Item3.parsePacket(response);
		if ((player != null) && (player.inventory != null)) {
			player.inventory.addItem(iters);
		}
		page.setItem(iters);
		showFusionResult(screen, iters, page.getSourceModel(), process, (byte) 1);
	}
		
	/**
	 * Lấy danh sách vật phẩm đổi tích điểm
	 */
	public static Vector readExchangeItems()
	{
		// Lists point-exchange goods for forgeType. The point cost goes into gemCost for range
		// 10040, goldCost for 10020 and tokenCost for 10901, and other ranges read no cost int.
		// Socket slots, purchase limit and stock follow. A read failure returns the entries read
		// so far.
		Packet request = PacketFactory.createExchangeListRequest(forgeType);
		if (!PacketFactory.sendSimple(request)) {
			return null;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return null;
		}
		Vector r = new Vector();
		try
		{
			byte count = response.readByte();
			for (int pos = 0; pos < count; pos++)
			{
				final ShopItem card = new ShopItem();
				Item3.decodeDetails(card, response);
				card.durability = card.price;
				if (GameData.isRange10040(forgeType)) {
					card.gemCost = response.readInt();
				} else if (GameData.isRange10020(forgeType)) {
					card.goldCost = response.readInt();
				} else if (GameData.isRange10901(forgeType)) {
					card.tokenCost = response.readInt();
				}
				card.socketSlots = (short)response.readByte();
				card.buyLimit = response.readValue();
				card.stock = response.readValue();
				r.addElement(card);
			}
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	/**
	 * Đổi tích điểm lấy vật phẩm
	 */
	public static boolean exchangePoints(Screen screen, ShopItem card)
	{
		// Stackable goods ask for a count, which must be at least 1. The confirmation shows cost
		// times count, so 120 points times 3 shows 360. A negative reply is an error. Result 2
		// updates the point balance, limit and stock and returns true without giving an item.
		// Result 0 gives a copy of the card, expiring after mpCost minutes, and updates the same
		// values. Any other result returns false.
		if (!ConnectCheck.checkReady()) {
			return false;
		}
		if (card == null)
		{
			return false;
		}
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		int count = 1;
		if (card.isStackable())
		{
			ActionForm f = ActionForm.createPointsForm();
			Packet packet = ActionForm.awaitDraft(f);
			if (packet == null) {
				return false;
			}
			count = packet.readInt();
		}
		if (count <= 0)
		{
			Screen.createInfoWindow("Số lượng vật phẩm không thể nhỏ hơn 1!");
			return false;
		}
		boolean dual = GameData.isRange10040(forgeType);
		boolean honor = GameData.isRange10020(forgeType);
		boolean challenge = GameData.isRange10901(forgeType);
		String confirmText = "";
		if (dual) {
			confirmText = ColorText.colorize(ScreenUtil.fillPlaceholder(
					"Điểm Vinh Dự %U", 
					card.gemCost * count + ""), 65280);
		} else if (honor) {
			confirmText = ColorText.colorize(ScreenUtil.fillPlaceholder(
					"Điểm thi đấu %U", 
					card.goldCost * count + ""), 65280);
		} else if (challenge) {
			confirmText = ColorText.colorize(ScreenUtil.fillPlaceholder(
					"Điểm khiêu chiến Thiên Khôn %U", 
					card.tokenCost * count + ""), 65280);
		}
		byte answer;
		if ((answer = Screen.runDialogWithIcon("Đổi tích điểm", 
				ScreenUtil.formatArgs("Cần tiêu hao %U\n"
						+ " mi đồng ý cần đổi vật phẩm %U x %U không?", 
						new String[] { confirmText, card.getBaseText(true), count + "" }), 3)) == 20)
		{
			return false;
		}
		Packet request = PacketFactory.createExchangeRequest(forgeType, card.code, count);
		if (!PacketFactory.sendSimple(request)) {
			return false;
		}
		Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return false;
		}
		if ((answer = response.readByte()) < 0)
		{
			Screen.createErrorWindow(response.readString());
			return false;
		}
		else if (answer == 2) {
			int value = response.readInt();
			if (dual) {
				player.honorPoints = value;
			} else if (honor) {
				player.arenaPoints = value;
			} else if (challenge) {
				player.chiPoints = value;
			}
			card.buyLimit = response.readValue();
			card.stock = response.readValue();
		}
		else {
			if (answer == 0) {
				// A leading int and value are skipped here. The following byte is the count given,
				// which joins the bag as the shops' purchase does (copy C: addItem).
				response.readInt();
				response.readValue();
				byte type = response.readByte();
				int value = response.readInt();
				if (dual) {
					player.honorPoints = value;
				} else if (honor) {
					player.arenaPoints = value;
				} else if (challenge) {
					player.chiPoints = value;
				}
				Item3 iters = card.copy();
				iters.socketSlots = (short)card.socketSlots;
				iters.setExpireMinutes(iters.mpCost);
				
				card.buyLimit = response.readValue();
				card.stock = response.readValue();
				
				inventory.addItem(iters, (short)type);
				if (screen != null) {
					screen.notifyHandler(151);
				}
				Screen.createInfoWindow("Tích điểm đổi vật phẩm thành công!");
				return true;
			}
			return false;
		}
		return true;
	}

    public static String caption;
    public static String lineTwo;
    public static String keyA;
    private static String partnerText;
    private static String cacheKey;
    private static int fusionCostB;
    public static int battleTimer;

    /**
     * Needs access, a local player available for marriage, and a unit of type 3 in his team.
     * The first such unit becomes the partner.
     */
    public static void requestMarriage() {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (player == null) {
            return;
        }
        if (!player.isAvailableForMarriage()) {
            Screen.createErrorWindow("Cần tổ đội 2 người với đối tượng kết hôn mới có thể yêu cầu kết hôn!");
            return;
        }
        if (player.getTeam() == null || player.getTeam().isEmpty()) {
            return;
        }
        MapObject partner = null;
        for (int i = 0; i < player.getTeam().size(); i++) {
            MapObject mapObject;
            if ((mapObject = (MapObject) player.getTeam().elementAt(i)) != null && mapObject.getType() == 3) {
                partner = mapObject;
                break;
            }
        }
        if (partner == null) {
            return;
        }
        byte result;
        if ((result = Screen.runDialogWithIcon("Kết hôn", ScreenUtil.formatArgs("Mi có đồng ý cùng /c00FF00%U/p kết thành phu thê?\n1.Phu thê đồng thời online, nhận được exp x /cFFFF001.1/p (Bao gồm exp nhiệm vụ).\n2.Giữa phu thê /cFFFF00dịch chuyển/p không cần đá dịch chuyển.\n3.Hai bên kết hôn cần giao: /cFFFF00%U/p.", new String[]{
                partner.getName(),
                getPartnerText()
        }), 6)) == 20) {
            return;
        }
        Packet buf;
        if (!PacketFactory.sendSimple(buf = PacketFactory.newMailboxRequest())) {
            return;
        }
        Screen.createErrorWindow("Yêu cầu kết hôn thành công, hãy đợi đối phương trả lời!");
    }

    /**
     * A unit counts when its level is at least 1; the local player also needs a live slot-17 item,
     * as lacksEffect checks.
     */
    public static boolean isValidTarget(Player4 player2) {
        if (player2 == null) {
            return false;
        }
        if (player2.getLevel() < 1) {
            return false;
        }
        if (player2 == player && lacksEffect(player2)) {
            return false;
        }
        return true;
    }

    /**
     * True unless slot 17 holds an item whose expireTime is in the future; openShop shows the
     * renewal text to VIP players in this case.
     */
    public static boolean lacksEffect(Player4 player2) {
        if (player2 == null) {
            return true;
        }
        if (player2.inventory == null) {
            return true;
        }
        Item3 item3;
        if ((item3 = player2.inventory.getItem(17)) != null && item3.expireTime - System.currentTimeMillis() > 0L) {
            return false;
        }
        return true;
    }

    // Mode 1 previews the star upgrade, mode 2 performs it, mode 3 applies the result after locking.
    public static String upgradeStars(Screen screen, Item3 itemToEnhance, byte enhancementMode, boolean useCurrentDialog) {
        Player4 localPlayer;
        Inventory playerInventory;
        // Request 11506 carries slot, code and mode. Modes 1 and 3 return the text they build,
        // which lockItem shows as its confirmation; mode 2 and every failure return the empty
        // string.
        if (itemToEnhance == null || (localPlayer = player) == null || (playerInventory = localPlayer.inventory) == null) {
            return "";
        }
        String windowContent = "";
        if (enhancementMode == 2 && !ConnectCheck.checkReady()) {
            return "";
        }
        Packet responsePacket;
        (responsePacket = new Packet(11506)).write(itemToEnhance.useType);
        responsePacket.write(itemToEnhance.code);
        responsePacket.write(enhancementMode);
        if (!PacketFactory.sendSimple(responsePacket)) {
            return "";
        }
        Packet currentRequest;
        if ((currentRequest = PacketFactory.getCurrentRequest()) == null) {
            return "";
        }
        byte b;
        if ((b = currentRequest.readByte()) < 0) {
            // -10 names an item and a shop id and offers to open that shop; -7 closes the upgrade
            // windows of kind 15/49 before showing its text.
            if (b == -10) {
                String itemName = currentRequest.readString();
                short enhancementCount = currentRequest.readShort();
                byte result;
                if ((result = Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.fillPlaceholder("%U\n vào tiệm mua không?", itemName), 3)) == 10) {
                    Screen.closeAll();
                    handleMenuAction(enhancementCount, (Quest2) null);
                }
            } else if (b == -7) {
                Screen.closeWindows(15, 49);
                Screen.createErrorWindow(currentRequest.readString());
            } else {
                Screen.createErrorWindow(currentRequest.readString());
            }
            return "";
        }
        // Mode 2 reports a slot and a count to consume from it (the int between is skipped), then
        // whether the upgrade worked. Success re-reads the whole item and puts it back in the
        // inventory. The parent window and window 2 are then refreshed, and mode 1 runs again to
        // update the preview in the same dialog.
        if (enhancementMode == 2) {
            short itemUseType = currentRequest.readShort();
            byte oldStarLevel = currentRequest.readByte();
            currentRequest.readInt();
            if (oldStarLevel > 0) {
                playerInventory.consume(itemUseType, (int) oldStarLevel);
            }
            String notificationMessage = "Trang bị /c00ff00 thăng sao thành công/p!\n";
            if (currentRequest.readBoolean()) {
                Item3.decodeFull(itemToEnhance, currentRequest);
                if (itemToEnhance != null) {
                    localPlayer.inventory.replaceItem(itemToEnhance, itemToEnhance.useType);
                }
            } else {
                notificationMessage = "Trangbị /cff0000 thăng sao thất bại! \n";
            }
            MessageBoard.clearDialogs();
            MessageBoard.addDialog(notificationMessage);
            Screen.showNotice();
            if (screen == null) {
                return "";
            }
            Screen parentScreen;
            if ((parentScreen = screen.getParent()) != null) {
                parentScreen.notifyHandler(50);
            }
            Screen screenToUpdate;
            Screen.applyContact(screenToUpdate = Screen.findWindow(2), (Object) player, false);
            upgradeStars(screen, itemToEnhance, (byte) 1, true);
        } else {
            // Modes 1 and 3 read the new star level, success rate, three defences and five effect
            // values. Each non-zero change is listed as "old -> new", coloured by compareColor,
            // with effects compared against calcEnhancedValue of the current value. Mode 3 also
            // writes the new stars, defences and attack into the item.
            if (currentRequest.readBoolean()) {
                int starUpgradeTokenCount = playerInventory.countOf(40021);
                Player4 currentPlayer;
                Inventory currentInventory;
                if (itemToEnhance != null && currentRequest != null && (currentPlayer = player) != null && (currentInventory = currentPlayer.inventory) != null) {
                    StringBuffer enhancementInfo = new StringBuffer();
                    if (enhancementMode == 3) {
                        enhancementInfo.append("Sau khi khóa");
                    }
                    enhancementInfo.append(new StringBuffer().append(itemToEnhance.getShortDescription()).append("\n").toString());
                    byte newStarLevel = currentRequest.readByte();
                    byte successRate = currentRequest.readByte();
                    short slashDefense = currentRequest.readShort();
                    short pierceDefense = currentRequest.readShort();
                    short magicDefense = currentRequest.readShort();
                    short effect1Value = currentRequest.readShort();
                    short effect2Value = currentRequest.readShort();
                    short effect3Value = currentRequest.readShort();
                    short lockEffect1Value = currentRequest.readShort();
                    short lockEffect2Value = currentRequest.readShort();
                    if (enhancementMode == 1) {
                        enhancementInfo.append(ScreenUtil.formatArgs("Thăng sao: %U --> %U \n", new String[]{
                                starText(itemToEnhance.starLevel, itemToEnhance.starMax),
                                starText(newStarLevel, itemToEnhance.starMax)
                        }));
                    } else if (enhancementMode == 3) {
                        enhancementInfo.append("Tính chất thay đổi như sau: \n");
                        enhancementInfo.append(new StringBuffer().append(TextTables.getText(212)).append(": ").append(starText(newStarLevel, itemToEnhance.starMax)).append("\n").toString());
                    }
                    if (slashDefense != 0) {
                        enhancementInfo.append(ScreenUtil.formatArgs("Hộ giáp chém:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.slashDefense).append("").toString(),
                                ColorText.colorize(new StringBuffer().append(slashDefense).append("").toString(), compareColor(itemToEnhance.slashDefense, slashDefense))
                        }));
                    }
                    if (pierceDefense != 0) {
                        enhancementInfo.append(ScreenUtil.formatArgs("Hộ giáp đâm:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.pierceDefense).append("").toString(),
                                ColorText.colorize(new StringBuffer().append(pierceDefense).append("").toString(), compareColor(itemToEnhance.pierceDefense, pierceDefense))
                        }));
                    }
                    if (magicDefense != 0) {
                        enhancementInfo.append(ScreenUtil.formatArgs("Hộ giáp ma pháp:  %U -> %U \n", new String[]{
                                new StringBuffer().append(itemToEnhance.magicDefense).append("").toString(),
                                ColorText.colorize(new StringBuffer().append(magicDefense).append("").toString(), compareColor(itemToEnhance.magicDefense, magicDefense))
                        }));
                    }
                    if (effect1Value != 0 && itemToEnhance.effect1Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect1Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect1Value, itemToEnhance.starMax, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect1Type));
                        enhancementInfo.append(ScreenUtil.formatArgs("Hiệu ứng 1:  %U -> %U \n", new String[]{
                                GameData.describePower(itemToEnhance.effect1Type, currentValue),
                                ColorText.colorize(GameData.describePower(itemToEnhance.effect1Type, effect1Value), compareColor(currentValue, effect1Value))
                        }));
                    }
                    if (effect2Value != 0 && itemToEnhance.effect2Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect2Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect2Value, itemToEnhance.starMax, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect2Type));
                        enhancementInfo.append(ScreenUtil.formatArgs("Hiệu ứng 2:  %U -> %U \n", new String[]{
                                GameData.describePower(itemToEnhance.effect2Type, currentValue),
                                ColorText.colorize(GameData.describePower(itemToEnhance.effect2Type, effect2Value), compareColor(currentValue, effect2Value))
                        }));
                    }
                    if (effect3Value != 0 && itemToEnhance.effect3Type != 0 && Item3.isNotSpecialCode(itemToEnhance.effect3Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.effect3Value, itemToEnhance.starMax, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.effect3Type));
                        enhancementInfo.append(ScreenUtil.formatArgs("Hiệu ứng 3:  %U -> %U \n", new String[]{
                                GameData.describePower(itemToEnhance.effect3Type, currentValue),
                                ColorText.colorize(GameData.describePower(itemToEnhance.effect3Type, effect3Value), compareColor(currentValue, effect3Value))
                        }));
                    }
                    if (lockEffect1Value != 0 && itemToEnhance.lockEffect1Type != 0 && Item3.isNotSpecialCode(itemToEnhance.lockEffect1Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.lockEffect1Value, itemToEnhance.starMax, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.lockEffect1Type));
                        enhancementInfo.append(ScreenUtil.formatArgs("Khóa hiệu ứng1:  %U -> %U \n", new String[]{
                                GameData.describePower(itemToEnhance.lockEffect1Type, currentValue),
                                ColorText.colorize(GameData.describePower(itemToEnhance.lockEffect1Type, lockEffect1Value), compareColor(currentValue, lockEffect1Value))
                        }));
                    }
                    if (lockEffect2Value != 0 && itemToEnhance.lockEffect2Type != 0 && Item3.isNotSpecialCode(itemToEnhance.lockEffect2Type)) {
                        short currentValue = Item3.calcEnhancedValue(itemToEnhance.lockEffect2Value, itemToEnhance.starMax, itemToEnhance.starLevel, itemToEnhance.isLocked(), Item3.isNotSpecialCode(itemToEnhance.lockEffect2Type));
                        enhancementInfo.append(ScreenUtil.formatArgs("Khóa hiệu ứng2:  %U -> %U \n", new String[]{
                                GameData.describePower(itemToEnhance.lockEffect2Type, currentValue),
                                ColorText.colorize(GameData.describePower(itemToEnhance.lockEffect2Type, lockEffect2Value), compareColor(currentValue, lockEffect2Value))
                        }));
                    }
                    if (enhancementMode == 3) {
                        itemToEnhance.starLevel = newStarLevel;
                        itemToEnhance.slashDefense = slashDefense;
                        itemToEnhance.pierceDefense = pierceDefense;
                        itemToEnhance.magicDefense = magicDefense;
                    }
                    // The attack block is optional, and a zero maximum leaves the attack line out.
                    boolean hasAttackInfo = currentRequest.readBoolean();
                    if (hasAttackInfo) {
                        short newMinAttack = currentRequest.readShort();
                        short newMaxAttack;
                        if ((newMaxAttack = currentRequest.readShort()) != 0) {
                            enhancementInfo.append(ScreenUtil.formatArgs("Tấn công:  %U -> %U \n", new String[]{
                                    new StringBuffer().append(itemToEnhance.minAttack).append("~").append(itemToEnhance.maxAttack).toString(),
                                    ColorText.colorize(new StringBuffer().append(newMinAttack).append("~").append(newMaxAttack).toString(), compareColor(itemToEnhance.maxAttack, newMaxAttack))
                            }));
                        }
                        if (enhancementMode == 3) {
                            itemToEnhance.minAttack = newMinAttack;
                            itemToEnhance.maxAttack = newMaxAttack;
                            if (itemToEnhance != null) {
                                currentInventory.replaceItem(itemToEnhance, itemToEnhance.useType);
                            }
                            Screen characterWindow;
                            Screen.applyContact(characterWindow = Screen.findWindow(2), (Object) player, false);
                        }
                    }
                    if (enhancementMode == 1) {
                        enhancementInfo.append(ScreenUtil.fillPlaceholder("\nVé Thăng Sao còn dư:  /cFFFF00%U/p  \n", new StringBuffer().append(starUpgradeTokenCount).append("").toString()));
                        enhancementInfo.append(ScreenUtil.fillPlaceholder("Tỉ lệ thành công /cFFFF00%U%/p, thăng sao thất bại không ảnh hưởng tới thuộc tính hiện tại.", new StringBuffer().append(successRate).append("").toString()));
                    }
                    windowContent = enhancementInfo.toString();
                }
                // Mode 1 shows the preview with close and "upgrade" options, updating the current
                // dialog when useCurrentDialog is set; handleStarButton answers "upgrade" with
                // mode 2.
                if (enhancementMode == 1) {
                    Vector menuItems;
                    (menuItems = new Vector()).addElement(TextTables.getText(4));
                    menuItems.addElement("Thăng sao");
                    if (useCurrentDialog) {
                        if (screen != null) {
                            Screen.updateWindowText(screen, windowContent, MathUtil.toStringArray(menuItems), new Object[]{itemToEnhance, localPlayer});
                        }
                    } else {
                        Screen.createTextWindow(windowContent, MathUtil.toStringArray(menuItems), new Object[]{itemToEnhance, localPlayer}, ActionDispatcher.getInstance(), (byte) 49, screen);
                    }
                }
            }
        }
        return windowContent;
    }

    public static void handleStarButton(Screen screen, Item3 item3, String string, Player4 player2) {
        if (screen == null || item3 == null || player2 == null) {
            return;
        }
        if (string.equals("Thăng sao")) {
            upgradeStars(screen, item3, (byte) 2, true);
        }
    }

    /**
     * Shows "Không" when the item can hold no stars (starMax 0 or less) and nothing for a negative
     * level. Otherwise it shows a hollow star for 0, one to five full stars for 1 to 5, and "★×n"
     * above that, so 7 gives "★×7".
     */
    public static String starText(byte b, byte b2) {
        if (b2 <= 0) {
            return "Không";
        }
        String string = "";
        if (b < 0) {
            return string;
        }
        String string2;
        switch (b) {
            case 0: {
                string2 = "☆";
                break;
            }
            case 1: {
                string2 = "★";
                break;
            }
            case 2: {
                string2 = "★★";
                break;
            }
            case 3: {
                string2 = "★★★";
                break;
            }
            case 4: {
                string2 = "★★★★";
                break;
            }
            case 5: {
                string2 = "★★★★★";
                break;
            }
            default: {
                string2 = new StringBuffer().append("★×").append(b).toString();
            }
        }
        return string2;
    }

    // Red when the value drops, green when it rises, gold when unchanged.
    private static int compareColor(int n, int n2) {
        if (n > n2) {
            return 16711680;
        }
        if (n < n2) {
            return 65280;
        }
        return 16439945;
    }

    /**
     * Opens a timed window with texts 23 and 4 as its two choices and 6 as its last argument, sets
     * mode 7 and clears its flag 512.
     */
    public static void showDialog(final String dialogText) {
        Screen timedWindow;
        (timedWindow = Screen.createTimedWindow(TextTables.getText(15), dialogText, TextTables.getText(23), TextTables.getText(4), 6)).setMode((byte) 7);
        timedWindow.setFlag(false, 512);
    }

    /**
     * Needs a player without ability 32768 and an available help menu.
     */
    public static boolean canUseFeature() {
        MapObject mapObject;
        if ((mapObject = player) == null) {
            return false;
        }
        if (mapObject.hasAbility(32768)) {
            return false;
        }
        if (!HelpMenu.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Needs strength 5 or more.
     */
    public static boolean hasMinLevel() {
        MapObject mapObject;
        if ((mapObject = player) == null) {
            return false;
        }
        if (mapObject.getStrength() < 5) {
            return false;
        }
        return true;
    }

    /**
     * Speed 0 or less is tier 0, 1 to 5 is tier 1, and above 5 is tier 2. The speed comes from the
     * argument when useAttribute is set, else from the player; with no player the result is 1.
     */
    public static int computeTier(boolean useAttribute, byte speedAttribute) {
        int tier = 0;
        int starLevel = 0;
        byte speedValue;
        if (!useAttribute) {
            MapObject mapObject;
            if ((mapObject = player) == null) {
                return 1;
            }
            speedValue = mapObject.getSpeed();
        } else {
            speedValue = speedAttribute;
        }
        if (speedValue <= 0) {
            tier = 0;
        } else if (speedValue > 0 && speedValue <= 5) {
            tier = 1;
        } else if (speedValue > 5) {
            starLevel = speedValue;
            tier = 2;
        }
        return tier;
    }

    /**
     * Rebuilds the local player from a full data packet, read in this fixed order: item list,
     * player list, profile, equipment and three score ints. An existing inventory is cleared and
     * reused, and a missing one is created.
     */
    public static void applyPlayerData(Packet buf) {
        Inventory inventory;
        if (buf == null) {
            return;
        }
        Player4 player2;
        if ((player2 = player) == null) {
            return;
        }
        if ((inventory = player2.inventory) == null) {
            inventory = new Inventory(player2);
            player2.inventory = inventory;
        } else {
            inventory.clear();
        }
        inventory.setItems(PacketFactory.readItemList(buf));
        player2.playerList = PacketFactory.readPlayerList(buf, true);
        player2.readProfile(buf);
        player2.readEquipment(buf);
        player2.setScoreA(buf.readInt());
        player2.setScoreB(buf.readInt());
        player2.setScoreC(buf.readInt());
        player2.refreshState();
        Screen.showNotice();
    }

    /**
     * True when slot 17 holds any item, expired or not; lacksEffect is the check that looks at
     * expiry.
     */
    public static boolean hasBuff() {
        Player4 player2;
        if ((player2 = player) == null) {
            return false;
        }
        Inventory inventory;
        if ((inventory = player2.inventory) == null) {
            return false;
        }
        Item3 item3;
        if ((item3 = inventory.getItem(17)) == null) {
            return false;
        }
        return true;
    }

    /**
     * Shows a captcha form with the image bytes. If cancelled, form flag 2 retries by b (1 logs in
     * with mode 2, 2 queues pause 5, 3 opens the anonymous chooser), and flag 4 uses the other
     * retry set. If answered, the text goes into keyA for b=1 or bgmName for b=3 before retrying,
     * and b=2 logs in with mode 1. b=3 calls connectAndLogin with battleTimer and spawnCount,
     * which can lead back here.
     */
    public static void handleServerReply(byte[] array, byte b) {
        ActionForm form;
        Packet buf;
        if ((buf = ActionForm.awaitDraft(form = ActionForm.createCaptchaForm(array))) == null) {
            if (form.hasFlag(2)) {
                switch (b) {
                    case 1: {
                        loginWithMode((byte) 2);
                        break;
                    }
                    case 2: {
                        addEffect(5);
                        break;
                    }
                    case 3: {
                        Screen.openAnonymousChooser();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (form.hasFlag(4)) {
                switch (b) {
                    case 1: {
                        addEffect(11);
                        break;
                    }
                    case 2: {
                        loginWithMode((byte) 1);
                        break;
                    }
                    case 3: {
                        connectAndLogin(battleTimer, spawnCount);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            return;
        }
        String string = buf.readString();
        switch (b) {
            case 1: {
                keyA = string;
                addEffect(11);
                break;
            }
            case 2: {
                loginWithMode((byte) 1);
                break;
            }
            case 3: {
                bgmName = string;
                connectAndLogin(battleTimer, spawnCount);
                break;
            }
        }
    }

    /**
     * Request 12029; the reply's status text is shown.
     */
    public static void requestStatus() {
        Packet buf;
        if (!PacketFactory.sendSimple(buf = new Packet(12029))) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(PacketFactory.buildStatusText(buf2, 2));
    }

    /**
     * In canvas state 20, a player with status 1048576 (set from changePassword's reply) and
     * strength exactly 5 gets the profile prompt instead of the player panel.
     */
    public static void openMenu() {
        Player4 player2;
        MapObject mapObject;
        if (GameCanvas.state == 20 && (mapObject = player) != null && mapObject.hasStatus(1048576) && (player2 = (Player4) mapObject).getStrength() == 5) {
            promptEditProfile(true, false);
            return;
        }
        Screen.showPlayerPanel(player, -1);
    }

    /**
     * Request 12030 carries cursor; the reply's status text is shown.
     */
    public static void requestSlotInfo() {
        Packet buf;
        (buf = new Packet(12030)).write(cursor);
        if (!PacketFactory.sendSimple(buf)) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(PacketFactory.buildStatusText(buf2, 2));
    }

    /**
     * Only items whose first effect is 109, the pet-egg kind in useItem's result windows, are
     * used. Windows then close and command 11232 runs whether or not the use worked.
     */
    public static void useItemById(short slotId) {
        Player4 player2;
        if ((player2 = player) == null) {
            return;
        }
        Inventory inventory;
        if ((inventory = player2.inventory) == null) {
            return;
        }
        Item3 item3;
        if ((item3 = inventory.getItem(slotId)) == null) {
            return;
        }
        if (item3.effect1Type != 109) {
            return;
        }
        useItem(player2, item3, false, null, null);
        Screen.closeAll();
        ActionDispatcher.handleCommand((Screen) null, 11232, (MapObject) null);
    }

    public static void requestNotice() {
        Packet buf;
        if (!PacketFactory.sendSimple(buf = new Packet(16018))) {
            return;
        }
        Packet buf2;
        if ((buf2 = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        Screen.createErrorWindow(buf2.readString());
    }

    /**
     * The three ints are read before the player check, so the packet is consumed even when no
     * player exists.
     */
    public static void applyPosition(Packet buf) {
        int n2 = buf.readInt();
        int n3 = buf.readInt();
        int n4 = buf.readInt();
        Player4 player2;
        if ((player2 = player) == null) {
            return;
        }
        player2.posX = n2;
        player2.posY = n3;
        player2.posZ = n4;
    }

    // City state that quest conditions 26 to 31 compare against: scale, level, prosperity,
    // military power and the id of the city's owner.
    public static byte cityScale;
    public static byte cityLevel;
    public static int cityProsperity;
    public static int cityMilitary;
    public static int cityOwnerId;

    /**
     * Sends request 12508 for the given id: a unit to fight (command 11280), the owner picked in a
     * group list (14315) or a registered army (20513). The reply is handled under 12508 in
     * PacketFactory.
     */
    public static void openScreen(int id) {
        PacketFactory.sendSimple(PacketFactory.newTradeOffer(id));
    }

    /**
     * Puts the pet item held in inventory slot petSlot into equipment slot targetSlot (slot 1 sends
     * the pet out); the reply is read into the given pet.
     */
    public static boolean usePetWithCount(Player4 owner, int petSlot, int targetSlot, Pet pet, Screen screen) {
        Inventory inventory;
        Item3 item;
        if (owner == null || (inventory = owner.inventory) == null || (item = inventory.getItem(petSlot)) == null) {
            return false;
        }
        return equipItemWithCallback(owner, item, targetSlot, pet, screen);
    }

    /**
     * Calls back the pet item held in inventory slot petSlot.
     */
    public static boolean usePet(Player4 owner, int petSlot, Pet pet, Screen screen) {
        Inventory inventory;
        Item3 item;
        if (owner == null || (inventory = owner.inventory) == null || (item = inventory.getItem(petSlot)) == null) {
            return false;
        }
        return unequipItem(owner, item, pet, screen);
    }

    /**
     * Releases (throws away, after the confirmation of releaseItem) the pet item held in inventory
     * slot petSlot.
     */
    public static boolean releasePet(Player4 owner, int petSlot) {
        Inventory inventory;
        Item3 item;
        if (owner == null || (inventory = owner.inventory) == null || (item = inventory.getItem(petSlot)) == null) {
            return false;
        }
        return releaseItem(owner, item);
    }

    /**
     * Item code 40016 is used without the request-type table and without waiting for a reply: the
     * use request goes out as request kind 0 and one piece is taken from the slot. With showResult
     * the bag and the dialog are refreshed afterwards.
     */
    private static boolean useSlotItem(boolean showResult, short slot) {
        Player4 self;
        Inventory inventory;
        Item3 item;
        if ((self = player) == null || (inventory = self.inventory) == null || (item = inventory.getItem(slot)) == null) {
            return false;
        }
        PacketFactory.send(PacketFactory.newItemUse((byte) 0, (byte) 3, item, (short) -1));
        if (inventory.consume(slot, 1) != 1) {
            return false;
        }
        if (showResult) {
            Screen.showNotice();
            Screen.showDialog();
        }
        return true;
    }

    /**
     * Reply 12031: a short that the server keeps for the player and sends on its own.
     */
    public static void updateStatus(short value) {
        maxLevel = value;
    }

    /**
     * Replies 13504 and 13505: the id of the team (its leader's id) the player now belongs to.
     */
    public static void updateTeam(int teamId) {
        if (player != null) {
            player.setContainerId(teamId);
        }
    }

    /**
     * The marriage fee shown in the marriage dialogs: the amount and the currency of the cost pair
     * (currency id, amount) that the login reply stores in slots.
     */
    private static String getPartnerText() {
        if (slots == null || slots.length < 2) {
            return "";
        }
        return new StringBuffer().append(slots[1]).append(MapObject.getCurrencyName(slots[0])).toString();
    }

    /**
     * Sets the default state. Containers start empty; selectedIndex -1 and forgeType -1 mean none;
     * count2 starts at 300 for the battle counter in tryEnterMap; buffLevel starts at the default
     * 6; initialized true lets useSkill show its hint once.
     */
    public static void cinitclone() {
        slots = null;
        busy = false;
        counter = 0;
        selectedIndex = -1;
        count = 0;
        caption = "";
        lineTwo = "";
        headerText = "";
        count2 = 300;
        username = "";
        password = "";
        email = "";
        paused = true;
        keyA = "abc";
        bgmName = "abc";
        hintText = "";
        detailText = "";
        partnerText = "";
        labelB = "";
        cacheKey = "";
        forgeType = -1;
        state = -1;
        player = null;
        currentDialog = null;
        cache = new Hashtable();
        activeEffects = new Vector();
        tickets = new Hashtable();
        primaryIds = new Hashtable();
        secondaryIds = new Hashtable();
        battleTimer = -1;
        spawnCount = -1;
        bag = new Vector();
        buffLevel = 6;
        initialized = true;
    }

    /**
     * Nulls or zeroes every field, including the shared containers. Afterwards, methods that use
     * cache, activeEffects, tickets or bag fail until the containers are created again, and
     * resetScene only recreates the two id tables.
     */
    public static void clears() {
        slots = null;
        busy = false;
        counter = 0;
        hintRect = null;
        bagHelper = null;
        hintTicks = 0;
        selectedIndex = 0;
        count = 0;
        caption = null;
        lineTwo = null;
        headerText = null;
        count2 = 0;
        count3 = 0;
        timestamp = 0L;
        mode = 0;
        username = null;
        password = null;
        email = null;
        paused = false;
        keyA = null;
        bgmName = null;
        hintText = null;
        detailText = null;
        partnerText = null;
        labelB = null;
        cacheKey = null;
        entries = null;
        levelLimit = 0;
        forgeType = 0;
        state = 0;
        pendingCount = 0;
        mode2 = 0;
        mode3 = 0;
        spawnDirection = 0;
        candidates = null;
        decomposeItems = null;
        player = null;
        currentDialog = null;
        cache = null;
        activeEffects = null;
        tickets = null;
        primaryIds = null;
        secondaryIds = null;
        objects = null;
        cursor2 = 0;
        lastTime = 0L;
        cycle = 0;
        fusionCostB = 0;
        battleTimer = 0;
        spawnCount = 0;
        bag = null;
        buffLevel = 0;
        cursor = 0;
        initialized = false;
        cityScale = 0;
        cityLevel = 0;
        cityProsperity = 0;
        cityMilitary = 0;
        cityOwnerId = 0;
    }

	/**
	 * Handles reply 19 of a skill stone (code 40020). The reply lists the pet's old skill ids,
	 * with -1 for an empty slot, then the new skills. If every old id is -1, the new skills are
	 * added and the continue dialog shown. Otherwise a comparison window of kind 45, updated in
	 * place when one is open, offers close, "continue" while stones remain, and "agree", with data
	 * {item2, pet, old, new, item3}.
	 */
	private static void offerSkillReplace(Player4 player2, Pet pet, Packet req, Inventory inventory, Item3 item, Item3 item2, Item3 item3) {
	    if (player2 == null || req == null || pet == null || inventory == null || item == null || item2 == null) {
	        return;
	    }

	    Vector vector = new Vector();
	    Vector vector2 = new Vector();
	    StringBuffer sb2;
	    (sb2 = new StringBuffer()).append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", new StringBuffer().append(inventory.countOf(item.code)).append("").toString())).append("\n").toString());

	    // flag còn true khi mọi kỹ năng cũ đều là -1 (ô trống)
	    boolean flag = true;
	    int n = req.readByte();
	    for (int i = 0; i < n; i++) {
	        short num3 = req.readShort();
	        if (num3 != -1) {
	            flag = false;
	        }
	        Skill skillById = pet.findSkill(num3);
	        if (skillById != null) {
	            vector.addElement(skillById);
	        }
	    }
	    n = req.readByte();
	    for (int i = 0; i < n; i++) {
	        vector2.addElement(Skill.readBasic(req));
	    }

	    if (flag) {
	        StringBuffer strNews = new StringBuffer();
	        for (int i = 0; i < vector2.size(); i++) {
	            Skill v = (Skill) vector2.elementAt(i);
	            if (v != null) {
	                strNews.append(new StringBuffer().append(v.getDisplayName()).append("\n").toString());
	                pet.skills.addElement(v);
	            }
	        }

	        showContinueDialog(strNews.toString(), pet, item3);
	        return;
	    } else {
	        sb2.append(buildComparison(vector, vector2, flag));
	        String string = sb2.toString();
	        Pet pet2 = pet;
	        Player4 player3 = player2;
	        if (player3 != null && pet2 != null && item3 != null && 
	                player3.inventory != null) {
	            player3.inventory.listItems();
	            int count = player3.inventory.countOf(40020);
	            Vector vector3 = new Vector();
	            vector3.addElement(TextTables.getText(4));
	            if (count > 0) {
	                vector3.addElement("Tiếp tục dùng đá tiềm năng ");
	            }
	            vector3.addElement("Đồng ý đổi ");
	            Screen.closeWindows(35, 1);
	            Screen.closeWindows(35, 4);
	            // A bag left open under it shows the stones left: a use by "Tiếp tục" does not
	            // come from the bag's "Dùng", which refreshes it.
	            Screen.applyContact(Screen.findWindow(2), player3, false);
	            Screen screen;
	            if ((screen = Screen.findWindowByIdAndKind(15, 45)) != null) {
	                Screen.updateWindowText(screen, new StringBuffer().append(string).append("\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString(), MathUtil.toStringArray(vector3), new Object[]{item2, pet2, vector, vector2, item3});
	            } else {
	                Screen.createTextWindow(new StringBuffer().append(string).append("\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString(), MathUtil.toStringArray(vector3), new Object[]{item2, pet2, vector, vector2, item3}, ActionDispatcher.getInstance(), (byte) 45, null);
	            }
	        }
	    }
	}
	
	/**
	 * Dựng danh sách so sánh kỹ năng cũ và kỹ năng mới.
	 */
	private static String buildComparison(Vector vectorCur, Vector vectorNew, boolean allRestored) {
	    // All three arrays are sized by vectorNew, and cur is filled index by index from
	    // vectorCur. vectorCur may hold fewer elements than vectorNew (empty or unresolved old
	    // slots are not in it): the slots of cur past its end stay null, the matching loop skips
	    // them and they are shown as " - ". Every element of vectorNew must be non-null, because
	    // the matching loop dereferences new2[j] without a check.
	    Skill[] cur = new Skill[vectorNew.size()];
	    Skill[] new2 = new Skill[vectorNew.size()];
	    int[] color = new int[vectorNew.size()];
	    StringBuffer sb = new StringBuffer();

	    if (allRestored) {
	        for (int i = 0; i < vectorNew.size(); i++) {
	            Skill skillNew = (Skill) vectorNew.elementAt(i);
	            if (skillNew != null) {
	                sb.append(new StringBuffer().append(" -  -->").append(skillNew.name).append("\n").toString());
	            }
	        }
	    } else {

	        for (int i = 0; i < vectorNew.size(); i++) {
	            cur[i] = i < vectorCur.size() ? (Skill) vectorCur.elementAt(i) : null;
	            new2[i] = (Skill) vectorNew.elementAt(i);
	            color[i] = 16776960;
	        }

	        // Ghép kỹ năng mới cùng loại vào đúng vị trí kỹ năng cũ, tô màu theo cấp tăng/giảm
	        for (int i = 0; i < vectorNew.size(); i++) {
	            for (int j = 0; j < vectorNew.size(); j++) {
	                if (cur[i] != null && cur[i].skillId == new2[j].skillId) {
	                    if (cur[i].level > new2[j].level) {
	                        color[i] = 16711680;
	                    } else if (cur[i].level < new2[j].level) {
	                        color[i] = 65280;
	                    }
	                    // A match swaps the new skill onto row i so it lines up with the old skill
	                    // it replaces. For old [A lv3, B lv2] and new [B lv4, C lv1], row 1
	                    // matches new index 0 and turns green, and the swap gives rows A(3) -->
	                    // C(1) in yellow and B(2) --> B(4) in green.
	                    Skill temp = new2[i];
	                    new2[i] = new2[j];
	                    new2[j] = temp;
	                }
	            }
	        }

	        for (int i = 0; i < vectorNew.size(); i++) {
	            String name = cur[i] != null ? new StringBuffer().append(cur[i].name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(cur[i].level).append("").toString())).append(")").toString() : " - ";
	            String newName = new2[i] != null ? new StringBuffer().append(new2[i].name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(new2[i].level).append("").toString())).append(")").toString() : "-";
	            sb.append(new StringBuffer().append(name).append(" --> ").append(ColorText.colorize(newName, color[i])).append("\n").toString());
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * "Agree", matched with endsWith, sends request 12022 with the pet's slot byte and true. After
	 * a successful send the old skills are forgotten, the new ones added, the parent marked dirty
	 * and the continue dialog shown. "Continue" uses the first code-40020 stone again on the same
	 * pet and target, and any other choice only marks the parent dirty.
	 */
	public static void onDialogResult(String choice, Screen parent, Pet pet, Vector vectorCur, Vector vectorNew, Item3 dustItem) {
	    Player4 player2 = player;
	    if (pet != null && player2 != null) {
			Inventory inventory;
	        if ((inventory = player2.inventory) == null) {
	            return;
	        }

	        int amount = inventory.countOf(40020);
			Packet packet = new Packet(12022);
			
	        if (choice.endsWith("Đồng ý đổi ")) {
	            packet.writeByte((byte) pet.itemData.useType);
	            packet.writeBoolean(true);
	            if (!PacketFactory.sendSimple(packet)) {
	                return;
	            }

	            if (amount <= 0) {
	                parent.markDirty();
	            }

	            StringBuffer sb = new StringBuffer();
	            int i;
	            for (i = 0; i < vectorCur.size(); i++) {
	                Skill cur;
	                if ((cur = (Skill) vectorCur.elementAt(i)) != null) {
	                    pet.forgetSkill(cur);
	                }
	            }

	            for (i = 0; i < vectorNew.size(); i++) {
	                Skill n;
	                if ((n = (Skill) vectorNew.elementAt(i)) != null) {
	                    sb.append(new StringBuffer().append(n.getDisplayName()).append("\n").toString());
	                    pet.skills.addElement(n);
	                }
	            }

	            parent.markDirty();
	            showContinueDialog(sb.toString(), pet, dustItem);
				
	        } else if (choice.equals("Tiếp tục dùng đá tiềm năng ")) {
	            // The stone used is the first one of code 40020, as in onConfirm.
	            if (amount > 0) {
	                Vector vector = inventory.listItems();
	                Item3 dust = inventory.findItemByCode(40020);
					boolean success = true;
	                useItem(player, dust, success, dustItem, pet);
	            }
	        } else {
	            parent.markDirty();
	        }
	    }
	}
	
	/**
	 * Lists the skills gained with the number of stones left, and offers "continue" only while
	 * that number is above 0. The kind-46 window carries {pet, target}.
	 */
	private static void showContinueDialog(String itemName, Pet pet, Item3 dustItem) {
	    Player4 player2;
	    int amount = (player2 = player) == null ? 0 : (player2.inventory == null ? 0 : player2.inventory.countOf(40020));
	    Vector vector = new Vector();
	    vector.addElement(TextTables.getText(4));
	    if (amount >= 0) {
	        if (amount > 0) {
	            vector.addElement("Tiếp tục dùng đá tiềm năng ");
	        }

	        String info = ScreenUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", new StringBuffer().append(amount).append("").toString());
	        String padding = new StringBuffer().append(info).append(itemName).toString() + "\n";
	        String msg = new StringBuffer().append(padding).append("(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString();
	        Screen.createTextWindow(msg, MathUtil.toStringArray(vector), new Object[]{pet, dustItem}, ActionDispatcher.getInstance(), (byte) 46, null);
	    }
	}
	
	/**
	 * Answer from that window: "continue" with stones left uses the first code-40020 stone again.
	 */
	public static void onConfirm(String choice, Pet pet, Item3 dustItem) {
	    if (pet == null) {
	        return;
	    }
	    Player4 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return;
	    }
	    int amount = inventory.countOf(40020);
	    if (choice.equals("Tiếp tục dùng đá tiềm năng ") && amount > 0) {
	        Vector vector = inventory.listItems();
	        Item3 dust = inventory.findItemByCode(40020);
	        boolean success = true;
	        useItem(player, dust, success, dustItem, pet);
	    }
	}
	
	/**
	 * Opens a kind-1 window with the inventory's description data for the item and keeps the item
	 * as user data; player2 must be non-null.
	 */
	public static void showGemSocket(Player4 player2, Item3 item, Screen parent) {
	    if (!ConnectCheck.checkReady()) {
	        return;
	    }

	    Inventory inventory;
	    if ((inventory = player2.inventory) == null) {
	        return;
	    }

	    Screen win;
	    if ((win = Screen.createTextWindow(null, null, inventory.describeItem(item), ActionDispatcher.getInstance(), (byte) 1, parent)) != null) {
	        win.setUserData(item);
	    }
	    Screen.showPlayerText(win, player2, null, true);
	}

	/**
	 * Sets gem into item with request kind 6, mode 6 and the gem's slot. Reply 6 gives success,
	 * the new enhanceLevel (shown as the number of the gem set), gem id and level, and an optional
	 * stock update. The message colour rises with enhanceLevel: above 6 quality 3, above 3 quality
	 * 4, else quality 2, so 5 uses quality 4. Stats are recalculated and the display refreshed
	 * only if one of the three checked stats changed. Returns true whenever a reply arrived.
	 */
	public static boolean examineGem(Player4 player2, Item3 item, Item3 gem, StringBuffer msgBuf) {
	    if (player2 == null) {
	        return false;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return false;
	    }

	    if (item == null || gem == null) {
	        return false;
	    }
	    if (!item.hasSockets()) {
	        return false;
	    }

	    if (item.isTradeRestricted()) {
	        Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
	        return false;
	    }

	    Packet req;
	    if (!PacketFactory.sendSimple(req = PacketFactory.newItemUse((byte) 6, (byte) 6, item, gem.useType))) {
	        return false;
	    }

	    Packet resp;
		if ((resp = PacketFactory.getCurrentRequest()) == null) {
	        return false;
	    }

	    byte msgId = resp.readByte();
	    boolean success = false;
	    switch (msgId) {
	        case 6: {
	            success = resp.readBoolean();

	            // Bit 0x20 đánh dấu lần khảm thất bại
	            item.flags &= -33;
	            if (!success) {
	                item.flags |= 32;
	            }

	            item.enhanceLevel = resp.readByte();
	            item.gemId = MathUtil.unsignedByte(resp.readByte());
	            item.gemLevel = resp.readShort();
	            byte stockCount;
	            
	            if ((stockCount = resp.readByte()) != 0) {
	                short gemCode = resp.readShort();
	                resp.readInt();
	                inventory.setItemCount(gemCode, (int) stockCount);
	            }

	            break;
	        }
	        default:
	            break;
	    }

	    if (success) {
	        int color = GameData.getQualityColor(2);
	        
	        if (item.enhanceLevel > 6) {
	            color = GameData.getQualityColor(3);
			} else if (item.enhanceLevel > 3) {
				color = GameData.getQualityColor(4);
	        }
	        
	        msgBuf.append(new StringBuffer().append("Mi đã khảm nạm thành công").append(ColorText.colorize(ScreenUtil.fillPlaceholder("viên bảo thạch thứ %U ", new StringBuffer().append(item.enhanceLevel).append("").toString()), color)).append("!").toString());
	    } else {
	        msgBuf.append(ColorText.colorize("Khảm thất bại, thuộc tính khảm nạmbảo lưu, lần áu khảm nạp sẽ bắt đầu lại!", 16711680));
	    }

	    int a = player2.getStatA();
	    int b = player2.getStatB();
	    int c = player2.getStatC();
	    player2.recalcStats();
	    if (player2.getStatA() != a || player2.getStatB() != b || player2.getStatC() != c) {
	        player2.refreshDisplay();
	    }

	    player2.saveProfile();
	    Screen.showNotice();
		return true;
	}
	
	/**
	 * Offers bag gems from slots 30 up: item type 30, not trade-restricted, a first effect of a
	 * non-special code and a value other than 1. A null goes first so buildItemLabels puts the
	 * close label at the top. The cost shown is twice enhanceLevel, so 3 set gems cost 6. Window
	 * kind 50 keeps the item as user data.
	 */
	public static void showReplaceGemMenu(Item3 item, Screen parent) {
	    if (item == null) {
	        return;
	    }
	    if (!ConnectCheck.checkReady()) {
	        return;
	    }
	    Player4 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
		
		Inventory inventory;
	    if ((inventory = player2.inventory) == null) {
	        return;
	    }
	    // Lọc bảo thạch trong túi (từ ô 30) có thể dùng để thay
	    Vector filteredGems;
	    if (inventory.items == null) {
	        filteredGems = null;
	    } else if (item == null) {
	        filteredGems = null;
	    } else {
	        Vector gems = new Vector();
	        for (int i = 30; i <= inventory.slotCount; i++) {
	            Item3 gem;
	            if ((gem = inventory.items[i]) != null && !gem.isTradeRestricted() && gem.itemType == 30 && Item3.isNotSpecialCode(gem.effect1Type) && gem.effect1Value != 1) {
	                gems.addElement(gem);
	            }
	        }
	        filteredGems = gems;
	    }
	    if (filteredGems == null || filteredGems.size() <= 0) {
	        Screen.createErrorWindow("Trong túi không có bảo thạch có thể thay!");
	    } else {
	        filteredGems.insertElementAt(null, 0);
	        String[] gemNames = buildItemLabels(filteredGems, false);
	        String buf = new StringBuffer().append(item.getShortDescription()).append("\n").toString();
	        buf = new StringBuffer().append(buf).append(ScreenUtil.fillPlaceholder("Khảm bảo thạch: %U\n", new StringBuffer().append(item.enhanceLevel).append("").toString())).toString();
	        buf = new StringBuffer().append(buf).append(ColorText.colorize(ScreenUtil.fillPlaceholder("Thuộc tính bảo thạch: %U\n", GameData.describePower(item.gemId, item.gemLevel)), 65280)).toString();
	        buf = new StringBuffer().append(buf).append(ScreenUtil.fillPlaceholder("Hãy chọn bảo thạch mới để thay, thay cần tiêu hao /cffff00%U/p bảo thạch.\n", new StringBuffer().append(item.enhanceLevel << 1).append("").toString())).toString();
	        Screen screen;
	        if ((screen = Screen.createTextWindow(buf, gemNames, filteredGems, ActionDispatcher.getInstance(), (byte) 50, parent)) != null) {
	            screen.setUserData(item);
	        }
	    }
	}
	
	/**
	 * Exchange in two steps. Request 11507 (new gem slot and code, item slot) returns slots and
	 * quantities to consume. The first slot's code and every slot with that code add to the first
	 * total and any other code to the second, so at most two kinds are listed. When confirmed
	 * (10), request 11508 repeats the list with true. A non-negative result consumes those
	 * quantities, decodes and adds the new gem, and refreshes stats and windows. gemNew must be
	 * non-null.
	 */
	public static void replaceGem(Item3 item, Item3 gemNew, Screen parent) {
	    if (item == null || parent == null) {
	        return;
	    }
	    Player4 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return;
	    }

	    Packet req;
	    (req = new Packet(11507)).writeShort(gemNew.useType);
	    req.writeInt(gemNew.code);
	    req.writeShort(item.useType);
	    if (!PacketFactory.sendSimple(req)) {
	        return;
	    }

	    Packet resp;
		if ((resp = PacketFactory.getCurrentRequest()) == null) {
	        return;
	    }

	    byte msg = resp.readByte();

	    StringBuffer sb;
	    (sb = new StringBuffer()).append(new StringBuffer().append(gemNew.getShortDescription()).append("\n").toString());
	    sb.append(new StringBuffer().append(GameData.describePower(gemNew.gemId, gemNew.gemLevel)).append(" -> ").append(ColorText.colorize(GameData.describePower(item.effect1Type, (short) (gemNew.enhanceLevel * item.effect1Value)), 65280)).append("\n").toString());

	    sb.append(new StringBuffer().append(TextTables.getText(213)).append(": ").toString());
	    short[] slotIds = new short[msg];
	    byte[] quantities = new byte[msg];

	    int gemCode0 = 0;
	    String gemName0 = "";
	    int amount0 = 0;

	    String gemName1 = "";
	    int amount1 = 0;

	    // Gộp số lượng vật phẩm tiêu hao theo loại
	    for (int i = 0; i < msg; i++) {
	        short slotId = resp.readShort();
	        byte quantity = resp.readByte();

	        Item3 inItem = inventory.getItem((int) slotId);
	        slotIds[i] = slotId;
	        quantities[i] = quantity;

	        if (inItem != null) {
	            if (i == 0) {
	                gemCode0 = inItem.code;
	                gemName0 = inItem.name;
	                amount0 += quantity;
	            } else if (gemCode0 == inItem.code) {
	                amount0 += quantity;
	            } else {
	                gemName1 = inItem.name;
	                amount1 += quantity;
	            }
	        }
	    }

	    if (!MathUtil.isEmpty(gemName0) && amount0 > 0) {
	    	sb.append(new StringBuffer().append(gemName0).append("x").append(amount0).append("\n").toString());
	    }

	    if (!MathUtil.isEmpty(gemName1) && amount1 > 0) {
	    	sb.append(new StringBuffer().append(gemName1).append("x").append(amount1).append("\n").toString());
	    }

	    sb.append("Đồng ý thay bảo thạch mới?");

		if (Screen.runDialogWithIcon(TextTables.getText(15), sb.toString(), 6) == 10) {
	        Packet askReq;
	        (askReq = new Packet(11508)).writeShort(gemNew.useType);
	        askReq.writeInt(gemNew.code);
	        askReq.writeByte(msg);
	        for (int j = 0; j < msg; j++) {
	            askReq.writeShort(slotIds[j]);
	            askReq.writeByte(quantities[j]);
	        }
	        askReq.writeBoolean(true);
	        if (!PacketFactory.sendSimple(askReq)) {
	            return;
	        }

	        Packet askResp;
	        if ((askResp = PacketFactory.getCurrentRequest()) == null) {
	            return;
	        }

	        byte result;
	        if ((result = askResp.readByte()) < 0) {
	            Screen.createErrorWindow(askResp.readString());
	        } else {
	            for (int i = 0; i < msg; i++) {
	                inventory.consume(slotIds[i], (int) quantities[i]);
	            }

	            Item3.decodeFull(gemNew, askResp);
	            player2.inventory.addItem(gemNew);
	            player2.recalcStats();
	            player2.refreshDisplay();
	            player2.saveProfile();
	            Screen.showNotice();

	            Screen.showItemActions(Screen.findWindow(4), player, gemNew, false);
	            Screen.applyContact(Screen.findWindow(2), (Object) player, false);
	            Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Thay bảo thạch thành công\n%U", (new StringBuffer()).append(gemNew.getBaseText(true)).append("\n").append(ColorText.colorize(gemNew.getGemInfo(true), 65280)).toString()));

	            parent.markDirty();
	        }
	    }
	}
	
	/**
	 * Locks an item after confirmation. For an auto-lock item with stars the message is
	 * upgradeStars' mode-3 preview, which has already written new stars, defences and attack into
	 * item. Refusing (20) restores those values from the copy and puts the item back. After the
	 * request is sent, flag bit 2 is set and the lock effects are listed.
	 */
	public static boolean lockItem(Player4 player2, Item3 item) {
	    if (!ConnectCheck.checkReady()) {
	        return false;
	    }
	    if (player2 == null) {
	        return false;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return false;
	    }
	    if (item == null) {
	        return false;
	    }
	    if (item.isTradeRestricted()) {
	        Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
	        return false;
	    }

	    String msg = ScreenUtil.fillPlaceholder("Có khóa vật phẩm %U không？", item.getBaseText(true));

	    // Giữ bản sao để khôi phục nếu người chơi hủy
	    Item3 cachedItem = item.copy();
	    item.copyTo(cachedItem);
	    item.copyEffectsTo(cachedItem);

	    if (item.autoLockFlag > 0 && item.starLevel > 0) {
	        msg = upgradeStars(null, item, (byte) 3, false);
	    }
	    if (Screen.runDialogWithIcon(TextTables.getText(15), msg, 3) == 20) {
	        cachedItem.copyTo(item);
	        cachedItem.copyEffectsTo(item);
	        if (item != null) {
	            inventory.replaceItem(item, item.useType);
	        }
	        return false;
	    }

	    Packet req;
	    if (!PacketFactory.sendSimple(req = PacketFactory.newItemUse((byte) 7, (byte) 7, item, (short) -1))) {
	        return false;
	    }

	    item.flags |= 2;
	    StringBuffer sb;
	    (sb = new StringBuffer()).append(ScreenUtil.fillPlaceholder("%U đã khóa thành công!\nNhận được thuộc tính khóa: \n", item.getBaseText(true)));
	    if (item.lockEffect1Type > 0) {
	        sb.append(new StringBuffer().append(ColorText.colorize(GameData.describePower(item.lockEffect1Type, item.lockEffect1Value), 65280)).append("\n").toString());
	    }
	    if (item.lockEffect2Type > 0) {
	        sb.append(ColorText.colorize(GameData.describePower(item.lockEffect2Type, item.lockEffect2Value), 65280));
	    }
	    Screen.createInputWindow(TextTables.getText(15), sb.toString(), 6, (byte) -1, true);
		return true;
	}
	
	/**
	 * Reloads the inventory, sends a ping request, and replaces the items with the reply's list: a
	 * count byte followed by that many items.
	 */
	public static boolean loadInventory(Player4 player) {
	    if (player != null && player.inventory != null) {
	        player.inventory.reload();
	        Packet req = PacketFactory.newPingRequest();

	        Packet resp;
			if (!PacketFactory.sendSimple(req)) {
	            return false;
	        }
	        if ((resp = PacketFactory.getCurrentRequest()) == null) {
	            return false;
	        }
	        byte count = resp.readByte();
	        Vector items = new Vector();
	        for (int i = 0; i < count; i++) {
	            Item3 item = Item3.parsePacket(resp);
	            items.addElement(item);
	        }
	        player.inventory.setItems(items);
			return true;
        }
		return false;
    }
}
