/*
 * Builds the client's outgoing request packets and parses several of the server's replies. Each
 * create method allocates a Packet with a fixed command number and writes its fields in a fixed
 * order, so the argument order and the width of each field (byte, short, int, long or string) must
 * match what the receiver expects. Most handlers first read a leading status value (a byte, short
 * or int). A negative value means the next field is an error string, which is shown to the user
 * and ends the handler. Otherwise some handlers update AccountManager.player, and then most pass
 * the packet to setRequest under its command number. The shared player object is read from
 * AccountManager each time and never cached here.
 */
package unnamed;
import java.util.Vector;

public final class PacketBuilder {
	public static String lastText;
	public static byte currentType;
	public static byte currentIndex;
	public static byte currentPage;
	public static byte currentMode;
	private static byte pendingType;
	private static byte pendingIndex;
	public static boolean busy;
	private static byte currentStep;
	public static String pendingText;
	private static int tickCount;
	public static int counter;
	private static int pendingCommand;
	private static Packet pendingPacket;
	public static long elapsedTime;
	private static byte sendState;
	public static Connector2 sentPacket;

	/**
	 * Writes the name, then the item count as a byte, then five fields per item: uniqueId,
	 * quantity as a byte, templateId, knbPrice and silverPrice. The loop uses the same byte it
	 * wrote as the count, so the header always agrees with the number of entries written. If any
	 * element is null, the whole packet is dropped and null is returned, rather than sending a
	 * partial list.
	 */
	public static final Packet createSellList(String name, Vector items) {
		if (items == null || items.size() < 0) return null;
		Packet packet = new Packet(12007);
		packet.writeString(name);
		byte count = (byte) items.size();
		packet.write(count);
		for (int index = 0; index < count; index++) {
			MarketItem marketitem;
			if ((marketitem = (MarketItem) items.elementAt(index)) == null) return null;
			packet.write(marketitem.uniqueId);
			packet.write((byte) marketitem.quantity);
			packet.write(marketitem.templateId);
			packet.write(marketitem.knbPrice);
			packet.write(marketitem.silverPrice);
		}
		return packet;
	}

	/**
	 * Once the negative-status branch is skipped, the status byte has been consumed, so setRequest
	 * receives the packet positioned just after it.
	 */
	private static final void handleCmd12007(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		setRequest(12007, packet);
	}

	public static final Packet createSellEnd() {
		return new Packet(12008);
	}

	/**
	 * The read order here is the wire layout: status byte, two ints that replace attributes 11 and
	 * 13, and then the trade entries that buildTradeSummary parses. If there is no player, the
	 * handler returns before reading the entries, and setRequest is not called.
	 */
	private static final void handleCmd12008(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		Player2 player;
		if ((player = AccountManager.player) == null) return;
		player.setAttribute(11, packet.readInt(), null);
		player.setAttribute(13, packet.readInt(), null);
		StringBuffer stringbuffer = new StringBuffer();
		String summary;
		// When MathUtil.isEmpty reports no summary text, a fixed notice takes its place so the
		// closing dialog is never blank.
		if (MathUtil.isEmpty(summary = buildTradeSummary(packet)))
			stringbuffer.append("Thời gian bày hàng không bán được vật phẩm!");
		else stringbuffer.append(summary);
		// After the summary is built, the special flag is cleared, inventory views 2 and 0 are
		// refreshed, and the pending item list is dropped, before the dialog is shown.
		player.setSpecial(false);
		Inventory.refresh(player, 2);
		Inventory.refresh(player, 0);
		AccountManager.pendingItems = null;
		MenuScreen.showDialog("Kết thúc bày bán", stringbuffer.toString());
		MenuScreen.enableOption2();
		setRequest(12008, packet);
	}

	public static final Packet createCancelItem(int id) {
		Packet packet;
		(packet = new Packet(12010)).write(id);
		return packet;
	}

	private static final void handleCmd12010(Packet packet) {
		setRequest(12010, packet);
	}

