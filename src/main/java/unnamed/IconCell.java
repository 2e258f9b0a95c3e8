/*
 * A focusable widget that fills its background and then draws three frames of one Font2 around the
 * vertical middle of its area. spriteA is drawn whole, spriteB is drawn over it but clipped to the
 * first cellWidth pixels, and spriteC is placed cellWidth pixels to the right. setSprites sets the
 * frames and starts cellWidth at spriteA's frame width, so spriteB is cut to spriteA's width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconCell extends Widget implements Focusable
{
    private Font2 icon;
    private int spriteA;
    private int spriteB;
    private int spriteC;
    private int value;
    private int cellWidth;
    
    public IconCell(final int[] array) {
        super(array);
        this.setRenderMode(8);
    }
    
    @Override
    public final void draw() {
        final Graphics graphics = GameCanvas.graphics;
        final int x = this.layout[6];
        final int y = this.layout[7];
        final int n = this.layout[4];
        final int n2 = this.layout[5];
        // The background is drawn at layout[6]/layout[7] without the layout[17]/layout[18] offsets
        // that the frames use.
        graphics.setClip(x, y, n, n2);
        Painter.drawBackground(graphics, x, y, n, n2, this.skin, this.getBackgroundColor(), this.getBorderColor(), null, -1, -1);
        if (this.icon != null) {
            final int x2 = this.layout[17] + this.layout[6];
            final int y2 = this.layout[18] + this.layout[7];
            final int n3 = y2 + this.layout[5] / 2;
            this.icon.drawFrame(graphics, this.spriteA, x2, n3, 0, 6);
            // The second frame is drawn only over the first cellWidth pixels
            graphics.setClip(x2, this.layout[7], this.cellWidth, this.layout[5]);
            this.icon.drawFrame(graphics, this.spriteB, x2, n3, 0, 6);
            // Restores the full-cell clip so spriteC is not cut by the cellWidth clip.
            graphics.setClip(x, y, n, n2);
            this.icon.drawFrame(graphics, this.spriteC, x2 + this.cellWidth, n3, 0, 3);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    /**
     * A null icon is stored, but value and cellWidth keep their old values; draw then skips every
     * frame.
     */
    public final void setSprites(final Font2 icon, final int spriteA, final int spriteB, final int spriteC) {
        this.icon = icon;
        this.spriteA = spriteA;
        this.spriteB = spriteB;
        this.spriteC = spriteC;
        if (icon != null) {
            this.value = icon.getFrameWidth(this.spriteA);
            this.cellWidth = this.value;
        }
    }
    
    @Override
    public final Widget copy() {
        final int[] params = this.cloneLayout();
        final IconCell iconCell = new IconCell(params);
        this.copyBaseTo(iconCell);
        iconCell.value = this.value;
        iconCell.cellWidth = this.cellWidth;
        iconCell.icon = this.icon;
        iconCell.spriteA = this.spriteA;
        iconCell.spriteB = this.spriteB;
        iconCell.spriteC = this.spriteC;
        return iconCell;
    }
}
