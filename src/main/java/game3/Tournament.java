/*
 * Runs an arena screen: open builds a window with a paged opponent list and stores the instance in
 * GameCanvas.arenaData, which the static packet handlers readTimer, readList, notifyIfPending and
 * close then look up. The game calls update each frame with the key state; it routes pointer
 * releases to widgets, forwards keys, and spaces out server polls and list refreshes. render draws
 * the window, a countdown to endTime and the points total. Most request methods send with
 * sendSimple, read the current response, and treat a negative leading status byte as an error
 * followed by a message string.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Tournament {

	/**
	 * Replaced by a new Vector on every fetchPlayers call, so getPlayer indexes into the most
	 * recently fetched page.
	 */
	private Vector players;
	/**
	 * Set only when open ran with notify; notifyIfPending shows its notice once and then clears
	 * it.
	 */
	private boolean notifyOnJoin;
	public Screen scene;
	private FrameSprite font;
	/**
	 * Both times start at 0, so the first update sends a poll and a refresh at once.
	 */
	private long nextActionTime;
	private long nextRoundTime;
	/**
	 * Bit set read by isFlagSet; update checks bits 1 and 4, shows one message for each bit that
	 * is set, and clears that bit.
	 */
	private int flags;
	/**
	 * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis in
	 * render.
	 */
	private long endTime;
	private short points;
	private byte attemptsLeft;
	/**
	 * Row 0 holds the x,y anchor for the timer text and row 1 the anchor for the points text; both
	 * start at 0,0.
	 */
	public int[][] positions;
	public static byte state;

	public static byte mode;
	private int retryCount;

	private boolean isFlagSet(int flag) {
		return MathUtil.hasBit(flag, this.flags);
	}

	/**
	 * For example, setFlag(true, 4) makes the next update show the victory message and clear bit 4
	 * again.
	 */
	public final void setFlag(boolean val, int flag) {
		this.flags = MathUtil.setBit(val, flag, this.flags);
	}

	static {
		Static.regClass(13);
		cinitclone();
	}

	public Tournament() {
		this.players = new Vector();
		this.notifyOnJoin = false;
		this.scene = null;
		this.font = null;
		this.positions = new int[2][2];
		this.retryCount = 0;
	}

	/**
	 * With notify the server must accept first, and any failure returns before a window exists.
	 * Without notify no request is sent and timer stays null, so readTimer returns at once.
	 */
	public static void open(byte mode, boolean notify) {
		Packet timer = null;
		if (notify) {
			final Packet request = new Packet((short) 14536);
			request.writeByte(mode);
			if (!PacketFactory.sendSimple(request)) {
				return;
			}
			final Packet response = PacketFactory.getCurrentRequest();
			if (response == null) {
				return;
			}
			if (response.readByte() < 0) {
				Screen.createErrorWindow(response.readString());
				return;
			}
			// Only the notify path reads the timer here; it is applied once the new Tournament is
			// stored in GameCanvas.arenaData, so readTimer updates the instance created below.
			timer = response;
		}
		final Tournament tournament = new Tournament();
		tournament.scene = Screen.createWindow(205);
		final PageBrowser browser = PageBrowser.create(tournament.scene);
		browser.setResolver(tournament);
		browser.pageSize = 0;
		// If this cell is missing the method returns before arenaData is set, so the packet
		// handlers keep ignoring this instance.
		final LayoutGroup list = tournament.scene.getInputCell(20501);
		if (list == null) {
			return;
		}
		// The page size follows the number of rows in the list layout.
		browser.setPerPage(list.childCount());
		tournament.scene.createHandler();
		tournament.font = Painter.resolve((short) 2001);
		try {
			// Any exception here is swallowed so registration below still happens.
			Screen.showNotice();
		} catch (final Exception ex) {
		}
		// From here on handlers such as readTimer, readList and notifyIfPending act on this
		// instance; clearing it in close stops all of them.
		GameCanvas.arenaData = tournament;
		readTimer(timer);
		ActionDispatcher2.addEffect(54);
		tournament.scene.centerRoot();
		Screen.updateFormationList(tournament.scene, true);
		if (notify) {
			tournament.notifyOnJoin = true;
		}
	}

	/**
	 * The packet holds a mode byte, then the timer fields read by readTimer, then one more int.
	 * open runs first so arenaData exists when readTimer looks it up.
	 */
	public static void readState(final Packet packet) {
		if (packet == null) {
			return;
		}
		final byte arenaMode = packet.readByte();
		open(arenaMode, false);
		readTimer(packet);
		packet.readInt();
	}

	/**
	 * Writes type and page as bytes and start as a short, so larger values are truncated. Returns
	 * an array of the player Vector and the total as an Integer, or null on any failure.
	 */
	public static Object[] fetchPlayers(final Screen window, final Tournament tournament, final int type, final int page, final int start) {
		if (window == null || tournament == null) {
			return null;
		}
		final Packet request = new Packet((short) 14537);
		request.writeByte((byte) type);
		request.writeByte((byte) page);
		request.writeShort((short) start);
		if (!PacketFactory.sendSimple(request)) {
			return null;
		}
		final Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return null;
		}
		final byte status = response.readByte();
		if (status < 0) {
			Screen.createErrorWindow(response.readString());
			return null;
		}
		final int total = response.readInt();
		// count is a signed byte; a negative value makes the loop skip and leaves the list empty.
		final int count = response.readByte();
		tournament.players = new Vector();
		for (int i = 0; i < count; ++i) {
			final Packet packet = response;
			// Each entry is read in order: id, name, level, tier, side, season points, season id,
			// attempts.
			final Player4 npc = (packet == null) ? null : new Player2();
			if (npc != null) {
				npc.setObjectId(packet.readInt());
				npc.setName(packet.readString());
				npc.setLevel(packet.readInt());
				npc.setTier(packet.readByte());
				npc.setSide(packet.readByte());
				npc.seasonPoints = packet.readInt();
				npc.seasonId = packet.readInt();
				npc.seasonAttempts = packet.readByte();
			}
			final Player4 npc2 = npc;
			if (npc != null) {
				tournament.players.addElement(npc2);
			}
		}
		return new Object[]{tournament.players, new Integer(total)};
	}

	public final Player4 getPlayer(final int index) {
		if (this.players == null || this.players.isEmpty()) {
			return null;
		}
		// Returns null when MathUtil.isOutOfRange reports the index outside the vector.
		if (MathUtil.isOutOfRange(index, this.players)) {
			return null;
		}
		return (Player4) this.players.elementAt(index);
	}

	/**
	 * Re-fetches the current page through the browser; update calls it on the five-minute timer
	 * and registerFor after a failed challenge.
	 */
	public static void notifyIfPending() {
		final Tournament tournament = GameCanvas.arenaData;
		if (tournament == null) {
			return;
		}
		final PageBrowser browser = tournament.scene.getWindowData();
		if (browser == null) {
			return;
		}
		browser.refresh();
		if (tournament.notifyOnJoin) {
			tournament.notifyOnJoin = false;
			Screen.createErrorWindow("Chào mừng tới đấu trường, mí có thể /cFFFF00khiêu chiến đối thủ trong đấu trường /p, thắng sẽ nhận được tích điểm để đổi phần thưởng phong phú!");
		}
	}

	/**
	 * Status 1 or 2 closes the arena, 3 counts toward a map request, 0 reads the timer fields, and
	 * any other value only resets the counter.
	 */
	public static void readList(final Packet packet) {
		if (packet == null) {
			return;
		}
		final Tournament tournament = GameCanvas.arenaData;
		if (tournament == null) {
			return;
		}
		final byte status = packet.readByte();
		if (status == 1) {
			close(false);
			return;
		}
		if (status == 2) {
			close(false);
			return;
		}
		if (status == 3) {
			// after more than three such replies in a row, request the map again
			++tournament.retryCount;
			if (tournament.retryCount > 3) {
				tournament.retryCount = 0;
				PacketFactory.sendSimple(PacketFactory.newMapRequest2());
			}
			return;
		}
		// Any status besides 1, 2 and 3 breaks the run of replies counted above.
		tournament.retryCount = 0;
		if (status == 0) {
			readTimer(packet);
		}
	}

	private static void readTimer(final Packet packet) {
		if (packet == null) {
			return;
		}
		final Tournament tournament = GameCanvas.arenaData;
		if (tournament == null) {
			return;
		}
		// Example: 60000 read at time T gives endTime T+60000, and render counts down until that
		// moment passes. The int is widened when added to the long.
		tournament.endTime = packet.readInt() + System.currentTimeMillis();
		tournament.points = packet.readShort();
		tournament.attemptsLeft = packet.readByte();
	}

	public final void update(final int keys) {
		if (this.isFlagSet(1)) {
			// The message shows one fewer than attemptsLeft; with 3 stored it displays 2.
			Screen.createErrorWindow(ScreenUtil.formatArgs("Mi chiến bại\nLần thì đấu này nhận được số điểm chiến đấu là /cff0000%U điểm/p\nMi còn /c00FF00%U lần/p khiêu chiến", new String[]{this.points + "", this.attemptsLeft - 1 + ""}));
			this.setFlag(false, 1);
		}
		if (this.isFlagSet(4)) {
			Screen.createErrorWindow("Chúc mừng mi chiến thắng! \nMi có thể tiếp tục chọn đối thủ, hoặc bị người chơi khác khiêu chiến, \nhãy luôn chuẩn bị chiến đấu!");
			this.setFlag(false, 4);
		}
		if (this.scene != null) {
			final int pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
			final int pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
			// Either coordinate at -1 means there was no pointer release to handle.
			if (pointerX != -1 && pointerY != -1) {
				Painter.markCell(pointerX, pointerY, 1);
				final LayoutGroup layout = this.scene.getLayout();
				if (layout != null) {
					final Widget widget = layout.findTouchTargetAt(pointerX, pointerY);
					if (widget != null) {
						this.scene.setCurrentCell(widget);
						Screen.activateItem(widget);
						this.scene.notifyHandler(0);
					}
				}
			}
		}
		if (this.scene != null) {
			this.scene.handleKeyAction(keys);
		}
		// While the connection is busy the timers are left untouched, so the poll is retried on a
		// later frame rather than dropped.
		if (PacketFactory.connection != null && PacketFactory.connection.isBusy()) {
			return;
		}
		// poll every 5 seconds, refresh the list every 5 minutes
		final long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis < this.nextActionTime) {
			return;
		}
		PacketFactory.sendRequest(PacketFactory.newShopRequest());
		this.nextActionTime = System.currentTimeMillis() + 5000L;
		// This check only runs right after a poll is sent, so refreshes line up with polls.
		if (System.currentTimeMillis() < this.nextRoundTime) {
			return;
		}
		this.nextRoundTime = System.currentTimeMillis() + 300000L;
		notifyIfPending();
	}

	public final void render(final Graphics g) {
		if (this.scene != null) {
			this.scene.paintWindow(g);
		}
		final int x = 0;
		final int y = 0;
		int x2 = this.positions[0][0];
		int y2 = this.positions[0][1];
		// Once endTime has passed, fixed white text replaces the countdown at the same anchor.
		if (System.currentTimeMillis() > this.endTime) {
			Painter.drawText(g, 0, 16777215, "Kết thúc", x2, y2, 20);
		} else {
			ScreenUtil.drawCountdownTimer(g, this.endTime, x2, y2, 20, true);
		}
		x2 = this.positions[1][0];
		y2 = this.positions[1][1];
		Painter.drawText(g, this.font, 0, this.points + "", x2, y2, 0, 20);
	}

	/**
	 * Reads earned points, the new season total and a finished flag. The player's season points
	 * are updated either way; the pending message is set only when finished is true.
	 */
	public static void readResult(final Packet packet) {
		if (packet == null) {
			return;
		}
		final int earned = packet.readInt();
		final int seasonPoints = packet.readInt();
		final boolean finished = packet.readBoolean();
		final Player4 player = ActionDispatcher2.player;
		if (player != null) {
			player.seasonPoints = seasonPoints;
		}
		if (finished) {
			final String message = ScreenUtil.fillPlaceholder("Thời gian mở đấu trường hôm nay đã kết thúc; mọi người chơi có thể tham gia vào ngày mai.\nTích điểm đấu trường nhận được có thể tới tiệm đổi phần thưởng.\nĐấu trường lần này nhận được /cFFFF00%U điểm!/p", earned + "");
			GameCanvas.setPendingMessage(TextTables.getText(15), message);
		}
	}

	public static void confirmLeave() {
		// Any dialog result other than 20 goes on to send the leave request.
		if (Screen.runDialogWithIcon("Rời trường đấu ", "Mi đồng ý rời đấu trường không?", 3) == 20) {
			return;
		}
		final Packet request = PacketFactory.newArenaRequest();
		if (!PacketFactory.sendSimple(request)) {
			return;
		}
		final Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return;
		}
		final int seasonPoints = response.readInt();
		final Player4 player = ActionDispatcher2.player;
		if (player != null) {
			player.seasonPoints = seasonPoints;
		}
		// Reached only after a response was read, so a failed send leaves the arena open.
		close(false);
	}

	/**
	 * Clearing arenaData first makes readTimer, readList and notifyIfPending return early from
	 * then on.
	 */
	private static void close(final boolean force) {
		GameCanvas.arenaData = null;
		Painter.clear();
		ActionDispatcher2.addEffect(13);
	}

	/**
	 * A non-negative status needs no further handling here. On a negative status with a positive
	 * opponentId, one more byte with the remaining attempts is read into character, and the list
	 * is refreshed.
	 */
	public static void registerFor(final Player4 character, final int opponentId) {
		final Packet request = new Packet((short) 14538);
		request.writeInt(opponentId);
		if (!PacketFactory.sendSimple(request)) {
			return;
		}
		final Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return;
		}
		final byte status = response.readByte();
		if (status < 0) {
			Screen.createErrorWindow(response.readString());
			if (opponentId > 0) {
				final byte attempts = response.readByte();
				if (character != null) {
					character.seasonAttempts = attempts;
					notifyIfPending();
				}
			}
		}
	}

	/**
	 * Only the error reply is handled; a success reply is read no further.
	 */
	public static void claimReward() {
		final Packet request = new Packet((short) 14539);
		if (!PacketFactory.sendSimple(request)) {
			return;
		}
		final Packet response = PacketFactory.getCurrentRequest();
		if (response == null) {
			return;
		}
		final byte status = response.readByte();
		if (status < 0) {
			Screen.createErrorWindow(response.readString());
			return;
		}
	}

	/**
	 * Shows attemptsLeft as stored, while update subtracts one before showing it.
	 */
	public static void showResult(final Tournament tournament) {
		if (tournament == null) {
			return;
		}
		if (ActionDispatcher2.player == null) {
			return;
		}
		Screen.createErrorWindow(new StringBuffer().append("").append(ScreenUtil.formatArgs("Tích điểm nhận được trong trận này là /cFFFF00%U điểm/p\nMi còn có /cFFFF00%U lần /p khiêu chiến ", new String[]{tournament.points + "", tournament.attemptsLeft + ""})).toString());
	}

	public static void cinitclone() {
		// The static block sets mode to 1, while clears sets it to 0.
		Tournament.state = 0;
		Tournament.mode = 1;
	}

	public static void clears() {
		Tournament.state = 0;
		Tournament.mode = 0;
	}
}
