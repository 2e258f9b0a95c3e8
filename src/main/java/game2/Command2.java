/*
 * Queues board actions that a caller advances by calling update() once per tick until hasFlag(2)
 * reports the command finished. Factory methods set the type and fill paramA to paramC, targetId
 * and extraValue, whose meaning depends on the type. fromBytes and readBody build message, wait
 * and position commands from a byte stream instead. A path command (type 14) asks AccountManager
 * for a route on its first update, turns each direction into a type-15 step child, and then drives
 * those children one at a time through index. Pieces are found by findTarget from targetId and a
 * kind code, then kept in unit.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A queued board action (moves, path steps and similar) that is run one
 * update at a time. Some kinds carry a serialized byte payload.
 */
public final class Command2 {

    /**
     * Selects the behaviour in update and the body layout in readBody. Types 1, 80 and 81 finish
     * in a single update, 14 and 15 span several, and any other value does nothing when updated.
     */
    public int type = 0;
    /**
     * Flag 2 marks the command finished, and parents and callers poll it through hasFlag. Flag 4
     * marks that a type-15 step has already resolved its piece and frame count. Flags are only
     * ever added, never removed.
     */
    private int flags;
    /**
     * Meaning depends on type: direction and stance for steps, destination x for paths, x offset
     * for type 80, and tile id for messages, waits and positions.
     */
    public byte paramA;
    public byte paramB;
    /**
     * Target kind code handed to findTarget; set by createStep and createPlace.
     */
    private byte paramC;
    public int targetId;
    /**
     * Per-type extra: the sub-index for kind-5 lookups in type 80, the value 1 set by markDone for
     * paths, or the action value of position commands.
     */
    public int extraValue;
    /**
     * Number of updates a type-15 step lasts, computed as 24 divided by its per-update distance.
     */
    private int frameCount;
    /**
     * Type-15 update counter. For type 14 it stays 0 until the route has been built and is 1
     * afterwards. For types 33 and 34 it holds the field mask read from the stream.
     */
    public int step;
    public byte[] data;
    /**
     * Cursor into children for a type-14 path. It advances only when the current child reports
     * flag 2 or its slot is null.
     */
    private int index;
    public Command2[] children;
    /**
     * Receives targetId when a type-81 command runs.
     */
    public int pending = 0;
    /**
     * Piece resolved by findTarget and reused on later updates of the same command.
     */
    private Piece unit;

    static {
        Static.regClass(15);
        cinitclone();
    }

    // value is not used: the flag is always set
    private void setFlag(int flag, boolean value) {
        this.flags &= ~flag;
        this.flags = this.flags | flag;
    }

