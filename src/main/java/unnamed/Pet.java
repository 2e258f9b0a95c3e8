/*
 * Models a companion unit tied to an owning Player2 and fills it from server packets, either as a
 * full record (readFields) or as a summary (read), or from an inventory Card (fromData). reload,
 * reloadFrom, rename and load each send a request through PacketBuilder, wait on receive, and copy
 * the reply into the pet. reload and reloadFrom set state 32 on success, so later calls on the
 * same pet return early without traffic. getStat overrides selected stat codes by combining the
 * pet's own fields and bonuses with percentage bonuses taken from the owner. The static limits
 * array is filled when the class loads and is read by rename.
 */
package unnamed;

import java.util.Vector;

public final class Pet extends Player2 {

	/**
	 * rename passes index 0 to Unit.nameOfCode and uses index 1 as the rename cost, with a cost of
	 * zero or less skipping the confirmation; the whole array goes to
	 * AccountManager.calculateStatBonus.
	 */
	public static int[] limits;

	/**
	 * Absolute expiry in milliseconds, built in readFields as the current time plus the remaining
	 * duration from the packet; isActive and daysLeft compare it with the clock.
	 */
	public long expireTime;
	/**
	 * Holds the card's quality in fromData; getStat returns it for code 82 and describeFull shows
	 * it as the quality.
	 */
	public byte   element;

	/**
	 * Stored one below the reported value: getStat codes 35 and 77 add 1 before applying
	 * levelBonus.
	 */
	private byte  level;

	public String label;

	/**
	 * Bitmask tested by hasFlag; describeSkills walks the masks GameTables.bitFlag(1) through
	 * bitFlag(30).
	 */
	public int flags;
	/**
	 * Changed only through addStat code 83, which passes the bounds 0 and 120 to
	 * MathUtil.clampAdd.
	 */
	public byte reserve;
	public byte growth;
	public byte comprehension;
	/**
	 * attackTier maps values 0 and 2 to 1 and every other value to 0.
	 */
	private byte attackType;
	/**
	 * Shared base value for getStat codes 43 and 44.
	 */
	private short skillBase;
	private String talentA;
	private String talentB;
	public short slotIndex;
	public byte mode;

	/**
	 * Kind 4 is set first; read later replaces it with the kind carried in the packet.
	 */
	public Pet(Player2 owner) {
		setKind((byte)4);
		this.owner = owner;
	}

	/**
	 * May be null, as in load; owner bonuses and positioning are then skipped.
	 */
	public Player2 owner;
	/**
	 * Inventory card behind this pet; reload and rename need it and use its itemId as the request
	 * key.
	 */
	public Card data;
	public int counter;

	public final byte attackTier() {
		if (attackType != 0 && attackType != 2)
			return 0;
		return 1;
	}

	/**
	 * A null pet returns -1, a negative leading byte is returned unchanged as the error code with
	 * the pet untouched, and 0 means the whole record was read. Fields must be read in exactly
	 * this order because the packet has no field tags.
	 */
	public static int readFields(Packet packet, Pet pet) {
		if (pet == null)
			return -1;
		byte typeCode;
		if ((typeCode = packet.readByte()) < 0)
			return typeCode;
		pet.id = typeCode;
		pet.name = packet.readString();
		pet.grade = packet.readByte();
		pet.iconId = packet.readInt();
		pet.hp = packet.readInt();
		pet.mp = packet.readInt();
		pet.maxHp = packet.readInt();
		pet.maxMp = packet.readInt();
		pet.exp = packet.readInt();
		pet.strength = packet.readShort();
		pet.vitality = packet.readShort();
		pet.agility = packet.readShort();
		pet.intellect = packet.readShort();
		pet.spirit = packet.readShort();
		pet.growth = packet.readByte();
		pet.comprehension = packet.readByte();
		pet.potential = packet.readByte();
		pet.reserve = packet.readByte();
		// The packet carries the time remaining, not a timestamp; for example, two days plus one
		// hour remaining makes daysLeft report 2.
		pet.expireTime = System.currentTimeMillis() + packet.readLong();
		pet.skillBase = packet.readShort();
		pet.attackType = packet.readByte();
		pet.baseAttack = packet.readShort();
		pet.baseDefense = packet.readShort();
		pet.level = packet.readByte();
		pet.type = packet.readByte();
		pet.element = packet.readByte();
		// The skill list is length-prefixed by a single byte.
		byte count = packet.readByte();
		pet.skills = new short[count];
		for (int i = 0; i < count; i++)
			pet.skills[i] = packet.readShort();
		pet.mainSkill = packet.readShort();
		pet.attributes = PacketBuilder.readExtra(packet, false);
		pet.lockState = packet.readByte();
		pet.flags = packet.readInt();
		// Puts the pet on its owner's position.
		if (pet.owner != null)
			pet.setPosition(pet.owner.posX, pet.owner.posY);
		return 0;
	}

