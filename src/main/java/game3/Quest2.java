/*
 * Turns a binary record list into interactive map objects, then drives their spawn state, idle
 * wandering and the dialogs shown when the player talks to one. parse and readAll decode the
 * records, and registerAll loads sprites and fills three static proximity slots that
 * isClearOfNearby tests. Availability and activity live in the statusFlags bits 1 and 2, which
 * updateWaypointSource, startCooldown, updateSprite and propagateMove switch on and off.
 * tryInteract may refresh the record from a server reply and load linked missions, then hands off
 * to showTaskChoices or an option list. Each menu entry carries an Object[] whose first Integer is
 * the code that runCallback later dispatches on.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Quest2 extends MapObject {
    public byte type;              // 任务类型
    public int tileX = 0;
    public int tileY = 0;
    private byte rangeX = 0;
    private byte rangeY = 0;
    /**
     * Holds two (id, flag) pairs: entries 0 and 2 come from shorts, entries 1 and 3 from bytes. It
     * is null unless statusFlags bit 8 was set when the record was read.
     */
    private short[] conditions;
    /**
     * Counted down once per updateSprite call. -1 and 0 both mean no countdown is running.
     */
    private short cooldown = -1;  // 刷新倒计时
    /**
     * Wall-clock millisecond time before which updateSprite starts no new wander step.
     */
    private long nextSpawnTime = 0;
    /**
     * Read only for type 1 records, as an unsigned byte (0..255). startCooldown scales it by 10
     * for the fast cooldown.
     */
    private short level;

    /**
     * The reqX, targetX, itemX, groupX and extraX arrays are parallel by index. Type 5 records
     * fill all five groups. Types 1, 2, 3/8 and 7 fill single-element arrays that runCallback
     * reads at index 0.
     */
    private String[] reqNames;
    private short[] targetIds;     // 跳转地点ID
    private byte[] targetSubs;
    private byte[] targetFlags;
    private short[] reqIds;
    private byte[] reqFlags;

    private String[] itemNames;
    public short[] itemIds;        // 跳转地图ID
    private short[] itemCounts;
    private byte[] itemFlags;

    private String[] groupNames;
    private short[] groupIds;
    private short[] groupCounts;
    private byte[] groupFlags;

    private String[] extraNames;
    private short[] extraIds;      // 技能 ID
    private short[] extraCounts;
    private byte[] extraFlags;

    private String label3;
    public Border icon;
    private String npcName;
    public String details;

    /**
     * Up to three available, tracked objects, filled in order by registerNearby and emptied by
     * resetNearby, cinitclone and clears.
     */
    private static Quest2 nearbyA;
    private static Quest2 nearbyB;
    private static Quest2 nearbyC;
    public byte rank;

    /**
     * Mission instances that tryInteract loaded from the server for this object. It stays null
     * until then.
     */
    private Vector linkedTasks;

    static {
        Static.regClass(16);
        Quest2.cinitclone();
    }

    /**
     * The constructor leaves linkedTasks unset; tryInteract fills it when the player interacts
     * with a type 0 or 5 object.
     */
    public Quest2() {
        super((byte) 1);
        linkedTasks = null;
    }

    /**
     * Field order here is the wire format, so a change on either side shifts every later field.
     * Any read failure, such as running out of bytes, drops the whole record and returns null.
     * tileX and tileY come from signed bytes, so home cells lie in -128..127.
     */
    private static Quest2 read(DataInputStream input) {
        Quest2 obj = null;
        try {
            obj = new Quest2();
            obj.setKind2(input.readByte());
            obj.objectId = input.readByte();
            obj.rank = input.readByte();
            obj.type = input.readByte();
            obj.spriteCode = input.readShort();
            input.readShort(); // 忽略字段
            obj.name = input.readUTF();
            obj.label3 = input.readUTF();
            obj.details = input.readUTF();
            // Only the low 8 status bits come from the stream. Bits 0x400 and 0x800 are added
            // later by readAll.
            obj.statusFlags = MathUtil.unsignedByte(input.readByte());
            obj.setAiMode(input.readByte());
            byte tileX = input.readByte();
            byte tileY = input.readByte();
            obj.setCellPosition(tileX, tileY);
            obj.rangeX = input.readByte();
            obj.rangeY = input.readByte();

            // 可选的条件区域
            if ((obj.statusFlags & 8) != 0) {
                obj.conditions = new short[4];
                obj.conditions[0] = input.readShort();
                // The flag halves are bytes widened to short; updateWaypointSource narrows them
                // back with a byte cast.
                obj.conditions[1] = input.readByte();
                obj.conditions[2] = input.readShort();
                obj.conditions[3] = input.readByte();
            }

            // 根据任务类型解析各区块
            switch (obj.type) {
                case 1:
                    obj.itemIds = new short[1];
                    obj.itemIds[0] = input.readShort();
                    obj.level = MathUtil.unsignedByte(input.readByte());
                    break;

                case 2:
                    obj.npcName = input.readUTF();
                    obj.groupIds = new short[1];
                    obj.groupIds[0] = input.readShort();
                    break;

                case 3:case 8:
                    obj.npcName = input.readUTF();
                    obj.targetIds = new short[1];
                    obj.targetIds[0] = input.readShort();
                    obj.targetSubs = new byte[1];
                    obj.targetSubs[0] = input.readByte();
                    obj.targetFlags = new byte[1];
                    obj.targetFlags[0] = input.readByte();
                    break;

                case 5:
                    byte count;
                    // Counts are signed bytes, so a count of 0 or below (any stored value over
                    // 127) skips the group, and its arrays stay null.
                    if ((count = input.readByte()) > 0) {
                        obj.reqNames = new String[count];
                        obj.targetIds = new short[count];
                        obj.targetSubs = new byte[count];
                        obj.targetFlags = new byte[count];
                        obj.reqIds = new short[count];
                        obj.reqFlags = new byte[count];

                        for (int i = 0; i < count; i++) {
                            obj.reqNames[i] = input.readUTF();
                            obj.targetIds[i] = input.readShort();
                            obj.targetSubs[i] = input.readByte();
                            obj.targetFlags[i] = input.readByte();
                            obj.reqIds[i] = input.readShort();
                            obj.reqFlags[i] = input.readByte();
                        }
                    }

                    if ((count = input.readByte()) > 0) {
                        obj.itemNames = new String[count];
                        obj.itemIds = new short[count];
                        obj.itemCounts = new short[count];
                        obj.itemFlags = new byte[count];

                        for (int i = 0; i < count; i++) {
                            obj.itemNames[i] = input.readUTF();
                            obj.itemIds[i] = input.readShort();
                            obj.itemCounts[i] = input.readShort();
                            obj.itemFlags[i] = input.readByte();
                        }
                    }

                    if ((count = input.readByte()) > 0) {
                        obj.groupNames = new String[count];
                        obj.groupIds = new short[count];
                        obj.groupCounts = new short[count];
                        obj.groupFlags = new byte[count];

                        for (int i = 0; i < count; i++) {
                            obj.groupNames[i] = input.readUTF();
                            obj.groupIds[i] = input.readShort();
                            obj.groupCounts[i] = input.readShort();
                            obj.groupFlags[i] = input.readByte();
                        }
                    }

                    if ((count = input.readByte()) > 0) {
                        obj.extraNames = new String[count];
                        obj.extraIds = new short[count];
                        obj.extraCounts = new short[count];
                        obj.extraFlags = new byte[count];

                        for (int i = 0; i < count; i++) {
                            obj.extraNames[i] = input.readUTF();
                            obj.extraIds[i] = input.readShort();
                            obj.extraCounts[i] = input.readShort();
                            obj.extraFlags[i] = input.readByte();
                        }
                    }
                    break;

                case 7:
                    obj.npcName = input.readUTF();
                    obj.extraIds = new short[1];
                    obj.extraIds[0] = input.readShort();
                    break;

                case 9:
                    obj.npcName = input.readUTF();
                    break;
            }

            // The home cell is saved once here. updateSprite and isInRange measure wander ranges
            // from it, not from the current position.
            obj.tileX = tileX;
            obj.tileY = tileY;
        } catch (Exception ex) {
            obj = null;
        }

        return obj;
    }

    /**
     * Returns the variant that setKind2 stored. registerAll treats variant 3 as the trigger for a
     * hint.
     */
    public final int resetWaypoints() {
        return variant;
    }

    public final void setKind2(byte b) {
        // Values outside 0..4 collapse to 0. For example, 7 or -1 become 0, and 3 stays 3.
        if (b < 0 || b > 4) {
            this.variant = 0;
        } else {
            this.variant = b;
        }
    }

    /**
     * Each condition pair fires at most once, because state flag 1024 or 2048 is set when it
     * passes. A zero or negative id disables that pair. The first pair makes the object appear;
     * the second hides it and cancels any pending cooldown. When both pass in one call the second
     * wins, because it runs after the first.
     */
    public final void updateWaypointSource() {
        if (conditions == null) {
            return;
        }

        if (!hasStateFlag(1024) && conditions[0] > 0) {
            boolean blocked = Mission.shouldBlock(ActionDispatcher2.player, conditions[0], (byte) conditions[1]);
            if (blocked) {
                setStateFlag(true, 1024);
                setAvailable(true);
                setActive(true);
            }
        }

        if (!hasStateFlag(2048) && conditions[2] > 0) {
            boolean blocked = Mission.shouldBlock(ActionDispatcher2.player, conditions[2], (byte) conditions[3]);
            if (blocked) {
                setStateFlag(true, 2048);
                setAvailable(false);
                setActive(false);
                cooldown = -1;
            }
        }
    }

    /**
     * Undoes updateWaypointSource: clears both state flags and restores available and active from
     * the load-time snapshot that readAll stored in statusFlags bits 0x400 and 0x800.
     */
    public final void propagateMove() {
        setStateFlag(false, 1024);
        setStateFlag(false, 2048);
        setAvailable((statusFlags & 0x400) != 0);
        setActive((statusFlags & 0x800) != 0);
        cooldown = -1;
    }

    /**
     * Linear search by quest id. It returns the first match, or null when no missions are loaded
     * or none match.
     */
    public final Mission findQuest(short id) {
        if (linkedTasks == null) {
            return null;
        }

        for (int i = 0; i < linkedTasks.size(); i++) {
            Mission task;
            if ((task = (Mission) linkedTasks.elementAt(i)) != null && task.getQuestId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Only ids that pass isHighId, on an object without a loaded sprite, can trigger. An
     * unavailable object with conditions still triggers only when it is type 1 and only the first
     * condition pair has fired. Success marks the object with state flag 65536.
     */
    public final boolean canTrigger(int id) {
        if (!ResourceCache.isHighId(id)) {
            return false;
        } else if (sprite != null) {
            return false;
        } else if (conditions != null && !isAvailable()) {
            if (type != 1) {
                return false;
            } else if (!hasStateFlag(1024) || hasStateFlag(2048)) {
                return false;
            }
        }

        setStateFlag(true, 65536);
        return true;
    }

    /**
     * Does nothing on an unavailable object, so repeated calls cannot restart the timer. Fast mode
     * uses level*10 ticks, e.g. level 12 gives 120 ticks. Level 0 gives 0, which updateSprite does
     * not count down, so the object stays hidden until another call shows it.
     */
    public final void startCooldown(boolean fast) {
        if (isAvailable()) {
            setAvailable(false);
            setActive(false);
            if (fast)
                cooldown = (short) (level * 10);
            else
                cooldown = 150;
        }
    }

    /**
     * While a cooldown runs, the base sprite update and wandering are both skipped. The tick that
     * reaches 0 makes the object available and active again.
     */
    public final void updateSprite() {
        if (cooldown > 0) {
            --cooldown;
            if (cooldown <= 0) {
                setAvailable(true);
                setActive(true);
            }
            return;
        } else {
            super.updateSprite();
        }

        // A new wander step starts only when no effect is queued and the random delay has passed,
        // so steps never overlap.
        if (effects.isEmpty() && System.currentTimeMillis() > nextSpawnTime) {
            // Tests a 36x50 pixel box around the object, shifted by the camera, against the
            // viewport. Off-screen objects stay still.
            boolean onScreen = MathUtil.overlaps(pixelX + TileMap.cameraX - 6, pixelY + TileMap.cameraY + 24 - 50, 36, 50, 0,
                    0, TileMap.viewWidth, TileMap.viewHeight);

            if (onScreen) {
                if (isAvailable() && isActive() && type != 8) {
                    // A zero or negative range in either axis turns wandering off for this object.
                    if (rangeX <= 0 || rangeY <= 0) {
                        return;
                    }

                    TileMap mapData;
                    if ((mapData = ActionDispatcher2.currentDialog) != null) {
                        // nextSpawnTime moves on before a cell is searched, so a failed search
                        // still waits for the next delay.
                        int delay = MathUtil.randomRange(2, 5);
                        nextSpawnTime = System.currentTimeMillis() + delay * 1000;
                        int typeValue = MathUtil.randomRange(0, 7);
                        // Pixel positions map to 24-pixel cells, e.g. pixelX 100 and pixelY 50
                        // give cell (4, 2).
                        int cellX = pixelX / 24;
                        int cellY = pixelY / 24;

                        // 从随机方向开始，找一个在活动范围内可行走的相邻格子
                        for (int i = 0; i < 7; ++i) {
                            // Directions advance before each try, so a random start of 3 tries 4,
                            // 5, 6, 7, 0, 1, 2. The start direction itself is not tried in that
                            // pass.
                            if ((typeValue = (typeValue + 1) % 8) == 8) {
                                break;
                            }

                            int loc = PathController.stepPoint(cellX, cellY, typeValue);
                            int locX = MathUtil.unpackX(loc);
                            int locY = MathUtil.unpackY(loc);
                            // The neighbour must be inside the map, walkable, and within
                            // rangeX/rangeY of the home cell. For example, home (10, 5) with range
                            // (2, 1) allows x 8..12 and y 4..6.
                            if (locX >= 0 && locX < mapData.width && locY >= 0 && locY < mapData.height
                                    && mapData.isWalkable(locX, locY) && Math.abs(locX - tileX) <= rangeX
                                    && Math.abs(locY - tileY) <= rangeY) {
                                // Queues one slide step of 2 in the chosen direction and stops.
                                // Because effects is no longer empty, the next wander waits until
                                // the step is consumed.
                                Action effect = Action.createSlide(objectId, (byte) typeValue, (byte) 2,
                                        getType());
                                effects.addElement(effect);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * statusFlags bit 0x80. registerAll uses it for the hint check, and clearDone clears it.
     */
    public final boolean isPlaceable() {
        return (statusFlags & 0x80) != 0;
    }

    public final void clearDone() {
        // -129 is the mask with only bit 0x80 clear.
        statusFlags &= -129;
    }

    public final boolean isActive() {
        return (statusFlags & 2) != 0;
    }

    /**
     * -3 is the mask with only bit 2 clear.
     */
    private void setActive(boolean b) {
        if (b) statusFlags |= 2;
        else
            statusFlags &= -3;
    }

    /**
     * Bit 1 of statusFlags. The loaded sprite, if any, is shown or hidden to match, so visibility
     * follows availability.
     */
    public final void setAvailable(boolean b) {
        if (b) statusFlags |= 1;
        else
            statusFlags &= -2;

        if (sprite != null) {
            sprite.setVisible(b);
        }
    }

    public final boolean isAvailable() {
        return (statusFlags & 1) != 0;
    }

    public final boolean isPaused() {
        return (statusFlags & 32) != 0;
    }

    /**
     * Must run before a fresh registerNearby pass, or slots from the last map remain and new
     * objects find them full.
     */
    public static void resetNearby() {
        nearbyA = null;
        nearbyB = null;
        nearbyC = null;
    }

    private boolean isTracked() {
        return (statusFlags & 64) != 0;
    }

    /**
     * Only available and tracked (bit 64) objects take a slot. Once all three slots are filled,
     * later objects are silently skipped.
     */
    public final void registerNearby() {
        if (!isAvailable()) {
            return;
        } else if (!isTracked()) {
            return;
        }

        if (nearbyA == null) {
            nearbyA = this;
        } else if (nearbyB == null) {
            nearbyB = this;
        } else if (nearbyC == null) {
            nearbyC = this;
        }
    }

    /**
     * A null player counts as not clear. Otherwise the player is clear only when no filled slot is
     * within reach.
     */
    public static boolean isClearOfNearby(MapObject player) {
        if (player == null) {
            return false;
        } else if (isNear(nearbyA, player)) {
            return false;
        } else if (isNear(nearbyB, player)) {
            return false;
        } else {
            return !isNear(nearbyC, player);
        }
    }

    /**
     * Slot objects are checked again for availability here, because they may have been hidden
     * since registration. Near means within 72 pixels (three 24-pixel cells) on both axes. For
     * example, dx 70 and dy 10 counts as near, and dx 73 does not.
     */
    private static boolean isNear(Quest2 nearby, MapObject player) {
        if (nearby == null) {
            return false;
        } else if (!nearby.isAvailable()) {
            return false;
        } else if (!nearby.isTracked()) {
            return false;
        } else {
            int deltaX = Math.abs(nearby.pixelX - player.pixelX);
            int deltaY = Math.abs(nearby.pixelY - player.pixelY);
            return (deltaX <= 72 && deltaY <= 72);
        }
    }

    /**
     * Resets the slots and global flag 65536 before walking the array. The walk stops at the first
     * null entry, so later objects get no sprite and no slot.
     */
    public static void registerAll(Quest2[] objects) {
        resetNearby();

        if (objects == null) {
            return;
        }

        ActionDispatcher2.setFlags(false, 65536);

        for (Quest2 obj : objects) {
            if ((obj) == null) {
                break;
            }

            // Ids that pass isHighId get no sprite here; canTrigger accepts only those sprite-less
            // objects.
            if (obj.spriteCode > 0 && !ResourceCache.isHighId(obj.spriteCode)) {
                obj.sprite = Sprite.load(obj.spriteCode, false);
                if (obj.sprite != null) {
                    obj.sprite.setVisible(obj.isAvailable());
                }

                obj.updateSpriteFlag(false);
            }

            obj.registerNearby();
            // Any one non-type-1, placeable, variant 3 object is enough to start hint 1 and set
            // global flag 65536 again.
            if (obj.type != 1 && obj.isPlaceable() && obj.variant == 3) {
                ActionDispatcher2.startHint(1);
                ActionDispatcher2.setFlags(true, 65536);
            }
        }
    }

    /**
     * The record count is an unsigned byte, so at most 255 objects are read. An exception stops
     * the whole list, and parse returns null for it.
     */
    private static Quest2[] readAll(DataInputStream input) throws IOException {
        short count = MathUtil.unsignedByte(input.readByte());
        Quest2[] parsed = new Quest2[count];

        for (int i = 0; i < count; ++i) {
            Quest2 obj = read(input);
            obj.details = Mission.localize(obj.details);
            obj.label3 = Mission.localize(obj.label3);
            // Snapshots the loaded available and active bits into bits 0x400 and 0x800, which
            // propagateMove restores later.
            if (obj.isAvailable()) {
                obj.statusFlags |= 1024;
            } else {
                obj.statusFlags &= -1025;
            }

            if (obj.isActive()) {
                obj.statusFlags |= 2048;
            } else {
                obj.statusFlags &= -2049;
            }

            // Non-empty label3 text becomes a Border one third of the canvas wide, and state flag
            // 8 marks that the object has one. Type 1 objects never get one.
            if (!MathUtil.isEmpty(obj.label3) && obj.type != 1) {
                obj.icon = new Border(obj.label3, GameCanvas.width / 3, 1, 1, true);
                obj.setStateFlag(true, 8);
            }

            // Applies any condition that is already true at load time, before the object is first
            // shown.
            obj.updateWaypointSource();
            parsed[i] = obj;
        }
        return parsed;
    }

    /**
     * Null, empty or malformed data all give null. Both streams are closed whether or not reading
     * succeeded.
     */
    public static final Quest2[] parse(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);

        Quest2[] elems;
        try {
            elems = readAll(input);
        } catch (Exception ex) {
            elems = null;
        } finally {
            MathUtil.closeQuietly(byteStream);
            MathUtil.closeQuietly(input);
        }

        return elems;
    }

    /**
     * Returns false only for a null or inactive target or a missing player; every other path
     * returns true, with or without a dialog.
     */
    public static boolean tryInteract(Quest2 target) {
        if (target == null) {
            return false;
        } else if (!target.isActive()) {
            return false;
        }

        Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return false;
        }

        player.setSpecial(false);

        // State flag 4096 limits the server refresh below to the first interaction with each
        // object.
        if (target != null && !target.hasStateFlag(4096)) {
            target.setStateFlag(true, 4096);

            if (GameData.isIdRange20000(ActionDispatcher2.getSceneId())) {
                int typeId;
                // Only object ids 1..13 in scenes that pass isIdRange20000 are refreshed. The id
                // goes out as a one-byte request, and the reply is parsed with the same format as
                // map data.
                if ((typeId = target.objectId) >= 1 && typeId <= 13) {
                    Packet request = PacketFactory.newRawRequest(new byte[]{(byte) typeId});
                    Quest2[] loaded;
                    if (!PacketFactory.sendSimple(request)) {
                        loaded = null;
                    } else {
                        Packet response;
                        if ((response = PacketFactory.getCurrentRequest()) == null) {
                            loaded = null;
                        } else {
                            loaded = parse(response.readBytes());
                        }
                    }

                    if (loaded != null && loaded.length > 0) {
                        // Only content fields are copied from the reply; position, sprite, name,
                        // labels and status bits stay as they were. Arrays are taken by reference,
                        // not copied.
                        Quest2 source = loaded[0];
                        if (source != null) {
                            target.conditions = source.conditions;
                            target.level = source.level;
                            target.reqNames = source.reqNames;
                            target.targetIds = source.targetIds;
                            target.targetSubs = source.targetSubs;
                            target.targetFlags = source.targetFlags;
                            target.reqIds = source.reqIds;
                            target.reqFlags = source.reqFlags;
                            target.itemNames = source.itemNames;
                            target.itemIds = source.itemIds;
                            target.itemCounts = source.itemCounts;
                            target.itemFlags = source.itemFlags;
                            target.groupNames = source.groupNames;
                            target.groupIds = source.groupIds;
                            target.groupCounts = source.groupCounts;
                            target.groupFlags = source.groupFlags;
                            target.extraNames = source.extraNames;
                            target.extraIds = source.extraIds;
                            target.extraCounts = source.extraCounts;
                            target.extraFlags = source.extraFlags;
                            target.rank = source.rank;
                            target.type = source.type;
                            target.details = source.details;
                            target.npcName = source.npcName;
                        }
                    }
                }
            }
        }

        if (target.type == 0 || target.type == 5) {
            // Linked missions load once per object through state flag 4, unless statusFlags bit 16
            // forces a reload on every interaction.
            if ((target.statusFlags & 16) != 0 || !target.hasStateFlag(4)) {
                Quest2 selectedQuest = target;
                if (selectedQuest != null) {
                    ActionDispatcher2.cursor = selectedQuest.objectId;
                    Packet cursor2;
                    if (PacketFactory.sendSimple(PacketFactory.newIdRequest((short) selectedQuest.objectId))
                            && (cursor2 = PacketFactory.getCurrentRequest()) != null) {
                        // The reply holds a count byte, then one mission blob per entry, then
                        // entries, objects and relations. readRelations runs only when readObjects
                        // returns true.
                        byte count = cursor2.readByte();
                        Vector tasks = new Vector();

                        for (int i = 0; i < count; ++i) {
                            tasks.addElement(Mission.parse(cursor2.readBytes()));
                        }

                        selectedQuest.linkedTasks = tasks;
                        PacketFactory.readEntries(cursor2);
                        if (PacketFactory.readObjects(cursor2)) {
                            PacketFactory.readRelations(cursor2);
                        }
                    }
                }

                target.setStateFlag(true, 4);
            }
        }

        // Missions that are available take priority over the object's own service menu.
        if (Mission.hasAvailableQuest(player, target)) {
            showTaskChoices(player, target);
            return true;
        }

        boolean handled = false;
        Quest2 selectedQuest = target;
        Player4 questPlayer = player;

        if (selectedQuest != null) {
            Vector labels = new Vector();
            Vector actions = new Vector();
            int actionCode = -1;

            // Maps the object type to the runCallback code: 3 and 8 give 3, 2 gives 4, 7 gives 5
            // and 9 gives 6. Any other type leaves -1, and no menu is shown.
            if (selectedQuest.type != 3 && selectedQuest.type != 8) {
                if (selectedQuest.type == 7) {
                    actionCode = 5;
                } else if (selectedQuest.type == 2) {
                    actionCode = 4;
                } else if (selectedQuest.type == 9) {
                    actionCode = 6;
                }
            } else {
                actionCode = 3;
            }

            if (actionCode >= 0) {
                labels.addElement(new Object[]{selectedQuest.npcName});
                actions.addElement(new Object[]{new Integer(actionCode), selectedQuest});
                // Type 9 adds a second sale entry with code 8; runCallback opens the sale screen
                // with false for it, and with true for code 6.
                if (selectedQuest.type == 9) {
                    labels.addElement(new Object[]{selectedQuest.npcName + "(" + "Bản cũ" + ")"});
                    actions.addElement(new Object[]{new Integer(8), selectedQuest});
                }

                // Code 7 is the closing entry; runCallback closes every screen for it.
                labels.addElement(new Object[]{TextTables.getText(147)});
                actions.addElement(new Object[]{new Integer(7)});

                PageBrowser browser;
                (browser = new PageBrowser(null)).setDataSource(questPlayer);
                browser.setHolder(selectedQuest);
                String details = selectedQuest.details;
                Screen.showOptionList(selectedQuest.name, details, labels, actions, null, (byte) 1, browser);
                handled = true;
            }
        }

        if (handled) {
            return true;
        } else if (!(target.details != null || target.linkedTasks != null && target.linkedTasks.size() > 0)) {
            return true;
        } else {
            showTaskChoices(player, target);
            return true;
        }
    }

    /**
     * Chooses the dialog type. A mission the player already has gives 10 when its goals are met
     * and it can be handed in here, and 8 otherwise. A new mission whose requirements are met
     * gives 4 if secret, else 5 if visible, else 7. A new mission with unmet requirements gives an
     * error window.
     */
    public static void handleTaskAction(Mission mission, Quest2 quest) {
        Player4 player;
        if ((player = ActionDispatcher2.player) == null || mission == null || quest == null) {
            return;
        }

        if (player.getQuest(mission.getQuestId()) != null) {
            if (mission.meetsGoals(player) && mission.canAccept(quest, ActionDispatcher2.getSceneId())) {
                openTaskDialog(player, mission, quest, (byte) 10);
            } else {
                openTaskDialog(player, mission, quest, (byte) 8);
            }
        } else if (mission.meetsRequirements(player)) {
            byte dialogType = 7;
            if (mission.isSecret()) {
                dialogType = 4;
            } else if (mission.isVisible()) {
                dialogType = 5;
            }

            openTaskDialog(player, mission, quest, dialogType);
        } else {
            Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Nhiệm vụ <%U> chưa đạt điều kiện nhận.", ColorText.colorize(mission.title, 16776960))
                    + "\n" + mission.objective);
        }
    }

    /**
     * Shows a notice with one button (action 11083). The label is text 4 when state flag 1 is set,
     * otherwise text 67.
     */
    public static void showNotice(MailMessage notice) {
        PageBrowser browser;
        (browser = new PageBrowser(null)).setRenderer(notice);
        Vector labels = new Vector();
        Vector actions = new Vector();
        String label = TextTables.getText(67);
        if (notice.hasStateFlag(1)) {
            label = TextTables.getText(4);
        }

        labels.addElement(new Object[]{label});
        actions.addElement(new Integer(11083));
        Screen.showOptionList(notice.title, notice.describe(), labels, actions, notice.items, (byte) 11, browser);
    }

    public static void openTaskDialog(Player4 player, Mission mission, Quest2 quest, byte dialogType) {
        openTaskDialog(player, mission, quest, dialogType, null);
    }

    /**
     * dialogType picks both the content and the buttons, and is also passed to the screen. A type
     * with no case here, such as 11, shows empty content and no buttons. Every button's action is
     * an Integer code, and the mission is the browser listener.
     */
    public static void openTaskDialog(Player4 player, Mission mission, Quest2 quest, byte dialogType, Screen parent) {
        PageBrowser browser;
        (browser = new PageBrowser(null)).setDataSource(player);
        browser.setListener(mission);
        browser.setHolder(quest);
        String content = "";
        Vector labels = new Vector();
        Vector actions = new Vector();
        Item3[] extraButtons = null;

        switch (dialogType) {
            case 3:
                content = mission.briefing
                        + "\n"
                        + "\n"
                        + ScreenUtil.fillPlaceholder("Thời gian nhiệm vụ: %U", ColorText.colorize(
                                ScreenUtil.formatDuration(mission.contribution, false), 65280));
                labels.addElement(new Object[]{TextTables.getText(27)});
                actions.addElement(new Integer(11094));
                break;
            case 4:
                String text = mission.briefing + "\n" + "\n";
                // The deposit part needs a secret mission and at least three amounts. Each
                // positive amount is shown with currency names 11, 12 and 13 in order, so amounts
                // {500, 0, 2} list only the first and third.
                if (mission.isSecret() && mission.deadline != null && mission.deadline.length >= 3) {
                    StringBuffer detail = new StringBuffer();
                    detail.append(ColorText.colorize("Tiền cọc nhiệm vụ：", 16776960));
                    detail.append("\n");
                    if (mission.deadline[0] > 0) {
                        detail.append(mission.deadline[0] + MapObject.getCurrencyName(11));
                    }

                    if (mission.deadline[1] > 0) {
                        detail.append(mission.deadline[1] + MapObject.getCurrencyName(12));
                    }

                    if (mission.deadline[2] > 0) {
                        detail.append(mission.deadline[2] + MapObject.getCurrencyName(13));
                    }

                    detail.append("\n");
                    text = text + detail.toString();
                }

                content = text + mission.getRewardText(true, 0);

                labels.addElement(new Object[]{"Giao tiền cọc làm nhiệm vụ "});
                actions.addElement(new Integer(11023));
                break;
            case 5:
                content = mission.briefing;
                if (!MathUtil.isEmpty(mission.extraText)) {
                    labels.addElement(new Object[]{"Tiếp tục "});
                    actions.addElement(new Integer(11095));
                } else {
                    labels.addElement(new Object[]{"Chọn"});
                    actions.addElement(new Integer(11026));

                }
                break;
            case 6:
                content = mission.extraText;
                labels.addElement(new Object[]{"Chọn"});
                actions.addElement(new Integer(11026));
                break;
            case 7:
                content = mission.getDetailText(false);
                if (mission.isRepeatable()) {
                    String summary = Quest.formatSummary((Quest) mission);
                    content = summary + mission.getDetailText(false);
                }

                labels.addElement(new Object[]{TextTables.getText(27)});
                actions.addElement(new Integer(11023));
                break;
            case 8:
                content = mission.getSummaryText(false);

                // The extra button with code 1000 appears only when the mission has a positive
                // actionId.
                if (mission.actionId > 0) {
                    labels.addElement(new Object[]{"Tiếp tục khiêu chiến"});
                    actions.addElement(new Integer(1000));
                }

                labels.addElement(new Object[]{TextTables.getText(65)});
                actions.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTables.getText(29)});
                actions.addElement(new Integer(11025));
                break;
            case 9:
                content = mission.getDetailText(true);

                if (mission.isRepeatable()) {
                    String detail = Quest.formatSummary((Quest) mission);
                    content = detail + mission.getDetailText(true);

                    labels.addElement(new Object[]{TextTables.getText(4)});
                    actions.addElement(new Integer(-1));

                    int actionCode = 11030;
                    // The last button always uses code 11030. State 1 adds an 11026 button and
                    // changes the last label from text 169 to text 173.
                    byte questState = ((Quest) mission).state;

                    detail = TextTables.getText(169);
                    if (questState == 1) {
                        labels.addElement(new Object[]{TextTables.getText(171)});
                        actions.addElement(new Integer(11026));
                        detail = TextTables.getText(173);
                    }

                    labels.addElement(new Object[]{TextTables.getText(29)});
                    actions.addElement(new Integer(11025));
                    labels.addElement(new Object[]{detail});
                    actions.addElement(new Integer(actionCode));
                } else {
                    labels.addElement(new Object[]{TextTables.getText(65)});
                    actions.addElement(new Integer(11024));
                    labels.addElement(new Object[]{TextTables.getText(29)});
                    actions.addElement(new Integer(11025));
                }
                break;
            case 10:
                StringBuffer detailBuilder = new StringBuffer();
                detailBuilder.append(mission.extraText + "\n");

                String goals;
                if (!MathUtil.isEmpty(goals = Mission.describeGoals(mission.goals))) {
                    detailBuilder.append(ColorText.colorize("Xong：", 16776960) + goals);
                    detailBuilder.append("\n");
                }

                detailBuilder.append(mission.getRewardText(false, 0));
                content = detailBuilder.toString();
                labels.addElement(new Object[]{TextTables.getText(28)});
                actions.addElement(new Integer(11026));
                // Only this case adds selectable item buttons, taken from the mission's
                // selectableItems.
                extraButtons = mission.selectableItems;
                break;
            case 12:
                String summary;
                if (MathUtil.isEmpty(summary = mission.description)) {
                    summary = ScreenUtil.fillPlaceholder("Mi đã nhận nhiệm vụ <%U>", ColorText.colorize(mission.title, 16776960));
                }

                String goals2;
                if (!MathUtil.isEmpty(goals2 = Mission.describeGoals(mission.goals))) {
                    summary += "\n" + ColorText.colorize("Mục tiêu: ", 16776960) + goals2;
                }

                content = summary + "\nCó dùng tự động tìm đường không?";

                labels.addElement(new Object[]{TextTables.getText(65)});
                actions.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTables.getText(4)});
                actions.addElement(new Integer(-1));
                break;
            case 13:
                String message = ScreenUtil.fillPlaceholder("Mi đã hoàn thành nhiệm vụ <%U>", ColorText.colorize(mission.title, 16776960));

                content = message + "\nCó dùng tự động tìm đường không?";
                labels.addElement(new Object[]{TextTables.getText(65)});
                actions.addElement(new Integer(11024));
                labels.addElement(new Object[]{TextTables.getText(4)});
                actions.addElement(new Integer(-1));
                break;
            // Non-repeatable missions get empty content and no buttons here.
            case 14:
                if (mission.isRepeatable()) {
                    Quest challenge = (Quest) mission;
                    String timeLeft = "0 phút";
                    long expire;
                    if ((expire = challenge.expireTime) > 0) {
                        // 剩余毫秒向上取整为分钟
                        int minutes = (int) (expire / 60000);
                        if (expire % 60000 != 0) {
                            ++minutes;
                        }

                        timeLeft = ScreenUtil.formatDuration(minutes, true);
                    }

                    String dialogText = ScreenUtil.formatArgs(
                            "Còn %U mi mới có thể nhận lại nhiệm vụ khiêu chiến \nHoặc có thể trả /cFF0000%U/p lập tức cập nhật nhiệm vụ.",
                            new String[]{timeLeft, MapObject.getCurrencyName(challenge.level) + challenge.count});

                    content = dialogText;
                    labels.addElement(new Object[]{TextTables.getText(4)});
                    actions.addElement(new Integer(-1));
                    labels.addElement(new Object[]{TextTables.getText(169)});
                    actions.addElement(new Integer(11030));
                }
                break;
        }

        Screen.showOptionListWithParent(mission.title, content, labels, actions, extraButtons, dialogType, browser, parent);
    }

    /**
     * params[0] holds the action code built by the menus; codes 1 and 2 read further entries from
     * params. Code 2 indexes the parallel arrays chosen by the subtask value, and codes 3 to 5 use
     * index 0 of the single-element arrays that read fills for that type.
     */
    public static void runCallback(Quest2 quest, Object[] params) {
        int actionType;
        switch (actionType = (Integer) params[0]) {
            case 0:
                Screen.createErrorWindow((String) params[1]);
                break;
            case 1:
                Mission mission;
                handleTaskAction(mission = (Mission) params[1], quest);
                break;
            case 2:
                byte subtask = ((Integer) params[1]).byteValue();
                byte index = ((Integer) params[2]).byteValue();
                switch (subtask) {
                    case 0:
                        ActionDispatcher2.moveTo(quest.targetIds[index], quest.targetSubs[index], quest.targetFlags[index]);
                        break;
                    case 1:
                        ActionDispatcher2.enterMap(quest.itemIds[index]);
                        break;
                    case 2:
                        ActionDispatcher2.handleMenuAction(quest.groupIds[index], quest);
                        break;
                    case 3:
                        ActionDispatcher2.useSkill(quest.extraIds[index]);
                }
                break;
            case 3:
                ActionDispatcher2.moveTo(quest.targetIds[0], quest.targetSubs[0], quest.targetFlags[0]);
                break;
            case 4:
                ActionDispatcher2.handleMenuAction(quest.groupIds[0], quest);
                break;
            case 5:
                ActionDispatcher2.useSkill(quest.extraIds[0]);
                break;
            case 6:
            case 8:
                MapObject player;
                // The sale screen is not opened when there is no player or the player is in
                // special mode.
                if ((player = ActionDispatcher2.player) == null || player.isSpecial()) {
                    break;
                }

                Screen.closeAll();
                Screen.openSaleScreen(actionType == 6);
                break;
            case 7:
                Screen.closeAll();
        }

    }

    /**
     * Types 1 and 4 show no mission list. Entries are missions the player holds that can be handed
     * in here, then linked missions not yet taken and not flagged, and for type 5 the requirement
     * shortcuts. Status-0 entries are also collected in options for auto-selection.
     */
    private static void showTaskChoices(Player4 player, Quest2 quest) {
        if (player == null || quest == null) {
            return;
        } else if (quest.type == 1 || quest.type == 4) {
            return;
        }

        int questId = ActionDispatcher2.getSceneId();
        Vector labels = new Vector();
        Vector actions = new Vector();
        Vector options = new Vector();

        Mission[] loadQuest;
        if ((loadQuest = player.missions) != null && loadQuest.length > 0) {
            Mission mission;
            for (int i = 0; i < loadQuest.length; ++i) {
                if ((mission = loadQuest[i]) != null && mission.canAccept(quest, questId)) {
                    byte result = mission.getStatus(player);
                    String title = mission.title;
                    labels.addElement(new Object[]{title, new Integer(result)});
                    Object[] values = new Object[]{new Integer(1), mission};
                    actions.addElement(values);
                    if (result == 0) {
                        options.addElement(values);
                    }
                }
            }
        }

        Vector childQuests;
        if ((childQuests = quest.linkedTasks) != null && childQuests.size() > 0) {
            Mission child;
            for (int i = 0; i < childQuests.size(); ++i) {
                if ((child = (Mission) childQuests.elementAt(i)) != null && player.getQuest(child.getQuestId()) == null && !Mission.hasFlagBit(player, child.getQuestId())) {
                    byte result;
                    // A status 3 linked mission is listed only when it has more than one
                    // requirement and the first has a non-zero type and is already satisfied.
                    if ((result = child.getStatus(player)) == 3) {
                        QuestCondition condition;
                        boolean status = player != null && child.requirements != null && child.requirements.length > 1 && (condition = child.requirements[0]).getType() != 0 && condition.isSatisfied(player);
                        if (!status) {
                            continue;
                        }
                    }

                    String value = child.title;
                    labels.addElement(new Object[]{value, new Integer(result)});
                    Object[] encoded = new Object[]{new Integer(1), child};
                    actions.addElement(encoded);
                    if (result == 0) {
                        options.addElement(encoded);
                    }
                }
            }
        }

        if (quest.type == 5) {
            addLinkedRequirements(player, quest, labels, actions);
        }

        Object[] selected;
        int action;
        // A single mission entry (code 1) runs directly with no menu. Otherwise a type 0 object
        // whose only status-0 mission is unique runs that one. A single non-mission entry still
        // falls through to the menu.
        if (labels.size() == 1 && actions.size() == 1) {
            if ((selected = (Object[]) actions.elementAt(0)) != null && (action = (Integer) selected[0]) == 1) {
                runCallback(quest, selected);
                return;
            }
        } else if (options.size() == 1 && quest.type == 0) {
            runCallback(quest, (Object[]) options.elementAt(0));
            return;
        }

        labels.addElement(new Object[]{TextTables.getText(147)});
        actions.addElement(new Object[]{new Integer(7)});
        PageBrowser optionBrowser;
        (optionBrowser = new PageBrowser(null)).setDataSource(player);
        optionBrowser.setHolder(quest);
        String detail = quest.details;
        Screen.showOptionList(quest.name, detail, labels, actions, null, (byte) 1, optionBrowser);
    }

    /**
     * Adds one entry per list item whose shouldBlock check passes, encoded as {2, subtask, index}.
     * Subtasks 0 to 3 are requirements, items, groups and extras, matching the cases in
     * runCallback.
     */
    private static void addLinkedRequirements(Player4 player, Quest2 quest, Vector labels, Vector actions) {
        if (quest == null) {
            return;
        }

        int i;
        if (quest.reqNames != null && quest.reqNames.length > 0) {
            for (i = 0; i < quest.reqNames.length; ++i) {
                if (Mission.shouldBlock(player, quest.reqIds[i], quest.reqFlags[i])) {
                    labels.addElement(new Object[]{quest.reqNames[i]});
                    Object[] execute = new Object[]{
                            new Integer(2), new Integer(0), new Integer((byte) i)};
                    actions.addElement(execute);
                }
            }
        }

        if (quest.itemNames != null && quest.itemNames.length > 0) {
            for (i = 0; i < quest.itemNames.length; ++i) {
                if (Mission.shouldBlock(player, quest.itemCounts[i], quest.itemFlags[i])) {
                    labels.addElement(new Object[]{quest.itemNames[i]});
                    Object[] execute = new Object[]{
                            new Integer(2), new Integer(1), new Integer((byte) i)};
                    actions.addElement(execute);
                }
            }
        }

        if (quest.groupNames != null && quest.groupNames.length > 0) {
            for (i = 0; i < quest.groupNames.length; ++i) {
                if (Mission.shouldBlock(player, quest.groupCounts[i], quest.groupFlags[i])) {
                    labels.addElement(new Object[]{quest.groupNames[i]});
                    Object[] execute = new Object[]{
                            new Integer(2), new Integer(2), new Integer((byte) i)
                    };
                    actions.addElement(execute);
                }
            }
        }

        if (quest.extraNames != null && quest.extraNames.length > 0) {
            for (i = 0; i < quest.extraNames.length; ++i) {
                if (Mission.shouldBlock(player, quest.extraCounts[i], quest.extraFlags[i])) {
                    labels.addElement(new Object[]{quest.extraNames[i]});
                    Object[] execute = new Object[]{new Integer(2), new Integer(3), new Integer((byte) i)
                    };
                    actions.addElement(execute);
                }
            }
        }

    }

    /**
     * Inclusive box around the home cell. For example, home (10, 5) with range (2, 1) accepts x
     * 8..12 and y 4..6.
     */
    public final boolean isInRange(int x, int y) {
        return x >= tileX - rangeX && x <= tileX + rangeX && y >= tileY - rangeY && y <= tileY + rangeY;
    }

    /**
     * Empties the three proximity slots, as resetNearby and clears also do; the static initializer
     * calls it.
     */
    public static void cinitclone() {
        nearbyA = null;
        nearbyB = null;
        nearbyC = null;
    }

    public static void clears() {
        nearbyA = null;
        nearbyB = null;
        nearbyC = null;
    }
}
