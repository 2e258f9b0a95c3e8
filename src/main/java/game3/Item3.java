/*
 * Holds one game item's data and turns it into display text. Fields come from a compact stream
 * record (readFrom, fromPacket) or from a full packet: decodeFull runs decodeHeader for per-copy
 * state, then decodeDetails, which reads itemType, picks a layout through getKind, and calls
 * decodeStats for kinds 1 and 2. The text builders (getFullDescription, buildCompareText,
 * getAdditionalText, getCombinedEffectText, getSetBonusText) read the shared fields. They scale
 * each effect value through calcEnhancedValue, which adds a star bonus only when the item is
 * locked and the effect type is not listed in isNotSpecialCode. requestDetails and
 * requestDetailsFrom fetch missing details once, then set flag 1024 so later calls skip the
 * network.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// 物品类

public class Item3 {

    /**
     * Sets defaults that the predicates depend on. useType -1 fails isEquipSlotType, flags 0
     * clears every bit test, the empty strings pass MathUtil.isEmpty, and expireTime -1 makes
     * isExpired return false.
     */
    public Item3() {
        useType = -1;
        flags = 0;
        name = "";
        note = "";
        mergeSkill = "";
        expireTime = -1L;
    }


    /**
     * Reads gemCount as an unsigned set id. The mask turns a packet byte of -56 into 200, so any
     * nonzero byte gives an id from 1 to 255. isSetEquipped, getSetBonusText and getAttribute(10)
     * all use this value.
     */
    public final int getSetId() {
        return ((int) (gemCount & 0xff));
    }


    /**
     * Applies the same unsigned mask to accuracy, so a byte of -1 shows as 255 in descriptions,
     * comparisons and getAttribute(4).
     */
    private int getAccuracy() {
        return ((int) (accuracy & 0xff));
    }


    // Maps the raw item type onto its display/decoding kind (1..6)
    public final byte getKind() {
        // Checks run in order: 32 gives 3, 30 gives 6, and 25, 29 or 33 give 5. Types 13 to 24
        // then fall to the final return 1. Types 26 to 28 and 31 give 4, 34 gives 1, and
        // everything else gives 2, including 0 to 12, 35 and up, and negatives. Example: itemType
        // 12 gives 2 and itemType 20 gives 1.
        if (itemType == 32) {
            return 3;
        }
        if (itemType == 30) {
            return 6;
        }
        if (itemType == 25 || itemType == 29 || itemType == 33) {
            return 5;
        }
        // Types outside 13 to 24 enter this branch. Inside it, 26 to 28 and 31 skip the inner
        // tests and reach return 4, and only 34 or other types return from the innermost test.
        if (itemType < 13 || itemType > 24) {
            if (itemType < 26 || itemType > 28) {
                if (itemType != 31) {
                    if (itemType == 34) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
            return 4;
        }
        return 1;
    }


    /**
     * Returns the raw price when there is no player or the item is not in a worn slot (useType 0
     * to 29). getFullDescription shows this result as the maximum durability.
     */
    public final int getPriceFor(Player4 player) {
        int base = price;
        if (player == null) {
            return base;
        }
        if (!isEquipSlotType()) {
            return base;
        }
        // useType 8 and 10 take their value from the player instead of the percentage bonus below.
        if (useType == 8 || useType == 10) {
            return player.getEnhancedValue(base, useType);
        }
        int bonusTotal;
        // The two player bonuses are summed, and only a positive total is applied. Integer
        // division truncates: price 200 with total 15 gives 200 + 30 = 230, while price 10 with
        // total 15 gives 10 + 1 = 11.
        if ((bonusTotal = player.getBonus(1, 142) + player.getStatBonus(142, false)) > 0) {
            base += base * bonusTotal / 100;
        }
        return base;
    }


    public int getDuration() {
        return duration;
    }


    public int getNumberDecimals() {
        return 2;
    }


    /**
     * Only the item's own mergeSkill string counts here. hasLinkedMergeSkill extends the check to
     * linked inventory slots.
     */
    private boolean hasMergeSkill() {
        return !MathUtil.isEmpty(mergeSkill);
    }


    /**
     * Returns true when this item has a merge skill. Otherwise it asks Inventory for the slots
     * linked to this itemType and checks the local player's items in those slots, returning true
     * on the first one with a merge skill. Null or empty slot lists, a missing local player or
     * inventory, and empty slots all lead to false.
     */
    public final boolean hasLinkedMergeSkill() {
        Player4 player;
        byte[] slots;
        if (hasMergeSkill()) {
            return true;
        }
        if ((slots = Inventory.getLinkedSlots(itemType)) != null && slots.length > 0 && (player = ActionDispatcher2.player) != null && player.inventory != null) {
            for (int i = 0; i < slots.length; i++) {
                Item3 item;
                if ((item = player.inventory.getItem(slots[i])) != null && item.hasMergeSkill()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Reads the per-copy header in a fixed order: short grade, short durability, byte
     * enhanceLevel, unsigned byte gemId, short gemLevel, short useType, byte flags, then an expiry
     * only when flag bit 1 is set. The order must match the sender exactly, because decodeDetails
     * continues from where this stops. A null item returns without reading anything.
     */
    protected static void decodeHeader(Item3 item, Packet packet) {
        if (item == null) {
            return;
        }
        item.grade = packet.readShort();
        item.durability = packet.readShort();
        item.enhanceLevel = packet.readByte();
        item.gemId = MathUtil.unsignedByte(packet.readByte());
        item.gemLevel = packet.readShort();
        item.useType = packet.readShort();
        // Only the low eight bits come from the packet. A negative byte is sign-extended, so it
        // also sets every bit above the eighth, such as 256, 1024, 2048 and 4096.
        item.flags = ((short) packet.readByte());
        if (item.isTimed()) {
            // For useType 17 the remaining minutes arrive as a full int. Every other timed item
            // sends an unsigned short.
            if (item.useType == 17) {
                item.setExpireMinutes(packet.readInt());
                return;
            }
            // The mask keeps the short unsigned, so the largest expiry is 65535 minutes and a raw
            // -1 means 65535, not a past time.
            item.setExpireMinutes(packet.readShort() & 0xffff);
        }
    }


    /**
     * Stores an absolute deadline in milliseconds. The long arithmetic keeps large counts from
     * overflowing: 90 minutes adds 5,400,000 ms. A negative count from the int form puts the
     * deadline in the past, so isExpired reports true at once.
     */
    public final void setExpireMinutes(int minutes) {
        this.expireTime = System.currentTimeMillis() + 1L * minutes * 60000L;
    }


    /**
     * Reads the compact record: unsigned short code, byte grade, UTF name, unsigned byte category
     * and byte quality. Every other field keeps its constructor default, so useType stays -1 and
     * itemType stays 0.
     */
    public static Item3 readFrom(DataInputStream stream) throws IOException {
        Item3 item;
        item = new Item3();
        item.code = stream.readShort() & 0xffff;
        item.grade = stream.readByte();
        item.name = stream.readUTF();
        item.category = MathUtil.unsignedByte(stream.readByte());
        item.quality = stream.readByte();
        return item;
    }


    /**
     * Uses the same compact layout as readFrom but from a Packet, and also reads itemType and
     * useType at the end, so getKind and isEquipSlotType work on the result.
     */
    public static Item3 fromPacket(Packet packet) {
        Item3 item;
        item = new Item3();
        item.code = packet.readShort() & 0xffff;
        item.grade = packet.readByte();
        item.name = packet.readUTF();
        item.category = MathUtil.unsignedByte(packet.readByte());
        item.quality = packet.readByte();
        item.itemType = packet.readByte();
        item.useType = packet.readShort();
        return item;
    }


    /**
     * Builds a fresh item and fills it through decodeFull. Because decodeFull swallows errors, a
     * short packet yields a partly filled item, never an exception.
     */
    public static Item3 parsePacket(Packet packet) {
        Item3 item;
        item = new Item3();
        decodeFull(item, packet);
        return item;
    }


    /**
     * The header must be read before the details, since both read the same packet in sequence. Any
     * exception, such as reading past the end, is dropped here, leaving whatever fields were
     * already set.
     */
    public static void decodeFull(Item3 item, Packet packet) {
        try {
            decodeHeader(item, packet);
            decodeDetails(item, packet);
        } catch (Exception e) {
        }
    }


    /**
     * itemType is read first because getKind depends on it alone, and the kind decides which
     * layout follows. Kind 3 has its own short layout. Every other kind shares a prefix (code,
     * name, category, note, quality, autoLockFlag, stackCount) followed by a kind-specific tail.
     */
    public static void decodeDetails(Item3 item, Packet packet) {
        byte kind;
        if (item == null) {
            return;
        }
        item.itemType = packet.readByte();
        if ((kind = item.getKind()) == 3) {
            // The kind 3 layout carries no code field, so the code is fixed at 24. Kind 3 also has
            // no stackCount, mpCost, price or duration, so those keep their previous values.
            item.code = 24;
            item.name = packet.readUTF();
            item.category = MathUtil.unsignedByte(packet.readByte());
            item.note = packet.readUTF();
            item.quality = packet.readByte();
            item.autoLockFlag = packet.readByte();
            item.weight = packet.readShort();
            item.requiredLevel = packet.readByte();
            item.vipLevel = packet.readByte();
            return;
        }
        // The mask reads the code as unsigned, so codes from 32768 to 65535, including the 40000
        // to 42005 values the isCode methods test, come out positive.
        item.code = packet.readShort() & 0xffff;
        item.name = packet.readUTF();
        item.category = MathUtil.unsignedByte(packet.readByte());
        item.note = packet.readUTF();
        item.quality = packet.readByte();
        item.autoLockFlag = packet.readByte();
        item.stackCount = packet.readByte();
        switch (kind) {
            // Kind 1 reads accuracy after the stat block, which kind 2 does not. decodeStats also
            // reads the weapon attack fields for kind 1 only.
            case 1: {
                item.weight = packet.readShort();
                item.mpCost = packet.readShort() & 0xffff;
                // price is a single unsigned byte, so it always lies from 0 to 255 after decoding.
                item.price = MathUtil.unsignedByte(packet.readByte());
                item.duration = packet.readInt();
                item.socketSlots = packet.readByte();
                item.gemCount = packet.readByte();
                item.requiredLevel = packet.readByte();
                item.reqStrength = packet.readShort();
                item.reqVitality = packet.readShort();
                item.reqAgility = packet.readShort();
                item.reqWisdom = packet.readShort();
                item.reqSpirit = packet.readShort();
                decodeStats(item, packet);
                item.accuracy = packet.readByte();
                item.vipLevel = packet.readByte();
                return;
            }
            case 2: {
                item.weight = packet.readShort();
                item.mpCost = packet.readShort() & 0xffff;
                item.price = MathUtil.unsignedByte(packet.readByte());
                item.duration = packet.readInt();
                item.socketSlots = packet.readByte();
                item.gemCount = packet.readByte();
                item.requiredLevel = packet.readByte();
                item.reqStrength = packet.readShort();
                item.reqVitality = packet.readShort();
                item.reqAgility = packet.readShort();
                item.reqWisdom = packet.readShort();
                item.reqSpirit = packet.readShort();
                decodeStats(item, packet);
                // Only itemType 12 carries the three extra int values. For other kind 2 types the
                // packet goes straight to vipLevel.
                if (item.itemType == 12) {
                    item.comboBonus1 = packet.readInt();
                    item.comboBonus2 = packet.readInt();
                    item.comboBonus3 = packet.readInt();
                }
                item.vipLevel = packet.readByte();
                return;
            }
            // Kind 4 reads no weight or attribute requirements and reads only two effect slots. It
            // adds extendRounds and range, which getFullDescription shows only for this kind.
            case 4: {
                item.requiredLevel = packet.readByte();
                item.mpCost = packet.readShort() & 0xffff;
                item.price = MathUtil.unsignedByte(packet.readByte());
                item.duration = packet.readInt();
                item.extendRounds = packet.readByte();
                item.range = packet.readByte();
                item.effect1Type = MathUtil.unsignedByte(packet.readByte());
                item.effect1Value = packet.readShort();
                item.effect2Type = MathUtil.unsignedByte(packet.readByte());
                item.effect2Value = packet.readShort();
                item.vipLevel = packet.readByte();
                return;
            }
            // getKind never returns 7, so in practice this branch reads the duration for kind 5.
            case 5:
            case 7: {
                item.duration = packet.readInt();
                return;
            }
            // Kind 6 adds one effect pair after the duration. The other effect slots keep their
            // previous values.
            case 6: {
                item.duration = packet.readInt();
                item.effect1Type = MathUtil.unsignedByte(packet.readByte());
                item.effect1Value = packet.readShort();
                return;
            }
            // Unmatched kinds read nothing past stackCount. getKind only returns 1 to 6, and kind
            // 3 returned earlier.
            default:
                return;
        }
    }


    /**
     * Reads the shared stat block in a fixed order: three defenses, three effect type and value
     * pairs, the merge skill UTF, two lock effect pairs, the weapon block for kind 1 only, then
     * starMax and starLevel. Effect types are unsigned bytes from 0 to 255. This method must run
     * after itemType is set, because kind is taken from it.
     */
    private static void decodeStats(Item3 item, Packet packet) {
        byte kind = item.getKind();
        item.slashDefense = packet.readShort();
        item.pierceDefense = packet.readShort();
        item.magicDefense = packet.readShort();
        item.effect1Type = MathUtil.unsignedByte(packet.readByte());
        item.effect1Value = packet.readShort();
        item.effect2Type = MathUtil.unsignedByte(packet.readByte());
        item.effect2Value = packet.readShort();
        item.effect3Type = MathUtil.unsignedByte(packet.readByte());
        item.effect3Value = packet.readShort();
        item.mergeSkill = packet.readUTF();
        item.lockEffect1Type = MathUtil.unsignedByte(packet.readByte());
        item.lockEffect1Value = packet.readShort();
        item.lockEffect2Type = MathUtil.unsignedByte(packet.readByte());
        item.lockEffect2Value = packet.readShort();
        if (kind == 1) {
            item.hitBonus = packet.readByte();
            item.attackTimes = packet.readByte();
            item.minAttack = packet.readShort();
            item.maxAttack = packet.readShort();
        }
        item.starMax = packet.readByte();
        item.starLevel = packet.readByte();
    }


    /**
     * Reads ten shorts, a value and an extra for each of the five effect slots. It reads no types,
     * so the types must already be set by an earlier decode. The extras only reach text through
     * formatDiffWithFlags in buildCompareText.
     */
    public static void decodeStatBlock(Item3 item, Packet packet) {
        item.effect1Value = packet.readShort();
        item.effect1Extra = packet.readShort();
        item.effect2Value = packet.readShort();
        item.effect2Extra = packet.readShort();
        item.effect3Value = packet.readShort();
        item.effect3Extra = packet.readShort();
        item.lockEffect1Value = packet.readShort();
        item.lockEffect1Extra = packet.readShort();
        item.lockEffect2Value = packet.readShort();
        item.lockEffect2Extra = packet.readShort();
    }


    /**
     * Copies the definition fields to the target. It leaves grade, useType, flags and expireTime
     * alone (copyBase handles those), and attributes is copied by neither method. Strings are
     * assigned as references.
     */
    public final void copyTo(Item3 item) {
        item.durability = this.durability;
        item.enhanceLevel = this.enhanceLevel;
        item.gemId = this.gemId;
        item.gemLevel = this.gemLevel;
        item.code = this.code;
        item.name = this.name;
        item.weight = this.weight;
        item.category = this.category;
        item.note = this.note;
        item.itemType = this.itemType;
        item.quality = this.quality;
        item.requiredLevel = this.requiredLevel;
        item.reqStrength = this.reqStrength;
        item.reqVitality = this.reqVitality;
        item.reqAgility = this.reqAgility;
        item.reqWisdom = this.reqWisdom;
        item.reqSpirit = this.reqSpirit;
        item.hitBonus = this.hitBonus;
        item.attackTimes = this.attackTimes;
        item.minAttack = this.minAttack;
        item.maxAttack = this.maxAttack;
        item.slashDefense = this.slashDefense;
        item.pierceDefense = this.pierceDefense;
        item.magicDefense = this.magicDefense;
        item.accuracy = this.accuracy;
        item.extendRounds = this.extendRounds;
        item.range = this.range;
        copyEffectsTo(item);
        item.mergeSkill = this.mergeSkill;
        item.mpCost = this.mpCost;
        item.price = this.price;
        item.duration = this.duration;
        item.autoLockFlag = this.autoLockFlag;
        item.stackCount = this.stackCount;
        item.socketSlots = this.socketSlots;
        item.gemCount = this.gemCount;
        item.bonusA = this.bonusA;
        item.bonusB = this.bonusB;
        item.comboBonus1 = this.comboBonus1;
        item.comboBonus2 = this.comboBonus2;
        item.comboBonus3 = this.comboBonus3;
        item.vipLevel = this.vipLevel;
        item.starMax = this.starMax;
        item.starLevel = this.starLevel;
    }


    /**
     * Copies all five slots' type, value and extra together, so a slot's triple stays consistent
     * on the target.
     */
    public final void copyEffectsTo(Item3 item) {
        item.effect1Type = this.effect1Type;
        item.effect1Value = this.effect1Value;
        item.effect1Extra = this.effect1Extra;
        item.effect2Type = this.effect2Type;
        item.effect2Value = this.effect2Value;
        item.effect2Extra = this.effect2Extra;
        item.effect3Type = this.effect3Type;
        item.effect3Value = this.effect3Value;
        item.effect3Extra = this.effect3Extra;
        item.lockEffect1Type = this.lockEffect1Type;
        item.lockEffect1Value = this.lockEffect1Value;
        item.lockEffect1Extra = this.lockEffect1Extra;
        item.lockEffect2Type = this.lockEffect2Type;
        item.lockEffect2Value = this.lockEffect2Value;
        item.lockEffect2Extra = this.lockEffect2Extra;
    }


    /**
     * The new item gets definition data only. Its useType, flags and expireTime stay at the
     * constructor defaults until copyBase is applied.
     */
    public final Item3 copy() {
        Item3 item;
        item = new Item3();
        copyTo(item);
        return item;
    }


    /**
     * Copies the per-copy state that decodeHeader reads, which copyTo leaves out. A null target is
     * ignored.
     */
    public final void copyBase(Item3 item) {
        if (item == null) {
            return;
        }
        item.grade = this.grade;
        item.durability = this.durability;
        item.enhanceLevel = this.enhanceLevel;
        item.gemId = this.gemId;
        item.gemLevel = this.gemLevel;
        item.useType = this.useType;
        item.flags = this.flags;
        item.expireTime = this.expireTime;
    }


    /**
     * Either the item's own auto-lock setting or flag bit 2 counts as locked. calcEnhancedValue
     * adds the star bonus only when this is true, so lock state changes the effect numbers shown.
     */
    public final boolean isLocked() {
        return isAutoLock() || (flags & 2) > 0;
    }


    private boolean isAutoLock() {
        return autoLockFlag != 0;
    }


    /**
     * Bit 4 blocks stacking in isStackable and also satisfies hasFlag4Or256.
     */
    public final boolean isRestricted() {
        return (flags & 4) > 0;
    }


    public final boolean hasFlag4096() {
        return (flags & 4096) > 0;
    }

    public final void setFlag256(boolean flag) {
        setFlag(flag, 256);
    }

    public final void setSpecialFlag(boolean flag) {
        setFlag(flag, 2048);
    }

    public final void setProtected(boolean flag) {
        setFlag(flag, 4096);
    }


    /**
     * Sets or clears every bit in the mask at once. For example, setFlag(true, 1024) marks details
     * as fetched and setFlag(false, 1024) clears that mark. The compound assignment narrows back
     * to short, so mask bits above the sixteenth have no effect.
     */
    public final void setFlag(boolean flag, int flag2) {
        if (flag) {
            flags |= flag2;
        } else {
            flags &= ~flag2;
        }
    }


    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }


    /**
     * True for bit 4 (isRestricted) or bit 256, which setFlag256 controls.
     */
    public final boolean hasFlag4Or256() {
        return isRestricted() || (flags & 256) > 0;
    }


    /**
     * Covers item types 0 to 24, 32 and 34. buildCompareText requires this for both items when
     * compareType is 0, and getFullDescription adds the grade name only when it holds.
     */
    public final boolean isEquipment() {
        return (itemType >= 0 && itemType <= 24) || itemType == 32 || itemType == 34;
    }


    /**
     * Worn slots are useType 0 to 29, so the default -1 and the value 30 fail. getPriceFor applies
     * player bonuses only to these items, and getSetBonusText counts set pieces only for them.
     */
    public final boolean isEquipSlotType() {
        return useType >= 0 && useType < 30;
    }


    public final boolean hasSockets() {
        return socketSlots > 0;
    }


    /**
     * Timed or restricted items never stack, even with a large stackCount. stackCount 99 with
     * neither flag gives true, and stackCount 1 gives false.
     */
    public final boolean isStackable() {
        return !isTimed() && !isRestricted() && stackCount > 1;
    }


    public final boolean isType32() {
        return itemType == 32;
    }


    public final boolean isVipItem() {
        return vipLevel > 0;
    }


    public final boolean hasEffect109() {
        return effect1Type == 109;
    }


    public final boolean isCode40002() {
        return code == 40002;
    }


    public final boolean isCode40008() {
        return code == 40008;
    }


    /**
     * True when any of the six listed checks holds, whether by code, by first effect type, or by
     * type 31 combined with effect 177.
     */
    public final boolean isSpecialItem() {
        return isCode40005() || isCode40004Or40015() || hasEffect118() || isCode40020() || isType31Effect177() || isCode42005();
    }


    public final boolean isType31Effect177() {
        return itemType == 31 && effect1Type == 177;
    }


    public final boolean isCode40020() {
        return code == 40020;
    }


    public final boolean isCode40005() {
        return code == 40005;
    }


    public final boolean isCode40004Or40015() {
        return code == 40004 || code == 40015;
    }


    /**
     * Matches both 40000 and 40001.
     */
    public final boolean isCode40000() {
        return code == 40000 || code == 40001;
    }


    public final boolean hasEffect118() {
        return effect1Type == 118;
    }


    public final boolean hasEffect112() {
        return effect1Type == 112;
    }


    /**
     * Tests only the first effect slot, for types 100, 101 or 102.
     */
    public final boolean hasEffect100To102() {
        return effect1Type == 100 || effect1Type == 101 || effect1Type == 102;
    }


    public final boolean needsAppraisal() {
        return (flags & 16) > 0;
    }


    public final boolean isTimed() {
        return (flags & 1) > 0;
    }


    public final boolean isBound() {
        return (flags & 8) > 0;
    }


    public final boolean hasFlag64() {
        return (flags & 64) > 0;
    }


    /**
     * A non-positive expireTime means no deadline, so fresh items never expire. Otherwise the item
     * counts as expired from the exact millisecond of expireTime onward.
     */
    public final boolean isExpired() {
        if (expireTime <= 0L) {
            return false;
        }
        if (expireTime - System.currentTimeMillis() > 0L) {
            return false;
        }
        return true;
    }


    public final boolean isCode42000() {
        return code == 42000;
    }


    public final boolean isCode42001() {
        return code == 42001;
    }


    public final boolean isCode42004() {
        return code == 42004;
    }


    public final boolean isCode42005() {
        return code == 42005;
    }


    public final boolean isCode42002() {
        return code == 42002;
    }


    public final boolean isCode42003() {
        return code == 42003;
    }


    /**
     * Kind 1 accepts item types 27, 28 and 31, kind 2 accepts 26 and 27, kind 3 accepts anything,
     * and other kinds accept nothing. Type 27 fits both kind 1 and kind 2.
     */
    public final boolean matchesSlot(int kind) {
        switch (kind) {
            case 1: {
                return itemType == 27 || itemType == 28 || itemType == 31;
            }
            case 2: {
                return itemType == 27 || itemType == 26;
            }
            case 3: {
                return true;
            }
            default:
                break;
        }
        return false;
    }


    /** A pet or mount (item type 32). */
    public final boolean isMountItem() {
        // Uses the same test as isType32 and isSpecial.
        return itemType == 32;
    }


    /** Listed on the player's stall (flag 2048), so it cannot be used or traded meanwhile. */
    public final boolean isTradeRestricted() {
        // Bit 2048 is written by setSpecialFlag.
        return (flags & 2048) > 0;
    }


    public final boolean isCode40004() {
        return code == 40004;
    }


    /** Items a unit can carry on its body: equipment types 0 to 24, pets (32) and magic tools (34). */
    public final boolean isWearable() {
        // Uses the same ranges as isEquipment.
        return (itemType >= 0 && itemType <= 24) || itemType == 32 || itemType == 34;
    }


    /** Worn by its owner: kept in a worn slot (below 30). */
    public final boolean isEquipped() {
        // Delegates to isEquipSlotType, so an item with the default useType of -1 is never
        // reported here.
        return isEquipSlotType();
    }


    /** A pet or mount item (type 32), which opens its panel instead of a menu (A/C/D isMount). */
    public final boolean isSpecial() {
        return isType32();
    }


    /** Equipment item types: body parts and weapons (0 to 24) and magic tools (34). */
    public static boolean isEquipType(byte itemType) {
        // Unlike isEquipment and isWearable, type 32 is excluded. The check takes a raw type, so
        // it needs no instance.
        return (itemType >= 0 && itemType <= 24) || itemType == 34;
    }


    /** The gems inlaid so far. */
    public final int getGemCount() {
        // Reads enhanceLevel, the same number getGemInfo prints as the inlay count and
        // getEnhanceRateText uses to choose the success rate.
        return enhanceLevel;
    }


    /** The full details were fetched (flag 1024). */
    public final boolean hasDetails() {
        // requestDetails and requestDetailsFrom set this bit only after a successful fetch.
        return (flags & 1024) > 0;
    }


    /** Part of an item set. */
    public final boolean isSetEquipped() {
        // True for set ids 1 to 255, because getSetId never returns a negative value.
        return getSetId() > 0;
    }


    /**
     * Only the first two effect slots are checked. The third slot and the lock slots are ignored.
     */
    public final boolean hasEffect80Or97() {
        return effect1Type == 80 || effect1Type == 97 || effect2Type == 80 || effect2Type == 97;
    }


    /**
     * The stored value "0" is treated the same as no note, so descriptions skip it.
     */
    public final String getNote() {
        if (note == null || note.equals("") || note.equals("0")) {
            return "";
        }
        return note;
    }


    public final void setNote(String description) {
        note = description;
    }


    /**
     * Returns false with no message when the item or player is missing. Otherwise every failed
     * check appends its own line, so all shortfalls are listed, not just the first. Example:
     * requiredLevel 30 against stat 106 of 27 appends a line with 3 in it.
     */
    public static boolean checkRequirements(Player4 player, Item3 item, StringBuffer buffer) {
        boolean req;
        req = true;
        if (item == null) {
            req = false;
        }
        if (player == null) {
            req = false;
        }
        if (!req) {
            return false;
        }
        int levelStat;
        // The level check comes first and applies to every kind. A null buffer still works and
        // only suppresses the messages.
        if ((levelStat = player.getStat(106)) < item.requiredLevel) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Cấp không đủ, còn thiếu %U cấp\n", new StringBuffer().append(item.requiredLevel - levelStat).append("").toString()));
            }
            req = false;
        }
        // Kind 4 items stop after the level check, so their attribute requirements are never
        // tested.
        if (item.getKind() == 4) {
            return req;
        }
        int strStat;
        if ((strStat = player.getStat(6)) < item.reqStrength) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Sức Mạnh không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(item.reqStrength - strStat).append("").toString()));
            }
            req = false;
        }
        int vitStat;
        if ((vitStat = player.getStat(7)) < item.reqVitality) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Thể Lực không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(item.reqVitality - vitStat).append("").toString()));
            }
            req = false;
        }
        int agiStat;
        if ((agiStat = player.getStat(8)) < item.reqAgility) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Nhanh Nhẹn không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(item.reqAgility - agiStat).append("").toString()));
            }
            req = false;
        }
        int wisStat;
        if ((wisStat = player.getStat(9)) < item.reqWisdom) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Trí Lực không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(item.reqWisdom - wisStat).append("").toString()));
            }
            req = false;
        }
        int spiStat;
        if ((spiStat = player.getStat(10)) < item.reqSpirit) {
            if (buffer != null) {
                buffer.append(ScreenUtil.fillPlaceholder("Cảm Trí không đủ: Còn thiếu %U điểm\n", new StringBuffer().append(item.reqSpirit - spiStat).append("").toString()));
            }
            req = false;
        }

        return req;
    }


    /**
     * Callers pass an effect type first and its value second for each side, despite the parameter
     * names. The method returns empty when neither side has a positive type, and shows fixed
     * placeholder text for a side with no type or no description. The result is always the old
     * text, "->", then the new text.
     */
    private static final String formatDiff(short oldVal, short oldStar, short newVal, short newStar) {
        String oldStr;
        String newStr;
        if (oldVal <= 0 && newVal <= 0) {
            return "";
        }
        oldStr = GameData.describePower(oldVal, oldStar);
        if (oldVal <= 0 || MathUtil.isEmpty(oldStr)) {
            oldStr = "Không có tác dụng";
        }
        newStr = GameData.describePower(newVal, newStar);
        if (newVal <= 0 || MathUtil.isEmpty(newStr)) {
            newStr = "Không có tác dụng";
        }
        // Coloring happens only when the two texts differ. Identical descriptions are returned
        // plain.
        if (!oldStr.equals(newStr)) {
            int color1 = 65280;
            // Type 121 gets its own color on either side. For the old side, an unchanged type gets
            // -1 instead.
            if (oldVal == 121) {
                color1 = 11576954;
            } else if (oldVal == newVal) {
                // 0xFFFFFFFF is -1 as an int, so the >= 0 test below leaves the old text uncolored
                // when only the value changed.
                color1 = 0xFFFFFFFF;
            }
            int color2 = 65280;
            if (newVal == 121) {
                color2 = 11576954;
            } else if (newVal == oldVal) {
                // Same type with a smaller value marks the new side in 16711680. Example: old type
                // 5 value 10 against new type 5 value 8 leaves the old side plain and colors the
                // new side with 16711680.
                if (newStar < oldStar) {
                    color2 = 16711680;
                }
            }
            if (color1 >= 0) {
                oldStr = ColorText.colorize(oldStr, color1);
            }
            if (color2 >= 0) {
                newStr = ColorText.colorize(newStr, color2);
            }
        }
        return new StringBuffer().append(oldStr).append("->").append(newStr).toString();
    }


    /**
     * Uses the same empty, placeholder and coloring rules as formatDiff. It also passes each
     * side's extra value and lock state to the four-argument describePower, and the comparison
     * considers those inputs.
     */
    private static final String formatDiffWithFlags(short oldVal, short oldStar, short oldExtra, boolean oldFlag, short newVal, short newStar, short newExtra, boolean newFlag) {
        String oldStr;
        String newStr;
        if (oldVal <= 0 && newVal <= 0) {
            return "";
        }
        oldStr = GameData.describePower(oldVal, oldStar, oldExtra, oldFlag);
        if (oldVal <= 0 || MathUtil.isEmpty(oldStr)) {
            oldStr = "Không có tác dụng";
        }
        newStr = GameData.describePower(newVal, newStar, newExtra, newFlag);
        if (newVal <= 0 || MathUtil.isEmpty(newStr)) {
            newStr = "Không có tác dụng";
        }
        if (!oldStr.equals(newStr)) {
            int color1 = 65280;
            if (oldVal == 121) {
                color1 = 11576954;
            } else if (oldVal == newVal) {
                color1 = 0xFFFFFFFF;
            }
            int color2 = 65280;
            if (newVal == 121) {
                color2 = 11576954;
            } else if (newVal == oldVal) {
                if (newStar < oldStar) {
                    color2 = 16711680;
                }
            }
            if (color1 >= 0) {
                oldStr = ColorText.colorize(oldStr, color1);
            }
            if (color2 >= 0) {
                newStr = ColorText.colorize(newStr, color2);
            }
        }
        return new StringBuffer().append(oldStr).append("->").append(newStr).toString();
    }


    /**
     * Lists each of the five slots with its value scaled by calcEnhancedValue, skipping a slot
     * when its type, scaled value or description is empty. The merge skill follows in a second
     * color. Unlike getCombinedEffectText, this adds no lock tag and does not recolor hidden
     * types.
     */
    public final String getAdditionalText() {
        StringBuffer buffer;
        buffer = new StringBuffer();
        short value;
        String desc;
        value = calcEnhancedValue(effect1Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect1Type));
        desc = formatEffect(effect1Type, value);
        if (effect1Type != 0 && value != 0 && !MathUtil.isEmpty(desc)) {
            buffer.append(ColorText.colorize(desc, 65280));
            buffer.append("\n");
        }
        value = calcEnhancedValue(effect2Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect2Type));
        desc = formatEffect(effect2Type, value);
        if (effect2Type != 0 && value != 0 && !MathUtil.isEmpty(desc)) {
            buffer.append(ColorText.colorize(desc, 65280));
            buffer.append("\n");
        }
        value = calcEnhancedValue(effect3Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect3Type));
        desc = formatEffect(effect3Type, value);
        if (effect3Type != 0 && value != 0 && !MathUtil.isEmpty(desc)) {
            buffer.append(ColorText.colorize(desc, 65280));
            buffer.append("\n");
        }
        value = calcEnhancedValue(lockEffect1Value, starMax, starLevel, isLocked(), isNotSpecialCode(lockEffect1Type));
        desc = formatEffect(lockEffect1Type, value);
        if (lockEffect1Type != 0 && value != 0 && !MathUtil.isEmpty(desc)) {
            buffer.append(ColorText.colorize(desc, 65280));
            buffer.append("\n");
        }
        value = calcEnhancedValue(lockEffect2Value, starMax, starLevel, isLocked(), isNotSpecialCode(lockEffect2Type));
        desc = formatEffect(lockEffect2Type, value);
        if (lockEffect2Type != 0 && value != 0 && !MathUtil.isEmpty(desc)) {
            buffer.append(ColorText.colorize(desc, 65280));
            buffer.append("\n");
        }
        if (!MathUtil.isEmpty(mergeSkill)) {
            buffer.append(ColorText.colorize(mergeSkill, 16776960));
            buffer.append("\n");
        }
        return buffer.toString();
    }


    /**
     * Returns null when either item is missing, or for compareType 0 when either is not equipment.
     * Types 1 and 2 list only effect-slot differences, and type 2 adds star and merge-skill lines.
     * Every other type lists full stats. In every line, selected appears on the left and current
     * on the right.
     */
    public static String buildCompareText(Item3 current, Item3 selected, byte compareType) {
        String nl;
        boolean currentLocked;
        boolean hasCurrentEquip;
        StringBuffer buffer;
        if (selected == null || current == null) {
            return null;
        }
        if (compareType == 0 && (!selected.isEquipment() || !current.isEquipment())) {
            return null;
        }

        nl = "\n";
        // currentLocked holds the selected item's lock state and hasCurrentEquip holds the current
        // item's lock state. Each is passed as the flag for its own side.
        currentLocked = selected.isLocked();
        hasCurrentEquip = current.isLocked();
        buffer = new StringBuffer();
        if (compareType == 1 || compareType == 2) {
            String currentEff;
            if (compareType == 2) {
                buffer.append(ScreenUtil.formatArgs("Thăng sao: %U --> %U \n", new String[]{ActionDispatcher2.starText(selected.starLevel, selected.starMax), ActionDispatcher2.starText(current.starLevel, current.starMax)}));
            }

            // The extras-aware description is used only when both items have stars. Otherwise the
            // slot is compared by type and raw value.
            if (selected.starMax > 0 && current.starMax > 0) {
                currentEff = formatDiffWithFlags(selected.effect1Type, selected.effect1Value, selected.effect1Extra, currentLocked, current.effect1Type, current.effect1Value, current.effect1Extra, hasCurrentEquip);
            } else {
                currentEff = formatDiff(selected.effect1Type, selected.effect1Value, current.effect1Type, current.effect1Value);
            }
            if (!MathUtil.isEmpty(currentEff)) {
                // A slot is left out only when both sides have type 131. If just one side is 131,
                // the line still appears.
                if (selected.effect1Type != 131 || current.effect1Type != 131) {
                    buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"1", currentEff}));
                    buffer.append("\n");
                }
            }

            if (selected.starMax > 0 && current.starMax > 0) {
                currentEff = formatDiffWithFlags(selected.effect2Type, selected.effect2Value, selected.effect2Extra, currentLocked, current.effect2Type, current.effect2Value, current.effect2Extra, hasCurrentEquip);
            } else {
                currentEff = formatDiff(selected.effect2Type, selected.effect2Value, current.effect2Type, current.effect2Value);
            }
            if (!MathUtil.isEmpty(currentEff)) {
                if (selected.effect2Type != 131 || current.effect2Type != 131) {
                    buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"2", currentEff}));
                    buffer.append("\n");
                }
            }

            if (selected.starMax > 0 && current.starMax > 0) {
                currentEff = formatDiffWithFlags(selected.effect3Type, selected.effect3Value, selected.effect3Extra, currentLocked, current.effect3Type, current.effect3Value, current.effect3Extra, hasCurrentEquip);
            } else {
                currentEff = formatDiff(selected.effect3Type, selected.effect3Value, current.effect3Type, current.effect3Value);
            }
            if (!MathUtil.isEmpty(currentEff)) {
                if (selected.effect3Type != 131 || current.effect3Type != 131) {
                    buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"3", currentEff}));
                    buffer.append("\n");
                }
            }

            if (selected.starMax > 0 && current.starMax > 0) {
                currentEff = formatDiffWithFlags(selected.lockEffect1Type, selected.lockEffect1Value, selected.lockEffect1Extra, currentLocked, current.lockEffect1Type, current.lockEffect1Value, current.lockEffect1Extra, hasCurrentEquip);
            } else {
                currentEff = formatDiff(selected.lockEffect1Type, selected.lockEffect1Value, current.lockEffect1Type, current.lockEffect1Value);
            }
            if (!MathUtil.isEmpty(currentEff)) {
                if (selected.lockEffect1Type != 131 || current.lockEffect1Type != 131) {
                    buffer.append(ScreenUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[]{"1", currentEff}));
                    buffer.append("\n");
                }
            }

            if (selected.starMax > 0 && current.starMax > 0) {
                currentEff = formatDiffWithFlags(selected.lockEffect2Type, selected.lockEffect2Value, selected.lockEffect2Extra, currentLocked, current.lockEffect2Type, current.lockEffect2Value, current.lockEffect2Extra, hasCurrentEquip);
            } else {
                currentEff = formatDiff(selected.lockEffect2Type, selected.lockEffect2Value, current.lockEffect2Type, current.lockEffect2Value);
            }
            if (!MathUtil.isEmpty(currentEff)) {
                if (selected.lockEffect2Type != 131 || current.lockEffect2Type != 131) {
                    buffer.append(ScreenUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[]{"2", currentEff}));
                    buffer.append("\n");
                }
            }
            // Only compareType 2 shows merge skills here, and only when at least one side has one.
            if (compareType == 2) {
                if (!MathUtil.isEmpty(selected.mergeSkill) || !MathUtil.isEmpty(current.mergeSkill)) {
                    buffer.append(new StringBuffer().append("Kĩ năng hợp thành:").append((MathUtil.isEmpty(selected.mergeSkill)) ? "Không có tác dụng" : ColorText.colorize(selected.mergeSkill, 16776960)).append("->").append((MathUtil.isEmpty(current.mergeSkill)) ? "Không có tác dụng" : ColorText.colorize(current.mergeSkill, 16776960)).toString());
                    buffer.append("\n");
                }
            }
            return buffer.toString();
        }
        // Reached for compareType 0 and any value other than 1 or 2. It opens with both
        // icon-prefixed names.
        buffer.append(selected.getBaseText(true)).append(" -> ");
        buffer.append(new StringBuffer().append(current.getBaseText(true)).append(nl).toString());
        if (compareType == 0) {
            buffer.append(ScreenUtil.formatArgs("Thăng sao: %U --> %U \n", new String[]{ActionDispatcher2.starText(selected.starLevel, selected.starMax), ActionDispatcher2.starText(current.starLevel, current.starMax)}));
        }
        // The level line is always shown. Most stats below appear only when the values differ and
        // the current item's value is positive, so a drop to 0 is not listed.
        buffer.append(ScreenUtil.fillPlaceholder("Lv: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.requiredLevel, current.requiredLevel)).append(nl).toString()));
        if (selected.durability != current.durability) {
            if (current.durability > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Độ bền: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.durability, current.durability)).append(nl).toString()));
            }
        }
        if (selected.attackTimes != current.attackTimes) {
            if (current.attackTimes != 0) {
                // attackTimes is shown plus one, matching getFullDescription. Example: stored
                // values 0 and 1 compare as 1 against 2.
                buffer.append(ScreenUtil.fillPlaceholder("Lần Tấn Công: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.attackTimes + 1, current.attackTimes + 1)).append(nl).toString()));
            }
        }
        // The damage range line is always added, even for items with no attack.
        buffer.append(ScreenUtil.fillPlaceholder("Sát thương: %U", new StringBuffer().append(ScreenUtil.compareRange(selected.minAttack, selected.maxAttack, current.minAttack, current.maxAttack, "~")).append(nl).toString()));
        if (selected.slashDefense != current.slashDefense) {
            if (current.slashDefense > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Hộ giáp chém: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.slashDefense, current.slashDefense)).append(nl).toString()));
            }
        }
        if (selected.pierceDefense != current.pierceDefense) {
            if (current.pierceDefense > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Hộ giáp đâm: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.pierceDefense, current.pierceDefense)).append(nl).toString()));
            }
        }
        if (selected.magicDefense != current.magicDefense) {
            if (current.magicDefense > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Hộ giáp ma pháp: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.magicDefense, current.magicDefense)).append(nl).toString()));
            }
        }
        if (selected.getAccuracy() != current.getAccuracy()) {
            if (current.getAccuracy() > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Chuẩn Xác vũ khí: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.getAccuracy(), current.getAccuracy())).append(nl).toString()));
            }
        }
        if (selected.extendRounds != current.extendRounds) {
            if (current.extendRounds > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Hiệp duy trì: %U", new StringBuffer().append(ScreenUtil.compareValues(selected.extendRounds, current.extendRounds)).append(nl).toString()));
            }
        }
        if (selected.range != current.range) {
            if (current.range > 0) {
                buffer.append(ScreenUtil.fillPlaceholder("Phạm vi: %U", new StringBuffer().append(GameData.getSkillAreaName((int) selected.range)).append(" -> ").append(GameData.getSkillAreaName((int) current.range)).append(nl).toString()));
            }
        }
        // Either a different gem id or a different gem level triggers the inlay line.
        if (selected.gemId != current.gemId || selected.gemLevel != current.gemLevel) {
            buffer.append(ScreenUtil.fillPlaceholder("Hiệu ứng khảm nạm: %U", new StringBuffer().append(ScreenUtil.compareEffects(selected.gemId, selected.gemLevel, current.gemId, current.gemLevel)).append(nl).toString()));
        }
        short selectedValue;
        short currentValue;
        // Unlike the compareType 1 and 2 branch, this compares star-scaled values. A slot is
        // listed when its type differs or its scaled value differs.
        selectedValue = calcEnhancedValue(selected.effect1Value, selected.starMax, selected.starLevel, selected.isLocked(), isNotSpecialCode(selected.effect1Type));
        currentValue = calcEnhancedValue(current.effect1Value, current.starMax, current.starLevel, current.isLocked(), isNotSpecialCode(current.effect1Type));
        if (selected.effect1Type != current.effect1Type || selectedValue != currentValue) {
            buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"1", new StringBuffer().append(ScreenUtil.compareEffects(selected.effect1Type, selectedValue, current.effect1Type, currentValue)).append(nl).toString()}));
        }
        selectedValue = calcEnhancedValue(selected.effect2Value, selected.starMax, selected.starLevel, selected.isLocked(), isNotSpecialCode(selected.effect2Type));
        currentValue = calcEnhancedValue(current.effect2Value, current.starMax, current.starLevel, current.isLocked(), isNotSpecialCode(current.effect2Type));
        if (selected.effect2Type != current.effect2Type || selectedValue != currentValue) {
            buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"2", new StringBuffer().append(ScreenUtil.compareEffects(selected.effect2Type, selectedValue, current.effect2Type, currentValue)).append(nl).toString()}));
        }
        selectedValue = calcEnhancedValue(selected.effect3Value, selected.starMax, selected.starLevel, selected.isLocked(), isNotSpecialCode(selected.effect3Type));
        currentValue = calcEnhancedValue(current.effect3Value, current.starMax, current.starLevel, current.isLocked(), isNotSpecialCode(current.effect3Type));
        if (selected.effect3Type != current.effect3Type || selectedValue != currentValue) {
            buffer.append(ScreenUtil.formatArgs("Hiệu ứng %U: %U", new String[]{"3", new StringBuffer().append(ScreenUtil.compareEffects(selected.effect3Type, selectedValue, current.effect3Type, currentValue)).append(nl).toString()}));
        }
        selectedValue = calcEnhancedValue(selected.lockEffect1Value, selected.starMax, selected.starLevel, selected.isLocked(), isNotSpecialCode(selected.lockEffect1Type));
        currentValue = calcEnhancedValue(current.lockEffect1Value, current.starMax, current.starLevel, current.isLocked(), isNotSpecialCode(current.lockEffect1Type));
        if (selected.lockEffect1Type != current.lockEffect1Type || selectedValue != currentValue) {
            buffer.append(ScreenUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[]{"1", new StringBuffer().append(ScreenUtil.compareEffects(selected.lockEffect1Type, selectedValue, current.lockEffect1Type, currentValue)).append(nl).toString()}));
        }
        selectedValue = calcEnhancedValue(selected.lockEffect2Value, selected.starMax, selected.starLevel, selected.isLocked(), isNotSpecialCode(selected.lockEffect2Type));
        currentValue = calcEnhancedValue(current.lockEffect2Value, current.starMax, current.starLevel, current.isLocked(), isNotSpecialCode(current.lockEffect2Type));
        if (selected.lockEffect2Type != current.lockEffect2Type || selectedValue != currentValue) {
            buffer.append(ScreenUtil.formatArgs("Khóa hiệu ứng%U: %U", new String[]{"2", new StringBuffer().append(ScreenUtil.compareEffects(selected.lockEffect2Type, selectedValue, current.lockEffect2Type, currentValue)).append(nl).toString()}));
        }
        // If only one side has a merge skill, the empty side shows the placeholder from
        // getMergeSkillText in a different color.
        if (selected.hasMergeSkill() || current.hasMergeSkill()) {
            buffer.append(new StringBuffer().append("Kĩ năng hợp thành").append(ColorText.colorize(selected.getMergeSkillText(), selected.hasMergeSkill() ? 65280 : 16439945)).append(" -> ").append(ColorText.colorize(current.getMergeSkillText(), current.hasMergeSkill() ? 65280 : 16439945)).append(nl).toString());
        }
        return buffer.toString();
    }


    private String getMergeSkillText() {
        if (MathUtil.isEmpty(mergeSkill)) {
            return "Không có tác dụng";
        }
        return mergeSkill;
    }


    /**
     * Returns empty once the gem is broken (flag 32). The rate depends only on enhanceLevel: 2
     * gives 100% and 3 or more gives 50%. The text starts with a newline so callers can append it
     * directly.
     */
    public final String getEnhanceRateText(boolean isCurrent) {
        if (isGemBroken()) {
            return "";
        }
        String t = isCurrent ? "Tỉ lệ thành công" : "Tỉ lệ lần sau khảm thành công";
        String t2;
        if (enhanceLevel < 3) {
            t2 = new StringBuffer().append(t).append("100%").toString();
        } else {
            t2 = new StringBuffer().append(t).append("50%").toString();
        }
        return new StringBuffer().append("\n").append(ColorText.colorize(new StringBuffer().append("(").append(t2).append(")").toString(), 16776960)).toString();
    }


    public final boolean isGemBroken() {
        return (flags & 32) > 0;
    }


    /**
     * Needs both gemId and gemLevel to be nonzero, otherwise it returns empty. The broken suffix
     * takes priority. Otherwise isCurrent shows progress against socketSlots (for example "3/5"),
     * and the other form shows only enhanceLevel.
     */
    public final String getGemInfo(boolean isCurrent) {
        String gemName;
        String t;
        if (this.gemId != 0 && this.gemLevel != 0) {
            gemName = GameData.describePower(this.gemId, this.gemLevel);
            if (isGemBroken()) {
                t = new StringBuffer().append(gemName).append("(Khảm nạm hủy hoại)").toString();
            } else if (isCurrent) {
                t = new StringBuffer().append(gemName).append(ScreenUtil.fillPlaceholder("(Khảm %U)", new StringBuffer().append(this.enhanceLevel).append("/").append(this.socketSlots).toString())).toString();
            } else {
                t = new StringBuffer().append(gemName).append(ScreenUtil.fillPlaceholder("(Khảm %U)", new StringBuffer().append(this.enhanceLevel).append("").toString())).toString();
            }
            return t;
        } else {
            return "";
        }
    }


    /**
     * Returns empty when there is no set id or no effect list. The list is read in groups of four
     * shorts, so its length must be a multiple of four. Each entry is active when the player has
     * enough set pieces equipped, and VIP-only entries also need the VIP checks below. Active
     * entries change color.
     */
    private String getSetBonusText(Player4 player) {
        StringBuffer buffer;
        int setId;
        buffer = new StringBuffer();
        if ((setId = getSetId()) <= 0) {
            return "";
        }
        short[] suitResult;
        if ((suitResult = ActionDispatcher2.getSetEffects(setId)) == null || suitResult.length <= 0) {
            return "";
        }
        int equippedCount;
        equippedCount = 0;
        // Pieces are counted only when this item is in a worn slot and the player has an
        // inventory. Otherwise the count stays 0, so only entries needing zero pieces can become
        // active.
        if (isEquipSlotType() && player != null && player.inventory != null) {
            equippedCount = player.inventory.countEquipped(setId);
        }
        buffer.append(ColorText.colorize("Hiệu ứng đồ bộ : ", 16776960));
        // Each set entry is four shorts: piece count, effect type, effect value, VIP-only flag
        int index = 0;
        while (index < suitResult.length) {
            short pieces;
            short type;
            short value;
            boolean vipOnly;
            boolean suitActive;
            int nameColor;
            int otherColor;
            String vipTag;
            pieces = suitResult[index++];
            type = suitResult[index++];
            value = suitResult[index++];
            // The VIP marker is the low byte of the fourth short. For example, 1 marks VIP-only,
            // while 256 becomes byte 0 and counts as not VIP-only.
            vipOnly = ((byte) suitResult[index++]) > 0;
            suitActive = false;
            nameColor = 11576954;
            // A regular entry is active once the equipped count reaches its piece count. Example:
            // an entry needing 3 pieces with 4 equipped is active.
            if (player != null && !vipOnly && equippedCount >= pieces) {
                suitActive = true;
            }
            otherColor = 11576954;
            // For VIP-only entries, ActionDispatcher2.player must be non-null whenever a
            // player is passed in. A player with the same job as the local player qualifies
            // through hasVipBenefit or getVipTier. Any other player qualifies through getVipLevel.
            if (player != null && vipOnly) {
                if (player.getTier() == ActionDispatcher2.player.getTier()) {
                    if ((ActionDispatcher2.isValidTarget(player) || player.getVipLevel() > 0) && equippedCount >= pieces) {
                        suitActive = true;
                    }
                } else if (player.getVipLevel() > 0 && equippedCount >= pieces) {
                    suitActive = true;
                }
            }
            // An active entry switches both the entry text and the VIP tag color.
            if (suitActive) {
                otherColor = 16777215;
                nameColor = 65280;
            }
            vipTag = "";
            if (vipOnly) {
                vipTag = " (Chỉ có tác dụng với VIP)";
            }
            buffer.append("\n");
            buffer.append(ColorText.colorize(ScreenUtil.formatArgs("%U chiếc: %U", new String[]{new StringBuffer().append(pieces).append("").toString(), GameData.describePower(type, value)}), nameColor));
            buffer.append(ColorText.colorize(vipTag, otherColor));
        }
        return buffer.toString();
    }


    /**
     * The label uses text 177 filled with vipLevel, except level 1, which uses a fixed label. It
     * is always prefixed with "VIP". It turns red (16711680) when the player's VIP level is below
     * the item's, or otherwise when ActionDispatcher2.lacksEffect(player) holds. A null player
     * never turns it red.
     */
    private String getVipText(Player4 player) {
        String vipLv;
        boolean vipOk;
        vipLv = ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(vipLevel).append("").toString());
        if (vipLevel == 1) {
            vipLv = "Chuyên dùng";
        }
        // The second check runs only when the level comparison did not already flag the item.
        if ((vipOk = player != null && player.getVipLevel() < vipLevel) == false) {
            vipOk = player != null && ActionDispatcher2.lacksEffect(player);
        }

        vipLv = new StringBuffer().append("VIP").append(vipLv).toString();
        if (vipOk) {
            vipLv = ColorText.colorize(vipLv, 16711680);
        }
        return vipLv;
    }


    /**
     * When details are missing, it requests them by code, decodes only the details part of the
     * reply into this item, sets durability to price, processes the reply, and then sets flag
     * 1024. Any failure returns false and opens no window. After a success, or when details were
     * already present, it opens a window with the full description for the local player.
     */
    public final boolean requestDetails() {
        Packet request;
        Packet response;
        if (!hasFlag(1024)) {
            request = PacketFactory.createItemInfoRequest(code);
            if (!PacketFactory.sendSimple(request)) {
                return false;
            }
            response = PacketFactory.getCurrentRequest();
            if (response == null) {
                return false;
            }
            try {
                decodeDetails(this, response);
                // After the fetch, durability equals price, so the durability row starts full for
                // items where getPriceFor returns the raw price.
                durability = price;
                PacketFactory.processPacket(response);
                // The flag is set last, so a fetch that fails is retried on the next call.
                setFlag(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }
        Screen.createWindowWithType(this.name, this.getFullDescription(ActionDispatcher2.player, -1, false), 6, true);
        return true;
    }


    /**
     * Works like requestDetails, but asks by mail id and useType (narrowed to a byte) and decodes
     * both header and details. decodeFull swallows its own errors, so this catch only sees
     * failures from processPacket. A null mail returns false at once.
     */
    public final boolean requestDetailsFrom(MailMessage mail) {
        Packet request;
        Packet response;
        if (mail == null) {
            return false;
        }
        if (!hasFlag(1024)) {
            request = PacketFactory.createMailItemRequest(mail.mailId, (byte) useType);
            if (PacketFactory.sendSimple(request)) {
                response = PacketFactory.getCurrentRequest();
                if (response == null) {
                    return false;
                }
                try {
                    decodeFull(this, response);
                    PacketFactory.processPacket(response);
                    setFlag(true, 1024);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        Screen.createWindowWithType(this.name, this.getFullDescription(ActionDispatcher2.player, -1, false), 6, true);
        return true;
    }


    /**
     * Passes -1 as the layout length with forSale off, the same arguments the request methods use
     * for their windows.
     */
    public final String getDescription(Player4 player) {
        return getFullDescription(player, -1, false);
    }


    public String getDescriptionLimited(Player4 player, int len) {
        return getFullDescription(player, len, false);
    }


    /**
     * Builds the text in stages: an optional name line when forSale is set, star and lock lines,
     * then rows of {text, color or null} for stats, effects, gem, requirements, duration and time.
     * ScreenUtil.layoutLines arranges the rows using len. The note and set-bonus text are appended
     * after the layout, outside the rows.
     */
    public String getFullDescription(Player4 player, int len, boolean forSale) {
        StringBuffer buffer;
        Vector rows;
        int itemColor;
        int effectColor;
        byte kind;
        String stateText;
        String requirements;
        String effTag;
        int needLevel;
        String reqText;
        short value;
        buffer = new StringBuffer();
        rows = new Vector();
        itemColor = 0;
        effectColor = 65280;
        effTag = "";
        kind = getKind();
        if (forSale) {
            buffer.append(getBaseText(false));
            buffer.append("\n");
        }
        // Stars show only when starMax is positive. Locked items show their plain star text.
        // Unlocked items show zero stars plus one note when starLevel is 0 or less, and their
        // current stars plus a different note otherwise. Both unlocked forms use 11576954.
        if (starMax > 0) {
            if (isLocked()) {
                buffer.append(new StringBuffer().append(ActionDispatcher2.starText(starLevel, starMax)).append("\n").toString());
            } else {
                if (starLevel <= 0) {
                    buffer.append(ColorText.colorize(new StringBuffer().append(ActionDispatcher2.starText((byte) 0, starMax)).append(" (Thăng sao khóa)\n").toString(), 11576954));
                } else {
                    buffer.append(ColorText.colorize(new StringBuffer().append(ActionDispatcher2.starText(starLevel, starMax)).append(" (Kích hoạt khóa)\n").toString(), 11576954));
                }
            }
        }
        // useType 17 skips the lock state, type and grade header entirely.
        if (useType != 17) {
            stateText = "Không khóa";
            if (isAutoLock()) {
                stateText = "Tự động khóa";
            } else if (isLocked()) {
                stateText = "Đã khóa";
            }
            buffer.append(stateText);
            if (needsAppraisal()) {
                buffer.append(" Có thể giám định");
            }
            buffer.append(new StringBuffer().append("    ").append(GameData.getItemTypeName(itemType)).toString());
            if (isEquipment()) {
                buffer.append(new StringBuffer().append("    ").append(ColorText.colorize(GameData.getGradeName(quality, isType32()), GameData.getQualityColor((int) quality))).toString());
            }
            buffer.append("\n");
        }
        // Type 32 items stop after the level and VIP text, so they show no effects, requirements,
        // durability, note or set bonus.
        if (isType32()) {
            buffer.append(ScreenUtil.fillPlaceholder("Lv %U", new StringBuffer().append(requiredLevel).append("").toString()));
            if (vipLevel != 0) {
                buffer.append(getVipText(player));
            }
            return buffer.toString();
        }
        // Kind 1 rows: attack appears only when both bounds are nonzero, and attackTimes is shown
        // plus one, so a stored 1 reads as 2. itemType 24 omits the attack type name.
        if (kind == 1) {
            if (minAttack != 0 && maxAttack != 0) {
                rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Tấn công: %U", new StringBuffer().append(minAttack).append("~").append(maxAttack).toString()), null});
            }
            if (getAccuracy() != 0) {
                rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Chuẩn Xác: %U", new StringBuffer().append(getAccuracy()).append("").toString()), null});
            }
            if (attackTimes != 0) {
                rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Lần Tấn Công: %U lần", new StringBuffer().append(attackTimes + 1).append("").toString()), null});
            }
            if (itemType != 24) {
                rows.addElement(new Object[]{GameData.getAttackTypeName(hitBonus), null});
            }
        }

        // Types 121 and 131 use the hidden color. The row is added even when formatEffect returns
        // empty for type 131.
        if (effect1Type != 0 && effect1Value != 0) {
            effectColor = 65280;
            if (isHiddenEffect(effect1Type)) {
                effectColor = 11576954;
            }
            value = calcEnhancedValue(effect1Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect1Type));
            rows.addElement(new Object[]{formatEffect(effect1Type, value), new Integer(effectColor)});
        }
        if (effect2Type != 0 && effect2Value != 0) {
            effectColor = 65280;
            if (isHiddenEffect(effect2Type)) {
                effectColor = 11576954;
            }
            value = calcEnhancedValue(effect2Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect2Type));
            rows.addElement(new Object[]{formatEffect(effect2Type, value), new Integer(effectColor)});
        }
        if (effect3Type != 0 && effect3Value != 0) {
            effectColor = 65280;
            if (isHiddenEffect(effect3Type)) {
                effectColor = 11576954;
            }
            value = calcEnhancedValue(effect3Value, starMax, starLevel, isLocked(), isNotSpecialCode(effect3Type));
            rows.addElement(new Object[]{formatEffect(effect3Type, value), new Integer(effectColor)});
        }
        // Sets the lock tag and color for the two lock slots. useType 17 gets no tag, unlocked
        // items get the needs-lock tag in 11576954, and locked items get text 132.
        effectColor = 65280;
        String lockTag = "";
        if (useType != 17) {
            if (!isLocked()) {
                effectColor = 11576954;
                lockTag = "(Cần khóa)";
            } else {
                lockTag = new StringBuffer().append("(").append(TextTables.getText(132)).append(")").toString();
            }
        }
        // A lock slot row is added only when its text is not empty, so type 131 produces no row.
        // Hidden types also skip the lock tag.
        if (lockEffect1Type != 0 && lockEffect1Value != 0) {
            value = calcEnhancedValue(lockEffect1Value, starMax, starLevel, isLocked(), isNotSpecialCode(lockEffect1Type));
            effTag = formatEffect(lockEffect1Type, value);
            itemColor = effectColor;
            if (isHiddenEffect(lockEffect1Type)) {
                itemColor = 11576954;
            } else {
                effTag = new StringBuffer().append(effTag).append(lockTag).toString();
            }
            if (!MathUtil.isEmpty(effTag)) {
                rows.addElement(new Object[]{effTag, new Integer(itemColor)});
            }
        }
        if (lockEffect2Type != 0 && lockEffect2Value != 0) {
            value = calcEnhancedValue(lockEffect2Value, starMax, starLevel, isLocked(), isNotSpecialCode(lockEffect2Type));
            effTag = formatEffect(lockEffect2Type, value);
            itemColor = effectColor;
            if (isHiddenEffect(lockEffect2Type)) {
                itemColor = 11576954;
            } else {
                effTag = new StringBuffer().append(effTag).append(lockTag).toString();
            }
            if (!MathUtil.isEmpty(effTag)) {
                rows.addElement(new Object[]{effTag, new Integer(itemColor)});
            }
        }
        // The gem row is always added, even when getGemInfo returns empty.
        rows.addElement(new Object[]{getGemInfo(false), new Integer(65280)});
        if (!MathUtil.isEmpty(mergeSkill)) {
            rows.addElement(new Object[]{mergeSkill, new Integer(16776960)});
        }
        // The requirements variable first collects the defense summary. It is reset before the
        // real requirements are built.
        requirements = "";
        if (slashDefense != 0) {
            requirements = new StringBuffer().append(requirements).append("  ").append(ScreenUtil.fillPlaceholder("Chém %U", new StringBuffer().append(slashDefense).append("").toString())).toString();
        }
        if (pierceDefense != 0) {
            requirements = new StringBuffer().append(requirements).append("  ").append(ScreenUtil.fillPlaceholder("Đâm %U", new StringBuffer().append(pierceDefense).append("").toString())).toString();
        }
        if (magicDefense != 0) {
            requirements = new StringBuffer().append(requirements).append("  ").append(ScreenUtil.fillPlaceholder("MP %U", new StringBuffer().append(magicDefense).append("").toString())).toString();
        }
        if (!MathUtil.isEmpty(requirements)) {
            rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Hộ giáp: %U", requirements), null});
        }
        requirements = "";
        if (requiredLevel != 0) {
            // needLevel works as a boolean: 1 marks the requirement red because the player's stat
            // is below it. Without a player nothing is marked.
            needLevel = (player != null && player.getStat(106) < requiredLevel) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(requiredLevel).append("").toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }

        // The VIP label is joined into the requirements line, except for useType 17.
        if (vipLevel != 0) {
            if (useType != 17) {
                requirements = new StringBuffer().append(requirements).append(getVipText(player)).toString();
            }
        }

        if (reqStrength != 0) {
            needLevel = (player != null && player.getStat(6) < reqStrength) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder("%U Sức Mạnh", new StringBuffer().append("  ").append(reqStrength).toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }
        if (reqVitality != 0) {
            needLevel = (player != null && player.getStat(7) < reqVitality) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder("%U Thể Lực", new StringBuffer().append("  ").append(reqVitality).toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }
        if (reqAgility != 0) {
            needLevel = (player != null && player.getStat(8) < reqAgility) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder("%U Nhanh Nhẹn", new StringBuffer().append("  ").append(reqAgility).toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }
        if (reqWisdom != 0) {
            needLevel = (player != null && player.getStat(9) < reqWisdom) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder("%U Trí Lực", new StringBuffer().append("  ").append(reqWisdom).toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }
        if (reqSpirit != 0) {
            needLevel = (player != null && player.getStat(10) < reqSpirit) ? 1 : 0;
            reqText = ScreenUtil.fillPlaceholder("%U Cảm Trí", new StringBuffer().append("  ").append(reqSpirit).toString());
            if (needLevel != 0) {
                reqText = ColorText.colorize(reqText, 16711680);
            }
            requirements = new StringBuffer().append(requirements).append(reqText).toString();
        }

        if (!MathUtil.isEmpty(requirements)) {
            rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Yêu cầu %U", requirements), null});
        }
        // Kind 4 shows range whenever it is 0 or more, so range 0 is listed. Duration rounds
        // appear only above 1.
        if (kind == 4) {
            if (range >= 0) {
                rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Phạm vi: %U", GameData.getSkillAreaName((int) range)), null});
            }
            if (extendRounds > 1) {
                rows.addElement(new Object[]{ScreenUtil.fillPlaceholder("Kéo dài %U hiệp", new StringBuffer().append(extendRounds).append("").toString()), null});
            }
        }
        // The maximum comes from getPriceFor, so player bonuses raise it for worn items. A zero
        // maximum hides the row. Example: durability 0 with a maximum of 230 shows "0/230" in red.
        if (useType != 17) {
            int maxDurability;
            if ((maxDurability = getPriceFor(player)) != 0) {
                effTag = ScreenUtil.fillPlaceholder("Độ bền: %U", new StringBuffer().append(durability).append("/").append(maxDurability).toString());
                if (durability <= 0) {
                    rows.addElement(new Object[]{effTag, new Integer(16711680)});
                } else {
                    rows.addElement(new Object[]{effTag, null});
                }
            }
        }

        // Timed items add a time row. useType 17 uses the VIP-term label. An expired VIP item
        // whose player has VIP level below 1 reads as not activated; other expired items read as
        // expired. Both expired cases are red.
        if (isTimed()) {
            effectColor = 65280;
            effTag = "Thời gian tác dụng: ";
            if (useType == 17) {
                effTag = "Kì hạn VIP: ";
            }
            if (isExpired()) {
                if (useType == 17 && player != null && player.getVipLevel() < 1) {
                    effTag = new StringBuffer().append(effTag).append("Chưa kích hoạt").toString();
                } else {
                    effTag = new StringBuffer().append(effTag).append("Đã hết hạn").toString();
                }
                effectColor = 16711680;
            } else {
                effTag = new StringBuffer().append(effTag).append(getRemainingTimeText()).toString();
            }
            rows.addElement(new Object[]{effTag, new Integer(effectColor)});
        }
        buffer.append(ScreenUtil.layoutLines(rows, len));
        rows = new Vector();
        // The note goes through getNote, so the stored value "0" adds nothing here.
        if (!MathUtil.isEmpty(effTag = getNote())) {
            buffer.append(effTag);
            buffer.append("\n");
        }
        buffer.append(getSetBonusText(player));
        return buffer.toString();
    }


    /**
     * These two types get the dimmed color in descriptions and special handling in comparisons.
     */
    private static boolean isHiddenEffect(int ef) {
        return ef == 121 || ef == 131;
    }


    /**
     * Rounds the remaining time up to whole minutes. 90,001 ms leaves a remainder, so it becomes 2
     * minutes. A deadline already passed gives empty text.
     */
    protected String getRemainingTimeText() {
        long remain;
        int remainMinutes;
        if ((remain = this.expireTime - System.currentTimeMillis()) <= 0L) {
            return "";
        }
        remainMinutes = (int) (remain / 60000L);
        if (remain % 60000L > 0L) {
            remainMinutes++;
        }
        return ScreenUtil.formatDuration(remainMinutes, true);
    }


    /**
     * Type 131 always renders as empty, which makes the callers that test for empty text drop that
     * slot.
     */
    protected String formatEffect(int ef, short value) {
        if (ef == 131) {
            return "";
        } else {
            return GameData.describePower(ef, value);
        }
    }


    /**
     * The icon depends on category and quality plus the given index. getBaseText passes 0 and
     * getShortDescription passes the adjusted grade.
     */
    private String getIcon(int index) {
        return ColorText.formatStat(this.category, this.quality, index);
    }


    /**
     * The name is always colored by quality. The icon is added only when grade is true.
     */
    public final String getBaseText(boolean grade) {
        int color;
        String name;
        color = GameData.getQualityColor((int) this.quality);
        name = ColorText.colorize(this.name, color);
        if (!grade) {
            return name;
        }
        return new StringBuffer().append(getIcon(0)).append(name).toString();
    }


    public final String getDisplayName() {
        return getBaseText(true);
    }


    /**
     * Lays items out two per line: even array indices are followed by four spaces and odd ones by
     * a newline. Null entries are skipped, but parity still follows the array index, so [a, b, c]
     * gives "a    b\nc    ".
     */
    public static String joinDescriptions(Item3[] items) {
        if (items == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            Item3 item;
            if ((item = items[i]) != null) {
                buffer.append(item.getShortDescription());
                if ((i & 1) == 0) {
                    buffer.append("    ");
                } else {
                    buffer.append("\n");
                }
            }
        }
        return buffer.toString();
    }


    /**
     * Grades of 1 or less use icon index 0. Higher grades pass through, so grade 3 calls
     * getIcon(3).
     */
    public final String getShortDescription() {
        short shownGrade;
        if ((shownGrade = this.grade) <= 1) {
            shownGrade = 0;
        }
        return new StringBuffer().append(getIcon(shownGrade)).append(this.getBaseText(false)).toString();
    }


    /**
     * Produces the same effect and lock lines as getFullDescription, one colored line each,
     * skipping empty text. It ends with the raw note field rather than getNote, so a note of "0"
     * is kept.
     */
    public final String getCombinedEffectText() {
        StringBuffer buffer;
        String cell;
        short value;
        buffer = new StringBuffer();
        cell = "";
        if (this.effect1Type != 0 && this.effect1Value != 0) {
            int color = 65280;
            if (isHiddenEffect(this.effect1Type)) {
                color = 11576954;
            }
            value = calcEnhancedValue(this.effect1Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect1Type));
            if (!MathUtil.isEmpty(cell = formatEffect(this.effect1Type, value))) {
                buffer.append(ColorText.colorize(cell, color)).append("\n");
            }
        }
        if (this.effect2Type != 0 && this.effect2Value != 0) {
            int color = 65280;
            if (isHiddenEffect(this.effect2Type)) {
                color = 11576954;
            }
            value = calcEnhancedValue(this.effect2Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect2Type));
            if (!MathUtil.isEmpty(cell = formatEffect(this.effect2Type, value))) {
                buffer.append(ColorText.colorize(cell, color)).append("\n");
            }
        }
        if (this.effect3Type != 0 && this.effect3Value != 0) {
            int color = 65280;
            if (isHiddenEffect(this.effect3Type)) {
                color = 11576954;
            }
            value = calcEnhancedValue(this.effect3Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect3Type));
            if (!MathUtil.isEmpty(cell = formatEffect(this.effect3Type, value))) {
                buffer.append(ColorText.colorize(cell, color)).append("\n");
            }
        }
        int color = 65280;
        cell = "";
        String lockTag;
        if (this.useType != 17) {
            if (!this.isLocked()) {
                color = 11576954;
                lockTag = "(Cần khóa)";
            } else {
                lockTag = new StringBuffer().append("(").append(TextTables.getText(132)).append(")").toString();
            }
        } else {
            // useType 17 gets an empty lock tag, and the lock slots keep the default color.
            lockTag = cell;
        }
        if (this.lockEffect1Type != 0 && this.lockEffect1Value != 0) {
            value = calcEnhancedValue(this.lockEffect1Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.lockEffect1Type));
            cell = formatEffect(this.lockEffect1Type, value);
            int color2 = color;
            if (isHiddenEffect(this.lockEffect1Type)) {
                color2 = 11576954;
            } else {
                cell = new StringBuffer().append(cell).append(lockTag).toString();
            }
            if (!MathUtil.isEmpty(cell)) {
                buffer.append(ColorText.colorize(cell, color2)).append("\n");
            }
        }
        if (this.lockEffect2Type != 0 && this.lockEffect2Value != 0) {
            value = calcEnhancedValue(this.lockEffect2Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.lockEffect2Type));
            cell = formatEffect(this.lockEffect2Type, value);
            int color2 = color;
            if (isHiddenEffect(this.lockEffect2Type)) {
                color2 = 11576954;
            } else {
                cell = new StringBuffer().append(cell).append(lockTag).toString();
            }
            if (!MathUtil.isEmpty(cell)) {
                buffer.append(ColorText.colorize(cell, color2)).append("\n");
            }
        }
        return (new StringBuffer()).append(buffer).append(this.note).toString();
    }


    /**
     * True only for 1, 3, 5, 7 and 9, so 11 and negative odd numbers return false.
     */
    public static boolean isOddSlot(short id) {
        switch (id) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                return true;
            default:
                return false;
        }
    }


    // Effects listed here are not scaled by the star bonus
    public static boolean isNotSpecialCode(short id) {
        // Returns true for every id not listed. Callers pass the result as the last argument of
        // calcEnhancedValue, so only unlisted types get the star bonus. Example: 83 returns true
        // and is scaled, while 84 returns false.
        switch (id) {
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 121:
            case 131:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 176:
            case 177:
                return false;
            default:
                return true;
        }
    }


    /**
     * Index 9 returns itemType while durability is positive and -400 otherwise. Every other index
     * returns 0 when the item is broken, timed and bound, or VIP with flag 64. Indices 7 and 8
     * give -1 for itemType 24, and unknown indices give 0.
     */
    public final int getAttribute(int i) {
        if (i == 9) {
            if (this.durability > 0) {
                return this.itemType;
            }
            return -400;
        }
        if (this.durability <= 0) {
            return 0;
        }
        if (this.isTimed()) {
            if (this.isBound()) {
                return 0;
            }
        }
        if (this.isVipItem()) {
            if (this.hasFlag64()) {
                return 0;
            }
        }
        switch (i) {
            case 1:
                return this.slashDefense;
            case 2:
                return this.pierceDefense;
            case 3:
                return this.magicDefense;
            case 4:
                return this.getAccuracy();
            case 5:
                return this.minAttack;
            case 6:
                return this.maxAttack;
            case 7:
                if (this.itemType == 24) {
                    return -1;
                }
                return this.attackTimes;
            case 8:
                if (this.itemType == 24) {
                    return -1;
                }
                return this.hitBonus;
            case 10:
                return this.getSetId();
            default:
                return 0;
        }
    }


    /**
     * Uses raw, unscaled values from the first three slots only, and includes every type above 0,
     * even the hidden ones.
     */
    public final String getEffectText() {
        StringBuffer buffer = new StringBuffer();
        if (effect1Type > 0) {
            buffer.append(new StringBuffer().append(GameData.describePower(effect1Type, effect1Value)).append("\n").toString());
        }
        if (effect2Type > 0) {
            buffer.append(new StringBuffer().append(GameData.describePower(effect2Type, effect2Value)).append("\n").toString());
        }
        if (effect3Type > 0) {
            buffer.append(new StringBuffer().append(GameData.describePower(effect3Type, effect3Value)).append("\n").toString());
        }
        return buffer.toString();
    }


    /**
     * Adds the scaled values of every plain effect slot whose type equals index. Lock slots are
     * excluded. Example: slots 1 and 3 of type 5 with values 10 and 20 and no star bonus sum to
     * 30.
     */
    public final int sumEffectFor(int index) {
        int total;
        total = 0;
        if (this.effect1Type == index) {
            total += calcEnhancedValue(this.effect1Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect1Type));
        }
        if (this.effect2Type == index) {
            total += calcEnhancedValue(this.effect2Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect2Type));
        }
        if (this.effect3Type == index) {
            total += calcEnhancedValue(this.effect3Value, this.starMax, this.starLevel, this.isLocked(), isNotSpecialCode(this.effect3Type));
        }
        return total;
    }


    // Adds the star bonus (starMax * starLevel percent) to a value, capped at 32767
    public static short calcEnhancedValue(short result, byte enhancedLevel, byte flag, boolean flag2, boolean flag3) {
        // The bonus applies only when the item is locked, the type is scalable, and both star
        // counts are positive. The bonus is computed on the magnitude and added, so negative
        // values move toward zero. Example: 33 with 5 and 3 gives (495 + 50) / 100 = 5, so 38; -40
        // with 5 and 3 gives 6, so -34.
        if (flag2 && flag3) {
            if (enhancedLevel <= 0) {
                return result;
            }
            if (flag <= 0) {
                return result;
            }
            short magnitude = result;
            if (result < 0) {
                magnitude = (short) -magnitude;
            }
            short added;
            short total;
            // Adding 50 before dividing by 100 rounds to the nearest whole point. The sum is
            // capped at 32767 before narrowing: 30000 with stars 10 and 10 adds 30000 and returns
            // 32767.
            if ((added = (short) ((magnitude * enhancedLevel * flag + 50) / 100)) + result > 32767) {
                total = 32767;
            } else {
                total = (short) (added + result);
            }
            return total;
        }
        return result;
    }


    /**
     * Thresholds on enhanceLevel: 0 to 6 give 0, 7 to 9 give 1, 10 to 14 give 2, 15 to 18 give 3,
     * and 19 or more give 4. Negative levels give 0.
     */
    public final int getEnhanceTier() {
        if (this.enhanceLevel >= 19) {
            return 4;
        } else if (this.enhanceLevel >= 15) {
            return 0x03;
        } else if (this.enhanceLevel >= 10) {
            return 0x02;
        } else if (this.enhanceLevel >= 7) {
            return 0x01;
        } else {
            return 0x00;
        }
    }

    public short grade;
    /**
     * Current durability. getAttribute returns 0 for most stats once it reaches 0 or less, and
     * getFullDescription shows it against getPriceFor.
     */
    public short durability;
    public byte enhanceLevel;
    public short gemId;
    public short gemLevel;
    /**
     * Slot or use code from the header. 0 to 29 means a worn slot, 17 changes expiry decoding and
     * text, and -1 is the unset default.
     */
    public short useType;
    /**
     * Bit set read by the accessors: 1 timed, 2 locked, 4 restricted, 8 bound, 16 appraisal, 32
     * gem broken, 64, 256, 1024 details fetched, 2048 and 4096.
     */
    public short flags;
    /**
     * Absolute deadline in epoch milliseconds set by setExpireMinutes. Zero or less means no
     * deadline.
     */
    public long expireTime;
    /**
     * Each effect slot has a type (decoded as an unsigned byte, 0 meaning empty), a value scaled
     * through calcEnhancedValue, and an extra read only by decodeStatBlock.
     */
    public short effect1Type;
    public short effect1Value;
    public short effect1Extra;
    public short effect2Type;
    public short effect2Value;
    public short effect2Extra;
    public short effect3Type;
    public short effect3Value;
    public short effect3Extra;
    public short lockEffect1Type;
    public short lockEffect1Value;
    public short lockEffect1Extra;
    public short lockEffect2Type;
    public short lockEffect2Value;
    public short lockEffect2Extra;
    /**
     * Unsigned 16-bit item code, or the fixed 24 for kind 3. requestDetails sends it to fetch
     * details.
     */
    public int code;
    public String name;
    public short weight;
    public short category;
    /**
     * Read through getNote, which hides "0", except in getCombinedEffectText, which appends it
     * directly.
     */
    private String note;
    /**
     * Drives getKind and therefore the decoding layout, along with the equipment and slot
     * predicates.
     */
    public byte itemType;
    public byte quality;
    public byte requiredLevel;
    private short reqStrength;
    private short reqVitality;
    private short reqAgility;
    private short reqWisdom;
    private short reqSpirit;
    private byte hitBonus;
    private byte attackTimes;
    public short minAttack;
    public short maxAttack;
    public short slashDefense;
    public short pierceDefense;
    public short magicDefense;
    private byte accuracy;
    public byte extendRounds;
    public byte range;
    public int mpCost;
    /**
     * Decoded as an unsigned byte from 0 to 255. getPriceFor turns it into the maximum durability,
     * and requestDetails copies it into durability.
     */
    public short price;
    public int duration;
    /**
     * Nonzero makes isLocked true regardless of flag bit 2.
     */
    int autoLockFlag;
    public int stackCount;
    public int socketSlots;
    /** Extra attribute bits carried along when the item is stored. */
    public int attributes;
    /**
     * Read only through getSetId as an unsigned set id.
     */
    private byte gemCount;
    private short bonusA;
    private short bonusB;
    public String mergeSkill;
    public byte vipLevel;
    /**
     * Star capacity and current stars. Both must be positive for calcEnhancedValue to add a bonus.
     */
    public byte starMax;
    public byte starLevel;
    /**
     * Filled only for itemType 12 in the kind 2 layout, and copied by copyTo.
     */
    public int comboBonus1;
    public int comboBonus2;
    public int comboBonus3;
}
