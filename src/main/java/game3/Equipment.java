/*
 * Holds one equipment item's stats, durability and upgrade requirements, decodes it from a network
 * packet, and builds its display text. read fills the fields in a fixed wire order and stops after
 * the four stat pairs unless full is set. buildDetails combines describe, the stat pairs resolved
 * through GameData.describePower and, on request, the upgrade requirements into one multi-line
 * string. Durability at or below zero counts as broken.
 */
package game3;

public final class Equipment {
    public byte kind;
    public String name;
    public short durability;
    /**
     * Fixed at construction; read sets it to the durability value received, because the
     * two-argument constructor copies durability into it.
     */
    public final short maxDurability;
    public byte level;
    /**
     * Stats come in four id/value pairs; buildDetails lists A and B as its first effect group and
     * C and D as its second, and the two groups use different colours.
     */
    public short statAId;
    public short statAValue;
    public short statBId;
    public short statBValue;
    public byte requiredRank;
    public byte slot;
    public String description;
    public short statCId;
    public short statCValue;
    public short statDId;
    public short statDValue;
    public int requiredKnb;
    public int requiredGrade;
    public int requiredIron;
    public int requiredWood;
    public int requiredStone;
    public byte requiredOrders;
    public int requiredMilitary;
    public int requiredProsperity;
    public byte requiredBarracks;
    public int requiredLand;
    public Equipment nextItem;

    /**
     * Used by read; maxDurability starts equal to the current durability.
     */
    private Equipment(byte type, short durability) {
        this(type, durability, durability);
    }

    public Equipment(byte type, short durability, short maxDurability) {
        this.kind = type;
        // The name comes from Battle2.getNodeName with the second argument true; read replaces it
        // with the false variant.
        this.name = Battle2.getNodeName(type, true);
        this.durability = durability;
        this.maxDurability = maxDurability;
    }

    /**
     * Returns null for a null packet. The field order must match the sender byte for byte: type,
     * durability, level, description, then four stat pairs, each a byte id and a short value. With
     * full false the upgrade requirements are not read and stay 0, so callers that show them must
     * pass true.
     */
    public static Equipment read(Packet packet, boolean full) {
        if (packet == null) {
            return null;
        }
        byte type = packet.readByte();
        // Durability arrives as a single byte and is widened to short, so the same value also
        // becomes maxDurability.
        byte durability = packet.readByte();
        Equipment equipment = new Equipment(type, (short)durability);
        equipment.name = Battle2.getNodeName(type, false);
        equipment.level = packet.readByte();
        equipment.description = packet.readString();
        equipment.statAId = (short)packet.readByte();
        equipment.statAValue = packet.readShort();
        equipment.statBId = (short)packet.readByte();
        equipment.statBValue = packet.readShort();
        equipment.statCId = (short)packet.readByte();
        equipment.statCValue = packet.readShort();
        equipment.statDId = (short)packet.readByte();
        equipment.statDValue = packet.readShort();
        if (!full) {
            return equipment;
        }
        // Requirement block of ten values: all ints except the order count and barracks level,
        // which are single bytes.
        equipment.requiredKnb = packet.readInt();
        equipment.requiredGrade = packet.readInt();
        equipment.requiredIron = packet.readInt();
        equipment.requiredWood = packet.readInt();
        equipment.requiredStone = packet.readInt();
        equipment.requiredOrders = packet.readByte();
        equipment.requiredMilitary = packet.readInt();
        equipment.requiredProsperity = packet.readInt();
        equipment.requiredBarracks = packet.readByte();
        equipment.requiredLand = packet.readInt();
        return equipment;
    }

