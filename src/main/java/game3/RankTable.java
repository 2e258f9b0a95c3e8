/*
 * Models three levels of ranking data read from server packets. The top table holds category
 * entries, each entry holds weight bytes with matching labels, and level records come back for a
 * chosen category. fetchEntries loads the categories, and showRanking and showWeights open list
 * windows for choosing a category (tier) and a sub-choice (subTier). fetchDetail sends those
 * choices plus a choice and value, then replaces levelNames and levels on the table. read and
 * fetchRanking handle a separate ranking list in which kind 1 shows a description instead of
 * loading. Lookup helpers return "", null or -1 for missing data rather than throwing.
 */
package game3;

import java.util.Vector;

public final class RankTable {

    private byte kind;
    private int id;
    public String name = "";
    private String desc = "";
    public byte tier;
    public byte subTier;
    private String[] levelNames;
    private Vector levels = new Vector();
    private Vector entries = new Vector();
    private byte[] weights;
    public String[] labels;
    public int rankId;
    public String rankTitle;
    private byte flags;
    private String[] options;
    public byte extra;

    /**
     * The packet holds id, kind and name, and a description string follows only when kind is 1, so
     * the read order must match the packet exactly.
     */
    public static RankTable read(Packet packet) { //readRanking
        RankTable table;
        (table = new RankTable()).id = packet.readInt();
        table.kind = packet.readByte();
        table.name = packet.readString();
        if (table.kind == 1) {
            table.desc = packet.readString();
        }
        return table;
    }

    public final Object[] loadCurrent() {
        // Kind 1 rankings show their stored description in an error window and return null instead
        // of contacting the server.
        if (this.kind == 1) {
            Screen.createErrorWindow(this.desc);
            return null;
        }
        return fetchRanking(this.id);
    }

    /**
     * The reply holds a code int, a title, a byte count, then entries in read's layout. The result
     * array holds the entries vector, the Integer code and the title, in that order.
     */
    public static Object[] fetchRanking(int id) {
        Packet request;
        (request = new Packet(16005)).writeInt(id);
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        int code = reply.readInt();
        String title = reply.readString();
        // count is a signed byte, so a value above 127 reads as negative and the loop adds
        // nothing.
        byte count = reply.readByte();
        Vector entries = new Vector();
        for (int i = 0; i < count; i++) {
            entries.addElement(read(reply));
        }
        return new Object[]{entries, new Integer(code), title};
    }

    /**
     * Missing arrays and indexes rejected by MathUtil.isOutOfRange both yield an empty string;
     * getOption follows the same rule.
     */
    public final String getLevelName(int i) {
        if (this.levelNames == null) {
            return "";
        }
        if (MathUtil.isOutOfRange(i, this.levelNames)) {
            return "";
        }
        return this.levelNames[i];
    }

    public final String getOption(int i) {
        if (this.options == null) {
            return "";
        }
        if (MathUtil.isOutOfRange(i, this.options)) {
            return "";
        }
        return this.options[i];
    }

