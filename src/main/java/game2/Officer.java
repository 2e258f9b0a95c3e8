/*
 * Holds an officer's stats decoded from a Packet and turns them into display text. read fills
 * every field once in a fixed order; getHeader and getDetails only read those fields. getDetails
 * also reads MainCanvas.war to turn a strength percentage into points. getDetails emits one line
 * per non-empty section in a fixed order: header, skill count, requirements, ally effects,
 * structure repair, enemy effects, description.
 */
package game2;

public final class Officer {
    public short code;
    private String title;
     private String description;
    private byte level;

    private byte armyLevel;
     private byte commandLevel;
    private int troops;

    private byte skillCount;
     private short allyAtkMin;
    private short allyAtkMax;
     private short allyDefMin;
    private short allyDefMax;
    private byte repairType;
    private short repairPoints;
     private short enemyAtkMin;
    private short enemyAtkMax;
     private short enemyDefMin;
    private short enemyDefMax;
    private byte maxStrengthPercent;

    /**
     * The field order must match the sender. Each min bound arrives as a single byte and is
     * widened to short, while each max bound is a full short, so reading one width wrong shifts
     * every later field.
     */
    public static Officer read(Packet packet) {
        Officer officer = new Officer();
        officer.code = packet.readShort();
        officer.title = packet.readString();
        officer.description = packet.readString();
        officer.level = packet.readByte();

        officer.armyLevel = packet.readByte();
        officer.commandLevel = packet.readByte();
        officer.troops = packet.readInt();
        officer.skillCount = packet.readByte();
        officer.allyAtkMin = (short)packet.readByte();

        officer.allyAtkMax = packet.readShort();
        officer.allyDefMin = (short)packet.readByte();
        officer.allyDefMax = packet.readShort();
        officer.repairType = packet.readByte();
        officer.repairPoints = packet.readShort();
        officer.enemyAtkMin = (short)packet.readByte();
        officer.enemyAtkMax = packet.readShort();
        officer.enemyDefMin = (short)packet.readByte();
        officer.enemyDefMax = packet.readShort();
        officer.maxStrengthPercent = packet.readByte();

        return officer;
    }

    /**
     * Gives the same title-and-level text that getDetails puts on its first line, coloured with
     * TextColor.apply.
     */
    public final String getHeader() {
        StringBuffer buffer = new StringBuffer();
        String header = Formatter.formatArgs("%U (Lv %U)", new String[]{title, level + ""});
        buffer.append(TextColor.apply(header, 0xFFFF00));
        return buffer.toString();
    }

