/*
 * Models one mail and drives the client side of the mailbox: listing a page, opening, collecting,
 * returning, deleting, reporting and sending mail. fetchInbox builds light MailMessage objects
 * from a page reply. acceptMail or collectAll later fill the same object through readFrom, which
 * replaces flags and loads the body, currency amounts and card lists. Each server action goes
 * through PacketBuilder.sendAndWait and then reads the reply from PacketBuilder.getCurrentRequest.
 * After a mail is collected, returned or deleted, state flag 1 is set; isDeleted reports it,
 * acceptMail then refuses the mail and collectAll skips it.
 */
package unnamed;

import java.util.Vector;

public final class MailMessage {
    public String subject;
    /**
     * Server id sent in every per-mail request: open, collect, return, delete, report and the pet
     * reload.
     */
    public long mailId;
    /**
     * Chooses how the send action encodes the recipient: 1 parses partnerName as a number (0 if it
     * does not parse), while 2 and 3 pass it as text to different encoders; any other value sends
     * nothing.
     */
    public byte sendMode;
    private String partnerName;
    private String content;
    /**
     * Currency offered to the recipient; after a send, applyGifts subtracts these from player
     * stats 11, 12 and 13.
     */
    public int coinGift;
    public int leafGift;
    public int silverGift;
    /**
     * Currency the recipient must pay to collect; any positive fee triggers the summary and
     * affordability check in confirmFeesAndSend and keeps the mail out of collectAll.
     */
    public int coinFee;
    public int leafFee;
    public int silverFee;

    /**
     * Read state from the server: 1-3 show as new and 4-6 as read; acceptMail moves 1, 2, 3 to 4,
     * 5, 6.
     */
    private byte status;
    /**
     * Cards carried by the mail; setAttachment creates three slots on demand, while readFrom sizes
     * the array to the server's count.
     */
    public Card[] attachments;
    /**
     * Filled only by readFrom; if present, one of these is sent as the card id on collection, and
     * any present keeps the mail out of bulk collection.
     */
    public Card[] extraItems;
    /**
     * Five counters that decrementCount lowers by type code.
     */
    public int[] itemCounts;
    public String note;
    /**
     * Type bits, seeded from the mailType passed to fetchInbox and then replaced by readFrom; bits
     * 1, 2, 8, 16, 32, 64 and 128 pick wording, view and allowed actions.
     */
    private int flags;
    /**
     * Local state read only through flag 1, which setStateFlag sets and isDeleted tests.
     */
    private int stateFlags;

    public MailMessage() {
        // Created up front so decrementCount can index slots 0-4 without a null check.
        itemCounts = new int[5];
    }

    public final boolean hasFlag(int flag) {
        // True when any bit of the mask is set, so a multi-bit mask matches on either bit.
        return (flags & flag) != 0;
    }

    private void setStateFlag(boolean flag, int index) {
        // Sets flag 1 in stateFlags through Utils.setFlag, the same flag that isDeleted tests.
        stateFlags = Utils.setFlag(true, 1, stateFlags);
    }

    public final boolean isDeleted(int flag) {
        // Tests flag 1 of stateFlags, the flag setStateFlag sets.
        return Utils.hasFlag(1, stateFlags);
    }

    public final boolean setAttachment(Card item, int slot) {
        // Allocates three slots on first use; an array already sized by readFrom keeps its own
        // length.
        if (attachments == null)
            attachments = new Card[3];
        // A slot outside the current array is rejected and nothing changes.
        if (slot < 0 || slot >= attachments.length)
            return false;
        attachments[slot] = item;
        return true;
    }

