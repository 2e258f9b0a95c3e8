/*
 * Models one in-game mail and runs its client-side mail actions against the server: listing,
 * reading, sending, claiming, returning, deleting and reporting. fetchMailList builds lightweight
 * entries from a list reply. receiveMail or collectAll then fill in the rest through readFrom,
 * which must consume the reply fields in exactly the server's order. handleAction routes menu
 * action ids to the private send, claim, return, delete, report and inspect routines. Each of
 * those routines sends one request through PacketFactory and, on success, usually sets the local
 * state bit and asks MenuScreen to redraw menu 44/111. The object is mutated in place, so a single
 * entry in a list Vector carries both list data and detail data.
 */
package app.ui;

import java.util.Vector;

//used to define data structure for mail message
//including subject, msg, gold  , item

public final class MailMessage {
	/**
	 * Bit set tested by hasFlag; fetchMailList seeds it with the list type, and readFrom later
	 * overwrites it, forcing it to 1 when bit 1 was already set.
	 */
	private int flags;
	/**
	 * Local-only bits, set once an action on this mail succeeds; getStatusLabel, receiveMail and
	 * collectAll read them back through hasState.
	 */
	private int stateBits;
	public long mailId;
	private String playerName;
	public String subject;
	/**
	 * Chooses the recipient lookup in saveDraft: 1, 2 and 3 pick the id, name and guid packet
	 * builders, and any other value aborts the send.
	 */
	public byte deliveryMode;
	/**
	 * Per-list counters, indexed through decrementCount's bit-value mapping.
	 */
	public int[] counts = new int[5];
	/**
	 * Values 1–3 are labelled new and 4–6 read by getStatusLabel, and receiveMail moves 1→4, 2→5,
	 * 3→6 after opening.
	 */
	private byte status;
	private String content;
	public int leafReward;
	public int silverReward;
	public int knbReward;
	public int knbFee;
	public int leafFee;
	public int silverFee;
	public String note;
	/**
	 * Attached gifts; setAttachment lazily creates three slots, while readFrom sizes the array
	 * from the reply's count.
	 */
	public GameItem[] attachments;
	/**
	 * Server-side items read by readFrom; when present, claimAttachment picks its item code from
	 * here, and hasUnclaimed refuses auto-collection.
	 */
	public GameItem[] items;

	
	public final boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
		
	}
	/**
	 * Neither argument is used: every call asks Util.setBit for index 1 of stateBits, the same
	 * index hasState reads.
	 */
	private void setStateBit(boolean include, int bit) {
		this.stateBits = Util.setBit(true, 1, this.stateBits);
	}
	public final boolean hasState(int value) {
		// The argument does not change which bit is read; index 1 is tested, pairing with
		// setStateBit.
		return Util.testBit(1, this.stateBits);
	}
	public final boolean setAttachment(GameItem item, int index) {
		// Lazy allocation gives a fresh message three slots; after readFrom the bound is whatever
		// count the server sent.
		if (this.attachments == null)
			this.attachments = new GameItem[3];
		if (index < 0 || index >= this.attachments.length)
			return false;
		this.attachments[index] = item;
		return true;
	}
	public final int indexOfAttachment(GameItem item) {
		if (item == null)
			return -1;
		if (this.attachments == null)
			return -1;
		for (int i = 0; i < this.attachments.length; i++) {
			// Matching is by category and typeCode rather than identity, so an equal item from
			// another source finds the first slot holding that kind.
			if ((this.attachments[i] != null) && (this.attachments[i].category == item.category)
					&& (this.attachments[i].typeCode == item.typeCode))
				return i;
		}
		return -1;
	}
	public final boolean hasAttachmentsOrGifts() {
		if ((this.attachments != null) && (this.attachments.length >= 0)) {
			for (int i = 0; i < this.attachments.length; i++) {
				if (this.attachments[i] != null) {
					return true;
				}
			}
		}
		// Any positive reward or fee counts even with no attachments, e.g. a mail carrying only
		// silverFee 10 returns true.
		if ((this.knbReward > 0) || (this.leafReward > 0) || (this.silverReward > 0) || (this.knbFee > 0) || (this.leafFee > 0) || this.silverFee > 0)
            return true;		
		return false;
	}
	private boolean hasItems() {
		if ((this.items != null) && (this.items.length >= 0)) {
			for (int i = 0; i < this.items.length; i++) {
				if (this.items[i] != null) {
					return true;
				}
			}
		}
		return false;
	}
	public final String buildSummary() {
		StringBuffer buffer= new StringBuffer();
		buffer.append(Quest3.fillPlaceholders(this.content));
		buffer.append("\n");
		// A throwaway Quest3 with id -1 serves only to reuse its detail renderer: leaf becomes
		// tier, silver stays silver, and attachments become rewards.
		Quest3 summaryQuest = new Quest3((short) -1);
		summaryQuest.tier = this.leafReward;
		summaryQuest.silver = this.silverReward;
		summaryQuest.rewards = this.attachments;
		buffer.append(summaryQuest.buildDetail(false, this.knbReward));
		return buffer.toString();
	}
	private String describeRoute() {
		StringBuffer builder = new StringBuffer();
		// Flag 1 is checked before 64, so a mail with both set uses the first phrasing.
		if (hasFlag(1)) {
			builder.append(GameUtil.fillPlaceholder("cho [%U]", this.playerName));
		} else if (hasFlag(64)) {
			builder.append(GameUtil.fillPlaceholder("[%U] trả về", this.playerName));
		} else {
			builder.append(GameUtil.fillPlaceholder("[%U] gửi cho", this.playerName));
		}
		// Statuses 3 and 6 get a fixed label, 1, 2, 4 and 5 share text 86, and anything else falls
		// to the default label.
		switch (this.status) {
		case 1:
			builder.append(TextTable.getText(86));
			break;
		case 2:
			builder.append(TextTable.getText(86));
			break;
		case 3:
			builder.append("Thư giao dịch");
			break;
		case 4:
			builder.append(TextTable.getText(86));
			break;
		case 5:
			builder.append(TextTable.getText(86));
			break;
		case 6:
			builder.append("Thư giao dịch");
			break;
		default:
			builder.append("Thư chưa rõ!");
		}
		return builder.toString();
	}
	public final String getStatusLabel() {
		// The local state bit overrides the server status, so an acted-on mail shows the deleted
		// label even if its status is still new.
		if (hasState(1)) {
			return "[Đã xóa ]";
		}
		switch (this.status) {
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

	private static MailMessage readFrom(Packet packet, MailMessage mail) {
		// The leading int is consumed and discarded; every read below must stay in this order, or
		// all later fields shift.
		packet.readInt();
		// When bit 1 was already set, the server's flag word is skipped and flags is pinned to 1,
		// keeping that kind of mail on its fixed path.
		if (mail.hasFlag(1)) {
			packet.readInt();
			mail.flags = 1;
		} else {
			mail.flags = packet.readInt();
		}
		boolean hasFlag = packet.readBoolean();
		if (hasFlag) {
			mail.setStateBit(true, 1);
		}
		mail.content = packet.readString();
		packet.readString();
		mail.knbReward = packet.readInt();
		mail.leafReward = packet.readInt();
		mail.silverReward = packet.readInt();
		mail.knbFee = packet.readInt();
		mail.leafFee = packet.readInt();
		mail.silverFee = packet.readInt();
		byte attachmentCount, itemCount;
		attachmentCount = packet.readByte();
		// A zero or negative count leaves the existing array untouched rather than clearing it.
		if (attachmentCount > 0) {
			mail.attachments = new GameItem[attachmentCount];
			for (int i = 0; i < attachmentCount; i++) {
				mail.attachments[i] = GameItem.readFromPacket(packet);
			}
		}
		itemCount = packet.readByte();
		if (itemCount > 0) {
			mail.items = new GameItem[itemCount];
			for (int i = 0; i < itemCount; i++)
				mail.items[i] = GameItem.readFromPacket(packet);
		}
		// A subject string is present in the reply only for flag values 8 and 2; otherwise the
		// reply has no subject field, and an empty subject is built locally.
		if ((mail.flags == 8) || (mail.flags == 2)) {
			mail.subject = packet.readString();
		} else if (Util.isEmpty(mail.subject)) {
			mail.subject = mail.describeRoute();
		}
		// The trailing note exists only when flags equals exactly 16, so it must be read last.
		if (mail.flags == 16) {
			mail.note = packet.readString();
		}
		return mail;
	}
	private static void applyGifts(Player2 player, MailMessage msg) {
		if (player == null)
			return;
		if (msg == null)
			return;
		// Stats 11, 12 and 13 pair with KNB, leaf and silver; the sender's gift amounts are
		// subtracted as negative adjustments, e.g. leafReward 5 gives adjustStat(12, -5).
		if (msg.knbReward > 0)
			player.adjustStat(11, -msg.knbReward);
		if (msg.leafReward > 0)
			player.adjustStat(12, -msg.leafReward);
		if (msg.silverReward > 0)
			player.adjustStat(13, -msg.silverReward);
		Inventory inventory = player.inventory;
		if (inventory == null)
			return;
		GameItem[] items;
		items = msg.attachments;
		if ((items != null) && (items.length > 0)) {
			for (int i = 0; i < items.length; i++) {
				GameItem item = items[i];
				if (item != null) {
					// Each non-null attachment's category and typeId go to inventory.add.
					inventory.add(item.category, (int) item.typeId);
				}
			}
		}
	}
	public static final Object[] fetchMailList(int listType, int dataType, int countOrPage) {
		// Returns null on send failure or on no reply; otherwise returns {Vector of MailMessage,
		// Integer total}, where total may exceed the entries read on this page.
		Packet sendPacket = PacketFactory.createItemUse(listType, (byte) dataType, (short) countOrPage);
		if (!PacketFactory.sendWithTimeout(sendPacket)) {
			return null;
		}
		Packet reply = PacketFactory.getCurrent();
		if (reply == null) {
			return null;
		}
		short totalCount = reply.readShort();
		byte returnedCount = reply.readByte();
		Vector resultList = new Vector();
		for (int i = 0; i < returnedCount; i++) {			
			int typeValueItem = listType;
			Packet tempPkt = reply;
			MailMessage userMail = new MailMessage();
			// The list type becomes the entry's flags, which later drive describeRoute, readFrom
			// and the action checks.
			userMail.flags = typeValueItem;
			userMail.mailId = tempPkt.readLong();
			userMail.playerName = tempPkt.readString();
			userMail.status = tempPkt.readByte();
			boolean hasSubject = tempPkt.readBoolean();
			// Entries without a subject get one built from the route text, so the list always has
			// a label to display.
			if (hasSubject) {
				userMail.subject = tempPkt.readString();
			} else {
				userMail.subject = userMail.describeRoute();
			}
			resultList.addElement(userMail);
		}
		return new Object[] { resultList, new Integer(totalCount) };
	}
	public static final boolean receiveMail(MailMessage wanted) {
		if (wanted == null) {
			return false;
		}
		// A mail already acted on locally is refused before any request is sent.
		if (wanted.hasState(1)) {
			MenuScreen.showMessage("Thư không tồn tại!");
			return false;
		}
		Packet request = PacketFactory.createItemDrop(wanted.mailId);
		if (!PacketFactory.sendWithTimeout(request)) {
			return false;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return false;
		}
		// Both flag tests are taken before readFrom, because readFrom overwrites flags from the
		// reply.
		boolean isReport = wanted.hasFlag(8);
		boolean hasLockBit = (wanted.hasFlag(16)) && (!wanted.hasFlag(2));
		wanted = readFrom(response, wanted);
		MailMessage currentEntry = wanted;
		// Opening moves a new status to its read counterpart (1→4, 2→5, 3→6); other statuses stay
		// as they are.
		switch (wanted.status) {
		case 1:
			currentEntry.status = 4;
			break;
		case 2:
			currentEntry.status = 5;
			break;
		case 3:
			currentEntry.status = 6;
		}
		// The flags captured before the read pick the viewer: flag 8 goes to Quest2, 16 without 2
		// goes to the detail view, and everything else goes to the item view.
		if (isReport) {
			Quest2.showMessage(wanted);
		} else if (hasLockBit) {
			MenuScreen.buildMailDetail(wanted);
		} else {
			MenuScreen.buildMailItem(wanted);
		}
		MenuScreen.dispatchMenu(44, 111);
		return true;
	}
	private static boolean claimAttachment(MailMessage mail, GameItem attachment) {
		if ((!mail.hasFlag(8)) && (!ConnectionGate.canStart()))
			return false;
		if (mail == null) {
			return false;
		}
		// Fee confirmation is skipped entirely for mails flagged 64 or 128.
		if ((!mail.hasFlag(64)) && (!mail.hasFlag(128))) {
			StringBuffer builder = new StringBuffer();
			StringBuffer message = builder;
			boolean hasFees = mail.leafFee > 0 || mail.knbFee > 0 || mail.silverFee > 0;
			if (hasFees) {
				String feeBreakdown = "";
				if (mail.knbFee > 0) {
					feeBreakdown += ColorText.colorize("KNB -" + mail.knbFee,
							16711680) + " ";
				}
				if (mail.leafFee > 0) {
					feeBreakdown += ColorText.colorize("Lá -" + mail.leafFee,
							16711680) + " ";
				}
				if (mail.silverFee > 0) {
					feeBreakdown += ColorText.colorize("Bạc -" + mail.silverFee,
							16711680) + " ";
				}
				if (!Util.isEmpty(feeBreakdown)) {
					message.append(GameUtil.fillPlaceholder("Trả phí: %U\n",
							feeBreakdown));
				}
				String rewardSummary = "";
				if (mail.knbReward > 0) {
					rewardSummary = rewardSummary + "KNB +" + mail.knbReward
							+ " ";
				}
				if (mail.leafReward > 0) {
					rewardSummary = rewardSummary + "Lá +" + mail.leafReward
							+ " ";
				}
				if (mail.silverReward > 0) {
					rewardSummary = rewardSummary + "Bạc +" + mail.silverReward
							+ " ";
				}
				if (!Util.isEmpty(rewardSummary)) {
					message.append(GameUtil.fillPlaceholder("Tặng: %U\n",
							rewardSummary));
				}
				String balanceChange = "";
				// Each delta is reward minus fee, e.g. knbReward 100 and knbFee 30 give "KNB +70",
				// while reward 0 and fee 50 give "KNB -50", since the minus sign comes from the
				// number itself.
				int knbDelta = mail.knbReward - mail.knbFee;
				if (knbDelta != 0) {
					boolean loss = knbDelta < 0;
					String label = "KNB" + (loss ? " " + knbDelta : " +"
							+ knbDelta);
					balanceChange += ColorText.colorize(label + " ",
							loss ? 16711680 : 16439945);
				}
				int leafDelta = mail.leafReward - mail.leafFee;
				if (leafDelta != 0) {
					boolean loss = leafDelta < 0;
					String label = "Lá" + (loss ? " " + leafDelta : " +"
							+ leafDelta);
					balanceChange += ColorText.colorize(label + " ",
							loss ? 16711680 : 16439945);
				}
				int silverDelta = mail.silverReward - mail.silverFee;
				if (silverDelta != 0) {
					boolean loss = silverDelta < 0;
					String label = "Bạc" + (loss ? " " + silverDelta : " +"
							+ silverDelta);
					balanceChange += ColorText.colorize(label + " ",
							loss ? 16711680 : 16439945);
				}
				if (!Util.isEmpty(balanceChange)) {
					message.append(GameUtil.fillPlaceholder("Tổng: %U\n",
							balanceChange));
				}
			}
			// Only a mail with fees asks for confirmation; a dialog result of 20 cancels.
			boolean confirm = hasFees;
			if (confirm == true) {
				String menuStr;
				String cmd;
				menuStr = "Nhận thư này phải trả phí \n%U, tiếp tục không? ";
			    cmd = builder.toString();
			    byte choice = MenuScreen.confirmDialog(TextTable.getText(51),
			    		GameUtil.fillPlaceholder(menuStr, cmd),
						6);
			    
				if (choice == 20) {
					return false;
				}
				int knbAmt = mail.knbFee;
				int leafAmt = mail.leafFee;
				int silverAmt = mail.silverFee;
				int leafCostTmp = leafAmt;
				int knbCostTmp = knbAmt;
				// The player must be able to afford all three fees, or the claim stops before any
				// request.
				if (!MapItem.checkCost(knbCostTmp, leafCostTmp, silverAmt, false)) {
					return false;
				}
			}
		}
		// With server items present, a missing attachment defaults to the first non-null item;
		// with none, any passed attachment is dropped so the item code sent is 0.
		if (mail.hasItems()) {
			if (attachment == null) {
				for (int i = 0; i < mail.items.length; i++)
					if (mail.items[i] != null) {
						attachment = mail.items[i];
						break;
					}
			}
		} else {
			attachment = null;
		}
		
		int itemId = (attachment == null) ? 0 : attachment.typeCode;
		// A flag-8 mail already marked locally reports success without contacting the server.
		if ((mail.hasFlag(8)) && (mail.hasState(1))) {
			return true;
		}
		Packet request = PacketFactory.createItemPut(mail, itemId);
		if (!PacketFactory.sendWithTimeout(request)) {
			return false;
		}
		Packet response = PacketFactory.getCurrent();
		if (response == null) {
			return false;
		}
		// The server's title and text are shown as the result before the mail is marked and the
		// menu redrawn.
		MenuScreen.showInfo(TextTable.getText(51), response.readTitle()
				+ response.readText());

		mail.setStateBit(true, 1);
		MenuScreen.dispatchMenu(44, 111);
		return true;
	}
	private static boolean deleteMail(MailMessage message) {
		if (!ConnectionGate.canStart()) {
			return false;
		}
		if (message == null) {
			return false;
		}
		// Success depends only on the send; the marking and menu refresh follow without reading
		// any reply.
		if (!PacketFactory.sendWithTimeout(PacketFactory.createCooldownRequest(message.mailId))) {
			return false;
		}
		message.setStateBit(true, 1);
		MenuScreen.dispatchMenu(44, 111);
		MenuScreen.showMessage("Xóa thư thành công!");
		return true;
	}
	private static boolean retrieveMail(MailMessage mail) {
		if (!ConnectionGate.canStart()) {
			return false;
		}
		if (mail == null) {
			return false;
		}
		if (!PacketFactory.sendWithTimeout(PacketFactory.createMailReturn(mail.mailId))) {
			return false;
		}
		mail.setStateBit(true, 1);
		MenuScreen.dispatchMenu(44, 111);
		MenuScreen.showMessage("Về thư thành công!");
		return true;
	}

	/**
	 * Returns true only when the routine reports success, and only then refreshes the menu; 11403
	 * and 910 never do, and 11084 and 11404 both delete.
	 */
	public static boolean handleAction(MenuScreen menu, MailMessage mail, GameItem attachment, int actionId) {
		if ((menu == null) || (mail == null)) {
			return false;
		}
		boolean handled = false;
		switch (actionId) {
		case 11080:
			MenuScreen.openDialog(mail.playerName, (byte) 2);
			handled = true;
			break;
		case 11081:
		case 11082:
			handled = retrieveMail(mail);
			break;
		case 11083:
			handled = claimAttachment(mail, attachment);
			break;
		case 11084:
            handled = deleteMail(mail);
            break;
		case 11085:
            handled = saveDraft(mail);
            break;
		case 11298:
			handled = reportMail(mail);
			break;
		case 11404:
			handled = deleteMail(mail);
			break;
		case 11403:
			MenuScreen.showMessage("Chức năng này tạm không hỗ trợ");
			break;
		case 910:
			handled = inspectAttachment(menu, mail, attachment);
		}
		if (handled) {
			menu.refreshAll();
		}
		return handled;
	}
	private static boolean inspectAttachment(MenuScreen menu, MailMessage mail, GameItem item) {
		if (item == null) {
			return false;
		}
		// Mounts open through a Pet wrapper keyed by mail id and item category; other items show
		// their tooltip. Both paths return false, so handleAction skips the refresh.
		if (item.isMount()) {
			Pet pet = new Pet(null);
			pet.item = item;
			Object[] inspectArgs = { new Long(mail.mailId),
					new Short(item.category) };
			if (Pet.dispatch(pet, 3, inspectArgs)) {
				MenuScreen.openScreen(pet, menu);
			}
		} else {
			item.showTooltipFor(mail);
		}
		return false;
	}
	private static boolean reportMail(MailMessage message) {
		// Reporting applies only to mails with flag 32, and a confirm result of 20 cancels it.
		if ((message == null) || (!message.hasFlag(32))) {
			return false;
		}
		byte result;
		if ((result = MenuScreen.confirmDialog(TextTable.getText(15),
				"Sau khi báo thư sẽ được gửi tới GM kiểm tra có vấn đề hay không, có đồng ý báo không?")) == 20) {
			return false;
		}
		Packet reportPacket = new Packet(11051);
		reportPacket.writeLong(message.mailId);
		if (!PacketFactory.sendWithTimeout(reportPacket)) {
			return false;
		}
		MenuScreen.showMessage("Cám ơn đã báo!");
		return true;
	}
	private static boolean saveDraft(MailMessage mail) {
		if (!ConnectionGate.canStart()) {
			return false;
		}
		if (mail == null) {
			return false;
		}	
		// A recipient is mandatory for every delivery mode, including mode 1, which converts the
		// name with Util.orDefault(..., 0).
		if (Util.isEmpty(mail.playerName)) {
			MenuScreen.showAlert("Người nhận không thể trống!");
			return false;
		}
		// asks for confirmation when something is attached but no fee is set
		StringBuffer attachedInfo = new StringBuffer();
		if ((mail.attachments != null) && (mail.attachments.length >= 0)) {
			for (int i = 0; i < mail.attachments.length; i++) {
				GameItem item = mail.attachments[i];
				if (item != null) {
					attachedInfo.append(GameUtil.fillPlaceholder("Đính kèm:  %U\n", item.getDisplayName()));
				}
			}
		}
		if (mail.knbReward > 0) {
			attachedInfo.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n",
					"KNB" + mail.knbReward), 16776960));
		}
		if (mail.leafReward > 0) {
			attachedInfo.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n",
					"Lá" + mail.leafReward), 16776960) + "\n");
		}
		if (mail.silverReward > 0) {
			attachedInfo.append(ColorText.colorize(GameUtil.fillPlaceholder("Tặng: %U\n",
					"Bạc" + mail.silverReward), 16776960) + "\n");
		}
		// The warning appears only when something is attached or gifted and all three fees are
		// zero.
		if (!Util.isEmpty(attachedInfo.toString())
				&& !((mail.knbFee > 0) || (mail.leafFee > 0) || (mail.silverFee > 0))) {
			String question = attachedInfo.toString()
					+ "/cFF0000Nhưng không điền phí nhận /p, có tiếp tục gửi không? ";
			if (MenuScreen.confirmDialog(TextTable.getText(57), question, 3) == 20) {
				return false;
			}
		}
		Packet sendPacket;
		int tmpVal  =  mail.deliveryMode;
		switch (tmpVal) {
		case 1:
			sendPacket = PacketFactory.createItemById(mail, Util.orDefault(mail.playerName, 0));	
			break;	
		case 2:
			sendPacket = PacketFactory.createItemByName(mail, mail.playerName);
			break;
		case 3:
			sendPacket = PacketFactory.createItemByGuid(mail, mail.playerName);
			break;
		default:
			return false;
		}
		
		if (sendPacket == null) {
			return false;
		}
		boolean success;
		if ((success = PacketFactory.sendWithTimeout(sendPacket))) {
			// Gift amounts are deducted locally only after a confirmed send, so a failed send
			// leaves the player's stats untouched.
			applyGifts(Game.player, mail);
			String msg = "Gửi thư thành công!";
			// Mails with any fee get extra guidance appended to the success text.
			if ((mail.knbFee > 0) || (mail.leafFee > 0) || (mail.silverFee > 0)) {
				msg = msg
						+ "\n1) Sau khi giao dịch thành công, hãy vào/cffff00Biên nhận/Thư trả về/p để kiểm tra\n2)Nếu đối phương kẹt thư, lâu không trả lời, mi có thể vào /cffff00Thư giao dịch đã gửi/p chủ động nhận thư ";
			}
			MenuScreen.showMessage(msg);
		}
		if (success) {
			Inventory.refreshFor(Game.player, 1);
		}
		return success;
	}
	
	public final int decrementCount(int bitValue) {
		// Maps a bit value to a counter slot: 32→0, 8→1, 4→2, 18→3, 192→4. Other values change
		// nothing and return 0.
		switch (bitValue) {
		case 4:
			return --this.counts[2];
		case 32:
			return --this.counts[0];
		case 8:
			return --this.counts[1];
		case 18:
			return --this.counts[3];
		case 192:
			return --this.counts[4];
		}
		return 0;
	}
	public static boolean isCollectType(int listType) {
		return (listType == 8) || (listType == 192);
	}
	/**
	 * Decides whether collectAll may claim blindly with item code 0. Any fee or any server item
	 * blocks it; otherwise a positive reward or a non-null attachment allows it.
	 */
	private boolean hasUnclaimed() {
		if ((this.knbFee > 0) || (this.leafFee > 0) || (this.silverFee > 0)) {
			return false;
		}
		if (hasItems()) {
			return false;
		}
		if ((this.knbReward <= 0) && (this.leafReward <= 0) && (this.silverReward <= 0)) {
			if ((this.attachments != null) && (this.attachments.length >= 0)) {
				for (int i = 0; i < this.attachments.length; i++) {
					if (this.attachments[i] != null) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}
	public static void collectAll(Vector mailVector, int index) {
		if (!ConnectionGate.canStart()) {
			return;
		}
		if (!isCollectType(index)) {
			return;
		}
		if ((mailVector == null) || (mailVector.size() == 0)) {
			return;
		}
		Player2 player;
		player = Game.player;
		if (player == null)
			return;
		// A snapshot of the three currencies is taken before the loop, so the summary shows the
		// difference after all claims.
		int stat11 = player.getStat(11);
		int stat12 = player.getStat(12);
		int stat13 = player.getStat(13);

		StringBuffer message = new StringBuffer();
		// i starts at 1 and advances only on a confirmed claim, so it is both the next ordinal in
		// the hint and a success counter; i == 1 means nothing was taken.
		int i = 1;

		try {
			for (int j = 0; j < mailVector.size(); j++) {
				MailMessage mail = (MailMessage) mailVector.elementAt(j);
				// Mails already marked locally are skipped. Each remaining one is read first,
				// because hasUnclaimed needs the fee, reward and item fields that only readFrom
				// fills.
				if ((mail != null) && (!mail.hasState(1))) {
					PacketFactory.hint = GameUtil.fillPlaceholder(
							"Đọc bức %U...", i + "");
					Packet readPacket = PacketFactory.createItemDrop(mail.mailId);
					if (PacketFactory.sendWithTimeout(readPacket)) {
						Packet recvPacket = PacketFactory.getCurrent();
						if (recvPacket != null) {
							readFrom(recvPacket, mail);
							if (mail.hasUnclaimed()) {
								PacketFactory.hint = GameUtil.fillPlaceholder(
										"Lấy bức thứ %U...", i + "");
								Packet takeItemPkt = PacketFactory.createItemPut(
										mail, 0);
								if (PacketFactory.sendWithTimeout(takeItemPkt)) {
									Packet msgPacket = PacketFactory
											.getCurrent();
									if (msgPacket != null) {
										message.append(msgPacket.readText());
										mail.setStateBit(true, 1);
										i++;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MenuScreen.showMessage("Lấy thư dị thường ");
			// Any failure mid-loop restores PacketFactory.currentRank to its default and returns
			// without a summary, even if some mails were already claimed.
			PacketFactory.currentRank = PacketFactory.defaultState;
			return;
		}
		if (i == 1)
			MenuScreen.showMessage("Hiện tại mi không có thư để lấy");
		else {
			int knbGained, leafGained, silverGained;
			// Only positive differences are reported, e.g. KNB going from 200 to 260 shows
			// "KNB60".
			knbGained = player.getStat(11) - stat11;
			leafGained = player.getStat(12) - stat12;
			silverGained = player.getStat(13) - stat13;
			String gains = "";
			
			if (knbGained > 0) {
				gains += ColorText.colorize("KNB" + knbGained,
						16776960) + " ";
			}
			if (leafGained > 0) {
				gains += ColorText.colorize("Lá" + leafGained, 10144511)
						+ " ";
			}
			if (silverGained > 0) {
				gains += ColorText.colorize("Bạc" + silverGained,
						12867346) + " ";
			}
			String summary = "";
			if (!Util.isEmpty(gains)) {
				summary = GameUtil.fillPlaceholder("Tổng cộng lấy tiền %U\n",
						gains);
			}
			summary += message.toString();
			MenuScreen.showDialog(TextTable.getText(15), GameUtil
					.fillPlaceholder("Thành công lấy thư trang hiện tại \n%U",
							summary), 6, true);
			MenuScreen.dispatchMenu(44, 111);
		}
	}
	public static void sendCsMail() {
		FormScreen form = FormScreen.createSupportForm();
		// A null result means the form produced no reply, and nothing is sent; otherwise its int
		// and string are forwarded in one request.
		Packet responsePacket = FormScreen.waitForForm(form);
		if (responsePacket == null) {
			return;
		}
		int mailId = responsePacket.readInt();
		String body = responsePacket.readString();
		if (!PacketFactory.sendWithTimeout(PacketFactory.createNamedRequest(
				mailId, body))) {
			return;
		}
		MenuScreen.showMessage("Thư CS gửi thành công!");
	}
	public final String getPlayerName() {
		return this.playerName;
	}
	public final String getDisplayPlayerName(boolean value) {
		// An empty name yields a prompt placeholder for the UI, while getPlayerName still returns
		// the raw value.
		if (Util.isEmpty(this.playerName)) {
			return "<Chọn người chơi>";
		}
		return this.playerName;
	}
	public final void setPlayerName(String name) {
		this.playerName = name;
	}
	public final String getContent() {
		return this.content;
	}
	public final String getDisplayContent(boolean value) {
		// An empty body yields a placeholder, mirroring getDisplayPlayerName; getContent still
		// returns the raw text.
		if (Util.isEmpty(this.content)) {
			return "<Nội dung>";
		}
		return this.content;
	}
	public final void setContent(String content) {
		this.content = content;
	}
}
