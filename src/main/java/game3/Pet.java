/*
 * Models a pet unit as a Player4 subclass whose stats come from a full server record (readFrom,
 * reached through read, load, activate and activateWith), from a shorter summary record (readNew),
 * or from its bag item alone (build, via collectPets). getStat derives the displayed stats from
 * the pet's base values plus its own bonuses and, for most of them, percentage bonuses lent by a
 * player owner, and passes other ids to Player4. State flag 32 marks a pet whose full record was
 * fetched, so activate and activateWith skip the server after one success. The flags bit set
 * drives the trait checks and the text built by describeFlags, describeFull and describeBrief.
 */
package game3;

import java.util.Vector;

public final class Pet extends Player4 {
    /**
     * The unit the pet follows; may be null (load builds an ownerless pet), in which case no owner
     * bonuses apply and readFrom leaves the position alone.
     */
    public Player4 owner;
    /**
     * The bag item this pet came from; activate and rename refuse a pet without it, and rename
     * writes the new name back to it.
     */
    public Item3 itemData;
    public short slotIndex;
    public long expireTime;

    /**
     * Bit set of innate traits tested by hasFlag; describeFlags reads bits 1 to 30 and prints
     * nothing when the value is zero or negative.
     */
    public int flags;
    private byte level;
    public byte state;
    private short baseAttack;
    public byte tier;

    public String label;
    private String talentFirst;
    private String talentSecond;
    private byte attackType;

    /**
     * Two entries set by cinitclone: limits[0] picks the currency named in the rename prompt and
     * limits[1] is the amount, so rename needs cinitclone to have run and clears not to have run
     * since.
     */
    public static int[] limits;

    public byte growth;
    public byte enlightenment;
    public byte quality;

    public int count;

    public byte requiredLevel;
    public int weight;
    public short hpBase;
    public short mpBase;
    public short[] skillIds;
    public short extra;
    /**
     * When positive, isActive reports false while ActionDispatcher2.lacksEffect holds for the
     * owner, whatever the deadline.
     */
    public byte lockTimer;
    /**
     * These four reach computeStatWith as its minValue argument from getStat cases 29, 30, 43 and
     * 44, and so become the second MathUtil.clamp argument.
     */
    public int bonusHp;
    public int bonusMp;
    public int bonusAttack;
    public int bonusDefense;
    /** The object id of the unit the pet belongs to. */
    public int ownerId;
    /**
     * Upper bound for the five attributes and for attack and defense in getStat.
     */
    private static final short MAX_STAT = Short.MAX_VALUE;
    /**
     * Outer cap on stats 73 and 74, applied after computeStatWith has already capped them at
     * 1000000.
     */
    private static final int THRESHOLD = 99999999;

    static {
        Static.regClass(31);
        // Fills limits as soon as the class loads, before any rename can read it.
        cinitclone();
    }

    public Pet(Player4 owner) {
        setType((byte) 4);
        this.owner = owner;
    }

    /**
     * Maps attackType 0 and 2 to 1 and any other value to 0; attackType is filled only by readFrom
     * and readNew.
     */
    public final byte attackTier() {
        return (this.attackType == 0 || this.attackType == 2) ? (byte) 1 : (byte) 0;
    }

