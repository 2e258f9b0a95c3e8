/*
 * Holds a character or relation entry read from the server, along with the filter and list state
 * of market and ranking screens, and runs the request and reply exchanges behind these screens.
 * Most static methods build a Packet, send it with Network.send, read the reply with
 * Network.receive, and stop with false or null when either step fails; each reply must be read
 * field by field in the order the code reads it. Menu builders fill parallel vectors of labels and
 * command codes for Dialog2. One instance acts as owner of the filter indexes and of the subItems
 * and members lists that fetchTypeList and fetchRankList replace and that getSubItem and getMember
 * index. Static quiz state links updateVipState and answerQuiz, and cinitclone fills the static
 * label tables that clears drops.
 */
package unnamed;

import java.util.Vector;

public final class Item2 extends Player2 {
	/**
	 * Set by setMapName and by the list readers when an entry carries a location string; describe
	 * prints it on its own line.
	 */
	public String slot;
	/**
	 * Its meaning depends on the reader that filled it: readCharacter stores a count that
	 * getOnlineStatus formats directly, while remainingText and getTimeLeft treat it as an
	 * absolute time compared with the current millisecond clock.
	 */
	public long expireTime;
	/**
	 * Relation or character kind: fetchList copies the list-wide type byte into it, getLabel adds
	 * a marker for 3 and 4, and packFlags maps 0, 1 and 2 to category and scale bits.
	 */
	private byte type;
	public String profileText;
	public int price;
	public Sprite displaySprite;
	/**
	 * Filled only by readMarketEntry and returned by getSlot.
	 */
	private int slotIndex;
	/**
	 * Bit mask tested by hasFlag; in fetchList a set bit 1 or bit 8 means a VIP byte follows in
	 * the reply.
	 */
	public byte flags;
	private String remark;
	public String tag;
	public String info;
	public int count;
	public int total;
	public Item3 linkedItem;
	public int score;
	private byte quality;
	private byte rank;
	public Object details;
	public short code;
	public String text;
	/**
	 * Search mode used by fetchTypeList: 2 sends textValue, 3 sends numValue, and any other value,
	 * including this default of 1, sends the three filter bytes; inputSearch changes it.
	 */
	public byte mode = 1;
	private String textValue;
	private int numValue;
	/**
	 * Indexes into qualityCodes, limitCodes and sortCodes chosen from the popup menus;
	 * fetchTypeList turns them into request bytes.
	 */
	public byte qualityIndex;
	public byte limitIndex;
	public byte sortMode;
	/**
	 * Market entries of the last page fetched by fetchTypeList; getSubItem indexes it, so the
	 * indexes that menus pass in refer to that page.
	 */
	private Vector subItems;
	/**
	 * Position 0 of qualityCodes and limitCodes holds -1, which the name builders show as a
	 * catch-all label and the requests send as "no filter".
	 */
	private byte[] qualityCodes;
	private byte[] limitCodes;
	private byte[] sortCodes;
	/**
	 * typeIndex picks from qualityCodes and filterIndex from attrCodes when fetchRankList builds
	 * its request.
	 */
	public byte typeIndex;
	public byte filterIndex;
	/**
	 * Entries of the last ranking page from fetchRankList, indexed by getMember.
	 */
	private Vector members;
	private byte[] attrCodes;

	static {
		Static.regClass(4);
		// The static label tables and quiz state must be set before any menu, label or sort name
		// is built; after clears nulls them, cinitclone must run again.
		cinitclone();
	}

	/**
	 * Each instance gets its own code arrays and empty lists, so filter choices on one owner do
	 * not affect another.
	 */
	public Item2() {
		subItems = new Vector();

		qualityCodes = new byte[]{-1, 1, 2, 3, 4, 5, 6};

		limitCodes = new byte[]{-1, 0, 1};

		sortCodes = new byte[]{-1, 1, 2, 3, 4};

		members = new Vector();

		attrCodes = new byte[]{1, 2, 3};
	}

	public final int getSlot() {
		return slotIndex;
	}

