/*
 * Holds one skill record decoded from server packets and runs the client flows built on it:
 * rendering its description, checking whether a player may use it, buying it from a shop,
 * upgrading it with an item, equipping it, making it the auto-battle skill, and removing its
 * levels. decode reads only the head section of a record, while decodeFull reads the head and then
 * the cost body. Each network flow sends one request through PacketFactory.sendAndWait and then
 * reads PacketFactory.getCurrent() field by field, in the exact order the reply was written.
 * Successful flows update the shared AccountManager.player, its skills, pendingTurn and currencies
 * (through Piece), and then notify screens with handler codes such as 109. qualityLabelConfig is
 * static state that cinitclone sets and clears nulls, and the cancel flows read it for their
 * price.
 */
package game2;

import java.util.Vector;

public final class Action {
    /**
     * Shared by every instance: index 0 is a currency id passed to Piece.getCurrencyName, and
     * index 1 is the amount. The cancel flows also hand the whole array to
     * AccountManager.resolveCost. With the default {12, 0} from cinitclone the amount is 0, so
     * getQualityLabelText returns "".
     */
    public static int[] qualityLabelConfig;
    public int actionId;
    /**
     * Total level, including upgradeLevel; the display methods split it into base plus upgrade.
     */
    public byte actionLevel;
    /**
     * Never read by decodeHead or decodeBody; the flows that receive an upgrade set it from a
     * separate byte that follows the decoded record.
     */
    public byte upgradeLevel;
    public String actionName;
    public byte actionType;
    /**
     * Appended verbatim as the last line of getActionDetailText when it is non-null.
     */
    private String extraMessage;
    /**
     * This field and the cost and requirement fields that follow it are filled only by decodeBody,
     * so they stay 0 on any Action built with decode().
     */
    public int pointCost;
    public int firstCurrencyCost;
    public int secondCurrencyCost;
    public int thirdCurrencyCost;
    public int requiredGuildLevel;
    private short requiredLevel;
    public byte auxType;
    public short auxValue1;
    public short auxValue2;
    /**
     * Weapon-restriction code checked by isTypeLabelAllowed: 0 allows any weapon, 1 to 22 select a
     * GameTables check, and any other value is never allowed. Values above 0 add a restriction
     * line to the detail text.
     */
    private byte typeLabel;
    /**
     * Read in the non-passive block of decodeHead. getAttackRange returns it, and the detail text
     * passes it to GameTables.getTargetTypeText.
     */
    public byte qualityLabel;
    public int attackCount;
    public byte targetType;
    public byte auxFlag;
    public int mpCost;
    public int hpCost;
    public int cooldown;
    /**
     * Each of the three effect slots is a triplet of type, value and status. Types arrive as
     * single bytes widened through StringUtil.toUnsignedShort, and type 0 marks an empty slot that
     * the detail text skips.
     */
    public short effectType1;
    public short effectValue1;
    public byte statusEffect1;
    public short effectType2;
    public short effectValue2;
    public byte statusEffect2;
    public short effectType3;
    public short effectValue3;
    public byte statusEffect3;
    public static Action _askActionTypeLabel;

    /**
     * Builds the cost note shown in the cancel confirmations: the currency name from
     * qualityLabelConfig[0] followed by the amount from qualityLabelConfig[1], coloured 0xFF0000.
     * It returns "" when the amount is 0 or below. It indexes the static array directly, so it
     * needs cinitclone to have run since the last clears.
     */
    private static String getQualityLabelText() {
        int amount = qualityLabelConfig[1];
        if (amount <= 0) {
            return "";
        } else {
            String currencyName = Piece.getCurrencyName(qualityLabelConfig[0]);
            return ColorText.colorize(GameUtil.fillPlaceholder("Y\u00eau c\u1ea7u %U", currencyName + amount),
                    0xFF0000);
        }
    }

    /**
     * Fills text 177 with the level, split into base and upgrade when an upgrade exists. For
     * example, actionLevel 7 with upgradeLevel 2 gives base 5 and the argument "5+2"; with
     * upgradeLevel 0 the argument is just "7".
     */
    public final String getActionLevelAndUpgradeLevelText() {
        if (upgradeLevel > 0) {
            int baseLevel = actionLevel - upgradeLevel;
            return GameUtil.fillPlaceholder(GameStrings.getText(177), baseLevel + "+" + upgradeLevel);
        } else {
            return GameUtil.fillPlaceholder(GameStrings.getText(177), actionLevel +
                    "");
        }
    }

