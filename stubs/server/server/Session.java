package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * One client of the stand-in: a socket connection, or a client of the HTTP tunnel whose replies
 * wait in a queue until its next request. It carries who the client is: the account logged in
 * and the character played.
 */
public final class Session {

    private final Socket socket;
    private final List<byte[]> queued = new ArrayList<>();

    /** The session number the auth reply hands out; the tunnel names it in S. */
    public int id;

    /** The account logged in, or null. */
    public String account;

    /** The id of the character in the world, or 0. */
    public int character;

    /** The character's cell on the map. */
    public int x, y;

    Session(Socket socket) {
        this.socket = socket;
    }

    boolean isTunnel() {
        return socket == null;
    }

    /** Sends a reply or a push: on the socket at once, over the tunnel with the next request. */
    public void send(Reply reply) {
        byte[] frame = reply.frame();
        if (socket == null) {
            synchronized (queued) {
                queued.add(frame);
            }
            return;
        }
        try {
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    List<byte[]> takeQueued() {
        synchronized (queued) {
            List<byte[]> out = new ArrayList<>(queued);
            queued.clear();
            return out;
        }
    }

    void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }
}