	public static final Packet createItemUpdate(int id, Card card) {
		if (card == null) return null;
		Packet packet;
		(packet = new Packet(12011)).write(id);
		packet.write(card.templateId);
		packet.write((byte) card.rank);
		packet.write(card.uniqueId);
		return packet;
	}

	/**
	 * Same shape as the 12008 reply without the summary: status byte, then two ints that overwrite
	 * attributes 11 and 13. A missing player skips setRequest.
	 */
	private static final void handleCmd12011(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		Player2 player;
		if ((player = AccountManager.player) == null) return;
		player.setAttribute(11, packet.readInt(), null);
		player.setAttribute(13, packet.readInt(), null);
		setRequest(12011, packet);
	}

	/**
	 * Reads the short item id, skips one int, then reads the amount byte and two ints, all before
	 * the player checks. The sold amount is then removed from both the inventory and
	 * AccountManager.pendingItems. Attributes 11 and 13 go through updateAttribute here, not
	 * setAttribute as in the 12008 and 12011 handlers.
	 */
	private static final void handleShopItemBought(Packet packet) {
		short itemId = packet.readShort();
		packet.readInt();
		byte amount = packet.readByte();
		int contributionPoints = packet.readInt();
		int silver = packet.readInt();
		Player2 player;
		if ((player = AccountManager.player) == null) return;
		Inventory inventory;
		if ((inventory = player.inventory) == null) return;
		inventory.removeItem(itemId, (int) amount);
		AccountManager.consumeItem(AccountManager.pendingItems, itemId, amount);
		player.updateAttribute(11, contributionPoints);
		player.updateAttribute(13, silver);
		NotificationManager.postText("Vật phẩm tiệm được mua!");
	}

	public static final Packet createBuyReset() {
		return new Packet(12012);
	}

	private static final void handleCmd12012(Packet packet)
	{
		setRequest(12012, packet);
	}

	/**
	 * Reads a short entry count, then six fields per entry: string, byte amount, int knb, int
	 * silver, string and string. Each entry adds one line to the text, and the knb and silver
	 * values are summed. A count of zero or less reads nothing more and yields an empty string.
	 * The 12008 handler relies on that empty string to choose its fallback notice.
	 */
	public static final String buildTradeSummary(Packet packet) {
		short entryCount = packet.readShort();
		StringBuffer stringbuffer = new StringBuffer();
		int totalKnb = 0;
		int totalSilver = 0;
		for (int index = 0; index < entryCount; index++) {
			String sellerName = packet.readString();
			byte amount = packet.readByte();
			int knb = packet.readInt();
			totalKnb += knb;
			int silver = packet.readInt();
			totalSilver += silver;
			String buyerName = packet.readString();
			String itemName = packet.readString();
			// Placeholders are filled in array order: the fifth field, the sixth field, the price
			// text, and then the first field followed by " x " and the amount. A price part is
			// left out when its value is 0 or less. For example, knb 50 and silver 0 give only the
			// yellow (0xffff00) KNB50 text.
			stringbuffer.append(GameUtils.fillPlaceholders("[%U] %U tổng cộng chi %U mua %U\n của mi", new String[] {
					(new StringBuffer()).append(buyerName).append("").toString(),
					itemName,
					(new StringBuffer()).append(knb <= 0 ? "" : ColorText.colorize((new StringBuffer()).append("KNB").append(knb).toString(), 0xffff00)).append(silver <= 0 ? "" : ColorText.colorize((new StringBuffer()).append("Bạc").append(silver).toString(), 0xc45712)).toString(),
					(new StringBuffer()).append(sellerName).append(" x ").append(amount).toString()
			}));
		}
		// The total line is added only if some price was positive. Each total that is shown gets a
		// trailing space. For example, entries of (knb 50, silver 0) and (knb 0, silver 30) give
		// totals of 50 and 30, so both colored parts appear.
		if (totalKnb > 0 || totalSilver > 0) stringbuffer.append(GameUtils.fillPlaceholder("Tổng: %U", (new StringBuffer()).append(totalKnb <= 0 ? "" : (new StringBuffer()).append(ColorText.colorize((new StringBuffer()).append("KNB").append(totalKnb).toString(), 0xffff00)).append(" ").toString()).append(totalSilver <= 0 ? "" : (new StringBuffer()).append(ColorText.colorize((new StringBuffer()).append("Bạc").append(totalSilver).toString(), 0xc45712)).append(" ").toString()).toString()));
		return stringbuffer.toString();
	}

