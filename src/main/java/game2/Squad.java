/*
 * Runs one grid mission for a handheld client, on a board of at most 4×4 cells. readSquad decodes
 * the server packet into the board, the unit of each side and the wait and move deadlines. update
 * is called every frame: it walks the player's unit toward the target cell in pixel steps that
 * moveUnit set up, and it asks the server for the state every five seconds. handleMissionResponse
 * sends state packets to applyMissionState, which moves the units. handleCommand checks a tapped
 * cell and sends a move for it, and the other static methods list squads, attack one, abandon a
 * mission or show the team.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances come from readSquad, which fills the board, units and deadlines, or from
 * parseSquadList, which fills only the team id, rewards, header and member text.
 */
public class Squad {

	public int				originX;
	public int				originY;
	/**
	 * Written only by applyMissionState, and read by getStatusText; values 0, 1 and 2 have texts
	 * and any other value gives an empty string.
	 */
	public byte				opponentState;

	private int				teamId;
	private String			header;
	private String			members;
	private int				rewardKnb;
	private int				rewardLeaf;
	private int				rewardSilver;

	/**
	 * Static: the phase byte of the last state event (event 0), which handleMissionResponse stores
	 * even when the phase is neither 0 nor 1.
	 */
	public static byte		lastPhase;
	/**
	 * Shown once as a text dialog by the next update, which then sets it to null.
	 */
	public String			pendingMessage;

	/**
	 * Value 2 means the packet carried an enemy unit and its own images; the other values make
	 * myUnit the side that acts, as in currentRow.
	 */
	public byte				role		= 1;

	/**
	 * Flag 1 is set when a move is sent and stops further moves until it is cleared. Flag 2 is set
	 * when the opponent state is 2 and allows moves while an enemy is present. Flag 8 makes the
	 * automatic snap run once in each move window.
	 */
	private int				flags;
	public FrameSprite		images;

	/**
	 * After readSquad both arrays are 4×4; tiles holds -1 and passable holds false in cells
	 * outside the real grid.
	 */
	private byte[][]		tiles;
	private boolean[][]		passable;

	/**
	 * Absolute times from System.currentTimeMillis, not durations.
	 */
	public long				waitDeadline;
	public long				moveDeadline;
	public long				refreshDeadline;

	public int				mapId;

	private String			title;
	/**
	 * Parallel arrays filled from the move response, then passed to the option menu.
	 */
	private int[]			optionIds;
	private String[]		optionLabels;

	public Character		myUnit;

	public Character		enemyUnit;

	/**
	 * The step fields describe one walk of the unit: stepCount pixel steps of (stepDx, stepDy),
	 * each -1, 0 or 1, with one step every stepDelay ms from stepStartTime.
	 */
	public int				stepIndex;
	public int				stepCount;
	public int				stepDelay;

	public long				stepStartTime;

	public int				stepDx;
	public int				stepDy;

	public final void setFlag(boolean value, int flag) {
		flags = StringUtil.setBit(value, flag, flags);
	}

	public final boolean hasFlag(int flag) {
		return StringUtil.hasBit(flag, flags);
	}

	/**
	 * State 2 gives this side the turn and clears the pending-move flag; any other state takes the
	 * turn away and leaves flag 1 as it was.
	 */
	public final void updateFlags(int newState) {
		if (newState == 2) {
			setFlag(true, 2);
			setFlag(false, 1);
		} else {
			setFlag(false, 2);
		}
	}

