/*
 * Drives the game from one thread: run loops until the scene id becomes 99, calling updateFrame
 * and then repaintNow on each pass. After the loop it saves data, closes the network, opens an
 * exit URL if one was queued, and ends the MIDlet. Each screen is a numbered scene that
 * handleState runs in four steps. updateFrame switches scenes when an update step, or an effect
 * queued in AccountManager, returns a new id. Input handlers write static key and pointer fields,
 * which updateFrame reads and clears once per frame. Other code posts work to the main-world scene
 * through the pending fields and queueAction.
 */
package app.ui;

import c.com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Form;

/**
 * Canvas chính của game.
 * 
 * Vòng lặp game: updateFrame() rồi repaintNow().
 */
public final class MainCanvas extends Canvas implements Runnable {

	/**
	 * Read by updateScreenSize. The constructor shown never assigns it, so it must be set before
	 * scene 4 or 5 is entered.
	 */
	public static MainCanvas instance;
	/**
	 * Holds the Graphics of the draw in progress. PAINT stores it before calling the scene's draw
	 * step, and scene drawing code reads this field rather than a parameter, so it is only
	 * meaningful during PAINT.
	 */
	public static Graphics graphics;

	/** ID scene hiện tại */
	public static int sceneId;

	/** Kích thước màn hình */
	public static int screenWidth, screenHeight;
	/**
	 * Half the screen size with integer division, so a width of 240 gives 120 and a width of 175
	 * gives 87.
	 */
	public static int centerX, centerY;

	/** Trạng thái phím. */
	public static int keyCode, lastKey;
	/**
	 * Stores the '*' code moved into the second byte (42 << 8 = 10752) while the next key is
	 * awaited. A value of 0 means no chord is pending.
	 */
	private static int keyChord;
	/**
	 * Time the '*' key was pressed. leyPressed compares it against the 500 ms chord window.
	 */
	private static long chordTime;
	/** Touch */
	public static int pointerDragPos, pointerDownPos, pointerUpPos, pointerPos;
	/**
	 * Time of the last key press or pointer press. Keys and pointer share it, and both isKeyHeld
	 * and isPointerHeld measure from it.
	 */
	private static long inputTime;

	/** Logo đang hiển thị. */
	public static int logoIndex;
	/**
	 * Deadline for the logo now shown, set 2000 ms after each load. The next logo is loaded only
	 * after it passes.
	 */
	private static long logoLoadTime;
	/**
	 * Unlike most state here this is an instance field, so only this canvas holds the logo image.
	 */
	private Image logoImage = null;

	/** Bộ đếm bước của scene. */
	private static int stepCounter;

	/** Danh sách dùng chung theo màn hình. */
	public static Vector itemList;
	/**
	 * Exactly three slots, filled by refreshPage. A last page with fewer items leaves trailing
	 * nulls.
	 */
	public static PlayerCharacter[] pageItems;
	/**
	 * Zero-based page number, kept between 0 and pageCount - 1 by nextPage and prevPage.
	 */
	private static byte pageIndex;
	public static byte pageCount;
	/**
	 * Text shown in the error popup of scene 127. That scene's leave step clears it.
	 */
	public static String messageText;

	/**
	 * Non-null while a team screen is active. Scene 20 uses it through isScreenSet to choose
	 * between team updates and normal world movement and drawing.
	 */
	private static OpponentTeam currentScreen;

	/** Nhịp vẽ và nhấp nháy. */
	public static int frameCounter;
	/**
	 * Toggles between 0 and 1 every eighth frame in run. Drawing code uses it for blinking text.
	 */
	public static int blinkPhase;

	/** Trạng thái đóng. */
	private static boolean paused;

	/** URL mở khi thoát. */
	private static String exitUrl;

	/** Hộp thoại tạm. */
	private static MenuScreen dialog;

	/**
	 * Bit set built by queueAction. Scene 20 reads codes 1, 2 and 4 from it, and scenes 51, 53, 55
	 * and 62 read code 4. Each of those updates resets it to 0 after acting.
	 */
	private static int pendingFlags;
	public static String pendingNotice;
	/**
	 * Each pending value is consumed once by the next update of a scene that checks it, then set
	 * back to null. A second post before then replaces the first.
	 */
	public static String pendingPrompt;
	private static String pendingTitle;
	private static String pendingBody;
	private static String pendingUrl;

	/**
	 * Scene 30 turns battleData into battleScreen. clearBattle drops both when scene 20 is
	 * entered.
	 */
	public static BattleData battleData;
	public static BattleView battleScreen;
	/**
	 * Each of these must be prepared before its loader scene runs: tournamentScreen for 54,
	 * zoneScreen for 58, guildScreen for 52, clanScreen for 61 and gameMap for 50. Otherwise the
	 * loader shows an alert and returns to scene 14.
	 */
	public static ArenaScreen tournamentScreen;
	public static ZoneScreen zoneScreen;
	public static GuildScreen guildScreen;
	public static MessageList extraScreen;
	public static boolean ready;
	public static ClanScreen clanScreen;
	public static WarScreen gameMap;
	/**
	 * Screen size as text such as "240x320", built by updateScreenSize.
	 */
	public static String screenSize;

	static {
		Static.regClass(3);
		// Runs at class load and sets the starting state: scene 1, pointer fields at the
		// Integer.MIN_VALUE "no pointer" value, and paused true so PAINT draws only black until
		// run starts.
		cinitclone();
	}

