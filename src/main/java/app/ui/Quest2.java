/*
 * Represents a map object, read from a binary record, that wanders near its home cell, counts down
 * a restart timer, and opens quest menus and dialogs when the player uses it. parseQuests turns a
 * byte array into instances through readQuests and readFrom. prepareQuests then links sprites and
 * fills three static tracking slots through registerActive. Repeated refresh calls either count
 * down a cooldown set by startTimer or queue one wander step. tryStartQuest is the entry point for
 * interaction: it may fetch fresh data and sub-quests over the network, then routes to showOptions
 * or a one-action menu. Choices from those menus come back through handleMenuChoice,
 * handleSubQuest and openDialog.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Quest2 extends MapItem {   
    public byte type;
    private String imageName;
    public Animation icon;
    /**
     * Half-width and half-height, in cells, of the box around (cellX, cellY) that the object may
     * wander in. If either is zero or negative, refresh never queues a step.
     */
    private byte rangeX = 0;
    private byte rangeY = 0;
    /**
     * Home cell from the record, kept as the signed bytes that readFrom read. Wander steps and
     * isInRange are measured from this cell, not from the current position.
     */
    public int cellX = 0;
    public int cellY = 0;
    /**
     * Unsigned byte read only for type 1. startTimer(true) multiplies it by 10 to get the cooldown
     * in refresh calls.
     */
    private short cooldownBase;
    private String[] collectNames;
    private short[] collectIds;
    private short[] collectX;
    private byte[] collectY;
    /**
     * Sub-quests (Quest3) fetched by tryStartQuest for types 0 and 5. It stays null until that
     * request succeeds.
     */
    private Vector subQuests = null;
    private String targetName;
    /**
     * The item, npc, target and collect groups are parallel arrays filled by readFrom. Within a
     * group all arrays have the same length, which is at most 127 because the count is a signed
     * byte that must be positive.
     */
    private String[] itemNames;
    private short[] itemIds;
    private byte[] itemMapX;
    private byte[] itemMapY;
    private short[] itemCounts;
    private byte[] itemFlags;
    private String[] npcNames;
    public short[] npcIds;
    private short[] npcX;
    private byte[] npcY;
    private String[] targetNames;
    private short[] targetIds;
    private short[] targetX;
    private byte[] targetY;
    public String name3;
    /**
     * Four entries when bit 8 of stateFlags is set in the record: a start id and value in [0] and
     * [1], and a stop id and value in [2] and [3]. refreshSpriteLink reads them.
     */
    private short[] conditions;
    public byte level2;
    /**
     * Remaining refresh calls before a restart. -1 or 0 means no countdown is running.
     */
    private short cooldown = -1;
    /**
     * Wall-clock time in milliseconds before which refresh queues no further wander step.
     */
    private long nextSpawnTime = 0;
    /**
     * Up to three started, tracked objects used by isNotActiveQuest. registerActive ignores a
     * fourth one.
     */
    private static Quest2 firstActive;
    private static Quest2 secondActive;
    private static Quest2 thirdActive;

    static {
        // The static initializer registers this class under 16 and empties the three tracking
        // slots.
        Static.regClass(16);
        cinitclone();
    }

    public Quest2() {
        super((byte)1 );
    }

    /**
     * While a cooldown runs, this does nothing but count it down, and it skips the base refresh.
     * Example: cooldown 3 becomes 2, 1 and then 0, and on the call that reaches 0 the object is
     * started and activated again. Once the cooldown is over it runs the base refresh and may
     * queue a single wander step.
     */
    public final void refresh() {
        if (this.cooldown > 0) {
            this.cooldown--;
            if (this.cooldown <= 0) {
                this.setStarted(true);
                this.setActive(true);
            }
            return;
        }
        super.refresh();
        // No new step is queued while earlier effects are still pending or before the random 2 to
        // 5 second delay has passed.
        if (!this.effects.isEmpty() || System.currentTimeMillis() <= this.nextSpawnTime) {
            return;
        }
        // Builds a 36 by 50 pixel box in screen space that starts 6 px left of the position and 26
        // px above it. The object wanders only when that box overlaps the visible screen.
        int x = this.posX + TileMap.cameraX - 6;
        int y = this.posY + TileMap.cameraY + 24 - 50;
        if (!Util.intersects(x, y, 36, 50, 0, 0, TileMap.screenWidth, TileMap.screenHeight)) {
            return;
        }
        // Objects that are not started, not active, or of type 8 stay still.
        if (!(this.isStarted() && this.isActive() && this.type != 8)) {
            return;
        }
        if (this.rangeX <= 0 || this.rangeY <= 0) {
            return;
        }
        TileMap activeMap = AccountManager.currentWindow;
        if (activeMap != null) {
        	int delaySec = Util.randomRange(2, 5);
            // The delay is set before any direction is tested, so the next attempt waits even if
            // no free cell is found.
            this.nextSpawnTime = System.currentTimeMillis() + ((long)delaySec * 1000L);
            // Try the directions after a random start and take one step to the first free cell within range
            int dir = Util.randomRange(0, 7);
            // Cells are 24 px square, so a position of (50, 30) maps to cell (2, 1).
            int mapCellX = this.posX / 24;
            int mapCellY = this.posY / 24;
            // Each of the seven attempts first advances dir by one modulo 8. Example: a start of 6
            // tests 7, 0, 1, 2, 3, 4, 5.
            for (int attempt = 0; attempt < 7; ++attempt) {
                dir = (dir + 1) % 8;
                if (dir != 8) {
                    int packed = PathFinder.stepInDirection(mapCellX, mapCellY, dir);
                    int cx = Util.unpackX(packed);
                    int cy = Util.unpackY(packed);
                    // A neighbour is skipped when it lies outside the grid or the map reports it
                    // as not open.
                    if (cx < 0 || cx >= activeMap.cols || cy < 0 || cy >= activeMap.rows || !activeMap.isOpen(cx, cy)) continue;
                    // A neighbour is also skipped when it would leave the home box. Example: with
                    // cellX 10 and rangeX 2, only columns 8 to 12 are allowed.
                    if (Math.abs(cx - this.cellX) > this.rangeX || Math.abs(cy - this.cellY) > this.rangeY) continue;
                    // Only one step is queued per refresh. The effect is then carried out by the
                    // base class.
                    ActionCommand walkEffect = ActionCommand.createMoveStep(this.id, (byte)dir, (byte)2, this.getType());
                    this.effects.addElement(walkEffect);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing unless the object is started. Otherwise it stops and deactivates the object and
     * sets the countdown that refresh uses. Example: cooldownBase 12 gives 120 refresh calls, and
     * passing false gives a fixed 150. The largest possible base, 255, gives 2550, which fits in a
     * short.
     */
    public final void startTimer(boolean useBase) {
        if (!this.isStarted()) {
            return;
        }
        this.setStarted(false);
        this.setActive(false);
        if (useBase) {
            this.cooldown = (short)(this.cooldownBase * 10);
        } else {
            this.cooldown = 150;
        }
    }

    /**
     * Bit 2 of stateFlags marks active, and -3 clears only that bit.
     */
    private void setActive(boolean value) {
        if (value) {
            this.stateFlags |= 2;
        } else {
            this.stateFlags &= -3;
        }
    }

    public final boolean isActive() {
        return (this.stateFlags & 2) != 0;
    }

    public final boolean isPlaced() {
        return (this.stateFlags & 128) != 0;
    }

    public final boolean isLocked() {
        return (this.stateFlags & 32) != 0;
    }

    /**
     * Returns the rank that setRank stored in attack.
     */
    public final int resetTrail() {
        return this.attack;
    }

    private boolean isTracked() {
        return (this.stateFlags & 64) != 0;
    }

    public final boolean isStarted() {
        return (this.stateFlags & 1) != 0;
    }

    /**
     * -129 clears bit 128, the bit that isPlaced reads.
     */
    public final void clearFinished() {
        this.stateFlags &= -129;
    }

    /**
     * Ranks outside 0..4 are stored as 0. prepareQuests treats rank 3 specially.
     */
    public final void setRank(byte value) {
        if (value >= 0 && value <= 4) {
            this.attack = value;
        } else {
            this.attack = 0;
        }
    }

    /**
     * Puts this object into the first empty tracking slot, but only if it is both started and
     * tracked (bit 64). When all three slots are taken, the call has no effect.
     */
    public final void registerActive() {
        if (!this.isStarted()) {
            return;
        }
        if (!this.isTracked()) {
            return;
        }
        if (firstActive == null) {
            firstActive = this;
        } else if (secondActive == null) {
            secondActive = this;
        } else if (thirdActive == null) {
            thirdActive = this;
        }
    }

    /**
     * Returns false for a null unit or for a unit close to any tracked object, and true otherwise.
     */
    public static boolean isNotActiveQuest(MapItem unit) {
        if (unit == null) {
            return false;
        }
        if (isNear(firstActive, unit)) {
            return false;
        }
        if (isNear(secondActive, unit)) {
            return false;
        }
        if (isNear(thirdActive, unit)) {
            return false;
        }
        return true;
    }

    public static void clearActiveQuests() {
        firstActive = null;
        secondActive = null;
        thirdActive = null;
    }

    /**
     * A slot counts only while its object is still started and tracked. Near means within 72 px,
     * three 24 px cells, on both axes. Example: a difference of (72, 10) is near, and (73, 0) is
     * not.
     */
    private static boolean isNear(Quest2 quest, MapItem unit) {
        if (quest == null) {
            return false;
        }
        if (!quest.isStarted()) {
            return false;
        }
        if (!quest.isTracked()) {
            return false;
        }
        int deltaX = Math.abs(quest.posX - unit.posX);
        int deltaY = Math.abs(quest.posY - unit.posY);
        return deltaX <= 72 && deltaY <= 72;
    }

    /**
     * Reads an unsigned count byte and then that many records. If readFrom returns null for a bad
     * record, the next line throws, so parseQuests returns null for the whole batch.
     */
    private static Quest2[] readQuests(DataInputStream stream) throws IOException {
        int count = Util.toUnsigned(stream.readByte());
        Quest2[] quests = new Quest2[count];
        for (int i = 0; i < count; ++i) {
            Quest2 quest = readFrom(stream);
            // Placeholders in name3 and imageName are filled once here, before anything reads
            // those strings.
            quest.name3 = Quest3.fillPlaceholders(quest.name3);
            quest.imageName = Quest3.fillPlaceholders(quest.imageName);
            // Bits 0x400 and 0x800 keep the initial started and active states
            if (quest.isStarted()) {
                quest.stateFlags |= 1024;
            } else {
                quest.stateFlags &= -1025;
            }
            if (quest.isActive()) {
                quest.stateFlags |= 2048;
            } else {
                quest.stateFlags &= -2049;
            }
            // Type 1 objects never get an icon, even when an image name is given.
            if (!Util.isEmpty(quest.imageName) && quest.type != 1) {
                quest.icon = new Animation(quest.imageName, MainCanvas.screenWidth / 3, 1, 1, true);
                quest.setFlagBit(true, 8);
            }
            // Runs the condition check at once, so an object whose start or stop condition already
            // holds gets the right state at load time.
            quest.refreshSpriteLink();
            quests[i] = quest;
        }
        return quests;
    }

    /**
     * Reads one record in a fixed order: rank, id, level, type, code, an unused short, three UTF
     * strings, flags, mode, home cell, range, the optional conditions, and then a tail that
     * depends on type. The reads must stay in this order to keep later fields aligned. Any
     * exception makes it return null.
     */
    private static Quest2 readFrom(DataInputStream str) {
        try {
            Quest2 quest = new Quest2();
            quest.setRank(str.readByte());
            quest.id = str.readByte();
            quest.level2 = str.readByte();
            quest.type = str.readByte();
            quest.code = str.readShort();
            str.readShort();
            quest.name = str.readUTF();
            quest.imageName = str.readUTF();
            quest.name3 = str.readUTF();
            // Flags are stored unsigned, so a byte read as -1 becomes 255.
            quest.stateFlags = Util.toUnsigned(str.readByte());
            quest.setMode(str.readByte());
            byte cellXTmp = str.readByte();
            byte cellYTmp = str.readByte();
            quest.setGridPosition(cellXTmp, cellYTmp);
            quest.rangeX = str.readByte();
            quest.rangeY = str.readByte();
            if ((quest.stateFlags & 8) != 0) {
                quest.conditions = new short[4];
                quest.conditions[0] = str.readShort();
                // Entries [1] and [3] are single bytes widened into the short array.
                quest.conditions[1] = str.readByte();
                quest.conditions[2] = str.readShort();
                quest.conditions[3] = str.readByte();
            }
            // Types 1, 2, 3, 5, 7, 8 and 9 each read an extra tail. All other types read nothing
            // more.
            switch (quest.type) {
                case 1: {
                    quest.npcIds = new short[1];
                    quest.npcIds[0] = str.readShort();
                    quest.cooldownBase = Util.toUnsigned(str.readByte());
                    break;
                }
                case 2: {
                    quest.targetName = str.readUTF();
                    quest.targetIds = new short[1];
                    quest.targetIds[0] = str.readShort();
                    break;
                }
                case 3:
                case 8: {
                    quest.targetName = str.readUTF();
                    quest.itemIds = new short[1];
                    quest.itemIds[0] = str.readShort();
                    quest.itemMapX = new byte[1];
                    quest.itemMapX[0] = str.readByte();
                    quest.itemMapY = new byte[1];
                    quest.itemMapY[0] = str.readByte();
                    break;
                }
                case 5: {
                    byte count;
                    int index;
                    // A count byte of 128 or more reads as negative and is treated the same as
                    // zero, so no entries are read for that group.
                    if ((count = str.readByte()) > 0) {
                        quest.itemNames = new String[count];
                        quest.itemIds = new short[count];
                        quest.itemMapX = new byte[count];
                        quest.itemMapY = new byte[count];
                        quest.itemCounts = new short[count];
                        quest.itemFlags = new byte[count];
                        for (index = 0; index < count; ++index) {
                            quest.itemNames[index] = str.readUTF();
                            quest.itemIds[index] = str.readShort();
                            quest.itemMapX[index] = str.readByte();
                            quest.itemMapY[index] = str.readByte();
                            quest.itemCounts[index] = str.readShort();
                            quest.itemFlags[index] = str.readByte();
                        }
                    }
                    if ((count = str.readByte()) > 0) {
                        quest.npcNames = new String[count];
                        quest.npcIds = new short[count];
                        quest.npcX = new short[count];
                        quest.npcY = new byte[count];
                        for (index = 0; index < count; ++index) {
                            quest.npcNames[index] = str.readUTF();
                            quest.npcIds[index] = str.readShort();
                            quest.npcX[index] = str.readShort();
                            quest.npcY[index] = str.readByte();
                        }
                    }
                    if ((count = str.readByte()) > 0) {
                        quest.targetNames = new String[count];
                        quest.targetIds = new short[count];
                        quest.targetX = new short[count];
                        quest.targetY = new byte[count];
                        for (index = 0; index < count; ++index) {
                            quest.targetNames[index] = str.readUTF();
                            quest.targetIds[index] = str.readShort();
                            quest.targetX[index] = str.readShort();
                            quest.targetY[index] = str.readByte();
                        }
                    }
                    if ((count = str.readByte()) > 0) {
                        quest.collectNames = new String[count];
                        quest.collectIds = new short[count];
                        quest.collectX = new short[count];
                        quest.collectY = new byte[count];
                        for (index = 0; index < count; ++index) {
                            quest.collectNames[index] = str.readUTF();
                            quest.collectIds[index] = str.readShort();
                            quest.collectX[index] = str.readShort();
                            quest.collectY[index] = str.readByte();
                        }
                    }
                    break;
                }
                case 7: {
                    quest.targetName = str.readUTF();
                    quest.collectIds = new short[1];
                    quest.collectIds[0] = str.readShort();
                    break;
                }
                case 9: {
                    quest.targetName = str.readUTF();
                    break;
                }
                default: {
                    break;
                }
            }
            // The home cell is assigned last, from the raw bytes that were also passed to
            // setGridPosition.
            quest.cellX = cellXTmp;
            quest.cellY = cellYTmp;
            return quest;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fires each condition at most once while its 1024 or 2048 marker is unset. The start
     * condition starts and activates the object. The stop condition stops and deactivates it and
     * cancels any cooldown. The stop check runs second, so when both hold the object ends up
     * stopped.
     */
    public final void refreshSpriteLink() {
        if (this.conditions == null) {
            return;
        }
        if (!this.hasFlag(1024) && this.conditions[0] > 0 && Quest3.isBlocked(AccountManager.player, this.conditions[0], (byte)this.conditions[1])) {
            this.setFlagBit(true, 1024);
            this.setStarted(true);
            this.setActive(true);
        }
        if (!this.hasFlag(2048) && this.conditions[2] > 0 && Quest3.isBlocked(AccountManager.player, this.conditions[2], (byte)this.conditions[3])) {
            this.setFlagBit(true, 2048);
            this.setStarted(false);
            this.setActive(false);
            this.cooldown = -1;
        }
    }

    /**
     * Rejects ids that DataCache does not treat as persistent, and rejects objects that already
     * have a sprite. An object with conditions that has not started is accepted only if it is type
     * 1, its start marker is set and its stop marker is not. On success it sets flag 65536.
     */
    public final boolean tryAccept(int id) {
        if (!DataCache.isPersistentId(id)) {
            return false;
        }
        if (this.sprite != null) {
            return false;
        }
        if (this.conditions != null && !this.isStarted()) {
            if (this.type != 1) {
                return false;
            }
            if (!this.hasFlag(1024) || this.hasFlag(2048)) {
                return false;
            }
        }
        this.setFlagBit(true, 65536);
        return true;
    }

    public final void setStarted(boolean value) {
        if (value) {
            this.stateFlags |= 1;
        } else {
            this.stateFlags &= -2;
        }
        // Keeps the linked sprite's enabled state the same as the started bit.
        if (this.sprite != null) {
            this.sprite.setEnabled(value);
        }
    }

    /**
     * Clears the 1024 and 2048 markers that refreshSpriteLink checks, so the conditions can fire
     * again. It then restores started and active from stateFlags bits 1024 and 2048, which
     * readQuests saved at load time, and cancels any cooldown.
     */
    public final void refreshPositions() {
        this.setFlagBit(false, 1024);
        this.setFlagBit(false, 2048);
        this.setStarted((this.stateFlags & 1024) != 0);
        this.setActive((this.stateFlags & 2048) != 0);
        this.cooldown = -1;
    }

    /**
     * Linear search by id that skips null entries. Returns null when nothing has been fetched yet
     * or no entry matches.
     */
    public final Quest3 findSubQuest(short id) {
        if (this.subQuests == null) {
            return null;
        }
        Quest3 quest3 = null;
        for (int i = 0; i < this.subQuests.size(); ++i) {
            quest3 = (Quest3)this.subQuests.elementAt(i);
            if (quest3 == null || quest3.getId() != id) continue;
            return quest3;
        }
        return null;
    }

    /**
     * Always empties the tracking slots first. The loop stops at the first null entry, so objects
     * after it are neither linked nor registered.
     */
    public static void prepareQuests(Quest2[] quests) {
        clearActiveQuests();
        if (quests == null) {
            return;
        }
        AccountManager.setFlag(false, 65536);
        for (Quest2 quest : quests) {
            if (quest == null) {
                break;
            }
            // A sprite is created only for a positive code that is not a persistent id. Its
            // enabled state follows the started bit.
            if (quest.code > 0 && !DataCache.isPersistentId(quest.code)) {
                quest.sprite = Icon.create(quest.code, false);
                if (quest.sprite != null) {
                    quest.sprite.setEnabled(quest.isStarted());
                }
                quest.setSpriteState(false);
            }
            quest.registerActive();
            // An object that is not type 1, is placed and has rank 3 starts guide 1 and sets the
            // account flag 65536, which was cleared before the loop.
            if (quest.type != 1 && quest.isPlaced() && quest.attack == 3) {
                AccountManager.startGuide(1);
                AccountManager.setFlag(true, 65536);
            }
        }
    }

    /**
     * Returns false only when the object is null or inactive, or when there is no player. Every
     * other path returns true, whether or not a menu was opened.
     */
    public static boolean tryStartQuest(Quest2 quest) {
        if (quest == null) {
            return false;
        }
        if (!quest.isActive()) {
            return false;
        }
        Player2 player = AccountManager.player;
        if (player == null) {
            return false;
        }
        player.setSpriteState(false);
        // Flag 4096 limits the refresh below to the first interaction with each object.
        if (quest != null && !quest.hasFlag(4096)) {
            quest.setFlagBit(true, 4096);
            // For ids 1 to 13 in scenes where isRange20000 holds, the object requests its own
            // record again and copies the lists, conditions, type and texts from the first parsed
            // result. The id, position, range and flags are kept.
            if (GameTables.isRange20000(AccountManager.getSceneId()) && quest.id >= 1 && quest.id <= 13) {
                Packet response;
                Quest2[] infoQuests;
                byte[] questReq = new byte[]{(byte)quest.id};
                Packet requestPacket = PacketFactory.createInfoRequest(questReq);
                if (PacketFactory.sendWithTimeout(requestPacket) && (response = PacketFactory.getCurrent()) != null) {
                    byte[] responseBytes = response.readBytes();
                    infoQuests = Quest2.parseQuests(responseBytes);
                    if (infoQuests != null && infoQuests.length > 0) {
                        Quest2 infoQuest = infoQuests[0];
                        if (infoQuest != null) {
                            quest.conditions = infoQuest.conditions;
                            quest.cooldownBase = infoQuest.cooldownBase;
                            quest.itemNames = infoQuest.itemNames;
                            quest.itemIds = infoQuest.itemIds;
                            quest.itemMapX = infoQuest.itemMapX;
                            quest.itemMapY = infoQuest.itemMapY;
                            quest.itemCounts = infoQuest.itemCounts;
                            quest.itemFlags = infoQuest.itemFlags;
                            quest.npcNames = infoQuest.npcNames;
                            quest.npcIds = infoQuest.npcIds;
                            quest.npcX = infoQuest.npcX;
                            quest.npcY = infoQuest.npcY;
                            quest.targetNames = infoQuest.targetNames;
                            quest.targetIds = infoQuest.targetIds;
                            quest.targetX = infoQuest.targetX;
                            quest.targetY = infoQuest.targetY;
                            quest.collectNames = infoQuest.collectNames;
                            quest.collectIds = infoQuest.collectIds;
                            quest.collectX = infoQuest.collectX;
                            quest.collectY = infoQuest.collectY;
                            quest.level2 = infoQuest.level2;
                            quest.type = infoQuest.type;
                            quest.name3 = infoQuest.name3;
                            quest.targetName = infoQuest.targetName;
                        }
                    }
                }
            }
        }
        // For types 0 and 5, sub-quests are fetched when bit 16 of stateFlags is set or flag 4 has
        // never been set. Flag 4 is set afterwards even if the request failed, so without bit 16
        // the fetch is not retried.
        if (quest.type == 0 || quest.type == 5) {
            if ((quest.stateFlags & 16) != 0 || !quest.hasFlag(4)) {
                if (quest != null) {
                    AccountManager.rankValue = quest.id;
                    Packet packet = PacketFactory.createQuestRequest((short)quest.id);
                    if (PacketFactory.sendWithTimeout(packet) && (packet = PacketFactory.getCurrent()) != null) {
                        // The reply holds a signed count byte followed by that many byte blocks,
                        // each parsed into a Quest3. Feature, entity and sub-entry sections
                        // follow, and sub-entries are read only when readEntities returns true.
                        byte subQuestCount = packet.readByte();
                        Vector subQuests = new Vector();
                        for (int j = 0; j < subQuestCount; ++j) {
                            byte[] data = packet.readBytes();
                            subQuests.addElement(Quest3.fromBytes(data));
                        }
                        quest.subQuests = subQuests;
                        PacketFactory.readFeatures(packet);
                        if (PacketFactory.readEntities(packet)) {
                            PacketFactory.readSubEntries(packet);
                        }
                    }
                }
                quest.setFlagBit(true, 4);
            }
        }
        // When Quest3 reports an available quest for this player and object, the full option list
        // is shown instead of the single-action menu.
        if (Quest3.hasAvailableFor(player, quest)) {
            showOptions(player, quest);
            return true;
        }
        boolean handledMenu = false;
        if (quest != null) {
            int menuOption = -1;
            Vector<Object> vSendMenu = new Vector<>();
            Vector<Object> vMenu = new Vector<>();
            // Maps the type to a handleMenuChoice code: 3 and 8 give 3, 2 gives 4, 7 gives 5 and 9
            // gives 6. Other types build no menu here.
            if (quest.type != 3 && quest.type != 8) {
                if (quest.type == 7) {
                    menuOption = 5;
                } else if (quest.type == 2) {
                    menuOption = 4;
                } else if (quest.type == 9) {
                	menuOption = 6;
                }
            } else {
                menuOption = 3;
            }
            if (menuOption >= 0) {
                vSendMenu.addElement(new Object[]{quest.targetName});
                vMenu.addElement(new Object[]{new Integer(menuOption), quest});
                // Type 9 gets a second entry with code 8, which handleMenuChoice treats like 6 but
                // passes false to openList.
                if (quest.type == 9) {
                	vSendMenu.addElement( new Object[]{quest.targetName +"(Bản cũ)"});
                    vMenu.addElement(new Object[]{new Integer(8), quest});
                }
                // Every menu ends with an exit entry whose code 7 clears the menu stack.
                vSendMenu.addElement(new Object[]{TextTable.getText(147)});
                vMenu.addElement(new Object[]{new Integer(7)});
                Paginator paginator = new Paginator(null);
                paginator.setFilter(player);
                paginator.setConfig(quest);
                String title2 = quest.name3;
                MenuScreen.createScreen(quest.name, title2, vSendMenu, vMenu, null, (byte)1, paginator);
                handledMenu = true;
            }
        }
        if (handledMenu) {
            return true;
        }
        // With no name3 and no sub-quests, nothing is shown, but true is still returned.
        if (quest.name3 == null && (quest.subQuests == null || quest.subQuests.size() <= 0)) {
            return true;
        }
        showOptions(player, quest);
        return true;
    }

    /**
     * Picks a dialog mode. A quest the player does not hold and whose requirements are met opens
     * mode 4 if its level is hidden, 5 if it is main, and 7 otherwise; if the requirements are not
     * met, a text with the reward is shown instead. A quest already held opens 10 when its
     * objectives are done and it is available here, and 8 when they are not.
     */
    public static void handleSubQuest(Quest3 quest, Quest2 parent) {
        Player2 player = AccountManager.player;
        if (player == null) {
            return;
        }
        if (quest == null || parent == null) {
            return;
        }
        StringBuffer sb;
        if (player.findQuest(quest.getId()) == null) {
            if (quest.meetsRequirements(player)) {
                byte dialogMode = 7;
                if (quest.isLevelHidden()) {
                    dialogMode = 4;
                } else if (quest.isMain()) {
                    dialogMode = 5;
                }
                openDialog(player, quest, parent, dialogMode);
            } else {
                String questName = ColorText.colorize(quest.name, 0xFFFF00);
                questName = GameUtil.fillPlaceholder("Nhiệm vụ <%U> chưa đạt điều kiện nhận.", questName);
                sb = new StringBuffer();
                sb.append(questName);
                sb.append("\n");
                sb.append(quest.rewardText);
                MenuScreen.showText(sb.toString());
            }
        } else {
            boolean canFinish = quest.objectivesDone(player) && quest.isAvailableTo(parent, AccountManager.getSceneId());
            byte dialogMode = (byte)(canFinish ? 10 : 8);
            openDialog(player, quest, parent, dialogMode);
        }
    }

    /**
     * Builds a one-button screen in mode 11 for a mail message. The button label depends on state
     * 1 of the message, and it always carries tag 11083.
     */
    public static void showMessage(MailMessage msg) {
        Paginator paginator = new Paginator(null);
        paginator.setQueue(msg);
        Vector<Object> labels = new Vector<>();
        Vector<Object> tags = new Vector<>();
        String replyLabel = TextTable.getText(67);
        if (msg.hasState(1)) {
            replyLabel = TextTable.getText(4);
        }
        labels.addElement(new Object[]{replyLabel});
        tags.addElement(new Integer(11083));
        String summary = msg.buildSummary();
        MenuScreen.createScreen(msg.subject, summary, labels, tags, msg.items, (byte)11, paginator);
    }

    public static void openDialog(Player2 player, Quest3 quest, Quest2 source, byte mode) {
        openDialog(player, quest, source, mode, null);
    }

    /**
     * Builds the body text and parallel label and tag vectors for the given mode, then opens a
     * screen with the given parent. Modes not listed leave the body empty and add no buttons. Only
     * mode 10 offers selectable items.
     */
    public static void openDialog(Player2 player, Quest3 quest, Quest2 source, byte mode, MenuScreen parent) {
        Paginator paginator = new Paginator(null);
        paginator.setFilter(player);
        paginator.setListener(quest);
        paginator.setConfig(source);
        String title = "";
        String body = "";
        Vector<Object> labels = new Vector<>();
        Vector<Object> tags = new Vector<>();
        StringBuffer sb = null;
        GameItem[] selectableItems = null;
        String confirmText;
        switch (mode) {
            case 7: {
                body = quest.buildInfo(false);
                // Repeatable quests get a task summary from Quest placed before the info text. The
                // cast assumes such Quest3 objects are Quest instances.
                if (quest.isRepeatable()) {
                    String summary = Quest.describeTask((Quest)quest);
                    body = summary + quest.buildInfo(false);
                }
                labels.addElement(new Object[]{TextTable.getText(27)});
                tags.addElement(new Integer(11023));
                break;
            }
            case 3: {
                sb = new StringBuffer();
                sb.append(quest.title);
                sb.append("\n");
                sb.append("\n");
                // The contribution value is formatted as a duration and coloured before being
                // placed into the time line.
                confirmText = GameUtil.formatDuration(quest.contribution, false);
                confirmText = ColorText.colorize(confirmText, 65280);
                confirmText = GameUtil.fillPlaceholder("Thời gian nhiệm vụ: %U", confirmText);
                sb.append(confirmText);
                body = sb.toString();
                labels.addElement(new Object[]{TextTable.getText(27)});
                tags.addElement(new Integer(11094));
                break;
            }
            case 4: {
                sb = new StringBuffer();
                sb.append(quest.title);
                sb.append("\n");
                sb.append("\n");
                // The deposit block is shown only for level-hidden quests that have at least three
                // deposit values. Each positive value is followed by the name of currency 11, 12
                // or 13.
                if (quest.isLevelHidden() && quest.deposits != null && quest.deposits.length >= 3) {
                    sb.append(ColorText.colorize("Tiền cọc nhiệm vụ：", 16776960));
                    sb.append("\n");
                    if (quest.deposits[0] > 0) {
                        sb.append(quest.deposits[0] + MapItem.getCurrencyName(11));
                    }
                    if (quest.deposits[1] > 0) {
                        sb.append(quest.deposits[1] + MapItem.getCurrencyName(12));
                    }
                    if (quest.deposits[2] > 0) {
                        sb.append(quest.deposits[2] + MapItem.getCurrencyName(13));
                    }
                    sb.append("\n");
                }
                sb.append(quest.buildDetail(true, 0));
                body = sb.toString();
                labels.addElement(new Object[]{"Giao tiền cọc làm nhiệm vụ "});
                tags.addElement(new Integer(11023));
                break;
            }
            case 5: {
                body = quest.title;
                // A non-empty hint leads to a continue button (11095), and mode 6 then shows that
                // hint. Without a hint the button is the plain choose action (11026).
                if (!Util.isEmpty(quest.hintText)) {
                    labels.addElement(new Object[]{"Tiếp tục "});
                    tags.addElement(new Integer(11095));
                } else {
                    labels.addElement(new Object[]{"Chọn"});
                    tags.addElement(new Integer(11026));
                }
                break;
            }
            case 6: {
                body = quest.hintText;
                labels.addElement(new Object[]{"Chọn"});
                tags.addElement(new Integer(11026));
                break;
            }
            case 9: {
                body = quest.buildInfo(true);
                if (quest.isRepeatable()) {
                    String summary = Quest.describeTask((Quest)quest);
                    body = summary + quest.buildInfo(true);
                    labels.addElement(new Object[]{TextTable.getText(4)});
                    tags.addElement(new Integer(-1));
                    byte questState = ((Quest)quest).state;
                    confirmText = TextTable.getText(169);
                    // State 1 adds an extra button and changes the confirm label from text 169 to
                    // text 173.
                    if (questState == 1) {
                        labels.addElement(new Object[]{TextTable.getText(171)});
                        tags.addElement(new Integer(11026));
                        confirmText = TextTable.getText(173);
                    }
                    labels.addElement(new Object[]{TextTable.getText(29)});
                    tags.addElement(new Integer(11025));
                    labels.addElement(new Object[]{confirmText});
                    tags.addElement(new Integer(11030));
                } else {
                    labels.addElement(new Object[]{TextTable.getText(65)});
                    tags.addElement(new Integer(11024));
                    labels.addElement(new Object[]{TextTable.getText(29)});
                    tags.addElement(new Integer(11025));
                }
                break;
            }
            case 8: {
                body = quest.buildSummary(false);
                // A retry button with tag 1000 appears only when the quest has a positive npc
                // target.
                if (quest.npcTarget > 0) {
                    labels.addElement(new Object[]{"Tiếp tục khiêu chiến"});
                    tags.addElement(new Integer(1000));
                }
                labels.addElement(new Object[]{TextTable.getText(65)});
                tags.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTable.getText(29)});
                tags.addElement(new Integer(11025));
                break;
            }
            case 13: {
                title = GameUtil.fillPlaceholder("Mi đã hoàn thành nhiệm vụ <%U>", ColorText.colorize(quest.name, 16776960));
                body = title + "\nCó dùng tự động tìm đường không?";
                labels.addElement(new Object[]{TextTable.getText(65)});
                tags.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTable.getText(4)});
                tags.addElement(new Integer(-1));
                break;
            }
            // A non-empty note replaces the default accepted line. The objectives are appended
            // only when joinObjectives returns non-empty text.
            case 12: {
                title = quest.note;
                if (Util.isEmpty(title)) {
                    title = GameUtil.fillPlaceholder("Mi đã nhận nhiệm vụ <%U>", ColorText.colorize(quest.name, 16776960));
                }
                String objectiveText = Quest3.joinObjectives(quest.objectives);
                if (!Util.isEmpty(objectiveText)) {
                    title = title + "\n" + ColorText.colorize("Mục tiêu: ", 16776960) + objectiveText;
                }
                body = title + "\nCó dùng tự động tìm đường không?";
                labels.addElement(new Object[]{TextTable.getText(65)});
                tags.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTable.getText(4)});
                tags.addElement(new Integer(-1));
                break;
            }
            // Non-repeatable quests fall through with an empty body and no buttons.
            case 14: {
                if (quest.isRepeatable()) {
                    Quest timed = (Quest)quest;
                    String duration = "0 phút";
                    long expiryMillis = timed.expiry;
                    if (expiryMillis > 0) {
                        // Round up to whole minutes
                        int totalMinutes = (int)(expiryMillis / 60000L);
                        // Example: an expiry of 125000 ms gives 2 whole minutes with 5000 ms left
                        // over, so 3 minutes are shown. A non-positive expiry shows the fixed
                        // zero-minute text.
                        if (expiryMillis % 60000L != 0L) {
                            totalMinutes++;
                        }
                        duration = GameUtil.formatDuration(totalMinutes, true);
                    }
                    // The cost text is the currency name for levelReq followed by count.
                    String cost = MapItem.getCurrencyName(timed.levelReq) + timed.count;
                    body = GameUtil.fillPlaceholders("Còn %U mi mới có thể nhận lại nhiệm vụ khiêu chiến \nHoặc có thể trả /cFF0000%U/p lập tức cập nhật nhiệm vụ.", new String[]{duration, cost});
                    labels.addElement(new Object[]{TextTable.getText(4)});
                    tags.addElement(new Integer(-1));
                    labels.addElement(new Object[]{TextTable.getText(169)});
                    tags.addElement(new Integer(11030));
                }
                break;
            }
            case 10: {
                String outcome = quest.hintText + "\n";
                String objectiveProgress = Quest3.joinObjectives(quest.objectives);
                if (!Util.isEmpty(objectiveProgress)) {
                    outcome = outcome + ColorText.colorize("Xong：", 16776960) + objectiveProgress + "\n";
                }
                sb = new StringBuffer();
                sb.append(outcome);
                sb.append(quest.buildDetail(false, 0));
                body = sb.toString();
                labels.addElement(new Object[]{TextTable.getText(28)});
                tags.addElement(new Integer(11026));
                selectableItems = quest.selectableItems;
                break;
            }
        }
        MenuScreen.createScreenWithParent(quest.name, body, labels, tags, selectableItems, mode, paginator, parent);
    }

    /**
     * args[0] is the action code set by tryStartQuest, showOptions or addSubQuestOptions. Codes 3,
     * 4 and 5 use entry 0 of the matching one-element array that readFrom filled for types 3/8, 2
     * and 7.
     */
    public static void handleMenuChoice(Quest2 quest, Object[] args) {
        int actionCode = (Integer)args[0];
        switch (actionCode) {
            case 0: {
                MenuScreen.showText((String)args[1]);
                break;
            }
            case 1: {
                Quest3 subQuest = (Quest3)args[1];
                handleSubQuest(subQuest, quest);
                break;
            }
            case 2: {
                // Code 2 carries the group (0 items, 1 npcs, 2 targets, 3 collects) and an index
                // into that group's parallel arrays. Both were stored by addSubQuestOptions.
                byte typeCode = ((Integer)args[1]).byteValue();
                int index = (Integer)args[2];
                switch (typeCode) {
                    case 0: {
                        AccountManager.moveTo(quest.itemIds[index], quest.itemMapX[index], quest.itemMapY[index]);
                        break;
                    }
                    case 1: {
                        AccountManager.enterEncounter(quest.npcIds[index]);
                        break;
                    }
                    case 2: {
                        AccountManager.handleCommand(quest.targetIds[index], quest);
                        break;
                    }
                    case 3: {
                        AccountManager.selectSkill(quest.collectIds[index]);
                        break;
                    }
                }
                break;
            }
            case 3: {
                AccountManager.moveTo(quest.itemIds[0], quest.itemMapX[0], quest.itemMapY[0]);
                break;
            }
            case 4: {
                AccountManager.handleCommand(quest.targetIds[0], quest);
                break;
            }
            case 5: {
                AccountManager.selectSkill(quest.collectIds[0]);
                break;
            }
            case 6:
            case 8: {
                Player2 player = AccountManager.player;
                // Does nothing when there is no player or the player is special, so the menu stack
                // is kept.
                if (player == null || player.isSpecial()) {
                    return;
                }
                MenuScreen.clearStack();
                MenuScreen.openList(actionCode == 6 ? true : false);
                break;
            }
            case 7: {
                MenuScreen.clearStack();
                break;
            }
        }
    }

    /**
     * Lists the player's faction quests that are available for this object and scene, then the
     * fetched sub-quests the player neither holds nor has flagged, and for type 5 the group
     * entries. Status 0 entries are also gathered as highlighted. Types 1 and 4 show nothing.
     */
    private static void showOptions(Player2 player, Quest2 quest) {
        if (player == null || quest == null) {
            return;
        }
        if (quest.type == 1 || quest.type == 4) {
            return;
        }
        int sceneId = AccountManager.getSceneId();
        Vector<Object> labels = new Vector<>();
        Vector<Object> tags = new Vector<>();
        Vector<Object> highlighted = new Vector<>();
        Quest3 sub = null;
        Quest3[] quests1 = player.factionType;
        if (quests1 != null && quests1.length > 0) {
            for (int i = 0; i < quests1.length; ++i) {
                int status;
                sub = quests1[i];
                if (sub == null || !sub.isAvailableTo(quest, sceneId)) continue;
                status = sub.getStatus(player);
                labels.addElement(new Object[]{sub.name, new Integer(status)});
                Object[] option = new Object[]{new Integer(1), sub};
                tags.addElement(option);
                if (status != 0) continue;
                highlighted.addElement(option);
            }
        }
        Vector subList;
        if ((subList = quest.subQuests) != null && subList.size() > 0) {
            for (int i = 0; i < subList.size(); ++i) {
                int status;
                sub = (Quest3)subList.elementAt(i);
                if (sub == null || player.findQuest(sub.getId()) != null || Quest3.isFlagSet(player, sub.getId())) continue;
                status = sub.getStatus(player);
                boolean allow = true;
                // A sub-quest with status 3 is listed only when it has more than one requirement
                // and the first one has a non-zero kind and is already satisfied by the player.
                if (status == 3 && !(player != null && sub.requirements != null && sub.requirements.length > 1
                        && sub.requirements[0].getKind() != 0 && sub.requirements[0].isSatisfied(player))) {
                    allow = false;
                }
                if (!allow) continue;
                labels.addElement(new Object[]{sub.name, new Integer(status)});
                Object[] option = new Object[]{new Integer(1), sub};
                tags.addElement(option);
                if (status != 0) continue;
                highlighted.addElement(option);
            }
        }
        if (quest.type == 5) {
            addSubQuestOptions(player, quest, labels, tags);
        }
        // A single sub-quest option (code 1) runs at once without a menu. Otherwise, for type 0, a
        // single highlighted option runs at once. A single group entry (code 2) still gets a menu.
        if (labels.size() == 1 && tags.size() == 1) {
            Object[] onlyChoice = (Object[])tags.elementAt(0);
            if (onlyChoice != null) {
                int code = (Integer)onlyChoice[0];
                if (code == 1) {
                    handleMenuChoice(quest, onlyChoice);
                    return;
                }
            }
        } else if (highlighted.size() == 1 && quest.type == 0) {
            handleMenuChoice(quest, (Object[])highlighted.elementAt(0));
            return;
        }
        // The exit entry is added last, after the auto-choice checks, so it never counts as the
        // only option.
        labels.addElement(new Object[]{TextTable.getText(147)});
        tags.addElement(new Object[]{new Integer(7)});
        Paginator paginator = new Paginator(null);
        paginator.setFilter(player);
        paginator.setConfig(quest);
        String title = quest.name3;
        MenuScreen.createScreen(quest.name, title, labels, tags, null, (byte)1, paginator);
    }

    /**
     * Adds one option per group entry for which Quest3.isBlocked holds with that entry's two
     * values, tagged as code 2 with the group and index. The (byte) cast of the index is lossless
     * because a group holds at most 127 entries.
     */
    private static void addSubQuestOptions(Player2 player, Quest2 quest, Vector labels, Vector tags) {
        if (quest == null) {
            return;
        }
        if (quest.itemNames != null && quest.itemNames.length > 0) {
            for (int i = 0; i < quest.itemNames.length; ++i) {
                if (!Quest3.isBlocked(player, quest.itemCounts[i], quest.itemFlags[i])) continue;
                labels.addElement(new Object[]{quest.itemNames[i]});
                tags.addElement(new Object[]{new Integer(2), new Integer(0), new Integer((byte)i)});
            }
        }
        if (quest.npcNames != null && quest.npcNames.length > 0) {
            for (int i = 0; i < quest.npcNames.length; ++i) {
                if (!Quest3.isBlocked(player, quest.npcX[i], quest.npcY[i])) continue;
                labels.addElement(new Object[]{quest.npcNames[i]});
                tags.addElement(new Object[]{new Integer(2), new Integer(1), new Integer((byte)i)});
            }
        }
        if (quest.targetNames != null && quest.targetNames.length > 0) {
            for (int i = 0; i < quest.targetNames.length; ++i) {
                if (!Quest3.isBlocked(player, quest.targetX[i], quest.targetY[i])) continue;
                labels.addElement(new Object[]{quest.targetNames[i]});
                tags.addElement(new Object[]{new Integer(2), new Integer(2), new Integer((byte)i)});
            }
        }
        if (quest.collectNames != null && quest.collectNames.length > 0) {
            for (int i = 0; i < quest.collectNames.length; ++i) {
                if (!Quest3.isBlocked(player, quest.collectX[i], quest.collectY[i])) continue;
                labels.addElement(new Object[]{quest.collectNames[i]});
                tags.addElement(new Object[]{new Integer(2), new Integer(3), new Integer((byte)i)});
            }
        }
    }

    /**
     * Returns null for null or empty input and for any failure while parsing. Both streams are
     * closed in every case.
     */
    public static final Quest2[] parseQuests(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream reader = new DataInputStream(buffer);
        try {
            return Quest2.readQuests(reader);
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(buffer);
            Util.closeQuietly(reader);
        }
    }

    /**
     * Inclusive box test around the home cell. Example: cellX 10 and rangeX 2 accept columns 8 to
     * 12.
     */
    public final boolean isInRange(int cellX, int cellY) {
        return cellX >= this.cellX - this.rangeX && cellX <= this.cellX + this.rangeX && cellY >= this.cellY - this.rangeY && cellY <= this.cellY + this.rangeY;
    }

    /**
     * Resets the three tracking slots, the same as clearActiveQuests and clears.
     */
    public static void cinitclone() {
        firstActive = null;
        secondActive = null;
        thirdActive = null;
    }

    public static void clears() {
        firstActive = null;
        secondActive = null;
        thirdActive = null;
    }
}
