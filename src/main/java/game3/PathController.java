/*
 * Turns key presses and screen taps into pixel moves for the player on a tile map of 24-pixel
 * cells. A tap either selects an object, asks to cancel a walk already running, or asks the map
 * for a cell path that buildPath turns into a queue of packed pixel steps in the shared steps
 * vector. Each call to handleDirectionKey uses one queued step or one key direction. When the way
 * is blocked it uses scanX/scanY and findFreeX/findFreeY to slide the player sideways toward a
 * gap, and it first tries to interact with any object in the way. cinitclone must have run, as the
 * static block does, before any movement.
 */
package game3;

import java.util.Vector;

/*
 * Direction codes: 0 right, 1 left, 2 down, 3 up, 4 left-up, 5 left-down,
 * 6 right-up, 7 right-down, 8 none.
 */
public final class PathController {

	/**
	 * Asks before dropping the current route; any answer other than 10 leaves the player moving.
	 */
	private static void confirmCancel() {
		byte c = Screen.runDialogWithIcon(
				"H\u1ee7y t\u00ecm \u0111\u01b0\u1eddng",
				"C\u00f3 h\u1ee7y t\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng? ", 17);
		// 10: yes
		if (c == 10) {
			ActionDispatcher2.player.cancelMove();
		}
	}

