/*
 * Represents one in-game mail message on the client: its header, gifts, fees, attachments and read
 * or handled state, plus the server round trips that list, open, accept, send, return, delete,
 * report and bulk-collect mail. Headers come from fetchMailList and bodies from readFromPacket,
 * both filling the same Mail object in place. Every request follows the same order: build a packet
 * through PacketFactory, call sendAndWait, then read the reply from PacketFactory.getCurrent.
 * handleAction routes UI command codes to these operations and calls eng.show() only when the
 * chosen operation reports success. After a mail is accepted, returned or deleted, markState flags
 * it so later actions treat it as gone.
 */
package game2;

import java.util.Vector;

public final class Mail {
  /**
   * Bitmask tested by hasFlag. fetchMailList sets it to the box number, and readFromPacket then
   * replaces it with the packet's value, or with 1 for mail that already had flag 1.
   */
  private int flags;
  /**
   * Codes 1–3 mark unread mail and 4–6 read mail; collectMail moves 1→4, 2→5 and 3→6 after
   * opening.
   */
  private byte status;
  private String content;
  private String partnerName;
  public long mailId;
  public String statusText;
  public Item2[] attachments;
  public int giftKnb;
  public int giftLeaf;
  public int giftSilver;
  public int feeKnb;
  public int feeLeaf;
  public int feeSilver;
  public byte sendMode;
  /**
   * Only changed through markState and read through hasStateBit; once set, getStatusLabel,
   * collectMail and collectAll treat the mail as removed.
   */
  private int stateBits;
  public String note;
  /**
   * Five counters, one for each category code that decrementCount maps to an index.
   */
  public int[] counts;
  public Item2[] paidItems;

  public Mail() {
    // Sized five to match the five category cases in decrementCount.
    this.counts = new int[5];
  }

  public final boolean hasFlag(int flag) {
    if ((this.flags & flag) != 0) {
      return true;
    }
    return false;
  }

  private void markState(boolean set, int bit) {
    // Stores the result of StringUtil.updateBit(true, 1, stateBits). Every caller in this class
    // passes (true, 1).
    this.stateBits = StringUtil.updateBit(true, 1, this.stateBits);
  }

  public final boolean hasStateBit(int bit) {
    // Reads the same bit position 1 that markState writes.
    return StringUtil.isBitSet(1, this.stateBits);
  }

  public final boolean setAttachment(Item2 item, int slot) {
    if (this.attachments == null) {
      // Created lazily with three slots, so only slots 0–2 are accepted here. An array filled by
      // readFromPacket keeps the length the server sent instead.
      this.attachments = new Item2[3];
    }
    if ((slot < 0) || (slot >= this.attachments.length)) {
      return false;
    }
    this.attachments[slot] = item;
    return true;
  }

  public final int indexOfAttachment(Item2 item) {
    if (item == null) {
      return -1;
    }
    if (this.attachments == null) {
      return -1;
    }
    for (int i = 0; i < this.attachments.length; i++) {
      // Matches on useType and itemCode rather than object identity, so an equal copy of an
      // attached item is still found. The first matching slot wins.
      if ((this.attachments[i] != null) &&
          (this.attachments[i].useType == item.useType) &&
          (this.attachments[i].itemCode == item.itemCode)) {
        return i;
      }
    }
    return -1;
  }

  public final boolean hasContents() {
    if ((this.attachments != null) && (this.attachments.length >= 0)) {
      for (int i = 0; i < this.attachments.length; i++) {
        if (this.attachments[i] != null) {
          return true;
        }
      }
    }
    // Fees count as contents too, so a mail that only asks for payment still reports true.
    if ((this.giftKnb > 0) || (this.giftLeaf > 0) || (this.giftSilver > 0) || (this.feeKnb > 0) || (this.feeLeaf > 0) || (this.feeSilver > 0))
    {
      return true;
    }
    return false;
  }

