/*
 * Decodes a server event from a packet and presents it on a menu screen. read takes fields in a
 * fixed wire order, skipping three bytes and reading a byte-counted list of choice id and label
 * pairs. show gives the whole event to the screen's paginator. When choices exist, it then opens a
 * choice list of those pairs plus one extra entry, dispatched through ActionDispatcher with code
 * 41.
 */
package app.ui;

import java.util.Vector;

public final class EventData {
    public int typeCode;
    public String title = "";
    public String subtitle = "";
    public String text = "";
    private int armyCount;
    public int rewardCount;
    public int[] choiceIds;
    private String[] choiceLabels;
    private String extraText;
    private boolean hasExtra;

    public static EventData read(Packet packet) {
        EventData event = new EventData();
        event.typeCode = packet.readInt();
        event.title = packet.readString();
        event.subtitle = packet.readString();
        event.text = packet.readString();
        event.armyCount = packet.readShort();
        // These three bytes are read and discarded so the position lands on the choice count.
        packet.readByte();
        packet.readByte();
        packet.readByte();
        // The count is read as a signed byte, so it can be at most 127.
        byte count = packet.readByte();
        event.choiceIds = new int[count];
        event.choiceLabels = new String[count];
        for (int index = 0; index < count; index++) {
            event.choiceIds[index] = packet.readByte();
            event.choiceLabels[index] = packet.readString();
        }
        // The extra-text flag is on the wire only after a non-empty choice list; with zero choices
        // the reward count comes straight after the count byte.
        if (count > 0) {
            event.hasExtra = packet.readBoolean();
            if (event.hasExtra) {
                event.extraText = packet.readString();
            }
        }
        event.rewardCount = packet.readInt();
        return event;
    }

    public final boolean hasArmy() {
        if (armyCount > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasReward() {
        if (rewardCount > 0) {
            return true;
        }
        return false;
    }

    public static void show(EventData event, MenuScreen screen) {
        if (screen == null || event == null) {
            return;
        }
        Paginator paginator = screen.getPaginator();
        if (paginator == null) {
            return;
        }
        paginator.setSummary(event);
        // Without choices only the paginator summary is shown.
        if (event.choiceIds.length < 1) {
            return;
        }
        String text = event.text;
        if (event.hasExtra) {
            text = text + "\n" + event.extraText;
        }
        Vector labels = new Vector();
        Vector ids = new Vector();
        for (int index = 0; index < event.choiceIds.length; index++) {
            labels.addElement(event.choiceLabels[index]);
            ids.addElement(new Integer(event.choiceIds[index]));
        }
        // Appends one more entry after the event's own choices: text-table entry 4 with id -1.
        Util.addItem(labels, TextTable.getText(4), ids, -1);
        MenuScreen.showChoices(text, Util.toArray(labels), ids, ActionDispatcher
                .getInstance(), (byte) 41, screen);
    }
}
