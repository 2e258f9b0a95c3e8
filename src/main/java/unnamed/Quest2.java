/*
 * Holds one quest-giver unit placed on a map: its definition read from a binary stream, its status
 * bits in flagBits, its idle wandering, and the dialogs that open when the player talks to it.
 * parse feeds readQuests, which calls readFrom for each entry, snapshots the accepted and
 * completed bits, builds the name tag and runs checkRequirements. setupQuests then prepares the
 * loaded array, and update is called repeatedly to run cooldowns and random steps. On interaction,
 * startQuest may refresh the definition and fetch Quest3 tasks from the server, then opens a
 * dialog directly or through showTaskChoices. Each menu entry carries an Object[] tag that
 * handleAction dispatches on, and three static slots shared by every instance record which units
 * keep other units away.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Passes 1 to the Unit constructor. flagBits, supply, policy, state, effects, posX, posY, id and
 * name are used here without being declared, so they are inherited.
 */
public final class Quest2 extends Unit {
    /**
     * Selects the payload readFrom reads after the common header and the dialog startQuest builds:
     * 1 reads one id and a delay, 2 a target name and one npc id, 3 and 8 a target name and one
     * action triple, 5 four variable lists, 7 a target name and one deliver id, 9 only a target
     * name; any other value reads nothing more.
     */
    public byte type;
    /**
     * Unsigned byte from the type-1 payload. startCooldown(true) multiplies it by ten to get the
     * number of update calls to wait, so 0..255 becomes 0..2550, which fits in a short.
     */
    private short delay;
    private byte rangeY;
    /**
     * actionIds, actionArgA and actionArgB are parallel: one index forms the three arguments of
     * AccountManager.moveTo. Their length is 1 for types 3 and 8 and one per talk entry for type
     * 5.
     */
    private short[] actionIds;
    private byte[] actionArgA;
    private byte[] actionArgB;
    /**
     * Paired by index with talkTargets; each id and argument is passed to Quest3.isBlocked, which
     * decides whether addObjectives lists that talk entry.
     */
    private short[] condIds;
    private byte[] condArgs;
    private short[] npcIds;
    private short[] killCounts;
    private byte[] killFlags;
    private short[] deliverIds;
    private short[] collectCounts;
    private byte[] collectFlags;
    /**
     * Quest3 objects filled by startQuest from the server reply; stays null until a fetch happens,
     * and findTask and showTaskChoices treat null as having no tasks.
     */
    private Vector tasks;
    /**
     * Values of -1 or 0 mean no countdown. A positive value is decremented once per update call,
     * and while it is positive update does nothing else.
     */
    private short cooldown;
    /**
     * Time in System.currentTimeMillis units before which update starts no new wander step.
     */
    private long nextSpawnTime;
    /**
     * Three static slots shared by all instances, filled in order by registerNearby and emptied by
     * clearNearby, cinitclone and clears.
     */
    private static Quest2 nearbyQuest1;
    private static Quest2 nearbyQuest2;
    private static Quest2 nearbyQuest3;
    private String npcName;
    public String text;
    /**
     * Four entries, read only when flagBits bit 0x8 is set: indexes 0 and 2 are shorts and indexes
     * 1 and 3 are bytes widened to short. checkRequirements passes each short-byte pair to
     * Quest3.isBlocked. The array is null when the bit is clear.
     */
    private short[] requirements;
    public byte category;
    private String targetName;
    /**
     * Created in readQuests only for units whose type is not 1 and whose npcName is not blank;
     * status flag 8 is set at the same time.
     */
    public Canvas2 nameTag;
    /**
     * rangeX and rangeY are half-widths, in tiles, of the box around homeX and homeY used by the
     * wander step and by isInRange. A value of zero or less on either axis stops wandering.
     */
    private byte rangeX = 0;
    /**
     * homeX and homeY hold the cell read in the header, copied at the end of readFrom after
     * setCellPos used the same two bytes.
     */
    public int homeX = 0;
    public int homeY = 0;
    /**
     * Label arrays of the four type-5 lists. Each one has parallel id, amount and flag arrays of
     * the same length.
     */
    private String[] talkTargets;
    private String[] itemTargets;
    /**
     * One entry for type 1 and one per item entry for type 5. handleAction category 1 passes
     * ids[i] to AccountManager.startBattleNow.
     */
    public short[] ids;
    private short[] itemAmounts;
    private byte[] itemFlags;
    private String[] killTargets;
    private String[] collectTargets;