	/**
	 * Summary format: int id, kind sent as a short, and the two talent strings that readFields
	 * never sets. expireTime stays 0, so isActive is false for such a pet until a full record is
	 * read.
	 */
	public static Pet read(Packet packet, Player2 owner) {
		Pet pet = new Pet(owner);
		pet.id = packet.readInt();
		pet.setKind((byte)packet.readShort());
		pet.name = packet.readString();
		pet.type = packet.readByte();
		pet.element = packet.readByte();
		pet.attackType = packet.readByte();
		pet.strength = packet.readShort();
		pet.vitality = packet.readShort();
		pet.agility = packet.readShort();
		pet.intellect = packet.readShort();
		pet.spirit = packet.readShort();
		pet.growth = packet.readByte();
		pet.comprehension = packet.readByte();
		pet.talentA = packet.readString();
		pet.talentB = packet.readString();
		pet.iconId = packet.readInt();
		pet.flags = packet.readInt();
		int index = 0;
		if (0 < 0)
			return null;
		return pet;
	}

	/**
	 * Returns null whenever readFields reports a negative code.
	 */
	public static Pet readNew(Packet packet, Player2 owner) {
		Pet pet = new Pet(owner);
		int result;
		if ((result = readFields(packet, pet)) < 0)
			return null;
		return pet;
	}

	/**
	 * Builds a plain Unit of kind 4 rather than a Pet, holding only id, name and icon; origin must
	 * be non-null. For example, origin at pixel (50, 100) lands in cell (2, 4).
	 */
	public static Unit readSprite(Packet packet, Unit origin) {
		byte typeCode;
		if ((typeCode = packet.readByte()) < 0)
			return null;
		Unit unit = new Unit((byte)4);
		unit.id = typeCode;
		unit.name = packet.readString();
		unit.iconId = packet.readInt();
		// pixel position to 24-pixel cells
		unit.setCellPos(origin.posX / 24, origin.posY / 24);
		return unit;
	}

	/**
	 * True when any bit of the mask is set, so a mask with several bits matches on any overlap.
	 */
	public final boolean hasFlag(int flag) {
		if ((flags & flag) != 0)
			return true;
		return false;
	}

	/**
	 * Refuses a role only when it is not 1, its bit is set in flags and its buff category is 26;
	 * every other case defers to Player2.
	 */
	public final boolean canReceive(int role) {
		if (role != 1 && hasFlag(role) && GameTables.getBuffCategory(role, true) == 26)
			return false;
		return super.canReceive(role);
	}

	/**
	 * Forces true for a flagged role other than 1 whose buff category is 25 or that equals
	 * bitFlag(30); otherwise defers to Player2.
	 */
	public final boolean hasEffect(int role) {
		if (role != 1 && hasFlag(role) && (GameTables.getBuffCategory(role, true) == 25 || role == GameTables.bitFlag(30)))
			return true;
		return super.hasEffect(role);
	}

	public final void addStat(int command, int delta) {
		switch (command) {
			case 83:
				reserve = (byte)MathUtil.clampAdd(reserve, delta, 0, 120);
				break;
			default:
				super.addStat(command, delta);
				break;
		}
	}

