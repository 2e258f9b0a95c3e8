/*
 * Holds a quest read from server packets and turns it into display text. isFactionOnly requests a
 * quest and fills it through load plus four trailing fields; accept optionally confirms a reset
 * and its cost with the player, sends the request, then stores the returned coin balances and
 * reloads the quest from the same response. buildInfo and describeTask format the loaded fields.
 */
package app.ui;

public final class Quest extends Quest3 {
   public byte state;
   public long expiry;
   private byte kind;
   private String targetName;
   private short progress;
   private short goal;
   public int levelReq;
   public int count;
   public byte rankMin;
   public byte rankMax;

   /**
    * Returns an empty string when no local player exists; otherwise it joins the title, a
    * highlighted objectives line and the text from buildDetail.
    */
   public final String buildInfo(boolean detailed) {
      StringBuffer text = new StringBuffer();
      Player2 player;
      if((player = GameContext.self) == null) {
         return "";
      } else {
         if(this.title != "") {
            text.append(this.title);
            text.append("\n");
         }

         String objectives;
         if(!Util.isEmpty(objectives = Quest3.joinObjectives(this.objectives))) {
            text.append(new StringBuffer().append(ColorText.colorize("M\u1ee5c ti\u00eau: ", 16776960)).append(objectives).toString());
            text.append("\n");
         }

         text.append(this.buildDetail(true, 0));
         return text.toString();
      }
   }

   private final void load(Packet packet) {
      this.state = packet.readByte();
      // States 2, 3 and 4 carry no quest body, and state 2 alone adds an expiry long; any other
      // state reads the full body, so these reads must follow the server's field order.
      if(this.state != 3 && this.state != 4 && this.state != 2) {
         this.title = packet.readString();
         this.kind = packet.readByte();
         this.targetName = packet.readString();
         // The name is an action word chosen by kind (kind 0 gets the first, any other kind the
         // second) followed directly by the target name.
         this.name = new StringBuffer().append(this.kind == 0?"Tiêu diệt":"Tìm").append(this.targetName).toString();
         this.progress = packet.readShort();
         this.goal = packet.readShort();
         this.exp = packet.readInt();
         this.tier = packet.readInt();
         this.silver = packet.readInt();
         byte rewardCount;
         // A count of zero or below leaves rewards null.
         this.rewards = null;
         if((rewardCount = packet.readByte()) > 0) {
            this.rewards = new GameItem[rewardCount];

            // Each reward is read as a name string, then three bytes: category, amount and grade.
            for(int i = 0; i < rewardCount; ++i) {
               GameItem item = new GameItem();
               String itemName = packet.readString();
               byte category = packet.readByte();
               byte amount = packet.readByte();
               byte grade = packet.readByte();
               item.name = itemName;
               item.category = (short)category;
               item.amount = (short)amount;
               item.grade = grade;
               this.rewards[i] = item;
            }
         }
      } else if(this.state == 2) {
         this.expiry = packet.readLong();
      }

   }

   private Quest(short type) {
      super((short)0);
   }

   public static Quest isFactionOnly() {
      Packet request;
      if(!PacketFactory.sendWithTimeout(request = new Packet(14534))) {
         return null;
      } else {
         Packet response;
         if((response = PacketFactory.getCurrent()) == null) {
            return null;
         } else {
            Quest quest;
            (quest = new Quest((short)0)).flags |= 2097152;
            quest.load(response);
            // These four fields follow the quest body in the response; accept uses count as the
            // reset price and passes levelReq to getCurrencyName.
            quest.levelReq = response.readInt();
            quest.count = response.readInt();
            quest.rankMin = response.readByte();
            quest.rankMax = response.readByte();
            return quest;
         }
      }
   }

   public static boolean accept(Quest3 base, boolean reset) {
      Quest quest;
      // A null base returns false; a non-null base must be a Quest or the cast throws.
      if((quest = (Quest)base) == null) {
         return false;
      } else {
         if(reset) {
            if(!ConnectionGate.canStart()) {
               return false;
            }

            byte choice;
            // The price text fills the placeholder with count followed by the currency name; a
            // dialog result of 20 returns false without sending anything.
            if((choice = MenuScreen.showDialog("Cập nhật nhiệm vụ khiêu chiến ", GameUtil.fillPlaceholder("Cài lại nhiệm vụ có thể lập tức nhận nhiệm vụ khiêu chiếu mới, nhưng trả /cFF0000" + '%' + "U/p, đồng ý không? ", new StringBuffer().append(quest.count).append(MapItem.getCurrencyName(quest.levelReq)).toString()), 3)) == 20) {
               return false;
            }

            int cost = quest.count;
            int extraCost = 0;
            if(!MapItem.checkCost(0, cost, extraCost, false)) {
               return false;
            }
         }

         Packet request;
         (request = new Packet(14531)).writeBoolean(reset);
         if(!PacketFactory.sendWithTimeout(request)) {
            return false;
         } else {
            Packet response;
            if((response = PacketFactory.getCurrent()) == null) {
               return false;
            } else {
               // The response starts with the coin and bound-coin balances, stored on the local
               // player before the quest body is reloaded.
               int coins = response.readInt();
               int boundCoins = response.readInt();
               GameContext.self.coins = coins;
               GameContext.self.boundCoins = boundCoins;
               quest.load(response);
               return true;
            }
         }
      }
   }

   public static String describeTask(Quest quest) {
      if(quest == null) {
         return "";
      } else if(quest.state != 3 && quest.state != 4 && quest.state != 2) {
         StringBuffer text = new StringBuffer();
         String action = null;
         if(quest.kind == 0) {
            action = "Tiêu diệt";
         } else {
            action = "Tìm";
         }

         String target;
         if(!Util.isEmpty(target = quest.targetName)) {
            text.append(new StringBuffer().append(ColorText.colorize("Mục tiêu: ", 16776960)).append(action).append(ColorText.colorize(target, 16776960)).toString());
         }

         String progressText = new StringBuffer().append(quest.progress).append("").toString();
         // Colors are RGB values: 16776960 is yellow and 16711680 is red.
         text.append(ColorText.colorize(new StringBuffer().append(quest.goal).append("").toString(), 16711680));
         text.append(ColorText.colorize(new StringBuffer().append("/").append(progressText).toString(), 16711680));
         text.append("\n");
         return text.toString();
      } else {
         return "";
      }
   }
}
