package game3;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A framed text box drawn over the screen. Mode 1 is the hint bubble that points at a spot (the
 * tutorial hints, the NPC name tags and the speech bubbles of the battle); mode 2 is the
 * description box that a list screen keeps as listener 0 of its layout and fills with the text of
 * the selected row. A layout ticks its listeners after its children are drawn, so the box is drawn
 * on top of them.
 */
public class Border implements Tickable {
    // padding between the frame and the text
    private static final int PADDING = 4;
    // height of the pointer of a hint bubble
    private static final int POINTER = 5;
    // size of an icon column whose width was not given
    private static final int ICON_SIZE = 40;

    // wrap width of the description texts: two thirds of the screen
    public static int detailIndent;

    // 1 hint bubble, 2 description box
    private int mode;
    private boolean framed;
    private String text;
    private ColorText[] lines;
    // box width; 0 sizes the box to its text
    private int width;
    // height of the text in a description box, 0 hides it
    private int height;
    private int maxLines;
    // the point the box belongs to, and where the box goes from it
    private int x;
    private int y;
    private int anchor;
    private boolean below;
    private int gap;
    // ticks left to show; -2 has no limit, -1 is hidden, 0 has run out
    private int timer = -2;
    // sprite drawn in a column beside the text (side 0 left, 1 right) or alone, and that
    // column's width
    private Sprite icon;
    private int iconSide;
    private int iconWidth;

    static {
        // Runs cinitclone at class load, so GameCanvas.width must already be set when Border is
        // first used; otherwise detailIndent stays 0 and every wrap width goes negative.
        Static.regClass(24);
        cinitclone();
    }

    /**
     * A hint bubble (mode 1) or an empty box of the given mode.
     */
    public Border(int mode) {
        this.mode = mode;
        this.framed = true;
    }

    /**
     * A description box of the given width.
     */
    public Border(int width, int mode, boolean framed) {
        this.width = width;
        this.mode = mode;
        this.framed = framed;
    }

    /**
     * A name tag: fixed text wrapped to the width, at most maxLines lines, hidden until
     * applyChange shows it.
     */
    public Border(String text, int width, int mode, int maxLines, boolean framed) {
        this.width = width;
        this.mode = mode;
        this.maxLines = maxLines;
        this.framed = framed;
        this.timer = -1;
        setText(text);
    }

    private void setText(String text) {
        this.text = text;
        // A box with width 0 wraps to the description width, less the padding on both sides. For
        // example, a 240 px screen gives detailIndent 160 and a wrap width of 152.
        int wrap = (this.width > 0 ? this.width : detailIndent) - (PADDING << 1);
        // Empty text leaves lines null, and paint then draws nothing unless an icon is set.
        this.lines = MathUtil.isEmpty(text) ? null : ColorText.wrap(text, ScreenUtil.smallFont, wrap);
        // maxLines 0 means no limit; otherwise lines past maxLines are dropped.
        if (this.maxLines > 0 && this.lines != null && this.lines.length > this.maxLines) {
            ColorText[] shown = new ColorText[this.maxLines];
            System.arraycopy(this.lines, 0, shown, 0, this.maxLines);
            this.lines = shown;
        }
    }

    /**
     * Height of text wrapped to the description width, with the padding; 0 for no text.
     */
    public static int measure(String text) {
        if (MathUtil.isEmpty(text)) {
            return 0;
        }
        ColorText[] lines = ColorText.wrap(text, ScreenUtil.smallFont, detailIndent - (PADDING << 1));
        // Uses the same wrap width and padding as a description box without its own width, so the
        // height matches what paint will fill.
        return textHeight(lines) + (PADDING << 1);
    }