	/**
	 * Quản lý trang dữ liệu.
	 */
	public static boolean nextPage() {
		// A next page exists only with two or more pages and pageIndex below the last. For
		// example, 3 pages allow pageIndex 0 and 1 to advance but not 2.
		boolean has = pageCount > 1 && pageIndex < pageCount - 1;
		if (!has) {
			// On the last page a notice is shown and the index stays unchanged.
			MenuScreen.showNotice("\u0110\u00e3 l\u00e0 trang cu\u1ed1i! ");
			return false;
		}
		pageIndex++;
		refreshPage();
		return true;
	}

	public static boolean prevPage() {
		// Mirror of nextPage: moving back needs at least two pages and an index above 0.
		boolean has = pageCount > 1 && pageIndex > 0;
		if (!has) {
			MenuScreen.showNotice("\u0110\u00e3 l\u00e0 trang \u0111\u1ea7u!");
			return false;
		}
		pageIndex--;
		refreshPage();
		return true;
	}

	private static void refreshPage() {
		// With no list the previous pageItems are left in place.
		if (itemList == null)
			return;
		// Each page covers three list positions, so pageIndex 1 takes positions 3, 4 and 5. With 7
		// items that gives items 3 to 5, and page 2 gets only item 6 plus two nulls.
		int startIndex = pageIndex * 3;
		int endIndex = startIndex + 3;
		int currentIndex = 0;
		pageItems = new PlayerCharacter[3];
		for (int index = 0; index < itemList.size(); index++) {
			if (index < startIndex || index >= endIndex)
				continue;
			if (currentIndex >= pageItems.length)
				break;
			PlayerCharacter item = (PlayerCharacter) itemList.elementAt(index);
			pageItems[currentIndex++] = item;
		}
		// lastAction is stored by scene 11 when it leaves. The matching character is swapped into
		// slot 0 so the one last used shows first on its page.
		int focusId = AccountManager.lastAction;
		if (pageItems != null)
			for (int i = 0; i < pageItems.length; i++) {
				MapItem item = pageItems[i];
				if (item != null && item.getId() == focusId) {
					// If the match is already in slot 0, nothing moves. Either way the search
					// stops at the first match.
					if (i != 0) {
						PlayerCharacter tmp = pageItems[0];
						pageItems[0] = pageItems[i];
						pageItems[i] = tmp;
					}
					return;
				}
			}
		else
			return;
	}

	/**
	 * Counts only non-null slots. Scene 6 uses a count of 0 to dispatch action 0 when the list is
	 * empty.
	 */
	private static int countItems() {
		if (pageItems == null)
			return 0;
		int i, count = 0;
		for (i = 0; i < pageItems.length; i++) {
			if (pageItems[i] != null)
				count++;
		}
		return count;
	}

	public static PlayerCharacter getItem(int localIndex) {
		if (pageItems == null)
			return null;
		// An index outside 0 to 2 gives null instead of throwing.
		if (localIndex >= 0 && localIndex < pageItems.length)
			return pageItems[localIndex];
		return null;
	}

	public static boolean isScreenSet() {
		return currentScreen != null;
	}

	/**
	 * Releases the team in the current window, clears the team screen and stops the player. It
	 * then reopens the panel set by openPanelFour so the world UI returns.
	 */
	public static void releaseScreen() {
		if (AccountManager.currentWindow != null) {
			AccountManager.currentWindow.releaseTeam();
		}
		currentScreen = null;
		if (AccountManager.player != null) {
			AccountManager.player.stopMoving();
		}
		MenuScreen.openPanelFour();
	}

	public static void setScreen(OpponentTeam team, byte mode) {
		// Mode 0 sets a plain team. Mode 1 casts to PartyTeam, so any other team type throws
		// ClassCastException there. For any other mode only the panel is reopened. Both modes
		// dereference AccountManager.currentWindow without a null check.
		switch (mode) {
		case 0:
			currentScreen = team;
			AccountManager.currentWindow.setTeam(team);
			break;
		case 1:
			currentScreen = (PartyTeam) team;
			AccountManager.currentWindow.setParty(team);
			break;
		default:
			break;
		}
		MenuScreen.openPanelFour();
	}

	/**
	 * Màn hình game hiện tại.
	 */
	public static OpponentTeam getScreen() {
		return currentScreen;
	}

	/**
	 * Records the screen size and its centre and passes the width to Painter before any scene
	 * runs. Scene 1 and later draw steps depend on these values.
	 */
	public MainCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;

		Painter.screenWidth = screenWidth;

		PopupManager.init();

