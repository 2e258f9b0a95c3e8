/*
 * Holds a named resource's raw bytes plus a flag bitmask, and decodes the bytes into Packets. Each
 * record is a short total length that counts its 4-byte header, then a short type, then the
 * payload. readRecord reads one record, while readAllRecords first reads an int time and a short
 * record count. Any read failure returns null rather than throwing.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceFile {

    public String name = null;

    public int version = 103;

    public byte[] data = null;

    public byte[] extraData = null;

    private int flags;

    public final void setFlag(boolean set, int mask) {
        if (set) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public ResourceFile(String name) {
        this.name = name;
    }

    public final Packet readRecord() {
        if (this.data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        Packet result = null;
        try {
            short totalLen = dis.readShort();
            short dataType = dis.readShort();
            // Example: totalLen 10 gives 6 payload bytes. The length is signed here, so a totalLen
            // below 4 or above 32767 gives a negative dataLen and a null result.
            short dataLen = (short) (totalLen - 4);
            if (dataLen >= 0) {
                byte[] buf = new byte[dataLen];
                if (dataLen > 0) {
                    dis.readFully(buf);
                }
                result = new Packet(dataType, buf);
            }
        } catch (Exception e) {
            result = null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return result;
    }

    public final Packet[] readAllRecords() {
        if (this.data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        Packet[] packets = null;
        try {
            int serverTime = dis.readInt();
            // A negative time leaves PacketFactory.tickCount unchanged.
            if (serverTime >= 0) {
                PacketFactory.tickCount = serverTime;
            }
            short count = dis.readShort();
            // A negative count throws NegativeArraySizeException, which the catch turns into null.
            packets = new Packet[count];
            for (int i = 0; i < count; i++) {
                // Masked to unsigned, so lengths up to 65535 are accepted, unlike in readRecord.
                int totalLen = dis.readShort() & 0xFFFF;
                short dataType = dis.readShort();
                int dataLen = totalLen - 4;
                // A record with length under 4 leaves packets[i] null, and reading resumes right
                // after its 4 header bytes.
                if (dataLen >= 0) {
                    byte[] buf = new byte[dataLen];
                    if (dataLen > 0) {
                        dis.readFully(buf);
                    }
                    packets[i] = new Packet(dataType, buf);
                }
            }
        } catch (Exception e) {
            packets = null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return packets;
    }
}
