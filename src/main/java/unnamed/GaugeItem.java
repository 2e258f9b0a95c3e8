/*
 * Keeps a current value plus base and extra amounts and paints them as a gauge in one of two
 * styles, chosen by mode. create builds an instance on a fresh 21-slot attribute array, takes the
 * mode from kind, derives the height from kind plus an offset, and sets position and id. draw
 * insets the box by the padding attributes and passes value, baseValue and extraValue to Painter.
 * update only advances a tick counter, and copy carries every field over to a new instance after
 * the base widget state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GaugeItem extends Widget implements Updatable, Focusable {

    private byte mode;

    int id;

    int baseValue;

    int extraValue;

    private boolean flag;

    int value;

    private int counter;

    public GaugeItem(int[] geometry) {
        super(geometry);
        setType(6);

        // Instances built directly with the constructor default to mode 2, the full gauge drawn by
        // drawGauge.
        this.mode = 2;
    }

    public final void update(){
        counter ++;
    }

    public final int total() {
        GaugeItem item = this;
        return item.baseValue + item.extraValue;
    }

    public final int getValue(){
        return value;
    }
    public final void reset(){
        value = 0;
        counter = 0;
        baseValue = 0;
        extraValue = 0;
    }
    /**
     * Clears only value; unlike reset, baseValue, extraValue and counter are kept.
     */
    public final void resetValue(int amount){
        value = 0;
    }

    public final Widget copy(){
        int[] values = getAttrs();
        GaugeItem item = new GaugeItem(values);
        // The base widget state is copied first, and then the gauge's own fields, counter
        // included.
        super.copyTo(item);
        item.id = this.id;
        item.mode = this.mode;
        item.baseValue = this.baseValue;
        item.extraValue = this.extraValue;
        item.flag = this.flag;
        item.value = this.value;
        item.counter = this.counter;
        return item;
    }
    public final boolean contains(int x, int y) {
        // The hit area is only the top half of the box because the height passed is attrs[5] / 2;
        // with a height of 20, only the first 10 rows count.
        return MathUtil.inRect(attrs[6], attrs[7], attrs[4], attrs[5] / 2, x, y);
    }

    public static GaugeItem create(byte kind, int offset, int id, int x, int y) {
        GaugeItem item;
        int[] base = new int[21];
        (item = new GaugeItem(base)).setFlag(32, true);
        item.setFlag(64, true);
        byte kindCopy = kind;
        item.mode = kindCopy;
        int base2 = 0;
        // Kind 1 adds 4 and kind 2 adds Painter.barHeight; any other kind adds nothing, so kind 1
        // with offset 6 gives height 10. Mode keeps that kind, so only kinds 1 and 2 draw
        // anything.
        switch (kind) {
            case 1:
                base2 = 4;
                break;
            case 2:
                base2 = Painter.barHeight;
                break;
            default:
                break;
        }
        item.setHeight(base2 + offset);
        item.setPosition(x, y);
        int id2 = id;
        item.id = id2;
        return item;
    }

    public final void draw() {
        Graphics graphics;
        (graphics = GameCanvas.graphics).setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int x = attrs[17] + attrs[6];
        int y = attrs[18] + attrs[7];
        int w = attrs[4];
        // Padding is taken off both top and bottom, so a height of 20 with attrs[18] at 3 leaves
        // 14 for the bar.
        int h = attrs[5] - (attrs[18] << 1);
        if (mode == 2) {
            Painter.drawGauge(graphics, x, y, w, h, value, baseValue, extraValue);
        } else if (mode == 1) {
            Painter.drawThinGauge(graphics, x, y, w, h, value, baseValue, extraValue);
        }
        // The full-screen clip is set again after painting, so a clip left by the Painter call
        // does not cut off later drawing.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
