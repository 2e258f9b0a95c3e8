/*
 * Keeps the client side of one arena challenge: the opposing owner's profile, rank limits, cost,
 * title, level, rank, reward and a finished mark, all filled from server packets by readState.
 * startChallenge builds an instance from the reply to a blocking 12511 request or from a given
 * packet, creates its window and stores it as MainCanvas.tournament, which handleResult,
 * sendAction and close all work through. update shows queued messages, passes a touch release and
 * the command to the window, then polls the server at most once per 5000 ms while the listener is
 * idle. handleResult closes, counts losses or re-reads state, depending on the result code.
 */
package game2;

public final class ArenaChallenge {
	/**
	 * Set only when startChallenge ran with a request; the next update shows the welcome message
	 * once and clears it, and clears() also resets it.
	 */
	private static boolean announcePending;
	public ScreenBuilder ui;
	public byte level;
	public short rank;
	public int reward;
	public int minRank;
	public int maxRank;
	public int cost;
	public String title;
	public Player2 owner;
	/**
	 * Time in milliseconds before which update sends no poll; it starts at 0, so the first update
	 * that gets past the busy check polls at once.
	 */
	private long nextUpdate;
	/**
	 * True from startChallenge until the next result-0 reply, which then refreshes the window
	 * fully even if the rank did not change.
	 */
	private boolean joined;
	private boolean finished;
	/**
	 * Bit set read through testFlag and written through setFlag; update checks bit 1 and
	 * handleResult checks bit 2, and each bit is cleared after its message is shown.
	 */
	private int flags;

	/**
	 * Counts result-3 replies; no other result resets it, so every fourth one triggers a map
	 * request.
	 */
	private int lossCount = 0;

	private boolean testFlag(final int flag) {
		return StringUtil.hasFlag(flag, this.flags);
	}

	public final void setFlag(final boolean value, final int flag) {
		this.flags = StringUtil.setFlag(value, flag, this.flags);
	}

	/**
	 * Builds screen type 117, gives it a title bar made from this challenge, sets up its handler
	 * and centers it.
	 */
	private ScreenBuilder buildWindow() {
		final ScreenBuilder create = ScreenBuilder.create(117);
		Paginator.create(create).setTitleBar(this);
		create.initHandler();
		create.center();
		return create;
	}

	/**
	 * With request true the state comes from a blocking 12511 request; otherwise the given packet
	 * is read. Each failure path returns before MainCanvas.tournament is assigned, so a failed
	 * start leaves any current challenge in place.
	 */
	public static void startChallenge(final Packet packet, final boolean request) {
		final Player2 player = AccountManager.player;
		if (player == null) {
			return;
		}
		final ArenaChallenge tournament = new ArenaChallenge();
		if (request) {
			boolean b2 = false;
			if (PacketFactory.sendAndWait(new Packet(12511))) {
				final Packet response;
				if ((response = PacketFactory.getCurrent()) != null) {
					// A negative status byte means the reply carries an error text instead of
					// state.
					if (response.readByte() < 0) {
						ScreenBuilder.createError(response.readString());
					} else {
						tournament.readState(response);
						b2 = true;
					}
				}
			}
			// b2 is still false when the send failed, no reply is current or the server answered
			// with an error.
			if (!b2) {
				return;
			}
		} else {
			if (packet == null) {
				return;
			}
			tournament.readState(packet);
		}
		// The window is built before the instance is stored in MainCanvas.tournament and filled
		// afterwards, with event 58 queued in between.
		tournament.ui = tournament.buildWindow();
		MainCanvas.tournament = tournament;
		AccountManager.queueEvent(58);
		ScreenBuilder.fillInfo(tournament.ui, true);
		if (request) {
			// Only the requested path schedules the welcome message.
			ArenaChallenge.announcePending = true;
		}
		// Marks the next result-0 reply as one that must refresh the window fully.
		MainCanvas.tournament.joined = true;
	}

