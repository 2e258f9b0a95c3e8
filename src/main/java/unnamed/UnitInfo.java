/*
 * Decodes one unit description from a Packet and renders it as colored text. read fills every
 * field in wire order. getTitle gives the name-and-level line alone, and getDetails gives that
 * line followed by requirement, friendly effect, repair, enemy effect and description lines, each
 * added only when it has content. Effect pairs go through GameTables.describeEffect and repair
 * text through repairText.
 */
package unnamed;

public final class UnitInfo {

	public short id;
	private String name;
	private String description;
	private byte level;
	private byte managerLevel;
	private byte commandLevel;
	private int troopCount;
	private byte skillCount;
	private short statA;
	private short statB;
	private short statC;
	private short statD;
	private byte repairKind;
	private short repairAmount;
	private short defenseA;
	private short defenseB;
	private short defenseC;
	private short defenseD;
	private byte moralePercent;

	/**
	 * statA, statC, defenseA and defenseC arrive as single bytes widened to short, while their
	 * partner values are full shorts; changing a read width shifts every later field.
	 */
	public static UnitInfo read(Packet packet) {
		UnitInfo info = new UnitInfo();
		info.id = packet.readShort();
		info.name = packet.readString();
		info.description = packet.readString();
		info.level = packet.readByte();
		info.managerLevel = packet.readByte();
		info.commandLevel = packet.readByte();
		info.troopCount = packet.readInt();
		info.skillCount = packet.readByte();
		info.statA = packet.readByte();
		info.statB = packet.readShort();
		info.statC = packet.readByte();
		info.statD = packet.readShort();
		info.repairKind = packet.readByte();
		info.repairAmount = packet.readShort();
		info.defenseA = packet.readByte();
		info.defenseB = packet.readShort();
		info.defenseC = packet.readByte();
		info.defenseD = packet.readShort();
		info.moralePercent = packet.readByte();
		return info;
	}

	public final String getTitle() {
		StringBuffer buf = new StringBuffer();
		String text = "";
		text = GameUtils.format("%U (Lv %U)", new String[] { name, level + "" });
		text = ColorText.colorize(text, 0xffff00);
		buf.append(text);
		return buf.toString();
	}

	public final String getDetails() {
		StringBuffer buf = new StringBuffer();
		String text = "";
		text = GameUtils.format("%U (Lv %U)", new String[] { name, level + "" });
		text = ColorText.colorize(text, 0xffff00);
		buf.append(text + "\n");
		if (skillCount > 0) {
			buf.append(GameUtils.format("Số hiệp có tác dụng: %U", (skillCount + "" + "\n")));
		}

		text = "";
		if (managerLevel > 0) {
			text = text + GameUtils.format("Quân doanh Lv %U ", managerLevel + "");
			text = text + "  ";
		}
		if (commandLevel > 0) {
			text = text + GameUtils.format("Chỉ Lệnh Thư %U  ", commandLevel + "  ");
		}
		// troopCount takes precedence: when it is positive, the morale line is skipped even if
		// moralePercent is set.
		if (troopCount > 0) {
			text = text + GameUtils.format("Quân lực %U  ", troopCount + "  ");
		} else if (moralePercent > 0) {
			// Shows the share of the war's maxForce given by moralePercent, in integer math;
			// maxForce 2000 with moralePercent 25 gives 500, and with no war the value shown is 0.
			text = text + GameUtils.format("Điểm quân lực %U (Điểm quân lực tối đa %U%)",
					new String[] { (GameCanvas.war == null ? 0 : GameCanvas.war.maxForce * moralePercent / 100) + "",
							moralePercent + "" });
			text = text + "  ";
		}

		if (!MathUtil.isEmpty(text)) {
			buf.append(GameUtils.format("Yêu cầu: %U", text + "\n"));
		}

		text = "";
		// A pair is shown only when both halves are nonzero, so a kind whose value is 0 is left
		// out.
		if (this.statA != 0 && this.statB != 0) {
			text = text + ColorText.colorize(GameTables.describeEffect(this.statA, this.statB), 65280);
			text = text + "  ";
		}
		if (this.statC != 0 && this.statD != 0) {
			text = text + ColorText.colorize(GameTables.describeEffect(this.statC, this.statD), 65280);
			text = text + "  ";
		}

		if (!MathUtil.isEmpty(text)) {
			buf.append(GameUtils.format("Hiệu ứng với quân ta : %U", text + "\n"));
		}

		text = "";
		if (this.repairKind != 0 && this.repairAmount != 0) {
			text = text + this.repairText(this.repairKind, this.repairAmount);
			text = text + "\n";
			buf.append(text);
		}

		text = "";
		if (this.defenseA != 0 && this.defenseB != 0) {
			text = text + ColorText.colorize(GameTables.describeEffect(this.defenseA, this.defenseB), 16711680);
			text = text + "  ";
		}
		if (this.defenseC != 0 && this.defenseD != 0) {
			text = text + ColorText.colorize(GameTables.describeEffect(this.defenseC, this.defenseD), 16711680);
			text = text + "  ";
		}

		if (!MathUtil.isEmpty(text)) {
			buf.append(GameUtils.format("Hiệu ứng quân đối địch : %U", text + "\n"));
		}

		if (!MathUtil.isEmpty(this.description)) {
			buf.append(GameUtils.format("Miêu tả: %U", this.description + "\n"));
		}
		return buf.toString();
	}

	/**
	 * Builds a line whose verb depends on the sign of amount and whose target depends on kind; a
	 * kind that is not listed adds no target. The line is colored with 65280 when amount is
	 * positive and 16711680 otherwise, and kind 0 or amount 0 returns an empty string. For
	 * example, kind 2 with amount -30 gives the second verb, the kind-2 target and the durability
	 * text for -30.
	 */
	private String repairText(int kind, int amount) {
		StringBuffer buf = new StringBuffer();
		String text = "";
		int code = 0;
		if (kind != 0 && amount != 0) {
			buf = new StringBuffer();
			if (amount > 0) {
				buf.append("Hồi phục");
			} else {
				buf.append("Giảm");
			}
			switch (kind) {
			case 0:
				break;
			case 1:
				buf.append("Hoàng Cung ");
				break;
			case 2:
				buf.append(" Tường Thành Trên");
				break;
			case 3:
				buf.append("Tường Thành Dưới");
				break;
			case 4:
				buf.append(" Tiễn Tháp Trên ");
				break;
			case 5:
				buf.append(" Tiễn Tháp Giữa ");
				break;
			case 6:
				buf.append(" Tiễn Tháp Dưới ");
				break;
			case 100:
				buf.append("Mọi kiên trúc");
				break;
			}
			buf.append(GameUtils.format("Độ bền %U điểm", amount + ""));
			code = amount > 0 ? 65280 : 16711680;
			text = ColorText.colorize(buf.toString(), code);
		}
		return text;
	}
}
