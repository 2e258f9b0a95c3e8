/*
 * Plays a battle effect made of copies of a template sprite. Kinds 2 and 3 create one copy per
 * target when built and move each copy toward its target on every update. Kind 1 instead spawns
 * bursts of three at random spots during its first ticks. particles and effectViews are parallel
 * vectors matched by index, and entries are removed from both together. update ends the effect
 * after 20 ticks or when no particles remain, and isDone reports completion of the tracked
 * lastParticle.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect extends Effect {
	private Vector effectViews;
	private Vector particles = new Vector();
	private Player4[] sources;
	private Sprite template;
	private Sprite lastParticle;

	public ParticleEffect(BattleView view, byte type, Player4 source,
						   Player4[] targets, Sprite template) {
		super(view, type);
		this.player = source;
		this.sources = targets;
		this.template = template;
		spawn();
	}

	/**
	 * Kind 1 creates nothing here and leaves effectViews null.
	 */
	private final void spawn() {
		if (this.kind == 1) {
			return;
		}

		this.effectViews = new Vector();
		if (this.sources == null) {
			return;
		}

		if (this.player == null) {
			return;
		}
		if (this.player.sprite == null) {
			return;
		}

		boolean reverse = BattleState.isReversed(this.player.side);

		// One particle per target that has a sprite; the target is stored at the same index in
		// effectViews.
		for (int i = 0; i < this.sources.length; i++) {
			Player4 tv;
			if ((tv = this.sources[i]) == null) {
				continue;
			}
			if (tv.sprite == null) {
				continue;
			}

			Sprite particle;
			if ((particle = Sprite.copy(this.template, true)) == null) {
				continue;
			}

			particle.setRepeat(1);
			particle.setActive(true);

			// The first particle created is the one isDone waits on.
			if (this.lastParticle == null) {
				this.lastParticle = particle;
			}

			particle.setFlipped(reverse);

			int gameX;
			short gameY;
			// Kind 2 starts at the source's position. Other kinds start at the screen edge, x 0
			// when reversed or GameCanvas.width otherwise, level with the target.
			if (this.kind == 2) {
				gameX = this.player.sprite.posX;
				gameY = this.player.sprite.posY;
			} else {
				if (reverse) {
					gameX = 0;
				} else {
					gameX = GameCanvas.width;
				}
				gameY = tv.sprite.posY;
			}

			particle.setPosition(gameX, gameY);
			this.particles.addElement(particle);
			this.effectViews.addElement(tv);
		}
	}

	public final void update() {
		this.counter++;
		// Hard limit: the effect ends on the 20th update however far the particles have got.
		if (this.counter >= 20) {
			finish();
			return;
		}

		switch (this.kind) {
			case 2:
			case 3:
				// each particle moves towards its target
				for (int i = this.particles.size() - 1; i >= 0; i--) {
					Sprite particle;
					if ((particle = (Sprite) this.particles.elementAt(i)) == null) {
						continue;
					}

					Player4 target = null;
					if (i < this.effectViews.size()) {
						target = (Player4) this.effectViews.elementAt(i);
					}

					if (target == null) {
						continue;
					}
					if (target.sprite == null) {
						continue;
					}

					short dx = target.sprite.posX;
					short dy = target.sprite.posY;
					particle.posX = ((short) MathUtil.approach(particle.posX, dx, true));
					particle.posY = ((short) MathUtil.approach(particle.posY, dy, true));
				}
				break;
			case 1:
				// Three particles per tick while counter is 1 to 4, so up to 12 in all. x comes
				// from MathUtil.randomRange(30, slotWidth - 60).
				if (this.player != null && this.counter < 5) {
					for (int i = 0; i < 3; i++) {
						Sprite particle;
						if ((particle = Sprite.copy(this.template, true)) == null) {
							continue;
						}

						particle.setRepeat(1);
						particle.setActive(true);

						if (BattleState.isReversed(this.player.side)) {
							particle.setFlipped(true);
						}

						int gameX = MathUtil.randomRange(30, this.view.slotWidth - 60);
						int gameY = MathUtil.randomRange(this.view.getSlotPosition(0, 1), this.view.slotHeight - 40);
						particle.setPosition(gameX, gameY);
						this.particles.addElement(particle);

						// Tracks the first particle from the final burst on tick 4.
						if (this.counter == 4 && this.lastParticle == null) {
							this.lastParticle = particle;
						}
					}
				}
				break;
		}

		// Iterates backwards so that removing elements does not skip any; the matching target
		// index is removed too, keeping both vectors aligned.
		for (int i = this.particles.size() - 1; i >= 0; i--) {
			Sprite particle;
			if ((particle = (Sprite) this.particles.elementAt(i)) == null) {
				continue;
			}
			particle.update();
			if (!particle.isAlive()) {
				this.particles.removeElement(particle);
				if (this.effectViews != null && i < this.effectViews.size()) {
					this.effectViews.removeElementAt(i);
				}
			}
		}

		if (this.particles.size() <= 0) {
			finish();
		}
	}

	public final boolean isDone() {
		if (this.lastParticle == null) {
			return false;
		} else if (TaskRunner.isConditionDone(this.lastParticle)) {
			// Clearing lastParticle makes true come back only once; later calls return false.
			this.lastParticle = null;
			return true;
		} else {
			return false;
		}
	}

	public final void paint(Graphics g) {
		// Reverse order draws lower-index particles last, on top.
		for (int i = this.particles.size() - 1; i >= 0; i--) {
			Sprite particle;
			if ((particle = (Sprite) this.particles.elementAt(i)) != null) {
				particle.draw(g, 0, 0);
			}
		}
	}
}
