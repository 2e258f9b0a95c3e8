package game3;

import java.util.Vector;

/**
 * A hired companion (mercenary), map unit type 5. It follows its owner as one of the owner's
 * children (MapObject.addChild, found again by buffId), may carry a mount of its own (setParent),
 * and its hire runs out at expireTime.
 */
public final class Buff extends Player4 {
    /** The companion's id among its owner's children. */
    public short buffId;
    public short level;
    /** Absolute end of the hire in local milliseconds, or the server's value as read by read(). */
    public long expireTime;
    public int loyalty;
    public int typeCode;
    public int classCode;
    /** The companion this battle copy stands for (createCopy). */
    public Player4 linked;

    public Buff() {
        // Companions are map unit type 5.
        setType((byte) 5);
    }

    /**
     * The companion record: a presence flag, then level, the three sprite ints, name, unit level,
     * loyalty, fight type, class and the three hire prices. Returns null when the flag is false.
     */
    private static Buff readBody(Packet p, Buff b, boolean withTime) {
        // A false flag returns null and leaves b untouched; parse ignores that result and keeps a
        // Buff holding only its id.
        if (!p.readBoolean()) {
            return null;
        }
        if (b == null) {
            b = new Buff();
        }
        b.level = p.readShort();
        b.spriteCode = p.readInt();
        b.variant = p.readInt();
        b.attributes = p.readInt();
        b.name = p.readString();
        b.setStrength(p.readByte());
        b.loyalty = p.readByte();
        b.typeCode = p.readByte();
        b.classCode = p.readByte();
        // The three prices, in the currencies 11, 12 and 13 that getStateText shows and applyTo
        // deducts.
        b.statA = p.readInt();
        b.statB = p.readInt();
        b.statC = p.readInt();
        if (withTime) {
            // Stored as read, without adding the current time as parse and applyTo do.
            b.expireTime = p.readInt();
        }
        return b;
    }

    /** The record with the server's timing field (units of other players). */
    public static Buff read(Packet p, Buff b) {
        return readBody(p, b, true);
    }

    /** The record without timing; the caller has set expireTime already (the player's own). */
    public static Buff readTimed(Buff b, Packet p) {
        return readBody(p, b, false);
    }

    /** The record of a companion that joined another unit (its id was read by the caller). */
    public static Buff readFrom(Packet p, Buff b) {
        return readBody(p, b, false);
    }

    /** One entry of the companion list: its id and record, and with timed the hire time left. */
    public static Buff parse(Packet p, boolean timed) {
        Buff b = new Buff();
        b.buffId = p.readShort();
        readBody(p, b, false);
        if (timed) {
            // Turns the remaining milliseconds into an absolute local deadline.
            b.expireTime = System.currentTimeMillis() + p.readInt();
        }
        return b;
    }

