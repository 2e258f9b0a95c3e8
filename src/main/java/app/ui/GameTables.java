/*
 * Holds the game's fixed lookup tables (display strings and parallel code arrays) and the battle
 * routine that applies one power to a combatant. The static initializer fills the tables through
 * cinitclone, and clears sets every one of them back to null. Lookups check the index first and
 * fall back to a generated key, null, -1 or a fixed element of the table. applySkillEffect first
 * screens a status id against the target's immunities, then changes a stat by power type, adds
 * ActionCommands to a caller's Vector and records an Effect for lasting changes. buildPowerText
 * renders the same power types as text, and many small predicates sort numeric ids into ranges and
 * pairs.
 */
package app.ui;

import java.util.Vector;

/**
 * Every member is static, so all callers share one set of arrays: whatever the latest cinitclone
 * or clears call left in place.
 */
public final class GameTables {
    private static String[] skillTypeNames;
    private static String[] weaponRestrictNames;
    private static String[] skillAreaNames;
    private static String[] rarityNames;
    /**
     * Public and mutable: six codes running from -1 to 4 that callers index directly, since no
     * accessor wraps this array; clears() sets it to null like the private tables.
     */
    public static byte[] sideCodes;
    private static String[] equipSlotNames;
    private static String[] sexNames;
    private static String[] regionNames;
    private static String[] jobNames;
    private static String[] jobInfoTexts;
    /**
     * Read only through getPairValue. That method returns 3 for any row or column outside this
     * table, and also for a null row.
     */
    private static byte[][] pairTable;
    /**
     * Public like buildingNames and statusNames, so callers can read these arrays directly.
     * getRankName and the building-name getters replace index 0 with their own text instead of
     * using the stored entry.
     */
    public static String[] rankNames;
    public static String[] buildingNames;
    public static String[] statusNames;
    private static String[] atkTypeNames;
    private static String[] debuffNames;
    private static String[] buffNames;
    private static String[] mercenaryFightNames;
    /**
     * Parallel to itemTypeCodes, entry by entry: a category index picks both its display name here
     * and its numeric code there, so the two arrays must stay the same length and order.
     */
    public static String[] itemCategoryNames;
    private static int[] itemTypeCodes;
    private static int[] attrIds;
    private static String[] itemSubtypeNames;
    /**
     * Parallel to itemSubtypeNames. The leading -1 pairs with the placeholder name at index 0, and
     * getSubtypeCode also returns -1 for any index outside the array.
     */
    public static byte[] subtypeCodes;
    private static int[] equipTypeCodes;
    public static String[] levelRangeNames;
    public static String[] nearbyModeNames;
    private static String[] countryBookNames;
    /**
     * Each XCostTexts row describes the XCosts row at the same index. Each cost row holds a code
     * that is the same throughout its table, followed by the amount the matching text names.
     */
    public static String[][] costPriceTexts;
    public static int[][] costPrices;
    public static String[][] goldCostTexts;
    public static int[][] goldCosts;
    public static String[][] woodCostTexts;
    public static int[][] woodCosts;
    public static String[][] stoneCostTexts;
    public static int[][] stoneCosts;
    public static String[][] ironCostTexts;
    public static int[][] ironCosts;

    static {
        // Runs once when the class loads, so lookups work without an explicit setup call. After
        // clears() the lookups throw NullPointerException on the array length until cinitclone
        // runs again.
        Static.regClass(48);
        cinitclone();
    }

