package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message to or from the server: a type (short) and a body of fields, written and read in
 * order with the sizes of DataOutputStream/DataInputStream (big-endian; a boolean is one byte; a
 * string is DataOutputStream.writeUTF's two-byte length and modified UTF-8; a byte array is a
 * short length and its bytes). On the socket it is framed as a short total length (the four
 * header bytes included), the type and the body; see toBytes and PacketReaderThread.
 *
 * A packet is written and read through one buffer: the fields written can be read back from
 * the start (rewind), as reply handlers and form drafts do. Reading past the end of the body
 * throws a RuntimeException, which the readers that catch Exception treat as a truncated packet.
 *
 * Besides its fields a packet carries two texts that the reply handlers build while reading it:
 * the text set with setText (read with getText) and the header text set with writeText (read
 * with readTitle).
 */
public final class Packet {

    private short type;

    private byte[] data;

    // bytes of data that hold the body
    private int size;

    // read position in data
    private int pos;

    private String text;

    private String title;

    /**
     * An empty packet of the given type, to be written.
     */
    public Packet(int type) {
        // The cast keeps the low 16 bits, so type 40000 is stored as -25536; toBytes still sends
        // the same two bytes.
        this.type = (short) type;
        // Starts with 32 bytes; grow enlarges the buffer as fields are written.
        this.data = new byte[32];
        this.size = 0;
        this.pos = 0;
    }

    /**
     * A received packet: its type and its body, read from the start.
     */
    public Packet(int type, byte[] body) {
        this.type = (short) type;
        if (body == null) {
            body = new byte[0];
        }
        // The given array becomes the buffer itself, full length as body, so reads see exactly the
        // received bytes; a later write reallocates because size already equals its length.
        this.data = body;
        this.size = body.length;
        this.pos = 0;
    }

    public final short getCode() {
        return this.type;
    }

    public final void setType(short type) {
        this.type = type;
    }

    /**
     * Moves the read position back to the first field of the body.
     */
    public final void rewind() {
        this.pos = 0;
    }

    /**
     * The packet as sent on the socket: total length (short, header included), type (short),
     * body. Null when the body does not fit the short length.
     */
    public final byte[] toBytes() {
        // The four header bytes count toward the limit, so the longest body is 65531 bytes.
        int total = this.size + 4;
        if (total > 65535) {
            return null;
        }
        byte[] out = new byte[total];
        // Big-endian; a total of 65535 goes out as 0xFF 0xFF, so the reader must treat the length
        // as unsigned.
        out[0] = (byte) (total >> 8);
        out[1] = (byte) total;
        out[2] = (byte) (this.type >> 8);
        out[3] = (byte) this.type;
        System.arraycopy(this.data, 0, out, 4, this.size);
        return out;
    }

    // ---- the texts the reply handlers build

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public final void writeText(String title) {
        this.title = title;
    }

    public final String readTitle() {
        return this.title;
    }

    // ---- reading

    private void need(int n) {
        // Checked against size, not data.length: the spare capacity of a written packet is never
        // read as body.
        if (this.pos + n > this.size) {
            throw new RuntimeException("packet " + this.type + ": read past the end");
        }
    }

    public final byte readByte() {
        need(1);
        return this.data[this.pos++];
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        need(2);
        // The masks stop sign extension, so a byte 0x80 counts as 128 and not -128.
        int v = ((this.data[this.pos] & 0xFF) << 8) | (this.data[this.pos + 1] & 0xFF);
        this.pos += 2;
        return (short) v;
    }

    public final int readInt() {
        need(4);
        int v = ((this.data[this.pos] & 0xFF) << 24) | ((this.data[this.pos + 1] & 0xFF) << 16)
                | ((this.data[this.pos + 2] & 0xFF) << 8) | (this.data[this.pos + 3] & 0xFF);
        this.pos += 4;
        return v;
    }

