/*
 * Keeps on-screen notifications in three queues (messages, notices, alerts) plus a queue of
 * pending chat events with their start times, all held by one lazily created instance. Producers
 * add at the tail; updateQueues drops each queue's head once expired and drawQueues renders only
 * the heads, so each queue shows one item at a time. drawPending shows the oldest event for three
 * seconds inside a clip rectangle that loadLayout takes from screen components or from a default
 * band at the bottom of the screen. Static methods reach the queues through instance, so
 * getInstance must have run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NotificationManager {

	/**
	 * Only each head is tested, so at most one item per queue is removed per call.
	 */
	public static void updateQueues() {
		if (instance.messages.size() > 0 && ((Notice) instance.messages.elementAt(0)).isExpired()) {
			instance.messages.removeElementAt(0);
		}
		if (instance.notices.size() > 0 && ((Notice) instance.notices.elementAt(0)).isExpired()) {
			instance.notices.removeElementAt(0);
		}
		if (instance.alerts.size() > 0 && ((Notice) instance.alerts.elementAt(0)).isExpired()) {
			instance.alerts.removeElementAt(0);
		}
	}

	public static boolean isEmpty() {
		// Only messages count; notices and alerts may still be queued.
		return instance.messages.size() <= 0;
	}

	public static void addMessage(String text) {
		if (MathUtil.isEmpty(text)) return;
		// Messages appear at the info anchor that loadLayout reads from component 951.
		Notice notice = Notice.createAt(text, infoX, infoY);
		instance.messages.addElement(notice);
	}

	public static void clearMessages() {
		instance.messages.removeAllElements();
	}

	public static void addNotice(String text) {
		if (MathUtil.isEmpty(text)) return;
		instance.notices.addElement(Notice.createText(text));
		// The notice is also copied into the chat log as a type 6 message.
		ChatMessage.addMessageTo(new ChatMessage(6, -1, "", text, (byte) 0), false);
	}

	public static void addAlert(String text, int mode) {
		if (MathUtil.isEmpty(text)) return;
		// Inside the screen the alert becomes a panel at the dialog anchor; an anchor off screen,
		// e.g. dialogX -1, falls back to a banner.
		if (dialogX >= 0 && dialogX <= GameCanvas.screenWidth && dialogY >= 0 && dialogY <= GameCanvas.screenHeight) {
			instance.alerts.addElement(Notice.createPanel(text, dialogX, dialogY));
		} else {
			instance.alerts.addElement(Notice.createBanner(text, 0));
		}
	}

	private NotificationManager(int baseY) {
	}

	public static NotificationManager getInstance() {
		if (instance == null) {
			instance = new NotificationManager(GameCanvas.screenHeight - 10);
		}
		return instance;
	}

	public static void post(ChatMessage message) {
		if (message == null) return;
		// Events are dropped while a tournament or dungeon is active or the player has flag 8192.
		if (GameCanvas.tournament != null) return;
		if (GameCanvas.dungeon != null) return;
		if (AccountManager.player != null && AccountManager.player.hasFlag(8192)) return;
		// Reaching ten events empties both vectors together, keeping them index-aligned, so the
		// eleventh post leaves only itself queued.
		if (instance.pendingEvents.size() >= 10) {
			instance.pendingEvents.removeAllElements();
			instance.eventTimes.removeAllElements();
		}
		instance.pendingEvents.addElement(message);
		instance.eventTimes.addElement(new Long(System.currentTimeMillis()));
	}

	private final int drawEvents(Graphics g, int x, int y) {
		ChatMessage message;
		if ((message = (ChatMessage) pendingEvents.elementAt(0)) == null) return 0;
		ColorText[] lines;
		if ((lines = message.layoutLines(clipWidth, clipHeight)) == null) return 0;
		int totalH = 0;
		for (ColorText line : lines) {
			if (line != null) totalH += line.getHeight();
		}
		x = clipX;
		y = clipY;
		// Below the screen's vertical centre the text is bottom-aligned: clipY 200, clipHeight 60,
		// totalH 40 gives y 220; text taller than the clip is pinned back to clipY.
		if (y > GameCanvas.centerY && (y = clipY + clipHeight - totalH) < clipY) {
			y = clipY;
		}
		g.setClip(x, y, clipWidth, clipHeight);
		Painter.paintPanel(g, -1424870314, x, y, clipWidth, totalH);
		g.setColor(16709814);
		for (ColorText line : lines) {
			ColorText cell;
			if ((cell = line) != null) {
				cell.draw(g, x, y, 0);
				y += cell.getHeight();
			}
		}
		// Restores the full-screen clip so later drawing is not cut to the event panel.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		return totalH;
	}

	public static void postText(String text) {
		post(new ChatMessage(6, -1, "", text, (byte) 0));
	}

	public static void drawPending(Graphics g) {
		// Nothing is drawn while a hud is present, though the stored times keep ageing.
		if (GameCanvas.hud != null) return;
		NotificationManager manager = instance;
		long delay = 3000L;
		// Runs at most once per queued event: a head younger than 3000 ms is drawn and ends the
		// loop, while an older one is cleared and removed, so events are shown one after another.
		for (int size = manager.pendingEvents.size(); 0 < size; size--) {
			if (System.currentTimeMillis() - (Long) manager.eventTimes.elementAt(0) < delay) {
				manager.drawEvents(g, 0, 0);
				break;
			}
			ChatMessage message;
			if ((message = (ChatMessage) manager.pendingEvents.elementAt(0)) != null) {
				message.clearLines();
			}
			manager.pendingEvents.removeElementAt(0);
			manager.eventTimes.removeElementAt(0);
			// the next event starts its display time now
			if (manager.eventTimes.size() > 0) {
				manager.eventTimes.removeElementAt(0);
				manager.eventTimes.insertElementAt(new Long(System.currentTimeMillis()), 0);
			}
		}
	}

	public static void drawQueues(Graphics g) {
		// Alerts are drawn first and notices last, so notices end up on top where they overlap.
		if (instance.alerts.size() > 0) {
			((Notice) instance.alerts.elementAt(0)).render(g);
		}
		if (instance.messages.size() > 0) {
			((Notice) instance.messages.elementAt(0)).render(g);
		}
		if (instance.notices.size() > 0) {
			((Notice) instance.notices.elementAt(0)).render(g);
		}
	}

	/**
	 * Non-positive sizes fall back to the default band, then the rectangle is shifted onto the
	 * screen: y 300 with height 60 on a 320-pixel screen moves to 260, and negative coordinates
	 * become 0.
	 */
	private static void setClipRect(int x, int y, int width, int height) {
		clipX = (short) x;
		clipY = (short) y;
		clipWidth = (short) width;
		if ((clipHeight = (short) height) <= 0) clipHeight = screenHeight;
		if (clipWidth <= 0) clipWidth = screenWidth;
		if (clipY < 0) {
			clipY = 0;
		} else if (clipY + clipHeight > GameCanvas.screenHeight) {
			clipY = (short) (GameCanvas.screenHeight - clipHeight);
		}
		if (clipX < 0) {
			clipX = 0;
		} else if (clipX + clipWidth > GameCanvas.screenWidth) {
			clipX = (short) (GameCanvas.screenWidth - clipWidth);
		}
	}

	/**
	 * Popup screens only supply the dialog and info anchors from components 950 and 951 and leave
	 * the clip alone; other screens take the clip from component 948, or the default band when it
	 * or the screen is missing. The marker components are hidden because they only give positions.
	 */
	public static void loadLayout(MenuScreen screen, boolean isPopup) {
		int applied = 0;
		if (screen != null) {
			Widget comp = null;
			if (isPopup) {
				if ((comp = screen.getComponentById(950)) != null) {
					comp.setVisible(false);
					dialogX = (short) comp.getX();
					dialogY = (short) comp.getY();
				}
				if ((comp = screen.getComponentById(951)) != null) {
					comp.setVisible(false);
					infoX = (short) comp.getX();
					infoY = (short) comp.getY();
				}
				return;
			}
			if ((comp = screen.getComponentById(948)) != null) {
				comp.setVisible(false);
				setClipRect(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
				applied = 1;
			}
		}
		if (applied == 0) {
			setClipRect(0, defaultY, screenWidth, screenHeight);
		}
	}

	public static void cinitclone() {
		instance = null;
		screenWidth = (short) GameCanvas.screenWidth;
		// The default band is four font lines tall and sits flush with the bottom: font height 15
		// on a 320-pixel screen gives height 60 and defaultY 260.
		screenHeight = (short) (GameUtils.fontHeight << 2);
		defaultY = (short) (GameCanvas.screenHeight - screenHeight);
		clipWidth = screenWidth;
		clipHeight = screenHeight;
		clipX = 0;
		clipY = defaultY;
		dialogX = 0;
		dialogY = 0;
		infoX = 0;
		infoY = 0;
	}

	public static void clears() {
		instance = null;
		screenWidth = 0; screenHeight = 0; defaultY = 0;
		clipWidth = 0; clipHeight = 0; clipX = 0; clipY = 0;
		dialogX = 0; dialogY = 0; infoX = 0; infoY = 0;
	}

	static {
		Static.regClass(42);
		cinitclone();
	}

	private Vector messages = new Vector();
	private Vector notices = new Vector();
	private Vector alerts = new Vector();
	private Vector pendingEvents = new Vector();
	/**
	 * Holds one Long start time per pending event, at the same index.
	 */
	private Vector eventTimes = new Vector();
	private static NotificationManager instance;
	private static short screenWidth;
	private static short screenHeight;
	private static short defaultY;
	private static short clipWidth;
	private static short clipHeight;
	private static short clipX;
	private static short clipY;
	private static short dialogX;
	private static short dialogY;
	private static short infoX;
	private static short infoY;
}
