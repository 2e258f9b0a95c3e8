package server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The character job: the list of the account's characters on the chosen server (10001).
 */
final class Characters {

    static void register() {
        GameServer.on(10001, Characters::list);
    }

    /** handleReply10001: a count, then each character as PacketFactory.readSettings reads it. */
    private static void list(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(10001);
        r.writeByte(0);
        s.send(r);
    }
}
