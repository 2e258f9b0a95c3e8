/*
 * Runs the game's main loop on a canvas: run() calls update() and a synchronous repaint each frame
 * until the state reaches 99, then saves, disconnects and ends the MIDlet. Behaviour hangs on one
 * integer state handled by handleState, which has an enter, update, leave and paint phase for each
 * state. update() switches states when the update phase returns a new nonzero value. Key and
 * pointer callbacks only record input in static fields, which update() passes to the state once
 * and then clears. Static fields also hold each mode's data (battleData, warData, sectData,
 * arenaData, teamData, raidData), a paged entry list, and pending texts and flags that later
 * states consume.
 */
package game3;

import d.com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import javax.microedition.lcdui.Form;

/**
 * Implements Runnable so run() can drive the game thread. Nearly all state is static; the instance
 * methods cover painting, input callbacks, the canvas size and the logo image.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static {
        // The class registers through Static.regClass(3) before cinitclone sets the starting
        // values, so state begins at 1 and every pointer field starts at the Integer.MIN_VALUE
        // "none" value.
        Static.regClass(3);
        cinitclone();
    }

    public static GameCanvas instance;
    public static Graphics graphics;

    /**
     * Current state id read by handleState. 99 makes run() leave its loop, and a value with no
     * case in handleState's switch does nothing in any phase apart from the shared update
     * pre-work.
     */
    public static int state;
    /**
     * Progress counter for the multi-step states 11, 12, 15 and 16. Each of them resets it to 0 in
     * its enter phase, so a request is sent or a title set only once per visit.
     */
    private static int stepCount;
    public static int width;
    public static int height;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Key for the next update only. update() copies it into the state's arg and zeroes it, so each
     * press reaches handleState once.
     */
    public static int keyCode;
    /**
     * Key still down, cleared by leyReleased. State 20 steers with it, and isKeyHeld compares it
     * against the 500 ms hold time.
     */
    public static int lastKeyCode;
    /**
     * Holds '*' shifted left 8 bits while waiting for the second key of a combination; 0 when none
     * is pending.
     */
    private static int pendingKeyPrefix;
    private static long prefixTime;
    /**
     * Pointer positions, each packed as (y << 15) | x, or Integer.MIN_VALUE when there is none.
     * pointerPos is reset on release, while releasePos survives one update and is then cleared
     * with the others by update().
     */
    public static int dragPos;
    public static int pressPos;
    public static int releasePos;
    public static int pointerPos;
    /**
     * Time of the latest key press or pointer press. isKeyHeld and isPointerHeld both measure 500
     * ms from it, so a pointer press also restarts the key hold timer.
     */
    private static long lastInputTime;
    /**
     * Time after which state 1 may load the next logo. Each successful load pushes it 2000 ms
     * ahead.
     */
    private static long logoTime;
    /**
     * Logo shown in state 1, running from -1 before the first load up to 3. States 6, 15 and 16
     * also reset it.
     */
    public static int logoIndex;
    /**
     * 0-based page shown by layoutPage. pageCount is the number of 3-entry pages, computed when
     * state 6 is entered.
     */
    private static byte pageIndex;
    public static byte pageCount;
    public static String errorText;
    /**
     * Entries listed in state 6, read as Player2. pageItems holds up to 3 of them for the current
     * page, and both are dropped when state 6 is left.
     */
    public static Vector items;
    public static Player2[] pageItems;
    /**
     * Counts updates and wraps to 0 after 9999. blinkPhase flips between 0 and 1 every 8 frames
     * and makes the prompt in state 4 blink.
     */
    public static int frameCounter;
    public static int blinkPhase;
    /**
     * Screen set by setScreen. When it is non-null, state 20 updates and draws it instead of the
     * level window and the player info.
     */
    private static Battle currentScreen;
    /**
     * True from class init until run() has entered the first state. While it is true, PAINT draws
     * only black and pointer events are ignored.
     */
    private static boolean blank;
    /**
     * URL opened after the main loop ends, 200 ms before the MIDlet is destroyed.
     */
    private static String exitUrl;
    /**
     * Loading window built by showPopup and reused. The enter phases of states 5, 6, 20 and 31 set
     * it to null, so the next showPopup builds a new one. While it exists, PAINT skips the network
     * status.
     */
    private static Screen popup;
    private Image logoImage = null;
    /**
     * Bits queued by queueFlags. States 20, 51, 53, 55 and 62 act on them in their update phase
     * and then reset them to 0.
     */
    private static int pendingFlags;
    public static String unusedText;
    /**
     * Banner text shown once by the update phase of state 20, 53, 55, 59 or 62 and then set to
     * null; in state 20 it also ends the current talk.
     */
    public static String pendingMessage;
    /**
     * Title and body of a window queued by setPendingMessage and opened once by state 20's update.
     * pendingInfo is dialog text queued by setPendingInfo and shown there as well.
     */
    private static String pendingTitle;
    private static String pendingText;
    private static String pendingInfo;
    /**
     * Each mode's loading state checks its data for null before going on: battleData for 30,
     * warData for 50, sectData for 52, arenaData for 54, teamData for 58 and raidData for 61.
     * battle is the view built from battleData in state 30.
     */
    public static BattleState battleData;
    public static BattleView battle;
    public static Tournament arenaData;
    public static Challenge teamData;
    public static DungeonBattle sectData;
    public static RoomList extraData;
    public static boolean splashShown;
    public static BattleState2 raidData;
    public static Battle2 warData;
    /**
     * Canvas size as text, such as 240x320, rebuilt by updateScreenSize.
     */
    public static String screenSize;

    /**
     * Moves one page forward and rebuilds pageItems. With a single page, or on the last page, it
     * shows an error window and returns false without changing pageIndex. Example: 7 entries give
     * 3 pages, so the call fails from pageIndex 2.
     */
    public static boolean nextPage() {
        boolean hasNext = pageCount > 1 && pageIndex < pageCount - 1;
        if (!hasNext) {
            Screen.createErrorWindow("Đã là trang cuối! ");
            return false;
        }
        pageIndex++;
        layoutPage();
        return true;
    }

    /**
     * Works like nextPage in the other direction: it fails on page 0 or when there is at most one
     * page, otherwise it steps back and rebuilds pageItems.
     */
    public static boolean previousPage() {
        boolean hasPrev = pageCount > 1 && pageIndex > 0;
        if (!hasPrev) {
            Screen.createErrorWindow("Đã là trang đầu!");
            return false;
        }
        pageIndex--;
        layoutPage();
        return true;
    }

    /**
     * Copies the entries of pageIndex into a fresh 3-slot array. With pageIndex 1 it takes items
     * 3, 4 and 5, and slots stay null when the list ends earlier. If items is null, the previous
     * pageItems are left untouched.
     */
    private static void layoutPage() {
        if (items == null) return;

        int start = pageIndex * 3;
        int end = start + 3;

        pageItems = new Player2[3];
        int idx = 0;

        // Scans the whole list and keeps only indices in [start, end); the length check stops it
        // once three entries are taken.
        for (int i = 0; i < items.size(); ++i) {
            if (i >= start && i < end) {
                if (idx >= pageItems.length) break;
                Player2 player = (Player2) items.elementAt(i);
                pageItems[idx++] = player;
            }
        }

        // the active entry is moved to the first slot
        int activeId = ActionDispatcher2.mode;
        // The id compared is ActionDispatcher2.mode, which state 11 sets to the player id when it
        // is left. Only the first match is swapped, and the method then returns.
        if (pageItems != null) {
            for (int i = 0; i < pageItems.length; i++) {
                MapObject obj;
                if ((obj = pageItems[i]) != null && obj.getObjectId() == activeId) {
                    if (i != 0) {
                        Player2 temp = pageItems[0];
                        pageItems[0] = pageItems[i];
                        pageItems[i] = temp;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Counts non-null slots. State 6 calls ActionDispatcher.selectSlot(0) when the first page is
     * empty.
     */
    private static int countPageItems() {
        if (pageItems == null) return 0;
        int count = 0;
        for (int i = 0; i < pageItems.length; i++) {
            if (pageItems[i] != null) count++;
        }
        return count;
    }

    /**
     * Returns null for an index outside the array and also for an empty slot, so a null result
     * covers both cases.
     */
    public static Player2 getPageItem(int index) {
        if (pageItems == null) return null;
        if (index < 0 || index >= pageItems.length) return null;
        return pageItems[index];
    }

    public static boolean hasCurrentScreen() {
        return currentScreen != null;
    }

    /**
     * Clears the dialog's scene and the current screen, so state 20 goes back to updating and
     * drawing the level window. It then refreshes the player's sprite state and shows the notice
     * again.
     */
    public static void clearScreen() {
        if (ActionDispatcher2.currentDialog != null) {
            ActionDispatcher2.currentDialog.clearScene();
        }
        currentScreen = null;
        if (ActionDispatcher2.player != null) {
            ActionDispatcher2.player.refreshSpriteState();
        }
        Screen.showNotice();
    }

    /**
     * Mode 0 starts the screen as a sub-scene of the current dialog and mode 1 as a full scene;
     * both need ActionDispatcher2.currentDialog to be set. Any other mode still closes the windows
     * and shows the notice, but leaves currentScreen unchanged.
     */
    public static void setScreen(Battle screen, byte mode) {
        Screen.closeAll();  // the board is a scene: the talk that brought its offer would stay over it
        switch (mode) {
            case 0:
                currentScreen = screen;
                ActionDispatcher2.currentDialog.startSubScene(screen);
                break;
            case 1:
                currentScreen = (Guild) screen;
                ActionDispatcher2.currentDialog.startScene(screen);
                break;
        }
        Screen.showNotice();
    }

    public static Battle getScreen() {
        return currentScreen;
    }

    /**
     * The size is read after switching to full-screen mode, and the halves are derived from it.
     * The optional "cp" application property is trimmed and parsed into ActionDispatcher2.count2,
     * with 0 passed as the fallback.
     */
    public GameCanvas() {
        super();
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        halfWidth = width / 2;
        halfHeight = height / 2;
        Painter.screenWidth = width;

        MessageBoard.getInstance();

        String cp;
        if (!MathUtil.isEmpty(cp = GameMIDlet.instance.getAppProperty("cp"))) {
            ActionDispatcher2.count2 = MathUtil.parseIntOr(cp.trim(), 0);
        }
    }

    /**
     * Paints once, enters the starting state and only then clears blank, so the first paint is
     * plain black.
     */
    public final void run() {
        repaintNow();
        handleState(state, 1, 0);
        blank = false;

        try {
            // Each pass counts a frame, updates, paints synchronously and sleeps. The loop ends
            // only when a transition sets state to 99.
            while (state != 99) {
                long t0 = System.currentTimeMillis();
                frameCounter++;

                // (frameCounter & 7) == 0 holds on every eighth frame, so blinkPhase keeps each
                // value for 8 frames at a time.
                if ((frameCounter & 7) == 0) {
                    blinkPhase = 1 - blinkPhase;
                }

                if (frameCounter > 9999) {
                    frameCounter = 0;
                }

                update();
                repaintNow();

                int fps = MathUtil.clamp(65, (int) -(System.currentTimeMillis() - t0), 5, 65);
                MathUtil.sleep((long) fps);
            }
        } catch (Exception e) {
            Form exceptionForm = new Form("Vận hành lỗi");
            exceptionForm.append(e.toString());
            GameMIDlet.display.setCurrent(exceptionForm);
            return;
        }

        // On a normal exit it saves first, then closes the connection, clears units and stops the
        // network worker, before the optional exit URL is opened and the MIDlet destroyed.
        SaveData.save();

        PacketFactory.disconnect();
        UnitManager.clear();
        NetworkWorker.stop();

        if (!MathUtil.isEmpty(exitUrl)) {
            MathUtil.sleep(200L);
            MathUtil.openUrl(exitUrl);
        }

        GameMIDlet.instance.notifyDestroyed();
    }

    /**
     * Stores the URL and passes 99 to ActionDispatcher2.addEffect. 99 is also the state value that
     * ends run()'s loop, and handleState returns a nonzero pollEffect value as the next state.
     */
    public static void setExitUrl(String url) {
        exitUrl = url;
        ActionDispatcher2.addEffect(99);
    }

    /**
     * Per-frame work outside the state machine runs first: keep-alive, hint, overlay, room
     * timeout, expired messages and pointer handling. The current state's update phase runs after
     * it.
     */
    public final void update() {
        PacketFactory.keepAlive();
        ActionDispatcher2.updateHint();

        if (Painter.overlay != null) {
            Painter.overlay.update();
        }

        RoomList.tickTimeout();
        MessageBoard.removeExpired();
        Screen.handlePointer();

        // keyCode is read and cleared before the state runs, so a press is passed exactly once
        // even if the state ignores it.
        int next;
        int key = keyCode;
        keyCode = 0;

        // A transition runs the old state's leave phase before state changes and the new state's
        // enter phase after, so the leave code still sees its own state. Returning 0, or the
        // current state, keeps the state as it is.
        if ((next = handleState(state, 2, key)) != 0 && next != state) {
            handleState(state, 3, 0);
            state = next;
            handleState(state, 1, 0);
        }

        // A release stays visible for exactly one update. Once the state has seen releasePos, all
        // pointer fields return to Integer.MIN_VALUE.
        if (releasePos != Integer.MIN_VALUE) {
            resetPointerState();
        }
    }

    // phase: 1 = enter, 2 = update (returns the next state or 0), 3 = leave, 4 = paint
    private int handleState(int state, int phase, int arg) {
        int nextState = 0;
        // Every update phase first processes incoming packets, whatever the state. A queued effect
        // state that differs from the current one is returned at once, which skips the state's own
        // update. After a form submit the stored key and pointer fields are cleared, but the key
        // already in arg is still passed on.
        if (phase == 2) {
            PacketFactory.processPackets();
            int effectState;
            if ((effectState = ActionDispatcher2.pollEffect()) != 0 && effectState != state) {
                return effectState;
            }
            if (ActionForm.current != null) {
                ActionForm.current.handleSubmit();
                resetKeyState();
                resetPointerState();
            }
        }

        switch (state) {
            // State 1 shows up to four logos, /logo/0.png to /logo/3.png. A key with a positive
            // code, or reaching index 3, moves on to state 2.
            case 1:
                switch (phase) {
                    case 1:
                        logoIndex = -1;
                        break;
                    case 2:
                        if (arg > 0 || logoIndex >= 3) {
                            nextState = 2;
                        } else if (System.currentTimeMillis() > logoTime) {
                            // The do-loop skips logos that fail to load. Starting from -1, if
                            // 0.png is missing it tries 1.png at once, and it stops at the first
                            // image found or at index 3. Each load sets logoTime 2000 ms ahead.
                            do {
                                if (logoIndex >= 3) {
                                    break;
                                }
                                ++logoIndex;
                                logoImage = null;
                                logoImage = ScreenUtil.loadImage("/logo/" + logoIndex + ".png");
                                logoTime = System.currentTimeMillis() + 2000L;
                            } while (logoImage == null);
                        }
                        break;
                    case 3:
                        logoImage = null;
                        logoIndex = 0;
                        System.gc();
                        break;
                    case 4:
                        if (logoImage != null) {
                            graphics.setColor(0);
                            // Logo 1 is drawn on white and the others on black. Anchor 3 is
                            // HCENTER | VCENTER in the MIDP Graphics constants, so the image is
                            // centred on the screen.
                            if (logoIndex == 1) {
                                graphics.setColor(16777215);
                            }
                            graphics.fillRect(0, 0, width, height);
                            graphics.drawImage(logoImage, halfWidth, halfHeight, 3);
                        }
                }
                break;
            case 2:
                switch (phase) {
                    // The enter phase repaints first, so phase 4's loading background is on screen
                    // during the loads. It then reads the optional MIDlet-Version, handset and
                    // quitUrl properties and stores the trimmed values in
                    // ActionDispatcher2.caption, lineTwo and headerText. The first update goes
                    // straight to state 5.
                    case 1:
                        repaintNow();
                        ResourceLoader.loadResources();
                        Painter.init();
                        TileMap.updateViewport();
                        SaveData.load();
                        String ver;
                        if (!MathUtil.isEmpty(ver = GameMIDlet.instance.getAppProperty("MIDlet-Version"))) {
                            ActionDispatcher2.caption = ver.trim();
                        }
                        String tel;
                        if (!MathUtil.isEmpty(tel = GameMIDlet.instance.getAppProperty("handset"))) {
                            ActionDispatcher2.lineTwo = tel.trim();
                        }
                        String quit;
                        if (!MathUtil.isEmpty(quit = GameMIDlet.instance.getAppProperty("quitUrl"))) {
                            ActionDispatcher2.headerText = quit.trim();
                        }
                        break;
                    case 2:
                        nextState = 5;
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            // A key with a nonzero code, or a pointer release, leaves this splash for state 5. The
            // prompt is drawn only while blinkPhase is 1.
            case 4:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        updateScreenSize();
                        break;
                    case 2:
                        if (arg != 0 || releasePos != Integer.MIN_VALUE) {
                            nextState = 5;
                        }
                        break;
                    case 4:
                        drawSplash(graphics);
                        if (blinkPhase != 0) {
                            Painter.drawText(graphics, 0, 16777215, "Nhấn tiếp tục", halfWidth, height - 50, 33);
                        }
                }
                break;
            // Title state. Entering drops the old popup, resets the session and loads the title
            // image through updateScreenSize; leaving frees that image, which state 4 uses as
            // well. canEnterMap chooses between the detail screen and the confirm screen.
            case 5:
                switch (phase) {
                    case 1:
                        popup = null;
                        ActionDispatcher2.resetSession();
                        Screen.closeAll();
                        updateScreenSize();
                        if (ActionDispatcher2.canEnterMap()) {
                            Screen.openDetailScreen();
                        } else {
                            Screen.openConfirmScreen();
                        }
                        break;
                    case 2:
                        // A title command that ends without a window of its own (a cancelled
                        // form or dialog, a message closed) comes back to the title window.
                        if (Screen.topWindow() == null && ActionDispatcher2.canEnterMap()) {
                            Screen.openDetailScreen();
                        } else if (Screen.topWindow() == null) {
                            Screen.openConfirmScreen();
                        }
                        break;
                    case 3:
                        Painter.titleImage = null;
                        System.gc();
                        break;
                    case 4:
                        drawSplash(graphics);
                }
                break;
            // Entering computes the page count as a rounded-up division by 3: 7 entries give 7 / 3
            // = 2, plus 1 for the remainder, so 3 pages. pageIndex is reset only when items is
            // non-null.
            case 6:
                switch (phase) {
                    case 1:
                        ActionDispatcher2.setFlags(true, 4);
                        popup = null;
                        ActionDispatcher2.resetSession();
                        logoIndex = -1;
                        Screen.closeAll();
                        if (items != null) {
                            pageCount = (byte) (items.size() / 3);
                            if (items.size() % 3 > 0) {
                                pageCount++;
                            }
                            pageIndex = 0;
                        }
                        layoutPage();
                        // The window from createWindow(216) is pushed and laid out after pageItems
                        // is built. When the first page is empty, ActionDispatcher.selectSlot(0)
                        // is called.
                        Screen menu = Screen.createWindow(216);
                        menu.createHandler();
                        menu.centerRoot();
                        Screen.pushWindow(menu);
                        Screen.initLayout(menu);
                        if (countPageItems() <= 0) {
                            ActionDispatcher.selectSlot(0);
                        }
                        break;
                    // Leaving drops both lists, so items must be set again before this state is
                    // re-entered.
                    case 3:
                        pageItems = null;
                        items = null;
                        System.gc();
                        logoIndex = 0;
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // Entering opens the server list and shows the first message. Leaving empties
            // ServerInfo.cache and the messages.
            case 8:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Screen.openServerList();
                        ActionDispatcher2.showFirstMessage();
                        break;
                    case 3:
                        ServerInfo.cache = null;
                        ActionDispatcher2.clearMessages();
                }
                break;
            // Sends PacketFactory.newRechargeRequest with the player id and ActionDispatcher2.keyA
            // once, guarded by stepCount. The state has no exit of its own and changes only
            // through an effect state from pollEffect.
            case 11:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        showPopup(TextTables.getText(25));
                        stepCount = 0;
                        break;
                    case 2:
                        if (stepCount == 0) {
                            Packet pkt = PacketFactory.newRechargeRequest(ActionDispatcher2.getPlayerId(), ActionDispatcher2.keyA);
                            PacketFactory.sendBlocking(pkt, 90, 180);
                            stepCount++;
                        }
                        break;
                    // Leaving records the player id in ActionDispatcher2.mode, which layoutPage
                    // uses to put that entry first in state 6, and saves it.
                    case 3:
                        ActionDispatcher2.mode = ActionDispatcher2.getPlayerId();
                        SaveData.save();
                        Screen.closeAll();
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // Sends PacketFactory.outgoingStream once. If sendBlocking returns false the state
            // goes to 20; otherwise it waits for an effect state. Leaving always drops the stream.
            case 12:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        showPopup(TextTables.getText(25));
                        stepCount = 0;
                        break;
                    case 2:
                        if (stepCount == 0) {
                            boolean ok = PacketFactory.sendBlocking(PacketFactory.outgoingStream, 90, 180);
                            if (!ok) {
                                nextState = 20;
                            } else {
                                stepCount++;
                            }
                        }
                        break;
                    case 3:
                        Screen.closeAll();
                        PacketFactory.outgoingStream = null;
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // States 13 and 14 share their code, and 14 sets the flag passed to newDataRequest(64,
            // ...). The flag is also forced true when GameData.isCode999 accepts the scene id and
            // no screen is set.
            case 13:
            case 14:
                boolean secondStage = (state == 14);
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        showPopup(TextTables.getText(25));
                        break;
                    case 2:
                        int sceneId = ActionDispatcher2.getSceneId();
                        boolean flag = secondStage;
                        if (GameData.isCode999(sceneId) && !hasCurrentScreen()) {
                            flag = true;
                        }
                        Packet pkt = PacketFactory.newDataRequest(64, flag);
                        PacketFactory.sendBlocking(pkt, 90, 180);
                        // With effect 81 present the method returns 0 and the state stays, so the
                        // next update sends the request again unless an effect state takes over
                        // first. Otherwise a dialog without flag 8 leads to map loading in state
                        // 15, and anything else to state 20.
                        if (ActionDispatcher2.hasEffect(81)) {
                            nextState = 0;
                            break;
                        } else if (ActionDispatcher2.currentDialog != null
                                && !ActionDispatcher2.currentDialog.hasFlag((byte) 8)) {
                            nextState = 15;
                        } else {
                            nextState = 20;
                        }
                        break;
                    case 3:
                        Screen.closeAll();
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // Entering trims caches, loads the /map/ blobs and sends newDataRequest(15360, ...)
            // blocking, with the flag true for state 16.
            case 15:
            case 16:
                boolean enteringZone = (state == 16);
                switch (phase) {
                    case 1:
                        logoIndex = 0;
                        stepCount = 0;
                        Screen.closeAll();
                        showPopup(TextTables.getText(26));
                        ResourceCache.trim();
                        ResourceLoader.frameBlobs = ResourceLoader.loadBlobs("/map/", 1);
                        Packet pkt = PacketFactory.newDataRequest(15360, enteringZone);
                        PacketFactory.sendBlocking(pkt, 90, 180);
                        break;
                    case 2:
                        // The first update only retitles the popup, so the new title is painted
                        // before the next step. After that, with no dialog an error window is
                        // opened once (stepCount goes from 1 to 2) and the state stays. Otherwise
                        // the dialog is rebuilt unless a screen is set, and the state moves to 20.
                        if (stepCount == 0) {
                            Screen.setTitle(popup, "Đang tạo trường cảnh...", false);
                            stepCount++;
                        } else if (ActionDispatcher2.currentDialog == null) {
                            if (stepCount == 1) {
                                Screen.createWindowWithMode(TextTables.getText(14), "gameMap trống!", (byte) 5, true);
                                stepCount++;
                            }
                            nextState = 0;
                        } else {
                            if (!hasCurrentScreen()) {
                                ActionDispatcher2.currentDialog.rebuild();
                            }
                            nextState = 20;
                        }
                        break;
                    // Leaving resets PacketFactory.bonusLevel and releases the frames loaded for
                    // this map.
                    case 3:
                        PacketFactory.bonusLevel = 0;
                        logoIndex = 0;
                        Screen.closeAll();
                        ResourceLoader.clearFrames();
                        ResourceLoader.trimCache();
                        System.gc();
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // Entering releases the battle view and the war, sect and raid data, so those modes
            // must be set up again before their loading states. The level window is built only on
            // the first entry and reused afterwards.
            case 20:
                switch (phase) {
                    case 1:
                        releaseBattle();
                        warData = null;
                        sectData = null;
                        raidData = null;
                        popup = null;
                        Screen.closeAll();
                        if (PathController.level == null) {
                            PathController.level = Screen.createWindow(211);
                            PathController.level.createHandler();
                            PathController.level.centerRoot();
                            Screen.updateOptions(PathController.level);
                            MessageBoard.loadLayout(PathController.level, true);
                        }
                        Screen.showNotice();
                        Screen.showDialog();
                        TileMap.updateHud(PathController.level);
                        // Layout comes from the current scene when a screen is set, otherwise from
                        // the level window.
                        if (hasCurrentScreen()) {
                            MessageBoard.loadLayout(ActionDispatcher2.getCurrentScene(), false);
                        } else {
                            MessageBoard.loadLayout(PathController.level, false);
                        }
                        PacketFactory.saveLocation();
                        Screen.applyLevel(PathController.level);
                        break;
                    case 2:
                        // A nonzero bonusLevel sends one request and ends this update early. The
                        // request is newDataRequest(64, true) when bonusLevel equals
                        // PacketFactory.stateActive, else newMapRequest2. It is zeroed before
                        // sending, so it goes out once.
                        if (PacketFactory.bonusLevel != 0) {
                            Packet pkt;
                            if (PacketFactory.bonusLevel == PacketFactory.stateActive) {
                                pkt = PacketFactory.newDataRequest(64, true);
                            } else {
                                pkt = PacketFactory.newMapRequest2();
                            }
                            PacketFactory.bonusLevel = 0;
                            PacketFactory.sendSimple(pkt);
                            Screen.showDialog();
                            break;
                        }
                        // Queued texts are each shown once and then cleared; the banner also ends
                        // the current talk.
                        if (pendingMessage != null) {
                            MessageBoard.addBanner(pendingMessage, 0);
                            pendingMessage = null;
                            ActionDispatcher2.endTalk(false);
                        }
                        if (pendingInfo != null) {
                            ActionDispatcher2.showDialog(pendingInfo);
                            pendingInfo = null;
                        }
                        if (pendingText != null) {
                            Screen.createWindowWithType(pendingTitle, pendingText, 3, true);
                            pendingTitle = null;
                            pendingText = null;
                        }
                        // MathUtil.hasBit tests the queued flags for 1 (profile edit prompt), 4
                        // (reactivate the current scene, or the level window when no screen is
                        // set) and 2 (refresh the level window's options). All flags are then
                        // cleared together.
                        if (pendingFlags > 0) {
                            if (MathUtil.hasBit(1, pendingFlags)) {
                                ActionDispatcher2.promptEditProfile(true, true);
                            }
                            if (MathUtil.hasBit(4, pendingFlags)) {
                                Screen scene = PathController.level;
                                if (hasCurrentScreen() && ActionDispatcher2.currentDialog != null) {
                                    scene = ActionDispatcher2.currentDialog.getScene();
                                }
                                Screen.activate(scene, (byte) 0, true);
                            }
                            if (MathUtil.hasBit(2, pendingFlags)) {
                                Screen.updateOptions(PathController.level);
                            }
                            pendingFlags = 0;
                        }
                        TileMap dialog;
                        if ((dialog = ActionDispatcher2.currentDialog) != null && !Screen.hasWindow()
                                && GameMIDlet.display.getCurrent() == this && hasCurrentScreen()) {
                        }
                        // Sessions and sprites update every frame. If tryAttackNearby returns
                        // true, the queued path steps are dropped and this update stops before
                        // direction keys, camera and screen updates.
                        ActionDispatcher2.updateSessions();
                        ActionDispatcher2.player.refreshSprites();
                        boolean moved;
                        if (moved = ActionDispatcher2.tryAttackNearby()) {
                            PathController.steps.removeAllElements();
                            break;
                        }
                        // Direction handling uses lastKeyCode, the key still held, rather than the
                        // one-shot key, so holding a key keeps steering.
                        PathController.handleDirectionKey(lastKeyCode);
                        if (ActionDispatcher2.currentDialog != null) {
                            ActionDispatcher2.currentDialog.centerCamera(ActionDispatcher2.player);
                        }
                        // With a screen set, that screen's update replaces PacketFactory.poll for
                        // this frame.
                        if (hasCurrentScreen()) {
                            currentScreen.update();
                            break;
                        }
                        PacketFactory.poll();
                        break;
                    case 4:
                        // Nothing is drawn for this state while a window covering the whole
                        // screen is open.
                        if (!Painter.enabled) {
                            break;
                        }
                        // Drawing order is background, dialog map, projectiles, then either the
                        // current screen or the player info, level window and auto-path label. In
                        // drawString, anchor 17 is HCENTER | TOP.
                        Painter.fillBackground(graphics);
                        if (ActionDispatcher2.currentDialog != null) {
                            ActionDispatcher2.currentDialog.paint(graphics, true);
                        }
                        Projectile.renderAll(graphics);
                        if (hasCurrentScreen()) {
                            currentScreen.draw(graphics);
                        } else {
                            Painter.drawPlayerInfo(graphics, ActionDispatcher2.player);
                            if (PathController.level != null) {
                                PathController.level.paintWindow(graphics);
                            }
                            if (ActionDispatcher2.player.isAutoMoving()) {
                                graphics.setColor(0xFFFF00);
                                graphics.drawString("Tự dò đường...", width / 2, height / 2, 17);
                            }
                        }
                }
                break;
            // A missing battleData adds a note and falls back to state 14. Otherwise a BattleView
            // is built on the current dialog, and ActionDispatcher2 flag 16384 is consumed here:
            // it is cleared and turned into flag 512 on the view.
            case 30:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (battleData == null) {
                            ChatMessage.addSystemNote("Khởi tạo battle thất bại ");
                            nextState = 14;
                        } else {
                            ResourceCache.requestVisible();
                            if ((battle = new BattleView(battleData, ActionDispatcher2.currentDialog)) != null) {
                                if (ActionDispatcher2.hasFlag(16384)) {
                                    ActionDispatcher2.setFlags(false, 16384);
                                    battle.setFlag(512, true);
                                }
                            }
                            nextState = 31;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            // The view ticks with the frame's key and paints itself. Leaving clears the battle
            // state on the player and its pet. The view itself is released by releaseBattle when
            // state 20 is entered.
            case 31:
                switch (phase) {
                    case 1:
                        popup = null;
                        break;
                    case 2:
                        if (battle != null) {
                            battle.tick(arg);
                        }
                        break;
                    case 3:
                        if (ActionDispatcher2.player != null) {
                            ActionDispatcher2.player.clearBattleState();
                            Player4 pet = (Player4) ActionDispatcher2.player.getPet();
                            if (pet != null) {
                                pet.clearBattleState();
                            }
                        }
                        break;
                    case 4:
                        if (battle != null) {
                            battle.paint(graphics);
                        }
                }
                break;
            // States 50, 52, 54, 58 and 61 share one pattern: close the windows and show the
            // loading background. On the first update they fall back to 14 with a note if their
            // data is null, or else go to the matching running state (51, 53, 55, 59, 62). Only 50
            // does extra work here, calling warData.enterBattle.
            case 50:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (warData == null) {
                            ChatMessage.addSystemNote("Khởi tạo War thất bại ");
                            nextState = 14;
                        } else {
                            warData.enterBattle();
                            nextState = 51;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            // Running states pass the frame's key to their data's update. States 51, 53, 55 and 62
            // apply bit 4 of pendingFlags by activating the mode's own screen and then clear the
            // flags. States 53, 55, 59 and 62 show a pending banner.
            case 51:
                switch (phase) {
                    case 1:
                        Screen.showNotice();
                        break;
                    case 2:
                        if (warData != null) {
                            warData.update(arg);
                            if (pendingFlags > 0) {
                                if (MathUtil.hasBit(4, pendingFlags)) {
                                    Screen.activate(warData.screen, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                        }
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                        if (warData != null) {
                            warData.render(graphics);
                        }
                }
                break;
            case 52:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (sectData == null) {
                            ChatMessage.addSystemNote("Khởi tạo phó bản đoàn đội thất bại!");
                            nextState = 14;
                        } else {
                            nextState = 53;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            case 53:
                switch (phase) {
                    case 1:
                        Screen.showNotice();
                        break;
                    case 2:
                        if (sectData != null) {
                            sectData.update(arg);
                            if (pendingFlags > 0) {
                                if (MathUtil.hasBit(4, pendingFlags)) {
                                    Screen.activate(sectData.screen, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingMessage != null) {
                                MessageBoard.addBanner(pendingMessage, 0);
                                pendingMessage = null;
                            }
                        }
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                        if (sectData != null) {
                            sectData.paint(graphics);
                            Projectile.renderAll(graphics);
                        }
                }
                break;
            case 54:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (arenaData == null) {
                            ChatMessage.addSystemNote("Khởi tạo trường đấu thất bại!");
                            nextState = 14;
                        } else {
                            nextState = 55;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            case 55:
                switch (phase) {
                    case 1:
                        Screen.activate(arenaData.scene, (byte) 0, true);
                        break;
                    case 2:
                        if (arenaData != null) {
                            arenaData.update(arg);
                            if (pendingFlags > 0) {
                                if (MathUtil.hasBit(4, pendingFlags)) {
                                    Screen.activate(arenaData.scene, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingMessage != null) {
                                MessageBoard.addBanner(pendingMessage, 0);
                                pendingMessage = null;
                            }
                        }
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                        if (arenaData != null) {
                            arenaData.render(graphics);
                        }
                }
                break;
            case 58:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (teamData == null) {
                            ChatMessage.addSystemNote("Khởi tạo Đấu Trường Thiên Không thất bại!");
                            nextState = 14;
                        } else {
                            nextState = 59;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            case 59:
                switch (phase) {
                    case 2:
                        if (teamData != null) {
                            teamData.update(arg);
                            if (pendingMessage != null) {
                                MessageBoard.addBanner(pendingMessage, 0);
                                pendingMessage = null;
                            }
                        }
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                        if (teamData != null) {
                            Challenge arena = teamData;
                            Graphics g = graphics;
                            Challenge arenaRef = arena;
                            if (arena.screen != null) {
                                arenaRef.screen.paintWindow(g);
                            }
                        }
                }
                break;
            // WaypointMap is ticked with the key and painted; leaving releases its instance.
            case 60:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        break;
                    case 2:
                        WaypointMap.tick(arg);
                        break;
                    case 3:
                        WaypointMap.releaseInstance();
                        break;
                    case 4:
                        WaypointMap.paint(graphics);
                }
                break;
            case 61:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        if (raidData == null) {
                            ChatMessage.addSystemNote("Khởi tạo phó bản đoàn đội thất bại!");
                            nextState = 14;
                        } else {
                            nextState = 62;
                        }
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            case 62:
                switch (phase) {
                    case 1:
                        Screen.showNotice();
                        break;
                    case 2:
                        if (raidData != null) {
                            raidData.update(arg);
                            if (pendingFlags > 0) {
                                if (MathUtil.hasBit(4, pendingFlags)) {
                                    Screen.activate(raidData.screen, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingMessage != null) {
                                MessageBoard.addBanner(pendingMessage, 0);
                                pendingMessage = null;
                            }
                        }
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                        if (raidData != null) {
                            raidData.paint(graphics);
                            Projectile.renderAll(graphics);
                        }
                }
                break;
            // The first update always adds a note and goes to state 14.
            case 63:
                switch (phase) {
                    case 1:
                        Screen.closeAll();
                        Painter.prepareLoading();
                        break;
                    case 2:
                        ChatMessage.addSystemNote("Quảng cáo sơ khai hóa thất bại");
                        nextState = 14;
                        break;
                    case 4:
                        Painter.drawLoadingBackground(graphics);
                }
                break;
            // Only fills the background, in its leave and paint phases.
            case 64:
                switch (phase) {
                    case 3:
                        Painter.fillBackground(graphics);
                        break;
                    case 4:
                        Painter.fillBackground(graphics);
                }
                break;
            // Entering disconnects. Each update with no window open reopens an error window with
            // errorText, so closing it brings it back until an effect state takes over. Leaving
            // clears errorText.
            case 127:
                switch (phase) {
                    case 1:
                        PacketFactory.disconnect();
                        Screen.closeAll();
                        break;
                    case 2:
                        if (!Screen.hasWindow()) {
                            Screen.createWindowWithMode(TextTables.getText(14), errorText, (byte) 5, true);
                        }
                        break;
                    case 3:
                        errorText = null;
                        Screen.closeAll();
                }
        }
        return nextState;
    }

    /**
     * Builds the popup once and reuses it; the title is set only at creation, and state 15's
     * update retitles it itself. The popup is pushed when there is no top window or the top
     * window's getChildCount() isn't 218. RoomList then receives the popup layout's width and
     * height.
     */
    private static final void showPopup(String title) {
        if (popup == null) {
            popup = Screen.createWindow(218);
            Screen.setTitle(popup, title, true);
            popup.centerRoot();
        }
        Screen top = Screen.topWindow();
        if (top == null || top.getChildCount() != 218) {
            Screen.pushWindow(popup);
        }

        if (popup != null) {
            RoomList.setResolution(popup.getLayout().getWidth(), popup.getLayout().getHeight());
        }
    }

    /**
     * Adds the flags to pendingFlags through MathUtil.setBit(true, ...). They stay there until
     * state 20, 51, 53, 55 or 62 handles them.
     */
    public static void queueFlags(int flags, boolean merge) {
        pendingFlags = MathUtil.setBit(true, flags, pendingFlags);
    }

    /**
     * An empty body queues nothing, and an empty title becomes TextTables text 15. A second call
     * before state 20's next update replaces the earlier pair.
     */
    public static void setPendingMessage(String title, String body) {
        if (MathUtil.isEmpty(body)) {
            return;
        }
        if (MathUtil.isEmpty(title)) {
            title = TextTables.getText(15);
        }
        pendingTitle = title;
        pendingText = body;
    }

    /**
     * Empty text is ignored; otherwise it replaces any queued info until state 20 shows it.
     */
    public static void setPendingInfo(String info) {
        if (MathUtil.isEmpty(info)) {
            return;
        }
        pendingInfo = info;
    }

    /**
     * battleData is always dropped. When a view exists, units 0 to 33 have their battle image,
     * frames, effect, target, skill and state cleared, null units being skipped. The view is then
     * dropped and garbage collection requested.
     */
    public static void releaseBattle() {
        battleData = null;
        if (battle != null) {
            BattleView b = battle;
            for (int i = 0; i < 34; ++i) {
                Player4 unit = b.getUnit(i);
                if (unit != null) {
                    unit.battleImage = null;
                    unit.battleFrames = null;
                    unit.battleEffect = null;
                    unit.battleTarget = null;
                    unit.battleSkill = null;
                    unit.battleState = null;
                }
            }
            battle = null;
            System.gc();
        }
    }

    /**
     * Reads the size from the static instance, so instance must be set before state 4 or 5 is
     * entered. A 240 by 320 canvas gives 240x320. The title image is loaded only when it isn't
     * already held.
     */
    private void updateScreenSize() {
        int h = instance.getHeight();
        int w = instance.getWidth();
        screenSize = new StringBuffer().append(w).append("x").append(h).toString();

        if (Painter.titleImage == null) {
            Painter.titleImage = ScreenUtil.loadImage("/common/ti.png");
        }
    }

    /**
     * The clip is reset to the full screen first. Then come the background, the centred title
     * image, the version as "v" plus ActionDispatcher2.caption at point (width, 0), and a credit
     * line at the bottom centre point.
     */
    private static void drawSplash(Graphics g) {
        g.setClip(0, 0, width, height);
        Painter.fillBackground(g);
        if (Painter.titleImage != null) {
            g.drawImage(Painter.titleImage, halfWidth, halfHeight, 3);
        }
        g.setColor(16777215);
        Painter.drawText(g, 0, 16777215, new StringBuffer().append("v").append(ActionDispatcher2.caption).toString(), width, 0, 24);
        Painter.drawText(g, 0, 16777215, "©2011 Nimbus Works", halfWidth, height, 33);
    }

    /**
     * True while teamData is held, which states 58 and 59 read.
     */
    public static boolean hasArena() {
        return teamData != null;
    }

    /**
     * serviceRepaints right after repaint carries out the paint before returning. run() relies on
     * this to paint each frame, and state 2 relies on it to show its loading screen before
     * loading.
     */
    public final void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /**
     * Stores the Graphics in the static graphics field for handleState's paint phase, and switches
     * to the small font when another is active. Layers are drawn in this order: state, overlay,
     * events, windows, messages, network status (only when there is no popup), foreground.
     */
    public final void PAINT(Graphics g) {
        if (blank) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            return;
        }

        graphics = g;
        if (g.getFont() != ScreenUtil.smallFont) {
            graphics.setFont(ScreenUtil.smallFont);
        }

        handleState(state, 4, 0);

        Painter.drawOverlay(graphics);
        MessageBoard.drawEvents(graphics);
        Screen.paintAll(graphics);
        MessageBoard.drawMessages(graphics);
        if (PacketFactory.ready) {
            if (popup == null) {
                PacketFactory.drawStatus(graphics);
            }
        }
        Painter.drawForeground(graphics);
        // When ActionDispatcher2.bagHelper is set, it is refreshed after every paint.
        if (ActionDispatcher2.bagHelper != null) {
            ActionDispatcher2.bagHelper.refresh();
        }
    }

    /**
     * The codes -6 and -7 are stored as they come, with no game-action mapping or '*' handling.
     * Other keys whose game action is 1, 2, 5, 6 or 8 (UP, LEFT, RIGHT, DOWN, FIRE in the MIDP
     * Canvas constants) become '2', '4', '6', '8' and '5', so directional keys arrive as keypad
     * digits.
     */
    protected final void leyPressed(int key) {
        if (key == -6 || key == -7) {
            keyCode = key;
            lastKeyCode = key;
            return;
        }

        int action = getGameAction(key);
        switch (action) {
            case 1:
                key = '2';
                break;
            case 2:
                key = '4';
                break;
            case 5:
                key = '6';
                break;
            case 6:
                key = '8';
                break;
            case 8:
                key = '5';
        }

        keyCode = key;
        lastKeyCode = key;
        lastInputTime = System.currentTimeMillis();

        // '*' followed by another key within 500 ms is combined into one code
        if (pendingKeyPrefix == 0) {
            // Example: '*' (42) stores 42 << 8 = 10752; a '5' (53) within 500 ms then gives
            // keyCode 10752 | 53 = 10805 and clears lastKeyCode, so the pair isn't treated as
            // held. The lone '*' also stays in keyCode, so an update between the two presses sees
            // it. After 500 ms the prefix is dropped and the second key goes through alone.
            if (keyCode == '*') {
                pendingKeyPrefix = keyCode << 8;
                prefixTime = System.currentTimeMillis();
                return;
            }
        } else {
            if (System.currentTimeMillis() - prefixTime < 500L) {
                keyCode = keyCode | pendingKeyPrefix;
                prefixTime = 0L;
                lastKeyCode = 0;
            }
            pendingKeyPrefix = 0;
        }
    }

    /**
     * Any release clears the held key, whichever key it was.
     */
    protected final void leyReleased(int key) {
        lastKeyCode = 0;
    }

    /**
     * True once a key is down and 500 ms have passed since the last key or pointer press.
     */
    public static boolean isKeyHeld() {
        if (lastKeyCode == 0) {
            return false;
        }
        return System.currentTimeMillis() - lastInputTime >= 500L;
    }

    // pointer positions are packed as x in the low 15 bits and y above them
    protected final void pointerPressed(int x, int y) {
        if (blank) {
            return;
        }

        lastInputTime = System.currentTimeMillis();
        pointerPos = (y << 15) | x;
        pressPos = (y << 15) | x;
    }

    protected final void pointerDragged(int x, int y) {
        if (blank) {
            return;
        }
        dragPos = (y << 15) | x;
    }

    /**
     * Setting pointerPos to the "none" value ends the hold, and releasePos records the release
     * point until update() clears it after one state update.
     */
    protected final void pointerReleased(int x, int y) {
        if (blank) {
            return;
        }
        pointerPos = Integer.MIN_VALUE;
        releasePos = (y << 15) | x;
    }

    /**
     * Works like isKeyHeld: true when the pointer is still down and 500 ms have passed since the
     * last input.
     */
    public static boolean isPointerHeld() {
        if (pointerPos == Integer.MIN_VALUE) {
            return false;
        }
        return System.currentTimeMillis() - lastInputTime >= 500L;
    }

    public static void clearPointer() {
        pointerPos = Integer.MIN_VALUE;
    }

    /**
     * Returns -1 for Integer.MIN_VALUE, the "no position" value; otherwise the low 15 bits.
     */
    public static int getPointerX(int pos) {
        return pos == Integer.MIN_VALUE ? -1 : (pos & 0x7FFF);
    }

    public static int getPointerY(int pos) {
        return pos == Integer.MIN_VALUE ? -1 : (pos >> 15 & 0x7FFF);
    }

    /**
     * handleState calls this after a form submit so the stored keys don't act a second time.
     */
    public static void resetKeyState() {
        keyCode = 0;
        lastKeyCode = 0;
    }

    public static void resetPointerState() {
        pressPos = Integer.MIN_VALUE;
        dragPos = Integer.MIN_VALUE;
        releasePos = Integer.MIN_VALUE;
        pointerPos = Integer.MIN_VALUE;
    }

    /**
     * Sets the starting values from the static initializer: state 1, no key, every pointer field
     * at Integer.MIN_VALUE, and blank true until run() starts. Fields not listed here keep the
     * Java defaults of 0, null and false.
     */
    public static void cinitclone() {
        graphics = null;
        state = 1;
        keyCode = 0;
        lastKeyCode = 0;
        pendingKeyPrefix = 0;
        prefixTime = 0L;
        dragPos = Integer.MIN_VALUE;
        pressPos = Integer.MIN_VALUE;
        releasePos = Integer.MIN_VALUE;
        pointerPos = Integer.MIN_VALUE;
        pageItems = null;
        currentScreen = null;
        frameCounter = 0;
        blinkPhase = 0;
        blank = true;
        popup = null;
        unusedText = null;
        pendingMessage = null;
        pendingTitle = null;
        pendingText = null;
        pendingInfo = null;
        splashShown = false;
        screenSize = null;
    }

    /**
     * Resets every static field to 0, null or false and drops instance. Unlike cinitclone, it
     * leaves state at 0 and the pointer fields at 0 rather than Integer.MIN_VALUE.
     */
    public static void clears() {
        instance = null;
        graphics = null;
        state = 0;
        stepCount = 0;
        width = 0;
        height = 0;
        halfWidth = 0;
        halfHeight = 0;
        keyCode = 0;
        lastKeyCode = 0;
        pendingKeyPrefix = 0;
        prefixTime = 0L;
        dragPos = 0;
        pressPos = 0;
        releasePos = 0;
        pointerPos = 0;
        lastInputTime = 0L;
        logoTime = 0L;
        logoIndex = 0;
        pageIndex = 0;
        pageCount = 0;
        errorText = null;
        items = null;
        pageItems = null;
        currentScreen = null;
        frameCounter = 0;
        blinkPhase = 0;
        blank = false;
        exitUrl = null;
        popup = null;
        pendingFlags = 0;
        unusedText = null;
        pendingMessage = null;
        pendingTitle = null;
        pendingText = null;
        pendingInfo = null;
        battleData = null;
        battle = null;
        arenaData = null;
        teamData = null;
        sectData = null;
        extraData = null;
        splashShown = false;
        raidData = null;
        warData = null;
        screenSize = null;
    }
}
