/*
 * Keeps the client's chat history and turns each message into coloured display text. postMessage
 * is the entry point. It files every message in a capped general list and, by type, in a capped
 * per-type list. It sets a type bit that decides which channel tabs addChannelTabs offers, and it
 * pushes the message to an open chat dialog. Each instance builds its text in buildLabel and
 * caches the wrapped lines in layoutLines until clearLayout is called. A separate contact list
 * holds the people chatted with most recently, newest first; cinitclone builds all static state
 * and clears drops it.
 */
package game2;

import java.util.Vector;

public final class Chat {
    /**
     * Bit set tested through StringUtil.hasFlag in buildLabel; each tested value picks an icon, a
     * speaker colour or the " nói" form.
     */
    public short priority;
    /**
     * Sent with the owner's id by showDetail to fetch attached items; hasKeys reports whether
     * there are any.
     */
    public short[] keys;
    /**
     * Sent with the owner's id by showRecords to fetch attached quest records.
     */
    public short[] ids;
    public int count;
    /**
     * Items decoded from the showDetail reply, fetched once and then reused; they stay null if the
     * request fails, so the next call retries.
     */
    private Vector entries;
    /**
     * Quests decoded from the showRecords reply, cached the same way as entries.
     */
    private Vector records;
    /**
     * One bit per message type, set as messages arrive; bits 2, 3, 4, 5 and 7 make the matching
     * tab appear in addChannelTabs.
     */
    private static int filterBits;
    /**
     * Every posted message, newest at index 0, at most 20.
     */
    public static Vector chatMessages;
    private static Vector clanMessages;
    private static Vector privateMessages;
    private static Vector worldMessages;
    private static Vector allianceMessages;
    /**
     * Largest size of recentChats; cinitclone sets it to 4.
     */
    private static int maxHistory;
    /**
     * Contacts (Piece) most recently chatted with, newest first, unique by getId.
     */
    public static Vector recentChats;
    private String text;
    public byte type;
    /**
     * Stays null when the constructor is given a blank name, so system notices show no speaker.
     */
    private String sender;
    private int channel;
    private byte level;
    private String nickname;
    /**
     * Despite the name, holds the summed height of the lines kept by layoutLines.
     */
    private int textWidth;
    /**
     * Wrapped lines cached by layoutLines; null means they must be built again.
     */
    private ColorText[] lines;

    public final boolean hasKeys() {
        return this.keys != null && this.keys.length > 0;
    }

    public final boolean hasIds() {
        return this.ids != null && this.ids.length > 0;
    }

    public final boolean hasCount() {
        return this.count > 0;
    }

    private static boolean isFilterSet(int bit) {
        return (filterBits & 1 << bit) != 0;
    }

    /**
     * The tabs for values 10, 1 and 6 are always added; the others appear only once a message of
     * that type has been posted in this session (see filterBits).
     */
    public static void addChannelTabs(Vector labels, Vector values) {
        StringUtil.addTab(labels, "Chung", values, 10);
        StringUtil.addTab(labels, "T.Giới", values, 1);
        if(isFilterSet(2)) {
            StringUtil.addTab(labels, "K.Vực", values, 2);
        }

        if(isFilterSet(3)) {
            StringUtil.addTab(labels, "Quốc gia", values, 3);
        }

        if(isFilterSet(4)) {
            StringUtil.addTab(labels, "Đội", values, 4);
        }

        if(isFilterSet(5)) {
            StringUtil.addTab(labels, "PM", values, 5);
        }

        if(isFilterSet(7)) {
            StringUtil.addTab(labels, "Liên bang", values, 7);
        }

        StringUtil.addTab(labels, "System", values, 6);
    }

    /**
     * Maps a tab value to its history list; 10, 2, 4, 6 and any other value fall through to the
     * general list.
     */
    public static Vector listFor(int chatType) {
        if(chatType == 3) {
            return clanMessages;
        } else if(chatType == 5) {
            return privateMessages;
        } else if(chatType == 1) {
            return worldMessages;
        } else {
            return chatType == 7 ? allianceMessages : chatMessages;
        }
    }

    public static void postNotice(String message) {
        postNoticeTo(message, false);
    }

    /**
     * Notices are type 6 with channel -1 and a blank sender. A popup notice goes to the popup
     * board instead of the event log, so it is not logged twice.
     */
    public static void postNoticeTo(String message, boolean popup) {
        if(popup) {
            MessageBoard.addPopup(message);
            postMessage(new Chat(6, -1, "", message, (byte)0), false);
        } else {
            Chat notice = new Chat(6, -1, "", message, (byte)0);
            postMessage(notice, true);
        }

    }

    public static void post(Chat chat) {
        postMessage(chat, true);
    }

