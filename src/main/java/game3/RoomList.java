/*
 * Sends a request with packet 10012 and decodes the reply into records, each made of a byte array,
 * a name and a description. A reply of type 0 collects records into a new RoomList. Type 1 stores
 * each record in GameCanvas.extraData, and a record with non-empty data sets splashShown and
 * applies the current level. tickTimeout clears that record after enough ticks. The static state
 * is reset by cinitclone and, together with sizeKey, by clears.
 */
package game3;

import java.util.Vector;

public final class RoomList {
    private static byte flags;
    private static int state;
    private static String sizeKey;
    public byte[] data;
    private Vector members;
    private static int tick;
    public String name;
    public String description;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public static void setResolution(int x, int y) {
        // For example, 240 and 320 give 240x320. Call this before sendRequest so the key is set.
        sizeKey = x + "x" + y;
    }

    public static void sendRequest(byte type) {
        Packet resp;
        (resp = new Packet(10012)).writeString(sizeKey);
        resp.writeByte(type);
        resp.writeInt(ActionDispatcher2.count2);
        PacketFactory.sendRequest(resp);
    }

    public static boolean read(Packet pk) {
        if (pk == null) {
            return false;
        }
        // The leading int of the reply is skipped.
        pk.readInt();

        byte type = pk.readByte();
        byte code;
        // A negative code is followed by a message string, which is consumed, and then false is
        // returned.
        if ((code = pk.readByte()) < 0) {
            pk.readString();
            RoomList instance = null;
            return false;
        }

        // Signed byte: at most 127 records, and a negative count reads none.
        byte count = pk.readByte();
        RoomList mf = null;
        if (0 == type) {
            mf = new RoomList();
            mf.members = new Vector();
        }

        for (int i = 0; i < count; i++) {
            boolean exists;
            // Each record is preceded by a presence flag; a false flag consumes nothing more.
            if (exists = pk.readBoolean()) {
                RoomList p;
                if (pk == null) {
                    p = null;
                } else {
                    (p = new RoomList()).data = pk.readBytes();
                    p.name = pk.readString();
                    p.description = pk.readString();
                    ScreenUtil.createPaletteImage(p.data, null);
                }

                if (p != null) {
                    if (0 == type && mf != null) {
                        mf.members.addElement(p);
                    }
                    if (1 == type) {
                        GameCanvas.extraData = p;
                        // Only non-empty data turns the splash on and refreshes the options for
                        // PathController.level.
                        if (GameCanvas.extraData.data != null
                                && GameCanvas.extraData.data.length > 0) {
                            GameCanvas.splashShown = true;
                            Screen.updateOptions(PathController.level);
                            Screen.applyLevel(PathController.level);
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void tickTimeout() {
        if (GameCanvas.extraData != null) {
            tick++;
            // tick counts up only while extraData is set, so the record is cleared on the 201st
            // call. A new record does not reset tick.
            if (tick > 200) {
                tick = 0;
                GameCanvas.extraData = null;
                GameCanvas.splashShown = false;
                Screen.updateOptions(PathController.level);
            }
        }
    }

    public static void cinitclone() {
        state = 0;
        flags = 0;
        tick = 0;
    }

    /**
     * Unlike cinitclone, this also drops sizeKey.
     */
    public static void clears() {
        state = 0;
        flags = 0;
        sizeKey = null;
        tick = 0;
    }
}