	// for key & touch
	public static void handleDirectionKey(int key) {
		// cancel moving
		if (key > 0 && ActionDispatcher2.player != null
				&& ActionDispatcher2.player.isAutoMoving()) {
			// A direction key while moving is spent on the cancel prompt and produces no step of
			// its own.
			confirmCancel();
			return;
		}
		// Read again after the cancel check, so a null player stops here.
		Player4 player = ActionDispatcher2.player;
		if (player == null)
			return;
		// max step delta
		byte sd = (byte) ActionDispatcher2.getBuffLevel(player);
		
		// handle a pointer release
		if (!Screen.hasWindow()) {
			// A release position of -1 on either axis means no tap is waiting, so only keys and
			// queued steps are handled.
			int tx = GameCanvas.getPointerX(GameCanvas.releasePos);
			// Only a tap with no window open is processed; a window leaves the release position
			// untouched here.
			int ty = GameCanvas.getPointerY(GameCanvas.releasePos);
			if (tx != -1 && ty != -1) {
				// does dialog handle this?
				if (GameCanvas.hasCurrentScreen()) {
					// While a current screen exists, the tap goes to currentDialog.handleTap, not
					// to the level.
					ActionDispatcher2.currentDialog.handleTap(tx, ty);
				} else {
					// tap belongs to level screen;
					// look for a spot object at this pixel
					boolean handled = false;
					if (level != null) {
						LayoutGroup rc = level.getLayout();
						if (rc != null) {
							// The level's layout decides which widget, if any, sits under the tap.
							Widget node = rc.findTouchTargetAt(tx, ty);
							if (node != null) {
								// The last argument to markCell is 1 for a tap on a spot object
								// and 0 for a tap on the map.
								Painter.markCell(tx, ty, 1);
								// The tapped widget becomes the level's current cell, and its
								// handler is notified with 0.
								level.setCurrentCell(node);
								level
										.notifyHandler(0);
								
								handled = true;
							}
						}
					}
					if (handled == true) {
						// A tap on a spot object ends any walk that was queued.
						steps.removeAllElements();
					} else {
						Painter.markCell(tx, ty, 0);

						// confirm move cancel
						if (player.canAct()) {
							// A player that cannot act ignores a map tap, apart from its cell
							// mark.
							if (ActionDispatcher2.player.isAutoMoving()) {
								confirmCancel();
							} else if (ActionDispatcher2.currentDialog != null) {
								// add path to destination
								int mx;
								int my;
								boolean monsterFound = false;
								// Converts the tap from screen pixels to map pixels.
								mx = tx - TileMap.drawOffsetX;
								my = ty - TileMap.drawOffsetY;

								// Pixels are turned into cells of 24 pixels, so a tap 50 pixels
								// right of the draw offset lands in cell 2.
								mx = mx / 24;
								my = my / 24;
								// overflow
								if (mx >= ActionDispatcher2.currentDialog.width)
									mx = ActionDispatcher2.currentDialog.width - 1;
								// Only the upper edge is clamped. A tap past the right or bottom
								// edge lands on the last column or row.
								if (my >= ActionDispatcher2.currentDialog.height)
									my = ActionDispatcher2.currentDialog.height - 1;
								
								// A tap on a monster moves the target to the monster's own cell,
								// and its id is kept in lastTarget for the attack later.
								monsterFound = selectTarget(
										player, tx - TileMap.drawOffsetX,
										ty - TileMap.drawOffsetY, true);
								if (monsterFound) {
									MapObject m = ActionDispatcher2
											.findObject(lastTarget);
									if (m != null) {
										// The monster's cell replaces the tapped cell as the goal.
										mx = m.getCellX();
										my = m.getCellY();
									}
								}
								// Tries the tapped cell first and then its neighbours out to two
								// cells away. A monster's own cell counts as a goal even though it
								// blocks.
								boolean scanning = true;
								// set accessible destination
								for (int i = 0; i < directionOffsets.length && scanning; i++) {
									// With goal cell (5,3), offset 1 tries (4,3) and offset 9
									// tries (3,5). On a break, tx and ty keep the chosen cell.
									tx = mx + directionOffsets[i][0];
									ty = my + directionOffsets[i][1];

									// next
									if (!ActionDispatcher2.currentDialog
											.isWalkable(tx, ty)
											&& (i != 0 || !monsterFound)) {
										// Only when the last offset also fails is the walk
										// abandoned.
										if (i == directionOffsets.length - 1) {
											// cannot move with the given dest
											scanning = false;
											break;
										}
									} else
										break;
								}
								// a free cell was found
								if (scanning) {
									// The path runs from the player's cell, while buildPath also
									// takes in the pixel offset inside that cell.
									mx = player.getCellX();
									my = player.getCellY();
									Vector tmp = ActionDispatcher2.currentDialog
											.findPath(mx, my, tx, ty,
													24);
									// Replaces any queued walk with the new one.
									steps = buildPath(player, sd, tmp);
								}
							}
						}
					}
				}
			} // if the movement map was pressed
		}

		// Nothing moves while an effect is running, so queued steps wait until it ends.
		if (!player.hasNoEffects())
			return;

		// Keys 50, 52, 54 and 56 pick a fixed direction, and 8 means none.
		byte dstDirection = 8;
		// Any other key leaves the direction at 8, so only a queued step can move the player.
		switch (key) {
		case 50:
			// up
			dstDirection = 3;
			break;
		case 52:
			// left
			dstDirection = 1;
			break;
		case 54:
			// right
			dstDirection = 0;
			break;
		case 56:
			// down
			dstDirection = 2;
			break;
		}

		// if there is a valid destination - get next step
		int delta = 0;
		// With no key pressed, one queued step is used per call. A pressed key drops the whole
		// queue.
		if (dstDirection == 8) {
			// Steps are stored as Integers holding packed pixel deltas.
			if (steps.size() > 0) {
				delta = ((Integer) steps.elementAt(0)).intValue();
				steps.removeElementAt(0);
			}
		} else
			steps.removeAllElements();

		// there is no step
		if (dstDirection == 8 && delta == 0)
			return;
		// if player cannot act - do not move
		if (!player.canAct())
			return;

		// An open window stops any movement and drops the queue.
		if (Screen.hasWindow()) {
			steps.removeAllElements();
			return;
		}

		// A delta of 0 here means a key direction was pressed and no queued step is used.
		if (delta == 0) {
			// check delta x
			// get step on axis
			int dx = directionDeltaX(dstDirection, sd);
			int dy = directionDeltaY(dstDirection, sd);

			// current real position
			int rx = player.getPixelX();
			int ry = player.getPixelY();

			// free space bounds
			int nearestX = 0;
			int nearestY = 0;

			// scanX and scanY return how far the player can actually go, up to the wanted delta,
			// so 0 means fully blocked on that axis.
			if (dx != 0)
				nearestX = scanX(rx, ry, dx);
			if (dy != 0)
				nearestY = scanY(rx, ry, dy);

			// check other, full-blocked direction
			boolean scanning = true;
			// free space around
			if (nearestX != 0 || nearestY != 0) {
				// Moves as far as the scans allow, which can be less than sd.
				delta = MathUtil.pack(nearestX, nearestY);
				scanning = false;
			}

			// scan only if scanX and scanY blocked
			if (scanning && ActionDispatcher2.currentDialog != null) {
				// When the way ahead is blocked, the player slides sideways toward the nearest gap
				// beside the blocked cell. A gap only counts if the player can reach it along the
				// side axis from where they stand.
				if (Math.abs(dx) > Math.abs(dy)) {
					// dx is never 0 on this branch, since its absolute value is greater than dy's.
					if (dx == 0)
						scanning = false;
					else {
						// free cells up and down next to the blocked cell
						int sx = rx + (dx < 0 ? -24 : 24);
						int sy = ry;
						// odx is the pixel distance upwards to the nearest walkable cell in that
						// column, or -1.
						int odx = findFreeY(sx, sy, (byte) 3);
						if (odx != -1) {
							// must be reachable upwards from here
							int se = -scanY(rx, ry, -odx);
							// The side scan must reach at least as far as the gap. A shorter free
							// run means a wall stands in between.
							if (se == 0 || se < odx)
								odx = -1;
						}
						// The downward search starts again from the player's own y.
						sy = ry;
						int nx = findFreeY(sx, sy, (byte) 2);

						if (nx != -1) {
							// must be reachable downwards from here
							int sw = scanY(rx, ry, nx);
							if (sw == 0 || sw < nx)
								nx = -1;
						}
						// With neither gap reachable, the player stays put.
						if (odx == -1 && nx == -1)
							scanning = false;
						else {
							// check what is closest and where to slide
							if (odx != -1 && odx < nx || nx == -1) {
								// up
								delta = MathUtil.pack(0, -Math.min(sd, odx));
							} else {
								// down
								delta = MathUtil.pack(0, Math
										.min(sd, nx));
							}
						}
					}
				} else {
					// dy is 0 here only when neither axis has a delta.
					if (dy == 0)
						scanning = false;
					else {
						// free cells left and right next to the blocked cell
						int sx = rx;
						// Looks at the cell one step ahead in the blocked y direction.
						int sy = ry + (dy < 0 ? -24 : 24);
						// odx is the pixel distance leftwards to the nearest walkable cell in that
						// row, or -1.
						int odx = findFreeX(sx, sy, (byte) 1);
						if (odx != -1) {
							// must be reachable to the left from here
							int se = -scanX(rx, ry, -odx);
							if (se == 0 || se < odx)
								odx = -1;
						}
						sx = rx;
						int nx = findFreeX(sx, sy, (byte) 0);

						if (nx != -1) {
							// must be reachable to the right from here
							int sw = scanX(rx, ry, nx);
							if (sw == 0 || sw < nx)
								nx = -1;
						}
						// Equal distances choose the right side, since odx < nx then fails. The
						// slide is capped at sd.
						if (odx == -1 && nx == -1)
							scanning = false;
						else {
							// check what is closest and where to slide
							if (odx != -1 && odx < nx || nx == -1) {
								// slide to left
								delta = MathUtil.pack(-Math.min(sd, odx), 0);
							} else {
								// slide to right
								delta = MathUtil.pack(Math.min(sd, nx), 0);
							}
						}
					}
				}
			}
		}

		// A packed delta whose two parts are both 0 does nothing. Otherwise an object in the way
		// is used first, and only if none is there is a move frame added.
		if (delta != 0) {
			// Each component is narrowed to short before use.
			short dx = (short) MathUtil.unpackX(delta);
			short dy = (short) MathUtil.unpackY(delta);
			if (dx == 0 && dy == 0)
				return;
			// try attack for this direction
			if (!selectTarget(player, dx, dy, false)) {
				// add new effect to move in that direction
				player.addEffect(Action.createTimed(
						player.getObjectId(), dx, dy, player.getType()));
			}
		}
	}

