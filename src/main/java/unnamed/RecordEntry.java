/*
 * Keeps a named record with a flag bitmask and a raw payload that can be parsed into one Packet or
 * a list of Packets. Each record in the payload is a two-byte length that counts its own four-byte
 * header, then a two-byte packet type, then the body bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class RecordEntry {
    private int flags;
    public String name = null;
    public int recordType = 103;
    public byte[] payload = null;
    public byte[] extra = null;

    /**
     * Sets or clears every bit of mask at once.
     */
    public final void setFlag(boolean set, int mask) {
        if (set) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }
    }

    /**
     * True when any bit of mask is set, not only when all of them are.
     */
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    public RecordEntry(String name) {
        this.name = name;
    }

    public final Packet readRecord() {
        if (this.payload == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.payload);
        DataInputStream dis = new DataInputStream(bais);
        Packet packet = null;
        try {
            short length = dis.readShort();
            short packetType = dis.readShort();
            // The length includes the header, so 10 leaves 6 body bytes; a value below 4,
            // including one above 32767 read as a negative short, returns null.
            length -= 4;
            if (length >= 0) {
                byte[] packetData = new byte[length];
                if (length > 0) {
                    dis.readFully(packetData);
                }
                packet = new Packet(packetType, packetData);
            }
        } catch (Exception e) {
            packet = null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return packet;
    }

    public final Packet[] readRecords() {
        if (this.payload == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.payload);
        DataInputStream dis = new DataInputStream(bais);
        Packet[] result = null;
        try {
            // A leading int that is not negative replaces PacketBuilder.countK; a negative one
            // leaves it unchanged.
            int savedK = dis.readInt();
            if (savedK >= 0) {
                PacketBuilder.countK = savedK;
            }
            short count = dis.readShort();
            result = new Packet[count];
            for (int i = 0; i < count; i++) {
                // Masking reads the length as unsigned, so lengths up to 65535 are accepted here;
                // a length below 4 leaves that slot null.
                int recordLength = dis.readShort() & 0xFFFF;
                short packetType = dis.readShort();
                recordLength -= 4;
                if (recordLength >= 0) {
                    byte[] data = new byte[recordLength];
                    if (recordLength > 0) {
                        dis.readFully(data);
                    }
                    result[i] = new Packet(packetType, data);
                }
            }
        } catch (Exception e) {
            // A truncated payload or a negative count throws, and the whole result becomes null.
            result = null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return result;
    }
}