    /**
     * Formats as the name followed by text entry 177, with the level filled in, inside
     * parentheses; for level 3 the placeholder receives "3".
     */
    public final String describe() {
        return new StringBuffer().append(this.name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(this.level).append("").toString())).append(")").toString();
    }

    /**
     * Builds the text in this order: a coloured header with describe and the current durability,
     * the first effect group, the second effect group, the description if present, and with
     * withUpgrade the requirement list.
     */
    public final String buildDetails(boolean withUpgrade) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer().append(ColorText.colorize(ScreenUtil.formatArgs("%U  \u0110\u1ed9 b\u1ec1n: %U", new String[]{this.describe(), new StringBuffer().append(this.durability).append("").toString()}), 16776960)).append("\n").toString());
        String effects = "";
        // A pair counts only when both its id and its value are non-zero; for statAId 5 and
        // statAValue 0 nothing is added.
        if (this.statAId != 0 && this.statAValue != 0) {
            effects = new StringBuffer().append(effects).append(ColorText.colorize(GameData.describePower(this.statAId, this.statAValue), 65280)).append("  ").toString();
        }
        if (this.statBId != 0 && this.statBValue != 0) {
            effects = new StringBuffer().append(effects).append(ColorText.colorize(GameData.describePower(this.statBId, this.statBValue), 65280)).append("  ").toString();
        }
        // An empty group is skipped entirely, so no heading appears without effects under it.
        if (!MathUtil.isEmpty(effects)) {
            stringBuffer.append(ScreenUtil.fillPlaceholder("Hi\u1ec7u \u1ee9ng \u0111\u1ed1i v\u1edbi b\u00ean m\u00ecnh : %U", new StringBuffer().append(effects).append("\n").toString()));
        }
        effects = "";
        if (this.statCId != 0 && this.statCValue != 0) {
            effects = new StringBuffer().append(effects).append(ColorText.colorize(GameData.describePower(this.statCId, this.statCValue), 16711680)).append("  ").toString();
        }
        if (this.statDId != 0 && this.statDValue != 0) {
            effects = new StringBuffer().append(effects).append(ColorText.colorize(GameData.describePower(this.statDId, this.statDValue), 16711680)).append("  ").toString();
        }
        if (!MathUtil.isEmpty(effects)) {
            stringBuffer.append(ScreenUtil.fillPlaceholder("Hi\u1ec7u \u1ee9ng \u0111\u1ed1i v\u1edbi b\u00ean \u0111\u1ecbch : %U", new StringBuffer().append(effects).append("\n").toString()));
        }
        if (!MathUtil.isEmpty(this.description)) {
            stringBuffer.append(ScreenUtil.fillPlaceholder("Mi\u00eau t\u1ea3: %U", new StringBuffer().append(this.description).append("\n").toString()));
        }
        if (!withUpgrade) return stringBuffer.toString();
        // The template has nine placeholders for nine strings. The first string carries two lines,
        // requiredKnb and requiredGrade, each with its own prefix, and the remaining eight take
        // the other requirements in field order.
        stringBuffer.append(ScreenUtil.formatArgs("Th\u0103ng c\u1ea5p c\u1ea7n: \n%US\u1eaft: %U\nG\u1ed7: %U\n\u0110\u00e1: %U\nCh\u1ec9 L\u1ec7nh Th\u01b0: %U\nQu\u00e2n l\u1ef1c: %U\nPh\u1ed3n vinh: %U\nC\u1ea5p qu\u00e2n doanh: %U\n\u0110\u1ea5t: %U\n", new String[]{new StringBuffer().append("KNB").append(this.requiredKnb).append("\n").append("B\u1ea1c").append(this.requiredGrade).append("\n").toString(), new StringBuffer().append(this.requiredIron).append("").toString(), new StringBuffer().append(this.requiredWood).append("").toString(), new StringBuffer().append(this.requiredStone).append("").toString(), new StringBuffer().append(this.requiredOrders).append("").toString(), new StringBuffer().append(this.requiredMilitary).append("").toString(), new StringBuffer().append(this.requiredProsperity).append("").toString(), new StringBuffer().append(this.requiredBarracks).append("").toString(), new StringBuffer().append(this.requiredLand).append("").toString()}));
        return stringBuffer.toString();
    }

    public final boolean isBroken() {
        // Negative durability counts as broken too, not only zero.
        if (this.durability <= 0) {
            return true;
        }
        return false;
    }

    public final String getDurabilityText() {
        // Broken items show a fixed label instead of the number, so zero and negative values are
        // not printed.
        if (this.isBroken()) {
            return "\u0110\u00e3 ph\u00e1 h\u1ee7y";
        }
        return new StringBuffer().append(this.durability).append("").toString();
    }
}
