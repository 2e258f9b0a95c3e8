/*
 * Models an item offered for sale by an NPC shop, a player stall or market listings, and runs the
 * client side of buying, selling, listing and claiming such items. Private static readers turn
 * server replies into instances. Most start from the shared decodeBase and decodeDetail fields,
 * and each then reads the extra price, limit and listing fields its reply carries. Network actions
 * follow one pattern: check SessionCheck.verifySession, send a PacketFactory request, often block
 * on PacketFactory.receive for the reply, then update the inventory, player currency,
 * AccountManager.itemList or the screen. openShop stores the loaded NPC shop in
 * AccountManager.bonusB, and tryBuy and trySell read it back.
 */
package game2;

import java.util.Vector;

public final class ShopItem extends Item2 {
	/**
	 * Holds Item2 entries read by buildMaterialsText: each entry's category is the required count
	 * and its itemCode is looked up in the buyer's inventory.
	 */
	public Vector materials; // 材料
	/**
	 * Extra quantity read only by readSummary when its flag is set; it is already added into
	 * category, and claimAfterSale later subtracts it out or drops the entry.
	 */
	public short bonus;
	/**
	 * getValue, getKind and getAccuracy pick the first positive price in this declaration order;
	 * the text and purchase code only shows or charges Knb, La and Bac.
	 */
	public int priceKnb, priceLa, priceBac, priceGold, priceRuby, priceShell;
	/**
	 * -1 hides the limit text in getFullText; tryBuy overwrites it with the value the server
	 * returns after a purchase.
	 */
	public short buyLimit = -1;
	/**
	 * Same convention as buyLimit: -1 hides the stock text, and a successful tryBuy refreshes it
	 * from the reply.
	 */
	public short stockCount = -1;
	/**
	 * cancelListing and purchaseFromStore refuse to act when this is zero or below; the other
	 * listing actions send it as is.
	 */
	public long saleId; // 寄卖id
	/**
	 * Filled only by readShopItem, which reads it right after recordId.
	 */
	public int slotIndex;

	public long recordId;

	public int ownerIndex;

	/**
	 * Set only by readDetail; it makes getRemainingTimeText format baseValue instead of using the
	 * inherited text.
	 */
	private boolean detailed = false;

	/**
	 * 获取售价
	 */
	public final int getValue() {
		// Example: priceKnb 0, priceLa 0, priceBac 50, priceGold 10 returns 50, because Bac is
		// checked before Gold.
		if (priceKnb > 0) {
			return priceKnb;
		} else if (priceLa > 0) {
			return priceLa;
		} else if (priceBac > 0) {
			return priceBac;
		} else if (priceGold > 0) {
			return priceGold;
		} else if (priceRuby > 0) {
			return priceRuby;
		} else if (priceShell > 0) {
			return priceShell;
		} else {
			return 0;
		}
	}

	// 类型
	public final int getKind() {
		// Returns the position of the first positive price, 0 to 5, using the same order as
		// getValue; with no positive price it falls back to 2, the same value as the Bac slot.
		if (priceKnb > 0) {
			return 0;
		} else if (priceLa > 0) {
			return 1;
		} else if (priceBac > 0) {
			return 2;
		} else if (priceGold > 0) {
			return 3;
		} else if (priceRuby > 0) {
			return 4;
		} else if (priceShell > 0) {
			return 5;
		} else {
			return 2;
		}
	}

	// 货币种类
	public final int getAccuracy() {
		// Knb, La and Bac map to 11, 12 and 13, the codes the text methods pass to
		// Piece.getCurrencyName; Ruby, Shell or no price all give 2.
		if (priceKnb > 0) {
			return 11;
		} else if (priceLa > 0) {
			return 12;
		} else if (priceBac > 0) {
			return 13;
		} else if (priceGold > 0) {
			return 68;
		} else {
			return 2;
		}
	}

