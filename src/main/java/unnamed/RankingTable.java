/*
 * Models server-driven ranking data with one class in three shapes: a list header (id, kind,
 * title, message), a ranking table whose rows carry a kind, a name and parallel arrays of level
 * codes and names, and reward sub-rows with a count, label, flags and options. fetchRankTable
 * builds the table, setMode picks a row, fetchRewards sends the selected row and level and stores
 * the returned labels and sub-rows on the table, and the getters read them back. showRanking and
 * showLevels open selection windows listing the rows or the chosen row's levels.
 */
package unnamed;

import java.util.Vector;

public final class RankingTable {
    /**
     * For a header, kind 1 means it carries a message instead of a fetchable list; for a row it is
     * the value sent in reward requests.
     */
    private byte kind;
    private int id;
    public String title = ""; 
    private String message;
    /**
     * Bit mask read for sub-rows; bits 2 and 4 mean an extra byte follows in the packet.
     */
    private byte flags;
    public int count;
    public String label;
    private byte[] levels;
    private String[] labels;
    public String[] names;
    private String[] options;
    public byte extra;
    /**
     * Index of the chosen row in rows; selectedSlot indexes that row's levels.
     */
    public byte selectedIndex;
    public byte selectedSlot;
    private Vector rows;
    private Vector subRows;

    public RankingTable() {
        this.title = "";
        this.message = "";
        this.rows = new Vector();
        this.subRows = new Vector();
    }

    public static RankingTable readHeader(Packet packet) { 
        RankingTable header = new RankingTable();
        header.id = packet.readInt();
        header.kind = packet.readByte();
        header.title = packet.readString();
        // Only kind 1 headers carry a message string, so reading it for other kinds would misalign
        // the rest of the packet.
        if (header.kind == 1) {
            header.message = packet.readString();
        }
        return header;
    }

    public final Object[] fetchOrShowMessage() {
        // Kind 1 shows its message and returns null; other kinds fetch the list for this header's
        // id.
        if (this.kind == 1) {
            MenuScreen.createHelpWindow(this.message);
        } else {
            return RankingTable.fetchList(this.id);
        }
        return null;
    }

    public static Object[] fetchList(int listId) {
        // The result holds the header Vector, the status as an Integer and the server text, in
        // that order.
        Object[] result = new Object[3];
        Packet request = new Packet(16005);
        request.writeInt(listId);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet reply;
        if ((reply = PacketBuilder.getCurrentRequest()) == null) {
            return null;
        }
        int status = reply.readInt();
        String text = reply.readString();
        // The count is a signed byte; a negative value yields an empty list.
        byte count = reply.readByte();
        Vector headers = new Vector();
        for (int i = 0; i < count; ++i) {
            headers.addElement(RankingTable.readHeader(reply));
        }
        result[0] = headers;
        result[1] = new Integer(status);
        result[2] = text;
        return result;
    }

    public final String getLabel(int index) {
        if (this.labels == null) {
            return "";
        }
        // Missing labels or an out-of-range index give an empty string instead of an exception.
        if (MathUtil.isOutOfRange(index, this.labels)) {
            return "";
        }
        return this.labels[index];
    }

