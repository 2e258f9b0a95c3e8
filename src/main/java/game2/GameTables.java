/*
 * Holds the game's display tables and a set of battle helpers, all static. The static initializer
 * fills every array through cinitclone, and the name lookups map an index to a table entry or to a
 * fallback text. applyPower is the main battle path: it first lets immunities and resistance
 * reject a status, then changes an attribute by percent or flat amount, changes HP or MP through
 * changeHpMp or revives through revive, and at the end records a BufferEffect when rounds remain.
 * describePower turns the same power codes into Vietnamese text. clears sets every table field to
 * null, so any lookup that reads a table throws a NullPointerException until cinitclone runs
 * again.
 */
package game2;

import java.util.Vector;

/**
 * 游戏数据表和静态方法工具类
 *
 * 本类存储游戏中使用的各类数据表和静态工具方法，包括：
 * - 技能类型、武器限制、品质等级等静态数据
 * - 职业、种族、物品类型等名称对照表
 * - 各类数值换算和判断方法
 * - 技能效果应用、属性描述等游戏逻辑辅助方法
 *
 * 使用方法：
 * - 通过静态方法获取各种名称和配置
 */
public final class GameTables {

    // ==================== 技能类型相关 ====================

    /**
     * 技能类型名称：被动、自动、主动
     */
    private static String[] skillTypeNames;

    /**
     * 技能武器限制名称
     */
    private static String[] weaponNames;

    /**
     * 技能范围名称：单体、前后两人、上下多人、十字、方形、直线、全体、自身等
     */
    private static String[] skillAreaNames;

    /**
     * 品质等级名称：普通、精制、稀有、史诗、传说
     */
    private static String[] rarityNames;

    /**
     * 品质编码
     */
    public static byte[] tierCodes;

    /**
     * 物品类型名称：头、衣、裤、肩、腰带、背、鞋、手套等
     */
    private static String[] equipSlotNames;

    /**
     * 性别名称：男、女
     */
    private static String[] sexNames;
    /**
     * 种族名称：东方、西方
     */
    private static String[] raceNames;
    /**
     * 职业名称
     */
    private static String[] jobNames;

    /**
     * 职业描述信息
     */
    private static String[] jobInfoNames;

    /**
     * 编码映射表：用于存储编码对
     */
    private static byte[][] pairTable;

    /**
     * 爵位/官职名称
     */
    public static String[] rankNames;

    /**
     * 建筑名称
     */
    public static String[] buildingNames;

    /**
     * 归属状态名称：拥有、在线、离线、请求
     */
    public static String[] ownershipStatusNames;

    /**
     * 攻击类型名称
     */
    private static String[] attackTypeNames;

    /**
     * 状态名称
     */
    private static String[] buffNames;

    /**
     * 效果/状态名称：详细描述各种状态效果
     */
    private static String[] effectNames;

    /**
     * 佣兵战斗状态名称：猛攻、治疗、保护、符咒
     */
    private static String[] mercenaryFightNames;

    // ==================== 物品分类相关 ====================

    /**
     * 物品分类名称：全部、剑、刀、杖、弓、重武器、特殊武器、法器、护甲、饰品、宠物、镶嵌、材料、其他
     */
    public static String[] itemCategoryNames;

    /**
     * 物品分类对应的实际物品类型编码
     */
    private static int[] itemTypeCodes;

    /**
     * ID类别编号表，越界时取最后一个
     */
    private static int[] typeIds;

    /**
     * 材料类型名称：全部、镶嵌、材料、任务物品、其他
     */
    private static String[] materialNames;
    /**
     * 材料类型编码
     */
    public static byte[] categoryCodes;
    /**
     * 编号表，越界时取第一个
     */
    private static int[] areaCodes;

    /**
     * 等级范围：1-10, 11-20, 21-30等
     */
    public static String[] levelRangeNames;

    /**
     * 附近玩家状态名称
     */
    public static String[] activityNames;

    /**
     * 国家书令名称
     */
    private static String[] countryBookNames;

    /**
     * 金钱奖励名称和数量
     */
    public static String[][] moneyRewardNames;
    /**
     * Row i pairs with moneyRewardNames[i] and holds {kind, amount}; every money row uses kind 1,
     * so {1, 100000} sits beside the label "10 vạn Đồng".
     */
    public static int[][] moneyRewardAmounts;

    /**
     * 黄金奖励名称和数量
     */
    public static String[][] goldRewardNames;
    /**
     * Parallel to goldRewardNames; every row uses kind 2, and the amount matches the number in the
     * label, e.g. {2, 500} beside "500 Vàng".
     */
    public static int[][] goldRewardAmounts;

    /**
     * 木头奖励名称和数量
     */
    public static String[][] woodRewardNames;
    /**
     * Parallel to woodRewardNames with kind 3; the amount matches the first label, e.g. {3, 50}
     * for "50 Gỗ", while the second label gives a separate contribution count.
     */
    public static int[][] woodRewardAmounts;

    /**
     * 石头奖励名称和数量
     */
    public static String[][] stoneRewardNames;
    /**
     * Parallel to stoneRewardNames with kind 4; row {4, 500} stands beside "500 Đá".
     */
    public static int[][] stoneRewardAmounts;

    /**
     * 铁奖励名称和数量
     */
    public static String[][] ironRewardNames;
    /**
     * Parallel to ironRewardNames with kind 5; the kinds 1 to 5 keep the five reward families
     * apart.
     */
    public static int[][] ironRewardAmounts;

    static {
        Static.regClass(48);
        // Runs once when the class is first loaded; it has to fill the tables here because the
        // name lookups index the arrays without a null check.
        cinitclone();
    }

