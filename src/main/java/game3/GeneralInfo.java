/*
 * Holds one record decoded from a Packet and renders it as text. read fills every field in a fixed
 * wire order; describe returns only the coloured title-and-level line, while describeDetailed
 * starts with that line and appends sections for tactics, requirements, bonuses, durability
 * change, enemy effects and the detail text. Each section is skipped when its values are zero (or,
 * for some, not positive) or its text is empty, so such a record yields just the header line and a
 * newline.
 */
package game3;

public final class GeneralInfo {
    public short code;
    private String title;
    private String detail;
    private byte level;
    private byte corpsLevel;
    private byte commandLevel;
    private int troops;
    private byte tactics;
    private short bonusA;
    private short bonusB;
    private short bonusC;
    private short bonusD;
    private byte healTier;
    private short healPoints;
    private short siegeA;
    private short siegeB;
    private short siegeC;
    private short siegeD;
    private byte maxRatio;

    /**
     * Field order and widths must match the sender exactly; each read advances the packet, so
     * reordering or dropping one read shifts every later field.
     */
    public static GeneralInfo read(Packet packet) {
        GeneralInfo info = new GeneralInfo();
        info.code = packet.readShort();
        info.title = packet.readString();
        info.detail = packet.readString();
        info.level = packet.readByte();
        info.corpsLevel = packet.readByte();
        info.commandLevel = packet.readByte();
        info.troops = packet.readInt();
        info.tactics = packet.readByte();
        // bonusA, bonusC, siegeA and siegeC are read as single bytes and sign-extended into short
        // fields, so they only range from -128 to 127, while their partners are full shorts.
        info.bonusA = packet.readByte();
        info.bonusB = packet.readShort();
        info.bonusC = packet.readByte();
        info.bonusD = packet.readShort();
        info.healTier = packet.readByte();
        info.healPoints = packet.readShort();
        info.siegeA = packet.readByte();
        info.siegeB = packet.readShort();
        info.siegeC = packet.readByte();
        info.siegeD = packet.readShort();
        info.maxRatio = packet.readByte();
        return info;
    }

    public final String describe() {
        StringBuffer sb = new StringBuffer();
        // 16776960 is 0xFFFF00 as an RGB int; describeDetailed rebuilds the same header.
        sb.append(ColorText.colorize(
                ScreenUtil.formatArgs("%U (Lv %U)", new String[]{this.title, this.level + ""}),
                16776960));
        return sb.toString();
    }