    /**
     * When account flag 1 is on, only text that starts with a lowercase ASCII letter a to z
     * passes; with the flag off every string passes. Null or empty text makes charAt throw, and
     * the catch turns that into true, as it does for any exception from hasFlag.
     */
    public static boolean isLowerStart(String str) {
        try {
            if (AccountManager.hasFlag(1)) {
                char c = str.charAt(0);
                if (c >= 'a' && c <= 'z') {
                    return true;
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    // An id packs a letter prefix (a = 0, b = 1, ...) times 50000000 plus a number.
    public static String formatId(int i, boolean z) {
        // Worked example: i = 50000123 gives prefix 1 and number 123, so z true returns "b123" and
        // z false returns "123". Java's / and % truncate toward zero, so a negative id yields a
        // negative number part.
        int i2 = i / 50000000;
        int i3 = i % 50000000;
        char c = (char) (i2 + 97);
        if (z) {
            return (c + "") + i3;
        }
        return (i3 + "");
    }

    /**
     * Reverses formatId. A leading lowercase letter supplies the prefix and is stripped off;
     * without one, the prefix comes from the reference id i. Example: parseId("b123", 0) gives 1 ×
     * 50000000 + 123 = 50000123. Empty text returns 0, and so does any exception along the way.
     */
    public static int parseId(String str, int i) {
        try {
            if (Util.isEmpty(str)) {
                return 0;
            } else if (str.length() <= 0) {
                return 0;
            } else {
                char c = str.charAt(0);
                int i2 = 0;
                if (c >= 'a' && c <= 'z') {
                    i2 = c - 97;
                    str = str.substring(1);
                } else {
                    // No letter in front: reuse the reference id's prefix, so a bare number stays
                    // in the same lettered block. For example, parseId("123", 100000005) keeps
                    // prefix 2 and returns 100000123.
                    i2 = i / 50000000;
                }
                return i2 * 50000000 + Util.parseInt(str, 0);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns bits 0 to 2 of i as a value from 0 to 7. Example: 43, binary 101011, gives 3.
     */
    public static byte lowBits(int i) {
        return (byte)(i & 7);
    }

    /**
     * Returns bits 3 to 5 of i, shifted down to 0 to 7. Example: 43, binary 101011, gives 5.
     */
    public static byte midBits(int i) {
        return (byte)(i >> 3 & 7);
    }

    /**
     * Applies power type i with amount powerIndex to the target player2. player22 is the other
     * party and is used only for resistance and for damage reduction in type 50. i2 is a status id
     * carried with the power. i3 must be positive for an Effect to be recorded and is stored minus
     * one. i4 is passed into every ActionCommand and Effect. vector, when non-null, collects the
     * ActionCommands produced. A null bitFlags, a null target or i <= 0 does nothing.
     */
    public static void applySkillEffect(BitFlags bitFlags, Player2 player2, Player2 player22, SkillInfo skillInfo, int i, short powerIndex, int i2, int i3, int i4, Vector vector) {
        if (bitFlags == null) {
            return;
        } else if (player2 == null) {
            return;
        } else if (i <= 0) {
            return;
        }
        // Status ids 27, 28 and 29 are dropped when the target carries state flag 1 << 27, 1 << 28
        // or 1 << 29 (134217728, 268435456, 536870912). The power itself still applies, just
        // without a status.
        if (i2 == 27 && player2.hasStateFlag(134217728)) {
            i2 = 0;
        }
        if (i2 == 28 && player2.hasStateFlag(268435456)) {
            i2 = 0;
        }
        if (i2 == 29 && player2.hasStateFlag(536870912)) {
            i2 = 0;
        }
        if (i2 != 0) {
            // Buff bit 21 blocks every status except 25 and 26 and aborts the whole call: no stat
            // change and no Effect, only a popup naming the status and the target.
            if (i2 != 25 && i2 != 26 && player2.hasBuffFlag(toBitFlag(21))) {
                PopupManager.pushText(getDebuffName(i2) + "V\u00f4 hi\u1ec7u,(" + ColorText.colorize(player2.getName(), 65280) + ")Tr\u1ea1ng th\u00e1i v\u00f4 \u0111\u1ecbch!");
                return;
            }
            // Only statuses 1 to 10 and 30, for which getTargetTypeEx returns 26, pass through the
            // immunity checks below. Other status ids apply without further screening. Each check
            // that matches pushes a popup and returns before any stat changes.
            if (getTargetTypeEx(i2, false) == 26) {
                // Buff bit 20 blocks all statuses in this group. Each later check pairs one status
                // with one buff bit: 8 with bit 18, 7 with 17, 9 with 19, 5 with 22, 6 with 23 and
                // 10 with 24.
                if (player2.hasBuffFlag(toBitFlag(20))) {
                    PopupManager.pushText(getDebuffName(i2) + "V\u00f4 hi\u1ec7u,(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n to\u00e0n b\u1ed9 gi\u1ea3m \u00edch!");
                    return;
                }
                if (i2 == 8 && player2.hasBuffFlag(toBitFlag(18))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n \u0110\u1ecbnh Th\u00e2n!");
                    return;
                }
                if (i2 == 7 && player2.hasBuffFlag(toBitFlag(17))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n Phong Ma!");
                    return;
                }
                if (i2 == 9 && player2.hasBuffFlag(toBitFlag(19))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n H\u1ed7n Lo\u1ea1n!");
                    return;
                }
                if (i2 == 5 && player2.hasBuffFlag(toBitFlag(22))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n C\u1ea5m Ng\u00f4n!");
                    return;
                }
                if (i2 == 6 && player2.hasBuffFlag(toBitFlag(23))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n Phong K\u0129!");
                    return;
                }
                if (i2 == 10 && player2.hasBuffFlag(toBitFlag(24))) {
                    PopupManager.pushText("(" + ColorText.colorize(player2.getName(), 65280) + ")Mi\u1ec5n Suy Y\u1ebfu!");
                    return;
                }
                // Final screen, handed to BitFlags with target, source and skill. It runs only
                // when none of the fixed immunities above matched, and it aborts the call the same
                // way they do.
                if (bitFlags.resistsStatus(player2, player22, skillInfo)) {
                    PopupManager.pushText(getDebuffName(i2) + "V\u00f4 hi\u1ec7u,(" + ColorText.colorize(player2.getName(), 65280) + ")Kh\u00e1ng Tr\u1ea1ng Th\u00e1i!");
                    return;
                }
            }
        }
        // i6 ends as the signed amount applied. index is the stat slot saved in the Effect, where
        // -1 means no Effect. shieldBefore is the shield value read by type 178 and reused when
        // its Effect is built.
        int i6 = 0;
        int index = -1;
        int shieldBefore = 0;
        // Types 23 to 48 (36 is absent) add a percentage of the target's current value of one stat
        // to that same stat. Types 53 to 78 (66 is absent) add powerIndex as a flat amount to the
        // stat used by the type 30 lower. So type 23 and type 53 both change stat 31, and 47 and
        // 77 both change stat 60.
        switch (i) {
            // Percent example: powerIndex 15 with stat 31 at 230 gives 15 × 230 / 100 = 3450 / 100
            // = 34. Integer division truncates toward zero, so powerIndex -15 gives -34.
            case 23:
                index = 31;
                i6 = powerIndex * player2.getStat(31) / 100;
                player2.addStat(31, i6);
                break;
            case 24:
                index = 43;
                i6 = powerIndex * player2.getStat(43) / 100;
                player2.addStat(43, i6);
                break;
            case 25:
                index = 42;
                i6 = powerIndex * player2.getStat(42) / 100;
                player2.addStat(42, i6);
                break;
            case 26:
                index = 44;
                i6 = powerIndex * player2.getStat(44) / 100;
                player2.addStat(44, i6);
                break;
            case 27:
                index = 45;
                i6 = powerIndex * player2.getStat(45) / 100;
                player2.addStat(45, i6);
                break;
            case 28:
                index = 36;
                i6 = powerIndex * player2.getStat(36) / 100;
                player2.addStat(36, i6);
                break;
            case 29:
                index = 37;
                i6 = powerIndex * player2.getStat(37) / 100;
                player2.addStat(37, i6);
                break;
            case 30:
                index = 38;
                i6 = powerIndex * player2.getStat(38) / 100;
                player2.addStat(38, i6);
                break;
            case 31:
                index = 39;
                i6 = powerIndex * player2.getStat(39) / 100;
                player2.addStat(39, i6);
                break;
            case 32:
                index = 40;
                i6 = powerIndex * player2.getStat(40) / 100;
                player2.addStat(40, i6);
                break;
            case 33:
                index = 41;
                i6 = powerIndex * player2.getStat(41) / 100;
                player2.addStat(41, i6);
                break;
            case 34:
                index = 48;
                i6 = powerIndex * player2.getStat(48) / 100;
                player2.addStat(48, i6);
                break;
            case 35:
                index = 49;
                i6 = powerIndex * player2.getStat(49) / 100;
                player2.addStat(49, i6);
                break;
            case 37:
                index = 51;
                i6 = powerIndex * player2.getStat(51) / 100;
                player2.addStat(51, i6);
                break;
            case 38:
                index = 53;
                i6 = powerIndex * player2.getStat(53) / 100;
                player2.addStat(53, i6);
                break;
            case 39:
                index = 52;
                i6 = powerIndex * player2.getStat(52) / 100;
                player2.addStat(52, i6);
                break;
            case 40:
                index = 54;
                i6 = powerIndex * player2.getStat(54) / 100;
                player2.addStat(54, i6);
                break;
            case 41:
                index = 55;
                i6 = powerIndex * player2.getStat(55) / 100;
                player2.addStat(55, i6);
                break;
            case 42:
                index = 56;
                i6 = powerIndex * player2.getStat(56) / 100;
                player2.addStat(56, i6);
                break;
            case 43:
                index = 57;
                i6 = powerIndex * player2.getStat(57) / 100;
                player2.addStat(57, i6);
                break;
            case 44:
                index = 58;
                i6 = powerIndex * player2.getStat(58) / 100;
                player2.addStat(58, i6);
                break;
            case 45:
                index = 59;
                i6 = powerIndex * player2.getStat(59) / 100;
                player2.addStat(59, i6);
                break;
            case 46:
                index = 46;
                i6 = powerIndex * player2.getStat(46) / 100;
                player2.addStat(46, i6);
                break;
            case 47:
                index = 60;
                i6 = powerIndex * player2.getStat(60) / 100;
                player2.addStat(60, i6);
                break;
            case 48:
                index = 61;
                i6 = powerIndex * player2.getStat(61) / 100;
                player2.addStat(61, i6);
                break;
            // Flat change to stat 2, the stat applyStatModifier treats specially. When a skill is
            // given and its rank is not 30, a negative amount on a target whose shield is above
            // zero is handed to applyFlagBuff. If that returns true the switch ends with stat 2
            // unchanged, though an Effect can still be recorded below.
            case 49:
                index = 2;
                i6 = powerIndex;
                if (skillInfo != null && skillInfo.rank != 30 && applyFlagBuff(player2, i6, vector)) {
                    break;
                }
                // Positive amounts are halved while buff bit 2 (value 4) is on: 75 becomes 37,
                // since integer division drops the half.
                if (i6 > 0 && player2.hasBuffFlag(toBitFlag(2))) {
                    i6 /= 2;
                }
                // applyStatChange fails only for a null or dead target. Then queueEffect records
                // an Effect for status 30 alone, and the method returns, skipping both onHpChanged
                // and the Effect step after the switch.
                if (!applyStatChange(player2, 2, i6, i4, vector)) {
                    queueEffect(i3, 2, i6, i2, player2, bitFlags, i4);
                    return;
                }
                // Notifies the source's BitFlags once stat 2 has changed on a living target,
                // passing null as the second argument.
                bitFlags.onHpChanged(player2, null);
                break;
            // Same flow as type 49, but the amount is powerIndex percent of stat 29. Example: -20
            // with stat 29 at 1500 gives -20 × 1500 / 100 = -300 before reduction.
            case 50:
                index = 2;
                i6 = powerIndex * player2.getStat(29) / 100;
                if (skillInfo != null && skillInfo.rank != 30 && applyFlagBuff(player2, i6, vector)) {
                    break;
                }
                // Losses only: the target's reduction, minus stat 205 of an attacker that is a
                // different object from the target, shrinks the amount before it is applied.
                if (i6 < 0) {
                    // reduction is given in per-mille and capped at 700
                    int reduction = BitFlags.getDamageReduction(player2);
                    if (player22 != null && player2 != player22) {
                        reduction -= player22.getStat(205);
                    }
                    if (reduction > 700) {
                        reduction = 700;
                    }
                    // Example: i6 = -1000 with reduction 300 gives -1000 × 300 / 1000 = -300, so
                    // i6 = -1000 + 300 = -700. A reduction of 0 or below leaves i6 unchanged.
                    if (reduction > 0 && (i6 -= i6 * reduction / 1000) > 0) {
                        i6 = 0;
                    }
                }
                if (i6 > 0 && player2.hasBuffFlag(toBitFlag(2))) {
                    i6 /= 2;
                }
                if (!applyStatChange(player2, 2, i6, i4, vector)) {
                    queueEffect(i3, 2, i6, i2, player2, bitFlags, i4);
                    return;
                }
                bitFlags.onHpChanged(player2, null);
                break;
            // Flat change to stat 3, with no shield path and no onHpChanged call. A positive
            // powerIndex is halved while buff bit 1 (value 2) is on, so 41 becomes 20.
            case 51:
                index = 3;
                i6 = powerIndex;
                if (powerIndex > 0 && player2.hasBuffFlag(toBitFlag(1))) {
                    i6 /= 2;
                }
                if (!applyStatChange(player2, 3, i6, i4, vector)) {
                    queueEffect(i3, 3, i6, i2, player2, bitFlags, i4);
                    return;
                }
                break;
            // powerIndex percent of stat 30 is applied to stat 3. Here the halving test checks the
            // computed amount, not powerIndex: powerIndex 10 with stat 30 at 400 gives 40, and 20
            // under buff bit 1.
            case 52:
                index = 3;
                if ((i6 = powerIndex * player2.getStat(30) / 100) > 0 && player2.hasBuffFlag(toBitFlag(1))) {
                    i6 /= 2;
                }
                if (!applyStatChange(player2, 3, i6, i4, vector)) {
                    queueEffect(i3, 3, i6, i2, player2, bitFlags, i4);
                    return;
                }
                break;
            case 53:
                index = 31;
                i6 = powerIndex;
                player2.addStat(31, i6);
                break;
            case 54:
                index = 43;
                i6 = powerIndex;
                player2.addStat(43, i6);
                break;
            case 55:
                index = 42;
                i6 = powerIndex;
                player2.addStat(42, i6);
                break;
            case 56:
                index = 44;
                i6 = powerIndex;
                player2.addStat(44, i6);
                break;
            case 57:
                index = 45;
                i6 = powerIndex;
                player2.addStat(45, i6);
                break;
            case 58:
                index = 36;
                i6 = powerIndex;
                player2.addStat(36, i6);
                break;
            case 59:
                index = 37;
                i6 = powerIndex;
                player2.addStat(37, i6);
                break;
            case 60:
                index = 38;
                i6 = powerIndex;
                player2.addStat(38, i6);
                break;
            case 61:
                index = 39;
                i6 = powerIndex;
                player2.addStat(39, i6);
                break;
            case 62:
                index = 40;
                i6 = powerIndex;
                player2.addStat(40, i6);
                break;
            case 63:
                index = 41;
                i6 = powerIndex;
                player2.addStat(41, i6);
                break;
            case 64:
                index = 48;
                i6 = powerIndex;
                player2.addStat(48, i6);
                break;
            case 65:
                index = 49;
                i6 = powerIndex;
                player2.addStat(49, i6);
                break;
            case 67:
                index = 51;
                i6 = powerIndex;
                player2.addStat(51, i6);
                break;
            case 68:
                index = 53;
                i6 = powerIndex;
                player2.addStat(53, i6);
                break;
            case 69:
                index = 52;
                i6 = powerIndex;
                player2.addStat(52, i6);
                break;
            case 70:
                index = 54;
                i6 = powerIndex;
                player2.addStat(54, i6);
                break;
            case 71:
                index = 55;
                i6 = powerIndex;
                player2.addStat(55, i6);
                break;
            case 72:
                index = 56;
                i6 = powerIndex;
                player2.addStat(56, i6);
                break;
            case 73:
                index = 57;
                i6 = powerIndex;
                player2.addStat(57, i6);
                break;
            case 74:
                index = 58;
                i6 = powerIndex;
                player2.addStat(58, i6);
                break;
            case 75:
                index = 59;
                i6 = powerIndex;
                player2.addStat(59, i6);
                break;
            case 76:
                index = 46;
                i6 = powerIndex;
                player2.addStat(46, i6);
                break;
            case 77:
                index = 60;
                i6 = powerIndex;
                player2.addStat(60, i6);
                break;
            case 78:
                index = 61;
                i6 = powerIndex;
                player2.addStat(61, i6);
                break;
            // Removes the buff whose id is powerIndex narrowed to a byte. It still sets index 90,
            // so an Effect with amount powerIndex is recorded when i3 > 0.
            case 79:
                index = 90;
                i6 = powerIndex;
                player2.removeBuff((byte)powerIndex);
                break;
            // Type 80 revives with powerIndex as both HP and MP. A failed revive (the target is alive, or
            // protected by buff 30) returns without recording an Effect.
            case 80:
                if (!applyStatusBuff(player2, powerIndex, powerIndex, i4, vector)) {
                    return;
                }
                break;
            // Revive amounts are percentages: powerIndex 50 with stat 29 at 800 and stat 30 at 300
            // gives 400 and 150. As with type 80, index stays -1, so even a successful revive
            // records no Effect.
            case 97:
                int i8 = powerIndex * player2.getStat(29) / 100;
                int i9 = powerIndex * player2.getStat(30) / 100;
                if (!applyStatusBuff(player2, i8, i9, i4, vector)) {
                    return;
                }
                break;
            // Attack-count types. Each one passes only when slotLevelOffset() returns a code it
            // accepts: 122 takes 13 or 14, 123 takes 15 or 16, 124 takes 17 or 18, 125 takes 20,
            // 126 takes 19, 174 takes 34, 127 takes -401, 128 takes 21, 22 or 23, and 129 takes
            // 24. Type 130 accepts any code. A mismatch returns with no change and no Effect; a
            // match adds powerIndex to stat 35.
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
                int equipTypeByClass = player2.slotLevelOffset();
                if (i != 122 || equipTypeByClass == 13 || equipTypeByClass == 14) {
                    if (i != 123 || equipTypeByClass == 15 || equipTypeByClass == 16) {
                        if (i != 124 || equipTypeByClass == 17 || equipTypeByClass == 18) {
                            if (i != 125 || equipTypeByClass == 20) {
                                if (i != 126 || equipTypeByClass == 19) {
                                    if (i != 174 || equipTypeByClass == 34) {
                                        if (i == 127 && equipTypeByClass != -401) {
                                            return;
                                        }
                                        if (i != 128 || equipTypeByClass == 21 || equipTypeByClass == 22 || equipTypeByClass == 23) {
                                            if (i == 129 && equipTypeByClass != 24) {
                                                return;
                                            }
                                            index = 35;
                                            i6 = powerIndex;
                                            player2.addStat(35, i6);
                                            break;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Flat change to stat 250 with shield tracking. When a loss would bring the shield
            // read here to zero or below and state flag 1 << 30 is on (the flag applyFlagBuff
            // sets), the loss is made one smaller: shield 10 with -10 becomes -9.
            case 178:
                index = 250;
                i6 = powerIndex;
                shieldBefore = player2.shield;
                if (i6 < 0 && shieldBefore + i6 <= 0 && player2.hasStateFlag(1073741824)) {
                    i6++;
                }
                player2.addStat(250, i6);
                break;
            default:
                break;
        }
        // Lasting part: runs only when i3 > 0 and the type set a stat index. A zero amount with no
        // status records nothing. Otherwise the Effect keeps the source, stat index, amount,
        // status, i3 - 1 and i4; for example, i3 = 3 is stored as 2.
        if (i3 > 0 && index >= 0) {
            if (i6 == 0 && i2 == 0) {
                return;
            }
            int i11 = i3 - 1;
            int i12 = player2.turnIndex;
            // For a shield loss that was made one smaller, the last Effect argument becomes a
            // shield difference instead of turnIndex: shieldBefore drops by one and is subtracted
            // from the current shield. A shield read as 10 before and 1 after gives 1 - 9 = -8.
            if (i == 178 && i6 < 0 && player2.hasStateFlag(1073741824)) {
                shieldBefore--;
                i12 = player2.shield - shieldBefore;
            }
            player2.addEffect(new Effect(bitFlags, (short)index, i6, (byte)i2, (byte)i11, (short)i4, i12));
        }
    }

    /**
     * Parameters in order: count, stat index, amount, status, target, source and the
     * passed-through value. Only status 30 gets an Effect here, stamped with the target's
     * turnIndex and the count minus one. Every other status returns at once.
     */
    private static void queueEffect(int i, int i2, int i3, int i4, Player2 player2, BitFlags bitFlags, int i5) {
        if (i4 != 30) {
            return;
        } else if (i > 0 && i2 >= 0) {
            if (i3 == 0 && i4 == 0) {
                return;
            }
            int i7 = i - 1;
            int i8 = player2.turnIndex;
            player2.addEffect(new Effect(bitFlags, (short)i2, i3, (byte)i4, (byte)i7, (short)i5, i8));
        }
    }

    /**
     * Revives only a dead target that lacks buff bit 30. It marks the target revived, adds i to
     * stat 2, queues a plain ActionCommand carrying i with code 18, and adds i2 to stat 3 only
     * when i2 is non-zero. A false result lets applySkillEffect return before the Effect step.
     */
    public static boolean applyStatusBuff(Player2 player2, int i, int i2, int i3, Vector vector) {
        if (!player2.isDead()) {
            return false;
        }
        if (player2.hasBuffFlag(toBitFlag(30))) {
            return false;
        }
        player2.setRevived(true);
        player2.addStat(2, i);
        ActionCommand command = ActionCommand.createPlain(player2.battlePos, i, 18, i3);
        if (vector != null) {
            vector.addElement(command);
        }
        if (i2 != 0) {
            player2.addStat(3, i2);
        }
        return true;
    }

    /**
     * Needs a target, a negative amount and a shield above zero; the amount itself is never
     * applied here. It sets state flag 1 << 30 and queues a full ActionCommand with amount 0: code
     * 2 if the flag was already set, 16386 (16384 + 2) when this call sets it first. True makes
     * cases 49 and 50 skip their stat-2 change.
     */
    private static boolean applyFlagBuff(Player2 player2, int i, Vector vector) {
        if (player2 == null) {
            return false;
        } else if (i >= 0) {
            return false;
        } else if (player2.shield <= 0) {
            return false;
        } else {
            int i2 = 2;
            if (!player2.hasStateFlag(1073741824)) {
                i2 = 16386;
            }
            player2.setStateFlag(true, 1073741824);
            ActionCommand command = ActionCommand.createFull(false, player2.battlePos, 0, i2, 0);
            if (vector != null) {
                vector.addElement(command);
            }
            return true;
        }
    }

    /**
     * Calls applyStatModifier with the first ActionCommand flag false, the form every caller in
     * this class uses.
     */
    public static boolean applyStatChange(Player2 player2, int i, int i2, int i3, Vector vector) {
        return applyStatModifier(player2, i, i2, i3, vector, false);
    }

    /**
     * Changes stat i by i2 on a living target and queues a full ActionCommand describing the
     * change. The code is 2 for a stat-2 change, 10 for a stat-2 change while the target has a
     * damage mark, and 66 for any other stat. The stat changes even when vector is null; only the
     * command is lost. A null or dead target gets nothing and false.
     */
    public static boolean applyStatModifier(Player2 player2, int i, int i2, int i3, Vector vector, boolean z) {
        if (player2 == null) {
            return false;
        } else if (player2.isDead()) {
            return false;
        } else {
            player2.addStat(i, i2);
            int i4 = 2;
            if (i == 2) {
                if (player2.hasDamageMark()) {
                    i4 = 10;
                }
            } else {
                i4 = 66;
            }
            ActionCommand command = ActionCommand.createFull(z, player2.battlePos, i2, i4, i3);
            if (vector != null) {
                vector.addElement(command);
            }
            return true;
        }
    }

    /**
     * Applies types 49 to 52 outside the battle flow: no immunity, halving, shield or command
     * logic, just applyPercentBonus on stat 2 or 3, as a flat amount or as a percent of stat 29 or
     * 30. Returns true only for these four types; any other type, or i <= 0, returns false with no
     * change.
     */
    public static boolean applyBuffByType(Player2 player2, int i, short type) {
        if (player2 == null) {
            return false;
        } else if (i <= 0) {
            return false;
        } else {
            switch (i) {
                case 49:
                    applyPercentBonus(player2, 2, type, false, -1);
                    return true;
                case 50:
                    applyPercentBonus(player2, 2, type, true, 29);
                    return true;
                case 51:
                    applyPercentBonus(player2, 3, type, false, -1);
                    return true;
                case 52:
                    applyPercentBonus(player2, 3, type, true, 30);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Adds to stat i of the player, its pet, each follower cast to Npc, and each follower's pet.
     * With z true the amount is i2 percent of each holder's own stat i3, worked out separately for
     * each: i2 = 10 with stat 29 at 500 on the player and 200 on the pet adds 50 and 20. Null
     * entries in the follower array are skipped.
     */
    public static void applyPercentBonus(Player2 player2, int i, int i2, boolean z, int i3) {
        MapItem mapItem;
        if (player2 == null) {
            return;
        } else {
            player2.addStat(i, z ? i2 * player2.getStat(i3) / 100 : i2);
            if ((mapItem = player2.getPet()) != null) {
                mapItem.addStat(i, z ? i2 * mapItem.getStat(i3) / 100 : i2);
            }
            MapItem[] mapItemArray = player2.getFollowers();
            if (mapItemArray != null) {
                for (int i4 = 0; i4 < mapItemArray.length; i4++) {
                    Npc npc;
                    if ((npc = (Npc)mapItemArray[i4]) != null) {
                        npc.addStat(i, z ? i2 * npc.getStat(i3) / 100 : i2);
                        MapItem mapItem2;
                        if ((mapItem2 = npc.getPet()) != null) {
                            mapItem2.addStat(i, z ? i2 * mapItem2.getStat(i3) / 100 : i2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Text with no bonus and no skill context. It goes through describePowerWith, so the bonus
     * suffix is never colorized.
     */
    public static String describePower(int i, short powerIndex) {
        return describePowerWith(i, powerIndex, null);
    }

    /**
     * obj is read only by type 82, where a SkillInfo picks one of two wordings from its effect
     * value. Any other object, or null, leaves that word out.
     */
    public static String describePowerWith(int i, short powerIndex, Object obj) {
        return buildPowerText(i, powerIndex, (short)0, obj, true);
    }

    /**
     * Shows a bonus next to the base amount. With z false the bonus suffix is passed through
     * ColorText.colorize before it is joined to the number.
     */
    public static String describePowerBonus(int i, short powerIndex, short short2, boolean z) {
        return buildPowerText(i, powerIndex, short2, null, z);
    }

    /**
     * The sign after each label depends on the total powerIndex + short2, while the printed number
     * is powerIndex itself followed by the bonus suffix. So a non-negative total gets an explicit
     * + and a negative powerIndex prints its own minus. Unknown types fall back to a text that
     * names the type and the total.
     */
    private static String buildPowerText(int i, short powerIndex, short short2, Object obj, boolean z) {
        StringBuffer stringBuffer = new StringBuffer();
        String str2 = "";
        // Bonus suffix: +3 gives "(+3)", -2 gives "(2)" with its magnitude only, and 0 gives an
        // empty suffix.
        if (short2 > 0) {
            str2 = new StringBuffer().append("(+").append(short2).append(")").toString();
        } else if (short2 < 0) {
            str2 = new StringBuffer().append("(").append(-short2).append(")").toString();
        }
        if (!z) {
            str2 = ColorText.colorize(str2, 11576954);
        }
        // Example: powerIndex 5 and short2 3 give temp2 = 8, format2 = "5(+3)" and format4 =
        // "-5(+3)". Type 1 then returns its label followed by "+5(+3)".
        int temp2 = powerIndex + short2;
        String format2 = new StringBuffer().append(powerIndex).append(str2).toString();
        // format4 negates powerIndex for wordings that already state the direction, so an amount
        // of -20 prints as 20 after them.
        String format4 = new StringBuffer().append(-powerIndex).append(str2).toString();
        switch (i) {
            case 1:
                // Odd types 1 to 13 print a flat amount. Even types 2 to 14 repeat the label of
                // the odd type just before them and add a percent sign.
                return temp2 >= 0 ? new StringBuffer().append("S\u1ee9c M\u1ea1nh+").append(format2).toString() : new StringBuffer().append("S\u1ee9c M\u1ea1nh").append(format2).toString();
            case 2:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ee9c M\u1ea1nh+").append(format2).append("%").toString() : new StringBuffer().append("S\u1ee9c M\u1ea1nh").append(format2).append("%").toString();
            case 3:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ec3 L\u1ef1c+").append(format2).toString() : new StringBuffer().append("Th\u1ec3 L\u1ef1c").append(format2).toString();
            case 4:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ec3 L\u1ef1c+").append(format2).append("%").toString() : new StringBuffer().append("Th\u1ec3 L\u1ef1c").append(format2).append("%").toString();
            case 5:
                return temp2 >= 0 ? new StringBuffer().append("Nhanh Nh\u1eb9n+").append(format2).toString() : new StringBuffer().append("Nhanh Nh\u1eb9n").append(format2).toString();
            case 6:
                return temp2 >= 0 ? new StringBuffer().append("Nhanh Nh\u1eb9n+").append(format2).append("%").toString() : new StringBuffer().append("Nhanh Nh\u1eb9n").append(format2).append("%").toString();
            case 7:
                return temp2 >= 0 ? new StringBuffer().append("Tr\u00ed L\u1ef1c+").append(format2).toString() : new StringBuffer().append("Tr\u00ed L\u1ef1c").append(format2).toString();
            case 8:
                return temp2 >= 0 ? new StringBuffer().append("Tr\u00ed L\u1ef1c+").append(format2).append("%").toString() : new StringBuffer().append("Tr\u00ed L\u1ef1c").append(format2).append("%").toString();
            case 9:
                return temp2 >= 0 ? new StringBuffer().append("C\u1ea3m Tr\u00ed+").append(format2).toString() : new StringBuffer().append("C\u1ea3m Tr\u00ed").append(format2).toString();
            case 10:
                return temp2 >= 0 ? new StringBuffer().append("C\u1ea3m Tr\u00ed+").append(format2).append("%").toString() : new StringBuffer().append("C\u1ea3m Tr\u00ed").append(format2).append("%").toString();
            case 11:
                return temp2 >= 0 ? new StringBuffer().append("HP T\u1ed1i \u0110a+").append(format2).toString() : new StringBuffer().append("HP T\u1ed1i \u0110a").append(format2).toString();
            case 12:
                return temp2 >= 0 ? new StringBuffer().append("HP T\u1ed1i \u0110a+").append(format2).append("%").toString() : new StringBuffer().append("HP T\u1ed1i \u0110a").append(format2).append("%").toString();
            case 13:
                return temp2 >= 0 ? new StringBuffer().append("MP T\u1ed1i \u0110a+").append(format2).toString() : new StringBuffer().append("MP T\u1ed1i \u0110a").append(format2).toString();
            case 14:
                return temp2 >= 0 ? new StringBuffer().append("MP T\u1ed1i \u0110a+").append(format2).append("%").toString() : new StringBuffer().append("MP T\u1ed1i \u0110a").append(format2).append("%").toString();
            // Types 23 to 48 are the percent forms and 53 to 78 the flat forms of the stats
            // applySkillEffect changes. A new stat type needs an entry in both switches.
            case 23:
                return temp2 >= 0 ? new StringBuffer().append("T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n+").append(format2).append("%").toString() : new StringBuffer().append("T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n").append(format2).append("%").toString();
            case 24:
                return temp2 >= 0 ? new StringBuffer().append("Chu\u1ea9n X\u00e1c+").append(format2).append("%").toString() : new StringBuffer().append("Chu\u1ea9n X\u00e1c").append(format2).append("%").toString();
            case 25:
                return temp2 >= 0 ? new StringBuffer().append("Tr\u00e1nh N\u00e9 +").append(format2).append("%").toString() : new StringBuffer().append("Tr\u00e1nh N\u00e9").append(format2).append("%").toString();
            case 26:
                return temp2 >= 0 ? new StringBuffer().append("Chu\u1ea9n Ma Ph\u00e1p+").append(format2).append("%").toString() : new StringBuffer().append("Chu\u1ea9n Ma Ph\u00e1p").append(format2).append("%").toString();
            case 27:
                return temp2 >= 0 ? new StringBuffer().append("Ch\u00ed M\u1ea1ng+").append(format2).append("%").toString() : new StringBuffer().append("Ch\u00ed M\u1ea1ng").append(format2).append("%").toString();
            case 28:
                return temp2 >= 0 ? new StringBuffer().append("L\u1ef1c Ch\u00e9m+").append(format2).append("%").toString() : new StringBuffer().append("L\u1ef1c Ch\u00e9m").append(format2).append("%").toString();
            case 29:
                return temp2 >= 0 ? new StringBuffer().append("L\u1ef1c \u0110\u00e2m+").append(format2).append("%").toString() : new StringBuffer().append("L\u1ef1c \u0110\u00e2m").append(format2).append("%").toString();
            case 30:
                return temp2 >= 0 ? new StringBuffer().append("Ma C\u00f4ng+").append(format2).append("%").toString() : new StringBuffer().append("Ma C\u00f4ng").append(format2).append("%").toString();
            case 31:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00f2ng Ch\u00e9m+").append(format2).append("%").toString() : new StringBuffer().append("Ph\u00f2ng Ch\u00e9m").append(format2).append("%").toString();
            case 32:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00f2ng \u0110\u00e2m+").append(format2).append("%").toString() : new StringBuffer().append("Ph\u00f2ng \u0110\u00e2m").append(format2).append("%").toString();
            case 33:
                return temp2 >= 0 ? new StringBuffer().append("Ma Th\u1ee7+").append(format2).append("%").toString() : new StringBuffer().append("Ma Th\u1ee7").append(format2).append("%").toString();
            case 34:
                return temp2 >= 0 ? new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i c\u01a1 b\u1ea3n+").append(format2).append("%").toString() : new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i c\u01a1 b\u1ea3n").append(format2).append("%").toString();
            case 35:
                return temp2 >= 0 ? new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng+").append(format2).append("%").toString() : new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng").append(format2).append("%").toString();
            case 37:
                return temp2 >= 0 ? new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n+").append(format2).append("%").toString() : new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n").append(format2).append("%").toString();
            case 38:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ea5u R\u00f5+").append(format2).append("%").toString() : new StringBuffer().append("Th\u1ea5u R\u00f5").append(format2).append("%").toString();
            case 39:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00e1 Gi\u00e1p+").append(format2).append("%").toString() : new StringBuffer().append("Ph\u00e1 Gi\u00e1p").append(format2).append("%").toString();
            case 40:
                return temp2 >= 0 ? new StringBuffer().append("Thu\u1eabn Ph\u00e1p L\u1ef1c+").append(format2).append("%").toString() : new StringBuffer().append("Thu\u1eabn Ph\u00e1p L\u1ef1c").append(format2).append("%").toString();
            case 41:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n K\u00edch+").append(format2).append("%").toString() : new StringBuffer().append("Ph\u1ea3n K\u00edch").append(format2).append("%").toString();
            case 42:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n Ma+").append(format2).append("%").toString() : new StringBuffer().append("Ph\u1ea3n Ma").append(format2).append("%").toString();
            case 43:
                return temp2 >= 0 ? new StringBuffer().append("H\u00fat HP+").append(format2).append("%").toString() : new StringBuffer().append("H\u00fat HP+").append(format2).append("%").toString();
            case 44:
                return temp2 >= 0 ? new StringBuffer().append("H\u00fat MP+").append(format2).append("%").toString() : new StringBuffer().append("H\u00fat MP").append(format2).append("%").toString();
            case 45:
                return temp2 >= 0 ? new StringBuffer().append("Xuy\u00ean Ma Ph\u00e1p+").append(format2).append("%").toString() : new StringBuffer().append("Xuy\u00ean Ma Ph\u00e1p").append(format2).append("%").toString();
            case 46:
                return powerIndex + short2 >= 0 ? new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c+").append(format2).append("%").toString() : new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c").append(format2).append("%").toString();
            case 47:
                // For a negative total, types 47, 48, 50 and 52 switch to format4 and, for 50 and
                // 52, to a different wording, so the number appears without its minus sign.
                return temp2 >= 0 ? new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 \u0111\u1ed9ng g\u00e2y s\u00e1t th\u01b0\u01a1ng+").append(format2).append("%HP").toString() : new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 \u0111\u1ed9ng g\u00e2y s\u00e1t th\u01b0\u01a1ng").append(format4).append("%HP").toString();
            case 48:
                return temp2 >= 0 ? new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 \u0111\u1ed9ng g\u00e2y s\u00e1t th\u01b0\u01a1ng+").append(format2).append("%MP").toString() : new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 \u0111\u1ed9ng g\u00e2y s\u00e1t th\u01b0\u01a1ng").append(format4).append("%MP").toString();
            case 49:
                return temp2 >= 0 ? new StringBuffer().append("HP+").append(format2).toString() : new StringBuffer().append("HP").append(format2).toString();
            case 50:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i ph\u1ee5c \u0111i\u1ec3m HP l\u1edbn nh\u1ea5t +").append(format2).append("%").toString() : new StringBuffer().append("Tr\u1eeb \u0111i\u1ec3m HP l\u1edbn nh\u1ea5t").append(format4).append("%").toString();
            case 51:
                // The negative branch appends powerIndex alone, so no bonus suffix appears there,
                // unlike the other flat types.
                return temp2 >= 0 ? new StringBuffer().append("MP+").append(format2).toString() : new StringBuffer().append("MP").append(powerIndex).toString();
            case 52:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i ph\u1ee5c \u0111i\u1ec3m MP l\u1edbn nh\u1ea5t +").append(format2).append("%").toString() : new StringBuffer().append("Tr\u1eeb \u0111i\u1ec3m MP l\u1edbn nh\u1ea5t").append(format4).append("%").toString();
            case 53:
                return temp2 >= 0 ? new StringBuffer().append("T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n+").append(format2).toString() : new StringBuffer().append("T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n").append(format2).toString();
            case 54:
                return temp2 >= 0 ? new StringBuffer().append("Chu\u1ea9n X\u00e1c+").append(format2).toString() : new StringBuffer().append("Chu\u1ea9n X\u00e1c").append(format2).toString();
            case 55:
                return temp2 >= 0 ? new StringBuffer().append("Tr\u00e1nh N\u00e9 +").append(format2).toString() : new StringBuffer().append("Tr\u00e1nh N\u00e9 ").append(format2).toString();
            case 56:
                return temp2 >= 0 ? new StringBuffer().append("Chu\u1ea9n Ma Ph\u00e1p+").append(format2).toString() : new StringBuffer().append("Chu\u1ea9n Ma Ph\u00e1p").append(format2).toString();
            case 57:
                return temp2 >= 0 ? new StringBuffer().append("\u0110i\u1ec3m Ch\u00ed M\u1ea1ng+").append(format2).toString() : new StringBuffer().append("\u0110i\u1ec3m Ch\u00ed M\u1ea1ng").append(format2).toString();
            case 58:
                return temp2 >= 0 ? new StringBuffer().append("L\u1ef1c Ch\u00e9m+").append(format2).toString() : new StringBuffer().append("L\u1ef1c Ch\u00e9m").append(format2).toString();
            case 59:
                return temp2 >= 0 ? new StringBuffer().append("L\u1ef1c \u0110\u00e2m+").append(format2).toString() : new StringBuffer().append("L\u1ef1c \u0110\u00e2m").append(format2).toString();
            case 60:
                return temp2 >= 0 ? new StringBuffer().append("Ma C\u00f4ng+").append(format2).toString() : new StringBuffer().append("Ma C\u00f4ng").append(format2).toString();
            case 61:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00f2ng Ch\u00e9m+").append(format2).toString() : new StringBuffer().append("Ph\u00f2ng Ch\u00e9m").append(format2).toString();
            case 62:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00f2ng \u0110\u00e2m+").append(format2).toString() : new StringBuffer().append("Ph\u00f2ng \u0110\u00e2m").append(format2).toString();
            case 63:
                return temp2 >= 0 ? new StringBuffer().append("Ma Th\u1ee7+").append(format2).toString() : new StringBuffer().append("Ma Th\u1ee7").append(format2).toString();
            case 64:
                return temp2 >= 0 ? new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i+").append(format2).toString() : new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i").append(format2).toString();
            case 65:
                return temp2 >= 0 ? new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng+").append(format2).toString() : new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng").append(format2).toString();
            case 67:
                return temp2 >= 0 ? new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n+").append(format2).toString() : new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n").append(format2).toString();
            case 68:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ea5u R\u00f5+").append(format2).toString() : new StringBuffer().append("Th\u1ea5u R\u00f5").append(format2).toString();
            case 69:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u00e1 Gi\u00e1p").append(format2).toString() : new StringBuffer().append("Ph\u00e1 Gi\u00e1p").append(format2).toString();
            case 70:
                return temp2 >= 0 ? new StringBuffer().append("Thu\u1eabn Ph\u00e1p L\u1ef1c+").append(format2).toString() : new StringBuffer().append("Thu\u1eabn Ph\u00e1p L\u1ef1c").append(format2).toString();
            case 71:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n K\u00edch+").append(format2).toString() : new StringBuffer().append("Ph\u1ea3n K\u00edch").append(format2).toString();
            case 72:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n Ma+").append(format2).toString() : new StringBuffer().append("Ph\u1ea3n Ma").append(format2).toString();
            case 73:
                return temp2 >= 0 ? new StringBuffer().append("H\u00fat HP c\u01a1 b\u1ea3n+").append(format2).toString() : new StringBuffer().append("H\u00fat HP c\u01a1 b\u1ea3n").append(format2).toString();
            case 74:
                return temp2 >= 0 ? new StringBuffer().append("H\u00fat MP c\u01a1 b\u1ea3n+").append(format2).toString() : new StringBuffer().append("H\u00fat MP c\u01a1 b\u1ea3n").append(format2).toString();
            case 75:
                return temp2 >= 0 ? new StringBuffer().append("Xuy\u00ean Ma Ph\u00e1p+").append(format2).toString() : new StringBuffer().append("Xuy\u00ean Ma Ph\u00e1p").append(format2).toString();
            case 76:
                return powerIndex + short2 >= 0 ? new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c c\u01a1 b\u1ea3n+").append(format2).toString() : new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c c\u01a1 b\u1ea3n").append(format2).toString();
            case 77:
                return temp2 >= 0 ? new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 h\u1ed3i HP+").append(format2).toString() : new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 h\u1ed3i HP").append(format2).toString();
            case 78:
                return temp2 >= 0 ? new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 tr\u1eeb MP+").append(format2).toString() : new StringBuffer().append("M\u1ed7i hi\u1ec7p t\u1ef1 tr\u1eeb MP").append(format2).toString();
            case 79:
                // Types 79 and 88 use the total as a status id and look it up through
                // getDebuffName, which falls back to a generated key when the id is out of range.
                return new StringBuffer().append("X\u00f3a m\u1ee5c ti\u00eau").append(getDebuffName(temp2)).append("Tr\u1ea1ng th\u00e1i").toString();
            case 80:
                return new StringBuffer().append("Trong chi\u1ebfn \u0111\u1ea5u h\u1ed3i sinh v\u00e0 h\u1ed3i HP v\u00e0 MP").append(format2).append("\u0110i\u1ec3m").toString();
            case 81:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng \u0111i k\u00e8m k\u0129 n\u0103ng +").append(format2).toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng \u0111i k\u00e8m k\u0129 n\u0103ng ").append(format2).toString();
            case 82:
                stringBuffer.append("\u0110i k\u00e8m k\u0129 n\u0103ng");
                if (obj != null && obj instanceof SkillInfo) {
                    SkillInfo skillInfo = (SkillInfo)obj;
                    stringBuffer.append(skillInfo.effect != 4 && skillInfo.effect != 5 ? "V\u1eadt L\u00fd" : "Ma Ph\u00e1p");
                }
                // The label gets a + only for a non-negative total; a negative amount supplies its
                // own minus through format2.
                stringBuffer.append(new StringBuffer().append("Chu\u1ea9n X\u00e1c").append(temp2 >= 0 ? new StringBuffer().append("+").append(format2).toString() : new StringBuffer().append("").append(format2).toString()).toString());
                return stringBuffer.toString();
            case 84:
                return temp2 >= 0 ? new StringBuffer().append("\u0110i\u1ec3m Ch\u00ed M\u1ea1ng \u0111i k\u00e8m+").append(format2).toString() : new StringBuffer().append("\u0110i\u1ec3m Ch\u00ed M\u1ea1ng \u0111i k\u00e8m").append(format2).toString();
            case 85:
                return temp2 >= 0 ? new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c \u0111i k\u00e8m+").append(format2).append("%").toString() : new StringBuffer().append("\u00c9p Chu\u1ea9n X\u00e1c \u0111i k\u00e8m").append(format2).append("%").toString();
            case 86:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua +").append(format2).append("\u0111i\u1ec3m Ph\u00e1p Th\u1ee7 c\u1ee7a m\u1ee5c ti\u00eau").toString() : new StringBuffer().append("B\u1ecf qua").append(format2).append("\u0111i\u1ec3m Ph\u00e1p Th\u1ee7 c\u1ee7a m\u1ee5c ti\u00eau").toString();
            case 87:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua ").append(format2).append("\u0111i\u1ec3m Th\u1ee7 V\u1eadt L\u00fd c\u1ee7a m\u1ee5c ti\u00eau").toString() : new StringBuffer().append("Ph\u00e1 Gi\u00e1p \u0111i k\u00e8m k\u0129 n\u0103ng").append(format2).append("\u0111i\u1ec3m Th\u1ee7 V\u1eadt L\u00fd").toString();
            case 88:
                return new StringBuffer().append("X\u00f3a").append(getDebuffName(temp2)).append("Tr\u1ea1ng th\u00e1i").toString();
            case 89:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng tr\u00e2n th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng tr\u00e2n th\u00fa").append(format2).append("%").toString();
            case 90:
                return temp2 >= 0 ? new StringBuffer().append("HP Tr\u00e2n Th\u00fa T\u1ed1i \u0110a+").append(format2).append("%").toString() : new StringBuffer().append("HP Tr\u00e2n Th\u00fa T\u1ed1i \u0110a").append(format2).append("%").toString();
            case 91:
                return temp2 >= 0 ? new StringBuffer().append("MP Tr\u00e2n Th\u00fa T\u1ed1i \u0110a+").append(format2).append("%").toString() : new StringBuffer().append("MP Tr\u00e2n Th\u00fa T\u1ed1i \u0110a").append(format2).append("%").toString();
            case 92:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ee9c M\u1ea1nh Tr\u00e2n Th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("S\u1ee9c M\u1ea1nh Tr\u00e2n Th\u00fa").append(format2).append("%").toString();
            case 93:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ec3 L\u1ef1c Tr\u00e2n Th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("Th\u1ec3 L\u1ef1c Tr\u00e2n Th\u00fa").append(format2).append("%").toString();
            case 94:
                return temp2 >= 0 ? new StringBuffer().append("Nhanh Nh\u1eb9n Tr\u00e2n Th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("Nhanh Nh\u1eb9n Tr\u00e2n Th\u00fa").append(format2).append("%").toString();
            case 95:
                return temp2 >= 0 ? new StringBuffer().append("Tr\u00ed L\u1ef1c Tr\u00e2n Th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("Tr\u00ed L\u1ef1c Tr\u00e2n Th\u00fa").append(format2).append("%").toString();
            case 96:
                return temp2 >= 0 ? new StringBuffer().append("C\u1ea3m Tr\u00ed Tr\u00e2n Th\u00fa+").append(format2).append("%").toString() : new StringBuffer().append("C\u1ea3m Tr\u00ed Tr\u00e2n Th\u00fa").append(format2).append("%").toString();
            case 97:
                return new StringBuffer().append("H\u1ed3i sinh v\u00e0 h\u1ed3i ph\u1ee5c th\u1ec3 l\u1ef1c c\u00f9ng ph\u00e1p l\u1ef1c").append(format2).append("%").toString();
            case 98:
                return new StringBuffer().append("Sau chi\u1ebfn \u0111\u1ea5u, t\u1ef1 h\u1ed3i HP v\u00e0 MP").append(format2).append("%").toString();
            case 99:
                return new StringBuffer().append("M\u1edf").append(format2).append("\u00d4 kho").toString();
            case 100:
                return "Tr\u1ef1c ti\u1ebfp m\u1edf";
            case 101:
                return "C\u1ea7n Kh\u00f3a V\u1ea1n N\u0103ng";
            case 102:
                return "C\u1ea7n Kh\u00f3a K\u00ec B\u00ed";
            case 103:
                return "";
            case 104:
                return temp2 >= 0 ? new StringBuffer().append("T\u1edbi b\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi +").append(format2).toString() : new StringBuffer().append("T\u1edbi b\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi").append(format2).toString();
            case 105:
                return temp2 >= 0 ? new StringBuffer().append("ToXY+").append(format2).toString() : new StringBuffer().append("ToXY ").append(format2).toString();
            case 106:
                return "";
            case 107:
                return temp2 >= 0 ? new StringBuffer().append("C\u00e0i l\u1ea1i nhi\u1ec7m v\u1ee5+").append(format2).toString() : new StringBuffer().append("C\u00e0i l\u1ea1i nhi\u1ec7m v\u1ee5").append(format2).toString();
            case 108:
                return "";
            case 109:
                return "";
            case 111:
                return "";
            case 112:
                return temp2 >= 0 ? new StringBuffer().append("Danh hi\u1ec7u+").append(format2).toString() : new StringBuffer().append("Danh hi\u1ec7u").append(format2).toString();
            case 113:
                return new StringBuffer().append(format2).append("% thay m\u1ee5c ti\u00eau \u0111\u1ee1 t\u1ea5n c\u00f4ng ch\u00e9m ").toString();
            case 114:
                return new StringBuffer().append(format2).append("% thay m\u1ee5c ti\u00eau \u0111\u1ee1 t\u1ea5n c\u00f4ng \u0111\u00e2m ").toString();
            case 115:
                return new StringBuffer().append(format2).append("% thay m\u1ee5c ti\u00eau \u0111\u1ee1 t\u1ea5n c\u00f4ng ma ph\u00e1p ").toString();
            case 116:
                return new StringBuffer().append(format2).append("% thay m\u1ee5c ti\u00eau \u0111\u1ee1 t\u1ea5n c\u00f4ng ph\u00f9 ch\u00fa ").toString();
            case 117:
                return new StringBuffer().append(format2).append("% thay m\u1ee5c ti\u00eau \u0111\u1ee1 m\u1ecdi t\u1ea5n c\u00f4ng ").toString();
            case 118:
                return new StringBuffer().append("D\u00f9ng xong, exp tr\u00e2n th\u00fa hi\u1ec7n t\u1ea1i d\u1eaft theo +").append(format2).toString();
            case 119:
                return new StringBuffer().append("D\u00f9ng xong, exp nh\u00e2n v\u1eadt +").append(format2).toString();
            case 120:
                // Shown as tenths: a total of 15 prints as 1.5. Type 167 splits its total the same
                // way.
                return new StringBuffer().append("Exp chi\u1ebfn \u0111\u1ea5u ").append(temp2 / 10).append(".").append(temp2 % 10).append(" l\u1ea7n").toString();
            case 121:
                return "Thu\u1ed9c t\u00ednh ch\u01b0a gi\u00e1m \u0111\u1ecbnh ";
            case 122:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng ki\u1ebfm+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng ki\u1ebfm").append(format2).toString();
            case 123:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng \u0111ao+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng \u0111ao").append(format2).toString();
            case 124:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed n\u1eb7ng+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed n\u1eb7ng").append(format2).toString();
            case 125:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed d\u00e0i+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed d\u00e0i").append(format2).toString();
            case 126:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng tr\u01b0\u1ee3ng+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng tr\u01b0\u1ee3ng").append(format2).toString();
            case 127:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi tay kh\u00f4ng+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi tay kh\u00f4ng").append(format2).toString();
            case 128:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed t\u1ea7m xa+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u0169 kh\u00ed t\u1ea7m xa").append(format2).toString();
            case 129:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u1eadt tay c\u1ea7m+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng v\u1eadt tay c\u1ea7m").append(format2).toString();
            case 130:
                return temp2 >= 0 ? new StringBuffer().append("L\u1ea7n T\u1ea5n C\u00f4ng+").append(format2).toString() : new StringBuffer().append("L\u1ea7n T\u1ea5n C\u00f4ng").append(format2).toString();
            case 131:
                return "Thu\u1ed9c t\u00ednh h\u1ee3p th\u00e0nh";
            case 133:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed ki\u1ebfm, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed ki\u1ebfm, \u0110\u1ed9 B\u1ec1n ").append(format2).append("%").toString();
            case 134:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng \u0111ao, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng \u0111ao, \u0110\u1ed9 B\u1ec1n ").append(format2).append("%").toString();
            case 135:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed n\u1eb7ng, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed n\u1eb7ng, \u0110\u1ed9 B\u1ec1n").append(format2).append("%").toString();
            case 136:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed d\u00e0i, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed d\u00e0i, \u0110\u1ed9 B\u1ec1n ").append(format2).append("%").toString();
            case 137:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed tr\u01b0\u1ee3ng, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed tr\u01b0\u1ee3ng, \u0110\u1ed9 B\u1ec1n").append(format2).append("%").toString();
            case 138:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng tay kh\u00f4ng+").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng tay kh\u00f4ng").append(format2).append("%").toString();
            case 139:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed t\u1ea7m xa, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed t\u1ea7m xa, \u0110\u1ed9 B\u1ec1n ").append(format2).append("%").toString();
            case 140:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u1eadt tay c\u1ea7m, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u1eadt tay c\u1ea7m, \u0110\u1ed9 B\u1ec1n").append(format2).append("%").toString();
            case 141:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed, \u0110\u1ed9 B\u1ec1n").append(format2).append("%").toString();
            case 142:
                return temp2 >= 0 ? new StringBuffer().append("\u0110\u1ed9 b\u1ec1n trang b\u1ecb ph\u00f2ng c\u1ee5+").append(format2).append("%").toString() : new StringBuffer().append("\u0110\u1ed9 b\u1ec1n trang b\u1ecb ph\u00f2ng c\u1ee5").append(format2).append("%").toString();
            case 145:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i HP+").append(format2).toString() : new StringBuffer().append("H\u1ed3i HP").append(format2).toString();
            case 146:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i HP+").append(format2).append("%").toString() : new StringBuffer().append("H\u1ed3i HP").append(format2).append("%").toString();
            case 147:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i MP+").append(format2).toString() : new StringBuffer().append("H\u1ed3i MP").append(format2).toString();
            case 148:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed3i MP+").append(format2).append("%").toString() : new StringBuffer().append("H\u1ed3i MP").append(format2).append("%").toString();
            case 149:
                // Types 149 and 150 format the total with Util.formatDecimal, passing 1 as its
                // second argument, instead of using format2, so no bonus suffix is printed.
                String format3 = Util.formatDecimal(temp2, 1);
                return temp2 >= 0 ? new StringBuffer().append("\u0110i k\u00e8m h\u00fat HP+").append(format3).append("%").toString() : new StringBuffer().append("\u0110i k\u00e8m h\u00fat HP").append(format3).append("%").toString();
            case 150:
                String format5 = Util.formatDecimal(temp2, 1);
                return temp2 >= 0 ? new StringBuffer().append("\u0110i k\u00e8m h\u00fat MP+").append(format5).append("%").toString() : new StringBuffer().append("\u0110i k\u00e8m h\u00fat MP").append(format5).append("%").toString();
            case 151:
                // Types 151 to 156 describe a change to the other side's stat: a positive total is
                // printed after a minus and a negative one after a plus, using format4. Type 155
                // instead formats the absolute value.
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n K\u00edch c\u1ee7a m\u1ee5c ti\u00eau-").append(format2).toString() : new StringBuffer().append("Ph\u1ea3n K\u00edch c\u1ee7a m\u1ee5c ti\u00eau+").append(format4).toString();
            case 152:
                return temp2 >= 0 ? new StringBuffer().append("Ph\u1ea3n Ma c\u1ee7a m\u1ee5c ti\u00eau-").append(format2).toString() : new StringBuffer().append("Ph\u1ea3n Ma c\u1ee7a m\u1ee5c ti\u00eau+").append(format4).toString();
            case 153:
                return temp2 >= 0 ? new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n c\u1ee7a m\u1ee5c ti\u00eau-").append(format2).toString() : new StringBuffer().append("\u0110\u1ee1 \u0110\u00f2n c\u1ee7a m\u1ee5c ti\u00eau+").append(format4).toString();
            case 154:
                return temp2 >= 0 ? new StringBuffer().append("Th\u1ea5u R\u00f5 c\u1ee7a m\u1ee5c ti\u00eau-").append(format2).toString() : new StringBuffer().append("Th\u1ea5u R\u00f5 c\u1ee7a m\u1ee5c ti\u00eau+").append(format4).toString();
            case 155:
                String format6 = Util.formatDecimal(Math.abs(temp2), 1);
                return temp2 >= 0 ? new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i c\u1ee7a m\u1ee5c ti\u00eau-").append(format6).toString() : new StringBuffer().append("Kh\u00e1ng Tr\u1ea1ng Th\u00e1i c\u1ee7a m\u1ee5c ti\u00eau+").append(format6).toString();
            case 156:
                return temp2 >= 0 ? new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng c\u1ee7a m\u1ee5c ti\u00eau-").append(format2).toString() : new StringBuffer().append("Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng c\u1ee7a m\u1ee5c ti\u00eau+").append(format4).toString();
            case 157:
                return new StringBuffer().append("Khi ch\u1ee7 nh\u00e2n b\u1ecb  t\u1ea5n c\u00f4ng ch\u00e9m ,").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 158:
                return new StringBuffer().append("Khi ch\u1ee7 nh\u00e2n b\u1ecb t\u1ea5n c\u00f4ng \u0111\u00e2m,").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 159:
                return new StringBuffer().append("Khi ch\u1ee7 nh\u00e2n b\u1ecb t\u1ea5n c\u00f4ng ma ph\u00e1p,").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 160:
                return new StringBuffer().append("Khi ch\u1ee7 nh\u00e2n b\u1ecb t\u1ea5n c\u00f4ng ph\u00f9 ch\u00fa,").append(format2).append("% ch\u1ecbu hi\u1ec7u \u1ee9ng t\u1ea5n c\u00f4ng cho ch\u1ee7 nh\u00e2n ").toString();
            case 161:
                return new StringBuffer().append("Khi ch\u1ee7 nh\u1eadn b\u1ecb t\u1ea5n c\u00f4ng,").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 162:
                return new StringBuffer().append("Khi b\u1ecb t\u1ea5n c\u00f4ng ch\u00e9m, tr\u00e2n th\u00fa d\u1eaft theo").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 163:
                return new StringBuffer().append("Khi b\u1ecb t\u1ea5n c\u00f4ng \u0111\u00e2m, tr\u00e2n th\u00fa d\u1eaft theo").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 164:
                return new StringBuffer().append("Khi b\u1ecb t\u1ea5n c\u00f4ng ma ph\u00e1p, tr\u00e2n th\u00fa d\u1eaft theo").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 165:
                return new StringBuffer().append("Khi b\u1ecb t\u1ea5n c\u00f4ng ph\u00f9 ch\u00fa, tr\u00e2n th\u00fa d\u1eaft theo").append(format2).append("% ch\u1ecbu hi\u1ec7u \u1ee9ng t\u1ea5n c\u00f4ng cho ch\u1ee7 nh\u00e2n ").toString();
            case 166:
                return new StringBuffer().append("Khi b\u1ecb t\u1ea5n c\u00f4ng, tr\u00e2n th\u00fa d\u1eaft theo").append(format2).append("% ch\u1ecbu s\u00e1t th\u01b0\u01a1ng cho ch\u1ee7 nh\u00e2n").toString();
            case 167:
                return new StringBuffer().append("Exp nhi\u1ec7m v\u1ee5").append(temp2 / 10).append(".").append(temp2 % 10).append("l\u1ea7n").toString();
            case 168:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua Ph\u1ea3n K\u00edch+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua Ph\u1ea3n K\u00edch").append(format2).toString();
            case 169:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua Ph\u1ea3n Ma+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua Ph\u1ea3n Ma").append(format2).toString();
            case 170:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua \u0110\u1ee1 \u0110\u00f2n+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua \u0110\u1ee1 \u0110\u00f2n").append(format2).toString();
            case 171:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua Th\u1ea5u R\u00f5+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua Th\u1ea5u R\u00f5").append(format2).toString();
            case 172:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua Kh\u00e1ng Tr\u1ea1ng Th\u00e1i+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua Kh\u00e1ng Tr\u1ea1ng Th\u00e1i").append(format2).toString();
            case 173:
                return temp2 >= 0 ? new StringBuffer().append("B\u1ecf qua Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng+").append(format2).toString() : new StringBuffer().append("B\u1ecf qua Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng").append(format2).toString();
            case 174:
                return temp2 >= 0 ? new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng ph\u00e1p b\u1ea3o+").append(format2).toString() : new StringBuffer().append("S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng khi d\u00f9ng ph\u00e1p b\u1ea3o").append(format2).toString();
            case 175:
                return temp2 >= 0 ? new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed ph\u00e1p kh\u00ed, \u0110\u1ed9 B\u1ec1n +").append(format2).append("%").toString() : new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng v\u0169 kh\u00ed ph\u00e1p kh\u00ed, \u0110\u1ed9 B\u1ec1n ").append(format2).append("%").toString();
            case 176:
            case 177:
                return "";
            case 178:
                return temp2 >= 0 ? new StringBuffer().append("H\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng+").append(format2).toString() : new StringBuffer().append("H\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng").append(format2).toString();
            default:
                // Fallback for unlisted types: a fixed prefix, the type number and the total,
                // separated by underscores. Unknown power types stay visible instead of returning
                // null.
                return new StringBuffer().append("Ch\u01b0a bi\u1ebft power_").append(i).append("_").append(temp2).toString();
        }
    }

    /**
     * Name lookups of this shape return the table entry for an in-range index. Anything else,
     * including a negative byte, returns a prefix plus the number, so bad data shows up as a
     * readable key instead of an exception.
     */
    public static String getSkillTypeName(byte b) {
        return (b >= 0 && b < skillTypeNames.length) ? skillTypeNames[b] : new StringBuffer().append("skillType_").append(b).toString();
    }

    public static String getWeaponName(byte b) {
        return (b >= 0 && b < weaponRestrictNames.length) ? weaponRestrictNames[b] : new StringBuffer().append("weapon_").append(b).toString();
    }

    /**
     * Maps a code to a category: 10 to 19, 31 and 32 give 1; 20 to 29, 33, 34 and 36 give 2; 30
     * gives 3; 35 gives 4; everything else, including 0 to 9, gives 0.
     */
    public static int getSkillCategory(byte b) {
        return (b >= 10 && b <= 19 || b == 31 || b == 32) ? 1 : ((b >= 20 && b <= 29 || b == 33 || b == 34 || b == 36) ? 2 : ((b == 30) ? 3 : ((b == 35) ? 4 : 0)));
    }

    /**
     * Returns a count by the last digit within each ten from 0 to 29: x1 and x2 give 2, x3 gives
     * 3, x4, x6 and x7 give 4, x5 gives 5, x8 gives 6, and x9 gives -1. Beyond those, 38 gives 2,
     * 36 and 37 give -1, and any other code, such as 0, 10, 20 or 30 to 35, gives 1.
     */
    public static int getSkillSize(byte b) {
        switch (b) {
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

    public static String getSkillAreaName(int n) {
        return (n >= 0 && n < skillAreaNames.length) ? skillAreaNames[n] : new StringBuffer().append("skillArea_").append(n).toString();
    }

    /**
     * With flag set, index 1 is replaced by an alternative word. Out-of-range input returns a
     * fixed text, not a generated key, unlike the other name lookups.
     */
    public static String getRarityName(byte b, boolean flag) {
        if (b >= 0 && b < rarityNames.length) {
            if (flag && b == 1) {
                return "\u01afu t\u00fa";
            } else {
                return rarityNames[b];
            }
        } else {
            return "T\u1ea5t c\u1ea3";
        }
    }

    /**
     * Qualities 0 to 4 each have their own colour value; any other quality, negatives included,
     * shares the default return.
     */
    public static int getQualityColor(int n) {
        switch (n) {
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

    public static String getItemTypeName(byte b) {
        return (b >= 0 && b < equipSlotNames.length) ? equipSlotNames[b] : new StringBuffer().append("itemtype_").append(b).toString();
    }

    /**
     * Trace: false when both are negative; false when both are positive and neither is 24; false
     * when neither is 13, 15, 17 or 21; true otherwise. So (13, 24) and (13, -1) are true, while
     * (13, 15) and (14, -1) are false.
     */
    public static boolean isAbilityPair(int n, int n2) {
        if (bothNegative(n, n2)) {
            return false;
        }
        boolean temp = n > 0 && n2 > 0;
        if (temp && n != 24 && n2 != 24) {
            return false;
        }
        if (!isSpecialStat(n) && !isSpecialStat(n2)) {
            return false;
        }
        return true;
    }

    /**
     * True only for 13, 15, 17 and 21.
     */
    private static boolean isSpecialStat(int n) {
        return n > 0 && (n == 13 || n == 15 || n == 17 || n == 21 || n == 17);
    }

    public static boolean bothNegative(int n, int n2) {
        return n < 0 && n2 < 0;
    }

    /**
     * Each hasKind predicate is true when either argument equals its code, and the paired forms OR
     * two such checks. For example, hasKind13or14(5, 14) is true and hasKind13or14(5, 6) is false.
     */
    public static boolean hasKind13or14(int n, int n2) {
        return hasKind13(n, n2) || hasKind14(n, n2);
    }

    public static boolean hasKind15or16(int n, int n2) {
        return hasKind15(n, n2) || hasKind16(n, n2);
    }

    public static boolean hasKind17or18(int n, int n2) {
        boolean temp = 17 == n || 17 == n2;
        return temp || hasKind18(n, n2);
    }

    public static boolean hasKind21or22(int n, int n2) {
        boolean temp = 21 == n || 21 == n2;
        return temp || hasKind22(n, n2);
    }

    public static boolean hasKind20(int n, int n2) {
        return 20 == n || 20 == n2;
    }

    public static boolean hasKind13(int n, int n2) {
        return 13 == n || 13 == n2;
    }

    public static boolean hasKind14(int n, int n2) {
        return 14 == n || 14 == n2;
    }

    public static boolean hasKind15(int n, int n2) {
        return 15 == n || 15 == n2;
    }

    public static boolean hasKind16(int n, int n2) {
        return 16 == n || 16 == n2;
    }

    public static boolean hasKind18(int n, int n2) {
        return 18 == n || 18 == n2;
    }

    public static boolean hasKind22(int n, int n2) {
        return 22 == n || 22 == n2;
    }

    public static boolean hasKind23(int n, int n2) {
        return 23 == n || 23 == n2;
    }

    public static boolean hasKind19(int n, int n2) {
        return 19 == n || 19 == n2;
    }

    public static boolean hasKind34(int n, int n2) {
        return 34 == n || 34 == n2;
    }

    public static String getSexName(byte b) {
        return (b >= 0 && b < sexNames.length) ? sexNames[b] : new StringBuffer().append("sex_").append(b).toString();
    }

    public static String getRegionName(int n) {
        return (n >= 0 && n < regionNames.length) ? regionNames[n] : new StringBuffer().append("race_").append(n).toString();
    }

    public static String getJobName(byte b) {
        return (b >= 0 && b < jobNames.length) ? jobNames[b] : new StringBuffer().append("job_").append(b).toString();
    }

    public static String getJobInfo(byte b) {
        return (b >= 0 && b < jobInfoTexts.length) ? jobInfoTexts[b] : new StringBuffer().append("jobinfo_").append(b).toString();
    }

    /**
     * The table has two rows of two, and 3 is returned both as a real entry at [1][0] and as the
     * fallback. So getPairValue(1, 0) and getPairValue(5, 0) both give 3, and callers can't tell
     * the two apart.
     */
    public static byte getPairValue(int n, int n2) {
        if (n >= 0 && n < pairTable.length) {
            byte[] array = pairTable[n];
            if (array == null) {
                return 3;
            } else {
                return (n2 >= 0 && n2 < array.length) ? pairTable[n][n2] : 3;
            }
        } else {
            return 3;
        }
    }

    /**
     * Index 0 shows "--" in place of its stored entry, and an out-of-range index gives an empty
     * string, not a key.
     */
    public static String getRankName(byte b) {
        return (b >= 0 && b < rankNames.length) ? ((b == 0) ? "--" : rankNames[b]) : "";
    }

    /**
     * Index 0 is replaced with "Lv" here and with a short country label in getBuildingShortName;
     * indexes from 1 up come from buildingNames in both methods.
     */
    public static String getBuildingName(int n) {
        return (n >= 0 && n < buildingNames.length) ? ((n == 0) ? "Lv" : buildingNames[n]) : new StringBuffer().append("building_").append(n).toString();
    }

    public static String getBuildingShortName(int n) {
        return (n >= 0 && n < buildingNames.length) ? ((n == 0) ? "Q.Gia" : buildingNames[n]) : new StringBuffer().append("building_").append(n).toString();
    }

    public static String getAtkTypeName(byte b) {
        return (b >= 0 && b < atkTypeNames.length) ? atkTypeNames[b] : new StringBuffer().append("atkType_").append(b).toString();
    }

    /**
     * True for any value up to 3, negatives included.
     */
    public static boolean isBasicKind(byte b) {
        return b <= 3;
    }

    /**
     * Maps an index to its single bit, with 0 meaning no bit at all: 21 gives 2097152. Java masks
     * int shift counts to five bits, so 31 gives Integer.MIN_VALUE and 32 wraps to 1.
     */
    public static int toBitFlag(int n) {
        return (n == 0) ? 0 : (1 << n);
    }

    public static String getDebuffName(int n) {
        return (n >= 0 && n < debuffNames.length) ? debuffNames[n] : new StringBuffer().append("buffer_").append(n).toString();
    }

    public static byte getTargetType(int n) {
        return getTargetTypeEx(n, false);
    }

    /**
     * With b false, n is a status id: 1 to 10 and 30 give 26, anything else 25. With b true, n is
     * a bit value: any number from 2 up to 1024 counts as 26, not just the single-bit ones, as
     * does exactly 1 << 30. applySkillEffect treats 26 as the group that needs immunity checks.
     */
    public static byte getTargetTypeEx(int n, boolean b) {
        if (b) {
            if (n >= toBitFlag(1) && n <= toBitFlag(10)) {
                return 26;
            } else {
                return (byte)((n == toBitFlag(30)) ? 26 : 25);
            }
        } else if (n >= 1 && n <= 10) {
            return 26;
        } else {
            return (byte)((n == 30) ? 26 : 25);
        }
    }

    public static String getBuffName(int n) {
        return (n >= 0 && n < buffNames.length) ? buffNames[n] : new StringBuffer().append("buffer_").append(n).toString();
    }

    /**
     * The id-range predicates include both ends unless the upper test uses <. isFirstRangeId
     * covers 100 ids from 40100 to 40199, and isSecondRangeId covers 50 ids from 40200 to 40249.
     */
    public static boolean isFirstRangeId(int n) {
        return n >= 40100 && n <= 40199;
    }

    public static boolean isSecondRangeId(int n) {
        return n >= 40200 && n <= 40249;
    }

    public static final boolean isThirdRangeId(int n) {
        return n >= 41100 && n <= 41110;
    }

    /**
     * Two separate windows of 500 ids each, 1500 to 1999 and 3500 to 3999; ids between them fall
     * outside.
     */
    public static boolean isSpecialRange(short s) {
        if (s >= 1500 && s <= 1999) {
            return true;
        } else {
            return s >= 3500 && s <= 3999;
        }
    }

    /**
     * 1 to 1999 give band 0, 2000 to 3999 band 1, and everything else band 2, including 0 and
     * negative values.
     */
    public static byte getLevelBand(int n) {
        if (n >= 1 && n < 2000) {
            return 0;
        } else {
            return (byte)((n >= 2000 && n < 4000) ? 1 : 2);
        }
    }

    /**
     * Sorts the value into bands starting at 5000, 6000 and 7000, then accepts only the first two.
     * The net result is true exactly for 5000 to 6999.
     */
    public static boolean isMidRange(short s) {
        int temp = 0;
        if (s >= 5000) {
            if (s < 6000) {
                temp = 1;
            } else if (s < 7000) {
                temp = 2;
            } else {
                temp = 3;
            }
        }
        return temp == 1 || temp == 2;
    }

    public static final boolean isDefaultId(int n) {
        return n == 999;
    }

    public static boolean isSmallId(int n) {
        return n >= 1 && n <= 999;
    }

    public static boolean isRange10000(int n) {
        return n >= 10000 && n <= 19999;
    }

    public static boolean isRange20000(int n) {
        return n >= 20000 && n <= 29999;
    }

    public static boolean isRange30000(int n) {
        return n >= 30000 && n <= 31999;
    }

    public static String getMercenaryFightName(int n) {
        return (n >= 0 && n < mercenaryFightNames.length) ? mercenaryFightNames[n] : new StringBuffer().append("mercenaryFight_").append(n).toString();
    }

    /**
     * Upper bounds here are exclusive, so this covers 10050 to 10899, and inRange10040 covers the
     * ten ids 10040 to 10049.
     */
    public static final boolean inRange10050(short s) {
        return s >= 10050 && s < 10900;
    }

    public static final boolean inRange10040(short s) {
        return s >= 10040 && s < 10050;
    }

    public static final boolean inRange10020(short s) {
        return s >= 10020 && s < 10030;
    }

    public static final boolean inRange10901(short s) {
        return s >= 10901 && s < 10910;
    }

    /**
     * Two windows share each test: 2000 to 2020 or 23000 to 23020. inRange2021 continues both
     * windows from 2021 and 23021 up to 2040 and 23040.
     */
    public static boolean inRange2000(short s) {
        return s >= 23000 && s <= 23020 || s >= 2000 && s <= 2020;
    }

    public static boolean inRange2021(short s) {
        return s >= 23021 && s <= 23040 || s >= 2021 && s <= 2040;
    }

    public static final boolean inRange10911(short s) {
        return s >= 10911 && s < 11000;
    }

    public static final boolean inRange11001(short s) {
        return s >= 11001 && s < 11040;
    }

    /**
     * Everything inRange21000 accepts also passes this test, so a caller that needs to tell them
     * apart must test the narrower range first.
     */
    public static boolean inRange20001(short s) {
        return s >= 20001 && s <= 21999;
    }

    public static boolean inRange21000(short s) {
        return s >= 21000 && s <= 21999;
    }

    public static boolean inRange22000(short s) {
        return s >= 22000 && s <= 23999;
    }

    /**
     * Returns null when the index is out of range, so callers must check the result before using
     * it.
     */
    public static String getItemCategoryName(int n) {
        return Util.isOutOfRange(n, itemCategoryNames) ? null : itemCategoryNames[n];
    }

    public static byte getItemTypeCode(int n) {
        return Util.isOutOfRange(n, itemTypeCodes) ? -1 : (byte)itemTypeCodes[n];
    }

    /**
     * An out-of-range index gets the last attribute id, 35, instead of an error value.
     */
    public static int getAttrId(int n) {
        return Util.isOutOfRange(n, attrIds) ? attrIds[attrIds.length - 1] : attrIds[n];
    }

    public static String getItemSubtypeName(int n) {
        return Util.isOutOfRange(n, itemSubtypeNames) ? null : itemSubtypeNames[n];
    }

    public static byte getSubtypeCode(int n) {
        return Util.isOutOfRange(n, subtypeCodes) ? -1 : subtypeCodes[n];
    }

    /**
     * An out-of-range index gets the first code, 34; getLevelRangeName likewise falls back to
     * entry 0.
     */
    public static int getEquipTypeCode(int n) {
        return Util.isOutOfRange(n, equipTypeCodes) ? equipTypeCodes[0] : equipTypeCodes[n];
    }

    public static String getLevelRangeName(byte b) {
        return Util.isOutOfRange(b, levelRangeNames) ? levelRangeNames[0] : levelRangeNames[b];
    }

    public static String getNearbyModeName(int n) {
        return Util.isOutOfRange(n, nearbyModeNames) ? new StringBuffer().append("near_").append(n).toString() : nearbyModeNames[n];
    }

    public static String getCountryBookName(int n) {
        return Util.isOutOfRange(n, countryBookNames) ? new StringBuffer().append("countryBook_").append(n).toString() : countryBookNames[n];
    }

    /**
     * True for every value except 1, 2 and 3.
     */
    public static boolean isOutsideGroup(byte b) {
        return b != 1 && b != 2 && b != 3;
    }

    public static boolean isRange10000to15000(int n) {
        return n >= 10000 && n <= 15000;
    }

    /**
     * Codes 1000, 1001 and 1002 put the amount before a resource word, the same words the wood,
     * stone and iron cost texts use; any other code returns a fixed error text.
     */
    public static String getRewardText(int n, int n2) {
        switch (n) {
            case 1000:
                return new StringBuffer().append(n2).append("Gỗ").toString();
            case 1001:
                return new StringBuffer().append(n2).append("Đá").toString();
            case 1002:
                return new StringBuffer().append(n2).append("Sắt").toString();
            default:
                return "Dữ liệu lỗi ";
        }
    }

    /**
     * Builds every table from scratch, replacing whatever arrays were there before. The static
     * initializer calls it, and it must be called again after clears() before any lookup runs.
     */
    public static void cinitclone() {
        skillTypeNames = new String[]{"", "B\u1ecb \u0111\u1ed9ng", "T\u1ef1 \u0111\u1ed9ng", "Ch\u1ee7 \u0111\u1ed9ng"};
        weaponRestrictNames = new String[]{"Kh\u00f4ng h\u1ea1n ch\u1ebf",
                "Tay kh\u00f4ng, Lo\u1ea1i ki\u1ebfm, Lo\u1ea1i \u0111ao, V\u0169 kh\u00ed n\u1eb7ng, V\u0169 kh\u00ed d\u00e0i",
                "Ki\u1ebfm nh\u1eb9, \u0110ao nh\u1eb9",
                "Ki\u1ebfm n\u1eb7ng, \u0110ao n\u1eb7ng, V\u0169 kh\u00ed n\u1eb7ng, V\u0169 kh\u00ed d\u00e0i",
                "N\u1ecf nh\u1eb9, N\u1ecf n\u1eb7ng, Cung",
                "V\u0169 kh\u00ed \u0111\u01a1n th\u1ee7 ho\u1eb7c tay kh\u00f4ng",
                "H\u1ea1n ch\u1ebf ki\u1ebfm \u0111\u01a1n th\u1ee7",
                "H\u1ea1n ch\u1ebf c\u1ea7m 2 ki\u1ebfm \u0111\u01a1n th\u1ee7",
                "H\u1ea1n ch\u1ebf ki\u1ebfm n\u1eb7ng", "H\u1ea1n ch\u1ebf \u0111ao",
                "H\u1ea1n ch\u1ebf c\u1ea7m 2 \u0111ao \u0111\u01a1n th\u1ee7", "H\u1ea1n ch\u1ebf \u0111ao n\u1eb7ng",
                "H\u1ea1n ch\u1ebf v\u0169 kh\u00ed n\u1eb7ng", "H\u1ea1n ch\u1ebf v\u0169 kh\u00ed d\u00e0i",
                "N\u1ecf nh\u1eb9, N\u1ecf n\u1eb7ng", "H\u1ea1n ch\u1ebf c\u1ea7m 2 n\u1ecf nh\u1eb9",
                "H\u1ea1n ch\u1ebf n\u1ecf n\u1eb7ng", "Cung", "Tay kh\u00f4ng", "Tr\u01b0\u1ee3ng",
                "H\u1ea1n ch\u1ebf ki\u1ebfm", "H\u1ea1n ch\u1ebf \u0111ao \u0111\u01a1n th\u1ee7",
                "H\u1ea1n ch\u1ebf ph\u00e1p kh\u00ed"};
        skillAreaNames = new String[]{"\u0110\u01a1n th\u1ec3", "2 ng\u01b0\u1eddi tr\u01b0\u1edbc sau",
                "2 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi", "3 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi",
                "4 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi", "5 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi",
                "Ch\u1eef th\u1eadp", "H\u00ecnh vu\u00f4ng", "\u0110\u01b0\u1eddng th\u1eb3ng 6 ng\u01b0\u1eddi",
                "To\u00e0n b\u1ed9", "1 \u0111\u1ecbch", "2 \u0111\u1ecbch tr\u01b0\u1edbc sau",
                "2 \u0111\u1ecbch tr\u00ean d\u01b0\u1edbi", "3 \u0111\u1ecbch tr\u00ean d\u01b0\u1edbi",
                "4 \u0111\u1ecbch tr\u00ean d\u01b0\u1edbi", "5 \u0111\u1ecbch tr\u00ean d\u01b0\u1edbi",
                "Ch\u1eef th\u1eadp \u0111\u1ecbch", "H\u00ecnh vu\u00f4ng \u0111\u1ecbch",
                "\u0110\u01b0\u1eddng th\u1eb3ng 6 \u0111\u1ecbch", "To\u00e0n b\u1ed9 \u0111\u1ecbch",
                "B\u1ea3n th\u00e2n", "2 ng\u01b0\u1eddi tr\u01b0\u1edbc sau m\u00ecnh",
                "2 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi m\u00ecnh",
                "3 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi m\u00ecnh",
                "4 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi m\u00ecnh",
                "5 ng\u01b0\u1eddi tr\u00ean d\u01b0\u1edbi m\u00ecnh", "Ch\u1eef th\u1eadp", "H\u00ecnh vu\u00f4ng",
                "\u0110\u01b0\u1eddng th\u1eb3ng 6 ng\u01b0\u1eddi", "To\u00e0n b\u1ed9", "T\u1ef1 th\u00e2n",
                "M\u1ee5c ti\u00eau HP th\u1ea5p nh\u1ea5t b\u00ean \u0111\u1ecbch hi\u1ec7n t\u1ea1i",
                "M\u1ee5c ti\u00eau HP cao nh\u1ea5t b\u00ean \u0111\u1ecbch hi\u1ec7n t\u1ea1i",
                "M\u1ee5c ti\u00eau HP th\u1ea5p nh\u1ea5t b\u00ean ta hi\u1ec7n t\u1ea1i",
                "M\u1ee5c ti\u00eau HP cao nh\u1ea5t b\u00ean ta hi\u1ec7n t\u1ea1i", "Ch\u1ee7 nh\u00e2n",
                "To\u00e0n th\u1ec3 b\u00ean ta (Kh\u00f4ng g\u1ed3m b\u1ea3n th\u00e2n)",
                "To\u00e0n b\u1ed9 (Kh\u00f4ng g\u1ed3m b\u1ea3n th\u00e2n)",
                "Tr\u00e2n th\u00fa v\u00e0 ch\u1ee7 nh\u00e2n"};
        String[] placeTexts = {"T\u1ea1i ch\u1ed7", "Tr\u01b0\u1edbc m\u1ee5c ti\u00eau", "Trung t\u00e2m"};
        rarityNames = new String[]{"Th\u01b0\u1eddng", "Tinh ch\u1ebf", "Hi\u1ebfm c\u00f3", "S\u1eed thi", "T.thuy\u1ebft"};
        // Seven entries would be needed for index 6; the six here cover indexes 0 to 5, holding -1
        // and then 0 to 4.
        sideCodes = new byte[]{-1, 0, 1, 2, 3, 4};
        String[] conditionTexts = {"Kh\u00f4ng \u0111i\u1ec1u ki\u1ec7n", "HP nh\u1ecf h\u01a1n %U ph\u1ea7n tr\u0103m",
                "HP l\u1edbn h\u01a1n %U ph\u1ea7n tr\u0103m", "%U ph\u1ea7n tr\u0103m th\u1ef1c hi\u1ec7n",
                "Chi\u1ebfn tr\u01b0\u1eddng \u0111\u00e3 th\u1ef1c hi\u1ec7n l\u1edbn h\u01a1n %U hi\u1ec7p \u0111\u1ea5u",
                "S\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i s\u1ed1ng l\u1edbn h\u01a1n %U",
                "S\u1ed1 l\u01b0\u1ee3ng qu\u00e1i s\u1ed1ng l\u1edbn h\u01a1n %U"};
        String[] targetTexts = {"", "K\u1ebb \u0111\u1ecbch th\u00f9 h\u1eadn \u00edt nh\u1ea5t",
                "K\u1ebb \u0111\u1ecbch th\u00f9 h\u1eadn cao nh\u1ea5t",
                "K\u1ebb \u0111\u1ecbch HP th\u1ea5p nh\u1ea5t", "K\u1ebb \u0111\u1ecbch HP cao nh\u1ea5t",
                "K\u1ebb \u0111\u1ecbch t\u1ed1c \u0111\u1ed9 th\u1ea5p nh\u1ea5t",
                "K\u1ebb \u0111\u1ecbch t\u1ed1c \u0111\u1ed9 cao nh\u1ea5t",
                "\u0110\u1ed9i h\u1eefu HP th\u1ea5p nh\u1ea5t", "\u0110\u1ed9i h\u1eefu HP cao nh\u1ea5t",
                "\u0110\u1ed9i h\u1eefu t\u1ed1c \u0111\u1ed9 th\u1ea5p nh\u1ea5t",
                "\u0110\u1ed9i h\u1eefu t\u1ed1c \u0111\u1ed9 cao nh\u1ea5t", "\u0110\u1ecbch ng\u1eabu nhi\u00ean",
                "\u0110\u1ed9i h\u1eefu ng\u1eabu nhi\u00ean", "B\u1ea3n th\u00e2n",
                "\u0110\u1ed9i h\u1eefu \u0111\u00e3 ch\u1ebft ng\u1eabu nhi\u00ean",
                "Ng\u01b0\u1eddi s\u1ed1ng (tr\u1eeb b\u1ea3n th\u00e2n) ng\u1eabu nhi\u00ean", "B\u1ecf ch\u1ea1y"};
        String[] bossLevelTexts = {"Th\u01b0\u1eddng", "Tinh anh", "BOSS", "BOSS cao c\u1ea5p", "BOSS vi\u1ec5n c\u1ed5"};
        String[] battleTypeTexts = {"Chi\u1ebfn \u0111\u1ea5u th\u01b0\u1eddng quy", "Chi\u1ebfn \u0111\u1ea5u BOSS",
                "Chi\u1ebfn \u0111\u1ea5u th\u01b0\u1eddng quy d\u1eabn theo NPC",
                "Chi\u1ebfn \u0111\u1ea5u th\u01b0\u1eddng quy mang theo VIP"};
        equipSlotNames = new String[]{"\u0110\u1ea7u", "\u00c1o", "Qu\u1ea7n", "Vai", "\u0110ai", "L\u01b0ng", "H\u00e0i",
                "G\u0103ng", "V\u00f2ng", "Nh\u1eabn", "B\u00f9a", "Th\u00fa c\u01b0\u1ee1i", "Th\u1eddi trang",
                "Ki\u1ebfm \u0111\u01a1n th\u1ee7", "Ki\u1ebfm song th\u1ee7", "\u0110ao \u0111\u01a1n th\u1ee7",
                "\u0110ao song th\u1ee7", "V\u0169 kh\u00ed nh\u1eb9", "V\u0169 kh\u00ed n\u1eb7ng", "Tr\u01b0\u1ee3ng",
                "V\u0169 kh\u00ed d\u00e0i", "N\u1ecf nh\u1eb9", "N\u1ecf n\u1eb7ng", "Cung ti\u1ec5n", "Tay ph\u1ee5",
                "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5", "\u0110\u1ea1o c\u1ee5 chi\u1ebfn \u0111\u1ea5u",
                "\u0110\u1ea1o c\u1ee5 th\u1ebf gi\u1edbi", "\u0110\u1ea1o c\u1ee5 th\u01b0\u1eddng",
                "V\u1eadt li\u1ec7u ki\u1ebfn tr\u00fac", "B\u1ea3o th\u1ea1ch", "S\u00e1ch k\u0129 n\u0103ng",
                "Tr\u00e2n th\u00fa", "\u0110\u1eb7c th\u00f9", "Ph\u00e1p kh\u00ed",
                "Ch\u1edd \u0111\u1ecbnh ngh\u0129a"};
        sexNames = new String[]{"Nam", "N\u1eef"};
        regionNames = new String[]{"\u0110\u00f4ng Ph\u01b0\u01a1ng", "T\u00e2y Ph\u01b0\u01a1ng"};
        jobNames = new String[]{"", "H.Kh\u00e1ch", "T.Ch\u00e2n", "Ch.s\u0129", "P.s\u01b0", "Hi\u1ec1n Gi\u1ea3",
                "V\u00f5 Th\u00e1nh", "Du\u1ec7 Tr\u00ed", "D\u0169ng M\u00e3nh", "T\u1ea5n Ti\u1ec7p",
                "B\u00ed \u1ea9n"};
        jobInfoTexts = new String[]{"",
                "\t\t  Hi\u1ec7p Kh\u00e1ch coi tr\u1ecdng tu luy\u1ec7n n\u1ed9i c\u00f4ng v\u00e0 ki\u1ebfm thu\u1eadt. C\u00f3 n\u0103ng l\u1ef1c s\u00e1t th\u01b0\u01a1ng ch\u1edbp nho\u00e1ng.Hi\u1ec7p Kh\u00e1ch ch\u00fa tr\u1ecdng t\u0103ng /cFFA500Nhanh Nh\u1eb9n/p, c\u00f3 th\u1ec3 gi\u00fap Hi\u1ec7p Kh\u00e1ch t\u0103ng \u0111i\u1ec3m b\u1ea1o k\u00edch v\u00e0 s\u00e1t th\u01b0\u01a1ng xuy\u00ean k\u00edch.",
                " Tu Ch\u00e2n coi tr\u1ecdng tu luy\u1ec7n tinh th\u1ea7n, gi\u1ecfi ph\u00f9 thu\u1eadt v\u00e0 c\u00e1c lo\u1ea1i thu\u1eadt ng\u0169 h\u00e0nh, gi\u00fap \u0111\u1ed9i h\u1eefu h\u1ed3i ph\u1ee5c v\u00e0 t\u0103ng n\u0103ng l\u1ef1c to\u00e0n \u0111\u1ed9i.Tu Ch\u00e2n ch\u00fa tr\u1ecdng t\u0103ng /cFFA500Th\u1ec3 L\u1ef1c/p v\u00e0 /cFFA500C\u1ea3m Tr\u00ed/p, Th\u1ec3 L\u1ef1c c\u00f3 th\u1ec3 gi\u00fap Tu Ch\u00e2n c\u00f3 \u0111i\u1ec3m HP cao,C\u1ea3m Tr\u00ed s\u1ebd gi\u00fap h\u1ecd c\u00f3 \u0111\u01b0\u1ee3c s\u1ee9c kh\u00e1ng ma ph\u00e1p m\u1ea1nh.",
                "        Chi\u1ebfn S\u0129 c\u00f3 th\u1ec3 \u0111\u00e1nh c\u1eadn chi\u1ebfn, d\u00f9ng s\u1ee9c m\u1ea1nh c\u01b0\u1eddng \u0111\u1ea1i \u0111\u1ea9y lui \u0111\u1ecbch, c\u00f3 th\u1ec3 d\u1ee5ng quang ho\u00e0n s\u1ee9c m\u1ea1nh b\u1ea3o v\u1ec7 gi\u00fap \u0111\u1ed9i h\u1eefu x\u00f3a b\u1ecf ma ph\u00e1p b\u1ea5t l\u1ee3i.Chi\u1ebfn S\u0129 ch\u00fa tr\u1ecdng t\u0103ng /cFFA500S\u1ee9c M\u1ea1nh/p, n\u00f3 c\u00f3 th\u1ec3 gi\u00fap Chi\u1ebfn S\u0129 c\u00f3 s\u1ee9c s\u00e1t th\u01b0\u01a1ng m\u1ea1nh h\u01a1n v\u00e0 \u0111i\u1ec3m HP cao h\u01a1n.",
                "       Ph\u00e1p S\u01b0 c\u00f3 l\u1ef1c tinh th\u1ea7n m\u1ea1nh, c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh t\u1ea5n c\u00f4ng ma ph\u00e1p ph\u1ea1m vi r\u1ed9ng. Ph\u00e1p S\u01b0 ch\u00fa tr\u1ecdng t\u0103ng /cFFA500Tr\u00ed L\u1ef1c/p, n\u00f3 c\u00f3 th\u1ec3 gi\u00fap ph\u00e1p s\u01b0 c\u00f3 s\u1ee9c s\u00e1t th\u01b0\u01a1ng ma ph\u00e1p v\u00e0 \u0111i\u1ec3m MP cao, \u0111\u1ed3ng th\u1eddi n\u0103ng l\u1ef1c kh\u00e1ng ma ph\u00e1p c\u00e0ng m\u1ea1nh."};
        // Two rows of two; getPairValue returns 3 for every position outside these four.
        pairTable = new byte[][]{{1, 2}, {3, 4}};
        rankNames = new String[]{"Kh\u00f4ng h\u1ea1n ch\u1ebf", "Q.V\u01b0\u01a1ng", "T\u1ec3 T\u01b0\u1edbng",
                "Nguy\u00ean So\u00e1i", "T\u01b0\u1edbng Qu\u00e2n", "L\u00e3nh Ch\u1ee7", "Qu\u00fd T\u1ed9c",
                "B\u00e1 T\u00e1nh", "Binh S\u0129", "Vi\u1ec7n Qu\u00e2n", "B\u00e1 t\u01b0\u1edbc",
                "T\u1eed t\u01b0\u1edbc"};
        buildingNames = new String[]{"B\u1ea3ng Qu\u1ed1c L\u1ef1c", "Ho\u00e0ng Cung", "Qu\u00e2n Doanh", "Nh\u00e0 D\u00e2n",
                "X\u01b0\u1edfng G\u1ed7", "X\u01b0\u1edfng \u0110\u00e1", "X\u01b0\u1edfng S\u1eaft",
                "S\u1edf K\u0129 N\u0103ng Ki\u1ebfm Kh\u00e1ch", "S\u1edf K\u0129 N\u0103ng Tu Ch\u00e2n",
                "S\u1edf K\u0129 N\u0103ng Chi\u1ebfn S\u0129", "S\u1edf K\u0129 N\u0103ng Ph\u00e1p S\u01b0",
                "Ti\u1ec7m \u0110\u1ea1o C\u1ee5", "Ti\u1ec7m V\u0169 Kh\u00ed", "Ti\u1ec7m Ph\u00f2ng C\u1ee5"};
        statusNames = new String[]{"S\u1edf h\u1eefu", "Online", "Offline", "Y\u00eau c\u1ea7u"};
        atkTypeNames = new String[]{"Ch\u00e9m g\u1ea7n", "Ch\u00e9m xa", "\u0110\u00e2m g\u1ea7n", "\u0110\u00e2m xa",
                "Ma c\u00f4ng", "Ph\u00f9 ch\u00fa", "Ch\u00fac ph\u00fac"};
        debuffNames = new String[]{"Kh\u00f4ng", "Tr\u00fang \u0110\u1ed9c", "H\u1ecfa Thi\u00eau", "M\u1ea5t M\u00e1u",
                "Gi\u1ea3m thu\u1ed9c t\u00ednh", "C\u1ea5m Ng\u00f4n", "Phong K\u0129", "Phong Ma",
                "\u0110\u1ecbnh Th\u00e2n", "H\u1ed7n Lo\u1ea1n", "Suy Y\u1ebfu", "T\u0103ng thu\u1ed9c t\u00ednh",
                "H\u1ed3i MP duy tr\u00ec", "H\u1ed3i HP duy tr\u00ec", "\u1ea2o \u1ea2nh",
                "V\u00f4 hi\u1ec7u Ma C\u00f4ng", "V\u00f4 hi\u1ec7u V\u1eadt L\u00fd", "Mi\u1ec5n Phong Ma",
                "Mi\u1ec5n \u0110\u1ecbnh Th\u00e2n", "Mi\u1ec5n H\u1ed7n Lo\u1ea1n",
                "Mi\u1ec5n m\u1ecdi gi\u1ea3m \u00edch", "V\u00f4 \u0110\u1ecbch", "Mi\u1ec5n C\u1ea5m Ng\u00f4n",
                "Mi\u1ec5n Phong K\u0129", "Mi\u1ec5n Suy Y\u1ebfu", "T\u0103ng \u00cdch", "Gi\u1ea3m \u00cdch",
                "T\u00e2m B\u1ea5t T\u1eed", "C\u1ea3i T\u1eed Ho\u00e0n Sinh", "R\u1ed1i T\u1eed Vong",
                "Xua \u0111u\u1ed5i"};
        buffNames = new String[]{"Kh\u00f4ng", "Tr\u00fang \u0110\u1ed9c", "H\u1ecfa Thi\u00eau ", "M\u1ea5t M\u00e1u",
                "Gi\u1ea3m thu\u1ed9c t\u00ednh", "C\u1ea5m Ng\u00f4n", "Phong K\u0129", "Phong Ma",
                "\u0110\u1ecbnh Th\u00e2n", "H\u1ed7n Lo\u1ea1n", "Suy Y\u1ebfu", "T\u0103ng thu\u1ed9c t\u00ednh",
                "H\u1ed3i MP duy tr\u00ec", "H\u1ed3i HP duy tr\u00ec",
                "Kh\u00f4ng th\u1ec3 b\u1ecb k\u0129 n\u0103ng t\u1eadp th\u1ec3 \u0111\u00e1nh tr\u00fang",
                "Ma C\u00f4ng v\u00f4 hi\u1ec7u", "V\u1eadt L\u00fd v\u00f4 hi\u1ec7u",
                "Hi\u1ec7u \u1ee9ng Phong Ma v\u00f4 hi\u1ec7u",
                "Hi\u1ec7u \u1ee9ng \u0110\u1ecbnh Th\u00e2n v\u00f4 hi\u1ec7u",
                "Hi\u1ec7u \u1ee9ng H\u1ed7n Lo\u1ea1n v\u00f4 hi\u1ec7u", "Mi\u1ec5n m\u1ecdi gi\u1ea3m \u00edch",
                "V\u00f4 \u0110\u1ecbch", "Hi\u1ec7u \u1ee9ng C\u1ea5m Ng\u00f4n v\u00f4 hi\u1ec7u",
                "Hi\u1ec7u \u1ee9ng Phong K\u0129 v\u00f4 hi\u1ec7u",
                "Hi\u1ec7u \u1ee9ng Suy Y\u1ebfu v\u00f4 hi\u1ec7u", "T\u0103ng \u00edch", "Gi\u1ea3m \u00edch",
                "Sau khi ch\u1ebft, h\u1ed3i sinh v\u00e0 h\u1ed3i ph\u1ee5c 1 \u0111i\u1ec3m HP. 1 tr\u1eadn chi\u1ebfn ch\u1ec9 c\u00f3 t\u00e1c d\u1ee5ng 1 l\u1ea7n",
                "Sau khi ch\u1ebft, h\u1ed3i sinh v\u00e0 h\u1ed3i ph\u1ee5c to\u00e0n b\u1ed9 MP, 1 tr\u1eadn chi\u1ebfn ch\u1ec9 c\u00f3 t\u00e1c d\u1ee5ng 1 l\u1ea7n",
                "Khi HP= 0, kh\u00f4ng ch\u1ebft ngay. Khi hi\u1ec7p \u0111\u1ea5u k\u1ebft th\u00fac m\u1edbi k\u00edch ho\u1ea1t hi\u1ec7u \u1ee9ng ch\u1ebft.",
                "H\u1ed3i Sinh, T\u00e2m B\u1ea5t T\u1eed, C\u1ea3i T\u1eeb Ho\u00e0n Sinh kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi tr\u00e2n th\u00fa n\u00e0y."};
        mercenaryFightNames = new String[]{"M\u00e3nh c\u00f4ng", "Tr\u1ecb li\u1ec7u", "B\u1ea3o v\u1ec7", "Ph\u00f9 ch\u00fa"};
        itemCategoryNames = new String[]{"T\u1ea5t c\u1ea3", "Ki\u1ebfm", "\u0110ao", "Tr\u01b0\u1ee3ng", "Cung",
                "V\u0169 kh\u00ed n\u1eb7ng", "V\u0169 kh\u00ed \u0111\u1eb7c th\u00f9", "Ph\u00e1p kh\u00ed",
                "H\u1ed9 gi\u00e1p", "S\u1ee9c ph\u1ea9m", "Pet", "Kh\u1ea3m", "V\u1eadt li\u1ec7u", "Kh\u00e1c"};
        // Same length as itemCategoryNames (14 entries). Category 7 maps to code 13, categories 8
        // to 13 map to codes 7 to 12, and the rest map to themselves.
        itemTypeCodes = new int[]{0, 1, 2, 3, 4, 5, 6, 13, 7, 8, 9, 10, 11, 12};
        // Thirteen ids read by getAttrId. The last one, 35, is also its fallback for any index
        // outside the array.
        attrIds = new int[]{6, 4, 14, 5, 0, 12, 40, 11, 20, 25, 32, 30, 35};
        itemSubtypeNames = new String[]{"--", "Kh\u1ea3m", "V\u1eadt li\u1ec7u", "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5", "Kh\u00e1c"};
        // Parallel to itemSubtypeNames: index 0 gives -1, and indexes 1 to 4 give their own
        // number.
        subtypeCodes = new byte[]{-1, 1, 2, 3, 4};
        equipTypeCodes = new int[]{34, 30, 32, 35};
        levelRangeNames = new String[]{"T\u1ea5t c\u1ea3", "Lv 1-10", "Lv 11-20", "Lv 21-30", "Lv 31-40", "Lv 41-50", "Lv 51-60",
                "Lv 61-70", "Lv 71-80"};
        nearbyModeNames = new String[]{"L\u1ecdc", "B\u00e0y b\u00e1n", "T\u1ed5 \u0111\u1ed9i", "Chi\u1ebfn \u0111\u1ea5u",
                "H\u00ecnh", "Nh\u00e0n r\u1ed7i"};
        String[] managementTexts = {"", "Qu\u1ea3n l\u00fd game", "Qu\u1ea3n l\u00fd th\u01b0", "Qu\u1ea3n l\u00fd giao d\u1ecbch",
                "Qu\u1ea3n l\u00fd qu\u1ed1c gia"};
        countryBookNames = new String[]{"", "S\u1eeda", "T\u0103ng ph\u1ed3n vinh", "\u0110\u1ed5i t\u01b0 nguy\u00ean",
                "T\u0103ng s\u1ed1 dan", "T\u0103ng \u0111\u1ea5t tr\u1ed1ng", "T\u0103ng \u0111i\u1ec3m quan l\u1ef1c",
                "T\u0103ng quan l\u1ef1c (\u0110\u1ea5t ti\u00eau hao)",
                "C\u00e0i l\u1ea1i nhi\u1ec7m v\u1ee5 qu\u1ed1c gia trong ng\u00e0y", "T\u0103ng Ph\u1ed3n Vinh",
                "C\u01b0\u1ee1ng ch\u1ebf t\u1ea5n c\u00f4ng"};
        // costPrices row k holds the code 1 and the amount written in costPriceTexts row k, for
        // example {1, 10000} next to its text. The gold, wood, stone and iron tables follow the
        // same layout with codes 2, 3, 4 and 5.
        costPriceTexts = new String[][]{{"1 v\u1ea1n \u0110\u1ed3ng", "Kh\u00f4ng"}, {"10 v\u1ea1n \u0110\u1ed3ng", "Kh\u00f4ng"},
                {"100 v\u1ea1n \u0110\u1ed3ng", "Kh\u00f4ng"}};
        costPrices = new int[][]{{1, 10000}, {1, 100000}, {1, 1000000}};
        goldCostTexts = new String[][]{{"10 V\u00e0ng", "10 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"50 V\u00e0ng", "50 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"100 V\u00e0ng", "100 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"500 V\u00e0ng", "500 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"1000 V\u00e0ng", "1000 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"}};
        goldCosts = new int[][]{{2, 10}, {2, 50}, {2, 100}, {2, 500}, {2, 1000}};
        woodCostTexts = new String[][]{{"5 G\u1ed7", "1 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"50 G\u1ed7", "10 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"500 G\u1ed7", "100 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"}};
        woodCosts = new int[][]{{3, 5}, {3, 50}, {3, 500}};
        stoneCostTexts = new String[][]{{"5 \u0110\u00e1", "1 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"50 \u0110\u00e1", "10 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"500 \u0110\u00e1", "100 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"}};
        stoneCosts = new int[][]{{4, 5}, {4, 50}, {4, 500}};
        ironCostTexts = new String[][]{{"5 S\u1eaft", "1 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"50 S\u1eaft", "10 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"},
                {"500 S\u1eaft", "100 \u0110\u1ed9 C\u1ed1ng Hi\u1ebfn"}};
        ironCosts = new int[][]{{5, 5}, {5, 50}, {5, 500}};
    }

    /**
     * Nulls every table, public ones included. Any lookup or applySkillEffect path that reads a
     * table then throws NullPointerException until cinitclone refills them.
     */
    public static void clears() {
        skillTypeNames = null;
        weaponRestrictNames = null;
        skillAreaNames = null;
        rarityNames = null;
        sideCodes = null;
        equipSlotNames = null;
        sexNames = null;
        regionNames = null;
        jobNames = null;
        jobInfoTexts = null;
        pairTable = null;
        rankNames = null;
        buildingNames = null;
        statusNames = null;
        atkTypeNames = null;
        debuffNames = null;
        buffNames = null;
        mercenaryFightNames = null;
        itemCategoryNames = null;
        itemTypeCodes = null;
        attrIds = null;
        itemSubtypeNames = null;
        subtypeCodes = null;
        equipTypeCodes = null;
        levelRangeNames = null;
        nearbyModeNames = null;
        countryBookNames = null;
        costPriceTexts = null;
        costPrices = null;
        goldCostTexts = null;
        goldCosts = null;
        woodCostTexts = null;
        woodCosts = null;
        stoneCostTexts = null;
        stoneCosts = null;
        ironCostTexts = null;
        ironCosts = null;
    }
}
