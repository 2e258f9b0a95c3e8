package game2;

import java.util.Vector;

/**
 * Base class for in-game entities.
 *
 * <p>A piece may have a follower (whose parent is then this piece),
 * an array of attached item children, and a list of linked pieces
 * that move together with it as a group.</p>
 *
 * <p>Positions are kept in pixels; a grid cell is
 * {@value #CELL}&times;{@value #CELL} pixels.</p>
 */
public class Piece {
    /** Kind value of a unit. */
    public static final byte UNIT = 3;
    /** Kind value of an item piece. */
    public static final byte ITEM_ON_GROUND = 5;

    /** Size of a grid cell in pixels. */
    private static final int CELL = 24;

    /** Extended-flag bit: a full movement history is recorded. */
    private static final int EXT_HAS_HISTORY = 2;
    /** Extended-flag bit: the follower's icon is attached to this piece's icon. */
    private static final int EXT_256 = 256;

    /** Icon built for the player's own piece. */
    public static Icon selectedView;

    /** Piece kind. */
    private byte kind = 0;

    /** Queue of pending actions. */
    protected Vector moves = new Vector();
    /** Graphical icon for rendering. */
    Icon    view;

    /** Entity ID. */
    int     id;
    /** Entity name. */
    String  name   = "";
    String  info   = "";
    String  text   = "";
    /** Extra string, read only for rank-1 pieces. */
    public String detail = "";
    byte     owner;
    byte     sideA;
    byte    level;
    byte    health;
    /** Packed appearance flags. */
    int     flags;
    int   value;
    /** Object attributes. */
    int     attr;
    /** Mask bits. */
    int     mask;
    /** Status flags. */
    int   flagBits = 0;
    byte rank = 0;
    int slot = -1;
    String tag = "";
    byte  tier;
    byte    range;
    byte ready;
    byte    defense;
    String  mark;
    /** X position in pixels. */
    int     posX;
    /** Y position in pixels. */
    int     posY;
    /** Attached item children. */
    Piece[]     children;
    /** Piece following this one. */
    private Piece follower;
    /** Movement history ring buffer: each entry is {@code [dx, dy]}. */
    private byte[][] history = null;
    private byte historyIndex;
    /** Group id, or -1 if not grouped. */
    int groupId = -1;
    /** Pieces linked into this piece's group. */
    Vector links   = null;
    /** Stance: 0 and 1 force the icon orientation, other values leave it. */
    private byte stance          = 2;
    /** The piece this one follows, or {@code null} if none. */
    private Piece parent;
    /** Extended flags. */
    private int extFlags;

    static {
        Static.regClass(30);
        cinitclone();
    }

    /**
     * Tier -1 together with slot -1 marks an empty slot.
     */
    public final void resetSlot() {
        this.slot = -1;
        this.tag = "";
        this.tier = -1;
    }

    public final Piece[] getChildren() { return this.children; }

