/*
 * Player2 is a player or member record, and it also holds the client-side requests that fill such
 * records for many lists, menus and panels. Most static methods build a request packet and send it
 * with PacketFactory.sendSimple. They then read the reply from PacketFactory.getCurrentRequest in
 * a fixed field order, filling new Player2 rows or updating ActionDispatcher2.player. The context
 * menu is built as two index-aligned vectors, option texts and command codes, chosen by a menu
 * type number. Instance filter state (classIndex, rangeIndex, sortIndex, mode, textArg or intArg,
 * groupIndex, itemIndex) selects what loadListings and loadApprentices send, and the rows they
 * return are cached for getMember and getApprentice. The static quiz state (questionId, vipOn,
 * replyOn) carries over from setFlags to setActiveId, and cinitclone fills the static label tables
 * when the class loads, while clears empties them.
 */
package game3;

import java.util.Vector;

/**
 * One class serves as the row type of several unrelated lists (friends, team browser, character
 * market, apprentices, quiz and VIP screens), so many fields are filled only by the one reader
 * that uses them and stay at their defaults elsewhere.
 */
public final class Player2 extends Player4
{
	/**
	 * The static initializer must run cinitclone, because sortName, showSortPicker and groupList
	 * index into sortNames and groupNames without a null check.
	 */
	static
	{
		Static.regClass(4);
		cinitclone();
	}
	/**
	 * Filled only by loadListings from the last int of each market row, and returned unchanged by
	 * getRank.
	 */
	private int rank;

	public final int getRank()
	{
		return this.rank;
	}

	/**
	 * Tests any of the given bits of flags; with flags 9, hasFlag(1) and hasFlag(8) are true and
	 * hasFlag(2) is false.
	 */
	public final boolean hasFlag(int f)
	{
		return (flags & f) != 0;
	}

	/**
	 * Per-row bit set read from the reply by fetchRows and loadApprentices; in fetchRows, bit 1 or
	 * bit 8 means a depth byte follows.
	 */
	public byte flags;

	/**
	 * Both values are narrowed to byte, so inputs outside -128..127 wrap; 200 is stored as -56.
	 */
	public final void setStats(int atk, int def)
	{
		this.attack = (byte)atk;
		this.defense = (byte)def;
	}
	private byte attack;
	private byte defense;
	/**
	 * The map or location text; fetchRows sets it only for online rows, fetchForBrowser sets it
	 * for every full row, and buildDescription prints it.
	 */
	public String map;
	/**
	 * remainingText and getLevelValue use this as an absolute time in milliseconds against the
	 * clock, while parseMember stores a plain int read from the packet and describeStatus hands it
	 * to formatDuration as an int.
	 */
	public long expireTime;
	/**
	 * Holds two meanings: resetFlags reads it as a look index 0 to 2, and fetchRows stores the
	 * reply header here, which describeFull reads as a relation code (3 or 4).
	 */
	private byte type;
	public String guild;
	/**
	 * The sale price, set by loadList and loadListings from the reply and by the 11190 command
	 * after a successful sale request; buyMember shows it and checks it with checkCost.
	 */
	public int price;
	/**
	 * loadListings points this at the same sprite object it stores in sprite.
	 */
	public Sprite listSprite;
	private String notice;
	public String caption;
	public String hint;
	public int ordinal;
	public int quantity;
	public Item3 item;
	public int amount;
	public Object attachment;
	public short power;
	public String comment;
	/** A free text line read with the member details and shown on the nation member panel. */
	public String remark;
	/** An int read first in view 8 and with list members (A reads a guild code there). */
	public int score;
	/** Byte read with view 6 before its item list (A: pocket size). */
	public byte extraFlags;
	/**
	 * Nation member lists: a short read after goods (A calls it wins); shown as the count of
	 * "Chỉ Lệnh Thư".
	 */
	public short lastLogin;
	/** View 8: an int read after the grade, before the nation record (A: city level). */
	public int nationLevel;
	/** Troop lists: the offline time in seconds when the member is not online. */
	public int offlineTime;
	/** A progress text "current / total" for nation applicant and recruit lists. */
	public String info;
	// Lucky-draw entries (TrialState): the person list carries winCount; the history records carry
	// the winner's name, a leaf and a silver reward and the reward item (field item).
	public int winCount;
	public String winnerName;
	public int leafCount;
	public int silverAmount;

	public final byte getAttack()
	{
		return this.attack;
	}

	public final byte getDefense()
	{
		return this.defense;
	}
/**
 * The query mode sent first by loadListings: 2 sends textArg, 3 sends intArg, and any other value
 * (1 by default) sends the class, range and sort filters instead.
 */
public byte mode = 1;
/**
 * Search text for mode 2, set by loadRelation.
 */
private String textArg;
/**
 * Numeric search value for mode 3, produced by GameData.parsePosition in loadRelation.
 */
private int intArg;
/**
 * Reads one member row in a fixed order; a null packet gives null and no read is made.
 */
public static Player2 parseMember(Packet pk)
	{
		if(pk == null)
			return null;
		Player2 ply = new Player2();
		ply.objectId = pk.readInt();
		ply.name = pk.readString();
		ply.setStrength(pk.readByte());
		ply.setTier(pk.readByte());
		ply.setSide(pk.readByte());
		ply.grade = pk.readByte();
		ply.score = pk.readInt();
		ply.power = pk.readShort();
		// A true flag marks the member online (status 1), and no expiry int follows; a false flag
		// means an int follows and is stored in expireTime.
		boolean check = pk.readBoolean();
		if(!check)
			ply.expireTime = pk.readInt();
		else
			ply.addStatus(1);
		// The depth byte is present only when bit 1 or bit 2 of this byte is set; with 2 it is
		// read, with 4 it is not, and the next field would be misread if this test were dropped.
		byte stats = pk.readByte();
		if(MathUtil.hasBit(1, stats) || MathUtil.hasBit(2, stats))
			ply.depth = pk.readByte();
		return ply;
	}

	/**
	 * Reads a unit whose kind byte picks the class: 3 builds a plain Player4, and 5 builds a Buff
	 * whose extra short level sits between the kind byte and the shared fields.
	 */
	public static Player4 readUnitPlayer(Packet pk)
	{
		if(pk == null)
			return null;
		int id = pk.readInt();
		byte g = pk.readByte();
		Player4 ply = null;
		if(g == 3)
			ply = new Player4();
		else if(g == 5)
		{
			ply = new Buff();
			((Buff)ply).level = pk.readShort();
		}
		// The shared fields follow in this exact order for both kinds, so the Buff level must be
		// consumed first.
		ply.objectId = id;
		ply.spriteCode = pk.readInt();
		ply.variant = pk.readInt();
		ply.attributes = pk.readInt();
		ply.name = pk.readString();
		ply.strength = pk.readByte();
		ply.tier = pk.readByte();
		ply.createdAt = pk.readInt();
		ply.timeStamp = pk.readInt();
		// The sprite is created only after every field of the row has been read, and it is stored
		// on the unit.
		Sprite s = ply.createSprite(false);
		ply.sprite = s;
		return ply;
	}

	/**
	 * Online members (status 1) get text 174; others get their formatted remaining time followed
	 * by text 176, or text 175 when that time formats to an empty string.
	 */
	public final String describeStatus()
	{
		if(hasStatus(1))
			return TextTables.getText(174);
		// The stored expiry is cast to int before formatting.
		String remaining = ScreenUtil.formatDuration((int)expireTime, false);
		if(MathUtil.isEmpty(remaining))
			return TextTables.getText(175);
		return new StringBuffer().append(remaining).append(TextTables.getText(176)).toString();
	}

