/*
 * Requests the server list for this screen size and client type, and parses the reply. Entries are
 * either collected into a list or, in single mode, stored as GameCanvas.hud, which refreshes the
 * current menu when the entry carries icon bytes. tickTimeout then clears that entry after 200
 * further ticks. Static counters are reset at class load and by clears.
 */
package unnamed;

import java.util.Vector;

public final class ServerList {
    private static int counter;
    public byte[] iconData;
    public String serverName;
    public String serverAddress;
    private Vector servers;
    private static byte flag;
    private static String sizeKey;
    private static int ticks;

    static {
	Static.regClass(20);
	cinitclone();
    }

    public static void setResolution(int width, int height) {
	// For example, 240 and 320 give "240x320". The key stays null until this runs and again after
	// clears.
	sizeKey = width + "x" + height;
    }

    public static void sendRequest(byte type) {
	Packet request = new Packet(10012);
	request.writeString(sizeKey);
	request.write(type);
	request.write(AccountManager.clientType);
	PacketBuilder.sendRequest(request);
    }

    public static boolean readServers(Packet packet) {
	if(packet == null) {
	    return false;
	}
	// A leading int is read and discarded; reads must keep this order because each one advances
	// the packet.
	packet.readInt();
	byte size = packet.readByte();
	byte status = packet.readByte();
	// A negative status means the packet holds a message string, which is consumed before
	// returning false.
	if(status < 0) {
	    packet.readString();
	    return false;
	}
	byte extra = packet.readByte();
	ServerList body = null;
	if(0 == size) {
	    body = new ServerList();
	    body.servers = new Vector();
	}
	for(int i = 0; i < extra; i++) {
	    // Each entry slot starts with a presence flag, and an absent entry has no further bytes.
	    boolean found = packet.readBoolean();
	    if(found) {
		ServerList item = new ServerList();
		item.iconData = packet.readBytes();
		item.serverName = packet.readString();
		item.serverAddress = packet.readString();
		GameUtils.loadImage(item.iconData, null);
		if(item != null) {
		    if(0 == size && body != null) {
			body.servers.addElement(item);
		    }
		    // In mode 1 only entries with non-empty icon bytes mark the HUD ready and redraw the
		    // option toggles and avatar.
		    if(1 == size) {
			GameCanvas.hud = item;
			if(item.iconData != null && GameCanvas.hud.iconData.length > 0) {
			    GameCanvas.ready = true;
			    MenuScreen.updateOptionToggles(Screens.current);
			    MenuScreen.drawAvatarImage(Screens.current);
			}
		    }
		}
	    }
	}
	return true;
    }

    public static void tickTimeout() {
	if(GameCanvas.hud == null) {
	    return;
	}
	ticks++;
	// ticks counts only while a hud entry is set, so the entry is dropped on the 201st call.
	if(ticks > 200) {
	    ticks = 0;
	    GameCanvas.hud = null;
	    GameCanvas.ready = false;
	    MenuScreen.updateOptionToggles(Screens.current);
	}
    }

    /**
     * Runs from the static initializer. clears below also drops sizeKey.
     */
    public static void cinitclone() {
	counter = 0;
	flag = 0;
	ticks = 0;
    }

    public static void clears() {
	counter = 0;
	flag = 0;
	sizeKey = null;
	ticks = 0;
    }
}