		// An optional "cp" application property is parsed into AccountManager.index, with 0 used
		// when the text is not a number.
		String cp = GameMIDlet.instance.getAppProperty("cp");
		if (!Util.isEmpty(cp))
			AccountManager.index = Util.parseInt(cp.trim(), 0);
	}

	public final void run() {
		// One paint before entering the first scene. At this point paused is still true, so the
		// frame is drawn black.
		repaintNow();
		handleState(sceneId, 1, 0);
		// Clearing paused only after scene 1 is entered stops PAINT from running a draw step for a
		// scene that was never entered.
		paused = false;

		try {
			while (sceneId != 99) {
				long startTime = System.currentTimeMillis();
				// Pre-increment then mask: frames 8, 16, 24 and so on flip blinkPhase. The counter
				// wraps to 0 once it passes 9999.
				if ((++frameCounter & 7) == 0)
					blinkPhase = 1 - blinkPhase;
				if (frameCounter > 9999)
					frameCounter = 0;

				updateFrame();
				repaintNow();

				int elapsed = (int) (System.currentTimeMillis() - startTime);
				// The time this frame took is passed to Util.clamp to choose the sleep before the
				// next frame.
				Util.sleep(Util.clamp(65, -elapsed, 5, 65));
			}
		} catch (Exception e) {
			Form form = new Form("V\u1eadn h\u00e0nh l\u1ed7i");
			form.append(e.toString());
			GameMIDlet.display.setCurrent(form);
			return;
		}

		// Reached only when sceneId becomes 99, usually through exitWith queuing effect 99.
		SaveData.save();

		PacketFactory.disconnect();
		Events.clear();
		ConnectTask.stop();

		if (!Util.isEmpty(exitUrl)) {
			// Waits 200 ms after the network shutdown before opening the exit URL, then destroys
			// the MIDlet.
			Util.sleep(200L);
			Util.openUrl(exitUrl);
		}
		GameMIDlet.instance.notifyDestroyed();
	}

	public static void exitWith(String url) {
		exitUrl = url;
		// Effect 99 is picked up by pollEffect in the next update step, which switches to scene 99
		// and ends the loop in run.
		AccountManager.addEffect(99);
	}

	public final void updateFrame() {
		// Network and timers advance before input is read, so the scene update sees messages that
		// arrived this frame.
		PacketFactory.update();
		AccountManager.tick();
		if (Painter.overlay != null)
			Painter.overlay.tick();
		MessageList.checkTimeout();
		PopupManager.updatePopups();
		MenuScreen.processPointer();

		// The key is taken once and zeroed, so each press reaches exactly one update step. lastKey
		// stays set for hold checks.
		int key = keyCode;
		keyCode = 0;
		int nextState = handleState(sceneId, 2, key);

		// A non-zero result names a new scene. The old scene's leave step runs before the id
		// changes, then the new scene's enter step runs, all within the same frame.
		if (nextState != 0 && nextState != sceneId) {
			handleState(sceneId, 3, 0);
			sceneId = nextState;
			handleState(sceneId, 1, 0);
		}
		// Pointer fields are cleared only after a release has been seen, so press and drag
		// positions remain across frames until the gesture ends.
		if (pointerUpPos != Integer.MIN_VALUE)
			clearPointers();
	}

	/** step: 1 vào scene, 2 cập nhật, 3 rời scene, 4 vẽ. */
	private int handleState(int sceneId, int step, int param) {
		// Before every scene update, pending network messages are handled and a queued effect can
		// force a scene change that overrides the scene's own logic.
		if (step == 2) {
			PacketFactory.processPendingMessages();
			int effect;
			// An effect equal to the current scene is ignored, so re-queuing the active scene does
			// not restart it.
			if ((effect = AccountManager.pollEffect()) != 0 && effect != sceneId) {
				return effect;
			}
			// While an input dialog is open it takes the input. lastKey and the pointer fields are
			// cleared, although the scene still receives the key through param.
			if (InputDialog.current != null) {
				InputDialog.current.handleInput();
				clearKeys();
				clearPointers();
			}
		}

		switch (sceneId) {
		case 1:
			switch (step) {
			case 1:
				logoIndex = -1;
				break;
			case 2:
				// Any positive key code skips the logos. Negative codes such as -6 and -7 do not
				// skip them.
				if (param > 0 || logoIndex >= 3) {
					return 2;
				}
				if (System.currentTimeMillis() > logoLoadTime) {
					// Advances past logos whose image fails to load. With 0.png and 2.png present
					// and 1.png missing, the sequence shows 0, then 2. Reaching index 3 makes the
					// next update leave the scene.
					while (logoIndex < 3) {
						logoIndex++;
						logoImage = null;
						logoImage = GameUtil.loadImage("/logo/" + logoIndex + ".png");
						logoLoadTime = System.currentTimeMillis() + 2000L;
						if (logoImage != null) {
							break;
						}
					}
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
					// The logo at index 1 gets a white background and all others a black one.
					if (logoIndex == 1) {
						graphics.setColor(0xFFFFFF);
					}
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(logoImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
				}
				break;
			default:
				break;
			}
			return 0;
		case 2:
			switch (step) {
			case 1:
				// Painted once more before the slow resource setup, so the loading screen shows
				// while it runs.
				repaintNow();
				ResourceTable.init();
				Painter.init();
				TileMap.init();
				SaveData.load();
				// Optional application properties are trimmed and copied into AccountManager. A
				// missing or empty property leaves the current value in place.
				String version = GameMIDlet.instance.getAppProperty("MIDlet-Version");
				if (!Util.isEmpty(version))
					AccountManager.version = version.trim();
				String handset = GameMIDlet.instance.getAppProperty("handset");
				if (!Util.isEmpty(handset))
					AccountManager.handset = handset.trim();
				String quitUrl = GameMIDlet.instance.getAppProperty("quitUrl");
				if (!Util.isEmpty(quitUrl))
					AccountManager.quitUrl = quitUrl.trim();
				break;
			case 2:
				// All setup runs in the enter step, so the first update moves straight on to scene
				// 5.
				return 5;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 4:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				updateScreenSize();
				break;
			case 2:
				// Stays until a key is pressed or a pointer release has been recorded, then goes
				// to scene 5.
				if (param == 0 && pointerUpPos == Integer.MIN_VALUE) {
					break;
				}
				return 5;
			case 4:
				drawOverlay(graphics);
				if (blinkPhase != 0)
					Painter.drawBorderedString(graphics, 0, 0xFFFFFF, "Nh\u1ea5n ti\u1ebfp t\u1ee5c", centerX,
							screenHeight - 50, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			default:
				break;
			}
			return 0;
		case 5:
			switch (step) {
			case 1:
				dialog = null;
				AccountManager.resetSession();
				MenuScreen.clearStack();
				updateScreenSize();
				// isMapInvalid chooses which screen opens first.
				if (AccountManager.isMapInvalid())
					MenuScreen.openReceiptScreen();
				else
					MenuScreen.openEditScreen();
				break;
			case 3:
				Painter.titleImage = null;
				System.gc();
				break;
			case 4:
				drawOverlay(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 6:
			switch (step) {
			case 1:
				AccountManager.setFlag(true, 4);
				dialog = null;
				AccountManager.resetSession();
				logoIndex = -1;
				MenuScreen.clearStack();
				if (itemList != null) {
					// Page count is the ceiling of size / 3, so 7 items give 2 pages plus 1 for
					// the remainder, 3 in total.
					pageCount = (byte) (itemList.size() / 3);
					if (itemList.size() % 3 > 0)
						pageCount++;
					pageIndex = 0;
				}
				refreshPage();
				// Screen type 216 is built, laid out and pushed as the focused screen before the
				// item count is checked.
				MenuScreen list = MenuScreen.createScreen(216);
				list.initLayout();
				list.pack();
				MenuScreen.push(list);
				MenuScreen.focus(list);
				if (countItems() <= 0)
					ActionDispatcher.dispatch(0);
				break;
			case 3:
				pageItems = null;
				itemList = null;
				System.gc();
				logoIndex = 0;
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 8:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				MenuScreen.openServerList();
				AccountManager.showNextMessage();
				break;
			case 3:
				TreeItem.cache = null;
				AccountManager.clearMessages();
				break;
			default:
				break;
			}
			return 0;
		case 11:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				showDialog(TextTable.getText(25));
				stepCounter = 0;
				break;
			case 2:
				// The update step runs every frame, so stepCounter makes the login request go out
				// only once per entry to this scene.
				if (stepCounter == 0) {
					PacketFactory.sendWithRetry(
							PacketFactory.createLoginRequest(AccountManager.getCharacterId(),
									AccountManager.characterName),
							90, 180);
					stepCounter++;
				}
				break;
			case 3:
				// Remembers the chosen character so refreshPage can move it to the first slot the
				// next time the list is shown.
				AccountManager.lastAction = AccountManager.getCharacterId();
				SaveData.save();
				MenuScreen.clearStack();
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 12:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				showDialog(TextTable.getText(25));
				stepCounter = 0;
				break;
			case 2:
				if (stepCounter == 0) {
					// If sending the stored request fails, the scene jumps straight to 20.
					// Otherwise the request is sent once.
					if (!PacketFactory.sendWithRetry(PacketFactory.pendingRequest, 90, 180)) {
						return 20;
					}
					stepCounter++;
				}
				break;
			case 3:
				MenuScreen.clearStack();
				PacketFactory.pendingRequest = null;
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 13:
		case 14: {
			boolean isAlt = sceneId == 14;
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				showDialog(TextTable.getText(25));
				break;
			case 2:
				int mapId = AccountManager.getMapId();
				// Scene 14 always asks for a reload. Scene 13 asks only when MapRules flags the
				// map and no team screen is active.
				boolean reload = isAlt;
				if (MapRules.needsReload(mapId) && !isScreenSet())
					reload = true;
				PacketFactory.sendWithRetry(PacketFactory.createRequest(64, reload), 90, 180);
				// Stays while effect 81 is still queued. Otherwise it goes to scene 15 when a
				// window exists without event 8, and to scene 20 in every other case.
				if (!AccountManager.hasPendingEffect(81)) {
					return AccountManager.currentWindow != null
							&& !AccountManager.currentWindow.hasEvent((byte) 8) ? 15 : 20;
				}
				break;
			case 3:
				MenuScreen.clearStack();
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		}
		case 15:
		case 16: {
			boolean isAlt = sceneId == 16;
			switch (step) {
			case 1:
				logoIndex = 0;
				stepCounter = 0;
				MenuScreen.clearStack();
				showDialog(TextTable.getText(26));
				SceneCache.clear();
				// The scene cache is cleared and the map table reopened before request 15360 is
				// sent, so map data that arrives afterwards goes into a fresh table.
				ResourceTable.mapTable = ResourceTable.open("/map/", 1);
				PacketFactory.sendWithRetry(PacketFactory.createRequest(15360, isAlt), 90, 180);
				break;
			case 2:
				// The first update only shows the progress text. The window check starts on the
				// following frame.
				if (stepCounter == 0) {
					MenuScreen.showMessage(dialog, "\u0110ang t\u1ea1o tr\u01b0\u1eddng c\u1ea3nh...", false);
					stepCounter++;
					break;
				}
				if (AccountManager.currentWindow == null) {
					if (stepCounter == 1) {
						MenuScreen.showPopup(TextTable.getText(14), "gameMap tr\u1ed1ng!", (byte) 5, true);
						stepCounter++;
					}
					// Stays in this scene with one error popup while no window exists.
					return 0;
				}
				// A window is entered only when no team screen is active. In both cases the scene
				// moves to 20.
				if (!isScreenSet())
					AccountManager.currentWindow.enter();
				return 20;
			case 3:
				PacketFactory.reloadType = 0;
				logoIndex = 0;
				MenuScreen.clearStack();
				// Frames and cache are trimmed when leaving, and reloadType is reset so the new
				// scene 20 does not send another reload at once.
				ResourceTable.clearFrames();
				ResourceTable.trimCache();
				System.gc();
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		}
		case 20:
			switch (step) {
			case 1:
				// Battle and the other mode screens are dropped on entry so their memory can be
				// reclaimed.
				clearBattle();
				gameMap = null;
				guildScreen = null;
				clanScreen = null;
				dialog = null;
				MenuScreen.clearStack();
				// PathFinder.session is created with layout type 211 only once and kept for later
				// entries to this scene.
				if (PathFinder.session == null) {
					(PathFinder.session = MenuScreen.createScreen(211)).initLayout();
					PathFinder.session.pack();
					MenuScreen.updateOptions(PathFinder.session);
					PopupManager.loadLayout(PathFinder.session, true);
				}
				MenuScreen.openPanelFour();
				MenuScreen.openPanelTwo();
				TileMap.attachScreen(PathFinder.session);
				// The popup layout follows the team scene when a team screen is active, and the
				// session screen otherwise.
				if (isScreenSet()) {
					PopupManager.loadLayout(AccountManager.getScene(), false);
				} else {
					PopupManager.loadLayout(PathFinder.session, false);
				}
				PacketFactory.updatePosition();
				MenuScreen.drawIcon(PathFinder.session);
				break;
			case 2:
				// A reload request takes the whole frame. It sends either the map request or the
				// inventory request, resets reloadType, and skips the pending queues and movement
				// until the next frame.
				if (PacketFactory.reloadType != 0) {
					Packet action;

					if (PacketFactory.reloadType == PacketFactory.reloadMapType) {
						action = PacketFactory.createRequest(64, true);
					} else {
						action = PacketFactory.buildInventoryRequest();
					}
					PacketFactory.reloadType = 0;
					PacketFactory.sendWithTimeout(action);
					MenuScreen.openPanelTwo();
					break;
				}

				// Each pending item is shown once and then cleared. A prompt banner also triggers
				// checkAutoTask.
				if (pendingPrompt != null) {
					PopupManager.addBanner(pendingPrompt, 0);
					pendingPrompt = null;
					AccountManager.checkAutoTask(false);
				}

				if (pendingUrl != null) {
					AccountManager.showDialog(pendingUrl);
					pendingUrl = null;
				}

				if (pendingBody != null) {
					MenuScreen.showPopup(pendingTitle, pendingBody, 3, true);
					pendingTitle = null;
					pendingBody = null;
				}

				if (pendingFlags > 0) {
					if (Util.hasBit(1, pendingFlags)) {
						AccountManager.promptEditInfo(true, true);
					}

					// Code 4 shows the team window's scene when a team screen and window both
					// exist, and the session screen otherwise.
					if (Util.hasBit(4, pendingFlags)) {
						MenuScreen targetScreen = PathFinder.session;
						if (isScreenSet() && AccountManager.currentWindow != null) {
							targetScreen = AccountManager.currentWindow.getScene();
						}
						MenuScreen.showScreen(targetScreen, (byte) 0, true);
					}

					if (Util.hasBit(2, pendingFlags)) {
						MenuScreen.updateOptions(PathFinder.session);
					}

					pendingFlags = 0;
				}

				TileMap window = AccountManager.currentWindow;
				if (window != null && !MenuScreen.hasScreen() && GameMIDlet.display.getCurrent() == this
						&& isScreenSet()) {
					// điều kiện chỉ được đánh giá, không có xử lý
				}

				AccountManager.updateSessions();
				AccountManager.player.updateState();
				// When an attack near the player starts, the queued path is dropped and keyboard
				// movement is skipped for this frame.
				boolean actionFlag = AccountManager.tryAttackNearby();
				if (actionFlag) {
					PathFinder.pathSteps.removeAllElements();
					break;
				}
				PathFinder.moveByKey(lastKey);

				if (AccountManager.currentWindow != null) {
					AccountManager.currentWindow.updateCamera(AccountManager.player);
				}
				// With a team screen active the team updates instead of PacketFactory.tick.
				if (isScreenSet()) {
					currentScreen.updateTeam();
					break;
				}
				PacketFactory.tick();
				break;
			case 4:
				// Nothing is drawn until Painter has loaded. A team screen draws its status in
				// place of the player, session screen and auto-path text.
				if (Painter.loaded) {
					Painter.clearScreen(graphics);
					if (AccountManager.currentWindow != null) {
						AccountManager.currentWindow.paint(graphics, true);
					}
					ParticleEffect2.render(graphics);
					if (isScreenSet()) {
						currentScreen.paintStatus(graphics);
						break;
					}
					Painter.drawPlayer(graphics, AccountManager.player);
					if (PathFinder.session != null) {
						PathFinder.session.paint(graphics);
					}
					if (AccountManager.player.isAutoPathing()) {
						graphics.setColor(0xFFFF00);
						graphics.drawString("T\u1ef1 d\u00f2 \u0111\u01b0\u1eddng...", screenWidth / 2,
								screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
					}
				}
				break;
			default:
				break;
			}
			return 0;
		case 30:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				// Without prepared battle data the alert is shown and scene 14 reloads the map.
				if (battleData == null) {
					Alerts.show("Kh\u1edfi t\u1ea1o battle th\u1ea5t b\u1ea1i ");
					return 14;
				}
				SceneCache.release();
				// A newly built BattleView is never null, so only flag 16384 decides here. When
				// set, it is cleared from AccountManager and becomes flag 512 on the battle.
				if ((battleScreen = new BattleView(battleData, AccountManager.currentWindow)) != null
						&& AccountManager.hasFlag(16384)) {
					AccountManager.setFlag(false, 16384);
					battleScreen.setFlag(512, true);
				}
				return 31;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 31:
			switch (step) {
			case 1:
				dialog = null;
				break;
			case 2:
				if (battleScreen != null) {
					battleScreen.update(param);
				}
				break;
			case 3:
				// On leaving battle, the frames of the player and of any pet are released.
				if (AccountManager.player != null) {
					AccountManager.player.releaseFrames();
					Player2 pet;
					if ((pet = (Player2) AccountManager.player.getPet()) != null) {
						pet.releaseFrames();
					}
				}
				break;
			case 4:
				if (battleScreen != null) {
					battleScreen.paint(graphics);
				}
				break;
			default:
				break;
			}
			return 0;
		case 50:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				if (gameMap == null) {
					Alerts.show("Kh\u1edfi t\u1ea1o War th\u1ea5t b\u1ea1i ");
					return 14;
				}
				// The war screen starts once here, then scene 51 updates and draws it every frame.
				gameMap.start();
				return 51;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 51:
			switch (step) {
			case 1:
				MenuScreen.openPanelFour();
				break;
			case 2:
				if (gameMap != null) {
					gameMap.update(param);
					// Only code 4 has an effect in this scene, but every queued code is discarded
					// once gameMap exists.
					if (pendingFlags > 0) {
						if (Util.hasBit(4, pendingFlags)) {
							MenuScreen.showScreen(gameMap.screen, (byte) 0, true);
						}
						pendingFlags = 0;
					}
				}
				break;
			case 4:
				Painter.clearScreen(graphics);
				if (gameMap != null) {
					gameMap.paint(graphics);
				}
				break;
			default:
				break;
			}
			return 0;
		case 52:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				if (guildScreen == null) {
					Alerts.show("Kh\u1edfi t\u1ea1o ph\u00f3 b\u1ea3n \u0111o\u00e0n \u0111\u1ed9i th\u1ea5t b\u1ea1i!");
					return 14;
				}
				return 53;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 53:
			switch (step) {
			case 1:
				MenuScreen.openPanelFour();
				break;
			case 2:
				if (guildScreen != null) {
					guildScreen.update(param);
					if (pendingFlags > 0) {
						if (Util.hasBit(4, pendingFlags)) {
							MenuScreen.showScreen(guildScreen.screen, (byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingPrompt != null) {
						PopupManager.addBanner(pendingPrompt, 0);
						pendingPrompt = null;
					}
				}
				break;
			case 4:
				Painter.clearScreen(graphics);
				if (guildScreen != null) {
					guildScreen.paint(graphics);
					ParticleEffect2.render(graphics);
				}
				break;
			default:
				break;
			}
			return 0;
		case 54:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				if (tournamentScreen == null) {
					Alerts.show("Kh\u1edfi t\u1ea1o tr\u01b0\u1eddng \u0111\u1ea5u th\u1ea5t b\u1ea1i!");
					return 14;
				}
				return 55;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 55:
			switch (step) {
			case 1:
				MenuScreen.showScreen(tournamentScreen.screen, (byte) 0, true);
				break;
			case 2:
				if (tournamentScreen != null) {
					tournamentScreen.update(param);
					if (pendingFlags > 0) {
						if (Util.hasBit(4, pendingFlags)) {
							MenuScreen.showScreen(tournamentScreen.screen, (byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingPrompt != null) {
						PopupManager.addBanner(pendingPrompt, 0);
						pendingPrompt = null;
					}
				}
				break;
			case 4:
				Painter.clearScreen(graphics);
				if (tournamentScreen != null) {
					tournamentScreen.paint(graphics);
				}
				break;
			default:
				break;
			}
			return 0;
		case 58:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				if (zoneScreen == null) {
					Alerts.show(
							"Kh\u1edfi t\u1ea1o \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng th\u1ea5t b\u1ea1i!");
					return 14;
				}
				return 59;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 59:
			switch (step) {
			case 2:
				if (zoneScreen != null) {
					zoneScreen.update(param);
					if (pendingPrompt != null) {
						PopupManager.addBanner(pendingPrompt, 0);
						pendingPrompt = null;
					}
				}
				break;
			case 4:
				Painter.clearScreen(graphics);
				if (zoneScreen != null) {
					ZoneScreen zone = zoneScreen;
					if (zone.view != null) {
						zone.view.paint(graphics);
					}
				}
				break;
			default:
				break;
			}
			return 0;
		case 60:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				break;
			case 2:
				MapView.update(param);
				break;
			case 3:
				MapView.release();
				break;
			case 4:
				MapView.paint(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 61:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				if (clanScreen == null) {
					Alerts.show("Kh\u1edfi t\u1ea1o ph\u00f3 b\u1ea3n \u0111o\u00e0n \u0111\u1ed9i th\u1ea5t b\u1ea1i!");
					return 14;
				}
				return 62;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 62:
			switch (step) {
			case 1:
				MenuScreen.openPanelFour();
				break;
			case 2:
				if (clanScreen != null) {
					clanScreen.update(param);
					if (pendingFlags > 0) {
						if (Util.hasBit(4, pendingFlags)) {
							MenuScreen.showScreen(clanScreen.screen, (byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingPrompt != null) {
						PopupManager.addBanner(pendingPrompt, 0);
						pendingPrompt = null;
					}
				}
				break;
			case 4:
				Painter.clearScreen(graphics);
				if (clanScreen != null) {
					clanScreen.paint(graphics);
					ParticleEffect2.render(graphics);
				}
				break;
			default:
				break;
			}
			return 0;
		case 63:
			switch (step) {
			case 1:
				MenuScreen.clearStack();
				Painter.resetProgress();
				break;
			case 2:
				// This update always fails: it shows the alert and returns to scene 14.
				Alerts.show("Qu\u1ea3ng c\u00e1o s\u01a1 khai h\u00f3a th\u1ea5t b\u1ea1i");
				return 14;
			case 4:
				Painter.drawLoading(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 64:
			switch (step) {
			case 3:
				Painter.clearScreen(graphics);
				break;
			case 4:
				Painter.clearScreen(graphics);
				break;
			default:
				break;
			}
			return 0;
		case 127:
			switch (step) {
			case 1:
				PacketFactory.disconnect();
				MenuScreen.clearStack();
				break;
			case 2:
				// The popup comes back whenever no screen is stacked, so closing it re-opens it
				// until another scene takes over.
				if (!MenuScreen.hasScreen()) {
					MenuScreen.showPopup(TextTable.getText(14), messageText, (byte) 5, true);
				}
				break;
			case 3:
				messageText = null;
				MenuScreen.clearStack();
				break;
			default:
				break;
			}
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Show waiting dialog.
	 */
	private static final void showDialog(String title) {
		// The waiting dialog of type 218 is built once and reused until a scene entry sets dialog
		// to null.
		if (dialog == null) {
			MenuScreen screen = MenuScreen.createScreen(218);
			MenuScreen.showMessage(dialog = screen, title, true);
			dialog.pack();
		}
		MenuScreen top = MenuScreen.peek();
		// The dialog is pushed only when it is not already on top, so repeated calls from
		// consecutive scenes do not stack copies.
		if (top == null || top.getType() != 218)
			MenuScreen.push(dialog);
		if (dialog != null)
			MessageList.setScreenSize(dialog.getArea().getWidth(), dialog.getArea().getHeight());
	}

	public static void queueAction(int code, boolean flag) {
		// Sets the bit for code in pendingFlags. The flags are read and reset by the next scene
		// update that checks them.
		pendingFlags = Util.setBit(true, code, pendingFlags);
	}

	public static void showMessage(String title, String msg) {
		// Empty messages are dropped. An empty title is replaced with text 15, and scene 20 later
		// shows the pair in a popup.
		if (Util.isEmpty(msg))
			return;
		if (Util.isEmpty(title))
			title = TextTable.getText(15);
		pendingTitle = title;
		pendingBody = msg;
	}

	public static void queuePrompt(String url) {
		if (Util.isEmpty(url))
			return;
		pendingUrl = url;
	}

	public static void clearBattle() {
		battleData = null;
		if (battleScreen != null) {
			// Gỡ mô hình
			BattleView battle = battleScreen;
			// Every one of the 34 battle slots drops its frame arrays and name texts before the
			// view is released and gc is requested.
			for (int slot = 0; slot < 34; slot++) {
				Player2 unit = battle.getSlot(slot);
				if (unit != null) {
					unit.baseFrames = null;
					unit.mainFrames = null;
					unit.weaponFrames = null;
					unit.shadowFrames = null;
					unit.effectFrames = null;
					unit.nameTexts = null;
				}
			}

			battleScreen = null;

			System.gc();
		}
	}

	private final void updateScreenSize() {
		// Size is read through instance, for example 240 wide and 320 high gives "240x320". The
		// title image is loaded only while none is held.
		int h = instance.getHeight();
		int w = instance.getWidth();
		screenSize = new StringBuffer().append(w).append("x").append(h).toString();

		if (Painter.titleImage == null) {
			Painter.titleImage = GameUtil.loadImage("/common/ti.png");
		}
	}

	private static void drawOverlay(Graphics g) {
		// The clip is reset to the full screen first so the title, version and credit draw fully
		// whatever clip the previous painting left.
		g.setClip(0, 0, screenWidth, screenHeight);
		Painter.clearScreen(g);
		if (Painter.titleImage != null)
			g.drawImage(Painter.titleImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		Painter.drawBorderedString(g, 0, 0xFFFFFF, "v" + AccountManager.version, screenWidth, 0,
				Graphics.TOP | Graphics.RIGHT);
		Painter.drawBorderedString(g, 0, 0xFFFFFF, "\u00a92011 Sample Studio", centerX, screenHeight,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	public static boolean isZoneActive() {
		return zoneScreen != null;
	}

	public final void repaintNow() {
		repaint();
		serviceRepaints();
	}

	public final void PAINT(Graphics g) {
		// Until run clears paused, only a black screen is drawn and no scene code runs.
		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}

		graphics = g;
		// The font is set only when it differs from GameUtil.font.
		if (g.getFont() != GameUtil.font) {
			graphics.setFont(GameUtil.font);
		}

		// Draw order sets layering: scene, effects, events, menus, popups, network status and HUD,
		// each later layer on top.
		handleState(sceneId, 4, 0);
		Painter.drawEffects(graphics);
		PopupManager.drawEvents(graphics);
		MenuScreen.paintAll(graphics);
		PopupManager.drawPopups(graphics);
		// The network status is hidden while the waiting dialog exists, so only one busy indicator
		// appears.
		if (PacketFactory.busy && dialog == null)
			PacketFactory.drawStatus(graphics);
		Painter.drawHud(graphics);
		if (AccountManager.currentState != null) {
			AccountManager.currentState.refresh();
		}
	}

	protected final void leyPressed(int code) {
		// Codes -6 and -7 pass through unchanged and skip the chord logic below.
		if (code == -6 || code == -7) {
			keyCode = code;
			lastKey = code;
			return;
		}
		// Game-action values 1, 2, 5, 6 and 8 become codes 50, 52, 54, 56 and 53, the character
		// codes of '2', '4', '6', '8' and '5'. Any other key keeps its own code.
		switch (getGameAction(code)) {
		case 1:
			code = 50;
			break;
		case 2:
			code = 52;
			break;
		case 5:
			code = 54;
			break;
		case 6:
			code = 56;
			break;
		case 8:
			code = 53;
			break;
		default:
			break;
		}
		keyCode = code;
		lastKey = code;
		inputTime = System.currentTimeMillis();

		// Phím '*' rồi phím khác trong 500ms tạo tổ hợp phím
		if (keyChord == 0) {
			// '*' is delivered on its own and also starts a chord. For example, '*' then '1' (49)
			// within 500 ms gives 10752 | 49 = 10801.
			if (keyCode == 42) {
				keyChord = keyCode << 8;
				chordTime = System.currentTimeMillis();
				return;
			}
		} else {
			if (System.currentTimeMillis() - chordTime < 500L) {
				keyCode = keyChord | keyCode;
				chordTime = 0L;
				// Clearing lastKey after a chord means a chord never counts as a held key.
				lastKey = 0;
			}
			// Whether or not it arrives within the window, the second key ends the chord. A late
			// key is delivered plain.
			keyChord = 0;
		}
	}

	protected final void leyReleased(int code) {
		lastKey = 0;
	}

	public static boolean isKeyHeld() {
		// A key counts as held once 500 ms have passed since the last press and no release has
		// cleared lastKey.
		if (lastKey == 0)
			return false;
		return System.currentTimeMillis() - inputTime >= 500L;
	}

	protected final void pointerPressed(int x, int y) {
		if (paused)
			return;
		inputTime = System.currentTimeMillis();
		// Packs x into the low 15 bits and y above them. Each coordinate must fit in 0 to 32767 to
		// read back intact.
		pointerPos = (x | (y << 15));
		pointerDownPos = (x | (y << 15));
	}

	protected final void pointerDragged(int x, int y) {
		if (paused)
			return;
		pointerDragPos = (x | (y << 15));
	}

	protected final void pointerReleased(int x, int y) {
		if (paused)
			return;
		// The release ends the hold, while pointerUpPos keeps the release point until updateFrame
		// clears the pointers.
		pointerPos = Integer.MIN_VALUE;
		pointerUpPos = (x | (y << 15));
	}

	public static boolean isPointerHeld() {
		// Held means pressed and not yet released for at least 500 ms.
		if (pointerPos == Integer.MIN_VALUE)
			return false;
		return System.currentTimeMillis() - inputTime >= 500L;
	}

	public static void clearPointer() {
		pointerPos = Integer.MIN_VALUE;
	}

	public static int pointerX(int pos) {
		if (pos == Integer.MIN_VALUE)
			return -1;
		// Integer.MIN_VALUE means no pointer and reads as -1. For example, x = 100 and y = 200
		// pack to 6553700, and the mask gives back 100.
		return pos & 0x7fff;
	}

	public static int pointerY(int pos) {
		if (pos == Integer.MIN_VALUE)
			return -1;
		// The same packed value shifted right by 15 and masked gives back 200.
		return (pos >> 15) & 0x7fff;
	}

	/**
	 * Reset key states.
	 */
	public static void clearKeys() {
		// Clears both the one-shot key code and the held key, so neither a pending press nor a
		// hold is reported.
		keyCode = 0;
		lastKey = 0;
	}

	public static void clearPointers() {
		pointerDownPos = Integer.MIN_VALUE;
		pointerDragPos = Integer.MIN_VALUE;
		pointerUpPos = Integer.MIN_VALUE;
		pointerPos = Integer.MIN_VALUE;
	}

	public static void cinitclone() {
		// Sets the start-up state used at class load. Pointers get the "none" value and paused is
		// true.
		graphics = null;
		sceneId = 1;
		keyCode = 0;
		lastKey = 0;
		keyChord = 0;
		chordTime = 0L;
		pointerDragPos = Integer.MIN_VALUE;
		pointerDownPos = Integer.MIN_VALUE;
		pointerUpPos = Integer.MIN_VALUE;
		pointerPos = Integer.MIN_VALUE;
		pageItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		paused = true;
		dialog = null;
		pendingNotice = null;
		pendingPrompt = null;
		pendingTitle = null;
		pendingBody = null;
		pendingUrl = null;
		ready = false;
		screenSize = null;
	}

	public static void clears() {
		// Zeroes every field, including instance and sceneId, and sets paused to false. Unlike
		// cinitclone, it puts 0 in the pointer fields rather than Integer.MIN_VALUE.
		instance = null;
		graphics = null;
		sceneId = 0;
		stepCounter = 0;
		screenWidth = 0;
		screenHeight = 0;
		centerX = 0;
		centerY = 0;
		keyCode = 0;
		lastKey = 0;
		keyChord = 0;
		chordTime = 0L;
		pointerDragPos = 0;
		pointerDownPos = 0;
		pointerUpPos = 0;
		pointerPos = 0;
		inputTime = 0L;
		logoLoadTime = 0L;
		logoIndex = 0;
		pageIndex = 0;
		pageCount = 0;
		messageText = null;
		itemList = null;
		pageItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		paused = false;
		exitUrl = null;
		dialog = null;
		pendingFlags = 0;
		pendingNotice = null;
		pendingPrompt = null;
		pendingTitle = null;
		pendingBody = null;
		pendingUrl = null;
		battleData = null;
		battleScreen = null;
		tournamentScreen = null;
		zoneScreen = null;
		guildScreen = null;
		extraScreen = null;
		ready = false;
		clanScreen = null;
		gameMap = null;
		screenSize = null;
	}
}
