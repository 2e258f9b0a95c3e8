/*
 * Holds a list of condition and action rules read by load, and uses them to choose a skill and a
 * target slot for a GameObject. Rule index i pairs a condition type and value, a label, two
 * candidate SkillInfo entries and an action type, all in parallel arrays. pickFirstMatch takes the
 * first rule whose condition holds and whose chosen skill is not kind 2, and stores the target in
 * lastResult. pickFollowUp takes the first rule whose skill is kind 2 and affordable. The target
 * helpers scan board slots 20 to 34 or 0 up to twice count, depending on which half the acting
 * object is in.
 */
package app.ui;

import java.util.Vector;

public final class SkillScript {

    public short priority;
    private byte[] conditionTypes = null;
    private int[] conditionValues = null;
    private String[] labels = null;
    private SkillInfo[] primaryTargets = null;
    private SkillInfo[] secondaryTargets = null;
    private byte[] actionTypes = null;
    public byte lastResult = 0;

    /**
     * lastResult is set to -1 first, so a call with no match leaves it at -1; the label is cleared
     * and then set from the matched rule. A null skill is still accepted. Because chooseTarget
     * picks at random when both candidates exist, the same rule can be skipped on one call and
     * taken on the next.
     */
    public SkillInfo pickFirstMatch(BitFlags player, GameObject self) {
        if (this.conditionTypes == null || this.conditionTypes.length <= 0) {
            return null;
        }
        int total = this.conditionTypes.length;
        this.lastResult = -1;
        self.label = null;
        for (int i = 0; i < total; i++) {
            if (!checkCondition(player, self, i)) continue;
            SkillInfo slot = chooseTarget(player, i);
            if (slot != null && slot.kind == 2) {
                continue;
            }
            this.lastResult = resolveAction(player, self, i);
            self.label = this.labels[i];
            return slot;
        }
        return null;
    }

    /**
     * A rule qualifies only if its skill is kind 2, its mpRequired is no more than stat 3 of self,
     * and its HP requirement is met. lastResult is not changed here.
     */
    public SkillInfo pickFollowUp(BitFlags player, GameObject self) {
        if (this.conditionTypes == null || this.conditionTypes.length <= 0) {
            return null;
        }
        int total = this.conditionTypes.length;
        self.label = null;
        for (int i = 0; i < total; i++) {
            if (!checkCondition(player, self, i)) continue;
            SkillInfo slot = chooseTarget(player, i);
            if (slot == null || slot.kind != 2 || slot.mpRequired > self.getStat(3) || !slot.meetsHpRequirement(self)) continue;
            self.label = this.labels[i];
            return slot;
        }
        return null;
    }

    /**
     * Type 0 always passes. Types 1 and 2 compare stat 2 as a whole percentage of stat 29: 30 of
     * 120 gives 25, which passes type 1 with value 30 but fails type 2. Type 3 passes when
     * roll(100) is below the value, and type 4 when bonusCount is at least the value. Unknown
     * types fail.
     */
    private boolean checkCondition(BitFlags player, GameObject self, int idx) {
        int hpPercent;
        int hi;
        int lo;
        switch (this.conditionTypes[idx]) {
            case 0: {
                return true;
            }
            case 1: {
                hpPercent = self.getStat(2) * 100 / self.getStat(29);
                return hpPercent < this.conditionValues[idx];
            }
            case 2: {
                hpPercent = self.getStat(2) * 100 / self.getStat(29);
                return hpPercent > this.conditionValues[idx];
            }
            case 3: {
                return player.roll(100) < this.conditionValues[idx];
            }
            case 4: {
                return this.conditionValues[idx] <= player.bonusCount;
            }
            // Type 5 counts in slots 20 to 34 when self is in the upper half and in slots 0 up to
            // twice count otherwise; type 6 uses the same ranges the other way round.
            case 5: {
                if (BitFlags.isUpperHalf(self.id)) {
                    lo = 20;
                    hi = 34;
                } else {
                    lo = 0;
                    hi = player.count << 1;
                }
                return this.conditionValues[idx] <= player.countInRange(lo, hi, false);
            }
            case 6: {
                if (!BitFlags.isUpperHalf(self.id)) {
                    lo = 20;
                    hi = 34;
                } else {
                    lo = 0;
                    hi = player.count << 1;
                }
                return this.conditionValues[idx] <= player.countInRange(lo, hi, false);
            }
        }
        return false;
    }