  private boolean hasPaidItems()
  {
    if ((this.paidItems != null) && (this.paidItems.length >= 0)) {
      for (int i = 0; i < this.paidItems.length; i++) {
        if (this.paidItems[i] != null) {
          return true;
        }
      }
    }
    return false;
  }

  public final String toDisplayString()
  {
    StringBuffer strbuf = new StringBuffer();

    strbuf.append(Quest2.applyNameTags(this.content));
    strbuf.append("\n");

    // A throwaway Quest2 with id -1 is used only to reuse its reward-text builder. Leaf, silver
    // and attachments go in as fields, while KNB is passed as an argument.
    Quest2 quest = new Quest2((short)-1);

    quest._leaf = this.giftLeaf;
    quest._silver = this.giftSilver;
    quest.rewards = this.attachments;

    strbuf.append(quest.buildRewardText(false, this.giftKnb));

    return strbuf.toString();
  }

  private String buildStatusLine() {
    StringBuffer strbuf = new StringBuffer();
    // Flag 1 takes precedence over flag 64; with neither set, the default phrase is used. The
    // partner name replaces %U.
    if (hasFlag(1))
      strbuf.append(GameUtil.fillPlaceholder("cho [%U]", this.partnerName));
    else if (hasFlag(64))
      strbuf.append(GameUtil.fillPlaceholder("[%U] trả về", this.partnerName));
    else {
      strbuf.append(GameUtil.fillPlaceholder("[%U] gửi cho", this.partnerName));
    }
    // Statuses 1–6 are grouped by their value modulo 3, so read and unread forms of the same kind
    // share a label. Any other value falls to the default text.
    switch (this.status) {
    case 1:
    case 4:
      strbuf.append(GameStrings.getText(86));
      break;
    case 2:
    case 5:
      strbuf.append(GameStrings.getText(86));
      break;
    case 3:
    case 6:
      strbuf.append("Thư giao dịch");
      break;
    default:
      strbuf.append("Thư chưa rõ!");
    }

    return strbuf.toString();
  }

  public final String getStatusLabel()
  {
	  // The state bit is checked first, so a handled mail shows this label whatever its status.
	  if (hasStateBit(1)) {
	      return "[Đã xóa ]";
	    }
	    switch (this.status)
	    {
	    case 2:
	    case 3:
	    case 1:
	      return "(Mới)";
	    case 5:
	    case 6:
	    case 4:
	      return "[Đã đọc]";
	    }
	    return "";
  }

  private static Mail readFromPacket(Packet pkt, Mail mail)
  {
    // The packet's fields are read strictly in the server's order. This leading int and the second
    // string are consumed only to keep the reader aligned.
    pkt.readInt();
    // Tests flags before they are overwritten below, so this uses the value left by fetchMailList,
    // which is the box number.
    if (mail.hasFlag(1))
    {
      pkt.readInt();
      mail.flags = 1;
    }
    else {
      mail.flags = pkt.readInt();
    }
    if (pkt.readBoolean())
    {
      mail.markState(true, 1);
    }
    mail.content = pkt.readString();
    pkt.readString();
    mail.giftKnb = pkt.readInt();
    mail.giftLeaf = pkt.readInt();
    mail.giftSilver = pkt.readInt();
    mail.feeKnb = pkt.readInt();
    mail.feeLeaf = pkt.readInt();
    mail.feeSilver = pkt.readInt();
    // The count is a signed byte. Zero or a negative value leaves the existing attachments array
    // untouched.
    byte n = pkt.readByte();
    if (n > 0) {
      mail.attachments = new Item2[n];
      for (int i = 0; i < n; i++) {
        mail.attachments[i] = Item2.fromPacket(pkt);
      }
    }
    n = pkt.readByte();
    if (n > 0) {
      mail.paidItems = new Item2[n];
      for (int i = 0; i < n; i++)
        mail.paidItems[i] = Item2.fromPacket(pkt);
    }
    // Only flags exactly 8 or 2 carry a server status text. Otherwise a locally built line is
    // used, and only when none exists yet.
    if ((mail.flags == 8) || (mail.flags == 2)) {
      mail.statusText = pkt.readString();
    }
    else if (StringUtil.isEmpty(mail.statusText)) {
      mail.statusText = mail.buildStatusLine();
    }
    // The note is present in the packet only for flags 16, so it must be read last.
    if (mail.flags == 16) {
      mail.note = pkt.readString();
    }
    return mail;
  }