	/**
	 * Reply layout is recordId (long), slotIndex (int), then the base and detail blocks. Any
	 * exception, such as a truncated packet, yields null rather than a half-filled item.
	 */
	public static ShopItem readShopItem(Packet p) {
		try {
			ShopItem shopItem = new ShopItem();
			shopItem.recordId = p.readLong();
			shopItem.slotIndex = p.readInt();
			decodeBase(shopItem, p);
			decodeDetail(shopItem, p);
			// Forced to -1 after decoding, whatever the detail block set.
			shopItem.useType = -1;
			return shopItem;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 格式化剩余使用时间
	 */
	protected final String getRemainingTimeText() {
		// Only items built by readDetail take this branch; their remaining time comes from
		// baseValue.
		if (this.detailed) {
			return GameUtil.formatDuration(this.baseValue, true);
		}
		return super.getRemainingTimeText();
	}

	/**
	 * 生成效果描述文本
	 */
	protected final String getEffectLine(int type, short value) {
		return GameTables.describePower(type, value);
	}

	/**
	 * Decodes one entry of the NPC shop list for trySellList: the detail block, the Knb, La and
	 * Bac prices, a flag byte, the buy limit and the stock. Exceptions are swallowed, so a short
	 * packet returns an item with the fields read so far and the rest left at their defaults
	 * (limit and stock stay -1).
	 */
	private static ShopItem readDetail(Packet p) {
		ShopItem shopItem = new ShopItem();
		shopItem.detailed = true;

		try {
			decodeDetail(shopItem, p);
			shopItem.priceKnb = p.readInt();
			shopItem.priceLa = p.readInt();
			shopItem.priceBac = p.readInt();
			shopItem.flags = (short) p.readByte();
			shopItem.buyLimit = p.readShort();
			shopItem.stockCount = p.readShort();
			shopItem.durability = shopItem.baseStat;
		} catch (Exception e) {
		}
		return shopItem;
	}

	/** 购买列表 */
	private static ShopItem readBasic(Packet p) {
		// Decodes a player stall entry for openSellPanel: base and detail blocks, a byte stored in
		// category (used as the stack count elsewhere), then the Knb and Bac prices; priceLa is
		// never read and stays 0. Exceptions are swallowed as in readDetail.
		ShopItem shopItem = new ShopItem();

		try {
			decodeBase(shopItem, p);
			decodeDetail(shopItem, p);
			shopItem.category = (short) p.readByte();
			shopItem.priceKnb = p.readInt();
			shopItem.priceBac = p.readInt();
		} catch (Exception e) {
		}

		return shopItem;
	}

	private static ShopItem readFull(Packet p) {
		// Market entry layout used by requestItems and hasCraftSkill: the same as readBasic, but
		// with a saleId long before the count byte and an expireTime long at the end.
		ShopItem shopItem = new ShopItem();

		try {
			decodeBase(shopItem, p);
			decodeDetail(shopItem, p);
			shopItem.saleId = p.readLong();
			shopItem.category = (short) p.readByte();
			shopItem.priceKnb = p.readInt();
			shopItem.priceBac = p.readInt();
			shopItem.expireTime = p.readLong();
		} catch (Exception e) {
		}
		return shopItem;
	}

	private static ShopItem readSummary(Packet p, boolean three) {
		// Skips the base block. The flag selects the layout read by isAutoLocked, which inserts a
		// bonus short after the count; for example count 5 with bonus 2 leaves category at 7.
		ShopItem shopItem = new ShopItem();

		try {
			decodeDetail(shopItem, p);
			shopItem.saleId = p.readLong();

			shopItem.category = p.readShort();

			if (three) {
				shopItem.bonus = p.readShort();
				shopItem.category += shopItem.bonus; // 额外数量计入数量
			}
			shopItem.priceKnb = p.readInt();
			shopItem.priceBac = p.readInt();

			shopItem.expireTime = p.readShort();

		} catch (Exception e) {
		}
		return shopItem;
	}

	/**
	 * 商店购买详情文本
	 */
	public final String getDetailText(Player2 caster, int mobile) {
		// Same text as getFullText with the last flag fixed to false.
		return getFullText(caster, mobile, false);
	}

	/**
	 * 商店购买文本信息
	 */
	public final String getFullText(Player2 context, int kind, boolean b1) {
		// Puts the Knb, La and Bac prices first, then the buy limit and stock, and ends with the
		// inherited item description.
		String f = "";

		if (this.priceKnb > 0) {
			f += ColorText.colorize(" " + Piece.getCurrencyName(11) + this.priceKnb,
					0xffff00);
		}

		if (this.priceLa > 0) {
			f += ColorText.colorize(" " + Piece.getCurrencyName(12) + this.priceLa,
					0x9acaff);
		}

		if (this.priceBac > 0) {
			f += ColorText.colorize(" " + Piece.getCurrencyName(13) + this.priceBac,
					0xc45712);
		}

		// The label and trailing newline are added only when at least one price was appended, so
		// an item with no prices starts directly with the limit text.
		if (!StringUtil.isEmpty(f)) {
			f = GameUtil.fillPlaceholder("Ô: %U", f + "\n");
		}

		// A limit of 0 is drawn in a different colour from any positive limit; the stock count
		// below uses the same rule.
		if (this.buyLimit >= 0) {
			f += GameUtil.fillPlaceholder("Giới hạn mua:  %U",
					ColorText.colorize(this.buyLimit + "", this.buyLimit == 0 ? 0xff0000 :
					65280)) + "  ";
		}

		if (this.stockCount >= 0) {
			f += GameUtil
					.fillPlaceholder(
							"Trong kho: %U cái",
							ColorText.colorize(this.stockCount + "",
									this.stockCount == 0 ? 0xff0000 :
									65280))
					+ "\n";
		}

		f += super.getFullText(context, kind, b1);

		return f;
	}

	public final String describeBase(Player2 caster, int mobile) {
		// Inherited description only, without the price, limit and stock text that getFullText
		// adds.
		return super.getFullText(caster, mobile, false);
	}

	/**
	 * 获取游戏物品购买所需材质文本
	 */
	public final String buildMaterialsText(Player2 buyer, boolean crafting) {
		// A buyer with no inventory gets an empty string, because owned counts cannot be computed.
		if ((buyer == null) || (buyer.inventory == null)) {
			return "";
		}

		String f = "Vật liệu yêu cầu: \n";
		String seller = null;
		ShopItem shopItem = this;
		// Currency pieces are appended back to back with no separator; the result is added only if
		// at least one price is positive.
		StringBuffer currencyText = new StringBuffer();
		if (shopItem.priceKnb > 0) {
			currencyText.append(ColorText.colorize("KNB" + shopItem.priceKnb,
					0xffff00));
		}
		if (shopItem.priceLa > 0) {
			currencyText.append(ColorText.colorize("Lá" + shopItem.priceLa,
					0x9acaff));
		}

		if (shopItem.priceBac > 0) {
			currencyText.append(ColorText.colorize("Bạc" + shopItem.priceBac,
					0xc45712));
		}
		seller = currencyText.toString();
		if (!StringUtil.isEmpty(seller)) {
			f += seller + "\n";
		}

		// With no materials, only the header, the prices and the optional crafting line are
		// returned.
		if ((this.materials == null) || (this.materials.isEmpty())) {
			if (crafting) {
				f += "\nCường hóa trang bị sau khi hợp thành: " + "\n" + getBaseNameLine(true);
			}

			return f;
		}

		for (int i = 0; i < this.materials.size(); i++) {
			Item2 it = (Item2) this.materials.elementAt(i);

			if (it != null) {
				// Owned count of this material, compared below with the required count held in
				// category.
				int count = buyer.inventory.countOf(it.itemCode);

				f += ColorText.colorize(it.name + " x " + it.category, GameTables.colorForRarity(it.grade));

				// Shortfalls are coloured red: needing 3 while owning 1 shows the owned 1 in red,
				// and owning 3 or more shows it uncoloured.
				if (it.category > count) {
					f += ColorText.colorize(" "
							+ GameUtil.fillPlaceholder("(Hiện có %U)", count + ""),
							0xff0000);
				} else {
					f += " " + GameUtil.fillPlaceholder("(Hiện có %U)", count + "");
				}

				f += "\n";
			}
		}

		if (crafting) {
			f += "\n" + "Cường hóa trang bị sau khi hợp thành: \n" + getBaseNameLine(true);
		}

		return f;
	}

	public static final boolean tryBuy(Player2 player, ShopItem item, int quantity, ScreenBuilder screen) {
		// Every step runs only after the session check passes; otherwise the method returns false
		// without contacting the server.
		if (SessionCheck.verifySession()) {
			if ((player == null) || (item == null)) {
				return false;
			}

			if (!(item instanceof ShopItem)) {
				return false;
			}

			// Seller is the NPC shop most recently opened through openShop.
			short sellerNpcId = AccountManager.bonusB;
			Object itemName = null;
			// Totals are unit price times quantity; for example 3 units at 15 Knb give 45.
			int oneConsumeKnb = quantity * item.priceKnb;
			int oneConsumeLa = quantity * item.priceLa;
			int oneConsumeBac = quantity * item.priceBac;

			StringBuffer consumeText = new StringBuffer();

			// Confirmation is asked for multi-unit buys that cost Knb, or for any total of 40 Knb
			// or more: one unit at 45 Knb asks, one at 30 does not, and Bac-only buys never ask.
			if ((quantity > 1 && oneConsumeKnb > 0) || oneConsumeKnb >= 40) {
				consumeText = new StringBuffer();

				if (oneConsumeKnb > 0) {
					consumeText.append("KNB" + oneConsumeKnb);
				}

				if (oneConsumeLa > 0) {
					consumeText.append(" Lá" + oneConsumeLa);
				}

				if (oneConsumeBac > 0) {
					consumeText.append(" Bạc" + oneConsumeBac);
				}

				byte confirm = ScreenBuilder.showConfirmDialog(
						GameStrings.get(15),
						GameUtil.fillPlaceholder("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?",
								new String[] { item.name + quantity, consumeText.toString() }), 3);
				// A dialog result of 20 aborts before any affordability check or request.
				if (confirm == 20) {
					return false;
				}
			}

			if (!Piece.canAfford(oneConsumeKnb, oneConsumeLa, oneConsumeBac, false)) {
				return false;
			}

			Inventory inventory = player.inventory;

			if (inventory == null) {
				return false;
			}

			// From here the call blocks on the server reply; a failed send or an empty reply
			// returns false with nothing changed.
			Packet request = PacketFactory.buyItem(sellerNpcId, item, quantity);
			if (!PacketFactory.send(request)) {
				return false;
			}

			Packet respon = PacketFactory.receive();
			if (respon == null) {
				return false;
			}
			// The reply type decides the layout of the rest of the packet: negative is an error, 1
			// a price change, 2 a fashion or mount purchase, 0 a normal purchase.
			byte type = respon.readByte();

			if (type < 0) {
				// The message string is read for every negative type, even though only the generic
				// branch shows it.
				String errorMessageSeller = respon.readString();
				String vip;
				// Type -14 means VIP is required; the player is offered the item with code 17, but
				// only when its time has run out.
				if (type == -14) {
					vip = "VIP";
					String text = GameUtil.fillPlaceholder(
							"Bạn không phải %U, không thể mua vật phẩm %U. Có mở đặc quyền %U?", new String[] { vip,
									vip, vip });
					if (player.inventory == null) {
						return false;
					}

					// Without that item in the inventory the purchase simply fails with no prompt.
					Item2 quanItem = player.inventory.findByCode(17);
					if (quanItem == null) {
						return false;
					}

					// Remaining VIP time in milliseconds; zero or less counts as expired.
					long expireSpare = quanItem.expireTime - System.currentTimeMillis();
					// Players who already have a VIP level but whose item has expired get the
					// renewal wording instead.
					if ((player.getVipLevel() > 0) && (expireSpare <= 0L)) {
						text = "Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?";
						text = GameUtil.fillPlaceholder(text, new String[] { vip, vip, vip });
					}

					if (expireSpare <= 0L) {
						int result = ScreenBuilder.showConfirmDialog(GameStrings.get(15), text, 3);
						if (result == 20) {
							return false;
						}

						ScreenBuilder.closeDialogs();

						// Using the item happens after the dialogs close; the purchase itself
						// still returns false and must be retried.
						Character.useItem(quanItem, null);
					}
				} else if (type == -19) {
					Character.handleBuyRefusal();
				} else {
					ScreenBuilder.showError(errorMessageSeller);
				}

				return false;
			}
			// Type 1 means prices changed: the shop list is reloaded into the open panel and the
			// view refreshed, and nothing is bought.
			if (type == 1) {
				if (screen != null) {
					if (screen.getPanel() != null) {
						screen.getPanel().items = trySellList(AccountManager.bonusB);
					}

					screen.updateView(108);
				}
				ScreenBuilder.showMessage("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");

				return false;
			}

			if (type == 2) {
				// Fashion and mount items go to the player's appearance collections, not the
				// inventory, and the look is refreshed.
				if (GameTables.isFashionItem(item.itemCode)) {
					player.addFashion(item);
					player.refreshLook();
				} else if (GameTables.isMountItem(item.itemCode)) {
					player.addMount(item);
					player.refreshLook();
				}

				StringBuffer strb = new StringBuffer();

				// Java evaluates arguments left to right, so the three currency ints are read in
				// packet order before the limit and stock.
				Piece.appendCurrency(respon.readInt(), respon.readInt(), respon.readInt(), strb);

				item.buyLimit = respon.readShort();
				item.stockCount = respon.readShort();

				ScreenBuilder.showMessage("Mua thành công" + item.getBaseNameLine(true) + "\n" + strb.toString());

				return true;
			} else if (type == 0) {
				// Type 0 layout: item code (int), an ignored short, count (byte), the three
				// currency ints, then limit and stock.
				int cost = respon.readInt();
				respon.readShort();

				byte count = respon.readByte();
				int knb = respon.readInt();
				int la = respon.readInt();
				int bac = respon.readInt();

				item.buyLimit = respon.readShort();
				item.stockCount = respon.readShort();

				// The local inventory is changed only when the echoed item code and count match
				// this request; a mismatch ends in the final false.
				if ((cost == item.itemCode) && (count == quantity)) {
					Item2 obtainedItem = item.clone();
					// Flags are copied again onto the clone before it is stored.
					obtainedItem.flags = item.flags;

					// baseValue is used as the expiry length in minutes for the new copy.
					obtainedItem.setExpireMinutes(obtainedItem.baseValue);

					inventory.addItem(obtainedItem, (short) quantity);

					StringBuffer strb = new StringBuffer();
					Piece.appendCurrency(knb, la, bac, strb);

					ScreenBuilder.showMessage("Mua thành công" + item.getBaseNameLine(true) + GameStrings.get(64) + quantity + "\n"
							+ strb.toString());

					return true;
				}

			} else {
				return false;
			}

		}
		return false;
	}

	public static final boolean trySell(Player2 player, Item2 item, int count) {
		if (SessionCheck.verifySession()) {
			if (item == null) {
				return false;
			}

			// Stack identity is item.useType, which is sent to the server and also used to remove
			// the local stack.
			Inventory inventory = player.inventory;
			if (inventory == null) {
				return false;
			}

			// Items of grade 3 or higher need confirmation; a result of 20 cancels.
			if (item.grade >= 3) {
				int confirm = ScreenBuilder.showConfirmDialog(GameStrings.get(15),
						GameUtil.fillPlaceholder("Đồng ý bán %U không?", item.getBaseNameLine(true)), 3);
				if (confirm == 20) {
					return false;
				}
			}

			Packet request = PacketFactory.sellItem(AccountManager.bonusB, item.itemCode, item.useType, (byte) count);
			if (!PacketFactory.send(request)) {
				return false;
			}

			// Inventory is reduced as soon as the send succeeds; no reply is read.
			inventory.removeStack(item.useType, count);

			ScreenBuilder.showMessage("Bán thành công" + item.getBaseNameLine(true) + GameStrings.get(64) + count);
			return true;
		}
		return false;
	}

	private static Vector trySellList(short npcId) {
		Packet request = PacketFactory.requestShop(npcId);

		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet respon = PacketFactory.receive();
		if (respon == null) {
			return null;
		}
		// Count is read as an unsigned byte, 0 to 255; zero yields null, so openShop opens
		// nothing.
		int count = respon.readByte() & 0xFF;

		if (count <= 0) {
			return null;
		}

		Vector list = new Vector();
		for (int i = 0; i < count; i++) {
			// Each NPC shop entry uses the readDetail layout.
			list.addElement(readDetail(respon));
		}

		return list;
	}

	public static final void openShop(short shopId) {
		Vector trySellList = trySellList(shopId);
		if (trySellList == null) {
			return;
		}
		// The shop id is stored only after a non-empty list arrives, so tryBuy and trySell keep
		// using the previous shop if loading fails.
		AccountManager.bonusB = shopId;
		AccountManager.requestItems(trySellList);
		ScreenBuilder.openFormation(trySellList, null, 0);
	}

	public static boolean openSellPanel(Piece piece) {
		if (piece == null) {
			return false;
		}

		Packet request = PacketFactory.requestStall(piece.getId());
		if (!PacketFactory.send(request)) {
			return false;
		}

		Packet respon = PacketFactory.receive();
		if (respon == null) {
			return false;
		}
		// Leading string of the stall reply is read and discarded before the count.
		respon.readString();
		// Count is a signed byte here, so values above 127 read as negative and return false.
		int count = respon.readByte();

		if (count <= 0) {
			return false;
		}

		Vector listShopItem = new Vector();
		for (int i = 0; i < count; i++) {
			Item2 shopItem1 = readBasic(respon);
			ShopItem shopItem2 = (ShopItem) shopItem1;

			shopItem1.setFlag(false, 4);
			listShopItem.addElement(shopItem2);
		}

		if (listShopItem.size() <= 0) {
			ScreenBuilder.showMessage("Không có vật phẩm bày bán ");
			return false;
		}

		AccountManager.requestItems(listShopItem);

		// Stalls open with the owning piece and mode 1, while openShop uses null and mode 0.
		ScreenBuilder.openFormation(listShopItem, piece, 1);

		return true;
	}

	/**
	 * Builds the six values requestItems expects: category key, item type, currency type, two
	 * fixed 1 bytes, and the name filter. requestItems casts the first five to Byte, so the
	 * component values must be Byte.
	 */
	public static Object[] getRequestParams(ScreenBuilder screen, boolean isAuction) {
		if (screen == null) {
			return null;
		}

		// Default key of 0 is kept only in non-auction mode on tab 6803.
		Object itemKey = new Byte((byte) 0);

		Component comp;

		if (isAuction) {
			// Auction mode reads 15005 if present, but 20701 must then supply a value and
			// overrides it.
			comp = screen.findComponent(15005);

			if (comp != null) {
				itemKey = comp.getValue();
			}
		} else if (screen.getSelectedTab().getTabId() != 6803) {
			// Every other non-auction tab requires a selected entry in grid 6801, or no search is
			// made.
			GridMenu itemTypeGrid = screen.findGridMenu(6801);
			if (itemTypeGrid == null) {
				return null;
			}

			comp = itemTypeGrid.selected;
			if ((comp != null) && (comp.getValue() != null)) {
				itemKey = comp.getValue();
			} else {
				return null;
			}
		}

		if (isAuction) {
			comp = screen.findComponent(20701);
			if ((comp != null) && (comp.getValue() != null)) {
				itemKey = comp.getValue();
			} else {
				return null;
			}
		}

		Object itemType;

		comp = screen.findComponent(6804);
		if ((comp != null) && (comp.getValue() != null)) {
			itemType = comp.getValue();
		} else {
			return null;
		}

		Object currencyType;

		comp = screen.findComponent(6806);
		if ((comp != null) && (comp.getValue() != null)) {
			currencyType = comp.getValue();
		} else {
			return null;
		}

		comp = screen.findComponent(6802);
		if (comp == null) {
			return null;
		}

		// The name component must exist, but its value may be null and is passed on unchanged.
		Object itemName = comp.getValue();

		return new Object[] { itemKey, itemType, currencyType, new Byte((byte) 1), new Byte((byte) 1), itemName };
	}

	public static Object[] requestItems(Object[] requestParams, int page, int pageSize) {
		if (requestParams == null) {
			return null;
		}

		if (requestParams.length != 6) {
			return null;
		}

		// Raw category byte is mapped through GameTables.marketCategory before it is sent.
		byte itemKind = GameTables.marketCategory(((Byte) requestParams[0]).byteValue());

		Packet request = PacketFactory.searchMarket(itemKind, ((Byte) requestParams[1]).byteValue(),
				((Byte) requestParams[2]).byteValue(), ((Byte) requestParams[3]).byteValue(), ((Byte) requestParams[4]).byteValue(),
				(String) requestParams[5], (short) page, pageSize);
		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet response = PacketFactory.receive();
		if (response == null) {
			return null;
		}
		// The reply carries the overall total for paging, then a short count of entries on this
		// page, each read with readFull.
		int totalItems = response.readInt();

		Vector shopItemsList = new Vector();
		int itemCount = response.readShort();

		for (int j = 0; j < itemCount; j++) {
			ShopItem itemData = readFull(response);
			shopItemsList.addElement(itemData);
		}

		AccountManager.requestItems(shopItemsList);
		// Result pairs the page's items with the overall total.
		return new Object[] { shopItemsList, new Integer(totalItems) };
	}

	public static Vector hasCraftSkill() {
		// Fetches the player's own listings: a byte count followed by readFull entries, which are
		// passed to AccountManager.requestItems before returning.
		Packet request = PacketFactory.requestOwnListings();
		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet respon = PacketFactory.receive();
		if (respon == null) {
			return null;
		}

		Vector materialList = new Vector();
		int count = respon.readByte();

		for (int i = 0; i < count; i++) {
			materialList.addElement(readFull(respon));
		}

		AccountManager.requestItems(materialList);

		return materialList;
	}

	public static boolean cancelListing(ShopItem shopItem) {
		if (SessionCheck.verifySession()) {
			if (shopItem == null) {
				return false;
			}

			long saleId = ((ShopItem) shopItem).saleId;

			// Only positive sale ids are sent; on a successful send the entry leaves
			// AccountManager.itemList without waiting for a reply.
			if (saleId <= 0L) {
				return false;
			}
			Packet request = PacketFactory.cancelListing(saleId);
			if (!PacketFactory.send(request)) {
				return false;
			}

			if (AccountManager.itemList != null) {
				AccountManager.itemList.removeElement(shopItem);
			}

			ScreenBuilder.showMessage("Hủy treo bán thành công!");

			return true;
		}
		return false;
	}

	public static boolean purchaseFromStore(ShopItem shopItem) {
		if (SessionCheck.verifySession()) {
			if (shopItem == null) {
				return false;
			}

			long saleId = ((ShopItem) shopItem).saleId;

			if (saleId <= 0L) {
				return false;
			}

			int needKnb = ((ShopItem) shopItem).priceKnb;
			int needLa = ((ShopItem) shopItem).priceLa;
			int needBac = ((ShopItem) shopItem).priceBac;

			// Affordability is checked before the confirmation dialog is shown.
			if (!Piece.canAfford(needKnb, needLa, needBac, false)) {
				return false;
			}
			StringBuffer consumeText = new StringBuffer();
			String currencyText = "";
			if (needKnb > 0) {
				currencyText += ColorText.colorize("KNB" + needKnb,
						0xffff00) + "\n";
			}
			if (needLa > 0) {
				currencyText += ColorText.colorize("Lá" + needLa,
						0x9acaff) + "\n";
			}
			if (needBac > 0) {
				currencyText += ColorText.colorize("Bạc" + needBac,
						0xc45712) + "\n";
			}
			boolean purchase = false;
			// The confirm dialog appears only when there is price text to show.
			if (!StringUtil.isEmpty(currencyText)) {
				consumeText.append(GameUtil.fillPlaceholder("Mua vật phẩm này cần \n%U đồng ý mua không? ", currencyText));
				purchase = true;
			}

			if (purchase) {
				int confirm = ScreenBuilder.showConfirmDialog("Mua Sở G.Dịch", consumeText.toString(), 3);
				if (confirm == 20) {
					return false;
				}
			}
			// Success means only that the request was sent; no reply is read, and handleAction
			// then marks the item and refreshes the view.
			Packet request = PacketFactory.buyListing(saleId);
			if (!PacketFactory.send(request)) {
				return false;
			}

			return true;
		}
		return false;
	}

	public static Object[] loadListingsFor(int category, Item2 item, int level, int page) {
		// A null item sends code 0; the two fixed 1 bytes match those in getRequestParams.
		Packet request = PacketFactory.requestListings((byte) category,
				item != null ? item.itemCode : 0, (byte) 1, (byte) 1, (short) level, page);
		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet respon = PacketFactory.receive();
		if (respon == null) {
			return null;
		}

		Vector listItem = new Vector();

		int totalItems = respon.readInt();

		int count = respon.readShort();

		for (int i = 0; i < count; i++) {
			// Entries use the readSummary layout without the bonus field.
			ShopItem shopItem1 = readSummary(respon, false);
			listItem.addElement(shopItem1);
		}

		AccountManager.requestItems(listItem);

		return new Object[] { listItem, new Integer(totalItems) };
	}

	public static void confirmSell(ScreenBuilder screen, Item2 item) {
		if (SessionCheck.verifySession()) {
			// category is the stack size; stacks above 1 prompt for a quantity, and a cancelled
			// prompt stops the sale.
			int currentCount = item.category;
			if (currentCount > 1) {
				PromptForm form = PromptForm.createMarketSupplyForm(currentCount, 19, 2);
				Packet data = PromptForm.awaitSession(form);
				if (data == null) {
					return;
				}
				currentCount = data.readInt();
			}

			// Three slots that showSellDialog fills with Knb, Bac and count when the server asks
			// for confirmation.
			int[] returnValues = new int[3];

			showSellDialog(screen, item, currentCount, returnValues);
		}
	}

	public static void showSellDialog(ScreenBuilder screen, Item2 item, int sellCount, int[] returnValues) {
		int result = -1;
		if (item == null) {
			return;
		}

		if (returnValues == null) {
			return;
		}

		// Only screens 68, 207 and 96 take part; any other screen returns before sending.
		int screenId = screen.getScreenId();
		if ((screenId != 68) && (screenId != 207) && (screenId != 96)) {
			return;
		}

		Packet request = PacketFactory.supplyItem(item, sellCount, returnValues);
		if (!PacketFactory.send(request)) {
			result = -1;
		} else {
			Packet respon = PacketFactory.receive();
			if (respon == null) {
				result = -1;
			} else {
				// Result, count, Knb and Bac are read for every reply, whatever the result value.
				result = respon.readByte();

				short activeCount = respon.readShort();
				int knb = respon.readInt();
				int bac = respon.readInt();
				// Result 0 means the server finished the sale, so the stack is removed and both
				// currencies credited here.
				if (result == 0) {
					Player2 player = AccountManager.player;
					if (player == null) {
						result = -1;
					} else {
						Inventory inventory = player.inventory;
						if (inventory == null) {
							result = -1;
						} else {
							inventory.removeStack(item.useType, activeCount);

							player.addCurrency(11, knb);
							player.addCurrency(13, bac);

							String currencyText = (knb > 0 ? Piece.getCurrencyName(11) + knb + " " : "") + (bac > 0 ? Piece.getCurrencyName(13) + bac + " " : "");

							ScreenBuilder.showMessage(GameUtil.fillPlaceholder("Tự động cung ứng vật phẩm %U cái, nhận được %U", new String[] {
									activeCount + "", currencyText }));
						}
					}
				} else if ((result == 1) || (result == 2)) {
					// Results 1 and 2 carry the offered price back through returnValues for the
					// confirmation dialog below.
					returnValues[0] = knb;
					returnValues[1] = bac;
					returnValues[2] = activeCount;
				}

			}

		}

		// Zero or failure refreshes the matching view and stops; screen 96 uses the sell view and
		// 68 or 207 the item view.
		if (result <= 0) {
			if ((screen.getScreenId() != 68) && (screen.getScreenId() != 207)) {
				if (screen.getScreenId() == 96) {
					ScreenBuilder.refreshSellView(screen, AccountManager.player);
				}
				return;
			}
			ScreenBuilder.refreshItemView(screen, (Object) AccountManager.player, false);
			return;
		}

		// For example Knb 120, Bac 30 and count 5 show the name, a separator and 5, then the price
		// as 120 and 30 each followed by its currency name.
		String content = GameUtil.fillPlaceholder("Bán: %U  Giá:  %U", new String[] {
				item.name + GameStrings.get(64) + returnValues[2] + "\n",
				returnValues[0] + Piece.getCurrencyName(11) + "," + returnValues[1] + Piece.getCurrencyName(13) + "\n" });
		if (result == 1) {
			content = content + "Giá vật phẩm có thể có dao động 10%, giá giao dịch có thể cao hơn hoặc thập hoăn giá bên trên.";
		} else if (result == 2) {
			content = content + "Giá vật phẩm dao động quá 10%, hãy xác nhận lại giá giao dịch.";
		}

		String[] options = { GameStrings.get(23), GameStrings.get(125), GameStrings.get(4) };

		// ActionHandler receives the item and returnValues when one of the three options is
		// chosen.
		Object[] arguments = { item, returnValues };
		ActionHandler actionHandler = ActionHandler.getInstance();

		ScreenBuilder.showOptionDialog(
				content,
				options, arguments, actionHandler, (byte) 0, screen);
	}

	public static boolean consumeStack(ScreenBuilder screen, ShopItem shopItem, int currentCount) {
		if (SessionCheck.verifySession()) {
			if (shopItem == null) {
				return false;
			}

			// Listings with more than one unit prompt for how many to take; a cancelled prompt
			// returns false.
			if (((ShopItem) shopItem).category > 1) {
				PromptForm form = PromptForm.createMarketSupplyForm(0, 26, 4);
				Packet data = PromptForm.awaitSession(form);
				if (data == null) {
					return false;
				}
				currentCount = data.readInt();
			}

			// Zero or negative counts become 1, so handleAction's call with 0 takes one unit from
			// a single-unit listing.
			if (currentCount <= 0) {
				currentCount = 1;
			}

			Packet request = PacketFactory.takeListing(((ShopItem) shopItem).saleId, currentCount);
			if (!PacketFactory.send(request)) {
				return false;
			}

			// Taking the whole stack or more marks the item with flag 512 instead of removing it;
			// otherwise the count drops, for example from 5 by 2 to 3.
			if (((ShopItem) shopItem).category <= currentCount) {
				((ShopItem) shopItem).setFlag(true, 512);
			} else {
				shopItem.category -= currentCount;
			}

			if (screen != null) {
				screen.updateView(113);
			}

			return true;
		}
		return false;
	}

	public static Vector isAutoLocked() {
		// Loads pending listings: a signed byte count of readSummary entries that include the
		// bonus field.
		Packet request = PacketFactory.requestPendingListings();
		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet data = PacketFactory.receive();
		if (data == null) {
			return null;
		}

		Vector autoItems = new Vector();

		int itemCount = data.readByte();

		for (int i = 0; i < itemCount; i++) {
			autoItems.addElement(readSummary(data, true));
		}

		AccountManager.requestItems(autoItems);

		return autoItems;
	}

	public static Object[] isSpecialEffect(int itemCode) {
		// Loads listings for one item code, decoding only the detail block of each entry.
		Packet request = PacketFactory.requestItemListings(itemCode);
		if (!PacketFactory.send(request)) {
			return null;
		}

		Packet data = PacketFactory.receive();
		if (data == null) {
			return null;
		}

		Vector itemList = new Vector();
		short totalCount = 0;
		// An exception stops decoding and keeps the entries already read, while the returned total
		// stays the count read from the packet.
		try {
			totalCount = data.readShort();

			for (int i = 0; i < totalCount; i++) {
				ShopItem shopItem = new ShopItem();
				decodeDetail(shopItem, data);

				itemList.addElement(shopItem);
			}
		} catch (Exception e) {
		}
		return new Object[] { itemList, Integer.valueOf(totalCount) };
	}

	public static boolean stopListing(ShopItem shopItem) {
		if (SessionCheck.verifySession()) {
			if (shopItem == null) {
				return false;
			}

			// After a successful send the entry is removed from AccountManager.itemList; no reply
			// is read.
			Packet request = PacketFactory.stopListing(shopItem.saleId);
			if (!PacketFactory.send(request)) {
				return false;
			}

			AccountManager.itemList.removeElement(shopItem);

			return true;
		}
		return false;
	}

	public static boolean claimAfterSale(ShopItem shopItem) {
		if (SessionCheck.verifySession()) {
			if (shopItem == null) {
				return false;
			}

			Packet request = PacketFactory.claimListing(shopItem.saleId);
			if (!PacketFactory.send(request)) {
				return false;
			}

			// Claiming removes the entry once the bonus covers the whole count; otherwise it
			// leaves the rest, for example 7 with bonus 2 becomes 5 with bonus 0.
			if (shopItem.bonus >= shopItem.category) {
				AccountManager.itemList.removeElement(shopItem);
			} else {
				shopItem.category -= shopItem.bonus;
				shopItem.bonus = 0;
			}

			return true;
		}
		return false;
	}

	public static boolean handleAction(ScreenBuilder screen, Item2 item, int command) {
		// Dispatches listing commands and always returns true. Commands 11093, 11120, 11122, 11123
		// and 11124 cast item to ShopItem, so they need ShopItem instances.
		Panel set = screen.getPanel();
		switch (command) {
		// Both codes are handed to ActionHandler with no piece.
		case 902:
		case 903:
			ActionHandler.handleCommand(screen, command, (Piece) null);
			break;
		case 11092:
			if (item != null) {

				PromptForm.createHangSellForm(((Item2) item).category).bindListener(screen).appendObjectText(item);
			}

			break;
		case 11093:
			// A cancelled listing is taken off the panel before the view is refreshed.
			if (cancelListing((ShopItem) item)) {
				set.removeItem((Object) item);

				screen.updateView(108);
			}

			break;
		case 11120:
			if (purchaseFromStore((ShopItem) item)) {
				((ShopItem) item).setFlag(true, 512);

				screen.updateView(113);
				ScreenBuilder.showNotice("Chúc mừng mi", "Mua vật phẩm Sở G.Dịch thành công");
			}

			break;
		case 11121:
			if (item != null) {
				PromptForm.createPurchaseForm().bindListener(screen);
			}

			break;
		case 11122:
			if (claimAfterSale((ShopItem) item)) {
				ScreenBuilder.fillCardList(screen, true);
			}

			break;
		case 11123:
			if (stopListing((ShopItem) item)) {
				ScreenBuilder.fillCardList(screen, true);
			}

			break;
		case 11105:
			AccountManager.requestItemPrice(item, screen);

			break;
		case 11124:
			// Passing 0 lets consumeStack prompt for or default the count.
			consumeStack(screen, (ShopItem) item, 0);
			break;
		default:
			break;
		}

		return true;
	}

	public static boolean sendOrder(Object rec, ScreenBuilder screen) {
		// Session 20 holds a per-unit amount of currency 11, a per-unit amount of currency 13, and
		// a quantity; at least one amount and the quantity must be positive.
		Packet form = PromptForm.takeSession(20);
		if (form == null) {
			return false;
		}

		int totalCurrency = form.readInt();
		int requiredCurrency = form.readInt();
		int quantity = form.readInt();

		if (((totalCurrency <= 0) && (requiredCurrency <= 0)) || (quantity <= 0)) {
			return false;
		}

		if ((rec == null) || (!(rec instanceof Item2))) {
			return false;
		}

		boolean flag = false;

		Item2 item = (Item2) rec;

		if (item == null) {
			flag = false;
		} else if (((totalCurrency <= 0) && (requiredCurrency <= 0)) || (quantity <= 0)) {
			flag = false;
		} else {
			Player2 player = AccountManager.player;
			if (player == null) {
				flag = false;
			} else {
				Packet request = PacketFactory.placeOrder(item.itemCode, (short) quantity, totalCurrency, requiredCurrency);

				if (!PacketFactory.send(request)) {
					flag = false;
				} else {
					// Currency is deducted locally as soon as the order is sent; for example
					// amounts 10 and 0 with quantity 3 take 30 from currency 11 and nothing from
					// 13.
					player.addCurrency(11, -(totalCurrency * quantity));
					player.addCurrency(13, -(requiredCurrency * quantity));
					flag = true;
				}
			}
		}
		boolean flag1 = flag;
		if (flag) {
			// Only a sent order refreshes the contact view and shows the success message.
			ScreenBuilder.bindContact(screen, AccountManager.player, true);
			ScreenBuilder.showMessage("Gửi đơn đặt hàng thành công!");
		}

		return flag1;
	}
}
