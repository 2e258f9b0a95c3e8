package game3;

import java.util.Vector;

/**
 * Chat message and the static chat channel lists.
 *
 * <p>Channel ids: 1 world, 2 region, 3 nation, 4 team, 5 private,
 * 6 system, 7 federation.
 *
 * <p>Each message also carries {@link #priority} display flags and optional
 * lists of linked items and missions.
 */
public final class ChatMessage {
    /** Channel id (1-7). */
    public byte type;
    /** Id of the sender, -1 for system messages. */
    private int senderId;
    /** Display name of the sender; null when blank. */
    private String senderName;
    /** Raw message body. */
    private String text;
    /** Display flag bits. */
    public short priority;
    /** Cached wrapped lines of the label. */
    private ColorText[] lines;
    /** Summed size of the lines kept by {@link #layoutLines(int, int)}. */
    private int usedHeight;
    /** Icon index shown for flags 256 and 4096. */
    private byte iconIndex;
    /** Name shown instead of the sender name when set. */
    private String alias;
    /** Item ids linked to the message. */
    public short[] itemIds;
    /** Mission ids linked to the message. */
    public short[] extraIds;
    /** Count checked by {@link #hasCount()}. */
    public int count;
    /** Items loaded by {@link #openDetails(MapObject)}. */
    private Vector dmList;
    /** Missions loaded by {@link #openListDialog(MapObject)}. */
    private Vector listItems;

    static {
        // Registers the class under id 47 before the lists are created.
        Static.regClass(47);
        cinitclone();
    }

    /** Blank sender names are stored as null. */
    public ChatMessage(int type, int senderId, String senderName, String text, byte icon) {
        this.type = (byte) type;
        this.senderId = senderId;
        // A null or blank sender name leaves senderName null. buildLabel then omits the "name: "
        // part unless an alias is set.
        if (senderName != null && senderName.trim().length() > 0) {
            this.senderName = senderName;
        }
        this.text = text;
        this.iconIndex = icon;
    }

    /** True if the message links items. */
    public final boolean hasItems() {
        return this.itemIds != null && this.itemIds.length > 0;
    }

    public final boolean hasExtras() {
        return this.extraIds != null && this.extraIds.length > 0;
    }

    public final boolean hasCount() {
        return this.count > 0;
    }

    /** Original body text. */
    public final String getText() {
        return this.text;
    }