    /**
     * Modes 1 to 6 pick the best slot with isUpper true and modes 7 to 10 with isUpper false.
     * Modes 11 and 12 pick a random slot, 13 returns self, 14 picks a random living target, 15
     * uses findLowestTarget and 16 returns the constant 100. Null arguments, an index outside
     * actionTypes or an unknown mode give -1.
     */
    private byte resolveAction(BitFlags player, GameObject self, int idx) {
        if (player == null || self == null) {
            return -1;
        }
        if (Util.isOutOfRange(idx, this.actionTypes)) {
            return -1;
        }
        byte mode = this.actionTypes[idx];
        switch (mode) {
            case 1: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 2: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 3: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 4: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 5: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 6: {
                byte best_result = pickBestTarget(player, self, mode, true);
                return best_result;
            }
            case 7: {
                byte best_result = pickBestTarget(player, self, mode, false);
                return best_result;
            }
            case 8: {
                byte best_result = pickBestTarget(player, self, mode, false);
                return best_result;
            }
            case 9: {
                byte best_result = pickBestTarget(player, self, mode, false);
                return best_result;
            }
            case 10: {
                byte best_result = pickBestTarget(player, self, mode, false);
                return best_result;
            }
            case 11: {
                byte best_result = pickTarget(player, self, true);
                return best_result;
            }
            case 12: {
                byte best_result = pickTarget(player, self, false);
                return best_result;
            }
            case 13: {
                return self.id;
            }
            case 14: {
                int hi;
                int lo;
                if (BitFlags.isUpperHalf(self.id)) {
                    lo = 0;
                    hi = player.count << 1;
                } else {
                    lo = 20;
                    hi = 34;
                }
                // Entries with state 1 or not alive are skipped; the array holds all 34 slots, and
                // the range check guards each write.
                byte[] tmp = new byte[34];
                int cnt = 0;
                for (int j = lo; j < hi; ++j) {
                    Player2 ent = player.getSlot(j);
                    if (ent == null || ent.hasState(1)) continue;
                    if (ent.isAlive() && !Util.isOutOfRange(cnt, tmp)) {
                        tmp[cnt] = ent.id;
                        ++cnt;
                    }
                }
                // With no candidate the lower bound of the range is returned as the fallback, for
                // example 20 when nothing in slots 20 to 34 qualifies.
                if (cnt <= 0) {
                    return (byte)lo;
                }
                if (cnt == 1) {
                    return tmp[0];
                }
                int pick = player.randomIndex(0, cnt - 1);
                if (Util.isOutOfRange(pick, tmp)) {
                    return (byte)lo;
                }
                return tmp[pick];
            }
            case 15: {
                return SkillScript.findLowestTarget(player, self);
            }
            case 16: {
                return 100;
            }
        }
        return -1;
    }

    /**
     * Returns null when either array is missing or empty. When only one candidate at this index is
     * set, that one is returned.
     */
    private SkillInfo chooseTarget(BitFlags player, int idx) {
        if (this.primaryTargets == null || this.primaryTargets.length <= 0) {
            return null;
        }
        if (this.secondaryTargets == null || this.secondaryTargets.length <= 0) {
            return null;
        }
        SkillInfo t1 = this.primaryTargets[idx];
        SkillInfo t2 = this.secondaryTargets[idx];
        if (t1 == null || t2 == null) {
            return t1 != null ? t1 : t2;
        }
        // both set: pick one at random
        int coin = player.random.nextInt();
        return (coin & 1) == 0 ? t1 : t2;
    }

    /**
     * Despite its name, it chooses at random among every occupied slot 0 to 33 whose id differs
     * from the user's id, and returns 0 when there is none.
     */
    public static byte findLowestTarget(BitFlags src, Player2 user) {
        byte[] cands = new byte[34];
        int cnt = 0;
        for (int i = 0; i < 34; ++i) {
            Player2 obj = src.getSlot(i);
            if (!BitFlags.isOccupied(obj) || obj.id == user.id) continue;
            if (!Util.isOutOfRange(cnt, cands)) {
                cands[cnt] = obj.id;
                ++cnt;
            }
        }
        if (cnt <= 0) {
            return 0;
        }
        if (cnt == 1) {
            return cands[0];
        }
        int pick = src.randomIndex(0, cnt - 1);
        return Util.isOutOfRange(pick, cands) ? (byte)0 : cands[pick];
    }