    /**
     * Parses the full pet record in fixed wire order into an existing pet, so moving any read
     * shifts every later field. The first byte is a signed status: a negative value is returned
     * unchanged with the pet untouched, otherwise it becomes the objectId, which therefore lies in
     * 0..127. Returns -1 for a null pet without reading anything, and 0 on success.
     */
    public static int readFrom(Packet p, Pet pet) {
        if (pet == null)
            return -1;
        byte code = p.readByte();
        if (code < 0)
            return code;
        pet.objectId = code;
        pet.name = p.readString();
        pet.requiredLevel = p.readByte();
        pet.setStrength(pet.requiredLevel);     // its level (stat 106), which its bag item keeps when called back
        pet.weight = p.readInt();
        pet.statA = p.readInt();
        pet.statB = p.readInt();
        pet.statC = p.readInt();
        pet.statD = p.readInt();
        pet.statE = p.readInt();
        pet.strength = p.readShort();
        pet.constitution = p.readShort();
        pet.agility = p.readShort();
        pet.intellect = p.readShort();
        pet.perception = p.readShort();
        pet.growth = p.readByte();
        pet.enlightenment = p.readByte();
        pet.rank = p.readByte();
        pet.tier = p.readByte();
        // The packet holds the remaining lifetime in milliseconds, which is turned into an
        // absolute local deadline here. It is then compared against System.currentTimeMillis in
        // isActive and getLifespan.
        pet.expireTime = System.currentTimeMillis() + p.readLong();
        pet.baseAttack = p.readShort();
        pet.attackType = p.readByte();
        pet.hpBase = p.readShort();
        pet.mpBase = p.readShort();
        pet.level = p.readByte();
        pet.kind = p.readByte();
        pet.quality = p.readByte();
        // The skill list is prefixed by a single count byte, followed by that many shorts.
        byte skillCount = p.readByte();
        pet.skillIds = new short[skillCount];
        for (int i = 0; i < skillCount; i++) {
            pet.skillIds[i] = p.readShort();
        }
        pet.extra = p.readShort();
        pet.skills = PacketFactory.readPlayerList(p, false);
        pet.lockTimer = p.readByte();
        pet.flags = p.readInt();
        // Starts the pet on its owner's pixel position so it appears beside the owner; an
        // ownerless pet keeps where it was.
        if (pet.owner != null)
            pet.setPixelPosition(pet.owner.pixelX, pet.owner.pixelY);
        return 0;
    }

    /**
     * Parses the shorter summary layout into a new pet: int id, short type, name, kind, quality,
     * attack type, five attributes, growth, enlightenment, two talent names, weight and flags.
     * Only this reader fills the talent names that describeFull and describeBrief print; expiry,
     * skills and base attack keep their defaults.
     */
    public static Pet readNew(Packet p, Player4 owner) {
        Pet pet = new Pet(owner);
        Packet p2 = p;
        Pet pet2 = pet;
        pet2.objectId = p2.readInt();
        pet2.setType((byte) p2.readShort());
        pet2.name = p2.readString();
        pet2.kind = p2.readByte();
        pet2.quality = p2.readByte();
        pet2.attackType = p2.readByte();
        pet2.strength = p2.readShort();
        pet2.constitution = p2.readShort();
        pet2.agility = p2.readShort();
        pet2.intellect = p2.readShort();
        pet2.perception = p2.readShort();
        pet2.growth = p2.readByte();
        pet2.enlightenment = p2.readByte();
        pet2.talentFirst = p2.readString();
        pet2.talentSecond = p2.readString();
        pet2.weight = p2.readInt();
        pet2.flags = p2.readInt();
        return 0 < 0 ? null : pet;
    }

    /**
     * Returns null when readFrom reports a negative code, so a caller sees either a fully read pet
     * or nothing. The owner is the unit the pet follows; only a player owner lends its bonuses.
     */
    public static Pet read(Packet p, MapObject owner) {
        // ownerId is taken from the MapObject itself, so it is filled even when owner stays null.
        Pet pet = new Pet(owner instanceof Player4 ? (Player4) owner : null);
        if (owner != null) {
            pet.ownerId = owner.objectId;
        }
        int result = readFrom(p, pet);
        return result < 0 ? null : pet;
    }

    /**
     * Reads a short placeholder record (signed byte id, name, sprite code) and returns a plain
     * MapObject of type 4 rather than a Pet; a negative id yields null. The object sits on the
     * cell under the given unit, which must not be null: a unit at pixel 100, 50 lands on cell 4,
     * 2 with 24-pixel cells.
     */
    public static MapObject readPlace(Packet p, MapObject unit) {
        byte id = p.readByte();
        if (id < 0)
            return null;
        MapObject obj = new MapObject((byte) 4);
        obj.objectId = id;
        obj.name = p.readString();
        obj.spriteCode = p.readInt();
        obj.setCellPosition(unit.pixelX / 24, unit.pixelY / 24);
        return obj;
    }

