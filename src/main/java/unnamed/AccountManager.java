/*
 * Keeps session and level state for the game client in static fields, and runs a step-by-step
 * tutorial guide. updateStep finds a widget on the relevant menu screen, shows a Canvas2 hint at
 * it, records its rectangle through setTarget and sets stepId. checkTarget, polled with input,
 * then accepts a tap inside that rectangle or an expected key, and either advances the guide or
 * ends it; five wrong inputs abandon it through advanceRetry. Other members cache units, templates
 * and drawables by integer id, queue Command2 objects that pollQueued consumes from the head, and
 * tick the level's Quest2 objects for proximity triggers and fades. resetAll and clearLevel wipe
 * this state, and setObjects installs a new level's objects.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountManager {
    /**
     * Pair read by getMarriageCostText: element 0 is a code passed to Unit.nameOfCode and element
     * 1 is a number appended after that name.
     */
    public static int[] itemIds;
    public static boolean busy;
    /**
     * Current tutorial step; 0 means no guide is active, which makes isActive return false and
     * checkTarget return at once.
     */
    private static int stepId;
    /**
     * Tap target as {x, y, width, height}, replaced whole by setTarget and nulled by reset.
     */
    private static int[] targetRect;
    public static Canvas2 guideHint;
    /**
     * Wrong inputs for the current step; advanceRetry counts them and updateStep zeroes them.
     */
    private static byte retryCount;
    /**
     * Read when steps 11 or 25 finish: a positive value is the id of a level object to start as a
     * quest, after which it becomes -1.
     */
    public static int count;
    /**
     * Bit flags read by hasFlag and written by setFlag; finished tutorial steps set bits 2048,
     * 4096, 8192, 16384 and 32768 here.
     */
    public static int mode;
    public static String title;
    public static String subtitle;
    public static String message;
    public static int index;
    public static int cachedType;
    public static long timestamp;
    public static int cachedLevel;
    public static String accountName;
    public static String password;
    private static String pendingText;
    public static boolean ready;
    public static String chatText;
    public static String chatTarget;
    public static String label;
    public static String hint;
    private static String lastText;
    private static String cachedName;
    private static String extraText;
    /**
     * Vector of String arrays; showFirstMessage reads only the first one.
     */
    public static Vector list;
    public static short lastShortA;
    public static short actionId;
    public static int pageIndex;
    public static int pageCount;
    public static int cursorPos;
    public static byte byteA;
    public static byte arrowDir;
    public static Vector pendingItems;
    public static Vector decomposeItems;
    public static Player2 player;
    public static TileMap currentScreen;
    public static Hashtable cache;
    /**
     * Command queue; pollQueued advances only the element at index 0.
     */
    private static Vector commands;
    private static Hashtable shortCache;
    public static Hashtable entryCache;
    public static Hashtable cache2;
    /**
     * Quest2 objects of the current level: null until setObjects runs, and an empty array when
     * setObjects gets null.
     */
    private static Quest2[] levelObjects;
    private static int blockCount;
    public static long lastTime;
    private static int pendingCount;
    private static int pendingIndex;
    public static int mapX;
    public static int mapY;
    public static Vector history;
    private static byte stateByte;
    public static int subMode;
    private static boolean pendingFlag;

    static {
        Static.regClass(23);
        cinitclone();
    }

    /**
     * Joins the item name and the number with no separator between them, and returns an empty
     * string when itemIds is unset.
     */
    private static String getMarriageCostText() {
        if (itemIds == null) {
            return "";
        }
        int n = itemIds[0];
        int n2 = itemIds[1];
        return new StringBuffer().append(Unit.nameOfCode(n)).append(n2).toString();
    }

    /**
     * Pre-increment means the fifth wrong input takes retryCount from 4 to 5, resets the whole
     * guide and returns true.
     */
    private static final boolean advanceRetry() {
        if (++retryCount >= 5) {
            AccountManager.reset();
            return true;
        }
        return false;
    }

    public static void showStep(int n) {
        // Passing true clears buffered keys and pointers once a step becomes active.
        AccountManager.updateStep(n, true);
    }

    public static boolean isActive() {
        if (stepId != 0) {
            return true;
        }
        return false;
    }

    private static void updateStep(int n, boolean bl) {
        // Zeroed first so every new step gets a fresh five tries.
        retryCount = 0;
        // With AudioManager flag 2 set, the guide is shut down instead of shown; moveTo and step
        // 25 set that flag and save it.
        if (AudioManager.hasFlag(2)) {
            AccountManager.reset();
            return;
        }
        // Each widget-based case sets guideHint, targetRect and stepId only after every lookup
        // succeeds; a failed lookup breaks out and leaves all three as they were.
        switch (n) {
            case 2: {
                MenuScreen menuScreen = MenuScreen.findScreen(46);
                if (menuScreen == null) break;
                List questList = menuScreen.getQuestList();
                if (questList == null) break;
                Quest3 quest3 = questList.getCurrent();
                if (quest3 == null || !quest3.isReady()) break;
                ListMenu listMenu = (ListMenu)menuScreen.findWidget(6);
                if (listMenu == null) break;
                Widget widget = listMenu.childAt(0);
                if (widget == null) break;
                guideHint = new Canvas2(1);
                // The final argument is 4 when the hint sits near a widget's top edge and 3 when
                // it sits near the bottom edge, matching showOpenHint.
                guideHint.show("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn", widget.getX() + widget.getWidth() / 2, widget.getY() + 5, 4);
                AccountManager.setTarget(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                stepId = n;
                break;
            }
            case 3: {
                AccountManager.showOpenHint(n, 7, 11207, "B\u1ea3ng nhi\u1ec7m v\u1ee5");
                break;
            }
            case 4: {
                MenuScreen menuScreen = MenuScreen.findScreen(37);
                if (menuScreen == null) break;
                LayoutContainer container = menuScreen.getContainer(1);
                if (container == null) break;
                Widget target = null;
                // Uses the first LayoutContainer child of container 1, then the widget with id 9
                // inside it.
                for (int i = 0; i < container.getChildCount(); ++i) {
                    Widget widget = container.childAt(i);
                    if (widget == null || !(widget instanceof LayoutContainer)) continue;
                    target = widget;
                    break;
                }
                if (target != null) {
                    target = ((LayoutContainer)target).findById(9);
                }
                if (target == null) break;
                guideHint = new Canvas2(1);
                guideHint.show("Nh\u1ea5n v\u00e0o \u0111\u00e2yXem chi ti\u1ebft", target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() - 10, 3);
                AccountManager.setTarget(target.getX(), target.getY(), target.getWidth(), target.getHeight());
                stepId = n;
                break;
            }
            case 7: {
                AccountManager.showOpenHint(n, 3, 11208, Strings.get(168));
                break;
            }
            case 8: {
                MenuScreen menuScreen = MenuScreen.findScreen(2);
                if (menuScreen == null) break;
                ListMenu listMenu = (ListMenu)menuScreen.findWidget(34);
                if (listMenu == null) break;
                // Stops at the first child whose data is an equipment Card, selects it in the list
                // and refreshes the screen status for it.
                for (int i = 0; i < listMenu.getChildCount(); ++i) {
                    Widget widget = listMenu.childAt(i);
                    if (widget == null) continue;
                    Object data = widget.getData();
                    if (data == null || !(data instanceof Card) || !((Card)data).isEquipment()) continue;
                    guideHint = new Canvas2(1);
                    guideHint.show("Nh\u1ea5n v\u00e0o \u0111\u00e2yCh\u1ecdn v\u1eadt ph\u1ea9m trang b\u1ecb ", widget.getX() + widget.getWidth() / 2, widget.getY() + 5, 4);
                    AccountManager.setTarget(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                    stepId = n;
                    listMenu.setSelected(widget);
                    MenuScreen.updateStatus(menuScreen, widget);
                    break;
                }
                break;
            }
            case 9: {
                MenuScreen menuScreen = MenuScreen.findScreen(4);
                if (menuScreen == null) break;
                LayoutContainer container = (ListMenu)menuScreen.findWidget(4);
                if (container == null) break;
                for (int i = 0; i < container.getChildCount(); ++i) {
                    Widget widget = container.childAt(i);
                    // Only children with id 11096 get the hint.
                    if (widget == null || widget.getId() != 11096) continue;
                    String string = new StringBuffer().append("Nh\u1ea5n v\u00e0o \u0111\u00e2y").append(Strings.get(0)).toString();
                    guideHint = new Canvas2(1);
                    guideHint.show(string, widget.getX() + widget.getWidth() / 2, widget.getY() + 5, 4);
                    AccountManager.setTarget(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                    stepId = n;
                }
                break;
            }
            case 11: 
            case 25: {
                // Makes the whole screen the target, so any tap completes the step, then falls
                // through into default to record stepId.
                AccountManager.setTarget(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            default: {
                // Steps without a widget to point at, such as 1, 10 and 24, only record stepId and
                // keep any targetRect already set.
                stepId = n;
                break;
            }
            case 20: {
                AccountManager.showOpenHint(n, 1, 944, "Giao di\u1ec7n thu\u1ed9c t\u00ednh ");
                break;
            }
            case 21: {
                MenuScreen menuScreen = MenuScreen.findScreen(3);
                if (menuScreen == null) break;
                ListMenu listMenu = (ListMenu)menuScreen.findWidget(4);
                if (listMenu == null) break;
                // The hint points at child 18 of the first row when that row is a LayoutContainer,
                // otherwise at the list itself, while the tap target is always the whole list.
                Widget target = listMenu;
                String string = "Nh\u1ea5n /c0000ff\u201c+\u201d/p / /c0000ff\u201c-\u201d/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                Widget child = listMenu.childAt(0);
                if (child != null && child instanceof LayoutContainer) {
                    target = ((LayoutContainer)child).findById(18);
                }
                guideHint = new Canvas2(1);
                guideHint.show(string, target.getX() + target.getWidth() / 2, target.getY(), 4);
                AccountManager.setTarget(listMenu.getX(), listMenu.getY(), listMenu.getWidth(), listMenu.getHeight());
                stepId = n;
                break;
            }
            case 22: {
                MenuScreen menuScreen = MenuScreen.findScreen(3);
                if (menuScreen == null) break;
                ListMenu listMenu = (ListMenu)menuScreen.findWidget(4);
                if (listMenu == null) break;
                String string = "Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ";
                Widget widget = menuScreen.findWidget(44);
                guideHint = new Canvas2(1);
                guideHint.show(string, widget.getX() + widget.getWidth() / 2, widget.getY(), 4);
                // Whole-screen target; checkTarget separately rejects taps on the wrong control
                // for this step.
                AccountManager.setTarget(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                stepId = n;
                break;
            }
            case 23: {
                MenuScreen menuScreen = MenuScreen.getCurrentWidget();
                // Applies only when the current screen has style bit 256.
                if (menuScreen == null || !menuScreen.hasStyle(256)) break;
                Widget widget = menuScreen.findWidget(2);
                if (widget == null) break;
                guideHint = new Canvas2(1);
                guideHint.show("Nh\u1ea5n /c0000ff\u0111\u00e2y/p \u0111\u1ec3 th\u00eam \u0111i\u1ec3m ", widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight(), 3);
                AccountManager.setTarget(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                stepId = n;
                break;
            }
        }
        // Clearing keys and pointers stops input already buffered from being checked against the
        // new step by checkTarget.
        if (stepId != 0 && bl) {
            GameCanvas.clearKeys();
            GameCanvas.clearPointers();
        }
    }

    private static final void showOpenHint(int n, int n2, int n3, String string) {
        Widget widget;
        // Looks the widget up by id n3 on MoveController.screen; a missing screen or widget leaves
        // the guide unchanged.
        MenuScreen menuScreen = MoveController.screen;
        if (menuScreen == null) {
            return;
        }
        if ((widget = menuScreen.findWidget(n3)) == null) {
            return;
        }
        String text = GameUtils.fillPlaceholder("Nh\u1ea5n v\u00e0o \u0111\u00e2y m\u1edf %U", string);
        guideHint = new Canvas2(1);
        // n2 of 1 puts the hint at the widget's bottom edge with anchor 3; any other value puts it
        // near the top with anchor 4. Step 20 passes 1, and steps 3 and 7 pass 7 and 3.
        if (n2 == 1) {
            guideHint.show(text, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() - 5, 3);
        } else {
            guideHint.show(text, widget.getX() + widget.getWidth() / 2, widget.getY() + 5, 4);
        }
        AccountManager.setTarget(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
        stepId = n;
    }

    private static void reset() {
        // Ends the guide: isActive becomes false, and the hint and tap target are dropped.
        stepId = 0;
        guideHint = null;
        targetRect = null;
        retryCount = 0;
    }

    public static void setTarget(int n, int n2, int n3, int n4) {
        targetRect = new int[]{n, n2, n3, n4};
    }

    public static void checkTarget() {
        // Called with input. A pointer release is tested against targetRect first, and a tap
        // inside it sets bl; with no release, bl stays false and the step cases fall back to key
        // checks.
        if (stepId == 0) {
            return;
        }
        boolean bl = false;
        if (targetRect != null && targetRect.length >= 4) {
            int x = GameCanvas.getPointerX(GameCanvas.releasePos);
            int y = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (x != -1 && y != -1) {
                MenuScreen menuScreen;
                Widget widget;
                // In step 22, a tap on page 3 whose widget's parent has id 2 counts as a wrong
                // input even when it lies inside the full-screen target.
                if (stepId == 22 && (menuScreen = MenuScreen.getCurrentWidget()) != null && menuScreen.getContent() != null && menuScreen.getPage() == 3 && (widget = menuScreen.getContent().widgetAt(x, y)) != null && (widget = widget.getParent()) != null && widget.getId() == 2) {
                    GameCanvas.clearPointers();
                    if (DialogQueue.canShow()) {
                        DialogQueue.show("H\u00e3y thao t\u00e1c /c00ff00 c\u1ed9ng \u0111i\u1ec3m/p!");
                    }
                    AccountManager.advanceRetry();
                    return;
                }
                // A release outside the target is consumed, a warning is shown if the dialog queue
                // allows, and one retry is counted.
                if (!MathUtil.contains(targetRect[0], targetRect[1], targetRect[2], targetRect[3], x, y)) {
                    GameCanvas.clearPointers();
                    if (DialogQueue.canShow()) {
                        DialogQueue.show("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
                    }
                    AccountManager.advanceRetry();
                    return;
                }
                bl = true;
            }
        }
        // Suffix with colour markup appended to every message these steps show.
        String string = "\n/cffff00(Ch\u1ea1m ti\u1ebfp t\u1ee5c)/p";
        switch (stepId) {
            case 1: {
                // Step 1 waits until GameCanvas.state is 20, then shows two confirm windows, calls
                // moveToNearestTarget and breaks to the final reset.
                if (GameCanvas.state != 20) {
                    return;
                }
                String text = new StringBuffer().append("Th\u1eed ch\u1ea1m /c00ff00npc/p b\u00ean c\u1ea1nh, /i03020 tr\u00ean \u0111\u1ea7u hi\u1ec3n th\u1ecb c\u00f3 nhi\u1ec7m v\u1ee5 c\u1ea7n b\u1ea1n t\u1edbi ho\u00e0n th\u00e0nh.").append(string).toString();
                MenuScreen.createConfirmWindow(Strings.get(107), text, 3, (byte)0, false);
                text = new StringBuffer().append("Ch\u00e0o m\u1eebng \u0111\u1ebfn Phong V\u00e2n Truy\u1ec1n K\u1ef3").append(string).toString();
                MenuScreen.createConfirmWindow(Strings.get(107), text, 3, (byte)0, false);
                AccountManager.moveToNearestTarget();
                break;
            }
            case 2: 
            case 4: 
            case 5: 
            case 6: 
            case 8: 
            case 9: 
            case 11: 
            case 23: 
            case 25: {
                // These steps finish on a tap inside the target, or on key code 53 or -6 when
                // there was no tap.
                if (!bl && !AccountManager.checkStepAction(53, -6)) {
                    return;
                }
                // The step is saved first because reset sets stepId to 0.
                int step = stepId;
                AccountManager.reset();
                if (step == 8) {
                    AccountManager.setFlag(true, 8192);
                    return;
                }
                if (step == 9) {
                    // Step 9 chains to step 10 without clearing input, so the same poll can go on
                    // to step 10 next time.
                    AccountManager.updateStep(10, false);
                    return;
                }
                // Steps 11 and 25 close all menus and clear input, then start the level object
                // whose id is in count. Step 25 first sets count to 8 and saves AudioManager flag
                // 2, so later updateStep calls shut the guide down.
                if (step == 11 || step == 25) {
                    if (step == 25) {
                        AccountManager.count = 8;
                        AudioManager.setFlag(true, 2);
                        AudioManager.save();
                    }
                    MenuScreen.closeAll();
                    GameCanvas.clearKeys();
                    GameCanvas.clearPointers();
                    if (AccountManager.count > 0) {
                        Quest2 quest2 = AccountManager.findObjectById(AccountManager.count, false);
                        if (quest2 != null) {
                            Quest2.startQuest(quest2);
                        }
                        AccountManager.count = -1;
                    }
                }
                return;
            }
            case 3: {
                // Steps 3, 7 and 20 follow one pattern with key codes 55, 51 and 49: close the
                // menus, end the guide and set mode bits 2048, 4096 and 32768.
                if (!bl && !AccountManager.checkStepAction(55, 0)) return;
                MenuScreen.closeAll();
                AccountManager.reset();
                AccountManager.setFlag(true, 2048);
                return;
            }
            case 7: {
                if (!bl && !AccountManager.checkStepAction(51, 0)) return;
                MenuScreen.closeAll();
                AccountManager.reset();
                AccountManager.setFlag(true, 4096);
                return;
            }
            case 10: {
                // Shows a congratulation and moves straight to step 11, whose whole-screen target
                // lets the next tap finish it.
                String text = new StringBuffer().append("Ch\u00fac m\u1eebng trang b\u1ecb th\u00e0nh c\u00f4ng ").append(string).toString();
                MenuScreen.createInfoWindow(text);
                int next = 11;
                AccountManager.updateStep(11, true);
                return;
            }
            case 20: {
                if (!bl && !AccountManager.checkStepAction(49, 0)) return;
                MenuScreen.closeAll();
                AccountManager.reset();
                AccountManager.setFlag(true, 32768);
                return;
            }
            case 21: {
                // Step 21 ends only on a tap inside the list; keys do not count.
                if (bl) break;
                return;
            }
            case 22: {
                // Step 22 ends once no menu screen is open.
                if (!MenuScreen.hasScreen()) break;
                return;
            }
            case 24: {
                // Like step 10, this moves straight to step 25.
                String text = new StringBuffer().append("Ch\u00fac m\u1eebng /c00ff00c\u1ed9ng \u0111i\u1ec3m/p th\u00e0nh c\u00f4ng").append(string).toString();
                MenuScreen.createInfoWindow(text);
                int next = 25;
                AccountManager.updateStep(25, true);
                return;
            }
            default: {
                break;
            }
        }
        // Steps that break out of the switch (1, 21, 22 and any unlisted step) end the guide here.
        AccountManager.reset();
    }

    /* 9999 accepts any of the direction keys 2, 4, 6 and 8 */
    private static final boolean checkStepAction(int n, int n2) {
        // A key code of 0 means nothing was pressed; it returns false without counting a retry.
        int n3 = GameCanvas.pressedKey;
        if (n3 == 0) {
            return false;
        }
        if (n == 9999) {
            switch (n3) {
                case 50: 
                case 52: 
                case 54: 
                case 56: {
                    return true;
                }
            }
        }
        // A zero n or n2 disables that alternative, so a call with (55, 0) accepts only key code
        // 55.
        if (n != 0 && n == n3) {
            return true;
        }
        if (n2 != 0 && n2 == n3) {
            return true;
        }
        // Any other key is consumed, the warning is shown if allowed, and one retry is counted.
        GameCanvas.clearKeys();
        if (DialogQueue.canShow()) {
            DialogQueue.show("Nh\u1ea5n ch\u1ec9 d\u1eabn thao t\u00e1c!");
        }
        AccountManager.advanceRetry();
        return false;
    }

    public static boolean hasFlag(int n) {
        // Example: mode 10240 holds bits 8192 and 2048, so hasFlag(2048) is true and hasFlag(4096)
        // is false.
        if ((mode & n) != 0) {
            return true;
        }
        return false;
    }

    public static void setFlag(boolean bl, int n) {
        mode = MathUtil.setBit(bl, n, mode);
    }

    public static int getPlayerId() {
        // Returns -1 when no player exists.
        if (player != null) {
            return player.getId();
        }
        return -1;
    }

    public static boolean isHighLevel() {
        // With no player, the power is taken as -1, so the result is false; a power of 20 or more
        // gives true.
        byte by = player != null ? player.getPower() : (byte)-1;
        if (by >= 20) {
            return true;
        }
        return false;
    }

    public static Pet getPlayerInfo() {
        if (player == null) {
            return null;
        }
        Pet pet = (Pet)player.getInfo();
        if (pet == null) {
            return null;
        }
        // Fills pet.data lazily from stats entry 1 the first time it is missing, so this getter
        // changes the Pet.
        if (pet.data == null && player.stats != null) {
            pet.data = player.stats.getEntry(1);
        }
        return pet;
    }

    public static void createPlayer(int n) {
        player = new Player2();
        player.init(n);
    }

    public static void showFirstMessage() {
        // Shows the first entry without removing it, and skips arrays shorter than three even
        // though only the first two are used.
        if (list != null && list.size() > 0) {
            String[] stringArray;
            if ((stringArray = (String[])list.elementAt(0)) != null && stringArray.length >= 3) {
                MenuScreen.showMessage(stringArray[0], stringArray[1]);
            }
            return;
        }
    }

    public static void clearMessages() {
        list = null;
    }

    public static boolean isMessagePending() {
        // True whenever accountName is not empty according to MathUtil.isEmpty.
        if (!MathUtil.isEmpty(accountName)) {
            return true;
        }
        return false;
    }

    public static boolean consumeItem(Vector vector, int n, int n2) {
        Card card;
        if (vector == null) {
            return false;
        }
        for (int i = 0; i < vector.size(); ++i) {
            // Elements are cast to MarketItem, and only the first one with template n is
            // considered.
            if ((card = (MarketItem)vector.elementAt(i)) == null || card.templateId != n) continue;
            // Too small a stack leaves it unchanged and returns false. Example: quantity 5 and n2
            // 5 drop it to 0 and remove the element; quantity 3 and n2 5 fail.
            if (card.quantity < n2) {
                return false;
            }
            card.quantity -= n2;
            if (card.quantity <= 0) {
                vector.removeElement(card);
            }
            return true;
        }
        return false;
    }

    public static MenuScreen getCurrentScreen() {
        if (currentScreen != null) {
            return currentScreen.getScreen();
        }
        return null;
    }

    public static int getCurrentIndex() {
        // Gives -1 when no map is loaded; resetPosition relies on this when it passes -1 to
        // moveTo.
        int n = -1;
        if (currentScreen != null) {
            n = currentScreen.getMapId();
        }
        return n;
    }

    public static short[] getCachedShorts(int n) {
        // Keys are boxed ints; resetAll clears this table, and clearLevel leaves it alone.
        return (short[])shortCache.get(new Integer(n));
    }

    public static void cacheShorts(int n, short[] sArray) {
        shortCache.put(new Integer(n), sArray);
    }

    public static void registerEntry(MonsterTemplate template) {
        if (template == null) {
            return;
        }
        Integer n = new Integer(template.id);
        // A later template with the same id replaces the earlier one; clearLevel empties this
        // table.
        entryCache.put(n, template);
    }

    public static AnimatedDrawable getObjectById(int n) {
        return (AnimatedDrawable)cache2.get(new Integer(n));
    }

    public static void registerObject(AnimatedDrawable object) {
        if (object == null) {
            return;
        }
        Integer n = new Integer(object.getId());
        cache2.put(n, object);
    }

    public static int pollQueued() {
        // Each call updates only the head command. Once it reaches state 2 it is removed and its
        // result returned; until then the result is 0.
        if (commands != null && commands.size() > 0) {
            Command2 command2 = (Command2)commands.elementAt(0);
            command2.update();
            if (command2.hasState(2)) {
                commands.removeElement(command2);
                return command2.result;
            }
            return 0;
        }
        return 0;
    }

    public static boolean hasQueued(int n) {
        Command2 command2;
        if (commands == null) {
            return false;
        }
        for (int i = 0; i < commands.size(); ++i) {
            // Reports whether any command of type 81 is queued.
            if ((command2 = (Command2)commands.elementAt(i)) == null || command2.type != 81) continue;
            return true;
        }
        return false;
    }

    public static void queueBox(int n) {
        // Drops queued type-81 commands before adding, and a null from create adds nothing; moveTo
        // uses this with 12.
        Command2.removeType(commands, 81);
        Command2 command2 = Command2.create(n);
        Command2 command22 = command2;
        Command2 command23 = command2;
        if (command2 != null) {
            commands.addElement(command23);
        }
    }

    public static void resetAll() {
        // Drops the player, map, caches, chat vectors, outgoing packet queue and render layers.
        // History and chat get fresh empty vectors rather than null, so later code can add to
        // them; clearLevel then wipes the level data before System.gc runs.
        Unit.selected = null;
        player = null;
        currentScreen = null;
        history = new Vector();
        pendingItems = null;
        shortCache.clear();
        ChatMessage.messages = new Vector();
        ChatMessage.systemMessages = new Vector();
        PacketBuilder.clearQueue();
        GameCanvas.clearScene();
        GameCanvas.sceneLayer = null;
        GameCanvas.mapLayer = null;
        GameCanvas.effectLayer = null;
        GameCanvas.overlayLayer = null;
        GameCanvas.hudLayer = null;
        ResourceLoader.clearImageCache();
        GameCanvas.releaseBattle();
        AccountManager.clearLevel();
        MoveController.screen = null;
        System.gc();
    }

    public static void clearLevel() {
        // Empties nearby quests, level objects, the unit cache and pending moves. entryCache and
        // cache2 are created here if they are absent, so they exist after any clearLevel call.
        Quest2.clearNearby();
        levelObjects = null;
        cache.clear();
        MoveController.pendingSteps.removeAllElements();
        if (entryCache == null) {
            entryCache = new Hashtable();
        }
        if (cache2 == null) {
            cache2 = new Hashtable();
        }
        entryCache.clear();
        cache2.clear();
    }

    public static void cachePlayer(Unit unit) {
        if (cache == null || unit == null) {
            return;
        }
        // The local player is never stored in cache; getPlayerById returns it directly, and
        // another unit with the same id replaces the earlier entry.
        if (player != null && unit.getId() == player.getId()) {
            return;
        }
        cache.put(new Integer(unit.getId()), unit);
    }

    public static Unit getPlayerById(int n) {
        if (player != null && n == player.getId()) {
            return player;
        }
        if (cache == null) {
            return null;
        }
        return (Unit)cache.get(new Integer(n));
    }

    public static void removePlayer(int n) {
        if (cache == null) {
            return;
        }
        cache.remove(new Integer(n));
    }

    public static void updateAll() {
        if (cache == null) {
            return;
        }
        Enumeration enumeration = cache.elements();
        while (enumeration.hasMoreElements()) {
            Unit unit;
            // Null values are skipped; every other cached unit refreshes itself.
            if ((unit = (Unit)enumeration.nextElement()) == null) continue;
            unit.refreshAll();
        }
    }

    public static void refresh(boolean bl) {
        // Refreshes without resetting object state.
        AccountManager.refresh(false, bl);
    }

    public static void refresh(boolean bl, boolean bl2) {
        Quest2.clearNearby();
        // Returns before ItemCache.refresh when no level is loaded.
        if (levelObjects == null) {
            return;
        }
        int n = levelObjects.length;
        for (int i = 0; i < n; ++i) {
            Quest2 quest2;
            if ((quest2 = levelObjects[i]) == null) continue;
            // With bl set, each object is reset before it is refreshed, proximity triggers are
            // recomputed afterwards and the map selection is cleared.
            if (bl) {
                quest2.resetState();
            }
            quest2.refreshState();
            quest2.updateVisibility();
        }
        if (bl) {
            AccountManager.updateNearby();
            if (currentScreen != null) {
                currentScreen.selection = null;
            }
        }
        ItemCache.refresh(bl2, false);
    }

    public static boolean tickMonsters() {
        int n;
        // Does nothing without objects or a player, or while a menu is open or the canvas is
        // locked; busy and selling are read once per tick.
        if (levelObjects == null) {
            return false;
        }
        if (player == null) {
            return false;
        }
        if (MenuScreen.hasScreen()) {
            return false;
        }
        if (GameCanvas.isLocked()) {
            return false;
        }
        boolean bl2 = player.isBusy();
        boolean bl3 = player.isSelling();
        int n3 = levelObjects.length;
        for (int i = 0; i < n3; ++i) {
            Quest2 quest2;
            if ((quest2 = levelObjects[i]) == null) continue;
            quest2.tick();
            if (!quest2.isVisible() || !quest2.isActive()) continue;
            if (quest2.type == 1) {
                short n2 = quest2.params[0];
                n = Math.abs(player.getPosX() - quest2.getPosX()) + Math.abs(player.getPosY() - quest2.getPosY());
                // A type-1 object triggers only with a positive param, while the player is neither
                // busy nor selling, within 24 units by Manhattan distance, and when tryStartBattle
                // starts the battle. Example: dx 10 and dy 14 give 24, which still counts.
                if (n2 <= 0 || bl2 || bl3 || n > 24 || !AccountManager.tryStartBattle(n2, true)) continue;
                // The first trigger of an object marks it and, unless AudioManager flag 2 is set,
                // sets mode bit 16384.
                if (quest2.isFirstTrigger()) {
                    quest2.markTriggered();
                    if (!AudioManager.hasFlag(2)) {
                        AccountManager.setFlag(true, 16384);
                    }
                }
                quest2.setTriggered(true);
                // Returning at the first battle means objects later in the array are not ticked
                // this frame.
                return true;
            }
            if (quest2.effect == null) continue;
            n = Math.abs(player.getPosX() - quest2.getPosX()) + Math.abs(player.getPosY() - quest2.getPosY());
            // Objects that are not type 1 and carry an effect fade by Manhattan distance. Example:
            // dx 30 and dy 20 give 50, beyond 48, so the effect fades toward -1 and state bit 8 is
            // set. Coming back within 48 clears the bit and fades to 40 once.
            if (n <= 48) {
                if (!quest2.hasState(8)) continue;
                quest2.setState(false, 8);
                quest2.effect.fadeTo(40);
                continue;
            }
            quest2.effect.fadeTo(-1);
            quest2.setState(true, 8);
        }
        return false;
    }

    public static void updateNearby() {
        if (levelObjects == null) {
            return;
        }
        if (player == null) {
            return;
        }
        int n3 = player.getCellX();
        int n4 = player.getCellY();
        for (int i = 0; i < levelObjects.length; ++i) {
            Quest2 quest2;
            // Clears the triggered flag on type-1 objects within 2 cells. Example: the player at
            // cell (5,5) and an object at (6,6) are distance 2, so it is cleared.
            if ((quest2 = levelObjects[i]) == null || quest2.type != 1 || Math.abs(n3 - quest2.cellX) + Math.abs(n4 - quest2.cellY) > 2) continue;
            quest2.setTriggered(false);
        }
    }

    public static final void resetPosition() {
        // With no map loaded, getCurrentIndex is also -1, so this only moves a player who is not
        // busy to cell (0,0); otherwise it requests a change to map -1.
        AccountManager.moveTo(-1, 0, 0);
    }

    public static final void moveTo(int n, int n2, int n3) {
        if (player == null) {
            return;
        }
        // A selling player cannot change position; an info window explains and nothing else
        // happens.
        if (player.isSelling()) {
            MenuScreen.createInfoWindow("\u0110ang b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 nh\u1ea3y h\u00ecnh ");
            return;
        }
        // Within the same map, the move is local and skipped while the player is busy.
        if (AccountManager.getCurrentIndex() == n) {
            if (!player.isBusy()) {
                player.setCellPos(n2, n3);
            }
            return;
        }
        // Changing maps saves AudioManager flag 2, which also keeps the tutorial guide off from
        // then on.
        if (!AudioManager.hasFlag(2)) {
            AudioManager.setFlag(true, 2);
            AudioManager.save();
        }
        // The cells are cast to byte, so they must fit -128 to 127; 200 would be sent as -56. The
        // packet waits in pendingPacket, and queueBox(12) is added to the command queue.
        PacketBuilder.pendingPacket = PacketBuilder.buildMapChange(n, (byte)n2, (byte)n3, 64);
        AccountManager.queueBox(12);
    }

    public static void setObjects(Quest2[] questArray) {
        Quest2.clearNearby();
        // Installing new objects also ends any running tutorial step.
        AccountManager.reset();
        if (questArray == null) {
            // An empty array instead of null lets the per-object loops run zero times.
            levelObjects = new Quest2[0];
            return;
        }
        levelObjects = questArray;
        Quest2.setupQuests(questArray);
    }
}