    public final int indexOfAttachment(Card target) {
        if (target == null) {
            return -1;
        }
        if (attachments == null) {
            return -1;
        }
        for (int i = 0; i < attachments.length; i++) {
            // Matches by category and code rather than by identity, so a separately decoded copy
            // of the same card is found; the first match wins.
            if (attachments[i] != null
                    && attachments[i].category == target.category
                    && attachments[i].code == target.code) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasContents() {
        // Any occupied attachment slot counts; extraItems are not checked here.
        if (attachments != null && attachments.length >= 0) {
            for (int i = 0; i < attachments.length; i++) {
                if (attachments[i] != null) {
                    return true;
                }
            }
        }

        if (coinGift > 0 || leafGift > 0
                || silverGift > 0)
            return true;

        // A fee on its own also counts, so a mail that only asks for payment still reports true.
        if (coinFee > 0 || leafFee > 0
                || silverFee > 0)
            return true;

        return false;
    }

    /**
     * True when extraItems holds at least one non-null card; a null or all-null array gives false.
     */
    private boolean hasExtraItems() {
        if (extraItems != null && extraItems.length >= 0) {
            for (int i = 0; i < extraItems.length; i++) {
                if (extraItems[i] != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a readable body: the content with placeholders filled, a newline, then reward text
     * from a throwaway Quest3 loaded with this mail's leaf and silver gifts and attachments, with
     * coinGift passed to buildRewardText separately.
     */
    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Quest3.formatPlaceholders(content));

        buffer.append("\n");
        Quest3 quest = new Quest3((short) -1);
        quest.goldReward = leafGift;
        quest.silverReward = silverGift;
        quest.rewards = attachments;
        buffer.append(quest.buildRewardText(false, coinGift));

        return buffer.toString();
    }

    /**
     * Builds a fallback subject in two parts: a phrase around partnerName chosen by flag 1, then
     * flag 64, else the default, followed by a label for status. For example, flags 64 with status
     * 3 gives the return phrase and then the trade-mail label; an unknown status appends the
     * fallback label.
     */
    private String buildStatusText() {
        StringBuffer buffer = new StringBuffer();
        if (hasFlag(1)) {
            buffer.append(GameUtils.fillPlaceholder("cho [%U]", partnerName));
        } else if (hasFlag(64)) {
            buffer.append(GameUtils.fillPlaceholder("[%U] trả về", partnerName));
        } else {
            buffer.append(GameUtils.fillPlaceholder("[%U] gửi cho", partnerName));
        }

        switch (status) {
            case 1:
            case 4:
                buffer.append(TextTable.getText(86));
                break;

            case 2:
            case 5:
                buffer.append(TextTable.getText(86));
                break;

            case 3:
            case 6:
                buffer.append("Thư giao dịch");
                break;

            default:
                buffer.append("Thư chưa rõ!");
        }

        return buffer.toString();
    }

    /**
     * The deleted marker takes priority over status; a status outside 1-6 gives an empty label.
     */
    public final String getStatusLabel() {
        if (isDeleted(1))
            return "[Đã xóa ]";

        switch (status) {
            case 1:
            case 2:
            case 3:
                return "(Mới)";

            case 4:
            case 5:
            case 6:
                return "[Đã đọc]";
        }
        return "";
    }

    /**
     * Reads the body reply in fixed wire order: an ignored int, the type int, a read marker,
     * content, an ignored string, three gift ints, three fee ints, two counted card lists, then an
     * optional subject and note. Every read must stay in this order or later fields shift.
     */
    private static MailMessage readFrom(Packet p, MailMessage mail) {
        // The leading int is consumed only to keep the stream aligned.
        p.readInt();

        // A mail already flagged 1 keeps type 1; the type int is still read so later fields line
        // up.
        if (mail.hasFlag(1)) {
            p.readInt();
            mail.flags = 1;
        } else {
            mail.flags = p.readInt();
        }

        // A true marker sets state flag 1, so the mail then counts as deleted.
        if (p.readBoolean()) {
            mail.setStateFlag(true, 1);
        }
        mail.content = p.readString();
        p.readString();

        mail.coinGift = p.readInt();
        mail.leafGift = p.readInt();
        mail.silverGift = p.readInt();

        mail.coinFee = p.readInt();
        mail.leafFee = p.readInt();
        mail.silverFee = p.readInt();

        // Counts are signed bytes, so zero or a value read as negative skips the list and leaves
        // any existing array in place.
        byte total = p.readByte();

        if (total > 0) {
            mail.attachments = new Card[total];
            for (int i = 0; i < total; i++) {
                mail.attachments[i] = Card.decodePacket(p);
            }
        }

        if ((total = p.readByte()) > 0) {
            mail.extraItems = new Card[total];
            for (int i = 0; i < total; i++) {
                mail.extraItems[i] = Card.decodePacket(p);
            }
        }

        // Types 8 and 2 carry their own subject. Otherwise an empty subject is rebuilt from
        // partner and status, and an existing one is kept.
        if (mail.flags == 8 || mail.flags == 2) {
            mail.subject = p.readString();
        } else if (Utils.isEmpty(mail.subject)) {
            mail.subject = mail.buildStatusText();
        }

        // Only type 16 sends a trailing note; this is an exact comparison, not a bit test.
        if (mail.flags == 10 + 6) {
            mail.note = p.readString();
        }

        return mail;
    }

    /**
     * Applies a completed send locally: each positive gift is subtracted from the matching player
     * stat, and each non-null attachment is removed from the inventory by category and rank. The
     * gifts are applied even when the inventory is null; only the item removal is skipped.
     */
    private static void applyGifts(Player2 player, MailMessage msg) {
        if (player == null)
            return;
        if (msg == null)
            return;
        if (msg.coinGift > 0) {
            player.addStat(11, -msg.coinGift);
        }
        if (msg.leafGift > 0) {
            player.addStat(12, -msg.leafGift);
        }
        if (msg.silverGift > 0) {
            player.addStat(13, -msg.silverGift);
        }
        Inventory inventory = player.inventory;
        if (inventory == null) {
            return;
        } else {
            Card items[];
            if ((items = msg.attachments) != null
                    && items.length > 0) {
                Card c = null;
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        inventory.removeItem(items[i].category, (int) items[i].rank);
                    }
                }
            }

        }
    }

    /**
     * Requests one page of a mailbox and returns {Vector of MailMessage, Integer total}, or null
     * if the send fails or no reply packet exists. The reply holds a short total and a byte count
     * for this page, then for each mail an id, partner name, status and an optional subject.
     */
    public static final Object[] fetchInbox(int mailType, int boxType,
            int page) {
        Packet p;
        if (!PacketBuilder.sendAndWait(p = PacketBuilder.encodeSkillUse(mailType, (byte) boxType, (short) page))) {
            return null;
        }
        p = PacketBuilder.getCurrentRequest();
        if (p == null) {
            return null;
        }
        int total = p.readShort();
        byte totalMailsInPage = p.readByte();

        Vector v = new Vector();
        for (int i = 0; i < totalMailsInPage; i++) {
            MailMessage msg = new MailMessage();
            // Seeds flags with the requested type so buildStatusText and later hasFlag checks work
            // before the body is loaded.
            msg.flags = mailType;
            msg.mailId = p.readLong();
            msg.partnerName = p.readString();
            msg.status = p.readByte();
            if (p.readBoolean()) {
                msg.subject = p.readString();
            } else {
                // No subject on the wire, so one is composed from partnerName and status, both
                // already read above.
                msg.subject = msg.buildStatusText();
            }
            v.addElement(msg);
        }

        return new Object[] { v, new Integer(total) };
    }

    /**
     * Opens one mail: refuses a mail with state flag 1, fetches its body into the same object,
     * marks it read and shows it in one of three views. Returns false on null input, on refusal or
     * when a request fails.
     */
    public static final boolean acceptMail(MailMessage mail) {
        if (mail == null) {
            return false;
        }

        if (mail.isDeleted(1)) {
            MenuScreen.createHelpWindow("Thư không tồn tại!");
            return false;
        } else {
            Packet p;
            if (!PacketBuilder.sendAndWait(p = PacketBuilder.encodeLongValue(mail.mailId))) {
                return false;
            }
            p = PacketBuilder.getCurrentRequest();
            if (p == null) {
                return false;
            }

            // Type bits are captured before readFrom replaces flags, so the view is chosen by the
            // listed type, not the body's.
            boolean telleredMail = mail.hasFlag(8);
            boolean fastplayerMail = mail.hasFlag(10 + 6) && !mail.hasFlag(2);

            readFrom(p, mail);
            // Mark an unread status as its read counterpart
            switch (mail.status) {
                case 1:
                    mail.status = 4;
                    break;
                case 2:
                    mail.status = 5;
                    break;
                case 3:
                    mail.status = 6;
                    break;
            }

            // Type 8 wins over type 16; type 16 uses the summary view only when bit 2 is clear.
            if (telleredMail) {
                Quest2.showNotice(mail);
            } else if (fastplayerMail) {
                MenuScreen.populateSummary(mail);
            } else {
                MenuScreen.populateHeader(mail);
            }
            MenuScreen.dispatchTo(44, 111);
            return true;
        }
    }

    /**
     * Collects a mail after confirmation. Unless the mail has bit 8, a session check comes first.
     * Unless it has bit 64 or 128, any positive fee opens a summary and an affordability check. It
     * then picks the card to send and posts the collect request.
     */
    private static boolean confirmFeesAndSend(MailMessage msg, Card equip) {
        if (!msg.hasFlag(8) && !SessionChecker.checkSession()) {
            return false;
        } else if (msg == null) {
            return false;
        } else {

            if (!msg.hasFlag(64) && !msg.hasFlag(128)) {
                StringBuffer buffer = new StringBuffer();
                boolean hasCostInfo = false;
                // The fee line lists each positive fee in red; for example, coinFee 30 and
                // silverFee 5 give a KNB -30 segment and a Bạc -5 segment.
                if (msg.coinFee > 0 || msg.leafFee > 0 || msg.silverFee > 0) {
                    hasCostInfo = true;
                    String subLine = "";
                    int colorDefault = 0xFF0000;
                    if (msg.coinFee > 0) {
                        subLine += ColorText.colorize("KNB -" + msg.coinFee, colorDefault);
                        subLine += " ";
                    }

                    if (msg.leafFee > 0) {
                        subLine += ColorText.colorize("Lá -" + msg.leafFee, colorDefault);
                        subLine += " ";
                    }

                    if (msg.silverFee > 0) {
                        subLine += ColorText.colorize("Bạc -" + msg.silverFee, colorDefault);
                        subLine += " ";
                    }

                    if (!Utils.isEmpty(subLine)) {
                        buffer.append(GameUtils.fillPlaceholder("Trả phí: %U\n", subLine));
                    }
                }

                // Gifts are only listed when the mail carries a fee
                if (hasCostInfo) {
                    String subLine = "";
                    if (msg.coinGift > 0) {
                        subLine += "KNB +" + msg.coinGift + " ";
                    }

                    if (msg.leafGift > 0) {
                        subLine += "Lá +" + msg.leafGift + " ";
                    }

                    if (msg.silverGift > 0) {
                        subLine += "Bạc +" + msg.silverGift + " ";
                    }

                    if (!Utils.isEmpty(subLine)) {
                        buffer.append(GameUtils.fillPlaceholder("Tặng: %U\n", subLine));
                    }
                }

                // The net line is gift minus fee per currency, with zeros skipped. For example,
                // coinGift 50 and coinFee 80 give v = -30, shown as KNB -30 in red, while leafGift
                // 20 and leafFee 0 give Lá +20 in 0xFADA89.
                if (hasCostInfo) {
                    String subLine = "";
                    int v = 0;
                    if ((v = (msg.coinGift - msg.coinFee)) != 0) {
                        boolean negative = v < 0;
                        int colorDefault = (negative ? 0xFF0000 : 0xFADA89);
                        subLine += ColorText
                                .colorize("KNB"
                                        + (negative ? " " + v : " +" + v)
                                        + " ", colorDefault);
                    }

                    if ((v = (msg.leafGift - msg.leafFee)) != 0) {
                        boolean negative = v < 0;
                        int colorDefault = (negative ? 0xFF0000 : 0xFADA89);
                        subLine += ColorText.colorize("Lá"
                                + (negative ? " " + v : " +" + v)
                                + " ", colorDefault);
                    }

                    if ((v = (msg.silverGift - msg.silverFee)) != 0) {
                        boolean negative = v < 0;
                        int colorDefault = (negative ? 0xFF0000 : 0xFADA89);
                        subLine += ColorText.colorize("Bạc"
                                + (negative ? " " + v : " +" + v)
                                + " ", colorDefault);
                    }

                    if (!Utils.isEmpty(subLine)) {
                        buffer.append(GameUtils.fillPlaceholder("Tổng: %U\n", subLine));
                    }
                }

                if (hasCostInfo) {
                    byte action;
                    // A dialog result of 20 cancels. Any other result goes on to Unit.checkAfford
                    // with the three fees, and a false result stops the collection.
                    if ((action = MenuScreen.showMessageTimed(TextTable.getText(51),
                            GameUtils.fillPlaceholder("Nhận thư này phải trả phí \n%U, tiếp tục không? ",
                                    buffer.toString()),
                            6)) == 20) {
                        return false;
                    } else {
                        int cost = msg.coinFee;
                        int leaf = msg.leafFee;
                        int silver = msg.silverFee;

                        if (!Unit.checkAfford(cost, leaf, silver, false)) {
                            return false;
                        }
                    }
                }
            }

            // When the caller passes no card, the first non-null extra item is used. A mail
            // without extra items always sends card id 0, even if a card was passed.
            if (msg.hasExtraItems()) {
                if (equip == null) {
                    for (int i = 0; i < msg.extraItems.length; i++) {
                        if (msg.extraItems[i] != null) {
                            equip = msg.extraItems[i];
                            break;
                        }
                    }
                }
            } else {
                equip = null;
            }

            int cardId = (equip == null ? 0 : equip.code);
            // A type 8 mail already marked in stateFlags counts as done without another request.
            if (msg.hasFlag(8) && msg.isDeleted(1)) {
                return true;
            } else {
                Packet p;
                if (!PacketBuilder.sendAndWait(p = PacketBuilder.encodeItemSlot(msg, cardId))) {
                    return false;
                }
                p = PacketBuilder.getCurrentRequest();
                if (p == null) {
                    return false;
                }

                // Reply header and text are joined into one result window.
                MenuScreen.showResultWindow(TextTable.getText(51),
                        new StringBuffer().append(p.readHeader()).append(p.readText()).toString());

                // Marks the mail so acceptMail and collectAll treat it as gone.
                msg.setStateFlag(true, 1);
                MenuScreen.dispatchTo(44, 111);
                return true;
            }

        }
    }

    /**
     * Deletes by mailId after a session check; on success it marks the mail, runs the dispatch and
     * shows a confirmation. Returns false if the session check or the send fails.
     */
    private static boolean deleteMail(MailMessage msg) {
        if (!SessionChecker.checkSession()) {
            return false;
        } else if (msg == null) {
            return false;
        }
        // Only the send result is checked; no reply body is read.
        if (!PacketBuilder.sendAndWait(PacketBuilder.encodeLongValueC(msg.mailId))) {
            return false;
        }

        msg.setStateFlag(true, 1);
        MenuScreen.dispatchTo(44, 111);
        MenuScreen.createHelpWindow("Xóa thư thành công!");
        return true;
    }

    /**
     * Runs the mail action chosen by id against msg, with equip as the selected card where one is
     * needed. Returns true only when the action completed, and then marks ui dirty; unknown ids do
     * nothing and return false.
     */
    public static boolean handleAction(MenuScreen ui, MailMessage msg, Card equip, int id) {
        if (ui == null || msg == null) {
            return false;
        }

        boolean done = false;
        switch (id) {

            case 910: {
                if (equip == null) {
                    break;
                }

                // A pet card is reloaded from the server with the mail id and card category, and
                // the pet panel opens only if that succeeds; other cards go to tryEquip with this
                // mail. Neither path sets done.
                if (equip.isPet()) {
                    Pet p = new Pet(null);
                    p.data = equip;

                    if (Pet.reloadFrom(p, 3, new Object[] {
                            new Long(msg.mailId),
                            new Short(equip.category) })) {
                        MenuScreen.openPanel(p, ui);
                    }
                } else {
                    equip.tryEquip(msg);
                }
                break;
            }

            // Opens the player menu for the partner with mode 2 and counts as done without a
            // server call.
            case 11080:
                MenuScreen.openPlayerMenu(msg.partnerName, (byte) 2);

                done = true;
                break;

            // Both ids send the same return request for this mail.
            case 11081:
            case 11082: {
                if (!SessionChecker.checkSession()) {
                    break;
                }
                if (!PacketBuilder.sendAndWait(PacketBuilder.encodeReturnMail(msg.mailId))) {
                    break;
                }
                msg.setStateFlag(true, 1);
                MenuScreen.dispatchTo(44, 111);
                MenuScreen.createHelpWindow("Về thư thành công!");
                done = true;
                break;
            }

            case 11083: {
                done = confirmFeesAndSend(msg, equip);
                break;
            }

            case 11084: {
                done = deleteMail(msg);
                break;
            }

            case 11085: // Send the mail
            {
                if (!SessionChecker.checkSession()) {
                    break;
                } else if (msg == null) {
                    break;
                }
                byte sendType = msg.sendMode;
                // The do-while(false) block lets each failed check break out to the shared step
                // below, where Inventory.update runs only if done is set.
                do {
                    if (Utils.isEmpty(msg.partnerName)) {
                        MenuScreen.createTipWindow("Người nhận không thể trống!");
                        break;
                    }

                    StringBuffer buffer = new StringBuffer();

                    // Builds a preview of what leaves the sender: one line per attachment, then
                    // each positive gift in yellow.
                    if (msg.attachments != null && msg.attachments.length >= 0) {
                        for (int i = 0; i < msg.attachments.length; i++) {
                            if (msg.attachments[i] != null) {
                                buffer.append(GameUtils.fillPlaceholder("Đính kèm:  %U\n",
                                        msg.attachments[i].getLine()));
                            }
                        }
                    }

                    boolean needConfirm = false;
                    if (msg.coinGift > 0) {
                        buffer.append(ColorText.colorize(GameUtils.fillPlaceholder("Tặng: %U\n",
                                "KNB" + msg.coinGift), 0xFFFF00));

                    }
                    if (msg.leafGift > 0) {
                        buffer.append(ColorText.colorize(GameUtils.fillPlaceholder("Tặng: %U\n",
                                "Lá" + msg.leafGift), 0xFFFF00));
                        buffer.append("\n");
                    }

                    if (msg.silverGift > 0) {
                        buffer.append(ColorText.colorize(GameUtils.fillPlaceholder("Tặng: %U\n",
                                "Bạc" + msg.silverGift), 0xFFFF00));
                        buffer.append("\n");
                    }

                    // The warning dialog appears only when something is attached or gifted and
                    // every fee is zero or less; choosing 20 aborts the send.
                    if (!Utils.isEmpty(buffer.toString())) {

                        if (msg.coinFee <= 0 && msg.leafFee <= 0
                                && msg.silverFee <= 0) {
                            buffer.append("/cFF0000" +
                                    "Nhưng không điền phí nhận /p, có tiếp tục gửi không? ");

                            byte option;
                            if ((option = MenuScreen.showMessageTimed(TextTable.getText(57),
                                    buffer.toString(), 3)) == 20) {
                                needConfirm = true;
                            }
                        }
                    }

                    if (needConfirm) {
                        break;
                    }

                    Packet p = null;
                    // sendMode chooses the encoder; a mode outside 1-3 leaves p null and the send
                    // stops.
                    switch (sendType) {
                        case 1:
                            p = PacketBuilder.encodeItemWithId(msg, Utils.parseInt(msg.partnerName, 0));
                            break;
                        case 2:
                            p = PacketBuilder.encodeItemWithText(msg, msg.partnerName);
                            break;
                        case 3:
                            p = PacketBuilder.encodeItemWithName(msg, msg.partnerName);
                            break;
                    }

                    if (p == null || !PacketBuilder.sendAndWait(p)) {
                        break;
                    }

                    // Local stats and inventory are debited only after the server accepted the
                    // send.
                    applyGifts(AccountManager.player, msg);
                    done = true;
                    String nothing;
                    // Any positive fee adds the two follow-up hints to the success message.
                    if (msg.coinFee > 0 || msg.leafFee > 0 || msg.silverFee > 0) {
                        nothing = "Gửi thư thành công!";
                        nothing += "\n1) Sau khi giao dịch thành công, hãy vào/cffff00"
                                + "Biên nhận/Thư trả về" + "/p để kiểm tra";
                        nothing += "\n2)Nếu đối phương kẹt thư, lâu không trả lời, mi có thể vào /cffff00"
                                + "Thư giao dịch đã gửi" + "/p chủ động nhận thư ";
                    } else {
                        nothing = "Gửi thư thành công!";
                    }

                    MenuScreen.createHelpWindow(nothing);
                } while (false);
                if (done) {
                    Inventory.update(AccountManager.player, 1);
                }
                break;
            }

            case 11298: // Report the mail
            {
                do {
                    if (msg == null) {
                        break;
                    } else if (msg != null && msg.hasFlag(32)) {
                        byte option = MenuScreen
                                .showMessage(
                                        TextTable.getText(15),
                                        "Sau khi báo thư sẽ được gửi tới GM kiểm tra có vấn đề hay không, có đồng ý báo không?");
                        if (option == 20) {
                            break;
                        } else {
                            Packet p = new Packet(11051);
                            p.writeLong(msg.mailId);
                            if (PacketBuilder.sendAndWait(p)) {
                                done = true;
                                MenuScreen.createHelpWindow("Cám ơn đã báo!");
                            }
                        }
                    }
                } while (false);
                break;
            }

            case 11403:
                MenuScreen.createHelpWindow("Chức năng này tạm không hỗ trợ");
                break;

            // Same delete path as 11084.
            case 11404: {
                done = deleteMail(msg);
                break;
            }
        }
        if (done) {
            ui.markDirty();
        }

        return done;
    }

    /**
     * Lowers one counter by type code and returns its new value: 32 maps to slot 0, 8 to 1, 4 to
     * 2, 18 to 3 and 192 to 4. For example, decrementCount(192) with itemCounts[4] = 3 returns 2;
     * any other code changes nothing and returns 0.
     */
    public final int decrementCount(int pick) {
        switch (pick) {
            case 8:
                return --itemCounts[1];

            case 192:
                return --itemCounts[4];

            case 32:
                return --itemCounts[0];

            case 4:
                return --itemCounts[2];

            case 18:
                return --itemCounts[3];
        }
        return 0;
    }

    /**
     * Only codes 8 and 192 pass, and collectAll requires this before it starts.
     */
    public static boolean isSendableType(int sortIndex) {
        switch (sortIndex) {
            case 8:
            case 192:
                return true;
        }
        return false;
    }

    /**
     * Bulk collection takes a mail only if it has no fee, no extra items, and at least one
     * positive gift or attachment, so no confirmation or card choice is needed.
     */
    private boolean isCollectable() {
        if (coinFee > 0 || leafFee > 0
                || silverFee > 0) {
            return false;
        }

        if (hasExtraItems()) {
            return false;
        }

        if (coinGift > 0 || leafGift > 0
                || silverGift > 0) {
            return true;
        }

        if (attachments != null && attachments.length >= 0) {
            for (int i = 0; i < attachments.length; i++) {

                if (attachments[i] != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Collects every qualifying mail in v, a page of MailMessage objects. Each unmarked mail is
     * fetched and decoded with readFrom, then collected with card id 0 when isCollectable allows,
     * and marked. Stats 11 to 13 are sampled before and after to report the currency gained,
     * followed by the text of each collect reply.
     */
    public static void collectAll(Vector v, int sortIndex) {
        if (!SessionChecker.checkSession()) {
            return;
        }

        if (!isSendableType(sortIndex)) {
            return;
        }

        if (v == null || v.size() == 0) {
            return;
        }

        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }

        // Snapshots are taken before any request so the summary can show the difference.
        int beforeCoins = player.getStat(11);
        int beforeLeafs = player.getStat(12);
        int beforeSilvers = player.getStat(13);

        MailMessage msg;
        StringBuffer equipBuffer = new StringBuffer();
        // c numbers the progress labels and rises only on a successful collection, so c == 1
        // afterwards means nothing was collected; the read label repeats a number until a mail is
        // collected.
        int c = 1;
        try {
            for (int i = 0; i < v.size(); i++) {

                if ((msg = (MailMessage) v.elementAt(i)) == null) {
                    continue;
                }
                if (msg.isDeleted(1)) {
                    continue;
                }
                Packet p;
                PacketBuilder.label = GameUtils.fillPlaceholder("Đọc bức %U...",
                        c + "");
                if (PacketBuilder.sendAndWait(p = PacketBuilder
                        .encodeLongValue(msg.mailId))) {
                    p = PacketBuilder.getCurrentRequest();
                    if (p == null) {
                        continue;
                    }
                    readFrom(p, msg);
                    if (msg.isCollectable()) {
                        PacketBuilder.label = GameUtils.fillPlaceholder("Lấy bức thứ %U...",
                                c + "");
                        if (PacketBuilder.sendAndWait(p = PacketBuilder
                                .encodeItemSlot(msg, 0))) {
                            p = PacketBuilder.getCurrentRequest();
                            if (p == null) {
                                continue;
                            }

                            equipBuffer.append(p.readText());
                            msg.setStateFlag(true, 1);
                            c++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, shows an error and sets PacketBuilder.gameFlags to
            // flagC; mails collected before it stay marked, but no summary is shown.
            MenuScreen.createHelpWindow("Lấy thư dị thường ");
            PacketBuilder.gameFlags = PacketBuilder.flagC;
            return;
        }

        if (c == 1) {
            MenuScreen.createHelpWindow("Hiện tại mi không có thư để lấy");
            return;
        }

        String buffer = "";
        int[] values = { player.getStat(11),
                player.getStat(12), player.getStat(13) };
        int vv = 0;
        // Only positive gains are listed; for example, 100 before and 150 after gives a KNB50
        // segment.
        if ((vv = values[0] - beforeCoins) > 0) {
            buffer += ColorText.colorize("KNB" + vv, 0xFFFF00) + " ";
        }

        if ((vv = values[1] - beforeLeafs) > 0) {
            buffer += ColorText.colorize("Lá" + vv, 0x9ACAFF) + " ";
        }

        if ((vv = values[2] - beforeSilvers) > 0) {
            buffer += ColorText.colorize("Bạc" + vv, 0xC45712) + " ";
        }

        if (!Utils.isEmpty(buffer)) {
            buffer = GameUtils.fillPlaceholder("Tổng cộng lấy tiền %U\n", buffer);
        }

        // Card text from each collect reply follows the currency line, with no separator between
        // entries.
        buffer += equipBuffer.toString();

        MenuScreen.createTypedWindow(TextTable.getText(15),
                GameUtils.fillPlaceholder("Thành công lấy thư trang hiện tại \n%U",
                        buffer),
                6, true);
        MenuScreen.dispatchTo(44, 111);
    }

    /**
     * Shows the support dialog and waits for its result packet, where null means nothing was
     * submitted. The packet's type id and text are forwarded, and a confirmation appears only if
     * the send succeeds.
     */
    public static void sendSupportMail() {
        GameDialog dialog = GameDialog.createContactSupportDialog();

        Packet p;
        if ((p = GameDialog.awaitSession(dialog)) == null) {
            return;
        }
        int typeId = p.readInt();
        String content = p.readString();

        if (PacketBuilder.sendAndWait(PacketBuilder.encodeIdAndText(typeId, content))) {
            MenuScreen.createHelpWindow("Thư CS gửi thành công!");
        }
    }

    public final String getPartnerName() {
        return partnerName;
    }

    /**
     * Placeholder shown while no recipient is chosen.
     */
    public final String getDisplayName(boolean highlight) {
        if (Utils.isEmpty(partnerName)) {
            return "<Chọn người chơi>";
        }

        return partnerName;
    }

    public final void setPartnerName(String playerName) {
        this.partnerName = playerName;
    }

    public final String getContent() {
        return content;
    }

    /**
     * Placeholder shown while the body is empty.
     */
    public final String getDisplayContent(boolean highlight) {
        if (Utils.isEmpty(content)) {
            return "<Nội dung>";
        }
        return content;
    }

    public final void setContent(String message) {
        this.content = message;
    }
}
