/*
 * Sends a request built from a header's flags and count plus two caller values, then fills that
 * header's footer and row list from the reply. fetchMembers returns the row Vector paired with the
 * reply's leading int. It returns null when the header is null, the send fails, no reply is
 * current, or that int is negative. getEntry later reads rows by index from the same header.
 */
package game3;

import java.util.Vector;

/**
 * One type is used both as the list header and as each row inside it; rows only fill memberName and
 * memberTitle.
 */
public final class RankList
{
    public byte flags;
    public String title;
    public int count;
    public String memberName;
    public String memberTitle;
    public String footer;
    private Vector entries;
    
    /**
     * The request body is n as a short, n2 as an int, then flags and count, in that order.
     */
    public static Object[] fetchMembers(final RankList list, final int n, final int n2) {
        Packet packet = null;
        if (list == null) {
            return null;
        }
        final Packet packet2 = new Packet(16014);
        packet2.writeShort((short)n);
        packet2.writeInt(n2);
        packet2.writeByte(list.flags);
        packet2.writeInt(list.count);
        if (!PacketFactory.sendSimple(packet2)) {
            return null;
        }
        // Relies on sendSimple having made the reply available through getCurrentRequest.
        if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        final int h = packet.readInt();
        // A negative status means the next string is an error message, shown before giving up.
        if (h < 0) {
            Screen.createErrorWindow(packet.readString());
            return null;
        }
        list.footer = packet.readString();
        // Each successful call replaces the row list, so rows from an earlier fetch are dropped.
        list.entries = new Vector();
        // The row count is a signed byte, so a value above 127 reads as negative and no rows are
        // read.
        final byte total = packet.readByte();
        for (int i = 0; i < total; ++i) {
            final RankList entry = readEntry(packet);
            if (entry != null) {
                list.entries.addElement(entry);
            }
        }
        return new Object[] { list.entries, new Integer(h) };
    }
    
    /**
     * Each row holds two strings, a third string and an int. The last two are read only to keep
     * the packet position right for the next row.
     */
    private static RankList readEntry(final Packet packet) {
        RankList list;
        if (packet == null) {
            list = null;
        }
        else {
            list = new RankList();
            list.memberName = packet.readString();
            list.memberTitle = packet.readString();
            packet.readString();
            packet.readInt();
        }
        return list;
    }
    
    /**
     * Returns null when no rows are loaded, the list is empty, or MathUtil.isOutOfRange rejects n.
     */
    public final RankList getEntry(final int n) {
        if (this.entries != null && !this.entries.isEmpty()) {
            if (MathUtil.isOutOfRange(n, this.entries)) {
                return null;
            }
            return (RankList)this.entries.elementAt(n);
        }
        else {
            return null;
        }
    }
}
