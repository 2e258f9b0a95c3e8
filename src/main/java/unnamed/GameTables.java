/*
 * Holds the game's static lookup tables and the rules that apply one battle effect to a unit. The
 * static initializer calls cinitclone to fill every table field and clears nulls them all again,
 * so the lookups need cinitclone to have run since the last clears. applyEffect is the central
 * path. It screens an effect against the target's flags and buffs, turns the effect id into a
 * property change, and reports HP and MP changes through applyModifier as Command2 entries in the
 * caller's Vector. It may also attach a Charm carrying the remaining duration. buildPowerText
 * turns an effect id and value into a display line; the rest are bounds-checked table lookups and
 * numeric range tests.
 */
package unnamed;

import java.util.Vector;

public final class GameTables {
    private static String[] skillTypeNames;      // 技能类型名称
    private static String[] weaponTypeNames;     // 武器限制名称
    private static String[] skillAreaNames;      // 技能范围名称
    private static String[] rarityNames;         // 稀有度名称

    /**
     * Index i holds i - 1, so entry 0 is -1 and entries 1 to 5 hold 0 to 4; the array is public
     * and is replaced by cinitclone and nulled by clears.
     */
    public static byte[] stateCodes;
    private static String[] itemTypeNames;       // 道具类型名称
    private static String[] sexNames;            // 性别名称
    private static String[] raceNames;           // 种族名称
    private static String[] jobNames;            // 职业名称
    private static String[] jobInfoTexts;        // 职业介绍
    /**
     * Two-by-two byte grid read through getPairValue, which returns 3 for any index outside it;
     * since entry [1][0] is also 3, a caller cannot tell a miss from that cell.
     */
    private static byte[][] pairTable;
    /**
     * Read through getRankName, which maps index 0 to a dash label instead of the first entry and
     * any out-of-range index to an empty string.
     */
    public static String[] rankNames;
    public static String[] buildingNames;        // 建筑名称
    /**
     * Four labels filled by cinitclone and read directly by callers, since no method of this class
     * reads it; it is null after clears.
     */
    public static String[] ownershipNames;
    private static String[] atkTypeNames;        // 攻击类型
    private static String[] buffNames;           // Buff 名称（简短）
    private static String[] buffTextNames;       // Buff 描述文字
    private static String[] mercenaryFightNames; // 佣兵战斗方式
    public static String[] equipTypeNames;       // 物品分类名称
    /**
     * Read by getWeaponFlag, which narrows each entry to a byte; entry 7 holds 13 and entries 8 to
     * 13 hold 7 to 12, so the mapping stops being the identity after index 6.
     */
    private static int[] weaponTypeIds;
    /**
     * Read by getSkillId, which falls back to the last entry, 35, for an index outside the array.
     */
    private static int[] skillIds;
    /**
     * Read by getMaterialName, which returns null for an out-of-range index.
     */
    private static String[] materialNames;
    /**
     * Index 0 holds -1 and indices 1 to 4 hold their own index; getCodeValue also returns -1 for a
     * bad index, so a -1 result does not tell a miss from entry 0.
     */
    public static byte[] codeValues;
    /**
     * Read by getCycleId, which falls back to the first entry, 34, for an out-of-range index.
     */
    private static int[] cycleIds;
    public static String[] levelRangeNames;      // 等级范围名称
    /**
     * Read by getNearName, which returns a near_ placeholder for a bad index.
     */
    public static String[] nearNames;
    private static String[] countryBookNames;    // 国策书功能名称
    /**
     * The cost tables come in text and value pairs with one row per option: row i of a Texts array
     * labels row i of the matching Values array, whose first number is the same for every row of
     * one table (1 for gold, 2 for gold extra, 3 wood, 4 stone, 5 iron) and whose second is the
     * amount, e.g. woodCostValues[1] is {3, 50} beside the text row for 50.
     */
    public static String[][] goldCostTexts;
    public static int[][] goldCostValues;
    public static String[][] goldCostExtraTexts;
    public static int[][] goldCostExtraValues;
    public static String[][] woodCostTexts;
    public static int[][] woodCostValues;
    public static String[][] stoneCostTexts;
    public static int[][] stoneCostValues;
    public static String[][] ironCostTexts;
    public static int[][] ironCostValues;

    static {
        // The registration call runs before the tables are filled, and cinitclone fills every
        // table field when the class loads, so any static method can be called without setup until
        // clears runs.
        Static.regClass(48);
        cinitclone();
    }

    public static boolean isLowerStart(String name) {
        try {
            // Returns true without looking at the name when Game.hasFlag(1) is false; otherwise
            // only a first character from a to z counts. A null or empty name throws inside the
            // try and also yields true.
            if (!Game.hasFlag(1)) return true;

            char first = name.charAt(0);
            return first >= 'a' && first <= 'z';
        } catch (Exception e) {
            return true;
        }
    }

    public static String formatPosition(int encoded, boolean withLetter) {
        // Division and remainder split the code into a grid index and an offset: 100000123 gives
        // index 2 and value 123, so the result is c123, or 123 without the letter. Java truncates
        // toward zero, so a negative code gives index 0 and a negative value. parsePosition
        // performs the reverse conversion.
        int gridIndex = encoded / 50000000;
        int value = encoded % 50000000;
        char gridChar = (char) ('a' + gridIndex);

        if (withLetter) {
            return gridChar + "" + value;
        }
        return "" + value;
    }

