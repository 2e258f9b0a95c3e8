package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP tunnel to the server (http://HOST:8079/A?): the same packets as the socket, carried
 * by HTTP requests. PacketFactory.buildRequest turns the packets to send into the URL of a
 * ResourceFile (parameter D); an instance, held in PacketFactory.connection, sends the submitted
 * requests one at a time on its own thread, and the reply body (an int server tick, a short
 * count, then count records of length short, type short and body, as ResourceFile.readAllRecords
 * reads them) gives the received packets, which takePackets hands to PacketFactory.processPackets.
 *
 * The static part performs one HTTP request (process) for this connection, for NetworkWorker's
 * connection probe and for the photo upload, and keeps the proxy setting: with the proxy on,
 * the request also names the server in the X-Online-Host header, for an operator's WAP gateway
 * that routes by that header. A failed request switches the setting (NetworkWorker) until a
 * request goes through (onConnected); the setting that worked is saved (enabled, SaveData).
 */
public final class Display2 implements Runnable {

    // The proxy setting saved by SaveData.
    public static boolean enabled;

    // The proxy setting in use.
    public static boolean proxyEnabled;

    // Set once a request went through with the setting in use; it is then no longer switched.
    public static boolean proxyFixed;

    // Cleared by PacketFactory before close, so the thread ends.
    public boolean active;

    // ResourceFiles submitted and not yet sent, oldest first.
    private Vector requests;

    // Packets received and not yet taken.
    private Vector received;

    // The request being sent, or null.
    private ResourceFile current;

    static {
        Static.regClass(21);
        cinitclone();
    }

    public Display2() {
        // Set before the thread starts, so run enters its loop.
        this.active = true;
        this.requests = new Vector();
        this.received = new Vector();
        this.current = null;
        new Thread(this).start();
    }

    /**
     * Queues a request built by PacketFactory.buildRequest; the thread sends it.
     */
    public final void submitRequest(ResourceFile request) {
        if (request == null) {
            return;
        }
        // The queue is guarded by this; notifyAll wakes run waiting for work.
        synchronized (this) {
            this.requests.addElement(request);
            notifyAll();
        }
    }

    /**
     * True while a request is queued or being sent.
     */
    public final synchronized boolean isBusy() {
        return this.current != null || !this.requests.isEmpty();
    }

    /**
     * True once the reply to the given request has been received and its packets queued (or the
     * request has failed).
     */
    public final boolean handleRequest(ResourceFile request) {
        return request != null && request.hasFlag(4);
    }

    /**
     * The packets received since the last call, in arrival order, or null when there are none.
     */
    public final Packet[] takePackets() {
        // Received packets have their own lock, so taking them does not wait on the request queue.
        synchronized (this.received) {
            if (this.received.isEmpty()) {
                return null;
            }
            Packet[] packets = new Packet[this.received.size()];
            this.received.copyInto(packets);
            this.received.removeAllElements();
            return packets;
        }
    }

    /**
     * Ends the thread; requests not yet sent are dropped.
     */
    public final void close() {
        synchronized (this) {
            this.active = false;
            // A request already being sent still finishes and gets flag 4.
            this.requests.removeAllElements();
            notifyAll();
        }
    }

    public final void run() {
        while (this.active) {
            ResourceFile request;
            synchronized (this) {
                // Loops because wait can return with nothing queued, and close must end the wait.
                while (this.active && this.requests.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Closed while waiting: ends without taking a request.
                if (!this.active) {
                    break;
                }
                request = (ResourceFile) this.requests.elementAt(0);
                this.requests.removeElementAt(0);
                // current is set inside the same lock as the dequeue, so isBusy never sees a gap
                // between queue and send.
                this.current = request;
            }
            // Flag 2 marks a request whose body in extraData is sent as a POST.
            if (request.hasFlag(2)) {
                process(request, request.extraData);
            } else {
                process(request, false);
            }
            // Only status 200 counts as a success: it fixes the proxy setting and yields packets.
            if (request.version == 200) {
                onConnected();
                Packet[] packets = request.readAllRecords();
                if (packets != null) {
                    synchronized (this.received) {
                        for (int i = 0; i < packets.length; i++) {
                            if (packets[i] != null) {
                                this.received.addElement(packets[i]);
                            }
                        }
                    }
                }
            }
            // Set on every outcome, so a caller waiting in handleRequest always stops.
            request.setFlag(true, 4);
            synchronized (this) {
                this.current = null;
            }
        }
    }

    /**
     * Sends the request as a GET, or as a POST without a body when post is set.
     */
    public static void process(ResourceFile request, boolean post) {
        send(request, post, null);
    }

    /**
     * Sends the request as a POST with the given body (the photo upload), or as a GET when the
     * body is null.
     */
    public static void process(ResourceFile request, byte[] body) {
        send(request, body != null, body);
    }

    /**
     * Opens request.name; afterwards request.version holds the HTTP status (-1 when the request
     * failed before a status came back) and request.data the reply body.
     */
    private static void send(ResourceFile request, boolean post, byte[] body) {
        if (request == null) {
            return;
        }
        HttpConnection http = null;
        OutputStream out = null;
        DataInputStream in = null;
        // Reset first, so values from an earlier try never survive a failure.
        request.version = -1;
        request.data = null;
        try {
            http = (HttpConnection) Connector.open(request.name, Connector.READ_WRITE, true);
            http.setRequestMethod(post ? HttpConnection.POST : HttpConnection.GET);
            if (proxyEnabled) {
                String host = http.getHost();
                int port = http.getPort();
                // Adds the port only when getPort reports one.
                http.setRequestProperty("X-Online-Host", port > 0 ? host + ":" + port : host);
            }
            if (post) {
                int length = body == null ? 0 : body.length;
                http.setRequestProperty("Content-Type", "application/octet-stream");
                // Sent even when it is 0.
                http.setRequestProperty("Content-Length", String.valueOf(length));
                if (length > 0) {
                    out = http.openOutputStream();
                    out.write(body);
                    out.flush();
                }
            }
            int status = http.getResponseCode();
            // Any other status leaves data null, but version still holds the status.
            if (status == HttpConnection.HTTP_OK) {
                in = http.openDataInputStream();
                // getLength is -1 when the server gives no length, and readBody then reads to the
                // end of the stream.
                request.data = readBody(in, (int) http.getLength());
            }
            request.version = status;
        } catch (Exception e) {
            request.version = -1;
            request.data = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The reply body: length bytes when the length is known, else everything up to the end of
     * the stream. Each chunk received marks PacketFactory.dataReceived, which keeps the waiting
     * text at "receiving data".
     */
    private static byte[] readBody(DataInputStream in, int length) throws IOException {
        // A length of 0 gives an empty array.
        if (length >= 0) {
            byte[] data = new byte[length];
            int n = 0;
            while (n < length) {
                int r = in.read(data, n, length - n);
                if (r < 0) {
                    // A reply shorter than its stated length fails, so a partial body is never
                    // parsed.
                    throw new IOException("reply cut short");
                }
                n += r;
                PacketFactory.dataReceived = 1;
            }
            return data;
        }
        byte[] data = new byte[1024];
        int n = 0;
        while (true) {
            if (n == data.length) {
                // Doubles as needed: 1024, 2048, 4096 and so on.
                byte[] bigger = new byte[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, n);
                data = bigger;
            }
            int r = in.read(data, n, data.length - n);
            if (r < 0) {
                break;
            }
            n += r;
            PacketFactory.dataReceived = 1;
        }
        // Trimmed to the bytes actually read.
        byte[] body = new byte[n];
        System.arraycopy(data, 0, body, 0, n);
        return body;
    }

    /**
     * A request went through: the setting in use is kept from now on and saved.
     */
    public static void onConnected() {
        // Only the first success after clearState counts, and the setting is saved only when it
        // changed.
        if (proxyFixed) {
            return;
        }
        proxyFixed = true;
        if (enabled != proxyEnabled) {
            enabled = proxyEnabled;
            SaveData.save();
        }
    }

    /**
     * Switches the proxy setting for the next try.
     */
    public static void toggleProxy() {
        proxyEnabled = !proxyEnabled;
    }

    /**
     * Before a new tunnel is opened: start from the saved setting, free to switch again.
     */
    public static void clearState() {
        proxyEnabled = enabled;
        proxyFixed = false;
    }

    public static void cinitclone() {
        enabled = false;
        proxyEnabled = false;
        proxyFixed = false;
    }

    public static void clears() {
        enabled = false;
        proxyEnabled = false;
        proxyFixed = false;
    }
}