    public final String describeDetailed() {
        StringBuffer sb = new StringBuffer();
        sb.append(ColorText.colorize(
                ScreenUtil.formatArgs("%U (Lv %U)", new String[]{this.title, this.level + ""}),
                16776960)).append("\n");
        if (this.tactics > 0) {
            // The newline travels inside the argument substituted for %U rather than being
            // appended to sb directly.
            sb.append(ScreenUtil.fillPlaceholder("S\u1ed1 hi\u1ec7p c\u00f3 t\u00e1c d\u1ee5ng: %U",
                    this.tactics + "\n"));
        }
        // req collects each positive requirement, separated by spaces, and becomes a line only if
        // something was added to it.
        String req = "";
        if (this.corpsLevel > 0) {
            req = req + ScreenUtil.fillPlaceholder("Qu\u00e2n doanh Lv %U ",
                    this.corpsLevel + "") + "  ";
        }
        if (this.commandLevel > 0) {
            req = req + ScreenUtil.fillPlaceholder("Ch\u1ec9 L\u1ec7nh Th\u01b0 %U  ",
                    this.commandLevel + "  ");
        }
        // troops takes precedence: the ratio form appears only when troops is zero or negative and
        // maxRatio is positive.
        if (this.troops > 0) {
            req = req + ScreenUtil.fillPlaceholder("Qu\u00e2n l\u1ef1c %U  ",
                    this.troops + "  ");
        } else if (this.maxRatio > 0) {
            // With maxTroops 5000 and maxRatio 20 the first argument is 5000*20/100 = 1000 in
            // integer arithmetic, multiplying first so small ratios are not truncated to 0;
            // without warData it shows "0".
            req = req + ScreenUtil.formatArgs(
                    "\u0110i\u1ec3m qu\u00e2n l\u1ef1c %U (\u0110i\u1ec3m qu\u00e2n l\u1ef1c t\u1ed1i \u0111a %U%)",
                    new String[]{
                        GameCanvas.warData == null ? "0"
                                : (GameCanvas.warData.maxTroops * this.maxRatio / 100) + "",
                        this.maxRatio + ""}) + "  ";
        }
        if (!MathUtil.isEmpty(req)) {
            sb.append(ScreenUtil.fillPlaceholder("Y\u00eau c\u1ea7u: %U", req + "\n"));
        }
        String bonusText = "";
        // A bonus pair is shown only when both of its values are nonzero; GameData.describePower
        // turns the pair into text, coloured with 65280 (0x00FF00).
        if (this.bonusA != 0 && this.bonusB != 0) {
            bonusText = bonusText
                    + ColorText.colorize(GameData.describePower(this.bonusA, this.bonusB), 65280)
                    + "  ";
        }
        if (this.bonusC != 0 && this.bonusD != 0) {
            bonusText = bonusText
                    + ColorText.colorize(GameData.describePower(this.bonusC, this.bonusD), 65280)
                    + "  ";
        }
        if (!MathUtil.isEmpty(bonusText)) {
            sb.append(ScreenUtil.fillPlaceholder(
                    "Hi\u1ec7u \u1ee9ng v\u1edbi qu\u00e2n ta : %U", bonusText + "\n"));
        }
        // Both healTier and healPoints must be nonzero; the inner test repeats this check, and
        // healBuf only wraps healText and the trailing newline.
        if (this.healTier != 0 && this.healPoints != 0) {
            StringBuffer healBuf = new StringBuffer();
            byte tier = this.healTier;
            short pts = this.healPoints;
            String healText = "";
            if (tier != 0 && pts != 0) {
                StringBuffer inner = new StringBuffer();
                // The sign of pts picks prefix and colour: pts 30 gives the first prefix and
                // 65280, pts -30 the second prefix and 16711680 (0xFF0000).
                if (pts > 0) {
                    inner.append("H\u1ed3i ph\u1ee5c");
                } else {
                    inner.append("Gi\u1ea3m");
                }
                // Tiers 1 to 6 and 100 add a label; any other tier adds nothing, leaving just the
                // prefix and the points text.
                switch (tier) {
                    case 1:
                        inner.append("Ho\u00e0ng Cung ");
                        break;
                    case 2:
                        inner.append(" T\u01b0\u1eddng Th\u00e0nh Tr\u00ean");
                        break;
                    case 3:
                        inner.append("T\u01b0\u1eddng Th\u00e0nh D\u01b0\u1edbi");
                        break;
                    case 4:
                        inner.append(" Ti\u1ec5n Th\u00e1p Tr\u00ean ");
                        break;
                    case 5:
                        inner.append(" Ti\u1ec5n Th\u00e1p Gi\u1eefa ");
                        break;
                    case 6:
                        inner.append(" Ti\u1ec5n Th\u00e1p D\u01b0\u1edbi ");
                        break;
                    case 100:
                        inner.append("M\u1ecdi ki\u00ean tr\u00fac");
                        break;
                }
                inner.append(ScreenUtil.fillPlaceholder("\u0110\u1ed9 b\u1ec1n %U \u0111i\u1ec3m",
                        pts + ""));
                healText = ColorText.colorize(inner.toString(),
                        pts > 0 ? 65280 : 16711680);
            }
            sb.append(healBuf.append(healText).append("\n").toString());
        }
        String enemyText = "";
        // Enemy-side pairs follow the same both-nonzero rule as the bonus pairs but are coloured
        // 16711680.
        if (this.siegeA != 0 && this.siegeB != 0) {
            enemyText = enemyText
                    + ColorText.colorize(GameData.describePower(this.siegeA, this.siegeB), 16711680)
                    + "  ";
        }
        if (this.siegeC != 0 && this.siegeD != 0) {
            enemyText = enemyText
                    + ColorText.colorize(GameData.describePower(this.siegeC, this.siegeD), 16711680)
                    + "  ";
        }
        if (!MathUtil.isEmpty(enemyText)) {
            sb.append(ScreenUtil.fillPlaceholder(
                    "Hi\u1ec7u \u1ee9ng qu\u00e2n \u0111\u1ed1i \u0111\u1ecbch : %U",
                    enemyText + "\n"));
        }
        if (!MathUtil.isEmpty(this.detail)) {
            sb.append(ScreenUtil.fillPlaceholder("Mi\u00eau t\u1ea3: %U", this.detail + "\n"));
        }
        return sb.toString();
    }
}
