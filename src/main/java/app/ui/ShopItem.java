/*
 * Models an item sold in a shop or listed on the player market, and runs the client side of those
 * trades. The private readers (readDetailed, readBasic, readWithGold, readListing) each parse one
 * item layout from a Packet. Each request method builds a packet through Network, blocks on
 * sendWithTimeout, reads the reply from Network.getCurrent(), and usually passes the parsed Vector
 * to AccountManager.requestItems before a menu shows it. The cost fields are always checked in the
 * same order (knb, leaf, silver, gold, gem, material), so the first positive one decides the
 * price. Trade actions such as buy, sell, cancelListing and useItem first check
 * ConnectionGate.canStart(), then update the shared AccountManager.cachedItems list, the inventory
 * or the currency once the server accepts.
 */
package app.ui;

import java.util.Vector;

public final class ShopItem extends GameItem
{
	/**
	 * Per-unit prices, one per currency. The price helpers and descriptions below act only on
	 * values above zero, so zero means not sold for that currency.
	 */
	public int knbCost;
	public int leafCost;
	public int silverCost;
	public int goldCost;
	public int gemCost;
	public int materialCost;

	/**
	 * Filled only by fromPacket.
	 */
	public long uid;

	/**
	 * Read by readListing when hasDiscount is set and added into typeId there. claimListing later
	 * subtracts it from typeId, or drops the item once it covers all of typeId.
	 */
	public short discount;

	/**
	 * Market listing id sent by the cancel, buy, use, remove and claim requests. cancelListing and
	 * buyListed refuse values of zero or below.
	 */
	public long listingId;

	/**
	 * A value of -1 hides the stock line in describeFull. buy overwrites it with the server's
	 * value after each purchase.
	 */
	public short stock = -1;

	/**
	 * A value of -1 hides the limit line in describeFull. Like stock, it is refreshed from the buy
	 * reply.
	 */
	public short buyLimit = -1;

	public int templateId;

	public int quantity;

	/**
	 * GameItem entries listed by describeMaterials; each entry's typeId is the count needed.
	 */
	public Vector requiredItems;

	// Set for entries read by readDetailed; they use their own time text.
	private boolean detailedEntry = false;

	/**
	 * Returns the first positive cost in the fixed order. For example, knbCost 0, silverCost 50
	 * and goldCost 10 give 50, because silver is checked before gold. Returns 0 when no cost is
	 * positive.
	 */
	public final int getPrice()
	{
		if (knbCost > 0)
		{
			return knbCost;
		}
		if (leafCost > 0)
		{
			return leafCost;
		}
		if (silverCost > 0)
		{
			return silverCost;
		}
		if (goldCost > 0)
		{
			return goldCost;
		}
		if (gemCost > 0)
		{
			return gemCost;
		}
		if (materialCost > 0)
		{
			return materialCost;
		}
		return 0;
	}

	/**
	 * Returns an index from 0 to 5 for whichever cost getPrice would pick, in the same order. With
	 * no positive cost it falls back to 2, the same index as silver.
	 */
	public final int getDefaultCount()
	{
		if (knbCost > 0)
		{
			return 0;
		}
		if (leafCost > 0)
		{
			return 1;
		}
		if (silverCost > 0)
		{
			return 2;
		}
		if (goldCost > 0)
		{
			return 3;
		}
		if (gemCost > 0)
		{
			return 4;
		}
		if (materialCost > 0)
		{
			return 5;
		}
		return 2;
	}

	/**
	 * Checks only the first four costs. Knb, leaf and silver give 11, 12 and 13, the same codes
	 * describeFull passes to getCurrencyName for those currencies. Gold gives 68, and anything
	 * else gives 2.
	 */
	public final int getAccuracy()
	{
		if (knbCost > 0)
		{
			return 11;
		}
		if (leafCost > 0)
		{
			return 12;
		}
		if (silverCost > 0)
		{
			return 13;
		}
		if (goldCost > 0)
		{
			return 68;
		}
		return 2;
	}

