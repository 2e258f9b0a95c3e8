/*
 * Models one game item on the client: per-instance state such as durability, sockets, flags and
 * expiry, plus type data such as requirements, combat stats, effect slots and stars. All of it is
 * filled from server packets and turned into display text. readDetails fills an item by calling
 * readBaseFields and then readExtraFields, which branches on getCategory and calls readEffects for
 * categories 1 and 2, so the order of reads must follow the packet layout. The flag bits and the
 * star fields are read by most predicates and by computeBoostedValue, which every description and
 * comparison uses. showTypeDetail and showDetail fetch details once, set bit 1024, then show
 * describeFull.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Most fields are public and mutable, and instances are filled in place by the static readers and
 * by showDetail and showTypeDetail. A caller holding a reference sees those updates.
 */
public class GameItem {
    // -------------------------------基本属性域
    public short typeId;
    /** 耐久 */
    public short durability;
    /** 镶嵌次数 */
    public byte socketCount;
    /** 镶嵌效果 */
    public short gemEffect;
    /**
     * Paired with gemEffect: getSocketText shows nothing unless both are nonzero, and compareItems
     * reports a gem line when either one differs.
     */
    public short gemValue;
    /** 道具分类 */
    public short category = -1;
    /** 标志位 [1]时效 [2]强化 [4]加锁 [8]绑定 [16]可鉴定 [32]镶嵌损坏 [64]装备绑定 [256]穿戴 [1024]详情已读 [2048]绑定 [4096]保护 */
    public short flags = 0;
    /** 过期时间(毫秒, 绝对值) */
    public long expireTime = -1;
    /** 效果数据 */
    public short effect1Id;
    /**
     * The Extra part of each effect triple is set only by readSkillStats and by the copy methods,
     * while the packet readers fill the Id and Value parts. describeEffectCompare passes Extra on
     * to Rules.effectTextWithExtra.
     */
    public short effect1Value;
    public short effect1Extra;
    public short effect2Id;
    public short effect2Value;
    public short effect2Extra;
    public short effect3Id;
    public short effect3Value;
    public short effect3Extra;
    /**
     * Lock-effect slots get a lock-state suffix in describeFull and describeEffectLines.
     * sumEffectOfType does not count them.
     */
    public short lockEffect1Id;
    public short lockEffect1Value;
    public short lockEffect1Extra;
    public short lockEffect2Id;
    public short lockEffect2Value;
    public short lockEffect2Extra;

    // ------------------------------- 常用公开域
    /** 物品类型码. */
    public int typeCode;
    /** 物品名. */
    public String name = "";
    /**
     * Read by readExtraFields for mounts and for categories 1 and 2. In this class only copyAllTo
     * reads it after that.
     */
    public short power;
    /**
     * Stored through Util.unsignedByte and passed to ColorText.iconText by formatLevel.
     */
    public short imageId;
    // ---------------------基本相关
    private String note = "";
    /**
     * Drives getCategory, isPortable, isMount and matchesSlot, and is the key isUsable passes to
     * Inventory.getLinkedSlots. readExtraFields reads it first because the rest of the layout
     * depends on it.
     */
    public byte itemType;
    public byte level;
    public byte requiredLevel;
    /**
     * The five attribute requirements are read only for categories 1 and 2. checkRequirements
     * compares them with player stats 6 to 10 in order, and describeFull colours any that the
     * player does not meet.
     */
    private short requiredPower;
    private short requiredVitality;
    private short requiredAgility;
    private short requiredIntelligence;
    private short requiredWisdom;

    //----------------------攻防属性
    private byte hitChance;
    /**
     * Displayed plus one, so a stored 2 appears as 3 in both describeFull and compareItems.
     */
    private byte attackTimes;
    public short minDamage;
    public short maxDamage;
    public short slashDefense;
    public short stabDefense;
    public short magicDefense;

    /**
     * Kept as a signed byte but always read through getAccuracy as 0 to 255. It is read from
     * packets only for category 1.
     */
    private byte accuracy;
    /**
     * hitCount and range are read only for category 4. describeFull shows hitCount only when it is
     * above 1 and range when it is 0 or more.
     */
    public byte hitCount;
    public byte range;

    //-------------------经济相关
    public int maxDurability;
    /**
     * Read from a single byte via Util.unsignedByte. getAdjustedValue scales it for the maximum in
     * the durability row, and showTypeDetail and copyAllTo copy it into durability.
     */
    public short baseValue;
    /**
     * Read as a four-byte int for categories 1, 2, 4, 5 and 6. Mounts return before any price read
     * and keep what they had.
     */
    public int price;

    /** 附加属性自动锁住等阶(0表示不锁) */
    private int autoLockLevel;
    /**
     * Read as a signed byte for every non-mount item. isMultiUse needs it above 1.
     */
    public int quality;

    /**
     * Read as a signed byte for categories 1 and 2. hasSockets tests it above 0, and getSocketText
     * shows it as the cap on the sort screen.
     */
    private int maxSockets;
    // ---------------------其他
    private byte speed;
    /**
     * extra1 and extra2 are only copied by copyAllTo; no reader in this class sets them.
     */
    private short extra1;
    private short extra2;
    /**
     * Empty means no special effect. hasSpecialEffect, describeFull, describeStoneEffects and
     * compareItems all test it through Util.isEmpty.
     */
    public String specialEffect = "";
    /**
     * A value above 0 means a VIP requirement (needsVip). getVipText shows level 1 with a fixed
     * text instead of the formatted level.
     */
    public byte vipLevel;

    /**
     * maxStars and currentStars feed computeBoostedValue. A value of 0 or less in either leaves
     * effect values unboosted.
     */
    public byte maxStars;
    public byte currentStars;

    /**
     * bonus1 to bonus3 are read as ints only for category 2 items whose itemType is 12.
     */
    public int bonus1;
    public int bonus2;
    public int bonus3;

    /** 装备速度码(同时用作套装编号). */
    public final int getSpeed() {
        // Masking with 255 undoes the sign extension of the byte: a stored -56 becomes 200.
        return this.speed & 255;
    }

    /** 装备命中率. */
    private int getAccuracy() {
        // Same mask as getSpeed, so accuracy reads as 0 to 255. describeFull and compareItems use
        // this value, not the raw byte.
        return this.accuracy & 255;
    }

    /** 本物品或关联栏位上的已装备物品带有特殊效果时可用. */
    public final boolean isUsable() {
        // The item's own special effect settles it at once. Otherwise the equipment slots linked
        // to this itemType are checked on Game.player.
        if(this.hasSpecialEffect())
            return true;

        byte[] bs;
        Player2 p2;
        // Returns false when there are no linked slots, no Game.player or no equipment. Each
        // linked slot byte is used as an equipment index.
        if((bs = Inventory.getLinkedSlots(this.itemType)) != null && bs.length > 0
                && (p2 = Game.player) != null && p2.equipment != null){
            for(int i=0; i<bs.length; i++){
                GameItem t;
                // An empty slot gives null and is skipped. The first equipped item with a special
                // effect ends the search with true.
                if((t = p2.equipment.getItem((int) bs[i])) != null && t.hasSpecialEffect())
                    return true;
            }
        }
        return false;
    }

    /** 是否有特殊效果. */
    private boolean hasSpecialEffect() {
        return !Util.isEmpty(this.specialEffect);
    }

    /** 本道具所属的大类. */
    public final byte getCategory() {
        // Maps itemType to a category: 32 gives 3 and 30 gives 6; 25, 29 and 33 give 5; 13 to 24
        // and 34 give 1; 26 to 28 and 31 give 4. Every other value, negatives included, gives 2.
        // In the range tests && binds tighter than ||, so 34 and 31 are matched on their own.
        if (this.itemType == 32) {
            return 3; //坐骑
        } else if (this.itemType == 30) {
            return 6;
        }
        if (this.itemType == 25 || this.itemType == 29 || this.itemType == 33){
            return 5;
        }
        if (this.itemType >= 13 && this.itemType <= 24 || this.itemType == 34 ) {
            return 1;
        }
        if (this.itemType >= 26 && this.itemType <= 28 || this.itemType == 31) {
            return 4;
        }
        return 2;
    }

    public int getPrice() {
        return this.price;
    }

    public int getDefaultCount() {
        // Same constant for every item; no field affects it.
        return 2;
    }

    /**
     * 按玩家加成调整后的数值.
     *
     * @param activePlayer
     *            可以为null.
     */
    public final int getAdjustedValue(Player2 activePlayer) {
        // Returns baseValue unchanged when no player is given or hasLevelRequirement fails. That
        // includes the default category of -1.
        int value = this.baseValue;
        if (activePlayer == null) {
            return value;
        }
        if (!this.hasLevelRequirement()) {
            return value;
        }
        // Categories other than 8 and 10 add the total of getEquipBonus(1, 142) and
        // getBuffBonus(142, false) as a percent, using integer division. baseValue 80 with 25
        // gives 80 + 2000/100 = 100, and with 3 gives 80 + 240/100 = 82. Categories 8 and 10 are
        // passed to adjustDurability instead.
        if (this.category != 8 && this.category != 10) {
            int addPct = activePlayer.getEquipBonus(1, 142);
            // A total of zero or less leaves the value as it is, so the sum never reduces it.
            if ((addPct += activePlayer.getBuffBonus(142, false)) > 0) {
                value += value * addPct / 100;
            }
        } else {
            value = activePlayer.adjustDurability(value, this.category);
        }
        return value;
    }

    /** 从流读取item摘要信息. */
    public static GameItem readFromStream(DataInputStream in) throws IOException {
        // Summary layout in order: unsigned 16-bit typeCode, signed byte typeId, UTF name, image
        // byte, level byte. The 0xffff mask turns a read short of -25534 into 40002. IOException
        // from DataInputStream propagates, for example EOFException on a truncated stream.
        GameItem result = new GameItem();
        result.typeCode = in.readShort() & 0xffff;
        result.typeId = (short)in.readByte();
        result.name = in.readUTF();
        result.imageId = Util.unsignedByte(in.readByte());
        result.level = in.readByte();
        return result;
    }

    /** 从封包读取item摘要信息. */
    public static GameItem readFromPacket(Packet packet) {
        // Same layout as readFromStream followed by an itemType byte and a category short. The two
        // readers therefore consume different lengths and are not interchangeable on the same
        // data.
        GameItem result = new GameItem();
        result.typeCode = packet.readShort() & 0xffff;
        result.typeId = (short)packet.readByte();
        result.name = packet.readUTF();        //名称
        result.imageId = Util.unsignedByte(packet.readByte());
        result.level = packet.readByte();
        result.itemType = packet.readByte();
        result.category = packet.readShort();
        return result;
    }

    //读取item完整细节.
    public static  GameItem readFullFromPacket(Packet packet){
        // No exception escapes, because readDetails catches them all. A short packet yields a
        // partly filled item rather than an error.
        GameItem result = new GameItem();
        readDetails(result, packet);
        return result;
    }

    //读取item完整细节, 读取失败时忽略.
    public static void readDetails(GameItem item, Packet packet){
        // readBaseFields must run first: it sets flags and category, which decide whether an
        // expiry field follows, before readExtraFields reads the type section. On any exception
        // the fields already read keep their new values, the rest keep their old ones, and the
        // caller gets no signal.
        try {
            readBaseFields(item, packet);
            readExtraFields(item, packet);
        } catch (Exception e) {
        }
    }

