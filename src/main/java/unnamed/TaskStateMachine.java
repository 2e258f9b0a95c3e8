/*
 * Sequences one attack animation in a battle: each advance call moves a small state machine
 * forward and returns true once it is over. The attacker's animation plays first, then either a
 * SparkBurst is added to the session or start and end effect sprites are attached to each target.
 * The queued follow-up effects in tasks are added to the session once the watched effect or burst
 * reaches the right point, so the caller must keep calling advance until it returns true.
 */
package unnamed;

import java.util.Vector;

public final class TaskStateMachine {
    private BattleCanvas session;

    private byte state = 0;
    
    private SparkBurst attack;
    private Sprite startEffect;
    private Sprite endEffect;
    private Sprite effect;
    private Player2 sprite;
    private Player2[] sprites;
    
    private byte mode;
    private Vector tasks;
    private int level;
    
    
    public TaskStateMachine(BattleCanvas session, Player2 sprite, Player2[] sprites, byte mode, int level, int startEffectId, int endEffectId, Vector tasks) {
        this.session = session;
        this.level = level;
        this.mode = mode;
        if (startEffectId > 0) {
            // An effect already loaded in the session for this id is reused; otherwise a new
            // sprite is created.
            this.startEffect = Effect.findEffect(this.session, startEffectId);
            if (this.startEffect == null) {
                this.startEffect = Sprite.createSprite(startEffectId, true);
            }
        }
        if (endEffectId > 0) {
            this.endEffect = Effect.findEffect(this.session, endEffectId);
            if (this.endEffect == null) {
                this.endEffect = Sprite.createSprite(endEffectId, true);
            }
        }
        this.tasks = tasks;
        this.sprite = sprite;
        this.sprites = sprites;
    }
    
    
    private final void setEffect(Sprite newEffect) {
        // Keeps only the first sprite passed in, which is the one state 2 waits for.
        if (this.effect == null) {
            this.effect = newEffect;
        }
    }
    
    
    public final boolean advance() {
        if (session == null || sprite == null || sprite.animation == null)
            return true;
        // In mode 0 an attacker whose animation has no frames left is put back on sequence 4 at
        // each call.
        if (mode == 0 && sprite.animation.getFrameCount() == 0)
            sprite.animation.setSequence(4, -1);
        switch (state) {
            case 0:
                State_TrackEsc();
                state = 1;
                break;
            case 1:
                // Waits until the attacker's animation reaches its anchor frame or runs out.
                if (isFinished(sprite.animation)) {
                    byte burstLevel;
                    // A non-zero burst level from level, together with targets and a start effect,
                    // takes the burst path in state 3 instead of attaching sprites.
                    if ((burstLevel = GameTables.extractLevel(level)) != 0 && sprites != null && startEffect != null) {
                        attack = new SparkBurst(this.session, burstLevel, sprite, sprites, this.startEffect);
                        this.session.addEffect(attack);
                        state = 3;
                        break;
                    }
                    if (sprites != null) {
                        for (int i = 0; i < sprites.length; i++) {
                            Player2 target;
                            if ((target = sprites[i]) != null) {
                                Sprite newSprStart = Sprite.createSprite(this.startEffect, true);
                                Sprite newSprEnd = Sprite.createSprite(this.endEffect, true);
                                this.setEffect(newSprStart);
                                this.setEffect(newSprEnd);
                                Effect.attachEffect(newSprStart, 1, target);
                                Effect.attachEffect(newSprEnd, 1, target);
                            }
                        }
                    }
                    // With no effect to wait for, or for slot 2, tasks are released at once
                    // instead of when state 2 sees the effect finish.
                    if (this.effect == null || GameTables.extractSlot(level) == 2) {
                        this.releaseTasks();
                    }
                    state = 2;
                }
                break;
            case 2:
                if (isFinished(effect)) {
                    this.releaseTasks();
                    state = 4;
                }
                break;
            case 3:
                // Tasks may be released at the burst's anchor point and again at its end;
                // releaseTasks clears the list after the first call, so later calls add nothing.
                if (this.attack == null) {
                    this.releaseTasks();
                    state = 4;
                }
                if (this.attack.isAnchorDone()) {
                    this.releaseTasks();
                }
                if (this.attack.isDone()) {
                    this.releaseTasks();
                    state = 4;
                }
                break;
            case 4:
                // The whole sequence ends only after the attacker's animation has no frames left.
                if (sprite.animation.getFrameCount() <= 0) {
                    return true;
                }
                break;
        }
        return false;
    }
    
    private void State_TrackEsc()
    {
        // Slots 0, 1 and 2 start attacker sequences 7, 13 and 9; any other slot leaves the
        // animation unchanged.
        switch (GameTables.extractSlot(level)) {
            case 0:
                sprite.animation.setSequence(7, 1);
                break;
            case 1:
                sprite.animation.setSequence(13, 1);
                break;
            case 2:
                sprite.animation.setSequence(9, 1);
                break;
        }
    }
    
    private void releaseTasks() {
        if (this.session == null)
            return;
        if (this.tasks != null) {
            for (int i = 0; i < this.tasks.size(); i++) {
                Effect task = (Effect)this.tasks.elementAt(i);
                this.session.addEffect(task);
            }
            // Dropping the list makes repeated calls add each effect to the session only once.
            this.tasks = null;
        }
    }
    
    
    // finished once the renderer reaches its anchor frame or has no frames left
    protected static boolean isFinished(Sprite sprite) {
        // No sprite or no renderer counts as finished, so callers never wait on a missing effect.
        if (sprite == null)
            return true;
        boolean finished = false;
        FrameRenderer renderer;
        if ((renderer = sprite.getRenderer()) == null) {
            finished = true;
        } else {
            int anchor;
            if ((anchor = renderer.getAnchorY()) >= 0) {
                if (renderer.frameIndex == anchor) {
                    finished = true;
                } else if (renderer.animFrame <= 0) {
                    finished = true;
                }
            } else if (renderer.animFrame <= 0) {
                finished = true;
            }
        }
        return finished;
    }
}