  /**
   * Deducts what a just-sent mail gave away. Attributes 11, 12 and 13 are lowered by giftKnb,
   * giftLeaf and giftSilver, and each attachment is removed from the inventory by useType and
   * category. handleAction calls this only after sendAndWait succeeds.
   */
  private static void applyGifts(Player2 player, Mail mail)
  {
    if (player == null) {
      return;
    }
    if (mail == null) {
      return;
    }
    if (mail.giftKnb > 0) {
      player.changeAttribute(11, -mail.giftKnb);
    }
    if (mail.giftLeaf > 0) {
      player.changeAttribute(12, -mail.giftLeaf);
    }
    if (mail.giftSilver > 0) {
      player.changeAttribute(13, -mail.giftSilver);
    }
    // Currency is deducted even when the player has no inventory; only the item removal is
    // skipped.
    Inventory inv = player.inventory;
    if (inv == null) {
      return;
    }
    Item2[] attachments = mail.attachments;
    if ((attachments != null) && (attachments.length > 0)) {
      Item2 item = null;
      for (int i = 0; i < attachments.length; i++) {
        item = attachments[i];
        if (item != null)
          inv.removeItem(item.useType, (int) item.category);
      }
    }
  }

  /**
   * Returns {Vector of Mail, Integer total} on success, or null if sending fails or no reply
   * arrives. Page is narrowed to a byte and size to a short before sending.
   */
  public static final Object[] fetchMailList(int box, int page, int size)
  {
    Packet pkt = PacketFactory.buildRequest11007(box, (byte)page, (short)size);

    if (!PacketFactory.sendAndWait(pkt)) {
      return null;
    }
    pkt = PacketFactory.getCurrent();
    if (pkt == null) {
      return null;
    }
    // Total is the server's overall count, while n is only the number of records in this reply.
    short total = pkt.readShort();
    byte n = pkt.readByte();
    Vector mails = new Vector();
    Mail mail = null;
    for (int i = 0; i < n; i++) {
      mail = new Mail();
      mail.flags = box;
      mail.mailId = pkt.readLong();
      mail.partnerName = pkt.readString();
      mail.status = pkt.readByte();
      // Each record is: long id, string partner name, byte status, then a boolean that says
      // whether a status string follows.
      if (pkt.readBoolean()) {
        mail.statusText = pkt.readString();
      }
      else {
        mail.statusText = mail.buildStatusLine();
      }
      mails.addElement(mail);
    }
    return new Object[] { mails, new Integer(total) };
  }

  public static final boolean collectMail(Mail mail) {
    if (mail == null) {
      return false;
    }
    // A mail already marked by markState is refused before any network call.
    if (mail.hasStateBit(1)) {
      ScreenBuilder.createError("Thư không tồn tại!");
      return false;
    }
    Packet pkt = PacketFactory.buildRequest11008(mail.mailId);

    if (!PacketFactory.sendAndWait(pkt)) {
      return false;
    }
    pkt = PacketFactory.getCurrent();
    if (pkt == null) {
      return false;
    }
    // Both flags are captured before readFromPacket, because that call overwrites flags with the
    // body's value.
    boolean ccMail = mail.hasFlag(8);
    boolean rejectedNotice = mail.hasFlag(16) && 
      (!mail.hasFlag(2));

    readFromPacket(pkt, mail);
    // mark a new mail as read
    switch (mail.status)
    {
    case 1:
      mail.status = 4; break;
    case 2:
      mail.status = 5; break;
    case 3:
      mail.status = 6;
    }

    // The view is chosen from the pre-read flags: flag 8 opens an info dialog, flag 16 without
    // flag 2 shows only the envelope header, and everything else shows full details.
    if (ccMail)
      QuestNpc.showInfoDialog(mail);
    else if (rejectedNotice)
      ScreenBuilder.bindEnvelopeHeader(mail);
    else {
      ScreenBuilder.bindEnvelopeDetails(mail);
    }
    // The same handleKey(44, 111) call follows every successful mail action in this class.
    ScreenBuilder.handleKey(44, 111);
    return true;
  }