	/**
	 * Reads fields in a fixed wire order, discarding a leading short, a byte after level and two
	 * shorts after reward; any shift in this order misreads every later field. A null packet or a
	 * missing player returns with the packet unread.
	 */
	private void readState(final Packet packet) {
		if (packet == null) {
			return;
		}
		final Player2 player;
		if ((player = AccountManager.player) == null) {
			return;
		}
		packet.readShort();
		// A new owner object replaces the old one on every read.
		this.owner = new Player2();
		final String name = packet.readString();
		final int level = packet.readInt();
		final int power = packet.readInt();
		final int honor = packet.readInt();
		final byte job = packet.readByte();
		final byte camp = packet.readByte();
		final int ownerScore = packet.readInt();
		final int playerScore = packet.readInt();
		this.owner.setName(name);
		this.owner.setLevel(level);
		this.owner.setPower(power);
		this.owner.setHonor(honor);
		this.owner.setJob(job);
		this.owner.setCamp(camp);
		this.owner.arenaScore = ownerScore;
		// The second score belongs to the local player, not to the challenge.
		player.arenaScore = playerScore;
		this.minRank = packet.readInt();
		this.maxRank = packet.readInt();
		this.cost = packet.readInt();
		this.title = packet.readString();
		this.level = packet.readByte();
		packet.readByte();
		this.rank = packet.readShort();
		this.reward = packet.readInt();
		packet.readShort();
		packet.readShort();
		this.finished = packet.readBoolean();
	}

	public final void update(final int n) {
		// Flag 1 shows a fixed loss message once, then clears itself.
		if (this.testFlag(1)) {
			String s = null;
			s = "Khi\u00eau chi\u1ebfn th\u1ea5t b\u1ea1i. Khi\u00eau chi\u1ebfn Th\u1ee7 H\u1ed9 Gi\u1ea3 th\u1ea5t b\u1ea1i kh\u00f4ng c\u00f3 b\u1ea5t c\u1ee9 t\u1ed5n th\u1ea5t n\u00e0o, mi c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c khi\u00eau chi\u1ebfn.";
			ScreenBuilder.createError(s);
			this.setFlag(false, 1);
		}
		// The message fills the current rank into the template, or is empty when no challenge is
		// active.
		if (ArenaChallenge.announcePending) {
			ScreenBuilder.createError((MainCanvas.tournament == null) ? "" : GameUtil.fillPlaceholder("Ch\u00e0o m\u1eebng t\u1edbi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng, mi \u0111ang \u1edf /cFFFF00t\u1ea7ng %U/p, \u0111\u00e1nh b\u1ea1i Th\u1ee7 H\u1ed9 Gi\u1ea3 c\u1ee7a t\u1ea7ng n\u00e0y m\u1edbi c\u00f3 t\u01b0 c\u00e1ch khi\u00eau chi\u1ebfn t\u1ea7ng ti\u1ebfp theo.\n\n\u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng m\u1ed7i l\u1ea7n gi\u00e0nh chi\u1ebfn th\u1eafng 1 tr\u1eadn s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c /cFFFF001 \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn/p, d\u00f9ng \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn c\u00f3 th\u1ec3 \u0111\u1ed5i th\u01b0\u1edfng.", MainCanvas.tournament.rank + ""));
			ArenaChallenge.announcePending = false;
		}
		if (this.ui != null) {
			// A coordinate of -1 means there is no pending touch release.
			final int posX = MainCanvas.getPosX(MainCanvas.releasePos);
			final int posY = MainCanvas.getPosY(MainCanvas.releasePos);
			Container content;
			if (posX != -1 && posY != -1) {
				Painter.drawTouchEffect(posX, posY, 1);
				if ((content = this.ui.getContent()) != null) {
					final Component dropTarget;
					// The component under the touch becomes current, its item is handled, then the
					// handler is notified with 0.
					if ((dropTarget = content.findDropTarget(posX, posY)) != null) {
						this.ui.setCurrent(dropTarget);
						ScreenBuilder.handleItem(dropTarget);
						this.ui.notifyHandler(0);
					}
				}
			}
		}
		if (this.ui != null) {
			this.ui.handleCommand(n);
		}
		// While the listener is busy no poll is sent and nextUpdate stays unchanged, so the poll
		// goes out on the first idle call after the deadline.
		if (PacketFactory.listener != null && PacketFactory.listener.isBusy()) {
			return;
		}
		if (System.currentTimeMillis() < this.nextUpdate) {
			return;
		}
		PacketFactory.sendPacket(PacketFactory.newPacketAL());
		// Example: a poll sent at 10000 ms blocks further polls until 15000 ms.
		this.nextUpdate = System.currentTimeMillis() + 5000L;
	}

