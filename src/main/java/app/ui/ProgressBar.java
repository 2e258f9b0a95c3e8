/*
 * A widget that draws a horizontal bar inside its stats geometry from value, offsetX and length,
 * using Painter.drawBar for kind 2 and drawSimpleBar for kind 1. refresh only counts ticks, and
 * copy duplicates every bar field.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget implements Refreshable, Paintable {
    int offsetX, length, value, index;
    private byte kind;
    private boolean active;
    private int ticks;


    public ProgressBar(int[] source) {
        super(source);
        // Bars built by this constructor default to kind 2.
        setState(6);
        kind = 2;
    }

    public final void refresh() {
        ticks += 1;
    }

    /**
     * The end of the filled span: offsetX 10 with length 30 gives 40.
     */
    public final int getSpan() {
        int acc = 0;
        acc += offsetX;
        acc += length;
        return acc;
    }

    public final int getValue() {
        return value;
    }

    public final void reset() {
        value = 0;
        ticks = 0;
        offsetX = 0;
        length = 0;
    }

    public final void setMinWidth(int width) {
        value = 0;
    }

    public final Widget copy() {
        int[] src = copyStats();
        ProgressBar dst = new ProgressBar(src);
        super.copyTo(dst);
        dst.index = index;
        dst.kind = kind;
        dst.offsetX = offsetX;
        dst.length = length;
        dst.active = active;
        dst.value = value;
        dst.ticks = ticks;
        return dst;
    }

    /**
     * Only the top half of the widget's height responds to hits.
     */
    public final boolean contains(int x, int y) {
        return Util.inRect(stats[6], stats[7], stats[4], stats[5] / 2, x, y);
    }

    /**
     * The preferred width adds Painter.barOffset for type 2 and 4 for type 1, so type 1 with width
     * 100 gives 104. The offsetX argument is stored in index, not in the offsetX field.
     */
    public static ProgressBar create(byte type, int width, int offsetX, int length, int defaultValue) {
        ProgressBar bar;
        (bar = new ProgressBar(new int[21])).setFlag(32, true);
        bar.setFlag(64, true);
        bar.kind = type;
        int barOffset = 0;
        switch (type) {
            case 2:
                barOffset = Painter.barOffset;
                break;
            case 1:
                barOffset = 4;
                break;
            default:
                break;
        }
        bar.setPrefWidth(barOffset + width);
        bar.setOffset(length, defaultValue);
        bar.index = offsetX;

        return bar;
    }

    public final void paint() {
        Graphics g;
        (g = MainCanvas.graphics).setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        int x = stats[6] + stats[17];
        int y = stats[7] + stats[18];
        int w = stats[4];
        // The top padding in stats[18] is taken off twice, so the bar keeps equal space above and
        // below.
        int h = stats[5] - (stats[18] << 1);

        if (kind == 2) {
            Painter.drawBar(g, x, y, w, h, value, offsetX, length);

        } else if (kind == 1) {
            Painter.drawSimpleBar(g, x, y, w, h, value, offsetX, length);
        }

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
}
