package game3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import d.com.hz.GameMIDlet;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Connects the game to a stand-in server on 127.0.0.1:30000 through PacketFactory, sends the chat
 * request 16006 and checks the frame the server reads (length with the header, type, body) and
 * the reply the game's packet handling hands on as the current request.
 */
public class ServerRoundTripTest {

    private static byte[] readFrame(DataInputStream in) throws Exception {
        // The length counts the whole frame with its own two bytes. They are put back so the frame
        // compares whole. A length under 2 fails with an index exception.
        int length = in.readUnsignedShort();
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        in.readFully(frame, 2, length - 2);
        return frame;
    }

    @Test
    public void chatRequestAndItsReplyCrossTheSocket() throws Exception {
        // The emulator starts once per JVM, and another test may already have started it.
        if (GameMIDlet.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game3.jad",
                    "d.com.hz.GameMIDlet"});
        }
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for state 5. A timeout is not an error here; the connect below fails
        // instead.
        while (GameCanvas.state != 5 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The host must be set before tryHttp, which connects to it on port 30000.
        SaveData.data = "127.0.0.1";
        ServerSocket server = new ServerSocket(30000, 1, InetAddress.getByName("127.0.0.1"));
        try {
            // A game that never connects makes accept fail after 20 s rather than hang the run.
            server.setSoTimeout(20000);
            assertTrue("connected to socket://127.0.0.1:30000", PacketFactory.tryHttp());
            Socket socket = server.accept();
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The game loop's keep-alive goes out first: ping 16001 with scene id -1 (no map yet).
            assertArrayEquals(new byte[] {0, 6, 0x3E, (byte) 0x81, -1, -1}, readFrame(in));

            PacketFactory.send(PacketFactory.newChatRequest("xin chao"));
            // length 14 = 4 header bytes + the string's 2-byte length and 8 bytes; type 16006
            assertArrayEquals(new byte[] {0, 14, 0x3E, (byte) 0x86, 0, 8,
                    'x', 'i', 'n', ' ', 'c', 'h', 'a', 'o'}, readFrame(in));

            // reply 16006: status 0 (handed on), then the flag the chat caller reads
            byte[] reply = {0, 6, 0x3E, (byte) 0x86, 0, 1};
            OutputStream out = socket.getOutputStream();
            out.write(reply);
            out.flush();
            end = System.currentTimeMillis() + 10000;
            Packet current;
            while ((current = PacketFactory.getCurrentRequest()) == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue("the reply is handed on", current != null);
            assertArrayEquals(reply, current.toBytes());
        } finally {
            // Both are closed even on failure, so port 30000 is free for the next test.
            PacketFactory.disconnect();
            server.close();
        }
    }
}
