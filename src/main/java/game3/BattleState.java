package game3;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One battle: the 34 unit slots, the orders given for the round, the actions that replay it, and
 * the round simulation of a local battle (mode 0), which the client plays out itself against the
 * monster groups of the map. A server battle (any other mode) gets its rounds from packets 12504
 * and 12506 instead.
 * <p>
 * Slots 0 to 19 are the left side (side 1, the monsters of a local battle) and slots 20 to 33 the
 * right side (side 2, the players). Each side is laid out in rows of two: the pair 2r, 2r+1 on the
 * left and 20+2r, 21+2r on the right. A player stands in the inner column and its pet beside it,
 * in the slot after it on the right side and the slot before it on the left side.
 */
public final class BattleState {
    private static final int SLOTS = 34;
    private static final int RIGHT = 20;
    /** The rounds counter shown as "Hiệp n/30"; a local battle is lost when it runs past it. */
    private static final int MAX_TURNS = 30;
    /** Time a local round waits for the orders before the missing ones are filled in. */
    private static final long ROUND_TIME = 30000L;

    public Player4[] units = new Player4[SLOTS];
    /** The order packet of each slot for the current round (mode, target, skill or item). */
    public byte[][] commands = new byte[SLOTS][];
    /** The actions of the last round, in play order (kinds 31, 32 and 33). */
    public Vector actions = new Vector();
    /** Rows used on the left side; its slots are 0 to firstGroupSize * 2 - 1. */
    public int firstGroupSize;
    /** Rows used on the right side; its slots are 20 to 20 + secondGroupSize * 2 - 1. */
    public int secondGroupSize;
    /** The round shown on screen. */
    public byte turn;
    /** Rounds simulated so far (rule condition 4). */
    public int count;
    public int roundCount;
    public int roundLimit;
    /** When the orders of the current round are due; a local round fills them in after it. */
    public long deadline;
    /** The result: 0 while the battle runs, 1 or 2 for the winning side, 3 when the rounds ran out. */
    public byte side;
    /** One bit per slot whose order for the round is in; the view marks those units. */
    public int sideMask;
    public int roomId;
    /** The battle's sequence number, sent back with the result of a local battle. */
    public int rank;
    public Image banner;
    public Random random;
    private byte mode;
    private boolean started;
    private Trade trade;
    /** One bit per slot whose unit fell and has not stood up again (its fall was played). */
    private long fallen;

    /**
     * Makes the battle from units indexed by slot. Returns null when either side has no unit. A
     * nonzero id seeds the random numbers, so a local battle replays the same with the same orders.
     */
    public static BattleState create(long id, Player4[] slots, Trade template) {
        if (slots == null) {
            return null;
        }
        BattleState battle = new BattleState();
        int left = 0;
        int right = 0;
        for (int i = 0; i < SLOTS && i < slots.length; i++) {
            Player4 unit = slots[i];
            if (unit == null) {
                continue;
            }
            battle.units[i] = unit;
            unit.slot = (byte) i;
            // The actions of a battle name their unit by slot.
            unit.unitId = i;
            // A unit that starts at 0 HP is marked fallen, so its fall is never played.
            if (unit.getStat(2) <= 0) {
                battle.fallen |= 1L << i;
            }
            if (i < RIGHT) {
                // Each side is sized by its highest occupied row. A left unit in slot 5 gives 3
                // rows (slots 0 to 5); slot 23 on the right gives 2 rows.
                if (i / 2 + 1 > left) {
                    left = i / 2 + 1;
                }
            } else if ((i - RIGHT) / 2 + 1 > right) {
                right = (i - RIGHT) / 2 + 1;
            }
        }
        if (left == 0 || right == 0) {
            return null;
        }
        battle.firstGroupSize = left;
        battle.secondGroupSize = right;
        // Only the low 32 bits of the id are kept as the sequence number.
        battle.rank = (int) id;
        battle.trade = template;
        // An id of 0 seeds from the clock, so that battle cannot be replayed.
        battle.random = new Random(id != 0L ? id : System.currentTimeMillis());
        battle.turn = 1;
        battle.deadline = System.currentTimeMillis() + ROUND_TIME;
        return battle;
    }

    // ---------------------------------------------------------------- slots

    /** 1 for the outer and 2 for the inner column on the left, 3 inner and 4 outer on the right. */
    public static int slotKind(int slot) {
        // Slot 0 gives 1, slot 1 gives 2, slot 20 gives 3 and slot 21 gives 4.
        if (slot < RIGHT) {
            return (slot & 1) == 0 ? 1 : 2;
        }
        return ((slot - RIGHT) & 1) == 0 ? 3 : 4;
    }

    /** Slots of the left side, where the monsters of a local battle stand. */
    public static boolean isSideB(int slot) {
        return slot >= 0 && slot < RIGHT;
    }

    public static boolean isRightSide(int slot) {
        return slot >= RIGHT;
    }

    /** Units on the right side face left, so their sprites and particles are mirrored. */
    public static boolean isReversed(int slot) {
        return isRightSide(slot);
    }

    /** 1 for the left side, 2 for the right side. */
    public static int sideOf(int slot) {
        return isRightSide(slot) ? 2 : 1;
    }

    /** Two actions of the same side play in one batch. */
    public static boolean sameRound(byte previous, byte current) {
        return sideOf(previous) == sideOf(current);
    }

    public static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * The slot of a pet's master (area 35): the slot before the pet on the right side and the slot
     * after it on the left side. -1 for anything but a pet in a slot.
     */
    public static int findSpecialIndex(Player4 attacker) {
        if (attacker == null || attacker.slot < 0 || attacker.getType() != 4) {
            return -1;
        }
        // A right-side pet in slot 21 has its master in 20, a left-side pet in slot 0 has its
        // master in 1. The side check rejects slot 19 pointing at 20 and slot 20 pointing at 19.
        int master = isRightSide(attacker.slot) ? attacker.slot - 1 : attacker.slot + 1;
        if (master < 0 || master >= SLOTS || sideOf(master) != sideOf(attacker.slot)) {
            return -1;
        }
        return master;
    }

