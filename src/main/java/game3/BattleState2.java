/*
 * Holds the client-side state of one raid battle: the countdown deadline, the reward and loot
 * counts, the current stage and the enemy groups read from a server packet. startBattle fills a
 * fresh instance from a request or a supplied packet, builds its window and player marker, then
 * publishes it as GameCanvas.raidData. From then on the game loop calls paint and update on it,
 * attackEnemy and receiveResult change its bit flags and data, and update turns those flags into
 * one result window. endBattle drops the shared reference and resets the projectile mode and
 * painter.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleState2 {
   /**
    * Absolute time in ms, set by readState as the server's remaining-time value plus the local
    * clock when the packet was read.
    */
   private long deadline;
   private int rewardPoints;
   public int knb;
   public int silver;
   public int iron;
   public int wood;
   public int stone;
   public int gold;
   public int cavalry;
   public int archers;
   public int reserveTroops;
   public int scouts;
   /**
    * Points from the last receiveResult, shown once by update and then reset to 0.
    */
   private int pendingPoints;
   /**
    * One-based stage number; paint and update subtract 1 to index bounds and enemyUnits.
    */
   private byte stage;
   private MonsterGroup[] enemyUnits = null;
   /**
    * Bit set read and written through MathUtil by hasFlag and setFlag.
    */
   private int flags;
   public Screen screen = null;
   public FrameSprite resources = null;
   private long nextTickTime;
   private MapObject marker = null;
   /**
    * Per-stage rectangles as {x, y, width, height}, indexed by stage - 1.
    */
   public int[][] bounds = null;
   public int[][] textPosition = new int[1][2];

   private boolean hasFlag(int flag) {
      return MathUtil.hasBit(flag, this.flags);
   }

   public final void setFlag(boolean state, int flag) {
      this.flags = MathUtil.setBit(state, flag, this.flags);
   }

   /**
    * Returns null instead of throwing for a missing array or an index outside it, so callers can
    * pass stage - 1 even when stage is 0.
    */
   public final MonsterGroup getEnemy(int index) {
      if (this.enemyUnits == null) {
         return null;
      } else {
         return index >= 0 && index < this.enemyUnits.length ? this.enemyUnits[index] : null;
      }
   }

   /**
    * With request true a fresh state is fetched from the server, otherwise the given packet is
    * read; on any failure it returns before touching the UI or GameCanvas.raidData.
    */
   public static void startBattle(boolean request, Packet packet) {
      BattleState2 state = new BattleState2();
      if (request) {
         Packet response;
         if (!PacketFactory.sendSimple(new Packet(14541)) || (response = PacketFactory.getCurrentRequest()) == null || !state.readState(response)) {
            return;
         }
      } else if (packet == null || !state.readState(packet)) {
         return;
      }

      Projectile.setMode((byte) MathUtil.randomRange(1, 5));

      // Failures while building the window are swallowed, so screen may stay null; paint and
      // update check for that.
      try {
         state.screen = Screen.createWindow(120);
         PageBrowser.create(state.screen).setPresenter(state);
         state.screen.createHandler();
         state.screen.centerRoot();
         state.resources = FrameSprite.load("/common/", (short) 12);
         Painter.resolve(2001);
         Screen.showNotice();
         MessageBoard.loadLayout(state.screen, false);
         Screen.refreshBattleView(state.screen, true);
      } catch (Exception e) {
      }

      // the marker shows the player's sprite on the current stage
      try {
         MapObject player;
         if ((player = ActionDispatcher2.player) != null) {
            Sprite sprite = null;
            MapObject session;
            if ((session = ActionDispatcher2.getSession(player.getContainerId())) != null) {
               sprite = session.getSprite();
            }

            if (sprite == null) {
               sprite = player.getSprite();
            }

            state.marker = new MapObject((byte)3);
            state.marker.setAiMode((byte)1);
            state.marker.setSprite(Sprite.copy(sprite, true));
            state.marker.updateSpriteFlag(false);
         }
      } catch (Exception e) {
      }

      // Publishing happens only after setup, so other code sees either no battle or a filled one.
      GameCanvas.raidData = state;
      ActionDispatcher2.addEffect(61);
   }

   /**
    * The status byte decides the outcome: positive fails quietly, negative reads an error string
    * and shows it, zero also needs a true boolean before any data is read.
    */
   public final boolean readState(Packet packet) {
      byte status;
      if ((status = packet.readByte()) > 0) {
         return false;
      } else if (status < 0) {
         Screen.createErrorWindow(packet.readString());
         return false;
      } else if (!packet.readBoolean()) {
         return false;
      } else {
         // The fields below must be read in exactly this order, since each read advances the
         // packet.
         this.deadline = (long)packet.readInt() + System.currentTimeMillis();
         this.rewardPoints = packet.readInt();
         this.knb = packet.readInt();
         this.silver = packet.readInt();
         this.iron = packet.readInt();
         this.wood = packet.readInt();
         this.stone = packet.readInt();
         this.gold = packet.readInt();
         this.cavalry = packet.readInt();
         this.archers = packet.readInt();
         this.reserveTroops = packet.readInt();
         this.scouts = packet.readInt();
         this.stage = packet.readByte();
         byte count;
         // A count of 0 or less leaves the previous enemyUnits array in place.
         if ((count = packet.readByte()) > 0) {
            this.enemyUnits = new MonsterGroup[count];

            for (int index = 0; index < count; index++) {
               MonsterGroup unit = new MonsterGroup();
               unit.typeId = packet.readByte();
               unit.flags = packet.readByte();
               unit.remaining = packet.readShort();
               unit.group = packet.readByte();
               unit.posX = packet.readInt();
               unit.posY = packet.readInt();
               unit.width = packet.readInt();
               unit.height = packet.readInt();
               unit.depth = packet.readInt();
               // Each group read here starts with subType -1.
               unit.subType = -1;
               this.enemyUnits[index] = unit;
            }
         }

         return true;
      }
   }

   public final void paint(Graphics g) {
      if (this.screen != null) {
         this.screen.paintWindow(g);
      }

      if (this.marker != null && this.marker.getSprite() != null) {
         // The index is only used after the check below confirms 1 <= stage <= bounds.length.
         byte index = (byte)(this.stage - 1);
         if (this.stage >= 1 && this.bounds != null && this.stage <= this.bounds.length) {
            // bottom centre of the current stage's area
            int x = this.bounds[index][0] + this.bounds[index][2] / 2;
            // For example bounds[1] = {10, 20, 40, 30} with stage 2 gives x = 30 and y = 50.
            int y = this.bounds[index][1] + this.bounds[index][3];
            this.marker.getSprite().draw(g, x, y);
         }
      }

      int textX = this.textPosition[0][0];
      int textY = this.textPosition[0][1];
      // Once the deadline passes, a fixed text replaces the countdown.
      if (System.currentTimeMillis() > this.deadline) {
         Painter.drawText(g, 0, 16777215, "K\u1ebft th\u00fac", textX, textY, 20);
      } else {
         ScreenUtil.drawCountdownTimer(g, this.deadline, textX, textY, 20, true);
      }
   }

   public final void update(int key) {
      if (this.marker != null) {
         this.marker.updateSprite();
      }

      // Flag 1 makes the intro confirm window appear only on the first update.
      if (!this.hasFlag(1)) {
         String hint = "H\u00e3y ch\u1ecdn c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch ti\u1ebfn h\u00e0nh t\u1ea5n c\u00f4ng. Chi\u1ebfn th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c c\u1ed1ng hi\u1ebfn qu\u1ed1c gia. C\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec \u0111\u1ecbch s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean qu\u1ed1c gia!";
         Screen.createConfirmWindow("V\u00e0o ph\u00f3 b\u1ea3n", hint);
         this.setFlag(true, 1);
      }

      // A result is reported only when both flag 2 and flag 4 are set; flag 8 turns it into the
      // defeat error instead.
      if (this.hasFlag(2) && this.hasFlag(4)) {
         if (this.hasFlag(8)) {
            Screen.createErrorWindow("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i! Mi b\u1ecb bu\u1ed9c r\u1eddi kh\u1ecfi c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch! H\u00e3y v\u00e0o l\u1ea1i!");
         } else {
            BattleState2 current;
            MonsterGroup enemy;
            // Reads the shared GameCanvas.raidData rather than this instance; if the current stage
            // has no enemy group, no window is shown but the flags are still cleared below.
            if ((current = GameCanvas.raidData) != null && (enemy = current.getEnemy(current.stage - 1)) != null) {
               String pointsText = "";
               if (this.hasFlag(16)) {
                  if (current.pendingPoints > 0) {
                     pointsText = ScreenUtil.fillPlaceholder("Nh\u1eadn \u0111\u01b0\u1ee3c %U \u0111i\u1ec3m c\u1ed1ng hi\u1ebfn qu\u1ed1c gia.\n",
                        ColorText.colorize(current.pendingPoints + "", 65280));
                  }

                  // Clearing flag 16 and pendingPoints makes the points appear in only one
                  // message.
                  this.setFlag(false, 16);
                  current.pendingPoints = 0;
               }

               String message;
               // A group that is not empty gets the continue message with its remaining count, an
               // empty group gets the capture message with any loot.
               if (!enemy.isEmpty()) {
                  message = ScreenUtil.formatArgs("Mi \u0111\u00e1nh b\u1ea1i qu\u00e2n \u0111\u1ed9i \u0111\u1ecbch, c\u1ee9 \u0111i\u1ec3m \n%U c\u00f2n /cFFFFFF%U/p nh\u00f3m qu\u00e2n \u0111\u1ecbch.",
                     new String[]{pointsText, enemy.remaining + ""});
               } else {
                  String loot;
                  if (!MathUtil.isEmpty(loot = current.describeLoot())) {
                     loot = ScreenUtil.fillPlaceholder("\u0110o\u1ea1t \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean: \n%U\n", loot);
                  }

                  message = ScreenUtil.fillPlaceholder("Qu\u00e2n \u0111\u1ed9i c\u1ee7a mi \u0111\u00e3 th\u00e0nh c\u00f4ng c\u00f4ng h\u1ea1 th\u00e0nh c\u1ee7a \u0111\u1ecbch!\n%UT\u1edbi c\u1ee9 \u0111i\u1ec3m ti\u1ebfp theo chi\u1ebfn \u0111\u1ea5u, qu\u00e2n \u0111\u1ed3ng minh c\u1ea7n chi vi\u1ec7n!",
                     pointsText + loot);
               }

               Vector labels = new Vector();
               Vector actions = new Vector();
               // The continue option 30202 is offered only while the stage still has enemies;
               // option 30203 is always added.
               if (!enemy.isEmpty()) {
                  MathUtil.addOption(labels, "Ti\u1ebfp t\u1ee5c c\u00f4ng chi\u1ebfm", actions, 30202);
               }

               MathUtil.addOption(labels, TextTables.getText(147), actions, 30203);
               Screen window;
               if ((window = Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte)54, current.screen)) != null) {
                  window.setFlag(false, 16);
               }
            }
         }

         // Flags 2 and 4 are cleared on every branch so the same result is not reported again on
         // the next update.
         this.setFlag(false, 2);
         this.setFlag(false, 4);
      }

      if (this.screen != null) {
         int pointerX = GameCanvas.getPointerX(GameCanvas.releasePos);
         int pointerY = GameCanvas.getPointerY(GameCanvas.releasePos);
         // A coordinate of -1 means no pointer release this frame.
         if (pointerX != -1 && pointerY != -1) {
            Painter.markCell(pointerX, pointerY, 1);
            LayoutGroup layout;
            Widget target;
            // A touched widget becomes the current cell, is activated and the handler is notified,
            // before normal key handling runs below.
            if ((layout = this.screen.getLayout()) != null && (target = layout.findTouchTargetAt(pointerX, pointerY)) != null) {
               this.screen.setCurrentCell(target);
               Screen.activateItem(target);
               this.screen.notifyHandler(0);
            }
         }
      }

      if (this.screen != null) {
         this.screen.handleKeyAction(key);
      }

      // request a map refresh at most every 5 s unless a connection is active
      if (PacketFactory.connection == null || !PacketFactory.connection.isBusy()) {
         // nextTickTime starts at 0, so the first update sends a request right away.
         if (System.currentTimeMillis() >= this.nextTickTime) {
            PacketFactory.sendRequest(PacketFactory.newMapRequest());
            this.nextTickTime = System.currentTimeMillis() + 5000L;
         }
      }
   }

   public static void attackEnemy(BattleState2 state, MonsterGroup enemy) {
      // A null state skips this check and returns quietly at the null check below.
      if (state != null && state.hasFlag(8)) {
         Screen.createErrorWindow("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i! Mi b\u1ecb bu\u1ed9c r\u1eddi kh\u1ecfi c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch! H\u00e3y v\u00e0o l\u1ea1i!");
      } else {
         if (state != null && enemy != null) {
            Packet response;
            // The request carries the enemy's typeId; only a successful round trip loads the scene
            // and sets flag 2.
            if (!PacketFactory.sendSimple(PacketFactory.newGuildSetRequest(enemy.typeId)) || (response = PacketFactory.getCurrentRequest()) == null) {
               return;
            }

            PacketFactory.loadScene(response);
            state.setFlag(true, 2);
         }
      }
   }

   public static void receiveResult(Packet packet) {
      if (packet != null) {
         // The points int comes before the state data in the packet, so it must be read first even
         // when no battle is active.
         int points = packet.readInt();
         if (GameCanvas.raidData != null) {
            GameCanvas.raidData.pendingPoints = points;
            GameCanvas.raidData.setFlag(true, 16);
            // On a successful read the window's presenter is rebound and the view refreshed with
            // false, unlike the true used at startBattle.
            if (GameCanvas.raidData.readState(packet) && GameCanvas.raidData.screen != null) {
               PageBrowser browser;
               if ((browser = GameCanvas.raidData.screen.getWindowData()) != null) {
                  browser.setPresenter(GameCanvas.raidData);
                  Screen.refreshBattleView(GameCanvas.raidData.screen, false);
               }
            }
         }
      }
   }

   public static void endBattle(boolean notify) {
      GameCanvas.raidData = null;
      Projectile.setMode((byte)0);
      Painter.clear();
      // The dialog appears only when asked for and the game state is 31; every other case adds
      // effect 13 instead.
      if (notify && GameCanvas.state == 31) {
         MessageBoard.addDialog("Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh \u0111\u00e3 k\u1ebft th\u00fac, tr\u1eadn chi\u1ebfn tr\u01b0\u1edbc \u0111\u00f3 c\u1ee7a mi kh\u00f4ng th\u1ec3 nh\u1eadn c\u1ed1ng hi\u1ebfn, h\u00e3y r\u1eddi ph\u00f3 b\u1ea3n!");
      } else {
         ActionDispatcher2.addEffect(13);
      }
   }

   /**
    * Joins iron, stone, wood, knb and silver, skipping amounts of 0 or less; each amount follows
    * its label with no separator and each later entry is prefixed with a space and newline, so
    * with iron 0 the text begins with that prefix.
    */
   private String describeLoot() {
      String text = "";
      if (this.iron > 0) {
         text = text + "S\u1eaft" + this.iron;
      }

      if (this.stone > 0) {
         text = text + " \n\u0110\u00e1" + this.stone;
      }

      if (this.wood > 0) {
         text = text + " \nG\u1ed7" + this.wood;
      }

      if (this.knb > 0) {
         text = text + " \nKNB" + this.knb;
      }

      if (this.silver > 0) {
         text = text + " \nB\u1ea1c" + this.silver;
      }

      return text;
   }

   /**
    * When describeLoot yields nothing, its result is passed through unchanged as the third
    * argument.
    */
   public final String getDescription() {
      String loot;
      if (!MathUtil.isEmpty(loot = this.describeLoot())) {
         loot = ScreenUtil.fillPlaceholder("\u0110o\u1ea1t \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean: \n%U\n", loot);
      }

      String enemyCount = this.countEnemyUnits() + "";
      return ScreenUtil.formatArgs("Qu\u00e2n \u0111\u1ed9i \u0111\u1ecbch: %U\n nh\u1eadn \u0111\u01b0\u1ee3c c\u1ed1ng hi\u1ebfn qu\u1ed1c gia %U \u0111i\u1ec3m\n%U", new String[]{enemyCount, this.rewardPoints + "", loot});
   }

   /**
    * Sums remaining over all groups, skipping null entries; a null array gives 0.
    */
   private int countEnemyUnits() {
      int total = 0;
      MonsterGroup unit;
      if (this.enemyUnits != null) {
         for (int index = 0; index < this.enemyUnits.length; ++index) {
            if ((unit = this.enemyUnits[index]) != null) {
               total += unit.remaining;
            }
         }
      }

      return total;
   }
}
