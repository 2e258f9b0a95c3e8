/*
 * Builds outgoing request packets and parses server replies for quest, chat, item, market and hero
 * messages. Each encoder creates a Packet under a fixed numeric id and writes its fields in a set
 * order, with some fields written only when a preceding flag or range check calls for them. Most
 * reply handlers read a status first. When it is negative they show a window with the server's
 * string; otherwise they pass the packet to setRequest under the id of the request it answers. The
 * quest handlers call applyEntryUpdates and then describeDetailAndShow, which calls
 * appendLevelUpText, so fields are consumed in exactly that sequence and later reads line up.
 */
package unnamed;

// Packet encoders and reply handlers for game messages.
public final class Network {
	public static String title;
	public static byte flagB;
	public static byte flagC;
	public static byte flagD;
	/**
	 * Overwritten with flagD by describeDetailAndShow when its special flag is set and the
	 * player's id equals Game.pageIndex.
	 */
	public static byte gameFlags;
	public static boolean active;
	private static byte statusByte;
	public static String label;
	private static int connectionType;
	public static int countK;
	private static int countU;

	private static long lastUpdate;
	private static boolean busy;

	/**
	 * Request 14503 carries two shorts and then an int, in argument order.
	 */
	public static Packet encodeSlotPair(short value0, short value1, int value2) {
		Packet packet;
		(packet = new Packet(14503)).write(value0);
		packet.write(value1);
		packet.write(value2);
		return packet;
	}

	/**
	 * A negative quest id returns after only that short has been read, so the entry updates and
	 * detail block that follow are left unread. Otherwise entries are applied, the detail block is
	 * read and shown, and a known quest is marked complete.
	 */
	private static final void handleQuestFinished(Packet packet) {
		Player2 player;
		if ((player = Game.player) == null) {
			return;
		}
		short questId;
		if ((questId = packet.readShort()) < 0) {
			return;
		}
		applyEntryUpdates(packet);
		describeDetailAndShow(player, questId, packet, true);
		Mission quest;
		if ((quest = player.findQuest(questId)) != null) {
			// The characters per chat line come from the screen width. For example, 240 / 6 gives
			// 40, so text longer than 80 characters is posted to ChatLog as its first 80
			// characters plus "...". The full text still goes to Chat below.
			int lineChars = GameState.screenWidth / Formatter.referenceWidth;
			String text;
			if ((text = Formatter.fillPlaceholders("[Hoàn thành nhiệm vụ /c00ff00%U/p]%U", new String[]{quest.name, quest.completeText})).length() > lineChars << 1) {
				ChatLog.postText(new StringBuffer().append(text.substring(0, lineChars << 1)).append("...").toString());
			}
			// Channel 6 with id -1 and an empty sender name. handleQuestAccepted posts its line
			// the same way.
			Chat.addMessageTo(new Chat(6, -1, "", text, (byte) 0), false);
			player.completeQuest(quest);
		}
		Game.refresh(false);
		// Checked after completeQuest and refresh, so rewards produced by this completion can
		// trigger the help window.
		if (player.hasPendingRewards()) {
			Dialog2.createHelpWindow("Các phần thưởng đã gửi vào thư nhiệm vụ!");
		}
	}

	/**
	 * Entry updates come first in both branches. A true flag is followed by a quest id and a
	 * detail block, and a false flag by the serialized quest itself.
	 */
	private static final void handleQuestAccepted(Packet packet) {
		Player2 player;
		if ((player = Game.player) == null) {
			return;
		}
		applyEntryUpdates(packet);
		boolean hasQuestId;
		// A negative id returns here after the entry updates have already been applied.
		if (hasQuestId = packet.readBoolean()) {
			short questId;
			if ((questId = packet.readShort()) < 0) {
				return;
			}
			describeDetailAndShow(player, questId, packet, true);
		} else {
			byte[] questBytes;
			// The quest is rebuilt from the raw bytes and added to the player before its name and
			// summary are used for the chat line.
			Mission quest = Mission.fromBytes((questBytes = packet.readBytes()));
			player.addQuest(quest);
			int lineChars = GameState.screenWidth / Formatter.referenceWidth;
			String questText;
			if ((questText = Formatter.fillPlaceholders("[Nhận nhiệm vụ /c00ff00%U/p]%U", new String[]{quest.name, quest.summary})).length() > lineChars << 1) {
				ChatLog.postText(new StringBuffer().append(questText.substring(0, lineChars << 1)).append("...").toString());
			}
			Chat.addMessageTo(new Chat(6, -1, "", questText, (byte) 0), false);
		}
		Game.refresh(false);
	}

