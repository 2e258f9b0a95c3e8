/*
 * Draws a timed, screen-wide falling-particle effect from static state. start picks the mode and
 * variant, sizes a 4x4 grid of screen cells, and sets a start delay and a duration. Each paint
 * call counts those timers down, then updates, draws and removes each finished particle, first in
 * the list and then in the four anchor slots, and finally calls spawn to refill. Particles keep
 * world coordinates (screen minus camera), so they move with the map when the camera scrolls. When
 * duration runs out, paint empties the list and sets mode to 0, which stops all work until start
 * runs again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect {
	private static short spawnTimer;
	private static short duration;
	/**
	 * After start, 1 means cross-shaped dots (type 1), 2 means streaks (type 2), 6 means sprite
	 * flakes, and 0 means off.
	 */
	private static byte mode;
	/**
	 * Variant within a mode: 3, 4 or 5 under mode 2, or 7 under mode 1; otherwise 0.
	 */
	private static byte kind;
	private byte type;
	/**
	 * x and y are world coordinates; adding TileMap.cameraX/cameraY gives screen pixels.
	 */
	private short x;
	private short y;
	private short range;
	private byte speedX;
	private byte speedY;
	/**
	 * World y at which a particle stops falling: type 1 and 6 particles finish here, and type 2
	 * streaks start their splash.
	 */
	private short limitY;
	/**
	 * -1 while moving. For type 2 it counts splash frames; for kind 7 and kind 5 it picks a
	 * colour; for sprites it picks a 6-pixel row.
	 */
	private byte frame;
	private static byte timerA;
	private static byte timerB;
	private static short spawnCooldown;
	private static int span;
	private static int cellHeight;
	private static int cellWidth;
	/**
	 * Cycles 0..15 over the grid, so row = slot / 4 and col = slot % 4.
	 */
	private static byte spawnSlot;
	private static byte[] offsetsX;
	private static byte[] offsetsY;
	private static Image sprite;
	private static Vector effects;
	/**
	 * One optional particle per grid column, filled by spawn only while its slot is empty.
	 */
	private static Effect[] anchors;

	static {
		Static.regClass(46);
		cinitclone();
	}

	private Effect(byte type, short x, short y, byte speedX, byte speedY, short range) {
		this.frame = -1;
		this.type = type;
		this.x = x;
		this.y = y;
		this.range = range;
		// range feeds limitY, so a negative value is made positive.
		if (this.range < 0) {
			this.range = (short) (-this.range);
		}

		this.resetLimit();
		this.speedX = speedX;
		this.speedY = speedY;
	}

	private void resetLimit() {
		// The fall depth is range plus a quarter of centerY below the current y. Because the base
		// is the current y, a call after a splash starts a new fall from the particle's present
		// height.
		this.limitY = (short) (this.y + this.range + (GameCanvas.centerY >> 2));
	}

	private boolean update() {
		boolean finished = false;
		int screenX;
		int screenY;
		switch (this.type) {
			case 1:
			case 6:
				this.x += this.speedX;
				this.y += this.speedY;
				if (this.y >= this.limitY) {
					finished = true;
				} else {
					screenX = this.x + TileMap.cameraX;
					screenY = this.y + TileMap.cameraY;
					// The top edge is not checked, so a particle spawned above the screen can keep
					// falling into view.
					if (screenY >= GameCanvas.screenHeight || screenX < 0 || screenX >= GameCanvas.screenWidth) {
						finished = true;
					}
				}
				break;
			case 2:
				screenY = this.y + TileMap.cameraY;
				screenX = this.x + TileMap.cameraX;
				if (screenY >= GameCanvas.screenHeight) {
					finished = true;
				} else if (kind == 5) {
					// Kind 5 moves left ever faster: speedX grows by 2 until it reaches at least
					// 100. It moves down ever slower: speedY drops by 2 but stays at least 1. From
					// speedY 10 this gives 8, 6, 4, 2, then 1.
					if (screenX >= -10 && this.y < this.limitY) {
						this.x -= this.speedX;
						this.y += this.speedY;
						if (this.speedX < 100) {
							this.speedX += 2;
						}

						this.speedY -= 2;
						if (this.speedY <= 0) {
							this.speedY = 1;
						}
					} else {
						finished = true;
					}
				} else if (screenX >= -10 && screenX < GameCanvas.screenWidth + 10) {
					if (this.frame < 0) {
						this.x -= 2;
						this.y += this.speedY;
					}

					// On reaching the limit, play the splash frames, then start falling again.
					if (this.y >= this.limitY) {
						byte maxFrames = 4;
						if (kind == 3) {
							maxFrames = 2;
						}

						// The first step at the limit moves frame from -1 to 0. After maxFrames
						// steps it goes back to -1 and falls again.
						++this.frame;
						if (this.frame >= maxFrames) {
							this.frame = -1;
							this.resetLimit();
						}
					}
				} else {
					finished = true;
				}
		}

		return finished;
	}

	private void render(Graphics graphics) {
		int screenX = this.x + TileMap.cameraX;
		int screenY = this.y + TileMap.cameraY;
		switch (this.type) {
			case 1:
				if (kind == 7) {
					graphics.setColor(16580518);
					switch (this.frame) {
						case 0:
							graphics.setColor(8089087);
							break;
						case 1:
							graphics.setColor(16757473);
							break;
						case 2:
							graphics.setColor(9305928);
					}

					graphics.fillRect(screenX, screenY, 4, 4);
					return;
				}

				graphics.setColor(16711679);
				graphics.fillRect(screenX - 1, screenY - 1, 4, 4);
				graphics.fillRect(screenX, screenY - 2, 2, 6);
				graphics.fillRect(screenX - 2, screenY, 6, 2);
				return;
			case 2:
				byte frameIndex = this.frame;
				graphics.setColor(16777215);
				if (kind == 5) {
					if ((this.frame & 1) != 0) {
						graphics.setColor(16776108);
					} else {
						graphics.setColor(15512626);
					}

					graphics.fillRect(screenX, screenY, 2, 2);
					return;
				}

				int x2 = screenX - 2;
				// The streak's lower end sits speedX pixels below its head, so speedX works as the
				// streak length here.
				int y2 = screenY + this.speedX;
				if (frameIndex >= 0) {
					byte arcW = 18;
					byte arcH = 18;
					// Frames past the 4-entry tables use an 18x18 arc.
					if (frameIndex < offsetsX.length) {
						arcW = offsetsX[frameIndex];
						arcH = offsetsY[frameIndex];
					}

					int halfW = arcW >> 1;
					int halfH = arcH >> 1;
					int arcX = x2 - halfW;
					int arcY = y2 - halfH;
					if (kind == 3) {
						graphics.setColor(13589023);
						graphics.fillRect(x2 - 1, y2 - 2, 3, 3);
						graphics.setColor(16377233);
						graphics.fillRect(x2 + 3, y2 - 4, 3, 3);
					} else if (kind == 4) {
						graphics.setColor(664401);
						graphics.fillRect(x2 - 1, y2 - 2, 3, 3);
						graphics.setColor(4814208);
						graphics.fillRect(x2 + 3, y2 - 4, 3, 3);
					} else {
						graphics.drawArc(arcX, arcY, arcW, arcH, 0, 360);
					}

					return;
				} else {
					if (kind == 3) {
						// Kind 3 draws three 2-pixel-wide segments, each stepping 1 left. With
						// speedX 12, step = 12/3 + 1 = 5.
						int step = (y2 - screenY) / 3 + 1;
						int px = screenX;
						int py = screenY;

						for (int seg = 0; seg < 3; ++seg) {
							int nx = px - 1;
							int ny = py + step;
							if (seg == 0) {
								graphics.setColor(15492622);
							} else if (seg == 1) {
								graphics.setColor(16427796);
							} else {
								graphics.setColor(16376975);
							}

							graphics.drawLine(px, py, nx, ny);
							graphics.drawLine(px + 1, py, nx + 1, ny);
							px = nx;
							py = ny;
						}
					} else if (kind == 4) {
						graphics.setColor(1452095);
						graphics.drawLine(screenX, screenY, x2, y2);
						graphics.setColor(3105197);
						graphics.drawLine(screenX + 1, screenY, x2 + 1, y2);
					} else {
						graphics.drawLine(screenX, screenY, x2, y2);
					}
					// The splash branch returns, so only the streak branch reaches this break;
					// neither path falls into case 6.
					break;
				}
			case 6:
				if (sprite != null) {
					// Draws sprite row frame*6, 6 pixels tall, anchored at TOP|LEFT (20).
					GameUtils.drawImageRegion(graphics, sprite, 0, this.frame * 6, sprite.getWidth(), 6, GameUtils.mirrorByte((byte) 0), screenX, screenY, 20);
				}
		}
	}

	private static void spawn() {
		int slotRow;
		int slotCol;
		Effect effect;
		switch (mode) {
			case 1:
			case 2:
				// Refill up to 40 particles, cycling through a 4x4 grid of screen cells.
				if (effects.size() < 40) {
					int count = 40 - effects.size();
					Object extra = null;

					for (int idx = 0; idx < count; ++idx) {
						slotRow = spawnSlot / 4;
						slotCol = spawnSlot % 4;
						if (mode == 2) {
							effect = createSpecial(slotRow, slotCol);
						} else {
							effect = createNormal(slotRow, slotCol);
						}

						effects.addElement(effect);
						++spawnSlot;
						if (spawnSlot >= 16) {
							spawnSlot = 0;
						}

						// Each time a row-2 cell spawns, one extra particle is also built in row 0
						// of the same column as that column's anchor.
						if (slotRow == 2) {
							Effect anchor;
							if (mode == 2) {
								anchor = createSpecial(0, slotCol);
							} else {
								anchor = createNormal(0, slotCol);
							}

							if (anchors[slotCol] == null) {
								anchors[slotCol] = anchor;
							}
						}
					}
				}
				break;
			case 6:
				--spawnCooldown;
				if (effects.size() < 15 && spawnCooldown < 0) {
					// slotRow and slotCol hold a random screen x and a screen y in the upper half
					// here. That y is also the range, so deeper spawns fall farther.
					slotRow = (short) MathUtil.random(0, GameCanvas.screenWidth);
					slotCol = (short) MathUtil.random(0, GameCanvas.centerY);
					byte speedX = (byte) MathUtil.random(-1, 1);
					byte speedY = 2;
					effect = new Effect((byte) 6, (short) (slotRow - TileMap.cameraX), (short) (slotCol - TileMap.cameraY), speedX, speedY, (short) slotCol);
					effect.frame = (byte) MathUtil.random(0, 2);
					effects.addElement(effect);
					// Waits 3 to 8 paint calls before the next flake, with at most 15 flakes
					// alive.
					spawnCooldown = (byte) MathUtil.random(3, 8);
				}
		}

	}

	private static Effect createNormal(int row, int col) {
		int baseX = cellWidth * col;
		// The 30-pixel lift lets the top row start partly above the screen. With screenWidth 240,
		// col 2 spans x 120 to 180.
		int baseY = cellHeight * row - 30;
		short px = (short) MathUtil.random(baseX, baseX + cellWidth);
		short py = (short) MathUtil.random(baseY, baseY + cellHeight);
		byte speedX = (byte) MathUtil.random(-1, 1);
		byte speedY = 2;
		short ex = (short) (px - TileMap.cameraX);
		short ey = (short) (py - TileMap.cameraY);
		Effect effect = new Effect((byte) 1, ex, ey, speedX, speedY, py);
		if (kind == 7) {
			// Uses the slot before spawn increments it, giving kind 7 dots four colour phases.
			effect.frame = (byte) (spawnSlot & 3);
		}

		return effect;
	}

	private static Effect createSpecial(int row, int col) {
		int baseX = cellWidth * col;
		int baseY = cellHeight * row - 30;
		if (kind == 5) {
			baseX += 30;
			baseY += 30;
		}

		short px = (short) MathUtil.random(baseX, baseX + cellWidth);
		short py = (short) MathUtil.random(baseY, baseY + cellHeight);
		int pad = 0;
		byte speedX;
		if (kind == 5) {
			speedX = 3;
		} else {
			speedX = (byte) MathUtil.random(10, 15);
		}

		byte speedY = 10;
		Effect effect = new Effect((byte) 2, (short) (px - TileMap.cameraX), (short) (py - TileMap.cameraY), speedX, speedY, py);
		if (kind == 5) {
			effect.frame = 0;
			// Colour parity follows duration, which drops by one each paint call, so particles
			// spawned on alternate frames alternate colours.
			if ((duration & 1) == 0) {
				effect.frame = (byte) (effect.frame | 1);
			}
		}

		return effect;
	}

	public static void start(byte mode) {
		Effect.mode = mode;
		// Dropping the list and anchors makes paint rebuild them, so a restart never keeps
		// particles from the old mode.
		effects = null;
		anchors = null;
		kind = 0;
		// Modes 3-5 are variants of mode 2, mode 7 a variant of mode 1.
		if (Effect.mode == 3 || Effect.mode == 4 || Effect.mode == 5) {
			kind = Effect.mode;
			Effect.mode = 2;
		} else if (Effect.mode == 7) {
			kind = Effect.mode;
			Effect.mode = 1;
		}

		if (Effect.mode == 0) {
			sprite = null;
		} else {
			if (Effect.mode == 6 && sprite == null) {
				sprite = GameUtils.loadImage("/common/flow.png");
			}

			// paint idles while spawnTimer stays above 0: 299 calls from 300, none for kind 7. It
			// then runs duration calls before stopping.
			spawnTimer = 300;
			duration = 1500;
			if (Effect.mode == 2) {
				duration = (short) (duration << 1);
			}

			if (kind == 7) {
				spawnTimer = 0;
				duration = 4000;
			}

			// The grid covers 1.5 times centerY plus 30 pixels of height. With centerY 160, span =
			// 270 and cellHeight = 67.
			span = GameCanvas.centerY + GameCanvas.centerY / 2 + 30;
			cellHeight = span / 4;
			cellWidth = GameCanvas.screenWidth / 4;
		}
	}

	public static void paint(Graphics graphics) {
		if (mode != 0) {
			if (mode > 7) {
				return;
			}

			--spawnTimer;
			if (spawnTimer > 0) {
				return;
			}

			--duration;
			if (duration < 0) {
				if (effects != null) {
					effects.removeAllElements();
				}

				anchors = null;
				mode = 0;
				return;
			}

			if (effects == null) {
				effects = new Vector<Effect>();
			}

			if (anchors == null) {
				anchors = new Effect[4];
			}

			// Walking backwards keeps the lower indices valid when removeElementAt drops a
			// finished particle.
			for (int idx = effects.size() - 1; idx >= 0; --idx) {
				Effect effect = (Effect) effects.elementAt(idx);
				boolean finished = effect.update();
				effect.render(graphics);
				if (finished) {
					effects.removeElementAt(idx);
				}
			}

			for (int idx = 0; idx < anchors.length; ++idx) {
				Effect effect = anchors[idx];
				if (effect != null) {
					boolean finished = effect.update();
					effect.render(graphics);
					if (finished) {
						anchors[idx] = null;
					}
				}
			}

			spawn();
		}

	}

	public static void cinitclone() {
		mode = 0;
		kind = 0;
		timerA = 0;
		timerB = 0;
		spawnCooldown = -1;
		// Splash arc widths and heights for frames 0 to 3, shrinking each frame.
		offsetsX = new byte[]{(byte) 16, (byte) 10, (byte) 6, (byte) 2};
		offsetsY = new byte[]{(byte) 8, (byte) 6, (byte) 4, (byte) 2};
		sprite = null;
	}

	/**
	 * Empties every static field, including the arc tables. Only start, not cinitclone, restores
	 * the grid sizes.
	 */
	public static void clears() {
		spawnTimer = 0;
		duration = 0;
		mode = 0;
		kind = 0;
		timerA = 0;
		timerB = 0;
		spawnCooldown = 0;
		span = 0;
		cellHeight = 0;
		cellWidth = 0;
		spawnSlot = 0;
		offsetsX = null;
		offsetsY = null;
		sprite = null;
		effects = null;
		anchors = null;
	}
}