    public final long readLong() {
        // Each half is masked, or a negative low int would fill the high 32 bits with ones.
        long high = readInt() & 0xFFFFFFFFL;
        long low = readInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    /**
     * A string as DataOutputStream.writeUTF writes it: an unsigned short byte length, then the
     * modified UTF-8 bytes.
     */
    public final String readString() {
        need(2);
        // The length is peeked without moving pos, because readUTF below reads the same two bytes
        // again.
        int length = ((this.data[this.pos] & 0xFF) << 8) | (this.data[this.pos + 1] & 0xFF);
        // A length running past the body throws here, before any bytes are decoded.
        need(2 + length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.data, this.pos, 2 + length));
        String s;
        try {
            s = in.readUTF();
        } catch (Exception e) {
            throw new RuntimeException("packet " + this.type + ": bad string");
        }
        // pos moves only after a good decode; a failed string leaves it on the length field.
        this.pos += 2 + length;
        return s;
    }

    /**
     * The callers of the item, map object and siege readers name readString so.
     */
    public final String readUTF() {
        return readString();
    }

    /**
     * A short; the name the item upgrade and shop readers use.
     */
    public final short readValue() {
        return readShort();
    }

    /**
     * A byte array: an unsigned short length, then that many bytes. Never null; an empty
     * array stands for the null or empty array written.
     */
    public final byte[] readBytes() {
        // Masked to 0..65535; unmasked, a length of 40000 would come out negative.
        int length = readShort() & 0xFFFF;
        need(length);
        byte[] b = new byte[length];
        System.arraycopy(this.data, this.pos, b, 0, length);
        this.pos += length;
        return b;
    }

    // ---- writing

    private void grow(int n) {
        if (this.size + n > this.data.length) {
            // Doubling keeps appends cheap; one write larger than that gets the exact size.
            // Capacity 32 with size 30 and a 100-byte string gives 130.
            int capacity = this.data.length * 2;
            if (capacity < this.size + n) {
                capacity = this.size + n;
            }
            byte[] bigger = new byte[capacity];
            System.arraycopy(this.data, 0, bigger, 0, this.size);
            this.data = bigger;
        }
    }

    public final void writeByte(int v) {
        grow(1);
        this.data[this.size++] = (byte) v;
    }

    public final void writeBoolean(boolean v) {
        writeByte(v ? 1 : 0);
    }

    public final void writeShort(int v) {
        grow(2);
        // Only the low 16 bits of v are written, high byte first.
        this.data[this.size++] = (byte) (v >> 8);
        this.data[this.size++] = (byte) v;
    }

    public final void writeInt(int v) {
        grow(4);
        this.data[this.size++] = (byte) (v >> 24);
        this.data[this.size++] = (byte) (v >> 16);
        this.data[this.size++] = (byte) (v >> 8);
        this.data[this.size++] = (byte) v;
    }

    public final void writeLong(long v) {
        writeInt((int) (v >> 32));
        writeInt((int) v);
    }

    /**
     * Written as DataOutputStream.writeUTF writes it; null is written as "".
     */
    public final void writeString(String s) {
        if (s == null) {
            s = "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // writeUTF throws when the modified UTF-8 form is longer than 65535 bytes.
            out.writeUTF(s);
        } catch (Exception e) {
            // longer than 65535 bytes in UTF-8
            throw new RuntimeException("packet " + this.type + ": string too long");
        }
        // The array holds the two length bytes followed by the string bytes, exactly as readString
        // expects.
        byte[] b = bytes.toByteArray();
        grow(b.length);
        // Copied only after grow, since grow can replace data.
        System.arraycopy(b, 0, this.data, this.size, b.length);
        this.size += b.length;
    }

    /**
     * A byte array as readBytes reads it; null is written as an empty array.
     */
    public final void write(byte[] b) {
        int length = b == null ? 0 : b.length;
        writeShort(length);
        // grow runs before the copy for the same reason; a null or empty array writes only the
        // length 0.
        grow(length);
        if (length > 0) {
            System.arraycopy(b, 0, this.data, this.size, length);
        }
        this.size += length;
    }

    // The write overloads write the field in the size of the argument's type.

    public final void write(byte v) {
        writeByte(v);
    }

    public final void write(boolean v) {
        writeBoolean(v);
    }

    public final void write(short v) {
        writeShort(v);
    }

    public final void write(int v) {
        writeInt(v);
    }

    public final void write(long v) {
        writeLong(v);
    }

    // The form drafts (ActionForm) are filled with the put names.

    public final void putByte(byte v) {
        writeByte(v);
    }

    public final void putInt(int v) {
        writeInt(v);
    }

    public final void putString(String s) {
        writeString(s);
    }
}
