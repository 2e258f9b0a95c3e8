/*
 * Models one game item on the client. It decodes item records from a network Packet or a
 * DataInputStream, holds their stats, effect slots and a bit set of flags, and builds the
 * Vietnamese tooltip and comparison text shown to the player. Decoding runs decodeBase and then
 * decodeDetail, where getCategoryGroup (derived from the type byte just read) picks which fields
 * follow on the wire. Every displayed effect value passes through applyBonus, which adds a star
 * percentage only for locked items and effects outside the isNonStackable list. tryLoadDetail and
 * tryLoadFrom fetch missing detail once, mark flag 1024, then open a dialog built by getFullText.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Item3 {
	/**
	 * Read as a signed byte by read and decodeItem, but as a short by decodeBase. getShortText
	 * uses it as the header level, treating values of 1 or less as 0.
	 */
	public short category;
	public short durability;
	public byte rank;
	public short gemId;
	public short gemLevel;
	/**
	 * Starts at -1, so hasValidUse (0..29) is false until a record sets it. Value 17 makes
	 * decodeBase read a 32-bit expiry and switches the texts to VIP wording without lock or
	 * durability lines. Values 8 and 10 route getScaledBase through Player.adjustDurability.
	 */
	public short useType = -1;
	/**
	 * Bit set tested by the helpers below: 1 isTimed, 2 isLocked, 4 isNoTrade, 8 hasFlag8, 16
	 * isAppraisable, 32 isNoUpgrade, 64 hasFlag64, 256 favorite, 1024 detail already loaded, 2048
	 * hidden, 4096 isSealed.
	 */
	public short flags;
	/**
	 * Absolute time in milliseconds set by setExpireMinutes. Any value of 0 or less, including
	 * this default of -1, makes isExpired return false.
	 */
	public long expireTime = -1;
	/**
	 * Each effect slot is an id (read as an unsigned byte) with a signed value. Only decodeExtra
	 * sets the Extra part. Id 0 marks an empty slot, and the text builders skip it.
	 */
	public short effect1Id,effect1Value,effect1Extra;
	public short effect2Id,effect2Value,effect2Extra;
	public short effect3Id,effect3Value,effect3Extra;
	/**
	 * The lock slots are decoded and displayed like the effect slots. Unless the id is 121 or 131,
	 * their text gets the "(Cần khóa)" suffix or GameStrings text 132, depending on isLocked.
	 */
	public short lockEffect1Id,lockEffect1Value,lockEffect1Extra;
	public short lockEffect2Id,lockEffect2Value,lockEffect2Extra;
	/**
	 * Holds an unsigned 16-bit code (0..65535) because every reader masks the short with 0xFFFF.
	 */
	public int itemCode;
	public String name = "";
	public short weight;
	public short iconIndex;
	/**
	 * getExtraText hides this when it is null, empty or "0". getEffectSummary appends the raw
	 * field instead.
	 */
	private String extraText = "";
	public byte type,grade;
	public byte levelReq;
	/**
	 * Compared against Player.getStat ids 6 to 10 in checkRequirements and getFullText. Only
	 * decodeDetail groups 1 and 2 set them.
	 */
	private short reqStrength,reqStamina,reqAgility,reqIntellect,reqSpirit;
	
	/**
	 * Filled only for category group 1. precision is exposed unsigned through getAccuracy.
	 * attackCount is shown to the player as one more than stored.
	 */
	private byte evasion,attackCount,precision;
	public short minAttack,maxAttack,slashDefense,pierceDefense,magicDefense;
	public byte extendHits,range;
	public int baseValue;
	/**
	 * Unsigned byte 0..255. getScaledBase uses it as the durability maximum, and tryLoadDetail and
	 * copyTo copy it into durability.
	 */
	public short baseStat;
	public int value;
	/**
	 * Any nonzero value makes isAutoLocked, and therefore isLocked, true.
	 */
	private int bound;
	public int stackCount;
	private int useLimit;
	/**
	 * Read back unsigned through getUpgradeLevel. getSetBonusText also uses that value as the set
	 * id for AccountManager.getShape.
	 */
	private byte upgradeLevel;
	private short bonusA;
	private short bonusB;
	public String craftSkill = "";//kỹ năng hợp thành
	public byte vipReq;
	/**
	 * Star counts consumed by applyBonus. A starMax above 0 adds the star line in getFullText and
	 * selects the flagged effect description in compareText.
	 */
	public byte starMax,starCur;
	/**
	 * Decoded only for category group 2 items whose type is 12.
	 */
	public int comboA,comboB,comboC;

	public final int getUpgradeLevel() {
		// Masking turns the signed byte into 0..255, so a stored -56 reads as 200.
		return (upgradeLevel & 0xff);
	}
	
	private int getAccuracy() {
		return (precision & 0xff);
	}
	
	// true neu vat pham nay hoac trang bi cung bo dang mac co ki nang hop thanh
	public final boolean isSetActive()
	{
		if (hasCraftSkill())
		{
			return true;
		}
		// Besides the item's own craftSkill, any item equipped in one of the linked slot types
		// returned for this type also counts. The first match returns. A missing player or
		// equipment yields false.
		byte[] bySet = Inventory.getLinkedTypes(this.type);
		if (bySet != null && bySet.length > 0)
		{
			Player p = AccountManager.player;
			if (p != null && p.equipment != null)
			{
				for (int i = 0; i < bySet.length; i++)
				{
					Item3 item = p.equipment.getEquipped(bySet[i]);
					if (item != null && item.hasCraftSkill())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasCraftSkill()
	{
		if (!StringUtil.isEmpty(this.craftSkill))
		{
			return true;
		}
		return false;
	}

	/**
	 * The tests run in order, so type 32 maps to group 3 before any range check. Examples: type 24
	 * gives 1, type 27 gives 4, type 12 falls through to 2. decodeDetail, decodeStats,
	 * checkRequirements and getFullText all branch on this group, so changing a mapping changes
	 * the wire layout that is read.
	 */
	public final byte getCategoryGroup() {
		if (this.type == 32) {
			return 3;
		}
		if (this.type == 30) {
			return 6;
		}
		if (this.type == 25 || this.type == 29 || this.type == 33) {
			return 5;
		}
		if ((this.type >= 13 && this.type <= 24) || this.type == 34) {
			return 1;
		}
		if ((this.type >= 26 && this.type <= 28) || this.type == 31) {
			return 4;
		}
		return 2;
	}
	
	public int getValue() {
		return this.value;
	}

	public int getKind() {
		return 2;
	}

	/**
	 * Yields the durability maximum shown after the slash in getFullText. The raw baseStat is
	 * returned when there is no player or useType lies outside 0..29.
	 */
	public final int getScaledBase(Player pl) {
	    int v = this.baseStat;
	    if (pl == null) {
	        return v;
	    }
	    if (!hasValidUse()) {
	        return v;
	    }
	    int key = this.useType;
	    if (key == 8 || key == 10) {
	        v = pl.adjustDurability(v, this.useType);
	    } else {
	        int p = pl.getBonus(1, 142);
	        p += pl.getSkillBonus(142, false);
	        if (p > 0) {
	            // Integer percentage on top of the base. For baseStat 200 with a combined bonus of
	            // 15, 200 * 15 / 100 = 30, giving 230. A total of 0 or less leaves the base
	            // unchanged.
	            v += (v * p / 100);
	        }
	    }
	    return v;
	}

	public static Item3 read(DataInputStream dis) throws IOException {
		Item3 item = new Item3();
		// The mask reads the code unsigned, so a raw short of -1 becomes 65535.
		item.itemCode = dis.readShort()& 0xFFFF;
		item.category = dis.readByte();
		item.name = dis.readUTF();
		item.iconIndex = StringUtil.toUnsigned(dis.readByte());
		item.grade = dis.readByte();
		return item;
	}

	/**
	 * Same leading layout as read, followed by type and useType. The Packet accessors replace the
	 * stream calls, and the name is read with readString rather than readUTF.
	 */
	public static Item3 decodeItem(Packet p) {
		Item3 item = new Item3();
		item.itemCode = p.readShort() & 0xFFFF;
		item.category = p.readByte();
		item.name = p.readString();
		item.iconIndex = StringUtil.toUnsigned(p.readByte());
		item.grade = p.readByte();
		item.type = p.readByte();
		item.useType =  p.readShort();
		return item;
	}

	public static Item3 decodeNew(Packet p) {
		Item3 item = new Item3();
		decodeInto(item, p);
		return item;
	}
	public static void decodeInto(Item3 item, Packet p) {
		// Base and detail are read back to back from one packet. Any exception is swallowed, so
		// the item keeps whatever fields were set before the failure.
		try {
			decodeBase(item, p);
			decodeDetail(item, p);
		} catch (Exception e) {
		}
	}

	// doc phan co ban: do ben, kham nam, co va thoi han
	protected static void decodeBase(Item3 item, Packet p) {
		if (item == null) {
			return;
		}
		// Field order here is the wire order. Inserting or reordering a read shifts every later
		// field, including those read by decodeDetail.
		item.category = p.readShort();
		item.durability = p.readShort();
		item.rank = p.readByte();
		item.gemId = StringUtil.toUnsigned(p.readByte());
		item.gemLevel = p.readShort();
		item.useType = p.readShort();
		item.flags = p.readByte();
		// Timed items carry a remaining time in minutes. useType 17 reads it as a signed int, and
		// all other use types read an unsigned short (up to 65535 minutes).
		if (item.isTimed()) {
			if (item.useType == 17) {
				item.setExpireMinutes(p.readInt());
				return;
			}
			item.setExpireMinutes(p.readShort() & 0xFFFF);
		}
	}

	public final void setExpireMinutes(int minutes) {
		// The product is taken as a long, so large minute counts do not overflow. For 90 minutes
		// the expiry is now plus 5,400,000 ms.
		this.expireTime = System.currentTimeMillis() + ((long) minutes) * 60000;
	}

	public static void decodeDetail(Item3 item, Packet p) {
		if (item == null) {
			return;
		}
		// type must be read before anything else because getCategoryGroup derives the layout of
		// the rest of the record from it.
		item.type = p.readByte();
		byte category = item.getCategoryGroup();
		switch (category) {
		// Group 3 (type 32) records carry no item code or stack count. The code is fixed at 24,
		// and the record ends after vipReq.
		case 3: {
			item.itemCode = 24;
			item.name = p.readString();
			item.iconIndex = StringUtil.toUnsigned(p.readByte());
			item.extraText = p.readString();
			item.grade = p.readByte();
			item.bound = p.readByte();
			item.weight = p.readShort();
			item.levelReq = p.readByte();
			item.vipReq = p.readByte();
			return;
		}
		}
		// Common header for every other group: code, name, icon, extra text, grade, bound and
		// stackCount, in that order.
		item.itemCode = (p.readShort() & 0xFFFF);
		item.name = p.readString();
		item.iconIndex = StringUtil.toUnsigned(p.readByte());
		item.extraText = p.readString();
		item.grade = p.readByte();
		item.bound = p.readByte();
		item.stackCount = p.readByte();
		switch (category) {
		case 1: {
			item.weight = p.readShort();
			item.baseValue = (p.readShort() & 0xFFFF);
			item.baseStat = StringUtil.toUnsigned(p.readByte());
			item.value = p.readInt();
			item.useLimit = p.readByte();
			item.upgradeLevel = p.readByte();
			item.levelReq = p.readByte();
			item.reqStrength = p.readShort();
			item.reqStamina = p.readShort();
			item.reqAgility = p.readShort();
			item.reqIntellect = p.readShort();
			item.reqSpirit = p.readShort();
			// Reads the shared stat block, including the group 1 attack fields. precision follows
			// it only in group 1, so the two group layouts differ after the stats.
			item.decodeStats(item, p);
			item.precision = p.readByte();
			item.vipReq = p.readByte();
			return;
			}
		case 2: {
			item.weight = p.readShort();
			item.baseValue = (p.readShort() & 0xFFFF);
			item.baseStat = StringUtil.toUnsigned(p.readByte());
			item.value = p.readInt();
			item.useLimit = p.readByte();
			item.upgradeLevel = p.readByte();
			item.levelReq = p.readByte();
			item.reqStrength = p.readShort();
			item.reqStamina = p.readShort();
			item.reqAgility = p.readShort();
			item.reqIntellect = p.readShort();
			item.reqSpirit = p.readShort();
			item.decodeStats(item, p);
			// Only type 12 carries three extra ints before vipReq. Other group 2 types go straight
			// to vipReq.
			if (item.type == 12) {
				item.comboA = p.readInt();
				item.comboB = p.readInt();
				item.comboC = p.readInt();
			}
			item.vipReq = p.readByte();
			return;
			}
		case 4: {
			item.levelReq = p.readByte();
			item.baseValue = (p.readShort() & 0xFFFF);
			item.baseStat = StringUtil.toUnsigned(p.readByte());
			item.value = p.readInt();
			item.extendHits = p.readByte();
			item.range = p.readByte();
			item.effect1Id = StringUtil.toUnsigned(p.readByte());
			item.effect1Value = p.readShort();
			item.effect2Id = StringUtil.toUnsigned(p.readByte());
			item.effect2Value = p.readShort();
			item.vipReq = p.readByte();
			return;
		}
		// Group 5 records end after value. Group 6 also reads a single effect slot.
		case 5:
		case 7:
			item.value = p.readInt();
			break;
		case 6:
			item.value = p.readInt();
			item.effect1Id = StringUtil.toUnsigned(p.readByte());
			item.effect1Value = p.readShort();
			return;
		}
	}
	
	private static void decodeStats(Item3 item, Packet p) {
		// The group is computed from type, which decodeDetail has already set, and it decides
		// whether the four attack fields are present.
		byte cara = item.getCategoryGroup();
		item.slashDefense = p.readShort();
		item.pierceDefense = p.readShort();
		item.magicDefense = p.readShort();
		item.effect1Id = StringUtil.toUnsigned(p.readByte());
		item.effect1Value = p.readShort();
		item.effect2Id = StringUtil.toUnsigned(p.readByte());
		item.effect2Value = p.readShort();
		item.effect3Id = StringUtil.toUnsigned(p.readByte());
		item.effect3Value = p.readShort();
		// craftSkill sits between the normal and the lock effect slots on the wire.
		item.craftSkill = p.readString();
		item.lockEffect1Id = StringUtil.toUnsigned(p.readByte());
		item.lockEffect1Value = p.readShort();
		item.lockEffect2Id = StringUtil.toUnsigned(p.readByte());
		item.lockEffect2Value = p.readShort();
		// Only group 1 items carry evasion, attack count and the attack range. The star bytes
		// always close the block.
		if (cara == 1) {
			item.evasion = p.readByte();
			item.attackCount = p.readByte();
			item.minAttack = p.readShort();
			item.maxAttack= p.readShort();
		}
		item.starMax = p.readByte();
		item.starCur = p.readByte();
	}

	public static void decodeExtra(Item3 item, Packet p) {
		// Reads value and extra pairs for all five slots in slot order, overwriting the values set
		// by decodeStats. The slot ids are left as they are.
		item.effect1Value = p.readShort();
		item.effect1Extra = p.readShort();
		item.effect2Value = p.readShort();
		item.effect2Extra = p.readShort();
		item.effect3Value = p.readShort();
		item.effect3Extra = p.readShort();
		item.lockEffect1Value = p.readShort();
		item.lockEffect1Extra = p.readShort();
		item.lockEffect2Value = p.readShort();
		item.lockEffect2Extra = p.readShort();
	}
	
	public final void copyTo(Item3 dst) {
		// durability is taken from baseStat, so a copy starts at its maximum durability. category,
		// useType, flags and expireTime are not copied here; copyBasicTo copies those.
		dst.durability = this.baseStat;
		dst.rank = this.rank;
		dst.gemId = this.gemId;
		dst.gemLevel = this.gemLevel;
		dst.itemCode = this.itemCode;
		dst.name = this.name;
		dst.weight = this.weight;
		dst.iconIndex = this.iconIndex;
		dst.extraText = this.extraText;
		dst.type = this.type;
		dst.grade = this.grade;
		dst.levelReq = this.levelReq;
		dst.reqStrength = this.reqStrength;
		dst.reqStamina = this.reqStamina;
		dst.reqAgility = this.reqAgility;
		dst.reqIntellect = this.reqIntellect;
		dst.reqSpirit = this.reqSpirit;
		dst.evasion = this.evasion;
		dst.attackCount = this.attackCount;
		dst.minAttack = this.minAttack;
		dst.maxAttack = this.maxAttack;
		dst.slashDefense = this.slashDefense;
		dst.pierceDefense = this.pierceDefense;
		dst.magicDefense = this.magicDefense;
		dst.precision = this.precision;
		dst.extendHits = this.extendHits;
		dst.range = this.range;
		copyEffectsTo(dst);
		dst.craftSkill = this.craftSkill;
		dst.baseValue = this.baseValue;
		dst.baseStat = this.baseStat;
		dst.value = this.value;
		dst.bound = this.bound;
		dst.stackCount = this.stackCount;
		dst.useLimit = this.useLimit;
		dst.upgradeLevel = this.upgradeLevel;
		dst.bonusA = this.bonusA;
		dst.bonusB = this.bonusB;
		dst.comboA = this.comboA;
		dst.comboB = this.comboB;
		dst.comboC = this.comboC;
		dst.vipReq = this.vipReq;
		dst.starMax = this.starMax;
		dst.starCur = this.starCur;
	}

	public final void copyEffectsTo(Item3 dst) {
		dst.effect1Id = this.effect1Id;
		dst.effect1Value = this.effect1Value;
		dst.effect1Extra = this.effect1Extra;
		dst.effect2Id = this.effect2Id;
		dst.effect2Value = this.effect2Value;
		dst.effect2Extra = this.effect2Extra;
		dst.effect3Id = this.effect3Id;
		dst.effect3Value = this.effect3Value;
		dst.effect3Extra = this.effect3Extra;
		dst.lockEffect1Id = this.lockEffect1Id;
		dst.lockEffect1Value = this.lockEffect1Value;
		dst.lockEffect1Extra = this.lockEffect1Extra;
		dst.lockEffect2Id = this.lockEffect2Id;
		dst.lockEffect2Value = this.lockEffect2Value;
		dst.lockEffect2Extra = this.lockEffect2Extra;
	}

	/**
	 * The clone gets its fields only from copyTo, so category, useType, flags and expireTime keep
	 * their defaults (0, -1, 0, -1) unless copyBasicTo is called on it as well.
	 */
	public final Item3 clone() {
		Item3 item = new Item3();
		copyTo(item);
		return item;
	}
	//sao chep co ban
	public final void copyBasicTo(Item3 dst) {
		if (dst == null) {
			return;
		}
		// Copies the fields set by decodeBase, which complements copyTo. A null destination is
		// ignored.
		dst.category = this.category;
		dst.durability = this.durability;
		dst.rank = this.rank;
		dst.gemId = this.gemId;
		dst.gemLevel = this.gemLevel;
		dst.useType = this.useType;
		dst.flags = this.flags;
		dst.expireTime = this.expireTime;
	}

	public final int getStatValue(int statId) {
		// Stat 9 reports the item type while durability lasts, and -400 once it is used up.
		if (statId == 9) {
			if (this.durability > 0) {
				return this.type;
			}
			return -400;
		}
		// A broken item, a timed item with flag 8, or a VIP item with flag 64 contributes 0 to
		// every stat other than 9. Unknown stat ids also return 0.
		if (this.durability <= 0) {
			return 0;
		}
		if (isTimed() && hasFlag8()) {
			return 0;
		}
		if (hasVipReq() && hasFlag64()) {
			return 0;
		}
		switch (statId) {
		case 1:
			return this.slashDefense;
		case 2:
			return this.pierceDefense;
		case 3:
			return this.magicDefense;
		case 4:
			return getAccuracy();
		case 5:
			return this.minAttack;
		case 6:
			return this.maxAttack;
		case 7: {
			// Type 24 reports -1 for attack count and evasion instead of the stored bytes.
			if (this.type == 24) {
				return -1;
			}
			return this.attackCount;
		}
		case 8: {
			if (this.type == 24) {
				return -1;
			}
			return this.evasion;
		}
		case 10: {
			return getUpgradeLevel();			
		}
	}
		
	return 0;
	}

	/**
	 * Lists the raw effect values of the three normal slots, without the star bonus and without
	 * the lock slots, one line each.
	 */
	public final String getEffectText() {
		StringBuffer sb = new StringBuffer();
		if (this.effect1Id > 0) {
			sb.append(new StringBuffer().append(GameTables.describePower(this.effect1Id, this.effect1Value)).append("\n").toString());
		}
		if (this.effect2Id > 0) {
			sb.append(new StringBuffer().append(GameTables.describePower(this.effect2Id, this.effect2Value)).append("\n").toString());
		}
		if (this.effect3Id > 0) {
			sb.append(new StringBuffer().append(GameTables.describePower(this.effect3Id, this.effect3Value)).append("\n").toString());
		}
		return sb.toString();
	}

	public final int getEffectBonus(int effectId) {
		// Each slot whose id matches adds its star-adjusted value, so duplicate ids sum. If no
		// slot matches the result is 0.
		int total = 0;
		if (this.effect1Id == effectId) {
			total = 0 + applyBonus(this.effect1Value, this.starMax, this.starCur, isLocked(),isNonStackable(this.effect1Id));
		}
		if (this.effect2Id == effectId) {
			total += applyBonus(this.effect2Value, this.starMax, this.starCur, isLocked(),isNonStackable(this.effect2Id)
		);
		}
		if (this.effect3Id == effectId) {
			total += applyBonus(this.effect3Value, this.starMax, this.starCur, isLocked(),isNonStackable(this.effect3Id));
		}
		return total;
	}
	
	// cong them phan tram theo sao, gioi han o 32767
	public static short applyBonus(short base, byte maxStar, byte curStar, boolean stackable, boolean isSpecial) {
		// The bonus applies only when both flags are true. Callers pass isLocked() and
		// isNonStackable(id), so an unlocked item, an effect in the isNonStackable list, or zero
		// stars returns the base unchanged.
		if (stackable == false || isSpecial == false) {
			return base;
		}
		if (maxStar <= 0) {
			return base;
		}
		if (curStar <= 0) {
			return base;
		}
		short absBase = base;
		if (base < 0) {
			absBase = (short) -absBase;
		}
		// Percentage of the magnitude, rounded half up. Base 100 with 5 max stars and 3 current
		// stars gives (100*5*3 + 50) / 100 = 15, so the result is 115.
		int scaled = (absBase * maxStar * curStar + 0x32) / 0x64;
		short bonus = (short) scaled;
		
		// Sums above 32767 are clamped to the short maximum instead of wrapping to a negative
		// value.
		if ( base + bonus > 0x7FFF) {
			return 0x7FFF; 
		}
		return (short) (base + bonus);
	}
	//cấp bậc
	 public final int getTierLevel() {
	        // Thresholds are checked from the top down. Rank 12 gives tier 2, rank 19 or more
	        // gives 4, and a rank below 7 gives 0.
	        if (this.rank >= 0x13) {
	            return 4;
	        }
	        if (this.rank >= 0xf) {
	            return 3;
	        }
	        if (this.rank >= 0xa) {
	            return 2;
	        }
	        if (this.rank >= 0x7) {
	            return 1;
	        }
	        return 0;
	    }
	 //Kiem tra khoa trang bi
	public final boolean isLocked()	
	{
		// Either a nonzero bound or flag bit 2 locks the item. setFlag can clear bit 2 but not the
		// bound lock.
		if (isAutoLocked())
		{
			return true;
		}
		if ((this.flags & 2) > 0)
		{
			return true;
		}
		return false;
	}

	private boolean isAutoLocked() {
		if(this.bound !=0)
		{
			return true;
		}
		return false;
	}

	public final boolean isNoTrade()
	{
		if ((this.flags & 4) > 0)
		{
			return true;
		}
		return false;
	}

	public final void setFavorite(boolean fav)
	{
		setFlag(fav, 256);
	}
	public final void setHidden(boolean val)
	{
		setFlag(val, 2048);
	}

	public final boolean isSealed()
	{
		if ((this.flags & 4096) > 0)
		{
			return true;
		}
		return false;
	}
	public final void setSealed(boolean val)
	{
		setFlag(val, 4096);
	}

	public final void setFlag(boolean set, int bit)
	{
		if (set)
		{
			// Bits are combined into the short field, so bit values must stay within its 16 bits;
			// all bits used here are 4096 or less.
			this.flags |= bit;
		}
		else
		{
			this.flags &= ~bit;
		}
	}
	public final boolean hasFlag(int bit)
	{
		if ((this.flags & bit) != 0)
		{
			return true;
		}
		return false;
	}

	public final boolean isProtected()
	{
		// An item counts as protected when it is marked no-trade (bit 4) or favorite (bit 256).
		if (!isNoTrade() && (this.flags & 256) <= 0)
		{
			return false;
		}
		return true;
	}

	 public final boolean isWearable() {
	        // Types 0 through 24, 32 and 34 count as wearable. compareText mode 0 and the rarity
	        // label in getFullText depend on this.
	        if (this.type >= 0 && this.type <= 0x18 || this.type == 0x20 || this.type == 0x22) {
	            return true;
	        }
	        return false;
	    }

	public final boolean hasValidUse() {
	    // Accepts 0..29. The -1 default and any value decoded outside that range fail, which
	    // disables durability scaling and set counting.
	    if (this.useType >= 0 && this.useType < 0x1e) {
	        return true;
	    }
	    return false;
	}

	public final boolean hasUseLimit() {
	    if (this.useLimit > 0) {
	        return true;
	    }
	    return false;
	}
	public final boolean isRareStack() {
	    // True only for permanent, tradable items with more than one in the stack.
	    if (isTimed()) {
	        return false;
	    }
	    if (isNoTrade()) {
	        return false;
	    }
	    if (this.stackCount > 1) {
	        return true;
	    }
	    return false;
	}

	public final boolean isMount() {
	    if (this.type == 32) {
	        return true;
	    }
	    return false;
	}

	public final boolean hasVipReq() {
	    if (this.vipReq > 0) {
	        return true;
	    }
	    return false;
	}
	public final boolean isSpecialA() {
	    if (this.effect1Id == 109) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode40002() {
	    if (this.itemCode == 40002) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode40008() {
	    if (this.itemCode == 40008) {
	        return true;
	    }
	    return false;
	}

	public final boolean isSpecialCode() {
	    // True when any one of the six code or effect checks matches.
	    if (!isCode40005() && !isCode40004() && !isEffect118() && !isCode40020() && !isSpecialPet() && !isCode42005()) {
	        return false;
	    }
	    return true;
	}

	public final boolean isSpecialPet() {
	    if (this.type == 31 && this.effect1Id == 177) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode40020() {
	    if (this.itemCode == 40020) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode40005() {
	    if (this.itemCode == 40005) {
	        return true;
	    }
	    return false;
	}
	public final boolean isCode40004() {
	        // Both codes 40004 and 40015 satisfy this check.
	        if ((this.itemCode == 40004) || (this.itemCode == 40015)) {
	            return true;
	        }
	        return false;
	    }

	 public final boolean isCode40000() {
	        if ((this.itemCode == 40000) || (this.itemCode == 40001)) {
	            return true;
	        }
	        return false;
	    }

	public final boolean isEffect118() {
	    if (this.effect1Id == 118) {
	        return true;
	    }
	    return false;
	}
	public final boolean isEffect112() {
	    if (this.effect1Id == 112) {
	        return true;
	    }
	    return false;
	}
	public final boolean isEffect100Range() {
	    if ((this.effect1Id == 100) || (this.effect1Id == 101) || (this.effect1Id == 102)) {
	        return true;
	    }
	    return false;
	}

	 public final boolean isAppraisable() {
	        if ((this.flags & 16) > 0) {
	            return true;
	        }
	        return false;
	    }
	//kiem tra thoi gian cua vat pham
	 public final boolean isTimed() {
	        if ((this.flags & 1) > 0) {
	            return true;
	        }
	        return false;
	    }
	 public final boolean hasFlag8() {
	        if ((this.flags & 8) > 0) {
	            return true;
	        }
	        return false;
	    }

	    public final boolean hasFlag64() {
	        if ((this.flags & 64) > 0) {
	            return true;
	        }
	        return false;
	    }
	//thoi gian het han cho trang bi
	public final boolean isExpired() {
	    // Expiry is compared against the current wall-clock time on every call, so the result
	    // changes as time passes without any field changing.
	    if (this.expireTime <= 0L) {
	        return false;
	    }
	    long remain = this.expireTime - System.currentTimeMillis();
	    if (remain > 0L) {
	        return false;
	    }
	    return true;
	}

	public final boolean isCode42000() {
	    if (this.itemCode == 42000) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode42001() {
	    if (this.itemCode == 42001) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode42004() {
	    if (this.itemCode == 42004) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode42005() {
	    if (this.itemCode == 42005) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode42002() {
	    if (this.itemCode == 42002) {
	        return true;
	    }
	    return false;
	}

	public final boolean isCode42003() {
	    if (this.itemCode == 42003) {
	        return true;
	    }
	    return false;
	}

	public final boolean isAllowedFor(int mode) {
	    // Mode 1 accepts types 27, 28 and 31, mode 2 accepts types 26 and 27, and mode 3 accepts
	    // everything. Any other mode returns false.
	    switch (mode) {        case 1: 
	    	if ((this.type != 27) && (this.type != 28) && (this.type != 31)) {
	        } else {
	            return true;
	        }
	        break;
	    case 2: {
	        if ((this.type == 27) || (this.type == 26)) {
	            return true;
	        }
	        break;
		}

	    case 3: {
	       return true;
	    }
	    }
	 	return false;
	}

	public final boolean hasEffect80() {
	    // Only the first two effect slots are examined; slot 3 is not checked.
	    if ((this.effect1Id == 80) || (this.effect1Id == 97)) {
	        return true;
	    }
	    if ((this.effect2Id == 80) || (this.effect2Id == 97)) {
	        return true;
	    }
	    return false;
	}
	public final String getExtraText() {
	    // Treats null, empty and "0" alike, so the text builders never print a lone "0".
	    if ((this.extraText == null) || (this.extraText.equals("")) || (this.extraText.equals("0"))) {
	        return "";
	    }
	    return this.extraText;
	}
	//dat chuoi phu
	public final void setExtraText(String val) {
	    this.extraText = val;
	}

	public static boolean checkRequirements(Player pl, Item3 vp, StringBuffer sb) {
	    // Returns false at once for a missing player or item. Otherwise every requirement is
	    // checked, so one call gathers all shortfalls into sb, which may be null when only the
	    // result is needed.
	    boolean ok = true;
	    if (vp == null) {
	        ok = false;
	    }
	    if (pl == null) {
	        ok = false;
	    }
	    if (!ok) {
	        return ok;
	    }
	    int val = pl.getStat(106);
	    if (val < vp.levelReq) {
	        if (sb != null) {
	            // The message states the shortfall: levelReq 30 against a player level of 25
	            // inserts 5.
	            sb.append(GameUtil.fillPlaceholder("Cấp không đủ, còn thiếu %U cấp\n", new StringBuffer().append(vp.levelReq - val).append("").toString()));
	        }
	        ok = false;
	    }
		// Group 4 items stop after the level check, so their attribute requirements are never
		// tested.
		if (vp.getCategoryGroup() == 4) {
	        return ok;
	    }
		val = pl.getStat(6);
	    if (val < vp.reqStrength) {
	        if (sb != null) {
	            sb.append(GameUtil.fillPlaceholder("Sức Mạnh không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(vp.reqStrength - val).append("").toString()));
	        }
	        ok = false;
	    }
	    val = pl.getStat(7);
	    if (val < vp.reqStamina) {
	        if (sb != null) {
	            sb.append(GameUtil.fillPlaceholder("Thể Lực không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(vp.reqStamina - val).append("").toString()));
	        }
	        ok = false;
	    }
	    val = pl.getStat(8);
	    if (val < vp.reqAgility) {
	        if (sb != null) {
	            sb.append(GameUtil.fillPlaceholder("Nhanh Nhẹn không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(vp.reqAgility - val).append("").toString()));
	        }
	        ok = false;
	    }
	    val = pl.getStat(9);
	    if (val < vp.reqIntellect) {
	        if (sb != null) {
	            sb.append(GameUtil.fillPlaceholder("Trí Lực không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(vp.reqIntellect - val).append("").toString()));
	        }
	        ok = false;
	    }
	    val = pl.getStat(10);
	    if (val < vp.reqSpirit) {
	        if (sb != null) {
	            sb.append(GameUtil.fillPlaceholder("Cảm Trí không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(vp.reqSpirit - val).append("").toString()));
	        }
	        ok = false;
	    }
	    return ok;
	}

	private static final String buildDiffText(short idOld, short valOld, short idNew, short valNew) {
	    // Builds an "old->new" line for one slot. It returns empty only when both ids are 0 or
	    // less. A side with no id or no description shows "Không có tác dụng".
	    if ((idOld <= 0) && (idNew <= 0)) {
	        return "";
	    }
	    String txtOld = GameTables.describePower(idOld, valOld);
	    if ((idOld <= 0) || (StringUtil.isEmpty(txtOld))) {
	        txtOld = "Không có tác dụng";
	    }
	    String txtNew = GameTables.describePower(idNew, valNew);
	    if ((idNew <= 0) || (StringUtil.isEmpty(txtNew))) {
	        txtNew = "Không có tác dụng";
	    }
	    if (!txtOld.equals(txtNew)) {
	        // Coloring happens only when the two texts differ. The old side stays uncolored when
	        // the ids match. The new side gets 16711680 when the id is unchanged but the value
	        // dropped, 11576954 for id 121, and 65280 otherwise.
	        int colorOld = 65280;
	        if (idOld == 121) {
	            colorOld = 11576954;
	        } else if (idOld == idNew) {
	            colorOld = -1;
	        }
	        int colorNew = 65280;
	        if (idNew == 121) {
	            colorNew = 11576954;
	        } else if (idNew == idOld && valNew < valOld) {
	            colorNew = 16711680;
	        }
	        if (colorOld >= 0) {
	            txtOld = ColorText.colorize(txtOld, colorOld);
	        }
	        if (colorNew >= 0) {
	            txtNew = ColorText.colorize(txtNew, colorNew);
	        }
	    }
	    return new StringBuffer().append(txtOld).append("->").append(txtNew).toString();
	}
	
	/**
	 * Same rules as buildDiffText, but the description also receives the extra value and the lock
	 * state of each side.
	 */
	private static final String buildDiffTextFlagged(short idOld, short valOld, short extraOld, boolean stackOld, short idNew, short valNew, short extraNew, boolean stackNew) {
	    if ((idOld <= 0) && (idNew <= 0)) {
	        return "";
	    }
	    String txtOld = GameTables.describePower(idOld, valOld, extraOld, stackOld);
	    if ((idOld <= 0) || (StringUtil.isEmpty(txtOld))) {
	        txtOld = "Không có tác dụng";
	    }
	    String txtNew = GameTables.describePower(idNew, valNew, extraNew, stackNew);
	    if ((idNew <= 0) || (StringUtil.isEmpty(txtNew))) {
	        txtNew = "Không có tác dụng";
	    }
	    if (!txtOld.equals(txtNew)) {
	        int colorOld = 65280;
	        if (idOld == 121) {
	            colorOld = 11576954;
	        } else if (idOld == idNew) {
	            colorOld = -1;
	        }
	        int colorNew = 65280;
	        if (idNew == 121) {
	            colorNew = 11576954;
	        } else if (idNew == idOld && valNew < valOld) {
	            colorNew = 16711680;
	        }
	        if (colorOld >= 0) {
	            txtOld = ColorText.colorize(txtOld, colorOld);
	        }
	        if (colorNew >= 0) {
	            txtNew = ColorText.colorize(txtNew, colorNew);
	        }
	    }
	    return new StringBuffer().append(txtOld).append("->").append(txtNew).toString();
	}

	public final  String getEffectLines() {
	    StringBuffer sb = new StringBuffer();
	    // Each slot is star-adjusted and kept only when its id is nonzero, the adjusted value is
	    // nonzero and the text is non-empty. Id 131 always produces empty text and is dropped.
	    short finalValue = applyBonus(this.effect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect1Id));
	    String text = getEffectLine(this.effect1Id, finalValue);
	    if ((this.effect1Id != 0) && (finalValue != 0) && (!StringUtil.isEmpty(text))) {
	        sb.append(ColorText.colorize(text, 65280));
	        sb.append("\n");
	    }
	    finalValue = applyBonus(this.effect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect2Id));
	    text = getEffectLine(this.effect2Id, finalValue);
	    if ((this.effect2Id != 0) && (finalValue != 0) && (!StringUtil.isEmpty(text))) {
	        sb.append(ColorText.colorize(text, 65280));
	        sb.append("\n");
	    }
	    finalValue = applyBonus(this.effect3Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect3Id));
	    text = getEffectLine(this.effect3Id, finalValue);
	    if ((this.effect3Id != 0) && (finalValue != 0) && (!StringUtil.isEmpty(text))) {
	        sb.append(ColorText.colorize(text, 65280));
	        sb.append("\n");
	    }
	    finalValue = applyBonus(this.lockEffect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect1Id));
	    text = getEffectLine(this.lockEffect1Id, finalValue);
	    if ((this.lockEffect1Id != 0) && (finalValue != 0) && (!StringUtil.isEmpty(text))) {
	        sb.append(ColorText.colorize(text, 65280));
	        sb.append("\n");
	    }
	    finalValue = applyBonus(this.lockEffect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect2Id));
	    text = getEffectLine(this.lockEffect2Id, finalValue);
	    if ((this.lockEffect2Id != 0) && (finalValue != 0) && (!StringUtil.isEmpty(text))) {
	        sb.append(ColorText.colorize(text, 65280));
	        sb.append("\n");
	    }
	    // craftSkill closes the list in its own color, after all five effect slots.
	    if (!StringUtil.isEmpty(this.craftSkill)) {
	        sb.append(ColorText.colorize(this.craftSkill, 16776960));
	        sb.append("\n");
	    }
	    return sb.toString();
	}
	// mode 1, 2: chi so sanh hieu ung; con lai: so sanh toan bo
	public static String compareText(Item3 itemNew, Item3 itemOld, byte mode) {
	    // Returns null when either item is missing, and in mode 0 when either is not wearable.
	    // Callers must handle null.
	    if ((itemOld == null) || (itemNew == null)) {
	        return null;
	    }
	    if ((mode == 0) && ((!itemOld.isWearable()) || (!itemNew.isWearable()))) {
	        return null;
	    }
	    String sep = " -> ";
	    String nl = "\n";
	    boolean lockOld = itemOld.isLocked();
	    boolean lockNew = itemNew.isLocked();
	    StringBuffer sb = new StringBuffer();
	    // Modes 1 and 2 print only effect differences and return early. Mode 2 also adds the star
	    // line and the craft skill line.
	    if ((mode == 1) || (mode == 2)) {
	        if (mode == 2) {
	            sb.append(GameUtil.formatArgs("Thăng sao: %U --> %U \n", 
	              new String[] { AccountManager.formatStars(itemOld.starCur, itemOld.starMax), AccountManager.formatStars(itemNew.starCur, itemNew.starMax) }));
	        }
	        String eff1Text;
	        // The flagged description, which includes the extra value and the lock state, is used
	        // only when both items have stars.
	        if ((itemOld.starMax > 0) && (itemNew.starMax > 0)) {
	            eff1Text = buildDiffTextFlagged(itemOld.effect1Id, itemOld.effect1Value, itemOld.effect1Extra, lockOld, itemNew.effect1Id, itemNew.effect1Value, itemNew.effect1Extra, lockNew);
	        } else {
	            eff1Text = buildDiffText(itemOld.effect1Id, itemOld.effect1Value, itemNew.effect1Id, itemNew.effect1Value);
	        }
	        // A slot is skipped only when both items hold id 131 there. An empty diff is skipped
	        // too.
	        if ((!StringUtil.isEmpty(eff1Text)) && ((itemOld.effect1Id != 131) || (itemNew.effect1Id != 131))) {
	            sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "1", eff1Text }));
	            sb.append("\n");
	        }
	        String eff2Text;
	        if ((itemOld.starMax > 0) && (itemNew.starMax > 0)) {
	            eff2Text = buildDiffTextFlagged(itemOld.effect2Id, itemOld.effect2Value, itemOld.effect2Extra, lockOld, itemNew.effect2Id, itemNew.effect2Value, itemNew.effect2Extra, lockNew);
	        } else {
	            eff2Text = buildDiffText(itemOld.effect2Id, itemOld.effect2Value, itemNew.effect2Id, itemNew.effect2Value);
	        }
	        if ((!StringUtil.isEmpty(eff2Text)) && ((itemOld.effect2Id != 131) || (itemNew.effect2Id != 131))) {
	            sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "2", eff2Text }));
	            sb.append("\n");
	        }
	        String eff3Text;
	        if ((itemOld.starMax > 0) && (itemNew.starMax > 0)) {
	            eff3Text = buildDiffTextFlagged(itemOld.effect3Id, itemOld.effect3Value, itemOld.effect3Extra, lockOld, itemNew.effect3Id, itemNew.effect3Value, itemNew.effect3Extra, lockNew);
	        } else {
	            eff3Text = buildDiffText(itemOld.effect3Id, itemOld.effect3Value, itemNew.effect3Id, itemNew.effect3Value);
	        }
	        if ((!StringUtil.isEmpty(eff3Text)) && ((itemOld.effect3Id != 131) || (itemNew.effect3Id != 131))) {
	            sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "3", eff3Text }));
	            sb.append("\n");
	        }
	        String lock1Text;
	        if ((itemOld.starMax > 0) && (itemNew.starMax > 0)) {
	            lock1Text = buildDiffTextFlagged(itemOld.lockEffect1Id, itemOld.lockEffect1Value, itemOld.lockEffect1Extra, lockOld, itemNew.lockEffect1Id, itemNew.lockEffect1Value, itemNew.lockEffect1Extra, lockNew);
	        } else {
	            lock1Text = buildDiffText(itemOld.lockEffect1Id, itemOld.lockEffect1Value, itemNew.lockEffect1Id, itemNew.lockEffect1Value);
	        }
	        if ((!StringUtil.isEmpty(lock1Text)) && ((itemOld.lockEffect1Id != 131) || (itemNew.lockEffect1Id != 131))) {
	            sb.append(GameUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[] { "1", lock1Text }));
	            sb.append("\n");
	        }
	        String lock2Text;
	        if ((itemOld.starMax > 0) && (itemNew.starMax > 0)) {
	            lock2Text = buildDiffTextFlagged(itemOld.lockEffect2Id, itemOld.lockEffect2Value, itemOld.lockEffect2Extra, lockOld, itemNew.lockEffect2Id, itemNew.lockEffect2Value, itemNew.lockEffect2Extra, lockNew);
	        } else {
	            lock2Text = buildDiffText(itemOld.lockEffect2Id, itemOld.lockEffect2Value, itemNew.lockEffect2Id, itemNew.lockEffect2Value);
	        }
	        if ((!StringUtil.isEmpty(lock2Text)) && ((itemOld.lockEffect2Id != 131) || (itemNew.lockEffect2Id != 131))) {
	            sb.append(GameUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[] { "2", lock2Text }));
	            sb.append("\n");
	        }
	        if ((mode == 2) && ((!StringUtil.isEmpty(itemOld.craftSkill)) || (!StringUtil.isEmpty(itemNew.craftSkill)))) {
	            sb.append(new StringBuffer().append("Kĩ năng hợp thành:").append(StringUtil.isEmpty(itemOld.craftSkill) ? "Không có tác dụng" : ColorText.colorize(itemOld.craftSkill, 16776960)).append("->").append(
	              StringUtil.isEmpty(itemNew.craftSkill) ? "Không có tác dụng" : ColorText.colorize(itemNew.craftSkill, 16776960)).toString());
	            sb.append("\n");
	        }
	        return sb.toString();
	    }
	    // Every other mode gives the full comparison: name line, stars (mode 0 only), level, and
	    // each stat that changed and is positive on the new item.
	    sb.append(itemOld.getBaseNameLine(true));
	    sb.append(sep);
	    sb.append(itemNew.getBaseNameLine(true));
	    sb.append(nl);
	    if (mode == 0) {
	        sb.append(GameUtil.formatArgs("Thăng sao: %U --> %U \n", 
	          new String[] { AccountManager.formatStars(itemOld.starCur, itemOld.starMax), AccountManager.formatStars(itemNew.starCur, itemNew.starMax) }));
	    }
	    sb.append(GameUtil.fillPlaceholder("Lv: %U", new StringBuffer().append(GameUtil.describeChange(itemOld.levelReq, itemNew.levelReq)).append(nl).toString()));
	    if ((itemOld.durability != itemNew.durability) && (itemNew.durability > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Độ bền: %U", new StringBuffer().append(GameUtil.describeChange(itemOld.durability, itemNew.durability)).append(nl).toString()));
	    }
	    if ((itemOld.attackCount != itemNew.attackCount) && (itemNew.attackCount != 0)) {
	        // The attack count is shown one higher than stored, matching getFullText: stored 2
	        // displays as 3.
	        sb.append(GameUtil.fillPlaceholder("Lần Tấn Công: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.attackCount + 1, itemNew.attackCount + 1)).append(nl).toString()));
	    }
	    sb.append(GameUtil.fillPlaceholder("Sát thương: %U", 
	      new StringBuffer().append(GameUtil.describeRange(itemOld.minAttack, itemOld.maxAttack, itemNew.minAttack, itemNew.maxAttack, "~")).append(nl).toString()));
	    if ((itemOld.slashDefense != itemNew.slashDefense) && (itemNew.slashDefense > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Hộ giáp chém: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.slashDefense, itemNew.slashDefense)).append(nl).toString()));
	    }
	    if ((itemOld.pierceDefense != itemNew.pierceDefense) && (itemNew.pierceDefense > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Hộ giáp đâm: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.pierceDefense, itemNew.pierceDefense)).append(nl).toString()));
	    }
	    if ((itemOld.magicDefense != itemNew.magicDefense) && (itemNew.magicDefense > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Hộ giáp ma pháp: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.magicDefense, itemNew.magicDefense)).append(nl).toString()));
	    }
	    if ((itemOld.getAccuracy() != itemNew.getAccuracy()) && (itemNew.getAccuracy() > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Chuẩn Xác vũ khí: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.getAccuracy(), itemNew.getAccuracy())).append(nl).toString()));
	    }
	    if ((itemOld.extendHits != itemNew.extendHits) && (itemNew.extendHits > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Hiệp duy trì: %U", 
	          new StringBuffer().append(GameUtil.describeChange(itemOld.extendHits, itemNew.extendHits)).append(nl).toString()));
	    }
	    if ((itemOld.range != itemNew.range) && (itemNew.range > 0)) {
	        sb.append(GameUtil.fillPlaceholder("Phạm vi: %U", 
	          new StringBuffer().append(GameTables.skillAreaName(itemOld.range)).append(sep).append(GameTables.skillAreaName(itemNew.range)).append(nl).toString()));
	    }
	    if ((itemOld.gemId != itemNew.gemId) || (itemOld.gemLevel != itemNew.gemLevel)) {
	        sb.append(GameUtil.fillPlaceholder("Hiệu ứng khảm nạm: %U", new StringBuffer().append(GameUtil.describeEffectChange(itemOld.gemId, itemOld.gemLevel, itemNew.gemId, itemNew.gemLevel)).append(nl).toString()));
	    }
	    // The slots are compared after the star bonus, so a lock change that alters only the bonus
	    // still produces a line.
	    short oldValue = applyBonus(itemOld.effect1Value, itemOld.starMax, itemOld.starCur, itemOld.isLocked(), isNonStackable(itemOld.effect1Id));
	    short newValue = applyBonus(itemNew.effect1Value, itemNew.starMax, itemNew.starCur, itemNew.isLocked(), isNonStackable(itemNew.effect1Id));
	    if ((itemOld.effect1Id != itemNew.effect1Id) || (oldValue != newValue)) {
	        sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "1", 
	          new StringBuffer().append(GameUtil.describeEffectChange(itemOld.effect1Id, oldValue, itemNew.effect1Id, newValue)).append(nl).toString() }));
	    }
	    oldValue = applyBonus(itemOld.effect2Value, itemOld.starMax, itemOld.starCur, itemOld.isLocked(), isNonStackable(itemOld.effect2Id));
	    newValue = applyBonus(itemNew.effect2Value, itemNew.starMax, itemNew.starCur, itemNew.isLocked(), isNonStackable(itemNew.effect2Id));
	    if ((itemOld.effect2Id != itemNew.effect2Id) || (oldValue != newValue)) {
	        sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "2", 
	          new StringBuffer().append(GameUtil.describeEffectChange(itemOld.effect2Id, oldValue, itemNew.effect2Id, newValue)).append(nl).toString() }));
	    }
	    oldValue = applyBonus(itemOld.effect3Value, itemOld.starMax, itemOld.starCur, itemOld.isLocked(), isNonStackable(itemOld.effect3Id));
	    newValue = applyBonus(itemNew.effect3Value, itemNew.starMax, itemNew.starCur, itemNew.isLocked(), isNonStackable(itemNew.effect3Id));
	    if ((itemOld.effect3Id != itemNew.effect3Id) || (oldValue != newValue)) {
	        sb.append(GameUtil.formatArgs("Hiệu ứng %U: %U", new String[] { "3", 
	          new StringBuffer().append(GameUtil.describeEffectChange(itemOld.effect3Id, oldValue, itemNew.effect3Id, newValue)).append(nl).toString() }));
	    }
	    oldValue = applyBonus(itemOld.lockEffect1Value, itemOld.starMax, itemOld.starCur, itemOld.isLocked(), isNonStackable(itemOld.lockEffect1Id));
	    newValue = applyBonus(itemNew.lockEffect1Value, itemNew.starMax, itemNew.starCur, itemNew.isLocked(), isNonStackable(itemNew.lockEffect1Id));
	    if ((itemOld.lockEffect1Id != itemNew.lockEffect1Id) || (oldValue != newValue)) {
	        sb.append(GameUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[] { "1", 
	          new StringBuffer().append(GameUtil.describeEffectChange(itemOld.lockEffect1Id, oldValue, itemNew.lockEffect1Id, newValue)).append(nl).toString() }));
	    }
	    oldValue = applyBonus(itemOld.lockEffect2Value, itemOld.starMax, itemOld.starCur, itemOld.isLocked(), isNonStackable(itemOld.lockEffect2Id));
	    newValue = applyBonus(itemNew.lockEffect2Value, itemNew.starMax, itemNew.starCur, itemNew.isLocked(), isNonStackable(itemNew.lockEffect2Id));
	    if ((itemOld.lockEffect2Id != itemNew.lockEffect2Id) || (oldValue != newValue)) {
	        sb.append(GameUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[] { "2", 
	          new StringBuffer().append(GameUtil.describeEffectChange(itemOld.lockEffect2Id, oldValue, itemNew.lockEffect2Id, newValue)).append(nl).toString() }));
	    }
	    if ((itemOld.hasCraftSkill()) || (itemNew.hasCraftSkill())) {
	        // The craft skill line uses the placeholder text for a side without a skill and colors
	        // each side by whether it has one.
	        sb.append(new StringBuffer().append("Kĩ năng hợp thành").append(ColorText.colorize(itemOld.getCraftText(), itemOld.hasCraftSkill() ? 65280 : 16439945)).append(" -> ").append(
	          ColorText.colorize(itemNew.getCraftText(), itemNew.hasCraftSkill() ? 65280 : 16439945)).append(nl).toString());
	    }
	    return sb.toString();
	}

	private String getCraftText() {
	    if (StringUtil.isEmpty(this.craftSkill)) {
	        return "Không có tác dụng";
	    }
	    return this.craftSkill;
	}
	//lay ti le thanh cong
	public final String getSuccessRateText(boolean duLieuCu) {
	    // Flag 32 suppresses the rate. Otherwise rank 0..2 shows 100% and any higher rank shows
	    // 50%, with a prefix chosen by the argument.
	    if (isNoUpgrade()) {
	        return "";
	    }
	    String prefix = duLieuCu ? "Tỉ lệ thành công" : "Tỉ lệ lần sau khảm thành công";
	    String cho = "";
	    if (this.rank < 3) {
	        cho = new StringBuffer().append(prefix).append("100%").toString();
	    } else {
	        cho = new StringBuffer().append(prefix).append("50%").toString();
	    }
	    return new StringBuffer().append("\n").append(ColorText.colorize(new StringBuffer().append("(").append(cho).append(")").toString(), 16776960)).toString();
	}

	public final boolean isNoUpgrade() {
	    if ((this.flags & 32) > 0) {
	        return true;
	    }
	    return false;
	}

	public final String getUpgradeText(boolean hienThiMau) {
	    // Empty unless both gemId and gemLevel are nonzero. Flag 32 appends the destroyed note
	    // instead of the rank, and hienThiMau adds "/useLimit" after the rank.
	    if ((this.gemId == 0) || (this.gemLevel == 0)) {
	        return "";
	    }
	    String effText = GameTables.describePower(this.gemId, this.gemLevel);
	    if (isNoUpgrade()) {
	        effText = new StringBuffer().append(effText).append("(Khảm nạm hủy hoại)").toString();
	    } else if (hienThiMau) {
	        effText = new StringBuffer().append(effText).append(GameUtil.fillPlaceholder("(Khảm %U)", new StringBuffer().append(this.rank).append("/").append(this.useLimit).toString())).toString();
	    } else {
	        effText = new StringBuffer().append(effText).append(GameUtil.fillPlaceholder("(Khảm %U)", new StringBuffer().append(this.rank).append("").toString())).toString();
	    }
	    return effText;
	}
	
	private String getSetBonusText(Player pl) {
	    StringBuffer sb = new StringBuffer();
	    // The unsigned upgrade level doubles as the set id. Zero or an empty shape table yields no
	    // set text.
	    int setId = getUpgradeLevel();
	    if (setId <= 0) {
	        return "";
	    }
	    short[] shape = AccountManager.getShape(setId);
	    if ((shape == null) || (shape.length <= 0)) {
	        return "";
	    }
	    int setCount = 0;
	    // setCount stays 0 without a valid useType or equipment, so no entry with a positive
	    // needCount can match.
	    if ((hasValidUse()) && (pl != null) && (pl.equipment != null)) {
	        setCount = pl.equipment.countSetPieces(setId);
	    }
	    sb.append(ColorText.colorize("Hiệu ứng đồ bộ : ", 16776960));
	    // moi muc gom 4 gia tri: so mon can, id hieu ung, gia tri, co chi danh cho VIP
	    for (int idx = 0; idx < shape.length;) {
	        // The table is consumed four values per entry, so its length must be a multiple of
	        // four.
	        short needCount = shape[(idx++)];
	        short effA = shape[(idx++)];
	        short effB = shape[(idx++)];
	        byte vipFlag = (byte)shape[(idx++)];
	        boolean vipOnly = vipFlag > 0;
	        boolean matched = false;
	        int nameColor = 11576954;
	        if ((pl != null) && (!vipOnly) && (setCount >= needCount)) {
	            matched = true;
	        }
	        int vipColor = 11576954;
	        // VIP-only entries match for the logged-in player through partner or VIP status, and
	        // for other players through their VIP level. In both cases enough pieces must be worn.
	        if ((pl != null) && (vipOnly)) {
	            if (pl.getId() == AccountManager.player.getId()) {
	                if ((AccountManager.isValidPartner(pl)) || (pl.getVipStatus() > 0)) {
	                    if (setCount >= needCount) {
	                        matched = true;
	                    }
	                }
	            } else if ((pl.getVipLevel() > 0) && (setCount >= needCount)) {
	                matched = true;
	            }
	        }
	        // Only matched entries switch both the name line and the VIP note away from 11576954.
	        if (matched) {
	            vipColor = 16777215;
	            nameColor = 65280;
	        }
	        String vipText = "";
	        if (vipOnly) {
	            vipText = " (Chỉ có tác dụng với VIP)";
	        }
	        sb.append("\n");
	        sb.append(ColorText.colorize(GameUtil.formatArgs("%U chiếc: %U", new String[] { new StringBuffer().append(needCount).append("").toString(), GameTables.describePower(effA, effB) }), nameColor));
	        sb.append(ColorText.colorize(vipText, vipColor));
	    }
	    return sb.toString();
	}
	
	private String getVipText(Player pl) {
	    // vipReq 1 uses the fixed "Chuyên dùng" label, and any other value fills GameStrings text
	    // 177 with the requirement.
	    String vipText = GameUtil.fillPlaceholder(GameStrings.getText(177), new StringBuffer().append(this.vipReq).append("").toString());
	    if (this.vipReq == 1) {
	        vipText = "Chuyên dùng";
	    }
	    boolean insufficient = false;
	    // The label is colored 16711680 when the player's VIP level is below the requirement or
	    // AccountManager reports the effect expired. A null player is never flagged.
	    if ((pl != null) && (pl.getVipLevel() < this.vipReq)) {
	        insufficient = true;
	    }
	    if (!insufficient) {
	        boolean expired = (pl != null) && (AccountManager.isEffectExpired(pl));
	        if (expired) {
	            insufficient = true;
	        }
	    }
	    String text = new StringBuffer().append("VIP").append(vipText).toString();
	    if (insufficient) {
	        return ColorText.colorize(text, 16711680);
	    }
	    return text;
	}

	public final String getDescription(Player pl) {
	    // Passes -1 as the width to GameUtil.joinLines and omits the name header.
	    return getFullText(pl, -1, false);	
}
	
	public String getDetailText(Player p, int width) {
	    return getFullText(p, width, false);
	}

	public String getFullText(Player p, int width, boolean isDetail) {
	    // Collects lines as {text, color-or-null} pairs in effects, joins them with
	    // GameUtil.joinLines at the given width, then appends the extra text and the set bonus
	    // text. Header lines go directly into temp.
	    StringBuffer temp = new StringBuffer();
	    Vector effects = new Vector();
	    byte pageType = 0;
	    pageType = getCategoryGroup();
	    
	    if (isDetail) {
	        temp.append(getBaseNameLine(false));
	        temp.append("\n");
	    }
	    // The star line is plain when the item is locked. Otherwise it is tinted and notes that
	    // stars, or their activation, need a lock; zero current stars shows as 0 of max.
	    if (this.starMax > 0) {
	        if (isLocked()) {
	            temp.append(new StringBuffer().append(AccountManager.formatStars(this.starCur, this.starMax)).append("\n").toString());
	        } else if (this.starCur <= 0) {
	            temp.append(ColorText.colorize(new StringBuffer().append(AccountManager.formatStars((byte) 0, this.starMax)).append(" (Thăng sao khóa)\n").toString(), 11576954));
	        } else {
	            temp.append(ColorText.colorize(new StringBuffer().append(AccountManager.formatStars(this.starCur, this.starMax)).append(" (Kích hoạt khóa)\n").toString(), 11576954));
	        }
	    }
	    // useType 17 items skip the lock, appraisal, type and rarity line entirely.
	    if (this.useType != 17) {
	        String txtLock = "Không khóa";
	        if (isAutoLocked()) {
	            txtLock = "Tự động khóa";
	        } else if (isLocked()) {
	            txtLock = "Đã khóa";
	        }
	        temp.append(txtLock);
	        if (isAppraisable()) {
	            temp.append(" Có thể giám định");
	        }
	        temp.append(new StringBuffer().append("    ").append(GameTables.itemTypeName(this.type)).toString());
	        if (isWearable()) {
	            temp.append(new StringBuffer().append("    ").append(ColorText.colorize(GameTables.rarityName(this.grade, isMount()), GameTables.colorForRarity(this.grade))).toString());
	        }
	        temp.append("\n");
	    }
	    // Mounts (type 32) stop after level and VIP, so none of the stat, effect, durability or
	    // time lines appear for them.
	    if (isMount()) {
	        temp.append(GameUtil.fillPlaceholder("Lv %U", new StringBuffer().append(this.levelReq).append("").toString()));
	        if (this.vipReq != 0) {
	            temp.append(getVipText(p));
	        }
	        return temp.toString();
	    }
	    if (pageType == 1) {
	        // Group 1 lines: the attack range shows only when both ends are nonzero, and the
	        // attack count is shown plus one.
	        if ((this.minAttack != 0) && (this.maxAttack != 0)) {
	            effects.addElement(new Object[] { GameUtil.fillPlaceholder("Tấn công: %U", new StringBuffer().append(this.minAttack).append("~").append(this.maxAttack).toString()), null });
	        }
	        if (getAccuracy() != 0) {
	            effects.addElement(new Object[] { GameUtil.fillPlaceholder("Chuẩn Xác: %U", new StringBuffer().append(getAccuracy()).append("").toString()), null });
	        }
	        if (this.attackCount != 0) {
	            effects.addElement(new Object[] { GameUtil.fillPlaceholder("Lần Tấn Công: %U lần", new StringBuffer().append(this.attackCount + 1).append("").toString()), null });
	        }
	        if (this.type != 24) {
	            effects.addElement(new Object[] { GameTables.attackTypeName(this.evasion), null });
	        }
	    }
	    if ((this.effect1Id != 0) && (this.effect1Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect1Id)) {
	            color = 11576954;
	        }
	        // Values are star-adjusted before display. Ids 121 and 131 use 11576954 instead of
	        // 65280.
	        short bonus = applyBonus(this.effect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect1Id));
	        effects.addElement(new Object[] { getEffectLine(this.effect1Id, bonus), new Integer(color) });
	    }
	    if ((this.effect2Id != 0) && (this.effect2Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect2Id)) {
	            color = 11576954;
	        }
	        short bonus = applyBonus(this.effect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect2Id));
	        effects.addElement(new Object[] { getEffectLine(this.effect2Id, bonus), new Integer(color) });
	    }
	    if ((this.effect3Id != 0) && (this.effect3Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect3Id)) {
	            color = 11576954;
	        }
	        short bonus = applyBonus(this.effect3Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect3Id));
	        effects.addElement(new Object[] { getEffectLine(this.effect3Id, bonus), new Integer(color) });
	    }
	    int color = 65280;
	    String suffix = "";
	    // Lock slot text gets "(Cần khóa)" and a tint while unlocked, or GameStrings text 132 once
	    // locked. useType 17 leaves both the suffix and the color at their defaults.
	    if (this.useType != 17) {
	        if (!isLocked()) {
	            color = 11576954;
	            suffix = "(Cần khóa)";
	        } else {
	            suffix = new StringBuffer().append("(").append(GameStrings.getText(132)).append(")").toString();
	        }
	    }
	    if ((this.lockEffect1Id != 0) && (this.lockEffect1Value != 0)) {
	        int curColor = color;
	        short bonusBase = applyBonus(this.lockEffect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect1Id));
	        String lockLine = getEffectLine(this.lockEffect1Id, bonusBase);
	        if (isSpecialEffect(this.lockEffect1Id)) {
	            curColor = 11576954;
	        } else {
	            lockLine = new StringBuffer().append(lockLine).append(suffix).toString();
	        }
	        if (!StringUtil.isEmpty(lockLine)) {
	            effects.addElement(new Object[] { lockLine, new Integer(curColor) });
	        }
	    }
	    if ((this.lockEffect2Id != 0) && (this.lockEffect2Value != 0)) {
	        int curColor = color;
	        short bonusVal = applyBonus(this.lockEffect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect2Id));
	        String lockLine = getEffectLine(this.lockEffect2Id, bonusVal);
	        if (isSpecialEffect(this.lockEffect2Id)) {
	            curColor = 11576954;
	        } else {
	            lockLine = new StringBuffer().append(lockLine).append(suffix).toString();
	        }
	        if (!StringUtil.isEmpty(lockLine)) {
	            effects.addElement(new Object[] { lockLine, new Integer(curColor) });
	        }
	    }
	    // The gem line is added even when getUpgradeText returns empty.
	    effects.addElement(new Object[] { getUpgradeText(false), new Integer(65280) });
	    if (!StringUtil.isEmpty(this.craftSkill)) {
	        effects.addElement(new Object[] { this.craftSkill, new Integer(16776960) });
	    }
	    String defenses = "";
	    // Defense values are concatenated into one "Hộ giáp" line, and nonzero values only.
	    if (this.slashDefense != 0) {
	        defenses = new StringBuffer().append(defenses).append("  ").append(GameUtil.fillPlaceholder("Chém %U", new StringBuffer().append(this.slashDefense).append("").toString())).toString();
	    }
	    if (this.pierceDefense != 0) {
	        defenses = new StringBuffer().append(defenses).append("  ").append(GameUtil.fillPlaceholder("Đâm %U", new StringBuffer().append(this.pierceDefense).append("").toString())).toString();
	    }
	    if (this.magicDefense != 0) {
	        defenses = new StringBuffer().append(defenses).append("  ").append(GameUtil.fillPlaceholder("MP %U", new StringBuffer().append(this.magicDefense).append("").toString())).toString();
	    }
	    if (!StringUtil.isEmpty(defenses)) {
	        effects.addElement(new Object[] { GameUtil.fillPlaceholder("Hộ giáp: %U", defenses), null });
	    }
	    String reqText = "";
	    // Each requirement the given player fails is colored 16711680. With a null player nothing
	    // is flagged.
	    if (this.levelReq != 0) {
	        boolean missingLv = false;
	        if ((p != null) && (p.getStat(106) < this.levelReq)) {
	            missingLv = true;
	        }
	        String text = GameUtil.fillPlaceholder(GameStrings.getText(177), new StringBuffer().append(this.levelReq).append("").toString());
	        reqText = new StringBuffer().append(reqText).append(missingLv ? ColorText.colorize(text, 16711680) : text).toString();
	    }
	    if ((this.vipReq != 0) && (this.useType != 17)) {
	        reqText = new StringBuffer().append(reqText).append(getVipText(p)).toString();
	    }
	    if (this.reqStrength != 0) {
	        boolean miss = false;
	        if ((p != null) && (p.getStat(6) < this.reqStrength)) {
	            miss = true;
	        }
	        String txt = GameUtil.fillPlaceholder("%U Sức Mạnh", new StringBuffer().append("  ").append(this.reqStrength).toString());
	        reqText = new StringBuffer().append(reqText).append(miss ? ColorText.colorize(txt, 16711680) : txt).toString();
	    }
	    if (this.reqStamina != 0) {
	        boolean miss = false;
	        if ((p != null) && (p.getStat(7) < this.reqStamina)) {
	            miss = true;
	        }
	        String txt = GameUtil.fillPlaceholder("%U Thể Lực", new StringBuffer().append("  ").append(this.reqStamina).toString());
	        reqText = new StringBuffer().append(reqText).append(miss ? ColorText.colorize(txt, 16711680) : txt).toString();
	    }
	    if (this.reqAgility != 0) {
	        boolean miss = false;
	        if ((p != null) && (p.getStat(8) < this.reqAgility)) {
	            miss = true;
	        }
	        String txt = GameUtil.fillPlaceholder("%U Nhanh Nhẹn", new StringBuffer().append("  ").append(this.reqAgility).toString());
	        reqText = new StringBuffer().append(reqText).append(miss ? ColorText.colorize(txt, 16711680) : txt).toString();
	    }
	    if (this.reqIntellect != 0) {
	        boolean miss = false;
	        if ((p != null) && (p.getStat(9) < this.reqIntellect)) {
	            miss = true;
	        }
	        String txt = GameUtil.fillPlaceholder("%U Trí Lực", new StringBuffer().append("  ").append(this.reqIntellect).toString());
	        reqText = new StringBuffer().append(reqText).append(miss ? ColorText.colorize(txt, 16711680) : txt).toString();
	    }
	    if (this.reqSpirit != 0) {
	        boolean miss = false;
	        if ((p != null) && (p.getStat(10) < this.reqSpirit)) {
	            miss = true;
	        }
	        String txt = GameUtil.fillPlaceholder("%U Cảm Trí", new StringBuffer().append("  ").append(this.reqSpirit).toString());
	        reqText = new StringBuffer().append(reqText).append(miss ? ColorText.colorize(txt, 16711680) : txt).toString();
	    }
	    if (!StringUtil.isEmpty(reqText)) {
	        effects.addElement(new Object[] { GameUtil.fillPlaceholder("Yêu cầu %U", reqText), null });
	    }
	    if (pageType == 4) {
	        // Group 4 shows the area name for any range of 0 or more, and the duration only when
	        // extendHits exceeds 1.
	        if (this.range >= 0) {
	            effects.addElement(new Object[] { GameUtil.fillPlaceholder("Phạm vi: %U", GameTables.skillAreaName(this.range)), null });
	        }
	        if (this.extendHits > 1) {
	            effects.addElement(new Object[] { GameUtil.fillPlaceholder("Kéo dài %U hiệp", new StringBuffer().append(this.extendHits).append("").toString()), null });
	        }
	    }
	    if (this.useType != 17) {
	        // Shows current durability over the scaled maximum. The line is omitted when the
	        // maximum is 0, and colored 16711680 once durability reaches 0 or less.
	        int dbVal = getScaledBase(p);
	        if (dbVal != 0) {
	            String txtDb = GameUtil.fillPlaceholder("Độ bền: %U", new StringBuffer().append(this.durability).append("/").append(dbVal).toString());
	            if (this.durability <= 0) {
	                effects.addElement(new Object[] { txtDb, new Integer(16711680) });
	            } else {
	                effects.addElement(new Object[] { txtDb, null });
	            }
	        }
	    }
	    if (isTimed()) {
	        int timeColor = 65280;
	        String txtTime = "Thời gian tác dụng: ";
	        if (this.useType == 17) {
	            txtTime = "Kì hạn VIP: ";
	        }
	        // Expired useType 17 items read as not activated when the player has no VIP level. All
	        // other expired items read as expired.
	        if (isExpired()) {
	            if ((this.useType == 17) && (p.getVipLevel() < 1)) {
	                txtTime = new StringBuffer().append(txtTime).append("Chưa kích hoạt").toString();
	            } else {
	                txtTime = new StringBuffer().append(txtTime).append("Đã hết hạn").toString();
	            }
	            timeColor = 16711680;
	        } else {
	            txtTime = new StringBuffer().append(txtTime).append(getRemainingTimeText()).toString();
	        }
	        effects.addElement(new Object[] { txtTime, new Integer(timeColor) });
	    }
	    temp.append(GameUtil.joinLines(effects, width));
	    Vector extraEffects = new Vector();
	    String extra = getExtraText();
	    if (!StringUtil.isEmpty(extra)) {
	        temp.append(extra);
	        temp.append("\n");
	    }
	    temp.append(getSetBonusText(p));
	    return temp.toString();
	}

	private static boolean isSpecialEffect(int effectId) {
	    if ((effectId == 121) || (effectId == 131)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Remaining time is rounded up to whole minutes: 90,001 ms gives 1 minute plus a remainder, so
	 * 2.
	 */
	protected String getRemainingTimeText() {
	    long remain = this.expireTime - System.currentTimeMillis();
	    if (remain <= 0L) {
	        return "";
	    }
	    int minutes = (int)(remain / 60000L);
	    if (remain % 60000L > 0L) {
	        minutes++;
	    }
	    return GameUtil.formatDuration(minutes, true);
	}
	
	protected String getEffectLine(int effectId, short value) {
	    // Effect 131 never produces text, so every builder that calls this helper hides it.
	    if (effectId == 131) {
	        return "";
	    }
	    return GameTables.describePower(effectId, value);
	}
	
	private String getHeaderText(int level) {
	    return ColorText.iconPrefix(this.iconIndex, this.grade, level);
	}
	
	public final String getBaseNameLine(boolean useColor) {
	    // The name is always colored by rarity. With useColor the icon header is prefixed at level
	    // 0.
	    int color = GameTables.colorForRarity(this.grade);
	    String txtName = ColorText.colorize(this.name, color);
	    if (!useColor) {
	        return txtName;
	    }
	    return new StringBuffer().append(getHeaderText(0)).append(txtName).toString();
	}
	
	public final String getNameLine() {
	    return getBaseNameLine(true);
	}
	
	public static String joinItemsText(Item3[] items) {
	    if (items == null) {
	        return "";
	    }
	    StringBuffer sb = new StringBuffer();
	    // Items are laid out two per row by array index: even slots end with four spaces and odd
	    // slots with a newline. Null slots are skipped but still count toward the pairing.
	    for (int idx = 0; idx < items.length; idx++) {
	        Item3 obj = items[idx];
	        if (obj != null) {
	            sb.append(obj.getShortText());
	            if ((idx & 0x1) == 0) {
	                sb.append("    ");
	            } else {
	                sb.append("\n");
	            }
	        }
	    }
	    return sb.toString();
	}
	
	public final String getShortText() {
	    // Categories of 1 or less map to header level 0, and larger categories are passed on as
	    // the level.
	    short lvl = this.category <= 1 ? 0 : this.category;
	    return new StringBuffer().append(getHeaderText(lvl)).append(getBaseNameLine(false)).toString();
	}
	
	// tai chi tiet vat pham tu may chu neu chua co, roi mo hop thoai thong tin
	public final boolean tryLoadDetail() {
	    // Flag 1024 records that detail was loaded, so later calls skip the server round trip. A
	    // failed send, a missing reply or a decode error returns false without opening the dialog.
	    if (!hasFlag(1024)) {
	        Packet reply = PacketFactory.createDataRequest(this.itemCode);
	    	if (!PacketFactory.sendAndWait(reply)) {
	            return false;
	        }
	        Packet resp = PacketFactory.getCurrent();
	        if (resp == null) {
	            return false;
	        }
	        try {
	            decodeDetail(this, resp);
	            // After a fresh load, durability is reset to the decoded maximum before the flag
	            // is set.
	            this.durability = this.baseStat;
	            PacketFactory.applyRecords(resp);
	            setFlag(true, 1024);
	        } catch (Exception ex) {
	            return false;
	        }
	    }
	    String targetTitle = this.name;
	    Player player = AccountManager.player;
	    Item3 item3 = this;
	    ScreenBuilder.openDialogWithType(targetTitle, getFullText(player, -1, false), 6, true);
	    return true;
	}
	
	public final boolean tryLoadFrom(Mail item) {
	    if (item == null) {
	        return false;
	    }
	    if (!hasFlag(1024)) {
	        // The request is built from the mail id and the item's useType narrowed to a byte. The
	        // reply goes through decodeInto (base and detail), and durability is not reset from
	        // baseStat.
	        Packet reply = PacketFactory.newCraftAction(item.mailId, (byte)this.useType);
	        if (!PacketFactory.sendAndWait(reply)) {
	            return false;
	        }
	        Packet resp = PacketFactory.getCurrent();
	        if (resp == null) {
	            return false;
	        }
	        try {
	            decodeInto(this, resp);
	            PacketFactory.applyRecords(resp);
	            setFlag(true, 1024);
	        } catch (Exception ex) {
	            return false;
	        }
	    }
	    String targetTitle = this.name;
	    Player player = AccountManager.player;
	    Item3 item3 = this;
	    ScreenBuilder.openDialogWithType(targetTitle, getFullText(player, -1, false), 6, true);
	    return true;
	}
	
	public static boolean isSpecialTypeShort(short effectId) {
	    // True only for ids 1, 3, 5, 7 and 9.
	    switch (effectId) {
	    case 1:
	    case 3:
	    case 5:
	    case 7:
	    case 9:
	        return true;
	    }
	    return false;
	}
	
	public static boolean isNonStackable(short effectId) {
		// Listed ids return false, so applyBonus never adds stars to them. Every other id,
		// including 0, returns true.
		return switch (effectId) {
        case 80, 81, 82, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 99, 100, 101, 102, 103, 104, 105, 106,
             107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 121, 131, 145, 146, 147, 148, 149, 150,
             151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 176, 177 -> false;
        default -> true;
		};
	}
	
	public final String getEffectSummary() {
	    // Builds the same effect lines as getFullText, each already colored and ending in a
	    // newline, but without stats, requirements or durability.
	    String result = "";
	    if ((this.effect1Id != 0) && (this.effect1Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect1Id)) {
	            color = 11576954;
	        }
	        short bonus = applyBonus(this.effect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect1Id));
	        String line = getEffectLine(this.effect1Id, bonus);
	        if (!StringUtil.isEmpty(line)) {
	            result = new StringBuffer().append(result).append(ColorText.colorize(line, color)).append("\n").toString();
	        }
	    }
	    if ((this.effect2Id != 0) && (this.effect2Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect2Id)) {
	            color = 11576954;
	        }
	        short bonus = applyBonus(this.effect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect2Id));
	        String line = getEffectLine(this.effect2Id, bonus);
	        if (!StringUtil.isEmpty(line)) {
	            result = new StringBuffer().append(result).append(ColorText.colorize(line, color)).append("\n").toString();
	        }
	    }
	    if ((this.effect3Id != 0) && (this.effect3Value != 0)) {
	        int color = 65280;
	        if (isSpecialEffect(this.effect3Id)) {
	            color = 11576954;
	        }
	        short bonus = applyBonus(this.effect3Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.effect3Id));
	        String line = getEffectLine(this.effect3Id, bonus);
	        if (!StringUtil.isEmpty(line)) {
	            result = new StringBuffer().append(result).append(ColorText.colorize(line, color)).append("\n").toString();
	        }
	    }
	    int color = 65280;
	    String suffix = "";
	    if (this.useType != 17) {
	        if (!isLocked()) {
	            color = 11576954;
	            suffix = "(Cần khóa)";
	        } else {
	            suffix = new StringBuffer().append("(").append(GameStrings.getText(132)).append(")").toString();
	        }
	    }
	    if ((this.lockEffect1Id != 0) && (this.lockEffect1Value != 0)) {
	        int curColor = color;
	        short bonusVal = applyBonus(this.lockEffect1Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect1Id));
	        String line = getEffectLine(this.lockEffect1Id, bonusVal);
	        if (isSpecialEffect(this.lockEffect1Id)) {
	            curColor = 11576954;
	        } else {
	            line = new StringBuffer().append(line).append(suffix).toString();
	        }
	        if (!StringUtil.isEmpty(line)) {
	            result = new StringBuffer().append(result).append(ColorText.colorize(line, curColor)).append("\n").toString();
	        }
	    }
	    if ((this.lockEffect2Id != 0) && (this.lockEffect2Value != 0)) {
	        int curColor = color;
	        short bonusVal = applyBonus(this.lockEffect2Value, this.starMax, this.starCur, isLocked(), isNonStackable(this.lockEffect2Id));
	        String line = getEffectLine(this.lockEffect2Id, bonusVal);
	        if (isSpecialEffect(this.lockEffect2Id)) {
	            curColor = 11576954;
	        } else {
	            line = new StringBuffer().append(line).append(suffix).toString();
	        }
	        if (!StringUtil.isEmpty(line)) {
	            result = new StringBuffer().append(result).append(ColorText.colorize(line, curColor)).append("\n").toString();
	        }
	    }
	    // The raw extraText is appended, so a stored "0" shows here although getExtraText would
	    // hide it.
	    result = new StringBuffer().append(result).append(this.extraText).toString();
	    return result;
	}
}