	/**
	 * Field order matters: uid, then quantity, then the shared base fields, then the extra fields.
	 * category is forced to -1 afterwards. Any exception while reading returns null instead of a
	 * partly filled item.
	 */
	public static ShopItem fromPacket(Packet pk)
	{
		try
		{
			ShopItem i = new ShopItem();
			i.uid = pk.readLong();
			i.quantity = pk.readInt();
			GameItem.readBaseFields(i, pk);
			GameItem.readExtraFields(i, pk);
			i.category = -1;
			return i;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Detailed entries format maxDurability with formatTime(..., true); all others use the
	 * inherited text.
	 */
	protected final String getTimeText()
	{
		if (detailedEntry)
		{
			return GameUtil.formatTime(maxDurability, true);
		}
		return super.getTimeText();
	}

	protected final String describeEffectOf(int itemCount, short currencyType)
	{
		return GameTables.describePower(itemCount, currencyType);
	}

	/**
	 * Layout read by fetchRequirements: extra fields, knb, leaf and silver costs as ints, a flag
	 * byte, then buyLimit and stock as shorts. durability is copied from baseValue. A read
	 * exception is swallowed, so this never returns null, even when the item is only partly
	 * filled.
	 */
	private static ShopItem readDetailed(Packet pk)
	{
		ShopItem i = new ShopItem();
		i.detailedEntry = true;
		try
		{
			GameItem.readExtraFields(i, pk);
			i.knbCost = pk.readInt();
			i.leafCost = pk.readInt();
			i.silverCost = pk.readInt();
			i.flags = (short) pk.readByte();
			i.buyLimit = pk.readShort();
			i.stock = pk.readShort();
			i.durability = i.baseValue;
		}
		catch (Exception e)
		{
		}
		return i;
	}

	/**
	 * Layout read by the stall view in read(): base and extra fields, a byte stored in typeId,
	 * then knb and silver costs. This file treats typeId as a stack count. Read errors are
	 * swallowed, as in readDetailed.
	 */
	private static ShopItem readBasic(Packet pk)
	{
		ShopItem i = new ShopItem();
		try
		{
			GameItem.readBaseFields(i, pk);
			GameItem.readExtraFields(i, pk);
			i.typeId = (short) pk.readByte();
			i.knbCost = pk.readInt();
			i.silverCost = pk.readInt();
		}
		catch (Exception e)
		{
		}
		return i;
	}

	/**
	 * Same as readBasic, but listingId comes before the count byte and a long expireTime follows
	 * the costs.
	 */
	private static ShopItem readWithGold(Packet pk)
	{
		ShopItem i = new ShopItem();
		try
		{
			GameItem.readBaseFields(i, pk);
			GameItem.readExtraFields(i, pk);
			i.listingId = pk.readLong();
			i.typeId = (short) pk.readByte();
			i.knbCost = pk.readInt();
			i.silverCost = pk.readInt();
			i.expireTime = pk.readLong();
		}
		catch (Exception e)
		{
		}
		return i;
	}

	/**
	 * Reads extra fields, listingId, and typeId as a short. With hasDiscount, a further short goes
	 * into discount and is added to typeId, so 3 and 2 give typeId 5. Then come knb and silver
	 * costs and expireTime, read as a short.
	 */
	private static ShopItem readListing(Packet pk, boolean hasDiscount)
	{
		ShopItem i = new ShopItem();
		try
		{
			GameItem.readExtraFields(i, pk);
			i.listingId = pk.readLong();
			i.typeId = pk.readShort();
			if (hasDiscount)
			{
				i.discount = pk.readShort();
				i.typeId += i.discount;
			}
			i.knbCost = pk.readInt();
			i.silverCost = pk.readInt();
			i.expireTime = pk.readShort();
		}
		catch (Exception e)
		{
		}
		return i;
	}

	public final String describeFor(Player2 equipper, int itemCount)
	{
		return this.describeFull(equipper, itemCount, false);
	}

	/**
	 * Puts a price line before the inherited description, adding each positive knb, leaf and
	 * silver cost with its own color and currency name. The format wrapper and newline are added
	 * only when at least one cost was added. Limit and stock lines follow only when they are 0 or
	 * above, with one color at 0 and another otherwise. So buyLimit -1 with stock 5 shows just the
	 * stock line.
	 */
	public final String describeFull(Player2 equipper, int itemCount, boolean isEquipped)
	{
		String info = "";
		if (knbCost > 0)
		{
			info += ColorText.colorize(" " + MapItem.getCurrencyName(11) + knbCost, 16776960);
		}
		if (leafCost > 0)
		{
			info += ColorText.colorize(" " + MapItem.getCurrencyName(12) + leafCost, 10144511);
		}
		if (silverCost > 0)
		{
			info += ColorText.colorize(" " + MapItem.getCurrencyName(13) + silverCost, 12867346);
		}
		if (!Util.isEmpty(info))
		{
			info = GameUtil.format("\u00d4: %U", info + "\n");
		}
		if (buyLimit >= 0)
		{
			info = info + GameUtil.format("Gi\u1edbi h\u1ea1n mua:  %U", ColorText.colorize("" + buyLimit, buyLimit == 0 ? 16711680 : 65280)) + "  ";
		}
		if (stock >= 0)
		{
			info = info + GameUtil.format("Trong kho: %U c\u00e1i", ColorText.colorize("" + stock, stock == 0 ? 16711680 : 65280)) + "\n";
		}
		return info + super.describeFull(equipper, itemCount, isEquipped);
	}

	/**
	 * Inherited description without the price, limit and stock prefix.
	 */
	public final String describeSuper(Player2 equipper, int itemCount)
	{
		return super.describeFull(equipper, itemCount, false);
	}

	/**
	 * Returns "" when there is no player or inventory. For each non-null required item it shows
	 * "name x needed", where needed is its typeId, then the count the player holds from
	 * inventory.countOf(typeCode). The held count is colored only when it is short, e.g. needed 3
	 * with 1 held.
	 */
	public final String describeMaterials(Player2 leaf, boolean showForgeResult)
	{
		if (leaf == null || leaf.inventory == null)
		{
			return "";
		}
		ShopItem is = this;
		String info = "V\u1eadt li\u1ec7u y\u00eau c\u1ea7u: \n";
		StringBuffer buffer = new StringBuffer();
		if (is.knbCost > 0)
		{
			buffer.append(ColorText.colorize("KNB" + is.knbCost, 16776960));
		}
		if (is.leafCost > 0)
		{
			buffer.append(ColorText.colorize("L\u00e1" + is.leafCost, 10144511));
		}
		if (is.silverCost > 0)
		{
			buffer.append(ColorText.colorize("B\u1ea1c" + is.silverCost, 12867346));
		}
		String price = buffer.toString();
		if (!Util.isEmpty(price))
		{
			info = info + price + "\n";
		}
		if (requiredItems != null && !requiredItems.isEmpty())
		{
			for (int iter = 0; iter < requiredItems.size(); iter++)
			{
				GameItem gem = (GameItem) requiredItems.elementAt(iter);
				if (gem != null)
				{
					int pos = leaf.inventory.countOf(gem.typeCode);
					String name = gem.name;
					info = info + ColorText.colorize(name + " x " + gem.typeId, GameTables.getQualityColor(gem.level));
					if (gem.typeId > pos)
					{
						info = info + ColorText.colorize(" " + GameUtil.format("(Hi\u1ec7n c\u00f3 %U)", pos + ""), 16711680);
					}
					else
					{
						info = info + " " + GameUtil.format("(Hi\u1ec7n c\u00f3 %U)", pos + "");
					}
					info += "\n";
				}
			}
		}
		if (showForgeResult)
		{
			info = info + "\nC\u01b0\u1eddng h\u00f3a trang b\u1ecb sau khi h\u1ee3p th\u00e0nh: ";
			info = info + "\n" + is.getNameText(true);
		}
		return info;
	}

	public static final boolean buy(Player2 buyer, ShopItem it, int itemCount, MenuScreen scr)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (buyer == null || it == null)
		{
			return false;
		}
		if (!(it instanceof ShopItem))
		{
			return false;
		}
		short shopType = AccountManager.activityType;
		// Totals are the unit cost times itemCount, so knbCost 25 with 2 items gives 50.
		int silverCost = it.silverCost * itemCount;
		int leafCost = it.leafCost * itemCount;
		int knbCost = it.knbCost * itemCount;
		StringBuffer buffer = new StringBuffer();
		// Only knb spending asks for confirmation: more than one unit with any knb, or at least 40
		// knb in total. So 25 knb for one item buys directly, while 25 knb each for two items asks
		// first. Leaf-only or silver-only purchases never ask.
		if ((itemCount > 1 && knbCost > 0) || knbCost >= 40)
		{
			buffer = new StringBuffer();
			if (knbCost > 0)
			{
				buffer.append("KNB" + knbCost);
			}
			if (leafCost > 0)
			{
				buffer.append(" L\u00e1" + leafCost);
			}
			if (silverCost > 0)
			{
				buffer.append(" B\u1ea1c" + silverCost);
			}
			byte n = MenuScreen.showConfirm(TextTable.getText(15), GameUtil.format("Mua/cFFFF00%U/p c\u00e1i, c\u1ea7n ti\u00eau hao /cff0000%U/p , \u0111\u1ed3ng \u00fd kh\u00f4ng?", new String[]{it.name + itemCount, buffer.toString()}), 3);
			// In this file a dialog result of 20 always means the player declined.
			if (n == 20)
			{
				return false;
			}
		}
		// Funds are checked on the totals before anything is sent; if checkCost returns false,
		// nothing is sent.
		boolean n = MapItem.checkCost(knbCost, leafCost, silverCost, false);
		if (!(n))
		{
			return false;
		}
		Inventory inventory = buyer.inventory;
		if (inventory == null)
		{
			return false;
		}
		Packet input;
		input = Network.createUnitSetup(shopType, it, itemCount);
		n = Network.sendWithTimeout(input);
		if (!(n))
		{
			return false;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return false;
		}
		// The first reply byte picks the branch: negative is followed by a message string, then 1,
		// 2 and 0 each have their own layout. Any other positive code returns false without
		// reading further.
		byte resultCode = pk.readByte();
		if (resultCode < 0)
		{
			String msg = pk.readString();
			// If no card of kind 17 is in the inventory, this returns false without any dialog.
			// The renewal text replaces the default text only for a positive VIP level whose card
			// time has run out. A dialog is shown only when the time has run out, and this branch
			// always returns false.
			if (resultCode == -14)
			{
				String vip = "VIP";
				msg = GameUtil.format("B\u1ea1n kh\u00f4ng ph\u1ea3i %U, kh\u00f4ng th\u1ec3 mua v\u1eadt ph\u1ea9m %U. C\u00f3 m\u1edf \u0111\u1eb7c quy\u1ec1n %U?", new String[]{vip, vip, vip});
				if (buyer.inventory == null)
				{
					return false;
				}
				GameItem card = buyer.inventory.findByKind(17);
				if (card == null)
				{
					return false;
				}
				long timeLeft = card.expireTime - System.currentTimeMillis();
				if (buyer.getVipLevel() > 0 && timeLeft <= 0L)
				{
					msg = GameUtil.format("\u0110\u1eb7c quy\u1ec1n %U c\u1ee7a b\u1ea1n \u0111\u00e3 qu\u00e1 h\u1ea1n, duy tr\u00ec xong c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng quy\u1ec1n %U! C\u00f3 duy tr\u00ec %U kh\u00f4ng?", new String[]{vip, vip, vip});
				}
				if (timeLeft <= 0L)
				{
					n = (MenuScreen.showConfirm(TextTable.getText(15), msg, 3) == 20);
					if (n)
					{
						return false;
					}
					MenuScreen.closeDialog();
					ServiceDialogs.showPrivilegeInfo(card, null);
				}
				return false;
			}
			else if (resultCode == -19)
			{
				ServiceDialogs.showQuizEnd();
				return false;
			}
			// Other negative codes show the server's message as an error.
			MenuScreen.ErrorDialog(msg);
			return false;
		}
		// 1: prices changed, reload the list
		else if (resultCode == 1)
		{
			// The list is reloaded by a fresh fetchRequirements request, not from this reply. The
			// purchase is still reported as failed.
			if (scr != null)
			{
				if (scr.getPaginator() != null)
				{
					scr.getPaginator().rows = fetchRequirements(AccountManager.activityType);
				}
				scr.postMessage(108);
			}
			MenuScreen.showMessage("Ng\u01b0\u1eddi qu\u1ea3n l\u00fd \u0111\u00e3 \u0111i\u1ec1u ch\u1ec9nh thu\u1ebf su\u1ea5t khi\u1ebfn gi\u00e1 ti\u1ec1n thay \u0111\u1ed5i, m\u1eddi b\u1ea1n xem!");
			return false;
		}
		// 2: the item is applied to the player instead of going to the inventory
		else if (resultCode == 2)
		{
			// The reply carries three cost deltas, then buyLimit and stock. No copy is added to
			// the inventory here.
			if (GameTables.isInstantType(it.typeCode))
			{
				buyer.applyInstant(it);
				buyer.refreshState();
			}
			else if (GameTables.isUnlockType(it.typeCode))
			{
				buyer.applyUnlock(it);
				buyer.refreshState();
			}
			StringBuffer cost = new StringBuffer();
			// Java evaluates arguments left to right, so the three ints are consumed in packet
			// order.
			MapItem.applyCostDelta(pk.readInt(), pk.readInt(), pk.readInt(), cost);
			it.buyLimit = pk.readShort();
			it.stock = pk.readShort();
			MenuScreen.showMessage("Mua th\u00e0nh c\u00f4ng" + it.getNameText(true) + "\n" + cost.toString());
			return true;
		}
		else if (resultCode != 0)
		{
			return false;
		}
		// Reply layout for code 0: type code, an ignored short, the bought count as a byte, three
		// cost deltas, then limit and stock. The limit and stock update before the match check, so
		// the shown list follows the server even when the check fails.
		int typeCode = pk.readInt();
		pk.readShort();
		int boughtCount = pk.readByte();
		int knb = pk.readInt();
		int leaf = pk.readInt();
		int silver = pk.readInt();
		it.buyLimit = pk.readShort();
		it.stock = pk.readShort();
		// If the echoed type or count does not match the request, this returns false before
		// touching the inventory or currency.
		if (typeCode != it.typeCode || boughtCount != itemCount)
		{
			return false;
		}
		// The inventory gets a duplicate, so the shop entry itself is never added. Its expiry is
		// set from maxDurability in minutes.
		GameItem bought = it.duplicate();
		bought.flags = (short) it.flags;
		bought.setExpireInMinutes(bought.maxDurability);
		inventory.add(bought, (short) itemCount);
		StringBuffer cost = new StringBuffer();
		MapItem.applyCostDelta(knb, leaf, silver, cost);
		MenuScreen.showMessage("Mua th\u00e0nh c\u00f4ng" + it.getNameText(true) + TextTable.getText(64) + itemCount + "\n" + cost.toString());
		return true;
	}

	/**
	 * Only items of level 3 or higher ask for confirmation. The slot is removed locally as soon as
	 * the send succeeds; the reply is not read.
	 */
	public static final boolean sell(Player2 seller, GameItem selling, int itemCount)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (selling == null)
		{
			return false;
		}
		Inventory inventory = seller.inventory;
		if (inventory == null)
		{
			return false;
		}
		if (selling.level >= 3)
		{
			byte n = MenuScreen.showConfirm(TextTable.getText(15), GameUtil.format("\u0110\u1ed3ng \u00fd b\u00e1n %U kh\u00f4ng?", selling.getNameText(true)), 3);
			if (n == 20)
			{
				return false;
			}
		}
		Packet input;
		input = Network.createActionRequest(AccountManager.activityType, selling.typeCode, selling.category, (byte) itemCount);
		boolean n = Network.sendWithTimeout(input);
		if (!(n))
		{
			return false;
		}
		inventory.removeFromSlot(selling.category, itemCount);
		MenuScreen.showMessage("B\u00e1n th\u00e0nh c\u00f4ng" + selling.getNameText(true) + TextTable.getText(64) + itemCount);
		return true;
	}