    /**
     * True when any bit of mask is set, so a multi-bit mask matches if just one of its traits is
     * present.
     */
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * For any id other than 1 whose bit is set in flags and whose category code is 26 the answer
     * is forced to false; every other case defers to Player4.
     */
    public final boolean isMp(int debuffId) {
        return (debuffId != 1 && hasFlag(debuffId) && GameData.getCategoryCodeFor(debuffId, true) == 26) ? false : super.isMp(debuffId);
    }

    /**
     * Forces true when the id, other than 1, is set in flags and either has category code 25 or
     * equals the mask of bit 30; otherwise Player4 decides.
     */
    public final boolean isMP(int debuffId) {
        return (debuffId != 1 && hasFlag(debuffId)
                && (GameData.getCategoryCodeFor(debuffId, true) == 25 || debuffId == GameData.toBitMask(30)))
                ? true
                : super.isMP(debuffId);
    }

    /**
     * Stat 83 is the pet's own tier, kept on the tier byte and clamped with the delta against 0
     * and 120; every other stat id is handled by Player4.
     */
    public final void setStat(int stat, int delta) {
        switch (stat) {
            case 83:
                this.tier = (byte) MathUtil.clamp(this.tier, delta, 0, 120);
                return;
            default:
                super.setStat(stat, delta);
        }
    }

    /**
     * Ids 6 to 10 are the five attributes run through computeStat; 29 and 30 build maximum HP and
     * MP from derived attributes and stat 106 before percentage bonuses; 43 and 44 both start from
     * baseAttack; 75, 76, 78 and 81 are always 0 for a pet; unknown ids go to Player4.
     */
    public final int getStat(int statId) {
        int result;

        switch (statId) {
            case 6:
                result = computeStat(this.strength, 1, 2, (byte) 1, 0, MAX_STAT, 92);
                break;
            case 7:
                result = computeStat(this.constitution, 3, 4, (byte) 1, 0, MAX_STAT, 93);
                break;
            case 8:
                result = computeStat(this.agility, 5, 6, (byte) 1, 0, MAX_STAT, 94);
                break;
            case 9:
                result = computeStat(this.intellect, 7, 8, (byte) 1, 0, MAX_STAT, 95);
                break;
            case 10:
                result = computeStat(this.perception, 9, 10, (byte) 1, 0, MAX_STAT, 96);
                break;
            case 29:
                // With derived constitution 20, strength 10, stat 106 at 5 and no flat bonus, the
                // base is 130 + 30 + 100 + 80 = 340, and a net 10 percent from id 12 and owner
                // privilege 90 makes 374 before clamping.
                result = computeStatWith(65 * this.getStat(7) / 10 + 3 * this.getStat(6) + 100 + 20 * (this.getStat(106) - 1),
                        this.bonusHp, 11, 12, (byte) 1, 1, 9999999, 90);
                break;

            case 30:
                // Intellect 12, perception 8 and stat 106 at 3 give 60 + 16 + 40 + 10 = 126 before
                // bonuses.
                result = computeStatWith(5 * this.getStat(9) + 2 * this.getStat(10) + 40 + 5 * (this.getStat(106) - 1),
                        this.bonusMp, 13, 14, (byte) 1, 1, 9999999, 91);
                break;

            case 32:
                result = attackType;
                break;

            case 35:
            case 77:
                // One is added to the level byte, so a stored 4 gives 5; MathUtil.clamp then
                // applies levelCap with bounds 1 and 99, and bonus 130 is added after the clamp.
                int currentLevel = this.level + 1;
                int clampedLevel = MathUtil.clamp(currentLevel, levelCap, 1, 99);
                result = clampedLevel + getBonus(1, 130);
                break;

            case 43:
                // Attack and defense share baseAttack and differ in bonus ids, in the value passed
                // (bonusAttack or bonusDefense) and in the lower bound, 0 here and 20 for defense;
                // privilege id 0 means the owner adds nothing.
                result = computeStatWith(this.baseAttack, this.bonusAttack, 54, 24, (byte) 1, 0, MAX_STAT, 0);
                break;

            case 44:
                result = computeStatWith(this.baseAttack, this.bonusDefense, 56, 26, (byte) 1, 20, MAX_STAT, 0);
                break;

            case 73:
                result = MathUtil.clamp(
                        computeStatWith(this.hpBase, 0, 0, 0, (byte) 1, 0, 1000000, 89),
                        0, 0, THRESHOLD);
                break;

            case 74:
                result = MathUtil.clamp(
                        computeStatWith(this.mpBase, 0, 0, 0, (byte) 1, 0, 1000000, 89),
                        0, 0, THRESHOLD);
                break;

            case 75:
            case 76:
            case 78:
            case 81:
                result = 0;
                break;

            case 82:
                result = this.quality;
                break;

            case 83:
                result = this.tier;
                break;

            default:
                result = super.getStat(statId);
                break;
        }
        return result;
    }

