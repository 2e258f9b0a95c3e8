/*
 * Holds one map object's data and its map behaviour: identity, stats, flags, a pixel position on a
 * 24-pixel cell grid, a sprite and a queue of Action effects. Objects of type 3 (units) and type 5
 * (Buff) join a group through tryAddContent and leave through removeContent; the leader's contents
 * list plus a shared containerId tie the members together. Each member records its recent steps in
 * a five-slot ring, and moveBy on the leader makes every member replay the step of the one ahead
 * of it. A linked object set through setParent trails its owner via updateMovement. Static helpers
 * check and apply the player's three currencies.
 */
package game3;

import java.util.Vector;

public class MapObject {
    private MapObject parent;
    /**
     * Buff slots of this object, created with two entries on the first addChild; entries may be
     * null.
     */
    private MapObject[] children;
    /**
     * Queue of Action effects; updateMovement runs only the head element and drops it once it
     * reports flag 2.
     */
    protected Vector effects = new Vector();
    Sprite sprite;
    /**
     * Sprite of the player's own unit, rebuilt flipped by refreshSpriteState and cleared by
     * clears().
     */
    public static Sprite focusedSprite;
    /**
     * Facing mode read by syncSpriteState: 0 forces a flipped sprite, 1 forces an unflipped one,
     * any other stored value keeps the sprite's own facing.
     */
    private byte aiMode = 2;
    /**
     * Bit set used here as 1 (moving animation), 2 (waypoint ring full), 64, 256 (linked sprite),
     * 524288 and bits 27 to 30 (group bits from updateGroupFlags).
     */
    private int stateFlags;
    private byte type = 0;
    int objectId;
    /**
     * -1 means not in a group; a positive value is the leader's objectId, so the leader holds its
     * own id here.
     */
    int containerId = -1;
    public String label = "";
    /**
     * Members of the group this object leads; null whenever the group is empty.
     */
    Vector contents = null;
    String name = "";
    String description = "";
    String title;
    String detail = "";
    byte side;
    byte range;
    byte tier;
    byte strength;
    byte speed;
    byte kind = 0;
    int spriteCode;
    int pixelX;
    String tag = "";
    int variant;
    byte grade;
    int pixelY;
    int attributes;
    byte depth;
    int abilityFlags;
    int statusFlags = 0;
    int index = -1;
    /**
     * Object that this one trails in updateMovement; it is set when this object is handed to
     * another's setParent.
     */
    private MapObject attachedTo;
    byte initialized;
    /**
     * Slot of the waypoint ring that is written next; once the ring has wrapped, it is also the
     * oldest recorded step.
     */
    private byte waypointIndex;
    /**
     * Five recorded (dx, dy) steps, allocated on the first move while in a group.
     */
    private byte[][] waypoints = null;

    /**
     * Clears membership data only (index -1, empty tag, grade -1), leaving identity and stats
     * alone; leaveNation relies on this.
     */
    public final void reset() {
        this.index = -1;
        this.tag = "";
        this.grade = (byte) -1;
    }

    public final MapObject[] getChildren() {
        return this.children;
    }

