/*
 * Decodes a unit record from a packet and formats it as colored Vietnamese text for display.
 * readFrom fills every field in one fixed order. getTitle returns only the colored name and level.
 * getDetails builds a multi-line text from the same fields, adding each section only when its
 * values are nonzero or nonempty: round count, requirements, effects on own troops, building
 * durability, effects on enemy troops, description. The max-strength requirement also reads
 * MainCanvas.gameMap.
 */
package app.ui;

public final class UnitData {
    public short typeId;
    private String name;
    private String description;
    private byte level;
    private byte corpsLevel;
    private byte commandLevel;
    private int armyStrength;
    private byte hitCount;
    private short bonusA;
    private short bonusB;
    private short bonusC;
    private short bonusD;
    private byte durabilityType;
    private short durability;
    private short enemyBonusA;
    private short enemyBonusB;
    private short enemyBonusC;
    private short enemyBonusD;
    private byte maxStrengthPercent;

    public static UnitData readFrom(Packet packet) {
        UnitData unit = new UnitData();
        unit.typeId = packet.readShort();
        unit.name = packet.readString();
        unit.description = packet.readString();
        unit.level = packet.readByte();
        unit.corpsLevel = packet.readByte();
        unit.commandLevel = packet.readByte();
        unit.armyStrength = packet.readInt();
        unit.hitCount = packet.readByte();
        // The A and C bonus values arrive as single bytes and are sign-extended to short, while B
        // and D are full shorts; the enemy bonuses follow the same pattern.
        unit.bonusA = (short) packet.readByte();
        unit.bonusB = packet.readShort();
        unit.bonusC = (short) packet.readByte();
        unit.bonusD = packet.readShort();
        unit.durabilityType = packet.readByte();
        unit.durability = packet.readShort();
        unit.enemyBonusA = (short) packet.readByte();
        unit.enemyBonusB = packet.readShort();
        unit.enemyBonusC = (short) packet.readByte();
        unit.enemyBonusD = packet.readShort();
        unit.maxStrengthPercent = packet.readByte();
        return unit;
    }

    public final String getTitle() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ColorText.colorize(GameUtil.fillPlaceholders(
                "%U (Lv %U)", new String[]{name, level + ""}), 16776960));
        return buffer.toString();
    }

    public final String getDetails() {
        StringBuffer buffer = new StringBuffer();
        // The newline is appended after colorize, so it sits outside the colored span.
        buffer.append(ColorText.colorize(GameUtil.fillPlaceholders(
                "%U (Lv %U)", new String[]{name, level + ""}), 16776960) + "\n");
        if (hitCount > 0) {
            // The newline is part of the value substituted for %U, so it ends the line right after
            // the count.
            buffer.append(GameUtil.fillPlaceholder("Số hiệp có tác dụng: %U",
                    hitCount + "\n"));
        }
        String temp = "";
        // Requirement parts are gathered in temp, and each is added only when its value is
        // positive.
        if (corpsLevel > 0) {
            temp += GameUtil.fillPlaceholder("Quân doanh Lv %U ", corpsLevel
                    + "");
            temp += "  ";
        }
        if (commandLevel > 0) {
            temp += GameUtil.fillPlaceholder("Chỉ Lệnh Thư %U  ",
                    commandLevel + "  ");
        }
        // A fixed army strength takes precedence; the percentage form is used only when
        // armyStrength is zero or negative.
        if (armyStrength > 0) {
            temp += GameUtil.fillPlaceholder("Quân lực %U  ", armyStrength
                    + "  ");
        } else if (maxStrengthPercent > 0) {
            int maxStrength = MainCanvas.gameMap == null ? 0
                    : MainCanvas.gameMap.maxStrength;
            // Example: a map maxStrength of 2000 and maxStrengthPercent 25 give 2000 * 25 / 100 =
            // 500; a null gameMap gives 0.
            maxStrength = maxStrength * maxStrengthPercent / 100;
            temp += GameUtil.fillPlaceholders(
                    "Điểm quân lực %U (Điểm quân lực tối đa %U%)",
                    new String[]{maxStrength + "", maxStrengthPercent + ""})
                    + "  ";
        }
        if (!Util.isEmpty(temp)) {
            buffer.append(GameUtil.fillPlaceholder("Yêu cầu: %U", temp + "\n"));
        }
        temp = "";
        // Each bonus pair is shown only when both halves are nonzero, and in the positive color.
        if (bonusA != 0 && bonusB != 0) {
            temp += ColorText
                    .colorize(GameTables.describePower(bonusA, bonusB), 65280)
                    + "  ";
        }
        if (bonusC != 0 && bonusD != 0) {
            temp += ColorText
                    .colorize(GameTables.describePower(bonusC, bonusD), 65280)
                    + "  ";
        }
        if (!Util.isEmpty(temp)) {
            buffer.append(GameUtil.fillPlaceholder("Hiệu ứng với quân ta : %U",
                    temp + "\n"));
        }
        if (durabilityType != 0 && durability != 0) {
            // durabilityType selects the building, 100 meaning all of them
            StringBuffer effect = new StringBuffer();
            // The sign of durability picks the verb and the color. For type 2 and durability -50
            // the text is "Giảm" + " Tường Thành Trên" + "Độ bền -50 điểm", joined with no further
            // separators.
            if (durability > 0) {
                effect.append("Hồi phục");
            } else {
                effect.append("Giảm");
            }
            switch (durabilityType) {
                case 1:
                    effect.append("Hoàng Cung ");
                    break;
                case 2:
                    effect.append(" Tường Thành Trên");
                    break;
                case 3:
                    effect.append("Tường Thành Dưới");
                    break;
                case 4:
                    effect.append(" Tiễn Tháp Trên ");
                    break;
                case 5:
                    effect.append(" Tiễn Tháp Giữa ");
                    break;
                case 6:
                    effect.append(" Tiễn Tháp Dưới ");
                    break;
                case 100:
                    effect.append("Mọi kiên trúc");
                    break;
                // Any other type value adds no building name, leaving the verb followed by the
                // amount.
                default:
                    break;
            }
            effect.append(GameUtil.fillPlaceholder("Độ bền %U điểm",
                    durability + ""));
            buffer.append(ColorText.colorize(effect.toString(),
                    durability > 0 ? 65280 : 16711680)
                    + "\n");
        }
        temp = "";
        // Enemy pairs follow the same both-nonzero rule but use the other color.
        if (enemyBonusA != 0 && enemyBonusB != 0) {
            temp += ColorText.colorize(GameTables.describePower(enemyBonusA,
                    enemyBonusB), 16711680)
                    + "  ";
        }
        if (enemyBonusC != 0 && enemyBonusD != 0) {
            temp += ColorText.colorize(GameTables.describePower(enemyBonusC,
                    enemyBonusD), 16711680)
                    + "  ";
        }
        if (!Util.isEmpty(temp)) {
            buffer.append(GameUtil.fillPlaceholder(
                    "Hiệu ứng quân đối địch : %U", temp + "\n"));
        }
        // The description comes last and appears only when nonempty.
        if (!Util.isEmpty(description)) {
            buffer.append(GameUtil.fillPlaceholder("Miêu tả: %U", description
                    + "\n"));
        }
        return buffer.toString();
    }
}