    public final boolean hasFlag(int i) {
        if ((this.flags & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Choosing a new tier resets the sub-choice to the first weight.
     */
    public final void setTier(byte tier) {
        this.tier = tier;
        this.subTier = 0;
    }

    public static RankTable fetchEntries() {
        Packet request;
        if (!PacketFactory.sendSimple(request = new Packet(13541))) {
            return null;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        byte count;
        // A count of zero or less shows an error window and returns null; otherwise the new table
        // starts at tier 0.
        if ((count = reply.readByte()) <= 0) {
            Screen.createErrorWindow("Bảng xếp hạng tạm đóng!");
            return null;
        }
        RankTable table;
        (table = new RankTable()).entries = new Vector();
        for (int i = 0; i < count; i++) {
            RankTable entry = readEntry(reply);
            table.entries.addElement(entry);
        }
        table.setTier((byte) 0);
        return table;
    }

    public static Object[] fetchDetail(RankTable table, int choice, int value) {
        // The entry's kind is sent, or -1 when no entry exists at tier. For example, weights {5,
        // 7} with subTier 1 send 7, and subTier 3 sends -1.
        byte entryTier = table.getEntryTier(table.tier);
        byte subTier = table.subTier;
        RankTable copy = table;
        RankTable entry;
        // The weight comes from the entry at tier and is -1 when there is no entry, no
        // weights or the index is out of range.
        byte weight = (entry = table.getEntry(table.tier)) != null && entry.weights != null && entry.weights.length > 0 ? (MathUtil.isOutOfRange(subTier, entry.weights) ? (byte) -1 : entry.weights[subTier]) : (byte) -1;
        Packet request;
        (request = new Packet(13542)).writeByte(entryTier);
        request.writeByte(weight);
        request.writeByte((byte) choice);
        request.writeShort((short) value);

        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        short code;
        // A negative code returns null and leaves levelNames and levels untouched.
        if ((code = reply.readShort()) < 0) {
            return null;
        }
        byte nameCount = reply.readByte();
        // Both arrays are replaced rather than merged on each successful call.
        table.levelNames = new String[nameCount];
        for (int index = 0; index < nameCount; index++) {
            table.levelNames[index] = reply.readString();
        }
        byte levelCount = reply.readByte();
        table.levels = new Vector();
        for (int index = 0; index < levelCount; index++) {
            RankTable level = readLevel(reply);
            table.levels.addElement(level);
        }
        return new Object[]{table.levels, new Integer(code)};
    }

    /**
     * Entry layout: kind, description, a byte count, then count weight/label pairs. This keeps
     * weights and labels the same length, so showWeights can index both with one index.
     */
    private static RankTable readEntry(Packet packet) { //readRankingEntry
        RankTable entry = new RankTable();
        entry.kind = packet.readByte();
        entry.desc = packet.readString();
        byte count = packet.readByte();
        entry.weights = new byte[count];
        entry.labels = new String[count];
        for (int i = 0; i < count; i++) {
            entry.weights[i] = packet.readByte();
            entry.labels[i] = packet.readString();
        }
        return entry;
    }

    /**
     * Level layout: id, title, flags, a skipped short, then the options. An extra byte follows
     * only when flag 2 or 4 is set.
     */
    private static RankTable readLevel(Packet packet) { //readRankingLevel
        RankTable level = new RankTable();
        level.rankId = packet.readInt();
        level.rankTitle = packet.readString();
        level.flags = packet.readByte();
        packet.readShort();
        byte count = packet.readByte();
        level.options = new String[count];
        for (int i = 0; i < count; i++) {
            level.options[i] = packet.readString();
        }
        if (level.hasFlag(2) || level.hasFlag(4)) {
            level.extra = packet.readByte();
        }
        return level;
    }

    public static void showRanking(Screen screen, RankTable table, Widget widget) {
        if (table == null) {
            return;
        }
        Vector names = new Vector();
        Vector tiers = new Vector();
        Vector ids = new Vector();
        // Each list row shows an entry's description, and the entry's kind is passed to the window
        // as that row's value.
        for (int i = 0; i < table.entries.size(); i++) {
            names.addElement(table.getEntryName(i));
            tiers.addElement(new Integer(table.getEntryTier(i)));
            ids.addElement(new Integer(-1));
        }
        String[] nameArray = MathUtil.toStringArray(names);
        Object placeholder = null;
        Screen dialog;
        LayoutGroup group;
        if ((dialog = Screen.createListWindowAt(nameArray, tiers, ScreenUtil.maxWidth(nameArray), ActionDispatcher.getInstance(), (byte) 35, screen, -1)) != null && (group = dialog.getLayout()) != null && widget != null) {
            // The window is placed at the widget's left edge, just below it with a 5-pixel
            // overlap, but only when both the window and the widget exist.
            group.setLocation(widget.getScreenX(), widget.getScreenY() + widget.getHeight() - 5);
        }
    }

    public static void showWeights(Screen screen, RankTable table, Widget widget) {
        if (table == null) {
            return;
        }
        RankTable entry;
        // A list opens only when the entry at the current tier has weights; otherwise an error
        // window is shown. The width gets 20 extra pixels over the widest label.
        if ((entry = table.getEntry(table.tier)).weights != null && entry.weights.length > 0) {
            Vector labels = new Vector();
            Vector weights = new Vector();
            Vector ids = new Vector();
            for (int i = 0; i < entry.weights.length; i++) {
                labels.addElement(entry.labels[i]);
                weights.addElement(new Integer(entry.weights[i]));
                ids.addElement(new Integer(-1));
            }
            String[] nameArray = MathUtil.toStringArray(labels);
            Object placeholder = null;
            Screen dialog;
            LayoutGroup group;
            if ((dialog = Screen.createListWindowAt(nameArray, weights, ScreenUtil.maxWidth(nameArray) + 20, ActionDispatcher.getInstance(), (byte) 36, screen, -1)) != null && (group = dialog.getLayout()) != null && widget != null) {
                group.setLocation(widget.getScreenX(), widget.getScreenY() + widget.getHeight() - 5);
            }
            return;
        }
        Screen.createErrorWindow("Bảng xếp hạng này không có loại hình để chọn!");
    }

    public final RankTable getEntry(int i) {
        // A null or empty vector and an out-of-range index all give null; getLevel follows the
        // same rule.
        if (this.entries == null || this.entries.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(i, this.entries)) {
            return null;
        }
        return (RankTable) this.entries.elementAt(i);
    }

    public final String getEntryName(int i) {
        RankTable entry;
        // A missing entry gives fixed fallback text instead of a description.
        if ((entry = this.getEntry(i)) != null) {
            return entry.desc;
        }
        return "Không";
    }

    public final byte getEntryTier(int i) {
        RankTable entry;
        if ((entry = this.getEntry(i)) != null) {
            return entry.kind;
        }
        return -1;
    }

    public final RankTable getLevel(int i) {
        if (this.levels == null || this.levels.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(i, this.levels)) {
            return null;
        }
        return (RankTable) this.levels.elementAt(i);
    }
}
