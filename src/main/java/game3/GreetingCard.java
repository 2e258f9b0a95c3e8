/*
 * Holds a greeting card's texts, size, colour, attached item and lines, loads them from the
 * server, and opens the menus and forms used to edit it. isReady and fromItem both send a request
 * through PacketFactory and, when a response is available, pass it to readFields, which fills the
 * card in wire order. The scene and style name arrays are shared static state: cinitclone sets
 * them from the static initializer and clears sets them to null. The menus index into these
 * arrays, and their choices reach ActionDispatcher with action codes 22, 24 and 43.
 */
package game3;

import java.util.Vector;

public final class GreetingCard {
    private static String[] sceneNames;
    private static String[] styleNames;
    public String recipient;
    public String sender;
    public short width;
    public byte height;
    public String note;
    private int red;
    private int green;
    private int blue;
    /**
     * Zero means no attached item; see getItem.
     */
    private int itemId;
    public byte flagB;
    public byte flagC;
    /**
     * Set only by readFields and null until then, which getLinesText checks for.
     */
    private String[] lines;
    public short kind;
    public String title;
    public String greeting;
    public String footer;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public GreetingCard() {
        // kind -1 marks a card that has not been loaded; every text starts empty so it is non-null
        // before any packet is read.
        this.kind = -1;
        this.title = "";
        this.greeting = "";
        this.footer = "";
        this.recipient = "";
        this.sender = "";
        this.note = "";
    }

    public static String getSceneName(int n) {
        // Out-of-range indices, negatives included, give an empty string instead of throwing.
        if (n >= 0 && n < sceneNames.length) {
            return sceneNames[n];
        }
        return "";
    }

    public final Sprite getColor() {
        // Builds the sprite from the three colour components read by readFields; on a card that
        // was never loaded they are all 0.
        return Sprite.createUnit(this.red, this.green, this.blue, false);
    }

    public final Sprite getItem() {
        if (this.itemId == 0) {
            return null;
        }
        // Wraps the id in a type-4 MapObject so that its sprite-code handling creates the image.
        MapObject item = new MapObject((byte)4);
        item.setSpriteCode(this.itemId);
        return item.createSprite(false);
    }

