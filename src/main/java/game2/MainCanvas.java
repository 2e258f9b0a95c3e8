/*
 * Runs the game's frame loop and a numbered state machine that covers logos, login, the character
 * list, the world map and each battle or dungeon mode. run() calls updateFrame, which polls the
 * network, timers and input and then asks handleState to update the current state. When
 * handleState returns a different, nonzero state, the old state gets its exit step (3), state is
 * switched, and the new one gets its init step (1). Painting calls the same dispatcher with step
 * 4. Input callbacks only record key codes and packed pointer positions in static fields, which
 * each frame consumes and clears. The loop stops once state becomes 99.
 */
package game2;

import b.com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Form;

public final class MainCanvas extends Canvas implements Runnable {

	/**
	 * Read by loadResolution to query the canvas size.
	 */
	public static MainCanvas instance;
	public static Graphics graphics;
	/**
	 * Current state code; cinitclone starts it at 1, and reaching 99 ends the loop in run.
	 */
	public static int state;
	/**
	 * Sub-step counter inside states 11, 12, 15 and 16, reset to 0 when those states start.
	 */
	private static int stateStep;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/**
	 * One-shot key for the next update: updateFrame hands it to handleState and zeroes it, so each
	 * press is processed once.
	 */
	public static int keyCode;
	/**
	 * Stays set while a key is down (cleared on release), which lets isKeyHeld and PathFinder see
	 * a held key across frames.
	 */
	public static int lastKey;
	/**
	 * Holds the '*' code shifted left 8 bits, waiting for a second key within 500 ms.
	 */
	private static int keyPrefix;
	private static long keyPrefixTime;
	/**
	 * Pointer positions are packed as (y << 15) | x, and Integer.MIN_VALUE means no position.
	 */
	public static int dragPos;
	public static int pressPos;
	public static int releasePos;
	public static int heldPos;
	private static long pressTime;
	/**
	 * Time after which state 1 may load the next logo image.
	 */
	private static long logoLoadTime;
	public static int logoIndex;
	/**
	 * Character-list paging: three entries of items per page, with pageCount pages.
	 */
	private static byte pageIndex;
	public static byte pageCount;
	public static String statusText;
	public static Vector items;
	/**
	 * Up to three Characters of the current page; slots past the end of items stay null.
	 */
	public static Character[] pageItems;
	/**
	 * Screen shown over the world; when null, state 20 draws the HUD and sends keepAlive instead
	 * of updating it.
	 */
	private static Squad currentScreen;
	/**
	 * Wraps to 0 once it passes 9999; blinkPhase flips every 8 frames and drives blinking text.
	 */
	public static int frameCounter;
	public static int blinkPhase;
	/**
	 * True until run starts; while set, PAINT only fills black and pointer events are ignored.
	 */
	private static boolean paused;
	/**
	 * URL opened after the loop ends and shutdown finishes.
	 */
	private static String exitUrl;
	/**
	 * Reused waiting popup of screen index 218, built by showPopup and dropped on entering several
	 * states.
	 */
	private static ScreenBuilder popup;
	private Image logoImage = null;
	/**
	 * Bit set read and cleared by state 20 and the mode states: bit 1 prompts an account edit, bit
	 * 2 updates HUD settings, and bit 4 refreshes stats.
	 */
	private static int pendingFlags;
	public static String lastUrl;
	/**
	 * Delivered once as an alert by state 20 or a mode state, then set back to null.
	 */
	public static String pendingMessage;
	private static String pendingTitle;
	private static String pendingText;
	private static String pendingUrl;
	/**
	 * Mode data: entry states 30, 50, 52, 54, 58 and 61 check their object and fall back to state
	 * 14 with a notice when it is null.
	 */
	public static Layout battleData;
	public static BattleScene battle;
	public static ArenaMatch dungeonData;
	public static Announcement tournament;
	public static TeamDungeon groupData;
	public static ServerRegistry allyData;
	public static boolean extraFlag;
	public static Campaign bossData;
	public static Battle war;
	/**
	 * Canvas size as "WxH", for example "240x320", set by loadResolution.
	 */
	public static String resolution;

	static {
		// Static init registers the class, then cinitclone sets start values: state 1, no pointer
		// positions, paused.
		Static.regClass(3);
		cinitclone();
	}

	/**
	 * Needs more than one page and a page after the current one. For example, with pageCount 3 and
	 * pageIndex 2 it shows the error, returns false and leaves the index unchanged.
	 */
	public static boolean nextPage() {
		boolean hasNext = pageCount > 1 && pageIndex < (pageCount - 1);
		if (!hasNext) {
			// đã là trang cuối
			ScreenBuilder.createError("Đã là trang cuối! ");
			return false;
		}
		pageIndex++;
		refreshPage();
		return true;
	}

	/**
	 * Mirror of nextPage: fails on page 0 or when there is only one page, and otherwise steps back
	 * and rebuilds pageItems.
	 */
	public static boolean prevPage() {
		boolean hasPrev = pageCount > 1 && pageIndex > 0;
		if (!hasPrev) {
			// đã là trang đầu
			ScreenBuilder.createError("Đã là trang đầu!");
			return false;
		}
		pageIndex--;
		refreshPage();
		return true;
	}

