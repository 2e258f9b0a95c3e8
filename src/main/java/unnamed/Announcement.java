/*
 * Keeps the client state of a floor-by-floor challenge arena: an opponent Player2 plus floor,
 * rank, points, rounds and two result flags, shared through the static GameCanvas.tournament. open
 * builds it from request 12511 or from a packet already received, then creates its screen. update
 * applies later server packets, and sendAction posts request 12513 and stores the returned points.
 * onResult runs with each key: it shows queued messages, routes pointer taps and the key to the
 * screen, and sends request 12516 at most every five seconds.
 */
package unnamed;

public final class Announcement {

   /**
    * Bit values tested through hasFlag; onResult and update clear them with the literals 1 and 2,
    * so those must stay in step with these constants.
    */
   private static final int LOSE = 1;
   private static final int WIN = 2;
   private boolean ended;
   public String name;
   public short floor;
   public byte rank;
   public int points;
   public int round;
   public int totalRounds;
   private int flags;
   private boolean needsRefresh;
   /**
    * Time in milliseconds before which onResult sends no refresh request; it starts at 0, so the
    * first call sends one.
    */
   private long nextRefreshAt;
   /**
    * Static, so it outlives any instance: set when open fetches the state itself, shown once as
    * the welcome message by the next onResult call, and reset by clears.
    */
   private static boolean pendingResult;
   public Player2 player;
   public MenuScreen window = null;
   public int rewardPoints;
   /**
    * Counts status-3 replies in update; values 1, 2 and 3 do nothing, and the fourth wraps the
    * count to 0 and sends a status packet.
    */
   private int failCount = 0;


   private boolean hasFlag(int flag) {
      return MathUtil.hasBit(flag, this.flags);
   }

   public final void setFlag(boolean value, int flag) {
      this.flags = MathUtil.setBit(value, flag, this.flags);
   }

   private MenuScreen createWindow() {
      MenuScreen menu = MenuScreen.createScreen(117);
      PageNavigator.forScreen(menu).setConverter(this);
      menu.initHandler();
      menu.centerRoot();
      return menu;
   }

   /**
    * With pull set, the response argument is ignored and the state is requested and awaited.
    * Otherwise response must already be positioned at the state record, because no status byte is
    * read from it. Nothing is published when there is no logged-in player, the wait fails, or the
    * reply's first byte is negative; in that last case its error string is shown.
    */
   public static void open(Packet response, boolean pull) {
      Player2 localPlayer;
      if((localPlayer = AccountManager.player) == null) {
         return;
      }
      Announcement t = new Announcement();
      Packet packet;

      if(pull) {
         if((!(PacketBuilder.sendAndWait(packet = new Packet(12511))))
                 || ((packet = PacketBuilder.getCurrentRequest()) == null)) {
            return;
         }

         if(packet.readByte() < 0) {
            MenuScreen.createHelpWindow(packet.readString());
            return;
         }

         t.read(packet);
      } else {
         if(response == null) {
            return;
         }

         t.read(response);
      }

      t.window = t.createWindow();
      GameCanvas.tournament = t;
      AccountManager.queueBox(58);
      MenuScreen.fillInfo(t.window, true);
      if (pull) {
         pendingResult = true;
      }
      // Makes the next update pass true to fillInfo even if the floor is unchanged.
      GameCanvas.tournament.needsRefresh = true;
   }

   /**
    * Parses the state record strictly in order; the discarded reads step past fields this class
    * does not keep, so the sequence must match the packet layout exactly. Each call replaces the
    * opponent with a new Player2, and the second combat power is written into the logged-in
    * player.
    */
   private void read(Packet packet) {
      if(packet == null) {
         return;
      }
      Player2 player2 = AccountManager.player;
      if(player2 == null) {
         return;
      }
      packet.readShort();
      this.player = new Player2();
      String playerName = packet.readString();
      int level = packet.readInt();
      int hp = packet.readInt();
      int maxHp = packet.readInt();
      byte job = packet.readByte();
      byte gender = packet.readByte();
      int opponentPower = packet.readInt();
      int ownPower = packet.readInt();
      this.player.setName(playerName);
      this.player.setLevel(level);
      this.player.setHp(hp);
      this.player.setMaxHp(maxHp);
      this.player.setJob(job);
      this.player.setGender(gender);
      this.player.combatPower = opponentPower;
      player2.combatPower = ownPower;
      this.round = packet.readInt();
      this.totalRounds = packet.readInt();
      this.rewardPoints = packet.readInt();
      this.name = packet.readString();
      this.rank = packet.readByte();
      packet.readByte();
      this.floor = packet.readShort();
      this.points = packet.readInt();
      packet.readShort();
      packet.readShort();
      this.ended = packet.readBoolean();
   }

