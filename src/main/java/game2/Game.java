/*
 * Holds the client's shared static state (player, other units, map objects, the event queue and
 * lookup caches) and runs the tutorial guide. setGuideStep starts a step: it finds a dialog
 * component, puts a hint Border near it, stores its bounds in guideBtnRect and sets guideStep.
 * checkStepCompletion is then called with the pointer and last action. It either accepts a touch
 * inside that rectangle or a matching GameCanvas.lastAction, then moves on, or it counts a
 * mistake. Five mistakes, or SaveData flag 2, end the guide. setSprites installs the scene's
 * objects, which updateMobs, unload and releaseNearbyMobs walk, while clearSession and clearWorld
 * tear the state down.
 */
package game2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Tutorial guide flow, target highlighting and shared game state. Members of this class declared
// elsewhere and used here:
// public static QuestNpc findObject(int i)
// public static QuestNpc pickObjectAt(int i, int i1)
// public static QuestNpc getObjectById(int i, boolean z)
// private static void showMoveHint()
// public static MenuEntry findEntryByPos(Vector vector, int i, int i1)
// private static boolean tryEnterMonsterArea(int i, boolean z)
// public static final void clearMapObjects(int i)
// public static final boolean discardItem(Player2 player, Item2 item)
// public static final boolean sellItem(Player2 player, Item2 item)
// public static boolean equipItemSimple(Player2 player, Item2 item)
// public static String starRating(int i)
// private static void showPotentialRemaining(String s1, Beast beast, Item2 item)
// public static boolean lockItem(Player2 player, Item2 item)
// public static boolean openStall(Player2 player)
// public static boolean stallTakeItem(Player2 player, Item2 item, int i)
// public static Vector filterUnits(int i)
// private static final Vector sortByFlag(Vector vector)
// public static boolean refreshItemStats(Item2 item)
// public static boolean requestItemPrice(Item2 item, Dialog2 dialog)
// private static boolean useSingleItemOfType(Player2 player)
// public static void refreshBagSlots()
// public static void showBuffInfo()
// public static void addFriend(Dialog2 dialog)
// public static boolean confirmDecomposeAll(Dialog2 dialog)
// public static String describeFusionWarning(Item2 item)
// public static Vector readExchangeItems()
// public static boolean isEffectExpired(Player2 player)
// private static int compareColor(int i, int i1)
// public static void requestNotice()
// public static void initTables()
public final class Game {
    /**
     * Read by describeLastLocation as {mapId, index}; null means there is no location to show.
     */
    public static int[] lastLocation;
    public static boolean ready;
    private static int guideStep;  // current tutorial step, 0 when no guide is running
    private static int[] guideBtnRect;   // x, y, width, height of the area the player has to touch
    /**
     * Hint bubble of the running step; each hinted step replaces it with a new Border(1), and
     * resetGuide sets it back to null.
     */
    public static Border guideBx;
    /**
     * Mistakes made in the current step; setGuideStep and resetGuide zero it, and reaching 5 ends
     * the guide.
     */
    private static byte guideStepIndex;
    /**
     * Used by checkStepCompletion as the id of an object to interact with once the guide ends;
     * step 25 sets it to 8, and it becomes -1 after use.
     */
    public static int count;
    /**
     * Bit set read through hasFlag and written through setFlag; finishing guide steps sets bits
     * 2048, 4096, 8192 and 32768, and updateMobs sets 16384.
     */
    public static int flag;
    public static String infoText;
    public static String titleText;
    public static String noticeText;
    public static int serverIndex;
    public static int roleIndex;
    public static long loginTime;
    public static int serverId;
    public static String lastKey;
    public static String accountId;
    private static String sessionKey;
    public static boolean autoLogin;
    public static String extraInfo;
    public static String linkText;
    public static String promptText;
    public static String statusText;
    private static String savedName;
    private static String savedKey;
    private static String savedHost;
    public static Vector cachedList;
    public static short mapWidth;
    public static short mapHeight;
    public static int targetX;
    public static int targetY;
    public static int targetMap;
    public static byte mode;
    public static byte subMode;
    public static Vector itemList;
    public static Vector unitList;
    public static Player2 player;
    public static SceneInfo currentDialog;
    public static Hashtable actorTable;
    /**
     * UnitAction entries; pollEvent only advances the head, so later entries wait until the head
     * finishes.
     */
    private static Vector eventQueue;
    /**
     * Short arrays keyed by boxed frame index through getShape and putShape; clearSession empties
     * it.
     */
    private static Hashtable pendingMap;
    public static Hashtable effects;
    public static Hashtable cache;
    /**
     * Objects of the current scene, set by setSprites; an empty array after setSprites(null), and
     * null after clearWorld, which makes updateMobs, unload and releaseNearbyMobs return early.
     */
    private static QuestNpc[] objects;
    private static int tickCount;
    public static long lastUpdateTime;
    private static int moveX;
    private static int moveY;
    public static int cameraX;
    public static int cameraY;
    public static Vector pendingList;
    private static byte loadStep;
    public static int sessionId;
    private static boolean paused;