	/**
	 * Copies items at indices 3*pageIndex through 3*pageIndex+2 into a fresh three-slot array. For
	 * example, pageIndex 1 takes indices 3, 4 and 5, and a short last page leaves null slots. It
	 * then swaps the character whose id equals AccountManager.jumpCode into slot 0, so that
	 * character is listed first.
	 */
	private static void refreshPage() {
		if (items == null) {
			return;
		}
		int start = 3 * pageIndex;
		int end = start + 3;
		int j = 0;
		pageItems = new Character[3];
		// Scans the whole vector and fills slots only inside the page window; the else branch
		// stops once all three slots are full.
		for (int i = 0; i < items.size(); i++) {
			if (i >= start && i < end) {
				if (j < pageItems.length) {
					Character cr = (Character) items.elementAt(i);
					pageItems[j++] = cr;
				} else {
					break;
				}
			}
		}

		// jumpCode is set from the player id when state 11 exits.
		int id = AccountManager.jumpCode;
		if (pageItems != null) {
			for (int i = 0; i < pageItems.length; i++) {
				Piece ch = pageItems[i];
				if (ch != null) {
					if (ch.getId() == id) {
						if (i != 0) {
							Character t = pageItems[0];
							pageItems[0] = pageItems[i];
							pageItems[i] = t;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Counts non-null slots, 0 to 3; state 6 uses 0 to send a default selection.
	 */
	private static int countPageItems() {
		if (pageItems == null) {
			return 0;
		}
		int row = 0;
		for (int i = 0; i < pageItems.length; i++) {
			if (pageItems[i] != null) {
				row++;
			}
		}
		return row;
	}

	/**
	 * Returns null for a missing page or an index outside 0..2 instead of throwing.
	 */
	public static Character getPageItem(int index) {
		if (pageItems == null) {
			return null;
		}
		if (index < 0 || index >= pageItems.length) {
			return null;
		}
		return pageItems[index];
	}

	public static boolean hasCurrentScreen() {
		return currentScreen != null;
	}

	/**
	 * Closes the dialog's scene before dropping currentScreen, then notifies the player and
	 * refreshes the result display.
	 */
	public static void releaseScreen() {
		if (AccountManager.currentDialog != null) {
			AccountManager.currentDialog.closeScene();
		}
		currentScreen = null;
		if (AccountManager.player != null) {
			AccountManager.player.onScreenClosed();
		}
		ScreenBuilder.showBattleResult();
	}

	/**
	 * Mode 0 opens the screen as an overlay and mode 1 as a scene; both need
	 * AccountManager.currentDialog to be non-null. Mode 1 casts to Guild, so a non-Guild screen
	 * throws ClassCastException. Other modes leave currentScreen as it was but still refresh the
	 * result display.
	 */
	public static void setScreen(Squad screen, byte mode) {
		switch (mode) {
		case 0:
			currentScreen = screen;
			AccountManager.currentDialog.openOverlay(screen);
			break;

		case 1:
			currentScreen = (Guild) screen;
			AccountManager.currentDialog.openScene(screen);
			break;
		}
		ScreenBuilder.showBattleResult();
	}

	public static Squad getScreen() {
		return currentScreen;
	}

	/**
	 * Switches to full-screen before reading the size so that width, height and centers match the
	 * full display; for example, width 240 gives centerX 120.
	 */
	public MainCanvas() {
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		Painter.screenWidth = screenWidth;
		MessageBoard.getInstance();
		// The optional "cp" app property is parsed into AccountManager.limitId, with 0 passed as
		// the fallback.
		String cp = GameMIDlet.instance.getAppProperty("cp");
		if (!StringUtil.isEmpty(cp)) {
			AccountManager.limitId = StringUtil.parseInt(cp.trim(), 0);
		}

	}

	/**
	 * Initializes the starting state before the loop and clears paused so PAINT draws real frames.
	 * An exception ends the loop by showing an error Form and returning, which skips the shutdown
	 * steps after the loop.
	 */
	public final void run() {
		repaintCanvas();
		handleState(state, 1, 0);
		paused = false;
		try {
			while (state != 99) {
				long t = System.currentTimeMillis();
				frameCounter++;
				// The low three bits are zero on frames 8, 16, 24 and so on, so the blink flips
				// every 8 frames.
				if ((frameCounter & 7) == 0) { // mỗi 8 lần thì đổi giá trị
					blinkPhase = 1 - blinkPhase;
				}
				if (frameCounter > 9999) {
					frameCounter = 0;
				}
				updateFrame();
				repaintCanvas();
				t = System.currentTimeMillis() - t;
				long sleep = -t;
				// Passes the 65 ms frame budget and the negated work time to StringUtil.addClamped
				// with bounds 5 and 65 to get the sleep length.
				sleep = StringUtil.addClamped(65, (int) sleep, 5, 65);
				StringUtil.sleep(sleep);
			}
		} catch (Exception err) {
			Form form = new Form("Vận hành lỗi");
			form.append(err.toString());
			GameMIDlet.display.setCurrent(form);
			return;
		}
		// Normal exit path after state 99: save, drop the connection, stop background tasks,
		// optionally open exitUrl after 200 ms, then destroy the MIDlet.
		SaveData.save();
		PacketFactory.disconnect();
		Dispatcher.shutdown();
		ConnectTask.stop();
		if (!StringUtil.isEmpty(exitUrl)) {
			StringUtil.sleep(200L);
			StringUtil.openUrl(exitUrl);
		}
		GameMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Queues event 99. The next update returns it from handleState, state becomes 99, and the
	 * while condition then ends the loop.
	 */
	public static void requestExit(String url) {
		exitUrl = url;
		AccountManager.queueEvent(99);
	}

	/**
	 * Network and timer polling run before the state update, so packets handled this frame are
	 * visible to it. On a state change the old state's exit step runs before the switch and the
	 * new state's init step after it.
	 */
	public final void updateFrame() {
		PacketFactory.pollHttp();
		AccountManager.checkStepCompletion();
		if (Painter.animation != null) {
			Painter.animation.update();
		}
		ServerRegistry.pollTimeout();
		MessageBoard.tick();
		ScreenBuilder.processPointer();
		int key = 0;
		key = keyCode;
		keyCode = 0;
		int new_state = handleState(state, 2, key);
		if (new_state != 0 && new_state != state) {
			handleState(state, 3, 0);
			state = new_state;
			handleState(state, 1, 0);
		}
		// Positions are kept across frames until a release arrives; the release is seen by one
		// update and then all four positions are cleared.
		if (releasePos != Integer.MIN_VALUE) {
			clearPositions();
		}
	}

	/**
	 * trạng thái hiệnện tại
	 * 
	 * @param size
	 *            trạng thái hiệnện tại
	 * @param action
	 *            1 khởi tạo 2 update 3 xoa 4 vẽ
	 * @param requestedState
	 *            mã phím vừa nhấn
	 * @return trạng thái mới, 0 nếu giữ nguyên
	 */
	private int handleState(int size, int action, int requestedState) {
		// lệnh int gán giá trị cho trạng thái
		int setState = 0;
		// On update, the network queue runs first, and a queued event other than the current state
		// switches state at once, skipping that state's own update.
		if (action == 2) {
			PacketFactory.processQueue();

			int event = AccountManager.pollEvent();
			if (event != 0 && event != size) {
				setState = event;
				return setState;
			}
			// While a PromptForm is active it handles input, and keys and positions are cleared so
			// the state below does not also react to them.
			if (PromptForm.current != null) {
				PromptForm.current.handleState();
				clearKeys();
				clearPositions();
			}
		}
		switch (size) {
		case 1:
			// khởi tạo
			if (action == 1) {
				logoIndex = -1;
			} else if (action == 2) {
				// Any key, or running out of logos, moves on to state 2.
				if (requestedState > 0 || logoIndex >= 3) {
					// setState giá trị để chuyển sang trạng thái khác nếu
					// khác 0. hàm return ở đây trả về 2 để vô state 2 xử lý
					setState = 2;
					break;
				}
				// logoIndex starts at -1, so the first load is 0.png. The inner loop skips logos
				// that fail to load until one loads or the index reaches 3, and each loaded logo
				// stays for 2 seconds.
				if (System.currentTimeMillis() > logoLoadTime) {
					do {
						if (logoIndex >= 3) {
							break;
						}
						logoIndex++;
						logoImage = null;
						logoImage = GameUtil.loadImage("/logo/" + logoIndex
								+ ".png");
						// nghỉ 2 giây rồi đọc tấm tiếp theo
						logoLoadTime = System.currentTimeMillis() + 2000L;
					} while (logoImage == null);
				}
			} else if (action == 3) {
				logoImage = null;
				logoIndex = 0;
				System.gc();
			} else if (action == 4) {
				if (logoImage != null) {
					// phủ màu đen
					graphics.setColor(0x000000);
					// Logo 1 is drawn on white; all others are drawn on black.
					if (logoIndex == 1) {
						graphics.setColor(0xffffff);
					}
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					graphics.drawImage(logoImage, centerX, centerY, Graphics.VCENTER
							| Graphics.HCENTER);
				}
			}

			break;
		case 2:
			if (action == 1) {
				// state is already 2 here, so this repaint shows the loading screen before the
				// slow loads that follow.
				repaintCanvas();
				ResourceCache.loadIndexes();
				Painter.init();
				TileMap.computeViewport();
				SaveData.load();
				// phiên bản
				String v = GameMIDlet.instance.getAppProperty("MIDlet-Version");
				if (!StringUtil.isEmpty(v)) {
					AccountManager.inviteText = v.trim();
				}

				v = GameMIDlet.instance.getAppProperty("handset");
				if (!StringUtil.isEmpty(v)) {
					AccountManager.inviteTitle = v.trim();
				}

				v = GameMIDlet.instance.getAppProperty("quitUrl");
				if (!StringUtil.isEmpty(v)) {
					AccountManager.lastMessage = v.trim();
				}

			} else if (action == 2) {
				// Init does all the work, so the first update moves straight to state 5.
				setState = 5;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 4: {
			if (action == 1) {
				ScreenBuilder.removeAll();
				loadResolution();
			} else if (action == 2) {
				// Stays until a key press or a pointer release.
				if (requestedState == 0 && releasePos == Integer.MIN_VALUE) {
					break;
				}
				setState = 5;
			} else if (action == 4) {
				drawSplash(graphics);
				if (blinkPhase != 0) {
					String msg = "Nhấn tiếp tục";
					Painter.drawOutlinedText(graphics, 0, 0xffffff, msg, centerX, screenHeight
							- 50, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
			break;
		case 5:
			// Starts a fresh session and opens the shop when AccountManager.hasNoMessage is true,
			// otherwise the profile.
			if (action == 1) {
				popup = null;
				AccountManager.clearSession();
				ScreenBuilder.removeAll();
				loadResolution();
				if (AccountManager.hasNoMessage()) {
					ScreenBuilder.openShop();
				} else {
					ScreenBuilder.openProfile();
				}
			} else if (action == 3) {
				// Releases the title image that loadResolution loaded; it is reloaded the next
				// time it is needed.
				Painter.titleImage = null;
				System.gc();
			} else if (action == 4) {
				drawSplash(graphics);
			}
			break;
		case 6:
			if (action == 1) {
				AccountManager.setFlag(true, 4);
				popup = null;
				AccountManager.clearSession();
				logoIndex = -1;
				ScreenBuilder.removeAll();
				if (items != null) {
					// Ceiling division by 3: 7 items give 7/3 = 2 plus 1 for the remainder, so 3
					// pages. pageCount is a byte, so this holds up to 127 pages.
					pageCount = (byte) (items.size() / 3);
					if (items.size() % 3 > 0) {
						pageCount++;
					}
					pageIndex = 0;
				}
				refreshPage();
				ScreenBuilder characterList = ScreenBuilder.create(216);
				characterList.initHandler();
				characterList.center();
				ScreenBuilder.push(characterList);
				ScreenBuilder.loadIcons(characterList);
				int pgItems = countPageItems();
				// With no characters on the first page, selection 0 is sent at once.
				if (pgItems <= 0) {
					ActionHandler.sendCharacterSelection(0);
				}
			} else if (action == 3) {
				// Leaving the list drops the character data so it can be collected.
				pageItems = null;
				items = null;
				System.gc();
				logoIndex = 0;
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
			break;
		case 8:
			if (action == 1) {
				ScreenBuilder.removeAll();
				ScreenBuilder.openServerList();
				AccountManager.showQueuedMessage();
			} else if (action == 3) {
				TreeNode.rootNodes = null;
				AccountManager.clearMessageQueue();
			}
			break;
		case 11:
			if (action == 1) {
				ScreenBuilder.removeAll();
				showPopup(GameText.get(25));
				stateStep = 0;
			} else if (action == 2) {
				// stateStep makes the login request go out only once; the state then waits for an
				// event to move it on.
				if (stateStep == 0) {
					IPacket p = PacketFactory.newAccountLogin(AccountManager
							.getPlayerId(), AccountManager.lastMessage2);

					PacketFactory.sendAndWaitTimed(p, 90, 180);
					stateStep++;
				}
			} else if (action == 3) {
				// Stores the logged-in player id, which refreshPage uses to list that character
				// first.
				AccountManager.jumpCode = AccountManager.getPlayerId();
				SaveData.save();
				ScreenBuilder.removeAll();
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
			break;
		case 12:
			if (action == 1) {
				ScreenBuilder.removeAll();
				showPopup(GameText.get(25));
				stateStep = 0;
			} else if (action == 2) {
				// Resends PacketFactory.lastPacket once; a false result goes to state 20.
				if (stateStep == 0) {
					// trả về true là send và nhận ok
					boolean b = PacketFactory.sendAndWaitTimed(
							PacketFactory.lastPacket, 90, 180);
					if (!b) {
						setState = 20;
					} else {
						stateStep++;
					}
				}
			} else if (action == 3) {
				ScreenBuilder.removeAll();
				PacketFactory.lastPacket = null;
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
			break;
		case 13:
		case 14: {
			boolean siege = (size == 14);
			if (action == 1) {
				ScreenBuilder.removeAll();
				showPopup(GameText.get(25));
			} else if (action == 2) {
				int map = AccountManager.getSceneId();
				// Forces the siege flag when the scene's map passes GameTables.hasVol and no
				// screen is open.
				if (GameTables.hasVol(map) && !hasCurrentScreen()) {
					siege = true;
				}
				IPacket p2 = PacketFactory.newMapEnter(64, siege);
				PacketFactory.sendAndWaitTimed(p2, 90, 180);
				// While event 81 is pending the state stays put and the queued event decides the
				// next state. Otherwise it goes to 15 when a dialog exists without layer 8, else
				// to 20.
				if (!AccountManager.hasPendingEvent(81)) {
					setState = AccountManager.currentDialog != null
							&& !AccountManager.currentDialog.hasLayer((byte) 8) ? 15 : 20;
				}
			} else if (action == 3) {
				ScreenBuilder.removeAll();
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
		}
			break;
		case 15:
		case 16: {
			boolean siege = (size == 16);
			if (action == 1) {
				logoIndex = 0;
				stateStep = 0;
				ScreenBuilder.removeAll();
				showPopup(GameText.get(26));
				CacheEntry.trimCaches();
				ResourceCache.frames = ResourceCache.loadFrames("/map/", 1);
				// Sends the map-enter request with 60 * 256 = 15360 as its first argument right
				// after the map frames load.
				IPacket p2 = PacketFactory.newMapEnter(60 * 256, siege);
				PacketFactory.sendAndWaitTimed(p2, 90, 180);
			} else if (action == 2) {
				// The first update only shows the progress text; later updates wait for
				// AccountManager.currentDialog.
				if (stateStep == 0) {
					ScreenBuilder.showText(popup, "Đang tạo trường cảnh...",
							false);
					stateStep++;
				} else {
					if (AccountManager.currentDialog == null) {
						// stateStep moves from 1 to 2 so the empty-map dialog opens only once
						// while the state keeps returning 0.
						if (stateStep == 1) {
							ScreenBuilder.openDialogStyled(GameText.get(14),
									"gameMap trống!",
									(byte) 5, true);
							stateStep++;
						}
						return 0;
					}
					if (!hasCurrentScreen()) {
						AccountManager.currentDialog.refresh();
					}
					// vào game
					setState = 20;
					return setState;
				}
			} else if (action == 3) {
				PacketFactory.currentState = 0;
				logoIndex = 0;
				ScreenBuilder.removeAll();
				ResourceCache.clearFrames();
				ResourceCache.trimCache();
				System.gc();
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
		}
			break;
		case 20:
			if (action == 1) {
				// Entering the world drops battle data and all mode objects, so the data from any
				// mode that returns here is freed.
				releaseBattle();
				war = null;
				groupData = null;
				bossData = null;
				popup = null;
				ScreenBuilder.removeAll();
				// The world HUD is built once and reused on later entries.
				if (PathFinder.ui == null) {
					PathFinder.ui = ScreenBuilder.create(211);
					PathFinder.ui.initHandler();
					PathFinder.ui.center();
					ScreenBuilder.updateSettings(PathFinder.ui);
					MessageBoard.loadLayout(PathFinder.ui, true);
				}
				ScreenBuilder.showBattleResult();
				ScreenBuilder.showOptions();
				TileMap.setSceneHud(PathFinder.ui);
				if (hasCurrentScreen()) {
					MessageBoard.loadLayout(AccountManager.getCurrentScene(),
							false);
				} else {
					MessageBoard.loadLayout(PathFinder.ui, false);
				}
				PacketFactory.saveSentPosition();
				ScreenBuilder.updateImage(PathFinder.ui);
			} else if (action == 2) {
				// A nonzero PacketFactory.currentState means a map request is owed: it is sent and
				// the rest of the world update is skipped for this frame.
				if (PacketFactory.currentState != 0) {
					IPacket p;
					if (PacketFactory.currentState == PacketFactory.clientType) {
						p = PacketFactory.newMapEnter(64, true);
					} else {
						p = PacketFactory.newMapRequest();
					}
					PacketFactory.currentState = 0;
					PacketFactory.sendAndWait(p);
					ScreenBuilder.showOptions();
				} else {
					// Each pending alert, URL, dialog and flag set is delivered once and then
					// cleared.
					if (pendingMessage != null) {
						MessageBoard.addAlert(pendingMessage, 0);
						pendingMessage = null;
						AccountManager.applyPassiveEffect(false);
					}
					if (pendingUrl != null) {
						AccountManager.showMessageBox(pendingUrl);
						pendingUrl = null;
					}
					if (pendingTitle != null) {
						ScreenBuilder.openDialogWithType(pendingTitle,
								pendingText, 3, true);
						pendingTitle = null;
						pendingText = null;
					}
					if (pendingFlags > 0) {
						// Bit 4 refreshes the open dialog scene when a screen is shown, otherwise
						// the HUD.
						if (StringUtil.hasBit(1, pendingFlags)) {
							AccountManager.promptAccountEdit(true, true);
						}
						if (StringUtil.hasBit(4, pendingFlags)) {
							ScreenBuilder s = PathFinder.ui;
							if (hasCurrentScreen()
									&& AccountManager.currentDialog != null) {
								s = AccountManager.currentDialog.getScene();
							}
							ScreenBuilder.refreshStats(s, (byte) 0, true);
						}
						if (StringUtil.hasBit(2, pendingFlags)) {
							ScreenBuilder.updateSettings(PathFinder.ui);
						}
						pendingFlags = 0;
					}
					if (AccountManager.currentDialog != null
							&& !ScreenBuilder.isActive()
							&& (GameMIDlet.display.getCurrent() == this)
							&& hasCurrentScreen()) {
						TileMap scene = AccountManager.currentDialog;
					}
					AccountManager.updateCharacters();

					// AccountManager.player must be non-null here; it is used without a check.
					AccountManager.player.tick();
					boolean needReroute = AccountManager.updateMobs();
					// When the mob update asks for it, the path is cleared and key handling is
					// skipped for this frame.
					if (needReroute) {
						PathFinder.path.removeAllElements();
					} else {
						// lastKey rather than the one-shot code is used, so movement goes on while
						// a key is held.
						PathFinder.handleKey(lastKey);
						if (AccountManager.currentDialog != null) {
							AccountManager.currentDialog
									.updateView(AccountManager.player);
						}
						if (hasCurrentScreen()) {
							currentScreen.update();
						} else {
							PacketFactory.keepAlive();
						}
					}
				}
			} else if (action == 4) {
				if (Painter.ready) {
					Painter.fillBackground(graphics);
					if (AccountManager.currentDialog != null) {
						AccountManager.currentDialog
								.paint(graphics, true);
					}
					Effect.renderAll(graphics);
					if (hasCurrentScreen()) {
						currentScreen.draw(graphics);
					} else {
						Painter.drawPlayer(graphics, AccountManager.player);
						if (PathFinder.ui != null) {
							PathFinder.ui.paint(graphics);
						}
						if (AccountManager.player.isAutoMoving()) {
							graphics.setColor(0xffff00);
							graphics.drawString("Tự dò đường...", screenWidth
									/ 2, screenHeight / 2,
									Graphics.HCENTER | Graphics.TOP);
						}
					}
				}
			}
			break;
		case 30:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				if (battleData == null) {
					ChatMessage.postNotice("Khởi tạo battle thất bại ");
					return 14;
				}
				CacheEntry.trimForBattle();
				battle = new BattleScene(battleData, AccountManager.currentDialog);
				// Moves account flag 32 * 512 = 16384 onto the new battle as flag 2 * 256 = 512
				// and clears it on the account.
				if (battle != null && AccountManager.hasFlag(32 * 512)) {
					AccountManager.setFlag(false, 32 * 512);
					battle.setFlag(2 * 256, true);
				}
				setState = 31;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 31:
			if (action == 1) {
				popup = null;
			} else if (action == 2) {
				if (battle != null) {
					battle.update(requestedState);
				}
			} else if (action == 3) {
				// Leaving battle resets battle state on the player and, if present, on the
				// partner.
				if (AccountManager.player != null) {
					AccountManager.player.resetBattleState();
					Player2 partner = (Player2) AccountManager.player.getPartner();
					if (partner != null) {
						partner.resetBattleState();
					}
				}
			} else if (action == 4) {
				if (battle != null) {
					battle.paint(graphics);
				}
			}
			break;
		case 50:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				// The mode pairs 50/51, 52/53, 54/55, 58/59 and 61/62 share one pattern: the entry
				// state checks its data and falls back to 14, then the run state updates and
				// paints it and consumes bit 4 and the pending alert.
				if (war == null) {
					ChatMessage.postNotice("Khởi tạo War thất bại ");
					return 14;
				}
				war.startBattle();
				setState = 51;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 51:
			if (action == 1) {
				ScreenBuilder.showBattleResult();
			} else if (action == 2) {
				if (war != null) {
					war.update(requestedState);
					if (pendingFlags > 0) {
						if (StringUtil.hasBit(4, pendingFlags)) {
							ScreenBuilder.refreshStats(war.world, (byte) 0,
									true);
						}
						pendingFlags = 0;
					}
				}
			} else if (action == 4) {
				Painter.fillBackground(graphics);
				if (war != null) {
					war.paint(graphics);
				}
			}
			break;
		case 52:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				if (groupData == null) {
					ChatMessage.postNotice("Khởi tạo phó bản đoàn đội thất bại!");
					return 14;
				}
				setState = 53;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 53:
			if (action == 1) {
				ScreenBuilder.showBattleResult();
			} else if (action == 2) {
				if (groupData != null) {
					groupData.update(requestedState);
					if (pendingFlags > 0) {
						if (StringUtil.hasBit(4, pendingFlags)) {
							ScreenBuilder.refreshStats(groupData.screen,
									(byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingMessage != null) {
						MessageBoard.addAlert(pendingMessage, 0);
						pendingMessage = null;
					}
				}
			} else if (action == 4) {
				Painter.fillBackground(graphics);
				if (groupData != null) {
					groupData.draw(graphics);
					Effect.renderAll(graphics);
				}
			}
			break;
		case 54:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				if (dungeonData == null) {
					ChatMessage.postNotice("Khởi tạo trường đấu thất bại!");
					return 14;
				}
				setState = 55;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 55:
			if (action == 1) {
				// Relies on dungeonData being set, which state 54 checks before moving here.
				ScreenBuilder.refreshStats(dungeonData.screen, (byte) 0, true);
			} else if (action == 2) {
				if (dungeonData != null) {
					dungeonData.update(requestedState);
					if (pendingFlags > 0) {
						if (StringUtil.hasBit(4, pendingFlags)) {
							ScreenBuilder.refreshStats(dungeonData.screen,
									(byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingMessage != null) {
						MessageBoard.addAlert(pendingMessage, 0);
						pendingMessage = null;
					}
				}
			} else if (action == 4) {
				Painter.fillBackground(graphics);
				if (dungeonData != null) {
					dungeonData.paint(graphics);
				}
			}
			break;
		case 58:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				if (tournament == null) {
					ChatMessage.postNotice("Khởi tạo Đấu Trường Thiên Không thất bại!");
					return 14;
				}
				setState = 59;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 59:
			if (action == 2) {
				if (tournament != null) {
					tournament.update(requestedState);
					if (pendingMessage != null) {
						MessageBoard.addAlert(pendingMessage, 0);
						pendingMessage = null;
					}
				}
			} else if (action == 4) {
				Painter.fillBackground(graphics);
				if (tournament != null) {
					if (tournament.ui != null) {
						tournament.ui.paint(graphics);
					}
				}
			}
			break;
		case 60:
			if (action == 1) {
				ScreenBuilder.removeAll();
			} else if (action == 2) {
				WorldMap.update(requestedState);
			} else if (action == 3) {
				WorldMap.releaseInstance();
			} else if (action == 4) {
				WorldMap.paint(graphics);
			}
			break;
		case 61:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				if (bossData == null) {
					ChatMessage.postNotice("Khởi tạo phó bản đoàn đội thất bại!");
					return 14;
				}
				setState = 62;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 62:
			if (action == 1) {
				ScreenBuilder.showBattleResult();
			} else if (action == 2) {
				if (bossData != null) {
					bossData.update(requestedState);
					if (pendingFlags > 0) {
						if (StringUtil.hasBit(4, pendingFlags)) {
							ScreenBuilder.refreshStats(bossData.screen,
									(byte) 0, true);
						}
						pendingFlags = 0;
					}
					if (pendingMessage != null) {
						MessageBoard.addAlert(pendingMessage, 0);
						pendingMessage = null;
					}
				}
			} else if (action == 4) {
				Painter.fillBackground(graphics);
				if (bossData != null) {
					bossData.paint(graphics);
					Effect.renderAll(graphics);
				}
			}
			break;
		case 63:
			if (action == 1) {
				ScreenBuilder.removeAll();
				Painter.resetView();
			} else if (action == 2) {
				// Always fails after one update and returns to state 14.
				ChatMessage.postNotice("Quảng cáo sơ khai hóa thất bại");
				setState = 14;
			} else if (action == 4) {
				Painter.drawLoading(graphics);
			}
			break;
		case 64:
			if (action == 3) {
				Painter.fillBackground(graphics);
			} else if (action == 4) {
				Painter.fillBackground(graphics);
			}
			break;
		// Error state: it drops the connection and keeps reopening the statusText dialog whenever
		// no screen is active.
		case 127:
			if (action == 1) {
				PacketFactory.disconnect();
				ScreenBuilder.removeAll();
			} else if (action == 2) {
				if (!ScreenBuilder.isActive()) {
					ScreenBuilder.openDialogStyled(GameText.get(14),
							statusText, (byte) 5, true);
				}
			} else if (action == 3) {
				statusText = null;
				ScreenBuilder.removeAll();
			}
			break;
		}
		return setState;
	}

	/**
	 * Builds the popup once, then pushes it only when the top screen is not already index 218, so
	 * repeated calls do not stack copies. ServerRegistry is given the popup content size.
	 */
	private static final void showPopup(String msg) {
		if (popup == null) {
			popup = ScreenBuilder.create(218);
			ScreenBuilder.showText(popup, msg, true);
			popup.center();
		}
		ScreenBuilder s = ScreenBuilder.peek();
		if (s == null || s.getIndex() != 218) {
			ScreenBuilder.push(popup);
		}
		if (popup != null) {
			ServerRegistry.setScreenSize(popup.getContent().getWidth(), popup
					.getContent().getHeight());
		}
	}

	/**
	 * Sets the flag bit in pendingFlags through StringUtil.setBit; the bits are read and cleared
	 * by state 20 and the mode states.
	 */
	public static void setFlags(int flag, boolean value) {
		pendingFlags = StringUtil.setBit(true, flag, pendingFlags);
	}

	/**
	 * An empty message is ignored and an empty title falls back to GameText 15; state 20 opens the
	 * dialog with type 3.
	 */
	public static void setPending(String title, String msg) {
		if (StringUtil.isEmpty(msg)) {
			return;
		}
		if (StringUtil.isEmpty(title)) {
			title = GameText.get(15);
		}
		pendingTitle = title;
		pendingText = msg;
	}

	/**
	 * An empty url is ignored; state 20 passes the stored value to AccountManager.showMessageBox
	 * once.
	 */
	public static void setPendingUrl(String url) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		pendingUrl = url;
	}

	/**
	 * battleData is cleared even when no battle exists. For a live battle, unit slots 0 to 33 (17
	 * * 2) lose their sprite and effect references before the battle is dropped and gc runs.
	 */
	public static void releaseBattle() {
		battleData = null;
		if (battle != null) {
			BattleScene bf = battle;
			for (int i = 0; i < 17 * 2; i++) {
				Player2 p = bf.getUnit(i);
				if (p != null) {
					p.battleSprite = null;
					p.battleEffect = null;
					p.hitEffect = null;
					p.skillEffect = null;
					p.buffEffect = null;
					p.statusEffect = null;
				}
			}
			battle = null;
			System.gc();
		}
	}

	/**
	 * Builds the "WxH" string, for example 240 and 320 give "240x320", and loads the title image
	 * only if state 5's exit or a first start left it null.
	 */
	private final void loadResolution() {
		int h = MainCanvas.instance.getHeight();
		int w = MainCanvas.instance.getWidth();

		resolution = String.valueOf(w) + 'x' + h;
		if (Painter.titleImage == null) {
			Painter.titleImage = GameUtil.loadImage("/common/ti.png");
		}
	}

	private static void drawSplash(Graphics graphics) {
		// fill in background color
		graphics.setClip(0, 0, screenWidth, screenHeight);
		Painter.fillBackground(graphics);
		if (Painter.titleImage != null) {
			graphics.drawImage(Painter.titleImage, centerX, centerY,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		// show version at the top right
		// show copyright at the bottom
		graphics.setColor(0xffffff);
		Painter.drawOutlinedText(graphics, 0, 0xffffff, 'v' + AccountManager.inviteText,
				screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
		String text = "©2011 Sample Studio";

		Painter.drawOutlinedText(graphics, 0, 0xffffff, text, centerX, screenHeight,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	public static boolean hasTournament() {
		return tournament != null;
	}

	/**
	 * serviceRepaints returns only after any pending paint is done, so each frame's update and
	 * paint do not overlap.
	 */
	public final void repaintCanvas() {
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Stores g in the static graphics field for handleState's step 4. It then draws, in order: the
	 * state, overlay, events, the screen stack, alerts, the connecting box (only when no popup is
	 * shown), the foreground and the connection's afterPaint.
	 */
	public final void PAINT(Graphics g) {
		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		MainCanvas.graphics = g;
		if (g.getFont() != GameUtil.font) {
			graphics.setFont(GameUtil.font);
		}
		handleState(state, 4, 0);
		Painter.drawOverlay(graphics);
		MessageBoard.paintEvents(graphics);
		ScreenBuilder.paintAll(graphics);
		MessageBoard.paintAlerts(graphics);
		// khung chờ kết nối server
		if (PacketFactory.connected && popup == null) {
			PacketFactory.drawConnecting(graphics);
		}
		Painter.drawForeground(graphics);
		if (AccountManager.connection != null) {
			AccountManager.connection.afterPaint();
		}
	}

	protected final void leyPressed(int keyCode1) {
		// Soft keys -6 and -7 pass through unchanged and skip both the digit mapping and the '*'
		// combination.
		if (keyCode1 == -6 || keyCode1 == -7) {
			MainCanvas.keyCode = keyCode1;
			lastKey = keyCode1;
			return;
		}
		// phím điều hướng được đổi sang phím số 2, 4, 5, 6, 8
		int gameAction = getGameAction(keyCode1);
		// MIDP game actions map to digit codes: UP (1) to '2' (50), DOWN (6) to '8' (56), LEFT (2)
		// to '4' (52), RIGHT (5) to '6' (54) and FIRE (8) to '5' (53).
		switch (gameAction) {
		case 1:
			keyCode1 = 50;
			break;

		case 6:
			keyCode1 = 56;
			break;
		case 2:
			keyCode1 = 52;
			break;
		case 5:
			keyCode1 = 54;
			break;
		case 8:
			keyCode1 = 53;
			break;
		}

		MainCanvas.keyCode = keyCode1;
		lastKey = keyCode1;
		pressTime = System.currentTimeMillis();
		// phím * rồi một phím khác trong vòng 500ms tạo thành tổ hợp phím
		if (keyPrefix == 0) {
			// '*' (42) is still delivered alone and also arms the prefix 42 << 8 = 10752.
			if (MainCanvas.keyCode == 42) {
				keyPrefix = MainCanvas.keyCode << 8;
				keyPrefixTime = System.currentTimeMillis();
			}
		} else {
			// A key within 500 ms becomes 10752 | code; for example, '1' (49) gives 10801. lastKey
			// is zeroed so the combination does not count as held. Late or not, the prefix is
			// dropped after the second key.
			if (System.currentTimeMillis() - keyPrefixTime < 500L) {
				MainCanvas.keyCode = keyPrefix | MainCanvas.keyCode;
				keyPrefixTime = 0L;
				lastKey = 0;
			}
			keyPrefix = 0;
		}

	}

	/**
	 * Only lastKey is cleared; a keyCode not yet consumed is still handled by the next update.
	 */
	protected final void leyReleased(int keyCode) {
		lastKey = 0;
	}

	/**
	 * True once the current key has been down 500 ms or more since the last press.
	 */
	public static boolean isKeyHeld() {
		if (lastKey == 0) {
			return false;
		}
		// cứ 500 thì bắn 1 phát nếu có giữ phím
		return System.currentTimeMillis() - pressTime >= 500L;
	}

	@Override
	protected final void pointerPressed(int pointerX, int pointerY) {
		if (paused) {
			return;
		}
		pressTime = System.currentTimeMillis();
		// Example packing: x 10 and y 20 give 20 * 32768 + 10 = 655370. The same value is stored
		// as held and as pressed.
		heldPos = (pointerY << 15) | pointerX;
		pressPos = (pointerY << 15) | pointerX;
	}

	@Override
	protected final void pointerDragged(int pointerX, int pointerY) {
		if (paused) {
			return;
		}
		dragPos = (pointerY << 15) | pointerX;
	}

	@Override
	protected final void pointerReleased(int pointerX, int pointerY) {
		if (paused) {
			return;
		}
		// Release ends the hold at once; the release position stays until updateFrame clears all
		// positions.
		heldPos = Integer.MIN_VALUE;
		releasePos = (pointerY << 15) | pointerX;
	}

	public static boolean isPointerHeld() {
		if (heldPos == Integer.MIN_VALUE) {
			//mặc định
			return false;
		}
		return System.currentTimeMillis() - pressTime >= 500L;
	}

	public static void clearPointer() {
		heldPos = Integer.MIN_VALUE;
	}

	public static int getPosX(int posIndex) {
		if (posIndex == Integer.MIN_VALUE) {
			return -1;
		}
		// Low 15 bits, so packed coordinates must stay within 0..32767.
		return posIndex & 32767;
	}

	public static int getPosY(int posIndex) {
		if (posIndex == Integer.MIN_VALUE) {
			return -1;
		}
		// Shifts out x and masks 15 bits, so the example 655370 gives back 20.
		return posIndex >> 15 & 32767;
	}

	public static void clearKeys() {
		keyCode = 0;
		lastKey = 0;
	}

	public static void clearPositions() {
		pressPos = Integer.MIN_VALUE;
		dragPos = Integer.MIN_VALUE;
		releasePos = Integer.MIN_VALUE;
		heldPos = Integer.MIN_VALUE;
	}

	/**
	 * Start values: state 1, no positions, and paused until run begins.
	 */
	public static void cinitclone() {
		graphics = null;
		state = 1;
		keyCode = 0;
		lastKey = 0;
		keyPrefix = 0;
		keyPrefixTime = 0;
		dragPos = Integer.MIN_VALUE;
		pressPos = Integer.MIN_VALUE;
		releasePos = Integer.MIN_VALUE;
		heldPos = Integer.MIN_VALUE;
		pageItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		paused = true;
		popup = null;
		lastUrl = null;
		pendingMessage = null;
		pendingTitle = null;
		pendingText = null;
		pendingUrl = null;
		extraFlag = false;
		resolution = null;
	}

	public static void clears() {
		instance = null;
		graphics = null;
		state = 0;
		stateStep = 0;
		screenWidth = 0;
		screenHeight = 0;
		centerX = 0;
		centerY = 0;
		keyCode = 0;
		lastKey = 0;
		keyPrefix = 0;
		keyPrefixTime = 0L;
		// Positions become 0 here rather than Integer.MIN_VALUE, so getPosX and getPosY return 0
		// instead of -1 until clearPositions or cinitclone runs.
		dragPos = 0;
		pressPos = 0;
		releasePos = 0;
		heldPos = 0;
		pressTime = 0L;
		logoLoadTime = 0L;
		logoIndex = 0;
		pageIndex = 0;
		pageCount = 0;
		statusText = null;
		items = null;
		pageItems = null;
		currentScreen = null;
		frameCounter = 0;
		blinkPhase = 0;
		paused = false;
		exitUrl = null;
		popup = null;
		pendingFlags = 0;
		lastUrl = null;
		pendingMessage = null;
		pendingTitle = null;
		pendingText = null;
		pendingUrl = null;
		battleData = null;
		battle = null;
		dungeonData = null;
		tournament = null;
		groupData = null;
		allyData = null;
		extraFlag = false;
		bossData = null;
		war = null;
		resolution = null;
	}
}
