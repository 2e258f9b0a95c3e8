package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A reply or push being written: its fields in the order the client's reader reads them, with
 * the sizes of DataOutputStream (a string is writeUTF's, as Packet.readString reads it).
 */
public final class Reply extends DataOutputStream {

    private final int type;

    public Reply(int type) {
        super(new ByteArrayOutputStream());
        this.type = type;
    }

    /** The frame: short length (header included), short type, body. */
    byte[] frame() {
        byte[] body = ((ByteArrayOutputStream) out).toByteArray();
        int length = body.length + 4;
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        frame[2] = (byte) (type >> 8);
        frame[3] = (byte) type;
        System.arraycopy(body, 0, frame, 4, body.length);
        return frame;
    }
}
