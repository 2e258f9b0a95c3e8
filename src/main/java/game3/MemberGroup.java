/*
 * Holds a group of Player4 entries decoded from a packet and answers questions about them: whether
 * the local player is among them, the first entry's id and name, and how many entries are
 * non-null. buildMenu fills two parallel vectors with option labels and ids, chosen by a type code
 * and by whether the local player is a commander.
 */
package game3;

import java.util.Vector;

public final class MemberGroup {
    public Vector items;             // Member entries
    public MapObject selected;
    public byte tier;
    public byte kind;
    public byte flags;               // Bit flags

    public final void updateFlags(int v, boolean flag) {
        flags = (byte) MathUtil.setBit(true, 0x1, flags);
    }

    /**
     * The entry count byte comes before the kind byte; each entry is then read in the fixed order
     * id, name, tier, side, level, hp, max hp, power, contribution.
     */
    public static MemberGroup readGroup(Packet packet) {
        MemberGroup group = new MemberGroup();
        group.items = new Vector();
        byte nItems = packet.readByte();
        group.kind = packet.readByte();
        for (int i = 0; i < nItems; i++) {
            Player4 entry = new Player4();
            entry.setObjectId(packet.readInt());
            entry.setName(packet.readString());
            entry.setTier(packet.readByte());
            entry.setSide(packet.readByte());
            entry.setLevel(packet.readInt());
            entry.setHp(packet.readInt());
            entry.setMaxHp(packet.readInt());
            entry.power = packet.readInt();
            entry.contribution = packet.readInt();
            group.items.addElement(entry);
        }
        return group;
    }

    /**
     * True when a non-null entry's object id equals ActionDispatcher2.getPlayerId().
     */
    public final boolean containsSelf() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            MapObject unit;
            if ((unit = (MapObject) items.elementAt(i)) != null && unit.getObjectId() == ActionDispatcher2.getPlayerId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the object id of the first non-null entry, or -1 when there is none.
     */
    public final int firstKind() {
        if (items == null || items.isEmpty()) {
            return -0x1;
        }
        for (int i = 0; i < items.size(); i++) {
            MapObject unit;
            if ((unit = (MapObject) items.elementAt(i)) != null) {
                return unit.getObjectId();
            }
        }
        return -0x1;
    }

    /**
     * Looks only at element 0, so a null there gives the fallback label even when later entries
     * exist.
     */
    public final String firstName() {
        MapObject unit;
        if (items == null || items.isEmpty()) {
            unit = null;
        } else {
            unit = (MapObject) items.elementAt(0);
        }
        if (unit != null) {
            return unit.getName();
        }
        return "(Chưa biết)";
    }

    /**
     * Counts only non-null entries, so the result can be smaller than items.size().
     */
    public final int countItems() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        int nItems = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) != null) {
                nItems++;
            }
        }
        return nItems;
    }

    /**
     * Appends label and id pairs to vector and vector3 in lockstep; type values other than the two
     * checked add nothing. Non-commanders get a null label with id -1 in the first slot, which
     * removeEmpty can strip.
     */
    public static void buildMenu(MemberGroup selectListher, Vector vector, Vector vector3, int type, boolean removeEmpty) {
        if (selectListher == null) {
            return;
        }
        boolean guilder = Battle2.isCommander(ActionDispatcher2.player);
        if (type == 0x3337) {
            if (guilder) {
                MathUtil.addOption(vector, TextTables.getText(154), vector3, 0x756e);
                MathUtil.addOption(vector, TextTables.getText(156), vector3, 0x7570);
                MathUtil.addOption(vector, TextTables.getText(79), vector3, 0x7563);
            } else {
                MathUtil.addOption(vector, null, vector3, -0x1);
                MathUtil.addOption(vector, TextTables.getText(79), vector3, 0x7563);
            }
        } else if (type == 0x3338) {
            if (guilder) {
                MathUtil.addOption(vector, TextTables.getText(155), vector3, 0x756f);
                MathUtil.addOption(vector, TextTables.getText(156), vector3, 0x7570);
                MathUtil.addOption(vector, TextTables.getText(79), vector3, 0x7563);
            } else {
                MathUtil.addOption(vector, null, vector3, -0x1);
                MathUtil.addOption(vector, TextTables.getText(79), vector3, 0x7563);
            }
        }
        if (removeEmpty) {
            // Walking backward keeps the indices still to visit valid after a removal. Both
            // vectors lose the same index, so they stay paired; any null already in vector before
            // the call is removed too.
            for (int j = vector.size() - 1; j >= 0; j--) {
                if (vector.elementAt(j) == null) {
                    vector.removeElementAt(j);
                    vector3.removeElementAt(j);
                }
            }
        }
    }
}
