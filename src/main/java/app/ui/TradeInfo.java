/*
 * Holds the state of one crafting and trade activity and performs its server exchanges. fetchTrade
 * sends request 11514 for an activity, records the activity id in AccountManager.activityType,
 * parses the reply into a new instance and opens the status screen with it. buyItem (request
 * 11517) and applyCraft (requests 11516 and 11515) reuse that stored id, and work on the instance
 * held by the current screen's Paginator. Each call asks the player to confirm, checks the cost
 * with Unit.checkCost, waits for the reply, and then refreshes the materials, the item and the
 * player's currencies before redrawing the panel. fetchTrade must therefore run first, so that
 * activityType names the right activity.
 */
package app.ui;

import java.util.Vector;

public final class TradeInfo 
{
    public byte kind;
    public byte quality;
    /**
     * applyCraft treats usedCount equal to maxCount as no uses left, and offers to buy more before
     * any craft can happen.
     */
    public int usedCount;
    public int maxCount;
    public int level;
    public byte status;
    public int price;
    public int sellPrice;
    public int extra;
    /**
     * cost, extraCount and hint come only from fetchTrade's reply. cost and extraCount fill the
     * prompt for buying extra uses, and hint is shown in the first craft confirmation.
     */
    private int cost;
    public String name;
    public Vector materials;
    public GameItem item;
    private byte extraCount;
    private String hint;
    /**
     * applyCraft reads costType and costAmount from its argument to choose the currency slot
     * checked and to fill request 11515. Type 0 checks the first slot, 1 the second and 2 the
     * third.
     */
    public byte costType;
    public int costAmount;
    public Vector options;
    /**
     * Cleared the first time applyCraft passes its cost check, so the currency confirmation is
     * asked only once per instance.
     */
    private boolean firstUse = true;

  
    
    /**
     * Returns null when options is null or empty, or when i is out of range according to
     * Util.isOutOfBounds.
     */
    public final GameItem getOption(int i) {
        if (this.options == null || this.options.isEmpty()) return null;
        if (Util.isOutOfBounds(i, this.options)) return null;
        return (GameItem)this.options.elementAt(i);
      }

    
    /**
     * Nothing happens if the send fails or there is no current reply packet, but activityType is
     * updated either way. Fields are read in the exact order the reply lays them out, so adding or
     * reordering a read shifts every value after it.
     */
    public static void fetchTrade(short activityId)
    {
        Packet request = new Packet(11514);
        request.write(activityId);
        AccountManager.activityType = activityId;
        if (!PacketFactory.sendWithTimeout(request)) 
        {
            return;
        }
        Packet pk = PacketFactory.getCurrent();
        if (pk == null) 
        {
            return;
        }
        TradeInfo t = new TradeInfo();
        t.kind = pk.readByte();
        t.quality = pk.readByte();
        t.usedCount = pk.readInt();
        t.maxCount = pk.readInt();
        t.level = pk.readInt();                        
        t.status = pk.readByte();
        t.price = pk.readInt();
        t.sellPrice = pk.readInt();
        t.extra = pk.readInt();
        t.cost = pk.readInt();
        t.name = pk.readString();
        t.materials = new Vector();
        
      
        
        // The material count is a signed byte, so a count of 0 or a negative count adds no
        // materials.
        byte matCount = pk.readByte();
        for (int i = 0; i < matCount; ++i) 
        {
            AchievementInfo mat = readMaterial(pk);
            t.materials.addElement(mat);
        }
        boolean hasItem = pk.readBoolean();
        // The item is sent to AccountManager.requestItems with durability set to its baseValue. An
        // exception while reading or requesting the item is ignored, and parsing continues with
        // the fields that follow.
        if (hasItem) 
        {
            try {
                Vector vi = new Vector();
                t.item = new GameItem();
                GameItem.readExtraFields(t.item, pk);
                vi.addElement(t.item);
                t.item.durability = t.item.baseValue;
                AccountManager.requestItems(vi);
            }
            catch (Exception e) {
            }
        }
        t.extraCount = pk.readByte();
        t.hint = pk.readString();
         //open status
        MenuScreen.openStatusScreen(t);
    }
    
    /**
     * True when there are no materials, or when every non-null material has claimed set; null
     * entries are ignored.
     */
    public final boolean allReady()
    {
        if (this.materials != null && this.materials.size() > 0)
        {
            for (int i =0; i < this.materials.size(); i++)
            {
                AchievementInfo mat = (AchievementInfo)materials.elementAt(i);
                if (mat != null)
                {
                    if (mat.claimed == false)
                    {
                        return false;
                    }
                }
            }                
        }        
        return true;
    }

