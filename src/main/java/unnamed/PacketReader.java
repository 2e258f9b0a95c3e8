/*
 * Reads packets from a stream on its own thread, started by the constructor, and passes each to
 * PacketBuilder.deferRequest. A header holds an unsigned 16-bit length that counts the 4 header
 * bytes, then a 16-bit type; the body fills the rest. stop only clears a flag checked between
 * packets, so a blocked read holds the thread until the stream yields or fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReader implements Runnable {

	public PacketReader(DataInputStream in, NetworkClient listener) {
		input = in;
		this.listener = listener;
		new Thread(this).start();
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
		try {
			while (running && (packetLength = input.readShort()) != -1) {
				// Masking makes the length unsigned, e.g. raw -32768 becomes 32768.
				packetLength &= 65535;
				packetType = input.readShort();
				byte[] body = null;
				// these packet types carry one extra header byte
				for (int i = 0; i < typesWithHeader.length; i++) {
					if (packetType == typesWithHeader[i]) {
						input.readByte();
						body = new byte[packetLength - 5];
						break;
					}
				}

				if (body == null) body = new byte[packetLength - 4];
				// read may return fewer bytes, so the rest is filled byte by byte.
				bytesRead = input.read(body);
				if (bytesRead != body.length) {
					while (bytesRead < body.length) {
						body[bytesRead++] = input.readByte();
					}
				}

				Packet incoming;
				PacketBuilder.deferRequest(incoming = new Packet(packetType, body));
				bytesReceived += packetLength;
			}
		} catch (Exception e) {
			// Failures while running close the client; after stop they are ignored.
			if (running) {
				listener.closeAll();
				if (!listener.hasFlag((byte) 4)) {
					MenuScreen.initDefaultLabel();
				}
			}
		}

		try {
			input.close();
		} catch (IOException e) {
		}

		running = false;
	}

	public static void cinitclone() {
		bytesReceived = 0;
	}

	public static void clears() {
		bytesReceived = 0;
	}

	static {
		Static.regClass(43);
		cinitclone();
	}

	private DataInputStream input;
	private short packetType = 0;
	private int packetLength = 0;
	private boolean running = true;
	private NetworkClient listener = null;
	private static int bytesReceived;
	private final short[] typesWithHeader = new short[0];
	private int bytesRead = 0;
}
