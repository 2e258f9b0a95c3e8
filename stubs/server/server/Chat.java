package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat job: a line sent on a channel (13509) goes to every character in the world on that
 * channel, a line on the nation's channel (3) to the characters of the sender's nation only
 * (without one, a system line says so), a private line (channel 5) to its receiver and back to its sender; the channels a
 * player turned off in his settings (11006, Settings) do not reach him. The other character of the
 * world, World.OTHER_NAME, answers each line said to him or on a channel he hears, and whispers
 * a greeting after a player's first line. An item or a quest the chat form put into a line
 * (ColorText.formatItem "<iSLOT>", colorCode "<mQUEST>") shows as its name in brackets, and the
 * line carries its link: "Xem vật phẩm" asks for the items (13534), "Xem nhiệm vụ" for the quests
 * (13535).
 */
final class Chat {

    /** The push of a line, by channel 1..7 (PacketFactory.handleItemList maps it back). */
    private static final int[] PUSH = {0, 13510, 13511, 13512, 13513, 13514, 13515, 13550};
    /** The filter bit of each channel (TextTables.flagBits, in the order of optionNames). */
    private static final int[] FILTER = {0, 8, 16, 32, 64, 128, 0, 65536};

    private static final Set<Session> GREETED = new HashSet<>();

    static void register() {
        GameServer.on(13509, Chat::say);
        GameServer.on(13534, Chat::items);
        GameServer.on(13535, Chat::quests);
    }

    private static final Pattern LINK = Pattern.compile("<([im])(\\d{1,5})>");

    /**
     * The text with each link of the sender's as its name in brackets; the bag slots linked go
     * to items, the quests' ids to quests (an unknown one stays as it was typed).
     */
    private static String links(int sender, String text, List<Integer> items, List<Integer> quests) {
        Items.Item[] bag = Items.bag(sender);
        Matcher m = LINK.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int id = Integer.parseInt(m.group(2));
            Object[] quest = m.group(1).equals("m") ? Quests.quest(id) : null;
            Items.Item item = m.group(1).equals("i") && id < bag.length ? bag[id] : null;
            String name = item != null ? item.name : quest != null ? (String) quest[1] : null;
            if (name != null) {
                (item != null ? items : quests).add(id);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(name == null ? m.group() : "[" + name + "]"));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * ChatMessage.openDetails (int sender, byte n, n bytes: the bag slots the line links): the
     * items as they lie in his bag now. The reader rewinds: byte count (the status byte of
     * handleStatusReply), each item as Item3.parsePacket reads it (an emptied slot skipped), then
     * readTableUpdate: no tables.
     */
    private static void items(Session s, DataInputStream in) throws IOException {
        Items.Item[] bag = Items.bag(in.readInt());
        List<Items.Item> found = new ArrayList<>();
        for (int n = in.readByte(), k = 0; k < n; k++) {
            int slot = in.readUnsignedByte();
            if (slot < bag.length && bag[slot] != null) {
                found.add(bag[slot]);
            }
        }
        Reply r = new Reply(13534);
        r.writeByte(found.size());
        for (Items.Item it : found) {
            Items.write(r, it);
        }
        r.writeByte(0);
        s.send(r);
    }

    /**
     * ChatMessage.openListDialog (int sender, byte n, n shorts: the quests the line links): the
     * reader rewinds, byte count, then each quest's record (readBytes, Mission.parse).
     */
    private static void quests(Session s, DataInputStream in) throws IOException {
        in.readInt();
        List<byte[]> found = new ArrayList<>();
        for (int n = in.readByte(), k = 0; k < n; k++) {
            Object[] q = Quests.quest(in.readShort());
            if (q != null) {
                found.add(Quests.record(q));
            }
        }
        Reply r = new Reply(13535);
        r.writeByte(found.size());
        for (byte[] record : found) {
            r.writeShort(record.length);
            r.write(record);
        }
        s.send(r);
    }

    /**
     * buildNameRequest: byte channel, string text, int receiver for channel 5. No reply (the
     * client's 13509 reader takes a horn item, which a line here does not use); the line comes
     * back as the channel's push.
     */
    private static void say(Session s, DataInputStream in) throws IOException {
        int channel = in.readByte();
        List<Integer> items = new ArrayList<>();
        List<Integer> quests = new ArrayList<>();
        String text = links(s.character, in.readUTF(), items, quests);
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
            line(s, 5, s.character, name, text, items, quests);
            if (other != null) {
                line(other, 5, s.character, name, text, items, quests);
            }
        } else {
            for (Session other : GameServer.sessions()) {
                if (other.character != 0 && (channel != 3 || Nations.nationId(other.character) == nation)) {
                    line(other, channel, s.character, name, text, items, quests);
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

    static void line(Session to, int channel, int sender, String name, String text) throws IOException {
        line(to, channel, sender, name, text, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * One line pushed to a session unless its filter turned the channel off, as handleItemList
     * reads it: byte count, then int sender, name, short flags (no icon; 4: items linked, 8:
     * quests linked), text, alias, short push type of the channel, then the items (byte n, n
     * bytes) and the quests (byte n, n shorts) linked.
     */
    static void line(Session to, int channel, int sender, String name, String text, List<Integer> items,
            List<Integer> quests) throws IOException {
        if ((Settings.of(to.character) & FILTER[channel]) != 0) {
            return;
        }
        Reply r = new Reply(PUSH[channel]);
        r.writeByte(1);
        r.writeInt(sender);
        r.writeUTF(name);
        r.writeShort((items.isEmpty() ? 0 : 4) | (quests.isEmpty() ? 0 : 8));
        r.writeUTF(text);
        r.writeUTF("");
        r.writeShort(PUSH[channel]);
        if (!items.isEmpty()) {
            r.writeByte(items.size());
            for (int slot : items) {
                r.writeByte(slot);
            }
        }
        if (!quests.isEmpty()) {
            r.writeByte(quests.size());
            for (int id : quests) {
                r.writeShort(id);
            }
        }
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