    private static int textHeight(ColorText[] lines) {
        int height = 0;
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    height += lines[i].getHeight();
                }
            }
        }
        return height;
    }

    private static int textWidth(ColorText[] lines) {
        int width = 0;
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null && lines[i].width() > width) {
                    width = lines[i].width();
                }
            }
        }
        return width;
    }

    /**
     * Hides the text of every Border among the group's listeners.
     */
    public static void apply(LayoutGroup group) {
        if (group == null || group.listeners == null) {
            return;
        }
        for (int i = 0; i < group.listeners.size(); i++) {
            // Only Border listeners are cleared; other listeners stay in place.
            Object listener = group.listeners.elementAt(i);
            if (listener instanceof Border) {
                ((Border) listener).dismiss();
            }
        }
    }

    /**
     * Takes every hint bubble off the group's listeners.
     */
    public static void clearFrom(LayoutGroup group) {
        if (group == null || group.listeners == null) {
            return;
        }
        // Walks backwards so removeElementAt does not shift the next unchecked listener into the
        // current index.
        for (int i = group.listeners.size(); i-- > 0;) {
            Object listener = group.listeners.elementAt(i);
            if (listener instanceof Border && ((Border) listener).mode == 1) {
                group.listeners.removeElementAt(i);
            }
        }
    }

    /**
     * Shows a hint bubble pointing at (x, y): with anchor 3 the bubble hangs below the point,
     * otherwise it stands above it.
     */
    public final void showHint(String text, int x, int y, int anchor) {
        // Width goes back to 0 so the bubble wraps to detailIndent and is then sized to its
        // longest line.
        this.width = 0;
        setText(text);
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.below = anchor == 3;
        this.gap = 0;
        this.timer = -2;
    }

    /**
     * Shows text in the box next to a widget: below its bottom edge, or above its top edge, gap
     * pixels away and centred on it.
     */
    public final void showFor(String text, Widget target, boolean below, int gap) {
        if (target == null) {
            showText(text, GameCanvas.halfWidth, GameCanvas.halfHeight, below, gap);
            return;
        }
        // x is the widget's horizontal centre; y is its bottom edge when below, its top edge
        // otherwise.
        showText(text, target.getX() + target.getWidth() / 2, below ? target.getY() + target.getHeight() : target.getY(), below, gap);
    }

    /**
     * Shows text in the box below or above the point (x, y), gap pixels away.
     */
    public final void showText(String text, int x, int y, boolean below, int gap) {
        setText(text);
        this.x = x;
        this.y = y;
        this.below = below;
        this.gap = gap;
        this.timer = -2;
    }

    /**
     * Shows a sprite alone in the box, its top at y; an x at or past the right screen edge puts
     * the box against that edge, any other x is its left edge.
     */
    public final void show(int x, int y, Sprite icon) {
        // Text is cleared so paint takes the sprite-alone branch when placing the box.
        this.text = null;
        this.lines = null;
        this.icon = icon;
        this.x = x;
        this.y = y;
        this.below = true;
        this.gap = 0;
        // A mode 2 box with height 0 is never drawn, so the height is set here. With the default
        // column this is 40 + 8 = 48.
        this.height = iconColumn() + (PADDING << 1);
        this.timer = -2;
    }

    /**
     * A sprite drawn beside the text, on the left (side 0) or the right (side 1).
     */
    public final void setIcon(Sprite icon, int side) {
        this.icon = icon;
        this.iconSide = side;
    }

    /**
     * Width of a column of the box: column 1 is the icon's, column 0 (the text) takes the rest.
     */
    public final void setColumnWidth(int column, int width) {
        if (column == 1) {
            this.iconWidth = width;
        }
    }

    private int iconColumn() {
        return this.icon == null ? 0 : (this.iconWidth > 0 ? this.iconWidth : ICON_SIZE);
    }

    /**
     * Sets the height of the box's text; 0 hides the box.
     */
    public final void setActive(int height) {
        this.height = height;
    }

    /**
     * The box's width: the text's, widened by the column of a picture beside it.
     */
    public final int getWidth() {
        return (this.width > 0 ? this.width : detailIndent) + iconColumn();
    }

    /**
     * Width left for text inside the box with the given padding on each side.
     */
    public final int innerWidth(int padding) {
        return getWidth() - iconColumn() - (padding << 1);
    }

    public final void dismiss() {
        // Height 0 keeps a mode 2 box hidden even after showText, until setActive gives it a
        // height again.
        this.text = null;
        this.lines = null;
        this.icon = null;
        this.height = 0;
    }

    /**
     * Shows a name tag for the given number of ticks; -1 hides it.
     */
    public final void applyChange(int ticks) {
        this.timer = ticks;
    }

    public final boolean isExpired() {
        // Only a timer that has counted down reaches 0; a hidden box (-1) and an unlimited one
        // (-2) are never expired.
        return this.timer == 0;
    }

    /**
     * Draws the box at (x, y) for the side given: 3 puts it to the right of the point, any other
     * side to the left, both standing above the point.
     */
    public final void setAnchor(int x, int y, int side) {
        this.x = x;
        this.y = y;
        this.below = false;
        this.anchor = side;
        // Paints at once, so this call also counts down a running timer.
        paint(GameCanvas.graphics);
    }

    public final void refresh() {
        paint(GameCanvas.graphics);
    }

    public final void tick() {
        paint(GameCanvas.graphics);
    }

    private void paint(Graphics g) {
        // A hidden (-1) or run-out (0) box is skipped, and so is one with neither text nor sprite.
        if (g == null || (this.lines == null && this.icon == null) || this.timer == -1 || this.timer == 0) {
            return;
        }
        // The countdown happens before the mode 2 height check, so a description box with height 0
        // still uses up its ticks.
        if (this.timer > 0) {
            this.timer--;
        }
        if (this.mode == 2 && this.height <= 0) {
            return;
        }
        int column = iconColumn();
        // A mode 2 box with text takes its full width; any other box fits the longest line plus
        // the icon column and padding.
        int boxW = this.mode == 2 && this.lines != null ? getWidth() : textWidth(this.lines) + column + (PADDING << 1);
        int boxH = this.mode == 2 ? this.height : textHeight(this.lines) + (PADDING << 1);
        // The box is always at least tall enough for the icon column plus padding.
        if (column + (PADDING << 1) > boxH) {
            boxH = column + (PADDING << 1);
        }
        int boxX;
        if (this.lines == null) {
            // a sprite alone hangs from its left edge, or from the right screen edge
            boxX = this.x >= GameCanvas.width ? GameCanvas.width - boxW : this.x;
        } else if (this.mode == 1 && this.anchor == 1) {
            // Anchor 1 puts the box to the left of the point, its right edge 10 px past it.
            boxX = this.x - boxW + 10;
        } else if (this.mode == 1 && this.anchor == 3 && !this.below) {
            boxX = this.x - 10;
        } else {
            boxX = this.x - boxW / 2;
        }
        // The right edge is clamped first and the left edge second, so a box wider than the screen
        // starts at 0.
        if (boxX + boxW > GameCanvas.width) {
            boxX = GameCanvas.width - boxW;
        }
        if (boxX < 0) {
            boxX = 0;
        }
        int pointer = this.mode == 1 ? POINTER : 0;
        // The pointer's height is part of the offset, so the pointer's tip lands gap pixels from
        // the point.
        int boxY = this.below ? this.y + this.gap + pointer : this.y - this.gap - pointer - boxH;
        if (boxY + boxH > GameCanvas.height) {
            boxY = GameCanvas.height - boxH;
        }
        if (boxY < 0) {
            boxY = 0;
        }
        // The clip is opened to the whole screen because the pointer is drawn outside the box.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x202020);
        g.fillRect(boxX, boxY, boxW, boxH);
        if (this.framed) {
            g.setColor(0xd8b040);
            g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        }
        if (pointer > 0) {
            g.setColor(0x202020);
            // The tip uses this.x, not boxX, so it still points at the spot after the box has been
            // clamped to the screen.
            int tipY = this.below ? boxY - pointer : boxY + boxH + pointer - 1;
            int baseY = this.below ? boxY : boxY + boxH - 1;
            g.fillTriangle(this.x, tipY, this.x - pointer, baseY, this.x + pointer, baseY);
        }
        Font font = ScreenUtil.smallFont;
        if (font != null) {
            g.setFont(font);
        }
        // Text and sprite are clipped to the box so long lines do not spill over the frame.
        g.setClip(boxX, boxY, boxW, boxH);
        int textX = boxX + PADDING;
        if (this.icon != null) {
            int iconX = this.lines == null || this.iconSide == 0 ? boxX + PADDING : boxX + boxW - PADDING - column;
            if (this.lines != null && this.iconSide == 0) {
                textX += column;
            }
            // The sprite is given the column's horizontal centre and the column's bottom edge.
            this.icon.draw(g, iconX + column / 2, boxY + PADDING + column);
        }
        int lineY = boxY + PADDING;
        for (int i = 0; this.lines != null && i < this.lines.length; i++) {
            if (this.lines[i] == null) {
                continue;
            }
            g.setColor(0xffffff);
            this.lines[i].draw(g, textX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += this.lines[i].getHeight();
        }
        // The full-screen clip is restored for whatever draws after the box.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public static void cinitclone() {
        // Divides before shifting: a 176 px screen gives 58 << 1 = 116.
        detailIndent = GameCanvas.width / 3 << 1;
    }

    public static void clears() {
        detailIndent = 0;
    }
}
