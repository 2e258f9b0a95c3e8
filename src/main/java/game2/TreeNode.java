/*
 * Builds a two-level tree from packets: groups at level 0 and items at level 1. It also keeps a
 * static current selection of group id and name plus item id and name. saveSelection copies that
 * selection from an attached item. writeState and readState persist it in a fixed order, and
 * findCurrent looks it up again in rootNodes by id. addChild accepts children only on level-0
 * nodes, and showChildren turns those children into a menu.
 */
package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class TreeNode {
    public String name = "";
    public String title = "";
    public String subtitle = "";
    public byte type;              
    public byte status;            
    public boolean selected = false;
    private String tagText = "";
    private String description = "";

    public byte kind = 0;
    public long serial;
    private short id = -1;
    private byte level = 0;
    /**
     * Filled only through addChild, so only level-0 nodes have children.
     */
    Vector children = new Vector();
    /**
     * Set only by addChild, so it stays null for roots and for items never attached.
     */
    private TreeNode parent;

    private static short currentGroupId = -1;
    private static String currentGroupName = "";
    public static short currentItemId = -1;
    private static String currentItemName = "";

    public static Vector rootNodes;

    static {
        Static.regClass(36);
        cinitclone();
    }

    public final Vector getChildren() {
        return children;
    }

    /**
     * True with zero or one child, not just with none.
     */
    public final boolean isLeaf() {
        return children == null || children.size() <= 1;
    }

    /**
     * A name of "A" gives "【A】"; an empty name gives "--".
     */
    public static String groupLabel() {
        return StringUtil.isEmpty(currentGroupName)
                ? "--"
                : new StringBuffer().append("【").append(currentGroupName).append("】").toString();
    }

    /**
     * Matches the group by id, then the item by id within it, and returns the first match. It
     * returns null when rootNodes is unset or nothing matches. Names are never compared.
     */
    public static TreeNode findCurrent() {
        if (rootNodes == null) {
            return null;
        }
        for (int i = 0; i < rootNodes.size(); i++) {
            TreeNode root = (TreeNode) rootNodes.elementAt(i);
            if (root != null && root.id == currentGroupId) {
                if (root.children == null) {
                    continue;
                }
                for (int j = 0; j < root.children.size(); j++) {
                    TreeNode child = (TreeNode) root.children.elementAt(j);
                    if (child != null && child.id == currentItemId) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For an item, this is its parent, which is null if the item was never attached.
     */
    public final TreeNode getRoot() {
        return level == 0 ? this : parent;
    }

    /**
     * Only level-1 nodes are saved, and the item must have been attached through addChild, since
     * parent's id and name are read.
     */
    public static void saveSelection(TreeNode node) {
        if (node != null && node.level == 1) {
            currentGroupId = node.parent.id;
            currentGroupName = node.parent.name;
            currentItemId = node.id;
            currentItemName = node.name;
        }
    }

    /**
     * readState must read the same order: short, UTF, short, UTF.
     */
    public static void writeState(DataOutputStream dos) throws IOException {
        dos.writeShort(currentGroupId);
        dos.writeUTF(currentGroupName);
        dos.writeShort(currentItemId);
        dos.writeUTF(currentItemName);
    }

    public static void readState(DataInputStream dis) throws IOException {
        currentGroupId = dis.readShort();
        currentGroupName = dis.readUTF();
        currentItemId = dis.readShort();
        currentItemName = dis.readUTF();
    }

    private TreeNode() {
    }

    private TreeNode(byte level) {
        this.level = level;
    }

    /**
     * The first argument becomes title and the second subtitle. name stays empty and id stays -1.
     */
    public static TreeNode create(String name, String title) {
        TreeNode node = new TreeNode((byte) 0);
        node.title = name;
        node.subtitle = title;
        return node;
    }

    /**
     * Expects exactly one item after the group fields in the stream.
     */
    public static TreeNode parseNode(Packet pkt) {
        TreeNode parent = parseGroup(pkt);
        parent.addChild(parseItem(pkt));
        return parent;
    }

    /**
     * The field order here must match the packet exactly, or every later read shifts.
     */
    public static TreeNode parseGroup(Packet pkt) {
        TreeNode group = new TreeNode((byte) 0);
        group.id = pkt.readShort();
        group.name = pkt.readString();
        group.status = pkt.readByte();
        group.type = pkt.readByte();
        group.description = pkt.readString();
        group.tagText = pkt.readString();
        group.selected = pkt.readBoolean();
        return group;
    }

    public static TreeNode parseItem(Packet pkt) {
        TreeNode item = new TreeNode((byte) 1);
        item.id = pkt.readShort();
        item.name = pkt.readString();
        item.subtitle = pkt.readString();
        // This string, between subtitle and title, is read and dropped to keep the stream aligned.
        pkt.readString(); 
        item.title = pkt.readString();
        item.type = pkt.readByte();
        item.description = pkt.readString();
        return item;
    }

    /**
     * A null child, or any call on an item node, is ignored without error.
     */
    public final void addChild(TreeNode child) {
        if (child == null) {
            return;
        }
        if (this.level != 0) {
            return;
        }
        child.parent = this;
        this.children.addElement(child);
    }

    public final String getDescription() {
        return !StringUtil.isEmpty(description) ? description : "";
    }

    public final String getTagLabel() {
        return !StringUtil.isEmpty(tagText)
                ? new StringBuffer().append("【").append(tagText).append("】").toString()
                : "";
    }

    /**
     * Compares ids only, so two nodes from create, both with id -1, count as equal.
     */
    public final boolean hasSameId(Object obj) {
        return obj != null && obj instanceof TreeNode && this.id == ((TreeNode) obj).id;
    }

    /**
     * The menu opens with text 4 bound to action -1, followed by each non-null child as "name
     * (description)" bound to that child. The width is the widest label plus 20, and the menu id
     * is 49.
     */
    public final void showChildren() {
        Vector labels = new Vector();
        Vector actions = new Vector();
        StringUtil.addItem(labels, GameStrings.getText(4), actions, -1);

        for (int i = 0; i < children.size(); i++) {
            TreeNode child = (TreeNode) children.elementAt(i);
            if (child != null) {
                labels.addElement(new StringBuffer().append(child.name)
                        .append(" (").append(child.getDescription()).append(")").toString());
                actions.addElement(child);
            }
        }

        String[] options = StringUtil.toArray(labels);
        int maxWidth = GameUtil.maxWidth(options) + 20;
        ScreenBuilder.showMenu(options, actions, maxWidth, ActionHandler.getInstance(), (byte) 49, null);
    }

    /**
     * Resets the selection to -1 and empty names. clears instead uses 0 and null and also drops
     * rootNodes.
     */
    public static void cinitclone() {
        currentGroupId = -1;
        currentGroupName = "";
        currentItemId = -1;
        currentItemName = "";
    }

    public static void clears() {
        rootNodes = null;
        currentGroupName = currentItemName = null;
        currentGroupId = currentItemId = 0;
    }
}
