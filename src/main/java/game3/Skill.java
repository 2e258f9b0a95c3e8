/*
 * Skill holds one skill's data as decoded from server packets and turns it into display text. Its
 * static helpers run the skill exchanges with the server: learning or raising a skill from an
 * item, buying, putting it in or taking it out of a slot, setting the auto-battle skill, and
 * removing levels. readBasic and readFull fill a fresh Skill through readBasics and then
 * readCosts, which must run in that order because each consumes the packet in sequence. Each
 * action sends a request, reads the reply from PacketFactory.getCurrentRequest, updates the
 * player's skills, slots or costs, and then notifies screens with code 109. The static
 * REQUIREMENTS array and _instance are set by cinitclone in the static initializer and set to null
 * by clears.
 */
package game3;

import java.util.Vector;

public final class Skill {
    /**
     * Two entries, a currency id and an amount: levelRequirementText formats them, and the removal
     * actions pass them through ActionDispatcher2.scaleStats to get the three costs checked with
     * MapObject.checkCost.
     */
    public static int[] REQUIREMENTS;
    /**
     * Created as an empty Skill by cinitclone and set to null by clears.
     */
    public static Skill _instance;
    /**
     * Filled only when kind is not 1, and passed to GameData.getSkillAreaName in buildDetailText.
     */
    public byte attackRank;
    /**
     * Filled only when kind is not 1; buildDetailText passes it to GameData.getAttackTypeName, and
     * getDamage returns it.
     */
    public byte damage;
    /**
     * May be null if the packet read failed; buildDetailText appends it only when non-null, after
     * the laid-out lines.
     */
    private String description;
    /**
     * Read from a signed byte; only values above zero add a line to the detail text.
     */
    public int duration;
    /**
     * Effect slots 1 to 3 each pair a type (0 to 255 after the unsigned widening), a value and an
     * extra buff id; buildDetailText skips a slot whose type is 0.
     */
    public short effectType1;
    /**
     * The three extras are read only for skills whose kind is not 1, so they stay 0 otherwise; a
     * nonzero extra is named through GameData.getBuffName.
     */
    public byte effectExtra1;
    public short effectValue1;
    public short effectType2;
    public byte effectExtra2;
    public short effectValue2;
    public short effectType3;
    public byte effectExtra3;
    public short effectValue3;
    /**
     * Signed; buildDetailText shows a positive value with an explicit plus sign.
     */
    public int hitBonus;
    /**
     * Unsigned 16-bit, 0 to 65535, because of the mask in readBasics.
     */
    public int hpCost;
    /**
     * Kind 1 makes readBasics stop after the effects, so every combat field stays zero; kind 3 is
     * also checked in checkUsable for the damaged-weapon case.
     */
    public byte kind;
    /**
     * Read by readCosts from one signed byte; only buildDetailText's cost section uses it.
     */
    private short levelRequirement;
    /**
     * Not set by readBasics; callers fill it from a byte that follows the skill in a reply. level
     * includes it, so the base level is level minus levelBonus.
     */
    public byte levelBonus;
    /**
     * Unsigned 16-bit key used to match list entries, slot entries, the auto-battle skill and
     * reply ids.
     */
    public int skillId;
    public byte level;
    public String name;
    public int skillPointCost;
    /**
     * The three tier costs map to currency ids 11, 12 and 13; getCostAmount, getCostCategory and
     * getCostType all pick the first positive one in tier1, tier2, tier3 order.
     */
    public int tier1Cost;
    public int tier2Cost;
    /**
     * Unlike the other two tiers, this one is read as a full signed int.
     */
    public int tier3Cost;
    /**
     * A nonzero value is shown through GameData.getJobName after narrowing to a byte.
     */
    public int sect;
    public byte targetCount;
    public short minDamage;
    public short maxDamage;
    /**
     * Code 0 to 22 interpreted by matchesWeapon; 0 accepts any weapon and any other value returns
     * false.
     */
    private byte weaponRequirement;
    /**
     * Unsigned 16-bit; checkUsable compares it against player stat 3.
     */
    public int mpCost;
    public byte castRange;

    public Skill() {
    }

    static {
        Static.regClass(28);
        // Runs when the class loads, so REQUIREMENTS is non-null for every static method unless
        // clears has been called.
        cinitclone();
    }

    /**
     * This builds a red requirement line from REQUIREMENTS, where index 0 is passed to
     * getCurrencyName and index 1 is the amount. An amount of zero or less gives an empty string.
     * cinitclone sets {12, 0}, so the text is empty until index 1 is raised.
     */
    private static String levelRequirementText() {
        // Index 0 is read only when this amount is positive.
        int n = REQUIREMENTS[1];
        if (n <= 0) {
            return "";
        }
        // The currency name and amount are joined with no separator, so a name N and amount 50
        // give N50 in the placeholder.
        String str = ScreenUtil.fillPlaceholder("Yêu cầu %U", MapObject.getCurrencyName(REQUIREMENTS[0]) + n);
        return ColorText.colorize(str, 16711680);
    }

    /**
     * With levelBonus 2 and level 7, template 177 receives "5+2", the base level and the bonus;
     * without a bonus it receives the plain level, e.g. "7".
     */
    public final String getLevelText() {
        if (this.levelBonus > 0) {
            return ScreenUtil.fillPlaceholder(TextTables.getText(177), (this.level - this.levelBonus) + "+" + ((int) this.levelBonus));
        }
        return ScreenUtil.fillPlaceholder(TextTables.getText(177), ((int) this.level) + "");
    }

    /**
     * True only when the bonus is positive and covers the whole level: level 3 with bonus 3 gives
     * true, level 4 with bonus 3 gives false, and bonus 0 always gives false.
     */
    public final boolean isBonusOnly() {
        if (this.levelBonus <= 0) {
            return false;
        }
        if (this.level - this.levelBonus > 0) {
            return false;
        }
        return true;
    }

