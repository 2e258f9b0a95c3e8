/*
 * Models one scripted command whose numeric type decides both how its fields are read from bytes
 * and what execute does. Factory methods build commands of types 1, 14, 15, 80 and 81 that move or
 * focus map units, and commands of types 31 to 34 that only carry data. deserialize reads a
 * leading type byte and lets readFrom fill the fields that type uses, recursing for nested
 * commands of type 31. Callers invoke execute once per tick until hasFlag(2) reports the command
 * finished; a type-14 command builds type-15 steps and drives them one at a time through
 * subActions and index. The same fields mean different things per type, so check each case before
 * reusing one.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionCommand {
    /**
     * Selects the behaviour in execute and the byte layout in readFrom; createFull may change it
     * from 33 to 34 after construction.
     */
    public int type = 0;
    /**
     * Bit 2 marks the command finished and bit 4 marks that a type-15 step has resolved its unit
     * and computed stepCount. Bits are only ever set, never cleared, so a finished command stays
     * finished.
     */
    private int flags = 0;
    /**
     * Target tile column for types 1 and 14, first axis of the moveBy delta for type 80, direction
     * code 0 to 7 for type 15, and a kind or id byte for types 31 to 34.
     */
    public byte offsetX;
    /**
     * Target tile row for types 1 and 14, second axis of the delta for type 80, and the per-tick
     * speed for type 15.
     */
    public byte offsetY;
    /**
     * Lookup kind passed to findUnit by types 15 and 80: 1 character, 3 session, 4 session parent,
     * 5 session child.
     */
    private byte direction;
    public int targetId;
    /**
     * Overloaded: the value 1 marks a type-14 command as waiting, type 80 uses it as the child
     * index for lookup kind 5, and types 33 and 34 keep their extra value here.
     */
    public int delay;
    /**
     * Ticks a type-15 step runs: 24 divided by the speed, e.g. speed 6 gives 4 ticks.
     */
    private int stepCount;
    /**
     * Tick counter for type 15, setup marker (0 before, 1 after) for type 14, and the field mask
     * for types 33 and 34.
     */
    public int progress;
    public byte[] payload;
    /**
     * Position of the sub-action a type-14 command is running; it only grows.
     */
    private int index;
    public ActionCommand[] subActions;
    /**
     * Filled from targetId when a type-81 command executes.
     */
    public int resumeTarget = 0;
    /**
     * Unit resolved by findUnit, cached so later ticks of types 14 and 15 skip the lookup.
     */
    private MapItem unit;

    static {
        Static.regClass(15);
        cinitclone();
    }

    // The value argument is ignored; the bit is always set.
    private void setFlagBit(int flag, boolean value) {
        // Clearing before setting leaves the bit set whatever its earlier state.
        this.flags &= ~flag;
        this.flags |= flag;
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final void setSubActions(ActionCommand[] actions) {
        this.subActions = actions;
    }

    private ActionCommand(int commandType) {
        this.type = commandType;
    }

    /**
     * Runs one tick according to type; types without a case here do nothing and never set the
     * finished bit.
     */
    public final void execute() {
        switch (this.type) {
            case 1: {
                int id = this.targetId;
                byte x = this.offsetX;
                byte y = this.offsetY;
                // Type 1 finishes in a single call: it is marked done before the move is handed to
                // Game.moveCharacter.
                this.setFlagBit(2, true);
                Game.moveCharacter(id, x, y);
                return;
            }
            case 14: {
                byte x = this.offsetX;
                byte y = this.offsetY;
                int id = this.targetId;
                // Setup runs only while progress is 0; if no session unit is found the command
                // stays unfinished with progress 0, so the next call repeats the lookup.
                if (this.progress == 0) {
                    this.unit = findUnit(id, 0, (byte) 3);
                    if (this.unit == null) {
                        return;
                    }

                    // Subordinate units are not moved; the command simply finishes.
                    if (this.unit.isSubordinate()) {
                        this.setFlagBit(2, true);
                        break;
                    }

                    // In scene 31 the unit is placed on the target tile at once instead of walking
                    // a path.
                    if (GameState.sceneId == 31) {
                        this.unit.setFlagBit(true, 1);
                        this.unit.setGridPosition(x, y);
                        this.setFlagBit(2, true);
                        break;
                    }

                    Vector path = Game.findPath(this.unit.getCol(), this.unit.getRow(), x, y, false);
                    int size = path.size();
                    // A waiting command drops the last path step, so the unit stops one step short
                    // and tryStartQuest is then called for the entity found on the target tile.
                    if (this.isWaiting()) {
                        --size;
                    }

                    // A path needing no steps (empty, or one step when waiting: 1 minus 1 gives 0)
                    // finishes now: a waiting command tries the quest at the target, otherwise the
                    // unit snaps onto the target tile.
                    if (size <= 0) {
                        this.unit.setFlagBit(true, 1);
                        if (this.isWaiting()) {
                            Quest2 quest;
                            if ((quest = Game.findEntityAtTile((int) x, (int) y)) != null) {
                                Quest2.tryStartQuest(quest);
                            }
                        } else {
                            this.unit.setGridPosition(x, y);
                        }

                        this.setFlagBit(2, true);
                        break;
                    }

                    // Each path element is a direction byte that becomes a type-15 step with speed
                    // 6, i.e. 4 ticks of 6 units covering one 24-unit tile; each step looks the
                    // unit up using the unit's own type as lookup kind.
                    this.subActions = new ActionCommand[size];

                    for (int i = 0; i < size; ++i) {
                        ActionCommand step = createMoveStep(id, ((Byte) path.elementAt(i)).byteValue(), (byte) 6, this.unit.getType());
                        this.subActions[i] = step;
                    }

                    // Marks setup done so later calls go straight to stepping.
                    this.progress = 1;
                }

                boolean finished = false;
                // One sub-action runs per call and index advances only after that sub-action
                // reports bit 2, so steps run strictly in order; a null entry costs one call to
                // skip.
                if (this.subActions != null && this.index >= 0 && this.index < this.subActions.length) {
                    if (this.subActions[this.index] == null) {
                        ++this.index;
                    } else {
                        this.subActions[this.index].execute();
                        if (this.subActions[this.index].hasFlag(2)) {
                            ++this.index;
                        }
                    }
                } else {
                    // Once index passes the last step, or subActions is null, the command finishes
                    // and, if waiting, tries the quest at the target tile.
                    finished = true;
                }

                if (finished) {
                    this.setFlagBit(2, true);
                    Quest2 quest;
                    if (this.isWaiting() && (quest = Game.findEntityAtTile((int) x, (int) y)) != null) {
                        Quest2.tryStartQuest(quest);
                    }
                }
                return;
            }
            case 15: {
                byte moveDirection = this.offsetX;
                byte speed = this.offsetY;
                byte targetType = this.direction;
                int id = this.targetId;
                // Setup happens on the first call only, guarded by bit 4; a missing unit ends the
                // command at once.
                if (!this.hasFlag(4)) {
                    this.unit = findUnit(id, 0, targetType);
                    if (this.unit == null) {
                        this.setFlagBit(2, true);
                        break;
                    }

                    // One tile is 24 pixels wide.
                    this.stepCount = 24 / speed;
                    if (this.unit.getMode() != moveDirection) {
                        this.unit.setMode(moveDirection);
                    }

                    this.unit.setSpriteState(true);
                    this.setFlagBit(4, true);
                }

                MapItem current = this.unit;
                short step = (short) speed;
                // Direction codes: 0 is +x, 1 is -x, 2 is +y, 3 is -y, then diagonals 4 (-x,-y), 5
                // (-x,+y), 6 (+x,-y) and 7 (+x,+y); any other code moves nothing but still counts
                // a tick.
                switch (moveDirection) {
                    case 0:
                        current.moveBy(step, 0);
                        break;
                    case 1:
                        current.moveBy(-step, 0);
                        break;
                    case 2:
                        current.moveBy(0, step);
                        break;
                    case 3:
                        current.moveBy(0, -step);
                        break;
                    case 4:
                        current.moveBy(-step, -step);
                        break;
                    case 5:
                        current.moveBy(-step, step);
                        break;
                    case 6:
                        current.moveBy(step, -step);
                        break;
                    case 7:
                        current.moveBy(step, step);
                        break;
                    default:
                        break;
                }

                ++this.progress;
                // After stepCount ticks the unit's flag bit 1 is set and the step is done.
                if (this.progress >= this.stepCount) {
                    this.unit.setFlagBit(true, 1);
                    this.setFlagBit(2, true);
                }
                return;
            }
            case 80: {
                byte x = this.offsetX;
                byte y = this.offsetY;
                byte targetType = this.direction;
                int id = this.targetId;
                int childIndex = this.delay;
                // Type 80 finishes in the same call whether or not the unit is found; facing is
                // derived from the delta before the unit moves by it.
                this.setFlagBit(2, true);
                this.unit = findUnit(id, childIndex, targetType);
                if (this.unit != null) {
                    byte facing = Direction.fromDelta(x, y, false);
                    if (this.unit.getMode() != facing) {
                        this.unit.setMode(facing);
                    }

                    this.unit.setSpriteState(true);
                    this.unit.moveBy(x, y);
                    this.unit.setFlagBit(true, 1);
                }
                return;
            }
            case 81:
                this.setFlagBit(2, true);
                // Type 81 only publishes targetId in resumeTarget and finishes.
                this.resumeTarget = this.targetId;
                break;
            default:
                break;
        }

    }

    /**
     * Resolves a unit from targetId by lookup kind: 1 searches characters, 3 takes the session
     * itself, 4 its parent and 5 its child at col; any other kind, or a missing session, gives
     * null.
     */
    private static MapItem findUnit(int targetId, int col, byte targetType) {
        MapItem unit = null;
        switch (targetType) {
            case 1:
                unit = Game.findCharacter(targetId, false);
                break;
            case 3:
                unit = Game.getSession(targetId);
                break;
            case 4:
                MapItem session;
                if ((session = Game.getSession(targetId)) != null) {
                    unit = session.getParent();
                }
                break;
            case 5:
                if ((session = Game.getSession(targetId)) != null) {
                    unit = session.findChild(col);
                }
                break;
            default:
                break;
        }

        return unit;
    }

    public static ActionCommand createFocus(int id) {
        ActionCommand command;
        (command = new ActionCommand(81)).targetId = id;
        return command;
    }

    /**
     * Coordinates are cast to a signed byte, so values above 127 wrap negative, e.g. 200 becomes
     * -56; the other int-taking factories cast the same way.
     */
    public static ActionCommand createMove(int id, int x, int y) {
        ActionCommand command;
        (command = new ActionCommand(1)).targetId = id;
        command.offsetX = (byte) x;
        command.offsetY = (byte) y;
        return command;
    }

    /**
     * Builds one type-15 step: x is the direction code, y the speed and targetType the lookup
     * kind.
     */
    public static ActionCommand createMoveStep(int id, byte x, byte y, byte targetType) {
        ActionCommand command;
        (command = new ActionCommand(15)).offsetY = y;
        command.offsetX = x;
        command.direction = targetType;
        command.targetId = id;
        return command;
    }

    public static ActionCommand createMoveAt(int id, int x, int y, byte targetType) {
        // With delay 0, lookup kind 5 resolves child 0 of the session.
        return createTimedMove(id, x, y, targetType, 0);
    }

    public static ActionCommand createTimedMove(int id, int x, int y, byte targetType, int delay) {
        ActionCommand command;
        (command = new ActionCommand(80)).offsetX = (byte) x;
        command.offsetY = (byte) y;
        command.direction = targetType;
        command.targetId = id;
        command.delay = delay;
        return command;
    }

    /**
     * Builds a type-14 path move to tile (x, y); calling markWaiting afterwards makes it stop one
     * step short and try the quest at the target.
     */
    public static ActionCommand createPathMove(int id, int x, int y) {
        ActionCommand command;
        (command = new ActionCommand(14)).offsetX = (byte) x;
        command.offsetY = (byte) y;
        command.targetId = id;
        return command;
    }

    /**
     * Reuses delay as the waiting marker, which type-14 commands do not otherwise read.
     */
    public final void markWaiting() {
        this.delay = 1;
    }

    private boolean isWaiting() {
        return this.delay == 1;
    }

    /**
     * Builds a type-31 command whose payload is y, a mask byte, option, kind, id, amount, extra
     * and text, where option, extra and text appear only when their mask bit is set. writeByte
     * keeps the low 8 bits and writeShort the low 16. Any write failure returns null.
     */
    public static ActionCommand createMessage(int x, int y, byte option, byte kind, int id, int amount, int extra, String text) {
        ActionCommand command;
        (command = new ActionCommand(31)).offsetX = (byte) x;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteStream);
        try {
            output.writeByte(y);
            // Bit mask telling which optional fields follow.
            int mask = 0;
            // A negative option counts as absent; extra is written only when positive and text
            // only when non-null.
            if (option >= 0) {
                mask = Util.setBit(true, 1, 0);
            }

            if (extra > 0) {
                mask = Util.setBit(true, 4, mask);
            }

            if (text != null) {
                mask = Util.setBit(true, 2, mask);
            }

            output.writeByte(mask);
            if (Util.hasBit(1, mask)) {
                output.writeByte(option);
            }

            output.writeByte(kind);
            output.writeByte(id);
            output.writeShort(amount);
            if (Util.hasBit(4, mask)) {
                output.writeShort(extra);
            }

            if (Util.hasBit(2, mask)) {
                output.writeUTF(text);
            }

            command.payload = byteStream.toByteArray();
            return command;
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(byteStream);
            Util.closeQuietly(output);
        }
    }

    /**
     * Builds a type-32 command with the id cast to a byte in offsetX and offsetY fixed at 1.
     */
    public static ActionCommand createWithCode(int id, byte effectCode) {
        ActionCommand command;
        (command = new ActionCommand(32)).offsetX = (byte) id;
        command.offsetY = 1;
        return command;
    }

    public static ActionCommand createPlain(int kind, int id, int mask, int extra) {
        return createFull(false, kind, id, mask, extra);
    }

    /**
     * Builds type 33, or 34 when extended; the mask goes to progress, where readFrom later checks
     * which fields follow.
     */
    public static ActionCommand createFull(boolean extended, int kind, int id, int mask, int extra) {
        ActionCommand command = new ActionCommand(33);
        if (extended) {
            command.type = 34;
        }

        command.offsetX = (byte) kind;
        command.progress = mask;
        command.targetId = id;
        command.delay = extra;
        return command;
    }

    /**
     * Fills only the fields the type uses; unlisted types read nothing. Type 31 reads offsetX, a
     * short payload length (zero or negative leaves payload null), then a count byte of nested
     * commands, each read recursively after its own type byte.
     */
    private void readFrom(DataInputStream stream) throws IOException {
        switch (this.type) {
            case 31: {
                this.offsetX = stream.readByte();
                short length;
                if ((length = stream.readShort()) > 0) {
                    this.payload = new byte[length];
                    stream.readFully(this.payload);
                }

                byte count;
                if ((count = stream.readByte()) > 0) {
                    this.subActions = new ActionCommand[count];

                    for (int i = 0; i < count; ++i) {
                        ActionCommand sub;
                        (sub = new ActionCommand(stream.readByte())).readFrom(stream);
                        this.subActions[i] = sub;
                    }
                }
                return;
            }
            case 32:
                this.offsetX = stream.readByte();
                this.offsetY = stream.readByte();
                return;
            case 33:
            case 34:
                this.offsetX = stream.readByte();
                this.progress = stream.readShort();
                // The mask selects the width of the id that follows.
                if (BitFlags.has(this.progress, 8192)) {
                    // Flags are checked widest first: 8192 reads an int, else 4096 a short, else
                    // 2048 a byte; with none set targetId stays 0 for a freshly built command.
                    this.targetId = stream.readInt();
                } else if (BitFlags.has(this.progress, 4096)) {
                    this.targetId = stream.readShort();
                } else if (BitFlags.has(this.progress, 2048)) {
                    this.targetId = stream.readByte();
                }

                if (BitFlags.has(this.progress, 1024)) {
                    // Masking with 0xffff reads the short as unsigned, e.g. bytes FF FF give 65535
                    // rather than -1.
                    this.delay = stream.readShort() & 0xffff;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads a type byte, then that type's fields; truncated or unreadable input returns null
     * instead of throwing.
     */
    public static ActionCommand deserialize(byte[] bytes) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream inputStream = new DataInputStream(byteStream);
        try {
            ActionCommand command;
            (command = new ActionCommand(inputStream.readByte())).readFrom(inputStream);
            return command;
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(byteStream);
            Util.closeQuietly(inputStream);
        }
    }

    /**
     * Removes commands of the given type, walking backwards so removals do not shift positions
     * still to visit; a null or empty vector is left alone.
     */
    public static void removeByType(Vector actions, int type) {
        if (actions != null) {
            int size;
            if ((size = actions.size()) != 0) {
                for (int i = size - 1; i >= 0; --i) {
                    ActionCommand command;
                    if ((command = (ActionCommand) actions.elementAt(i)) != null && command.type == type) {
                        actions.removeElement(command);
                    }
                }

            }
        }
    }

    public static void cinitclone() {
        (new byte[1])[0] = 0;
    }

    public static void clears() {}
}
