/*
 * Keeps the on-screen popups in one shared PopupManager: three queues of Notice objects (banners,
 * messages and pending notices) and a queue of ChatMessage events with parallel timestamps.
 * Producers add through the static add and push methods. Each frame, updatePopups and drawPopups
 * touch only the head of each Notice queue, and drawEvents shows the head event in the clip area
 * for three seconds. loadLayout and setLayout fill the static anchor and clip fields these draws
 * use. Most static methods use instance directly, so getInstance must run after class
 * initialisation or cinitclone, both of which set it to null.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PopupManager {
	private static PopupManager instance;
	private Vector messages;
	private Vector pendingMessages;
	private Vector banners;
	private Vector events;
	/**
	 * Kept parallel to events: index i holds the time the event at index i started its display
	 * period.
	 */
	private Vector eventTimes;
	private static short screenWidth;
	private static short panelHeight;
	private static short panelY;
	/**
	 * clipX, clipY, clipWidth and clipHeight bound the area drawEvent uses; popupX and popupY
	 * anchor banners, and menuX and menuY anchor messages.
	 */
	private static short clipWidth;
	private static short clipHeight;
	private static short clipX;
	private static short clipY;
	private static short popupX;
	private static short popupY;
	private static short menuX;
	private static short menuY;

	private PopupManager(final int height) {
		this.messages = new Vector();
		this.pendingMessages = new Vector();
		this.banners = new Vector();
		this.events = new Vector();
		this.eventTimes = new Vector();
	}

	public static PopupManager getInstance() {
		if (PopupManager.instance == null) {
			PopupManager.instance = new PopupManager(MainCanvas.screenHeight - 10);
		}
		return PopupManager.instance;
	}

	/**
	 * Events are dropped while a zone or tournament screen is open or while the player has flag
	 * 8192.
	 */
	public static void pushEvent(final ChatMessage chatMessage) {
		if (chatMessage == null) {
			return;
		}
		if (MainCanvas.zoneScreen != null) {
			return;
		}
		if (MainCanvas.tournamentScreen != null) {
			return;
		}
		if (Game.player != null && Game.player.hasFlag(8192)) {
			return;
		}
		// Reaching 10 queued events empties both lists at once instead of dropping only the
		// oldest, so the new event becomes the only one.
		if (PopupManager.instance.events.size() >= 10) {
			PopupManager.instance.events.removeAllElements();
			PopupManager.instance.eventTimes.removeAllElements();
		}
		PopupManager.instance.events.addElement(chatMessage);
		PopupManager.instance.eventTimes.addElement(new Long(System.currentTimeMillis()));
	}

	private int drawEvent(final Graphics graphics, int left, final int top) {
		final ChatMessage chatMessage;
		if ((chatMessage = (ChatMessage) this.events.elementAt(0)) == null) {
			return 0;
		}
		final ColorText[] layout;
		// Text is laid out to the clip width and height; a null layout draws nothing and returns
		// 0.
		if ((layout = chatMessage.layout(PopupManager.clipWidth, PopupManager.clipHeight)) == null) {
			return 0;
		}
		final int usedWidth = chatMessage.getUsedWidth();
		left = PopupManager.clipX;
		int drawY = PopupManager.clipY;
		// In the lower half of the screen the text grows upwards from the bottom of the area
		if (drawY > MainCanvas.centerY) {
			// When clipY is below centerY, a clipY of 200 with clipHeight 80 and usedWidth 30
			// gives drawY 250, so the block sits flush with the bottom. A block taller than the
			// area is pinned to clipY.
			drawY = PopupManager.clipY + PopupManager.clipHeight - usedWidth;
			if (drawY < PopupManager.clipY) {
				drawY = PopupManager.clipY;
			}
		}
		graphics.setClip((int) left, drawY, (int) PopupManager.clipWidth, (int) PopupManager.clipHeight);
		// The translucent backing is only usedWidth tall, while the clip spans the full area
		// height.
		Painter.fillAlphaRect(graphics, -1424870314, left, drawY, (int) PopupManager.clipWidth, usedWidth);
		graphics.setColor(16709814);
		for (ColorText colorText : layout) {
			if ((colorText = colorText) != null) {
				colorText.draw(graphics, left, drawY, 0);
				drawY += colorText.getHeight();
			}
		}
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		return usedWidth;
	}

	public static void pushText(final String s) {
		pushEvent(new ChatMessage(6, -1, "", s, (byte) 0));
	}

	public static void drawEvents(final Graphics graphics) {
		if (MainCanvas.extraScreen != null) {
			return;
		}
		final PopupManager instance = PopupManager.instance;
		final Graphics graphics2 = graphics;
		final PopupManager instance2 = instance;
		final int size = instance.events.size();
		final long n2 = 3000L;
		// Each event stays for three seconds; expired ones are dropped and the next one's timer restarts
		for (int i = 0; i < size; ++i) {
			// At most one event is drawn per call; the loop continues only while expired heads are
			// being removed.
			if (System.currentTimeMillis() - (Long) instance2.eventTimes.elementAt(0) < n2) {
				instance2.drawEvent(graphics2, 0, 0);
				break;
			}
			final ChatMessage chatMessage;
			if ((chatMessage = (ChatMessage) instance2.events.elementAt(0)) != null) {
				chatMessage.clearLayout();
			}
			instance2.events.removeElementAt(0);
			instance2.eventTimes.removeElementAt(0);
			// Restarting the new head's time gives it a full three seconds from now. Events pushed
			// together at time 0 show from about 0, 3000 and 6000 instead of expiring together.
			if (instance2.eventTimes.size() > 0) {
				instance2.eventTimes.removeElementAt(0);
				instance2.eventTimes.insertElementAt(new Long(System.currentTimeMillis()), 0);
			}
		}
	}

	public static void drawPopups(final Graphics graphics) {
		// Only the head of each queue is drawn, in banner, message, pending order, so later ones
		// paint over earlier ones.
		if (PopupManager.instance.banners.size() > 0) {
			((Notice) PopupManager.instance.banners.elementAt(0)).draw(graphics);
		}
		if (PopupManager.instance.messages.size() > 0) {
			((Notice) PopupManager.instance.messages.elementAt(0)).draw(graphics);
		}
		if (PopupManager.instance.pendingMessages.size() > 0) {
			((Notice) PopupManager.instance.pendingMessages.elementAt(0)).draw(graphics);
		}
	}

	public static void updatePopups() {
		// Each call removes at most one expired head per queue; the next entry starts showing on a
		// later call.
		if (PopupManager.instance.messages.size() > 0 && ((Notice) PopupManager.instance.messages.elementAt(0)).isExpired()) {
			PopupManager.instance.messages.removeElementAt(0);
		}
		if (PopupManager.instance.pendingMessages.size() > 0 && ((Notice) PopupManager.instance.pendingMessages.elementAt(0)).isExpired()) {
			PopupManager.instance.pendingMessages.removeElementAt(0);
		}
		if (PopupManager.instance.banners.size() > 0 && ((Notice) PopupManager.instance.banners.elementAt(0)).isExpired()) {
			PopupManager.instance.banners.removeElementAt(0);
		}
	}

	public static boolean isIdle() {
		// Only the message queue counts; banners, notices and events are ignored.
		return PopupManager.instance.messages.size() <= 0;
	}

	public static void addMessage(final String s) {
		if (Util.isEmpty(s)) {
			return;
		}
		PopupManager.instance.messages.addElement(Notice.createAt(s, PopupManager.menuX, PopupManager.menuY));
	}

	public static void clearMessages() {
		PopupManager.instance.messages.removeAllElements();
	}

	public static void addNotice(final String s) {
		if (Util.isEmpty(s)) {
			return;
		}
		PopupManager.instance.pendingMessages.addElement(Notice.createText(s));
		// Notices are also recorded as a chat message, unlike messages and banners.
		ChatMessage.addMessage(new ChatMessage(6, -1, "", s, (byte) 0), false);
	}

	public static void addBanner(final String s, final int duration) {
		if (Util.isEmpty(s)) {
			return;
		}
		// An anchor inside the screen, edges included, places the banner there. The 0,0 defaults
		// pass this test, so the bottom list is used only for an anchor set off-screen.
		if (PopupManager.popupX >= 0 && PopupManager.popupX <= MainCanvas.screenWidth && PopupManager.popupY >= 0 && PopupManager.popupY <= MainCanvas.screenHeight) {
			PopupManager.instance.banners.addElement(Notice.createList(s, PopupManager.popupX, PopupManager.popupY));
			return;
		}
		PopupManager.instance.banners.addElement(Notice.createBottomList(s, 0));
	}

	private static void setLayout(final int x, final int y, final int width, final int height) {
		PopupManager.clipX = (short) x;
		PopupManager.clipY = (short) y;
		PopupManager.clipWidth = (short) width;
		PopupManager.clipHeight = (short) height;
		// Nonpositive sizes fall back to the default panel height and screen width before
		// clamping.
		if (PopupManager.clipHeight <= 0) {
			PopupManager.clipHeight = PopupManager.panelHeight;
		}
		if (PopupManager.clipWidth <= 0) {
			PopupManager.clipWidth = PopupManager.screenWidth;
		}
		// The area is moved, not resized, to fit on screen: y 300 with height 40 on a 320-pixel
		// screen becomes 280, and a negative y becomes 0.
		if (PopupManager.clipY < 0) {
			PopupManager.clipY = 0;
		}
		else if (PopupManager.clipY + PopupManager.clipHeight > MainCanvas.screenHeight) {
			PopupManager.clipY = (short) (MainCanvas.screenHeight - PopupManager.clipHeight);
		}
		if (PopupManager.clipX < 0) {
			PopupManager.clipX = 0;
		}
		else if (PopupManager.clipX + PopupManager.clipWidth > MainCanvas.screenWidth) {
			PopupManager.clipX = (short) (MainCanvas.screenWidth - PopupManager.clipWidth);
		}
	}

	public static void loadLayout(final MenuScreen menuScreen, final boolean popupAnchors) {
		boolean b2 = false;
		if (menuScreen != null) {
			Widget widget = null;
			// Anchor mode updates only the popup and menu anchors and returns without touching the
			// event area; if widget 951 is missing, the 950 anchor already set is kept.
			if (popupAnchors) {
				if ((widget = menuScreen.findWidget(950)) != null) {
					widget.setFocusable(false);
					PopupManager.popupX = (short) widget.getX();
					PopupManager.popupY = (short) widget.getY();
				}
				if ((widget = menuScreen.findWidget(951)) == null) {
					return;
				}
				widget.setFocusable(false);
				PopupManager.menuX = (short) widget.getX();
				PopupManager.menuY = (short) widget.getY();
				return;
			}
			else if ((widget = menuScreen.findWidget(948)) != null) {
				widget.setFocusable(false);
				setLayout(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
				b2 = true;
			}
		}
		// With no screen, or no 948 widget, the event area falls back to the bottom panel.
		if (!b2) {
			setLayout(0, PopupManager.panelY, (int) PopupManager.screenWidth, (int) PopupManager.panelHeight);
		}
	}

	public static void cinitclone() {
		PopupManager.instance = null;
		PopupManager.screenWidth = (short) MainCanvas.screenWidth;
		// The panel is four text lines tall and flush with the screen bottom: lineHeight 16 on a
		// 320-pixel screen gives height 64 at y 256.
		PopupManager.panelHeight = (short) (GameUtil.lineHeight << 2);
		PopupManager.panelY = (short) (MainCanvas.screenHeight - PopupManager.panelHeight);
		PopupManager.clipWidth = PopupManager.screenWidth;
		PopupManager.clipHeight = PopupManager.panelHeight;
		PopupManager.clipX = 0;
		PopupManager.clipY = PopupManager.panelY;
		popupX = 0;
		popupY = 0;
		menuX = 0;
		menuY = 0;
	}

	public static void clears() {
		PopupManager.instance = null;
		PopupManager.screenWidth = 0;
		PopupManager.panelHeight = 0;
		PopupManager.panelY = 0;
		PopupManager.clipWidth = 0;
		PopupManager.clipHeight = 0;
		PopupManager.clipX = 0;
		PopupManager.clipY = 0;
		PopupManager.popupX = 0;
		PopupManager.popupY = 0;
		PopupManager.menuX = 0;
		PopupManager.menuY = 0;
	}

	static {
		Static.regClass(42);
		cinitclone();
	}
}