	/**
	 * Reads a signed count byte, then that many id/mode byte pairs. A pair whose id matches no
	 * object is still consumed, so the packet stays aligned. A count byte above 127 reads as
	 * negative and the loop does not run.
	 */
	private static final void applyEntryUpdates(Packet packet) {
		byte entryCount = packet.readByte();
		for (int i = 0; i < entryCount; i++) {
			byte entryId = packet.readByte();
			byte newMode = packet.readByte();
			Callback object;
			if ((object = Game.findObjectById((int) entryId, false)) != null) {
				object.setMode(newMode);
			}
		}
	}

	/**
	 * Several fields are read only when a preceding value is positive. After the exp int and level
	 * byte, a positive level adds two ints, a short and a byte. After the second exp int and level
	 * byte, a positive level adds two more ints. The caller's buffer receives one colored line per
	 * positive value. If packet or player is null, nothing is read.
	 */
	public static void appendLevelUpText(Packet packet, Player2 player, StringBuffer buffer) {
		if (packet == null || player == null) {
			return;
		}
		int exp;
		if ((exp = packet.readInt()) > 0) {
			player.setStat(0, exp);
			buffer.append(Formatter.fillPlaceholder("/cFFFF00Exp %U/p\n", new StringBuffer().append(exp).append("").toString()));
		}
		byte level;
		// The stats written in this block (106, 5001, 5002, 5 and 4) change only when the level
		// byte is positive, because the two ints, skill points and attribute points are present
		// only then.
		if ((level = packet.readByte()) > 0) {
			buffer.append(Formatter.fillPlaceholder("/c00FF00Chúc mừng bạn thăng lên cấp %U/p", new StringBuffer().append(level).append("").toString()));
			player.setStat(106, level);
			int statA = packet.readInt();
			int statB = packet.readInt();
			player.setStat(5001, statA);
			player.setStat(5002, statB);
			short skillPoints;
			if ((skillPoints = packet.readShort()) > 0) {
				player.setStat(5, skillPoints);
				buffer.append(new StringBuffer().append(ColorText.colorize("Điểm kĩ năng", 16776960)).append(skillPoints).append("\n").toString());
			}
			byte attrPoints;
			if ((attrPoints = packet.readByte()) > 0) {
				player.setStat(4, attrPoints);
				buffer.append(new StringBuffer().append(ColorText.colorize("Điểm thuộc tính", 16776960)).append(attrPoints).append("\n").toString());
				// Player flag 16384 is raised only when attribute points were granted.
				player.setFlag(true, 16384);
			}
		}
		int immortalExp;
		if ((immortalExp = packet.readInt()) > 0) {
			player.setStat(119, immortalExp);
			buffer.append(Formatter.fillPlaceholder("/cFFFF00EXP Thần Kì%U/p\n", new StringBuffer().append(immortalExp).append("").toString()));
		}
		byte immortalLevel;
		if ((immortalLevel = packet.readByte()) > 0) {
			buffer.append(Formatter.fillPlaceholder("/c00FF00Chúc mừng bạn thăng Cấp Thần Kì cấp %U/p", new StringBuffer().append(immortalLevel).append("").toString()));
			player.setStat(118, immortalLevel);
			int immortalStatA = packet.readInt();
			int immortalStatB = packet.readInt();
			player.setStat(5003, immortalStatA);
			player.setStat(5004, immortalStatB);
		}
		// The refresh steps run when either kind of level rose. Exp-only gains skip them.
		if (level > 0 || immortalLevel > 0) {
			Painter.refresh();
			player.refreshStats();
			Dialog2.enableOption4();
			Dialog2.enableOption2();
			// Stat 106 was just set to the new level when the level byte was positive. So, for
			// example, a job-type-3 player reaching level 2 may see step 20 and returns before the
			// pending action is set.
			if (player.getJobType() == 3 && player.getStat(106) == 2) {
				if (Game.hasFlag(65536) && !Game.hasFlag(32)) {
					Game.showStep(20);
				}
				return;
			}
			GameState.setPendingAction(1, true);
			// Modes 3 and 5 also refresh the dialog toggles with the default dialog. Other modes
			// stop after the pending action.
			if (player.getMode() == 3 || player.getMode() == 5) {
				Dialog2.updateOptionToggles(Constants.defaultDialog);
				return;
			}
		}
	}