    /** The pet beside a player: the slot after it on the right side, the slot before it on the left. */
    private static int partnerOf(int slot) {
        return isRightSide(slot) ? slot + 1 : slot - 1;
    }

    public final Player4 getUnit(int slot) {
        if (slot < 0 || slot >= SLOTS) {
            return null;
        }
        return this.units[slot];
    }

    public final byte[] getCommand(int slot) {
        if (slot < 0 || slot >= SLOTS) {
            return null;
        }
        return this.commands[slot];
    }

    public final void clearCommand(int slot) {
        if (slot < 0 || slot >= SLOTS) {
            return;
        }
        this.commands[slot] = null;
        this.sideMask &= ~(1 << slot);
    }

    /** The left side's slots are 0 up to this limit. */
    public final int getSlotLimit() {
        // Three rows give 6, so the left slots are 0 to 5.
        return this.firstGroupSize << 1;
    }

    private int sideStart(int slot) {
        return isRightSide(slot) ? RIGHT : 0;
    }

    private int sideEnd(int slot) {
        return isRightSide(slot) ? RIGHT + (this.secondGroupSize << 1) : getSlotLimit();
    }

    // ---------------------------------------------------------------- state

    /** 0 for a local battle that the client simulates; any other mode is run by the server. */
    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /** The result the server sends with each round; nonzero ends the battle. */
    public final void setPhase(byte result) {
        this.side = result;
    }

    public final boolean isFinished() {
        return this.side != 0;
    }

    /** Set while the orders of the round are sent and the round result is awaited. */
    public final void setStarted(boolean waiting) {
        this.started = waiting;
    }

    public final boolean isBlocked() {
        return this.started;
    }

    /** The monster group a local battle was made from; null for a server battle. */
    public final Trade getTrade() {
        return this.trade;
    }

    public final void addAction(Action action) {
        if (action == null) {
            return;
        }
        this.actions.addElement(action);
    }