    /**
     * One material record is a reward type byte, a claimed flag, an amount int and two strings,
     * read in that order.
     */
    private static AchievementInfo readMaterial(Packet pk)
    {
        AchievementInfo mat = new AchievementInfo();
        mat.rewardType = pk.readByte();
        mat.claimed = pk.readBoolean();
        mat.amount = pk.readInt();
        mat.title = pk.readString();
        mat.label = pk.readString();
        return mat;
    }

    /**
     * Works on the TradeInfo held by the paginator, not on a separate argument. buyObject supplies
     * only the gold amount shown in the prompt, checked against the first currency slot and sent
     * with the request.
     */
    public static void buyItem(MenuScreen curr, AchievementInfo buyObject)
    {
        if (curr != null && buyObject != null)
        {
          Paginator paginator = curr.getPaginator();
          if (paginator == null) return;
          TradeInfo trade = paginator.getAllMeters();
          if (trade == null) return;
          
          Player2 player = AccountManager.player;
          if (player == null) return;;
          
          String message = "ti\u1ebfp t\u1ee5c thao t\u00e1c chi tr\u1ea3/cFF0000%Uv\u00e0ng/p, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?";
          // The prompt's %U placeholder is filled with the amount. A choice of 10 is the only
          // answer that continues.
          byte choice = MenuScreen.showChoice(TextTable.getText(15), GameUtil.fillPlaceholder(message, buyObject.amount + ""), 3);
          
          if (choice != 10)
          {
              return;
          }
          
          if (!ConnectionGate.canStart()) return;
          
          int gold = buyObject.amount;
          
          if (Unit.checkCost(gold, 0, 0, false) == false)
          {
              return;
          }
          Packet request = new Packet(11517);
          request.write(AccountManager.activityType);
          request.write(buyObject.amount);
          if (!PacketFactory.sendWithTimeout(request)) 
          {
              return;
          }
          Packet pk = PacketFactory.getCurrent();
          if (pk == null) 
          {
              return;
          }
          // The materials list is emptied in place rather than replaced, so any code holding this
          // Vector sees the refreshed contents.
          if (trade.materials == null)
          {
              trade.materials = new Vector();
          }         
          else
          {
              trade.materials.removeAllElements();              
          }
          byte matCount = pk.readByte();
          for (int i = 0; i < matCount; ++i) 
          {
              AchievementInfo mat = readMaterial(pk);
              trade.materials.addElement(mat);
          }
          // The reply ends with the new value of the first currency and a message; the panel is
          // then rebuilt from the updated trade.
          player.currencyA = pk.readInt();
          String info = pk.readString();
          MenuScreen.showNotice(info);
          paginator.setTradeInfo(trade);
          MenuScreen.openPanelFour();
          MenuScreen.updateMapInfo(curr, false); 
        }
    }