    // Always clamps to 0..32767; min and max are not used.
    private int computeStat(int base, int baseBonusId, int percentBonusId, byte multiplier,
            int min, int max, int privilegeId) {
        int baseValue = base + getBonus(1, baseBonusId);
        int percentBonus = getBonus(1, percentBonusId);

        if (this.owner != null)
            percentBonus += this.owner.getStatBonus(privilegeId, false) + this.owner.getBonus(1, privilegeId);

        if (percentBonus > 0)
            baseValue += baseValue * percentBonus / 100;

        return MathUtil.clamp(baseValue, 0, 0, MAX_STAT);
    }

    /**
     * Same scheme as computeStat, but owner bonuses are added only for a positive privilegeId, and
     * the final MathUtil.clamp takes minValue, extraType and maxValue from the caller instead of
     * fixed bounds.
     */
    private int computeStatWith(int baseStatValue, int minValue, int defaultBonusId,
            int modifiedBonusId, byte resourceType, int extraType, int maxValue,
            int privilegeId) {
        int baseValue = baseStatValue;
        int defaultBonus = baseStatValue + getBonus(1, defaultBonusId);
        int modifiedBonus = getBonus(1, modifiedBonusId);

        if (this.owner != null && privilegeId > 0)
            modifiedBonus += this.owner.getStatBonus(privilegeId, false)
                    + this.owner.getBonus(1, privilegeId);

        if (modifiedBonus > 0)
            defaultBonus += defaultBonus * modifiedBonus / 100;

        return MathUtil.clamp(defaultBonus, minValue, extraType, maxValue);
    }

    /**
     * Skips zero and negative values, so describeFull omits attributes that are not above zero.
     */
    private static void appendLine(String label, int value, StringBuffer sb) {
        if (value <= 0)
            return;
        sb.append(label).append(value).append("\n");
    }

    /**
     * Whole days left, truncated toward zero: 36 hours remaining gives 1, and an expired pet gives
     * 0 instead of a negative count.
     */
    public final int getLifespan() {
        int days = (int) ((this.expireTime - System.currentTimeMillis()) / 86400000L);
        return days < 0 ? 0 : days;
    }

    /**
     * The lock check runs first, so a locked pet whose owner lacks the effect is inactive even
     * before its deadline; otherwise it stays active until expireTime passes.
     */
    public final boolean isActive() {
        if (this.lockTimer > 0
                && this.owner != null
                && ActionDispatcher2.lacksEffect(this.owner))
            return false;

        return this.expireTime > System.currentTimeMillis();
    }