	/**
	 * Builds "name (" + text 177 with the level filled in + the job name of the tier + ")";
	 * appending "" turns the numeric level into the placeholder string.
	 */
	public final String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.name).append(" (");
		sb.append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(this.strength).append("").toString()));
		sb.append(GameData.getJobName(getTier())).append(")");
		return sb.toString();
	}

	public final void setMap(String map)
	{
		this.map = map;
	}

	/**
	 * Delegates to ScreenUtil.remainingMillis with expireTime as the absolute end time.
	 */
	public final int getLevelValue()
	{
		return ScreenUtil.remainingMillis(this.expireTime);
	}

	/**
	 * Returns the time left until expireTime rounded up to whole minutes, or "" once it has
	 * passed.
	 */
	private String remainingText()
	{
		long diff = this.expireTime - System.currentTimeMillis();
		if(diff <= 0L)
			return "";
		// Any partial minute counts as a full one: 61000 ms gives 1 minute plus a remainder, so 2
		// minutes; exactly 120000 ms stays 2.
		int minutes = (int)(diff / 60000L);
		if(diff % 60000L > 0L)
			minutes++;
		return ScreenUtil.formatDuration(minutes, true);
	}

	public final void setExpireTime(long t)
	{
		expireTime = t;
	}
	/**
	 * Index into sortNames and sortValues; loadListings sends it as is for 1 to 4 and as -1 for
	 * anything else.
	 */
	public byte sortIndex;
	/**
	 * The market rows from the last loadListings call, replaced on each successful reply and read
	 * by getMember.
	 */
	private Vector members = new Vector();
	/**
	 * Class filter values by picker position: -1 means no class filter, the rest are job codes
	 * sent to the server.
	 */
	private byte[] typeOptions = { -1, 1, 2, 3, 4, 5, 6 };
	/**
	 * Picker position into typeOptions for the market class filter.
	 */
	public byte classIndex;
	/**
	 * Picker position into rangeOptions for the market filter.
	 */
	public byte rangeIndex;

	public final byte getLook()
	{
		return this.type;
	}

	public final void setLook(byte type)
	{
		this.type = type;
	}

	/**
	 * Keeps bit 0 of spriteCode in step with the side: -2 clears bit 0, then side & 1 is set;
	 * spriteCode 10 with side 1 becomes 11.
	 */
	public final void setSide(byte side)
	{
		super.setSide(side);
		spriteCode &= -2;
		spriteCode |= side & 1;
	}

	/**
	 * -7 clears bits 1 and 2, and then range & 3 goes into them; range 2 adds 4, and any higher
	 * bits of range are dropped.
	 */
	public final void setRange(byte range)
	{
		super.setRange(range);
		spriteCode &= -7;
		spriteCode |= (range & 3) << 1;
	}

	/**
	 * -121 clears bits 3 to 6, and then tier & 15 goes there; tier 5 adds 40, while tier 16 would
	 * be stored as 0 in the code.
	 */
	public final void setTier(byte tier)
	{
		super.setTier(tier);
		spriteCode &= -121;
		spriteCode |= (tier & 15) << 3;
	}

	/**
	 * Creates a random new character: side and range come from randomRange(0, 1) and the look from
	 * randomBelow(3).
	 */
	public static Player2 newPlayer()
	{
		Player2 ply = new Player2();
		ply.setSide((byte)MathUtil.randomRange(0, 1));
		// setRange must come before setFlagsFrom, because the tier lookup there reads this.range.
		ply.setRange((byte)MathUtil.randomRange(0, 1));
		ply.setFlagsFrom(0);
		ply.type = (byte)MathUtil.randomBelow(3);
		return ply;
	}

	/**
	 * The tier is taken from the GameData grid at (range, b) and goes through setTier, so the
	 * sprite code bits follow it.
	 */
	public final void setFlagsFrom(int b)
	{
		setTier(GameData.getGridValue(this.range, b));
	}

	/**
	 * Rebuilds spriteCode from scratch: side in bit 0, range in bits 1 to 2, tier in bits 3 to 6,
	 * then MapObject.withFlagBits, then the sprite index in bits 7 to 10 and the face index in
	 * bits 13 to 16.
	 */
	public final void resetFlags()
	{
		int flag = 0;
		flag |= getSide() & 1;
		flag |= (getRange() & 3) << 1;
		flag |= (getTier() & 15) << 3;
		flag = MapObject.withFlagBits(flag);
		int spriteIdx = 1;
		int faceIdx = 1;
		// Look 0 gives sprite 1 and face 1, look 1 gives sprite 2 and face 1, and look 2 gives
		// sprite 3 and face 2; any other look keeps the defaults 1 and 1.
		switch(this.type)
		{
		case 0:
			spriteIdx = 1;
			faceIdx = 1;
			break;
		case 1:
			spriteIdx = 2;
			faceIdx = 1;
			break;
		case 2:
			spriteIdx = 3;
			faceIdx = 2;
			break;
		}
		// Worked case before withFlagBits: side 1, range 1, tier 2 gives 1 + 2 + 16 = 19; look 2
		// then adds 3 << 7 = 384 and 2 << 13 = 16384.
		flag |= (spriteIdx & 15) << 7;
		flag |= (faceIdx & 15) << 13;
		this.spriteCode = flag;
	}
	/**
	 * Range filter values by picker position: -1 means no limit, and 0 and 1 are shown through
	 * GameData.getSexName.
	 */
	private byte[] rangeOptions = { -1, 0, 1 };
	private static String[] sortNames;

	/**
	 * Returns only the command codes for the menu type; with build set to true and no root, no
	 * dialog is shown and the chat-message options of type 1 are left out.
	 */
	public static Vector buildMenu(MapObject obj, int type)
	{
		return buildMenuInternal(null, obj, type, true, null);
	}

	public static void showPlayerMenu(Screen root, MapObject obj, int type)
	{
		buildMenuInternal(root, obj, type, false, null);
	}

	public static void showPlayerMenu(Screen root, MapObject obj, int type, String extra)
	{
		buildMenuInternal(root, obj, type, false, extra);
	}

	/**
	 * The names and codes vectors grow in step through addOption, so position i of one matches
	 * position i of the other, and the dialog relies on that pairing.
	 */
	private static Vector buildMenuInternal(Screen root, MapObject obj, int type, boolean build, String extra)
	{
		if(obj == null)
			return null;
		// Objects with state flag 64 get no menu at all.
		if(obj.hasStateFlag(64))
			return null;
		Player4 self = ActionDispatcher2.player;
		if(self == null)
			return null;
		PageBrowser wd = null;
		ChatMessage msg = null;
		// A chat encoder exists only when a root screen with window data is given; menu type 1
		// uses it to offer message actions.
		if(root != null)
			wd = root.getWindowData();
		if(wd != null)
			msg = wd.getEncoder();
		boolean special = obj.isSpecial();
		// Object kinds 51 and 52 get one extra option under type 0.
		int sign = obj.kind == 51 || obj.kind == 52 ? 1 : 0;
		Vector names = new Vector();
		Vector codes = new Vector();
		// Ids below 10 and the player's own id count as not another player, so such objects never
		// get the two leading common options.
		boolean isOther = obj.objectId != ActionDispatcher2.getPlayerId() && obj.objectId >= 10;
		// Every menu type but 15 starts with options 11000 and 11010 for another player; the
		// market menu 15 has its own fixed list.
		if(isOther && type != 15)
		{
			addOption(names, TextTables.getText(106), codes, 11000);
			addOption(names, TextTables.getText(180), codes, 11010);
		}
		// A type that no case matches adds nothing more, so the result is only the common options,
		// or an empty list.
		switch(type)
		{
		// Type 0: options 11007 and the group actions 11008, 11009 and 11003 depend on the special
		// flag and on both players' container state.
		case 0:
			if(sign == 1)
				addOption(names, TextTables.getText(181), codes, 11280);
			if(special)
				addOption(names, TextTables.getText(137), codes, 11007);
			if(!special)
			{
				// 11008 needs the current player to be unnested, the target to be inactive in a
				// container, and the target not already among the player's units.
				if(!self.isNested() && !obj.isActiveInContainer() && !self.containsUnitWithId(obj.objectId))
					addOption(names, TextTables.getText(184), codes, 11008);
				if(!self.isActiveInContainer())
					addOption(names, TextTables.getText(16), codes, 11009);
				if(!MapObject.sameContainer(self, obj) && !obj.isNested())
					addOption(names, TextTables.getText(22), codes, 11003);
			}
			addOption(names, TextTables.getText(42), codes, 11246);
			addStatusOptions(names, codes, 4, obj);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(131), codes, 11002);
			addStatusOptions(names, codes, 3, obj);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addStatusOptions(names, codes, 0, obj);
			addOption(names, TextTables.getText(182), codes, 11290);
			break;
		// Type 1 offers actions on the selected chat message according to what it carries and to
		// the bits of its priority (32, 1, 512), then the player options when the sender is
		// someone else.
		case 1:
			if(msg != null)
			{
				if(msg.hasItems())
					addOption(names, TextTables.getText(185), codes, 11250);
				if(msg.hasExtras())
					addOption(names, TextTables.getText(186), codes, 11251);
				if(msg.hasCount())
					addOption(names, TextTables.getText(187), codes, 11286);
				if(MathUtil.hasBit(32, msg.priority))
				{
					addOption(names, TextTables.getText(188), codes, 11258);
					addOption(names, TextTables.getText(189), codes, 11301);
				}
				if(MathUtil.hasBit(1, msg.priority))
					addOption(names, TextTables.getText(190), codes, 11038);
				if(MathUtil.hasBit(512, msg.priority))
					addOption(names, TextTables.getText(191), codes, 11302);
			}
			if(isOther)
			{
				addOption(names, TextTables.getText(183), codes, 11001);
				addOption(names, TextTables.getText(131), codes, 11002);
				addOption(names, TextTables.getText(42), codes, 11246);
				// Group options appear only for message types 2 and 5.
				if(msg != null && (msg.type == 2 || msg.type == 5))
				{
					addOption(names, TextTables.getText(184), codes, 11008);
					addOption(names, TextTables.getText(16), codes, 11009);
				}
				addOption(names, TextTables.getText(135), codes, 11005);
				addStatusOptions(names, codes, 1, obj);
			}
			// Option 11241 is left out when there is no message or when the message is of type 6,
			// while 11242 is always added.
			if(msg != null && msg.type != 6)
				addOption(names, TextTables.getText(192), codes, 11241);
			addOption(names, TextTables.getText(193), codes, 11242);
			break;
		// Types 4 and 14 and 16 to 18 share one list; dismissEntry opens type 16 for an apprentice
		// row.
		case 4:
		case 14:
		case 16:
		case 17:
		case 18:
			addStatusOptions(names, codes, 4, obj);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(42), codes, 11246);
			addStatusOptions(names, codes, 3, obj);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			addOption(names, TextTables.getText(182), codes, 11290);
			break;
		// Type 12 offers only option 11246, and type 7 below does the same.
		case 12:
			addOption(names, TextTables.getText(42), codes, 11246);
			break;
		case 13:
			addOption(names, TextTables.getText(190), codes, 11038);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(135), codes, 11005);
			break;
		// Types 2, 3 and 9 begin with option 11336, whose label matches the success text shown by
		// handleOrder.
		case 2:
			addOption(names, "sửa ghi chú", codes, 11336);
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(194), codes, 11011);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(195), codes, 11248);
			addStatusOptions(names, codes, 4, obj);
			addOption(names, TextTables.getText(184), codes, 11008);
			addOption(names, TextTables.getText(16), codes, 11009);
			addStatusOptions(names, codes, 3, obj);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		case 3:
			addOption(names, "sửa ghi chú", codes, 11336);
			addOption(names, TextTables.getText(138), codes, 11011);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		// Type 5 grade options: the current grade must be 1 to 4 and below the target's; grade 1
		// against 3 adds all three, grade 3 adds 11018 and 11161, and grade 4 adds only 11018.
		case 5:
			if(self.grade > 0 && self.grade < obj.grade)
			{
				if(self.grade >= 1 && self.grade <= 4)
					addOption(names, TextTables.getText(197), codes, 11018);
				if(self.grade >= 1 && self.grade < 4)
					addOption(names, TextTables.getText(198), codes, 11161);
				if(self.grade == 1)
					addOption(names, TextTables.getText(199), codes, 11162);
			}
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		case 9:
			addOption(names, "sửa ghi chú", codes, 11336);
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(195), codes, 11248);
			addOption(names, TextTables.getText(196), codes, 11253);
			addStatusOptions(names, codes, 3, obj);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		case 7:
			addOption(names, TextTables.getText(42), codes, 11246);
			break;
		case 10:
			addOption(names, TextTables.getText(200), codes, 30104);
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		case 8:
			addOption(names, TextTables.getText(42), codes, 11246);
			addOption(names, TextTables.getText(183), codes, 11001);
			addOption(names, TextTables.getText(131), codes, 11002);
			addOption(names, TextTables.getText(135), codes, 11005);
			addStatusOptions(names, codes, 1, obj);
			addOption(names, TextTables.getText(190), codes, 11038);
			break;
		// Type 15 is the market menu opened by confirmBuy, with a fixed list of market actions and
		// a VIP storage entry.
		case 15:
			addOption(names, TextTables.getText(201), codes, 11289);
			addOption(names, TextTables.getText(202), codes, 11292);
			addOption(names, TextTables.getText(203), codes, 11293);
			addOption(names, TextTables.getText(187), codes, 11297);
			addOption(names, TextTables.getText(135), codes, 11296);
			addOption(names, TextTables.getText(204), codes, 11294);
			addOption(names, TextTables.getText(205), codes, 11295);
			addOption(names, ScreenUtil.fillPlaceholder("Xem kho %U", "VIP"), codes, 11315);
			addOption(names, TextTables.getText(182), codes, 11291);
			addOption(names, TextTables.getText(206), codes, 11299);
			break;
		}
		// The dialog is shown only when showing was asked for and a root screen exists; the codes
		// are returned either way.
		if(!build)
			if(root != null)
				Screen.createDialog(MathUtil.toStringArray(names), codes, root, obj, extra);
		return codes;
	}

	/**
	 * Adds at most one option for the given status check and stops after adding it; types other
	 * than 0 to 4, or a null object, add nothing.
	 */
	private static void addStatusOptions(Vector names, Vector codes, int type, MapObject obj)
	{
		if(obj == null)
			return;
		Player4 self = ActionDispatcher2.player;
		switch(type)
		{
		// Type 1 adds 11036 only when the target has status bit 2048.
		case 1:
			if(obj.hasStatus(2048))
			{
				addOption(names, TextTables.getText(208), codes, 11036);
				return;
			}
			break;
		// Type 3 needs a current player in a nation (id above 0) with grade 1 to 4, and it does
		// not look at the target.
		case 3:
			if(self != null && self.getNationId() > 0 && self.grade >= 1 && self.grade <= 4)
			{
				addOption(names, TextTables.getText(134), codes, 11004);
				return;
			}
			break;
		// Type 0 adds 11038 only when the target has status bit 32768.
		case 0:
			if(obj.hasStatus(32768))
			{
				addOption(names, TextTables.getText(190), codes, 11038);
				return;
			}
			break;
		case 4:
			// Status type 4 needs a current player with attackerFlag other than 1 and a level of
			// at most 40 (MapObject's strength, which Player4's stat of that name hides).
			if(self != null && self.attackerFlag != 1 && self.getStrength() <= 40)
			{
				addOption(names, TextTables.getText(207), codes, 11252);
				return;
			}
			break;
		// Type 2 adds 11005 only when the target has status bit 131072.
		case 2:
			if(obj.hasStatus(131072))
			{
				addOption(names, TextTables.getText(135), codes, 11005);
				return;
			}
			break;
		}
	}

	/**
	 * Appends a label and its boxed code together so the two lists stay the same length.
	 */
	private static void addOption(Vector names, String name, Vector codes, int code)
	{
		names.addElement(name);
		codes.addElement(new Integer(code));
	}

	/**
	 * Maps a screen to a menu type by its child count: 64 gives 1, 93 gives 7, 73 gives 0, and any
	 * other count gives 0; a null screen gives -1.
	 */
	public static int getSelectionState(Screen s)
	{
		if(s == null)
				return -1;
		int option = 0;
		switch(s.getChildCount())
		{
		case 64:
			option = 1;
			break;
		case 93:
			option = 7;
			break;
		case 73:
			option = 0;
			break;
		case 60:
			// With 60 children the type comes from the label of the selected tab in cell 240: text
			// 126 gives 2, 131 gives 3, 145 gives 4, and 150 gives 9.
			GridList lst = s.getInputCell(240);
			if(lst != null)
			{
				String text = ((TextWidget)lst.selected).getText();
				if(text.equals(TextTables.getText(126)))
					option = 2;
				else if(text.equals(TextTables.getText(131)))
					option = 3;
				else if(text.equals(TextTables.getText(145)))
					option = 4;
				else if(text.equals(TextTables.getText(150)))
					option = 9;
			}
			break;
		}
		return option;
	}

	public static boolean checkAction(byte type, byte typeParam, Object obj)
	{
		if(!ConnectCheck.checkReady())
			return false;
		// obj must be an Integer, because it is unboxed as the target of the typed request.
		Packet pk = PacketFactory.createTypedPacket(type, ((Integer)obj).intValue());
		if(!PacketFactory.sendSimple(pk))
			return false;
		// Type 0 shows the friend-added text, type 1 the hide-player text, and any other type the
		// generic success text.
		String msg = "Thao tác thành công!";
		if(type == 0)
			msg = "Thêm bạn thành công!";
		else if(type == 1)
			msg = "Thành công ẩn người chơi";
		Screen.createErrorWindow(msg);
		return true;
	}

	public static boolean checkTarget(byte type, int id)
	{
		if(!ConnectCheck.checkReady())
			return false;
		// Sends the type byte and id; a true result means only that the send succeeded, and types
		// other than 0 and 1 show no window.
		Packet pk = PacketFactory.createByteIntPacket(type, id);
		if(!PacketFactory.sendSimple(pk))
			return false;
		if(type == 0)
			Screen.createErrorWindow("Xóa bạn thành công!");
		else if(type == 1)
			Screen.createErrorWindow("Hủy ẩn thành công!");
		return true;
	}

	public static boolean handleUnitOrder(MapObject target)
	{
		if(!ConnectCheck.checkReady())
			return false;
		if(target == null)
			return false;
		// Sends the target's id as a request, then shows a message that the request was sent and
		// to wait.
		Packet pk = PacketFactory.newEquipRequest(target.objectId);
		if(!PacketFactory.sendSimple(pk))
			return false;
		Screen.createErrorWindow("Thành công gửi yêu cầu bái sư, hãy chờ đợi!");
		return true;
	}

	public static boolean isEligible(MapObject target)
	{
		if(!ConnectCheck.checkReady())
			return false;
		if(target == null)
			return false;
		// Asks for confirmation with the target's name in green; target must be a Player2 for the
		// cast, and describeFull(false) uses its name, not its remark.
		byte result = Screen.runDialogWithIcon(TextTables.getText(196), ScreenUtil.fillPlaceholder("Bạn đồng ý hủy quan hệ sư đồ với %U sao?", ColorText.colorize(((Player2)target).describeFull(false), 65280)), 3);
		// Dialog result 20 is treated as a refusal, as in the other confirmation dialogs of this
		// class.
		if(result == 20)
			return false;
		Packet pk = PacketFactory.newUnequipRequest(target.objectId);
		// The reply is read only after a successful send; a missing reply returns false.
		if(!PacketFactory.sendSimple(pk) || (pk = PacketFactory.getCurrentRequest()) == null)
			return false;
		// A negative byte of the reply is followed by an error string; any other value is stored
		// as field 65 on the player.
		byte handle = pk.readByte();
		// A negative byte means the server refused, and an error string follows.
		if(handle < 0)
		{
			Screen.createInfoWindow(pk.readString());
			return false;
		}
		Player4 self = ActionDispatcher2.player;
		if(self != null)
			self.setStat(65, handle);
		Screen.createErrorWindow("Hủy sư đồ thành công");
		return true;
	}

	public static Object[] fetchForScreen(Screen screen, int group, int idx)
	{
		if(screen == null)
			return null;
		// The selected tab label of cell 240 picks the row type: text 126 gives 0, 131 gives 1,
		// 150 gives 3, and any other label, including 145, gives null.
		GridList lst = screen.getInputCell(240);
		if(lst == null)
			return null;
		TextWidget tw = ((TextWidget)lst.selected);
		if(tw == null)
			return null;
		String selText = tw.getText();
		if(selText == null)
			return null;
		if(selText.equals(TextTables.getText(126)))
			return fetchRows(0, group, idx);
		else if(selText.equals(TextTables.getText(131)))
			return fetchRows(1, group, idx);
		else if(selText.equals(TextTables.getText(150)))
			return fetchRows(3, group, idx);
		return null;
	}

	private static Object[] fetchRows(int type, int group, int idx)
	{
		// Sends row type, group and page index, each narrowed to the sizes shown.
		Packet pk = PacketFactory.createThreeIntPacket((byte)type, (byte)group, (short)idx);
		if(!PacketFactory.sendSimple(pk))
			return null;
		Packet hr = PacketFactory.getCurrentRequest();
		if(hr == null)
			return null;
		Vector rows = new Vector();
		// The total comes first; when it is zero or below no rows are read, but the pair is still
		// returned with an empty row list.
		short count = hr.readShort();
		if(count > 0)
		{
			// The row count of this page is a separate byte; for types 3 and 4 a header byte
			// follows before the rows.
			byte size = hr.readByte();
			byte header = 0;
			if(type == 3 || type == 4)
				header = hr.readByte();
			for(int i = 0; i < size; i++)
			{
				Player2 p = new Player2();
				p.objectId = hr.readInt();
				p.name = hr.readString();
				p.strength = hr.readByte();
				// An online row carries its map text; an offline row does not, and it has status 1
				// cleared.
				boolean online = hr.readBoolean();
				if(online)
				{
					p.addStatus(1);
					p.map = hr.readString();
				}
				else
					p.removeStatus(1);
				p.flags = hr.readByte();
				// Depth is present only when bit 1 or bit 8 of the row flags is set.
				if(p.hasFlag(1) || p.hasFlag(8))
					p.depth = hr.readByte();
				p.remark = hr.readString();
				// Every row gets the same header value as its type, so describeFull marks all rows
				// of a type 3 or 4 reply alike.
				p.type = header;
				rows.addElement(p);
			}
		}
		// The result is {rows, total}, with the total boxed as an Integer.
		return new Object[] { rows, new Integer(count) };
	}

	public static boolean fillFromUnit(MapObject m, Player2 data)
	{
		if(m == null)
			return false;
		// Fills data from a member-detail reply for m; the first boolean says whether the player
		// is online.
		Packet pk = PacketFactory.newMemberRequest(m.objectId);
		if(!PacketFactory.sendSimple(pk))
			return false;
		Packet req = PacketFactory.getCurrentRequest();
		if(req == null)
			return false;
		boolean check = req.readBoolean();
		if(check)
		{
			data.addStatus(1);
			data.objectId = req.readInt();
			data.name = req.readString();
			data.setStrength(req.readByte());
			// The reply order is fixed: id, name, level, title id, tier, three appearance ints,
			// title, guild, three stats, tag, detail, depth, bonuses, then the item list.
			data.titleId = req.readByte();
			data.setTier(req.readByte());
			data.spriteCode = req.readInt();
			data.variant = req.readInt();
			data.attributes = req.readInt();
			data.setTitle(req.readString());
			data.guild = req.readString();
			data.statA = req.readInt();
			data.statB = req.readInt();
			data.statC = req.readInt();
			data.tag = req.readString();
			String detail = req.readString();
			data.depth = req.readByte();
			data.readBonuses(req);
			// This byte is the item count; a new inventory is made only when it is above 0, and a
			// zero count skips the loop.
			byte range = req.readByte();
			if(range > 0)
			data.inventory = new Inventory(data);
			Item3 c = null;
			for(int i = 0; i < range; i++)
			{
				c = Item3.parsePacket(req);
				data.inventory.addItem(c);
			}
			// An empty detail from the reply falls back to the text already on m.
			if(MathUtil.isEmpty(detail))
				data.detail = m.detail;
			else
				data.detail = detail;
			// kind, containerId and contents come from the map object and not from the reply.
			data.kind = m.kind;
			data.containerId = m.containerId;
			data.contents = m.contents;
			Sprite s = data.createSprite(false);
			data.sprite = s;
			// The filled record is cached through ActionDispatcher2.cacheSession after its sprite
			// is built.
			ActionDispatcher2.cacheSession(data);
		}
		else
		{
			// An offline player has status 1 cleared, sees an error window, and gets false.
			data.removeStatus(1);
			Screen.createErrorWindow("Đối phương offline không thể xe thông tin!");
			return false;
		}
		return true;
	}

	public static boolean openTrade(Player4 self, MapObject target)
	{
		if(self == null)
			return false;
		if(target == null)
			return false;
		if(target.isActiveInContainer())
		{
			Screen.createErrorWindow("Đối phương đã có đội!");
			return false;
		}
		if(self.isNested())
		{
			Screen.createErrorWindow("Bạn không phải đội trưởng không thể mời vào đội!");
			return false;
		}
		// Sends a team invite (request 1) with PacketFactory.send instead of sendSimple, so no
		// reply is read and true follows once the checks pass.
		PacketFactory.send(PacketFactory.newQuestRequest((byte)1, target.objectId));
		MessageBoard.addText(ScreenUtil.fillPlaceholder("Bạn đã mời %U tổ đội", target.name));
		return true;
	}

	/**
	 * Asks to join the target's team (request 2), and is refused when the current player is
	 * already active in a team.
	 */
	public static boolean openSplit(Player4 self, MapObject target)
	{
		if(self == null)
			return false;
		if(target == null)
			return false;
		if(self.isActiveInContainer())
		{
			Screen.createErrorWindow("Bạn đã trong đội ngũ!");
			return false;
		}
		PacketFactory.send(PacketFactory.newQuestRequest((byte)2, target.objectId));
		MessageBoard.addText(ScreenUtil.fillPlaceholder("Bạn đã xin %U cho nhập đội", target.name));
		return true;
	}

	/**
	 * Disbands the team: only a captain may do it, and on success every object of the player's
	 * container is removed from the map.
	 */
	public static boolean isReady(Player4 self)
	{
		if(self == null)
			return false;
		if(!self.isTeamCaptain())
		{
			Screen.createErrorWindow("Bạn không phải đội trưởng, không thể giải tán!");
			return false;
		}
		Packet p = PacketFactory.newQuestProgress((byte)3, 0);
		if(!PacketFactory.sendSimple(p))
			return false;
		ActionDispatcher2.removeObjectsOnMap(self.containerId);
		Screen.createErrorWindow("Giải tán thành công!");
		return true;
	}

	/**
	 * Leaves the team: the player must be active in one, and on success is removed from that
	 * team's cached session.
	 */
	public static boolean canStart(Player4 self)
	{
		if(self == null)
			return false;
		if(!self.isActiveInContainer())
		{
			Screen.createErrorWindow(" Bạn không ở trong đội, không cần rời đi!");
			return false;
		}
		Packet p = PacketFactory.newQuestReset();
		if(!PacketFactory.sendSimple(p))
			return false;
		MapObject base = ActionDispatcher2.getSession(self.containerId);
		if(base != null)
			base.removeUnitById(self.objectId);
		Screen.createErrorWindow("Rời đội thành công!");
		return true;
	}

	/**
	 * Kicks the target: captain only, and the target is removed from the captain's own units after
	 * the request succeeds.
	 */
	public static boolean canAssign(Player4 self, MapObject target)
	{
		if(self == null)
			return false;
		if(target == null)
			return false;
		if(!self.isTeamCaptain())
		{
			Screen.createErrorWindow("Bạn không phải đội trưởng, không thể kích!");
			return false;
		}
		Packet p = PacketFactory.newQuestProgress((byte)4, target.objectId);
		if(!PacketFactory.sendSimple(p))
			return false;
		self.removeUnitById(target.objectId);
		Screen.createErrorWindow("Kích đội viên thành công");
		return true;
	}

	/**
	 * Hands the captaincy to the target with progress request 2; success shows no message.
	 */
	public static boolean canTransfer(Player4 self, MapObject target)
	{
		if(self == null)
			return false;
		if(target == null)
			return false;
		if(!self.isTeamCaptain())
		{
			Screen.createErrorWindow("Bạn không phải đội trưởng không thể thăng người khác làm đội trưởng!");
			return false;
		}
		Packet p = PacketFactory.newQuestProgress((byte)2, target.objectId);
		if(!PacketFactory.sendSimple(p))
			return false;
		return true;
	}

	public static Object[] fetchForBrowser(PageBrowser screen, int bType, int page, int range)
	{
		// Sends browser type, page and range narrowed to byte, byte and short.
		Packet pk = PacketFactory.createPetPacket((byte) bType, (byte) page, (short) range);
		if(!PacketFactory.sendSimple(pk))
			return null;
		Packet data = PacketFactory.getCurrentRequest();
		if(data == null)
			return null;
		short offset = 0;
		short r = 0;
		short total = 0;
		// The header depends on bType: type 1 reads mode then total and returns the mode as
		// offset, and type 2 reads mode then total and returns the total as offset.
		if(bType == 1)
		{
			r = offset = data.readShort();
			total = data.readShort();
		}
		else if(bType == 2)
		{
			r = data.readShort();
			total = offset = data.readShort();
		}
		short size = data.readShort();
		// Any other bType reads no header, and the browser's mode and total become 0.
		screen.mode = r;
		screen.total = total;
		Vector lst = new Vector();
		for(int i = 0; i < size; i++)
		{
			Player2 p = new Player2();
			boolean check = true;
			// For bType 1 each row starts with a boolean; false means only the team id follows.
			if(bType == 1)
				check = data.readBoolean();
			if(check)
			{
				p.teamId = data.readShort();
				// The object id of these rows is read as a short.
				p.objectId = data.readShort();
				p.name = data.readString();
				p.map = data.readString();
			}
			else
				p.teamId = data.readShort();
			lst.addElement(p);
		}
		// Returns {rows, offset}; with bType 2 and header shorts 3 and 10 the browser gets mode 3
		// and total 10, and the offset is 10.
		return new Object[] { lst, new Integer(offset) };
	}

	public static boolean clearPlayer(Player2 data)
	{
		if(data == null)
			return false;
		// Only rows with a positive id are fetched; others give false.
		if(!data.isListed())
			return false;
		// State flag 128 marks details already loaded, so later calls return true without a
		// request.
		if(data.hasStateFlag(128))
			return true;
		Packet pk = PacketFactory.newMemberDetailRequest((short)data.objectId);
		if(!PacketFactory.sendSimple(pk))
			return false;
		Packet hr = PacketFactory.getCurrentRequest();
		if(hr == null)
			return false;
		data.description = hr.readString();
		data.detail = hr.readString();
		// The image bytes go to ScreenUtil.createPaletteImage, and the result is kept in
		// attachment.
		data.attachment = ScreenUtil.createPaletteImage(hr.readBytes(), null);
		// The flag is set only after all three fields are read, so a failed request is retried on
		// the next call.
		data.setFlag(true, 128);
		return true;
	}

	/**
	 * True only for a positive object id; 0 and negative ids count as not listed.
	 */
	public final boolean isListed()
	{
		if(this.objectId > 0)
			return true;
		return false;
	}

	public static String buildDescription(Player2 data)
	{
		if(data == null)
			return "";
		StringBuffer buf = new StringBuffer();
		StringBuffer ss = new StringBuffer();
		// The first line: name, sex in brackets, and the level text.
		ss.append(data.name).append("(").append(GameData.getSexName(data.getSide())).append(")")
				.append(" ");
		// The level: MapObject's strength (getStrength), which Player4's stat of that name hides.
		ss.append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(data.getStrength()).append("").toString()));
		buf.append(ss.append("\n").toString());
		// The second line is race and job; the third is the map.
		buf.append(new StringBuffer().append(GameData.getRaceName((int)data.getRange())).append(" ").append(GameData.getJobName(data.getTier())).append("\n").toString());
		buf.append(ScreenUtil.fillPlaceholder("Bản đồ:  %U\n", data.map));
		String status = "";
		String txt = null;
		// The temporary-deletion part (status 4) is added only while remainingText is not empty,
		// so it disappears once the expiry has passed.
		if(data.hasStatus(4) && !MathUtil.isEmpty(txt = data.remainingText()))
			status = new StringBuffer().append(status).append(ScreenUtil.fillPlaceholder("Tạm xóa còn dư %U ", txt)).toString();
		if(data.hasStatus(8))
			status = new StringBuffer().append(status).append("Đang đóng băng tài sản").toString();
		// Status bit 16 is the one that loadList and the 11190 command set for a character put on
		// sale.
		if(data.hasStatus(16))
			status = new StringBuffer().append(status).append("Đang bán  ").toString();
		if(data.hasStatus(32))
			status = new StringBuffer().append(status).append("Đang thuê ").toString();
		if(data.hasStatus(64))
			status = new StringBuffer().append(status).append("Đang phong hiệu ").toString();
		if(data.hasStatus(128))
			status = new StringBuffer().append(status).append("Đang Cấm Ngôn ").toString();
		// State flag 512 adds the description text and the time left together, and only while time
		// is left.
		if(data.hasStateFlag(512) && !MathUtil.isEmpty(txt = data.remainingText()))
			status = new StringBuffer().append(status).append(ScreenUtil.fillPlaceholder("Thực hiện nhiệm vụ offline %U", data.description)).toString()+
					new StringBuffer().append(ScreenUtil.fillPlaceholder(", dư %U ", txt)).toString();
		if(data.hasStatus(256))
			status = new StringBuffer().append(status).append("Đang cấm bình luận (Album) ").toString();
		// The status line is added only when at least one status produced text.
		if(!MathUtil.isEmpty(status))
			buf.append(ScreenUtil.fillPlaceholder("Trạng thái:  %U", status));
		return buf.toString();
	}

	public final String describeFull(boolean flag)
	{
		StringBuffer buf = new StringBuffer();
		String name = this.name;
		// The remark replaces the name only when flag is true and the remark is non-empty.
		if(!MathUtil.isEmpty(this.remark) && flag)
			name = this.remark;
		buf.append(name);
		buf.append(new StringBuffer().append("(")
				.append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(this.strength).append("").toString())).toString());
		if(hasStatus(1))
			buf.append(new StringBuffer().append(" ").append(TextTables.getText(174)).toString());
		else
			buf.append(" Offline");
		// A spouse mark is added when the current player's marriageId equals this object id.
		if(ActionDispatcher2.player != null && ActionDispatcher2.player.marriageId == this.objectId)
			buf.append(" Bạn đời");
		// Types 3 and 4 add the master and disciple texts; a row "An", level 30, online, type 4
		// gives "An(" + level text + " " + text 174 + " Đệ tử)".
		if(this.type == 3)
			buf.append(" Sư phụ");
		else if(this.type == 4)
			buf.append(" Đệ tử");
		buf.append(")");
		return buf.toString();
	}

	public static void useItem(Player4 owner, Item3 item, Screen root)
	{
		// The owner's existing pet is reused, and a new Pet is made for the owner only when none
		// exists.
		Pet pt = (Pet)owner.getPet();
		if(pt == null)
			pt = new Pet(owner);
		pt.itemData = item;
		// Activation mode 4 gets the owner's id; on failure nothing else changes apart from the
		// pet's itemData.
		if(!Pet.activateWith(pt, 4, new Object[] { new Integer(owner.objectId) }))
			return;
		// The owner's parent is set to the pet only after successful activation, then the pet
		// dialog opens in mode 1.
		owner.setParent(pt);
		Screen.openPetDialog(pt, root, (byte)1);
	}

	public static void loadList()
	{
		// Request 11039 has no payload.
		Packet pk = new Packet(11039);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet pack = PacketFactory.getCurrentRequest();
		if(pack == null)
			return;
		// A negative state byte means an error string follows instead of the list.
		byte state = pack.readByte();
		if(state < 0)
		{
			Screen.createErrorWindow(pack.readString());
			return;
		}
		byte size = pack.readByte();
		Vector objs = new Vector();
		for(int i = 0; i < size; i++)
		{
			Player2 obj = new Player2();
			obj.objectId = pack.readInt();
			obj.name = pack.readString();
			// Side, range and tier are assigned directly, not through the setters, so the
			// spriteCode read a few fields later is kept exactly as the server sent it.
			obj.side = pack.readByte();
			obj.range = pack.readByte();
			obj.tier = pack.readByte();
			obj.strength = pack.readByte();
			obj.spriteCode = pack.readInt();
			obj.variant = pack.readInt();
			obj.attributes = pack.readInt();
			// A true flag marks the character for sale (status 16), and a price int follows.
			if(pack.readBoolean())
			{
				obj.addStatus(16);
				obj.price = pack.readInt();
			}
			obj.sprite = obj.createSprite(false);
			objs.addElement(obj);
		}
		// Two trailing ints follow the rows and are passed to the listing screen with them.
		int id = pack.readInt();
		int money = pack.readInt();
		Screen.openListing(objs, id, money);
	}

	public static void handleCommand(Screen root, Player4 target, int code)
	{
		int done = 0;
		switch(code)
		{
		// Command 11190 puts the target character up for sale after a price form and a
		// confirmation; result 1 only when the request was sent.
		case 11190:
		{
			int result;
			if(!ConnectCheck.checkReady())
				result = 0;
			else if(target == null)
				result = 0;
			else
			{
				Player2 ply = (Player2)target;
				// root must be non-null here; the price range shown is the browser's total
				// followed by its mode, or 0~0 without window data.
				PageBrowser browser = root.getWindowData();
				int low = 0;
				int high = 0;
				if(browser != null)
				{
					low = browser.total;
					high = browser.mode;
				}
				ActionForm form = ActionForm.createSingleFieldForm(51, "Bán nhân vật ", ScreenUtil.fillPlaceholder("Nhập giá (Vàng%U): ", new StringBuffer().append(low).append("~").append(high).toString()), "", 6, 2);
				Packet input = ActionForm.awaitDraft(form);
				if(input == null)
					result = 0;
				else
				{
					// The form reply carries the entered price as one int.
					int salePrice = input.readInt();
					byte answer = Screen.runDialogWithIcon("Bán nhân vật ", ScreenUtil.fillPlaceholder("Đồng ý bán nhân vật này sao? Giá bán:  %U", new StringBuffer().append(salePrice).append("KNB").toString()), 3);
					if(answer == 20)
						result = 0;
					else
					{
						// Request 11040 carries the character id and the price.
						Packet pk = new Packet(11040);
						pk.writeInt(ply.objectId);
						pk.writeInt(salePrice);
						if(!PacketFactory.sendSimple(pk))
							result = 0;
						else
						{
							// The local record is updated only after a successful send, so the
							// list shows the sale without a reload of the data.
							ply.price = salePrice;
							ply.addStatus(16);
							result = 1;
						}
					}
				}
			}
			done = result;
			break;
		}
		// Command 11191 takes the character off sale after confirmation and clears status 16 on
		// success.
		case 11191:
		{
			MapObject obj = target;
			int result;
			if(!ConnectCheck.checkReady())
				result = 0;
			else if(obj == null)
				result = 0;
			else
			{
				byte answer = Screen.runDialogWithIcon("Hạ nhân vật ", "Bạn đồng ý hạ nhân vật đang bán này xuống chứ? ", 3);
				if(answer == 20)
					result = 0;
				else
				{
					Packet pk = new Packet(11041);
					pk.writeInt(obj.objectId);
					if(!PacketFactory.sendSimple(pk))
						result = 0;
					else
					{
						obj.removeStatus(16);
						result = 1;
					}
				}
			}
			done = result;
			break;
		}
		}
		// A successful command reloads the root window; a cancelled or failed one leaves it alone.
		if(done == 1 && root != null)
			Screen.reloadWindow(root);
	}

	private Vector memberTypeList()
	{
		Vector arr = new Vector();
		for(int i = 0; i < this.typeOptions.length; i++)
		{
			// Labels follow typeOptions position by position, so the picker index and the value
			// index match.
			byte value = typeAt(i);
			if(value < 0)
				arr.addElement("Tất cả");
			else
				arr.addElement(GameData.getJobName(value));
		}
		return arr;
	}

	private byte typeAt(int index)
	{
		// Positions outside the options give -1, the no-filter value; classIndex 7 sends -1.
		if(MathUtil.isOutOfRange(index, this.typeOptions))
			return -1;
		return this.typeOptions[index];
	}

	private Vector rangeMemberList()
	{
		Vector arr = new Vector();
		for(int i = 0; i < this.rangeOptions.length; i++)
		{
			byte value = rangeAt(i);
			if(value < 0)
				arr.addElement("Không giới hạn");
			else
				arr.addElement(GameData.getSexName(value));
		}
		return arr;
	}

	public final String getRangeName()
	{
		Vector arr = rangeMemberList();
		// Gives "" when rangeIndex is outside the labels.
		if(MathUtil.isOutOfRange(this.rangeIndex, arr))
			return "";
		return (String)arr.elementAt(this.rangeIndex);
	}

	private byte rangeAt(int index)
	{
		if(MathUtil.isOutOfRange(index, this.rangeOptions))
			return -1;
		return this.rangeOptions[index];
	}

	public static String sortName(int i)
	{
		// Needs sortNames set by cinitclone.
		if(i >= 0 && i < sortNames.length)
			return sortNames[i];
		// Positions outside the table give a generated label; 9 gives "sort_9".
		return new StringBuffer().append("sort_").append(i).toString();
	}

	public static Object[] loadListings(Player2 data, int group, int idx)
	{
		Packet pk = new Packet(11042);
		// The class and range filters come from the picker positions; classIndex 0, rangeIndex 2
		// and sortIndex 3 in mode 1 send 1, -1, 1, 3, then group and page.
		byte t = data.typeAt(data.classIndex);
		byte r = data.rangeAt(data.rangeIndex);
		int sort;
		// Values 1 to 4 pass through unchanged, and every other index becomes -1, the no-sort
		// value.
		switch(data.sortIndex)
		{
		case 1:
			sort = 1;
			break;
		case 2:
			sort = 2;
			break;
		case 3:
			sort = 3;
			break;
		case 4:
			sort = 4;
			break;
		default:
			sort = -1;
			break;
		}
		pk.writeByte(data.mode);
		// The payload after the mode byte depends on the mode, and the group byte and page short
		// always follow it.
		switch(data.mode)
		{
		case 2:
			pk.writeString(data.textArg);
			break;
		case 3:
			pk.writeInt(data.intArg);
			break;
		default:
			pk.writeByte(t);
			pk.writeByte(r);
			pk.writeByte((byte)sort);
			break;
		}
		pk.writeByte((byte)group);
		pk.writeShort((short)idx);
		if(!PacketFactory.sendSimple(pk))
			return null;
		Packet res = PacketFactory.getCurrentRequest();
		if(res == null)
			return null;
		short total = res.readShort();
		// A negative total gives null and leaves the cached members untouched.
		if(total < 0)
			return null;
		byte size = res.readByte();
		// The cached members are replaced only after a valid reply, so getMember positions refer
		// to this page.
		data.members = new Vector();
		for(int i = 0; i < size; i++)
		{
			Player2 p = new Player2();
			p.objectId = res.readInt();
			p.name = res.readString();
			p.side = res.readByte();
			p.range = res.readByte();
			p.tier = res.readByte();
			p.setStrength(res.readByte());
			p.spriteCode = res.readInt();
			p.variant = res.readInt();
			p.attributes = res.readInt();
			p.price = res.readInt();
			p.rank = res.readInt();
			p.sprite = p.createSprite(false);
			p.listSprite = p.sprite;
			data.members.addElement(p);
		}
		// Returns {members, total}, with the total boxed.
		return new Object[] { data.members, new Integer(total) };
	}

	public final Player2 getMember(int index)
	{
		// A null or empty cache and an out-of-range index both give null.
		if(this.members == null || this.members.isEmpty())
			return null;
		if(MathUtil.isOutOfRange(index, this.members))
			return null;
		return (Player2)this.members.elementAt(index);
	}

	public final boolean loadRelation()
	{
		try
		{
			ActionForm form = ActionForm.createSearchForm();
			Packet pk = ActionForm.awaitDraft(form);
			if(pk == null)
				return false;
			// The search form reply is a kind byte and a text.
			byte kind = pk.readByte();
			String text = pk.readString();
			// Kind 2 searches by text and kind 3 by a value from parsePosition; any other kind
			// leaves mode and the arguments unchanged.
			switch(kind)
			{
			case 2:
				this.mode = 2;
				this.textArg = text;
				break;
			case 3:
				this.mode = 3;
				this.intArg = GameData.parsePosition(text, ActionDispatcher2.getPlayerId());
				break;
			}
		}
		catch(Exception e) {} // malformed input keeps the previous filter
		// Returns false only when the form gives no reply; a failure in parsing still returns
		// true.
		return true;
	}

	public static String formatRemaining(long time)
	{
		String remaining = "";
		// Takes a duration, not an absolute time; zero or negative gives "".
		if(time > 0L)
		{
			int minutes = (int)(time / 60000L);
			// Partial minutes round up: 90000 ms is 1 minute plus a remainder, so 2 minutes.
			if(time % 60000L != 0L)
				minutes++;
			remaining = ScreenUtil.formatDuration(minutes, true);
		}
		return remaining;
	}

	public static void loadBagList()
	{
		Packet pk = new Packet(11055);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet req = PacketFactory.getCurrentRequest();
		if(req == null)
			return;
		// Reply: a title string, a count byte, then that many item entries.
		VipInfo info = new VipInfo();
		info.title = req.readString();
		byte size = req.readByte();
		info.items = new Vector();
		for(int i = 0; i < size; i++)
		{
			Item3 item = new Item3();
			try
			{
				Item3.decodeDetails(item, req);
				info.items.addElement(item);
				// Each decoded item has its durability set to its price after it is added to the
				// list.
				item.durability = item.price;
			}
			catch(Exception e) {} // an entry that fails to decode is skipped
		}
		Screen.showVipScreen(info);
	}

	/**
	 * Id of the question shown by setFlags, sent back by setActiveId with the chosen answer.
	 */
	private static short questionId;
	/**
	 * Flags from the last setFlags call, sent again by setActiveId and used to ask for the next
	 * question.
	 */
	private static boolean vipOn;
	private static boolean replyOn;

	public static void setFlags(boolean vip, boolean reply)
	{
		// The flags are stored before any early return, so setActiveId sends them even when this
		// call stops at a dialog.
		vipOn = vip;
		replyOn = reply;
		Player4 self = ActionDispatcher2.player;
		if(self == null)
			return;
		Item3 item;
		if(vip)
		{
			if(self.inventory == null)
				return;
			// The VIP check needs an inventory and an item in slot 17; without either the method
			// returns with nothing sent.
			item = self.inventory.getItem(17);
			if(item == null)
				return;
			String text = "VIP";
			String msg = ScreenUtil.formatArgs("Bạn vẫn chưa là %U, không thể tham gia trả lời %U. Có mở đặc quyền VIP không?", new String[] { text, text, text });
			// The time left on the slot 17 item; zero or less means the privilege has expired.
			long diff = item.expireTime - System.currentTimeMillis();
			// A player with depth above 0 gets the renewal text instead of the first-time text.
			if(self.depth > 0 && diff <= 0L)
				msg = ScreenUtil.formatArgs("Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?", new String[] { text, text, text });
			// When expired and not in reply mode, the player is asked; any answer other than 20
			// opens openItem and stops here.
			if(diff <= 0L)
				if(!reply)
				{
					byte result = Screen.runDialogWithIcon(TextTables.getText(15), msg, 3);
					if(result != 20)
					{
						openItem(item, null);
						return;
					}
				}
		}
		// Reply mode with expireDays at zero or below shows the server message instead of a
		// question.
		if(reply && self.expireDays <= 0)
		{
			showMessage();
			return;
		}
		// Request 11056 carries both flags as booleans.
		Packet pk = new Packet(11056);
		pk.writeBoolean(vip);
		pk.writeBoolean(reply);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet req = PacketFactory.getCurrentRequest();
		if(req == null)
			return;
		byte qBack = req.readByte();
		// A remaining count of zero or less means no answers are left today.
		if(qBack <= 0)
		{
			Screen.runDialog(TextTables.getText(15), "Bạn đã trả lời hết mọi câu hỏi ngày hôm này, mai hãy tới.");
			return;
		}
		StringBuffer sb = new StringBuffer("Hãy chọn đáp án đúng: \n");
		// Stored for setActiveId, which must send the same id back.
		questionId = req.readShort();
		String st = req.readString();
		sb.append(new StringBuffer().append(st).append("\n").toString());
		byte size = req.readByte();
		Vector names = new Vector();
		Vector codes = new Vector();
		if(size > 0)
		{
			for(int i = 0; i < size; i++)
			{
				// Each answer is a code byte and its text; the code byte becomes the option code
				// and is also printed before the text.
				byte c = req.readByte();
				String v = req.readString();
				sb.append(c);
				sb.append("、");
				sb.append(v);
				sb.append("\n");
				MathUtil.addOption(names, v, codes, c);
			}
		}
		// A closing option with code -1 is always added after the answers.
		MathUtil.addOption(names, TextTables.getText(4), codes, -1);
		sb.append(ScreenUtil.fillPlaceholder("Hôm nay bạn còn %U lần trả lời", new StringBuffer().append(qBack).append("").toString()));
		// Window type 34 sends the chosen code back through the dispatcher.
		Screen.createTextWindow(sb.toString(), MathUtil.toStringArray(names), codes, ActionDispatcher.getInstance(), (byte)34, null);
	}

	public static void setActiveId(int result)
	{
		Player4 self = ActionDispatcher2.player;
		if(self == null)
			return;
		// Request 11057 carries question id, answer code and both stored flags.
		Packet pk = new Packet(11057);
		pk.writeShort(questionId);
		pk.writeByte((byte)result);
		pk.writeBoolean(vipOn);
		pk.writeBoolean(replyOn);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet data = PacketFactory.getCurrentRequest();
		if(data == null)
			return;
		// Reply: remaining count, correct flag, success count, and when correct, a completion flag
		// and the reward text.
		byte qBack = data.readByte();
		boolean correct = data.readBoolean();
		short successCount = data.readShort();
		boolean complete = false;
		StringBuffer sb = new StringBuffer();
		if(correct)
		{
			complete = data.readBoolean();
			sb.append(ScreenUtil.fillPlaceholder("Đúng rồi! \nNhận được %U\n", PacketFactory.parseStatusTextShown(self, 0, data, false)));
		}
		else
			sb.append("Sai rồi! \n");
		// The success count line appears only when it is above 0.
		if(successCount > 0)
			sb.append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Đã trả lời đúng /c00ff00%U/p câu", new StringBuffer().append(successCount).append("").toString())).append("\n").toString());
		if(qBack > 0)
			sb.append(ScreenUtil.fillPlaceholder("Hôm nay bạn còn %U lần trả lời", new StringBuffer().append(qBack).append("").toString()));
		else
			sb.append("Bạn đã trả lời hết mọi câu hỏi ngày hôm này, mai hãy tới.");
		Screen.runDialog(TextTables.getText(15), sb.toString());
		// A completion notice is shown after the result dialog.
		if(complete)
			Screen.runDialog(TextTables.getText(15), "Chúc mừng bạn trả lời đúng mọi câu hỏi, phần thưởng thêm sẽ được phát qua thư.");
		// Asks for the next question with the same flags; this chain stops when setFlags finds no
		// answers left or the player stops at a dialog.
		setFlags(vipOn, replyOn);
	}

	public static void showMessage()
	{
		Packet pk = new Packet(11080);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet req = PacketFactory.getCurrentRequest();
		if(req == null)
			return;
		Screen.createErrorWindow(req.readString());
	}

	public final String getItemName()
	{
		Vector arr = memberTypeList();
		if(MathUtil.isOutOfRange(this.classIndex, arr))
			return "";
		return (String)arr.elementAt(this.classIndex);
	}

	public final String getApprenticeClassName()
	{
		Vector arr = memberTypeList();
		if(MathUtil.isOutOfRange(this.itemIndex, arr))
			return "";
		return (String)arr.elementAt(this.itemIndex);
	}
	public byte groupIndex;
	private Vector apprentices = new Vector();
	private byte[] groupOptions = { 1, 2, 3 };

	private Vector groupList()
	{
		Vector arr = new Vector();
		for(int i = 0; i < this.groupOptions.length; i++)
		{
			// The label depends only on the position: 0, 1 and 2 take groupNames entries, and any
			// position beyond that table gets text 174.
			byte idx = (byte)i;
			String name;
			if(idx >= 0 && idx < groupNames.length)
				name = groupNames[idx];
			else
				name = TextTables.getText(174);
			arr.addElement(name);
		}
		return arr;
	}
	private static String[] groupNames;

	public final String getGroupName()
	{
		Vector arr = groupList();
		// Gives "" when groupIndex is outside the labels.
		if(MathUtil.isOutOfRange(this.groupIndex, arr))
			return "";
		return (String)arr.elementAt(this.groupIndex);
	}
	public byte itemIndex;

	public static Object[] loadApprentices(Player2 data, int group, int idx)
	{
		Packet pk = new Packet(11062);
		byte g = data.groupIndex;
		// groupIndex picks the value sent: 1 sends 2, and an index outside groupOptions sends -1.
		if(MathUtil.isOutOfRange(g, data.groupOptions))
			g = -1;
		else
			g = data.groupOptions[g];
		// The class filter for apprentices uses itemIndex, not classIndex.
		byte t = data.typeAt(data.itemIndex);
		pk.writeByte(g);
		pk.writeByte(t);
		pk.writeByte((byte)group);
		pk.writeShort((short)idx);
		if(!PacketFactory.sendSimple(pk))
			return null;
		Packet bd = PacketFactory.getCurrentRequest();
		if(bd == null)
			return null;
		// A negative total means an error string follows, and null is returned with the cached
		// list unchanged.
		short total = bd.readShort();
		if(total < 0)
		{
			Screen.createErrorWindow(bd.readString());
			return null;
		}
		// This byte is the row count of the page; each row has id, name, flags, tier, notice,
		// level, depth and an online boolean.
		byte r = bd.readByte();
		// The cached apprentices are replaced only after a valid reply, so getApprentice positions
		// refer to this page.
		data.apprentices = new Vector();
		for(int i = 0; i < r; i++)
		{
			Player2 p = new Player2();
			p.objectId = bd.readInt();
			p.name = bd.readString();
			p.flags = bd.readByte();
			p.tier = bd.readByte();
			p.notice = bd.readString();
			p.setStrength(bd.readByte());
			p.depth = bd.readByte();
			if(bd.readBoolean())
				p.addStatus(1);
			data.apprentices.addElement(p);
		}
		return new Object[] { data.apprentices, new Integer(total) };
	}

	public final Player2 getApprentice(int index)
	{
		if(this.apprentices == null || this.apprentices.isEmpty())
			return null;
		if(MathUtil.isOutOfRange(index, this.apprentices))
			return null;
		return (Player2)this.apprentices.elementAt(index);
	}

	public static void showFilterPicker(Screen root, Player2 data, Widget last)
	{
		Vector arr = data.memberTypeList();
		Vector codes = new Vector();
		Vector globals = new Vector();
		String[] marks = MathUtil.toStringArray(arr);
		for(int i = 0; i < data.typeOptions.length; i++)
		{
			codes.addElement(new Integer(data.typeOptions[i]));
			globals.addElement(new Integer(-1));
		}
		// Picker windows differ by the dispatch id (38, 39, 40, 44, 45); all except the sort
		// picker add 20 to the widest label.
		Screen sc = Screen.createListWindowAt(marks, arr, ScreenUtil.maxWidth(marks) + 20, ActionDispatcher.getInstance(), (byte)38, root, -1);
		if(sc != null)
		{
			LayoutGroup gl = sc.getLayout();
			// The list is placed under the widget last, overlapping it by 5 pixels.
			if(gl != null && last != null)
				gl.setLocation(last.getX(), last.getY() + last.getHeight() - 5);
		}
	}

	public static void showRangePicker(Screen root, Player2 data, Widget last)
	{
		Vector arr = data.rangeMemberList();
		Vector codes = new Vector();
		Vector globals = new Vector();
		String[] names = MathUtil.toStringArray(arr);
		for(int i = 0; i < data.rangeOptions.length; i++)
		{
			codes.addElement(new Integer(data.rangeOptions[i]));
			globals.addElement(new Integer(-1));
		}
		Screen sc = Screen.createListWindowAt(names, arr, ScreenUtil.maxWidth(names) + 20, ActionDispatcher.getInstance(), (byte)39, root, -1);
		if(sc != null)
		{
			LayoutGroup gl = sc.getLayout();
			if(gl != null && last != null)
				gl.setLocation(last.getX(), last.getY() + last.getHeight() - 5);
		}
	}

	/**
	 * Must keep the same length as sortNames, because showSortPicker indexes both with the same
	 * loop counter.
	 */
	private byte[] sortValues = { -1, 1, 2, 3, 4 };

	public static void showSortPicker(Screen root, Player2 data, Widget last)
	{
		Vector arr = new Vector();
		Vector codes = new Vector();
		Vector globals = new Vector();
		// Iterates sortNames, so a longer sortNames would run past sortValues.
		for(int i = 0; i < sortNames.length; i++)
		{
			arr.addElement(Player2.sortName(i));
			codes.addElement(new Integer(data.sortValues[i]));
			globals.addElement(new Integer(-1));
		}
		String[] names = MathUtil.toStringArray(arr);
		Screen sc = Screen.createListWindowAt(names, arr, ScreenUtil.maxWidth(names), ActionDispatcher.getInstance(), (byte)40, root, -1);
		if(sc != null)
		{
			LayoutGroup gl = sc.getLayout();
			if(gl != null && last != null)
				gl.setLocation(last.getX(), last.getY() + last.getHeight() - 5);
		}
	}

	public static void showDetailPicker(Screen root, Player2 data, Widget last)
	{
		Vector arr = data.memberTypeList();
		Vector codes = new Vector();
		Vector globals = new Vector();
		String[] marks = MathUtil.toStringArray(arr);
		for(int i = 0; i < data.typeOptions.length; i++)
		{
			codes.addElement(new Integer(data.typeOptions[i]));
			globals.addElement(new Integer(-1));
		}
		Screen sc = Screen.createListWindowAt(marks, arr, ScreenUtil.maxWidth(marks) + 20, ActionDispatcher.getInstance(), (byte)44, root, -1);
		if(sc != null)
		{
			LayoutGroup gl = sc.getLayout();
			if(gl != null && last != null)
				gl.setLocation(last.getX(), last.getY() + last.getHeight() - 5);
		}
	}

	public static void showOrderPicker(Screen root, Player2 data, Widget last)
	{
		Vector arr = data.groupList();
		Vector codes = new Vector();
		Vector globals = new Vector();
		String[] names = MathUtil.toStringArray(arr);
		for(int i = 0; i < data.groupOptions.length; i++)
		{
			codes.addElement(new Integer(data.groupOptions[i]));
			globals.addElement(new Integer(-1));
		}
		Screen sc = Screen.createListWindowAt(names, arr, ScreenUtil.maxWidth(names) + 20, ActionDispatcher.getInstance(), (byte)45, root, -1);
		if(sc != null)
		{
			LayoutGroup gl = sc.getLayout();
			if(gl != null && last != null)
				gl.setLocation(last.getX(), last.getY() + last.getHeight() - 5);
		}
	}

	public final boolean buyMember(int idx)
	{
		if(!ConnectCheck.checkReady())
			return false;
		Player2 p = getMember(idx);
		if(p == null)
			return false;
		byte result = Screen.runDialogWithIcon("Mua nhân vật", ScreenUtil.fillPlaceholder("Bạn đồng ý mua nhân vật này chứ? Giá:  %U", new StringBuffer().append(p.price).append(MapObject.getCurrencyName(11)).toString()), 3);
		if(result == 20)
			return false;
		// checkCost is given the price in its first position, the same position applyIds uses for
		// currency 11.
		if(!MapObject.checkCost(p.price, 0, 0, false))
			return false;
		Packet pk = new Packet(11048);
		pk.writeInt(p.objectId);
		if(!PacketFactory.sendSimple(pk))
			return false;
		Packet pack = PacketFactory.getCurrentRequest();
		if(pack == null)
			return false;
		int amount = pack.readInt();
		Player4 data = ActionDispatcher2.player;
		if(data == null)
			return false;
		// The reply int is stored in slot 11 of the current player, the currency named in the
		// confirmation.
		data.setSlot(11, amount, null);
		return true;
	}

	public static void applyOrder(MapObject obj, byte type, Pet pet)
	{
		if(obj == null)
			return;
		if(!(obj instanceof Player2))
			return;
		Player2 ply = (Player2)obj;
		// Flag false skips the request and shows data already cached; types 1 to 4, 6 and 9 are
		// cached by their state flags 131072, 262144 and 2097152.
		boolean flag = true;
		// Types 5, 7, 8 and any other value are requested every time.
		if(type == 1 || type == 2 || type == 3 || type == 4)
		{
			if(ply.hasStateFlag(131072))
				flag = false;
		}
		else if(type == 6)
		{
			if(ply.hasStateFlag(262144))
				flag = false;
		}
		else if(type == 9 && ply.hasStateFlag(2097152))
			flag = false;
		if(flag)
		{
			Packet pk = new Packet(11049);
			pk.writeInt(ply.objectId);
			pk.writeByte(type);
			// Only type 5 sends the pet item's use type, or -1 when there is no pet or item.
			if(type == 5)
			{
				short iit = -1;
				if((pet != null) && (pet.itemData != null))
					iit = pet.itemData.useType;
				pk.writeShort(iit);
			}
			if(!PacketFactory.sendSimple(pk))
				return;
			Packet req = PacketFactory.getCurrentRequest();
			if(req == null)
				return;
			// Types 5, 7 and 8 open their views here, so a failed send leaves them unshown, while
			// cached types go straight to the display switch below.
			switch(type)
			{
			case 1:
			case 2:
			case 3:
			case 4:
				// Unit data, the item list and the skill list are read in that order, then the
				// cache flag is set.
				PacketFactory.readUnit(req, ply);
				Vector it = PacketFactory.readItemList(req);
				// The inventory is created when it was null; the items always replace it, as in
				// cases 6 and 9.
				if(ply.inventory == null)
				{
					ply.inventory = new Inventory(ply);
				}
				ply.inventory.setItems(it);
				ply.skills = PacketFactory.readPlayerList(req, true);
				ply.setFlag(true, 131072);
				break;
			case 5:
				// The pet data is read only once, guarded by state flag 32. A missing pet is
				// created for the viewed player first.
				if(pet == null)
					pet = new Pet(ply);
				if(!pet.hasStateFlag(32))
				{
					pet.setFlag(true, 32);
					Pet.readFrom(req, pet);
					if(pet != null)
						pet.refreshState();
				}
				// Pet data is opened in dialog mode 3.
				Screen.openPetDialog(pet, null, (byte)3);
				break;
			case 6:
				// Type 6 reads a leading byte, then the items, and marks them cached with flag
				// 262144.
				ply.extraFlags = req.readByte();
				it = PacketFactory.readItemList(req);
				if(ply.inventory == null)
					ply.inventory = new Inventory(ply);
				ply.inventory.setItems(it);
				ply.setFlag(true, 262144);
				break;
			case 7:
				// The profile is locked before it is shown.
				PlayerProfile pf = PlayerProfile.read(req);
				pf.locked = true;
				Screen.openPopup(pf);
				break;
			case 8:
				// Type 8 reads score, grade and nationLevel, then a Nation record tied to this
				// player.
				ply.score = req.readInt();
				ply.grade = req.readByte();
				ply.nationLevel = req.readInt();
				Nation dt = new Nation(-1);
				Nation.readFrom(dt, req);
				dt.player = ply;
				Screen.openNation(dt, (byte)2);
				break;
			case 9:
				// Type 9 skips one leading byte before its item list.
				req.readByte();
				it = PacketFactory.readItemList(req);
				if(ply.inventory == null)
					ply.inventory = new Inventory(ply);
				ply.inventory.setItems(it);
				ply.setFlag(true, 2097152);
				break;
			}
		}
		// The display runs after the cache check whether or not a request was made; types 1 and 3
		// hide widget 34 of the player panel.
		switch(type)
		{
		case 3:
		case 1:
			Screen sc = Screen.showPlayerPanel(ply, -1);
			if(sc != null)
			{
				// Widget 34 is hidden when the panel provides it.
				Widget w = sc.findWidget(34);
				if(w != null)
					w.setVisible(false);
			}
			break;
		case 2:
			Screen.showPlayerPanel(ply, 0);
			break;
		case 6:
			sc = Screen.openStorage((byte)3, ply);
			if(sc != null)
			{
				Widget w = sc.findWidget(38);
				if(w != null)
					w.setVisible(false);
			}
			break;
		case 9:
			sc = Screen.openStorage((byte)5, ply);
			if(sc != null)
			{
				Widget wd = sc.findWidget(38);
				if(wd != null)
					wd.setVisible(false);
			}
			break;
		case 4:
			Screen.openMenu(ply, (byte)4);
			break;
		}
	}

	public static void confirmBuy(Screen root, Player2 data, int idx)
	{
		if(data == null)
			return;
		Player2 mem = data.getMember(idx);
		if(mem == null)
			return;
		Player2.showPlayerMenu(root, (MapObject)mem, 15);
	}

	public static void openItem(Item3 input, Screen root)
	{
		Player4 self = ActionDispatcher2.player;
		if(self == null)
			return;
		Packet pk = new Packet(11053);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet req = PacketFactory.getCurrentRequest();
		if(req == null)
			return;
		// Reply byte: negative means an error string follows, 1 means a cost text with one close
		// option, and any other value means a list of purchase options.
		byte result = req.readByte();
		Vector names = new Vector();
		Vector codes = new Vector();
		String msg = "VIP";
		String text = ScreenUtil.formatArgs("Đặc quyền %U đã hết hạn, duy trì đặc quyền %U, có thể tiếp tục hưởng đặc quyền %U! Đặc quyền %U có tác dụng với /c00ff00mọi nhân vật trong tài khoản/p.", new String[] { msg, msg, msg, msg });
		String cost = "";
		if(result < 0)
		{
			Screen.createErrorWindow(req.readString());
			return;
		}
		else if(result == 1)
		{
			// The cost text is kept and added to the end of the window text.
			cost = new StringBuffer().append("\n").append(req.readString()).toString();
			MathUtil.addOption(names, TextTables.getText(23), codes, -1);
		}
		else
		{
			short size = req.readShort();
			if(size > 0)
			{
				for(int i = 0; i < size; i++)
				{
					short g = req.readShort();
					String n = req.readString();
					byte op = req.readByte();
					int c = req.readInt();
					// Each option code is an int array {id, amount, currency}, which applyIds
					// reads as options[0], [1] and [2].
					int[] params = { g, c, op };
					names.addElement(n);
					codes.addElement(params);
				}
			}
			MathUtil.addOption(names, TextTables.getText(4), codes, -1);
		}
		// depth above 0 with time left shows the remaining time; depth above 0 once expired keeps
		// the expired text; depth 0 or below shows the join text.
		if(self.depth > 0)
		{
			// Without a given item, slot 17 of the current player's inventory is used.
			if(input == null)
				input = self.inventory.getItem(17);
			if(input != null)
			{
				long h = input.expireTime - System.currentTimeMillis();
				// Remaining time comes from formatRemaining, so it rounds up to whole minutes.
				if(h > 0L)
					text = ScreenUtil.formatArgs("Đặc quyền %U còn lại:  %U, chọn duy trì có thể kéo dài %U ngày dùng.", new String[] { msg, formatRemaining(h), msg });
			}
		}
		else
			text = ScreenUtil.formatArgs("Trở thành %U có thể kích hoạt %U tinh linh và hưởng đặc quyền riêng. Đặc quyền %U có tác dụng với /c00ff00mọi nhân vật trong tài khoản/p.", new String[] { msg, msg, msg });
		text = new StringBuffer().append(text).append(cost).toString();
		// Window type 33 passes the chosen option code on through the dispatcher.
		Screen.createTextWindow(text, MathUtil.toStringArray(names), codes, ActionDispatcher.getInstance(), (byte)33, root);
	}

	public static void applyIds(Screen owner, int[] options)
	{
		Player4 self = ActionDispatcher2.player;
		if(self == null || owner == null)
			return;
		if(!ConnectCheck.checkReady())
			return;
		// The confirmation shows the currency name followed by the amount, in red.
		String msg = ScreenUtil.fillPlaceholder("Tiếp tục thao tác bạn cần chi %U, đồng ý không?", ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(options[2])).append(options[1]).toString(), 16711680));
		byte result = Screen.runDialogWithIcon(TextTables.getText(15), msg, 3);
		if(result == 20)
			return;
		// Currencies 11, 12 and 13 check the amount in the first, second or third cost position;
		// other currencies skip the check.
		switch(options[2])
		{
		case 11:
			if(!MapObject.checkCost(options[1], 0, 0, false))
				return;
			break;
		case 12:
			if(!MapObject.checkCost(0, options[1], 0, false))
				return;
			break;
		case 13:
			if(!MapObject.checkCost(0, 0, options[1], false))
				return;
			break;
		}
		// The depth before the request decides between the renewal text and the activation text at
		// the end.
		byte bf = self.depth;
		Packet pk = new Packet(11054);
		pk.writeShort((short)options[0]);
		if(!PacketFactory.sendSimple(pk))
			return;
		Packet data = PacketFactory.getCurrentRequest();
		if(data == null)
			return;
		// Reply: slot number, slot value, new depth, expiry, the slot 17 item, bonuses and
		// equipment, read in that order.
		byte st = data.readByte();
		int range = data.readInt();
		byte depth = data.readByte();
		long expire = data.readLong();
		if(expire > 0L)
			formatRemaining(expire);
		Item3 item = Item3.parsePacket(data);
		self.readBonuses(data);
		self.readEquipment(data);
		// The new item replaces slot 17, the same slot the VIP checks in setFlags and openItem
		// read.
		self.inventory.replaceItem(item, (short)17);
		self.setSlot(st, range, null);
		self.depth = depth;
		// Status 1024 is added only when the reply has a positive expiry.
		if(expire > 0L)
			self.addStatus(1024);
		self.refreshState();
		// The parent window is marked dirty; without a parent, window 2 is refreshed instead.
		Screen root = owner.getParent();
		if(root != null)
		{
			root.markDirty();
			if(self.inventory != null)
				Screen.applyContact(root.getParent(), (Object)self, false);
		}
		else
		{
			root = Screen.findWindow(2);
			if(root != null)
				Screen.applyContact(root, (Object)ActionDispatcher2.player, false);
		}
		if(bf > 0)
			Screen.createErrorWindow("Duy trì thành công:  Bạn đã thành công duy trì đặc quyền VIP! Có tác dụng với /c00ff00mọi nhân vật/p trong tài khoản đặc quyền VIP.");
		else
			Screen.createErrorWindow("Kích hoạt thành công:  Bạn đã kích hoạt thành công VIP, nhận được đặc quyền VIP!");
	}

	public static void open(Screen root)
	{
		MapObject self = ActionDispatcher2.player;
		if(self == null)
			return;
		Vector names = new Vector();
		Vector codes = new Vector();
		String str = "Bạn có thể nhận người chơi dưới Lv 40 làm đệ tử, tối đa cùng lúc có thể nhận 5 đệ tử:  \n1, sau khi nhập thông báo thu đồ có thể tới Bảng Sư Đồ treo tên thu đồ, hệ thống sẽ bảo lưu giúp trong 48 giờ. Những người chơi khác có thể vào Bảng Sư Đồ để bái bạn làm sư.\n2, Thông báo thu đồ có thể chủ động hủy.\n3, Chỉ cần đệ tử nhập môn đủ 3 ngày hoặc đủ Lv 40 tự động xuất sư, mi sẽ nhận được phần thường 5% Kim Diệp mà đệ tử nạp.\n4, Dịch chuyển giữa sư đồ không cần đá dịch chuyển.\n5, Có thể tham gia các phó bản thiết kế cho sư đồ.";
		// MapObject strength 40 or above offers the 11304 registration option with the master
		// text; lower levels get only the disciple text.
		if(self.strength >= 40)
			MathUtil.addOption(names, "Đăng tên thu đồ", codes, 11304);
		else
			str = "1, Cùng sư phụ đồng thời online, bạn có thể nhận được 1.1 lần exp.\n2, Dịch chuyển giữa sư đồ không cần đá dịch chuyển.\n3, Có thể tham gia các phó bản thiết kế cho sư đồ.\n4, Trở thành đệ tử nhập môn của sư phụ, chỉ cần mi nạp thẻ, sư phụ sẽ nhận được 5% Kim Diệp nạp thẻ. (Cần nhập sư đủ 3 ngày hoặc đạt cấp 40 xuất sư)";
		// A close option with code -1 is always added.
		MathUtil.addOption(names, TextTables.getText(4), codes, -1);
		// Window type 35 returns the choice through the dispatcher; applyRecipe handles 11304.
		Screen.createTextWindow(str, MathUtil.toStringArray(names), codes, ActionDispatcher.getInstance(), (byte)35, root);
	}

	public static void applyRecipe(Screen owner, int code)
	{
		// Any code other than 11304 and a null owner are ignored.
		if(owner == null || code != 11304)
			return;
		if(!ConnectCheck.checkReady())
			return;
		String msg = "Ta muốn thu đồ";
		String lbl = "Hãy nhập tuyên ngôn thu đồ: ";
		// The form asks for the registration text.
		ActionForm form = ActionForm.createSingleFieldForm(59, msg, lbl, "", 100, 0);
		Packet pk = ActionForm.awaitDraft(form);
		if(pk == null)
			return;
		String str = pk.readString();
		Packet packet = new Packet(11060);
		packet.writeString(str);
		if(!PacketFactory.sendSimple(packet))
			return;
		Screen.createErrorWindow("Đăng tên thành công");
		// The browser is refreshed and the person info filled again only when the owner has window
		// data.
		PageBrowser pBr = owner.getWindowData();
		if(pBr == null)
			return;
		pBr.refresh();
		Screen.fillPersonInfo(owner, false);
	}

	public static void dismissEntry(Screen root, Player2 data, int idx)
	{
		if(data == null)
			return;
		Player2 procecticer = data.getApprentice(idx);
		if(procecticer == null)
			return;
		// Opens menu type 16 with the apprentice's notice passed as the extra text.
		Player2.showPlayerMenu(root, procecticer, 16, procecticer.notice);
	}

	public static void handleOrder(MapObject obj)
	{
		if(obj == null)
			return;
		ActionForm form = ActionForm.createNoteForm();
		Packet pk = ActionForm.awaitDraft(form);
		if(pk == null)
			return;
		String text = pk.readString();
		// Request 13548 carries the note text, then the target id.
		Packet packet = new Packet(13548);
		packet.writeString(text);
		packet.writeInt(obj.objectId);
		if(!PacketFactory.sendSimple(packet))
			return;
		Packet data = PacketFactory.getCurrentRequest();
		if(data == null)
			return;
		// A negative state byte means an error string follows.
		byte state = data.readByte();
		if(state < 0)
		{
			Screen.createErrorWindow(data.readString());
			return;
		}
		// Window 60, when open, has its browser refreshed so the new note shows.
		Screen friend = Screen.findWindow(60);
		PageBrowser screen;
		if(friend != null)
		{
			screen = friend.getWindowData();
			if(screen != null)
				screen.refresh();
		}
		Screen.createErrorWindow("sửa ghi chú thành công");
	}

	public static void cinitclone()
	{
		// Five sort labels, matching sortValues position by position.
		sortNames = new String[] { "Không giới hạn", "Cấp từ thấp tới cao", "Cấp từ cao tới thấp", "Giá thấp tới cao", "Giá cao tới thấp" };
		questionId = 0;
		vipOn = false;
		replyOn = false;
		// Group labels by position: text 174, "Offline", and "Tất cả".
		groupNames = new String[] { TextTables.getText(174), "Offline", "Tất cả" };
	}

	public static void clears()
	{
		// After clears, sortName, showSortPicker and groupList need cinitclone again before use.
		sortNames = null;
		questionId = 0;
		vipOn = false;
		replyOn = false;
		groupNames = null;
	}

	/** Marks the member online (1) or offline (0): status bit 1. */
	public final void setOnline(int online)
	{
		if(online != 0)
			addStatus(1);
		else
			removeStatus(1);
	}

	public final void setRemark(String text)
	{
		this.remark = text;
	}

	/**
	 * Window type 3 ("xem" on another player's item): the item details are requested. No
	 * copy has the body; C calls it Character.upgradeItem and D Item2.showPlayerItem.
	 */
	public static void openItemWithPlayer(Player2 owner, Item3 item, Screen root)
	{
		if(owner == null || item == null)
			return;
		item.requestDetails();
	}

	/** Monster book entries: true once clearPlayer has loaded the skill text (state flag 128). */
	public final boolean hasSkill()
	{
		return isListed() && hasStateFlag(128);
	}

	/** The skill name of a monster book entry, loaded by clearPlayer. */
	public final String getSkillName()
	{
		return this.description;
	}

	/** The skill description of a monster book entry, loaded by clearPlayer. */
	public final String getSkillDescription()
	{
		return this.detail;
	}
}