  private static boolean payAndAccept(Mail mail, Item2 select) {
    // Flag-8 mail skips the session check.
    if ((!mail.hasFlag(8)) && (!SessionCheck.verifySession())) {
      return false;
    }
    if (mail == null) {
      return false;
    }
    // Mail with flag 64 or 128 skips the fee confirmation and cost check entirely.
    if ((!mail.hasFlag(64)) && (!mail.hasFlag(128)))
    {
      boolean confirm = false;
      StringBuffer strbuf = new StringBuffer();
      if ((mail.feeKnb > 0) || (mail.feeLeaf > 0) || (mail.feeSilver > 0)) {
        confirm = true;
        String information = "";
        if (mail.feeKnb > 0)
          information = information + ColorText.colorize(new StringBuffer().append("KNB -").append(mail.feeKnb).toString(), 16711680) + " ";
        if (mail.feeLeaf > 0)
          information = information + ColorText.colorize(new StringBuffer().append("Lá -").append(mail.feeLeaf).toString(), 16711680) + " ";
        if (mail.feeSilver > 0)
          information = information + ColorText.colorize(new StringBuffer().append("Bạc -").append(mail.feeSilver).toString(), 16711680) + " ";
        if (!StringUtil.isEmpty(information)) {
          strbuf.append(GameUtil.fillPlaceholder("Trả phí: %U\n", information));
        }
        information = "";
        if (mail.giftKnb > 0)
          information = information + "KNB +" + mail.giftKnb + " ";
        if (mail.giftLeaf > 0)
          information = information + "Lá +" + mail.giftLeaf + " ";
        if (mail.giftSilver > 0)
          information = information + "Bạc +" + mail.giftSilver + " ";
        if (!StringUtil.isEmpty(information))
          strbuf.append(GameUtil.fillPlaceholder("Tặng: %U\n", information));
        int diffKnb = 0;
        information = "";
        // Net per currency is gift minus fee. For example, giftKnb 5 and feeKnb 8 give -3, shown
        // as "KNB -3" with the negative colour, while gift 10 and fee 4 give "KNB +6". A
        // difference of 0 adds nothing.
        diffKnb = mail.giftKnb - mail.feeKnb;
        if (diffKnb != 0) {
          boolean salt = diffKnb < 0;
          information = information + ColorText.colorize(new StringBuffer().append("KNB").append(salt ? new StringBuffer().append(" ").append(diffKnb).toString() : new StringBuffer().append(" +").append(diffKnb).toString()).append(" ").toString(), salt ? 16711680 : 16439945);
        }



        int diffLeaf = mail.giftLeaf - mail.feeLeaf;
        if (diffLeaf != 0) {
          boolean salt = diffLeaf < 0;
          information = information + ColorText.colorize(new StringBuffer().append("Lá").append(salt ? new StringBuffer().append(" ").append(diffLeaf).toString() : new StringBuffer().append(" +").append(diffLeaf).toString()).append(" ").toString(), salt ? 16711680 : 16439945);
        }


        int diffSilver = mail.giftSilver - mail.feeSilver;
        if (diffSilver != 0) {
          boolean salt = diffSilver < 0;
          information = information + ColorText.colorize(new StringBuffer().append("Bạc").append(salt ? new StringBuffer().append(" ").append(diffSilver).toString() : new StringBuffer().append(" +").append(diffSilver).toString()).append(" ").toString(), salt ? 16711680 : 16439945);
        }

        if (!StringUtil.isEmpty(information)) {
          strbuf.append(GameUtil.fillPlaceholder("Tổng: %U\n", information));
        }
      }
      if (confirm)
      {
        byte salt = ScreenBuilder.askWithType(GameStrings.getText(51), GameUtil.fillPlaceholder("Nhận thư này phải trả phí \n%U, tiếp tục không? ", strbuf.toString()), 6);
        // An answer of 20 is treated as cancel here, as in the other dialogs in this class.
        if (salt == 20) {
          return false;
        }
        int knb = mail.feeKnb;
        int leaf = mail.feeLeaf;
        int silver = mail.feeSilver;

        // The fees must pass Piece.checkCostDetail before anything is sent; a failure aborts with
        // false.
        if (!Piece.checkCostDetail(knb, leaf, silver, false)) {
          return false;
        }
      }
    }
    int paidId = 0;
    if (mail.hasPaidItems()) {
      // With paid items present and none chosen, the first non-null paid item is used. Without
      // paid items, any caller selection is dropped, so paidId becomes 0.
      if (select == null)
      {
        for (int i = 0; i < mail.paidItems.length; i++) {
          if (mail.paidItems[i] != null) {
            select = mail.paidItems[i];
            break;
          }
        }
      }
    }
    else {
      select = null;
    }
    paidId = select == null ? 0 : select.itemCode;
    // Flag-8 mail that is already marked returns success without sending anything.
    if ((mail.hasFlag(8)) && (mail.hasStateBit(1)))
    {
      return true;
    }
    Packet pkt = PacketFactory.buildItemUse(mail, paidId);

    if (!PacketFactory.sendAndWait(pkt)) {
      return false;
    }
    pkt = PacketFactory.getCurrent();
    if (pkt == null) {
      return false;
    }
    // The reply's prefix and message are shown together as the result text.
    ScreenBuilder.createTextDialog(GameStrings.getText(51), new StringBuffer().append(pkt.getPrefix()).append(pkt.getMessage()).toString());

    // Marking after success makes collectMail and collectAll skip this mail afterwards.
    mail.markState(true, 1);
    ScreenBuilder.handleKey(44, 111);
    return true;
  }

