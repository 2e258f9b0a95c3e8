/*
 * Queues short on-screen messages and a rolling list of recent event messages, and draws them each
 * frame. Dialogs, notices and banners are separate FIFO queues of TimedBanner; only the head of
 * each is painted, and removeExpired drops a head once it expires, so entries appear one after
 * another. Events keep a parallel list of timestamps and are shown one at a time inside a layout
 * area set by loadLayout. All static methods go through the single instance, so getInstance must
 * have run since the last cinitclone or clears, both of which set it to null.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBoard {
    private static MessageBoard instance;
    private Vector dialogs = new Vector();
    private Vector notices = new Vector();
    private Vector banners = new Vector();
    /**
     * recentEvents and eventTimes always have the same length and order; every add and remove
     * touches both lists.
     */
    private Vector recentEvents = new Vector();
    private Vector eventTimes = new Vector();
    /**
     * The default bar size and the area, position and sub-position fields below are screen-pixel
     * values set by cinitclone and loadLayout.
     */
    private static short fullWidth;
    private static short barHeight;
    private static short panelY;
    private static short areaWidth;
    private static short areaHeight;
    private static short areaX;
    private static short areaY;
    private static short posX;
    private static short posY;
    private static short subX;
    private static short subY;

    static {
        Static.regClass(42);
        MessageBoard.cinitclone();
    }

    /**
     * Checks only the head of each queue and removes at most one entry per queue per call, so
     * later entries wait until the head has expired.
     */
    public static void removeExpired() {
        if (instance.dialogs.size() > 0 && ((TimedBanner)instance.dialogs.elementAt(0)).isExpired()) {
            instance.dialogs.removeElementAt(0);
        }
        if (instance.notices.size() > 0 && ((TimedBanner)instance.notices.elementAt(0)).isExpired()) {
            instance.notices.removeElementAt(0);
        }
        if (instance.banners.size() > 0 && ((TimedBanner)instance.banners.elementAt(0)).isExpired()) {
            instance.banners.removeElementAt(0);
        }
    }

    /**
     * Only dialogs are considered; pending notices or banners do not make the board non-empty.
     */
    public static boolean isEmpty() {
        if (instance.dialogs.size() > 0) {
            return false;
        }
        return true;
    }

    public static void addDialog(String text) {
        if (MathUtil.isEmpty(text)) {
            return;
        }
        // Dialogs appear at the sub-position loaded from widget 951.
        TimedBanner banner = TimedBanner.createAt(text, subX, subY);
        instance.dialogs.addElement(banner);
    }

    public static void clearDialogs() {
        instance.dialogs.removeAllElements();
    }

    public static void addNotice(String text) {
        if (MathUtil.isEmpty(text)) {
            return;
        }
        instance.notices.addElement(TimedBanner.createSingle(text));
        // Every notice is also copied into the chat log as a type-6 message.
        ChatMessage message = new ChatMessage(6, -1, "", text, (byte)0);
        ChatMessage.addMessage(message, false);
    }

    public static void addBanner(String text, int kind) {
        if (MathUtil.isEmpty(text)) {
            return;
        }
        // The position from widget 950 is used only if it lies on screen, bounds inclusive; with
        // posX at -5 the banner falls back to createDefault.
        if (posX >= 0 && posX <= GameCanvas.width && posY >= 0 && posY <= GameCanvas.height) {
            instance.banners.addElement(TimedBanner.createStacked(text, posX, posY));
            return;
        }
        instance.banners.addElement(TimedBanner.createDefault(text, 0));
    }

    private MessageBoard(int maxY) {
    }

    public static MessageBoard getInstance() {
        if (MessageBoard.instance == null) {
            instance = new MessageBoard(GameCanvas.height - 10);
        }
        return instance;
    }

    /**
     * Events are dropped while team or arena data is present or the player has status 8192. Once
     * ten events are stored, the next one clears both lists first, so at most ten are kept and an
     * eleventh discards all the earlier ones.
     */
    public static void addEvent(ChatMessage message) {
        if (message == null) {
            return;
        }
        if (GameCanvas.teamData != null) {
            return;
        }
        if (GameCanvas.arenaData != null) {
            return;
        }
        if (ActionDispatcher2.player != null && ActionDispatcher2.player.hasStatus(8192)) {
            return;
        }
        if (instance.recentEvents.size() >= 10) {
            instance.recentEvents.removeAllElements();
            instance.eventTimes.removeAllElements();
        }
        instance.recentEvents.addElement(message);
        instance.eventTimes.addElement(new Long(System.currentTimeMillis()));
    }

    private final int drawEvent(Graphics graphics, int offsetX, int offsetY) {
        ChatMessage message = (ChatMessage)this.recentEvents.elementAt(0);
        if (message == null) {
            return 0;
        }
        ColorText[] lines = message.layoutLines(MessageBoard.areaWidth, MessageBoard.areaHeight);
        if (lines == null) {
            return 0;
        }
        int usedHeight = message.getUsedHeight();
        int x = MessageBoard.areaX;
        int y = MessageBoard.areaY;
        // in the lower half the text is aligned to the bottom of the area
        if (y > GameCanvas.halfHeight && (y = MessageBoard.areaY + areaHeight - usedHeight) < MessageBoard.areaY) {
            // Clamping keeps tall text starting at the top of the area. With areaY 200, areaHeight
            // 60 and usedHeight 40 the text starts at 220; with usedHeight 80 the computed 180 is
            // raised back to 200.
            y = MessageBoard.areaY;
        }
        // The clip confines lines that overflow the area; it is reset to the full screen before
        // returning so later drawing is not cut off.
        graphics.setClip(x, y, MessageBoard.areaWidth, MessageBoard.areaHeight);
        Painter.fillBox(graphics, -1424870314, x, y, MessageBoard.areaWidth, usedHeight);
        graphics.setColor(16709814);
        int count = lines.length;
        int index = 0;
        while (index < count) {
            ColorText line = lines[index];
            if (line != null) {
                line.draw(graphics, x, y, 0);
                y += line.getHeight();
            }
            ++index;
        }
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        return usedHeight;
    }

    public static void addText(String text) {
        ChatMessage message = new ChatMessage(6, -1, "", text, (byte)0);
        MessageBoard.addEvent(message);
    }

    /**
     * Shows each event for 3000 ms counted from its timestamp, and draws nothing while extraData
     * is set. An expired head is removed with its timestamp, and the next event's timestamp is
     * replaced with the current time, so events display back to back instead of expiring together:
     * events added at 0 and 100 ms show until 3000 and then until 6000.
     */
    public static void drawEvents(Graphics graphics) {
        if (GameCanvas.extraData != null) {
            return;
        }
        MessageBoard board = MessageBoard.instance;
        int count = board.recentEvents.size();
        long displayTime = 3000;
        int index = 0;
        while (index < count) {
            if (System.currentTimeMillis() - (Long)board.eventTimes.elementAt(0) < displayTime) {
                board.drawEvent(graphics, 0, 0);
                break;
            }
            ChatMessage message = (ChatMessage)board.recentEvents.elementAt(0);
            if (message != null) {
                // Releases the laid-out lines of the message being removed.
                message.clearLines();
            }
            board.recentEvents.removeElementAt(0);
            board.eventTimes.removeElementAt(0);
            // the next event starts its display time now
            if (board.eventTimes.size() > 0) {
                board.eventTimes.removeElementAt(0);
                board.eventTimes.insertElementAt(new Long(System.currentTimeMillis()), 0);
            }
            ++index;
        }
    }

    /**
     * Painted in this order, so a notice draws over a dialog and a dialog over a banner.
     */
    public static void drawMessages(Graphics graphics) {
        if (instance.banners.size() > 0) {
            ((TimedBanner)instance.banners.elementAt(0)).paint(graphics);
        }
        if (instance.dialogs.size() > 0) {
            ((TimedBanner)instance.dialogs.elementAt(0)).paint(graphics);
        }
        if (instance.notices.size() > 0) {
            ((TimedBanner)instance.notices.elementAt(0)).paint(graphics);
        }
    }

    /**
     * Non-positive sizes fall back to the default bar height and full width. The position is then
     * clamped so the area stays on screen: y -10 becomes 0, and y 300 with height 64 on a
     * 320-pixel screen becomes 256.
     */
    private static void setArea(int x, int y, int width, int height) {
        areaX = (short)x;
        areaY = (short)y;
        areaWidth = (short)width;
        areaHeight = (short)height;
        if (areaHeight <= 0) {
            areaHeight = barHeight;
        }
        if (areaWidth <= 0) {
            areaWidth = fullWidth;
        }
        if (areaY < 0) {
            areaY = 0;
        } else if (areaY + areaHeight > GameCanvas.height) {
            areaY = (short)(GameCanvas.height - areaHeight);
        }
        if (areaX < 0) {
            areaX = 0;
        } else if (areaX + areaWidth > GameCanvas.width) {
            areaX = (short)(GameCanvas.width - areaWidth);
        }
    }

    /**
     * With positionsOnly, the banner and dialog positions are read from widgets 950 and 951 and
     * the area is left as it is. Otherwise widget 948 sets the event area; without that widget, or
     * without a screen, the area returns to the bottom bar. Each widget found is hidden and used
     * only for its position or size.
     */
    public static void loadLayout(Screen screen, boolean positionsOnly) {
        boolean areaSet = false;
        if (screen != null) {
            if (positionsOnly) {
                Widget subCell;
                Widget posCell = null;
                if ((posCell = screen.findWidget(950)) != null) {
                    posCell.setVisible(false);
                    int x = posCell.getX();
                    int y = posCell.getY();
                    posX = (short)x;
                    posY = (short)y;
                }
                if ((subCell = screen.findWidget(951)) != null) {
                    subCell.setVisible(false);
                    int x = subCell.getX();
                    int y = subCell.getY();
                    subX = (short)x;
                    subY = (short)y;
                }
                return;
            }
            Widget areaCell = screen.findWidget(948);
            if (areaCell != null) {
                areaCell.setVisible(false);
                areaSet = true;
                MessageBoard.setArea(areaCell.getX(), areaCell.getY(), areaCell.getWidth(), areaCell.getHeight());
            }
        }
        if (areaSet) return;
        MessageBoard.setArea(0, panelY, fullWidth, barHeight);
    }

    public static void cinitclone() {
        instance = null;
        fullWidth = (short)GameCanvas.width;
        // The bar is four font lines high and sits at the bottom of the screen, so the GameCanvas
        // size and the font height must be known before this runs.
        barHeight = (short)(ScreenUtil.fontHeight << 2);
        panelY = (short)(GameCanvas.height - barHeight);
        areaWidth = fullWidth;
        areaHeight = barHeight;
        areaX = 0;
        areaY = panelY;
        posX = 0;
        posY = 0;
        subX = 0;
        subY = 0;
    }

    public static void clears() {
        instance = null;
        fullWidth = 0;
        barHeight = 0;
        panelY = 0;
        areaWidth = 0;
        areaHeight = 0;
        areaX = 0;
        areaY = 0;
        posX = 0;
        posY = 0;
        subX = 0;
        subY = 0;
    }
}
