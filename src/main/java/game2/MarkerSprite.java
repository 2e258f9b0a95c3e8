/*
 * A progress marker component holding a stage, a progress value and a bonus, drawn as a meter or a
 * gauge inside its own bounds; it is built through create, counts ticks in update and is
 * duplicated field by field in copy.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class MarkerSprite extends Component implements Updatable, Drawable
{
    /**
     * Picks the renderer in draw: 2 draws a meter, 1 a gauge, and any other value draws nothing.
     */
    private byte type;
    int tier;
    int progress;
    int bonus;
    private boolean done;
    int stage;
    private int ticks;

    public MarkerSprite(int[] data)
    {
        super(data);
        // Type defaults to 2, so a marker built directly rather than through create draws as a
        // meter.
        setKind(6);
        this.type = 2;
    }

    public final void update()
    {
        this.ticks++;
    }

    public final int totalProgress()
    {
        MarkerSprite sprite = this;
        return sprite.progress + sprite.bonus;
    }

    public final int getStage()
    {
        return stage;
    }

    public final void reset()
    {
        this.stage = 0;
        this.ticks = 0;
        this.progress = 0;
        this.bonus = 0;
    }

    public final void clearStage(int stg)
    {
        this.stage = 0;
    }

    public final Component copy()
    {
        // The new marker gets copied params, the base class copies its own state, then all seven
        // fields of this class are copied.
        int[] newParams = copyParams();
        MarkerSprite clone = new MarkerSprite(newParams);
        super.copyTo(clone);
        clone.type = this.type;
        clone.tier = this.tier;
        clone.progress = this.progress;
        clone.bonus = this.bonus;
        clone.done = this.done;
        clone.stage = this.stage;
        clone.ticks = this.ticks;
        return clone;
    }

    public final boolean contains(int x, int y)
    {
        // The hit area uses only half of params[5] as its height.
        return StringUtil.inRect(params[6], params[7], params[4], params[5] / 2, x, y);
    }

    public static MarkerSprite create(byte markerType, int id, int secondaryValue, int anchorX, int anchorY)
    {
        int[] newParams = new int[21];
        MarkerSprite sprite;
        (sprite = new MarkerSprite(newParams)).setFlag(32, true);
        sprite.setFlag(64, true);
        sprite.type = markerType;

        // Frame numbering starts at 4 for type 1, at Painter.frameBase for type 2 and at 0
        // otherwise; type 1 with id 3 gives frame 7.
        int base = 0;
        switch (markerType)
        {
            case 1:
                base = 4;
                break;
            case 2:
                base = Painter.frameBase;
                break;
            default:
                break;
        }

        sprite.setFrame(base + id);
        sprite.setPosition(anchorX, anchorY);
        sprite.tier = secondaryValue;

        return sprite;
    }

    public final void draw()
    {
        Graphics g;
        (g = MainCanvas.graphics).setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        int x = params[17] + params[6];
        int y = params[18] + params[7];
        int width = params[4];
        // The inset params[18] is taken off both top and bottom: params[5] of 40 with an inset of
        // 5 leaves a height of 30.
        int height = params[5] - (params[18] << 1);

        if (this.type == 2)
        {
            Painter.drawMeter(g, x, y, width, height, this.stage, this.progress, this.bonus);
        }
        else if (this.type == 1)
        {
            Painter.drawGauge(g, x, y, width, height, this.stage, this.progress, this.bonus);
        }

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
}