    static {
        // Runs once at class load, so the class is registered and initTables has run before any
        // other static member is used.
        Static.regClass(23);
        initTables();
    }

    // Location name followed by its index, or "" when no location is known.
    private static String describeLastLocation() {
        if (lastLocation == null)
            return "";

        // Example: {5, 2} yields the name for map 5 directly followed by "2", with no separator.
        int mapId = lastLocation[0];
        int index = lastLocation[1];
        return new StringBuffer().append(Unit.nameOf(mapId)).append(index).toString();
    }

    // Counts a wrong action; after five of them the guide is stopped.
    private static final boolean addGuideStepIndex() {
        // The counter is a byte, but it is reset at 5, so it never gets near overflow.
        ++guideStepIndex;
        if (guideStepIndex >= 5) {
            resetGuide();
            // True means the guide was stopped; the callers in this class ignore the result.
            return true;
        }
        return false;
    }

    /**
     * Public entry point; passing true for canHint makes a started step clear pending keys and
     * pointer.
     */
    public static void GameGuide(int argStep) {
        setGuideStep(argStep, true);
    }

    public static boolean onGuide() {
        return guideStep != 0;

    }

    /**
     * Each case looks up a dialog and component and sets guideStep only when all of them exist; on
     * a failed lookup guideStep keeps its earlier value, which is 0 whenever resetGuide ran just
     * before. guideBtnRect is not cleared here, so a step that stores no rectangle keeps whatever
     * was there.
     */
    private static void setGuideStep(int argStep, boolean canHint) {
        guideStepIndex = 0;
        // Once SaveData flag 2 is set (teleportTo and step 25 set it), no step can start and any
        // running one is cleared.
        if (SaveData.hasFlag(2)) {
            resetGuide();
            return;
        }

        switch (argStep) {
            case 2: {
                Dialog2 bxNpc;
                ChallengeInfo bwTask;
                Skill dt2;
                Container carousel;
                Component cell_0;
                // Short-circuit chain: any null, or a page listener that is not once-only, skips
                // the step without a hint.
                if ((bxNpc = Dialog2.find(46)) != null && (bwTask = bxNpc.getViewData()) != null
                        && (dt2 = bwTask.getPageListener()) != null && dt2.isOnceOnly()
                        && (carousel = (GridMenu) bxNpc.getChildById(6)) != null
                        && (cell_0 = carousel.getChild(0)) != null) {
                    // Assigning to guideBx and the local in one statement lets the Border be shown
                    // now and kept for later drawing.
                    Border bx = guideBx = new Border(1);
                    // The anchor is the cell's horizontal centre, 5 px below its top edge; a cell
                    // at x=40 with width 60 anchors at x=70. The last argument pairs 4 with
                    // top-edge anchors and 3 with bottom-edge anchors, as in showHighlight.
                    bx.show("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn", cell_0.getX() + cell_0.getWidth() / 2,
                            cell_0.getY() + 5, 4);
                    setTargetRect(cell_0.getX(), cell_0.getY(), cell_0.getWidth(), cell_0.getHeight());
                    guideStep = argStep;
                }
                break;
            }
            case 3:
                showHighlight(argStep, 7, 11207, "B\u1ea3ng nhi\u1ec7m v\u1ee5");
                break;
            case 4: {
                Dialog2 bxStat;
                Container gridMenu;
                if ((bxStat = Dialog2.find(37)) != null && (gridMenu = bxStat.getButton(1)) != null) {
                    Component cell_1 = null;
                    // The target is child 9 of the first child that is a Container; if there is
                    // none, or it lacks child 9, the step does not start.
                    for (int i = 0; i < gridMenu.getChildCount(); i++) {
                        Component c_7;
                        if ((c_7 = gridMenu.getChild(i)) != null && c_7 instanceof Container) {
                            cell_1 = c_7;
                            break;
                        }
                    }
                    if (cell_1 != null) {
                        Container carousel = (Container) cell_1;
                        cell_1 = carousel.getChildById(9);
                    }
                    if (cell_1 != null) {
                        Border bx = guideBx = new Border(1);
                        bx.show("Nh\u1ea5n v\u00e0o \u0111\u00e2yXem chi ti\u1ebft",
                                cell_1.getX() + cell_1.getWidth() / 2,
                                cell_1.getY() + cell_1.getHeight() - 10, 3);
                        setTargetRect(cell_1.getX(), cell_1.getY(), cell_1.getWidth(), cell_1.getHeight());
                        guideStep = argStep;
                    }
                }
                break;
            }
            case 7:
                showHighlight(argStep, 3, 11208, GameStrings.getText(168));
                break;
            case 8: {
                Dialog2 bwTask;
                GridMenu grid;
                if ((bwTask = Dialog2.find(2)) != null
                        && (grid = (GridMenu) bwTask.getChildById(34)) != null) {
                    // Only the first equipment item is used: it is highlighted, selected in the
                    // grid, and pushed to the dialog by updateItem so it shows as chosen, and then
                    // the loop stops.
                    for (int pos = 0; pos < grid.getChildCount(); pos++) {
                        Component cell_2;
                        Object obj;
                        if ((cell_2 = grid.getChild(pos)) != null
                                && (obj = cell_2.getData()) != null
                                && obj instanceof Item2
                                && ((Item2) obj).isEquipment()) {
                            Border bx = guideBx = new Border(1);
                            bx.show(
                                    "Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn v\u1eadt ph\u1ea9m trang b\u1ecb ",
                                    cell_2.getX() + cell_2.getWidth() / 2,
                                    cell_2.getY() + 5, 4);
                            setTargetRect(cell_2.getX(), cell_2.getY(),
                                    cell_2.getWidth(), cell_2.getHeight());
                            guideStep = argStep;
                            grid.select(cell_2);
                            Dialog2.updateItem(bwTask, cell_2);
                            break;
                        }
                    }
                }
                break;
            }
            case 9: {
                Dialog2 bxItemInfo;
                Container grid2;
                if ((bxItemInfo = Dialog2.find(4)) != null
                        && (grid2 = (GridMenu) bxItemInfo.getChildById(4)) != null) {
                    // The loop does not stop on a match, so if several cells have id 11096, the
                    // last one ends up with the hint and the rectangle.
                    for (int j = 0; j < grid2.getChildCount(); j++) {
                        Component cell_3;
                        if ((cell_3 = grid2.getChild(j)) != null && cell_3.getId() == 11096) {
                            String text = "Nh\u1ea5n v\u00e0o \u0111\u00e2y" + GameStrings.getText(0);

                            Border bx = guideBx = new Border(1);
                            bx.show(text, cell_3.getX() + cell_3.getWidth() / 2,
                                    cell_3.getY() + 5, 4);
                            setTargetRect(cell_3.getX(), cell_3.getY(),
                                    cell_3.getWidth(), cell_3.getHeight());
                            guideStep = argStep;
                        }
                    }
                }
                break;
            }
            // Cases 11 and 25 fall through into default after covering the screen, so any touch
            // counts; default only sets guideStep, with no hint.
            case 11:
            case 25:
                // whole screen
                setTargetRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            default:
                guideStep = argStep;
                break;
            // This sits after default in the source, but default ends with break, so the order
            // does not change which case runs.
            case 20:
                showHighlight(argStep, 1, 944, "Giao di\u1ec7n thu\u1ed9c t\u00ednh ");
                break;
            case 21: {
                Dialog2 dialogStat;
                GridMenu grid3;
                if ((dialogStat = Dialog2.find(3)) != null
                        && (grid3 = (GridMenu) dialogStat.getChildById(4)) != null) {
                    // The hint anchor starts as the grid and moves to child 18 of the first cell
                    // when that exists; the target rectangle is always the whole grid.
                    Component c_8 = grid3;
                    String text = "Nh\u1ea5n /c0000ff\u201c+\u201d/p / /c0000ff\u201c-\u201d/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                    Component first;
                    if ((first = grid3.getChild(0)) != null
                            && first instanceof Container) {
                        Container carousel = (Container) first;
                        Component child_18 = carousel.getChildById(18);
                        if (child_18 != null)
                            c_8 = child_18;
                    }
                    Border bx = guideBx = new Border(1);
                    bx.show(text, c_8.getX() + c_8.getWidth() / 2, c_8.getY(), 4);
                    setTargetRect(grid3.getX(), grid3.getY(), grid3.getWidth(), grid3.getHeight());
                    guideStep = argStep;
                }
                break;
            }
            case 22: {
                Dialog2 dialogSpec;
                GridMenu grid4;
                if ((dialogSpec = Dialog2.find(3)) != null
                        && (grid4 = (GridMenu) dialogSpec.getChildById(4)) != null) {
                    String text = "Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                    // Child 44 is only the hint anchor. Because the rectangle covers the screen,
                    // checkStepCompletion separately rejects touches on children of component 2 in
                    // dialog index 3.
                    Component cell_4 = dialogSpec.getChildById(44);
                    Border bx = guideBx = new Border(1);
                    bx.show(text, cell_4.getX() + cell_4.getWidth() / 2, cell_4.getY(), 4);
                    // whole screen
                    setTargetRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    guideStep = argStep;
                }
                break;
            }
            case 23: {
                Dialog2 top;
                Component cell_5;
                // Step 23 only starts when the top dialog has style 256 and a child with id 2.
                if ((top = Dialog2.peek()) != null && top.hasStyle(256)
                        && (cell_5 = top.getChildById(2)) != null) {
                    Border bx = guideBx = new Border(1);
                    bx.show("Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ",
                            cell_5.getX() + cell_5.getWidth() / 2,
                            cell_5.getY() + cell_5.getHeight(), 3);
                    setTargetRect(cell_5.getX(), cell_5.getY(),
                            cell_5.getWidth(), cell_5.getHeight());
                    guideStep = argStep;
                }
                break;
            }
        }
        // Clearing keys and pointer means the input that was live when the step started is not
        // checked against it; the step 9 to 10 switch passes false and keeps them.
        if (guideStep != 0 && canHint) {
            GameCanvas.resetKeys();
            GameCanvas.resetPointer();
        }
        return;
    }