    /** The companions an owner has hired, or null for no owner or no companions at all. */
    public static Vector loadAll(Player4 owner) {
        MapObject[] children;
        // Returns null only when there are no children at all; an owner whose children include no
        // companion gets an empty Vector.
        if (owner == null || (children = owner.getChildren()) == null) {
            return null;
        }
        Vector v = new Vector();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Buff) {
                v.addElement(children[i]);
            }
        }
        return v;
    }

    /** A battle copy that shares the record and points back to this companion. */
    public final Buff createCopy() {
        Buff c = new Buff();
        // Buff's own fields are copied after copyInto, and the copy gets its own sprite.
        copyInto(c);
        c.buffId = this.buffId;
        c.level = this.level;
        c.expireTime = this.expireTime;
        c.loyalty = this.loyalty;
        c.typeCode = this.typeCode;
        c.classCode = this.classCode;
        c.statA = this.statA;
        c.statB = this.statB;
        c.statC = this.statC;
        c.linked = this;
        c.sprite = c.createSprite(false);
        return c;
    }

    /** The hire has run out. */
    public final boolean isUnavailable() {
        // An expireTime of 0 or less never counts as run out.
        return this.expireTime > 0L && this.expireTime <= System.currentTimeMillis();
    }

    /** With forHire the hire price, otherwise the hire time left. */
    public final String getStateText(boolean forHire) {
        if (forHire) {
            StringBuffer sb = new StringBuffer();
            if (this.statA > 0) {
                sb.append(MapObject.getCurrencyName(11)).append(this.statA).append(" ");
            }
            if (this.statB > 0) {
                sb.append(MapObject.getCurrencyName(12)).append(this.statB).append(" ");
            }
            if (this.statC > 0) {
                sb.append(MapObject.getCurrencyName(13)).append(this.statC);
            }
            // trim drops the trailing space when statC is 0; with no price set the result is "".
            return sb.toString().trim();
        }
        long diff = this.expireTime - System.currentTimeMillis();
        if (diff <= 0L) {
            return "";
        }
        // Rounds up to whole minutes: 60000 ms gives 1 and 60001 ms gives 2.
        int minutes = (int) (diff / 60000L);
        if (diff % 60000L > 0L) {
            minutes++;
        }
        return ScreenUtil.formatDuration(minutes, true);
    }

    /**
     * Fetches the companion's details (request 15510) once; state flag 32 marks them loaded.
     * ownerId is the unit the companion belongs to and mine tells whether it is the player's own.
     */
    public static boolean canApply(Buff buff, int ownerId, boolean mine) {
        if (buff == null) {
            return false;
        }
        // Already loaded, so no request is sent.
        if (buff.hasStateFlag(32)) {
            return true;
        }
        // A companion owned by the player counts as the player's own, so its record is read
        // without the timing field.
        if (!mine && ownerId == ActionDispatcher2.getPlayerId()) {
            mine = true;
        }
        Packet reply;
        if (!PacketFactory.sendSimple(PacketFactory.buildMailDetailRequest(buff.buffId)) || (reply = PacketFactory.getCurrentRequest()) == null) {
            return false;
        }
        readBody(reply, buff, !mine);
        buff.sprite = buff.createSprite(false);
        // The loaded flag is set only after a reply has been read.
        buff.setStateFlag(true, 32);
        return true;
    }

    /**
     * Sends the companion into battle (mode 2) or to rest (mode 1), request 15508; on success it
     * joins or leaves the player's units.
     */
    public static boolean use(Buff buff, byte mode) {
        Player4 player = ActionDispatcher2.player;
        if (buff == null || player == null || !ConnectCheck.checkReady()) {
            return false;
        }
        if (!PacketFactory.sendSimple(PacketFactory.buildMailHireRequest(buff.buffId, mode == 2, mode))) {
            return false;
        }
        // The lookup by id keeps the companion from being added twice, and removes whichever child
        // holds that id.
        MapObject own = player.findChildByKey(buff.buffId);
        if (mode == 2) {
            if (own == null) {
                player.addChild(buff);
            }
        } else if (own != null) {
            player.removeChild(own);
        }
        player.refreshTree();
        return true;
    }

    /**
     * Hires the companion after the player confirms the price (request 15505, with the shop's NPC
     * function as request 15503 sends it); the server's answer is read as the new hire time.
     */
    public static boolean applyTo(Buff buff, Screen screen) {
        if (buff == null || !ConnectCheck.checkReady()) {
            return false;
        }
        // Funds are checked before any request is sent.
        if (!MapObject.canAfford(buff.statA, buff.statB, buff.statC)) {
            return false;
        }
        Packet reply;
        if (!PacketFactory.sendSimple(PacketFactory.buildSearchRequest(ActionDispatcher2.forgeType, buff, true)) || (reply = PacketFactory.getCurrentRequest()) == null) {
            return false;
        }
        buff.expireTime = System.currentTimeMillis() + reply.readInt();
        Player4 player = ActionDispatcher2.player;
        if (player != null) {
            // The prices are deducted locally as negative changes once the server has answered.
            player.setStat(11, -buff.statA);
            player.setStat(12, -buff.statB);
            player.setStat(13, -buff.statC);
        }
        if (screen != null) {
            screen.markDirty();
        }
        return true;
    }
}
