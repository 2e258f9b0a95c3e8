/*
 * Models a buyable or listed item with per-currency prices, buy limit and stock, plus static
 * helpers for shops, stalls, trade listings, crafting lists and orders. Each network helper builds
 * a request with PacketFactory and sends it with sendSimple. Helpers that need a reply then take
 * it from PacketFactory.getCurrentRequest() and parse each entry with one of four private readers,
 * whose field order must match that reply's layout. Most parsed lists go to
 * ActionDispatcher2.requestItemInfo and then to a Screen window. ActionDispatcher2.forgeType is
 * set by openShop and read by tryBuy and trySell, and confirmed listings or selections are removed
 * from ActionDispatcher2.candidates.
 */
package game3;

import java.util.Vector;

public final class ShopItem extends Item3
{
    /**
     * Filled only by read, which takes it as the first long of the entry before the inherited
     * header.
     */
    public long uid;
    /**
     * Price fields are checked in the fixed order knb, leaf, silver, gem, gold, token by
     * getDuration, getSlotLimit and getAccuracy; the text and cost helpers only use the first
     * three.
     */
    public int knbCost;
    public int leafCost;
    public int silverCost;
    public int gemCost;
    public int goldCost;
    public int tokenCost;
    /**
     * A negative value hides the buy-limit line in getFullDescription; tryBuy overwrites it from
     * the server reply after a purchase.
     */
    public short buyLimit = -1;
    /**
     * As with buyLimit, -1 hides the stock line, and tryBuy refreshes it from the reply.
     */
    public short stock = -1;
    /**
     * Holds Item3 entries whose grade is the required count; buildMaterialList compares that count
     * with the player's inventory.
     */
    public Vector materials;
    public int reserved;
    public int subType;
    /**
     * Set only when readListEntry is called with its flag; the same amount is added to grade there
     * and subtracted again by submitSelection.
     */
    public short discount;
    /**
     * Server key of a listing; cancelListing and buyFromShop refuse values of zero or below, and
     * the exchange, get and query requests send it as is.
     */
    public long instanceId;
    /**
     * Set only by readDetailed; switches getRemainingTimeText to formatting mpCost as a duration.
     */
    private boolean detailMode;
    /** Nation store entries: the text shown for a deposited item, with its merit suffix. */
    public String description = "";
    /** Sent as a byte with a fusion request (11504); no reader in any copy sets it. */
    public byte policy;

    public ShopItem()
    {
        detailMode = false;
    }

    /**
     * Returns the first positive price in field order, or 0 when none is positive; for example
     * knbCost 0, leafCost 5 and silverCost 9 give 5.
     */
    public final int getDuration()
    {
        if(knbCost > 0)
        {
            return knbCost;
        }
        if(leafCost > 0)
        {
            return leafCost;
        }
        if(silverCost > 0)
        {
            return silverCost;
        }
        if(gemCost > 0)
        {
            return gemCost;
        }
        if(goldCost > 0)
        {
            return goldCost;
        }
        if(tokenCost > 0)
        {
            return tokenCost;
        } else
        {
            return 0;
        }
    }

    /**
     * Returns the index (0 to 5) of the first positive price field; with no positive price the
     * result is 2, the same as for silver, so leafCost 3 with knbCost 0 gives 1.
     */
    public final int getSlotLimit()
    {
        if(knbCost > 0)
        {
            return 0;
        }
        if(leafCost > 0)
        {
            return 1;
        }
        if(silverCost > 0)
        {
            return 2;
        }
        if(gemCost > 0)
        {
            return 3;
        }
        if(goldCost > 0)
        {
            return 4;
        }
        return tokenCost <= 0 ? 2 : 5;
    }

    /**
     * Maps the first positive of the first four prices to 11, 12, 13 or 68; anything else,
     * including gold-only or token-only prices, gives 2. The first three match the ids
     * getFullDescription passes to MapObject.getCurrencyName for the same prices.
     */
    public final int getAccuracy()
    {
        if(knbCost > 0)
        {
            return 11;
        }
        if(leafCost > 0)
        {
            return 12;
        }
        if(silverCost > 0)
        {
            return 13;
        }
        return gemCost <= 0 ? 2 : 68;
    }

    /**
     * Reads uid and subType, then the inherited header and details, in that order. Any exception
     * yields null instead of a partly filled item, unlike the private readers.
     */
    public static ShopItem read(Packet packet)
    {
        ShopItem shopitem;
        try
        {
            shopitem = new ShopItem();
            shopitem.uid = packet.readLong();
            shopitem.subType = packet.readInt();
            Item3.decodeHeader(shopitem, packet);
            Item3.decodeDetails(shopitem, packet);
            // Set after both decoders run, so the returned item's useType is -1 whatever they
            // read.
            shopitem.useType = -1;
        }
        catch(Exception ex)
        {
            return null;
        }
        return shopitem;
    }

    /**
     * Only items built by readDetailed take the first branch, which passes mpCost to
     * ScreenUtil.formatDuration; all other items use the inherited text.
     */
    protected final String getRemainingTimeText()
    {
        if(detailMode)
        {
            String s;
            return s = ScreenUtil.formatDuration(mpCost, true);
        } else
        {
            return super.getRemainingTimeText();
        }
    }

    /**
     * Effect text comes from GameData.describePower with the same index and value.
     */
    protected final String formatEffect(int i, short value)
    {
        return GameData.describePower(i, value);
    }

