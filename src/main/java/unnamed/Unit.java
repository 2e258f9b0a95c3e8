/*
 * Unit models a map entity with a type code, a pixel position on a 24-pixel grid, a sprite and a
 * queue of Command2 effects that tick runs one at a time. Units join groups: the leader keeps a
 * members Vector and every member's groupId equals the leader's id. moveBy records the leader's
 * recent steps in a five-slot ring and hands older steps to members as commands, so the group
 * trails behind. A second link pairs a parent with a holder: setParent makes the parent's holder
 * this unit, and a unit with a holder queues steps toward it when it drifts more than 48 pixels
 * away. Static helpers check and apply resource costs for the local player.
 */
package unnamed;

import java.util.Vector;

public class Unit {
    /**
     * Type code that most logic branches on: kind-5 units are cast to Creature and matched by
     * creatureId, kind-3 units are matched by id, and only kinds 3 and 5 move with groups.
     */
    private byte kind = 0;
    /**
     * Shared across all units; refreshSprite rebuilds it only for the unit whose id is the local
     * player id, and clears() resets it.
     */
    public static Animation lastSprite = null;
    /**
     * Command queue: tick runs the head entry and drops it only once that command reports flag 2,
     * so a command may run over several ticks.
     */
    protected Vector effects = new Vector();
    Animation sprite;
    int id;
    String name = "";
    String info = "";
    String label = "";
    public String subtitle = "";
    byte side;
    byte level;
    byte grade;
    byte power;
    /**
     * The low six bits pick parent linking in setParent; for other players' kind-3 units the low
     * bits also hold side, level and grade (see isHeavyCheck).
     */
    int state;
    int supply;
    int attrs;
    int mask;
    int flagBits = 0;
    byte tier = 0;
    /**
     * A negative value means no tag; readFrom reads caption and faction only when this is zero or
     * more.
     */
    int slot = -1;
    String caption = "";
    byte faction;
    byte speed;
    byte ready;
    byte range;
    String title;
    int posX;
    int posY;
    /**
     * Fixed slots holding only kind-5 units; addChild creates two slots on first use and never
     * grows the array.
     */
    Unit[] children;
    private Unit parent;
    /**
     * Ring of five (dx, dy) step offsets, allocated on the first grouped move.
     */
    private byte[][] trail = null;
    /**
     * Next ring slot to write; before the write it also points at the oldest recorded step.
     */
    private byte trailIndex;
    /**
     * -1 (or any value of 0 or less) means ungrouped; otherwise the id of the group's leader,
     * which equals this.id for the leader itself.
     */
    int groupId = -1;
    Vector members = null;
    /**
     * Read by syncSprite: 0 forces the sprite visible, 1 hides it, other values leave visibility
     * alone.
     */
    private byte moveMode = 2;
    /**
     * Set on a parent by the unit that called setParent with it; tick steers toward this unit.
     */
    private Unit holder;
    /**
     * Local flag bits: 1 asks tick to settle the sprite once idle, 2 marks a trail ring that has
     * been filled, 256 marks a sprite that may be linked to the parent's sprite.
     */
    private int statusBits;

    /**
     * Restores the values readFrom leaves untouched when the incoming slot is negative.
     */
    public final void resetTag() {
        this.slot = -1;
        this.caption = "";
        this.faction = (byte) -1;
    }

    public final Unit[] getChildren() {
        return this.children;
    }

