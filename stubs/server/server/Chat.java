package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat job: a line sent on a channel (13509) goes to every character in the world on that
 * channel, a line on the nation's channel (3) to the characters of the sender's nation only
 * (without one, a system line says so), a private line (channel 5) to its receiver and back to its sender; the channels a
 * player turned off in his settings (11006, Settings) do not reach him. The other character of the
 * world, World.OTHER_NAME, answers each line said to him or on a channel he hears, and whispers
 * a greeting after a player's first line.
 */
final class Chat {

    /** The push of a line, by channel 1..7 (PacketFactory.handleItemList maps it back). */
    private static final int[] PUSH = {0, 13510, 13511, 13512, 13513, 13514, 13515, 13550};
    /** The filter bit of each channel (TextTables.flagBits, in the order of optionNames). */
    private static final int[] FILTER = {0, 8, 16, 32, 64, 128, 0, 65536};

    private static final Set<Session> GREETED = new HashSet<>();

    static void register() {
        GameServer.on(13509, Chat::say);
    }

    /**
     * buildNameRequest: byte channel, string text, int receiver for channel 5. No reply (the
     * client's 13509 reader takes a horn item, which a line here does not use); the line comes
     * back as the channel's push.
     */
    private static void say(Session s, DataInputStream in) throws IOException {
        int channel = in.readByte();
        String text = in.readUTF();
        int to = channel == 5 ? in.readInt() : 0;
        String name = nameOf(s);
        if (name == null || channel < 1 || channel > 7) {
            return;
        }
        int nation = Nations.nationId(s.character);
        if (channel == 3 && nation < 0) {
            line(s, 6, -1, "", "Mi chưa có quốc gia!");
            return;
        }
        if (channel == 5) {
            Session other = online(to);
            if (to != World.OTHER_ID && other == null) {
                line(s, 6, -1, "", "Đối phương không online!");
                return;
            }
            line(s, 5, s.character, name, text);
            if (other != null) {
                line(other, 5, s.character, name, text);
            }
        } else {
            for (Session other : GameServer.sessions()) {
                if (other.character != 0 && (channel != 3 || Nations.nationId(other.character) == nation)) {
                    line(other, channel, s.character, name, text);
                }
            }
        }
        if (channel == 5 && to != World.OTHER_ID || channel == 3 && Nations.nationId(World.OTHER_ID) != nation) {
            return;
        }
        // the other character answers as a player who says yes
        line(s, channel, World.OTHER_ID, World.OTHER_NAME, "Ừ, ta nghe rồi: " + text);
        synchronized (GREETED) {
            if (channel != 5 && GREETED.add(s)) {
                line(s, 5, World.OTHER_ID, World.OTHER_NAME, "Chào " + name + ", có gì cứ nhắn riêng cho ta.");
            }
        }
    }

    /**
     * One line pushed to a session unless its filter turned the channel off, as handleItemList
     * reads it: byte count, then int sender, name, short flags (0: no icon, no links), text,
     * alias, short push type of the channel.
     */
    static void line(Session to, int channel, int sender, String name, String text) throws IOException {
        if ((Settings.of(to.character) & FILTER[channel]) != 0) {
            return;
        }
        Reply r = new Reply(PUSH[channel]);
        r.writeByte(1);
        r.writeInt(sender);
        r.writeUTF(name);
        r.writeShort(0);
        r.writeUTF(text);
        r.writeUTF("");
        r.writeShort(PUSH[channel]);
        to.send(r);
    }

    /** The session whose character of that id is in the world, or null. */
    static Session online(int character) {
        for (Session s : GameServer.sessions()) {
            if (character != 0 && s.character == character) {
                return s;
            }
        }
        return null;
    }

    /** The session whose character of that name is in the world, or null. */
    static Session online(String name) {
        for (Session s : GameServer.sessions()) {
            if (s.character != 0 && name.equals(nameOf(s))) {
                return s;
            }
        }
        return null;
    }

    /** The name of the session's character in the world, or null. */
    static String nameOf(Session s) {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        return c == null ? null : c.name;
    }
}
