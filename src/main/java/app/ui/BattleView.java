/*
 * Runs one battle board: it places the match's 34 unit slots on screen, animates their sprites and
 * effects each tick, routes input and network traffic by match state, and draws the result. The
 * constructor works out slot coordinates with computeStepCount and layoutSlots, gives every unit a
 * sprite and a marker, and files it into a front or back array for its side. update is called once
 * per tick. It advances sprites, per-unit effect queues, animations and global effects, then takes
 * one command batch from pendingOps, which prepareTurn fills. render draws the panel, the units,
 * the effects, the round counter and the outcome. Coordination between these methods runs through
 * the flags bit set.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleView {
	/**
	 * A bit set read and written through setFlag/hasFlag. Bit 1 means nothing ran this tick and
	 * bit 2 means no blocking effect ran. Bit 4 means the panel buffer is painted, and 0x10 means
	 * the neighbouring slot holds a type 4 unit. 0x800 marks spectating, and 0x2000 marks a timed
	 * wait. Bits 8 and 0x40 are set after a battle notify is sent.
	 */
	private int flags;

	private TileMap panel;
	private BitFlags match;

	/**
	 * -1 means no countdown. startCountdown and the ready-to-start branch of update set it to 23.
	 * update lowers it by one per tick until it reaches 1 and then acts. render shows the outcome
	 * whenever it is 0 or more.
	 */
	private int countdown = -1;
	private BattleScreen controller;

	private Player2[] leftSlots = new Player2[10];
	private Player2[] rightSlots = new Player2[10];

	private Player2[] leftBackSlots = new Player2[7];
	private Player2[] rightBackSlots = new Player2[7];

	private int currentStep;
	private int turnCounter;

	int boardWidth, boardHeight;
	private Image okIcon;
	public Image boardImage;
	private Image winImage;
	private Image loseImage;

	public FrameSet tileSet;

	private Icon baseSprite;
	public Icon panelLeft;
	public Icon panelRight;

	/**
	 * Indexed [axis][slot], where axis 0 is x and axis 1 is y, for the 34 slots; layoutSlots
	 * writes it and getSlotCoord reads it.
	 */
	private short[][] slotPositions = new short[2][34];
	/**
	 * [0] and [1] hold the row step of the left and right side; [2] and [3] hold their zigzag
	 * offsets. layoutSlots writes them.
	 */
	private short[] sideSteps = new short[4]; 

	private Vector effects = new Vector();
	/**
	 * Holds the local player's position as it was at construction; sendMatchState sends it
	 * alongside the current one.
	 */
	private int lastSelectedX, lastSelectedY;
	/**
	 * Throttles the battle notify in update to at most once per 5000 ms, unless the controller
	 * reports it is ready.
	 */
	private long nextActionTime = 0;
	private long timeoutAt;
	/**
	 * A Vector of batches, each a Vector of ActionCommand. prepareTurn assigns it and update
	 * consumes at most one batch per tick.
	 */
	private Vector pendingOps;
	/**
	 * Rebuilt in update from the units whose sprite isFinished, then sorted by y in render.
	 */
	private Vector drawOrder = new Vector();

	/**
	 * slot is a bit mask and may cover several bits; setFlag(0x0010, false) clears only that bit
	 * and leaves the others unchanged.
	 */
	public final void setFlag(int slot, boolean value)
	{
		if (value)
		{
			this.flags |= slot;
		}
		else
		{
			this.flags &= ~slot;
		}
	}

	public final boolean hasFlag(int slot)
	{
		return (this.flags & slot) != 0;
	}

	public final BitFlags getMatch()
	{
		return this.match;
	}

	public final boolean isCountingDown()
	{
		return this.countdown > 0;
	}

	public final Player2 getSlot(int slot)
	{
		if (this.match == null)
		{
			return null;
		}
		else
		{
			return this.match.getUnitAt(slot);
		}
	}

	/**
	 * Maps a value to a kind index from 0 to 8. Unlisted values, such as 0 or 25, fall through
	 * with index 0, the same result as 11 to 13; for example 21 gives 7 and 30 gives 4.
	 */
	public static int getCellKind(int value)
	{
		int index = 0;
		switch (value)
		{
			case 1:
				index = 5;
				break;
			case 2:
				index = 6;
				break;
			case 3:
				index = 3;
				break;
			case 4:
				index = 1;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 30:
				index = 4;
				break;
			case 11:
			case 12:
			case 13:
				index = 0;
				break;
			case 14:
				index = 2;
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20: 
			case 22:
			case 23:
			case 24:
				index = 8;
				break;
			case 21:
				index = 7;
				break;
		}
		return index;
	}


	public BattleView(BitFlags match, TileMap panel)
	{

		this.panel = panel;
		this.match = match;

		this.controller = new BattleScreen(this);

		this.boardImage = GameUtil.loadImage("/common/bo.png");
		this.winImage = GameUtil.loadImage("/common/bwin.png");
		this.loseImage = GameUtil.loadImage("/common/blost.png");
		this.okIcon = GameUtil.loadImage("/common/ok.png");
		this.tileSet = FrameSet.load("/common/", (short) 10);

		this.baseSprite = Icon.load(1207, true);
		this.panelLeft = Icon.load(1303, true);
		this.panelRight = Icon.load(1225, true);

		this.currentStep = 0;
		this.turnCounter = 0;
		this.boardWidth = MainCanvas.screenWidth;
		this.boardHeight = MainCanvas.screenHeight;

		// The match's width and height serve as the row counts of the left and right side.
		int leftMembers = match.width;
		int rightMembers = match.height;


		int boardWallMargin = 40;
		int boardBottomBarHeight = 30;

		// The top margin is at least 40 and the bottom bar at least 30, and each grows to
		// Painter's size when that is larger. With the defaults and a 320 px screen, the drawing
		// height is 320 - 40 - 30 = 250.
		if (Painter.width > boardWallMargin) 
		{
			boardWallMargin = Painter.width;
		}

		if (Painter.height > boardBottomBarHeight) 
		{
			boardBottomBarHeight = Painter.height;
		}

		int boardWidth = this.boardWidth;
		int leftHeight = boardWallMargin + 0;
		int boardDrawHeight = this.boardHeight - boardWallMargin - boardBottomBarHeight;


		if (true)
		{
			// Example: computeStepCount(250, 3) has a threshold of 120, and (250 - 120) / 3 = 43
			// is capped to 12. Both sides share the same area; the rightSide argument mirrors them
			// and starts their slot indexes at 20.
			int leftBoardHead = computeStepCount(boardDrawHeight, leftMembers);
			this.layoutSlots(0, leftHeight, boardWidth, boardDrawHeight, leftBoardHead, leftMembers, false);
		}


		if (true)
		{
			int rightBoardHead = computeStepCount(boardDrawHeight, rightMembers);
			this.layoutSlots(0, leftHeight, boardWidth, boardDrawHeight, rightBoardHead, rightMembers, true);
		}	


		for (int slotIndex = 0; slotIndex < 34; slotIndex++)
		{
			Player2 unit = this.getSlot(slotIndex);
			if (unit != null)
			{
				// Fresh vectors are needed because update, render and resetBoard call size() and
				// removeAllElements() on them without a null check.
				Vector emptyeffect = new Vector();
				unit.effectQueue = emptyeffect;

				Vector emptyanim = new Vector();
				unit.animations = emptyanim;

				unit.slotIndex = (byte) slotIndex;

				byte compressedSlot = unit.slotIndex;
				// Groups 1 and 2 go to the front arrays at slot/2 and (slot-1)/2; groups 3 and 4
				// go to the back arrays at (slot-20)/2 and (slot-21)/2. A position outside an
				// array is dropped, so that unit appears in no array. For example, a group 4 unit
				// at slot 25 lands at index 2.
				int group = BitFlags.groupOf((int) compressedSlot);


				switch (group)
				{
					case 1:
					{
						int pos = compressedSlot / 2;
						if (pos >= 0 && pos < this.leftSlots.length)
						{
							this.leftSlots[pos] = unit;
						}
						break;
					}
					case 2:
					{

						int pos = (compressedSlot - 1) / 2;
						if (pos >= 0 && pos < this.rightSlots.length)
						{
							this.rightSlots[pos] = unit;
						}

						break;
					}
					case 3:
					{
						int pos = (compressedSlot - 20) / 2;
						if (pos >= 0 && pos < this.leftBackSlots.length)
						{
							this.leftBackSlots[pos] = unit;
						}

						break;
					}
					case 4:
					{
						int pos = (compressedSlot - 20 - 1) / 2;
						if (pos >= 0 && pos < this.rightBackSlots.length)
						{
							this.rightBackSlots[pos] = unit;
						}

						break;
					}
				}


				// For type 2 units, a non-persistent ability id builds its own sprite. A
				// persistent id with a cached record loads a variant icon, and any other id falls
				// back to icon 1232. All other types use createSprite and fall back to the same
				// icon when it returns null.
				if (unit.getType() == 2)
				{
					int kind = unit.getAbilityId();

					if (!DataCache.isPersistentId(kind))
					{
						Icon iconObject = unit.createSprite(true);
						unit.sprite = iconObject;
					}
					else if (DataCache.getRecord(kind) != null)
					{
						Icon iconObject = Icon.loadVariant(kind, true);
						unit.sprite = iconObject;
					}
					else
					{

						boolean leftMode = false;
						int cellId = 1232;
						unit.sprite = Icon.load(cellId, leftMode);
					}
				}
				else
				{

					Icon spriteObject = unit.createSprite(true);
					unit.sprite = spriteObject;
					if (spriteObject == null)
					{
						boolean leftMode = false;
						int cellId = 1232;

						unit.sprite = Icon.load(cellId, leftMode);
					}
				}





				if (!(unit instanceof GameObject))
				{
					unit.initBattleState();
				}


				if (unit == AccountManager.player)
				{
					this.lastSelectedX = unit.curX;
					this.lastSelectedY = unit.curY;
				}


				// Makes the current position the movement baseline; resetBoard does the same.
				unit.prevX = unit.curX;
				unit.prevY = unit.curY;


				// Each marker is a copy of the base sprite on frame 2. Right-side units start with
				// their sprite hidden, and every other unit starts with its marker hidden.
				unit.marker = Icon.cloneOf(this.baseSprite, true);
				int markFrame = 2;

				unit.marker.setFrame(markFrame, -1);

				byte slot = unit.slotIndex;
				if (BitFlags.isRightSide((int) slot))
				{
					if (unit.sprite != null)
					{
						unit.sprite.setHidden(true);
					}
				}
				else
				{
					unit.marker.setHidden(true);
				}


				if (unit.sprite != null)
				{
					int x = this.getSlotCoord(slotIndex, 0);
					int y = this.getSlotCoord(slotIndex, 1);
					unit.sprite.setPosition(x, y);
				}


				if (true)
				{
					int x = this.getSlotCoord(slotIndex, 0);
					int y = this.getSlotCoord(slotIndex, 1);
					unit.marker.setPosition(x, y);
				}

				// Units with status flag 1, or marked units, keep an inactive sprite; resetBoard
				// applies the same rule when it restores the board.
				if (unit.hasStatusFlag(1) || unit.isMarked())
				{
					if (unit.sprite != null)
					{
						unit.sprite.setActive(false);
					}
				}
			}
		}

		// This call may set 0x800, and that bit decides below whether the tournament start message
		// is shown.
		this.checkSpectatorJoin();

		this.setFlag(0x0010, false);

		Player player = AccountManager.player;

		if (player != null)
		{

			byte slot = player.slotIndex;
			MapItem unit = this.getSlot(slot);

			if (unit != null)
			{
				if (unit.getId() == player.getId())
				{
					// The neighbour is the next slot on the right side and the previous slot
					// otherwise. For example, a right-side slot s checks s+1. A type 4 neighbour
					// sets flag 0x10 and becomes the controller's second unit.
					int enemyId;

					if (BitFlags.isRightSide((int) slot))
					{
						enemyId = slot + 1;
					}
					else
					{
						enemyId = slot - 1;
					}

					Player2 masterUnit = this.getSlot(enemyId);

					if (masterUnit != null)
					{
						if (masterUnit.getType() == 4)
						{

							this.setFlag(0x0010, true);

							if (this.controller != null)
							{
								this.controller.secondUnit = masterUnit;

								this.controller.refreshButtons();
							}

						}
					}

				}
			}

		}


		if (MainCanvas.tournamentScreen != null)
		{
			if (!this.hasFlag(0x0800))
			{
				PopupManager.addMessage("Thi đấu bắt đầu, hãy chú ý chiến đấu.");
			}
		}
	}

	// marks this view as spectating when the local player owns no slot of type 3
	private final void checkSpectatorJoin()
	{
		// The end button is hidden first and shown again only once the spectator bit is set. Phase
		// 0 and a missing player leave everything unchanged.
		if (this.controller != null)
		{
			this.controller.setEndVisible(false);
		}
		int gamePhase = this.match.getPhase();
		if (gamePhase == 0)
		{
			return;
		}

		Player player = AccountManager.player;
		if (player == null)
		{
			return;
		}


		for (int slot = 0; slot < 34; slot++)
		{
			MapItem slot2 = this.getSlot(slot);
			if (slot2 != null)
			{
				if (slot2.getType() == 3)
				{
					if (slot2.getId() == player.getId())
					{
						return;
					}
				}
			}
		}


		this.setFlag(0x0800, true);

		PopupManager.addMessage(ColorText.colorize("Mi vào xem chiến ", 0x00FF00));


		if (this.controller != null)
		{
			this.controller.setEndVisible(true);
		}
	}

	/**
	 * Returns 0 when there are no rows or ten or more. Otherwise it returns the height beyond 40
	 * px per row, divided by the row count and clamped to 0..12. For example, (250, 5) gives (250
	 * - 200) / 5 = 10, and (180, 5) gives 0 because 180 is below 200.
	 */
	private static int computeStepCount(int value, int index)
	{
		if (index == 0 || index >= 10)
		{
			return 0;
		}
		else
		{
			int thresholdValue = index * 40;

			if (value > thresholdValue)
			{
				int total = (value - thresholdValue) / index;
				total = (total < 0) ? 0 : total;
				total = (total >= 12) ? 12 : total;
				return total;
			}
			else
			{
				return 0;
			}
		}
	}




	/**
	 * Slots outside 0..33 read as 0; axis must be 0 (x) or 1 (y).
	 */
	public final short getSlotCoord(int slot, int axis)
	{
		if (slot < 0)
		{
			return 0;
		}
		if (slot >= 34)
		{
			return 0;
		}
		return this.slotPositions[axis][slot];
	}



	/**
	 * Slots outside 0..33 are ignored, so rows running past slot 33 leave no coordinates. The
	 * value is narrowed to a short.
	 */
	private void setSlotCoord(int slot, int axis, int value)
	{
		if (slot < 0)
		{
			return;
		}
		if (slot >= 34)
		{
			return;
		}
		this.slotPositions[axis][slot] = (short) value;
	}



	public final int getSideSteps(int index)
	{
		if (index < 0)
		{
			return 0;
		}
		else if (index >= this.sideSteps.length)
		{
			return 0;
		}
		else
		{
			return this.sideSteps[index];
		}
	}

	/**
	 * Worked example with spanX 240: halfWidth 120, safePadding 60, groupGap 6, depthBand 54,
	 * zigzagStep 16. With spanY 250, spanYTop 12 and rows 3, the line step is 238 / 3 = 79. The
	 * left side writes slots 0..5 and the right side writes slots 20..25.
	 */
	private final void layoutSlots(int startX, int startY, int spanX, int spanY, int spanYTop, int rows, boolean rightSide)
	{


		int halfWidth = spanX / 2;
		int halfHeight = spanY - spanYTop;

		// The constructor passes match.width and match.height straight through; a side with
		// no rows gets a line step of 0.
		int lineStep = (rows == 0) ? 0 : halfHeight / rows;
		int safePadding = halfWidth - 60;

		int groupGap = safePadding / 10;
		if (groupGap < 5)
		{
			groupGap = 5;
		}

		int depthBand = safePadding - groupGap;
		if (depthBand <= 0)
		{
			depthBand = 0;
		}

		int zigzagStep = depthBand * 3 / 10;

		if (rightSide)
		{
			this.sideSteps[1] = (short) lineStep;
			this.sideSteps[3] = (short) zigzagStep;

		}
		else
		{
			this.sideSteps[0] = (short) lineStep;
			this.sideSteps[2] = (short) zigzagStep;

		}

		int currentX = startX + groupGap;
		int currentY = startY;

		int firstIndex = 0;
		if (rightSide)
		{
			firstIndex = 20;
			currentX = startX + spanX - groupGap;
		}

		int endIndex = firstIndex + (rows * 2);

		int rows2 = 0;
		int row3 = 0;

		for (int i = firstIndex; i < endIndex; i++)
		{
			int group = BitFlags.groupOf(i);
			// Each row holds two consecutive slots. For example, i = firstIndex + 4 is row 3, with
			// y = startY + 79 * 3 in the example above; groups 2 and 3 are pushed down by spanYTop
			// as well.
			int row = (i - firstIndex) / 2 + 1;

			int pos2 = currentX;

			int rowY = currentY + lineStep * row;

			if (group == 2 || group == 3)
			{
				rowY += spanYTop;
			}
			// Left slots start at startX + groupGap + 15, so 21 in the example, and group 2 shifts
			// a further zigzag + 30 to the right, to 67. The right side mirrors this from the
			// right edge, and group 3 shifts left.
			if (!rightSide)
			{
				pos2 += 15;

				if (group == 2)
				{
					pos2 += zigzagStep + 30;
				}

			}
			else
			{
				pos2 -= 15;

				if (group == 3)
				{
					pos2 -= zigzagStep + 30;
				}

			}

			// With ten or more rows, even rows move inward by two thirds of the zigzag step, for
			// example 16 * 2 / 3 = 10 px.
			if (rows >= 10)
			{
				int v11 = 0;
				if ((row & 1) == 0)
				{
					v11 = zigzagStep * 2 / 3;

					if (!rightSide)
					{
						pos2 += v11;
					}
					else
					{
						pos2 -= v11;
					}
				}
			}

			int finalX = pos2;
			int finalY = rowY;

			this.setSlotCoord(i, 0, finalX);
			this.setSlotCoord(i, 1, finalY);
		}
	}

	/**
	 * A null action or an empty slot is ignored. Otherwise the action joins the end of the unit's
	 * queue, and update runs only the head of that queue each tick, so one unit's actions play in
	 * order.
	 */
	private void attachAction(int slot, Effect action)
	{
		if (action == null)
		{
			return;
		}

		Player2 unit = this.getSlot(slot);
		if (unit == null)
		{
			return;
		}

		unit.effectQueue.addElement(action);
	}

	public final void addEffect(Effect action)
	{
		if (action == null)
		{
			return;
		}
		this.effects.addElement(action);
	}

	/**
	 * Sends the match state only in phase 0. Linked NPC positions are copied to their players
	 * first. The packet carries the saved and current player positions as ints, the turn number,
	 * and the current entry id, or -1 when there is none. After that come flag 16, a count byte
	 * and the cached controller entries.
	 */
	private void sendMatchState()
	{
		int matchPhase = this.match.getPhase();
		if (matchPhase != 0)
		{
			return;
		}

		this.syncSlotPositions();

		Packet notice = new Packet(12502);

		notice.writeInt(this.lastSelectedX);
		notice.writeInt(this.lastSelectedY);

		notice.writeInt(AccountManager.player.curX);
		notice.writeInt(AccountManager.player.curY);

		notice.writeShort((short) this.match.turnNumber);

		int unitId = -1;
		Entry timelineState = this.match.getCurrentEntry();
		if (timelineState != null)
		{
			unitId = timelineState.id;
		}

		notice.writeShort((short) unitId);

		boolean shopFlag = this.hasFlag(16);
		notice.writeBoolean(shopFlag);

		Vector act = this.controller.cachedData;
		int nbAct = act.size();

		if (shopFlag)
		{
			// When flag 16 is set, the count sent is the number of pairs written below, half the
			// number of entries rounded up: an odd entry count pairs the last entry with null.
			nbAct = (nbAct + 1) / 2;
		}

		notice.writeByte((byte) nbAct);

		int j = 0;
		while (j < act.size())
		{
			byte[] data = (byte[]) act.elementAt(j++);
			notice.writeBytes(data);
			if (shopFlag)
			{

				data = null;

				if (j < act.size())
				{
					data = (byte[]) act.elementAt(j++);
				}

				notice.writeBytes(data);
			}
		}

		PacketFactory.sendAndWait(notice);
	}


	/**
	 * Once the match is ready to start this only hides the end button; otherwise it sends a
	 * disconnect request.
	 */
	public final void pollResult()
	{
		if (this.match.isReadyToStart())
		{
			if (this.controller != null)
			{
				this.controller.setEndVisible(false);
			}
			return;
		}
		else
		{
			Packet request = PacketFactory.buildDisconnectRequest();

			if (!PacketFactory.sendWithTimeout(request))
			{
				return;
			}

		}
	}

	public final void startCountdown()
	{
		// Starts a 23-tick countdown and picks the follow-up action at once rather than waiting
		// for it to run out.
		this.countdown = 23;
		this.chooseNextAction();
	}

	public final void syncSlotPositions()
	{

		for (int i = 0; i < 34; i++)
		{
			Player2 unit = this.getSlot(i);
			if (unit == null)
			{
				continue;
			}
			// Only Npc units with a linked player copy their position across; all other units are
			// left unchanged.
			if (unit instanceof Npc)
			{
				Npc npc = (Npc) unit;
				if (npc.linkedPlayer != null)
				{
					npc.linkedPlayer.curX = npc.curX;
					npc.linkedPlayer.curY = npc.curY;

				}
			}
		}

	}



	public final void update(int keyState)
	{
		// Both bits are assumed idle and are cleared below by any work that runs this tick: queued
		// unit effects clear both, animations clear bit 1, and global effects clear bit 1 plus bit
		// 2 for kind 5.
		this.setFlag(1, true);
		this.setFlag(2, true);

		this.drawOrder.removeAllElements();
		Player2[] slots = this.match.units;

		// Reads match.units directly, so that array must hold at least 34 entries.
		for (int i = 0; i < 34; i++)
		{
			Player2 unit = slots[i];

			// check for valid units
			if (unit == null)
			{
				continue;
			}

			Icon sprite = unit.sprite;
			if (sprite == null)
			{
				continue;
			}

			sprite.update();


			if (unit.bubble != null)
			{
				if (unit.bubble.isFinished())
				{
					unit.bubble = null;
				}
			}

			int count = unit.effectQueue.size();
			if (count > 0)
			{
				Effect action = (Effect) unit.effectQueue.elementAt(0);

				// drop empty entries
				if (action == null)
				{
					unit.effectQueue.removeElement(action);
				}
				else
				{

					this.setFlag(1, false);
					this.setFlag(2, false);

					action.update();

					if (action.isDone())
					{
						unit.effectQueue.removeElement(action);
					}
				}
			}

			// Units with finished sprites are drawn from drawOrder after the slot arrays, which
			// skip them.
			if (sprite.isFinished())
			{

				this.drawOrder.addElement(unit);
			}

			int actions = unit.animations.size();
			// The loop walks backward so that removing a finished animation does not skip the next
			// one. A finished marker is moved back on top, at its sprite's position.
			for (int j = actions - 1; j >= 0; j--)
			{
				Icon obj = (Icon) unit.animations.elementAt(j);

				if (obj != null)
				{
					this.setFlag(1, false);

					obj.update();
					if (!obj.isAlive())
					{

						unit.animations.removeElement(obj);

						if ((obj == unit.marker))
						{
							obj.setTop(true);
							obj.setPosition(sprite.posX, sprite.posY);
						}
					}
				}
			}
		}

		int size = this.effects.size();

		for (int i = size - 1; i >= 0; i--)
		{
			Effect action = (Effect) this.effects.elementAt(i);
			if (action != null)
			{
				if (action.kind == 5)
				{
					this.setFlag(2, false);

				}
				this.setFlag(1, false);
				action.update();
				if (action.isDone())
				{
					this.effects.removeElement(action);
				}
			}
		}

		if (this.pendingOps != null)
		{

			// A batch is taken only when bit 2 survived this tick, that is, when no unit queue or
			// kind 5 effect ran. Taking a batch clears bit 1, so input waits for the next tick.
			if (this.pendingOps.size() > 0)
			{
				// only when no effect blocks the board
				if (this.hasFlag(2))
				{
					// take the next command batch
					Vector temp = (Vector) this.pendingOps.elementAt(0);
					this.pendingOps.removeElementAt(0);

					if (temp.size() > 0)
					{

						// start offset, grows by 8 per effect command
						int j = 0;
						// One mask is shared by every type 33 command in the batch and handed to
						// Effect.expand.
						byte[] mask = new byte[34];

						for (int k = 0; k < temp.size(); k++)
						{
							ActionCommand cmd = (ActionCommand) temp.elementAt(k);

							if (cmd == null)
							{
								continue;
							}

							byte data = cmd.offsetX;

							switch (cmd.type)
							{
								// Type 31 effects go to the unit at the command's offsetX, with
								// sort keys 0, 8, 16 and so on in batch order.
								case 31:
									Effect action = Effect.create(this, cmd);

									this.attachAction(data, action);

									action.sortKey = j;
									j += 8;
									break;

								// Type 32 wraps the command in a kind 2 effect on the same unit's
								// queue.
								case 32:

									Effect domain;
									if (cmd == null)
									{
										domain = null;
									}
									else
									{
										if (this == null)
										{
											domain = null;
										}
										else
										{
											domain = new Effect(this, (byte) 2);
											domain.command = cmd;					
										}
									}
									this.attachAction(data, domain);
									break;

								// Type 33 expands into any number of effects, which go to the
								// global effects list rather than to one unit.
								case 33:
									Vector workqueue = new Vector();
									Effect.expand(this, cmd, mask, workqueue);

									for (int m = 0; m < workqueue.size(); m++)
									{
										Effect action2 = (Effect) workqueue.elementAt(m);
										this.addEffect(action2);
									}
									break;
							}
						}

						this.setFlag(1, false);
					}
				}
			}
		}

		// board is busy: input goes to the controller
		if (!this.hasFlag(1))
		{
			this.controller.handleSoftKey(keyState);
			return;
		}


		if (this.hasFlag(0x2000))
		{
			// During the timed wait nothing happens while effect 81 is pending. Once the deadline
			// passes, chooseNextAction runs. Before that, a missing player or one outside the room
			// triggers a match query and sets timeoutAt to now, so the next tick reaches the
			// deadline.
			if (!AccountManager.hasPendingEffect(81))
			{
				if (System.currentTimeMillis() >= this.timeoutAt)
				{
					this.chooseNextAction();
				}
				else
				{
					Player player = AccountManager.player;


					if (player == null || !player.isInRoom())
					{
						Packet query = PacketFactory.createMatchQuery(this.getMatchId());

						PacketFactory.sendWithTimeout(query);

						this.timeoutAt = System.currentTimeMillis();

					}
					else
					{

						if (PacketFactory.packetSource != null)
						{
							PacketFactory.tick();
						}
					}
				}
			}
			return;
		}


		if (this.countdown > 0)
		{
			if (this.countdown > 1)
			{
				this.countdown--;
				return;
			}


			// Once the countdown rests at 1, this block runs every tick. It waits while effect 81
			// is pending, then either starts a 10000 ms timed wait or calls chooseNextAction. The
			// timed wait starts only for a positive match id, a true isPlayerTurn and a
			// non-spectator.
			if (AccountManager.hasPendingEffect(81))
			{
				return;
			}


			int id = this.getMatchId();
			if (id > 0 && this.isPlayerTurn() && !this.hasFlag(0x0800))
			{

				this.setFlag(0x2000, true);
				this.timeoutAt = System.currentTimeMillis() + 10000L;

				return;
			}

			this.chooseNextAction();
		}
		else
		{

			if (this.match.isWaitingOpponent())
			{
				if (this.hasFlag(0x0800))
				{
					this.controller.handleKeyPressed(keyState);
				}
				else
				{
					this.controller.handleKeyReleased(keyState);
				}
			}
			else if (this.match.isReadyToStart())
			{
				// Outside phase 0 without bit 8, this only marks the match ready. Otherwise it
				// clears the menu stack, starts the 23-tick countdown and sends the match state.
				if (this.match.getPhase() != 0 && !this.hasFlag(8))
				{
					this.match.setReady(true);
					return;
				}

				MenuScreen.clearStack();
				this.countdown = 23;
				this.sendMatchState();
				return;
			}
			else
			{
				if (this.hasFlag(0x0800))
				{
					this.controller.handleKeyPressed(keyState);
				}
				else
				{
					this.controller.onTurnEnd(keyState);
				}
			}

			switch (this.match.getPhase())
			{
				case 0:
					PacketFactory.tick();
					break;
				default:

					if (!this.hasFlag(64))
					{

						// Runs only when there is no packet source or it is not idle. When the
						// controller is ready, its submission goes first and the cached entries
						// are cleared, so sendMatchState will not send them again.
						if (PacketFactory.packetSource == null || !PacketFactory.packetSource.isIdle())
						{
							boolean enter = this.controller.isReady();
							if (System.currentTimeMillis() >= this.nextActionTime || enter)
							{
								byte order = this.match.playerSlot;

								if (enter)
								{
									Packet toSend = PacketFactory.buildBattleSubmit(order, this.controller.getStoredData(0), this.controller.getStoredData(1));

									PacketFactory.send(toSend);


									this.controller.cachedData.removeAllElements();
								}



								Packet sent = PacketFactory.createBattleNotify(order);

								PacketFactory.sendAndWait(sent);

								// Bit 0x40 stops further notifies through the check above, and bit
								// 8 lets the ready-to-start branch begin the countdown.
								this.setFlag(0x0008, true);
								this.setFlag(0x0040, true);
								this.nextActionTime = System.currentTimeMillis() + 5000L;
							}
						}
					}
			}
		}
	}

	/**
	 * Puts every unit back at its slot on idle frame 4 and clears its queues, animations and
	 * bubble, along with the global effects and pending batches. It then marks the board idle and
	 * reopens the battle menu with argument 2.
	 */
	public final void resetBoard()
	{
		this.drawOrder.removeAllElements();

		Player2[] slots = this.match.units;
		for (int j = 0; j < 34; j++)
		{

			Player2 unit = slots[j];


			if (unit == null)
			{
				continue;
			}

			unit.prevX = unit.curX;
			unit.prevY = unit.curY;


			unit.animations.removeAllElements();
			unit.effectQueue.removeAllElements();
			unit.bubble = null;


			Icon sprite = unit.sprite;
			if (sprite == null)
			{
				continue;
			}

			sprite.setPaused(false);

			int idle = 4;
			sprite.setFrame(idle, -1);
			sprite.setPosition(this.getSlotCoord(unit.slotIndex, 0), this.getSlotCoord(unit.slotIndex, 1));
			sprite.setActive(true);

			if (unit.hasStatusFlag(1) || unit.isMarked())
			{
				sprite.setActive(false);
			}



			if ((unit.marker != null))
			{
				unit.marker.setTop(true);
				unit.marker.setPosition(sprite.posX, sprite.posY);
			}

		}

		this.effects.removeAllElements();
		// pendingOps is only assigned in prepareTurn, so it may still be null before any
		// non-empty batch has arrived.
		if (this.pendingOps != null)
		{
			this.pendingOps.removeAllElements();
		}

		System.gc();

		this.setFlag(0x0001, true);

		this.sendCommand((byte) 2);
	}


	/**
	 * The first context that is present wins, and each adds one effect. The game map adds 51.
	 * Guild and clan screens get result flags 8 (when isPlayerTurn is false) and 4, then add 53 or
	 * 62. The tournament screen gets 2 for spectators, 1 when isPlayerTurn is false and 4
	 * otherwise, then adds 55. The zone screen gets 1 or 2 for participants, then adds 59.
	 */
	private final void chooseNextAction()
	{
		if (MainCanvas.gameMap != null)
		{
			AccountManager.addEffect(51);
			return;
		}

		if (MainCanvas.guildScreen != null)
		{
			MainCanvas.guildScreen.setResultFlag(!this.isPlayerTurn(), 8);
			MainCanvas.guildScreen.setResultFlag(true, 4);

			AccountManager.addEffect(53);
			return;
		}

		if (MainCanvas.clanScreen != null)
		{

			MainCanvas.clanScreen.setResultFlag(!this.isPlayerTurn(), 8);
			MainCanvas.clanScreen.setResultFlag(true, 4);

			AccountManager.addEffect(62);
			return;
		}

		if (MainCanvas.tournamentScreen != null)
		{

			if (this.hasFlag(0x0800))
			{
				MainCanvas.tournamentScreen.setResultFlag(true, 2);
			}
			else if (!this.isPlayerTurn())
			{
				MainCanvas.tournamentScreen.setResultFlag(true, 1);
			}
			else
			{
				MainCanvas.tournamentScreen.setResultFlag(true, 4);
			}

			AccountManager.addEffect(55);
			return;
		}


		if (MainCanvas.zoneScreen != null)
		{

			if (!this.hasFlag(0x0800))
			{
				if (!this.isPlayerTurn())
				{
					MainCanvas.zoneScreen.setResultFlag(true, 1);
				}
				else
				{
					MainCanvas.zoneScreen.setResultFlag(true, 2);
				}
			}

			AccountManager.addEffect(59);
			return;
		}


		if (this.match.getPhase() != 0)
		{
			if (MainCanvas.getScreen() == null)
			{
				AccountManager.addEffect(13);
				return;
			}
		}


		// Moves the start time forward to at least 1200 ms from now; a later start time is kept as
		// it is.
		long delta = System.currentTimeMillis() + 1200;

		if (AccountManager.startTime < delta)
		{
			AccountManager.startTime = delta;
		}
		AccountManager.addEffect(20);
	}

	private int getMatchId()
	{
		if (this.match == null)
		{
			return -1;
		}
		return this.match.matchId;
	}

	public final void prepareTurn()
	{

		// A spectator whose board is still busy is reset first, so a new batch starts from the
		// slot positions.
		if (this.hasFlag(0x0800))
		{
			if (!this.hasFlag(1))
			{
				this.resetBoard();
			}
		}

		Vector compressed = this.controller.collectTurns();
		// A null or empty result keeps the previous pendingOps.
		if (compressed != null)
		{
			if (compressed.size() > 0)
			{
				this.pendingOps = compressed;
			}
		}
		this.match.pendingEvents.removeAllElements();
	}

	public final void render(Graphics g)
	{
		Painter.begin(g);

		if (this.panel != null)
		{
			// The panel buffer is painted once, guarded by bit 4. It is drawn at y =
			// Painter.width, matching the top margin used in the layout, with anchor 20 meaning
			// TOP|LEFT.
			if (!this.hasFlag(4))
			{
				this.panel.paintBuffer();
				this.panel.setFlag((byte) 2, true);
				this.setFlag(4, true);
			}

			if (this.panel.buffer != null)
			{
				int x = 0;
				int y = Painter.width;
				int anchor = 20;
				g.drawImage(this.panel.buffer, x, y, anchor);
			}

			GameUtil.drawAnchored(g, Painter.topImage, 0, 0, 0);
			GameUtil.drawAnchored(g, Painter.bottomImage, 0, MainCanvas.screenHeight, 36);
		}

		if (this.controller != null)
		{
			BattleScreen controller2 = this.controller;
			byte[] queued;
			// The hint is drawn 3 px above the coordinate of each queued slot.
			if (controller2.actionHandler != null && (queued = controller2.actionHandler.getQueuedUnits()) != null)
			{
				if (controller2.hintTimer != null)
				{
					for (int k = 0; k < queued.length; k++)
					{
						int slot = queued[k];
						short x = controller2.session.getSlotCoord(slot, 0);
						short y = controller2.session.getSlotCoord(slot, 1);
						controller2.hintTimer.draw(g, x, y - 3);
					}

				}
			}
		}

		Vector activeFxs = this.drawOrder;

		// sort by sprite y so lower units are drawn last
		Vector sorted = new Vector(activeFxs.size());
		for (int i = 0; i < activeFxs.size(); i++)
		{
			Player2 unit = (Player2) activeFxs.elementAt(i);
			int j;
			// Insertion sort in which a unit goes before the first one with a larger y, so units
			// with equal y keep their order from update.
			for (j = 0; j < sorted.size(); j++)
			{
				Player2 follow = (Player2) sorted.elementAt(j);
				if (unit.sprite.posY < follow.sprite.posY)
				{
					sorted.insertElementAt(unit, j);
					break;
				}
			}

			if (j == sorted.size())
			{
				sorted.addElement(unit);
			}
		}

		this.drawOrder = sorted;


		this.renderSlots(g, this.leftSlots);
		this.renderSlots(g, this.rightSlots);
		this.renderSlots(g, this.rightBackSlots);
		this.renderSlots(g, this.leftBackSlots);


		for (int j = 0; j < this.drawOrder.size(); j++)
		{
			Player2 unit = (Player2) this.drawOrder.elementAt(j);
			this.renderSlot(g, unit);
		}

		if (this.controller != null)
		{
			BattleScreen controller3 = this.controller;
			if (controller3.menuScreen != null)
			{
				controller3.menuScreen.paint(g);
			}

			controller3.paint(g);
		}

		// effects on top of the units
		for (int i = 0; i < this.effects.size(); i++)
		{
			Effect action = (Effect) this.effects.elementAt(i);
			if (action != null)
			{
				action.draw(g);
			}
		}

		// round counter in the top right corner
		byte cur;
		// Shows match.playerSlot over 30, right-aligned at the top with anchor TOP|RIGHT; for
		// example, 7 fills the placeholder with "7/30".
		cur = this.match.playerSlot;

		String strSlot = "Hiệp %U";
		String strArg = cur + "/" + 30;

		String strOut = GameUtil.fillPlaceholder(strSlot, strArg);
		int big = 16709814;
		int mid = MainCanvas.screenWidth - 1;
		g.setColor(big);
		g.drawString(strOut, mid, 0, 24);

		int msgPriority = 2;
		int img = 1;
		// The banner shows only when nothing ran during the last update.
		if (this.hasFlag(msgPriority) && this.hasFlag(img) && this.match != null)
		{

			int x = MainCanvas.centerX;
			int y = 0;
			int anchor2 = 17;
			GameUtil.drawAnchored(g, this.match.banner, x, y, anchor2);
		}




		if (this.hasFlag(0x0800))
		{
			if (!this.match.isReadyToStart())
			{
				Painter.drawText(g, 0, 0xFFFFFF, "Đang xem chiến...", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
			}
		}
		else
		{

			if (this.match.isWaitingOpponent())
			{
				Painter.drawText(g, 0, 0xFFFFFF, "Đang đợi...", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
			}
			else if (this.hasFlag(0x2000))
			{

				// This return skips the outcome drawing while the timed wait is active.
				String text = "Đợi trận sau...";
				long dt = System.currentTimeMillis() - this.timeoutAt;
				int remain = (int) (dt / 1000);
				Painter.drawText(g, 0, 0xFFFFFF, text + "(" + remain + ")", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
				return;
			}

		}

		if (this.countdown >= 0)
		{
			byte result = this.match.winnerSide;

			// Same rule as isPlayerTurn. Spectators get a text line naming the winning side
			// instead of the image. Results 3, 8 and 10 add a reason line half the image height
			// below its centre.
			boolean win = false;
			int mySide = BitFlags.sideOf(AccountManager.player.slotIndex);

			if (mySide == 1)
			{
				if (result == 1)
				{
					win = true;
				}
			}
			else if (result == 2)
			{
				win = true;
			}

			Image winImage = this.loseImage;
			if (win)
			{
				winImage = this.winImage;
			}

			if (winImage != null)
			{
				int x = MainCanvas.centerX;
				int y = MainCanvas.centerY - 20;
				int anchor3 = 1 | 2;

				if (this.hasFlag(0x0800))
				{
					String msg =  null;
					if (result == 1)
					{
						msg = "Bên trái thắng";
					}
					else if (result == 2)
					{
						msg = "Bên phải thắng";
					}
					if (msg != null)
					{
						Painter.drawText(g, 0, 0xFFFFFF, msg, x, y, 33);
					}
				}
				else
				{
					g.drawImage(winImage, x, y, anchor3);
				}

				int h2 = winImage.getHeight() / 2;

				y += h2;
				if (result == 3)
				{
					Painter.drawText(g, 0, 0xFFFFFF, "Vượt số hiệp tối đa", MainCanvas.centerX, y, 17);
				}
				else if (result == 8)
				{
					Painter.drawText(g, 0, 0xFFFFFF, "Thời gian Quốc Chiến đã hết", MainCanvas.centerX, y, 17);
				}
				else if (result == 10)
				{
					Painter.drawText(g, 0, 0xFFFFFF, "Thời gian thi đấu đã hết ", MainCanvas.centerX, y, 17);
				}
			}

		}
	}

	private final void renderSlots(Graphics g, Player2[] units)
	{
		for (int i = 0; i < units.length; i++)
		{
			Player2 unit = units[i];
			if (unit == null)
			{
				continue;
			}
			// Finished sprites are skipped here because update queues those units in drawOrder,
			// which render draws next.
			if (unit.sprite == null || unit.sprite.isFinished())
			{
				continue;
			}
			this.renderSlot(g, unit);
		}
	}

	private final void renderSlot(Graphics g, Player2 unit)
	{

		Icon sprite = unit.sprite;
		if (sprite == null)
		{
			return;
		}

		sprite.draw(g, 0, 0);

		// The marker is drawn only when the sprite is visible and the unit is marked; animations
		// are drawn from last to first.
		if (!sprite.isHidden() && unit.isMarked())
		{
			unit.marker.draw(g, 0, 0);
		}

		for (int i = unit.animations.size() - 1; i >= 0; i--)
		{
			Icon anim = (Icon) unit.animations.elementAt(i);
			anim.draw(g, 0, 0);
		}


		if (unit.bubble != null)
		{

			int offset = 0;
			// Types 4 and 7 put the bubble 30 px toward the right on the right side and 30 px
			// toward the left otherwise, 60 px above the sprite.
			if (unit.getType() == 4 || unit.getType() == 7)
			{
				byte t = unit.slotIndex;
				if (BitFlags.isRightSide((int) t))
				{
					offset = 30;
				}
				else
				{
					offset = -30;
				}
			}
			int x = 0 + sprite.posX + offset;
			int y = 0 + sprite.posY - 60;

			byte anchor = 1;
			if (BitFlags.isRightSide(unit.slotIndex))
			{
				anchor = 3;
			}
			unit.bubble.draw(x, y, anchor);

		}


		Image okImage = this.okIcon;
		BitFlags match = this.match;

		byte slot;
		slot = unit.slotIndex;

		// Shows the ok icon when the unit's slot bit is set in readyFlags; for example, slot 5
		// tests the value 32.
		boolean flag = ((match.readyFlags & 1 << slot) != 0);
		if (flag == true)
		{
			int x = 0 + sprite.posX;
			int y = 0 + sprite.posY - 10;
			int anchor = 1 | 32;
			GameUtil.drawAnchored(g, okImage, x, y, anchor);
		}

	}

	protected final void sendCommand(byte matchArg)
	{
		MenuScreen.showBattleMenu(this.controller.menuScreen, matchArg, this.hasFlag(16));
	}

	/**
	 * Returns true only when the player's side is 1 and winnerSide is 1, or the side is anything
	 * else and winnerSide is 2. It returns false when there is no match or no player.
	 */
	private boolean isPlayerTurn()
	{
		if (this.match == null || AccountManager.player == null)
		{
			return false;
		}

		int alliancesSide = BitFlags.sideOf(AccountManager.player.slotIndex);

		boolean result = false;

		if (alliancesSide == 1)
		{
			if (this.match.winnerSide == 1)
			{
				result = true;
			}
		}
		else
		{
			if (this.match.winnerSide == 2)
			{
				result = true;
			}
		}

		return result;
	}

}
