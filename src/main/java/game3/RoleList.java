/*
 * Fetches a server list filtered by role and holds the result. Each entry is a RoleList wrapping
 * one Pet whose label comes from the string that follows it in the reply. The filter works like
 * GuildMember's, with its own role values and request number, and fillRoleChoice offers it as a
 * list window with action code 50.
 */
package game3;

import java.util.Vector;

public final class RoleList {
    public Vector roles;
    public Pet current;
    public byte index;
    private byte[] roleValues = new byte[]{-0x1, 0x7, 0x8, 0x9};

    /**
     * listher must be non-null. Writes sid, type, then the role byte, an order unlike
     * GuildMember.fetchMembers; returns null on any failure, else {roles, code as Integer}.
     */
    public static Object[] fetchList(RoleList listher, int sid, int type) {
        Packet packet = new Packet(16009);
        packet.write((short) sid);
        packet.write(type);
        packet.write(listher.roleAt(listher.index));
        if (!PacketFactory.sendSimple(packet)) {
            return null;
        }
        packet = PacketFactory.getCurrentRequest();
        if (packet == null) {
            return null;
        }
        int cmd = packet.readInt();
        if (cmd < 0) {
            Screen.createErrorWindow(packet.readString());
            return null;
        }

        // Signed byte count. The name string is read even when Pet.read returns null, so the
        // stream stays aligned for the next entry.
        byte count = packet.readByte();
        listher.roles = new Vector();
        for (int j = 0; j < count; j++) {
            RoleList entry = new RoleList();
            entry.current = Pet.read(packet, (Player4) null);
            String roleName = packet.readString();
            if (entry.current != null) {
                entry.current.label = roleName;
            }
            listher.roles.addElement(entry);
        }
        return new Object[]{listher.roles, new Integer(cmd)};
    }

    /**
     * Slot 0 (-1) maps to a fixed label and the others to GameData.getJobName, one label per slot
     * in order.
     */
    public final Vector getRoleNames() {
        Vector vector = new Vector();
        for (int j = 0; j < roleValues.length; j++) {
            byte roleId;
            if ((roleId = roleAt(j)) < 0) {
                vector.addElement("Tất cả");
            } else {
                vector.addElement(GameData.getJobName(roleId));
            }
        }
        return vector;
    }

    /**
     * Indices outside roleValues give -1, the same value as slot 0.
     */
    private byte roleAt(int idx) {
        if (MathUtil.isOutOfRange(idx, roleValues)) {
            return -1;
        }
        return roleValues[idx];
    }

    public static void fillRoleChoice(Screen screen, RoleList roleListher, Widget searchText) {
        if (roleListher == null) {
            return;
        }
        Vector roleNames = roleListher.getRoleNames();
        Vector vector3 = new Vector();
        Vector vector4 = new Vector();
        String[] values = MathUtil.toStringArray(roleNames);
        for (int j = 0; j < roleListher.roleValues.length; j++) {
            vector3.addElement(new Integer(roleListher.roleValues[j]));
            vector4.addElement(new Integer(-1));
        }
        int max = ScreenUtil.maxWidth(values);
        Screen screen2 = Screen.createListWindowAt(values, roleNames, max + 40, ActionDispatcher.getInstance(), (byte) 50, screen, -0x1);
        if (screen2 == null) {
            return;
        }
        LayoutGroup layoutManager;
        if ((layoutManager = screen2.getLayout()) == null) {
            return;
        }
        if (searchText == null) {
            return;
        }
        // place the list just below the widget
        layoutManager.setLocation(searchText.getX(), searchText.getY() + searchText.getHeight() - 5);
    }
}