    /**
     * The local player's current pet and any pet already carrying state flag 32 return true at
     * once; otherwise the full record is requested by the item's useType, parsed by readFrom and
     * the state refreshed. The flag is set only after a successful parse, so a failed send, a
     * missing answer or a negative status lets the next call retry.
     */
    public static boolean activate(Pet pet) {
        if (pet == null || pet.itemData == null)
            return false;
        if (pet == ActionDispatcher2.player.getPet())
            return true;
        if (pet.hasStateFlag(32))
            return true;

        Packet request = PacketFactory.newLevelRequest(pet.itemData.useType);
        if (!PacketFactory.sendSimple(request))
            return false;

        Packet response = PacketFactory.getCurrentRequest();
        if (response == null)
            return false;

        if (Pet.readFrom(response, pet) < 0)
            return false;
        if (pet != null) {
            pet.refreshState();
        }
        pet.setStateFlag(true, 32);
        return true;
    }

    /**
     * Same fetch as activate, but the request is built from type and args, a null request fails,
     * and neither itemData nor the current-pet shortcut is checked.
     */
    public static boolean activateWith(Pet pet, int type, Object[] args) {
        if (pet == null)
            return false;
        if (pet.hasStateFlag(32))
            return true;

        Packet request = PacketFactory.createTypedValuesPacket(type, args);
        if (request == null)
            return false;
        if (!PacketFactory.sendSimple(request))
            return false;

        Packet response = PacketFactory.getCurrentRequest();
        if (response == null)
            return false;

        if (Pet.readFrom(response, pet) < 0)
            return false;
        if (pet != null) {
            pet.refreshState();
        }
        pet.setStateFlag(true, 32);
        return true;
    }

    /**
     * A bound item is refused with an error window. When limits[1] is positive the prompt shows
     * that amount in the currency of limits[0]; dialog result 20 cancels, and
     * ActionDispatcher2.scaleStats(limits) must pass MapObject.checkCost before the name form
     * opens. With limits[1] at zero or below the prompt string is empty and the whole cost step is
     * skipped.
     */
    public static boolean rename(Pet pet) {
        if (!ConnectCheck.checkReady())
            return false;
        if (pet == null)
            return false;
        if (pet == null || pet.itemData == null)
            return false;
        if (pet.itemData.isBound()) {
            Screen.createErrorWindow("Trân thú bày bán không thể sửa tên!");
            return false;
        }

        String cost;
        if (!MathUtil.isEmpty(cost = limits[1] <= 0 ? ""
                : ScreenUtil.fillPlaceholder("Sửa tên trân thú cần %U",
                        ColorText.colorize(MapObject.getCurrencyName(limits[0]) + limits[1], 16711680))
                        + "\n")) {
            if (Screen.runDialogWithIcon("Sửa tên trân thú ",
                    cost + "Tiếp tục không? ", 3) == 20)
                return false;

            int[] costs = ActionDispatcher2.scaleStats(limits);
            if (!MapObject.checkCost(costs[0], costs[1], costs[2], false))
                return false;
        }

        ActionForm form = ActionForm.createEditTraderNameForm(pet.name);
        Packet response = ActionForm.awaitDraft(form);
        if (response == null)
            return false;

        String newName = response.readString();
        if (MathUtil.isEmpty(newName))
            return false;

        Packet req = PacketFactory.newAccountNameRequest(pet.itemData.useType, newName);
        if (!PacketFactory.sendSimple(req))
            return false;

        Packet res = PacketFactory.getCurrentRequest();
        if (res == null)
            return false;

        // The answer carries three ints passed to MapObject.applyCostDelta; the pet and its item
        // take the new name only after that, so a failed send or missing answer leaves both names
        // unchanged.
        MapObject.applyCostDelta(res.readInt(), res.readInt(), res.readInt(), null);
        pet.name = newName;
        pet.itemData.name = newName;
        return true;
    }

