/*
 * Reads length-prefixed packets from a data stream on its own thread and queues them for
 * PacketFactory. The constructor starts the thread, and run loops until stop clears running or the
 * stream fails, then closes the input. bytesReceived totals the length fields of all packets read.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReaderThread
        implements Runnable {
    private DataInputStream input;
    private short packetType;
    private int packetLength;
    private boolean running;
    private SocketClient listener;
    private static int bytesReceived;
    private final short[] typesWithHeader;
    private int bytesRead;

    static {
        Static.regClass(43);
        PacketReaderThread.cinitclone();
    }

    public PacketReaderThread(DataInputStream dataInputStream, SocketClient listener) {
        this.packetType = 0;
        this.packetLength = 0;
        this.running = true;
        this.listener = null;
        this.typesWithHeader = new short[0];
        this.bytesRead = 0;
        this.input = dataInputStream;
        this.listener = listener;
        // The thread starts last, after input and listener are assigned, because run reads both.
        new Thread(this).start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        this.running = false;
    }

    public final void run() {
        try {
            // Each frame starts with a two-byte length that includes the four header bytes, then a
            // two-byte type. A raw length of -1 ends the loop before masking, and the mask makes
            // other lengths unsigned, so raw -2 becomes 65534.
            while (this.running && (this.packetLength = this.input.readShort()) != -1) {
                Packet packet;
                this.packetLength &= 65535;
                this.packetType = this.input.readShort();
                byte[] body = null;
                int n = 0;
                while (n < this.typesWithHeader.length) {
                    if (this.packetType == this.typesWithHeader[n]) {
                        // these types carry one extra header byte
                        this.input.readByte();
                        body = new byte[this.packetLength - 5];
                        break;
                    }
                    ++n;
                }
                if (body == null) {
                    // For a length of 10 the body is 6 bytes.
                    body = new byte[this.packetLength - 4];
                }
                // read may return fewer bytes than requested, so the rest is read one byte at a
                // time; readByte throws at end of stream, which ends the loop.
                this.bytesRead = this.input.read(body);
                if (this.bytesRead != body.length) {
                    while (this.bytesRead < body.length) {
                        body[this.bytesRead++] = this.input.readByte();
                    }
                }
                PacketFactory.queueRequest(packet = new Packet(this.packetType, body));
                bytesReceived += this.packetLength;
            }
        }
        catch (Exception e) {
            // A failure after stop was called is treated as a normal shutdown. Only an unexpected
            // failure closes the client's streams and, unless client flag 4 is set, resets the
            // status text.
            if (this.running) {
                this.listener.closeStreams();
                if (!this.listener.hasFlag((byte)4)) {
                    Screen.initStatusText();
                }
            }
        }
        try {
            this.input.close();
        }
        catch (IOException ignored) {
        }
        this.running = false;
    }

    public static void cinitclone() {
        bytesReceived = 0;
    }

    public static void clears() {
        bytesReceived = 0;
    }
}
