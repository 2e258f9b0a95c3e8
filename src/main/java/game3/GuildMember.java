/*
 * Requests data from the server and shows the results. Each request builds a Packet with a request
 * number, sends it with PacketFactory.sendSimple and takes the reply from
 * PacketFactory.getCurrentRequest; a negative leading int is an error whose message string is
 * shown in an error window. fetchMembers fills leader and members on the instance passed in,
 * decoding each entry with readEntry. roleValues, roleIndex, roleAt and getRoleNames form a role
 * filter: the chosen index picks the role byte sent with the request, and showRoleFilter offers
 * the same choices as a list window.
 */
package game3;

import java.util.Vector;

public final class GuildMember {
    public int memberId;
    public String name;
    public int level;
    public byte rank;
    public byte status;
    public int points;
    public String title;
    public byte flag;

    /**
     * Index into roleValues of the current filter; an index outside the array sends -1, the same
     * value as slot 0.
     */
    public byte roleIndex;
    public GuildMember leader;
    public Vector members;
    /**
     * Slot 0 (-1) gets the fixed label in getRoleNames; every other value is passed to
     * GameData.getJobName.
     */
    private byte[] roleValues = new byte[]{-0x1, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6};

    /**
     * Returns null for a null argument, a failed send, no reply or a negative code. Otherwise it
     * returns {members, code as Integer}, and leader and members on the argument have also been
     * replaced.
     */
    public static Object[] fetchMembers(GuildMember roleListher, int sid, int type) {
        if (roleListher == null) {
            return null;
        }
        Packet packet = new Packet(16011);
        packet.write(roleListher.roleAt(roleListher.roleIndex));
        // The cast keeps the low 16 bits of sid, so for example 40000 becomes -25536.
        packet.write((short) sid);
        packet.write(type);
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

        // The leader entry comes before the count byte, and the reads must follow this order.
        roleListher.leader = readEntry(packet);
        roleListher.members = new Vector();
        // Signed byte: a count above 127 reads as negative, and the loop then adds nothing,
        // leaving an empty list.
        byte count = packet.readByte();
        for (int j = 0; j < count; j++) {
            GuildMember volunteerEntry = readEntry(packet);
            if (volunteerEntry != null) {
                roleListher.members.addElement(volunteerEntry);
            }
        }
        return new Object[]{roleListher.members, new Integer(cmd)};
    }

    /**
     * Fields are read in a fixed order (rank, points, title, flag, level, status, id, name);
     * changing it misaligns every later read from the packet.
     */
    private static GuildMember readEntry(Packet packet) {
        if (packet == null) {
            return null;
        }
        GuildMember entry = new GuildMember();
        entry.rank = packet.readByte();
        entry.points = packet.readInt();
        entry.title = packet.readString();
        entry.flag = packet.readByte();
        entry.level = packet.readInt();
        entry.status = packet.readByte();
        entry.memberId = packet.readInt();
        entry.name = packet.readString();
        return entry;
    }

    /**
     * Builds one label per roleValues slot in the same order, so a list position maps straight
     * back to a slot.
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

    private byte roleAt(int idx) {
        if (MathUtil.isOutOfRange(idx, roleValues)) {
            return -1;
        }
        return roleValues[idx];
    }

    /**
     * Opens a list of the getRoleNames labels with action code 52 through ActionDispatcher. It is
     * moved only when the window, its layout and searchText all exist; otherwise it keeps its
     * default position.
     */
    public static void showRoleFilter(Screen screen, GuildMember roleListher, Widget searchText) {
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
        // Width is the widest label plus 40, e.g. a widest label of 80 gives 120.
        int max = ScreenUtil.maxWidth(values);
        Screen screen2 = Screen.createListWindowAt(values, roleNames, max + 40, ActionDispatcher.getInstance(), (byte) 52, screen, -0x1);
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

    /**
     * Sends the role and sid under request 16015. On success it reads room data, then an item
     * list, then a player list, in that order, and opens a room panel with widget 34 hidden.
     */
    public static void changeRole(byte roleId, int sid) {
        Packet packet = new Packet(16015);
        packet.write(roleId);
        packet.write(sid);
        if (!PacketFactory.sendSimple(packet)) {
            return;
        }
        packet = PacketFactory.getCurrentRequest();
        if (packet == null) {
            return;
        }
        int cmd = packet.readInt();
        if (cmd < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }
        Player4 room = new Player4();
        // readRoom fills the fresh Player4, and both branches end with the item list set on its
        // inventory.
        PacketFactory.readRoom(packet, room);
        Vector inventoryRoot = PacketFactory.readItemList(packet);
        if (room.inventory == null) {
            room.inventory = new Inventory(room);
            room.inventory.setItems(inventoryRoot);
        } else {
            room.inventory.setItems(inventoryRoot);
        }
        ActionDispatcher2.requestItemInfo(room.getEquipment());
        room.skills = PacketFactory.readPlayerList(packet, true);
        Screen screen = Screen.createRoomPanel(room, -0x1);
        if (screen == null) {
            return;
        }
        Widget widgetById = screen.findWidget(34);
        if (widgetById == null) {
            return;
        }
        widgetById.setVisible(false);
    }

    /**
     * Needs both arguments; sends the player's server and object ids. The Pet built from the reply
     * is refreshed before the dialog opens with mode 6.
     */
    public static void showPet(Player4 player, Screen screen) {
        if (player == null || screen == null) {
            return;
        }
        Packet packet = new Packet(16016);
        packet.write(player.getServerId());
        packet.write(player.getObjectId());
        if (!PacketFactory.sendSimple(packet)) {
            return;
        }
        packet = PacketFactory.getCurrentRequest();
        if (packet == null) {
            return;
        }
        int cmd = packet.readInt();
        if (cmd < 0) {
            Screen.createErrorWindow(packet.readString());
            return;
        }
        Pet partnerListher = new Pet(player);
        Pet.readFrom(packet, partnerListher);
        partnerListher.refreshState();
        Screen.openPetDialog(partnerListher, screen, (byte) 6);
    }

}