    //内部辅助读取：读取基础字段
    protected static void readBaseFields(GameItem item, Packet pk){
        // A null item returns before any read, so the packet position is unchanged.
        if(item==null){
            return;
        }
        // typeId is a full short here, unlike the one-byte typeId of the summary readers.
        item.typeId = pk.readShort();
        //耐久
        item.durability = pk.readShort();
        item.socketCount = pk.readByte();
        item.gemEffect = Util.unsignedByte(pk.readByte());
        item.gemValue = pk.readShort();
        item.category = pk.readShort();
        // Flags arrive as one signed byte widened to short. The expiry field after it exists only
        // when bit 1 is set, so this read must come before isTimeLimited is tested.
        item.flags = (short)pk.readByte();
        if(item.isTimeLimited()){         //限时道具: 剩余分钟数
            // Category 17 carries the remaining minutes as a four-byte int. Every other category
            // uses an unsigned short, at most 65535 minutes. Either way setExpireInMinutes turns
            // the value into an absolute deadline.
            if(item.category == 17){
                item.setExpireInMinutes(pk.readInt());
            }
            else{
                item.setExpireInMinutes(pk.readShort()&0xffff);
            }
        }
    }

    //将过期时间设为“m分钟后”.
    public final void setExpireInMinutes(int minutes){
        // 1L forces long arithmetic: 40000 minutes is 2,400,000,000 ms, past the int limit, yet it
        // stays exact here. The deadline counts from the local clock at the time of reading.
        this.expireTime = System.currentTimeMillis()  +  1L*minutes*60000;
    }

    //内部辅助读取：读取详情字段
    public static void readExtraFields(GameItem item,Packet packet){
        if(item==null) return ;

        // itemType comes first because getCategory, and so the rest of the layout, depends on it.
        item.itemType = packet.readByte();
        byte cat = item.getCategory();
        // Mounts have their own layout with no typeCode on the wire. typeCode is set to 24,
        // quality and price are not read, and the method returns before the category switch.
        if(cat==3){        //坐骑读取
            item.typeCode = 24;
            item.name = packet.readUTF();
            item.imageId = Util.unsignedByte(packet.readByte());
            item.note = packet.readUTF();
            item.level= packet.readByte();
            item.autoLockLevel=packet.readByte();
            item.power = packet.readShort();

            item.requiredLevel = packet.readByte();
            item.vipLevel = packet.readByte();
            return ;
        }
        // Non-mount prefix: unsigned typeCode, name, image, note, level, auto-lock level and
        // quality, then a tail that depends on the category.
        item.typeCode  = packet.readShort()&0xffff;
        item.name  = packet.readUTF();
        item.imageId   = Util.unsignedByte(packet.readByte());
        item.note  = packet.readUTF();
        item.level = packet.readByte();
        item.autoLockLevel=packet.readByte();
        item.quality   = packet.readByte();

        // Each case must read exactly its category's tail, field for field, because a skipped or
        // extra read shifts every later field. Categories 5 and 6 read only a price, and 6 also
        // one effect id and value.
        switch(cat){
            case 5:
            case 7: {
                item.price = packet.readInt();
                break;
            }
            case 6:{
                item.price = packet.readInt();

                item.effect1Id = Util.unsignedByte(packet.readByte());
                item.effect1Value = packet.readShort();
                break;
            }
            // Categories 1 and 2 share the same head up to readEffects. Category 1 then ends with
            // accuracy and VIP level; category 2 ends with optional bonuses and VIP level.
            case 1:
            {
                item.power = packet.readShort();
                item.maxDurability = packet.readShort()&0xffff;
                // baseValue comes from one byte on the wire for every category that carries it.
                item.baseValue= Util.unsignedByte(packet.readByte());
                item.price = packet.readInt();

                item.maxSockets = packet.readByte();
                item.speed = packet.readByte();
                item.requiredLevel = packet.readByte();
                item.requiredPower = packet.readShort();
                item.requiredVitality = packet.readShort();
                item.requiredAgility = packet.readShort();
                item.requiredIntelligence = packet.readShort();
                item.requiredWisdom = packet.readShort();

                // readEffects calls getCategory again, so itemType must already be set. For
                // category 1 it also reads hit chance, attack times and damage.
                readEffects(item,packet);

                item.accuracy = packet.readByte();
                item.vipLevel = packet.readByte();
                break;
            }
            case 2:
            {
                item.power = packet.readShort();
                item.maxDurability = packet.readShort()&0xffff;
                item.baseValue= Util.unsignedByte(packet.readByte());
                item.price = packet.readInt();

                item.maxSockets = packet.readByte();
                item.speed = packet.readByte();
                item.requiredLevel = packet.readByte();
                item.requiredPower = packet.readShort();
                item.requiredVitality = packet.readShort();
                item.requiredAgility = packet.readShort();
                item.requiredIntelligence = packet.readShort();
                item.requiredWisdom = packet.readShort();

                readEffects(item, packet);

                // Only itemType 12 carries three extra int bonuses before the VIP byte. Other
                // category 2 items go straight to vipLevel.
                if (item.itemType == 12) {
                    item.bonus1 = packet.readInt();
                    item.bonus2 = packet.readInt();
                    item.bonus3 = packet.readInt();
                }

                item.vipLevel = packet.readByte();
                break;
            }
            // Category 4 reads requiredLevel first and no attribute requirements, in line with
            // checkRequirements stopping after the level check for it. It reads two effect pairs
            // directly instead of calling readEffects.
            case 4:{
                item.requiredLevel = packet.readByte();
                item.maxDurability = packet.readShort()&0xffff;
                item.baseValue= Util.unsignedByte(packet.readByte());
                item.price = packet.readInt();

                item.hitCount = packet.readByte();
                item.range = packet.readByte();

                item.effect1Id = Util.unsignedByte(packet.readByte());          //效果id
                item.effect1Value = packet.readShort();
                item.effect2Id = Util.unsignedByte(packet.readByte());          //效果id
                item.effect2Value = packet.readShort();

                item.vipLevel = packet.readByte();
                break;
            }
        }
    }

    /**
     * 从封包读入防御、效果及星级的公共部分.
     */
    private static void readEffects(GameItem item,Packet packet){
        // Common body for categories 1 and 2: three defence shorts, three effect id/value pairs,
        // the special effect text, two lock-effect pairs, the category 1 combat block, then max
        // and current stars. Effect ids go through Util.unsignedByte.
        byte cat = item.getCategory();
        item.slashDefense = packet.readShort();
        item.stabDefense = packet.readShort();
        item.magicDefense = packet.readShort();
        item.effect1Id = Util.unsignedByte(packet.readByte());
        item.effect1Value = packet.readShort();
        item.effect2Id = Util.unsignedByte(packet.readByte());
        item.effect2Value = packet.readShort();
        item.effect3Id = Util.unsignedByte(packet.readByte());
        item.effect3Value = packet.readShort();
        item.specialEffect = packet.readUTF();
        item.lockEffect1Id = Util.unsignedByte(packet.readByte());
        item.lockEffect1Value = packet.readShort();
        item.lockEffect2Id = Util.unsignedByte(packet.readByte());
        item.lockEffect2Value = packet.readShort();
        // Only category 1 carries this combat block. Reading it for category 2 would consume the
        // star bytes and the fields after them.
        if (cat == 1) {
            item.hitChance = packet.readByte();
            item.attackTimes = packet.readByte();
            item.minDamage = packet.readShort();
            item.maxDamage = packet.readShort();
        }

        item.maxStars = packet.readByte();
        item.currentStars = packet.readByte();
    }

    /** 读取效果数值. */
    public static void readSkillStats(GameItem item, Packet pk){
        // Fills the values and extras of all five slots but never the ids, so the ids must have
        // been set earlier, for example by readDetails. Ten shorts are read in slot order.
        item.effect1Value = pk.readShort();
        item.effect1Extra = pk.readShort();
        item.effect2Value = pk.readShort();
        item.effect2Extra = pk.readShort();
        item.effect3Value = pk.readShort();
        item.effect3Extra = pk.readShort();

        item.lockEffect1Value = pk.readShort();
        item.lockEffect1Extra = pk.readShort();
        item.lockEffect2Value = pk.readShort();
        item.lockEffect2Extra = pk.readShort();
    }

    /** 拷贝全部信息. */
    public final void copyAllTo(GameItem target) {
        // durability receives this item's baseValue, while copyBaseTo copies durability directly.
        // typeId, category, flags and expireTime are not copied here; copyBaseTo carries those.
        target.durability = this.baseValue;
        target.socketCount = this.socketCount;
        target.gemEffect = this.gemEffect;

        target.gemValue = this.gemValue;
        target.typeCode  = this.typeCode;
        target.name = this.name;
        target.power = this.power;

        target.imageId = this.imageId;
        target.note = this.note;
        target.itemType = this.itemType;
        target.level = this.level;

        target.requiredLevel = this.requiredLevel;
        target.requiredPower = this.requiredPower;
        target.requiredVitality = this.requiredVitality;
        target.requiredAgility = this.requiredAgility;
        target.requiredIntelligence = this.requiredIntelligence;
        target.requiredWisdom = this.requiredWisdom;
        target.hitChance = this.hitChance;
        target.attackTimes = this.attackTimes;
        target.minDamage = this.minDamage;
        target.maxDamage = this.maxDamage;
        target.slashDefense = this.slashDefense;
        target.stabDefense = this.stabDefense;
        target.magicDefense = this.magicDefense;
        target.accuracy = this.accuracy;
        target.hitCount = this.hitCount;
        target.range = this.range;
        // Effect ids, values, extras and the lock slots come from copyStatsTo. Strings are
        // assigned by reference; Java strings are immutable.
        this.copyStatsTo(target);
        target.specialEffect = this.specialEffect;
        target.maxDurability = this.maxDurability;
        target.baseValue = this.baseValue;
        target.price = this.price;
        target.autoLockLevel = this.autoLockLevel;
        target.quality = this.quality;
        target.maxSockets = this.maxSockets;
        target.speed = this.speed;
        target.extra1 = this.extra1;
        target.extra2 = this.extra2;

        target.bonus1 = this.bonus1;
        target.bonus2 = this.bonus2;
        target.bonus3 = this.bonus3;

        target.vipLevel = this.vipLevel;
        target.maxStars = this.maxStars;
        target.currentStars = this.currentStars;
    }

    /** 拷贝效果信息. */
    public final void copyStatsTo(GameItem target) {
        // Copies all fifteen effect fields: id, value and extra for the three effect slots and the
        // two lock slots.
        target.effect1Id = this.effect1Id;
        target.effect1Value = this.effect1Value;
        target.effect1Extra = this.effect1Extra;
        target.effect2Id = this.effect2Id;
        target.effect2Value = this.effect2Value;
        target.effect2Extra = this.effect2Extra;
        target.effect3Id = this.effect3Id;
        target.effect3Value = this.effect3Value;
        target.effect3Extra = this.effect3Extra;

        target.lockEffect1Id = this.lockEffect1Id;
        target.lockEffect1Value = this.lockEffect1Value;
        target.lockEffect1Extra = this.lockEffect1Extra;
        target.lockEffect2Id = this.lockEffect2Id;
        target.lockEffect2Value = this.lockEffect2Value;
        target.lockEffect2Extra = this.lockEffect2Extra;
    }

