/*
 * A widget that paints a bar from three numbers (value, offset and length), handing the drawing to
 * Painter according to its style. Instances come from create(), which sets the style, minimum
 * width and group; duplicate() copies every field so a clone draws the same way.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget implements Refreshable, Drawable {

    /**
     * Chooses the painter in draw(): 2 gives the styled bar, 1 the plain bar, and any other value
     * draws nothing.
     */
    private byte style;
    int group;
    int offset;
    int length;
    private boolean active;
    int value;
    /**
     * Goes up by one on each refresh(), and only clearState() sets it back to zero.
     */
    private int counter;

    public ProgressBar(int[] data) {
        super(data);
        setType(6);
        style = 2;
    }

    public final void refresh() {
        counter++;
    }

    /**
     * Returns where the bar's range ends, offset plus length; offset 10 and length 30 give 40.
     */
    public final int getExtent() {
        ProgressBar bar = this;
        return offset + length;
    }

    /**
     * Returns value, the amount draw() passes to the painter, not the offset field.
     */
    public final int getOffset() {
        return value;
    }

    public final void clearState() {
        value = 0;
        counter = 0;
        offset = 0;
        length = 0;
    }

    public final void resetValue(int ignored) {
        value = 0;
    }

    public final Widget duplicate() {
        int[] data = saveState();
        ProgressBar copy = new ProgressBar(data);
        super.copyBaseTo(copy);
        copy.style = style;
        copy.group = group;
        copy.offset = offset;
        copy.length = length;
        copy.active = active;
        copy.value = value;
        copy.counter = counter;
        return copy;
    }

    /**
     * Hit-tests only the top half of the widget: the rectangle starts at bounds[6], bounds[7],
     * with width bounds[4] and half of bounds[5].
     */
    public final boolean contains(int x, int y) {
        return MathUtil.inRect(bounds[6], bounds[7], bounds[4], bounds[5] / 2, x, y);
    }

    public static ProgressBar create(byte style, int x, int group, int w, int h) {
        int[] data = new int[21];
        ProgressBar bar = new ProgressBar(data);
        bar.setFlag(32, true);
        bar.setFlag(64, true);
        byte styleValue = style;
        ProgressBar styled = bar;
        bar.style = styleValue;

        int offsetBase = 0;
        switch (style) {
            case 1:
                offsetBase = 4;
                break;
            case 2:
                offsetBase = Painter.barOffset;
                break;
            default:
                offsetBase = 0;
                break;
        }

        // The minimum width adds a per-style base to x; for style 1 and x 100 that is 104, and
        // styles other than 1 and 2 add nothing.
        bar.setMinWidth(offsetBase + x);
        bar.setOffset(w, h);
        int groupValue = group;
        ProgressBar grouped = bar;
        bar.group = groupValue;
        return bar;
    }

    public final void draw() {
        Graphics g;
        (g = GameCanvas.graphics)
                .setClip(0, 0, GameCanvas.width, GameCanvas.height);

        int x = bounds[17] + bounds[6];
        int y = bounds[18] + bounds[7];
        int w = bounds[4];
        // The height loses bounds[18] at top and at bottom, so bounds[5] 20 with bounds[18] 3
        // leaves 14.
        int h = bounds[5] - (bounds[18] << 1);
        if (style == 2)
            Painter.drawStyledBar(g, x, y, w, h,
                    value, offset, length);
        else if (style == 1)
            Painter.drawPlainBar(g, x, y, w, h,
                    value, offset, length);

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
