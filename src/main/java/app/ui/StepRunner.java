/*
 * Plays one action sequence as a state machine driven by repeated calls to step. First the source
 * icon plays a pose chosen by the low bits of cfg. Then either a ParticleEffect runs, or copies of
 * the card icons are attached to each target. The reward effects are released into the view once,
 * and the run finishes when the source icon's count drops to zero. step returns true when the
 * sequence is finished or its view or source is missing.
 */
package app.ui;

import java.util.Vector;

public final class StepRunner {
	private BattleView view;
	private Player2 source;
	private Player2[] targets;
	private byte mode;
	private int cfg;
	private Icon cardA;
	private Icon cardB;
	private Vector rewards;
	private byte subState = 0;
	private ParticleEffect effect;
	private Icon result;

	/**
	 * Each card icon is first looked up among the view's effects and created only if not found. An
	 * id of 0 or less leaves it null.
	 */
	public StepRunner(BattleView view, Player2 source, Player2[] targets, byte mode, int flags, int idA, int idB, Vector rewards) {
		this.view = view;
		this.cfg = flags;
		this.mode = mode;
		if (idA > 0) {
			this.cardA = Effect.findIcon(this.view, idA);
			if (this.cardA == null) {
				this.cardA = Icon.create(idA, true);
			}
		}
		if (idB > 0) {
			this.cardB = Effect.findIcon(this.view, idB);
			if (this.cardB == null) {
				this.cardB = Icon.create(idB, true);
			}
		}
		this.rewards = rewards;
		this.source = source;
		this.targets = targets;
	}

	/**
	 * Only the first call has an effect. Later results are ignored.
	 */
	private final void setResult(Icon result) {
		if (this.result != null) {
			return;
		}
		this.result = result;
	}

	public final boolean step() {
		if (this.view == null || source == null || source.icon == null) {
			return true;
		}
		// In mode 0, an empty source icon gets slot 4 set to -1 on every step.
		if (this.mode == 0 && this.source.icon.count() == 0) {
			this.source.icon.set(4, -1);
		}
		switch (this.subState) {
			case 0: {
				// Low bits 0, 1 and 2 set slot 7, 13 or 9. Any other value sets nothing, but the
				// state still advances.
				switch (GameTables.lowBits(this.cfg)) {
					case 0:
						this.source.icon.set(7, 1);
						break;
					case 1:
						this.source.icon.set(13, 1);
						break;
					case 2:
						this.source.icon.set(9, 1);
						break;
				}
				this.subState = 1;
			} break;
			case 1:
				// Waits until the source pose animation is done.
				if (isDone(this.source.icon)) {
					byte eff = GameTables.midBits(this.cfg);
					// The effect path needs nonzero middle bits, targets and card A. State 3 then
					// waits on the effect.
					if (eff != 0 && this.targets != null && this.cardA != null) {
						this.effect = new ParticleEffect(this.view, eff, this.source, this.targets, this.cardA);
						this.view.addEffect(this.effect);
						this.subState = 3;
					} else {
						if (this.targets != null) {
							for (int i = 0; i < this.targets.length; ++i) {
								Player2 target = this.targets[i];
								if (target != null) {
									Icon ia = Icon.create(this.cardA, true);
									Icon ib = Icon.create(this.cardB, true);
									// result keeps only the first card A copy, so state 2 waits on
									// that icon alone.
									this.setResult(ia);
									this.setResult(ib);
									Effect.attach(ia, 1, target);
									Effect.attach(ib, 1, target);
								}
							}
						}
						// Rewards are released at once when nothing was attached or the low bits
						// are 2. The later call is then a no-op, because releaseItems clears the
						// list.
						if (this.result == null || GameTables.lowBits(this.cfg) == 2) {
							this.releaseItems();
						}
						this.subState = 2;
					}
				} break;
			case 2:
				if (isDone(this.result)) {
					this.releaseItems();
					this.subState = 4;
				}
				break;
			case 3:
				if (this.effect == null) {
					this.releaseItems();
					this.subState = 4;
				}
				if (this.effect.isDone()) {
					this.releaseItems();
				}
				if (this.effect.hasFinished()) {
					this.releaseItems();
					this.subState = 4;
				} break;
			case 4:
				// The run ends once the source icon count is zero or less.
				if (this.source.icon.count() <= 0) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Each reward is added to the view at most once, because the list is dropped afterwards.
	 */
	private final void releaseItems() {
		if (this.view == null || this.rewards == null) {
			return;
		}
		for (int i = 0; i < this.rewards.size(); ++i) {
			Effect reward = (Effect) this.rewards.elementAt(i);
			this.view.addEffect(reward);
		}
		this.rewards = null;
	}

	/**
	 * A null icon or an icon without an animator counts as done. Otherwise it is done when
	 * frameIndex reaches a non-negative end index, or when direction is zero or less. For example,
	 * end index 5, frame 3 and direction 1 gives not done.
	 */
	protected static boolean isDone(Icon icon) {
		if (icon == null) {
			return true;
		}
		boolean ret = false;
		SpriteAnimator animator = icon.getAnimator();
		if (animator == null) {
			ret = true;
		} else {
			int endIndex = animator.getCurrentIndex();
			if (endIndex >= 0) {
				if (animator.frameIndex == endIndex) {
					ret = true;
				} else if (animator.direction <= 0) {
					ret = true;
				}
			} else if (animator.direction <= 0) {
				ret = true;
			}
		}
		return ret;
	}
}
