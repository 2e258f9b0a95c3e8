/*
 * Runs a timed full-screen particle overlay that render draws once per frame. setMode picks the
 * pattern, maps variants to a base mode plus kind, and sets a start delay, a lifetime in ticks and
 * a 4 by 4 spawn grid. render counts both timers down, then updates, draws and drops each particle
 * in the shared effects list and in four extra slots, and tops the list up through spawnEffects.
 * Particles store coordinates relative to the camera, so camera offsets are added back when
 * testing bounds and drawing. Apart from each particle's motion all state is static, so one
 * overlay runs at a time.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleEffect2 {

	/**
	 * Either 1, 2 or 6; it picks both the motion rule in update and the drawing in draw.
	 */
	private byte type;

	/**
	 * Number of ticks render waits before anything moves.
	 */
	private static short spawnDelay;

	/**
	 * Number of ticks the overlay runs after the delay; when it drops below zero, mode returns to
	 * 0.
	 */
	private static short lifeTime;

	// Active effect mode and its variant
	private static byte mode;

	private static byte kind;

	// Effect instance state
	private short x;

	private short y;

	/**
	 * Extra fall distance before the end line, always stored as a positive value.
	 */
	private short range;

	/**
	 * Horizontal step for types 1 and 6; for type 2 it is the leftward speed of kind 5, or the
	 * streak length for other kinds.
	 */
	private byte speedX;

	private byte speedY;

	/**
	 * The y at which a particle stops or, for type 2, splashes; computeLimit sets it.
	 */
	private short endY;

	/**
	 * Holds -1 while a type 2 particle falls and its splash step otherwise; it also picks the
	 * color for kind 7 and the image band for type 6.
	 */
	private byte frame;

	private static byte tick;

	private static byte spare;

	/**
	 * Countdown between spawns in mode 6.
	 */
	private static short flowDelay;

	/**
	 * Height of the spawn grid, set in setMode.
	 */
	private static int panelHeight;

	private static int cellHeight;

	private static int cellWidth;

	/**
	 * Grid cell, 0 to 15, used for the next spawn in modes 1 and 2.
	 */
	private static byte spawnIndex;

	/**
	 * Splash sizes for each type 2 frame step; steps past the table use 18 by 18.
	 */
	private static byte[] frameWidths;

	private static byte[] frameHeights;

	private static Image flowImage;

	private static Vector effects;

	/**
	 * Four extra particles, one per column, spawned alongside row 2.
	 */
	private static ParticleEffect2[] slots;

	static {
		Static.regClass(46);
		cinitclone();
	}


	/**
	 * A negative range is flipped so the end line is pushed further down rather than up.
	 */
	private ParticleEffect2(byte effectType, short startX, short startY, byte velX, byte velY, short yRange) {
		frame = (byte) -1;
		type = effectType;
		x = startX;
		y = startY;
		range = yRange;
		if (range < 0) {
			range = (short) -range;
		}
		computeLimit();
		speedX = velX;
		speedY = velY;


	}

	/**
	 * For example, y 100, range 100 and centerY 160 give endY 100 + 100 + 40 = 240.
	 */
	private void computeLimit() {
		endY = (short) (y + range + (MainCanvas.centerY >> 2));
	}

	/**
	 * Moves one tick and returns true when the particle should be dropped; the caller still draws
	 * it once on that tick.
	 */
	private boolean update() {
		boolean finished = false;
		switch (type) {
			case 1:
			case 6: {
				x += speedX;
				y += speedY;
				if (y >= endY) {
					finished = true;
					break;
				}
				// Bounds are checked in screen coordinates; leaving the bottom or either side ends
				// the particle.
				int px = x + TileMap.cameraX;
				int py = y + TileMap.cameraY;
				if (py >= MainCanvas.screenHeight || px < 0 || px >= MainCanvas.screenWidth) {
					finished = true;
				}
				break;
			}
			case 2: {
				int px = x + TileMap.cameraX;
				int py = y + TileMap.cameraY;
				if (py >= MainCanvas.screenHeight) {
					finished = true;
				} else if (kind == 5) {
					if (px < -10 || y >= endY) {
						finished = true;
					} else {
						x -= speedX;
						y += speedY;
						if (speedX < 100) {
							speedX += 2;
						}
						speedY -= 2;
						if (speedY <= 0) {
							speedY = 1;
						}
					}
				} else if (px < -10 || px >= MainCanvas.screenWidth + 10) {
					finished = true;
				} else {
					// The particle falls only while frame is -1. Once endY is reached, frame
					// advances each tick through 4 splash steps (2 for kind 3), then resets to -1
					// and computeLimit sets a new end line below the current y, so the particle
					// falls again.
					if (frame < 0) {
						x -= 2;
						y += speedY;
					}
					if (y >= endY) {
						int maxFrame = 4;
						if (kind == 3) {
							maxFrame = 2;
						}
						if (++frame >= maxFrame) {
							frame = -1;
							computeLimit();
						}
					}
				}
			}
				break;
		}
		return finished;
	}

	/**
	 * Converts to screen coordinates and draws by type: a small cross or colored square for type
	 * 1, a dot, streak or splash for type 2, and one 6-pixel band of the flow image for type 6.
	 */
	private void draw(Graphics g) {
		int px = x + TileMap.cameraX; int py = y + TileMap.cameraY;
		switch (type) {
			case 1:
				// Kind 7 takes its color from frame 0 to 2 and keeps the first color for frame 3.
				if (kind == 7) {
					g.setColor(16580518);
					switch (frame) {
						case 0:
							g.setColor(8089087);
							break;
						case 1:
							g.setColor(16757473);
							break;
						case 2:
							g.setColor(9305928);
							break;
					}
					g.fillRect(px, py, 4, 4);
				} else {
					g.setColor(16711679);
					g.fillRect(px - 1, py - 1, 4, 4);
					g.fillRect(px, py - 2, 2, 6);
					g.fillRect(px - 2, py, 6, 2);
				}
				break;
			case 2: {
				int size = frame;
				g.setColor(16777215);
				if (kind == 5) {
					if ((frame & 1) != 0) {
						g.setColor(16776108);
					} else {
						g.setColor(15512626);
					}
					g.fillRect(px, py, 2, 2);
					break;
				}
				// The streak runs from the particle to a point 2 pixels left and speedX pixels
				// down, and the splash is centred on that lower end.
				int y2 = px - 2;
				int py2 = py + speedX;
				if (size >= 0) {
					int w = 18;
					int h = 18;
					// For example, frame 0 gives a 16 by 8 arc and frame 3 a 2 by 2 arc.
					if (size < frameWidths.length) {
						w = frameWidths[size];
						h = frameHeights[size];
					}
					int hw = w >> 1;
					int hh = h >> 1;
					int ox = y2 - hw;
					int oy = py2 - hh;
					if (kind == 3) {
						g.setColor(13589023);
						g.fillRect(y2 - 1, py2 - 2, 3, 3);
						g.setColor(16377233);
						g.fillRect(y2 + 3, py2 - 4, 3, 3);
					} else if (kind == 4) {
						g.setColor(664401);
						g.fillRect(y2 - 1, py2 - 2, 3, 3);

						g.setColor(4814208);
						g.fillRect(y2 + 3, py2 - 4, 3, 3);
					} else {
						g.drawArc(ox, oy, w, h, 0, 360);
					}
					break;
				}
				// Kind 3 draws the streak as three two-pixel-wide segments, each shifted one pixel
				// left and given its own color.
				if (kind == 3) {
					int segments = 3;
					int step = (py2 - py) / segments;
					int sx = px;
					int sy = py;

					for (int i = 0; i < segments; i++) {
						int nx = sx - 1;
						int ny = sy + step + 1;
						if (i == 0) {
							g.setColor(15492622);
						} else if (i == 1) {
							g.setColor(16427796);
						} else {
							g.setColor(16376975);
						}

						g.drawLine(sx, sy, nx, ny);
						g.drawLine(sx + 1, sy, nx + 1, ny);

						sx = nx;
						sy = ny;
					}
				} else if (kind == 4) {
					g.setColor(1452095);
					g.drawLine(px, py, y2, py2);

					g.setColor(3105197);
					g.drawLine(px + 1, py, y2 + 1, py2);
				} else {
					g.drawLine(px, py, y2, py2);
				}
			}

				break;
			case 6:
				// The frame picks which 6-pixel-high band of the image is drawn.
				if (flowImage != null) {
					GameUtil.drawImageRegion(g, flowImage, 0, frame * 6, flowImage.getWidth(), 6,

							GameUtil.rotateDirection((byte) 0), px, py, 20);
				}
				break;
		}
	}

	/**
	 * Modes 1 and 2 refill the list to 40 particles per call, walking spawnIndex through the 4 by
	 * 4 grid as row = index / 4 and column = index % 4; for example, index 9 is row 2, column 1.
	 * Each row 2 spawn also offers a row 0 particle to that column's slot, which keeps it only if
	 * the slot is empty.
	 */
	private static void spawnEffects() {
		switch (mode) {
			case 1:
			case 2:
				if (effects.size() < 40) {
					int count = 40 - effects.size();
					for (int i = 0; i < count; i++) {
						int row = spawnIndex / 4;

						int col = spawnIndex % 4;
						ParticleEffect2 effect = null;
						if (mode == 2) {
							effect = createBubble(row, col);

						} else {
							effect = createSpark(row, col);

						}

						effects.addElement(effect);
						if (++spawnIndex >= 16) {
							spawnIndex = 0;
						}
						if (row == 2) {
							ParticleEffect2 topEffect = null;
							if (mode == 2) {
								topEffect = createBubble(0, col);

							} else {
								topEffect = createSpark(0, col);

							}
							if (slots[col] == null) {
								slots[col] = topEffect;
							}
						}
					}
				}
				break;
			case 6:
				// Mode 6 adds at most one particle per tick, only while fewer than 15 exist and
				// the countdown is below zero, and then waits a random delay drawn between 3 and 8
				// ticks.
				flowDelay--;
				if (effects.size() < 15 && flowDelay < 0) {
					short x = (short) Util.random(0, MainCanvas.screenWidth);
					short y = (short) Util.random(0, MainCanvas.centerY);
					byte direction = (byte) Util.random(-1, 1);
					ParticleEffect2 effect = new ParticleEffect2((byte) 6, (short) (x - TileMap.cameraX),

							(short) (y - TileMap.cameraY), direction, (byte) 2, y);
					effect.frame = (byte) Util.random(0, 2);
					effects.addElement(effect);
					flowDelay = (byte) Util.random(3, 8);
				}
				break;
		}
	}


	/**
	 * Picks a random point in the cell, shifted up 30 pixels, and stores it relative to the
	 * camera. The screen y doubles as the range, so particles that start lower fall further; kind
	 * 7 takes its color step from spawnIndex before spawnIndex advances.
	 */
	private static ParticleEffect2 createSpark(int row, int col) {
		int baseX = cellWidth * col;
		int baseY = cellHeight * row - 30;
		short x = (short) Util.random(baseX, baseX + cellWidth);
		short y = (short) Util.random(baseY, baseY + cellHeight);
		byte direction = (byte) Util.random(-1, 1);
		ParticleEffect2 effect = new ParticleEffect2((byte) 1, (short) (x - TileMap.cameraX),

				(short) (y - TileMap.cameraY), direction, (byte) 2, y);
		if (kind == 7) {
			effect.frame = (byte) (spawnIndex & 3);
		}
		return effect;
	}


	/**
	 * Kind 5 shifts the cell 30 pixels right and down and uses speed 3, while other kinds get a
	 * streak length between 10 and 15. Every bubble falls 10 per tick, and kind 5 starts at frame
	 * 0 or 1 by the parity of lifeTime, which alternates its dot color.
	 */
	private static ParticleEffect2 createBubble(int row, int col) {
		int baseX = cellWidth * col;
		int baseY = cellHeight * row - 30;
		if (kind == 5) {
			baseX += 30;
			baseY += 30;
		}
		short x = (short) Util.random(baseX, baseX + cellWidth);
		short y = (short) Util.random(baseY, baseY + cellHeight);
		byte speed = 0;
		if (kind == 5) {
			speed = 3;

		} else {
			speed = (byte) Util.random(10, 15);
		}
		ParticleEffect2 effect = new ParticleEffect2((byte) 2, (short) (x - TileMap.cameraX),

				(short) (y - TileMap.cameraY), speed, (byte) 10, y);
		if (kind == 5) {
			effect.frame = 0;
			if ((lifeTime & 1) == 0) {
				effect.frame = (byte) (effect.frame | 1);
			}
		}
		return effect;
	}


	/**
	 * Drops the current particles, then maps modes 3 to 5 and 7 to base modes with kind set. Mode
	 * 0 stops the overlay and frees the image, while mode 6 loads the image once. Timing is 300
	 * ticks of delay and 1500 of life, with the life doubled for mode 2, or no delay and 4000
	 * ticks for kind 7. For example, centerY 160 and width 240 give panelHeight 270 and cells 67
	 * high by 60 wide.
	 */
	public static void setMode(byte newMode) {
		mode = newMode;
		effects = null;
		slots = null;
		kind = 0;
		// modes 3-5 are variants of mode 2, mode 7 a variant of mode 1
		if (mode == 3 || mode == 4 || mode == 5) {
			kind = mode;
			mode = 2;

		} else if (mode == 7) {
			kind = mode;
			mode = 1;
		}
		if (mode == 0) {
			flowImage = null;
			return;
		}
		if (mode == 6 && flowImage == null) {
			flowImage = GameUtil.loadImage("/common/flow.png");
		}
		spawnDelay = 300;
		lifeTime = 1500;
		if (mode == 2) {
			lifeTime <<= 1;
		}
		if (kind == 7) {
			spawnDelay = 0;
			lifeTime = 4000;
		}
		panelHeight = MainCanvas.centerY + MainCanvas.centerY / 2 + 30;
		cellHeight = panelHeight / 4;
		cellWidth = MainCanvas.screenWidth / 4;
	}

	public static void render(Graphics g) {
		// Modes above 7 are ignored, and both counters tick only while a mode is set.
		if (mode == 0 || mode > 7) {
			return;
		}
		if (--spawnDelay > 0) {
			return;
		}
		if (--lifeTime < 0) {
			if (effects != null) {
				effects.removeAllElements();
			}
			slots = null;
			mode = 0;
			return;
		}
		if (effects == null) {
			effects = new Vector();
		}
		if (slots == null) {
			slots = new ParticleEffect2[4];
		}

		// Walks backwards so that removing an element does not skip the next one.
		for (int i = effects.size() - 1; i >= 0; i--) {
			ParticleEffect2 effect = (ParticleEffect2) effects.elementAt(i);
			boolean finished = effect.update();
			effect.draw(g);
			if (finished) {
				effects.removeElementAt(i);

			}
		}
		for (int i = 0; i < slots.length; i++) {
			ParticleEffect2 effect = slots[i];
			if (effect != null) {
				boolean finished = effect.update();
				effect.draw(g);
				if (finished) {
					slots[i] = null;
				}
			}
		}
		// Spawning comes last, so new particles first move on the next frame.
		spawnEffects();
	}

	/**
	 * Resets the mode and the splash size tables; flowDelay starts negative, so mode 6 spawns on
	 * its first active tick.
	 */
	public static void cinitclone() {
		mode = 0;
		kind = 0;
		tick = 0;
		spare = 0;
		flowDelay = (short) -1;
		frameWidths = new byte[] { 16, 10, 6, 2 };

		frameHeights = new byte[] { 8, 6, 4, 2 };

		flowImage = null;
	}

	/**
	 * Nulls the tables and the particles; cinitclone must run again before a type 2 splash is
	 * drawn, since draw reads frameWidths.
	 */
	public static void clears() {
		spawnDelay = 0;
		lifeTime = 0;
		mode = 0;
		kind = 0;
		tick = 0;
		spare = 0;
		flowDelay = 0;
		panelHeight = 0;
		cellHeight = 0;
		cellWidth = 0;
		spawnIndex = 0;
		frameWidths = null;
		frameHeights = null;
		flowImage = null;
		effects = null;
		slots = null;
	}
}