    /**
     * Works in one of two modes. With no uses left, it offers to buy more through request 11516
     * and returns whether or not the purchase happens, so crafting needs a second call. Otherwise
     * it checks the currency chosen by buyObject.costType, confirms once per instance, and sends
     * request 11515.
     */
    public static void applyCraft(MenuScreen curr, TradeInfo buyObject)
    {
        if (curr != null && buyObject != null)
        {
          Paginator paginator = curr.getPaginator();
          if (paginator == null) return;
          TradeInfo trade = paginator.getAllMeters();
          if (trade == null) return;
          
          Player2 player = AccountManager.player;

          if (player == null) return;;
          if (!ConnectionGate.canStart()) return;
          
          if (trade.usedCount == trade.maxCount)
          {
              String message = "S\u1ed1 l\u1ea7n c\u1ee7a b\u1ea1n \u0111\u00e3 d\u00f9ng h\u1ebft, c\u1ea7n t\u0103ng s\u1ed1 l\u1ea7n \u0111\u1ec3 ti\u1ebfp t\u1ee5c luy\u1ec7n ch\u1ebf,"
                      +"  gia t\u0103ng/c00FF00%U/p s\u1ed1 l\u1ea7n c\u1ea7n/cFF0000%U/p, c\u00f3 mu\u1ed1n gia t\u0103ng?";
              // The two %U placeholders receive extraCount and cost followed by "KNB", in that
              // order.
              byte choice = MenuScreen.showChoice(TextTable.getText(15), GameUtil.fillPlaceholders(message
                      , new String []{trade.extraCount + "", trade.cost + "KNB"}) , 3);
              if (choice == 10)
              {
                  if (Unit.checkCost(trade.cost, 0, 0, false))
                  {

                      Packet request = new Packet(11516);
                      request.write(AccountManager.activityType);
                      request.write(trade.cost);
                      if (!PacketFactory.sendWithTimeout(request)) 
                      {
                          return;
                      }
                      Packet pk = PacketFactory.getCurrent();
                      if (pk == null) 
                      {
                          return;
                      }
                      // The reply carries the new maxCount, the name and the first currency;
                      // usedCount is not changed here.
                      trade.maxCount = pk.readInt();
                      trade.name = pk.readString();
                      player.currencyA = pk.readInt();
                      String info = pk.readString();
                      MenuScreen.openPanelFour();
                      paginator.setTradeInfo(trade);
                      MenuScreen.updateMapInfo(curr, false);
                      MenuScreen.showNotice(info);
                  }
              }
              return;
          }

          

          String resource = "";
          // The resource string is only the label shown in the first-use prompt. A costType
          // outside 0 to 2 leaves it empty and skips the cost check.
          switch (buyObject.costType)
          {
              case 0:
              {
                  resource = "KNB";
                  if (Unit.checkCost(buyObject.costAmount, 0, 0, false) == false)
                  {
                      return;
                  }
                  break;
              }
              case 1:
              {
                  resource = "L\u00e1";
                  if (Unit.checkCost(0, buyObject.costAmount, 0, false) == false)
                  {
                      return;
                  }
                  break;
              }
              case 2:
              {
                  resource = "B\u1ea1c";
                  if (Unit.checkCost(0, 0, buyObject.costAmount, false) == false)
                  {
                      return;
                  }
                  break;
              }
          }
          
          if (trade.firstUse)
          {
              trade.firstUse = false;
              String message = "Hi\u1ec7n t\u1ea1i b\u1ea1n m\u1eb7c \u0111\u1ecbnh d\u00f9ng/cFF0000%U/p \u0111\u1ec3 luy\u1ec7n ch\u1ebf, c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c? \n%U";
              byte choice = MenuScreen.showChoice(TextTable.getText(15), GameUtil.fillPlaceholders(message
                      , new String []{resource, trade.hint}) , 3);
              if (choice != 10)
              {
                  return;
              }
          }
          Packet request = new Packet(11515);
          request.write(AccountManager.activityType);
          request.write(buyObject.costType);
          request.write(buyObject.costAmount);
          if (!PacketFactory.sendWithTimeout(request)) 
          {
              return;
          }
          Packet pk = PacketFactory.getCurrent();
          if (pk == null) 
          {
              return;
          }
          
          String info = null;
          // The result message is present only when the first flag is set. When a reward follows,
          // its text from PacketFactory.buildRewardText is appended on a new line.
          boolean hasInfo = pk.readBoolean();
          if (hasInfo)
          {
              info = pk.readString();
              boolean hasReward = pk.readBoolean();
              if (hasReward)
              {
                  String reward = PacketFactory.buildRewardText(pk, 2);
                  info += "\n" + reward;
              }
          }
          trade.kind = pk.readByte();
          trade.quality = pk.readByte();
          trade.usedCount = pk.readInt();
          trade.maxCount = pk.readInt();
          trade.level = pk.readInt();
          trade.status = pk.readByte();
          trade.name = pk.readString();
          if (trade.materials == null)
          {
              trade.materials = new Vector();
          }
          else
          {
              trade.materials.removeAllElements();              
          }
          byte matCount = pk.readByte();
          for (int i = 0; i < matCount; ++i) 
          {
              AchievementInfo mat = readMaterial(pk);
              trade.materials.addElement(mat);
          }
          boolean hasItem = pk.readBoolean();
          // Unlike fetchTrade, a reply without an item clears trade.item, so a crafted item that
          // has been used up disappears from the panel.
          if (hasItem) 
          {
              try {
                  Vector vi = new Vector();
                  trade.item = new GameItem();
                  GameItem.readExtraFields(trade.item, pk);
                  vi.addElement(trade.item);
                  trade.item.durability = trade.item.baseValue;
                  AccountManager.requestItems(vi);
              }
              catch (Exception e) {
              }
          }
          else
          {
              trade.item = null;
          }
          // All three player currencies are overwritten from the reply, since any of them may have
          // been spent.
          player.currencyA = pk.readInt();
          player.currencyB = pk.readInt();
          player.currencyC = pk.readInt();          
          boolean needNotice = pk.readBoolean();
          if (needNotice)
          {
              MenuScreen.showNotice(pk.readString());
          }
          paginator.setTradeInfo(trade);
          MenuScreen.openPanelFour();
          MenuScreen.updateMapInfo(curr, false);
          
          // The result message is shown last, after the optional notice and the panel refresh.
          MenuScreen.showNotice(info);
        }
    }
}