    /** 返回新拷贝item. */
    public final GameItem duplicate() {
        // The copy's typeId, category, flags and expireTime keep their defaults (category -1,
        // flags 0, expireTime -1) because copyAllTo leaves them out. Call copyBaseTo as well to
        // carry them.
        GameItem result = new GameItem();
        copyAllTo(result);
        return result;
    }

    /** 拷贝基础信息. */
    public final void copyBaseTo(GameItem target) {
        // Copies exactly the fields readBaseFields fills, including the absolute expireTime, so
        // both items expire at the same moment.
        if (target == null) {
            return;
        }
        target.typeId = this.typeId;
        target.durability = this.durability;
        target.socketCount = this.socketCount;
        target.gemEffect = this.gemEffect;
        target.gemValue = this.gemValue;
        target.category = this.category;
        target.flags = this.flags;
        target.expireTime = this.expireTime;
    }

    /** 取特定状态类型数值. type 9 时耐久耗尽返回 -400. */
    public final int getStatByType(int type) {
        // Type 9 is handled before the durability gate. It returns itemType when durability is
        // positive and -400 when durability is 0 or less.
        if (type == 9) {
            if (this.durability > 0) {
                return this.itemType;
            } else {
                return -400;
            }
        }

        // For every other type, 0 is returned for a broken item, for a time-limited item with flag
        // 8, and for a VIP item with flag 64.
        if (this.durability <= 0) {
            return 0;
        }

        if(this.isTimeLimited() && this.isBindOnPickup()){
            return 0;
        }

        if(this.needsVip() && this.isBindOnEquip()){
            return 0;
        }

        switch (type) {
            case 1:
                return this.slashDefense;
            case 2:
                return this.stabDefense;
            case 3:
                return this.magicDefense;
            case 4:
                return this.getAccuracy();
            case 5:
                return this.minDamage;
            case 6:
                return this.maxDamage;
            case 7: {
                // Types 7 and 8 return -1 for itemType 24 instead of the stored attack times or
                // hit chance.
                if(this.itemType == 24){
                    return -1;
                }
                else{
                    return this.attackTimes;
                }
            }
            case 8: {
                if(this.itemType == 24){
                    return -1;
                } else{
                    return this.hitChance;
                }
            }
            // Type 10 gives the unsigned speed code. Unknown types give 0.
            case 10:
                return this.getSpeed();
            default:
                return 0;
        }
    }

    /** 获取多效果文本描述. */
    public final String describeEffects() {
        // Lists effect slots 1 to 3 whose id is above 0, each followed by a newline. It uses raw
        // values, with no star boost and no lock slots.
        StringBuffer aff = new StringBuffer();

        if (this.effect1Id > 0) {
            aff.append(Rules.effectText(this.effect1Id,
                               this.effect1Value) + "\n");
        }

        if (this.effect2Id > 0) {
            aff.append(Rules.effectText(this.effect2Id,
                               this.effect2Value) + "\n");
        }

        if (this.effect3Id > 0) {
            aff.append(Rules.effectText(this.effect3Id,
                               this.effect3Value) + "\n");
        }

        return aff.toString();
    }

    /** 返回指定类型效果的强化后数值总和. */
    public final int sumEffectOfType(int typeId) {
        // Adds the star-boosted values of the three effect slots whose id equals typeId; lock
        // slots are ignored. Passing 0 also matches empty slots, which add whatever value they
        // hold.
        int sum = 0;

        if (this.effect1Id == typeId) {
            sum += computeBoostedValue(  this.effect1Value
                                       , this.maxStars
                                       , this.currentStars
                                       , this.isEnhanced(), isNotSpecialCode(effect1Id));
        }

        if (this.effect2Id == typeId) {
            sum += computeBoostedValue(  this.effect2Value
                                       , this.maxStars
                                       , this.currentStars
                                       , this.isEnhanced(), isNotSpecialCode(effect2Id));
        }

        if (this.effect3Id == typeId) {
            sum += computeBoostedValue(  this.effect3Value
                                       , this.maxStars
                                       , this.currentStars
                                       , this.isEnhanced(), isNotSpecialCode(effect3Id));
        }
        return sum;
    }

    /** 按星级放大效果数值, 上限 32767. */
    public static short  computeBoostedValue(
            short oldValue
            , byte maxStars
            , byte currentStars
            , boolean isEnhanced
            , boolean isEnhanceCode)
    {
        // Boosting needs all four conditions: the item is enhanced, the code is not in
        // isNotSpecialCode's list, and both star counts are above 0. If any fails, oldValue
        // returns unchanged.
        if(!isEnhanced || ! isEnhanceCode)
        {
            return oldValue;
        }
       else if(maxStars <= 0)
        {
            return oldValue;
        }
        else if(currentStars <= 0)
        {
            return oldValue;
        }
        else
        {
            // The addendum uses the magnitude, rounded half up by +50 then /100, and is added to
            // the signed value. 200 with 5 max and 3 current stars gives (3000+50)/100 = 30, so
            // 230. -40 with 4 and 2 stars gives (320+50)/100 = 3, so -37.
            short value = oldValue;
            if(oldValue <0)
            {
                value = (short)(-value);
            }
            short newValueAddendum = (short)( (value*maxStars*currentStars + 50 ) / 100);
            short newValue = (short)(newValueAddendum+oldValue);
            // The clamp tests the int sum, not the short: 30000 plus an addendum of 30000 sums to
            // 60000 and is set to 32767. Nothing clamps at the negative end.
            if(newValueAddendum+oldValue > 32767)
            {
                newValue = 32767;
            }
            return newValue;
        }
    }

    /** 按镶嵌次数取等阶. @return 0-4 */
    public final int getSocketTier() {
        // Thresholds on socketCount: 0 to 6 gives 0, 7 to 9 gives 1, 10 to 14 gives 2, 15 to 18
        // gives 3, 19 and above gives 4. Negative counts give 0.
        if ((this.socketCount) >= 19) {
            return 4;
        } else if (this.socketCount >= 15) {
            return 3;
        } else if (this.socketCount >= 10) {
            return 2;
        } else if (this.socketCount >= 7) {
            return 1;
        } else {
            return 0;
        }
    }

    public final boolean isEnhanced() {

        // A nonzero autoLockLevel counts as enhanced even without flag 2. Auto-locked items
        // therefore get star boosts and the enhanced lock suffix.
        if(hasAutoLock()) return true;                     //自动锁
        return ( (this.flags&2) > 0);
    }

    private boolean hasAutoLock() {

        return (this.autoLockLevel != 0);
    }

    public final boolean isLocked() {
        // Bit 4; isEquippable and isMultiUse both consult it.
        return (this.flags&4) > 0;
    }

    /**
     * 穿/脱装备.
     * @param isEquip:穿/脱
     */
    public final void setEquipped(boolean isEquip) {
        // Sets or clears bit 256, which isEquippable tests along with the lock bit.
        setFlag(isEquip, 256);
    }

    /**
     * 设置绑定标志.
     * @param isBound:
     */
    public final void setBound(boolean isBound) {
        // Bit 2048 is a separate bit from bit 8 tested by isBindOnPickup and bit 64 tested by
        // isBindOnEquip.
        setFlag(isBound, 2048);
    }

    //isProtected.
    public final boolean isProtected() {
        return (this.flags & 4096) > 0;
    }

    //setProtected.
    public final void setProtected(boolean isProtected) {
        setFlag(isProtected, 0x1000);
    }

    /** 设置或清除标志位. */
    public final void setFlag(boolean on, int value) {
        // The compound assignment narrows the int mask back to short, so bits 0 to 15 can be set
        // or cleared. Clearing uses the complement: clearing 256 from 0x0105 leaves 0x0005.
        if (on) {
            this.flags |= value;
        } else {
            this.flags &= ~value;
        }
    }

    /** 判断标志位. */
    public final boolean hasFlag(int value) {
        // True when any bit of value is set, not only when all are: hasFlag(5) is true with only
        // bit 1 set.
        return (this.flags & value) != 0;
    }

    public final boolean isEquippable() {
        // True when either the lock bit 4 or the equipped bit 256 is set.
        return this.isLocked() || ( (this.flags&0x100) > 0);
    }

    public final boolean isPortable() {
        // itemType 0 to 24, 32 and 34 count. compareItems with type 0 needs both items to pass,
        // and describeFull shows the level text only for these.
        return (this.itemType >= 0 && this.itemType <= 24) || this.itemType == 32 || itemType == 34;
    }

    /** 是否有等阶需求. */
    public final boolean hasLevelRequirement() {
        // Category 0 to 29. The default -1 fails, so items read by readFromStream get no bonus in
        // getAdjustedValue and no equipped count in getSetBonusText.
        return this.category >= 0 && this.category < 30;
    }

    public final boolean hasSockets() {
        return this.maxSockets > 0;
    }

    /** 是否可多次使用. */
    public final boolean isMultiUse() {
        // Time-limited or locked items are excluded before quality is checked. Among the rest, a
        // quality of 2 or more qualifies.
        if (this.isTimeLimited()) {
            return false; // 限时类一律不可
        }
        if (this.isLocked()) {
            return false; // 锁定类一律不可
        }
        return this.quality > 1;
    }

    /** 是否坐骑. */
    public final boolean isMount() {
        return this.itemType == 32;
    }

    /** 是否需要VIP. */
    public final boolean needsVip() {
        return this.vipLevel > 0;
    }

    public final boolean isSpecialSeal() {
        // Tests only the first effect slot.
        return this.effect1Id == 109;
    }

    public final boolean isTypeGroup40002() {
        return this.typeCode == 40002;
    }

    public final boolean isTypeGroup40008() {
        return this.typeCode == 40008;
    }

    public final boolean isSpecialItem() {
        // True for typeCode 40005, 40004, 40015, 40020 or 42005, for a first effect of 118, or for
        // itemType 31 with a first effect of 177.
        return this.isTypeGroup40005() || this.isTypeGroup40004() || hasEffect118()
                || isTypeGroup40020() || isSpecialCard() || isType42005();
    }

    public final boolean isSpecialCard(){
        return this.itemType == 31 && this.effect1Id == 177;
    }

    public final boolean isTypeGroup40020() {

        return this.typeCode == 40020;
    }

    public final boolean isTypeGroup40005() {
        return this.typeCode == 40005;
    }

    public final boolean isTypeGroup40004() {
    	return this.typeCode == 40004 || this.typeCode == 40015;
    }

    public final boolean isTypeGroup40000() {
    	return this.typeCode == 40000 || this.typeCode == 40001;
    }

    public final boolean hasEffect118() {
        return this.effect1Id == 118;
    }

    public final boolean hasEffect112() {
        return this.effect1Id == 112;
    }

    public final boolean isEffectRange100() {
        return this.effect1Id == 100 || this.effect1Id == 101 || this.effect1Id == 102;
    }

    /** item是否可鉴定. */
    public final boolean isAppraisable() {
            return (this.flags&0x10 )>0 ;
    }

