/*
 * Shows a timed on-screen message in one of four styles chosen by kind: a two-line scrolling
 * strip, a one-line marquee, three-line pages at a set position, or a boxed single line. Layout
 * and the expiry time are computed on the first render, so a notice's clock starts when it is
 * first drawn, not when it is created. The caller polls isExpired; once it returns true the notice
 * stops drawing. Shared static metrics, taken from the screen size, set the scroll strip's top and
 * the panel's wrap width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Notice {
    /**
     * Wrap width for kind 3 panels, three quarters of the screen width; e.g. 180 on a 240-pixel
     * screen.
     */
    private static int lineWidth;

    /**
     * Top of the scrolling strip used by kind 1.
     */
    private static int baseY;

    static {
        Static.regClass(52);
        cinitclone();
    }

    private final int kind;
    /**
     * Bit 1 marks that layout and timing are done, bit 2 that the notice has expired.
     */
    private int flags;

    private String text;
    private int posX;
    private int posY;
    private long startTime;
    private long endTime;
    private ColorText singleLine;
    private ColorText[] lines;

    private boolean hasFlag(int m) {
        return MathUtil.hasBit(m, this.flags);
    }

    // always sets the bit; isSet is not used
    private void setFlag(boolean isSet, int m) {
        this.flags = MathUtil.setBit(true, m, this.flags);
    }

    private Notice(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    private Notice(String text, int kind, int x, int y) {
        this(text, kind);
        this.posX = x;
        this.posY = y;
    }

    /**
     * endTime stays 0 until the first render, so a notice that was never drawn never expires; on
     * expiry bit 2 is set and render draws nothing more.
     */
    public final boolean isExpired() {
        final boolean ret = this.endTime > 0L && this.endTime <= System.currentTimeMillis();
        if (ret) {
            this.setFlag(true, 2);
        }
        return ret;
    }

    public final void render(Graphics g) {
        if (this.hasFlag(2)) {
            return;
        }
        if (!this.hasFlag(1)) {
            this.setFlag(true, 1);
            this.startTime = System.currentTimeMillis();
            switch (this.kind) {
                case 1:
                    this.lines = ColorText.wrap(this.text, GameUtils.font, GameCanvas.screenWidth - 10);
                    // Three seconds per wrapped line; e.g. 4 lines give 12000 ms.
                    this.endTime = this.startTime + this.lines.length * 3000;
                    break;
                case 2:
                    this.singleLine = ColorText.create(this.text, GameUtils.font);
                    // The marquee moves 2 pixels every 65 ms, so this is the time to travel the
                    // text width plus centerX; e.g. width 200 and centerX 120 give (320 / 2 + 1) *
                    // 65 = 10465 ms.
                    this.endTime = this.startTime + ((this.singleLine.getWidth() + GameCanvas.centerX) / 2 + 1) * 65;
                    break;
                case 3:
                    this.lines = ColorText.wrap(this.text, GameUtils.font, Notice.lineWidth);
                    // Three seconds per page of three lines, rounding up; e.g. 7 lines make 3
                    // pages and 9000 ms.
                    this.endTime = this.startTime + ((this.lines.length / 3) + ((this.lines.length % 3 <= 0) ? 0 : 1)) * 3 * 1000;
                    break;
                case 4:
                    // Narrower wrap width leaves room for the 3-pixel margins drawn by drawBox;
                    // two seconds per line.
                    this.lines = ColorText.wrap(this.text, GameUtils.font, GameCanvas.screenWidth - 10 - 6);
                    this.endTime = this.startTime + this.lines.length * 2000;
                    break;
            }
        }
        switch (this.kind) {
            case 0:
                break;
            case 1:
                Notice.drawScroll(g, this);
                break;
            case 2:
                Notice.drawMarquee(g, this);
                break;
            case 3:
                Notice.drawPanel(g, this);
                break;
            case 4:
                Notice.drawBox(g, this);
                break;
        }
    }

    public static Notice createAt(String text, int posX, int posY) {
        // A point off the screen falls back to x 0 and four font heights above the bottom edge;
        // drawBox still forces x to 3.
        if ((posX < 0) || posX > GameCanvas.screenWidth || (posY < 0) || posY > GameCanvas.screenHeight) {
            posX = 0;

            posY = GameCanvas.screenHeight - (GameUtils.fontHeight << 2);
        }

        return new Notice(text, 4, posX, posY);
    }

    public static Notice createText(String s) {
        return new Notice(s, 2);
    }

    public static Notice createPanel(String s, int posX, int posY) {
        return new Notice(s, 3, posX, posY);
    }

    /**
     * Only kind 0 places the banner 4 pixels below the header; any other kind puts it at the top
     * edge.
     */
    public static Notice createBanner(String s, int kind) {
        int posY = 0;
        switch (kind) {
            case 0:
                posY = MenuScreen.getHeaderHeight(MoveController.gameState) + 4;
                break;
        }
        return new Notice(s, 3, 0, posY);
    }

    public static void cinitclone() {
        Notice.baseY = GameCanvas.screenHeight / 6 + GameUtils.halfFontHeight;
        Notice.lineWidth = (GameCanvas.screenWidth * 3) / 4;
    }

    public static void clears() {
        Notice.baseY = 0;

        Notice.lineWidth = 0;
    }

    private static void drawScroll(Graphics graphics, Notice message) {
        if (message.lines == null) {
            return;
        }

        int lineY = Notice.baseY;

        int width = GameCanvas.screenWidth;

        // The background and clip are at most two lines tall, so longer text is revealed by
        // scrolling.
        int height = GameUtils.fontHeight * ((message.lines.length > 2) ? 2 : message.lines.length);
        Painter.fillAlphaRect(graphics, -1610612736, 0, lineY, width, height);
        graphics.setClip(0, lineY, width, height);

        graphics.setColor(16776960);
        int scrollY = 0;
        long lineIndex = System.currentTimeMillis() - message.startTime;
        // Moves up one full line per elapsed 3 s; e.g. at 5500 ms scrollY is one font height
        // before the slide below is added.
        scrollY += lineIndex / 3000L * GameUtils.fontHeight;
        // slide towards the next line during the last 600 ms of each 3 s step
        if ((lineIndex = (3000L - lineIndex % 3000L) / 100L) < 6L) {
            // At 5500 ms, (3000 - 2500) / 100 = 5, so one sixth of a font height is added; over
            // the last 600 ms of a step the lines slide almost a full line toward the next one.
            scrollY += (GameUtils.fontHeight / 6) * (6L - lineIndex);
        }
        for (int i = 0; i < message.lines.length; i++) {
            message.lines[i].draw(graphics, width / 2, lineY - scrollY, 17);

            lineY += GameUtils.fontHeight;
        }

        // The clip is restored to the full screen so later drawing is not cut to the strip.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static void drawMarquee(Graphics graphics, Notice message) {
        if (message.singleLine == null) {
            return;
        }

        int width = GameCanvas.screenWidth;
        int height = GameUtils.fontHeight;

        int offsetY = 10;

        Painter.fillAlphaRect(graphics, -1610612736, 0, offsetY, width, height);
        graphics.setClip(0, offsetY, width, height);

        graphics.setColor(65280);

        int scrollX = (int) (System.currentTimeMillis() - message.startTime);
        // Two pixels per whole 65 ms elapsed; the text starts at the screen's horizontal middle
        // and moves left.
        scrollX = (scrollX / 65 << 1);
        message.singleLine.draw(graphics, width / 2 - scrollX, offsetY, 20);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static void drawPanel(Graphics graphics, Notice notice) {
        if (notice.lines == null) {
            return;
        }

        int x = notice.posX;
        int y = notice.posY;

        long elapsed = System.currentTimeMillis() - notice.startTime;
        // Each 3-second page shows lines pageIndex * 3 up to the next two; rows past the end are
        // skipped, so the last page may show fewer rows or none.
        int pageIndex = (int) (elapsed / 3000L);

        int pageStart = pageIndex * 3;
        int maxRows = 3;

        for (int i = 0; i < maxRows; ++i) {
            int lineIndex = pageStart + i;
            if (lineIndex < 0 || lineIndex >= notice.lines.length) {
                continue;
            }

            ColorText line = notice.lines[lineIndex];
            // Each row gets its own background sized to that line plus 2 pixels, and rows are 1
            // pixel apart.
            Painter.fillAlphaRect(graphics, -1610612736, x, y, line.getWidth() + 2, line.getHeight());
            graphics.setColor(16439945);
            line.draw(graphics, x, y, 20);
            y += line.getHeight() + 1;
        }
    }

    private static void drawBox(Graphics graphics, Notice notice) {
        if (notice.lines == null) {
            return;
        }
        int width = GameCanvas.screenWidth - 6;
        int height = GameUtils.fontHeight + 2;
        notice.posX = 3;
        graphics.setColor(16777215);
        // The white fill and a darker fill inset by 1 pixel on each side leave a one-pixel border.
        Painter.fillRect(graphics, notice.posX, notice.posY, width, height);
        graphics.setColor(1776408);
        Painter.fillRect(graphics, notice.posX + 1, notice.posY + 1, width - 2, height - 2);
        graphics.setColor(16439945);
        int index;
        // One line every 2 s; once the index passes the last line, only the empty box is drawn.
        if ((index = (int) ((System.currentTimeMillis() - notice.startTime) / 2000L)) >= 0 && index < notice.lines.length) {
            notice.lines[index].draw(graphics, width / 2, notice.posY + height / 2 - GameUtils.halfFontHeight, 17);
        }
    }
}
