/*
 * Draws a text widget through a bitmap-font renderer once one has been built, and otherwise falls
 * back to the base widget's drawing and size. applyStyle builds the renderer from the current text
 * and style. paint then picks the color index, outline frame and color array for the normal or
 * focused state. The renderer also supplies the width and height used by layout.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public class AnimSprite extends TextWidget {
    private int[] colors;
    private int[] altColors;
    private BitmapFont renderer;
    private Reserved style;

    public AnimSprite(int[] values) {
        super(values);
        setType(5);
    }

    protected final void paint(Graphics graphics, int x, int y, int anchor) {
        if (this.renderer == null) {
            int offset;
            // Without a renderer the text is pushed down by a quarter of the frame width minus 2
            // when that is positive. For example, a width of 24 gives a 4-pixel shift, and a width
            // of 8 or less gives none.
            if ((offset = frameWidth() / 4 - 2) > 0) {
                y += offset;
            }
            super.paint(graphics, x, y, anchor);
            return;
        } else {
            int index = this.color;
            int frame = this.outline;
            int[] colors = this.colors;
            // Focus swaps in the focused color index and outline frame, and replaces the color
            // array only when an alternate array has been set.
            if (isFocused()) {
                index = this.focusColor;
                frame = this.focusOutline;
                if (this.altColors != null) {
                    colors = this.altColors;
                }
            }
            // An outline frame of -1 draws plain text, and flag 128 chooses the highlight drawing
            // over the shadow drawing.
            if (frame != -1) {
                if (hasFlag(128)) {
                    this.renderer.drawHighlight(graphics, frame, index, x, y, anchor, colors);
                } else {
                    this.renderer.drawShadow(graphics, frame, index, x, y, anchor, colors);
                }
            } else {
                this.renderer.drawText(graphics, x, y, anchor, index, colors);
            }
        }
    }

    /**
     * With a font, the text width is the font's width of the text and the text height its line
     * height.
     */
    public final int frameWidth() {
        if (this.renderer == null) {
            return super.frameWidth();
        }
        return this.renderer.getWidth();
    }

    protected final int frameHeight() {
        if (this.renderer == null) {
            return super.frameHeight();
        }
        return this.renderer.getLineHeight();
    }

    protected final void applyStyle() {
        // Every call that has a style builds a fresh renderer from the current text; with no
        // style, any earlier renderer stays in use.
        if (this.style != null) {
            this.renderer = new BitmapFont(this.text, this.style);
        }
        super.applyStyle();
    }

    public final void setColors(int[] colors) {
        this.colors = colors;
    }

    public final void setAltColors(int[] altColors) {
        this.altColors = altColors;
    }

    public Widget duplicate() {
        int[] values = saveState();
        AnimSprite copy;
        super.copyBaseTo(copy = new AnimSprite(values));
        super.copyTextTo(copy);
        this.copyTo(copy);
        return copy;
    }

    /**
     * Only references are copied, so the original and the duplicate share the same color arrays,
     * style and renderer.
     */
    protected final void copyTo(AnimSprite target) {
        target.style = this.style;
        target.colors = this.colors;
        target.altColors = this.altColors;
        target.renderer = this.renderer;
    }
}
