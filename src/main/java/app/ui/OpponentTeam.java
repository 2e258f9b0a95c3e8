/*
 * Holds the client state of one dungeon quest, a grid of up to 4x4 cells with terrain codes, a
 * mask of opened cells, the player's own unit and, when teamType is 2, a rival unit. readTeam
 * builds an instance from a server packet. handleCommand turns a tapped cell into a move request,
 * and applyServerResult and applyMoveResult apply the replies, moving units on screen through
 * moveUnit. Each tick advances the own unit's pixel-by-pixel step animation and, every 5 seconds
 * unless a packet is pending, asks the server for a sync. The WORKING and ONLINE flags decide
 * whether a new move may be sent.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Trạng thái một nhiệm vụ phó bản: lưới 4x4, đơn vị của mình và (khi giao đấu) đơn vị của đối phương
public class OpponentTeam
{

	// Cờ trạng thái (lưu trong flags)
	public static final int
	WORKING                         =               0x1<<0,         // Đã truyền chỉ lệnh, đợi server cập nhật
	ONLINE                          =               0x1<<1,         // Tới lượt mình hành động
	isWaitingToStand                =               0x1<<3
	;

	// Phe bên mình (1) hoặc phe bên địch (2) (khi giao đấu)
	public static final byte TEAM_CONTROL_BY_ME = 1;
	public static final byte TEAM_CONTROL_BY_OP_PLAYER = 2;

	static {
		// Registers with Static under the number 37, then sets the shared resultCode to -1 before
		// any instance exists.
		Static.regClass(37);
		cinitclone();
	}

	// Vị trí 
	public int drawX, drawY;

	// Trạng thái của đối phương
	public byte status;
	 /**
	  * Values for status, which applyMoveResult sets when the reply carries rival info and
	  * getStatusText turns into a waiting message.
	  */
	 public static final byte
	STATE_ACTION                    =       0,
	STATE_FIGHT                     =       1,
	STATE_CRAZY                     =       2
	;

	// Thong tin
	private int teamId;                                     // ID nhóm nhiệm vụ
	private String name;                            // Tên nhóm = [số người]tên đội trưởng
	private String summary;                         // Danh sách thành viên
	/**
	 * The three bonuses come from parseTeamList, and confirmAttack shows only those above zero.
	 */
	private int knbBonus;
	private int leafBonus;
	private int goldBonus;
	/**
	 * Static, so shared by every instance. It is -1 after class loading, 0 after clears, and
	 * otherwise the sub-code last read for a type 0 reply in applyServerResult.
	 */
	public static byte resultCode;          // Mã kết quả phụ của gói cập nhật nhiệm vụ
	
	
	/**
	 * Shown once as a notice by the next tick, which then sets it to null so it is not shown
	 * again.
	 */
	public String pendingMessage;

	// Loại quân do chính mình hoặc địch điều khiển
	public byte teamType = TEAM_CONTROL_BY_ME;

	/**
	 * Bit set combining WORKING, ONLINE and isWaitingToStand, read and written only through
	 * setFlag and hasFlag.
	 */
	private int flags;

	public final void setFlag(boolean isOn, int flag)
	{
		flags = Util.applyFlag(isOn, flag, flags);
	}

	public final boolean hasFlag(int flag)
	{
		return Util.hasFlag(flag, flags);
	}


	// Ghi các flag từ state của đối phương
	public final void applyTeamState(int teamState)
	{
		// A team state of 2 means it is this side's turn, so ONLINE is set and WORKING cleared,
		// letting handleCommand send a new move. Any other value clears only ONLINE and leaves
		// WORKING as it was.
		switch (teamState) {
			case 2:
				setFlag(true, ONLINE);
				setFlag(false, WORKING);
				break;
			default:
				setFlag(false, ONLINE);
				break;
		}
	}

	public final boolean isOnline()
	{
		return hasFlag(ONLINE);
	}

	public final void setDrawPosition(int x, int y)
	{
		this.drawX = x;
		this.drawY = y;
	}

	/**
	 * Writes one line per non-null member: the name, a role tag, four spaces, the level through
	 * text 177, and the category name. The first element is tagged as leader whatever its type,
	 * type 3 as member and type 5 with text 88. Null entries are skipped but still use up their
	 * index, so if element 0 is null nobody gets the leader tag.
	 */
	public static String buildSummary(Vector members)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < members.size(); i++) {
			MapItem member = (MapItem) members.elementAt(i);
			if (member != null) {
				buffer.append(member.getName());
				if (i == 0) {
					buffer.append("(Đội trưởng )");
				} else if (member.getType() == 3) {
					buffer.append("(Đội viên)");
				} else if (member.getType() == 5) {
					buffer.append("(" + TextTable.getText(88) + ")");
				}
				buffer.append("    ");
				buffer.append(GameUtil.fillPlaceholder(TextTable.getText(177), member.getLevel() + ""));
				buffer.append(TextFormat.categoryName(member.getCategory()));
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}

	/**
	 * Instances come only from readTeam or parseTeamList, which fill the fields directly.
	 */
	protected OpponentTeam()
	{}

	public FrameSet sprite;
	/**
	 * Always 4x4 after readTeam. Cells outside the server's rows x cols hold -1, and the two
	 * corners are overwritten with TILE_START and TILE_END.
	 */
	private byte[][] terrain;
	/**
	 * True for cells the player has opened. getTileAt hides the terrain of closed cells, and
	 * applyMoveResult opens each cell the own unit reaches.
	 */
	private boolean[][] walkable;
	/**
	 * waitEndTime and moveEndTime are absolute times in milliseconds. The wait phase runs until
	 * waitEndTime, then the move phase runs until moveEndTime.
	 */
	public long waitEndTime;
	public long moveEndTime;
	/**
	 * Setting this to 0 makes the next tick sync at once, which is what clearSyncDeadline does.
	 */
	public long syncDeadline;	// lần hỏi lại server kế tiếp

	public int mapId;

	// Bước di chuyển từng điểm ảnh của đơn vị mình
	public int stepCount;
	/**
	 * stepTotal is a distance in pixels and stepDelay the milliseconds between one-pixel steps.
	 * tick stops stepping once stepCount reaches stepTotal.
	 */
	public int stepTotal;
	public int stepDelay;
	public long stepStartTime;
	public int stepDx;
	public int stepDy;

	/**
	 * With both at 0, tick's test stepCount < stepTotal fails, so any running animation stops
	 * where it is.
	 */
	public final void resetSteps()
	{
		stepTotal = 0;
		stepCount = 0;
	}

	// Danh sách chỉ lệnh nhận được sau khi di chuyển
	private String commandTitle;
	private int[] itemIds;
	private String[] itemNames;

	// Factory
	public static OpponentTeam readTeam(Packet inputPacket, Icon mapIcon)
	{
		try {
			byte rows = inputPacket.readByte();
			byte cols = inputPacket.readByte();
			int waitTime = inputPacket.readInt();
			int moveTime = inputPacket.readInt();

			// Bits are numbered row by row, k = i*cols + j. With rows 2 and cols 3, the cell at
			// row 1, column 0 is bit 3.
			int mask = inputPacket.readInt();
			boolean[][] miniMapFlags = new boolean[rows][cols];
			for (int i = 0, k = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					miniMapFlags[i][j] = (mask & (1 << k++)) != 0;
				}
			}

			// Chép sang lưới cố định 4x4
			boolean[][] normalizedFlags = new boolean[4][4];
			for (int i = 0; i < normalizedFlags.length; i++) {
				for (int j = 0; j < normalizedFlags[i].length; j++) {
					boolean value = false;
					if (i >= 0 && i <= miniMapFlags.length - 1 && j >= 0 && j <= miniMapFlags[i].length - 1) {
						value = miniMapFlags[i][j];
					}
					normalizedFlags[i][j] = value;
				}
			}

			int mapIndex = inputPacket.readShort();
			byte playerX = inputPacket.readByte();
			byte playerY = inputPacket.readByte();
			byte[][] rawCells = new byte[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					rawCells[i][j] = inputPacket.readByte();
				}
			}

			// Cells the server did not send get -1, which getTileAt reports as TILE_TRAP.
			byte[][] normalizedCells = new byte[4][4];
			for (int i = 0; i < normalizedCells.length; i++) {
				for (int j = 0; j < normalizedCells[i].length; j++) {
					byte value = (byte) -1;
					if (i >= 0 && i <= rawCells.length - 1 && j >= 0 && j <= rawCells[i].length - 1) {
						value = rawCells[i][j];
					}
					normalizedCells[i][j] = value;
				}
			}

			// Trạng thái đối địch
			byte teamState = 0;
			byte rivalRow = 0;
			byte rivalCol = 0;
			int snakeSprite = 0;
			int skinSprite = 0;
			int frameSprite = 0;

			byte teamType = inputPacket.readByte();
			// In a non-PvP quest the own unit's cell (playerY row, playerX column) is marked
			// walkable below; in PvP they are overwritten with the rival's column and row.
			byte sortKey = playerY;
			byte sortOrder = playerX;
			if (teamType == 2) {	// PvP
				// Sprite của đối phương như sau
				snakeSprite = inputPacket.readInt();
				skinSprite = inputPacket.readInt();
				frameSprite = inputPacket.readInt();

				teamState = inputPacket.readByte();
				rivalRow = inputPacket.readByte();
				rivalCol = inputPacket.readByte();
			} else {
				// The entry pairs are given to the player between beginTeamUpdate and
				// endTeamUpdate. A count byte above 127 reads as negative, so the loop adds
				// nothing.
				AccountManager.player.beginTeamUpdate();
				byte count = inputPacket.readByte();
				for (int i = 0; i < count; ++i) {
					AccountManager.player.addTeamEntry(inputPacket.readShort(), inputPacket.readShort());
				}
				AccountManager.player.endTeamUpdate();
			}

			OpponentTeam result = new OpponentTeam();
			result.teamType = teamType;
			result.mapId = mapIndex;
			if (teamType == 2) {
				result.applyTeamState(teamState);

				// The rival takes a copy of the passed-in icon. mapIcon is then replaced, so in
				// PvP the own unit gets the sprite built from the packet's three ints, and
				// otherwise the passed icon.
				result.rivalUnit = new PlayerCharacter();
				result.rivalUnit.setMode((byte)1);
				result.rivalUnit.setSprite(Icon.copy(mapIcon, true));
				result.rivalUnit.setMoveState(false);
				result.rivalUnit.setSortPair(rivalCol, rivalRow);
				// In PvP the cell opened is the rival's row and column.
				sortKey = rivalCol;
				sortOrder = rivalRow;
				// Đơn vị của mình dùng sprite riêng
				mapIcon = Icon.create(snakeSprite, skinSprite, frameSprite, false);
			}

			result.ownUnit = new PlayerCharacter();
			result.ownUnit.setMode((byte) 0);
			// playerX ends up as the value read back by getSortOrder, which indexOf uses as the
			// row, and playerY as the column. This matches the walkable write below.
			result.ownUnit.setSortPair(playerY, playerX);
			result.ownUnit.setSprite(Icon.copy(mapIcon, true));
			result.ownUnit.setMoveState(false);

			result.walkable = normalizedFlags;
			// Opens the starting cell, which is the own cell outside PvP and the rival's cell in
			// PvP, so it is not hidden by getTileAt.
			result.walkable[sortOrder][sortKey] = true;

			result.terrain = normalizedCells;
			// The server's bytes for these corners are ignored. With rows 3 and cols 4,
			// terrain[2][3] becomes 8.
			result.terrain[0][0] = TILE_START;
			result.terrain[rows - 1][cols - 1] = TILE_END;

			result.sprite = FrameSet.load("/common/", (short) 5);
			result.waitEndTime = System.currentTimeMillis() + waitTime;
			result.moveEndTime = System.currentTimeMillis() + moveTime;
			// The first sync in tick happens only 5 seconds after creation.
			result.syncDeadline = System.currentTimeMillis() + 5000L;

			return result;
		} catch (Exception e) {
			return null;
		}
	}

	// Đặt đơn vị ở giữa cạnh dưới của ô
	public static void placeUnitAt(int boxX, int boxY, int boxWidth, int boxHeight, PlayerCharacter unit)
	{
		if (unit != null) {
			unit.setPosition(boxX + boxWidth / 2, boxY + boxHeight);
		}
	}

	public final boolean isWaitFinished()
	{
		return GameUtil.timeLeft(waitEndTime) <= 0;
	}

	public final boolean isMoveFinished()
	{
		return GameUtil.timeLeft(moveEndTime) <= 0;
	}

	public final void setTimers(int waitTime, int moveTime)
	{
		waitEndTime = System.currentTimeMillis() + waitTime;
		moveEndTime = System.currentTimeMillis() + moveTime;
	}

	// Xử lý lưới 4x4
	public static final byte
	TILE_START                      =       7,
	TILE_END                        =       8,
	TILE_TRAP                       =       9
	;

	public final byte[][] getTerrain()
	{
		return terrain;
	}

	/**
	 * idx numbers the cells row by row, so idx 6 on the 4x4 grid is row 1, column 2. Negative
	 * codes report TILE_TRAP. Closed cells report 0 unless they hold TILE_END, so the exit stays
	 * visible while other codes stay hidden until opened.
	 */
	public final byte getTileAt(int idx)
	{
		int i = rowOf(idx);
		int j = colOf(idx);
		if (terrain[i][j] < 0) {
			return TILE_TRAP;
		}

		byte terrainValue;
		terrainValue = terrain[i][j];

		// Ô chưa mở hiện là ô trống, trừ ô đích
		boolean isWalkable = i >= 0 && i < walkable.length && j >= 0 && j < walkable[i].length && walkable[i][j];
		if (!isWalkable && terrainValue != TILE_END) {
			terrainValue = 0;
		}

		return terrainValue;
	}

	private int rowOf(int idx)
	{
		// Divides by the row count while colOf takes the remainder by the column count. The two
		// agree because readTeam always makes walkable 4x4.
		return idx / walkable.length;
	}

	private int colOf(int idx)
	{
		return idx % walkable[0].length;
	}

	/**
	 * Inverse of rowOf and colOf: row times 4 plus column, so row 2, column 3 gives 11. Returns -1
	 * for a null unit, which callers treat as out of range.
	 */
	public final int indexOf(PlayerCharacter unit)
	{
		if (unit != null) {
			return unit.getSortOrder() * walkable[0].length + unit.getSortKey();
		} else {
			return -1;
		}
	}

	// Vi tri hien tai
	private int currentRow()
	{
		if (teamType == TEAM_CONTROL_BY_ME && ownUnit != null) {
			return ownUnit.getSortOrder();
		} else if (teamType == TEAM_CONTROL_BY_OP_PLAYER && rivalUnit != null) {
			return rivalUnit.getSortOrder();
		}
		return 0;
	}

	private int currentCol()
	{
		if (teamType == TEAM_CONTROL_BY_ME && ownUnit != null) {
			return ownUnit.getSortKey();
		} else if (teamType == TEAM_CONTROL_BY_OP_PLAYER && rivalUnit != null) {
			return rivalUnit.getSortKey();
		}
		return 0;
	}

	/**
	 * Sets the unit's grid cell, then finds the widget with that index in mapList. An index
	 * outside the list leaves the unit's pixel position unchanged. The rival is snapped to the
	 * cell at once. The own unit is animated in a straight line only when the move is purely
	 * horizontal or vertical and shorter than width plus height of the target cell, and is snapped
	 * otherwise.
	 */
	private void moveUnit(int targetRow, int targetCol, boolean isOwnTeam, ScrollList mapList)
	{
		PlayerCharacter unit = isOwnTeam ? ownUnit : rivalUnit;
		if (unit == null) {
			return;
		}

		byte prevCol = unit.getSortKey();
		byte prevRow = unit.getSortOrder();
		unit.setSortPair(targetCol, targetRow);
		int destIndex;
		if ( (destIndex = indexOf(unit)) < 0 || destIndex >= mapList.getChildCount()) {
			return;
		}

		Widget destWidget = mapList.getChild(destIndex);
		int destX = destWidget.totalX();
		int destY = destWidget.totalY();
		int destWidth = destWidget.getWidth();
		int destHeight = destWidget.getHeight();

		if (!isOwnTeam) {
			placeUnitAt(destX, destY, destWidth, destHeight, unit);
			return;
		}

		if (unit.getSortKey() == prevCol && unit.getSortOrder() == prevRow) {
			return;
		}

		// Infer movement direction and step count from pixel delta
		int deltaPixels = 0;
		int stepDx = 0;
		int stepDy = 0;
		int unitX = destX + destWidth / 2;
		int unitY = destY + destHeight;
		// Example: the target widget is at totalX 40, totalY 40 and sized 20x20, so the anchor is
		// (50, 60). A unit at (50, 85) gives deltaPixels 25 and stepDy -1. Since 25 < 40, it walks
		// up 25 pixels. A unit at (50, 100) gives 40, which is not below 40, so it is snapped.
		if (unitX == unit.getPosX() && unitY < unit.getPosY()) {
			deltaPixels = Math.abs(unit.getPosY() - unitY);
			stepDy = -1;
		} else if (unitX == unit.getPosX() && unitY > unit.getPosY()) {
			deltaPixels = Math.abs(unitY - unit.getPosY());
			stepDy = 1;
		} else if (unitX < unit.getPosX() && unitY == unit.getPosY()) {
			deltaPixels = Math.abs(unit.getPosX() - unitX);
			stepDx = -1;
		} else if (unitX > unit.getPosX() && unitY == unit.getPosY()) {
			deltaPixels = Math.abs(unitX - unit.getPosX());
			stepDx = 1;
		}
		if ((stepDx != 0 || stepDy != 0) && deltaPixels < destWidth + destHeight){
			stepCount = 0;
			stepTotal = deltaPixels;
			// Spread the remaining wait time across the steps
			stepDelay = (int)((waitEndTime - System.currentTimeMillis()) / (long)deltaPixels);
			stepStartTime = System.currentTimeMillis();
			this.stepDx = stepDx;
			this.stepDy = stepDy;
		} else {
			placeUnitAt(destX, destY, destWidth, destHeight, unit);
		}
	}

	/**
	 * Stops any animation and snaps the own unit onto the widget of its current grid cell in
	 * screen group 9001. tick calls it when the last step is taken and once when the wait phase
	 * ends.
	 */
	private void placeOwnUnitAtStart()
	{
		if (ownUnit == null) {
			return;
		}
		ownUnit.setMoveState(false);
		resetSteps();

		int index = indexOf(ownUnit);
		Group mapGroup = AccountManager.currentWindow.getScreen().findById(9001);
		if (index < 0 || index >= mapGroup.getChildCount()) {
			return;
		}

		Widget targetWidget = mapGroup.getChild(index);
		placeUnitAt(targetWidget.totalX(), targetWidget.totalY(), targetWidget.getWidth(), targetWidget.getHeight(), ownUnit);
	}

	public final FrameSet getSprite()
	{
		return sprite;
	}

	// Tin đối phương đang làm gì
	public final String getStatusText()
	{
		switch (status) {
			case STATE_ACTION:
				return "Đối phương đang hành động, hãy đợi...";
			case STATE_FIGHT:
				return "Đối phương đang chiến đấu, hãy đợi...";
			case STATE_CRAZY:
				return "Đối phương offline, hãy đợi...";
		}
		return "";
	}

	/**
	 * Paints both unit sprites at their pixel positions, then the status text. In PvP it shows
	 * only the centered waiting message, and only while it is not this side's turn. Otherwise it
	 * shows the wait countdown, then the move countdown, then the overtime text, drawn with anchor
	 * 20 (TOP | LEFT).
	 */
	public void paintStatus(Graphics g)
	{
		// Draw both units if present
		if (ownUnit != null && ownUnit.getSprite() != null) {
			ownUnit.getSprite().paint(g, ownUnit.getPosX(), ownUnit.getPosY());
		}
		if (rivalUnit != null && rivalUnit.getSprite() != null) {
			rivalUnit.getSprite().paint(g, rivalUnit.getPosX(), rivalUnit.getPosY());
		}

		int textX = drawX;
		int textY = drawY;
		g.setColor(0);
		if (teamType == TEAM_CONTROL_BY_OP_PLAYER) {
			if ( ! hasFlag(ONLINE)) {
				Painter.drawOutlinedText(g, 0, 0xffffff, getStatusText(), MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER | Graphics.TOP);
			}
			return;
		}
		textX += 5;
		textY += 5;
		if ( ! isWaitFinished()) {
			g.drawString("Chờ đợi:", textX, textY, 20);
			GameUtil.drawCountdown(g, waitEndTime, textX + GameUtil.font.stringWidth("Chờ đợi:") + 5, textY, 20);
		} else if ( ! isMoveFinished()) {
			g.drawString("Tính giờ:", textX, textY, 20);
			GameUtil.drawCountdown(g, moveEndTime, textX + GameUtil.font.stringWidth("Tính giờ:") + 5, textY, 20);
		} else {
			g.drawString("Quá giờ", textX, textY, 20);
		}
	}	// End public void paintStatus(Graphics g)

	// ==========

	// Update
	public void tick()
	{
		if (!Util.isEmpty(pendingMessage)) {
			MenuScreen.showNotice(TextTable.getText(32), pendingMessage);
			pendingMessage = null;
		}
		if(ownUnit != null) {
			ownUnit.update();

			// Di chuyển từng bước theo hướng đã tính
			if(stepCount < stepTotal && (stepStartTime + stepCount * stepDelay < System.currentTimeMillis())) {
				stepCount++;
				byte newMode = PathFinder.directionCode(stepDx, stepDy, false);	// sync animation
				if (ownUnit.getMode() != newMode) {
					ownUnit.setMode(newMode);
				}
				ownUnit.setMoveState(true);
				ownUnit.moveBy(stepDx, stepDy);
				if(stepCount == stepTotal) {
					ownUnit.setMoveState(false);
					placeOwnUnitAtStart();
				}
			}
			// isWaitingToStand is set once when the wait phase has ended but move time remains, so
			// the unit is snapped a single time. It is cleared in the other phases so the next
			// wait and move cycle can trigger again.
			if ( ! isWaitFinished() || isMoveFinished()) {
				setFlag(false, isWaitingToStand);
			} else if ( ! hasFlag(isWaitingToStand)) {
				setFlag(true, isWaitingToStand);
				placeOwnUnitAtStart();
			}
		}

		if (rivalUnit != null) {
			rivalUnit.update();
		}
		// Hỏi lại server trạng thái mỗi 5 giây
			if (PacketFactory.packetSource != null && PacketFactory.packetSource.isPending()) {
				return;
			}
			
			if(System.currentTimeMillis() < syncDeadline) {
				return;
			}
			
			PacketFactory.sendAndWait(PacketFactory.buildSyncRequest(mapId));
			syncDeadline = System.currentTimeMillis() + 5000L;
	}	// End public void tick()

	// Getter/setter fields
	public final void setTeamId(int teamId) { this.teamId = teamId; }

	public final void setName(String value) { name = value; }

	public final String getName() { return name; }

	public final String getSummary() { return summary; }

	public final void setSummary(String value) { summary = value; }

	public final void setKnbBonus(int value) { knbBonus = value; }

	public final void setLeafBonus(int value) { leafBonus = value; }

	public final void setGoldBonus(int value) { goldBonus = value; }

	public final void setPendingMessage(String value) { pendingMessage = value; }

	public PlayerCharacter ownUnit;
	public PlayerCharacter rivalUnit;

	public final PlayerCharacter getOwnUnit() { return ownUnit; }

	public final PlayerCharacter getRivalUnit() { return rivalUnit; }

	// ==========

	public static boolean requestTeamAction(OpponentTeam manager, int actionCode)
	{
		if (!PacketFactory.sendWithTimeout(PacketFactory.buildActionRequest(actionCode))) {
			return false;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return false;
		}

		short instanceId = response.readShort();
		if (instanceId > 0) {
			AccountManager.enterEncounter(instanceId);
		} else {
			clearSyncDeadline(manager);
		}
		return true;
	}

	public static void clearSyncDeadline(OpponentTeam manager)
	{
		if (manager == null) {
			return;
		}
		manager.syncDeadline = 0L;
	}

	/**
	 * Dispatches on the first byte. -1 shows the server's error, closes the screen and resets
	 * PacketFactory.currentRank. 2 enters the battle whose id follows. Every other type first
	 * reads an item list and refreshes items. After that, type 1 ends the quest and type 0 reads a
	 * sub-code: 1 hands the packet to EquipData.readState and 0 goes to applyMoveResult.
	 */
	public static void applyServerResult(Packet response, OpponentTeam manager)
	{
		byte responseType = response.readByte();
		if (responseType == -1) {
			MenuScreen.showError(response.readString());
			MainCanvas.closeScreen();
			PacketFactory.currentRank = PacketFactory.defaultState;
			return;
		}

		if (responseType == 2) {
			short battleId = response.readShort();
			AccountManager.enterEncounter(battleId);
			return;
		}

		byte itemCount = response.readByte();
		if (itemCount > 0) {
			MenuScreen.refresh();
		}
		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < itemCount; ++i) {
			PacketFactory.readItem(response);
		}
		if ( ! Util.isEmpty(msg.toString())) {
			MenuScreen.showNotice(TextTable.getText(32), msg.toString());
		}
		MenuScreen.refreshItems();

		if (responseType == 1) {	// Nhiệm vụ kết thúc
			MenuScreen.refresh();
			if (response != null) {
				String rewardText = "";
				// When true, the player result is applied and the success text is shown. When
				// false, a byte giving the reason is read, plus a reward text when teamType is 1,
				// and the failure text is shown. Both paths then read the remaining-count byte
				// before the player update, so the read order must stay as it is.
				boolean isShortResponse = response.readBoolean();
				byte reserved = 0;
				if (isShortResponse) {
					PacketFactory.applyResult(AccountManager.player, -1, response);
				} else {
					reserved = response.readByte();
					if (manager.teamType == 1) {
						rewardText = response.readString();
					}
				}
				byte rewardLeft = response.readByte();

				MainCanvas.closeScreen();
				PacketFactory.readPlayerUpdate(response);
				MenuScreen.refreshAll();
				StringBuilder builder = new StringBuilder();
				builder.append(manager.teamType == 2 ? "Cướp thành công" : "Nhiệm vụ thành công");
				builder.append(", hãy lưu ý thư phần thưởng!\n");
				if (manager.teamType == 1) {
					builder.append(GameUtil.fillPlaceholder("Lưu ý loại vẫn còn %U lần!", rewardLeft + ""));
				}
				String failureMessage = "Nhiệm vụ thất bại!";
				if (manager.teamType == 2) {
					// Only in PvP do reason bytes 4 and 7 add an explanation to the failure text.
					// Outside PvP, a non-empty server text replaces the failure text.
					if (reserved == 0x04) {
						failureMessage += "Người thực hiện đã chết trong nhiệm vụ!";
					} else if (reserved == 0x07) {
						failureMessage += "Người thực hiện hủy nhiệm vụ!";
					}
				} else if ( ! Util.isEmpty(rewardText)) {
					failureMessage = rewardText;
				}
				MainCanvas.showMessage("Nhiệm vụ kết thúc", isShortResponse ? builder.toString() : failureMessage);
			}
			return;
		}

		if (responseType == 0) {
			resultCode = response.readByte();
			if (resultCode == 1) {
				EquipData.readState(response, (EquipData) manager);
				return;
			}
			if (resultCode == 0) {
				applyMoveResult(response, manager);
			}
			return;
		}
	}	// End public static void applyServerResult(Packet response, OpponentTeam manager)

	// Cập nhật vị trí sau khi di chuyển
	public static void applyMoveResult(Packet response, OpponentTeam manager)
	{
		byte traceIdx = response.readByte();
		byte posX = response.readByte();
		int remainingAp = response.readInt();
		int remainingAtt = response.readInt();
		short mapIndex = response.readShort();

		byte checkRow = traceIdx;
		byte checkCol = posX;
		byte rivalState = 0;
		byte rivalRow = 0;
		byte rivalCol = 0;
		boolean hasRivalInfo = response.readBoolean();
		if (hasRivalInfo) {
			rivalState = response.readByte();
			rivalRow = response.readByte();
			rivalCol = response.readByte();
			manager.status = response.readByte();
			checkRow = rivalRow;
			checkCol = rivalCol;
		}

		if (manager == null) {
			return;
		}
		// A changed position means the server has applied the pending move, so WORKING is cleared
		// and the menu refreshed. An unchanged position leaves WORKING set.
		if (checkRow != manager.currentRow() || checkCol != manager.currentCol()) {
			MenuScreen.refresh();
			manager.setFlag(false, WORKING);
		}

		if (traceIdx >= 0 && traceIdx < manager.walkable.length && posX >= 0 && posX < manager.walkable[traceIdx].length) {
			manager.walkable[traceIdx][posX] = true;
		}

		manager.mapId = mapIndex;
		manager.setTimers(remainingAp, remainingAtt);

		MenuScreen mapWindow = AccountManager.currentWindow.getScreen();
		ScrollList mapList = mapWindow.findById(9001);
		// The own unit is animated toward its new cell while the rival is snapped. applyTeamState
		// then decides whether it is now this side's turn.
		manager.moveUnit(traceIdx, posX, true, mapList);
		if (manager.rivalUnit != null) {
			manager.moveUnit(rivalRow, rivalCol, false, mapList);
			manager.applyTeamState(rivalState);
		}
		MenuScreen.setDirty(false);
	}

	// Thoát nhiệm vụ
	public static boolean abandonQuest()
	{
		// A confirm result of 20 is treated as cancel and nothing is sent. On a successful reply
		// the quest screen is closed before the player update is read and the confirmation message
		// is shown.
		byte confirmChoice = MenuScreen.confirm("Thoát nhiệm vụ",
				"Mi đồng ý thoát nhiệm vụ, tiền cọc không trả lại ",
				3);
		if (confirmChoice == 20) {
			return false;
		}

		if (!PacketFactory.sendWithTimeout(PacketFactory.buildQuitRequest())) {
			return false;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return false;
		}

		MainCanvas.closeScreen();
		PacketFactory.readPlayerUpdate(response);
		MenuScreen.refreshAll();
		MainCanvas.showMessage("Thoát nhiệm vụ",
				"Thoát nhiệm thành công, tiền cọc không trả lại.");
		return true;
	}

	// Danh sách nhóm đang làm nhiệm vụ
	public static Object[] parseTeamList(int readerIndex, int count)
	{
		if (!PacketFactory.sendWithTimeout(PacketFactory.buildTeamListRequest(readerIndex, count))) {
			return null;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return null;
		}

		short totalCount = response.readShort();
		byte teamCount = response.readByte();
		Vector teams = new Vector();
		for (int teamIndex = 0; teamIndex < teamCount; ++teamIndex) {
			OpponentTeam manager = new OpponentTeam();
			manager.teamId = response.readInt();
			manager.knbBonus = response.readInt();
			manager.leafBonus = response.readInt();
			manager.goldBonus = response.readInt();

			byte memberCount = response.readByte();
			Vector members = new Vector();
			for (int memberIndex = 0; memberIndex < memberCount; ++memberIndex) {
				MapItem member = new MapItem((byte) 3);
				member.setName(response.readString());
				member.setQuality(response.readByte());
				member.setLevel(response.readByte());
				member.setType(response.readByte());
				members.addElement(member);

				if (memberIndex == 0) {
					// The first member is taken as leader, so 3 members led by L give the name "[3
					// người]L". A team with no members keeps a null name.
					manager.name = GameUtil.fillPlaceholders("[%U người]%U", new String[]{memberCount + "", member.getName()});
				}
			}

			manager.summary = buildSummary(members);
			teams.addElement(manager);
		}

		return new Object[]{teams, new Integer(totalCount)};
	}

	// Tấn công nhóm đang làm nhiệm vụ
	public static boolean confirmAttack(OpponentTeam manager)
	{
		if (manager == null) {
			return false;
		}
		// Lists only positive bonuses, each colored. For example, knbBonus 50 gives "KNB50" in
		// yellow.
		StringBuffer attalk = new StringBuffer();
		if (manager.knbBonus > 0) {
			attalk.append(ColorText.colorize("KNB" + manager.knbBonus, 0xffff00) + " ");
		}
		if (manager.leafBonus > 0) {
			attalk.append(ColorText.colorize("Lá" + manager.leafBonus, 0x9acaff) + " ");
		}
		if (manager.goldBonus > 0) {
			attalk.append(ColorText.colorize("Bạc" + manager.goldBonus, 0xc45712) + " ");
		}
		attalk.append("\n");
		if (MenuScreen.confirm("Nhiệm vụ tấn công",
				GameUtil.fillPlaceholder("Mi đồng ý muốn tấn công người chơi này sao? Y đang thực hiện nhiệm vụ phó bản." +
					"Nếu thành công đánh bại họ, mi sẽ nhận được một phần trong số thưởng nhiệm vụ của họ.\n" +
					"Nếu đồng ý cần giao tiền cọc: %U" +
					"Nếu thất bại sẽ trừ mọi tiền cọc. Nếu tấn công thành công tiền cọc sẽ gửi trả về thư của mi.",
					attalk.toString()),
				6) == 20) {
			return false;
		}

		// Success means only that the attack request was sent. The reply is not read here, and
		// handleEvent then refreshes the menu.
		if (!PacketFactory.sendWithTimeout(PacketFactory.buildAttackRequest(manager.teamId))) {
			return false;
		}
		return true;
	}

	// NhiemVu - Quan sát
	public static boolean openObservation(OpponentTeam manager)
	{
		if (manager == null) {
			return false;
		}
		// For teamType 1 this shows a toast and returns true without contacting the server.
		if (manager.teamType == 1) {
			MenuScreen.showToast("Tính năng quan sát áp tiêu tạm không mở!");
			return true;
		}
		if (!PacketFactory.sendWithTimeout(PacketFactory.buildObserveRequest())) {
			return false;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return false;
		}

		byte nTeam = response.readByte();
		Player2[] npcs = new Player2[nTeam];
		int groupCount = 0;
		for (int i = 0; i < npcs.length; i++) {
			npcs[i] = PlayerCharacter.readEntry(response);
			if (npcs[i] == null) {
				return false;
			}
			if (npcs[i].getType() == 3) {
				groupCount++;
			}
		}

		// When more than one entry has type 3, every entry gets the id of the first entry as its
		// group id.
		if (groupCount > 1) {
			int groupId = npcs[0].getId();
			for (int i = 0; i < npcs.length; i++) {
				npcs[i].setGroupId(groupId);
			}
		}

		if (npcs.length <= 0) {
			MenuScreen.showToast("Đội ngũ nhiệm vụ không có dữ liệu!");
			return false;
		}

		MenuScreen.showPlayers(npcs, (byte) 0);
		return true;
	}

	// Xử lý lệnh trên màn hình nhiệm vụ
	public static void handleCommand(int idx, OpponentTeam manager, int opt)
	{
		switch (idx) {
			// Move
			case 9002: {
				if (manager == null) {
					return;
				}

				boolean canMove = true;
				if (AccountManager.player.isTeamMember()) {
					MenuScreen.showToast("Đội viên không thể thao tác chuyển chỉ lệnh!");
					canMove = false;

				} else if (manager.rivalUnit != null && ! manager.hasFlag(ONLINE)) {
					MenuScreen.showToast("Chưa tới hiệp của mi, cần đợi đối phương dịch chuyển mới có thể hành động!");
					canMove = false;

				} else if (manager.rivalUnit == null && ! manager.isWaitFinished()) {
					MenuScreen.showToast("CD di động đang chờ, hãy đợi!");
					canMove = false;

				} else if (manager.rivalUnit == null && manager.isMoveFinished()) {
					MenuScreen.showToast("Thời gian di động đã hết, game sẽ tự động giúp mi di chuyển!");
					canMove = false;

				} else if (manager.hasFlag(WORKING)) {
					MenuScreen.showToast("Mi đã truyền chỉ lệnh, hãy đợi server cập nhật!");
					canMove = false;

				} else {
					int row = manager.rowOf(opt);
					int col = manager.colOf(opt);
					if (manager.currentRow() == row && manager.currentCol() == col) {
						MenuScreen.showToast("Hiện các ô không cần thao tác!");
						canMove = false;

					// Chỉ được đi sang ô kề bên
					} else if (Math.abs(manager.currentRow() - row) + Math.abs(manager.currentCol() - col) != 1) {
						MenuScreen.showToast("Không thể di chuyển vị trí vượt ô, hãy chọn ô bên cạnh!");
						canMove = false;
					}
				}

				if ( ! canMove) {
					return;
				}

				// Bắt đầu:
				int row = manager.rowOf(opt);
				int col = manager.colOf(opt);
				// WORKING is set before sending so repeated taps are refused; it is cleared when
				// the request fails, or by applyMoveResult or applyTeamState.
				manager.setFlag(true, WORKING);
				if ( ! PacketFactory.sendWithTimeout(PacketFactory.buildMove(row, col))) {
					manager.setFlag(false, WORKING);
					return;
				}
				Packet response = PacketFactory.getCurrent();
				if (response == null) {
					manager.setFlag(false, WORKING);
					return;
				}

				byte commandCount = response.readByte();
				// An empty command list forces an immediate sync but leaves WORKING set, so
				// applyMoveResult or applyTeamState must clear it.
				if (commandCount <= 0) {
					clearSyncDeadline(manager);
					return;
				}
				manager.commandTitle = response.readString();
				manager.itemIds = new int[commandCount];
				manager.itemNames = new String[commandCount];
				for (int i = 0; i < commandCount; i++) {
					manager.itemIds[i] = response.readShort();
					manager.itemNames[i] = response.readString();
				}
				// The two ints after the list become the new wait and move durations. The menu
				// then offers the received names with their ids.
				manager.setTimers(response.readInt(), response.readInt());


				//Show up list

				Vector v = new Vector();
				for (int i = 0; i < manager.itemIds.length; ++i) {
					v.addElement(new Integer(manager.itemIds[i]));
				}

				MenuScreen dlg = MenuScreen.showMenu(manager.commandTitle, manager.itemNames, v, ActionDispatcher.getDefault(), (byte) 10, null);
				if (dlg != null) {
                    dlg.setStyle(false, 16);
				}
				break;
			}

			// These ids, which skip 11207, are passed straight to ActionDispatcher with no screen
			// and no item.
			case 11203:
			case 11204:
			case 11205:
			case 11206:
			case 11208:
			case 11209:
				ActionDispatcher.handleCommand((MenuScreen) null, idx, (MapItem) null);
				break;
			case 9003:
				abandonQuest();
				break;
			case 9005:
				openObservation(manager);
				break;
		}	// End switch (idx)
	}	// End public static void handleCommand(int idx, OpponentTeam manager, int opt)

	// Và xử lý sự kiện menu
	public static void handleEvent(int eventId, OpponentTeam manager)
	{
		// 8902 shows the team summary built by buildSummary. 8904 refreshes the menu only when
		// confirmAttack reports the request was sent.
		switch (eventId) {
			// Xem các thành viên
			case 8902:
				if (manager != null) {
					MenuScreen.showText("Đội ngũ nhiệm vụ", manager.summary, 6, true);
				}
				break;

			// Tấn công nhóm
			case 8904:
				if (confirmAttack(manager)) {
					MenuScreen.refresh();
					return;
				}
				break;
		}	// End switch (eventId)

	}	// End public static void handleEvent(int eventId, OpponentTeam manager) 

	/**
	 * Resets the static resultCode to -1. The class initializer calls it.
	 */
	public static void cinitclone()
	{
		resultCode = -1;
	}

	public static void clears()
	{
		// Sets the shared resultCode to 0, which is not the -1 value that cinitclone uses.
		resultCode = 0;
	}
}	// End public class OpponentTeam
