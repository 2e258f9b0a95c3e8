/*
 * Holds one quest definition decoded from a server byte record, plus the logic built on it: flag
 * tests, acceptance and status checks against a player, formatted goal and reward texts, and the
 * quest-window command handler. parse wraps the bytes in a data stream, and readFrom reads the
 * fields in a fixed order; several blocks are present only when certain flag bits are set, and
 * localize then fills in player placeholders. handleAction takes the player and mission from the
 * window's page, sends one request per command code and, on a reply, updates the player's quest
 * list and runs triggerEvents or runFinishActions, which move the player, enter a map, start hints
 * or open dialogs. The static fields are shared by all instances and are reset together by clears.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Mission {
    private short questId;
    public String title;
    private byte minLevel;
    public String description;
    public String briefing;
    private short giverId;
    private byte side;
    /**
     * Bit set that drives both parsing and behaviour: 0x1 visible, 0x20 locked, 0x40 secret, 0x100
     * path markers, 0x200 nation block, 0x400 move block, 0x1000 timed, 0x2000 limited, 0x4000
     * finish hint, 0x8000 nation military. readFrom stores the record's 16 bits unsigned.
     */
    public int flags;
    // Reward list
    public Item3[] rewards;
    /**
     * Items the player may pick one of when handing in; null when the record's count is zero or
     * less.
     */
    public Item3[] selectableItems;
    
    /**
     * Conditions checked by meetsRequirements before the quest can be taken; null means none, and
     * only the level check then applies.
     */
    public QuestCondition[] requirements;
    /**
     * Conditions checked by meetsGoals; null counts as all met, so a goal-less quest reads as
     * complete as soon as it is taken.
     */
    public QuestCondition[] goals;
    /**
     * When positive, triggerEvents enters this map and skips its later steps.
     */
    public short actionId;
    public String objective;
    private String shortText;
    public String extraText;
    /**
     * Three ints present only for secret missions; before a non-repeatable accept they are passed
     * to MapObject.checkCost.
     */
    public int[] deadline;
    
    /**
     * Looked up among the giver's quests by runFinishActions, which then opens that quest
     * directly.
     */
    private short followUpQuestId;
    private byte posX;
    private byte posY;
    /**
     * Map target for runFinishActions; posX and posY are only in the record when this is positive.
     */
    private short location;
    /**
     * Compared with the current scene by triggerEvents to decide whether path markers are drawn to
     * teleportX/teleportY.
     */
    public short teleportMap;
    public byte teleportX;
    public byte teleportY;
    /**
     * When positive, triggerEvents moves the player here to moveX/moveY, after checking actionId.
     */
    private short moveMap;
    private byte moveX;
    private byte moveY;
    private short secondaryActionId;
    public static byte pendingFlag;
    public static byte pendingSlot;
    /**
     * Experience amount; a positive value also triggers the extra server check during a
     * non-repeatable hand-in.
     */
    public int expReward;
    /**
     * Read as a signed short, so it stays within -32768..32767, and getRewardText only lists
     * positive values; the same holds for silverReward.
     */
    public int coinReward;
    public int silverReward;
    public short contribution;
    /**
     * This field and the nation and city fields below are read only when flag 0x200 is set
     * (nationMilitary needs 0x8000); otherwise they stay zero and getRewardText omits them.
     */
    private short nationIron;
    private short nationStone;
    private short nationTimber;
    private short nationPopulation;
    private short prestige;
    private short cityMilitary;
    private short nationMilitary;
    private short nationProsperityBonus;
    private short nationProsperity;
    private short nationLand;
    /**
     * Set to the quest id on each hand-in attempt of a non-repeatable quest that has a player and
     * giver; reset to zero by clears.
     */
    public static int lastQuestId;
    public static short pendingCount;

    static {
        // Runs once when the class is first loaded; the cinitclone call has an empty body.
        Static.regClass(51);
        cinitclone();
    }

    public final boolean isRepeatable() {
        return (this.flags & 0x200000) > 0;
    }
    public final boolean isVisible() {
        return (this.flags & 0x1) > 0;
    }

    public final boolean isSecret() {
        return (this.flags & 0x40) > 0;
    }

    private boolean isLocked() {
        return (this.flags & 0x20) > 0;
    }

    public final boolean isTimed() {
        return (this.flags & 0x1000) != 0;
    }
    
    /**
     * A secret mission never counts as limited, even with 0x2000 set, so triggerEvents skips the
     * limited hint for it.
     */
    public final boolean isLimited() {
        if (this.isSecret()) {
            return false;
        }
        return (this.flags & 0x2000) != 0;
    }

    /**
     * Decides whether the mission can be handed in to object gd in scene n2. A locked mission only
     * needs side to equal gd.rank. Otherwise scenes in the 10000 and 20000 ranges refuse, and a
     * 30000-range scene is replaced by ActionDispatcher2.levelLimit. If the resulting id is in
     * 1..999, the giver id and side must both match. Example: scene 35000 with levelLimit 12 needs
     * giverId 12 and side equal to gd.getObjectId(); ids outside every range accept.
     */
    public final boolean canAccept(Quest2 gd, int n2) {
        if (gd == null) {
            return false;
        }
        if (this.isLocked()) {
            if (this.side != gd.rank) {
                return false;
            }
        } else {
            if (GameData.isIdRange10000(n2)) {
                return false;
            }
            if (GameData.isIdRange20000(n2)) {
                return false;
            }
            int n3 = n2;
            if (GameData.isIdRange30000(n2)) {
                n3 = ActionDispatcher2.levelLimit;
            }
            if (GameData.isIdRange1To999(n3) && this.giverId != n3) {
                return false;
            }
            if (GameData.isIdRange1To999(n3) && this.side != gd.getObjectId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets only the id; strings stay null and numbers zero. get and showOfflineList build missions
     * this way and fill only the fields they need.
     */
    public Mission(short c2) {
        this.rewards = null;
        this.selectableItems = null;
        this.requirements = null;
        this.goals = null;
        this.deadline = null;
        this.questId = c2;
    }

    /**
     * Finds a known mission by id: first among the player's own missions, then among the tasks of
     * the quest objects on the current map. An id found nowhere gives a bare Mission that carries
     * only the id.
     */
    public static Mission get(short id) {
        Mission found;
        Player4 player = ActionDispatcher2.player;
        if (player != null && (found = player.getQuest(id)) != null) {
            return found;
        }
        Quest2[] objects = ActionDispatcher2.getObjects();
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null && (found = objects[i].findQuest(id)) != null) {
                    return found;
                }
            }
        }
        return new Mission(id);
    }

    /**
     * Returns null for null input and for any exception while reading, including the EOFException
     * of a truncated record; both streams are closed in finally on every path.
     */
    public static Mission parse(byte[] arrby) {
        if (arrby == null) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrby);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            Mission mission = Mission.readFrom(dataInputStream);
            return mission;
        }
        catch (Exception exception) {
            return null;
        }
        finally {
            MathUtil.closeQuietly(byteArrayInputStream);
            MathUtil.closeQuietly(dataInputStream);
        }
    }

    /**
     * The field order must match the server record exactly, and flags must be read before the
     * optional blocks that depend on it. Example: flags 0x0600 read both the ten-short nation
     * block and the move block, while flags 0 skip both and go straight to the list counts.
     */
    private static Mission readFrom(DataInputStream dataInputStream) throws IOException {
        short s2 = dataInputStream.readShort();
        Mission mission = new Mission(s2);
        mission.title = dataInputStream.readUTF();
        mission.minLevel = dataInputStream.readByte();
        mission.description = dataInputStream.readUTF();
        mission.briefing = dataInputStream.readUTF();
        // Masking keeps the value unsigned so that bit 0x8000 is an ordinary positive bit; a raw
        // short of -32768 becomes 32768.
        mission.flags = dataInputStream.readShort() & 0xFFFF;
        mission.giverId = dataInputStream.readShort();
        mission.side = dataInputStream.readByte();
        mission.teleportMap = dataInputStream.readShort();
        // Coordinates are present only for a positive map id; otherwise teleportX and teleportY
        // stay 0 and no bytes are consumed.
        if (mission.teleportMap > 0) {
            mission.teleportX = dataInputStream.readByte();
            mission.teleportY = dataInputStream.readByte();
        }
        mission.objective = dataInputStream.readUTF();
        mission.shortText = dataInputStream.readUTF();
        mission.extraText = dataInputStream.readUTF();
        mission.expReward = dataInputStream.readInt();
        mission.coinReward = dataInputStream.readShort();
        mission.silverReward = dataInputStream.readShort();
        // Ten shorts (20 bytes) in fixed order: contribution, land, prosperity, population,
        // timber, stone, iron, city military, prestige, prosperity bonus.
        if ((mission.flags & 0x200) != 0) {
            mission.contribution = dataInputStream.readShort();
            mission.nationLand = dataInputStream.readShort();
            mission.nationProsperity = dataInputStream.readShort();
            mission.nationPopulation = dataInputStream.readShort();
            mission.nationTimber = dataInputStream.readShort();
            mission.nationStone = dataInputStream.readShort();
            mission.nationIron = dataInputStream.readShort();
            mission.cityMilitary = dataInputStream.readShort();
            mission.prestige = dataInputStream.readShort();
            mission.nationProsperityBonus = dataInputStream.readShort();
        }
        if ((mission.flags & 0x8000) != 0) {
            mission.nationMilitary = dataInputStream.readShort();
        }
        // In the move block each coordinate pair follows its map id only when that id is positive,
        // then three action and quest ids always follow.
        if ((mission.flags & 0x400) != 0) {
            mission.moveMap = dataInputStream.readShort();
            if (mission.moveMap > 0) {
                mission.moveX = dataInputStream.readByte();
                mission.moveY = dataInputStream.readByte();
            }
            mission.location = dataInputStream.readShort();
            if (mission.location > 0) {
                mission.posX = dataInputStream.readByte();
                mission.posY = dataInputStream.readByte();
            }
            mission.actionId = dataInputStream.readShort();
            mission.secondaryActionId = dataInputStream.readShort();
            mission.followUpQuestId = dataInputStream.readShort();
        }
        // Secret missions carry three deadline ints followed by two bytes that are read and
        // dropped to keep the stream aligned.
        if (mission.isSecret()) {
            mission.deadline = new int[3];
            mission.deadline[0] = dataInputStream.readInt();
            mission.deadline[1] = dataInputStream.readInt();
            mission.deadline[2] = dataInputStream.readInt();
            dataInputStream.readByte();
            dataInputStream.readByte();
        }
        // Each of the four lists is preceded by a signed count byte, so one list holds at most 127
        // entries, and a zero or negative count leaves its array null.
        byte by3 = dataInputStream.readByte();
        if (by3 > 0) {
            mission.rewards = new Item3[by3];
            int n2 = 0;
            while (n2 < by3) {
                Item3 item = Item3.readFrom(dataInputStream);
                mission.rewards[n2] = item;
                ++n2;
            }
        }
        by3 = dataInputStream.readByte();
        if (by3 > 0) {
            mission.selectableItems = new Item3[by3];
            int n3 = 0;
            while (n3 < by3) {
                Item3 item2 = Item3.readFrom(dataInputStream);
                mission.selectableItems[n3] = item2;
                ++n3;
            }
        }
        by3 = dataInputStream.readByte();
        if (by3 > 0) {
            mission.requirements = new QuestCondition[by3];
            int n4 = 0;
            while (n4 < by3) {
                mission.requirements[n4] = QuestCondition.read(dataInputStream);
                ++n4;
            }
        }
        by3 = dataInputStream.readByte();
        if (by3 > 0) {
            mission.goals = new QuestCondition[by3];
            int n5 = 0;
            while (n5 < by3) {
                mission.goals[n5] = QuestCondition.read(dataInputStream);
                ++n5;
            }
        }
        // Placeholders are filled at parse time with the current player; if no player exists yet,
        // the texts keep their raw placeholders. The title is not localized.
        mission.description = Mission.localize(mission.description);
        mission.briefing = Mission.localize(mission.briefing);
        mission.objective = Mission.localize(mission.objective);
        mission.shortText = Mission.localize(mission.shortText);
        mission.extraText = Mission.localize(mission.extraText);
        return mission;
    }

    // Replaces {1}..{6} with the player's name and gender-specific forms of address.
    public static String localize(String string) {
        // Null or empty text is returned unchanged. Each replacement works on the previous result,
        // and a getSide() of 0 picks the first form of each pair.
        if (MathUtil.isEmpty(string)) {
            return string;
        }
        MapObject mapObject = ActionDispatcher2.player;
        if (mapObject == null) {
            return string;
        }
        String string2 = ScreenUtil.replace(string, "{1}", mapObject.getName(), true);
        String string3 = ScreenUtil.replace(string2, "{2}", mapObject.getSide() == 0 ? "\u0110\u1ea1i hi\u1ec7p" : "N\u1eef hi\u1ec7p", true);
        String string4 = ScreenUtil.replace(string3, "{3}", mapObject.getSide() == 0 ? "C\u00f4ng t\u1eed" : "C\u00f4 n\u01b0\u01a1ng", true);
        String string5 = ScreenUtil.replace(string4, "{4}", mapObject.getSide() == 0 ? "Ca ca" : "T\u1ec9 t\u1ec9", true);
        String string6 = ScreenUtil.replace(string5, "{5}", mapObject.getSide() == 0 ? "Ti\u1ec3u t\u1eed" : "Nha \u0111\u1ea7u", true);
        String string7 = ScreenUtil.replace(string6, "{6}", mapObject.getSide() == 0 ? "V\u01b0\u01a1ng t\u1eed" : "C\u00f4ng ch\u00faa", true);
        return string7;
    }
    
    // 0: taken and goals met, 1: taken, 2: can be accepted, 3: not available
    public final byte getStatus(Player4 player) {
        // player must not be null because getQuest is called on it directly. A taken quest is
        // judged by its goals, any other by its requirements; an untaken quest whose minLevel
        // exceeds the player's level gives 3.
        byte by;
        Player4 player3 = player;
        Mission mission = this;
        if (player3.getQuest(mission.questId) != null) {
            if (mission.meetsGoals(player3)) {
                by = 0;
            } else {
                by = 1;
            }
        } else if (mission.meetsRequirements(player3)) {
            by = 2;
        } else {
            by = 3;
        }
        return by;
    }
    
    /**
     * Builds one line of positive amounts, each followed by two spaces, then a newline, then the
     * reward item descriptions, all under a coloured heading. Example: exp 500 and silver 20 give
     * the exp text, then the silver text, then the newline and the item list. specialCoins is
     * shown when positive and is not a field of the mission.
     */
    public final String getRewardText(boolean listSelectable, int specialCoins) {
        StringBuffer out = new StringBuffer();
        String coinsText = "";
        
        if (this.expReward > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Exp %U", "" + this.expReward + "  ");
        }
        
        if (specialCoins > 0) {
            coinsText += "KNB" + "" + specialCoins + "  ";
        }
        
        if (this.coinReward > 0) {
            // For secret missions the coin amount is replaced by a fixed text, so the real value
            // is not shown.
            coinsText += "Lá" + (this.isSecret() ? "(Chưa biết)" : "" + this.coinReward + "") + "  ";
        }
        
        if (this.silverReward > 0) {
            coinsText += "Bạc" + this.silverReward + "  ";
        }
        
        if (this.contribution > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Cống hiến %U", "" + this.contribution + "  ");
        }
        
        if (this.prestige > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Độ phồn vinh thành trì %U", "" + this.prestige + "  ");
        }
        
        if (this.cityMilitary > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Điểm quân lực của thành %U", "" + this.cityMilitary + "  ");
        }
        
        if (this.nationMilitary > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Điểm quân lực quốc gia %U", "" + this.nationMilitary + "  ");
        }

        if (this.nationLand > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Đất quốcgia %U", "" + this.nationLand + "  ");
        }
        
        // The bonus is appended right after the prosperity number in its own colour, for example
        // 30 followed by a coloured +5. It is shown only when prosperity itself is positive.
        if (this.nationProsperity > 0) {
            String bonusText = "";
            if (this.nationProsperityBonus > 0) {
                bonusText = ColorText.colorize("+" + this.nationProsperityBonus, 65280);
            }
            coinsText += ScreenUtil.fillPlaceholder("Độ phồn vinh quốc gia %U", "" + this.nationProsperity + bonusText + "  ");
        }

        if (this.nationPopulation > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Dân chúng quốc gia %U", "" + this.nationPopulation + "  ");
        }
        
        if (this.nationTimber > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Gỗ quốc gia %U", "" + this.nationTimber + "  ");
        }
        
        if (this.nationStone > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Đá quốc gia %U", "" + this.nationStone + "  ");
        }
        
        if (this.nationIron > 0) {
            coinsText += ScreenUtil.fillPlaceholder("Sắt quốc gia %U", "" + this.nationIron + "  ");
        }

        // The newline separates the amounts line from the item descriptions that follow it.
        if (!MathUtil.isEmpty(coinsText)) {
            coinsText += "\n";
        }

        String rewardText = coinsText + Item3.joinDescriptions(rewards);
        
        // With neither amounts nor item text, no reward heading is written at all.
        if (!MathUtil.isEmpty(rewardText)) {
            out.append(ColorText.colorize("Phần thưởng：", 16776960) + rewardText);
        }
        
        // The selectable section is written whenever it is asked for and items exist, even if the
        // main reward section was empty.
        if (listSelectable && selectableItems != null) {
            out.append(ColorText.colorize("Vật phẩm có thể chọn：", 16776960));
            out.append("\n");
            out.append(Item3.joinDescriptions(selectableItems));
        }
        
        return out.toString();
    }
    
    /**
     * Layout: briefing, optional description in parentheses, blank line, goals, then rewards with
     * selectable items and no special coins.
     */
    public String getDetailText(boolean includeDescription) {
        StringBuffer out = new StringBuffer();
        out.append(briefing);
        out.append("\n");
        
        if (includeDescription && !MathUtil.isEmpty(description)) {
            out.append("(" + ColorText.colorize(description, 16776960) + ")");
            out.append("\n");
        }
        out.append("\n");
        
        String goalText = describeGoals(goals);
        if (!MathUtil.isEmpty(goalText)) {
            out.append(ColorText.colorize("Mục tiêu: ", 16776960) + goalText);
            out.append("\n");
        }
        
        out.append(getRewardText(true, 0));
        return out.toString();
    }
    
    /**
     * A true argument appends the full description, and false appends shortText; the goals line
     * comes first whenever it is non-empty.
     */
    public final String getSummaryText(boolean includeRequirements) {
        StringBuffer out = new StringBuffer();
        String goalText = describeGoals(goals);
        if (!MathUtil.isEmpty(goalText)) {
            out.append(ColorText.colorize("Mục tiêu: ", 16776960) + goalText);
            out.append("\n");
        }
        
        if (includeRequirements) {
            out.append(description + "\n");
        } else {
            out.append(shortText + "\n");
        }
        
        return out.toString();
    }
    
    /**
     * A null array gives null, which callers test with isEmpty. The newline is added based on the
     * array index, not on what has been written, so for entries [null, "A"] the result is "\nA".
     */
    public static String describeGoals(QuestCondition[] conditions) {
        if (conditions == null) {
            return null;
        }
        
        StringBuffer out = new StringBuffer();
        QuestCondition condition = null;
        
        for (int i = 0; i < conditions.length; i++) {
            condition = conditions[i];
            if (condition != null) {
                String text = condition.describe();
                if (!MathUtil.isEmpty(text)) {
                    if (i > 0) {
                        out.append("\n");
                    }
                    out.append(text);
                }
            }
        }
        
        return out.toString();
    }
    
    /**
     * A null player fails. The level check runs before the conditions, and the first failing
     * condition stops the loop; the array entries are called without a null test, so they must be
     * non-null.
     */
    public final boolean meetsRequirements(Player4 player) {
        if (player == null) {
            return false;
        }
        if ((int)this.minLevel > player.getLevel()) {
            return false;
        }
        if (this.requirements == null) {
            return true;
        }
        for (int i = 0; i < this.requirements.length; i++) {
            if (!this.requirements[i].isSatisfied(player)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * player is passed straight to each condition without a null check; null goals give true.
     */
    public final boolean meetsGoals(Player4 player) {
        if (this.goals == null) {
            return true;
        }
        for (int i = 0; i < this.goals.length; i++) {
            QuestCondition condition = this.goals[i];
            if (!condition.isSatisfied(player)) {
                return false;
            }
        }
        return true;
    }
    
    public final short getQuestId() {
        return this.questId;
    }

    // Mode bits: 1 finished, 2 taken, 4 taken with goals met, 8 never taken.
    public static boolean shouldBlock(Player4 player, int n, byte b3) {
        // A non-positive id or a null player gives true. Bit 1 is tested first against the
        // finished-flag bit. Otherwise a taken quest is judged by bit 4 or bit 2 depending on its
        // goals, and an untaken one by bit 8 only when its finished bit is also clear. Example:
        // with mode 9, id 40 gives true when finished or never taken, and false while it is taken.
        if (n <= 0) {
            return true;
        }
        if (player == null) {
            return true;
        }
        boolean flag2 = false;
        if ((b3 & 1) != 0 && Mission.hasFlagBit(player, n)) {
            flag2 = true;
        }
        if (!flag2) {
            Mission mission = player.getQuest((short)n);
            if (mission != null) {
                if (mission.meetsGoals(player)) {
                    flag2 = (b3 & 4) != 0;
                } else {
                    flag2 = (b3 & 2) != 0;
                }
            } else {
                flag2 = (b3 & 8) != 0 && !Mission.hasFlagBit(player, n);
            }
        }
        return flag2;
    }

    /**
     * Bit n sits in byte n/8 at position n%8, counted from the low bit; n=13 tests byte 1 with
     * mask 0x20. A negative n, a null array or a byte index past the end gives false.
     */
    public static boolean hasFlagBit(Player4 player, int n) {
        byte[] arrby;
        if (player == null) {
            return false;
        }
        byte[] arrby2 = arrby = player.questFlags;
        if (n < 0 || arrby == null) {
            return false;
        }
        int n2 = n / 8;
        int n3 = n % 8;
        if (n2 >= 0 && n2 < arrby2.length) {
            if ((arrby2[n2] & 1 << n3) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * True when any of the player's missions is both acceptable at gd in the current scene and has
     * its goals met, that is, ready to hand in. player must not be null.
     */
    public static boolean hasAvailableQuest(Player4 player, Quest2 gd) {
        Mission[] mission = player.missions;
        if (mission == null || mission.length < 0) {
            return false;
        }
        int n = ActionDispatcher2.getSceneId();
        for (int i3 = 0; i3 < mission.length; ++i3) {
            Mission mission2 = mission[i3];
            if (mission2 == null || 
                !mission2.canAccept(gd, n) || 
                !mission2.meetsGoals(player)) continue;
            return true;
        }
        return false;
    }
    
    /**
     * First, with flag 0x100, path markers are drawn from the player's cell to teleportX/teleportY
     * when the current scene matches teleportMap (30000-range scenes are mapped to levelLimit).
     * Then at most one of these runs, in priority order: enter actionId, move to moveMap, or the
     * limited hint. A limited mission stops after the hint only if the guide became active;
     * otherwise it continues to the timed dialog check.
     */
    private void triggerEvents(Quest2 gd) {
        if ((this.flags & 0x100) != 0) {
            MapObject mapObject = ActionDispatcher2.player;
            Mission mission2 = this;
            if (mapObject != null) {
                int n;
                if (GameData.isIdRange30000(n = ActionDispatcher2.getSceneId())) {
                    n = ActionDispatcher2.levelLimit;
                }
                TileMap tileMap;
                if (n == mission2.teleportMap && (tileMap = ActionDispatcher2.currentDialog) != null) {
                    tileMap.buildPathMarkers(mapObject, mapObject.getCellX(), mapObject.getCellY(), mission2.teleportX, mission2.teleportY, 6);
                }
            }
        }
        if (this.actionId > 0) {
            ActionDispatcher2.enterMap(this.actionId);
            return;
        }
        if (this.moveMap > 0) {
            ActionDispatcher2.moveTo(this.moveMap, this.moveX, this.moveY);
            return;
        }
        if (this.isLimited()) {
            ActionDispatcher2.startHint(3);
            if (ActionDispatcher2.isGuideActive()) {
                return;
            }
        }
        if (this.isTimed()) {
            Quest2.openTaskDialog(ActionDispatcher2.player, this, gd, (byte)12);
        }
    }
    
    /**
     * Non-secret missions with flag 0x4000 start hint 7 and record the giver's object id (or -1
     * without a giver) in selectedIndex, stopping if the guide is now active. After that the first
     * applicable step wins: secondary map, location, then follow-up quest. The talk ends only when
     * none of these apply.
     */
    private void runFinishActions(Quest2 gd) {
        boolean flag = isSecret();
        if ((!flag && (this.flags & 0x4000) != 0)) {
            ActionDispatcher2.startHint(7);
            if (gd != null) {
                ActionDispatcher2.selectedIndex = gd.getObjectId();
            } else {
                ActionDispatcher2.selectedIndex = -1;
            }
            if (ActionDispatcher2.isGuideActive()) {
                return;
            }
        }
        if (this.secondaryActionId > 0) {
            ActionDispatcher2.enterMap(this.secondaryActionId);
            return;
        }
        if (this.location > 0) {
            ActionDispatcher2.moveTo(this.location, this.posX, this.posY);
            return;
        }
        if (this.followUpQuestId > 0) {
            // gd must be non-null here, because it is dereferenced whenever a follow-up id is set.
            Mission mission = gd.findQuest(this.followUpQuestId);
            if (mission != null) {
                Screen.closeAll();
                Quest2.handleTaskAction(mission, gd);
            }
            return;
        }
        ActionDispatcher2.endTalk(true);
    }
    
    // Runs a quest window command; returns whether it succeeded.
    public static boolean handleAction(Screen screen, Quest2 gd, Item3 item, int n, Mission mission) {
        // The player always comes from the page's data source, and the mission argument falls back
        // to the page's mission when it is null. Only branches that set result reach the parent
        // notification at the end; branches that return early (-1, 11095, 11094, 11027, 11024)
        // skip it.
        PageBrowser page = null;
        Player4 player = null;
        page = screen.getWindowData();
        if (page != null) {
            player = page.getDataSource();
            if (mission == null) {
                mission = page.getMission();
            }
        }
        
        boolean result = false;
        
        // Code -1 is a no-op that counts as success.
        if (n == -1) {
            return true;
        } else if (n == 11095) {
            Quest2.openTaskDialog(player, mission, gd, (byte) 6, screen.getParent());
            return true;
        } else if (n == 11094) {
             if (mission == null) return false;
             
             // A dialog answer of 20 is handled as cancel here and in the later confirmations.
             byte confirm = Screen.runDialogWithIcon("Nhiệm vụ offline ", "Nhận nhiệm vụ offline sẽ offline, có tiếp tục không?", 3);
             if (confirm == 20) {
                 return false;
             }
             
             Packet packet = PacketFactory.newOfflineRequest(mission.getQuestId());
             if (!PacketFactory.sendSimple(packet)) {
                 return false;
             }
             
             // The character is reloaded only while a connection object exists; the request has
             // already been sent either way.
             if (PacketFactory.connection != null) {
                 ActionDispatcher.loadCharacter();
             }
             
             return true;
        } else if (n == 11027) {
             // Code 11027 only asks for item details and always returns false.
             if (item != null) {
                item.requestDetails();
             }
             return false;
        } else if (n == 1000) {
            // Code 1000 assumes a non-null mission, either passed in or taken from the page.
            mission.triggerEvents(gd);
            return true;
        } else if (n == 11023) {
            // Code 11023 accepts the quest: repeatable missions go through Quest.accept, and all
            // others send a request pairing the giver id with the quest id.
            if (mission.isRepeatable()) {
                result = Quest.accept(mission, false);
            } else {
                Mission mission4 = mission;
                Quest2 gd2 = gd;
                Player4 player2 = player;
                boolean success = false;
                if (player2 != null && gd2 != null && mission4 != null) {
                    boolean costPaid = true;
                    // A secret mission first checks the cost given by its three deadline values;
                    // if that fails, nothing is sent and the result stays false.
                    if (mission4.isSecret() && mission4.deadline != null && mission4.deadline.length == 3) {
                        int n4 = mission4.deadline[0];
                        int n5 = mission4.deadline[1];
                        int n6 = mission4.deadline[2];
                        costPaid = MapObject.checkCost(n4, n5, n6, false);
                    }
                    if (costPaid) {
                        short id = (short) gd2.getObjectId();
                        Packet packet = PacketFactory.newPairRequest(id, mission4.getQuestId());
                        if (PacketFactory.sendSimple(packet)) {
                            Packet requestPacket = PacketFactory.getCurrentRequest();
                            if (requestPacket == null) {
                                success = false;
                            } else if (!requestPacket.readBoolean()) {
                                player2.addQuest(mission4);
                                if (!MathUtil.isEmpty(mission4.description)) {
                                    MessageBoard.addDialog(ScreenUtil.fillPlaceholder("Sơ lược: %U", mission4.description));
                                }
                                ActionDispatcher2.refreshQuestList(true);
                                mission4.triggerEvents(gd2);
                                success = true;
                            } else {
                                byte by2 = requestPacket.readByte();
                                if (by2 != 0) {
                                    Screen.createInfoWindow(requestPacket.readString());
                                    success = false;
                                } else {
                                    PacketFactory.parseStatusText(player2, mission4.getQuestId(), requestPacket);
                                    ActionDispatcher2.refreshQuestList(true);
                                    mission4.runFinishActions(gd2);
                                    success = true;
                                }
                            }
                        } else {
                            success = false;
                        }
                    }
                }
                result = success;
            }
        } else {
            if (n == 11024) {
                Screen parent2 = screen.getParent();
                // Code 11024 with a parent that has 46 children and mode 15, for a locked mission,
                // only validates the stored profile's account and sends no select request.
                if (parent2 != null && parent2.getChildCount() == 46 && parent2.getMode() == 15 && mission.isLocked()) {
                    PlayerProfile profile;
                    if ((profile = PlayerProfile.load(ActionDispatcher2.getPlayerId())) != null) {
                        PlayerProfile.validate(profile.accountId);
                    }
                    return true;
                }
                // Otherwise the select reply is applied to the player and every screen is closed
                // before the held quest's events are run again.
                Packet packet = PacketFactory.newSelectRequest(mission.getQuestId());
                if (!PacketFactory.sendSimple(packet)) {
                    return false;
                }
                Packet requestPacket = PacketFactory.getCurrentRequest();
                if (requestPacket == null) {
                    return false;
                }
                Player4 player3 = ActionDispatcher2.player;
                if (player3 == null) {
                    return false;
                }
                player3.applyQuestData(requestPacket);
                Screen.closeAll();
                // the quest held again with its way (flag 0x100): its marks drawn as on taking it
                Mission way;
                if ((way = player3.getQuest(mission.getQuestId())) != null) {
                    way.triggerEvents(gd);
                }
                return true;
            } else if (n == 11025) {
                // Code 11025 abandons the quest. The repeatable path only confirms and sends
                // packet 14533. The other path also needs the player to hold the quest, and it
                // removes the quest locally only after the send succeeds.
                if (mission.isRepeatable()) {
                    Packet packet;
                    Quest gd3 = (Quest)mission;
                    if (gd3 == null) {
                        result = false;
                    } else {
                        byte by = Screen.runDialogWithIcon(TextTables.getText(29), "Hủy nhiệm vụ khiêu chiếncần đợi 15 phút mới có thể nhận mới \n(Dùng Kim Diệp có thể lập tức cập nhật)\n", 6);
                        result = by == 20 ? false : PacketFactory.sendSimple(packet = new Packet(14533));
                    }
                } else {
                    boolean error;
                    byte confirm = Screen.runDialogWithIcon(TextTables.getText(29),
                            ScreenUtil.fillPlaceholder("Mi đồng ý hủy nhiệm vụ </cff0000%U/p> không?", mission.title),
                            6);
                    if (confirm == 20) {
                        return false;
                    }
                    Mission mission3 = mission;
                    Player4 player2 = player;
                    if (mission3 == null) {
                        error = false;
                    } else if (player2 == null || player2.getQuest(mission3.getQuestId()) == null) {
                        error = false;
                    } else {
                        Packet packet2 = PacketFactory.newAbandonRequest(mission3.getQuestId());
                        if (!PacketFactory.sendSimple(packet2)) {
                            error = false;
                        } else {
                            player2.removeQuest(mission3);
                            ActionDispatcher2.refreshQuestState(true, true);
                            error = true;
                        }
                    }
                    result = error;
                }
            } else if (n == 11030) {
                // Code 11030 accepts through Quest.accept with true, and a success also dispatches
                // sub-command 9 to the parent at the end.
                boolean accepted = Quest.accept(mission, true);
                result = accepted;
            } else if (n == 11026) {
                // Code 11026 hands in the quest. The repeatable path sends 14532 and shows the
                // parsed status; the other path resolves a reward item first.
                if (mission.isRepeatable()) {
                    Packet packet = new Packet(14532);
                    if (!PacketFactory.sendSimple(packet)) {
                        result = false;
                    } else {
                        Packet requestPacket = PacketFactory.getCurrentRequest();
                        if (requestPacket == null) {
                            result = false;
                        } else {
                            PacketFactory.parseStatusText(ActionDispatcher2.player, 0, requestPacket);
                            Screen.createInfoWindow("Trả nhiệm vụ thành công!");
                            result = true;
                        }
                    }
                } else {
                    boolean flag6 = false;
                    // Set only if at least one non-null selectable item exists, which means a
                    // reward choice is required.
                    if (mission.selectableItems != null && mission.selectableItems.length > 0) {
                        for (int i = 0; i < mission.selectableItems.length; ++i) {
                            if (mission.selectableItems[i] == null) continue;
                            flag6 = true;
                            break;
                        }
                    }
                    boolean flag7 = flag6;
                    Item3 generic = item;
                    // Without a chosen item, the first selectable one is taken.
                    if (flag7 && generic == null) {
                        for (int i2 = 0; i2 < mission.selectableItems.length; ++i2) {
                            if (mission.selectableItems[i2] == null) continue;
                            generic = mission.selectableItems[i2];
                            break;
                        }
                    }
                    Item3 item2 = generic;
                    Mission mission5 = mission;
                    Quest2 gd4 = gd;
                    Player4 player4 = player;
                    boolean success = false;
                    if (player4 != null && gd4 != null && mission5 != null) {
                        lastQuestId = mission5.getQuestId();
                        boolean flag8 = false;
                        Player4 player5 = player4;
                        // With an exp reward and player flag 1048576 (0x100000), the server is
                        // asked first. If it replies true and the user answers 10 in the dialog,
                        // profile editing opens and the hand-in is skipped; any other answer
                        // proceeds.
                        if (mission5.expReward > 0 && player5.hasFlag(1048576)) {
                            Packet packet = new Packet(11097);
                            if (PacketFactory.sendSimple(packet)) {
                                Packet requestPacket = PacketFactory.getCurrentRequest();
                                if (requestPacket != null && requestPacket.readBoolean()) {
                                    String string = requestPacket.readString();
                                    byte by2 = Screen.runDialogWithIcon(TextTables.getText(15), string, 3);
                                    if (by2 == 10) {
                                        ActionDispatcher2.promptEditProfile(true, false);
                                        flag8 = true;
                                    }
                                }
                            }
                        }
                        if (!flag8) {
                            // The chosen item's code is sent, or -1 when no item applies.
                            Packet packet = PacketFactory.buildPetExpeditionRequest((short) gd4.getObjectId(), mission5.getQuestId(), item2 != null ? item2.code : -1);
                            if (PacketFactory.sendSimple(packet)) {
                                // The quest is removed locally only after the send succeeds, and
                                // before runFinishActions, which may open a follow-up quest.
                                if (mission5 != null) {
                                    player5.removeQuest(mission5);
                                }
                                ActionDispatcher2.refreshQuestList(true);
                                mission5.runFinishActions(gd4);
                                success = true;
                            }
                        }
                    }
                    result = success;
                    // A successful hand-in of quest 2510 or 2211 also closes all screens and opens
                    // help kind 7.
                    if (result && (mission.getQuestId() == 2510 || mission.getQuestId() == 2211)) {
                        Screen.closeAll();
                        HelpMenu guideTab = new HelpMenu();
                        guideTab.kind = 7;
                        HelpMenu.loadHelp((byte)2, null, guideTab);
                    }
                }
            }
        }
        
        // Runs only for branches that reach this point with result true; they notify the parent
        // with 110.
        if (result) {
            Screen parent;
            Screen parent2 = parent = screen.getParent();
            if (parent != null) {
                parent.notifyHandler(110);
            }
            if (n == 11030) {
                ActionDispatcher.dispatchSubCommand(parent2, 9, null);
            }
        }
        
        return result;
    }
    
    /**
     * The reply holds a count byte, then for each entry an id, title, briefing and contribution.
     * These become partial missions and are listed by title under the giver's name and details
     * (empty strings without a giver). A failed send or a missing reply returns silently, and a
     * count of zero or less shows a notice instead of the list.
     */
    public static void showOfflineList(Quest2 gd) {
        Packet request = PacketFactory.newEmptyRequest();
        if (!PacketFactory.sendSimple(request)) {
            return;
        }
        Packet requestPacket = PacketFactory.getCurrentRequest();
        if (requestPacket == null) {
            return;
        }
        byte by = requestPacket.readByte();
        if (by <= 0) {
            Screen.createInfoWindow("Không có nhiệm vụ offline có thể nhận!");
        } else {
            int n = 0;
            Vector<Mission> vector = new Vector<Mission>();
            for (n = 0; n < by; ++n) {
                Mission mission = new Mission(requestPacket.readShort());
                mission.title = requestPacket.readString();
                mission.briefing = requestPacket.readString();
                mission.contribution = requestPacket.readShort();
                vector.addElement(mission);
            }
            Vector<Object[]> vector2 = new Vector<Object[]>();
            for (n = 0; n < (int)vector.size(); ++n) {
                Mission mission2 = (Mission)vector.elementAt(n);
                Object[] object = new Object[]{mission2.title};
                vector2.addElement(object);
            }
            String string = "";
            String string2 = "";
            if (gd != null) {
                string = gd.getName();
                string2 = gd.details;
            }
            PageBrowser page = new PageBrowser(null);
            page.setHolder(gd);
            Screen.showOptionList(string, string2, vector2, vector, null, (byte)2, page);
        }
    }

    public static void cinitclone() {}

    /**
     * Resets all four shared statics to zero.
     */
    public static void clears() {
        pendingCount = 0;
        pendingSlot = 0;
        pendingFlag = 0;
        lastQuestId = 0;
    }
}
