/*
 * Holds one entry of a server-backed list: a root Roster fetches a page of child entries with
 * requestItems, keeps them in items, and getItem reads them back by index.
 */
package app.ui;

import java.util.Vector;

public final class Roster {

    public byte type;
    public String name;
    public String subtitle;
    public String title;
    private Vector items;
    public String footer;
    public int offset;

    /**
     * Sends request 16014 with limit narrowed to short, tab, and the root's type and offset, then
     * reads the reply. A negative first int is a failure: the next string is shown as an error and
     * null is returned. On success the old items are replaced, and the result pairs the new Vector
     * with the boxed first int.
     */
    public static Object[] requestItems(Roster root, int limit, int tab) {
        if (root == null) {
            return null;
        }
        Packet pkt = new Packet(16014);
        pkt.writeShort((short) limit);
        pkt.writeInt(tab);
        pkt.writeByte(root.type);
        pkt.writeInt(root.offset);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return null;
        }
        pkt = PacketFactory.getResponse();
        if (pkt == null) {
            return null;
        }
        int firstId = pkt.readInt();
        if (firstId < 0) {
            MenuScreen.showError(pkt.readString());
            return null;
        }
        root.footer = pkt.readString();
        root.items = new Vector();
        int count = pkt.readByte();
        for (int i = 0; i < count; i++) {
            Roster child = pkt != null ? new Roster() : null;
            if (child != null) {
                child.name = pkt.readString();
                child.subtitle = pkt.readString();
                // The third string and the int of each child are read only to keep the stream
                // aligned for the next child.
                pkt.readString();
                pkt.readInt();
            }
            if (child != null) {
                root.items.addElement(child);
            }
        }
        return new Object[] { root.items, new Integer(firstId) };
    }

    public final Roster getItem(int idx) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (Util.isOutOfRange(idx, items)) {
            return null;
        } else {
            return (Roster) items.elementAt(idx);
        }
    }
}
