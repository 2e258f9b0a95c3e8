/*
 * Lays out and runs a turn-based battle view for up to 34 unit slots. The constructor computes a
 * screen cell for every slot, sorts units into four side groups and gives each unit a sprite and a
 * shadow. update runs once per frame. It advances sprites and per-unit action queues, runs shared
 * effects, and expands one queued command batch into actions. When nothing is animating, it
 * handles input, network requests and the end-of-battle flow. render draws the backdrop, target
 * markers, units (moving ones last, ordered by y), effects, the round counter and result banners.
 * A shared bit field of flags carries idle, watch, partner and request state between these
 * methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas {
	
	/**
	 * Bit field read and written by most methods. Bits 1 and 2 are reset every frame by update and
	 * cleared while anything animates. Bit 4 marks that the backdrop has been painted. Bits 8 and
	 * 0x40 are set after a status request. Bit 0x10 marks that a partner unit was found. Bit 0x800
	 * is set by tryJoinWatch. Bit 0x2000 is set while waiting for the next match.
	 */
	private int flags;

	/**
	 * Takes a mask, so one call can set or clear several bits at once.
	 */
	public final void setFlag(int flag, boolean set) {
		if (set) {
			this.flags |= flag;
		} else {
			this.flags &= ~flag;
		}
	}
	
	public final boolean hasFlag(int flag)
	{
		// True if any bit of the mask is set, not only when all of them are.
		return (flags & flag) != 0;
	} 
	
	private TileMap backdrop;
	
	private Battle board;
	public final Battle getBoard() {
		return board;
	}
	

	/**
	 * -1 means the battle has not ended. finishBattle and the watching branch of update set it to
	 * 23, and update counts it down by one per idle frame.
	 */
	private int countdown = -1;
	public final boolean isCountingDown() {
		return countdown > 0;
	}
	
	private BattleScreen controller;
	/**
	 * Drawing groups filled by the constructor. Left and right hold slots below 20, indexed by
	 * slot/2. Top and bottom hold slots from 20 on, indexed by (slot-20)/2.
	 */
	private Player2[] leftUnits = new Player2[10];
	private Player2[] rightUnits = new Player2[10];
	private Player2[] topUnits = new Player2[7];
	private Player2[] bottomUnits = new Player2[7];
	public final Player2 getUnit(int index) {
		if (board == null) return null;
		return board.unitAt(index);
	}


	private int cursorIndex, pageIndex;
	int screenWidth, screenHeight;

	
	private Image okImage;
	private Image winImage, lostImage;
	public Image boxImage;
	public Font2 spriteAtlas;
	
	private Animation markerSprite;
	public Animation tagSprite, flagSprite;
	
	/**
	 * Row 0 holds x and row 1 holds y for each of the 34 slots, filled by layoutSide.
	 */
	private short[][] cellCoords = new short[2][34];

	/**
	 * Entries 0 and 1 hold the row spacing of the first and second layout pass; entries 2 and 3
	 * hold the matching horizontal step.
	 */
	private short[] barSizes = new short[4];
	
	public BattleCanvas(Battle board, TileMap backdrop) {
		this.backdrop = backdrop;
		this.board = board;
		controller = new BattleScreen(this);
		boxImage = GameUtils.loadImage("/common/bo.png");
		winImage = GameUtils.loadImage("/common/bwin.png");
		lostImage = GameUtils.loadImage("/common/blost.png");
		okImage = GameUtils.loadImage("/common/ok.png");
		

		spriteAtlas = Font2.create("/common/", (short) 10);

		markerSprite = Animation.create(1207, true);
		tagSprite = Animation.create(1303, true);
		flagSprite = Animation.create(1225, true);
		
		cursorIndex = 0;
		pageIndex = 0;
		
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		
		int cols = board.boardWidth;
		int rows = board.boardHeight;
		// Margins are at least 40 and 30 pixels and grow to the Painter values when those are
		// larger.
		int marginX = 40;
		int marginY = 30;
		if (Painter.marginX > 40) {
			marginX = Painter.marginX;
		}
		if (Painter.marginY > 30) {
			marginY = Painter.marginY;
		}
		
		int areaX = 0;
		int areaY = marginX;
		int areaW = screenWidth;
		// The area starts marginX below the top and loses both margins from its height. With a
		// 320-pixel screen and margins 40 and 30, areaH is 250.
		int areaH = screenHeight - marginX - marginY;
		int offset = computeBarStep(areaH, cols);
		// The first pass lays out slots from 0 with the column count. The second pass, with
		// right=true, lays out slots from 20 with the row count.
		layoutSide(areaX, areaY, areaW, areaH, offset, cols, false);
		layoutSide(areaX, areaY, areaW, areaH, computeBarStep(areaH, rows), rows, true);
		
		for (int slot = 0; slot < 34; ++slot) {
			Player2 ubp = getUnit(slot);
			if (ubp != null) {
				ubp.effects = new Vector();
				ubp.sprites = new Vector();
				ubp.slot = (byte)slot;

				// sort the unit into its drawing group
				Player2[] units = null;
				int index = 0;
				// Worked indices: a group-1 unit in slot 4 goes to leftUnits[2]. A group-3 unit in
				// slot 24 and a group-4 unit in slot 25 both land at index 2 of their arrays.
				switch (Battle.groupOf(slot)) {
				case 1:
					units = leftUnits;
					index = slot / 2;
					break;
				case 2:
					units = rightUnits;
					index = (slot - 1) / 2;
					break;
				case 3:
					units = topUnits;
					index = (slot - 20) / 2;
					break;
				case 4:
					units = bottomUnits;
					index = (slot - 20 - 1) / 2;
					break;
				default:
					break;
				}
				// A unit whose computed index falls outside its group array is not drawn by
				// renderUnits.
				if (units != null && index >= 0 && index < units.length) {
					units[index] = ubp;
				}
				if (ubp != null) {
					// For type-2 units with a high id, the overlay is used when the item cache has
					// an entry, and animation 1232 otherwise. Every other unit builds its own
					// sprite, falling back to 1232 when none is built.
					if (ubp.getType() == 2) {
						int id = ubp.getCode();
						if (ItemCache.isHighId(id)) {
							ItemCache item = ItemCache.get(id);
							if (item != null) {
								ubp.sprite = Animation.createOverlay(id, true);
							} else {
								ubp.sprite = Animation.create(1232, false);
							}						
						} else {
							ubp.sprite = ubp.buildSprite(true);
						}
					} else {
						ubp.sprite = ubp.buildSprite(true);
						if (ubp.sprite == null) {
							ubp.sprite = Animation.create(1232, false);
						}
					}
				}
				if (!(ubp instanceof PlayerUnit)) {
					ubp.resetState();
				}
				// The cursor starts at the local player's position; sendState later reports it.
				if (ubp == AccountManager.player) {
					cursorX = ubp.posX;
					cursorY = ubp.posY;
				}
				
				ubp.savedX = ubp.posX;
				ubp.savedY = ubp.posY;
				// Each unit gets its own copy of the marker as a shadow, so that moving or hiding
				// one shadow does not affect the others.
				ubp.shadowSprite = Animation.copyOf(markerSprite, true);
				ubp.shadowSprite.setLayer(2, -1);
				// Right-side units mirror their body sprite. Left-side units mirror only their
				// shadow.
				if (Battle.isRightSide(slot)) {
					if (ubp.sprite != null) {
						ubp.sprite.setMirrored(true);
					}
				} else {
					ubp.shadowSprite.setMirrored(true);
				}
				if (ubp.sprite != null) {
					ubp.sprite.setPosition(getCellCoord(slot, 0), getCellCoord(slot, 1));
				}
				ubp.shadowSprite.setPosition(getCellCoord(slot, 0), getCellCoord(slot, 1));
				// Units with status 1 or knocked out start inactive.
				if (ubp.hasStatus(1) || ubp.isKnockedOut()) {
					if (ubp.sprite != null) {
						ubp.sprite.setActive(false);
					}
				}
				
			}
		}
		
		tryJoinWatch();
		// The partner bit is cleared, then set only if the slot next to the local player holds a
		// type-4 unit. A right-side player in slot 3 checks slot 4; a left-side player in slot 2
		// checks slot 1.
		setFlag(0x10, false);
		Player2 p = AccountManager.player;
		if (p != null) {
			byte slot = p.slot;
			Unit unit = getUnit(slot);
			// The neighbour is checked only when the board slot still holds a unit with the
			// player's id.
			if (unit != null && unit.getId() == p.getId()) {
				int offsetSlot = 0;
				if (Battle.isRightSide(slot)) {
					offsetSlot = slot + 1;
				} else {
					offsetSlot = slot - 1;
				}
				Player2 ubp = getUnit(offsetSlot);
				if (ubp != null && ubp.getType() == 4) {
					setFlag(0x10, true);
					if (this.controller != null) {
						this.controller.partner = ubp;
						this.controller.refreshButtons();
					}
				}
			}
		}
		// The start notice is shown only in dungeon battles and only to non-watchers.
		if (GameCanvas.dungeon != null && !hasFlag(0x800)) {
			NotificationManager.addMessage("Thi đấu bắt đầu, hãy chú ý chiến đấu.");
		}
	}


	/**
	 * Skill buttons start disabled. If the battle already has a result and the local player's id
	 * matches no type-3 unit, this sets watch bit 0x800, posts a message and turns the skill
	 * buttons back on.
	 */
	private final void tryJoinWatch() {
		if (controller != null) {
			controller.setSkillButtons(false);
		}
		if (board.getResult() == 0 ) {
			return;
		}
		Unit p = AccountManager.player;
		if (p == null) {
			return;
		}
		for (int i = 0; i < 34; ++i) {
			Player2 ubp = getUnit(i);
			if (ubp != null) {
				if (ubp.getType() == 3
				&& ubp.getId() == p.getId()) {
					return;
				}
			}
		}
		
		setFlag(0x800, true);
		NotificationManager.addMessage(ColorText.colorize("Mi vào xem chiến ", 0x00FF00));
		if (controller != null) {
			controller.setSkillButtons(true);
		}
		
	}
	
	/**
	 * Spare length per unit beyond 40 pixels each, capped at 12. Counts of 0 or at least 10 give
	 * 0. With length 250 and count 5, this gives (250-200)/5 = 10. With count 3, it gives 130/3 =
	 * 43, capped to 12.
	 */
	private static int computeBarStep(int areaLength, int count) {
		if (count == 0 || count >= 10) {
			return 0;
		}
		int offset = 0;
		int groupOffset = count * 40;
		if (areaLength > groupOffset) {
			offset = (areaLength - groupOffset) / count;
			if (offset < 0) offset = 0;
			if (offset >= 12) offset = 12;			
		}
		
		return offset;
	}

	/**
	 * Out-of-range slots give 0 instead of throwing. The axis must be 0 or 1.
	 */
	public final short getCellCoord(int index, int axis) {
		if (index < 0 || index >= 34) {
			return 0;
		}
		return cellCoords[axis][index];
	}

	private void setCellCoord(int index, int axis, int v) {
		if (index < 0 || index >= 34) {
			return;
		}
		cellCoords[axis][index] = (short)v;
	}
	
	public final int getBarSize(int index) {
		if (index < 0 || index >= barSizes.length) {
			return 0;
		}
		return barSizes[index];
	}

	/**
	 * Worked case: areaW 240, areaH 250, offset 10, count 5. halfW is 120, rowSpacingY is
	 * (250-10)/5 = 48, leftMargin is 60, xMargin is 6, xSpan is 54 and xStep is 16. On the left
	 * side, slot 0 sits at x = 6+15 = 21 and y = top+48. Group-2 slots move 46 further right and
	 * 10 lower.
	 */
	private final void layoutSide(int sx, int sy, int areaW, int areaH, int offset, int count, boolean right) {
		int halfW = areaW / 2;
		int rowSpacingY = (areaH - offset) / count;
		int leftMargin = halfW - 60;
		int xMargin = leftMargin / 10;
		if (xMargin < 5) xMargin = 5;
		int xSpan = leftMargin - xMargin;
		if (xSpan <= 0) xSpan = 0;
		int xStep = xSpan * 3 / 10;
		
		if (right) {
			barSizes[1] = (short)rowSpacingY;
			barSizes[3] = (short)xStep;
		} else {
			barSizes[0] = (short)rowSpacingY;
			barSizes[2] = (short)xStep;
		}
		
		int left = sx + xMargin;
		int top = sy;
		int start = 0;
		if (right) {
			start = 20;
			left = sx + areaW - xMargin;
		}
		// Two slots share each row, so a count of 5 covers 10 slots: 0 to 9, or 20 to 29.
		int end = start + count * 2;
		for (int i = start; i < end; ++i) {
			int type = Battle.groupOf(i);
			int j = (i - start) / 2 + 1;
			int y = top + rowSpacingY * j;
			int x = left;
			if (type == 2 || type == 3) {
				y += offset;
			}
			if (right) {
				x -= 15;
				if (type == 3) {
					x -= xStep + 30;
				}
			} else {
				x += 15;
				if (type == 2) {
					x += xStep + 30;
				}
			}
			// With ten rows, every second row is pushed inward by two thirds of xStep. An xStep of
			// 16 gives 10 pixels.
			if (count >= 10 && (j & 1) == 0) {
				if (right) {
					x -= (xStep << 1) / 3;
				} else {
					x += (xStep << 1) / 3;
				}
			}	
			setCellCoord(i, 0, x);
			setCellCoord(i, 1, y);
		}
	}

	
	/**
	 * Appends to the unit's own sequential queue. A null action or an empty slot is ignored.
	 */
	private void addUnitAction(int index, Action ubae) {
		if (ubae == null) return;
		Player2 ubp = getUnit(index);
		if (ubp == null) {
			return;
		}
		ubp.effects.addElement(ubae);
	}
	

	/**
	 * queuedBatches holds vectors of Command2 taken from the controller's timeline, one vector
	 * consumed per idle frame. pendingEffects holds board-wide actions run and drawn independently
	 * of units.
	 */
	private Vector queuedBatches;
	private Vector pendingEffects = new Vector();

	/**
	 * Maps a numeric code to a kind through a fixed table. Any code not listed gives 0.
	 */
	public final static int slotKind(int index) {
		switch (index) {
		case 1:
			return 5;
		case 2:
			return 6;
		case 3:
			return 3;
		case 4:
			return 1;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 30:
			return 4;
		case 11:
		case 12:
		case 13:
			return 0;
		case 14:
			return 2;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
			return 8;
		case 21:
			return 7;
		default:
			return 0;
		}
	}


	public final void addEffect(Action a) {
		if (a == null) {
			return;
		}
		pendingEffects.addElement(a);
	}

	private int cursorX, cursorY;
	/**
	 * nextCommandTime throttles status requests to one per 5 seconds unless the controller is
	 * ready. nextAutoTime is the deadline of the wait-for-next-match mode.
	 */
	private long nextCommandTime = 0L;
	private long nextAutoTime;

	/**
	 * Sends nothing once the board has a result. Positions are synced first so that owners carry
	 * creature positions. The focus id is written as -1 when there is none.
	 */
	private void sendState() {
		if (board.getResult() != 0) {
			return;
		}
		syncUnitPositions();
		Packet p = new Packet(12502);
		p.writeInt(cursorX);
		p.writeInt(cursorY);
		p.writeInt(AccountManager.player.posX);
		p.writeInt(AccountManager.player.posY);
		int v = (int) board.roundNo;
		p.writeShort((short)v);
		Monster focus = board.getFocus();
		int x = -1;
		if (focus != null) {
			x = focus.id;
		}
		p.writeShort((short)x);
		boolean joined = hasFlag(0x10);
		p.writeBoolean(joined);
		Vector packets = controller.packets;
		int size = packets.size();
		// With a partner the count is halved, rounding up. Three packets are written as count 2,
		// as the pairs (p0, p1) and (p2, null).
		if (joined) {
			size = (size + 1) / 2;
		}
		p.writeByte((byte)size);
		int i = 0;
		// with a partner the packets come in pairs
		while (i < packets.size()) {
			byte[] data = (byte[]) packets.elementAt(i++);
			p.writeBytes(data);
			if (joined) {
				data = null;
				if (i < packets.size()) {
					data = (byte[]) packets.elementAt(i++);
				}
				p.writeBytes(data);
			}
		}
		PacketBuilder.sendRequest(p);

	}

	/**
	 * While watching, skill buttons are disabled and nothing is sent. Otherwise a pending request
	 * is sent and its outcome is not used here.
	 */
	public final void pollNetwork() {
		if (board.isWatching()) {
			if (controller != null) {
				controller.setSkillButtons(false);
			}
			return;
		}
		Packet p = PacketBuilder.createPendingRequest();
		if (!PacketBuilder.sendAndWait(p)) {
			return;
		}
	}

	public final void finishBattle() {
		countdown = 23;
		chooseNextAction();
	}
	
	/**
	 * The first active mode wins: war, alliance, siege, dungeon, tournament, then the plain cases.
	 * Each mode sets its flag bits from isLocalTurn and the watch bit, then queues its own box id.
	 */
	private void chooseNextAction() {
		 if (GameCanvas.war != null) {
			AccountManager.queueBox(51);
		} else if (GameCanvas.alliance != null) {
			GameCanvas.alliance.setFlagBits(!isLocalTurn(), 8);
			GameCanvas.alliance.setFlagBits(true, 4);
			AccountManager.queueBox(53);
		} else if (GameCanvas.siege != null) {
			GameCanvas.siege.setFlagBits(!isLocalTurn(), 8);
			GameCanvas.siege.setFlagBits(true, 4);
			AccountManager.queueBox(62);
		} else if (GameCanvas.dungeon != null) {
			if (hasFlag(0x800)) {
				GameCanvas.dungeon.setFlagBits(true, 2);
			} else if (!isLocalTurn()) {
				GameCanvas.dungeon.setFlagBits(true, 1);
			} else {
				GameCanvas.dungeon.setFlagBits(true, 4);
			}
			AccountManager.queueBox(55);
		} else if (GameCanvas.tournament != null) {
			if (!hasFlag(0x800)) {
				if (!isLocalTurn()) {
					GameCanvas.tournament.setFlagBits(true, 1);
				} else {
					GameCanvas.tournament.setFlagBits(true, 2);
				}
			}
			AccountManager.queueBox(59);
		} else if (board.getResult() != 0
		&& GameCanvas.getScreen() == null) {
			AccountManager.queueBox(13);
		} else {
			// Pushes lastTime to at least 1200 ms from now; it is never moved backwards.
			long now = System.currentTimeMillis() + 1200L;
			if (AccountManager.lastTime < now) {
				AccountManager.lastTime = now;
			}
			AccountManager.queueBox(20);
		}
	}

	
	
	private int getMatchId() {
		if (board == null) return -1;
		return board.battleId;
	}
	
	
	private Vector visibleUnits = new Vector();
	
	public final void update(int keyAction) {
		// Bits 1 and 2 start set each frame. Any unit action, extra sprite or pending effect
		// clears bit 1, and unit actions and kind-5 effects also clear bit 2. Bit 1 left set means
		// the scene is idle. Bit 2 left set lets the next batch be dequeued.
		setFlag(1, true);
		setFlag(2, true);
		visibleUnits.removeAllElements();
		Player2[] players = this.board.units;
		for (int i = 0; i < 34; i++) {
			Player2 ubp = players[i];
			if (ubp == null) {
				continue;
			}
			Animation sp = ubp.sprite;
			if (sp == null) continue;
			sp.update();
			if (ubp.bubble != null) {
				if (ubp.bubble.isExpired()) {
					ubp.bubble = null;
				}
			}
			// Only the head action runs each frame, so a unit's actions play one after another.
			if (ubp.effects.size() > 0) {
				Action a = (Action) ubp.effects.elementAt(0);
				if (a == null) {
					ubp.effects.removeElement(a);
				} else {
					setFlag(1, false);
					setFlag(2, false);
					a.run();
					if (a.isDone()) {
						ubp.effects.removeElement(a);
					}
				}
			}
			// Moving sprites are collected so that render can draw them last, sorted by depth.
			if (sp.isMoving()) {
				visibleUnits.addElement(ubp);
			}
			// Iterating backwards keeps indices valid while finished animations are removed.
			for (int j = ubp.sprites.size() - 1; j >= 0; --j) {
				Animation an = (Animation) ubp.sprites.elementAt(j);
				if (an == null) {
					continue;
				}
				setFlag(1, false);
				an.update();
				if (an.isFinished()) {
					ubp.sprites.removeElement(an);
					// When the shadow's own animation finishes, it is re-enabled under the unit's
					// current sprite position.
					if (an == ubp.shadowSprite) {
						an.setEnabled(true);
						an.setPosition(sp.posX, sp.posY);
					}
				}
			}			
		}
		for (int i = pendingEffects.size() - 1; i >= 0; --i) {
			Action a = (Action) pendingEffects.elementAt(i);
			if (a == null) {
				continue;
			}
			if (a.kind == 5) {
				setFlag(0x2, false);
			}
			setFlag(1, false);
			a.run();
			if (a.isDone()) {
				pendingEffects.removeElement(a);
			}
			
		}
		// At most one batch is expanded per frame, and only when no unit action or kind-5 effect
		// ran this frame.
		if (queuedBatches != null && queuedBatches.size() > 0 && hasFlag(0x2)) {
			Vector batch = (Vector)queuedBatches.elementAt(0);
			queuedBatches.removeElementAt(0);
			if (batch.size() > 0) {
				int delay = 0;
				byte[] tmp = new byte[34];
				for (int i = 0; i < batch.size(); ++i) {
					Command2 command = (Command2)batch.elementAt(i);
					if (command == null) {
						continue;
					}
					
					byte slot = command.target;
					Action a = null;
					switch (command.type) {
					// Type 31 actions get staggered start delays: the first gets 0, the second 8,
					// the third 16. Type 32 becomes a kind-2 action. Type 33 expands into
					// board-wide effects that share the tmp array across the batch.
					case 31:
						a = Action.createFrom(this, command);
						addUnitAction(slot, a);
						a.slot = delay;
						delay += 8;						
						break;
					case 32:
						a = new Action(this, (byte) 2);
						a.command = command;
						addUnitAction(slot, a);
						break;
					case 33:
						Vector v2 = new Vector();
						Action.fillFromCommand(this, command, tmp, v2);
						for (int j = 0; j < v2.size(); ++j) {
							addEffect((Action)v2.elementAt(j));
						}						
						break;
					default:
						break;
					}
				}
				// Clearing the idle bit makes the input and network block below wait for the next
				// frame.
				setFlag(0x1, false);
			}
		}
		if (hasFlag(0x1)) {
			// Wait-for-next-match mode blocks while box 81 is queued. Before the deadline, a ready
			// player only keeps the active request alive. Otherwise it queries the match and moves
			// the deadline to now, which ends the wait on the next frame. After the deadline, it
			// chooses the next screen.
			if (hasFlag(0x2000)) {
				if (AccountManager.hasQueued(81)) {
					return;
				}
				if (System.currentTimeMillis() < nextAutoTime) {
					if (AccountManager.player != null
					&& AccountManager.player.isReady()) {
						if (PacketBuilder.activeRequest != null) {
							PacketBuilder.heartbeat();
						}
					} else {
						Packet p = PacketBuilder.createMatchQuery(getMatchId());
						PacketBuilder.sendAndWait(p);
						nextAutoTime = System.currentTimeMillis();
					}
				} else {
					chooseNextAction();
				}
				return;
			}
			// Starting from 23, the countdown takes 22 idle frames to reach 1 and then stays
			// there. Then, if the match id is positive, isLocalTurn holds and the player is not
			// watching, a 10-second wait starts; otherwise the next screen is chosen.
			if (countdown > 0) {
				if (countdown > 1) {
					countdown--;
					return;
				}
				if (AccountManager.hasQueued(81)) {
					return;
				}
				int matchId = getMatchId();
				if (matchId > 0 && isLocalTurn()) {
					if (!hasFlag(0x800)) {
						setFlag(0x2000, true);
						nextAutoTime = System.currentTimeMillis() + 10000L;
						return;
					}
				}
				chooseNextAction();
				return;
			}
			// Key routing depends on the board state and watch bit. In the watching state with a
			// result and no status sent yet, the board is only marked pending.
			if (board.isWaiting()) {
				if (hasFlag(0x800)) {
					controller.onKeyAction(keyAction);
				} else {
					controller.onKeyUp(keyAction);
				}
			} else if (board.isWatching()) {
				if (board.getResult() != 0) {
					if (!hasFlag(8)) {
						board.setPending(true);
						return;
					}
				}	
				MenuScreen.closeAll();
				countdown = 23;		
				sendState();
				return;
			} else {
				if (hasFlag(0x800)) {
					controller.onKeyAction(keyAction);
				} else {
					controller.handleKey(keyAction);
				}
			}
			// With no result, only a heartbeat is sent. Otherwise requests are skipped while bit
			// 0x40 is set, while a request is busy, or within 5 seconds unless the controller is
			// ready. A ready controller first stores its two packets.
			switch (board.getResult()) {
			case 0:
				PacketBuilder.heartbeat();
				break;
			default:
				if (hasFlag(0x40)) {
					return;
				}
				if (PacketBuilder.activeRequest != null
				&& PacketBuilder.activeRequest.isBusy()) {
					return;
				}
				boolean ready = controller.isReady();
				if (System.currentTimeMillis() < nextCommandTime
				&& !ready) {
					return;
				}
				byte turn = board.turn;
				if (ready) {
					Packet store = PacketBuilder.createStoreRequest(turn, controller.getPacket(0), controller.getPacket(1));
					PacketBuilder.sendOrQueue(store);						
					controller.packets.removeAllElements();
				}
				Packet status = PacketBuilder.encodeRequestC(turn);
				PacketBuilder.sendRequest(status);
				setFlag(8, true);
				setFlag(0x40, true);
				nextCommandTime = System.currentTimeMillis() + 5000L;
				break;
			}
			return;	
		}

		// The controller animates only on frames where something else is still running.
		controller.updateAnimations(keyAction);
	}

	public final void prepareTurn() {
		// For a watcher, a board still mid-animation is reset before the new timeline arrives. An
		// empty timeline keeps the previous queue.
		if (hasFlag(0x800) && !hasFlag(0x1)) {
			resetBoard();
		}
		Vector batch = controller.buildTimeline();
		if (batch != null && batch.size() > 0) {
			queuedBatches = batch;
		}
		board.events.removeAllElements();
	}
	
	/**
	 * Puts every unit back on its cell: sprites are hidden, placed on layer 4 and reactivated
	 * unless the unit has status 1 or is knocked out. All queues and effects are dropped. The idle
	 * bit is then set and command 2 is sent.
	 */
	public final void resetBoard() {
		visibleUnits.removeAllElements();
		Player2[] players = this.board.units;
		for (int i = 0; i < 34; i++) {
			Player2 ubp = players[i];
			if (ubp == null) {
				continue;
			}
			ubp.savedX = ubp.posX;
			ubp.savedY = ubp.posY;
			ubp.sprites.removeAllElements();
			ubp.effects.removeAllElements();
			ubp.bubble = null;
			Animation sp = ubp.sprite;
			if (sp == null) continue;		
			sp.setVisible(false);
			sp.setLayer(4, -1);
			sp.setPosition(getCellCoord(ubp.slot, 0), getCellCoord(ubp.slot, 1));
			sp.setActive(true);
			if (ubp.hasStatus(1) || ubp.isKnockedOut()) {
				sp.setActive(false);
			}
			if (ubp.shadowSprite != null) {
				ubp.shadowSprite.setEnabled(true);
				ubp.shadowSprite.setPosition(sp.posX, sp.posY);
			}
		}
		pendingEffects.removeAllElements();
		if (queuedBatches != null) {
			queuedBatches.removeAllElements();
		}
		System.gc();
		setFlag(0x1, true);
		sendCommand((byte) 2);
	}
	
	/**
	 * Copies each Creature's position onto its owner; creatures without an owner are skipped.
	 */
	public final void syncUnitPositions() {
		for (int slot = 0; slot < 34; ++slot) {
			Player2 ubp = getUnit(slot);
			if (ubp == null || !(ubp instanceof Creature)) {
				continue;
			}
			Creature d = (Creature)ubp;
			if (d.owner == null) {
				continue;
			}
			d.owner.posX = d.posX;
			d.owner.posY = d.posY;
		}
		
	}
	
	public final void render(Graphics graphics) {
		Painter.beginFrame(graphics);
		if (backdrop != null) {
			// The backdrop buffer is painted once; bit 4 stops it from being repainted.
			if (!hasFlag(4)) {
				backdrop.paintBuffer();
				backdrop.setFlag((byte)0x2, true);
				setFlag(4, true);
			}
			if (backdrop.buffer != null) {
				graphics.drawImage(backdrop.buffer, 0, Painter.marginX, 20);
			}						
			GameUtils.drawAligned(graphics, Painter.topBar, 0, 0, 0);
			GameUtils.drawAligned(graphics, Painter.bottomBar, 0, GameCanvas.screenHeight, 36);
		}
		if (controller != null) {
			// marks the currently selected target slots
			byte[] slots;
			if (controller.selection != null && (slots = controller.selection.getSlots()) != null
			&& controller.targetSprite != null) {
				for (int i = 0; i < slots.length; i++) {
					byte slot = slots[i];
					short cellX = controller.canvas.getCellCoord(slot, 0);
					short cellY = controller.canvas.getCellCoord(slot, 1);
					controller.targetSprite.paint(graphics, cellX, cellY - 3);
				}
			}
		}
		
		// moving units are drawn last, sorted by their y position
		Vector v = visibleUnits;
		// Insertion sort by sprite y. The strict comparison keeps equal y in arrival order, so y
		// values 50, 30, 50 become 30, 50 (first), 50 (second).
		Vector v2 = new Vector(v.size());
		for (int i = 0; i < v.size(); i++) {
			Player2 ubp2 = (Player2) v.elementAt(i);
			int j;
			for (j = 0; j < v2.size(); j++) {
				Player2 ubp3 = (Player2) v2.elementAt(j);
				if (ubp2.sprite.posY < ubp3.sprite.posY) {
					v2.insertElementAt(ubp2, j);
					break;
				}
			}
			if (j == v2.size()) {
				v2.addElement(ubp2);
			}
		}
		visibleUnits = v2;

		// Static units are drawn group by group; moving ones are skipped here and drawn after, on
		// top.
		renderUnits(graphics, leftUnits);
		renderUnits(graphics, rightUnits);
		renderUnits(graphics, bottomUnits);
		renderUnits(graphics, topUnits);
		for (int i = 0; i < visibleUnits.size(); ++i) {
			renderUnit(graphics, (Player2)visibleUnits.elementAt(i));	
		}
		if (controller != null) {
			if (controller.sendBuffer != null) {
				controller.sendBuffer.paint(graphics);
			}
			controller.render(graphics);
		}
		for (int i = 0; i < pendingEffects.size(); i++) {
			Action a = (Action)pendingEffects.elementAt(i);
			if (a == null) {
				continue;
			}
			a.draw(graphics);
		}

		// The round counter shows the board turn over a fixed 30.
		String i = GameUtils.fillPlaceholder("Hiệp %U", board.turn + "/" + 30);
		graphics.setColor(16709814);
		graphics.drawString(i, GameCanvas.screenWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);						
		// The title image shows only on frames where nothing animated.
		if (hasFlag(2) && hasFlag(1) && board != null) {
			GameUtils.drawAligned(graphics, board.titleImage, GameCanvas.centerX, 0, 1 | 16);
		}
		if (hasFlag(0x800)) {
			if (!board.isWatching()) {
				Painter.drawText(graphics, 0, 16777215, "Đang xem chiến...", GameCanvas.centerX, GameCanvas.centerY - 10, Graphics.TOP | Graphics.HCENTER);				
			}
		} else if (board.isWaiting()) {
			Painter.drawText(graphics, 0, 16777215, "Đang đợi...", GameCanvas.centerX, GameCanvas.centerY - 10, Graphics.TOP | Graphics.HCENTER);
		} else if (hasFlag(0x2000)) {
			String label = "Đợi trận sau...";
			int duration = (int) ((System.currentTimeMillis() - nextAutoTime) / 1000L);
			label += "(" + duration + ")";
			Painter.drawText(graphics, 0, 16777215, label, GameCanvas.centerX, GameCanvas.centerY - 10, Graphics.TOP | Graphics.HCENTER);						
			return;
		}
		if (countdown >= 0) {			
			int result = board.result;
			boolean win = false;
			// A side-1 player counts result 1 as a win; any other side counts result 2. Watchers
			// see which side won as text instead of the image.
			if (Battle.sideOf(AccountManager.player.slot) == 1) {
				win = result == 1;
			} else {
				win = result == 2;
			}
			Image img = lostImage;
			if (win) {
				img = winImage;
			}
			if (img != null) {
				int boxY = GameCanvas.centerY - 20;
				if (hasFlag(0x800)) {
					String win2 = null;
					if (result == 1) {
						win2 = "Bên trái thắng";
					} else if (result == 2) {
						win2 = "Bên phải thắng";
					}
					if (win2 != null) {
						Painter.drawText(graphics, 0, 16777215, win2, GameCanvas.centerX, boxY, Graphics.BOTTOM | Graphics.HCENTER);
					}
				} else {
					graphics.drawImage(img, GameCanvas.centerX, boxY, Graphics.VCENTER | Graphics.HCENTER);
				}
				// The reason line is placed below the image's half height, even when only text was
				// drawn.
				boxY += img.getHeight() / 2;
				if (result == 3) {
					Painter.drawText(graphics, 0, 16777215, "Vượt số hiệp tối đa", GameCanvas.centerX, boxY, Graphics.TOP | Graphics.HCENTER);					
				} else if (result == 8) {
					Painter.drawText(graphics, 0, 16777215, "Thời gian Quốc Chiến đã hết", GameCanvas.centerX, boxY, Graphics.TOP | Graphics.HCENTER);
				} else if (result == 10) {
					Painter.drawText(graphics, 0, 16777215, "Thời gian thi đấu đã hết ", GameCanvas.centerX, boxY, Graphics.TOP | Graphics.HCENTER);						
				}
			}
		}
	}

	private final void renderUnits(Graphics graphics, Player2[] units) {
		for (int i = 0; i < units.length; ++i) {
			Player2 ubp = units[i];
			if (ubp != null && ubp.sprite != null) {
				if (ubp.sprite.isMoving()) {
					continue;
				}
				renderUnit(graphics, ubp);
			}
		}
	}

	/**
	 * Draws at sprite-relative positions with a zero origin. The shadow is painted only for a
	 * knocked-out unit whose sprite is not hidden. Extra sprites are painted from last to first.
	 */
	private final void renderUnit(Graphics graphics, Player2 ubp) {
		int x = 0;
		int y = 0;
		
		Animation sprite = ubp.sprite;
		if (sprite == null) return;
		sprite.paint(graphics, x, y);
		if (!sprite.isHidden()) {
			if (ubp.isKnockedOut()) {
				ubp.shadowSprite.paint(graphics, x, y);		
			}
		}
		for (int i = ubp.sprites.size() - 1; i >= 0; --i) {
			Animation sprite2 = (Animation) ubp.sprites.elementAt(i);
			sprite2.paint(graphics, x, y);
		}
		if (ubp.bubble != null) {
			int offsetX = 0;
			// Bubbles of type-4 and type-7 units shift 30 pixels outward from the centre, left for
			// left-side units and right for right-side ones.
			if (ubp.getType() == 4
			|| ubp.getType() == 7) {
				offsetX = -30;
				if (Battle.isRightSide(ubp.slot)) {
					offsetX = 30;
				}
			}
			int bubbleX = x + sprite.posX + offsetX;
			int bubbleY = y + sprite.posY - 60;
			ubp.bubble.drawText(bubbleX, bubbleY, Battle.isRightSide(ubp.slot) ? 3 : 1);
		}
		// ready mark, one bit per slot
		if ((board.readyFlags & 1 << ubp.slot) != 0) {
			GameUtils.drawAligned(graphics, okImage, x + sprite.posX, y + sprite.posY - 10, 1 | 32);
		}
	}
	
	protected final void sendCommand(byte result) {
		MenuScreen.createTypedWindow(controller.sendBuffer, result, hasFlag(0x10));
	}
	
	/**
	 * Compares the finished result with the local player's side. It is false when the board or
	 * player is missing, or while the result matches neither side.
	 */
	private boolean isLocalTurn() {
		if (board == null || AccountManager.player == null) {
			return false;
		}
		if (Battle.sideOf(AccountManager.player.slot) == 1) {
			return board.result == 1;
		} else {
			return board.result == 2;
		}
	}
	
	
}
