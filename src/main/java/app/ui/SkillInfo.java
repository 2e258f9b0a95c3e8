/*
 * Holds one skill's data as decoded from server packets and turns it into display text, use checks
 * and server requests for learning, upgrading, lowering, removing, slotting and auto-casting
 * skills. readHeader and readStats fill an instance field by field in wire order, and
 * buildDescription renders those fields. The static flows each send a request through
 * PacketFactory, read the reply in a fixed order, and then update the player or pet, its
 * currencies and the open MenuScreen. The static params array and instance are created in
 * cinitclone and dropped in clears, so params must be set again before describeLevelRequirement,
 * deductLevel or deductAll run.
 */
package app.ui;

import java.util.Vector;

public final class SkillInfo {
	/**
	 * Two-element shared array: index 0 is the currency id given to MapItem.getCurrencyName and
	 * index 1 is the amount; deductLevel and deductAll also pass the whole array to
	 * AccountManager.clampStatsUncapped.
	 */
	public static int[] params;
	public int typeId;
	public int sect;
	/**
	 * Total level including bonusLevel, so the learned base level is level - bonusLevel.
	 */
	public byte level;
	public byte bonusLevel;
	private byte restrictType;
	public byte effect;
	public byte rank;
	public int rangeBonus;
	public int attackBonus;
	public int reqPower;
	public int reqSpeed;
	public int reqSpirit;
	public int skillPointCost;
	private short reqLevel;
	public String name;
	private String description;
	/**
	 * Kind 1 marks a skill whose header has no combat block, so effect, rank, costs, damage and
	 * attrExtra fields stay zero for it.
	 */
	public byte kind;
	public short minDamage;
	public short maxDamage;
	public byte targetType;
	public int mpRequired;
	public int hpRequired;
	public byte rangeType;
	public short attrType1;
	public short attrValue1;
	public byte attrExtra1;
	public short attrType2;
	public short attrValue2;
	public byte attrExtra2;
	public short attrType3;
	public short attrValue3;
	public byte attrExtra3;
	public static SkillInfo instance;

	static
	{
		// Registers the class under id 28 before the static fields are filled in.
		Static.regClass(28);

		cinitclone();
	}

	private static String describeLevelRequirement() {
		int needLevel;
		// Returns an empty string while the required amount is zero or negative; with the default
		// params {12, 0}, the result is empty.
		if ((needLevel = params[1]) <= 0) {
			return "";
		}
		return ColorText.colorize(GameUtil.fillPlaceholder("Y\u00eau c\u1ea7u %U",
				new StringBuffer().append(MapItem.getCurrencyName(params[0])).append(needLevel).toString()),
				16711680);
	}

	public final String levelText() {
		// When a bonus exists the text splits the total. For example, level 7 with bonusLevel 2
		// gives "5+2" in text 177, and with no bonus it gives "7".
		if (bonusLevel > 0) {
			return GameUtil.fillPlaceholder(TextTable.getText(177),
					new StringBuffer().append(level - bonusLevel).append("+").append(bonusLevel).toString());
		}
		return GameUtil.fillPlaceholder(TextTable.getText(177),
				new StringBuffer().append(level).append("").toString());
	}

	public final boolean isFullyUpgraded() {
		// True only when a bonus is present and it makes up the whole level. For example, level 3
		// with bonus 3 gives true, level 4 with bonus 3 gives false, and any bonus of 0 gives
		// false.
		if (bonusLevel <= 0) {
			return false;
		}
		if (level - bonusLevel > 0) {
			return false;
		}
		return true;
	}

	public static SkillInfo readBasic(Packet packet) {
		SkillInfo skill;
		// Reads only the header. Callers such as the learn, upgrade and downgrade flows read their
		// own extra fields, for example bonusLevel, right after it.
		readHeader(packet, skill = new SkillInfo());
		return skill;
	}

	public static SkillInfo readFull(Packet packet) {
		SkillInfo skill;
		readHeader(packet, skill = new SkillInfo());
		// The stats block follows the header on the wire, so the two reads must stay in this
		// order.
		readStats(packet, skill);
		return skill;
	}

	private static SkillInfo readStats(Packet packet, SkillInfo skill) {
		try {
			// Masking turns the signed short into an unsigned value from 0 to 65535. For example,
			// a raw -1 becomes 65535. reqSpirit is read as a full int, not a short.
			skill.skillPointCost = packet.readShort() & 0xffff;
			skill.reqPower = packet.readShort() & 0xffff;
			skill.reqSpeed = packet.readShort() & 0xffff;
			skill.reqSpirit = packet.readInt();
			skill.sect = packet.readByte();
			skill.reqLevel = (short) packet.readByte();
		} catch (Exception ex) {
		}
		return skill;
	}

	private static SkillInfo readHeader(Packet packet, SkillInfo skill) {
		try {
			// The reads must match the server's field order exactly, because one misplaced read
			// shifts every later field.
			skill.typeId = packet.readShort() & 0xffff;
			skill.level = packet.readByte();
			skill.name = packet.readString();
			skill.kind = packet.readByte();
			skill.description = packet.readString();
			skill.restrictType = packet.readByte();
			// Attribute types are widened from a single byte through Util.widenByte, while their
			// values are read as full signed shorts.
			skill.attrType1 = Util.widenByte(packet.readByte());
			skill.attrValue1 = packet.readShort();
			skill.attrType2 = Util.widenByte(packet.readByte());
			skill.attrValue2 = packet.readShort();
			skill.attrType3 = Util.widenByte(packet.readByte());
			skill.attrValue3 = packet.readShort();
			// The combat block exists only for skills whose kind is not 1; for kind 1 the packet
			// ends here.
			if (skill.kind != 1) {
				skill.effect = packet.readByte();
				skill.rank = packet.readByte();
				skill.rangeBonus = packet.readByte();
				skill.attackBonus = packet.readByte();
				// MP and HP costs are masked to unsigned, so a raw short of -2 becomes 65534
				// rather than a negative cost.
				skill.mpRequired = packet.readShort() & 0xffff;
				skill.hpRequired = packet.readShort() & 0xffff;
				skill.rangeType = packet.readByte();
				skill.minDamage = packet.readShort();
				skill.maxDamage = packet.readShort();
				skill.targetType = packet.readByte();
				skill.attrExtra1 = packet.readByte();
				skill.attrExtra2 = packet.readByte();
				skill.attrExtra3 = packet.readByte();
			}
		} catch (Exception ex) {
		}
		return skill;
	}