	public final boolean isLocked() {
		return hasFlag(2);
	}

	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Entry 0 is tagged as leader whatever its kind; the others get a tag only for kind 3 or kind
	 * 5. A null entry is skipped but still uses its index, so a null at index 0 means no entry
	 * gets the leader tag. Each line gives the name, the tag, four spaces, the health filled into
	 * text 177 and the name for the level.
	 */
	public static String buildMemberList(Vector followers) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < followers.size(); i++) {
			Actor follower;
			if ((follower = ((Actor) followers.elementAt(i))) != null) {
				buf.append(follower.getName());
				if (i == 0) {
					buf.append("(Đội trưởng )");
				} else if (follower.getKind() == 3) {
					buf.append("(Đội viên)");
				} else if (follower.getKind() == 5) {
					buf.append("(" + GameStrings.getText(88) + ")");
				}
				buf.append("    ");
				buf.append(GameUtil.fillPlaceholder(GameStrings.getText(177),
						follower.getHealth() + ""));
				buf.append(GameTables.buildingPriceName(follower.getLevel()));
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Only the factory methods and subclasses create instances; handleMissionResponse casts the
	 * squad to Guild for phase 1.
	 */
	protected Squad() {
	}

	public final void resetSteps() {
		stepCount = 0;
		stepIndex = 0;
	}

	/**
	 * Field order: rows and cols bytes, wait and move ints, a passable bit mask int, map id short,
	 * own rank bytes A and B, rows×cols tile bytes, then a role byte. Role 2 is followed by three
	 * image ints, the opponent state and enemy ranks A and B. Any other role is followed by a
	 * count byte and that many short pairs for the player. Any exception, including ranks or a
	 * grid outside 4×4, returns null.
	 */
	public static Squad readSquad(Packet packet, Icon myIcon) {
		try {
			byte rows = packet.readByte();
			byte cols = packet.readByte();
			int waitTime = packet.readInt();
			int moveTime = packet.readInt();
			int passableBits = packet.readInt();

			// one bit per cell, row by row
			boolean[][] mask = new boolean[rows][cols];
			{
				int bit = 0;
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < cols; j++) {
						// Bits are used row by row, so on a 3×3 grid cell (1,2) reads bit 1*3+2 =
						// 5.
						int flag = 1 << (bit++);
						mask[i][j] = (passableBits & (flag)) != 0;
					}
				}
			}

			// Copies the mask into a fixed 4×4 array, so smaller grids get false for the missing
			// cells.
			boolean[][] normalized = new boolean[4][4];
			for (int i = 0; i < normalized.length; i++) {
				for (int j = 0; j < normalized[i].length; j++) {
					normalized[i][j] = false;
					if (i >= 0 && i <= mask.length - 1 && j >= 0
							&& j <= mask[i].length - 1) {
						normalized[i][j] = mask[i][j];
					}
				}
			}

			short mapId = packet.readShort();
			byte myRankA = packet.readByte();
			byte myRankB = packet.readByte();

			byte[][] tiles = new byte[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					tiles[i][j] = packet.readByte();
				}
			}

			// Cells outside the real grid hold -1, which tileAt reports as 9.
			byte[][] tilesNorm = new byte[4][4];
			for (int i = 0; i < tilesNorm.length; i++) {
				for (int j = 0; j < tilesNorm[i].length; j++) {
					tilesNorm[i][j] = -1;
					if (i >= 0 && i <= tiles.length - 1 && j >= 0
							&& j <= tiles[i].length - 1) {
						tilesNorm[i][j] = tiles[i][j];
					}
				}
			}

			byte opponentState = 0;
			byte enemyRankA = 0;
			byte enemyRankB = 0;
			int bodyImage = 0;
			int weaponImage = 0;
			int mountImage = 0;

			byte role = packet.readByte();
			if (role == 2) {
				bodyImage = packet.readInt();
				weaponImage = packet.readInt();
				mountImage = packet.readInt();

				opponentState = packet.readByte();
				enemyRankA = packet.readByte();
				enemyRankB = packet.readByte();
			} else {
				// For roles other than 2 the entries are added between beginUpdate and endUpdate
				// on the player.
				AccountManager.player.beginUpdate();
				byte count = packet.readByte();
				for (int i = 0; i < count; i++) {
					AccountManager.player.addEntry(packet.readShort(), packet.readShort());
				}
				AccountManager.player.endUpdate();
			}

			Squad squad = new Squad();
			squad.role = role;
			squad.mapId = mapId;

			// Rank A of the packet is the row and rank B the column, as in passable[rankA][rankB]
			// and applyMissionState's moveUnit(myRankA, myRankB). In role 2 the start cell is the
			// enemy's.
			byte startRankA = myRankA;
			byte startRankB = myRankB;
			if (role == 2) {
				squad.updateFlags(opponentState);

				squad.enemyUnit = new Character();
				squad.enemyUnit.setDirection((byte) 1);
				// Uses the icon the caller passed in; in role 2 myIcon is then replaced by the
				// packet's images for the own unit.
				squad.enemyUnit.setView(Icon.derive(myIcon, true));
				squad.enemyUnit.setMoving(false);
				squad.enemyUnit.setRanks(enemyRankB, enemyRankA);
				startRankA = enemyRankA;
				startRankB = enemyRankB;

				myIcon = Icon.create(bodyImage, weaponImage, mountImage, false);
			}

			squad.myUnit = new Character();
			squad.myUnit.setDirection((byte) 0);
			squad.myUnit.setRanks(myRankB, myRankA);
			squad.myUnit.setView(Icon.derive(myIcon, true));
			squad.myUnit.setMoving(false);

			squad.passable = normalized;
			// The start cell is passable even if its mask bit was clear.
			squad.passable[startRankA][startRankB] = true;

			squad.tiles = tilesNorm;
			// The packet values in the top-left corner and the last real cell are replaced by 7
			// and 8; tileAt keeps 8 visible even on a cell that can't be passed.
			squad.tiles[0][0] = 7;
			squad.tiles[rows - 1][cols - 1] = 8;

			squad.images = FrameSprite.load("/common/", (short) 5);

			squad.waitDeadline = System.currentTimeMillis() + waitTime;
			squad.moveDeadline = System.currentTimeMillis() + moveTime;
			// The first refresh is due five seconds after the packet is read.
			squad.refreshDeadline = System.currentTimeMillis() + 5000L;

			return squad;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Puts the unit's anchor at the bottom centre of the cell: x=10, y=20, w=30, h=40 gives (25,
	 * 60).
	 */
	public static void placeUnit(int x, int y, int width, int height,
			Character unit) {
		if (unit != null) {
			unit.setPosition(x + width / 2, y + height);
		}
	}

	public final boolean isWaitOver() {
		// A time of zero or less left means the deadline has passed.
		return GameUtil.millisUntil(waitDeadline) <= 0;
	}

	public final boolean isMoveOver() {
		return GameUtil.millisUntil(moveDeadline) <= 0;
	}

	public final void setDeadlines(int waitTime, int moveTime) {
		waitDeadline = System.currentTimeMillis() + waitTime;
		moveDeadline = System.currentTimeMillis() + moveTime;
	}

	public final byte[][] getTiles() {
		return tiles;
	}

	/**
	 * The index runs row by row; on the 4×4 board index 6 gives r=1 and c=2. A negative tile gives
	 * 9, and a cell that can't be passed shows as 0 unless it is the exit, 8.
	 */
	public final byte tileAt(int index) {
		int r = rowOf(index);
		int c = colOf(index);
		if (tiles[r][c] < 0) {
			return 9;
		}
		byte type = tiles[r][c];
		// cells that are not passable show as plain, except the exit
		if (!(r >= 0 && r < passable.length ? c >= 0 && c < passable[r].length ? passable[r][c] : false : false)
				&& type != 8) {
			type = 0;
		}
		return type;
	}

	/**
	 * Matches indexOf only because readSquad makes the board square 4×4, so index = row*4 + col
	 * both ways.
	 */
	private int rowOf(int index) {
		return index / passable.length;
	}

	private int colOf(int index) {
		return index % passable[0].length;
	}

	/**
	 * -1 for null; callers check the index against the grid's child count before using it.
	 */
	public final int indexOf(Character unit) {
		if (unit != null) {
			return unit.getRankB() * passable[0].length + unit.getRankA();
		}
		return -1;
	}

	/**
	 * Gives the row of the unit that acts for this side: myUnit in role 1, enemyUnit in role 2,
	 * otherwise 0. currentCol follows the same rule.
	 */
	private int currentRow() {
		if ((role == 1) && (myUnit != null)) {
			return myUnit.getRankB();
		}
		if ((role == 2) && (enemyUnit != null)) {
			return enemyUnit.getRankB();
		}
		return 0;
	}

	private int currentCol() {
		if ((role == 1) && (myUnit != null)) {
			return myUnit.getRankA();
		}
		if ((role == 2) && (enemyUnit != null)) {
			return enemyUnit.getRankA();
		}
		return 0;
	}

	/**
	 * Sets the unit's ranks and finds its grid cell. The enemy is placed on the cell at once. The
	 * own unit is left where it is if its ranks did not change, walks if the move is a straight
	 * line shorter than w+h, and otherwise jumps onto the cell.
	 */
	private void moveUnit(int row, int col, boolean isMine, GridMenu grid) {
		Object target = null;
		Character unit;
		if (isMine) {
			unit = myUnit;
		} else {
			unit = enemyUnit;
		}
		if (unit == null) {
			return;
		}
		byte previousA = unit.getRankA();
		byte previousB = unit.getRankB();
		unit.setRanks(col, row);
		int idx = indexOf(unit);
		if ((idx < 0) || (idx >= grid.getChildCount())) {
			return;
		}
		Component cell = grid.getChild(idx);
		int x = cell.x();
		int y = cell.y();
		int w = cell.getWidth();
		int h = cell.getHeight();
		if (isMine) {
			if ((unit.getRankA() != previousA)
					|| (unit.getRankB() != previousB)) {
				int targetX = x + w / 2;
				int targetY = y + h;
				int stepsLeft = 0;
				int dirX = 0;
				int dirY = 0;
				// Only a move along one axis picks a direction; a diagonal or zero offset keeps
				// both at 0 and falls through to placeUnit.
				if ((targetX == unit.getX())
						&& (targetY < unit.getY())) {
					stepsLeft = Math.abs(unit.getY() - targetY);
					dirY = -1;
				} else if ((targetX == unit.getX())
						&& (targetY > unit.getY())) {
					stepsLeft = Math.abs(targetY - unit.getY());
					dirY = 1;
				} else if ((targetX < unit.getX())
						&& (targetY == unit.getY())) {
					stepsLeft = Math.abs(unit.getX() - targetX);
					dirX = -1;
				} else if ((targetX > unit.getX())
						&& (targetY == unit.getY())) {
					stepsLeft = Math.abs(targetX - unit.getX());
					dirX = 1;
				}
				// walk to the new cell step by step instead of jumping
				animate: if ((dirX != 0) || (dirY != 0)) {
					// A move of w+h pixels or more jumps straight to the cell; with a 30×40 cell,
					// one cell to the side is 30 px and walks.
					if (stepsLeft >= w + h) {
						break animate;
					}
					this.stepIndex = 0;
					stepCount = stepsLeft;
					// Spreads the rest of the wait time over the steps: 3000 ms left and 30 steps
					// gives 100 ms each. After the deadline the delay is zero or negative, so
					// update takes a step on each call.
					stepDelay = (int) ((waitDeadline - System
							.currentTimeMillis()) / stepsLeft);
					stepStartTime = System.currentTimeMillis();
					stepDx = dirX;
					stepDy = dirY;
					return;
				}
			} else {
				return;
			}
		}
		placeUnit(x, y, w, h, unit);
	}

	/**
	 * Stops any walk and snaps the own unit onto its cell in grid 9001 of the current dialog; it
	 * does nothing if the index is outside that grid.
	 */
	private void autoMoveToTarget() {
		Character unit = myUnit;
		if (unit == null) {
			return;
		}
		unit.setMoving(false);
		resetSteps();
		int idx = indexOf(unit);
		ScreenBuilder dialog = AccountManager.currentDialog.getKind();
		Container menu = dialog.getButton(9001);
		if ((idx < 0) || (idx >= menu.getChildCount())) {
			return;
		}
		Component cell = menu.getChild(idx);
		placeUnit(cell.x(), cell.y(), cell.getWidth(), cell.getHeight(), unit);
	}

	public final FrameSprite getImages() {
		return images;
	}

	public final String getStatusText() {
		switch (opponentState) {
		case 0:
			return "Đối phương đang hành động, hãy đợi...";
		case 1:
			return "Đối phương đang chiến đấu, hãy đợi...";
		case 2:
			return "Đối phương offline, hãy đợi...";
		}
		return "";
	}

	/**
	 * Units are drawn before the text. Role 2 shows the opponent status in the screen centre only
	 * while this side lacks the turn. Other roles show the wait countdown, then the move
	 * countdown, then an expired label.
	 */
	public void draw(Graphics g) {
		if ((myUnit != null) && (myUnit.getSprite() != null)) {
			myUnit.getSprite().draw(g, myUnit.getX(),
					myUnit.getY());
		}
		if ((enemyUnit != null) && (enemyUnit.getSprite() != null)) {
			enemyUnit.getSprite().draw(g, enemyUnit.getX(),
					enemyUnit.getY());
		}
		int bx = originX;
		int by = originY;
		g.setColor(0x000000);
		if (role == 2) {
			if (!hasFlag(2)) {
				Painter.drawOutlinedString(g, 0, 0xffffff, getStatusText(), MainCanvas.centerX,
						MainCanvas.centerY, 0x000011);
			}
		} else {
			bx += 5;
			by += 5;
			if (!isWaitOver()) {
				g.drawString("Chờ đợi:", bx, by, 0x000014);
				GameUtil.drawCountdown(g, waitDeadline, bx
						+ GameUtil.font.stringWidth("Chờ đợi:") + 5, by,
						0x000014);
			} else if (!isMoveOver()) {
				g.drawString("Tính giờ:", bx, by, 0x000014);
				GameUtil.drawCountdown(g, moveDeadline, bx
						+ GameUtil.font.stringWidth("Tính giờ:") + 5, by,
						0x000014);
			} else {
				g.drawString("Quá giờ", bx, by, 0x000014);
			}
		}
	}

	/**
	 * At most one pixel step per call: step i runs once stepStartTime + i*stepDelay has passed,
	 * and the last step snaps the unit onto its cell.
	 */
	public void update() {
		if (!StringUtil.isEmpty(pendingMessage)) {
			ScreenBuilder.createTextDialog(GameStrings.getText(32),
					pendingMessage);
			pendingMessage = null;
		}
		if (myUnit != null) {
			myUnit.tick();
			if ((stepIndex < stepCount)
					&& (stepStartTime + (stepIndex * stepDelay) < System
							.currentTimeMillis())) {
				stepIndex++;
				byte dir = PathFinder.directionOf(stepDx,
						stepDy, false);
				if (myUnit.getDirection() != dir) {
					myUnit.setDirection(dir);
				}
				myUnit.setMoving(true);
				myUnit.moveBy(stepDx, stepDy);
				if (stepIndex == stepCount) {
					myUnit.setMoving(false);
					autoMoveToTarget();
				}
			}
			// Flag 8 limits the snap to once per window in which the wait is over and moving is
			// still allowed; clearing it outside that window lets the next window snap again.
			if (isWaitOver() && !isMoveOver()) {
				if (!hasFlag(8)) {
					setFlag(true, 8);
					autoMoveToTarget();
				}
			} else {
				setFlag(false, 8);
			}
		}
		if (enemyUnit != null) {
			enemyUnit.tick();
		}
		// The refresh deadline is not moved while the listener is busy, so the refresh is tried
		// again on a later frame.
		if ((PacketFactory.listener != null)
				&& PacketFactory.listener.isBusy()) {
			return;
		}
		// ask the server for the mission state every five seconds
		if (System.currentTimeMillis() < refreshDeadline) {
			return;
		}
		PacketFactory.sendPacket(PacketFactory
				.refreshPacket(mapId));
		refreshDeadline = System.currentTimeMillis() + 5000L;
	}

	public final void setTeamId(int id) {
		teamId = id;
	}

	public final void setHeader(String headerText) {
		header = headerText;
	}

	public final String getHeader() {
		return header;
	}

	public final String getMembers() {
		return members;
	}

	public final void setMembers(String memberList) {
		members = memberList;
	}

	public final void setRewardKnb(int amount) {
		rewardKnb = amount;
	}

	public final void setRewardLeaf(int count) {
		rewardLeaf = count;
	}

	public final void setRewardSilver(int count) {
		rewardSilver = count;
	}

	public final void setPendingMessage(String message) {
		pendingMessage = message;
	}

	public final Character getMyUnit() {
		return myUnit;
	}

	public final Character getEnemyUnit() {
		return enemyUnit;
	}

	/**
	 * A positive room id enters the monster area. Otherwise the refresh deadline is set to 0, so
	 * the next update asks for the state at once.
	 */
	public static boolean startMission(Squad squad, int teamId) {
		Packet pkt;
		if (!PacketFactory
				.sendAndWait(pkt = PacketFactory.startPacket(teamId))) {
			return false;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return false;
		}
		short roomId;
		if ((roomId = resp.readShort()) > 0) {
			AccountManager.enterMonsterArea(roomId);
			return true;
		}
		clearRefreshTimer(squad);
		return true;
	}

	public static void clearRefreshTimer(Squad squad) {
		if (squad == null) {
			return;
		}
		squad.refreshDeadline = 0L;
	}

	/**
	 * Event -1 shows the server's text and releases the screen, and event 2 enters a room; both
	 * return early. Every other event reads its result parts and shows the battle result; then
	 * event 1 ends the mission and event 0 carries a phase.
	 */
	public static void handleMissionResponse(Packet packet, Squad squad) {
		byte event;
		if ((event = packet.readByte()) == -1) {
			ScreenBuilder.createInfo(packet.readString());
			MainCanvas.releaseScreen();
			PacketFactory.currentState = PacketFactory.platformId;
			return;
		}
		if (event == 2) {
			short roomId;
			AccountManager.enterMonsterArea(roomId = packet.readShort());
			return;
		}
		byte partCount;
		if ((partCount = packet.readByte()) > 0) {
			ScreenBuilder.removeAll();
		}
		StringBuffer resultSummary = new StringBuffer();
		for (int i = 0; i < partCount; i++) {
			PacketFactory.readResultPart(packet);
		}
		if (!StringUtil.isEmpty(resultSummary.toString())) {
			ScreenBuilder.createTextDialog(GameStrings.getText(32),
					resultSummary.toString());
		}
		ScreenBuilder.showBattleResult();
		// Ending layout: a success boolean, then either a player update or a reason byte (plus a
		// server text for role 1), then a remaining-count byte.
		if (event == 1) {
			ScreenBuilder.removeAll();
			if (packet != null) {
				String serverText = "";
				boolean success = packet.readBoolean();
				byte reason = 0;
				if (success) {
					PacketFactory.readPlayerUpdate(
							AccountManager.player, -1, packet);
				} else {
					reason = packet.readByte();
					if (squad.role == 1) {
						serverText = packet.readString();
					}
				}
				byte remaining = packet.readByte();
				MainCanvas.releaseScreen();
				PacketFactory.handleMessage(packet);
				ScreenBuilder.showOptions();
				String successText = ((squad.role == 2) ? "Cướp thành công"
						: "Nhiệm vụ thành công") + ", hãy lưu ý thư phần thưởng!\n";
				if (squad.role == 1) {
					successText = successText
							+ GameUtil
									.fillPlaceholder(
											"Lưu ý loại vẫn còn %U lần!",
											remaining + "");
				}
				String failText = "Nhiệm vụ thất bại!";
				if (squad.role == 2) {
					// In role 2 only reasons 4 and 7 add a detail; role 1 uses the server text in
					// place of the generic failure line when there is one.
					if (reason == 4) {
						failText = failText + "Người thực hiện đã chết trong nhiệm vụ!";
					} else if (reason == 7) {
						failText = failText + "Người thực hiện hủy nhiệm vụ!";
					}
				} else if (!StringUtil.isEmpty(serverText)) {
					failText = serverText;
				}
				MainCanvas.setPending("Nhiệm vụ kết thúc", success ? successText
						: failText);
			}
			return;
		}
		if (event == 0) {
			// Phase 1 hands the packet to Guild.handleState, so the squad must then be a Guild;
			// phase 0 applies the mission state.
			if ((lastPhase = packet.readByte()) == 1) {
				Guild.handleState(packet, (Guild) squad);
				return;
			}
			if (lastPhase == 0) {
				applyMissionState(packet, squad);
			}
			return;
		}
		return;
	}

	/**
	 * Layout: own ranks A and B, wait and move ints, map id, then an optional enemy block (state,
	 * ranks, opponent state). Every field is read even when squad is null, so the packet is
	 * consumed the same way.
	 */
	public static void applyMissionState(Packet packet, Squad squad) {
		byte myRankA = packet.readByte();
		byte myRankB = packet.readByte();
		int remainWait = packet.readInt();
		int remainMove = packet.readInt();
		short mapId = packet.readShort();
		byte targetRankA = myRankA;
		byte targetRankB = myRankB;
		byte targetState = 0;
		byte enemyRankA = 0;
		byte enemyRankB = 0;
		if (packet.readBoolean()) {
			targetState = packet.readByte();
			enemyRankA = packet.readByte();
			enemyRankB = packet.readByte();
			// The byte is always read to keep the packet in step; squad is only written when
			// present.
			byte state = packet.readByte();
			if (squad != null) {
				squad.opponentState = state;
			}
			targetRankA = enemyRankA;
			targetRankB = enemyRankB;
		}
		if (squad == null) {
			return;
		}
		// If the acting unit's cell changed, open dialogs are closed and flag 1 is cleared so a
		// new move can be sent.
		if ((targetRankA != squad.currentRow())
				|| (targetRankB != squad.currentCol())) {
			ScreenBuilder.removeAll();
			squad.setFlag(false, 1);
		}
		// Bounds are checked here because these ranks come straight from the packet.
		if (myRankA >= 0 && myRankA < squad.passable.length
				&& myRankB >= 0 && myRankB < squad.passable[myRankA].length) {
			squad.passable[myRankA][myRankB] = true;
		}
		squad.mapId = mapId;
		squad.setDeadlines(remainWait, remainMove);
		ScreenBuilder current = AccountManager.currentDialog
				.getKind();
		GridMenu grid = current.getButton(9001);
		// The own unit may walk; the enemy, handled after it, is always placed directly, and only
		// then does the turn flag follow the target state.
		squad.moveUnit(myRankA, myRankB, true, grid);
		if (squad.enemyUnit != null) {
			squad.moveUnit(enemyRankA, enemyRankB, false,
					grid);
			squad.updateFlags(targetState);
		}
		ScreenBuilder.layoutFormation(false);
	}

	/**
	 * An answer of 20 is treated as a refusal. The mission ends only after the abandon packet is
	 * sent and a response is read.
	 */
	public static boolean abandonMission() {
		if (ScreenBuilder.askWithType("Thoát nhiệm vụ",
				"Mi đồng ý thoát nhiệm vụ, tiền cọc không trả lại ", 3) == 20) {
			return false;
		}
		Packet pkt;
		if (!PacketFactory
				.sendAndWait(pkt = PacketFactory.abandonPacket())) {
			return false;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return false;
		}
		MainCanvas.releaseScreen();
		PacketFactory.handleMessage(resp);
		ScreenBuilder.showOptions();
		MainCanvas.setPending("Thoát nhiệm vụ",
				"Thoát nhiệm thành công, tiền cọc không trả lại.");
		return true;
	}

	/**
	 * Returns {Vector of Squads, Integer response code}, or null if the request fails. Each entry
	 * holds a team id, three reward ints, a member count and, for each member, a name string and
	 * health, level and kind bytes; the header comes from the first member.
	 */
	public static Object[] parseSquadList(int rows, int cols) {
		Packet pkt;
		if (!PacketFactory.sendAndWait(pkt = PacketFactory
				.squadListPacket(rows, cols))) {
			return null;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return null;
		}
		short responseCode = resp.readShort();
		byte count = resp.readByte();
		Vector result = new Vector();
		for (int i = 0; i < count; i++) {
			Squad squad = new Squad();
			squad.teamId = resp.readInt();
			squad.rewardKnb = resp.readInt();
			squad.rewardLeaf = resp.readInt();
			squad.rewardSilver = resp.readInt();
			byte memberCount = resp.readByte();
			Vector followers = new Vector();
			for (int j = 0; j < memberCount; j++) {
				Actor follower = new Actor((byte) 3);
				follower.setName(resp.readString());
				follower.setHealth(resp.readByte());
				follower.setLevel(resp.readByte());
				follower.setKind(resp.readByte());
				followers.addElement(follower);
				if (j == 0) {
					String headerStr = GameUtil
							.formatArgs("[%U người]%U", new String[] { memberCount + "",
									follower.getName() });
					squad.setHeader(headerStr);
				}
			}
			String memberList = buildMemberList(followers);
			squad.setMembers(memberList);
			result.addElement(squad);
		}
		return new Object[] { result, new Integer(responseCode) };
	}

	/**
	 * Only positive rewards appear in the deposit text. True means the attack packet was sent and
	 * answered; the response is not read here.
	 */
	public static boolean confirmAttack(Squad squad) {
		if (squad == null) {
			return false;
		}
		StringBuffer summary = new StringBuffer();
		if (squad.rewardKnb > 0) {
			summary
					.append(ColorText.colorize("KNB"
							+ squad.rewardKnb, 0xffff00) + " ");
		}
		if (squad.rewardLeaf > 0) {
			summary.append(ColorText
					.colorize("Lá" + squad.rewardLeaf, 0x9acaff)
					+ " ");
		}
		if (squad.rewardSilver > 0) {
			summary.append(ColorText
					.colorize("Bạc" + squad.rewardSilver,
							0xc45712)
					+ " ");
		}
		summary.append("\n");
		if (ScreenBuilder.askWithType("Nhiệm vụ tấn công",
				GameUtil.fillPlaceholder("Mi đồng ý muốn tấn công người chơi này sao? Y đang thực hiện nhiệm vụ phó bản."
						+ "Nếu thành công đánh bại họ, mi sẽ nhận được một phần trong số thưởng nhiệm vụ của họ.\n"
						+ "Nếu đồng ý cần giao tiền cọc: %UNếu thất bại sẽ trừ mọi tiền cọc. Nếu tấn công thành công tiền cọc sẽ gửi trả về thư của mi.",
						summary.toString()), 6) == 20) {
			return false;
		}
		Packet pkt;
		if (!PacketFactory.sendAndWait(pkt = PacketFactory
				.attackPacket(squad.teamId))) {
			return false;
		}
		return true;
	}

	/**
	 * Role 1 shows a notice and returns true without a request. When more than one unit has kind
	 * 3, every unit takes the first unit's group.
	 */
	public static boolean openSquadPanel(Squad squad) {
		if (squad == null) {
			return false;
		}
		if (squad.role == 1) {
			ScreenBuilder.createError("Tính năng quan sát áp tiêu tạm không mở!");
			return true;
		}
		Packet pkt;
		if (!PacketFactory
				.sendAndWait(pkt = PacketFactory.teamInfoPacket())) {
			return false;
		}
		Packet resp = PacketFactory.getCurrent();
		if (resp == null) {
			return false;
		}
		byte count;
		Player2[] characters = new Player2[count = resp
				.readByte()];
		int memberCount = 0;
		for (int i = 0; i < characters.length; i++) {
			characters[i] = Character.readUnit(resp);
			if (characters[i].getKind() == 3) {
				memberCount++;
			}
		}
		if (memberCount > 1) {
			int group = characters[0].getGroup();
			for (int i = 0; i < characters.length; i++) {
				characters[i].setGroup(group);
			}
		}
		// Checked after the loop; with zero units the loops do nothing, so characters[0] is never
		// read.
		if (characters.length <= 0) {
			ScreenBuilder.createError("Đội ngũ nhiệm vụ không có dữ liệu!");
			return false;
		}
		ScreenBuilder.showSquad(characters, (byte) 0);
		return true;
	}

	/**
	 * Command 9005 opens the team, 9003 abandons, 9002 moves to the tapped cell, and the 112xx
	 * commands go to ActionHandler.
	 */
	public static void handleCommand(int cmd, Squad squad, int cell) {
		int rowIdx = 0;
		int colIdx = 0;
		switch (cmd) {
		case 9005:
			openSquadPanel(squad);
			break;
		case 9003:
			abandonMission();
			break;
		case 9002:
			if (squad == null) {
				break;
			}
			boolean ok = true;
			// Checks in order: a team member can't move; with an enemy, this side needs the turn;
			// alone, the wait must be over and the move time not. Then no move may be pending, the
			// cell must differ and it must be next to the current one.
			if (AccountManager.player.isTeamMember()) {
				ScreenBuilder
						.createError("Đội viên không thể thao tác chuyển chỉ lệnh!");
				ok = false;
			} else {
				if (squad.enemyUnit != null) {
					if (!squad.hasFlag(2)) {
						ScreenBuilder
								.createError("Chưa tới hiệp của mi, cần đợi đối phương dịch chuyển mới có thể hành động!");
						ok = false;
					}
				} else if (!squad.isWaitOver()) {
					ScreenBuilder.createError("CD di dộng đang chờ, hãy đợi!");
					ok = false;
				} else if (squad.isMoveOver()) {
					ScreenBuilder
							.createError("Thời gian di động đã hết, game sẽ tự động giúp mi di chuyển!");
					ok = false;
				}
				if (ok) {
					if (squad.hasFlag(1)) {
						ScreenBuilder
								.createError("Mi đã truyền chỉ lệnh, hãy đợi server cập nhật!");
						ok = false;
					} else {
						int row = squad.rowOf(cell);
						int col = squad.colOf(cell);
						ok = squad.currentRow() != row
								|| squad.currentCol() != col;
						if (!ok) {
							ScreenBuilder.createError("Hiện các ô không cần thao tác!");
						} else {
							row = squad.rowOf(cell);
							col = squad.colOf(cell);
							// One orthogonal step only: from (1,1) on the 4×4 board, cell 6 =
							// (1,2) passes, while cell 10 = (2,2) has distance 2 and is refused.
							ok = Math.abs(squad.currentRow()
									- row)
									+ Math.abs(squad.currentCol()
											- col) == 1;
							if (!ok) {
								ScreenBuilder
										.createError("Không thể di chuyển vị trí vượt ô, hãy chọn ô bên cạnh!");
							}
						}
					}
				}
			}
			if (!ok) {
				break;
			}
			rowIdx = squad.rowOf(cell);
			colIdx = squad.colOf(cell);
			// Set before sending, so a second tap is refused until updateFlags(2) or a position
			// change in applyMissionState clears it.
			squad.setFlag(true, 1);
			Packet pkt;
			if (!PacketFactory
					.sendAndWait(pkt = PacketFactory
							.movePacket(rowIdx, colIdx))) {
				break;
			}
			Packet resp = PacketFactory
					.getCurrent();
			if (resp == null) {
				break;
			}
			byte optionCount;
			// With no options the refresh timer is cleared, so the next update fetches the new
			// state.
			if ((optionCount = resp.readByte()) <= 0) {
				clearRefreshTimer(squad);
				break;
			}
			squad.title = resp.readString();
			squad.optionIds = new int[optionCount];
			squad.optionLabels = new String[optionCount];
			for (int j = 0; j < optionCount; j++) {
				squad.optionIds[j] = resp.readShort();
				squad.optionLabels[j] = resp.readString();
			}
			// Two deadline ints follow the options and restart both countdowns.
			squad.setDeadlines(resp.readInt(),
					resp.readInt());
			Vector ids = new Vector();
			for (int k = 0; k < squad.optionIds.length; k++) {
				ids.addElement(new Integer(squad.optionIds[k]));
			}
			ScreenBuilder dialog;
			if ((dialog = ScreenBuilder.createMenu(squad.title,
					squad.optionLabels, ids,
					ActionHandler.getInstance(),
					(byte) 10, null)) == null) {
				break;
			}
			dialog.setFlag(false, 16);
			break;
		case 11203:
		case 11204:
		case 11205:
		case 11206:
		case 11208:
		case 11209:
			ActionHandler.handleCommand(null, cmd, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Event 8902 shows the member text; 8904 closes all screens once the attack request succeeds.
	 * The default label placed first does not stop 8904 from matching.
	 */
	public static void handleEvent(int event, Squad squad) {
		switch (event) {
		case 8902:
			if (squad == null) {
				break;
			}
			ScreenBuilder.openDialogWithType("Đội ngũ nhiệm vụ",
					squad.getMembers(), 6, true);
			break;
		default:
			break;
		case 8904:
			if (confirmAttack(squad)) {
				ScreenBuilder.removeAll();
			}
		}
	}

	static {
		// Registers the class with Static, then sets lastPhase to its default.
		Static.regClass(37);
		initDefaults();
	}

	public static void initDefaults() {
		// -1 differs from both phases (0 and 1) that handleMissionResponse acts on.
		lastPhase = -1;
	}

	public static void clears() {
		// Sets lastPhase to 0, the phase that handleMissionResponse uses to apply mission state.
		lastPhase = 0;
	}

}
