/*
 * Runs the client side of a twelve-site siege battle: it parses the battle setup and the per-phase
 * status from server packets, keeps the site list, and draws sites, powers, the round counter and
 * a countdown each frame. readInfo fills the state, init builds the screen and the marker for the
 * player's army, and update and paint are then called each frame. Packets passed to the static
 * handlers refresh site hit points, status and scores, or leave the battle. A single int of flags
 * holds one-shot notices, the side we are on, and guards against reloading cached lists.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Battle {
	private long nextSyncTime;
	/**
	 * Site the local army has joined; -1 means none, and paint then falls back to the side's
	 * palace site.
	 */
	private byte joinedSite = (byte) -1;
	/**
	 * Flag bits: 2 marks our side, 4 arms the ten-second notice, 8 marks the intro dialog as
	 * shown, 16 and 32 queue the round report and the battle-phase notice, and 2048 and 4096 mark
	 * the army list and round log as loaded.
	 */
	private int flags;
	private byte cycle;
	private byte totalCycles;
	private byte phase;
	private long phaseEndTime;
	private short attackPower;
	private short defensePower;
	public UnitInfo[] sites;

	private boolean participating;
	
	public ScreenBuilder world;

	private Piece pendingArmy;
	public FrameSprite resources;
	/**
	 * Screen anchors: row 0 for the round and phase text, row 1 for attack power, row 2 for
	 * defense power.
	 */
	public int[][] infoPositions = new int[3][2];
	/**
	 * One rectangle per site type, as x, y, width, height; paint and paintSites index it by type.
	 */
	public int[][] siteRects = new int[12][4];
	public Vector entryList;
	public Vector extraList;
	public Vector spareList;
	public Vector armyList;
	public Vector roundLog;
	public int capturedCount;
	
	/**
	 * Consecutive status packets with code 1; the fourth one in a row triggers a map request.
	 */
	private int skipCount = 0;

	/**
	 * Sites 0 to 5 form the attack side and 6 to 11 the defense side.
	 */
	public static boolean isAttackSite(int site) {
		return site >= 0 && site <= 5;
	}

	// true when the site belongs to the side opposite to ours
	public final boolean isEnemySite(int site) {
		// The result flips with flag 2. With flag 2 set, site 7 is an enemy and site 3 is not;
		// with it clear, the reverse holds.
		boolean flagged = this.hasFlag(2);
		boolean attackSite = isAttackSite(site);
		return (flagged && !attackSite) || (!flagged && attackSite);
	}

	public static String getSiteName(int site, boolean withSide) {
		
		String name = "Kiến trúc";
	      // Each pair of sites, one on each side, shares a name, so 0 and 6 both map to the palace
	      // name.
	      switch(site) {
	      case 0:
	      case 6:
	         name = "Hoàng Cung ";
	         break;
	      case 1:
	      case 7:
	         name = " Trường Thành Trên";
	         break;
	      case 2:
	      case 8:
	         name = "Trường Thành Dưới";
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
	      default:
	         name = "Kiến trúc";
	      }
	
	      // The suffix comes from isAttackSite and not from flag 2, so it names the fixed side,
	      // not our side.
	      if (withSide) {
	         name = new StringBuffer().append(name).append(isAttackSite(site) ? "(Công)" : "(Thủ)").toString();
	      }
	
	      return name;
	}

	private void setFlag(int flag, boolean on) {
		this.flags = StringUtil.setBit(on, flag, this.flags);
	}

	public final boolean hasFlag(int flag) {
		return StringUtil.hasBit(flag, this.flags);
	}

	/**
	 * Flag 4 is set first, so the ten-second warning can show in the first preparation phase.
	 */
	public final void init() {
		this.setFlag(4, true);
		this.loadScreen();

		try {
			Piece player = AccountManager.localPlayer;
			if (player == null) {
				return;
			} else {
				Icon view = player.getView();
				Piece owner;
				// A found group owner with a view replaces the player's own view as the source for
				// the army marker.
				if ((owner = AccountManager.getCharacter(player.getGroupId())) != null && owner.getView() != null) {
					view = owner.getView();
				}

				this.pendingArmy = new Piece((byte) 3);
				this.pendingArmy.setStance((byte) 0);
				// Flag 2 is written by readInfo, so the stance matches our side only if readInfo
				// ran before init.
				if (!this.hasFlag(2)) {
					this.pendingArmy.setStance((byte) 1);
				}

				this.pendingArmy.setView(Icon.derive(view, true));
				this.pendingArmy.setSelected(false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false on any read error, possibly with sites already replaced. Flag 1 is set only
	 * after the whole packet has parsed.
	 */
	public final boolean readInfo(Packet packet) {
		try {
			// Leading boolean is read and discarded to keep the stream aligned.
			packet.readBoolean();
			this.participating = packet.readBoolean();
			this.totalCycles = packet.readByte();
			this.setFlag(2, packet.readBoolean());
			byte siteCount = packet.readByte();
			this.sites = new UnitInfo[siteCount];

			// Each site record is four bytes: type, hp, maxHp, rank. Hit points arrive as single
			// bytes.
			for (byte index = 0; index < siteCount; ++index) {
				byte type = packet.readByte();
				short hp = (short) packet.readByte();
				short maxHp = (short) packet.readByte();
				byte rank = packet.readByte();
				UnitInfo site = new UnitInfo(type, hp, maxHp);
				site.rank = rank;
				this.sites[index] = site;
			}

			readStatus(packet);
			byte bonusCount = packet.readByte();

			for (int i = 0; i < bonusCount; ++i) {
				byte type = packet.readByte();
				short offense;
				short offenseBonus = 0;
				short defense;
				short defenseBonus = 0;
				// A bonus short follows only when its base value is above zero. A zero or negative
				// value leaves the bonus at 0 and reads nothing more.
				if ((offense = (short) packet.readByte()) > 0) {
					offenseBonus = packet.readShort();
				}
				if ((defense = (short) packet.readByte()) > 0) {
					defenseBonus = packet.readShort();
				}
				UnitInfo site;
				// Records whose type matches no site are still read fully, so the stream stays
				// aligned, and are then dropped.
				if ((site = this.findSite(type)) != null) {
					site.offense = offense;
					site.offenseBonus = offenseBonus;
					site.defense = defense;
					site.defenseBonus = defenseBonus;
				}
			}

			this.setFlag(1, true);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private final boolean loadScreen() {
		try {
			this.world = ScreenBuilder.create(130);
			Panel.create(this.world).setWar(this);
			this.world.initHandler();
			this.world.center();
			this.resources = FrameSprite.load("/common/", (short) 12);
			ScreenBuilder.showBattleResult();
			MessageBoard.loadLayout(this.world, false);
			return ScreenBuilder.updateFormation2(this.world, true);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Phase 1 queues the battle-phase notice (flag 32) and phase 2 queues the round report (flag
	 * 16). update shows each one only after the phase changes, so each notice appears once per
	 * transition.
	 */
	private void readStatus(Packet packet) {
		this.cycle = packet.readByte();
		this.phase = packet.readByte();
		if (this.phase == 1) {
			this.setFlag(32, true);
		} else if (this.phase == 2) {
			this.setFlag(16, true);
		}

		int remaining = packet.readInt();
		// The server sends remaining milliseconds, which are turned into an absolute local
		// deadline. For example, 30000 received at local time T gives phaseEndTime T+30000.
		this.phaseEndTime = System.currentTimeMillis() + (long) remaining;
		this.attackPower = packet.readShort();
		this.defensePower = packet.readShort();
		this.joinedSite = packet.readByte();
		if (this.sites != null) {
			// Speed and range are cleared on every site first, so any site missing from the list
			// below shows no troop icons.
			for (int i = 0; i < this.sites.length; ++i) {
				UnitInfo site;
				if ((site = this.sites[i]) != null) {
					site.speed = (byte) 0;
					site.range = (byte) 0;
				}
			}
		}

		byte count = packet.readByte();

		for (int i = 0; i < count; ++i) {
			byte type = packet.readByte();
			byte speed = packet.readByte();
			byte range = packet.readByte();
			UnitInfo site;
			if ((site = this.findSite(type)) != null) {
				site.speed = speed;
				site.range = range;
			}
		}

		// Re-arming flag 4 during battle lets the next preparation phase warn once more at ten
		// seconds.
		if (this.phase == 2) {
			this.setFlag(4, true);
		}

	}

	public final void update(int input) {
		if (this.pendingArmy != null) {
			this.pendingArmy.refresh();
		}

		// 开始前时间10秒提示
		if ((this.phase == 1 && this.phaseEndTime - System.currentTimeMillis() < 10000L) && this.hasFlag(4)) {
			MessageBoard.addChat("/c00FF00Cách chiến đấu chưa tới 10s, hãy chuẩn bị!/p");
			this.setFlag(4, false);
		}

		// 首次进入战场弹窗
		if (!this.hasFlag(8)) {
			String title = GameStrings.getText(15);
			boolean flagged = this.hasFlag(2);
			String text = "Điều kiện thắng ( Đạt 1 trong các điều kiện）: \n1. Trong 10 hiệp công hạm được hoàng cung đối phương \n2.Trong 10 hiệp khiến điểm binh lực của đối phương giảm là 0\n";
			// The third win condition is added only when flag 2 is clear.
			if (!flagged) {
				text = new StringBuffer().append(text)
						.append("3. Trong 10 hiệp Hoàng Cung của ta không bị hạ \n\n")
						.toString();
			}
			ScreenBuilder.openDialogWithType(title, new StringBuffer().append(text)
					.append("Thân phận của mi là quân dự bị, hãy chọn cứ điểm có thể vào. Chỉ cần gia nhập quân đội sẽ có thể tham gia quốc chiến. Tướng quân hoặc trên tướng quân có thể dùng quyền điều khiển đội ngũ.")
					.toString(), 6, true);
			this.setFlag(8, true);
		}

		if (this.phase == 2 && this.hasFlag(32)) {
			ScreenBuilder.createError("Vào giai đoạn chiến đấu, có thể mởi quân quyền-> Kiểm tra tình hình ->Xem chiến để xem tình hình chiến đấu của người chơi khác!");
			this.setFlag(32, false);
		}

		// 动态显示战报
		if (this.phase == 1 && this.hasFlag(16)) {
			// The report comes after the round has advanced, so it is titled with cycle - 1. Cycle
			// 4 gives a report headed round 3.
			String title = GameUtil.fillPlaceholder("Chiến báo hiệp đấu %U",
					new StringBuffer().append(this.cycle - 1).append("").toString());
			StringBuffer report;
			((report = new StringBuffer()).append("              Bên công   :    Bên thủ\n"))
					.append(new StringBuffer().append("Điểm binh lực   ")
							.append(this.attackPower)
							.append("   :   ")
							.append(this.defensePower)
							.append("\n")
							.toString());

			// Each row pairs a site with its opposite: site n on the attack side and n+6 on the
			// defense side.
			report.append(new StringBuffer().append("Hoàng Cung   ").append(this.getSiteHp(0)).append("   :   ")
					.append(this.getSiteHp(6)).append("\n").toString());

			report.append(new StringBuffer().append(" Trường Thành Trên   ").append(this.getSiteHp(1))
					.append("   :   ")
					.append(this.getSiteHp(7))
					.append("\n")
					.toString());

			report.append(new StringBuffer().append("Trường Thành Dưới   ").append(this.getSiteHp(2))
					.append("   :   ")
					.append(this.getSiteHp(8))
					.append("\n")
					.toString());

			report.append(new StringBuffer().append(" Tiễn Tháp Trên    ").append(this.getSiteHp(3))
					.append("   :   ").append(this.getSiteHp(9)).append("\n").toString());

			report.append(new StringBuffer().append(" Tiễn Tháp Giữa    ").append(this.getSiteHp(4))
					.append("   :   ").append(this.getSiteHp(10)).append("\n").toString());

			report.append(new StringBuffer().append(" Tiễn Tháp Dưới   ").append(this.getSiteHp(5))
					.append("   :   ").append(this.getSiteHp(11)).append("\n").toString());

			ScreenBuilder.openDialogWithType(title, report.toString(), 6, true);
			this.setFlag(16, false);
		}

		if (this.world != null) {
			// A touch release is resolved against the world container. A hit selects the item,
			// runs its handler and notifies action 0.
			int x = MainCanvas.getPosX(MainCanvas.releasePos);
			int y = MainCanvas.getPosY(MainCanvas.releasePos);
			if (x != -1 && y != -1) {
				Painter.showTouch(x, y, 1);
				Container container;
				Component item;
				if ((container = this.world.getContainer()) != null && (item = container.findAt(x, y)) != null) {
					this.world.select(item);
					ScreenBuilder.handleItem(item);
					this.world.notifyAction(0);
				}
			}
		}

		if (this.world != null) {
			this.world.handleCommand(input);
		}

		// 每5000毫秒发送一次
		if (PacketFactory.listener != null && PacketFactory.listener.isBusy()) {
			return;
		}

		// nextSyncTime starts at 0, so the first call that passes the busy check sends at once;
		// later sends come at least 5000 ms apart.
		if (System.currentTimeMillis() < this.nextSyncTime) {
			return;
		}

		PacketFactory.sendPacket(PacketFactory.newPacketO());
		this.nextSyncTime = System.currentTimeMillis() + 5000L;
	}

	public final void paint(Graphics graphics) {
		if (this.world != null) {
			this.world.paint(graphics);
		}

		if (this.pendingArmy != null && this.pendingArmy.getView() != null) {
			byte site;
			// An out-of-range joinedSite, including -1, falls back to site 0 when flag 2 is set
			// and to site 6 otherwise.
			if (this.joinedSite >= 0 && this.joinedSite < 12) {
				site = this.joinedSite;
			} else {
				site = this.hasFlag(2) ? (byte) 0 : (byte) 6;
			}

			// The marker is anchored at the horizontal centre of the bottom edge. A rect {40, 20,
			// 30, 50} gives (55, 70).
			int armyX = this.siteRects[site][0] + this.siteRects[site][2] / 2;
			int armyY = this.siteRects[site][1] + this.siteRects[site][3];
			this.pendingArmy.getView().draw(graphics, armyX, armyY);
		}

		int x = this.infoPositions[0][0];
		int y = this.infoPositions[0][1];
		Painter.drawBorderedString(graphics, 0, 16777215, GameUtil.fillPlaceholder("Số hiệp: %U",
				new StringBuffer().append(this.cycle).append("/").append(this.totalCycles).toString()), x, y,
				20);

		y += GameUtil.fontHeight + 1;
		String phaseName = "Chưa biết";
		if (this.phase == 1) {
			phaseName = "Chuẩn bị";
		} else if (this.phase == 2) {
			phaseName = "Chiến đấu";
		}

		String label = new StringBuffer().append(phaseName).append(":").toString();
		Painter.drawBorderedString(graphics, 0, 16777215, label, x, y, 20);
		x += GameUtil.font.stringWidth(label) + 5;
		// Once the deadline has passed, a waiting label replaces the countdown until the next
		// status packet sets a new deadline.
		if (System.currentTimeMillis() > this.phaseEndTime) {
			Painter.drawBorderedString(graphics, 0, 16777215, "Hãy đợi ", x, y, 20);
		} else {
			GameUtil.drawCountdown(graphics, this.phaseEndTime, x, y, 20);
		}

		x = this.infoPositions[1][0];
		y = this.infoPositions[1][1];
		Painter.drawBorderedString(graphics, 0, 16777215, new StringBuffer().append(this.attackPower).append("").toString(), x, y, 20);
		x = this.infoPositions[2][0];
		y = this.infoPositions[2][1];
		Painter.drawBorderedString(graphics, 0, 16777215, new StringBuffer().append(this.defensePower).append("").toString(), x, y, 20);
		this.paintSites(graphics);

		if (!this.participating) {
			Painter.drawBorderedString(graphics, 0, 16776960, "Trong hình thức xem chiến ", MainCanvas.centerX, MainCanvas.centerY, 17);
		}

	}

	/**
	 * Sites whose type falls outside siteRects are skipped, so a bad type from the server cannot
	 * index past the array.
	 */
	private void paintSites(Graphics graphics) {
		if (this.sites != null && this.resources != null) {
			for (int i = 0; i < this.sites.length; ++i) {
				UnitInfo site;
				byte type;
				if ((site = this.sites[i]) != null && (type = site.type) >= 0 && type < this.siteRects.length) {
					int startX;
					int startY;
					int drawX;
					int drawY;
					int frameWidth;
					int frameHeight;
					if (site.speed > 0) {
						startX = this.siteRects[type][0] + 5;
						// Troop icons start two-thirds of the way down the site, minus 10. A
						// height of 60 gives y + 40 - 10 = y + 30.
						startY = this.siteRects[type][1] + (this.siteRects[type][3] / 3 << 1) - 10;
						drawX = startX;
						drawY = startY;
						frameWidth = this.resources.isTypeFive(6);
						frameHeight = this.resources.getOffsetY(6);

						for (int n = 0; n < site.speed; ++n) {
							this.resources.drawFrame(graphics, 6, drawX, drawY, 0, 20);
							drawX += frameWidth - 2;
							// After the fourth icon the row wraps once, so speed 6 draws four
							// icons, then two below. This is the only wrap, so anything past eight
							// continues along the second row.
							if (n == 3) {
								drawY += frameHeight - 2;
								drawX = startX;
							}
						}
					}

					if (site.hp > 0) {
						startX = this.siteRects[type][0] + this.siteRects[type][2] - 15;
						startY = this.siteRects[type][1] + 5;
						drawX = startX;
						drawY = startY;
						frameWidth = this.resources.isTypeFive(7);
						frameHeight = this.resources.getOffsetY(7);
						graphics.setColor(16777215);
						// Two nested outlines, white inside and black outside, frame a column tall
						// enough for maxHp frames.
						graphics.drawRect(drawX - 1, drawY - 1, frameWidth + 1, frameHeight * site.maxHp + 1);
						graphics.setColor(0);
						graphics.drawRect(drawX - 2, drawY - 2, frameWidth + 3, frameHeight * site.maxHp + 3);

						// Empty frames are drawn first and filled ones below them, so the bar
						// empties from the top. maxHp 5 and hp 3 give two empty frames, then three
						// full.
						for (int n = 0; n < site.maxHp - site.hp; ++n) {
							this.resources.drawFrame(graphics, 8, drawX, drawY, 0, 20);
							drawY += frameHeight;
						}

						for (int n = 0; n < site.hp; ++n) {
							this.resources.drawFrame(graphics, 7, drawX, drawY, 0, 20);
							drawY += frameHeight;
						}
					}
				}
			}

		}
	}

	public static void sendRequest(boolean option) {
		Packet packet;
		if (!PacketFactory.sendAndWait(packet = PacketFactory.boolPacketB(option))) {
			return;
		}

	}

	public static void handleStatus(Packet packet) {
		if (packet == null) {
			return;
		}

		byte code;
		// A negative code carries a message string and nothing else.
		if ((code = packet.readByte()) < 0) {
			ScreenBuilder.createInfo(packet.readString());
			return;
		}

		Battle war = MainCanvas.war;
		if (war == null) {
			return;
		}

		// Code 1 increments the skip counter and returns. When it exceeds 3, on the fourth in a
		// row, a map request is sent and the counter resets. Any other code resets it.
		if (code == 1) {
			war.skipCount++;
			if (war.skipCount > 3) {
				war.skipCount = 0;
				Packet request;
				PacketFactory.sendAndWait(request = PacketFactory.newMapRequest());
			}
			return;
		} else {
			war.skipCount = 0;
		}

		if (code == 2) {
			exitWar(false);
		} else {
			war.readStatus(packet);
		}

	}

	public static void handleSiteUpdate(Packet packet) {
		byte code = packet.readByte();
		// Codes 1 and 2 both leave the battle with the end notice.
		if (code == 1) {
			exitWar(true);
		} else if (code == 2) {
			exitWar(true);
		} else if (code == 0) {
			Battle war;
			if ((war = MainCanvas.war) == null) {
				return;
			}

			byte count = packet.readByte();

			for (int i = 0; i < count; ++i) {
				byte type = packet.readByte();
				// Only hit points are updated here. maxHp stays as read by readInfo.
				byte hp = (byte) (packet.readByte() & '\uffff');
				UnitInfo site;
				if ((site = war.findSite(type)) != null) {
					site.hp = hp;
				}
			}

			int score = packet.readInt();
			int merit = packet.readInt();
			Player2 player;
			if ((player = AccountManager.localPlayer) != null) {
				player.warScore = score;
				player.warMerit = merit;
			}

			int petScore;
			// A negative pet score means no pet merit follows in the packet.
			if ((petScore = packet.readInt()) >= 0) {
				int petMerit = packet.readInt();
				Player2 pet;
				if ((pet = (Beast) player.getPet()) != null) {
					pet.warScore = petScore;
					pet.warMerit = petMerit;
				}
			}

			ScreenBuilder.showBattleResult();
			ScreenBuilder.updateFormation2(war.world, false);
		}
	}

	/**
	 * Returns {entries, total}, where total is the server-side count, which may be more than the
	 * entries in this page. entryList is replaced on every successful call.
	 */
	public static Object[] fetchEntries(Battle war, int type, int start, int count) {
		Packet packet;
		if (!PacketFactory.sendAndWait(packet = PacketFactory.triplePacketD(type, start, count))) {
			return null;
		} else if ((packet = PacketFactory.getCurrent()) == null) {
			return null;
		} else {
			short total = packet.readShort();
			byte entryCount = packet.readByte();
			war.entryList = new Vector();

			for (int i = 0; i < entryCount; ++i) {
				war.entryList.addElement(ListingGroup.readEntries(packet));
			}

			return new Object[] { war.entryList, new Integer(total) };
		}
	}

	public static void joinSite(ScreenBuilder screen, Battle war, int site) {
		Packet packet;
		if (!PacketFactory.sendAndWait(packet = PacketFactory.tuplePacketL(site, AccountManager.getPlayerId()))) {
			return;
		}

		if (screen != null) {
			screen.notifyAction(121);
		}

		if (war != null) {
			// Recording the site moves the army marker drawn by paint to this site.
			war.joinedSite = (byte) site;
		}

		String side = "Thủ giữ";
		if (war != null) {
			side = war.getSideName(site);
		}

		ScreenBuilder.createError(GameUtil.fillPlaceholder(
				"Mi đã gia nhập quân đoàn %U, hãy đợi mọi quân đội chuẩn bị xong, quốc chiến sẽ bắt đầu!",
				new StringBuffer().append(side).append(getSiteName(site, false)).toString()));
	}

	public static void leave(Battle war) {
		if (war != null) {
			byte answer;
			if ((answer = ScreenBuilder.askWithType("Rời chiến trường ",
					war.participating ? "Mi đồng ý rời khỏi chiến trường quốc chiến？" : "Mi đồng ý rời xem chiến không? ",
					3)) != 20) {
				Packet packet;
				if (!PacketFactory.sendAndWait(packet = PacketFactory.tuplePacketL(-2, AccountManager.getPlayerId()))) {
					return;
				}

				exitWar(false);
			}
		}
	}

	public static void moveArmy(ScreenBuilder screen, int site, ListingGroup army) {
		if (!SessionCheck.verifySession()) {
			return;
		}
		if (army == null) {
			return;
		}
		if (!canCommand(AccountManager.localPlayer)) {
			ScreenBuilder.createError("Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
			return;
		}
		Packet packet;
		// The army is keyed by its firstKind. On success it is marked with state 1 and its mode is
		// set to the target site.
		if (!PacketFactory.sendAndWait(packet = PacketFactory.tuplePacketL(site, army.firstKind()))) {
			return;
		}
		army.updateState(1, true);
		army.mode = (byte) site;
		if (screen != null) {
			screen.notifyAction(122);
		}
		ScreenBuilder.createError("Thành công vào quân đội ");
	}

	public static void loadArmies(Battle war) {
		if (war == null) {
			return;
		}
		// Flag 2048 is set before the request, so a failed request also blocks reloading until
		// clearLists clears the flag.
		if (war.hasFlag(2048)) {
			return;
		}
		war.setFlag(2048, true);
		war.armyList = new Vector();

		Packet packet;
		if (!PacketFactory.sendAndWait(packet = PacketFactory.newPacketR())) {
			return;
		}
		if ((packet = PacketFactory.getCurrent()) == null) {
			return;
		}
		byte count = packet.readByte();

		for (int i = 0; i < count; ++i) {
			byte rank;
			// Only a positive rank is followed by mode, id and name; entries with rank 0 or below
			// are a single byte.
			if ((rank = packet.readByte()) > 0) {
				byte mode = packet.readByte();
				int pieceId = packet.readInt();
				String pieceName = packet.readString();
				ListingGroup army;
				(army = new ListingGroup()).rank = rank;
				army.mode = mode;
				army.current = new Piece(pieceId, pieceName);
				war.armyList.addElement(army);
			}
		}

	}

	public static void loadRoundLog(Battle war) {
		if (war == null) {
			return;
		}
		// Flag 4096 works the same way for the round log as flag 2048 does for armies.
		if (war.hasFlag(4096)) {
			return;
		}
		war.setFlag(4096, true);
		Packet packet;
		if (!PacketFactory.sendAndWait(packet = PacketFactory.negativePacketO(-1))) {
			return;
		}
		if ((packet = PacketFactory.getCurrent()) == null) {
			return;
		}
		war.roundLog = new Vector();
		byte roundCount = packet.readByte();

		for (int i = 0; i < roundCount; ++i) {
			byte round = packet.readByte();
			byte lineCount = packet.readByte();
			// Each round adds a header line and then its lineCount text lines to the same flat
			// Vector.
			war.roundLog.addElement(GameUtil.fillPlaceholder("Hiệp %U: ",
					new StringBuffer().append(round).append("").toString()));

			for (int n = 0; n < lineCount; ++n) {
				war.roundLog.addElement(packet.readString());
			}
		}

	}

	public final boolean isPreparing() {
		return this.phase == 1;
	}

	/**
	 * Drops both cached lists and their load flags, so the next loadArmies or loadRoundLog call
	 * fetches again.
	 */
	public final void clearLists() {
		this.armyList = null;
		this.setFlag(2048, false);
		this.roundLog = null;
		this.setFlag(4096, false);
	}

	/**
	 * Unknown types are not accessible. Palace 0 opens when site 1 or 2 is destroyed, site 1 when
	 * 3 or 4 is, site 2 when 5 or 4 is, and 6 to 8 mirror this with 7 to 11. Other sites are
	 * always open.
	 */
	public final boolean isAccessible(int type) {
		UnitInfo site;
		if ((site = this.findSite(type)) == null) {
			return false;
		} else {
			switch (type) {
			case 0:
				return this.anyDestroyed(new int[] { 1, 2 });
			case 1:
				return this.anyDestroyed(new int[] { 3, 4 });
			case 2:
				return this.anyDestroyed(new int[] { 5, 4 });
			}

			switch (type) {
			case 6:
				return this.anyDestroyed(new int[] { 7, 8 });
			case 7:
				return this.anyDestroyed(new int[] { 9, 10 });
			case 8:
				return this.anyDestroyed(new int[] { 11, 10 });
			default:
				return true;
			}
		}
	}

	private boolean anyDestroyed(int[] types) {
		for (int i = 0; i < types.length; ++i) {
			UnitInfo site;
			if ((site = this.findSite(types[i])) != null && site.isDestroyed()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear search by type, not by index; the first match wins.
	 */
	public final UnitInfo findSite(int type) {
		for (int i = 0; i < this.sites.length; ++i) {
			UnitInfo site;
			if ((site = this.sites[i]) != null && site.type == type) {
				return site;
			}
		}

		return null;
	}

	public final String getSideName(int site) {
		return this.isEnemySite(site) ? "Tiến công" : "Thủ giữ";
	}

	private String getSiteHp(int type) {
		UnitInfo site;
		// A site that cannot be found is reported as "0".
		return (site = this.findSite(type)) != null ? site.getHpText() : "0";
	}

	/**
	 * The notice shows only when requested and state is 31; otherwise event 13 is queued.
	 */
	private static void exitWar(boolean showNotice) {
		MainCanvas.war = null;
		Painter.reset();
		if (showNotice && MainCanvas.state == 31) {
			MessageBoard.addPopup("Quốc chiến đã kết thúc!");
		} else {
			AccountManager.queueEvent(13);
		}

	}

	public static boolean canCommand(Player2 player) {
		byte rank;
		// Ranks 1 to 4 inclusive may command armies; a null player may not.
		return player != null && (rank = player.getMilitaryRank()) >= 1 && rank <= 4;
	}

}