	/**
	 * The first byte is a result code; codes other than 0 to 3 are ignored.
	 */
	public static void handleResult(final Packet packet) {
		if (packet == null) {
			return;
		}
		final ArenaChallenge tournament;
		if ((tournament = MainCanvas.tournament) == null) {
			return;
		}
		final byte result = packet.readByte();
		// Codes 1 and 2 both end the challenge.
		if (result == 1) {
			close(false);
		} else if (result == 2) {
			close(false);
		} else if (result == 3) {
			// Code 3: lossCount runs 1, 2, 3, 4; at 4 it passes 3, resets to 0 and a blocking map
			// request is sent.
			final ArenaChallenge arenaChallenge = tournament;
			++arenaChallenge.lossCount;
			if (tournament.lossCount > 3) {
				tournament.lossCount = 0;
				PacketFactory.sendAndWait(PacketFactory.newMapRequest());
			}
			return;
		} else if (result == 0) {
			// Rank and joined are saved before readState overwrites them, to decide whether the
			// window needs a full refresh.
			final short rank = tournament.rank;
			final boolean joined = tournament.joined;
			tournament.readState(packet);
			if (tournament.testFlag(2)) {
				String s = "";
				if (MainCanvas.tournament != null) {
					// A finished challenge gets a fixed text; otherwise the text is built from the
					// new rank and title.
					if (MainCanvas.tournament.finished) {
						s = "Ch\u00fac m\u1eebng mi \u0111\u00e1nh b\u1ea1i m\u1ecdi k\u1ebb khi\u00eau chi\u1ebfn \u1edf \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng! \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng h\u00f4m nay \u0111\u00e3 k\u1ebft th\u00fac, mai h\u00e3y t\u1edbi ";
					} else {
						s = GameUtil.formatArgs("Ch\u00fac m\u1eebng mi \u0111\u00e1nh b\u1ea1i Th\u1ee7 H\u1ed9 Gi\u1ea3, gi\u1edd mi v\u00e0o /cFFFF00t\u1ea7ng %U /p \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng\uff0c/cFFFF00%U/p ch\u1eb7n tr\u01b0\u1edbc m\u1eb7t, \u0111\u00e1nh b\u1ea1i y m\u1edbi c\u00f3 th\u1ec3 \u0111i ti\u1ebfp!", new String[] { MainCanvas.tournament.rank + "", MainCanvas.tournament.title });
					}
				}
				ScreenBuilder.createError(s);
				tournament.setFlag(false, 2);
			}
			// b is true when the rank moved, for example from 4 to 5, or on the first reply after
			// joining.
			final boolean b = rank != MainCanvas.tournament.rank || joined;
			if (joined) {
				tournament.joined = false;
			}
			// With no window yet, one is built and filled with true, and the title bar step is
			// skipped.
			if (tournament.ui == null) {
				tournament.ui = tournament.buildWindow();
				ScreenBuilder.fillInfo(tournament.ui, true);
				return;
			}
			final Paginator viewData;
			if ((viewData = tournament.ui.getViewData()) != null) {
				viewData.setTitleBar(tournament);
				ScreenBuilder.fillInfo(tournament.ui, b);
			}
		}
	}

	/**
	 * Sends packet 12513 with the action byte and the current rank, then waits for the reply. A
	 * negative status shows the error text; otherwise the message is shown, the new reward is
	 * stored and the window is refreshed with true.
	 */
	public static void sendAction(final byte action) {
		if (MainCanvas.tournament == null) {
			return;
		}
		final Packet packet;
		(packet = new Packet(12513)).writeByte(action);
		packet.writeShort(MainCanvas.tournament.rank);
		if (!PacketFactory.sendAndWait(packet)) {
			return;
		}
		final Packet packet2;
		if ((packet2 = PacketFactory.getCurrent()) == null) {
			return;
		}
		if (packet2.readByte() < 0) {
			ScreenBuilder.createError(packet2.readString());
			return;
		}
		final String message = packet2.readString();
		final int reward = packet2.readInt();
		ScreenBuilder.createError(message);
		MainCanvas.tournament.reward = reward;
		final Paginator viewData;
		if (MainCanvas.tournament.ui != null && (viewData = MainCanvas.tournament.ui.getViewData()) != null) {
			viewData.setTitleBar(MainCanvas.tournament);
			ScreenBuilder.fillInfo(MainCanvas.tournament.ui, true);
		}
	}

	/**
	 * Clearing MainCanvas.tournament makes handleResult and sendAction return early until a new
	 * challenge starts; event 13 is then queued.
	 */
	public static void close(final boolean b) {
		MainCanvas.tournament = null;
		AccountManager.queueEvent(13);
	}

	static {
		// Registers the class with id 6 when it is first loaded.
		Static.regClass(6);
		cinitclone();
	}

	public static void cinitclone() {
	}

	/**
	 * Resets the pending welcome message without touching the active challenge.
	 */
	public static void clears() {
		ArenaChallenge.announcePending = false;
	}
}
