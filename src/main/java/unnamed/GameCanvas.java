/*
 * Runs a MIDP game's main loop as a state machine over integer screen states, with enter, update,
 * leave and paint handlers for each state routed through one dispatch method. run drives the loop:
 * each tick, update sends keep-alives, polls queued state changes, lets an active dialog consume
 * input, asks the current state for a successor, performs leave-then-enter transitions, and then
 * the canvas repaints. Input callbacks record keys and packed pointer positions in static fields
 * that the next tick reads and clears. Static fields also carry the page list, pending messages
 * and actions posted by other code, and the per-mode objects that their setup states check before
 * moving on.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Form;

public final class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;
	public static Graphics graphics;
	/**
	 * Current state id. It is 1 at startup, when the logos show, and the value 99 ends run's loop.
	 * A value without a case in dispatch does nothing.
	 */
	public static int state;
	/**
	 * Step counter for the current state, reset on enter, so that one-shot work in update (sending
	 * a packet, showing a window) happens only once.
	 */
	private static int stepCounter;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/**
	 * Key code for a single tick: leyPressed sets it, and update reads and zeroes it, so each
	 * press reaches dispatch once.
	 */
	public static int keyCode;
	/**
	 * Key still held down. Release clears it. isKeyHeld uses it, and so does state 20's movement
	 * handling, which reads it every tick instead of keyCode.
	 */
	public static int lastKey;
	/**
	 * After a star press this holds 42 shifted left by 8 bits, waiting up to 500 ms for a second
	 * key to combine with.
	 */
	private static int pendingKeyPrefix;
	private static long pendingKeyTime;
	/**
	 * Each pointer field holds x | (y << 15), or Integer.MIN_VALUE when there is no event.
	 */
	public static int dragPos;
	public static int pressedPos;
	public static int releasePos;
	public static int heldPos;
	private static long lastInputTime;
	/**
	 * Deadline after which state 1 loads the next logo, set two seconds after each load.
	 */
	private static long logoLoadTime;
	public static int logoIndex;
	/**
	 * Zero-based page into items, with three entries per page. pageCount is set on entering state
	 * 6.
	 */
	private static byte pageIndex;
	public static byte pageCount;
	public static String alertText;
	/**
	 * Source list of Character entries that buildPage slices into pages.
	 */
	public static Vector items;
	/**
	 * Three-slot slice of items for the current page. Slots past the end of items stay null.
	 */
	public static Character[] visibleItems;
	/**
	 * Overlay or cutscene screen. While it is set, it takes over updating and drawing in state 20.
	 */
	private static TeamBattle currentScreen;
	public static int frameCounter;
	/**
	 * Flips between 0 and 1 every eighth frame and drives blinking text.
	 */
	public static int blinkPhase;
	/**
	 * True until the first state's enter handler has run. While it is set, paint draws only black
	 * and pointer events are ignored.
	 */
	private static boolean loading;
	/**
	 * URL opened during shutdown; quit sets it.
	 */
	private static String exitUrl;
	/**
	 * Cached loading popup (menu 218) built by showPopup. Several enter handlers null it so that a
	 * fresh one is built.
	 */
	private static MenuScreen popup;
	private Image logoImage = null;
	/**
	 * Bit set of deferred UI actions. setPendingAction merges bits in, and the running state's
	 * update consumes them.
	 */
	private static int pendingActions;
	public static String extraText;
	public static String pendingMessage;
	/**
	 * Parts of a deferred message window, set by setPendingDialog and shown by state 20.
	 */
	private static String pendingTitle;
	private static String pendingBody;
	private static String pendingNotice;
	public static Battle battleData;
	public static BattleCanvas battle;
	public static ArenaBattle dungeon;
	public static Announcement tournament;
	public static TeamDungeon alliance;
	public static ServerList hud;
	public static boolean ready;
	public static Battle3 siege;
	public static Battle2 war;
	public static String screenSize;

	static {
		// Registers the class with Static before cinitclone assigns the start values.
		Static.regClass(3);
		cinitclone();
	}

	/**
	 * Advances one page and rebuilds visibleItems. With a single page, or when already on the last
	 * page, it shows a help window and returns false. Example: pageCount 3 with pageIndex 2 is
	 * refused.
	 */
	public static boolean nextPage() {
		if ((pageCount > 1 && pageIndex < pageCount - 1 ? 1 : 0) == 0) {
			MenuScreen.createHelpWindow("Đã là trang cuối! ");
			return false;
		}

		pageIndex++;
		buildPage();
		return true;
	}

	/**
	 * Mirror of nextPage. It is refused when pageIndex is 0 or when there is only one page.
	 */
	public static boolean prevPage() {
		if ((pageCount > 1 && pageIndex > 0 ? 1 : 0) == 0) {
			MenuScreen.createHelpWindow("Đã là trang đầu!");
			return false;
		}

		pageIndex--;
		buildPage();
		return true;
	}

	/**
	 * Copies items from pageIndex*3 up to pageIndex*3+3 (exclusive) into a fresh three-slot array.
	 * It then moves the entry whose id equals AccountManager.cachedLevel to slot 0 by swapping.
	 * Example: pageIndex 1 takes items 3, 4 and 5; if item 5 matches, the slots become 5, 4, 3.
	 */
	private static void buildPage() {
		if (items == null) {
			return;
		}
		int start;
		int end = (start = pageIndex * 3) + 3;
		int count = 0;
		visibleItems = new Character[3];
		for (int index = 0; index < items.size(); index++) {
			if (index >= start && index < end) {
				if (count >= visibleItems.length) {
					break;
				}
				Character item = (Character) items.elementAt(index);
				visibleItems[count++] = item;
			}
		}

		// State 11's leave handler stores the player id in cachedLevel, so the entry chosen last
		// comes first on its page.
		int level;
		level = AccountManager.cachedLevel;
		if (visibleItems != null) {
			for (int index = 0; index < visibleItems.length; index++) {
				Unit unit;

				if ((unit = visibleItems[index]) != null && unit.getId() == level) {
					if (index != 0) {
						Character item = visibleItems[0];
						visibleItems[0] = visibleItems[index];
						visibleItems[index] = item;
					}
					return;
				}
			}
			return;
		}
	}

	/**
	 * Counts the non-null slots, or returns 0 when no page has been built. State 6 treats a zero
	 * count as a reason to select server 0 directly.
	 */
	private static int countVisible() {
		if (visibleItems == null) {
			return 0;
		} else {
			int count = 0;
			for (int i = 0; i < visibleItems.length; i++) {
				if (visibleItems[i] != null) {
					count++;
				}
			}

			return count;
		}
	}

	/**
	 * Returns the entry in that slot. It returns null for an index outside the page array's range
	 * of 0 to 2, or when no page exists.
	 */
	public static Character getItem(int index) {
		if (visibleItems == null) {
			return null;
		}
		if (index >= 0 && index < visibleItems.length) {
			return visibleItems[index];
		} else {
			return null;
		}
	}

	public static boolean hasScreen() {
		if (currentScreen != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ends the overlay: clears the map's scene, resets the player's state and drops currentScreen.
	 * State 20 then returns to its normal player update and heartbeat.
	 */
	public static void closeScreen() {
		if (AccountManager.currentScreen != null) {
			AccountManager.currentScreen.clearScene();
		}
		currentScreen = null;
		if (AccountManager.player != null) {
			AccountManager.player.resetState();
		}
		MenuScreen.enableOption4();
	}

	/**
	 * Mode 0 starts screen as an overlay on the current map. Mode 1 starts it as a scene, which
	 * requires a Cutscene, or the cast throws ClassCastException. Both modes need
	 * AccountManager.currentScreen to be set. Any other mode leaves currentScreen unchanged but
	 * still calls enableOption4.
	 */
	public static void setScreen(TeamBattle screen, byte mode) {
		switch (mode) {
			case 0 :
				currentScreen = screen;
				AccountManager.currentScreen.startOverlay((TeamBattle) screen);
				break;

			case 1 :
				currentScreen = (Cutscene) screen;
				AccountManager.currentScreen.startScene(screen);
				break;
		}
		MenuScreen.enableOption4();
	}

	public static TeamBattle getScreen() {
		return currentScreen;
	}

	/**
	 * Takes all sizes from the full-screen canvas; for example, 240x320 gives a centre of 120,160.
	 * A non-blank "cp" application property is parsed into AccountManager.index, with 0 passed as
	 * the default.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		Painter.width = screenWidth;
		NotificationManager.getInstance();
		String appProperty;
		if (!MathUtil.isBlank(appProperty = GameMIDlet.instance.getAppProperty("cp"))) {
			AccountManager.index = MathUtil.parseInt(appProperty.trim(), 0);
		}
	}

	public final void run() {
		// Paints once before the first enter handler runs; loading still forces this frame to be
		// black.
		repaintNow();
		dispatch(state, 1, 0);
		// loading is cleared only after the first enter, so painting and pointer input start once
		// state 1 is set up.
		loading = false;
		try {
			while (state != 99) {
				long currentTimeMillis = System.currentTimeMillis();
				// Example: frames 8, 16 and 24 flip blinkPhase. The counter wraps to 0 after
				// passing 9999.
				if ((++frameCounter & 7) == 0) {
					blinkPhase = 1 - blinkPhase;
				}
				if (frameCounter > 9999) {
					frameCounter = 0;
				}
				update();
				repaintNow();
				int delay;
				// The time elapsed since this tick began feeds MathUtil.clamp, so the sleep length
				// depends on how long update and repaint took.
				MathUtil.sleep((long) (delay = MathUtil.clamp(65, (int) -(System.currentTimeMillis() - currentTimeMillis), 5, 65)));
			}
		} catch (Exception ex) {
			// Any exception ends the loop with an error form showing its text. The shutdown steps
			// below are skipped on this path.
			Form form;
			(form = new Form("Vận hành lỗi")).append(ex.toString());
			GameMIDlet.display.setCurrent(form);
			return;
		}
		// On a normal exit the game saves, disconnects and stops the network. If exitUrl is set,
		// it pauses 200 ms and opens it. Finally it destroys the MIDlet.
		SaveData.save();
		PacketBuilder.disconnect();
		Dispatcher.dispatchAll();
		Network2.shutdown();
		if (!MathUtil.isBlank(exitUrl)) {
			MathUtil.sleep(200L);
			MathUtil.openUrl(exitUrl);
		}
		GameMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Stores the URL to open on exit and queues 99 through AccountManager. run's loop ends once
	 * state becomes 99.
	 */
	public static void quit(String message) {
		exitUrl = message;
		AccountManager.queueBox(99);
	}

	/**
	 * One game tick. Network and notification work runs first. keyCode is read and zeroed so each
	 * press is seen once. A successor returned by dispatch is applied in order: leave on the old
	 * state, then the assignment, then enter on the new state. A result of 0, or the current
	 * state, means stay.
	 */
	public final void update() {
		PacketBuilder.sendKeepAlive();
		AccountManager.checkTarget();
		if (Painter.overlay != null) {
			Painter.overlay.tick();
		}
		ServerList.tickTimeout();
		NotificationManager.updateQueues();
		MenuScreen.handlePointer();
		int unused = 0;
		int key = keyCode;
		keyCode = 0;
		int next;
		if ((next = dispatch(state, 2, key)) != 0 && next != state) {
			dispatch(state, 3, 0);
			state = next;
			dispatch(state, 1, 0);
		}
		// Pointer fields persist across ticks until a release has been handled. Then all of them
		// are reset together, so a tap is not processed twice.
		if (releasePos != Integer.MIN_VALUE) {
			clearPointers();
		}
	}

	// event: 1 = enter, 2 = update (returns the next state or 0), 3 = leave, 4 = paint
	private int dispatch(int screenId, int event, int arg) {
		// For update events, packets are processed first. Any nonzero value from
		// AccountManager.pollQueued that differs from the current state is returned at once,
		// skipping the state's handler. An active dialog then consumes input, and keys and
		// pointers are cleared so the state does not also react. States and events without a case
		// return 0.
		int result = 0;
		if (event == 2) {
			PacketBuilder.processPackets();
			int pollResult;
			if ((pollResult = AccountManager.pollQueued()) != 0 && pollResult != screenId) {
				return pollResult;
			}
			if (GameDialog.activeDialog != null) {
				GameDialog.activeDialog.dispatchCommand();
				clearKeys();
				clearPointers();
			}
		}
		int next;
		switch (screenId) {
			// Logo sequence. Enter sets logoIndex to -1, so the first update loads /logo/0.png.
			case 1 :
			{
				int arg1 = arg;
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					case 1 :
						logoIndex = -1;
						break;
					case 2 :
						// A positive key code, or logoIndex reaching 3, moves to state 2.
						// Otherwise, each time the deadline passes, the loop advances logoIndex
						// and loads the next image, skipping any index whose image fails to load.
						// Example: logos 0, 1 and 2 each show for about 2 s; after index 3 loads,
						// the next update leaves.
						if (arg1 <= 0 && logoIndex < 3) {
							if (System.currentTimeMillis() > logoLoadTime) {
								do {
									if (logoIndex >= 3) {
										break;
									}
									logoIndex++;
									canvas.logoImage = null;
									canvas.logoImage = GameUtils.loadImage(new StringBuffer().append("/logo/").append(logoIndex).append(".png").toString());
									logoLoadTime = System.currentTimeMillis() + 2000L;
								} while (canvas.logoImage == null);
							}
						} else {
							return 2;
						}
						break;
					case 3 :
						canvas.logoImage = null;
						logoIndex = 0;
						System.gc();
						break;
					case 4 :
						if (canvas.logoImage != null) {
							graphics.setColor(0);
							// Logo 1 is drawn on white and the others on black. Anchor 3 (HCENTER
							// | VCENTER) centres the image on the screen.
							if (logoIndex == 1) {
								graphics.setColor(16777215);
							}
							graphics.fillRect(0, 0, screenWidth, screenHeight);
							graphics.drawImage(canvas.logoImage, centerX, centerY, 3);
						}
						break;
				}
				return 0;
			}
			// Startup loading. Enter repaints first, so this state's HUD frame appears before the
			// blocking resource and save loading. It then copies the MIDlet-Version, handset and
			// quitUrl properties into AccountManager fields when they are present. Update moves
			// straight to state 5.
			case 2 :
			{
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					case 1 :
					{
						canvas.repaintNow();
						ResourceLoader.loadIndexes();
						Painter.resetPainter();
						TileMap.computeViewport();
						SaveData.load();
						String appProperty;
						if (!MathUtil.isBlank(appProperty = GameMIDlet.instance.getAppProperty("MIDlet-Version"))) {
							AccountManager.title = appProperty.trim();
						}
						String appProperty1;
						if (!MathUtil.isBlank(appProperty1 = GameMIDlet.instance.getAppProperty("handset"))) {
							AccountManager.subtitle = appProperty1.trim();
						}
						String appProperty2;
						if (!MathUtil.isBlank(appProperty2 = GameMIDlet.instance.getAppProperty("quitUrl"))) {
							AccountManager.message = appProperty2.trim();
						}
						break;
					}

					case 2 :
						return 5;

					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			// Press-to-continue screen. It stays until a key code or a pointer release arrives,
			// then goes to state 5. The prompt is drawn only while blinkPhase is 1.
			case 4 :
			{
				int arg1 = arg;
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						canvas.updateScreenSize();
						break;
					case 2 :
						if (arg1 == 0 && releasePos == Integer.MIN_VALUE) {
							break;
						}
						return 5;
					case 4 :
						paintOverlay(graphics);
						if (blinkPhase != 0) {
							Painter.drawText(graphics, 0, 16777215, "Nhấn tiếp tục", centerX, screenHeight - 50, 33);
						}
						break;
				}
				return 0;
			}
			// Main menu. AccountManager.isMessagePending picks which menu opens. Update never
			// returns a successor, so leaving this state depends on the queue polled in dispatch.
			// Leave drops the title image that updateScreenSize loaded.
			case 5 :
			{
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					case 1 :
						popup = null;
						AccountManager.resetAll();
						MenuScreen.closeAll();
						canvas.updateScreenSize();
						if (AccountManager.isMessagePending()) {
							MenuScreen.openLoginMenu();
						} else {
							MenuScreen.openStartMenu();
						}
						break;
					case 3 :
						Painter.titleImage = null;
						System.gc();
						break;
					case 4 :
						paintOverlay(graphics);
						break;
				}
				next = 0;
				break;
			}
			case 6 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
					{
						AccountManager.setFlag(true, 4);
						popup = null;
						AccountManager.resetAll();
						logoIndex = -1;
						MenuScreen.closeAll();
						if (items != null) {
							// The page count is items divided by three, rounded up. Example: 7
							// items give 2, plus 1 for the remainder, so 3 pages.
							pageCount = (byte) (items.size() / 3);
							if (items.size() % 3 > 0) {
								pageCount++;
							}
							pageIndex = 0;
						}
						buildPage();
						MenuScreen menu;
						(menu = MenuScreen.createScreen(216)).initHandler();
						menu.centerRoot();
						MenuScreen.pushScreen(menu);
						MenuScreen.showMenu(menu);
						// If the first page has nothing on it, server 0 is selected without
						// waiting for input.
						if (countVisible() <= 0) {
							ActionDispatcher.selectServer(0);
						}
						break;
					}

					// Leave frees both lists and resets logoIndex.
					case 3 :
						visibleItems = null;
						items = null;
						System.gc();
						logoIndex = 0;
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				next = 0;
				break;
			}
			// Server list state. Leave releases the menu items and the messages it showed.
			case 8 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						MenuScreen.openServerList();
						AccountManager.showFirstMessage();
						break;
					case 3 :
						MenuItem.allItems = null;
						AccountManager.clearMessages();
						break;
				}
				next = 0;
				break;
			}
			case 11 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						showPopup(TextTable.getText(25));
						stepCounter = 0;
						break;
					case 2 :
						// The text packet is sent only on the first update. stepCounter stops
						// later ticks from resending while the state waits for a queued
						// transition.
						if (stepCounter == 0) {
							Packet packet;
							PacketBuilder.sendAndWaitWithTimeout(packet = PacketBuilder.createTextPacket(AccountManager.getPlayerId(), AccountManager.chatText), 90, 180);
							stepCounter++;
						}
						break;
					case 3 :
						// The stored id is the one that buildPage later moves to the front of its
						// page.
						AccountManager.cachedLevel = AccountManager.getPlayerId();
						SaveData.save();
						MenuScreen.closeAll();
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				next = 0;
				break;
			}
			case 12 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						showPopup(TextTable.getText(25));
						stepCounter = 0;
						break;

					case 2 :
						if (stepCounter == 0) {
							boolean ok;
							// Resends PacketBuilder.lastRequest once. If that call reports
							// failure, the state goes to 20 immediately.
							if (!(ok = PacketBuilder.sendAndWaitWithTimeout(PacketBuilder.lastRequest, 90, 180))) {
								return 20;
							}
							stepCounter++;
						}
						break;
					case 3 :
						MenuScreen.closeAll();
						PacketBuilder.lastRequest = null;
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				return 0;
			}
			case 13 :
			case 14 :
			{
				// State 14 sends the request with the flag set. State 13 also sets it when
				// GameTables.isNine99 accepts the current index and no overlay is active.
				boolean flag = screenId == 14;
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						showPopup(TextTable.getText(25));
						break;
					case 2 :
					{
						int index;

						index = AccountManager.getCurrentIndex();
						boolean flag1 = flag;
						if (GameTables.isNine99(index) && !hasScreen()) {
							flag1 = true;
						}
						Packet packet;
						// This runs on every update tick, so the packet is sent again each tick
						// while AccountManager.hasQueued(81) is true. Once it is false, the state
						// goes to 15 if a map exists without flag 8, and to 20 otherwise.
						PacketBuilder.sendAndWaitWithTimeout(packet = PacketBuilder.createFlaggedPacket(64, flag1), 90, 180);
						if (!AccountManager.hasQueued(81)) {
							return AccountManager.currentScreen != null && !AccountManager.currentScreen.hasFlag((byte) 8) ? 15 : 20;
						}
						break;
					}

					case 3 :
						MenuScreen.closeAll();
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				return 0;
			}
			case 15 :
			case 16 :
			{
				// State 16 sends the map request with its flag set, and state 15 sends it without.
				// Enter trims the caches and loads the map animation packs before sending.
				boolean flag = screenId == 16;
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					case 1 :
					{
						logoIndex = 0;
						stepCounter = 0;
						MenuScreen.closeAll();
						showPopup(TextTable.getText(26));
						ItemCache.trimCache();
						ResourceLoader.animPacks = ResourceLoader.loadPackData("/map/", 1);
						Packet packet;
						PacketBuilder.sendAndWaitWithTimeout(packet = PacketBuilder.createFlaggedPacket(15360, flag), 90, 180);
						break;
					}

					case 2 :
					{
						// The first update only shows the loading text, so it is painted before a
						// later update loads the map. The map loads unless an overlay screen is
						// active, and then the state goes to 20.
						if (stepCounter == 0) {
							MenuScreen.showLoading(popup, "Đang tạo trường cảnh...", false);
							stepCounter++;
						} else {
							// A null map stays in this state after showing an error window once,
							// because returning 0 means no transition.
							if (AccountManager.currentScreen == null) {
								if (stepCounter == 1) {
									MenuScreen.createTypedWindow(TextTable.getText(14), "gameMap trống!", (byte) 5, true);
									stepCounter++;
								}
								next = 0;
								int code = next;
								return code;
							}
							if (!hasScreen()) {
								AccountManager.currentScreen.load();
							}
							next = 20;
							int code = next;
							return code;
						}
						break;
					}

					case 3 :
						// Leave clears gameFlags and releases the animation packs and image cache
						// loaded for the map.
						PacketBuilder.gameFlags = 0;
						logoIndex = 0;
						MenuScreen.closeAll();
						ResourceLoader.clearAnimPacks();
						ResourceLoader.trimImageCache();
						System.gc();
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				next = 0;
				break;
			}
			case 20 :
			{
				int arg1 = arg;
				int event1 = event;
				GameCanvas canvas = this;
				switch (event1) {
					// Entering the world drops any battle and mode objects and builds the HUD menu
					// 211 once, keeping it in MoveController.gameState. Notifications are laid out
					// for the overlay screen when one is active, and for the HUD otherwise.
					case 1 :
						releaseBattle();
						war = null;
						alliance = null;
						siege = null;
						popup = null;
						MenuScreen.closeAll();
						if (MoveController.gameState == null) {
							(MoveController.gameState = MenuScreen.createScreen(211)).initHandler();
							MoveController.gameState.centerRoot();
							MenuScreen.updateOptionToggles(MoveController.gameState);
							NotificationManager.loadLayout(MoveController.gameState, true);
						}
						MenuScreen.enableOption4();
						MenuScreen.enableOption2();
						TileMap.updateHudLayout(MoveController.gameState);
						if (hasScreen()) {
							NotificationManager.loadLayout(AccountManager.getCurrentScreen(), false);
						} else {
							NotificationManager.loadLayout(MoveController.gameState, false);
						}
						PacketBuilder.saveLastPosition();
						MenuScreen.drawAvatarImage(MoveController.gameState);
						break;
					case 2 :
					{
						// A nonzero gameFlags value takes up the whole tick. The packet sent is
						// the flagged request 64 when the value equals flagD, and the pending
						// packet otherwise. The flags are then cleared.
						if (PacketBuilder.gameFlags != 0) {
							Packet packet;
							if (PacketBuilder.gameFlags == PacketBuilder.flagD) {
								packet = PacketBuilder.createFlaggedPacket(64, true);
							} else {
								packet = PacketBuilder.takePending();
							}
							PacketBuilder.gameFlags = 0;
							PacketBuilder.sendAndWait(packet);
							MenuScreen.enableOption2();
						} else {
							// Deferred alerts, notices and dialogs posted by other code are shown
							// here, once each, and then cleared.
							if (pendingMessage != null) {
								NotificationManager.addAlert(pendingMessage, 0);
								pendingMessage = null;
								AccountManager.applyBuff(false);
							}
							if (pendingNotice != null) {
								AccountManager.openDialog(pendingNotice);
								pendingNotice = null;
							}
							if (pendingBody != null) {
								MenuScreen.createMessageWindow(pendingTitle, pendingBody, 3, true);
								pendingTitle = null;
								pendingBody = null;
							}
							// Bit 1 prompts the account edit, bit 4 reopens the overlay's screen
							// or the HUD, and bit 2 refreshes the HUD toggles. All bits are then
							// cleared. Example: pendingActions 5 runs the prompt and the reopen.
							if (pendingActions > 0) {
								if (MathUtil.hasBit(1, pendingActions)) {
									AccountManager.promptAccountEdit(true, true);
								}
								if (MathUtil.hasBit(4, pendingActions)) {
									MenuScreen target = MoveController.gameState;
									if (hasScreen() && AccountManager.currentScreen != null) {
										target = AccountManager.currentScreen.getScreen();
									}
									MenuScreen.showScreen(target, (byte) 0, true);
								}
								if (MathUtil.hasBit(2, pendingActions)) {
									MenuScreen.updateOptionToggles(MoveController.gameState);
								}
								pendingActions = 0;
							}
							TileMap map;
							if ((map = AccountManager.currentScreen) != null && !MenuScreen.hasScreen() && (GameMIDlet.display.getCurrent() != canvas ? 1 : 0) == 0 && hasScreen()) {
								;
							}
							AccountManager.updateAll();
							AccountManager.player.tickPlayer();
							boolean done;
							// When tickMonsters returns true, queued movement steps are dropped,
							// and key handling, the camera and the overlay update are all skipped
							// for this tick.
							if (done = AccountManager.tickMonsters()) {
								MoveController.pendingSteps.removeAllElements();
							} else {
								// Uses lastKey, the key still held, so movement continues for as
								// long as a key stays down.
								MoveController.handleKey(lastKey);
								if (AccountManager.currentScreen != null) {
									AccountManager.currentScreen.updateCamera(AccountManager.player);
								}
								if (hasScreen()) {
									currentScreen.update();
								} else {
									PacketBuilder.heartbeat();
								}
							}
						}
						break;
					}

					case 4 :
						// Nothing is drawn until Painter.ready is true. The map is drawn first,
						// then effects, then either the overlay or the player with the HUD. While
						// the player is moving, yellow status text is drawn with anchor 17
						// (HCENTER | TOP) at the screen centre.
						if (Painter.ready) {
							Painter.drawClear(graphics);
							if (AccountManager.currentScreen != null) {
								AccountManager.currentScreen.paint(graphics, true);
							}
							Effect.paint(graphics);
							if (hasScreen()) {
								currentScreen.draw(graphics);
							} else {
								Painter.drawPlayer(graphics, AccountManager.player);
								if (MoveController.gameState != null) {
									MoveController.gameState.paint(graphics);
								}
								if (AccountManager.player.isMoving()) {
									graphics.setColor(16776960);
									graphics.drawString("Tự dò đường...", centerX, centerY, 17);
								}
							}
						}
						break;
				}
				next = 0;
				break;
			}
			// Battle setup. Without battleData it posts a chat message and goes to state 14.
			// Otherwise it builds the BattleCanvas on the current map, moves account flag 16384
			// over to battle flag 512, and goes to state 31.
			case 30 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (battleData == null) {
							ChatMessage.send("Khởi tạo battle thất bại ");
							return 14;
						}
						ItemCache.requestMissingItems();
						if ((battle = new BattleCanvas(battleData, AccountManager.currentScreen)) != null && AccountManager.hasFlag(16384)) {
							AccountManager.setFlag(false, 16384);
							BattleCanvas battle;
							(battle = this.battle).setFlag(512, true);
						}
						return 31;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			// Battle run. Update passes the tick's key code to the battle. Leave refreshes the
			// player's view and its target's view, and the target must be a Player2.
			case 31 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						popup = null;
						break;
					case 2 :
						if (battle != null) {
							battle.update(arg1);
						}
						break;
					case 3 :
						if (AccountManager.player != null) {
							AccountManager.player.refreshView();
							Player2 player1;
							if ((player1 = (Player2) AccountManager.player.getTarget()) != null) {
								player1.refreshView();
							}
						}
						break;
					case 4 :
						if (battle != null) {
							battle.render(graphics);
						}
						break;
				}
				next = 0;
				break;
			}
			// War setup and run (states 50 and 51) follow the battle pattern. Other code sets war;
			// a null war falls back to state 14, and state 51 forwards the key code each tick.
			case 50 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (war == null) {
							ChatMessage.send("Khởi tạo War thất bại ");
							return 14;
						}
						war.startBattle();
						return 51;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 51 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.enableOption4();
						break;
					case 2 :
						if (war != null) {
							war.updateBattle(arg1);
							// Only bit 4 of pendingActions is acted on here, reopening the war
							// screen. All other bits are discarded along with it.
							if (pendingActions > 0) {
								if (MathUtil.hasBit(4, pendingActions)) {
									MenuScreen.showScreen(war.screen, (byte) 0, true);
								}
								pendingActions = 0;
							}
						}
						break;
					case 4 :
						Painter.drawClear(graphics);
						if (war != null) {
							war.render(graphics);
						}
						break;
				}
				next = 0;
				break;
			}
			// Alliance setup only checks that alliance has been set before going to state 53.
			case 52 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (alliance == null) {
							ChatMessage.send("Khởi tạo phó bản đoàn đội thất bại!");
							return 14;
						}
						return 53;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 53 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.enableOption4();
						break;
					case 2 :
						if (alliance != null) {
							alliance.update(arg1);
							if (pendingActions > 0) {
								if (MathUtil.hasBit(4, pendingActions)) {
									MenuScreen.showScreen(alliance.battle, (byte) 0, true);
								}
								pendingActions = 0;
							}
							// Deferred alerts are shown here in the same way as in state 20.
							if (pendingMessage != null) {
								NotificationManager.addAlert(pendingMessage, 0);
								pendingMessage = null;
							}
						}
						break;
					case 4 :
						Painter.drawClear(graphics);
						if (alliance != null) {
							alliance.draw(graphics);
							Effect.paint(graphics);
						}
						break;
				}
				next = 0;
				break;
			}
			// Dungeon setup checks that dungeon has been set before going to state 55.
			case 54 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (dungeon == null) {
							ChatMessage.send("Khởi tạo trường đấu thất bại!");
							return 14;
						}
						return 55;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 55 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						// Relies on dungeon being non-null, which state 54 checks before returning
						// 55.
						MenuScreen.showScreen(dungeon.game, (byte) 0, true);
						break;
					case 2 :
						if (dungeon != null) {
							dungeon.update(arg1);
							if (pendingActions > 0) {
								if (MathUtil.hasBit(4, pendingActions)) {
									MenuScreen.showScreen(dungeon.game, (byte) 0, true);
								}
								pendingActions = 0;
							}
							if (pendingMessage != null) {
								NotificationManager.addAlert(pendingMessage, 0);
								pendingMessage = null;
							}
						}
						break;
					case 4 :
						Painter.drawClear(graphics);
						if (dungeon != null) {
							dungeon.draw(graphics);
						}
						break;
				}
				next = 0;
				break;
			}
			// Tournament setup. State 59 forwards the key code to advance and paints the
			// announcement's view when there is one.
			case 58 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (tournament == null) {
							ChatMessage.send("Khởi tạo Đấu Trường Thiên Không thất bại!");
							return 14;
						}
						return 59;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 59 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 2 :
						if (tournament != null) {
							tournament.advance(arg1);
							if (pendingMessage != null) {
								NotificationManager.addAlert(pendingMessage, 0);
								pendingMessage = null;
							}
						}
						break;
					case 4 :
						Painter.drawClear(graphics);
						if (tournament != null) {
							Announcement local = tournament;
							Graphics graphics = GameCanvas.graphics;
							Announcement announcement;

							if ((announcement = local).view != null) {
								announcement.view.paint(graphics);
							}
						}
						break;
				}
				next = 0;
				break;
			}
			// Map screen state. Update, release and paint are delegated to MapScreen's static
			// methods.
			case 60 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						break;
					case 2 :
						MapScreen.update(arg1);
						break;
					case 3 :
						MapScreen.release();
						break;
					case 4 :
						MapScreen.paint(graphics);
						break;
				}
				next = 0;
				break;
			}
			// Siege setup. State 62 then runs the siege the same way state 53 runs the alliance.
			case 61 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						if (siege == null) {
							ChatMessage.send("Khởi tạo phó bản đoàn đội thất bại!");
							return 14;
						}
						return 62;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 62 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.enableOption4();
						break;
					case 2 :
						if (siege != null) {
							siege.update(arg1);
							if (pendingActions > 0) {
								if (MathUtil.hasBit(4, pendingActions)) {
									MenuScreen.showScreen(siege.scene, (byte) 0, true);
								}
								pendingActions = 0;
							}
							if (pendingMessage != null) {
								NotificationManager.addAlert(pendingMessage, 0);
								pendingMessage = null;
							}
						}
						break;
					case 4 :
						Painter.drawClear(graphics);
						if (siege != null) {
							siege.render(graphics);
							Effect.paint(graphics);
						}
						break;
				}
				next = 0;
				break;
			}
			// State 63 posts a failure chat message and falls back to state 14 on its first
			// update.
			case 63 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						MenuScreen.closeAll();
						Painter.clearFrame();
						break;
					case 2 :
						ChatMessage.send("Quảng cáo sơ khai hóa thất bại");
						return 14;
					case 4 :
						Painter.drawHud(graphics);
						break;
				}
				return 0;
			}
			case 64 :
			{
				int arg1 = arg;
				int event1 = event;
				switch (event1) {
					case 3 :
						Painter.drawClear(graphics);
						break;
					case 4 :
						Painter.drawClear(graphics);
						break;
				}
				next = 0;
				break;
			}
			// Alert state. Enter disconnects. Update reopens the alertText window whenever no menu
			// is open, so the alert reappears after being closed. Leave clears the text.
			case 127 :
			{
				int event1 = event;
				switch (event1) {
					case 1 :
						PacketBuilder.disconnect();
						MenuScreen.closeAll();
						break;
					case 2 :
						if (!MenuScreen.hasScreen()) {
							MenuScreen.createTypedWindow(TextTable.getText(14), alertText, (byte) 5, true);
						}
						break;
					case 3 :
						alertText = null;
						MenuScreen.closeAll();
						break;
				}
				next = 0;
				break;
			}
			default :
				return result;
		}
		result = next;
		return result;
	}

	/**
	 * Builds the loading popup (menu 218) once and reuses it while popup is set. It is pushed only
	 * when the top widget is not already a 218 menu, so repeated calls do not stack copies. The
	 * size of the popup's body is then passed to ServerList.setResolution.
	 */
	private static final void showPopup(String text) {
		if (popup == null) {
			MenuScreen.showLoading(popup = MenuScreen.createScreen(218), text, true);
			popup.centerRoot();
		}
		MenuScreen menu;
		if ((menu = MenuScreen.getCurrentWidget()) == null || menu.getIndex() != 218) {
			MenuScreen.pushScreen(popup);
		}
		if (popup != null) {
			ServerList.setResolution(popup.getBody().getWidth(), popup.getBody().getHeight());
		}
	}

	/**
	 * Merges action bits into pendingActions through MathUtil.mergeFlags. State 20 acts on bits 1,
	 * 2 and 4; states 51, 53, 55 and 62 act on bit 4.
	 */
	public static void setPendingAction(int action, boolean flag) {
		pendingActions = MathUtil.mergeFlags(true, action, pendingActions);
	}

	/**
	 * A blank body is ignored, and a blank title is replaced by TextTable text 15. State 20 shows
	 * the window on its next update.
	 */
	public static void setPendingDialog(String title, String body) {
		if (MathUtil.isBlank(body)) {
			return;
		}
		if (MathUtil.isBlank(title)) {
			title = TextTable.getText(15);
		}
		pendingTitle = title;
		pendingBody = body;
	}

	/**
	 * A blank notice is ignored. State 20 opens the notice as a dialog on its next update.
	 */
	public static void setPendingNotice(String notice) {
		if (MathUtil.isBlank(notice)) {
			return;
		}
		pendingNotice = notice;
	}

	/**
	 * Drops battleData. When a battle exists, it clears the per-battle fields on every unit in
	 * slots 0 to 33, then releases the battle and requests garbage collection.
	 */
	public static void releaseBattle() {
		battleData = null;
		if (battle != null) {
			BattleCanvas battle;
			Player2 player = null;
			battle = GameCanvas.battle;
			for (int i = 0; i < 34; i++) {
				if ((player = battle.getUnit(i)) != null) {
					player.battleAnimation = null;
					player.battleEffect = null;
					player.battleSkill = null;
					player.battleTarget = null;
					player.battleBuffs = null;
					player.battleAction = null;
				}
			}
			GameCanvas.battle = null;
			System.gc();
		}
	}

	/**
	 * Records the size as text, such as "240x320", and loads the title image if it is absent.
	 * State 5's leave handler drops the image again.
	 */
	private final void updateScreenSize() {
		int height = instance.getHeight();
		int width = instance.getWidth();
		screenSize = new StringBuffer().append(width).append("x").append(height).toString();
		if (Painter.titleImage == null) {
			Painter.titleImage = GameUtils.loadImage("/common/ti.png");
		}
	}

	/**
	 * The clip is reset to the full screen before clearing. The title image is centred with anchor
	 * 3. The version string, prefixed with "v", is placed at the top-right corner and the credit
	 * at the bottom centre.
	 */
	private static void paintOverlay(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		Painter.drawClear(graphics);
		if (Painter.titleImage != null) {
			graphics.drawImage(Painter.titleImage, centerX, centerY, 3);
		}
		graphics.setColor(16777215);
		Painter.drawText(graphics, 0, 16777215, new StringBuffer().append("v").append(AccountManager.title).toString(), screenWidth, 0, 24);
		Painter.drawText(graphics, 0, 16777215, "©2011 Sample Studio", centerX, screenHeight, 33);
	}

	public static boolean hasTournament() {
		if (tournament != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requests a repaint, then serviceRepaints blocks until it finishes, so the frame is on screen
	 * before the caller continues.
	 */
	public final void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * While loading, only a black screen is drawn. Otherwise the Graphics is stored in the static
	 * field that dispatch's paint handlers draw through, and layers are painted bottom to top:
	 * state, background, pending notifications, menus, queues, network status when no popup
	 * exists, then foreground. The connection is processed once per painted frame.
	 */
	public final void PAINT(Graphics gfx) {
		if (loading) {
			gfx.setColor(0);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		graphics = gfx;
		if (gfx.getFont() != GameUtils.font) {
			graphics.setFont(GameUtils.font);
		}
		dispatch(state, 4, 0);
		Painter.drawBackground(graphics);
		NotificationManager.drawPending(graphics);
		MenuScreen.paintAll(graphics);
		NotificationManager.drawQueues(graphics);
		if (PacketBuilder.active && popup == null) {
			PacketBuilder.drawStatus(graphics);
		}
		Painter.drawForeground(graphics);
		if (AccountManager.connection != null) {
			AccountManager.connection.process();
		}
	}

	/**
	 * Keys other than -6 and -7 are mapped so that the game actions up, left, right, down and fire
	 * become key codes 50, 52, 54, 56 and 53, which are the codes of the digit keys 2, 4, 6, 8 and
	 * 5.
	 */
	protected final void leyPressed(int key) {
		if (key != -6 && key != -7) {
			int gameAction;
			switch (gameAction = getGameAction(key)) {
				case 1 :
					key = 50;
					break;
				case 2 :
					key = 52;
					break;
				case 5 :
					key = 54;
					break;
				case 6 :
					key = 56;
					break;
				case 8 :
					key = 53;
					break;
			}
			keyCode = key;
			lastKey = key;
			lastInputTime = System.currentTimeMillis();
			// A star (42) is delivered as itself and also kept as a prefix. A key pressed within
			// 500 ms is combined with it, and lastKey is cleared so the key does not count as
			// held. Example: star then 5 gives (42 << 8) | 53 = 10805. A later key arrives on its
			// own, and the prefix is dropped in either case.
			if (pendingKeyPrefix == 0) {
				if (keyCode == 42) {
					pendingKeyPrefix = keyCode << 8;
					pendingKeyTime = System.currentTimeMillis();
					return;
				}
			} else {
				if (System.currentTimeMillis() - pendingKeyTime < 500L) {
					keyCode = (pendingKeyPrefix | keyCode);
					pendingKeyTime = 0L;
					lastKey = 0;
				}
				pendingKeyPrefix = 0;
			}
			return;
		}
		// Keys -6 and -7 skip both the game-action mapping and the star combination.
		keyCode = key;
		lastKey = key;
	}

	protected final void leyReleased(int key) {
		lastKey = 0;
	}

	/**
	 * True once a key has stayed down for at least 500 ms since the last key or pointer press.
	 */
	public static boolean isKeyHeld() {
		if (lastKey == 0) {
			return false;
		}
		if (System.currentTimeMillis() - lastInputTime >= 500L) {
			return true;
		} else {
			return false;
		}
	}

	// pointer positions are packed as x in the low 15 bits and y above them
	protected final void pointerPressed(int x, int y) {
		if (loading) {
			return;
		}
		// heldPos and pressedPos get the same packed value, and the press time feeds
		// isPointerHeld. Example: (120, 200) packs to 120 + 200 * 32768 = 6553720.
		lastInputTime = System.currentTimeMillis();
		heldPos = (x | (y << 15));
		pressedPos = (x | (y << 15));
	}

	protected final void pointerDragged(int x, int y) {
		if (loading) {
			return;
		}
		dragPos = (x | (y << 15));
	}

	protected final void pointerReleased(int x, int y) {
		if (loading) {
			return;
		}
		// Ends the hold and records the release for the next update, which then resets every
		// pointer field.
		heldPos = Integer.MIN_VALUE;
		releasePos = (x | (y << 15));
	}

	/**
	 * True once the pointer has stayed down for at least 500 ms since the last press.
	 */
	public static boolean isPointerHeld() {
		if (heldPos == Integer.MIN_VALUE) {
			return false;
		}
		if (System.currentTimeMillis() - lastInputTime >= 500L) {
			return true;
		} else {
			return false;
		}
	}

	public static void clearPointer() {
		// Ends only the hold; the press, drag and release positions are kept.
		heldPos = Integer.MIN_VALUE;
	}

	/**
	 * Takes the low 15 bits, and returns -1 for the no-event sentinel. Example: 6553720 gives 120.
	 */
	public static int getPointerX(int packed) {
		if (packed == Integer.MIN_VALUE) {
			return -1;
		} else {
			return packed & 0x7fff;
		}
	}

	/**
	 * Example: 6553720 >> 15 gives 200. Both coordinates come back intact only when each fits in
	 * 15 bits, from 0 to 32767.
	 */
	public static int getPointerY(int packed) {
		if (packed == Integer.MIN_VALUE) {
			return -1;
		}
		return packed >> 15 & 0x7fff;
	}

	public static void clearKeys() {
		keyCode = 0;
		lastKey = 0;
	}

	public static void clearPointers() {
		pressedPos = Integer.MIN_VALUE;
		dragPos = Integer.MIN_VALUE;
		releasePos = Integer.MIN_VALUE;
		heldPos = Integer.MIN_VALUE;
	}

	/**
	 * Start values: state 1 so that run begins with the logos, loading true until the first enter,
	 * and every pointer field set to the no-event sentinel.
	 */
	public static void cinitclone() {
		graphics = null;
		state = 1;
		keyCode = 0;
		lastKey = 0;
		pendingKeyPrefix = 0;
		pendingKeyTime = 0L;
		dragPos = Integer.MIN_VALUE;
		pressedPos = Integer.MIN_VALUE;
		releasePos = Integer.MIN_VALUE;
		heldPos = Integer.MIN_VALUE;
		visibleItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		loading = true;
		popup = null;
		extraText = null;
		pendingMessage = null;
		pendingTitle = null;
		pendingBody = null;
		pendingNotice = null;
		ready = false;
		screenSize = null;
	}

	/**
	 * Resets every static field. Pointer fields become 0 rather than Integer.MIN_VALUE, and state
	 * becomes 0, which dispatch treats as an unknown state.
	 */
	public static void clears() {
		instance = null;
		graphics = null;
		state = 0;
		stepCounter = 0;
		screenWidth = 0;
		screenHeight = 0;
		centerX = 0;
		centerY = 0;
		keyCode = 0;
		lastKey = 0;
		pendingKeyPrefix = 0;
		pendingKeyTime = 0L;
		dragPos = 0;
		pressedPos = 0;
		releasePos = 0;
		heldPos = 0;
		lastInputTime = 0L;
		logoLoadTime = 0L;
		logoIndex = 0;
		pageIndex = 0;
		pageCount = 0;
		alertText = null;
		items = null;
		visibleItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		loading = false;
		exitUrl = null;
		popup = null;
		pendingActions = 0;
		extraText = null;
		pendingMessage = null;
		pendingTitle = null;
		pendingBody = null;
		pendingNotice = null;
		battleData = null;
		battle = null;
		dungeon = null;
		tournament = null;
		alliance = null;
		hud = null;
		ready = false;
		siege = null;
		war = null;
		screenSize = null;
	}
}