  private static boolean deleteMail(Mail mail) {
    if (!SessionCheck.verifySession()) {
      return false;
    }
    if (mail == null) {
      return false;
    }
    Packet pkt = PacketFactory.buildRequest11013(mail.mailId);

    // Only delivery is checked; no reply packet is read for a delete.
    if (!PacketFactory.sendAndWait(pkt)) {
      return false;
    }
    mail.markState(true, 1);
    ScreenBuilder.handleKey(44, 111);
    ScreenBuilder.createError("Xóa thư thành công!");
    return true;
  }

  /**
   * Dispatches a UI command code to one mail operation. Only operations that set b1 to true cause
   * eng.show(); report, view-item and unsupported commands can still return false.
   */
  public static boolean handleAction(ScreenBuilder eng, Mail mail, Item2 sel, int cmd) {
    if ((eng == null) || (mail == null))
      return false;
    boolean b1 = false;
    switch (cmd) {
    case 11083:
      b1 = payAndAccept(mail, sel);
      break;
    case 11084:
    case 11404:
      b1 = deleteMail(mail);
      break;
    case 11080:
      ScreenBuilder.openMessage(mail.getPartnerName(), (byte)2);
      b1 = true;
      break;
    case 11081:
    case 11082:
      Mail mail2 = mail;
      boolean b2 = false;
      // A do-while(false) lets each failed step leave the block with break, leaving b2 false.
      do
      {
        if (!SessionCheck.verifySession()) break;
        if (mail2 == null) {
          break;
        }
        Packet pkt = PacketFactory.buildRequest11012(mail2.mailId);

        if (!PacketFactory.sendAndWait(pkt)) break;
        mail2.markState(true, 1);
        ScreenBuilder.handleKey(44, 111);
        ScreenBuilder.createError("Về thư thành công!");
        b2 = true;
      }
     

      while (false);
      b1 = b2;
      break;
    case 11298:
      // Only mail with flag 32 can be reported; the user must also confirm.
      if ((mail == null) || (!mail.hasFlag(32)))
        break;
      byte ans = ScreenBuilder.ask(GameStrings.getText(15), "Sau khi báo thư sẽ được gửi tới GM kiểm tra có vấn đề hay không, có đồng ý báo không?");
      if (ans == 20)
        break;
      Packet report = new Packet(11051);
      report.writeLong(mail.mailId);
      if (!PacketFactory.sendAndWait(report))
        break;
      ScreenBuilder.createError("Cám ơn đã báo!");
      b1 = true;
	  break;
	  
    case 11085:
      // sendMode selects how the recipient is encoded: 1 parses partnerName as an int (0 if
      // unparsable), 2 sends it as a name, and 3 sends it by owner. Any other mode leaves pkt
      // null, so nothing is sent.
      byte mode = mail.sendMode;
      Mail mail3 = mail;
      boolean b3 = false;
      do
      {
        if (!SessionCheck.verifySession()) {
          break;
        }
        if (mail3 == null)
          break;
        // An empty recipient stops the send with a warning before any packet is built.
        if (StringUtil.isEmpty(mail3.partnerName)) {
          ScreenBuilder.createWarning("Người nhận không thể trống!");
          break;
        }
        Mail outgoing = mail3;

        StringBuffer strbuf = new StringBuffer();
        Item2 item;
        if ((outgoing.attachments != null) && 
          (outgoing.attachments.length >= 0)) {
          for (int i = 0; i < outgoing.attachments.length; i++) {
            item = outgoing.attachments[i];
            if (item != null) {
              strbuf.append(GameUtil.fillPlaceholder("Đính kèm:  %U\n", item.getShortText()));
            }
          }
        }

        if (outgoing.giftKnb > 0) {
          strbuf.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n", new StringBuffer().append("KNB").append(outgoing.giftKnb).toString()), 16776960));
        }

        if (outgoing.giftLeaf > 0) {
          strbuf.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n", new StringBuffer().append("Lá").append(outgoing.giftLeaf).toString()), 16776960) + "\n");
        }


        if (outgoing.giftSilver > 0) {
          strbuf.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n", new StringBuffer().append("Bạc").append(outgoing.giftSilver).toString()), 16776960) + "\n");
        }


        // here b3 is true when the user cancels sending a gift without a fee
        if (!StringUtil.isEmpty(strbuf.toString())) {
          // The warning appears only when gifts or attachments are listed and every fee is zero;
          // any positive fee skips it.
          if ((outgoing.feeKnb > 0) || (outgoing.feeLeaf > 0) || (outgoing.feeSilver > 0)) {
            b3 = false;
          } else {
            String feeout = new StringBuffer().append(strbuf.toString()).append("/cFF0000Nhưng không điền phí nhận /p, có tiếp tục gửi không? ").toString();
            boolean confirm = false;
            byte salt = ScreenBuilder.askWithType(GameStrings.getText(57), feeout, 3);


            if (salt == 20)
              b3 = true;
            else
              b3 = false; }
        }
        else {
          b3 = false;
        }
        if (b3) {
          b3 = false;
          break;
        }
        Packet pkt = null;
        switch (mode) {
        case 1:
          pkt = PacketFactory.buildItemByName(outgoing, StringUtil.parseInt(outgoing.partnerName, 0));
          break;
        case 2:
          pkt = PacketFactory.buildItemByName(outgoing, outgoing.partnerName);
          break;
        case 3:
          pkt = PacketFactory.buildItemByOwner(outgoing, outgoing.partnerName);
          break;
        default:
          b3 = false; } if (pkt == null)
        {
          b3 = false;
        }
        else
        {
          Packet pkt2 = pkt;
          b3 = PacketFactory.sendAndWait(pkt2);

          // Gifts are deducted locally only after the server accepts the send, and the inventory
          // is refreshed below for the same reason.
          if (b3) {
            applyGifts(AccountManager.player, outgoing);
            strbuf = new StringBuffer("Gửi thư thành công!");
            // The extra guidance is appended only for mail that charges a fee.
            if ((outgoing.feeKnb > 0) || (outgoing.feeLeaf > 0) || (outgoing.feeSilver > 0)) {
              strbuf.append("\n1) Sau khi giao dịch thành công, hãy vào/cffff00Biên nhận/Thư trả về/p để kiểm tra\n2)Nếu đối phương kẹt thư, lâu không trả lời, mi có thể vào /cffff00Thư giao dịch đã gửi/p chủ động nhận thư ");
            }


            ScreenBuilder.createError(strbuf.toString());
          }
        }
      }
      while (false);
      b1 = b3;
      if (b1) {
        Inventory.refresh(AccountManager.player, 1);
      }
      break;
    case 11403:
      ScreenBuilder.createError("Chức năng này tạm không hỗ trợ");
      break;
    case 910:
      // Views an attachment. A mount is loaded as a Beast using the mail id and the item's
      // useType, and is opened in a store view only if that lookup succeeds. Any other item loads
      // its own details from this mail.
      Item2 item = sel;
      Mail mail4 = mail;
      if (item == null)
        break;
      if (item.isMount()) {
        Beast bt = new Beast(null);
        bt.item = item;
        if (Beast.refreshWith(bt, 3, new Object[] { new Long(mail4.mailId), new Short(item.useType) }))
        {
          ScreenBuilder.openStore(bt, eng);
        }
      }
      else {
        item.tryLoadFrom(mail4);
      }

      break;
    }

    if (b1) {
      eng.show();
    }
    return b1;
  }