    /**
     * Builds one Pet per bag item of itemType 32, scanning slot indexes 0 through slotCount
     * inclusive; returns null without a player or inventory and an empty Vector when no such item
     * exists.
     */
    public static Vector collectPets(Player4 player) {
        if (player == null)
            return null;

        Inventory inv = player.inventory;
        if (inv == null)
            return null;

        Vector pets = new Vector();
        int slotCount = inv.slotCount;
        int i = 0;

        for (; i <= slotCount; i++) {
            Item3 item = inv.getItem(i);
            if (item != null) {
                if (item.itemType == 32) {
                    Pet pet = null;

                    Item3 item2 = item;
                    Player4 player2 = player;
                    if (item == null)
                        pet = null;
                    else {
                        Pet pet2 = null;

                        // For the local player an item of useType 1 reuses the live pet from
                        // getPet instead of a copy, so its fetched stats and state flags carry
                        // into the list; every other item gets a fresh pet from build.
                        if (item2.useType == 1) {
                            if (player2 == ActionDispatcher2.player && player2.getPet() != null)
                                pet2 = (Pet) player2.getPet();
                            else
                                pet2 = build(item2, player2);
                        } else
                            pet2 = build(item2, player2);

                        // Both paths link the pet to its item, which activate and rename require.
                        pet2.itemData = item2;
                        pet = pet2;
                    }

                    pets.addElement(pet);
                }
            }
        }
        return pets;
    }

    /**
     * Seeds a pet from its bag item alone: name, requiredLevel (also passed to setStrength),
     * weight, quality and a sprite; everything else keeps defaults until activate fetches the full
     * record.
     */
    private static Pet build(Item3 item, Player4 owner) {
        Pet pet = new Pet(owner);
        Pet pet2 = pet;
        pet2.name = item.name;
        pet2.requiredLevel = item.requiredLevel;
        pet2.setStrength(item.requiredLevel);
        pet2.weight = item.weight;
        pet2.quality = item.quality;
        pet2.sprite = pet2.createSprite(false);
        return pet2;
    }

    /**
     * Lists the names of set trait bits 1 to 30, joined by ", " when compact or by newlines
     * otherwise. Only a compact call with positive maxLines is cut short: once maxLines names are
     * written, "..." is appended with no separator, so bits 1, 4, 7 and 9 with maxLines 3 give
     * three names then "...". detailed appends ": " and the debuff name and colours names green,
     * except those of category code 30.
     */
    public final String describeFlags(boolean compact, int maxLines, boolean detailed) {
        String separator = compact ? ", " : "\n";
        StringBuffer desc = new StringBuffer();

        if (this.flags > 0) {
            int count = 0;

            for (int i = 1; i <= 30; i++) {
                if (this.hasFlag(GameData.toBitMask(i))) {
                    if (compact && maxLines > 0 && count >= maxLines) {
                        desc.append("...");
                        break;
                    }

                    String suffix = "";
                    if (detailed)
                        suffix = ": " + GameData.getDebuffName(i);

                    if (GameData.getCategoryCode(i) == 30) {
                        if (count > 0)
                            desc.append(separator);
                        desc.append(GameData.getBuffName(i)).append(suffix);
                    } else if (detailed) {
                        if (count > 0)
                            desc.append(separator);
                        desc.append(ColorText.colorize(GameData.getBuffName(i), 0x00FF00))
                                .append(suffix);
                    } else {
                        if (count > 0)
                            desc.append(separator);
                        desc.append(GameData.getBuffName(i)).append(suffix);
                    }

                    count++;
                }
            }
        }

        return desc.toString();
    }