    /** item是否有时间限制. */
    public final boolean isTimeLimited() {
        // Bit 1. readBaseFields reads an expiry only when this bit arrived in the flag byte, and
        // getStatByType, isMultiUse and describeFull all branch on it.
        return (this.flags & 1) > 0;
    }

    public final boolean isBindOnPickup() {
        return (this.flags & 8) > 0;
    }

    public final boolean isBindOnEquip() {
        return (this.flags & 64) > 0;
    }

    /** item是否过期. */
    public final boolean isExpired() {
        // An expireTime of 0 or less, such as the default -1, means no deadline. Otherwise the
        // item is expired once the local clock reaches expireTime.
        if (this.expireTime <= 0) {
            return false;
        }

        if (this.expireTime - System.currentTimeMillis() > 0) {
            return false;
        }

        return true;
    }

    public final boolean isType42000() {
        return this.typeCode == 42000;
    }

    public final boolean isType42001() {
        return this.typeCode == 42001;
    }

    public final boolean isType42004() {
        return this.typeCode == 42004;
    }

    public final boolean isType42005(){
        return this.typeCode == 42005;
    }

    public final boolean isType42002() {
        return this.typeCode == 42002;
    }

    public final boolean isType42003() {
        return this.typeCode == 42003;
    }

    /**
     * 是否匹配指定栏位类型.
     *
     * @param targetType
     */
    public final boolean matchesSlot(int targetType) {
        // Slot type 1 takes itemType 27, 28 or 31; type 2 takes 26 or 27; type 3 takes anything.
        // Any other slot type matches nothing.
        switch (targetType) {
            case 0x01:
                return this.itemType == 27 || this.itemType == 28
                        || this.itemType == 31;
            case 0x02:
                return this.itemType == 27 || this.itemType == 26;
            case 0x03:
                return true;
        }
        return false;
    }

    public final boolean hasSpecialSlot() {
        // Checks only the first two effect slots for codes 80 or 97. The third slot and the lock
        // slots are not consulted.
        return this.effect1Id == 80 || this.effect1Id == 97
                || this.effect2Id == 80 || this.effect2Id == 97;
    }

    /** 备注文本, 空或"0"时返回空串. */
    public final String getNote() {
        // A null note, an empty note and the text 0 all count as no note.
        if (this.note != null && !this.note.equals("") && !this.note.equals("0")) {
            return this.note;
        }
        return "";
    }

    public final void setNote(String note) {
        this.note = note;
    }

    /** 检查玩家是否满足物品需求, 不满足的项写入msg. */
    public static boolean checkRequirements(Player2 player, GameItem item, StringBuffer msg) {
        // A null item or player returns false before msg is touched.
        boolean ok = true;
        if (item == null) {
            ok = false;
        }
        if (player == null) {
            ok = false;
        }
        if (!ok) {
            return false;
        }
        int level;
        // Level is player stat 106. A shortfall is appended as the missing count: required 30
        // against level 25 appends a line with 5. Checking continues after a failure, so msg lists
        // every unmet requirement.
        if ((level = player.getStat(106)) < item.requiredLevel) {
            if (msg != null) {
                msg.append(Formatter.format("C\u1ea5p kh\u00f4ng \u0111\u1ee7, c\u00f2n thi\u1ebfu %U c\u1ea5p\n",
                        (item.requiredLevel - level) + ""));
            }
            ok = false;
        }
        // Category 4 items are checked on level only. The attribute checks below are skipped and
        // the level result is returned.
        if (item.getCategory() == 4) {
            return ok;
        }
        int power;
        // Stats 6 to 10 are compared with the five attribute requirements in the order
        // describeFull lists them. Each failure adds its own line and clears ok.
        if ((power = player.getStat(6)) < item.requiredPower) {
            if (msg != null) {
                msg.append(Formatter.format("S\u1ee9c M\u1ea1nh kh\u00f4ng \u0111\u1ee7: C\u00f2n thi\u1ebfu %U \u0111i\u1ec3m\n",
                        (item.requiredPower - power) + ""));
            }
            ok = false;
        }
        int vitality;
        if ((vitality = player.getStat(7)) < item.requiredVitality) {
            if (msg != null) {
                msg.append(Formatter.format("Th\u1ec3 L\u1ef1c kh\u00f4ng \u0111\u1ee7: C\u00f2n thi\u1ebfu %U \u0111i\u1ec3m\n",
                        (item.requiredVitality - vitality) + ""));
            }
            ok = false;
        }
        int agility;
        if ((agility = player.getStat(8)) < item.requiredAgility) {
            if (msg != null) {
                msg.append(Formatter.format("Nhanh Nh\u1eb9n kh\u00f4ng \u0111\u1ee7: C\u00f2n thi\u1ebfu %U \u0111i\u1ec3m\n",
                        (item.requiredAgility - agility) + ""));
            }
            ok = false;
        }
        int intelligence;
        if ((intelligence = player.getStat(9)) < item.requiredIntelligence) {
            if (msg != null) {
                msg.append(Formatter.format("Tr\u00ed L\u1ef1c kh\u00f4ng \u0111\u1ee7: C\u00f2n thi\u1ebfu %U \u0111i\u1ec3m\n",
                        (item.requiredIntelligence - intelligence) + ""));
            }
            ok = false;
        }
        int wisdom;
        if ((wisdom = player.getStat(10)) < item.requiredWisdom) {
            if (msg != null) {
                msg.append(Formatter.format("C\u1ea3m Tr\u00ed kh\u00f4ng \u0111\u1ee7: C\u00f2n thi\u1ebfu %U \u0111i\u1ec3m\n",
                        (item.requiredWisdom - wisdom) + ""));
            }
            ok = false;
        }
        return ok;
    }

    public final String describe(Player2 activePlayer) {
        // Passes -1 as levelsNeeded and adds no name line.
        return describeFull(activePlayer, -1, false);
    }

    /** 返回关于道具的描述. */
    public String describeFor(Player2 activePlayer, int levelsNeeded) {
        return describeFull(activePlayer, levelsNeeded, false);
    }