    /** Returns the attached item child with the given item id, or {@code null}. */
    public final Piece getChildById(int itemId) {
        // Only ITEM_ON_GROUND children are cast to GroundItem and compared by item id.
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.length; ++i) {
            Piece child;
            if ((child = this.children[i]) != null && child.kind == ITEM_ON_GROUND
                    && ((GroundItem) child).itemId == itemId) {
                return child;
            }
        }
        return null;
    }

    public final boolean addChild(Piece piece) {
        if (piece == null) {
            return false;
        }
        if (piece.kind != ITEM_ON_GROUND) {
            return false;
        }
        if (this.children == null) {
            this.children = new Piece[2];
        }
        // If every slot is taken, index stays 0 and the first child is replaced.
        int index = 0;
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] == null) {
                index = i;
                break;
            }
        }
        // The child is linked before it is stored; if linking fails the array is left unchanged.
        if (!this.addLink(piece)) {
            return false;
        }
        Piece old;
        // The replaced child's link is removed by item id so links and children stay in step.
        if ((old = this.children[index]) != null) {
            this.removeLink(((GroundItem) old).itemId, ITEM_ON_GROUND);
        }
        this.children[index] = piece;
        return true;
    }

    public final boolean removeChild(Piece piece) {
        if (piece == null) {
            return false;
        }
        if (piece.kind != ITEM_ON_GROUND) {
            return false;
        }
        if (this.children == null) {
            return false;
        }
        for (int i = 0; i < this.children.length; ++i) {
            Piece child;
            // Matches by item id, not by identity, so an equal item removes the stored one.
            if ((child = this.children[i]) != null && child.kind == piece.kind
                    && ((GroundItem) child).itemId == ((GroundItem) piece).itemId) {
                this.removeLink(((GroundItem) child).itemId, ITEM_ON_GROUND);
                this.children[i] = null;
                return true;
            }
        }
        return false;
    }

    public final void setFollower(Piece follower) {
        this.follower = follower;
        // The bit and the attachment are cleared first so a cleared or changed follower never
        // leaves a stale icon attached.
        this.setExtFlag(false, EXT_256);
        if (this.view != null) {
            this.view.attached = null;
        }
        if (this.follower != null) {
            this.follower.parent = this;
            // Only the low six bits of the follower's flags choose whether its icon may be
            // attached.
            switch (this.follower.flags & 0x3f) {
                case 3:
                case 4:
                case 7:
                case 13:
                case 17:
                case 26:
                    this.setExtFlag(true, EXT_256);
                    break;
                default:
                    break;
            }
            this.updateView();
        }
    }

    public final Piece getFollower() { return this.follower; }

    /** Attaches the follower's icon to this piece's icon when allowed. */
    private void updateView() {
        if (this.follower != null && this.view != null) {
            this.view.attached = null;
            // Attachment also needs this icon's type to be at least 100; otherwise the bit is
            // cleared so later calls skip the check.
            if( hasExtFlag(EXT_256) ) {
                if (this.view.getType() >= 100) {
                    this.view.attached = this.follower.view;
                    return;
                }
                this.setExtFlag(false, EXT_256);
            }
        }
    }

    // ── Accessors ──────────────────────────────────────────────

    public final int getGroupId() { return this.groupId; }
    public final void setGroupId(int gid) { this.groupId = gid; }
    public final Vector getLinks() { return this.links; }

    /** Returns true if this piece leads its group. */
    public final boolean isRoot() { return this.groupId == this.id; }
    /** Returns true if this piece belongs to a group. */
    public final boolean isGrouped() { return this.groupId > 0; }
    /** Returns true if this piece belongs to a group it does not lead. */
    public final boolean isPartyMember() { return this.isGrouped() && !this.isRoot(); }

    /** Returns true if a unit is linked to this piece. */
    public final boolean hasUnitLink() {
        if (this.links == null) {
            return false;
        }
        for (int i = 0; i < this.links.size(); ++i) {
            Piece link;
            if ((link = (Piece) this.links.elementAt(i)) != null && link.kind == UNIT) {
                return true;
            }
        }
        return false;
    }

    public final boolean isInParty() {
        if (!this.isGrouped()) {
            return false;
        }
        // A root without a linked unit, for example one holding only items, is not a party.
        if (this.isRoot() && !this.hasUnitLink()) {
            return false;
        }
        return true;
    }

    public final boolean isPartyLeader() { return this.isRoot() && this.hasUnitLink(); }

    /** Returns true if both pieces are grouped under the same group id. */
    public static boolean sameGroup(Piece first, Piece second) {
        if (first != null && second != null) {
            // Ungrouped pieces, with id -1 or 0, never count as the same group even when their ids
            // match.
            if (first.groupId > 0 && second.groupId > 0) {
                return first.groupId == second.groupId;
            }
            return false;
        }
        return false;
    }

    public final boolean hasLinkedUnit(int unitId) {
        // Entries are not checked for null here, unlike the other link loops.
        if (this.links != null && this.links.size() > 0) {
            for (int i = 0; i < this.links.size(); ++i) {
                Piece link = (Piece) this.links.elementAt(i);
                if (link.kind == UNIT && link.id == unitId) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /** Links a piece into this piece's group. */
    public final boolean addLink(Piece piece) {
        if (piece == null) {
            return false;
        }
        // A unit being linked loses its item children and item links first, so it cannot bring its
        // own item group into this one.
        if (piece.kind == UNIT) {
            // The length test is always true, so any non-null children array is dropped.
            if (piece.children != null && piece.children.length >= 0) {
                piece.children = null;
                if (piece.links != null && piece.links.size() > 0) {
                    // drop empty entries and item links of the unit being linked
                    for (int i = piece.links.size() - 1; i >= 0; --i) {
                        Piece link = (Piece) piece.links.elementAt(i);
                        if (link != null && link.kind != ITEM_ON_GROUND) {
                            continue;
                        }
                        piece.links.removeElement(link);
                    }
                }
                if (piece.links == null || piece.links.size() <= 0) {
                    piece.links = null;
                    piece.groupId = -1;
                    piece.resetHistory();
                }
            }
        }
        // A piece that still has a group after the cleanup above cannot be linked twice.
        if (piece.isGrouped()) {
            return false;
        }
        // A unit cannot be linked to itself.
        if (piece.kind == UNIT && piece.id == this.id) {
            return false;
        }
        // Only a root or an ungrouped piece may gather links; a member of another group cannot.
        if (this.isPartyMember()) {
            return false;
        }
        boolean found = false;
        if (this.links != null) {
            for (int i = 0; i < this.links.size(); ++i) {
                Piece link;
                if ((link = (Piece) this.links.elementAt(i)) != null && link.kind == piece.kind) {
                    if ((piece.kind == UNIT && link.id == piece.id)
                            || (piece.kind == ITEM_ON_GROUND
                                && ((GroundItem) link).itemId == ((GroundItem) piece).itemId)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        // An existing entry with the same unit id or item id is removed first, so the new piece
        // replaces it and ends up last.
        if (found) {
            if (piece.kind == UNIT) {
                this.removeLink(piece.id, UNIT);
            } else if (piece.kind == ITEM_ON_GROUND) {
                this.removeLink(((GroundItem) piece).itemId, ITEM_ON_GROUND);
            }
        }
        if (this.links == null) {
            this.links = new Vector();
        }
        // Linking makes this piece the root: both group ids become this piece's id, which isRoot
        // compares against.
        this.groupId = this.id;
        piece.groupId = this.id;
        Piece last;
        if (this.links.size() > 0) {
            last = (Piece) this.links.lastElement();
        } else {
            last = this;
        }
        // The new piece is placed on the last piece in the chain and that piece's history is
        // reset, so replay restarts from a common position.
        if (last != null) {
            last.resetHistory();
            piece.setPosition(last.posX, last.posY);
        }
        // Pending actions of type 14 are dropped from the new piece before it joins.
        UnitAction.removeByType(piece.moves, 14);
        piece.onAttach();
        this.links.addElement(piece);
        // A capital that gains a unit of the other owner rebuilds its view, which then uses the
        // combined icon from buildView, unless the current icon type is 790.
        if (this.isCapital() && this.getOwner() != piece.getOwner() && piece.kind == UNIT
                && (this.view == null || this.view.getType() != 790)) {
            this.syncView();
        }
        return true;
    }

    public final boolean removeLinkedUnit(int unitId) {
        return this.removeLink(unitId, UNIT);
    }

    /** Removes the linked piece of the given kind and id (unit id or item id). */
    private boolean removeLink(int linkId, byte linkKind) {
        // Members cannot remove links, and the call still reports false; a root returns true even
        // when no entry matched.
        if (this.isPartyMember()) {
            return false;
        }
        if (this.links != null) {
            for (int i = 0; i < this.links.size(); ++i) {
                Piece link;
                if ((link = (Piece) this.links.elementAt(i)) != null && link.kind == linkKind) {
                    int currentId = 0;
                    if (link.kind == UNIT) {
                        currentId = link.id;
                    } else if (link.kind == ITEM_ON_GROUND) {
                        currentId = ((GroundItem) link).itemId;
                    }
                    if (currentId == linkId) {
                        this.links.removeElement(link);
                        // The removed piece clears its own links, and the group is moved back onto
                        // the root with histories reset.
                        link.clearLinks();
                        this.refreshPosition();
                        if (this.isCapital() && link.kind == UNIT) {
                            this.syncView();
                        }
                        break;
                    }
                }
            }
        }
        // Once the last link is gone the root drops its group id and becomes ungrouped.
        if (this.links == null || this.links.size() <= 0) {
            this.clearLinks();
        }
        return true;
    }

    /** Moves the follower and all linked pieces onto this piece's position. */
    private void refreshPosition() {
        if (this.follower != null) {
            this.follower.setPosition(this.posX, this.posY);
        }
        if (this.links != null) {
            for (int i = 0; i < this.links.size(); ++i) {
                Piece link;
                if ((link = (Piece) this.links.elementAt(i)) != null) {
                    link.setPosition(this.posX, this.posY);
                    link.resetHistory();
                    if (link.follower != null) {
                        link.follower.setPosition(link.posX, link.posY);
                    }
                }
            }
        }
        this.resetHistory();
    }

    /** Drops all links except attached item children. */
    public final void clearLinks() {
        this.setExtFlag(false, 524288);
        if (this.links != null && this.links.size() > 0) {
            for (int i = this.links.size() - 1; i >= 0; --i) {
                Piece link;
                if ((link = (Piece) this.links.elementAt(i)) == null) {
                    this.links.removeElement(link);
                } else if (link.kind != ITEM_ON_GROUND || this.getChildById(((GroundItem) link).itemId) == null) {
                    this.links.removeElement(link);
                }
            }
        }
        // Emptied link lists are replaced by null with groupId -1, so isGrouped turns false.
        if (this.links == null || this.links.size() <= 0) {
            this.links = null;
            this.groupId = -1;
            this.resetHistory();
        }
    }

    private void resetHistory() {
        this.setExtFlag(false, EXT_HAS_HISTORY);
        this.historyIndex = 0;
        if (this.history != null) {
            for (int i = 0; i < this.history.length; ++i) {
                this.history[i][1] = 0;
                this.history[i][0] = 0;
            }
        }
    }

    /** Reads the piece's fields from the given reader. */
    public static void read(PacketReader reader, Piece piece) {
        piece.id = reader.readInt();
        piece.name = reader.readString();
        piece.info = reader.readString();
        piece.text = reader.readString();
        piece.health = reader.readByte();
        piece.defense = reader.readByte();
        piece.flags = reader.readInt();
        piece.value = reader.readInt();
        piece.attr = reader.readInt();
        piece.mask = reader.readInt();
        piece.flagBits = reader.readInt();
        piece.rank = reader.readByte();
        // The detail string is present in the stream only for rank 1, and tag and tier only when
        // slot is not negative, so read order must match the writer exactly.
        if (piece.isRankOne()) {
            piece.detail = reader.readString();
        }
        int slot = reader.readInt();
        piece.slot = slot;
        if (slot >= 0) {
            piece.tag = reader.readString();
            piece.tier = reader.readByte();
        }
        // The position is sent in cells; placeAt converts it to pixels.
        piece.placeAt(reader.readByte(), reader.readByte());
        piece.range = reader.readByte();
    }

    protected static int withBaseFlags(int i) {
        // Sets bits 17 and 21 on top of the given value.
        return i | 1 << 17 | 1 << 21;
    }

    public Piece(byte kind) {
        this.kind = kind;
    }

    public Piece(int id, String name) {
        this.kind = UNIT;
        this.id = id;
        this.name = name;
    }

    public final boolean canMove() {
        if (this.isRankOne()) {
            ScreenBuilder.showToast("\u0110ang b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 \u0111i");
            return false;
        }
        return !this.isPartyMember() && !GameState.isBlocked();
    }

    public void setStat(int key, int val) {
        switch (key) {
            case 106:
                if (val > 0) {
                    // Only positive amounts change the stat; the sum is clamped to 0..120. Zero or
                    // negative values fall through unchanged.
                    this.health = (byte) Util.addClamped(this.health, val, 0, 120);
                    return;
                }
                break;
            case 115:
                this.tier = (byte) val;
                return;
            case 116:
                this.slot = val;
                return;
            case 117:
                this.flagBits = val;
                break;
            case 118:
                if (val > 0) {
                    this.defense = (byte) Util.addClamped(this.defense, val, 0, 120);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public int getStat(int key) {
        switch (key) {
            case 102: return this.id;
            case 103: return this.owner;
            case 104: return this.sideA;
            case 105: return this.level;
            case 106: return this.health;
            case 108: return this.mask;
            case 109: return this.flagBits;
            case 110: return this.slot;
            case 111: return this.tier;
            case 113: return this.posX;
            case 114: return this.posY;
            case 118: return this.defense;
            default: return 0;
        }
    }

    /** Get stance. Default=2. */
    public final byte getStance() { return this.stance; }

    /** Sets the stance; 4 and 5 map to 1, 6 and 7 map to 0. */
    public final void setStance(byte st) {
        // Values outside 0..8 are ignored and the current stance is kept.
        switch (st) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.stance = st;
                return;
            case 4:
            case 5:
                this.stance = 1;
                return;
            case 6:
            case 7:
                this.stance = 0;
                break;
            default:
                break;
        }
    }

    public final String getText() { return this.text; }
    public final void setText(String s) { this.text = s; }
    public final int getFlags() { return this.flags; }
    public final void setFlags(int i) { this.flags = i; }
    public final int getValue() { return this.value; }
    public final void setValue(int i) { this.value = i; }
    public final int getAttr() { return this.attr; }
    public final void setAttr(int i) { this.attr = i; }
    /**
     * For placed units, owner, side and level are unpacked from flags: bit 0 owner, bits 1-2 side,
     * bits 3-6 level, so flags = 0x2B gives owner 1, side 1, level 5.
     */
    public final byte getSideA() {
        return this.isPlaced()
            ? (byte)((this.flags >> 1) & 3)
            : this.sideA;
    }
    public void setSideA(byte b) { this.sideA = b; }
    public final int getSlot() { return this.slot; }
    public final void setSlot(int i) { this.slot = i; }
    public final String getTag() { return this.tag; }
    public final void setTag(String s) { this.tag = s; }
    public final byte getTier() { return this.tier; }
    /** Get tier description with a status suffix. */
    public final String describeTier() {
        String s = Rules.tierName(this.tier);
        if (this.hasStatus(8192)) s = s + "(Binh)";
        else if (this.hasStatus(16384)) s = s + "(Vi\u1ec7n)";
        return s;
    }
    public final void setTier(byte b) { this.tier = b; }
    public final byte getRange() { return this.range; }
    public final void setRange(byte b) { this.range = b; }
    public final byte getLevel() {
        return this.isPlaced()
            ? (byte)((this.flags >> 3) & 0x0f)
            : this.level;
    }
    public void setLevel(byte b) { this.level = b; }

    /** Set entire flagBits field directly. */
    public final void setFlagBits(int f) { this.flagBits = f; }
    /** Returns true if status flag is set. */
    public final boolean hasStatus(int f) { return (this.flagBits & f) != 0; }
    /** Adds a status flag. */
    public final void addStatus(int f) { this.flagBits |= f; }
    /** Removes a status flag. */
    public final void clearStatus(int f) { this.flagBits &= ~f; }

    /** Returns true if a mask bit is set. */
    public final boolean hasMask(int bit) { return (this.mask & bit) != 0; }
    /** Adds a mask bit. */
    public final void addMask(int bit) { this.mask |= bit; }
    /** Removes a mask bit. */
    public final void removeMask(int f) { this.mask &= ~f; }

    public final void setRank(byte r) { this.rank = r; }
    public final byte getRank() { return this.rank; }
    public final byte getReady() { return this.ready; }
    /**
     * The argument is not used; ready always becomes 1.
     */
    public final void markReady(byte st) { this.ready = 1; }
    public final byte getDefense() { return this.defense; }
    public final String getMark() { return this.mark; }
    public final void setMark(String s) { this.mark = s; }

    public final void clearRelationsAll() {
        this.follower = null;
        this.children = null;
    }
    /** Check if rank >= 50. */
    public final boolean isHighRank() { return this.rank >= 50; }
    /** Check if rank == 1. */
    public final boolean isRankOne() { return this.rank == 1; }
    /** Sets rank to 1 or 0. */
    public final void setRankFlag(boolean v) { this.rank = v ? (byte)1 : (byte)0; }
    public final String getInfo() { return this.info; }
    public final void setInfo(String s) { this.info = s; }
    /**
     * Takes cell coordinates and stores pixels: (3, 5) becomes (72, 120). A piece with a follower
     * or links pulls them along.
     */
    public final void placeAt(int t, int col) { this.posX = t * CELL; this.posY = col * CELL; if (this.follower != null || this.links != null) this.refreshPosition(); }
    /**
     * Pixel coordinates, without moving the follower or links.
     */
    public final void setPosition(int t, int col) { this.posX = t; this.posY = col; }

    /**
     * Returns the list of grid cells covered by this entity
     * at the given pixel offset.
     *
     * @param offA horizontal offset in pixels (from {@link #posX})
     * @param offB vertical offset in pixels (from {@link #posY})
     * @return 2-D array of {@code {col, row}} pairs (never
     *         {@code null})
     */
    public final int[][] getCoveredCells(int offA, int offB) {
        int px = this.posX + offA;
        int py = this.posY + offB;
        // Position off the grid on both axes covers a 2x2 block; for px = 30, py = 50 that is
        // columns 1-2 and rows 2-3.
        if (px % CELL != 0 && py % CELL != 0)
            return new int[][] {
                {px / CELL, py / CELL + 1},
                {px / CELL, py / CELL},
                {px / CELL + 1, py / CELL + 1},
                {px / CELL + 1, py / CELL}
            };
        // Off the grid on y only: the cell and the one below it.
        if (py % CELL != 0)
            return new int[][] {
                {px / CELL, py / CELL + 1},
                {px / CELL, py / CELL}
            };
        // Off the grid on x only: the cell and the one to its right.
        if (px % CELL != 0)
            return new int[][] {
                {px / CELL, py / CELL},
                {px / CELL + 1, py / CELL}
            };
        // Exactly on the grid: one cell. Negative positions are not handled, as the division
        // rounds toward zero.
        return new int[][] {{px / CELL, py / CELL}};
    }

    /** Refresh this piece, its follower and its children. */
    public final void refreshAll() {
        this.refresh();
        if (this.follower != null) this.follower.refresh();
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                if (this.children[i] != null) this.children[i].refresh();
            }
        }
    }

    /** Update view and process moves. */
    public void refresh() {
        if (this.view != null) this.view.animate();
        this.updateMoves(this.moves);
    }

    /** Called when this piece is linked into a group. */
    public void onAttach() { }

    /**
     * Process the next action in the given action queue.
     *
     * <p>If the queue is empty and the parent is far enough away,
     * queues a step towards the parent.  Otherwise stops the moving
     * state if it was set.</p>
     *
     * <p>Otherwise reads the first action from the queue, calls
     * {@link UnitAction#update()}, and removes it if finished.</p>
     *
     * @param queue vector of {@link UnitAction} objects to process
     */
    public final void updateMoves(Vector queue) {
        // With an empty queue the piece tries to catch up with its parent before it reports being
        // idle.
        if (queue.size() == 0) {
            boolean addedPos = false;
            if (this.parent != null) {
                int dx = this.parent.posX - this.posX;
                int dy = this.parent.posY - this.posY;
                int absX = Math.abs(dx);
                int absY = Math.abs(dy);
                // Catch-up starts only beyond a Manhattan distance of two cells (48 pixels), so a
                // follower that is adjacent or diagonal stays still.
                if (absX + absY > 2 * CELL) {
                    byte stepLim = AccountManager.getMaxBagSlots(this);
                    int byte2 = 0;
                    int byte1 = 0;
                    // An axis gets a step only when it is more than one cell off; for dx = 30, dy
                    // = 20 neither does, and the fallback below picks x because |dy| is not
                    // larger.
                    if (absX > CELL) {
                        byte2 = byte2 + (dx > 0 ? stepLim : -stepLim);
                    }
                    if (absY > CELL) {
                        byte1 = byte1 + (dy > 0 ? stepLim : -stepLim);
                    }
                    if (byte2 == 0 && byte1 == 0) {
                        if (absY > absX) {
                            byte1 = byte1 + (dy > 0 ? stepLim : -stepLim);
                        } else {
                            byte2 = byte2 + (dx > 0 ? stepLim : -stepLim);
                        }
                    }
                    UnitAction cmd = UnitAction.createPosition(this.parent.id, byte2, byte1, this.kind);
                    this.moves.addElement(cmd);
                    addedPos = true;
                }
            }
            // Bit 1 marks that a moving animation was started; it is cleared here so the idle
            // animation is played once.
            if (!addedPos) {
                if (this.hasExtFlag(1)) {
                    this.setMoving(false);
                    this.setExtFlag(false, 1);
                }
                return;
            }
        }
        // The queue is read at the head only; an action stays queued and is updated again each
        // refresh until it sets flag 2.
        UnitAction msg = (UnitAction)queue.elementAt(0);
        msg.update();
        if (msg.hasFlag(2)) {
            queue.removeElement(msg);
        }
    }

    /** @return true if parent is set. */
    public final boolean hasParent() { return this.parent != null; }

    /**
     * Moves this piece by the given pixel deltas.
     *
     * <p>A group leader with a full history passes recorded steps on
     * to its linked pieces, each one replaying the step of the piece
     * before it.  A grouped piece records its step in a 5&times;2
     * ring buffer.</p>
     *
     * <p>When the buffer cycle completes, the EXT_HAS_HISTORY bit
     * in {@code extFlags} is set to flag that a full history is available.</p>
     *
     * @param deltaX horizontal delta in pixels
     * @param deltaY vertical delta in pixels
     */
    public final void moveBy(int deltaX, int deltaY) {
        this.posX += deltaX;
        this.posY += deltaY;
        if (this.kind == UNIT || this.kind == ITEM_ON_GROUND) {
            // Each linked piece replays the step the piece ahead of it made five moves ago, so the
            // group trails the leader in single file rather than stacking on it.
            if (this.kind == UNIT && this.isRoot() && this.links != null && this.links.size() > 0) {
                Piece previous = this;
                UnitAction cmd2 = null;
                for (int i = 0; i < this.links.size(); ++i) {
                    Piece ap = (Piece)this.links.elementAt(i);
                    // Replay starts only after the leader's own buffer has filled; until then
                    // linked pieces stay where addLink or refreshPosition put them.
                    if (ap != null && this.hasExtFlag(EXT_HAS_HISTORY)) {
                        // The slot at historyIndex is the oldest entry, because the index already
                        // points past the newest write.
                        byte[] pos = !previous.hasExtFlag(EXT_HAS_HISTORY) ? null
                            : (previous.history == null ? null : previous.history[previous.historyIndex]);
                        if (pos != null) {
                            if (ap.kind == UNIT) {
                                cmd2 = UnitAction.createPosition(ap.id, pos[0], pos[1], ap.kind);
                            } else if (ap.kind == ITEM_ON_GROUND) {
                                cmd2 = UnitAction.createPlace(this.id, pos[0], pos[1], ap.kind, ((GroundItem) ap).itemId);
                            }
                            ap.addAction(cmd2);
                            // The chain advances only when a step was handed on, so a piece
                            // without a full history breaks the trail for every piece behind it.
                            previous = ap;
                        }
                    }
                }
            }
            if (this.isGrouped()) {
                if (this.history == null) {
                    // The ring buffer holds the last five steps; it is created only once the piece
                    // is grouped, and resetHistory zeroes it rather than dropping it.
                    this.history = new byte[5][2];
                }
                // Deltas are cast to byte, so a single step outside -128..127 pixels wraps when it
                // is replayed.
                this.history[this.historyIndex][0] = (byte)deltaX;
                this.history[this.historyIndex][1] = (byte)deltaY;
                // Wraps 0..4; the index returning to 0 means all five slots have been filled since
                // the last reset, which is when replay becomes valid.
                this.historyIndex = (byte)((this.historyIndex + 1) % this.history.length);
                if (this.historyIndex == 0) {
                    this.setExtFlag(true, EXT_HAS_HISTORY);
                }
            }
        }
    }

    /** Get the icon view. */
    public final Icon getView() { return this.view; }
    /** Set the icon view. */
    public final void setView(Icon icon) { this.view = icon; }
    /** Rebuild the views of this piece, its follower and its children. */
    public final void refreshViews() {
        if (this.follower != null) this.follower.syncView();
        this.syncView();
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                if (this.children[i] != null) this.children[i].syncView();
            }
        }
    }

    /** Rebuild the view icon of this piece. */
    public final void syncView() {
        // The stance is applied after rebuilding because a new icon starts with its own
        // orientation.
        this.view = this.buildView(false);
        this.applyStance();
        if (this.id == AccountManager.getPlayerId()) {
            (selectedView = Icon.createPlayerIcon(this.flags)).setMirrored(true);
        }
        this.updateView();
    }

    /**
     * Create an {@link Icon} for this entity based on its kind.
     *
     * @param isPart passed on to the icon factory; also skips the
     *        rank-based adjustments
     * @return a new {@code Icon}, or {@code null} for unknown kinds
     */
    public final Icon buildView(boolean isPart) {
        switch (this.kind) {
            case 1:
            case 2: {
                return Icon.create(this.flags, isPart);
            }
            case 3:
            case 5:
            case 6: {
                Icon itemAb2;
                // The combined icon is used only for a capital root unit with links, not for a
                // part icon, and only when settings bit 268435456 is off.
                if (this.isRoot() && this.links != null && !isPart && this.kind == UNIT
                        && !Settings.isOn(268435456) && this.isCapital()) {
                    byte ownSide = this.getOwner();
                    Piece partner = null;
                    for (int i = 0; i < this.links.size(); ++i) {
                        Piece link;
                        if ((link = (Piece) this.links.elementAt(i)) != null && link.kind == UNIT
                                && ownSide != link.getOwner()) {
                            partner = link;
                            break;
                        }
                    }
                    if (partner != null) {
                        itemAb2 = Icon.create(this, partner);
                    } else {
                        itemAb2 = Icon.create(this.flags, this.value, this.attr, isPart);
                    }
                } else {
                    itemAb2 = Icon.create(this.flags, this.value, this.attr, isPart);
                }
                // Part icons skip visibility handling; for others, a range of 50 or more hides the
                // icon of anyone but the player, and a positive range dims it.
                if (itemAb2 != null && !isPart) {
                    // The player's own icon is hidden only with status 524288, and skips range
                    // handling unless status 1024 is set.
                    if (this == AccountManager.player && !this.hasStatus(1024)) {
                        if (this.hasStatus(524288)) {
                            itemAb2.setHidden(true);
                        }
                        return itemAb2;
                    }
                    if (this.range >= 50 && this != AccountManager.player) {
                        itemAb2.setHidden(true);
                        return itemAb2;
                    }
                    itemAb2.setDimmed(this.range > 0);
                }
                return itemAb2;
            }
            case 4:
            case 7: {
                return Icon.createStatic(this.flags, isPart);
            }
        }
        return null;
    }

    /** Check attribute bits for the capital marker. */
    public final boolean isCapital() { return ((this.attr >> 29) & 1) == 0 && ((this.attr >> 22) & 0x0f) == 11; }

    /** Clears extended bit 524288 on all linked pieces of a group leader. */
    public final void clearLinkedFlags() {
        // Only a group root clears the bit on its linked pieces.
        if (!this.isRoot()) {
            return;
        }
        if (this.links == null) {
            return;
        }
        for (int i = 0; i < this.links.size(); ++i) {
            Piece link;
            if ((link = (Piece) this.links.elementAt(i)) != null) {
                link.setExtFlag(false, 524288);
            }
        }
    }

    public final void setKind(byte kind) { this.kind = kind; }
    /** Returns the base kind. */
    public final byte getKind() { return this.kind; }
    public final boolean isUnit() { return this.kind == UNIT; }
    /** Returns the tile column. */
    public final int getCol() { return this.posX / CELL; }
    /** Returns the tile row. */
    public final int getRow() { return this.posY / CELL; }
    /** Returns the X pixel position. */
    public final int getX() { return this.posX; }
    /** Returns the Y pixel position. */
    public final int getY() { return this.posY; }
    public final void setId(int id) { this.id = id; }
    public final int getId() { return this.id; }

    /** Returns the formatted id, optionally wrapped as "(ID:...)". */
    public final String getDisplayId(boolean withPrefix) {
        String s = Rules.formatId(this.id, AccountManager.getOption(1));
        if (withPrefix) {
            s = "(ID:" + s + ")";
        }
        return s;
    }

    public final void setName(String s) { this.name = s; }
    public final String getName() { return this.name; }
    public final byte getHealth() { return this.health; }
    public final void setHealth(byte hp) { this.health = hp; }

    /** Another player's unit whose values are packed into flags. */
    private boolean isPlaced() { return this.kind == UNIT && this.id != AccountManager.getPlayerId() && this.flags != 0; }

    /** Get owner flag. */
    public final byte getOwner() {
        return this.isPlaced()
            ? (byte)(this.flags & 1)
            : this.owner;
    }
    /** Set owner flag. */
    public void setOwner(byte b) { this.owner = b; }

    public final int getMask() { return this.mask; }
    public final void setMask(int f) { this.mask = f; }

    /** Plays the moving animation, or an idle one when not moving. */
    public final void setMoving(boolean moving) {
        if (this.view == null) {
            return;
        }
        if (moving) {
            this.view.playAnimation(2);
        } else if (!this.view.playAnimation(0)) {
            this.view.playAnimation(4);
        }
        this.applyStance();
    }

    /** Forces the icon orientation according to the stance. */
    public final void applyStance() {
        if (this.view == null) {
            return;
        }
        boolean mirrored = this.view.isMirrored();
        switch (this.stance) {
            case 0:
                mirrored = true;
                break;
            case 1:
                mirrored = false;
                break;
            default:
                break;
        }
        // The icon is only written when the orientation actually changes.
        if (mirrored != this.view.isMirrored()) {
            this.view.setMirrored(mirrored);
        }
    }

    public final void addAction(UnitAction action) {
        if (action == null) {
            return;
        }
        this.moves.addElement(action);
    }

    public final boolean isIdle() { return this.moves.isEmpty(); }

    /** Copies bits 27 to 30 of the given value into the extended flags. */
    public final void copyHighFlags(int i) {
        // Bits outside 27..30 of extFlags are left as they are.
        for (int i2 = 27; i2 <= 30; ++i2) {
            int f = 1 << i2;
            if (Util.hasBits(f, i)) {
                this.extFlags |= f;
            } else {
                this.extFlags &= ~f;
            }
        }
    }

    /** Set or clear extended flag. */
    public final void setExtFlag(boolean flag, int f) { if (flag) this.extFlags |= f; else this.extFlags &= ~f; }
    /** Check if extended flag is set. */
    public final boolean hasExtFlag(int f) { return (this.extFlags & f) != 0; }

    /** Returns currency name based on type. */
    public static String currencyName(int type) {
        switch (type) {
            case 11: return "KNB";
            case 12: return "L\u00e1";
            case 13: return "B\u1ea1c";
        }
        return "Ti\u1ec1n Th\u1ebf Gi\u1edbi ";
    }
    public static boolean checkCost(int coin, int leaves, int silver) {
        return Piece.checkCostDetail(coin, leaves, silver, false);
    }
    /**
     * Checks the player's currencies against the given cost. Missing
     * leaves may be covered by spare coins after confirmation.
     */
    public static boolean checkCostDetail(int coin, int leaves, int silver, boolean bl) {
        StringBuffer stringBuffer = new StringBuffer();
        Player2 lv = AccountManager.player;
        if (lv == null) {
            return false;
        }
        boolean confirmed = true;
        boolean leavesShort = false;
        boolean canContinue = true;
        boolean leavesOk = true;
        boolean silverOk = true;
        int coinurrency = lv.getStat(11);
        int leavesurrency = lv.getStat(12);
        int silverurrency = lv.getStat(13);
        // Coins short blocks the purchase outright; the top-up question follows.
        int coinDiff = coinurrency - coin;
        if (coinDiff < 0) {
            stringBuffer.append(Formatter.format("%U kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U", new String[]{"KNB", coin + ""}) + Formatter.format("/cFF0000(Hi\u1ec7n c\u00f3  %U)/p\n", lv.getStat(11) + ""));
            confirmed = false;
            canContinue = false;
        }
        String autoStr = "";
        int leavesDiff = leavesurrency - leaves;
        if (leavesDiff < 0) {
            // Leaves short is accepted only when spare coins cover the gap, since coinDiff +
            // leavesDiff stays at or above 0; with 10 coins over and 4 leaves short it goes on
            // after confirmation.
            int combined = coinDiff + leavesDiff;
            leavesShort = true;
            autoStr = Formatter.format("%U kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U", new String[]{"L\u00e1", ColorText.colorize(-leavesDiff + "KNB", 16711680)}) + "Thay th\u1ebf \n c\u00f3 ti\u1ebfp t\u1ee5c kh\u00f4ng?";
            if (combined < 0) {
                stringBuffer.append(Formatter.format("%U kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U", new String[]{"L\u00e1", leaves + ""}) + Formatter.format("/cFF0000(Hi\u1ec7n c\u00f3  %U)/p\n", lv.getStat(12) + ""));
                confirmed = false;
                leavesOk = false;
            }
        }
        int silverDiff = silverurrency - silver;
        if (silverDiff < 0) {
            stringBuffer.append(Formatter.format("%U kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U", new String[]{"B\u1ea1c", silver + ""}) + Formatter.format("/cFF0000(Hi\u1ec7n c\u00f3  %U)/p\n", lv.getStat(13) + ""));
            confirmed = false;
            silverOk = false;
        }
        if (canContinue && leavesOk) {
            // Reply 10 means the player agreed to pay the missing leaves with coins.
            if (leavesShort && ScreenBuilder.askWithType("Kim Di\u1ec7p kh\u00f4ng \u0111\u1ee7 ", autoStr, 3) != 10) {
                return false;
            }
            if (!silverOk) {
                ScreenBuilder.createTextDialog("\u0110\u1ed3ng kh\u00f4ng \u0111\u1ee7", stringBuffer.toString());
                return false;
            }
            // With leaves covered by coins, confirmed is still true, so the call succeeds once the
            // player agrees.
            return confirmed;
        }
        // Any coin shortfall or uncovered leaves ends here with a top-up offer, and the call
        // returns false either way.
        if (ScreenBuilder.askWithType("Ti\u1ec1n kh\u00f4ng \u0111\u1ee7", stringBuffer.toString() + "C\u00f3 v\u00e0o n\u1ea1p th\u1ebb kh\u00f4ng?", 6) == 10) {
            ScreenBuilder.openCardTopUp();
        }
        return false;
    }

    public static boolean accumulateCostDiff(int currentCoin, int currentSilver, int currentForte, StringBuffer accumulator) {
        // Negative totals are rejected without changing anything.
        if( currentCoin >= 0 && currentSilver >= 0 && currentForte >= 0 ) {
            Player2 lv = AccountManager.player;
            if (lv == null) {
                return false;
            }
            // A null accumulator gets a local buffer, so the text built here is lost to the
            // caller.
            if (accumulator == null) {
                accumulator = new StringBuffer();
            }
            int coinurrency = lv.getStat(11);
            int leavesurrency = lv.getStat(12);
            int silverurrency = lv.getStat(13);
            // Positive differences are gains and negative ones deductions, each written with its
            // own colour.
            int diffCoin = currentCoin - coinurrency;
            int diffSilver = currentSilver - leavesurrency;
            int diffForte = currentForte - silverurrency;
            if (diffCoin < 0) {
                accumulator.append("Kh\u1ea5u tr\u1eeb" + ColorText.colorize("KNB" + -diffCoin, 16776960) + "\n");
            } else if (diffCoin > 0) {
                accumulator.append("T\u0103ng" + ColorText.colorize("KNB" + diffCoin, 16776960) + "\n");
            }
            if (diffSilver < 0) {
                accumulator.append("Kh\u1ea5u tr\u1eeb" + ColorText.colorize("L\u00e1" + -diffSilver, 10144511) + "\n");
            } else if (diffSilver > 0) {
                accumulator.append("T\u0103ng" + ColorText.colorize("L\u00e1" + diffSilver, 10144511) + "\n");
            }
            if (diffForte < 0) {
                accumulator.append("Kh\u1ea5u tr\u1eeb" + ColorText.colorize("B\u1ea1c" + -diffForte, 12867346) + "\n");
            } else if (diffForte > 0) {
                accumulator.append("T\u0103ng" + ColorText.colorize("B\u1ea1c" + diffForte, 12867346) + "\n");
            }
            // The new totals are stored on the player after the text is built from the old ones.
            lv.ironGoal = currentCoin;
            lv.battleLog = currentSilver;
            lv.taskIds = currentForte;
            return true;
        }
        return false;
    }

    /** Clears extended bit 64 on the children and the follower of the given piece. */
    public static void clearFlag64(Piece lv) {
        // Children and the follower may each be null; both are skipped then.
        Piece[] linksList = lv.children;
        int i = 0;
        while (linksList != null && i < linksList.length) {
            Piece p;
            if ((p = linksList[i]) != null) {
                p.setExtFlag(false, 64);
            }
            ++i;
        }
        Piece follower;
        if ((follower = lv.follower) != null) {
            follower.setExtFlag(false, 64);
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        selectedView = null;
    }
}
