/*
 * Models a two-level tree of server entries read from packets: level 0 nodes hold level 1
 * children, each linked back through parent. The selected child is remembered in static fields as
 * its own id and name plus its root's id and name. setSelected fills these fields, findSelected
 * searches the static cache Vector as a list of roots to find the node again, and save and load
 * write and read the fields in one fixed order. reset offers a root's children as a choice list.
 */
package game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ServerInfo {

    private ServerInfo parent;
    Vector children;
    /**
     * 0 for a root and 1 for a child; addChild and setSelected check it.
     */
    private byte level;
    private String description;
    public static Vector cache;
    private short id;
    public String name;
    public String title;
    public String subtitle;
    public byte kind;
    public byte rank;
    public long stamp;
    public boolean locked;
    public byte tier;
    private String tooltip;
    private static short groupId;
    private static String groupName;
    public static short selectedSubId;
    private static String selectedName;

    /**
     * An empty group name gives "--"; otherwise the name is wrapped in the same bracket pair that
     * getTooltip uses.
     */
    public static String getGroupLabel() {
        if (MathUtil.isEmpty(groupName)) {
            return "--";
        } else {
            return new StringBuffer()
                    .append("\u3010").append(groupName).append("\u3011")
                    .toString();
        }
    }

    /**
     * Finds, in the cached roots, the child whose id is selectedSubId under the root whose id is
     * groupId; null when the cache is unset or nothing matches.
     */
    public static ServerInfo findSelected() {
        if (cache == null) {
            return null;
        }
        for (int i = 0; i < cache.size(); i++) {
            ServerInfo node = (ServerInfo) cache.elementAt(i);
            if (node == null || node.id != groupId) {
                continue;
            }
            if (node.children == null) {
                continue;
            }
            for (int j = 0; j < node.children.size(); j++) {
                ServerInfo child = (ServerInfo) node.children.elementAt(j);
                if (child == null || child.id != selectedSubId) {
                    continue;
                }
                return child;
            }
        }
        return null;
    }

    public final Vector getChildren() {
        return children;
    }

    public final boolean isSingle() {
        // True when there is no child list or it holds at most one entry.
        return children == null || children.size() <= 1;
    }

    /**
     * A root returns itself; any other level returns parent, which stays null until addChild links
     * the node.
     */
    public final ServerInfo getRoot() {
        switch (level) {
        case 0:
            return this;
        }
        return parent;
    }

    /**
     * Only level 1 nodes are accepted. The node must already have a parent from addChild, because
     * its root's id and name are copied too.
     */
    public static void setSelected(ServerInfo root) {
        if (root == null) {
            return;
        }
        if (root.level != 1) {
            return;
        }
        groupId = root.parent.id;
        groupName = root.parent.name;
        selectedSubId = root.id;
        selectedName = root.name;
    }

    /**
     * Writes the fields in the order load reads them; writeUTF rejects null, so this
     * fails after clears until cinitclone runs again.
     */
    public static void save(DataOutputStream os) throws IOException {
        os.writeShort(groupId);
        os.writeUTF(groupName);
        os.writeShort(selectedSubId);
        os.writeUTF(selectedName);
    }

    /**
     * Reads in the order save writes. The values replace the current selection directly, with no
     * check against the cache.
     */
    public static void load(DataInputStream is) throws IOException {
        groupId = is.readShort();
        groupName = is.readUTF();
        selectedSubId = is.readShort();
        selectedName = is.readUTF();
    }

    private ServerInfo() {
        level = 0;
        id = -1;
        name = "";
        rank = 0;
        description = "";
        locked = false;
        tooltip = "";
        kind = 0;
        children = new Vector();
        title = "";
        subtitle = "";
    }

    /**
     * level is first set to 0 along with the other defaults, then overwritten with lvl.
     */
    private ServerInfo(byte lvl) {
        level = 0;
        id = -1;
        name = "";
        rank = 0;
        description = "";
        locked = false;
        tooltip = "";
        kind = 0;
        children = new Vector();
        title = "";
        subtitle = "";
        level = lvl;
    }

    public static ServerInfo create(String sub, String ttl) {
        // The root keeps id -1 and an empty child list; only the two address fields are set.
        ServerInfo root = new ServerInfo((byte) 0);
        // As copy B's callers use them: title is the HTTP tunnel address (NetworkWorker,
        // PacketFactory.connect) and subtitle the socket address (SocketClient.connect).
        root.title = sub;
        root.subtitle = ttl;
        return root;
    }

    /**
     * The root's fields come before exactly one detail in the packet, so these two reads cannot be
     * reordered.
     */
    public static ServerInfo readFromPacket(Packet pkt) {
        ServerInfo root = readServerInfo(pkt);
        root.addChild(readServerDetail(pkt));
        return root;
    }

    public static ServerInfo readServerInfo(Packet pkt) {
        // Field order on the wire: id, name, tier, rank, description, tooltip, locked flag.
        ServerInfo node = new ServerInfo((byte) 0);
        node.id = pkt.readShort();
        node.name = pkt.readString();
        node.tier = pkt.readByte();
        node.rank = pkt.readByte();
        node.description = pkt.readString();
        node.tooltip = pkt.readString();
        node.locked = pkt.readBoolean();
        return node;
    }

    public static ServerInfo readServerDetail(Packet pkt) {
        ServerInfo node = new ServerInfo((byte) 1);
        node.id = pkt.readShort();
        node.name = pkt.readString();
        // The socket address comes first and the HTTP address last, as in the other copies.
        node.subtitle = pkt.readString();
        // A string between the two addresses is read and discarded to keep the stream aligned.
        pkt.readString();
        node.title = pkt.readString();
        node.rank = pkt.readByte();
        node.description = pkt.readString();
        return node;
    }

    /**
     * Only a root takes children, so the tree never grows past two levels. The parent link is set
     * before the child joins the list.
     */
    public final void addChild(ServerInfo child) {
        if (child == null) {
            return;
        }
        if (level != 0) {
            return;
        }
        child.parent = this;
        children.addElement(child);
    }

    public final String getDescription() {
        // Never returns null; empty or missing text gives "".
        return MathUtil.isEmpty(description) ? "" : description;
    }

    public final String getTooltip() {
        if (MathUtil.isEmpty(tooltip)) {
            return "";
        }
        return new StringBuffer()
                .append("\u3010").append(tooltip).append("\u3011").toString();
    }

    /**
     * Compares by id only; anything that is not a ServerInfo is never equal.
     */
    public final boolean matches(Object obj) {
        if (obj == null || !(obj instanceof ServerInfo)) {
            return false;
        }
        return id == ((ServerInfo) obj).id;
    }

    public final void reset() {
        // The first option uses text 4 with value -1. Each non-null child then adds a label "name
        // (description)" with the node itself as its value.
        Vector labels = new Vector();
        Vector items = new Vector();
        MathUtil.addOption(labels, TextTables.getText(4), items, -1);
        for (int i = 0; i < children.size(); i++) {
            ServerInfo node = (ServerInfo) children.elementAt(i);
            if (node == null) {
                continue;
            }
            labels.addElement((new StringBuffer()).append(node.name).append(" (")
                    .append(node.getDescription()).append(")").toString());
            items.addElement(node);
        }
        String arr[] = MathUtil.toStringArray(labels);
        // The window is 20 pixels wider than the widest label, so a widest label of 100 gives 120.
        int width = ScreenUtil.maxWidth(arr) + 20;
        Screen.showListWindow(arr, items, width, ActionDispatcher.getInstance(), (byte) 49, null);
    }

    static {
        Static.regClass(0x24);
        cinitclone();
    }

    public static void cinitclone() {
        // Ids of -1 and empty names stand for no selection.
        groupId = -1;
        groupName = "";
        selectedSubId = -1;
        selectedName = "";
    }

    /**
     * Unlike cinitclone, this sets ids to 0 and names to null, and drops the cache of roots.
     */
    public static void clears() {
        cache = null;
        groupId = 0;
        groupName = null;
        selectedSubId = 0;
        selectedName = null;
    }
}
