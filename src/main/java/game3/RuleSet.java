/*
 * Rule list that picks a battle AI skill and its target slot. read fills six parallel arrays, one
 * entry per rule, resolving two candidate skills for each. pick and pickIfReady walk the rules in
 * order and take the first whose condition holds: pick rejects kind-2 skills and stores a target
 * slot in lastAction, while pickIfReady accepts only kind-2 skills the actor can pay for. The slot
 * helpers treat side A as slots 0 to firstGroupSize*2-1 and side B as 20 to 33.
 */
package game3;

import java.util.Vector;

public final class RuleSet {
    public short weight;
    /**
     * conditionTypes and the five arrays below are parallel, indexed by rule number and all sized
     * by the count read in read.
     */
    private byte[] conditionTypes = null;
    private int[] conditionValues = null;
    private String[] labels = null;
    private Skill[] primaryTargets = null;
    private Skill[] fallbackTargets = null;
    private byte[] actionTypes = null;
    /**
     * Target slot chosen by the last pick; -1 when no rule matched or no action type applied, 100
     * for action type 16.
     */
    public byte lastAction = 0;

    /**
     * The first rule whose condition holds and whose chosen skill is not kind 2 wins, so a null
     * skill can win too. It returns that skill, records the rule's label on the actor and sets
     * lastAction; with no winner it returns null, leaving lastAction at -1.
     */
    public final Skill pick(BattleState battle, Item2 actor) {
        if (conditionTypes == null || conditionTypes.length <= 0)
            return null;
        int condCount = conditionTypes.length;
        lastAction = -1;
        actor.selectedLabel = null;
        for (int i = 0; i < condCount; i++) {
            if (!checkCondition(battle, actor, i))
                continue;
            Skill card = chooseTarget(battle, i);
            if (card != null && card.kind == 2)
                continue;
            byte action = -1;
            int loopStart = 0, loopEnd = 0;
            if (battle != null && actor != null && !MathUtil.isOutOfRange(i, actionTypes)) {
                // The action type decides which slot the chosen skill is aimed at.
                switch (actionTypes[i]) {
                    // Types 1 to 6 search the actor's own side and 7 to 10 the other side, each
                    // passing the type to pickExtremeCard as its mode.
                    case 1:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 2:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 3:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 4:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 5:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 6:
                        action = pickExtremeCard(battle, actor, actionTypes[i], true);
                        break;
                    case 7:
                        action = pickExtremeCard(battle, actor, actionTypes[i], false);
                        break;
                    case 8:
                        action = pickExtremeCard(battle, actor, actionTypes[i], false);
                        break;
                    case 9:
                        action = pickExtremeCard(battle, actor, actionTypes[i], false);
                        break;
                    case 10:
                        action = pickExtremeCard(battle, actor, actionTypes[i], false);
                        break;
                    // Types 11 and 12 take a random active unit from the actor's own side or from
                    // the other side.
                    case 11:
                        action = pickRandomOther(battle, actor, true);
                        break;
                    case 12:
                        action = pickRandomOther(battle, actor, false);
                        break;
                    // Type 13 aims at the actor's own slot.
                    case 13:
                        action = actor.slot;
                        break;
                    // Type 14 scans slots 0 to firstGroupSize*2-1 when the actor is on side B and
                    // 20 to 33 otherwise, keeping living units without status 1.
                    case 14:
                        if (BattleState.isSideB(actor.slot)) {
                            loopStart = 0;
                            // Side A occupies slots 0 to firstGroupSize*2-1 and side B occupies 20 to 33, so
                            // this scans the actor's own side.
                            loopEnd = battle.firstGroupSize << 1;
                        } else {
                            loopStart = 20;
                            loopEnd = 34;
                        }
                        byte[] picked = new byte[34];
                        int found = 0;
                        for (int k = loopStart; k < loopEnd; k++) {
                            Player4 unit = battle.getUnit(k);
                            if (unit != null && !unit.hasStatus(1) && unit.isAlive()
                                    && !MathUtil.isOutOfRange(found, picked)) {
                                picked[found] = unit.slot;
                                found++;
                            }
                        }
                        // With no candidate the first slot of the scanned range is used; with
                        // three candidates randomRange(0, 2) selects one of picked[0] to
                        // picked[2].
                        if (found <= 0) {
                            action = (byte) loopStart;
                        } else if (found == 1) {
                            action = picked[0];
                        } else {
                            int randIdx = battle.randomRange(0, found - 1);
                            if (MathUtil.isOutOfRange(randIdx, picked))
                                action = (byte) loopStart;
                            else
                                action = picked[randIdx];
                        }
                        break;
                    // Type 15 takes any active unit on either side other than the actor.
                    case 15:
                        action = pickRandomDistinct(battle, actor);
                        break;
                    case 16:
                        action = 100;
                        break;
                }
            }
            lastAction = action;
            // labels is indexed by the same rule number, so each rule's label reaches the actor.
            actor.selectedLabel = labels[i];
            return card;
        }
        return null;
    }