    /**
     * Unlike read, a read failure is swallowed and the partly filled item is still returned.
     * readItemList keeps calling this in a loop, so an early failure leaves the following entries
     * misaligned.
     */
    private static ShopItem readDetailed(Packet packet)
    {
        ShopItem shopitem = new ShopItem();
        shopitem.detailMode = true;
        try
        {
            // The detailed layout has no header: details, then knb, leaf and silver prices as
            // ints, a flags byte, then buyLimit and stock as shorts.
            Item3.decodeDetails(shopitem, packet);
            shopitem.knbCost = packet.readInt();
            shopitem.leafCost = packet.readInt();
            shopitem.silverCost = packet.readInt();
            shopitem.flags = packet.readByte();
            shopitem.buyLimit = packet.readShort();
            shopitem.stock = packet.readShort();
            // Runs only when every read above succeeded; after an earlier failure durability keeps
            // its default.
            shopitem.durability = shopitem.price;
        }
        catch(Exception ex) { }
        return shopitem;
    }

    /**
     * Stall layout used by openSellList: header, details, grade as a byte, then knb and silver
     * prices, with no leaf price; failures are swallowed and the partly filled item is returned.
     */
    private static ShopItem readCompact(Packet packet)
    {
        ShopItem shopitem = new ShopItem();
        try
        {
            Item3.decodeHeader(shopitem, packet);
            Item3.decodeDetails(shopitem, packet);
            shopitem.grade = packet.readByte();
            shopitem.knbCost = packet.readInt();
            shopitem.silverCost = packet.readInt();
        }
        catch(Exception ex) { }
        return shopitem;
    }

    /**
     * Listing layout used by deserializeItem and getListings: like readCompact but with instanceId
     * before grade and a long expireTime after the prices.
     */
    private static ShopItem readExtended(Packet packet)
    {
        ShopItem shopitem = new ShopItem();
        try
        {
            Item3.decodeHeader(shopitem, packet);
            Item3.decodeDetails(shopitem, packet);
            shopitem.instanceId = packet.readLong();
            shopitem.grade = packet.readByte();
            shopitem.knbCost = packet.readInt();
            shopitem.silverCost = packet.readInt();
            shopitem.expireTime = packet.readLong();
        }
        catch(Exception ex) { }
        return shopitem;
    }

    /**
     * Header-less layout used by loadCraftList (flag false) and isAutoLocked (flag true); grade
     * here is a short and expireTime is read as a short.
     */
    private static ShopItem readListEntry(Packet packet, boolean flag)
    {
        ShopItem shopitem = new ShopItem();
        try
        {
            Item3.decodeDetails(shopitem, packet);
            shopitem.instanceId = packet.readLong();
            shopitem.grade = packet.readShort();
            if(flag)
            {
                shopitem.discount = packet.readShort();
                // The discount is folded into grade, so grade 3 with discount 2 becomes grade 5
                // while discount stays 2; submitSelection relies on this.
                shopitem.grade += shopitem.discount;
            }
            shopitem.knbCost = packet.readInt();
            shopitem.silverCost = packet.readInt();
            shopitem.expireTime = packet.readShort();
        }
        catch(Exception ex) { }
        return shopitem;
    }

    /**
     * Same as getFullDescription with its flag false.
     */
    public final String getDescriptionFor(Player4 gamedata, int i)
    {
        return getFullDescription(gamedata, i, false);
    }

    /**
     * Builds a prefix of colored prices, then the buy limit and stock lines, and appends the
     * inherited description last. For knbCost 10, buyLimit 0 and stock -1 the text is the KNB
     * price line, a red limit of 0 and no stock line.
     */
    public final String getFullDescription(Player4 gamedata, int i, boolean flag)
    {
        String s = "";
        if(knbCost > 0)
        {
            s += ColorText.colorize((new StringBuffer()).append(" ").append(MapObject.getCurrencyName(11)).append(knbCost).toString(), 0xffff00);
        }
        if(leafCost > 0)
        {
            s += ColorText.colorize((new StringBuffer()).append(" ").append(MapObject.getCurrencyName(12)).append(leafCost).toString(), 0x9acaff);
        }
        if(silverCost > 0)
        {
            s += ColorText.colorize((new StringBuffer()).append(" ").append(MapObject.getCurrencyName(13)).append(silverCost).toString(), 0xc45712);
        }
        if(!MathUtil.isEmpty(s))
        {
            // The joined prices plus a newline fill the %U slot of the label; with no positive
            // price the label is skipped entirely.
            s = ScreenUtil.fillPlaceholder("Ô: %U", (new StringBuffer()).append(s).append("\n").toString());
        }
        // A limit of 0 is colored red and any positive limit green; the line ends with two spaces
        // so the stock line can follow on the same row.
        if(buyLimit >= 0)
        {
            s = (new StringBuffer()).append(s).append(ScreenUtil.fillPlaceholder("Giới hạn mua:  %U", ColorText.colorize((new StringBuffer()).append(buyLimit).append("").toString(), buyLimit != 0 ? 65280 : 0xff0000))).append("  ").toString();
        }
        if(stock >= 0)
        {
            s = (new StringBuffer()).append(s).append(ScreenUtil.fillPlaceholder("Trong kho: %U cái", ColorText.colorize((new StringBuffer()).append(stock).append("").toString(), stock != 0 ? 65280 : 0xff0000))).append("\n").toString();
        }
        // Inherited text is appended after the shop prefix, so the prefix always comes first.
        s += super.getFullDescription(gamedata, i, flag);
        return s;
    }

    /**
     * Gives the inherited description without the price, limit and stock prefix that
     * getFullDescription adds.
     */
    public final String buildBaseTooltip(Player4 gamedata, int i)
    {
        return super.getFullDescription(gamedata, i, false);
    }