    /**
     * Multi-line detail text: quality in its grade colour, attack type, name, kind, the positive
     * attributes, growth and enlightenment as star ratings, the two talents, then at most three
     * detailed trait names. The trait heading is added only when some trait exists; otherwise the
     * empty trait text is appended as is.
     */
    public final String describeFull() {
        StringBuffer sb = new StringBuffer();
        sb.append("Phẩm chất: ")
                .append(ColorText.colorize(
                        GameData.getGradeName(this.quality, true),
                        GameData.getQualityColor((int) quality)))
                .append("\n");

        sb.append("Loại tấn công: ")
                .append(GameData.getAttackTypeName(attackType))
                .append("\n");

        sb.append("Tên: ").append(this.name).append("\n");
        sb.append("Loại: ").append(GameData.getJobName(this.kind)).append("\n");
        appendLine("Sức Mạnh: ", this.strength, sb);
        appendLine("Thể Lực: ", this.constitution, sb);
        appendLine("Nhanh Nhẹn: ", this.agility, sb);
        appendLine("Trí Lực: ", this.intellect, sb);
        appendLine("Cảm Trí: ", this.perception, sb);

        sb.append("Trưởng Thành: ")
                .append(ActionDispatcher2.starRating(this.growth))
                .append("\n");
        sb.append("Lĩnh Ngộ: ")
                .append(ActionDispatcher2.starRating(this.enlightenment))
                .append("\n");
        sb.append("Kĩ năng thiên phú: ")
                .append(talentFirst).append(",").append(talentSecond)
                .append("\n");

        String s;
        if (!MathUtil.isEmpty(s = describeFlags(true, 3, true)))
            s = "Trạng thái bẩm sinh  : \n" + s;

        sb.append(s);
        return sb.toString();
    }

    /**
     * Shorter text with name, kind, talents and every trait name on one line, uncoloured and
     * without debuff names, since maxLines 0 turns off the cut-off.
     */
    public final String describeBrief() {
        StringBuffer sb = new StringBuffer();

        sb.append("Tên: ").append(this.name).append("\n");
        sb.append("Loại: ").append(GameData.getJobName(this.kind)).append("\n");
        sb.append("Kĩ năng thiên phú: ")
                .append(talentFirst).append(",").append(talentSecond)
                .append("\n");

        String s;
        if (!MathUtil.isEmpty(s = describeFlags(true, 0, false)))
            s = "Trạng thái bẩm sinh : " + s;

        sb.append(s);
        return sb.toString();
    }

    /**
     * The bit-30 trait alone is enough; otherwise Player4 decides.
     */
    public final boolean hasSpecialEffect() {
        return this.hasFlag(GameData.toBitMask(30)) ? true : super.hasSpecialEffect();
    }

    /**
     * Requests a pet by item id with packet 15514. The answer's leading status byte is consumed
     * here: a negative status shows the string that follows as an error and returns null;
     * otherwise readFrom parses the rest, starting at its own code byte, into a new ownerless pet.
     */
    public static Pet load(int itemId) {
        Packet req = new Packet(15514);
        req.writeInt(itemId);

        if (!PacketFactory.sendSimple(req))
            return null;

        Packet res = PacketFactory.getCurrentRequest();
        if (res == null)
            return null;

        byte status = res.readByte();
        if (status < 0) {
            Screen.createErrorWindow(res.readString());
            return null;
        }

        Pet pet = new Pet(null);
        Pet.readFrom(res, pet);
        return pet;
    }

    /** The VIP level needed to send the pet into battle: its required level field. */
    public final int getRequiredVip() {
        return this.requiredLevel;
    }

    /**
     * Makes the pet follow its owner on the map, or stop following when it already does. Returns
     * false for a pet without an owner.
     */
    public static boolean requestDismiss(Pet pet) {
        if (pet == null || pet.owner == null) {
            return false;
        }
        if (pet.owner.getPet() == pet) {
            pet.owner.setParent(null);
        } else {
            // Placing the pet on the owner and refreshing its sprite before attaching it makes it
            // appear beside the owner instead of at an old position.
            pet.setPixelPosition(pet.owner.pixelX, pet.owner.pixelY);
            pet.refreshSpriteState();
            pet.owner.setParent(pet);
        }
        // The owner's tree is refreshed in both branches so the attach or detach takes effect.
        pet.owner.refreshTree();
        return true;
    }

    /**
     * Restores limits to its class-load values; the static block calls it once.
     */
    public static void cinitclone() {
        limits = new int[] { 12, 50 };
    }

    /**
     * After this, rename must not run until cinitclone sets limits again.
     */
    public static void clears() {
        limits = null;
    }
}