    /**
     * Unlike pick, it returns only a kind-2 skill whose mpCost is at most the actor's stat 3 and
     * that passes hasEnoughHp. It leaves lastAction unchanged.
     */
    public final Skill pickIfReady(BattleState battle, Item2 actor) {
        if (conditionTypes == null || conditionTypes.length <= 0)
            return null;
        int condCount = conditionTypes.length;
        actor.selectedLabel = null;
        for (int i = 0; i < condCount; i++) {
            if (!checkCondition(battle, actor, i))
                continue;
            Skill card = chooseTarget(battle, i);
            if (card != null && card.kind == 2
                    && card.mpCost <= actor.getStat(3)
                    && card.hasEnoughHp(actor)) {
                actor.selectedLabel = labels[i];
                return card;
            }
        }
        return null;
    }

    /**
     * Types: 0 always holds; 1 and 2 hold when stat 2 as a percentage of stat 29 is below or above
     * the value; 3 compares randomBelow(100) with the value; 4 holds when battle.count is at least
     * the value; 5 and 6 hold when the unit count on one side is at least the value. Unknown types
     * fail.
     */
    private boolean checkCondition(BattleState battle, Item2 actor, int index) {
        // Default scan covers side A, slots 0 to firstGroupSize*2-1; cases 5 and 6 move it to 20..33 as
        // needed.
        int start = 0, end = battle.firstGroupSize << 1;
        switch (conditionTypes[index]) {
            case 0:
                return true;
            case 1:
                // Integer percentage: stat 2 of 30 with stat 29 of 120 gives 25, so a type-1 rule
                // with value 50 holds.
                end = actor.getStat(2) * 100 / actor.getStat(29);
                if (end < conditionValues[index])
                    return true;
                return false;
            case 2:
                end = actor.getStat(2) * 100 / actor.getStat(29);
                if (end > conditionValues[index])
                    return true;
                return false;
            case 3:
                if (battle.randomBelow(100) < conditionValues[index])
                    return true;
                return false;
            case 4:
                if (conditionValues[index] <= battle.count)
                    return true;
                return false;
            case 5:
                // Case 5 counts the actor's own side, and case 6 below counts the other side.
                if (BattleState.isSideB(actor.slot)) {
                    start = 20;
                    end = 34;
                }
                if (conditionValues[index] <= battle.countUnits(start, end, false))
                    return true;
                return false;
            case 6:
                if (!BattleState.isSideB(actor.slot)) {
                    start = 20;
                    end = 34;
                }
                if (conditionValues[index] <= battle.countUnits(start, end, false))
                    return true;
                return false;
        }
        return false;
    }

    /**
     * Returns null if either target array is missing or empty; if one entry for the rule is null
     * the other is returned, and if both are present the low bit of a random int picks one.
     */
    private final Skill chooseTarget(BattleState battle, int index) {
        if (primaryTargets == null || primaryTargets.length <= 0)
            return null;
        if (fallbackTargets == null || fallbackTargets.length <= 0)
            return null;
        Skill primary = primaryTargets[index];
        Skill fallback = fallbackTargets[index];
        if (primary == null || fallback == null) {
            if (primary != null)
                return primary;
            return fallback;
        }
        // Both present: pick one at random.
        if ((battle.random.nextInt() & 1) == 0)
            return primary;
        return fallback;
    }

    /**
     * Scans all 34 slots for active units other than the actor; returns slot 0 when none is found
     * and otherwise a random one.
     */
    public static byte pickRandomDistinct(BattleState battle, Player4 actor) {
        byte[] picked = new byte[34];
        int found = 0;
        for (int i = 0; i < 34; i++) {
            Player4 unit = battle.getUnit(i);
            if (!BattleState.isActive(unit))
                continue;
            if (unit.slot == actor.slot)
                continue;
            if (!MathUtil.isOutOfRange(found, picked)) {
                picked[found] = unit.slot;
                found++;
            }
        }
        if (found <= 0)
            return 0;
        if (found == 1)
            return picked[0];
        int randIdx = battle.randomRange(0, found - 1);
        if (MathUtil.isOutOfRange(randIdx, picked))
            return 0;
        return picked[randIdx];
    }