    /**
     * Returns an empty string unless both the player and its inventory exist. Prices are joined
     * with no separator, then each material line shows name, required count and owned count.
     */
    public final String buildMaterialList(Player4 gamedata, boolean flag)
    {
        if(gamedata == null || gamedata.inventory == null)
        {
            return "";
        }
        String s = "Vật liệu yêu cầu: \n";
        ShopItem shopitem = this;
        StringBuffer stringbuffer = new StringBuffer();
        if(shopitem.knbCost > 0)
        {
            stringbuffer.append(ColorText.colorize((new StringBuffer()).append("KNB").append(shopitem.knbCost).toString(), 0xffff00));
        }
        if(shopitem.leafCost > 0)
        {
            stringbuffer.append(ColorText.colorize((new StringBuffer()).append("Lá").append(shopitem.leafCost).toString(), 0x9acaff));
        }
        if(shopitem.silverCost > 0)
        {
            stringbuffer.append(ColorText.colorize((new StringBuffer()).append("Bạc").append(shopitem.silverCost).toString(), 0xc45712));
        }
        String s1;
        if(!MathUtil.isEmpty(s1 = stringbuffer.toString()))
        {
            s = (new StringBuffer()).append(s).append(s1).append("\n").toString();
        }
        if(materials != null && !materials.isEmpty())
        {
            for(int j = 0; j < materials.size(); j++)
            {
                Item3 gameitem;
                if((gameitem = (Item3)materials.elementAt(j)) == null)
                {
                    continue;
                }
                // Owned count comes from the inventory by item code, so all stacks of that code
                // count together.
                int k = gamedata.inventory.countOf(gameitem.code);
                s = (new StringBuffer()).append(s).append(ColorText.colorize((new StringBuffer()).append(gameitem.name).append(" x ").append(gameitem.grade).toString(), GameData.getQualityColor(gameitem.quality))).toString();
                // Red marks a shortfall: required 3 with 1 owned shows the owned count in red,
                // while 3 owned with 3 required shows it plain.
                if(gameitem.grade > k)
                {
                    s = (new StringBuffer()).append(s).append(ColorText.colorize((new StringBuffer()).append(" ").append(ScreenUtil.fillPlaceholder("(Hiện có %U)", (new StringBuffer()).append(k).append("").toString())).toString(), 0xff0000)).toString();
                } else
                {
                    s = (new StringBuffer()).append(s).append(" ").append(ScreenUtil.fillPlaceholder("(Hiện có %U)", (new StringBuffer()).append(k).append("").toString())).toString();
                }
                s = (new StringBuffer()).append(s).append("\n").toString();
            }

        }
        // With the flag, the enhancement heading and the item's base text follow the material
        // lines.
        if(flag)
        {
            s = (new StringBuffer()).append(s).append("\nCường hóa trang bị sau khi hợp thành: ").toString();
            ShopItem shopitem1 = this;
            s = (new StringBuffer()).append(s).append("\n").append(getBaseText(true)).toString();
        }
        return s;
    }

