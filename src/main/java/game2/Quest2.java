/*
 * Quest2 holds one quest definition decoded from a binary record, together with the player-facing
 * logic built on it. fromBytes and read decode the record; the flags bitfield decides which
 * optional blocks the record contains and also drives later behavior. Status, filter and
 * availability checks combine the quest's level gate, prerequisites and objectives with the
 * player's held quests and a per-player bit array. The text builders format objectives and rewards
 * for dialogs. handleMenuAction turns UI action codes into server requests, each sent with
 * PacketFactory.sendAndWait and answered through getCurrent, then updates the player's quest list
 * and runs the quest's start or end actions.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Quest2 {
    /**
     * Bitfield tested across the class: 1 visible, 32 gender-restricted, 0x40 countdown, 256 map
     * highlight, 512 reward block, 1024 action block, 4096 auto-complete, 8192 once-only, 16384
     * end tutorial, 0x8000 extra military value, 0x200000 repeatable; read fills it from an
     * unsigned 16-bit value.
     */
    public int flags;
    /**
     * Key passed to player.findQuest and to every quest packet in handleMenuAction; only the
     * constructor sets it.
     */
    private short questId;
    public String name;
    /**
     * Compared in meetsRequirements: a quest whose minLevel is above the player's level is never
     * offered.
     */
    private byte minLevel;
    public String description;
    public String summary;
    /**
     * Compared in isAvailableTo with the effective scene id when that id passes
     * GameTables.isValidSlot.
     */
    private short classId;
    /**
     * Compared with npc.subType for gender-restricted quests, and with npc.getId() in the
     * unrestricted path of isAvailableTo.
     */
    private byte gender;
    public int exp;
    public int rank;
    public int silver;
    public short contribution;
    /**
     * This and the following amount fields are filled only when flag 512 (or 0x8000 for
     * nationMilitary) is set; otherwise they stay 0 and buildRewardText leaves them out.
     */
    private short cityProsperity;
    private short cityMilitary;
    private short nationMilitary;
    private short nationLand;
    private short nationProsperity;
    private short nationProsperityBonus;
    private short nationPeople;
    private short nationWood;
    private short nationStone;
    private short nationIron;
    public String title;
    private String shortDescription;
    public String tip;
    public Item2[] rewards;
    public Item2[] optionalItems;
    public QuestRequirement[] prerequisites;
    public QuestRequirement[] objectives;
    /**
     * Three ints read only for countdown quests; accepting such a quest first passes them to
     * Unit.checkCostDetail.
     */
    public int[] position;
    /**
     * Target map for the start-action highlight; mapX and mapY are present in the record only when
     * mapId is positive.
     */
    public short mapId;
    public byte mapX;
    public byte mapY;
    /**
     * Read only under flag 1024; applyStartActions teleports with actionType, applyEndActions with
     * the secondary trio.
     */
    private short actionType;
    private byte actionX;
    private byte actionY;
    private short secondaryActionType;
    private byte secondaryActionX;
    private byte secondaryActionY;
    /**
     * Start dialog used by applyStartActions; altDialogId is its end-action counterpart and
     * nextQuestId names a quest chained after completion.
     */
    public short dialogId;
    private short altDialogId;
    private short nextQuestId;
    /**
     * These statics are reset to 0 by clears; lastQuestId is written whenever a completion is
     * attempted.
     */
    public static short globalShort;
    public static byte globalByte;
    public static byte globalByteFlag;
    public static int lastQuestId;

    static {
        Static.regClass(51);
    }

    static {
        cinitclone();
    }

    /**
     * Repeatable quests take separate paths in handleMenuAction: Quest.accept and the fixed
     * packets 14532 and 14533 instead of per-quest packets.
     */
    public final boolean isRepeatable() {
        return (flags & 0x200000) > 0;
    }

    public final boolean isVisible() {
        return (flags & 1) > 0;
    }

    public final boolean hasCountdown() {
        return (flags & 0x40) > 0;
    }

    private boolean isGenderRestricted() {
        return (flags & 32) > 0;
    }

    public final boolean isAutoComplete() {
        return (flags & 4096) != 0;
    }

    public final boolean isOnceOnly() {
        // Bit 8192 counts only while the countdown bit 0x40 is clear: flags 0x2000 gives true,
        // 0x2040 gives false.
        return !hasCountdown() && (flags & 8192) != 0;
    }

    /**
     * A null npc is never available. Gender-restricted quests check only gender against
     * npc.subType and skip every scene test. Other quests are rejected in the 10000 and 20000
     * scene ranges, and a scene in the 30000 range is replaced by AccountManager.bonusA before the
     * slot comparisons.
     */
    public final boolean isAvailableTo(QuestNpc npc, int sceneId) {
        if (npc == null) {
            return false;
        } else {
            if (isGenderRestricted()) {
                if (gender != npc.subType) {
                    return false;
                }
            } else {
                if (GameTables.isRange10000(sceneId)) {
                    return false;
                }

                if (GameTables.isRange20000(sceneId)) {
                    return false;
                }

                int effectiveScene = sceneId;
                if (GameTables.isRange30000(sceneId)) {
                    effectiveScene = AccountManager.bonusA;
                }

                // Both slot tests use the substituted scene id, so a 30000-range scene is judged
                // by bonusA, not by its own value.
                if (GameTables.isValidSlot(effectiveScene) && classId != effectiveScene) {
                    return false;
                }

                if (GameTables.isValidSlot(effectiveScene) && gender != npc.getId()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Only questId is set here; a null array means "none", and the readers check for null before
     * use.
     */
    public Quest2(short questId) {
        this.rewards = null;
        this.optionalItems = null;
        this.prerequisites = null;
        this.objectives = null;
        this.position = null;
        this.questId = questId;
    }

    /**
     * A null array gives null, and any exception inside read, such as EOFException on a truncated
     * record, also gives null rather than a half-filled quest. The finally block closes both
     * streams on either path.
     */
    public static Quest2 fromBytes(byte[] data) {
        if (data == null) {
            return null;
        } else {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            Quest2 quest;
            try {
                quest = read(dataInputStream);
            } catch (Exception e) {
                return null;
            } finally {
                StringUtil.closeQuietly(byteArrayInputStream);
                StringUtil.closeQuietly(dataInputStream);
            }

            return quest;
        }
    }

    /**
     * The order of reads is the record layout: moving or dropping one shifts every later field.
     * flags is read fifth and must precede the optional blocks, because they are selected by its
     * bits.
     */
    private static Quest2 read(DataInputStream stream) throws IOException {
        Quest2 quest = new Quest2(stream.readShort());
        quest.name = stream.readUTF();
        quest.minLevel = stream.readByte();
        quest.description = stream.readUTF();
        quest.summary = stream.readUTF();
        // Masking with 0xffff keeps flags in 0..65535 instead of sign-extending; a raw short of
        // -32768 becomes 0x8000 and enables the block read at the 0x8000 test below.
        quest.flags = stream.readShort() & '\uffff';
        quest.classId = stream.readShort();
        quest.gender = stream.readByte();
        quest.mapId = stream.readShort();
        // Coordinates follow only a positive mapId; otherwise mapX and mapY keep 0.
        if (quest.mapId > 0) {
            quest.mapX = stream.readByte();
            quest.mapY = stream.readByte();
        }

        quest.title = stream.readUTF();
        quest.shortDescription = stream.readUTF();
        quest.tip = stream.readUTF();
        quest.exp = stream.readInt();
        // rank and silver are widened from signed shorts, so negative values stay negative and
        // buildRewardText's > 0 checks omit them.
        quest.rank = stream.readShort();
        quest.silver = stream.readShort();
        // Ten shorts in this exact sequence, which differs from the order the fields are declared
        // in.
        if ((quest.flags & 512) != 0) {
            quest.contribution = stream.readShort();
            quest.nationLand = stream.readShort();
            quest.nationProsperity = stream.readShort();
            quest.nationPeople = stream.readShort();
            quest.nationWood = stream.readShort();
            quest.nationStone = stream.readShort();
            quest.nationIron = stream.readShort();
            quest.cityMilitary = stream.readShort();
            quest.cityProsperity = stream.readShort();
            quest.nationProsperityBonus = stream.readShort();
        }

        if ((quest.flags & '\u8000') != 0) {
            quest.nationMilitary = stream.readShort();
        }

        // Within this block each action's two coordinate bytes appear only when that action's type
        // is positive.
        if ((quest.flags & 1024) != 0) {
            quest.actionType = stream.readShort();
            if (quest.actionType > 0) {
                quest.actionX = stream.readByte();
                quest.actionY = stream.readByte();
            }

            quest.secondaryActionType = stream.readShort();
            if (quest.secondaryActionType > 0) {
                quest.secondaryActionX = stream.readByte();
                quest.secondaryActionY = stream.readByte();
            }

            quest.dialogId = stream.readShort();
            quest.altDialogId = stream.readShort();
            quest.nextQuestId = stream.readShort();
        }

        // Three ints are followed by two bytes that are read and dropped so the following count
        // byte lines up.
        if (quest.hasCountdown()) {
            quest.position = new int[3];
            quest.position[0] = stream.readInt();
            quest.position[1] = stream.readInt();
            quest.position[2] = stream.readInt();
            // two trailing bytes are skipped
            stream.readByte();
            stream.readByte();
        }

        byte rewardCount;
        // Counts are signed bytes, so a list holds at most 127 entries; zero or a negative count
        // leaves the array null. The next three lists follow the same pattern.
        if ((rewardCount = stream.readByte()) > 0) {
            quest.rewards = new Item2[rewardCount];

            for (int index = 0; index < rewardCount; ++index) {
                Item2 reward = Item2.read(stream);
                quest.rewards[index] = reward;
            }
        }

        byte choiceCount;
        if ((choiceCount = stream.readByte()) > 0) {
            quest.optionalItems = new Item2[choiceCount];

            for (int index = 0; index < choiceCount; ++index) {
                Item2 choice = Item2.read(stream);
                quest.optionalItems[index] = choice;
            }
        }

        byte requirementCount;
        if ((requirementCount = stream.readByte()) > 0) {
            quest.prerequisites = new QuestRequirement[requirementCount];

            for (int index = 0; index < requirementCount; ++index) {
                quest.prerequisites[index] = QuestRequirement.read(stream);
            }
        }

        byte goalCount;
        if ((goalCount = stream.readByte()) > 0) {
            quest.objectives = new QuestRequirement[goalCount];

            for (int index = 0; index < goalCount; ++index) {
                quest.objectives[index] = QuestRequirement.read(stream);
            }
        }

        // Placeholders are filled once, with the player current at decode time; name is not
        // substituted, and later player changes do not redo this.
        quest.description = applyNameTags(quest.description);
        quest.summary = applyNameTags(quest.summary);
        quest.title = applyNameTags(quest.title);
        quest.shortDescription = applyNameTags(quest.shortDescription);
        quest.tip = applyNameTags(quest.tip);
        return quest;
    }

    /**
     * Empty text or no current player returns the text unchanged. {1} becomes the player's name;
     * {2} through {6} each take the first of two strings when getOwner() is 0 and the second
     * otherwise. Example: "{1}, {2}" for a player named A with owner 0 gives "A, Đại hiệp".
     */
    public static String applyNameTags(String text) {
        if (StringUtil.isEmpty(text)) {
            return text;
        } else {
            Unit player = AccountManager.player;
            if (player == null) {
                return text;
            } else {
                String result = GameUtil.replaceText(text, "{1}", player.getName(), true);
                result = GameUtil.replaceText(result, "{2}", player.getOwner() == 0 ? "Đại hiệp" : "Nữ hiệp", true);
                result = GameUtil.replaceText(result, "{3}", player.getOwner() == 0 ? "Công tử" : "Cô nương", true);
                result = GameUtil.replaceText(result, "{4}", player.getOwner() == 0 ? "Ca ca" : "Tỉ tỉ", true);
                result = GameUtil.replaceText(result, "{5}", player.getOwner() == 0 ? "Tiểu tử" : "Nha đầu", true);
                result = GameUtil.replaceText(result, "{6}", player.getOwner() == 0 ? "Vương tử" : "Công chúa", true);
                return result;
            }
        }
    }

    /**
     * 0 means held with all objectives met, 1 held but unfinished, 2 not held but requirements
     * met, 3 not held and not allowed; player must be non-null because it is dereferenced at once.
     */
    public final byte getStatus(Player2 player) {
        byte status;
        if (player.findQuest(this.questId) != null) {
            if (this.hasAllObjectives(player)) {
                status = 0;
            } else {
                status = 1;
            }
        } else if (this.meetsRequirements(player)) {
            status = 2;
        } else {
            status = 3;
        }

        return status;
    }

    /**
     * Each positive amount is appended with two trailing spaces; playerX is an extra amount shown
     * after exp, and callers pass 0 to omit it. The heading is added only when the amount line or
     * the item text is non-empty, and optional items only when showOptional is true and the array
     * exists.
     */
    public final String buildRewardText(boolean showOptional, int playerX) {
        StringBuffer buffer = new StringBuffer();
        String rewardLine = "";
        if (this.exp > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Exp %U", new StringBuffer().append(this.exp).append("  ").toString());
        }

        if (playerX > 0) {
            rewardLine = rewardLine + "KNB" + playerX + "  ";
        }

        if (this.rank > 0) {
            // Countdown quests show fixed text in place of the rank number.
            rewardLine = rewardLine + "Lá" + (this.hasCountdown() ? "(Chưa biết)" : new StringBuffer().append(this.rank).append("").toString()) + "  ";
        }

        if (this.silver > 0) {
            rewardLine = rewardLine + "Bạc" + this.silver + "  ";
        }

        if (this.contribution > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Cống hiến %U", new StringBuffer().append(this.contribution).append("  ").toString());
        }

        if (this.cityProsperity > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Độ phồn vinh thành trì %U", new StringBuffer().append(this.cityProsperity).append("  ").toString());
        }

        if (this.cityMilitary > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Điểm quân lực của thành %U", new StringBuffer().append(this.cityMilitary).append("  ").toString());
        }

        if (this.nationMilitary > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Điểm quân lực quốc gia %U", new StringBuffer().append(this.nationMilitary).append("  ").toString());
        }

        if (this.nationLand > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Đất quốcgia %U", new StringBuffer().append(this.nationLand).append("  ").toString());
        }

        if (this.nationProsperity > 0) {
            String bonusText = "";
            // The colored bonus is placed right after the prosperity number, inside the same
            // placeholder value.
            if (this.nationProsperityBonus > 0) {
                bonusText = ColorText.colorize(new StringBuffer().append("+").append(this.nationProsperityBonus).toString(), '\uff00');
            }

            rewardLine = rewardLine + GameUtil.fillPlaceholder("Độ phồn vinh quốc gia %U", new StringBuffer().append(this.nationProsperity).append(bonusText).append("  ").toString());
        }

        if (this.nationPeople > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Dân chúng quốc gia %U", new StringBuffer().append(this.nationPeople).append("  ").toString());
        }

        if (this.nationWood > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Gỗ quốc gia %U", new StringBuffer().append(this.nationWood).append("  ").toString());
        }

        if (this.nationStone > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Đá quốc gia %U", new StringBuffer().append(this.nationStone).append("  ").toString());
        }

        if (this.nationIron > 0) {
            rewardLine = rewardLine + GameUtil.fillPlaceholder("Sắt quốc gia %U", new StringBuffer().append(this.nationIron).append("  ").toString());
        }

        // A newline separates amounts from the item list only when there were amounts.
        if (!StringUtil.isEmpty(rewardLine)) {
            rewardLine = rewardLine + "\n";
        }
        String additionalRewards = rewardLine + Item2.joinItemsText(this.rewards);
        if (!StringUtil.isEmpty(additionalRewards)) {
            buffer.append(ColorText.colorize("Phần thưởng：", 16776960) + additionalRewards);
        }

        if (showOptional && this.optionalItems != null) {
            buffer.append(ColorText.colorize("Vật phẩm có thể chọn：", 16776960));
            buffer.append("\n");
            buffer.append(Item2.joinItemsText(this.optionalItems));
        }

        return buffer.toString();
    }

    /**
     * Layout: summary, then the description in color and parentheses when asked, a blank line,
     * objectives, then the full reward text with optional items and no extra amount.
     */
    public String getDetailText(boolean includeDescription) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.summary);
        buffer.append("\n");
        if (includeDescription && !StringUtil.isEmpty(this.description)) {
            buffer.append("(" + ColorText.colorize(this.description, 16776960) + ")");
            buffer.append("\n");
        }

        buffer.append("\n");
        String objectiveText;
        if (!StringUtil.isEmpty(objectiveText = joinObjectives(this.objectives))) {
            buffer.append(ColorText.colorize("Mục tiêu: ", 16776960) + objectiveText);
            buffer.append("\n");
        }

        buffer.append(this.buildRewardText(true, 0));
        return buffer.toString();
    }

    /**
     * Objectives first, then the long description or the short one depending on
     * includeDescription.
     */
    public final String getSummaryText(boolean includeDescription) {
        StringBuffer buffer = new StringBuffer();
        String objectiveText;
        if (!StringUtil.isEmpty(objectiveText = joinObjectives(this.objectives))) {
            buffer.append(ColorText.colorize("Mục tiêu: ", 16776960) + objectiveText);
            buffer.append("\n");
        }

        if (includeDescription) {
            buffer.append(this.description + "\n");
        } else {
            buffer.append(this.shortDescription + "\n");
        }

        return buffer.toString();
    }

    /**
     * A null array gives null, which callers treat as empty through StringUtil.isEmpty. Null
     * entries and entries with empty text are skipped; a newline goes before each kept entry whose
     * array index is above 0.
     */
    public static String joinObjectives(QuestRequirement[] objectives) {
        if (objectives == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();

            for (int index = 0; index < objectives.length; ++index) {
                QuestRequirement objective;
                String objectiveText;
                if ((objective = objectives[index]) != null && !StringUtil.isEmpty(objectiveText = objective.describe())) {
                    if (index > 0) {
                        buffer.append("\n");
                    }

                    buffer.append(objectiveText);
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Checks run in order: null player, level gate, then every prerequisite. A null or empty
     * prerequisite array passes once the level gate passes.
     */
    public final boolean meetsRequirements(Player2 player) {
        if (player == null) {
            return false;
        } else if (this.minLevel > player.getLevel()) {
            return false;
        } else if (this.prerequisites == null) {
            return true;
        } else {
            for (int index = 0; index < this.prerequisites.length; ++index) {
                if (!this.prerequisites[index].isSatisfied(player)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * With no objectives a held quest counts as finished at once; otherwise every entry must
     * report isSatisfied for this player.
     */
    public final boolean hasAllObjectives(Player2 player) {
        if (this.objectives == null) {
            return true;
        } else {
            for (int index = 0; index < this.objectives.length; ++index) {
                QuestRequirement objective;
                if (!(objective = this.objectives[index]).isSatisfied(player)) {
                    return false;
                }
            }

            return true;
        }
    }

    public final short getQuestId() {
        return this.questId;
    }

    /**
     * A non-positive id or null player always passes. Filter bits: 1 passes when the player's flag
     * bit for the id is set; for a held quest 4 passes when it is finished and 2 when it is not;
     * for a quest not held 8 passes when the flag bit is clear. Example: bits 2 with a held
     * unfinished quest gives true, and the same quest finished gives false.
     */
    public static boolean matchesFilter(Player2 player, int questId, byte filterFlags) {
        if (questId <= 0) {
            return true;
        } else if (player == null) {
            return true;
        } else if ((filterFlags & 1) != 0 && isFlagSet(player, questId)) {
            return true;
        } else {
            Quest2 activeQuest;
            if ((activeQuest = player.findQuest((short) questId)) != null) {
                boolean complete;
                if (complete = activeQuest.hasAllObjectives(player)) {
                    if ((filterFlags & 4) != 0) {
                        return true;
                    }
                } else if ((filterFlags & 2) != 0) {
                    return true;
                }
            } else if ((filterFlags & 8) != 0 && !isFlagSet(player, questId)) {
                return true;
            }

            return false;
        }
    }

    /**
     * flagBytes is a bit array, low bit first in each byte. Example: flagId 19 gives byte 2, bit
     * 3, mask 8. A negative id, a null array or a byte index past the end gives false.
     */
    public static boolean isFlagSet(Player2 player, int flagId) {
        if (player == null) {
            return false;
        } else {
            byte[] bytes = player.flagBytes;
            if (flagId >= 0 && bytes != null) {
                int byteIndex = flagId / 8;
                int bitIndex = flagId % 8;
                if (byteIndex < 0 || byteIndex >= bytes.length || (bytes[byteIndex] & 1 << bitIndex) == 0) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true at the first held quest that is available to this npc in the current scene and
     * has all objectives met; player must be non-null.
     */
    public static boolean hasAvailableQuest(Player2 player, QuestNpc npc) {
        Quest2[] quests;
        if ((quests = player.quests) != null && quests.length >= 0) {
            int sceneId = AccountManager.getSceneId();

            for (int index = 0; index < quests.length; ++index) {
                Quest2 quest;
                if ((quest = quests[index]) != null && quest.isAvailableTo(npc, sceneId) && quest.hasAllObjectives(player)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * The highlight runs first and on its own: with flag 256 and the player on the quest's map
     * (30000-range scenes mapped to bonusA as in isAvailableTo), effects are built from the
     * player's tile to mapX, mapY. Then only the first applicable step runs: start dialog,
     * teleport, once-only tutorial, which stops here only if it became active, and finally the
     * auto-complete dialog in mode 12.
     */
    private void applyStartActions(QuestNpc npc) {
        boolean highlight;
        if (highlight = (this.flags & 256) != 0) {
            Unit player;
            if ((player = AccountManager.player) != null) {
                int targetMap;
                if (GameTables.isRange30000(targetMap = AccountManager.getSceneId())) {
                    targetMap = AccountManager.bonusA;
                }

                if (targetMap == this.mapId) {
                    TileMap map;
                    if ((map = AccountManager.currentDialog) != null) {
                        map.buildEffects(player, player.getCol(), player.getRow(), this.mapX, this.mapY, 6);
                    }
                }
            }
        }

        if (this.dialogId > 0) {
            AccountManager.enterMonsterArea(this.dialogId);
            return;
        }

        if (this.actionType > 0) {
            AccountManager.teleportTo(this.actionType, this.actionX, this.actionY);
            return;
        }

        if (this.isOnceOnly()) {
            AccountManager.startTutorial(3);
            if (AccountManager.isTutorialActive()) {
                return;
            }
        }

        if (this.isAutoComplete()) {
            QuestNpc.openQuestDialog(AccountManager.player, this, npc, (byte) 12);
        }
    }

    /**
     * With flag 16384 and no countdown, tutorial 7 starts and AccountManager.count records the npc
     * id, or -1 without an npc; an active tutorial ends the method. Otherwise exactly one
     * follow-up runs: end dialog, secondary teleport, the chained quest through npc.tryAccept, or
     * the status view.
     */
    private void applyEndActions(QuestNpc npc) {
        boolean trigger;
        if (trigger = !this.hasCountdown() && (this.flags & 16384) != 0) {
            AccountManager.startTutorial(7);
            if (npc != null) {
                AccountManager.count = npc.getId();
            } else {
                AccountManager.count = -1;
            }

            if (AccountManager.isTutorialActive()) {
                return;
            }
        }

        if (this.altDialogId > 0) {
            AccountManager.enterMonsterArea(this.altDialogId);
        } else if (this.secondaryActionType > 0) {
            AccountManager.teleportTo(this.secondaryActionType, this.secondaryActionX, this.secondaryActionY);
        } else if (this.nextQuestId > 0) {
            Quest2 followUpQuest;
            if ((followUpQuest = npc.tryAccept(this.nextQuestId)) != null) {
                ScreenBuilder.removeAll();
                QuestNpc.processQuest(followUpQuest, npc);
            }
        } else {
            AccountManager.showStatus(true);
        }
    }

    /**
     * The player and a fallback quest come from the screen's Paginator; a non-null quest argument
     * wins over the page listener. On a true result the parent screen gets event 110, and action
     * 11030 also triggers feature 9; branches that return early skip both.
     */
    public static boolean handleMenuAction(ScreenBuilder screen, QuestNpc npc, Item2 rewardItem, int actionCode, Quest2 quest) {
        boolean success = false;
        Player2 player = null;
        Paginator paginator;
        if ((paginator = screen.getViewData()) != null) {
            player = paginator.getDataSource();
            if (quest == null) {
                quest = paginator.getPageListener();
            }
        }

        // -1 is consumed without doing anything.
        if (actionCode == -1) {
            return true;
        }

        if (actionCode == 11095) {
            QuestNpc.openQuestDialog(player, quest, npc, (byte) 6, screen.getParent());
            return true;
        }

        if (actionCode == 11094) {
            if (quest == null) {
                return false;
            }
            byte answer;
            // An answer of 20 is taken as a refusal here and in the other askWithType prompts
            // below.
            if ((answer = ScreenBuilder.askWithType("Nhiệm vụ offline ", "Nhận nhiệm vụ offline sẽ offline, có tiếp tục không?", 3)) == 20) {
                return false;
            }
            // The request must succeed before anything else happens; the character is reloaded
            // only when a packet listener is registered.
            if (!PacketFactory.sendAndWait(PacketFactory.offlineQuestPacket(quest.questId))) {
                return false;
            }
            if (PacketFactory.listener != null) {
                ActionHandler.loadCharacter();
            }
            return true;
        }

        // Loading item detail returns false, so no notification reaches the parent.
        if (actionCode == 11027) {
            if (rewardItem != null) {
                rewardItem.tryLoadDetail();
            }
            return false;
        }

        if (actionCode == 1000) {
            quest.applyStartActions(npc);
            return true;
        }

        // Accept. Countdown quests carrying three position values must first pass
        // Unit.checkCostDetail. On the response: when isOk() is false the quest is added, its
        // description shown as a popup, and start actions run; a non-zero count shows the server's
        // error string; otherwise describeTarget runs, followed by the end actions.
        if (actionCode == 11023) {
            if (quest.isRepeatable()) {
                success = Quest.accept(quest, false);
            } else {
                boolean accepted;
                if (player != null && npc != null && quest != null) {
                    if (quest.hasCountdown() && quest.position != null && quest.position.length == 3
                            && !Unit.checkCostDetail(quest.position[0], quest.position[1], quest.position[2], false)) {
                        accepted = false;
                    } else {
                        // The npc id is narrowed to a short for the packet, so values above 32767
                        // wrap.
                        short npcId = (short) npc.getId();
                        Packet response;
                        if (!PacketFactory.sendAndWait(PacketFactory.newPairRequest(npcId, quest.questId))) {
                            accepted = false;
                        } else if ((response = PacketFactory.getCurrent()) == null) {
                            accepted = false;
                        } else if (!response.isOk()) {
                            player.addQuest(quest);
                            if (!StringUtil.isEmpty(quest.description)) {
                                MessageBoard.addPopup(GameUtil.fillPlaceholder("Sơ lược: %U", quest.description));
                            }

                            AccountManager.refresh(true);
                            quest.applyStartActions(npc);
                            accepted = true;
                        } else if (response.getCount() != 0) {
                            ScreenBuilder.createError(response.readString());
                            accepted = false;
                        } else {
                            PacketFactory.describeTarget(player, quest.questId, response);
                            AccountManager.refresh(true);
                            quest.applyEndActions(npc);
                            accepted = true;
                        }
                    }
                } else {
                    accepted = false;
                }

                success = accepted;
            }
        } else if (actionCode == 11024) {
            ScreenBuilder parent;
            if ((parent = screen.getParent()) != null && parent.getIndex() == 46 && parent.getKind() == 15 && quest.isGenderRestricted()) {
                Profile profile;
                if ((profile = Profile.fetch(AccountManager.getPlayerId())) != null) {
                    Profile.checkBounds(profile.infoId);
                }

                return true;
            }

            if (!PacketFactory.sendAndWait(PacketFactory.questQueryPacket(quest.questId))) {
                return false;
            }

            Packet response;
            if ((response = PacketFactory.getCurrent()) == null) {
                return false;
            }

            Player2 currentPlayer;
            if ((currentPlayer = AccountManager.player) == null) {
                return false;
            }

            currentPlayer.handleQuestPacket(response);
            ScreenBuilder.removeAll();
            return true;
        } else if (actionCode == 11025) {
            if (quest.isRepeatable()) {
                // The cast requires repeatable quests reaching this branch to be Quest instances;
                // any other type throws ClassCastException.
                Quest challengeQuest = (Quest) quest;
                if (challengeQuest == null) {
                    success = false;
                } else if (ScreenBuilder.askWithType(GameStrings.getText(29), "Hủy nhiệm vụ khiêu chiếncần đợi 15 phút mới có thể nhận mới \n(Dùng Kim Diệp có thể lập tức cập nhật)\n", 6) == 20) {
                    success = false;
                } else {
                    success = PacketFactory.sendAndWait(new Packet(14533));
                }
            } else {
                // Non-repeatable abandon asks with the quest name, needs the quest to be held,
                // sends the abandon packet, then removes it locally and unloads.
                byte answer;
                if ((answer = ScreenBuilder.askWithType(GameStrings.getText(29), GameUtil.fillPlaceholder("Mi đồng ý hủy nhiệm vụ </cff0000%U/p> không?", quest.name), 6)) == 20) {
                    return false;
                }

                boolean abandoned;
                if (quest == null) {
                    abandoned = false;
                } else if (player.findQuest(quest.questId) == null) {
                    abandoned = false;
                } else if (!PacketFactory.sendAndWait(PacketFactory.abandonQuestPacket(quest.questId))) {
                    abandoned = false;
                } else {
                    player.removeQuest(quest);
                    AccountManager.unload(true, true);
                    abandoned = true;
                }

                success = abandoned;
            }
        } else if (actionCode == 11030) {
            success = Quest.accept(quest, true);
        } else if (actionCode == 11026) {
            if (quest.isRepeatable()) {
                boolean returned;
                Packet response;
                if (!PacketFactory.sendAndWait(new Packet(14532))) {
                    returned = false;
                } else if ((response = PacketFactory.getCurrent()) == null) {
                    returned = false;
                } else {
                    PacketFactory.describeTarget(AccountManager.player, 0, response);
                    ScreenBuilder.showMessage("Trả nhiệm vụ thành công!");
                    returned = true;
                }

                success = returned;
            } else {
                boolean hasChoices = false;
                if (quest.optionalItems != null && quest.optionalItems.length > 0) {
                    for (int index = 0; index < quest.optionalItems.length; ++index) {
                        if (quest.optionalItems[index] != null) {
                            hasChoices = true;
                            break;
                        }
                    }
                }

                // default to the first available choice when none was picked
                if (hasChoices && rewardItem == null) {
                    for (int index = 0; index < quest.optionalItems.length; ++index) {
                        if (quest.optionalItems[index] != null) {
                            rewardItem = quest.optionalItems[index];
                            break;
                        }
                    }
                }

                boolean completed;
                if (player != null && npc != null && quest != null) {
                    // Recorded before any request, so it is set even when completion later fails.
                    lastQuestId = quest.questId;
                    boolean cancelled = false;
                    // Quests giving exp to a player with mask 1048576 first query packet 11097;
                    // answering 10 to the returned text opens the account edit prompt and cancels,
                    // while any other answer or a failed query continues.
                    if (quest.exp > 0 && player.hasFlagMask(1048576)) {
                        Packet response;
                        if (PacketFactory.sendAndWait(new Packet(11097)) && (response = PacketFactory.getCurrent()) != null && response.isOk()) {
                            String detail = response.readString();
                            if (ScreenBuilder.askWithType(GameStrings.getText(15), detail, 3) == 10) {
                                AccountManager.promptAccountEdit(true, false);
                                cancelled = true;
                            }
                        }
                    }

                    if (cancelled) {
                        completed = false;
                    } else if (!PacketFactory.sendAndWait(PacketFactory.buildMove((short) npc.getId(), quest.questId, rewardItem != null ? rewardItem.index : -1))) {
                        completed = false;
                    } else {
                        if (quest != null) {
                            player.removeQuest(quest);
                        }

                        AccountManager.refresh(true);
                        quest.applyEndActions(npc);
                        completed = true;
                    }
                } else {
                    completed = false;
                }

                success = completed;
                // For these two quest ids a finished completion clears the screens and requests
                // help type 7.
                if (completed && (quest.questId == 2510 || quest.questId == 2211)) {
                    ScreenBuilder.removeAll();
                    HelpPanel helpPanel;
                    (helpPanel = new HelpPanel()).helpType = 7;
                    HelpPanel.requestHelp((byte) 2, null, helpPanel);
                }
            }
        }

        if (success) {
            ScreenBuilder parent;
            if ((parent = screen.getParent()) != null) {
                parent.notifyHandler(110);
            }

            if (actionCode == 11030) {
                ActionHandler.handleFeature(parent, 9, null);
            }
        }

        return success;
    }

    /**
     * Asks the server for the offline quest list; a count of zero or less shows a message. Each
     * entry is read as id, name, summary and contribution, in that order, into a partly filled
     * Quest2. The names become single-column rows, and both vectors go to an item window whose
     * header and footer are the npc's name and description, with the npc set as the paginator's
     * navigator.
     */
    public static void offerOfflineQuests(QuestNpc npc) {
        if (!PacketFactory.sendAndWait(PacketFactory.offlineQuestListPacket())) {
            return;
        }
        Packet response;
        if ((response = PacketFactory.getCurrent()) == null) {
            return;
        }

        byte count;
        if ((count = response.getCount()) <= 0) {
            ScreenBuilder.showMessage("Không có nhiệm vụ offline có thể nhận!");
            return;
        } else {
            Vector quests = new Vector();

            Quest2 quest;
            for (int index = 0; index < count; ++index) {
                quest = new Quest2(response.readShort());
                quest.name = response.readString();
                quest.summary = response.readString();
                quest.contribution = response.readShort();
                quests.addElement(quest);
            }

            Vector rows = new Vector();

            for (int index = 0; index < quests.size(); ++index) {
                quest = (Quest2) quests.elementAt(index);
                rows.addElement(new Object[]{quest.name});
            }

            String header = "";
            String footer = "";
            if (npc != null) {
                header = npc.getName();
                footer = npc.description;
            }

            Paginator paginator;
            (paginator = new Paginator(null)).setNavigator(npc);
            ScreenBuilder.createItemWindow(header, footer, rows, quests, null, (byte) 2, paginator);
        }
    }

    public static void cinitclone() {
    }

    /**
     * Resets the four shared statics to 0 so no state carries over.
     */
    public static void clears() {
        globalShort = 0;
        globalByte = 0;
        globalByteFlag = 0;
        lastQuestId = 0;
    }
}
