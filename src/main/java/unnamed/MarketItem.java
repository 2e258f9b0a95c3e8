/*
 * Represents a shop or market entry as a Card with prices in up to six currencies, purchase and
 * stock limits, listing data and a material list, plus static routines that trade packets with the
 * server for buying, selling, listing and supply orders. Each network routine builds a request
 * through PacketBuilder, blocks in sendAndWait, then reads the reply from
 * PacketBuilder.getCurrentRequest in a fixed field order, decoding entries with one of the private
 * read helpers. Decoded lists are passed to AccountManager.requestItemData before being returned
 * or shown. AccountManager.actionId names the shop that loadItems last opened and that tryBuy
 * orders from, and AccountManager.pendingItems loses entries after a listing is cancelled, removed
 * or fully reduced.
 */
package unnamed;

import java.util.Vector;

public final class MarketItem
extends Card {
    /**
     * The first positive price, checked in the order knb, leaf, silver, gold, coupon, token,
     * decides what getBaseValue and getKind report; zero or negative means the item is not priced
     * in that currency.
     */
    public int knbPrice;
    public int leafPrice;
    public int silverPrice;
    public int goldPrice;
    public int couponPrice;
    public int tokenPrice;
    /**
     * A negative value means no limit is known, and describeFull then leaves the line out; tryBuy
     * overwrites it with the value the server returns after a purchase.
     */
    public short buyLimit = -1;
    /**
     * Same convention as buyLimit: below zero the stock line is hidden, and a value of 0 is drawn
     * in the 0xFF0000 color in describeFull.
     */
    public short stockCount = -1;
    public int itemCode;
    public int extraCount;
    /**
     * Holds Card elements read by describeRequirements, where each element's rank is the required
     * amount; null elements are skipped.
     */
    public Vector materials;
    /**
     * Set only by readListing when a discount is present, where it is also added into rank;
     * reduceListing later subtracts it again and resets it.
     */
    public short discount;
    /**
     * cancelListing and buyListing refuse ids of zero or below, so items decoded without a listing
     * id cannot be sent through them.
     */
    public long listingId;
    /**
     * Turned on only by readDetailed; when true getTimeLeftText formats cooldown through
     * GameUtils.formatDuration instead of the Card text.
     */
    private boolean useLocalized = false;
    public long timestamp;

    /**
     * Returns the first positive price in the fixed currency order, or 0 when none is set.
     * Example: knbPrice 0, leafPrice 5, silverPrice 100 gives 5, because leaf is checked before
     * silver.
     */
    public final int getBaseValue() {
        if (this.knbPrice > 0) {
            return this.knbPrice;
        }
        if (this.leafPrice > 0) {
            return this.leafPrice;
        }
        if (this.silverPrice > 0) {
            return this.silverPrice;
        }
        if (this.goldPrice > 0) {
            return this.goldPrice;
        }
        if (this.couponPrice > 0) {
            return this.couponPrice;
        }
        if (this.tokenPrice > 0) {
            return this.tokenPrice;
        }
        return 0;
    }

    /**
     * Uses the same order as getBaseValue and returns that price's position, 0 to 5. When no price
     * is positive it returns 2, the same value as a silver-priced item, so callers cannot tell the
     * two apart.
     */
    public final int getKind() {
        if (this.knbPrice > 0) {
            return 0;
        }
        if (this.leafPrice > 0) {
            return 1;
        }
        if (this.silverPrice > 0) {
            return 2;
        }
        if (this.goldPrice > 0) {
            return 3;
        }
        if (this.couponPrice > 0) {
            return 4;
        }
        if (this.tokenPrice > 0) {
            return 5;
        }
        return 2;
    }

    /**
     * Only the first four prices are examined. For knb, leaf and silver it returns 11, 12 and 13,
     * the same codes describeFull passes to Unit.nameOfCode for those prices; gold gives 68, and
     * anything else, including coupon-only or token-only items, gives 2.
     */
    public final int getAccuracy() {
        if (this.knbPrice > 0) {
            return 11;
        }
        if (this.leafPrice > 0) {
            return 12;
        }
        if (this.silverPrice > 0) {
            return 13;
        }
        if (this.goldPrice > 0) {
            return 68;
        }
        return 2;
    }

    /**
     * The reply layout is timestamp long, item code int, then the Card base and detail blocks.
     * category is set to -1 after decoding, so it replaces whatever the decoders stored. Any
     * exception returns null, whereas the private readers below return a partly filled item.
     */
    public static MarketItem read(Packet packet) {
        try {
            MarketItem item = new MarketItem();
            item.timestamp = packet.readLong();
            item.itemCode = packet.readInt();
            Card.decodeBase(item, packet);
            Card.decodeDetail(item, packet);
            item.category = -1;
            return item;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Falls back to the Card version unless the item came from readDetailed.
     */
    protected final String getTimeLeftText() {
        if (this.useLocalized) {
            String timeText = GameUtils.formatDuration(this.cooldown, true);
            return timeText;
        }
        return super.getTimeLeftText();
    }

    /**
     * Delegates to GameTables.describePower rather than the Card implementation.
     */
    protected final String getEffectText(int effect, short slot) {
        return GameTables.describePower(effect, slot);
    }

    /**
     * Reads no base block: detail, then knb, leaf and silver prices, a flag byte, buy limit and
     * stock count. durability is copied from hpBonus after decoding. Exceptions are swallowed, so
     * a short packet yields an item with only the fields read so far; the limits stay at -1 if the
     * read stopped before them.
     */
    private static MarketItem readDetailed(Packet packet) {
        MarketItem item = new MarketItem();
        item.useLocalized = true;
        try {
            Card.decodeDetail(item, packet);
            item.knbPrice = packet.readInt();
            item.leafPrice = packet.readInt();
            item.silverPrice = packet.readInt();
            item.flags = (short)packet.readByte();
            item.buyLimit = packet.readShort();
            item.stockCount = packet.readShort();
            item.durability = item.hpBonus;
        }
        catch (Exception exception) {
        }
        return item;
    }

    /**
     * Reads base and detail, a rank byte, then knb and silver prices only, so leafPrice stays 0. A
     * decode failure is swallowed and the partial item is still returned.
     */
    private static MarketItem readBasic(Packet packet) {
        MarketItem item = new MarketItem();
        try {
            Card.decodeBase(item, packet);
            Card.decodeDetail(item, packet);
            item.rank = (short)packet.readByte();
            item.knbPrice = packet.readInt();
            item.silverPrice = packet.readInt();
        }
        catch (Exception exception) {
        }
        return item;
    }

    /**
     * Same layout as readBasic, with a listing id long before the rank byte and an expiry long
     * after the two prices.
     */
    private static MarketItem readExtended(Packet packet) {
        MarketItem item = new MarketItem();
        try {
            Card.decodeBase(item, packet);
            Card.decodeDetail(item, packet);
            item.listingId = packet.readLong();
            item.rank = (short)packet.readByte();
            item.knbPrice = packet.readInt();
            item.silverPrice = packet.readInt();
            item.expireTime = packet.readLong();
        }
        catch (Exception exception) {
        }
        return item;
    }

    /**
     * Reads no base block, and rank is a short here. When hasDiscount is true the following short
     * is stored in discount and added to rank, so rank then holds the total: rank 3 with discount
     * 2 becomes 5, and reduceListing later takes the 2 back off. The expiry is read as a short,
     * unlike the long in readExtended.
     */
    private static MarketItem readListing(Packet packet, boolean hasDiscount) {
        MarketItem item = new MarketItem();
        try {
            Card.decodeDetail(item, packet);
            item.listingId = packet.readLong();
            item.rank = packet.readShort();
            if (hasDiscount) {
                item.discount = packet.readShort();
                item.rank = (short)(item.rank + item.discount);
            }
            item.knbPrice = packet.readInt();
            item.silverPrice = packet.readInt();
            item.expireTime = packet.readShort();
        }
        catch (Exception exception) {
        }
        return item;
    }

    public final String describeFor(Player2 player, int showDescription) {
        return this.describeFull(player, showDescription, false);
    }

    /**
     * Builds a colored price header for each positive knb, leaf and silver price (each piece
     * starts with a space, the currency name and the amount), wraps it in a template with a
     * trailing newline, adds the buy-limit and stock lines, then appends the full Card
     * description.
     */
    public final String describeFull(Player2 player, int showDescription, boolean showTiers) {
        String info = "";
        if (this.knbPrice > 0) {
            info = new StringBuffer().append(info).append(ColorText.colorize(new StringBuffer().append(" ").append(Unit.nameOfCode(11)).append(this.knbPrice).toString(), 0xFFFF00)).toString();
        }
        if (this.leafPrice > 0) {
            info = new StringBuffer().append(info).append(ColorText.colorize(new StringBuffer().append(" ").append(Unit.nameOfCode(12)).append(this.leafPrice).toString(), 10144511)).toString();
        }
        if (this.silverPrice > 0) {
            info = new StringBuffer().append(info).append(ColorText.colorize(new StringBuffer().append(" ").append(Unit.nameOfCode(13)).append(this.silverPrice).toString(), 12867346)).toString();
        }
        // The template is applied only when at least one price was added, so items with no prices
        // get no empty price line.
        if (!MathUtil.isEmpty(info)) {
            info = GameUtils.fillPlaceholder("Ô: %U", new StringBuffer().append(info).append("\n").toString());
        }
        if (this.buyLimit >= 0) {
            // The limit is followed by two spaces and no newline, so the stock count shares its
            // line; each number uses 0xFF0000 at zero and 65280 otherwise.
            info = new StringBuffer().append(info).append(GameUtils.fillPlaceholder("Giới hạn mua:  %U", ColorText.colorize(new StringBuffer().append(this.buyLimit).append("").toString(), this.buyLimit == 0 ? 0xFF0000 : 65280))).append("  ").toString();
        }
        if (this.stockCount >= 0) {
            info = new StringBuffer().append(info).append(GameUtils.fillPlaceholder("Trong kho: %U cái", ColorText.colorize(new StringBuffer().append(this.stockCount).append("").toString(), this.stockCount == 0 ? 0xFF0000 : 65280))).append("\n").toString();
        }
        return new StringBuffer().append(info).append(super.describeFull(player, showDescription, showTiers)).toString();
    }

    /**
     * Calls the Card description directly, which skips the price header that this class's
     * describeFull prepends.
     */
    public final String describeBase(Player2 player, int showDescription) {
        return super.describeFull(player, showDescription, false);
    }

    /**
     * Returns an empty string without a player or inventory. Otherwise it lists the prices run
     * together with no separator, then one line per material with the count the inventory holds
     * from countOf(code). When showResult is true the item's own header line is appended.
     */
    public final String describeRequirements(Player2 player, boolean showResult) {
        if (player == null || player.inventory == null) {
            return "";
        }
        String details = "Vật liệu yêu cầu: \n";
        MarketItem item = this;
        StringBuffer buffer = new StringBuffer();
        if (item.knbPrice > 0) {
            buffer.append(ColorText.colorize(new StringBuffer().append("KNB").append(item.knbPrice).toString(), 0xFFFF00));
        }
        if (item.leafPrice > 0) {
            buffer.append(ColorText.colorize(new StringBuffer().append("Lá").append(item.leafPrice).toString(), 10144511));
        }
        if (item.silverPrice > 0) {
            buffer.append(ColorText.colorize(new StringBuffer().append("Bạc").append(item.silverPrice).toString(), 12867346));
        }
        String priceText = buffer.toString();
        if (!MathUtil.isEmpty(priceText)) {
            details = new StringBuffer().append(details).append(priceText).append("\n").toString();
        }
        if (this.materials != null && !this.materials.isEmpty()) {
            for (int i = 0; i < this.materials.size(); ++i) {
                Card material = (Card)this.materials.elementAt(i);
                if (material == null) continue;
                int owned = player.inventory.countOf(material.code);
                String materialInfo = ColorText.colorize(new StringBuffer().append(material.name).append(" x ").append(material.rank).toString(), GameTables.getColorByTier((int)material.tier));
                // The owned note is drawn in the 0xFF0000 color only when the inventory holds
                // fewer than required; for example rank 3 with 1 owned is highlighted, while 3
                // owned is not.
                if (material.rank > owned) {
                    details = new StringBuffer().append(details).append(materialInfo).append(ColorText.colorize(new StringBuffer().append(" ").append(GameUtils.fillPlaceholder("(Hiện có %U)", new StringBuffer().append(owned).append("").toString())).toString(), 0xFF0000)).toString();
                } else {
                    details = new StringBuffer().append(details).append(materialInfo).append(" ").append(GameUtils.fillPlaceholder("(Hiện có %U)", new StringBuffer().append(owned).append("").toString())).toString();
                }
                details = new StringBuffer().append(details).append("\n").toString();
            }
        }
        if (showResult) {
            details = new StringBuffer().append(details).append("\nCường hóa trang bị sau khi hợp thành: ").toString();
            details = new StringBuffer().append(details).append("\n").append(this.getHeaderLine(true)).toString();
        }
        return details;
    }

    /**
     * itemId is used as the purchase quantity: every price is multiplied by it and the server must
     * echo it back. The order goes to the shop in AccountManager.actionId, and the first reply
     * byte selects one of several outcomes; only statuses 0 and 2 return true.
     */
    public static final boolean tryBuy(Player2 player, MarketItem item, int itemId, MenuScreen pairedMenu) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (player == null || item == null) {
            return false;
        }
        if (!(item instanceof MarketItem)) {
            return false;
        }
        Inventory inventory = null;
        // The shop id is read before any dialog is shown, so the order targets the shop that was
        // active when the call started.
        short actionId = AccountManager.actionId;
        int knb = itemId * item.knbPrice;
        int leaf = itemId * item.leafPrice;
        int silver = itemId * item.silverPrice;
        // Java groups this as (quantity above one with a knb cost) or (knb total of at least 40).
        // Example: 2 items at knbPrice 10 give knb 20 and ask for confirmation; 1 item at 40 also
        // asks; 1 item at 30 does not.
        if (itemId > 1 && knb > 0 || knb >= 40) {
            StringBuffer buffer = new StringBuffer();
            if (knb > 0) {
                buffer.append(new StringBuffer().append("KNB").append(knb).toString());
            }
            if (leaf > 0) {
                buffer.append(new StringBuffer().append(" Lá").append(leaf).toString());
            }
            if (silver > 0) {
                buffer.append(new StringBuffer().append(" Bạc").append(silver).toString());
            }
            String note = GameUtils.fillPlaceholders("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?", new String[]{new StringBuffer().append(item.name).append(itemId).toString(), buffer.toString()});
            // A dialog result of 20 ends the purchase before anything is sent.
            if (MenuScreen.showMessageTimed(TextTable.getText(15), note, 3) == 20) {
                return false;
            }
        }
        // Affordability is tested on the multiplied totals before the request is built.
        if (!Unit.checkAfford(knb, leaf, silver, false)) {
            return false;
        }
        if ((inventory = player.inventory) == null) {
            return false;
        }
        Packet request = PacketBuilder.encodeUnitOrder(actionId, item, itemId);
        if (!PacketBuilder.sendAndWait(request)) {
            return false;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return false;
        }
        // Negative statuses carry a message string; 1, 2 and 0 are handled below, and any other
        // positive status returns false with the rest of the reply unread.
        byte status = response.readByte();
        if (status < 0) {
            String msg = response.readString();
            // For -14 the method looks up the inventory item of type 17 and measures its remaining
            // time. The renewal prompt appears only when that time has run out; a player with a
            // positive level gets the expired-privilege wording instead. Accepting closes all
            // menus and sends a renewal for that item. The purchase still reports failure in every
            // case.
            if (status == -14) {
                String vip = "VIP";
                String message = GameUtils.fillPlaceholders("Bạn không phải %U, không thể mua vật phẩm %U. Có mở đặc quyền %U?", new String[]{vip, vip, vip});
                Card card = null;
                if (player.inventory == null) {
                    return false;
                }
                if ((card = player.inventory.getItemByType(17)) == null) {
                    return false;
                }
                long timeLeft = card.expireTime - System.currentTimeMillis();
                if (player.getVipLevel() > 0 && timeLeft <= 0L) {
                    message = GameUtils.fillPlaceholders("Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?", new String[]{vip, vip, vip});
                }
                if (timeLeft <= 0L) {
                    if (MenuScreen.showMessageTimed(TextTable.getText(15), message, 3) == 20) {
                        return false;
                    }
                    MenuScreen.closeAll();
                    Character.sendBuffRenew(card, null);
                }
            } else if (status == -19) {
                Character.showQuizDone();
            } else {
                MenuScreen.createInfoWindow(msg);
            }
            return false;
        }
        // Status 1 means the purchase was not done: the current shop list is fetched again through
        // readMaterials into the paired menu's view, the menu is notified with 108, and a notice
        // is shown.
        if (status == 1) {
            if (pairedMenu != null) {
                if (pairedMenu.getView() != null) {
                    pairedMenu.getView().items = MarketItem.readMaterials(AccountManager.actionId);
                }
                pairedMenu.notifyHandler(108);
            }
            MenuScreen.createHelpWindow("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
            return false;
        }
        if (status == 2) {
            // Status 2 delivers the item through the player's range-specific lists when its code
            // falls in either range, not through the inventory, and then refreshes stats.
            if (GameTables.isRange40100(item.code)) {
                player.addRange40100Item(item);
                player.refreshStats();
            } else if (GameTables.isRange40200(item.code)) {
                player.addRange40200Item(item);
                player.refreshStats();
            }
            StringBuffer debitBuffer = new StringBuffer();
            // The three ints are read in argument order and passed to Unit.applyCost, which also
            // writes the debit summary that the success message shows.
            Unit.applyCost(response.readInt(), response.readInt(), response.readInt(), debitBuffer);
            item.buyLimit = response.readShort();
            item.stockCount = response.readShort();
            String message = new StringBuffer().append("Mua thành công").append(item.getHeaderLine(true)).append("\n").append(debitBuffer.toString()).toString();
            MenuScreen.createHelpWindow(message);
            return true;
        }
        if (status != 0) {
            return false;
        }
        // Status 0 layout is code int, an unused short, quantity byte, three cost ints and the two
        // limits. All fields are read before the check below, so the limits are updated even when
        // that check fails.
        int returnedCode = response.readInt();
        response.readShort();
        byte result = response.readByte();
        int blackPrice = response.readInt();
        int bluePrice = response.readInt();
        int greenPrice = response.readInt();
        item.buyLimit = response.readShort();
        item.stockCount = response.readShort();
        // The purchase is applied only when the server's code and quantity match the request;
        // otherwise false is returned with no inventory change and no currency debit.
        if (returnedCode != item.code || result != itemId) {
            return false;
        }
        // The copy gets the shop item's flags and an expiry based on its cooldown before it is
        // added with the purchased quantity.
        Card purchased = item.copy();
        purchased.flags = item.flags;
        purchased.setExpireMinutes(purchased.cooldown);
        inventory.addItem(purchased, (short)itemId);
        StringBuffer costInfo = new StringBuffer();
        Unit.applyCost(blackPrice, bluePrice, greenPrice, costInfo);
        String message = new StringBuffer().append("Mua thành công").append(item.getHeaderLine(true)).append(TextTable.getText(64)).append(itemId).append("\n").append(costInfo.toString()).toString();
        MenuScreen.createHelpWindow(message);
        return true;
    }

    /**
     * Asks for confirmation only for items of tier 3 or above, then sends code, category and the
     * quantity cast to a byte. After a successful send the quantity is removed from the local
     * inventory without reading a reply.
     */
    public static final boolean trySell(Player2 player, Card item, int quantity) {
        Inventory inventory;
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if ((inventory = player.inventory) == null) {
            return false;
        }
        if (item.tier >= 3) {
            byte answer = MenuScreen.showMessageTimed(TextTable.getText(15), GameUtils.fillPlaceholder("Đồng ý bán %U không?", item.getHeaderLine(true)), 3);
            if (answer == 20) {
                return false;
            }
        }
        Packet request = PacketBuilder.createSellRequest(AccountManager.actionId, item.code, item.category, (byte)quantity);
        if (!PacketBuilder.sendAndWait(request)) {
            return false;
        }
        inventory.removeAmount(item.category, quantity);
        MenuScreen.createHelpWindow(new StringBuffer().append("Bán thành công").append(item.getHeaderLine(true)).append(TextTable.getText(64)).append(quantity).toString());
        return true;
    }

    /**
     * The count is read as an unsigned byte, so it ranges 0 to 255, and each entry goes through
     * readDetailed. A count of zero returns null, which callers treat the same as a failed
     * request.
     */
    private static Vector readMaterials(short actionCommand) {
        Packet request = PacketBuilder.encodeRequestD(actionCommand);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        int total = response.readByte() & 0xFF;
        if (total <= 0) {
            return null;
        }
        Vector items = new Vector();
        for (int i = 0; i < total; ++i) {
            items.addElement(MarketItem.readDetailed(response));
        }
        return items;
    }

    /**
     * actionId is stored only after a successful load, so tryBuy keeps ordering from the previous
     * shop when loading fails. The dialog opens with no unit and mode 0.
     */
    public static final void loadItems(short actionId) {
        Vector items = MarketItem.readMaterials(actionId);
        if (items == null) {
            return;
        }
        AccountManager.actionId = actionId;
        AccountManager.requestItemData(items);
        MenuScreen.openSelectDialog(items, null, 0);
    }

    /**
     * Asks the server for the target unit's items. The reply starts with a string that is skipped,
     * then a signed count byte, so counts above 127 read as negative and give false. Each entry
     * comes from readBasic with flag 4 cleared, and the dialog opens with the unit and mode 1.
     */
    public static boolean loadShop(Unit target) {
        if (target == null) {
            return false;
        }
        Packet request = PacketBuilder.createCancelItem(target.getId());
        if (!PacketBuilder.sendAndWait(request)) {
            return false;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return false;
        }
        response.readString();
        byte resultCount = response.readByte();
        if (resultCount <= 0) {
            return false;
        }
        Vector items = new Vector();
        for (int i = 0; i < resultCount; ++i) {
            MarketItem item = MarketItem.readBasic(response);
            item.setFlag(false, 4);
            items.addElement(item);
        }
        if (items.size() <= 0) {
            MenuScreen.createHelpWindow("Không có vật phẩm bày bán ");
            return false;
        }
        AccountManager.requestItemData(items);
        MenuScreen.openSelectDialog(items, target, 1);
        return true;
    }

    /**
     * Collects the six values parseRequest expects, in this order: weapon code, strength, agility,
     * two Byte 1 markers, and the rank widget value. Any required widget that is missing or has no
     * value makes the result null.
     */
    public static Object[] buildRequest(MenuScreen menu, boolean swapSideData) {
        if (menu == null) {
            return null;
        }
        Object weaponCode = new Byte((byte)0);
        // Without swapSideData the weapon code comes from the selected entry of list 6801, unless
        // widget 6803 has focus, in which case the Byte 0 default is kept.
        if (swapSideData) {
            Widget weaponChoice = menu.getComponentById(15005);
            if (weaponChoice != null) {
                weaponCode = weaponChoice.getValue();
            }
        } else if (menu.getFocus().getWidgetId() != 6803) {
            Widget comp;
            ListMenu weaponChoice = menu.getEditField(6801);
            if (weaponChoice == null) {
                return null;
            }
            comp = weaponChoice.selected;
            if (comp == null || comp.getValue() == null) {
                return null;
            }
            weaponCode = comp.getValue();
        }
        if (swapSideData) {
            // the side widget's value replaces the one read above
            Widget secondaryWidget = menu.getComponentById(20701);
            if (secondaryWidget == null || secondaryWidget.getValue() == null) {
                return null;
            }
            weaponCode = secondaryWidget.getValue();
        }
        Widget strengthWidget = menu.getComponentById(6804);
        if (strengthWidget == null || strengthWidget.getValue() == null) {
            return null;
        }
        Object strengthValue = strengthWidget.getValue();
        Widget agilityWidget = menu.getComponentById(6806);
        if (agilityWidget == null || agilityWidget.getValue() == null) {
            return null;
        }
        Object agilityValue = agilityWidget.getValue();
        Widget rankWidget = menu.getComponentById(6802);
        if (rankWidget == null) {
            return null;
        }
        // The rank value is not null-checked, unlike the others; parseRequest casts it to String.
        Object rankValue = rankWidget.getValue();
        Object byte1 = new Byte((byte)1);
        Object byte2 = new Byte((byte)1);
        return new Object[]{weaponCode, strengthValue, agilityValue, byte1, byte2, rankValue};
    }

    /**
     * Expects exactly the six-element array from buildRequest; the first five must be Byte and the
     * sixth a String (or null), otherwise the casts throw. The reply gives a selected index int,
     * then a short count of readExtended entries, returned as the list and the index.
     */
    public static Object[] parseRequest(Object[] fields, int tier, int roomId) {
        if (fields == null) {
            return null;
        }
        if (fields.length != 6) {
            return null;
        }
        Packet request = PacketBuilder.createRoomInfo(GameTables.getWeaponFlag(((Byte)fields[0]).byteValue()), ((Byte)fields[1]).byteValue(), ((Byte)fields[2]).byteValue(), ((Byte)fields[3]).byteValue(), ((Byte)fields[4]).byteValue(), (String)fields[5], (short)tier, roomId);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        int selectedIndex = response.readInt();
        Vector options = new Vector();
        short count = response.readShort();
        for (int i = 0; i < count; ++i) {
            options.addElement(MarketItem.readExtended(response));
        }
        AccountManager.requestItemData(options);
        return new Object[]{options, new Integer(selectedIndex)};
    }

    /**
     * Sends a request with no arguments and reads a signed byte count of readExtended entries; a
     * negative count gives an empty list.
     */
    public static Vector hasDescription() {
        Packet request = PacketBuilder.createTradeClose();
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Vector result = new Vector();
        byte count = response.readByte();
        for (int i = 0; i < count; ++i) {
            result.addElement(MarketItem.readExtended(response));
        }
        AccountManager.requestItemData(result);
        return result;
    }

    /**
     * Refuses listings without a positive id. After a successful send the item is removed from
     * AccountManager.pendingItems, when that list exists; no reply is read.
     */
    public static boolean cancelListing(MarketItem item) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long id = item.listingId;
        if (id <= 0L) {
            return false;
        }
        Packet slotPacket = PacketBuilder.createGoldSet(id);
        if (!PacketBuilder.sendAndWait(slotPacket)) {
            return false;
        }
        if (AccountManager.pendingItems != null) {
            AccountManager.pendingItems.removeElement(item);
        }
        MenuScreen.createHelpWindow("Hủy treo bán thành công!");
        return true;
    }

    /**
     * Checks affordability before asking, so a player who cannot pay sees no dialog. Each positive
     * price adds its own colored line; confirmation is requested only when at least one line was
     * added, and result 20 aborts. True means only that the send succeeded; handleAction then
     * marks the item with flag 512.
     */
    public static boolean buyListing(MarketItem item) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long id = item.listingId;
        if (id <= 0L) {
            return false;
        }
        int knb = item.knbPrice;
        int leaf = item.leafPrice;
        int silver = item.silverPrice;
        if (!Unit.checkAfford(knb, leaf, silver, false)) {
            return false;
        }
        StringBuffer purchaseText = new StringBuffer();
        String priceInfo = "";
        boolean needConfirm = false;
        if (knb > 0) {
            priceInfo = new StringBuffer().append(priceInfo).append(ColorText.colorize(new StringBuffer().append("KNB").append(knb).toString(), 0xFFFF00)).append("\n").toString();
        }
        if (leaf > 0) {
            priceInfo = new StringBuffer().append(priceInfo).append(ColorText.colorize(new StringBuffer().append("Lá").append(leaf).toString(), 10144511)).append("\n").toString();
        }
        if (silver > 0) {
            priceInfo = new StringBuffer().append(priceInfo).append(ColorText.colorize(new StringBuffer().append("Bạc").append(silver).toString(), 12867346)).append("\n").toString();
        }
        if (!MathUtil.isEmpty(priceInfo)) {
            purchaseText.append(GameUtils.fillPlaceholder("Mua vật phẩm này cần \n%U đồng ý mua không? ", priceInfo));
            needConfirm = true;
        }
        if (needConfirm && MenuScreen.showMessageTimed("Mua Sở G.Dịch", purchaseText.toString(), 3) == 20) {
            return false;
        }
        Packet request = PacketBuilder.createCoinUpdate(id);
        if (!PacketBuilder.sendAndWait(request)) {
            return false;
        }
        return true;
    }

    /**
     * A null item sends code 0, and minPrice is cast to a short. The reply holds a selected index
     * int and a short count of readListing entries read without a discount field.
     */
    public static Object[] listHistory(int char1ToUse, Card item, int minPrice, int maxPrice) {
        Packet request = PacketBuilder.createQuestReward((byte)char1ToUse, item != null ? item.code : 0, (byte)1, (byte)1, (short)minPrice, maxPrice);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Vector options = new Vector();
        int selectedIndex = response.readInt();
        short count = response.readShort();
        for (int i = 0; i < count; ++i) {
            options.addElement(MarketItem.readListing(response, false));
        }
        AccountManager.requestItemData(options);
        return new Object[]{options, new Integer(selectedIndex)};
    }

    /**
     * The quantity starts at the item's rank; when that exceeds one a dialog asks for it, and the
     * int in the dialog's packet replaces it. A fresh zeroed int[3] is passed so handleSale can
     * fill it.
     */
    public static void showSaleInfo(MenuScreen menu, Card item) {
        if (!SessionChecker.checkSession()) {
            return;
        }
        int itemId = item.rank;
        if (itemId > 1) {
            Packet np;
            GameDialog dialog = GameDialog.createSellPriceDialog(itemId, 19, 2);
            if ((np = GameDialog.awaitSession(dialog)) == null) {
                return;
            }
            itemId = np.readInt();
        }
        MarketItem.handleSale(menu, item, itemId, new int[3]);
    }

    /**
     * Runs only for menus with index 68, 207 or 96. The reply is a status byte, a remaining-count
     * short and two reward ints. Status 0 applies the sale at once: the count is removed from the
     * inventory and both rewards are credited. Statuses 1 and 2 store the values in accuracy as
     * {knb reward, silver reward, count}, e.g. {50, 0, 3}, and a choice dialog is shown for
     * confirmation.
     */
    public static void handleSale(MenuScreen menu, Card item, int itemId, int[] accuracy) {
        if (item == null || accuracy == null) {
            return;
        }
        if (menu.getIndex() != 68 && menu.getIndex() != 207 && menu.getIndex() != 96) {
            return;
        }
        byte status = -1;
        if (item == null) {
            status = -1;
        } else {
            Packet request = PacketBuilder.createMultiBuy(item, itemId, accuracy);
            if (!PacketBuilder.sendAndWait(request)) {
                status = -1;
            } else {
                Packet response;
                if ((response = PacketBuilder.getCurrentRequest()) == null) {
                    status = -1;
                } else {
                    status = response.readByte();
                    short remaining = response.readShort();
                    int knbReward = response.readInt();
                    int silverReward = response.readInt();
                    if (status == 0) {
                        Inventory inventory;
                        Player2 player;
                        if ((player = AccountManager.player) == null) {
                            status = -1;
                        } else if ((inventory = player.inventory) == null) {
                            status = -1;
                        } else {
                            inventory.removeAmount(item.category, (int)remaining);
                            player.addCurrency(11, knbReward);
                            player.addCurrency(13, silverReward);
                            String reward = new StringBuffer().append(knbReward > 0 ? new StringBuffer().append(Unit.nameOfCode(11)).append(knbReward).append(" ").toString() : "").append(silverReward > 0 ? new StringBuffer().append(Unit.nameOfCode(13)).append(silverReward).append(" ").toString() : "").toString();
                            MenuScreen.createHelpWindow(GameUtils.fillPlaceholders("Tự động cung ứng vật phẩm %U cái, nhận được %U", new String[]{new StringBuffer().append(remaining).append("").toString(), reward}));
                        }
                    } else if (status == 1 || status == 2) {
                        accuracy[0] = knbReward;
                        accuracy[1] = silverReward;
                        accuracy[2] = remaining;
                    }
                }
            }
        }
        // Positive statuses other than 1 and 2 show whatever the array already held, which is
        // zeros when called from showSaleInfo. Zero and negative statuses refresh the menu below
        // instead, including after a completed sale.
        if (status > 0) {
            String saleMessage = GameUtils.fillPlaceholders("Bán: %U  Giá:  %U", new String[]{new StringBuffer().append(item.name).append(TextTable.getText(64)).append(accuracy[2]).append("\n").toString(), new StringBuffer().append(accuracy[0]).append(Unit.nameOfCode(11)).append(",").append(accuracy[1]).append(Unit.nameOfCode(13)).append("\n").toString()});
            if (status == 1) {
                saleMessage = new StringBuffer().append(saleMessage).append("Giá vật phẩm có thể có dao động 10%, giá giao dịch có thể cao hơn hoặc thập hoăn giá bên trên.").toString();
            } else if (status == 2) {
                saleMessage = new StringBuffer().append(saleMessage).append("Giá vật phẩm dao động quá 10%, hãy xác nhận lại giá giao dịch.").toString();
            }
            // The item and the filled array are handed to ActionDispatcher as the dialog's
            // payload.
            Object[] pairs = new Object[]{item, accuracy};
            String[] keys = new String[]{TextTable.getText(23), TextTable.getText(125), TextTable.getText(4)};
            MenuScreen.showChoiceDialog(saleMessage, keys, pairs, ActionDispatcher.getInstance(), (byte)0, menu);
        } else {
            if (menu.getIndex() == 68 || menu.getIndex() == 207) {
                MenuScreen.bindItem(menu, (Object)AccountManager.player, false);
            } else if (menu.getIndex() == 96) {
                MenuScreen.loadItems(menu, AccountManager.player);
            }
        }
    }

    /**
     * Items with rank above one get a quantity dialog, whose int replaces itemId; a quantity of
     * zero or below becomes 1. After the send, a quantity covering the whole rank sets flag 512,
     * otherwise rank is reduced: rank 5 with quantity 2 leaves 3.
     */
    public static boolean useItem(MenuScreen menu, MarketItem item, int itemId) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.rank > 1) {
            Packet np;
            GameDialog dialog = GameDialog.createSellPriceDialog(0, 26, 4);
            if ((np = GameDialog.awaitSession(dialog)) == null) {
                return false;
            }
            itemId = np.readInt();
        }
        if (itemId <= 0) {
            itemId = 1;
        }
        Packet request = PacketBuilder.createSupplyItems(item.listingId, itemId);
        if (!PacketBuilder.sendAndWait(request)) {
            return false;
        }
        if (item.rank <= itemId) {
            item.setFlag(true, 512);
        } else {
            item.rank = (short)(item.rank - itemId);
        }
        if (menu != null) {
            menu.notifyHandler(113);
        }
        return true;
    }

    /**
     * Reads a signed byte count of readListing entries that include the discount field, so each
     * entry's rank already contains its discount.
     */
    public static Vector hasLock() {
        Packet request = PacketBuilder.createQuestList();
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Vector quests = new Vector();
        byte count = response.readByte();
        for (int i = 0; i < count; ++i) {
            quests.addElement(MarketItem.readListing(response, true));
        }
        AccountManager.requestItemData(quests);
        return quests;
    }

    /**
     * Each entry is decoded with the detail block only. An exception stops the loop quietly, so
     * the returned count is the one the server announced and may exceed the list size.
     */
    public static Object[] isHighlightedEffect(int questId) {
        Packet request = PacketBuilder.createRewardClaim(questId);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Vector quests = new Vector();
        short count = 0;
        try {
            count = response.readShort();
            for (int i = 0; i < count; ++i) {
                MarketItem item = new MarketItem();
                Card.decodeDetail(item, response);
                quests.addElement(item);
            }
        }
        catch (Exception e) {
        }
        return new Object[]{quests, new Integer(count)};
    }

    /**
     * Unlike cancelListing, the id is not checked for being positive before the request is sent;
     * after a successful send the item is removed from AccountManager.pendingItems.
     */
    public static boolean removeListing(MarketItem item) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long id = item.listingId;
        Packet slotPacket = PacketBuilder.createGiftAccept(id);
        if (!PacketBuilder.sendAndWait(slotPacket)) {
            return false;
        }
        AccountManager.pendingItems.removeElement(item);
        return true;
    }

    /**
     * After a successful send, a discount at least as large as rank removes the listing; otherwise
     * the discount is taken off rank and cleared, so rank 5 with discount 2 becomes 3 with
     * discount 0.
     */
    public static boolean reduceListing(MarketItem item) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long id = item.listingId;
        Packet slotPacket = PacketBuilder.createQuestPurchase(id);
        if (!PacketBuilder.sendAndWait(slotPacket)) {
            return false;
        }
        if (item.discount >= item.rank) {
            AccountManager.pendingItems.removeElement(item);
        } else {
            item.rank = (short)(item.rank - item.discount);
            item.discount = 0;
        }
        return true;
    }

    /**
     * Routes a menu command id to the matching action; unknown ids do nothing, and the method
     * returns true in every case. The listing commands cast the item to MarketItem, and only a
     * successful action updates the view or menu.
     */
    public static boolean handleAction(MenuScreen menu, Card item, int itemId) {
        PageNavigator view = menu.getView();
        switch (itemId) {
            case 902: 
            case 903: {
                ActionDispatcher.handleCommand(menu, itemId, (Unit)null);
                break;
            }
            case 11092: {
                if (item == null) break;
                GameDialog.createSellListingDialog(item.rank).bindOwner(menu).appendItemDetail(item);
                break;
            }
            case 11093: {
                if (!(MarketItem.cancelListing((MarketItem)item))) break;
                view.removeItem((Object)item);
                menu.notifyHandler(108);
                break;
            }
            case 11105: {
                AccountManager.sendItemDetail(item, menu);
                break;
            }
            case 11120: {
                if (!(MarketItem.buyListing((MarketItem)item))) break;
                item.setFlag(true, 512);
                menu.notifyHandler(113);
                MenuScreen.showNotice("Chúc mừng mi", "Mua vật phẩm Sở G.Dịch thành công");
                break;
            }
            case 11121: {
                if (item == null) break;
                GameDialog.createPurchaseDialog().bindOwner(menu);
                break;
            }
            case 11122: {
                if (!(MarketItem.reduceListing((MarketItem)item))) break;
                MenuScreen.fillCardList(menu, true);
                break;
            }
            case 11123: {
                if (!(MarketItem.removeListing((MarketItem)item))) break;
                MenuScreen.fillCardList(menu, true);
                break;
            }
            case 11124: {
                MarketItem.useItem(menu, (MarketItem)item, 0);
                break;
            }
        }
        return true;
    }

    /**
     * Reads three ints from the dialog packet for session 20: a code, a quantity and a price. The
     * guard groups as (code and quantity both zero or below) or price zero or below. After a
     * successful send, currency 11 drops by code times price and currency 13 by quantity times
     * price; code 2, quantity 0, price 10 takes 20 from currency 11 only.
     */
    public static boolean sendOrder(Object item, MenuScreen menu) {
        Packet np;
        if ((np = GameDialog.takeSession(20)) == null) {
            return false;
        }
        int users = np.readInt();
        int leaf = np.readInt();
        int silver = np.readInt();
        if (users <= 0 && leaf <= 0 || silver <= 0) {
            return false;
        }
        if (item == null || !(item instanceof Card)) {
            return false;
        }
        Card target = (Card)item;
        boolean success = false;
        int price = silver;
        int quantity = leaf;
        int code = users;
        Card sourceCard = target;
        if (sourceCard == null) {
            success = false;
        } else if (code <= 0 && quantity <= 0 || price <= 0) {
            success = false;
        } else {
            Packet request;
            Player2 player;
            if ((player = AccountManager.player) == null) {
                success = false;
            } else if (!PacketBuilder.sendAndWait(request = PacketBuilder.createGiftRequest(sourceCard.code, (short)price, code, quantity))) {
                success = false;
            } else {
                player.addCurrency(11, -(code * price));
                player.addCurrency(13, -(quantity * price));
                success = true;
            }
        }
        boolean success2 = success;
        if (success2) {
            MenuScreen.bindItem(menu, AccountManager.player, true);
            MenuScreen.createHelpWindow("Gửi đơn đặt hàng thành công!");
        }
        return success2;
    }
}
