/*
 * Draws a portrait inside a widget's rectangle. An optional frame from a FrameSprite is drawn
 * centred in the rectangle, then a Sprite either centred or standing on the bottom edge. The
 * setters only store state: refresh advances the sprite's animation on each tick while active, and
 * draw clips to the widget, paints both layers and then restores the full-canvas clip. duplicate
 * builds a new widget from saveState and copies every field across.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * Portrait widget, scene kind 2: a character sprite standing on the bottom centre of the widget
 * (or drawn at its centre when the sprite is marked centred), over an optional frame from a frame
 * sprite. Mirroring flips that frame.
 */
public class Avatar extends Widget implements Drawable, Refreshable {
    private Sprite sprite;
    private boolean centred;
    private boolean mirrored;
    private FrameSprite part;
    /**
     * -1 means no frame. draw needs both a part and a frame of 0 or more, and setPart can never
     * clear the part again.
     */
    private int partFrame = -1;
    private int partMode;
    // whether the sprite plays its animation; a stopped avatar shows the sprite as it stands
    private boolean active = true;

    public Avatar(int[] bounds) {
        super(bounds);
        setType(2);
    }

    /**
     * Frame drawn behind the sprite: its sprite, frame and transform. A null sprite is ignored.
     */
    public final void setPart(FrameSprite part, int frame, int mode) {
        if (part != null) {
            this.part = part;
            this.partFrame = frame;
            this.partMode = mode;
        }
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void setSprite(Sprite sprite, boolean centred) {
        this.sprite = sprite;
        this.centred = centred;
    }

    public final void setSprite(Sprite sprite) {
        // Leaves centred as the last two-argument call set it.
        this.sprite = sprite;
    }

    /**
     * Starts or stops the sprite's animation (a list row shows its unit standing still).
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Ticked with the screen's widgets: an active avatar advances its sprite by one step.
     */
    public final void refresh() {
        if (this.active && this.sprite != null) {
            this.sprite.update();
        }
    }

    public final void draw() {
        Graphics g = GameCanvas.graphics;
        if (isClipped()) {
            int[] clip = getClipRect();
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            // A widget without a clip rectangle clips to its own rectangle. Its screen position is
            // bounds[17]+bounds[6], bounds[18]+bounds[7], and its size is bounds[4] by bounds[5].
            g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
        }
        int x = this.bounds[17] + this.bounds[6];
        int y = this.bounds[18] + this.bounds[7];
        int w = this.bounds[4];
        int h = this.bounds[5];
        // With x 10 and w 40, both layers are centred on x 30.
        int centreX = x + w / 2;
        if (this.part != null && this.partFrame >= 0) {
            // transform 2 is the mirror image
            this.part.drawFrame(g, this.partFrame, centreX, y + h / 2, this.mirrored ? 2 : this.partMode, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.sprite != null) {
            if (this.centred) {
                this.sprite.draw(g, centreX, y + h / 2);
            } else {
                // The sprite's anchor sits bounds[11] pixels above the bottom edge: y 20, h 60 and
                // bounds[11] 4 give 76.
                this.sprite.draw(g, centreX, y + h - this.bounds[11]);
            }
        }
        // Restoring the whole-canvas clip keeps the next widget from inheriting this one's clip.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public Widget duplicate() {
        Avatar copy = new Avatar(saveState());
        super.copyBaseTo(copy);
        // The copy holds the same sprite and frame sprite objects, so the shared sprite's update
        // runs once for each active widget that holds it.
        copy.sprite = this.sprite;
        copy.centred = this.centred;
        copy.mirrored = this.mirrored;
        copy.part = this.part;
        copy.partFrame = this.partFrame;
        copy.partMode = this.partMode;
        copy.active = this.active;
        return copy;
    }
}
