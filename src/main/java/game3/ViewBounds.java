/*
 * Keeps a copy of a widget's position and size, taken from its bounds array, for use during each
 * tick.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class ViewBounds implements Tickable
{
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * A null widget leaves the previous rectangle; x and y add bounds entries 17 and 18 to entries
     * 6 and 7.
     */
    public final void updateBounds(Widget widget)
    {
        if (widget == null)
        {
            return;
        }
        int[] widgetBounds = widget.getBounds();
        this.x = widgetBounds[17] + widgetBounds[6];
        this.y = widgetBounds[18] + widgetBounds[7];
        this.width = widgetBounds[4];
        this.height = widgetBounds[5];
    }

    public final void tick()
    {
        Graphics graphics = GameCanvas.graphics;
        if (this.width > 0 && this.height > 0)
        {
            return;
        }
    }
}
