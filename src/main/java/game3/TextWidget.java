/*
 * Lays out a text label and draws it. setText, setLineCount and setMaxLines all run applyStyle,
 * which rewraps the text to the width left after the insets and any icon and then resizes the
 * minimum size around the result. setPainter, setContent and setContentFlags do not rewrap, so an
 * icon set after the text only affects the wrap width at the next of those calls. draw clips,
 * paints a background, places the icon, and works out an anchor point inside the inner area. It
 * hands that point to paint, which shifts the block of lines vertically and draws each line with
 * its outline.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * Text label, scene kind 4. It draws an optional cell background, an optional icon from a frame
 * sprite and its text, wrapped to the inner width (the area inside insets 8 to 11) and placed by
 * its alignment bits (Graphics.HCENTER, RIGHT, VCENTER, BOTTOM). The text may carry ColorText
 * colour marks. AnimSprite draws the same text through a bitmap font instead.
 */
public class TextWidget extends Widget implements Drawable {
    // shown text; null shows nothing
    String text;
    // text wrapped to the inner width
    private ColorText[] lines;
    // text colour, and the outline colour drawn one pixel down and right (-1 for none)
    public int color;
    int outline = -1;
    // the same two colours while the label has the focus (flag 1)
    int focusColor;
    int focusOutline = -1;
    // anchor of the text inside the inner area; 0 is TOP | LEFT
    public int align;
    // background cells drawn like a ClipPanel's, with their cursor sprite
    private FrameSprite cellSprite;
    private int cellFrame = -1;
    private int cellIndex = -1;
    // icon sprite, its frame, transform and anchor
    private FrameSprite icons;
    /**
     * -1 means no icon, because both draw and applyStyle need a frame of at least 0.
     */
    private int iconFrame = -1;
    private int iconMode;
    private int iconAnchor;
    // frames chosen by setStyle's value, and whether the icon follows the text
    private int[] iconFrames;
    private boolean iconAfter;
    // value given with setStyle, -1 for none
    private int iconValue = -1;
    // lines the label keeps room for, and the most lines shown (0 for no limit)
    private int lineCount;
    private int maxLines;
    /**
     * A checked label uses the focused colours and focused background in paint and draw.
     */
    private boolean checked;
    // the minimum size the scene gave, before the text widened it
    private int baseMinWidth;
    private int baseMinHeight;

    public TextWidget(int[] bounds) {
        super(bounds);
        setType(4);
        // Captured once, after super has set the bounds, so applyStyle can always clamp back to
        // the scene's own minimum.
        this.baseMinWidth = getMinWidth();
        this.baseMinHeight = getMinHeight();
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
        // Every text change rewraps and resizes, so the lines never go stale against the text.
        applyStyle();
    }

    /**
     * The scene's text entry: the text, its colour, outline colour and alignment. The focused
     * colours start out the same.
     */
    public final void setText(String text, int color, int outline, int align) {
        this.color = color;
        // The focused colours are reset as well, so any separate focused colour must be set after
        // this call.
        this.focusColor = color;
        this.outline = outline;
        this.focusOutline = outline;
        this.align = align;
        setText(text);
    }

    public final void setColor(int color) {
        this.color = color;
        this.focusColor = color;
    }

    /**
     * Shows value as the label's icon (an index into the frames given with setContentFlags, or a
     * frame itself when there are none) and sets the flag bit that marks the kind of mark.
     */
    public final void setStyle(byte value, int flag) {
        // A negative byte leaves the icon choice to iconFrame, because draw only uses iconValue
        // when it is 0 or more.
        this.iconValue = value;
        // The flag is only ever set here, never cleared.
        setFlag(flag, true);
    }

    /**
     * Background cells, painted like a ClipPanel's content with the given cursor sprite.
     */
    public final void setContent(int[] cells, FrameSprite sprite, short frame, short index) {
        // The cells are stored even when the sprite is null, but draw paints them only once some
        // cell sprite has been set.
        this.content = cells;
        if (sprite != null) {
            this.cellSprite = sprite;
            this.cellFrame = frame;
            this.cellIndex = index;
        }
    }

    /**
     * Icon drawn before the text: sprite, frame, transform and anchor. A null sprite is ignored.
     */
    public final void setPainter(FrameSprite icons, int frame, int mode, int anchor) {
        if (icons != null) {
            this.icons = icons;
            this.iconFrame = frame;
            this.iconMode = mode;
            this.iconAnchor = anchor;
        }
    }

