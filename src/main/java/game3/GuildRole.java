/*
 * Holds one delegation entry: a count and capacity, a mode, a semicolon-joined string of delegate
 * names and an optional Mission kind. Three factories build entries from values, and three readers
 * decode them from packets, each in its own field order, joining the names read in a loop with
 * ';'. formatLimit and describe turn an entry into display text; describe includes the kind's
 * detail text when a Mission is set.
 */
package game3;

import java.util.Vector;

public final class GuildRole {
    public byte mode;
    public int count;
    public int capacity;
    public int level;
    public long expiry;
    public String delegates;  // List of assigned delegates (semicolon-separated)
    public String scope;
    public String detail;
    public String note;
    private int flags;
    /**
     * Held as Object; getKind hands it back only when it is a Mission and returns null otherwise.
     */
    private Object kind;
    private Vector ids;       // IDs matching the delegate names

    public final void setFlagged(boolean v, int mask) {
        flags = MathUtil.setBit(v, 1, flags);
    }

    public final boolean isFlagSet(int mask) {
        return MathUtil.hasBit(1, flags);
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Leaves kind null, so describe prints only the delegates line.
     */
    public static GuildRole createRange(int count, int capacity, int level, String delegates, int flags) {
        GuildRole data = new GuildRole();
        data.count = count;
        data.capacity = capacity;
        data.level = level;
        data.flags = flags;
        data.delegates = delegates;
        return data;
    }

    public static GuildRole createScoped(int count, String delegates, String scope, int flags, byte mode) {
        GuildRole data = new GuildRole();
        data.count = count;
        data.delegates = delegates;
        data.scope = scope;
        data.flags = flags;
        data.mode = mode;
        return data;
    }

    /**
     * Only this factory sets expiry, detail and note; flags stay 0.
     */
    public static GuildRole createDetailed(int count, int capacity, byte mode, long expiry,
                                           String delegates, String scope, String detail, String note) {
        GuildRole data = new GuildRole();
        data.count = count;
        data.capacity = capacity;
        data.mode = mode;
        data.expiry = expiry;
        data.delegates = delegates;
        data.scope = scope;
        data.detail = detail;
        data.note = note;
        return data;
    }

    /**
     * Layout is a mode byte, a count short, a capacity short and the kind bytes, then a byte count
     * of (int id, name string) pairs; only this reader fills ids.
     */
    public static GuildRole readFull(Packet packet) {
        GuildRole data = new GuildRole();
        data.mode = packet.readByte();
        data.count = packet.readShort();
        data.capacity = packet.readShort();
        data.kind = game3.Mission.parse(packet.readBytes());
        data.ids = new Vector();
        // Each name is appended with a trailing ';', and the last one is trimmed, e.g. A, B gives
        // "A;", then "A;B;", then "A;B"; with no names the value stays "".
        String delegates = "";
        byte nIds = packet.readByte();
        for (int i = 0; i < nIds; i++) {
            data.ids.addElement(new Integer(packet.readInt()));
            delegates = new StringBuffer().append(delegates).append(packet.readString()).append(";").toString();
            if (i == nIds - 1) {
                delegates = delegates.substring(0, delegates.length() - 1);
            }
        }
        data.delegates = delegates;
        return data;
    }

    /**
     * Here count is the number of names, read first as a byte; mode, capacity and kind follow the
     * names, and ids stays null.
     */
    public static GuildRole readBrief(Packet packet) {
        GuildRole data = new GuildRole();
        byte nIds = packet.readByte();
        data.count = nIds;
        String delegates = "";
        for (int i = 0; i < nIds; i++) {
            delegates = new StringBuffer().append(delegates).append(packet.readString()).append(";").toString();
            if (i == nIds - 1) {
                delegates = delegates.substring(0, delegates.length() - 1);
            }
        }
        data.delegates = delegates;
        data.mode = packet.readByte();
        data.capacity = packet.readShort();
        data.kind = game3.Mission.parse(packet.readBytes());
        return data;
    }

    /**
     * Same fields as readBrief, but the name count is a short, and the names come last.
     */
    public static GuildRole readCompact(Packet packet) {
        GuildRole data = new GuildRole();
        short nIds = packet.readShort();
        data.count = nIds;
        data.mode = packet.readByte();
        data.capacity = packet.readShort();
        data.kind = game3.Mission.parse(packet.readBytes());
        String delegates = "";
        for (int i = 0; i < nIds; i++) {
            delegates = new StringBuffer().append(delegates).append(packet.readString()).append(";").toString();
            if (i == nIds - 1) {
                delegates = delegates.substring(0, delegates.length() - 1);
            }
        }
        data.delegates = delegates;
        return data;
    }

    public final void setKind(Mission type) {
        kind = type;
    }

    public final Mission getKind() {
        if (kind == null || !(kind instanceof Mission)) {
            return null;
        }
        return (Mission) kind;
    }

    /**
     * A capacity of 0 or less returns a fixed label; otherwise count over capacity, e.g. 3 and 10
     * give "3/10".
     */
    public final String formatLimit() {
        if (capacity <= 0) {
            return "Không giới hạn";
        }
        return new StringBuffer().append(count).append("/").append(capacity).toString();
    }

    /**
     * The kind line is left out when no kind is set. An empty delegates value is shown as
     * "everyone".
     */
    public final String describe() {
        StringBuffer str_buf = new StringBuffer();
        if (getKind() != null) {
            str_buf.append(new StringBuffer().append(getKind().getDetailText(false)).append("\n").toString());
        }
        str_buf.append(ScreenUtil.fillPlaceholder("Thành viên ủy thác: %U", MathUtil.isEmpty(delegates) ? "Mọi người" : delegates));
        return str_buf.toString();
    }
}
