/*
 * Runs one battle screen. The constructor lays out up to 34 slot positions from the screen size
 * and the match's slot counts. It binds each unit of the Layout to a slot, a sprite and a
 * selector, then picks spectate or pair mode. Each frame, update ticks sprites, per-unit effect
 * and icon queues and scene-wide effects, and turns queued action lists from the BattleScreen
 * handler into effects. It then either passes the key to the handler or drives network sends, the
 * end-of-match countdown and advancePhase. render draws from the same state, and the flags word
 * and phase carry modes between frames.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene
{

	// Bit set of scene states, read with hasFlag and changed with setFlag
	private int flags;
	private TileMap hud;
	private Layout match;
	/**
	 * Starts at -1. beginCountdown and the match-end branch of update set it to 23, update lowers
	 * it to 1 one frame at a time, and render shows the result once it is 0 or more.
	 */
	private int phase;
	private BattleScreen handler;
	/**
	 * Units of slot groups 1 to 4, indexed by their position within the group; render draws the
	 * arrays in the order one, two, four, three.
	 */
	private Player2[] groupOneSlots;
	private Player2[] groupTwoSlots;
	private Player2[] groupThreeSlots;
	private Player2[] groupFourSlots;
	private int selectedIndex;
	private int cursor;
	int width, height;
	private Image okImage;
	public Image baseImage;
	private Image winImage, lostImage;
	public FrameSprite background;
	private Icon actionSelector;
	public Icon handCursor;
	/**
	 * Row 0 holds x and row 1 holds y for each of the 34 slots, filled by layoutRow.
	 */
	private short[][] positions;
	/**
	 * Entries 0 and 1 hold the row spacing, and entries 2 and 3 the horizontal offset, that
	 * layoutRow computed for the primary and reserve rows.
	 */
	private short[] layoutSizes;
	private Vector effects;
	/**
	 * The player's map coordinates when the scene was built; sendMatchState sends them next to the
	 * current ones.
	 */
	private int selectedX;
	private int selectedY;
	/**
	 * Earliest time update may send another command packet; it is pushed 5000 ms ahead after each
	 * send.
	 */
	private long nextSendTime;
	private long timeoutDeadline;
	/**
	 * Action lists from the handler; update takes one list per frame, and only while no unit
	 * effect is running.
	 */
	private Vector pendingActions;
	/**
	 * Units whose sprite is moving, collected in update and sorted by y in render so they draw
	 * over the still units.
	 */
	private Vector visibleUnits;
	
	public final void setFlag(int flag, boolean value) {
		if(value) flags |= flag;
		else flags &= ~flag;
	}
	
	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
	
	public final Layout getMatch() {
		return match;
	}

	/**
	 * Nothing in this class lowers phase below 1 once it is set to 23, so this stays true from
	 * beginCountdown or the match-end branch of update onward.
	 */
	public final boolean isCountingDown() {
		if(phase > 0)
			return true;
		return false;
	}
	
	public final Player2 getUnit(int index) {
		if(match == null)
			return null;
		return match.getUnit(index);
	}

	/**
	 * Maps a class id to a small group number: ids 11 to 13 and any unlisted id give 0, ids 5 to
	 * 10 and 30 give 4, and ids 15 to 20 and 22 to 24 give 8.
	 */
	public static int getUnitClass(int classId) {
		byte teamColorIndex = 0;
		switch(classId) {
			case 11:
			case 12:
			case 13:
				teamColorIndex = 0;
				break;

			case 14:
				teamColorIndex = 2;
				break;

			case 3:
				teamColorIndex = 3;
				break;
				
			case 4:
				teamColorIndex = 1;
				break;
				
			case 21:
				teamColorIndex = 7;
				break;				

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 30:
				teamColorIndex = 4;
				break;

			case 1:
				teamColorIndex = 5;
				break;
				
			case 2:
				teamColorIndex = 6;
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
				teamColorIndex = 8;
				break;
		}
		return teamColorIndex;
	}
	
	/**
	 * Builds the whole scene once, so that update and render can assume every bound unit has its
	 * queues, slot, start position and selector set.
	 */
	public BattleScene(Layout layout, TileMap tileMap)
	{
		selectedIndex = 0;
		cursor = 0;
		phase = -1;
		groupOneSlots = new Player2[10];
		groupTwoSlots = new Player2[10];
		groupThreeSlots = new Player2[7];
		groupFourSlots = new Player2[7];
		positions = new short[2][34];
		layoutSizes = new short[4];
		effects = new Vector();
		nextSendTime = 0L;
		visibleUnits = new Vector();
		hud = tileMap;
		match = layout;
		handler = new BattleScreen(this);
		baseImage = GameUtil.loadImage("/common/bo.png");
		winImage = GameUtil.loadImage("/common/bwin.png");
		lostImage = GameUtil.loadImage("/common/blost.png");
		okImage = GameUtil.loadImage("/common/ok.png");
		background = FrameSprite.load("/common/", (short)10);
		actionSelector = Icon.create(1207, true);
		handCursor = Icon.create(1303, true);
		targetSprite = Icon.create(1225, true);
		selectedIndex = 0;
		cursor = 0;
		width = MainCanvas.screenWidth;
		height = MainCanvas.screenHeight;
		// Slot counts for each side; layoutRow divides by them, so each must be nonzero.
		int maxActiveSlots = match.leftSlots;
		int maxReserveSlots = match.rightSlots;
		int marginX = 40;
		int marginY = 30;
		// marginX carries the top margin and marginY the bottom one, at least 40 and 30. Example:
		// a 320-pixel screen with the minimum margins leaves gameH = 320 - 40 - 30 = 250.
		if(Painter.topMargin > 40)
			marginX = Painter.topMargin;
		if(Painter.bottomMargin > 30)
			marginY = Painter.bottomMargin;		
		int translateX = 0;
		int translateY = marginX;
		int gameW = width;
		int gameH = height - marginX - marginY;
		int movementPerFrame = computeOffset(gameH, maxActiveSlots);
		layoutRow(translateX, translateY, gameW, gameH, movementPerFrame, maxActiveSlots, false);
		int r_translateX = translateX;
		int r_translateY = translateY;
		int r_gameH = gameH;
		int r_movementPerFrame = computeOffset(r_gameH, maxReserveSlots);
		// The reserve row uses the same area and origin as the primary row; only the slot count,
		// the start index 20 and the mirrored x differ.
		layoutRow(r_translateX, r_translateY, gameW, gameH, r_movementPerFrame, maxReserveSlots, true);
		for(int i = 0; i < 34; i++)
		{
			Player2 dv = getUnit(i);
			if(dv != null) {
				// Fresh vectors per unit, because update and resetUnits read them without null
				// checks.
				dv.pendingEvents = new Vector();
				dv.eventQueue = new Vector();
				dv.slot = (byte)i;
				// Index inside the group array: group 1 uses pos/2, so slots 0, 2, 4 land at 0, 1,
				// 2; group 4 uses (pos-21)/2, so slot 23 lands at 1. An index outside its array is
				// dropped, and that unit then gets no still draw.
				int clazz = Layout.getSlotGroup(i);
				byte teamColorIndex = 0;
				int pos = i;
				switch(clazz) {
					case 1:
						teamColorIndex = (byte)(pos / 2);
						break;

					case 2:
						teamColorIndex = (byte)((pos - 1) / 2);
						break;

					case 3:
						teamColorIndex = (byte)((pos - 20) / 2);
						break;

					case 4:
						teamColorIndex = (byte)((pos - 20 - 1) / 2);
						break;
				}
				switch(clazz) {
					case 1:
						if(groupOneSlots != null && teamColorIndex >= 0 && teamColorIndex < groupOneSlots.length)
							groupOneSlots[teamColorIndex] = dv;
						break;

					case 2:
						if(groupTwoSlots != null && teamColorIndex >= 0 && teamColorIndex < groupTwoSlots.length)
							groupTwoSlots[teamColorIndex] = dv;
						break;

					case 3:
						if(groupThreeSlots != null && teamColorIndex >= 0 && teamColorIndex < groupThreeSlots.length)
							groupThreeSlots[teamColorIndex] = dv;
						break;

					case 4:
						if(groupFourSlots != null && teamColorIndex >= 0 && teamColorIndex < groupFourSlots.length)
							groupFourSlots[teamColorIndex] = dv;
						break;
				}
				if(dv != null)
				{
					// A kind 2 unit with a high id takes its icon from the piece table, or icon
					// 1232 when no primary piece exists. A low-id kind 2 unit keeps whatever
					// buildView returns, even null. Other kinds fall back to 1232.
					if(dv.getKind() == 2)
					{
						int pisitionId = dv.getFlags();
						if(Piece.isHighId(pisitionId))
						{
							Piece tempUnit = Piece.getPrimary(pisitionId);
							if(tempUnit != null) {
								dv.dataC = Icon.fromPiece(pisitionId, true);
							}
							else {
								dv.dataC = Icon.create(1232, false);
							}
						}
						else
						{
							dv.dataC = dv.buildView(true);
						}
					} else {
						dv.dataC = dv.buildView(true);
						if(dv.dataC == null) 
							dv.dataC = Icon.create(1232, false);
					}
				}				
				if(!(dv instanceof ItemSlot))
				{
					dv.initBattleState();
				}
				if(dv == AccountManager.player)
				{
					selectedX = dv.mapX;
					selectedY = dv.mapY;
				}
				// Start position snapshot; resetUnits takes it again each round.
				dv.startX = dv.mapX;
				dv.startY = dv.mapY;
				// Each unit gets its own copy of the action selector, so its animation and
				// position change independently.
				dv.selector = Icon.copyOf(actionSelector, true);
				dv.selector.setAnimation(2, -1);
				// On a primary slot the unit's sprite is flipped; on any other slot only the
				// selector is flipped.
				if(Layout.isPrimarySlot(i))
				{
					if(dv.dataC != null)
						dv.dataC.setFlipped(true);
				} else
				{
					dv.selector.setFlipped(true);
				}
				if(dv.dataC != null)
					dv.dataC.setPosition(getPosition(i, 0), getPosition(i, 1));
				dv.selector.setPosition(getPosition(i, 0), getPosition(i, 1));
				// Units with status 1, or already defeated, begin hidden; resetUnits applies the
				// same rule.
				if((dv.hasStatus(1) || dv.isDefeated()) && dv.dataC != null)
					dv.dataC.setVisible(false);
			}
		}

		updateSpectateState();
		setFlag(16, false);
		Player2 player = AccountManager.player;
		if(player != null)
		{
			// Pair mode (flag 16) turns on only when the unit at the player's slot has the
			// player's id and the neighbouring slot holds a kind 4 unit. The neighbour is one up
			// from a primary slot and one down otherwise; the handler also receives that partner.
			int pos = player.slot;
			Fighter myUnit = getUnit(pos);
			if(myUnit != null && myUnit.getId() == player.getId())
			{
				Player2 targetUnit = null;
				int targetPos = 0;
				if(Layout.isPrimarySlot(pos))
					targetPos = pos + 1;
				else
					targetPos = pos - 1;
				targetUnit = getUnit(targetPos);
				if(targetUnit != null && targetUnit.getKind() == 4)
				{
					setFlag(16, true);
					if(handler != null) {
						handler.partnerUnit = targetUnit;
						handler.updateSwitchButtons();
					}
				}
			}
		}
		// Spectators get no dungeon start popup, which is why updateSpectateState runs first.
		if(MainCanvas.dungeonData != null && !hasFlag(2048))
			MessageBoard.addPopup("Thi đấu bắt đầu, hãy chú ý chiến đấu.");
	}

	private final void updateSpectateState()
	{
		if(handler != null) {
			handler.setAttackVisible(false);
		}
		// Battle type 0 never enters spectate mode.
		if(match.getBattleType() == 0)
			return;
		Player2 player = AccountManager.player;
		if(player == null)
			return;
		// The player counts as a participant if any slot holds a kind 3 unit with the player's id.
		// Otherwise flag 2048 marks the scene as spectated and the attack control is shown.
		for(int i = 0; i < 34; i++)
		{
			Fighter unit = getUnit(i);
			if(unit != null && unit.getKind() == 3 && unit.getId() == player.getId())
				return;
		}

		setFlag(2048, true);
		MessageBoard.addPopup(ColorText.colorize("Mi vào xem chiến ", 0xff00));
		if(handler != null)
			handler.setAttackVisible(true);
	}

	// Extra vertical gap per slot when the area is taller than needed, capped at 12
	private static int computeOffset(int gameSize, int slotCount) {
	    // A count of zero would divide by zero below, and ten or more slots get no gap.
	    if(slotCount == 0 || slotCount >= 10)
		return 0;
	    int movement = 0;
	    int elw = 40 * slotCount;
	    // Example: gameSize 250 with 5 slots gives (250 - 200) / 5 = 10; with 3 slots it gives
	    // (250 - 120) / 3 = 43, capped to 12.
	    if(gameSize > elw) {
		movement = (gameSize - elw) / slotCount;
		if(movement < 0)
		    movement = 0;
		if(movement >= 12)
		    movement = 12;
	    }
	    return movement;
	}
	
	/**
	 * i selects x (0) or y (1); an index outside 0 to 33 yields 0 instead of throwing.
	 */
	public final short getPosition(int index, int i) {
		if(index >= 0 && index < 34) {
			return positions[i][index];
		}
		return 0;
	}

	private void setPosition(int index, int i, int j) {
		if(index >= 0 && index < 34) {
			positions[i][index] = (short)j;
		}
	}

	public final int getLayout(int index)
	{
		if(index >= 0 && index < layoutSizes.length) {
			return layoutSizes[index];
		}
		return 0;
	}

	/**
	 * Fills positions for one side. Group 2 on the primary side and group 3 on the reserve side
	 * are shifted toward the centre by offsetX + 30, and groups 2 and 3 both drop by movement.
	 * Example: width 240 gives halfH 120, innerW 60, halfSpacing 6, freeW 54 and offsetX 16.
	 */
	private final void layoutRow(int translateX, int translateY, int gameW, int gameH, int movement, int slotCount, boolean isReserve) {
	    int halfH = gameW / 2;
	    int eliH = 40;
	    int spacing = (gameH - movement) / slotCount;
	    int innerW = (halfH - eliH * 2) + 20;
	    int halfSpacing = innerW / 10;
	    if(halfSpacing < 5)
		halfSpacing = 5;
	    int freeW = innerW - halfSpacing;
	    if(freeW <= 0)
		freeW = 0;
	    int offsetX = freeW * 3 / 10;
	    short beg, end;
	    int x;
	    int y;
	    int left = halfSpacing;
	    int right = halfSpacing;
	    if(isReserve) {
		layoutSizes[1] = (short)spacing;
		layoutSizes[3] = (short)offsetX;
		beg = 20;
		end = (short)(beg + slotCount * 2);
	    } else {
		layoutSizes[0] = (short)spacing;
		layoutSizes[2] = (short)offsetX;
		beg = 0;
		end = (short)(beg + slotCount * 2);
	    }
	    x = translateX + left;
	    y = translateY;
	    if(isReserve) {
		x = (translateX + gameW) - right;
	    }
	    // Reserve indices start at 20, so a reserve count above 7 reaches past slot 33, and
	    // setPosition ignores those.
	    for(short i = beg; i < end; i++) {
		int j = Layout.getSlotGroup(i);
		// Two consecutive indices share a row. With 5 slots and spacing 48, indices 0 and 1 sit at
		// translateY + 48 and indices 2 and 3 at translateY + 96.
		int row = 1 + (i - beg) / 2;
		int k = row * spacing + y;
		if(j == 2 || j == 3)
		    k += movement;
		int slotX = x;
		if(isReserve) {
		    slotX -= 15;
		    if(j == 3)
			slotX = (slotX - offsetX) - 30;
		} else {
		    slotX += 15;
		    if(j == 2)
			slotX = slotX + offsetX + 30;
		}
		// With ten or more slots, every even row is pushed a further two thirds of offsetX toward
		// the centre, which staggers the rows.
		if(slotCount >= 10 && (row & 1) == 0) {
		    if(isReserve)
			slotX -= (2 * offsetX) / 3;
		    else
			slotX += (2 * offsetX) / 3;
		}
		setPosition(i, 0, slotX);
		setPosition(i, 1, k);
	    }
	}
	
	/**
	 * Per-unit effects run one at a time from the head of the unit's queue in update; a null
	 * effect or an empty slot is ignored.
	 */
	private void attachEffect(int unitIndex, Effect effect)
	{
		if(effect == null)
			return;
		Player2 unit = getUnit(unitIndex);
		if(unit == null)
			return;
		unit.pendingEvents.addElement(effect);
	}

	public final void addEffect(Effect effect)
	{
		if(effect == null)
			return;
		effects.addElement(effect);
	}

	/**
	 * Reports the finished match, for battle type 0 only. Companion positions are first copied
	 * onto their owners.
	 */
	private void sendMatchState() {
		if(match.getBattleType() != 0)
			return;
		syncUnitPositions();
		Packet p = new Packet(12502);
		p.writeInt(selectedX);
		p.writeInt(selectedY);
		p.writeInt(AccountManager.player.mapX);
		p.writeInt(AccountManager.player.mapY);
		p.writeShort((short)match.syncValue);
		MonsterTemplate protoB = match.getTemplate();
		int idB = -1;
		if(protoB != null)
			idB = protoB.id;
		p.writeShort((short)idB);
		// In pair mode the count is half the blocks rounded up (a last block alone is paired with
		// null) and each entry writes two blocks. The count must fit in a signed byte.
		boolean pairMode = hasFlag(16);
		p.writeBoolean(pairMode);
		// Example: five blocks in pair mode give count 3, and the third entry writes block five
		// followed by a null data2.
		Vector actions = handler.dataBlocks;
		int count = actions.size();
		if(pairMode)
			count = (count + 1) / 2;
		p.writeByte((byte)count);
		for(int i = 0; i < actions.size();)
		{
			byte data1[] = null, data2[] = null;
			data1 = (byte[])actions.elementAt(i++);
			p.writeBytes(data1);
			if(pairMode)
			{
				if(i < actions.size())
					data2 = (byte[])actions.elementAt(i++);
				p.writeBytes(data2);
			}
		}

		PacketFactory.sendPacket(p);
	}

	public final void pollNetwork()
	{
		// Once the match has finished, the attack control is hidden and no poll is sent.
		if(match.isFinished())
		{
			if(handler != null)
				handler.setAttackVisible(false);
			return;
		}
		Packet p = PacketFactory.createPollRequest();
		if(!PacketFactory.trySend(p))
			return;
	}
	public final void beginCountdown() {
		// Starts the 23-frame countdown and also calls advancePhase at once.
		phase = 23;
		advancePhase();
	}

	/**
	 * Owners take their companion's map position, so sendMatchState reads positions that include
	 * this.
	 */
	public final void syncUnitPositions() {
		for(int i = 0; i < 34; i++) {
			Player2 dv = getUnit(i);
			if(dv != null && (dv instanceof Companion))
			{
				Companion pt = dv instanceof Companion ? (Companion)dv : null;
				if(pt != null && pt.owner != null)
				{
					pt.owner.mapX = pt.mapX;
					pt.owner.mapY = pt.mapY;
				}
			}
		}

	}
	
	/**
	 * Returns every unit to its slot for a new round. It clears queues, bubbles, scene effects and
	 * pending actions, shows live units and parks each selector on its sprite. It then marks the
	 * scene idle with flag 1 and opens the command menu.
	 */
	public final void resetUnits() {
		visibleUnits.removeAllElements();
		Player2 units[] = match.units;
		for(int i = 0; i < 34; i++) {
			Player2 dv = units[i];
			if(dv == null)
				continue;
			dv.startX = dv.mapX;
			dv.startY = dv.mapY;
			dv.eventQueue.removeAllElements();
			dv.pendingEvents.removeAllElements();
			dv.bubble = null;
			Icon spr = dv.dataC;
			if(spr != null) {
				spr.setFrozen(false);
				spr.setAnimation(4, -1);
				spr.setPosition(getPosition(dv.slot, 0), getPosition(dv.slot, 1));
				spr.setVisible(true);
				if(dv.hasStatus(1) || dv.isDefeated())
					spr.setVisible(false);
				if(dv.selector != null) {
					dv.selector.setIdle(true);
					dv.selector.setPosition(spr.x, spr.y);
				}
			}
		}

		effects.removeAllElements();
		if(pendingActions != null)
			pendingActions.removeAllElements();
		System.gc();
		setFlag(1, true);
		sendCommand((byte)2);
	}

	/**
	 * Only the first non-null mode runs, in the order war, group, boss, dungeon, tournament. Each
	 * sets its own state and queues its own event; with none of them the default path queues event
	 * 20.
	 */
	private final void advancePhase() {
		if(MainCanvas.war != null)
		{
			AccountManager.queueEvent(51);
			return;
		}
		if(MainCanvas.groupData != null) {
			// State bit 8 is set when isMyTurn is false, that is, when match.result does not match
			// the player's side.
			MainCanvas.groupData.setState(!isMyTurn(), 8);
			MainCanvas.groupData.setState(true, 4);
			AccountManager.queueEvent(53);
			return;
		}
		if(MainCanvas.bossData != null) {
			MainCanvas.bossData.setState(!isMyTurn(), 8);
			MainCanvas.bossData.setState(true, 4);
			AccountManager.queueEvent(62);
			return;
		}
		if(MainCanvas.dungeonData != null) {
			if(hasFlag(2048))
				MainCanvas.dungeonData.setState(true, 2);
			else if(!isMyTurn())
				MainCanvas.dungeonData.setState(true, 1);
			else
				MainCanvas.dungeonData.setState(true, 4);
			AccountManager.queueEvent(55);
			return;
		}
		if(MainCanvas.tournament != null) {
			if(!hasFlag(2048))
				if(!isMyTurn()) MainCanvas.tournament.setState(true, 1); else MainCanvas.tournament.setState(true, 2);
			AccountManager.queueEvent(59);
			return;
		}
		if(match.getBattleType() != 0 && MainCanvas.getScreen() == null) {
			AccountManager.queueEvent(13);
			return;
		}
		// lastUpdateTime is moved forward to at least 1200 ms from now, never back.
		long timeStamp = System.currentTimeMillis() + 1200L;
		if(AccountManager.lastUpdateTime < timeStamp)
			AccountManager.lastUpdateTime = timeStamp;
		AccountManager.queueEvent(20);
	}

	private int getMatchId()
	{
		if(match == null)
			return -1;
		return match.matchId;
	}
	/**
	 * Runs one frame. Flag 1 starts true, and any active unit effect, queued icon, scene effect or
	 * new action list clears it. Flag 2 is cleared by unit effects and type 5 scene effects. While
	 * flag 1 is clear the key goes only to handler.handleKey, so countdown, network and match-end
	 * logic wait until all animation ends.
	 */
	public final void update(int i) {
		setFlag(1, true);
		setFlag(2, true);
		visibleUnits.removeAllElements();
		Player2[] units = match.units;
		for(int pos = 0; pos < 34; pos++) {
			Player2 dv = units[pos];
			if(dv == null)
				continue;
			Icon spr = dv.dataC;
			if(spr == null)
				continue;
			spr.tick();
			if(dv.bubble != null && dv.bubble.isExpired())
				dv.bubble = null;
			// Only the head effect of each unit advances per frame, so a unit's effects play in
			// sequence.
			if(dv.pendingEvents.size() > 0)
			{
				Effect ev = (Effect)dv.pendingEvents.elementAt(0);
				if(ev == null)
				{
					dv.pendingEvents.removeElement(ev);
				}
				else
				{
					setFlag(1, false);
					setFlag(2, false);
					ev.update();
					if(ev.isDone())
						dv.pendingEvents.removeElement(ev);
				}
			}
			if(spr.isMoving())
				visibleUnits.addElement(dv);
			int effectCount = dv.eventQueue.size();
			// Walks backwards so that removing a finished icon does not skip the next one. A
			// finished selector is parked back on the sprite.
			for(int ei = effectCount - 1; ei >= 0; ei--)
			{
				Icon ev = (Icon)dv.eventQueue.elementAt(ei);
				if(ev == null)
				{
					continue;
				}
				setFlag(1, false);
				ev.tick();
				if(!ev.isPlaying())
				{
					dv.eventQueue.removeElement(ev);
					if(ev == dv.selector)
					{
						ev.setIdle(true);
						ev.setPosition(spr.x, spr.y);
					}
				}
			}

		}

		for(int i2 = effects.size() - 1; i2 >= 0; i2--)
		{
			Effect ev = (Effect)effects.elementAt(i2);
			if(ev == null)
				continue;
			if(ev.type == 5)
				setFlag(2, false);
			setFlag(1, false);
			ev.update();
			if(ev.isDone())
				effects.removeElement(ev);
		}

		// Flag 2 here reflects this frame's scan, so a new action list starts only when no unit
		// effect and no type 5 effect is running.
		if(pendingActions != null && pendingActions.size() > 0 && hasFlag(2))
		{
			Vector detail = (Vector)pendingActions.elementAt(0);
			pendingActions.removeElementAt(0);
			if(detail.size() > 0)
			{
				byte targetPositions[] = null;
				int beginPos = 0;
				targetPositions = new byte[34];
				for(int j2 = 0; j2 < detail.size(); j2++)
				{
					UnitAction act = (UnitAction)detail.elementAt(j2);
					if(act == null)
						continue;
					int targetPos = act.target;
					int type = act.type;
					switch(type)
					{
					// Main effects are staggered within one list: the first gets delay 0, the next
					// 8, then 16.
					case 31:
						Effect mainEffect = Effect.create(this, act);
						attachEffect(targetPos, mainEffect);
						mainEffect.delay = beginPos;
						beginPos += 8;
						break;

					case 32:
						Effect effect = null;
						if(act != null)
						{
							effect = new Effect(this, (byte)2);
							effect.action = act;
						}
						attachEffect(targetPos, effect);
						break;

					// Type 33 expands into scene-wide effects, and all of them in one list share
					// the same targetPositions array.
					case 33:
						Vector effs = new Vector();
						Effect.createAll(this, act, targetPositions, effs);
						for(int j3 = 0; j3 < effs.size(); j3++)
							addEffect((Effect)effs.elementAt(j3));

						break;
					}
				}

				setFlag(1, false);
			}
		}
		if(!hasFlag(1)) {
			handler.handleKey(i);
			return;
		}
		
		// Flag 8192 waits for the next match. A subordinate player only keeps the link alive until
		// timeoutDeadline. Any other player sends a request and sets the deadline to now, so the
		// next frame without event 81 pending calls advancePhase.
		if(hasFlag(8192))
		{
			if(AccountManager.hasPendingEvent(81))
				return;
			if(System.currentTimeMillis() >= timeoutDeadline)
			{
				advancePhase();
				return;
			}
			if(AccountManager.player != null && AccountManager.player.isSubordinate())
			{
				if(PacketFactory.listener != null)
					PacketFactory.keepAlive();
			} else
			{
				Packet p = PacketFactory.createNextMatchRequest(getMatchId());
				PacketFactory.trySend(p);
				timeoutDeadline = System.currentTimeMillis();
			}
			return;
		}
		// The countdown from 23 takes 22 frames. At 1, a player with a positive match id whose
		// side matches match.result, outside spectate mode, enters the 10-second next-match wait;
		// otherwise advancePhase runs.
		if(phase > 0)
		{
			if(phase > 1)
			{
				phase--;
				return;
			}
			if(AccountManager.hasPendingEvent(81))
				return;
			int matchId = getMatchId();
			if(matchId > 0 && isMyTurn() && !hasFlag(2048))
			{
				setFlag(8192, true);
				timeoutDeadline = System.currentTimeMillis() + 10000L;
				return;
			}
			advancePhase();
			return;
		}
		if(match.isWaiting())
		{
			if(hasFlag(2048))
				handler.handleKeyAction(i);
			else
				handler.handleKeyRepeat(i);
		} else if(match.isFinished())
		{
			// Battle type 0, or any type once flag 8 marks a command send, restarts the countdown
			// and reports the match; otherwise the layout is only marked ended.
			if(match.getBattleType() == 0 || hasFlag(8))
			{
				ScreenBuilder.removeAll();
				phase = 23;
				sendMatchState();
				return;
			} else
			{
				match.setEnded(true);
				return;
			}
		} else if(hasFlag(2048))
		{
			handler.handleKeyAction(i);
		} else
		{
			handler.onAttackInput(i);
		}
		// Battle type 0 only keeps the link alive. Other types send nothing while flag 64 is set
		// or the listener is busy. When the handler is ready, its two data blocks go first and are
		// cleared, then a packet for the current round follows, and the next timed send is 5000 ms
		// away.
		switch(match.getBattleType())
		{
		case 0:
			PacketFactory.keepAlive();
			return;
		default:
			if(hasFlag(64) || PacketFactory.listener != null && PacketFactory.listener.isBusy())
				return;
			boolean cmdPassed = handler.isReady();
			if(System.currentTimeMillis() >= nextSendTime || cmdPassed)
			{
				byte phaseId = match.round;
				if(cmdPassed)
				{
					Packet p = PacketFactory.createInteractRequest(phaseId, handler.getData(0), handler.getData(1));
					PacketFactory.send(p);
					handler.dataBlocks.removeAllElements();
				}
				PacketFactory.sendPacket(PacketFactory.newCancelAction(phaseId));
				setFlag(8, true);
				setFlag(64, true);
				nextSendTime = System.currentTimeMillis() + 5000L;
			}
			return;
		}
	}

	/**
	 * Called per round. A spectator whose animation is still running is reset first. A non-empty
	 * action list from the handler replaces pendingActions, while an empty one leaves the old
	 * list. The layout's raw actions are cleared either way.
	 */
	public final void prepareRound()
	{
		if(hasFlag(2048) && !hasFlag(1))
			resetUnits();
		Vector actions = handler.collectActions();
		if(actions != null && actions.size() > 0)
			pendingActions = actions;
		match.rawActions.removeAllElements();
	}

	/**
	 * Draws in a fixed order so later items overlap earlier ones: HUD, target markers, still
	 * units, moving units by y, handler menu, scene effects, round text, then status messages.
	 */
	public final void render(Graphics g) {
		Painter.resetClip(g);
		if(hud != null) {
			// The HUD frame is painted into its buffer once, and flag 4 records that.
			if(!hasFlag(4)) {
				hud.paintFrame();
				hud.setFlag((byte)2, true);
				setFlag(4, true);
			}
			if(hud.buffer != null)
				g.drawImage(hud.buffer, 0, Painter.topMargin, 20);
			GameUtil.drawImageAligned(g, Painter.topBar, 0, 0, 0);
			GameUtil.drawImageAligned(g, Painter.bottomBar, 0, MainCanvas.screenHeight, 36);
		}
		if(handler != null)
		{
			byte cursorPositions[] = null;
			if(handler.actionSelector != null)
				cursorPositions = handler.actionSelector.getSelectedSlots();
			if(cursorPositions != null && handler.effectSprite != null)
			{
				for(int i = 0; i < cursorPositions.length; i++)
				{
					byte posId = cursorPositions[i];
					short x = handler.scene.getPosition(posId, 0);
					short y = handler.scene.getPosition(posId, 1);
					handler.effectSprite.paint(g, x, y - 3);
				}

			}
		}
		Vector active = visibleUnits;
		// Insertion sort by sprite y: a unit goes before the first one with a larger y, so lower
		// units draw later and overlap; units with equal y keep arrival order.
		Vector j = new Vector(active.size());
		for(int i = 0; i < active.size(); i++)
		{
			Player2 dv = (Player2)active.elementAt(i);
			int k;
			for(k = 0; k < j.size(); k++)
			{
				Player2 dv2 = (Player2)j.elementAt(k);
				if(dv.dataC.y < dv2.dataC.y)
				{
					j.insertElementAt(dv, k);
					break;
				}
			}

			if(k == j.size())
				j.addElement(dv);
		}

		visibleUnits = j;
		// Still units draw first, group by group; moving units are skipped here and drawn
		// afterwards.
		renderSlots(g, groupOneSlots);
		renderSlots(g, groupTwoSlots);
		renderSlots(g, groupFourSlots);
		renderSlots(g, groupThreeSlots);
		for(int i = 0; i < visibleUnits.size(); i++)
		{
			Player2 dv = (Player2)visibleUnits.elementAt(i);
			renderUnit(g, dv);
		}

		if(handler != null)
		{
			if(handler.menuPanel != null)
				handler.menuPanel.paint(g);
			handler.paint(g);
		}
		for(int i = 0; i < effects.size(); i++)
		{
			Effect ev = (Effect)effects.elementAt(i);
			if(ev != null)
				ev.paint(g);
		}

		String s = GameUtil.fillPlaceholder("Hiệp %U", (new StringBuffer()).append(match.round).append("/").append(30).toString());
		g.setColor(0xfef8b6);
		// Anchor 24 is TOP|RIGHT, which places the round counter in the top-right corner; the
		// round limit shown is fixed at 30.
		g.drawString(s, MainCanvas.screenWidth - 1, 0, 24);
		if(hasFlag(2) && hasFlag(1) && match != null)
			GameUtil.drawImageAligned(g, match.titleImage, MainCanvas.centerX, 0, 17);
		if(hasFlag(2048))
		{
			if(!match.isFinished())
				Painter.drawOutlinedText(g, 0, 0xffffff, "Đang xem chiến...", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
		} else
		if(match.isWaiting())
			Painter.drawOutlinedText(g, 0, 0xffffff, "Đang đợi...", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
		else
		if(hasFlag(8192))
		{
			String msg = "Đợi trận sau...";
			long waitMs = System.currentTimeMillis() - timeoutDeadline;
			int waitSec = (int)(waitMs / 1000L);
			Painter.drawOutlinedText(g, 0, 0xffffff, (new StringBuffer(msg)).append("(").append(waitSec).append(")").toString(), MainCanvas.centerX, MainCanvas.centerY - 10, 17);
			return;
		}
		// The player wins when match.result is 1 on side 1, or 2 on any other side, the same rule
		// as isMyTurn. Spectators get a text label for the winning side instead of the image.
		if(phase >= 0)
		{
			byte matchResult = match.result;
			int result = Layout.getSide((int)AccountManager.player.slot);
			boolean winner = false;
			if(result == 1)
			{
				if(matchResult == 1)
					winner = true;
			} else
			if(matchResult == 2)
				winner = true;
			Image resultImage = lostImage;
			if(winner)
				resultImage = winImage;
			if(resultImage != null)
			{
				int pos = MainCanvas.centerY - 20;
				if(hasFlag(2048))
				{
					String labl = null;
					if(matchResult == 1)
						labl = "Bên trái thắng";
					else
					if(matchResult == 2)
						labl = "Bên phải thắng";
					if(labl != null)
						Painter.drawOutlinedText(g, 0, 0xffffff, labl, MainCanvas.centerX, pos, 33);
				} else
				{
					g.drawImage(resultImage, MainCanvas.centerX, pos, 3);
				}
				// The status line goes half the image height lower; for result 8, rendering ends
				// after its message.
				pos += resultImage.getHeight() / 2;
				if(matchResult == 3)
				{
					Painter.drawOutlinedText(g, 0, 0xffffff, "Vượt số hiệp tối đa", MainCanvas.centerX, pos, 17);
				} else
				{
					if(matchResult == 8)
					{
						Painter.drawOutlinedText(g, 0, 0xffffff, "Thời gian Quốc Chiến đã hết", MainCanvas.centerX, pos, 17);
						return;
					}
					if(matchResult == 10)
						Painter.drawOutlinedText(g, 0, 0xffffff, "Thời gian thi đấu đã hết ", MainCanvas.centerX, pos, 17);
				}
			}
		}
	}

	private final void renderSlots(Graphics g, Player2 units[])
	{
		for(int i = 0; i < units.length; i++)
		{
			Player2 dv = units[i];
			if(dv == null)
				continue;
			if(dv.dataC == null)
				continue;
			if(dv.dataC.isMoving())
			{
				continue;
			}
			renderUnit(g, dv);
		}

	}

	/**
	 * The selector is painted only for a defeated unit whose sprite is not busy. Queued icons
	 * paint from last to first. The bubble sits 60 px above the sprite, shifted 30 px for kinds 4
	 * and 7 and mirrored on non-primary slots. The ok mark shows when the unit's bit in readyMask
	 * is set.
	 */
	private final void renderUnit(Graphics g, Player2 dv)
	{
		Icon spr = dv.dataC;
		if(spr == null)
			return;
		spr.paint(g, 0, 0);
		if(!spr.isBusy()  && dv.isDefeated())
			dv.selector.paint(g, 0, 0);
		int i = dv.eventQueue.size();
		for(int pos = i - 1; pos >= 0; pos--)
		{
			Icon evs = (Icon)dv.eventQueue.elementAt(pos);
			evs.paint(g, 0, 0);
		}

		if(dv.bubble != null)
		{
			int x = 0;
			int y = 0;
			if(dv.getKind() == 4 || dv.getKind() == 7)
			{
				x = 30;
				if(!Layout.isPrimarySlot(dv.slot))
					x = -x;
			}
			x = spr.x + x;
			y += spr.y - 60;
			dv.bubble.place(x, y, Layout.isPrimarySlot(dv.slot) ? 3 : 1);
		}		
		Layout layout = match;
		byte pos = dv.slot;
		if((layout.readyMask & 1 << pos) != 0)
			GameUtil.drawImageAligned(g, okImage, spr.x, spr.y - 10, 33);
	}

	protected final void sendCommand(byte type)
	{
		// Opens the handler's menu for the given type and passes pair mode along.
		ScreenBuilder.showMenu(handler.menuPanel, type, hasFlag(16));
	}

	/**
	 * True when match.result matches the player's side, result 1 for side 1 and 2 for any other
	 * side; false when there is no match or no player.
	 */
	private boolean isMyTurn() {
		if(match != null && AccountManager.player != null)
		{
			if(Layout.getSide((int)AccountManager.player.slot) == 1)
			{
				if(match.result == 1)
					return true;
			} else
			if(match.result == 2)
				return true;
		}
		return false;
	}

	public Icon targetSprite;

}
