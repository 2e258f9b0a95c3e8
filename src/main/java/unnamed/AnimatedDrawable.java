/*
 * Draws a text widget either through its parent's renderer or through a BitmapFont built from the
 * source image and frame set. prepareAnimator creates that font only when frameSet is non-null,
 * and paintFrame, getWidth and getHeight all switch on whether it exists. An alternate state swaps
 * in a second color pair and, when set, a second frame array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedDrawable extends TextView {
    private BitmapFont animator;
    private Placeholder frameSet;

    private int[] frames;
    private int[] altFrames;

    public AnimatedDrawable(int[] frameData) {
        super(frameData);
        setAlignment(5);
    }

    protected final void paintFrame(Graphics graphics, int x, int y, int anchor) {
        if (this.animator == null) {
            int offset;
            // Without a font the parent text is shifted down by a quarter of the width minus 2;
            // e.g. width 40 gives 8 pixels, while width 8 or less gives no shift.
            if ((offset = super.getWidth() / 4 - 2) > 0) {
                y += offset;
            }

            super.paintFrame(graphics, x, y, anchor);
        } else {
            int color = this.primary;
            int outlineColor = this.secondary;
            int[] frameData = this.frames;
            if (this.isAltState()) {
                color = this.altPrimary;
                outlineColor = this.altSecondary;
                // Alternate frames are optional; when unset the normal frames are drawn in the
                // alternate colors.
                if (this.altFrames != null) {
                    frameData = this.altFrames;
                }
            }

            // A secondary color of -1 means no outline, so the text is drawn in one color;
            // otherwise flag 128 picks a shadow over a full outline.
            if (outlineColor != -1) {
                if (hasFlag(128)) {
                    this.animator.drawShadow(graphics, outlineColor, color, x, y, anchor, frameData);
                } else {
                    this.animator.drawOutlined(graphics, outlineColor, color, x, y, anchor, frameData);
                }
            } else {
                this.animator.drawBitmapText(graphics, x, y, anchor, color, frameData);
            }

        }
    }

    public final int getWidth() {
        // With an animator width and height come from the font's width and line height
        // respectively.
        return this.animator == null ? super.getWidth() : this.animator.getWidth();
    }

    protected final int getHeight() {
        return this.animator == null ? super.getHeight() : this.animator.getLineHeight();
    }

    protected final void prepareAnimator() {
        if (this.frameSet != null) {
            this.animator = new BitmapFont(this.sourceImage, this.frameSet);
        }

        super.prepareAnimator();
    }

    public final void setFrames(int[] frames) {
        this.frames = frames;
    }

    public final void setAltFrames(int[] altFrames) {
        this.altFrames = altFrames;
    }

    public Widget copy() {
        int[] frameData;

        frameData = this.getFrameData();

        AnimatedDrawable copy = new AnimatedDrawable(frameData);
        super.copyLayout(copy);
        super.copyStyle(copy);
        // Runs after copyLayout and copyStyle; the copy is given the same frame arrays and font
        // object as this widget rather than new ones.
        this.copyTo(copy);
        return copy;
    }

    protected final void copyTo(AnimatedDrawable target) {
        target.frameSet = this.frameSet;
        target.frames = this.frames;
        target.altFrames = this.altFrames;
        target.animator = this.animator;
    }
}