    public final String getOption(int index) {
        if (this.options == null) {
            return "";
        }
        if (MathUtil.isOutOfRange(index, this.options)) {
            return "";
        }
        return this.options[index];
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final void setMode(byte mode) {
        this.selectedIndex = mode;
        // Resetting the slot keeps a level index chosen for the previous row from being applied to
        // the new one.
        this.selectedSlot = 0;
    }

    public static RankingTable fetchRankTable() {
        Packet request;
        if (!PacketBuilder.sendAndWait(request = new Packet(13541))) {
            return null;
        }
        Packet reply;
        if ((reply = PacketBuilder.getCurrentRequest()) == null) {
            return null;
        }
        byte count;
        // A zero or negative row count means the board is unavailable: a help message is shown and
        // null returned.
        if ((count = reply.readByte()) <= 0) {
            MenuScreen.createHelpWindow("B\u1ea3ng x\u1ebfp h\u1ea1ng t\u1ea1m \u0111\u00f3ng!");
            return null;
        }
        RankingTable table;
        (table = new RankingTable()).rows = new Vector();
        for (int i = 0; i < count; ++i) {
            RankingTable row = RankingTable.parseRow(reply);
            table.rows.addElement(row);
        }
        // Starts with the first row and its first level selected.
        table.setMode((byte) 0);
        return table;
    }

    public static Object[] fetchRewards(RankingTable table, int page, int offset) {
        Object[] result = new Object[2];
        // The row kind is -1 when the selected index has no row.
        byte rowKind = table.getRowKind(table.selectedIndex);
        int slot = table.selectedSlot;
        // getRow returns null for an empty table or a bad index, and row.levels would then throw.
        RankingTable row = table.getRow(table.selectedIndex);
        byte level = -1;
        if (row.levels != null && row.levels.length > 0) {
            // The row is chosen by selectedIndex and selectedSlot indexes its levels; -1 is
            // sent if out of range.
            if (!MathUtil.isOutOfRange(slot, row.levels)) {
                level = row.levels[slot];
            }
        }
        Packet request;
        (request = new Packet(13542)).writeByte(rowKind);
        request.writeByte(level);
        // Page and offset are truncated to a byte and a short; e.g. page 300 is sent as 44.
        request.writeByte((byte) page);
        request.writeShort((short) offset);
        if (!PacketBuilder.sendAndWait(request)) {
            return null;
        }
        Packet reply;
        if ((reply = PacketBuilder.getCurrentRequest()) == null) {
            return null;
        }
        short total;
        // A negative total returns null and leaves the earlier labels and sub-rows on the table.
        if ((total = reply.readShort()) < 0) {
            return null;
        }
        byte labelCount = reply.readByte();
        // Labels and sub-rows replace the table's previous ones, so getLabel and getSubRow reflect
        // the latest page.
        table.labels = new String[labelCount];
        for (int i = 0; i < labelCount; ++i) {
            table.labels[i] = reply.readString();
        }
        byte subRowCount = reply.readByte();
        table.subRows = new Vector();
        for (int i = 0; i < subRowCount; ++i) {
            RankingTable subRow = RankingTable.parseSubRow(reply);
            table.subRows.addElement(subRow);
        }
        // The result holds the sub-row Vector and the total as an Integer.
        result[0] = table.subRows;
        result[1] = new Integer(total);
        return result;
    }

    private static RankingTable parseRow(Packet packet) {
        RankingTable row;
        (row = new RankingTable()).kind = packet.readByte();
        row.message = packet.readString();
        byte count = packet.readByte();
        // levels and names are parallel arrays of one length, read as pairs.
        row.levels = new byte[count];
        row.names = new String[count];
        for (int i = 0; i < count; ++i) {
            row.levels[i] = packet.readByte();
            row.names[i] = packet.readString();
        }
        return row;
    }

    private static RankingTable parseSubRow(Packet packet) {
        RankingTable subRow;
        (subRow = new RankingTable()).count = packet.readInt();
        subRow.label = packet.readString();
        subRow.flags = packet.readByte();
        // A short in each record is read and dropped to keep the stream aligned.
        packet.readShort();
        byte optionCount = packet.readByte();
        subRow.options = new String[optionCount];
        for (int i = 0; i < optionCount; ++i) {
            subRow.options[i] = packet.readString();
        }
        // The extra byte is present only when flag 2 or 4 is set; reading it otherwise would shift
        // the next record.
        if (subRow.hasFlag(2) || subRow.hasFlag(4)) {
            subRow.extra = packet.readByte();
        }
        return subRow;
    }

    public static void showRanking(MenuScreen parent, RankingTable table, Widget anchor) {
        if (table == null) {
            return;
        }
        Vector rowNames = new Vector();
        Vector rowKinds = new Vector();
        Vector markers = new Vector();
        for (int i = 0; i < table.rows.size(); ++i) {
            rowNames.addElement(table.getRowName(i));
            rowKinds.addElement(new Integer(table.getRowKind(i)));
            markers.addElement(new Integer(-1));
        }
        String[] items = MathUtil.toStringArray(rowNames);
        Object pending = null;
        MenuScreen window;
        // Window code 35 is for choosing a row; its width is that of the widest row name.
        if ((window = MenuScreen.createRankWindow(items, rowKinds, GameUtils.maxWidth(items), ActionDispatcher.getInstance(), (byte) 35, parent, -1)) != null) {
            LayoutContainer body;
            if ((body = window.getBody()) != null) {
                if (anchor != null) {
                    // The body is placed at the anchor's left edge, 5 pixels above its bottom, so
                    // it overlaps the anchor slightly.
                    body.setPosition(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
                }
            }
        }
    }

    public static void showLevels(MenuScreen parent, RankingTable table, Widget anchor) {
        if (table == null) {
            return;
        }
        RankingTable row;
        // A row without levels shows a help message instead of opening an empty list.
        if ((row = table.getRow(table.selectedIndex)).levels == null || row.levels.length <= 0) {
            MenuScreen.createHelpWindow("B\u1ea3ng x\u1ebfp h\u1ea1ng n\u00e0y kh\u00f4ng c\u00f3 lo\u1ea1i h\u00ecnh \u0111\u1ec3 ch\u1ecdn!");
            return;
        }
        Vector levelNames = new Vector();
        Vector levelValues = new Vector();
        Vector markers = new Vector();
        for (int i = 0; i < row.levels.length; ++i) {
            levelNames.addElement(row.names[i]);
            levelValues.addElement(new Integer(row.levels[i]));
            markers.addElement(new Integer(-1));
        }
        String[] items = MathUtil.toStringArray(levelNames);
        Object pending = null;
        MenuScreen window;
        // Window code 36 is for choosing a level, 20 pixels wider than the widest level name.
        if ((window = MenuScreen.createRankWindow(items, levelValues, GameUtils.maxWidth(items) + 20, ActionDispatcher.getInstance(), (byte) 36, parent, -1)) != null) {
            LayoutContainer body;
            if ((body = window.getBody()) != null) {
                if (anchor != null) {
                    body.setPosition(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
                }
            }
        }
    }

    /**
     * Returns null for empty rows or an out-of-range index; getRowName and getRowKind map that to
     * a placeholder name and kind -1.
     */
    public final RankingTable getRow(int index) {
        if (this.rows == null || this.rows.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(index, this.rows)) {
            return null;
        }
        return (RankingTable) this.rows.elementAt(index);
    }

    public final String getRowName(int index) {
        RankingTable row;
        return (row = this.getRow(index)) == null ? "Kh\u00f4ng" : row.message;
    }

    public final byte getRowKind(int index) {
        RankingTable row;
        return (row = this.getRow(index)) == null ? (byte) -1 : row.kind;
    }

    public final RankingTable getSubRow(int index) {
        if (this.subRows == null || this.subRows.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(index, this.subRows)) {
            return null;
        }
        return (RankingTable) this.subRows.elementAt(index);
    }

}