	/**
	 * Turns a list of cell directions into pixel steps of at most sd each. A byte of 8 is skipped,
	 * and two different directions in a row become a diagonal step. Steps before the path point
	 * nearest the player's pixel position are dropped, and straight steps from the current pixel
	 * position to that point are put in front. A null path or no map gives an empty list.
	 */
	public static Vector buildPath(MapObject player, int sd, Vector tmp) {
		// k indexes the direction list, l counts the pixels left in a cell, and sx/sy are one
		// step's delta.
		int k;
		int l;
		int sx;
		int sy;
		Vector path = new Vector();
		if (tmp == null)
			return path;
		if (ActionDispatcher2.currentDialog == null)
			return path;

		// Pixel and cell positions are both needed: the path is walked in cells while the nearest
		// point is judged in pixels.
		int rx = player.getPixelX();
		int ry = player.getPixelY();
		int mx = player.getCellX();
		int my = player.getCellY();

		// cell-aligned position, advanced along the path
		int ox = mx * 24;
		int oy = my * 24;

		// path point nearest to the current pixel position
		int minStep = Math.abs(rx - ox) + Math.abs(ry - oy);
		int optX = ox;
		int optY = oy;

		k = 0;
		int cnt = tmp.size();
		while (k < cnt) {
			// Each element is a Byte direction code.
			byte c = ((Byte) tmp.elementAt(k++)).byteValue();
			if (c == 8)
				continue;
			// Looks one direction ahead to see if the two can merge into a diagonal.
			byte c2 = 8;
			if (k < cnt) {
				c2 = ((Byte) tmp.elementAt(k)).byteValue();
			}
			boolean slide = true;
			if (c2 == 8 || c2 == c)
				slide = false;
			// check first coord, maybe just directed - no slide
			int v = stepPoint(mx, my, c2);
			// A diagonal is taken only if the cell reached from the current cell by the second
			// direction is walkable.
			if (!ActionDispatcher2.currentDialog.isWalkable(MathUtil.unpackX(v), MathUtil
					.unpackY(v)))
				slide = false;

			// build fully step
			if (slide) {
				// Each step moves by step on both directions, so a diagonal covers one cell on
				// each axis.
				l = 24;
				while (l > 0) {
					// With sd 10 a cell of 24 pixels gives steps of 10, 10 and 4. An sd of 0 or
					// less would never finish this loop.
					int step = Math.min(l, sd);
					// Subtracting sd, not step, still ends the loop because only the last step is
					// short.
					l -= sd;
					// do the step for 1 direction
					sx = directionDeltaX(c, step);
					sy = directionDeltaY(c, step);

					// do the step for 2 direction
					sx += directionDeltaX(c2, step);
					sy += directionDeltaY(c2, step);
					// add step
					path.addElement(new Integer(MathUtil.pack(sx, sy)));

					// Tracks the pixel point the path has reached, to find the point nearest the
					// player.
					ox += sx;
					oy += sy;
					// A minStep of 0 means the player is already cell-aligned, so nothing is
					// trimmed and no lead-in is built.
					if (minStep > 0) {
						int s2 = Math.abs(rx - ox) + Math.abs(ry - oy);
						// Using <= means the latest of several equally near points wins.
						// Everything gathered so far lies before it and is cleared.
						if (s2 <= minStep) {
							minStep = s2;
							optX = ox;
							optY = oy;
							path.removeAllElements();
						}
					}
				}
				// The cell moves by both directions.
				int v2 = stepPoint(mx, my, c);
				mx = MathUtil.unpackX(v2);
				my = MathUtil.unpackY(v2);
				v2 = stepPoint(mx, my, c2);
				mx = MathUtil.unpackX(v2);
				my = MathUtil.unpackY(v2);
				// The second direction has been used up by the diagonal, so it is skipped.
				k++;
			} else {
				l = 24;
				while (l > 0) {
					int step = Math.min(l, sd);
					l -= sd;
					// do the step for 1 direction
					sx = directionDeltaX(c, step);
					sy = directionDeltaY(c, step);

					// add step
					path.addElement(new Integer(MathUtil.pack(sx, sy)));

					ox += sx;
					oy += sy;
					if (minStep > 0) {
						int s2 = Math.abs(rx - ox) + Math.abs(ry - oy);
						if (s2 <= minStep) {
							minStep = s2;
							optX = ox;
							optY = oy;
							path.removeAllElements();
						}
					}
				}
				// A straight step moves the cell by one direction only.
				int v2 = stepPoint(mx, my, c);
				mx = MathUtil.unpackX(v2);
				my = MathUtil.unpackY(v2);
			}
		}

		// steps from the current pixel position to the nearest path point
		Vector path2 = new Vector();
		// With the player 10 pixels left of the nearest point and sd 4, the lead-in is x steps of
		// 4, 4 and 2.
		if (optX != rx) {
			if (optX > rx) {
				l = optX - rx;
				while (l > 0) {
					int step = Math.min(l, sd);
					l -= sd;
					sx = MathUtil.pack(step, 0);
					path2.addElement(new Integer(sx));
				}
			} else {
				l = rx - optX;
				while (l > 0) {
					int step = Math.min(l, sd);
					l -= sd;
					sx = MathUtil.pack(-step, 0);
					path2.addElement(new Integer(sx));
				}
			}
		}
		if (optY != ry) {
			if (optY > ry) {
				l = optY - ry;
				while (l > 0) {
					int step = Math.min(l, sd);
					l -= sd;
					sx = MathUtil.pack(0, step);
					path2.addElement(new Integer(sx));
				}
			} else {
				l = ry - optY;
				while (l > 0) {
					int step = Math.min(l, sd);
					l -= sd;
					sx = MathUtil.pack(0, -step);
					path2.addElement(new Integer(sx));
				}
			}
		}
		// The lead-in steps are put at the head in their own order: x steps first, then y steps.
		for (k = path2.size() - 1; k >= 0; k--) {
			// Inserting from the back at index 0 keeps the lead-in's own order ahead of the path.
			path.insertElementAt(path2.elementAt(k), 0);
		}
		return path;
	}

