/*
 * Reads length-prefixed messages from a server stream on its own thread, which the constructor
 * starts, and queues each one as a Packet through PacketFactory. The loop runs until stop clears
 * running, the stream ends or an error occurs. An error while still running makes the listener
 * disconnect and try to reconnect, and a failed reconnect reports connection loss to MenuScreen.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReader implements Runnable {
    private DataInputStream input;
    private short messageId = 0;
    private int packetLength = 0;
    private boolean running = true;
    private ServerConnection listener = null;
    private static int bytesRead;
    private final short[] skipIds;
    private int readCount = 0;

    public PacketReader(final DataInputStream input, final ServerConnection listener) {
        this.skipIds = new short[0];
        this.input = input;
        this.listener = listener;
        new Thread(this).start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        this.running = false;
    }

    @Override
    public final void run() {
        try {
            // The length is read signed, so a raw 0xFFFF equals -1 and ends the loop. Otherwise
            // masking makes it unsigned: 0x8004 becomes 32772.
            while (this.running && (this.packetLength = this.input.readShort()) != -1) {
                this.packetLength &= 0xFFFF;
                this.messageId = this.input.readShort();
                byte[] buf = null;
                // These message ids carry one extra header byte before the body
                for (int i = 0; i < this.skipIds.length; ++i) {
                    if (this.messageId == this.skipIds[i]) {
                        this.input.readByte();
                        buf = new byte[this.packetLength - 5];
                        break;
                    }
                }
                if (buf == null) {
                    // The length counts the 4-byte header of length and id, so a length of 10
                    // leaves a 6-byte body.
                    buf = new byte[this.packetLength - 4];
                }
                // read may return fewer bytes than asked for, so the rest are pulled one at a
                // time; readByte throws at end of stream, which lands in the catch.
                this.readCount = this.input.read(buf);
                if (this.readCount != buf.length) {
                    while (this.readCount < buf.length) {
                        buf[this.readCount++] = this.input.readByte();
                    }
                }
                PacketFactory.enqueue(new Packet(this.messageId, buf));
                // The counter includes the header bytes and is shared by every reader.
                PacketReader.bytesRead += this.packetLength;
            }
        }
        catch (Exception ex) {
            // After stop the exception is expected and ignored.
            if (this.running) {
                this.listener.disconnect();
                if (!this.listener.reconnect((byte)4)) {
                    MenuScreen.onConnectionLost();
                }
            }
        }
        try {
            this.input.close();
        }
        catch (IOException ex) {}
        this.running = false;
    }

    public static void cinitclone() {
        PacketReader.bytesRead = 0;
    }

    public static void clears() {
        PacketReader.bytesRead = 0;
    }

    static {
        Static.regClass(43);
        cinitclone();
    }
}