	public final int getEffectFor(int element) {
		byte effect;
		// Returns the effect byte read in readHeader for any element argument; it is zero for kind
		// 1 skills.
		return effect = this.effect;
	}

	public final int getReqValue() {
		// Checks power, then speed, then spirit, and returns the first positive one. For example,
		// reqPower 0 and reqSpeed 30 gives 30, and all zero gives 0.
		if (reqPower > 0) {
			return reqPower;
		}
		if (reqSpeed > 0) {
			return reqSpeed;
		}
		if (reqSpirit > 0) {
			return reqSpirit;
		}
		return 0;
	}

	/**
	 * Uses the same priority as getReqValue and returns ids 11, 12 or 13, the same ids
	 * buildDescription passes to MapItem.getCurrencyName for each stat.
	 */
	public final int getReqStatId() {
		if (reqPower > 0) {
			return 11;
		}
		if (reqSpeed > 0) {
			return 12;
		}
		if (reqSpirit > 0) {
			return 13;
		}
		// With no positive requirement the result falls back to 13, the same as spirit, so callers
		// cannot tell "none" apart here and should check getReqValue for 0.
		return 13;
	}

	/**
	 * Gives the position 0, 1 or 2 of the chosen stat in the same power, speed, spirit order, and
	 * falls back to 2.
	 */
	public final int getReqStatIndex() {
		if (reqPower > 0) {
			return 0;
		}
		if (reqSpeed > 0) {
			return 1;
		}
		if (reqSpirit > 0) {
			return 2;
		}
		return 2;
	}

	/**
	 * Adds up the values of every slot whose type matches, so repeated types stack. For example,
	 * slot 1 type 5 value 10 and slot 3 type 5 value 4 give 14, and no match gives 0.
	 */
	public final int getAttrValue(int attrId) {
		int result;
		result = 0;
		if (attrType1 == attrId) {
			result += attrValue1;
		}
		if (attrType2 == attrId) {
			result += attrValue2;
		}
		if (attrType3 == attrId) {
			result += attrValue3;
		}
		return result;
	}

	public final boolean hasSpecialAttr() {
		// True as soon as any of the three attribute slots has type 80 or 97.
		if (attrType1 != 80 && attrType1 != 97) {
			if (attrType2 != 80 && attrType2 != 97) {
				if (attrType3 != 80 && attrType3 != 97) {
					return false;
				}
				return true;
			}
			return true;
		}
		return true;
	}

