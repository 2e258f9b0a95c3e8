/*
 * Writes queued byte arrays to a DataOutputStream on its own thread, which the constructor starts.
 * enqueue appends an item and wakes the thread. run sends items oldest first, flushing each one
 * and adding its length to a static byte counter. stop wakes the thread so it leaves the loop and
 * closes the stream. A failed write makes the listener close its streams and ends the thread.
 */
package game3;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter implements Runnable {

    private DataOutputStream out = null;
    private Vector queue = new Vector();
    private boolean running = true;
    private SocketClient listener = null;
    private static int bytesSent;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public PacketWriter(DataOutputStream out, SocketClient listener) {
        this.out = out;
        this.listener = listener;
        new Thread(this).start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        this.running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    public final void enqueue(byte[] data) {
        this.queue.addElement(data);
        synchronized (this) {
            notifyAll();
        }
    }

    public final void run() {
        // Items still queued when running turns false are not written.
        while (this.running) {
            if (this.queue.size() > 0) {
                byte[] data = (byte[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                try {
                    this.out.write(data);
                    this.out.flush();
                    bytesSent += data.length;
                } catch (Exception e) {
                    this.listener.closeStreams();
                    break;
                }
            } else {
                synchronized (this) {
                    if (!this.running) {
                        break;
                    }
                    try {
                        // Re-checked under the lock. enqueue adds an item before it takes the lock
                        // to notify, so an item added after the first size check is either seen
                        // here or its notifyAll arrives after wait releases the lock.
                        if (this.queue.size() == 0) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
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
