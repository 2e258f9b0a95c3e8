package game3;

/**
 * A monster group of the map (flag 2048 of the map data): the monsters a local battle puts on the
 * left side, each a slot and the id of a monster definition (Item2). Its id is the monster type
 * that the map's monster tiles name, and goes back to the server with the battle's result.
 */
public final class Trade {
    public short id;
    private byte[] slots;
    private short[] monsters;

    /** The id, then a byte count of (slot byte, monster definition id short) pairs. */
    public static Trade read(Packet packet) {
        Trade group = new Trade();
        group.id = packet.readShort();
        byte count = packet.readByte();
        // A count byte above 127 reads as negative and is taken as 0, so no pairs are read. At
        // most 127 pairs are read.
        if (count < 0) {
            count = 0;
        }
        group.slots = new byte[count];
        group.monsters = new short[count];
        for (int i = 0; i < count; i++) {
            group.slots[i] = packet.readByte();
            group.monsters[i] = packet.readShort();
        }
        return group;
    }

    /**
     * The units of a local battle by slot: the player in slot 20, a pet it carries in slot 21, and
     * a copy of each monster of the group in its slot on the left side. A monster whose definition
     * is unknown or whose slot is off the left side stays out.
     */
    public static Player4[] collectPlayers(Player4 player, Trade group) {
        // There are 34 slots: 0 to 19 for the group's monsters, 20 for the player and 21 for the
        // pet. The rest are left null here.
        Player4[] units = new Player4[34];
        if (player != null) {
            units[20] = player;
            MapObject pet = player.getPet();
            // The pet is added only when it is a Player4 and its stat 2 is above 0.
            if (pet instanceof Player4 && ((Player4) pet).getStat(2) > 0) {
                units[21] = (Player4) pet;
            }
        }
        if (group == null || group.slots == null) {
            return units;
        }
        for (int i = 0; i < group.slots.length; i++) {
            int slot = group.slots[i];
            Item2 def;
            // The slot is tested first, so getNpcDef is only asked for monsters with a slot from 0
            // to 19.
            if (slot < 0 || slot >= 20 || (def = ActionDispatcher2.getNpcDef(group.monsters[i])) == null) {
                continue;
            }
            // When two pairs name the same slot, the later one replaces the earlier.
            units[slot] = def.copyForBattle();
        }
        return units;
    }
}
