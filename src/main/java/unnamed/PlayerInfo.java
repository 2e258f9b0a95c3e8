/*
 * Decodes a server reply describing one record and hands it to a menu screen. The record has an
 * optional pet, two optional cards, a list of typed numeric entries, several counters and a list
 * of sub-entries. show sends the request, waits, checks a leading success flag and calls readFrom.
 * readFrom's reads must match the reply's field order exactly, because every value comes from one
 * shared packet cursor. The same class serves as the top-level record and as the node type for
 * both entry lists, and each node fills only a few of its fields.
 */
package unnamed;

import java.util.Vector;

public final class PlayerInfo {
    public int id;
    public String name;
    public String description;
    public Pet icon;
    public Card primaryItem;
    public Card secondaryItem;
    public Vector entries;
    public int cost;
    public byte grade;
    public int slot;
    public int count;
    /**
     * Set only for sub-entries read in readFrom; top-level records and plain entries keep 0, so
     * isActive and isPending both return false for them.
     */
    private byte state;
    public int typeId;
    public byte kind;
    public int value;
    public Vector subEntries;
    public Card extra;

    public final boolean isActive() {
        return this.state == 1;
    }

    public final boolean isPending() {
        return this.state == 2;
    }

    private static PlayerInfo readFrom(Packet packet) {
        byte entryCount;
        PlayerInfo info = new PlayerInfo();
        new Vector();
        new Vector();
        info.entries = new Vector();
        info.id = packet.readInt();
        info.name = packet.readString();
        info.description = packet.readString();
        if (packet.readBoolean()) {
            info.icon = Pet.read(packet, AccountManager.player);
        }
        if (packet.readBoolean()) {
            try {
                Card card = new Card();
                info.primaryItem = card;
                Card.decodeDetail(card, packet);
                Card card2 = info.primaryItem;
                // The copy from type runs only if decodeDetail returns normally; an exception is
                // swallowed and primaryItem stays set to the card as far as it was filled.
                card2.durability = card2.type;
            } catch (Exception ignored) {
            }
        }
        if (packet.readBoolean()) {
            try {
                Card card3 = new Card();
                info.secondaryItem = card3;
                Card.decodeDetail(card3, packet);
                Card card4 = info.secondaryItem;
                card4.durability = card4.type;
            } catch (Exception ignored2) {
            }
        }
        // The count is a signed byte, so a value above 127 reads as negative and the loop adds
        // nothing, leaving entries as an empty, non-null Vector.
        if ((entryCount = packet.readByte()) != 0) {
            for (int i = 0; i < entryCount; i++) {
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.typeId = packet.readInt();
                playerInfo.kind = packet.readByte();
                playerInfo.value = packet.readInt();
                info.entries.addElement(playerInfo);
            }
        }
        info.cost = packet.readInt();
        info.grade = packet.readByte();
        info.slot = packet.readInt();
        info.count = packet.readInt();
        int subCount = packet.readInt();
        info.subEntries = new Vector();
        // A zero or negative subCount leaves subEntries empty but non-null.
        for (int i2 = 0; i2 < subCount; i2++) {
            PlayerInfo playerInfo2 = new PlayerInfo();
            playerInfo2.state = packet.readByte();
            playerInfo2.typeId = packet.readShort();
            playerInfo2.kind = packet.readByte();
            if (packet.readBoolean()) {
                playerInfo2.extra = new Card();
                // Sub-entry cards carry a rank short ahead of the detail block that decodeDetail
                // reads.
                playerInfo2.extra.rank = packet.readShort();
                try {
                    Card.decodeDetail(playerInfo2.extra, packet);
                    playerInfo2.extra.durability = playerInfo2.extra.type;
                } catch (Exception ignored3) {
                }
            }
            info.subEntries.addElement(playerInfo2);
        }
        return info;
    }

    public static void show(MenuScreen s) {
        Packet pkt = PacketBuilder.newPacket11078();
        if (!PacketBuilder.sendAndWait(pkt)) {
            return;
        }
        Packet resp = PacketBuilder.getCurrentRequest();
        if (resp == null) {
            return;
        }
        // A false leading flag means no record follows, and the top-up or error screen opens
        // instead.
        if (resp.readBoolean()) {
            PlayerInfo parsed = readFrom(resp);
            // Without a screen a new order screen opens; otherwise the record is attached to a
            // navigator for s and the details view is refreshed from index 0.
            if (s == null) {
                MenuScreen.openOrderScreen(parsed);
            } else {
                PageNavigator p = PageNavigator.create(s);
                p.setParser(parsed);
                MenuScreen.refreshDetails(s, 0, false);
            }
        } else {
            MenuScreen.openCardTopUpOrError();
        }
    }
}