  /**
   * Maps category codes 32, 8, 4, 18 and 192 to counts[0..4] and pre-decrements, returning the new
   * value. For example, counts[1] = 3 with category 8 becomes 2 and returns 2. Unknown codes
   * change nothing and return 0.
   */
  public final int decrementCount(int category)
  {
    switch (category) {
    case 32:
      return --this.counts[0];
    case 8:
      return --this.counts[1];
    case 4:
      return --this.counts[2];
    case 18:
      return --this.counts[3];
    case 192:
      return --this.counts[4];
    }
    return 0;
  }

  /**
   * Only categories 8 and 192 pass; collectAll refuses every other box.
   */
  public static boolean isSendable(int category) {
    if ((category == 8) || (category == 192)) {
      return true;
    }
    return false;
  }

  /**
   * Mail qualifies for bulk collection only when it asks for no fee and has no paid items, yet
   * carries a gift or an attachment. For example, giftSilver 100 with no fees gives true, while
   * any feeLeaf above 0 gives false.
   */
  private boolean isTransferable() {
    if ((this.feeKnb > 0) || (this.feeLeaf > 0) || (this.feeSilver > 0)) {
      return false;
    }
    if (hasPaidItems()) {
      return false;
    }
    if ((this.giftKnb > 0) || (this.giftLeaf > 0) || (this.giftSilver > 0)) {
      return true;
    }
    if ((this.attachments != null) && (this.attachments.length >= 0)) {
      for (int i = 0; i < this.attachments.length; i++) {
        if (this.attachments[i] != null) {
          return true;
        }
      }
    }
    return false;
  }

