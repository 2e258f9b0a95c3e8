/*
 * Shows a caption, drawn with the digit glyphs of a frame sprite, centred in the widget. draw does
 * nothing until setValueRange has given a font and the caption is non-empty. It then clips to the
 * widget's clip rectangle or its bounds, passes the widget's centre point to Painter.drawText with
 * a centred anchor, and opens the clip to the whole canvas again.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * Number field, scene kind 3: a caption (usually a number) drawn with the digit font of a frame
 * sprite in one of its colours, centred in the widget.
 */
public class ValueWidget extends Widget implements Drawable {
    private FrameSprite digits;
    private int color;
    private int spacing;
    private String caption;

    public ValueWidget(int[] bounds) {
        super(bounds);
        setType(3);
    }

    /**
     * Digit font, its colour and the spacing between glyphs. A null font is ignored.
     */
    public final void setValueRange(FrameSprite digits, int color, int spacing) {
        if (digits != null) {
            this.digits = digits;
            this.color = color;
            this.spacing = spacing;
        }
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void draw() {
        // Returns before touching the clip, so an empty field leaves the graphics state as it
        // found it.
        if (this.digits == null || MathUtil.isEmpty(this.caption)) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        if (isClipped()) {
            int[] clip = getClipRect();
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
        }
        // The caption's centre point: with bounds[17] = 0, bounds[6] = 20 and width 40, x is 40.
        int x = this.bounds[17] + this.bounds[6] + this.bounds[4] / 2;
        int y = this.bounds[18] + this.bounds[7] + this.bounds[5] / 2;
        Painter.drawText(g, this.digits, this.color, this.caption, x, y, this.spacing, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public Widget duplicate() {
        ValueWidget copy = new ValueWidget(saveState());
        super.copyBaseTo(copy);
        // The copy shares the same digit sprite and caption by reference.
        copy.digits = this.digits;
        copy.color = this.color;
        copy.spacing = this.spacing;
        copy.caption = this.caption;
        return copy;
    }
}
