/*
 * Models one quest record: readFrom decodes it from a binary stream in a fixed field order, with
 * optional sections gated by bits of flags, and fills text placeholders from the current player.
 * Predicates on flags and player state (canAccept, isAvailableFor, meetsObjectives, isBlocked,
 * hasFlag) feed getStatus and the menus, while buildRewardText, buildDetail and buildSummary
 * assemble display strings. handleAction maps menu action codes to server requests sent through
 * PacketBuilder. It updates the player's quest list, then runs applyOnAccept or applyOnFinish to
 * chain the next UI step. The static last* fields are shared state that clears resets to zero.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Quest3 {

	/**
	 * Bit set tested by the predicate methods below and by readFrom to decide which optional
	 * sections follow; readFrom stores it as an unsigned 16-bit value, so it is never negative
	 * after decoding.
	 */
	public int flags;
	private short questId;
	public String name;
	/**
	 * Minimum player level; isAvailableFor rejects players whose getLevel() is below it.
	 */
	private byte level;
	public String description;

	public String summary;
	/**
	 * Compared against the resolved map index in canAccept when that index passes
	 * GameTables.isOneTo999.
	 */
	private short category;
	/**
	 * Compared with Quest2.category when the 0x20 bit is set, and otherwise with
	 * Quest2.getNearbyQuest3().
	 */
	private byte classType;
	public int experience;
	public int goldReward;
	public int silverReward;
	public short contribution;
	private short townPrestige;
	private short cityMilitary;
	private short nationMilitary;
	private short nationLand;
	private short nationPrestige;
	private short nationPrestigeBonus;
	private short nationPopulation;
	private short nationWood;
	private short nationStone;
	private short nationIron;
	public String acceptText;

	private String progressText;
	public String completeText;
	/**
	 * Both Card arrays stay null when their count byte in the stream is zero or negative.
	 */
	public Card[] rewards = null;
	public Card[] optionalItems = null;
	public TaskCondition[] preconditions = null;
	public TaskCondition[] objectives = null;
	/**
	 * Filled with exactly three ints only when isMainQuest() holds at decode time; handleAction
	 * passes them to Unit.checkAfford before accepting.
	 */
	public int[] location = null;
	public short mapId;
	/**
	 * mapX and mapY are read only when mapId is positive and otherwise keep their default of 0.
	 */
	public byte mapX;
	public byte mapY;
	private short actionId;
	private byte actionX;
	private byte actionY;
	private short altActionId;
	private byte altX;
	private byte altY;
	/**
	 * When positive, nextStep takes priority over actionId in applyOnAccept, and fallbackStep
	 * likewise takes priority over altActionId in applyOnFinish.
	 */
	public short nextStep;
	private short fallbackStep;
	private short linkedQuestId;
	public static short lastAction;
	public static byte lastSubType;
	public static byte lastStatus;
	/**
	 * Set by handleAction before a hand-in request; reset to 0 by clears together with the other
	 * three static fields.
	 */
	public static int lastQuestId;

	public final boolean isRepeatable() {
		// Bit 0x200000 lies above the 16 bits stored by readFrom, so it can only be set if flags
		// is assigned elsewhere.
		return (this.flags & 0x200000) > 0;
	}

	public final boolean isVisible() {
		return (this.flags & 1) > 0;
	}

	public final boolean isMainQuest() {
		return (this.flags & 0x40) > 0;
	}

	private boolean isLocked() {
		return (this.flags & 0x20) > 0;
	}

	public final boolean isAutoAccept() {
		return (this.flags & 0x1000) != 0;
	}

	/**
	 * A main quest (bit 0x40) is never abandonable, even when bit 0x2000 is set.
	 */
	public final boolean isAbandonable() {
		if (this.isMainQuest()) {
			return false;
		}
		return (this.flags & 0x2000) != 0;
	}

	/**
	 * Returns false for a null t. With bit 0x20 set, only classType versus t.category decides.
	 * Otherwise n is first rejected if it is in either of the first two GameTables ranges. If it
	 * is in the third range it is replaced by AccountManager.lastShortA. When the resulting value
	 * passes isOneTo999, both category and classType must match, or the check fails. Values
	 * outside every range pass.
	 */
	public final boolean canAccept(Quest2 t, int n) {
		if (t == null) {
			return false;
		}
		if (this.isLocked()) {
			if (this.classType != t.category) {
				return false;
			}
		} else {
			if (GameTables.isRange10000(n)) {
				return false;
			}
			if (GameTables.isRange20000(n)) {
				return false;
			}
			int n2 = n;
			if (GameTables.isRange30000(n)) {
				n2 = AccountManager.lastShortA;
			}
			if (GameTables.isOneTo999(n2) && this.category != n2) {
				return false;
			}
			if (GameTables.isOneTo999(n2) && this.classType != t.getNearbyQuest3()) {
				return false;
			}
		}
		return true;
	}

	public Quest3(final short questId) {
		this.questId = questId;
	}

	/**
	 * Returns null for null input and for any exception during decoding, such as a truncated array
	 * ending the stream early; both streams are closed in every case.
	 */
	public static Quest3 fromBytes(final byte[] array) {
		if (array == null) {
			return null;
		}
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
		final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			return readFrom(dataInputStream);
		} catch (Exception ex) {
			return null;
		} finally {
			MathUtil.closeQuietly(byteArrayInputStream);
			MathUtil.closeQuietly(dataInputStream);
		}
	}

	/**
	 * The reads must stay in exactly this order and width, because the stream has no field tags;
	 * reading one field too many or too few shifts every later value. Optional blocks depend on
	 * flags, mapId, actionId and altActionId being read before the fields they gate.
	 */
	private static Quest3 readFrom(final DataInputStream dataInputStream) throws IOException {
		final Quest3 quest3 = new Quest3(dataInputStream.readShort());
		quest3.name = dataInputStream.readUTF();
		quest3.level = dataInputStream.readByte();
		quest3.description = dataInputStream.readUTF();
		quest3.summary = dataInputStream.readUTF();
		// Masking keeps the flag bits unsigned; for example a raw short of -32768 becomes 0x8000,
		// which enables the nationMilitary read below.
		quest3.flags = (dataInputStream.readShort() & 0xFFFF);
		quest3.category = dataInputStream.readShort();
		quest3.classType = dataInputStream.readByte();
		quest3.mapId = dataInputStream.readShort();
		if (quest3.mapId > 0) {
			quest3.mapX = dataInputStream.readByte();
			quest3.mapY = dataInputStream.readByte();
		}
		quest3.acceptText = dataInputStream.readUTF();
		quest3.progressText = dataInputStream.readUTF();
		quest3.completeText = dataInputStream.readUTF();
		quest3.experience = dataInputStream.readInt();
		// The gold and silver amounts arrive as signed shorts widened to int, so values above
		// 32767 on the wire come out negative.
		quest3.goldReward = dataInputStream.readShort();
		quest3.silverReward = dataInputStream.readShort();
		// optional sections are present only when their flag bit is set
		if ((quest3.flags & 0x200) != 0x0) {
			quest3.contribution = dataInputStream.readShort();
			quest3.nationLand = dataInputStream.readShort();
			quest3.nationPrestige = dataInputStream.readShort();
			quest3.nationPopulation = dataInputStream.readShort();
			quest3.nationWood = dataInputStream.readShort();
			quest3.nationStone = dataInputStream.readShort();
			quest3.nationIron = dataInputStream.readShort();
			quest3.cityMilitary = dataInputStream.readShort();
			quest3.townPrestige = dataInputStream.readShort();
			quest3.nationPrestigeBonus = dataInputStream.readShort();
		}
		if ((quest3.flags & 0x8000) != 0x0) {
			quest3.nationMilitary = dataInputStream.readShort();
		}
		if ((quest3.flags & 0x400) != 0x0) {
			quest3.actionId = dataInputStream.readShort();
			if (quest3.actionId > 0) {
				quest3.actionX = dataInputStream.readByte();
				quest3.actionY = dataInputStream.readByte();
			}
			quest3.altActionId = dataInputStream.readShort();
			if (quest3.altActionId > 0) {
				quest3.altX = dataInputStream.readByte();
				quest3.altY = dataInputStream.readByte();
			}
			quest3.nextStep = dataInputStream.readShort();
			quest3.fallbackStep = dataInputStream.readShort();
			quest3.linkedQuestId = dataInputStream.readShort();
		}
		// Main quests carry three location ints followed by two bytes that are consumed only to
		// keep the stream aligned.
		if (quest3.isMainQuest()) {
			quest3.location = new int[3];
			quest3.location[0] = dataInputStream.readInt();
			quest3.location[1] = dataInputStream.readInt();
			quest3.location[2] = dataInputStream.readInt();
			dataInputStream.readByte();
			dataInputStream.readByte();
		}
		final byte byte1;
		// Each list is prefixed by a signed count byte; a count of zero or below leaves the array
		// null and reads no elements.
		if ((byte1 = dataInputStream.readByte()) > 0) {
			quest3.rewards = new Card[byte1];
			for (int i = 0; i < byte1; ++i) {
				quest3.rewards[i] = Card.readFrom(dataInputStream);
			}
		}
		final byte byte2;
		if ((byte2 = dataInputStream.readByte()) > 0) {
			quest3.optionalItems = new Card[byte2];
			for (int j = 0; j < byte2; ++j) {
				quest3.optionalItems[j] = Card.readFrom(dataInputStream);
			}
		}
		final byte byte3;
		if ((byte3 = dataInputStream.readByte()) > 0) {
			quest3.preconditions = new TaskCondition[byte3];
			for (int k = 0; k < byte3; ++k) {
				quest3.preconditions[k] = TaskCondition.read(dataInputStream);
			}
		}
		final byte byte4;
		if ((byte4 = dataInputStream.readByte()) > 0) {
			quest3.objectives = new TaskCondition[byte4];
			for (int l = 0; l < byte4; ++l) {
				quest3.objectives[l] = TaskCondition.read(dataInputStream);
			}
		}
		// Placeholders are filled at decode time, so the text holds whichever player is in
		// AccountManager.player at that moment; with no player the raw {n} markers remain.
		quest3.description = formatPlaceholders(quest3.description);
		quest3.summary = formatPlaceholders(quest3.summary);
		quest3.acceptText = formatPlaceholders(quest3.acceptText);
		quest3.progressText = formatPlaceholders(quest3.progressText);
		quest3.completeText = formatPlaceholders(quest3.completeText);
		return quest3;
	}

	/**
	 * Empty or null text and a missing player both return the input unchanged. Otherwise {1}
	 * becomes the player's name. Each of {2} to {6} gets the first of its two fixed strings when
	 * getSide() is 0, and the second for any other side.
	 */
	public static String formatPlaceholders(String text) {
		if (MathUtil.isEmpty(text)) {
			return text;
		}
		final Unit player;
		if ((player = AccountManager.player) == null) {
			return text;
		}
		text = GameUtils.replaceText(text, "{1}", player.getName(), true);
		text = GameUtils.replaceText(text, "{2}", (player.getSide() == 0) ? "\u0110\u1ea1i hi\u1ec7p" : "N\u1eef hi\u1ec7p", true);
		text = GameUtils.replaceText(text, "{3}", (player.getSide() == 0) ? "C\u00f4ng t\u1eed" : "C\u00f4 n\u01b0\u01a1ng", true);
		text = GameUtils.replaceText(text, "{4}", (player.getSide() == 0) ? "Ca ca" : "T\u1ec9 t\u1ec9", true);
		text = GameUtils.replaceText(text, "{5}", (player.getSide() == 0) ? "Ti\u1ec3u t\u1eed" : "Nha \u0111\u1ea7u", true);
		text = GameUtils.replaceText(text, "{6}", (player.getSide() == 0) ? "V\u01b0\u01a1ng t\u1eed" : "C\u00f4ng ch\u00faa", true);
		return text;
	}

	/**
	 * Returns 0 when the player holds this quest and meets every objective, 1 when held but unmet,
	 * 2 when not held but available, and 3 when neither.
	 */
	public final byte getStatus(final Player2 player2) {
		return (byte) ((player2.findQuest(this.questId) != null) ? (this.meetsObjectives(player2) ? 0 : 1) : (this.isAvailableFor(player2) ? 2 : 3));
	}

	/**
	 * The stat part is built first: each positive reward adds its label and value followed by two
	 * spaces, and a newline ends the part if it is non-empty. Card.describeAll(rewards) is then
	 * appended, and the whole is prefixed with a coloured header. b adds the optional-item list,
	 * and i, when positive, is shown after the KNB label.
	 */
	public final String buildRewardText(final boolean b, final int i) {
		final StringBuffer sb = new StringBuffer();
		String s = "";
		if (this.experience > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("Exp %U", String.valueOf(this.experience) + "  ");
		}
		if (i > 0) {
			s = String.valueOf(s) + "KNB" + i + "  ";
		}
		if (this.goldReward > 0) {
			// Main quests show a fixed text in place of the gold amount, so the number itself is
			// never displayed for them.
			s = String.valueOf(s) + "L\u00e1" + (this.isMainQuest() ? "(Ch\u01b0a bi\u1ebft)" : (new StringBuilder(String.valueOf(this.goldReward)).toString())) + "  ";
		}
		if (this.silverReward > 0) {
			s = String.valueOf(s) + "B\u1ea1c" + this.silverReward + "  ";
		}
		if (this.contribution > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("C\u1ed1ng hi\u1ebfn %U", String.valueOf(this.contribution) + "  ");
		}
		if (this.townPrestige > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110\u1ed9 ph\u1ed3n vinh th\u00e0nh tr\u00ec %U", String.valueOf(this.townPrestige) + "  ");
		}
		if (this.cityMilitary > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110i\u1ec3m qu\u00e2n l\u1ef1c c\u1ee7a th\u00e0nh %U", String.valueOf(this.cityMilitary) + "  ");
		}
		if (this.nationMilitary > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110i\u1ec3m qu\u00e2n l\u1ef1c qu\u1ed1c gia %U", String.valueOf(this.nationMilitary) + "  ");
		}
		if (this.nationLand > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110\u1ea5t qu\u1ed1cgia %U", String.valueOf(this.nationLand) + "  ");
		}
		if (this.nationPrestige > 0) {
			// The prestige bonus is appended right after the prestige value, in colour 65280; with
			// prestige 30 and bonus 5, "30" plus the coloured "+5" is substituted into the
			// template.
			String s2 = "";
			if (this.nationPrestigeBonus > 0) {
				s2 = ColorText.colorize("+" + this.nationPrestigeBonus, 65280);
			}
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110\u1ed9 ph\u1ed3n vinh qu\u1ed1c gia %U", String.valueOf(this.nationPrestige) + s2 + "  ");
		}
		if (this.nationPopulation > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("D\u00e2n ch\u00fang qu\u1ed1c gia %U", String.valueOf(this.nationPopulation) + "  ");
		}
		if (this.nationWood > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("G\u1ed7 qu\u1ed1c gia %U", String.valueOf(this.nationWood) + "  ");
		}
		if (this.nationStone > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("\u0110\u00e1 qu\u1ed1c gia %U", String.valueOf(this.nationStone) + "  ");
		}
		if (this.nationIron > 0) {
			s = String.valueOf(s) + GameUtils.fillPlaceholder("S\u1eaft qu\u1ed1c gia %U", String.valueOf(this.nationIron) + "  ");
		}
		if (!MathUtil.isEmpty(s)) {
			s = String.valueOf(s) + "\n";
		}
		final String string;
		// The header is written only if the stat part plus the card descriptions is non-empty.
		if (!MathUtil.isEmpty(string = String.valueOf(s) + Card.describeAll(this.rewards))) {
			sb.append(String.valueOf(ColorText.colorize("Ph\u1ea7n th\u01b0\u1edfng\uff1a", 16776960)) + string);
		}
		if (b && this.optionalItems != null) {
			sb.append(ColorText.colorize("V\u1eadt ph\u1ea9m c\u00f3 th\u1ec3 ch\u1ecdn\uff1a", 16776960));
			sb.append("\n");
			sb.append(Card.describeAll(this.optionalItems));
		}
		return sb.toString();
	}

	/**
	 * Layout: summary, then the description in parentheses when b is true, a blank line, the
	 * objectives, and finally the reward text with optional items included and no KNB amount.
	 */
	public String buildDetail(final boolean b) {
		final StringBuffer sb;
		(sb = new StringBuffer()).append(this.summary);
		sb.append("\n");
		if (b && !MathUtil.isEmpty(this.description)) {
			sb.append("(" + ColorText.colorize(this.description, 16776960) + ")");
			sb.append("\n");
		}
		sb.append("\n");
		final String describeConditions;
		if (!MathUtil.isEmpty(describeConditions = describeConditions(this.objectives))) {
			sb.append(String.valueOf(ColorText.colorize("M\u1ee5c ti\u00eau: ", 16776960)) + describeConditions);
			sb.append("\n");
		}
		sb.append(this.buildRewardText(true, 0));
		return sb.toString();
	}

	/**
	 * b picks description over progressText; a null text is appended as "null" by String.valueOf.
	 */
	public final String buildSummary(final boolean b) {
		final StringBuffer sb = new StringBuffer();
		final String describeConditions;
		if (!MathUtil.isEmpty(describeConditions = describeConditions(this.objectives))) {
			sb.append(String.valueOf(ColorText.colorize("M\u1ee5c ti\u00eau: ", 16776960)) + describeConditions);
			sb.append("\n");
		}
		if (b) {
			sb.append(String.valueOf(this.description) + "\n");
		} else {
			sb.append(String.valueOf(this.progressText) + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns null for a null array, and for an empty array an empty string. Null entries and
	 * empty descriptions are skipped. A newline goes before each kept entry except index 0, so if
	 * entry 0 is skipped the result starts with a newline.
	 */
	public static String describeConditions(final TaskCondition[] array) {
		if (array == null) {
			return null;
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			final TaskCondition taskCondition;
			final String s;
			if ((taskCondition = array[i]) != null && !MathUtil.isEmpty(s = taskCondition.getDescription())) {
				if (i > 0) {
					sb.append("\n");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * The level check runs before preconditions. A null preconditions array means no requirement
	 * beyond level, and every listed condition must hold.
	 */
	public final boolean isAvailableFor(final Player2 player2) {
		if (player2 == null) {
			return false;
		}
		if (this.level > player2.getLevel()) {
			return false;
		}
		if (this.preconditions == null) {
			return true;
		}
		for (int i = 0; i < this.preconditions.length; ++i) {
			if (!this.preconditions[i].isSatisfied(player2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null objectives array counts as met, so quests without objectives can be handed in as soon
	 * as they are held.
	 */
	public final boolean meetsObjectives(final Player2 player2) {
		if (this.objectives == null) {
			return true;
		}
		for (int i = 0; i < this.objectives.length; ++i) {
			if (!this.objectives[i].isSatisfied(player2)) {
				return false;
			}
		}
		return true;
	}

	public final short getQuestId() {
		return this.questId;
	}

	/**
	 * Returns true, meaning blocked, for n <= 0 or a null player. Bits of b choose the tests. 0x1
	 * blocks when flag n is set. For a held quest n, 0x4 blocks when its objectives are met and
	 * 0x2 when they are not. For a quest not held, 0x8 blocks when flag n is clear. Example: n=10,
	 * b=0x8, quest not held, bit 10 clear gives true.
	 */
	public static boolean isBlocked(final Player2 player2, final int n, final byte b) {
		if (n <= 0) {
			return true;
		}
		if (player2 == null) {
			return true;
		}
		if ((b & 0x1) != 0x0 && hasFlag(player2, n)) {
			return true;
		}
		final Quest3 findQuest;
		if ((findQuest = player2.findQuest((short) n)) != null) {
			if (findQuest.meetsObjectives(player2)) {
				if ((b & 0x4) != 0x0) {
					return true;
				}
			} else if ((b & 0x2) != 0x0) {
				return true;
			}
		} else if ((b & 0x8) != 0x0 && !hasFlag(player2, n)) {
			return true;
		}
		return false;
	}

	// tests bit n of the player's flag bytes
	public static boolean hasFlag(final Player2 player2, final int n) {
		if (player2 == null) {
			return false;
		}
		final byte[] flagBytes = player2.flagBytes;
		if (n < 0 || flagBytes == null) {
			return false;
		}
		// Bit n lives in byte n/8 at position n%8; for n=10 that is byte 1, mask 1<<2 = 4. Indexes
		// past the array end read as unset.
		final int n2 = n / 8;
		final int n3 = n % 8;
		return n2 >= 0 && n2 < flagBytes.length && (flagBytes[n2] & (1 << n3)) != 0x0;
	}

	/**
	 * Returns true if any non-null active quest passes canAccept for the current index and already
	 * meets its objectives.
	 */
	public static boolean hasActiveQuest(final Player2 player2, final Quest2 quest2) {
		final Quest3[] activeQuests;
		if ((activeQuests = player2.activeQuests) == null || activeQuests.length < 0) {
			return false;
		}
		final int currentIndex = AccountManager.getCurrentIndex();
		for (int i = 0; i < activeQuests.length; ++i) {
			final Quest3 quest4;
			if ((quest4 = activeQuests[i]) != null && quest4.canAccept(quest2, currentIndex) && quest4.meetsObjectives(player2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If bit 0x100 is set and the player is on this quest's map, a path is built from the player's
	 * cell to (mapX, mapY). The third-range index is resolved through lastShortA, as in canAccept.
	 * Then only the first matching follow-up runs: nextStep, then actionId. After those, an
	 * abandonable quest shows step 3 and stops while AccountManager.isActive() holds. Otherwise an
	 * auto-accept quest opens the task dialog.
	 */
	private void applyOnAccept(final Quest2 quest2) {
		if ((this.flags & 0x100) != 0x0) {
			final Unit player = AccountManager.player;
			if (player != null) {
				int n;
				if (GameTables.isRange30000(n = AccountManager.getCurrentIndex())) {
					n = AccountManager.lastShortA;
				}
				final MapEngine mapEngine;
				if (n == this.mapId && (mapEngine = AccountManager.mapEngine) != null) {
					mapEngine.buildPath(player, player.getCellX(), player.getCellY(), this.mapX, this.mapY, 6);
				}
			}
		}
		if (this.nextStep > 0) {
			AccountManager.applySettings(this.nextStep);
			return;
		}
		if (this.actionId > 0) {
			AccountManager.addScroller(this.actionId, this.actionX, this.actionY);
			return;
		}
		if (this.isAbandonable()) {
			AccountManager.showStep(3);
			if (AccountManager.isActive()) {
				return;
			}
		}
		if (this.isAutoAccept()) {
			Quest2.showTaskDialog(AccountManager.player, this, quest2, (byte)12);
		}
	}

	/**
	 * For a non-main quest with bit 0x4000, step 7 is shown and AccountManager.count is set from
	 * quest2, or to -1 without one. The method stops there while AccountManager.isActive() holds.
	 * Otherwise only the first positive one of fallbackStep, altActionId and linkedQuestId acts.
	 * applyBuff(true) runs only when none of them does.
	 */
	private void applyOnFinish(final Quest2 quest2) {
		if ((!this.isMainQuest() && (this.flags & 0x4000) != 0x0)) {
			AccountManager.showStep(7);
			if (quest2 != null) {
				AccountManager.count = quest2.getNearbyQuest3();
			} else {
				AccountManager.count = -1;
			}
			if (AccountManager.isActive()) {
				return;
			}
		}
		if (this.fallbackStep > 0) {
			AccountManager.applySettings(this.fallbackStep);
			return;
		}
		if (this.altActionId > 0) {
			AccountManager.addScroller(this.altActionId, this.altX, this.altY);
			return;
		}
		// A positive linkedQuestId returns even when quest2 has no such task, so applyBuff is
		// skipped in that case too.
		if (this.linkedQuestId > 0) {
			final Quest3 findTask;
			if ((findTask = quest2.findTask(this.linkedQuestId)) != null) {
				MenuScreen.closeAll();
				Quest2.showTaskState(findTask, quest2);
			}
			return;
		}
		AccountManager.applyBuff(true);
	}

	/**
	 * The player and, if quest3 is null, the quest both come from the menu's view. Cases that
	 * return directly skip the tail. Those that break leave their result in b, and when b is true
	 * the tail notifies the parent menu with 110 (and, for 11030, also calls handleSpecialOp).
	 */
	public static boolean handleAction(final MenuScreen menuScreen, final Quest2 quest2, Card card, final int i, Quest3 quest3) {
		boolean b = false;
		Player2 player2 = null;
		final PageNavigator view;
		if ((view = menuScreen.getView()) != null) {
			player2 = view.getLoader();
			if (quest3 == null) {
				quest3 = view.getStore();
			}
		}
		switch (i) {
			case -1: {
				return true;
			}
			case 11030: {
				b = Quest.accept(quest3, true);
				break;
			}
			case 11024: {
				final MenuScreen parent;
				// Under one specific parent menu (index 46, type 15), a quest with bit 0x20 loads
				// the player's info and calls canLoad instead of sending the quest request.
				if ((parent = menuScreen.getParent()) != null && parent.getIndex() == 46 && parent.getType() == 15 && quest3.isLocked()) {
					final PlayerInfo2 load;
					if ((load = PlayerInfo2.load(AccountManager.getPlayerId())) != null) {
						PlayerInfo2.canLoad(load.serverId);
					}
					return true;
				}
				final short questId = quest3.questId;
				if (!PacketBuilder.sendAndWait(PacketBuilder.newPacket10518Type2(questId))) {
					return false;
				}
				final Packet currentRequest;
				if ((currentRequest = PacketBuilder.getCurrentRequest()) == null) {
					return false;
				}
				final Player2 player;
				if ((player = AccountManager.player) == null) {
					return false;
				}
				// The server reply is applied to the player before the menus close; a failed send,
				// missing reply or missing player returns false with menus left open.
				player.applyPacket(currentRequest);
				MenuScreen.closeAll();
				return true;
			}
			case 11025: {
				// Repeatable quests send a fixed request after a timed confirmation; a dialog
				// result of 20 stops without sending.
				if (quest3.isRepeatable()) {
					final Quest3 quest4 = quest3;
					final Quest quest5 = (Quest) quest3;
					if (quest5 == null) {
						b = false;
					}
					else if (MenuScreen.showMessageTimed(TextTable.getText(29), "H\u1ee7y nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfnc\u1ea7n \u0111\u1ee3i 15 ph\u00fat m\u1edbi c\u00f3 th\u1ec3 nh\u1eadn m\u1edbi \n(D\u00f9ng Kim Di\u1ec7p c\u00f3 th\u1ec3 l\u1eadp t\u1ee9c c\u1eadp nh\u1eadt)\n", 6) == 20) {
						b = false;
					}
					else {
						b = PacketBuilder.sendAndWait(new Packet(14533));
					}
				}
				else {
					if (MenuScreen.showMessageTimed(TextTable.getText(29), GameUtils.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd h\u1ee7y nhi\u1ec7m v\u1ee5 </cff0000%U/p> kh\u00f4ng?", quest3.name), 6) == 20) {
						return false;
					}
					final Quest3 quest6 = quest3;
					final Player2 player3 = player2;
					if (quest6 == null) {
						b = false;
					}
					else if (player3.findQuest(quest6.questId) == null) {
						b = false;
					}
					else if (!PacketBuilder.sendAndWait(PacketBuilder.encodeRequestC(quest6.questId))) {
						b = false;
					}
					else {
						player3.removeQuest(quest6);
						AccountManager.reloadAll(true, true);
						b = true;
					}
				}
				break;
			}
			case 11026: {
				// Repeatable quests hand in through their own request and report the reply through
				// describeDetail, skipping reward selection.
				if (quest3.isRepeatable()) {
					final Packet currentRequest2;
					if (!PacketBuilder.sendAndWait(new Packet(14532))) {
						b = false;
					}
					else if ((currentRequest2 = PacketBuilder.getCurrentRequest()) == null) {
						b = false;
					}
					else {
						PacketBuilder.describeDetail(AccountManager.player, 0, currentRequest2);
						MenuScreen.createHelpWindow("Tr\u1ea3 nhi\u1ec7m v\u1ee5 th\u00e0nh c\u00f4ng!");
						b = true;
					}
					break;
				}
				final Quest3 quest7 = quest3;
				boolean b2 = false;
				if (quest3.optionalItems != null && quest7.optionalItems.length > 0) {
					for (int j = 0; j < quest7.optionalItems.length; ++j) {
						if (quest7.optionalItems[j] != null) {
							b2 = true;
							break;
						}
					}
				}
				// Without a caller-chosen card, the first non-null optional item is submitted, so
				// quests with choices always send a real card code; quests without optional items
				// send -1.
				if (b2 && card == null) {
					for (int k = 0; k < quest3.optionalItems.length; ++k) {
						if (quest3.optionalItems[k] != null) {
							card = quest3.optionalItems[k];
							break;
						}
					}
				}
				final Card card2 = card;
				final Quest3 quest8 = quest3;
				final Quest2 quest9 = quest2;
				final Player2 player4 = player2;
				if (player2 == null || quest9 == null || quest8 == null) {
					b = false;
					break;
				}
				Quest3.lastQuestId = quest8.questId;
				// With positive experience and player flag 1048576, the server is asked first. If
				// the reply has a status and the dialog returns 10, the account edit prompt opens
				// and the hand-in is abandoned.
				if (quest8.experience > 0 && player2.hasFlag(1048576)) {
					boolean b3 = false;
					Packet reqPacket;
					Packet currentRequest3;
					if (PacketBuilder.sendAndWait(reqPacket = new Packet(11097)) && (currentRequest3 = PacketBuilder.getCurrentRequest()) != null && currentRequest3.hasStatus()) {
						final String string = currentRequest3.readString();
						if (MenuScreen.showMessageTimed(TextTable.getText(15), string, 3) == 10) {
							AccountManager.promptAccountEdit(true, false);
							b3 = true;
						}
					}
					if (b3) {
						b = false;
						break;
					}
				}
				final Packet reqPacket2 = PacketBuilder.newPacket12021((short) quest2.getNearbyQuest3(), quest8.questId, (card2 != null) ? card2.code : -1);
				if (!PacketBuilder.sendAndWait(reqPacket2)) {
					b = false;
					break;
				}
				final Quest3 quest10;
				if ((quest10 = quest8) != null) {
					// The quest is removed and the player refreshed before applyOnFinish, so any
					// follow-up it opens sees the updated quest list.
					player4.removeQuest(quest10);
				}
				AccountManager.refresh(true);
				quest8.applyOnFinish(quest9);
				// The assignment sets b to true, so the condition depends only on the quest id;
				// two fixed ids additionally close menus and open help of kind 7.
				if ((b = true) && (quest3.questId == 2510 || quest3.questId == 2211)) {
					MenuScreen.closeAll();
					final NpcHelp top;
					(top = new NpcHelp()).kind = 7;
					NpcHelp.openHelp((byte)2, null, top);
					break;
				}
				break;
			}
			case 1000: {
				quest3.applyOnAccept(quest2);
				return true;
			}
			case 11094: {
				final Quest3 quest11 = quest3;
				if (quest3 == null) {
					return false;
				}
				// A dialog result of 20 cancels before any request is sent.
				if (MenuScreen.showMessageTimed("Nhi\u1ec7m v\u1ee5 offline ", "Nh\u1eadn nhi\u1ec7m v\u1ee5 offline s\u1ebd offline, c\u00f3 ti\u1ebfp t\u1ee5c kh\u00f4ng?", 3) == 20) {
					return false;
				}
				if (!PacketBuilder.sendAndWait(PacketBuilder.newShortPacket14513(quest11.questId))) {
					return false;
				}
				if (PacketBuilder.dialog != null) {
					ActionDispatcher.loadCharacter();
				}
				return true;
			}
			// Activates the card but always returns false, so the parent is never notified for
			// this action.
			case 11027: {
				if (card != null) {
					card.tryActivate();
				}
				return false;
			}
			case 11095: {
				Quest2.showTaskDialogWith(player2, quest3, quest2, (byte)6, menuScreen.getParent());
				return true;
			}
			case 11023: {
				if (quest3.isRepeatable()) {
					b = Quest.accept(quest3, false);
					break;
				}
				final Quest3 quest12 = quest3;
				final Quest2 quest13 = quest2;
				final Player2 player5 = player2;
				if (player2 == null || quest13 == null || quest12 == null) {
					b = false;
					break;
				}
				// Main quests are refused locally when Unit.checkAfford rejects their three
				// location values, before any request is sent.
				if (quest12.isMainQuest() && quest12.location != null && quest12.location.length == 3 && !Unit.checkAfford(quest12.location[0], quest12.location[1], quest12.location[2], false)) {
					b = false;
					break;
				}
				final short n = (short)quest2.getNearbyQuest3();
				Packet reqPacket3;
				if (!PacketBuilder.sendAndWait(reqPacket3 = PacketBuilder.createLearnSkill(n, quest3.questId))) {
					b = false;
					break;
				}
				final Packet currentRequest4;
				if ((currentRequest4 = PacketBuilder.getCurrentRequest()) == null) {
					b = false;
					break;
				}
				final boolean hasStatus;
				// A reply without a status means a plain accept: add the quest, show its
				// description as a notice, then run applyOnAccept.
				if (!(hasStatus = currentRequest4.hasStatus())) {
					player5.addQuest(quest12);
					if (!MathUtil.isEmpty(quest12.description)) {
						NotificationManager.addMessage(GameUtils.fillPlaceholder("S\u01a1 l\u01b0\u1ee3c: %U", quest12.description));
					}
					AccountManager.refresh(true);
					quest12.applyOnAccept(quest13);
					b = true;
					break;
				}
				final byte statusCode;
				// A non-zero status shows the server's text and fails. Status 0 treats the reply
				// as an immediate completion, passed to describeDetail and then applyOnFinish.
				if ((statusCode = currentRequest4.getStatusCode()) != 0) {
					MenuScreen.createInfoWindow(currentRequest4.readString());
					b = false;
					break;
				}
				PacketBuilder.describeDetail(player5, quest12.questId, currentRequest4);
				AccountManager.refresh(true);
				quest12.applyOnFinish(quest13);
				b = true;
				break;
			}
			default:
				break;
		}
		if (b) {
			final MenuScreen parent2;
			if ((parent2 = menuScreen.getParent()) != null) {
				parent2.notifyHandler(110);
			}
			if (i == 11030) {
				ActionDispatcher.handleSpecialOp(parent2, 9, null);
			}
		}
		return b;
	}

	/**
	 * The reply's status byte is used as the record count; zero or negative shows a message and
	 * opens no dialog.
	 */
	public static void syncOfflineQuests(final Quest2 quest2) {
		if (!PacketBuilder.sendAndWait(PacketBuilder.newPacket14512())) {
			return;
		}
		final Packet currentRequest;
		if ((currentRequest = PacketBuilder.getCurrentRequest()) == null) {
			return;
		}
		final byte byte1;
		if ((byte1 = currentRequest.getStatusCode()) <= 0) {
			MenuScreen.createHelpWindow("Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 offline c\u00f3 th\u1ec3 nh\u1eadn!");
			return;
		}
		final Vector vector = new Vector();
		// Each record is a short id, a name, a summary and a contribution short, read in that
		// order; no other fields are set on these Quest3 objects.
		for (int i = 0; i < byte1; ++i) {
			final Quest3 quest3;
			(quest3 = new Quest3(currentRequest.readShort())).name = currentRequest.readString();
			quest3.summary = currentRequest.readString();
			quest3.contribution = currentRequest.readShort();
			vector.addElement(quest3);
		}
		final Vector<Object> vector2 = new Vector<Object>();
		// Display rows hold only the name, while the parallel vector keeps the full Quest3 objects
		// for the dialog.
		for (int j = 0; j < vector.size(); ++j) {
			final Quest3 quest3 = (Quest3)vector.elementAt(j);
			vector2.addElement(new Object[] { quest3.name });
		}
		String s = "";
		String text = "";
		if (quest2 != null) {
			s = quest2.getTitleText();
			text = quest2.text;
		}
		// The view is bound to quest2 as its listener so that selections in the dialog go back to
		// it.
		final PageNavigator bindView = new PageNavigator(null);
		bindView.setListener(quest2);
		MenuScreen.createDialog(s, text, vector2, vector, null, (byte)2, bindView);
	}

	public static void cinitclone() {
	}

	/**
	 * Resets the four static fields shared across instances to zero.
	 */
	public static void clears() {
		Quest3.lastAction = 0;
		Quest3.lastSubType = 0;
		Quest3.lastStatus = 0;
		Quest3.lastQuestId = 0;
	}

	static {
		// Registers the class under id 51 when it is first loaded, then runs cinitclone, which
		// does nothing.
		Static.regClass(51);
		cinitclone();
	}
}