    /**
     * Empty slots and units not of kind 5 are skipped; the first child with a matching creatureId
     * is returned, or null if none matches.
     */
    public final Unit findChildById(int id) {
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.length; i++) {
            Unit u;
            if (!(this.children[i] == null || (u = this.children[i]) == null || u.kind != 5 || ((Creature) u).creatureId != id)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Uses the first empty slot, or slot 0 when every slot is taken. Example with slots [A, B]
     * full: adding C picks index 0, adds C to members, then removes A from members and puts C in
     * its place. If addMember refuses C, the slots are left as they were.
     */
    public final boolean addChild(Unit tank) {
        if (tank == null) {
            return false;
        }
        if (tank.kind != 5) {
            return false;
        }
        if (this.children == null) {
            this.children = new Unit[2];
        }
        int index = 0;
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] == null) {
                index = i;
                break;
            }
        }
        if (!addMember(tank)) {
            return false;
        }
        Unit u;
        if (!(this.children[index] == null || (u = this.children[index]) == null)) {
            removeMember(((Creature) u).creatureId, (byte) 5);
        }
        this.children[index] = tank;
        return true;
    }

    /**
     * Matches by type and creatureId, drops that unit from members too, and returns false when it
     * is not found or is not kind 5.
     */
    public final boolean removeChild(Unit u) {
        Unit tmp;
        if (u == null) {
            return false;
        }
        if (u.kind != 5) {
            return false;
        }
        if (this.children == null) {
            return false;
        }
        for (int i = 0; i < this.children.length; i++) {
            if (!(this.children[i] == null || (tmp = this.children[i]) == null || tmp.kind != u.kind || ((Creature) tmp).creatureId != ((Creature) u).creatureId)) {
                removeMember(((Creature) tmp).creatureId, (byte) 5);
                this.children[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Flag 256 is cleared and the sprite link dropped first, so the link is rebuilt from scratch
     * on every call.
     */
    public final void setParent(Unit t) {
        this.parent = t;
        setStatusFlag(false, 256);
        if (this.sprite != null) {
            this.sprite.linked = null;
        }
        if (this.parent != null) {
            this.parent.holder = this;
            // Only the listed parent states permit linking; refreshHolder then checks the sprite
            // frame before attaching.
            switch (this.parent.state & 63) {
                case 3:
                case 4:
                case 7:
                case 13:
                case 17:
                case 26:
                    setStatusFlag(true, 256);
                    break;
            }
            refreshHolder();
        }
    }

    public final Unit getParent() {
        return this.parent;
    }

    /**
     * Links this sprite to the parent's sprite only while flag 256 is set and the frame is 100 or
     * more; on a lower frame the flag is dropped, so later calls stay unlinked until setParent
     * sets it again.
     */
    private void refreshHolder() {
        if (this.parent != null && this.sprite != null) {
            this.sprite.linked = null;
            if (hasStatusFlag(256)) {
                if (this.sprite.getFrame() >= 100) {
                    this.sprite.linked = this.parent.sprite;
                } else {
                    setStatusFlag(false, 256);
                }
            }
        }
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final void setGroupId(int id) {
        this.groupId = id;
    }

    public final Vector getMembers() {
        return this.members;
    }

    /**
     * True for a leader and also for any unit whose groupId happens to equal its own id.
     */
    public final boolean isGroupLeader() {
        if (this.groupId == this.id) {
            return true;
        }
        return false;
    }

    public final boolean isGrouped() {
        if (this.groupId > 0) {
            return true;
        }
        return false;
    }

    /**
     * True for a follower of another leader; such a unit can neither add nor remove members, and
     * cannotMove returns false for it.
     */
    public final boolean isGroupedElsewhere() {
        if (!isGrouped() || isGroupLeader()) {
            return false;
        }
        return true;
    }

    /**
     * Only kind-3 entries count; kind-5 entries alone do not make this true.
     */
    public final boolean hasUnitMember() {
        if (this.members == null) {
            return false;
        }
        for (int i = 0; i < this.members.size(); i++) {
            Unit u;
            if (!(this.members.elementAt(i) == null || (u = (Unit) this.members.elementAt(i)) == null || u.kind != 3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Followers always return true; a leader returns true only when it has at least one kind-3
     * member, and an ungrouped unit returns false. A leader whose members are all kind 5 returns
     * false.
     */
    public final boolean canMove() {
        if (!isGrouped()) {
            return false;
        }
        if (!isGroupLeader() || hasUnitMember()) {
            return true;
        }
        return false;
    }

    public final boolean isLeaderWithMember() {
        if (!isGroupLeader() || !hasUnitMember()) {
            return false;
        }
        return true;
    }

    /**
     * Both groupIds must be positive and equal, so two ungrouped units (-1 and -1) are not in the
     * same group.
     */
    public static boolean sameGroup(Unit first, Unit second) {
        return (first == null || second == null || first.groupId <= 0 || second.groupId <= 0 || first.groupId != second.groupId) ? false : true;
    }

    /**
     * Compares only kind-3 members by id; a kind-5 member with the same number never matches.
     */
    public final boolean hasMemberWithId(int memberId) {
        if (this.members == null || this.members.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.members.size(); i++) {
            Unit u = (Unit) this.members.elementAt(i);
            if (u.kind == 3 && u.id == memberId) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success this unit becomes the leader of a group that includes the member, and the member
     * is appended at the tail of the chain.
     */
    public final boolean addMember(Unit member) {
        // Set to 1 when an entry with the same identity as the member is already listed.
        int i = 0;
        if (member == null) {
            return false;
        }
        // A kind-3 member gives up its children and keeps only kind-5 entries in its own members;
        // if none remain it is ungrouped and its trail cleared, which lets it pass the isGrouped
        // check below.
        if (member.kind == 3 && member.children != null && member.children.length >= 0) {
            member.children = null;
            if (!(member.members == null || member.members.size() <= 0)) {
                for (int i2 = member.members.size() - 1; i2 >= 0; i2--) {
                    Unit u = (Unit) member.members.elementAt(i2);
                    if (u == null || u.kind != 5) {
                        member.members.removeElement(u);
                    }
                }
            }
            if (member.members == null || member.members.size() <= 0) {
                member.members = null;
                member.groupId = -1;
                member.resetTrail();
            }
        }
        // Rejected when the member still belongs to a group, when it is this unit itself, or when
        // this unit follows another leader.
        if (member.isGrouped()) {
            return false;
        }
        if (member.kind == 3 && member.id == this.id) {
            return false;
        }
        if (isGroupedElsewhere()) {
            return false;
        }
        if (this.members != null) {
            for (int i3 = 0; i3 < this.members.size(); i3++) {
                Unit cur;
                // Identity is the id for kind 3 and the creatureId for kind 5, so the list holds
                // at most one entry for each identity.
                if (!(this.members.elementAt(i3) == null || (cur = (Unit) this.members.elementAt(i3)) == null || cur.kind != member.kind || ((member.kind != 3 || cur.id != member.id) && (member.kind != 5 || ((Creature) cur).creatureId != ((Creature) member).creatureId)))) {
                    i = 1;
                    break;
                }
            }
        }
        if (i == 1) {
            if (member.kind == 3) {
                removeMember(member.id, (byte) 3);
            } else if (member.kind == 5) {
                removeMember(((Creature) member).creatureId, (byte) 5);
            }
        }
        if (this.members == null) {
            this.members = new Vector();
        }
        // Joining makes this the leader even if it had no group before.
        this.groupId = this.id;
        member.groupId = this.id;
        Unit t = null;
        // The new member is placed where the chain ends: on the last member, or on the leader when
        // the list is empty. That unit's trail is reset so the replay restarts from its new tail.
        if (this.members.size() > 0) {
            t = (Unit) this.members.lastElement();
        } else if (this.members.size() == 0) {
            t = this;
        }
        if (t != null) {
            t.resetTrail();
            member.setPos(t.posX, t.posY);
        }
        Command2.attach(member.effects, 14);
        member.onAdded();
        this.members.addElement(member);
        // A landing-craft leader rebuilds its sprite when a kind-3 member from the other side
        // joins, unless the current frame is 790.
        if (isLandingCraft() && getSide() != member.getSide() && member.kind == 3 && (this.sprite == null || this.sprite.getFrame() != 790)) {
            refreshSprite();
        }
        return true;
    }

    public final boolean removeUnitById(int id) {
        return removeMember(id, (byte) 3);
    }

    /**
     * Removes the first entry of the given kind whose id (creatureId for kind 5) matches. It
     * returns true even when nothing matched; it returns false only when this unit follows another
     * leader.
     */
    private boolean removeMember(int unitId, byte kind) {
        Unit member;
        if (isGroupedElsewhere()) {
            return false;
        }
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                if (!(this.members.elementAt(i) == null || (member = (Unit) this.members.elementAt(i)) == null || member.kind != kind)) {
                    int id = 0;
                    if (member.kind == 3) {
                        id = member.id;
                    } else if (member.kind == 5) {
                        id = ((Creature) member).creatureId;
                    }
                    if (id == unitId) {
                        this.members.removeElement(member);
                        // For a removed member with no members of its own, cleanupMembers resets
                        // its groupId to -1.
                        member.cleanupMembers();
                        // The remaining chain is stacked back onto the leader so that stale trails
                        // are not replayed with a gap.
                        propagatePosition();
                        if (isLandingCraft() && member.kind == 3) {
                            refreshSprite();
                        }
                        break;
                    }
                }
            }
        }
        // An empty list ungroups this unit as well.
        if (this.members == null || this.members.size() <= 0) {
            cleanupMembers();
        }
        return true;
    }

    /**
     * Snaps the parent, every member and each member's parent onto this position and clears every
     * member's trail and this unit's trail, so the group restarts stacked on one cell.
     */
    private void propagatePosition() {
        if (this.parent != null) {
            this.parent.setPos(this.posX, this.posY);
        }
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                Unit member;
                if (!(this.members.elementAt(i) == null || (member = (Unit) this.members.elementAt(i)) == null)) {
                    member.setPos(this.posX, this.posY);
                    member.resetTrail();
                    if (member.parent != null) {
                        member.parent.setPos(member.posX, member.posY);
                    }
                }
            }
        }
        resetTrail();
    }

    /**
     * Keeps only kind-5 members that are still in a child slot. For example, members [kind-3 X,
     * creature C in children] become [C]. If nothing is left, the unit is ungrouped and its trail
     * reset.
     */
    public final void cleanupMembers() {
        setStatusFlag(false, 524288);
        if (this.members != null && this.members.size() > 0) {
            for (int i = this.members.size() - 1; i >= 0; i--) {
                Unit member = (Unit) this.members.elementAt(i);
                if (member == null) {
                    this.members.removeElement(member);
                } else if (member.kind != 5 || findChildById(((Creature) member).creatureId) == null) {
                    this.members.removeElement(member);
                }
            }
        }
        if (this.members == null || this.members.size() <= 0) {
            this.members = null;
            this.groupId = -1;
            resetTrail();
        }
    }

    /**
     * Clearing flag 2 stops moveBy from replaying steps until five new steps fill the ring again;
     * the ring array itself is kept.
     */
    private void resetTrail() {
        setStatusFlag(false, 2);
        this.trailIndex = (byte) 0;
        if (this.trail != null) {
            for (byte i = 0; i < this.trail.length; i = (byte) (i + 1)) {
                this.trail[i][0] = (byte) 0;
                this.trail[i][1] = (byte) 0;
            }
        }
    }

    /**
     * Reads must follow the packet's field order exactly, since each optional field depends on a
     * value read just before it.
     */
    public static void readFrom(Packet packet, Unit out) {
        out.id = packet.readInt();
        out.name = packet.readString();
        out.info = packet.readString();
        out.label = packet.readString();
        out.power = packet.readByte();
        out.range = packet.readByte();
        out.state = packet.readInt();
        out.supply = packet.readInt();
        out.attrs = packet.readInt();
        out.mask = packet.readInt();
        out.flagBits = packet.readInt();
        out.tier = packet.readByte();
        // Read only when the tier just read equals 1.
        if (out.isSpecial()) {
            out.subtitle = packet.readString();
        }
        out.slot = packet.readInt();
        // With a negative slot, caption and faction keep their previous values.
        if (out.slot >= 0) {
            out.caption = packet.readString();
            out.faction = packet.readByte();
        }
        // The position arrives in cells; setCellPos converts it to pixels and may snap linked
        // units.
        out.setCellPos(packet.readByte(), packet.readByte());
        out.speed = packet.readByte();
    }

    /**
     * ORs two fixed bits onto the argument; for example, 0 becomes 2228224.
     */
    protected static int withFlags(int bits) {
        return bits | 2097152 | 131072;
    }

    public Unit(byte type) {
        this.kind = type;
    }

    /**
     * Builds a kind-3 unit.
     */
    public Unit(int id, String name2) {
        this.kind = 3;
        this.id = id;
        this.name = name2;
    }

    /**
     * Returns true only when the unit may move. A special-tier unit shows a message and returns
     * false. A follower in another group returns false, and so does any unit while a screen is
     * open.
     */
    public final boolean cannotMove() {
        if (isSpecial()) {
            MenuScreen.showMessage("Đang bày bán không thể đi");
            return false;
        } else if (isGroupedElsewhere() || GameCanvas.hasScreen()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keys 106 and 118 update their value only for a positive v, through MathUtil.clamp with
     * bounds 0 and 120. Keys 115 to 117 assign directly, and other keys are ignored.
     */
    public void setProperty(int key, int v) {
        switch (key) {
            case 106:
                if (v > 0) {
                    this.power = (byte) MathUtil.clamp(this.power, v, 0, 120);
                    return;
                }
                return;
            case 115:
                this.faction = (byte) v;
                return;
            case 116:
                this.slot = v;
                return;
            case 117:
                this.flagBits = v;
                return;
            case 118:
                if (v > 0) {
                    this.range = (byte) MathUtil.clamp(this.range, v, 0, 120);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Unknown keys return 0, which cannot be told apart from a stored zero.
     */
    public int getProperty(int key) {
        switch (key) {
            case 102:
                return this.id;
            case 103:
                return this.side;
            case 104:
                return this.level;
            case 105:
                return this.grade;
            case 106:
                return this.power;
            case 108:
                return this.mask;
            case 109:
                return this.flagBits;
            case 110:
                return this.slot;
            case 111:
                return this.faction;
            case 113:
                return this.posX;
            case 114:
                return this.posY;
            case 118:
                return this.range;
            default:
                return 0;
        }
    }

    public final byte getMoveMode() {
        return this.moveMode;
    }

    /**
     * Modes 4 and 5 map to 1 (hidden), modes 6 and 7 map to 0 (shown), and any other value leaves
     * the current mode unchanged.
     */
    public final void setMoveMode(byte mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.moveMode = mode;
                return;
            case 4:
            case 5:
                this.moveMode = (byte) 1;
                return;
            case 6:
            case 7:
                this.moveMode = (byte) 0;
                return;
            default:
                return;
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String text) {
        this.label = text;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int s) {
        this.state = s;
    }

    public final int getSupply() {
        return this.supply;
    }

    public final void setSupply(int s) {
        this.supply = s;
    }

    public final int getAttrs() {
        return this.attrs;
    }

    public final void setAttrs(int a) {
        this.attrs = a;
    }

    /**
     * For other players' kind-3 units the level is taken from bits 1 and 2 of state. For example,
     * state 22 gives (22 >> 1) & 3 = 3.
     */
    public final byte getLevel() {
        if (isHeavyCheck()) {
            return (byte) ((this.state >> 1) & 3);
        }
        return this.level;
    }

    public void setLevel(byte b) {
        this.level = b;
    }

    public final int getIndex() {
        return this.slot;
    }

    public final void setIndex(int v) {
        this.slot = v;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setCaption(String caption2) {
        this.caption = caption2;
    }

    public final byte getFaction() {
        return this.faction;
    }

    /**
     * Flag 8192 takes precedence over 16384 when both are set; with neither, the plain rank name
     * is returned.
     */
    public final String getFactionName() {
        String name2 = GameTables.getRankName(this.faction);
        if (hasFlag(8192)) {
            return new StringBuffer().append(name2).append("(Binh)").toString();
        } else if (hasFlag(16384)) {
            return new StringBuffer().append(name2).append("(Viện)").toString();
        } else {
            return name2;
        }
    }

    public final void setFaction(byte f) {
        this.faction = f;
    }

    public final byte getSpeed() {
        return this.speed;
    }

    public final void setSpeed(byte s) {
        this.speed = s;
    }

    public final byte getGrade() {
        if (isHeavyCheck()) {
            return (byte) ((this.state >> 3) & 15);
        }
        return this.grade;
    }

    public void setGrade(byte b) {
        this.grade = b;
    }

    public final void setFlagBits(int v) {
        this.flagBits = v;
    }

    public final boolean hasFlag(int check) {
        if ((this.flagBits & check) != 0) {
            return true;
        }
        return false;
    }

    public final void addFlag(int flag) {
        this.flagBits |= flag;
    }

    public final void removeFlag(int flag) {
        // XOR with -1 gives the bitwise complement, so only the given bits are cleared.
        this.flagBits &= flag ^ -1;
    }

    public final boolean hasMask(int check) {
        if ((this.mask & check) != 0) {
            return true;
        }
        return false;
    }

    public final void addMask(int mask2) {
        this.mask |= mask2;
    }

    public final void removeMask(int mask2) {
        this.mask &= mask2 ^ -1;
    }

    /**
     * Stores into tier; the type code itself is changed by setType.
     */
    public final void setKind(byte kind2) {
        this.tier = kind2;
    }

    public final byte getTier() {
        return this.tier;
    }

    public final byte getReady() {
        return this.ready;
    }

    /**
     * Always stores 1, whatever the argument.
     */
    public final void markReady(byte r) {
        this.ready = (byte) 1;
    }

    public final byte getRange() {
        return this.range;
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

    public final boolean isHeavy() {
        // Any tier of 50 or more counts.
        if (this.tier >= 50) {
            return true;
        }
        return false;
    }

    public final boolean isSpecial() {
        if (this.tier == 1) {
            return true;
        }
        return false;
    }

    public final void setSpecial(boolean flag) {
        // Overwrites the whole tier with 1 or 0, so any earlier tier value is lost.
        this.tier = flag ? (byte) 1 : 0;
    }

    public final String getInfo() {
        return this.info;
    }

    public final void setInfo(String info2) {
        this.info = info2;
    }

    /**
     * Converts cells to pixels; for example, (3, 2) becomes (72, 48). A linked unit also snaps its
     * parent and members.
     */
    public final void setCellPos(int x, int y) {
        this.posX = x * 24;
        this.posY = y * 24;
        if (this.parent != null || this.members != null) {
            propagatePosition();
        }
    }

    /**
     * Raw pixel assignment with no propagation, used when placing members and parents.
     */
    public final void setPos(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Lists the grid cells that a 24-pixel square at the offset position overlaps. For example, px
     * 30 and py 48 give cells (1,2) and (2,2); px 30 and py 30 give four cells; a position aligned
     * on both axes gives one cell.
     */
    public final int[][] coveredCells(int x, int y) {
        int px = this.posX + x;
        int py = this.posY + y;
        if (px % 24 == 0 || py % 24 == 0) {
            if (py % 24 != 0) {
                return new int[][]{new int[]{px / 24, (py / 24) + 1}, new int[]{px / 24, py / 24}};
            } else if (px % 24 != 0) {
                return new int[][]{new int[]{px / 24, py / 24}, new int[]{(px / 24) + 1, py / 24}};
            } else {
                return new int[][]{new int[]{px / 24, py / 24}};
            }
        } else {
            return new int[][]{new int[]{px / 24, (py / 24) + 1}, new int[]{px / 24, py / 24}, new int[]{(px / 24) + 1, (py / 24) + 1}, new int[]{(px / 24) + 1, py / 24}};
        }
    }

    public final void refreshAll() {
        refresh();
        if (this.parent != null) {
            this.parent.refresh();
        }
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    this.children[i].refresh();
                }
            }
        }
    }

    /**
     * Resets the sprite and then advances this unit's own command queue by one step.
     */
    public void refresh() {
        if (this.sprite != null) {
            this.sprite.reset();
        }
        tick(this.effects);
    }

    /**
     * Hook run by addMember just before the member is appended; empty here.
     */
    public void onAdded() {
    }

    /**
     * With an empty queue and a holder more than 48 pixels away (Manhattan distance), a step
     * toward the holder is queued. Each axis farther than 24 pixels moves by the buff level. For
     * example, dx 30 and dy 20 give a step of (buff, 0).
     */
    public final void tick(Vector cmds) {
        if (cmds.size() == 0) {
            boolean started = false;
            if (this.holder != null) {
                int dx = this.holder.posX - this.posX;
                int dy = this.holder.posY - this.posY;
                if (Math.abs(dx) + Math.abs(dy) > 48) {
                    int moveX = 0;
                    int moveY = 0;
                    int buff = AccountManager.getBuffLevel(this);
                    if (Math.abs(dx) > 24) {
                        if (dx > 0) {
                            moveX = 0 + buff;
                        } else {
                            moveX = 0 - buff;
                        }
                    }
                    if (Math.abs(dy) > 24) {
                        if (dy > 0) {
                            moveY = 0 + buff;
                        } else {
                            moveY = 0 - buff;
                        }
                    }
                    if (moveX == 0 && moveY == 0) {
                        if (Math.abs(dy) > Math.abs(dx)) {
                            if (dy > 0) {
                                moveY += buff;
                            } else {
                                moveY -= buff;
                            }
                        } else if (dx > 0) {
                            moveX += buff;
                        } else {
                            moveX -= buff;
                        }
                    }
                    // The new command goes into effects; refresh passes effects as cmds, so the
                    // command runs below in the same call.
                    this.effects.addElement(Command2.create(this.holder.id, moveX, moveY, this.kind));
                    started = true;
                }
            }
            // When idle, flag 1 triggers a single sprite settle, then is cleared so it does not
            // repeat.
            if (!started) {
                if (hasStatusFlag(1)) {
                    updateSprite(false);
                    setStatusFlag(false, 1);
                }
                return;
            }
        }
        // Only the head command runs each tick; later entries wait until it reports flag 2.
        Command2 cmd = (Command2) cmds.elementAt(0);
        cmd.run();
        if (cmd.hasFlag(2)) {
            cmds.removeElement(cmd);
        }
    }

    public final boolean hasHolder() {
        if (this.holder != null) {
            return true;
        }
        return false;
    }

    /**
     * Shifts the position, then for kinds 3 and 5 handles group motion: members are fed replayed
     * steps and a grouped unit records its own step.
     */
    public final void moveBy(int offX, int offY) {
        this.posX += offX;
        this.posY += offY;
        if (this.kind == 3 || this.kind == 5) {
            if (this.kind == 3 && isGroupLeader() && this.members != null && this.members.size() > 0) {
                // Each member replays the recorded trail step of the unit ahead of it
                Unit leader = this;
                Command2 cmd = null;
                for (int i = 0; i < this.members.size(); i++) {
                    Unit mem = (Unit) this.members.elementAt(i);
                    // Replay starts only once this leader's ring has filled (flag 2); until then
                    // members stand still.
                    if (mem != null && hasStatusFlag(2)) {
                        // The slot at the predecessor's trailIndex holds its oldest step, the move
                        // made five steps ago, because recording below overwrites that slot after
                        // the read.
                        byte[] unit = !leader.hasStatusFlag(2) ? null : leader.trail == null ? null : leader.trail[leader.trailIndex];
                        if (unit != null) {
                            if (mem.kind == 3) {
                                cmd = Command2.create(mem.id, (int) unit[0], (int) unit[1], mem.kind);
                            } else if (mem.kind == 5) {
                                // Kind-5 members get a command keyed by the leader's id plus their
                                // creatureId.
                                cmd = Command2.create(this.id, unit[0], unit[1], mem.kind, ((Creature) mem).creatureId);
                            }
                            mem.addEffect(cmd);
                            // The chain advances only when a step was found, so a member whose
                            // predecessor has no ring yet copies nothing.
                            leader = mem;
                        }
                    }
                }
            }
            // Offsets are stored as bytes, so steps outside -128..127 wrap. After five recorded
            // moves the index returns to 0 and flag 2 is set.
            if (isGrouped()) {
                Unit leaderRef = this;
                if (this.trail == null) {
                    this.trail = new byte[5][2];
                }
                this.trail[leaderRef.trailIndex][0] = (byte) offX;
                this.trail[leaderRef.trailIndex][1] = (byte) offY;
                this.trailIndex = (byte) ((leaderRef.trailIndex + 1) % leaderRef.trail.length);
                if (leaderRef.trailIndex == 0) {
                    leaderRef.setStatusFlag(true, 2);
                }
            }
        }
    }

    public final Animation getSprite() {
        return this.sprite;
    }

    public final void setSprite(Animation s) {
        this.sprite = s;
    }

    /**
     * Rebuilds the parent's sprite, this unit's sprite and every child's sprite, in that order.
     */
    public final void refreshTree() {
        if (this.parent != null) {
            this.parent.refreshSprite();
        }
        refreshSprite();
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    this.children[i].refreshSprite();
                }
            }
        }
    }

    /**
     * The rebuilt sprite first gets visibility from moveMode, then is relinked to the parent. The
     * static lastSprite is reloaded only for the local player's unit.
     */
    public final void refreshSprite() {
        this.sprite = buildSprite(false);
        syncSprite();
        if (this.id == AccountManager.getPlayerId()) {
            lastSprite = Animation.load(this.state);
            lastSprite.setVisible(true);
        }
        refreshHolder();
    }

    /**
     * Kinds 1 and 2 use a state sprite, kinds 4 and 7 a frame, kinds 3, 5 and 6 the combined path
     * below, and any other kind yields null.
     */
    public final Animation buildSprite(boolean selected) {
        Animation s;
        switch (this.kind) {
            case (byte) 1:
            case (byte) 2:
                return Animation.createSprite(this.state, selected);
            case (byte) 3:
            case (byte) 5:
            case (byte) 6:
                // A combined sprite is built only for an unselected kind-3 landing-craft leader
                // when SaveData mask 268435456 is clear and a kind-3 member from the other side
                // exists; otherwise a plain sprite is used.
                if (selected || !isGroupLeader() || this.members == null || this.kind != 3 || SaveData.hasMask(268435456) || !isLandingCraft()) {
                    s = Animation.createSprite(this.state, this.supply, this.attrs, selected);
                } else {
                    Unit creature = null;
                    byte mySide = getSide();
                    for (int i = 0; i < this.members.size(); i++) {
                        Unit u = (Unit) this.members.elementAt(i);
                        if (u != null && u.kind == 3 && mySide != u.getSide()) {
                            creature = u;
                            break;
                        }
                    }
                    if (creature == null) {
                        s = Animation.createSprite(this.state, this.supply, this.attrs, selected);
                    } else {
                        s = Animation.createSprite(this, creature);
                    }
                }
                if (s == null) {
                    return s;
                }
                // A selected sprite is returned without any highlight or active state.
                if (selected) {
                    return s;
                }
                // The local player without flag 1024 is highlighted only under flag 524288. Other
                // units are active when speed is from 1 to 49, inactive at 0 or below, and
                // highlighted at 50 or above.
                if (this == AccountManager.player && !hasFlag(1024)) {
                    if (hasFlag(524288)) {
                        s.setHighlight(true);
                    }
                    return s;
                } else if (this.speed < 50 || this == AccountManager.player) {
                    s.setActive(this.speed > 0);
                    return s;
                } else {
                    s.setHighlight(true);
                    return s;
                }
            case (byte) 4:
            case (byte) 7:
                return Animation.createFrame(this.state, selected);
            default:
                return null;
        }
    }

    /**
     * Bit 29 must be clear and bits 22 to 25 must equal 11. For example, attrs 46137344 (11 << 22)
     * gives true, and setting bit 29 as well gives false.
     */
    public final boolean isLandingCraft() {
        if (((this.attrs >> 29) & 1) != 0) {
            return false;
        }
        if (((this.attrs >> 22) & 15) == 11) {
            return true;
        }
        return false;
    }

    /**
     * Only a leader clears flag 524288 on its members; other units do nothing.
     */
    public final void clearFlagOnMembers() {
        Unit t;
        if (isGroupLeader() && this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                if (!(this.members.elementAt(i) == null || (t = (Unit) this.members.elementAt(i)) == null)) {
                    t.setStatusFlag(false, 524288);
                }
            }
        }
    }

    public final void setType(byte type) {
        this.kind = type;
    }

    public final byte getType() {
        return this.kind;
    }

    public final boolean isGroupType() {
        if (this.kind == 3) {
            return true;
        }
        return false;
    }

    /**
     * Truncating division; for example, pixel 47 gives cell 1.
     */
    public final int getCellX() {
        return this.posX / 24;
    }

    public final int getCellY() {
        return this.posY / 24;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setId(int id2) {
        this.id = id2;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Wraps the formatted id as (ID:...) only when showId is true.
     */
    public final String describe(boolean showId) {
        String s = GameTables.formatId(this.id, AccountManager.hasFlag(1));
        if (showId) {
            return new StringBuffer().append("(ID:").append(s).append(")").toString();
        }
        return s;
    }

    public final void setName(String name2) {
        this.name = name2;
    }

    public final String getName() {
        return this.name;
    }

    public final byte getPower() {
        return this.power;
    }

    public final void setPower(byte v) {
        this.power = v;
    }

    /**
     * True for kind-3 units other than the local player with a nonzero state; side, level and
     * grade are then decoded from state instead of their fields.
     */
    private boolean isHeavyCheck() {
        if (this.kind == 3 && this.id != AccountManager.getPlayerId() && this.state != 0) {
            return true;
        }
        return false;
    }

    public final byte getSide() {
        if (isHeavyCheck()) {
            // Bit 0 of state; for example, state 22 gives side 0.
            return (byte) (this.state & 1);
        }
        return this.side;
    }

    public void setSide(byte b) {
        this.side = b;
    }

    public final int getMask() {
        return this.mask;
    }

    public final void setMask(int m) {
        this.mask = m;
    }

    /**
     * A forced stop sets state 2; otherwise state 0 is tried, falling back to state 4 when that
     * call returns false. Visibility is re-applied afterwards.
     */
    public final void updateSprite(boolean forceStop) {
        if (this.sprite != null) {
            if (forceStop) {
                this.sprite.setState(2);
            } else if (!this.sprite.setState(0)) {
                this.sprite.setState(4);
            }
            syncSprite();
        }
    }

    /**
     * Calls setVisible only when the wanted value differs from the current one.
     */
    public final void syncSprite() {
        if (this.sprite != null) {
            boolean v = this.sprite.isVisible();
            switch (this.moveMode) {
                case (byte) 0:
                    v = true;
                    break;
                case (byte) 1:
                    v = false;
                    break;
            }
            if (v != this.sprite.isVisible()) {
                this.sprite.setVisible(v);
            }
        }
    }

    public final void addEffect(Command2 effect) {
        if (effect != null) {
            this.effects.addElement(effect);
        }
    }

    public final boolean hasNoEffects() {
        return this.effects.isEmpty();
    }

    /**
     * Only bits 27 to 30 are rewritten, each set or cleared by MathUtil.containsBits against bits;
     * all other status bits are left as they are.
     */
    public final void setStatusBits(int bits) {
        for (int i = 27; i <= 30; i++) {
            int mask2 = 1 << i;
            if (MathUtil.containsBits(mask2, bits)) {
                this.statusBits |= mask2;
            } else {
                this.statusBits &= mask2 ^ -1;
            }
        }
    }

    public final void setStatusFlag(boolean on, int flag) {
        if (on) {
            this.statusBits |= flag;
        } else {
            this.statusBits &= flag ^ -1;
        }
    }

    public final boolean hasStatusFlag(int flag) {
        if ((this.statusBits & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Display names for resource codes 11, 12 and 13; any other code gets the default label.
     */
    public static String nameOfCode(int code) {
        switch (code) {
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

    public static boolean canAfford(int curIron, int curLeaf, int curCoin) {
        return checkAfford(curIron, curLeaf, curCoin, false);
    }

    /**
     * Compares the player's holdings of codes 11, 12 and 13 with the costs. Returns false with no
     * player. A shortfall in 11, or in 12 that 11's surplus cannot cover, opens a combined dialog
     * that can lead to the recharge screen; that case always returns false.
     */
    public static boolean checkAfford(int curIron, int curLeaf, int curCoin, boolean silent) {
        StringBuffer sb = new StringBuffer();
        Player2 pl = AccountManager.player;
        if (pl == null) {
            return false;
        }
        boolean result = true;
        boolean leafShort = false;
        boolean enoughIron = true;
        boolean enoughLeaf = true;
        boolean enoughCoin = true;
        int remainingIron = pl.getResource(11) - curIron;
        int remainingLeaf = pl.getResource(12) - curLeaf;
        int remainingCoin = pl.getResource(13) - curCoin;
        if (remainingIron < 0) {
            sb.append(GameUtils.fillPlaceholders("%U không đủ, cần %U", new String[]{nameOfCode(11), new StringBuffer().append(curIron).append("").toString()}) + GameUtils.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(pl.getResource(11)).append("").toString()));
            result = false;
            enoughIron = false;
        }
        String msg = "";
        // For example, holding 100 of code 11 and 20 of code 12 against costs 50 and 30 leaves 50
        // and -10; the sum 40 is not negative, so only a confirmation asking for 10 is shown.
        if (remainingLeaf < 0) {
            // A leaf shortage can be covered by leftover KNB
            int remainingLeaf2 = remainingIron + remainingLeaf;
            leafShort = true;
            msg = GameUtils.fillPlaceholders("%U không đủ, cần %U", new String[]{nameOfCode(12), ColorText.colorize(new StringBuffer().append(-remainingLeaf).append("KNB").toString(), 16711680)}) + "Thay thế \n có tiếp tục không?";
            if (remainingLeaf2 < 0) {
                sb.append(GameUtils.fillPlaceholders("%U không đủ, cần %U", new String[]{nameOfCode(12), new StringBuffer().append(curLeaf).append("").toString()}) + GameUtils.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(pl.getResource(12)).append("").toString()));
                result = false;
                enoughLeaf = false;
            }
        }
        if (remainingCoin < 0) {
            sb.append(GameUtils.fillPlaceholders("%U không đủ, cần %U", new String[]{nameOfCode(13), new StringBuffer().append(curCoin).append("").toString()}) + GameUtils.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", new StringBuffer().append(pl.getResource(13)).append("").toString()));
            result = false;
            enoughCoin = false;
        }
        if (enoughIron && enoughLeaf) {
            // The confirmation must return 10 to continue; any other answer returns false.
            if (enoughLeaf && leafShort && MenuScreen.showMessageTimed("Kim Diệp không đủ ", msg, 3) != 10) {
                return false;
            }
            // A shortfall only in code 13 shows a plain message box and returns false.
            if (!enoughCoin) {
                MenuScreen.showMessageBox("Đồng không đủ", sb.toString());
                return false;
            }
            return result;
        }
        // An answer of 10 opens recharge, but the purchase still returns false.
        if (MenuScreen.showMessageTimed("Tiền không đủ", new StringBuffer().append(sb.toString()).append("Có vào nạp thẻ không?").toString(), 6) == 10) {
            MenuScreen.openRecharge();
        }
        return false;
    }

    /**
     * Arguments are treated as new totals: each is compared with current holdings, a decrease or
     * increase line is appended per resource, and the three values are then stored on the player.
     * For example, holding 100 of code 11 with ironCost 70 appends a decrease line of 30.
     */
    public static boolean applyCost(int ironCost, int leafCost, int coinCost, StringBuffer detail) {
        // Any negative amount rejects the whole call before anything is written.
        if (ironCost < 0 || leafCost < 0 || coinCost < 0) {
            return false;
        }
        Player2 pl = AccountManager.player;
        if (pl == null) {
            return false;
        }
        // A local buffer is used when none is given, so the lines are built but not returned.
        if (detail == null) {
            detail = new StringBuffer();
        }
        int ironReward = ironCost - pl.getResource(11);
        int leafReward = leafCost - pl.getResource(12);
        int coinReward = coinCost - pl.getResource(13);
        if (ironReward < 0) {
            detail.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append(nameOfCode(11)).append(-ironReward).toString(), 16776960)).append("\n").toString());
        } else if (ironReward > 0) {
            detail.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append(nameOfCode(11)).append(ironReward).toString(), 16776960)).append("\n").toString());
        }
        if (leafReward < 0) {
            detail.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append(nameOfCode(12)).append(-leafReward).toString(), 10144511)).append("\n").toString());
        } else if (leafReward > 0) {
            detail.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append(nameOfCode(12)).append(leafReward).toString(), 10144511)).append("\n").toString());
        }
        if (coinReward < 0) {
            detail.append(new StringBuffer().append("Khấu trừ").append(ColorText.colorize(new StringBuffer().append(nameOfCode(13)).append(-coinReward).toString(), 12867346)).append("\n").toString());
        } else if (coinReward > 0) {
            detail.append(new StringBuffer().append("Tăng").append(ColorText.colorize(new StringBuffer().append(nameOfCode(13)).append(coinReward).toString(), 12867346)).append("\n").toString());
        }
        pl.ironGoal = ironCost;
        pl.battleLog = leafCost;
        pl.taskIds = coinCost;
        return true;
    }

    /**
     * Clears status flag 64 on every child and on the parent, but not on owner itself.
     */
    public static void clearFlags(Unit owner) {
        Unit[] kids = owner.children;
        for (int i = 0; kids != null && i < kids.length; i++) {
            Unit u;
            if ((u = kids[i]) != null) {
                u.setStatusFlag(false, 64);
            }
        }
        Unit parent;
        if ((parent = owner.parent) != null) {
            parent.setStatusFlag(false, 64);
        }
    }

    public static void clears() {
        lastSprite = null;
    }

    public static void cinitclone() {
    }

    static {
        // Runs once at class initialisation: registers with Static under 30, then calls the empty
        // cinitclone hook.
        Static.regClass(30);
        cinitclone();
    }
}
