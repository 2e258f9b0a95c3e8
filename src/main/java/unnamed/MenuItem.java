/*
 * Builds a two-level tree from packets. readItem makes a group (flags 0) and readEntry makes a
 * child (flags 1), and addChild attaches only to groups. Static fields hold the current selection
 * as a group id and name plus a child id and name. setSelection sets them, saveSelection and
 * loadSelection write and read them in the same order, and findSelected turns them back into an
 * item by searching allItems. showChildren opens a list window over a group's children.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MenuItem
{
    /**
     * Top-level groups that findSelected searches; null makes findSelected return null.
     */
    public static Vector allItems;
    /**
     * 0 marks a group that can hold children, and 1 marks a child.
     */
    private byte flags;
    public byte kind;
    private short id;
    public String name;
    public byte level;
    private String description;
    public byte grade;
    public long value;
    public boolean flagged;
    private String tag;
    Vector children;
    private MenuItem parent;
    /**
     * The selection fields start at -1 and "" from cinitclone; clears sets them to 0 and null.
     */
    private static short rootId;
    private static String rootName;
    public static short selectedId;
    private static String selectedName;
    public String info;
    public String detail;
    
    static {
        Static.regClass(36);
        cinitclone();
    }
    
    /**
     * For example, a rootName of "X" gives "【X】", and an empty name gives "--".
     */
    public static String getRootLabel() {
        if (MathUtil.isEmpty(MenuItem.rootName)) {
            return "--";
        }
        return new StringBuffer().append("【").append(MenuItem.rootName).append("】").toString();
    }
    
    /**
     * Finds the group whose id equals rootId and returns its child whose id equals selectedId.
     * Only that group's children are searched, so a matching child id under another group is never
     * returned.
     */
    public static MenuItem findSelected() {
        if (MenuItem.allItems == null) {
            return null;
        }
        for (int i = 0; i < MenuItem.allItems.size(); ++i) {
            final MenuItem menuItem = (MenuItem)MenuItem.allItems.elementAt(i);
            if (menuItem != null && menuItem.id == MenuItem.rootId && menuItem.children != null) {
                for (int j = 0; j < menuItem.children.size(); ++j) {
                    final MenuItem menuItem2 = (MenuItem)menuItem.children.elementAt(j);
                    if (menuItem2 != null && menuItem2.id == MenuItem.selectedId) {
                        return menuItem2;
                    }
                }
            }
        }
        return null;
    }
    
    public final Vector getChildren() {
        return this.children;
    }
    
    /**
     * A group with a single child also counts as a leaf.
     */
    public final boolean isLeaf() {
        return this.children == null || this.children.size() <= 1;
    }
    
    /**
     * A child returns its parent, which stays null until it has been passed to addChild.
     */
    public final MenuItem getRoot() {
        if (this.flags == 0) {
            return this;
        }
        return this.parent;
    }
    
    /**
     * Only children are accepted, and they must already have a parent through addChild, because
     * the group's id and name are read from parent.
     */
    public static void setSelection(final MenuItem parent) {
        if (parent != null && parent.flags == 1) {
            MenuItem.rootId = parent.parent.id;
            MenuItem.rootName = parent.parent.name;
            MenuItem.selectedId = parent.id;
            MenuItem.selectedName = parent.name;
        }
    }
    
    /**
     * writeUTF throws on a null name, so this needs the selection as cinitclone, setSelection or
     * loadSelection leave it, not as clears leaves it.
     */
    public static void saveSelection(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(MenuItem.rootId);
        dataOutputStream.writeUTF(MenuItem.rootName);
        dataOutputStream.writeShort(MenuItem.selectedId);
        dataOutputStream.writeUTF(MenuItem.selectedName);
    }
    
    public static void loadSelection(final DataInputStream dataInputStream) throws IOException {
        MenuItem.rootId = dataInputStream.readShort();
        MenuItem.rootName = dataInputStream.readUTF();
        MenuItem.selectedId = dataInputStream.readShort();
        MenuItem.selectedName = dataInputStream.readUTF();
    }
    
    private MenuItem() {
        this.flags = 0;
        this.id = -1;
        this.name = "";
        this.description = "";
        this.flagged = false;
        this.tag = "";
        this.children = new Vector();
        this.info = "";
        this.detail = "";
    }
    
    /**
     * The byte passed in overrides the default flags of 0 set above.
     */
    private MenuItem(final byte flags) {
        this.flags = 0;
        this.id = -1;
        this.name = "";
        this.description = "";
        this.flagged = false;
        this.tag = "";
        this.children = new Vector();
        this.info = "";
        this.detail = "";
        this.flags = flags;
    }
    
    /**
     * Makes a group that has only detail and info set and keeps id -1.
     */
    public static MenuItem create(final String detail, final String info) {
        final MenuItem menuItem = new MenuItem((byte)0);
        menuItem.detail = detail;
        menuItem.info = info;
        return menuItem;
    }
    
    /**
     * Reads one group followed by exactly one child from the same packet.
     */
    public static MenuItem readTree(final Packet packet) {
        final MenuItem item = readItem(packet);
        item.addChild(readEntry(packet));
        return item;
    }
    
    public static MenuItem readItem(final Packet packet) {
        final MenuItem menuItem = new MenuItem((byte)0);
        menuItem.id = packet.readShort();
        menuItem.name = packet.readString();
        menuItem.grade = packet.readByte();
        menuItem.level = packet.readByte();
        menuItem.description = packet.readString();
        menuItem.tag = packet.readString();
        menuItem.flagged = packet.readBoolean();
        return menuItem;
    }
    
    /**
     * The fourth string is read only to keep the packet position right for the fields after it.
     */
    public static MenuItem readEntry(final Packet packet) {
        final MenuItem menuItem = new MenuItem((byte)1);
        menuItem.id = packet.readShort();
        menuItem.name = packet.readString();
        menuItem.info = packet.readString();
        packet.readString();
        menuItem.detail = packet.readString();
        menuItem.level = packet.readByte();
        menuItem.description = packet.readString();
        return menuItem;
    }
    
    public final void addChild(final MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        // Children cannot hold children, which keeps the tree two levels deep.
        if (this.flags != 0) {
            return;
        }
        menuItem.parent = this;
        this.children.addElement(menuItem);
    }
    
    public final String getDescription() {
        if (!MathUtil.isEmpty(this.description)) {
            return this.description;
        }
        return "";
    }
    
    public final String getTagLabel() {
        if (!MathUtil.isEmpty(this.tag)) {
            return new StringBuffer().append("【").append(this.tag).append("】").toString();
        }
        return "";
    }
    
    /**
     * Only ids are compared, so a group and a child with the same id match.
     */
    public final boolean sameIdAs(final Object o) {
        return o != null && o instanceof MenuItem && this.id == ((MenuItem)o).id;
    }
    
    /**
     * The first row is a title from Strings.get(4). Each non-null child adds a "name
     * (description)" label, and the same child goes into vector2 in step, so a chosen label maps
     * to its MenuItem. The window width is the widest label plus 20.
     */
    public final void showChildren() {
        final Vector vector = new Vector();
        final Vector vector2 = new Vector();
        MathUtil.addTitleEntry(vector, Strings.get(4), vector2, -1);
        for (int i = 0; i < this.children.size(); ++i) {
            final MenuItem menuItem = (MenuItem)this.children.elementAt(i);
            if (menuItem != null) {
                vector.addElement(new StringBuffer().append(menuItem.name).append(" (").append(menuItem.getDescription()).append(")").toString());
                vector2.addElement(menuItem);
            }
        }
        final String[] labels = MathUtil.toStringArray(vector);
        MenuScreen.createListWindow(labels, vector2, GameUtils.maxWidth(labels) + 20, ActionDispatcher.getInstance(), (byte)49, null);
    }
    
    public static void cinitclone() {
        MenuItem.rootId = -1;
        MenuItem.rootName = "";
        MenuItem.selectedId = -1;
        MenuItem.selectedName = "";
    }
    
    /**
     * Also drops allItems, so findSelected returns null until it is filled again.
     */
    public static void clears() {
        MenuItem.allItems = null;
        MenuItem.rootId = 0;
        MenuItem.rootName = null;
        MenuItem.selectedId = 0;
        MenuItem.selectedName = null;
    }
}