    /** 返回详情描述. */
    public String describeFull(Player2 activePlayer
            , int levelsNeeded, boolean isSortScreen) {
        // Builds the text in two parts. Header lines go straight into desc, while body rows
        // collect in lines as {text, colour Integer or null} pairs for Formatter.layoutLines with
        // levelsNeeded. The note and set bonus are appended after that layout.
        StringBuffer desc = new StringBuffer();
        Vector lines = new Vector();
        String ctpHelper = null; // 临时辅助串
        byte cat = this.getCategory();

        if (isSortScreen) { // 另加一行名称
            desc.append(this.getNameText(false));
            desc.append("\n");
        }

        // Star line: unenhanced items get colour 11576954 and a lock hint, showing 0 stars when
        // currentStars is 0 or less. Enhanced items show the plain star text.
        if (this.maxStars > 0) {
            if (!this.isEnhanced()) {
                if (this.currentStars <= 0) {
                    desc.append(ColorText.colorize(Game.starsText((byte) 0, this.maxStars) + " (Th\u0103ng sao kh\u00f3a)\n" , 11576954));
                } else {
                    desc.append(ColorText.colorize(Game.starsText(this.currentStars, this.maxStars) + " (K\u00edch ho\u1ea1t kh\u00f3a)\n" , 11576954));
                }
            } else {
                desc.append(Game.starsText(this.currentStars, this.maxStars) + "\n");
            }
        }

        // Category 17 skips this header line. Otherwise the lock state comes first, and auto lock
        // wins over the enhanced check.
        if (this.category != 17){
            ctpHelper = "Kh\u00f4ng kh\u00f3a";
            if (hasAutoLock()){
                ctpHelper = "T\u1ef1 \u0111\u1ed9ng kh\u00f3a";
            } else if (this.isEnhanced()){
                ctpHelper = "\u0110\u00e3 kh\u00f3a";
            }

            desc.append(ctpHelper);
            if (this.isAppraisable()) {
                desc.append(" C\u00f3 th\u1ec3 gi\u00e1m \u0111\u1ecbnh");
            }

            desc.append("    " + Rules.itemTypeName(this.itemType));
            if (this.isPortable()) {
                desc.append("    "
                        + ColorText.colorize(Rules.levelText(this.level, this.isMount())
                                , Rules.getColorByLevel((int) this.level)));
            }

            desc.append("\n");
        }

        // Mounts return after the level and optional VIP text, so no body rows, note or set bonus
        // appear for them.
        if (this.isMount()) { // 坐骑只显示等级和VIP需求
            desc.append(Formatter.format("Lv %U", this.requiredLevel + ""));
            if (this.vipLevel != 0) {
                desc.append(getVipText(activePlayer));
            }
            return desc.toString();
        }

        /*
         * Attack
         */
        if (cat == 1) {
            // Damage shows only when both ends are nonzero. The hit chance row is added for every
            // category 1 item except itemType 24.
            if ((this.minDamage != 0) && (this.maxDamage != 0)){
                lines.addElement(new Object[] {Formatter.format("T\u1ea5n c\u00f4ng: %U"
                                , this.minDamage +"~"+ this.maxDamage), null});
            }

            if (this.getAccuracy() != 0){
                lines.addElement(new Object[] {Formatter.format("Chu\u1ea9n X\u00e1c: %U"
                                , this.getAccuracy() + ""), null});
            }

            if (this.attackTimes != 0){
                lines.addElement(new Object[] {Formatter.format(
                                "L\u1ea7n T\u1ea5n C\u00f4ng: %U l\u1ea7n", (this.attackTimes + 1)+""), null});
            }

            if (this.itemType != 24){
                lines.addElement(new Object[] {Rules.hitChanceText(this.hitChance), null});
            }
        }

        /*
         * 效果1
         */
        int EffectColor = 65280;
        // An effect row needs both a nonzero id and a nonzero value. Codes 121 and 131 use colour
        // 11576954 and others 65280; the colour is reset for each slot. Values are star-boosted,
        // so 200 on an enhanced item with 5 max and 3 current stars shows as 230.
        if (this.effect1Id != 0 && this.effect1Value != 0) {
            if (isFixedEffect(this.effect1Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect1Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect1Id));

            // computeBoostedValue already returns a short, so the narrowing cast here keeps the
            // value intact.
            ctpHelper = describeEffectOf(this.effect1Id, (short) value);
            lines.addElement(new Object[] {ctpHelper, new Integer(EffectColor)});
        }

        /*
         * 效果2
         */
        if (this.effect2Id != 0 && this.effect2Value != 0) {
            EffectColor = 65280;
            if (isFixedEffect(this.effect2Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect2Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect2Id));

            ctpHelper = describeEffectOf(this.effect2Id, (short) value);
            lines.addElement(new Object[] {ctpHelper, new Integer(EffectColor)});
        }

        /*
         * 效果3
         */
        if (this.effect3Id != 0 && this.effect3Value != 0) {
            EffectColor = 65280;
            if (isFixedEffect(this.effect3Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect3Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect3Id));
            ctpHelper = describeEffectOf(this.effect3Id, (short) value);
            lines.addElement(new Object[] {ctpHelper, new Integer(EffectColor)});
        }

        /*
         * 锁定效果1
         */
        EffectColor = 65280;
        ctpHelper = "";

        // Lock suffix: unenhanced items get colour 11576954 and a needs-lock hint, enhanced items
        // get Strings.get(132) in parentheses, and category 17 gets neither. Fixed codes 121 and
        // 131 keep colour 11576954 and get no suffix.
        if (this.category != 17){
            if (!this.isEnhanced()) {
                EffectColor = 11576954;
                ctpHelper = "(C\u1ea7n kh\u00f3a)";
            } else {
                ctpHelper = "(" + Strings.get(132) + ")";
            }
        }

        if (this.lockEffect1Id != 0 && this.lockEffect1Value != 0) {
            String hint;
            int value = computeBoostedValue(  this.lockEffect1Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(lockEffect1Id));
            hint = describeEffectOf(this.lockEffect1Id, (short) value);
            int clr = EffectColor;
            if (isFixedEffect(this.lockEffect1Id)){
                clr = 11576954;
            } else{
                hint += ctpHelper;
            }

            // A lock row is added only when its text is not empty.
            if (! Util.isEmpty(hint))
                lines.addElement(new Object[] {hint, new Integer(clr)});
        }

        /*
         * 锁定效果2
         */
        if (this.lockEffect2Id != 0 && this.lockEffect2Value != 0) {
            String hint;
            int value = computeBoostedValue(  this.lockEffect2Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(lockEffect2Id));

            hint = describeEffectOf(this.lockEffect2Id, (short) value);
            int clr = EffectColor;

            if (isFixedEffect(this.lockEffect2Id)){
                clr = 11576954;
            } else{
                hint += ctpHelper;
            }

            if (!Util.isEmpty(hint)){
                lines.addElement(new Object[] {hint, new Integer(clr)});
            }
        }

        /*
         * 镶嵌
         */
        String airt = this.getSocketText(false);
        // The socket row is added on every call, even when getSocketText returns empty because gem
        // effect or value is 0.
        lines.addElement(new Object[] {airt, new Integer(65280)});

        /*
         * 特殊属性行
         */
        if (!Util.isEmpty(this.specialEffect)) {
            lines.addElement(new Object[] {specialEffect, new Integer(16776960)});
        }

        /*
         * Defense
         */
        ctpHelper = "";
        // Nonzero defences are joined, each with a two-space prefix, into one row. If all three
        // are 0 no row is added.
        if (this.slashDefense != 0) {
            ctpHelper += "  " + Formatter.format("Ch\u00e9m %U", this.slashDefense + "");
        }

        if (this.stabDefense != 0) {
            ctpHelper += "  " + Formatter.format("\u0110\u00e2m %U", this.stabDefense + "");
        }

        if (this.magicDefense != 0) {
            ctpHelper += "  " + Formatter.format("MP %U", this.magicDefense + "");
        }

        if (!Util.isEmpty(ctpHelper)){
            lines.addElement(new Object[] {Formatter
                    .format("H\u1ed9 gi\u00e1p: %U", ctpHelper), null});
        }

        /*
         * 需求
         */
        ctpHelper = "";
        // Requirement parts are joined into one row. A part gets colour 16711680 only when a
        // player is given and that stat is below the requirement, so with no player nothing is
        // marked.
        if (this.requiredLevel != 0) {
            boolean underReq = activePlayer != null
                               && activePlayer.getStat(106) < this.requiredLevel;
            String ht = Formatter.format(Strings.get(177)
                                    , this.requiredLevel + "");
            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                          : ht;
        }

        // VIP text is left out for category 17.
        if (this.vipLevel != 0 && this.category != 17) {
            ctpHelper += this.getVipText(activePlayer);
        }

        if (this.requiredPower != 0) {
            boolean underReq = activePlayer != null
                    && activePlayer.getStat(6) < this.requiredPower;
            String ht = Formatter.format("%U S\u1ee9c M\u1ea1nh"
                    , "  " + this.requiredPower);

            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                    : ht;
        }

        if (this.requiredVitality != 0) {
            boolean underReq = activePlayer != null
                    && activePlayer.getStat(7) < this.requiredVitality;
            String ht = Formatter.format("%U Th\u1ec3 L\u1ef1c"
                    , "  " + this.requiredVitality);
            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                    : ht;
        }

        if (this.requiredAgility != 0) {
            boolean underReq = activePlayer != null
                    && activePlayer.getStat(8) < this.requiredAgility;
            String ht = Formatter.format("%U Nhanh Nh\u1eb9n"
                    , "  " + this.requiredAgility);
            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                    : ht;
        }

        if (this.requiredIntelligence != 0) {
            boolean underReq = activePlayer != null
                    && activePlayer.getStat(9) < this.requiredIntelligence;
            String ht = Formatter.format("%U Tr\u00ed L\u1ef1c"
                    , "  " + this.requiredIntelligence);
            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                    : ht;
        }

        if (this.requiredWisdom != 0) {
            boolean underReq = activePlayer != null
                    && activePlayer.getStat(10) < this.requiredWisdom;
            String ht = Formatter.format("%U C\u1ea3m Tr\u00ed"
                    , "  " + this.requiredWisdom);
            ctpHelper += underReq ? ColorText.colorize(ht, 16711680)
                    : ht;
        }

        if (!Util.isEmpty(ctpHelper)) {
            lines.addElement(new Object[] { Formatter.format("Y\u00eau c\u1ea7u %U", ctpHelper),
                    null });
        }

        // Category 4 rows: range when it is 0 or more, and the duration count only when it is
        // above 1.
        if (cat == 4) {
            if (this.range >= 0){
                lines.addElement(new Object[] {Formatter.format(
                                "Ph\u1ea1m vi: %U"
                                , Rules.rangeText((int)this.range)), null});
            }

            if (this.hitCount > 1){
                lines.addElement(new Object[] {Formatter.format("K\u00e9o d\u00e0i %U hi\u1ec7p"
                                , this.hitCount + ""), null});
            }
        }

        /*
         * 耐久
         */
        if (this.category != 17) {
            // The maximum shown comes from getAdjustedValue, so player bonuses raise it:
            // durability 40 with baseValue 80 and a 25 percent bonus shows 40/100. A maximum of 0
            // hides the row, and durability of 0 or less gives it colour 16711680.
            int maxDur = this.getAdjustedValue(activePlayer);
            if (maxDur != 0) {
                ctpHelper = Formatter.format("\u0110\u1ed9 b\u1ec1n: %U"
                                        , this.durability + "/" + maxDur);

                if (this.durability <= 0){
                    lines.addElement(new Object[] {ctpHelper
                                    , new Integer(16711680)});
                }
                else {
                    lines.addElement(new Object[] { ctpHelper, null });
                }
            }
        }

        /*
         * 时效
         */
        int World_color = 65280;
        // Time-limited rows show the remaining time rounded up to minutes, or an expired text with
        // colour 16711680.
        if (this.isTimeLimited()) {
            String prefix = "Th\u1eddi gian t\u00e1c d\u1ee5ng: ";
            if (this.category == 17){
                prefix = "K\u00ec h\u1ea1n VIP: ";
            }

            if (this.isExpired()) {
            	// With category 17 this branch reads the VIP level of activePlayer when one is
            	// given; a null player shows the expired text.
            	if(category == 17 && activePlayer != null && activePlayer.getVipLevel()<1){
            		ctpHelper = prefix + "Ch\u01b0a k\u00edch ho\u1ea1t";
            	}else{
            		ctpHelper = prefix + "\u0110\u00e3 h\u1ebft h\u1ea1n";
            	}
                World_color = 16711680;
            } else {
                ctpHelper = prefix + this.getTimeLeftText();
            }

            lines.addElement(new Object[] { ctpHelper,
                    new Integer(World_color) });

        }

        // levelsNeeded goes to the layout unchanged; describe, showDetail and showTypeDetail pass
        // -1.
        desc.append(Formatter.layoutLines(lines, levelsNeeded));

        lines = new Vector();
        String name;
        // getNote filters out empty and 0 notes before they are shown.
        if (!Util.isEmpty(name = this.getNote())) {
            desc.append(name);
            desc.append("\n");
        }

        /*
         * 套装效果
         */
        desc.append(this.getSetBonusText(activePlayer));
        return desc.toString();
        }

    private static boolean isFixedEffect(int effectId){
        return (effectId == 121) || (effectId == 131);
    }

    /** 返回剩余时间文本(按分钟向上取整) */
    protected String getTimeLeftText() {
        // Rounds up to whole minutes: 90,001 ms left is 1 minute with a remainder, so 2; exactly
        // 120,000 ms gives 2. An expired or zero time gives empty text.
        long left = this.expireTime - System.currentTimeMillis();
        if (left <= 0) {
            return "";
        }

        int mins = (int) (left / 60000);
        if (left % 60000 > 0) {
            mins++;
        }

        return Formatter.minutesText(mins, true);
    }

    /** 返回效果描述, 效果 131 不显示. */
    protected String describeEffectOf(int id, short data) {
        // Code 131 is never rendered. describeEffectLines, describeStoneEffects and the lock rows
        // of describeFull drop the empty result.
        if(id == 131) return "";

        return Rules.effectText(id, data);
    }

    private String formatLevel(int indent) {
        // Icon text built from imageId and level at the given indent. getNameText passes 0 and
        // describeShort passes typeId.
        return ColorText.iconText(imageId, this.level, indent);
    }

    /** 返回名称文本. */
    public final String getNameText(boolean addLevelText) {
        // The name colour follows the level via Rules.getColorByLevel. The icon prefix is added
        // only when addLevelText is true.
        int lc = Rules.getColorByLevel((int) this.level);
        String result = ColorText.colorize(this.name, lc);
        if (!addLevelText) {
            return result;
        }
        return this.formatLevel(0) + result;
    }

    public final String getFullName() {
        return this.getNameText(true);
    }

    /**
     * 带图标的简短名称.
     */
    public final String describeShort() {
        // A typeId of 1 or less becomes 0 before it is used as the indent.
        short ifontHC = this.typeId;
        if (ifontHC <= 1)
            ifontHC = 0;
        return this.formatLevel(ifontHC) + this.getNameText(false);
    }

