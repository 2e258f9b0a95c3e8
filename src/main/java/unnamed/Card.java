/*
 * Holds one item card as the client sees it: reading it from server packets or a data stream,
 * answering flag and stat questions about it, and building the colour-tagged Vietnamese text for
 * tooltips and comparison screens. Short listings come from readFrom or decodePacket, while full
 * data comes from decodeInto, which runs decodeBase and then decodeDetail, and decodeDetail calls
 * decodeEffects for some kinds. Each reader takes fields in a fixed order that must match the
 * incoming layout byte for byte. getSlotKind, derived from type, decides both which fields are
 * read and which rows describeFull shows, and effect values are shown through scaleValue, which
 * adds a star bonus only on upgraded cards. tryActivate and tryEquip fetch missing details over
 * the network once, record that with flag 1024, then show describeFull in a message screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The static decoders below fill instances field by field; a newly built card has category -1,
 * flags 0, expireTime -1 and empty name, note and effectText until something decodes into it.
 */
public class Card {

    /**
     * 档次
     */
    public short rank;

    /**
     * 耐久值
     */
    public short durability;

    /**
     * 宝石数目
     */
    public byte gemCount;
    /**
     * 宝石类型
     */
    public short gemType;
    /**
     * 宝石档次
     */
    public short gemLevel;

    /**
     * Set by decodeBase and decodePacket; values 0 to 29 make isEquippable true, 17 makes
     * decodeBase read a 32-bit expiry and hides the lock, durability and VIP-requirement rows, and
     * 8 or 10 send durability through Player.adjustDurability.
     */
    public short category = -1;
    /**
     * 标记位
     */
    public short flags = 0;
    /**
     * 到期时间
     */
    public long expireTime = -1; //-1 Unlimited

   /**
    * effect1-5 记录卡牌的属性效果
    */
    public short effect1Id;
    /**
     * The five effect slots are id/value/extra triples; ids are read as unsigned bytes and values
     * as signed shorts, and the extras are filled only by decodeStats and read only when comparing
     * two starred cards.
     */
    public short effect1Value;
    public short effect1Extra;
    public short effect2Id;
    public short effect2Value;
    public short effect2Extra;
    public short effect3Id;
    public short effect3Value;
    public short effect3Extra;
    public short effect4Id;
    public short effect4Value;
    public short effect4Extra;
    public short effect5Id;
    public short effect5Value;
    public short effect5Extra;
    /**
     * Unsigned 16-bit code, 0 to 65535 after masking; decodeDetail sets it to 24 for slot kind 3,
     * and the isType and isClass predicates compare it with fixed codes.
     */
    public int code;
    /**
     * 卡牌名称
     * 从服务器中获得
     */
    public String name = "";
    /**
     * Read only for slot kinds 1, 2 and 3; for other kinds decodeDetail leaves the existing value
     * in place.
     */
    public short price;
    /**
     * Stored unsigned through MathUtil.toUnsigned and passed with tier to ColorText.iconText,
     * which picks the icon drawn before names.
     */
    public short color;
    /**
     * 卡牌注释
     */
    private String note = "";
    /**
     * Input to getSlotKind, so it decides the rest of the detail layout; decodeDetail reads it
     * before any other detail field.
     */
    public byte type;
    /**
     * Picks the name colour through GameTables.getColorByTier and, for weapons, the rarity label
     * in describeFull.
     */
    public byte tier;
    /**
     * Required level, checked against player stat 106 by checkRequirements and describeFull; for
     * slot kind 4 it is the only requirement checked.
     */
    public byte level;
    /**
     * 需求力量
     */
    private short strengthReq;
    /**
     * 需求体力
     */
    private short vigorReq;
    /**
     * 需求敏捷
     */
    private short agilityReq;
    /**
     * 需求智力
     */
    private short intellectReq;
    /**
     * 需求察觉
     */
    private short perceptionReq;
    /**
     * Read only for slot kind 1; passed to GameTables.getAtkTypeName for the tooltip and returned
     * as stat 8 unless type is 24.
     */
    private byte attackMax;

    /**
     * 攻击次数
     */
    private byte hitCount;
    /**
     * attackMin and attackMaxRaw make the damage range shown as min~max, and the tooltip row needs
     * both nonzero; like hitCount, which is shown plus one, they are read only for slot kind 1.
     */
    public short attackMin;
    public short attackMaxRaw;
    /**
     * 装甲-砍
     */
    public short armorSlash;
    /**
     * 装甲-刺
     */
    public short armorPierce;
    /**
     * 装甲-魔
     */
    public short armorMagic;
    /***
     * 命中率
     */
    private byte accuracy;
    /**
     * Round count; describeFull shows it only for slot kind 4 and only when above 1.
     */
    public byte maintenance;

    /**
     * 攻击范围
     */
    public byte range;
    /**
     * Read as an unsigned short, so it ranges 0 to 65535.
     */
    public int cooldown;
    /**
     * Unsigned byte used as full durability: tryActivate and copyTo copy it into durability, and
     * getModifiedValue scales it into the maximum shown after the slash.
     */
    public short hpBonus;
    public int baseValue;
    /**
     * Any nonzero value makes isUpgraded true and switches the lock text to the auto-lock wording.
     */
    private int lock;
    /**
     * Values above 1 make isCombo true unless the card is timed or sealed.
     */
    public int chainCount;
    /**
     * Denominator of the socket text shown by getSocketText(true); hasMaxCount tests it for a
     * positive value.
     */
    private int maxCount;
    /**
     * Signed on the wire; getReinforce masks it to 0..255, and that value serves as the set id for
     * set bonuses and as stat 10.
     */
    private byte reinforce;
    /**
     * bonusA and bonusB are not decoded by any reader in this class; copyTo only carries them
     * across.
     */
    private short bonusA;
    private short bonusB;
    /**
     * Any non-empty text counts as an active effect in hasActiveEffect and is drawn with colour
     * 16776960 in the effect listings.
     */
    public String effectText = "";
    /**
     * Positive means VIP is needed; 1 gets the fixed text in getVipText, and getStatValue returns
     * 0 when this is set and the card is guarded.
     */
    public byte vipRequired;
    /**
     * maxStars and currentStars are multiplied together in scaleValue to give the percentage bonus
     * on upgraded cards.
     */
    public byte maxStars;
    public byte currentStars;

    /**
     * auxA to auxC are read only for type 12 cards of slot kind 2 and otherwise keep their earlier
     * values.
     */
    public int auxA;
    public int auxB;
    public int auxC;

    /**
     * Masking with 0xFF reads the signed byte as unsigned, so a stored -56 returns 200 and a
     * stored -1 returns 255.
     */
    public final int getReinforce() {
        return reinforce & 0xFF;
    }

    /**
     * Same unsigned masking as getReinforce; a stored -106 reads as 150 in stat 4 and in the
     * tooltip.
     */
    private int getAccuracy() {
        return accuracy & 0xFF;
    }