    /**
     * Each line is followed by a newline, the last one too: the lines a and b give a, newline, b,
     * newline.
     */
    public final String getLinesText() {
        if (this.lines == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        int n = 0;
        while (n < this.lines.length) {
            stringBuffer.append(this.lines[n]);
            stringBuffer.append("\n");
            ++n;
        }
        return stringBuffer.toString();
    }

    /**
     * Reads the fields in the sender's exact order, skipping an int at the start and a byte after
     * the sender. Any exception, such as a packet that ends early, is swallowed. Fields read up to
     * that point keep their new values and the rest keep their old ones.
     */
    private static void readFields(GreetingCard card, Packet packet) {
        try {
            packet.readInt();
            card.greeting = packet.readString();
            card.kind = packet.readShort();
            card.sender = packet.readString();
            packet.readByte();
            card.width = packet.readShort();
            card.height = packet.readByte();
            card.note = packet.readString();
            card.red = packet.readInt();
            card.green = packet.readInt();
            card.blue = packet.readInt();
            card.itemId = packet.readInt();
            card.flagB = packet.readByte();
            card.flagC = packet.readByte();
            card.title = packet.readString();
            card.footer = packet.readString();
            card.recipient = packet.readString();
            // The line count is a single byte. A negative count makes the allocation throw, which
            // the catch absorbs, leaving lines unchanged.
            card.lines = new String[packet.readByte()];
            int n = 0;
            while (n < card.lines.length) {
                card.lines[n] = packet.readString();
                ++n;
            }
        }
        catch (Exception e) {}
    }

    public static void showChoices(MapObject item, GreetingCard card, Screen screen) {
        // If any argument is null, the method returns without doing anything.
        if (item == null || card == null || screen == null) return;
        Vector vector = new Vector();
        String text = "/cff0000Xem \u1ea3nh c\u1ee7a m\u00ecnh /pkh\u00f4ng thay \u0111\u1ed5i n\u1ed9i dung \u0111\u00e3 c\u00f3, mi c\u00f3 th\u1ec3 xem hi\u1ec7u \u1ee9ng thi\u1ec7p l\u01b0u l\u1ea7n tr\u01b0\u1edbc.\n/cff0000T\u1ea1o l\u1ea1i thi\u1ec7p /p c\u00f3 th\u1ec3 t\u1ea1o l\u1ea1i n\u1ed9i dung thi\u1ec7p, m\u1ed7i l\u1ea7n t\u1ea1o l\u1ea1i, n\u1ed9i dung thi\u1ec7p \u0111\u1ec1u thay \u0111\u1ed5i.";
        vector.addElement("Xem thi\u1ec7p \u0111\u00e3 c\u00f3");
        vector.addElement("T\u1ea1o l\u1ea1i thi\u1ec7p");
        vector.addElement(TextTables.getText(4));
        // The item and card travel as the window's context, so the handler for action 43 knows
        // which card the chosen option applies to; the third option is text entry 4.
        Screen.createTextWindow(text, MathUtil.toStringArray(vector), new Object[]{item, card}, ActionDispatcher.getInstance(), (byte)43, screen);
    }

    /**
     * Sends the card's kind, flagB, flagC and title, then refreshes this card from the reply.
     * Returns false, leaving the fields untouched, when sending fails or no reply packet is
     * available.
     */
    public final boolean isReady() {
        Packet request = PacketFactory.createCardRequest(this.kind, this.flagB, this.flagC, this.title);
        if (PacketFactory.sendSimple(request)) {
            Packet response = PacketFactory.getCurrentRequest();
            if (response == null) {
                return false;
            }
            GreetingCard.readFields(this, response);
            return true;
        }
        return false;
    }

    public static GreetingCard fromItem(MapObject item) {
        if (item == null) {
            return null;
        }
        // Looks the card up by the item's object id; a new card is returned only when the request
        // goes out and a reply exists.
        Packet request = PacketFactory.createItemCardRequest(item.getObjectId());
        if (PacketFactory.sendSimple(request)) {
            Packet response = PacketFactory.getCurrentRequest();
            if (response == null) {
                return null;
            }
            GreetingCard card = new GreetingCard();
            GreetingCard.readFields(card, response);
            return card;
        }
        return null;
    }

    public static void showStyleMenu(Screen screen) {
        Vector vector = new Vector();
        int n = 0;
        while (n < styleNames.length) {
            // Each list value is the style's index, so the handler for action 24 receives 0, 1 or
            // 2.
            vector.addElement(new Integer(n));
            ++n;
        }
        Screen.showListWindow(styleNames, vector, -1, ActionDispatcher.getInstance(), (byte)24, screen);
    }

    public static void openTemplates(Screen screen) {
        Achievement state = Achievement.loadCurrent();
        Achievement.showProgress(screen, state);
    }

    public static void showSceneMenu(Screen screen) {
        Vector vector = new Vector();
        int n = 0;
        while (n < sceneNames.length) {
            vector.addElement(new Integer(n));
            ++n;
        }
        Screen.showListWindow(sceneNames, vector, -1, ActionDispatcher.getInstance(), (byte)22, screen);
    }

    public final void editTitle(Screen screen) {
        ActionForm form = ActionForm.createSingleFieldForm(28, "Nh\u1eadp", "K\u00ed t\u00ean thi\u1ec7p", this.title, 50, 0);
        Packet result = ActionForm.awaitDraft(form);
        // A null draft means no input came back; the title then stays as it was and the screen is
        // not notified.
        if (result == null) {
            return;
        }
        this.title = result.readString();
        if (screen != null) {
            // Only a changed title triggers notification code 50.
            screen.notifyHandler(50);
        }
    }

    public static void cinitclone() {
        // Scene names come from one template filled with 1, 2 and 3, so getSceneName accepts
        // indices 0 to 2.
        sceneNames = new String[]{ScreenUtil.fillPlaceholder("C\u1ea3nh %U", "1"), ScreenUtil.fillPlaceholder("C\u1ea3nh %U", "2"), ScreenUtil.fillPlaceholder("C\u1ea3nh %U", "3")};
        styleNames = new String[]{"style 1", "style 2", "style 3"};
    }

    /**
     * After clearing, the menus and getSceneName throw until cinitclone runs again.
     */
    public static void clears() {
        sceneNames = null;
        styleNames = null;
    }
}