    /**
     * A null chat is ignored. The general list always gets the message; only types 3, 5, 1 and 7
     * also get their own 10-entry list.
     */
    public static void postMessage(Chat chat, boolean recordEvent) {
        if(chat != null) {
            if(recordEvent) {
                MessageBoard.addEvent(chat);
            }

            addCapped(chatMessages, 20, chat);
            filterBits |= 1 << chat.type;
            // Dialog 64 is looked up on each post, so a chat window that is not open is simply
            // skipped.
            Dialog2 chatDialog = Dialog2.find(64);
            if(chatDialog != null) {
                Dialog2.appendChat(chatDialog, chat, -1);
            }

            if(chat.type == 3) {
                addCapped(clanMessages, 10, chat);
            } else if(chat.type == 5) {
                addCapped(privateMessages, 10, chat);
            } else if(chat.type == 1) {
                addCapped(worldMessages, 10, chat);
            } else if(chat.type == 7) {
                addCapped(allianceMessages, 10, chat);
            }

        }
    }

    /**
     * Removes the item at index limit-1 until the list is shorter than limit, then puts the chat
     * at the front. With limit 10 and 10 entries, index 9 goes, the size falls to 9, and the
     * insert makes it 10 again.
     */
    private static void addCapped(Vector list, int limit, Chat chat) {
        if(list == null) {
            list = new Vector();
        }

        while(list.size() >= limit) {
            list.removeElementAt(limit - 1);
        }

        list.insertElementAt(chat, 0);
    }

    /**
     * A contact already present (same getId) is moved to the front as the stored object and the
     * call returns. Otherwise the oldest entries are dropped until there is room, and the new one
     * goes first. With maxHistory 4 the list never holds more than 4.
     */
    public static void rememberContact(Piece contact) {
        if(contact != null) {
            if(recentChats == null) {
                recentChats = new Vector();
            }

            for(int index = 0; index < recentChats.size(); ++index) {
                Piece known;
                if((known = (Piece)recentChats.elementAt(index)) != null && known.getId() == contact.getId()) {
                    recentChats.removeElementAt(index);
                    recentChats.insertElementAt(known, 0);
                    return;
                }
            }

            while(recentChats.size() > 0 && recentChats.size() >= maxHistory) {
                recentChats.removeElementAt(recentChats.size() - 1);
            }

            recentChats.insertElementAt(contact, 0);
        }
    }

    /**
     * Builds a list for a contact picker. Any stored entry with the same id is replaced in
     * recentChats itself by the given object. The contact is put at the front of the result only
     * when it was not already stored; then every stored entry follows in order.
     */
    public static Vector contactsFirst(Piece contact) {
        if(contact == null) {
            return null;
        } else {
            Vector result = new Vector();
            boolean replaced = false;

            Piece known;
            int index;
            for(index = 0; recentChats != null && index < recentChats.size(); ++index) {
                if((known = (Piece)recentChats.elementAt(index)) != null && known.getId() == contact.getId()) {
                    recentChats.removeElementAt(index);
                    recentChats.insertElementAt(contact, index);
                    replaced = true;
                }
            }

            if(!replaced) {
                result.addElement(contact);
            }

            for(index = 0; recentChats != null && index < recentChats.size(); ++index) {
                if((known = (Piece)recentChats.elementAt(index)) != null) {
                    result.addElement(known);
                }
            }

            return result;
        }
    }

    /**
     * Returns the position of the first entry with the contact's id. It also returns 0 when the
     * contact is missing or either argument is null, so 0 cannot tell "first" from "absent".
     */
    public static int indexIn(Piece contact, Vector list) {
        if(contact != null && list != null) {
            int found = 0;

            for(int index = 0; index < list.size(); ++index) {
                Piece entry;
                if((entry = (Piece)list.elementAt(index)) != null && entry.getId() == contact.getId()) {
                    found = index;
                    break;
                }
            }

            return found;
        } else {
            return 0;
        }
    }

    /**
     * Names are compared in the form mark(name) when a mark is set, else as the plain name. The
     * contact itself must match exactly, while a stored contact matches if its display name ends
     * with the given text, and the first such one wins.
     */
    public static Piece findByName(Piece contact, String name) {
        String displayName = contact.getName();
        if(!StringUtil.isEmpty(contact.getMark())) {
            displayName = contact.getMark() + "(" + contact.getName() + ")";
        }

        if(contact != null && displayName.equals(name)) {
            return contact;
        } else {
            for(int index = 0; recentChats != null && index < recentChats.size(); ++index) {
                Piece known;
                if((known = (Piece)recentChats.elementAt(index)) != null) {
                    String knownName = known.getName();
                    if(!StringUtil.isEmpty(known.getMark())) {
                        knownName = known.getMark() + "(" + known.getName() + ")";
                    }

                    if(knownName.endsWith(name)) {
                        return known;
                    }
                }
            }

            return null;
        }
    }