    /**
     * Reads no cost block, so all cost fields stay zero and getCostAmount returns 0 for the
     * result.
     */
    public static Skill readBasic(Packet packet) {
        Skill instance = new Skill();
        readBasics(packet, instance);
        return instance;
    }

    /**
     * In this layout the cost block directly follows the basic block, so readCosts must run after
     * readBasics on the same packet.
     */
    public static Skill readFull(Packet packet) {
        Skill instance = new Skill();
        readBasics(packet, instance);
        readCosts(packet, instance);
        return instance;
    }

    /**
     * If any read throws, the exception is caught, the remaining fields keep their defaults, and
     * the partly filled skill is still returned.
     */
    private static Skill readCosts(Packet packet, Skill skill) {
        try {
            // The mask reads the short as unsigned, so a raw -1 becomes 65535; the same holds for
            // the two tiers below.
            skill.skillPointCost = packet.readShort() & 65535;
            skill.tier1Cost = packet.readShort() & 65535;
            skill.tier2Cost = packet.readShort() & 65535;
            skill.tier3Cost = packet.readInt();
            skill.sect = packet.readByte();
            skill.levelRequirement = (short) packet.readByte();
        } catch (Exception e) {
        }
        return skill;
    }

    /**
     * The read order must match the server layout field by field; an exception part-way leaves the
     * later fields at their defaults and still returns the skill.
     */
    private static Skill readBasics(Packet packet, Skill skill) {
        try {
            skill.skillId = packet.readShort() & 65535;
            skill.level = packet.readByte();
            skill.name = packet.readString();
            skill.kind = packet.readByte();
            skill.description = packet.readString();
            skill.weaponRequirement = packet.readByte();
            // Each effect is a pair: a byte type widened through MathUtil.unsignedByte, followed by a
            // short value.
            skill.effectType1 = MathUtil.unsignedByte(packet.readByte());
            skill.effectValue1 = packet.readShort();
            skill.effectType2 = MathUtil.unsignedByte(packet.readByte());
            skill.effectValue2 = packet.readShort();
            skill.effectType3 = MathUtil.unsignedByte(packet.readByte());
            skill.effectValue3 = packet.readShort();
            // For kind 1 the packet ends after the third effect; every other kind carries the
            // combat block below.
            if (skill.kind != 1) {
                skill.damage = packet.readByte();
                skill.attackRank = packet.readByte();
                skill.duration = packet.readByte();
                skill.hitBonus = packet.readByte();
                // mpCost and hpCost are masked to 0 to 65535, while minDamage and maxDamage stay
                // signed shorts.
                skill.mpCost = packet.readShort() & 65535;
                skill.hpCost = packet.readShort() & 65535;
                skill.targetCount = packet.readByte();
                skill.minDamage = packet.readShort();
                skill.maxDamage = packet.readShort();
                skill.castRange = packet.readByte();
                // The extras come last, after castRange, not next to their effect type and value.
                skill.effectExtra1 = packet.readByte();
                skill.effectExtra2 = packet.readByte();
                skill.effectExtra3 = packet.readByte();
            }
        } catch (Exception e) {
        }
        return skill;
    }

    public final int getDamage(int i) {
        return this.damage;
    }

    /**
     * Returns the first positive tier cost: with tier1 0 and tier2 300 it gives 300, and for the
     * same skill getCostCategory gives 12 and getCostType gives 1.
     */
    public final int getCostAmount() {
        if (this.tier1Cost > 0) {
            return this.tier1Cost;
        }
        if (this.tier2Cost > 0) {
            return this.tier2Cost;
        }
        if (this.tier3Cost > 0) {
            return this.tier3Cost;
        }
        return 0;
    }

    /**
     * Gives the currency id (11, 12 or 13) of the first positive tier, the same ids
     * buildDetailText passes to getCurrencyName; 13 is also returned when no tier is positive.
     */
    public final int getCostCategory() {
        if (this.tier1Cost > 0) {
            return 11;
        }
        if (this.tier2Cost > 0) {
            return 12;
        }
        return this.tier3Cost > 0 ? 13 : 13;
    }

    /**
     * Gives the zero-based tier index 0, 1 or 2 in the same order; 2 is also returned when no tier
     * is positive.
     */
    public final int getCostType() {
        if (this.tier1Cost > 0) {
            return 0;
        }
        if (this.tier2Cost > 0) {
            return 1;
        }
        return this.tier3Cost > 0 ? 2 : 2;
    }

    /**
     * Adds the values of every slot whose type equals i. If slots 1 and 3 both have type 5 with
     * values 10 and 4, the result is 14; with no match it is 0.
     */
    public final int getEffectValue(int i) {
        int i2 = 0;
        if (this.effectType1 == i) {
            i2 = this.effectValue1 + 0;
        }
        if (this.effectType2 == i) {
            i2 += this.effectValue2;
        }
        return this.effectType3 == i ? i2 + this.effectValue3 : i2;
    }

    /**
     * True when any of the three slots has type 80 or 97.
     */
    public final boolean hasSpecialEffect() {
        if (this.effectType1 == 80 || this.effectType1 == 97) {
            return true;
        }
        return this.effectType2 == 80 || this.effectType2 == 97 || this.effectType3 == 80 || this.effectType3 == 97;
    }

    /**
     * A non-positive cost passes even with a null player. Otherwise stat 2 must be greater than
     * the cost: with hpCost 10, stat 2 of 11 passes and 10 fails.
     */
    public final boolean hasEnoughHp(Player4 player4) {
        if (this.hpCost <= 0) {
            return true;
        }
        if (player4 == null) {
            return false;
        }
        return player4.getStat(2) >= this.hpCost + 1;
    }