	/**
	 * The id and title are read before the lookup, so the packet is consumed even when no matching
	 * unit exists. In that case nothing changes.
	 */
	private static final void applyUnitTitle(Packet packet) {
		int unitId = packet.readInt();
		String title = packet.readString();
		Unit unit;
		if ((unit = AccountManager.getPlayerById(unitId)) == null) return;
		unit.subtitle = title;
		unit.setSpecial(true);
	}

	/**
	 * Field order is templateId, amount byte, uniqueId, knbPrice and silverPrice. This differs
	 * from the sell-list entry order, where uniqueId comes first.
	 */
	public static final Packet createTradeRequest(Card card, byte amount, int knbPrice, int silverPrice) {
		if (card == null) return null;
		Packet packet;
		(packet = new Packet(13518)).write(card.templateId);
		packet.write(amount);
		packet.write(card.uniqueId);
		packet.write(knbPrice);
		packet.write(silverPrice);
		return packet;
	}

	private static final void handleCmd13518(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.showMessage(packet.readString());
			return;
		}
		setRequest(13518, packet);
	}

	public static final Packet createGoldSet(long id) {
		Packet packet;
		(packet = new Packet(13519)).write(id);
		return packet;
	}

	/**
	 * buildDescription gets the packet after the status byte and before setRequest sees it, so
	 * both calls work on the same packet position sequence.
	 */
	private static final void handleCmd13519(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.showMessage(packet.readString());
			return;
		}
		Packet packet1 = packet;
		buildDescription(packet, -1);
		setRequest(13519, packet);
	}

	public static final Packet createTradeClose() {
		return new Packet(13520);
	}

	private static final void handleCmd13520(Packet packet) {
		setRequest(13520, packet);
	}

	public static final Packet createRoomInfo(byte filter1, byte filter2, byte filter3, byte filter4, byte filter5, String keyword, short page, int value) {
		Packet packet;
		(packet = new Packet(13516)).write(filter1);
		packet.write(filter2);
		packet.write(filter3);
		packet.write(filter4);
		packet.write(filter5);
		packet.writeString(keyword);
		packet.write(page);
		packet.write(value);
		return packet;
	}

	/**
	 * This reply leads with an int rather than a byte. On success the packet is rewound, so
	 * setRequest sees that leading int again, unlike the byte-status handlers, which hand over the
	 * packet after the status.
	 */
	private static final void handleCmd13516(Packet packet) {
		int badBoyCount;
		if ((badBoyCount = packet.readInt()) < 0) {
			MenuScreen.showMessage(packet.readString());
			return;
		}
		packet.rewind();
		setRequest(13516, packet);
	}

	public static final Packet createCoinUpdate(long id) {
		Packet packet;
		(packet = new Packet(13517)).write(id);
		return packet;
	}

	/**
	 * After the status byte, buildDescription is called, and only then are the two ints read into
	 * attributes 11 and 13. The attribute reads come after that call in the packet. A missing
	 * player returns before any of this.
	 */
	private static final void handleCmd13517(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			MenuScreen.showMessage(packet.readString());
			return;
		}
		Player2 player;
		if ((player = AccountManager.player) == null) return;
		Packet packet1 = packet;
		buildDescription(packet, -1);
		player.setAttribute(11, packet.readInt(), null);
		player.setAttribute(13, packet.readInt(), null);
		setRequest(13517, packet);
	}

	/**
	 * The prices array needs at least two elements. The first and second are written as ints after
	 * templateId, the amount byte and uniqueId.
	 */
	public static final Packet createMultiBuy(Card card, int amount, int prices[])
	{
		if (card == null || prices == null)return null;
		Packet packet;
		(packet = new Packet(13527)).write(card.templateId);
		packet.write((byte)amount);
		packet.write(card.uniqueId);
		packet.write(prices[0]);
		packet.write(prices[1]);
		return packet;
	}

	private static final void handleCmd13527(Packet packet)
	{
		byte status;
		if ((status = packet.readByte()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else
		{
			packet.rewind();
			setRequest(13527, packet);
			return;
		}
	}

	/**
	 * count is narrowed to a short on the wire, so values outside the short range do not arrive as
	 * passed.
	 */
	public static final Packet createSupplyItems(long id, int count)
	{
		Packet packet;
		(packet = new Packet(13526)).write(id);
		packet.write((short)count);
		return packet;
	}

	/**
	 * Each entry is a short item id, a byte amount and a skipped int. Every amount is removed from
	 * the inventory and added to the running total. For example, amounts 3 and 2 give 5 in the
	 * message. The two ints after the entries are applied through updateAttribute and then shown,
	 * each labelled by Unit.nameOfCode and left out when it is 0 or less.
	 */
	private static final void handleCmd13526(Packet packet) //Thanh cong cung ung
	{
		byte status;
		if ((status = packet.readByte()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		Player2 player;
		if ((player = AccountManager.player) == null)
			return;
		Inventory inventory;
		if ((inventory = player.inventory) == null) return;
		short counting = 0;
		byte entryCount = packet.readByte();
		for (int index = 0; index < entryCount; index++)
		{
			short itemId = packet.readShort();
			byte amount = packet.readByte();
			packet.readInt();
			counting += amount;
			inventory.removeItem(itemId, (int) amount);
		}

		int currentKnb = packet.readInt();
		int currentSilver = packet.readInt();
		player.updateAttribute(11, currentKnb);
		player.updateAttribute(13, currentSilver);
		MenuScreen.showMessage(GameUtils.fillPlaceholders("Thành công cung ứng vật phẩm %U cái, nhận %U", new String[] {
				(new StringBuffer()).append(counting).append("").toString(),
				(new StringBuffer()).append(currentKnb <= 0 ? "" : (new StringBuffer()).append(Unit.nameOfCode(11)).append(currentKnb).append(" ").toString()).append(currentSilver <= 0 ? "" : (new StringBuffer()).append(Unit.nameOfCode(13)).append(currentSilver).append(" ").toString()).toString()
		}));
		setRequest(13526, packet);
	}

	/**
	 * Body is the type byte, the id int, two fixed bytes, the count short and the value int.
	 */
	public static final Packet createQuestReward(byte type, int id, byte option1, byte option2, short count, int value)
	{
		Packet packet;
		(packet = new Packet(13525)).write(type);
		packet.write(id);
		packet.write((byte)1);
		packet.write((byte)1);
		packet.write(count);
		packet.write(value);
		return packet;
	}

	/**
	 * Uses an int status and rewinds on success, like the 13516 handler, so setRequest receives
	 * the full body.
	 */
	private static final void handleCmd13525(Packet packet)
	{
		int result;
		if ((result = packet.readInt()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else
		{
			packet.rewind();
			setRequest(13525, packet);
			return;
		}
	}

	public static final Packet createQuestList()
	{
		return new Packet(13524);
	}

	private static final void handleCmd13524(Packet packet)
	{
		setRequest(13524, packet);
	}

	public static final Packet createQuestPurchase(long id)
	{
		Packet packet;
		(packet = new Packet(13523)).write(id);
		return packet;
	}

	/**
	 * The leading short does two jobs. A negative value selects the error string; otherwise the
	 * same value is the item count shown in the success message.
	 */
	private static final void handleCmd13523(Packet packet)
	{
		short count;
		if ((count = packet.readShort()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else
		{
			Packet packet1 = packet;
			buildDescription(packet, -1);
			MenuScreen.showMessage(GameUtils.fillPlaceholder("Thành công lấy vật phẩm mua được %U cái", (new StringBuffer()).append(count).append("").toString()));
			setRequest(13523, packet);
			return;
		}
	}


	public static final Packet createGiftRequest(int id, short count, int serverId, int dummy1) {
		Packet packet;
		(packet = new Packet(13521)).write(id);
		packet.write(count);
		packet.write(serverId);
		packet.write(dummy1);
		return packet;
	}

	private static final void handleCmd13521(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		setRequest(13521, packet);
	}

	public static final Packet createGiftAccept(long id) {
		Packet packet;
		(packet = new Packet(13522)).write(id);
		return packet;
	}

	private static final void handleCmd13522(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		}
		setRequest(13522, packet);
	}

	public static final Packet createRewardClaim(int index)
	{
		Packet packet;
		(packet = new Packet(13528)).write((byte)index);
		return packet;
	}

	private static final void handleCmd13528(Packet packet)
	{
		setRequest(13528, packet);
	}

	public static final Packet createStatusQuery(byte type, byte subType, short value)
	{
		Packet packet;
		(packet = new Packet(13529)).write(type);
		packet.write(subType);
		packet.write(value);
		return packet;
	}

	private static final void handleCmd13529(Packet packet)
	{
		setRequest(13529, packet);
	}

	public static final Packet createTypedIntRequest(byte type, int value)
	{
		return createTypedRequest(type, (byte)1, value, null, null);
	}

	public static final Packet createTypedStringRequest(byte type, String text)
	{
		return createTypedRequest(type, (byte)2, -1, text, null);
	}

	/**
	 * valueKind selects the single payload field: 1 writes intValue, 2 writes text, and 3 writes
	 * altText. Any other kind leaves the packet with only the type and kind bytes. The two public
	 * wrappers use kinds 1 and 2 only.
	 */
	private static final Packet createTypedRequest(byte type, byte valueKind, int intValue, String text, String altText)
	{
		Packet packet;
		(packet = new Packet(13530)).write(type);
		packet.write(valueKind);
		switch(valueKind)
		{
		case 1: // '\001'
			packet.write(intValue);
			break;

		case 2: // '\002'
			packet.writeString(text);
			break;

		case 3: // '\003'
			packet.writeString(altText);
			break;

		default:
			break;
		}
		return packet;
	}

	private static final void handleCmd13530(Packet packet)
	{
		byte status;
		if ((status = packet.readByte()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else
		{
			setRequest(13530, packet);
			return;
		}
	}

	public static final Packet createIndexedRequest(byte type, int value)
	{
		Packet packet;
		(packet = new Packet(13531)).write(type);
		packet.write(value);
		return packet;
	}

	private static final void handleCmd13531(Packet packet)
	{
		byte status;
		if ((status = packet.readByte()) < 0)
		{
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else
		{
			setRequest(13531, packet);
			return;
		}
	}

	public static final Packet createSlotQuery(int value)
	{
		Packet packet;
		(packet = new Packet(13532)).write(value);
		return packet;
	}

	private static final void handleCmd13532(Packet packet)
	{
		setRequest(13532, packet);
	}

	/**
	 * Body is id, the constant int 64, then x_ and y_.
	 */
	public static final Packet createFlagRequest(int id, int world, int x_, int y_)
	{
		Packet packet;
		(packet = new Packet(15009)).write(id);
		packet.write(64);
		packet.write(x_);
		packet.write(y_);
		return packet;
	}

	public static final Packet createPing()
	{
		return new Packet(15015);
	}

	public static final Packet createLoginRequest(String name) {
		Packet packet;
		(packet = new Packet(15001)).writeString(name);
		return packet;
	}

	public static final Packet createSelectRequest(int id) {
		Packet packet;
		(packet = new Packet(15003)).write(id);
		return packet;
	}

	public static final Packet createSceneRequest(int sceneId) {
		Packet packet;
		(packet = new Packet(15011)).write(sceneId);
		return packet;
	}

	/**
	 * The flag only changes the command number from 15006 to 15005 before the id is written, so
	 * both variants carry the same body.
	 */
	public static final Packet createMoveRequest(int id, boolean flag) {
		Packet packet = new Packet(15006);
		if (flag) {
			packet.setCommand((short) 15005);
		}
		packet.write(id);
		return packet;
	}

	public static final Packet createUseRequest(int id, short value) {
		Packet packet;
		(packet = new Packet(15007)).write(id);
		packet.write(value);
		return packet;
	}

	public static final Packet createAttackRequest(int id, int param, int extra) {
		Packet packet;
		(packet = new Packet(15008)).write(id);
		packet.write(param);
		packet.write(extra);
		return packet;
	}

	public static final Packet createLeaveRequest(int id) {
		Packet packet;
		(packet = new Packet(15010)).write(id);
		return packet;
	}

	public static final Packet createDropRequest(int id, byte amount) {
		Packet packet;
		(packet = new Packet(15002)).write(id);
		packet.write(amount);
		return packet;
	}

	public static final Packet createChatRequest(String text) {
		Packet packet;
		(packet = new Packet(15034)).writeString(text);
		return packet;
	}

	public static final Packet createEquipRequest(int slot) {
		Packet packet;
		(packet = new Packet(15020)).write((byte) slot);
		return packet;
	}

	public static final Packet createUnequipRequest(int slot) {
		Packet packet;
		(packet = new Packet(15021)).write((byte) slot);
		return packet;
	}

	/**
	 * Field order is id int, amount byte, itemId short, value int and mode byte.
	 */
	public static final Packet createBagOpRequest(int id, byte amount, short itemId, int value, byte mode) {
		Packet packet;
		(packet = new Packet(15016)).write(id);
		packet.write(amount);
		packet.write(itemId);
		packet.write(value);
		packet.write(mode);
		return packet;
	}

	public static final Packet createLearnSkill(short skillId, int value) {
		Packet packet;
		(packet = new Packet(15012)).write(skillId);
		packet.write(value);
		return packet;
	}

	public static final Packet createToggleRequest(int id, boolean flag) {
		Packet packet;
		(packet = new Packet(15013)).write(id);
		packet.write(flag);
		return packet;
	}

	public static final Packet createUseItemRequest(int itemId) {
		Packet packet;
		(packet = new Packet(15014)).write(itemId);
		return packet;
	}

	public static final Packet createCategoryRequest(byte type, short id, int value) {
		Packet packet;
		(packet = new Packet(15004)).write(type);
		packet.write(id);
		packet.write(value);
		return packet;
	}

	public static final Packet createNameRequest(String name) {
		Packet packet;
		(packet = createSubRequest((byte) 1)).writeString(name);
		return packet;
	}

	public static final Packet createModeRequest(byte mode) {
		Packet packet;
		(packet = createSubRequest((byte) 9)).write(mode);
		return packet;
	}

	/**
	 * Built on the shared 15022 packet with sub-type 10, followed by three ints and a boolean
	 * false.
	 */
	public static final Packet createPartyRequest(int id, int value, int extra, boolean flag) {
		Packet packet;
		(packet = createSubRequest((byte) 10)).write(id);
		packet.write(value);
		packet.write(extra);
		packet.write(false);
		return packet;
	}

	/**
	 * Command 15022 starts with a sub-type byte, and each caller appends its own fields after it:
	 * name (1), mode (9) and party (10).
	 */
	public static final Packet createSubRequest(byte type) {
		Packet packet;
		(packet = new Packet(15022)).write(type);
		return packet;
	}

	/**
	 * Always writes sub-type 3, then the index narrowed to a byte.
	 */
	public static final Packet createSubIndexRequest(byte type, int index) {
		Packet packet;
		(packet = new Packet(15022)).write((byte) 3);
		packet.write((byte) index);
		return packet;
	}

	/**
	 * Takes the command number from the packet itself, so one status-byte handler can serve
	 * several commands, including any that share 15022.
	 */
	private static final void handleSubRequest(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else {
			setRequest(packet.getCommand(), packet);
			return;
		}
	}

	/**
	 * Int-status version of handleSubRequest, again routed by the packet's own command.
	 */
	private static final void handleIntRequest(Packet packet) {
		int result;
		if ((result = packet.readInt()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else {
			setRequest(packet.getCommand(), packet);
			return;
		}
	}

	public static final Packet createChatMessage(short activityId, String content) {
		Packet packet;
		(packet = new Packet(15511)).write(activityId);
		packet.writeString(content);
		return packet;
	}

	private static final void handleChatMessage(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else {
			setRequest(15511, packet);
			return;
		}
	}

	/**
	 * The values array must hold boxed types that match the type. Types 1 and 5 expect Integer
	 * then Short, 2 expects Long, 3 expects Long then Short, and 4 expects Integer. A different
	 * box causes a ClassCastException. Any other type sends only the type byte.
	 */
	public static final Packet createTypedPayload(int type, Object values[]) {
		if (values == null) return null;
		Packet packet;
		(packet = new Packet(15512)).write((byte) type);
		int intValue = 0;
		int shortValue = 0;
		long longValue = 0L;
		switch (type) {
			case 1: // '\001'
			case 5: // '\005'
				packet.write(((Integer) values[0]).intValue());
				packet.write(((Short) values[1]).shortValue());
				break;

			case 2: // '\002'
				packet.write(((Long) values[0]).longValue());
				break;

			case 3: // '\003'
				packet.write(((Long) values[0]).longValue());
				packet.write(((Short) values[1]).shortValue());
				break;

			case 4: // '\004'
				packet.write(((Integer) values[0]).intValue());
				break;
			default:
				break;
		}
		return packet;
	}

	private static final void handleTypedPayload(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else {
			setRequest(15512, packet);
			return;
		}
	}

	/**
	 * A false leading boolean ends processing with nothing else read. When it is true, the notice
	 * string, the reward lines from buildRewardText and a fixed question are joined and handed to
	 * GameCanvas.setPendingNotice.
	 */
	private static final void handleCmd15512(Packet packet) {
		boolean valid;
		if (valid = packet.readBoolean()) {
			String notice = (new StringBuffer()).append(packet.readString()).append("\n").toString();
			String body = (new StringBuffer()).append(notice).append(buildRewardText(packet)).toString();
			String message;
			GameCanvas.setPendingNotice(message = (new StringBuffer()).append(body).append("\nCó nhận bây giờ không? \n(Thông qua danh sách nhiệm vụ có thể nhận thưởng)").toString());
		}
	}

	/**
	 * A null packet yields an empty string. An entry with a false presence flag has no further
	 * fields, so only entries with a true flag are read and add a line.
	 */
	private static final String buildRewardText(Packet packet) {
		StringBuffer stringbuffer = new StringBuffer();
		if (packet == null) return "";
		byte entryCount;
		// A positive count lists item rewards; otherwise two currency amounts follow
		if ((entryCount = packet.readByte()) > 0) {
			for (int index = 0; index < entryCount; index++)
				if (packet.readBoolean()) {
					Card card = new Card();
					card.name = packet.readString();
					// The color byte is widened to a short with its sign kept, so byte values
					// above 127 become negative colors.
					card.color = (short) packet.readByte();
					card.tier = packet.readByte();
					card.rank = packet.readShort();
					stringbuffer.append((new StringBuffer()).append(card.getLine()).append("\n").toString());
				}

		} else {
			int leafAmount = packet.readInt();
			int silverAmount = packet.readInt();
			// Each currency line appears only when its amount is positive. The number comes first,
			// followed by the colored label.
			if (leafAmount > 0) stringbuffer.append((new StringBuffer()).append(leafAmount).append(ColorText.colorize("Lá", 0x9acaff)).append("\n").toString());
			if (silverAmount > 0) stringbuffer.append((new StringBuffer()).append(silverAmount).append(ColorText.colorize("Bạc", 0xc45712)).append("\n").toString());
		}
		return stringbuffer.toString();
	}

	/**
	 * type is narrowed to a byte and shopType to a short, while itemId stays a full int.
	 */
	public static final Packet createShopBuy(int type, int shopType, int itemId) {
		Packet packet;
		(packet = new Packet(13001)).write((byte) type);
		packet.write((short) shopType);
		packet.write(itemId);
		return packet;
	}

	public static final Packet createShopQuery(short shopId) {
		Packet packet;
		(packet = new Packet(13002)).write(shopId);
		return packet;
	}

	/**
	 * Same status-byte routing as handleSubRequest, using the packet's command for setRequest.
	 */
	private static final void handleShopQuery(Packet packet) {
		byte status;
		if ((status = packet.readByte()) < 0) {
			MenuScreen.createInfoWindow(packet.readString());
			return;
		} else {
			setRequest(packet.getCommand(), packet);
			return;
		}
	}

	/**
	 * Returns null when no player is loaded. Otherwise it writes the player's id, name and side,
	 * then type and value, and ends with the current MenuItem.selectedId.
	 */
	public static final Packet createSelfInfo(byte type, int value) {
		Unit unit;
		if ((unit = AccountManager.player) == null) return null;
		Packet packet;
		(packet = new Packet(1)).write(unit.getId());
		packet.writeString(unit.getName());
		packet.write(unit.getSide());
		packet.write(type);
		packet.write(value);
		packet.write(MenuItem.selectedId);
		return packet;
	}

	public static final Packet createAuthRequest(int id, boolean flag) {
		Packet packet;
		(packet = new Packet(3)).write(id);
		packet.write(flag);
		return packet;
	}

	public static final Packet createHeartbeat(int value) {
		Packet packet;
		(packet = new Packet(4)).write(value);
		return packet;
	}

	/**
	 * Fields do not follow the parameter order. The body is id, value, then code narrowed to a
	 * short, a true boolean and the constant int 310200.
	 */
	public static final Packet createLoginInfo(int id, int code, int value) {
		Packet packet;
		(packet = new Packet(5)).write(id);
		packet.write(value);
		packet.write((short) code);
		packet.write(true);
		packet.write(310200);
		return packet;
	}

	/**
	 * The name string is present only when mode is non-zero. With mode 0 the body is just the mode
	 * byte, id, count as a short, and flag.
	 */
	public static final Packet createItemAction(int mode, String name, int count, int id, byte flag) {
		Packet packet;
		(packet = new Packet(11020)).write((byte) mode);
		if (mode != 0) packet.writeString(name);
		packet.write(id);
		packet.write((short) count);
		packet.write(flag);
		return packet;
	}

	/**
	 * Field order is id short, kind byte, flag byte and text string.
	 */
	public static final Packet createMailSend(short id, byte kind, byte flag, String text) {
		Packet packet;
		(packet = new Packet(11021)).write(id);
		packet.write(kind);
		packet.write(flag);
		packet.writeString(text);
		return packet;
	}

	public static final Packet createMailRead(int id) {
		Packet packet;
		(packet = new Packet(11022)).write(id);
		return packet;
	}

	public static final Packet createGuildRequest(int id) {
		Packet packet;
		(packet = new Packet(11015)).write(id);
		return packet;
	}

	/**
	 * The guild requests (11015 to 11019) all start with the id int. Join adds a mode byte, name
	 * adds a string, toggle adds a boolean, and request and leave send only the id.
	 */
	public static final Packet createGuildJoin(int id, byte mode) {
		Packet packet;
		(packet = new Packet(11016)).write(id);
		packet.write(mode);
		return packet;
	}

	public static final Packet createGuildName(int id, String name) {
		Packet packet;
		(packet = new Packet(11017)).write(id);
		packet.writeString(name);
		return packet;
	}

	public static final Packet createGuildToggle(int id, boolean flag) {
		Packet packet;
		(packet = new Packet(11018)).write(id);
		packet.write(flag);
		return packet;
	}

	public static final Packet createGuildLeave(int id) {
		Packet packet;
		(packet = new Packet(11019)).write(id);
		return packet;
	}

	/**
	 * Like createGuildRequest but with command 12016, so the body is only the id int.
	 */
	public static final Packet createClanRequest(int id) {
		Packet packet;
		(packet = new Packet(12016)).write(id);
		return packet;
	}

}
