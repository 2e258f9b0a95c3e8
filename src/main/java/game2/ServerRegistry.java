/*
 * Serves as both the protocol handler and the data type for a server-provided entry that carries
 * image bytes, a title and a description. setScreenSize builds the key that sendRequest puts in
 * request 10012, together with a scene byte and AccountManager.counter2. readResponse parses the
 * reply: scene 0 gathers entries into a local list, while scene 1 makes each entry the current
 * MainCanvas.serverRegistry. A non-empty payload marks the screen as loaded and refreshes the
 * dialogs. pollTimeout drops the current entry again after enough calls.
 */
package game2;

import java.util.Vector;

public final class ServerRegistry {

	private Vector entries;

	private static int counter;
	private static byte flag;
	private static String screenKey;

	private static int pollCounter;

	static {
		Static.regClass(20);
		cinitclone();
	}

	public static void setScreenSize(int width, int height) {
		// Example: width 240 and height 320 give "240x320". This must run before sendRequest, or
		// the key written is null.
		screenKey = new StringBuffer().append(width).append("x").append(height).toString();
	}

	public static void sendRequest(byte scene) {
		Packet pp = new Packet(10012);
		pp.writeString(screenKey);
		pp.write(scene);
		pp.write(AccountManager.counter2);

		PacketFactory.sendPacket(pp);
	}

	/**
	 * The reply is read in this order: an int that is skipped, the scene byte, a result byte, a
	 * count byte, then for each slot a presence flag and an entry.
	 */
	public static boolean readResponse(Packet pk) {
		if (pk == null) return false;
		pk.readInt();

		byte scene = pk.readByte();
		byte res = pk.readByte();

		// On a negative result the error text is read but not shown, and false is returned.
		if (res < 0) {
			pk.readString();
			pk = null;
			return false;
		}

		// count is a signed byte, so a value above 127 reads as negative and no entries are read.
		byte count = pk.readByte();
		ServerRegistry sr = null;
		if (0 == scene) {
			sr = new ServerRegistry();

			sr.entries = new Vector();
		}

		boolean ok;
		ServerRegistry e;
		for (int i=0; i<count; i++) {
			ok = pk.readBoolean();
			if (ok == true) {
				e = readEntry(pk);
				if (e != null) {
					// scene 0 collects the entries, scene 1 replaces the current one
					if (0 == scene && sr != null) {
						sr.entries.addElement(e);
					}

					if (1 == scene) {
						// If several entries arrive for scene 1, the last one read stays current.
						MainCanvas.serverRegistry = e;
						if (MainCanvas.serverRegistry.payload != null && MainCanvas.serverRegistry.payload.length > 0) {
							MainCanvas.loaded = true;
							Dialog2.updateSettings(PathFinder.ui);
							Dialog2.updateImage(PathFinder.ui);
						}
					}
				}
			}
		}

		return true;
	}

	public byte[] payload;
	public String title;
	public String description;

	/**
	 * Reads the payload bytes, title and description in wire order, then runs GameUtil.recolorPng
	 * on the payload.
	 */
	private static ServerRegistry readEntry(Packet pk) {
		if (pk == null) return null;
		ServerRegistry sr = new ServerRegistry();

		sr.payload = pk.readBytes();
		sr.title = pk.readString();
		sr.description = pk.readString();
		GameUtil.recolorPng(sr.payload, null);

		return sr;
	}

	public static void pollTimeout() {
		if (MainCanvas.serverRegistry != null) {
			// pollCounter only counts while an entry is set. On the 201st such call it clears the
			// entry and the loaded flag and refreshes the settings dialog.
			if (++pollCounter > 200) {
				pollCounter = 0;

				MainCanvas.serverRegistry = null;
				MainCanvas.loaded = false;
				Dialog2.updateSettings(PathFinder.ui);
			}
		}
	}

	/**
	 * Resets the counters but keeps screenKey. clears also drops screenKey, so setScreenSize must
	 * be called again before the next request.
	 */
	public static void cinitclone() {
			counter = 0;
			flag = 0;
			 pollCounter = 0;
	}

	public static void clears(){
			counter = 0;
			flag = 0;
			screenKey = null;
			pollCounter = 0;
			}
}