    /**
     * True when this card has its own effect text, or when any card sitting in one of the
     * equipment slots linked to this type has one.
     */
    public final boolean hasActiveEffect() {
        if (hasDescription()) {
            return true;
        }
        // Inventory.getLinkedSlots supplies the slot indices tied to this type; a null or empty
        // result skips the equipment check and the method returns false.
        byte[] linkedSlots = Inventory.getLinkedSlots(type);
        if (linkedSlots != null && linkedSlots.length > 0) {
            Player player = AccountManager.player;
            // Without a current player or equipment the linked slots cannot be inspected, so the
            // answer is false even if slots are linked.
            if (player == null || player.equipment == null) {
                return false;
            }

            // Empty slots (null cards) are skipped; the loop stops at the first linked card with
            // effect text.
            for (int i = 0; i < linkedSlots.length; ++i) {
                Card c = player.equipment.getCard(linkedSlots[i]);
                if (c != null) {
                    if (c.hasDescription()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Backed by MathUtil.isEmpty on effectText, so the decoded text alone decides it.
     */
    private boolean hasDescription() {
        return !MathUtil.isEmpty(effectText);
    }

    /**
     * Maps type to the layout and tooltip group: 32 gives 3, 30 gives 6, 25/29/33 give 5, 13 to 24
     * and 34 give 1, 26 to 28 and 31 give 4, and every other type, including negatives, gives 2;
     * for example type 20 yields 1 and type 12 yields 2.
     */
    public final byte getSlotKind() {
        if (type == 32) {
            return 3;
        }
        if (type == 30) {
            return 6;
        }
        if (type == 25 || type == 29 || type == 33) {
            return 5;
        }
        if ((type >= 13 && type <= 24) || type == 34) {
            return 1;
        }
        if ((type >= 26 && type <= 28) || type == 31) {
            return 4;
        }
        return 2;
    }

    public int getBaseValue() {
        return baseValue;
    }

    /**
     * Returns the constant 2 in this class.
     */
    public int getKind() {
        return 2;
    }

    /**
     * Maximum durability for display: starts from hpBonus and, for an equippable card with a
     * player, either adds a percentage bonus or defers to Player.adjustDurability for categories 8
     * and 10.
     */
    public final int getModifiedValue(Player p) {
        int base = this.hpBonus;
        if (p == null) {
            return base;
        }
        if (!this.isEquippable()) {
            return base;
        }
        // The percentage is the sum of stat bonus (1, 142) and skill bonus 142; with hpBonus 37
        // and a total of 15 the result is 37 + 37*15/100 = 37 + 5 = 42, the division truncating.
        if (category != 8 && category != 10) {
            int modifier = p.getStatBonus(1, 142);
            modifier += p.getSkillBonus(142, false);
            // A zero or negative total leaves the base unchanged, so penalties never lower the
            // maximum here.
            if (modifier > 0) {
                base += base * modifier / 100;
            }
        } else {
            base = p.adjustDurability(base, category);
        }
        return base;
    }

    /**
     * Reads the short listing layout from a plain stream: code, rank as a byte, UTF name, colour
     * and tier; type and category stay at their defaults.
     */
    public static Card readFrom(DataInputStream dis) throws IOException {
        Card card = new Card();
        // readShort is signed, so the mask restores the unsigned code; a raw -25536 becomes 40000.
        card.code = dis.readShort() & 65535;
        card.rank = dis.readByte();
        card.name = dis.readUTF();
        card.color = MathUtil.toUnsigned(dis.readByte());
        card.tier = dis.readByte();
        return card;
    }

    /**
     * Same listing layout as readFrom but from a Packet, with type and category appended at the
     * end.
     */
    public static Card decodePacket(Packet packet) {
        Card card = new Card();
        card.code = packet.readShort() & 65535;
        card.rank = packet.readByte();
        card.name = packet.readString();
        card.color = MathUtil.toUnsigned(packet.readByte());
        card.tier = packet.readByte();
        card.type = packet.readByte();
        card.category = packet.readShort();
        return card;
    }

    /**
     * Convenience wrapper that decodes base and detail into a fresh card.
     */
    public static Card decodeNew(Packet packet) {
        Card card = new Card();
        decodeInto(card, packet);
        return card;
    }

    /**
     * Runs decodeBase then decodeDetail on the same packet, so the detail block must follow the
     * base block directly.
     */
    public static void decodeInto(Card card, Packet packet) {
        // Any exception from either reader is dropped here, so a short or malformed packet leaves
        // the card holding only the fields read before the failure, and the caller gets no signal.
        try {
            decodeBase(card, packet);
            decodeDetail(card, packet);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the per-instance block: rank, durability, gem count, type and level, category, flags
     * and, for timed cards, the remaining minutes; a null card reads nothing and leaves the packet
     * untouched.
     */
    protected static void decodeBase(Card card, Packet packet) {
        if (card == null) {
            return;
        }
        card.rank = packet.readShort();
        card.durability = packet.readShort();
        card.gemCount = packet.readByte();
        card.gemType = MathUtil.toUnsigned(packet.readByte());
        card.gemLevel = packet.readShort();
        card.category = packet.readShort();
        // readByte is signed, so a flag byte with bit 0x80 set extends to a negative short in
        // which every higher bit, including 0x100, 0x400, 0x800 and 0x1000, is also set.
        card.flags = (short)packet.readByte();
        // isTimed reads the flags stored just above, so the flag read must come first; category 17
        // cards carry a 32-bit minute count and others an unsigned short of up to 65535 minutes.
        if (card.isTimed()) {
            if (card.category == 17) {
                card.setExpireMinutes(packet.readInt());
            } else {
                card.setExpireMinutes(packet.readShort() & 65535);
            }
        }
    }

    /**
     * Expiry is relative to the local clock at decode time; 90 minutes gives now plus 5,400,000
     * ms, and widening to long before multiplying keeps 65535 minutes (3,932,100,000 ms) from
     * overflowing int.
     */
    public final void setExpireMinutes(int minutes) {
        expireTime = System.currentTimeMillis() + (long)minutes * 60000L;
    }

    /**
     * Reads the static description block whose layout depends on the slot kind computed from the
     * type byte read first; fields outside a kind's layout keep their previous values, which
     * matters when decoding into an existing card.
     */
    public static void decodeDetail(Card card, Packet packet) {
        if (card == null) {
            return;
        }
        card.type = packet.readByte();
        byte slot = card.getSlotKind();
        // Kind 3 has a short layout with no code on the wire, so the code is set to 24 and the
        // method returns before the common fields below.
        if (slot == 3) {
            card.code = 24;
            card.name = packet.readString();
            card.color = MathUtil.toUnsigned(packet.readByte());
            card.note = packet.readString();
            card.tier = packet.readByte();
            card.lock = packet.readByte();
            card.price = packet.readShort();
            card.level = packet.readByte();
            card.vipRequired = packet.readByte();
            return;
        }
        // Fields from code to chainCount are shared by every remaining kind and must be read in
        // this order before the kind-specific part.
        card.code = packet.readShort() & 65535;
        card.name = packet.readString();
        card.color = MathUtil.toUnsigned(packet.readByte());
        card.note = packet.readString();
        card.tier = packet.readByte();
        card.lock = packet.readByte();
        card.chainCount = packet.readByte();
        // Kinds 1 and 2 differ only in their tail: kind 1 reads accuracy after the effects, and
        // kind 2 reads three extra ints for type 12; kind 4 has its own short layout with two
        // effects and no requirements.
        switch (slot) {
            case 1:
                card.price = packet.readShort();
                card.cooldown = packet.readShort() & 65535;
                card.hpBonus = MathUtil.toUnsigned(packet.readByte());
                card.baseValue = packet.readInt();
                card.maxCount = packet.readByte();
                card.reinforce = packet.readByte();
                card.level = packet.readByte();
                card.strengthReq = packet.readShort();
                card.vigorReq = packet.readShort();
                card.agilityReq = packet.readShort();
                card.intellectReq = packet.readShort();
                card.perceptionReq = packet.readShort();
                decodeEffects(card, packet);
                card.accuracy = packet.readByte();
                card.vipRequired = packet.readByte();
                break;
            case 2:
                card.price = packet.readShort();
                card.cooldown = packet.readShort() & 65535;
                card.hpBonus = MathUtil.toUnsigned(packet.readByte());
                card.baseValue = packet.readInt();
                card.maxCount = packet.readByte();
                card.reinforce = packet.readByte();
                card.level = packet.readByte();
                card.strengthReq = packet.readShort();
                card.vigorReq = packet.readShort();
                card.agilityReq = packet.readShort();
                card.intellectReq = packet.readShort();
                card.perceptionReq = packet.readShort();
                decodeEffects(card, packet);
                // Only type 12 among kind 2 cards carries the three aux ints, placed before the
                // VIP byte.
                if (card.type == 12) {
                    card.auxA = packet.readInt();
                    card.auxB = packet.readInt();
                    card.auxC = packet.readInt();
                }
                card.vipRequired = packet.readByte();
                break;
            case 4:
                card.level = packet.readByte();
                card.cooldown = packet.readShort() & 65535;
                card.hpBonus = MathUtil.toUnsigned(packet.readByte());
                card.baseValue = packet.readInt();
                card.maintenance = packet.readByte();
                card.range = packet.readByte();
                card.effect1Id = MathUtil.toUnsigned(packet.readByte());
                card.effect1Value = packet.readShort();
                card.effect2Id = MathUtil.toUnsigned(packet.readByte());
                card.effect2Value = packet.readShort();
                card.vipRequired = packet.readByte();
                break;
            // Kinds 5 and 7 carry only baseValue after the common fields; price, requirements and
            // effects keep whatever the card held.
            case 5:
            case 7:
                card.baseValue = packet.readInt();
                break;
            // Kind 6 adds a single effect pair after baseValue and no VIP byte.
            case 6:
                card.baseValue = packet.readInt();
                card.effect1Id = MathUtil.toUnsigned(packet.readByte());
                card.effect1Value = packet.readShort();
        }
    }

    /**
     * Reads armour, the five effects with the effect text between the third and fourth, the attack
     * block for kind 1 only, then the star counts; its caller must already have set type so
     * getSlotKind matches the layout.
     */
    private static void decodeEffects(Card card, Packet p) {
        byte slot = card.getSlotKind();
        card.armorSlash = p.readShort();
        card.armorPierce = p.readShort();
        card.armorMagic = p.readShort();
        card.effect1Id = MathUtil.toUnsigned(p.readByte());
        card.effect1Value = p.readShort();
        card.effect2Id = MathUtil.toUnsigned(p.readByte());
        card.effect2Value = p.readShort();
        card.effect3Id = MathUtil.toUnsigned(p.readByte());
        card.effect3Value = p.readShort();
        card.effectText = p.readString();
        card.effect4Id = MathUtil.toUnsigned(p.readByte());
        card.effect4Value = p.readShort();
        card.effect5Id = MathUtil.toUnsigned(p.readByte());
        card.effect5Value = p.readShort();
        // Only kind 1 carries attack type, hit count and the damage range; for other kinds these
        // fields stay as they were.
        if (slot == 1) {
            card.attackMax = p.readByte();
            card.hitCount = p.readByte();
            card.attackMin = p.readShort();
            card.attackMaxRaw = p.readShort();
        }
        card.maxStars = p.readByte();
        card.currentStars = p.readByte();
    }

    /**
     * Reads value and extra pairs for all five effects in slot order but no ids, so it suits only
     * a card whose ids are already decoded.
     */
    public static void decodeStats(Card card, Packet p) {
        card.effect1Value = p.readShort();
        card.effect1Extra = p.readShort();
        card.effect2Value = p.readShort();
        card.effect2Extra = p.readShort();
        card.effect3Value = p.readShort();
        card.effect3Extra = p.readShort();
        card.effect4Value = p.readShort();
        card.effect4Extra = p.readShort();
        card.effect5Value = p.readShort();
        card.effect5Extra = p.readShort();
    }

    /**
     * Copies the static description into another card and sets its durability to this card's
     * hpBonus, i.e. full; rank, category, flags and expireTime are not copied here, as copyBaseTo
     * copies those.
     */
    public final void copyTo(Card nc) {
        nc.durability = this.hpBonus;
        nc.gemCount = this.gemCount;
        nc.gemType = this.gemType;
        nc.gemLevel = this.gemLevel;
        nc.code = this.code;
        nc.name = this.name;
        nc.price = this.price;
        nc.color = this.color;
        nc.note = this.note;
        nc.type = this.type;
        nc.tier = this.tier;
        nc.level = this.level;
        nc.strengthReq = this.strengthReq;
        nc.vigorReq = this.vigorReq;
        nc.agilityReq = this.agilityReq;
        nc.intellectReq = this.intellectReq;
        nc.perceptionReq = this.perceptionReq;
        nc.attackMax = this.attackMax;
        nc.hitCount = this.hitCount;
        nc.attackMin = this.attackMin;
        nc.attackMaxRaw = this.attackMaxRaw;
        nc.armorSlash = this.armorSlash;
        nc.armorPierce = this.armorPierce;
        nc.armorMagic = this.armorMagic;
        nc.accuracy = this.accuracy;
        nc.maintenance = this.maintenance;
        nc.range = this.range;
        // Effect ids, values and extras go through copyStatsTo so both copy paths share the same
        // list.
        copyStatsTo(nc);
        nc.effectText = this.effectText;
        nc.cooldown = this.cooldown;
        nc.hpBonus = this.hpBonus;
        nc.baseValue = this.baseValue;
        nc.lock = this.lock;
        nc.chainCount = this.chainCount;
        nc.maxCount = this.maxCount;
        nc.reinforce = this.reinforce;
        nc.bonusA = this.bonusA;
        nc.bonusB = this.bonusB;
        nc.auxA = this.auxA;
        nc.auxB = this.auxB;
        nc.auxC = this.auxC;
        nc.vipRequired = this.vipRequired;
        nc.maxStars = this.maxStars;
        nc.currentStars = this.currentStars;
    }

    /**
     * Copies all fifteen effect fields, ids included, unlike decodeStats which touches only values
     * and extras.
     */
    public final void copyStatsTo(Card nc) {
        nc.effect1Id = this.effect1Id;
        nc.effect1Value = this.effect1Value;
        nc.effect1Extra = this.effect1Extra;
        nc.effect2Id = this.effect2Id;
        nc.effect2Value = this.effect2Value;
        nc.effect2Extra = this.effect2Extra;
        nc.effect3Id = this.effect3Id;
        nc.effect3Value = this.effect3Value;
        nc.effect3Extra = this.effect3Extra;
        nc.effect4Id = this.effect4Id;
        nc.effect4Value = this.effect4Value;
        nc.effect4Extra = this.effect4Extra;
        nc.effect5Id = this.effect5Id;
        nc.effect5Value = this.effect5Value;
        nc.effect5Extra = this.effect5Extra;
    }

    /**
     * The new card gets the copyTo fields only, so its rank is 0, category -1, flags 0 and
     * expireTime -1 unless copyBaseTo is also applied.
     */
    public final Card copy() {
        Card nc = new Card();
        this.copyTo(nc);
        return nc;
    }

    /**
     * Copies the per-instance state that decodeBase reads; a null target is ignored.
     */
    public final void copyBaseTo(Card card) {
        if (card == null) {
            return;
        }
        card.rank = rank;
        card.durability = durability;
        card.gemCount = gemCount;
        card.gemType = gemType;
        card.gemLevel = gemLevel;
        card.category = category;
        card.flags = flags;
        card.expireTime = expireTime;
    }

    /**
     * Returns one combat stat: 1 to 3 armour, 4 accuracy, 5 and 6 damage bounds, 7 hit count, 8
     * attack type, 9 the type itself, 10 the set id; any other number gives 0.
     */
    public final int getStatValue(int stat) {
        int value = 0;

        // Stat 9 is checked before the durability gate and returns -400 for a worn-out card, so
        // callers can tell a broken item from type 0.
        if (stat == 9) {
            if (durability > 0) {
                return type;
            }
            return -400;
        }
        // Every other stat is zero when durability is used up, when the card is both timed and
        // broken, or when it needs VIP and is guarded.
        if (durability <= 0) {
            return 0;
        }

        if ((isTimed()) && (isBroken())) {
            return 0;
        }
        if (needsVip() && isGuarded()) {
            return 0;
        }

        switch (stat) {
            case 1:
                value = this.armorSlash;
                break;
            case 2:
                value = this.armorPierce;
                break;
            case 3:
                value = this.armorMagic;
                break;
            case 4:
                value = getAccuracy();
                break;
            case 5:
                value = this.attackMin;
                break;
            case 6:
                value = this.attackMaxRaw;
                break;
            case 7:
                // Type 24 reports -1 for hit count and attack type, matching describeFull, which
                // omits the attack-type row for that type.
                if (this.type == 24) {
                    value = -1;
                } else {
                    value = this.hitCount;
                }
                break;
            case 8:
                if (this.type == 24) {
                    value = -1;
                } else {
                    value = this.attackMax;
                }
                break;
            case 10:
                value = getReinforce();
        }
        return value;
    }

    /**
     * Lists effects 1 to 3 only, using raw unscaled values, one line each; ids 0 and below are
     * skipped.
     */
    public final String describeEffects() {
        StringBuffer sb = new StringBuffer();
        if (this.effect1Id > 0) {
            sb.append(GameTables.describePower(this.effect1Id, this.effect1Value) + "\n");
        }
        if (this.effect2Id > 0) {
            sb.append(GameTables.describePower(this.effect2Id, this.effect2Value) + "\n");
        }
        if (this.effect3Id > 0) {
            sb.append(GameTables.describePower(this.effect3Id, this.effect3Value) + "\n");
        }
        return sb.toString();
    }

    /**
     * Sums the scaled values of effects 1 to 3 whose id equals power, so a power present in two
     * slots counts twice; for example effect1 10 and effect3 5 with the same id and no star bonus
     * give 15.
     */
    public final int getEffectTotal(int power) {
        int total = 0;
        if (this.effect1Id == power) {
            total = (int) (total + scaleValue(this.effect1Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect1Id)));
        }
        if (this.effect2Id == power) {
            total = (int) (total + scaleValue(this.effect2Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect2Id)));
        }
        if (this.effect3Id == power) {
            total = (int) (total + scaleValue(this.effect3Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect3Id)));
        }
        return total;
    }

    /**
     * Adds a rounded star bonus of |value| × maxStars × currentStars percent, but only when the
     * card is upgraded, the last argument is true and both star counts are positive; callers pass
     * isNonAttribute(id) there, so only ids outside that list are scaled.
     */
    public static short scaleValue(short value, byte maxStars, byte currentStars, boolean isUpgraded,
                                   boolean isAttribute) {
        if ((!isUpgraded) || (!isAttribute)) {
            return value;
        }
        if (maxStars <= 0) {
            return value;
        }
        if (currentStars <= 0) {
            return value;
        }
        // The bonus is computed on the magnitude and then added, so a negative value moves toward
        // zero: -120 with 5 and 3 stars gives -120 + 18 = -102.
        short absVal = value;
        if (value < 0) {
            absVal = (short) -absVal;
        }
        // The arithmetic runs in int with +50 for rounding half up; value 120 with 5 max and 3
        // current stars gives (1800 + 50) / 100 = 18, so 138 is returned.
        short bonus = (short) ((absVal * maxStars * currentStars + 50) / 100);
        // Results above the short range are clamped to 32767 instead of wrapping into negatives.
        if (bonus + value > 32767.0D) {
            return 32767;
        }
        return (short) (value + bonus);
    }

    /**
     * Maps gem count to a tier: 19 or more gives 4, 15 to 18 gives 3, 10 to 14 gives 2, 7 to 9
     * gives 1 and below 7 gives 0; a count of 12 yields 2.
     */
    public final int getRankTier() {
        if (this.gemCount >= 19) {
            return 4;
        }
        if (this.gemCount >= 15) {
            return 3;
        }
        if (this.gemCount >= 10) {
            return 2;
        }
        if (this.gemCount >= 7) {
            return 1;
        }
        return 0;
    }

    /**
     * A nonzero lock counts as upgraded regardless of flag bit 0x2.
     */
    public final boolean isUpgraded() {
        if (hasLock()) {
            return true;
        }
        return (this.flags & 0x2) > 0;
    }

    private boolean hasLock() {
        return this.lock != 0;
    }

    public final boolean isSealed() {
        return (this.flags & 0x4) > 0;
    }

    /**
     * setBound, setNoTrade and setProtected each toggle one bit through setFlag: 256, 2048 and
     * 4096.
     */
    public final void setBound(boolean bound) {
        setFlag(bound, 256);
    }

    public final void setNoTrade(boolean value) {
        setFlag(value, 2048);
    }

    public final boolean isFavorite() {
        return (this.flags & 0x1000) > 0;
    }

    public final void setProtected(boolean flag) {
        setFlag(flag, 4096);
    }

    /**
     * Clearing XORs with 0xFFFFFFFF, i.e. a bitwise NOT: with flags 0x0105 and flag 0x0100 the
     * mask is 0xFFFFFEFF and flags becomes 0x0005; the compound assignment narrows the int back to
     * short.
     */
    public final void setFlag(boolean enable, int flag) {
        if (enable) {
            this.flags |= flag;
        } else {
            this.flags &= (flag ^ 0xFFFFFFFF);
        }
    }

    /**
     * True if any bit of the mask is set, so a multi-bit mask passes when only one of its bits is
     * present.
     */
    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * Sealed (0x4) or bit 256, the bit setBound sets.
     */
    public final boolean isSpecial() {
        return (isSealed()) || ((this.flags & 256) > 0);
    }

    /**
     * Types 0 to 24 plus 32 and 34; compareCards mode 0 needs this on both cards.
     */
    public final boolean isWeapon() {
        return ((this.type >= 0) && (this.type <= 24)) || (this.type == 32) || (this.type == 34);
    }

    /**
     * Category 0 to 29; the default -1 is outside that range, so an undecoded card is not
     * equippable.
     */
    public final boolean isEquippable() {
        return (this.category >= 0) && (this.category < 30);
    }

    public final boolean hasMaxCount() {
        return this.maxCount > 0;
    }

    /**
     * Needs a chain count of at least 2 and neither the timed bit 0x1 nor the sealed bit 0x4.
     */
    public final boolean isCombo() {
        return (!isTimed()) && (!isSealed()) && (this.chainCount > 1);
    }

    public final boolean isPet() {
        return this.type == 32;
    }

    public final boolean needsVip() {
        return this.vipRequired > 0;
    }

    public final boolean isCritItem() {
        return this.effect1Id == 109;
    }

    public final boolean isTypeA() {
        return this.code == 40002;
    }

    public final boolean isTypeB() {
        return this.code == 40008;
    }

    /**
     * True when any of six code- or effect-based predicates matches: isTypeD, isTypeE,
     * isSlotOneOnly, isTypeC, isRelic or isClassFive.
     */
    public final boolean isSpecialCategory() {
        return (isTypeD()) || (isTypeE()) || (isSlotOneOnly()) || (isTypeC()) || (isRelic()) || (isClassFive());
    }

    /**
     * Requires both type 31 and first effect id 177; either alone is not enough.
     */
    public final boolean isRelic() {
        return (this.type == 31) && (this.effect1Id == 177);
    }

    public final boolean isTypeC() {
        return this.code == 40020;
    }

    public final boolean isTypeD() {
        return this.code == 40005;
    }

    public final boolean isTypeE() {
        return (this.code == 40004) || (this.code == 40015);
    }

    public final boolean isTypeF() {
        return (this.code == 40000) || (this.code == 40001);
    }

    public final boolean isSlotOneOnly() {
        return this.effect1Id == 118;
    }

    public final boolean isSlotTwoOnly() {
        return this.effect1Id == 112;
    }

    /**
     * Matches on the first effect id only, for any of 100, 101 or 102.
     */
    public final boolean isSlotThreeSix() {
        return (this.effect1Id == 100) || (this.effect1Id == 101) || (this.effect1Id == 102);
    }

    public final boolean isIdentifiable() {
        return (this.flags & 0x10) > 0;
    }

    public final boolean isTimed() {
        return (this.flags & 0x1) > 0;
    }

    public final boolean isBroken() {
        return (this.flags & 0x8) > 0;
    }

    public final boolean isGuarded() {
        return (this.flags & 0x40) > 0;
    }

    /**
     * A non-positive expireTime, including the default -1, never expires; otherwise the card
     * counts as expired from the exact millisecond it is reached.
     */
    public final boolean isExpired() {
        return (this.expireTime > 0L) && (this.expireTime - System.currentTimeMillis() <= 0L);
    }

    public final boolean isClassOne() {
        return this.code == 42000;
    }

    public final boolean isClassTwo() {
        return this.code == 42001;
    }

    public final boolean isClassFour() {
        return this.code == 42004;
    }

    public final boolean isClassFive() {
        return this.code == 42005;
    }

    public final boolean isClassThree() {
        return this.code == 42002;
    }

    public final boolean isClassSix() {
        return this.code == 42003;
    }

    /**
     * Slot 3 accepts any card, slot 1 types 27, 28 and 31, slot 2 types 26 and 27, and any other
     * slot nothing.
     */
    public final boolean canUseForSlot(int slot) {
        switch (slot) {
            case 3:
                return true;
            case 1:
                return (this.type == 27) || (this.type == 28) || (this.type == 31);
            case 2:
                return (this.type == 27) || (this.type == 26);
        }
        return false;
    }

    /**
     * Looks only at the first two effect slots for ids 80 or 97.
     */
    public final boolean hasSkillEffect() {
        return (this.effect1Id == 80) || (this.effect1Id == 97) || (this.effect2Id == 80) || (this.effect2Id == 97);
    }

    /**
     * null, empty and the literal "0" all mean no note and give an empty string.
     */
    public final String getNote() {
        if ((this.note == null) || (this.note.equals("")) || (this.note.equals("0"))) {
            return "";
        }
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    /**
     * 检查玩家是否满足卡牌的需求，不满足的原因写入 reqs
     */
    public static boolean checkRequirements(Player p, Card card, StringBuffer reqs) {
        // Gathers every unmet requirement instead of stopping at the first, appending one line per
        // shortfall to reqs when reqs is non-null; a null player or card returns false and appends
        // nothing.
        boolean ok = true;
        if (card == null) {
            ok = false;
        }
        if (p == null) {
            ok = false;
        }
        if (!ok) {
            return false;
        }
        // Level comes from player stat 106; a player at 20 facing a level-25 card adds a line with
        // 5 as the missing amount.
        int level = p.getStat(106);
        if (level < card.level) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Cấp không đủ, còn thiếu %U cấp\n", (card.level - level) + ""));
            }
            ok = false;
        }

        // Slot kind 4 cards check only the level; the five attribute checks below are skipped.
        if (card.getSlotKind() == 4) {
            return ok;
        }
        // Stats 6 to 10 map to strength, vigor, agility, intellect and perception, each compared
        // with its requirement field and reported with the difference.
        int str = p.getStat(6);
        if (str < card.strengthReq) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Sức Mạnh không đủ: Còn thiếu %U điểm\n", (card.strengthReq - str) + ""));
            }
            ok = false;
        }
        int vit = p.getStat(7);
        if (vit < card.vigorReq) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Thể Lực không đủ: Còn thiếu %U điểm\n", (card.vigorReq - vit) + ""));
            }
            ok = false;
        }
        int agi = p.getStat(8);
        if (agi < card.agilityReq) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Nhanh Nhẹn không đủ: Còn thiếu %U điểm\n", (card.agilityReq - agi) + ""));
            }
            ok = false;
        }
        int inl = p.getStat(9);
        if (inl < card.intellectReq) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Trí Lực không đủ: Còn thiếu %U điểm\n", (card.intellectReq - inl) + ""));
            }
            ok = false;
        }
        int prc = p.getStat(10);
        if (prc < card.perceptionReq) {
            if (reqs != null) {
                reqs.append(GameUtils.format("Cảm Trí không đủ: Còn thiếu %U điểm\n", (card.perceptionReq - prc) + ""));
            }
            ok = false;
        }

        return ok;
    }

    /**
     * Formats one effect change as old->new; when neither side has a positive id it returns "",
     * and a side with no id or no description text shows the no-effect text instead.
     */
    private static final String describeEffect(short oldId, short oldValue, short newId, short newValue) {
        if ((oldId <= 0) && (newId <= 0)) {
            return "";
        }
        String oldDesc = GameTables.describePower(oldId, oldValue);
        if ((oldId <= 0) || (MathUtil.isEmpty(oldDesc))) {
            oldDesc = "Không có tác dụng";
        }
        String newDesc = GameTables.describePower(newId, newValue);
        if ((newId <= 0) || (MathUtil.isEmpty(newDesc))) {
            newDesc = "Không có tác dụng";
        }
        // Colouring happens only when the two texts differ, so an unchanged effect comes back as
        // plain old->new.
        if (!oldDesc.equals(newDesc)) {
            // The old side gets 65280 by default, 11576954 for id 121, or -1 meaning no colour
            // when both sides share the id.
            int oldColor = 65280;
            if (oldId == 121) {
                oldColor = 11576954;
            } else if (oldId == newId) {
                oldColor = -1;
            }
            // The new side gets 65280 by default, 11576954 for id 121, or 16711680 when the id is
            // unchanged but the value dropped; a value rise on the same id keeps 65280.
            int newColor = 65280;
            if (newId == 121) {
                newColor = 11576954;
            } else if ((newId == oldId) && (newValue < oldValue)) {
                newColor = 16711680;
            }
            if (oldColor >= 0) {
                oldDesc = ColorText.colorize(oldDesc, oldColor);
            }
            if (newColor >= 0) {
                newDesc = ColorText.colorize(newDesc, newColor);
            }
        }
        return oldDesc + "->" + newDesc;
    }

    /**
     * Same layout and colour rules as describeEffect, but the texts come from
     * GameTables.describePowerWithBonus so each side includes its extra and upgraded state.
     */
    private static final String describeEffectEx(short oldId, short oldValue, short oldBonus, boolean oldUpgraded,
                                                 short newId, short newValue, short newBonus, boolean newUpgraded) {
        if ((oldId <= 0) && (newId <= 0)) {
            return "";
        }
        String oldDesc = GameTables.describePowerWithBonus(oldId, oldValue, oldBonus, oldUpgraded);
        if ((oldId <= 0) || (MathUtil.isEmpty(oldDesc))) {
            oldDesc = "Không có tác dụng";
        }
        String newDesc = GameTables.describePowerWithBonus(newId, newValue, newBonus, newUpgraded);
        if ((newId <= 0) || (MathUtil.isEmpty(newDesc))) {
            newDesc = "Không có tác dụng";
        }
        if (!oldDesc.equals(newDesc)) {
            int oldColor = 65280;
            if (oldId == 121) {
                oldColor = 11576954;
            } else if (oldId == newId) {
                oldColor = -1;
            }
            int newColor = 65280;
            if (newId == 121) {
                // The colour choice compares raw values only, so a change that affects only the
                // bonus keeps the default colour.
                newColor = 11576954;
            } else if ((newId == oldId) && (newValue < oldValue)) {
                newColor = 16711680;
            }
            if (oldColor >= 0) {
                oldDesc = ColorText.colorize(oldDesc, oldColor);
            }
            if (newColor >= 0) {
                newDesc = ColorText.colorize(newDesc, newColor);
            }
        }
        return oldDesc + "->" + newDesc;
    }

    /**
     * Lists all five effects with star scaling, skipping an id or scaled value of 0 and any empty
     * text, which drops id 131 because getEffectText returns "" for it; the effect text comes last
     * in colour 16776960.
     */
    public final String describeCurrentEffects() {
        StringBuffer sb = new StringBuffer();
        String d = null;

        // Each slot is scaled before the zero check, so a raw value that survives scaling is what
        // decides whether the line shows.
        short value = scaleValue(this.effect1Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect1Id));

        d = getEffectText(this.effect1Id, value);
        if ((this.effect1Id != 0) && (value != 0) && (!MathUtil.isEmpty(d))) {
            sb.append(ColorText.colorize(d, 65280));
            sb.append("\n");
        }
        value = scaleValue(this.effect2Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect2Id));

        d = getEffectText(this.effect2Id, value);
        if ((this.effect2Id != 0) && (value != 0) && (!MathUtil.isEmpty(d))) {
            sb.append(ColorText.colorize(d, 65280));
            sb.append("\n");
        }

        value = scaleValue(this.effect3Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect3Id));

        d = getEffectText(this.effect3Id, value);
        if ((this.effect3Id != 0) && (value != 0) && (!MathUtil.isEmpty(d))) {
            sb.append(ColorText.colorize(d, 65280));
            sb.append("\n");
        }

        value = scaleValue(this.effect4Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect4Id));

        d = getEffectText(this.effect4Id, value);
        if ((this.effect4Id != 0) && (value != 0) && (!MathUtil.isEmpty(d))) {
            sb.append(ColorText.colorize(d, 65280));
            sb.append("\n");
        }

        value = scaleValue(this.effect5Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect5Id));

        d = getEffectText(this.effect5Id, value);
        if ((this.effect5Id != 0) && (value != 0) && (!MathUtil.isEmpty(d))) {
            sb.append(ColorText.colorize(d, 65280));
            sb.append("\n");
        }

        if (!MathUtil.isEmpty(this.effectText)) {
            sb.append(ColorText.colorize(this.effectText, 16776960));
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Builds a text diff from oldCard to newCard; mode 1 shows effects only, mode 2 adds stars and
     * effect text, and any other mode, 0 included, gives the full stat comparison; null if either
     * card is null.
     */
    public static String compareCards(Card newCard, Card oldCard, byte type) {
        if ((oldCard == null) || (newCard == null)) {
            return null;
        }
        // Mode 0 is limited to weapon pairs and returns null otherwise; other modes accept any
        // types.
        if ((type == 0) && ((!oldCard.isWeapon()) || (!newCard.isWeapon()))) {
            return null;
        }
        boolean oldUpgraded = oldCard.isUpgraded();
        boolean newUpgraded = newCard.isUpgraded();
        StringBuffer sb = new StringBuffer();

        // In modes 1 and 2 each slot is compared with describeEffectEx when both cards have stars
        // and describeEffect otherwise.
        if ((type == 1) || (type == 2)) {
            if (type == 2) {
                sb.append(GameUtils.formatAll("Thăng sao: %U --> %U \n",
                        new String[]{AccountManager.starsText(oldCard.currentStars, oldCard.maxStars), AccountManager.starsText(newCard.currentStars, newCard.maxStars)}));
            }
            String e1Diff = null;
            if ((oldCard.maxStars > 0) && (newCard.maxStars > 0)) {
                e1Diff = describeEffectEx(oldCard.effect1Id, oldCard.effect1Value, oldCard.effect1Extra, oldUpgraded, newCard.effect1Id, newCard.effect1Value, newCard.effect1Extra, newUpgraded);
            } else {
                e1Diff = describeEffect(oldCard.effect1Id, oldCard.effect1Value, newCard.effect1Id, newCard.effect1Value);
            }

            // A slot row is skipped when the diff is empty or when both cards hold id 131 there; a
            // change to or from 131 still shows.
            if ((!MathUtil.isEmpty(e1Diff)) && ((oldCard.effect1Id != 131) || (newCard.effect1Id != 131))) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"1", e1Diff}));
                sb.append("\n");
            }
            String e2Diff = null;
            if ((oldCard.maxStars > 0) && (newCard.maxStars > 0)) {
                e2Diff = describeEffectEx(oldCard.effect2Id, oldCard.effect2Value, oldCard.effect2Extra, oldUpgraded, newCard.effect2Id, newCard.effect2Value, newCard.effect2Extra, newUpgraded);
            } else {
                e2Diff = describeEffect(oldCard.effect2Id, oldCard.effect2Value, newCard.effect2Id, newCard.effect2Value);
            }
            if ((!MathUtil.isEmpty(e2Diff)) && ((oldCard.effect2Id != 131) || (newCard.effect2Id != 131))) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"2", e2Diff}));
                sb.append("\n");
            }
            String e3Diff = null;
            if ((oldCard.maxStars > 0) && (newCard.maxStars > 0)) {
                e3Diff = describeEffectEx(oldCard.effect3Id, oldCard.effect3Value, oldCard.effect3Extra, oldUpgraded, newCard.effect3Id, newCard.effect3Value, newCard.effect3Extra, newUpgraded);
            } else {
                e3Diff = describeEffect(oldCard.effect3Id, oldCard.effect3Value, newCard.effect3Id, newCard.effect3Value);
            }
            if ((!MathUtil.isEmpty(e3Diff)) && ((oldCard.effect3Id != 131) || (newCard.effect3Id != 131))) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"3", e3Diff}));
                sb.append("\n");
            }
            String e4Diff = null;
            if ((oldCard.maxStars > 0) && (newCard.maxStars > 0)) {
                e4Diff = describeEffectEx(oldCard.effect4Id, oldCard.effect4Value, oldCard.effect4Extra, oldUpgraded, newCard.effect4Id, newCard.effect4Value, newCard.effect4Extra, newUpgraded);
            } else {
                e4Diff = describeEffect(oldCard.effect4Id, oldCard.effect4Value, newCard.effect4Id, newCard.effect4Value);
            }
            if ((!MathUtil.isEmpty(e4Diff)) && ((oldCard.effect4Id != 131) || (newCard.effect4Id != 131))) {
                // Slots 4 and 5 use a separate label and are numbered 1 and 2 within it.
                sb.append(GameUtils.formatAll("Khóa hiệu ứng%U: %U", new String[]{"1", e4Diff}));
                sb.append("\n");
            }
            String e5Diff = null;
            if ((oldCard.maxStars > 0) && (newCard.maxStars > 0)) {
                e5Diff = describeEffectEx(oldCard.effect5Id, oldCard.effect5Value, oldCard.effect5Extra, oldUpgraded, newCard.effect5Id, newCard.effect5Value, newCard.effect5Extra, newUpgraded);
            } else {
                e5Diff = describeEffect(oldCard.effect5Id, oldCard.effect5Value, newCard.effect5Id, newCard.effect5Value);
            }
            if ((!MathUtil.isEmpty(e5Diff)) && ((oldCard.effect5Id != 131) || (newCard.effect5Id != 131))) {
                sb.append(GameUtils.formatAll("Khóa hiệu ứng%U: %U", new String[]{"2", e5Diff}));
                sb.append("\n");
            }
            // Mode 2 also compares effect texts when either side has one, showing the no-effect
            // text for an empty side.
            if ((type == 2) && ((!MathUtil.isEmpty(oldCard.effectText)) || (!MathUtil.isEmpty(newCard.effectText)))) {
                sb.append("Kĩ năng hợp thành:" + (MathUtil.isEmpty(oldCard.effectText) ? "Không có tác dụng" : ColorText.colorize(oldCard.effectText, 16776960)) + "->" + (MathUtil.isEmpty(newCard.effectText) ? "Không có tác dụng" : ColorText.colorize(newCard.effectText, 16776960)));

                sb.append("\n");
            }
        } else {
            // Full comparison: the header names, stars in mode 0, level always, then each stat row
            // only when the value changed and the new value is positive, except the damage range,
            // which always shows.
            sb.append(oldCard.getHeaderLine(true) + " -> " + newCard.getHeaderLine(true) + "\n");
            if (type == 0) {
                sb.append(GameUtils.formatAll("Thăng sao: %U --> %U \n",
                        new String[]{AccountManager.starsText(oldCard.currentStars, oldCard.maxStars), AccountManager.starsText(newCard.currentStars, newCard.maxStars)}));
            }
            sb.append(GameUtils.format("Lv: %U", GameUtils.describeChange(oldCard.level, newCard.level) + "\n"));
            if ((oldCard.durability != newCard.durability) && (newCard.durability > 0)) {
                sb.append(GameUtils.format("Độ bền: %U", GameUtils.describeChange(oldCard.durability, newCard.durability) + "\n"));
            }
            if ((oldCard.hitCount != newCard.hitCount) && (newCard.hitCount != 0)) {
                // Hit count is stored as extra hits, so stored 2 and 3 display as 3 and 4; the row
                // is dropped when the new count is 0.
                sb.append(GameUtils.format("Lần Tấn Công: %U", GameUtils.describeChange(oldCard.hitCount + 1, newCard.hitCount + 1) + "\n"));
            }
            sb.append(GameUtils.format("Sát thương: %U", GameUtils.describeRange(oldCard.attackMin, oldCard.attackMaxRaw,
                    newCard.attackMin, newCard.attackMaxRaw, "~") + "\n"));
            if ((oldCard.armorSlash != newCard.armorSlash) && (newCard.armorSlash > 0)) {
                sb.append(GameUtils.format("Hộ giáp chém: %U", GameUtils.describeChange(oldCard.armorSlash, newCard.armorSlash) + "\n"));
            }
            if ((oldCard.armorPierce != newCard.armorPierce) && (newCard.armorPierce > 0)) {
                sb.append(GameUtils.format("Hộ giáp đâm: %U", GameUtils.describeChange(oldCard.armorPierce, newCard.armorPierce) + "\n"));
            }
            if ((oldCard.armorMagic != newCard.armorMagic) && (newCard.armorMagic > 0)) {
                sb.append(GameUtils.format("Hộ giáp ma pháp: %U", GameUtils.describeChange(oldCard.armorMagic, newCard.armorMagic) + "\n"));
            }
            if ((oldCard.getAccuracy() != newCard.getAccuracy()) && (newCard.getAccuracy() > 0)) {
                sb.append(GameUtils.format("Chuẩn Xác vũ khí: %U", GameUtils.describeChange(oldCard.getAccuracy(), newCard.getAccuracy()) + "\n"));
            }
            if ((oldCard.maintenance != newCard.maintenance) && (newCard.maintenance > 0)) {
                sb.append(GameUtils.format("Hiệp duy trì: %U", GameUtils.describeChange(oldCard.maintenance, newCard.maintenance) + "\n"));
            }
            if ((oldCard.range != newCard.range) && (newCard.range > 0)) {
                sb.append(GameUtils.format("Phạm vi: %U", GameTables.getSkillAreaName(oldCard.range) + " -> " + GameTables.getSkillAreaName(newCard.range) + "\n"));
            }
            // The gem row appears when either gem type or gem level differs, through
            // GameUtils.describeEffectChange.
            if ((oldCard.gemType != newCard.gemType) || (oldCard.gemLevel != newCard.gemLevel)) {
                sb.append(GameUtils.format("Hiệu ứng khảm nạm: %U", GameUtils.describeEffectChange(oldCard.gemType, oldCard.gemLevel,
                        newCard.gemType, newCard.gemLevel) + "\n"));
            }

            // Effect rows compare star-scaled values, so a star change alone produces a row even
            // when the raw value is the same.
            short oldV = scaleValue(oldCard.effect1Value, oldCard.maxStars, oldCard.currentStars, oldCard.isUpgraded(), isNonAttribute(oldCard.effect1Id));

            short newV = scaleValue(newCard.effect1Value, newCard.maxStars, newCard.currentStars, newCard.isUpgraded(), isNonAttribute(newCard.effect1Id));
            if ((oldCard.effect1Id != newCard.effect1Id) || (oldV != newV)) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"1", GameUtils.describeEffectChange(oldCard.effect1Id, oldV, newCard.effect1Id, newV
                ) + "\n"}));
            }
            oldV = scaleValue(oldCard.effect2Value, oldCard.maxStars, oldCard.currentStars, oldCard.isUpgraded(), isNonAttribute(oldCard.effect2Id));

            newV = scaleValue(newCard.effect2Value, newCard.maxStars, newCard.currentStars, newCard.isUpgraded(), isNonAttribute(newCard.effect2Id));
            if ((oldCard.effect2Id != newCard.effect2Id) || (oldV != newV)) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"2", GameUtils.describeEffectChange(oldCard.effect2Id, oldV, newCard.effect2Id, newV
                ) + "\n"}));
            }
            oldV = scaleValue(oldCard.effect3Value, oldCard.maxStars, oldCard.currentStars, oldCard.isUpgraded(), isNonAttribute(oldCard.effect3Id));

            newV = scaleValue(newCard.effect3Value, newCard.maxStars, newCard.currentStars, newCard.isUpgraded(), isNonAttribute(newCard.effect3Id));
            if ((oldCard.effect3Id != newCard.effect3Id) || (oldV != newV)) {
                sb.append(GameUtils.formatAll("Hiệu ứng %U: %U", new String[]{"3", GameUtils.describeEffectChange(oldCard.effect3Id, oldV, newCard.effect3Id, newV
                ) + "\n"}));
            }
            oldV = scaleValue(oldCard.effect4Value, oldCard.maxStars, oldCard.currentStars, oldCard.isUpgraded(), isNonAttribute(oldCard.effect4Id));

            newV = scaleValue(newCard.effect4Value, newCard.maxStars, newCard.currentStars, newCard.isUpgraded(), isNonAttribute(newCard.effect4Id));
            if ((oldCard.effect4Id != newCard.effect4Id) || (oldV != newV)) {
                sb.append(GameUtils.formatAll("Khóa hiệu ứng%U: %U", new String[]{"1", GameUtils.describeEffectChange(oldCard.effect4Id, oldV, newCard.effect4Id, newV
                ) + "\n"}));
            }
            oldV = scaleValue(oldCard.effect5Value, oldCard.maxStars, oldCard.currentStars, oldCard.isUpgraded(), isNonAttribute(oldCard.effect5Id));

            newV = scaleValue(newCard.effect5Value, newCard.maxStars, newCard.currentStars, newCard.isUpgraded(), isNonAttribute(newCard.effect5Id));
            if ((oldCard.effect5Id != newCard.effect5Id) || (oldV != newV)) {
                sb.append(GameUtils.formatAll("Khóa hiệu ứng%U: %U", new String[]{"2", GameUtils.describeEffectChange(oldCard.effect5Id, oldV, newCard.effect5Id, newV
                ) + "\n"}));
            }
            // Effect text shows when either card has one, each side in 65280 if present or
            // 16439945 with the no-effect text.
            if ((oldCard.hasDescription()) || (newCard.hasDescription())) {
                sb.append("Kĩ năng hợp thành" + ColorText.colorize(oldCard.getEffectTextOrNone(), oldCard.hasDescription() ? 65280 : 16439945) + " -> " + ColorText.colorize(newCard.getEffectTextOrNone(), newCard.hasDescription() ? 65280 : 16439945) + "\n");
            }
        }

        return sb.toString();
    }

    private String getEffectTextOrNone() {
        if (MathUtil.isEmpty(effectText)) {
            return "Không có tác dụng";
        }
        return effectText;
    }


    /**
     * Prefix chosen by firstGem; the rate is 100% while fewer than 3 gems are set and 50% from the
     * third on, so gemCount 2 shows 100% and 3 shows 50%; a broken socket gives "".
     */
    public final String getSuccessRateText(boolean firstGem) {
        if (isSocketBroken()) {
            return "";
        }
        String d = firstGem ? "Tỉ lệ thành công" : "Tỉ lệ lần sau khảm thành công";
        int alpha = this.gemCount;

        if (alpha < 3) {
            d = d + "100%";
        } else {
            d = d + "50%";
        }
        return "\n" + ColorText.colorize("(" + d + ")", 16776960);
    }

    public final boolean isSocketBroken() {
        return (this.flags & 0x20) > 0;
    }

    /**
     * Nothing is shown unless both gem type and gem level are nonzero; a broken socket adds a
     * note, firstTime shows count/maxCount such as 3/5, and otherwise only the count.
     */
    public final String getSocketText(boolean firstTime) {
        if ((this.gemType == 0) || (this.gemLevel == 0)) {
            return "";
        }
        String gemName = GameTables.describePower(this.gemType, this.gemLevel);
        if (isSocketBroken()) {
            return gemName + "(Khảm nạm hủy hoại)";
        }
        if (firstTime) {
            return gemName + GameUtils.format("(Khảm %U)", this.gemCount + "/" + this.maxCount);
        }
        return gemName + GameUtils.format("(Khảm %U)", this.gemCount + "");
    }

    /**
     * Builds the set bonus block from cached groups for the set id in getReinforce; no set, or no
     * cached data, gives "".
     */
    private String getSetBonusText(Player p) {
        StringBuffer sb = new StringBuffer();
        int setId = getReinforce();
        if (setId <= 0) {
            return "";
        }
        short[] bonuses = AccountManager.getCachedShorts(setId);
        if ((bonuses == null) || (bonuses.length <= 0)) {
            return "";
        }
        int sameSet = 0;
        // Pieces worn are counted only for an equippable card whose player has equipment;
        // otherwise the count stays 0 and no group can be met.
        if ((isEquippable()) && (p != null) && (p.equipment != null)) {
            sameSet = p.equipment.countSetPieces(setId);
        }
        sb.append(ColorText.colorize("Hiệu ứng đồ bộ : ", 16776960));
        // 每组四个值：件数、效果、数值、VIP标记
        int i = 0;
        // The cache is read in groups of four: pieces needed, power id, value and VIP flag, so its
        // length is expected to be a multiple of four.
        while (i < bonuses.length) {
            short seg = bonuses[i++];
            short power = bonuses[i++];
            short value = bonuses[i++];
            byte vipFlag = (byte) bonuses[i++];
            boolean vipOnly = vipFlag > 0;
            boolean eligible = false;
            int lineColor = 11576954;
            // A non-VIP group is active once the worn count reaches its piece number; with 3
            // pieces worn, a 2-piece group is active and a 4-piece group is not.
            if ((p != null) && (!vipOnly) && (sameSet >= seg)) {
                eligible = true;
            }
            int color = 11576954;
            // VIP groups for the current player (matched by id against AccountManager.player) need
            // isEligible or remaining VIP time, while for another player a VIP level above 0 is
            // enough, along with the piece count.
            if ((p != null) && vipOnly) {
                if (p.getId() == AccountManager.player.getId()) {
                    if ((AccountManager.isEligible(p) || p.getVipTime() > 0) && (sameSet >= seg)) {
                        eligible = true;
                    }
                } else if ((p.getVipLevel() > 0) && (sameSet >= seg)) {
                    eligible = true;
                }
            }
            // Active groups draw their line in 65280 and the VIP note in 16777215; inactive ones
            // use 11576954 for both.
            if (eligible) {
                color = 16777215;
                lineColor = 65280;
            }
            String vipText = "";
            if (vipOnly) {
                vipText = " (Chỉ có tác dụng với VIP)";
            }
            sb.append("\n");
            sb.append(ColorText.colorize(GameUtils.formatAll("%U chiếc: %U", new String[]{seg + "", GameTables.describePower(power, value)}), lineColor));
            sb.append(ColorText.colorize(vipText, color));
        }

        return sb.toString();
    }

    /**
     * Text for the VIP requirement: a formatted level from text 177, replaced by a fixed label
     * when the level is 1, prefixed with "VIP" and coloured 16711680 when the player fails.
     */
    private String getVipText(Player p) {
        String s = GameUtils.format(TextTable.getText(177), this.vipRequired + "");
        if (this.vipRequired == 1) {
            s = "Chuyên dùng";
        }
        // Failing means a VIP level below the requirement or, if that passes,
        // AccountManager.isReady(p) being true; a null player never fails.
        boolean fail = (p != null) && (p.getVipLevel() < this.vipRequired);
        if (!fail) {
            fail = (p != null) && (AccountManager.isReady(p));
        }
        s = "VIP" + s;
        if (fail) {
            s = ColorText.colorize(s, 16711680);
        }
        return s;
    }

    /**
     * describe and describeFor both delegate to describeFull with quest mode off; describe also
     * passes table -1.
     */
    public final String describe(Player p) {
        return describeFull(p, -1, false);
    }

    public String describeFor(Player p, int table) {
        return describeFull(p, table, false);
    }

    /**
     * Builds the full tooltip: a star line and a lock and type line go straight into the buffer,
     * then labelled rows are collected in v and laid out by GameUtils.formatTable, then the note
     * and set bonus follow.
     */
    public String describeFull(Player p, int table, boolean questMode) {
        StringBuffer sb = new StringBuffer();
        // Each row is an Object[] of text and an Integer colour, or null for default colour.
        Vector v = new Vector();
        int color = 0;
        String s = null;

        byte kind = getSlotKind();
        // Quest mode starts with the coloured name without the icon.
        if (questMode) {
            sb.append(getHeaderLine(false));
            sb.append("\n");
        }
        // Starred cards show stars plainly when upgraded; otherwise they show in 11576954 with a
        // lock note, as zero stars if none are lit.
        if (this.maxStars > 0) {
            if (isUpgraded()) {
                sb.append(AccountManager.starsText(this.currentStars, this.maxStars) + "\n");
            } else if (this.currentStars <= 0) {
                sb.append(ColorText.colorize(AccountManager.starsText((byte) 0, this.maxStars) + " (Thăng sao khóa)\n", 11576954));
            } else {
                sb.append(ColorText.colorize(AccountManager.starsText(this.currentStars, this.maxStars) + " (Kích hoạt khóa)\n", 11576954));
            }
        }
        // Category 17 cards skip the lock, type and rarity line entirely.
        if (this.category != 17) {
            s = "Không khóa";
            if (hasLock()) {
                s = "Tự động khóa";
            } else if (isUpgraded()) {
                s = "Đã khóa";
            }
            sb.append(s);
            if (isIdentifiable()) {
                sb.append(" Có thể giám định");
            }
            sb.append("    " + GameTables.getItemTypeName(this.type));
            if (isWeapon()) {
                sb.append("    " + ColorText.colorize(GameTables.getRarityName(this.tier, isPet()), GameTables.getColorByTier(this.tier)));
            }
            sb.append("\n");
        }
        int v_durabilityMax;
        // Pets end after the level and optional VIP text, so none of the rows below are built for
        // them.
        if (isPet()) {
            sb.append(GameUtils.format("Lv %U", this.level + ""));
            if (this.vipRequired != 0) {
                sb.append(getVipText(p));
            }
            return sb.toString();
        }
        // Kind 1 adds damage, accuracy, hit count shown plus one, and attack type unless the type
        // is 24.
        if (kind == 1) {
            if ((this.attackMin != 0) && (this.attackMaxRaw != 0)) {
                v.addElement(new Object[]{GameUtils.format("Tấn công: %U", this.attackMin + "~" + this.attackMaxRaw), null});
            }
            if (getAccuracy() != 0) {
                v.addElement(new Object[]{GameUtils.format("Chuẩn Xác: %U", getAccuracy() + ""), null});
            }
            if (this.hitCount != 0) {
                v.addElement(new Object[]{GameUtils.format("Lần Tấn Công: %U lần", (this.hitCount + 1) + ""), null});
            }
            if (this.type != 24) {
                v.addElement(new Object[]{GameTables.getAtkTypeName(this.attackMax), null});
            }
        }
        // Effects 1 to 3 need nonzero id and raw value, and use 65280 or 11576954 for ids 121 and
        // 131.
        if ((this.effect1Id != 0) && (this.effect1Value != 0)) {
            color = 65280;
            if (isHighlightedEffect(this.effect1Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect1Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect1Id));

            v.addElement(new Object[]{getEffectText(this.effect1Id, value), new Integer(color)});
        }
        if ((this.effect2Id != 0) && (this.effect2Value != 0)) {
            color = 65280;
            if (isHighlightedEffect(this.effect2Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect2Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect2Id));

            v.addElement(new Object[]{getEffectText(this.effect2Id, value), new Integer(color)});
        }
        if ((this.effect3Id != 0) && (this.effect3Value != 0)) {
            color = 65280;
            if (isHighlightedEffect(this.effect3Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect3Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect3Id));

            v.addElement(new Object[]{getEffectText(this.effect3Id, value), new Integer(color)});
        }
        // For effects 4 and 5 the colour and suffix depend on isUpgraded: not upgraded gives
        // 11576954 and the needs-lock suffix, upgraded gives text 132 in brackets; category 17
        // gets neither suffix and stays 65280.
        color = 65280;
        String upgradeText = "";
        if (this.category != 17) {
            if (!isUpgraded()) {
                color = 11576954;
                upgradeText = "(Cần khóa)";
            } else {
                upgradeText = "(" + TextTable.getText(132) + ")";
            }
        }
        // Ids 121 and 131 take 11576954 and no suffix; other ids keep the shared colour and get
        // the suffix; the row is dropped when the final text is empty.
        if ((this.effect4Id != 0) && (this.effect4Value != 0)) {
            short value = scaleValue(this.effect4Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect4Id));

            s = getEffectText(this.effect4Id, value);
            int c = color;
            if (isHighlightedEffect(this.effect4Id)) {
                c = 11576954;
            } else {
                s = s + upgradeText;
            }
            if (!MathUtil.isEmpty(s)) {
                v.addElement(new Object[]{s, new Integer(c)});
            }
        }
        if ((this.effect5Id != 0) && (this.effect5Value != 0)) {
            short value = scaleValue(this.effect5Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect5Id));

            s = getEffectText(this.effect5Id, value);
            int c = color;
            if (isHighlightedEffect(this.effect5Id)) {
                c = 11576954;
            } else {
                s = s + upgradeText;
            }
            if (!MathUtil.isEmpty(s)) {
                v.addElement(new Object[]{s, new Integer(c)});
            }
        }
        // The socket row is added every time, with an empty string when getSocketText finds no
        // gem.
        v.addElement(new Object[]{getSocketText(false), new Integer(65280)});
        if (!MathUtil.isEmpty(this.effectText)) {
            v.addElement(new Object[]{this.effectText, new Integer(16776960)});
        }

        // Nonzero armour values are joined into one row, each preceded by two spaces.
        s = "";
        if (this.armorSlash != 0) {
            s = s + "  " + GameUtils.format("Chém %U", this.armorSlash + "");
        }
        if (this.armorPierce != 0) {
            s = s + "  " + GameUtils.format("Đâm %U", this.armorPierce + "");
        }
        if (this.armorMagic != 0) {
            s = s + "  " + GameUtils.format("MP %U", this.armorMagic + "");
        }
        if (!MathUtil.isEmpty(s)) {
            v.addElement(new Object[]{GameUtils.format("Hộ giáp: %U", s), null});
        }
        // Requirements go on one row; each unmet part, checked against the same player stats as
        // checkRequirements, is coloured 16711680, and a null player marks nothing as failed.
        s = "";
        if (this.level != 0) {
            boolean fail = (p != null) && (p.getStat(106) < this.level);
            String t = GameUtils.format(TextTable.getText(177), this.level + "");
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if ((this.vipRequired != 0) && (this.category != 17)) {
            s = s + getVipText(p);
        }
        if (this.strengthReq != 0) {
            boolean fail = (p != null) && (p.getStat(6) < this.strengthReq);
            String t = GameUtils.format("%U Sức Mạnh", "  " + this.strengthReq);
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if (this.vigorReq != 0) {
            boolean fail = (p != null) && (p.getStat(7) < this.vigorReq);
            String t = GameUtils.format("%U Thể Lực", "  " + this.vigorReq);
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if (this.agilityReq != 0) {
            boolean fail = (p != null) && (p.getStat(8) < this.agilityReq);
            String t = GameUtils.format("%U Nhanh Nhẹn", "  " + this.agilityReq);
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if (this.intellectReq != 0) {
            boolean fail = (p != null) && (p.getStat(9) < this.intellectReq);
            String t = GameUtils.format("%U Trí Lực", "  " + this.intellectReq);
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if (this.perceptionReq != 0) {
            boolean fail = (p != null) && (p.getStat(10) < this.perceptionReq);
            String t = GameUtils.format("%U Cảm Trí", "  " + this.perceptionReq);
            if (fail) {
                t = ColorText.colorize(t, 16711680);
            }
            s = s + t;
        }
        if (!MathUtil.isEmpty(s)) {
            v.addElement(new Object[]{GameUtils.format("Yêu cầu %U", s), null});
        }
        // Kind 4 adds the area name for any non-negative range and the duration only above one
        // round.
        if (kind == 4) {
            if (this.range >= 0) {
                v.addElement(new Object[]{GameUtils.format("Phạm vi: %U", GameTables.getSkillAreaName(this.range)), null});
            }
            if (this.maintenance > 1) {
                v.addElement(new Object[]{GameUtils.format("Kéo dài %U hiệp", this.maintenance + ""), null});
            }
        }
        // Durability shows current over getModifiedValue(p), skipped for category 17 or a zero
        // maximum, and coloured 16711680 once durability reaches 0.
        if ((this.category != 17) && ((v_durabilityMax = getModifiedValue(p)) != 0)) {
            s = GameUtils.format("Độ bền: %U", this.durability + "/" + v_durabilityMax);
            if (this.durability <= 0) {
                v.addElement(new Object[]{s, new Integer(16711680)});
            } else {
                v.addElement(new Object[]{s, null});
            }
        }
        // Timed cards show time left, or in 16711680 an expired label; an expired category 17 card
        // shows the not-activated text when the player's VIP level is below 1.
        if (isTimed()) {
            color = 65280;
            String p2 = "Thời gian tác dụng: ";
            if (this.category == 17) {
                p2 = "Kì hạn VIP: ";
            }
            if (isExpired()) {
                if ((this.category == 17) && (p.getVipLevel() < 1)) {
                    s = p2 + "Chưa kích hoạt";
                } else {
                    s = p2 + "Đã hết hạn";
                }
                color = 16711680;
            } else {
                s = p2 + getTimeLeftText();
            }
            v.addElement(new Object[]{s, new Integer(color)});
        }
        // All rows collected so far are laid out together here, so rows added later must go before
        // this call.
        sb.append(GameUtils.formatTable(v, table));

        Vector socketText = new Vector();
        String detailText;
        // getNote filters out an empty or "0" note before it is appended.
        if (!MathUtil.isEmpty(detailText = getNote())) {
            sb.append(detailText);
            sb.append("\n");
        }
        sb.append(getSetBonusText(p));
        return sb.toString();
    }

    /**
     * Ids 121 and 131 get the alternate colour and skip the upgrade suffix in the effect listings.
     */
    private static boolean isHighlightedEffect(int type) {
        return (type == 121) || (type == 131);
    }

    /**
     * Rounds the remaining time up to whole minutes: 90,001 ms is 1 minute with a remainder, so 2
     * minutes are shown; expired or exactly now gives "".
     */
    protected String getTimeLeftText() {
        long delta = this.expireTime - System.currentTimeMillis();

        if (delta <= 0L) {
            return "";
        }
        int beta = (int) (delta / 60000L);
        if (delta % 60000L > 0L) {
            beta++;
        }
        return GameUtils.formatDuration(beta, true);
    }

    /**
     * Id 131 never produces text, which lets the listings that check for empty text drop it.
     */
    protected String getEffectText(int eid, short ev) {
        if (eid == 131) {
            return "";
        }
        return GameTables.describePower(eid, ev);
    }

    /**
     * Icon prefix chosen from the card colour, tier and an index: 0 for headers, the rank for list
     * lines.
     */
    private String getStatText(int index) {
        return ColorText.iconText(this.color, this.tier, index);
    }

    /**
     * The name is coloured by tier; with shouldNumber true the index-0 icon is put in front.
     */
    public final String getHeaderLine(boolean shouldNumber) {
        int tcolor = GameTables.getColorByTier(this.tier);
        String s = ColorText.colorize(this.name, tcolor);

        if (!shouldNumber) {
            return s;
        }
        return getStatText(0) + s;
    }

    public final String getHeader() {
        return getHeaderLine(true);
    }

    /**
     * Lists cards two per line: even indices are followed by four spaces and odd ones by a
     * newline; pairing uses the array index, so a null entry shifts the layout, e.g. [A, null, C]
     * puts A and C on one line.
     */
    public static String describeAll(Card[] cards) {
        if (cards == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cards.length; i++) {
            Card card = cards[i];
            if (card != null) {
                sb.append(card.getLine());
                if ((i & 0x1) == 0) {
                    sb.append("    ");
                } else {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Ranks of 1 or less use icon index 0, so only rank 2 and above get their own icon.
     */
    public final String getLine() {
        short sn = this.rank;
        if (sn <= 1) {
            sn = 0;
        }
        return getStatText(sn) + getHeaderLine(false);
    }

    /**
     * Loads the detail block by code the first time only, with flag 1024 marking it done, then
     * shows the tooltip; a failed send, a null reply or an exception while decoding returns false
     * and shows nothing.
     */
    public final boolean tryActivate() {
        if (!hasFlag(1024)) {
            Packet send = PacketBuilder.buildCardInfoRequest(this.code);
            if (!PacketBuilder.send(send)) {
                return false;
            }
            Packet empty = PacketBuilder.receive();
            if (empty == null) {
                return false;
            }
            try {
                decodeDetail(this, empty);
                // Durability is reset to full from hpBonus because the detail block carries no
                // per-instance durability.
                this.durability = this.hpBonus;
                PacketBuilder.recycle(empty);
                // The flag is set only after a decode that did not throw, so a failed attempt is
                // retried on the next call.
                setFlag(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }
        MenuScreen.showMessage(this.name, describeFull(AccountManager.player, -1, false), 6, true);

        return true;
    }

    /**
     * Like tryActivate but asks by mail id and category and decodes base and detail through
     * decodeInto; a null mail returns false before any request.
     */
    public final boolean tryEquip(MailMessage sgp) {
        if (sgp == null) {
            return false;
        }
        if (!hasFlag(1024)) {
            // The category is narrowed to a byte for the request, so values outside -128..127
            // wrap.
            Packet send = PacketBuilder.buildMailCardRequest(sgp.mailId, (byte) this.category);
            if (!PacketBuilder.send(send)) {
                return false;
            }
            Packet empty = PacketBuilder.receive();
            if (empty == null) {
                return false;
            }
            try {
                decodeInto(this, empty);
                PacketBuilder.recycle(empty);
                setFlag(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }
        MenuScreen.showMessage(this.name, describeFull(AccountManager.player, -1, false), 6, true);

        return true;
    }

    /**
     * True only for 1, 3, 5, 7 and 9; every other value, negatives included, gives false.
     */
    public static boolean isOddSlot(short ident) {
        switch (ident) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                return true;
        }
        return false;
    }

    /**
     * False for the listed ids: 80 to 97 without 83, 99 to 119, 121, 131, 145 to 166, 176 and 177;
     * any other id, such as 83, 98 or 120, returns true and so can be star-scaled.
     */
    public static boolean isNonAttribute(short e) {
        return ((e != 80) && (e != 81) && (e != 82) && (e != 84) && (e != 85) && (e != 86) && (e != 87) && (e != 88) && (e != 89) && (e != 90) && (e != 91) && (e != 92) && (e != 93) && (e != 94) && (e != 95) && (e != 96) && (e != 97) && (e != 99) && (e != 100) && (e != 101) && (e != 102) && (e != 103) && (e != 104) && (e != 105) && (e != 106) && (e != 107) && (e != 108) && (e != 109) && (e != 110) && (e != 111) && (e != 112) && (e != 113) && (e != 114) && (e != 115) && (e != 116) && (e != 117) && (e != 118) && (e != 119) && (e != 121) && (e != 131)
                && (e != 145) && (e != 146) && (e != 147) && (e != 148) && (e != 149) && (e != 150) && (e != 151) && (e != 152) && (e != 153) && (e != 154) && (e != 155) && (e != 156) && (e != 157) && (e != 158) && (e != 159) && (e != 160) && (e != 161) && (e != 162) && (e != 163) && (e != 164) && (e != 165) && (e != 166) && (e != 176) && (e != 177));
    }

    /**
     * Same effect lines, colours and upgrade suffixes as the effect part of describeFull, built as
     * newline-ended text instead of table rows.
     */
    public final String getEffectLines() {
        StringBuffer sb = new StringBuffer();
        String d = null;
        if ((this.effect1Id != 0) && (this.effect1Value != 0)) {
            int color = 65280;
            if (isHighlightedEffect(this.effect1Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect1Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect1Id));

            d = getEffectText(this.effect1Id, value);
            if (!MathUtil.isEmpty(d)) {
                sb.append(ColorText.colorize(d, color)).append("\n");
            }
        }
        if ((this.effect2Id != 0) && (this.effect2Value != 0)) {
            int color = 65280;
            if (isHighlightedEffect(this.effect2Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect2Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect2Id));

            d = getEffectText(this.effect2Id, value);
            if (!MathUtil.isEmpty(d)) {
                sb.append(ColorText.colorize(d, color)).append("\n");
            }
        }
        if ((this.effect3Id != 0) && (this.effect3Value != 0)) {
            int color = 65280;
            if (isHighlightedEffect(this.effect3Id)) {
                color = 11576954;
            }
            short value = scaleValue(this.effect3Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect3Id));

            d = getEffectText(this.effect3Id, value);
            if (!MathUtil.isEmpty(d)) {
                sb.append(ColorText.colorize(d, color)).append("\n");
            }
        }
        int color = 65280;
        String upgradeText = "";
        if (this.category != 17) {
            if (!isUpgraded()) {
                color = 11576954;
                upgradeText = "(Cần khóa)";
            } else {
                upgradeText = "(" + TextTable.getText(132) + ")";
            }
        }
        if ((this.effect4Id != 0) && (this.effect4Value != 0)) {
            short value = scaleValue(this.effect4Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect4Id));

            d = getEffectText(this.effect4Id, value);

            int c = color;
            if (isHighlightedEffect(this.effect4Id)) {
                c = 11576954;
            } else {
                d = d + upgradeText;
            }
            if (!MathUtil.isEmpty(d)) {
                sb.append(ColorText.colorize(d, c)).append("\n");
            }
        }
        if ((this.effect5Id != 0) && (this.effect5Value != 0)) {
            short value = scaleValue(this.effect5Value, this.maxStars, this.currentStars, isUpgraded(), isNonAttribute(this.effect5Id));

            d = getEffectText(this.effect5Id, value);
            int c = color;
            if (isHighlightedEffect(this.effect5Id)) {
                c = 11576954;
            } else {
                d = d + upgradeText;
            }
            if (!MathUtil.isEmpty(d)) {
                sb.append(ColorText.colorize(d, c)).append("\n");
            }
        }
        // The raw note field is appended without getNote's filtering, so a note of "0" appears
        // here.
        d = sb + this.note;
        return d;
    }
}