    /**
     * Linear search of the buff slots; it matches only type-5 entries by buffId and returns null
     * when no slot array exists.
     */
    public final MapObject findChildByKey(int id) {
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.length; i++) {
            MapObject b = this.children[i];
            if (b != null && b.type == (byte) 5 && ((Buff) b).buffId == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * Puts a buff into the first empty slot, or into slot 0 when both are full, evicting the buff
     * there. The buff must first be accepted by tryAddContent, so a rejected add leaves the slots
     * untouched.
     */
    public final boolean addChild(MapObject buff) {
        if (buff == null) {
            return false;
        }
        if (buff.type != (byte) 5) {
            return false;
        }
        if (this.children == null) {
            this.children = new MapObject[2];
        }
        // first free slot, or slot 0 when all are taken
        int slot = 0;
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] == null) {
                slot = i;
                break;
            }
        }
        if (!tryAddContent(buff)) {
            return false;
        }
        // The evicted buff is also removed from the group contents, so slots and contents stay in
        // step.
        MapObject old = this.children[slot];
        if (old != null) {
            removeContent(((Buff) old).buffId, (byte) 5);
        }
        this.children[slot] = buff;
        return true;
    }

    /**
     * Matches on buffId rather than identity, so a different Buff instance with the same id also
     * removes the stored one.
     */
    public final boolean removeChild(MapObject buff) {
        if (buff == null) {
            return false;
        }
        if (buff.type != (byte) 5) {
            return false;
        }
        if (this.children == null) {
            return false;
        }
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] != null && this.children[i].type == buff.type && ((Buff) this.children[i]).buffId == ((Buff) buff).buffId) {
                removeContent(((Buff) this.children[i]).buffId, (byte) 5);
                this.children[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Links another object to this one. The linked object's attachedTo is pointed back here, so
     * its updateMovement steers toward this object.
     */
    public final void setParent(MapObject parent) {
        this.parent = parent;
        setStateFlag(false, 256);
        if (this.sprite != null) {
            this.sprite.linkedSprite = null;
        }
        if (this.parent != null) {
            this.parent.attachedTo = this;
            // The low six bits of the linked object's spriteCode pick the kinds that share a
            // linked sprite (flag 256).
            switch (this.parent.spriteCode & 63) {
                case 3:
                case 4:
                case 7:
                case 13:
                case 17:
                case 26:
                    setStateFlag(true, 256);
                    break;
            }
            updateWaypointSource();
        }
    }

    public final MapObject getPet() {
        return this.parent;
    }

    /**
     * With flag 256 set, links the linked object's sprite to ours only when our sprite id is 100
     * or more; below that the flag is dropped.
     */
    private void updateWaypointSource() {
        if (this.parent != null && this.sprite != null) {
            this.sprite.linkedSprite = null;
            if (hasStateFlag(256)) {
                if (this.sprite.getSpriteId() < 100) {
                    setStateFlag(false, 256);
                } else {
                    this.sprite.linkedSprite = this.parent.sprite;
                }
            }
        }
    }

    public final int getContainerId() {
        return this.containerId;
    }

    public final void setContainerId(int id) {
        this.containerId = id;
    }

    public final Vector getTeam() {
        return this.contents;
    }

    public final boolean isRootContainer() {
        return this.containerId == this.objectId;
    }

    public final boolean isContained() {
        return this.containerId > 0;
    }

    /**
     * True for a member that is not the leader: containerId is positive and differs from objectId.
     */
    public final boolean isNested() {
        return (!isContained() || isRootContainer()) ? false : true;
    }

    public final boolean containsUnit() {
        if (this.contents == null) {
            return false;
        }
        for (int i = 0; i < this.contents.size(); i++) {
            MapObject c = (MapObject) this.contents.elementAt(i);
            if (c != null && c.type == (byte) 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any non-leader member, and for a leader only when at least one unit (type 3) is in
     * its contents.
     */
    public final boolean isActiveInContainer() {
        if (!isContained()) {
            return false;
        }
        if (!isRootContainer() || containsUnit()) {
            return true;
        }
        return false;
    }

    public final boolean isTeamCaptain() {
        return isRootContainer() && containsUnit();
    }

    /**
     * False when either side is null or not grouped, so two ungrouped objects never count as
     * together.
     */
    public static boolean sameContainer(MapObject a, MapObject b) {
        return (a == null || b == null || a.containerId <= 0 || b.containerId <= 0 || a.containerId != b.containerId) ? false : true;
    }

    public final boolean containsUnitWithId(int unitId) {
        if (this.contents == null || this.contents.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.contents.size(); i++) {
            MapObject c = (MapObject) this.contents.elementAt(i);
            if (c.type == (byte) 3 && c.objectId == unitId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a unit or buff to the group this object leads, making this object the leader. It
     * returns false for null, for an object already in a group, for a unit whose id equals this
     * one's, and when this object is itself a non-leader member.
     */
    public final boolean tryAddContent(MapObject object) {
        if (object == null) {
            return false;
        }
        if (object.type == (byte) 3) {
            MapObject u = object;
            // A unit that joins loses its buff slots and the buffs in its own contents; if nothing
            // else is left in its contents it is ungrouped, so the isContained check below can
            // pass.
            if (u.children != null && u.children.length >= 0) {
                u.children = null;
                if (u.contents != null && u.contents.size() > 0) {
                    for (int i = u.contents.size() - 1; i >= 0; i--) {
                        MapObject c = (MapObject) u.contents.elementAt(i);
                        if (c == null || c.type == (byte) 5) {
                            u.contents.removeElement(c);
                        }
                    }
                }
                if (u.contents == null || u.contents.size() <= 0) {
                    u.contents = null;
                    u.containerId = -1;
                    u.resetWaypoints();
                }
            }
        }
        if (object.isContained()) {
            return false;
        }
        if (object.type == (byte) 3 && object.objectId == this.objectId) {
            return false;
        }
        if (isNested()) {
            return false;
        }
        MapObject d;
        boolean found = false;
        // An entry with the same unit id or buffId is dropped first, so each id appears at most
        // once in the group.
        if (this.contents != null) {
            for (int i2 = 0; i2 < this.contents.size(); i2++) {
                d = (MapObject) this.contents.elementAt(i2);
                if (d != null && d.type == object.type) {
                    if (object.type == (byte) 3 && d.objectId == object.objectId) {
                        found = true;
                        break;
                    } else if (object.type == (byte) 5 && ((Buff) d).buffId == ((Buff) object).buffId) {
                        found = true;
                        break;
                    }
                }
            }
        }
        if (found) {
            if (object.type == (byte) 3) {
                removeContent(object.objectId, (byte) 3);
            } else if (object.type == (byte) 5) {
                removeContent(((Buff) object).buffId, (byte) 5);
            }
        }
        if (this.contents == null) {
            this.contents = new Vector();
        }
        // Both objects take this objectId, so the leader satisfies isRootContainer from the first
        // add onward.
        object.containerId = this.objectId;
        this.containerId = this.objectId;
        // The newcomer is placed on the last member (or on the leader when the group is empty),
        // and that member's waypoints are cleared so it does not replay old steps to the newcomer.
        if (this.contents.size() > 0) {
            d = (MapObject) this.contents.lastElement();
        } else {
            d = this;
        }
        if (d != null) {
            d.resetWaypoints();
            object.setPixelPosition(d.pixelX, d.pixelY);
        }
        // Pending effects of kind 14 are dropped before onAdded runs, so the object starts in the
        // group with none of them.
        Action.removeByKind(object.effects, 14);
        object.onAdded();
        this.contents.addElement(object);
        // A vehicle that takes a unit of the other side rebuilds its sprite so it can become a
        // composite, unless its current sprite id is 790.
        if (isVehicle() && getSide() != object.getSide() && object.type == (byte) 3) {
            if (this.sprite == null || this.sprite.getSpriteId() != 790) {
                refreshSpriteState();
            }
        }
        return true;
    }

    public final boolean removeUnitById(int unitId) {
        return removeContent(unitId, (byte) 3);
    }

    /**
     * Removes the first member of the given type whose id matches (objectId for units, buffId for
     * buffs). It returns false only when this object is a non-leader member; a missing id still
     * returns true.
     */
    private boolean removeContent(int id, byte type) {
        if (isNested()) {
            return false;
        }
        if (this.contents != null) {
            for (int i = 0; i < this.contents.size(); i++) {
                int sid;
                MapObject c = (MapObject) this.contents.elementAt(i);
                if (c != null && c.type == type) {
                    sid = 0;
                    if (c.type == (byte) 3) {
                        sid = c.objectId;
                    } else if (c.type == (byte) 5) {
                        sid = ((Buff) c).buffId;
                    }
                    // The removed member drops its own group state, and the remaining members are
                    // snapped to this position with fresh waypoints.
                    if (sid == id) {
                        this.contents.removeElement(c);
                        c.clearContentsIfEmpty();
                        propagateMove();
                        if (isVehicle() && c.type == (byte) 3) {
                            refreshSpriteState();
                        }
                        break;
                    }
                }
            }
        }
        // An empty group makes this object ungrouped again (containerId -1).
        if (this.contents == null || this.contents.size() <= 0) {
            clearContentsIfEmpty();
        }
        return true;
    }

    /**
     * Snaps the linked object, every member and each member's linked object to this pixel
     * position, then clears all of their waypoint rings so trailing starts over.
     */
    private void propagateMove() {
        if (this.parent != null) {
            this.parent.setPixelPosition(this.pixelX, this.pixelY);
        }
        if (this.contents != null) {
            for (int i = 0; i < this.contents.size(); i++) {
                MapObject c = (MapObject) this.contents.elementAt(i);
                if (c != null) {
                    c.setPixelPosition(this.pixelX, this.pixelY);
                    c.resetWaypoints();
                    if (c.parent != null) {
                        c.parent.setPixelPosition(c.pixelX, c.pixelY);
                    }
                }
            }
        }
        resetWaypoints();
    }

    /**
     * Keeps only the buffs that still sit in this object's buff slots and drops every other entry,
     * including units and nulls. If nothing remains, contents become null and containerId returns
     * to -1.
     */
    public final void clearContentsIfEmpty() {
        setStateFlag(false, 524288);
        if (this.contents != null && this.contents.size() > 0) {
            for (int i = this.contents.size() - 1; i >= 0; i--) {
                MapObject c = (MapObject) this.contents.elementAt(i);
                if (c == null) {
                    this.contents.removeElement(c);
                } else if (c.type != (byte) 5 || findChildByKey(((Buff) c).buffId) == null) {
                    this.contents.removeElement(c);
                }
            }
        }
        if (this.contents == null || this.contents.size() <= 0) {
            this.contents = null;
            this.containerId = -1;
            resetWaypoints();
        }
    }

    /**
     * Zeroes the ring in place and clears flag 2, so moveBy does not replay steps until five new
     * ones have been recorded.
     */
    private void resetWaypoints() {
        setStateFlag(false, 2);
        this.waypointIndex = (byte) 0;
        if (this.waypoints != null) {
            for (int i = 0; i < this.waypoints.length; i++) {
                this.waypoints[i][0] = (byte) 0;
                this.waypoints[i][1] = (byte) 0;
            }
        }
    }

    /**
     * Field order must match the stream exactly. Two fields are conditional: label is read only
     * when kind is 1, and tag and grade only when the index is 0 or greater.
     */
    public static void load(Packet reader, MapObject target) {
        target.objectId = reader.readInt();
        target.name = reader.readUTF();
        target.description = reader.readUTF();
        target.detail = reader.readUTF();
        target.strength = reader.readByte();
        target.speed = reader.readByte();
        target.spriteCode = reader.readInt();
        target.variant = reader.readInt();
        target.attributes = reader.readInt();
        target.abilityFlags = reader.readInt();
        target.statusFlags = reader.readInt();
        target.kind = reader.readByte();
        if (target.isSpecial()) {
            target.label = reader.readUTF();
        }
        int idx = reader.readInt();
        target.index = idx;
        if (idx >= 0) {
            target.tag = reader.readUTF();
            target.grade = reader.readByte();
        }
        // Cell coordinates are read as bytes and scaled by 24, which also moves any linked object
        // or members.
        target.setCellPosition(reader.readByte(), reader.readByte());
        target.depth = reader.readByte();
    }

    /**
     * Type codes used here: 1, 2, 4 and 7 load a plain sprite, 3 is a unit and 5 a buff.
     */
    public MapObject(byte type) {
        this.type = type;
    }

    public MapObject(int id, String name) {
        this.type = (byte) 3;
        this.objectId = id;
        this.name = name;
    }

    /**
     * A special object (kind 1) shows a toast and refuses. A non-leader member, or any open
     * screen, refuses silently.
     */
    public final boolean canDeploy() {
        if (isSpecial()) {
            Screen.showToast("Đang bày bán không thể đi");
            return false;
        } else if (isNested() || GameCanvas.hasCurrentScreen()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Codes 106 and 118 change strength or speed only for positive values; the result goes through
     * MathUtil.clamp with bounds 0 and 120. Other codes store the value directly, and unknown
     * codes are ignored.
     */
    public void setStat(int statCode, int value) {
        switch (statCode) {
            case 106:
                if (value > 0) {
                    this.strength = (byte) MathUtil.clamp(this.strength, value, 0, 120);
                    return;
                }
                return;
            case 115:
                this.grade = (byte) value;
                return;
            case 116:
                this.index = value;
                return;
            case 117:
                this.statusFlags = value;
                return;
            case 118:
                if (value > 0) {
                    this.speed = (byte) MathUtil.clamp(this.speed, value, 0, 120);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Unknown codes, including 107 and 112, return 0. Side, range and tier come straight from the
     * fields here, not from the packed spriteCode.
     */
    public int getStat(int statCode) {
        switch (statCode) {
            case 102:
                return this.objectId;
            case 103:
                return this.side;
            case 104:
                return this.range;
            case 105:
                return this.tier;
            case 106:
                return this.strength;
            case 108:
                return this.abilityFlags;
            case 109:
                return this.statusFlags;
            case 110:
                return this.index;
            case 111:
                return this.grade;
            case 113:
                return this.pixelX;
            case 114:
                return this.pixelY;
            case 118:
                return this.speed;
            default:
                return 0;
        }
    }

    public final byte getAiMode() {
        return this.aiMode;
    }

    /**
     * Modes 4 and 5 collapse to 1, modes 6 and 7 collapse to 0, and values outside 0 to 8 leave
     * the mode unchanged.
     */
    public final void setAiMode(byte mode) {
        switch (mode) {
            case (byte) 0:
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
            case (byte) 8:
                this.aiMode = mode;
                return;
            case (byte) 4:
            case (byte) 5:
                this.aiMode = (byte) 1;
                return;
            case (byte) 6:
            case (byte) 7:
                this.aiMode = (byte) 0;
                return;
            default:
                return;
        }
    }

    public final String getInfo() {
        return this.detail;
    }

    public final void setInfo(String info) {
        this.detail = info;
    }

    public final int getTemplateId() {
        return this.spriteCode;
    }

    public final void setSpriteCode(int spriteCode) {
        this.spriteCode = spriteCode;
    }

    public final int getVariant() {
        return this.variant;
    }

    public final void setVariant(int variant) {
        this.variant = variant;
    }

    public final int getAttributes() {
        return this.attributes;
    }

    public final void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    /**
     * For a placeable unit the range is packed in bits 1 to 2 of spriteCode. With spriteCode 91
     * (binary 1011011), range is (91 >> 1) & 3 = 1.
     */
    public final byte getRange() {
        return isPlaceable() ? (byte) ((this.spriteCode >> 1) & 3) : this.range;
    }

    public void setRange(byte range) {
        this.range = range;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final byte getGrade() {
        return this.grade;
    }

    public final String describeGrade() {
        String tmp = GameData.getRankName(this.grade);
        if (hasStatus(8192)) {
            return new StringBuffer().append(tmp).append("(Binh)").toString();
        }
        if (hasStatus(16384)) {
            return new StringBuffer().append(tmp).append("(Viện)").toString();
        }
        return tmp;
    }

    public final void setGrade(byte grade) {
        this.grade = grade;
    }

    public final byte getVipLevel() {
        return this.depth;
    }

    public final void setDepth(byte depth) {
        this.depth = depth;
    }

    /**
     * For a placeable unit the tier is packed in bits 3 to 6 of spriteCode; with spriteCode 91,
     * (91 >> 3) & 15 = 11.
     */
    public final byte getTier() {
        return isPlaceable() ? (byte) ((this.spriteCode >> 3) & 15) : this.tier;
    }

    public void setTier(byte tier) {
        this.tier = tier;
    }

    public final void setStatusFlags(int statusFlags) {
        this.statusFlags = statusFlags;
    }

    public final boolean hasStatus(int flag) {
        return (this.statusFlags & flag) != 0;
    }

    public final void addStatus(int flag) {
        this.statusFlags |= flag;
    }

    public final void removeStatus(int flag) {
        // XOR with -1 inverts the mask, so only the given bits are cleared.
        this.statusFlags &= flag ^ -1;
    }

    public final boolean hasAbility(int flag) {
        return (this.abilityFlags & flag) != 0;
    }

    public final void addAbility(int flag) {
        this.abilityFlags |= flag;
    }

    public final void removeAbility(int flag) {
        this.abilityFlags &= flag ^ -1;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final byte getInitialized() {
        return this.initialized;
    }

    public final void markInitialized(byte value) {
        this.initialized = (byte) 1;
    }

    public final byte getSpeed() {
        return this.speed;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String t) {
        this.title = t;
    }

    public final void clearLinks() {
        this.parent = null;
        this.children = null;
    }

    public final boolean isLocked() {
        return this.kind >= (byte) 50;
    }

    public final boolean isSpecial() {
        return this.kind == (byte) 1;
    }

    public final void setSpecial(boolean special) {
        this.kind = special ? (byte) 1 : (byte) 0;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String d) {
        this.description = d;
    }

    /**
     * Converts cell to pixel coordinates (cell 3 gives pixel 72). The whole group and the linked
     * object follow only when one of them exists.
     */
    public final void setCellPosition(int cellX, int cellY) {
        this.pixelX = cellX * 24;
        this.pixelY = cellY * 24;
        if (this.parent != null || this.contents != null) {
            propagateMove();
        }
    }

    public final void setPixelPosition(int px, int py) {
        this.pixelX = px;
        this.pixelY = py;
    }

    /**
     * Lists the grid cells covered by a 24-pixel box at the offset position: 1, 2 or 4 cells,
     * depending on whether x and y fall on cell edges. For example, x=30 and y=48 give x%24=6 and
     * y%24=0, which yields cells (1,2) and (2,2).
     */
    public final int[][] getOccupiedCells(int offX, int offY) {
        int x = this.pixelX + offX;
        int y = this.pixelY + offY;
        if (x % 24 != 0 && y % 24 != 0) {
            return new int[][]{new int[]{x / 24, (y / 24) + 1}, new int[]{x / 24, y / 24}, new int[]{(x / 24) + 1, (y / 24) + 1}, new int[]{(x / 24) + 1, y / 24}};
        } else if (y % 24 != 0) {
            return new int[][]{new int[]{x / 24, (y / 24) + 1}, new int[]{x / 24, y / 24}};
        } else if (x % 24 != 0) {
            return new int[][]{new int[]{x / 24, y / 24}, new int[]{(x / 24) + 1, y / 24}};
        } else {
            return new int[][]{new int[]{x / 24, y / 24}};
        }
    }

    /**
     * Advances this object's sprite and movement, then does the same for the linked object and
     * every filled buff slot.
     */
    public final void refreshSprites() {
        updateSprite();
        if (this.parent != null) {
            this.parent.updateSprite();
        }
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    this.children[i].updateSprite();
                }
            }
        }
    }

    public void updateSprite() {
        if (this.sprite != null) {
            this.sprite.update();
        }
        updateMovement(this.effects);
    }

    public void onAdded() {
    }

    /**
     * With an empty queue, this method queues a step toward attachedTo once the Manhattan distance
     * is over 48 pixels. Each axis farther than 24 pixels gets a step of the buff level in its
     * direction. For example, a gap of dx=60, dy=0 gives xOff=+level, yOff=0. Only the head effect
     * runs on each call.
     */
    public final void updateMovement(Vector effects) {
        boolean needEffect = false;
        if (effects.size() == 0) {
            if (this.attachedTo == null) {
                needEffect = false;
            } else {
                int dx = this.attachedTo.pixelX - this.pixelX;
                int dy = this.attachedTo.pixelY - this.pixelY;
                int adx = Math.abs(dx);
                int ady = Math.abs(dy);
                if (adx + ady <= 48) {
                    needEffect = false;
                } else {
                    byte buffLevel = ActionDispatcher2.getBuffLevel(this);
                    int xOff = 0;
                    int yOff = 0;
                    if (adx > 24) {
                        if (dx > 0) {
                            xOff = 0 + buffLevel;
                        } else {
                            xOff = 0 - buffLevel;
                        }
                    }
                    if (ady > 24) {
                        if (dy > 0) {
                            yOff = 0 + buffLevel;
                        } else {
                            yOff = 0 - buffLevel;
                        }
                    }
                    if (xOff == 0 && yOff == 0) {
                        if (ady > adx) {
                            if (dy > 0) {
                                yOff += buffLevel;
                            } else {
                                yOff -= buffLevel;
                            }
                        } else if (dx > 0) {
                            xOff += buffLevel;
                        } else {
                            xOff -= buffLevel;
                        }
                    }
                    Action effect = Action.createTimed(this.attachedTo.objectId, xOff, yOff, this.type);
                    this.effects.addElement(effect);
                    needEffect = true;
                }
            }
            // Nothing to do: if the moving flag 1 is still set, the sprite goes back to its idle
            // animation and the flag is cleared.
            if (!needEffect) {
                if (hasStateFlag(1)) {
                    updateSpriteFlag(false);
                    setStateFlag(false, 1);
                    return;
                }
                return;
            }
        }
        Action effect2 = (Action) effects.elementAt(0);
        effect2.execute();
        // The effect stays queued until it reports flag 2, so one effect can span several updates.
        if (effect2.hasFlag(2)) {
            effects.removeElement(effect2);
        }
    }

    public final boolean hasAttachedTo() {
        return this.attachedTo != null;
    }

    /**
     * Moves by a pixel delta. When a unit leader with members moves, each member replays a
     * recorded step. Any grouped unit or buff then records this delta in its waypoint ring.
     */
    public final void moveBy(int dx, int dy) {
        this.pixelX += dx;
        this.pixelY += dy;
        if (this.type == (byte) 3 || this.type == (byte) 5) {
            if (this.type == (byte) 3 && isRootContainer()) {
                if (this.contents != null && this.contents.size() > 0) {
                    // each member replays the step recorded by the one ahead of it
                    MapObject curr = this;
                    Action effect = null;
                    for (int i = 0; i < this.contents.size(); i++) {
                        MapObject c = (MapObject) this.contents.elementAt(i);
                        // Replay starts only after the leader's own ring is full (flag 2), and it
                        // stops passing down the chain at a member whose ring is not full.
                        if (!(c == null || !hasStateFlag(2))) {
                            // The slot at waypointIndex holds the step taken five moves earlier,
                            // so each member trails the one ahead of it by five steps.
                            byte[] wp = (!curr.hasStateFlag(2) || curr.waypoints == null) ? null : curr.waypoints[curr.waypointIndex];
                            if (wp != null) {
                                if (c.type == (byte) 3) {
                                    effect = Action.createTimed(c.objectId, wp[0], wp[1], c.type);
                                } else if (c.type == (byte) 5) {
                                    effect = Action.createAttack(this.objectId, wp[0], wp[1], c.type, ((Buff) c).buffId);
                                }
                                c.addEffect(effect);
                                curr = c;
                            }
                        }
                    }
                }
            }
            if (isContained()) {
                if (this.waypoints == null) {
                    this.waypoints = new byte[5][2];
                }
                this.waypoints[this.waypointIndex][0] = (byte) dx;
                this.waypoints[this.waypointIndex][1] = (byte) dy;
                // The index wraps from 4 back to 0; the first wrap marks the ring as full.
                this.waypointIndex = (byte) ((this.waypointIndex + 1) % this.waypoints.length);
                if (this.waypointIndex == (byte) 0) {
                    setStateFlag(true, 2);
                }
            }
        }
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    public final void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Rebuilds sprites in order: linked object first, then this object, then each buff slot.
     */
    public final void refreshTree() {
        if (this.parent != null) {
            this.parent.refreshSpriteState();
        }
        refreshSpriteState();
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    this.children[i].refreshSpriteState();
                }
            }
        }
    }

    /**
     * Rebuilds the sprite unflipped and applies the AI facing. For the player it also loads a
     * separate flipped focusedSprite, then relinks the shared sprite.
     */
    public final void refreshSpriteState() {
        this.sprite = createSprite(false);
        syncSpriteState();
        if (this.objectId == ActionDispatcher2.getPlayerId()) {
            focusedSprite = Sprite.load(this.spriteCode, false);
            focusedSprite.setFlipped(true);
        }
        updateWaypointSource();
    }

    /**
     * Types 1, 2, 4 and 7 load the sprite by spriteCode, and types 3, 5 and 6 build a unit sprite;
     * any other type yields null.
     */
    public final Sprite createSprite(boolean isFlipped) {
        Sprite sprite = null;
        switch (this.type) {
            case (byte) 1:
            case (byte) 2:
                sprite = Sprite.load(this.spriteCode, isFlipped);
                break;
            case (byte) 3:
            case (byte) 5:
            case (byte) 6:
                MapObject target = this;
                // A composite sprite is used only for an unflipped vehicle unit that leads a
                // non-empty group, while SaveData bit 268435456 is off.
                if (!(!isRootContainer() || target.contents == null || isFlipped || target.type != (byte) 3 || SaveData.hasFlag(268435456) || !target.isVehicle())) {
                    byte side = target.getSide();
                    MapObject passenger = null;
                    for (int i = 0; i < target.contents.size(); i++) {
                        MapObject c = (MapObject) target.contents.elementAt(i);
                        if (!(c == null || c.type != (byte) 3 || side == c.getSide())) {
                            passenger = c;
                            break;
                        }
                    }
                    // The passenger is the first unit in contents whose side differs from the
                    // vehicle's; without one, a normal unit sprite is built.
                    if (passenger != null) {
                        sprite = Sprite.createComposite(this, passenger);
                    } else {
                        sprite = Sprite.createUnit(this.spriteCode, this.variant, this.attributes, isFlipped);
                    }
                } else {
                    sprite = Sprite.createUnit(this.spriteCode, this.variant, this.attributes, isFlipped);
                }
                if (sprite != null && !isFlipped) {
                    // The player without status 1024 is hidden only under status 524288 and skips
                    // the depth rules. Anyone else with depth 50 or more is hidden, and any
                    // positive depth fades the sprite.
                    if (this == ActionDispatcher2.player && !hasStatus(1024)) {
                        if (hasStatus(524288)) {
                            sprite.setHidden(true);
                        }
                        break;
                    }
                    if (this.depth >= (byte) 50 && this != ActionDispatcher2.player) {
                        sprite.setHidden(true);
                        break;
                    }
                    sprite.setFaded(this.depth > (byte) 0);
                }
                break;
            case (byte) 4:
            case (byte) 7:
                sprite = Sprite.load(this.spriteCode, isFlipped);
                break;
        }
        return sprite;
    }

    /**
     * True only when attribute bit 29 is clear and bits 22 to 25 equal 11.
     */
    public final boolean isVehicle() {
        return ((((this.attributes >> 29) & 1) != 0 ? 1 : 0) | (!(((this.attributes >> 22) & 15) == 11) ? 1 : 0)) == 0;
    }

    /**
     * Only a leader clears flag 524288 on each of its members; a non-leader does nothing.
     */
    public final void markChildrenUpdated() {
        if (!isRootContainer()) {
            return;
        }
        if (this.contents != null) {
            for (int i = 0; i < this.contents.size(); i++) {
                MapObject c = (MapObject) this.contents.elementAt(i);
                if (c != null) {
                    c.setStateFlag(false, 524288);
                }
            }
        }
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }

    public final boolean isUnitType() {
        return this.type == (byte) 3;
    }

    /**
     * Integer division maps pixel 47 to cell 1 and pixel 48 to cell 2.
     */
    public final int getCellX() {
        return this.pixelX / 24;
    }

    public final int getCellY() {
        return this.pixelY / 24;
    }

    public final int getPixelX() {
        return this.pixelX;
    }

    public final int getPixelY() {
        return this.pixelY;
    }

    public final void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public final int getObjectId() {
        return this.objectId;
    }

    /**
     * The id text comes from GameData.toPositionText, wrapped in "(ID:...)" only when asked.
     */
    public final String describeWithId(boolean showId) {
        String tmp = GameData.toPositionText(this.objectId, ActionDispatcher2.hasFlag(1));
        if (showId) {
            tmp = new StringBuffer().append("(ID:").append(tmp).append(")").toString();
        }
        return tmp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final byte getStrength() {
        return this.strength;
    }

    public final void setStrength(byte strength) {
        this.strength = strength;
    }

    /**
     * Units other than the player with a nonzero spriteCode take side, range and tier from
     * spriteCode bits instead of the fields.
     */
    private boolean isPlaceable() {
        return this.type == (byte) 3 && this.objectId != ActionDispatcher2.getPlayerId() && this.spriteCode != 0;
    }

    /**
     * For a placeable unit the side is bit 0 of spriteCode, so it is always 0 or 1.
     */
    public final byte getSide() {
        return isPlaceable() ? (byte) (this.spriteCode & 1) : this.side;
    }

    public void setSide(byte side) {
        this.side = side;
    }

    public final int getAbilityFlags() {
        return this.abilityFlags;
    }

    public final void setAbilityFlags(int flags) {
        this.abilityFlags = flags;
    }

    /**
     * Enabling plays action 2. Disabling plays action 0 and falls back to action 4 when playAction
     * reports failure, then the facing is reapplied.
     */
    public final void updateSpriteFlag(boolean enable) {
        if (this.sprite != null) {
            if (enable) {
                this.sprite.playAction(2);
            } else if (!this.sprite.playAction(0)) {
                this.sprite.playAction(4);
            }
            syncSpriteState();
        }
    }

    public final void syncSpriteState() {
        if (this.sprite != null) {
            boolean isFlipped = this.sprite.isFlipped();
            switch (this.aiMode) {
                case (byte) 0:
                    isFlipped = true;
                    break;
                case (byte) 1:
                    isFlipped = false;
                    break;
            }
            if (isFlipped != this.sprite.isFlipped()) {
                this.sprite.setFlipped(isFlipped);
            }
        }
    }

    public final void addEffect(Action effect) {
        if (effect != null) {
            this.effects.addElement(effect);
        }
    }

    public final boolean hasNoEffects() {
        return this.effects.isEmpty();
    }

    /**
     * Copies bits 27 to 30 of the argument into stateFlags and leaves every other bit as it was.
     */
    public final void updateGroupFlags(int buffGroupFlags) {
        for (int i = 27; i <= 30; i++) {
            int g2 = 1 << i;
            if (MathUtil.hasBit(g2, buffGroupFlags)) {
                this.stateFlags |= g2;
            } else {
                this.stateFlags &= g2 ^ -1;
            }
        }
    }

    public final void setStateFlag(boolean enable, int flag) {
        if (enable) {
            this.stateFlags |= flag;
        } else {
            this.stateFlags &= flag ^ -1;
        }
    }

    public final boolean hasStateFlag(int flag) {
        return (this.stateFlags & flag) != 0;
    }

    /**
     * Codes 11, 12 and 13 match the player stats that checkCost reads; any other code gets the
     * generic name.
     */
    public static String getCurrencyName(int moneyKind) {
        switch (moneyKind) {
            case 11:
                return "KNB";
            case 12:
                return "Lá";
            case 13:
                return "Bạc";
            default:
                return "Tiền Thế Giới ";
        }
    }

    public static boolean canAfford(int cost, int cost2, int cost3) {
        return checkCost(cost, cost2, cost3, false);
    }

    /**
     * Tests the three costs against player stats 11, 12 and 13 and builds a message line for each
     * shortfall. A shortage of stat 12 that stat 11 can still cover asks the player to pay the
     * rest from it. The checkOnly argument is not read.
     */
    public static boolean checkCost(int cost1, int cost2, int cost3, boolean checkOnly) {
        StringBuffer dlgStr = new StringBuffer();
        Player4 p = ActionDispatcher2.player;
        if (p == null) {
            return false;
        }
        boolean ok = true;
        // a leaf shortfall may be covered with KNB after asking
        boolean batOk = false;
        boolean knbOk = true;
        boolean heartOk = true;
        boolean silverOk = true;
        int x = p.getStat(11);
        int y = p.getStat(12);
        int z = p.getStat(13);
        // Remaining stat 11 after paying cost1; a negative value is a hard shortfall.
        int knbLeft = x - cost1;
        if (knbLeft < 0) {
            dlgStr.append(new StringBuffer().append(ScreenUtil.formatArgs("%U không đủ, cần %U", new String[]{"KNB", new StringBuffer().append(cost1).append("").toString()})).append(ScreenUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(p.getStat(11)).append("").toString())).toString());
            ok = false;
            knbOk = false;
        }
        String ask = "";
        int leftCost1 = y - cost2;
        if (leftCost1 < 0) {
            // The stat 11 left after cost1 covers a stat 12 gap when the sum stays at 0 or more.
            // For example, stat 11=100, cost1=50, stat 12=10, cost2=30 gives 50 + (-20) = 30, so
            // the player is asked instead of refused.
            int combinedLeft = knbLeft + leftCost1;
            batOk = true;
            ask = new StringBuffer().append(ScreenUtil.formatArgs("%U không đủ, cần %U", new String[]{"Lá", ColorText.colorize(new StringBuffer().append(-leftCost1).append("KNB").toString(), 16711680)})).append("Thay thế \n có tiếp tục không?").toString();
            if (combinedLeft < 0) {
                dlgStr.append(new StringBuffer().append(ScreenUtil.formatArgs("%U không đủ, cần %U", new String[]{"Lá", new StringBuffer().append(cost2).append("").toString()})).append(ScreenUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(p.getStat(12)).append("").toString())).toString());
                ok = false;
                heartOk = false;
            }
        }
        int leftCost4 = z - cost3;
        if (leftCost4 < 0) {
            dlgStr.append(new StringBuffer().append(ScreenUtil.formatArgs("%U không đủ, cần %U", new String[]{"Bạc", new StringBuffer().append(cost3).append("").toString()})).append(ScreenUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(p.getStat(13)).append("").toString())).toString());
            ok = false;
            silverOk = false;
        }
        // When stats 11 and 12 are covered, the player must accept the substitution (the dialog
        // must return 10), and then a silver shortfall still shows a notice and fails.
        if (knbOk && heartOk) {
            if (heartOk && batOk && Screen.runDialogWithIcon("Kim Diệp không đủ ", ask, 3) != (byte) 10) {
                return false;
            }
            if (!silverOk) {
                Screen.createConfirmWindow("Đồng không đủ", dlgStr.toString());
                return false;
            }
            // ok remains true when the substitution was accepted, because that path never clears
            // it.
            return ok;
        }
        // Any hard shortfall in stat 11 or 12 shows every collected line and opens the card redeem
        // screen if the answer is 10; the call still returns false.
        if (Screen.runDialogWithIcon("Tiền không đủ", new StringBuffer().append(dlgStr.toString()).append("Có vào nạp thẻ không?").toString(), 6) == (byte) 10) {
            Screen.openCardRedeemScreen();
        }
        return false;
    }

    /**
     * Takes the new totals for the three currencies. Negative totals, or no player, return false
     * with nothing changed.
     */
    public static boolean applyCostDelta(int newX, int newY, int newZ, StringBuffer deltaMsg) {
        if (newX < 0 || newY < 0 || newZ < 0) {
            return false;
        }
        Player4 p = ActionDispatcher2.player;
        if (p == null) {
            return false;
        }
        if (deltaMsg == null) {
            deltaMsg = new StringBuffer();
        }
        // Each change is measured against the player's current stat and reported as a colored
        // deduction or increase line; unchanged currencies add nothing.
        int chX = newX - p.getStat(11);
        int chN = newY - p.getStat(12);
        int chD = newZ - p.getStat(13);
        if (chX < 0) {
            deltaMsg.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append("KNB").append(-chX).toString(), 16776960)).append("\n").toString());
        } else if (chX > 0) {
            deltaMsg.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append("KNB").append(chX).toString(), 16776960)).append("\n").toString());
        }
        if (chN < 0) {
            deltaMsg.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append("Lá").append(-chN).toString(), 10144511)).append("\n").toString());
        } else if (chN > 0) {
            deltaMsg.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append("Lá").append(chN).toString(), 10144511)).append("\n").toString());
        }
        if (chD < 0) {
            deltaMsg.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append("Bạc").append(-chD).toString(), 12867346)).append("\n").toString());
        } else if (chD > 0) {
            deltaMsg.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append("Bạc").append(chD).toString(), 12867346)).append("\n").toString());
        }
        // The new totals are stored into the player fields in argument order.
        p.ironGoal = newX;
        p.battleLog = newY;
        p.taskIds = newZ;
        return true;
    }

    /**
     * Clears state flag 64 on the target's buff slots and linked object, but not on the target
     * itself.
     */
    public static void refreshFor(MapObject target) {
        MapObject[] linked = target.children;
        for (int i = 0; linked != null && i < linked.length; i++) {
            MapObject child = linked[i];
            if (child != null) {
                child.setStateFlag(false, 64);
            }
        }
        MapObject parent = target.parent;
        if (parent != null) {
            parent.setStateFlag(false, 64);
        }
    }

    /**
     * Sets bits 17 and 21 (131072 and 2097152) and keeps every other bit.
     */
    protected static int withFlagBits(int v) {
        v |= 131072;
        return v | 2097152;
    }

    /**
     * Nation data shares storage with index, tag and grade, so these accessors and reset() change
     * the same fields.
     */
    public final int getNationId() {
        return this.index;
    }

    public final void setNationId(int id) {
        this.index = id;
    }

    public final String getNationName() {
        return this.tag;
    }

    public final void setNationName(String name) {
        this.tag = name;
    }

    public final byte getNationRank() {
        return this.grade;
    }

    public final void setNationRank(byte rank) {
        this.grade = rank;
    }

    public final void leaveNation() {
        reset();
    }

    /**
     * True when the unit is no longer on the map: it is neither the player, a member of a group
     * on the map, nor one of the units the map holds.
     */
    public final boolean isRemoved() {
        if (this == ActionDispatcher2.player) {
            return false;
        }
        // Buffs (type 5) and type-4 objects always count as present, whatever the session holds.
        if (this.type == (byte) 5 || this.type == (byte) 4) {
            return false;
        }
        return ActionDispatcher2.getSession(this.objectId) != this;
    }

    /** The name of a map: the current map's name when it is that map, else its number. */
    public static String getMapName(int mapId) {
        TileMap map = ActionDispatcher2.currentDialog;
        if (map != null && ActionDispatcher2.getSceneId() == mapId && !MathUtil.isEmpty(map.name)) {
            return map.name;
        }
        return String.valueOf(mapId);
    }

    /**
     * Drops the static player sprite so the next refreshSpriteState for the player rebuilds it.
     */
    public static void clears() {
        focusedSprite = null;
    }

    static {
        // Runs once when the class is loaded.
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
