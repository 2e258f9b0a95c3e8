/*
 * Loads payment options from the server and carries out the one the user picks. Replies are read
 * as counted maps of key/value strings, and each item's kind, set from its openType, selects what
 * execute does: open a URL, request a pay URL, show a card-entry dialog, or fetch and open a
 * nested list. The static currentType holds the openType of the item parsed last and is read by
 * parseWithType and the card flow, so parsing must happen before those run.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PaymentItem {
    private String title;
    private String type;
    private String remark;
    private String info;
    private String openType;
    private String processId;
    private String defineId;
    private Vector items;
    private int index;
    private byte kind;

    static {
		Static.regClass(54);
		PaymentItem.cinitclone();
    }

    /**
     * Shared by all items and overwritten by each parseItem call; reset by clears.
     */
    private static String currentType;

    private PaymentItem() {
        // Kind 1 is the default, which makes execute fetch a list by processId; parsing overwrites
        // it.
        this.kind = 1;
    }

    public static PaymentItem load() {
        Packet request;
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newLoginPacket17001())) { return null; }
        Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return null; }
        PaymentItem result = new PaymentItem();
        result.items = new Vector();
        // The leading int of the reply is skipped; the next int is the entry count, each entry
        // being a counted list of key/value string pairs.
        reply.readInt();
        int count = reply.readInt();
        for (int i = 0; i < count; ++i) {
            result.items.addElement(PaymentItem.parseItem(reply));
        }
        return result;
    }

    public final boolean execute() {
        switch (this.kind) {
            case 2: {
                // A help window with no text is opened before the request; the reply's string is
                // the URL that is then opened.
                MenuScreen.createHelpWindow((String)null);
                Packet request;
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newPacket11030(this.index))) { return false; }
                Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return false; }
                String url=reply.readString();
                MathUtil.openUrl(url);
                return true;
            }
            case 123: {
                // Falls through to the final return true whatever requestPayUrl returns.
                this.requestPayUrl(this.type);
                break;
            }
            case 119: {
                return PaymentItem.loadItems(this.processId, this.type);
            }
            case 118: {
                // The dialog's session packet supplies the card serial then the PIN, sent with
                // this item's defineId and type plus the shared currentType.
                String cardType = this.type;
                String note = "";
                GameDialog dialog = GameDialog.createCardDialog(this.title, this.remark);
                Packet input;
// Every outcome here returns true, including a cancelled dialog or failed send; a non-zero result
// shows the server's message.
if((input=GameDialog.awaitSession(dialog))==null) { return true; }
                String cardSerial = input.readString();
                String cardPin = input.readString();
                Packet request;
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newPaymentPacket17002(cardSerial, cardPin, this.defineId, cardType, PaymentItem.currentType))) { return true; }
                Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return true; }
                int result=reply.readInt();
                String message=reply.readString();
                if (result!=0) {
                    MenuScreen.createHelpWindow(message);
                }
                return true;
            }
            case 1: {
                Packet request;
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newParsedPacket17001(this.processId))) { return false; }
                Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return false; }
                PaymentItem group = new PaymentItem();
                group.items = new Vector();
                reply.readInt();
                String[] types = new String[reply.readInt()];
                for (int i = 0; i < types.length; ++i) {
                    group.items.addElement(PaymentItem.parseItem(reply));
                    types[i] = group.type;
                }
                System.out.println(types);
                MenuScreen.openCardTopUp(group);
                return true;
            }
            
            case 3: {
                MenuScreen.createHelpWindow("Chức năng đang nghiên cứu!");
                return true;
            }
        }
        return true;
    }

    private static PaymentItem parseWithType(Packet packet, String type) {
        PaymentItem item = new PaymentItem();
        Hashtable fields = new Hashtable();
        int count = packet.readInt();
        for (int i = 0; i < count; ++i) {
            fields.put(packet.readString(), packet.readString());
        }
        item.defineId = (String) fields.get("defineId");
        item.processId = (String) fields.get("processId");
        item.type = type;
        fields.get("isValid");
        item.title = (String) fields.get("title");
        item.remark = (String) fields.get("remark");
        fields.get("gameMoney1");
        Integer.parseInt((String) fields.get("money"));

        item.openType = (String) fields.get("openType");
        // currentType must be a numeric string; 56 gives kind 56, which matches no case in execute
        // and returns true with no action, while any other value gives kind 118, the card-entry
        // flow.
        if (Integer.parseInt(PaymentItem.currentType) == 56) {
            item.kind = 56;
        } else {
            item.kind = 118;
        }
        item.info = (String) fields.get("info");
        return item;
    }

    private static PaymentItem parseItem(Packet packet) {
        PaymentItem item = new PaymentItem();
        Hashtable fields = new Hashtable();
        int count = packet.readInt();
        for (int i = 0; i < count; ++i) {
            fields.put(packet.readString(), packet.readString());
        }
        item.title = (String) fields.get("title");
        item.type = (String) fields.get("type");
        item.processId = (String) fields.get("processId");
        item.openType = (String) fields.get("openType");
        // open type 56 leads to a nested item list
        if (Integer.parseInt(item.openType) == 56) {
            item.kind = 119;
        } else {
            // Any other openType must parse as a byte, e.g. "118" gives kind 118 and "2" gives
            // kind 2; a missing or non-numeric openType makes the parse throw.
            item.kind = Byte.parseByte(item.openType);
        }
        // The type string doubles as the item's displayed info.
        item.info = item.type;
        // Recorded for later nested parsing; after a parsing loop the last item's value wins.
        PaymentItem.currentType = item.openType;
        return item;
    }

    private boolean requestPayUrl(String payType) {
        Packet request;
// Serial and PIN are sent empty because this flow asks for a payment URL instead of submitting a
// card.
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newPaymentPacket17002("", "", this.defineId, payType, this.openType))) { return false; }
        Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return false; }
        int result=reply.readInt();
        System.out.println(" result = " + result);
        String message=reply.readString();
        // A non-zero result is an error whose message is shown; on success an int is read and
        // printed, then a counted key/value map whose url entry is opened.
        if (result!=0) {
            MenuScreen.createHelpWindow(message);
            return false;
        }
        System.out.println("*******" + reply.readInt());
        int count=reply.readInt();
        Hashtable fields = new Hashtable();
        for (int i = 0; i < count; ++i) {
            String key = reply.readString();
            String value = reply.readString();
            fields.put(key, value);
        }
        String payUrl = (String) fields.get("url");
        System.out.println("***********payURL=" + payUrl);
        MathUtil.openUrl(payUrl);
        return true;
    }

    private static boolean loadItems(String processId, String type) {
        Packet request;
if(!PacketBuilder.sendAndWait(request=PacketBuilder.newParsedPacket17001(processId))) { return false; }
        Packet reply;
if((reply=PacketBuilder.getCurrentRequest())==null) { return false; }
        PaymentItem group = new PaymentItem();
        group.items = new Vector();
        reply.readInt();
        int count = reply.readInt();
        for (int i = 0; i < count; ++i) {
            group.index = i;
            group.items.addElement(PaymentItem.parseWithType(reply, type));
        }
        // The opened group holds the parsed items, each with its kind taken from currentType.
        MenuScreen.openCardTopUp(group);
        return true;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getInfo() {
        return this.info;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        currentType = null;
    }
}