	/**
	 * The count is read as an unsigned byte, 0 to 255. Returns null on a send failure, a missing
	 * reply or a zero count; otherwise it returns one readDetailed entry per count.
	 */
	private static Vector fetchRequirements(short shopType)
	{
		Packet input;
		input = Network.createSelectUnit(shopType);
		boolean n = Network.sendWithTimeout(input);
		if (!(n))
		{
			return null;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return null;
		}
		int itemCount = pk.readByte() & 0xFF;
		if (itemCount <= 0)
		{
			return null;
		}
		Vector items = new Vector();
		for (int j = 0; j < itemCount; j++)
		{
			ShopItem it = readDetailed(pk);
			items.addElement(it);
		}
		return items;
	}

	/**
	 * activityType changes only after a successful fetch, so a failed fetch leaves the previous
	 * shop type in place for buy and sell.
	 */
	public static final void openShop(short shopType)
	{
		Vector leaf = fetchRequirements(shopType);
		if (leaf == null)
		{
			return;
		}
		AccountManager.activityType = shopType;
		AccountManager.requestItems(leaf);
		MenuScreen.openWindow(leaf, null, 0);
	}

	/**
	 * Requests one stall's contents by the map item's id. It skips a leading string, reads a
	 * signed byte count, and reads each entry with readBasic with flag 4 cleared. Then it opens
	 * window mode 1 tied to that map item.
	 */
	public static boolean read(MapItem n)
	{
		if (n == null)
		{
			return false;
		}
		Packet input;
		input = Network.createStallInfoRequest(n.getId());
		boolean rv = Network.sendWithTimeout(input);
		if (!(rv))
		{
			return false;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return false;
		}
		pk.readString();
		int itemCount = pk.readByte();
		if (itemCount <= 0)
		{
			return false;
		}
		Vector items = new Vector();
		for (int j = 0; j < itemCount; j++)
		{
			ShopItem it = (ShopItem) readBasic(pk);
			it.setFlag(false, 4);
			items.addElement(it);
		}
		if (items.size() <= 0)
		{
			MenuScreen.showMessage("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m b\u00e0y b\u00e1n ");
			return false;
		}
		AccountManager.requestItems(items);
		MenuScreen.openWindow(items, n, 1);
		return true;
	}