    public static int parsePosition(String input, int defaultValue) {
        try {
            // Input that Util.isEmpty reports empty returns 0, not defaultValue; any exception
            // thrown inside the try also returns 0.
            if (Util.isEmpty(input)) return 0;

            int gridIndex = 0;
            if (input.length() > 0) {
                char firstChar = input.charAt(0);

                // 检查首字符是否为小写字母
                if (firstChar >= 'a' && firstChar <= 'z') {
                    // A leading letter from a to z sets the grid explicitly and is stripped before
                    // parsing: c123 gives 2 * 50000000 + 123 = 100000123, the code formatPosition
                    // turns back into c123.
                    gridIndex = firstChar - 'a';
                    input = input.substring(1);
                } else {
                    // 无字母前缀时使用默认网格
                    gridIndex = defaultValue / 50000000;
                }
            } else {
                return 0;
            }

            // Without a letter the grid comes from defaultValue, so 123 with defaultValue
            // 100000999 keeps grid 2 and gives 100000123. The numeric part is whatever
            // Util.parseInt returns with 0 given as its default, added to the grid base.
            return gridIndex * 50000000 + Util.parseInt(input, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static byte extractSlot(int data) {
        // Keeps the low three bits, range 0 to 7; extractLevel reads the next three. For 43,
        // binary 101011, the slot is 3 and the level is 5.
        return (byte) (data & 7);
    }

    public static byte extractLevel(int data) {
        // Shifts out the three slot bits and masks the next three, so bits above bit 5 are
        // ignored; 43 gives 5.
        return (byte) ((data >> 3) & 7);
    }

    // 对目标施加效果，必要时附加持续状态
    public static void applyEffect(Match battle, Player2 target, Player2 source, Action actionData,
                                   int bitmask, short value, int effectType, int duration, int interval, Vector effectVec) {
        // Nothing happens if battle or target is null or bitmask is not positive. effectType names
        // the status to screen and to store on the Charm, while bitmask selects which property the
        // switch below changes; the two are handled independently.
        if (battle == null) return;
        if (target == null) return;
        if (bitmask <= 0) return;

        // 目标带有对应标志时忽略该状态
        if (effectType == 27 && target.hasFlag(bitFlag(27))) {
            // Only statuses 27 to 29 are filtered by the target's flag of the same bit,
            // bitFlag(27) being 1 << 27. Clearing effectType skips every screening step below but
            // still lets the property change run.
            effectType = 0;
        }
        if (effectType == 28 && target.hasFlag(bitFlag(28))) {
            effectType = 0;
        }
        if (effectType == 29 && target.hasFlag(bitFlag(29))) {
            effectType = 0;
        }

        // A screening rejection drops the whole call, property change included, after reporting
        // the reason through ChatLog.postText; effectType 0 bypasses all of it.
        if (effectType != 0) {
            // Buff bit 21 blocks every status except 25 and 26, whatever role getTargetRole gives
            // it.
            if (effectType != 25 && effectType != 26 && target.hasBuff(bitFlag(21))) {
                ChatLog.postText(getBuffName(effectType) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 0xff00)
                        + ")Trạng thái vô địch!");
                return;
            }

            int state = effectType;
            // 26 表示减益状态
            if (getTargetRole(effectType, false) == 26) {
                // Only statuses that getTargetRole classes as 26, ids 1 to 10 and 30, reach these
                // checks. Buff bit 20 blocks all of them; bits 18, 17, 19, 22, 23 and 24 each
                // block one id (8, 7, 9, 5, 6 and 10), and when several apply, the order only
                // decides which message is posted.
                if (target.hasBuff(bitFlag(20))) {
                    ChatLog.postText(getBuffName(effectType) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 0xff00)
                            + ")Miễn toàn bộ giảm ích!");
                    return;
                }
                if (effectType == 8 && target.hasBuff(bitFlag(18))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Định Thân!");
                    return;
                }
                if (effectType == 7 && target.hasBuff(bitFlag(17))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Phong Ma!");
                    return;
                }
                if (effectType == 9 && target.hasBuff(bitFlag(19))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Hỗn Loạn!");
                    return;
                }
                if (effectType == 5 && target.hasBuff(bitFlag(22))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Cấm Ngôn!");
                    return;
                }
                if (effectType == 6 && target.hasBuff(bitFlag(23))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Phong Kĩ!");
                    return;
                }
                if (effectType == 10 && target.hasBuff(bitFlag(24))) {
                    ChatLog.postText("(" + ColorText.colorize(target.getName(), 0xff00) + ")Miễn Suy Yếu!");
                    return;
                }

                // The Match resistance check runs only after every buff-based immunity has passed,
                // so an immune target never reaches it.
                if (battle.resistsStatus(target, source, actionData)) {
                    ChatLog.postText(getBuffName(effectType) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 0xff00)
                            + ")Kháng Trạng Thái!");
                    return;
                }
            }
        }

        // target_att carries the signed amount that goes to the property and to the Charm,
        // tempchar_att is used only by the shield case, and bitmask1 stays -1 unless a case picks
        // a property, which later decides whether a Charm is made.
        int target_att = 0;
        int tempchar_att = 0;
        int bitmask1 = -1;

        // A bitmask with no case here, such as 36, 66 or 81, changes no property and adds no
        // Charm, so the call ends with no visible change.
        switch (bitmask) {
            // 百分比类：按目标当前属性折算
            case 23:
                // Cases 23 to 48, with 36 absent, scale value as a percent of the target's current
                // property and pass the result to setProperty for that same property, recording
                // its key in bitmask1. Division truncates toward zero: value 20 on a property of
                // 150 gives 30, and value -15 on 50 gives -7.
                bitmask1 = 31;
                target_att = value * target.getProperty(31) / 100;
                target.setProperty(31, target_att);
                break;
            case 24:
                bitmask1 = 43;
                target_att = value * target.getProperty(43) / 100;
                target.setProperty(43, target_att);
                break;
            case 25:
                bitmask1 = 42;
                target_att = value * target.getProperty(42) / 100;
                target.setProperty(42, target_att);
                break;
            case 26:
                bitmask1 = 44;
                target_att = value * target.getProperty(44) / 100;
                target.setProperty(44, target_att);
                break;
            case 27:
                bitmask1 = 45;
                target_att = value * target.getProperty(45) / 100;
                target.setProperty(45, target_att);
                break;
            case 28:
                bitmask1 = 36;
                target_att = value * target.getProperty(36) / 100;
                target.setProperty(36, target_att);
                break;
            case 29:
                bitmask1 = 37;
                target_att = value * target.getProperty(37) / 100;
                target.setProperty(37, target_att);
                break;
            case 30:
                bitmask1 = 38;
                target_att = value * target.getProperty(38) / 100;
                target.setProperty(38, target_att);
                break;
            case 31:
                bitmask1 = 39;
                target_att = value * target.getProperty(39) / 100;
                target.setProperty(39, target_att);
                break;
            case 32:
                bitmask1 = 40;
                target_att = value * target.getProperty(40) / 100;
                target.setProperty(40, target_att);
                break;
            case 33:
                bitmask1 = 41;
                target_att = value * target.getProperty(41) / 100;
                target.setProperty(41, target_att);
                break;
            case 34:
                bitmask1 = 48;
                target_att = value * target.getProperty(48) / 100;
                target.setProperty(48, target_att);
                break;
            case 35:
                bitmask1 = 49;
                target_att = value * target.getProperty(49) / 100;
                target.setProperty(49, target_att);
                break;
            case 37:
                bitmask1 = 51;
                target_att = value * target.getProperty(51) / 100;
                target.setProperty(51, target_att);
                break;
            case 38:
                bitmask1 = 53;
                target_att = value * target.getProperty(53) / 100;
                target.setProperty(53, target_att);
                break;
            case 39:
                bitmask1 = 52;
                target_att = value * target.getProperty(52) / 100;
                target.setProperty(52, target_att);
                break;
            case 40:
                bitmask1 = 54;
                target_att = value * target.getProperty(54) / 100;
                target.setProperty(54, target_att);
                break;
            case 41:
                bitmask1 = 55;
                target_att = value * target.getProperty(55) / 100;
                target.setProperty(55, target_att);
                break;
            case 42:
                bitmask1 = 56;
                target_att = value * target.getProperty(56) / 100;
                target.setProperty(56, target_att);
                break;
            case 43:
                bitmask1 = 57;
                target_att = value * target.getProperty(57) / 100;
                target.setProperty(57, target_att);
                break;
            case 44:
                bitmask1 = 58;
                target_att = value * target.getProperty(58) / 100;
                target.setProperty(58, target_att);
                break;
            case 45:
                bitmask1 = 59;
                target_att = value * target.getProperty(59) / 100;
                target.setProperty(59, target_att);
                break;
            case 46:
                bitmask1 = 46;
                target_att = value * target.getProperty(46) / 100;
                target.setProperty(46, target_att);
                break;
            case 47:
                bitmask1 = 60;
                target_att = value * target.getProperty(60) / 100;
                target.setProperty(60, target_att);
                break;
            case 48:
                bitmask1 = 61;
                target_att = value * target.getProperty(61) / 100;
                target.setProperty(61, target_att);
                break;
            case 49: // HP 固定值
                bitmask1 = 2;
                // Flat HP amount, negative for damage. When an Action other than kind 30 is
                // present and applyRestraint reports a shield for a negative amount, the case
                // stops here: HP is left alone, but bitmask1 is already 2, so a Charm can still be
                // added below.
                target_att = value;
                // 护盾抵挡伤害
                if (actionData != null && actionData.kind != 30 && applyRestraint(target, target_att, effectVec))
                    break;
                // Only healing is halved under buff bit 2, rounding toward zero, so 101 becomes
                // 50; damage is not halved.
                if (target_att > 0 && target.hasBuff(bitFlag(2)))
                    target_att /= 2;

                // applyDelayedStatus can fail here only for a dead target, since target is known
                // to be non-null. Then the HP change is skipped, applyPendingEffect may still
                // attach a Charm, and the method returns without reaching the shared Charm step.
                if (applyDelayedStatus(target, 2, target_att, interval, effectVec)) {
                    battle.onHpChanged(target, null);
                } else {
                    applyPendingEffect(duration, 2, target_att, effectType, target, battle, interval);
                    return;
                }
                break;
            case 50: // HP 百分比
                bitmask1 = 2;
                // The amount is value percent of property 29: value -10 on 500 gives -50.
                target_att = value * target.getProperty(29) / 100;

                if (actionData != null && actionData.kind != 30 && applyRestraint(target, target_att, effectVec))
                    break;
                if (target_att < 0) {
                    // 伤害按千分比减免，上限700
                    int tmp = Match.getDamageReduction(target);
                    if (source != null && target != source) tmp -= source.getProperty(205);
                    if (tmp > 700) tmp = 700;
                    if (tmp > 0) {
                        target_att -= target_att * tmp / 1000;
                        if (target_att > 0) target_att = 0;
                    }
                }
                // Halving of healing runs after reduction, which touches only negative amounts and
                // keeps them at or below zero, so the two never apply to the same amount.
                if (target_att > 0 && target.hasBuff(bitFlag(2))) {
                    target_att /= 2;
                }

                // Same success and fallback handling as the flat HP case.
                if (applyDelayedStatus(target, 2, target_att, interval, effectVec)) {
                    battle.onHpChanged(target, null);
                } else {
                    applyPendingEffect(duration, 2, target_att, effectType, target, battle, interval);
                    return;
                }
                break;
            case 51: // MP 固定值
                bitmask1 = 3;
                target_att = value;

                // MP goes to property 3 and is halved under buff bit 1 instead of bit 2; the MP
                // cases skip the shield and damage-reduction steps and do not call onHpChanged.
                if (target_att > 0 && target.hasBuff(bitFlag(1))) {
                    target_att /= 2;
                }

                if (!applyDelayedStatus(target, 3, target_att, interval, effectVec)) {
                    applyPendingEffect(duration, 3, target_att, effectType, target, battle, interval);
                    return;
                }
                break;
            case 52: // MP 百分比
                bitmask1 = 3;
                // Percent MP uses property 30 as its base, as percent HP uses 29: value 25 on 200
                // gives 50.
                target_att = value * target.getProperty(30) / 100;

                if (target_att > 0 && target.hasBuff(bitFlag(1))) {
                    target_att /= 2;
                }

                if (!applyDelayedStatus(target, 3, target_att, interval, effectVec)) {
                    applyPendingEffect(duration, 3, target_att, effectType, target, battle, interval);
                    return;
                }
                break;
            // 固定值类
            case 53:
                // Cases 53 to 78 mirror the percent cases key for key, 53 pairing with 23 and 78
                // with 48, again with no 66, but pass value itself to setProperty instead of a
                // percentage.
                bitmask1 = 31;
                target_att = value;
                target.setProperty(31, target_att);
                break;
            case 54:
                bitmask1 = 43;
                target_att = value;
                target.setProperty(43, target_att);
                break;
            case 55:
                bitmask1 = 42;
                target_att = value;
                target.setProperty(42, target_att);
                break;
            case 56:
                bitmask1 = 44;
                target_att = value;
                target.setProperty(44, target_att);
                break;
            case 57:
                bitmask1 = 45;
                target_att = value;
                target.setProperty(45, target_att);
                break;
            case 58:
                bitmask1 = 36;
                target_att = value;
                target.setProperty(36, target_att);
                break;
            case 59:
                bitmask1 = 37;
                target_att = value;
                target.setProperty(37, target_att);
                break;
            case 60:
                bitmask1 = 38;
                target_att = value;
                target.setProperty(38, target_att);
                break;
            case 61:
                bitmask1 = 39;
                target_att = value;
                target.setProperty(39, target_att);
                break;
            case 62:
                bitmask1 = 40;
                target_att = value;
                target.setProperty(40, target_att);
                break;
            case 63:
                bitmask1 = 41;
                target_att = value;
                target.setProperty(41, target_att);
                break;
            case 64:
                bitmask1 = 48;
                target_att = value;
                target.setProperty(48, target_att);
                break;
            case 65:
                bitmask1 = 49;
                target_att = value;
                target.setProperty(49, target_att);
                break;
            case 67:
                bitmask1 = 51;
                target_att = value;
                target.setProperty(51, target_att);
                break;
            case 68:
                bitmask1 = 53;
                target_att = value;
                target.setProperty(53, target_att);
                break;
            case 69:
                bitmask1 = 52;
                target_att = value;
                target.setProperty(52, target_att);
                break;
            case 70:
                bitmask1 = 54;
                target_att = value;
                target.setProperty(54, target_att);
                break;
            case 71:
                bitmask1 = 55;
                target_att = value;
                target.setProperty(55, target_att);
                break;
            case 72:
                bitmask1 = 56;
                target_att = value;
                target.setProperty(56, target_att);
                break;
            case 73:
                bitmask1 = 57;
                target_att = value;
                target.setProperty(57, target_att);
                break;
            case 74:
                bitmask1 = 58;
                target_att = value;
                target.setProperty(58, target_att);
                break;
            case 75:
                bitmask1 = 59;
                target_att = value;
                target.setProperty(59, target_att);
                break;
            case 76:
                bitmask1 = 46;
                target_att = value;
                target.setProperty(46, target_att);
                break;
            case 77:
                bitmask1 = 60;
                target_att = value;
                target.setProperty(60, target_att);
                break;
            case 78:
                bitmask1 = 61;
                target_att = value;
                target.setProperty(61, target_att);
                break;
            case 79: // 清除目标状态
                // bitmask1 90 is the Charm key for this case; only the low byte of value reaches
                // removeBuff, so values from -128 to 127 arrive unchanged.
                bitmask1 = 90;
                target_att = value;
                target.removeBuff((byte) value);
                break;
            case 80: // 复活
                // Revival succeeds only on a dead target that is not under buff bit 30. Otherwise
                // the method ends with no charm. HP and MP are both set to value, and a zero value
                // leaves MP untouched, because applyStatusCharge skips a zero MP value.
                if (!applyStatusCharge(target, value, value, interval, effectVec)) {
                    return;
                }
                break;

            case 97: // 复活并按百分比恢复 HP 与 MP
                // Percent revival computes HP and MP from properties 29 and 30: value 50 with 400
                // and 120 gives 200 and 60, and a zero MP result leaves MP as it was. bitmask1
                // stays -1 here and in case 80, so neither revival case adds a Charm even when
                // duration is positive.
                int aug = value;
                if (!applyStatusCharge(target, aug * target.getProperty(29) / 100, aug * target.getProperty(30) / 100, interval, effectVec)) {
                    return;
                }
                break;

            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 174:
                // 按武器类型增加攻击次数
                int weap = target.getWeaponType();
                if (bitmask == 122 && weap != 13 && weap != 14) {
                    return;
                }
                if (bitmask == 123 && weap != 15 && weap != 16) {
                    return;
                }
                if (bitmask == 124 && weap != 17 && weap != 18) {
                    return;
                }
                if (bitmask == 125 && weap != 20) {
                    return;
                }
                if (bitmask == 126 && weap != 19) {
                    return;
                }
                if (bitmask == 174 && weap != 34) {
                    return;
                }
                if (bitmask == 127 && weap != -401) {
                    return;
                }
                if (bitmask == 128) {
                    if (weap != 21 && weap != 22 && weap != 23) {
                        return;
                    }
                }
                if (bitmask == 129 && weap != 24) {
                    return;
                }

                // Every bitmask that passes its weapon test sends value to property 35 and records
                // 35 as the Charm key.
                bitmask1 = 35;
                target_att = value;
                target.setProperty(35, target_att);
                break;

            case 178: // 护盾免伤
                // Shield case with Charm key 250; tempchar_att keeps the shield value read before
                // setProperty changes anything.
                target_att = value;
                tempchar_att = target.shieldValue;
                bitmask1 = 250;
                if (target_att < 0 && tempchar_att + target_att <= 0
                        && target.hasFlag(1073741824)) {
                    // When a negative value would bring the shield to zero or below and the
                    // target's flag 1073741824 is set, the amount shrinks by one in size: shield
                    // 10 and value -10 give -9.
                    target_att += 1;
                }
                target.setProperty(bitmask1, target_att);
                break;
        }

        // The Charm step needs a positive duration and a chosen property, and is skipped when both
        // the amount and effectType are 0, e.g. a percent case whose base property is 0 with no
        // status attached.
        if (duration > 0 && bitmask1 >= 0) {
            if (target_att == 0 && effectType == 0) return;

            // The stored duration is one less than requested, so duration 1 gives a Charm with 0
            // and duration 3 one with 2; the later byte cast keeps only the low eight bits, so
            // requests above 128 wrap.
            duration--;
            // The Charm's last argument defaults to the target's charmBase; only the shield case
            // replaces it.
            int temp_toPercent2 = target.charmBase;

            if (bitmask == 178) {
                // 检查护盾是否有效
                if (target_att < 0 && target.hasFlag(1073741824)) {
                    // For a negative shield amount with the flag set, tempchar_att becomes the
                    // shield read before setProperty minus one, and the last argument becomes
                    // target.shieldValue read now, after setProperty, minus that number.
                    tempchar_att--;
                    temp_toPercent2 = target.shieldValue - tempchar_att;
                }
            }
            // bitmask1 and interval are narrowed to short and effectType to byte, so values
            // outside those ranges wrap.
            target.addCharm(new Charm(battle, (short) bitmask1, target_att, (byte) effectType,
                    (byte) duration, (short) interval, temp_toPercent2));
        }
    }

