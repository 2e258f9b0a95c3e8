/*
 * One type serves as both a server descriptor (kind, id, note) and the entries listed under it.
 * fetchEntries sends packet 16014 with cursor, gId, kind and id, then blocks for the reply. A
 * negative result type shows the server's error text and yields null. Otherwise it fills note and
 * entries and returns the entry Vector with the result type. getEntry reads from the last fetched
 * list.
 */
package game2;

import java.util.Vector;

public final class ServerList {
    public String title;
    public String detail;
    public String code;
    public String note;
    private Vector entries;
    public byte kind;
    public int id;

    /**
     * Each successful call replaces the entries. The count is a signed byte, so a value above 127
     * reads as negative and adds no entries.
     */
    public static Object[] fetchEntries(ServerList server, int cursor, int gId) {
        if (server == null) {
            return null;
        }

        Packet pkt = new Packet(16014);    
        pkt.writeShort((short) cursor);
        pkt.writeInt(gId);
        pkt.writeByte(server.kind);
        pkt.writeInt(server.id);

        if (!PacketFactory.sendAndWait(pkt)) {
            return null;
        }

        Packet response = PacketFactory.getCurrent();
        if (response == null) {
            return null;
        }

        int resultType = response.readInt();
        if (resultType < 0) {
            ScreenBuilder.createError(response.readString());
            return null;
        }

        server.note = response.readString();
        server.entries = new Vector();
        byte count = response.readByte();

        for (int i = 0; i < count; ++i) {
            ServerList entry = null;
            if (response != null) {
                entry = new ServerList();
                entry.title = response.readString();
                entry.detail = response.readString();
                response.readString(); // Unused extra field
                response.readInt(); // Unused extra field
            }
            if (entry != null) {
                server.entries.addElement(entry);
            }
        }

        return new Object[]{server.entries, new Integer(resultType)};
    }

    /**
     * Returns null when nothing was fetched, the list is empty or the index is out of range.
     */
    public final ServerList getEntry(int index) {
        if (this.entries == null || this.entries.isEmpty()) {
            return null;
        }
        if (StringUtil.isOutOfRange(index, this.entries)) {
            return null;
        }
        return (ServerList) this.entries.elementAt(index);
    }
}