	/**
	 * For a touch, tx/ty is a pixel position and the found object is only
	 * remembered; otherwise tx/ty is a step and the object in the way is
	 * interacted with.
	 */
	private static boolean selectTarget(Player4 player, int tx, int ty,
			boolean touch) {
		Quest2 found = null;
		int[][] offset;
		if (touch) {
			lastTarget = -1;
			// A tap checks only its own pixel and forgets any earlier target.
			offset = new int[][] { { tx, ty } };
		}
		else {
			// A step checks every cell the player would occupy after moving by tx, ty.
			offset = player.getOccupiedCells(tx, ty);
		}
		for (int i = 0; i < offset.length; i++) {
			if (touch)
				found = ActionDispatcher2.findObjectAtPixel(offset[i][0], offset[i][1]);
			else
				found = ActionDispatcher2.findObjectAtCell(offset[i][0], offset[i][1]);
			// Objects of type 1 and 4, and inactive ones, are never picked. A step only interacts
			// while no walk is queued, or with the object the tap picked.
			if (found != null && found.type != 1 && found.type != 4 && found.isActive()) {
				if (touch) {
					lastTarget = (short) found.getObjectId();
					return true;
				}
				// During a queued walk, only the tapped target is interacted with, so the walk
				// does not stop at objects along the way.
				if (steps.size() <= 0 || lastTarget == found.getObjectId())
					return Quest2.tryInteract(found);
			}
		}
		return false;
	}

