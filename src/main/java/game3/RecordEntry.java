/*
 * Decodes one record from a server reply and shows it. fetchAndApply sends a request built by
 * PacketFactory and takes the current reply packet. When the reply's leading boolean is true, it
 * passes the packet to readRecord, then either opens a detail screen (no screen given) or hands
 * the record to a PageBrowser for the given screen. A false flag opens a different screen instead.
 * RecordEntry serves both as the record itself and as the small child entries in its two lists.
 */
package game3;

import java.util.Vector;

public final class RecordEntry {
    public int id;
    public String name;
    public String description;
    public Vector entries;

    public int kind;
    public byte rank;
    public int amount;

    public int slot;
    public Pet item;
    public Item3 primaryDef;
    public Item3 secondaryDef;
    public byte tier;

    public Vector subEntries;
    public int minLevel;
    public int maxLevel;

    /**
     * isActive tests for 1 and isLocked for 2, so any other value reports neither. readRecord sets
     * this only on entries in subEntries.
     */
    private byte state;

    public Item3 defFifth;

    public final boolean isActive() {
        if (state == 1) {
            return true;
        }
        return false;
    }

    public final boolean isLocked() {
        if (state == 2) {
            return true;
        }
        return false;
    }

    /**
     * Fields are read in a fixed order that must match the packet layout: id, two strings, three
     * optional objects each behind a boolean, a byte-counted list, four scalar fields, then an
     * int-counted list.
     */
    private static RecordEntry readRecord(Packet packet) {
        RecordEntry entry = new RecordEntry();
        Vector items = new Vector();
        Vector extra = new Vector();
        entry.entries = new Vector();
        entry.id = packet.readInt();
        entry.name = packet.readString();
        entry.description = packet.readString();

        boolean hasItem;
        if (hasItem = packet.readBoolean()) {
            entry.item = Pet.readNew(packet, ActionDispatcher2.player);
        }

        boolean hasPrimary;
        if (hasPrimary = packet.readBoolean()) {
            try {
                entry.primaryDef = new Item3();
                Item3.decodeDetails(entry.primaryDef, packet);
                // durability is copied from price only when decodeDetails returns normally. An
                // exception is swallowed, and the new Item3 stays assigned.
                entry.primaryDef.durability = entry.primaryDef.price;
            } catch (Exception ex) {
            }
        }

        boolean hasSecondary;
        if (hasSecondary = packet.readBoolean()) {
            try {
                entry.secondaryDef = new Item3();
                Item3.decodeDetails(entry.secondaryDef, packet);
                entry.secondaryDef.durability = entry.secondaryDef.price;
            } catch (Exception ex) {
            }
        }

        byte count;
        // A zero or negative count adds nothing to entries, since the loop condition fails at
        // once.
        if ((count = packet.readByte()) != 0) {
            for (int i = 0; i < count; i++) {
                RecordEntry sub = new RecordEntry();

                sub.kind = packet.readInt();
                sub.rank = packet.readByte();
                sub.amount = packet.readInt();
                entry.entries.addElement(sub);
            }
        }

        entry.slot = packet.readInt();
        entry.tier = packet.readByte();
        entry.minLevel = packet.readInt();
        entry.maxLevel = packet.readInt();

        int subCount = packet.readInt();
        entry.subEntries = new Vector();

        // A zero or negative subCount leaves subEntries as an empty Vector rather than null.
        for (int i = 0; i < subCount; i++) {
            RecordEntry sub = new RecordEntry();

            sub.state = packet.readByte();
            // Here kind is read as a short, while entries in the first list read it as an int.
            sub.kind = packet.readShort();
            sub.rank = packet.readByte();

            boolean hasExtra;
            if (hasExtra = packet.readBoolean()) {
                sub.defFifth = new Item3();
                // grade is read before decodeDetails, so it precedes the decoded details in the
                // packet for this object.
                sub.defFifth.grade = packet.readShort();
                try {
                    Item3.decodeDetails(sub.defFifth, packet);
                    sub.defFifth.durability = sub.defFifth.price;
                } catch (Exception ex) {
                }
            }

            entry.subEntries.addElement(sub);
        }

        return entry;
    }

    public static void fetchAndApply(Screen screen) {
        Packet request;
        if (!PacketFactory.sendSimple(request = PacketFactory.newTowerRequest())) {
            return;
        }

        Packet current;
        if ((current = PacketFactory.getCurrentRequest()) == null) {
            return;
        }

        boolean hasData;
        if (hasData = current.readBoolean()) {
            RecordEntry entry = readRecord(current);
            // A null screen means there is no page to update, so the record opens in its own
            // detail screen instead.
            if (screen == null) {
                Screen.openDetailScreen(entry);
                return;
            }

            PageBrowser browser;
            (browser = PageBrowser.create(screen)).setQueueItem(entry);
            Screen.refreshRewardInfo(screen, 0, false);

        } else {
            Screen.openCardRedeemScreen();
        }
    }
}