	/**
	 * Builds the six-slot array sendCraftRequest expects. Slot 0 defaults to byte 0. In craft mode
	 * it comes from widget 15005 and then is overridden by the required widget 20701. Otherwise it
	 * comes from the selected row of list 6801, unless the active page is 6803. Slots 1 and 2 come
	 * from widgets 6804 and 6806, slots 3 and 4 are fixed at 1, and slot 5 is widget 6802's data,
	 * which may be null. A missing required widget or data returns null.
	 */
	public static Object[] fetchBuyerData(MenuScreen menu, boolean isCraft)
	{
		if (menu == null)
		{
			return null;
		}
		Object[] data = new Object[6];
		ScrollList list = null;
		Widget widget = null;
		data[0] = new Byte((byte) 0);
		if (isCraft)
		{
			widget = menu.getWidget(15005);
			if (widget != null)
			{
				data[0] = widget.getData();
			}
		}
		else if (menu.getActivePage().getPageId() != 6803)
		{
			list = menu.getList(6801);
			if (list == null)
			{
				return null;
			}
			widget = list.selected;
			if (widget == null || widget.getData() == null)
			{
				return null;
			}
			data[0] = widget.getData();
		}
		if (isCraft)
		{
			widget = menu.getWidget(20701);
			if (widget == null || widget.getData() == null)
			{
				return null;
			}
			data[0] = widget.getData();
		}
		widget = menu.getWidget(6804);
		if (widget == null || widget.getData() == null)
		{
			return null;
		}
		data[1] = widget.getData();
		widget = menu.getWidget(6806);
		if (widget == null || widget.getData() == null)
		{
			return null;
		}
		data[2] = widget.getData();
		widget = menu.getWidget(6802);
		if (widget == null)
		{
			return null;
		}
		data[3] = new Byte((byte) 1);
		data[4] = new Byte((byte) 1);
		data[5] = widget.getData();
		return data;
	}