    /**
     * True only when an upgrade exists and covers the whole level, that is upgradeLevel > 0 and
     * actionLevel - upgradeLevel <= 0. Level 3 with upgrade 3 gives true, and level 5 with upgrade
     * 2 gives false.
     */
    public final boolean hasUpgradeLevel() {
        if (upgradeLevel <= 0) {
            return false;
        } else {
            int baseLevel = actionLevel - upgradeLevel;
            if (baseLevel > 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads only the head section, so all cost and requirement fields remain 0. The packet cursor
     * ends right after the head, which lets callers read trailing fields such as an upgrade byte.
     */
    public static Action decode(Packet packet) {
        Action action = new Action();
        decodeHead(packet, action);
        return action;
    }

    /**
     * Head then body, in that order, because both read sequentially from the same packet cursor.
     */
    public static Action decodeFull(Packet packet) {
        Action action = new Action();
        decodeHead(packet, action);
        decodeBody(packet, action);
        return action;
    }

    /**
     * Body layout after the head: three unsigned shorts, an int, then two signed bytes. Any read
     * failure is swallowed, so fields after the failing read keep their earlier values.
     */
    private static Action decodeBody(Packet packet, Action action) {
        try {
            // Masking turns the signed short into 0..65535; a wire value of -1 becomes 65535.
            action.pointCost = packet.readShort() & 0xFFFF;
            action.firstCurrencyCost = packet.readShort() & 0xFFFF;
            action.secondCurrencyCost = packet.readShort() & 0xFFFF;
            action.thirdCurrencyCost = packet.readInt();
            // A signed byte. getActionDetailText casts it back to byte for getGuildRoleName and
            // shows it whenever it is non-zero.
            action.requiredGuildLevel = packet.readByte();
            action.requiredLevel = (short) packet.readByte();
        } catch (Exception ignored) {
        }

        return action;
    }

    /**
     * Head layout: unsigned short id, level byte, name string, type byte, extra-message string,
     * restriction byte, and then three effect slots of one type byte plus one signed short value
     * each. The combat block that follows is present only for non-passive types.
     */
    private static Action decodeHead(Packet packet, Action action) {
        // Exceptions are swallowed, so a truncated packet yields a partly filled Action instead of
        // failing. Callers still receive a non-null object.
        try {
            action.actionId = packet.readShort() & 0xFFFF;
            action.actionLevel = packet.readByte();
            action.actionName = packet.readString();
            action.actionType = packet.readByte();
            action.extraMessage = packet.readString();
            action.typeLabel = packet.readByte();
            // Widening through toUnsignedShort keeps byte values above 127 positive, so
            // getEffectValueSum and hasSpecialEffect can compare against codes such as 97.
            action.effectType1 = StringUtil.toUnsignedShort(packet.readByte());
            action.effectValue1 = packet.readShort();
            action.effectType2 = StringUtil.toUnsignedShort(packet.readByte());
            action.effectValue2 = packet.readShort();
            action.effectType3 = StringUtil.toUnsignedShort(packet.readByte());
            action.effectValue3 = packet.readShort();
            // passive actions (type 1) carry no combat data
            if (action.actionType != 1) {
                action.qualityLabel = packet.readByte();
                action.targetType = packet.readByte();
                action.cooldown = packet.readByte();
                action.attackCount = packet.readByte();
                // Costs are masked to 0..65535, so mpCost and hpCost are never negative after
                // decoding.
                action.mpCost = packet.readShort() & 0xFFFF;
                action.hpCost = packet.readShort() & 0xFFFF;
                action.auxType = packet.readByte();
                action.auxValue1 = packet.readShort();
                action.auxValue2 = packet.readShort();
                action.auxFlag = packet.readByte();
                // The three status bytes pair with effect slots 1 to 3 in getActionDetailText.
                action.statusEffect1 = packet.readByte();
                action.statusEffect2 = packet.readByte();
                action.statusEffect3 = packet.readByte();
            }
        } catch (Exception ignored) {
        }

        return action;
    }

    /**
     * Ignores its argument and returns qualityLabel as read by decodeHead.
     */
    public final int getAttackRange(int unused) {
        return qualityLabel;
    }

    /**
     * Returns the amount of the first positive cost, checked in the order first, second, third, or
     * 0 when none is positive. getEffectRangeValue and getEffectRangeTypeFlag report which cost
     * was chosen, using the same order.
     */
    public final int getEffectRangeType() {
        if (firstCurrencyCost > 0) {
            return firstCurrencyCost;
        } else if (secondCurrencyCost > 0) {
            return secondCurrencyCost;
        } else {
            return thirdCurrencyCost > 0 ? thirdCurrencyCost : 0;
        }
    }

    /**
     * Returns the currency code that getActionDetailText also passes to Piece.getCurrencyName for
     * the first positive cost: 11, 12, or otherwise 13. When no cost is positive it still returns
     * 13.
     */
    public final int getEffectRangeValue() {
        if (firstCurrencyCost > 0) {
            return 11;
        } else if (secondCurrencyCost > 0) {
            return 12;
        } else {
            return thirdCurrencyCost > 0 ? 13 : 13;
        }
    }

    /**
     * Zero-based index of the first positive cost in the same order, falling back to 2 when none
     * is positive.
     */
    public final int getEffectRangeTypeFlag() {
        if (firstCurrencyCost > 0) {
            return 0;
        } else if (secondCurrencyCost > 0) {
            return 1;
        } else {
            return thirdCurrencyCost > 0 ? 2 : 2;
        }
    }

    /**
     * Adds the values of every slot whose type matches. Types (5, 5, 9) with values (10, 20, 30)
     * give 30 for query 5, 30 for query 9, and 0 for any other query.
     */
    public final int getEffectValueSum(int effectType) {
        int sum = 0;
        if (effectType1 == effectType) {
            sum = 0 + effectValue1;
        }

        if (effectType2 == effectType) {
            sum += effectValue2;
        }

        if (effectType3 == effectType) {
            sum += effectValue3;
        }

        return sum;
    }

    /**
     * Checks all three slot types against the two codes 80 and 97; any match is enough.
     */
    public final boolean hasSpecialEffect() {
        return effectType1 == 80 || effectType1 == 97 || effectType2 == 80 || effectType2 == 97
                || effectType3 == 80 || effectType3 == 97;
    }

    /**
     * A positive hpCost demands stat 2 of at least hpCost + 1, so the stat must stay above zero
     * after paying. With hpCost 10, a value of 10 fails and 11 passes. A null player fails only
     * when there is an HP cost.
     */
    public final boolean hasEnoughHp(Player2 player2) {
        if (hpCost <= 0) {
            return true;
        } else if (player2 == null) {
            return false;
        } else {
            int currentHp = player2.getStat(2);
            int requiredHp = hpCost + 1;
            if (currentHp >= requiredHp) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Yellow (0xFFFF00) name followed by the plain level text 177 in parentheses. It uses
     * actionLevel as a whole, without the base+upgrade split.
     */
    public final String getActionNameWithColor() {
        String str = "";
        str += ColorText.colorize(actionName, 0xFFFF00);
        str += " (";

        String levelText = GameUtil.fillPlaceholder(GameStrings.getText(177), actionLevel + "");
        str += levelText;
        str += ")";
        return str;
    }

    /**
     * The flag is ignored, so this overload never shows the requirements block and uses padding
     * -1.
     */
    public final String getActionDetailText(boolean ignored) {
        return getActionDetailText(false, -1);
    }

    /**
     * Assembles the description in a fixed order: an optional cost/requirements header, then the
     * name and skill-type line, then the range and target line for non-passive types. Next come
     * the collected lines passed through GameUtil.joinLines with the given padding, and last the
     * extra message. Each collected entry is an Object[] of {text, colour Integer or null}.
     */
    public final String getActionDetailText(boolean isShowRequirements, int padding) {
        StringBuffer sb = new StringBuffer();

        Vector lines = new Vector();

        // This header goes straight into sb, ahead of the name line, not into the joined list.
        if (isShowRequirements) {
            String costText = "";
            // Each positive cost adds one coloured segment. Currency codes 11, 12 and 13 match the
            // values returned by getEffectRangeValue.
            if (firstCurrencyCost > 0) {
                String part = " " + Piece.getCurrencyName(11) + firstCurrencyCost;
                costText += ColorText.colorize(part, 0xFFFF00);
            }

            if (secondCurrencyCost > 0) {
                String part = " " + Piece.getCurrencyName(12) + secondCurrencyCost;
                costText += ColorText.colorize(part, 0x9ACAFF);
            }

            if (thirdCurrencyCost > 0) {
                String part = " " + Piece.getCurrencyName(13) + thirdCurrencyCost;
                costText += ColorText.colorize(part, 0xC45712);
            }

            // The cost line appears only if at least one of the three costs was positive.
            if (!StringUtil.isEmpty(costText)) {
                String line = GameUtil.fillPlaceholder("Ti\u00eau: %U", costText + "\n");
                sb.append(line);
            }

            if (pointCost > 0) {
                String line = GameUtil.fillPlaceholder(
                        "\u0110i\u1ec3m k\u0129 n\u0103ng ti\u00eau hao: %U \u0111i\u1ec3m\n", pointCost + "");
                sb.append(line);
            }

            String requirementText = "";
            if (requiredGuildLevel != 0) {
                String part = GameUtil.fillPlaceholder(" Ph\u00e1i %U",
                        GameTables.getGuildRoleName((byte) requiredGuildLevel));
                requirementText += part;
            }

            if (requiredLevel != 0) {
                String part = GameUtil.fillPlaceholder(" C\u1ea5p %U",
                        requiredLevel + "");
                requirementText += part;
            }

            if (!StringUtil.isEmpty(requirementText)) {
                GameUtil.fillPlaceholder("Y\u00eau c\u1ea7u: %U", requirementText + "");
            }
        }

        if (actionName != null) {
            sb.append(getActionNameWithColor());
            String typeText = "    " + GameTables.getSkillTypeText(actionType);
            sb.append(typeText);

            sb.append("\n");
        }

        // Passive skills (type 1) have no combat block, so they skip the range and target line.
        if (actionType != 1) {
            String rangeText = GameTables.getAttackRangeText((int) targetType);
            sb.append(rangeText);

            rangeText = "    " + GameTables.getTargetTypeText(qualityLabel) + "\n";
            sb.append(rangeText);
        }

        // For each slot with a non-zero type: if the value is non-zero, the range text is followed
        // by a comma and the status text when a status is present; if the value is 0, only the
        // status text is shown, and nothing appears if the status is 0 too. Every effect entry
        // uses colour 0xFF00.
        Object[] obj;
        if (effectType1 != 0) {
            if (effectValue1 != 0) {
                String effectText = GameTables.getEffectRangeText(effectType1, effectValue1, this);
                if (statusEffect1 != 0) {
                    String text = GameTables.getStatusEffectText((int) statusEffect1);
                    effectText += "," + text;
                }

                obj = new Object[]{effectText, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            } else if (statusEffect1 != 0) {
                String text = GameTables.getStatusEffectText((int) statusEffect1);
                obj = new Object[]{text, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            }
        }

        if (effectType2 != 0) {
            if (effectValue2 != 0) {
                String effectText = GameTables.getEffectRangeText(effectType2, effectValue2, this);
                if (statusEffect2 != 0) {
                    String text = GameTables.getStatusEffectText((int) statusEffect2);
                    effectText += "," + text;
                }

                obj = new Object[]{effectText, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            } else if (statusEffect2 != 0) {
                String text = GameTables.getStatusEffectText((int) statusEffect2);
                obj = new Object[]{text, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            }
        }

        if (effectType3 != 0) {
            if (effectValue3 != 0) {
                String effectText = GameTables.getEffectRangeText(effectType3, effectValue3, this);
                if (statusEffect3 != 0) {
                    String text = GameTables.getStatusEffectText((int) statusEffect3);
                    effectText += "," + text;
                }

                obj = new Object[]{effectText, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            } else if (statusEffect3 != 0) {
                String text = GameTables.getStatusEffectText((int) statusEffect3);
                obj = new Object[]{text, Integer.valueOf(0xFF00)};
                lines.addElement(obj);
            }
        }

        if (cooldown > 0) {
            String line = GameUtil.fillPlaceholder("K\u00e9o d\u00e0i %U hi\u1ec7p",
                    cooldown + "");
            // A null colour leaves the entry in the default colour of joinLines.
            obj = new Object[]{line, null};
            lines.addElement(obj);
        }

        if (attackCount != 0) {
            // Only positive counts get an explicit sign: 3 renders as "+3" and -2 as "-2".
            String sign = attackCount > 0 ? "+" : "";
            String line = GameUtil.fillPlaceholder("L\u1ea7n T\u1ea5n C\u00f4ng: %U", sign + attackCount);
            obj = new Object[]{line, null};
            lines.addElement(obj);
        }

        // MP and HP parts each start with a space and are combined into one line, added only when
        // at least one of them is non-zero.
        String consumeText = "";
        if (mpCost != 0) {
            String part;
            part = GameUtil.fillPlaceholder("%U MP", mpCost + "");
            consumeText += " " + part;
        }

        if (hpCost != 0) {
            String part;
            part = GameUtil.fillPlaceholder("%U HP", hpCost + "");
            consumeText += " " + part;
        }

        if (!StringUtil.isEmpty(consumeText)) {
            String line = GameUtil.fillPlaceholder("K\u0129 n\u0103ng ti\u00eau ehao: %U", consumeText);
            obj = new Object[]{line, null};
            lines.addElement(obj);
        }

        // Reads stats 71 and 72 of the logged-in AccountManager.player, the same pair
        // canPlayerUseAction passes as weapon1 and weapon2. The line therefore reflects that
        // player even when the skill belongs to someone else.
        if (typeLabel > 0) {
            String line = GameUtil.fillPlaceholder("H\u1ea1n ch\u1ebf v\u0169 kh\u00ed: %U",
                    GameTables.getArmyTypeName(typeLabel));
            // shown in red when the current weapons do not fit
            if (!isTypeLabelAllowed(AccountManager.player.getStat(71),
                    AccountManager.player.getStat(72), this)) {
                obj = new Object[]{line, Integer.valueOf(0xFF0000)};
                lines.addElement(obj);
            } else {
                obj = new Object[]{line, null};
                lines.addElement(obj);
            }
        }

        String joined;
        // Joins all collected entries at once, so the order of the addElement calls above is the
        // display order.
        joined = GameUtil.joinLines(lines, padding);
        sb.append(joined);

        lines = new Vector();
        if (extraMessage != null) {
            sb.append(extraMessage + "\n");
        }

        return sb.toString();
    }

    /**
     * Checks run in this order, and the first failure appends its message to sb (when sb is
     * non-null) and returns false: MP first (stat 3 below mpCost), then HP through hasEnoughHp.
     * Weapon checks follow for class type 3 only. Every other class type passes once MP and HP are
     * enough.
     */
    public static boolean canPlayerUseAction(Player2 player2, Action action, StringBuffer sb) {
        if (player2 == null || action == null) {
            return false;
        } else {
            int currentMp = player2.getStat(3);
            if (currentMp < action.mpCost) {
                if (sb != null) {
                    sb.append("MP kh\u00f4ng \u0111\u1ee7");
                }

                return false;
            } else if (!action.hasEnoughHp(player2)) {
                if (sb != null) {
                    sb.append("HP kh\u00f4ng \u0111\u1ee7");
                }

                return false;
            } else {
                if (player2.getClassType() == 3) {
                    int weapon1 = player2.getStat(71);
                    int weapon2 = player2.getStat(72);
                    // The weapon pair counts as broken for exactly three combinations: both -400,
                    // or one -400 with the other -1. This blocks only actions of type 3.
                    boolean isWeaponBroken = weapon1 == -400 && weapon2 == -400;
                    isWeaponBroken = isWeaponBroken || weapon1 == -400 && weapon2 == -1;
                    isWeaponBroken = isWeaponBroken || weapon1 == -1 && weapon2 == -400;
                    if (action.actionType == 3 && isWeaponBroken) {
                        if (sb != null) {
                            sb.append("V\u0169 kh\u00ed h\u1ecfng");
                        }

                        return false;
                    }

                    // The restriction check still applies to every action type after the
                    // broken-weapon check passes.
                    if (!isTypeLabelAllowed(weapon1, weapon2, action)) {
                        if (sb != null) {
                            sb.append("V\u0169 kh\u00ed kh\u00f4ng h\u1ee3p");
                        }

                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Maps typeLabel to a GameTables predicate on the weapon pair. Some labels combine predicates
     * with OR and some with AND, for example 6 and 21 require the same type in both hands as well.
     * Labels with no case fall to default and stay false. action must be non-null because its
     * typeLabel is read first.
     */
    public static boolean isTypeLabelAllowed(int weapon1, int weapon2, Action action) {
        boolean allowed = false;
        switch (action.typeLabel) {
            case 0:
                allowed = true;
                break;
            case 1:
                allowed = (GameTables.isSpecialArmyType(weapon1, weapon2)) ||
                        GameTables.isRangedArmyType(weapon1, weapon2) ||
                        GameTables.isMeleeArmyType(weapon1, weapon2) ||
                        GameTables.isArmyType17OrAbove(weapon1, weapon2) ||
                        GameTables.isMixedArmyTypes(weapon1, weapon2);
                break;
            case 2:
                allowed = (GameTables.isArmyType13(weapon1, weapon2)) ||
                        GameTables.isArmyType15(weapon1, weapon2);
                break;
            case 3:
                allowed = (GameTables.isArmyType14(weapon1, weapon2)) ||
                        GameTables.isArmyType16(weapon1, weapon2) ||
                        GameTables.isArmyType18(weapon1, weapon2) ||
                        GameTables.isMixedArmyTypes(weapon1, weapon2);
                break;
            case 4:
                allowed = (GameTables.isArmyType21(weapon1, weapon2)) ||
                        GameTables.isArmyType23(weapon1, weapon2);
                break;
            case 5:
                allowed = (GameTables.isSameArmyType(weapon1, weapon2)) ||
                        GameTables.isSpecialArmyType(weapon1, weapon2);
                break;
            case 6:
                allowed = (GameTables.isSameArmyType(weapon1, weapon2)) &&
                        (GameTables.isArmyType13(weapon1, weapon2));
                break;
            case 7:
                // Cases 7, 10 and 15 compare the raw ids directly, requiring 13, 15 or 21
                // respectively in both slots.
                allowed = (weapon1 == 13 && weapon2 == 13);
                break;
            case 8:
                allowed = (GameTables.isArmyType14(weapon1, weapon2));
                break;
            case 9:
                allowed = (GameTables.isMeleeArmyType(weapon1, weapon2));
                break;
            case 10:
                allowed = (weapon1 == 15 && weapon2 == 15);
                break;
            case 11:
                allowed = (GameTables.isArmyType16(weapon1, weapon2));
                break;
            case 12:
                allowed = (GameTables.isArmyType18(weapon1, weapon2));
                break;
            case 13:
                allowed = (GameTables.isMixedArmyTypes(weapon1, weapon2));
                break;
            case 14:
                allowed = (GameTables.isArmyType21(weapon1, weapon2));
                break;
            case 15:
                allowed = (weapon1 == 21 && weapon2 == 21);
                break;
            case 16:
                allowed = (GameTables.isArmyType22(weapon1, weapon2));
                break;
            case 17:
                allowed = (GameTables.isArmyType23(weapon1, weapon2));
                break;
            case 18:
                allowed = (GameTables.isSpecialArmyType(weapon1, weapon2));
                break;
            case 19:
                allowed = (GameTables.isArmyType19(weapon1, weapon2));
                break;
            case 20:
                allowed = (GameTables.isRangedArmyType(weapon1, weapon2));
                break;
            case 21:
                allowed = (GameTables.isSameArmyType(weapon1, weapon2)) &&
                        (GameTables.isArmyType15(weapon1, weapon2));
                break;
            case 22:
                allowed = (GameTables.isArmyType34(weapon1, weapon2));
                break;
            default:
                break;
        }

        return allowed;
    }

    /**
     * Upgrades a skill by using an item, for the player or for a beast, in two round trips. The
     * first request (14007) gets the price and a preview and is followed by a confirmation dialog.
     * The second request (14008) commits and returns the new skill. Returns true only after the
     * new skill has been stored and the result shown.
     */
    public static boolean enhanceAction(ScreenBuilder b, Item item, boolean forBeast,
                                        Beast beast, Item beastItem) {
        Player2 player;
        Inventory inventory;
        player = AccountManager.player;
        if (player == null) {
            return false;
        }

        inventory = player.inventory;
        if (inventory == null) {
            return false;
        }

        // The player, inventory and session checks come before the argument checks, so a missing
        // player returns false even when b or item is null.
        if (SessionCheck.verifySession() == false) {
            return false;
        }

        if (b == null || item == null) {
            return false;
        }

        Packet request = new Packet(14007);
        request.writeShort(item.useType);

        // -1 is sent when the upgrade is for the player; for a beast it is replaced by
        // beastItem.useType. The same value is repeated in the commit request.
        short beastSlot = -1;
        if (forBeast) {
            // A beast upgrade without both beast objects shows an error and returns before
            // anything is sent.
            if (beast == null || beastItem == null) {
                ScreenBuilder.createError("V\u00e0o giao di\u1ec7n chi ti\u1ebft tr\u00e2n th\u00fa s\u1eed d\u1ee5ng!");
                return false;
            }

            beastSlot = beastItem.useType;
        }

        request.writeShort(beastSlot);
        if (PacketFactory.sendAndWait(request) == false) {
            return false;
        }

        Packet response;

        response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }

        StringBuffer message = new StringBuffer();

        // Skips a leading int and byte that this flow does not use; they must still be consumed to
        // reach the cost.
        response.readInt();
        response.readByte();

        int cost = response.readInt();
        // Echoed back as an int in the commit request to identify what is being upgraded.
        short actionKey = response.readShort();
        byte nextLevel = response.readByte();
        byte hasPreview = response.readByte();
        Action preview = null;
        // The preview is head-only, so its cost fields are 0 when it is rendered with
        // getActionDetailText.
        if (hasPreview > 0) {
            preview = decode(response);
        }

        String ownerName = GameStrings.getText(214);
        if (forBeast) {
            ownerName = GameStrings.getText(77);
        }

        // Level 1 uses the learn-new template with three arguments: owner, coloured preview name
        // and cost. Any other level uses the upgrade template, which adds the target level as a
        // fourth argument. The owner label switches to text 77 for beasts.
        if (nextLevel == 1) {
            String line = GameUtil.formatArgs(
                    "%U s\u1ebd h\u1ecdc k\u0129 n\u0103ng m\u1edbi /cffff00%U/p, c\u1ea7n ti\u00eau hao %Usp, ti\u1ebfp t\u1ee5c kh\u00f4ng?\n",
                    new String[]{ownerName, preview != null ? preview.getActionNameWithColor() : "", cost + ""});
            message.append(line);
        } else {
            String previewName;
            if (preview != null) {
                previewName = preview.actionName;
            } else {
                previewName = "";
            }

            String line = GameUtil.formatArgs(
                    "%U c\u00f3 /cffff00%U/p th\u0103ng c\u1ea5p l\u00ean /cffff00%U/p, c\u1ea7n ti\u00eau hao %Usp, ti\u1ebfp t\u1ee5c kh\u00f4ng?\n",
                    new String[]{ownerName, previewName, nextLevel + "", cost + ""});
            message.append(line);
        }

        if (preview != null) {
            String detail = preview.getActionDetailText(false, -1);
            message.append(detail);
        }

        byte res = ScreenBuilder.askWithType(GameStrings.getText(15),
                message.toString(), 6);

        // Any answer other than 10 cancels the upgrade without sending the commit.
        if (res != 10) {
            return false;
        }

        byte kind;
        kind = b.getKind();
        // Screens of kind 0 or 1 are not re-shown after the dialog closes; any other kind gets
        // show() before the commit.
        if (kind != 0 && kind != 1) {
            b.show();
        }

        request = new Packet(14008);
        request.writeInt((int) actionKey);
        request.writeByte(nextLevel);
        request.writeBoolean(true);
        request.writeShort(item.useType);
        request.writeShort(beastSlot);
        if (PacketFactory.sendAndWait(request) == false) {
            return false;
        }

        response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }

        // Reply layout: turn int, skill head, upgrade flag, optional upgrade byte, then a
        // level-count byte and an item-id short. These are read in that order across the code
        // below.
        int turn = response.readInt();
        Action learned = decode(response);
        boolean hasUpgrade = response.readBoolean();

        byte upgrade = 0;
        if (hasUpgrade) {
            learned.upgradeLevel = response.readByte();
            upgrade = learned.upgradeLevel;
        }

        // The skill and the pending turn go to whichever owner the upgrade was for, followed by
        // refresh().
        if (forBeast) {
            beast.addSkill(learned);
            beast.pendingTurn = turn;
            beast.refresh();
        } else {
            player.addSkill(learned);
            player.pendingTurn = turn;
            player.refresh();
        }

        ScreenBuilder.showBattleResult();

        byte levelCount = response.readByte();
        short itemId = response.readShort();
        // The inventory is updated only for a positive count; the item id is read even when the
        // count is 0 so the reply is fully consumed.
        if (levelCount > 0) {
            inventory.updateLevel(itemId, (int) levelCount);
        }

        ScreenBuilder parent = b.getParent();
        if (parent != null) {
            parent.notifyHandler(50);
        }

        // Rebinds the screen found by index 2 to the logged-in player, including after beast
        // upgrades.
        ScreenBuilder contactScreen = ScreenBuilder.find(2);
        ScreenBuilder.bindContact(contactScreen,
                AccountManager.player, false);
        String header = "";
        // When an upgrade exists, a green header splits the level. actionLevel 6 with upgrade 2
        // gives "Name(4+2)".
        if (upgrade > 0) {
            String line = learned.actionName + "(" + (learned.actionLevel -
                    upgrade) + "+" + upgrade + ")";

            line = ColorText.colorize(line, 65280);
            line += "\n";
            header += line;
        }

        message = new StringBuffer();
        message.append(header);

        message.append(learned.getActionDetailText(false, -1));

        ScreenBuilder.createError(message.toString());
        return true;
    }

    /**
     * Dispatches one menu command for this skill. Returns true only when the command changed
     * state, and then also notifies b with 109; command 11021 returns its own result instead. -1,
     * 11019 (info dialog), 11020 (cancel dialog) and any unknown command return false.
     */
    public static boolean handleActionCommand(ScreenBuilder b, Player2 player, Action action, int command) {
        boolean success;
        if (b == null || player == null || action == null) {
            return false;
        }

        boolean handled = false;
        if (command == -1) {
            handled = false;
        } else if (command == 11019) {
            String detail = action.getActionDetailText(false, Border.defaultStyle);
            ScreenBuilder.openDialogWithType("Th\u00f4ng tin k\u0129 n\u0103ng", detail, 6, true);
            handled = false;
        } else if (command == 11020) {
            showCancelDialog(player, action, b, false);
        } else if (command == 11021) {
            // Buys the skill from the current shop. The parent, not b, is notified, and only when
            // learnNewAction returned a non-null action.
            Action learned = learnNewAction(action, player, b);
            success = learned != null;
            b.getViewData().removeItem(learned);
            if (b.getParent() != null && success) {
                b.getParent().notifyHandler(109);
            }

            return success;
        } else if (command == 11022) {
            // Toggles the skill: it is equipped when findSkillIndex does not find it and
            // unequipped otherwise. Either way the server is asked first through the same request
            // builder.
            boolean equip = player.findSkillIndex(action.actionId) < 0;
            Packet request = PacketFactory.newRoomEnter(player, action.actionId, equip);
            if (PacketFactory.sendAndWait(request) == false) {
                return false;
            }

            if (equip) {
                // put the skill into the first free slot
                if (player.equipSlots != null) {
                    // Stores the id in the first zero slot. When every slot is taken, nothing is
                    // stored locally even though the request succeeded.
                    for (int i = 0; i < player.equipSlots.length; i++) {
                        if (player.equipSlots[i] == 0) {
                            player.equipSlots[i] = (short) action.actionId;
                            break;
                        }
                    }
                }
            } else {
                player.unequipSkill(action.actionId);
            }

            handled = true;
        } else if (command == 11039) {
            // If this skill is already the auto-battle skill, it is cleared with request 14010 and
            // autoSkillId is set to -1. Otherwise it is set with request 14009 carrying the skill
            // id.
            if (player.autoSkillId == action.actionId) {
                Packet request = new Packet(14010);
                int petFlag = 0;
                // Both requests send 1 for class type 4 and 0 for any other class.
                if (player != null && player.getClassType() == 4) {
                    petFlag = 1;
                }

                request.writeByte((byte) petFlag);
                if (PacketFactory.sendAndWait(request) == false) {
                    return false;
                }

                Packet response = PacketFactory.getCurrent();
                if (response == null) {
                    return false;
                }

                player.autoSkillId = -1;
                ScreenBuilder.createError("\u0110\u00e3 h\u1ee7y c\u00e0i k\u0129 n\u0103ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u.");
                handled = true;
            } else {
                Packet request = new Packet(14009);
                int petFlag = 0;
                if (player != null && player.getClassType() == 4) {
                    petFlag = 1;
                }

                request.writeByte((byte) petFlag);
                request.writeInt(action.actionId);
                if (PacketFactory.sendAndWait(request) == false) {
                    return false;
                }

                Packet response = PacketFactory.getCurrent();
                if (response == null) {
                    return false;
                }

                player.autoSkillId = action.actionId;
                String text = GameUtil.fillPlaceholder(
                        "Mi \u0111\u00e3 c\u00e0i \u0111\u1eb7t /cffff00%U/p th\u00e0nh k\u0129 n\u0103ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u, trong chi\u1ebfn \u0111\u1ea5u s\u1eed d\u1ee5ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u s\u1ebd t\u1ef1 \u0111\u1ed9ng d\u00f9ng k\u0129 n\u0103ng n\u00e0y.",
                        action.actionName);
                ScreenBuilder.createError(text);
                handled = true;
            }
        }

        // Only the equip and auto-battle branches set handled, so only they trigger this
        // notification.
        if (handled) {
            b.notifyHandler(109);
        }

        return handled;
    }

    /**
     * Buys the skill from the shop of AccountManager.currentNpc. Returns the refreshed shop entry
     * when the reply includes one, the original action when it does not, or null on any failure.
     * The view's item list is searched by id and, when a refreshed entry arrives, updated in
     * place.
     */
    private static Action learnNewAction(Action action, Player2 player, ScreenBuilder b) {
        if (!SessionCheck.verifySession()) {
            return null;
        }

        if (b == null || player == null || action == null) {
            return null;
        }

        ViewData viewData = b.getViewData();
        if (viewData == null) {
            return null;
        }

        // Local currency check against the three costs before anything is sent; the trailing false
        // is passed unchanged to Piece.checkCurrency.
        if (!Piece.checkCurrency(action.firstCurrencyCost, action.secondCurrencyCost,
                action.thirdCurrencyCost, false)) {
            return null;
        }

        Packet request = PacketFactory.newSkillPurchase(AccountManager.currentNpc, action);
        if (!PacketFactory.sendAndWait(request)) {
            return null;
        }

        Packet response = PacketFactory.getCurrent();
        if (response == null) {
            return null;
        }

        // Status codes: below 0 shows the server's alert string, 1 reloads the shop, any other
        // non-zero value returns null silently, and only 0 continues.
        byte status = response.readByte();
        if (status < 0) {
            ScreenBuilder.showAlert(response.readString());
            return null;
        }

        if (status == 1) {
            // prices changed on the server side, reload the list
            Object[] shopData = AccountManager.getShopData(AccountManager.currentNpc);
            // shopData[0] must be the Vector of items and shopData[1] the extra data, the same
            // pair the view holds.
            viewData.setItems((Vector) shopData[0]);
            viewData.extraData = shopData[1];
            b.notifyHandler(109);
            ScreenBuilder.createError("Ng\u01b0\u1eddi qu\u1ea3n l\u00fd \u0111\u00e3 \u0111i\u1ec1u ch\u1ec9nh thu\u1ebf su\u1ea5t khi\u1ebfn gi\u00e1 ti\u1ec1n thay \u0111\u1ed5i, m\u1eddi b\u1ea1n xem!");
            return null;
        }

        if (status != 0) {
            return null;
        }

        // Success layout: learned id, turn, three currency totals, an optional full record
        // (decodeFull), then an optional head plus upgrade byte. These are read in this order
        // below.
        int learnedId = response.readInt();
        int turn = response.readInt();
        int currency1 = response.readInt();
        int currency2 = response.readInt();
        int currency3 = response.readInt();
        Action shopItem = null;
        if (response.readByte() > 0) {
            shopItem = decodeFull(response);
        }

        // The turn and currencies are applied before the list lookup, so they stay applied even if
        // a later check returns null.
        player.pendingTurn = turn;
        Piece.setCurrency(currency1, currency2, currency3, null);
        Vector items = viewData.getItems();
        if (items == null) {
            return null;
        }

        Action learned = null;
        int index = -1;
        // Linear search by id; only the first match is used, and null entries are skipped.
        for (int i = 0; i < items.size(); i++) {
            Action candidate = (Action) items.elementAt(i);
            if (candidate != null && candidate.actionId == learnedId) {
                index = i;
                learned = candidate;
                break;
            }
        }

        // This flag is read before the index check so that the reply is consumed in order. When it
        // is set, the decoded head with its upgrade byte replaces the list entry as the skill
        // added to the player.
        if (response.readBoolean()) {
            learned = decode(response);
            learned.upgradeLevel = response.readByte();
        }

        if (index == -1) {
            return null;
        }

        if (learned == null) {
            return null;
        }

        player.addSkill(learned);
        player.refresh();
        ScreenBuilder.showBattleResult();
        if (shopItem != null) {
            // A refreshed entry with a different id is not inserted, and the method returns null
            // even though the skill was already added.
            if (shopItem.actionId != learned.actionId) {
                return null;
            }

            // Replaces the entry in place at the same index so the list order is kept.
            items.removeElementAt(index);
            items.insertElementAt(shopItem, index);
            return shopItem;
        }

        return action;
    }

    /**
     * Shows the skill's detail with a menu. The first option is always text 4, and the cancel
     * options are added only when canCancel holds. With refreshOnly and a null action it only
     * re-shows b, which happens after a cancel-all removed the skill.
     */
    private static void showCancelDialog(Player2 player, Action action, ScreenBuilder b, boolean refreshOnly) {
        Vector options;
        boolean canCancel;
        if (refreshOnly && action == null) {
            if (b != null) {
                b.show();
            }

            return;
        }

        if (player == null || b == null || action == null) {
            return;
        }

        // Cancelling is hidden on screen 52 when the player is not the one returned by
        // getController() of the logged-in player, on screen 3 when the player is not the
        // logged-in player, and on screen 127 always.
        if (b.getIndex() == 52 && AccountManager.player.getController() !=
                player) {
            canCancel = false;
        } else if (b.getIndex() == 3 && AccountManager.player !=
                player) {
            canCancel = false;
        } else if (b.getIndex() == 127) {
            canCancel = false;
        } else {
            canCancel = true;
        }

        options = new Vector();
        options.addElement(GameStrings.getText(4));

        if (canCancel == true) {
            // Cancel-one-level is offered only above level 1, and cancel-all whenever cancelling
            // is allowed. These labels must match the literals compared in handleMenuOption
            // exactly, including the trailing space.
            if (action.actionLevel > 1) {
                options.addElement("H\u1ee7y 1 c\u1ea5p ");
            }

            options.addElement("H\u1ee7y t\u1ea5t c\u1ea3");
        }

        String detail = action.getActionDetailText(false, Border.defaultStyle);
        // The refresh path reuses b through showMessage. The first opening builds an action menu
        // with ActionHandler and id 44, parented to b. Both carry {player, action} as context.
        if (refreshOnly == true) {
            ScreenBuilder.showMessage(b, detail, StringUtil.join(options), new Object[]{player, action});
        } else {
            ScreenBuilder.showActionMenu(detail, StringUtil.join(options), new Object[]{player, action},
                    ActionHandler.getInstance(), (byte) 44, b);
        }
    }

    /**
     * Runs the chosen menu option by comparing its text. Texts 11 and 12 map to command 11022, and
     * the two auto-battle labels map to 11039. Unmatched options change nothing but still re-show
     * the dialog. A null parent returns before any option runs.
     */
    public static void handleMenuOption(Player2 player, Action action, ScreenBuilder b, String option) {
        if (player == null || action == null) {
            return;
        }

        if (b == null) {
            return;
        }

        ScreenBuilder parent = b.getParent();
        if (parent == null) {
            return;
        }

        boolean changed;
        changed = false;

        if (option.equals("H\u1ee7y t\u1ea5t c\u1ea3")) {
            changed = cancelAllLevels(player, action);
        } else if (option.equals("H\u1ee7y 1 c\u1ea5p ")) {
            changed = cancelOneLevel(player, action);
        } else if (option.equals(GameStrings.getText(11)) || option.equals(GameStrings.getText(12))) {
            changed = handleActionCommand(b, player, action, 11022);
        } else if (option.equals("C\u00e0i t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u")
                || option.equals("\u0110\u00f3ng t\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u")) {
            changed = handleActionCommand(b, player, action, 11039);
        }

        // This is on top of the 109 sent to b inside handleActionCommand, so the parent refreshes
        // as well.
        if (changed == true) {
            parent.notifyHandler(109);
        }

        // Looks the skill up again by id so the dialog shows the state after the change. A null
        // result, for example after cancel-all, takes the show-only path of showCancelDialog.
        Action current = player.getSkill(action.actionId);
        showCancelDialog(player, current, b, true);
    }

    /**
     * Removes every level of the skill after a confirmation. It shares its reply handling with
     * cancelOneLevel, and only the request builder differs. Returns false when the player does not
     * have the currency or when the skill id returned is not found locally.
     */
    private static boolean cancelAllLevels(Player2 player, Action action) {
        if (!SessionCheck.verifySession()) {
            return false;
        }

        if (player == null || action == null) {
            return false;
        }

        // The confirmation shows the price note from qualityLabelConfig and then the full detail
        // text.
        String costText = getQualityLabelText();
        byte answer = ScreenBuilder.askWithType(GameStrings.getText(13),
                GameUtil.formatArgs("Mi \u0111\u1ed3ng \u00fd h\u1ee7y  k\u0129 n\u0103ng %U sao? %U",
                        new String[]{action.actionName,
                                "\n" + costText + "\n" + action.getActionDetailText(false, Border.defaultStyle)}),
                6);
        // Only answer 20 aborts here; every other answer proceeds, unlike enhanceAction, which
        // proceeds only on 10.
        if (answer == 20) {
            return false;
        }

        // resolveCost must return at least three amounts, which are checked locally before
        // sending.
        int[] cost = AccountManager.resolveCost(qualityLabelConfig);
        if (!Piece.checkCurrency(cost[0], cost[1], cost[2], false)) {
            return false;
        }

        int petFlag = 0;
        if (player.getClassType() == 4) {
            petFlag = 1;
        }

        Packet request = PacketFactory.newCancelAllLevels(action.actionId, (byte) petFlag);
        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }

        Packet response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }

        // Reply layout: skill id, turn, three currency totals, then a flag with an optional head
        // and upgrade byte.
        int skillId = response.readInt();
        int turn = response.readInt();
        int currency1 = response.readInt();
        int currency2 = response.readInt();
        int currency3 = response.readInt();
        // If the skill is not found locally, the method returns before the turn and currencies are
        // applied.
        Action current = player.getSkill(skillId);
        if (current == null) {
            return false;
        }

        // A set flag means a lower level remains: the decoded head and its upgrade byte go to
        // addSkill. Otherwise the skill is removed.
        if (response.readBoolean()) {
            Action remaining = decode(response);
            remaining.upgradeLevel = response.readByte();
            player.addSkill(remaining);
        } else {
            player.removeSkill(current);
        }

        player.pendingTurn = turn;
        player.refresh();
        Piece.setCurrency(currency1, currency2, currency3, null);
        ScreenBuilder.showBattleResult();
        return true;
    }

    /**
     * Same flow as cancelAllLevels, with its own confirmation text and request builder. The reply
     * is handled identically, so the server decides whether any level remains.
     */
    private static boolean cancelOneLevel(Player2 player, Action action) {
        if (!SessionCheck.verifySession()) {
            return false;
        }

        if (player == null || action == null) {
            return false;
        }

        String costText = getQualityLabelText();
        byte answer = ScreenBuilder.askWithType(GameStrings.getText(13),
                GameUtil.formatArgs("Mi \u0111\u1ed3ng \u00fd h\u1ee7y k\u0129 n\u0103ng %U/cff00001 c\u1ea5p/p ch\u1ee9?%U",
                        new String[]{action.actionName,
                                "\n" + costText + "\n" + action.getActionDetailText(false, Border.defaultStyle)}),
                6);
        // As with cancel-all, only answer 20 aborts.
        if (answer == 20) {
            return false;
        }

        int[] cost = AccountManager.resolveCost(qualityLabelConfig);
        if (!Piece.checkCurrency(cost[0], cost[1], cost[2], false)) {
            return false;
        }

        int petFlag = 0;
        if (player.getClassType() == 4) {
            petFlag = 1;
        }

        Packet request = PacketFactory.newCancelOneLevel(action.actionId, (byte) petFlag);
        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }

        Packet response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }

        int skillId = response.readInt();
        int turn = response.readInt();
        int currency1 = response.readInt();
        int currency2 = response.readInt();
        int currency3 = response.readInt();
        Action current = player.getSkill(skillId);
        if (current == null) {
            return false;
        }

        // The flag and the optional head are read after the id lookup, in the order they appear in
        // the reply.
        if (response.readBoolean()) {
            Action remaining = decode(response);
            remaining.upgradeLevel = response.readByte();
            player.addSkill(remaining);
        } else {
            player.removeSkill(current);
        }

        player.pendingTurn = turn;
        player.refresh();
        Piece.setCurrency(currency1, currency2, currency3, null);
        ScreenBuilder.showBattleResult();
        return true;
    }

    /**
     * Reads a server push into the logged-in player in wire order: card list, slot-count byte,
     * that many slot shorts, then the auto-battle skill id. The slot array is replaced with a
     * fresh one sized by the count. A null packet or a missing player leaves everything untouched.
     */
    public static void applyAutoBattleSkill(Packet packet) {
        if (packet == null) {
            return;
        }

        Player2 player = AccountManager.player;
        if (player == null) {
            return;
        }

        player.cardList = PacketFactory.readCardList(packet, true);

        byte slotCount;
        slotCount = packet.readByte();
        // Slots are all rewritten from the packet, so a slot value of 0 here is what the equip
        // toggle later treats as free.
        player.equipSlots = new short[slotCount];

        for (int i = 0; i < slotCount; i++) {
            player.equipSlots[i] = packet.readShort();
        }

        // Read last, after every slot; the equip toggle and the auto-battle toggle both compare
        // against it.
        player.autoSkillId = packet.readShort();
    }

    static {
        // Registers the class under id 28 and then sets the static defaults.
        Static.regClass(28);
        cinitclone();
    }

    /**
     * Resets the static state to its defaults. It must run again after clears before
     * getQualityLabelText or either cancel flow reads qualityLabelConfig.
     */
    public static void cinitclone() {
        qualityLabelConfig = new int[]{12, 0};
        _askActionTypeLabel = new Action();
    }

    /**
     * Drops both statics; until cinitclone runs again, reading qualityLabelConfig fails.
     */
    public static void clears() {
        qualityLabelConfig = null;
        _askActionTypeLabel = null;
    }
}
