/*
 * Runs the client side of a team dungeon: enter builds the instance from a server packet and
 * stores it in GameCanvas.alliance, handleUpdate applies later server state to that stored
 * instance, and exit clears it. Each frame, update shows one-time hints, reports the result of a
 * finished fight, forwards touch and key input to the battle screen, and polls the server every
 * five seconds. draw paints the battle screen, the player sprite under the selected group, and the
 * countdown, monster total and reward labels. Behaviour is driven by the bits in flags, which
 * startBattle and update set and clear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TeamDungeon
{
	/**
	 * Tests bits of flags through MathUtil; the bits used here are 1 (hint already shown), 2, 4
	 * and 8 (the failure state checked before and after a fight).
	 */
	private final boolean hasFlag(int mask)
	{
		return MathUtil.testFlag(mask, this.flags);
	}
	
	public final void setFlag(boolean enabled, int mask)
	{
		this.flags = MathUtil.updateFlag(enabled, mask, this.flags);
	}
	
	/**
	 * Out-of-range indexes and an unloaded group array both yield null instead of throwing.
	 */
	public final ItemStats getGroup(int index)
	{
		if (this.monsterGroups == null)
		{
			return null;
		}
		if (index >= 0 && index < this.monsterGroups.length)
		{
			return this.monsterGroups[index];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the first non-null group whose firstKind equals id, or null if none matches.
	 */
	private ItemStats findGroupById(int id)
	{
		if (this.monsterGroups == null)
		{
			return null;
		}
		for (int index = 0; index < this.monsterGroups.length; ++index)
		{
			ItemStats group;
			if ((group = this.monsterGroups[index]) != null && group.firstKind == id)
			{
				return group;
			}
		}
		
		return null;
	}
	
	/**
	 * Sums durability over all non-null groups, so three groups holding 4, 0 and 2 give 6; with no
	 * groups loaded it is 0.
	 */
	private int totalMonsters()
	{
		int total = 0;
		if (this.monsterGroups != null)
		{
			for (int index = 0; index < this.monsterGroups.length; ++index)
			{
				ItemStats group;
				if ((group = this.monsterGroups[index]) != null)
				{
					total += group.durability;
				}
			}
		}
		return total;
	}
	
	/**
	 * Reads, in order, the seconds-or-milliseconds offset to expiry, the reward points, one
	 * ignored byte, a group count, and then one byte, byte, short record per group. Any read
	 * failure, or a negative count that makes the array allocation throw, returns false so enter
	 * can report failure.
	 */
	private boolean loadState(Packet packet)
	{
		try
		{
			// The server sends a time remaining, which is turned into an absolute time so draw can
			// compare it with the clock directly.
			this.expireTime = packet.readInt() + System.currentTimeMillis();
			this.rewardPoints = packet.readInt();
			this.selectedIndex = -1;
			packet.readByte();
			byte count = packet.readByte();
			this.monsterGroups = new ItemStats[count];
			
			for (int index = 0; index < count; ++index)
			{
				ItemStats group;
				(group = new ItemStats()).firstKind = packet.readByte();
				group.flags = packet.readByte();
				group.durability = packet.readShort();
				group.secondKind = -1;
				this.monsterGroups[index] = group;
			}
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public final void update(int command)
	{
		if (this.dialog != null)
		{
			this.dialog.refresh();
		}
		
		// Bit 1 makes the entry hint appear only once per dungeon instance.
		if (!this.hasFlag(1))
		{
			String hint = "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 điểm Vinh Dự!";
			MenuScreen.showHint("Vào phó bản", "Hãy chọn quân đoàn quái vật tấn công!\nHạ quái trong phó bản nhận điểm vinh dự, điểm vinh dự có thể đổi trang bị đạo cụ. \nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 điểm Vinh Dự!");
			this.setFlag(true, 1);
		}
		
		// a battle in the selected group has finished
		if (this.hasFlag(2) && this.hasFlag(4))
		{
			if (this.hasFlag(8))
			{
				MenuScreen.createHelpWindow("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
			}
			else
			{
				// The matching group is found by secondKind, not by array position.
				byte selected = this.selectedIndex;
				ItemStats group = null;
				if (this.monsterGroups != null)
				{
					for (int index = 0; index < this.monsterGroups.length; ++index)
					{
						ItemStats candidate;
						if ((candidate = this.monsterGroups[index]) != null && candidate.secondKind == selected)
						{
							group = candidate;
							break;
						}
					}
				}
				
				if (group != null)
				{
					// Durability is never decremented below zero; for example 3 becomes 2, and the
					// menu then reports the group's flags as the level and 2 as the groups left.
					if (group.durability > 0)
					{
						--group.durability;
					}
					
					if (group.isDepleted())
					{
						MenuScreen.createHelpWindow("Quân đoàn quái vật đã bị tiêu diệt, hãy chọn quân đoàn quái khác!");
					}
					else
					{
						String message = GameUtils.fillPlaceholders("Tích điểm nhận được khi chiến thắng sẽ kết toán sau khi phó bản đoàn đội kiết thúc!\nQuái vật ở đây Lv %U\nCòn lại %U nhóm quái", new String[] {group.flags + "", group.durability + ""});
						Vector labels = new Vector();
						Vector actions = new Vector();
						// The option codes 30202 and 30203 are handled by ActionDispatcher when
						// chosen.
						MathUtil.addOption(labels, "Tiếp tục chiến đấu", actions, 30202);
						MathUtil.addOption(labels, TextTable.getText(147), actions, 30203);
						
						MenuScreen menu;
						if ((menu = MenuScreen.createMenu(message, MathUtil.toArray(labels), actions, ActionDispatcher.getInstance(), (byte)31, this.battle)) != null)
						{
							menu.setFlagBits(false, 16);
						}
					}
				}
			}
			
			// Clearing both bits makes the result message appear once per finished fight.
			this.setFlag(false, 2);
			this.setFlag(false, 4);
		}
		
		if (this.battle != null)
		{
			int pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
			int pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
			// A coordinate of -1 means no pointer release happened this frame.
			if (pointerX != -1 && pointerY != -1)
			{
				Painter.addTouchMark(pointerX, pointerY, 1);
				LayoutContainer body;
				if ((body = this.battle.getBody()) != null)
				{
					Widget widget = body.hitTestFocusable(pointerX, pointerY);
					if (widget != null)
					{
						this.battle.setFocus(widget);
						MenuScreen.activateItem(widget);
						this.battle.notifyHandler(0);
					}
				}
			}
		}
		
		if (this.battle != null)
		{
			this.battle.handleCommand(command);
		}

		// poll the dungeon state every 5 seconds while no request dialog is showing
		if (PacketBuilder.dialog == null || !PacketBuilder.dialog.isShowing())
		{
			long now = System.currentTimeMillis();
			// nextTickTime starts at zero, so the first update after entering polls at once.
			if (now >= nextTickTime)
			{
				PacketBuilder.sendRequest(PacketBuilder.newPacket14519());
				nextTickTime = System.currentTimeMillis() + 5000L;
			}
		}
	}
	
	public final void draw(Graphics g)
	{
		if (this.battle != null)
		{
			this.battle.paint(g);
		}
		
		int x = 0;
		int y = 0;
		if (this.dialog != null && this.dialog.getSprite() != null && this.selectedIndex >= 0 && this.monsterRects != null && this.selectedIndex < this.monsterRects.length)
		{
			// The sprite is anchored at the horizontal centre of the selected rectangle's bottom
			// edge; a rectangle {40, 60, 20, 30} gives (50, 90).
			x = this.monsterRects[this.selectedIndex][0] + this.monsterRects[this.selectedIndex][2] / 2;
			y = this.monsterRects[this.selectedIndex][1] + this.monsterRects[this.selectedIndex][3];
			this.dialog.getSprite().paint(g, x, y);
		}
		
		x = this.labelPositions[0][0];
		y = this.labelPositions[0][1];
		
		// Once the absolute expiry time has passed, a fixed white label replaces the countdown.
		if (System.currentTimeMillis() > this.expireTime)
		{
			// Anchor 20 is Graphics.TOP | Graphics.LEFT; colour 16777215 is 0xFFFFFF.
			Painter.drawText(g, 0, 16777215, "Kết thúc", x, y, 20);
		}
		else
		{
			GameUtils.drawCountdown(g, this.expireTime, x, y, 20, true);
		}
		
		x = this.labelPositions[1][0];
		y = this.labelPositions[1][1];
		Painter.drawFontText(g, this.font, 0, this.totalMonsters() + "", x, y, 0, 20);
		x = this.labelPositions[2][0];
		y = this.labelPositions[2][1];
		Painter.drawFontText(g, this.font, 0, this.rewardPoints + "", x, y, 0, 20);
		
		if (this.selectedIndex < 0)
		{
			// Shown only while no group is selected; 17 centres the text horizontally at its top.
			Painter.drawText(g, 0, 16776960, "Hãy chọn quân đoàn quái vật tấn công ", GameCanvas.centerX, GameCanvas.centerY, 17);
		}
	}
	
	public final String getDescription()
	{
		int personalPoints = 0;
		Player2 player;
		if ((player = AccountManager.player) != null)
		{
			// The third placeholder adds this dungeon's points to player stat 68, so 120 and 300
			// give 420.
			personalPoints = player.getStat(68);
		}
		
		String template = "Trận phó bản đoàn đội này điểm Vinh Dự: /c00FF00%U/p\nSố quái quân đoàn quái vật còn lại: /c00FF00%U/p\nTổng điểm vinh dự cá nhân: /c00FF00%U/p\nĐiểm vinh dự sẽ kết toán sau khi phó bản kết thúc.\nTrước khi kết thúc thời gian phó bản tiêu diệt mọi quái vật sẽ nhận đước x2 tích điểm!";
		return GameUtils.fillPlaceholders(template, new String[] {this.rewardPoints + "", this.totalMonsters() + "", this.rewardPoints + personalPoints + ""});
	}

	/**
	 * Bit 8 blocks any new fight and only shows the failure window.
	 */
	public static void startBattle(TeamDungeon dungeon, ItemStats group)
	{
		// A null dungeon skips this check and returns at the null check below.
		if (dungeon != null && dungeon.hasFlag(8)) {
			MenuScreen.createHelpWindow("Thất bại. Bạn bị đưa ra khỏi phó bản quân đoàn, hãy vào lại!");
			return;
		}
		
		if (dungeon == null || group == null) return;
		
		Packet request;
		// The request blocks until answered; on failure nothing about the dungeon changes.
		if (!PacketBuilder.sendAndWait(request = PacketBuilder.newPacket14520(group.firstKind))) return;
		
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) return;
		
		PacketBuilder.handleEnterMap(response);
		// Bit 2 records that a fight was started in the selected group; update acts on it once bit
		// 4 is also set.
		dungeon.selectedIndex = group.secondKind;
		dungeon.setFlag(true, 2);
	}
	
	public static void handleUpdate(Packet packet)
	{
		if (packet == null)
		{
			return;
		}
		
		// 1 and 2 close the dungeon, 0 carries a state update
		byte type;
		// Types other than 0, 1 and 2 are read and ignored.
		if ((type = packet.readByte()) == 1)
		{
			exit(false);
		}
		else if (type == 2)
		{
			exit(false);
		}
		else if (type == 0)
		{
			TeamDungeon dungeon;
			if ((dungeon = GameCanvas.alliance) == null)
			{
				return;
			}
			
			// Same layout as the first fields of loadState, except that the selection byte is a
			// group id resolved through findGroupById.
			dungeon.expireTime = packet.readInt() + System.currentTimeMillis();
			dungeon.rewardPoints = packet.readInt();
			byte value = packet.readByte();
			ItemStats group;
			if ((group = dungeon.findGroupById(value)) != null)
			{
				dungeon.selectedIndex = group.secondKind;
			}
			else
			{
				dungeon.selectedIndex = -1;
			}
			
			value = packet.readByte();
			
			for (int index = 0; index < value; ++index)
			{
				// Both fields are read even for unknown ids so later records stay aligned in the
				// packet.
				byte groupId = packet.readByte();
				short remaining = packet.readShort();
				if ((group = dungeon.findGroupById(groupId)) != null)
				{
					group.durability = remaining;
				}
			}
			
			// The region list is rebuilt after every state update.
			MenuScreen.updateRegionList(dungeon.battle, false);
		}
	}
	
	public static void exit(boolean flag)
	{
		// With the stored instance cleared, later type 0 updates are dropped by handleUpdate.
		GameCanvas.alliance = null;
		Effect.start((byte)0);
		Painter.reset();
		AccountManager.queueBox(13);
	}
	
	public static void enter(Packet packet)
	{
		if (packet == null)
		{
			return;
		}
		
		byte status;
		// A negative status carries an error text instead of dungeon state.
		if ((status = packet.readByte()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		
		TeamDungeon dungeon;
		if (!(dungeon = new TeamDungeon()).loadState(packet))
		{
			MenuScreen.createHelpWindow("Vào phó bản đoàn đội khởi tạo thất bại!");
			return;
		}
		
		Effect.start((byte)MathUtil.randomInt(1, 5));
		// Setup errors are swallowed, so the dungeon can still be installed with a null battle
		// screen; update and draw check for that.
		try 
		{
			dungeon.battle = MenuScreen.createScreen(200);
			PageNavigator.create(dungeon.battle).setScanner(dungeon);
			dungeon.battle.initHandler();
			dungeon.battle.centerRoot();
			dungeon.commonImages = Font2.load("/common/", (short)15);
			dungeon.font = Painter.getFont(2001);
			MenuScreen.enableOption4();
			NotificationManager.loadLayout(dungeon.battle, false);
			MenuScreen.updateRegionList(dungeon.battle, true);
		}
		catch (Exception ignored) {}

		try {
			Unit player;
			if ((player = AccountManager.player) != null) {
				Animation sprite = null;
				Unit groupLeader;
				// The group leader's sprite is preferred, falling back to the player's own.
				if ((groupLeader = AccountManager.getPlayerById(player.getGroupId())) != null) {
					sprite = groupLeader.getSprite();
				}

				if (sprite == null) {
					sprite = player.getSprite();
				}

				dungeon.dialog = new Unit((byte) 3);
				dungeon.dialog.setMoveMode((byte) 1);
				dungeon.dialog.setSprite(Animation.copy(sprite, true));
				dungeon.dialog.updateSprite(false);
			}
		} catch (Exception ignored) {}

		// Assigned last, so handleUpdate sees the dungeon only once loading has finished.
		GameCanvas.alliance = dungeon;
		AccountManager.queueBox(52);
	}

	public MenuScreen battle = null;
   public Font2 commonImages = null;
   /**
    * Loaded by loadState; each entry's durability is the number of monster groups it still has.
    */
   private ItemStats[] monsterGroups = null;
   /**
    * Group selected for battle, or -1 for none; draw also uses it as an index into monsterRects.
    */
   private byte selectedIndex;
   private Font2 font = null;
   /**
    * Absolute time in milliseconds at which the dungeon ends.
    */
   private long expireTime;
   private long nextTickTime;
   private int rewardPoints;
   private int flags;
   private Unit dialog = null;
   /**
    * Each row holds x, y, width and height, as read by draw.
    */
   public int[][] monsterRects = null;
   /**
    * Rows 0 to 2 place the countdown, the monster total and the reward points.
    */
   public int[][] labelPositions = new int[3][2];
}