    /**
     * Does nothing and leaves guideStep unchanged when PathFinder.ui or its child id1 is missing.
     * arrow 1 anchors 5 px above the component's bottom edge; any other value anchors 5 px below
     * its top. text_3 fills the %U placeholder.
     */
    private static final void showHighlight(int guide_step, int arrow, int id1,
                                            String text_3) {
        Dialog2 ui;
        if ((ui = PathFinder.ui) == null)
            return;
        Component comp;
        if ((comp = ui.getChildById(id1)) == null)
            return;
        String text_2 = GameUtil.fillPlaceholder("Nh\u1ea5n v\u00e0o \u0111\u00e2y m\u1edf %U",
                text_3);
        Border bx = guideBx = new Border(1);
        if (arrow == 1)
            bx.show(text_2, comp.getX() + comp.getWidth() / 2, comp.getY() + comp.getHeight() - 5, 3);
        else
            bx.show(text_2, comp.getX() + comp.getWidth() / 2, comp.getY() + 5, 4);
        setTargetRect(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
        guideStep = guide_step;
    }

    /**
     * Clears every piece of guide state, so onGuide returns false afterwards.
     */
    private static void resetGuide() {
        guideStep = 0;
        guideBx = null;
        guideBtnRect = null;
        guideStepIndex = 0;
    }

    public static void setTargetRect(int x, int y, int w, int h) {
        // A fresh array each time, in the x, y, width, height order that StringUtil.inRect is
        // called with.
        guideBtnRect = new int[]{x, y, w, h};
    }

    /**
     * Two stages: a hit test of the pointer against guideBtnRect, then a per-step switch that
     * either accepts the step (by touch or via verifyAction), advances it, or leaves it running.
     * Returning before the final resetGuide keeps the step active.
     */
    public static void checkStepCompletion() {
        if (guideStep == 0)
            return;

        // 1 when the touch landed inside the highlighted area
        int processIndex = 0;

        // Steps that stored no rectangle skip the hit test, so processIndex stays 0 and only
        // verifyAction can complete them.
        if (guideBtnRect != null && guideBtnRect.length >= 4) {
            int x = GameCanvas.getPointerX(GameCanvas.pointer);
            int y = GameCanvas.getPointerY(GameCanvas.pointer);
            // Coordinates of -1 mean there is no touch, and only the last action is checked.
            if (x != -1 && y != -1) {
                Dialog2 infoPage;
                Component component;
                Component btnParent;
                // Step 22 targets the whole screen, so a touch on a child of component 2 in the
                // dialog at index 3 would pass the hit test; it is caught here as a mistake
                // instead.
                if (guideStep == 22
                        && (infoPage = Dialog2.peek()) != null
                        && infoPage.getContent() != null
                        && infoPage.getIndex() == 3
                        && (component = infoPage.getContent().findAt(x, y)) != null
                        && (btnParent = component.getParent()) != null
                        && btnParent.getId() == 2) {
                    GameCanvas.resetPointer();
                    if (MessageBoard.isIdle())
                        MessageBoard.addPopup("H\u00e3y thao t\u00e1c /c00ff00 c\u1ed9ng \u0111i\u1ec3m/p!");
                    addGuideStepIndex();
                    return;
                }
                // A touch outside the target is consumed and counted as a mistake; the popup
                // appears only while the message board is idle, so repeated misses do not stack
                // popups.
                if (!StringUtil.inRect(guideBtnRect[0],
                        guideBtnRect[1], guideBtnRect[2],
                        guideBtnRect[3], x, y)) {
                    GameCanvas.resetPointer();
                    if (MessageBoard.isIdle())
                        MessageBoard.addPopup("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
                    addGuideStepIndex();
                    return;
                }

                processIndex = 1;
            }
        }

        String str_next = "\n/cffff00(Ch\u1ea1m ti\u1ebfp t\u1ee5c)/p";

        switch (guideStep) {
            case 1:
                // Step 1 acts only while GameCanvas.state is 20; otherwise it returns and stays
                // active. When it does act, break leads to the resetGuide at the end.
                if (GameCanvas.state == 20) {
                    String text = "Th\u1eed ch\u1ea1m /c00ff00npc/p b\u00ean c\u1ea1nh, /i03020 tr\u00ean \u0111\u1ea7u hi\u1ec3n th\u1ecb c\u00f3 nhi\u1ec7m v\u1ee5 c\u1ea7n b\u1ea1n t\u1edbi ho\u00e0n th\u00e0nh."
                            + str_next;
                    Dialog2.openDialogFull(GameStrings.getText(107),
                            text, 3, (byte) 0, false);
                    String text2 = "Ch\u00e0o m\u1eebng \u0111\u1ebfn Phong V\u00e2n Truy\u1ec1n K\u1ef3"
                            + str_next;
                    Dialog2.openDialogFull(GameStrings.getText(107),
                            text2, 3, (byte) 0, false);
                    showMoveHint();
                    break;
                }
                return;
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 23:
            case 25: {
                // Accepted by a touch inside the target, or by last action 53 or -6; a wrong
                // non-zero action is counted as a mistake inside verifyAction.
                if (processIndex != 1 && !verifyAction(53, -6)) {
                    return;
                }
                // Saved first because resetGuide zeroes guideStep.
                int current_q_id = guideStep;
                resetGuide();
                if (current_q_id == 8) {
                    setFlag(true, 8192);
                    return;
                }
                if (current_q_id == 9) {
                    setGuideStep(10, false);
                    return;
                }
                if (current_q_id == 11 || current_q_id == 25) {
                    // first login guide finished
                    if (current_q_id == 25) {
                        // Trace: step 25 sets count to 8, the dialogs close, object 8 is looked up
                        // and interacted with if found, and count becomes -1.
                        Game.count = 8;
                        SaveData.setFlag(true, 2);
                        SaveData.save();
                    }

                    Dialog2.removeAll();
                    GameCanvas.resetKeys();
                    GameCanvas.resetPointer();
                    // After step 11, count is used only if some other code set it to a positive
                    // id.
                    if (Game.count > 0) {
                        QuestNpc obj;
                        if ((obj = getObjectById(Game.count, false)) != null)
                            QuestNpc.interact(obj);

                        Game.count = -1;
                    }
                }
                return;
            }
            case 3:
                // processIndex is only ever 0 or 1, so this test is equivalent to the != 1 form
                // used above.
                if (processIndex == 0 && !verifyAction(55, 0))
                    return;
                Dialog2.removeAll();
                resetGuide();
                setFlag(true, 2048);
                return;
            case 7:
                if (processIndex == 0 && !verifyAction(51, 0))
                    return;
                Dialog2.removeAll();
                resetGuide();
                setFlag(true, 4096);
                return;
            // Steps 10 and 24 need no input: the first check shows a message and starts the next
            // step (11 or 25) with input cleared.
            case 10:
                Dialog2.createError("Ch\u00fac m\u1eebng trang b\u1ecb th\u00e0nh c\u00f4ng " + str_next);
                setGuideStep(11, true);
                return;
            case 20:
                if (processIndex == 0 && !verifyAction(49, 0))
                    return;
                Dialog2.removeAll();
                resetGuide();
                setFlag(true, 32768);
                return;
            case 21:
                // Step 21 completes only through a touch inside the grid; a pure action never ends
                // it, and no flag is set.
                if (processIndex == 1)
                    break;
                return;
            case 22:
                // Step 22 completes on the first check made while no dialog is active.
                if (!Dialog2.isActive())
                    break;
                return;
            case 24:
                Dialog2.createError(
                        "Ch\u00fac m\u1eebng /c00ff00c\u1ed9ng \u0111i\u1ec3m/p th\u00e0nh c\u00f4ng" + str_next);
                setGuideStep(25, true);
                return;
            // Steps without a case of their own end at their first check.
            default:
                break;
        }
        resetGuide();
    }

    /**
     * Returns false without counting a mistake while lastAction is 0. act1 9999 accepts any of
     * actions 50, 52, 54 and 56, and a zero argument is ignored. Example: verifyAction(55, 0)
     * returns true for lastAction 55; for lastAction 49 it clears keys, may show a popup, counts a
     * mistake and returns false.
     */
    private static final boolean verifyAction(int act1, int act2) {
        int removeAction;
        if ((removeAction = GameCanvas.lastAction) == 0)
            return false;

        if (act1 == 9999 && (
                removeAction == 50
                        || removeAction == 56
                        || removeAction == 52
                        || removeAction == 54))
            return true;

        if (act1 != 0 && act1 == removeAction)
            return true;

        if (act2 != 0 && act2 == removeAction)
            return true;

        GameCanvas.resetKeys();
        if (MessageBoard.isIdle())
            MessageBoard.addPopup("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
        addGuideStepIndex();

        return false;
    }

    /**
     * True when any bit of value is set, so a mask with several bits passes if just one of them
     * overlaps.
     */
    public static boolean hasFlag(int value) {
        if ((flag & value) != 0)
            return true;

        return false;
    }

    public static void setFlag(boolean add, int value) {
        // The result of StringUtil.setBit replaces the whole flag word.
        flag = StringUtil.setBit(add, value, flag);
    }

    public static int getPlayerId() {
        // -1 when there is no player.
        return player != null ? player.getId()
                : -1;
    }

    public static boolean isHighLevel() {
        // With no player the level is -1, so this is false; the threshold of 20 is inclusive.
        byte level = player != null ? player.getLevel()
                : -1;

        return level >= 20;
    }

    /**
     * Fills in data.slot from slot 1 of the player's slots the first time it is missing; returns
     * null when there is no player or no Beast data.
     */
    public static Beast getPlayerData() {
        if (player == null)
            return null;

        Beast data;
        if ((data = (Beast) player.getData()) == null)
            return null;
        if (data.slot == null && player.slots != null)
            data.slot = player.slots.getSlot(1);

        return data;
    }

    public static void createPlayer(int characterId) {
        // Replaces any existing player; nothing else of the session is reset here.
        player = new Player2();
        player.init(characterId);
    }

    public static void showQueuedMessage() {
        // Only the head entry is shown, and it stays in the list, so calling again shows it again;
        // clearMessageQueue drops the whole list.
        if (cachedList != null && cachedList.size() > 0) {
            String[] messageData;
            // Entries with fewer than three strings are skipped, though only the first two are
            // displayed.
            if ((messageData = (String[]) (String[]) cachedList.elementAt(0)) == null || messageData.length < 3)
                return;

            Dialog2.createTextDialog(messageData[0], messageData[1]);
            return;
        }
    }

    public static void clearMessageQueue() {

        // Set to null rather than emptied; showQueuedMessage treats null and empty the same.
        cachedList = null;
    }

    public static boolean hasLastKey() {
        if (!StringUtil.isEmpty(lastKey))
            return true;

        return false;
    }

    /**
     * Only the first entry whose useType matches is considered. If its category is below
     * increaseExp, nothing changes and the result is false. Otherwise category is reduced, and the
     * entry is removed at 0 or below. Example: category 5 minus 3 leaves 2; category 3 minus 3
     * removes it. Entries are cast to StackableItem.
     */
    public static boolean consumeItem(Vector list, int type, int increaseExp) {
        if (list == null)
            return false;

        for (int i = 0; i < list.size(); i++) {
            Item2 item2;
            if ((item2 = (StackableItem) list.elementAt(i)) != null && item2.useType == type) {
                if (item2.category < increaseExp)
                    return false;
                item2.category -= increaseExp;
                if (item2.category <= 0)
                    list.removeElement(item2);
                return true;
            }
        }

        return false;
    }

    public static Dialog2 getCurrentScene() {
        // null when no scene is set.
        return currentDialog != null ? currentDialog.getScene() : null;
    }

    public static int getSceneId() {
        // -1 when no scene is set; resetPosition relies on this value.
        int sceneId = -1;
        if (currentDialog != null)
            sceneId = currentDialog.getMapId();

        return sceneId;
    }

    public static short[] getShape(int frameIndex) {
        // Keyed by a boxed Integer; returns null for an unknown frame.
        return (short[]) (short[]) pendingMap.get(new Integer(frameIndex));
    }

    public static void putShape(int frameIndex, short[] sequence) {
        pendingMap.put(new Integer(frameIndex), sequence);
    }

    public static void addEffect(MonsterTemplate info) {
        if (info == null)
            return;

        Integer key = new Integer(info.id);
        // A later entry with the same id replaces the earlier one.
        effects.put(key, info);
    }

    public static ItemSlot getItem(int index) {
        Object item;
        // Keyed by boxed index; returns null when absent.
        return (ItemSlot) (item = cache.get(new Integer(index)));
    }

    public static void addItem(ItemSlot item) {
        if (item == null)
            return;

        Integer key = new Integer(item.getId());
        // Keyed by the slot's id, so a later slot with the same id replaces the earlier one.
        cache.put(key, item);
    }

    /**
     * Updates only the head each call and returns its result once it reaches state 2, removing it.
     * A return of 0 therefore means the queue is empty, the head is still running, or its result
     * was 0.
     */
    public static int pollEvent() {
        if (eventQueue != null && eventQueue.size() > 0) {
            UnitAction event;
            (event = (UnitAction) eventQueue.elementAt(0)).update();
            if (event.hasState(2)) {
                eventQueue.removeElement(event);
                return event.result;
            } else
                return 0;
        } else
            return 0;
    }

    public static boolean hasPendingEvent(int targetId) {
        if (eventQueue == null)
            return false;

        for (int i = 0; i < eventQueue.size(); i++) {
            UnitAction event;
            // True when any queued action has type 81.
            if ((event = (UnitAction) eventQueue.elementAt(i)) != null && event.type == 81)
                return true;
        }
        return false;
    }

    public static void queueEvent(int actionType) {
        // Any queued type-81 actions are dropped first; if create returns null, the queue simply
        // loses them. teleportTo queues type 12 here.
        UnitAction.removeType(eventQueue, 81);
        UnitAction event = UnitAction.create(actionType);
        if (event != null)
            eventQueue.addElement(event);
    }

    /**
     * Full logout teardown. pendingList and the chat lists get new empty Vectors while itemList
     * becomes null, so readers of the former see empty lists. It finishes with clearWorld, drops
     * the UI root and requests garbage collection.
     */
    public static void clearSession() {
        Unit.selectedView = null;
        player = null;
        currentDialog = null;
        pendingList = new Vector();
        itemList = null;
        pendingMap.clear();
        ChatMessage.chatMessages = new Vector();
        ChatMessage.recentChats = new Vector();
        PacketFactory.clearQueue();
        GameCanvas.releaseImages();
        GameCanvas.backgroundImage = null;
        GameCanvas.frameImage = null;
        GameCanvas.bufferImage = null;
        GameCanvas.overlayImage = null;
        GameCanvas.shadowImage = null;
        ResourceCache.clearCache();
        GameCanvas.resetView();
        clearWorld();
        PathFinder.ui = null;
        System.gc();
        return;
    }

    public static void clearWorld() {
        QuestNpc.clearActiveQuests();
        objects = null;
        // actorTable is cleared without a null check, unlike effects and cache below, which are
        // created when missing so addEffect and addItem can store into them.
        actorTable.clear();
        PathFinder.path.removeAllElements();
        if (effects == null)
            effects = new Hashtable<>();
        if (cache == null)
            cache = new Hashtable<>();
        effects.clear();
        cache.clear();
    }

    public static void addCharacter(Unit target) {
        if (actorTable == null || target == null)
            return;

        // The player is never stored in the table; getCharacter returns it directly for its own
        // id.
        if (player != null && target.getId() == player.getId())
            return;

        // A unit with an id already present replaces the earlier one.
        actorTable.put(new Integer(target.getId()), target);
    }

    public static Unit getCharacter(int targetId) {
        if (player != null && targetId == player.getId())
            return player;

        if (actorTable == null)
            return null;

        return (Unit) actorTable.get(new Integer(targetId));
    }

    public static void removeCharacter(int targetId) {
        if (actorTable == null)
            return;

        actorTable.remove(new Integer(targetId));
    }

    public static void updateCharacters() {
        if (actorTable == null)
            return;

        // Calls refresh on every stored unit; the player is not in the table and is not refreshed
        // here.
        Enumeration characters = actorTable.elements();
        while (characters.hasMoreElements()) {
            Unit actor;
            if ((actor = (Unit) characters.nextElement()) != null)
                actor.refresh();
        }
    }

    public static void refresh(boolean fetchFrames) {
        // A refresh keeps pending requests and passes fetchFrames through as clearQueue.
        unload(false, fetchFrames);
    }

    /**
     * Resets and releases the sprites of every object. With clearPendingRequests it also drops
     * their requests, frees nearby mobs and clears the scene's effects. The early return when
     * objects is null skips the final CacheEntry.requestMissing call.
     */
    public static void unload(boolean clearPendingRequests,
                              boolean clearQueue) {
        QuestNpc.clearActiveQuests();
        if (objects == null)
            return;
        int count = objects.length;
        int i = 0;
        for (; i < count; i++) {
            QuestNpc obj;
            if ((obj = objects[i]) != null) {
                if (clearPendingRequests)
                    obj.clearRequests();
                obj.reset();
                obj.releaseSprites();
            }
        }
        if (clearPendingRequests) {
            releaseNearbyMobs();
            if (currentDialog != null)
                currentDialog.effects = null;
        }
        CacheEntry.requestMissing(clearQueue, false);
    }

    /**
     * Per-frame pass; skipped while there are no objects or player, a dialog is active, or the
     * canvas is busy. Each object is updated before the checks. Returning true on engagement stops
     * the loop, so later objects miss this frame's update.
     */
    public static boolean updateMobs() {
        if (objects == null)
            return false;
        if (player == null)
            return false;
        if (Dialog2.isActive())
            return false;
        if (GameCanvas.isBusy())
            return false;

        // Both player states are read once before the loop.
        boolean isMonsterInside = player.isBusy(), allowSelectUnit = player.isStalling();
        int objCount = objects.length;
        for (int i = 0; i < objCount; i++) {
            QuestNpc obj;
            if ((obj = objects[i]) != null) {
                obj.update();

                if (!obj.isVisible() || !obj.isEnabled())
                    continue;

                if (obj.type == 1) {
                    short npcMobId = obj.monsterIds[0];
                    // Manhattan distance between player and mob
                    int distance2D = Math.abs(player.getPixelX() - obj.getPixelX())
                            + Math.abs(player.getPixelY() - obj.getPixelY());

                    // Example: player at (100,100) and mob at (110,108) are 18 px apart, within
                    // 24, so an idle player who is not stalling triggers tryEnterMonsterArea for a
                    // positive monster id.
                    if (npcMobId > 0 && !isMonsterInside && !allowSelectUnit
                            && distance2D <= 24
                            && tryEnterMonsterArea(npcMobId, true)) {
                        if (obj.isFirstMeet()) {
                            obj.playMeetEffect();
                            // Bit 16384 is set only while SaveData flag 2 is unset.
                            if (!SaveData.hasFlag(2))
                                setFlag(true, 16384);
                        }
                        obj.setEngaged(true);
                        return true;
                    }
                }
                else if (obj.nameLabel != null) {
                    int distToNpc;
                    if ((distToNpc = Math.abs(player.getPixelX()
                            - obj.getPixelX())
                            + Math.abs(player.getPixelY() - obj.getPixelY())) <= 48) {
                        // show the name again once the player is close
                        if (obj.hasFlag(8)) {
                            obj.setFlag(false, 8);
                            // Flag 8 marks that the player was away, so the 40-tick display is
                            // restarted once per approach, not every frame.
                            obj.nameLabel.setDisplayTime(40);
                        }
                    } else {
                        obj.nameLabel.setDisplayTime(-1);
                        obj.setFlag(true, 8);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disengages type-1 objects within 2 tiles by Manhattan distance, measured in tiles rather
     * than the pixels updateMobs uses; player tile (5,5) and mob tile (6,6) give 2, so that mob is
     * released.
     */
    public static void releaseNearbyMobs() {
        if (objects == null)
            return;

        if (player == null)
            return;

        int playerX = player.getTileX();
        int playerY = player.getTileY();
        int i = 0;
        for (; i < objects.length; i++) {
            QuestNpc entry;
            if ((entry = objects[i]) == null)
                continue;
            if (entry.type != 1)
                continue;
            if (Math.abs(playerX - entry.tileX) + Math.abs(playerY - entry.tileY) <= 2)
                entry.setEngaged(false);
        }
    }

    public static final void resetPosition() {
        // mapId -1 equals getSceneId when no scene is set, so with no scene this takes the
        // same-scene branch and moves to (0,0).
        teleportTo(-1, 0, 0);
    }

    /**
     * Does nothing without a player, and refuses while stalling. In the same scene it moves
     * locally unless the player is busy. Otherwise it sets SaveData flag 2, which also stops the
     * guide, saves, stores a move packet and queues event 12. x and y are narrowed to byte, so
     * values outside -128..127 wrap; 200 becomes -56.
     */
    public static final void teleportTo(int mapId, int x, int y) {
        if (player != null) {
            if (player.isStalling()) {
                Dialog2
                        .createError("\u0110ang b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 nh\u1ea3y h\u00ecnh ");
                return;
            }
            if (getSceneId() == mapId) {
                if (!player.isBusy())
                    player.moveTo(x, y);
                return;
            }
            if (!SaveData.hasFlag(2)) {
                SaveData.setFlag(true, 2);
                SaveData.save();
            }
            PacketFactory.lastPacket = PacketFactory.newMoveAction(
                    mapId, (byte) x, (byte) y, 64);

            queueEvent(12);
        }
    }

    public static void setSprites(QuestNpc[] objects) {
        // Active quests and guide state are cleared before the new set is installed; null installs
        // an empty array, so loops over objects do nothing.
        QuestNpc.clearActiveQuests();
        resetGuide();
        if (objects == null) {
            Game.objects = new QuestNpc[0];
            return;
        }
        // The caller's array is stored as given, and initAll then prepares every object in it.
        Game.objects = objects;
        QuestNpc.initAll(objects);
    }
}