    /**
     * 判断编号文本是否以小写字母分区前缀开头（开关1关闭时总是返回true）
     */
    public static boolean isValidIdFormat(String text) {
        // When setting 1 is off, any text passes. When it is on, only text whose first character
        // is 'a' to 'z' passes. Null or empty text makes charAt throw, and the catch turns that
        // into true.
        try {
            if (!Settings.isEnabled(1)) {
                return true;
            }
            char first = text.charAt(0);
            return first >= 'a' && first <= 'z';
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 格式化编号：每个分区占50000000，分区用小写字母前缀表示
     */
    public static String formatId(int id, boolean withPrefix) {
        // An id is split into a zone and a number below 50000000, and zones 0 to 25 map to 'a' to
        // 'z'. Example: 100000123 gives zone 2, number 123 and prefix 'c', so the result is
        // "c123", or "123" without the prefix.
        int zone = id / 50000000;
        int number = id % 50000000;
        char prefix = (char) (zone + 97);
        if (withPrefix) {
            return "" + prefix + number;
        }
        return "" + number;
    }

    /**
     * 解析编号文本，没有字母前缀时使用referenceId所在的分区
     */
    public static int parseId(String text, int referenceId) {
        // Parses the inverse of formatId. "c123" gives zone 2 and 2*50000000+123 = 100000123.
        // "123" with a referenceId of 100000999 borrows zone 2 and also gives 100000123. Empty
        // text, or any exception, gives 0. The digits are read through Util.parseInt with 0 passed
        // as the default.
        try {
            if (Util.isEmpty(text)) {
                return 0;
            }
            if (text.length() <= 0) {
                return 0;
            }
            char first = text.charAt(0);
            int zone;
            // Only a lowercase letter counts as a prefix, and it is stripped before the digits are
            // parsed; any other first character stays part of the number text.
            if (first >= 'a' && first <= 'z') {
                zone = first - 97;
                text = text.substring(1);
            } else {
                zone = referenceId / 50000000;
            }
            return zone * 50000000 + Util.parseInt(text, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps bits 0 to 2. Example: 29 (binary 11101) gives 5.
     */
    public static byte lowBits(int value) {
        return (byte) (value & 7);
    }

    /**
     * Keeps bits 3 to 5. Example: 29 shifted right by 3 gives 3, and 3 & 7 is 3.
     */
    public static byte midBits(int value) {
        return (byte) (value >> 3 & 7);
    }

    /**
     * 将技能效果应用到目标上，必要时为目标添加持续状态
     */
    public static void applyPower(Battle battle, Fighter target, Fighter caster, Skill skill, int power, short value,
            int buffer, int rounds, int sourceId, Vector events) {
        // A null battle or target, or a power of zero or below, leaves everything unchanged. The
        // steps run in a fixed order: clear blocked statuses, run the immunity checks, apply the
        // power, then record the lasting effect. The caster and skill are checked for null only
        // where they are read directly.
        if (battle == null) {
            return;
        }
        if (target == null) {
            return;
        }
        if (power <= 0) {
            return;
        }
        // The flag values are 1<<27, 1<<28 and 1<<29, so status n (27 to 29) is dropped when the
        // target carries flag bit n. The power itself still applies; with buffer set to 0, the
        // immunity checks below are skipped and no status is attached.
        if (buffer == 27 && target.hasFlag(134217728)) {
            buffer = 0;
        }
        if (buffer == 28 && target.hasFlag(268435456)) {
            buffer = 0;
        }
        if (buffer == 29 && target.hasFlag(536870912)) {
            buffer = 0;
        }
        if (buffer != 0) {
            // A target holding status bit 21 (Vô Địch in buffNames) rejects every status except 25
            // and 26. The method returns at once, so the attribute change is lost too, not only
            // the status.
            if (buffer != 25 && buffer != 26 && target.hasBuffer(bitMask(21))) {
                BattleLog.append(buffName(buffer) + "Vô hiệu,(" + TextColor.wrap(target.getName(), 65280)
                        + ")Trạng thái vô địch!");
                return;
            }
            // Only debuffs pass through this block, meaning statuses 1 to 10 and 30 according to
            // getRangeCode. Bit 20 blocks all of them. Statuses 5 to 10 each have a matching
            // immunity bit: 8→18, 7→17, 9→19, 5→22, 6→23, 10→24. Status 30 and statuses 1 to 4 can
            // only be stopped by bit 20 or by resistance.
            if (getRangeCode(buffer, false) == 26) {
                if (target.hasBuffer(bitMask(20))) {
                    BattleLog.append(buffName(buffer) + "Vô hiệu,(" + TextColor.wrap(target.getName(), 65280)
                            + ")Miễn toàn bộ giảm ích!");
                    return;
                }
                if (buffer == 8 && target.hasBuffer(bitMask(18))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Định Thân!");
                    return;
                }
                if (buffer == 7 && target.hasBuffer(bitMask(17))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Phong Ma!");
                    return;
                }
                if (buffer == 9 && target.hasBuffer(bitMask(19))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Hỗn Loạn!");
                    return;
                }
                if (buffer == 5 && target.hasBuffer(bitMask(22))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Cấm Ngôn!");
                    return;
                }
                if (buffer == 6 && target.hasBuffer(bitMask(23))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Phong Kĩ!");
                    return;
                }
                if (buffer == 10 && target.hasBuffer(bitMask(24))) {
                    BattleLog.append("(" + TextColor.wrap(target.getName(), 65280) + ")Miễn Suy Yếu!");
                    return;
                }
                // The resistance roll comes last, so it only runs once no fixed immunity has
                // already rejected the status; a success drops the whole power.
                if (battle.resistsStatus(target, caster, skill)) {
                    BattleLog.append(buffName(buffer) + "Vô hiệu,(" + TextColor.wrap(target.getName(), 65280)
                            + ")Kháng Trạng Thái!");
                    return;
                }
            }
        }
        // attr stays -1 for powers that change no attribute, such as revival and unknown codes,
        // and that keeps the lasting-effect step at the end from running.
        int amount = 0;
        int attr = -1;
        int shieldBefore = 0;
        switch (power) {
            // Powers 23 to 48 change an attribute by a percent of its current value, and integer
            // division truncates toward zero. Example: value 20 on attribute 31 holding 150 adds
            // 30; value -15 on 10 adds -150/100 = -1.
            case 23:
                attr = 31;
                amount = value * target.getAttr(31) / 100;
                target.addAttr(31, amount);
                break;
            case 24:
                attr = 43;
                amount = value * target.getAttr(43) / 100;
                target.addAttr(43, amount);
                break;
            case 25:
                attr = 42;
                amount = value * target.getAttr(42) / 100;
                target.addAttr(42, amount);
                break;
            case 26:
                attr = 44;
                amount = value * target.getAttr(44) / 100;
                target.addAttr(44, amount);
                break;
            case 27:
                attr = 45;
                amount = value * target.getAttr(45) / 100;
                target.addAttr(45, amount);
                break;
            case 28:
                attr = 36;
                amount = value * target.getAttr(36) / 100;
                target.addAttr(36, amount);
                break;
            case 29:
                attr = 37;
                amount = value * target.getAttr(37) / 100;
                target.addAttr(37, amount);
                break;
            case 30:
                attr = 38;
                amount = value * target.getAttr(38) / 100;
                target.addAttr(38, amount);
                break;
            case 31:
                attr = 39;
                amount = value * target.getAttr(39) / 100;
                target.addAttr(39, amount);
                break;
            case 32:
                attr = 40;
                amount = value * target.getAttr(40) / 100;
                target.addAttr(40, amount);
                break;
            case 33:
                attr = 41;
                amount = value * target.getAttr(41) / 100;
                target.addAttr(41, amount);
                break;
            case 34:
                attr = 48;
                amount = value * target.getAttr(48) / 100;
                target.addAttr(48, amount);
                break;
            case 35:
                attr = 49;
                amount = value * target.getAttr(49) / 100;
                target.addAttr(49, amount);
                break;
            case 37:
                attr = 51;
                amount = value * target.getAttr(51) / 100;
                target.addAttr(51, amount);
                break;
            case 38:
                attr = 53;
                amount = value * target.getAttr(53) / 100;
                target.addAttr(53, amount);
                break;
            case 39:
                attr = 52;
                amount = value * target.getAttr(52) / 100;
                target.addAttr(52, amount);
                break;
            case 40:
                attr = 54;
                amount = value * target.getAttr(54) / 100;
                target.addAttr(54, amount);
                break;
            case 41:
                attr = 55;
                amount = value * target.getAttr(55) / 100;
                target.addAttr(55, amount);
                break;
            case 42:
                attr = 56;
                amount = value * target.getAttr(56) / 100;
                target.addAttr(56, amount);
                break;
            case 43:
                attr = 57;
                amount = value * target.getAttr(57) / 100;
                target.addAttr(57, amount);
                break;
            case 44:
                attr = 58;
                amount = value * target.getAttr(58) / 100;
                target.addAttr(58, amount);
                break;
            case 45:
                attr = 59;
                amount = value * target.getAttr(59) / 100;
                target.addAttr(59, amount);
                break;
            case 46:
                attr = 46;
                amount = value * target.getAttr(46) / 100;
                target.addAttr(46, amount);
                break;
            case 47:
                attr = 60;
                amount = value * target.getAttr(60) / 100;
                target.addAttr(60, amount);
                break;
            case 48:
                attr = 61;
                amount = value * target.getAttr(61) / 100;
                target.addAttr(61, amount);
                break;
            case 49:
                // Flat HP change. A negative amount against a shield is absorbed unless the
                // skill's effect is 30. After an absorb the break still reaches the lasting-effect
                // step with the full amount, while HP itself is unchanged.
                attr = 2;
                amount = value;
                if (skill != null && skill.effect != 30 && absorbByShield(target, amount, events)) {
                    break;
                }
                // Healing is halved while status bit 2 (Hỏa Thiêu in buffNames) is on, and integer
                // division rounds down; 101 becomes 50. Damage is never halved here.
                if (amount > 0 && target.hasBuffer(bitMask(2))) {
                    amount /= 2;
                }
                // changeHpMp refuses a null or dead target. In that case only status 30 is still
                // recorded, through addPendingBuffer, and the method returns before the refresh
                // and the general lasting-effect step.
                if (!changeHpMp(target, 2, amount, sourceId, events)) {
                    addPendingBuffer(rounds, 2, amount, buffer, target, battle, sourceId);
                    return;
                }
                battle.refreshFighter(target, null);
                break;
            case 50:
                attr = 2;
                // Percent HP change based on target attribute 29; value -10 with 3000 in that
                // attribute gives -300 before any reduction.
                amount = value * target.getAttr(29) / 100;
                if (skill != null && skill.effect != 30 && absorbByShield(target, amount, events)) {
                    break;
                }
                if (amount < 0) {
                    // 伤害减免（千分比），施法者属性205可抵消，最多700
                    int reduction = Battle.getDamageReduction(target);
                    if (caster != null && target != caster) {
                        reduction -= caster.getAttr(205);
                    }
                    // The cap keeps at least 30 percent of the damage; even a reduction of 900
                    // only removes 700 per thousand.
                    if (reduction > 700) {
                        reduction = 700;
                    }
                    if (reduction > 0) {
                        amount -= amount * reduction / 1000;
                        if (amount > 0) {
                            amount = 0;
                        }
                    }
                }
                if (amount > 0 && target.hasBuffer(bitMask(2))) {
                    amount /= 2;
                }
                if (!changeHpMp(target, 2, amount, sourceId, events)) {
                    addPendingBuffer(rounds, 2, amount, buffer, target, battle, sourceId);
                    return;
                }
                battle.refreshFighter(target, null);
                break;
            case 51:
                attr = 3;
                amount = value;
                // Flat MP change. The halving under status bit 1 (Trúng Độc in buffNames) tests
                // the raw value, and no refreshFighter call follows an MP change, unlike the HP
                // cases.
                if (value > 0 && target.hasBuffer(bitMask(1))) {
                    amount /= 2;
                }
                if (!changeHpMp(target, 3, amount, sourceId, events)) {
                    addPendingBuffer(rounds, 3, amount, buffer, target, battle, sourceId);
                    return;
                }
                break;
            case 52:
                attr = 3;
                // Percent MP change based on target attribute 30. Unlike case 51, the halving
                // tests the computed amount rather than the raw value.
                amount = value * target.getAttr(30) / 100;
                if (amount > 0 && target.hasBuffer(bitMask(1))) {
                    amount /= 2;
                }
                if (!changeHpMp(target, 3, amount, sourceId, events)) {
                    addPendingBuffer(rounds, 3, amount, buffer, target, battle, sourceId);
                    return;
                }
                break;
            // Powers 53 to 78 are the flat versions of 23 to 48: power p+30 adds value straight to
            // the same attribute that power p scales. For example, 53 and 23 both use 31, and 76
            // and 46 both use 46. Codes 36 and 66 have no case and change nothing.
            case 53:
                attr = 31;
                amount = value;
                target.addAttr(31, amount);
                break;
            case 54:
                attr = 43;
                amount = value;
                target.addAttr(43, amount);
                break;
            case 55:
                attr = 42;
                amount = value;
                target.addAttr(42, amount);
                break;
            case 56:
                attr = 44;
                amount = value;
                target.addAttr(44, amount);
                break;
            case 57:
                attr = 45;
                amount = value;
                target.addAttr(45, amount);
                break;
            case 58:
                attr = 36;
                amount = value;
                target.addAttr(36, amount);
                break;
            case 59:
                attr = 37;
                amount = value;
                target.addAttr(37, amount);
                break;
            case 60:
                attr = 38;
                amount = value;
                target.addAttr(38, amount);
                break;
            case 61:
                attr = 39;
                amount = value;
                target.addAttr(39, amount);
                break;
            case 62:
                attr = 40;
                amount = value;
                target.addAttr(40, amount);
                break;
            case 63:
                attr = 41;
                amount = value;
                target.addAttr(41, amount);
                break;
            case 64:
                attr = 48;
                amount = value;
                target.addAttr(48, amount);
                break;
            case 65:
                attr = 49;
                amount = value;
                target.addAttr(49, amount);
                break;
            case 67:
                attr = 51;
                amount = value;
                target.addAttr(51, amount);
                break;
            case 68:
                attr = 53;
                amount = value;
                target.addAttr(53, amount);
                break;
            case 69:
                attr = 52;
                amount = value;
                target.addAttr(52, amount);
                break;
            case 70:
                attr = 54;
                amount = value;
                target.addAttr(54, amount);
                break;
            case 71:
                attr = 55;
                amount = value;
                target.addAttr(55, amount);
                break;
            case 72:
                attr = 56;
                amount = value;
                target.addAttr(56, amount);
                break;
            case 73:
                attr = 57;
                amount = value;
                target.addAttr(57, amount);
                break;
            case 74:
                attr = 58;
                amount = value;
                target.addAttr(58, amount);
                break;
            case 75:
                attr = 59;
                amount = value;
                target.addAttr(59, amount);
                break;
            case 76:
                attr = 46;
                amount = value;
                target.addAttr(46, amount);
                break;
            case 77:
                attr = 60;
                amount = value;
                target.addAttr(60, amount);
                break;
            case 78:
                attr = 61;
                amount = value;
                target.addAttr(61, amount);
                break;
            case 79:
                // Removes the status whose index is value. attr is set to 90 so that, with rounds
                // left, a lasting effect of attribute 90 is still recorded.
                attr = 90;
                amount = value;
                target.removeBuffer((byte) value);
                break;
            case 80:
                // Plain revive restores value HP and value MP. If the target is alive, or is blocked by
                // the buffer at bit 30, the method returns without any lasting buffer.
                if (!revive(target, value, value, sourceId, events)) {
                    return;
                }
                break;
            case 97:
                // Percent revival: value 50 with attribute 29 at 2000 and attribute 30 at 800
                // revives with 1000 HP and 400 MP. As with case 80, attr stays -1, so no lasting
                // effect follows.
                if (!revive(target, value * target.getAttr(29) / 100, value * target.getAttr(30) / 100, sourceId,
                        events)) {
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
                {
                    // 攻击次数加成只对对应的武器类型生效
                    int weaponType = target.getWeaponType();
                    if (power == 122 && weaponType != 13 && weaponType != 14) {
                        return;
                    }
                    if (power == 123 && weaponType != 15 && weaponType != 16) {
                        return;
                    }
                    if (power == 124 && weaponType != 17 && weaponType != 18) {
                        return;
                    }
                    if (power == 125 && weaponType != 20) {
                        return;
                    }
                    if (power == 126 && weaponType != 19) {
                        return;
                    }
                    if (power == 174 && weaponType != 34) {
                        return;
                    }
                    if (power == 127 && weaponType != -401) {
                        return;
                    }
                    if (power == 128 && weaponType != 21 && weaponType != 22 && weaponType != 23) {
                        return;
                    }
                    if (power == 129 && weaponType != 24) {
                        return;
                    }
                    // Every attack-count code adds the flat value to the same attribute 35, so two
                    // matching bonuses stack.
                    attr = 35;
                    amount = value;
                    target.addAttr(35, amount);
                    break;
                }
            case 178:
                // Shield change. shieldBefore is read from target.shield before the change. Flag
                // bit 30 is the same flag absorbByShield sets.
                attr = 250;
                amount = value;
                shieldBefore = target.shield;
                // When a negative change would bring the shield to zero or below while flag bit 30
                // is set, the loss is cut by one. Example: shield 50 and value -50 give an amount
                // of -49.
                if (amount < 0 && shieldBefore + amount <= 0 && target.hasFlag(1073741824)) {
                    amount++;
                }
                target.addAttr(250, amount);
                break;
            default:
                break;
        }
        // Lasting step. Nothing is stored when the change is zero and there is no status. Rounds
        // are lowered by one before storing, so an effect asked for 3 rounds is stored with 2. The
        // attribute, status, rounds and source id are narrowed to short or byte, while amount
        // stays an int.
        if (rounds > 0 && attr >= 0) {
            if (amount == 0 && buffer == 0) {
                return;
            }
            rounds--;
            int base = target.bufferBase;
            // For the reduced shield loss, shieldBefore is lowered by one and the base becomes the
            // current shield minus that number, in place of target.bufferBase.
            if (power == 178 && amount < 0 && target.hasFlag(1073741824)) {
                shieldBefore--;
                base = target.shield - shieldBefore;
            }
            target.addBuffer(new BufferEffect(battle, (short) attr, amount, (byte) buffer, (byte) rounds,
                    (short) sourceId, base));
        }
    }

    /**
     * HP/MP变化失败时，只为状态30补加持续状态
     */
    private static void addPendingBuffer(int rounds, int attr, int amount, int buffer, Fighter target, Battle battle,
            int sourceId) {
        // Called when changeHpMp refused a dead or null target. Only status 30 still gets a
        // lasting effect; any other status is dropped together with the change.
        if (buffer != 30) {
            return;
        }
        if (rounds > 0 && attr >= 0) {
            if (amount == 0 && buffer == 0) {
                return;
            }
            // Same bookkeeping as the end of applyPower: rounds shrink by one, and the base is the
            // target's bufferBase. attr is 2 or 3 from every caller shown.
            rounds--;
            int base = target.bufferBase;
            target.addBuffer(new BufferEffect(battle, (short) attr, amount, (byte) buffer, (byte) rounds,
                    (short) sourceId, base));
        }
    }

    /**
     * 复活目标并恢复HP和MP
     */
    public static boolean revive(Fighter target, int hp, int mp, int sourceId, Vector events) {
        // Only a dead target can be revived, and status bit 30 blocks it; effectNames[30]
        // describes revival effects not working. A false result makes applyPower return without a
        // lasting effect.
        if (!target.isDead()) {
            return false;
        }
        if (target.hasBuffer(bitMask(30))) {
            return false;
        }
        // HP is added even when hp is 0. The event with type 18 is built every time but only
        // stored when events is non-null. MP is only touched when it is nonzero.
        target.setRevived(true);
        target.addAttr(2, hp);
        BattleEvent event = BattleEvent.create(target.position, hp, 18, sourceId);
        if (events != null) {
            events.addElement(event);
        }
        if (mp != 0) {
            target.addAttr(3, mp);
        }
        return true;
    }

    /**
     * 有护盾时由护盾承受伤害
     */
    private static boolean absorbByShield(Fighter target, int amount, Vector events) {
        // Absorbs only damage, meaning a negative amount, and only while the target's shield is
        // above zero. It neither lowers the shield nor HP; the caller skips the HP change when
        // this returns true.
        if (target == null) {
            return false;
        }
        if (amount >= 0) {
            return false;
        }
        if (target.shield <= 0) {
            return false;
        }
        // The first absorb, while flag bit 30 is still clear, reports event type 16386 (type 2
        // plus 16384); later absorbs report plain type 2. The flag is then set, which also changes
        // how power 178 treats shield loss.
        int type = 2;
        if (!target.hasFlag(1073741824)) {
            type = 16386;
        }
        target.setFlag(true, 1073741824);
        BattleEvent event = BattleEvent.create(false, target.position, 0, type, 0);
        if (events != null) {
            events.addElement(event);
        }
        return true;
    }

    /**
     * Shortcut that passes false as the event flag.
     */
    public static boolean changeHpMp(Fighter target, int attr, int amount, int sourceId, Vector events) {
        return changeHpMp(target, attr, amount, sourceId, events, false);
    }

    /**
     * 改变存活目标的HP或MP，并记录显示事件
     */
    public static boolean changeHpMp(Fighter target, int attr, int amount, int sourceId, Vector events,
            boolean flag) {
        // A null or dead target gets no change and returns false, which callers treat as "record
        // status 30 only". The signed amount goes to the event unchanged, so a heal shows as
        // positive and damage as negative.
        if (target == null) {
            return false;
        }
        if (target.isDead()) {
            return false;
        }
        target.addAttr(attr, amount);
        // Event type: HP uses 2, or 10 while the target is in its special state; every other
        // attribute, MP included, uses 66.
        int type = 2;
        if (attr == 2) {
            if (target.isSpecialState()) {
                type = 10;
            }
        } else {
            type = 66;
        }
        BattleEvent event = BattleEvent.create(flag, target.position, amount, type, sourceId);
        if (events != null) {
            events.addElement(event);
        }
        return true;
    }

    /**
     * Applies powers 49 to 52 outside battle bookkeeping: there is no death check, shield, halving
     * or event, and the change reaches the whole team. Any other power, or a power of zero or
     * below, returns false with nothing changed.
     */
    public static boolean applyRecovery(Fighter target, int power, short value) {
        if (target == null) {
            return false;
        }
        if (power <= 0) {
            return false;
        }
        switch (power) {
            case 49:
                // 49 and 51 add the value flat to HP (2) or MP (3); 50 and 52 scale it by
                // attribute 29 or 30 of each unit.
                applyToTeam(target, 2, value, false, -1);
                return true;
            case 50:
                applyToTeam(target, 2, value, true, 29);
                return true;
            case 51:
                applyToTeam(target, 3, value, false, -1);
                return true;
            case 52:
                applyToTeam(target, 3, value, true, 30);
                return true;
            default:
                return false;
        }
    }

    /**
     * 对目标、其宠物以及所有成员和成员的宠物改变属性
     */
    public static void applyToTeam(Fighter target, int attr, int value, boolean percent, int baseAttr) {
        // The target, its pet and every non-null member with that member's pet each get the
        // change. In percent mode each unit scales by its own base attribute: value 10 gives 50 to
        // a target holding 500 and 20 to a pet holding 200.
        if (target == null) {
            return;
        }
        target.addAttr(attr, percent ? value * target.getAttr(baseAttr) / 100 : value);
        BattleUnit pet = target.getPet();
        if (pet != null) {
            pet.addAttr(attr, percent ? value * pet.getAttr(baseAttr) / 100 : value);
        }
        BattleUnit[] members = target.getMembers();
        if (members != null) {
            for (int i = 0; i < members.length; i++) {
                // Each member slot must hold a BattleCharacter or null; any other BattleUnit type
                // makes this cast throw.
                BattleCharacter member = (BattleCharacter) members[i];
                if (member != null) {
                    member.addAttr(attr, percent ? value * member.getAttr(baseAttr) / 100 : value);
                    BattleUnit memberPet = member.getPet();
                    if (memberPet != null) {
                        memberPet.addAttr(attr, percent ? value * memberPet.getAttr(baseAttr) / 100 : value);
                    }
                }
            }
        }
    }

    /**
     * Describes a power with no bonus and no source skill, with the bonus shown as active.
     */
    public static String describePower(int power, short value) {
        return describePower(power, value, null);
    }

    public static String describePower(int power, short value, Object source) {
        // Uses a zero bonus, which adds no bracket text.
        return describePower(power, value, (short) 0, source, true);
    }

    public static String describePower(int power, short value, short bonus, boolean active) {
        // Used where a bonus is shown next to the base value; active false greys out only the
        // bonus part.
        return describePower(power, value, bonus, null, active);
    }

    /**
     * 生成效果描述文字，bonus为附加值，active为false时附加值显示为灰色
     */
    private static String describePower(int power, short value, short bonus, Object source, boolean active) {
        // The sign word is chosen from total = value + bonus, while the text shows value followed
        // by the bracketed bonus. Example: value 12 and bonus 3 give "12(+3)", and power 1 yields
        // "Sức Mạnh+12(+3)". A negative value brings its own minus, e.g. "Sức Mạnh-8".
        StringBuffer sb = new StringBuffer();
        String bonusText = "";
        if (bonus > 0) {
            bonusText = "(+" + bonus + ")";
        } else if (bonus < 0) {
            bonusText = "(" + (-bonus) + ")";
        }
        if (!active) {
            bonusText = TextColor.wrap(bonusText, 11576954);
        }
        int total = value + bonus;
        String text = value + bonusText;
        // negText carries the negated value for wordings that already say "deal" or "deduct", so
        // value -5 shows as 5.
        String negText = -value + bonusText;
        switch (power) {
            case 1:
                if (total >= 0) {
                    return "Sức Mạnh+" + text;
                }
                return "Sức Mạnh" + text;
            case 2:
                if (total >= 0) {
                    return "Sức Mạnh+" + text + "%";
                }
                return "Sức Mạnh" + text + "%";
            case 3:
                if (total >= 0) {
                    return "Thể Lực+" + text;
                }
                return "Thể Lực" + text;
            case 4:
                if (total >= 0) {
                    return "Thể Lực+" + text + "%";
                }
                return "Thể Lực" + text + "%";
            case 5:
                if (total >= 0) {
                    return "Nhanh Nhẹn+" + text;
                }
                return "Nhanh Nhẹn" + text;
            case 6:
                if (total >= 0) {
                    return "Nhanh Nhẹn+" + text + "%";
                }
                return "Nhanh Nhẹn" + text + "%";
            case 7:
                if (total >= 0) {
                    return "Trí Lực+" + text;
                }
                return "Trí Lực" + text;
            case 8:
                if (total >= 0) {
                    return "Trí Lực+" + text + "%";
                }
                return "Trí Lực" + text + "%";
            case 9:
                if (total >= 0) {
                    return "Cảm Trí+" + text;
                }
                return "Cảm Trí" + text;
            case 10:
                if (total >= 0) {
                    return "Cảm Trí+" + text + "%";
                }
                return "Cảm Trí" + text + "%";
            case 11:
                if (total >= 0) {
                    return "HP Tối Đa+" + text;
                }
                return "HP Tối Đa" + text;
            case 12:
                if (total >= 0) {
                    return "HP Tối Đa+" + text + "%";
                }
                return "HP Tối Đa" + text + "%";
            case 13:
                if (total >= 0) {
                    return "MP Tối Đa+" + text;
                }
                return "MP Tối Đa" + text;
            case 14:
                if (total >= 0) {
                    return "MP Tối Đa+" + text + "%";
                }
                return "MP Tối Đa" + text + "%";
            case 23:
                if (total >= 0) {
                    return "Tốc Độ Ra Đòn+" + text + "%";
                }
                return "Tốc Độ Ra Đòn" + text + "%";
            case 24:
                if (total >= 0) {
                    return "Chuẩn Xác+" + text + "%";
                }
                return "Chuẩn Xác" + text + "%";
            case 25:
                if (total >= 0) {
                    return "Tránh Né +" + text + "%";
                }
                return "Tránh Né" + text + "%";
            case 26:
                if (total >= 0) {
                    return "Chuẩn Ma Pháp+" + text + "%";
                }
                return "Chuẩn Ma Pháp" + text + "%";
            case 27:
                if (total >= 0) {
                    return "Chí Mạng+" + text + "%";
                }
                return "Chí Mạng" + text + "%";
            case 28:
                if (total >= 0) {
                    return "Lực Chém+" + text + "%";
                }
                return "Lực Chém" + text + "%";
            case 29:
                if (total >= 0) {
                    return "Lực Đâm+" + text + "%";
                }
                return "Lực Đâm" + text + "%";
            case 30:
                if (total >= 0) {
                    return "Ma Công+" + text + "%";
                }
                return "Ma Công" + text + "%";
            case 31:
                if (total >= 0) {
                    return "Phòng Chém+" + text + "%";
                }
                return "Phòng Chém" + text + "%";
            case 32:
                if (total >= 0) {
                    return "Phòng Đâm+" + text + "%";
                }
                return "Phòng Đâm" + text + "%";
            case 33:
                if (total >= 0) {
                    return "Ma Thủ+" + text + "%";
                }
                return "Ma Thủ" + text + "%";
            case 34:
                if (total >= 0) {
                    return "Kháng Trạng Thái cơ bản+" + text + "%";
                }
                return "Kháng Trạng Thái cơ bản" + text + "%";
            case 35:
                if (total >= 0) {
                    return "Miễn Sát Thương+" + text + "%";
                }
                return "Miễn Sát Thương" + text + "%";
            case 37:
                if (total >= 0) {
                    return "Đỡ Đòn+" + text + "%";
                }
                return "Đỡ Đòn" + text + "%";
            case 38:
                if (total >= 0) {
                    return "Thấu Rõ+" + text + "%";
                }
                return "Thấu Rõ" + text + "%";
            case 39:
                if (total >= 0) {
                    return "Phá Giáp+" + text + "%";
                }
                return "Phá Giáp" + text + "%";
            case 40:
                if (total >= 0) {
                    return "Thuẫn Pháp Lực+" + text + "%";
                }
                return "Thuẫn Pháp Lực" + text + "%";
            case 41:
                if (total >= 0) {
                    return "Phản Kích+" + text + "%";
                }
                return "Phản Kích" + text + "%";
            case 42:
                if (total >= 0) {
                    return "Phản Ma+" + text + "%";
                }
                return "Phản Ma" + text + "%";
            case 43:
                if (total >= 0) {
                    return "Hút HP+" + text + "%";
                }
                return "Hút HP" + text + "%";
            case 44:
                if (total >= 0) {
                    return "Hút MP+" + text + "%";
                }
                return "Hút MP" + text + "%";
            case 45:
                if (total >= 0) {
                    return "Xuyên Ma Pháp+" + text + "%";
                }
                return "Xuyên Ma Pháp" + text + "%";
            case 46:
                if (total >= 0) {
                    return "Ép Chuẩn Xác+" + text + "%";
                }
                return "Ép Chuẩn Xác" + text + "%";
            case 47:
                if (total >= 0) {
                    // Negative totals here use negText, so -5 reads as "5%HP" after a wording of
                    // damage instead of showing a minus sign.
                    return "Mỗi hiệp tự động gây sát thương+" + text + "%HP";
                }
                return "Mỗi hiệp tự động gây sát thương" + negText + "%HP";
            case 48:
                if (total >= 0) {
                    return "Mỗi hiệp tự động gây sát thương+" + text + "%MP";
                }
                return "Mỗi hiệp tự động gây sát thương" + negText + "%MP";
            case 49:
                if (total >= 0) {
                    return "HP+" + text;
                }
                return "HP" + text;
            case 50:
                if (total >= 0) {
                    return "Hồi phục điểm HP lớn nhất +" + text + "%";
                }
                // A negative percent HP change switches to the "deduct" wording with the value
                // negated: -10 gives "Trừ điểm HP lớn nhất10%".
                return "Trừ điểm HP lớn nhất" + negText + "%";
            case 51:
                if (total >= 0) {
                    return "MP+" + text;
                }
                return "MP" + text;
            case 52:
                if (total >= 0) {
                    return "Hồi phục điểm MP lớn nhất +" + text + "%";
                }
                return "Trừ điểm MP lớn nhất" + negText + "%";
            case 53:
                if (total >= 0) {
                    return "Tốc Độ Ra Đòn+" + text;
                }
                return "Tốc Độ Ra Đòn" + text;
            case 54:
                if (total >= 0) {
                    return "Chuẩn Xác+" + text;
                }
                return "Chuẩn Xác" + text;
            case 55:
                if (total >= 0) {
                    return "Tránh Né +" + text;
                }
                return "Tránh Né " + text;
            case 56:
                if (total >= 0) {
                    return "Chuẩn Ma Pháp+" + text;
                }
                return "Chuẩn Ma Pháp" + text;
            case 57:
                if (total >= 0) {
                    return "Điểm Chí Mạng+" + text;
                }
                return "Điểm Chí Mạng" + text;
            case 58:
                if (total >= 0) {
                    return "Lực Chém+" + text;
                }
                return "Lực Chém" + text;
            case 59:
                if (total >= 0) {
                    return "Lực Đâm+" + text;
                }
                return "Lực Đâm" + text;
            case 60:
                if (total >= 0) {
                    return "Ma Công+" + text;
                }
                return "Ma Công" + text;
            case 61:
                if (total >= 0) {
                    return "Phòng Chém+" + text;
                }
                return "Phòng Chém" + text;
            case 62:
                if (total >= 0) {
                    return "Phòng Đâm+" + text;
                }
                return "Phòng Đâm" + text;
            case 63:
                if (total >= 0) {
                    return "Ma Thủ+" + text;
                }
                return "Ma Thủ" + text;
            case 64:
                if (total >= 0) {
                    return "Kháng Trạng Thái+" + text;
                }
                return "Kháng Trạng Thái" + text;
            case 65:
                if (total >= 0) {
                    return "Miễn Sát Thương+" + text;
                }
                return "Miễn Sát Thương" + text;
            case 67:
                if (total >= 0) {
                    return "Đỡ Đòn+" + text;
                }
                return "Đỡ Đòn" + text;
            case 68:
                if (total >= 0) {
                    return "Thấu Rõ+" + text;
                }
                return "Thấu Rõ" + text;
            case 69:
                if (total >= 0) {
                    return "Phá Giáp+" + text;
                }
                return "Phá Giáp" + text;
            case 70:
                if (total >= 0) {
                    return "Thuẫn Pháp Lực+" + text;
                }
                return "Thuẫn Pháp Lực" + text;
            case 71:
                if (total >= 0) {
                    return "Phản Kích+" + text;
                }
                return "Phản Kích" + text;
            case 72:
                if (total >= 0) {
                    return "Phản Ma+" + text;
                }
                return "Phản Ma" + text;
            case 73:
                if (total >= 0) {
                    return "Hút HP cơ bản+" + text;
                }
                return "Hút HP cơ bản" + text;
            case 74:
                if (total >= 0) {
                    return "Hút MP cơ bản+" + text;
                }
                return "Hút MP cơ bản" + text;
            case 75:
                if (total >= 0) {
                    return "Xuyên Ma Pháp+" + text;
                }
                return "Xuyên Ma Pháp" + text;
            case 76:
                if (value + bonus >= 0) {
                    return "Ép Chuẩn Xác cơ bản+" + text;
                }
                return "Ép Chuẩn Xác cơ bản" + text;
            case 77:
                if (total >= 0) {
                    return "Mỗi hiệp tự hồi HP+" + text;
                }
                return "Mỗi hiệp tự hồi HP" + text;
            case 78:
                if (total >= 0) {
                    return "Mỗi hiệp tự trừ MP+" + text;
                }
                return "Mỗi hiệp tự trừ MP" + text;
            case 79:
                // The total is used as a status index and named through buffName; 8 reads as Định
                // Thân, and an index outside the table shows "buffer_" plus the number.
                return "Xóa mục tiêu" + buffName(total) + "Trạng thái";
            case 80:
                return "Trong chiến đấu hồi sinh và hồi HP và MP" + text + "Điểm";
            case 81:
                if (total >= 0) {
                    return "Sát thương đi kèm kĩ năng +" + text;
                }
                return "Sát thương đi kèm kĩ năng " + text;
            case 82:
                {
                    sb.append("Đi kèm kĩ năng");
                    // A Skill source adds "Ma Pháp" for attack types 4 and 5, and "Vật Lý" for any
                    // other type; a null or non-Skill source adds no type word.
                    if (source != null && source instanceof Skill) {
                        Skill skill = (Skill) source;
                        sb.append(skill.attackType != 4 && skill.attackType != 5 ? "Vật Lý" : "Ma Pháp");
                    }
                    sb.append("Chuẩn Xác" + (total >= 0 ? "+" + text : "" + text));
                    return sb.toString();
                }
            case 84:
                if (total >= 0) {
                    return "Điểm Chí Mạng đi kèm+" + text;
                }
                return "Điểm Chí Mạng đi kèm" + text;
            case 85:
                if (total >= 0) {
                    return "Ép Chuẩn Xác đi kèm+" + text + "%";
                }
                return "Ép Chuẩn Xác đi kèm" + text + "%";
            case 86:
                if (total >= 0) {
                    return "Bỏ qua +" + text + "điểm Pháp Thủ của mục tiêu";
                }
                return "Bỏ qua" + text + "điểm Pháp Thủ của mục tiêu";
            case 87:
                if (total >= 0) {
                    return "Bỏ qua " + text + "điểm Thủ Vật Lý của mục tiêu";
                }
                return "Phá Giáp đi kèm kĩ năng" + text + "điểm Thủ Vật Lý";
            case 88:
                return "Xóa" + buffName(total) + "Trạng thái";
            case 89:
                if (total >= 0) {
                    return "Sát thương trân thú+" + text + "%";
                }
                return "Sát thương trân thú" + text + "%";
            case 90:
                if (total >= 0) {
                    return "HP Trân Thú Tối Đa+" + text + "%";
                }
                return "HP Trân Thú Tối Đa" + text + "%";
            case 91:
                if (total >= 0) {
                    return "MP Trân Thú Tối Đa+" + text + "%";
                }
                return "MP Trân Thú Tối Đa" + text + "%";
            case 92:
                if (total >= 0) {
                    return "Sức Mạnh Trân Thú+" + text + "%";
                }
                return "Sức Mạnh Trân Thú" + text + "%";
            case 93:
                if (total >= 0) {
                    return "Thể Lực Trân Thú+" + text + "%";
                }
                return "Thể Lực Trân Thú" + text + "%";
            case 94:
                if (total >= 0) {
                    return "Nhanh Nhẹn Trân Thú+" + text + "%";
                }
                return "Nhanh Nhẹn Trân Thú" + text + "%";
            case 95:
                if (total >= 0) {
                    return "Trí Lực Trân Thú+" + text + "%";
                }
                return "Trí Lực Trân Thú" + text + "%";
            case 96:
                if (total >= 0) {
                    return "Cảm Trí Trân Thú+" + text + "%";
                }
                return "Cảm Trí Trân Thú" + text + "%";
            case 97:
                return "Hồi sinh và hồi phục thể lực cùng pháp lực" + text + "%";
            case 98:
                return "Sau chiến đấu, tự hồi HP và MP" + text + "%";
            case 99:
                return "Mở" + text + "Ô kho";
            case 100:
                return "Trực tiếp mở";
            case 101:
                return "Cần Khóa Vạn Năng";
            case 102:
                return "Cần Khóa Kì Bí";
            case 103:
                return "";
            case 104:
                if (total >= 0) {
                    return "Tới bản đồ thế giới +" + text;
                }
                return "Tới bản đồ thế giới" + text;
            case 105:
                if (total >= 0) {
                    return "ToXY+" + text;
                }
                return "ToXY " + text;
            case 106:
                return "";
            case 107:
                if (total >= 0) {
                    return "Cài lại nhiệm vụ+" + text;
                }
                return "Cài lại nhiệm vụ" + text;
            case 108:
                return "";
            case 109:
                return "";
            case 111:
                return "";
            case 112:
                if (total >= 0) {
                    return "Danh hiệu+" + text;
                }
                return "Danh hiệu" + text;
            case 113:
                return text + "% thay mục tiêu đỡ tấn công chém ";
            case 114:
                return text + "% thay mục tiêu đỡ tấn công đâm ";
            case 115:
                return text + "% thay mục tiêu đỡ tấn công ma pháp ";
            case 116:
                return text + "% thay mục tiêu đỡ tấn công phù chú ";
            case 117:
                return text + "% thay mục tiêu đỡ mọi tấn công ";
            case 118:
                return "Dùng xong, exp trân thú hiện tại dắt theo +" + text;
            case 119:
                return "Dùng xong, exp nhân vật +" + text;
            case 120:
                // The total is read in tenths: 15 gives "1.5", and 20 gives "2.0".
                return "Exp chiến đấu " + total / 10 + "." + total % 10 + " lần";
            case 121:
                return "Thuộc tính chưa giám định ";
            case 122:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng kiếm+" + text;
                }
                return "Số lần tấn công khi dùng kiếm" + text;
            case 123:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng đao+" + text;
                }
                return "Số lần tấn công khi dùng đao" + text;
            case 124:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng vũ khí nặng+" + text;
                }
                return "Số lần tấn công khi dùng vũ khí nặng" + text;
            case 125:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng vũ khí dài+" + text;
                }
                return "Số lần tấn công khi dùng vũ khí dài" + text;
            case 126:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng trượng+" + text;
                }
                return "Số lần tấn công khi dùng trượng" + text;
            case 127:
                if (total >= 0) {
                    return "Số lần tấn công khi tay không+" + text;
                }
                return "Số lần tấn công khi tay không" + text;
            case 128:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng vũ khí tầm xa+" + text;
                }
                return "Số lần tấn công khi dùng vũ khí tầm xa" + text;
            case 129:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng vật tay cầm+" + text;
                }
                return "Số lần tấn công khi dùng vật tay cầm" + text;
            case 130:
                if (total >= 0) {
                    return "Lần Tấn Công+" + text;
                }
                return "Lần Tấn Công" + text;
            case 131:
                return "Thuộc tính hợp thành";
            case 133:
                if (total >= 0) {
                    return "Sát thương vũ khí kiếm, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí kiếm, Độ Bền " + text + "%";
            case 134:
                if (total >= 0) {
                    return "Sát thương đao, Độ Bền +" + text + "%";
                }
                return "Sát thương đao, Độ Bền " + text + "%";
            case 135:
                if (total >= 0) {
                    return "Sát thương vũ khí nặng, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí nặng, Độ Bền" + text + "%";
            case 136:
                if (total >= 0) {
                    return "Sát thương vũ khí dài, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí dài, Độ Bền " + text + "%";
            case 137:
                if (total >= 0) {
                    return "Sát thương vũ khí trượng, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí trượng, Độ Bền" + text + "%";
            case 138:
                if (total >= 0) {
                    return "Sát thương tay không+" + text + "%";
                }
                return "Sát thương tay không" + text + "%";
            case 139:
                if (total >= 0) {
                    return "Sát thương vũ khí tầm xa, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí tầm xa, Độ Bền " + text + "%";
            case 140:
                if (total >= 0) {
                    return "Sát thương vật tay cầm, Độ Bền +" + text + "%";
                }
                return "Sát thương vật tay cầm, Độ Bền" + text + "%";
            case 141:
                if (total >= 0) {
                    return "Sát thương vũ khí, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí, Độ Bền" + text + "%";
            case 142:
                if (total >= 0) {
                    return "Độ bền trang bị phòng cụ+" + text + "%";
                }
                return "Độ bền trang bị phòng cụ" + text + "%";
            case 145:
                if (total >= 0) {
                    return "Hồi HP+" + text;
                }
                return "Hồi HP" + text;
            case 146:
                if (total >= 0) {
                    return "Hồi HP+" + text + "%";
                }
                return "Hồi HP" + text + "%";
            case 147:
                if (total >= 0) {
                    return "Hồi MP+" + text;
                }
                return "Hồi MP" + text;
            case 148:
                if (total >= 0) {
                    return "Hồi MP+" + text + "%";
                }
                return "Hồi MP" + text + "%";
            case 149:
                {
                    // The total is formatted through Util.formatDecimal with 1 passed as the
                    // second argument, and only the sign choice uses the raw total.
                    String decimal = Util.formatDecimal(total, 1);
                    if (total >= 0) {
                        return "Đi kèm hút HP+" + decimal + "%";
                    }
                    return "Đi kèm hút HP" + decimal + "%";
                }
            case 150:
                {
                    String decimal = Util.formatDecimal(total, 1);
                    if (total >= 0) {
                        return "Đi kèm hút MP+" + decimal + "%";
                    }
                    return "Đi kèm hút MP" + decimal + "%";
                }
            case 151:
                if (total >= 0) {
                    // Codes 151 to 156 lower a stat of the target, so the signs are reversed: a
                    // positive total reads "-", and a negative one reads "+" with the value
                    // negated.
                    return "Phản Kích của mục tiêu-" + text;
                }
                return "Phản Kích của mục tiêu+" + negText;
            case 152:
                if (total >= 0) {
                    return "Phản Ma của mục tiêu-" + text;
                }
                return "Phản Ma của mục tiêu+" + negText;
            case 153:
                if (total >= 0) {
                    return "Đỡ Đòn của mục tiêu-" + text;
                }
                return "Đỡ Đòn của mục tiêu+" + negText;
            case 154:
                if (total >= 0) {
                    return "Thấu Rõ của mục tiêu-" + text;
                }
                return "Thấu Rõ của mục tiêu+" + negText;
            case 155:
                {
                    // The absolute value is formatted, and the sign word alone tells lowering from
                    // raising.
                    String decimal = Util.formatDecimal(Math.abs(total), 1);
                    if (total >= 0) {
                        return "Kháng Trạng Thái của mục tiêu-" + decimal;
                    }
                    return "Kháng Trạng Thái của mục tiêu+" + decimal;
                }
            case 156:
                if (total >= 0) {
                    return "Miễn Sát Thương của mục tiêu-" + text;
                }
                return "Miễn Sát Thương của mục tiêu+" + negText;
            case 157:
                return "Khi chủ nhân bị  tấn công chém ," + text + "% chịu sát thương cho chủ nhân";
            case 158:
                return "Khi chủ nhân bị tấn công đâm," + text + "% chịu sát thương cho chủ nhân";
            case 159:
                return "Khi chủ nhân bị tấn công ma pháp," + text + "% chịu sát thương cho chủ nhân";
            case 160:
                return "Khi chủ nhân bị tấn công phù chú," + text + "% chịu hiệu ứng tấn công cho chủ nhân ";
            case 161:
                return "Khi chủ nhận bị tấn công," + text + "% chịu sát thương cho chủ nhân";
            case 162:
                return "Khi bị tấn công chém, trân thú dắt theo" + text + "% chịu sát thương cho chủ nhân";
            case 163:
                return "Khi bị tấn công đâm, trân thú dắt theo" + text + "% chịu sát thương cho chủ nhân";
            case 164:
                return "Khi bị tấn công ma pháp, trân thú dắt theo" + text + "% chịu sát thương cho chủ nhân";
            case 165:
                return "Khi bị tấn công phù chú, trân thú dắt theo" + text
                        + "% chịu hiệu ứng tấn công cho chủ nhân ";
            case 166:
                return "Khi bị tấn công, trân thú dắt theo" + text + "% chịu sát thương cho chủ nhân";
            case 167:
                // The same tenths reading as case 120: 25 gives "2.5".
                return "Exp nhiệm vụ" + total / 10 + "." + total % 10 + "lần";
            case 168:
                if (total >= 0) {
                    return "Bỏ qua Phản Kích+" + text;
                }
                return "Bỏ qua Phản Kích" + text;
            case 169:
                if (total >= 0) {
                    return "Bỏ qua Phản Ma+" + text;
                }
                return "Bỏ qua Phản Ma" + text;
            case 170:
                if (total >= 0) {
                    return "Bỏ qua Đỡ Đòn+" + text;
                }
                return "Bỏ qua Đỡ Đòn" + text;
            case 171:
                if (total >= 0) {
                    return "Bỏ qua Thấu Rõ+" + text;
                }
                return "Bỏ qua Thấu Rõ" + text;
            case 172:
                if (total >= 0) {
                    return "Bỏ qua Kháng Trạng Thái+" + text;
                }
                return "Bỏ qua Kháng Trạng Thái" + text;
            case 173:
                if (total >= 0) {
                    return "Bỏ qua Miễn Sát Thương+" + text;
                }
                return "Bỏ qua Miễn Sát Thương" + text;
            case 174:
                if (total >= 0) {
                    return "Số lần tấn công khi dùng pháp bảo+" + text;
                }
                return "Số lần tấn công khi dùng pháp bảo" + text;
            case 175:
                if (total >= 0) {
                    return "Sát thương vũ khí pháp khí, Độ Bền +" + text + "%";
                }
                return "Sát thương vũ khí pháp khí, Độ Bền " + text + "%";
            case 176:
            case 177:
                return "";
            case 178:
                if (total >= 0) {
                    return "Hộ thuẫn miễn thương+" + text;
                }
                return "Hộ thuẫn miễn thương" + text;
            default:
                // Unknown codes still produce text that carries the code and the total, e.g. "Chưa
                // biết power_200_5".
                return "Chưa biết power_" + power + "_" + total;
        }
    }

    /**
     * Index 0 maps to an empty name and 1 to 3 map to passive, auto and active; anything else
     * gives "skillType_" plus the index.
     */
    public static String skillTypeName(byte index) {
        if (index >= 0 && index < skillTypeNames.length) {
            return skillTypeNames[index];
        }
        return "skillType_" + index;
    }

    /**
     * Out-of-range indexes, negatives included, give "weapon_" plus the index instead of throwing.
     */
    public static String weaponName(byte index) {
        if (index >= 0 && index < weaponNames.length) {
            return weaponNames[index];
        }
        return "weapon_" + index;
    }

    /**
     * 类型编码分组：10-19、31、32 →1；20-29、33、34、36 →2；30 →3；35 →4；其他 →0
     */
    public static int typeGroup(byte type) {
        // Examples: 15 gives 1, 33 gives 2, 30 gives 3, 35 gives 4, and 5 gives 0.
        if (type >= 10 && type <= 19 || type == 31 || type == 32) {
            return 1;
        }
        if (type >= 20 && type <= 29 || type == 33 || type == 34 || type == 36) {
            return 2;
        }
        if (type == 30) {
            return 3;
        }
        if (type == 35) {
            return 4;
        }
        return 0;
    }

    /**
     * 按类型编码个位数返回的等级值，未列出的返回1
     */
    public static int getTypeRank(byte type) {
        // Examples: 13 and 23 give 3, 38 gives 2, 36 gives -1, and 0, 10, 20 and 30 fall to the
        // default 1.
        switch (type) {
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

    /**
     * Takes an int, unlike the byte-based lookups; a bad index gives "skillArea_" plus the index.
     */
    public static String skillAreaName(int index) {
        if (index >= 0 && index < skillAreaNames.length) {
            return skillAreaNames[index];
        }
        return "skillArea_" + index;
    }

    /**
     * With alternate set, index 1 shows "Ưu tú" instead of the table entry. Any index outside 0 to
     * 4, such as the -1 first entry of tierCodes, gives "Tất cả".
     */
    public static String rarityName(byte index, boolean alternate) {
        if (index >= 0 && index < rarityNames.length) {
            if (alternate && index == 1) {
                return "Ưu tú";
            }
            return rarityNames[index];
        }
        return "Tất cả";
    }

    /**
     * 获取品质对应的颜色
     */
    public static int rarityColor(int rarity) {
        // Rarity 0 to 4 each have a fixed colour value, and any other rarity gets 16777215.
        switch (rarity) {
            case 0:
                return 15066597;
            case 1:
                return 4978754;
            case 2:
                return 4369912;
            case 3:
                return 16753920;
            case 4:
                return 12991465;
            default:
                return 16777215;
        }
    }

    /**
     * A bad index gives "itemtype_" plus the index.
     */
    public static String equipSlotName(byte index) {
        if (index >= 0 && index < equipSlotNames.length) {
            return equipSlotNames[index];
        }
        return "itemtype_" + index;
    }

    /**
     * 比较两个值是否冲突
     * 规则：两值都为负数不冲突；都大于0且都不为24不冲突；
     * 否则任一值为13、15、17、21时冲突
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=冲突，false=不冲突
     */
    public static boolean isConflicting(int val1, int val2) {

        // Examples: (-1, -3) gives false; (13, 5) gives false because both are positive and
        // neither is 24; (13, 24) gives true; (0, 13) and (-1, 15) give true; (24, 24) gives false
        // because neither is special.
        if (bothNegative(val1, val2))
            return false;

        if (val1 > 0 && val2 > 0) {
            if (val1 != 24 && val2 != 24) {
                return false;
            }
        }
        if (isSpecialKind(val1) || isSpecialKind(val2)) {
            return true;
        }

        return false;

    }

    /**
     * 判断类型编码是否为13、15、17、21之一
     *
     * @param val 类型编码
     * @return true=特殊类型，false=普通类型
     */
    private static boolean isSpecialKind(int val) {

        // Only 13, 15, 17 and 21 count, and only when positive.
        if (val > 0 && (val == 13 ||
                val == 15 ||
                val == 17 ||
                val == 21 ||
                val == 17))
        {
            return true;
        }

        return false;
    }

    /**
     * Zero is not negative, so (0, -1) gives false.
     */
    public static boolean bothNegative(int x, int y) {
        if (x < 0 && y < 0)
            return true;

        return false;
    }

    /**
     * 判断两个值中是否包含编码13或14
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含，false=不包含
     */
    public static boolean isCombatKind(int val1, int val2) {
        // True when either value is 13 or 14, e.g. (5, 14).
        if (hasCode13(val1, val2) ||
                hasCode14(val1, val2)) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码15或16
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含，false=不包含
     */
    public static boolean isRangedKind(int val1, int val2) {
        // True when either value is 15 or 16.
        if (hasCode15(val1, val2) || hasCode16(val1, val2)) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码17或18
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码17或18，false=不包含
     */
    public static boolean hasCode17(int val1, int val2) {
        // Despite the name, 18 in either value also makes this true.
        if (17 == val1 || 17 == val2 || hasCode18(val1, val2)) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码21或22
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码21或22，false=不包含
     */
    public static boolean hasCode21(int val1, int val2) {
        // Despite the name, 22 in either value also makes this true.
        if (21 == val1 || 21 == val2 || hasCode22(val1, val2)) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码20
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码20，false=不包含
     */
    public static boolean hasCode20(int val1, int val2) {
        if (20 == val1 || 20 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码13
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码13，false=不包含
     */
    public static boolean hasCode13(int val1, int val2) {
        if (13 == val1 || 13 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码14
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码14，false=不包含
     */
    public static boolean hasCode14(int val1, int val2) {
        if (14 == val1 || 14 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码15
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码15，false=不包含
     */
    public static boolean hasCode15(int val1, int val2) {
        if (15 == val1 || 15 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码16
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码16，false=不包含
     */
    public static boolean hasCode16(int val1, int val2) {
        if (16 == val1 || 16 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码18
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码18，false=不包含
     */
    public static boolean hasCode18(int val1, int val2) {
        if (18 == val1 || 18 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码22
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码22，false=不包含
     */
    public static boolean hasCode22(int val1, int val2) {
        if (22 == val1 || 22 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码23
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码23，false=不包含
     */
    public static boolean hasCode23(int val1, int val2) {
        if (23 == val1 || 23 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码19
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码19，false=不包含
     */
    public static boolean hasCode19(int val1, int val2) {
        if (19 == val1 || 19 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个值中是否包含编码34
     *
     * @param val1 值1
     * @param val2 值2
     * @return true=包含编码34，false=不包含
     */
    public static boolean hasCode34(int val1, int val2) {
        if (34 == val1 || 34 == val2) {
            return true;
        }
        return false;
    }

    /**
     * 获取性别名称
     *
     * @param index 性别编码：0=男, 1=女
     * @return 性别名称
     */
    public static String sexName(byte index) {
        // Index 0 is "Nam" and 1 is "Nữ"; anything else gives "sex_" plus the index.
        if (index < 0 || index >= sexNames.length)
            return "sex_" + index;
        return sexNames[index];
    }

    /**
     * 获取种族名称
     *
     * @param index 种族编码：0=东方, 1=西方
     * @return 种族名称
     */
    public static String raceName(int index) {
        if (index < 0 || index >= raceNames.length)
            return "race_" + index;
        return raceNames[index];
    }

    /**
     * 获取职业名称
     *
     * @param index 职业编码
     * @return 职业名称
     */
    public static String jobName(byte index) {
        // Index 0 maps to an empty name, and 1 to 10 map to job names; other indexes give "job_"
        // plus the index.
        if (index < 0 || index >= jobNames.length)
            return "job_" + index;
        return jobNames[index];
    }

    /**
     * 获取职业信息描述
     *
     * @param index 职业编码
     * @return 职业描述
     */
    public static String jobInfoName(byte index) {
        // Only indexes 0 to 4 have text; index 0 is empty.
        if (index < 0 || index >= jobInfoNames.length)
            return "jobinfo_" + index;
        return jobInfoNames[index];
    }

    /**
     * 获取编码映射表中指定位置的值
     * 如果下标为空则返回默认值3
     *
     * @param x 行索引
     * @param y 列索引
     * @return 编码值
     */
    public static byte getPairValue(int x, int y) // 如果下标为空被赋值为3
    {
        // Example: (0, 1) gives 2 and (1, 1) gives 4. (1, 0) also gives 3, so a stored 3 looks the
        // same as the fallback.
        if (x < 0 || x >= pairTable.length) {
            return 3;
        }

        byte value[] = pairTable[x];
        if (value == null) {
            return 3;
        }

        if (y < 0 || y >= value.length) {
            return 3;
        }

        return pairTable[x][y];

    }

    /**
     * 获取等级名称
     *
     * @param index 等级索引
     * @return 等级名称
     */
    public static String rankName(byte index) {
        // Out of range gives an empty string. Index 0 shows "--" instead of its table entry "Không
        // hạn chế".
        if (index < 0 || index >= rankNames.length) {
            return "";
        }

        if (index == 0) {
            return "--";
        }

        return rankNames[index];
    }

    /**
     * 获取建筑名称
     *
     * @param index 建筑索引
     * @return 建筑名称
     */
    public static String buildingName(int index) {
        // Index 0 shows "Lv" in place of the table's first entry; the price variant below shows
        // "Q.Gia" for the same index.
        if (index < 0 || index >= buildingNames.length) {
            return "building_" + index;
        }

        if (index == 0) {
            return "Lv";
        }

        return buildingNames[index];
    }

    /**
     * 获取建筑名称（索引0时显示国家）
     *
     * @param index 建筑索引
     * @return 建筑名称
     */
    public static String buildingPriceName(int index) {
        if (index < 0 || index >= buildingNames.length) {
            return "building_" + index;
        }

        if (index == 0) {
            return "Q.Gia";
        }

        return buildingNames[index];
    }

    /**
     * 获取攻击类型名称
     *
     * @param index 类型索引
     * @return 类型名称
     */
    public static String attackTypeName(byte index) {
        // Indexes 0 to 6 cover the seven attack types; describePower treats 4 and 5 as magic.
        if (index < 0 || index >= attackTypeNames.length) {
            return "atkType_" + index;
        }

        return attackTypeNames[index];
    }

    /**
     * Zero and negative codes count as basic here, and isNotBasicType also reports them as not
     * basic, so the two checks agree only for codes 1 to 3 and those above 3.
     */
    public static boolean isBasicType(byte type) {
        return type <= 3;
    }

    public static boolean isNotBasicType(byte type) {
        return type != 1 && type != 2 && type != 3;
    }

    /**
     * 计算效果位掩码
     * 例如：index=5 → 返回 1<<5 = 32
     *
     * @param index 位索引
     * @return 位掩码
     */
    public static int bitMask(int index) {
        // Index 0 gives 0 instead of 1, so hasBuffer(bitMask(0)) tests no bit. Example: 21 gives
        // 2097152. Java masks the shift count, so 32 would give 1 again.
        if (index == 0) {
            return 0;
        }
        return 1 << index;
    }

    /**
     * The name for a status index; applyPower uses it in its log lines.
     */
    public static String buffName(int index) {
        if (index < 0 || index >= buffNames.length) {
            return "buffer_" + index;
        } else {
            return buffNames[index];
        }
    }

    /**
     * 获取状态的增减益编码
     *
     * @param index 状态索引
     * @return 增减益编码
     */
    public static byte getDefaultRangeCode(int index) {
        // Reads a plain status index, not a mask.
        return getRangeCode(index, false);
    }

    /**
     * 获取状态的增减益编码：状态1-10和30为减益
     *
     * @param index       状态索引
     * @param isSkillRage 参数是否为位掩码形式
     * @return 25=增益, 26=减益
     */
    public static byte getRangeCode(int index, boolean isSkillRage) {
        // In mask mode the test is a numeric range from 2 to 1024, so any value between them, even
        // a mix of bits such as 6, is a debuff, and so is 1<<30. In index mode, 1 to 10 and 30 are
        // debuffs. Everything else returns 25.
        if (isSkillRage) {
            if (index >= GameTables.bitMask(1) && index <= GameTables.bitMask(10))
            {
                return 26;
            } else if (index == GameTables.bitMask(30))
            {
                return 26;
            }
        } else {
            if (index >= 1 && index <= 10) {
                return 26;
            } else if (index == 30)
            {
                return 26;
            }
        }

        return 25;
    }

    /**
     * Same fallback prefix as buffName, so a bad index gives "buffer_" plus the index.
     */
    public static String effectName(int index) {
        if (index < 0 || index >= effectNames.length) {
            return "buffer_" + index;
        } else {
            return effectNames[index];
        }
    }

    /**
     * 判断编号是否在40100-40199范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange40100(int number) {
        // Both ends are inclusive.
        if (number >= 40100 && number <= 40199) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在40200-40249范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange40200(int number) {
        if (number >= 40200 && number <= 40249) {
            return true;
        }
        return false;
    }

    public static final boolean isRange41100(int number) {
        // Covers only the eleven numbers from 41100 to 41110.
        if (number >= 41100 && number <= 41110) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在1500-1999或3500-3999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isSpecialRange(short number) {
        // Two inclusive windows; 2000 to 3499 falls between them and gives false.
        if (number >= 1500 && number <= 1999) {
            return true;
        }
        if (number >= 3500 && number <= 3999)
        {
            return true;
        }
        return false;
    }

    /**
     * 判断等级段
     * 0: 1-1999
     * 1: 2000-3999
     * 2: 其他
     *
     * @param lv 等级
     * @return 等级段编码
     */
    public static byte levelBand(int lv) {
        // Zero and negatives fall into band 2, together with 4000 and up.
        if (lv >= 1 && lv < 2000) {
            return 0;
        }
        if (lv >= 2000 && lv < 4000) {
            return 1;
        }
        return 2;
    }

    /**
     * 判断是否在5000-6999范围内
     *
     * @param lv 编号
     * @return true=在范围内
     */
    public static boolean isAdvancedBand(short lv) {
        // Only the bands for 5000 to 5999 and 6000 to 6999 pass, so 7000 and up, and anything
        // below 5000, give false.
        byte n = 0;
        if (lv < 5000)
            n = 0;
        else if (lv < 6000)
            n = 1;
        else if (lv < 7000)
            n = 2;
        else
            n = 3;

        return n == 1 || n == 2;
    }

    /**
     * 判断槽位是否为999（特殊槽位）
     *
     * @param slot 槽位
     * @return true=是999槽位
     */
    public static final boolean isSlot999(int slot) {
        if (slot == 999) {
            return true;
        }

        return false;
    }

    /**
     * 判断槽位是否有效（1-999的槽位）
     *
     * @param slot 槽位
     * @return true=有效槽位
     */
    public static boolean isValidSlot(int slot) {
        // 0 and 1000 fail; 999 passes here and in isSlot999.
        if (slot >= 1 && slot <= 999) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在10000-19999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange10000(int number) {
        if (number >= 10000 && number <= 19999) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在20000-29999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange20000(int number) {
        if (number >= 20000 && number <= 29999) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在30000-31999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange30000(int number) {
        if (number >= 30000 && number <= 31999) {
            return true;
        }
        return false;
    }

    /**
     * 获取佣兵战斗状态名称
     *
     * @param index 战斗状态索引：0=猛攻, 1=治疗, 2=保护, 3=符咒
     * @return 状态名称
     */
    public static String mercenaryFightName(int index) {
        // Indexes 0 to 3 cover the four mercenary modes.
        if (index < 0 || index >= mercenaryFightNames.length) {
            return "mercenaryFight_" + index;
        }

        return mercenaryFightNames[index];
    }

    /**
     * 判断编号是否在10050-10899范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange10050(short number) {
        // The upper bound is exclusive, so the range ends at 10899.
        if (number >= 10050 && number < 10900) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在10040-10049范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange10040(short number) {
        if (number >= 10040 && number < 10050) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在10020-10029范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange10020(short number) {
        if (number >= 10020 && number < 10030) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在10901-10909范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange10901(short number) {
        if (number >= 10901 && number < 10910) {
            return true;
        }
        return false;
    }

    public static boolean isRange2000(short number) {
        // Two inclusive windows, 2000 to 2020 and 23000 to 23020; isRange2021 continues both with
        // 2021 to 2040 and 23021 to 23040.
        if ((number >= 23000 && number <= 23020) || (number >= 2000 && number <= 2020)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断编号是否在2021-2040或23021-23040范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange2021(short number) {
        return (number >= 23021 && number <= 23040)
                || (number >= 2021 && number <= 2040);
    }

    /**
     * 判断编号是否在10911-10999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange10911(short number) {
        if (number >= 10911 && number < 11000) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在11001-11039范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static final boolean isRange11001(short number) {
        if (number >= 11001 && number < 11040) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在20001-21999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange20001(short number) {
        // Overlaps isRange21000, so 21500 passes both checks.
        if (number >= 20001 && number <= 21999) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在21000-21999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange21000(short number) {
        if (number >= 21000 && number <= 21999) {
            return true;
        }
        return false;
    }

    /**
     * 判断编号是否在22000-23999范围内
     *
     * @param number 编号
     * @return true=在范围内
     */
    public static boolean isRange22000(short number) {
        if (number >= 22000 && number <= 23999) {
            return true;
        }
        return false;
    }

    /**
     * 获取物品分类名称
     *
     * @param category 分类编号
     * @return 分类名称
     */
    public static String getItemCategory(int category) {
        // Returns null rather than a placeholder when Util.isOutOfRange rejects the index, so
        // callers must handle null.
        if (Util.isOutOfRange(category, itemCategoryNames)) {
            return null;
        }

        return itemCategoryNames[category];
    }

    /**
     * 根据分类获取物品类型编码
     *
     * @param category 分类编号
     * @return 物品类型编码（-1表示无效）
     */
    public static byte getItemCode(int category) {
        // Indexes match itemCategoryNames; category 7 gives 13 and 8 gives 7. An invalid category
        // gives -1.
        if (Util.isOutOfRange(category, itemTypeCodes)) {
            return -1;
        }

        return (byte) itemTypeCodes[category];
    }

    /**
     * 获取ID类别编号
     *
     * @param category 分类编号
     * @return ID类别编号
     */
    public static int getTypeId(int category) {
        // An out-of-range category gives the last entry, 35, the same as category 12.
        if (Util.isOutOfRange(category, typeIds)) {
            return typeIds[typeIds.length - 1];
        }

        return typeIds[category];
    }

    /**
     * 获取材料类型名称
     *
     * @param category 材料类型索引
     * @return 材料类型名称
     */
    public static String getMaterialName(int category) {
        if (Util.isOutOfRange(category, materialNames)) {
            return null;
        }

        return materialNames[category];
    }

    /**
     * 获取材料类型编码
     *
     * @param category 材料类型索引
     * @return 材料类型编码（-1表示无效）
     */
    public static byte getCategoryCode(int category) {
        // Index 0 stores -1, the same value as the out-of-range result, so the two cases can't be
        // told apart.
        if (Util.isOutOfRange(category, categoryCodes)) {
            return -1;
        }

        return categoryCodes[category];
    }

    /**
     * 获取编号表中的值，越界时返回第一个
     *
     * @param category 索引
     * @return 编号
     */
    public static int getAreaCode(int category) {
        // An out-of-range index gives the first entry, 34.
        if (Util.isOutOfRange(category, areaCodes)) {
            return areaCodes[0];
        }

        return areaCodes[category];
    }

    /**
     * 获取等级段名称
     *
     * @param category 等级段索引
     * @return 等级段名称
     */
    public static String getLevelRange(byte category) {
        // An out-of-range index gives "Tất cả", the same as index 0.
        if (Util.isOutOfRange(category, levelRangeNames)) {
            return levelRangeNames[0];
        }

        return levelRangeNames[category];
    }

    /**
     * 获取附近玩家状态名称
     *
     * @param category 状态索引
     * @return 状态名称
     */
    public static String getActivityName(int category) {
        if (Util.isOutOfRange(category, activityNames)) {
            return "near_" + category;
        }

        return activityNames[category];
    }

    /**
     * 获取国家书令名称
     *
     * @param category 书令索引
     * @return 书令名称
     */
    public static String getCountryBookName(int category) {
        if (Util.isOutOfRange(category, countryBookNames)) {
            return "countryBook_" + category;
        }

        return countryBookNames[category];
    }

    public static boolean isRange10000To15000(int number) {
        // Both ends are inclusive, so 15000 passes.
        if (number >= 10000 && number <= 15000) {
            return true;
        }
        return false;
    }

    /**
     * 获取资源数量描述
     *
     * @param type 资源类型：1000=木头, 1001=石头, 1002=铁
     * @param value 数量
     * @return 资源描述
     */
    public static String describeResource(int type, int value) {

        // The count comes before the word with no space: (1001, 20) gives "20Đá". Codes other than
        // 1000 to 1002 give an error text.
        switch (type) {
            case 1000:
                return value + "Gỗ";
            case 1001:
                return value + "Đá";
            case 1002:
                return value + "Sắt";
            default:
                return "Dữ liệu lỗi ";
        }
    }

    public static void cinitclone() {
        // Assigns fresh arrays to every table field, so calling it after clears restores every
        // lookup.
        skillTypeNames = new String[]{
                "", "Bị động", "Tự động", "Chủ động"
        };

        weaponNames = new String[]{
                "Không hạn chế", "Tay không, Loại kiếm, Loại đao, Vũ khí nặng, Vũ khí dài",
                "Kiếm nhẹ, Đao nhẹ", "Kiếm nặng, Đao nặng, Vũ khí nặng, Vũ khí dài",
                "Nỏ nhẹ, Nỏ nặng, Cung", "Vũ khí đơn thủ hoặc tay không", "Hạn chế kiếm đơn thủ",
                "Hạn chế cầm 2 kiếm đơn thủ", "Hạn chế kiếm nặng", "Hạn chế đao",
                "Hạn chế cầm 2 đao đơn thủ", "Hạn chế đao nặng", "Hạn chế vũ khí nặng",
                "Hạn chế vũ khí dài", "Nỏ nhẹ, Nỏ nặng", "Hạn chế cầm 2 nỏ nhẹ", "Hạn chế nỏ nặng",
                "Cung", "Tay không", "Trượng", "Hạn chế kiếm", "Hạn chế đao đơn thủ", "Hạn chế pháp khí"
        };

        skillAreaNames = new String[]{
                "Đơn thể", "2 người trước sau", "2 người trên dưới", "3 người trên dưới",
                "4 người trên dưới", "5 người trên dưới", "Chữ thập", "Hình vuông",
                "Đường thẳng 6 người", "Toàn bộ", "1 địch", "2 địch trước sau", "2 địch trên dưới",
                "3 địch trên dưới", "4 địch trên dưới", "5 địch trên dưới", "Chữ thập địch",
                "Hình vuông địch", "Đường thẳng 6 địch", "Toàn bộ địch", "Bản thân",
                "2 người trước sau mình", "2 người trên dưới mình", "3 người trên dưới mình",
                "4 người trên dưới mình", "5 người trên dưới mình", "Chữ thập", "Hình vuông",
                "Đường thẳng 6 người", "Toàn bộ", "Tự thân", "Mục tiêu HP thấp nhất bên địch hiện tại",
                "Mục tiêu HP cao nhất bên địch hiện tại", "Mục tiêu HP thấp nhất bên ta hiện tại",
                "Mục tiêu HP cao nhất bên ta hiện tại", "Chủ nhân",
                "Toàn thể bên ta (Không gồm bản thân)", "Toàn bộ (Không gồm bản thân)", "Trân thú và chủ nhân"
        };

        String[] skillTatgetEnum = {"Tại chỗ", "Trước mục tiêu", "Trung tâm"};

        rarityNames = new String[]{
                "Thường", "Tinh chế", "Hiếm có", "Sử thi", "T.thuyết"
        };

        // Index 0 holds -1, which rarityName shows as "Tất cả"; indexes 1 to 5 hold rarity 0 to 4.
        tierCodes = new byte[]{-1, 0, 1, 2, 3, 4};

        String[] conditonConditionName = {
                "Không điều kiện", "HP nhỏ hơn %U phần trăm", "HP lớn hơn %U phần trăm",
                "%U phần trăm thực hiện",
                "Chiến trường đã thực hiện lớn hơn %U hiệp đấu",
                "Số lượng người chơi sống lớn hơn %U", "Số lượng quái sống lớn hơn %U"
        };

        String[] selectTargetEnum = {
                "", "Kẻ địch thù hận ít nhất", "Kẻ địch thù hận cao nhất",
                "Kẻ địch HP thấp nhất", "Kẻ địch HP cao nhất", "Kẻ địch tốc độ thấp nhất",
                "Kẻ địch tốc độ cao nhất", "Đội hữu HP thấp nhất", "Đội hữu HP cao nhất",
                "Đội hữu tốc độ thấp nhất", "Đội hữu tốc độ cao nhất", "Địch ngẫu nhiên",
                "Đội hữu ngẫu nhiên", "Bản thân", "Đội hữu đã chết ngẫu nhiên",
                "Người sống (trừ bản thân) ngẫu nhiên", "Bỏ chạy"
        };

        String[] bossLevelEnum = {
                "Thường", "Tinh anh", "BOSS", "BOSS cao cấp", "BOSS viễn cổ"
        };

        String[] fightingTypeEnum = {
                "Chiến đấu thường quy", "Chiến đấu BOSS", "Chiến đấu thường quy dẫn theo NPC",
                "Chiến đấu thường quy mang theo VIP"
        };

        equipSlotNames = new String[]{
                "Đầu", "Áo", "Quần", "Vai", "Đai", "Lưng", "Hài", "Găng", "Vòng", "Nhẫn",
                "Bùa", "Thú cưỡi", "Thời trang", "Kiếm đơn thủ", "Kiếm song thủ", "Đao đơn thủ",
                "Đao song thủ", "Vũ khí nhẹ", "Vũ khí nặng", "Trượng", "Vũ khí dài",
                "Nỏ nhẹ", "Nỏ nặng", "Cung tiễn", "Tay phụ", "Vật phẩm nhiệm vụ", "Đạo cụ chiến đấu",
                "Đạo cụ thế giới", "Đạo cụ thường", "Vật liệu kiến trúc", "Bảo thạch", "Sách kĩ năng",
                "Trân thú", "Đặc thù", "Pháp khí", "Chờ định nghĩa"
        };

        sexNames = new String[]{
                "Nam", "Nữ"
        };

        raceNames = new String[]{
                "Đông Phương", "Tây Phương"
        };

        jobNames = new String[]{
                "", "H.Khách", "T.Chân", "Ch.sĩ", "P.sư", "Hiền Giả", "Võ Thánh", "Duệ Trí", "Dũng Mãnh", "Tấn Tiệp", "Bí ẩn"
        };

        jobInfoNames = new String[]{
                "",
                "\t\t  Hiệp Khách coi trọng tu luyện nội công và kiếm thuật. Có năng lực sát thương chớp nhoáng."
                        + "Hiệp Khách chú trọng tăng /cFFA500Nhanh Nhẹn/p, có thể giúp Hiệp Khách tăng điểm bạo kích và sát thương xuyên kích."
                ,
                " Tu Chân coi trọng tu luyện tinh thần, giỏi phù thuật và các loại thuật ngũ hành, giúp đội hữu hồi phục và tăng năng lực toàn đội."
                        + "Tu Chân chú trọng tăng /cFFA500Thể Lực/p và /cFFA500Cảm Trí/p, Thể Lực có thể giúp Tu Chân có điểm HP cao,Cảm Trí sẽ giúp họ có được sức kháng ma pháp mạnh.",
                "        Chiến Sĩ có thể đánh cận chiến, dùng sức mạnh cường đại đẩy lui địch, có thể dụng quang hoàn sức mạnh bảo vệ giúp đội hữu xóa bỏ ma pháp bất lợi."
                        + "Chiến Sĩ chú trọng tăng /cFFA500Sức Mạnh/p, nó có thể giúp Chiến Sĩ có sức sát thương mạnh hơn và điểm HP cao hơn.",
                "       Pháp Sư có lực tinh thần mạnh, có thể tiến hành tấn công ma pháp phạm vi rộng. Pháp Sư chú trọng tăng /cFFA500Trí Lực/p, nó có thể giúp pháp sư có sức sát thương ma pháp và điểm MP cao, đồng thời năng lực kháng ma pháp càng mạnh."
        };

        // A two-by-two table; getPairValue falls back to 3 outside it.
        pairTable = new byte[][]{
                {1, 2}, {3, 4}
        };

        rankNames = new String[]{
                "Không hạn chế", "Q.Vương", "Tể Tướng", "Nguyên Soái", "Tướng Quân",
                "Lãnh Chủ", "Quý Tộc", "Bá Tánh", "Binh Sĩ", "Viện Quân", "Bá tước", "Tử tước"
        };

        buildingNames = new String[]{
                "Bảng Quốc Lực", "Hoàng Cung", "Quân Doanh", "Nhà Dân", "Xưởng Gỗ",
                "Xưởng Đá", "Xưởng Sắt", "Sở Kĩ Năng Kiếm Khách", "Sở Kĩ Năng Tu Chân",
                "Sở Kĩ Năng Chiến Sĩ", "Sở Kĩ Năng Pháp Sư", "Tiệm Đạo Cụ", "Tiệm Vũ Khí", "Tiệm Phòng Cụ"
        };

        ownershipStatusNames = new String[]{
                "Sở hữu", "Online", "Offline", "Yêu cầu"
        };

        attackTypeNames = new String[]{
                "Chém gần", "Chém xa", "Đâm gần", "Đâm xa", "Ma công", "Phù chú", "Chúc phúc"
        };

        buffNames = new String[]{
                "Không", "Trúng Độc", "Hỏa Thiêu", "Mất Máu", "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ",
                "Phong Ma", "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính", "Hồi MP duy trì",
                "Hồi HP duy trì", "Ảo Ảnh", "Vô hiệu Ma Công", "Vô hiệu Vật Lý", "Miễn Phong Ma", "Miễn Định Thân",
                "Miễn Hỗn Loạn", "Miễn mọi giảm ích", "Vô Địch", "Miễn Cấm Ngôn", "Miễn Phong Kĩ",
                "Miễn Suy Yếu", "Tăng Ích", "Giảm Ích", "Tâm Bất Tử", "Cải Tử Hoàn Sinh", "Rối Tử Vong",
                "Xua đuổi"
        };

        effectNames = new String[]{
                "Không", "Trúng Độc", "Hỏa Thiêu ", "Mất Máu", "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ", "Phong Ma",
                "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính", "Hồi MP duy trì", "Hồi HP duy trì",
                "Không thể bị kĩ năng tập thể đánh trúng",
                "Ma Công vô hiệu", "Vật Lý vô hiệu", "Hiệu ứng Phong Ma vô hiệu",
                "Hiệu ứng Định Thân vô hiệu", "Hiệu ứng Hỗn Loạn vô hiệu", "Miễn mọi giảm ích",
                "Vô Địch", "Hiệu ứng Cấm Ngôn vô hiệu", "Hiệu ứng Phong Kĩ vô hiệu",
                "Hiệu ứng Suy Yếu vô hiệu", "Tăng ích", "Giảm ích",
                "Sau khi chết, hồi sinh và hồi phục 1 điểm HP. 1 trận chiến chỉ có tác dụng 1 lần",
                "Sau khi chết, hồi sinh và hồi phục toàn bộ MP, 1 trận chiến chỉ có tác dụng 1 lần",
                "Khi HP= 0, không chết ngay. Khi hiệp đấu kết thúc mới kích hoạt hiệu ứng chết.",
                "Hồi Sinh, Tâm Bất Tử, Cải Từ Hoàn Sinh không có tác dụng với trân thú này."
        };

        mercenaryFightNames = new String[]{
                "Mãnh công", "Trị liệu", "Bảo vệ", "Phù chú"
        };

        itemCategoryNames = new String[]{
                "Tất cả", "Kiếm", "Đao", "Trượng", "Cung", "Vũ khí nặng",
                "Vũ khí đặc thù", "Pháp khí", "Hộ giáp", "Sức phẩm", "Pet",
                "Khảm", "Vật liệu", "Khác"
        };

        // Parallel to itemCategoryNames, with fourteen entries each; the order is not simply the
        // index, since category 7 holds 13.
        itemTypeCodes = new int[]{0, 1, 2, 3, 4, 5, 6, 13, 7, 8, 9, 10, 11, 12};

        // Thirteen entries; getTypeId falls back to the last one.
        typeIds = new int[]{6, 4, 14, 5, 0, 12, 40, 11, 20, 25, 32, 30, 35};

        materialNames = new String[]{
                "--", "Khảm", "Vật liệu", "Vật phẩm nhiệm vụ", "Khác"
        };

        // Parallel to materialNames with five entries each.
        categoryCodes = new byte[]{-1, 1, 2, 3, 4};

        // getAreaCode falls back to the first entry, 34.
        areaCodes = new int[]{34, 30, 32, 35};

        levelRangeNames = new String[]{
                "Tất cả", "Lv 1-10", "Lv 11-20", "Lv 21-30", "Lv 31-40",
                "Lv 41-50", "Lv 51-60", "Lv 61-70", "Lv 71-80"
        };

        activityNames = new String[]{
                "Lọc", "Bày bán", "Tổ đội", "Chiến đấu", "Hình", "Nhàn rỗi"
        };
        String[] adminRoleNames = {"", "Quản lý game", "Quản lý thư", "Quản lý giao dịch", "Quản lý quốc gia"};

        countryBookNames = new String[]{
                "", "Sửa", "Tăng phồn vinh", "Đổi tư nguyên", "Tăng số dan",
                "Tăng đất trống", "Tăng điểm quan lực", "Tăng quan lực (Đất tiêu hao)",
                "Cài lại nhiệm vụ quốc gia trong ngày", "Tăng Phồn Vinh",
                "Cưỡng chế tấn công"
        };

        // Each row holds a label and a second label, and moneyRewardAmounts holds the matching
        // {kind, amount} at the same row.
        moneyRewardNames = new String[][]{
                {"1 vạn Đồng", "Không"}, {"10 vạn Đồng", "Không"}, {"100 vạn Đồng", "Không"}
        };
        moneyRewardAmounts = new int[][]{
                {1, 10000}, {1, 100000}, {1, 1000000}
        };

        goldRewardNames = new String[][]{
                {"10 Vàng", "10 Độ Cống Hiến"}, {"50 Vàng", "50 Độ Cống Hiến"},
                {"100 Vàng", "100 Độ Cống Hiến"}, {"500 Vàng", "500 Độ Cống Hiến"},
                {"1000 Vàng", "1000 Độ Cống Hiến"}
        };
        goldRewardAmounts = new int[][]{
                {2, 10}, {2, 50}, {2, 100}, {2, 500}, {2, 1000}
        };

        woodRewardNames = new String[][]{
                {"5 Gỗ", "1 Độ Cống Hiến"}, {"50 Gỗ", "10 Độ Cống Hiến"},
                {"500 Gỗ", "100 Độ Cống Hiến"}
        };
        woodRewardAmounts = new int[][]{
                {3, 5}, {3, 50}, {3, 500}
        };

        stoneRewardNames = new String[][]{
                {"5 Đá", "1 Độ Cống Hiến"}, {"50 Đá", "10 Độ Cống Hiến"},
                {"500 Đá", "100 Độ Cống Hiến"}
        };
        stoneRewardAmounts = new int[][]{
                {4, 5}, {4, 50}, {4, 500}
        };

        ironRewardNames = new String[][]{
                {"5 Sắt", "1 Độ Cống Hiến"}, {"50 Sắt", "10 Độ Cống Hiến"},
                {"500 Sắt", "100 Độ Cống Hiến"}
        };
        ironRewardAmounts = new int[][]{
                {5, 5}, {5, 50}, {5, 500}
        };
    }

    /**
     * Sets every table field to null. After this, applyPower's log lines and every lookup that
     * reads a table throw a NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        // 清空所有静态数据
        skillTypeNames = null;
        weaponNames = null;
        skillAreaNames = null;
        rarityNames = null;
        tierCodes = null;
        equipSlotNames = null;
        sexNames = null;
        raceNames = null;
        jobNames = null;
        jobInfoNames = null;
        pairTable = null;
        rankNames = null;
        buildingNames = null;
        ownershipStatusNames = null;
        attackTypeNames = null;
        buffNames = null;
        effectNames = null;
        mercenaryFightNames = null;
        itemCategoryNames = null;
        itemTypeCodes = null;
        typeIds = null;
        materialNames = null;
        categoryCodes = null;
        areaCodes = null;
        levelRangeNames = null;
        activityNames = null;
        countryBookNames = null;

        // 清空二维数组
        moneyRewardNames = null;
        moneyRewardAmounts = null;
        goldRewardNames = null;
        goldRewardAmounts = null;
        woodRewardNames = null;
        woodRewardAmounts = null;
        stoneRewardNames = null;
        stoneRewardAmounts = null;
        ironRewardNames = null;
        ironRewardAmounts = null;
    }
}