  public static void collectAll(Vector mails, int category) {
    if (!SessionCheck.verifySession())
      return;
    if (!isSendable(category))
      return;
    if ((mails == null) || (mails.size() == 0)) {
      return;
    }
    Player2 pl = AccountManager.player;
    if (pl == null) {
      return;
    }
    // Attributes are captured before the loop, so the totals shown afterwards are the amounts
    // gained during this run.
    int d1 = pl.getAttribute(11);
    int d2 = pl.getAttribute(12);
    int d3 = pl.getAttribute(13);
    // Starts at 1 and increases once per collected mail, so a value still equal to 1 after the
    // loop means nothing was collected.
    int count = 1;
    StringBuffer strbuf = new StringBuffer();
    try {
      for (int i = 0; i < mails.size(); i++) {
        Mail mail = (Mail)mails.elementAt(i);
        if ((mail == null) || (mail.hasStateBit(1)))
          continue;
        // hintText shows progress text while each request waits.
        PacketFactory.hintText = GameUtil.fillPlaceholder("Đọc bức %U...", new StringBuffer().append(count).append("").toString());
        Packet pkt = PacketFactory.buildRequest11008(mail.mailId);

        if (!PacketFactory.sendAndWait(pkt)) continue;
        pkt = PacketFactory.getCurrent();
        if (pkt == null) continue;
        // Each mail's body is fetched first, because isTransferable needs its fee and gift fields.
        readFromPacket(pkt, mail);
        if (!mail.isTransferable()) {
          continue;
        }
        PacketFactory.hintText = GameUtil.fillPlaceholder("Lấy bức thứ %U...", new StringBuffer().append(count).append("").toString());
        // Accepted with paid item id 0, since transferable mail has no paid items.
        pkt = PacketFactory.buildItemUse(mail, 0);

        if (!PacketFactory.sendAndWait(pkt)) continue;
        pkt = PacketFactory.getCurrent();
        if (pkt == null) continue;
        strbuf.append(pkt.getMessage());
        mail.markState(true, 1);
        count++;
      }
    }
    catch (Exception e)
    {
      ScreenBuilder.createError("Lấy thư dị thường ");
      
      // After any exception, the packet state is reset to its default and no summary is shown.
      PacketFactory.currentState = PacketFactory.defaultState;
      return;
    }

    if (count == 1) {
      ScreenBuilder.createError("Hiện tại mi không có thư để lấy");
      return;
    }
    // amounts gained compared with before collecting
    String info = "";
    int gain = 0;
    // Each gain is the attribute now minus its snapshot. For example, 50 before and 80 after shows
    // 30; gains of zero or less are left out.
    if ((gain = pl.getAttribute(11) - d1) > 0)
      info = info + ColorText.colorize(new StringBuffer().append("KNB").append(gain).toString(), 16776960) + " ";
    if ((gain = pl.getAttribute(12) - d2) > 0)
      info = info + ColorText.colorize(new StringBuffer().append("Lá").append(gain).toString(), 10144511) + " ";
    if ((gain = pl.getAttribute(13) - d3) > 0)
      info = info + ColorText.colorize(new StringBuffer().append("Bạc").append(gain).toString(), 12867346) + " ";
    if (!StringUtil.isEmpty(info)) {
      info = GameUtil.fillPlaceholder("Tổng cộng lấy tiền %U\n", info);
    }
    info = new StringBuffer().append(info).append(strbuf.toString()).toString();
    ScreenBuilder.openDialogWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("Thành công lấy thư trang hiện tại \n%U", info), 6, true);