	/**
	 * @return pixel distance along x to the blocked edge, capped at dx
	 */
	private static int scanX(int rx, int ry, int dx) {
		TileMap map = ActionDispatcher2.currentDialog;
		if (map == null)
			return 0;

		// The player covers cells ny to ny2 vertically, and both are checked for every column.
		int x = rx / 24;
		int restX = rx % 24;
		int ny = ry / 24;
		// ny2 is ry / 24 rounded up: ry 30 covers rows 1 and 2, and ry 48 only row 2.
		int ny2 = (ry + 24 - 1) / 24;
		int step = 0;

		if (dx < 0) {
			if (restX != 0) {
				// The pixels left inside the current cell are free. With rx 30 that is 6 to the
				// left, or 18 to the right.
				step = 0 - restX;
				if (step <= dx)
					return dx;
			}
			// From here whole cells are tested, starting one column to the left.
			x--;
			while (x >= 0) {
				// cliff
				if (!map.isWalkable(x, ny))
					return step;

				// cliff from other edge
				if (ny2 != ny && !map.isWalkable(x, ny2))
					return step;

				// Each free column adds 24 pixels of travel, and the wanted dx caps the result.
				step -= 24;
				if (step <= dx)
					return dx;

				x--;
			}
		} else {
			// x2 is the rightmost column the player covers, rx / 24 rounded up.
			int x2 = (rx + 24 - 1) / 24;
			if (restX != 0) {
				step = 0 + (24 - restX);
				if (step >= dx)
					return dx;
			}
			x2++;
			// The map edge stops the scan like a wall, returning the distance already gained.
			while (x2 < map.width) {
				// cliff
				if (!map.isWalkable(x2, ny))
					return step;

				// cliff from other edge
				if (ny2 != ny && !map.isWalkable(x2, ny2))
					return step;

				step += 24;
				if (step >= dx)
					return dx;

				x2++;
			}
		}
		return step;
	}