    public final void setContentFlags(int[] iconFrames, boolean iconAfter) {
        this.iconFrames = iconFrames;
        this.iconAfter = iconAfter;
    }

    public final void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        applyStyle();
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        applyStyle();
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Width of the widest text line.
     */
    public int frameWidth() {
        int width = 0;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                // Null entries in the wrapped lines are skipped.
                if (this.lines[i] != null && this.lines[i].width() > width) {
                    width = this.lines[i].width();
                }
            }
        }
        return width;
    }

    /**
     * Height of the text lines, at least lineCount lines of the font.
     */
    protected int frameHeight() {
        int height = 0;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                if (this.lines[i] != null) {
                    height += this.lines[i].getHeight();
                }
            }
        }
        // lineCount reserves room even for shorter text: with lineCount 3 and a font 12 tall, one
        // wrapped line still gives 36. With no font, lineCount is ignored.
        if (this.font != null && this.lineCount * this.font.getHeight() > height) {
            height = this.lineCount * this.font.getHeight();
        }
        return height;
    }

    /**
     * Wraps the text to the inner width and widens the minimum size to the text and its insets,
     * never past the maximum size and never below the size the scene gave.
     */
    protected void applyStyle() {
        // Falls back to the maximum width while the widget has no width yet. For example, width
        // 100, insets 4 and 4, and an icon 16 wide give a wrap width of 76.
        int width = (this.bounds[4] > 0 ? this.bounds[4] : getMaxWidth()) - this.bounds[8] - this.bounds[10];
        if (this.icons != null && this.iconFrame >= 0) {
            width -= this.icons.getFrameWidth(this.iconFrame);
        }
        // Empty text clears the lines, so the size comes only from the insets, the icon and the
        // lineCount reservation.
        if (MathUtil.isEmpty(this.text)) {
            this.lines = null;
        } else {
            this.lines = ColorText.wrap(this.text, this.font, width);
            // Extra lines are dropped from the end, keeping the first maxLines.
            if (this.maxLines > 0 && this.lines != null && this.lines.length > this.maxLines) {
                ColorText[] shown = new ColorText[this.maxLines];
                System.arraycopy(this.lines, 0, shown, 0, this.maxLines);
                this.lines = shown;
            }
        }
        // The icon's width is added back so the minimum covers the text, the insets and the icon
        // side by side.
        int minWidth = frameWidth() + this.bounds[8] + this.bounds[10];
        if (this.icons != null && this.iconFrame >= 0) {
            minWidth += this.icons.getFrameWidth(this.iconFrame);
        }
        int minHeight = frameHeight() + this.bounds[9] + this.bounds[11];
        // The lower bound is checked first, so a scene minimum above the maximum wins. Text
        // needing 150 with a maximum of 120 gets 120; text needing 30 with a scene minimum of 40
        // gets 40.
        if (minWidth < this.baseMinWidth) {
            minWidth = this.baseMinWidth;
        } else if (minWidth > getMaxWidth()) {
            minWidth = getMaxWidth();
        }
        if (minHeight < this.baseMinHeight) {
            minHeight = this.baseMinHeight;
        } else if (minHeight > getMaxHeight()) {
            minHeight = getMaxHeight();
        }
        setMinSize(minWidth, minHeight);
    }

    /**
     * Draws the text lines at the anchor point (x, y). The vertical anchor bits place the whole
     * block of lines; each line is drawn with the horizontal bits and TOP.
     */
    protected void paint(Graphics g, int x, int y, int anchor) {
        if (this.lines == null) {
            return;
        }
        int textColor = this.color;
        int outlineColor = this.outline;
        // A checked label is drawn like a focused one.
        if (isFocused() || this.checked) {
            textColor = this.focusColor;
            outlineColor = this.focusOutline;
        }
        g.setFont(this.font);
        // The block height includes the lineCount reservation, so centring uses the reserved
        // height. A block 36 tall, VCENTER at y 50, starts at 32.
        int height = frameHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        // Only the horizontal bits are kept, with LEFT as the default. TOP is added because the
        // vertical placement is already done by moving y.
        int lineAnchor = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        if (lineAnchor == 0) {
            lineAnchor = Graphics.LEFT;
        }
        lineAnchor |= Graphics.TOP;
        for (int i = 0; i < this.lines.length; i++) {
            ColorText line = this.lines[i];
            if (line == null) {
                continue;
            }
            if (outlineColor != -1) {
                g.setColor(outlineColor);
                // The outline goes down first, one pixel down and right, so the text covers it.
                line.draw(g, x + 1, y + 1, lineAnchor);
            }
            g.setColor(textColor);
            line.draw(g, x, y, lineAnchor);
            // Each line advances y by its own height, not the font's.
            y += line.getHeight();
        }
    }

    public void draw() {
        Graphics g = GameCanvas.graphics;
        if (isClipped()) {
            int[] clip = getClipRect();
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
        }
        int x = this.bounds[17] + this.bounds[6];
        int y = this.bounds[18] + this.bounds[7];
        int w = this.bounds[4];
        int h = this.bounds[5];
        // A focused or checked label draws its frame colours behind the text, as a focused
        // ClipPanel does.
        if ((isFocused() || this.checked) && getFrameData() != null) {
            Painter.paintCells(g, x, y, w, h, getFrameData(), getRowStart(), getRowEnd(), null, 0, 0);
        } else if (this.content != null && this.cellSprite != null) {
            Painter.paintCells(g, x, y, w, h, this.content, getColStart(), getColEnd(), this.cellSprite, this.cellFrame, this.cellIndex);
        }
        int innerX = x + this.bounds[8];
        int innerY = y + this.bounds[9];
        int innerW = w - this.bounds[8] - this.bounds[10];
        int innerH = h - this.bounds[9] - this.bounds[11];
        // A value from setStyle overrides iconFrame. It indexes iconFrames when in range,
        // otherwise it is itself the frame: with iconFrames {5, 9}, value 1 gives frame 9 and
        // value 4 gives frame 4.
        int frame = this.iconFrame;
        if (this.iconValue >= 0) {
            frame = MathUtil.isOutOfRange(this.iconValue, this.iconFrames) ? this.iconValue : this.iconFrames[this.iconValue];
        }
        if (this.icons != null && frame >= 0) {
            int iconWidth = this.icons.getFrameWidth(frame);
            // An icon after the text sits at the inner area's right edge. The text area narrows in
            // both cases but only shifts right when the icon comes first.
            int iconX = this.iconAfter ? innerX + innerW - iconWidth : innerX;
            int anchor = this.iconAnchor != 0 ? this.iconAnchor : Graphics.LEFT | Graphics.VCENTER;
            this.icons.drawFrame(g, frame, iconX, innerY + innerH / 2, this.iconMode, anchor);
            if (!this.iconAfter) {
                innerX += iconWidth;
            }
            innerW -= iconWidth;
        }
        // The text anchor point follows the alignment: innerX 10, innerW 80 and HCENTER put it at
        // 50, and paint then centres each line on it.
        int anchor = this.align != 0 ? this.align : Graphics.TOP | Graphics.LEFT;
        int textX = innerX;
        int textY = innerY;
        if ((anchor & Graphics.HCENTER) != 0) {
            textX += innerW / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            textX += innerW;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            textY += innerH / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            textY += innerH;
        }
        paint(g, textX, textY, anchor);
        // Opens the clip to the whole canvas for whatever is drawn next.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public Widget duplicate() {
        TextWidget copy = new TextWidget(saveState());
        super.copyBaseTo(copy);
        copyTextTo(copy);
        return copy;
    }

    /**
     * Copies the text and its look; the wrapped lines are rebuilt for the copy.
     */
    protected final void copyTextTo(TextWidget target) {
        target.color = this.color;
        target.outline = this.outline;
        target.focusColor = this.focusColor;
        target.focusOutline = this.focusOutline;
        target.align = this.align;
        target.cellSprite = this.cellSprite;
        target.cellFrame = this.cellFrame;
        target.cellIndex = this.cellIndex;
        target.icons = this.icons;
        target.iconFrame = this.iconFrame;
        target.iconMode = this.iconMode;
        target.iconAnchor = this.iconAnchor;
        target.iconFrames = this.iconFrames;
        target.iconAfter = this.iconAfter;
        target.iconValue = this.iconValue;
        target.lineCount = this.lineCount;
        target.maxLines = this.maxLines;
        target.checked = this.checked;
        // setText runs last so the copy rewraps against its own bounds, using the icon and line
        // limits already copied.
        target.setText(this.text);
    }
}
