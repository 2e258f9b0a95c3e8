/*
 * Paints a layout group's cells through Painter.paintCells inside a clip box, taking the cells
 * either from the focused frame data or from the stored content array. It then adds optional top
 * and bottom border images, a one-pixel underline and a subclass overlay. The setters only store
 * state that draw reads on its next call. duplicate rebuilds a panel from saveState and copies the
 * cursor and display fields across.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public class ClipPanel extends LayoutGroup implements Drawable {

    private FrameSprite cursor;
    private int cursorFrame;
    private int cursorIndex;
    private boolean showBorder;
    private boolean mirrored;
    private int underlineColor;

    public ClipPanel(int[] content) {
        super(content);
        // Starts at -1, so a new panel draws no underline until a color is set.
        this.underlineColor = -1;
        setType(51);
    }

    public final void draw() {
        Graphics g = GameCanvas.graphics;
        if (isClipped()) {
            int[] clip = getClipRect();
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            // With no clip rect, the clip is the drawn box: bounds[6..7] plus the draw offset, bounds[4..5].
            g.setClip(bounds[17] + bounds[6], bounds[18] + bounds[7], bounds[4], bounds[5]);
        }

        int drawX;
        int drawY;
        int drawW;
        int drawH;

        // A focused panel paints getFrameData over the row range; otherwise it paints content over
        // the column range. When the panel is unfocused and content is null, no cells are painted,
        // but border, underline and overlay still are.
        if (isFocused()) {
            drawX = bounds[17] + bounds[6];
            drawY = bounds[18] + bounds[7];
            drawW = bounds[4];
            drawH = bounds[5];

            int[] frameData = getFrameData();
            // widen the drawing area on both sides when mirrored
            if (mirrored && frameData != null) {
                // With 3 entries, drawX moves left by 3 and drawW grows by 6, so the box stays
                // centred on the unmirrored one.
                drawX -= frameData.length;
                drawW += frameData.length << 1;
            }
            Painter.paintCells(g, drawX, drawY, drawW, drawH, frameData, getRowStart(), getRowEnd(), cursor, cursorFrame, cursorIndex);
        } else if (content != null) {
            drawX = bounds[17] + bounds[6];
            drawY = bounds[18] + bounds[7];
            drawW = bounds[4];
            drawH = bounds[5];

            if (mirrored) {
                drawX -= content.length;
                drawW += content.length << 1;
            }
            Painter.paintCells(g, drawX, drawY, drawW, drawH, content, getColStart(), getColEnd(), cursor, cursorFrame, cursorIndex);
        }

        if (showBorder) {
            // Borders are placed at bounds[6..7] without the bounds[17..18] offset used for the
            // cells, and the bottom one is placed at the box's lower edge, bounds[7] + bounds[5].
            ScreenUtil.drawAnchored(g, Painter.borderTop, bounds[6], bounds[7], 0);
            ScreenUtil.drawAnchored(g, Painter.borderBottom, bounds[6], bounds[7] + bounds[5], 36);
        }

        if (underlineColor != -1) {
            g.setColor(underlineColor);
            int lineX = bounds[17] + bounds[6];
            // The line lies on the last pixel row; for width 10 it runs from lineX to lineX + 8.
            int lineY = bounds[18] + bounds[7] + getHeight() - 1;
            g.drawLine(lineX, lineY, lineX + getWidth() - 2, lineY);
        }

        paintOverlay(g);
        // Restores the full-canvas clip so later drawing outside this panel is not cut off.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Empty hook for subclasses, called after border and underline while this panel's clip is
     * still set.
     */
    public void paintOverlay(Graphics g) {
    }

    public final void setContent(int[] content, FrameSprite cursor, int cursorFrame, int cursorIndex) {
        this.content = content;
        // A null cursor leaves the previous cursor, frame and index in place; content is replaced
        // either way.
        if (cursor != null) {
            this.cursor = cursor;
            this.cursorFrame = cursorFrame;
            this.cursorIndex = cursorIndex;
        }
    }

    // -1 disables the underline
    public final void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public Widget duplicate() {
        ClipPanel copy = new ClipPanel(saveState());
        super.copyBaseTo(copy);
        super.copyStateTo(copy);
        copyTo(copy);
        return copy;
    }

    protected final void copyTo(ClipPanel target) {
        target.cursor = this.cursor;
        target.cursorFrame = this.cursorFrame;
        target.cursorIndex = this.cursorIndex;
        target.underlineColor = this.underlineColor;
        target.mirrored = this.mirrored;
    }

}
