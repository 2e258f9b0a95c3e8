/*
 * Runs a short sprite effect for a battle view: the constructor builds the first sprites, update
 * advances them each tick, paint draws them, and isDone reports when the key sprite finishes. In
 * mode 1, sprites are spawned at random positions during the early frames. In the other modes, one
 * sprite per usable target is created up front and paired by index with that unit in a parallel
 * vector, and modes 2 and 3 steer each sprite toward its unit. The effect detaches itself after 20
 * frames or as soon as no sprites remain.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pool of animated particle sprites.
 * Mode 1 spawns sprites at random positions; modes 2 and 3
 * move each sprite toward its target unit.
 */
public final class ParticleEffect extends Effect {

    // Target unit of each particle
    private Vector sourceItems;

    // Active visual sprites
    private Vector particles = new Vector<>();
    /**
     * Candidate targets; null entries and units without an overlay are skipped.
     */
    private BattleUnit[] items;

    // Particle sprite to spawn
    private Icon particleTemplate;
    /**
     * The sprite whose completion isDone reports; it is set once and cleared after it reports.
     */
    private Icon keyParticle;

    public ParticleEffect(BattleView view, byte mode, BattleUnit owner, BattleUnit[] items, Icon particleTemplate) {
        super(view, mode);
        this.owner = owner;
        this.items = items;
        this.particleTemplate = particleTemplate;
        // Runs last because spawnParticles reads owner, items and the template.
        this.spawnParticles();
    }

    private final void spawnParticles() {
        // Mode 1 leaves sourceItems null and creates its sprites in update instead, so later code
        // must check for null.
        if (this.mode == 1) {
            return;
        }
        this.sourceItems = new Vector();
        if (this.items == null) {
            return;
        }
        if (this.owner == null) {
            return;
        }
        if (this.owner.overlay == null) {
            return;
        }
        boolean facingRight = BitFlags.isSet(this.owner.record);
        for (int j = 0; j < this.items.length; ++j) {
            BattleUnit target = this.items[j];
            if (target == null) continue;
            if (target.overlay == null) continue;
            Icon proto = this.particleTemplate;
            Icon spr = Icon.copy(proto, true);
            if (spr == null) continue;
            spr.setFrame(1);
            spr.setVisible(true);
            // The first sprite created becomes the key particle.
            if (this.keyParticle == null) {
                this.keyParticle = spr;
            }
            spr.setMirrored(facingRight);
            int x;
            short y;
            // Mode 2 starts at the owner's overlay position; other modes start on the target's
            // row, at the left screen edge when facing right, else at the right edge.
            if (this.mode==2) {
                x = this.owner.overlay.flags;
                y = this.owner.overlay.extraFlags;
            } else {
                x = facingRight ? 0 : MainCanvas.screenWidth;
                y = target.overlay.extraFlags;
            }
            spr.setPosition(x, y);
            // Both vectors grow together, so sprite k belongs to target k.
            this.particles.addElement(spr);
            this.sourceItems.addElement(target);
        }
    }

    public final void update() {
        ++this.frameCount;
        // After 20 frames the effect ends even if sprites remain.
        if (this.frameCount >= 20) {
            this.detachChildren();
            return;
        }
        switch (this.mode) {
            case 1: {
                ParticleEffect ef = this;
                if (ef.owner == null) break;
                // Spawning stops when frameCount reaches 5; with the count starting at 0, ticks 1
                // to 4 add 3 sprites each, 12 in all.
                if (ef.frameCount >= 5) break;
                int spawnCount = 3;
                for (int j = 0; j < spawnCount; ++j) {
                    Icon spr;
                    Icon proto = ef.particleTemplate;
                    if ((spr = Icon.copy(proto, true)) == null) continue;
                    spr.setFrame(1);
                    spr.setVisible(true);
                    if (BitFlags.isSet(ef.owner.record)) {
                        spr.setMirrored(true);
                    }
                    int cx = Util.randomRange(30, ef.anchor.x - 60);
                    int minY = ef.anchor.randomOffset(0, 1);
                    int maxY = ef.anchor.y - 40;
                    int cy = Util.randomRange(minY, maxY);
                    spr.setPosition(cx, cy);
                    ef.particles.addElement(spr);
                    // Only the first sprite spawned on frame 4 can become the key particle.
                    if (ef.frameCount != 4) continue;
                    if (ef.keyParticle != null) continue;
                    ef.keyParticle = spr;
                }
                break;
            }
            case 2: 
            case 3: {
                ParticleEffect ef = this;
                for (int k = ef.particles.size() - 1; k >= 0; --k) {
                    Icon spr = (Icon)ef.particles.elementAt(k);
                    if (spr == null) continue;
                    BattleUnit targetItem = null;
                    // A sprite with no matching target entry is left where it is.
                    if (k < ef.sourceItems.size()) {
                        targetItem = (BattleUnit)ef.sourceItems.elementAt(k);
                    }
                    if (targetItem == null) continue;
                    if (targetItem.overlay == null) continue;
                    short tx = targetItem.overlay.flags;
                    short ty = targetItem.overlay.extraFlags;
                    spr.posX = (short)Util.moveToward(spr.posX, tx, true);
                    spr.posY = (short)Util.moveToward(spr.posY, ty, true);
                }
            }
        }
        // Walking from the end means removals never shift sprites still to be visited; removing
        // the same index from sourceItems keeps the pairing.
        for (int j = this.particles.size() - 1; j >= 0; --j) {
            Icon spr = (Icon)this.particles.elementAt(j);
            if (spr == null) continue;
            spr.update();
            if (spr.isAlive()) continue;
            this.particles.removeElement(spr);
            // In mode 1 sourceItems is null, so only the sprite is removed.
            if (this.sourceItems == null) continue;
            if (j >= this.sourceItems.size()) continue;
            this.sourceItems.removeElementAt(j);
        }
        if (this.particles.size() > 0) {
            return;
        }
        this.detachChildren();
    }

    public final boolean isDone() {
        if (this.keyParticle == null) {
            return false;
        }
        // Reports true only once, because the key particle is cleared afterward.
        if (StepRunner.isDone(this.keyParticle)) {
            this.keyParticle = null;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        // Drawing from last to first leaves earlier sprites painted on top.
        for (int j = this.particles.size() - 1; j >= 0; --j) {
            Icon spr = (Icon)this.particles.elementAt(j);
            if (spr == null) continue;
            spr.draw(g, 0, 0);
        }
    }
}
