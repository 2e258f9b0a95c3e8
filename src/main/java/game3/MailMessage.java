/*
 * Models one in-game mail and drives the client side of the mail box: listing, reading, claiming,
 * sending, returning, deleting and reporting. loadMailList builds light MailMessage headers from a
 * page reply. claimMail or collectAll then fill the rest through parseMail. handleAction maps menu
 * action ids onto the network steps. Every network step builds a packet with PacketFactory, calls
 * sendSimple, and only then reads the reply from PacketFactory.getCurrentRequest, so the reply
 * must be read right after its own send. Instances share state through flags (the mail kind, from
 * the list type or the reply) and stateBits, where bit 1 marks the mail as deleted or already
 * taken.
 */
package game3;

import java.util.Vector;

public final class MailMessage {

    /**
     * Server id of the mail; claim, delete, return, report and the pet activation in action 910
     * all send it.
     */
    public long mailId;

    private String recipient;

    /**
     * Currency gifts carried by the mail; on send, applyRewards subtracts them from the sender's
     * stats 11, 12 and 13, and on read they are shown as rewards.
     */
    public int knbGift, leafGift, silverGift;

    /**
     * Currency fees the receiver must pay; when any is positive, confirmAndSend shows a breakdown
     * and checks the cost before claiming.
     */
    public int knbFee, leafFee, silverFee;

    private String content;

    /**
     * Items kept apart from attachments; when present, confirmAndSend sends one item's code, and
     * hasClaimableReward refuses mail that has any.
     */
    public Item3[] items;

    /**
     * Five slots that decrementCounter indexes by mail type.
     */
    public int[] counters;

    /**
     * Status 1 to 3 marks unread mail and 4 to 6 the read mail of the same kind; claimMail moves a
     * mail up by 3.
     */
    private byte status;

    public String title;

    /**
     * Created with three slots by setAttachment, or replaced by parseMail with an array sized from
     * the reply.
     */
    public Item3[] attachments;

    /**
     * Chooses which request action 11085 builds for a new mail: 1, 2 or 3, and any other value
     * sends nothing.
     */
    public byte sendMode;

    public String note;

    /**
     * Mail kind, set to the list type in loadMailList and overwritten by parseMail; the code tests
     * the bits 1, 2, 8, 16, 32, 64 and 128.
     */
    private int flags;

    private int stateBits; // 1=deleted

    public MailMessage() {
        // Allocated here so that decrementCounter never meets a null array.
        this.counters = new int[5];
    }

    /**
     * True when the flags share any bit with the given mask, so a mask of several bits matches if
     * one of them is set.
     */
    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    private void setStateFlag(boolean enable, int bit) {
        this.stateBits = MathUtil.setBit(true, 1, this.stateBits);
    }

    public final boolean hasStateFlag(int bit) {
        return MathUtil.hasBit(1, this.stateBits);
    }

    /**
     * Accepts slots 0 to length-1, which is 0 to 2 for the array created here. For example, slot 3
     * on a new mail returns false and stores nothing, and a null item clears the slot.
     */
    public final boolean setAttachment(Item3 item, int slot) {
        if (this.attachments == null) {
            this.attachments = new Item3[3];
        }
        if (slot < 0 || slot >= this.attachments.length) {
            return false;
        }
        this.attachments[slot] = item;
        return true;
    }