	/**
	 * @return pixel distance along y to the blocked edge, capped at dy
	 */
	private static int scanY(int rx, int ry, int dy) {
		TileMap map = ActionDispatcher2.currentDialog;
		if (map == null)
			return 0;

		// Mirrors scanX on the other axis: nx and nx2 are the one or two columns the player spans.
		int y = ry / 24;
		int restY = ry % 24;
		int nx = rx / 24;
		int nx2 = (rx + 24 - 1) / 24;
		int step = 0;

		if (dy < 0) {
			if (restY != 0) {
				step = 0 - restY;
				if (step <= dy)
					return dy;
			}
			// Rows are tested upward, and a blocked cell in either spanned column stops the scan.
			y--;
			while (y >= 0) {
				// cliff
				if (!map.isWalkable(nx, y))
					return step;

				// cliff from other edge
				if (nx2 != nx && !map.isWalkable(nx2, y))
					return step;

				step -= 24;
				if (step <= dy)
					return dy;

				y--;
			}
		} else {
			int y2 = (ry + 24 - 1) / 24;
			if (restY != 0) {
				step = 0 + (24 - restY);
				if (step >= dy)
					return dy;
			}
			y2++;
			// The bottom map edge stops the scan like a wall.
			while (y2 < map.height) {
				// cliff
				if (!map.isWalkable(nx, y2))
					return step;

				// cliff from other edge
				if (nx2 != nx && !map.isWalkable(nx2, y2))
					return step;

				step += 24;
				if (step >= dy)
					return dy;

				y2++;
			}
		}
		return step;
	}

	// pixel distance to the nearest free cell to the left (1) or right (0), -1 if none
	private static int findFreeX(int rx, int ry, byte direction) {
		TileMap map = ActionDispatcher2.currentDialog;
		// Without a map this returns 0, which callers read as a gap right here.
		if (map == null)
			return 0;

		int x = rx / 24;
		int restX = rx % 24;
		int x2 = (rx + 24 - 1) / 24;
		int ny = ry / 24;
		// A row outside the map has no gap.
		if (ny < 0 || ny >= map.height)
			return -1;
		int step = 0;
		int nx;

		if (direction == 1) {
			if (restX != 0) {
				// both covered cells free - no move needed
				if (map.isWalkable(x, ny) && map.isWalkable(x2, ny))
					return 0;
				// The partial cell's pixels are counted first: rx 30 gives 6 to the left.
				step = restX;
			}
			// The search starts at the cell reached after the partial move. It gives the distance
			// to the first walkable cell in the row and ignores blocked cells the player would
			// pass on the way.
			nx = (rx - step) / 24;
			while (nx >= 0) {
				if (map.isWalkable(nx, ny))
					return step;

				step += 24;
				nx--;
			}
		} else if (direction == 0) {
			if (restX != 0) {
				// both covered cells free - no move needed
				if (map.isWalkable(x, ny) && map.isWalkable(x2, ny))
					return 0;
				step = 24 - restX;
			}
			// For rx 30 the search starts at column (30 + 18) / 24 = 2.
			nx = (rx + step) / 24;
			while (nx < map.width) {
				if (map.isWalkable(nx, ny))
					return step;

				step += 24;
				nx++;
			}
		}
		// Also returned for any direction other than 0 or 1.
		return -1;
	}

	// pixel distance to the nearest free cell upwards (3) or downwards (2), -1 if none
	private static int findFreeY(int rx, int ry, byte direction) {
		TileMap map = ActionDispatcher2.currentDialog;
		if (map == null)
			return 0;

		int ny = ry / 24;
		int restY = ry % 24;
		int ny2 = (ry + 24 - 1) / 24;
		int nx = rx / 24;
		// A column outside the map has no gap.
		if (nx < 0 || nx >= map.width)
			return -1;
		int step = 0;

		if (direction == 3) {
			if (restY != 0) {
				// both covered cells free - no move needed
				if (map.isWalkable(nx, ny) && map.isWalkable(nx, ny2)) {
					return 0;
				} else
					step = restY;
			}
			// After the partial move the player is cell-aligned, and the search starts at that
			// row.
			int step2 = ry - step;
			ny = step2 / 24;
			while (ny >= 0) {
				if (map.isWalkable(nx, ny))
					return step;

				step += 24;
				ny--;
			}
		} else if (direction == 2) {
			if (restY != 0) {
				// both covered cells free - no move needed
				if (map.isWalkable(nx, ny) && map.isWalkable(nx, ny2)) {
					return 0;
				} else
					step = 24 - restY;
			}
			int step2 = ry + step;
			ny = step2 / 24;
			while (ny < map.height) {
				if (map.isWalkable(nx, ny))
					return step;

				step += 24;
				ny++;
			}
		}

		// Also returned for any direction other than 2 or 3.
		return -1;
	}