	public final boolean meetsHpRequirement(Player2 player) {
		// A zero or negative HP cost always passes, even for a null player.
		if (hpRequired <= 0) {
			return true;
		}
		if (player == null) {
			return false;
		}
		// The check is strictly greater. For example, hpRequired 50 fails at stat 2 equal to 50
		// and passes at 51, so using the skill can never leave that stat at zero.
		if (player.getStat(2) >= hpRequired + 1) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the total level without the bonus split that levelText uses.
	 */
	public final String describeName() {
		return new StringBuffer()
				.append(ColorText.colorize(name, 16776960))
				.append(" (")
				.append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(level).append("")
						.toString()))
	            .append(")").toString();
	}

	public final String describe(boolean unused) {
		// Returns the plain description with no requirement section and no width limit.
		return buildDescription(false, -1);
	}

	/**
	 * Builds the tooltip in order: requirement lines if includeReqs, then the name and type line,
	 * then the area and attack line for combat kinds, then the wrapped attribute and cost lines,
	 * and last the free-text description. maxWidth is passed unchanged to
	 * GameUtil.buildWrappedText, and callers use -1 or TextBubble.width.
	 */
	public final String buildDescription(boolean includeReqs, int maxWidth) {
		StringBuffer buffer = new StringBuffer();
		// Each entry is an Object pair of text and an Integer color, or null for the default
		// color, which is the layout GameUtil.buildWrappedText takes.
		Vector lines = new Vector();
		if (includeReqs) {
			String costs = "";
			int MOD;
			// Each positive requirement adds a space, the currency name for stats 11, 12 and 13,
			// and the amount, each with its own color. The line is written only if at least one
			// requirement is positive.
			if ((MOD = reqPower) > 0) {
				costs = new StringBuffer()
						.append(costs)
						.append(ColorText.colorize(
								new StringBuffer().append(" ").append(MapItem.getCurrencyName(11)).append(MOD)
										.toString(), 16776960)).toString();
			}
			if ((MOD = reqSpeed) > 0) {
				costs = new StringBuffer()
						.append(costs)
						.append(ColorText.colorize(
								new StringBuffer().append(" ").append(MapItem.getCurrencyName(12)).append(MOD)
										.toString(), 10144511)).toString();
			}
			if ((MOD = reqSpirit) > 0) {
				costs = new StringBuffer()
						.append(costs)
						.append(ColorText.colorize(
								new StringBuffer().append(" ").append(MapItem.getCurrencyName(13)).append(MOD)
										.toString(), 12867346)).toString();
			}
			if (!Util.isBlank(costs)) {
				buffer.append(
						GameUtil.fillPlaceholder("Ti\u00eau: %U", new StringBuffer().append(costs).append("\n")
								.toString()));
			}
			if ((MOD = skillPointCost) > 0) {
				buffer.append(GameUtil.fillPlaceholder("\u0110i\u1ec3m k\u0129 n\u0103ng ti\u00eau hao: %U \u0111i\u1ec3m\n",
						new StringBuffer().append(MOD).append("").toString()));
			}
			String details = "";
			// The sect is cast to byte for GameTables.getJobName; a zero sect or reqLevel adds
			// nothing.
			if ((MOD = sect) != 0) {
				details = new StringBuffer()
						.append(details)
						.append(GameUtil.fillPlaceholder(" Ph\u00e1i %U", GameTables.getJobName((byte) MOD)))
						.toString();
			}
			if ((MOD = reqLevel) != 0) {
				details = new StringBuffer()
						.append(details)
						.append(GameUtil.fillPlaceholder(" C\u1ea5p %U",
								new StringBuffer().append(MOD).append("").toString())).toString();
			}
			if (!Util.isBlank(details)) {
				// the requirement line is built but not added to the text
				GameUtil.fillPlaceholder("Y\u00eau c\u1ea7u: %U",
						new StringBuffer().append(details).append("").toString());
			}
		}
		if (name != null) {
			buffer.append(describeName());
			buffer.append(new StringBuffer().append("    ")
					.append(GameTables.getSkillTypeName(kind)).toString());
			buffer.append("\n");
		}
		// Kind 1 skills have no rank or effect on the wire, so their area and attack line is
		// skipped.
		if (kind != 1) {
			buffer.append(GameTables.getSkillAreaName((int) rank));
			buffer.append(new StringBuffer().append("    ")
					.append(GameTables.getAtkTypeName(effect)).append("\n").toString());
		}
		int MOD;
		// A slot with a nonzero value gets the attribute text, plus the debuff name after a comma
		// when attrExtra is set. A slot with a zero value but an extra shows only the debuff name,
		// and a slot with type 0 is skipped entirely.
		if ((MOD = attrType1) != 0) {
			if (attrValue1 != 0) {
				String text = GameTables.describeAttribute(attrType1, attrValue1, this);
				if ((MOD = attrExtra1) != 0) {
					text = new StringBuffer().append(text).append(",")
							.append(GameTables.getDebuffName(MOD)).toString();
				}
				lines.addElement(new Object[]{text,new Integer(65280)});
			} else if ((MOD = attrExtra1) != 0) {
				String text = GameTables.getDebuffName(MOD);
				lines.addElement(new Object[]{text,new Integer(65280)});

			}
		}
		if ((MOD = attrType2) != 0) {
			if (attrValue2 != 0) {
				String text = GameTables.describeAttribute(attrType2, attrValue2, this);
				if ((MOD = attrExtra2) != 0) {
					text = new StringBuffer().append(text).append(",")
							.append(GameTables.getDebuffName(MOD)).toString();
				}
				lines.addElement(new Object[]{text,new Integer(65280)});
			} else if ((MOD = attrExtra2) != 0) {
				String text = GameTables.getDebuffName(MOD);
				lines.addElement(new Object[]{text, new Integer(65280)});
			}
		}
		if ((MOD = attrType3) != 0) {
			if (attrValue3 != 0) {
				String text = GameTables.describeAttribute(attrType3, attrValue3, this);
				if ((MOD = attrExtra3) != 0) {
					text = new StringBuffer().append(text).append(",")
							.append(GameTables.getDebuffName(MOD)).toString();
				}
				lines.addElement(new Object[]{text,new Integer(65280)});
			} else if ((MOD = attrExtra3) != 0) {
				String text = GameTables.getDebuffName(MOD);
				lines.addElement(new Object[]{text,new Integer(65280)});
			}
		}
		// rangeBonus and attackBonus lines carry a null color, so the wrapper draws them in its
		// default color.
		if ((MOD = rangeBonus) > 0) {
			lines.addElement(new Object[]{GameUtil.fillPlaceholder("K\u00e9o d\u00e0i %U hi\u1ec7p",new StringBuffer().append(MOD).append("").toString()), null});
		}
		if ((MOD = attackBonus) != 0) {
			// Only positive values get an explicit plus sign, because negatives already print
			// their minus. For example, 2 gives "+2" and -1 gives "-1".
			String intro = MOD > 0 ? "+" : "";
			lines.addElement(new Object[]{GameUtil.fillPlaceholder("L\u1ea7n T\u1ea5n C\u00f4ng: %U",new StringBuffer().append(intro).append(MOD).toString()), null});
		}
		String costs = "";
		// MP and HP costs are joined onto one line, with each part starting with a space. For
		// example, 20 MP and 5 HP give " 20 MP 5 HP".
		if ((MOD = mpRequired) != 0) {
			costs = new StringBuffer().append(costs).append(" ")
					.append(GameUtil.fillPlaceholder("%U MP", new StringBuffer().append(MOD).append("").toString()))
					.toString();
		}
		if ((MOD = hpRequired) != 0) {
			costs = new StringBuffer().append(costs).append(" ")
					.append(GameUtil.fillPlaceholder("%U HP", new StringBuffer().append(MOD).append("").toString()))
					.toString();
		}
		if (!Util.isBlank(costs)) {
			lines.addElement(new Object[]{GameUtil.fillPlaceholder("K\u0129 n\u0103ng ti\u00eau ehao: %U", costs), null});
		}
		// Needs AccountManager.player to be set when restrictType is positive. The restriction
		// line is drawn in the warning color when that player's two weapon stats fail
		// matchesRestriction, and in the default color otherwise.
		if ((MOD = restrictType) > 0) {
			String text = GameUtil.fillPlaceholder("H\u1ea1n ch\u1ebf v\u0169 kh\u00ed: %U",
					GameTables.getWeaponName(restrictType));
			if (!matchesRestriction(AccountManager.player.getStat(71), AccountManager.player.getStat(72), this)) {
				lines.addElement(new Object[]{text,new Integer(16711680)});
			} else {
				lines.addElement(new Object[]{text, null});
			}
		}
		// The attribute lines are wrapped and added only after the header lines, so their place in
		// the tooltip is fixed here.
		buffer.append(GameUtil.buildWrappedText(lines, maxWidth));
		new Vector();
		if (description != null) {
			buffer.append(new StringBuffer().append(description).append("\n").toString());
		}
		return buffer.toString();
	}

	/**
	 * Returns false for a null player or skill. Otherwise it checks MP, then HP, then weapons for
	 * type 3 players, and stops at the first failure after appending its message to err when err
	 * is not null.
	 */
	public static boolean canUse(Player2 player, SkillInfo skill, StringBuffer err) {
		int weapon1;
		int weapon2;
		if (player != null && skill != null) {
			// Unlike meetsHpRequirement, this MP check passes when stat 3 exactly equals the cost.
			if (player.getStat(3) < skill.mpRequired) {
				if (err != null) {
					err.append("MP kh\u00f4ng \u0111\u1ee7");
				}
				return false;
			}
			if (!skill.meetsHpRequirement(player)) {
				if (err != null) {
					err.append("HP kh\u00f4ng \u0111\u1ee7");
				}
				return false;
			}
			if (player.getType() == 3) {
				weapon1 = player.getStat(71);
				weapon2 = player.getStat(72);
				// For kind 3 skills, this rejects a weapon pair where one side is -400 and the
				// other is -400 or -1, before the restriction table is consulted.
				if (skill.kind == 3
						&& (weapon1 == -400 && weapon2 == -400 || weapon1 == -400 && weapon2 == -1 || weapon1 == -1
								&& weapon2 == -400)) {
					if (err != null) {
						err.append("V\u0169 kh\u00ed h\u1ecfng");
					}
					return false;
				}
				if (!matchesRestriction(weapon1, weapon2, skill)) {
					if (err != null) {
						err.append("V\u0169 kh\u00ed kh\u00f4ng h\u1ee3p");
					}
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps the skill's restrictType to a test on the two weapon values. Type 0 always passes, each
	 * listed type passes when its GameTables predicates hold, and any type not listed falls
	 * through to false.
	 */
	public static boolean matchesRestriction(int weapon1, int weapon2, SkillInfo skill) {
		switch (skill.restrictType) {
		case 0:
			return true;
		case 1: {
			if (GameTables.bothNegative(weapon1, weapon2)
					|| GameTables.hasKind13or14(weapon1, weapon2)
					|| GameTables.hasKind15or16(weapon1, weapon2)
					|| GameTables.hasKind17or18(weapon1, weapon2)
					|| GameTables.hasKind20(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 2: {
			if (GameTables.hasKind13(weapon1, weapon2)
					|| GameTables.hasKind15(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 3: {
			if (GameTables.hasKind14(weapon1, weapon2)
					|| GameTables.hasKind16(weapon1, weapon2)
					|| GameTables.hasKind18(weapon1, weapon2)
					|| GameTables.hasKind20(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 4: {
			if (GameTables.hasKind21or22(weapon1, weapon2)
					|| GameTables.hasKind23(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 5: {
			if (GameTables.isAbilityPair(weapon1, weapon2)
					|| GameTables.bothNegative(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 6: {
			if (GameTables.isAbilityPair(weapon1, weapon2)
					&& GameTables.hasKind13(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 7: {
			// Types 7, 10 and 15 compare the raw values directly, and they need both weapons to
			// hold the same value.
			if (weapon1 == 13 && weapon2 == 13) {
				return true;
			}
			break;
		}
		case 8: {
			if (GameTables.hasKind14(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 9: {
			if (GameTables.hasKind15or16(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 10: {
			if (weapon1 == 15 && weapon2 == 15) {
				return true;
			}
			break;
		}
		case 11: {
			if (GameTables.hasKind16(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 12: {
			if (GameTables.hasKind18(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 13: {
			if (GameTables.hasKind20(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 14: {
			if (GameTables.hasKind21or22(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 15: {
			if (weapon1 == 21 && weapon2 == 21) {
				return true;
			}
			break;
		}
		case 16: {
			if (GameTables.hasKind22(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 17: {
			if (GameTables.hasKind23(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 18: {
			if (GameTables.bothNegative(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 19: {
			if (GameTables.hasKind19(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 20: {
			if (GameTables.hasKind13or14(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 21: {
			if (GameTables.isAbilityPair(weapon1, weapon2)
					&& GameTables.hasKind15(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		case 22: {
			if (GameTables.hasKind34(weapon1, weapon2)) {
				return true;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Learns or upgrades a skill from an item in two requests. Request 14007 asks what the item
	 * would do, the player confirms, then request 14008 commits the change. It returns false at
	 * any failed step before the commit reply, and it leaves local state untouched until that
	 * reply arrives.
	 */
	public static boolean tryLearnSkill(MenuScreen screen, GameItem item, boolean checkPet, Pet pet,
			GameItem petItem) {
		int pointsCost;
		SkillInfo constructedSkill;
		Player2 player;
		Inventory inventory;
		short boost;
		Packet req;
		Packet res;
		byte level;
		short skillId;
		byte hasConstructedSkill;
		String confirm;
		byte state;
		if ((player = AccountManager.player) == null) {
			return false;
		}
		if ((inventory = player.inventory) == null) {
			return false;
		}
		if (!ConnectionGate.canStart()) {
			return false;
		}
		if (screen == null || item == null) {
			return false;
		}
		(req = new Packet(14007)).writeShort(item.category);
		// -1 marks a request for the player; for a pet it is replaced by the pet item's category,
		// and the same value is sent in both requests.
		boost = -1;
		if (checkPet) {
			if (pet == null || petItem == null) {
				MenuScreen.showMessage("V\u00e0o giao di\u1ec7n chi ti\u1ebft tr\u00e2n th\u00fa s\u1eed d\u1ee5ng!");
				return false;
			}
			boost = petItem.category;
		}
		req.writeShort(boost);
		if (!PacketFactory.sendWithTimeout(req)) {
			return false;
		}
		if ((res = PacketFactory.getCurrent()) == null) {
			return false;
		}
		confirm = "";
		// The leading int and byte of the reply are read only to move past them; the cost, skill
		// id and target level follow.
		res.readInt();
		res.readByte();
		pointsCost = res.readInt();
		skillId = res.readShort();
		// target level; 1 means the skill is new
		level = res.readByte();
		hasConstructedSkill = res.readByte();
		constructedSkill = null;
		// The reply may omit the preview skill, so the confirmation text falls back to empty names
		// when it is absent.
		if (hasConstructedSkill > 0) {
			constructedSkill = readBasic(res);
		}
		String itemLabel = TextTable.getText(214);
		if (checkPet) {
			itemLabel = TextTable.getText(77);
		}
		if (level == 1) {
			confirm = GameUtil
					.fillPlaceholders(
							"%U s\u1ebd h\u1ecdc k\u0129 n\u0103ng m\u1edbi /cffff00%U/p, c\u1ea7n ti\u00eau hao %Usp, ti\u1ebfp t\u1ee5c kh\u00f4ng?\n",
							new String[] {itemLabel, constructedSkill != null ? constructedSkill.describeName() : "",
									new StringBuffer().append(pointsCost).append("").toString() });
		} else {
			confirm = GameUtil
					.fillPlaceholders(
							"%U c\u00f3 /cffff00%U/p th\u0103ng c\u1ea5p l\u00ean /cffff00%U/p, c\u1ea7n ti\u00eau hao %Usp, ti\u1ebfp t\u1ee5c kh\u00f4ng?\n",
							new String[] { itemLabel, constructedSkill != null ? constructedSkill.name : "",
									new StringBuffer().append(level).append("").toString(),
									new StringBuffer().append(pointsCost).append("").toString() });
		}
		if (constructedSkill != null) {
			confirm = new StringBuffer().append(confirm).append(constructedSkill.buildDescription(false, -1))
					.toString();
		}

		// Any dialog result other than 10 counts as cancel, and no commit request is sent.
		if (MenuScreen.showChoiceDialog(TextTable.getText(15), confirm, 6) != 10) {
			return false;
		}
		// A screen in any state other than 0 or 1 is reset before the commit.
		if ((state = screen.getState()) != 0 && state != 1) {
			screen.resetState();
		}
		(req = new Packet(14008)).writeInt((int) skillId);
		req.writeByte(level);
		req.writeBoolean(true);
		req.writeShort(item.category);
		req.writeShort(boost);
		if (!PacketFactory.sendWithTimeout(req)) {
			return false;
		}
		if ((res = PacketFactory.getCurrent()) == null) {
			return false;
		}
		int skillPoints = res.readInt();
		SkillInfo learned = readBasic(res);
		byte bonus = 0;
		// A true flag means a bonus level byte follows; bonus stays 0 otherwise and no split label
		// is shown.
		if (res.readBoolean()) {
			learned.bonusLevel = res.readByte();
			bonus = learned.bonusLevel;
		}
		// The learned skill and the new skill point total go to the pet or the player, whichever
		// the request named.
		if (checkPet) {
			pet.addSkill(learned);
			pet.skillPoints = skillPoints;
			pet.refreshSkills();
		} else {
			player.addSkill(learned);
			player.skillPoints = skillPoints;
			player.refreshSkills();
		}
		MenuScreen.openPanelFour();
		// The item count and id are read even when the count is 0, to keep the reply read in
		// order, but the inventory changes only for a positive count.
		byte itemCount = res.readByte();
		short itemId = res.readShort();
		if (itemCount > 0) {
			inventory.addItem(itemId, (int) itemCount);
		}
		MenuScreen parent = screen.getParent();
		if (parent != null) {
			parent.loadView(50);
		}
		MenuScreen.fillDialogData(MenuScreen.findByKind(2), AccountManager.player, false);
		itemLabel = "";
		if (bonus > 0) {
			// For example, name "X" with level 5 and bonus 2 shows "X(3+2)" above the description.
			itemLabel = new StringBuffer()
					.append(ColorText.colorize(new StringBuffer().append(learned.name).append("(")
							.append(learned.level - bonus).append("+").append(bonus).append(")").toString(),
							65280)).append("\n").toString();
		}
		MenuScreen.showMessage(new StringBuffer().append(itemLabel)
				.append(learned.buildDescription(false, -1)).toString());
		return true;
	}

	/**
	 * Dispatches a skill menu action code. 11019 shows info, 11020 opens the remove dialog, 11021
	 * upgrades at the shop and returns at once, and 11022 and 11039 toggle slot and auto-cast. The
	 * view reloads with id 109 only when the chosen action reports success.
	 */
	public static boolean handleAction(MenuScreen menu, Player2 player, SkillInfo skill, int action) {
		boolean started;
		started = false;
		if (menu == null || player == null) {
			return false;
		}
		if (skill == null) {
			return false;
		}
		if (action == -1) {
			started = false;
		} else if (action == 11019) {
			MenuScreen.showDialog("Th\u00f4ng tin k\u0129 n\u0103ng",
					skill.buildDescription(false, TextBubble.width), 6, true);
			started = false;
		} else if (action == 11020) {
			showRemoveDialog(player, skill, menu, false);
		} else if (action == 11021) {
			SkillInfo upgraded = upgradeAtShop(skill, player, menu);
			boolean success = upgraded != null;
			// The shop panel receives the result even when it is null after a failed upgrade.
			menu.getShopPanel().select(upgraded);
			if (menu.getParent() != null && success) {
				menu.getParent().loadView(109);
			}
			return success;
		} else if (action == 11022) {
			started = toggleSkillSlot(skill, player);
		} else if (action == 11039) {
			started = toggleAutoSkill(skill, player);
		}
		if (started) {
			menu.loadView(109);
		}
		return started;
	}

	/**
	 * In toggle mode, a null skill means it is no longer owned, so the menu state is reset instead
	 * of showing a dialog. Otherwise it lists text 4 first, then the remove options when isPet
	 * holds.
	 */
	private static void showRemoveDialog(Player2 player, SkillInfo skillInfo, MenuScreen menu, boolean toggle) {
		if (toggle && skillInfo == null) {
			if (menu != null) {
				menu.resetState();
			}
		} else if (player != null && menu != null && skillInfo != null) {
			boolean isPet = true;
			// isPet starts true and is cleared for handle 52 when the current player does not own
			// the given player, for handle 3 when the given player is not the current player, and
			// always for handle 127.
			if (menu.getHandle() == 52) {
				if (AccountManager.player.getOwner() != player) {
					isPet = false;
				}
			} else if (menu.getHandle() == 3) {
				if (AccountManager.player != player) {
					isPet = false;
				}
			} else if (menu.getHandle() == 127) {
				isPet = false;
			}
			Vector opts = new Vector();
			opts.addElement(TextTable.getText(4));
			if (isPet) {
				// Lowering by one level is offered only above level 1; full removal is offered at
				// any level.
				if (skillInfo.level > 1) {
					opts.addElement("H\u1ee7y 1 c\u1ea5p ");
				}
				opts.addElement("H\u1ee7y t\u1ea5t c\u1ea3");
			}
			if (toggle) {
				MenuScreen.showOptionDialog(menu,
						skillInfo.buildDescription(false, TextBubble.width),
						Util.joinItems(opts),
						new Object[] { player, skillInfo });
			} else {
				MenuScreen.showConfirmDialog(
						skillInfo.buildDescription(false, TextBubble.width),
						Util.joinItems(opts),
						new Object[] { player, skillInfo },
						ActionDispatcher.getInstance(),
						(byte) 44,
						menu);
			}
		}
	}

	/**
	 * The option strings compared here must stay identical to the ones added in showRemoveDialog,
	 * or a choice would match no branch.
	 */
	public static void handleMenuOption(Player2 skills, SkillInfo skill, MenuScreen menu, String option) {
		if (skills != null && skill != null && menu != null) {
			MenuScreen parent;
			if ((parent = menu.getParent()) == null) {
				return;
			}
			boolean deducted = false;
			if (option.equals("H\u1ee7y t\u1ea5t c\u1ea3")) {
				deducted = deductAll(skill, skills);
			} else if (option.equals("H\u1ee7y 1 c\u1ea5p ")) {
				deducted = deductLevel(skill, skills);
			} else if (option.equals(TextTable.getText(11))
					|| option.equals(TextTable.getText(12))) {
				deducted = handleAction(menu, skills, skill, 11022);
			} else if (option.equals("C\u00e0i t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u")
					|| option.equals("\u0110\u00f3ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u")) {
				deducted = handleAction(menu, skills, skill, 11039);
			}
			if (deducted) {
				parent.loadView(109);
			}
			// The skill is looked up again by typeId after the action, so a removed skill passes
			// null and showRemoveDialog resets the menu, while a changed skill reopens with its
			// new data.
			showRemoveDialog(skills, skills.findSkill(skill.typeId), menu, true);
		}
	}

	/**
	 * Reads the current player's skill records, then a byte count followed by that many short slot
	 * ids, then the auto-cast skill id. Returns early without reading when there is no packet or
	 * player.
	 */
	public static void applyPlayerState(Packet packet) {
		if (packet == null) {
			return;
		}
		Player2 owner;
		if ((owner = AccountManager.player) == null) {
			return;
		}
		owner.skillRecords = PacketFactory.readRecords(packet, true);
		int slotCount = packet.readByte();
		// The slot array is sized from the packet, so a zero count leaves an empty array.
		owner.skillSlots = new short[slotCount];
		for (int i = 0; i < slotCount; i++) {
			owner.skillSlots[i] = packet.readShort();
		}
		owner.autoSkillId = packet.readShort();
	}

	private static SkillInfo upgradeAtShop(SkillInfo skillInfo, Player2 player, MenuScreen menuScreen) {
		if (!ConnectionGate.canStart()) {
			return null;
		} else if (menuScreen == null || player == null || skillInfo == null) {
			return null;
		}
		ShopPanel panel;
		if ((panel = menuScreen.getShopPanel()) == null) {
			return null;
		}
		// Checks the three currencies against the skill's requirements locally before anything is
		// sent.
		if (!MapItem.checkCurrencies(skillInfo.reqPower, skillInfo.reqSpeed, skillInfo.reqSpirit, false)) {
			return null;
		}
		Packet packet = PacketFactory.buildSkillUpgradeRequest(AccountManager.currentShop, skillInfo);
		if (!PacketFactory.sendWithTimeout(packet)) {
			return null;
		}
		Packet current;
		if ((current = PacketFactory.getCurrent()) == null) {
			return null;
		}
		byte status;
		// Status below 0 carries an error string, 1 means the shop list must be reloaded, 0 is
		// success, and any other value returns null without reading further.
		if ((status = current.readByte()) < 0) {
			MenuScreen.showError(current.readString());
			return null;
		}
		if (status == 1) {
			// prices changed: reload the shop list
			Object[] shop = AccountManager.loadShop(AccountManager.currentShop);
			panel.setItems((Vector) shop[0]);
			panel.data = shop[1];
			menuScreen.loadView(109);
			MenuScreen.showMessage("Ng\u01b0\u1eddi qu\u1ea3n l\u00fd \u0111\u00e3 \u0111i\u1ec1u ch\u1ec9nh thu\u1ebf su\u1ea5t khi\u1ebfn gi\u00e1 ti\u1ec1n thay \u0111\u1ed5i, m\u1eddi b\u1ea1n xem!");
			return null;
		}
		if (status != 0) {
			return null;
		}
		int skillId = current.readInt();
		int skillPoints = current.readInt();
		int power = current.readInt();
		int speed = current.readInt();
		int spirit = current.readInt();
		SkillInfo listed = null;
		// A positive byte means a full SkillInfo with stats follows, and it replaces the shop
		// entry.
		if (current.readByte() > 0) {
			listed = readFull(current);
		}
		player.skillPoints = skillPoints;
		MapItem.updateCurrencies(power, speed, spirit, null);
		Vector items;
		if ((items = panel.getItems()) == null) {
			return null;
		}
		SkillInfo learned = null;
		int index = -1;
		// Finds the shop entry by typeId; only the first match is used.
		for (int i = 0; i < items.size(); i++) {
			SkillInfo entry;
			if ((entry = (SkillInfo) items.elementAt(i)) != null && entry.typeId == skillId) {
				index = i;
				learned = entry;
				break;
			}
		}
		// If the reply carries a learned skill, it replaces the shop entry as the skill added to
		// the player, and its bonus byte follows it.
		if (current.readBoolean()) {
			learned = readBasic(current);
			learned.bonusLevel = current.readByte();
		}
		// Skill points and currencies are already applied here, even when the entry is missing and
		// null is returned.
		if (index == -1) {
			return null;
		}
		if (learned == null) {
			return null;
		}
		player.addSkill(learned);
		player.refreshSkills();
		MenuScreen.openPanelFour();
		if (listed != null) {
			// A listed skill with a different typeId is not put in the list, though the learned
			// skill was already added to the player.
			if (listed.typeId != learned.typeId) {
				return null;
			}
			items.removeElementAt(index);
			items.insertElementAt(listed, index);
			return listed;
		}
		// Without a listed replacement the caller gets back the skill it passed in.
		return skillInfo;
	}

	/**
	 * Lowers a skill by one level after confirmation and a currency check, then applies the reply.
	 * That reply either carries the lower-level skill to store or signals removal when the flag is
	 * false.
	 */
	private static boolean deductLevel(SkillInfo skillInfo, Player2 player) {
		if (!ConnectionGate.canStart()) {
			return false;
		} else if (player != null && skillInfo != null) {
			String costText = describeLevelRequirement();
			byte confirm = MenuScreen.showChoiceDialog(TextTable.getText(13),
					GameUtil.fillPlaceholders("Mi \u0111\u1ed3ng \u00fd h\u1ee7y k\u0129 n\u0103ng %U/cff00001 c\u1ea5p/p ch\u1ee9?%U",
							new String[] { skillInfo.name, "\n" + costText + "\n"
									+ skillInfo.buildDescription(false, TextBubble.width) }),
					6);
			// Only a dialog result of 20 cancels here; any other result goes ahead.
			if (confirm == 20) {
				return false;
			}
			int[] cost = AccountManager.clampStatsUncapped(params);
			if (!MapItem.checkCurrencies(cost[0], cost[1], cost[2], false)) {
				return false;
			}
			byte type = 0;
			// Player type 4 sends the flag as 1, and every other type sends 0.
			if (player.getType() == 4) {
				type = 1;
			}
			Packet packet = PacketFactory.buildSkillDowngradeRequest(skillInfo.typeId, type);
			if (!PacketFactory.sendWithTimeout(packet)) {
				return false;
			}
			Packet current = PacketFactory.getCurrent();
			if (current == null) {
				return false;
			}
			int skillId = current.readInt();
			int skillPoints = current.readInt();
			int power = current.readInt();
			int speed = current.readInt();
			int spirit = current.readInt();
			// The owned skill is found by the id in the reply, not by the one requested; if it is
			// missing, nothing is changed locally.
			SkillInfo owned = player.findSkill(skillId);
			if (owned == null) {
				return false;
			}
			boolean replaced = current.readBoolean();
			if (replaced) {
				SkillInfo skill = readBasic(current);
				skill.bonusLevel = current.readByte();
				player.addSkill(skill);
			} else {
				player.removeSkill(owned);
			}
			player.skillPoints = skillPoints;
			player.refreshSkills();
			MapItem.updateCurrencies(power, speed, spirit, null);
			MenuScreen.openPanelFour();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same flow and reply layout as deductLevel, but with the remove request and its own
	 * confirmation text.
	 */
	private static boolean deductAll(SkillInfo skillInfo, Player2 player) {
		if (!ConnectionGate.canStart()) {
			return false;
		} else if (player != null && skillInfo != null) {
			String costText = describeLevelRequirement();
			byte confirm = MenuScreen.showChoiceDialog(TextTable.getText(13),
					GameUtil.fillPlaceholders("Mi \u0111\u1ed3ng \u00fd h\u1ee7y  k\u0129 n\u0103ng %U sao? %U",
							new String[] { skillInfo.name, "\n" + costText + "\n"
									+ skillInfo.buildDescription(false, TextBubble.width) }),
					6);
			if (confirm == 20) {
				return false;
			}
			int[] cost = AccountManager.clampStatsUncapped(params);
			if (!MapItem.checkCurrencies(cost[0], cost[1], cost[2], false)) {
				return false;
			}
			byte type = 0;
			if (player.getType() == 4) {
				type = 1;
			}
			Packet packet = PacketFactory.buildSkillRemoveRequest(skillInfo.typeId, type);
			if (!PacketFactory.sendWithTimeout(packet)) {
				return false;
			}
			Packet current = PacketFactory.getCurrent();
			if (current == null) {
				return false;
			}
			int skillId = current.readInt();
			int skillPoints = current.readInt();
			int power = current.readInt();
			int speed = current.readInt();
			int spirit = current.readInt();
			SkillInfo owned = player.findSkill(skillId);
			if (owned == null) {
				return false;
			}
			boolean replaced = current.readBoolean();
			if (replaced) {
				SkillInfo skill = readBasic(current);
				skill.bonusLevel = current.readByte();
				player.addSkill(skill);
			} else {
				player.removeSkill(owned);
			}
			player.skillPoints = skillPoints;
			player.refreshSkills();
			MapItem.updateCurrencies(power, speed, spirit, null);
			MenuScreen.openPanelFour();
			return true;
		} else {
			return false;
		}
	}

	private static boolean toggleSkillSlot(SkillInfo skillInfo, Player2 player) {
		if (player == null || skillInfo == null) {
			return false;
		}
		// not yet in a slot: put it into the first free one, else take it out
		boolean isConfirm = player.indexOfSkill(skillInfo.typeId) < 0;
		Packet requestConfirm = PacketFactory.buildSkillSlotRequest(player, skillInfo.typeId, isConfirm);
		if (!PacketFactory.sendWithTimeout(requestConfirm)) {
			return false;
		}
		if (isConfirm) {
			// Fills only the first zero slot. If every slot is taken, the request is still sent
			// and true is returned, but the local slots stay unchanged.
			if (player.skillSlots != null) {
				for (int i = 0; i < player.skillSlots.length; i++) {
					if (player.skillSlots[i] == 0) {
						player.skillSlots[i] = (short) skillInfo.typeId;
						break;
					}
				}
			}
		} else {
			// Taking the skill out of a slot is left to the player's removeSkillById.
			player.removeSkillById(skillInfo.typeId);
		}
		return true;
	}

	private static boolean toggleAutoSkill(SkillInfo skillInfo, Player2 player) {
		boolean confirmed;
		confirmed = false;
		if (player != null && skillInfo != null) {
			Packet requestSkill;
			// If the skill is already the auto-cast one, request 14010 clears it. Otherwise
			// request 14009 sets it by id. Each request starts with a byte that is 1 for player
			// type 4 and 0 for other types.
			if (player.autoSkillId == skillInfo.typeId) {
				requestSkill = new Packet(14010);
				byte grade = 0;
				if (player != null && player.getType() == 4) {
					grade = 1;
				}
				requestSkill.writeByte(grade);
				if (!PacketFactory.sendWithTimeout(requestSkill)) {
					confirmed = false;
				} else {
					Packet current = PacketFactory.getCurrent();
					if (current == null) {
						confirmed = false;
					} else {
						// -1 marks that no auto-cast skill is set, and it is stored only after the
						// reply arrives.
						player.autoSkillId = -1;
						MenuScreen.showMessage("\u0110\u00e3 h\u1ee7y c\u00e0i k\u0129 n\u0103ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u.");
						confirmed = true;
					}
				}
			} else {
				requestSkill = new Packet(14009);
				byte grade = 0;
				if (player != null && player.getType() == 4) {
					grade = 1;
				}
				requestSkill.writeByte(grade);
				requestSkill.writeInt(skillInfo.typeId);
				if (!PacketFactory.sendWithTimeout(requestSkill)) {
					confirmed = false;
				} else {
					Packet res = PacketFactory.getCurrent();
					if (res == null) {
						confirmed = false;
					} else {
						player.autoSkillId = skillInfo.typeId;
						MenuScreen.showMessage(
								GameUtil.fillPlaceholder(
										"Mi \u0111\u00e3 c\u00e0i \u0111\u1eb7t /cffff00%U/p th\u00e0nh k\u0129 n\u0103ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u, trong chi\u1ebfn \u0111\u1ea5u s\u1eed d\u1ee5ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u s\u1ebd t\u1ef1 \u0111\u1ed9ng d\u00f9ng k\u0129 n\u0103ng n\u00e0y.",
										skillInfo.name));
						confirmed = true;
					}
				}
			}
		}

		return confirmed;
	}

    /**
     * Sets params to its default {12, 0} and creates the shared instance; the static initializer
     * runs it once at class load.
     */
    public static void cinitclone()
    {
        params = (new int[] {
            12, 0
        });
        instance = new SkillInfo();
    }

    /**
     * Nulls both statics; params must be set again before code that reads it, such as
     * describeLevelRequirement, runs.
     */
    public static void clears()
    {
        params = null;
        instance = null;
    }
}