    /**
     * isUpper true with the player in the upper half scans slots 20 to 34, and isUpper false
     * reverses the choice. Criteria 1 and 2 read value 63, criteria 3, 4, 7 and 8 read value 2,
     * and criteria 5, 6, 9 and 10 read value 31. It returns the slot index, not the entity id, or
     * -1 when no slot is occupied.
     */
    public static byte pickBestTarget(BitFlags src, Player2 player, int criterion, boolean isUpper) {
        int pool_hi;
        int pool_lo;
        if (isUpper) {
            if (BitFlags.isUpperHalf(player.id)) {
                pool_lo = 20;
                pool_hi = 34;
            } else {
                pool_lo = 0;
                pool_hi = src.count << 1;
            }
        } else if (!BitFlags.isUpperHalf(player.id)) {
            pool_lo = 20;
            pool_hi = 34;
        } else {
            pool_lo = 0;
            pool_hi = src.count << 1;
        }
        int best = -1;
        byte result = -1;
        for (int i = pool_lo; i < pool_hi; ++i) {
            Player2 e = src.getSlot(i);
            if (!BitFlags.isOccupied(e)) continue;
            int val = 0;
            switch (criterion) {
                case 1: 
                case 2: {
                    val = e.getValue(63);
                    break;
                }
                case 3: 
                case 4: 
                case 7: 
                case 8: {
                    val = e.getValue(2);
                    break;
                }
                case 5: 
                case 6: 
                case 9: 
                case 10: {
                    val = e.getValue(31);
                    break;
                }
            }
            // The first occupied slot seeds the best value.
            if (best == -1) {
                best = val;
                result = (byte)i;
            }
            // odd criteria keep the smallest value, even ones the largest
            if ((criterion == 1 || criterion == 3 || criterion == 5 || criterion == 7 || criterion == 9) && val < best) {
                best = val;
                result = (byte)i;
            }
            if (criterion != 2 && criterion != 4 && criterion != 6 && criterion != 8 && criterion != 10 || val <= best) continue;
            best = val;
            result = (byte)i;
        }
        return result;
    }

    /**
     * Uses the same range choice as pickBestTarget, but returns the id of a random occupied
     * entity, or the lower bound when there is none.
     */
    public static byte pickTarget(BitFlags src, Player2 player, boolean isUpper) {
        int pool_hi;
        int pool_lo;
        if (isUpper) {
            if (BitFlags.isUpperHalf(player.id)) {
                pool_lo = 20;
                pool_hi = 34;
            } else {
                pool_lo = 0;
                pool_hi = src.count << 1;
            }
        } else if (!BitFlags.isUpperHalf(player.id)) {
            pool_lo = 20;
            pool_hi = 34;
        } else {
            pool_lo = 0;
            pool_hi = src.count << 1;
        }
        byte[] cands = new byte[34];
        int cnt = 0;
        for (int i = pool_lo; i < pool_hi; ++i) {
            Player2 e = src.getSlot(i);
            if (!BitFlags.isOccupied(e) || Util.isOutOfRange(cnt, cands)) continue;
            cands[cnt] = e.id;
            ++cnt;
        }
        if (cnt <= 0) {
            return (byte)pool_lo;
        }
        if (cnt == 1) {
            return cands[0];
        }
        int pick = src.randomIndex(0, cnt - 1);
        return Util.isOutOfRange(pick, cands) ? (byte)pool_lo : cands[pick];
    }

    /**
     * Wire format: a priority short and a rule count byte, then for each rule a condition byte, a
     * value int, a label string, two (short, byte) skill keys looked up in skills, and an action
     * byte. Every array gets the same length, which keeps index i aligned across them.
     */
    public static SkillScript load(Packet p, Vector skills) {
        SkillScript ai = new SkillScript();
        ai.priority = p.readShort();
        int count = p.readByte();
        ai.conditionTypes = new byte[count];
        ai.conditionValues = new int[count];
        ai.labels = new String[count];
        ai.primaryTargets = new SkillInfo[count];
        ai.secondaryTargets = new SkillInfo[count];
        ai.actionTypes = new byte[count];
        int i = 0;
        while (i < count) {
            ai.conditionTypes[i] = p.readByte();
            ai.conditionValues[i] = p.readInt();
            ai.labels[i] = p.readString();
            short id1 = p.readShort();
            byte id2 = p.readByte();
            ai.primaryTargets[i] = Game.findTrackedEntry(skills, id1, id2);
            id1 = p.readShort();
            id2 = p.readByte();
            ai.secondaryTargets[i] = Game.findTrackedEntry(skills, id1, id2);
            ai.actionTypes[i] = p.readByte();
            ++i;
        }
        return ai;
    }
}
