package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of a player (the local player, another player's record, a pet, a companion or a battle
 * unit): stats, currencies, inventory, battle slot, skills, missions and flags. It is a map unit of
 * type 3 (a companion sets type 5, a pet type 4).
 */
public class Player4 extends MapObject {
    /** Stat codes kept in fields rather than in the stat table. */
    public static final int STAT_EXP = 0;
    public static final int STAT_HP = 2;
    public static final int STAT_MP = 3;
    public static final int STAT_POINTS = 4;
    public static final int STAT_KNB = 11;
    public static final int STAT_LEAF = 12;
    public static final int STAT_SILVER = 13;
    public static final int STAT_MAX_HP = 29;
    public static final int STAT_MAX_MP = 30;
    /**
     * Level is a map-unit stat: getStat passes it to MapObject.
     */
    public static final int STAT_LEVEL = 106;
    public static final int STAT_SHIELD = 250;

    /** Stats not held in a field: Integer code -> Integer value. */
    private Hashtable stats = new Hashtable();
    /** Buff powers: Integer power id -> Integer value (addBuff). */
    private Hashtable buffs = new Hashtable();
    /** Equipment bonuses: Integer power id -> Integer value (readBonuses). */
    private Hashtable bonuses = new Hashtable();
    /**
     * Set by every change to stats, buffs, bonuses or missions; only refreshStats clears it.
     * needsRecalc reports it.
     */
    private boolean dirty;

    // base attributes (stats 6..10) and the free point pool (stat 4)
    public short strength;
    public short constitution;
    public short agility;
    public short intellect;
    public short perception;
    public short potential;

    // the three currencies: KNB (stat 11), leaves (stat 12), silver (stat 13)
    public int ironGoal;
    public int battleLog;
    public int taskIds;

    // current and maximum HP/MP; hp and power are two more battle values sent with them
    public int health;
    public int mana;
    public int maxHealth;
    public int maxMana;
    public int hp;
    public int power;
    public int displayHp;
    public int displayMp;
    public int points;
    public int serial;
    public int unitId;
    private boolean active;
    private int sp;

    // character record (packet 11003)
    public short baseHp;
    public int exp;
    /** Stat 1, the exp the next level takes (11003 reads it here; copies A and C: next experience). */
    public int gold;
    public int level;
    public int rank;
    public int repairCost;

    // battle unit
    public byte slot = -1;
    public int cellX;
    public int cellY;
    public int prevX;
    public int prevY;
    public Sprite selectSprite;
    public Sprite sequence;
    public Vector overlays = new Vector();
    public Border speechBubble;
    public short teamId;
    public int targetIndex = -1;
    public int targetState;
    public BattleScreen pet;
    public int levelCap;
    public Object battleImage;
    public Object battleFrames;
    public Object battleEffect;
    public Object battleTarget;
    public Object battleSkill;
    public Object battleState;

    public Inventory inventory;
    public Inventory storage;

    // skills
    public Vector skills = new Vector();
    public Vector skillSet;
    public Vector playerList;
    public short[] skillSlots;
    public int skillIndex;
    public int autoSkillId = -1;
    public int selectedSkillId = -1;

    // missions
    public Mission[] missions;
    public byte[] questFlags;

    // points and scores
    public int pointsA;
    public int pointsB;
    public int pointsC;
    public int extraA;
    public int extraB;
    public int extraC;
    public int extraPoints;
    public int goods;
    public int honorPoints;
    public int arenaPoints;
    public int chiPoints;
    public int seasonPoints;
    public byte seasonAttempts;
    public int seasonId;
    public int contribution;
    public int morale;
    public int maxMorale;
    public int rewardA;
    public int rewardB;
    public int bonusX;
    public int bonusY;
    public int arenaWins;
    public int fame;
    public int challengeWins;
    public int statA;
    public int statB;
    public int statC;
    public int statD;
    public int statE;

    // divine level
    private int divineLevel;
    public int divineExp;
    public int divineExpMax;

    // relations and titles
    public String spouse;
    public String spouseName;
    public int marriageId = -1;
    public byte masterType;
    public String militaryUnit;
    public String secretLove;
    public String targetName;
    public String stallName;
    public String textA;
    public String textB;
    public String textC;
    private String titleText;
    public short titleA;
    public short titleB;
    public short titleC;
    public short titleD;
    public short titleId;
    public int titleCount;
    public int titleIdA;
    public short titleLevelA;
    public int titleIdB;
    public short titleLevelB;

    // state
    public byte state;
    public byte dialogState;
    public int pendingStatus;
    public byte statusFlag;
    public short petFlag;
    public int containerCount;
    public byte attackerFlag;
    public int expireDays;
    public int createdAt;
    public int timeStamp;
    public short nextCmd;
    public short nextArg;
    public short buffTier;
    public short buffValue;
    public int playerId;
    private int settings;
    private int groupId;
    private int mapId;
    private byte direction;
    private int mountId;
    private MapObject actor;
    private Vector entries;
    private Vector unitList;
    private Vector shopItems;
    private Vector statusEffects = new Vector();

    public Player4() {
        super((byte) 3);
    }

    // ---------------------------------------------------------------- stats