	/**
	 * Same as describeDetailAndShow with show set, so the text is also pushed to ChatLog as an
	 * alert.
	 */
	public static final String describeDetail(Player2 player, int slot, Packet packet) {
		return describeDetailAndShow(player, slot, packet, true);
	}

	/**
	 * Fields are read in a fixed order: bit flag, three costs, two gains, level-up block, stats
	 * flag, entries, description (its text appended), special flag, then the city and country
	 * block. Every read runs whether or not show is set, so the packet is fully consumed before
	 * the text is returned.
	 */
	public static final String describeDetailAndShow(Player2 player, int slot, Packet packet, boolean show) {
		if (player == null) {
			return "";
		}
		boolean hasBits;
		// The flag marks the slot in the player's bitmap. Slot 13 gives byte 1, bit 5, so
		// bitmap[1] gets 0x20 ORed in. Negative slots, a null bitmap or a byte index past the end
		// leave the bitmap unchanged.
		if (hasBits = packet.readBoolean()) {
			short bitSlot = (short) slot;
			Player2 playerCopy2 = player;
			int one = 1;
			short bitValue = bitSlot;
			Player2 player3 = player;
			if (player != null) {
				byte[] bitmap = player3.bitmap;
				if (bitValue >= 0 && bitmap != null) {
					int byteIndex = bitValue / 8;
					int bitIndex = bitValue % 8;
					if (byteIndex >= 0 && byteIndex < bitmap.length) {
						bitmap[byteIndex] = (byte) (bitmap[byteIndex] | (one << bitIndex));
					}
				}
			}
		}
		Inventory inventory;
		// A player without an inventory returns after only the flag byte has been read.
		if ((inventory = player.inventory) == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		// The three costs are always read. Each one is written to stats 11, 12 and 13 as a
		// negative value, and only when it is positive.
		short costA = packet.readShort();
		int costB = packet.readInt();
		int costC = packet.readInt();
		if (costA > 0) {
			player.setStat(11, -costA);
		}
		if (costB > 0) {
			player.setStat(12, -costB);
		}
		if (costC > 0) {
			player.setStat(13, -costC);
		}
		int statTwelve;
		// The two gains go to stats 12 and 13 after the costs, and each appends its name and
		// amount to the text.
		if ((statTwelve = packet.readInt()) > 0) {
			player.setStat(12, statTwelve);
			buffer.append(ColorText.colorize(new StringBuffer().append(Unit.nameOfCode(12)).append(statTwelve).append(" ").toString(), 16776960));
		}
		int statThirteen;
		if ((statThirteen = packet.readInt()) > 0) {
			player.setStat(13, statThirteen);
			buffer.append(ColorText.colorize(new StringBuffer().append(Unit.nameOfCode(13)).append(statThirteen).append(" ").toString(), 16776960));
		}
		appendLevelUpText(packet, player, buffer);
		boolean hasStats;
		if (hasStats = packet.readBoolean()) {
			// Stats are appended for the parent of Game.player, not for the player argument.
			appendStats(packet, (Player2) Game.player.getParent(), buffer);
		}
		byte entryCount = packet.readByte();
		// Each entry is an int followed by two bytes. Only the bytes are used, as the slot and
		// count passed to setSlotCount on the player's inventory.
		for (int i = 0; i < entryCount; i++) {
			int newEntry = packet.readInt();
			int reserved = 0;
			inventory.setSlotCount((short) Util.toShort(packet.readByte()), (int) packet.readByte());
		}
		// buildDescription is called with mode 1, and the packet's text is appended right after,
		// so the description lands between the stat lines and the city block.
		buildDescription(packet, 1);
		buffer.append(packet.getText());
		boolean hasSpecial;
		if ((hasSpecial = packet.readBoolean()) && player.getId() == Game.pageIndex) {
			gameFlags = flagD;
		}
		// The city and country block is present only when this flag is true. Within it, every
		// field is read in order, but only positive ones add a line.
		if (packet.readBoolean()) {
			int cityContribution;
			if ((cityContribution = packet.readInt()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Độ Cống Hiến %U\n", new StringBuffer().append(cityContribution).append("").toString()));
			}
			short cityPrestige;
			if ((cityPrestige = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Độ phồn vinh của thành %U\n", new StringBuffer().append(cityPrestige).append("").toString()));
			}
			short cityMilitary;
			if ((cityMilitary = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Quân lực của thành %U\n", new StringBuffer().append(cityMilitary).append("").toString()));
			}
			short countryLand;
			if ((countryLand = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Đất quốc gia %U\n", new StringBuffer().append(countryLand).append("").toString()));
			}
			// Both prestige shorts are read before testing either. A positive bonus is appended to
			// the value as colored "+n", so prestige 120 with bonus 5 reads "120+5".
			short countryPrestige = packet.readShort();
			short countryPrestigeBonus = packet.readShort();
			if (countryPrestige > 0) {
				String bonusText = "";
				if (countryPrestigeBonus > 0) {
					bonusText = ColorText.colorize(new StringBuffer().append("+").append(countryPrestigeBonus).toString(), 65280);
				}
				buffer.append(Formatter.fillPlaceholder("Độ phồn vinh quốc gia %U\n", new StringBuffer().append(countryPrestige).append(bonusText).toString()));
			}
			short countryPopulation;
			if ((countryPopulation = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Số dân quốc gia %U\n", new StringBuffer().append(countryPopulation).append("").toString()));
			}
			short countryWood;
			if ((countryWood = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Gỗ quốc gia %U\n", new StringBuffer().append(countryWood).append("").toString()));
			}
			short countryStone;
			if ((countryStone = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Đá quốc gia %U\n", new StringBuffer().append(countryStone).append("").toString()));
			}
			short countryIron;
			if ((countryIron = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Sắt quốc gia %U\n", new StringBuffer().append(countryIron).append("").toString()));
			}
			short countryMilitary;
			if ((countryMilitary = packet.readShort()) > 0) {
				buffer.append(Formatter.fillPlaceholder("Quân lực quốc gia %U\n", new StringBuffer().append(countryMilitary).append("").toString()));
			}
		}
		String text = buffer.toString();
		// ChatLog gets the alert only when show is set. Option 4 is enabled and the text returned
		// either way.
		if (show) {
			ChatLog.addAlert(text, 0);
		}
		Dialog2.enableOption4();
		return text;
	}

	public static Packet encodeRequestC(short id) {
		Packet packet;
		(packet = new Packet(14504)).write(id);
		return packet;
	}

	public static Packet encodeRequestS() {
		Packet packet;
		(packet = new Packet(12003)).write(16);
		return packet;
	}

	public static Packet encodeRequestD(short id) {
		Packet packet;
		(packet = new Packet(12004)).write(id);
		return packet;
	}

	/**
	 * The boolean after the order byte tells the receiver whether the three prices follow. It is
	 * true only for slots in Rules.isRange22000, so other slots send no price fields.
	 */
	public static Packet encodeUnitOrder(short slot, Card2 card, int order) {
		boolean hasPrices = Rules.isRange22000(slot);
		Packet packet;
		(packet = new Packet(12005)).write(slot);
		packet.write(card.code);
		packet.write((byte) order);
		packet.write(hasPrices);
		if (hasPrices) {
			packet.write(card.knbPrice);
			packet.write(card.leafPrice);
			packet.write(card.silverPrice);
		}
		return packet;
	}

	public static Packet encodeBuildOrder(short slot, int code, short value, byte amount) {
		Packet packet;
		(packet = new Packet(12006)).write(slot);
		packet.write(code);
		packet.write(value);
		packet.write(amount);
		return packet;
	}

	/**
	 * On success the int is added to stat 13 with no text buffer, and the packet is then passed on
	 * under id 12006.
	 */
	private static void handleBuildOrderReply(Packet packet) {
		Player2 player;
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			int value = packet.readInt();
			if ((player = Game.player) == null) {
				return;
			}
			int statValue = value;
			int statKey = 13;
			Player2 playerCopy = player;
			player.appendStat(statKey, statValue, null);
			setRequest(12006, packet);
		}
	}

	/**
	 * The trailing int is written only for name type 5. Other types end with the name.
	 */
	public static Packet encodeNamedOption(int nameType, String name, int value) {
		Packet packet;
		(packet = new Packet(13509)).write((byte) nameType);
		packet.writeString(name);
		if (nameType == 5) {
			packet.write(value);
		}
		return packet;
	}

	/**
	 * The entry count is masked to 0..255. Each entry is read as an id, name, flags, an optional
	 * byte, two strings, a kind code, and then optional arrays and count chosen by the flag bits.
	 * The kind code comes after the strings, so the reads cannot be reordered.
	 */
	private static final void handleEntryList(Packet packet) {
		int count = packet.readByte() & 0xff;
		for (int index = 0; index < count; index++) {
			int id = packet.readInt();
			String name = packet.readString();
			byte extra = 0;
			short flags = packet.readShort();
			// Flag 256 or 4096 adds one byte. It is used both as the speed of a recent unit and as
			// the Chat's last constructor argument.
			if (Util.testFlag(256, flags) || Util.testFlag(4096, flags)) {
				extra = packet.readByte();
			}
			String body = packet.readString();
			String extraText = packet.readString();
			int chatType = 1;
			// The kind code picks channel 1 to 7. Unknown codes keep channel 1.
			short kind = packet.readShortCode();
			Object value = null;
			switch (kind) {
				case 13510 :
					chatType = 1;
					break;
				case 13511 : {
					chatType = 2;
					Unit unit;
					// For kinds 13511 and 13513, a sender found among loaded players has the
					// packet's name replaced by the local unit's name.
					if ((unit = Game.getPlayerById(id)) != null) {
						name = unit.getName();
					}
					break;
				}
				case 13512 :
					chatType = 3;
					break;
				case 13513 : {
					chatType = 4;
					Unit unit;
					if ((unit = Game.getPlayerById(id)) != null) {
						name = unit.getName();
					}
					break;
				}
				case 13514 :
					chatType = 5;
					// Kind 13514 from another player adds that sender to the recent list. Unless
					// flag bit 2 is set, it also raises character flag 32768 on the local player.
					if (id != Game.getPlayerId()) {
						Unit unit;
						(unit = new Unit(id, name)).setSpeed(extra);
						unit.setTitle(extraText);
						Chat.addRecent(unit);
						if (!Util.testFlag(2, flags)) {
							Game.setCharacterFlag(Game.player, 32768, true);
						}
					}
					break;
				case 13515 :
					chatType = 6;
					break;
				case 13550 :
					chatType = 7;
					break;
				default :
					break;
			}
			Chat chat;
			(chat = new Chat(chatType, id, name, body, extra)).level = flags;
			chat.setExtra(extraText);
			// Bits 4, 8 and 128 add, in this order, a byte-sized block list, a short item list and
			// an int count. They must be read in this order to keep the stream aligned.
			if (Util.testFlag(4, flags)) {
				chat.blocks = new short[packet.readByte()];
				for (int i = 0; i < chat.blocks.length; i++) {
					chat.blocks[i] = Util.toShort(packet.readByte());
				}
			}
			if (Util.testFlag(8, flags)) {
				chat.items = new short[packet.readByte()];
				for (int i = 0; i < chat.items.length; i++) {
					chat.items[i] = packet.readShort();
				}
			}
			if (Util.testFlag(128, flags)) {
				chat.count = packet.readInt();
			}
			// Flag 64 sends a notice plus a direct message. Kinds 13513 and 13514 go to the
			// ChatLog message list plus a direct message. Everything else takes Chat.addMessage
			// alone.
			if (Util.testFlag(64, flags)) {
				ChatLog.addNotice(chat.buildLabel());
				Chat.addMessageTo(chat, false);
			} else if (kind != 13513 && kind != 13514) {
				Chat.addMessage(chat);
			} else {
				ChatLog.addMessage(chat.buildLabel());
				Chat.addMessageTo(chat, false);
			}
		}
	}

	/**
	 * Updates sent about the local player, or about a player not loaded, are dropped before the
	 * sprite data is read.
	 */
	private static void handleItemUpdate(Packet packet) {
		Unit unit;
		if ((unit = Game.getPlayerById(packet.readInt())) == null) {
			return;
		}
		if (unit.getId() == Game.getPlayerId()) {
			return;
		}
		Unit child;
		if ((child = Pet.readSprite(packet, unit)) != null) {
			child.refreshSprite();
		}
		// setParent is called even when readSprite returns null. refreshSprite runs only for a
		// non-null result.
		unit.setParent(child);
	}

	public static Packet encodeSkillUse(int kind, byte slot, short level) {
		Packet packet;
		(packet = new Packet(11007)).write((byte) kind);
		packet.write(slot);
		packet.write(level);
		return packet;
	}

	/**
	 * This reply's status is a short, unlike the byte status of most others. On success the rest
	 * of the payload is skipped before the packet is passed on.
	 */
	private static void handleSkillUseReply(Packet packet) {
		short code;
		if ((code = packet.readShort()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			packet.skipPayload();
			setRequest(11007, packet);
		}
	}

	public static Packet encodeLongValue(long value) {
		Packet packet;
		(packet = new Packet(11008)).write(value);
		return packet;
	}

	private static void handleLongValueReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(11008, packet);
		}
	}

	/**
	 * The three public wrappers pick mode 1 with a count, mode 2 with text, or mode 3 with a
	 * recipient name. encodeItemFull turns mode 3 into mode 1.
	 */
	public static Packet encodeItemWithCount(CharacterData item, int count) {
		return encodeItemFull(item, (byte) 1, count, null, null);
	}

	public static Packet encodeItemWithText(CharacterData item, String text) {
		return encodeItemFull(item, (byte) 2, -1, text, null);
	}

	public static Packet encodeItemWithName(CharacterData item, String name) {
		return encodeItemFull(item, (byte) 3, -1, null, name);
	}

	/**
	 * Writes the content string, three gift and three fee values, then the attachments, then the
	 * mode and its value. A null item yields no packet.
	 */
	private static Packet encodeItemFull(CharacterData item, byte mode, int count, String text, String name) {
		if (item == null) {
			return null;
		}
		Packet packet;
		(packet = new Packet(11009)).writeString(item.getContent());
		packet.write(item.coinGift);
		packet.write(item.leafGift);
		packet.write(item.silverGift);
		packet.write(item.coinFee);
		packet.write(item.leafFee);
		packet.write(item.silverFee);
		// Null slots are counted out first, so the count byte matches the number of attachment
		// records written below, each being a type, an id and a count byte.
		byte attachmentCount = 0;
		Item3[] attachments;
		if ((attachments = item.attachments) != null && attachments.length > 0) {
			for (int i = 0; i < attachments.length; i++) {
				if (attachments[i] != null) {
					++attachmentCount;
				}
			}
		}
		packet.write(attachmentCount);
		if (attachmentCount > 0) {
			for (int i = 0; i < attachments.length; i++) {
				Item3 attachment;
				if ((attachment = attachments[i]) != null) {
					packet.write(attachment.itemType);
					packet.write(attachment.itemId);
					packet.write((byte) attachment.count);
				}
			}
		}
		// a recipient name is resolved to a position and sent as mode 1
		if (mode == 3) {
			count = Rules.parsePosition(name, Game.getPlayerId());
			mode = 1;
		}
		packet.write(mode);
		// Mode 1 ends with the int and mode 2 with the text. Any other mode ends after the mode
		// byte.
		switch (mode) {
			case 1 :
				packet.write(count);
				break;
			case 2 :
				packet.writeString(text);
				break;
			default :
				break;
		}
		return packet;
	}

	private static void handleItemReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(11009, packet);
		}
	}

	/**
	 * Shows a notice built from the server's id and text that expires 120000 ms, two minutes,
	 * after the current time. The id is narrowed to int for Buff. Character flag 8192 is raised on
	 * the player first.
	 */
	private static void handleTimedBuff(Packet packet) {
		long id = packet.readLong();
		String text = packet.readString();
		Game.setCharacterFlag(Game.player, 8192, true);
		Buff buff;
		Game.addNotice(buff = Buff.createFull((int) id, 0, (byte) 100, System.currentTimeMillis() + 120000L, Strings.getText(86), text, "", ""));
	}

	public static Packet encodeIdAndText(int id, String text) {
		Packet packet;
		(packet = new Packet(11010)).write((byte) id);
		packet.writeString(text);
		return packet;
	}

	private static void handleStatusReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(11010, packet);
		}
	}

	/**
	 * After the mail id, it writes whether the item has flag 64, then a constant true, then the
	 * slot. A null item yields no packet.
	 */
	public static Packet encodeItemSlot(CharacterData item, int slot) {
		if (item == null) {
			return null;
		}
		Packet packet;
		(packet = new Packet(11011)).write(item.mailId);
		packet.write(item.hasFlag(64));
		packet.write(true);
		packet.write(slot);
		return packet;
	}

	/**
	 * On success the three ints are added to stats 11 to 13 while their text is collected. That
	 * text is written back into the packet before buildDescription runs in mode 3, so the
	 * description is built with it. A missing player returns before any of this.
	 */
	private static void handleStatusSummary(Packet packet) {
		Player2 player;
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else if ((player = Game.player) == null) {
			return;
		} else {
			StringBuffer buffer = new StringBuffer();
			player.appendStat(11, packet.readInt(), buffer);
			player.appendStat(12, packet.readInt(), buffer);
			player.appendStat(13, packet.readInt(), buffer);
			packet.writeText(buffer.toString());
			buildDescription(packet, 3);
			setRequest(11011, packet);
		}
	}

	public static Packet encodeLongValueB(long value) {
		Packet packet;
		(packet = new Packet(11012)).write(value);
		return packet;
	}

	private static void handleLongValueBReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(11012, packet);
		}
	}

	public static Packet encodeLongValueC(long value) {
		Packet packet;
		(packet = new Packet(11013)).write(value);
		return packet;
	}

	private static void handleLongValueCReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(11013, packet);
		}
	}

	public static Packet encodeMarketQuery(short slot) {
		Packet packet;
		(packet = new Packet(15502)).write(slot);
		return packet;
	}

	private static void handleMarketQueryReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createNamedWindow(Strings.getText(14), packet.readString(), true);
		} else {
			setRequest(15502, packet);
		}
	}

	public static Packet encodeMarketTrade(short slot, byte amount, short value) {
		Packet packet;
		(packet = new Packet(15503)).write(slot);
		packet.write(amount);
		packet.write(value);
		return packet;
	}

	public static Packet encodeMarketCancel(short slot) {
		Packet packet;
		(packet = new Packet(15504)).write(slot);
		return packet;
	}

	/**
	 * This reply's status is an int and its error uses an info window. On success the payload is
	 * skipped before forwarding.
	 */
	private static void handleMarketCancelReply(Packet packet) {
		int code;
		if ((code = packet.readInt()) < 0) {
			Dialog2.createInfoWindow(packet.readString());
		} else {
			packet.skipPayload();
			setRequest(15504, packet);
		}
	}

	public static Packet encodeBidOffer(int id, short code) {
		Packet packet;
		(packet = new Packet(15507)).write(id);
		packet.write(code);
		return packet;
	}

	private static void handleBidOfferReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createInfoWindow(packet.readString());
		} else {
			setRequest(15507, packet);
		}
	}

	/**
	 * The three hero levels follow only for slots in Rules.isRange21000. The boolean written
	 * before them tells the receiver which layout to expect.
	 */
	public static Packet encodeCardUpdate(short slot, Hero hero, boolean enabled) {
		boolean hasLevels = Rules.isRange21000(slot);
		Packet packet;
		(packet = new Packet(15505)).write(slot);
		packet.write(hero.heroId);
		packet.write(enabled);
		packet.write(hasLevels);
		if (hasLevels) {
			packet.write(hero.levelA);
			packet.write(hero.levelB);
			packet.write(hero.levelC);
		}
		return packet;
	}

	/**
	 * Records about the local player or about unknown units return early, leaving the hero id and
	 * status unread.
	 */
	private static void handleCardUpdate(Packet packet) {
		int id;
		if ((id = packet.readInt()) == Game.getPlayerId()) {
			return;
		}
		Unit unit;
		if ((unit = Game.getPlayerById(id)) == null) {
			return;
		}
		int heroId = packet.readInt();
		byte code;
		if ((code = packet.readByte()) == 2) {
			// status 2 attaches the hero to the unit, anything else removes it
			Hero hero;
			(hero = new Hero()).heroId = (short) heroId;
			Hero.readInto(packet, hero);
			// The hero's own status is written back through setStatus after readInto fills it, and
			// before the hero is attached.
			hero.setStatus(hero.getStatus(false));
			unit.attachHero(hero);
		} else {
			unit.removeChild(unit.findChildById(heroId));
		}
	}

	public static Packet encodeSyncRequest() {
		Packet packet;
		return packet = new Packet(15506);
	}

	/**
	 * Expired listings are applied before the packet is forwarded, so whatever handles request
	 * 15506 reads from just past them.
	 */
	private static void handleSyncReply(Packet packet) {
		applyExpiredListings(packet);
		setRequest(15506, packet);
	}

	private static void applyExpiredListings(Packet packet) {
		Unit owner = Game.player;
		byte count = packet.readByte();
		// Each record's leading boolean is read and discarded. Records are consumed even when the
		// player or the child is missing, so the following data stays aligned.
		for (int index = 0; index < count; index++) {
			packet.readBoolean();
			short id = packet.readShort();
			String name = packet.readString();
			Unit child;
			// A child with that id is removed from the local player, and the record's name is
			// posted to ChatLog.
			if (owner != null && (child = owner.findChildById(id)) != null) {
				owner.removeChild(child);
				ChatLog.postText(Formatter.fillPlaceholder("Thời gian thuê dung binh <%U> đã hết!", name));
			}
		}
	}

	/**
	 * Request 15508 carries the slot, the enabled flag and the code byte, in that order.
	 */
	public static Packet encodeToggle(short slot, boolean enabled, byte code) {
		Packet packet;
		(packet = new Packet(15508)).write(slot);
		packet.write(enabled);
		packet.write(code);
		return packet;
	}

	private static void handleToggleReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createInfoWindow(packet.readString());
		} else {
			setRequest(15508, packet);
		}
	}

	public static Packet encodeRequestG(short slot) {
		Packet packet;
		(packet = new Packet(15510)).write(slot);
		return packet;
	}

	/**
	 * Like the other market replies, a negative status shows the server's text in an info window;
	 * otherwise the packet is forwarded under 15510.
	 */
	private static void handleRequestGReply(Packet packet) {
		byte code;
		if ((code = packet.readByte()) < 0) {
			Dialog2.createInfoWindow(packet.readString());
		} else {
			setRequest(15510, packet);
		}
	}

}
