/*
 * Drives a target's attack sequence as a small state machine that is ticked each frame and returns
 * true when finished. State 0 plays one of three animations chosen by the low bits of level. State
 * 1 waits for that animation, then either starts a particle effect (non-zero high bits) or
 * attaches copies of the start and end sprites to each target. States 2 and 3 wait on the first
 * attached sprite or on the particle effect, and state 4 waits for the target's sequence to empty.
 * Pending effects go to the host once, because dispatchPending clears the list.
 */
package game3;

import java.util.Vector;

public final class TaskRunner {
    private byte state = 0;
    private BattleView host;
    private Player4 target;
    private Player4[] targets;
    private Sprite cond;
    private byte mode;
    private int level;
    private Sprite startCond;
    private Sprite endCond;
    private Vector pending;
    private ParticleEffect action;

    public TaskRunner(BattleView host, Player4 target, Player4[] targets, byte mode, int level, int startCondId, int endCondId, Vector pending) {
        this.host = host;
        this.level = level;
        this.mode = mode;
        // An id of 0 or less means no sprite. Otherwise the host's existing sprite is reused, and
        // the sprite is loaded only when none is found.
        if (startCondId > 0) {
            this.startCond = Effect.findSprite(this.host, startCondId);
            if (this.startCond == null) {
                this.startCond = Sprite.load(startCondId, true);
            }
        }
        if (endCondId > 0) {
            this.endCond = Effect.findSprite(this.host, endCondId);
            if (this.endCond == null) {
                this.endCond = Sprite.load(endCondId, true);
            }
        }
        this.pending = pending;
        this.target = target;
        this.targets = targets;
    }

    /**
     * Keeps only the first sprite offered, which state 2 then waits on.
     */
    private final void setFirstCond(Sprite cond) {
        if (this.cond != null) {
            return;
        }
        this.cond = cond;
    }

    public final boolean tick() {
        // A missing host, target or sequence ends the runner at once by returning true.
        if (this.host == null || this.target == null || this.target.sequence == null) {
            return true;
        }
        // In mode 0 an idle target restarts animation 4 with a count of -1.
        if (this.mode == 0 && this.target.sequence.count() == 0) {
            this.target.sequence.play(4, -1);
        }
        switch (this.state) {
            case 0:
                // Low bits 0, 1 and 2 pick animations 7, 13 and 9 with a count of 1. Any other
                // value plays nothing but still moves to state 1.
                switch (GameData.getLowBits(this.level)) {
                    case 0:
                        this.target.sequence.play(7, 1);
                        break;
                    case 1:
                        this.target.sequence.play(13, 1);
                        break;
                    case 2:
                        this.target.sequence.play(9, 1);
                        break;
                }
                this.state = 1;
                break;
            case 1:
                if (isConditionDone(this.target.sequence)) {
                    byte type;
                    // The particle path needs non-zero high bits, a targets array and a start
                    // sprite; otherwise the sprite path below is used.
                    if (!((type = GameData.getHighBits(this.level)) == 0 || this.targets == null || this.startCond == null)) {
                        this.action = new ParticleEffect(this.host, type, this.target, this.targets, this.startCond);
                        this.host.addOverlay(this.action);
                        this.state = 3;
                        break;
                    }
                    if (this.targets != null) {
                        for (int index = 0; index < this.targets.length; index++) {
                            Player4 player;
                            if ((player = this.targets[index]) != null) {
                                Sprite startSprite;
                                Sprite startClone = Sprite.copy(startSprite = this.startCond, true);
                                Sprite endSprite;
                                Sprite endClone = Sprite.copy(endSprite = this.endCond, true);
                                setFirstCond(startClone);
                                setFirstCond(endClone);
                                Effect.attach(startClone, 1, player);
                                Effect.attach(endClone, 1, player);
                            }
                        }
                    }
                    // When nothing was attached, or the low bits are 2, pending effects go out
                    // now. The later call in state 2 then does nothing because the list is already
                    // gone.
                    if (this.cond == null || GameData.getLowBits(this.level) == 2) {
                        dispatchPending();
                    }
                    this.state = 2;
                    break;
                }
                break;
            case 2:
                if (isConditionDone(this.cond)) {
                    dispatchPending();
                    this.state = 4;
                    break;
                }
                break;
            case 3:
                if (this.action == null) {
                    dispatchPending();
                    this.state = 4;
                }
                // isDone releases pending effects while the effect is still running, and later
                // calls are harmless because the list has been cleared.
                if (this.action.isDone()) {
                    dispatchPending();
                }
                if (this.action.isFinished()) {
                    dispatchPending();
                    this.state = 4;
                    break;
                }
                break;
            case 4:
                // The runner finishes only once the target's sequence count drops to zero or
                // below.
                if (this.target.sequence.count() <= 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    private final void dispatchPending() {
        // Effects are added to the host in list order, and the list is then dropped so that
        // repeated calls do nothing.
        if (this.host == null || this.pending == null) {
            return;
        }
        for (int index = 0; index < this.pending.size(); index++) {
            Effect effect = (Effect) this.pending.elementAt(index);
            this.host.addOverlay(effect);
        }
        this.pending = null;
    }

    // Done when there is no animation, it has reached its frame index, or its counter has run out.
    protected static boolean isConditionDone(Sprite sprite) {
        // With a frame index of 3, the sprite is done when the animator's frame is 3. With an
        // index of -1, it is done only when anchor is 0 or less.
        if (sprite == null) {
            return true;
        }
        boolean done = false;
        SpriteAnimator animator;
        if ((animator = sprite.getAnimator()) == null) {
            done = true;
        } else {
            int frame;
            if ((frame = animator.getFrameIndex()) >= 0) {
                if (animator.frame == frame) {
                    done = true;
                } else if (animator.anchor <= 0) {
                    done = true;
                }
            } else if (animator.anchor <= 0) {
                done = true;
            }
        }
        return done;
    }
}