    /**
     * 描述一组item (每行两个).
     *
     * @param inventory
     * @return 内容.
     */
    public static String describeAll(GameItem[] inventory) {
        if (inventory == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        // Pairing follows array index, not the number printed: even indices get four spaces after
        // them and odd ones a newline, and null entries are skipped. For [A, null, C], A and C
        // both end with spaces and share a line.
        for (int i = 0; i < inventory.length; i++) {
            GameItem item;
            if ((item = inventory[i]) != null) {
                buf.append(item.describeShort());

                if ((i & 1) == 0) {
                    buf.append("    ");
                } else {
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }

    /** 向服务器请求类型详情后弹窗显示. */
    public final boolean showTypeDetail() {
        // Bit 1024 caches the fetch, so once it is set later calls show the dialog without
        // contacting the server. A failed send or receive returns false with no dialog and the bit
        // unset, so the next call tries again.
        if (!this.hasFlag(1024)) { // 1024: 详情已读
            Packet request;
            if (!Connection.send(request = Connection.createTypeDetailRequest(this.typeCode))) {
                return false;
            }
            Packet reply;
            if ((reply = Connection.receive()) == null) {
                return false;
            }
            try {
                // The type reply uses only the readExtraFields layout. durability is then set to
                // baseValue, so the row reads full, such as 80/80 when no bonus applies.
                readExtraFields(this, reply);
                this.durability = this.baseValue;
                Connection.release(reply);
                this.setFlag(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }
        Dialog.showText(this.name, this.describeFull(Game.player, -1, false), 6, true);
        return true;
    }

    /** 向服务器请求实例详情后弹窗显示. */
    public final boolean showDetail(ItemRef ref) {
        if (ref == null) {
            return false;
        }
        // A null ref returned false above before anything was sent. The instance request carries
        // ref.id and the category narrowed to a byte.
        if (!this.hasFlag(1024)) {
            Packet request;
            if (!Connection.send(request = Connection.createItemDetailRequest(ref.id, (byte) this.category))) {
                return false;
            }
            Packet reply;
            if ((reply = Connection.receive()) == null) {
                return false;
            }
            try {
                // readDetails catches its own exceptions, so a malformed reply still marks the
                // item as read, keeping whatever fields were parsed.
                readDetails(this, reply);
                Connection.release(reply);
                this.setFlag(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }
        Dialog.showText(this.name, this.describeFull(Game.player, -1, false), 6, true);
        return true;
    }

    public static boolean isSpecialSealCode(short effectCode){
        // True only for 1, 3, 5, 7 and 9.
        switch(effectCode){
            case 1: return true;
            case 3: return true;
            case 5: return true;
            case 7: return true;
            case 9: return true;
            default: return false;
        }
    }

    /** 不受星级放大的效果码返回false. */
    public static boolean isNotSpecialCode(short effectCode){
        // Listed codes return false, so computeBoostedValue leaves their values unboosted; every
        // unlisted code returns true and is boosted. The list has gaps, so codes such as 83, 98,
        // 120 and 122 to 130 are boosted.
        switch(effectCode){
            case 80: return false;
            case 81: return false;
            case 82: return false;
            case 84: return false;
            case 85: return false;
            case 86: return false;
            case 87: return false;
            case 88: return false;
            case 89: return false;
            case 90: return false;
            case 91: return false;
            case 92: return false;
            case 93: return false;
            case 94: return false;
            case 95: return false;
            case 96: return false;
            case 97: return false;
            case 99: return false;
            case 100: return false;
            case 101: return false;
            case 102: return false;
            case 103: return false;
            case 104: return false;
            case 105: return false;
            case 106: return false;
            case 107: return false;
            case 108: return false;
            case 109: return false;
            case 110: return false;
            case 111: return false;
            case 112: return false;
            case 113: return false;
            case 114: return false;
            case 115: return false;
            case 116: return false;
            case 117: return false;
            case 118: return false;
            case 119: return false;
            case 121: return false;
            case 131: return false;
            case 145: return false;
            case 146: return false;
            case 147: return false;
            case 148: return false;
            case 149: return false;
            case 150: return false;
            case 151: return false;
            case 152: return false;
            case 153: return false;
            case 154: return false;
            case 155: return false;
            case 156: return false;
            case 157: return false;
            case 158: return false;
            case 159: return false;
            case 160: return false;
            case 161: return false;
            case 162: return false;
            case 163: return false;
            case 164: return false;
            case 165: return false;
            case 166: return false;
            case 176: return false;
            case 177: return false;
            default: return true;
        }
    }

    /** 效果及锁定效果的彩色文本, 末尾附备注. */
    public final String describeEffectLines() {
        // Renders the same effect and lock rows as describeFull, with the same colours, suffixes
        // and boosts, but as one string carrying colour codes and newlines. Empty texts, such as
        // those for code 131, are dropped.
        String lines = "";
        int EffectColor = 65280;
        if (this.effect1Id != 0 && this.effect1Value != 0) {
            if (isFixedEffect(this.effect1Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect1Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect1Id));

            String line = describeEffectOf(this.effect1Id, (short)value);
            if (!Util.isEmpty(line)) {
                lines += ColorText.colorize(line, EffectColor) + "\n";
            }
        }

        if (this.effect2Id != 0 && this.effect2Value != 0) {
            EffectColor = 65280;
            if (isFixedEffect(this.effect2Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect2Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect2Id));

            String line = describeEffectOf(this.effect2Id, (short)value);

            if (!Util.isEmpty(line)) {
                lines += ColorText.colorize(line, EffectColor)+ "\n";
            }
        }

        if (this.effect3Id != 0 && this.effect3Value != 0) {
            EffectColor = 65280;
            if (isFixedEffect(this.effect3Id)){
                EffectColor = 11576954;
            }

            int value = computeBoostedValue(  this.effect3Value
                                        , this.maxStars
                                        , this.currentStars
                                        , this.isEnhanced(), isNotSpecialCode(effect3Id));

            String line = describeEffectOf(this.effect3Id, (short)value);
            if (!Util.isEmpty(line)) {
                lines += ColorText.colorize(line, EffectColor)+ "\n";
            }
        }

        {
            EffectColor = 65280;
            String ctpHelper="";
            if (this.category != 17){
                if (!this.isEnhanced()){
                    EffectColor = 11576954;
                    ctpHelper = "(C\u1ea7n kh\u00f3a)";
                } else {
                    ctpHelper = "(" + Strings.get(132) + ")";
                }
            }

            if (this.lockEffect1Id != 0 && this.lockEffect1Value != 0){
                String line;

                int value = computeBoostedValue(  this.lockEffect1Value
                        , this.maxStars
                        , this.currentStars
                        , this.isEnhanced(), isNotSpecialCode(lockEffect1Id));

                line = describeEffectOf(this.lockEffect1Id, (short)value);
                int clr = EffectColor;

                if (isFixedEffect(this.lockEffect1Id)){
                    clr = 11576954;
                } else {
                    line += ctpHelper;
                }

                if (!Util.isEmpty(line))
                    lines += ColorText.colorize(line, clr)+ "\n";
            }

            if (this.lockEffect2Id != 0 && this.lockEffect2Value != 0) {
                String line;

                int value = computeBoostedValue(  this.lockEffect2Value
                                            , this.maxStars
                                            , this.currentStars
                                            , this.isEnhanced(), isNotSpecialCode(lockEffect2Id));
                line = describeEffectOf(this.lockEffect2Id, (short)value);
                int clr = EffectColor;

                if (isFixedEffect(this.lockEffect2Id)){
                    clr = 11576954;
                } else {
                    line += ctpHelper;
                }

                if (!Util.isEmpty(line)) {
                    lines += ColorText.colorize(line, clr) + "\n";
                }
            }
        }

        // The note field is appended as stored, without the empty-or-0 filter of getNote and with
        // no trailing newline.
        lines += note;
        return lines;
    }

    /**
     * 新旧物品对比描述. compareType 为 1 或 2 时只比较效果.
     */
    public static String compareItems(GameItem newItem, GameItem oldItem, byte compareType) {
        // Returns null when either item is null, or for compareType 0 when either is not portable.
        // compareType 1 and 2 take the effect-only path below, and any other value takes the full
        // path.
        if(oldItem==null || newItem==null) {
            return null;

        }

        else if ((compareType == 0)
                && (!oldItem.isPortable() || !newItem.isPortable())) {
            return null;
        }

        else {
            String arrow = " -> ", lineFeed = "\n";
            String old_value;
            boolean isOldItemEnhanced = oldItem.isEnhanced();
            boolean isNewItemEnhanced = newItem.isEnhanced();
            StringBuffer desc = new StringBuffer();
            // Full comparison: names, stars for type 0 only, level, then each stat line only when
            // it changed and the new value is positive. Damage is always shown, and effects are
            // compared on star-boosted values.
            if(compareType != 1 && compareType != 2){
                desc.append(oldItem.getNameText(true) + arrow
                                                      + newItem.getNameText(true)
                                                      + lineFeed);

                if (compareType == 0) {
                    desc.append(Formatter.formatArgs("Th\u0103ng sao: %U --> %U \n"
                            ,new String[]{Game.starsText(oldItem.currentStars, oldItem.maxStars)
                                         ,Game.starsText(newItem.currentStars, newItem.maxStars)}));
                }

                desc.append(Formatter.format("Lv: %U",
                        Formatter.compareValues(oldItem.requiredLevel, newItem.requiredLevel) + lineFeed));
                if (oldItem.durability != newItem.durability
                        && newItem.durability > 0) {
                    desc.append(Formatter.format(
                            "\u0110\u1ed9 b\u1ec1n: %U",
                            Formatter.compareValues(oldItem.durability,
                                    newItem.durability)
                                    + lineFeed));
                }
                // Attack times are shown plus one on both sides, as in describeFull.
                if (oldItem.attackTimes != newItem.attackTimes
                        && newItem.attackTimes != 0) {
                    desc.append(Formatter.format(
                            "L\u1ea7n T\u1ea5n C\u00f4ng: %U",
                            Formatter.compareValues(oldItem.attackTimes + 1,
                                    newItem.attackTimes + 1)
                                    + lineFeed));
                }
                desc.append(Formatter.format(
                        "S\u00e1t th\u01b0\u01a1ng: %U",
                        Formatter.compareRange(oldItem.minDamage, oldItem.maxDamage,
                                newItem.minDamage, newItem.maxDamage,"~")
                                + lineFeed));

                if (oldItem.slashDefense != newItem.slashDefense
                        && newItem.slashDefense > 0) {

                    desc.append(Formatter.format(
                            "H\u1ed9 gi\u00e1p ch\u00e9m: %U",
                            Formatter.compareValues(oldItem.slashDefense,
                                    newItem.slashDefense)
                                    + lineFeed));
                }
                if (oldItem.stabDefense != newItem.stabDefense
                        && newItem.stabDefense > 0) {
                    desc.append(Formatter.format(
                            "H\u1ed9 gi\u00e1p \u0111\u00e2m: %U",
                            Formatter.compareValues(oldItem.stabDefense,
                                    newItem.stabDefense)
                                    + lineFeed));
                }
                if (oldItem.magicDefense != newItem.magicDefense
                        && newItem.magicDefense > 0) {
                    desc.append(Formatter
                            .format("H\u1ed9 gi\u00e1p ma ph\u00e1p: %U", Formatter.compareValues(
                                    oldItem.magicDefense,
                                    newItem.magicDefense)
                                    + lineFeed));
                }
                if (oldItem.getAccuracy() != newItem.getAccuracy()
                        && newItem.getAccuracy() > 0) {
                    desc.append(Formatter.format("Chu\u1ea9n X\u00e1c v\u0169 kh\u00ed: %U",
                            Formatter.compareValues(oldItem.getAccuracy(),
                                    newItem.getAccuracy())
                                    + lineFeed));
                }
                if (oldItem.hitCount != newItem.hitCount
                        && newItem.hitCount > 0) {
                    desc.append(Formatter.format("Hi\u1ec7p duy tr\u00ec: %U",
                            Formatter.compareValues(oldItem.hitCount,
                                    newItem.hitCount)
                                    + lineFeed));
                }
                if (oldItem.range != newItem.range
                        && newItem.range > 0) {
                    desc.append(Formatter.format("Ph\u1ea1m vi: %U", Rules
                            .rangeText((int) oldItem.range)
                            + arrow
                            + Rules.rangeText((int) newItem.range)
                            + lineFeed));
                }
                if (oldItem.gemEffect != newItem.gemEffect
                        || oldItem.gemValue != newItem.gemValue) {
                    desc.append(Formatter.format("Hi\u1ec7u \u1ee9ng kh\u1ea3m n\u1ea1m: %U", Formatter
                            .compareEffect(oldItem.gemEffect, oldItem.gemValue,
                                    newItem.gemEffect, newItem.gemValue)
                            + lineFeed));
                }

                short oldValue = computeBoostedValue(oldItem.effect1Value, oldItem.maxStars, oldItem.currentStars
                        , oldItem.isEnhanced(), isNotSpecialCode(oldItem.effect1Id));
                short newValue = computeBoostedValue(newItem.effect1Value, newItem.maxStars, newItem.currentStars
                        , newItem.isEnhanced(), isNotSpecialCode(newItem.effect1Id));
                // A slot line appears when the id or the boosted value changed. Equal raw values
                // can still differ: 200 on an enhanced item with 5 max and 3 current stars against
                // 200 unenhanced compares 230 with 200.
                if (oldItem.effect1Id != newItem.effect1Id || oldValue != newValue) {
                    desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                            , new String[]{"1", Formatter.compareEffect(oldItem.effect1Id, oldValue
                                    , newItem.effect1Id, newValue) + lineFeed}));
                }

                oldValue = computeBoostedValue(oldItem.effect2Value, oldItem.maxStars, oldItem.currentStars
                        , oldItem.isEnhanced(), isNotSpecialCode(oldItem.effect2Id));
                newValue = computeBoostedValue(newItem.effect2Value, newItem.maxStars, newItem.currentStars
                        , newItem.isEnhanced(), isNotSpecialCode(newItem.effect2Id));
                if (oldItem.effect2Id != newItem.effect2Id || oldValue != newValue) {
                    desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                            , new String[]{"2", Formatter.compareEffect(oldItem.effect2Id, oldValue
                                    , newItem.effect2Id, newValue) + lineFeed}));
                }

                oldValue = computeBoostedValue(oldItem.effect3Value, oldItem.maxStars, oldItem.currentStars
                        , oldItem.isEnhanced(), isNotSpecialCode(oldItem.effect3Id));
                newValue = computeBoostedValue(newItem.effect3Value, newItem.maxStars, newItem.currentStars
                        , newItem.isEnhanced(), isNotSpecialCode(newItem.effect3Id));
                if (oldItem.effect3Id != newItem.effect3Id || oldValue != newValue) {
                    desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                            , new String[]{"3", Formatter.compareEffect(oldItem.effect3Id, oldValue
                                    , newItem.effect3Id, newValue) + lineFeed}));
                }

                oldValue = computeBoostedValue(oldItem.lockEffect1Value, oldItem.maxStars, oldItem.currentStars
                        , oldItem.isEnhanced(), isNotSpecialCode(oldItem.lockEffect1Id));
                newValue = computeBoostedValue(newItem.lockEffect1Value, newItem.maxStars, newItem.currentStars
                        , newItem.isEnhanced(), isNotSpecialCode(newItem.lockEffect1Id));
                if (oldItem.lockEffect1Id != newItem.lockEffect1Id || oldValue != newValue) {
                    desc.append(Formatter.formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng%U: %U"
                            , new String[]{"1", Formatter.compareEffect(oldItem.lockEffect1Id, oldValue
                                    , newItem.lockEffect1Id, newValue) + lineFeed}));
                }

                oldValue = computeBoostedValue(oldItem.lockEffect2Value, oldItem.maxStars, oldItem.currentStars
                        , oldItem.isEnhanced(), isNotSpecialCode(oldItem.lockEffect2Id));
                newValue = computeBoostedValue(newItem.lockEffect2Value, newItem.maxStars, newItem.currentStars
                        , newItem.isEnhanced(), isNotSpecialCode(newItem.lockEffect2Id));
                if (oldItem.lockEffect2Id != newItem.lockEffect2Id || oldValue != newValue) {
                    desc.append(Formatter.formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng%U: %U"
                            , new String[]{"2", Formatter.compareEffect(oldItem.lockEffect2Id, oldValue
                                    , newItem.lockEffect2Id, newValue) + lineFeed}));
                }

                // Special effects show when either side has one. A missing side uses the
                // placeholder text with colour 16439945.
                if (oldItem.hasSpecialEffect() || newItem.hasSpecialEffect()) {
                    desc.append("K\u0129 n\u0103ng h\u1ee3p th\u00e0nh"
                            + ColorText.colorize(oldItem.getSpecialEffectText(), oldItem.hasSpecialEffect() ? 65280 : 16439945)
                            + " -> "
                            + ColorText.colorize(newItem.getSpecialEffectText(), newItem.hasSpecialEffect() ? 65280 : 16439945)
                            + lineFeed);
                }
                return desc.toString();
            }

            // Effect-only path; type 2 adds the star line first.
            if (compareType == 2) {
                desc.append(Formatter.formatArgs("Th\u0103ng sao: %U --> %U \n"
                        ,new String[]{Game.starsText(oldItem.currentStars, oldItem.maxStars)
                                     ,Game.starsText(newItem.currentStars, newItem.maxStars)}));
            }

            /** 1*/
            if (oldItem.maxStars > 0 && newItem.maxStars > 0) {
                // When both items have stars, describeEffectCompare renders texts with extras and
                // enhanced state; otherwise describeEffect uses raw values. The remaining slots
                // and lock slots below follow the same rule.
                old_value = describeEffectCompare( oldItem.effect1Id
                                                 , oldItem.effect1Value
                                                 , oldItem.effect1Extra
                                                 , isOldItemEnhanced
                                                 , newItem.effect1Id
                                                 , newItem.effect1Value
                                                 , newItem.effect1Extra
                                                 , isNewItemEnhanced);
            } else {
                old_value = describeEffect(oldItem.effect1Id, oldItem.effect1Value
                                         , newItem.effect1Id, newItem.effect1Value);
            }

            // A slot is hidden when both sides are code 131, and also when describeEffect returns
            // empty because both ids are 0 or less.
            if (!Util.isEmpty(old_value) && (oldItem.effect1Id != 131 || newItem.effect1Id != 131)) {
                desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                                        , new String[]{"1", old_value}));
                desc.append("\n");
            }

