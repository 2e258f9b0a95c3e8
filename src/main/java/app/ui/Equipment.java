/*
 * Holds one equipment item's stats and upgrade costs and turns them into display text. read
 * decodes an item from a Packet: it always reads the base stats, and reads the upgrade
 * requirements only when full is true, so those private fields otherwise stay zero. getLabel,
 * describe and getDurabilityLabel build the text shown for the item, with describe using getLabel
 * for its first line and adding the upgrade cost block only on request.
 */
package app.ui;

public final class Equipment {
	public byte typeId;
	public String name;
	public short durability;
	public final short maxDurability;
	public byte level;
	public short strengthBonus;
	public short strengthRate;
	public short defenseBonus;
	public short defenseRate;
	public byte category;
	public byte slot;
	public String description;
	public short speedBonus;
	public short speedRate;
	public short luckBonus;
	public short luckRate;
	private int requiredKnb;
	private int upgradeNeiRank;
	private int requiredIron;
	private int requiredWood;
	private int requiredStone;
	private byte requiredCommand;
	private int requiredArmy;
	private int upgradeDevelopeDegree;
	private byte requiredCampLevel;
	private int requiredLand;
	public Equipment upgrade;

	/**
	 * Starts an item at full durability, so maxDurability equals durability.
	 */
	private Equipment(final byte typeId, final short durability) {
		this(typeId, durability, durability);
	}

	public Equipment(final byte typeId, final short durability, final short maxDurability) {
		this.typeId = typeId;
		this.name = Siege.getItemName(typeId, true);
		this.durability = durability;
		this.maxDurability = maxDurability;
	}

	/**
	 * Returns null for a null packet. Field order must match the sender exactly: type byte,
	 * durability byte, level, description, then four bonus byte and rate short pairs. A full item
	 * adds ten requirement values after those.
	 */
	public static Equipment read(final Packet packet, final boolean full) {
		if (packet == null) {
			return null;
		}
		// Durability arrives as a signed byte, so it ranges from -128 to 127 here, and max
		// durability gets the same value.
		final Equipment equipment = new Equipment(packet.readByte(), packet.readByte());
		// Replaces the name set by the constructor, which used the true variant of the same
		// lookup.
		equipment.name = Siege.getItemName(equipment.typeId, false);
		equipment.level = packet.readByte();
		equipment.description = packet.readString();
		equipment.strengthBonus = packet.readByte();
		equipment.strengthRate = packet.readShort();
		equipment.defenseBonus = packet.readByte();
		equipment.defenseRate = packet.readShort();
		equipment.speedBonus = packet.readByte();
		equipment.speedRate = packet.readShort();
		equipment.luckBonus = packet.readByte();
		equipment.luckRate = packet.readShort();
		if (!full) {
			return equipment;
		}
		equipment.requiredKnb = packet.readInt();
		equipment.upgradeNeiRank = packet.readInt();
		equipment.requiredIron = packet.readInt();
		equipment.requiredWood = packet.readInt();
		equipment.requiredStone = packet.readInt();
		equipment.requiredCommand = packet.readByte();
		equipment.requiredArmy = packet.readInt();
		equipment.upgradeDevelopeDegree = packet.readInt();
		equipment.requiredCampLevel = packet.readByte();
		equipment.requiredLand = packet.readInt();
		return equipment;
	}

	public final String getLabel() {
		// Appends the level through placeholder text 177. For example, level 3 gives the name
		// followed by that text with 3 filled in, inside parentheses.
		return this.name + "(" + GameUtil.fillPlaceholder(Strings.get(177), this.level + "") + ")";
	}

	public final String describe(final boolean withUpgrade) {
		final StringBuffer sb = new StringBuffer();
		sb.append(ColorText.colorize(GameUtil.fillPlaceholders("%U  Độ bền: %U", new String[] { this.getLabel(), this.durability + "" }), 16776960) + "\n");
		String s2 = "";
		// A stat line appears only when both its bonus and its rate are nonzero; a zero in either
		// one hides it.
		if (this.strengthBonus != 0 && this.strengthRate != 0) {
			s2 = s2 + ColorText.colorize(GameTables.describePower(this.strengthBonus, this.strengthRate), 65280) + "  ";
		}
		if (this.defenseBonus != 0 && this.defenseRate != 0) {
			s2 = s2 + ColorText.colorize(GameTables.describePower(this.defenseBonus, this.defenseRate), 65280) + "  ";
		}
		// The own-side heading is written only if at least one of the two stat lines was added;
		// the enemy-side block below follows the same rule.
		if (!Util.isEmpty(s2)) {
			sb.append(GameUtil.fillPlaceholder("Hiệu ứng đối với bên mình : %U", s2 + "\n"));
		}
		String s3 = "";
		if (this.speedBonus != 0 && this.speedRate != 0) {
			s3 = s3 + ColorText.colorize(GameTables.describePower(this.speedBonus, this.speedRate), 16711680) + "  ";
		}
		if (this.luckBonus != 0 && this.luckRate != 0) {
			s3 = s3 + ColorText.colorize(GameTables.describePower(this.luckBonus, this.luckRate), 16711680) + "  ";
		}
		if (!Util.isEmpty(s3)) {
			sb.append(GameUtil.fillPlaceholder("Hiệu ứng đối với bên địch : %U", s3 + "\n"));
		}
		if (!Util.isEmpty(this.description)) {
			sb.append(GameUtil.fillPlaceholder("Miêu tả: %U", this.description + "\n"));
		}
		// Without upgrade info the text ends after the description, so the zeros left by a
		// non-full read are never shown.
		if (!withUpgrade) {
			return sb.toString();
		}
		// The first placeholder takes two lines at once, built from requiredKnb and
		// upgradeNeiRank, so the remaining eight values line up with the later placeholders.
		sb.append(GameUtil.fillPlaceholders("Thăng cấp cần: \n%USắt: %U\nGỗ: %U\nĐá: %U\nChỉ Lệnh Thư: %U\nQuân lực: %U\nPhồn vinh: %U\nCấp quân doanh: %U\nĐất: %U\n", new String[] { "KNB" + this.requiredKnb + "\n" + "Bạc" + this.upgradeNeiRank + "\n", this.requiredIron + "", this.requiredWood + "", this.requiredStone + "", this.requiredCommand + "", this.requiredArmy + "", this.upgradeDevelopeDegree + "", this.requiredCampLevel + "", this.requiredLand + "" }));
		return sb.toString();
	}

	public final boolean isDestroyed() {
		// Zero and negative durability both count as destroyed.
		return this.durability <= 0;
	}

	public final String getDurabilityLabel() {
		String s;
		if (this.isDestroyed()) {
			s = "Đã phá hủy";
		}
		else {
			s = this.durability + "";
		}
		return s;
	}
}
