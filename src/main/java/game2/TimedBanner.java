/*
 * Shows a text banner that times itself out, in a layout chosen by mode: a two-line scrolling
 * list, a horizontal ticker, a three-line paged panel or a boxed single line. The first draw wraps
 * or measures the text and fixes endTime from the line count or width, and later calls animate
 * from the time elapsed since that first draw. isExpired reports when that deadline has passed and
 * marks the banner so draw stops. The static factories pick the mode and position, while listTop
 * and panelWidth come from the screen size via cinitclone.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class TimedBanner {
    private String text;
    private final int mode;
    private ColorText content;
    private ColorText[] items;
    /**
     * Bit 1 marks the layout as prepared on first draw; bit 2 marks the banner as expired, after
     * which draw returns at once.
     */
    private int flags;
    private long startTime;
    /**
     * Zero until the first draw, so isExpired returns false for a banner that was never drawn.
     */
    private long endTime;
    private int x;
    private int y;

    static {
        Static.regClass(52);
        cinitclone();
    }

    private boolean hasFlag(int flag) {
        return StringUtil.hasBit(flag, flags);
    }

    private void setFlag(boolean set, int flag) {
        flags = StringUtil.setBit(true, flag, flags);
    }

    private TimedBanner(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    private TimedBanner(String text, int mode, int x, int y) {
        this(text, mode);
        this.x = x;
        this.y = y;
    }

    /**
     * Expiry is only recorded when this is called; draw on its own keeps drawing after endTime.
     */
    public final boolean isExpired() {
        boolean expired = endTime > 0L && endTime <= System.currentTimeMillis();
        if (expired) {
            setFlag(true, 2);
        }
        return expired;
    }

    public final void draw(Graphics g) {
        if (hasFlag(2)) {
            return;
        }
        // Layout and timing are computed once, at the first draw, so the timer starts when the
        // banner first appears rather than when it is created.
        if (!hasFlag(1)) {
            setFlag(true, 1);
            startTime = System.currentTimeMillis();
            switch (mode) {
                case 1:
                    items = ColorText.wrap(text, GameUtil.font, MainCanvas.screenWidth - 10);
                    // Each wrapped line gets 3000 ms; e.g. 4 lines last 12000 ms.
                    endTime = startTime + items.length * 3000;
                    break;
                case 2:
                    content = ColorText.create(text, GameUtil.font);
                    // Duration follows the scroll speed of two pixels per 65 ms; e.g. width 200
                    // and centerX 120 give ((200 + 120) / 2 + 1) * 65 = 10465 ms.
                    endTime = startTime + ((content.getWidth() + MainCanvas.centerX) / 2 + 1) * 65;
                    break;
                case 3:
                    items = ColorText.wrap(text, GameUtil.font, panelWidth);
                    // Lines are shown three per 3000 ms page, rounding pages up; e.g. 7 lines make
                    // 7/3 + 1 = 3 pages, or 9000 ms.
                    endTime = startTime + (items.length / 3 + (items.length % 3 > 0 ? 1 : 0)) * 3 * 1000;
                    break;
                case 4:
                    items = ColorText.wrap(text, GameUtil.font, MainCanvas.screenWidth - 10 - 6);
                    endTime = startTime + items.length * 2000;
                    break;
            }
        }
        switch (mode) {
            case 0:
                return;
            case 1:
                if (items != null) {
                    int drawY = listTop;
                    int width = MainCanvas.screenWidth;
                    // The window is at most two lines tall, so longer lists show through it one
                    // page at a time.
                    int h = GameUtil.fontHeight * (items.length > 2 ? 2 : items.length);
                    Painter.fillAlpha(g, -1610612736, 0, drawY, width, h);
                    g.setClip(0, drawY, width, h);
                    g.setColor(16776960);
                    long smooth = System.currentTimeMillis() - startTime;
                    long page = smooth / 3000L;
                    int offset = (int) (0L + page * GameUtil.fontHeight);
                    long inPage = smooth % 3000L;
                    // Counts the 100 ms steps left in the current page; e.g. fontHeight 18, page 1
                    // and 2700 ms into it give tenths 3 and offset 18 + 3 * 3 = 27.
                    long tenths = (3000L - inPage) / 100L;
                    // during the last 600 ms of a page the lines slide up towards the next one
                    if (tenths < 6L) {
                        offset = (int) (offset + GameUtil.fontHeight / 6 * (6L - tenths));
                    }
                    for (int i = 0; i < items.length; i++) {
                        // Lines start at listTop and are shifted up by offset; the clip hides any
                        // that fall outside the window.
                        items[i].draw(g, width / 2, drawY - offset, 17);
                        drawY += GameUtil.fontHeight;
                    }
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                return;
            case 2:
                if (content != null) {
                    int centerX = MainCanvas.screenWidth;
                    int textHeight = GameUtil.fontHeight;
                    Painter.fillAlpha(g, -1610612736, 0, 10, centerX, textHeight);
                    g.setClip(0, 10, centerX, textHeight);
                    g.setColor(65280);
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    // The text moves left two pixels every 65 ms from the screen centre; e.g.
                    // after 650 ms it starts 20 pixels left of centre.
                    int xOffset = elapsed / 65 << 1;
                    content.draw(g, centerX / 2 - xOffset, 10, 20);
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                return;
            case 3:
                if (items != null) {
                    int cx = x;
                    int cy = y;
                    long elapsed = System.currentTimeMillis() - startTime;
                    int page = (int) (elapsed / 3000L);
                    for (int c = 0; c < 3; c++) {
                        int idx = page * 3 + c;
                        if (idx >= 0 && idx < items.length) {
                            ColorText cur = items[idx];
                            int tw = cur.getWidth() + 2;
                            int th = cur.getHeight();
                            Painter.fillAlpha(g, -1610612736, cx, cy, tw, th);
                            g.setColor(16439945);
                            cur.draw(g, cx, cy, 20);
                            cy += th + 1;
                        }
                    }
                }
                break;
            case 4:
                if (items != null) {
                    int width = MainCanvas.screenWidth - 6;
                    int height = GameUtil.fontHeight + 2;
                    // x is fixed at 3 in this mode, whatever the factory passed; y keeps its given
                    // value.
                    x = 3;
                    g.setColor(16777215);
                    Painter.fillRect(g, x, y, width, height);
                    g.setColor(1776408);
                    Painter.fillRect(g, x + 1, y + 1, width - 2, height - 2);
                    g.setColor(16439945);
                    long elapsed = System.currentTimeMillis() - startTime;
                    int page = (int) (elapsed / 2000L);
                    // One line per 2000 ms; after the last line the box is still drawn, empty,
                    // until the banner expires.
                    if (page >= 0 && page < items.length) {
                        items[page].draw(g, width / 2, y + height / 2 - GameUtil.halfFontHeight, 17);
                    }
                }
                break;
        }
    }

    /**
     * A position outside the screen falls back to x 0 and a y four font heights above the bottom.
     */
    public static TimedBanner createAt(String msg, int cx, int cy) {
        if (cx < 0 || cx > MainCanvas.screenWidth || cy < 0 || cy > MainCanvas.screenHeight) {
            cx = 0;
            cy = MainCanvas.screenHeight - (GameUtil.fontHeight << 2);
        }
        return new TimedBanner(msg, 4, cx, cy);
    }

    public static TimedBanner create(String msg) {
        return new TimedBanner(msg, 2);
    }

    public static TimedBanner createPanel(String msg, int cx, int cy) {
        return new TimedBanner(msg, 3, cx, cy);
    }

    /**
     * Only type 0 places the panel 4 pixels below the bottom of PathFinder.ui; any other type uses
     * y 0.
     */
    public static TimedBanner createForType(String msg, int type) {
        int cy = 0;
        switch (type) {
            case 0:
                cy = ScreenBuilder.getBottom(PathFinder.ui) + 4;
                break;
        }
        return new TimedBanner(msg, 3, 0, cy);
    }

    public static void cinitclone() {
        // listTop sits a sixth of the way down the screen plus half a font height, and panelWidth
        // is three quarters of the screen width; e.g. a 240 wide screen gives 180.
        listTop = MainCanvas.screenHeight / 6 + GameUtil.halfFontHeight;
        panelWidth = MainCanvas.screenWidth * 3 / 4;
    }

    /**
     * After this, modes 1 and 3 use 0 for both values until cinitclone runs again.
     */
    public static void clears() {
        listTop = 0;
        panelWidth = 0;
    }

    private static int listTop;
    private static int panelWidth;
}