    /** Marks a slot whose order for the round is in. */
    private void markCommands() {
        int mask = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (this.commands[i] != null) {
                mask |= 1 << i;
            }
        }
        this.sideMask = mask;
    }

    // ---------------------------------------------------------------- units

    /**
     * A unit on the field that has not been knocked out and has not left (status 1, which hides
     * a unit from the view and the target cursor). A unit at 0 HP counts as down unless an effect
     * of kind 29 keeps it up to the end of the round.
     */
    public static boolean isActive(Player4 unit) {
        if (unit == null || unit.hasStatus(1)) {
            return false;
        }
        return unit.getStat(2) > 0 || hasLastStand(unit);
    }

    private static boolean hasLastStand(Player4 unit) {
        Vector list = unit.getStatusEffects();
        for (int i = 0; list != null && i < list.size(); i++) {
            StatusEffect effect = (StatusEffect) list.elementAt(i);
            if (effect.getKind() == 29 && effect.getCharges() > 0) {
                return true;
            }
        }
        return false;
    }

    /** A unit that can act this round: on the field, standing and not held (status 8). */
    public static boolean isAlive(Player4 unit) {
        return isActive(unit) && !unit.hasStatus(GameData.toBitMask(8));
    }

    /** A unit that may be picked as the target of a plain attack or an inspection. */
    public static boolean isAllowed(Player4 unit) {
        return unit != null && !unit.hasStatus(1);
    }

    /** Units in slots start..end-1 that stand (knocked out ones when dead is set). */
    public final int countUnits(int start, int end, boolean dead) {
        int n = 0;
        for (int i = start; i < end && i < SLOTS; i++) {
            Player4 unit = getUnit(i);
            if (unit == null || unit.hasStatus(1)) {
                continue;
            }
            // Units that left (status 1) are never counted, whether dead is set or not.
            if (dead != isActive(unit)) {
                n++;
            }
        }
        return n;
    }

    public final int randomBelow(int n) {
        if (n <= 0) {
            return 0;
        }
        // The sign bit is masked off because nextInt can be negative; the result is 0 to n - 1.
        return (this.random.nextInt() & 0x7fffffff) % n;
    }

    /** A number from low to high, both included. */
    public final int randomRange(int low, int high) {
        if (high <= low) {
            return low;
        }
        // randomRange(3, 5) is 3 + randomBelow(3), that is 3, 4 or 5.
        return low + randomBelow(high - low + 1);
    }

    /**
     * After an HP change: a unit whose HP reached 0 is knocked out, unless an effect of kind 27
     * (back with 1 HP) or 28 (back with all MP) raises it once, or kind 29 keeps it standing to
     * the end of the round. Status 30 blocks the first two.
     */
    public final void updateUnit(Player4 unit, Vector events) {
        // A unit already marked fallen is not knocked out twice, so its fall plays once.
        if (unit == null || unit.getStat(2) > 0 || isFallen(unit)) {
            return;
        }
        Vector list = unit.getStatusEffects();
        boolean blocked = unit.hasStatus(GameData.toBitMask(30));
        for (int i = 0; list != null && i < list.size(); i++) {
            StatusEffect effect = (StatusEffect) list.elementAt(i);
            if (!effect.isBuffKind() || effect.getCharges() <= 0) {
                continue;
            }
            byte kind = effect.getKind();
            switch (kind) {
                case 27:
                case 28:
                    if (blocked) {
                        // This continue moves on to the next effect, not out of the switch.
                        continue;
                    }
                    // Each raise works once a battle.
                    effect.clearCharges();
                    effect.clearKind();
                    unit.setStat(2, 1);
                    if (kind == 28) {
                        unit.setStat(3, unit.getStat(30));
                    }
                    Action frame = Action.createFrame(unit.unitId, 1, 18, 0);
                    // Without an event list the frame goes straight into the round's actions.
                    if (events != null) {
                        events.addElement(frame);
                    } else {
                        this.actions.addElement(frame);
                    }
                    return;
                case 29:
                    // Stays up until the round ends; endRound knocks it out then.
                    return;
            }
        }
        knockOut(unit, events);
    }

    private boolean isFallen(Player4 unit) {
        return unit.slot >= 0 && unit.slot < SLOTS && (this.fallen & 1L << unit.slot) != 0;
    }

    private void knockOut(Player4 unit, Vector events) {
        if (unit.slot >= 0 && unit.slot < SLOTS) {
            this.fallen |= 1L << unit.slot;
        }
        Action frame = Action.createFrameFull(false, unit.unitId, 0, 512, 0);
        if (events != null) {
            events.addElement(frame);
        } else {
            this.actions.addElement(frame);
        }
    }

    /** The per-mille damage reduction (stat 49) of a unit. */
    public static int getLevelBonus(Player4 target) {
        if (target == null) {
            return 0;
        }
        return target.getStat(49);
    }

    /** The status resistance roll (stat 48, per mille, at most 700), less the skill's hit bonus. */
    public final boolean isResisted(Player4 target, Player4 attacker, Skill skill) {
        if (target == null) {
            return false;
        }
        int chance = target.getStat(48);
        // Per mille: stat 48 at 900 is held to 700; a skill hit bonus of 20 takes off 200, leaving
        // a 50% chance.
        if (chance > 700) {
            chance = 700;
        }
        if (skill != null) {
            chance -= skill.hitBonus * 10;
        }
        return chance > 0 && randomBelow(1000) < chance;
    }

    /**
     * A percentage of unit a against unit b: 1 physical hit, 3 magic hit, 8/9/10 slash, pierce and
     * magic damage reduction, 14 critical hit, 21 block, 22 insight, 23/24 physical and magic
     * counter. The ratings are set against the other unit's level, so the figures fall as the
     * opponent's level rises.
     */
    public final int computeStat(int code, Player4 a, Player4 b, Skill skill) {
        if (a == null) {
            return 0;
        }
        int level = b == null ? 1 : b.getLevel();
        int value;
        switch (code) {
            case 1: {
                int accuracy = a.getStat(43) + (skill == null ? 0 : skill.hitBonus);
                int dodge = b == null ? 0 : b.getStat(42);
                // Accuracy 30 against dodge 10 gives 60 + 40 * 30 / 40 = 90. When both are 0 the
                // hit is sure.
                value = accuracy + dodge <= 0 ? 100 : 60 + 40 * accuracy / (accuracy + dodge);
                // Stat 46 is a floor on the hit chance, itself held to 70.
                int sure = a.getStat(46);
                if (sure > 70) {
                    sure = 70;
                }
                if (value < sure) {
                    value = sure;
                }
                return value > 100 ? 100 : value;
            }
            case 3:
                // rating is always below 100, so this stays between 50 and 99.
                value = 50 + rating(a.getStat(44), level) / 2;
                return value;
            case 8:
                return cap(rating(a.getStat(39), level), 80);
            case 9:
                return cap(rating(a.getStat(40), level), 80);
            case 10:
                return cap(rating(a.getStat(41), level), 80);
            case 14:
                return cap(rating(a.getStat(45), level) / 2, 50);
            case 21:
                return cap(rating(a.getStat(51), level), 70);
            case 22:
                return cap(rating(a.getStat(53), level), 70);
            case 23:
                // Stats 55 and 56 are per mille; dividing by 10 makes them percentages.
                return cap(a.getStat(55) / 10, 70);
            case 24:
                return cap(a.getStat(56) / 10, 70);
            default:
                return 0;
        }
    }

    /** A rating as a percentage against a level: rating / (rating + 10 * level + 50). */
    private static int rating(int value, int level) {
        if (value <= 0) {
            return 0;
        }
        if (level < 1) {
            level = 1;
        }
        // A rating of 100 against level 5 gives 100 * 100 / 200 = 50. Levels below 1 count as 1.
        return value * 100 / (value + 10 * level + 50);
    }

    private static int cap(int value, int max) {
        return value > max ? max : value;
    }

    // ---------------------------------------------------------------- targets

    /** The living enemies of a slot, nearest row first, inner column first. */
    private int firstEnemy(int slot) {
        int start = isRightSide(slot) ? 0 : RIGHT;
        int end = isRightSide(slot) ? getSlotLimit() : RIGHT + (this.secondGroupSize << 1);
        int fallback = -1;
        for (int i = start; i < end; i++) {
            if (isActive(getUnit(i))) {
                // Slot kinds 2 and 3 are the inner columns. The scan starts at row 0, so the
                // nearest row wins. Returns -1 when no enemy stands.
                if (slotKind(i) == 2 || slotKind(i) == 3) {
                    return i;
                }
                if (fallback < 0) {
                    fallback = i;
                }
            }
        }
        return fallback;
    }

    /** The living unit with the lowest (or highest) HP in slots start..end-1. */
    private int byHp(int start, int end, boolean lowest) {
        int best = -1;
        int bestHp = 0;
        for (int i = start; i < end; i++) {
            Player4 unit = getUnit(i);
            if (!isActive(unit)) {
                continue;
            }
            int hp = unit.getStat(2);
            // The strict comparison keeps the earliest slot on equal HP.
            if (best < 0 || (lowest ? hp < bestHp : hp > bestHp)) {
                best = i;
                bestHp = hp;
            }
        }
        return best;
    }

    /**
     * The default target of an area kind (GameData's skill area names): the first living enemy
     * for the enemy areas, the actor for its own side, the weakest or strongest unit for kinds 31
     * to 34, the master for 35. With living set, a target that does not stand is replaced.
     */
    public final int pickTarget(Player4 actor, int kind, boolean living) {
        if (actor == null) {
            return -1;
        }
        int slot = actor.slot;
        int enemyStart = isRightSide(slot) ? 0 : RIGHT;
        int enemyEnd = isRightSide(slot) ? getSlotLimit() : RIGHT + (this.secondGroupSize << 1);
        int target;
        if (kind >= 10 && kind <= 19) {
            target = firstEnemy(slot);
        } else if (kind >= 20 && kind <= 30) {
            target = slot;
        } else {
            switch (kind) {
                case 31:
                    target = byHp(enemyStart, enemyEnd, true);
                    break;
                case 32:
                    target = byHp(enemyStart, enemyEnd, false);
                    break;
                case 33:
                    target = byHp(sideStart(slot), sideEnd(slot), true);
                    break;
                case 34:
                    target = byHp(sideStart(slot), sideEnd(slot), false);
                    break;
                case 35:
                    target = findSpecialIndex(actor);
                    break;
                case 36:
                case 37:
                case 38:
                    target = slot;
                    break;
                default:
                    target = firstEnemy(slot);
                    break;
            }
        }
        if (living && target >= 0 && !isActive(getUnit(target))) {
            // Own-side kinds fall back to the weakest unit of the actor's side; all other kinds
            // fall back to the nearest enemy.
            target = (kind >= 20 && kind <= 30 || kind == 33 || kind == 34) ? byHp(sideStart(slot), sideEnd(slot), true) : firstEnemy(slot);
        }
        // When nothing is found the actor's own slot is returned, so the result is never negative
        // for an actor in a slot.
        return target < 0 ? slot : target;
    }

    /**
     * The slots an area of the given kind covers around point, for an actor in slot attacker:
     * kinds 0 to 9 on the point's side, 10 to 19 only on the actor's enemies, 20 to 29 only on
     * its own side, 30 the actor, 31 to 35 one chosen unit, 36 its side but itself, 37 everybody
     * but itself, 38 a pet and its master. Only occupied slots are returned.
     */
    public final byte[] lookupTargets(short attacker, int point, byte kind) {
        Vector slots = new Vector();
        int area = kind;
        if (kind >= 10 && kind <= 29) {
            area = kind % 10;
            boolean enemies = kind < 20;
            // Kinds 10 to 29 are area kind % 10, limited to one side. Kind 12 is area 2 on the
            // actor's enemies. A point on the wrong side gives null.
            if (point < 0 || isRightSide(point) != (enemies ? !isRightSide(attacker) : isRightSide(attacker))) {
                return null;
            }
        }
        switch (kind) {
            case 30:
                addSlot(slots, attacker);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                Player4 actor = getUnit(attacker);
                addSlot(slots, actor == null ? point : pickTarget(actor, kind, true));
                break;
            }
            case 36:
                for (int i = sideStart(attacker); i < sideEnd(attacker); i++) {
                    if (i != attacker) {
                        addSlot(slots, i);
                    }
                }
                break;
            case 37:
                for (int i = 0; i < SLOTS; i++) {
                    if (i != attacker) {
                        addSlot(slots, i);
                    }
                }
                break;
            case 38: {
                addSlot(slots, attacker);
                Player4 actor = getUnit(attacker);
                // A pet pairs with its master; any other unit pairs with the slot beside it.
                int other = actor != null && actor.getType() == 4 ? findSpecialIndex(actor) : partnerOf(attacker);
                addSlot(slots, other);
                break;
            }
            default:
                // Kinds 0 to 29 that reach here use their area number. Anything the switch does
                // not name reaches the whole-side default of addArea.
                addArea(slots, point, area);
                break;
        }
        if (slots.size() == 0) {
            return null;
        }
        byte[] result = new byte[slots.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Byte) slots.elementAt(i)).byteValue();
        }
        return result;
    }

    /**
     * The shapes of areas 0 to 9 around a point: one unit, the pair of a row (front and back),
     * two to five units of a column (down first, then up), a cross, a square, the whole column
     * and the whole side.
     */
    private void addArea(Vector slots, int point, int area) {
        if (point < 0 || point >= SLOTS) {
            return;
        }
        int base = sideStart(point);
        int end = sideEnd(point);
        // Slot 23: base 20, row 1, column 1.
        int row = (point - base) >> 1;
        int col = (point - base) & 1;
        int rows = (end - base) >> 1;
        switch (area) {
            case 0:
                addSlot(slots, point);
                break;
            case 1:
                addSlot(slots, point);
                // Rows start at even slots (0 and 20 are both even), so point ^ 1 is the other
                // column of the same row. Slot 23 pairs with 22.
                addSlot(slots, point ^ 1);
                break;
            case 2:
            case 3:
            case 4:
            case 5: {
                addSlot(slots, point);
                int wanted = area;
                int n = 1;
                // The column grows downward first, then upward, up to area units in all. Point in
                // row 0 with area 3 and 4 rows covers rows 0, 1 and 2.
                for (int d = 1; n < wanted && d < rows; d++) {
                    if (row + d < rows && n < wanted) {
                        addSlot(slots, base + ((row + d) << 1) + col);
                        n++;
                    }
                    if (row - d >= 0 && n < wanted) {
                        addSlot(slots, base + ((row - d) << 1) + col);
                        n++;
                    }
                }
                break;
            }
            case 6:
                addSlot(slots, point);
                addSlot(slots, point ^ 1);
                if (row + 1 < rows) {
                    addSlot(slots, base + ((row + 1) << 1) + col);
                }
                if (row > 0) {
                    addSlot(slots, base + ((row - 1) << 1) + col);
                }
                break;
            case 7: {
                // The square takes the next row, or the row before it when the point is on the
                // last row.
                int other = row + 1 < rows ? row + 1 : row - 1;
                addSlot(slots, point);
                addSlot(slots, point ^ 1);
                if (other >= 0 && other != row) {
                    addSlot(slots, base + (other << 1));
                    addSlot(slots, base + (other << 1) + 1);
                }
                break;
            }
            case 8:
                // At most 6 rows of the column.
                for (int r = 0; r < rows && r < 6; r++) {
                    addSlot(slots, base + (r << 1) + col);
                }
                break;
            default:
                for (int i = base; i < end; i++) {
                    addSlot(slots, i);
                }
                break;
        }
    }

    private void addSlot(Vector slots, int slot) {
        // Empty slots and slots already listed are skipped, so overlapping shapes list each unit
        // once.
        if (slot < 0 || slot >= SLOTS || this.units[slot] == null) {
            return;
        }
        Byte b = new Byte((byte) slot);
        for (int i = 0; i < slots.size(); i++) {
            if (((Byte) slots.elementAt(i)).byteValue() == slot) {
                return;
            }
        }
        slots.addElement(b);
    }

    // ---------------------------------------------------------------- the round

    /**
     * Plays one round of a local battle from the orders in commands: HP and MP regeneration, then
     * every standing unit in order of speed (stat 31), then the status effects of the round. The
     * actions of the round are left in actions for the view to play.
     */
    public final void simulate() {
        this.actions.removeAllElements();
        if (isFinished()) {
            return;
        }
        markCommands();
        this.count++;
        for (int i = 0; i < SLOTS; i++) {
            Player4 unit = this.units[i];
            if (!isActive(unit)) {
                continue;
            }
            int hp = unit.getStat(60);
            // Regeneration (stats 60 and 61) runs only while HP or MP is below its maximum (stats
            // 29 and 30). It goes through effect 49 or 51 so it shows as an action.
            if (hp > 0 && unit.getStat(2) < unit.getStat(29)) {
                GameData.applyEffect(this, unit, unit, null, 49, (short) hp, 0, 0, 0, this.actions);
            }
            int mp = unit.getStat(61);
            if (mp > 0 && unit.getStat(3) < unit.getStat(30)) {
                GameData.applyEffect(this, unit, unit, null, 51, (short) mp, 0, 0, 0, this.actions);
            }
        }
        // The order is fixed at the start of the round. A speed change during the round moves
        // nobody, and units that fall earlier are skipped by the isAlive check below.
        byte[] order = orderBySpeed();
        for (int i = 0; i < order.length; i++) {
            Player4 actor = this.units[order[i]];
            if (!isAlive(actor)) {
                continue;
            }
            act(actor, this.commands[actor.slot]);
            refreshStatuses();
            // The round stops as soon as one side is wiped out; endRound still runs so effects
            // tick and the result is set.
            if (checkResult()) {
                break;
            }
        }
        endRound();
    }

    /** Occupied slots, fastest first; equal speeds keep slot order. */
    private byte[] orderBySpeed() {
        Vector list = new Vector();
        for (int i = 0; i < SLOTS; i++) {
            Player4 unit = this.units[i];
            if (unit == null) {
                continue;
            }
            int speed = unit.getStat(31);
            int at = list.size();
            for (int j = 0; j < list.size(); j++) {
                Player4 other = this.units[((Byte) list.elementAt(j)).byteValue()];
                // A unit is placed before the first strictly slower one. Equal speeds keep slot
                // order. Fallen units are listed too; simulate skips them.
                if (speed > other.getStat(31)) {
                    at = j;
                    break;
                }
            }
            list.insertElementAt(new Byte((byte) i), at);
        }
        byte[] order = new byte[list.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = ((Byte) list.elementAt(i)).byteValue();
        }
        return order;
    }

    /**
     * One unit's turn. An order packet is mode, target slot, then the skill id (mode 2) or the
     * item id (mode 3); mode 0 waits and mode 4 runs away. A unit without an order follows its
     * rule set, or attacks the nearest enemy.
     */
    private void act(Player4 actor, byte[] command) {
        int mode = 1;
        int target = -1;
        Skill skill = null;
        Item3 item = null;
        String label = null;
        if (command != null && command.length > 0) {
            mode = command[0];
            if (command.length > 1) {
                target = command[1];
            }
            if (mode == 2 && command.length > 3) {
                // The skill id is two bytes, high byte first. The packet [2, 21, 1, 44] uses skill
                // 300 on slot 21.
                skill = actor.findSkill(((command[2] & 255) << 8) | (command[3] & 255));
            } else if (mode == 3 && command.length > 2) {
                // The item id is a single unsigned byte, matched against the low byte of useType.
                item = findItem(actor, command[2] & 255);
            }
        } else if (actor instanceof Item2 && ((Item2) actor).ruleSet != null) {
            Item2 npc = (Item2) actor;
            // The first rule that fires gives the skill and the target (100: run away); without
            // one, a ready automatic skill is used.
            skill = npc.ruleSet.pick(this, npc);
            target = npc.ruleSet.lastAction;
            if (skill == null && target != 100) {
                skill = npc.ruleSet.pickIfReady(this, npc);
            }
            label = npc.selectedLabel;
            if (target == 100) {
                mode = 4;
            } else if (skill != null) {
                mode = 2;
            }
        }
        // A confused unit (status 9) strikes a random unit with a plain attack.
        if (actor.hasStatus(GameData.toBitMask(9)) && mode != 0) {
            mode = 1;
            skill = null;
            target = randomUnit(actor.slot);
        }
        switch (mode) {
            case 0:
                return;
            case 2:
                // An unusable skill, status 6, or status 7 with a damage type of 4 or more turns
                // the order into a plain attack.
                if (skill == null || !Skill.checkUsable(actor, skill, null)
                        || actor.hasStatus(GameData.toBitMask(6))
                        || (skill.damage >= 4 && actor.hasStatus(GameData.toBitMask(7)))) {
                    attack(actor, target, label);
                } else {
                    useSkill(actor, skill, target, label);
                }
                return;
            case 3:
                if (item == null) {
                    attack(actor, target, label);
                } else {
                    useItem(actor, item, target);
                }
                return;
            case 4:
                flee(actor);
                return;
            default:
                attack(actor, target, label);
                return;
        }
    }

    private int randomUnit(int self) {
        byte[] picked = new byte[SLOTS];
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (i != self && isActive(this.units[i])) {
                picked[n++] = (byte) i;
            }
        }
        return n == 0 ? -1 : picked[randomBelow(n)];
    }

    private static Item3 findItem(Player4 actor, int itemId) {
        if (actor.inventory == null) {
            return null;
        }
        Vector items = actor.inventory.getItemsByType(2);
        for (int i = 0; items != null && i < items.size(); i++) {
            Item3 item = (Item3) items.elementAt(i);
            if (item != null && (item.useType & 255) == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The action a unit's turn plays: kind 31 on the actor's slot. Its data holds the mode (1
     * attack, 2 skill, 3 item, 4 running away), the main target, the animation level (low bits the
     * start animation, bits 3-5 the particle type), the number of units hit, the skill id, the item
     * id and the spoken label; the frames of the hits follow as its children.
     */
    private Action startAction(Player4 actor, int mode, int target, int level, int hits, int skillId, int itemId,
            String label) {
        Action action = Action.createPacket(actor.slot, mode, (byte) target, (byte) level, hits, skillId, itemId, label);
        if (action != null) {
            this.actions.addElement(action);
        }
        return action;
    }

    private static void finishAction(Action action, Vector frames) {
        if (action == null || frames.size() == 0) {
            return;
        }
        Action[] children = new Action[frames.size()];
        frames.copyInto(children);
        action.setChildren(children);
    }

    /**
     * A plain attack: stat 35 blows on one enemy, each with its own hit, block and critical roll.
     * A target that no longer stands is replaced by the nearest enemy.
     */
    private void attack(Player4 actor, int target, String label) {
        // A target that no longer stands, or one on the actor's own side, is swapped for the
        // nearest enemy; only a confused actor keeps an ally as its target.
        if (target < 0 || !isActive(getUnit(target)) || sideOf(target) == sideOf(actor.slot) && !actor.hasStatus(GameData.toBitMask(9))) {
            target = firstEnemy(actor.slot);
        }
        Player4 victim = getUnit(target);
        if (victim == null) {
            return;
        }
        int type = actor.usesWeaponDamage() ? 2 : 0;
        Vector frames = new Vector();
        Action action = startAction(actor, 1, target, 0, 1, 0, -1, label);
        int blows = actor.getStat(35);
        if (blows < 1) {
            blows = 1;
        }
        if (blows > 5) {
            blows = 5;
        }
        int block = computeStat(21, victim, actor, null);
        // The blows stop once the victim falls, so no blows land on a unit that is already down.
        for (int i = 0; i < blows && isActive(victim); i++) {
            // Each blow gets an equal share of the power stat plus its own random roll. With stat
            // 36 at 100, 4 blows and stats 33..34 at 5..10, each blow has 30 to 35 power.
            int power = (type == 2 ? actor.getStat(37) : actor.getStat(36)) / blows
                    + randomRange(actor.getStat(33), actor.getStat(34));
            if (randomBelow(100) >= computeStat(1, actor, victim, null)) {
                frames.addElement(Action.createFrameFull(false, victim.unitId, 0, 4, 0));
                continue;
            }
            if (block > 0 && randomBelow(100) < block) {
                frames.addElement(Action.createFrameFull(false, victim.unitId, 0, 32, 0));
                // Every successful block lowers the chance of the next one by 10 points. A block
                // of 35 gives 35, then 25, then 15.
                block -= 10;
                continue;
            }
            hit(actor, victim, null, type, power, frames);
        }
        finishAction(action, frames);
    }

    /**
     * Skill use: MP and HP costs, then damage on each unit of its area (attack types 0 to 5) and
     * its three effects with their buff kinds for skill.duration rounds.
     */
    private void useSkill(Player4 actor, Skill skill, int target, String label) {
        // The costs are paid before the targets are looked up.
        if (skill.mpCost > 0) {
            actor.setStat(3, actor.getStat(3) - skill.mpCost);
        }
        if (skill.hpCost > 0) {
            actor.setStat(2, actor.getStat(2) - skill.hpCost);
        }
        int area = skill.attackRank;
        if (target < 0 || getUnit(target) == null) {
            target = pickTarget(actor, area, true);
        }
        byte[] slots = lookupTargets(actor.slot, target, (byte) area);
        if (slots == null) {
            target = pickTarget(actor, area, true);
            slots = lookupTargets(actor.slot, target, (byte) area);
        }
        Vector frames = new Vector();
        Action action = startAction(actor, 2, target, skill.castRange, slots == null ? 0 : slots.length,
                skill.skillId, -1, label != null ? label : skill.name);
        for (int i = 0; slots != null && i < slots.length; i++) {
            Player4 victim = getUnit(slots[i]);
            if (victim == null || victim.hasStatus(1)) {
                continue;
            }
            // Illusion (status 14) keeps a unit out of the areas that cover more than one slot.
            if (slots.length > 1 && victim.hasStatus(GameData.toBitMask(14))) {
                continue;
            }
            boolean enemy = sideOf(victim.slot) != sideOf(actor.slot);
            // Only enemies take damage, and only from damage types 0 to 5 with a nonzero damage
            // range. The effects below still land on every listed unit, allies and units at 0 HP
            // included.
            if (enemy && skill.damage <= 5 && (skill.minDamage > 0 || skill.maxDamage > 0) && isActive(victim)) {
                if (skill.damage >= 4 && insight(actor, victim, skill, frames)) {
                    continue;
                }
                // Power is the skill's rolled range plus half the matching power stat. A roll of
                // 40..60 with magic power 100 gives 90..110.
                int power = randomRange(skill.minDamage, skill.maxDamage) + powerOf(actor, skill.damage) / 2;
                hit(actor, victim, skill, skill.damage, power, frames);
            }
            applyEffects(actor, victim, skill.effectType1, skill.effectValue1, skill.effectExtra1, skill, frames);
            applyEffects(actor, victim, skill.effectType2, skill.effectValue2, skill.effectExtra2, skill, frames);
            applyEffects(actor, victim, skill.effectType3, skill.effectValue3, skill.effectExtra3, skill, frames);
        }
        finishAction(action, frames);
    }

    /** Insight (computeStat 22) may cancel a magic skill; it costs the defender the skill's MP. */
    private boolean insight(Player4 actor, Player4 victim, Skill skill, Vector frames) {
        int chance = computeStat(22, victim, actor, skill);
        // Insight needs the defender to have MP to pay the skill's cost; without it the skill goes
        // through.
        if (chance <= 0 || victim.getStat(3) < skill.mpCost || randomBelow(100) >= chance) {
            return false;
        }
        victim.setStat(3, victim.getStat(3) - skill.mpCost);
        frames.addElement(Action.createFrameFull(false, victim.unitId, 0, 128, 0));
        return true;
    }

    private void applyEffects(Player4 actor, Player4 victim, int type, int value, int kind, Skill skill, Vector frames) {
        if (type <= 0) {
            return;
        }
        int rounds = skill == null ? 0 : skill.duration;
        GameData.applyEffect(this, victim, actor, skill, type, (short) value, kind, rounds, 0, frames);
    }

    /** Battle items: their three powers on the target (or the user) for extendRounds rounds. */
    private void useItem(Player4 actor, Item3 item, int target) {
        Player4 victim = getUnit(target);
        if (victim == null || victim.hasStatus(1)) {
            victim = actor;
        }
        Vector frames = new Vector();
        Action action = startAction(actor, 3, victim.slot, 0, 1, 0, item.useType & 255, null);
        int rounds = item.extendRounds;
        if (item.effect1Type > 0) {
            GameData.applyEffect(this, victim, actor, null, item.effect1Type, item.effect1Value, item.effect1Extra, rounds, 0, frames);
        }
        if (item.effect2Type > 0) {
            GameData.applyEffect(this, victim, actor, null, item.effect2Type, item.effect2Value, item.effect2Extra, rounds, 0, frames);
        }
        if (item.effect3Type > 0) {
            GameData.applyEffect(this, victim, actor, null, item.effect3Type, item.effect3Value, item.effect3Extra, rounds, 0, frames);
        }
        finishAction(action, frames);
        // Items are used up only in mode 0.
        if (actor.inventory != null && this.mode == 0) {
            actor.inventory.consume(item.useType, 1);
        }
    }

    /** Half the time a unit gets away; it leaves the field (state 1), and its pet with it. */
    private void flee(Player4 actor) {
        Action action = startAction(actor, 4, actor.slot, 0, 0, 0, -1, null);
        // When the escape fails, the running-away action still plays, with no children; the flag
        // child marks a success.
        if (randomBelow(2) != 0) {
            return;
        }
        leave(actor);
        Player4 pet = getUnit(partnerOf(actor.slot));
        // A pet leaves with its player only when it is a pet (type 4) on the same side.
        if (pet != null && pet.getType() == 4 && sideOf(pet.slot) == sideOf(actor.slot)) {
            leave(pet);
        }
        if (action != null) {
            action.setChildren(new Action[] { Action.createFlag(actor.slot, (byte) 1) });
        }
    }

    private void leave(Player4 unit) {
        unit.addStatus(1);
        this.actions.addElement(Action.createFlag(unit.slot, (byte) 1));
    }

    /** Slash (0, 1), pierce (2, 3) or magic (4, 5) power of a unit. */
    private static int powerOf(Player4 unit, int type) {
        if (type <= 1) {
            return unit.getStat(36);
        }
        if (type <= 3) {
            return unit.getStat(37);
        }
        return unit.getStat(38);
    }

    /**
     * One blow of the given attack type and power on a unit: defence (less armour break or magic
     * pierce) against the attacker's level, the critical roll, invincibility and immunities,
     * damage reduction, the HP/MP drain of the attacker and the counter of the defender.
     */
    private void hit(Player4 actor, Player4 victim, Skill skill, int type, int power, Vector frames) {
        boolean magic = type >= 4;
        // Status 21 stops every blow; status 15 stops magic blows and 16 stops the others. All of
        // them play frame 256 instead.
        if (victim.hasStatus(GameData.toBitMask(21))
                || victim.hasStatus(GameData.toBitMask(magic ? 15 : 16))) {
            frames.addElement(Action.createFrameFull(false, victim.unitId, 0, 256, 0));
            return;
        }
        int reduce;
        if (magic) {
            // The defender's reduction is cut by the attacker's pierce stat, taken as a
            // percentage. A reduction of 40 against a pierce of 25 gives 30, so a blow of 100
            // power deals 70.
            reduce = computeStat(10, victim, actor, skill) * (100 - cap(actor.getStat(59), 100)) / 100;
        } else {
            reduce = computeStat(type <= 1 ? 8 : 9, victim, actor, skill) * (100 - cap(actor.getStat(52), 100)) / 100;
        }
        int damage = power * (100 - reduce) / 100;
        // The critical roll doubles the damage before weakness halves it, so both together leave
        // the damage unchanged.
        boolean critical = randomBelow(100) < computeStat(14, actor, victim, skill);
        if (critical) {
            damage <<= 1;
        }
        // Weakness (status 10) halves what the unit deals.
        if (actor.hasStatus(GameData.toBitMask(10))) {
            damage >>= 1;
        }
        // Even a fully reduced blow deals at least 1 damage.
        if (damage < 1) {
            damage = 1;
        }
        GameData.applyEffect(this, victim, actor, skill, 49, (short) -damage, 0, 0, 0, frames);
        int hpDrain = actor.getStat(57);
        if (hpDrain > 0 && isActive(actor)) {
            // Drain is per mille of the damage dealt. Damage 200 with stat 57 at 50 gives back 10
            // HP.
            int back = damage * hpDrain / 1000;
            if (back > 0) {
                GameData.applyEffect(this, actor, actor, null, 49, (short) back, 0, 0, 0, frames);
            }
        }
        int mpDrain = actor.getStat(58);
        if (mpDrain > 0 && isActive(actor)) {
            int back = damage * mpDrain / 1000;
            if (back > 0) {
                GameData.applyEffect(this, actor, actor, null, 51, (short) back, 0, 0, 0, frames);
            }
        }
        int counter = computeStat(magic ? 24 : 23, victim, actor, skill);
        // The counter needs both units still standing after the blow. It returns a percentage of
        // the same damage.
        if (counter > 0 && isActive(victim) && isActive(actor) && randomBelow(100) < counter) {
            int back = damage * counter / 100;
            if (back > 0) {
                GameData.applyEffect(this, actor, victim, null, 49, (short) -back, 0, 0, 0, frames);
            }
        }
    }

    /**
     * Sets the status bits 1 to 30 of every unit from its effects and innate statuses; a unit
     * that stands again (revived) can fall again.
     */
    private void refreshStatuses() {
        for (int i = 0; i < SLOTS; i++) {
            Player4 unit = this.units[i];
            if (unit == null) {
                continue;
            }
            // A unit back above 0 HP loses its fallen bit, so updateUnit can knock it out again.
            if (unit.getStat(2) > 0) {
                this.fallen &= ~(1L << i);
            }
            int mask = unit instanceof Item2 ? ((Item2) unit).innateType : 0;
            Vector list = unit.getStatusEffects();
            for (int j = 0; list != null && j < list.size(); j++) {
                StatusEffect effect = (StatusEffect) list.elementAt(j);
                if (effect.getKind() > 0 && effect.getCharges() > 0) {
                    mask |= GameData.toBitMask(effect.getKind());
                }
            }
            // All of bits 1 to 30 are rebuilt from innate statuses and effects with charges left,
            // so an effect that runs out drops its status here.
            for (int kind = 1; kind <= 30; kind++) {
                int bit = GameData.toBitMask(kind);
                if ((mask & bit) != 0) {
                    unit.addStatus(bit);
                } else {
                    unit.removeStatus(bit);
                }
            }
        }
    }

    /**
     * The end of a round: each effect uses up a round (poison and healing over time act here) and
     * an effect that runs out gives its stat change back; units kept up by kind 29 fall; then the
     * result, the round counter and the next deadline.
     */
    private void endRound() {
        for (int i = 0; i < SLOTS; i++) {
            Player4 unit = this.units[i];
            if (unit == null || unit.hasStatus(1)) {
                continue;
            }
            Vector list = unit.getStatusEffects();
            // The list runs backwards because spent effects are removed while it is walked.
            for (int j = list == null ? -1 : list.size() - 1; j >= 0; j--) {
                StatusEffect effect = (StatusEffect) list.elementAt(j);
                effect.tickDuration();
                effect.apply(unit, this.actions);
                if (effect.getCharges() <= 0) {
                    // A spent effect gives its stat change back before it is removed.
                    effect.applyTo(unit);
                    list.removeElementAt(j);
                }
            }
            if (unit.getStat(2) <= 0 && !isFallen(unit)) {
                // Kind 29 holds a unit at 0 HP only to the end of the round.
                for (int j = list == null ? -1 : list.size() - 1; j >= 0; j--) {
                    StatusEffect effect = (StatusEffect) list.elementAt(j);
                    if (effect.getKind() == 29) {
                        // Clearing kind 29 makes isActive treat the unit as down from now on.
                        effect.clearKind();
                    }
                }
                knockOut(unit, this.actions);
            }
        }
        refreshStatuses();
        checkResult();
        for (int i = 0; i < SLOTS; i++) {
            this.commands[i] = null;
        }
        this.sideMask = 0;
        if (this.side == 0) {
            // The round counter stops at 30: a battle still running after round 30 ends with
            // result 3.
            if (this.turn >= MAX_TURNS) {
                this.side = 3;
            } else {
                this.turn++;
            }
        }
        this.deadline = System.currentTimeMillis() + ROUND_TIME;
    }

    /** Ends the battle when a side has no standing unit left: the other side wins. */
    private boolean checkResult() {
        if (this.side != 0) {
            return true;
        }
        boolean left = countUnits(0, getSlotLimit(), false) > 0;
        boolean right = countUnits(RIGHT, RIGHT + (this.secondGroupSize << 1), false) > 0;
        // The left side is checked first, so when both sides are empty the right side (2) wins.
        if (!left) {
            this.side = 2;
        } else if (!right) {
            this.side = 1;
        }
        return this.side != 0;
    }
}
