package unnamed;

import java.util.Vector;

/**
 * One type is used both as the list header and as each row inside it; rows only fill subtitle and
 * note.
 */
public final class EntryList
{
    public byte kind;
    public String title;
    public int count;
    public String subtitle;
    public String note;
    public String url;
    private Vector entries;
    
    /**
     * Sends a blocking request and fills the entries. Returns {entries, Integer code}, or null if
     * sending or receiving fails. A negative code means the server sent a message text, which is
     * shown instead.
     */
    public static Object[] requestEntries(final EntryList list, final int n, final int n2) {
        Packet packet = null;
        if (list == null) {
            return null;
        }
        final Packet packet2 = new Packet(16014);
        packet2.writeShort((short)n);
        packet2.writeInt(n2);
        packet2.writeByte(list.kind);
        packet2.writeInt(list.count);
        if (!PacketBuilder.sendAndWait(packet2)) {
            return null;
        }
        if ((packet = PacketBuilder.receive()) == null) {
            return null;
        }
        final int h = packet.readInt();
        if (h < 0) {
            MenuScreen.createHelpWindow(packet.readString());
            return null;
        }
        list.url = packet.readString();
        list.entries = new Vector();
        // The count is a signed byte, so values above 127 read as negative and give no rows.
        final byte total = packet.readByte();
        for (int i = 0; i < total; ++i) {
            final EntryList entry = readEntry(packet);
            if (entry != null) {
                list.entries.addElement(entry);
            }
        }
        return new Object[] { list.entries, new Integer(h) };
    }
    
    private static EntryList readEntry(final Packet packet) {
        EntryList list;
        if (packet == null) {
            list = null;
        }
        else {
            list = new EntryList();
            list.subtitle = packet.readString();
            list.note = packet.readString();
            // Field is read only to keep the packet position.
            packet.readString();
            packet.readInt();
        }
        return list;
    }
    
    /**
     * Returns null when the list is empty, unloaded or n is out of range.
     */
    public final EntryList getEntry(final int n) {
        if (this.entries != null && !this.entries.isEmpty()) {
            if (MathUtil.isOutOfRange(n, this.entries)) {
                return null;
            }
            return (EntryList)this.entries.elementAt(n);
        }
        else {
            return null;
        }
    }
}
