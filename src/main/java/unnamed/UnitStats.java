/*
 * Describes a unit's rank, durability and the attack and defence effects it has on its own side
 * and on the enemy, read from a packet and turned into display text. read takes a fixed sequence
 * of fields and, for NPC units, a further block of cost and requirement values that getDetails
 * lists only when asked for full output. Labels come from Battle2.getSiteName, and read replaces
 * the constructor's label with the variant fetched with false.
 */
package unnamed;

public final class UnitStats {

	private UnitStats(byte rank, short durability) {
		// Starting durability is also used as the maximum.
		this(rank, durability, durability);
	}

	public UnitStats(byte rank, short durability, short maxDamage) {
		this.rank = rank;
		label = Battle2.getSiteName(rank, true);
		this.durability = durability;
		this.maxDurability = maxDamage;
	}

	public static UnitStats read(Packet packet, boolean isNpc) {
		if (packet == null) return null;
		byte rank = packet.readByte();
		// Durability arrives as a single byte and becomes both current and maximum durability.
		byte durability = packet.readByte();
		UnitStats data;
		(data = new UnitStats(rank, (short) durability)).label = Battle2.getSiteName(rank, false);
		data.side = packet.readByte();
		data.description = packet.readString();
		// Each effect is a byte value then a short bonus, in the order own attack, own defence,
		// enemy attack, enemy defence.
		data.attackValue = (short) packet.readByte();
		data.attackBonus = packet.readShort();
		data.defenseValue = (short) packet.readByte();
		data.defenseBonus = packet.readShort();
		data.enemyAttack = (short) packet.readByte();
		data.enemyAttackBonus = packet.readShort();
		data.enemyDefense = (short) packet.readByte();
		data.enemyDefenseBonus = packet.readShort();
		// Non-NPC packets end here, so the remaining fields stay zero.
		if (!isNpc) return data;
		data.knbCost = packet.readInt();
		data.silverCost = packet.readInt();
		data.ironCost = packet.readInt();
		data.woodCost = packet.readInt();
		data.stoneCost = packet.readInt();
		data.orderCost = packet.readByte();
		data.militaryPower = packet.readInt();
		data.prestige = packet.readInt();
		data.campLevel = packet.readByte();
		data.territory = packet.readInt();
		return data;
	}

	public final String getLabel() {
		// The side number is substituted into text table entry 177 and appended in parentheses.
		return label + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), side + "") + ")";
	}

	public final String getDetails(boolean full) {
		StringBuffer sb = new StringBuffer();
		Object extra = null;
		sb.append(ColorText.colorize(GameUtils.fillPlaceholders("%U  \u0110\u1ed9 b\u1ec1n: %U",
				new String[] { getLabel(), durability + "" }), 16776960)).append("\n");
		String effectText = "";
		// An effect is listed only when both value and bonus are non-zero; own effects and enemy
		// effects use different colours.
		if (attackValue != 0 && attackBonus != 0) {
			effectText = effectText + ColorText.colorize(GameTables.describePower(attackValue, attackBonus), 65280)
					+ "  ";
		}
		if (defenseValue != 0 && defenseBonus != 0) {
			effectText = effectText + ColorText.colorize(GameTables.describePower(defenseValue, defenseBonus), 65280)
					+ "  ";
		}
		// The section line is added only when at least one own effect was found.
		if (!MathUtil.isEmpty(effectText)) {
			sb.append(GameUtils.fillPlaceholder("Hi\u1ec7u \u1ee9ng \u0111\u1ed1i v\u1edbi b\u00ean m\u00ecnh : %U",
					effectText + "\n"));
		}
		effectText = "";
		if (enemyAttack != 0 && enemyAttackBonus != 0) {
			effectText = effectText
					+ ColorText.colorize(GameTables.describePower(enemyAttack, enemyAttackBonus), 16711680) + "  ";
		}
		if (this.enemyDefense != 0 && enemyDefenseBonus != 0) {
			effectText = effectText
					+ ColorText.colorize(GameTables.describePower(this.enemyDefense, enemyDefenseBonus), 16711680)
					+ "  ";
		}
		// Likewise, enemy effects get a line only if any were found.
		if (!MathUtil.isEmpty(effectText)) {
			sb.append(GameUtils.fillPlaceholder("Hi\u1ec7u \u1ee9ng \u0111\u1ed1i v\u1edbi b\u00ean \u0111\u1ecbch : %U",
					effectText + "\n"));
		}
		if (!MathUtil.isEmpty(description)) {
			sb.append(GameUtils.fillPlaceholder("Mi\u00eau t\u1ea3: %U", description + "\n"));
		}
		// Without full output the cost block is left out, even for NPC units.
		if (!full) return sb.toString();
		// The template has nine placeholders matched in order by nine values; the first value
		// carries two cost lines ending in a newline, so they sit just before the next labelled
		// line.
		sb.append(GameUtils.fillPlaceholders(
				"Th\u0103ng c\u1ea5p c\u1ea7n: \n%US\u1eaft: %U\nG\u1ed7: %U\n\u0110\u00e1: %U\nCh\u1ec9 L\u1ec7nh Th\u01b0: %U\nQu\u00e2n l\u1ef1c: %U\nPh\u1ed3n vinh: %U\nC\u1ea5p qu\u00e2n doanh: %U\n\u0110\u1ea5t: %U\n",
				new String[] {
						"KNB" + knbCost + "\n" + "B\u1ea1c" + silverCost + "\n",
						ironCost + "",
						woodCost + "",
						stoneCost + "",
						orderCost + "",
						militaryPower + "",
						prestige + "",
						campLevel + "",
						territory + "" }));
		return sb.toString();
	}

	public final boolean isDestroyed() {
		// Zero or negative durability counts as destroyed, and getDurabilityText then shows a
		// fixed text instead of the number.
		return durability <= 0;
	}

	public final String getDurabilityText() {
		if (isDestroyed()) return "\u0110\u00e3 ph\u00e1 h\u1ee7y";
		return durability + "";
	}

	public byte rank;
	public String label;
	public short durability;
	public final short maxDurability;
	public byte side;
	public short attackValue;
	public short attackBonus;
	public short defenseValue;
	public short defenseBonus;
	public byte type;
	public byte category;
	public String description;
	public short enemyAttack;
	public short enemyAttackBonus;
	public short enemyDefense;
	public short enemyDefenseBonus;
	private int knbCost;
	private int silverCost;
	private int ironCost;
	private int woodCost;
	private int stoneCost;
	private byte orderCost;
	private int militaryPower;
	private int prestige;
	private byte campLevel;
	private int territory;
	public UnitStats nextUnit;
}