    /**
     * Buys i units from the shop last opened by openShop. Totals are checked locally before
     * sending and the reply's first byte picks the outcome. Returns true only for result 2, or for
     * result 0 when code and count match.
     */
    public static final boolean tryBuy(Player4 gamedata, ShopItem shopitem, int i, Screen screen)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(gamedata == null || shopitem == null)
        {
            return false;
        }
        if(!(shopitem instanceof ShopItem))
        {
            return false;
        }
        // The request uses the type stored by the last successful openShop, not a value tied to
        // this item.
        short shopType = ActionDispatcher2.forgeType;
        ShopItem shopitem1 = shopitem;
        // Totals are unit price times quantity: 3 units at knbCost 20 give 60. One unit at knbCost
        // 40 asks for confirmation, and one at 39 does not.
        int j = i * shopitem1.knbCost;
        ShopItem shopitem2 = shopitem;
        int k = i * shopitem2.leafCost;
        ShopItem shopitem3 = shopitem;
        int l = i * shopitem3.silverCost;
        byte answer = 0;
        StringBuffer stringbuffer = new StringBuffer();
        // Multi-unit or expensive purchases need confirmation
        if(i > 1 && j > 0 || j >= 40)
        {
            stringbuffer = new StringBuffer();
            if(j > 0)
            {
                stringbuffer.append((new StringBuffer()).append("KNB").append(j).toString());
            }
            if(k > 0)
            {
                stringbuffer.append((new StringBuffer()).append(" Lá").append(k).toString());
            }
            if(l > 0)
            {
                stringbuffer.append((new StringBuffer()).append(" Bạc").append(l).toString());
            }
            ShopItem shopitem4 = shopitem;
            int i1 = i;
            answer = Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.formatArgs("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?", new String[] {
                (new StringBuffer()).append(shopitem4.name).append(i1).toString(), stringbuffer.toString()
            }), (byte)3);
            // A dialog answer of 20 ends the purchase before any cost check or request.
            if(answer == 20)
            {
                return false;
            }
        }
        // Local cost check with the totals, so a failed check sends nothing.
        if(!MapObject.checkCost(j, k, l, false))
        {
            return false;
        }
        Inventory gameinventory;
        if((gameinventory = gamedata.inventory) == null)
        {
            return false;
        }
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.buildUnitRequest(shopType, shopitem, i)))
        {
            return false;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return false;
        }
        // Negative results carry an error string; 1, 2 and 0 are handled below; any other positive
        // value returns false without reading more.
        byte result = packet.readByte();
        if(result < 0)
        {
            String errorText = packet.readString();
            String vip;
            // For -14 the dialog is only shown when the item in inventory slot 17 has expired;
            // otherwise nothing is shown and the method still returns false.
            if(result == -14)
            {
                vip = "VIP";
                String s = ScreenUtil.formatArgs("Bạn không phải %U, không thể mua vật phẩm %U. Có mở đặc quyền %U?", new String[] {
                    vip, vip, vip
                });
                if(gamedata.inventory == null)
                {
                    return false;
                }
                Item3 gameitem;
                // Without an item at slot 17 the VIP prompt is skipped.
                if((gameitem = gamedata.inventory.getItem(17)) == null)
                {
                    return false;
                }
                // Remaining time in milliseconds; zero or below counts as expired.
                long l1 = gameitem.expireTime - System.currentTimeMillis();
                // A player with a VIP level whose slot-17 item has expired gets the renewal
                // wording instead of the offer wording.
                if(gamedata.getVipLevel() > 0 && l1 <= 0L)
                {
                    s = ScreenUtil.formatArgs("Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?", new String[] {
                        vip, vip, vip
                    });
                }
                if(l1 <= 0L)
                {
                    if((answer = (byte)Screen.runDialogWithIcon(TextTables.getText(15), s, (byte)3)) == 20)
                    {
                        return false;
                    }
                    // After a confirmed prompt, all windows are closed and the slot-17 item is
                    // opened.
                    Screen.closeAll();
                    Item3 gameitem1 = gameitem;
                    Player2.openItem(gameitem1, null);
                }
            } else
            if(result == -19)
            {
                Player2.showMessage();
            } else
            {
                Screen.createInfoWindow(errorText);
            }
            return false;
        }
        // Result 1 means prices changed: the shop list is reloaded into the open window, handler
        // 108 is notified and the buy is reported as not done.
        if(result == 1)
        {
            if(screen != null)
            {
                if(screen.getWindowData() != null)
                {
                    screen.getWindowData().items = readItemList(ActionDispatcher2.forgeType);
                }
                screen.notifyHandler(108);
            }
            Screen.createErrorWindow("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
            return false;
        }
        if(result == 2)
        {
            // Codes in group 40100 are added to the player's shop items and codes in group 40200
            // removed; other codes change neither list.
            if(GameData.isIdInGroup40100(shopitem.code))
            {
                gamedata.addShopItem(shopitem);
                gamedata.refreshState();
            } else
            if(GameData.isIdInGroup40200(shopitem.code))
            {
                gamedata.removeShopItem(shopitem);
                gamedata.refreshState();
            }
            StringBuffer stringbuffer1;
            // The three ints are the cost delta; applyCostDelta writes its text into the buffer
            // shown in the success window.
            MapObject.applyCostDelta(packet.readInt(), packet.readInt(), packet.readInt(), stringbuffer1 = new StringBuffer());
            shopitem.buyLimit = packet.readShort();
            shopitem.stock = packet.readShort();
            ShopItem shopitem5 = shopitem;
            Screen.createErrorWindow((new StringBuffer()).append("Mua thành công").append(shopitem5.getBaseText(true)).append("\n").append(stringbuffer1.toString()).toString());
            return true;
        }
        if(result != 0)
        {
            return false;
        }
        // Result 0 layout: item code, an ignored short, bought count byte, three cost ints, then
        // buyLimit and stock.
        int i2 = packet.readInt();
        packet.readShort();
        byte boughtCount = packet.readByte();
        int j2 = packet.readInt();
        int k2 = packet.readInt();
        int l2 = packet.readInt();
        shopitem.buyLimit = packet.readShort();
        shopitem.stock = packet.readShort();
        // buyLimit and stock are already overwritten at this point, even if this check rejects the
        // reply.
        if(i2 != shopitem.code || boughtCount != i)
        {
            return false;
        }
        // The added copy keeps the listing's flags and takes its expiry from mpCost in minutes,
        // then i units go into the inventory.
        Item3 gameitem2;
        (gameitem2 = shopitem.copy()).flags = shopitem.flags;
        gameitem2.setExpireMinutes(gameitem2.mpCost);
        gameinventory.addItem(gameitem2, (short)i);
        StringBuffer stringbuffer2;
        MapObject.applyCostDelta(j2, k2, l2, stringbuffer2 = new StringBuffer());
        ShopItem shopitem6 = shopitem;
        Screen.createErrorWindow((new StringBuffer()).append("Mua thành công").append(shopitem6.getBaseText(true)).append(TextTables.getText(64)).append(i).append("\n").append(stringbuffer2.toString()).toString());
        return true;
    }

    /**
     * Sells i units through the shop type stored in ActionDispatcher2.forgeType. Items of quality
     * 3 or above need confirmation, and an answer of 20 aborts.
     */
    public static final boolean trySell(Player4 gamedata, Item3 gameitem, int i)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(gameitem == null)
        {
            return false;
        }
        Inventory gameinventory;
        if((gameinventory = gamedata.inventory) == null)
        {
            return false;
        }
        byte answer;
        if(gameitem.quality >= 3 && (answer = (byte)Screen.runDialogWithIcon(TextTables.getText(15), ScreenUtil.fillPlaceholder("Đồng ý bán %U không?", gameitem.getBaseText(true)), (byte)3)) == 20)
        {
            return false;
        }
        Packet packet;
        // The count is narrowed to a byte, so only 0 to 127 are sent unchanged; 200, for example,
        // goes out as -56.
        if(!PacketFactory.sendSimple(packet = PacketFactory.newSellItemRequest(ActionDispatcher2.forgeType, gameitem.code, gameitem.useType, (byte)i)))
        {
            return false;
        } else
        {
            // The inventory is reduced as soon as the request is sent; no reply is read.
            gameinventory.consume(gameitem.useType, i);
            Screen.createErrorWindow((new StringBuffer()).append("Bán thành công").append(gameitem.getBaseText(true)).append(TextTables.getText(64)).append(i).toString());
            return true;
        }
    }

    /**
     * Requests the shop's list and reads it in the readDetailed layout. Returns null when sending
     * fails, when there is no reply or when the count is zero.
     */
    private static Vector readItemList(short shopType)
    {
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.buildDeleteRequest(shopType)))
        {
            return null;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        int i;
        // The count is read unsigned, so up to 255 entries; a failed entry still counts and
        // misaligns those after it.
        if((i = packet.readByte() & 0xff) <= 0)
        {
            return null;
        }
        Vector vector = new Vector();
        for(int j = 0; j < i; j++)
        {
            ShopItem shopitem;
            vector.addElement(shopitem = readDetailed(packet));
        }

        return vector;
    }

    /**
     * Opens the shop window in mode 0 with no map object.
     */
    public static final void openShop(short shopType)
    {
        Vector vector;
        if((vector = readItemList(shopType)) == null)
        {
            return;
        } else
        {
            // forgeType is only updated once a list arrived, so a failed open leaves the previous
            // type in place for tryBuy and trySell.
            ActionDispatcher2.forgeType = shopType;
            ActionDispatcher2.requestItemInfo(vector);
            Vector vector2 = vector;
            Screen.openTeam(vector2, null, 0);
            return;
        }
    }

    /**
     * Loads a map object's stall in the readCompact layout and opens it in mode 1 with that
     * object. Returns false on any missing reply or a count of zero or below.
     */
    public static boolean openSellList(MapObject gamemap)
    {
        if(gamemap == null)
        {
            return false;
        }
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.createStallEditPacket(gamemap.getObjectId())))
        {
            return false;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return false;
        }
        // The leading string of the reply is read only to skip it.
        packet.readString();
        byte count;
        if((count = packet.readByte()) <= 0)
        {
            return false;
        }
        Vector vector = new Vector();
        for(int i = 0; i < count; i++)
        {
            Item3 gameitem1;
            // Each stall entry gets setFlag(false, 4) before it is added.
            boolean flag = false;
            (gameitem1 = readCompact(packet)).setFlag(flag, 4);
            vector.addElement(gameitem1);
        }

        if(vector.size() <= 0)
        {
            Screen.createErrorWindow("Không có vật phẩm bày bán ");
            return false;
        }
        Vector vector1 = vector;
        ActionDispatcher2.requestItemInfo(vector1);
        Screen.openTeam(vector1, gamemap, 1);
        return true;
    }

    /**
     * Collects six values from the widgets for deserializeItem: slot value, 6804, 6806, two
     * constant bytes of 1, then 6802. Returns null if a required widget or value is missing.
     */
    public static Object[] serializeArgs(Screen gamewidget, boolean flag)
    {
        if(gamewidget == null)
        {
            return null;
        }
        // Default slot value is the byte 0; it stays so when the flag is false and the current
        // cell id is 6803.
        Object obj = new Byte((byte)0);
        Widget widget;
        if(flag)
        {
            if((widget = gamewidget.findWidget(15005)) != null)
            {
                obj = widget.getValue();
            }
        } else
        if(gamewidget.getCurrentCell().getId() != 6803)
        {
            // Without the flag, and outside cell 6803, a selected entry with a value is required
            // in grid 6801.
            GridList gamegridlist;
            if((gamegridlist = gamewidget.getInputCell(6801)) == null)
            {
                return null;
            }
            if((widget = gamegridlist.selected) == null || widget.getValue() == null)
            {
                return null;
            }
            obj = widget.getValue();
        }
        // With the flag, widget 20701 must exist with a value, and that value is what ends up in
        // the first slot.
        if(flag)
        {
            Widget widget4;
            if((widget4 = gamewidget.findWidget(20701)) == null || widget4.getValue() == null)
            {
                return null;
            }
            obj = widget4.getValue();
        }
        Widget widget1;
        if((widget1 = gamewidget.findWidget(6804)) == null || widget1.getValue() == null)
        {
            return null;
        }
        Object obj1 = widget1.getValue();
        Widget widget2;
        if((widget2 = gamewidget.findWidget(6806)) == null || widget2.getValue() == null)
        {
            return null;
        }
        Object obj2 = widget2.getValue();
        Widget widget3;
        // Widget 6802 must exist, but its value may be null and is passed on as such.
        if((widget3 = gamewidget.findWidget(6802)) == null)
        {
            return null;
        }
        Object obj3 = widget3.getValue();
        return new Object[] {
            obj, obj1, obj2, new Byte((byte)1), new Byte((byte)1), obj3
        };
    }

    /**
     * Sends the six collected values and reads back a total plus a list in the readExtended
     * layout. Returns [list, Integer total], or null on bad input or a failed request.
     */
    public static Object[] deserializeItem(Object args[], int i, int j)
    {
        if(args == null)
        {
            return null;
        }
        if(args.length != 6)
        {
            return null;
        }
        // Slots 0 to 4 must be Byte and slot 5 a String, as serializeArgs builds them; other types
        // throw ClassCastException.
        byte slot = ((Byte)args[0]).byteValue();
        Packet packet;
        // Slot 0 is mapped through GameData.getItemSlot; i is narrowed to a short.
        if(!PacketFactory.sendSimple(packet = PacketFactory.createCharacterCreatePacket(GameData.getItemSlot(slot), ((Byte)args[1]).byteValue(), ((Byte)args[2]).byteValue(), ((Byte)args[3]).byteValue(), ((Byte)args[4]).byteValue(), (String)args[5], (short)i, j)))
        {
            return null;
        }
        Packet packet1;
        if((packet1 = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        // Reply layout: an int total, a short entry count, then the entries.
        int k = packet1.readInt();
        Vector vector = new Vector();
        short count = packet1.readShort();
        for(int l = 0; l < count; l++)
        {
            vector.addElement(readExtended(packet1));
        }

        Vector vector1 = vector;
        ActionDispatcher2.requestItemInfo(vector1);
        return (new Object[] {
            vector1, new Integer(k)
        });
    }

    /**
     * Loads listings in the readExtended layout with a byte count; a count of zero or below gives
     * an empty list, not null.
     */
    public static Vector getListings()
    {
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.createTradeCancelPacket()))
        {
            return null;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        Vector vector = new Vector();
        byte count = packet.readByte();
        for(int i = 0; i < count; i++)
        {
            vector.addElement(readExtended(packet));
        }

        Vector vector1 = vector;
        ActionDispatcher2.requestItemInfo(vector1);
        return vector1;
    }

    /**
     * Only an instanceId above zero is sent. On a successful send the item leaves
     * ActionDispatcher2.candidates without reading any reply.
     */
    public static boolean cancelListing(ShopItem shopitem)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(shopitem == null)
        {
            return false;
        }
        long l;
        if((l = shopitem.instanceId) <= 0L)
        {
            return false;
        }
        Packet packet;
        if(!PacketFactory.sendSimple(packet = PacketFactory.createGoldPacket(l)))
        {
            return false;
        }
        // The candidates list may be null here; removal is skipped then.
        if(ActionDispatcher2.candidates != null)
        {
            ActionDispatcher2.candidates.removeElement(shopitem);
        }
        Screen.createErrorWindow("Hủy treo bán thành công!");
        return true;
    }

    /**
     * Buys a listing by instanceId at its unit prices, with no quantity. Returns true once the
     * request is sent; handleAction then marks the item.
     */
    public static boolean buyFromShop(ShopItem shopitem)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(shopitem == null)
        {
            return false;
        }
        long l;
        if((l = shopitem.instanceId) <= 0L)
        {
            return false;
        }
        int i = shopitem.knbCost;
        int j = shopitem.leafCost;
        int k = shopitem.silverCost;
        // Checked with the unit prices; a failed check ends before any dialog.
        if(!MapObject.checkCost(i, j, k, false))
        {
            return false;
        }
        boolean flag = false;
        StringBuffer stringbuffer = new StringBuffer();
        String costText = "";
        if(i > 0)
        {
            costText = (new StringBuffer()).append(costText).append(ColorText.colorize((new StringBuffer()).append("KNB").append(i).toString(), 0xffff00)).append("\n").toString();
        }
        if(j > 0)
        {
            costText = (new StringBuffer()).append(costText).append(ColorText.colorize((new StringBuffer()).append("Lá").append(j).toString(), 0x9acaff)).append("\n").toString();
        }
        if(k > 0)
        {
            costText = (new StringBuffer()).append(costText).append(ColorText.colorize((new StringBuffer()).append("Bạc").append(k).toString(), 0xc45712)).append("\n").toString();
        }
        if(!MathUtil.isEmpty(costText))
        {
            stringbuffer.append(ScreenUtil.fillPlaceholder("Mua vật phẩm này cần \n%U đồng ý mua không? ", costText));
            flag = true;
        }
        byte answer = 0;
        // The dialog only appears when some price is positive; an answer of 20 aborts.
        if(flag == true && (answer = (byte)Screen.runDialogWithIcon("Mua Sở G.Dịch", stringbuffer.toString(), (byte)3)) == 20)
        {
            return false;
        }
        Packet packet;
        if(!PacketFactory.sendSimple(packet = PacketFactory.createMoneyPacket(l)))
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Loads a list in the readListEntry layout without discount. Returns [list, Integer total].
     */
    public static Object[] loadCraftList(int i, Item3 gameitem, int j, int k)
    {
        Packet packet1;
        // A null item is sent as code 0; i becomes a byte and j a short.
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.newPetRequest((byte)i, gameitem != null ? gameitem.code : 0, (byte)1, (byte)1, (short)j, k)))
        {
            return null;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        Vector vector = new Vector();
        // An int total precedes the short count; a count of zero or below reads no entries.
        int l = packet.readInt();
        for(short count = packet.readShort(); count > 0; count--)
        {
            ShopItem shopitem;
            vector.addElement(shopitem = readListEntry(packet, false));
        }

        Vector vector1 = vector;
        ActionDispatcher2.requestItemInfo(vector1);
        return (new Object[] {
            vector1, new Integer(l)
        });
    }

    /**
     * Asks for a quantity when grade is above 1, then hands off to processTrade with a fresh price
     * array of three zeros.
     */
    public static void showTradeInfo(Screen gamewidget, Item3 gameitem)
    {
        if(!ConnectCheck.checkReady())
        {
            return;
        }
        int i;
        // A grade of 1 or below is used directly as the quantity with no form.
        if((i = gameitem.grade) > 1)
        {
            ActionForm gameactionform;
            Packet packet;
            if((packet = ActionForm.awaitDraft(gameactionform = ActionForm.createQuantityForm(i, 19, (byte)2))) == null)
            {
                return;
            }
            i = packet.readInt();
        }
        processTrade(gamewidget, gameitem, i, new int[3]);
    }

    /**
     * Sends a transfer of i units of the item and handles the reply status. Status 0 applies the
     * sale at once; other positive statuses show the prices for confirmation; failures refresh the
     * screen.
     */
    public static void processTrade(Screen screen, Item3 gameitem, int i, int prices[])
    {
        if(gameitem == null || prices == null)
        {
            return;
        }
        // Only screens whose child count is 68, 207 or 96 are handled; any other screen returns at
        // once.
        if(screen.getChildCount() != 68 && screen.getChildCount() != 207 && screen.getChildCount() != 96)
        {
            return;
        }
        byte result;
        int j = i;
        Item3 gameitem1 = gameitem;
        Packet packet;
        if(gameitem1 == null)
        {
            result = -1;
        } else
        if(!PacketFactory.sendSimple(packet = PacketFactory.createItemTransferPacket(gameitem1, j, prices)))
        {
            result = -1;
        } else
        {
            Packet packet1;
            if((packet1 = PacketFactory.getCurrentRequest()) == null)
            {
                result = -1;
            } else
            {
                // Reply layout: status byte, count short, then two price ints.
                byte status = packet1.readByte();
                short count = packet1.readShort();
                int k = packet1.readInt();
                int k1 = packet1.readInt();
                if(status != 0)
                {
                    // For status 1 or 2 the array becomes {k, k1, count}: with k 500, k1 20 and
                    // count 3 it is {500, 20, 3}. Other nonzero statuses leave the array as passed
                    // in.
                    if(status == 1 || status == 2)
                    {
                        prices[0] = k;
                        prices[1] = k1;
                        prices[2] = count;
                    }
                    result = status;
                } else
                {
                    Player4 gamedata = ActionDispatcher2.player;
                    if(gamedata == null)
                    {
                        result = -1;
                    } else
                    {
                        Inventory gameinventory;
                        if((gameinventory = gamedata.inventory) == null)
                        {
                            result = -1;
                        } else
                        {
                            // Status 0 removes count units locally and passes both prices to
                            // setStat for currencies 11 and 13.
                            gameinventory.consume(gameitem1.useType, count);
                            gamedata.setStat(11, k);
                            gamedata.setStat(13, k1);
                            String s = (new StringBuffer()).append(k > 0 ? (new StringBuffer()).append(MapObject.getCurrencyName(11)).append(k).append(" ").toString() : "").append(k1 <= 0 ? "" : (new StringBuffer()).append(MapObject.getCurrencyName(13)).append(k1).append(" ").toString()).toString();
                            Screen.createErrorWindow(ScreenUtil.formatArgs("Tự động cung ứng vật phẩm %U cái, nhận được %U", new String[] {
                                (new StringBuffer()).append(count).append("").toString(), s
                            }));
                            result = status;
                        }
                    }
                }
            }
        }
        // Status 0 and local failures (-1) both land here; screens with child count 68 or 207 are
        // refreshed one way and 96 another.
        if(result <= 0)
        {
            if(screen.getChildCount() == 68 || screen.getChildCount() == 207)
            {
                Screen.applyContact(screen, (Object)ActionDispatcher2.player, false);
            } else
            if(screen.getChildCount() == 96)
            {
                Screen.refreshSlots(screen, ActionDispatcher2.player);
            }
            return;
        }
        // The window shows the name with prices[2] as the count, then prices[0] in currency 11 and
        // prices[1] in currency 13.
        String s1 = ScreenUtil.formatArgs("Bán: %U  Giá:  %U", new String[] {
            (new StringBuffer()).append(gameitem.name).append(TextTables.getText(64)).append(prices[2]).append("\n").toString(), (new StringBuffer()).append(prices[0]).append(MapObject.getCurrencyName(11)).append(",").append(prices[1]).append(MapObject.getCurrencyName(13)).append("\n").toString()
        });
        if(result == 1)
        {
            s1 = s1.concat("Giá vật phẩm có thể có dao động 10%, giá giao dịch có thể cao hơn hoặc thập hoăn giá bên trên.");
        } else
        if(result == 2)
        {
            s1 = s1.concat("Giá vật phẩm dao động quá 10%, hãy xác nhận lại giá giao dịch.");
        }
        // The item and the same prices array are passed as window data to the ActionDispatcher
        // instance with three button labels.
        Screen.createTextWindow(s1, new String[] {
            TextTables.getText(23), TextTables.getText(125), TextTables.getText(4)
        }, new Object[] {
            gameitem1, prices
        }, ActionDispatcher.getInstance(), (byte)0, screen);
    }

    /**
     * Sends an exchange for i units of a listing, asking for a quantity when grade is above 1. The
     * local grade is reduced, or the item is marked with flag 512 when the amount covers it all.
     */
    public static boolean useStack(Screen gamewidget, ShopItem shopitem, int i)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(shopitem == null)
        {
            return false;
        }
        if(shopitem.grade > 1)
        {
            ActionForm gameactionform;
            Packet packet;
            if((packet = ActionForm.awaitDraft(gameactionform = ActionForm.createQuantityForm(0, 26, (byte)4))) == null)
            {
                return false;
            }
            i = packet.readInt();
        }
        // Zero or negative amounts become 1, so handleAction's 0 turns into one unit when no
        // quantity form is shown.
        if(i <= 0)
        {
            i = 1;
        }
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.createExchangePacket(shopitem.instanceId, i)))
        {
            return false;
        }
        // Grade 5 with i 2 leaves grade 3; i 5 or more sets flag 512 and leaves grade unchanged.
        if(shopitem.grade <= i)
        {
            shopitem.setFlag(true, 512);
        } else
        {
            shopitem.grade -= i;
        }
        if(gamewidget != null)
        {
            gamewidget.notifyHandler(113);
        }
        return true;
    }

    /**
     * Loads the player's own listings in the readListEntry layout with discount, using a byte
     * count.
     */
    public static Vector isAutoLocked()
    {
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.createOwnListingsPacket()))
        {
            return null;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        Vector vector = new Vector();
        byte count = packet.readByte();
        for(int i = 0; i < count; i++)
        {
            vector.addElement(readListEntry(packet, true));
        }

        Vector vector1 = vector;
        ActionDispatcher2.requestItemInfo(vector1);
        return vector1;
    }

    /**
     * Loads one page in the details-only layout. Returns [list, Integer count].
     */
    public static Object[] showPage(int i)
    {
        Packet packet1;
        if(!PacketFactory.sendSimple(packet1 = PacketFactory.createSelectPacket(i)))
        {
            return null;
        }
        Packet packet;
        if((packet = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }
        Vector vector = new Vector();
        short count = 0;
        try
        {
            // count is the announced total; if an entry throws, reading stops, so the returned
            // count can exceed the list size. If the count itself fails, it stays 0.
            count = packet.readShort();
            for(int j = 0; j < count; j++)
            {
                ShopItem shopitem;
                Item3.decodeDetails(shopitem = new ShopItem(), packet);
                vector.addElement(shopitem);
            }

        }
        catch(Exception ex) { }
        Vector vector1 = vector;
        return (new Object[] {
            vector1, new Integer(count)
        });
    }

    /**
     * Sends a get request by instanceId and removes the item from ActionDispatcher2.candidates
     * once the send succeeds.
     */
    public static boolean submitAlternateSelection(ShopItem shopitem)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(shopitem == null)
        {
            return false;
        }
        Packet packet;
        if(!PacketFactory.sendSimple(packet = PacketFactory.createGetPacket(shopitem.instanceId)))
        {
            return false;
        } else
        {
            ActionDispatcher2.candidates.removeElement(shopitem);
            return true;
        }
    }

    /**
     * Sends a query by instanceId, then applies the discount locally.
     */
    public static boolean submitSelection(ShopItem shopitem)
    {
        if(!ConnectCheck.checkReady())
        {
            return false;
        }
        if(shopitem == null)
        {
            return false;
        }
        Packet packet;
        if(!PacketFactory.sendSimple(packet = PacketFactory.createQueryPacket(shopitem.instanceId)))
        {
            return false;
        }
        // Grade 5 with discount 2 becomes grade 3 with discount 0; a discount equal to or above
        // grade removes the item from the candidates instead.
        if(shopitem.discount >= shopitem.grade)
        {
            ActionDispatcher2.candidates.removeElement(shopitem);
        } else
        {
            shopitem.grade -= shopitem.discount;
            shopitem.discount = 0;
        }
        return true;
    }

    /**
     * Dispatches a key code to the matching helper for the item. Returns true in every case,
     * including unknown codes and failed actions.
     */
    public static boolean handleAction(Screen screen, Item3 item, int keyCode)
    {
        PageBrowser windowData = screen.getWindowData();
        switch(keyCode)
        {
            default:
                break;

            case 11092:
            {
                ActionForm sellForm;
                if(item != null)
                {
                    // The sell form is sized by the item's grade and bound to this screen with the
                    // item.
                    sellForm = ActionForm.createSellListingForm(item.grade);
                    sellForm.bindOwner(screen).setItem(item);
                }
                break;
            }

            case 11093:
                if(cancelListing((ShopItem)item))
                {
                    // Only a successful cancel removes the item from the window data and notifies
                    // handler 108.
                    windowData.removePendingItem((Object)item);
                    screen.notifyHandler(108);
                }
                break;

            case 11105:
                ActionDispatcher2.requestEquipDetail(item, screen);
                break;

            case 11120:
            {
                ShopItem shop5 = (ShopItem)item;
                if(buyFromShop(shop5))
                {
                    // Flag 512 marks the bought listing, as useStack does when a stack is used up,
                    // before handler 113 is notified.
                    item.setFlag(true, 512);
                    screen.notifyHandler(113);
                    Screen.createConfirmWindow("Chúc mừng mi", "Mua vật phẩm Sở G.Dịch thành công");
                }
                break;
            }

            case 11121:
                if(item != null)
                {
                    ActionForm form;
                    (form = ActionForm.createPurchaseForm()).bindOwner(screen);
                }
                break;

            case 11123:
            {
                ShopItem shop = (ShopItem)item;
                if(!submitAlternateSelection(shop))
                    break;
                Screen.refreshRecords(screen, true);
                break;
            }

            case 11122:
            {
                ShopItem shop4 = (ShopItem)item;
                if(!submitSelection(shop4))
                    break;
                Screen.refreshRecords(screen, true);
                break;
            }

            case 11124:
            {
                ShopItem shop3 = (ShopItem)item;
                // Passes 0 so that useStack either asks for a quantity or falls back to one unit.
                useStack(screen, shop3, 0);
                break;
            }

            case 902:
            case 903:
                ActionDispatcher.handleCommand(screen, keyCode, (MapObject)null);
                break;
        }
        return true;
    }

    /**
     * Reads knb price, silver price and count from draft 20, then sends an order for an Item3. On
     * success it applies the cost to stats 11 and 13, restyles the screen and confirms.
     */
    public static boolean sendGift(Object obj, Screen screen)
    {
        Packet packet;
        if((packet = ActionForm.pollDraft(20)) == null)
            return false;
        int i = packet.readInt();
        int j = packet.readInt();
        int k = packet.readInt();
        // Both prices at zero or below, or a count at zero or below, reject the order before
        // anything is sent.
        if(i <= 0 && j <= 0 || k <= 0)
            return false;
        if(obj == null)
            return false;
        if(!(obj instanceof Item3))
            return false;
        Item3 gameitem;
        gameitem = (Item3)obj;
        int gift = k;
        int silver = j;
        int knb = i;
        Item3 item = gameitem;
        boolean flag;
        if(item == null)
            flag = false;
        else
        if(knb <= 0 && silver <= 0 || gift <= 0)
            flag = false;
        else
        {
            Player4 gamedata;
            if((gamedata = ActionDispatcher2.player) == null)
                flag = false;
            else
            {
                Packet packet1;
                // The count is narrowed to a short in the request.
                if(!PacketFactory.sendSimple(packet1 = PacketFactory.createUsePacket(item.code, (short)gift, knb, silver)))
                    flag = false;
                else
                {
                    // Each cost is price times count passed as a negative: knb 10 with count 3
                    // gives setStat(11, -30).
                    gamedata.setStat(11, -(knb * gift));
                    gamedata.setStat(13, -(silver * gift));
                    flag = true;
                }
            }
        }
        boolean sent = flag;
        if(flag)
        {
            // The style refresh and message only follow a sent order; a failed send returns false
            // silently.
            Screen.applyStyle(screen, ActionDispatcher2.player, true);
            Screen.createErrorWindow("Gửi đơn đặt hàng thành công!");
        }
        return sent;
    }

}