	/**
	 * Codes not handled here fall through to Player2. Code 29 is 65*stat7/10 + 3*stat6 + 100 +
	 * 20*(stat106-1) before bonuses; with stat7 20, stat6 10 and stat106 5 that gives
	 * 130+30+100+80 = 340. Code 30 follows the same pattern from stats 9, 10 and 106.
	 */
	public final int getStat(int field) {
		switch (field) {
			case 6:
				return computeStat(strength, 1, 2, (byte)1, 0, Short.MAX_VALUE, 92);
			case 7:
				return computeStat(vitality, 3, 4, (byte)1, 0, Short.MAX_VALUE, 93);
			case 8:
				return computeStat(agility, 5, 6, (byte)1, 0, Short.MAX_VALUE, 94);
			case 9:
				return computeStat(intellect, 7, 8, (byte)1, 0, Short.MAX_VALUE, 95);
			case 10:
				return computeStat(spirit, 9, 10, (byte)1, 0, Short.MAX_VALUE, 96);
			case 29:
				// hpBonus is passed through as the second argument of MathUtil.clampAdd, not added
				// to the base.
				return computeStatWithBonus(65 * getStat(7) / 10 + 3 * getStat(6) + 100 + 20 * (getStat(106) - 1), hpBonus, 11, 12, (byte)1, 1, 9999999, 90);
			case 30:
				return computeStatWithBonus(5 * getStat(9) + 2 * getStat(10) + 40 + 5 * (getStat(106) - 1), mpBonus, 13, 14, (byte)1, 1, 9999999, 91);
			case 43:
				return computeStatWithBonus(skillBase, hitBonus, 54, 24, (byte)1, 0, Short.MAX_VALUE, 0);
			case 44:
				return computeStatWithBonus(skillBase, dodgeBonus, 56, 26, (byte)1, 20, Short.MAX_VALUE, 0);
			case 32:
				return attackType;
			case 35:
			case 77: {
				byte currentLevel;
				// levelBonus is applied inside the bounds 1 and 99, but getBonus(1, 130) is added
				// afterwards, so the result can go above 99.
				int value = MathUtil.clampAdd((currentLevel = level) + 1, levelBonus, 1, 99);
				return value + getBonus(1, 130);
			}
			case 82:
				return element;
			case 83:
				return reserve;
			case 78:
				return 0;
			case 76:
				return 0;
			case 75:
				return 0;
			case 74: {
				int value = computeStatWithBonus(baseDefense, 0, 0, 0, (byte)1, 0, 1000000, 89);
				return MathUtil.clampAdd(value, 0, 0, 99999999);
			}
			case 73: {
				int value = computeStatWithBonus(baseAttack, 0, 0, 0, (byte)1, 0, 1000000, 89);
				return MathUtil.clampAdd(value, 0, 0, 99999999);
			}
			case 81:
				return 0;
		}
		return super.getStat(field);
	}

	/**
	 * Adds the flat bonus, then sums the pet's own percent and, when there is an owner, the
	 * owner's effect bonus and bonus for cause. Only a positive total is applied, using integer
	 * division: base 40, flat 10 and percent 25 give 50 + 12 = 62.
	 */
	private int computeStat(int base, int baseStat, int percentStat, byte kind, int extraA, int extraB, int cause) {
		int baseValue = base;
		int value = base + getBonus(1, baseStat);
		int percent = getBonus(1, percentStat);
		if (owner != null) {
			Player2 ownerRef = owner;
			int causeRef = cause;
			Player2 ownerCopy = ownerRef;
			percent = percent + ownerRef.getEffectBonus(causeRef, false) + owner.getBonus(1, cause);
		}
		if (percent > 0)
			value += value * percent / 100;
		int clamped;
		return clamped = MathUtil.clampAdd(value, 0, 0, Short.MAX_VALUE);
	}

	/**
	 * Same calculation as computeStat, but the owner's bonuses count only when cause is positive,
	 * so codes 43 and 44 (cause 0) use only the pet's own bonuses.
	 */
	private int computeStatWithBonus(int base, int low, int baseStat, int percentStat, byte kind, int extra, int high, int cause) {
		int value = base;
		int total = base + getBonus(1, baseStat);
		int percent = getBonus(1, percentStat);
		if (owner != null && cause > 0) {
			Player2 ownerRef = owner;
			int causeRef = cause;
			Player2 ownerCopy = ownerRef;
			percent = percent + ownerRef.getEffectBonus(causeRef, false) + owner.getBonus(1, cause);
		}
		if (percent > 0)
			total += total * percent / 100;
		int clamped;
		return clamped = MathUtil.clampAdd(total, low, extra, high);
	}