    /**
     * Fallback for an HP or MP change that could not be applied. It builds a Charm the same way as
     * the tail of applyEffect, with the same one-less duration and charmBase, but only for
     * effectType 30, so any other status is dropped entirely on this path.
     */
    private static void applyPendingEffect(int duration, int bitmask1, int target_att, int effectType, Player2 target, Match battle, int interval) {
        if (effectType != 30) return;
        if (duration > 0 && bitmask1 >= 0) {
            if (target_att == 0 && effectType == 0) return;

            duration--;
            int temp_toPercent2 = target.charmBase;
            target.addCharm(new Charm(battle, (short) bitmask1, target_att, (byte) effectType,
                    (byte) duration, (short) interval, temp_toPercent2));
        }
    }

    /**
     * Revives a dead unit. It returns false and changes nothing for a living unit or one under
     * buff bit 30. Otherwise it marks the unit revived, passes amount to property 2, queues a
     * Command2 of type 18 carrying amount and interval, and passes att2 to property 3 only when
     * att2 is not 0.
     */
    public static boolean applyStatusCharge(Player2 player, int amount, int att2, int interval, Vector effectVec) {
        if (!player.isDead()) {
            return false;
        }

        // 被驱逐时不可复活
        if (player.hasBuff(bitFlag(30))) {
            return false;
        }

        player.setRevived(true);

        player.setProperty(2, amount);

        // The command is built even when effectVec is null; it is then discarded.
        Command2 cmd = Command2.create(player.unitId, amount, 18, interval);

        if (effectVec != null) effectVec.addElement(cmd);

        if (att2 != 0) {
            player.setProperty(3, att2);
        }
        return true;
    }

    /**
     * Decides whether a shield takes a hit. It answers false for a null player, a non-negative
     * amount, or a shield value of zero or less. Otherwise it sets flag 1073741824 and queues a
     * Command2 with amount 0, of type 16386 when the flag was not yet set and 2 when it already
     * was, then returns true so the caller skips the HP change.
     */
    private static boolean applyRestraint(Player2 player, int amount, Vector effectVec) {
        if (player == null)
            return false;
        // 非伤害性效果
        if (amount >= 0)
            return false;

        // 护盾已耗尽
        if (player.shieldValue <= 0)
            return false;

        int cmdType = 2;
        // The flag is tested before setFlag so the first-hit type can be chosen; doing setFlag
        // first would make every call produce type 2.
        if (!player.hasFlag(1073741824)) {
            cmdType = 16386;
        }
        player.setFlag(true, 1073741824);

        Command2 cmd = Command2.create(false, player.unitId, 0, cmdType, 0);

        if (effectVec != null) effectVec.addElement(cmd);

        return true;
    }

    /**
     * The property change is applied at once; this is applyModifier with extra set to false.
     */
    public static boolean applyDelayedStatus(Player2 player, int bitmask, int amount, int interval, Vector effectVec) {
        return applyModifier(player, bitmask, amount, interval, effectVec, false);
    }

    /**
     * Applies amount to one property of a living unit and records a Command2 for it. Returns false
     * and changes nothing for a null or dead player; otherwise returns true, even when effectVec
     * is null and the command is dropped.
     */
    public static boolean applyModifier(Player2 player, int bitmask, int amount, int interval, Vector effectVec, boolean extra) {
        if (player == null) return false;
        if (player.isDead()) return false;

        player.setProperty(bitmask, amount);

        // Command type is 2 for property 2, 10 for property 2 when the unit reports
        // showsHpPercent, and 66 for every other property.
        int cmdType = 2;
        if (bitmask == 2) {
            if (player.showsHpPercent()) {
                cmdType = 10;
            }
        } else {
            cmdType = 66;
        }
        Command2 cmd = Command2.create(extra, player.unitId, amount, cmdType, interval);
        if (effectVec != null) effectVec.addElement(cmd);
        return true;
    }

    /**
     * Returns true for effect ids 49 to 52, which it hands to addAttributeBonus for property 2 or
     * 3; 50 and 52 are the percent forms, based on properties 29 and 30. Any other id, a null
     * player, or an id of 0 or below returns false with no change.
     */
    public static boolean applyPercentEffect(Player2 player, int effectId, short value) {
        if (player == null)
            return false;

        if (effectId <= 0)
            return false;

        switch (effectId) {

            case 49: // 加血(固定值)
                addAttributeBonus(player, 2, value, false, -1);
                return true;

            case 50: // 加血(百分比)
                addAttributeBonus(player, 2, value, true, 29);
                return true;

            case 51: // 加蓝(固定值)
                addAttributeBonus(player, 3, value, false, -1);
                return true;

            case 52: // 加蓝(百分比)
                addAttributeBonus(player, 3, value, true, 30);
                return true;

            default:
                return false;
        }
    }

    /**
     * Applies one property change to the player, the player's pet, every non-null member from
     * getMembers, and each member's pet. With flag set, each unit's amount is value percent of its
     * own keyBonus property, so value 10 gives 50 to a unit with 500 and 20 to one with 200. With
     * flag clear, keyBonus is not read, so callers can pass -1.
     */
    public static void addAttributeBonus(Player2 player, int key, int value, boolean flag, int keyBonus) {
        if (player == null) return;
        player.setProperty(key, flag ? value * player.getProperty(keyBonus) / 100 : value);
        Unit lord = player.getPet();
        if (lord != null) {
            lord.setProperty(key, flag ? value * lord.getProperty(keyBonus) / 100 : value);
        }

        // A null array skips the loop; each member is cast to Hero, so a member of another Unit
        // type throws ClassCastException.
        Unit[] troop = player.getMembers();
        if (troop != null) {
            for (int i = 0; i < troop.length; i++) {
                Hero soldier = (Hero) troop[i];
                if (soldier == null) continue;
                soldier.setProperty(key, flag ? value * soldier.getProperty(keyBonus) / 100 : value);

                Unit hero = soldier.getPet();
                if (hero != null) {
                    hero.setProperty(key, flag ? value * hero.getProperty(keyBonus) / 100 : value);
                }
            }
        }
    }

    /**
     * Plain text, no bonus, no source, so id 82 omits the physical or magic word.
     */
    public static String describePower(int typeId, short value) {
        return describePowerWithSource(typeId, value, null);
    }

    public static String describePowerWithSource(int typeId, short value, Object source) {
        return buildPowerText(typeId, value, (short) 0, source, true);
    }

    /**
     * Lets the caller add a bonus shown in brackets and choose whether that bracket is colorized;
     * no source is passed.
     */
    public static String describePowerWithBonus(int typeId, short primaryValue, short bonusValue, boolean plainText) {
        return buildPowerText(typeId, primaryValue, bonusValue, null, plainText);
    }

