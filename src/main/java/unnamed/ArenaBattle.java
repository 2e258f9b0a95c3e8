/*
 * Runs the client side of an arena mode: entering it, reading server updates about it, and drawing
 * its timer and points. enter sends the join request, builds menu screen 205 and stores the new
 * ArenaBattle in GameCanvas.dungeon. The static handlers (readHeader, readResult, handleEnd,
 * showStartNotice) work on that shared instance and do nothing while it is null. Once per frame,
 * update polls the server every 5 seconds and draw paints the countdown and points. exit or close
 * clears GameCanvas.dungeon, which ends the mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ArenaBattle 
{
	
	/**
	 * Holds the Player2 roster from the last requestRoster call, which replaces the whole Vector
	 * on each call.
	 */
	private Vector entries;
	/**
	 * Set only when enter sent its own join request, so the welcome help window appears once, on
	 * the first showStartNotice afterwards.
	 */
	private boolean pendingNotice;
	public MenuScreen game;
	private ImageFont font;
	private long nextRefreshTime;
	private long nextSyncTime;
	/**
	 * Bitmask read by update: bit 1 shows the defeat message and bit 4 the victory message, and
	 * each bit is cleared once its message is shown.
	 */
	private int flags;
	/**
	 * Absolute wall-clock time in milliseconds when the arena ends; draw compares it with
	 * System.currentTimeMillis.
	 */
	private long endTime;
	private short points;
	private byte chances;
	/**
	 * Screen coordinates: row 0 places the countdown text and row 1 places the points text. Both
	 * rows start at (0, 0).
	 */
	public int[][] positions;
	public static byte stateFlag;
	public static byte modeFlag;
	/**
	 * Counts state-3 headers in a row; readHeader resets it on a refresh and on any state other
	 * than 1, 2 or 3.
	 */
	private int skipCount;
	
	public ArenaBattle()
	{
		entries = new Vector();
		pendingNotice = false;
		game = null;
		font = null;
		positions = new int[2][2];
		skipCount = 0;
	}
	
	private boolean hasFlag(int flag)
	{
		return Utils.hasFlag(flag, flags);
	}
	
	public final void setFlag(boolean enabled, int flag)
	{
		flags = Utils.setFlag(enabled, flag, flags);
	}
	
	/**
	 * With sendRequest false, no packet is sent and no result is read, so the caller has to supply
	 * the result block itself, as handleEnd does.
	 */
	public static void enter(byte arenaType, boolean sendRequest)
	{
		Packet resultPacket = null;
		if (sendRequest)
		{
			Packet request;
			(request = new Packet(14536)).writeByte(arenaType);
			boolean success;
			if (!Network.sendAndWait(request))
			{
				success = false;
			}
			else
			{
				Packet response;
				if ((response = Network.readResponse()) == null)
				{
					success = false;
				}
				else
				{
					byte status;
					// A negative status means the response carries an error text instead of the
					// result block.
					if ((status = response.readByte()) < 0)
					{
						MenuScreen.createHelpWindow(response.readString());
						success = false;
					}
					else
					{
						resultPacket = response;
						success = true;
					}
				}
			}
			byte result;
			// Any failure (send, missing response or negative status) returns before a screen is
			// built.
			if ((result = ((byte) (success ? 1 : 0))) == 0)
			{
				return;
			}
		}
		ArenaBattle arena;
		(arena = new ArenaBattle()).game = MenuScreen.createScreen(205);
		PageNavigator navigator;
		(navigator = PageNavigator.create(arena.game)).setSorter(arena);
		navigator.pageSize = 0;
		LayoutContainer container;
		// If screen 205 has no field 20501, this returns before GameCanvas.dungeon is set, so no
		// arena becomes active.
		if ((container = arena.game.getEditField(20501)) == null)
		{
			return;
		}
		navigator.setItemsPerPage(container.childCount());
		arena.game.initHandler();
		arena.font = Painter.getFont(2001);
		try
		{
			MenuScreen.enableOption4();
		}
		catch (Exception ee)
		{
			
		}
		// Has to come before readResult, because readResult writes into GameCanvas.dungeon and not
		// into a local instance.
		GameCanvas.dungeon = arena;
		readResult(resultPacket);
		AccountManager.queueBox(54);
		arena.game.centerRoot();
		MenuScreen.updateCompareList(arena.game, true);
		if (sendRequest)
		{
			arena.pendingNotice = true;
		}
	}
	
	/**
	 * Field order matters: arena type, result block, then an int that is read and discarded;
	 * the screen is rebuilt before the result block is read.
	 */
	public static void handleEnd(Packet packet)
	{
		byte arenaType;
		if (packet == null)
		{
			return;
		}
		arenaType = packet.readByte();
		enter(arenaType, false);
		readResult(packet);
		packet.readInt();
	}
	
	/**
	 * Returns null on any failure; on success returns {roster Vector, Integer total}. The request
	 * is written as type byte, page byte, start-index short.
	 */
	public static Object[] requestRoster(MenuScreen screen, ArenaBattle arena, int arenaType, int page, int startIndex)
	{
		Player2 player;
		if (screen == null)
		{
			return null;
		}
		Object[] objects;
		if ((objects = (arena == null) ? null : new Object[2]) == null)
		{
			return null;
		}
		Packet request;
		(request = new Packet(14537)).writeByte((byte) arenaType);
		request.writeByte((byte) page);
		request.writeShort((short) startIndex);
		if (!Network.sendAndWait(request))
		{
			return null;
		}
		Packet response;
		if ((response = Network.readResponse()) == null)
		{
			return null;
		}
		byte status;
		if ((status = response.readByte()) < 0)
		{
			MenuScreen.createHelpWindow(response.readString());
			return null;
		}
		// The total is the size of the full roster, while count is how many entries this page
		// holds; count is a signed byte, so a value above 127 would read as negative and add no
		// entries.
		int total = response.readInt();
		byte count = response.readByte();
		arena.entries = new Vector();
		for (int index = 0;index < count;index++)
			{
			Packet reader;
			if ((reader = response) == null)
			{
				player = null;
				
			}
			else
			{
				Player2 entry;
				(entry = new Player2()).setId(reader.readInt());
				entry.setName(reader.readString());
				entry.setLevel(reader.readInt());
				entry.setJob(reader.readByte());
				entry.setGender(reader.readByte());
				entry.arenaPoints = reader.readInt();
				entry.arenaRank = reader.readInt();
				entry.challengeState = reader.readByte();
				player = entry;
			}
			if ((player == null))
			{
				continue;
			}
			arena.entries.addElement(player);
		}
		objects[0] = arena.entries;
		objects[1] = new Integer(total);
		return objects;
	}
	
	public final Player2 getEntry(int index)
	{
		if (entries == null || entries.isEmpty())
		{
			return null;
		}
		if (Utils.isIndexInvalid(index, entries))
		{
			return null;
		}
		return (Player2) entries.elementAt(index);
	}
	
	/**
	 * Reloads the current page of the arena's navigator; it also runs on every five-minute sync
	 * from update and after a rank change.
	 */
	public static void showStartNotice()
	{
		ArenaBattle arena;
		PageNavigator navigator;
		if ((arena = GameCanvas.dungeon) == null)
		{
			return;
		}
		if ((navigator = arena.game.getView()) == null)
		{
			return;
		}
		navigator.loadPage();
		if (arena.pendingNotice)
		{
			arena.pendingNotice = false;
			MenuScreen.createHelpWindow("Chào mừng tới đấu trường, mí có thể /cFFFF00khiêu chiến đối thủ trong đấu trường /p, thắng sẽ nhận được tích điểm để đổi phần thưởng phong phú!");
		}
	}
	
	public static void readHeader(Packet packet)
	{
		ArenaBattle arena;
		if (packet == null)
		{
			return;
		}
		if ((arena = GameCanvas.dungeon) == null)
		{
			return;
		}
		// 1 and 2 close the arena, 3 counts missed updates, 0 carries new results
		byte state;
		if ((state = packet.readByte()) == 1)
		{
			close(false);
		}
		else if (state == 2)
		{
			close(false);
		}
		else if (state == 3)
		{
			arena.skipCount += 1;
			// Example: from 0, four state-3 headers in a row bring the count to 4, which is above
			// 3, so a refresh packet is sent and the count goes back to 0.
			if (arena.skipCount > 3)
			{
				arena.skipCount = 0;
				Packet request;
				Network.sendAndWait(request = Network.createRefreshPacket());
			}
		}
		else
		{
			arena.skipCount = 0;
			if (state == 0)
			{
				readResult(packet);
			}
		}
	}
	
	/**
	 * Reads remaining time, points and chances in that order; it writes into GameCanvas.dungeon,
	 * and does nothing if none is set.
	 */
	private static void readResult(Packet packet)
	{
		ArenaBattle arena;
		if (packet == null)
		{
			return;
		}
		if ((arena = GameCanvas.dungeon) == null)
		{
			return;
		}
		// The server sends the remaining time; adding it to the current time turns it into an
		// absolute end. For example, 60000 gives an end one minute from now.
		arena.endTime = packet.readInt() + System.currentTimeMillis();
		arena.points = packet.readShort();
		arena.chances = packet.readByte();
	}
	
	/**
	 * The order within one call is: pending result messages, then the touch release, then the key
	 * command, then network polling, which is skipped while a network dialog is showing.
	 */
	public final void update(int command)
	{
		int pointerY;
		int pointerX;
		if (hasFlag(1))
		{
			MenuScreen.createHelpWindow(GameUtils.fillPlaceholders("Mi chiến bại\nLần thì đấu này nhận được số điểm chiến đấu là /cff0000%U điểm/p\nMi còn /c00FF00%U lần/p khiêu chiến", new String[]{ new StringBuffer().append(points).append("").toString(), new StringBuffer().append(chances - 1).append("").toString() }));
			setFlag(false, 1);
		}
		if (hasFlag(4))
		{
			MenuScreen.createHelpWindow("Chúc mừng mi chiến thắng! \nMi có thể tiếp tục chọn đối thủ, hoặc bị người chơi khác khiêu chiến, \nhãy luôn chuẩn bị chiến đấu!");
			setFlag(false, 4);
		}
		if (game != null)
		{
			pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
			pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
			// A coordinate of -1 means there was no release this frame.
			if (pointerX != -1 && pointerY != -1)
			{
				Painter.addTouchEffect(pointerX, pointerY, 1);
				LayoutContainer container;
				Widget widget;
				if ((container = game.getBody()) != null && (widget = container.findChildAt(pointerX, pointerY)) != null)
				{
					game.setFocus(widget);
					MenuScreen.activateItem(widget);
					game.notifyHandler(0);
				}
			}
		}
		int key = command;
		if (game != null)
		{
			game.handleCommand((int) key);
		}
		if (Network.dialog != null && Network.dialog.isShowing())
		{
			return;
		}
		if (System.currentTimeMillis() < nextRefreshTime)
		{
			return;
		}
		Network.sendRequest(Network.newPacket14526());
		// Both timers start at 0, so the first call sends the poll at once and also runs
		// showStartNotice. The five-minute check is only reached on a call when the 5-second poll
		// is due.
		nextRefreshTime = System.currentTimeMillis() + 5000L;
		if (System.currentTimeMillis() < nextSyncTime)
		{
			return;
		}
		nextSyncTime = System.currentTimeMillis() + 300000L;
		showStartNotice();
	}
	
	public final void draw(Graphics graphics)
	{
		if (game != null)
		{
			game.paint(graphics);
		}
		byte ended = 0;
		int pointsX = 0;
		int pointsY = 0;
		int timeX = positions[0][0];
		int timeY = positions[0][1];
		// Once the end time has passed, a fixed end label replaces the countdown; anchor 20 is the
		// MIDP value for TOP | LEFT.
		if ((ended = (byte) ((System.currentTimeMillis() > endTime) ? 1 : 0)) != 0)
		{
			Painter.drawString(graphics, 0, 16777215, "Kết thúc", timeX, timeY, 20);
		}
		else
		{
			GameUtils.drawCountdown(graphics, endTime, timeX, timeY, 20, true);
		}
		pointsX = positions[1][0];
		pointsY = positions[1][1];
		Painter.drawFontString(graphics, font, 0, new StringBuffer().append(points).append("").toString(), pointsX, pointsY, 0, 20);
	}
	
	/**
	 * Reads earned points, total points and a closed flag in that order. It only updates the
	 * player and queues a dialog, and it leaves the arena itself open.
	 */
	public static void showPointsResult(Packet packet)
	{
		if (packet == null)
		{
			return;
		}
		int earnedPoints = packet.readInt();
		int totalPoints = packet.readInt();
		boolean closed = packet.readBoolean();
		Player2 player;
		if ((player = AccountManager.currentPlayer) != null)
		{
			player.arenaPoints = totalPoints;
		}
		if (closed)
		{
			String string;
			string = GameUtils.fillPlaceholder("Thời gian mở đấu trường hôm nay đã kết thúc; mọi người chơi có thể tham gia vào ngày mai.\nTích điểm đấu trường nhận được có thể tới tiệm đổi phần thưởng.\nĐấu trường lần này nhận được /cFFFF00%U điểm!/p", new StringBuffer().append(earnedPoints).append("").toString());
			GameCanvas.setPendingDialog(Strings.get(15), string);
		}
	}
	
	public static void exit()
	{
		byte choice;
		Packet request;
		// A dialog result of 20 aborts the exit, and no packet is sent in that case.
		if ((choice = MenuScreen.showMessageTimed("Rời trường đấu ", "Mi đồng ý rời đấu trường không?", 3)) == 20)
		{
			return;
		}
		if (!Network.sendAndWait(request = Network.newPacket14528()))
		{
			return;
		}
		Packet response;
		if ((response = Network.readResponse()) == null)
		{
			return;
		}
		// Unlike the other replies, this response is read without a leading status byte; its first
		// int is the player's new arena point total.
		int totalPoints = response.readInt();
		Player2 player;
		if ((player = AccountManager.currentPlayer) != null)
		{
			player.arenaPoints = totalPoints;
		}
		close(false);
	}
	
	/**
	 * Clearing GameCanvas.dungeon turns all static arena handlers into no-ops until enter runs
	 * again.
	 */
	private static void close(boolean unused)
	{
		GameCanvas.dungeon = null;
		Painter.reset();
		AccountManager.queueBox(13);
	}
	
	public static void sendRankChange(Player2 player, int value)
	{
		Packet request;
		(request = new Packet(14538)).writeInt(value);
		if (!Network.sendAndWait(request))
		{
			return;
		}
		Packet response;
		if ((response = Network.readResponse()) == null)
		{
			return;
		}
		byte status;
		if ((status = response.readByte()) < 0)
		{
			MenuScreen.createHelpWindow(response.readString());
			// Only on an error status with a positive value does the reply carry an extra byte,
			// which is the player's new challenge state; the list is then reloaded to show it.
			if (value > 0)
			{
				byte state;
				state = response.readByte();
				if (player != null)
				{
					player.challengeState = state;
					showStartNotice();
				}
			}
		}
	}
	
	public static void requestLeave()
	{
		Packet request;
		if (!Network.sendAndWait(request = new Packet(14539)))
		{
			return;
		}
		Packet response;
		if ((response = Network.readResponse()) == null)
		{
			return;
		}
		byte status;
		if ((status = response.readByte()) < 0)
		{
			MenuScreen.createHelpWindow(response.readString());
			return;
		}
	}
	
	public static void showPoints(ArenaBattle arena)
	{
		if (arena == null)
		{
			return;
		}
		Player2 player;
		if ((player = AccountManager.currentPlayer) == null)
		{
			return;
		}
		// Shows the remaining chances as stored, whereas the defeat message in update shows
		// chances - 1.
		short earnedPoints = arena.points;
		MenuScreen.createHelpWindow(new StringBuffer().append("").append(GameUtils.fillPlaceholders("Tích điểm nhận được trong trận này là /cFFFF00%U điểm/p\nMi còn có /cFFFF00%U lần /p khiêu chiến ", new String[]{ new StringBuffer().append(earnedPoints).append("").toString(), new StringBuffer().append(arena.chances).append("").toString() })).toString());
	}
	
	/**
	 * Loading the class registers it under id 13 and sets stateFlag to 0 and modeFlag to 1; clears
	 * sets both flags to 0.
	 */
	static 
	{
		Static.regClass(13);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		stateFlag = 0;
		modeFlag = 1;
	}
	
	public static void clears()
	{
		stateFlag = 0;
		modeFlag = 0;
	}
}
