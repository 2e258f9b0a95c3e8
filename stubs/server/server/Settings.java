package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of each character (window 88): the flags the client saves with 11006
 * (newSellRequest, one int), handed back as the ability flags of the player's unit when it enters
 * the world again (World.unit).
 */
final class Settings {

    private static final Map<Integer, Integer> FLAGS = new HashMap<>();

    static void register() {
        GameServer.on(11006, Settings::save);
    }

    /** The saved flags of the character, 0 before it saved any. */
    static synchronized int of(int character) {
        Integer flags = FLAGS.get(character);
        return flags == null ? 0 : flags;
    }

    /** PacketFactory case 11006 reads one byte (0: saved), then the caller goes on. */
    private static void save(Session s, DataInputStream in) throws IOException {
        int flags = in.readInt();
        synchronized (Settings.class) {
            FLAGS.put(s.character, flags);
        }
        Reply r = new Reply(11006);
        r.writeByte(0);
        s.send(r);
    }
}