    /**
     * The stat value for a code. Codes 6 to 10 add the equipment bonuses to the base attribute;
     * codes the map unit knows (102 to 118) come from MapObject; the rest come from the table.
     */
    public int getStat(int code) {
        // Codes that keep their value in a field are answered here; codes not listed fall through
        // to the stat table.
        switch (code) {
            case STAT_EXP:
                return this.exp;
            case 1:
                return this.gold;
            case STAT_HP:
                return this.health;
            case STAT_MP:
                return this.mana;
            case STAT_POINTS:
                return this.potential;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                // Each attribute has two bonus ids: flat 1 + 2i and percent 2 + 2i. Code 7 gives i
                // = 1, so flat id 3 and percent id 4.
                int i = code - 6;
                int value = getRaw(code) + getBonus(1, 1 + 2 * i);
                // Buffs keyed by the stat code itself add to the equipment percent.
                int percent = getBonus(1, 2 + 2 * i) + getStatBonus(code, false);
                // A negative percent total is ignored, never subtracted. Integer division
                // truncates: a value of 50 with 15% becomes 50 + 7 = 57.
                if (percent > 0) {
                    value += value * percent / 100;
                }
                // A negative total (from negative flat bonuses) is shown as 0.
                return value < 0 ? 0 : value;
            }
            case STAT_KNB:
                return this.ironGoal;
            case STAT_LEAF:
                return this.battleLog;
            case STAT_SILVER:
                return this.taskIds;
            case STAT_MAX_HP:
                // A maximum held in the field, as sent, overrides the formula.
                if (this.maxHealth > 0) {
                    return this.maxHealth;
                }
                // 6.5 per constitution, 3 per strength, 100 base and 20 per level above 1.
                return withBonus(65 * getStat(7) / 10 + 3 * getStat(6) + 100 + 20 * (getStat(STAT_LEVEL) - 1), 11, 12, 1);
            case STAT_MAX_MP:
                if (this.maxMana > 0) {
                    return this.maxMana;
                }
                // 5 per intellect, 2 per perception, 40 base and 5 per level above 1.
                return withBonus(5 * getStat(9) + 2 * getStat(10) + 40 + 5 * (getStat(STAT_LEVEL) - 1), 13, 14, 1);
            case STAT_SHIELD:
                return this.points;
            case 91:
                // the HP and MP the battle layer shows (BattleScreen.syncStats, Screen.activate)
                return this.displayHp;
            case 92:
                return this.displayMp;
            case 102:
            case 103:
            case 104:
            case 105:
            case STAT_LEVEL:
            case 108:
            case 109:
            case 110:
            case 111:
            case 113:
            case 114:
            case 118:
                return super.getStat(code);
            default: {
                // A code never set reads as 0.
                Integer v = (Integer) this.stats.get(new Integer(code));
                return v == null ? 0 : v.intValue();
            }
        }
    }

    /** A flat bonus id and a percent bonus id applied to a base, kept at least min. */
    private int withBonus(int base, int flatId, int percentId, int min) {
        // The flat bonus is added first, so the percent also raises it. With min 1, HP or MP never
        // shows below 1.
        int value = base + getBonus(1, flatId);
        int percent = getBonus(1, percentId);
        if (percent > 0) {
            value += value * percent / 100;
        }
        return value < min ? min : value;
    }

    /** The stored value of a code, without bonuses. */
    private int getRaw(int code) {
        // Attributes come without equipment and buffs, and the maxima come without the formula, so
        // a 0 field reads 0 here.
        switch (code) {
            case 6:
                return this.strength;
            case 7:
                return this.constitution;
            case 8:
                return this.agility;
            case 9:
                return this.intellect;
            case 10:
                return this.perception;
            case STAT_MAX_HP:
                return this.maxHealth;
            case STAT_MAX_MP:
                return this.maxMana;
            default:
                // Any other code has no raw form, so it is the same as getStat.
                return getStat(code);
        }
    }

    public final int getBaseStat(int code) {
        return getRaw(code);
    }

    /**
     * Applies a change to a stat: the value is added to what the player has. HP and MP stay within
     * 0 and their maximum, the shield and the currencies do not go below 0. Level (106) is the
     * level reached (copy C: "Cấp hiện tại"); it and the other map-unit codes keep MapObject's
     * rules (level and speed only grow, 115 to 117 are set).
     * The change made is kept in serial: a battle effect (GameData.applyEffect) records it and
     * takes it back when it runs out (StatusEffect.applyTo).
     */
    public void setStat(int code, int delta) {
        // This must be read before the change: serial is computed from it.
        int before = getRaw(code);
        switch (code) {
            case STAT_EXP:
                this.exp += delta;
                break;
            case 1:
                this.gold += delta;
                break;
            case STAT_HP:
                // The cap is the derived maximum. When that maximum is 0 or less, HP is only kept
                // at or above 0.
                this.health = clampTo(this.health + delta, getStat(STAT_MAX_HP));
                break;
            case STAT_MP:
                this.mana = clampTo(this.mana + delta, getStat(STAT_MAX_MP));
                break;
            case STAT_POINTS:
                this.potential += delta;
                break;
            case 6:
                this.strength += delta;
                break;
            case 7:
                this.constitution += delta;
                break;
            case 8:
                this.agility += delta;
                break;
            case 9:
                this.intellect += delta;
                break;
            case 10:
                this.perception += delta;
                break;
            case STAT_KNB:
                // The currencies and the shield have no upper bound (max 0), only a floor of 0.
                this.ironGoal = clampTo(this.ironGoal + delta, 0);
                break;
            case STAT_LEAF:
                this.battleLog = clampTo(this.battleLog + delta, 0);
                break;
            case STAT_SILVER:
                this.taskIds = clampTo(this.taskIds + delta, 0);
                break;
            case STAT_SHIELD:
                this.points = clampTo(this.points + delta, 0);
                break;
            case STAT_LEVEL:
                // Here delta is the target level, so only the difference reaches MapObject. Level
                // 5 with delta 7 passes 2.
                super.setStat(code, delta - getStat(code));
                break;
            case 115:
            case 116:
            case 117:
            case 118:
                super.setStat(code, delta);
                break;
            default: {
                Integer key = new Integer(code);
                Integer old = (Integer) this.stats.get(key);
                // Table stats simply accumulate, with no clamp.
                this.stats.put(key, new Integer((old == null ? 0 : old.intValue()) + delta));
                break;
            }
        }
        // serial holds the change that really happened after clamping. HP 90 of 100 with delta +20
        // ends at 100 with serial 10.
        this.serial = getRaw(code) - before;
        this.dirty = true;
    }

    /** value kept at least 0 and, when max is positive, at most max. */
    private static int clampTo(int value, int max) {
        if (value < 0) {
            return 0;
        }
        if (max > 0 && value > max) {
            return max;
        }
        return value;
    }

    /**
     * Sets a currency (or another stat) to an absolute value and, when out is given, writes the
     * change to it as a gain or a deduction line, as MapObject.applyCostDelta does.
     */
    public final void setSlot(int code, int value, StringBuffer out) {
        // The change is measured from the raw value, so equipment bonuses do not count toward it.
        int change = value - getRaw(code);
        setStat(code, change);
        if (out != null && change != 0) {
            // Only the three currencies (11 to 13) get a name in the line; any other code shows
            // the bare amount.
            String name = code >= STAT_KNB && code <= STAT_SILVER ? MapObject.getCurrencyName(code) : "";
            int color = code == STAT_KNB ? 16776960 : code == STAT_LEAF ? 10144511 : 12867346;
            // The amount is shown without its sign: a change of -50 prints the deduction word
            // followed by 50.
            out.append(change < 0 ? "Khấu trừ" : "Tăng").append(ColorText.colorize(new StringBuffer().append(name).append(change < 0 ? -change : change).toString(), color)).append("\n");
        }
    }

    /** How many items of a code the player carries. */
    public final int getItemCount(int code) {
        return this.inventory == null ? 0 : this.inventory.countOf(code);
    }

    public final int getLevel() {
        return getStat(STAT_LEVEL);
    }

    /** The level of a list entry or battle unit, as sent; the map level (stat 106) follows it. */
    public final void setLevel(int level) {
        this.level = level;
        // The map-unit level follows as a byte.
        setStrength((byte) level);
    }

    // Character list entries (PacketFactory.readSettings): three ints after the map name, the
    // first the level (copy C reads it with setLevel), which the list shows (buildDescription).
    public final void setExperience(int v) {
        setLevel(v);
    }

    public final void setGold(int v) {
        this.gold = v;
    }

    public final void setPoints(int v) {
        this.points = v;
    }

    /** The arena rating shown by the challenge screen, for the player and the opponent. */
    public int rating;

    public final void setMaxHp(int value) {
        this.maxHealth = value;
    }

    public final void setHp(int value) {
        this.health = value;
        // An HP above the known maximum raises the maximum with it, so the clamp in setStat cannot
        // lower it.
        if (value > this.maxHealth) {
            this.maxHealth = value;
        }
    }

    public final void setMp(int value) {
        this.mana = value;
        if (value > this.maxMana) {
            this.maxMana = value;
        }
    }

    public final void setSp(int value) {
        this.sp = value;
    }

    public final int getSp() {
        return this.sp;
    }

    /** A stat shown as "base" or "base+bonus" when equipment and buffs raise it. */
    public static String formatStat(int base, int total) {
        if (total == base) {
            return String.valueOf(base);
        }
        int diff = total - base;
        // A negative difference already carries its minus sign, so only a positive one gets "+".
        // Base 20 with total 25 shows 20 followed by a coloured "+5".
        return new StringBuffer().append(base).append(ColorText.colorize((diff > 0 ? "+" : "") + diff, diff > 0 ? 65280 : 16711680)).toString();
    }

    /**
     * Applies power effects given as ids and amounts (one amount per id), and writes each applied
     * one to out. Only the powers the stat table holds are kept as buffs.
     */
    public final void applyEffects(int[] ids, int[] amounts, StringBuffer out) {
        if (ids == null || amounts == null) {
            return;
        }
        // The loop stops at the shorter array. Ids of 0 or less and zero amounts are skipped.
        for (int i = 0; i < ids.length && i < amounts.length; i++) {
            if (ids[i] <= 0 || amounts[i] == 0) {
                continue;
            }
            // Amounts pass as shorts. A power that GameData applies as a percent effect is not
            // kept as a buff as well.
            if (!GameData.applyPercentEffect(this, ids[i], (short) amounts[i])) {
                addBuff((short) ids[i], (short) amounts[i]);
            }
            if (out != null) {
                out.append(GameData.describePower(ids[i], (short) amounts[i])).append("\n");
            }
        }
        // Buffs are refreshed once after the whole list, so buffTier and buffValue reflect every
        // change.
        refreshBuffs();
    }

    /** Appends the description of the stat an item code raises (the player's total of it). */
    public final void appendInfo(int code, StringBuffer out) {
        if (out == null) {
            return;
        }
        Item3 item = this.inventory == null ? null : this.inventory.findItemByCode(code);
        if (item != null) {
            // The count is written only when the player carries the item; the newline always is.
            out.append(" (").append(this.inventory.countOf(code)).append(")");
        }
        out.append("\n");
    }

    // ---------------------------------------------------------------- bonuses and buffs

    /**
     * Bonus of a kind for a power id: kind 1 is the equipment bonus (worn items and read bonuses),
     * kind 2 the buffs.
     */
    public final int getBonus(int kind, int id) {
        // Kind 1 adds the read bonus list and the effects of worn items. Kind 2 reads only the
        // buffs. Any other kind is 0.
        if (kind == 1) {
            int sum = 0;
            Integer b = (Integer) this.bonuses.get(new Integer(id));
            if (b != null) {
                sum += b.intValue();
            }
            if (this.inventory != null) {
                sum += this.inventory.sumEquippedEffect(id);
            }
            return sum;
        }
        if (kind == 2) {
            return getStatBonus(id, false);
        }
        return 0;
    }

    /** The buff value of a power id; with withPet the pet's buffs count too. */
    public final int getStatBonus(int id, boolean withPet) {
        int sum = 0;
        Integer b = (Integer) this.buffs.get(new Integer(id));
        if (b != null) {
            sum += b.intValue();
        }
        if (withPet) {
            MapObject p = getPet();
            // The check against this keeps a unit that is its own pet from counting its buffs
            // twice.
            if (p instanceof Player4 && p != this) {
                sum += ((Player4) p).getStatBonus(id, false);
            }
        }
        return sum;
    }

    public final void addBuff(short id, short value) {
        Integer key = new Integer(id);
        Integer old = (Integer) this.buffs.get(key);
        this.buffs.put(key, new Integer((old == null ? 0 : old.intValue()) + value));
        this.dirty = true;
    }

    /** A companion (type-5 unit) read with the room record joins the unit's children. */
    public final boolean addBuff(Buff companion) {
        // The result is whatever addChild reports.
        return addChild(companion);
    }

    public final boolean isBuffActive(int id) {
        return getStatBonus(id, false) != 0;
    }

    /** Drops buffs whose value fell to 0 and keeps the strongest one as buffTier/buffValue. */
    public final void refreshBuffs() {
        this.buffTier = 0;
        this.buffValue = 0;
        Vector dead = new Vector();
        // Keys to drop are collected first and removed after the walk, so the table is not changed
        // while it is being enumerated.
        for (Enumeration e = this.buffs.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            int v = ((Integer) this.buffs.get(key)).intValue();
            if (v == 0) {
                dead.addElement(key);
            } else if (v > this.buffValue) {
                this.buffTier = (short) key.intValue();
                this.buffValue = (short) v;
            }
        }
        for (int i = 0; i < dead.size(); i++) {
            this.buffs.remove(dead.elementAt(i));
        }
        this.dirty = true;
    }

    public final boolean hasBuff() {
        return this.buffValue > 0;
    }

    /** The nation blessing (+5% to every base attribute) is status 4096. */
    public final boolean hasCountryBuff() {
        return hasStatus(4096);
    }

    /** Reads the bonus list: a count byte, then (short power id, short value) pairs. */
    public final void readBonuses(Packet packet) {
        // The list replaces the earlier one. Ids repeated inside it are summed. The count is a
        // signed byte.
        this.bonuses.clear();
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            short id = packet.readShort();
            short value = packet.readShort();
            Integer key = new Integer(id);
            Integer old = (Integer) this.bonuses.get(key);
            this.bonuses.put(key, new Integer((old == null ? 0 : old.intValue()) + value));
        }
        this.dirty = true;
    }

    public final boolean needsRecalc() {
        return this.dirty;
    }

    // ---------------------------------------------------------------- identity

    public final void setPlayerId(int id) {
        this.playerId = id;
        // objectId is kept equal to playerId, so map lookups by object id find this player.
        this.objectId = id;
    }

    /** The rank (grade) of a player. */
    public int getRank() {
        return this.rank;
    }

    public final String getIdText(boolean withParens) {
        return describeWithId(withParens);
    }

    public final int getDivineLevel() {
        return this.divineLevel;
    }

    public final void setDivineLevel(int level) {
        this.divineLevel = level;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final void setGroupId(int id) {
        this.groupId = id;
    }

    public final String getTitleText() {
        return this.titleText;
    }

    public final void setTitleText(String text) {
        this.titleText = text;
        setTitle(text);
    }

    public final int getWinRate() {
        int total = getStat(19) + getStat(20);
        // Stats 19 and 20 are summed as the total. 30 and 10 give 30 * 100 / 40 = 75. With a total
        // of 0 or less the rate is 0.
        return total <= 0 ? 0 : getStat(19) * 100 / total;
    }

    // ---------------------------------------------------------------- settings and flags

    public final int getSettings() {
        return this.settings;
    }

    public final boolean hasSetting(int bit) {
        return (this.settings & bit) != 0;
    }

    public final void setSetting(int bit) {
        this.settings |= bit;
    }

    public final void clearSetting(int bit) {
        // bit ^ -1 is the complement of bit, so only those bits are cleared.
        this.settings &= bit ^ -1;
    }

    /** A debuff (status mask) can be put on the unit unless the unit is immune to it. */
    public boolean isMp(int mask) {
        return !hasFlag(mask);
    }

    /** The unit has the status (mask) on it. */
    public boolean isMP(int mask) {
        return hasStatus(mask);
    }

    /** The same bits as MapObject.hasStateFlag (A and D use one state word for both). */
    public boolean hasFlag(int flag) {
        return hasStateFlag(flag);
    }

    /** The same bits as MapObject.setStateFlag: callers set with setFlag and test with hasStateFlag. */
    public void setFlag(boolean on, int flag) {
        setStateFlag(on, flag);
    }

    // ---------------------------------------------------------------- skills

    /** Adds a skill or replaces the one with the same id. */
    public final void learnSkill(Skill skill) {
        if (skill == null) {
            return;
        }
        // A replaced skill keeps its place in the list.
        int i = findSkillIndex(skill.skillId);
        if (i >= 0) {
            this.skills.setElementAt(skill, i);
        } else {
            this.skills.addElement(skill);
        }
    }

    public final int findSkillIndex(int skillId) {
        for (int i = 0; i < this.skills.size(); i++) {
            Skill s = (Skill) this.skills.elementAt(i);
            if (s != null && s.skillId == skillId) {
                return i;
            }
        }
        return -1;
    }

    /** The slot of skillSlots holding the skill (the auto-cast skills, Skill.readUpdate), or -1. */
    public final int findSlot(int skillId) {
        for (int i = 0; this.skillSlots != null && i < this.skillSlots.length; i++) {
            if (this.skillSlots[i] == skillId) {
                return i;
            }
        }
        return -1;
    }

    public final Skill findSkill(int skillId) {
        int i = findSkillIndex(skillId);
        return i < 0 ? null : (Skill) this.skills.elementAt(i);
    }

    public final boolean removeSkill(int skillId) {
        int i = findSkillIndex(skillId);
        if (i < 0) {
            return false;
        }
        this.skills.removeElementAt(i);
        if (this.autoSkillId == skillId) {
            this.autoSkillId = -1;
        }
        // its auto-cast slot is freed as the server frees it (the reply tells no slots)
        int slot = findSlot(skillId);
        if (slot >= 0) {
            this.skillSlots[slot] = 0;
        }
        if (this.selectedSkillId == skillId) {
            this.selectedSkillId = -1;
        }
        return true;
    }

    public final boolean forgetSkill(Skill skill) {
        return skill != null && removeSkill(skill.skillId);
    }

    public final int getSkillLevel(int skillId) {
        Skill s = findSkill(skillId);
        return s == null ? 0 : s.level;
    }

    /** Keeps the skill index within the list and drops an auto skill that is no longer known. */
    public final void refreshSkills() {
        // With an empty list this gives -1, which the next check turns into 0.
        if (this.skillIndex >= this.skills.size()) {
            this.skillIndex = this.skills.size() - 1;
        }
        if (this.skillIndex < 0) {
            this.skillIndex = 0;
        }
        // autoSkillId -1 means none.
        if (this.autoSkillId >= 0 && findSkill(this.autoSkillId) == null) {
            this.autoSkillId = -1;
        }
    }

    /** The skills of a kind, in list order. */
    public static Vector filterSkills(Vector skills, byte kind) {
        Vector out = new Vector();
        if (skills == null) {
            return out;
        }
        for (int i = 0; i < skills.size(); i++) {
            Skill s = (Skill) skills.elementAt(i);
            if (s != null && s.kind == kind) {
                out.addElement(s);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- missions

    public final Mission getQuest(short questId) {
        if (this.missions == null) {
            return null;
        }
        for (int i = 0; i < this.missions.length; i++) {
            if (this.missions[i] != null && this.missions[i].getQuestId() == questId) {
                return this.missions[i];
            }
        }
        return null;
    }

    /** Puts a mission in the slot of the same id, or the first free one. */
    public final boolean addQuest(Mission mission) {
        if (mission == null) {
            return false;
        }
        if (this.missions == null) {
            // The list is made on first use with 10 slots. When all are taken and none has this
            // id, the mission is not added.
            this.missions = new Mission[10];
        }
        int free = -1;
        // The whole array is scanned for the same id before a free slot is used, so a mission
        // already held is replaced in place and never duplicated.
        for (int i = 0; i < this.missions.length; i++) {
            if (this.missions[i] != null && this.missions[i].getQuestId() == mission.getQuestId()) {
                this.missions[i] = mission;
                return true;
            }
            if (free < 0 && this.missions[i] == null) {
                free = i;
            }
        }
        if (free < 0) {
            return false;
        }
        this.missions[free] = mission;
        return true;
    }

    public final boolean removeQuest(Mission mission) {
        if (this.missions == null || mission == null) {
            return false;
        }
        for (int i = 0; i < this.missions.length; i++) {
            // Only the first slot that matches by identity or by quest id is cleared.
            if (this.missions[i] == mission || (this.missions[i] != null && this.missions[i].getQuestId() == mission.getQuestId())) {
                this.missions[i] = null;
                return true;
            }
        }
        return false;
    }

    /** True when a finished mission (flag 1048576) still waits for its reward. */
    public final boolean hasPendingRewards() {
        if (this.missions == null) {
            return false;
        }
        for (int i = 0; i < this.missions.length; i++) {
            if (this.missions[i] != null && (this.missions[i].flags & 1048576) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Reads the mission list of a reply: a count byte, then each mission's bytes. */
    public final void applyQuestData(Packet packet) {
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            // A mission that addQuest refuses (null, or no free slot) is dropped without notice.
            addQuest(Mission.parse(packet.readBytes()));
        }
        this.dirty = true;
    }

    // ---------------------------------------------------------------- units, pet and team

    public final Vector getUnitList() {
        return this.unitList;
    }

    /**
     * A new unit table (before readLinks): the player lets go of his team's old links (copy A
     * resets its player here), so that the links that follow take him into the new leader's.
     */
    public final void onUnitsLoaded() {
        // The old team links go before the list is rebuilt; see the method comment.
        clearContentsIfEmpty();
        this.unitList = new Vector();
        Hashtable units = ActionDispatcher2.cache;
        if (units == null) {
            return;
        }
        for (Enumeration e = units.elements(); e.hasMoreElements();) {
            MapObject m = (MapObject) e.nextElement();
            // The player himself is left out by object id.
            if (m != null && m.isActiveInContainer() && MapObject.sameContainer(this, m) && m.getObjectId() != this.objectId) {
                this.unitList.addElement(m);
            }
        }
    }

    /** Two players in one team of exactly two. */
    public final boolean isAvailableForMarriage() {
        Vector team = getTeam();
        // Only a captain whose team list holds exactly one entry qualifies.
        return isTeamCaptain() && team != null && team.size() == 1;
    }

    public final int getMountId() {
        return this.mountId;
    }

    public final void setMountId(int id) {
        this.mountId = id;
    }

    public final void setActor(MapObject actor) {
        this.actor = actor;
        // mountId follows the actor's object id, and is 0 without one.
        this.mountId = actor == null ? 0 : actor.getObjectId();
    }

    public final MapObject getActor() {
        return this.actor;
    }

    // ---------------------------------------------------------------- position

    public final void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public final int getMapId() {
        return this.mapId;
    }

    public final void setPosX(int x) {
        this.cellX = x;
    }

    public final void setPosY(int y) {
        this.cellY = y;
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    /** Places the unit on the cell and facing set by setPosX/setPosY/setDirection. */
    public final void applyChanges() {
        // Position first, then facing, then the sprite is brought in line with both.
        setCellPosition(this.cellX, this.cellY);
        setAiMode(this.direction);
        syncSpriteState();
    }

    public final boolean isMoving() {
        return !hasNoEffects();
    }

    public final boolean isAutoMoving() {
        return isMoving() && hasStateFlag(1);
    }

    public final void cancelMove() {
        // With the effects cleared and flag 1 off, isMoving and isAutoMoving both become false.
        this.effects.removeAllElements();
        setStateFlag(false, 1);
        updateSpriteFlag(false);
    }

    public final boolean canAct() {
        return !isNested() && !isSpecial();
    }

    // ---------------------------------------------------------------- battle

    public final boolean isInBattle() {
        return GameCanvas.battleData != null;
    }

    public final boolean isDead() {
        // Unlike isDefeated, this requires a battle to be running and a known maximum HP.
        return this.health <= 0 && getStat(STAT_MAX_HP) > 0 && isInBattle();
    }

    public final boolean isDefeated() {
        return this.health <= 0;
    }

    public final boolean isAlive() {
        return this.health > 0;
    }

    public boolean isActive() {
        return this.active;
    }

    /** A summon or special status effect (kind 30) is on the unit. */
    public boolean hasSpecialEffect() {
        for (int i = 0; i < this.statusEffects.size(); i++) {
            StatusEffect e = (StatusEffect) this.statusEffects.elementAt(i);
            if (e != null && e.isSummonKind()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a unit raised again in a battle (GameData.applyDirectEffect; A, C and D call it
     * setRevived). Whether a unit is down is its HP (isDead), as the other copies read it; Pet
     * has an isActive of its own (its lifetime), so the battle does not ask isActive.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /** Adds a timed battle effect to the unit. */
    public final void addEffect(StatusEffect effect) {
        if (effect != null) {
            this.statusEffects.addElement(effect);
        }
    }

    /** The timed battle effects on the unit (StatusEffect). */
    public final Vector getStatusEffects() {
        return this.statusEffects;
    }

    public final boolean isDisabled() {
        // A unit with status 1 is never disabled, even at 0 HP.
        return this.health <= 0 && (this.maxHealth > 0 || getStat(STAT_MAX_HP) > 0) && !hasStatus(1);
    }

    /** Clears the per-battle data kept on the unit, and the status 1 of a unit that left the field. */
    public final void clearBattleState() {
        this.slot = -1;
        this.selectSprite = null;
        this.sequence = null;
        this.speechBubble = null;
        this.overlays.removeAllElements();
        this.battleImage = null;
        this.battleFrames = null;
        this.battleEffect = null;
        this.battleTarget = null;
        this.battleSkill = null;
        this.battleState = null;
        this.active = false;
        this.pet = null;
        this.statusEffects.removeAllElements();
        // Status 1 is removed last, together with the rest of the per-battle state.
        removeStatus(1);
    }

    /** Makes the battle sprite and prepares the display values. */
    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = createSprite(false);
        }
        // The sequence starts as the map sprite itself, and the shown HP and MP start at the
        // current values.
        this.sequence = this.sprite;
        this.displayHp = this.health;
        this.displayMp = this.mana;
        this.overlays.removeAllElements();
    }

    /** Battle slots 13 and 14 hold the units whose attack-count powers apply. */
    public final int slotLevelOffset() {
        return this.slot;
    }

    /** HP changes show as a critical hit when the critical rate (stat 37) is positive. */
    public final boolean hasBonusRate() {
        return getStat(37) > 0;
    }

    // ---------------------------------------------------------------- class




    /** True while a weapon (item kind 1) is worn: damage then comes from the weapon. */
    public final boolean usesWeaponDamage() {
        if (this.inventory == null) {
            return false;
        }
        // Slots below BAG_START are the worn ones; the bag starts at BAG_START.
        for (int i = 0; i < Inventory.BAG_START; i++) {
            Item3 it = this.inventory.getItem(i);
            if (it != null && it.getKind() == 1) {
                return true;
            }
        }
        return false;
    }

    public final String getGuildName() {
        return getTag();
    }


    // ---------------------------------------------------------------- entries (battle cards)

    public final void clearEntries() {
        this.entries = new Vector();
    }

    public final void addEntry(short tier, short levelId) {
        if (this.entries == null) {
            this.entries = new Vector();
        }
        this.entries.addElement(new short[]{tier, levelId});
    }

    /** Sorts the entries by tier. */
    public final void finishEntries() {
        if (this.entries == null) {
            return;
        }
        // Insertion sort: entries with equal tiers keep the order they were added in.
        for (int i = 1; i < this.entries.size(); i++) {
            short[] e = (short[]) this.entries.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((short[]) this.entries.elementAt(j))[0] > e[0]) {
                this.entries.setElementAt(this.entries.elementAt(j), j + 1);
                j--;
            }
            this.entries.setElementAt(e, j + 1);
        }
    }

    // ---------------------------------------------------------------- copy

    /** A copy of the data that stat allocation changes. */
    public final Player4 copy() {
        // The stat tables are copied entry by entry, so changes to the copy's stats leave this
        // player unchanged. Inventory and skills are shared objects, so changes to them show on
        // both.
        Player4 c = new Player4();
        copyInto(c);
        return c;
    }

    protected final void copyInto(Player4 c) {
        c.objectId = this.objectId;
        c.name = this.name;
        c.spriteCode = this.spriteCode;
        c.variant = this.variant;
        c.attributes = this.attributes;
        c.setStrength(getStrength());
        c.strength = this.strength;
        c.constitution = this.constitution;
        c.agility = this.agility;
        c.intellect = this.intellect;
        c.perception = this.perception;
        c.potential = this.potential;
        c.health = this.health;
        c.mana = this.mana;
        c.maxHealth = this.maxHealth;
        c.maxMana = this.maxMana;
        c.exp = this.exp;
        c.gold = this.gold;
        c.ironGoal = this.ironGoal;
        c.battleLog = this.battleLog;
        c.taskIds = this.taskIds;
        c.pointsA = this.pointsA;
        c.pointsB = this.pointsB;
        c.pointsC = this.pointsC;
        c.divineLevel = this.divineLevel;
        c.inventory = this.inventory;
        c.skills = this.skills;
        for (Enumeration e = this.stats.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            c.stats.put(k, this.stats.get(k));
        }
        for (Enumeration e = this.buffs.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            c.buffs.put(k, this.buffs.get(k));
        }
        for (Enumeration e = this.bonuses.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            c.bonuses.put(k, this.bonuses.get(k));
        }
    }

    // ---------------------------------------------------------------- refresh

    /** Keeps HP and MP within their maxima and clears the recalculation mark. */
    public final void refreshStats() {
        // A maximum of 0 or less leaves HP or MP unclamped.
        int maxHp = getStat(STAT_MAX_HP);
        int maxMp = getStat(STAT_MAX_MP);
        if (maxHp > 0 && this.health > maxHp) {
            this.health = maxHp;
        }
        if (maxMp > 0 && this.mana > maxMp) {
            this.mana = maxMp;
        }
        // Clearing here marks the stats as recomputed, whether or not anything was clamped.
        this.dirty = false;
    }

    /**
     * After items, equipment or the record changed: drops used-up items, recomputes the stats and
     * rebuilds the sprites of the unit, its pet and its companions.
     */
    public final void refreshState() {
        if (this.inventory != null) {
            // The inventory is reloaded first, because the maxima used below sum the effects of
            // the worn items.
            this.inventory.reload();
        }
        refreshStats();
        refreshTree();
    }

    // The three equipment-derived values (C getStatA..C, A primary/secondary/tertiary stat). The
    // server sends them after the equipment (setScoreA..C); recalcStats recomputes locally.
    public final int getStatA() {
        return this.statA;
    }

    public final int getStatB() {
        return this.statB;
    }

    public final int getStatC() {
        return this.statC;
    }

    public final void setScoreA(int v) {
        this.statA = v;
    }

    public final void setScoreB(int v) {
        this.statB = v;
    }

    public final void setScoreC(int v) {
        this.statC = v;
    }

    /**
     * After an equipment change (gems): the bonuses of the worn items are summed again and the
     * stats clamped. No copy has the body (A recalcStats, C recalculate).
     */
    public final void recalcStats() {
        // The mark is set only for refreshStats to clear it again after clamping.
        this.dirty = true;
        refreshStats();
    }

    /** Rebuilds the sprites of the unit and its companions (A refreshEquipment, C sync). */
    public final void refreshDisplay() {
        refreshTree();
    }

    /** Drops used-up items and refreshes the stats (A saveStats, C refreshView). */
    public final void saveProfile() {
        refreshState();
    }

    /** Packet 16019 (applyPosition): three ints kept as they are sent. */
    public int posX;
    public int posY;
    public int posZ;

    /**
     * The items a storage window asks the details of before it is drawn (D
     * requestItems(getLoadedEvents()), B ActionDispatcher2.requestItemInfo): every item this unit
     * holds, worn, in the bag or in storage.
     */
    public final Vector getLoadedEvents() {
        Vector held = new Vector();
        if (this.inventory != null && this.inventory.items != null) {
            for (int i = 0; i < this.inventory.items.length; i++) {
                if (this.inventory.items[i] != null) {
                    held.addElement(this.inventory.items[i]);
                }
            }
        }
        return held;
    }

    public final void refreshAll() {
        refreshBuffs();
        refreshSkills();
        refreshState();
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /** The worn items. */
    public final Vector getEquipment() {
        Vector v = new Vector();
        for (int i = 0; this.inventory != null && i < Inventory.BAG_START; i++) {
            Item3 it = this.inventory.getItem(i);
            if (it != null) {
                v.addElement(it);
            }
        }
        return v;
    }

    /** The server the player is logged into. */
    public final int getServerId() {
        return ServerInfo.selectedSubId;
    }

    /** The unit that stands for this player on the map (the player itself when it is not there). */
    public final MapObject getMainUnit() {
        MapObject m = ActionDispatcher2.getSession(this.objectId);
        // Falls back to this player when the session has no unit with this object id.
        return m == null ? this : m;
    }

    public final boolean hasGuild() {
        return !MathUtil.isEmpty(getTag());
    }

    public final boolean hasClan() {
        return getNationId() > 0;
    }

    public final boolean hasSpouse() {
        // marriageId -1 with an empty spouse name means no spouse.
        return this.marriageId >= 0 || !MathUtil.isEmpty(this.spouse);
    }

    /** The skills of a player of one kind. */
    public static Vector listSkills(Player4 owner, byte kind) {
        return filterSkills(owner == null ? null : owner.skills, kind);
    }

    /** The icon of an item as the player sees it: greyed out when the player cannot use it. */
    public static Sprite iconFor(Player4 player, Item3 item) {
        if (item == null) {
            return null;
        }
        Sprite icon = Sprite.load(item.category, false);
        // Without a player the icon is never faded.
        if (icon != null && player != null && !Item3.checkRequirements(player, item, null)) {
            icon.setFaded(true);
        }
        return icon;
    }

    /** Applies a use-item reply to the player: the item, buff, HP/MP and currency changes. */
    public final void applyPacket(Packet packet) {
        PacketFactory.readPlayerStatus(packet);
        refreshState();
    }

    /** The worn items of a reply: a count, then each item (it goes to its useType slot). */
    public final void readEquipment(Packet packet) {
        if (this.inventory == null) {
            // The inventory is made on first use.
            this.inventory = new Inventory(this);
        }
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            this.inventory.addItem(Item3.parsePacket(packet));
        }
    }

    /** The profile part of the player data: the map record of the player. */
    public final void readProfile(Packet packet) {
        readInfo(packet, this);
    }

    /** A bought item of group 40100 joins the player's items. */
    public final void addShopItem(ShopItem item) {
        if (item == null) {
            return;
        }
        if (this.inventory == null) {
            this.inventory = new Inventory(this);
        }
        Item3 it = item.copy();
        // The copy gets useType -1 before it is added; the shop item itself is left as it is.
        it.useType = -1;
        this.inventory.addItem(it);
    }

    /** A bought item of group 40200 uses up one of the player's items of the same code. */
    public final void removeShopItem(ShopItem item) {
        Item3 have;
        if (item == null || this.inventory == null || (have = this.inventory.findItemByCode(item.code)) == null) {
            return;
        }
        // One unit is used up from the slot of the first item found with that code.
        this.inventory.consume(have.useType, 1);
    }

    /**
     * The durability of a bracelet or amulet (slots 8 and 10): raised by the durability bonus
     * (power 142) of the other worn items and of the buffs, never by the item itself.
     */
    public final int getEnhancedValue(int base, short slot) {
        int percent = getStatBonus(142, false);
        for (int i = 0; this.inventory != null && i < Inventory.BAG_START; i++) {
            Item3 it;
            // The item in the slot asked about is skipped, so it never raises its own durability.
            if (i != slot && (it = this.inventory.getItem(i)) != null) {
                percent += it.sumEffectFor(142);
            }
        }
        if (percent > 0) {
            // Base 100 with a 15% durability bonus gives 115. A negative total leaves the base
            // unchanged.
            base += base * percent / 100;
        }
        return base;
    }

    /**
     * The player's own record: the map unit, then its current HP and MP, and the money it holds
     * (KNB, Lá, Bạc: stats 11 to 13), which no other block of the scene data carries, its five
     * attributes as the stat reply 11003 reads them (a card of another player shows them), and
     * the spouse's id (-1: none) and name, which the divorce, the spouse's teleport and the
     * friends' rows (" Bạn đời") compare and show.
     */
    public static void readInfo(Packet packet, Player4 player) {
        MapObject.load(packet, player);
        // getTier reads the player's own class from the field (MapObject.isPlaceable): it is the
        // one packed in his sprite code, bits 3-6, as for any other unit
        player.setTier((byte) ((player.getTemplateId() >> 3) & 15));
        // The reads must keep the order of the packet: HP, MP, then the three currencies.
        player.health = packet.readInt();
        player.mana = packet.readInt();
        player.ironGoal = packet.readInt();
        player.battleLog = packet.readInt();
        player.taskIds = packet.readInt();
        // The attributes arrive as strength, agility, intellect, constitution, perception, which
        // is not the order of the fields or of stat codes 6 to 10.
        player.strength = packet.readShort();
        player.agility = packet.readShort();
        player.intellect = packet.readShort();
        player.constitution = packet.readShort();
        player.perception = packet.readShort();
        // -1 means no spouse; hasSpouse tests this id.
        player.marriageId = packet.readInt();
        player.spouseName = packet.readString();
    }
}