    public final int getSenderId() {
        return this.senderId;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    /** Name shown instead of the sender name, if any. */
    public final String getSenderType() {
        return this.alias;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Builds the display string: channel tag, flag icons, coloured sender name
     * and the body.
     *
     * @return formatted message with colour codes inserted
     */
    public final String buildLabel() {
        String hd;
        switch (this.type) {
            case 1:
                hd = "\u3010Th\u1ebf\u3011"; //【Thế】
                break;
            case 2:
                hd = "\u3010Khu\u3011"; //【Khu】
                break;
            case 3:
                hd = "\u3010Qu\u1ed1c\u3011"; //【Quốc】
                break;
            case 4:
                hd = "\u3010\u0110\u1ed9i\u3011"; //【Đội】
                break;
            case 5:
                hd = "\u3010Ri\u00eang\u3011"; //【Riêng】
                break;
            case 6:
                hd = "\u3010System\u3011"; //【System】
                break;
            case 7:
                hd = "\u3010Li\u00ean bang\u3011"; //【Liên bang】
                break;
            default:
                hd = "\u3010Th\u1ebf\u3011"; //【Thế】
                break;
        }
        int typeColor = 0;
        switch (this.type) {
            case 1:
                typeColor = 0xFF9900;
                break;
            case 2:
                typeColor = 0xF6F6F6;
                break;
            case 3:
                typeColor = 0xFFDE26;
                break;
            case 4:
                typeColor = 0x00FF00;
                break;
            case 5:
                typeColor = 0xFF99FF;
                break;
            case 6:
                typeColor = 0xFF0000;
                break;
            case 7:
                typeColor = 0xFA0690;
                break;
        }
        String label = ColorText.colorize(hd, typeColor);
        // Only one badge icon is added. Flag 2048 takes precedence over 1024, and 1024 over 256
        // and 4096.
        if (MathUtil.hasBit(2048, this.priority)) {
            label = label + ColorText.icon(26, 1);
        } else if (MathUtil.hasBit(1024, this.priority)) {
            label = label + ColorText.icon(26, 0);
        } else if (MathUtil.hasBit(256, this.priority) || MathUtil.hasBit(4096, this.priority)) {
            label = label + ColorText.icon(25, this.iconIndex);
        }
        if (MathUtil.hasBit(1, this.priority)) {
            label = label + ColorText.icon(8, 6);
        }
        int colorKey = 0;
        if (MathUtil.hasBit(SUPER_LINK, this.priority)) {
            colorKey = 1;
        }
        String who = this.senderName;
        // A non-empty alias replaces the sender name in the label.
        if (!MathUtil.isEmpty(this.alias)) {
            who = this.alias;
        }
        if (MathUtil.hasBit(2, this.priority)) {
            // With flag 2 the name is wrapped in yellow and followed by " nói". The outer colour
            // from the next step still applies to the whole string.
            who = ColorText.colorize(who, 0xFFFF00) + " n\u00f3i";
        }
        if (!MathUtil.isEmpty(who)) {
            label = label + ColorText.colorize(who + ": ", colorKey == 1 ? 0xFE5F5F : 0xE0FB);
        }
        return label + this.text;
    }

    /**
     * @return the same text as {@link #buildLabel()}
     */
    public final String getDisplayText() {
        return buildLabel();
    }

    /** Summed height of the lines kept by the last layout. */
    public final int getUsedHeight() {
        return this.usedHeight;
    }

    /**
     * Wraps the label into lines and caches them. Lines after the first that
     * would push the summed size past {@code mmh} are dropped.
     *
     * @param lw wrap width
     * @param mmh upper bound for the summed size of the kept lines
     * @return the wrapped lines, dropped ones null
     */
    public final ColorText[] layoutLines(int lw, int mmh) {
        // Lines are built once and reused. Call clearLines after anything that changes the label
        // or the wrap width.
        if (this.lines == null) {
            this.lines = ColorText.wrap(buildLabel(), ScreenUtil.smallFont, lw);
            this.usedHeight = 0;
            if (this.lines != null) {
                for (int i = 0; i < this.lines.length; i++) {
                    ColorText cl = this.lines[i];
                    if (cl != null) {
                        int h = cl.getHeight();
                        // The first line is always kept, even when it alone exceeds mmh. Later
                        // lines are nulled, not removed, so callers must skip null entries.
                        if (i > 0 && this.usedHeight + h > mmh) {
                            this.lines[i] = null;
                        } else {
                            this.usedHeight += h;
                        }
                    }
                }
            }
        }
        return this.lines;
    }

    /** Drops the cached lines. */
    public final void clearLines() {
        this.lines = null;
    }

    /**
     * Loads the linked items from the server on first use, then opens a
     * window listing them with the first item's description.
     *
     * @param ui object whose id is sent with the request
     */
    public final void openDetails(MapObject ui) {
        // The request is sent only once. A failed send or a null reply leaves dmList null, so the
        // next call retries.
        if (this.dmList == null) {
            Packet pk = PacketFactory.newStatsRequest(ui.getObjectId(), this.itemIds);
            if (!PacketFactory.sendSimple(pk)) {
                return;
            }
            Packet r = PacketFactory.getCurrentRequest();
            if (r == null) {
                return;
            }
            r.rewind();
            byte cols = r.readByte();
            this.dmList = new Vector();
            // The count byte from the reply sets how many items are parsed.
            for (int i = 0; i < cols; i++) {
                this.dmList.addElement(Item3.parsePacket(r));
            }
            PacketFactory.readTableUpdate(r);
        }
        Vector btn = new Vector();
        for (int i = 0; i < dmList.size(); i++) {
            Item3 it = (Item3) dmList.elementAt(i);
            if (it != null) {
                btn.addElement(it.name);
            }
        }
        // The last option comes from text table entry 4, after one entry per item.
        btn.addElement(TextTables.getText(4));
        String[] opt = MathUtil.toStringArray(btn);
        String it = EMPTY;
        if (dmList.size() > 0) {
            Item3 gi = (Item3) dmList.elementAt(0);
            it = gi.getBaseText(true) + "\n" + gi.getFullDescription((Player2) null, -1, false);
            if (gi.isMountItem()) {
                it = it + "\n" + ColorText.colorize("(Nh\u1ea5n l\u1ef1a ch\u1ecdn xem chi ti\u1ebft)", 0xFFFF00);
            }
        }
        Screen dlg = Screen.createTextWindow(it, opt, dmList, ActionDispatcher.getInstance(), (byte) 13, null);
        // Links the window to the sender's id.
        PageBrowser.create(dlg).pageSize = senderId;
    }

    /**
     * Loads the linked missions from the server on first use, then opens a
     * window listing them with the first mission's details.
     *
     * @param ui object whose id is sent with the request
     */
    public final void openListDialog(MapObject ui) {
        // Like openDetails, a failed request leaves listItems null so the next call retries.
        if (this.listItems == null) {
            Packet pk = PacketFactory.newUpdateStatsRequest(ui.getObjectId(), this.extraIds);
            if (!PacketFactory.sendSimple(pk)) {
                return;
            }
            Packet r = PacketFactory.getCurrentRequest();
            if (r == null) {
                return;
            }
            r.rewind();
            byte cols = r.readByte();
            this.listItems = new Vector();
            for (int i = 0; i < cols; i++) {
                byte[] b = r.readBytes();
                // empty entries are skipped
                if (b.length > 0) {
                    this.listItems.addElement(Mission.parse(b));
                }
            }
        }
        Vector btn = new Vector();
        for (int i = 0; i < listItems.size(); i++) {
            Mission m = (Mission) listItems.elementAt(i);
            if (m != null) {
                btn.addElement(m.title);
            }
        }
        btn.addElement(TextTables.getText(4));
        String[] opt = MathUtil.toStringArray(btn);
        String it = EMPTY;
        if (listItems.size() > 0) {
            it = ((Mission) listItems.elementAt(0)).getDetailText(false);
        }
        Screen.createTextWindow(it, opt, listItems, ActionDispatcher.getInstance(), (byte) 14, null);
    }

    /** Opens the pet screen for a mount item; other items are ignored. */
    public static void showCard(Item3 it, int idx) {
        if (it == null) {
            return;
        }
        if (!it.isMountItem()) {
            return;
        }
        Pet pet = new Pet(null);
        pet.itemData = it;
        // The pet screen opens only if activateWith accepts the index and the item's use type.
        if (Pet.activateWith(pet, 5, new Object[]{new Integer(idx), new Short(it.useType)})) {
            Screen.openPetDialog(pet, null, (byte) 2);
        }
    }

    public static void cinitclone() {
        // Creates empty lists. clears() sets them to null, so this must run again before messages
        // are added.
        mainList = new Vector();
        nationList = new Vector();
        privateList = new Vector();
        worldList = new Vector();
        allianceList = new Vector();
        maxRecent = 4;
        recentItems = new Vector();
    }

    /** Capacity of the main list. */
    private static final int MAX_CHAT = 20;
    /** Capacity of each channel list. */
    private static final int MAX_CHAT_CHANNEL = 10;
    /** Priority flag that selects the second sender name colour. */
    public static final short SUPER_LINK = 0x10;
    private static final String EMPTY = "";

    /** All messages, newest first. */
    public static Vector mainList;
    /** Messages of channel 3. */
    private static Vector nationList;
    /** Messages of channel 5. */
    private static Vector privateList;
    /** Messages of channel 1. */
    private static Vector worldList;
    /** Messages of channel 7. */
    private static Vector allianceList;
    /** Capacity of {@link #recentItems}. */
    private static int maxRecent;
    /** Recent chat partners, newest first. */
    public static Vector recentItems;
    /** Bit {@code 1 << type} is set once a message of that channel was added. */
    private static int enabledBits;

    /** True if a message of channel {@code t} has been added. */
    private static boolean isEnabled(int t) {
        // Channel ids 1 to 7 map to bits 1 to 7. Bit 0 is never set by addMessage.
        return (enabledBits & (1 << t)) != 0;
    }

    /**
     * Adds the options of the available channels to {@code v} and their ids to
     * {@code ids}.
     */
    public static void addChannels(Vector v, Vector ids) {
        // General and world channels are always listed, as is System at the end. The others appear
        // only after a message of that channel has arrived.
        MathUtil.addOption(v, "Chung", ids, 10);
        MathUtil.addOption(v, "T.Gi\u1edbi", ids, 1);
        if (isEnabled(2)) {
            MathUtil.addOption(v, "K.V\u1ef1c", ids, 2);
        }
        if (isEnabled(3)) {
            MathUtil.addOption(v, "Qu\u1ed1c gia", ids, 3);
        }
        if (isEnabled(4)) {
            MathUtil.addOption(v, "\u0110\u1ed9i", ids, 4);
        }
        if (isEnabled(5)) {
            MathUtil.addOption(v, "PM", ids, 5);
        }
        if (isEnabled(7)) {
            MathUtil.addOption(v, "Li\u00ean bang", ids, 7);
        }
        MathUtil.addOption(v, "System", ids, 6);
    }

    /** Message list of a channel; channels without their own list use the main list. */
    public static Vector listFor(int t) {
        if (t == 3) {
            return nationList;
        }
        if (t == 5) {
            return privateList;
        }
        if (t == 1) {
            return worldList;
        }
        if (t == 7) {
            return allianceList;
        }
        return mainList;
    }

    /** Adds a system message and posts it to the message board. */
    public static void addSystemNote(String content) {
        addSystemMessage(content, false);
    }

    /**
     * Adds a system message. With {@code show} the text goes to a message
     * board dialog instead of being posted as an event.
     */
    public static void addSystemMessage(String content, boolean show) {
        if (show) {
            MessageBoard.addDialog(content);
            // With show the message goes to the dialog and not to the event feed. Either way it is
            // stored in the lists.
            addMessage(new ChatMessage(6, -1, "", content, (byte) 0), false);
            return;
        }
        ChatMessage msm = new ChatMessage(6, -1, "", content, (byte) 0);
        addMessage(msm, true);
    }

    /** Adds a message and posts it to the message board. */
    public static void add(ChatMessage msm) {
        addMessage(msm, true);
    }

    /**
     * Stores the message in the main list and its channel list, marks its
     * channel as used and passes it to an open chat window.
     */
    public static void addMessage(ChatMessage msm, boolean scroll) {
        if (msm == null) {
            return;
        }
        if (scroll) {
            MessageBoard.addEvent(msm);
        }
        insertCapped(mainList, MAX_CHAT, msm);
        // Marks the channel so addChannels offers it from now on.
        enabledBits |= 1 << msm.type;
        Screen cb = Screen.findWindow(64);
        if (cb != null) {
            Screen.openFilteredList(cb, msm, -1);
        }
        if (msm.type == 3) {
            insertCapped(nationList, MAX_CHAT_CHANNEL, msm);
        } else if (msm.type == 5) {
            insertCapped(privateList, MAX_CHAT_CHANNEL, msm);
        } else if (msm.type == 1) {
            insertCapped(worldList, MAX_CHAT_CHANNEL, msm);
        } else if (msm.type == 7) {
            insertCapped(allianceList, MAX_CHAT_CHANNEL, msm);
        }
    }

    /** Inserts the message at the front after trimming the list below {@code max}. */
    private static void insertCapped(Vector list, int max, ChatMessage msm) {
        // A new Vector made here is not stored anywhere, so after clears() the message is silently
        // dropped.
        if (list == null) {
            list = new Vector();
        }
        // Trims from index max - 1 so the list holds max - 1 entries before the insert. With max
        // 20 it holds at most 20 afterward.
        while (list.size() >= max) {
            list.removeElementAt(max - 1);
        }
        list.insertElementAt(msm, 0);
    }

    /**
     * Puts the object at the front of the recent list, moving an entry with
     * the same id there instead of adding a new one.
     */
    public static void addRecent(MapObject it) {
        if (it == null) {
            return;
        }
        if (recentItems == null) {
            recentItems = new Vector();
        }
        // Move an existing entry to the front
        for (int i = 0; i < recentItems.size(); i++) {
            MapObject rec = (MapObject) recentItems.elementAt(i);
            if (rec != null && rec.getObjectId() == it.getObjectId()) {
                recentItems.removeElementAt(i);
                // A repeated id keeps the old object, moved to the front without being replaced.
                recentItems.insertElementAt(rec, 0);
                return;
            }
        }
        // Remove last while at capacity
        while (recentItems.size() > 0 && recentItems.size() >= maxRecent) {
            recentItems.removeElementAt(recentItems.size() - 1);
        }
        recentItems.insertElementAt(it, 0);
    }

    /**
     * Returns the given object followed by the recent list. An entry with the
     * same id is replaced by it in place instead of being put first.
     */
    public static Vector recentFor(MapObject it) {
        if (it == null) {
            return null;
        }
        Vector r = new Vector();
        boolean found = false;
        for (int i = 0; recentItems != null && i < recentItems.size(); i++) {
            MapObject rec = (MapObject) recentItems.elementAt(i);
            // Every entry with a matching id is replaced in place by the given object, and the
            // recent list is changed as a side effect.
            if (rec != null && rec.getObjectId() == it.getObjectId()) {
                found = true;
                recentItems.removeElementAt(i);
                recentItems.insertElementAt(it, i);
            }
        }
        // The given object is put first only when it was not already in the recent list.
        if (!found) {
            r.addElement(it);
        }
        for (int i = 0; recentItems != null && i < recentItems.size(); i++) {
            MapObject rec = (MapObject) recentItems.elementAt(i);
            if (rec != null) {
                r.addElement(rec);
            }
        }
        return r;
    }

    /**
     * Locate object's index in the vector, defaulting to 0.
     */
    public static int indexOf(MapObject it, Vector v) {
        if (it == null || v == null) {
            // 0 is also returned when there is no match, so callers cannot tell a miss from the
            // first index.
            return 0;
        }
        int ids = 0;
        for (int i = 0; i < v.size(); i++) {
            MapObject so = (MapObject) v.elementAt(i);
            if (so != null && so.getObjectId() == it.getObjectId()) {
                ids = i;
                break;
            }
        }
        return ids;
    }

    /**
     * Find object by display name "Title(Name)" match.
     */
    public static MapObject findByName(MapObject self, String localNameAndTitle) {
        // self is used before the null test below, so it must not be null.
        String display = self.getName();
        if (!MathUtil.isEmpty(self.getTitle())) {
            display = self.getTitle() + "(" + self.getName() + ")";
        }
        if (self != null && display.equals(localNameAndTitle)) {
            return self;
        }
        for (int i = 0; recentItems != null && i < recentItems.size(); i++) {
            MapObject it = (MapObject) recentItems.elementAt(i);
            if (it != null) {
                display = it.getName();
                if (!MathUtil.isEmpty(it.getTitle())) {
                    display = it.getTitle() + "(" + it.getName() + ")";
                }
                // Recent entries match by suffix, but self needs an exact match, so a short name
                // can match a longer display name.
                if (display.endsWith(localNameAndTitle)) {
                    return it;
                }
            }
        }
        return null;
    }

    /** Reset all message channels (mainList to null etc.). */
    public static void clears() {
        enabledBits = 0;
        mainList = null;
        nationList = null;
        privateList = null;
        worldList = null;
        allianceList = null;
        maxRecent = 0;
        recentItems = null;
    }
}