	private static void appendLine(String prefix, int value, StringBuffer buffer) {
		// Zero and negative values produce no line at all.
		if (value <= 0)
			return;
		buffer.append(new StringBuffer().append(prefix).append(value).append("\n").toString());
	}

	public final int daysLeft() {
		int days;
		// Division truncates partial days, and an expired pet reports 0 instead of a negative
		// count.
		if ((days = (int)((expireTime - System.currentTimeMillis()) / 86400000L)) < 0)
			days = 0;
		return days;
	}

	public final boolean isActive() {
		// A lock overrides expiry: a locked pet whose owner is ready counts as inactive even if it
		// has not expired.
		if (lockState > 0 && owner != null && AccountManager.isReady(owner))
			return false;
		if (expireTime > System.currentTimeMillis())
			return true;
		return false;
	}

	/**
	 * Returns true without network traffic for the account's active pet or a pet already marked
	 * with state 32. Otherwise it requests the record by data.itemId and marks state 32 only after
	 * refresh.
	 */
	public static boolean reload(Pet pet) {
		if (pet == null || pet.data == null)
			return false;
		if (pet == AccountManager.player.getActivePet())
			return true;
		if (pet.hasState(32))
			return true;
		Packet packet;
		if (!PacketBuilder.send(packet = PacketBuilder.requestById(pet.data.itemId)))
			return false;
		Packet packet2;
		if ((packet2 = PacketBuilder.receive()) == null)
			return false;
		// A negative result code is an error reply, so state 32 is not set and false is returned.
		if (readFields(packet2, pet) < 0)
			return false;
		if (pet != null)
			pet.refresh();
		pet.setState(true, 32);
		return true;
	}

	/**
	 * Same flow as reload, but the caller supplies the item id and arguments, data is not
	 * required, and a null request gives false.
	 */
	public static boolean reloadFrom(Pet pet, int itemId, Object[] args) {
		if (pet == null)
			return false;
		if (pet.hasState(32))
			return true;
		Packet packet;
		if ((packet = PacketBuilder.request(itemId, args)) == null)
			return false;
		if (!PacketBuilder.send(packet))
			return false;
		Packet packet2;
		if ((packet2 = PacketBuilder.receive()) == null)
			return false;
		if (readFields(packet2, pet) < 0)
			return false;
		if (pet != null)
			pet.refresh();
		pet.setState(true, 32);
		return true;
	}

	/**
	 * Steps run in this order: session check, card check, block for on-sale cards, optional cost
	 * confirmation and affordability check, name dialog, then send and receive. The local name
	 * changes only after a reply arrives.
	 */
	public static boolean rename(Pet pet) {
		if (!SessionChecker.checkSession())
			return false;
		if (pet == null)
			return false;
		if (pet == null || pet.data == null)
			return false;
		if (pet.data.isOnSale()) {
			MenuScreen.showAlert("Trân thú bày bán không thể sửa tên!");
			return false;
		}
		int cost;
		String message;
		// When limits[1] is zero or less the message is empty, so both the confirmation and the
		// affordability check are skipped.
		if (!MathUtil.isEmpty(message = (cost = limits[1]) <= 0 ? "" : new StringBuffer().append(GameUtils.fillPlaceholder("Sửa tên trân thú cần %U", ColorText.colorize(new StringBuffer().append(Unit.nameOfCode(limits[0])).append(cost).toString(), 16711680))).append("\n").toString())) {
			byte choice;
			// A choice of 20 cancels the rename.
			if ((choice = MenuScreen.showMessageTimed("Sửa tên trân thú ", new StringBuffer().append(message).append("Tiếp tục không? ").toString(), 3)) == 20)
				return false;
			int[] bonuses;
			int statA = (bonuses = AccountManager.calculateStatBonus(limits))[0];
			int statB = bonuses[1];
			int statC = bonuses[2];
			int copyB = statB;
			int copyA = statA;
			if (!Unit.checkAfford(statA, copyB, statC, false))
				return false;
		}
		Pet pet2 = pet;
		GameDialog dialog;
		Packet packet;
		if ((packet = GameDialog.awaitSession(dialog = GameDialog.createRenameCompanionDialog(pet.name))) == null)
			return false;
		String newName;
		if (MathUtil.isEmpty(newName = packet.readString()))
			return false;
		Packet packet2;
		if (!PacketBuilder.send(packet2 = PacketBuilder.requestRename(pet.data.itemId, newName)))
			return false;
		Packet packet3;
		if ((packet3 = PacketBuilder.receive()) == null)
			return false;
		// The reply carries three ints that are read in order and passed to Unit.applyCost.
		Unit.applyCost(packet3.readInt(), packet3.readInt(), packet3.readInt(), null);
		String name = newName;
		Pet pet3 = pet;
		pet.name = name;
		// The card's name is updated too, so collectPets and fromData pick up the new name.
		pet.data.name = newName;
		return true;
	}