	/**
	 * The array must hold Byte objects in slots 0 to 4 and a String in slot 5, as fetchBuyerData
	 * produces; other types throw ClassCastException. Slot 0 is converted with getItemTypeCode.
	 * The reply is an int total, a short count, then that many readWithGold entries. Returns
	 * {Vector, Integer total}.
	 */
	public static Object[] sendCraftRequest(Object[] ids, int limited, int adjust)
	{
		if (ids == null)
		{
			return null;
		}
		if (ids.length != 6)
		{
			return null;
		}
		byte master = ((Byte) ids[0]).byteValue();
		Packet input;
		input = Network.createStallSearchRequest(GameTables.getItemTypeCode(master), ((Byte) ids[1]).byteValue(), ((Byte) ids[2]).byteValue(), ((Byte) ids[3]).byteValue(), ((Byte) ids[4]).byteValue(), (String) ids[5], (short) limited, adjust);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return null;
		}
		Packet response = Network.getCurrent();
		if (response == null)
		{
			return null;
		}
		int totalValue = response.readInt();
		Vector results = new Vector();
		short count = response.readShort();
		for (int j = 0; j < count; j++)
		{
			ShopItem si = (ShopItem) readWithGold(response);
			results.addElement(si);
		}
		AccountManager.requestItems(results);
		Object[] result = new Object[]{results, new Integer(totalValue)};
		return result;
	}

	/**
	 * Sends a collect request and reads a byte count of readWithGold entries; a zero or negative
	 * count gives an empty Vector.
	 */
	public static Vector hasSpecialEffect()
	{
		Packet input;
		input = Network.createStallCollectRequest();
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return null;
		}
		Packet response = Network.getCurrent();
		if (response == null)
		{
			return null;
		}
		Vector items = new Vector();
		byte count = response.readByte();
		for (int j = 0; j < count; j++)
		{
			ShopItem si = (ShopItem) readWithGold(response);
			items.addElement(si);
		}
		AccountManager.requestItems(items);
		return items;
	}

	/**
	 * After a successful send, the item is removed from AccountManager.cachedItems when that list
	 * exists, and a success message is shown.
	 */
	public static boolean cancelListing(ShopItem item)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (item == null)
		{
			return false;
		}
		long id = item.listingId;
		if (id <= 0)
		{
			return false;
		}
		Packet input;
		input = Network.createStallWithdrawRequest(id);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return false;
		}
		if (AccountManager.cachedItems != null)
		{
			AccountManager.cachedItems.removeElement(item);
		}
		MenuScreen.showMessage("H\u1ee7y treo b\u00e1n th\u00e0nh c\u00f4ng!");
		return true;
	}

	/**
	 * Funds are checked against the unit prices, with no count. The confirmation appears only when
	 * some price is positive. Success means only that the send returned true; handleAction then
	 * flags the item 512.
	 */
	public static boolean buyListed(ShopItem item)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (item == null)
		{
			return false;
		}
		long listingId = item.listingId;
		if (listingId <= 0)
		{
			return false;
		}
		int knbCost = item.knbCost;
		int leafCost = item.leafCost;
		int silverCost = item.silverCost;
		boolean n = MapItem.checkCost(knbCost, leafCost, silverCost, false);
		if (!(n))
		{
			return false;
		}
		StringBuffer cost_s = new StringBuffer();
		String price = "";
		if (knbCost > 0)
		{
			price += ColorText.colorize("KNB" + knbCost, 16776960) + "\n";
		}
		if (leafCost > 0)
		{
			price += ColorText.colorize("L\u00e1" + leafCost, 10144511) + "\n";
		}
		if (silverCost > 0)
		{
			price += ColorText.colorize("B\u1ea1c" + silverCost, 12867346) + "\n";
		}
		if (!Util.isEmpty(price))
		{
			cost_s.append(GameUtil.format("Mua v\u1eadt ph\u1ea9m n\u00e0y c\u1ea7n \n%U \u0111\u1ed3ng \u00fd mua kh\u00f4ng? ", price));
			n = true;
		}
		else
		{
			n = false;
		}
		if (n)
		{
			byte r = MenuScreen.showConfirm("Mua S\u1edf G.D\u1ecbch", cost_s.toString(), 3);
			if (r == 20)
			{
				return false;
			}
		}
		Packet input;
		input = Network.createStallRentRequest(listingId);
		n = Network.sendWithTimeout(input);
		if (!(n))
		{
			return false;
		}
		return true;
	}

	/**
	 * status and page are fixed at 1, and start is passed as its own argument. Without a filter
	 * the type is 0. The reply is an int total, a short count, then readListing entries without
	 * the discount field.
	 */
	public static Object[] fetchCatalog(int listType, GameItem filter, int size, int start)
	{
		byte productType = (byte) listType;
		byte status = 1;
		byte page = 1;
		short pageSize = (short) size;
		int typeId = 0;
		if (filter != null)
		{
			typeId = filter.typeCode;
		}
		Packet input;
		input = Network.createStallPurchaseRequest(productType, typeId, status, page, pageSize, start);
		boolean ok = Network.sendWithTimeout(input);
		if (!(ok))
		{
			return null;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return null;
		}
		Vector price = new Vector();
		int total = pk.readInt();
		short subScore = pk.readShort();
		for (int j = 0; j < subScore; j++)
		{
			ShopItem item = (ShopItem) readListing(pk, false);
			price.addElement(item);
		}
		AccountManager.requestItems(price);
		Object[] result = new Object[]{price, new Integer(total)};
		return result;
	}

	/**
	 * typeId is taken as the quantity held. Only when it is above 1 does a form ask for the
	 * amount, and a cancelled form ends the sale. The zeroed prices array is filled by the
	 * overload.
	 */
	public static void showTradeResult(MenuScreen screen, GameItem item)
	{
		if (!ConnectionGate.canStart())
		{
			return;
		}
		int quantity = item.typeId;
		if (quantity > 1)
		{
			FormScreen form = FormScreen.createMarketForm(quantity, 19, 2);
			Packet pk = FormScreen.waitForForm(form);
			if (pk == null)
			{
				return;
			}
			quantity = pk.readInt();
		}
		int[] prices = new int[3];
		showTradeResult(screen, item, quantity, prices);
	}

	/**
	 * Works only on screen types 68, 207 and 96. The reply holds a result byte, then the sold
	 * quantity, a knb amount and a silver amount. Result 0 applies the sale locally. Results 1 and
	 * 2 copy the quote into prices as [knb, silver, quantity] for the choice dialog. A result of 0
	 * or less, including a failed send (-1), only refreshes the screen.
	 */
	public static void showTradeResult(MenuScreen screen, GameItem item, int quantity, int[] prices)
	{
		if (item == null || prices == null)
		{
			return;
		}
		int ret = -1;
		if (screen.getScreenType() != 68 && screen.getScreenType() != 207 && screen.getScreenType() != 96)
		{
			return;
		}
		Packet input;
		input = Network.createStallBatchSupplyRequest(item, quantity, prices);
		boolean n = item != null && Network.sendWithTimeout(input);
		if (n)
		{
			Packet pk = Network.getCurrent();
			if (pk == null)
			{
				ret = -1;
			}
			else
			{
				ret = pk.readByte();
				int soldQty = pk.readShort();
				int refundKnb = pk.readInt();
				int refundSilver = pk.readInt();
				if (ret == 0)
				{
					Player2 player = AccountManager.player;
					if (player == null)
					{
						ret = -1;
					}
					else
					{
						Inventory inv = player.inventory;
						if (inv == null)
						{
							ret = -1;
						}
						else
						{
							// The inventory and currency are updated from the server's figures,
							// not from the requested quantity.
							inv.removeFromSlot(item.category, soldQty);
							player.addCurrency(11, refundKnb);
							player.addCurrency(13, refundSilver);
							String refund = "";
							if (refundKnb > 0)
							{
								refund += MapItem.getCurrencyName(11) + refundKnb + " ";
							}
							if (refundSilver > 0)
							{
								refund += MapItem.getCurrencyName(13) + refundSilver + " ";
							}
							MenuScreen.showMessage(GameUtil.format("T\u1ef1 \u0111\u1ed9ng cung \u1ee9ng v\u1eadt ph\u1ea9m %U c\u00e1i, nh\u1eadn \u0111\u01b0\u1ee3c %U", new String[]{soldQty + "", refund}));
						}
					}
				}
				else if (ret == 1 || ret == 2)
				{
					prices[0] = refundKnb;
					prices[1] = refundSilver;
					prices[2] = soldQty;
				}
			}
		}
		if (ret <= 0)
		{
			if (screen.getScreenType() == 68 || screen.getScreenType() == 207)
			{
				MenuScreen.refreshWith(screen, (Object) AccountManager.player, false);
			}
			else if (screen.getScreenType() == 96)
			{
				MenuScreen.refreshSellList(screen, AccountManager.player);
			}
			return;
		}
		String s = "B\u00e1n: %U  Gi\u00e1:  %U";
		s = GameUtil.format(s, new String[]{item.name + TextTable.getText(64) + prices[2] + "\n", prices[0] + MapItem.getCurrencyName(11) + "," + prices[1] + MapItem.getCurrencyName(13) + "\n"});
		if (ret == 1)
		{
			s = s + "Gi\u00e1 v\u1eadt ph\u1ea9m c\u00f3 th\u1ec3 c\u00f3 dao \u0111\u1ed9ng 10%, gi\u00e1 giao d\u1ecbch c\u00f3 th\u1ec3 cao h\u01a1n ho\u1eb7c th\u1eadp ho\u0103n gi\u00e1 b\u00ean tr\u00ean.";
		}
		else if (ret == 2)
		{
			s = s + "Gi\u00e1 v\u1eadt ph\u1ea9m dao \u0111\u1ed9ng qu\u00e1 10%, h\u00e3y x\u00e1c nh\u1eadn l\u1ea1i gi\u00e1 giao d\u1ecbch.";
		}
		// The choice dialog gets the item and the filled prices array, so its handler can reuse
		// the quote.
		MenuScreen.showChoice(s, new String[]{TextTable.getText(23), TextTable.getText(125), TextTable.getText(4)}, new Object[]{item, prices}, ActionDispatcher.getInstance(), (byte) 0, screen);
	}

	/**
	 * Stacks larger than 1 ask for an amount, and a count of zero or less becomes 1. After a
	 * successful send, an amount covering the whole stack flags the item 512; otherwise the stack
	 * shrinks, e.g. typeId 5 and 2 leave 3.
	 */
	public static boolean useItem(MenuScreen screen, ShopItem item, int num)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (item == null)
		{
			return false;
		}
		if (item.typeId > 1)
		{
			FormScreen form = FormScreen.createMarketForm(0, 26, 4);
			Packet pk = FormScreen.waitForForm(form);
			if (pk == null)
			{
				return false;
			}
			num = pk.readInt();
		}
		if (num <= 0)
		{
			num = 1;
		}
		Packet input;
		input = Network.createStallSupplyRequest(item.listingId, num);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return false;
		}
		if (item.typeId <= num)
		{
			item.setFlag(true, 512);
		}
		else
		{
			item.typeId -= num;
		}
		if (screen != null)
		{
			screen.postMessage(113);
		}
		return true;
	}

	/**
	 * Sends a refresh request and reads a byte count of readListing entries that include the
	 * discount field.
	 */
	public static Vector hasAutoLock()
	{
		Packet input;
		input = Network.createStallRefreshRequest();
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return null;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return null;
		}
		Vector items = new Vector();
		byte count = pk.readByte();
		for (int j = 0; j < count; j++)
		{
			ShopItem item = readListing(pk, true);
			items.addElement(item);
		}
		AccountManager.requestItems(items);
		return items;
	}

	/**
	 * Each entry gets only the extra fields. An exception stops the loop early, and the returned
	 * Integer is the count announced in the reply, which can then exceed the Vector's size.
	 */
	public static Object[] isFixedEffect(int queryType)
	{
		Packet input;
		input = Network.createStallPriceQuery(queryType);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return null;
		}
		Packet pk = Network.getCurrent();
		if (pk == null)
		{
			return null;
		}
		Vector items = new Vector();
		short itemCount = 0;
		try
		{
			itemCount = pk.readShort();
			for (int l = 0; l < itemCount; l++)
			{
				ShopItem item = new ShopItem();
				GameItem.readExtraFields(item, pk);
				items.addElement(item);
			}
		}
		catch (Exception e)
		{
		}
		Object[] result = new Object[]{items, new Integer(itemCount)};
		return result;
	}

	/**
	 * After a successful send, the item is removed from AccountManager.cachedItems.
	 */
	public static boolean removeListing(ShopItem item)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (item == null)
		{
			return false;
		}
		Packet input;
		input = Network.createStallRecallRequest(item.listingId);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return false;
		}
		AccountManager.cachedItems.removeElement(item);
		return true;
	}

	public static boolean claimListing(ShopItem item)
	{
		if (!ConnectionGate.canStart())
		{
			return false;
		}
		if (item == null)
		{
			return false;
		}
		Packet input;
		input = Network.createStallClaimRequest(item.listingId);
		boolean success = Network.sendWithTimeout(input);
		if (!(success))
		{
			return false;
		}
		// Claiming takes away discount units from the item. If they cover all of typeId, the entry
		// leaves the cache; otherwise typeId 5 with discount 2 becomes 3, and discount resets to
		// 0.
		if (item.discount >= item.typeId)
		{
			AccountManager.cachedItems.removeElement(item);
		}
		else
		{
			item.typeId -= item.discount;
			item.discount = 0;
		}
		return true;
	}

	/**
	 * Dispatches menu commands. The listing commands cast the item to ShopItem, and the paginator
	 * is used only when a cancel succeeds. Commands 902 and 903 go to ActionDispatcher. This
	 * always returns true, whatever the command or its outcome.
	 */
	public static boolean handleAction(MenuScreen menu, GameItem item, int command)
	{
		Paginator list = menu.getPaginator();
		switch (command)
		{
			case 11105:
				AccountManager.showItemDetail(item, menu);
				break;
			case 11092:
				if (item != null)
				{
					FormScreen form = FormScreen.createSellListingForm(item.typeId);
					form.bindParent(menu).appendItemName(item);
				}
				break;
			case 11093:
				if (cancelListing((ShopItem) item))
				{
					list.removeObject((Object) item);
					menu.postMessage(108);
				}
				break;
			case 11120:
				if (buyListed((ShopItem) item))
				{
					item.setFlag(true, 512);
					menu.postMessage(113);
					MenuScreen.showNotice("Ch\u00fac m\u1eebng mi", "Mua v\u1eadt ph\u1ea9m S\u1edf G.D\u1ecbch th\u00e0nh c\u00f4ng");
				}
				break;
			case 11121:
				if (item != null)
				{
					FormScreen form = FormScreen.createPurchaseForm();
					form.bindParent(menu);
				}
				break;
			case 11122:
				boolean shouldRelist = claimListing((ShopItem) item);
				if (shouldRelist)
				{
					MenuScreen.reloadListings(menu, true);
				}
				break;
			case 11123:
				boolean shouldRefresh = removeListing((ShopItem) item);
				if (shouldRefresh)
				{
					MenuScreen.reloadListings(menu, true);
				}
				break;
			case 11124:
				useItem(menu, (ShopItem) item, 0);
				break;
			case 902:
			case 903:
				ActionDispatcher.handleCommand(menu, command, (MapItem) null);
				break;
		}
		return true;
	}

	/**
	 * Reads three ints from session packet 20 in order: knb price, silver price, order count. It
	 * needs at least one positive price and a positive count. After a successful send, the totals
	 * are taken from the player locally, e.g. knb 10 and count 3 deduct 30 knb. The refresh and
	 * message happen only on success.
	 */
	public static boolean sendOrder(Object obj, MenuScreen menu)
	{
		Object last = FormScreen.getSessionData(20);
		if (last == null)
		{
			return false;
		}
		Packet pk = (Packet) last;
		int knbPrice = pk.readInt();
		int silverPrice = pk.readInt();
		int orderCount = pk.readInt();
		if (knbPrice <= 0 && silverPrice <= 0)
		{
			return false;
		}
		else if (orderCount <= 0)
		{
			return false;
		}
		boolean n = false;
		if (obj != null && obj instanceof GameItem)
		{
			GameItem item = (GameItem) obj;
			n = item != null && (knbPrice > 0 || silverPrice > 0) && (orderCount > 0) && AccountManager.player != null;
			if (n)
			{
				Packet input;
				input = Network.createStallSetPriceRequest(item.typeCode, (short) orderCount, knbPrice, silverPrice);
				n = Network.sendWithTimeout(input);
				if (n)
				{
					AccountManager.player.addCurrency(11, -(knbPrice * orderCount));
					AccountManager.player.addCurrency(13, -(silverPrice * orderCount));
				}
			}
			if (n)
			{
				MenuScreen.refreshWith(menu, AccountManager.player, true);
				MenuScreen.showMessage("G\u1eedi \u0111\u01a1n \u0111\u1eb7t h\u00e0ng th\u00e0nh c\u00f4ng!");
			}
		}
		return n;
	}
}