    ScreenBuilder.handleKey(44, 111);
  }

  public static void receiveCsMail() {
    PromptForm form = PromptForm.createContactForm();
    // Returns without sending if the form produces no packet. Otherwise its int and string are
    // forwarded unchanged in request 11010.
    Packet pkt = PromptForm.awaitSession(form);
    if (pkt == null) {
      return;
    }
    int index = pkt.readInt();
    String content = pkt.readString();

    pkt = PacketFactory.buildRequest11010(index, content);

    if (PacketFactory.sendAndWait(pkt))
      ScreenBuilder.createError("Thư CS gửi thành công!");
  }

  public final String getPartnerName()
  {
    return this.partnerName;
  }

  public final String getDisplayName(boolean addPrefix) {
    // Shows a placeholder while no recipient is set; addPrefix does not affect the result.
    if (StringUtil.isEmpty(this.partnerName)) {
      return "<Chọn người chơi>";
    }
    return this.partnerName;
  }

  public final void setPartnerName(String partnerName) {
    this.partnerName = partnerName;
  }

  public final String getContent() {
    return this.content;
  }

  public final String getDisplayContent(boolean view) {
    // Shows a placeholder while the body is empty; view does not affect the result.
    if (StringUtil.isEmpty(this.content)) {
      return "<Nội dung>";
    }
    return this.content;
  }

  public final void setContent(String content) {
    this.content = content;
  }
}
