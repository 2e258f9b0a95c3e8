package game3;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher2
{
	public static int[] valueTable;
	public static boolean enabled;
	public static AuctionPage _currentAuctionPage;
	public static int curOreType;
	public static String text;
	public static int index;
	public static int amount;
	public static short forgeType;
	public static int posX;
	public static int posY;
	public static byte mode;
	public static Hashtable cache;
	private static int _curHCTab;
	private static int selection;
	public static int counter;
	public static Player2 player;
	
	public static boolean decompose(Screen screen3)
	{
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		Vector v = decomposeItems;
		if ((v == null) || (v.isEmpty()))
		{
			Screen.showNotice("Hãy đặt trang bị cần phân giải vào ô phân giải!");
			return false;
		}
		// The count goes on the wire as one byte, and both loops below run to this same value.
		byte count = (byte)v.size();
		
		Packet request = new Packet(11502);
		request.writeByte(count);
		for (int pos = 0; pos < count; pos++) {
			final Item3 item3 = (Item3)v.elementAt(pos);
			if (item3 == null)
			{
				Screen.showNotice("Dữ liệu vật phẩm ô phân giải lỗi!");
				return false;
			}
			byte type = item3.getCategory();
			if ((type != 1) && (type != 2))
			{
				Screen.showNotice("Trong ô phân giải không thể có vật phẩm không phải trang bị!");
				return false;
			}
			request.writeInt(item3.code);
			request.writeShort(item3.useType);
		}
		if (!PacketFactory.send(request)) {
			return false;
		}
		// The local inventory is only changed after the server answers. A failed send or an empty
		// reply leaves items and resources untouched.
		Packet response = PacketFactory.receive();
		if (response == null) {
			return false;
		}
		// Each decomposed item's duration is added up, and half of that (integer division) is
		// charged from resource 13. For example, durations 3 and 4 give 7, so 3 is deducted.
		int countSurplus = 0;
		for (int pos = 0; pos < count; pos++)
		{
			Item3 item3 = (Item3)v.elementAt(pos);
			if (item3 != null)
			{
				inventory.removeById(item3.useType);
				countSurplus += item3.duration;
			}
		}
		// The slot list is cleared here, so a second call shows the "place equipment" notice until
		// new items are put in.
		decomposeItems = null;
		if (countSurplus > 0)
		{
			int countGem = countSurplus / 2;
			player.adjustResource(13, -countGem);
		}
		// The result is handled before the dialog, which then reads the material text from the
		// same response.
		PacketFactory.handleResult(response);
		Screen.showDialog(Strings.getText(15), Formatter.fillPlaceholder("Phân giải thành công, đã cho vào túi.\n"
				+ "Nhận được các vật liệu: \n"
				+ "%U", 
				response.readText()), 6, true);
		if (screen3 != null) {
			screen3.notifyEvent(150);
		}
		return true;
	}
	
	private static int cursor2;
	public static long lastTime;
	
	/**
	 * Lấy danh sách công thức hợp thành từ máy chủ
	 */
	public static Vector readFusionResults()
	{
		Packet request = PacketFactory.createFusionListRequest(forgeType);
		if (!PacketFactory.send(request)) {
			return null;
		}
		Packet response = PacketFactory.receive();
		if (response == null) {
			return null;
		}
		// A count of zero is treated as a data error and yields null rather than an empty list.
		byte count = response.readByte();
		if (count == 0)
		{
			Screen.showNotice("Dữ liệu tiệm kết thành lỗi!");
			return null;
		}
		Vector r = new Vector();
		try
		{
			for (int pos = 0; pos < count; pos++)
			{
				Card2 card3 = new Card2();
				Item3.decodeDetails(card3, response);
				card3.durability = card3.price;
				byte costType = response.readByte();
				int costValue = response.readInt();
				// Only cost types 11, 12 and 13 fill a cost field. Any other type still consumes
				// its byte and int, but no cost is set.
				switch (costType) {
				case 11:
					card3.knbCost = costValue;
					break;
				case 12:
					card3.leafCost = costValue;
					break;
				case 13:
					card3.silverCost = costValue;
					break;
				}
				card3.materials = new Vector();
				byte materialCount = response.readByte();
				for (int inner = 0; inner < materialCount; inner++)
				{
					final Item3 item3 = new Item3();
					item3.name = response.readString();
					item3.quality = response.readByte();
					item3.grade = (short)response.readInt();
					item3.code = response.readInt();
					card3.materials.addElement(item3);
				}
				// This int is compared with code in confirmFusion and matched against inventory
				// item codes in startFusion.
				card3.reserved = response.readInt();
				
				r.addElement(card3);
			}
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	public static boolean confirmFusion(Screen screen, Card2 fusionCard)
	{
		if (!Access.isAllowed()) {
			return false;
		}
		if (fusionCard == null)
		{
			return false;
		}
		Vector v = new Vector();
		Vector vr = new Vector();
		Util.addOption(v, "Đồng ý hợp thành", vr, 11184);
		Util.addOption(v, Strings.getText(4), vr, -1);
		// This first screen is only opened to measure its view width for the material text. It is
		// closed and reopened with the finished content below.
		Screen f2 = Screen.open(null, Util.toStringArray(v), vr, SessionFactory.getInstance(), (byte) 26, screen);
		
		String content;
		// When reserved equals the card's own code, the card is described without the fusion
		// result and material list.
		if (fusionCard.reserved == fusionCard.code)
		{
			content = fusionCard.describe(player, true);
		}
		else
		{
			content = fusionCard.describe(player, false) + 
					Formatter.fillPlaceholder(
						"\nHợp thành có thể nhận được: %U", 
						"\n" + fusionCard.getBaseText(true) + "\n");
			content = content + fusionCard.describeMaterials(player, f2.getView().getWidth() - 14);
		}
		content = content + "\n/cff0000Cường hóa trang bị bảo lưu bảo thạch và thăng sao./p";
		Screen.close(f2);
		Screen.open(content, Util.toStringArray(v), vr, SessionFactory.getInstance(), (byte) 26, screen);
		return true;
	}
	
	// Chọn vật liệu rồi hợp thành
	public static void startFusion(Screen screen, Card2 card)
	{
		if (screen == null)
		{
			return;
		}
		if (card == null)
		{
			return;
		}
		int reserved = card.reserved;
		Vector r = null;
		if (player != null)
		{
			Inventory inventory = player.inventory;
			if (inventory != null) {
				r = new Vector();
				// Candidate items are searched from slot 30 up to lastSlot inclusive, matching the
				// card's reserved code.
				for (int pos = 30; pos <= inventory.lastSlot; pos++)
				{
					Item3 item3 = inventory.getItem(pos);
					if ((item3 != null) && (item3.code == reserved))
					{
						r.addElement(item3);
					}
				}
			}
		}
		// No matching item still runs the fusion, with no pending item. Exactly one match is used
		// directly. Several matches open a choice list ending in a cancel option with value -1.
		if ((r == null) || (r.isEmpty()))
		{
			fuseWith(screen, card, null);
			return;
		}
		if (r.size() == 1)
		{
				fuseWith(screen, card, (Item3)r.elementAt(0));
		}
		else
		{
			Vector v = new Vector();
			Vector<Item3> vr = new Vector<Item3>();
			for (int pos = 0; pos < r.size(); pos++)
			{
				Item3 item3 = (Item3)r.elementAt(pos);
				if (item3 != null)
				{
					v.addElement(item3.name + "(" + starText(item3.starLevel, item3.tierValue) + ")");
					vr.addElement(item3);
				}
			}
			Util.addOption(v, Strings.getText(4), vr, -1);
			Screen f = Screen.open(null, Util.toStringArray(v), vr, SessionFactory.getInstance(), (byte) 27, screen);
			PageBrowser page = PageBrowser.from(f);
			page.setCard(card);
			// The warning text is filled from the first candidate, because the list starts with
			// that entry selected.
			String text = fusionWarning((Item3)vr.elementAt(0));
			Screen.setText(f, text);
		}
	}
	/**
	 * Thông báo tùy chọn đối tượng hợp thành
	 */
	public static String fusionWarning(Item3 item3) {
		if (item3 == null) {
			return "";
		}
		String info = item3.getBaseText(true) + "\n" + item3.getAdditionalText();
		String warning = "Hãy chọn vật liệu hợp thành, hợp thành xong không thể khôi phục!\n"
					+ "%U (Nhận lại xác nhận chọn) ";
		warning = Formatter.fillPlaceholder(
				warning, 
				info);
		return warning;
	}

	public static void fuseWith(Screen screen, Card2 card, Item3 pendingItem3)
	{
		if (screen == null)
		{
			return;
		}
		if (card == null)
		{
			return;
		}
		PageBrowser page;
		if ((page = screen.getPage()) == null)
		{
			return;
		}
		page.setCard(card);
		page.removePendingItem(pendingItem3);
		doFusion(screen, null);
	}
	
	/**
	 * Thực hiện hợp thành
	 * 
	 * @param screen màn hình tiệm kết
	 * @param process màn hình hiển thị kết quả, null thì tạo mới
	 * @return hợp thành có thành công không
	 */
	public static boolean doFusion(Screen screen, Screen process)
	{
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		if (screen == null)
		{
			return false;
		}
		PageBrowser page;
		if ((page = screen.getPage()) == null)
		{
			return false;
		}
		Card2 card;
		if ((card = page.getCard()) == null)
		{
			return false;
		}
		byte answer;
		// A confirm result of 20 means the player declined, and nothing is sent.
		if ((answer = Screen.confirm("Hợp thành trang bị", 
				Formatter.formatArgs("Sắp hợp thành %U !\n"
						+ "%U\n"
						+ " có đồng ý hợp thành không？", 
						new String[] { card.getBaseText(true), card.describe(player, false) }), 6)) == 20)
		{
			return false;
		}
		int[] r;
		// capStats gets accuracy and limit and must return at least three values: level,
		// translucence and max. These go to the local cost check before any request is sent.
		int level = (r = capStats(new int[] { card.getAccuracy(), card.getLimit() }, Integer.MAX_VALUE))[0];
		int translucence = r[1];
		int max = r[2];
		if (MapObject.checkCost(level, translucence, max, false) == false) {
			return false;
		}
		// -1 for both values tells the request that there is no pending item.
		short caidai = -1;
		int cai = -1;
		Item3 item3 = page.getPendingItem();
		if (item3 != null)
		{
			caidai = item3.useType;
			cai = item3.code;
		}
		Packet request = PacketFactory.createFusionRequest(forgeType, card, caidai, cai);
		if (!PacketFactory.send(request)) {
			return false;
		}
		Packet response = PacketFactory.receive();
		if (response == null) {
			return false;
		}
		// A negative answer carries an error string. Answer 1 means the price changed: the recipe
		// list is reloaded and the fusion is not done.
		if ((answer = response.readByte()) < 0)
		{
			Screen.showError(response.readString());
			return false;
		}
		else if (answer == 1) {
			page.setPendingItems(readFusionResults());
			screen.notifyEvent(151);
			Screen.showNotice("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
			return false;
		}
		else
		{
			// The three cost ints must be read in this order, before the per-item count updates
			// that follow.
			MapObject.applyCost(response.readInt(), response.readInt(), response.readInt(), null);
			byte te = response.readByte();
			for (int pos = 0; pos < te; pos++)
			{
				// Each entry starts with an int that is read only to keep the stream aligned.
				response.readInt();
				
				inventory.setCountById(response.readValue(), (int) response.readByte());
				
			}
			byte type = response.readByte();
			Item3 iters = Item3.parsePacket(response);
			// Type 0 only adds a new item. Type 1 replaces the pending item and offers to
			// continue. Type 2 carries new effect values for comparison.
			if (type == 0)
			{
				inventory.addItem(iters);
				Screen.showDialog(Strings.getText(15), 
						Formatter.fillPlaceholder("Nhận được vật phẩm mới %U", 
								iters.getBaseText(true) + "\n" + iters.getFullDescription(player, -1, false)), 6, true);
			} else 
			if (type == 1)
			{
				inventory.addItem(iters);
				page.removePendingItem(iters);
				showFusionResult(screen, iters, page.getPendingItem(), process, (byte) 1);
			}
			else if (type == 2)
			{
				// The field order here must match the server exactly. Extra values are present
				// only when the flag is set, except effect2Extra, which depends on the item's
				// tierValue.
				boolean decodeBool = response.readBoolean();

				iters.effect1Type = Util.decodeByte(response.readByte());
				iters.effect1Value = response.readValue();
				if (decodeBool) {
					iters.effect1Extra = response.readValue();
				}
				iters.effect2Type = Util.decodeByte(response.readByte());
				iters.effect2Value = response.readValue();
				if (iters.tierValue > 0) {
					iters.effect2Extra = response.readValue();
				}
				iters.effect3Type = Util.decodeByte(response.readByte());
				iters.effect3Value = response.readValue();
				if (decodeBool) {
					iters.effect3Extra = response.readValue();
				}
				iters.lockEffect1Type = Util.decodeByte(response.readByte());
				iters.lockEffect1Value = response.readValue();
				if (decodeBool) {
					iters.lockEffect1Extra = response.readValue();
				}
				iters.lockEffect2Type = Util.decodeByte(response.readByte());
				iters.lockEffect2Value = response.readValue();
				if (decodeBool) {
					iters.lockEffect2Extra = response.readValue();
				}
				Item3 old = page.getPendingItem();
				// The old item's values are in the stream only when a pending item exists and the
				// flag is set. If they are skipped while the server sent them, mergeSkill would be
				// read from the wrong bytes.
				if ((old != null) && (decodeBool)) {
					old.effect1Value = response.readValue();
					if (decodeBool) {
						old.effect1Extra = response.readValue();
					}
					old.effect2Value = response.readValue();
					if (decodeBool) {
						old.effect2Extra = response.readValue();
					}
					old.effect3Value = response.readValue();
					if (decodeBool) {
						old.effect3Extra = response.readValue();
					}
					old.lockEffect1Value = response.readValue();
					if (decodeBool) {
						old.lockEffect1Extra = response.readValue();
					}
					old.lockEffect2Value = response.readValue();
					if (decodeBool) {
						old.lockEffect2Extra = response.readValue();
					}
				}
				iters.mergeSkill = response.readString();
				showFusionResult(screen, iters, old, process, (byte) 2);
			}
		}
		if (screen != null)
		{
			screen.notifyEvent(151);
		}
		return true;
	}
	public static Vector decomposeItems;
	/**
	 * Hiển thị kết quả hợp thành
	 * 
	 * @param screen màn hình hợp thành
	 * @param result trang bị nhận được
	 * @param destination trang bị cũ dùng để so sánh
	 * @param process màn hình hiển thị kết quả, null thì tạo mới
	 * @param process2 kiểu kết quả (1. tiếp tục hợp thành, 2. thay thuộc tính)
	 */
	private static void showFusionResult(Screen screen, 
			Item3 result, Item3 destination, Screen process, byte process2)
	{
		if (result == null)
		{
			return;
		}
		if (process == null) {
			process = Screen.open(null, null, null, SessionFactory.getInstance(), (byte) 28, screen);
		}
		Vector v = new Vector();
		Vector vr = new Vector();
		String content = Formatter.fillPlaceholder(
				"" + "Hợp thành nhận được: \n %U", 
				result.getBaseText(true) + "\n");
		// Option values 11185 to 11189 are the actions the result screen sends back; -1 closes it.
		Util.addOption(v, "Tiếp tục hợp thành ", vr, 11185);
		if (process2 == 1) {
			content = content + result.getAdditionalText();
			content = content + "(Tiếp tục hợp thành có thể tạo ra thuộc tính và kĩ năng ngẫu nhiên mới）";
		}
		else if (process2 == 2) {
			content = content + Item3.buildCompareText(result, destination, (byte) 2) + "\n";
			content = content + "（Dùng thay thuộc tính có thể nhận được thuộc tính mới, nếu không giữ lại thuộc tính cũ)";
			Util.addOption(v, "Thay thuộc tính và kĩ năng", vr, 11186);
			// Replacing only attributes is offered only if at least one effect slot has both a
			// type and a value that are non-zero.
			boolean canReplace = result.effect1Type != 0 && result.effect1Value != 0
					|| result.effect2Type != 0 && result.effect2Value != 0
					|| result.effect3Type != 0 && result.effect3Value != 0
					|| result.lockEffect1Type != 0 && result.lockEffect1Value != 0
					|| result.lockEffect2Type != 0 && result.lockEffect2Value != 0;
			if (canReplace) {
				Util.addOption(v, "Chỉ thay thuộc tính", vr, 11188);
			}
			// The skill-only option depends on Util.isSet over mergeSkill.
			if (!Util.isSet(result.mergeSkill)) {
				Util.addOption(v, "Chỉ thay kĩ năng", vr, 11189);
			}
		}
		Util.addOption(v, Strings.getText(4), vr, -1);
		Screen.update(process, content, Util.toStringArray(v), vr);
	}
	
	/**
	 * Tiếp tục hợp thành
	 */
	public static void continueFusion(Screen screen, Screen process, byte type)
	{
		if (screen == null)
		{
			return;
		}
		PageBrowser page;
		if ((page = screen.getPage()) == null)
		{
			return; 
		}
		Packet request = PacketFactory.createRefusionRequest(type);
		if (!PacketFactory.send(request)) {
			return;
		}
		Packet response = PacketFactory.receive();
		if (response == null) {
			return;
		}
		Item3 iters = Item3.parsePacket(response);
		if ((player != null) && (player.inventory != null)) {
			player.inventory.addItem(iters);
		}
		// The refused item replaces the pending one, so the next result compares against the item
		// now pending.
		page.removePendingItem(iters);
		showFusionResult(screen, iters, page.getPendingItem(), process, (byte) 1);
	}
		
	/**
	 * Lấy danh sách vật phẩm đổi tích điểm
	 */
	public static Vector readExchangeItems()
	{
		Packet request = PacketFactory.createExchangeListRequest(forgeType);
		if (!PacketFactory.send(request)) {
			return null;
		}
		Packet response = PacketFactory.receive();
		if (response == null) {
			return null;
		}
		Vector r = new Vector();
		try
		{
			// Which cost field is read depends on the shop kind of forgeType. A shop matching none
			// of them reads no cost int, and decoding goes on with slots.
			byte count = response.readByte();
			for (int pos = 0; pos < count; pos++)
			{
				final Card2 card = new Card2();
				Item3.decodeDetails(card, response);
				card.durability = card.price;
				if (Rules.isHonorShop(forgeType)) {
					card.gemCost = response.readInt();
				} else if (Rules.isArenaShop(forgeType)) {
					card.goldCost = response.readInt();
				} else if (Rules.isChallengeShop(forgeType)) {
					card.tokenCost = response.readInt();
				}
				card.slots = (short)response.readByte();
				card.buyLimit = response.readValue();
				card.stock = response.readValue();
				r.addElement(card);
			}
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	/**
	 * Đổi tích điểm lấy vật phẩm
	 */
	public static boolean exchangePoints(Screen screen, Card2 card)
	{
		if (!Access.isAllowed()) {
			return false;
		}
		if (card == null)
		{
			return false;
		}
		if (player == null)
		{
			return false;
		}
		Inventory inventory = player.inventory;
		if (inventory == null)
		{
			return false;
		}
		int count = 1;
		// Only cards that require an amount ask for one, and a cancelled input aborts. Any count
		// below 1 is refused before confirmation.
		if (card.requiresAmount())
		{
			InputDialog f = InputDialog.createPointsForm();
			Packet packet = InputDialog.getResult(f);
			if (packet == null) {
				return false;
			}
			count = packet.readInt();
		}
		if (count <= 0)
		{
			Screen.showNotice("Số lượng vật phẩm không thể nhỏ hơn 1!");
			return false;
		}
		boolean dual = Rules.isHonorShop(forgeType);
		boolean honor = Rules.isArenaShop(forgeType);
		boolean challenge = Rules.isChallengeShop(forgeType);
		String confirmText = "";
		// The shown total is the unit cost times count in int arithmetic, using the same shop-kind
		// test as the decoding.
		if (dual) {
			confirmText = ColorText.colorize(Formatter.fillPlaceholder(
					"Điểm Vinh Dự %U", 
					card.gemCost * count + ""), 65280);
		} else if (honor) {
			confirmText = ColorText.colorize(Formatter.fillPlaceholder(
					"Điểm thi đấu %U", 
					card.goldCost * count + ""), 65280);
		} else if (challenge) {
			confirmText = ColorText.colorize(Formatter.fillPlaceholder(
					"Điểm khiêu chiến Thiên Khôn %U", 
					card.tokenCost * count + ""), 65280);
		}
		byte answer;
		if ((answer = Screen.confirm("Đổi tích điểm", 
				Formatter.formatArgs("Cần tiêu hao %U\n"
						+ " mi đồng ý cần đổi vật phẩm %U x %U không?", 
						new String[] { confirmText, card.getBaseText(true), count + "" }), 3)) == 20)
		{
			return false;
		}
		Packet request = PacketFactory.createExchangeRequest(forgeType, card.code, count);
		if (!PacketFactory.send(request)) {
			return false;
		}
		Packet response = PacketFactory.receive();
		if (response == null) {
			return false;
		}
		// Answer 2 only refreshes points, buy limit and stock without granting an item, and still
		// returns true. Answer 0 grants the item. Any other non-negative answer returns false with
		// no change.
		if ((answer = response.readByte()) < 0)
		{
			Screen.showError(response.readString());
			return false;
		}
		else if (answer == 2) {
			int value = response.readInt();
			if (dual) {
				player.honorPoints = value;
			} else if (honor) {
				player.arenaPoints = value;
			} else if (challenge) {
				player.chiPoints = value;
			}
			card.buyLimit = response.readValue();
			card.stock = response.readValue();
		}
		else {
			if (answer == 0) {
				// A leading int and value are skipped here. The following byte is passed as the
				// effect type to setEnhanceEffect.
				response.readInt();
				response.readValue();
				byte type = response.readByte();
				int value = response.readInt();
				if (dual) {
					player.honorPoints = value;
				} else if (honor) {
					player.arenaPoints = value;
				} else if (challenge) {
					player.chiPoints = value;
				}
				Item3 iters = card.toItem();
				iters.slots = (short)card.slots;
				// The expiry is taken from the item's mpCost field, in minutes.
				iters.setExpireInMinutes(iters.mpCost);
				
				card.buyLimit = response.readValue();
				card.stock = response.readValue();
				
				inventory.setEnhanceEffect(iters, (short)type);
				if (screen != null) {
					screen.notifyEvent(151);
				}
				Screen.showNotice("Tích điểm đổi vật phẩm thành công!");
				return true;
			}
			return false;
		}
		return true;
	}
}
