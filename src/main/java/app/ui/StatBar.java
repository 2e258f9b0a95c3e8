package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Panel with three icons from one set: the first full, the second clipped to columnWidth over it,
 * the third just to the right of that column.
 */
public final class StatBar extends Widget implements Paintable {

    private FrameSet iconSet;
    private int firstIcon;
    private int secondIcon;
    private int thirdIcon;
    private int columnWidth;
    private int cachedValue;

    public StatBar(int bounds[]) {
        super(bounds);
        setState(8);
    }

    public final void paint() {
        Graphics g = MainCanvas.graphics;
        int x = geometry[6];
        int y = geometry[7];
        int w = geometry[4];
        int h = geometry[5];
        g.setClip(x, y, w, h);
        Painter.drawPanel(g,
                x,
                y,
                w,
                h,
                frames,
                getBounds(),
                getPadding(),
                null,
                -1,
                -1);
        if (iconSet != null) {
            int iconX = geometry[17] + geometry[6];
            int iconY = geometry[18] + geometry[7];
            int iconAnchor = 6;
            int iconMidY = iconY + geometry[5] / 2;
            iconSet.draw(g, firstIcon, iconX, iconMidY, 0, iconAnchor);
            // Clipping the second icon to columnWidth shows only part of it, as a fill over the
            // first icon.
            g.setClip(iconX, geometry[7], columnWidth, geometry[5]);
            iconSet.draw(g, secondIcon, iconX, iconMidY, 0, iconAnchor);
            g.setClip(x, y, w, h);
            // The clip is restored to the panel before the third icon, which uses anchor 3 rather
            // than 6.
            iconSet.draw(g, thirdIcon, iconX + columnWidth, iconMidY, 0, 3);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public final void setIcons(FrameSet iconSet, int col1, int col2, int col3) {
        this.iconSet = iconSet;
        this.firstIcon = col1;
        this.secondIcon = col2;
        this.thirdIcon = col3;
        // Keeps the first icon's width only when a set is given; columnWidth is never set here.
        if (iconSet != null) {
            cachedValue = iconSet.getFrameWidth(col1);
        }
    }

    public final Widget copy() {
        int p[] = getParams();
        StatBar sb = new StatBar(p);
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