    static {
        // Runs once when the class loads: it registers the class with code 16, then empties the
        // three nearby slots.
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Applies the two requirement pairs. Status flags 1024 and 2048 act as latches, so each branch
     * fires at most once until resetRequirements clears them. Returns at once when no requirements
     * were read.
     */
    public final void checkRequirements() {
        if (this.requirements == null) {
            return;
        }
        boolean flag1;
        // First pair (requirements[0], requirements[1]), used only when the id is positive: when
        // Quest3.isBlocked returns true, the unit is latched as accepted and completed.
        if (!this.hasStatusFlag(1024) && this.requirements[0] > 0 && (flag1 = Quest3.isBlocked(AccountManager.player, this.requirements[0], (byte) this.requirements[1]))) {
            this.setStatusFlag(true, 1024);
            this.setAccepted(true);
            this.setCompleted(true);
        }
        boolean flag2;
        // Second pair, checked after the first. It can undo the first branch in the same call by
        // clearing accepted and completed, and it stops any running countdown by setting cooldown
        // to -1.
        if (!this.hasStatusFlag(2048) && this.requirements[2] > 0 && (flag2 = Quest3.isBlocked(AccountManager.player, this.requirements[2], (byte) this.requirements[3]))) {
            this.setStatusFlag(true, 2048);
            this.setAccepted(false);
            this.setCompleted(false);
            this.cooldown = -1;
        }
    }

    /**
     * Returns true and sets status flag 65536 only when ItemCache.isHighId accepts the argument,
     * the unit has no policy, and the requirement gate passes. The gate applies only when
     * requirements exist and the unit is not accepted: it then lets through only type 1 with latch
     * 1024 set and latch 2048 clear.
     */
    public final boolean tryActivate(int i) {
        if (!ItemCache.isHighId(i)) {
            return false;
        }
        Quest2 quest1 = this;
        if (quest1.policy != null) {
            return false;
        }
        if (this.requirements != null && !this.isAccepted()) {
            if (this.type != 1) {
                return false;
            }
            if (!this.hasStatusFlag(1024) || this.hasStatusFlag(2048)) {
                return false;
            }
        }
        this.setStatusFlag(true, 65536);
        return true;
    }

    /**
     * Clears both requirement latches and restores accepted and completed from bits 0x400 and
     * 0x800, which readQuests saved before checkRequirements ran, so the values sent by the server
     * come back rather than the ones the requirements forced.
     */
    public final void resetRequirements() {
        this.setStatusFlag(false, 1024);
        this.setStatusFlag(false, 2048);
        Quest2 quest1 = this;
        quest1.setAccepted((flagBits & 0x400) != 0);
        Quest2 quest2 = this;
        quest2.setCompleted((flagBits & 0x800) != 0);
        // Stops any running countdown, so update does not set accepted and completed again
        // afterwards.
        this.cooldown = -1;
    }

    /**
     * Linear search of tasks by Quest3.getQuestId. Null entries are skipped, and null is returned
     * when tasks is null or nothing matches.
     */
    public final Quest3 findTask(short s) {
        if (this.tasks == null) {
            return null;
        }
        Object o = null;
        for (int i = 0; i < this.tasks.size(); i++) {
            Quest3 quest3;
            if ((quest3 = (Quest3) this.tasks.elementAt(i)) != null && quest3.getQuestId() == s) {
                return quest3;
            }
        }
        return null;
    }

    /**
     * Sets cooldown to -1 so that update does not count down until startCooldown is called.
     */
    public Quest2() {
        super((byte) 1);
        this.rangeY = (byte) 0;
        this.text = null;
        this.targetName = null;
        this.tasks = null;
        this.nextSpawnTime = 0;
        this.cooldown = -1;
    }

    /**
     * Only acts on an accepted unit: it clears accepted and completed, then sets how many update
     * calls pass before update sets both again. For example, z true with delay 12 gives 120 calls;
     * z false gives a fixed 150.
     */
    public final void startCooldown(boolean z) {
        if (!this.isAccepted()) {
            return;
        }
        this.setAccepted(false);
        this.setCompleted(false);
        if (z) {
            this.cooldown = (short) (this.delay * 10);
            return;
        }
        this.cooldown = 150;
    }

    /**
     * Runs in two phases. While cooldown is positive it only counts down, and on reaching zero it
     * sets accepted and completed. Otherwise it calls the Unit update and may queue one random
     * step.
     */
    public final void update() {
        if (this.cooldown > 0) {
            --this.cooldown;
            if (this.cooldown <= 0) {
                this.setAccepted(true);
                this.setCompleted(true);
            }
            return;
        }
        // Reached only when cooldown is zero or negative, so a unit on cooldown skips its
        // inherited update entirely.
        super.update();
        // A step is attempted only when no effect is queued and the wait has passed, so a queued
        // Command2 blocks the next step until the effects vector is emptied.
        if (this.effects.isEmpty() && System.currentTimeMillis() > this.nextSpawnTime) {
            int camX = TileMap.cameraX;
            int camY = TileMap.cameraY;
            int baseX = camX;
            Unit unit = this;
            Quest2 quest1 = this;
            // The 36 by 50 box starts 6 left of posX plus cameraX and 26 above posY plus cameraY
            // (24 - 50). For example, posX 100 and cameraX -40 give a left edge of 54. Units
            // outside the view never wander, and their nextSpawnTime is not moved.
            int screenX = quest1.posX + baseX - 6;
            Quest2 quest2 = (Quest2) unit;
            if (MathUtil.isPointInRect(screenX, unit.posY + camY + 24 - 50, 36, 50, 0, 0, TileMap.viewWidth, TileMap.viewHeight)) {
                Quest2 quest3 = this;
                // Only accepted and completed units of a type other than 8, with positive ranges
                // on both axes, may step. An unaccepted unit falls through with no step.
                if (quest3.isAccepted()) {
                    if (!quest3.isCompleted()) {
                        return;
                    }
                    if (quest3.type == 8) {
                        return;
                    }
                    if (quest3.rangeX <= 0) {
                        return;
                    }
                    if (quest3.rangeY <= 0) {
                        return;
                    }
                    TileMap tileMap1;
                    if ((tileMap1 = AccountManager.currentScreen) != null) {
                        Quest2 quest4 = quest3;
                        int wait = MathUtil.randomInt(2, 5);
                        // The next attempt is scheduled 2 to 5 seconds ahead, as returned by
                        // MathUtil.randomInt(2, 5), before any tile is checked. A failed search
                        // therefore still waits.
                        quest4.nextSpawnTime = System.currentTimeMillis() + wait * 1000;
                        // Starts from a random direction from MathUtil.randomInt(0, 7). The loop
                        // advances before testing, so a start of 7 tests 0 first, then 1 and so
                        // on, and the start direction itself is tested last or not at all.
                        int dir = MathUtil.randomInt(0, 7);
                        Quest2 quest5 = quest3;
                        // Tile coordinates are the position divided by 24 with integer division,
                        // so posX 130 gives tile 5.
                        int tileX = quest3.posX / 24;
                        Quest2 quest6 = quest3;
                        int tileY = quest3.posY / 24;
                        // try up to seven neighbouring directions for a walkable tile inside the home range
                        for (int k = 0; k < 7; ++k) {
                            if ((dir = (dir + 1) % 8) != 8) {
                                int cell;
                                int c = MathUtil.tileX(cell = MoveController.neighborTile(tileX, tileY, dir));
                                int d = MathUtil.tileY(cell);
                                // The neighbour must be inside the map bounds, walkable, and no
                                // more than rangeX and rangeY tiles from home. For example, home
                                // (10,5) with ranges (2,1) accepts columns 8..12 and rows 4..6,
                                // the same box as isInRange.
                                if (c >= 0 && c < tileMap1.cols) {
                                    if (d >= 0 && d < tileMap1.rows) {
                                        if (tileMap1.isWalkable(c, d)) {
                                            if (Math.abs(c - quest3.homeX) <= quest3.rangeX) {
                                                if (Math.abs(d - quest3.homeY) <= quest3.rangeY) {
                                                    // Queues a move command for this unit in the chosen
                                                    // direction with mode 2 and returns, so at most one
                                                    // step is queued per call.
                                                    Command2 command1 = Command2.create(quest3.id, (byte) dir, (byte) 2, quest3.getType());
                                                    quest3.effects.addElement(command1);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final int getSupply() {
        return this.supply;
    }

    /**
     * Accepts 0..4 and stores 0 for anything else, so a byte of 5 or -1 becomes 0. setupQuests
     * reacts to a value of 3.
     */
    public final void setSupply(byte b) {
        if (b >= 0 && b <= 4) {
            this.supply = b;
            return;
        }
        this.supply = 0;
    }

    /**
     * Reads one unit in a fixed order: supply, id, category, type, state, one ignored short, three
     * UTF strings, flag byte, move mode, cell x and y, range x and y, optional requirements, then
     * the type payload. Any exception, including running out of bytes, returns null instead of a
     * partial unit.
     */
    private static Quest2 readFrom(DataInputStream stream) {
        try {
            Quest2 quest1 = new Quest2();
            Quest2 quest2 = quest1;
            DataInputStream stream1 = stream;
            Quest2 quest3 = quest1;
            quest1.setSupply(stream1.readByte());
            quest2.id = stream.readByte();
            quest2.category = stream.readByte();
            quest2.type = stream.readByte();
            quest2.state = stream.readShort();
            stream.readShort();
            quest2.name = stream.readUTF();
            quest2.npcName = stream.readUTF();
            quest2.text = stream.readUTF();
            // The flag byte is widened as unsigned, so a byte of -128 gives bit 0x80 set rather
            // than a negative int.
            quest2.flagBits = MathUtil.toUnsigned(stream.readByte());
            quest2.setMoveMode(stream.readByte());
            byte readByte = stream.readByte();
            byte readByte1 = stream.readByte();
            quest2.setCellPos(readByte, readByte1);
            int rx = stream.readByte();
            quest2.rangeX = (byte) rx;
            int ry = stream.readByte();
            quest2.rangeY = (byte) ry;
            Quest2 quest4 = quest2;
            // Bit 0x8 of the freshly read flags decides whether the four-value requirement block
            // follows. Without it nothing extra is read.
            boolean z = (quest2.flagBits & 0x8) != 0;
            if (z == true) {
                quest2.requirements = new short[4];
                quest2.requirements[0] = stream.readShort();
                quest2.requirements[1] = (short) stream.readByte();
                quest2.requirements[2] = stream.readShort();
                quest2.requirements[3] = (short) stream.readByte();
            }
            final int type = quest2.type;
            switch (type) {
                case 1: {
                    quest2.ids = new short[1];
                    quest2.ids[0] = stream.readShort();
                    quest2.delay = MathUtil.toUnsigned(stream.readByte());
                    break;
                }
                case 2: {
                    quest2.targetName = stream.readUTF();
                    quest2.npcIds = new short[1];
                    quest2.npcIds[0] = stream.readShort();
                    break;
                }
                case 3:
                case 8:
                    quest2.targetName = stream.readUTF();
                    quest2.actionIds = new short[1];
                    quest2.actionIds[0] = stream.readShort();
                    quest2.actionArgA = new byte[1];
                    quest2.actionArgA[0] = stream.readByte();
                    quest2.actionArgB = new byte[1];
                    quest2.actionArgB[0] = stream.readByte();
                    break;
                case 5: {
                    DataInputStream stream2 = stream;
                    Quest2 quest5 = quest2;
                    byte readByte2;
                    // Each of the four list counts is a signed byte and is used only when
                    // positive, so a list has 0..127 entries. A count of zero or below leaves its
                    // arrays null and reads no entries.
                    if ((readByte2 = stream2.readByte()) > 0) {
                        quest5.talkTargets = new String[readByte2];
                        quest5.actionIds = new short[readByte2];
                        quest5.actionArgA = new byte[readByte2];
                        quest5.actionArgB = new byte[readByte2];
                        quest5.condIds = new short[readByte2];
                        quest5.condArgs = new byte[readByte2];
                        for (int i = 0; i < readByte2; ++i) {
                            quest5.talkTargets[i] = stream2.readUTF();
                            quest5.actionIds[i] = stream2.readShort();
                            quest5.actionArgA[i] = stream2.readByte();
                            quest5.actionArgB[i] = stream2.readByte();
                            quest5.condIds[i] = stream2.readShort();
                            quest5.condArgs[i] = stream2.readByte();
                        }
                    }
                    byte readByte3;
                    // Item entries: label, id, amount, flag. The amount and flag pair is what
                    // addObjectives checks, while ids is what handleAction uses.
                    if ((readByte3 = stream2.readByte()) > 0) {
                        quest5.itemTargets = new String[readByte3];
                        quest5.ids = new short[readByte3];
                        quest5.itemAmounts = new short[readByte3];
                        quest5.itemFlags = new byte[readByte3];
                        for (int i = 0; i < readByte3; ++i) {
                            quest5.itemTargets[i] = stream2.readUTF();
                            quest5.ids[i] = stream2.readShort();
                            quest5.itemAmounts[i] = stream2.readShort();
                            quest5.itemFlags[i] = stream2.readByte();
                        }
                    }
                    byte readByte4;
                    // Kill entries: label, npc id, count, flag. addObjectives checks the count and
                    // flag pair, and handleAction passes the npc id.
                    if ((readByte4 = stream2.readByte()) > 0) {
                        quest5.killTargets = new String[readByte4];
                        quest5.npcIds = new short[readByte4];
                        quest5.killCounts = new short[readByte4];
                        quest5.killFlags = new byte[readByte4];
                        for (int i = 0; i < readByte4; ++i) {
                            quest5.killTargets[i] = stream2.readUTF();
                            quest5.npcIds[i] = stream2.readShort();
                            quest5.killCounts[i] = stream2.readShort();
                            quest5.killFlags[i] = stream2.readByte();
                        }
                    }
                    byte readByte5;
                    // Collect entries share deliverIds with type 7: label, id, count, flag.
                    if ((readByte5 = stream2.readByte()) > 0) {
                        quest5.collectTargets = new String[readByte5];
                        quest5.deliverIds = new short[readByte5];
                        quest5.collectCounts = new short[readByte5];
                        quest5.collectFlags = new byte[readByte5];
                        for (int i = 0; i < readByte5; ++i) {
                            quest5.collectTargets[i] = stream2.readUTF();
                            quest5.deliverIds[i] = stream2.readShort();
                            quest5.collectCounts[i] = stream2.readShort();
                            quest5.collectFlags[i] = stream2.readByte();
                        }
                        break;
                    }
                    break;
                }
                case 7:
                    quest2.targetName = stream.readUTF();
                    quest2.deliverIds = new short[1];
                    quest2.deliverIds[0] = stream.readShort();
                    break;
                case 9:
                    quest2.targetName = stream.readUTF();
                    break;
                default:
                    break;
            }
            // Home becomes the cell read in the header, after all optional data was read without
            // error.
            quest2.homeX = readByte;
            quest2.homeY = readByte1;
            return quest2;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reports bit 0x80 of flagBits, which setupQuests checks and clearPending removes.
     */
    public final boolean isPending() {
        if ((flagBits & 0x80) != 0) {
            return true;
        }
        return false;
    }

    public final void clearPending() {
        // The mask keeps every bit except 0x80, so only the pending bit is cleared.
        this.flagBits &= 0xFFFFFF7F;
    }

    public final boolean isCompleted() {
        if ((this.flagBits & 0x2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 holds completed. The mask 0xFFFFFFFD clears only that bit.
     */
    private void setCompleted(boolean z) {
        if (z) {
            this.flagBits |= 0x2;
            return;
        }
        this.flagBits &= 0xFFFFFFFD;
    }

    /**
     * Bit 0x1 holds accepted. When an animation policy exists it is switched with the same value,
     * so the animation follows acceptance on every change made through this method.
     */
    public final void setAccepted(boolean z) {
        if (z) {
            this.flagBits |= 0x1;
        } else {
            this.flagBits &= 0xFFFFFFFE;
        }
        if (this.policy != null) {
            this.policy.setEnabled(z);
        }
    }

    public final boolean isAccepted() {
        if ((this.flagBits & 0x1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports bit 0x20 of flagBits.
     */
    public final boolean isSpecial() {
        if ((this.flagBits & 0x20) != 0) {
            return true;
        }
        return false;
    }

    public static void clearNearby() {
        nearbyQuest1 = null;
        nearbyQuest2 = null;
        nearbyQuest3 = null;
    }

    /**
     * Bit 0x40 marks a unit that takes a nearby slot when accepted.
     */
    private boolean isBlocking() {
        if ((this.flagBits & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first empty static slot if the unit is accepted and has bit 0x40. When all three
     * slots are full a fourth unit is not recorded, and calling twice can record the same unit
     * twice.
     */
    public final void registerNearby() {
        if (!this.isAccepted()) {
            return;
        }
        if (!this.isBlocking()) {
            return;
        }
        if (Quest2.nearbyQuest1 == null) {
            Quest2.nearbyQuest1 = this;
            return;
        }
        if (Quest2.nearbyQuest2 == null) {
            Quest2.nearbyQuest2 = this;
            return;
        }
        if (Quest2.nearbyQuest3 == null) {
            Quest2.nearbyQuest3 = this;
        }
    }

    /**
     * Returns false for a null unit or when any recorded slot is near it, otherwise true. Empty
     * slots count as not near.
     */
    public static boolean isClearOfNearby(final Unit unit) {
        if (unit == null) {
            return false;
        }
        if (isNear(Quest2.nearbyQuest1, unit)) {
            return false;
        }
        if (isNear(Quest2.nearbyQuest2, unit)) {
            return false;
        }
        if (isNear(Quest2.nearbyQuest3, unit)) {
            return false;
        }
        return true;
    }

    /**
     * Rechecks accepted and bit 0x40 at query time, so a recorded unit that was later deactivated
     * no longer blocks. Near means within 72 on both axes, for example a difference of (70, 72) is
     * near but (73, 0) is not.
     */
    private static boolean isNear(final Quest2 quest, final Unit unit) {
        if (quest == null) {
            return false;
        }
        if (!quest.isAccepted()) {
            return false;
        }
        if (!quest.isBlocking()) {
            return false;
        }
        if (Math.abs(quest.posX - unit.posX) <= 72) {
            if (Math.abs(quest.posY - unit.posY) <= 72) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares a freshly loaded array. The nearby slots are emptied first, even when the array is
     * null.
     */
    public static void setupQuests(final Quest2[] array) {
        clearNearby();
        if (array == null) {
            return;
        }
        // Account flag 65536 is cleared before the loop and set again only when a pending unit of
        // supply 3 is found.
        AccountManager.setFlag(false, 65536);
        for (final Quest2 questNpc : array) {
            final Quest2 quest;
            if ((quest = questNpc) == null) {
                // Stops at the first null element, so any units after a null entry are not
                // prepared.
                break;
            }
            final Quest2 quest2 = quest;
            // A positive state that ItemCache.isHighId rejects is used as the animation id. The
            // policy starts enabled or disabled to match acceptance, and the unit is made visible.
            if (quest.state > 0) {
                if (!ItemCache.isHighId(quest2.state)) {
                    final int state;
                    quest2.policy = Animation.create(state = quest2.state, false);
                    if (quest2.policy != null) {
                        quest2.policy.setEnabled(quest2.isAccepted());
                    }
                    quest2.setHidden(false);
                }
            }
            questNpc.registerNearby();
            // Type-1 units are registered as nearby but never trigger the mode change below.
            if (questNpc.type == 1) {
                continue;
            }
            if (!quest2.isPending()) {
                continue;
            }
            final Quest2 quest3 = quest;
            if (quest2.supply != 3) {
                continue;
            }
            // Each matching unit repeats selectMode(1) and sets the flag again.
            AccountManager.selectMode(1);
            AccountManager.setFlag(true, 65536);
        }
    }

    private static Quest2[] readQuests(final DataInputStream dataInputStream) throws IOException {
        final short count;
        final Quest2[] array;
        // The count is an unsigned byte, so 0..255 entries. A count of zero gives an empty array.
        Quest2[] array2 = new Quest2[count = MathUtil.toUnsigned(dataInputStream.readByte())];
        for (int index = 0; index < count; ++index) {
            final Quest2 quest2;
            (quest2 = readFrom(dataInputStream)).text = Quest3.formatPlaceholders(quest2.text);
            quest2.npcName = Quest3.formatPlaceholders(quest2.npcName);
            // Saves accepted into bit 0x400 and completed into bit 0x800 before checkRequirements
            // can change them, because resetRequirements restores from these two bits.
            if (quest2.isAccepted()) {
                quest2.flagBits |= 0x400;
            }
            else {
                quest2.flagBits &= 0xFFFFFBFF;
            }
            if (quest2.isCompleted()) {
                quest2.flagBits |= 0x800;
            }
            else {
                quest2.flagBits &= 0xFFFFF7FF;
            }
            final Quest2 quest3 = quest2;
            if (!MathUtil.isBlank(quest2.npcName)) {
                if (quest2.type != 1) {
                    // The tag is built at a third of the screen width; status flag 8 records that
                    // a tag exists.
                    quest2.nameTag = new Canvas2(quest2.npcName, GameCanvas.screenWidth / 3, 1, 1, true);
                    quest2.setStatusFlag(true, 8);
                }
            }
            // Runs after the snapshot, so requirement effects appear in the live bits but not in
            // 0x400 and 0x800.
            quest2.checkRequirements();
            array2[index] = quest2;
        }
        array = array2;
        return array;
    }

    /**
     * Returns null for a null or empty buffer or when reading throws. Both streams are closed in
     * the finally block whatever the outcome.
     */
    public static final Quest2[] parse(final byte[] buf) {
        if (buf != null) {
            if (buf.length > 0) {
                final ByteArrayInputStream inputStream;
                final DataInputStream dataInputStream = new DataInputStream(inputStream = new ByteArrayInputStream(buf));
                try {
                    Quest2[] readQuests = readQuests(dataInputStream);
                    return readQuests;
                }
                catch (Exception ex) {
                    return null;
                }
                finally {
                    MathUtil.closeQuietly(inputStream);
                    MathUtil.closeQuietly(dataInputStream);
                }
            }
        }
        return null;
    }

    /**
     * Handles talking to a unit. It returns false when the unit is null, not completed, or no
     * player exists, and true in every other case. It may refresh the definition and fetch tasks
     * over the network before opening a menu or dialog.
     */
    public static boolean startQuest(final Quest2 quest) {
        if (quest != null) {
            if (quest.isCompleted()) {
                final Player2 player2;
                if ((player2 = AccountManager.player) == null) {
                    return false;
                }
                // The player is set not busy before any network wait or dialog.
                player2.setBusy(false);
                final Quest2 questDef = quest;
                if (quest != null) {
                    // Status flag 4096 makes the refresh run at most once per unit. The flag is
                    // set before the request, so a failed request is not retried.
                    if (!questDef.hasStatusFlag(4096)) {
                        questDef.setStatusFlag(true, 4096);
                        // The refresh happens only when GameTables.isRange20000 accepts the
                        // current index and the unit id is 1..13. The id is sent as the single
                        // payload byte.
                        if (GameTables.isRange20000(AccountManager.getCurrentIndex())) {
                            final Quest2 questDef2 = questDef;
                            int y;
                            if ((y = questDef.id) >= 1) {
                                if (y <= 13) {
                                    final byte[] payload = new byte[1];
                                    payload[0] = (byte)y;
                                    final Packet packet;
                                    Quest2[] questDefArray;
                                    // Any failure to send, a missing reply or a null parse leaves
                                    // the unit unchanged.
                                    if (!PacketBuilder.sendAndWait(packet = PacketBuilder.newBytesPacket10519(payload))) {
                                        questDefArray = null;
                                    }
                                    else {
                                        final Packet packet2;
                                        if ((packet2 = PacketBuilder.getCurrentRequest()) == null) {
                                            questDefArray = null;
                                        }
                                        else {
                                            final byte[] data;
                                            questDefArray = parse(data = packet2.readPayload());
                                        }
                                    }
                                    final Quest2[] array = questDefArray;
                                    if (array != null) {
                                        if (array.length > 0) {
                                            final Quest2 quest2;
                                            if ((quest2 = array[0]) != null) {
                                                final Quest2 qd3 = questDef;
                                                // Copies from the first parsed entry the
                                                // requirements, delay, every payload array,
                                                // category, type, text and target name. Name,
                                                // npcName, flagBits, position and ranges keep their
                                                // current values.
                                                qd3.requirements = quest2.requirements;
                                                qd3.delay = quest2.delay;
                                                qd3.talkTargets = quest2.talkTargets;
                                                qd3.actionIds = quest2.actionIds;
                                                qd3.actionArgA = quest2.actionArgA;
                                                qd3.actionArgB = quest2.actionArgB;
                                                qd3.condIds = quest2.condIds;
                                                qd3.condArgs = quest2.condArgs;
                                                qd3.itemTargets = quest2.itemTargets;
                                                qd3.ids = quest2.ids;
                                                qd3.itemAmounts = quest2.itemAmounts;
                                                qd3.itemFlags = quest2.itemFlags;
                                                qd3.killTargets = quest2.killTargets;
                                                qd3.npcIds = quest2.npcIds;
                                                qd3.killCounts = quest2.killCounts;
                                                qd3.killFlags = quest2.killFlags;
                                                qd3.collectTargets = quest2.collectTargets;
                                                qd3.deliverIds = quest2.deliverIds;
                                                qd3.collectCounts = quest2.collectCounts;
                                                qd3.collectFlags = quest2.collectFlags;
                                                qd3.category = quest2.category;
                                                qd3.type = quest2.type;
                                                qd3.text = quest2.text;
                                                qd3.targetName = quest2.targetName;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Tasks are fetched for types 0 and 5 when bit 0x10 is set or status flag 4 is not
                // yet set. Flag 4 is set afterwards, so without bit 0x10 later talks reuse the
                // stored tasks.
                if (questDef.type == 0 || questDef.type == 5) {
                    if ((questDef.flagBits & 0x10) != 0 || !questDef.hasStatusFlag(4)) {
                        final Quest2 quest3;
                        if ((quest3 = questDef) != null) {
                            final int flags;
                            Packet packetAndWait = null;
                            // The unit id is stored into AccountManager.flags and sent as a short
                            // in the quest request.
                            AccountManager.flags = (flags = quest3.id);
                            byte count = 0;
                            Vector tasks = null;
                            Packet currentRequest = null;
                            fetchTasks: {
                                if (PacketBuilder.sendAndWait(packetAndWait = PacketBuilder.newQuestPacket((short)flags))) {
                                    if ((currentRequest = PacketBuilder.getCurrentRequest()) != null) {
                                        // Builds one Quest3 from each payload, in the order of the
                                        // count read first. A failed send or missing reply leaves
                                        // tasks as they were.
                                        count = currentRequest.readCount();
                                        tasks = new Vector();
                                        for (int index = 0; index < count; ++index) {
                                            tasks.addElement(Quest3.fromBytes(currentRequest.readPayload()));
                                        }
                                        quest3.tasks = tasks;
                                        PacketBuilder.releasePacket(currentRequest);
                                        // finishPacket is called only when PacketBuilder.hasMore
                                        // reports more data; otherwise the labelled block is left
                                        // at once.
                                        if (!PacketBuilder.hasMore(currentRequest)) {
                                            break fetchTasks;
                                        }
                                        PacketBuilder.finishPacket(currentRequest);
                                    }
                                }
                            }
                        }
                        questDef.setStatusFlag(true, 4);
                    }
                }
                // When Quest3.hasActiveQuest is true, the task list wins over the direct dialog.
                if (Quest3.hasActiveQuest(player2, quest)) {
                    showTaskChoices(player2, quest);
                    return true;
                }
                Quest2 quest2 = quest;
                Player2 dueler = player2;
                boolean z;
                if (quest2 == null) {
                    z = false;
                }
                else {
                    Vector labels = new Vector();
                    Vector tagParams = new Vector();
                    byte cmdId = -1;
                    // Maps the unit type to the command handleAction runs for the first button:
                    // types 3 and 8 give 3 (move), 7 gives 5 (learnSkill on deliverIds[0]), 2
                    // gives 4 (handleCommand on npcIds[0]) and 9 gives 6. Other types open no
                    // direct dialog.
                    if (quest2.type == 3 || quest2.type == 8) {
                        cmdId = 3;
                    }
                    else if (quest2.type == 7) {
                        cmdId = 5;
                    }
                    else if (quest2.type == 2) {
                        cmdId = 4;
                    }
                    else if (quest2.type == 9) {
                        cmdId = 6;
                    }
                    if (cmdId < 0) {
                        z = false;
                    }
                    else {
                        // labels and tagParams are parallel: the button at index i uses the tag at
                        // the same index.
                        labels.addElement(new Object[]{
                            quest2.targetName
                        });
                        tagParams.addElement(new Object[]{
                            new Integer(cmdId),
                            quest2
                        });
                        // Type 9 adds a second button with command 8. handleAction sends commands
                        // 6 and 8 to openOrderScreen with true and false.
                        if (quest2.type == 9) {
                            labels.addElement(new Object[]{
                                new StringBuffer().append(quest2.targetName).append("(").append("Bản cũ").append(")").toString()
                            });
                            tagParams.addElement(new Object[]{
                                new Integer(8),
                                quest2
                            });
                        }
                        // The last button uses command 7, which closes all menus.
                        labels.addElement(new Object[]{
                            TextTable.getText(147)
                        });
                        tagParams.addElement(new Object[]{
                            new Integer(7)
                        });
                        PageNavigator nav;
                        (nav = new PageNavigator(null)).setLoader(dueler);
                        nav.setListener(quest2);
                        MenuScreen.createDialog(quest2.name, quest2.text, labels, tagParams, null, (byte)1, nav);
                        z = true;
                    }
                }
                if (z == true) {
                    return true;
                }
                // Without a direct dialog, a unit with no text and no tasks shows nothing but
                // still returns true.
                if (quest.text == null && (quest.tasks == null || quest.tasks.size() <= 0)) {
                    return true;
                }
                showTaskChoices(player2, quest);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the dialog kind for one task. A task the player already has gives kind 10 when it can
     * be finished here and kind 8 otherwise. A new task the player can accept gives 4 for main, 5
     * for dialog and 7 for other quests. A task that cannot be accepted opens a help window with
     * its requirement text. Nothing happens when the player, task or unit is null.
     */
    public static void showTaskState(final Quest3 task, final Quest2 quest) {
        Player2 player;
        if ((player = AccountManager.player) != null && task != null && quest != null) {
            if (player.findQuest(task.getQuestId()) != null) {
                if (task.canFinish(player) && task.matchesNpc(quest, AccountManager.getCurrentIndex())) {
                    showTaskDialog(player, task, quest, (byte) 10);
                    return;
                }
                showTaskDialog(player, task, quest, (byte) 8);
                return;
            }
            if (task.canAccept(player)) {
                int kind = 7;
                if (task.isMainQuest()) {
                    kind = 4;
                } else if (task.isDialogQuest()) {
                    kind = 5;
                }
                showTaskDialog(player, task, quest, (byte) kind);
                return;
            }
            String message;
            MenuScreen.createHelpWindow(message = new StringBuffer()
                    .append(GameUtils.fillPlaceholder("Nhiệm vụ <%U> chưa đạt điều kiện nhận.",
                    ColorText.colorText(task.name, 16776960))).append("\n").append(task.requirementText).toString());
            return;
        }
    }

    /**
     * Opens a single-button notice for an AudioManager. Text 4 replaces the default text 67 when
     * flag 1 is set, the button tag is 11083, and the manager's cards are passed as the dialog
     * options.
     */
    public static void showNotice(final AudioManager manager) {
        PageNavigator nav;
        (nav = new PageNavigator(null)).setFormatter(manager);
        Vector labels = new Vector();
        Vector tagParams = new Vector();
        String quitLabel = TextTable.getText(67);
        if (manager.isFlagSet(1)) {
            quitLabel = TextTable.getText(4);
        }
        labels.addElement(new Object[]{
            quitLabel
        });
        tagParams.addElement(new Integer(11083));
        MenuScreen.createDialog(manager.title, manager.getMessage(), labels, tagParams, manager.cards, (byte)11, nav);
    }

    /**
     * Same as showTaskDialogWith with no form to return to.
     */
    public static void showTaskDialog(final Player2 player, final Quest3 task, final Quest2 quest, final byte kind) {
        showTaskDialogWith(player, task, quest, kind, null);
    }

    /**
     * Builds the body text, the parallel button labels and their integer tags for one dialog kind,
     * then opens it. Only kind 10 passes option cards. Kinds with no case here, and kind 14 for a
     * task that is not a challenge, open with an empty body and no buttons.
     */
    public static void showTaskDialogWith(final Player2 player, final Quest3 task, final Quest2 quest, final byte kind, final MenuScreen backForm) {
        PageNavigator nav;
        (nav = new PageNavigator(null)).setLoader(player);
        nav.setStore(task);
        nav.setListener(quest);
        String summary = "";
        Vector labels = new Vector();
        Vector tagParams = new Vector();
        Card[] options = null;
        switch (kind) {
            case 3: {
                final Quest3 quest2;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append((quest2 = task).summary);
                buffer.append("\n");
                buffer.append("\n");
                // Kind 3 appends the task's contribution value formatted as a duration below the
                // summary and a blank line.
                buffer.append(GameUtils.fillPlaceholder("Thời gian nhiệm vụ: %U", ColorText.colorText(GameUtils.formatDuration(quest2.contribution, false), 65280)));
                summary = buffer.toString();
                labels.addElement(new Object[]{
                    TextTable.getText(27)
                });
                tagParams.addElement(new Integer(11094));
                break;
            }
            case 7: {
                final String describeTask;
                summary = task.buildDetail(false);
                if (task.isChallenge()) {
                    // Challenge tasks prefix the detail with Quest.describeTask. The task is then
                    // cast to Quest, so isChallenge must only be true for Quest instances.
                    describeTask = Quest.describeTask((Quest)task);
                    summary = new StringBuffer().append(describeTask).append(task.buildDetail(false)).toString();
                }
                labels.addElement(new Object[]{
                    TextTable.getText(27)
                });
                tagParams.addElement(new Integer(11023));
                break;
            }
            case 10: {
                Quest3 quest2;
                StringBuffer buffer;
                String format;
                (buffer = new StringBuffer()).append(new StringBuffer().append((quest2 = task).completeText).append("\n").toString());
                String text;
                // Kind 10 builds the completion text, then the objective description when it is
                // not blank, then the reward text, and offers the task's optional items as cards.
                if (!MathUtil.isBlank(format = Quest3.describeConditions(quest2.objectives))) {
                    buffer.append(new StringBuffer().append(ColorText.colorText("Xong：", 16776960)).append(format).toString());
                    buffer.append("\n");
                }
                buffer.append(quest2.buildRewardText(false, 0));
                summary = buffer.toString();
                text = TextTable.getText(28);
                labels.addElement(new Object[]{
                    text
                });
                tagParams.addElement(new Integer(11026));
                options = task.optionalItems;
                break;
            }
            case 4: {
                Quest3 quest2;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append((quest2 = task).summary);
                buffer.append("\n");
                buffer.append("\n");
                // The deposit block appears only for main quests with at least three location
                // values, and only the positive values are printed, each followed by the name of
                // code 11, 12 or 13. For example {50, 0, 3} prints two amounts.
                if (quest2.isMainQuest() && quest2.location != null && quest2.location.length >= 3) {
                    buffer.append(ColorText.colorText("Tiền cọc nhiệm vụ：", 16776960));
                    buffer.append("\n");
                    if (quest2.location[0] > 0) {
                        buffer.append(new StringBuffer().append(quest2.location[0]).append(Unit.nameOfCode(11)).toString());
                    }
                    if (quest2.location[1] > 0) {
                        buffer.append(new StringBuffer().append(quest2.location[1]).append(Unit.nameOfCode(12)).toString());
                    }
                    if (quest2.location[2] > 0) {
                        buffer.append(new StringBuffer().append(quest2.location[2]).append(Unit.nameOfCode(13)).toString());
                    }
                    buffer.append("\n");
                }
                buffer.append(quest2.buildRewardText(true, 0));
                summary = buffer.toString();
                labels.addElement(new Object[]{
                    "Giao tiền cọc làm nhiệm vụ "
                });
                tagParams.addElement(new Integer(11023));
                break;
            }
            case 8: {
                summary = task.buildSummary(false);
                // Kind 8 adds a button with tag 1000 first when challengeCount is positive, ahead
                // of the two fixed buttons.
                if (task.challengeCount > 0) {
                    labels.addElement(new Object[]{
                        "Tiếp tục khiêu chiến"
                    });
                    tagParams.addElement(new Integer(1000));
                }
                labels.addElement(new Object[]{
                    TextTable.getText(65)
                });
                tagParams.addElement(new Integer(11024));
                labels.addElement(new Object[]{
                    TextTable.getText(29)
                });
                tagParams.addElement(new Integer(11025));
                break;
            }
            case 9: {
                summary = task.buildDetail(true);
                if (task.isChallenge()) {
                    final String describeTask = Quest.describeTask((Quest)task);
                    summary = new StringBuffer().append(describeTask).append(task.buildDetail(true)).toString();
                    labels.addElement(new Object[]{
                        TextTable.getText(4)
                    });
                    tagParams.addElement(new Integer(-1));
                    // Stage 1 adds a button with tag 11026 and changes the label of the last
                    // button from text 169 to text 173. Other stages keep four buttons minus that
                    // one.
                    final byte stage = ((Quest)task).stage;
                    String resetLabel = TextTable.getText(169);
                    if (stage == 1) {
                        labels.addElement(new Object[]{
                            TextTable.getText(171)
                        });
                        tagParams.addElement(new Integer(11026));
                        resetLabel = TextTable.getText(173);
                    }
                    labels.addElement(new Object[]{
                        TextTable.getText(29)
                    });
                    tagParams.addElement(new Integer(11025));
                    labels.addElement(new Object[]{
                        resetLabel
                    });
                    tagParams.addElement(new Integer(11030));
                    break;
                }
                labels.addElement(new Object[]{
                    TextTable.getText(65)
                });
                tagParams.addElement(new Integer(11024));
                labels.addElement(new Object[]{
                    TextTable.getText(29)
                });
                tagParams.addElement(new Integer(11025));
                break;
            }
            case 5: {
                summary = task.summary;
                // Kind 5 offers tag 11095 when completion text exists, otherwise tag 11026.
                if (!MathUtil.isBlank(task.completeText)) {
                    labels.addElement(new Object[]{
                        "Tiếp tục "
                    });
                    tagParams.addElement(new Integer(11095));
                    break;
                }
                labels.addElement(new Object[]{
                    "Chọn"
                });
                tagParams.addElement(new Integer(11026));
                break;
            }
            case 6: {
                summary = task.completeText;
                labels.addElement(new Object[]{
                    "Chọn"
                });
                tagParams.addElement(new Integer(11026));
                break;
            }
            case 13: {
                final String fillPlaceholder;
                fillPlaceholder = GameUtils.fillPlaceholder("Mi đã hoàn thành nhiệm vụ <%U>", ColorText.colorText(task.name, 16776960));
                final String summary2;
                summary = (summary2 = new StringBuffer().append(fillPlaceholder).append("\nCó dùng tự động tìm đường không?").toString());
                labels.addElement(new Object[]{
                    TextTable.getText(65)
                });
                tagParams.addElement(new Integer(11024));
                labels.addElement(new Object[]{
                    TextTable.getText(4)
                });
                tagParams.addElement(new Integer(-1));
                break;
            }
            case 12: {
                final String s;
                String description;
                // Kind 12 falls back to a generated line when the task has no description, then
                // appends the objectives when they are not blank.
                if (MathUtil.isBlank(description = task.description)) {
                    description = GameUtils.fillPlaceholder("Mi đã nhận nhiệm vụ <%U>", ColorText.colorText(task.name, 16776960));
                }
                final String describeConditions;
                if (!MathUtil.isBlank(describeConditions = Quest3.describeConditions(task.objectives))) {
                    description = new StringBuffer().append(description).append("\n").append(ColorText.colorText("Mục tiêu: ", 16776960)).append(describeConditions).toString();
                }
                summary = new StringBuffer().append(description).append("\nCó dùng tự động tìm đường không?").toString();
                labels.addElement(new Object[]{
                    TextTable.getText(65)
                });
                tagParams.addElement(new Integer(11024));
                labels.addElement(new Object[]{
                    TextTable.getText(4)
                });
                tagParams.addElement(new Integer(-1));
                break;
            }
            case 14: {
                if (task.isChallenge()) {
                    final Quest challenge;
                    final Quest quest2 = challenge = (Quest)task;
                    String replica = "0 phút";
                    final long reward;
                    // The reward value is rounded up to whole minutes: 90000 gives 1 with a
                    // remainder of 30000, so 2, and 120000 gives exactly 2. Zero or less keeps the
                    // fixed zero text.
                    if ((reward = challenge.reward) > 0L) {
                        int minutes = (int)(reward / 60000L);
                        if (reward % 60000L != 0L) {
                            ++minutes;
                        }
                        replica = GameUtils.formatDuration(minutes, true);
                    }
                    summary = GameUtils.fillPlaceholders("Còn %U mi mới có thể nhận lại nhiệm vụ khiêu chiến \nHoặc có thể trả /cFF0000%U/p lập tức cập nhật nhiệm vụ.", new String[] {
                                replica,
                                new StringBuffer().append(Unit.nameOfCode(quest2.rankCode)).append(quest2.level3).toString()
                            });
                    labels.addElement(new Object[]{
                        TextTable.getText(4)
                    });
                    tagParams.addElement(new Integer(-1));
                    labels.addElement(new Object[]{
                        TextTable.getText(169)
                    });
                    tagParams.addElement(new Integer(11030));
                    break;
                }
                break;
            }
        }
        MenuScreen.createDialogFrom(task.name, summary, labels, tagParams, options, kind, nav, backForm);
    }

    /**
     * Runs the command in array[0]. The other elements depend on the command: 1 carries a Quest3,
     * 2 carries a category and an index, 0 carries a help string, and 3, 4, 5 and 7 use only fixed
     * data of the unit.
     */
    public static void handleAction(final Quest2 quest, final Object[] array) {
        final int intValue;
        switch (intValue = (int)array[0]) {
            case 1: {
                final Quest3 quest3;
                showTaskState(quest3 = (Quest3)array[1], quest);
                break;
            }
            case 6:
            case 8: {
                final Player2 player;
                if ((player = AccountManager.player) == null) {
                    break;
                }
                // Commands 6 and 8 do nothing when there is no player or the player is occupied.
                // Otherwise they close every menu before opening the order screen.
                if (player.isOccupied()) {
                    return;
                }
                MenuScreen.closeAll();
                MenuScreen.openOrderScreen(intValue == 6);
                break;
            }
            case 3: {
                // Uses index 0 of the action arrays, which readFrom allocates with one entry for
                // types 3 and 8.
                AccountManager.moveTo(quest.actionIds[0], quest.actionArgA[0], quest.actionArgB[0]);
                break;
            }
            case 4: {
                AccountManager.handleCommand(quest.npcIds[0], quest);
                break;
            }
            case 2: {
                // Category selects the parallel arrays and the index picks the entry that
                // addObjectives stored: 0 talk uses the action triple, 1 item uses ids, 2 kill
                // uses npcIds, 3 collect uses deliverIds. List counts are at most 127, so the byte
                // index keeps its value.
                final byte byteValue = ((Integer)array[1]).byteValue();
                final byte byteValue2 = ((Integer)array[2]).byteValue();
                switch (byteValue) {
                    case 0: {
                        AccountManager.moveTo(quest.actionIds[byteValue2], quest.actionArgA[byteValue2], quest.actionArgB[byteValue2]);
                        break;
                    }
                    case 1: {
                        AccountManager.startBattleNow(quest.ids[byteValue2]);
                        break;
                    }
                    case 2: {
                        AccountManager.handleCommand(quest.npcIds[byteValue2], quest);
                        break;
                    }
                    case 3: {
                        AccountManager.learnSkill(quest.deliverIds[byteValue2]);
                        break;
                    }
                }
                break;
            }
            case 5: {
                AccountManager.learnSkill(quest.deliverIds[0]);
                break;
            }
            case 7: {
                MenuScreen.closeAll();
                break;
            }
            case 0: {
                MenuScreen.createHelpWindow((String)array[1]);
                break;
            }
        }
    }

    /**
     * Lists for the player the matching quests they already hold, then the unit's tasks they do
     * not hold, then type-5 objectives. When one entry stands out it opens that entry directly;
     * otherwise it shows a menu with a final close button. Types 1 and 4, or a null player or
     * unit, show nothing.
     */
    private static void showTaskChoices(final Player2 number, final Quest2 quest) {
        if (number != null && quest != null) {
            if (quest.type == 1 || quest.type == 4) {
                return;
            }
            final int currentIndex = AccountManager.getCurrentIndex();
            final Vector labels = new Vector();
            final Vector vector = new Vector();
            final Vector vector2 = new Vector();
            Vector vector3 = null;
            final Quest3[] quest2;
            // Held quests are listed when they match this unit at the current index, each with its
            // status. Status 0 entries are also collected in vector2 as shortcut candidates.
            if ((quest2 = number.quests) != null && quest2.length > 0) {
                for (int i = 0; i < quest2.length; ++i) {
                    final Quest3 quest3;
                    if ((quest3 = quest2[i]) != null) {
                        if (quest3.matchesNpc(quest, currentIndex)) {
                            final byte status = quest3.getStatus(number);
                            final String name = quest3.name;
                            labels.addElement(new Object[] {
                                name,
                                new Integer(status)
                            });
                            final Object[] array = {
                                new Integer(1),
                                quest3
                            };
                            vector.addElement(array);
                            if (status == 0) {
                                vector2.addElement(array);
                            }
                        }
                    }
                }
            }
            if ((vector3 = quest.tasks) != null && vector3.size() > 0) {
                for (int j = 0; j < vector3.size(); ++j) {
                    final Quest3 quest4;
                    if ((quest4 = (Quest3)vector3.elementAt(j)) != null) {
                        // A task is offered only when the player does not hold it and
                        // Quest3.hasFlag is false for its id.
                        if (number.findQuest(quest4.getQuestId()) == null) {
                            if (!Quest3.hasFlag(number, quest4.getQuestId())) {
                                final Player2 owner = number;
                                final Quest3 candidate = quest4;
                                final int taskStatus;
                                // A task with status 3 is skipped unless it has more than one
                                // precondition, the first of which has a nonzero type and is
                                // satisfied by the player.
                                if ((taskStatus = quest4.getStatus(number)) == 3 && (owner == null || candidate.preconditions == null || candidate.preconditions.length <= 1 || candidate.preconditions[0].getType() == 0 || !candidate.preconditions[0].isSatisfied(owner))) {
                                    continue;
                                }
                                final String name2 = quest4.name;
                                labels.addElement(new Object[] {
                                    name2,
                                    new Integer(taskStatus)
                                });
                                final Object[] array2 = {
                                    new Integer(1),
                                    quest4
                                };
                                vector.addElement(array2);
                                if (taskStatus == 0) {
                                    vector2.addElement(array2);
                                }
                            }
                        }
                    }
                }
            }
            if (quest.type == 5) {
                addObjectives(number, quest, labels, vector);
            }
            // With exactly one label and one tag that is command 1, that task opens directly. If
            // the single entry is an objective, the menu is shown instead and the status-0 check
            // is not tried.
            if (labels.size() == 1 && vector.size() == 1) {
                final Object[] array3;
                final int intValue;
                if ((array3 = (Object[])vector.elementAt(0)) != null) {
                    if ((intValue = (int)array3[0]) == 1) {
                        handleAction(quest, array3);
                        return;
                    }
                }
            }
            else if (vector2.size() == 1) {
                if (quest.type == 0) {
                    handleAction(quest, (Object[])vector2.elementAt(0));
                    return;
                }
            }
            labels.addElement(new Object[] {
                TextTable.getText(147)
            });
            vector.addElement(new Object[] {
                new Integer(7)
            });
            PageNavigator nav;
            (nav = new PageNavigator(null)).setLoader(number);
            nav.setListener(quest);
            MenuScreen.createDialog(quest.name, quest.text, labels, vector, null, (byte)1, nav);
        }
    }

    /**
     * Adds the type-5 list entries that pass Quest3.isBlocked, in the order talk, item, kill,
     * collect. Each label gets the tag {2, category, index} that handleAction command 2 reads. The
     * labels carry no status value.
     */
    private static void addObjectives(final Player2 player, final Quest2 quest2, final Vector vector, final Vector vector2) {
        if (quest2 == null) {
            return;
        }
        if (quest2.talkTargets != null && quest2.talkTargets.length > 0) {
            for (int i = 0; i < quest2.talkTargets.length; ++i) {
                // Talk entries are checked with condIds and condArgs, which have the same length
                // as talkTargets because readFrom allocates them together.
                if (Quest3.isBlocked(player, quest2.condIds[i], quest2.condArgs[i])) {
                    final String text = quest2.talkTargets[i];
                    vector.addElement(new Object[] {
                        text
                    });
                    final Object[] array = {
                        new Integer(2),
                        new Integer(0),
                        null
                    };
                    final int n = 2;
                    array[n] = new Integer((byte)i);
                    vector2.addElement(array);
                }
            }
        }
        final String[] items;
        if ((items = quest2.itemTargets) != null && items.length > 0) {
            for (int j = 0; j < items.length; ++j) {
                // Item entries are checked with the amount and flag, while handleAction later uses
                // ids for the same index.
                if (Quest3.isBlocked(player, quest2.itemAmounts[j], quest2.itemFlags[j])) {
                    final String s = items[j];
                    vector.addElement(new Object[] {
                        s
                    });
                    final Object[] array3 = {
                        new Integer(2),
                        new Integer(1),
                        null
                    };
                    final int n = 2;
                    array3[n] = new Integer((byte)j);
                    vector2.addElement(array3);
                }
            }
        }
        final String[] array4;
        if ((array4 = quest2.killTargets) != null && array4.length > 0) {
            for (int k = 0; k < array4.length; ++k) {
                if (Quest3.isBlocked(player, quest2.killCounts[k], quest2.killFlags[k])) {
                    final String text3 = array4[k];
                    vector.addElement(new Object[] {
                        text3
                    });
                    final Object[] array6 = {
                        new Integer(2),
                        new Integer(2),
                        null
                    };
                    final int n = 2;
                    array6[n] = new Integer((byte)k);
                    vector2.addElement(array6);
                }
            }
        }
        final String[] array7;
        if ((array7 = quest2.collectTargets) != null && array7.length > 0) {
            for (int l = 0; l < array7.length; ++l) {
                if (Quest3.isBlocked(player, quest2.collectCounts[l], quest2.collectFlags[l])) {
                    final String text4 = array7[l];
                    vector.addElement(new Object[] {
                        text4
                    });
                    final Object[] array9 = {
                        new Integer(2),
                        new Integer(3),
                        null
                    };
                    final int n2 = 2;
                    array9[n2] = new Integer((byte)l);
                    vector2.addElement(array9);
                }
            }
        }
    }

    /**
     * Inclusive box test around the home cell. For example, home (10,5) with ranges (2,1) accepts
     * x 8..12 and y 4..6, and a range of zero allows only the home row or column.
     */
    public final boolean isInRange(final int n, final int n2) {
        return n >= this.homeX - this.rangeX && n <= this.homeX + this.rangeX && n2 >= this.homeY - this.rangeY && n2 <= this.homeY + this.rangeY;
    }

    /**
     * Empties the three nearby slots; it is called from the static initializer.
     */
    public static void cinitclone() {
        Quest2.nearbyQuest1 = null;
        Quest2.nearbyQuest2 = null;
        Quest2.nearbyQuest3 = null;
    }

    /**
     * Empties the three nearby slots, the same effect as clearNearby.
     */
    public static void clears() {
        Quest2.nearbyQuest1 = null;
        Quest2.nearbyQuest2 = null;
        Quest2.nearbyQuest3 = null;
    }
}