   public final void onResult(int key) {
      Widget item;
      LayoutContainer body;

      if(hasFlag(LOSE)) {
         MenuScreen.createHelpWindow("Khiêu chiến thất bại. Khiêu chiến Thủ Hộ Giả thất bại không có bất cứ tổn thất nào, mi có thể tiếp tục khiêu chiến.");
         setFlag(false, 1);
      }

      if(pendingResult) {
         String msg = "";

         if (GameCanvas.tournament != null) {
            msg = GameUtils.fillPlaceholder("Chào mừng tới Đấu Trường Thiên Không, mi đang ở /cFFFF00tầng %U/p, đánh bại Thủ Hộ Giả của tầng này mới có tư cách khiêu chiến tầng tiếp theo.\n\nĐấu Trường Thiên Không mỗi lần giành chiến thắng 1 trận sẽ nhận được /cFFFF001 Điểm Khiêu Chiến/p, dùng Điểm Khiêu Chiến có thể đổi thưởng.",
                    new StringBuffer().append(GameCanvas.tournament.floor).append("").toString());
         }

         MenuScreen.createHelpWindow(msg);

         pendingResult = false;
      }

      if(this.window != null) {
         int pointerX = GameCanvas.getPointerX(GameCanvas.pointerIndex);
         int pointerY = GameCanvas.getPointerY(GameCanvas.pointerIndex);
         // -1 in either coordinate means there is no pointer position. Otherwise the focusable
         // widget under the point is focused and activated, and the handler is notified before the
         // key is handled.
         if(pointerX != -1 && pointerY != -1) {
            Painter.showTouch(pointerX, pointerY, 1);
            if((body = this.window.getBody()) != null
                    && (item = body.hitTestFocusable(pointerX, pointerY)) != null) {
               this.window.setFocus(item);
               MenuScreen.activateItem(item);
               this.window.notifyHandler(0);
            }
         }
      }

      if(this.window != null) {
         this.window.handleCommand(key);
      }

      PacketDialog dialog = PacketBuilder.dialog;
      // A busy dialog skips the refresh without moving nextRefreshAt, so the refresh is retried on
      // the next call.
      if (dialog != null && dialog.isBusy()) return;

      if (System.currentTimeMillis() < nextRefreshAt) return;

      // A send at time 10000 sets nextRefreshAt to 15000, and calls before then return early.
      PacketBuilder.sendRequest(PacketBuilder.newPacket12516());
      nextRefreshAt = System.currentTimeMillis() + 5000L;

   }

   public static void update(Packet packet) {
      if(packet == null) {
         return;
      }
      Announcement t = GameCanvas.tournament;
      if (t == null) {
         return;
      }

      // 0 breaks out of the switch to reread the state below; 1 and 2 drop the arena; 3 counts a
      // failure; any other value is ignored.
      byte result = packet.readByte();

      switch (result) {
         case 0:
            break;
         case 1:
            clearTournament(false);
            return;
         case 2:
            clearTournament(false);
            return;
         case 3:
            t.failCount++;
            if (t.failCount > 3) {
               t.failCount = 0;
               PacketBuilder.sendAndWait(PacketBuilder.newStatusPacket());
            }
            return;
         default:
            return;
      }

      short oldFloor = t.floor;
      boolean oldNeedsRefresh = t.needsRefresh;
      t.read(packet);

      if (t.hasFlag(WIN)) {
         String msg = "";
         if (GameCanvas.tournament != null) {
            if (GameCanvas.tournament.ended) {
               msg = "Chúc mừng mi đánh bại mọi kẻ khiêu chiến ở Đấu Trường Thiên Không! Đấu Trường Thiên Không hôm nay đã kết thúc, mai hãy tới ";
            } else {
               msg = GameUtils.fillPlaceholders("Chúc mừng mi đánh bại Thủ Hộ Giả, giờ mi vào /cFFFF00tầng %U /p Đấu Trường Thiên Không，/cFFFF00%U/p chặn trước mặt, đánh bại y mới có thể đi tiếp!", new String[]{new StringBuffer().append(GameCanvas.tournament.floor).append("").toString(), GameCanvas.tournament.name});
            }
         }

         MenuScreen.createHelpWindow(msg);
         t.setFlag(false, 2);
      }

      // For example, floor 3 before and 4 after gives true, while the same floor with needsRefresh
      // false passes false to fillInfo.
      boolean refresh = GameCanvas.tournament.floor != oldFloor || oldNeedsRefresh;

      if (oldNeedsRefresh) {
         t.needsRefresh = false;
      }

      // Without a window, one is built and fully filled. Otherwise the converter is reattached,
      // and fillInfo runs only when the view exists.
      if (t.window == null) {
         t.window = t.createWindow();
         MenuScreen.fillInfo(t.window, true);
      } else {
         PageNavigator view;
         if ((view = t.window.getView()) != null) {
            view.setConverter(t);
            MenuScreen.fillInfo(t.window, refresh);
         }
      }
   }


   /**
    * Does nothing without a published arena. Sends the action byte with the current floor; a
    * negative first reply byte shows the error text and leaves points unchanged. On success the
    * message is shown, points are replaced and the window is refilled.
    */
   public static void sendAction(byte action) {
      if (GameCanvas.tournament == null) return;

      Packet packet = new Packet(12513);
      packet.writeByte(action);
      packet.writeShort(GameCanvas.tournament.floor);
      if (!PacketBuilder.sendAndWait(packet)) return;

      Packet response = PacketBuilder.getCurrentRequest();
      if (response == null) return;

      byte result = response.readByte();
      if (result < 0) {
         MenuScreen.createHelpWindow(response.readString());
         return;
      }

      String message = response.readString();
      int newPoints = response.readInt();
      MenuScreen.createHelpWindow(message);
      GameCanvas.tournament.points = newPoints;

      PageNavigator view;
      if (GameCanvas.tournament.window != null && (view = GameCanvas.tournament.window.getView()) != null) {
         view.setConverter(GameCanvas.tournament);
         MenuScreen.fillInfo(GameCanvas.tournament.window, true);
      }
   }
   /**
    * Drops the global arena reference, so later update and sendAction calls return early, then
    * queues box 13.
    */
   public static void clearTournament(boolean winOrLose) {
      GameCanvas.tournament = null;
      AccountManager.queueBox(13);
   }

   public static void cinitclone() {

   }

   public static void clears() {
      pendingResult = false;
   }

   static {
      Static.regClass(6);
      cinitclone();
   }
}