	/**
	 * True when any bit of mask is set in flags, for example flags 9 with mask 8 gives true and
	 * with mask 2 gives false.
	 */
	public final boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}

	/**
	 * The ints are cast to byte, so values above 127 wrap, for example 300 is stored as 44.
	 */
	public final void setLevels(int quality, int rank) {
		this.quality = (byte) quality;
		this.rank = (byte) rank;
	}

	public final byte getQuality() {
		return quality;
	}

	public final byte getRank() {
		return rank;
	}

	/**
	 * Reads one character record in this fixed order: id, name, level, level code, sex, guild
	 * rank, guild code, a short code, an online flag with an optional time, and a flags byte with
	 * an optional VIP byte. Returns null only for a null packet.
	 */
	public static Item2 readCharacter(Packet pk) {
		if (pk == null)
			return null;

		Item2 it = new Item2();

		it.id = pk.readInt();
		it.name = pk.readString();
		it.level = pk.readByte();

		// setLevelCode and setSex are the overrides below, so these calls also write their bits
		// into appearance.
		it.setLevelCode(pk.readByte());
		it.setSex(pk.readByte());
		it.guildRank = pk.readByte();
		it.guildCode = pk.readInt();

		it.code = pk.readShort();

		// False means an int follows and is kept in expireTime; true sets status 1 and no int
		// follows, so the branch decides how many bytes are consumed.
		boolean offMap = pk.readBoolean();
		if (!offMap) {
			long loginTime = pk.readInt();
			it.expireTime = loginTime;
		} else {
			it.addStatus(1);
		}

		// A VIP byte follows only when bit 1 or bit 2 is set, for example a value of 2 or 3 reads
		// it and a value of 4 does not.
		byte sexOrAge = pk.readByte();
		if (Util.hasBit(1, sexOrAge) || Util.hasBit(2, sexOrAge)) {
			it.vipLevel = pk.readByte();
		}

		return it;
	}

	/**
	 * The type byte decides the object: 3 gives a plain Player2, 5 gives a Hero whose faction
	 * short comes before the shared fields. The shared fields are then read into whichever object
	 * was made, and the sprite is built last because it depends on the appearance ints just read.
	 */
	public static Player2 readPlayer(Packet pk) {
		if (pk == null)
			return null;

		int id = pk.readInt();

		byte type = pk.readByte();
		Player2 other = null;
		if (type == 3) {
			other = new Player2();
		} else if (type == 5) {
			Hero hero = new Hero();
			other = hero;
			short faction = pk.readShort();
			hero.faction = faction;
		}

		other.id = id;
		other.appearance = pk.readInt();
		other.appearance2 = pk.readInt();
		other.appearance3 = pk.readInt();
		other.name = pk.readString();

		other.level = pk.readByte();
		other.figure = pk.readByte();
		other.posX = pk.readInt();
		other.posY = pk.readInt();

		Sprite aAnim = other.createSprite(false);
		other.sprite = aAnim;
		return other;
	}

	/**
	 * Status 1 returns a fixed string; otherwise expireTime is formatted as a duration, an empty
	 * result gives a second fixed string, and a non-empty one gets a suffix string appended.
	 */
	public final String getOnlineStatus() {
		if (hasStatus(1)) {
			return Strings.get(174);
		}
		String time = Formatter.formatDuration((int) expireTime, false);
		if (Util.isEmpty(time))
			return Strings.get(175);
		return time + Strings.get(176);
	}

	/**
	 * Builds "name (level text plus level-code name)" from the format string 177 and
	 * Rules.levelCodeName.
	 */
	public final String getDisplayName() {
		return name + " (" + Formatter.format(Strings.get(177), level + "")
				+ Rules.levelCodeName(getLevelCode()) + ")";
	}

	public final void setMapName(String s) {
		slot = s;
	}

	public final int getTimeLeft() {
		return Formatter.minutesLeft(expireTime);
	}

	/**
	 * Rounds partial minutes up: 90,000 ms left gives 1 whole minute plus 30,000 ms, so 2 minutes
	 * are formatted; 120,000 ms gives exactly 2. Zero or a past time gives an empty string, which
	 * callers use to skip the text.
	 */
	private String remainingText() {
		long delta = expireTime - System.currentTimeMillis();
		if (delta <= 0L)
			return "";
		int minutes = (int) (delta / 60000L);
		if (delta % 60000L > 0L)
			minutes++;
		return Formatter.formatDuration(minutes, true);
	}

	public final void setExpireTime(long expire) {
		expireTime = expire;
	}

	public final byte getType() {
		return type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	/**
	 * -2 clears bit 0 of appearance, then the low bit of s is ORed in; for example appearance 6
	 * with s = 1 becomes 7.
	 */
	public final void setSex(byte s) {
		super.setSex(s);
		appearance &= -2;
		appearance |= s & 0x1;
	}

	/**
	 * -7 clears bits 1 and 2, and the low two bits of a go there; a = 3 sets the value 6 in
	 * appearance.
	 */
	public final void setAge(byte a) {
		super.setAge(a);
		appearance &= -7;
		appearance |= (a & 0x3) << 1;
	}

	/**
	 * -121 clears bits 3 to 6, and the low four bits of l go there; l = 5 adds 40 to the cleared
	 * value.
	 */
	public final void setLevelCode(byte l) {
		super.setLevelCode(l);
		appearance &= -121;
		appearance |= (l & 0xF) << 3;
	}

	/**
	 * Builds a new character with random sex and age and a cost value of 0; setCostValue passes
	 * the age field to Rules.combineLevel, so it runs after setAge.
	 */
	public static Item2 createCharacter() {
		Item2 item = new Item2();
		item.setSex((byte) Util.randomRange(0, 1));
		item.setAge((byte) Util.randomRange(0, 1));
		item.setCostValue(0);
		item.type = (byte) Util.random(3);
		return item;
	}

	/**
	 * The level code is derived from the current age together with the given count, so changing
	 * age later does not update it until this is called again.
	 */
	public final void setCostValue(int stones) {
		setLevelCode(Rules.combineLevel(age, stones));
	}

	/**
	 * Rebuilds appearance from scratch: sex in bit 0, age in bits 1 and 2, level code in bits 3 to
	 * 6, passed through Unit.packLook, then category at bit 7 and scale at bit 13. For type 2,
	 * category 3 adds 384 and scale 2 adds 16384; type 0 and unknown types both keep 1 and 1.
	 */
	public final void packFlags() {
		int info = 0;

		info |= (getSex() & 0x1) << 0;
		info |= (getAge() & 0x3) << 1;
		info |= (getLevelCode() & 0xF) << 3;
		info = Unit.packLook(info);

		int bCategory = 1;
		int cScale = 1;
		switch (type) {
		case 0:
			bCategory = 1;
			cScale = 1;
			break;

		case 1:
			bCategory = 2;
			cScale = 1;
			break;

		case 2:
			bCategory = 3;
			cScale = 2;
			break;

		default:
			break;
		}

		info |= (bCategory & 0xF) << 7;
		info |= (cScale & 0xF) << 13;

		// Overwrites the whole field, so any bits set earlier by setSex, setAge or setLevelCode
		// survive only through the getters read above.
		this.appearance = info;
	}

	/**
	 * Builds the codes without opening a window, for callers that only need the list of command
	 * codes.
	 */
	public static Vector buildMenu(Unit it, int type) {
		return buildMenuItems(null, it, type, true, null);
	}

	public static void openMenu(Dialog2 parent, Unit it, int type) {
		buildMenuItems(parent, it, type, false, null);
	}

	public static void openMenuWithText(Dialog2 parent, Unit it, int type, String title) {
		buildMenuItems(parent, it, type, false, title);
	}

	/**
	 * Builds a context menu for a unit as two aligned vectors, labels and Integer command codes,
	 * chosen by the menu type. Returns null for a null unit, a unit with state 64, or no local
	 * player; otherwise returns the codes, whether or not a window was opened.
	 */
	private static Vector buildMenuItems(Dialog2 parent, Unit it, int type,
			boolean returnOnly, String title) {
		if (it == null)
			return null;
		if (it.hasState(64))
			return null;
		Player2 myself = Game.player;
		if (myself == null)
			return null;
		// The chat object comes from the parent's panel; without a parent or panel it stays null
		// and every chat-dependent entry of type 1 is left out.
		Panel dThuChat = null;
		Chat ppc = null;
		if (parent != null) {
			dThuChat = parent.getPanel();
		}
		if (dThuChat != null) {
			ppc = dThuChat.getChat();
		}
		boolean myTeam = it.isTeammate();
		boolean isBoth = (it.kind == 51) || (it.kind == 52);
		Vector list = new Vector();
		Vector codes = new Vector();
		// A unit counts as another player when its id differs from the local id and is at least
		// 10; such units get the first two entries on every menu type except 15.
		boolean isPlayer = (it.id != Game.getMyId()) && (it.id >= 10);

		if ((isPlayer) && (type != 15)) {
			addEntry(list, Strings.get(106), codes, 11000);
			addEntry(list, Strings.get(180), codes, 11010);
		}

		// Types not listed, such as 6 and 11, add no entries here, so their menu holds at most the
		// two leading player entries.
		switch (type) {
		case 0:
			if (isBoth == true) {
				addEntry(list, Strings.get(181), codes, 11280);
			}

			// A teammate gets only entry 11007; a non-teammate gets invite, join and add entries,
			// each behind its own check of teams, followers, members and friendship.
			if (myTeam) {
				addEntry(list, Strings.get(137), codes, 11007);
			}
			if (!myTeam) {
				if ((!myself.isFollower()) && (!it.hasTeam()) && !(myself.hasMember(it.id))) {
					addEntry(list, Strings.get(184), codes, 11008);
				}
				if (!myself.hasTeam()) {
					addEntry(list, Strings.get(16), codes, 11009);
				}
				if ((!Unit.isFriend(myself, it)) && (!it.isFollower())) {
					addEntry(list, Strings.get(22), codes, 11003);
				}
			}
			// The order of addEntry and addConditionalEntries calls is the order shown on screen,
			// and the codes vector keeps the same order.
			addEntry(list, Strings.get(42), codes, 11246);
			addConditionalEntries(list, codes, 4, it);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(131), codes, 11002);
			addConditionalEntries(list, codes, 3, it);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addConditionalEntries(list, codes, 0, it);
			addEntry(list, Strings.get(182), codes, 11290);
			break;
		case 1:
			// Entries 11250, 11251 and 11286 depend on the chat's permission checks; the others
			// depend on bits 32, 1 and 512 of the chat's flags.
			if (ppc != null) {
				if (ppc.allowsReply()) {
					addEntry(list, Strings.get(185), codes, 11250);
				}
				if (ppc.allowsForward()) {
					addEntry(list, Strings.get(186), codes, 11251);
				}
				if (ppc.allowsDelete()) {
					addEntry(list, Strings.get(187), codes, 11286);
				}
				if (Util.hasBit(32, ppc.flags)) {
					addEntry(list, Strings.get(188), codes, 11258);
					addEntry(list, Strings.get(189), codes, 11301);
				}
				if (Util.hasBit(1, ppc.flags)) {
					addEntry(list, Strings.get(190), codes, 11038);
				}
				if (Util.hasBit(512, ppc.flags)) {
					addEntry(list, Strings.get(191), codes, 11302);
				}
			}
			if (isPlayer) {
				addEntry(list, Strings.get(183), codes, 11001);
				addEntry(list, Strings.get(131), codes, 11002);
				addEntry(list, Strings.get(42), codes, 11246);
				// Team invite and join entries appear in this menu only for chat channels 2 and 5.
				if ((ppc != null) && ((ppc.channel == 2) || (ppc.channel == 5))) {
					addEntry(list, Strings.get(184), codes, 11008);
					addEntry(list, Strings.get(16), codes, 11009);
				}
				addEntry(list, Strings.get(135), codes, 11005);
				addConditionalEntries(list, codes, 1, it);
			}
			// Entry 11241 is added for any chat channel except 6, and only when a chat exists.
			if ((ppc != null) && (ppc.channel != 6)) {
				addEntry(list, Strings.get(192), codes, 11241);
			}
			addEntry(list, Strings.get(193), codes, 11242);
			break;
		case 2:
			addEntry(list, "s\u1eeda ghi ch\u00fa", codes, 11336);
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(194), codes, 11011);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(195), codes, 11248);
			addConditionalEntries(list, codes, 4, it);
			addEntry(list, Strings.get(184), codes, 11008);
			addEntry(list, Strings.get(16), codes, 11009);
			addConditionalEntries(list, codes, 3, it);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		case 3:
			addEntry(list, "s\u1eeda ghi ch\u00fa", codes, 11336);
			addEntry(list, Strings.get(138), codes, 11011);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		// These five menu types share one entry list.
		case 4:
		case 14:
		case 16:
		case 17:
		case 18:
			addConditionalEntries(list, codes, 4, it);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(42), codes, 11246);
			addConditionalEntries(list, codes, 3, it);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			addEntry(list, Strings.get(182), codes, 11290);
			break;
		// Guild entries appear only when the local rank is positive and a smaller number than the
		// target's. Rank 1 gets all three, ranks 2 and 3 get 11018 and 11161, rank 4 gets only
		// 11018; for example rank 2 against rank 3 adds the first two.
		case 5:
			Player2 pMyself = (Player2) myself;
			if ((pMyself.guildRank > 0) && (pMyself.guildRank < it.guildRank)) {
				if ((pMyself.guildRank >= 1) && (pMyself.guildRank <= 4)) {
					addEntry(list, Strings.get(197), codes, 11018);
				}
				if ((pMyself.guildRank >= 1) && (pMyself.guildRank < 4)) {
					addEntry(list, Strings.get(198), codes, 11161);
				}
				if (pMyself.guildRank == 1) {
					addEntry(list, Strings.get(199), codes, 11162);
				}
			}
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		case 7:
			addEntry(list, Strings.get(42), codes, 11246);
			break;
		case 8:
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		case 9:
			addEntry(list, "s\u1eeda ghi ch\u00fa", codes, 11336);
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(195), codes, 11248);
			addEntry(list, Strings.get(196), codes, 11253);
			addConditionalEntries(list, codes, 3, it);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		case 10:
			addEntry(list, Strings.get(200), codes, 30104);
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(135), codes, 11005);
			addConditionalEntries(list, codes, 1, it);
			addEntry(list, Strings.get(190), codes, 11038);
			break;
		case 12:
			addEntry(list, Strings.get(42), codes, 11246);
			break;
		case 13:
			addEntry(list, Strings.get(190), codes, 11038);
			addEntry(list, Strings.get(183), codes, 11001);
			addEntry(list, Strings.get(42), codes, 11246);
			addEntry(list, Strings.get(131), codes, 11002);
			addEntry(list, Strings.get(135), codes, 11005);
			break;
		// Menu 15 is used by openItemMenu for market entries, and its codes differ from the other
		// menus even where labels repeat.
		case 15:
			addEntry(list, Strings.get(201), codes, 11289);
			addEntry(list, Strings.get(202), codes, 11292);
			addEntry(list, Strings.get(203), codes, 11293);
			addEntry(list, Strings.get(187), codes, 11297);
			addEntry(list, Strings.get(135), codes, 11296);
			addEntry(list, Strings.get(204), codes, 11294);
			addEntry(list, Strings.get(205), codes, 11295);
			addEntry(list, Formatter.format("Xem kho %U", "VIP"), codes,
					11315);
			addEntry(list, Strings.get(182), codes, 11291);
			addEntry(list, Strings.get(206), codes, 11299);
			break;
		}

		// A window opens only when a parent is given and the caller did not ask for codes only.
		if ((!returnOnly) && (parent != null))
			Dialog2.createItemWindow(Util.toArray(list), codes, parent, it,
					title);
		return codes;
	}

	/**
	 * Adds at most one entry, picked by position: 0, 1 and 2 test a status bit of the unit; 3
	 * requires the local player to be in a guild with rank 1 to 4; 4 requires the local player's
	 * masterStatus not to be 1 and a level of 40 or lower. A null unit adds nothing.
	 */
	private static void addConditionalEntries(Vector list, Vector codes,
			int position, Unit it) {
		if (it == null)
			return;
		Player2 myself = Game.player;
		switch (position) {
		case 0:
			if (it.hasStatus(32768)) {
				addEntry(list, Strings.get(190), codes, 11038);
			}
			break;
		case 1:
			if (it.hasStatus(2048)) {
				addEntry(list, Strings.get(208), codes, 11036);
			}
			break;
		case 2:
			if (it.hasStatus(131072)) {
				addEntry(list, Strings.get(135), codes, 11005);
			}
			break;
		case 3:
			if ((myself != null) && (myself.guildId > 0) && (myself.guildRank >= 1)
					&& (myself.guildRank <= 4)) {
				addEntry(list, Strings.get(134), codes, 11004);
			}
			break;
		case 4:
			if ((myself != null) && (myself.masterStatus != 1) && (myself.level <= 40))
				addEntry(list, Strings.get(207), codes, 11252);
			break;
		}
	}

	/**
	 * Adding to both vectors in one place keeps each label at the same index as its code.
	 */
	private static void addEntry(Vector vtext, String text, Vector vcode,
			int value) {
		vtext.addElement(text);
		vcode.addElement(new Integer(value));
	}

	/**
	 * Maps the dialog id to a category code; dialog 0x3c decides by the header text of list 240,
	 * for example header string 131 gives 3. An unmatched header or id gives 0, and only a null
	 * dialog gives -1.
	 */
	public static int showQualityMenu(Dialog2 pd) {
		if (pd == null)
			return -1;

		int code = 0;
		switch (pd.getId()) {
		case 0x3c: {
			ItemList itemList = pd.findList(240);
			if (itemList != null) {
				String text = ((TextView) itemList.header).getText();
				if (text.equals(Strings.get(126))) {
					code = 2;
				} else if (text.equals(Strings.get(131))) {
					code = 3;
				} else if (text.equals(Strings.get(145))) {
					code = 4;
				} else if (text.equals(Strings.get(150))) {
					code = 9;
				}
			}
			break;
		}

		case 0x40:
			code = 1;
			break;

		case 0x49:
			code = 0;
			break;

		case 0x5d:
			code = 7;
			break;

		default:
		}

		return code;
	}

	/**
	 * payload must be an Integer holding the target id. After a successful send a type-specific
	 * toast is shown and true is returned; no reply is read.
	 */
	public static boolean confirmTransfer(byte type, byte id, Object payload) {
		if (!Access.isReady())
			return false;
		Packet pk = Network.buildAddRelation(type, ((Integer) payload).intValue());

		if (!Network.send(pk))
			return false;
		String mess = "Thao t\u00e1c th\u00e0nh c\u00f4ng!";
		if (type == 0)
			mess = "Th\u00eam b\u1ea1n th\u00e0nh c\u00f4ng!";
		else if (type == 1)
			mess = "Th\u00e0nh c\u00f4ng \u1ea9n ng\u01b0\u1eddi ch\u01a1i";

		Dialog2.showToast(mess);

		return true;
	}

	/**
	 * Sends the removal and, when the send succeeds, shows a toast for types 0 and 1 only; other
	 * types succeed silently.
	 */
	public static boolean confirmRemove(byte type, int id) {
		if (!Access.isReady())
			return false;

		Packet pk = Network.buildRemoveRelation(type, id);
		boolean ok = Network.send(pk);
		if (!ok)
			return false;

		if (type == 0)
			Dialog2.showToast("X\u00f3a b\u1ea1n th\u00e0nh c\u00f4ng!");
		else if (type == 1)
			Dialog2.showToast("H\u1ee7y \u1ea9n th\u00e0nh c\u00f4ng!");

		return true;
	}

	/**
	 * Sends the request for the given unit and reports success as soon as the send works, without
	 * reading a reply.
	 */
	public static boolean notifyRequestSent(Unit nguoitudo) {
		if (!Access.isReady())
			return false;

		if (nguoitudo == null)
			return false;

		Packet pk = Network.buildApprenticeRequest(nguoitudo.id);
		boolean ok = Network.send(pk);
		if (!ok)
			return false;

		Dialog2.showToast("Th\u00e0nh c\u00f4ng g\u1eedi y\u00eau c\u1ea7u b\u00e1i s\u01b0, h\u00e3y ch\u1edd \u0111\u1ee3i!");

		return true;
	}

	/**
	 * The unit must be an Item2 because its label is used in the confirmation text. A confirm
	 * result of 20 cancels before anything is sent.
	 */
	public static boolean breakMasterBond(Unit nguoitudo) {
		if (!Access.isReady())
			return false;

		if (nguoitudo == null)
			return false;

		Item2 item = (Item2) nguoitudo;
		String title = Strings.get(196);
		String message = Formatter.format("B\u1ea1n \u0111\u1ed3ng \u00fd h\u1ee7y quan h\u1ec7 s\u01b0 \u0111\u1ed3 v\u1edbi %U sao?",
				ColorText.colorize(item.getLabel(false), 0xFF00));
		byte result = Dialog2.confirm(title, message, 3);
		if (result == 20)
			return false;

		Packet pk = Network.buildLeaveMaster(nguoitudo.id);
		boolean ok = Network.send(pk);
		if (!ok)
			return false;

		pk = Network.receive();
		if (pk == null)
			return false;

		// The status byte is read from the reply. A negative value is followed by an
		// error text. A value of zero or more is stored as attribute 65 of the local player.
		byte errorCode = pk.readByte();
		if (errorCode < 0) {
			Dialog2.showError(pk.readString());
			return false;
		} else {
			Player2 myself = Game.player;
			if (myself != null)
				myself.setAttribute(65, errorCode);
		}

		Dialog2.showToast("H\u1ee7y s\u01b0 \u0111\u1ed3 th\u00e0nh c\u00f4ng");

		return true;
	}

	/**
	 * Picks the list kind from the text of list 240's header: strings 126, 131 and 150 give list
	 * types 0, 1 and 3; any other header, or a missing list or header, returns null.
	 */
	public static Object[] fetchListByTab(Dialog2 parent, int classValue,
			int page) {
		if (parent == null)
			return null;

		ItemList list = parent.findList(240);
		if (list == null)
			return null;

		TextView tabHeader = (TextView) list.header;
		if (tabHeader == null)
			return null;
		String tabText = tabHeader.getText();
		if (tabText == null)
			return null;

		if (tabText.equals(Strings.get(126))) {
			return fetchList(0, classValue, page);
		}
		if (tabText.equals(Strings.get(131))) {
			return fetchList(1, classValue, page);
		}
		if (tabText.equals(Strings.get(150))) {
			return fetchList(3, classValue, page);
		}
		return null;
	}

	/**
	 * Reply layout: a short page count, then, only when it is positive, an entry count byte, a
	 * type byte for list types 3 and 4, and the entries. Returns the entry vector and the page
	 * count; a count of zero or less returns an empty vector.
	 */
	private static Object[] fetchList(int tabType, int classValue, int page) {
		Packet pk = Network.buildRelationList((byte) tabType, (byte) classValue,
				(short) page);

		if (!Network.send(pk))
			return null;

		pk = Network.receive();
		if (pk == null)
			return null;

		Vector vec = new Vector();

		short totalPages = pk.readShort();

		if (totalPages > 0) {
			byte size = pk.readByte();

			// For list types other than 3 and 4 no type byte is sent, so every entry gets type 0.
			int ptype = 0;
			if ((tabType == 3) || (tabType == 4))
				ptype = pk.readByte();

			// The count is a signed byte, so a page holds at most 127 entries and a negative count
			// reads none.
			for (int i = 0; i < size; i++) {
				Item2 each = new Item2();

				each.id = pk.readInt();
				each.name = pk.readString();
				each.level = pk.readByte();

				// True sets status 1 and reads a location string into slot; false clears status 1
				// and no string follows.
				boolean haveMap = pk.readBoolean();
				if (haveMap) {
					each.addStatus(1);
					each.slot = pk.readString();
				} else {
					each.removeStatus(1);
				}
				each.flags = pk.readByte();

				if (each.hasFlag(1) || each.hasFlag(8)) {
					each.vipLevel = pk.readByte();
				}

				each.alias = pk.readString();

				each.type = (byte) ptype;

				vec.addElement(each);
			}
		}

		return new Object[]{vec, new Integer(totalPages)};
	}

	/**
	 * Fills the given item from the reply; the item must not be null. A true first flag brings the
	 * full profile in the order read below; false clears status 1, shows a toast and returns
	 * false.
	 */
	public static boolean readMemberInfo(Unit target, Item2 item) {

		if (target == null)
			return false;

		Packet pk = Network.buildMemberInfo(target.id);
		boolean ok = Network.send(pk);
		if (!ok)
			return false;
		pk = Network.receive();
		if (pk == null)
			return false;

		boolean offMap = pk.readBoolean();
		if (offMap) {
			item.addStatus(1);
			item.id = pk.readInt();
			item.name = pk.readString();
			item.level = pk.readByte();
			item.profession = pk.readByte();
			item.setLevelCode(pk.readByte());
			item.appearance = pk.readInt();
			item.appearance2 = pk.readInt();
			item.appearance3 = pk.readInt();

			item.title = pk.readString();

			item.profileText = pk.readString();

			item.points = pk.readInt();
			item.credits = pk.readInt();
			item.rating = pk.readInt();

			item.signature = pk.readString();

			// Read here but applied after the items, since the guild name falls back to the
			// target's when this string is empty.
			String gm = pk.readString();
			item.vipLevel = pk.readByte();

			item.readAttributes(pk);

			// A new inventory is made only when at least one item follows; with zero items the
			// item keeps whatever inventory it had.
			byte ncar = pk.readByte();
			if (ncar > 0) {
				item.inventory = new Inventory(item);
			}
			for (int i = 0; i < ncar; i++) {
				Item3 itCar = Item3.read(pk);
				item.inventory.addItem(itCar);
			}
			if (Util.isEmpty(gm)) {
				item.guildName = target.guildName;
			} else {
				item.guildName = gm;
			}
			// Kind and team fields are not in the reply, so they are copied from the unit that was
			// asked about.
			item.kind = target.kind;
			item.teamId = target.teamId;
			item.teamSlot = target.teamSlot;

			// The sprite is rebuilt after all appearance fields are set, then Game.refreshUnit is
			// told which relation id changed.
			Sprite aAnim = item.createSprite(false);
			item.sprite = aAnim;
			Game.refreshUnit(item.getRelationId());

		} else {
			item.removeStatus(1);
			Dialog2.showToast("\u0110\u1ed1i ph\u01b0\u01a1ng offline kh\u00f4ng th\u1ec3 xe th\u00f4ng tin!");
			return false;
		}
		return true;
	}

	/**
	 * Refuses when the target already has a team or the caller is a follower, each with a toast;
	 * otherwise posts request kind 1 for the target without waiting for a reply and logs a
	 * message.
	 */
	public static boolean hasTeamWithinLimit(Player2 who, Unit target) {
		if ((who == null) || (target == null))
			return false;
		if (target.hasTeam()) {
			Dialog2.showToast("\u0110\u1ed1i ph\u01b0\u01a1ng \u0111\u00e3 c\u00f3 \u0111\u1ed9i!");
			return false;
		}

		if (who.isFollower()) {
			Dialog2.showToast("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng kh\u00f4ng th\u1ec3 m\u1eddi v\u00e0o \u0111\u1ed9i!");
			return false;
		}

		Packet tnn = Network.buildTeamRequest((byte) 1, target.id);

		Network.post(tnn);

		MessageLog.add(Formatter.format("B\u1ea1n \u0111\u00e3 m\u1eddi %U t\u1ed5 \u0111\u1ed9i",
				target.name));

		return true;
	}

	/**
	 * Refuses when the caller is already in a team; otherwise posts request kind 2 for the target
	 * and logs it.
	 */
	public static boolean requestJoinTeam(Player2 who, Unit target) {
		if ((who == null) || (target == null))
			return false;
		if (who.hasTeam()) {
			Dialog2.showToast("B\u1ea1n \u0111\u00e3 trong \u0111\u1ed9i ng\u0169!");
			return false;
		}

		Packet tnn = Network.buildTeamRequest((byte) 2, target.id);

		Network.post(tnn);

		MessageLog.add(Formatter.format("B\u1ea1n \u0111\u00e3 xin %U cho nh\u1eadp \u0111\u1ed9i",
				target.name));

		return true;
	}

	/**
	 * Only a caller passing canDisband may send command 3; the local team record is removed only
	 * after the send succeeds.
	 */
	public static boolean disbandTeam(Player2 who) {
		if (who == null)
			return false;

		boolean canDisband = who.canDisband();
		if (!canDisband) {
			Dialog2.showToast("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng th\u1ec3 gi\u1ea3i t\u00e1n!");
			return false;
		}

		Packet dn = Network.buildTeamCommand((byte) 3, 0);
		if (!Network.send(dn))
			return false;

		Game.removeTeam(who.teamId);

		Dialog2.showToast("Gi\u1ea3i t\u00e1n th\u00e0nh c\u00f4ng!");

		return true;
	}

	/**
	 * After a successful send, the caller is removed from the member list of the unit whose id
	 * equals the caller's teamId, when that unit is known.
	 */
	public static boolean leaveTeam(Player2 who) {
		if (who == null)
			return false;
		boolean hasTeam = who.hasTeam();
		if (!hasTeam) {
			Dialog2.showToast(" B\u1ea1n kh\u00f4ng \u1edf trong \u0111\u1ed9i, kh\u00f4ng c\u1ea7n r\u1eddi \u0111i!");
			return false;
		}

		Packet dn = Network.buildLeaveTeam();
		if (!Network.send(dn))
			return false;

		Unit ld = Game.findUnit(who.teamId);
		if (ld != null) {
			ld.removeMember(who.id);
		}

		Dialog2.showToast("R\u1eddi \u0111\u1ed9i th\u00e0nh c\u00f4ng!");

		return true;
	}

	/**
	 * Only a captain may send command 4; the target is then removed from the caller's own member
	 * list.
	 */
	public static boolean kickMember(Player2 who, Unit target) {
		if ((who == null) || (target == null))
			return false;

		boolean isLeader = who.isCaptain();
		if (!isLeader) {
			Dialog2.showToast("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng th\u1ec3 k\u00edch!");
			return false;
		}

		Packet dn = Network.buildTeamCommand((byte) 4, target.id);
		boolean ok = Network.send(dn);
		if (!ok)
			return false;

		who.removeMember(target.id);

		Dialog2.showToast("K\u00edch \u0111\u1ed9i vi\u00ean th\u00e0nh c\u00f4ng");

		return true;
	}

	/**
	 * Only a captain may send command 2; no local state changes and no toast is shown.
	 */
	public static boolean promoteLeader(Player2 who, Unit ld) {
		if ((who == null) || (ld == null))
			return false;
		if (!who.isCaptain()) {
			Dialog2.showToast(
					"B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng kh\u00f4ng th\u1ec3 th\u0103ng ng\u01b0\u1eddi kh\u00e1c l\u00e0m \u0111\u1ed9i tr\u01b0\u1edfng!");
			return false;
		}

		Packet dn = Network.buildTeamCommand((byte) 2, ld.id);
		if (!Network.send(dn))
			return false;

		return true;
	}

	/**
	 * parent must not be null, since its rangeEnd and total are set from the reply. Returns the
	 * entry vector and the page count.
	 */
	public static Object[] fetchSkillList(Panel parent, int type, int classValue,
			int page) {
		Packet pk = Network.buildRecordList(type, classValue, page);

		if (!Network.send(pk))
			return null;

		pk = Network.receive();
		if (pk == null)
			return null;

		short totalRemain = 0;
		short totalPages = 0;
		short totalAll = 0;

		// Type 1 reads rangeEnd and page count from the first short and the total from the second;
		// type 2 reads rangeEnd from the first and total and page count from the second. For type
		// 2 with 5 and 40 this gives rangeEnd 5, total 40, pages 40. Other types leave all three
		// at 0.
		if (type == 1) {
			totalRemain = totalPages = pk.readShort();
			totalAll = pk.readShort();
		} else if (type == 2) {
			totalRemain = pk.readShort();
			totalPages = totalAll = pk.readShort();
		}

		short size = pk.readShort();
		parent.rangeEnd = totalRemain;
		parent.total = totalAll;
		Vector ret = new Vector();
		for (int i = 0; i < size; i++) {
			Item2 each = new Item2();
			boolean haveParent = true;
			// Only type 1 entries start with a presence flag; a false flag means the entry holds
			// just spouseId, while type 2 entries always carry all four fields.
			if (type == 1) {
				haveParent = pk.readBoolean();
			}

			if (haveParent) {
				each.spouseId = pk.readShort();
				each.id = pk.readShort();
				each.name = pk.readString();
				each.slot = pk.readString();

			} else {
				each.spouseId = pk.readShort();
			}

			ret.addElement(each);
		}

		return new Object[]{ret, new Integer(totalPages)};
	}

	/**
	 * Fetches details once per item: ids of zero or less are refused and state 128 marks an item
	 * already loaded, so later calls return true without a request. The id is cast to short for
	 * the request.
	 */
	public static boolean loadDetails(Item2 item) {
		if (item == null)
			return false;

		boolean ok = item.isRealPlayer();
		if (!ok)
			return false;

		if (item.hasState(128))
			return true;

		Packet pk = Network.buildDetail((short) item.id);
		ok = Network.send(pk);
		if (!ok)
			return false;
		pk = Network.receive();
		if (pk == null)
			return false;
		item.offlineTask = pk.readString();
		item.guildName = pk.readString();
		item.details = Formatter.decode(pk.readData(), null);
		item.setState(true, 128);
		return true;
	}

	public final boolean isRealPlayer() {
		return id > 0;
	}

	/**
	 * Builds a multi-line text: name, sex and level; age and level code; location; then a status
	 * line only when at least one status part applies.
	 */
	public static String describe(Item2 it) {
		if (it == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append(it.name + "(" + Rules.sexName(it.getSex()) + ")"
				+ " "
				+ Formatter.format(Strings.get(177), it.level + "")
				+ "\n");

		sb.append(Rules.ageName(it.getAge()) + " "
				+ Rules.levelCodeName(it.getLevelCode()) + "\n");

		sb.append(Formatter.format("B\u1ea3n \u0111\u1ed3:  %U\n", it.slot));

		String status = "";

		// Status 4 and state 512 both use remainingText, so they need expireTime as an absolute
		// time; an expired time yields an empty string and the part is skipped.
		if (it.hasStatus(4)) {
			String time = it.remainingText();
			if (!Util.isEmpty(time))
				status += Formatter.format("T\u1ea1m x\u00f3a c\u00f2n d\u01b0 %U ",
						time);
		}

		if (it.hasStatus(8)) {
			status += "\u0110ang \u0111\u00f3ng b\u0103ng t\u00e0i s\u1ea3n";
		}

		if (it.hasStatus(16))
			status += "\u0110ang b\u00e1n  ";

		if (it.hasStatus(32))
			status += "\u0110ang thu\u00ea ";

		if (it.hasStatus(64))
			status += "\u0110ang phong hi\u1ec7u ";

		if (it.hasStatus(128))
			status += "\u0110ang C\u1ea5m Ng\u00f4n ";

		if (it.hasState(512)) {
			String time = it.remainingText();
			if (!Util.isEmpty(time))
				status += Formatter.format("Th\u1ef1c hi\u1ec7n nhi\u1ec7m v\u1ee5 offline %U",
						it.offlineTask)
						+ Formatter.format(", d\u01b0 %U ",
								time);
		}

		if (it.hasStatus(256))
			status += "\u0110ang c\u1ea5m b\u00ecnh lu\u1eadn (Album) ";

		if (!Util.isEmpty(status))
			sb.append(Formatter.format("Tr\u1ea1ng th\u00e1i:  %U", status));

		return sb.toString();
	}

	/**
	 * Uses the alias instead of the name only when useMark is true and the alias is not empty.
	 * Inside the brackets come the level, an online or offline marker from status 1, a marker when
	 * the local player's spouseId equals this id, and a marker for type 3 or 4.
	 */
	public final String getLabel(boolean useMark) {
		StringBuffer sb = new StringBuffer();
		String name = this.name;
		if (!Util.isEmpty(alias) && useMark) {
			name = alias;
		}

		sb.append(name);
		sb.append("(" + Formatter.format(Strings.get(177), level + ""));
		if (hasStatus(1)) {
			sb.append(" " + Strings.get(174));
		} else {
			sb.append(" " + "Offline");
		}
		Player2 myself = Game.player;
		if ((myself != null) && (myself.spouseId == this.id))
			sb.append(" " + "B\u1ea1n \u0111\u1eddi");
		if (type == 3)
			sb.append(" " + "S\u01b0 ph\u1ee5");
		else if (type == 4)
			sb.append(" " + "\u0110\u1ec7 t\u1eed");

		sb.append(")");
		return sb.toString();
	}

	/**
	 * Reuses the owner's pet or makes a new one, loads it for the owner's id, and stores it on the
	 * owner only when loading succeeds.
	 */
	public static void openMemberPet(Player2 who, Item3 member, Dialog2 parent) {
		Pet pet = (Pet) who.getPet();
		if (pet == null)
			pet = new Pet(who);

		pet.item = member;

		if (!Pet.load(pet, 4, new Object[]{new Integer(who.id)}))
			return;

		who.setPet(pet);
		Dialog2.showPet(pet, parent, (byte) 1);
	}

	/**
	 * A negative first byte means an error text follows. Otherwise a count byte, that many entries
	 * and two page ints follow, so all entries must be read before the page numbers.
	 */
	public static void loadSaleList() {
		Packet pk = new Packet(11039);
		if (!Network.send(pk))
			return;
		pk = Network.receive();
		if (pk == null)
			return;

		byte errorCode = pk.readByte();
		if (errorCode < 0) {
			Dialog2.showToast(pk.readString());
			return;
		}
		byte len = pk.readByte();
		Vector msgs = new Vector();

		for (int i = 0; i < len; i++) {
			// readSaleEntry returns null only for a null packet, so here each entry is given a
			// sprite and added.
			Unit mem = readSaleEntry(pk);
			if (mem != null) {
				Sprite sp = mem.createSprite(false);
				mem.sprite = sp;
				msgs.addElement(mem);
			}
		}
		int globalPage = pk.readInt();
		int localPage = pk.readInt();

		Dialog2.showSaleList(msgs, globalPage, localPage);
	}

	/**
	 * A true sale flag sets status 16 and reads the price; with false no price follows.
	 */
	private static Item2 readSaleEntry(Packet pk) {
		if (pk == null)
			return null;
		Item2 each = new Item2();
		each.id = pk.readInt();
		each.name = pk.readString();
		each.sex = pk.readByte();
		each.age = pk.readByte();
		each.figure = pk.readByte();
		each.level = pk.readByte();
		each.appearance = pk.readInt();
		each.appearance2 = pk.readInt();
		each.appearance3 = pk.readInt();
		if (pk.readBoolean()) {
			each.addStatus(16);
			each.price = pk.readInt();
		}
		return each;
	}

	/**
	 * Command 11190 lists the character for sale and 11191 withdraws it; the dialog is refreshed
	 * only when the request was sent.
	 */
	public static void handleSaleCommand(Dialog2 parent, Player2 it, int cmd) {
		boolean success = false;
		switch (cmd) {
		case 11190: {
			if (!Access.isReady())
				break;

			if (it == null)
				break;

			Item2 oit = (Item2) it;
			// This branch needs a non-null parent; without a panel the prompt shows the range 0~0.
			Panel p = parent.getPanel();
			int min = 0;
			int max = 0;
			if (p != null) {
				min = p.rangeStart;
				max = p.rangeEnd;
			}
			InputDialog inp = InputDialog.create(51, "B\u00e1n nh\u00e2n v\u1eadt ",
					Formatter.format("Nh\u1eadp gi\u00e1 (V\u00e0ng%U): ", min + "~" + max), "",
					6, 2);

			// The input dialog's result packet carries the entered price as an int.
			Packet pk = InputDialog.show(inp);

			if (pk == null)
				break;

			int price = pk.readInt();

			byte ok = Dialog2.confirm("B\u00e1n nh\u00e2n v\u1eadt ",
					Formatter.format("\u0110\u1ed3ng \u00fd b\u00e1n nh\u00e2n v\u1eadt n\u00e0y sao? Gi\u00e1 b\u00e1n:  %U",
							price + "KNB"),
					3);

			if (ok == 20) {
				break;
			}

			pk = new Packet(11040);
			pk.writeInt(oit.id);
			pk.writeInt(price);
			if (!Network.send(pk))
				break;
			// The price and status 16 are set locally without waiting for a reply, so the list
			// shows the change at once.
			oit.price = price;
			oit.addStatus(16);
			success = true;

			break;
		}
		case 11191: {
			if (!Access.isReady())
				break;
			if (it == null)
				break;
			Unit oit = (Unit) it;
			Packet pk;
			byte ok = Dialog2.confirm("H\u1ea1 nh\u00e2n v\u1eadt ",
					"B\u1ea1n \u0111\u1ed3ng \u00fd h\u1ea1 nh\u00e2n v\u1eadt \u0111ang b\u00e1n n\u00e0y xu\u1ed1ng ch\u1ee9? ",
					3);

			if (ok == 20) {
				break;
			}

			pk = new Packet(11041);

			pk.writeInt(oit.id);

			if (!Network.send(pk))
				break;
			oit.removeStatus(16);
			success = true;
			break;
		}
		default:
			break;
		}
		if (success && (parent != null))
			Dialog2.refreshDialog(parent);
	}

	/**
	 * One name per entry of qualityCodes, in the same order, so a menu index maps to the code at
	 * the same index; a negative code gets a fixed catch-all label.
	 */
	private Vector buildQualityNames() {
		Vector names = new Vector();
		for (int i = 0; i < qualityCodes.length; i++) {
			byte code = qualityCodeAt(i);
			if (code < 0) {
				names.addElement("T\u1ea5t c\u1ea3");
			} else {
				names.addElement(Rules.levelCodeName(code));
			}
		}
		return names;
	}

	/**
	 * Returns an empty string when qualityIndex is outside the names list.
	 */
	public final String getQualityName() {
		Vector names = buildQualityNames();
		if (Util.isInvalidIndex(qualityIndex, names))
			return "";
		return (String) names.elementAt(qualityIndex);
	}

	/**
	 * An index outside the array gives -1, the same code as the catch-all entry; for example index
	 * 3 gives 3 and index 7 gives -1.
	 */
	private byte qualityCodeAt(int index) {
		if (Util.isInvalidArrayIndex(index, qualityCodes))
			return -1;
		return qualityCodes[index];
	}

	/**
	 * Works like buildQualityNames but names codes with Rules.sexName.
	 */
	private Vector buildLimitNames() {
		Vector names = new Vector();
		for (int i = 0; i < limitCodes.length; i++) {
			byte code = limitCodeAt(i);
			if (code < 0) {
				names.addElement("Kh\u00f4ng gi\u1edbi h\u1ea1n");
			} else {
				names.addElement(Rules.sexName(code));
			}
		}
		return names;
	}

	public final String getLimitName() {
		Vector names = buildLimitNames();
		if (Util.isInvalidIndex(limitIndex, names))
			return "";
		return (String) names.elementAt(limitIndex);
	}

	private byte limitCodeAt(int index) {
		if (Util.isInvalidArrayIndex(index, limitCodes))
			return -1;
		return limitCodes[index];
	}

	/**
	 * Needs sortNames filled by cinitclone; an index outside the table returns "sort_" followed by
	 * the number.
	 */
	public static String sortName(int sort) {

		if ((sort < 0) || (sort >= sortNames.length))
			return "sort_" + sort;
		return sortNames[sort];
	}

	/**
	 * Builds the market request from the owner's state: a mode byte, then either the search text,
	 * the search number or three filter bytes, then category byte and page short. With mode 1,
	 * qualityIndex 2, limitIndex 0 and sortMode 3, the bytes after the mode are 2, -1 and 3.
	 */
	public static Object[] fetchTypeList(Item2 owner, int category, int page) {
		Packet pk = new Packet(11042);
		byte quality = owner.qualityCodeAt(owner.qualityIndex);
		byte maxStar = owner.limitCodeAt(owner.limitIndex);
		byte type = owner.sortMode;
		int order = -1;
		// Sort modes 1 to 4 are sent as they are; 0 and any other value become -1.
		switch (type) {
		case 0:
			order = -1;
			break;
		case 1:
			order = 1;
			break;
		case 2:
			order = 2;
			break;
		case 3:
			order = 3;
			break;
		case 4:
			order = 4;
			break;
		default:
			order = -1;
			break;
		}

		pk.writeByte(owner.mode);
		switch (owner.mode) {
		case 2:
			pk.writeString(owner.textValue);
			break;

		case 3:
			pk.writeInt(owner.numValue);
			break;

		default:
			pk.writeByte(quality);
			pk.writeByte(maxStar);
			pk.writeByte((byte) order);

			break;
		}
		pk.writeByte((byte) category);
		pk.writeShort((short) page);

		if (!Network.send(pk))
			return null;

		pk = Network.receive();
		if (pk == null)
			return null;

		short total = pk.readShort();
		// A negative total returns null and leaves the previous subItems in place.
		if (total < 0)
			return null;

		byte len = pk.readByte();

		// The list is replaced only after a valid total, so indexes from the previous page stop
		// being valid.
		owner.subItems = new Vector();

		for (int i = 0; i < len; i++) {
			Item2 mem = readMarketEntry(pk);
			if (mem != null) {
				owner.subItems.addElement(mem);
			}
		}

		return new Object[]{owner.subItems, new Integer(total)};
	}

	/**
	 * Market entries end with a price and a slot index; the new sprite is kept both as sprite and
	 * as displaySprite.
	 */
	private static Item2 readMarketEntry(Packet pk) {
		if (pk == null)
			return null;
		Item2 each = new Item2();
		each.id = pk.readInt();
		each.name = pk.readString();
		each.sex = pk.readByte();
		each.age = pk.readByte();
		each.figure = pk.readByte();
		each.level = pk.readByte();
		each.appearance = pk.readInt();
		each.appearance2 = pk.readInt();
		each.appearance3 = pk.readInt();
		each.price = pk.readInt();
		each.slotIndex = pk.readInt();
		Sprite sp = each.createSprite(false);
		each.sprite = sp;
		each.displaySprite = each.sprite;
		return each;
	}

	/**
	 * Returns null for a missing or empty list and for an index outside it.
	 */
	public final Item2 getSubItem(int index) {
		if ((subItems == null) || (subItems.isEmpty())) {
			return null;
		}

		if (Util.isInvalidIndex(index, subItems))
			return null;
		return (Item2) subItems.elementAt(index);
	}

	/**
	 * Returns false only when the input dialog is cancelled. Mode 2 stores the text, mode 3 stores
	 * a number parsed by Rules.parseInt with the local id as its second argument, and other modes
	 * leave the search state as it was.
	 */
	public final boolean inputSearch() {
		try {
			InputDialog dlg = InputDialog.createSearch();
			Packet pk = InputDialog.show(dlg);
			if (pk == null)
				return false;

			byte mode = pk.readByte();
			String value = pk.readString();

			switch (mode) {
			case 2:
				this.mode = 2;
				this.textValue = value;
				break;
			case 3:
				this.mode = 3;
				this.numValue = Rules.parseInt(value, Game.getMyId());
				break;
			}
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Opens popup 38 with the quality names, 20 pixels wider than the widest label, and moves it
	 * so its top sits 5 pixels above the bottom of the given widget.
	 */
	public static void showSortMenuQuality(Dialog2 parent, Item2 owner,
			Widget w) {

		Vector names = owner.buildQualityNames();
		Vector codes = new Vector();
		Vector inames = new Vector();
		String[] items = Util.toArray(names);
		for (int i = 0; i < owner.qualityCodes.length; i++) {
			codes.addElement(new Integer(owner.qualityCodes[i]));
			inames.addElement(new Integer(-1));
		}

		Dialog2 pd = Dialog2.showPopup(items, names,
				Formatter.maxWidth(items) + 20, SessionFactory.getAnchor(),
				(byte) 38, parent, -1);

		if (pd != null) {
			Panel2 m = pd.getMenu();

			if (m != null) {
				if (w != null) {
					m.moveTo(w.getX(), w.getY() + w.getHeight()
							- 5);
				}
			}
		}
	}

	/**
	 * Same layout as the quality popup, with the limit names and popup id 39.
	 */
	public static void showLimitMenu(Dialog2 parent, Item2 owner, Widget w) {
		Vector names = owner.buildLimitNames();
		Vector codes = new Vector();
		Vector inames = new Vector();
		String[] items = Util.toArray(names);
		for (int i = 0; i < owner.limitCodes.length; i++) {
			codes.addElement(new Integer(owner.limitCodes[i]));
			inames.addElement(new Integer(-1));
		}

		Dialog2 pd = Dialog2.showPopup(items, names,
				Formatter.maxWidth(items) + 20, SessionFactory.getAnchor(),
				(byte) 39, parent, -1);

		if (pd != null) {
			Panel2 m = pd.getMenu();

			if (m != null) {
				if (w != null) {
					m.moveTo(w.getX(), w.getY() + w.getHeight()
							- 5);

				}
			}
		}
	}

	/**
	 * sortNames and sortCodes both hold five entries, and the loop indexes both with the same
	 * counter; this popup (id 40) gets no extra width.
	 */
	public static void showSortMenu(Dialog2 parent, Item2 owner, Widget w) {
		Vector names = new Vector();
		Vector codes = new Vector();
		Vector inames = new Vector();
		for (int i = 0; i < sortNames.length; i++) {
			names.addElement(Item2.sortName(i));
			codes.addElement(new Integer(owner.sortCodes[i]));
			inames.addElement(new Integer(-1));
		}
		String[] items = Util.toArray(names);

		Dialog2 pd = Dialog2.showPopup(items, names, Formatter.maxWidth(items),
				SessionFactory.getAnchor(), (byte) 40, parent, -1);

		if (pd != null) {
			Panel2 m = pd.getMenu();

			if (m != null) {
				if (w != null) {
					m.moveTo(w.getX(), w.getY() + w.getHeight()
							- 5);

				}
			}
		}
	}

	/**
	 * Buys the entry at the given index of the current market page after a confirmation and a
	 * money check. The reply int is passed to changeMoney for currency 11.
	 */
	public final boolean buyCharacter(int index) {
		if (!Access.isReady())
			return false;

		Item2 it = getSubItem(index);
		if (it == null)
			return false;
		byte ok = Dialog2.confirm("Mua nh\u00e2n v\u1eadt",
				Formatter.format("B\u1ea1n \u0111\u1ed3ng \u00fd mua nh\u00e2n v\u1eadt n\u00e0y ch\u1ee9? Gi\u00e1:  %U",
						it.price + Unit.currencyName(11)),
				3);
		if (ok == 20)
			return false;

		if (!Unit.checkMoney(it.price, 0, 0, false))
			return false;

		Packet pk = new Packet(11048);
		pk.writeInt(it.id);
		if (!Network.send(pk))
			return false;

		pk = Network.receive();
		if (pk == null)
			return false;

		int remainCost = pk.readInt();

		Player2 myself = Game.player;

		if (myself == null)
			return false;

		myself.changeMoney(11, remainCost, null);

		return true;
	}

	/**
	 * Requests one part of another player's profile unless that part is cached: parts 1 to 4 by
	 * state 131072, 6 by 262144 and 9 by 2097152. Other parts are never cached and always request.
	 * The second switch opens the window for parts 1, 2, 3, 4, 6 and 9 whether or not a request
	 * was made.
	 */
	public static void loadPanel(Unit who, byte part, Pet pet) {
		if (who == null)
			return;

		// Only Item2 units are handled, since the parts are stored in Item2 state flags.
		if (!(who instanceof Item2))
			return;

		Item2 item2 = (Item2) who;
		boolean needMore = true;

		if ((part == 1) || (part == 2) || (part == 3) || (part == 4)) {
			if (item2.hasState(131072))
				needMore = false;
		} else if (part == 6) {
			if (item2.hasState(262144))
				needMore = false;
		} else if (part == 9) {
			if (item2.hasState(2097152))
				needMore = false;
		}

		if (needMore) {
			Packet pk = new Packet(11049);

			pk.writeInt(item2.id);
			pk.writeByte(part);

			// Only part 5 adds a pet id short, which is -1 when no pet or pet item is given.
			if (part == 5) {
				short petId = -1;
				if ((pet != null) && (pet.item != null)) {
					petId = (short) pet.item.id;
				}
				pk.writeShort(petId);
			}
			if (!Network.send(pk))
				return;
			pk = Network.receive();
			if (pk == null)
				return;

			switch (part) {
			case 1:
			case 2:
			case 3:
			case 4: {
				Network.readLook(pk, item2);
				// The items are always read to keep the packet aligned. The inventory is created
				// when it was null; the items always replace it, as in part 6.
				Vector car = Network.readItems(pk);
				if (item2.inventory == null) {
					item2.inventory = new Inventory(item2);
				}
				item2.inventory.setItems(car);
				item2.equipment = Network.readEquipment(pk, true);
				item2.setState(true, 131072);
				break;
			}
			case 5:
				// State 32 on the pet stops a second read into the same pet. The pet is shown
				// either way; a missing pet is created for the viewed player first.
				if (pet == null)
					pet = new Pet(item2);
				if (!pet.hasState(32)) {
					pet.setState(true, 32);
					Pet.read(pk, pet);
					if (pet != null) {
						pet.refresh();
					}
				}
				Dialog2.showPet(pet, null, (byte) 3);
				break;
			case 6: {
				item2.pocketSize = pk.readByte();
				Vector photos = Network.readItems(pk);
				if (item2.inventory == null) {
					item2.inventory = new Inventory(item2);
				}
				item2.inventory.setItems(photos);
				item2.setState(true, 262144);
				break;
			}
			case 7: {
				ItemInfo ii = ItemInfo.read(pk);
				ii.readOnly = true;
				Dialog2.showItemInfo(ii);
				break;
			}
			case 8: {
				item2.guildCode = pk.readInt();
				item2.guildRank = pk.readByte();
				item2.cityLevel = pk.readInt();
				City city = new City(-1);
				City.read(city, pk);
				city.owner = item2;
				Dialog2.showCity(city, (byte) 2);
				break;
			}
			case 9: {
				// This byte is read only to reach the item list; part 6 stores the same position
				// as pocketSize.
				pk.readByte();
				Vector photos = Network.readItems(pk);
				if (item2.inventory == null) {
					item2.inventory = new Inventory(item2);
				}
				item2.inventory.setItems(photos);
				item2.setState(true, 2097152);
				break;
			}
			default:
				break;
			}
		}

		// For parts 1, 3 and 6 the refresh widget of the opened dialog is hidden, since the viewed
		// profile belongs to another player; when the dialog fails to open the method falls
		// through to the end.
		switch (part) {
		case 1:
		case 3: {
			Dialog2 parent = Dialog2.showEquipment(item2, -1);
			if (parent != null) {
				Widget wRefresh = parent.findWidget(34);
				if (wRefresh != null) {
					wRefresh.setVisible(false);
				}
				return;
			}
			break;
		}

		case 2:
			Dialog2.showVehicles(item2, 0);
			return;

		case 4:
			Dialog2.showBag(item2, (byte) 4);
			return;

		case 6: {
			Dialog2 parent = Dialog2.openSocial((byte) 3, item2);
			if (parent != null) {
				Widget w = parent.findWidget(38);
				if (w != null) {
					w.setVisible(false);
				}
				return;
			}
			break;
		}
		case 9: {
			Dialog2 parent = Dialog2.openSocial((byte) 5,
					item2);
			if (parent != null) {
				Widget wRefresh = parent.findWidget(38);
				if (wRefresh != null) {
					wRefresh.setVisible(false);
				}
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Opens menu type 15 for the entry at the given index of the owner's market page.
	 */
	public static void openItemMenu(Dialog2 parent, Item2 it, int index) {
		if (it == null)
			return;

		Item2 itCar = it.getSubItem(index);
		if (itCar == null)
			return;
		openMenu(parent, itCar, 15);
	}

	/**
	 * Requests the VIP offer list. A negative first byte shows an error toast; 1 brings an extra
	 * text and a single option; any other value brings a short count of offers, each stored as an
	 * int array of id, price and currency type for buyVip, followed by a cancel option.
	 */
	public static void showVipMenu(Item3 teamHero, Dialog2 parent) {
		Player2 myself = Game.player;
		if (myself == null)
			return;

		Packet pk = new Packet(11053);
		if (!Network.send(pk))
			return;

		pk = Network.receive();
		if (pk == null)
			return;

		byte errorCode = pk.readByte();

		Vector names = new Vector();
		Vector values = new Vector();
		String price = "VIP";
		String warning = Formatter.formatAll(
				"\u0110\u1eb7c quy\u1ec1n %U \u0111\u00e3 h\u1ebft h\u1ea1n, duy tr\u00ec \u0111\u1eb7c quy\u1ec1n %U, c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n %U! \u0110\u1eb7c quy\u1ec1n %U c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt trong t\u00e0i kho\u1ea3n/p.",
				new String[]{price, price, price, price});
		String actions = "";

		if (errorCode < 0) {
			Dialog2.showToast(pk.readString());
			return;
		}

		if (errorCode == 1) {
			actions = "\n" + pk.readString();
			Util.addOption(names, Strings.get(23), values, -1);
		} else {
			short size = pk.readShort();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					short itemId = pk.readShort();
					String itemName = pk.readString();
					byte typeId = pk.readByte();
					int mony = pk.readInt();

					int[] models = new int[3];
					models[0] = itemId;
					models[1] = mony;
					models[2] = typeId;
					names.addElement(itemName);
					values.addElement(models);
				}
			}
			Util.addOption(names, Strings.get(4), values, -1);
		}

		// A VIP player with a type 17 item that has not expired sees the remaining time; a VIP
		// player without it keeps the default text, and a non-VIP player gets an introduction
		// text.
		if (myself.vipLevel > 0) {
			if (teamHero == null)
				teamHero = myself.inventory.getByType(17);
			if (teamHero != null) {
				long delta = teamHero.expireTime - System.currentTimeMillis();
				if (delta > 0L) {
					warning = Formatter.formatAll(
							"\u0110\u1eb7c quy\u1ec1n %U c\u00f2n l\u1ea1i:  %U, ch\u1ecdn duy tr\u00ec c\u00f3 th\u1ec3 k\u00e9o d\u00e0i %U ng\u00e0y d\u00f9ng.",
							new String[]{price, formatRemaining(delta), price});
				}
			}
		} else {
			warning = Formatter.formatAll(
					"Tr\u1edf th\u00e0nh %U c\u00f3 th\u1ec3 k\u00edch ho\u1ea1t %U tinh linh v\u00e0 h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n ri\u00eang. \u0110\u1eb7c quy\u1ec1n %U c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt trong t\u00e0i kho\u1ea3n/p.",
					new String[]{price, price, price});
		}

		String[] items = Util.toArray(names);
		Dialog2.showChoice(warning + actions, items, values,
				SessionFactory.getAnchor(), (byte) 33, parent);

	}

	/**
	 * models must hold offer id, price and currency type in that order. Currency 11, 12 and 13
	 * each check a different money slot; other types skip the check.
	 */
	public static void buyVip(Dialog2 parent, int[] models) {
		Player2 myself = Game.player;
		if (myself != null) {
			if (parent == null)
				return;
			if (!Access.isReady())
				return;

			byte ok = Dialog2.confirm(Strings.get(15),
					Formatter.format(
							"Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?",
							ColorText.colorize(
									Unit.currencyName(
											models[2])
											+ models[1],
									0xFF0000)),
					3);
			if (ok == 20)
				return;

			switch (models[2]) {
			case 11:
				if (!Unit.checkMoney(models[1], 0, 0, false))
					return;
				break;
			case 12:
				if (!Unit.checkMoney(0, models[1], 0, false))
					return;
				break;
			case 13:
				if (!Unit.checkMoney(0, 0, models[1], false))
					return;
				break;

			default:
				break;
			}
			// The level before the purchase decides whether the renewal or the activation toast is
			// shown.
			int cVip = myself.vipLevel;
			Packet pk = new Packet(11054);
			pk.writeShort((short) models[0]);
			if (!Network.send(pk))
				return;
			pk = Network.receive();
			if (pk == null)
				return;
			// The reply order is fixed: a byte and int passed to changeMoney, the new VIP level
			// byte, a time long, the type 17 item, then attributes and buffs.
			byte errorCode = pk.readByte();
			int itemId = pk.readInt();
			byte guideTimeCode = pk.readByte();
			long timeLeft = pk.readLong();
			if (timeLeft > 0L) {
				formatRemaining(timeLeft);
			}
			Item3 teamHero = Item3.read(pk);

			myself.readAttributes(pk);

			myself.readBuffs(pk);
			myself.inventory.replaceByType(teamHero, (short) 17);

			byte type = errorCode;
			myself.changeMoney(type, itemId, null);
			myself.vipLevel = guideTimeCode;
			if (timeLeft > 0L) {
				myself.addStatus(1024);
			}
			myself.refresh();
			// Refreshes the child dialog when one is open, otherwise updates dialog 2 if it is
			// shown.
			Dialog2 dVip = parent.getChild();
			if (dVip != null) {
				dVip.refreshContent();
				if (myself.inventory != null) {
					Dialog2.updateOwner(dVip.getChild(), myself, false);
				}
			} else {
				dVip = Dialog2.findById(2);
				if (dVip != null) {
					Dialog2.updateOwner(dVip, Game.player, false);
				}
			}
			if (cVip > 0)
				Dialog2.showToast(
						"Duy tr\u00ec th\u00e0nh c\u00f4ng:  B\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng duy tr\u00ec \u0111\u1eb7c quy\u1ec1n VIP! C\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt/p trong t\u00e0i kho\u1ea3n \u0111\u1eb7c quy\u1ec1n VIP.");
			else
				Dialog2.showToast(
						"K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng:  B\u1ea1n \u0111\u00e3 k\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng VIP, nh\u1eadn \u0111\u01b0\u1ee3c \u0111\u1eb7c quy\u1ec1n VIP!");
		}
	}

	/**
	 * Rounds up to whole minutes before formatting: 61,000 ms gives 2 minutes and 60,000 gives 1.
	 * Zero or a negative time gives an empty string.
	 */
	public static String formatRemaining(long time) {
		String delta = "";
		if (time > 0L) {
			int minutes = (int) (time / 60000L);
			if (time % 60000L != 0L)
				minutes++;
			delta = Formatter.formatDuration(minutes, true);
		}

		return delta;
	}

	/**
	 * Reads a title and a byte count of gift items; an item whose read throws is not added, and
	 * the loop moves on to the next index.
	 */
	public static void showVipGifts() {
		Packet pk = new Packet(11055);

		if (!Network.send(pk))
			return;
		pk = Network.receive();
		if (pk == null)
			return;

		String global = pk.readString();

		byte page = pk.readByte();
		VipInfo info = new VipInfo();
		info.title = global;
		info.items = new Vector();
		for (int i = 0; i < page; i++) {
			Item3 it = new Item3();
			try {
				Item3.readInto(it, pk);
				info.items.addElement(it);
				it.displayId = it.templateId;
			} catch (Exception e) {

			}
		}

		Dialog2.showVipInfo(info);
	}

	/**
	 * Kept between calls so answerQuiz can send the same flags and ask for the next question.
	 */
	private static boolean quizActive;
	private static boolean quizReward;

	/**
	 * Stores the flags first, then, for answer mode, needs a type 17 item in the local inventory
	 * or returns silently. When that item has expired and no reward is asked for, a confirmation
	 * is shown; accepting opens showVipMenu and stops, declining goes on to fetch a question.
	 */
	public static void updateVipState(boolean getAnswer, boolean getReward) {
		quizActive = getAnswer;
		quizReward = getReward;
		Player2 myself = Game.player;
		if (myself == null) {
			return;
		}

		if (getAnswer) {
			if (myself.inventory == null)
				return;
			Item3 teamHero = myself.inventory.getByType(17);
			if (teamHero == null) {
				return;
			}

			String price = "VIP";

			String warning = Formatter.formatAll(
					"B\u1ea1n v\u1eabn ch\u01b0a l\u00e0 %U, kh\u00f4ng th\u1ec3 tham gia tr\u1ea3 l\u1eddi %U. C\u00f3 m\u1edf \u0111\u1eb7c quy\u1ec1n VIP kh\u00f4ng?",
					new String[]{price, price, price});
			String actions = "";

			long delta = teamHero.expireTime - System.currentTimeMillis();
			if ((myself.vipLevel > 0) && (delta <= 0L)) {
				warning = Formatter.formatAll(
						"\u0110\u1eb7c quy\u1ec1n %U \u0111\u00e3 h\u1ebft h\u1ea1n, sau khi duy tr\u00ec c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n %U! C\u00f3 duy tr\u00ec %U kh\u00f4ng?",
						new String[]{price, price, price});
			}

			if ((delta <= 0L) && (!getReward)) {
				byte ok = Dialog2.confirm(Strings.get(15),
						warning + actions, 3);
				if (ok != 20) {

					showVipMenu(teamHero, null);
					return;
				}
			}
		}

		// Asking for a reward with no rewards left shows the server's notice instead of sending
		// the question request.
		if (getReward && (myself.rewardCount <= 0)) {
			showQuizDone();
			return;
		}

		Packet pk = new Packet(11056);
		pk.writeBoolean(getAnswer);
		pk.writeBoolean(getReward);
		if (!Network.send(pk))
			return;
		pk = Network.receive();
		if (pk == null)
			return;
		// Zero or fewer answers left ends the quiz with a message; otherwise the question id is
		// stored for answerQuiz and each answer's byte label becomes the option value.
		byte remainAnswer = pk.readByte();
		if (remainAnswer <= 0) {
			Dialog2.showMessage(Strings.get(15),
					"B\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi h\u1ebft m\u1ecdi c\u00e2u h\u1ecfi ng\u00e0y h\u00f4m n\u00e0y, mai h\u00e3y t\u1edbi.");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("H\u00e3y ch\u1ecdn \u0111\u00e1p \u00e1n \u0111\u00fang: " + "\n");
		questionId = pk.readShort();
		String desc = pk.readString();
		sb.append(desc + "\n");
		byte nAnwser = pk.readByte();
		Vector itemNames = new Vector();
		Vector itemValues = new Vector();
		if (nAnwser > 0) {
			for (int i = 0; i < nAnwser; i++) {
				byte type = pk.readByte();
				String text = pk.readString();
				sb.append(type);
				sb.append("\u3001");
				sb.append(text);
				sb.append("\n");
				Util.addOption(itemNames, text,
						itemValues, type);
			}
		}
		// A cancel option with value -1 is always added after the answers.
		Util.addOption(itemNames, Strings.get(4),
				itemValues, -1);

		sb.append(Formatter.format("H\u00f4m nay b\u1ea1n c\u00f2n %U l\u1ea7n tr\u1ea3 l\u1eddi",
				remainAnswer + ""));

		Dialog2.showChoice(sb.toString(), Util.toArray(itemNames),
				itemValues, SessionFactory.getAnchor(),
				(byte) 34, null);

	}

	private static short questionId;

	/**
	 * Sends the stored question id, the chosen answer and the stored flags. The reply holds
	 * answers left, a success flag and a correct count; only on success do a second flag and
	 * reward data follow.
	 */
	public static void answerQuiz(int result) {
		Player2 myself = Game.player;
		if (myself == null) {
			return;
		}

		Packet pk = new Packet(11057);
		pk.writeShort(questionId);
		pk.writeByte((byte) result);
		pk.writeBoolean(quizActive);
		pk.writeBoolean(quizReward);

		if (!Network.send(pk))
			return;
		pk = Network.receive();
		if (pk == null)
			return;
		boolean rightAnswer = false;
		byte remainAnswer = pk.readByte();

		boolean success = pk.readBoolean();
		short totalRight = pk.readShort();
		StringBuffer sb = new StringBuffer();
		if (success) {
			rightAnswer = pk.readBoolean();

			sb.append(Formatter.format("\u0110\u00fang r\u1ed3i! \n" + "Nh\u1eadn \u0111\u01b0\u1ee3c %U\n",
					Network.readReward(myself, 0, pk, false)));
		} else {
			sb.append("Sai r\u1ed3i! \n");
		}

		if (totalRight > 0) {
			sb.append(Formatter.format("\u0110\u00e3 tr\u1ea3 l\u1eddi \u0111\u00fang /c00ff00%U/p c\u00e2u",
					totalRight + "") + "\n");
		}

		if (remainAnswer > 0) {
			sb.append(Formatter.format("H\u00f4m nay b\u1ea1n c\u00f2n %U l\u1ea7n tr\u1ea3 l\u1eddi",
					remainAnswer + ""));
		} else {
			sb.append("B\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi h\u1ebft m\u1ecdi c\u00e2u h\u1ecfi ng\u00e0y h\u00f4m n\u00e0y, mai h\u00e3y t\u1edbi.");
		}
		Dialog2.showMessage(Strings.get(15), sb.toString());

		if (rightAnswer) {
			Dialog2.showMessage(Strings.get(15),
					"Ch\u00fac m\u1eebng b\u1ea1n tr\u1ea3 l\u1eddi \u0111\u00fang m\u1ecdi c\u00e2u h\u1ecfi, ph\u1ea7n th\u01b0\u1edfng th\u00eam s\u1ebd \u0111\u01b0\u1ee3c ph\u00e1t qua th\u01b0.");
		}

		// Requesting again with the same flags shows the next question, so the quiz repeats until
		// no answers are left or the player cancels.
		updateVipState(quizActive, quizReward);
	}

	public static void showQuizDone() {
		Packet pk = new Packet(11080);
		if (!Network.send(pk))
			return;

		pk = Network.receive();
		if (pk == null)
			return;

		String mess = pk.readString();

		Dialog2.showToast(mess);
	}

	/**
	 * Uses the quality names indexed by typeIndex, the same index fetchRankList turns into its
	 * quality byte.
	 */
	public final String getTypeName() {
		Vector names = buildQualityNames();
		if (Util.isInvalidIndex(typeIndex, names))
			return "";
		return (String) names.elementAt(typeIndex);
	}

	private static String[] statusNames;

	/**
	 * Makes one label per entry of attrCodes, taking labels from statusNames by position and
	 * falling back to string 174 past its end; with three codes and three names each maps
	 * directly.
	 */
	private Vector buildSortNames() {
		Vector names = new Vector();
		for (int i = 0; i < attrCodes.length; i++) {
			byte status = (byte) i;
			if ((status < 0) || (status >= statusNames.length)) {
				names.addElement(Strings.get(174));
			} else {
				names.addElement(statusNames[status]);
			}

		}
		return names;
	}

	public final String getSortLabel() {
		Vector names = buildSortNames();
		if (Util.isInvalidIndex(filterIndex, names))
			return "";
		return (String) names.elementAt(filterIndex);
	}

	/**
	 * Sends the attribute code chosen by filterIndex, or -1 for an invalid index, and the quality
	 * code chosen by typeIndex. For example filterIndex 1 sends 2 and typeIndex 0 sends -1.
	 */
	public static Object[] fetchRankList(Item2 owner, int category, int page) {
		Packet pk = new Packet(11062);
		byte filter = owner.filterIndex;
		byte maxStar = Util.isInvalidArrayIndex(filter, owner.attrCodes) ? (byte) -1 : owner.attrCodes[filter];
		byte quality = owner.qualityCodeAt(owner.typeIndex);

		pk.writeByte(maxStar);
		pk.writeByte(quality);
		pk.writeByte((byte) category);
		pk.writeShort((short) page);

		if (!Network.send(pk))
			return null;

		pk = Network.receive();
		if (pk == null)
			return null;

		short total = pk.readShort();
		// A negative total is followed by a message text, shown as a toast; members stay as
		// before.
		if (total < 0) {
			String msg = pk.readString();
			Dialog2.showToast(msg);
			return null;
		}

		byte len = pk.readByte();

		owner.members = new Vector();

		for (int i = 0; i < len; i++) {
			Item2 mem = readRankEntry(pk);
			if (mem != null) {
				owner.members.addElement(mem);
			}
		}

		return new Object[]{owner.members, new Integer(total)};
	}

	/**
	 * remark is kept so openMemberMenu can use it as the menu title.
	 */
	private static Item2 readRankEntry(Packet pk) {
		if (pk == null)
			return null;
		Item2 each = new Item2();
		each.id = pk.readInt();
		each.name = pk.readString();
		each.flags = pk.readByte();
		each.figure = pk.readByte();
		each.remark = pk.readString();
		each.level = pk.readByte();
		each.vipLevel = pk.readByte();
		if (pk.readBoolean()) {
			each.addStatus(1);
		}
		return each;
	}

	public final Item2 getMember(int index) {
		if ((members == null) || (members.isEmpty())) {
			return null;
		}

		if (Util.isInvalidIndex(index, members))
			return null;
		return (Item2) members.elementAt(index);
	}

	/**
	 * Same quality names as the quality popup, but with popup id 44, so the choice updates
	 * typeIndex handling.
	 */
	public static void showTypeMenu(Dialog2 parent, Item2 owner, Widget w) {

		Vector names = owner.buildQualityNames();
		Vector codes = new Vector();
		Vector inames = new Vector();
		String[] items = Util.toArray(names);
		for (int i = 0; i < owner.qualityCodes.length; i++) {
			codes.addElement(new Integer(owner.qualityCodes[i]));
			inames.addElement(new Integer(-1));
		}

		Dialog2 pd = Dialog2.showPopup(items, names,
				Formatter.maxWidth(items) + 20, SessionFactory.getAnchor(),
				(byte) 44, parent, -1);

		if (pd != null) {
			Panel2 m = pd.getMenu();

			if (m != null) {
				if (w != null) {
					m.moveTo(w.getX(), w.getY() + w.getHeight()
							- 5);
				}
			}
		}
	}

	/**
	 * Uses the attribute labels and popup id 45 for the ranking filter.
	 */
	public static void showFilterMenu(Dialog2 parent, Item2 owner, Widget w) {
		Vector names = owner.buildSortNames();
		Vector codes = new Vector();
		Vector inames = new Vector();
		String[] items = Util.toArray(names);
		for (int i = 0; i < owner.attrCodes.length; i++) {
			codes.addElement(new Integer(owner.attrCodes[i]));
			inames.addElement(new Integer(-1));
		}

		Dialog2 pd = Dialog2.showPopup(items, names,
				Formatter.maxWidth(items) + 20, SessionFactory.getAnchor(),
				(byte) 45, parent, -1);

		if (pd != null) {
			Panel2 m = pd.getMenu();

			if (m != null) {
				if (w != null) {
					m.moveTo(w.getX(), w.getY() + w.getHeight()
							- 5);
				}
			}
		}
	}

	private static String[] sortNames;

	/**
	 * Players at level 40 or above get the registration option 11304 and the first text; lower
	 * levels get a different text and only the cancel option.
	 */
	public static void showMasterInfo(Dialog2 parent) {
		Player2 myself = Game.player;
		if (myself == null)
			return;

		String message = "B\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn ng\u01b0\u1eddi ch\u01a1i d\u01b0\u1edbi Lv 40 l\u00e0m \u0111\u1ec7 t\u1eed, t\u1ed1i \u0111a c\u00f9ng l\u00fac c\u00f3 th\u1ec3 nh\u1eadn 5 \u0111\u1ec7 t\u1eed:  "
				+ "\n1, sau khi nh\u1eadp th\u00f4ng b\u00e1o thu \u0111\u1ed3 c\u00f3 th\u1ec3 t\u1edbi B\u1ea3ng S\u01b0 \u0110\u1ed3 treo t\u00ean thu \u0111\u1ed3, h\u1ec7 th\u1ed1ng s\u1ebd b\u1ea3o l\u01b0u gi\u00fap trong 48 gi\u1edd. "
				+ "Nh\u1eefng ng\u01b0\u1eddi ch\u01a1i kh\u00e1c c\u00f3 th\u1ec3 v\u00e0o B\u1ea3ng S\u01b0 \u0110\u1ed3 \u0111\u1ec3 b\u00e1i b\u1ea1n l\u00e0m s\u01b0."
				+ "\n2, Th\u00f4ng b\u00e1o thu \u0111\u1ed3 c\u00f3 th\u1ec3 ch\u1ee7 \u0111\u1ed9ng h\u1ee7y."
				+ "\n3, Ch\u1ec9 c\u1ea7n \u0111\u1ec7 t\u1eed nh\u1eadp m\u00f4n \u0111\u1ee7 3 ng\u00e0y ho\u1eb7c \u0111\u1ee7 Lv 40 t\u1ef1 \u0111\u1ed9ng xu\u1ea5t s\u01b0, mi s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1eddng 5% Kim Di\u1ec7p m\u00e0 \u0111\u1ec7 t\u1eed n\u1ea1p."
				+ "\n4, D\u1ecbch chuy\u1ec3n gi\u1eefa s\u01b0 \u0111\u1ed3 kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n."
				+ "\n5, C\u00f3 th\u1ec3 tham gia c\u00e1c ph\u00f3 b\u1ea3n thi\u1ebft k\u1ebf cho s\u01b0 \u0111\u1ed3.";

		Vector names = new Vector();
		Vector ids = new Vector();

		if (myself.level >= 40) {
			Util.addOption(names, "\u0110\u0103ng t\u00ean thu \u0111\u1ed3", ids, 11304);
		} else {
			message = "1, C\u00f9ng s\u01b0 ph\u1ee5 \u0111\u1ed3ng th\u1eddi online, b\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c 1.1 l\u1ea7n exp.\n2, D\u1ecbch chuy\u1ec3n gi\u1eefa s\u01b0 \u0111\u1ed3 kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n.\n3, C\u00f3 th\u1ec3 tham gia c\u00e1c ph\u00f3 b\u1ea3n thi\u1ebft k\u1ebf cho s\u01b0 \u0111\u1ed3.\n4, Tr\u1edf th\u00e0nh \u0111\u1ec7 t\u1eed nh\u1eadp m\u00f4n c\u1ee7a s\u01b0 ph\u1ee5, ch\u1ec9 c\u1ea7n mi n\u1ea1p th\u1ebb, s\u01b0 ph\u1ee5 s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c 5% Kim Di\u1ec7p n\u1ea1p th\u1ebb. (C\u1ea7n nh\u1eadp s\u01b0 \u0111\u1ee7 3 ng\u00e0y ho\u1eb7c \u0111\u1ea1t c\u1ea5p 40 xu\u1ea5t s\u01b0)";
		}
		Util.addOption(names, Strings.get(4), ids, -1);

		String[] items = Util.toArray(names);
		Dialog2.showChoice(message, items, ids, SessionFactory.getAnchor(),
				(byte) 35, parent);
	}

	/**
	 * Handles only action 11304: reads the entered text, sends it, shows a toast and reloads the
	 * parent's panel and list without reading a reply.
	 */
	public static void handleMasterCommand(Dialog2 parent, int action) {
		if (parent == null)
			return;

		if (action == 11304) {
			if (!Access.isReady())
				return;

			InputDialog dlg = InputDialog.create(59, "Ta mu\u1ed1n thu \u0111\u1ed3",
					"H\u00e3y nh\u1eadp tuy\u00ean ng\u00f4n thu \u0111\u1ed3: ", "", 100,
					0);

			Packet pk = InputDialog.show(dlg);
			if (pk == null)
				return;

			String msg = pk.readString();

			pk = new Packet(11060);
			pk.writeString(msg);
			if (!Network.send(pk))
				return;

			Dialog2.showToast("\u0110\u0103ng t\u00ean th\u00e0nh c\u00f4ng");
			Panel p = parent.getPanel();
			if (p == null)
				return;
			p.reload();
			Dialog2.reloadList(parent, false);
		}
	}

	/**
	 * Opens menu type 16 for the ranking entry at the index, titled with its remark.
	 */
	public static void openMemberMenu(Dialog2 parent, Item2 it, int index) {
		if (it == null)
			return;

		Item2 itCar = it.getMember(index);
		if (itCar == null)
			return;
		openMenuWithText(parent, itCar, 16,
				itCar.remark);
	}

	/**
	 * Sends the entered note and the unit id; a negative reply byte is followed by an error text.
	 * On success, dialog 60's panel is reloaded when that dialog is open.
	 */
	public static void editNote(Unit who) {
		if (who == null)
			return;

		InputDialog dlg = InputDialog.createNote();
		Packet pk = InputDialog.show(dlg);
		if (pk == null)
			return;

		String message = pk.readString();

		pk = new Packet(0x34EC);
		pk.writeString(message);
		pk.writeInt(who.id);
		boolean ok = Network.send(pk);

		if (!ok)
			return;

		pk = Network.receive();

		if (pk == null)
			return;

		byte result = pk.readByte();

		if (result < 0) {
			Dialog2.showToast(pk.readString());
			return;
		}

		Dialog2 p = Dialog2.findById(60);
		if (p != null) {
			Panel m = p.getPanel();
			if (m != null) {
				m.reload();
			}
		}

		Dialog2.showToast("s\u1eeda ghi ch\u00fa th\u00e0nh c\u00f4ng");
	}

	/**
	 * Fills the label tables and resets the quiz state.
	 */
	public static void cinitclone() {
		sortNames = new String[] { "Kh\u00f4ng gi\u1edbi h\u1ea1n", "C\u1ea5p t\u1eeb th\u1ea5p t\u1edbi cao",
				"C\u1ea5p t\u1eeb cao t\u1edbi th\u1ea5p", "Gi\u00e1 th\u1ea5p t\u1edbi cao",
				"Gi\u00e1 cao t\u1edbi th\u1ea5p" };
		questionId = 0;
		quizActive = false;
		quizReward = false;
		statusNames = new String[] { Strings.get(174), "Offline", "T\u1ea5t c\u1ea3" };
	}

	/**
	 * Nulls the tables, so sortName, showSortMenu and buildSortNames need cinitclone to run before
	 * they are used again.
	 */
	public static void clears() {
		sortNames = null;
		questionId = 0;
		quizActive = false;
		quizReward = false;
		statusNames = null;
	}

}