    /**
     * Always shows the full level through template 177, not the base-plus-bonus form of
     * getLevelText.
     */
    public final String getDisplayName() {
        return ColorText.colorize(this.name, 16776960) + " (" + ScreenUtil.fillPlaceholder(TextTables.getText(177), ((int) this.level) + "") + ")";
    }

    /**
     * Always calls buildDetailText with false and width -1, so the text has no cost section.
     */
    public final String getDescription(boolean showCosts) {
        return buildDetailText(false, -1);
    }

    /**
     * Output order: the optional cost section, the name and type line, the area and attack line
     * for non-kind-1 skills, the laid-out entries (effects, duration, hit bonus, consumption,
     * weapon) and then the description. width is passed straight to layoutLines.
     */
    public final String buildDetailText(boolean showCosts, int width) {
        StringBuffer stringBuffer = new StringBuffer();
        String str = "";
        // Cost text comes before the name line, so the top of the text depends on showCosts.
        if (showCosts) {
            String str2 = "";
            // Each positive tier becomes a space, its currency name and its amount, and the tiers
            // are joined in order 11, 12, 13.
            if (this.tier1Cost > 0) {
                str2 = str2 + ColorText.colorize(" " + MapObject.getCurrencyName(11) + this.tier1Cost, 16776960);
            }
            if (this.tier2Cost > 0) {
                str2 = str2 + ColorText.colorize(" " + MapObject.getCurrencyName(12) + this.tier2Cost, 10144511);
            }
            if (this.tier3Cost > 0) {
                str2 = str2 + ColorText.colorize(" " + MapObject.getCurrencyName(13) + this.tier3Cost, 12867346);
            }
            if (!MathUtil.isEmpty(str2)) {
                stringBuffer.append(ScreenUtil.fillPlaceholder("Tiêu: %U", str2 + "\n"));
            }
            // Appended only when showCosts is true and the skill point cost is above zero.
            if (this.skillPointCost > 0) {
                stringBuffer.append(ScreenUtil.fillPlaceholder("Điểm kĩ năng tiêu hao: %U điểm\n", this.skillPointCost + ""));
            }
            String str3 = "";
            if (this.sect != 0) {
                str3 = str3 + ScreenUtil.fillPlaceholder(" Phái %U", GameData.getJobName((byte) this.sect));
            }
            if (this.levelRequirement != 0) {
                str3 = str3 + ScreenUtil.fillPlaceholder(" Cấp %U", ((int) this.levelRequirement) + "");
            }
            if (!MathUtil.isEmpty(str3)) {
                ScreenUtil.fillPlaceholder("Yêu cầu: %U", str3 + "");
            }
        }
        // With a null name, the text starts directly with the area line or the effect entries.
        if (this.name != null) {
            stringBuffer.append(getDisplayName());
            stringBuffer.append("    " + GameData.getSkillTypeName(this.kind));
            stringBuffer.append("\n");
        }
        // Kind 1 skills never read attackRank or damage, so this line is left out for them.
        if (this.kind != 1) {
            stringBuffer.append(GameData.getSkillAreaName((int) this.attackRank));
            stringBuffer.append("    " + GameData.getAttackTypeName(this.damage) + "\n");
        }
        // Each entry is an Object pair of the text and either an Integer colour value or null, and
        // ScreenUtil.layoutLines consumes them in order.
        Vector vector = new Vector();
        if (this.effectType1 != 0) {
            // A nonzero value is described by describePower, with the buff name added after a
            // comma if an extra exists; a zero value with an extra shows only the buff name; a
            // zero value and zero extra add nothing.
            if (this.effectValue1 != 0) {
                String describePower = GameData.describePower(this.effectType1, this.effectValue1, this);
                if (this.effectExtra1 != 0) {
                    describePower = describePower + "," + GameData.getBuffName((int) this.effectExtra1);
                }
                vector.addElement(new Object[]{describePower, new Integer(65280)});
            } else if (this.effectExtra1 != 0) {
                vector.addElement(new Object[]{GameData.getBuffName((int) this.effectExtra1), new Integer(65280)});
            }
        }
        if (this.effectType2 != 0) {
            if (this.effectValue2 != 0) {
                String describePower2 = GameData.describePower(this.effectType2, this.effectValue2, this);
                if (this.effectExtra2 != 0) {
                    describePower2 = describePower2 + "," + GameData.getBuffName((int) this.effectExtra2);
                }
                vector.addElement(new Object[]{describePower2, new Integer(65280)});
            } else if (this.effectExtra2 != 0) {
                vector.addElement(new Object[]{GameData.getBuffName((int) this.effectExtra2), new Integer(65280)});
            }
        }
        if (this.effectType3 != 0) {
            if (this.effectValue3 != 0) {
                String describePower3 = GameData.describePower(this.effectType3, this.effectValue3, this);
                if (this.effectExtra3 != 0) {
                    describePower3 = describePower3 + "," + GameData.getBuffName((int) this.effectExtra3);
                }
                vector.addElement(new Object[]{describePower3, new Integer(65280)});
            } else if (this.effectExtra3 != 0) {
                vector.addElement(new Object[]{GameData.getBuffName((int) this.effectExtra3), new Integer(65280)});
            }
        }
        if (this.duration > 0) {
            vector.addElement(new Object[]{ScreenUtil.fillPlaceholder("Kéo dài %U hiệp", this.duration + ""), null});
        }
        // Only positive values get a "+"; negative numbers already carry their minus sign, so 3
        // shows as "+3" and -2 as "-2".
        if (this.hitBonus != 0) {
            if (this.hitBonus > 0) {
                str = "+";
            }
            vector.addElement(new Object[]{ScreenUtil.fillPlaceholder("Lần Tấn Công: %U", str + this.hitBonus), null});
        }
        String str4 = "";
        // MP and HP parts are each prefixed with a space, so mpCost 20 and hpCost 5 give " 20 MP 5
        // HP"; with both zero the line is left out.
        if (this.mpCost != 0) {
            str4 = str4 + " " + ScreenUtil.fillPlaceholder("%U MP", this.mpCost + "");
        }
        if (this.hpCost != 0) {
            str4 = str4 + " " + ScreenUtil.fillPlaceholder("%U HP", this.hpCost + "");
        }
        if (!MathUtil.isEmpty(str4)) {
            vector.addElement(new Object[]{ScreenUtil.fillPlaceholder("Kĩ năng tiêu ehao: %U", str4), null});
        }
        // The weapon line is added uncoloured when the current player's stats 71 and 72 satisfy
        // matchesWeapon, and with colour 16711680 when they do not. This reads
        // ActionDispatcher2.player.
        if (this.weaponRequirement > 0) {
            String fillPlaceholder = ScreenUtil.fillPlaceholder("Hạn chế vũ khí: %U", GameData.getWeaponLimitName(this.weaponRequirement));
            if (matchesWeapon(ActionDispatcher2.player.getStat(71), ActionDispatcher2.player.getStat(72), this)) {
                vector.addElement(new Object[]{fillPlaceholder, null});
            } else {
                vector.addElement(new Object[]{fillPlaceholder, new Integer(16711680)});
            }
        }
        // The entries collected above are formatted as one block at the given width.
        stringBuffer.append(ScreenUtil.layoutLines(vector, width));
        new Vector();
        if (this.description != null) {
            stringBuffer.append(this.description + "\n");
        }
        return stringBuffer.toString();
    }

