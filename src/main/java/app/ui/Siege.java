/*
 * Client-side state and drawing for a two-sided siege battle over twelve structure slots, where
 * slots 0–5 and 6–11 mirror each other (index and index+6 share a name). readBattleState parses
 * the server's opening packet into the fortifications array and sets flag 1, then readPhaseData
 * fills turn, phase, countdown, points and slot assignments; handleBattleMessage later calls
 * readPhaseData again with pushed updates. tick runs per frame to show one-shot notices armed by
 * phase changes, route taps to the menu screen and poll the server at most every five seconds,
 * while paint draws the screen, header, army marker and structure markers. findTower, and every
 * method that uses it, needs readBattleState to have built fortifications first, and endBattle
 * clears MainCanvas.gameMap so the static handlers stop finding this instance.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Siege {

	
	/**
	 * Slot the player's marker sits on, -1 until the server sends one; paint falls back to slot 0
	 * or 6 for any value outside 0..11.
	 */
	private byte slotIndex = -1;
	/**
	 * Bit set read through hasFlag: 1 state parsed, 2 the player's side, 4 pending ten-second
	 * warning, 8 rules dialog shown, 16 pending round report, 32 pending combat tip, 2048 and 4096
	 * recruit and history lists loaded.
	 */
	private int flags;

	
	private byte currentTurn;
	private byte totalTurns;
	private byte phase;
	/**
	 * Absolute deadline in local milliseconds, computed from the server's remaining time.
	 */
	private long phaseEndTime;
	private short attackerPoints;
	private short defenderPoints;
	public Equipment[] fortifications;
	private boolean participating;
	public MenuScreen gameCanvas;
	private MapItem army;
	public FrameSet spriteSheet;
	/**
	 * Three x,y anchors: turn and phase text, attacker points, defender points.
	 */
	public int[][] headerPositions = new int[3][2];
	/**
	 * One rectangle per slot, read as x, y, width, height.
	 */
	public int[][] towerPositions = new int[12][4];
	public Vector candidates;
	public Vector queuedEntries;
	public Vector reportLines;
	public Vector recruitList;
	public Vector historyList;
	public int pendingCount;
	/**
	 * Consecutive status-1 replies in handleBattleMessage; the fourth triggers a resync.
	 */
	private int skipCount = 0;
	private long nextPollTime;


	
	public static boolean isCastleIndex(int index) {
		return index >= 0 && index <= 5;
	}

	
	/**
	 * Exclusive-or of side flag 2 and whether index lies in 0..5; e.g. flag set and index 7 gives
	 * true, flag set and index 3 gives false.
	 */
	public final boolean isOppositeSide(int index) {
		boolean isAttacker = hasFlag(2);
		boolean isCastle = isCastleIndex(index);
		return (isAttacker && !isCastle) || (!isAttacker && isCastle);
	}

	
	/**
	 * Unknown indices keep the default label; the suffix depends only on the index half, not on
	 * the player's side.
	 */
	public static String getTowerName(int index, boolean showSide) {
		String name = "Kiến trúc";
		switch (index) {
		case 0:
		case 6:
			name = "Hoàng Cung ";
			break;
		case 1:
		case 7:
			name = " Tường Thành Trên";
			break;
		case 2:
		case 8:
			name = "Tường Thành Dưới";
			break;
		case 3:
		case 9:
			name = " Tiễn Tháp Trên ";
			break;
		case 4:
		case 10:
			name = " Tiễn Tháp Giữa ";
			break;
		case 5:
		case 11:
			name = " Tiễn Tháp Dưới ";
			break;
		}
		if (showSide) {
			name = name + (isCastleIndex(index) ? "(Công)" : "(Thủ)");
		}
		return name;
	}

	
	private void setFlag(int flag, boolean on) {
		flags = Util.setBit(on, flag, flags);
	}

	
	public final boolean hasFlag(int flag) {
		return Util.hasBit(flag, flags);
	}

	
	/**
	 * Flag 4 is set first so the ten-second warning can fire in the first preparation phase. If
	 * there is no player, or anything throws, army stays null and paint skips the marker; the
	 * result of loadBattleResources is ignored.
	 */
	public final void startBattle() {
		setFlag(4, true);
		loadBattleResources();
		try {
			MapItem player = AccountManager.player;
			if (player == null) {
				return;
			}
			Icon sprite = player.getSprite();
			MapItem pet = AccountManager.getSession(player.getGroupId());
			if (pet != null && pet.getSprite() != null) {
				sprite = pet.getSprite();
			}
			// A session sprite found for the player's group replaces the player's own sprite, and
			// a copy is used so the marker does not share state with it.
			army = new MapItem((byte) 3);
			army.setMode((byte) 0);
			if (!hasFlag(2)) {
				army.setMode((byte) 1);
			}
			army.setSprite(Icon.copyOf(sprite, true));
			army.setSpriteState(false);
		} catch (Exception ignored) {
		}
	}

	
	/**
	 * Field order must match the server: an ignored boolean, participating, total turns, side, a
	 * structure list, phase data, then bonus entries. Any exception returns false and leaves flag
	 * 1 unset, with whatever was read so far kept.
	 */
	public final boolean readBattleState(Packet packet) {
		try {
			packet.readBoolean();
			participating = packet.readBoolean();
			totalTurns = packet.readByte();
			setFlag(2, packet.readBoolean());
			byte arrLen = packet.readByte();
			// Assigned before readPhaseData so findTower works there; a negative count makes this
			// allocation throw, which the catch turns into false.
			fortifications = new Equipment[arrLen];
			for (byte i = 0; i < arrLen; i++) {
				byte type = packet.readByte();
				short strB = (short) packet.readByte();
				short defB = (short) packet.readByte();
				byte dur = packet.readByte();
				Equipment t = new Equipment(type, strB, defB);
				t.level = dur;
				fortifications[i] = t;
			}
			readPhaseData(packet);
			byte pairCount = packet.readByte();
			for (int i = 0; i < pairCount; i++) {
				byte type = packet.readByte();
				short strR = 0;
				short defR = 0;
				short strB;
				// A rate short follows only a positive bonus byte; e.g. byte 5 then short 120
				// gives bonus 5, rate 120, while byte 0 reads no short and leaves rate 0.
				if ((strB = (short) packet.readByte()) > 0) {
					strR = packet.readShort();
				}
				short defB;
				if ((defB = (short) packet.readByte()) > 0) {
					defR = packet.readShort();
				}
				// Entries for unknown types are still fully read so the stream stays aligned.
				Equipment t = findTower(type);
				if (t != null) {
					t.strengthBonus = strB;
					t.strengthRate = strR;
					t.defenseBonus = defB;
					t.defenseRate = defR;
				}
			}
		} catch (Exception ignored) {
			return false;
		}
		setFlag(1, true);
		return true;
	}

	
	/**
	 * Builds screen 130 with a paginator attached to this battle and loads the shared sprite
	 * sheet; returns refreshFormation's result, or false on any exception.
	 */
	private boolean loadBattleResources() {
		try {
			gameCanvas = MenuScreen.createScreen(130);
			Paginator.create(gameCanvas).attach(this);
			gameCanvas.initialize();
			gameCanvas.center();
			spriteSheet = FrameSet.load("/common/", (short) 12);

			MenuScreen.openPanelFour();
			PopupManager.loadLayout(gameCanvas, false);

			return MenuScreen.refreshFormation(gameCanvas, true);
		} catch (Exception ignored) {
			return false;
		}
	}

	
	/**
	 * Phase 1 arms the combat tip (32); phase 2 arms the round report (16) and re-arms the
	 * ten-second warning (4), so each notice fires once per phase change.
	 */
	private void readPhaseData(Packet packet) {
		currentTurn = packet.readByte();
		phase = packet.readByte();
		if (phase == 1) {
			setFlag(32, true);
		} else if (phase == 2) {
			setFlag(16, true);
		}
		// e.g. 30000 read at local time T gives a deadline of T+30000.
		phaseEndTime = System.currentTimeMillis() + packet.readInt();
		attackerPoints = packet.readShort();
		defenderPoints = packet.readShort();
		slotIndex = packet.readByte();
		// Every structure's assignment is cleared first, so structures missing from this update
		// show no icons.
		if (fortifications != null) {
			for (int i = 0; i < fortifications.length; i++) {
				Equipment f;
				if ((f = fortifications[i]) != null) {
					f.slot = 0;
					f.category = 0;
				}
			}
		}
		byte towerCount = packet.readByte();
		for (int i = 0; i < towerCount; i++) {
			byte slot = packet.readByte();
			byte cat = packet.readByte();
			byte type = packet.readByte();
			// The category stored here is the icon count paintTowers draws for the structure.
			Equipment t = findTower(slot);
			if (t != null) {
				t.slot = type;
				t.category = cat;
			}
		}
		if (phase == 2) {
			setFlag(4, true);
		}
	}

	
	public final void tick(int key) {
		if (army != null) {
			army.refresh();
		}
		// Fires once per arming, since flag 4 is cleared right after the notice.
		if (phase == 1 && phaseEndTime - System.currentTimeMillis() < 10 * 1000
				&& hasFlag(4)) {
			PopupManager
					.addNotice("/c00FF00Cách chiến đấu chưa tới 10s, hãy chuẩn bị!/p");
			setFlag(4, false);
		}
		// Shown once per instance; the third win condition line appears only when flag 2 is clear.
		if (!hasFlag(8)) {
			MenuScreen.showDialog(
					TextTable.getText(15),
					"Điều kiện thắng ( Đạt 1 trong các điều kiện）: \n"
							+ "1. Trong 10 hiệp công hạm được hoàng cung đối phương \n"
							+ "2.Trong 10 hiệp khiến điểm binh lực của đối phương giảm là 0\n"
							+ (hasFlag(2) ? ""
									: "3. Trong 10 hiệp Hoàng Cung của ta không bị hạ \n\n")
							+ "Thân phận của mi là quân dự bị, hãy chọn cứ điểm có thể vào. Chỉ cần gia nhập quân đội sẽ có thể tham gia quốc chiến. Tướng quân hoặc trên tướng quân có thể dùng quyền điều khiển đội ngũ.",
					6, true);
			setFlag(8, true);
		}

		if (phase == 2 && hasFlag(32)) {
			MenuScreen
					.showMessage("Vào giai đoạn chiến đấu, có thể mởi quân quyền-> Kiểm tra tình hình ->Xem chiến để xem tình hình chiến đấu của người chơi khác!");
			setFlag(32, false);
		}

		// The report describes the round just finished, so turn 4 yields a title for round 3.
		if (phase == 1 && hasFlag(16)) {
			String title = GameUtil.fillPlaceholder("Chiến báo hiệp đấu %U",
					(currentTurn - 1) + "");
			StringBuffer sb = new StringBuffer();
			sb.append("              Bên công   :    Bên thủ\n");
			sb.append("Điểm binh lực   " + attackerPoints + "   :   "
					+ defenderPoints + "\n");
			sb.append("Hoàng Cung   " + getTowerStatus(0) + "   :   "
					+ getTowerStatus(6) + "\n");
			sb.append(" Tường Thành Trên   " + getTowerStatus(1) + "   :   "
					+ getTowerStatus(7) + "\n");
			sb.append("Tường Thành Dưới   " + getTowerStatus(2) + "   :   "
					+ getTowerStatus(8) + "\n");
			sb.append(" Tiễn Tháp Trên    " + getTowerStatus(3) + "   :   "
					+ getTowerStatus(9) + "\n");
			sb.append(" Tiễn Tháp Giữa    " + getTowerStatus(4) + "   :   "
					+ getTowerStatus(10) + "\n");
			sb.append(" Tiễn Tháp Dưới   " + getTowerStatus(5) + "   :   "
					+ getTowerStatus(11) + "\n");
			MenuScreen.showDialog(title, sb.toString(), 6, true);
			setFlag(16, false);
		}

		if (gameCanvas != null) {
			int x = MainCanvas.pointerX(MainCanvas.pointerUpPos);
			int y = MainCanvas.pointerY(MainCanvas.pointerUpPos);
			// Coordinates of -1 mean no pointer release this frame.
			if (x != -1 && y != -1) {
				Painter.addTouchEffect(x, y, 1);

				Group t;
				if ((t = gameCanvas.getContent()) != null) {
					Widget btn = t.findAt(x, y);
					if (btn != null) {
						gameCanvas.setFocus(btn);
						MenuScreen.activateWidget(btn);
						gameCanvas.setState(0);
					}
				}
			}
		}

		if (gameCanvas != null) {
			gameCanvas.update(key);
		}

		// Polling waits while the packet source is busy; after a send the next poll is five
		// seconds later.
		if (PacketFactory.packetSource != null && PacketFactory.packetSource.isBusy()) {
			return;
		}
		if (System.currentTimeMillis() < nextPollTime) {
			return;
		}
		PacketFactory.sendAndWait(PacketFactory.createPollRequest());
		nextPollTime = System.currentTimeMillis() + 5 * 1000;
	}

	
	/**
	 * Draw order is screen, army marker, header, structures, then the spectator banner on top.
	 */
	public final void paint(Graphics g) {
		if (gameCanvas != null) {
			gameCanvas.paint(g);
		}

		if (army != null && army.getSprite() != null) {
			byte battleSlot;
			if (slotIndex >= 0 && slotIndex < 12) {
				battleSlot = slotIndex;
			} else {
				battleSlot = (byte) (hasFlag(2) ? 0 : 6);
			}
			// Marker sits at the slot's bottom centre: rect (40,60,30,50) gives (55,110). Anchor
			// 20 is top-left in the MIDP Graphics constants.
			int ax = towerPositions[battleSlot][0]
					+ towerPositions[battleSlot][2] / 2;
			int ay = towerPositions[battleSlot][1]
					+ towerPositions[battleSlot][3];
			army.getSprite().draw(g, ax, ay);
		}

		int rt = headerPositions[0][0];
		int ty = headerPositions[0][1];
		Painter.drawBorderedString(g, 0, 16777215, GameUtil.fillPlaceholder("Số hiệp: %U",
				currentTurn + "/" + totalTurns), rt, ty, 20);
		ty += GameUtil.lineHeight + 1;
		String phaseName = "Chưa biết";
		if (phase == 1) {
			phaseName = "Chuẩn bị";
		} else if (phase == 2) {
			phaseName = "Chiến đấu";
		}
		String field = phaseName + ":";
		Painter.drawBorderedString(g, 0, 16777215, field, rt, ty, 20);
		// Countdown starts 5 px after the phase label.
		rt += GameUtil.font.stringWidth(field) + 5;
		// Past the deadline a waiting text shows until the server sends a new phase.
		if (System.currentTimeMillis() > phaseEndTime) {
			Painter.drawBorderedString(g, 0, 16777215, "Hãy đợi ", rt, ty, 20);
		} else {
			GameUtil.drawCountdown(g, phaseEndTime, rt, ty, 20);
		}
		rt = headerPositions[1][0];
		ty = headerPositions[1][1];
		Painter.drawBorderedString(g, 0, 16777215, attackerPoints + "", rt, ty, 20);
		rt = headerPositions[2][0];
		ty = headerPositions[2][1];
		Painter.drawBorderedString(g, 0, 16777215, defenderPoints + "", rt, ty, 20);

		paintTowers(g);

		if (!participating) {
			Painter.drawBorderedString(g, 0, 16776960, "Trong hình thức xem chiến ",
					MainCanvas.centerX, MainCanvas.centerY, 17);
		}
	}

	
	/**
	 * Only structures whose type is a valid slot are drawn; icon width and height come from the
	 * sheet calls on frames 6 and 7.
	 */
	private void paintTowers(Graphics g) {
		if (fortifications == null || spriteSheet == null) {
			return;
		}
		for (int i = 0; i < fortifications.length; i++) {
			Equipment item;
			byte t;
			if ((item = fortifications[i]) != null && (t = item.type) >= 0
					&& t < towerPositions.length) {
				if (item.category > 0) {
					int ax = towerPositions[t][0] + 5;
					// Icons start two thirds down the rect minus 10; e.g. height 50 gives 50/3=16,
					// doubled 32, so y+22.
					int ay = towerPositions[t][1]
							+ (towerPositions[t][3] / 3 << 1) - 10;
					int tx = ax;
					int ty = ay;
					int w = spriteSheet.isSpecialMode(6);
					int h = spriteSheet.getSecondValue(6);
					// wraps to a second row after four icons
					for (int j = 0; j < item.category; j++) {
						spriteSheet.draw(g, 6, tx, ty, 0, 20);
						tx += w - 2;
						// After the fourth icon a new row starts, so a count of 6 draws four then
						// two, each step overlapping by 2 px.
						if (j == 3) {
							ty += h - 2;
							tx = ax;
						}
					}
				}

				// A vertical column near the right edge: frame 8 for each lost unit on top, then
				// frame 7 for each remaining; max 5 and durability 2 draw three frame-8 then two
				// frame-7, inside a white then black outline.
				if (item.durability > 0) {
					int ax = towerPositions[t][0] + towerPositions[t][2] - 15;
					int ay = towerPositions[t][1] + 5;

					int tx = ax;
					int ty = ay;
					int w = spriteSheet.isSpecialMode(7);
					int h = spriteSheet.getSecondValue(7);

					g.setColor(16777215);
					g.drawRect(tx - 1, ty - 1, w + 1, h * item.maxDurability
							+ 1);
					g.setColor(0);
					g.drawRect(tx - 2, ty - 2, w + 3, h * item.maxDurability
							+ 3);

					for (int j = 0; j < item.maxDurability - item.durability; j++) {
						spriteSheet.draw(g, 8, tx, ty, 0, 20);
						ty += h;
					}
					for (int j = 0; j < item.durability; j++) {
						spriteSheet.draw(g, 7, tx, ty, 0, 20);
						ty += h;
					}
				}
			}
		}
	}

	
	/**
	 * Sends a battle data request; nothing else happens here whether or not the send succeeds.
	 */
	public static void requestBattleData(boolean includeNews) {
		if (!PacketFactory.sendWithTimeout(PacketFactory.createBattleDataRequest(includeNews))) {
			return;
		}
	}

	
	/**
	 * A negative status carries an error string; status 1 only counts toward a resync, status 2
	 * ends the battle, any other status carries phase data. Non-1 statuses reset the skip counter.
	 */
	public static void handleBattleMessage(Packet packet) {
		if (packet == null) {
			return;
		}
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.showError(packet.readString());
			return;
		}

		Siege battle;
		if ((battle = MainCanvas.gameMap) == null) {
			return;
		}
		if (status == 1) {
			battle.skipCount++;
			// Counts 1 to 3 do nothing; the fourth sends a resync and restarts the count.
			if (battle.skipCount > 3) {
				battle.skipCount = 0;
				PacketFactory.sendWithTimeout(PacketFactory.createResyncRequest());
			}
			return;
		}
		battle.skipCount = 0;
		if (status == 2) {
			endBattle(false);
			return;
		}
		battle.readPhaseData(packet);
	}

	
	/**
	 * Events 1 and 2 both end the battle as succeeded; only event 0 carries data, and other values
	 * are ignored.
	 */
	public static void handleBattleUpdate(Packet packet) {
		byte event;
		if ((event = packet.readByte()) == 1) {
			endBattle(true);
			return;
		}
		if (event == 2) {
			endBattle(true);
			return;
		}
		if (event != 0) {
			return;
		}
		Siege gb;
		if ((gb = MainCanvas.gameMap) == null) {
			return;
		}
		// Per-structure durability updates, followed by player hp and sp.
		byte towerCount = packet.readByte();
		for (int i = 0; i < towerCount; i++) {
			byte type = packet.readByte();
			int durability = packet.readByte();
			Equipment tower=gb.findTower(type);
			if (tower != null) {
				tower.durability = (byte) (durability & 0xFFFF);
			}
		}

		int hp = packet.readInt();
		int sp = packet.readInt();
		Player2 player = AccountManager.player;
		if (player != null) {
			player.hp = hp;
			player.sp = sp;
		}
		int petHp;
		// A negative pet hp means no pet sp follows.
		if ((petHp = packet.readInt()) >= 0) {
			int petSp = packet.readInt();
			Pet pet;
			if ((pet = (Pet) player.getCompanion()) != null) {
				pet.hp = petHp;
				pet.sp = petSp;
			}
		}

		// Redraws the formation with the new values.
		MenuScreen.openPanelFour();
		MenuScreen.refreshFormation(gb.gameCanvas, false);
	}

	
	/**
	 * Returns the new candidate vector and the server's version as an Integer, or null if the send
	 * fails or no response arrives; candidates is replaced only after a response.
	 */
	public static Object[] fetchCandidates(Siege battle, int mode, int param1, int param2) {
		if (!PacketFactory
				.sendWithTimeout(PacketFactory.createCandidateRequest(mode, param1, param2))) {
			return null;
		}
		Packet response;
		if ((response = PacketFactory.readResponse()) == null) {
			return null;
		}
		short version = response.readShort();
		byte count = response.readByte();
		battle.candidates = new Vector();
		for (int i = 0; i < count; i++) {
			battle.candidates.addElement(ItemList.read(response));
		}
		return new Object[] { battle.candidates, new Integer(version) };
	}

	
	/**
	 * On a successful send, fortId becomes slotIndex so paint moves the marker there; the side
	 * wording comes from getSideName.
	 */
	public static void enlistInBattle(MenuScreen parent, Siege battle, int fortId) {
		if (!PacketFactory.sendWithTimeout(PacketFactory.createJoinRequest(fortId,
				AccountManager.getPlayerId()))) {
			return;
		}
		if (parent != null) {
			parent.setState(121);

		}
		if (battle != null) {
			battle.slotIndex = (byte) fortId;
		}
		String side = "Thủ giữ";
		if (battle != null) {
			side = battle.getSideName(fortId);
		}
		MenuScreen.showMessage(GameUtil.fillPlaceholder(
				"Mi đã gia nhập quân đoàn %U, hãy đợi mọi quân đội chuẩn bị xong, quốc chiến sẽ bắt đầu!",
				side + getTowerName(fortId, false)));
	}

	
	/**
	 * Requires the connection gate, a non-null army and a rank of 1 to 4 before sending; on
	 * success marks the army and stores idx as its level.
	 */
	public static void assignTroop(MenuScreen parent, int idx, ItemList army) {
		if (!ConnectionGate.canStart()) {
			return;
		}
		if (army == null) {
			return;
		}
		if (!isCommanderRank(AccountManager.player)) {
			MenuScreen.showMessage("Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
			return;
		}
		if (!PacketFactory.sendWithTimeout(PacketFactory.createJoinRequest(idx,
				army.currentKind()))) {
			return;
		}
		army.setMode(1, true);
		army.level = (byte) idx;
		if (parent != null) {
			parent.setState(122);
		}
		MenuScreen.showMessage("Thành công vào quân đội ");
	}

	
	/**
	 * A confirm result of 20 aborts; otherwise a join request for slot -2 is sent and a successful
	 * send ends the battle.
	 */
	public static void leaveBattle(Siege battle) {
		if (battle == null) {
			return;
		}
		byte menuIdx;
		if ((menuIdx = MenuScreen.confirm(
				"Rời chiến trường ",
				battle.participating ? "Mi đồng ý rời khỏi chiến trường quốc chiến？"
						: "Mi đồng ý rời xem chiến không? ", 3)) == 20) {
			return;
		}

		// slot -2 tells the server the player leaves the battlefield
		if (!PacketFactory.sendWithTimeout(PacketFactory.createJoinRequest(-2,
				AccountManager.getPlayerId()))) {
			return;
		}
		endBattle(false);
	}

	
	/**
	 * Flag 2048 and an empty list are set before the request, so later calls do nothing until
	 * clearLists, even when the request fails.
	 */
	public static void loadRecruits(Siege battle) {
		if (battle == null) {
			return;
		}
		if (battle.hasFlag(2048)) {
			return;
		}
		battle.setFlag(2048, true);
		battle.recruitList = new Vector();
		if (!PacketFactory.sendWithTimeout(PacketFactory.createRecruitListRequest())) {
			return;
		}
		Packet p;
		if ((p = PacketFactory.readResponse()) == null) {
			return;
		}
		byte count = p.readByte();
		for (int i = 0; i < count; i++) {
			byte minLevel;
			// An entry whose first byte is not positive consists of that byte only; others carry a
			// count byte, an int id and a name.
			if ((minLevel = p.readByte()) > 0) {
				byte count2 = p.readByte();
				int skillId = p.readInt();
				String skillName = p.readString();
				ItemList gk = new ItemList();
				gk.lastIndex = minLevel;
				gk.level = count2;
				gk.current = new MapItem(skillId, skillName);
				battle.recruitList.addElement(gk);
			}
		}
	}

	
	/**
	 * Guarded by flag 4096 like loadRecruits, but historyList is replaced only after a response.
	 * Each turn adds a header line followed by its messages in one flat list.
	 */
	public static void loadHistory(Siege battle) {
		if (battle == null) {
			return;
		}
		if (battle.hasFlag(4096)) {
			return;
		}
		battle.setFlag(4096, true);
		if (!PacketFactory.sendWithTimeout(PacketFactory.createHistoryRequest(-1))) {
			return;
		}
		Packet res;
		if ((res = PacketFactory.readResponse()) == null) {
			return;
		}
		battle.historyList = new Vector();
		byte turns = res.readByte();
		for (int i = 0; i < turns; i++) {
			byte turnNum = res.readByte();
			byte msgCount = res.readByte();
			battle.historyList.addElement(GameUtil.fillPlaceholder("Hiệp %U: ",
					turnNum + ""));
			for (int j = 0; j < msgCount; j++) {
				battle.historyList.addElement(res.readString());
			}
		}
	}

	
	public final boolean isPreparing() {
		return phase == 1;
	}

	
	/**
	 * Resets both lists and their flags so the next load fetches again.
	 */
	public final void clearLists() {
		recruitList = null;
		setFlag(2048, false);
		historyList = null;
		setFlag(4096, false);
	}

	
	/**
	 * False when the slot has no structure; slots 0, 1, 2, 6, 7 and 8 need one of two other
	 * structures to report isDestroyed, e.g. slot 0 needs 1 or 2, and any other found slot is
	 * true.
	 */
	public final boolean isTowerAvailable(int idx) {
		Equipment tower;
		if ((tower = findTower(idx)) == null) {
			return false;
		}
		switch (idx) {
		case 0:
			return hasAvailableTower(new int[] { 1, 2 });
		case 1:
			return hasAvailableTower(new int[] { 3, 4 });
		case 2:
			return hasAvailableTower(new int[] { 5, 4 });
		case 6:
			return hasAvailableTower(new int[] { 7, 8 });
		case 7:
			return hasAvailableTower(new int[] { 9, 10 });
		case 8:
			return hasAvailableTower(new int[] { 11, 10 });
		}
		return true;
	}

	
	private boolean hasAvailableTower(int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			Equipment tower;
			if ((tower = findTower(indices[i])) != null && tower.isDestroyed()) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Linear search returning the first structure whose type equals idx, or null.
	 */
	public final Equipment findTower(int idx) {
		for (int i = 0; i < fortifications.length; i++) {
			Equipment tower;
			if ((tower = fortifications[i]) != null && tower.type == idx) {
				return tower;
			}
		}
		return null;
	}

	
	public final String getSideName(int idx) {
		if (isOppositeSide(idx)) {
			return "Tiến công";
		}
		return "Thủ giữ";
	}

	
	/**
	 * "0" when no structure has that type.
	 */
	private String getTowerStatus(int idx) {
		Equipment tower;
		if ((tower = findTower(idx)) != null) {
			return tower.getDurabilityLabel();
		}
		return "0";
	}

	
	/**
	 * Clearing gameMap makes later static handlers return early; a succeeded end in scene 31 shows
	 * a message, any other end adds effect 13.
	 */
	private static void endBattle(boolean succeeded) {
		MainCanvas.gameMap = null;
		Painter.reset();
		if (succeeded && MainCanvas.sceneId == 31) {
			PopupManager.addMessage("Quốc chiến đã kết thúc!");
			return;
		}
		AccountManager.addEffect(13);
	}

	
	/**
	 * True only for a non-null player of rank 1 to 4 inclusive.
	 */
	public static boolean isCommanderRank(Player2 player) {
		byte station;
		if (player != null && (station = player.getRank()) >= 1 && station <= 4) {
			return true;
		}
		return false;
	}
}