	/**
	 * Without enable2Turns any x movement gives plain left or right, and x takes priority over y.
	 */
	public static byte getDirection(int x1, int y1, boolean enable2Turns) {
		// Only the signs of x1 and y1 matter, not their sizes.
		if (x1 > 0) {
			if (enable2Turns) {
				// right-down
				if (y1 > 0)
					return 7;
				// right-up
				if (y1 < 0)
					return 6;
			}
			return 0;
		}

		if (x1 < 0) {
			if (enable2Turns) {
				// left-down
				if (y1 > 0)
					return 5;
				// left-up
				if (y1 < 0)
					return 4;
			}
			return 1;
		}

		if (y1 > 0)
			return 2;
		if (y1 < 0)
			return 3;

		// No movement on either axis gives 8.
		return 8;
	}

	/**
	 * Direction 8 or any unknown code returns the same cell, packed.
	 */
	public static int stepPoint(int x, int y, int direction) {
		switch (direction) {
		case 3:
			y--;
			break;
		case 2:
			y++;
			break;
		case 1:
			x--;
			break;
		case 0:
			x++;
			break;
		case 4:
			x--;
			y--;
			break;
		case 5:
			x--;
			y++;
			break;
		case 6:
			x++;
			y--;
			break;
		case 7:
			x++;
			y++;
			break;
		}
		return MathUtil.pack(x, y);
	}

	/**
	 * Diagonals and 8 give 8.
	 */
	public static byte oppositeDirection(int direction) {
		byte dst = 8;
		switch (direction) {
		case 2:
			dst = 3;
			break;
		case 3:
			dst = 2;
			break;
		case 0:
			dst = 1;
			break;
		case 1:
			dst = 0;
			break;
		}
		return dst;
	}

	/**
	 * Only codes 0 and 1 move along x. Diagonals give 0 here and in directionDeltaY.
	 */
	public static int directionDeltaX(byte direction, int step) {
		int dx = 0;
		switch (direction) {
		case 0:
			dx = step;
			break;
		case 1:
			dx = -step;
			break;
		}
		return dx;
	}

	/**
	 * Only codes 2 and 3 move along y.
	 */
	public static int directionDeltaY(byte direction, int step) {
		int dy = 0;
		switch (direction) {
		case 2:
			dy = step;
			break;
		case 3:
			dy = -step;
			break;
		}
		return dy;
	}

	public static void clearSteps() {
		// Safe to call after clears, when steps is null.
		if (steps == null)
			return;
		steps.removeAllElements();
	}

	/**
	 * After this, cinitclone must run again before any movement, since steps and the offset table
	 * are null.
	 */
	public static void clears() {
		// Also drops the level, so taps stop reaching a screen's layout.
		steps = null;
		level = null;
		lastTarget = 0;
		directionOffsets = null;

	}

	/**
	 * The queue of packed pixel deltas, one used per handleDirectionKey call; also written by
	 * buildPath's callers.
	 */
	public static Vector steps;

	/**
	 * The screen whose layout is searched for tapped spot objects. Without one, taps go straight
	 * to the map.
	 */
	public static Screen level;

	// id of the object picked by the last tap
	private static short lastTarget;

	// cell offsets tried around a tapped cell, nearest first
	private static byte[][] directionOffsets;

	public static void cinitclone() {
		steps = new Vector();

		// -1 means no object has been picked.
		lastTarget = -1;

		// Offsets are relative cells. The first one, (0,0), is the tapped cell itself.
		directionOffsets = new byte[][] { { 0, 0 }, { -1, 0 }, { 1, 0 },
				{ 0, -1 }, { 0, 1 }, { -1, -1 }, { 1, -1 }, { -1, 1 },
				{ 1, 1 }, { -2, 2 }, { -2, 1 }, { -2, 0 }, { -2, -1 },
				{ -2, -2 }, { -1, -2 }, { 0, -2 }, { 1, -2 }, { 2, -2 },
				{ 2, -1 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 0, 2 },
				{ -1, 2 } };
	}

	static {
		Static.regClass(44);
		// Runs at class load, so steps and the offset table exist before the first key or tap.
		cinitclone();
	}
}