    /**
     * Returns whether {@code flag} has been set via {@link #setFlag(int,boolean)}.
     */
    public final boolean hasFlag(int flag) {
        if ((this.flags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the array as given; a type-14 command later walks it with index and skips null slots.
     */
    public final void setChildren(Command2[] cmdArgs) {
        this.children = cmdArgs;
    }

    /**
     * Private: instances come only from the static factories and fromBytes, which fill the fields
     * their type uses.
     */
    private Command2(int cmd) {
        this.type = cmd;
    }

    /**
     * Execute the command when it reaches the head of the queue.
     */
    public final void update() {
        byte rot;
        int targetId;
        byte movementPoints;
        Piece piece;
        int code;
        // Each case copies its parameters into locals first. Flag 2 is set as soon as the command
        // has nothing more to do, and that flag is what a parent path or the queue waits on.
        switch (this.type) {
            case 1: {
                targetId = this.targetId;
                rot = this.paramA;
                movementPoints = this.paramB;
                // Finishes in this single update; the step itself is left to AccountManager with
                // the target and both values.
                setFlag(2, true);
                AccountManager.applyStep(targetId, rot, movementPoints);
                return;
            }
            case 15: {
                byte code2 = this.paramA;
                byte moveCode = this.paramB;
                byte targetCode = this.paramC;
                targetId = this.targetId;
                Command2 cmd = this;
                // First update only: resolve the piece, work out how many updates the move lasts
                // and turn the piece toward the direction of travel.
                if (!hasFlag(4)) {
                    piece = cmd.unit = findTarget(targetId, 0, targetCode);
                    // A missing piece ends the step at once, so a parent path moves on to its next
                    // child.
                    if (piece == null) {
                        setFlag(2, true);
                        return;
                    }
                    // paramB is the distance per update and must be non-zero. With the 6 used by
                    // path steps this gives 24 / 6 = 4 updates, so each step covers 24 units along
                    // every axis it moves on.
                    cmd.frameCount = 24 / moveCode;
                    if (cmd.unit.getStance() != code2) {
                        cmd.unit.setStance(code2);
                    }
                    cmd.unit.setSelected(true);
                    setFlag(4, true);
                }
                // Direction codes: 0 and 1 move along +x and -x, 2 and 3 move along +y and -y, and
                // 4 to 7 move diagonally with the signs (-,-), (-,+), (+,-) and (+,+).
                switch (code2) {
                    case 0:
                        cmd.unit.moveBy((short) moveCode, 0);
                        break;
                    case 1:
                        cmd.unit.moveBy((short) (-moveCode), 0);
                        break;
                    case 2:
                        cmd.unit.moveBy(0, (short) moveCode);
                        break;
                    case 3:
                        cmd.unit.moveBy(0, (short) (-moveCode));
                        break;
                    case 4:
                        cmd.unit.moveBy((short) (-moveCode), (short) (-moveCode));
                        break;
                    case 5:
                        cmd.unit.moveBy((short) (-moveCode), (short) moveCode);
                        break;
                    case 6:
                        cmd.unit.moveBy((short) moveCode, (short) (-moveCode));
                        break;
                    case 7:
                        cmd.unit.moveBy((short) moveCode, (short) moveCode);
                        break;
                    default:
                        break;
                }
                // Once step reaches frameCount the piece gets extended flag 1 and the command is
                // finished. A paramB above 24 gives frameCount 0, which still finishes after the
                // first move.
                cmd.step++;
                if (cmd.step >= cmd.frameCount) {
                    cmd.unit.setExtFlag(true, 1);
                    cmd.setFlag(2, true);
                    return;
                }
                return;
            }
            case 14: {
                Command2 cmd = this;
                byte x = this.paramA;
                byte z = cmd.paramB;
                targetId = cmd.targetId;
                // The route is built only on the first update; step is set to 1 afterwards so
                // later updates go straight to running children.
                if (cmd.step == 0) {
                    code = 3;
                    piece = cmd.unit = findTarget(targetId, 0, (byte) code);
                    // Without the character the command stays unfinished, and the lookup is tried
                    // again on the next update.
                    if (piece == null) {
                        return;
                    }
                    if (cmd.unit.isFrozen()) {
                        cmd.setFlag(2, true);
                        return;
                    } else if (MainCanvas.state == 31) {
                        cmd.setFlag(2, true);
                        cmd.unit.setExtFlag(true, 1);
                        cmd.unit.placeAt(x, z);
                        return;
                    } else {
                        // Each route element is a direction byte, and each becomes one type-15
                        // child moving 6 per update.
                        Vector route = AccountManager.findRoute(cmd.unit.getCol(), cmd.unit.getRow(), x, z, false);
                        int len = route.size();
                        // A marked path drops the final step so the piece stops one step short of
                        // the destination tile, where an object can be interacted with when the
                        // path ends.
                        if (cmd.isMarked()) {
                            len--;
                        }
                        // When nothing is left to walk the path finishes now, for example an empty
                        // route, or a one-step route shortened by marking. A marked path then
                        // interacts with the object on the destination tile; otherwise the piece
                        // is placed there.
                        if (len > 0) {
                            cmd.children = new Command2[len];
                            for (int i = 0; i < len; i++) {
                                byte step = ((Byte) route.elementAt(i)).byteValue();
                                Command2 sub = createStep(targetId, step, (byte) 6, cmd.unit.getKind());
                                cmd.children[i] = sub;
                            }
                            cmd.step = 1;
                        } else {
                            cmd.unit.setExtFlag(true, 1);
                            if (cmd.isMarked()) {
                                QuestNpc obj;
                                if ((obj = AccountManager.findObjectAtTile((int) x, (int) z)) != null) {
                                    QuestNpc.interact(obj);
                                }
                            } else {
                                cmd.unit.placeAt(x, z);
                            }
                            cmd.setFlag(2, true);
                            return;
                        }
                    }
                }
                // From here each update advances at most one child. code becomes 1 once index has
                // run past the children, so finishing is noticed on the update after the last
                // child completes.
                code = 0;
                cmd = this;
                if (cmd.children == null || cmd.index < 0 || cmd.index >= cmd.children.length) {
                    code = 1;
                } else if (cmd.children[cmd.index] == null) {
                    cmd.index++;
                } else {
                    // The child gets its own update, and index moves on only after the child sets
                    // flag 2. A 4-update step therefore holds this path for four calls.
                    cmd.children[cmd.index].update();
                    if (cmd.children[cmd.index].hasFlag(2)) {
                        cmd.index++;
                    }
                }
                if (code == 1) {
                    cmd.setFlag(2, true);
                    QuestNpc qo;
                    if (cmd.isMarked() &&
                            (qo = AccountManager.findObjectAtTile((int) x, (int) z)) != null) {
                        QuestNpc.interact(qo);
                    }
                }
                return;
            }
            case 80: {
                byte paramMX = this.paramA;
                byte paramMY = this.paramB;
                byte kind = this.paramC;
                targetId = this.targetId;
                int extra = this.extraValue;
                // Marked finished before the lookup, so a missing piece ends the command without
                // any move.
                setFlag(2, true);
                this.unit = findTarget(targetId, extra, kind);
                if (this.unit != null) {
                    // Facing comes from the move offsets, and the whole offset is applied in this
                    // one update rather than over several frames.
                    rot = Constants.resolveDirection(paramMX, paramMY, false);
                    if (this.unit.getStance() != rot) {
                        this.unit.setStance(rot);
                    }
                    this.unit.setSelected(true);
                    this.unit.moveBy(paramMX, paramMY);
                    this.unit.setExtFlag(true, 1);
                }
                return;
            }
            case 81: {
                setFlag(2, true);
                // Only records targetId for the caller to read from pending.
                this.pending = this.targetId;
                return;
            }
            default:
                return;
        }
    }

    /**
     * Maps a kind code to a lookup: 1 is an object by id, 3 a character by id, 4 that character's
     * parent and 5 its child at subIndex. Any other kind, or a missing character, gives null.
     */
    private static Piece findTarget(int targetId, int subIndex, byte targetKind) {
        Piece result = null;
        switch (targetKind) {
            case 1:
                result = AccountManager.getObjectById(targetId, false);
                break;
            case 3:
                result = AccountManager.getCharacter(targetId);
                break;
            case 4:
                Piece holder;
                if ((holder = AccountManager.getCharacter(targetId)) != null) {
                    result = holder.getParent();
                }
                break;
            case 5:
                if ((holder = AccountManager.getCharacter(targetId)) != null) {
                    result = holder.findChild(subIndex);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Creates a command that copies {@code targetId} into {@code pending} when run.
     */
    public static Command2 createMoveStep(int targetId) {
        Command2 dest = new Command2(81);
        dest.targetId = targetId;
        return dest;
    }

    /**
     * Creates a command that hands the target and both values to
     * {@link AccountManager#applyStep}.
     */
    public static Command2 createRotate(int actionId, int param1, int param2) {
        Command2 dest = new Command2(1);
        dest.targetId = actionId;
        dest.paramA = (byte) param1;
        dest.paramB = (byte) param2;
        return dest;
    }

    /**
     * Creates a single step that moves the target in the given direction
     * over several updates.
     */
    public static Command2 createStep(int targetId, byte stance, byte frameCount, byte targetKind) {
        // The frameCount argument is stored as paramB. update treats it as the per-update distance
        // and divides 24 by it to get the real number of updates.
        Command2 dest = new Command2(15);
        dest.paramB = frameCount;
        dest.paramA = stance;
        dest.paramC = targetKind;
        dest.targetId = targetId;
        return dest;
    }

    /**
     * Same as createPlace with extra 0, which means sub-index 0 for kind-5 lookups.
     */
    public static Command2 createPlaceDefault(int targetId, int param1, int param2, byte targetKind) {
        return createPlace(targetId, param1, param2, targetKind, 0);
    }

    public static Command2 createPlace(int targetId, int param1, int param2, byte targetKind, int extra) {
        Command2 dest = new Command2(80);
        // Offsets are cast to bytes, so values outside -128..127 wrap; for example 200 becomes
        // -56.
        dest.paramA = (byte) param1;
        dest.paramB = (byte) param2;
        dest.paramC = targetKind;
        dest.targetId = targetId;
        dest.extraValue = extra;
        return dest;
    }

    /**
     * Builds a type-14 path for character targetId. param1 and param2 are the destination handed
     * to findRoute next to the piece's column and row, and both are cut to bytes.
     */
    public static Command2 createTurn(int targetId, int param1, int param2) {
        Command2 dest = new Command2(14);
        dest.paramA = (byte) param1;
        dest.paramB = (byte) param2;
        dest.targetId = targetId;
        return dest;
    }

    /**
     * isMarked reads this value. For a path it shortens the route by one step and triggers the
     * object interaction at the end, so it must be called before the path's first update, when the
     * route is built.
     */
    public final void markDone() {
        this.extraValue = 1;
    }

    private boolean isMarked() {
        if (this.extraValue == 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds a type-31 command whose payload holds the given values.
     */
    public static Command2 createMessage(int tileId, int objType, byte targetKind, byte mode, int amount, int extra, int rawFlags, String text) {
        Command2 dest = new Command2(31);
        dest.paramA = (byte) tileId;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream outStream = new DataOutputStream(out);
        try {
            outStream.writeByte(objType);
            // The flags byte records which optional fields follow. Flag 1 marks targetKind and is
            // set for any value 0 or above, so 0 counts. Flag 4 marks a positive rawFlags, and
            // flag 2 marks non-null text.
            int flags = 0;
            if (targetKind >= 0) {
                flags = StringUtil.mergeFlag(true, 1, flags);
            }
            if (rawFlags > 0) {
                flags = StringUtil.mergeFlag(true, 4, flags);
            }
            if (text != null) {
                flags = StringUtil.mergeFlag(true, 2, flags);
            }
            outStream.writeByte(flags);
            if (StringUtil.testFlag(1, flags)) {
                outStream.writeByte(targetKind);
            }
            // These fields are written whatever the flags say: mode and amount as single bytes,
            // and extra as 16 bits, so an extra of 70000 is stored as 4464.
            outStream.writeByte(mode);
            outStream.writeByte(amount);
            outStream.writeShort(extra);
            if (StringUtil.testFlag(4, flags)) {
                outStream.writeShort(rawFlags);
            }
            if (StringUtil.testFlag(2, flags)) {
                // writeUTF adds a two-byte length prefix. An encoded form longer than 65535 bytes
                // throws, and the catch then turns the result into null.
                outStream.writeUTF(text);
            }
            dest.data = out.toByteArray();
            return dest;
        } catch (Exception ignore) {
            return null;
        } finally {
            // Both streams are closed whether or not the payload was built; data already holds the
            // copy returned by toByteArray.
            StringUtil.closeQuietly(out);
            StringUtil.closeQuietly(outStream);
        }
    }

    /**
     * Creates a type-32 command; the second value is always 1.
     */
    public static Command2 createWait(int targetId, byte duration) {
        Command2 dest = new Command2(32);
        // Only the low byte of targetId is kept, so 300 becomes 44.
        dest.paramA = (byte) targetId;
        dest.paramB = 1;
        return dest;
    }

    /**
     * Creates a type-33 command.
     */
    public static Command2 createPosition(int tileId, int addFlags, int squadType, int action) {
        return createPositionFlagged(false, tileId, addFlags, squadType, action);
    }

    /**
     * Creates a type-33 command, or type 34 when {@code offset} is set.
     */
    public static Command2 createPositionFlagged(boolean offset, int tileId, int actorId, int type, int action) {
        // The fourth argument goes into step, the same field that readBody fills with the field
        // mask for types 33 and 34.
        Command2 dest = new Command2(33);
        if (offset) {
            dest.type = 34;
        }
        dest.paramA = (byte) tileId;
        dest.step = type;
        dest.targetId = actorId;
        dest.extraValue = action;
        return dest;
    }

    /**
     * Reads the part after the type byte, so type must already be set because it chooses the
     * layout. Types outside 31 to 34 have no body and nothing is read for them.
     */
    private void readBody(DataInputStream inStream) throws IOException {
        int flags;
        switch (this.type) {
            case 31: {
                Command2 cmd = this;
                DataInputStream inStream1 = inStream;
                cmd.paramA = inStream1.readByte();
                // size is a signed 16-bit count; zero or a negative value leaves data null rather
                // than empty.
                short size = inStream1.readShort();
                if (size > 0) {
                    cmd.data = new byte[size];
                    inStream1.readFully(cmd.data);
                }
                // The child count is a signed byte, so at most 127 children are read. Each child
                // starts with its own type byte and is parsed recursively, so nested messages are
                // possible.
                int children = inStream1.readByte();
                if (children > 0) {
                    cmd.children = new Command2[children];
                    for (int i = 0; i < children; i++) {
                        Command2 child = new Command2(inStream1.readByte());
                        child.readBody(inStream1);
                        cmd.children[i] = child;
                    }
                    return;
                }
                return;
            }
            case 32: {
                Command2 cmd = this;
                cmd.paramA = inStream.readByte();
                cmd.paramB = inStream.readByte();
                return;
            }
            case 34:
            case 33: {
                Command2 cmd = this;
                DataInputStream inStream1 = inStream;
                cmd.paramA = inStream1.readByte();
                // The signed 16-bit mask is kept in step. Bit 8192 gives a 4-byte targetId,
                // otherwise 4096 gives 2 bytes and 2048 gives 1 byte, checked in that order so
                // only one width is read. Bit 1024 adds extraValue.
                flags = inStream1.readShort();
                cmd.step = flags;
                if (Layout.hasBits(flags, 8192)) {
                    cmd.targetId = inStream1.readInt();
                } else if (Layout.hasBits(flags, 4096)) {
                    cmd.targetId = inStream1.readShort();
                } else if (Layout.hasBits(flags, 2048)) {
                    cmd.targetId = inStream1.readByte();
                }
                if (Layout.hasBits(flags, 1024)) {
                    // Masking with 0xffff reads the value unsigned, so the bytes FF FF give 65535
                    // instead of -1; targetId reads stay signed.
                    cmd.extraValue = inStream1.readShort() & 0xffff;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * The first byte is the type and the rest is the body read by readBody. Any read failure, such
     * as a buffer that ends early, returns null instead of a partly read command.
     */
    public static Command2 fromBytes(byte[] buf) {
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dat = new DataInputStream(bais);
        Command2 command = null;
        try {
            command = new Command2(dat.readByte());
            command.readBody(dat);
            return command;
        } catch (Exception ex) {
            return null;
        } finally {
            StringUtil.closeQuietly(bais);
            StringUtil.closeQuietly(dat);
        }
    }

    /**
     * Walks from the end so that a removal does not shift entries still to be visited. Null
     * entries are skipped, and a null or empty vector is left as it is.
     */
    public static void removeByType(Vector array, int type) {
        int len;
        if (array == null) {
            return;
        }
        if ((len = array.size()) == 0) {
            return;
        }
        for (int plen = len - 1; plen >= 0; plen--) {
            Command2 skill;
            if ((skill = (Command2) array.elementAt(plen)) == null) {
                continue;
            }
            if (skill.type != type) {
                continue;
            }
            array.removeElement(skill);
        }
    }

    public static void cinitclone() {
        byte[] r = new byte[1];
        r[0] = 0;
    }

    public static void clears() {}
}
