/*
 * Client-side static coordinator for account actions. The network methods build a request through
 * Network, send it, and block on Network.receive. They change the player's inventory or UI only
 * after a reply arrives, and return false when the send fails or no reply comes. handleCommand
 * maps numeric menu commands to panels, dialogs and requests, then tries shop predicates in order
 * and hands anything left to MarketItem. refreshPlayer and getFilteredList read the shared static
 * player and cache, and shop-opening paths record the opening id in actionId.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountManager
{
	public static int[] itemIds;
	public static boolean busy;
	private static int counter;
	private static int[] gameData;
	public static Canvas2 connection;
	public static int mode;
	public static int index;
	public static String message;
	public static int flags;
	public static int cursorPos;
	public static long timestamp;
	public static boolean active;
	private static String cachedText;
	public static short lastShortA;
	/**
	 * Set to the command or shop id each time handleCommand or learnSkill opens a shop, so later
	 * shop code can tell which one is open.
	 */
	public static short actionId;
	public static int cachedType;
	public static int pageIndex;
	public static byte byteA;
	/**
	 * Unit cache; getFilteredList enumerates its values and casts each one to Unit.
	 */
	public static Vector pendingItems;
	/**
	 * Current player, read by refreshPlayer, handleCommand, learnSkill and getFilteredList.
	 */
	public static Player2 player;
	public static Hashtable cache;
	public static long lastTime;
	public static Vector history;
	private static byte subState;
	public static int count;
	/**
	 * While true, learnSkill shows a one-time hint in a type-0 skill shop to players of level 8 or
	 * below, then clears it.
	 */
	private static boolean dirty;

	public static boolean openVipStorage(final Player2 player2) {
		if (player2 == null || player2.inventory == null) {
			return false;
		}
		final String vipLabel = "VIP";
		// Storage is cleared before the request, so every failure path below leaves it empty
		// rather than showing stale items.
		player2.inventory.clearStorage();
		final Packet request = Network.requestVipStorage();
		if (!Network.send(request)) {
			return false;
		}
		final Packet reply = Network.receive();
		if (reply == null) {
			return false;
		}
		// The reply begins with a signed item-count byte. A negative count skips the loop below
		// and stores an empty list.
		final byte itemCount = reply.readByte();
		// A VIP holder with zero items takes the else branch and gets an empty storage with a true
		// result; only non-VIP players reach the prompt.
		if (itemCount == 0 && !hasVip(player2)) {
			String text = GameUtils.format("Bạn không phải %U, không thể mở kho %U. Có mở đặc quyền %U không?",
					new String[] { vipLabel, vipLabel, vipLabel });
			// The expired wording replaces the default text only when getSpeed is positive and
			// isVipExpired agrees.
			if (player2.getSpeed() > 0 && isVipExpired(player2)) {
				text = GameUtils.format("Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?",
						new String[] { vipLabel, vipLabel, vipLabel });
			}
			// A confirm result of 20 ends here; any other result goes on to use a type-17 item
			// from the inventory.
			if (MenuScreen.confirm(Strings.get(15), text, 3) == 20) {
				return false;
			}
			MenuScreen.closeAll();
			final Item3 card = player2.inventory.findItemByType(17);
			if (card == null) {
				return false;
			}
			Item2.useItem(card, null);
			// Returns false even after the item is used, because no storage contents were loaded
			// in this call.
			return false;
		} else {
			final Vector items = new Vector();
			for (int i = 0; i < itemCount; ++i) {
				items.addElement(Item3.read(reply));
			}
			player2.inventory.setStorageItems(items);
			return true;
		}
	}

	public static boolean depositItem(final Player2 player2, final Item3 item3, final int action) {
		if (player2 == null || player2.inventory == null || item3 == null) {
			return false;
		}
		// Listed items are refused before any packet is built or sent.
		if (item3.isListed()) {
			MenuScreen.showMessage("Không thể dùng vật phẩm trong bày bán!");
			return false;
		}
		// Only actions 0 and 1 are accepted; they pick the local update after the reply.
		if (action != 0 && action != 1) {
			return false;
		}
		final Packet request = Network.createDepositRequest(action, item3.slot);
		if (!Network.send(request)) {
			return false;
		}
		final Packet reply = Network.receive();
		if (reply == null) {
			return false;
		}
		// The reply's contents are not read; its arrival alone allows the local inventory change.
		switch (action) {
		case 0: {
			final Inventory inventory = player2.inventory;
			if (item3 == null) {
				break;
			}
			final short slot = item3.slot;
			// The slot is nulled only if the storage slot exists and removeAt reports success; the
			// index from indexOf is narrowed to short first.
			if (inventory.hasStorageSlot((int) slot) && inventory.removeAt((short) inventory.indexOf(item3))) {
				inventory.items[slot] = null;
			}
			break;
		}
		case 1: {
			player2.inventory.addItem(item3);
			break;
		}
		}
		// Returns true for either action once a reply came, even if the local removal condition
		// failed.
		return true;
	}

	/**
	 * Same send, receive and update flow as depositItem, but builds a withdraw request. Action 0
	 * checks hasBagSlot, and action 1 removes the item from the inventory instead of adding it.
	 */
	public static boolean withdrawItem(final Player2 player2, final Item3 item3, final int action) {
		if (player2 == null || player2.inventory == null || item3 == null) {
			return false;
		}
		if (item3.isListed()) {
			MenuScreen.showMessage("Không thể dùng vật phẩm trong bày bán!");
			return false;
		}
		if (action != 0 && action != 1) {
			return false;
		}
		final Packet request = Network.createWithdrawRequest(action, item3.slot);
		if (!Network.send(request)) {
			return false;
		}
		final Packet reply = Network.receive();
		if (reply == null) {
			return false;
		}
		switch (action) {
		case 0: {
			final Inventory inventory = player2.inventory;
			if (item3 == null) {
				break;
			}
			final short slot = item3.slot;
			if (inventory.hasBagSlot((int) slot) && inventory.removeAt((short) inventory.indexOf(item3))) {
				inventory.items[slot] = null;
			}
			break;
		}
		case 1: {
			player2.inventory.removeItem(item3);
			break;
		}
		}
		return true;
	}

	private static void updateUnitState(final Player2 player2) {
		if (player2 == null) {
			return;
		}
		// Stat 106 below 10 copies stat 29 into actionMode; 10 or more forces mode 1. For example,
		// stat 106 = 9 takes stat 29, and stat 106 = 10 gives 1.
		if (player2.getStat(106) < 10) {
			player2.actionMode = player2.getStat(29);
		} else {
			player2.actionMode = 1;
		}
		// The controller is touched only while an unpaused autoBattle exists. It is disabled for
		// units in state 1 or under AI control, so every call from refreshPlayer disables it.
		if (GameState.autoBattle != null && !GameState.autoBattle.isPaused() && player2.controller != null) {
			boolean enabled = true;
			if (player2.hasState(1) || player2.isAiControlled()) {
				enabled = false;
			}
			player2.controller.setEnabled(enabled);
		}
	}

	public static void refreshPlayer(final boolean b, final boolean skipStatChange) {
		final Player2 player = AccountManager.player;
		if (player == null) {
			return;
		}
		final Player2 current = AccountManager.player;
		if (current != null) {
			// When not skipped, a positive stat-98 value is applied to stats 2 and 3 via
			// applyStatChange; zero or negative values change nothing.
			if (!skipStatChange) {
				final int value = current.getStatValue(98, false);
				if (value > 0) {
					GameTables.applyStatChange(current, 2, value, true, 29);
					GameTables.applyStatChange(current, 3, value, true, 30);
				}
			}
			if (current.isAiControlled()) {
				updateUnitState(current);
			}
			// The pet is cast to Player2, and followers and their pets to Companion. Each one is
			// updated only when AI-controlled.
			final Player2 pet = (Player2) current.getPet();
			if (pet != null && pet.isAiControlled()) {
				updateUnitState(pet);
			}
			final Unit[] followers = current.getFollowers();
			if (followers != null) {
				for (int i = 0; i < followers.length; ++i) {
					final Companion companion = (Companion) followers[i];
					if (companion != null) {
						if (companion.isAiControlled()) {
							updateUnitState(companion);
						}
						final Player2 companionPet = (Companion) companion.getPet();
						if (companionPet != null && companionPet.isAiControlled()) {
							updateUnitState(companionPet);
						}
					}
				}
			}
		}
		final Inventory inventory = player.inventory;
		if (inventory == null) {
			return;
		}
		// The inventory is refreshed and its slots updated before refreshStats, so stats are
		// computed from the updated inventory.
		inventory.refresh();
		final boolean fullUpdate = false;
		if (fullUpdate) {
			inventory.updateSlots(-10, (byte) 2);
		} else {
			inventory.updateSlots(-1, (byte) 1);
		}
		player.refreshStats();
	}

	public static void handleCommand(final short command, final Callback callback) {
		// Commands matched in the chain below return early; anything left unhandled falls through
		// to the shop predicates and finally MarketItem.
		boolean handled = true;
		if (command == 10033) {
			Battle.enter((byte) 1, true);
		} else if (command == 10034) {
			Battle.enter((byte) 2, true);
		} else if (command == 10002) {
			final Packet reply = InputForm.show(InputForm.create("Tạo quốc gia ", ""));
			// A null reply from the input form sets handled to false, so command 10002 then goes
			// on to the shop checks and MarketItem.
			if (reply != null) {
				City.create(reply.readString());
			} else {
				handled = false;
			}
		} else if (command == 10001) {
			// repairAll with true only produces the cost for the prompt; a result of 20 from ask
			// skips the repair.
			if (player != null && MenuScreen.ask("Sửa trang bị",
					GameUtils.formatSingle("Sửa mọi trang bị trên người cần %U, sửa không?",
							ColorText.colorize(Inventory.repairAll(player, (short) (-1), true) + Unit.getAttributeName(13),
									16711680))) != 20) {
				final Packet packet = new Packet(12019);
				packet.writeShort((short) (-1));
				final Packet reply;
				if (Network.send(packet) && (reply = Network.receive()) != null) {
					// The int from the reply is stored as attribute 13, the same attribute named
					// in the cost text. The local repair then runs with false, only after that
					// reply.
					final int value = reply.readInt();
					AccountManager.player.setAttribute(13, value, null);
					Inventory.repairAll(AccountManager.player, (short) (-1), false);
					MenuScreen.refreshEquipment();
					MenuScreen.showMessage("Sửa mọi trangbị thành công!");
				}
			}
		} else if (command == 10007) {
			if (Access.checkAccess()) {
				InputForm.showPrompt("Lấy mật mã ");
			}
		} else if (command == 10004) {
			Network.send(Network.createIndexRequest(getCurrentIndex()));
		} else if (command == 10005) {
			MenuScreen.openAccountPanel();
		} else if (command == 10006) {
			Mission.open(callback);
		} else if (command == 10037) {
			MenuScreen.openPlayerPanel((byte) 4, AccountManager.player);
		} else if (command == 10008) {
			MenuScreen.openPlayerPanel((byte) 0, AccountManager.player);
		} else if (command == 10009) {
			MenuScreen.openPlayerPanel((byte) 1, AccountManager.player);
		} else if (command == 10010) {
			MenuScreen.openPlayerPanel((byte) 2, AccountManager.player);
		} else if (command == 10011) {
			Clan.open(true);
		} else if (command == 10012) {
			City.openInfo();
		} else if (command == 10013) {
			Clan.open(false);
		} else if (command == 10014) {
			MenuScreen.openTitlePanel();
		} else if (command == 10015) {
			MenuScreen.openAchievementPanel();
		} else if (command == 10016) {
			City.openMembers();
		} else if (command == 10003) {
			MenuScreen.openCityPanel(new City(-1), (byte) 2);
		} else if (command == 10017) {
			MenuScreen.closeAll();
			final Vector vector = new Vector();
			final Vector vector2 = new Vector();
			Util.addOption(vector, "Yêu cầu kết hôn ", vector2, 1);
			Util.addOption(vector, Strings.get(4), vector2, -1);
			MenuScreen.showDialog(GameUtils.formatSingle("/c00FF00Yêu cầu kết hôn /p\n1.Tổ đội 2 người với đối tượng kết hôn có thể yêu cầu kết hôn.\n2. Hai bên kết hôn cần trên 35, và đều chưa kết hôn.\n3.Hai bên kêt hôn cần nộp: %U",
					buildMarriageText()), Util.toLabels(vector), vector2, SessionFactory.current(), (byte) 29,
					null);
		} else if (command == 10018) {
			if (Access.checkAccess() && AccountManager.player != null) {
				// A negative spouseId means no marriage, so only a message is shown.
				if (AccountManager.player.spouseId < 0) {
					MenuScreen.showMessage("Mi chưa kết hôn!");
				} else {
					MenuScreen.closeAll();
					final String text = GameUtils
							.formatSingle("Mi đồng ý hủy quan hệ phu thê với /c00FF00%U/p?\nSau khi hủy hôn nhân sẽ mất đi hiệu ứng : \n1.Phu thê đồng thời online sẽ nhận được exp x /cFFFF001.1/p (Gồm exp nhiệm vụ).\n2.Giữ phu thê /cFFFF00dịch chuyển/p không cần dùng đá dịch chuyển.",
									AccountManager.player.spouseName);
					// As elsewhere, a result of 20 declines. Success is reported as soon as the
					// send succeeds, without waiting for a reply.
					if (MenuScreen.confirm("Ly hôn", text, 6) != 20) {
						final Packet request = Network.createDivorceRequest();
						if (Network.send(request)) {
							MenuScreen.showMessage("Ly hôn thành công!");
						}
					}
				}
			}
		} else if (command == 10019) {
			Network.send(Network.createStatusRequest());
		} else if (command == 10031) {
			Item2.showOverview();
		} else if (command == 10032) {
			MenuScreen.openEventPanel();
		} else if (command == 10035) {
			Item2.showPanel(false, false);
		} else if (command == 10036) {
			Item2.showPanel(true, false);
		} else if (command == 10038) {
			Item2.showPanel(false, true);
		} else if (command == 10039) {
			City.openRanking();
		} else if (command > 10039 && command < 10040) {
			MenuScreen.showMessage("Phiên bản hiện tại của bạn không hỗ trợ chức năng này, hãy vào giao diện tiêu đề chọn /c00ff00'Update'/p để update phiên bản!");
		} else if (command >= 11201 && command <= 11500) {
			// Flag 131072 is set for the duration of the dispatch of commands 11201–11500
			// inclusive and cleared afterwards.
			setFlag(true, 131072);
			SessionFactory.dispatch((MenuScreen) null, (int) command, (Unit) null);
			setFlag(false, 131072);
		} else {
			handled = false;
		}
		if (handled) {
			return;
		}
		// The predicates are tried in this order and the first match wins. Each branch stores the
		// command in actionId before opening its shop.
		if (GameTables.isPlayerShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openPlayerShop(AccountManager.player, (byte) 0);
		} else if (GameTables.isGeneralShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openShop((byte) 0);
		} else if (GameTables.isArmorShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openShop((byte) 1);
		} else if (GameTables.isWeaponShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openShop((byte) 2);
		} else if (GameTables.isPotionShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openShop((byte) 3);
		} else if (GameTables.isSpecialShop(command)) {
			AccountManager.actionId = command;
			MenuScreen.openShop((byte) 4);
		} else if (GameTables.isServiceShop(command)) {
			AccountManager.actionId = command;
			ShopMenu.open(command);
		} else {
			MarketItem.handleCommand(command);
		}
	}

	public static final void learnSkill(final short shopId) {
		final byte shopType = GameTables.getSkillShopType(shopId);
		// Shop type 1 needs an equipped pet before any request is sent.
		if (shopType == 1 && AccountManager.player.getPet() == null) {
			MenuScreen.showMessage("Hãy trang bị trân thú rồi tới tiệm kĩ năng trân thú!");
			return;
		}
		final Object[] skillData = loadSkillData(shopId);
		// loadSkillData has already shown any error message, so a null result just returns.
		if (skillData == null) {
			return;
		}
		final Vector vector = (Vector) skillData[0];
		final Hashtable hashtable = (Hashtable) skillData[1];
		AccountManager.actionId = shopId;
		MenuScreen.openSkillShop(shopId, vector, hashtable);
		if (shopType == 0 && AccountManager.player != null && AccountManager.player.getLevel() <= 8
				&& AccountManager.dirty) {
			MenuScreen.showMessage("Bạn có thể học skill để nâng cao sức chiến đấu của nhân vật!");
			AccountManager.dirty = false;
		}
	}

	/**
	 * Reply layout: an echoed short shop id, a signed count byte (negative means an error string
	 * follows, zero means nothing to learn), a flag byte, then each Skill followed by one level
	 * byte. Returns a Vector of Skills and a Hashtable mapping skillId to level.
	 */
	public static Object[] loadSkillData(final int shopId) {
		final Packet request = Network.createSkillShopRequest((short) shopId);
		if (!Network.send(request)) {
			return null;
		}
		final Packet reply = Network.receive();
		if (reply == null) {
			return null;
		}
		if (reply.readShort() != shopId) {
			MenuScreen.showMessage("ID tiệm kĩ năng không phù hợp ");
			return null;
		}
		final byte skillCount = reply.readByte();
		if (skillCount < 0) {
			MenuScreen.showError(reply.readString());
			return null;
		}
		if (skillCount == 0) {
			MenuScreen.showMessage("Sở kĩ năng không có kĩ năng có thể học ");
			return null;
		}
		GameState.skillShopFlag = reply.readByte();
		final Vector vector = new Vector();
		final Hashtable hashtable = new Hashtable();
		for (int i = 0; i < skillCount; ++i) {
			final Skill skill = Skill.read(reply);
			vector.addElement(skill);
			final byte level = reply.readByte();
			// A duplicate skillId overwrites the earlier level in the table, while the vector
			// keeps both Skills.
			hashtable.put(new Integer(skill.skillId), new Integer(level));
		}
		return new Object[] { vector, hashtable };
	}

	public static Vector getFilteredList(final int filter) {
		Vector vector = new Vector();
		final Enumeration elements = AccountManager.cache.elements();
		while (elements.hasMoreElements()) {
			final Unit unit = (Unit) elements.nextElement();
			if (unit == null) {
				continue;
			}
			// Filter 6 keeps units sharing the player's group id, and only while the player
			// canMove. Filters 1–5 keep special, movable, heavy, flag-32768, or units that are
			// neither movable, special nor heavy; any other filter keeps every unit.
			if (filter == 6) {
				if (AccountManager.player.canMove() && AccountManager.player.getGroupId() == unit
						.getGroupId()) {
					vector.addElement(unit);
				}
			} else {
				switch (filter) {
				case 1: {
					if (!unit.isSpecial()) {
						continue;
					}
					break;
				}
				case 2: {
					if (!unit.canMove()) {
						continue;
					}
					break;
				}
				case 3: {
					if (!unit.isHeavy()) {
						continue;
					}
					break;
				}
				case 4: {
					if (!unit.hasFlag(32768)) {
						continue;
					}
					break;
				}
				case 5: {
					if (unit.canMove() || unit.isSpecial() || unit.isHeavy()) {
						continue;
					}
					break;
				}
				}
				vector.addElement(unit);
			}
		}
		// Filter 6 keeps the cache's enumeration order. All other filters are shuffled, ordered by
		// speed, then split by flag.
		if (filter != 6) {
			// Move the units into a new list in random order
			final Vector vector2 = new Vector();
			// Each pass picks a random index among the remaining units and moves that unit to the
			// new list; a pick that isExcluded rejects is skipped for that pass.
			for (int n2 = vector.size() - 1; n2 >= 0; --n2) {
				final int last;
				if ((last = vector.size() - 1) < 0) {
					break;
				}
				final int picked = Util.randomInt(0, last);
				if (Util.isExcluded(picked, vector)) {
					continue;
				}
				vector2.addElement(vector.elementAt(picked));
				vector.removeElementAt(picked);
			}
			vector = sortByPriority(vector2);
			vector = partitionByFlag(vector);
		}
		return vector;
	}

	/**
	 * Insertion sort by descending speed. A unit goes before the first one that is strictly
	 * slower, so equal speeds keep their input order. Speeds 5a, 7, 5b give [7, 5a, 5b].
	 */
	private static final Vector sortByPriority(final Vector vector) {
		final Vector vector2 = new Vector(vector.size());
		for (int i = 0; i < vector.size(); ++i) {
			final Unit unit = (Unit) vector.elementAt(i);
			int n;
			for (n = 0; n < vector2.size(); ++n) {
				final Unit unit2 = (Unit) vector2.elementAt(n);
				if (unit.getSpeed() > unit2.getSpeed()) {
					vector2.insertElementAt(unit, n);
					break;
				}
			}
			if (n == vector2.size()) {
				vector2.addElement(unit);
			}
		}
		return vector2;
	}

	/**
	 * Units without flag 2097152 come first and flagged units after, each group in its input
	 * order. Nulls are dropped, and null or empty input is returned as given.
	 */
	private static final Vector partitionByFlag(Vector afkendemies) {
		if (afkendemies == null) {
			return afkendemies;
		}
		if (afkendemies.size() <= 0) {
			return afkendemies;
		}
		final Vector vector = new Vector();
		final Vector vector2 = new Vector();
		final Vector vector3 = new Vector();
		for (int i = 0; i < afkendemies.size(); ++i) {
			final Unit unit = (Unit) afkendemies.elementAt(i);
			if (unit == null) {
				continue;
			}
			final Unit unit2 = unit;
			if (unit2.hasFlag(2097152)) {
				vector3.addElement(unit2);
			} else {
				vector2.addElement(unit2);
			}
		}
		for (int j = 0; j < vector2.size(); ++j) {
			final Unit unit3 = (Unit) vector2.elementAt(j);
			if (unit3 == null) {
				continue;
			}
			vector.addElement(unit3);
		}
		for (int k = 0; k < vector3.size(); ++k) {
			final Unit unit4 = (Unit) vector3.elementAt(k);
			if (unit4 == null) {
				continue;
			}
			vector.addElement(unit4);
		}
		afkendemies = vector;
		return afkendemies;
	}

	public static void requestItemData(final Vector vector) {
		if (vector == null || vector.size() <= 0) {
			return;
		}
		// The table is keyed by value, so each positive reinforce value with no result from
		// getCachedShorts is requested once.
		final Hashtable hashtable = new Hashtable();
		for (int i = 0; i < vector.size(); ++i) {
			final Item3 item3 = (Item3) vector.elementAt(i);
			if (item3 == null) {
				continue;
			}
			final int reinforce;
			if ((reinforce = item3.getReinforce()) <= 0) {
				continue;
			}
			if (getCachedShorts(reinforce) != null) {
				continue;
			}
			final Integer value = new Integer(reinforce);
			hashtable.put(value, value);
		}
		if (hashtable.size() <= 0) {
			return;
		}
		final byte[] array = new byte[hashtable.size()];
		int n = 0;
		final Enumeration elements = hashtable.elements();
		while (elements.hasMoreElements()) {
			// byteValue keeps only the low eight bits, so a reinforce of 300 would be sent as 44.
			// The array order follows the table's enumeration.
			array[n++] = ((Integer) elements.nextElement()).byteValue();
		}
		Network.post(Network.createItemInfoRequest(array));
		Network.lastSendTime = 0L;
	}

	public static void applyAction(final byte action, final boolean notifyServer) {
		// With notifyServer, action 1 is sent and returns at once with no local effect. Action 3
		// is sent and then also gets its local handling; other actions send nothing.
		if (notifyServer) {
			final Packet request = Network.createActionRequest(action);
			switch (action) {
			case 1: {
				Network.send(request);
				return;
			}
			case 3: {
				Network.send(request);
				break;
			}
			}
		}
		// Actions 3 and 5 close menus, reset the network and queue box 5. Action 4, or action 1
		// without notifyServer, closes the session.
		switch (action) {
		case 3:
		case 5: {
			MenuScreen.closeAll();
			Network.reset();
			queueBox(5);
			break;
		}
		case 4:
		case 1: {
			SessionFactory.close();
			break;
		}
		}
	}

	public static boolean redeemVoucher(final String code) {
		final Packet request = Network.createCodeRequest(code);
		if (!Network.send(request)) {
			return false;
		}
		final Packet reply = Network.receive();
		if (reply == null) {
			return false;
		}
		if (reply.readBoolean()) {
			MenuScreen.showMessage("Thao tác thành công, hãy vào hòm thư nhận thưởng!");
		}
		// True only means a reply arrived; the success message appears only when the reply's
		// boolean is true.
		return true;
	}
}