    /**
     * The type is narrowed to a byte; a sender that is null or only whitespace is left null.
     */
    public Chat(int type, int channel, String sender, String text, byte level) {
        this.type = (byte)type;
        this.channel = channel;
        if(sender != null && sender.trim().length() > 0) {
            this.sender = sender;
        }

        this.text = text;
        this.level = level;
    }

    public final String getText() {
        return this.text;
    }

    public final int getChannel() {
        return this.channel;
    }

    public final String getSender() {
        return this.sender;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Builds the marked-up line: a coloured channel tag, optional icons chosen from priority, the
     * speaker (nickname if set, else sender) coloured with ": ", then the raw text. A type outside
     * 1–7 gets the type-1 tag with colour 0.
     */
    public final String buildLabel() {
        String tag;
        byte chatType;
        switch(chatType = this.type) {
        case 1:
            tag = "【Thế】";
            break;
        case 2:
            tag = "【Khu】";
            break;
        case 3:
            tag = "【Quốc】";
            break;
        case 4:
            tag = "【Đội】";
            break;
        case 5:
            tag = "【Riêng】";
            break;
        case 6:
            tag = "【System】";
            break;
        case 7:
            tag = "【Liên bang】";
            break;
        default:
            tag = "【Thế】";
        }

        int color = 0;
        switch(this.type) {
        case 1:
            color = 16750848;
            break;
        case 2:
            color = 16185078;
            break;
        case 3:
            color = 16768550;
            break;
        case 4:
            color = '\uff00';
            break;
        case 5:
            color = 16751103;
            break;
        case 6:
            color = 16711680;
            break;
        case 7:
            color = 16385680;
            break;
        default:
            color = 0;
        }

        boolean highlighted = false;
        String coloredTag = ColorText.colorize(tag, color);
        String joined;
        // Only one icon is chosen; 2048 beats 1024, which beats 256 or 4096. The 256/4096 icon
        // uses the message's level as its second argument.
        if(StringUtil.hasFlag(2048, this.priority)) {
            joined = coloredTag + ColorText.iconTag(26, 1);
        } else if(StringUtil.hasFlag(1024, this.priority)) {
            joined = coloredTag + ColorText.iconTag(26, 0);
        } else if(!StringUtil.hasFlag(256, this.priority) && !StringUtil.hasFlag(4096, this.priority)) {
            joined = coloredTag;
        } else {
            joined = coloredTag + ColorText.iconTag(25, this.level);
        }

        String prefix = joined;
        if(StringUtil.hasFlag(1, this.priority)) {
            prefix = prefix + ColorText.iconTag(8, 6);
        }

        if(StringUtil.hasFlag(16, this.priority)) {
            highlighted = true;
        }

        String name = this.sender;
        if(!StringUtil.isEmpty(this.nickname)) {
            name = this.nickname;
        }

        String part;
        // With flag 2 the name is coloured and followed by " nói"; that whole part is then
        // coloured again as the speaker below.
        if(StringUtil.hasFlag(2, this.priority)) {
            joined = ColorText.colorize(name, 16776960);
            joined = joined + " nói";
            part = joined;
        } else {
            part = name;
        }

        String speaker = part;
        // With no speaker (for example, a system notice with a null sender) the text follows the
        // icons directly.
        if(!StringUtil.isEmpty(speaker)) {
            part = ColorText.colorize(speaker + ": ", highlighted?16670559:57595);
            joined = prefix + part;
            joined = joined + this.text;
            part = joined;
        } else {
            part = prefix + this.text;
        }

        String label = part;
        return label;
    }

    public final String getLabel() {
        return this.buildLabel();
    }

    public final int getTextWidth() {
        return this.textWidth;
    }

    /**
     * Wraps the label once and caches it. Heights are added line by line; a later line is nulled
     * if it would push the total past maxTotal, while the first line is always kept. With heights
     * of 12 and maxTotal 30 the totals run 12, 24, then 36 > 30, so the third line becomes null.
     * Width changes take effect only after clearLayout.
     */
    public final ColorText[] layoutLines(int maxWidth, int maxTotal) {
        if(this.lines == null) {
            this.lines = ColorText.wrap(this.buildLabel(), GameUtil.font, maxWidth);
            this.textWidth = 0;
            if(this.lines != null) {
                for(int index = 0; index < this.lines.length; ++index) {
                    ColorText line;
                    if((line = this.lines[index]) != null) {
                        int lineSize = line.getHeight();
                        if(index > 0 && this.textWidth + lineSize > maxTotal) {
                            this.lines[index] = null;
                        } else {
                            this.textWidth += lineSize;
                        }
                    }
                }
            }
        }

        return this.lines;
    }

    public final void clearLayout() {
        this.lines = null;
    }

    /**
     * Fetches the attached items once by a blocking request keyed by owner id and keys; a failed
     * send or a missing reply leaves entries null and shows nothing. It then lists the item names
     * plus one extra entry from Strings.get(4), and describes the first item.
     */
    public final void showDetail(Piece owner) {
        if(this.entries == null) {
            Packet request = PacketFactory.shortArrayPacketA(owner.getId(), this.keys);
            if(!PacketFactory.sendAndWait(request)) {
                return;
            }

            Packet response;
            if((response = PacketFactory.getCurrent()) == null) {
                return;
            }

            response.rewind();
            // The count is a signed byte, so at most 127 items are read; each decodeNew reads from
            // the same packet in order, before applyRecords reads what follows.
            byte entryCount = response.readByte();
            this.entries = new Vector();

            for(int index = 0; index < entryCount; ++index) {
                this.entries.addElement(Item2.decodeNew(response));
            }

            PacketFactory.applyRecords(response);
        }

        Vector names = new Vector();

        Item2 item;
        for(int index = 0; index < this.entries.size(); ++index) {
            if((item = (Item2)this.entries.elementAt(index)) != null) {
                names.addElement(item.name);
            }
        }

        names.addElement(Strings.get(4));
        String description = "";
        if(this.entries.size() > 0) {
            item = (Item2)this.entries.elementAt(0);
            description = item.getBaseNameLine(true) + "\n" + item.getFullText((Player2)null, -1, false);
            if(item.isMount()) {
                description = description + "\n";
                description = description + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
            }
        }

        Dialog2 dialog = Dialog2.showList(description, StringUtil.toStringArray(names), this.entries, ActionHandler.getInstance(), (byte)13, (Object)null);
        // Tags the new panel with this message's channel.
        Panel.create(dialog).columnIndex = this.channel;
    }

    /**
     * Same flow as showDetail for quest records; empty byte blocks are skipped, so fewer records
     * than the count can be kept.
     */
    public final void showRecords(Piece owner) {
        if(this.records == null) {
            Packet request = PacketFactory.shortArrayPacketB(owner.getId(), this.ids);
            if(!PacketFactory.sendAndWait(request)) {
                return;
            }

            Packet response;
            if((response = PacketFactory.getCurrent()) == null) {
                return;
            }

            response.rewind();
            byte recordCount = response.readByte();
            this.records = new Vector();

            for(int index = 0; index < recordCount; ++index) {
                byte[] data;
                if((data = response.readBytes()).length > 0) {
                    this.records.addElement(Quest2.fromBytes(data));
                }
            }
        }

        Vector names = new Vector();

        Quest2 quest;
        for(int index = 0; index < this.records.size(); ++index) {
            if((quest = (Quest2)this.records.elementAt(index)) != null) {
                names.addElement(quest.name);
            }
        }

        names.addElement(Strings.get(4));
        String description = "";
        if(this.records.size() > 0) {
            quest = (Quest2)this.records.elementAt(0);
            description = quest.getDetailText(false);
        }

        Dialog2.showList(description, StringUtil.toStringArray(names), this.records, ActionHandler.getInstance(), (byte)14, (Object)null);
    }

    /**
     * Acts only on mount items: it wraps the item in a new Pet, refreshes it with request 5 and
     * the index and use type, and opens the pet dialog only when that refresh reports success.
     */
    public static void reportMessage(Item2 item, int index) {
        if(item != null) {
            if(item.isMount()) {
                Pet pet = new Pet((byte[])null);
                pet.item = item;
                if(Pet.refreshWith(pet, 5, new Object[]{new Integer(index), new Short(item.useType)})) {
                    Dialog2.showPet(pet, (Object)null, (byte)2);
                }

            }
        }
    }

    /**
     * Rebuilds empty history lists and the contact list and sets the contact cap to 4; after
     * clears this must run again before messages are kept.
     */
    public static void cinitclone() {
        chatMessages = new Vector();
        clanMessages = new Vector();
        privateMessages = new Vector();
        worldMessages = new Vector();
        allianceMessages = new Vector();
        maxHistory = 4;
        recentChats = new Vector();
    }

    public static void clears() {
        filterBits = 0;
        chatMessages = null;
        clanMessages = null;
        privateMessages = null;
        worldMessages = null;
        allianceMessages = null;
        maxHistory = 0;
        recentChats = null;
    }

    static {
        Static.regClass(47);
        cinitclone();
    }
}