	/**
	 * Scans inventory indices 0 through lastIndex inclusive and keeps category 32 cards. Returns
	 * null when the owner or inventory is missing, and an empty vector when there are no matches.
	 */
	public static Vector collectPets(Player2 owner) {
		if (owner == null)
			return null;
		Inventory inventory;
		if ((inventory = owner.inventory) == null)
			return null;
		Vector vector = new Vector();
		for (int i = 0; i <= inventory.lastIndex; i++) {
			Card card;
			if ((card = inventory.getCard(i)) != null && card.category == 32) {
				Player2 player = owner;
				Card cardItem = card;
				Pet petItem;
				if (card == null) {
					petItem = null;
				} else {
					Object unused = null;
					Pet pet2;
					// For the account's own player, a card with itemId 1 reuses the live active
					// pet instead of building a copy.
					if (cardItem.itemId == 1) {
						if (player == AccountManager.player)
							pet2 = (Pet)player.getActivePet();
						else
							pet2 = fromData(cardItem, player);
					} else
						pet2 = fromData(cardItem, player);
					// Attaching the card lets reload and rename find the item id later.
					pet2.data = cardItem;
					petItem = pet2;
				}
				vector.addElement(petItem);
			}
		}
		return vector;
	}

	/**
	 * Copies only name, grade, icon and quality (stored in element), then builds the animation;
	 * the stats keep their defaults until the full record is read.
	 */
	private static Pet fromData(Card card, Player2 owner) {
		Pet pet = new Pet(owner);
		Pet pet2 = pet;
		String name = card.name;
		Pet pet3 = pet;
		pet.name = name;
		byte level = card.grade;
		Pet pet4 = pet2;
		pet2.grade = level;
		short price = card.iconId;
		Pet pet5 = pet2;
		pet2.iconId = price;
		pet2.element = card.quality;
		Animation sprite = pet2.createAnimation(false);
		Pet pet6 = pet2;
		pet2.animation = sprite;
		return pet2;
	}

