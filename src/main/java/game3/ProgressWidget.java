/*
 * Draws a panel of content cells and, once setValues supplies an icon set, three icon frames over
 * it, all centred on the panel's vertical middle. The first frame is drawn whole. The second is
 * drawn at the same spot but clipped to columnWidth, which setValues sets to the first frame's
 * width. The third starts just after that column. draw clips to the panel, narrows the clip for
 * the second frame, restores it, and at the end opens the clip to the whole canvas.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * Panel with three icons from one set: the first full, the second clipped to columnWidth over it,
 * the third just to the right of that column.
 */
public final class ProgressWidget extends Widget implements Drawable {

    private FrameSprite iconSet;
    private int firstIcon;
    private int secondIcon;
    private int thirdIcon;
    private int columnWidth;
    private int cachedValue;

    public ProgressWidget(int bounds[]) {
        super(bounds);
        setType(8);
    }

    public final void draw() {
        Graphics g = GameCanvas.graphics;
        int x = bounds[6];
        int y = bounds[7];
        int w = bounds[4];
        int h = bounds[5];
        g.setClip(x, y, w, h);
        Painter.paintCells(g,
                x,
                y,
                w,
                h,
                content,
                getColStart(),
                getColEnd(),
                null,
                -1,
                -1);
        // setValues assigns the set unconditionally, so a null set turns the icons off but leaves
        // the old columnWidth in place.
        if (iconSet != null) {
            int iconX = bounds[17] + bounds[6];
            int iconY = bounds[18] + bounds[7];
            int iconAnchor = 6;
            // All three icons share the panel's vertical middle: with bounds[7] = 20, bounds[18] =
            // 0 and height 30, they centre on y = 35.
            int iconMidY = iconY + bounds[5] / 2;
            iconSet.drawFrame(g, firstIcon, iconX, iconMidY, 0, iconAnchor);
            // Clipping the second icon to columnWidth shows only part of it, as a fill over the
            // first icon.
            g.setClip(iconX, bounds[7], columnWidth, bounds[5]);
            iconSet.drawFrame(g, secondIcon, iconX, iconMidY, 0, iconAnchor);
            g.setClip(x, y, w, h);
            // The clip is restored to the panel before the third icon, which uses anchor 3 rather
            // than 6.
            iconSet.drawFrame(g, thirdIcon, iconX + columnWidth, iconMidY, 0, 3);
        }
        // Opens the clip to the whole canvas so the next widget drawn does not inherit this
        // panel's clip.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public final void setValues(FrameSprite iconSet, int col1, int col2, int col3) {
        this.iconSet = iconSet;
        this.firstIcon = col1;
        this.secondIcon = col2;
        this.thirdIcon = col3;
        // Keeps the first icon's width, also as columnWidth, only when a set is given.
        if (iconSet != null) {
            cachedValue = iconSet.getFrameWidth(col1);
            columnWidth = cachedValue;
        }
    }

    public final Widget duplicate() {
        int p[] = saveState();
        // The copy is built from the bounds saveState returns, and the icon set is shared by
        // reference rather than copied.
        ProgressWidget sb = new ProgressWidget(p);
        super.copyBaseTo(sb);
        sb.cachedValue = cachedValue;
        sb.columnWidth = columnWidth;
        sb.iconSet = iconSet;
        sb.firstIcon = firstIcon;
        sb.secondIcon = secondIcon;
        sb.thirdIcon = thirdIcon;
        return sb;
    }

}
