package app.ui;

import java.util.Vector;

/**
 * Image entries sent by the server. An entry of kind 1
 * becomes the extra screen for a limited time.
 */
public final class MessageList {

    private static int sequence;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public byte[] data;
    public String name;
    public String label;
    private Vector children;

    private static byte mode;

    /** "width x height" client info key. */
    private static String sizeKey;

    /** Ticks since the extra screen was set. */
    private static int retryCount;

    /**
     * Stores the screen size as "WxH".
     */
    public static void setScreenSize(int w, int h) {
        sizeKey = new StringBuffer().append(w).append("x").append(h).toString();
    }

    /**
     * Sends a command together with the screen size and game index.
     */
    public static void sendCommand(byte cmd) {
        Packet as;
        (as = new Packet(10012)).writeString(sizeKey);
        as.writeByte(cmd);
        as.writeInt(Game.index);
        PacketFactory.sendAndWait(as);
    }

    /**
     * Reads entries from a response packet.
     */
    public static boolean readEntries(Packet as1) {
        if (as1 == null) {
            return false;
        }
        as1.readInt();
        byte e = as1.readByte();
        byte type;
        // A negative type means an error: a message string follows and no entries are read.
        if ((type = as1.readByte()) < 0) {
            as1.readString();
            Object o = null;
            return false;
        }
        byte count = as1.readByte();
        MessageList list = null;
        // Kind 0 gathers entries in a local list; kind 1 makes each entry the extra screen in
        // turn, so the last one read wins.
        if (0 == e) {
            (list = new MessageList()).children = new Vector();
        }
        for (int i = 0; i < count; i++) {
            boolean d;
            // Each entry is preceded by a presence flag; absent entries carry no further data.
            if (d = as1.readBoolean()) {
                Packet as2 = as1;
                MessageList entry;
                if (as1 == null) {
                    entry = null;
                } else {
                    MessageList entry1;
                    (entry1 = new MessageList()).data = as2.readBytes();
                    entry1.name = as2.readString();
                    entry1.label = as2.readString();
                    GameUtil.loadPngWithPalette(entry1.data, null);
                    entry = entry1;
                }
                MessageList entry2 = entry;
                if (entry == null) {
                    continue;
                }
                if (0 == e && list != null) {
                    list.children.addElement(entry2);
                }
                if (1 == e) {
                    MainCanvas.extraScreen = entry2;
                    // The extra screen is only marked ready and the menu refreshed when the image
                    // has data.
                    if (entry2.data != null && MainCanvas.extraScreen.data.length > 0) {
                        MainCanvas.ready = true;
                        MenuScreen.updateOptions(PathFinder.session);
                        MenuScreen.drawIcon(PathFinder.session);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the extra screen after 200 ticks.
     */
    public static void checkTimeout() {
        // The counter runs only while an extra screen is shown; after 200 calls the screen is
        // cleared.
        if (MainCanvas.extraScreen != null && ++retryCount > 200) {
            retryCount = 0;
            MainCanvas.extraScreen = null;
            MainCanvas.ready = false;
            MenuScreen.updateOptions(PathFinder.session);
        }
    }

    /**
     * Resets the static counters.
     */
    public static void cinitclone() {
        sequence = 0;
        mode = 0;
        retryCount = 0;
    }

    /**
     * Clears all static state.
     */
    public static void clears() {
        sequence = 0;
        mode = 0;
        sizeKey = null;
        retryCount = 0;
    }
}