    /**
     * Modes 1 and 2 compare stat 63, modes 3, 4, 7 and 8 stat 2, and modes 5, 6, 9 and 10 stat 31.
     * The first active unit seeds the best value and strict comparisons keep the earlier slot on
     * ties; with no active unit it returns -1. Example: mode 3 with stat 2 values 40, 15, 15 in
     * slots 0, 1, 2 returns 1.
     */
    public static byte pickExtremeCard(BattleState battle, Player4 actor, int mode, boolean ownSide) {
        int start = 0, end = 0;
        if (ownSide) {
            end = battle.firstGroupSize << 1;
            if (BattleState.isSideB(actor.slot)) {
                start = 20;
                end = 34;
            }
        } else {
            end = battle.firstGroupSize << 1;
            if (!BattleState.isSideB(actor.slot)) {
                start = 20;
                end = 34;
            }
        }
        int bestVal = -1;
        byte bestIdx = -1;
        for (int i = start; i < end; i++) {
            Player4 unit = battle.getUnit(i);
            if (!BattleState.isActive(unit))
                continue;
            int val = 0;
            switch (mode) {
                case 1:
                case 2:
                    val = unit.getStat(63);
                    break;
                case 3:
                case 4:
                    val = unit.getStat(2);
                    break;
                case 5:
                case 6:
                    val = unit.getStat(31);
                    break;
                case 7:
                case 8:
                    val = unit.getStat(2);
                    break;
                case 9:
                case 10:
                    val = unit.getStat(31);
                    break;
            }
            if (bestVal == -1) {
                bestIdx = (byte) i;
                bestVal = val;
            }
            // Odd modes look for the lowest value, even modes for the highest.
            if ((mode == 1 || mode == 3 || mode == 5 || mode == 7 || mode == 9) && val < bestVal) {
                bestIdx = (byte) i;
                bestVal = val;
            }
            if ((mode == 2 || mode == 4 || mode == 6 || mode == 8 || mode == 10) && val > bestVal) {
                bestIdx = (byte) i;
                bestVal = val;
            }
        }
        return bestIdx;
    }

    /**
     * Uses the same side ranges as pickExtremeCard, but returns a random active unit, or the
     * range's first slot when none is active.
     */
    public static byte pickRandomOther(BattleState battle, Player4 actor, boolean ownSide) {
        int start = 0, end = 0;
        if (ownSide) {
            end = battle.firstGroupSize << 1;
            if (BattleState.isSideB(actor.slot)) {
                start = 20;
                end = 34;
            }
        } else {
            end = battle.firstGroupSize << 1;
            if (!BattleState.isSideB(actor.slot)) {
                start = 20;
                end = 34;
            }
        }
        byte[] picked = new byte[34];
        int found = 0;
        for (int i = start; i < end; i++) {
            Player4 unit = battle.getUnit(i);
            if (!BattleState.isActive(unit))
                continue;
            if (!MathUtil.isOutOfRange(found, picked)) {
                picked[found] = unit.slot;
                found++;
            }
        }
        if (found <= 0)
            return (byte) start;
        if (found == 1)
            return picked[0];
        int randIdx = battle.randomRange(0, found - 1);
        if (MathUtil.isOutOfRange(randIdx, picked))
            return (byte) start;
        return picked[randIdx];
    }

    /**
     * Per rule the packet holds a condition type byte, a value int, a label string, a primary
     * skill id short and level byte, a fallback id short and level byte, and an action type byte.
     * A count of 0 leaves empty arrays, so pick and pickIfReady return null.
     */
    public static RuleSet read(Packet pkt, Vector allCards) {
        RuleSet rs = new RuleSet();
        rs.weight = pkt.readShort();
        byte count = pkt.readByte();
        rs.conditionTypes = new byte[count];
        rs.conditionValues = new int[count];
        rs.labels = new String[count];
        rs.primaryTargets = new Skill[count];
        rs.fallbackTargets = new Skill[count];
        rs.actionTypes = new byte[count];
        for (int i = 0; i < count; i++) {
            rs.conditionTypes[i] = pkt.readByte();
            rs.conditionValues[i] = pkt.readInt();
            rs.labels[i] = pkt.readString();
            short cardId0 = pkt.readShort();
            byte cardLv0 = pkt.readByte();
            rs.primaryTargets[i] = ActionDispatcher2.findEntryByPosition(allCards, cardId0, cardLv0);
            short cardId1 = pkt.readShort();
            byte cardLv1 = pkt.readByte();
            rs.fallbackTargets[i] = ActionDispatcher2.findEntryByPosition(allCards, cardId1, cardLv1);
            rs.actionTypes[i] = pkt.readByte();
        }
        return rs;
    }
}