    /**
     * Builds one display line for an effect id. The number printed is primaryValue followed by the
     * bonus bracket, while the choice of the plus-sign form uses primaryValue + bonusValue. Ids
     * with no case produce an unknown-power label with the id and the sum, so the method never
     * returns null.
     */
    private static String buildPowerText(int typeId, short primaryValue, short bonusValue, Object source, boolean plainText) {
        StringBuffer buffer = new StringBuffer();
        String bonusSuffix = null;

        // The bracket shows the bonus magnitude: 5 gives (+5), -5 gives (5) with the sign dropped,
        // and 0 gives nothing.
        if (bonusValue > 0) {
            bonusSuffix = "(+" + bonusValue + ")";
        } else if (bonusValue < 0) {
            bonusSuffix = "(" + (-bonusValue) + ")";
        } else {
            bonusSuffix = "";
        }

        // Only the bracket is colorized, not the main number.
        if (!plainText) {
            bonusSuffix = ColorText.colorize(bonusSuffix, 0xB0A67A);
        }

        // Java promotes the shorts to int, so the sum cannot overflow. With primary 12 and bonus
        // -3, valueExp is 12(3) while adjustedValue is 9.
        int adjustedValue = primaryValue + bonusValue;
        String valueExp = primaryValue + bonusSuffix;
        // negativeValueExp flips the sign of the primary number only, for wordings that already
        // say the stat goes down: primary -20 with no bonus prints as 20.
        String negativeValueExp = -primaryValue + bonusSuffix;

        switch (typeId) {
            case 1: // 力量
                // Most cases follow this pattern: a non-negative sum prints the label, a plus sign
                // and valueExp; otherwise valueExp follows the label directly and its own minus
                // sign shows, so 10 gives Sức Mạnh+10 and -5 gives Sức Mạnh-5. The even ids from 2
                // to 14 add a percent sign.
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sức Mạnh+" + valueExp;
                }
                return "Sức Mạnh" + valueExp;
            case 2: // 力量
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sức Mạnh+" + valueExp + "%";
                }
                return "Sức Mạnh" + valueExp + "%";
            case 3: // 体力
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thể Lực+" + valueExp;
                }
                return "Thể Lực" + valueExp;
            case 4: // 体力
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thể Lực+" + valueExp + "%";
                }
                return "Thể Lực" + valueExp + "%";
            case 5: // 敏捷
                if ((primaryValue + bonusValue) >= 0) {
                    return "Nhanh Nhẹn+" + valueExp;
                }
                return "Nhanh Nhẹn" + valueExp;
            case 6: // 敏捷
                if ((primaryValue + bonusValue) >= 0) {
                    return "Nhanh Nhẹn+" + valueExp + "%";
                }
                return "Nhanh Nhẹn" + valueExp + "%";
            case 7: // 智力
                if ((primaryValue + bonusValue) >= 0) {
                    return "Trí Lực+" + valueExp;
                }
                return "Trí Lực" + valueExp;
            case 8: // 智力
                if ((primaryValue + bonusValue) >= 0) {
                    return "Trí Lực+" + valueExp + "%";
                }
                return "Trí Lực" + valueExp + "%";
            case 9:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Cảm Trí+" + valueExp;
                }
                return "Cảm Trí" + valueExp;
            case 10:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Cảm Trí+" + valueExp + "%";
                }
                return "Cảm Trí" + valueExp + "%";
            case 11: // 生命上限
                if ((primaryValue + bonusValue) >= 0) {
                    return "HP Tối Đa+" + valueExp;
                }
                return "HP Tối Đa" + valueExp;
            case 12: // 生命上限
                if ((primaryValue + bonusValue) >= 0) {
                    return "HP Tối Đa+" + valueExp + "%";
                }
                return "HP Tối Đa" + valueExp + "%";
            case 13: // 魔法上限
                if ((primaryValue + bonusValue) >= 0) {
                    return "MP Tối Đa+" + valueExp;
                }
                return "MP Tối Đa" + valueExp;
            case 14: // 魔法上限
                if ((primaryValue + bonusValue) >= 0) {
                    return "MP Tối Đa+" + valueExp + "%";
                }
                return "MP Tối Đa" + valueExp + "%";
            case 23:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Tốc Độ Ra Đòn+" + valueExp + "%";
                }
                return "Tốc Độ Ra Đòn" + valueExp + "%";
            case 24: // 命中
                if ((primaryValue + bonusValue) >= 0) {
                    return "Chuẩn Xác+" + valueExp + "%";
                }
                return "Chuẩn Xác" + valueExp + "%";
            case 25: // 闪避
                if ((primaryValue + bonusValue) >= 0) {
                    return "Tránh Né +" + valueExp + "%";
                }
                return "Tránh Né" + valueExp + "%";
            case 26:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Chuẩn Ma Pháp+" + valueExp + "%";
                }
                return "Chuẩn Ma Pháp" + valueExp + "%";
            case 27: // 暴击
                if ((primaryValue + bonusValue) >= 0) {
                    return "Chí Mạng+" + valueExp + "%";
                }
                return "Chí Mạng" + valueExp + "%";
            case 28: // 力斩
                if ((primaryValue + bonusValue) >= 0) {
                    return "Lực Chém+" + valueExp + "%";
                }
                return "Lực Chém" + valueExp + "%";
            case 29: // 力刺
                if ((primaryValue + bonusValue) >= 0) {
                    return "Lực Đâm+" + valueExp + "%";
                }
                return "Lực Đâm" + valueExp + "%";
            case 30: // 魔攻
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ma Công+" + valueExp + "%";
                }
                return "Ma Công" + valueExp + "%";
            case 31: // 防斩
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phòng Chém+" + valueExp + "%";
                }
                return "Phòng Chém" + valueExp + "%";
            case 32: // 防刺
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phòng Đâm+" + valueExp + "%";
                }
                return "Phòng Đâm" + valueExp + "%";
            case 33: // 魔防
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ma Thủ+" + valueExp + "%";
                }
                return "Ma Thủ" + valueExp + "%";
            case 34: // 异免
                if ((primaryValue + bonusValue) >= 0) {
                    return "Kháng Trạng Thái cơ bản+" + valueExp + "%";
                }
                return "Kháng Trạng Thái cơ bản" + valueExp + "%";
            case 35: // 攻免
                if ((primaryValue + bonusValue) >= 0) {
                    return "Miễn Sát Thương+" + valueExp + "%";
                }
                return "Miễn Sát Thương" + valueExp + "%";
            case 37:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Đỡ Đòn+" + valueExp + "%";
                }
                return "Đỡ Đòn" + valueExp + "%";
            case 38:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thấu Rõ+" + valueExp + "%";
                }
                return "Thấu Rõ" + valueExp + "%";
            case 39:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phá Giáp+" + valueExp + "%";
                }
                return "Phá Giáp" + valueExp + "%";
            case 40:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thuẫn Pháp Lực+" + valueExp + "%";
                }
                return "Thuẫn Pháp Lực" + valueExp + "%";
            case 41:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phản Kích+" + valueExp + "%";
                }
                return "Phản Kích" + valueExp + "%";
            case 42:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phản Ma+" + valueExp + "%";
                }
                return "Phản Ma" + valueExp + "%";
            case 43: // 吸血
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hút HP+" + valueExp + "%";
                }
                return "Hút HP+" + valueExp + "%";
            case 44: // 吸蓝
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hút MP+" + valueExp + "%";
                }
                return "Hút MP" + valueExp + "%";
            case 45: // 穿魔
                if ((primaryValue + bonusValue) >= 0) {
                    return "Xuyên Ma Pháp+" + valueExp + "%";
                }
                return "Xuyên Ma Pháp" + valueExp + "%";
            case 46:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ép Chuẩn Xác+" + valueExp + "%";
                }
                return "Ép Chuẩn Xác" + valueExp + "%";
            case 47:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Mỗi hiệp tự động gây sát thương+" + valueExp + "%HP";
                }
                // Ids 47, 48, 50 and 52 switch wording by sign and print a negative amount as its
                // magnitude, so primary -3 on id 47 ends in 3%HP.
                return "Mỗi hiệp tự động gây sát thương" + negativeValueExp + "%HP";
            case 48:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Mỗi hiệp tự động gây sát thương+" + valueExp + "%MP";
                }
                return "Mỗi hiệp tự động gây sát thương" + negativeValueExp + "%MP";
            case 49:
                if ((primaryValue + bonusValue) >= 0) {
                    return "HP+" + valueExp;
                }
                return "HP" + valueExp;
            case 50:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi phục điểm HP lớn nhất +" + valueExp + "%";
                }
                return "Trừ điểm HP lớn nhất" + negativeValueExp + "%";
            case 51:
                if ((primaryValue + bonusValue) >= 0) {
                    return "MP+" + valueExp;
                }
                return "MP" + primaryValue;
            case 52:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi phục điểm MP lớn nhất +" + valueExp + "%";
                }
                return "Trừ điểm MP lớn nhất" + negativeValueExp + "%";
            case 53:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Tốc Độ Ra Đòn+" + valueExp;
                }
                return "Tốc Độ Ra Đòn" + valueExp;
            case 54:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Chuẩn Xác+" + valueExp;
                }
                return "Chuẩn Xác" + valueExp;
            case 55:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Tránh Né +" + valueExp;
                }
                return "Tránh Né " + valueExp;
            case 56:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Chuẩn Ma Pháp+" + valueExp;
                }
                return "Chuẩn Ma Pháp" + valueExp;
            case 57:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Điểm Chí Mạng+" + valueExp;
                }
                return "Điểm Chí Mạng" + valueExp;
            case 58:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Lực Chém+" + valueExp;
                }
                return "Lực Chém" + valueExp;
            case 59:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Lực Đâm+" + valueExp;
                }
                return "Lực Đâm" + valueExp;
            case 60:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ma Công+" + valueExp;
                }
                return "Ma Công" + valueExp;
            case 61: // 防斩
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phòng Chém+" + valueExp;
                }
                return "Phòng Chém" + valueExp;
            case 62: // 防刺
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phòng Đâm+" + valueExp;
                }
                return "Phòng Đâm" + valueExp;
            case 63: // 魔防
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ma Thủ+" + valueExp;
                }
                return "Ma Thủ" + valueExp;
            case 64: // 异免
                if ((primaryValue + bonusValue) >= 0) {
                    return "Kháng Trạng Thái+" + valueExp;
                }
                return "Kháng Trạng Thái" + valueExp;
            case 65: // 攻免
                if ((primaryValue + bonusValue) >= 0) {
                    return "Miễn Sát Thương+" + valueExp;
                }
                return "Miễn Sát Thương" + valueExp;
            case 67:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Đỡ Đòn+" + valueExp;
                }
                return "Đỡ Đòn" + valueExp;
            case 68:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thấu Rõ+" + valueExp;
                }
                return "Thấu Rõ" + valueExp;
            case 69:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phá Giáp" + valueExp;
                }
                return "Phá Giáp" + valueExp;
            case 70:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thuẫn Pháp Lực+" + valueExp;
                }
                return "Thuẫn Pháp Lực" + valueExp;
            case 71:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phản Kích+" + valueExp;
                }
                return "Phản Kích" + valueExp;
            case 72:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phản Ma+" + valueExp;
                }
                return "Phản Ma" + valueExp;
            case 73: // 吸血
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hút HP cơ bản+" + valueExp;
                }
                return "Hút HP cơ bản" + valueExp;
            case 74: // 吸蓝
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hút MP cơ bản+" + valueExp;
                }
                return "Hút MP cơ bản" + valueExp;
            case 75: // 穿魔
                if ((primaryValue + bonusValue) >= 0) {
                    return "Xuyên Ma Pháp+" + valueExp;
                }
                return "Xuyên Ma Pháp" + valueExp;
            case 76:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ép Chuẩn Xác cơ bản+" + valueExp;
                }
                return "Ép Chuẩn Xác cơ bản" + valueExp;
            case 77:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Mỗi hiệp tự hồi HP+" + valueExp;
                }
                return "Mỗi hiệp tự hồi HP" + valueExp;
            case 78:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Mỗi hiệp tự trừ MP+" + valueExp;
                }
                return "Mỗi hiệp tự trừ MP" + valueExp;
            case 79:
                // Ids 79 and 88 treat the sum as a buff index and print its name through
                // getBuffName, which falls back to a buffer_ placeholder for an unknown index.
                return "Xóa mục tiêu" + getBuffName(adjustedValue) + "Trạng thái";
            case 80:
                // Id 80 states one value for both HP and MP, as case 80 of applyEffect passes
                // value for both.
                return "Trong chiến đấu hồi sinh và hồi HP và MP" + valueExp + "Điểm";
            case 81:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương đi kèm kĩ năng +" + valueExp;
                }
                return "Sát thương đi kèm kĩ năng " + valueExp;
            case 82:
                buffer.append("Đi kèm kĩ năng");
                // The physical or magic word appears only when source is an Action: attackType 4
                // or 5 picks magic and any other type physical; with no Action the word is left
                // out.
                if (source != null && source instanceof Action) {
                    Action psdata = (Action) source;
                    if (psdata.attackType == 4 || psdata.attackType == 5) {
                        buffer.append("Ma Pháp");
                    } else {
                        buffer.append("Vật Lý");
                    }
                }
                buffer.append("Chuẩn Xác" + ((adjustedValue >= 0) ? ("+" + valueExp) : ("" + valueExp)));
                return buffer.toString();
            case 84:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Điểm Chí Mạng đi kèm+" + valueExp;
                }
                return "Điểm Chí Mạng đi kèm" + valueExp;
            case 85:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Ép Chuẩn Xác đi kèm+" + valueExp + "%";
                }
                return "Ép Chuẩn Xác đi kèm" + valueExp + "%";
            case 86:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua +" + valueExp + "điểm Pháp Thủ của mục tiêu";
                }
                return "Bỏ qua" + valueExp + "điểm Pháp Thủ của mục tiêu";
            case 87:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua " + valueExp + "điểm Thủ Vật Lý của mục tiêu";
                }
                return "Phá Giáp đi kèm kĩ năng" + valueExp + "điểm Thủ Vật Lý";
            case 88:
                return "Xóa" + getBuffName(adjustedValue) + "Trạng thái";
            case 89:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương trân thú+" + valueExp + "%";
                }
                return "Sát thương trân thú" + valueExp + "%";
            case 90:
                if ((primaryValue + bonusValue) >= 0) {
                    return "HP Trân Thú Tối Đa+" + valueExp + "%";
                }
                return "HP Trân Thú Tối Đa" + valueExp + "%";
            case 91:
                if ((primaryValue + bonusValue) >= 0) {
                    return "MP Trân Thú Tối Đa+" + valueExp + "%";
                }
                return "MP Trân Thú Tối Đa" + valueExp + "%";
            case 92:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sức Mạnh Trân Thú+" + valueExp + "%";
                }
                return "Sức Mạnh Trân Thú" + valueExp + "%";
            case 93:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thể Lực Trân Thú+" + valueExp + "%";
                }
                return "Thể Lực Trân Thú" + valueExp + "%";
            case 94:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Nhanh Nhẹn Trân Thú+" + valueExp + "%";
                }
                return "Nhanh Nhẹn Trân Thú" + valueExp + "%";
            case 95:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Trí Lực Trân Thú+" + valueExp + "%";
                }
                return "Trí Lực Trân Thú" + valueExp + "%";
            case 96:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Cảm Trí Trân Thú+" + valueExp + "%";
                }
                return "Cảm Trí Trân Thú" + valueExp + "%";
            case 97:
                // Id 97 prints value as a percent, as case 97 of applyEffect restores that percent
                // of properties 29 and 30.
                return "Hồi sinh và hồi phục thể lực cùng pháp lực" + valueExp + "%";
            case 98:
                return "Sau chiến đấu, tự hồi HP và MP" + valueExp + "%";
            case 99:
                return "Mở" + valueExp + "Ô kho";
            case 100:
                return "Trực tiếp mở";
            case 101:
                return "Cần Khóa Vạn Năng";
            case 102:
                return "Cần Khóa Kì Bí";
            case 103:
                // Ids 103, 106, 108, 109, 111, 176 and 177 return an empty string, so callers get
                // no text rather than the unknown-power label.
                return "";
            case 104:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Tới bản đồ thế giới +" + valueExp;
                }
                return "Tới bản đồ thế giới" + valueExp;
            case 105:
                if ((primaryValue + bonusValue) >= 0) {
                    return "ToXY+" + valueExp;
                }
                return "ToXY " + valueExp;
            case 106:
                return "";
            case 107:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Cài lại nhiệm vụ+" + valueExp;
                }
                return "Cài lại nhiệm vụ" + valueExp;
            case 108:
                return "";
            case 109:
                return "";
            case 111:
                return "";
            case 112:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Danh hiệu+" + valueExp;
                }
                return "Danh hiệu" + valueExp;
            case 113:
                return valueExp + "% thay mục tiêu đỡ tấn công chém ";
            case 114:
                return valueExp + "% thay mục tiêu đỡ tấn công đâm ";
            case 115:
                return valueExp + "% thay mục tiêu đỡ tấn công ma pháp ";
            case 116:
                return valueExp + "% thay mục tiêu đỡ tấn công phù chú ";
            case 117:
                return valueExp + "% thay mục tiêu đỡ mọi tấn công ";
            case 118:
                return "Dùng xong, exp trân thú hiện tại dắt theo +" + valueExp;
            case 119:
                return "Dùng xong, exp nhân vật +" + valueExp;
            case 120:
                // Ids 120 and 167 print the sum as tenths: 15 gives 1.5 and 20 gives 2.0.
                return "Exp chiến đấu " + (adjustedValue / 10) + "." + (adjustedValue % 10) + " lần";
            case 121:
                return "Thuộc tính chưa giám định ";
            case 122:
                if ((primaryValue + bonusValue) >= 0) {
                    // Ids 122 to 129 and 174 are the same numbers applyEffect uses for its
                    // weapon-gated changes to property 35.
                    return "Số lần tấn công khi dùng kiếm+" + valueExp;
                }
                return "Số lần tấn công khi dùng kiếm" + valueExp;
            case 123:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng đao+" + valueExp;
                }
                return "Số lần tấn công khi dùng đao" + valueExp;
            case 124:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng vũ khí nặng+" + valueExp;
                }
                return "Số lần tấn công khi dùng vũ khí nặng" + valueExp;
            case 125:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng vũ khí dài+" + valueExp;
                }
                return "Số lần tấn công khi dùng vũ khí dài" + valueExp;
            case 126:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng trượng+" + valueExp;
                }
                return "Số lần tấn công khi dùng trượng" + valueExp;
            case 127:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi tay không+" + valueExp;
                }
                return "Số lần tấn công khi tay không" + valueExp;
            case 128:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng vũ khí tầm xa+" + valueExp;
                }
                return "Số lần tấn công khi dùng vũ khí tầm xa" + valueExp;
            case 129:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng vật tay cầm+" + valueExp;
                }
                return "Số lần tấn công khi dùng vật tay cầm" + valueExp;
            case 130:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Lần Tấn Công+" + valueExp;
                }
                return "Lần Tấn Công" + valueExp;
            case 131:
                return "Thuộc tính hợp thành";
            case 133:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí kiếm, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí kiếm, Độ Bền " + valueExp + "%";
            case 134:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương đao, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương đao, Độ Bền " + valueExp + "%";
            case 135:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí nặng, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí nặng, Độ Bền" + valueExp + "%";
            case 136:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí dài, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí dài, Độ Bền " + valueExp + "%";
            case 137:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí trượng, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí trượng, Độ Bền" + valueExp + "%";
            case 138:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương tay không+" + valueExp + "%";
                }
                return "Sát thương tay không" + valueExp + "%";
            case 139:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí tầm xa, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí tầm xa, Độ Bền " + valueExp + "%";
            case 140:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vật tay cầm, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vật tay cầm, Độ Bền" + valueExp + "%";
            case 141:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí, Độ Bền" + valueExp + "%";
            case 142:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Độ bền trang bị phòng cụ+" + valueExp + "%";
                }
                return "Độ bền trang bị phòng cụ" + valueExp + "%";
            case 145:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi HP+" + valueExp;
                }
                return "Hồi HP" + valueExp;
            case 146:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi HP+" + valueExp + "%";
                }
                return "Hồi HP" + valueExp + "%";
            case 147:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi MP+" + valueExp;
                }
                return "Hồi MP" + valueExp;
            case 148:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hồi MP+" + valueExp + "%";
                }
                return "Hồi MP" + valueExp + "%";
            case 149:
                // Ids 149 and 150 replace valueExp with Util.formatDecimal of the sum with 1 as
                // its second argument, so the bonus bracket is not shown.
                valueExp = Util.formatDecimal(adjustedValue, 1);
                if ((primaryValue + bonusValue) >= 0) {
                    return "Đi kèm hút HP+" + valueExp + "%";
                }
                return "Đi kèm hút HP" + valueExp + "%";
            case 150:
                valueExp = Util.formatDecimal(adjustedValue, 1);
                if ((primaryValue + bonusValue) >= 0) {
                    return "Đi kèm hút MP+" + valueExp + "%";
                }
                return "Đi kèm hút MP" + valueExp + "%";
            case 151:
                if ((primaryValue + bonusValue) >= 0) {
                    // Ids 151 to 154 and 156 word the effect as lowering the target's stat, so a
                    // positive sum prints a minus and a negative one prints a plus with the
                    // flipped number: -4 reads as the label with +4.
                    return "Phản Kích của mục tiêu-" + valueExp;
                }
                return "Phản Kích của mục tiêu+" + negativeValueExp;
            case 152:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Phản Ma của mục tiêu-" + valueExp;
                }
                return "Phản Ma của mục tiêu+" + negativeValueExp;
            case 153:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Đỡ Đòn của mục tiêu-" + valueExp;
                }
                return "Đỡ Đòn của mục tiêu+" + negativeValueExp;
            case 154:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Thấu Rõ của mục tiêu-" + valueExp;
                }
                return "Thấu Rõ của mục tiêu+" + negativeValueExp;
            case 155:
                // Id 155 formats the absolute sum, so the sign comes only from the plus or minus
                // in the wording.
                valueExp = Util.formatDecimal(Math.abs(adjustedValue), 1);
                if ((primaryValue + bonusValue) >= 0) {
                    return "Kháng Trạng Thái của mục tiêu-" + valueExp;
                }
                return "Kháng Trạng Thái của mục tiêu+" + valueExp;
            case 156:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Miễn Sát Thương của mục tiêu-" + valueExp;
                }
                return "Miễn Sát Thương của mục tiêu+" + negativeValueExp;
            case 157:
                return "Khi chủ nhân bị  tấn công chém ," + valueExp + "% chịu sát thương cho chủ nhân";
            case 158:
                return "Khi chủ nhân bị tấn công đâm," + valueExp + "% chịu sát thương cho chủ nhân";
            case 159:
                return "Khi chủ nhân bị tấn công ma pháp," + valueExp + "% chịu sát thương cho chủ nhân";
            case 160:
                return "Khi chủ nhân bị tấn công phù chú," + valueExp + "% chịu hiệu ứng tấn công cho chủ nhân ";
            case 161:
                return "Khi chủ nhận bị tấn công," + valueExp + "% chịu sát thương cho chủ nhân";
            case 162:
                return "Khi bị tấn công chém, trân thú dắt theo" + valueExp + "% chịu sát thương cho chủ nhân";
            case 163:
                return "Khi bị tấn công đâm, trân thú dắt theo" + valueExp + "% chịu sát thương cho chủ nhân";
            case 164:
                return "Khi bị tấn công ma pháp, trân thú dắt theo" + valueExp + "% chịu sát thương cho chủ nhân";
            case 165:
                return "Khi bị tấn công phù chú, trân thú dắt theo" + valueExp + "% chịu hiệu ứng tấn công cho chủ nhân ";
            case 166:
                return "Khi bị tấn công, trân thú dắt theo" + valueExp + "% chịu sát thương cho chủ nhân";
            case 167:
                return "Exp nhiệm vụ" + (adjustedValue / 10) + "." + (adjustedValue % 10) + "lần";
            case 168:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Phản Kích+" + valueExp;
                }
                return "Bỏ qua Phản Kích" + valueExp;
            case 169:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Phản Ma+" + valueExp;
                }
                return "Bỏ qua Phản Ma" + valueExp;
            case 170:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Đỡ Đòn+" + valueExp;
                }
                return "Bỏ qua Đỡ Đòn" + valueExp;
            case 171:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Thấu Rõ+" + valueExp;
                }
                return "Bỏ qua Thấu Rõ" + valueExp;
            case 172:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Kháng Trạng Thái+" + valueExp;
                }
                return "Bỏ qua Kháng Trạng Thái" + valueExp;
            case 173:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Bỏ qua Miễn Sát Thương+" + valueExp;
                }
                return "Bỏ qua Miễn Sát Thương" + valueExp;
            case 174:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Số lần tấn công khi dùng pháp bảo+" + valueExp;
                }
                return "Số lần tấn công khi dùng pháp bảo" + valueExp;
            case 175:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Sát thương vũ khí pháp khí, Độ Bền +" + valueExp + "%";
                }
                return "Sát thương vũ khí pháp khí, Độ Bền " + valueExp + "%";
            case 176:
            case 177:
                return "";
            case 178:
                if ((primaryValue + bonusValue) >= 0) {
                    return "Hộ thuẫn miễn thương+" + valueExp;
                }
                return "Hộ thuẫn miễn thương" + valueExp;
            default:
                // Unknown ids still give text built from the id and the sum, e.g. id 200 with
                // value 7 ends in power_200_7.
                return "Chưa biết power_" + typeId + "_" + adjustedValue;

        }
    }

    public static String getSkillTypeName(byte index) {
        // Returns the entry for an index inside the table and a skillType_ placeholder otherwise,
        // so a bad index shows in the text instead of throwing; the other getters with a prefix_
        // fallback work the same way. They read the table field directly, so between clears and
        // the next cinitclone they throw NullPointerException.
        if (index < 0 || index >= skillTypeNames.length) {
            return "skillType_" + index;
        }
        return skillTypeNames[index];
    }

    public static String getWeaponTypeName(byte index) {
        if (index < 0 || index >= weaponTypeNames.length) {
            return "weapon_" + index;
        }
        return weaponTypeNames[index];
    }

    public static int getSkillTier(byte typeValue) {
        // Tier buckets: 10 to 19, 31 and 32 give 1; 20 to 29, 33, 34 and 36 give 2; 30 gives 3; 35
        // gives 4; everything else, negatives and 0 to 9 included, gives 0.
        if ((typeValue >= 10 && typeValue <= 19) || typeValue == 31 ||
                typeValue == 32) {
            return 1;
        } else if ((typeValue >= 20 && typeValue <= 29) || typeValue == 33 ||
                typeValue == 34 || typeValue == 36) {
            return 2;
        } else if (typeValue == 30) {
            return 3;
        } else if (typeValue == 35) {
            return 4;
        } else {
            return 0;
        }
    }

    // 返回范围内的目标数，-1 表示全体
    public static int getSkillRange(byte typeValue) {
        // The counts line up with skillAreaNames at the same index: entry 3 names a three-unit
        // area and returns 3, and the whole-side entries 9, 19 and 29 return -1. Ids not listed,
        // including 0, 10, 20 and 30 to 35, count as a single target.
        switch (typeValue) {
            case 1:
            case 2:
            case 11:
            case 12:
            case 21:
            case 22:
            case 38:
                return 2;
            case 3:
            case 13:
            case 23:
                return 3;
            case 4:
            case 6:
            case 7:
            case 14:
            case 16:
            case 17:
            case 24:
            case 26:
            case 27:
                return 4;
            case 5:
            case 15:
            case 25:
                return 5;
            case 8:
            case 18:
            case 28:
                return 6;
            case 9:
            case 19:
            case 29:
            case 36:
            case 37:
                return -1;
            default:
                return 1;
        }
    }

    public static String getSkillAreaName(int index) {
        if (index < 0 || index >= skillAreaNames.length) {
            return "skillArea_" + index;
        }
        return skillAreaNames[index];
    }

    public static String getRarityName(byte id, boolean flag) {
        // An out-of-range id returns a constant label rather than a placeholder, the same text as
        // entry 0 of levelRangeNames and equipTypeNames; with flag set, id 1 swaps its table entry
        // for an alternate label.
        if (id < 0 || id >= rarityNames.length) {
            return "Tất cả";
        }
        if (flag && id == 1) {
            return "Ưu tú";
        }
        return rarityNames[id];
    }

    public static int getColorByTier(int tier) {
        // RGB colors for tiers 0 to 4; any other tier gets white, 0xFFFFFF.
        switch (tier) {
            case 0: //普通
                return 0xE5E5E5;
            case 1://精良
                return 0x4BF842;
            case 2://稀有
                return 0x42ADF8;
            case 3://史诗
                return 0xFFA500;
            case 4://传说
                return 0xC63BE9;
            default://未知
                return 0xFFFFFF;
        }
    }

    public static String getItemTypeName(byte index) {
        if (index < 0 || index >= itemTypeNames.length) {
            return "itemtype_" + index;
        }
        return itemTypeNames[index];
    }

    public static boolean isPairExcluded(int id1, int id2) {
        // Returns true only when at least one id is 0 or below, or at least one is 24, and in
        // addition one of the two is 13, 15, 17 or 21. So (24, 13), (0, 21) and (-1, 15) give
        // true, while (24, 24), (13, 15) and any pair of two negative ids give false.
        if (GameTables.bothNegative(id1, id2)) {
            return false;
        }
        if (id1 > 0 && id2 > 0 && id1 != 24 && id2 != 24) {
            return false;
        }

        if (isSpecialKind(id1) || isSpecialKind(id2)) {
            return true;
        }

        return false;
    }

    private static boolean isSpecialKind(int id1) {
        // Matches only positive ids 13, 15, 17 and 21; anything 0 or below is rejected before the
        // comparisons.
        if (id1 > 0) {
            if ((id1 == 13)
                    || (id1 == 15)
                    || (id1 == 17)
                    || (id1 == 21)
                    || (id1 == 17)) {
                return true;
            }
        }

        return false;
    }

    public static boolean bothNegative(int id1, int id2) {
        if (id1 < 0 && id2 < 0) {
            return true;
        }
        return false;
    }

    public static boolean isGroupA(int id1, int id2) {
        // The group tests each ask whether either id of a pair is one of two values: A is 13 or
        // 14, B 15 or 16, C 17 or 18, D 21 or 22. The ids are tested separately, so a pair such as
        // (13, 16) satisfies both A and B.
        if (hasId13(id1, id2) || hasId14(id1, id2)) {
            return true;
        }
        return false;
    }

    public static boolean isGroupB(int id1, int id2) {
        if (hasId15(id1, id2) || hasId16(id1, id2)) {
            return true;
        }
        return false;
    }

    public static boolean isGroupC(int id1, int id2) {
        boolean hasId17 = (17 == id1) || (17 == id2);
        if (hasId17 || hasId18(id1, id2)) {
            return true;
        }
        return false;
    }

    public static boolean isGroupD(int id1, int id2) {
        boolean hasId21 = (21 == id1) || (21 == id2);
        if (hasId21 || hasId22(id1, id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId20(int id1, int id2) {
        // The hasIdNN helpers are symmetric: each is true when either argument equals the number
        // in its name.
        if ((20 == id1) || (20 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId13(int id1, int id2) {
        if ((13 == id1) || (13 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId14(int id1, int id2) {
        if ((14 == id1) || (14 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId15(int id1, int id2) {
        if ((15 == id1) || (15 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId16(int id1, int id2) {
        if ((16 == id1) || (16 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId18(int id1, int id2) {
        if ((18 == id1) || (18 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId22(int id1, int id2) {
        if ((22 == id1) || (22 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId23(int id1, int id2) {
        if ((23 == id1) || (23 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId19(int id1, int id2) {
        if ((19 == id1) || (19 == id2)) {
            return true;
        }
        return false;
    }

    public static boolean hasId34(int id1, int id2) {
        if ((34 == id1) || (34 == id2)) {
            return true;
        }
        return false;
    }

    public static String getSexName(byte index) {
        if (index < 0 || index >= sexNames.length) {
            return "sex_" + index;
        }
        return sexNames[index];
    }

    public static String getRaceName(int index) {
        if (index < 0 || index >= raceNames.length) {
            return "race_" + index;
        }
        return raceNames[index];
    }

    public static String getJobName(byte index) {
        if (index < 0 || index >= jobNames.length) {
            return "job_" + index;
        }
        return jobNames[index];
    }

    public static String getJobInfo(byte index) {
        if (index < 0 || index >= jobInfoTexts.length) {
            return "jobinfo_" + index;
        }
        return jobInfoTexts[index];
    }

    public static byte getPairValue(int rowIndex, int columnIndex) {
        // Both indices are bounds-checked and a null row is tolerated; any miss returns 3.
        if (rowIndex < 0 || rowIndex >= pairTable.length) {
            return 3;
        }
        byte[] rowData = pairTable[rowIndex];
        if (rowData == null) {
            return 3;
        }
        if (columnIndex < 0 || columnIndex >= rowData.length) {
            return 3;
        }
        return pairTable[rowIndex][columnIndex];
    }

    public static String getRankName(byte index) {
        // The bounds check runs first, so a negative index yields an empty string, not the dash.
        if (index < 0 || index >= rankNames.length) {
            return "";
        }
        if (index == 0) {
            return "--";
        }
        return rankNames[index];
    }

    public static String getBuildingLevelName(int code) {
        // Index 0 has two display forms, a level prefix here and a short label in
        // getBuildingPriceName; every other valid index returns the stored building name from
        // both.
        if (code < 0 || code >= buildingNames.length) {
            return "building_" + code;
        }
        if (code == 0) {
            return "Lv";
        }
        return buildingNames[code];
    }

    public static String getBuildingPriceName(int code) {
        if (code < 0 || code >= buildingNames.length) {
            return "building_" + code;
        }
        if (code == 0) {
            return "Q.Gia";
        }
        return buildingNames[code];
    }

    public static String getAtkTypeName(byte type) {
        if (type < 0 || type >= atkTypeNames.length) {
            return "atkType_" + type;
        }
        return atkTypeNames[type];
    }

    public static boolean isBasicType(byte type) {
        // Every value up to 3 counts, negatives included; 4 and above do not.
        if (type <= 3) {
            return true;
        }
        return false;
    }

    public static int bitFlag(int index) {
        // Index 0 yields 0 rather than 1, so bitFlag gives no mask for bit 0. Java uses only the
        // low five bits of a shift count, so index 32 gives 1 and index 31 a negative mask;
        // bitFlag(21) is 2097152.
        return index == 0 ? 0 : (1 << index);
    }

    public static String getBuffName(int code) {
        if (code < 0 || code >= buffNames.length) {
            return "buffer_" + code;
        }
        return buffNames[code];
    }

    public static byte getFightRole(int code) {
        // Same as getTargetRole with isBitwise false.
        return getTargetRole(code, false);
    }

    // 返回 26 表示减益，25 表示增益
    public static byte getTargetRole(int code, boolean isBitwise) {
        if (isBitwise) {
            // In bitwise mode the test is a numeric range from 2 to 1024, not a single-bit test,
            // so any value in it, such as 3 or 1000, counts as 26; outside it only the exact value
            // 1 << 30 does.
            if (code >= bitFlag(1) && code <= bitFlag(10)) {
                return 26;
            }
            if (code == bitFlag(30)) {
                return 26;
            }
        } else {
            // Plain ids 1 to 10 and 30 give 26; everything else, 0 and negatives included, gives
            // 25. applyEffect runs its immunity checks only on the 26 group.
            if (code >= 1 && code <= 10) {
                return 26;
            }
            if (code == 30) {
                return 26;
            }
        }
        return 25;
    }

    public static String getBuffTextName(int code) {
        if (code < 0 || code >= buffTextNames.length) {
            return "buffer_" + code;
        }
        return buffTextNames[code];
    }

    public static boolean isRange40100(int level) {
        // The range tests below compare against literal bounds; check which include the upper
        // bound and which stop one short, e.g. isRange10050 covers 10050 to 10899.
        if (level >= 40100 && level <= 40199) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange40200(int level) {
        if (level >= 40200 && level <= 40249) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange41100(int serverID) {
        if (serverID >= 41100 && serverID <= 41110) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange1500(short serverID) {
        // Two separate bands, 1500 to 1999 and 3500 to 3999, both inclusive.
        if (serverID >= 1500 && serverID <= 1999) {
            return true;
        } else if (serverID >= 3500 && serverID <= 3999) {
            return true;
        } else {
            return false;
        }
    }

    public static byte getServerGroup(int serverId) {
        // Group 0 is 1 to 1999, group 1 is 2000 to 3999, and 0, negatives and 4000 upward fall
        // into group 2.
        if (serverId >= 1 && serverId < 2000) {
            return 0; // range1
        } else if (serverId >= 2000 && serverId < 4000) {
            return 1; // range2
        } else {
            return 2; // others
        }
    }

    public static boolean isRange5000Group(short serverId) {
        // The nested conditional sorts the id into regions below 5000, 5000 to 5999, 6000 to 6999
        // and 7000 up; only the middle two return true.
        int region = (serverId < 5000) ? 0 :
                (serverId < 6000) ? 1 :
                        (serverId < 7000) ? 2 : 3;

        if (region == 1 || region == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isNine99(int serverID) {
        if (serverID == 999) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOneTo999(int serverID) {
        if (serverID >= 1 && serverID <= 999) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange10000(int serverID) {
        if (serverID >= 10000 && serverID <= 19999) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange20000(int serverID) {
        if (serverID >= 20000 && serverID <= 29999) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange30000(int serverID) {
        if (serverID >= 30000 && serverID <= 31999) {
            return true;
        } else {
            return false;
        }
    }

    public static String getMercenaryFightName(int index) {
        if (index < 0 || index >= mercenaryFightNames.length) {
            return "mercenaryFight_" + index;
        }
        return mercenaryFightNames[index];
    }

    public static final boolean isRange10050(short serverId) {
        // A short holds at most 32767, so these tests see an id already narrowed to that range.
        if (serverId >= 10050 && serverId < 10900) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange10040(short serverId) {
        if (serverId >= 10040 && serverId < 10050) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange10020(short serverId) {
        if (serverId >= 10020 && serverId < 10030) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange10901(short serverId) {
        if (serverId >= 10901 && serverId < 10910) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange23000Or2000(short serverId) {
        // Two inclusive bands of 21 values; isRange23021Or2021 continues each band for the next 20
        // values, so the two tests never both hold.
        if ((serverId >= 23000 && serverId <= 23020)
                || (serverId >= 2000 && serverId <= 2020)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange23021Or2021(short serverId) {
        if ((serverId >= 23021 && serverId <= 23040)
                || (serverId >= 2021 && serverId <= 2040)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange10911(short serverId) {
        if (serverId >= 10911 && serverId < 11000) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isRange11001(short serverId) {
        if (serverId >= 11001 && serverId < 11040) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange20001(short serverId) {
        // 20001 to 21999 includes the whole range of isRange21000, so an id such as 21500
        // satisfies both.
        if (serverId >= 20001 && serverId <= 21999) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRange21000(short serverId) {
        if (serverId >= 21000 && serverId <= 21999) {
            return true;
        }
        return false;
    }

    public static boolean isRange22000(short serverId) {
        // 22000 to 23999 also covers the 23000 to 23040 ids tested by the two paired methods
        // above.
        if (serverId >= 22000 && serverId <= 23999) {
            return true;
        } else {
            return false;
        }
    }

    public static String getEquipTypeName(int index) {
        // The table lookups from here to getCountryBookName leave the bounds test to
        // Util.isOutOfRange and differ only in their fallback: null, -1, a placeholder, or the
        // first or last entry.
        if (Util.isOutOfRange(index, equipTypeNames)) {
            return null;
        }
        return equipTypeNames[index];
    }

    public static byte getWeaponFlag(int typeId) {
        if (Util.isOutOfRange(typeId, weaponTypeIds)) {
            return -1;
        }
        return (byte) weaponTypeIds[typeId];
    }

    public static int getSkillId(int typeId) {
        // A bad index returns the last entry, 35, rather than an error value, so the caller always
        // receives a listed skill id.
        if (Util.isOutOfRange(typeId, skillIds)) {
            return skillIds[skillIds.length - 1];
        }
        return skillIds[typeId];
    }

    public static String getMaterialName(int index) {
        if (Util.isOutOfRange(index, materialNames)) {
            return null;
        }
        return materialNames[index];
    }

    public static byte getCodeValue(int code) {
        if (Util.isOutOfRange(code, codeValues)) {
            return -1;
        }
        return codeValues[code];
    }

    public static int getCycleId(int equipId) {
        // A bad index falls back to entry 0, 34.
        if (Util.isOutOfRange(equipId, cycleIds)) {
            return cycleIds[0];
        }
        return cycleIds[equipId];
    }

    public static String getLevelRangeName(byte code) {
        // A bad code returns entry 0, the catch-all label, rather than a placeholder.
        if (Util.isOutOfRange(code, levelRangeNames)) {
            return levelRangeNames[0];
        }
        return levelRangeNames[code];
    }

    public static String getNearName(int code) {
        if (Util.isOutOfRange(code, nearNames)) {
            return "near_" + code;
        }
        return nearNames[code];
    }

    public static String getCountryBookName(int code) {
        if (Util.isOutOfRange(code, countryBookNames)) {
            return "countryBook_" + code;
        }
        return countryBookNames[code];
    }

    public static boolean isNotCombatType(byte type) {
        // True for everything except 1, 2 and 3, including 0 and negatives.
        if (type != 1 && type != 2 && type != 3) {
            return true;
        }
        return false;
    }

    public static boolean isRange10000To15000(int level) {
        if (level >= 10000 && level <= 15000) {
            return true;
        } else {
            return false;
        }
    }

    public static String getResourceText(int resType, int amount) {
        // Only resource codes 1000, 1001 and 1002 are known; any other code returns an error label
        // and drops amount.
        switch (resType) {
            case 1000:
                return amount + "Gỗ";
            case 1001:
                return amount + "Đá";
            case 1002:
                return amount + "Sắt";
            default:
                return "Dữ liệu lỗi ";
        }
    }

    public static void cinitclone() {
        // Fills every table field with new arrays; called by the static initializer and callable
        // again after clears to restore them. Entry 0 of this table is empty, so skill types start
        // at 1.
        skillTypeNames = new String[]{"", "Bị động", "Tự động", "Chủ động"};

        // 23 weapon restriction labels, indices 0 to 22, read through getWeaponTypeName.
        weaponTypeNames = new String[]{
                "Không hạn chế",
                "Tay không, Loại kiếm, Loại đao, Vũ khí nặng, Vũ khí dài",
                "Kiếm nhẹ, Đao nhẹ",
                "Kiếm nặng, Đao nặng, Vũ khí nặng, Vũ khí dài",
                "Nỏ nhẹ, Nỏ nặng, Cung",
                "Vũ khí đơn thủ hoặc tay không",
                "Hạn chế kiếm đơn thủ",
                "Hạn chế cầm 2 kiếm đơn thủ",
                "Hạn chế kiếm nặng",
                "Hạn chế đao",
                "Hạn chế cầm 2 đao đơn thủ",
                "Hạn chế đao nặng",
                "Hạn chế vũ khí nặng",
                "Hạn chế vũ khí dài",
                "Nỏ nhẹ, Nỏ nặng",
                "Hạn chế cầm 2 nỏ nhẹ",
                "Hạn chế nỏ nặng",
                "Cung",
                "Tay không",
                "Trượng",
                "Hạn chế kiếm",
                "Hạn chế đao đơn thủ",
                "Hạn chế pháp khí",
        };

        // 39 area labels, indices 0 to 38, read through getSkillAreaName.
        skillAreaNames = new String[]{"Đơn thể", "2 người trước sau", "2 người trên dưới", "3 người trên dưới",
                "4 người trên dưới", "5 người trên dưới", "Chữ thập", "Hình vuông",
                "Đường thẳng 6 người", "Toàn bộ", "1 địch", "2 địch trước sau",
                "2 địch trên dưới", "3 địch trên dưới", "4 địch trên dưới", "5 địch trên dưới",
                "Chữ thập địch", "Hình vuông địch", "Đường thẳng 6 địch", "Toàn bộ địch",
                "Bản thân", "2 người trước sau mình", "2 người trên dưới mình", "3 người trên dưới mình",
                "4 người trên dưới mình", "5 người trên dưới mình", "Chữ thập", "Hình vuông",
                "Đường thẳng 6 người", "Toàn bộ", "Tự thân", "Mục tiêu HP thấp nhất bên địch hiện tại",
                "Mục tiêu HP cao nhất bên địch hiện tại", "Mục tiêu HP thấp nhất bên ta hiện tại",
                "Mục tiêu HP cao nhất bên ta hiện tại", "Chủ nhân", "Toàn thể bên ta (Không gồm bản thân)",
                "Toàn bộ (Không gồm bản thân)", "Trân thú và chủ nhân"};

        String[] castPositionNames = {"Tại chỗ", "Trước mục tiêu", "Trung tâm"};

        // Five labels, 0 to 4, read through getRarityName, which guards the index.
        rarityNames = new String[]{"Thường", "Tinh chế", "Hiếm có", "Sử thi", "T.thuyết"};
        stateCodes = new byte[]{-1, 0, 1, 2, 3, 4};

        String[] attackCategoryNames = {"Không điều kiện", "HP nhỏ hơn %U phần trăm", "HP lớn hơn %U phần trăm", "%U phần trăm thực hiện", "Chiến trường đã thực hiện lớn hơn %U hiệp đấu",
                "Số lượng người chơi sống lớn hơn %U", "Số lượng quái sống lớn hơn %U"};
        String[] targetNameStrings = {"", "Kẻ địch thù hận ít nhất", "Kẻ địch thù hận cao nhất", "Kẻ địch HP thấp nhất", "Kẻ địch HP cao nhất",
                "Kẻ địch tốc độ thấp nhất", "Kẻ địch tốc độ cao nhất", "Đội hữu HP thấp nhất", "Đội hữu HP cao nhất",
                "Đội hữu tốc độ thấp nhất", "Đội hữu tốc độ cao nhất", "Địch ngẫu nhiên", "Đội hữu ngẫu nhiên", "Bản thân",
                "Đội hữu đã chết ngẫu nhiên", "Người sống (trừ bản thân) ngẫu nhiên", "Bỏ chạy"};

        String[] str4 = {"Thường", "Tinh anh", "BOSS", "BOSS cao cấp", "BOSS viễn cổ"};
        String[] str5 = {"Chiến đấu thường quy", "Chiến đấu BOSS", "Chiến đấu thường quy dẫn theo NPC", "Chiến đấu thường quy mang theo VIP"};
        // 36 labels, indices 0 to 35; indices 13 to 24 are the same numbers the group tests and
        // the weapon checks in applyEffect compare against.
        itemTypeNames = new String[]{"Đầu", "Áo", "Quần", "Vai", "Đai", "Lưng", "Hài", "Găng", "Vòng", "Nhẫn",
                "Bùa", "Thú cưỡi", "Thời trang", "Kiếm đơn thủ", "Kiếm song thủ", "Đao đơn thủ",
                "Đao song thủ", "Vũ khí nhẹ", "Vũ khí nặng", "Trượng", "Vũ khí dài",
                "Nỏ nhẹ", "Nỏ nặng", "Cung tiễn", "Tay phụ", "Vật phẩm nhiệm vụ", "Đạo cụ chiến đấu",
                "Đạo cụ thế giới", "Đạo cụ thường", "Vật liệu kiến trúc", "Bảo thạch", "Sách kĩ năng",
                "Trân thú", "Đặc thù", "Pháp khí", "Chờ định nghĩa"
        };

        sexNames = new String[]{"Nam", "Nữ"};
        raceNames = new String[]{"Đông Phương", "Tây Phương"};
        // Index 0 is empty, so job ids start at 1; getJobName accepts 0 to 10.
        jobNames = new String[]{"", "H.Khách", "T.Châm", "Ch.sĩ", "P.sư", "Hiền Giả", "Võ Thánh", "Duệ Trí", "Dũng Mãnh", "Tấn Tiệp", "Bí ẩn"};
        String strInfoH = "\t\t  Hiệp Khách coi trọng tu luyện nội công và kiếm thuật. Có năng lực sát thương chớp nhoáng."
                + "Hiệp Khách chú trọng tăng "
                + "/cFFA500Nhanh Nhẹn/p"
                + ", có thể giúp Hiệp Khách tăng điểm bạo kích và sát thương xuyên kích.";

        String strInfoT = " Tu Chân coi trọng tu luyện tinh thần, giỏi phù thuật và các loại thuật ngũ hành, giúp đội hữu hồi phục và tăng năng lực toàn đội."
                + "Tu Chân chú trọng tăng "
                + "/cFFA500Thể Lực/p"
                + " và "
                + "/cFFA500Cảm Trí/p"
                + ", Thể Lực có thể giúp Tu Chân có điểm HP cao,"
                + "Cảm Trí sẽ giúp họ có được sức kháng ma pháp mạnh.";

        String strInfoC = "        Chiến Sĩ có thể đánh cận chiến, dùng sức mạnh cường đại đẩy lui địch, có thể dụng quang hoàn sức mạnh bảo vệ giúp đội hữu xóa bỏ ma pháp bất lợi."
                + "Chiến Sĩ chú trọng tăng "
                + "/cFFA500Sức Mạnh/p"
                + ", nó có thể giúp Chiến Sĩ có sức sát thương mạnh hơn và điểm HP cao hơn.";

        String strInfoP = "       Pháp Sư có lực tinh thần mạnh, có thể tiến hành tấn công ma pháp phạm vi rộng. "
                + "Pháp Sư chú trọng tăng "
                + "/cFFA500Trí Lực/p"
                + ", nó có thể giúp pháp sư có sức sát thương ma pháp và điểm MP cao, đồng thời năng lực kháng ma pháp càng mạnh.";

        // Only jobs 1 to 4 have description text; getJobInfo returns a jobinfo_ placeholder for
        // higher ids even though jobNames lists them.
        jobInfoTexts = new String[]{"", strInfoH, strInfoT, strInfoC, strInfoP};

        pairTable = new byte[][]{
                {1, 2},
                {3, 4}
        };

        rankNames = new String[]{"Không hạn chế", "Q.Vương", "Tể Tướng", "Nguyên Soái", "Tướng Quân", "Lãnh Chủ",
                "Quý Tộc", "Bá Tánh", "Binh Sĩ", "Viện Quân", "Bá tước", "Tử tước"};
        buildingNames = new String[]{"Bảng Quốc Lực", "Hoàng Cung", "Quân Doanh", "Nhà Dân",
                "Xưởng Gỗ", "Xưởng Đá", "Xưởng Sắt", "Sở Kĩ Năng Kiếm Khách",
                "Sở Kĩ Năng Tu Chân", "Sở Kĩ Năng Chiến Sĩ", "Sở Kĩ Năng Pháp Sư",
                "Tiệm Đạo Cụ", "Tiệm Vũ Khí", "Tiệm Phòng Cụ"};
        ownershipNames = new String[]{"Sở hữu", "Online", "Offline", "Yêu cầu"};
        atkTypeNames = new String[]{"Chém gần", "Chém xa", "Đâm gần", "Đâm xa", "Ma công", "Phù chú", "Chúc phúc"};
        // 31 labels, 0 to 30, indexed by the same numbers passed to bitFlag in applyEffect:
        // entries 17 to 19 and 22 to 24 carry the same text as the immunity messages printed for
        // those buff bits.
        buffNames = new String[]{
                "Không", "Trúng Độc", "Hỏa Thiêu", "Mất Máu",
                "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ", "Phong Ma",
                "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính",
                "Hồi MP duy trì", "Hồi HP duy trì",
                "Ảo Ảnh", "Vô hiệu Ma Công", "Vô hiệu Vật Lý", "Miễn Phong Ma",
                "Miễn Định Thân", "Miễn Hỗn Loạn", "Miễn mọi giảm ích", "Vô Địch",
                "Miễn Cấm Ngôn", "Miễn Phong Kĩ", "Miễn Suy Yếu",
                "Tăng Ích", "Giảm Ích", "Tâm Bất Tử", "Cải Tử Hoàn Sinh",
                "Rối Tử Vong", "Xua đuổi"
        };
        // Longer texts under the same 31 indices as buffNames, read through getBuffTextName.
        buffTextNames = new String[]{
                "Không", "Trúng Độc", "Hỏa Thiêu ", "Mất Máu",
                "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ", "Phong Ma",
                "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính",
                "Hồi MP duy trì", "Hồi HP duy trì",
                "Không thể bị kĩ năng tập thể đánh trúng",
                "Ma Công vô hiệu", "Vật Lý vô hiệu", "Hiệu ứng Phong Ma vô hiệu",
                "Hiệu ứng Định Thân vô hiệu", "Hiệu ứng Hỗn Loạn vô hiệu",
                "Miễn mọi giảm ích", "Vô Địch", "Hiệu ứng Cấm Ngôn vô hiệu",
                "Hiệu ứng Phong Kĩ vô hiệu", "Hiệu ứng Suy Yếu vô hiệu",
                "Tăng ích", "Giảm ích",
                "Sau khi chết, hồi sinh và hồi phục 1 điểm HP. 1 trận chiến chỉ có tác dụng 1 lần",
                "Sau khi chết, hồi sinh và hồi phục toàn bộ MP, 1 trận chiến chỉ có tác dụng 1 lần",
                "Khi HP= 0, không chết ngay. Khi hiệp đấu kết thúc mới kích hoạt hiệu ứng chết.",
                "Hồi Sinh, Tâm Bất Tử, Cải Từ Hoàn Sinh không có tác dụng với trân thú này."
        };
        mercenaryFightNames = new String[]{"Mãnh công", "Trị liệu", "Bảo vệ", "Phù chú"};

        // 14 labels, 0 to 13; weaponTypeIds has the same 14 positions.
        equipTypeNames = new String[]{
                "Tất cả", "Kiếm", "Đao", "Trượng", "Cung", "Vũ khí nặng",
                "Vũ khí đặc thù", "Pháp khí", "Hộ giáp", "Sức phẩm",
                "Pet", "Khảm", "Vật liệu", "Khác"
        };
        weaponTypeIds = new int[]{0, 1, 2, 3, 4, 5, 6, 13, 7, 8, 9, 10, 11, 12};
        skillIds = new int[]{6, 4, 14, 5, 0, 12, 40, 11, 20, 25, 32, 30, 35};
        materialNames = new String[]{"--", "Khảm", "Vật liệu", "Vật phẩm nhiệm vụ", "Khác"};
        codeValues = new byte[]{-1, 1, 2, 3, 4};
        cycleIds = new int[]{34, 30, 32, 35};
        // Nine labels, 0 to 8; entry 0 is the fallback of getLevelRangeName.
        levelRangeNames = new String[]{"Tất cả", "Lv 1-10", "Lv 11-20", "Lv 21-30", "Lv 31-40", "Lv 41-50",
                "Lv 51-60", "Lv 61-70", "Lv 71-80"};
        nearNames = new String[]{"Lọc", "Bày bán", "Tổ đội", "Chiến đấu", "Hình", "Nhàn rỗi"};
        String[] adminRoleNames = {"", "Quản lý game", "Quản lý thư", "Quản lý giao dịch", "Quản lý quốc gia"};
        countryBookNames = new String[]{"", "Sửa", "Tăng phồn vinh", "Đổi tư nguyên", "Tăng số dan", "Tăng đất trống",
                "Tăng điểm quan lực", "Tăng quan lực (Đất tiêu hao)", "Cài lại nhiệm vụ quốc gia trong ngày",
                "Tăng Phồn Vinh", "Cưỡng chế tấn công"};
        goldCostTexts = new String[][]{{"1 vạn Đồng", "Không"}, {"10 vạn Đồng", "Không"},
                {"100 vạn Đồng", "Không"}
        };
        goldCostValues = new int[][]{{1, 10000}, {1, 100000}, {1, 1000000}};
        goldCostExtraTexts = new String[][]{
                {"10 Vàng", "10 Độ Cống Hiến"}, {"50 Vàng", "50 Độ Cống Hiến"},
                {"100 Vàng", "100 Độ Cống Hiến"},
                {"500 Vàng", "500 Độ Cống Hiến"}, {"1000 Vàng", "1000 Độ Cống Hiến"}
        };
        goldCostExtraValues = new int[][]{{2, 10}, {2, 50}, {2, 100}, {2, 500}, {2, 1000}};
        woodCostTexts = new String[][]{
                {"5 Gỗ", "1 Độ Cống Hiến"}, {"50 Gỗ", "10 Độ Cống Hiến"}, {"500 Gỗ", "100 Độ Cống Hiến"}
        };
        woodCostValues = new int[][]{{3, 5}, {3, 50}, {3, 500}};
        stoneCostTexts = new String[][]{
                {"5 Đá", "1 Độ Cống Hiến"}, {"50 Đá", "10 Độ Cống Hiến"}, {"500 Đá", "100 Độ Cống Hiến"}
        };
        stoneCostValues = new int[][]{{4, 5}, {4, 50}, {4, 500}};
        ironCostTexts = new String[][]{
                {"5 Sắt", "1 Độ Cống Hiến"}, {"50 Sắt", "10 Độ Cống Hiến"}, {"500 Sắt", "100 Độ Cống Hiến"}
        };
        ironCostValues = new int[][]{{5, 5}, {5, 50}, {5, 500}};
    }

    // 清理表格数据
    public static void clears() {
        // Nulls every table field, the same set cinitclone fills. Afterwards the getters here
        // throw NullPointerException and public fields read directly are null until cinitclone
        // runs again.
        skillTypeNames = null;
        weaponTypeNames = null;
        skillAreaNames = null;
        rarityNames = null;
        stateCodes = null;
        itemTypeNames = null;
        sexNames = null;
        raceNames = null;
        jobNames = null;
        jobInfoTexts = null;
        pairTable = null;
        rankNames = null;
        buildingNames = null;
        ownershipNames = null;
        atkTypeNames = null;
        buffNames = null;
        buffTextNames = null;
        mercenaryFightNames = null;
        equipTypeNames = null;
        weaponTypeIds = null;
        skillIds = null;
        materialNames = null;
        codeValues = null;
        cycleIds = null;
        levelRangeNames = null;
        nearNames = null;
        countryBookNames = null;
        goldCostTexts = null;
        goldCostValues = null;
        goldCostExtraTexts = null;
        goldCostExtraValues = null;
        woodCostTexts = null;
        woodCostValues = null;
        stoneCostTexts = null;
        stoneCostValues = null;
        ironCostTexts = null;
        ironCostValues = null;
    }

}
