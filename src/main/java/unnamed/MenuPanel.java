/*
 * Paints a clipped panel in one pass of updateScroll. It clips to the stored clip rectangle or the
 * panel's offset bounds, draws either the alternate data or the main data through Painter.paint,
 * and can add arrow marks and a one-pixel line. It then lets a subclass draw through paintContent
 * and restores the full-screen clip. The setters only store values that this paint pass reads
 * later, and copy rebuilds a panel from its bounds, children and drawing state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuPanel extends LayoutContainer implements Focusable {
    private Font2 anchor;
    private int offsetX;
    private int offsetY;
    private int lineColor = -1;
    private boolean flipped;
    private boolean showFrame;

    /**
     * Every panel built here starts with a row height of 51.
     */
    public MenuPanel(int[] bounds) {
        super(bounds);
        this.setRowHeight(51);
    }

    public final void updateScroll() {
        Graphics g = GameCanvas.graphics;
        if (this.hasClip()) {
            int[] clip = this.getClipBounds();
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
        }
        if (this.hasAltData()) {
            int destX = this.bounds[17] + this.bounds[6];
            int destY = this.bounds[18] + this.bounds[7];
            int destW = this.bounds[4];
            int destH = this.bounds[5];
            int[] altData = this.getAltData();
            // Flipping widens the target on both sides by the data length: with 3 entries, destX
            // moves left 3 and destW grows by 6, so the original box stays centred.
            if (this.flipped && altData != null) {
                destX -= altData.length;
                destW += altData.length << 1;
            }
            Painter.paint(g, destX, destY, destW, destH, altData,
                    this.getAltFrameA(), this.getAltFrameB(),
                    this.anchor, this.offsetX, this.offsetY);
        } else if (this.data != null) {
            int destX = this.bounds[17] + this.bounds[6];
            int destY = this.bounds[18] + this.bounds[7];
            int destW = this.bounds[4];
            int destH = this.bounds[5];
            if (this.flipped) {
                destX -= this.data.length;
                destW += this.data.length << 1;
            }
            Painter.paint(g, destX, destY, destW, destH, this.data,
                    this.getFrameA(), this.getFrameB(),
                    this.anchor, this.offsetX, this.offsetY);
        }
        if (this.showFrame) {
            GameUtils.drawAligned(g, Painter.arrowUp, this.bounds[6], this.bounds[7], 0);
            GameUtils.drawAligned(g, Painter.arrowDown, this.bounds[6], this.bounds[7] + this.bounds[5], 36);
        }
        // A colour of -1 means no line; otherwise a line is drawn on the bottom pixel row of one
        // item height.
        if (this.lineColor != -1) {
            g.setColor(this.lineColor);
            int lx = this.bounds[17] + this.bounds[6];
            int ly = this.bounds[18] + this.bounds[7] + this.getItemHeight() - 1;
            g.drawLine(lx, ly, lx + this.getLineLength() - 2, ly);
        }
        this.paintContent(g);
        // Restoring the full-screen clip stops this panel's clip from cutting off whatever is
        // drawn next.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Empty hook that runs inside the panel's clip after all built-in drawing; override it to
     * paint on top.
     */
    public void paintContent(Graphics g) {
    }

    public final void setData(int[] data, Font2 anchor, int offsetX, int offsetY) {
        this.data = data;
        // A null anchor replaces only the data and keeps the earlier anchor and offsets.
        if (anchor != null) {
            this.anchor = anchor;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public final void setLineColor(int color) {
        this.lineColor = color;
    }

    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public final void setShowFrame(boolean show) {
        this.showFrame = show;
    }

    /**
     * The clone starts from this panel's bounds, then takes the parent's children and state, and
     * finally this class's anchor, offsets, line colour and flip flag.
     */
    public Widget copy() {
        int[] copy = this.getBounds();
        MenuPanel copy2 = new MenuPanel(copy);
        super.copyChildrenTo(copy2);
        super.copyStateTo(copy2);
        this.copyStateTo(copy2);
        return copy2;
    }

    protected final void copyStateTo(MenuPanel target) {
        target.anchor = this.anchor;
        target.offsetX = this.offsetX;
        target.offsetY = this.offsetY;
        target.lineColor = this.lineColor;
        target.flipped = this.flipped;
    }
}