            /** 2*/
            if (oldItem.maxStars > 0 && newItem.maxStars > 0) {
                old_value = describeEffectCompare( oldItem.effect2Id
                                                 , oldItem.effect2Value
                                                 , oldItem.effect2Extra
                                                 , isOldItemEnhanced
                                                 , newItem.effect2Id
                                                 , newItem.effect2Value
                                                 , newItem.effect2Extra
                                                 , isNewItemEnhanced);
            } else {
                old_value = describeEffect(oldItem.effect2Id, oldItem.effect2Value
                                         , newItem.effect2Id, newItem.effect2Value);
            }

            if (!Util.isEmpty(old_value) && (oldItem.effect2Id != 131 || newItem.effect2Id != 131)){
                desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                                        , new String[]{"2", old_value}));
                desc.append("\n");
            }

            /** 3*/
            if (oldItem.maxStars > 0 && newItem.maxStars > 0) {
                old_value = describeEffectCompare( oldItem.effect3Id
                                                 , oldItem.effect3Value
                                                 , oldItem.effect3Extra
                                                 , isOldItemEnhanced
                                                 , newItem.effect3Id
                                                 , newItem.effect3Value
                                                 , newItem.effect3Extra
                                                 , isNewItemEnhanced);
            } else {
                old_value = describeEffect(oldItem.effect3Id, oldItem.effect3Value
                                         , newItem.effect3Id, newItem.effect3Value);
            }

            if (!Util.isEmpty(old_value) && (oldItem.effect3Id != 131 || newItem.effect3Id != 131)){
                desc.append(Formatter.formatArgs("Hi\u1ec7u \u1ee9ng %U: %U"
                                        , new String[]{"3", old_value}));
                desc.append("\n");
            }

            /** 锁定1*/
            if (oldItem.maxStars > 0 && newItem.maxStars > 0) {
                old_value = describeEffectCompare( oldItem.lockEffect1Id
                                                 , oldItem.lockEffect1Value
                                                 , oldItem.lockEffect1Extra
                                                 , isOldItemEnhanced
                                                 , newItem.lockEffect1Id
                                                 , newItem.lockEffect1Value
                                                 , newItem.lockEffect1Extra
                                                 , isNewItemEnhanced);
            } else {
                old_value = describeEffect(oldItem.lockEffect1Id, oldItem.lockEffect1Value
                                         , newItem.lockEffect1Id, newItem.lockEffect1Value);
            }

            if (!Util.isEmpty(old_value) && (oldItem.lockEffect1Id != 131 || newItem.lockEffect1Id != 131)){
                desc.append(Formatter
                                .formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng%U: %U", new String[]{"1", old_value}));
                desc.append("\n");
            }

            /** 锁定2*/
            if (oldItem.maxStars > 0 && newItem.maxStars > 0) {
                old_value = describeEffectCompare( oldItem.lockEffect2Id
                                                 , oldItem.lockEffect2Value
                                                 , oldItem.lockEffect2Extra
                                                 , isOldItemEnhanced
                                                 , newItem.lockEffect2Id
                                                 , newItem.lockEffect2Value
                                                 , newItem.lockEffect2Extra
                                                 , isNewItemEnhanced);
            } else {
                old_value = describeEffect(oldItem.lockEffect2Id, oldItem.lockEffect2Value
                                         , newItem.lockEffect2Id, newItem.lockEffect2Value);
            }

            if (!Util.isEmpty(old_value) && (oldItem.lockEffect2Id != 131 || newItem.lockEffect2Id != 131)){
                desc.append(Formatter
                                .formatArgs("Kh\u00f3a hi\u1ec7u \u1ee9ng%U: %U", new String[]{"2", old_value}));
                desc.append("\n");
            }

            // Only type 2 adds the special effect line, with colour 16776960 on each non-empty
            // side.
            if ((compareType == 2)
                    && (!Util.isEmpty(oldItem.specialEffect) || !Util.isEmpty(newItem.specialEffect))) {
                desc.append("K\u0129 n\u0103ng h\u1ee3p th\u00e0nh:"
                        + (Util.isEmpty(oldItem.specialEffect) ? "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng" : ColorText
                                .colorize(oldItem.specialEffect,
                                        16776960))
                        + "->"
                        + (Util.isEmpty(newItem.specialEffect) ? "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng"
                                : ColorText.colorize(
                                        newItem.specialEffect,
                                        16776960)));
                desc.append("\n");
            }
            return desc.toString();
        }
    }

    private static final String describeEffect(short effect1Id, short data1, short effect2Id, short data2){
        // Both ids at 0 or less gives empty text. Otherwise a missing or blank side becomes the
        // no-effect placeholder.
        if(effect1Id <= 0 && effect2Id <= 0) {
            return "";
        }

        String desc1 = Rules.effectText(effect1Id, data1);
        if(effect1Id <= 0 || (Util.isEmpty(desc1))){
            desc1 = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        }

        String desc2 = Rules.effectText(effect2Id, data2);
        if(effect2Id <= 0 || (Util.isEmpty(desc2))){
            desc2 = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        }

        // Identical texts stay uncoloured. Otherwise the old text gets 11576954 for code 121, no
        // colour when the ids match, and 65280 otherwise. The new text gets 11576954 for 121,
        // 16711680 when the ids match and its value is lower, and 65280 otherwise. Ids 5 with
        // values 10 then 8 give an uncoloured old text and a new one in 16711680.
        if(!desc1.equals(desc2)){
            int col1 = 65280;
            if(effect1Id == 121) {
                col1 = 11576954;
            }
            else if(effect1Id == effect2Id) {
                col1 = -1;
            }

            int col2 = 65280;
            if(effect2Id == 121) {
                col2 = 11576954;
            }
            else if(effect2Id == effect1Id && data2 < data1) {
                col2 = 16711680;
            }

            if(col1 >= 0){
                desc1 = ColorText.colorize(desc1,col1);
            }
            if(col2 >= 0) {
                desc2 = ColorText.colorize(desc2,col2);
            }
        }
        return desc1 + "->" + desc2;
    }

    private static final String describeEffectCompare(    short effect1Id, short data1, short data1Extra, boolean enhanced1,
                                                          short effect2Id, short data2, short data2Extra, boolean enhanced2){
        // Same rules as describeEffect, but texts come from Rules.effectTextWithExtra, and the
        // colour choice compares data only, not extras.
        if(effect1Id <= 0 && effect2Id <= 0){
            return "";
        }

        String desc1 = Rules.effectTextWithExtra(effect1Id, data1, data1Extra, enhanced1);
        if(effect1Id <= 0 || (Util.isEmpty(desc1))){
            desc1 = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        }

        String desc2 = Rules.effectTextWithExtra(effect2Id, data2, data2Extra, enhanced2);
        if(effect2Id <= 0 || (Util.isEmpty(desc2))){
            desc2 = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        }

        if(!desc1.equals(desc2)){
            int col1 = 65280;
            if(effect1Id == 121){
                col1 = 11576954;
            }
            else if(effect1Id == effect2Id){
                col1 = -1;
            }

            int col2 = 65280;
            if(effect2Id == 121){
                col2 = 11576954;
            }
            else if(effect2Id == effect1Id && data2 < data1) {
                col2 = 16711680;
            }
            if(col1 >= 0){
                desc1 = ColorText.colorize(desc1,col1);
            }
            if(col2 >= 0){
                desc2 = ColorText.colorize(desc2,col2);
            }
        }
        return desc1 + "->" + desc2;
    }


    public final String describeStoneEffects()
    {
        // Lists boosted effect and lock rows, all in colour 65280 with no lock suffix, then the
        // special effect in 16776960. Each row needs a nonzero id, a nonzero boosted value and
        // non-empty text.
        StringBuffer result = new StringBuffer();

        //1st effect///
        short effect1 = computeBoostedValue(  this.effect1Value
                                      , this.maxStars
                                      , this.currentStars
                                      , this.isEnhanced()
                                      , isNotSpecialCode(effect1Id));
        String effect1Text = describeEffectOf(this.effect1Id, effect1);
        if (this.effect1Id != 0 && effect1 != 0 && !Util.isEmpty(effect1Text)) {
            result.append(ColorText.colorize(effect1Text, 65280)).append("\n");
        }

        ///2nd effect////
        short effect2 = computeBoostedValue(  this.effect2Value
                                            , this.maxStars
                                            , this.currentStars
                                            , this.isEnhanced()
                                            , isNotSpecialCode(effect2Id));
        String effect2Text = describeEffectOf(this.effect2Id, effect2);
        if (this.effect2Id != 0 && effect2 != 0 && !Util.isEmpty(effect2Text)) {
            result.append(ColorText.colorize(effect2Text, 65280)).append("\n");
        }

        //3rd effect////
        short effect3 = computeBoostedValue(  this.effect3Value
                                            , this.maxStars
                                            , this.currentStars
                                            , this.isEnhanced()
                                            , isNotSpecialCode(effect3Id));
        String effect3Text = describeEffectOf(this.effect3Id, effect3);
        if (this.effect3Id != 0 && effect3 != 0 && !Util.isEmpty(effect3Text)) {
            result.append(ColorText.colorize(effect3Text, 65280)).append("\n");
        }

        ///lock effect////
        short lockEffect1 = computeBoostedValue(  this.lockEffect1Value
                                                , this.maxStars
                                                , this.currentStars
                                                , this.isEnhanced()
                                                , isNotSpecialCode(lockEffect1Id));
        String lockEffect1Text = describeEffectOf(this.lockEffect1Id, lockEffect1);
        if (this.lockEffect1Id != 0 && lockEffect1 != 0 && !Util.isEmpty(lockEffect1Text)) {
            result.append(ColorText.colorize(lockEffect1Text, 65280)).append("\n");
        }

        short lockEffect2 = computeBoostedValue(  this.lockEffect2Value
                                                , this.maxStars
                                                , this.currentStars
                                                , this.isEnhanced()
                                                , isNotSpecialCode(lockEffect2Id));
        String lockEffect2Text = describeEffectOf(this.lockEffect2Id, lockEffect2);
        if (this.lockEffect2Id != 0 && lockEffect2 != 0 && !Util.isEmpty(lockEffect2Text)) {
            result.append(ColorText.colorize(lockEffect2Text, 65280)).append("\n");
        }

        if (!Util.isEmpty(this.specialEffect)){
            result.append(ColorText.colorize(this.specialEffect, 16776960)).append("\n");
        }

        return result.toString();
    }

    /** 特殊效果文本, 无则返回"无效果". */
    private String getSpecialEffectText() {
        // Placeholder used by compareItems when an item has no special effect.
        if (Util.isEmpty(this.specialEffect)) {
            return "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        }
        return this.specialEffect;
    }

    /** 返回镶嵌成功率提示. */
    public final String getSuccessRateText(boolean useMainHint) {
        // A destroyed socket gives no hint. The rate is 100% below 3 sockets and 50% from 3 on,
        // and useMainHint picks between two prefixes. The result starts with a newline.
        if (this.isSocketDestroyed()) {
            return "";
        }
        String hintHelper = useMainHint ? "T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng" :
                                          "T\u1ec9 l\u1ec7 l\u1ea7n sau kh\u1ea3m th\u00e0nh c\u00f4ng";
        String socketHintHelper;
        if (this.socketCount < 3){
        	socketHintHelper = hintHelper + "100%";
        }
        else{
        	socketHintHelper = hintHelper + "50%";
        }
        return "\n" + ColorText.colorize("(" + socketHintHelper + ")", 16776960);
    }

    /** 镶嵌是否已损坏. */
    public final boolean isSocketDestroyed() {
        return (this.flags & 0x20) > 0;
    }

    /** 返回镶嵌效果文本, isSortScreen 为真时附带上限. */
    public final String getSocketText(boolean isSortScreen) {
        // Empty unless both gemEffect and gemValue are nonzero. The suffix is the destroyed mark,
        // count/max on the sort screen, or the count alone.
        boolean hasRole = this.gemEffect != 0 && this.gemValue != 0;
        if (!hasRole){
            return "";
        }

        String ht = Rules.effectText(this.gemEffect, this.gemValue);
        if (this.isSocketDestroyed()) {
            ht += "(Kh\u1ea3m n\u1ea1m h\u1ee7y ho\u1ea1i)";
        } else if (isSortScreen) {
            ht += Formatter.format("(Kh\u1ea3m %U)", this.socketCount + "/" + this.maxSockets);
        } else {
            ht += Formatter.format("(Kh\u1ea3m %U)", this.socketCount + "");
        }

        return ht;
    }

    /** 返回套装效果列表. */
    private String getSetBonusText(Player2 activePlayer) {
        int mid;
        short[] stats;
        StringBuffer desc = new StringBuffer();
        // An unsigned speed code of 0 gives no set text, and so does a null or empty array from
        // Game.getShortArray.
        if ((mid = this.getSpeed()) <= 0) {
            return "";
        }

        if ((stats = Game.getShortArray(mid)) == null
                || stats.length <= 0) {
            return "";
        }

        int equippedCount = 0;
        // Equipped pieces are counted only for items with a level requirement and a player with
        // equipment; otherwise the count stays 0.
        if (this.hasLevelRequirement() && activePlayer != null
                && activePlayer.equipment != null) {
            equippedCount = activePlayer.equipment.countSet(mid);
        }

        desc.append(ColorText.colorize("Hi\u1ec7u \u1ee9ng \u0111\u1ed3 b\u1ed9 : ", 16776960));

        // 每组四项: 件数, 效果id, 数值, 是否仅限VIP
        for (int i = 0; i < stats.length;) {
            // The array is read in groups of four. Its length must be a multiple of four, or the
            // last group reads past the end and throws ArrayIndexOutOfBoundsException.
            short q = stats[i++];
            short stat = stats[i++];
            short value = stats[i++];
            boolean vip = ( (byte) stats[i++]) > 0;
            boolean effectApplied = false;
            int color = 11576954;
            // Non-VIP entries apply when a player is given and enough pieces are equipped: with 3
            // pieces, entries for 2 and 3 apply and one for 4 does not.
            if (activePlayer != null && !vip && equippedCount >= q) {
                effectApplied = true;
            }
            int noteColor = 11576954;
            // VIP entries: when activePlayer has the same id as Game.player, VIP access or
            // remaining VIP time is needed; any other player needs a VIP level above 0. Both cases
            // also need enough pieces.
            if (activePlayer != null && vip) {
                if (activePlayer.getId() == Game
                        .player.getId()) {
                    if ((Game.hasVipAccess(activePlayer) || activePlayer
                            .getVipRemaining() > 0)
                            && equippedCount >= q) {
                        effectApplied = true;
                    }
                } else if (activePlayer.getVipLevel() > 0 && equippedCount >= q) {
                    effectApplied = true;
                }
            }
            // Applied entries switch to colours 65280 and 16777215; the rest keep 11576954 for
            // both parts.
            if (effectApplied) {
                noteColor = 16777215;
                color = 65280;
            }

            String desc1 = "";
            if (vip) {
                desc1 = " (Ch\u1ec9 c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi VIP)";
            }
            desc.append("\n");
            desc.append(ColorText.colorize(Formatter.formatArgs("%U chi\u1ebfc: %U"
                                                , new String[] {q + "", Rules.effectText(stat, value)})
                                                , color ));
            desc.append(ColorText.colorize(desc1, noteColor));
        }

        return desc.toString();
    }

    /** VIP需求文本, 不满足时标红. */
    private String getVipText(Player2 activePlayer){

        // Level 1 uses a fixed text instead of formatting Strings.get(177), and the result is
        // prefixed with VIP. It gets colour 16711680 when the player's VIP level is below vipLevel
        // or Game.isEffectFree holds for the player. With no player it is never coloured.
        String vipText = Formatter.format(Strings.get(177), vipLevel +"");
        if(vipLevel ==1)  vipText = "Chuy\u00ean d\u00f9ng";
        boolean underReq = activePlayer != null && activePlayer.getVipLevel()  <  vipLevel;
        underReq = underReq || (activePlayer != null  && Game.isEffectFree(activePlayer));
        vipText = "VIP" + vipText;
        return underReq ? ColorText.colorize(vipText, 16711680): vipText;

    }
}