    /**
     * Matches by useType and code rather than by identity and returns the first matching slot. It
     * returns -1 for a null item, a missing array or no match.
     */
    public final int indexOfAttachment(Item3 item) {
        if (item == null) {
            return -1;
        }
        if (this.attachments == null) {
            return -1;
        }
        for (int i = 0; i < this.attachments.length; i++) {
            if (this.attachments[i] != null) {
                if (this.attachments[i].useType == item.useType
                        && this.attachments[i].code == item.code) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True when any attachment slot holds an item or any gift or fee is positive, so a mail that
     * only asks a fee also counts.
     */
    public final boolean hasAttachmentOrGift() {
        if (this.attachments != null && this.attachments.length >= 0) {
            for (int i = 0; i < this.attachments.length; i++) {
                if (this.attachments[i] != null) {
                    return true;
                }
            }
        }
        if (this.knbGift > 0 || this.leafGift > 0 || this.silverGift > 0 || this.knbFee > 0 || this.leafFee > 0 || this.silverFee > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the items array exists and holds at least one non-null entry.
     */
    private boolean hasItems() {
        if (this.items != null && this.items.length >= 0) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the localized content first, then reward text from a throwaway Mission with id -1. That
     * Mission takes the leaf gift as its coin reward, the silver gift and the attachments, and the
     * KNB gift is passed to getRewardText.
     */
    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Mission.localize(this.content));
        buffer.append("\n");
        Mission dummy = new Mission((short) -1);
        dummy.coinReward = this.leafGift;
        dummy.silverReward = this.silverGift;
        dummy.rewards = this.attachments;
        buffer.append(dummy.getRewardText(false, this.knbGift));
        return buffer.toString();
    }

    /**
     * Builds a fallback title from a direction phrase around the recipient and a kind text chosen
     * by status. Flag 1 gives "cho", flag 64 "trả về", and anything else "gửi cho". Unread and
     * read statuses of one kind map to the same text.
     */
    private String buildHeader() {
        StringBuffer buffer = new StringBuffer();
        if (hasFlag(1)) {
            buffer.append(ScreenUtil.fillPlaceholder("cho [%U]", this.recipient));
        } else if (hasFlag(64)) {
            buffer.append(ScreenUtil.fillPlaceholder("[%U] trả về", this.recipient));
        } else {
            buffer.append(ScreenUtil.fillPlaceholder("[%U] gửi cho", this.recipient));
        }
        switch (this.status) {
            case 1:
            case 4:
                buffer.append(TextTables.getText(86));
                break;
            case 2:
            case 5:
                buffer.append(TextTables.getText(86));
                break;
            case 3:
            case 6:
                buffer.append("Thư giao dịch");
                break;
            default:
                buffer.append("Thư chưa rõ!");
                break;
        }
        return buffer.toString();
    }

    /**
     * The deleted state outranks any status; a status outside 1 to 6 gives an empty label.
     */
    public final String getStatusLabel() {
        if (hasStateFlag(1)) {
            return "[Đã xóa ]";
        }
        switch (this.status) {
            case 1:
                return "(Mới)";
            case 2:
                return "(Mới)";
            case 3:
                return "(Mới)";
            case 4:
                return "[Đã đọc]";
            case 5:
                return "[Đã đọc]";
            case 6:
                return "[Đã đọc]";
            default:
                return "";
        }
    }

    /**
     * Reads a full mail reply into an existing mail. The fixed read order must match the reply
     * layout, or every later field is misread: an unused int, flags, the deleted flag, content, an
     * unused string, the three gifts, the three fees, counted attachments, counted items, then
     * optional title and note.
     */
    private static MailMessage parseMail(Packet packet, MailMessage mail) {
        packet.readInt();
        // A mail already flagged 1 reads and drops the reply's flags and keeps kind 1.
        if (mail.hasFlag(1)) {
            packet.readInt();
            mail.flags = 1;
        } else {
            mail.flags = packet.readInt();
        }
        if (packet.readBoolean()) {
            mail.setStateFlag(true, 1);
        }
        mail.content = packet.readString();
        packet.readString();
        mail.knbGift = packet.readInt();
        mail.leafGift = packet.readInt();
        mail.silverGift = packet.readInt();
        mail.knbFee = packet.readInt();
        mail.leafFee = packet.readInt();
        mail.silverFee = packet.readInt();
        // The counts are signed bytes. A count of zero or less leaves any earlier array on the
        // mail unchanged rather than clearing it.
        byte numAttach = packet.readByte();
        if (numAttach > 0) {
            mail.attachments = new Item3[numAttach];
            for (int i = 0; i < numAttach; i++) {
                mail.attachments[i] = Item3.fromPacket(packet);
            }
        }
        byte numItems = packet.readByte();
        if (numItems > 0) {
            mail.items = new Item3[numItems];
            for (int i = 0; i < numItems; i++) {
                mail.items[i] = Item3.fromPacket(packet);
            }
        }
        // Compares for equality, not bits: flags 10 reads no title. Other kinds rebuild the title
        // only when it is empty, so a title from the list is kept.
        if (mail.flags == 8 || mail.flags == 2) {
            mail.title = packet.readString();
        } else if (MathUtil.isEmpty(mail.title)) {
            mail.title = mail.buildHeader();
        }
        // The note is present in the reply only when flags is exactly 16.
        if (mail.flags == 16) {
            mail.note = packet.readString();
        }
        return mail;
    }

    /**
     * Charges the sender after a successful send by subtracting the gifts from stats 11, 12 and
     * 13. Each attachment leaves the inventory by useType and grade. A null player, mail
     * or inventory does nothing past that point.
     */
    private static void applyRewards(Player4 player, MailMessage mail) {
        if (player == null) {
            return;
        }
        if (mail == null) {
            return;
        }
        if (mail.knbGift > 0) {
            player.setStat(11, -mail.knbGift);
        }
        if (mail.leafGift > 0) {
            player.setStat(12, -mail.leafGift);
        }
        if (mail.silverGift > 0) {
            player.setStat(13, -mail.silverGift);
        }
        // The gifts are already charged when the inventory is missing; only the attachment removal
        // is skipped.
        Inventory inv = player.inventory;
        if (inv == null) {
            return;
        }
        Item3[] items = mail.attachments;
        if (items == null || items.length <= 0) {
            return;
        }
        Item3 item = null;
        for (int i = 0; i < items.length; i++) {
            if ((item = items[i]) != null) {
                // Passes the grade negated, so an attachment of grade 5 gives addItem(useType,
                // -5).
                inv.addItem(item.useType, -(int) item.grade);
            }
        }
    }

    /**
     * Requests one page of mail headers and returns {Vector of MailMessage, Integer result code},
     * or null when the send fails or no reply comes. For each mail the reply holds id, recipient,
     * status, a title flag and an optional title. The page is cast to byte and the page size to
     * short.
     */
    public static final Object[] loadMailList(int mailType, int page, int pageSize) {
        Packet responseInner;
        Packet basis = PacketFactory.buildSkillRequest(mailType, (byte) page, (short) pageSize);
        if (!PacketFactory.sendSimple(basis)) {
            return null;
        }
        if ((responseInner = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }
        short resultCode = responseInner.readShort();
        byte mailCount = responseInner.readByte();
        Vector collected = new Vector<>();
        for (int i = 0; i < mailCount; i++) {
            MailMessage entry = new MailMessage();
            // Set before buildHeader runs, so a fallback title uses the direction phrase of this
            // list type.
            entry.flags = mailType;
            entry.mailId = responseInner.readLong();
            entry.recipient = responseInner.readString();
            entry.status = responseInner.readByte();
            boolean hasTitle = responseInner.readBoolean();
            if (hasTitle) {
                entry.title = responseInner.readString();
            } else {
                entry.title = entry.buildHeader();
            }
            collected.addElement(entry);
        }
        return new Object[]{collected, new Integer(resultCode)};
    }

    /**
     * Reads one mail in full and opens the view that suits its kind; it returns false for null,
     * deleted mail, a failed send or no reply. On success it marks the mail read and refreshes the
     * mail window.
     */
    public static final boolean claimMail(MailMessage mail) {
        if (mail == null) {
            return false;
        }
        if (mail.hasStateFlag(1)) {
            Screen.createErrorWindow("Thư không tồn tại!");
            return false;
        }
        Packet request = PacketFactory.buildTimeRequest(mail.mailId);
        if (!PacketFactory.sendSimple(request)) {
            return false;
        }
        Packet response;
        if ((response = PacketFactory.getCurrentRequest()) == null) {
            return false;
        }
        boolean hasTitle = false;
        // Both kind checks are taken before parseMail, because parseMail overwrites flags from the
        // reply.
        hasTitle = mail.hasFlag(8);
        boolean isGmMechantMail = false;
        isGmMechantMail = (mail.hasFlag(16) && !mail.hasFlag(2));
        parseMail(response, mail);
        // Unread 1, 2 and 3 become 4, 5 and 6; read or unknown statuses stay as they are.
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
        if (hasTitle) {
            Quest2.showNotice(mail);
        } else if (isGmMechantMail) {
            Screen.showSummary(mail);
        } else {
            Screen.fillMessageView(mail);
        }
        // The same window refresh (44, 111) follows every change to the mail list in this class.
        Screen.notifyWindow(44, 111);
        return true;
    }

    /**
     * Claims a received mail (action 11083). Unless flag 64 or 128 is set, a mail with any fee
     * first gets a breakdown dialog and a cost check. It then sends the claim with the chosen item
     * code, shows the reply text, and marks the mail taken.
     */
    private static boolean confirmAndSend(MailMessage mail, Item3 selected) {
        // The connection readiness check is skipped for mail with flag 8.
        if (!mail.hasFlag(8) && !ConnectCheck.checkReady()) {
            return false;
        }
        if (mail == null) {
            return false;
        }
        if (mail.hasFlag(64) || mail.hasFlag(128)) {
            ;
        } else {
            StringBuffer breakdown = new StringBuffer();
            boolean showNames = false;
            if (mail.knbFee > 0 || mail.leafFee > 0 || mail.silverFee > 0) {
                showNames = true;
            }
            if (showNames) {
                String names = "";
                String fullRow = "";
                if (mail.knbFee > 0) {
                    names = names + ColorText.colorize("KNB -" + mail.knbFee, 0xff0000) + " ";
                }
                if (mail.leafFee > 0) {
                    names = names + ColorText.colorize("Lá -" + mail.leafFee, 0xff0000) + " ";
                }
                if (mail.silverFee > 0) {
                    names = names + ColorText.colorize("Bạc -" + mail.silverFee, 0xff0000) + " ";
                }
                if (!MathUtil.isEmpty(names)) {
                    breakdown.append(ScreenUtil.fillPlaceholder("Trả phí: %U\n", names));
                }
                String names2 = "";
                if (mail.knbGift > 0) {
                    names2 = names2 + "KNB +" + mail.knbGift + " ";
                }
                if (mail.leafGift > 0) {
                    names2 = names2 + "Lá +" + mail.leafGift + " ";
                }
                if (mail.silverGift > 0) {
                    names2 = names2 + "Bạc +" + mail.silverGift + " ";
                }
                if (!MathUtil.isEmpty(names2)) {
                    breakdown.append(ScreenUtil.fillPlaceholder("Tặng: %U\n", names2));
                }
                boolean isNeg = false;
                int diff = 0;
                String title;
                // Each currency shows gift minus fee. For example, knbGift 5 and knbFee 20 give
                // diff -15 and the red text "KNB -15". knbGift 20 and knbFee 5 give "KNB +15" in
                // 0xfada89, and a zero difference is left out.
                diff = mail.knbGift - mail.knbFee;
                if (diff != 0) {
                    isNeg = diff < 0;
                    title = "KNB" + (isNeg ? " " + diff : " +" + diff) + " ";
                    String row2 = ColorText.colorize(title, isNeg ? 0xff0000 : 0xfada89);
                    fullRow = fullRow + row2;
                }
                diff = mail.leafGift - mail.leafFee;
                if (diff != 0) {
                    isNeg = diff < 0;
                    title = "Lá" + (isNeg ? " " + diff : " +" + diff) + " ";
                    String row2 = ColorText.colorize(title, isNeg ? 0xff0000 : 0xfada89);
                    fullRow = fullRow + row2;
                }
                diff = mail.silverGift - mail.silverFee;
                if (diff != 0) {
                    isNeg = diff < 0;
                    title = "Bạc" + (isNeg ? " " + diff : " +" + diff) + " ";
                    String row2 = ColorText.colorize(title, isNeg ? 0xff0000 : 0xfada89);
                    fullRow = fullRow + row2;
                }
                if (!MathUtil.isEmpty(fullRow)) {
                    breakdown.append(ScreenUtil.fillPlaceholder("Tổng: %U\n", fullRow));
                }
                showNames = true;
            }
            if (showNames) {
                String showMsg = ScreenUtil.fillPlaceholder("Nhận thư này phải trả phí \n%U, tiếp tục không? ", breakdown.toString());
                byte chosen = Screen.runDialogWithIcon(TextTables.getText(51), showMsg, 6);
                // A choice of 20 cancels the claim before any cost check or request.
                if (chosen == 20) {
                    return false;
                }
                int requiredKnb = mail.knbFee;
                int requiredLeaf = mail.leafFee;
                int requiredSilver = mail.silverFee;
                if (!MapObject.checkCost(requiredKnb, requiredLeaf, requiredSilver, false)) {
                    return false;
                }
            }
        }
        // With items on the mail and no caller choice, the first non-null item is used. Without
        // items any passed choice is dropped, so the request carries code 0.
        if (mail.hasItems()) {
            if (selected == null) {
                for (int i = 0; i < mail.items.length; i++) {
                    if (mail.items[i] != null) {
                        selected = mail.items[i];
                        break;
                    }
                }
            }
        } else {
            selected = null;
        }
        int selectedCode = selected == null ? 0 : selected.code;
        // A flag-8 mail already marked taken reports success without sending again.
        if (mail.hasFlag(8)) {
            if (mail.hasStateFlag(1)) {
                return true;
            }
        }
        Packet request = PacketFactory.buildItemPriceRequest(mail, selectedCode);
        if (!PacketFactory.sendSimple(request)) {
            return false;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return false;
        }
        String title = response.readTitle();
        String body = response.getText();
        Screen.createConfirmWindow(TextTables.getText(51), title + body);
        // Marking the mail taken makes claimMail refuse it and collectAll skip it afterwards.
        mail.setStateFlag(true, 1);
        Screen.notifyWindow(44, 111);
        return true;
    }

    /**
     * Succeeds as soon as the delete request is sent; no reply is read.
     */
    private static boolean deleteMail(MailMessage mail) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (mail == null) {
            return false;
        }
        Packet request = PacketFactory.buildLongTimeRequest(mail.mailId);
        if (!PacketFactory.sendSimple(request)) {
            return false;
        }
        mail.setStateFlag(true, 1);
        Screen.notifyWindow(44, 111);
        Screen.createErrorWindow("Xóa thư thành công!");
        return true;
    }

    /**
     * Runs the menu action actionId against one mail. Unknown ids return false. The screen is
     * marked dirty only when the action reports success, and actions 910 and 11403 never report
     * it.
     */
    public static boolean handleAction(Screen screen, MailMessage mail, Item3 selected, int actionId) {
        if (screen == null || mail == null) {
            return false;
        }
        boolean handled = false;
        switch (actionId) {
            // A mount item is wrapped in a new Pet and activated with the mail id and useType, and
            // its detail opens on success. Other items ask for details from this mail, and a null
            // selection does nothing.
            case 910: {
                Item3 picked = selected;
                Pet pet;
                MailMessage entry = mail;
                if (picked == null) {
                    break;
                }
                if (picked.isMountItem()) {
                    pet = new Pet(null);
                    pet.itemData = picked;
                    if (Pet.activateWith(pet, 3, new Object[]{new Long(entry.mailId), new Short(picked.useType)})) {
                        Screen.showPetDetail(pet, screen);
                    }
                } else {
                    picked.requestDetailsFrom(entry);
                }
            }
            break;
            case 11080:
                // Opens a notice addressed to the mail's recipient name with mode 2.
                Screen.openNotice(mail.recipient, (byte) 2);
                handled = true;
                break;
            case 11081:
            // Returns the mail to its sender with the same readiness and send checks as
            // deleteMail, but with the long request and its own success text.
            case 11082: {
                MailMessage entry = mail;
                if (!ConnectCheck.checkReady()) {
                    handled = false;
                } else if (entry == null) {
                    handled = false;
                } else if (!PacketFactory.sendSimple(PacketFactory.buildLongRequest(entry.mailId))) {
                    handled = false;
                } else {
                    entry.setStateFlag(true, 1);
                    Screen.notifyWindow(44, 111);
                    Screen.createErrorWindow("Về thư thành công!");
                    handled = true;
                }
            }
            break;
            case 11083:
                handled = confirmAndSend(mail, selected);
                break;
            case 11084:
                handled = deleteMail(mail);
                break;
            // Sends a new mail: it needs a ready connection and a non-empty recipient. It builds a
            // summary of the attachments and gifts, confirms when nothing asks a fee, and builds
            // the request from sendMode. After a successful send it charges the sender and shows a
            // hint when fees are set.
            case 11085: {
                MailMessage entry = mail;
                byte mode = entry.sendMode;
                if (!ConnectCheck.checkReady()) {
                    handled = false;
                    break;
                }
                if (entry == null) {
                    handled = false;
                    break;
                }
                if (MathUtil.isEmpty(entry.recipient)) {
                    Screen.showToast("Người nhận không thể trống!");
                    handled = false;
                    break;
                }
                MailMessage item = entry;
                boolean skip = false;
                StringBuffer sb = new StringBuffer();
                if (item.attachments != null && item.attachments.length >= 0) {
                    for (int j = 0; j < item.attachments.length; j++) {
                        Item3 att;
                        if ((att = item.attachments[j]) != null) {
                            sb.append(ScreenUtil.fillPlaceholder("Đính kèm:  %U\n", att.getShortDescription()));
                        }
                    }
                }
                if (item.knbGift > 0) {
                    sb.append(ColorText.colorize(ScreenUtil.fillPlaceholder("Tặng: %U\n", "KNB" + item.knbGift), 0xffff00));
                }
                if (item.leafGift > 0) {
                    sb.append(ColorText.colorize(ScreenUtil.fillPlaceholder("Tặng: %U\n", "Lá" + item.leafGift), 0xffff00) + "\n");
                }
                if (item.silverGift > 0) {
                    sb.append(ColorText.colorize(ScreenUtil.fillPlaceholder("Tặng: %U\n", "Bạc" + item.silverGift), 0xffff00) + "\n");
                }
                // The warning asks only when something is attached or gifted and every fee is zero
                // or less; a mail with any fee skips it.
                if (!MathUtil.isEmpty(sb.toString()) && item.knbFee <= 0 && item.leafFee <= 0 && item.silverFee <= 0) {
                    int confirmType = 3;
                    String text = sb.toString() + "/cFF0000Nhưng không điền phí nhận /p, có tiếp tục gửi không? ";
                    byte userChoice = Screen.runDialogWithIcon(TextTables.getText(57), text, confirmType);
                    skip = userChoice == 20;
                }
                if (skip) {
                    handled = false;
                    break;
                }
                Packet request = null;
                // Mode 1 sends the recipient as a number (0 when it does not parse). Mode 2 sends the
                // recipient as typed. Mode 3 uses the owner request. Any other mode leaves request
                // null, and nothing is sent.
                switch (mode) {
                    case 1:
                        request = PacketFactory.buildItemCountRequest(entry, MathUtil.parseIntOr(entry.recipient, 0));
                        break;
                    case 2:
                        request = PacketFactory.buildItemNameRequest(entry, entry.recipient);
                        break;
                    case 3:
                        request = PacketFactory.buildItemOwnerRequest(entry, entry.recipient);
                        break;
                    default:
                        handled = false;
                        break;
                }
                if (request == null) {
                    handled = false;
                    break;
                }
                // The result of the send alone decides success here.
                handled = PacketFactory.sendSimple(request);
                if (handled) {
                    applyRewards(ActionDispatcher2.player, entry);
                    String msg = "Gửi thư thành công!";
                    if (entry.knbFee > 0 || entry.leafFee > 0 || entry.silverFee > 0) {
                        msg = msg + "\n1) Sau khi giao dịch thành công, hãy vào/cffff00Biên nhận/Thư trả về/p để kiểm tra\n2)Nếu đối phương kẹt thư, lâu không trả lời, mi có thể vào /cffff00Thư giao dịch đã gửi/p chủ động nhận thư ";
                    }
                    Screen.createErrorWindow(msg);
                }
            }
            // Still part of action 11085: inventory group 1 of the player is cleared only after a
            // successful send.
            if (handled) {
                Inventory.clearGroup(ActionDispatcher2.player, 1);
            }
            break;
            // Reports the mail to the GM; only mail with flag 32 can be reported, and the user
            // must agree before packet 11051 with the mail id is sent.
            case 11298: {
                MailMessage entry = mail;
                if (mail == null || !entry.hasFlag(32)) {
                    handled = false;
                    break;
                }
                String body = "Sau khi báo thư sẽ được gửi tới GM kiểm tra có vấn đề hay không, có đồng ý báo không?";
                byte userAgree = Screen.runDialog(TextTables.getText(15), body);
                if (userAgree == 20) {
                    handled = false;
                    break;
                }
                Packet request = new Packet(11051);
                request.writeLong(entry.mailId);
                if (!PacketFactory.sendSimple(request)) {
                    handled = false;
                    break;
                }
                Screen.createErrorWindow("Cám ơn đã báo!");
                handled = true;
            }
            break;
            case 11403: {
                // Only shows the not-supported message and leaves handled false.
                String message = "Chức năng này tạm không hỗ trợ";
                Screen.createErrorWindow(message);
            }
            break;
            case 11404:
                // Does the same as action 11084.
                handled = deleteMail(mail);
                break;
        }
        if (handled) {
            screen.markDirty();
        }
        return handled;
    }

    /**
     * Maps a mail type to a counter slot (32→0, 8→1, 4→2, 18→3, 192→4), lowers that slot by one
     * and returns the new value. For example, counters[1] = 3 with type 8 returns 2. Other types
     * change nothing and return 0, and the values can go below zero.
     */
    public final int decrementCounter(int mailType) {
        switch (mailType) {
            case 4:
                return --this.counters[2];
            case 8:
                return --this.counters[1];
            case 18:
                return --this.counters[3];
            case 32:
                return --this.counters[0];
            case 192:
                return --this.counters[4];
            default:
                return 0;
        }
    }

    public static boolean isCollectable(int mailType) {
        // collectAll accepts only these two list types.
        return mailType == 8 || mailType == 192;
    }

    /**
     * True only for gift-only mail: no fee, no items, and at least one positive gift or
     * attachment. For example, leafGift 10 with no fee gives true, while adding leafFee 1 gives
     * false.
     */
    private boolean hasClaimableReward() {
        if (this.knbFee > 0 || this.leafFee > 0 || this.silverFee > 0) {
            return false;
        }
        if (hasItems()) {
            return false;
        }
        if (this.knbGift > 0 || this.leafGift > 0 || this.silverGift > 0) {
            return true;
        }
        if (this.attachments != null && this.attachments.length >= 0) {
            for (int i = 0; i < this.attachments.length; i++) {
                if (this.attachments[i] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Claims in one pass every mail on the page that is not taken and has only gifts. Each one is
     * read, parsed, then claimed with item code 0, and its reply text is added to the report.
     * counter starts at 1 and grows per claimed mail, so 1 after the loop means nothing was
     * claimed.
     */
    public static void collectAll(Vector mailList, int mailType) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (!isCollectable(mailType)) {
            return;
        }
        if (mailList == null || mailList.size() == 0) {
            return;
        }
        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return;
        }
        // Stats 11, 12 and 13 are saved before the loop, and the gains are the values after the
        // loop minus these. Only positive gains are listed.
        int savedKnb = player.getStat(11);
        int savedLeaf = player.getStat(12);
        int savedSilver = player.getStat(13);
        StringBuffer report = new StringBuffer();
        int counter = 1;
        try {
            for (int i = 0; i < mailList.size(); i++) {
                MailMessage item = null;
                item = (MailMessage) mailList.elementAt(i);
                if (item != null && !item.hasStateFlag(1)) {
                    // The progress text goes to PacketFactory.currentUser before each read and
                    // each claim.
                    PacketFactory.currentUser = ScreenUtil.fillPlaceholder("Đọc bức %U...", counter + "");
                    Packet packet = PacketFactory.buildTimeRequest(item.mailId);
                    Packet response;
                    if (PacketFactory.sendSimple(packet) && (response = PacketFactory.getCurrentRequest()) != null) {
                        parseMail(response, item);
                        if (item.hasClaimableReward()) {
                            PacketFactory.currentUser = ScreenUtil.fillPlaceholder("Lấy bức thứ %U...", counter + "");
                            Packet reqPacket = PacketFactory.buildItemPriceRequest(item, 0);
                            Packet respPacket;
                            if (PacketFactory.sendSimple(reqPacket) && (respPacket = PacketFactory.getCurrentRequest()) != null) {
                                report.append(respPacket.getText());
                                item.setStateFlag(true, 1);
                                counter++;
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            Screen.createErrorWindow("Lấy thư dị thường ");
            PacketFactory.bonusLevel = PacketFactory.flagC;
            return;
        }
        if (counter == 1) {
            Screen.createErrorWindow("Hiện tại mi không có thư để lấy");
            return;
        }
        String totals = "";
        int knbGain = player.getStat(11) - savedKnb;
        if (knbGain > 0) {
            totals = totals + ColorText.colorize("KNB" + knbGain, 0xffff00) + " ";
        }
        int leafGain = player.getStat(12) - savedLeaf;
        if (leafGain > 0) {
            totals = totals + ColorText.colorize("Lá" + leafGain, 0x9acaff) + " ";
        }
        int silverGain = player.getStat(13) - savedSilver;
        if (silverGain > 0) {
            totals = totals + ColorText.colorize("Bạc" + silverGain, 0xc45712) + " ";
        }
        if (!MathUtil.isEmpty(totals)) {
            totals = ScreenUtil.fillPlaceholder("Tổng cộng lấy tiền %U\n", totals);
        }
        String display = totals + report.toString();
        String summary = ScreenUtil.fillPlaceholder("Thành công lấy thư trang hiện tại \n%U", display);
        Screen.createWindowWithType(TextTables.getText(15), summary, 6, true);
        Screen.notifyWindow(44, 111);
    }

    /**
     * Opens the contact-support form and waits for its draft packet; a null draft ends here
     * without sending. It reads an int code and the text from the draft, sends them as a chat
     * request, and shows the success text only when the send succeeds.
     */
    public static void sendCsMail() {
        ActionForm logicForm = ActionForm.createContactSupportForm();
        Packet request = ActionForm.awaitDraft(logicForm);
        if (request == null) {
            return;
        }
        int mailCodeEntry = request.readInt();
        String mailText = request.readString();
        Packet csRequest = PacketFactory.buildChatRequest(mailCodeEntry, mailText);
        if (PacketFactory.sendSimple(csRequest)) {
            Screen.createErrorWindow("Thư CS gửi thành công!");
        }
    }

    public final String getRecipient() {
        return this.recipient;
    }

    /**
     * An empty recipient shows the prompt text to pick a player instead of the name.
     */
    public final String getDisplayRecipient(boolean placeholder) {
        if (MathUtil.isEmpty(this.recipient)) {
            return "<Chọn người chơi>";
        }
        return this.recipient;
    }

    public final void setRecipient(String name) {
        this.recipient = name;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Empty content shows the content prompt instead.
     */
    public final String getDisplayContent(boolean placeholder) {
        if (MathUtil.isEmpty(this.content)) {
            return "<Nội dung>";
        }
        return this.content;
    }

    public final void setContent(String text) {
        this.content = text;
    }
}