	/**
	 * Only runs when flags is positive, so zero or negative flags give an empty string. In inline
	 * mode with maxItems 3 and five flagged entries the output is "A, B, C...". Entries whose
	 * fight role is 30 are never colored.
	 */
	public final String describeSkills(boolean inline, int maxItems, boolean withValue) {
		String separator = "\n";
		if (inline)
			separator = ", ";
		StringBuffer buffer = new StringBuffer();
		if (flags > 0) {
			int count = 0;
			for (int skill = 1; skill <= 30; skill++) {
				boolean set;
				if (set = hasFlag(GameTables.bitFlag(skill))) {
					if (inline && maxItems > 0 && count >= maxItems) {
						buffer.append("...");
						break;
					}
					String suffix = "";
					if (withValue)
						suffix = new StringBuffer().append(": ").append(GameTables.getBuffTextName(skill)).toString();
					if (GameTables.getFightRole(skill) == 30) {
						if (count > 0)
							buffer.append(separator);
						buffer.append(new StringBuffer().append(GameTables.getBuffName(skill)).append(suffix).toString());
					} else if (withValue) {
						if (count > 0)
							buffer.append(separator);
						buffer.append(new StringBuffer().append(ColorText.colorize(GameTables.getBuffName(skill), 65280)).append(suffix).toString());
					} else {
						if (count > 0)
							buffer.append(separator);
						buffer.append(new StringBuffer().append(GameTables.getBuffName(skill)).append(suffix).toString());
					}
					count++;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Lists quality, attack type, name, type, the positive primary stats, star ratings, talents
	 * and up to three flagged entries with values.
	 */
	public final String describeFull() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(new StringBuffer().append("Phẩm chất: ").append(ColorText.colorize(GameTables.getQualityName(element, true), GameTables.getQualityColor((int)element))).append("\n").toString());
		buffer.append(new StringBuffer().append("Loại tấn công: ").append(GameTables.getFightRole(attackType)).append("\n").toString());
		buffer.append(new StringBuffer().append("Tên: ").append(name).append("\n").toString());
		buffer.append(new StringBuffer().append("Loại: ").append(GameTables.getTypeName(type)).append("\n").toString());
		appendLine("Sức Mạnh: ", strength, buffer);
		appendLine("Thể Lực: ", vitality, buffer);
		appendLine("Nhanh Nhẹn: ", agility, buffer);
		appendLine("Trí Lực: ", intellect, buffer);
		appendLine("Cảm Trí: ", spirit, buffer);
		buffer.append(new StringBuffer().append("Trưởng Thành: ").append(AccountManager.getStarRating(growth)).append("\n").toString());
		buffer.append(new StringBuffer().append("Lĩnh Ngộ: ").append(AccountManager.getStarRating(comprehension)).append("\n").toString());
		buffer.append(new StringBuffer().append("Kĩ năng thiên phú: ").append(talentA).append(",").append(talentB).append("\n").toString());
		Object unused = null;
		String skills;
		if (!MathUtil.isEmpty(skills = describeSkills(true, 3, true)))
			skills = new StringBuffer().append("Trạng thái bẩm sinh  : \n").append(skills).toString();
		buffer.append(skills);
		return buffer.toString();
	}

	/**
	 * Lists name, type, talents and every flagged entry inline, without values.
	 */
	public final String describeShort() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(new StringBuffer().append("Tên: ").append(name).append("\n").toString());
		buffer.append(new StringBuffer().append("Loại: ").append(GameTables.getTypeName(type)).append("\n").toString());
		buffer.append(new StringBuffer().append("Kĩ năng thiên phú: ").append(talentA).append(",").append(talentB).append("\n").toString());
		Object unused = null;
		String skills;
		if (!MathUtil.isEmpty(skills = describeSkills(true, 0, false)))
			skills = new StringBuffer().append("Trạng thái bẩm sinh : ").append(skills).toString();
		buffer.append(skills);
		return buffer.toString();
	}

	public final boolean hasSpecialEffect() {
		// The bitFlag(30) bit alone is enough to report a special effect.
		if (hasFlag(GameTables.bitFlag(30)))
			return true;
		return super.hasSpecialEffect();
	}

	/**
	 * Request 15514 carries the id. A negative status byte shows the server's text and returns
	 * null; otherwise readFields parses the rest into an ownerless pet and its result is not
	 * checked.
	 */
	public static Pet load(int id) {
		Packet packet;
		(packet = new Packet(15514)).writeInt(id);
		if (!PacketBuilder.send(packet))
			return null;
		Packet packet2;
		if ((packet2 = PacketBuilder.receive()) == null)
			return null;
		byte typeCode;
		if ((typeCode = packet2.readByte()) < 0) {
			MenuScreen.showAlert(packet2.readString());
			return null;
		}
		Pet pet = new Pet(null);
		readFields(packet2, pet);
		return pet;
	}

	// --- Static init / cleanup ---

	public static void cinitclone() {
		limits = new int[]{12, 50};
	}

	public static void clears() {
		limits = null;
	}

	static {
		// Registers class 31, then fills limits so rename has its values.
		Static.regClass(31);
		cinitclone();
	}
}
