package game3;

import java.util.Vector;

/**
 * The paged list of screen 124 (list 12401): a holder keeps the selected category, the page of
 * entries and the list title; each entry carries an item and its effect text.
 */
public final class Equipment2 {
    /** Index of the category picked with the 12407 button (0 is every category). */
    public byte selection;
    /** The entry's effect text, shown by button 12402. */
    public String text;
    /** The entry's item. */
    public Item3 item;
    private String title;
    private Vector offers;

    static {
        // This sets categoryCount before any use. After clears() the picker lists no categories
        // until cinitclone runs again.
        Static.regClass(49);
        cinitclone();
    }

    public final Equipment2 getOffer(int index) {
        if (this.offers == null || index < 0 || index >= this.offers.size()) {
            return null;
        }
        return (Equipment2) this.offers.elementAt(index);
    }

    public final String getTitle() {
        return this.title == null ? "" : this.title;
    }

    /**
     * Sends request 16010 for one page of the selected category and returns {entries, total}, or
     * null when the request fails or the server answers with an error.
     */
    public static Object[] fetchList(Equipment2 holder, int perPage, int page) {
        if (holder == null) {
            return null;
        }
        Packet packet = new Packet(16010);
        // The request body is a byte category, a short page size, then an int page. The order must
        // match what the server reads.
        packet.write(holder.selection);
        packet.write((short) perPage);
        packet.write(page);
        if (!PacketFactory.sendSimple(packet)) {
            return null;
        }
        // The answer is read from the current request once sendSimple has succeeded.
        packet = PacketFactory.getCurrentRequest();
        if (packet == null) {
            return null;
        }
        int total = packet.readInt();
        // A negative total marks an error, and the error message follows it.
        if (total < 0) {
            Screen.createErrorWindow(packet.readString());
            return null;
        }
        holder.title = packet.readString();
        holder.offers = new Vector();
        // The count is a signed byte. A value over 127 reads negative, and no entries are added.
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            Equipment2 entry = new Equipment2();
            entry.item = Item3.parsePacket(packet);
            entry.text = packet.readString();
            holder.offers.addElement(entry);
        }
        return new Object[]{holder.offers, new Integer(total)};
    }

    /**
     * Opens the category picker under the 12407 button; the chosen index comes back to the
     * ActionDispatcher as mode 51, which stores it in selection and reloads the list.
     */
    public static void fillEquipment(Screen screen, Equipment2 holder, Widget anchor) {
        if (holder == null) {
            return;
        }
        Vector names = new Vector();
        for (int i = 0; i < categoryCount; i++) {
            names.addElement(GameData.getItemCategoryName(i));
        }
        String[] values = MathUtil.toStringArray(names);
        int max = ScreenUtil.maxWidth(values);
        // The window is padded 40 pixels past the widest name and opens on the current selection.
        Screen list = Screen.createListWindowAt(values, names, max + 40, ActionDispatcher.getInstance(), (byte) 51, screen, holder.selection);
        if (list == null) {
            return;
        }
        LayoutGroup layout;
        if ((layout = list.getLayout()) == null || anchor == null) {
            return;
        }
        // The picker opens just below the anchor, overlapping it by 5 pixels.
        layout.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
    }

    private static int categoryCount;

    public static void cinitclone() {
        categoryCount = 14;
    }

    public static void clears() {
        categoryCount = 0;
    }
}
