/*
 * Fetches payment and recharge options from the server and acts on the one chosen. fetchList reads
 * a list whose items each carry an open type, and execute dispatches on the item's atyp. The
 * possible actions are: send a recharge request and open a card screen, request a reward URL, load
 * a recharge sub-list, request a payment URL, or show a card form whose input becomes a payment
 * request. Every exchange sends a packet, reads the current reply, and returns false or null if
 * either step fails. The static ntype keeps the last parsed list item's open type, which parseItem
 * and the card payment reuse.
 */
package game3;

import java.util.Hashtable;
import java.util.Vector;

public final class PayItem {
    private int index;
    private String title;
    private String info;
    private String remark;
    private String type;
    private String processId;
    private String atype;
    private String only;
    private byte atyp = 1;
    private Vector items;
    private static String ntype;

    static {
        Static.regClass(54);
        cinitclone();
    }

    private PayItem() {
    }

    /**
     * The reply starts with an int that is skipped, then an item count, then each item as a
     * key/value map decoded by parseListItem.
     */
    public static PayItem fetchList() {
        Packet packet;
        if (!PacketFactory.sendSimple(packet = PacketFactory.newLoginRequest())) {
            return null;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        PayItem item;
        (item = new PayItem()).items = new Vector();
        reply.readInt();
        int count = reply.readInt();
        for (int i = 0; i < count; i++) {
            item.items.addElement(parseListItem(reply));
        }
        return item;
    }

    public final boolean execute() {
        // atyp comes from the parsers. List items map open type 56 to 119 and keep any other
        // numeric type as its byte value, so types 1, 2, 3 and 123 reach the matching cases.
        // Sub-items get 56 or 118.
        switch (this.atyp) {
            case 1: {
                String processId;
                Packet packet;
                // Uses the same exchange as loadItems, but the children are parsed as list items
                // and shown on the card screen.
                if (!PacketFactory.sendSimple(packet = PacketFactory.newRechargeRequest(processId = this.processId))) {
                    return false;
                }
                Packet reply;
                if ((reply = PacketFactory.getCurrentRequest()) == null) {
                    return false;
                }
                PayItem item;
                (item = new PayItem()).items = new Vector();
                reply.readInt();
                int count;
                String[] ss = new String[count = reply.readInt()];
                for (int i = 0; i < count; i++) {
                    item.items.addElement(parseListItem(reply));
                    ss[i] = item.type;
                }
                System.out.println(ss);
                Screen.openCardScreen(item);
                return true;
            }
            case 2: {
                PayItem item = this;
                Screen.createErrorWindow(null);
                Packet packet;
                if (!PacketFactory.sendSimple(packet = PacketFactory.newRewardRequest(item.index))) {
                    return false;
                }
                Packet reply;
                if ((reply = PacketFactory.getCurrentRequest()) == null) {
                    return false;
                }
                String url;
                // The first string of the reply is opened as a URL.
                MathUtil.openUrl(url = reply.readString());
                return true;
            }
            case 3:
                Screen.createErrorWindow("Chức năng đang nghiên cứu!");
                break;
            case 119:
                // List items of open type 56 come here to load recharge sub-items for their
                // process id, and each sub-item is tagged with this item's type.
                return loadItems(this.processId, this.type);
            case 123:
                requestPayUrl(this.type);
                break;
            case 118: {
                String type = this.type;
                String message = "";
                PayItem item = this;
                ActionForm form;
                Packet draft;
                Packet request;
                Packet reply;
                // Any failure in the chain returns true without a message: a cancelled form, a
                // failed send or a missing reply. The form's two strings are sent with this item's
                // define id and type and the shared ntype.
                if ((draft = ActionForm.awaitDraft(form = ActionForm.createCardForm(this.title, item.remark))) == null || !PacketFactory.sendSimple(request = PacketFactory.newPaymentRequest(draft.readString(), draft.readString(), item.only, type, PayItem.ntype)) || (reply = PacketFactory.getCurrentRequest()) == null) {
                    break;
                }
                int result = reply.readInt();
                String text = reply.readString();
                // A non-zero result shows the server's text as an error, and zero shows nothing.
                if (result != 0) {
                    Screen.createErrorWindow(text);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Each entry is a count followed by that many key/value string pairs. Several keys are read
     * but not kept, yet money must parse as an integer or a NumberFormatException escapes.
     */
    private static PayItem parseItem(Packet packet, String type) { //parseRechargeItem
        PayItem item = new PayItem();
        Hashtable hashtable = new Hashtable();
        for (int i = 0, count = packet.readInt(); i < count; i++) {
            hashtable.put(packet.readString(), packet.readString());
        }
        item.only = (String) hashtable.get("defineId");
        item.processId = (String) hashtable.get("processId");
        item.type = type;
        hashtable.get("isValid");
        item.title = (String) hashtable.get("title");
        item.remark = (String) hashtable.get("remark");
        hashtable.get("gameMoney1");
        Integer.parseInt((String) hashtable.get("money"));
        item.atype = (String) hashtable.get("openType");
        // ntype must already be set by parseListItem, since parseInt throws on null. Sub-items
        // under open type 56 keep 56, and all others become card-form items (118).
        if (Integer.parseInt(ntype) == 56) {
            item.atyp = 56;
        } else {
            item.atyp = 118;
        }
        item.info = (String) hashtable.get("info");
        return item;
    }

    private static PayItem parseListItem(Packet packet) {
        PayItem item = new PayItem();
        Hashtable hashtable = new Hashtable();
        for (int i = 0, count = packet.readInt(); i < count; i++) {
            hashtable.put(packet.readString(), packet.readString());
        }
        item.title = (String) hashtable.get("title");
        item.only = (String) hashtable.get("defineId");
        item.type = (String) hashtable.get("type");
        item.processId = (String) hashtable.get("processId");
        item.atype = (String) hashtable.get("openType");
        // openType must be numeric. 56 maps to 119, and any other value must fit in a byte; for
        // example "2" gives atyp 2, which requests a reward URL.
        if (Integer.parseInt(item.atype) == 56) {
            item.atyp = 119;
        } else {
            item.atyp = Byte.parseByte(item.atype);
        }
        item.info = item.type;
        // Overwrites the shared ntype, so after fetchList it holds the open type of the last list
        // item.
        ntype = item.atype;
        return item;
    }

    /**
     * Reply layout: a result int and a message. On success these are followed by an int that is
     * only logged, a pair count, and key/value pairs from which "url" is opened.
     */
    private boolean requestPayUrl(String type) {
        Packet packet;
        if (!PacketFactory.sendSimple(packet = PacketFactory.newPaymentRequest("", "", this.only, type, this.atype))) {
            return false;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return false;
        }
        int result = reply.readInt();
        System.out.println(new StringBuffer().append(" result = ").append(result).toString());
        String message = reply.readString();
        if (result != 0) {
            Screen.createErrorWindow(message);
            return false;
        }
        System.out.println(new StringBuffer().append("*******").append(reply.readInt()).toString());
        int count = reply.readInt();
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < count; i++) {
            hashtable.put(reply.readString(), reply.readString());
        }
        String url = (String) hashtable.get("url");
        System.out.println(new StringBuffer().append("***********payURL=").append(url).toString());
        MathUtil.openUrl(url);
        return true;
    }

    private static boolean loadItems(String processId, String type) {
        Packet packet;
        if (!PacketFactory.sendSimple(packet = PacketFactory.newRechargeRequest(processId))) {
            return false;
        }
        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return false;
        }
        PayItem item;
        (item = new PayItem()).items = new Vector();
        reply.readInt();
        int count = reply.readInt();
        for (int i = 0; i < count; i++) {
            item.index = i;
            item.items.addElement(parseItem(reply, type));
        }
        Screen.openCardScreen(item);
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

    /**
     * Drops the shared open type, so parseItem fails until a list is parsed again.
     */
    public static void clears() {
        ntype = null;
    }
}