    /**
     * Checks run in this order: MP (stat 3 against mpCost), HP through hasEnoughHp, and a weapon
     * check only for tier 3 players. The first failure appends one message when a buffer is given
     * and returns false; players of other tiers skip the weapon check.
     */
    public static boolean checkUsable(Player4 player4, Skill skill, StringBuffer stringBuffer) {
        if (player4 == null || skill == null) {
            return false;
        }
        if (player4.getStat(3) < skill.mpCost) {
            if (stringBuffer != null) {
                stringBuffer.append("MP không đủ");
            }
            return false;
        } else if (!skill.hasEnoughHp(player4)) {
            if (stringBuffer != null) {
                stringBuffer.append("HP không đủ");
            }
            return false;
        } else if (player4.getTier() == 3) {
            int stat = player4.getStat(71);
            int stat2 = player4.getStat(72);
            // Only a kind 3 skill with the stat pair (-400,-400), (-400,-1) or (-1,-400) takes the
            // damaged-weapon branch; every other case goes to matchesWeapon.
            if (skill.kind != 3 || ((stat != -400 || stat2 != -400) && ((stat != -400 || stat2 != -1) && (stat != -1 || stat2 != -400)))) {
                if (matchesWeapon(stat, stat2, skill)) {
                    return true;
                }
                if (stringBuffer != null) {
                    stringBuffer.append("Vũ khí không hợp");
                    return false;
                }
                return false;
            } else if (stringBuffer != null) {
                stringBuffer.append("Vũ khí hỏng");
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Maps weaponRequirement to GameData predicates over the two stat values; code 0 always
     * matches, and negative codes or codes above 22 never match.
     */
    public static boolean matchesWeapon(int weapon_itemtype, int weapon_itemtype2, Skill skill) {
        switch (skill.weaponRequirement) {
            case 0:
                return true;
            case 1:
                return GameData.bothNegative(weapon_itemtype, weapon_itemtype2) || GameData.hasValue13Or14(weapon_itemtype, weapon_itemtype2) || GameData.hasValue15Or16(weapon_itemtype, weapon_itemtype2) || GameData.hasValue17Or18(weapon_itemtype, weapon_itemtype2) || GameData.hasValue20(weapon_itemtype, weapon_itemtype2);
            case 2:
                return GameData.hasValue13(weapon_itemtype, weapon_itemtype2) || GameData.hasValue15(weapon_itemtype, weapon_itemtype2);
            case 3:
                return GameData.hasValue14(weapon_itemtype, weapon_itemtype2) || GameData.hasValue16(weapon_itemtype, weapon_itemtype2) || GameData.hasValue18(weapon_itemtype, weapon_itemtype2) || GameData.hasValue20(weapon_itemtype, weapon_itemtype2);
            case 4:
                return GameData.hasValue21Or22(weapon_itemtype, weapon_itemtype2) || GameData.hasValue23(weapon_itemtype, weapon_itemtype2);
            case 5:
                return GameData.isConflicting(weapon_itemtype, weapon_itemtype2) || GameData.bothNegative(weapon_itemtype, weapon_itemtype2);
            case 6:
                return GameData.isConflicting(weapon_itemtype, weapon_itemtype2) && GameData.hasValue13(weapon_itemtype, weapon_itemtype2);
            case 7:
                // Cases 7, 10 and 15 need both values equal to one number (13, 15 and 21) and do
                // not use a GameData helper.
                return weapon_itemtype == 13 && weapon_itemtype2 == 13;
            case 8:
                return GameData.hasValue14(weapon_itemtype, weapon_itemtype2);
            case 9:
                return GameData.hasValue15Or16(weapon_itemtype, weapon_itemtype2);
            case 10:
                return weapon_itemtype == 15 && weapon_itemtype2 == 15;
            case 11:
                return GameData.hasValue16(weapon_itemtype, weapon_itemtype2);
            case 12:
                return GameData.hasValue18(weapon_itemtype, weapon_itemtype2);
            case 13:
                return GameData.hasValue20(weapon_itemtype, weapon_itemtype2);
            case 14:
                return GameData.hasValue21Or22(weapon_itemtype, weapon_itemtype2);
            case 15:
                return weapon_itemtype == 21 && weapon_itemtype2 == 21;
            case 16:
                return GameData.hasValue22(weapon_itemtype, weapon_itemtype2);
            case 17:
                return GameData.hasValue23(weapon_itemtype, weapon_itemtype2);
            case 18:
                return GameData.bothNegative(weapon_itemtype, weapon_itemtype2);
            case 19:
                return GameData.hasValue19(weapon_itemtype, weapon_itemtype2);
            case 20:
                return GameData.hasValue13Or14(weapon_itemtype, weapon_itemtype2);
            case 21:
                return GameData.isConflicting(weapon_itemtype, weapon_itemtype2) && GameData.hasValue15(weapon_itemtype, weapon_itemtype2);
            case 22:
                return GameData.hasValue34(weapon_itemtype, weapon_itemtype2);
            default:
                return false;
        }
    }

    /**
     * Runs a two-step exchange: request 14007 gets a quote, a dialog asks the user, and request
     * 14008 commits. Any failed check, send or empty reply returns false before the local skill
     * list changes.
     */
    public static boolean tryLevelUp(Screen screen, Item3 item3, boolean forPet, Pet pet, Item3 item32) {
        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return false;
        }
        Inventory inventory = player.inventory;
        if (inventory == null) {
            return false;
        }
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (screen == null || item3 == null) {
            return false;
        }
        // Request 14007 carries the item's useType followed by the pet item's useType, or -1 when
        // it is not for a pet.
        Packet packet = new Packet(14007);
        packet.writeShort(item3.useType);
        // The same value, -1 or the pet item's useType, is written again into the commit request.
        short s = -1;
        if (forPet) {
            if (pet == null || item32 == null) {
                Screen.createErrorWindow("Vào giao diện chi tiết trân thú sử dụng!");
                return false;
            }
            s = item32.useType;
        }
        packet.writeShort(s);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        }
        Packet currentRequest = PacketFactory.getCurrentRequest();
        if (currentRequest == null) {
            return false;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Quote layout: an int and a byte that are skipped, the skill point cost, a short echoed
        // back on commit, a target level byte, and a flag byte that says whether a skill block
        // follows.
        currentRequest.readInt();
        currentRequest.readByte();
        int readInt2 = currentRequest.readInt();
        short readShort = currentRequest.readShort();
        byte readByte = currentRequest.readByte();
        byte b2 = 0;
        Skill skill = null;
        if (currentRequest.readByte() > 0) {
            skill = readBasic(currentRequest);
        }
        String text = TextTables.getText(214);
        if (forPet) {
            text = TextTables.getText(77);
        }
        // A target level of 1 means a new skill is learned; any other value is shown as the level
        // being reached.
        if (readByte == 1) {
            stringBuffer.append(ScreenUtil.formatArgs("%U sẽ học kĩ năng mới /cffff00%U/p, cần tiêu hao %Usp, tiếp tục không?\n", new String[]{text, skill != null ? skill.getDisplayName() : "", readInt2 + ""}));
        } else {
            stringBuffer.append(ScreenUtil.formatArgs("%U có /cffff00%U/p thăng cấp lên /cffff00%U/p, cần tiêu hao %Usp, tiếp tục không?\n", new String[]{text, skill != null ? skill.name : "", readByte + "", readInt2 + ""}));
        }
        if (skill != null) {
            stringBuffer.append(skill.buildDetailText(false, -1));
        }
        byte runDialogWithIcon = Screen.runDialogWithIcon(TextTables.getText(15), stringBuffer.toString(), 6);
        // Only dialog result 10 continues; any other choice cancels without sending the commit.
        if (runDialogWithIcon != 10) {
            return false;
        }
        byte mode = screen.getMode();
        if (mode != 0 && mode != 1) {
            screen.markDirty();
        }
        Packet packet2 = new Packet(14008);
        // The echoed short is widened to an int, so its sign is kept.
        packet2.writeInt((int) readShort);
        packet2.writeByte(readByte);
        packet2.writeBoolean(true);
        packet2.writeShort(item3.useType);
        packet2.writeShort(s);
        if (!PacketFactory.sendSimple(packet2)) {
            return false;
        }
        Packet currentRequest2 = PacketFactory.getCurrentRequest();
        if (currentRequest2 == null) {
            return false;
        }
        // Commit reply layout: the new skill index, the skill, a boolean that says a bonus byte
        // follows, then an item count byte and item id.
        int readInt3 = currentRequest2.readInt();
        Skill readBasic2 = readBasic(currentRequest2);
        if (currentRequest2.readBoolean()) {
            readBasic2.levelBonus = currentRequest2.readByte();
            b2 = readBasic2.levelBonus;
        }
        // When forPet is true, pet is non-null because the earlier check returned otherwise.
        if (forPet) {
            pet.learnSkill(readBasic2);
            pet.skillIndex = readInt3;
            pet.refreshSkills();
        } else {
            player.learnSkill(readBasic2);
            player.skillIndex = readInt3;
            player.refreshSkills();
        }
        Screen.showNotice();
        byte readByte2 = currentRequest2.readByte();
        short readShort2 = currentRequest2.readShort();
        // An item is added to the inventory only when the count is positive.
        if (readByte2 > 0) {
            inventory.addItem(readShort2, (int) readByte2);
        }
        Screen parent = screen.getParent();
        if (parent != null) {
            parent.notifyHandler(50);
        }
        Screen findWindow = Screen.findWindow(2);
        Screen.applyContact(findWindow, (Object) ActionDispatcher2.player, false);
        String str = "";
        // With level 6 and bonus 2, this line reads name(4+2); it is added before the detail text
        // only when a bonus came back.
        if (b2 > 0) {
            str = ColorText.colorize(readBasic2.name + "(" + (readBasic2.level - b2) + "+" + ((int) b2) + ")", 65280) + "\n";
        }
        Screen.createErrorWindow((str + readBasic2.buildDetailText(false, -1)));
        return true;
    }

    /**
     * Dispatches on an action code: 11019 shows an info window, 11020 opens the cancel dialog,
     * 11021 buys or learns, 11022 adds or removes a slot entry, and 11039 sets or clears the
     * auto-battle skill. Other codes, including -1, do nothing. Success notifies the screen with
     * 109, except 11021, which notifies the parent and returns directly.
     */
    public static boolean handleAction(Screen screen, Player4 player4, Skill skill, int paramInt) {
        if (screen == null || player4 == null || skill == null) {
            return false;
        }
        boolean z = false;
        if (paramInt == -1) {
            z = false;
        } else if (paramInt == 11019) {
            Screen.createWindowWithType("Thông tin kĩ năng", skill.buildDetailText(false, Border.detailIndent), 6, true);
            z = false;
        } else if (paramInt == 11020) {
            // z stays false for this code, so the screen is not notified here.
            showCancelDialog(player4, skill, screen, false);
        } else if (paramInt == 11021) {
            Skill skill2 = skill;
            Player4 player42 = player4;
            Screen screen2 = screen;
            Skill result = null;
            if (ConnectCheck.checkReady()) {
                if (screen2 == null || player42 == null || skill2 == null) {
                    result = null;
                } else {
                    PageBrowser pageBrowser = screen2.getWindowData();
                    if (pageBrowser == null) {
                        result = null;
                    } else {
                        int i = skill2.tier1Cost;
                        int i2 = skill2.tier2Cost;
                        int i3 = skill2.tier3Cost;
                        // The three tier costs are checked locally before anything is sent; a
                        // failed check ends with a null result.
                        if (!MapObject.checkCost(i, i2, i3, false)) {
                            result = null;
                        } else {
                            Packet currentRequest = PacketFactory.sendSimple(PacketFactory.newPlayerInfo(ActionDispatcher2.forgeType, skill2)) ? PacketFactory.getCurrentRequest() : null;
                            if (currentRequest == null) {
                                result = null;
                            } else {
                                // Status byte: negative shows the server's text, 1 means prices
                                // changed and the list is reloaded from readSkillData, 0 is
                                // success, and any other value gives a null result.
                                byte readByte = currentRequest.readByte();
                                if (readByte < 0) {
                                    Screen.createInfoWindow(currentRequest.readString());
                                    result = null;
                                } else if (readByte == 1) {
                                    Object[] readSkillData = ActionDispatcher2.readSkillData(ActionDispatcher2.forgeType);
                                    pageBrowser.setPendingItems((Vector) readSkillData[0]);
                                    pageBrowser.data = readSkillData[1];
                                    screen2.notifyHandler(109);
                                    Screen.createErrorWindow("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
                                    result = null;
                                } else if (readByte != 0) {
                                    result = null;
                                } else {
                                    // Five ints: the skill id, the skill point figure, and three
                                    // cost deltas applied through applyCostDelta.
                                    int readInt = currentRequest.readInt();
                                    int readInt2 = currentRequest.readInt();
                                    int readInt3 = currentRequest.readInt();
                                    int readInt4 = currentRequest.readInt();
                                    int readInt5 = currentRequest.readInt();
                                    Skill skill3 = null;
                                    if (currentRequest.readByte() > 0) {
                                        skill3 = readFull(currentRequest);
                                    }
                                    // The server's cost totals and skill points are applied
                                    // before the list lookup, so they take effect even if the
                                    // skill later proves missing from the list.
                                    // the skill points left (stat 5)
                                    player42.setStat(5, readInt2 - player42.getStat(5));
                                    MapObject.applyCostDelta(readInt3, readInt4, readInt5, null);
                                    Vector vector = pageBrowser.getItems();
                                    if (vector != null) {
                                        Skill skill4 = null;
                                        int i4 = -1;
                                        // Linear search for the first list entry with the replied
                                        // skill id; i4 stays -1 when none matches.
                                        for (int i5 = 0; i5 < vector.size(); i5++) {
                                            Skill candidate = (Skill) vector.elementAt(i5);
                                            if (candidate != null && candidate.skillId == readInt) {
                                                i4 = i5;
                                                skill4 = candidate;
                                                break;
                                            }
                                        }
                                        // The optional updated skill is read whatever the search
                                        // found and replaces the list entry as the one to learn.
                                        if (currentRequest.readBoolean()) {
                                            skill4 = readBasic(currentRequest);
                                            skill4.levelBonus = currentRequest.readByte();
                                        }
                                        if (i4 == -1) {
                                            result = null;
                                        } else if (skill4 == null) {
                                            result = null;
                                        } else {
                                            player42.learnSkill(skill4);
                                            player42.refreshSkills();
                                            Screen.showNotice();
                                            if (skill3 != null) {
                                                // The browsed entry is replaced in place by the full
                                                // skill only when both ids match; a mismatch gives a
                                                // null result even though the skill was already
                                                // learned.
                                                if (skill3.skillId != skill4.skillId) {
                                                    result = null;
                                                } else {
                                                    vector.removeElementAt(i4);
                                                    vector.insertElementAt(skill3, i4);
                                                    result = skill3 != null ? skill3 : skill2;
                                                }
                                            } else {
                                                result = skill3 != null ? skill3 : skill2;
                                            }
                                        }
                                    } else {
                                        result = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Skill skill5 = result;
            boolean z3 = skill5 != null;
            // setSourceRef receives null on every failure path and the full or original skill on
            // success.
            screen.getWindowData().setSourceRef(skill5);
            if (screen.getParent() != null && z3) {
                screen.getParent().notifyHandler(109);
            }
            return z3;
        } else if (paramInt == 11022) {
            z = false;
            Skill skill6 = skill;
            Player4 player43 = player4;
            if (player4 != null && skill6 != null) {
                // A skill in no slot is being added to a slot; otherwise it is taken out of
                // its slot. The local slot list changes only after the send succeeds.
                boolean z4 = player43.findSlot(skill6.skillId) < 0;
                // The flag tells the server whether this is an add or a removal; the local slots
                // change only if the send succeeds.
                if (PacketFactory.sendSimple(PacketFactory.newEnterRoomRequest(player43, skill6.skillId, z4))) {
                    z = true;
                    if (z4) {
                        int i6 = skill6.skillId;
                        Player4 player44 = player43;
                        if (player43.skillSlots != null) {
                            // put the skill into the first free slot
                            for (int i7 = 0; i7 < player44.skillSlots.length; i7++) {
                                short s = player44.skillSlots[i7];
                                if (s == 0) {
                                    player44.skillSlots[i7] = (short) i6;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Removal looks up the slot again and writes 0, which the add path then
                        // treats as a free slot.
                        player43.skillSlots[player43.findSlot(skill6.skillId)] = 0;
                    }
                }
            }
        } else if (paramInt == 11039) {
            // A skill other than the current auto skill is set with request 14009; pressing the
            // current one clears it with request 14010.
            if (player4.autoSkillId != skill.skillId) {
                Skill skill7 = skill;
                Player4 player45 = player4;
                z = false;
                if (player4 != null && skill7 != null) {
                    Packet packet = new Packet(14009);
                    int i9 = 0;
                    // Tier 4 players send flag 1 and all others send 0; the clear request uses the
                    // same rule.
                    if (player45 != null && player45.getTier() == 4) {
                        i9 = 1;
                    }
                    packet.writeByte((byte) i9);
                    packet.writeInt(skill7.skillId);
                    if (PacketFactory.sendSimple(packet) && PacketFactory.getCurrentRequest() != null) {
                        player45.autoSkillId = skill7.skillId;
                        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Mi đã cài đặt /cffff00%U/p thành kĩ năng tự động chiến đấu, trong chiến đấu sử dụng tự động chiến đấu sẽ tự động dùng kĩ năng này.", skill7.name));
                        z = true;
                    }
                }
            } else {
                Skill skill8 = skill;
                Player4 player46 = player4;
                z = false;
                if (player4 != null && skill8 != null) {
                    Packet packet2 = new Packet(14010);
                    int i10 = 0;
                    if (player46 != null && player46.getTier() == 4) {
                        i10 = 1;
                    }
                    packet2.writeByte((byte) i10);
                    if (PacketFactory.sendSimple(packet2) && PacketFactory.getCurrentRequest() != null) {
                        // -1 is the no-auto-skill value, also compared against skillId on the next
                        // call.
                        player46.autoSkillId = -1;
                        Screen.createErrorWindow("Đã hủy cài kĩ năng tự động chiến đấu.");
                        z = true;
                    }
                }
            }
        }
        if (z) {
            screen.notifyHandler(109);
        }
        return z;
    }

    /**
     * When refreshing with a null skill, meaning the skill is gone, only the screen is marked
     * dirty. Otherwise the first option is text 4; the remove-one option appears only above level
     * 1 and the remove-all option only when the skill's owner fits the screen.
     */
    private static void showCancelDialog(Player4 player4, Skill skill, Screen screen, boolean refresh) {
        if (refresh && skill == null) {
            if (screen != null) {
                screen.markDirty();
                return;
            }
            return;
        }
        if (player4 != null && screen != null && skill != null) {
            boolean equals = true;
            // Child count 52 allows removal only for the current player's pet, 3 only for the
            // current player, and 127 never allows it.
            if (screen.getChildCount() == 52 && ActionDispatcher2.player.getPet() != player4) {
                equals = false;
            } else if (screen.getChildCount() == 3 && ActionDispatcher2.player != player4) {
                equals = false;
            } else if (screen.getChildCount() == 127) {
                equals = false;
            }
            Vector vector = new Vector();
            vector.addElement(TextTables.getText(4));
            if (equals) {
                if (skill.level > 1) {
                    vector.addElement("Hủy 1 cấp ");
                }
                vector.addElement("Hủy tất cả");
            }
            // A refresh updates the open window in place; otherwise a new text window is created
            // with handler type 44 and the player and skill as its data.
            if (refresh) {
                Screen.updateWindowText(screen, skill.buildDetailText(false, Border.detailIndent), MathUtil.toStringArray(vector), new Object[]{player4, skill});
            } else {
                Screen.createTextWindow(skill.buildDetailText(false, Border.detailIndent), MathUtil.toStringArray(vector), new Object[]{player4, skill}, ActionDispatcher.getInstance(), (byte) 44, screen);
            }
        }
    }

    /**
     * Matches the option labels built by showCancelDialog and routes them to the removal, slot or
     * auto-battle actions. Afterwards the dialog is redrawn with player.findSkill, so a fully
     * removed skill becomes null and only marks the screen dirty.
     */
    public static void handleMenuOption(Player4 player, Skill skill, Screen screen, String option) {
        if (player == null || skill == null || screen == null) {
            return;
        }
        Screen parent = screen.getParent();
        if (parent == null) {
            return;
        }
        boolean z = false;
        if (option.equals("Hủy tất cả")) {
            boolean z2 = false;
            Skill skill2 = skill;
            Player4 player2 = player;
            if (ConnectCheck.checkReady() && player2 != null && skill2 != null) {
                String levelRequirementText = levelRequirementText();
                // Every dialog result except 20 goes on to the cost check and the request.
                if (Screen.runDialogWithIcon(TextTables.getText(13), ScreenUtil.formatArgs("Mi đồng ý hủy  kĩ năng %U sao? %U", new String[]{skill2.name, "\n" + levelRequirementText + "\n" + skill2.buildDetailText(false, Border.detailIndent)}), 6) != 20) {
                    // scaleStats turns REQUIREMENTS into three costs checked locally before
                    // sending.
                    int[] scaleStats = ActionDispatcher2.scaleStats(REQUIREMENTS);
                    if (MapObject.checkCost(scaleStats[0], scaleStats[1], scaleStats[2], false)) {
                        int i = 0;
                        if (player2.getTier() == 4) {
                            i = 1;
                        }
                        if (PacketFactory.sendSimple(PacketFactory.newBuffRequest(skill2.skillId, (byte) i))) {
                            Packet currentRequest = PacketFactory.getCurrentRequest();
                            if (currentRequest != null) {
                                // Reply layout: skill id, new skill index, three cost deltas, then
                                // a boolean that says whether a lower-level copy of the skill
                                // follows.
                                int readInt = currentRequest.readInt();
                                int readInt2 = currentRequest.readInt();
                                int readInt3 = currentRequest.readInt();
                                int readInt4 = currentRequest.readInt();
                                int readInt5 = currentRequest.readInt();
                                Skill findSkill = player2.findSkill(readInt);
                                if (findSkill != null) {
                                    // True means the skill remains at a lower level and is learned
                                    // again with its bonus; false means it is forgotten.
                                    if (currentRequest.readBoolean()) {
                                        Skill readBasic = readBasic(currentRequest);
                                        readBasic.levelBonus = currentRequest.readByte();
                                        player2.learnSkill(readBasic);
                                    } else {
                                        player2.forgetSkill(findSkill);
                                    }
                                    player2.skillIndex = readInt2;
                                    player2.refreshSkills();
                                    MapObject.applyCostDelta(readInt3, readInt4, readInt5, null);
                                    Screen.showNotice();
                                    z2 = true;
                                }
                            }
                        }
                    }
                }
            }
            z = z2;
        } else if (option.equals("Hủy 1 cấp ")) {
            boolean z3 = false;
            Skill skill3 = skill;
            Player4 player3 = player;
            if (ConnectCheck.checkReady() && player3 != null && skill3 != null) {
                String levelRequirementText2 = levelRequirementText();
                if (Screen.runDialogWithIcon(TextTables.getText(13), ScreenUtil.formatArgs("Mi đồng ý hủy k" + "ĩ năng" + " %U/cff0000" + "1 cấp" + "/p chứ?%U", new String[]{skill3.name, "\n" + levelRequirementText2 + "\n" + skill3.buildDetailText(false, Border.detailIndent)}), 6) != 20) {
                    int[] scaleStats2 = ActionDispatcher2.scaleStats(REQUIREMENTS);
                    if (MapObject.checkCost(scaleStats2[0], scaleStats2[1], scaleStats2[2], false)) {
                        int i2 = 0;
                        if (player3.getTier() == 4) {
                            i2 = 1;
                        }
                        if (PacketFactory.sendSimple(PacketFactory.newDebuffRequest(skill3.skillId, (byte) i2))) {
                            Packet currentRequest2 = PacketFactory.getCurrentRequest();
                            if (currentRequest2 != null) {
                                int readInt6 = currentRequest2.readInt();
                                int readInt7 = currentRequest2.readInt();
                                int readInt8 = currentRequest2.readInt();
                                int readInt9 = currentRequest2.readInt();
                                int readInt10 = currentRequest2.readInt();
                                Skill findSkill2 = player3.findSkill(readInt6);
                                if (findSkill2 != null) {
                                    if (currentRequest2.readBoolean()) {
                                        Skill readBasic2 = readBasic(currentRequest2);
                                        readBasic2.levelBonus = currentRequest2.readByte();
                                        player3.learnSkill(readBasic2);
                                    } else {
                                        player3.forgetSkill(findSkill2);
                                    }
                                    player3.skillIndex = readInt7;
                                    player3.refreshSkills();
                                    MapObject.applyCostDelta(readInt8, readInt9, readInt10, null);
                                    Screen.showNotice();
                                    z3 = true;
                                }
                            }
                        }
                    }
                }
            }
            z = z3;
        } else if (option.equals(TextTables.getText(11)) || option.equals(TextTables.getText(12))) {
            z = handleAction(screen, player, skill, 11022);
        } else if (option.equals("Cài tự động chiến đấu") || option.equals("Đóng tự động chiến đấu")) {
            z = handleAction(screen, player, skill, 11039);
        }
        if (z) {
            parent.notifyHandler(109);
        }
        // This runs whether or not an action succeeded, so the dialog always shows the skill's
        // current state.
        showCancelDialog(player, player.findSkill(skill.skillId), screen, true);
    }

    /**
     * Reads, in order: the player list, a slot count byte, one short per slot, and the auto-battle
     * skill id.
     */
    public static void readUpdate(Packet packet) {
        if (packet == null) {
            return;
        }
        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return;
        }
        player.playerList = PacketFactory.readPlayerList(packet, true);
        int readByte = packet.readByte();
        // The slot array is replaced with one sized to the count, so slots from before are
        // dropped.
        player.skillSlots = new short[readByte];
        for (int i = 0; i < readByte; i++) {
            player.skillSlots[i] = packet.readShort();
        }
        player.autoSkillId = packet.readShort();
    }

    public static void cinitclone() {
        // Index 0 is 12 and the amount is 0, so levelRequirementText returns an empty string until
        // index 1 is set.
        REQUIREMENTS = new int[]{12, 0};
        _instance = new Skill();
    }

    /**
     * After this call, levelRequirementText and the cancel actions would fail on the null array
     * until cinitclone runs again.
     */
    public static void clears() {
        REQUIREMENTS = null;
        _instance = null;
    }
}
