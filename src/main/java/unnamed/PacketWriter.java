/*
 * Sends byte packets on a background thread that the constructor starts at once. enqueue appends
 * to a queue and wakes the thread, which writes and flushes each packet in order and adds its
 * length to a shared static byte count. The loop ends on stop or on any write failure, and a
 * failure also calls the error handler's closeAll. The stream is closed when the thread exits.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter implements Runnable {
    private DataOutputStream out = null;
    private Vector queue = new Vector();
    private boolean running = true;
    private NetworkClient errorHandler = null;
    private static int bytesSent;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public PacketWriter(DataOutputStream out, NetworkClient errorHandler) {
        this.out = out;
        this.errorHandler = errorHandler;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        this.running = false;
        synchronized (this) {
            this.notifyAll();
        }
    }

    public final void enqueue(byte[] packetData) {
        this.queue.addElement(packetData);
        synchronized (this) {
            this.notifyAll();
        }
    }

    @Override
    public final void run() {
        while (this.running) {
            if (this.queue.size() > 0) {
                byte[] packetData = (byte[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                try {
                    this.out.write(packetData);
                    this.out.flush();
                    bytesSent += packetData.length;
                    // After a successful write the loop goes straight back to the queue without
                    // waiting.
                    continue;
                } catch (Exception e) {
                    this.errorHandler.closeAll();
                    break;
                }
            }
            // Checking again under the lock before wait means a packet added after the first size
            // check is not missed: enqueue's notifyAll needs this lock, so it can only run once
            // wait has released it.
            synchronized (this) {
                if (!this.running) break;
                if (this.queue.size() > 0) continue;
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
                continue;
            }
        }
        try {
            this.out.close();
        } catch (IOException e) {
        }
    }

    public static void cinitclone() {
        bytesSent = 0;
    }

    public static void clears() {
        bytesSent = 0;
    }
}