    public final String getDetails() {
        StringBuffer buffer = new StringBuffer();
        buffer.append((new StringBuffer()).append(TextColor.apply(Formatter.formatArgs("%U (Lv %U)", new String[]{title, level + ""}), 0xFFFF00)).append("\n").toString());
        // The skill count line is skipped when the count is zero or negative.
        if (skillCount > 0)
        {
            buffer.append(Formatter.fillPlaceholder("S\u1ed1 hi\u1ec7p c\u00f3 t\u00e1c d\u1ee5ng: %U", (new StringBuffer()).append(skillCount).append("\n").toString()));
        }
        // desc gathers one section's parts and is reset before each later section, so a section
        // line is added only when at least one of its parts applied.
        String desc = "";
        if (armyLevel > 0)
        {
            desc = (new StringBuffer()).append(desc).append(Formatter.fillPlaceholder("Qu\342n doanh Lv %U ", armyLevel + "")).append("  ").toString();
        }
        if (commandLevel > 0)
        {
            desc = (new StringBuffer()).append(desc).append(Formatter.fillPlaceholder("Ch\u1EC9 L\u1EC7nh Th\u01B0 %U  ", (new StringBuffer()).append(commandLevel).append("  ").toString())).toString();
        }
        // Troops and the strength percentage are alternatives: the percentage is shown only when
        // troops is zero or negative.
        if (troops > 0)
        {
            desc = (new StringBuffer()).append(desc).append(Formatter.fillPlaceholder("Qu\342n l\u1EF1c %U  ", (new StringBuffer()).append(troops).append("  ").toString())).toString();
        }
        else
        if (maxStrengthPercent > 0)
        {
            // The percentage becomes points against the current war's maxStrength. For example,
            // maxStrength 2000 and 25 percent give 2000*25/100 = 500; with no war the points show
            // as 0.
            desc = (new StringBuffer()).append(desc).append(Formatter.formatArgs("\u0110i\u1EC3m qu\342n l\u1EF1c %U (\u0110i\u1EC3m qu\342n l\u1EF1c t\u1ED1i \u0111a %U%)", new String[] {
                (new StringBuffer()).append(MainCanvas.war != null ? ((int) (MainCanvas.war.maxStrength * maxStrengthPercent / 100)) : 0).append("").toString(), (new StringBuffer()).append(maxStrengthPercent).append("").toString()
            })).append("  ").toString();
        }
        if (!StringUtil.isEmpty(desc))
        {
            buffer.append(Formatter.fillPlaceholder("Y\u00EAu c\u1EA7u: %U", (new StringBuffer()).append(desc).append("\n").toString()));
        }
        desc = "";
        // Each bound pair is shown only when both min and max are non-zero.
        // GameTables.describePower turns the pair into text, in the same colour used for all ally
        // effects.
        if (allyAtkMin != 0 && allyAtkMax != 0)
        {
            desc = (new StringBuffer()).append(desc).append(TextColor.apply(GameTables.describePower(allyAtkMin, allyAtkMax), 0xff00)).append("  ").toString();
        }
        if (allyDefMin != 0 && allyDefMax != 0)
        {
            desc = (new StringBuffer()).append(desc).append(TextColor.apply(GameTables.describePower(allyDefMin, allyDefMax), 0xff00)).append("  ").toString();
        }
        if (!StringUtil.isEmpty(desc))
        {
            buffer.append(Formatter.fillPlaceholder("Hi\u1EC7u \u1EE9ng v\u1EDBi qu\342n ta : %U", (new StringBuffer()).append(desc).append("\n").toString()));
        }
        // The repair line needs both a type and non-zero points. The sign of points picks the
        // leading word and the colour, so negative points describe damage instead of repair.
        if (repairType != 0 && repairPoints != 0)
        {
            StringBuffer line = new StringBuffer();
            byte type = repairType;
            short points = repairPoints;
            String entry;
            if (type != 0 && points != 0)
            {
                StringBuffer text = new StringBuffer();
                if (points > 0)
                {
                    text.append("H\u1ed3i ph\u1ee5c");
                }
                else
                {
                    text.append("Gi\u1ea3m");
                }
                // Target structure of the repair or damage
                switch (type)
                {
                    case 1:
                        text.append("Ho\u00e0ng Cung ");
                        break;
                    case 2:
                        text.append(" T\u01b0\u1eddng Th\u00e0nh Tr\u00ean");
                        break;
                    case 3:
                        text.append("T\u01b0\u1eddng Th\u00e0nh D\u01b0\u1edbi");
                        break;
                    case 4:
                        text.append(" Ti\u1ec5n Th\u00e1p Tr\u00ean ");
                        break;
                    case 5:
                        text.append(" Ti\u1ec5n Th\u00e1p Gi\u1eefa ");
                        break;
                    case 6:
                        text.append(" Ti\u1ec5n Th\u00e1p D\u01b0\u1edbi ");
                        break;
                    case 100:
                        text.append("M\u1ecdi ki\u00ean tr\u00fac");
                        break;
                    // Any other type adds no name, so the line shows the points text alone after
                    // the leading word.
                    default:
                        break;
                }
                // points + "" keeps the sign, so a damage line shows a negative number such as
                // -50.
                text.append(Formatter.fillPlaceholder("\u0110\u1ed9 b\u1ec1n %U \u0111i\u1ec3m", points + ""));
                entry = TextColor.apply(text.toString(), points > 0 ? 0xff00 : 0xff0000);
            }
            else
            {
                entry = "";
            }
            buffer.append(line.append(entry).append("\n").toString());
        }
        desc = "";
        // Enemy effects follow the same both-bounds rule as ally effects, but use the colour that
        // negative repair points also use.
        if (enemyAtkMin != 0 && enemyAtkMax != 0)
        {
            desc = (new StringBuffer()).append(desc).append(TextColor.apply(GameTables.describePower(enemyAtkMin, enemyAtkMax), 0xff0000)).append("  ").toString();
        }
        if (enemyDefMin != 0 && enemyDefMax != 0)
        {
            desc = (new StringBuffer()).append(desc).append(TextColor.apply(GameTables.describePower(enemyDefMin, enemyDefMax), 0xff0000)).append("  ").toString();
        }
        if (!StringUtil.isEmpty(desc))
        {
            buffer.append(Formatter.fillPlaceholder("Hi\u1EC7u \u1EE9ng qu\342n \u0111\u1ED1i \u0111\u1ECBch : %U", (new StringBuffer()).append(desc).append("\n").toString()));
        }
        // The free-text description always comes last when present.
        if (!StringUtil.isEmpty(description))
        {
            buffer.append(Formatter.fillPlaceholder("Mi\u00EAu t\u1EA3: %U", (new StringBuffer()).append(description).append("\n").toString()));
        }
        return buffer.toString();
    }
}
