package game3;

/**
 * A monster or NPC battle unit (map unit type 2). The map data (flag 4096) sends one definition per
 * monster kind, registered in ActionDispatcher2 by its id, and a rule set for it; a local battle
 * fights a copy of the definition for each monster of the group. The units of a server battle are
 * made here too, from the battle's unit list.
 */
public class Item2 extends Player4 {
    /** Chooses the skill and target of each round in a local battle. */
    public RuleSet ruleSet;
    /** The label of the rule that chose the last skill; it is shown as the unit's words. */
    public String selectedLabel;
    /** The statuses (bit masks of GameData.toBitMask) the unit always has. */
    public int innateType;

    public Item2() {
        super();
        setType((byte) 2);
    }

    public final void setRuleSet(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    public final boolean isInnate(int flag) {
        return (this.innateType & flag) != 0;
    }

    /**
     * Reads a definition: the id (the rule sets refer to it), name, sprite code, level, HP and MP,
     * then a byte count of (stat code short, value int) pairs and the innate status mask.
     */
    public static Item2 read(Item2 item, Packet packet) {
        item.setObjectId(packet.readShort());
        item.setName(packet.readString());
        item.spriteCode = packet.readInt();
        item.setLevel(packet.readShort());
        item.maxHealth = packet.readInt();
        item.maxMana = packet.readInt();
        // The pair count is a signed byte. A count of 128 or more reads as negative, and then no
        // pairs are read.
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            short code = packet.readShort();
            item.setStat(code, packet.readInt());
        }
        item.innateType = packet.readInt();
        // The definition sends only maximums, so a unit that has just been read starts at full HP
        // and MP.
        item.health = item.maxHealth;
        item.mana = item.maxMana;
        return item;
    }

    /** A fresh unit of this definition, at full HP and MP, for one battle. */
    public final Item2 copyForBattle() {
        Item2 unit = new Item2();
        copyInto(unit);
        unit.setObjectId(getObjectId());
        unit.setLevel(getLevel());
        unit.maxHealth = this.maxHealth;
        unit.maxMana = this.maxMana;
        unit.health = this.maxHealth;
        unit.mana = this.maxMana;
        // The rule set is shared by reference between the definition and every copy; it is not
        // duplicated.
        unit.ruleSet = this.ruleSet;
        unit.innateType = this.innateType;
        // The copy starts with its innate statuses active. read() only stores the mask, so the
        // definition itself never has them.
        unit.addStatus(this.innateType);
        return unit;
    }
}
