/*
 * Fetches a list of pets with their owner names from the server for one type filter, and shows a
 * pick list of those filters. loadItems sends the filter code chosen by type, which is used as an
 * index into labelCodes. It then replaces items with one new ItemTable per returned pet. getLabels
 * and showDialog turn the same labelCodes into the list's text.
 */
package unnamed;

import java.util.Vector;

public final class ItemTable {
    public Pet detail;
    public Vector items;
    public byte type;

    /**
     * Returns null on a send or receive failure, or on a negative return code after showing the
     * server message; otherwise returns the new items vector and the return code.
     */
    public static Object[] loadItems(ItemTable itemTable, int sessionToken, int dataToken) {
        var request = new Packet(16009);
        request.write((short)sessionToken);
        request.write(dataToken);
        // An out-of-range type makes codeAt send -1, the same code as index 0.
        request.write(itemTable.codeAt(itemTable.type));

        if (!Network.send(request)) {
            return null;
        }

        Packet response;
        if ((response = Network.receive()) == null) {
            return null;
        }

        int returnCode;
        if ((returnCode = response.readInt()) < 0) {
            Dialog2.showError(response.readString());
            return null;
        }

        int count = response.readByte();
        itemTable.items = new Vector();
        for (int i = 0; i < count; ++i) {
            var newTable = new ItemTable();
            newTable.detail = Pet.read(response, (Player2)null);
            // The owner string is read even when Pet.read yields null, so the following entries
            // stay aligned in the response.
            String owner = response.readString();
            if (newTable.detail != null) {
                newTable.detail.ownerName = owner;
            }
            itemTable.items.addElement(newTable);
        }

        return new Object[] { itemTable.items, new Integer(returnCode) };
    }

    /**
     * Index 0 holds -1, which getLabels shows as a fixed label instead of a type name.
     */
    private byte[] labelCodes = new byte[] { -1, 7, 8, 9 };


    public final Vector getLabels() {
        Vector labels = new Vector();
        for (int i = 0; i < this.labelCodes.length; ++i) {
            byte code;
            if ((code = this.codeAt(i)) < 0) {
                labels.addElement("Tất cả");
                continue;
            }
            labels.addElement(Rules.getTypeName(code));
        }
        return labels;
    }

    private byte codeAt(int i) {
        // Any index outside labelCodes falls back to -1.
        if (Util.isOutOfRange(i, this.labelCodes)) {
            return -1;
        }
        return this.labelCodes[i];
    }

    public static void showDialog(Dialog2 oldDialog, ItemTable itemTable, Widget eventFromWidget) {
        if (itemTable == null) {
            return;
        }
        Vector labels = itemTable.getLabels();
        Vector icons = new Vector();
        Vector codes = new Vector();
        String[] labelsArray = Util.toStringArray(labels);
        for (int i = 0; i < itemTable.labelCodes.length; ++i) {
            icons.addElement(new Integer(itemTable.labelCodes[i]));
            codes.addElement(new Integer(-1));
        }
        Dialog2 dialog;
        // Width is 40 plus the widest label. The body is placed at the widget's x and 5 pixels
        // above its bottom, so y 100 and height 20 give 115.
        if ((dialog = Dialog2.createListWindow(labelsArray, labels, 40 + Formatter.maxWidth(labelsArray), SessionFactory.getDefault(), (byte)50, oldDialog, -1)) != null) {
            Panel2 pnBody = dialog.getBody();
            if (pnBody != null && eventFromWidget != null) {
                pnBody.setPosition(eventFromWidget.getX(), eventFromWidget.getY() + eventFromWidget.getHeight() - 5);
            }
        }
    }

}
